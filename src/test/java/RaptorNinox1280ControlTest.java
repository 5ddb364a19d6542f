/*
 * Subclasses RaptorNinox1280Control so that register traffic never reaches a port: sendReg keeps
 * the last byte written to each register, and queryReg answers 0. The test uploads a state change
 * and checks one register bit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The Owl 1280 control with no camera attached: the last value written to each register is
 * noted, and every register reads back 0.
 */
public class RaptorNinox1280ControlTest
{
	/**
	 * Keeps only the last value per register. It is static and never cleared, so it spans every
	 * test in the class.
	 */
	static Map<Integer, Integer> regs = new HashMap<Integer, Integer>();

	static class Control extends RaptorNinox1280Control
	{
		Control()
		{
			super(null, new RaptorNinox1280State("OWL-1280"), new CamLinkCOMSerialControlParms("EPX", 8),
				"Test", "OWL-1280", new CamLinkCOMSerialControl("EPX", 8), "", 0x2000);
		}

		protected void sendReg(OutputStream outs, int k, byte b0)
		{
			// Masking with 0xFF stores bytes above 0x7F as positive values, so bit tests such as &
			// 0x02 work on them.
			regs.put(k, b0 & 0xFF);
		}

		protected byte queryReg(int k)
		{
			return 0;
		}
	}

	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void automaticGainOffOnARevDOwlClearsItsBit() throws Exception
	{
		Control control = new Control();
		// The Rev D flag is set straight on the control rather than read from a camera.
		control.isOwl1280RevD = true;
		RaptorNinox1280State prev = new RaptorNinox1280State("OWL-1280");
		prev.aecState = 1;
		prev.agcState = 1;
		// state differs from prev only in agcState, with automatic exposure on in both.
		RaptorNinox1280State state = (RaptorNinox1280State) prev.clone();
		state.agcState = 0;
		// A null stream works because the overridden sendReg ignores it.
		control.camUploadState(null, state, prev);
		// The map is the failure message, so a failure shows which registers were written.
		assertTrue(regs.toString(), regs.containsKey(0x01));
		assertEquals(0, regs.get(0x01) & 0x02);
	}
}
