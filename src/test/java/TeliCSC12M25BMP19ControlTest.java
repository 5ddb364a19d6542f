/*
 * Subclasses the control so that it reports an open channel and records each send1 call as the
 * register in hex, the value and the wait, in a shared list. Buttons are then pressed through
 * muiAction, and the list is compared with the expected commands. The list is static, so each test
 * clears it after building its control and before pressing, and only the button's commands are
 * counted.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the CSC12M25 cameras, with no camera attached: the command a button sends, as
 * register, value and the wait for the camera's reply in ms.
 */
public class TeliCSC12M25BMP19ControlTest
{
	static List<String> sent = new ArrayList<String>();

	/* Counts as open and notes each command sent to the camera. */
	static class Control extends TeliCSC12M25BMP19Control
	{
		Control()
		{
			super(null, new TeliCSC12M25BMP19State(), new CamLinkCOMSerialControlParms("EPX", 8), "Test",
				"CSC12M25BMP19-01B", new CamLinkCOMSerialControl("EPX", 8), 0);
		}

		public boolean isChannelOpen()
		{
			return true;
		}

		protected void send1(OutputStream s, int q, int width, int value, int wait)
		{
			// The width is not recorded; q is written in hex, so the expected strings read e7, 6e
			// and e6.
			sent.add(Integer.toHexString(q) + "," + value + "," + wait);
		}
	}

	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void extractFpnSendsItsCommandWithTheLongWait()
	{
		Control control = new Control();
		sent.clear();
		control.muiAction(control.btn_camCommand[1], null, null);
		assertEquals("[e7,1,120000]", sent.toString());
	}

	@Test
	public void loadDefaultSettingsSendsZeroWithItsWait()
	{
		Control control = new Control();
		sent.clear();
		// The first preset is expected to make two writes, to 6e and then to e6, each of 0 with a
		// 5000 ms wait; List.toString joins them with a comma and a space.
		control.muiAction(control.btn_camPresets[0], null, null);
		assertEquals("[6e,0,5000, e6,0,5000]", sent.toString());
	}
}
