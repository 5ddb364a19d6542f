import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * The tap balance of the CMV20000 adjust panel measures with white balance and normalization off
 * and defines the saved state back when it ends, also when its snap fails or is aborted.
 */
public class PIXCIDXXSVCMV20000AdjustTest
{
	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
	}

	@Test
	public void failedSnapDefinesTheSavedStateBack() throws JpxerrnoException
	{
		assertSavedState(balance(83, false));
	}

	@Test
	public void abortedSnapDefinesTheSavedStateBack() throws JpxerrnoException
	{
		assertSavedState(balance(29, true));
	}

	private static void assertSavedState(Kpxvidstate defined)
	{
		assertEquals(3, defined.vidimage.wb.mode);
		assertEquals(IntX.CCCC('s', 'v', '2', '0'), defined.vidimage.no.mode);
	}

	/*
	 * Runs Gain Balance in the given extraction mode, with a snap that times out or is aborted,
	 * and returns the state that was defined last.
	 */
	private Kpxvidstate balance(int mode, boolean abort) throws JpxerrnoException
	{
		Kpxvidstate[] defined = {null};
		Kxclib pxlib = new Kxclib()
		{
			public int getState(int dev, int unit, Kpxvidstate state)
			{
				state.vidimage.wb.mode = 3;
				state.vidimage.no.mode = IntX.CCCC('s', 'v', '2', '0');
				return 0;
			}
			public int defineState(int dev, int unit, Kpxvidstate state)
			{
				defined[0] = (Kpxvidstate) state.clone();
				return 0;
			}
		};
		JpixelMem mem = new JpixelMem(Jpximage.PXDATUSHORT, 64);
		Jpximage image = new Jpximage();
		image.pximage_memory3(mem.getAdrs(), mem.getSize(), new Jpxy(8, 8), 0,
			Jpximage.PXDATUSHORT, 12, 1, 0, 0, 0f, 0f, 0);
		VideoImageObj imageobj = new VideoImageObj("video", "")
		{
			public int getDefineState() { return 0; }
			public Jpxywindow getImdim() { return new Jpxywindow(0, 0, 8, 8); }
			public Jpxyzwindow getImdim3() { return new Jpxyzwindow(); }
			public Jpximagedata getImageData() { return image.d; }
			public Jpximage getRawPximage(int flags, int options) { return image; }
		};
		ImageVorkerVideo vorker = (ImageVorkerVideo) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] {ImageVorkerVideo.class},
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
		PIXCIDXXSVCMV20000Adjust panel = new PIXCIDXXSVCMV20000Adjust(
			null, new Kxclib(), null, null, 0, 32825, 32825, "");
		PIXCIDXXSVCMV20000Adjust.GainOffsetPanel gop = panel.new GainOffsetPanel(
			panel, pxlib, imageobj, vorker, 32)
		{
			// A timeout returns false; the user's abort throws, as snap reports it.
			protected boolean snap(Jpxabort post, ImageVorkerVideo video, boolean report,
				Kpxvidstate vidstate) throws JpxerrnoException
			{
				if (abort)
					throw new JpxerrnoException(-4, "");
				return false;
			}
		};
		gop.parms.extractBufferMode = mode;
		gop.new Balance(panel, gop.btn_applygainbal).run();
		return defined[0];
	}
}
