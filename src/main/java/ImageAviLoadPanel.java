/**
 * The BMP load panel is reused for AVI, with true as its first argument.
 */
class ImageAviLoadPanel extends ImageBmpLoadPanel implements MuiInputee {

	public ImageAviLoadPanel(Jpximagedata imagedata,
			Jpximagedata imagedataZero, ImageBmpParms parms) {
		super(true, imagedata, imagedataZero, parms);
	}

	public ImageAviLoadPanel(Jpximagedata imagedata, Jpximagedata imagedataZero,
			ImageBmpParms parms,
			String filename, Jpximfileinfo fileinfo,
			String suggestedExt, boolean doubleImageFlasher) {
		super(true, imagedata, imagedataZero, parms, 
			filename, fileinfo, suggestedExt, doubleImageFlasher);
	}

	@Override
	protected void buildSetDateItems(ImageFormatParms parmz,
			MoiFrases mfrases, String brbp) {
		// Adds the single date choice, code 116, which sets the image stamp from the AVI date
		// info.
		dox_setDate.addItem(
			mfrases,
			"Set from AVI Date&Time Info",
			brbp + "Image's Date&Time Stamp: Set from Date&Time Info",
			116,
			true);
	}
		
}
