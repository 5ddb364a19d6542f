/*
 * Builds TMC9700 panels in async shutter mode, where the board controls the exposure, and drives
 * them from their widgets. One case checks the periodicity of an edge-triggered single shot. The
 * other checks that a 0.01 Hz frame rate, whose counts need a predivider, reads back as the rate
 * the card words encode.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * What the TMC9700 adjust panel writes to the frame grabber from its widgets, with the camera in
 * async shutter mode, where the board controls the exposure.
 */
public class PIXCIDXXPulnixTMC9700AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	/**
	 * Makes a new panel on each call, so the two cases share no state; async shutter is set on
	 * every one.
	 */
	private static PIXCIDXXPulnixTMC9700Adjust panel()
	{
		PIXCIDXXPulnixTMC9700Adjust panel = (PIXCIDXXPulnixTMC9700Adjust)
			XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				new Kxclib(), null, null, 8, 1542, 0, false, false, 0,
				new String[] {"", "", ""}, new int[1], new Kpxvidstate());
		((PulnixTMC9700State) panel.camstate).shuttermode = 'a';
		return panel;
	}

	@Test
	public void risingEdgeSingleShotIsTriggeredPeriodicity()
	{
		PIXCIDXXPulnixTMC9700Adjust panel = panel();
		panel.adjstate.trigger = '+';
		panel.adjstate.trigmode = 's';
		Jxcformat format = new Jxcformat();
		panel.widgetsToCameraAndFormat(panel.camstate, format, new Jpxcamcard(),
			new Jpxvidmode(), new Jpxvidparm(), null);

		// A triggered single shot gives periodicity 2.
		assertEquals(2, format.pxform.periodic);
	}

	@Test
	public void slowRateReadsBackAsProgrammed()
	{
		PIXCIDXXPulnixTMC9700Adjust panel = panel();
		// 0.01 Hz needs about 1.57 million lines, so the counts are halved with a predivider.
		panel.adjstate.framerate = 0.01;
		Jpxcamcard card = new Jpxcamcard();
		panel.widgetsToCameraAndFormat(panel.camstate, new Jxcformat(), card,
			new Jpxvidmode(), new Jpxvidparm(), null);

		// The predivider exponent sits in bits 0x380 of the first word, and the vertical blank
		// count in its upper half; the line count is in the upper half of the second word.
		int prediv = (card.initialargs[0] & 0x0380) >> 7;
		int vblanks = (card.initialargs[0] >> 16) & 0xFFFF;
		int lines = (card.initialargs[1] >> 16) & 0xFFFF;
		// The programmed rate is 1 / ((vblanks + lines) * linetime * 2^prediv), the rate that the
		// card will really run at.
		double programmed = 1.0 / ((vblanks + lines) * panel.adjstate.linetime * Math.pow(2, prediv));
		// The rate shown must agree with the programmed one within 1%.
		assertEquals(programmed, panel.adjstate.framerate, programmed * 0.01);
		// It must also stay within 0.0005 Hz of the requested 0.01.
		assertEquals(0.01, panel.adjstate.framerate, 0.0005);
	}
}
