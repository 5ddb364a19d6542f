import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/* The exposure settings the control keeps as the user picks them, with no camera attached. */
public class ImperxLynxControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void shutterStaysChosenUnderProgrammedCC1Trigger()
	{
		ImperxLynxControl control = new ImperxLynxControl(null, new ImperxLynxState(),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "2M30L",
			new CamLinkCOMSerialControl("EPX", 8), "", 0);
		// CC1 trigger in standard mode with programmed exposure, then Shutter as exposure mode.
		control.lst_triggerSource.updateVar(99);
		control.muiAction(control.lst_triggerSource, null, null);
		control.lst_exposeMode.updateVar('s');
		control.muiAction(control.lst_exposeMode, null, null);
		assertEquals('s', control.getState().exposeMode);
	}
}
