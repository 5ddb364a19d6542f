/*
 * Makes a control with no camera, sets useMultDn, multDn and fpDn, runs the constraint check, and
 * compares the frame period it derives with the product of the two timers.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* The timers of a 25M-CL sensor, with no camera attached: the times follow the timers typed in. */
public class SiliconVideoNOIP1SN025KAControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void longTimersGiveTheirFramePeriod()
	{
		SiliconVideoNOIP1SN025KAState state = new SiliconVideoNOIP1SN025KAState();
		SiliconVideoNOIP1SN025KAControl control = new SiliconVideoNOIP1SN025KAControl(null, state,
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "NOIP1SN025KA",
			new CamLinkCOMSerialControl("EPX", 8), "", 0);
		state.useMultDn = 1;
		state.multDn = 40000;
		state.fpDn = 60000;
		// Expected 2,400,000,000 / 18002, about 133318.5 ms, with up to 1 ms of difference
		// allowed.
		control.setStateConstraints(null, state);
		// 40000 x 60000 clocks at 18002 per ms.
		assertEquals(40000.0 * 60000 / 18002, state.framePeriod, 1.0);
	}
}
