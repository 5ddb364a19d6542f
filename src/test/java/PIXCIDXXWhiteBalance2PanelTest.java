import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/* The white balance panel's custom modes, edited while automatic white balance runs. */
public class PIXCIDXXWhiteBalance2PanelTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/*
	 * Delete Custom stops the auto thread and deletes the custom, even when that thread takes the
	 * panel lock once more before it ends.
	 */
	@Test
	public void deleteCustomWhileAutoRunsDoesNotHang() throws InterruptedException
	{
		PIXCIDXXWhiteBalanceParms parms = new PIXCIDXXWhiteBalanceParms();
		PIXCIDXXWhiteBalance2Panel panel = new PIXCIDXXWhiteBalance2Panel(null, new Kxclib(), null, null, parms, 0);
		panel.muiAction(panel.btn_newcustom, null, null);
		assertEquals(1, parms.wbclist.size());
		Thread auto = new Thread(() -> {
			while (!panel.autothrdflag)
				Thread.onSpinWait();
			synchronized (panel) {}
		});
		auto.setDaemon(true);
		auto.start();
		panel.autothrd = auto;
		Thread press = new Thread(() -> panel.muiAction(panel.btn_delcustom, null, null));
		press.setDaemon(true);
		press.start();
		press.join(5000);
		assertFalse(press.isAlive());
		assertEquals(0, parms.wbclist.size());
	}
}
