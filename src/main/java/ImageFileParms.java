/**
 * Holds settings shared by image file loading and saving: live mode, thread count, the
 * showSeqBuffer start and end values, and one parameter object per image format. clone gives the
 * copy a clone of each per-format object, so the copy and the original do not share them.
 * resetFormatParms instead swaps every per-format object for a fresh default one. Two separate
 * ImageFitsParms fields exist, and each is created, reset and cloned on its own, so a new
 * per-format field must be added to the declarations, resetFormatParms and clone alike. A static
 * keeper is passed to MuiParms.parmsListAndLoad at class initialization, and getParmsSaveee and
 * setParmsSaveee read and replace it.
 */
class ImageFileParms extends MuiParms implements Cloneable {

	public int livemode = 0;
	public int threadN = 1;
	ImageAsciiParms theImageAsciiParms = new ImageAsciiParms();
	ImageXYBinParms theImageXYBinParms = new ImageXYBinParms();
	ImageBmpParms theImageBmpParms = new ImageBmpParms();
	ImageJPEGParms theImageJPEGParms = new ImageJPEGParms();
	ImagePcxParms theImagePcxParms = new ImagePcxParms();
	ImageTgaParms theImageTgaParms = new ImageTgaParms();
	ImageTiffParms theImageTiffParms = new ImageTiffParms();
	ImagePGMParms theImagePGMParms = new ImagePGMParms();
	ImageFitsParms theImageFITSParms = new ImageFitsParms();
	ImageFitsParms theImageFitsParms = new ImageFitsParms();
	int showSeqBufferStart = 0, showSeqBufferEnd = 0;

	public void resetFormatParms() {
		theImageAsciiParms = new ImageAsciiParms();
		theImageXYBinParms = new ImageXYBinParms();
		theImageBmpParms = new ImageBmpParms();
		theImageJPEGParms = new ImageJPEGParms();
		theImagePcxParms = new ImagePcxParms();
		theImageTgaParms = new ImageTgaParms();
		theImageTiffParms = new ImageTiffParms();
		theImageFITSParms = new ImageFitsParms();
		theImageFitsParms = new ImageFitsParms();
		theImagePGMParms = new ImagePGMParms();
		}

	public Object clone() {
		ImageFileParms son;
		son = (ImageFileParms) super.clone();
		son.theImageAsciiParms = (ImageAsciiParms) theImageAsciiParms.clone();
		son.theImageXYBinParms = (ImageXYBinParms) theImageXYBinParms.clone();
		son.theImageBmpParms = (ImageBmpParms) theImageBmpParms.clone();
		son.theImageJPEGParms = (ImageJPEGParms) theImageJPEGParms.clone();
		son.theImagePcxParms = (ImagePcxParms) theImagePcxParms.clone();
		son.theImageTgaParms = (ImageTgaParms) theImageTgaParms.clone();
		son.theImageTiffParms = (ImageTiffParms) theImageTiffParms.clone();
		son.theImageFITSParms = (ImageFitsParms) theImageFITSParms.clone();
		son.theImageFitsParms = (ImageFitsParms) theImageFitsParms.clone();
		son.theImagePGMParms = (ImagePGMParms) theImagePGMParms.clone();
		return son;
		}

	private static ImageFileParms keeper = new ImageFileParms();
	static {
		MuiParms.parmsListAndLoad (keeper);
		}
	public Object getParmsSaveee (){ return keeper; }
	public void setParmsSaveee (Object b){ keeper = (ImageFileParms) b; }

	}
