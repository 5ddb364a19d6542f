import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The adjust panel of the Eliixa line scan cameras, with the frame grabber's stand-in and no board:
 * the output mode and video format that it makes from the camera state.
 */
public class PIXCIDXXE2VEliixaAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void colorCameraOnBaseAndMediumBoardKeepsDualBase()
	{
		// A board with the Base and Medium modes only (no Full, no Deca).
		PIXCIDXXE2VEliixaAdjust panel = new PIXCIDXXE2VEliixaAdjust(
			null, new Kxclib(), null, null, 1, 8, 13827, "") {
			@Override
			protected int fgCLMode(int fgmodel) { return 3; }
		};
		E2VEliixaState camera = (E2VEliixaState) panel.camstate;
		camera.sensorMode = 0x0201;
		camera.outputMode = 2568;
		Kpxvidstate vidstate = new Kpxvidstate();
		panel.cameraToFormatAndWidgets(camera, vidstate);

		assertEquals(520, camera.outputMode);
		assertEquals(6, vidstate.vidformat.is.pixiesperclock);
	}
}
