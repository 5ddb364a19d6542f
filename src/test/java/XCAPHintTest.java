import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/* The hint thread takes a hint dialog down only after its display period. */
public class XCAPHintTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/* A hint just shown is still up after the thread's next polls. */
	@Test
	public void hintStaysUpPastTheNextPolls() throws InterruptedException
	{
		XCAPHint hint = new XCAPHint(new Kxclib());
		MuiDialog dialog = new MuiDialog(new MuiFrame(null, "Frame"), hint, new Frase("Hint"), "Hint", false, 100);
		hint.dlg_time = System.currentTimeMillis();
		hint.dlg_hint = dialog;
		hint.thrd.interrupt();
		Thread.sleep(2500);
		assertSame(dialog, hint.dlg_hint);
		hint.muiAction(hint.on_show, null, null);
	}
}
