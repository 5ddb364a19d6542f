import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The capture timeout that the second Megaplus 1.6i adjust panel derives from the controlled
 * frame rate.
 */
public class PIXCIDXXKodak16IAdjust2Test
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void frameRateBelowOneTenthPerSecondKeepsAPositiveTimeout()
	{
		PIXCIDXXKodak16IAdjust2 panel = new PIXCIDXXKodak16IAdjust2(
			null, new Kxclib(), null, null, 0, 0, "");
		((KodakMegaplusState) panel.camstate).trigMode = IntX.CC('C', 'D');
		// 0.05 per second lies within the widget's range and gives no whole frame in 10 s.
		panel.adjstate.framerate = 0.05;
		Jxcformat xcformat = new Jxcformat();
		panel.widgetsToCameraAndFormat(panel.camstate, xcformat, new Jpxcamcard(),
			new Jpxvidmode(), new Jpxvidparm(), null);
		assertEquals(200, xcformat.timeout);
	}
}
