/*
 * Checks Cohu7800Control with no camera in two ways: the AOI constraint keeps a full-height area
 * inside the sensor, and a recorded setup's commands are sent back unchanged. A subclass
 * intercepts xmt and logs each command into one of two static lists, so that export and send can
 * be compared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The control of the 7800 family cameras (CohuClass1Control frames), with no camera attached:
 * the AOI a user enters is kept inside the sensor, and recorded setup commands are sent to the
 * camera again in full.
 */
public class Cohu7800ControlTest
{
	/**
	 * Shared by every Control; the setup test clears both before use.
	 */
	static List<String> exported = new ArrayList<String>();
	static List<String> sent = new ArrayList<String>();

	/* Notes each command: written to a stream when exported, to the camera when sent. */
	static class Control extends Cohu7800Control
	{
		Control(String model)
		{
			super(null, new Cohu7800State(), new CamLinkCOMSerialControlParms("EPX", 8), "Test", model,
				new CamLinkCOMSerialControl("EPX", 8), 0x2000);
		}

		/**
		 * A null stream means sending, and the command is only logged. Otherwise it is logged and
		 * then written by the base class.
		 */
		protected void xmt(OutputStream out, String cmd) throws SerialControlException
		{
			if (out == null) {
				sent.add(cmd);
				return;
			}
			exported.add(cmd);
			super.xmt(out, cmd);
		}
	}

	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void fullAoiHeightOnA7830KeepsTheTopInsideTheSensor()
	{
		Control control = new Control("7830");
		Cohu7800State state = new Cohu7800State();
		state.aoion = 1;
		state.aoiTop = 0;
		state.aoiHeight = state.MAXHEIGHT;
		control.setStateConstraints(control.ni_aoiHeight, state);
		assertEquals(0, state.aoiTop);
		assertTrue("height " + state.aoiHeight, state.aoiTop + state.aoiHeight <= state.MAXHEIGHT - 2);
	}

	@Test
	public void recordedSetupIsSentInFullIncludingTheOneLetterDefaultsCommand() throws Exception
	{
		Control control = new Control("7810");
		exported.clear();
		sent.clear();
		byte[] stream = control.getUploadDataStream();
		assertEquals("D", exported.get(0));

		// Sending the stream back must produce the same commands in the same order, "D" included.
		control.camUploadDataStream(stream);
		assertEquals(exported, sent);
	}
}
