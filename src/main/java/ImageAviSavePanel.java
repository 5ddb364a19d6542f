/**
 * AVI save panel that reuses the BMP save panel, passing 68 as the first argument from both
 * constructors; the second constructor also forwards the filename, directory, pixel sizes and
 * capture parameters.
 */
class ImageAviSavePanel extends ImageBmpSavePanel implements MuiInputee {

	public ImageAviSavePanel(Jpximagedata imagedata,
			Jpximagedata imagedataZero, ImageBmpParms parms) {
		super(68, imagedata, imagedataZero, parms);
	}

	public ImageAviSavePanel(Jpximagedata imagedata, Jpximagedata imagedataZero,
			ImageBmpParms parms,
			String filename, String dirActual,
			double pixelWidth, double pixelHeight,
			ImageFileCaptureParameters captureparms) {
		super(68, imagedata, imagedataZero, parms, 
			filename, dirActual, pixelWidth, pixelHeight, captureparms);
	}

}
