/**
 * Load panel for AVI files that reuses the BMP load panel, passing true as its first constructor
 * flag, and replaces the date choices with a single AVI-specific item.
 */
class ImageAviLoadPanel extends ImageBmpLoadPanel implements MuiInputee {

	public ImageAviLoadPanel(Jpximagedata ipdata,
			Jpximagedata lutipdata, ImageBmpParms parms) {
		super(true, ipdata, lutipdata, parms);
	}

	public ImageAviLoadPanel(Jpximagedata ipdata, Jpximagedata lutipdata,
			ImageBmpParms parms,
			String keyPrefix, Jpximfileinfo fileinfo,
			String options, boolean multiLoad) {
		super(true, ipdata, lutipdata, parms, 
			keyPrefix, fileinfo, options, multiLoad);
	}

	@Override
	protected void buildSetDateItems(ImageFormatParms parmz,
			MoiFrases mfrases, String brbp) {
		// Offers one choice, value 116, which sets the image's date and time stamp from the AVI's
		// date information; brbp prefixes the longer description.
		dox_setDate.addItem(
			mfrases,
			"Set from AVI Date&Time Info",
			brbp + "Image's Date&Time Stamp: Set from Date&Time Info",
			116,
			true);
	}
		
}
