/*
 * Subclasses RaptorCondorControl so that register traffic never reaches a port: sendReg records
 * the writes to register 0x00 in reg0, and queryReg answers 0. The test sets the control's
 * fpgaCtrl and a state, runs camCommand and checks the writes.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The Condor control with no camera attached: the writes to register 0x00 are noted, and the
 * control register reads back 0.
 */
public class RaptorCondorControlTest
{
	/**
	 * Static and never cleared, so it holds the writes of every test in the class; a second test
	 * would have to clear it first.
	 */
	static List<Integer> reg0 = new ArrayList<Integer>();

	static class Control extends RaptorCondorControl
	{
		Control()
		{
			super(null, new RaptorCondorState("Condor"), new CamLinkCOMSerialControlParms("EPX", 8), "Test",
				"Condor", new CamLinkCOMSerialControl("EPX", 8), "", 0x2000);
		}

		protected void sendReg(OutputStream out, int adrs, byte data)
		{
			// Masking with 0xFF stores a byte such as 0xC3 as 195, not as a negative number.
			if (adrs == 0x00) reg0.add(data & 0xFF);
		}

		protected byte queryReg(int adrs)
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
	public void tecResetTripKeepsTheTecAndFanAsSet() throws Exception
	{
		Control control = new Control();
		RaptorCondorState state = new RaptorCondorState("Condor");
		// Read at identification with the TEC and the fan off; the user then turns both on.
		control.fpgaCtrl = 0x00;
		state.tecState = 1;
		state.fanControl = 1;
		// A null stream works because the overridden sendReg never uses it. Command 4 must give a
		// single write to register 0x00.
		control.camCommand(null, state, 4);
		assertEquals(1, reg0.size());
		assertEquals(0x43, (int) reg0.get(0));
	}
}
