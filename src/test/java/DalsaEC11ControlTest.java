import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The EC-11 control with no camera attached: the line-rate range it sets for the model named.
 */
public class DalsaEC11ControlTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void hs02K30KeepsALineRateWithinItsRange()
	{
		DalsaEC11State state = new DalsaEC11State();
		DalsaEC11Control control = new DalsaEC11Control(null, state, new RS232SerialControlParms(),
			"Test", "HS-02K30", null, CameraControlPanel.NOSHOWANDTELL);
		state.linerate = 20000;
		control.setMuiConstraints(null, state);
		assertEquals(20000, state.linerate, 0);
	}
}
