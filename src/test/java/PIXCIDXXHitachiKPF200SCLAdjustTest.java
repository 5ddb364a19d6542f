/*
 * Drives the KP-F200SCL panel from its widgets at 0.5 Hz and rebuilds the frame period from the
 * words it writes. The period is the exsync and prin counts, times the panel's pixcistep, times
 * the prescale. The period must still come to 2 s, and the format's frame rate ratio must still
 * read 0.5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The frame period that the KP-F200SCL adjust panel programs into the frame grabber, as counts
 * with a power-of-two prescale, at a rate slow enough for the counts to need halving.
 */
public class PIXCIDXXHitachiKPF200SCLAdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void slowFrameRateKeepsItsPeriod()
	{
		Kpxvidstate vidstate = new Kpxvidstate();
		// Builds the panel directly, with no widgets, so widgetsToCameraAndFormat works only from
		// adjstate.
		PIXCIDXXHitachiKPF200SCLAdjust panel = new PIXCIDXXHitachiKPF200SCLAdjust(
			null, new Kxclib(), null, null, 1, 8, 532, "");
		HitachiKPF200SCLState camera = (HitachiKPF200SCLState) panel.camstate;
		// 1 Trigger mode ('t'): the grabber times both integration and period.
		camera.videoMode = 't';
		// No trigger input and continuous trigger mode, so the grabber alone paces the frames.
		panel.adjstate.triginput = 'n';
		panel.adjstate.trigmode = 'c';
		panel.adjstate.integration = 0.010;
		// 2 s at 17.66 us per count is about 113000 counts: one halving.
		panel.adjstate.framerate = 0.5;
		panel.widgetsToCameraAndFormat(camera, vidstate, null);

		// Bit 0x40 of PRINC turns the prescale on, and bits 0x380 hold n, with a multiplier of
		// 2^(n+1); one halving therefore reads as n = 0 and a scale of 2.
		int princ = vidstate.xcdxxformat.PRINC;
		double scale = (princ & 0x40) == 0 ? 1 : Math.pow(2, ((princ & 0x380) >> 7) + 1);
		// The low 16 bits of exsync and prin are added, because the period spans both the
		// integration count and the rest of the frame.
		double period = ((vidstate.xcdxxformat.exsync & 0xffff)
			+ (vidstate.xcdxxformat.prin & 0xffff)) * panel.adjstate.pixcistep * scale;
		assertEquals(2.0, period, 0.001);
		// The frame rate is stored as a numerator and denominator pair, so the ratio is compared
		// rather than either entry.
		int[] rate = vidstate.vidformat.is.framerate;
		assertEquals(0.5, (double) rate[0] / rate[1], 0.001);
	}
}
