//ImageLutParms3 - Parms + LUT aesthetics
class ImageLutParms3 extends ImageLutParms2 {

	public PixelValue[] bandpvs;

	public int[] bandslices;
	public int bandsoft;
	//Reserved fields.
	public int bandrsvd1, bandrsvd2;

	public ImageLutParms3() {
		super();
		// Both band arrays default to null, so clone must check them before copying.
		bandpvs = null;
		bandslices = null;
		bandsoft = 0;
		//Reserved fields.
		bandrsvd1 = 0;
		bandrsvd2 = 0;
		}

public synchronized Object clone() {
	ImageLutParms3 myclone = (ImageLutParms3)super.clone();

	// The array and each non-null pixel value in it are cloned; null entries stay null.
	if (myclone.bandpvs != null) {
		myclone.bandpvs = bandpvs.clone();
		for (int i=0; i<myclone.bandpvs.length; i++) {
			if (myclone.bandpvs[i]!=null) {
				myclone.bandpvs[i] = (PixelValue)myclone.bandpvs[i].clone();
				}
			} //end for i
		} //end if non-null bandpvs
	if (myclone.bandslices != null) {
		// Only the array is copied; its int values need no further copying.
		myclone.bandslices = (myclone.bandslices.clone());
		} //end non-null bandslices.

	return myclone;
	}

	private static ImageLutParms keeper3 = new ImageLutParms3();

	static {
		MuiParms.parmsListAndLoad(keeper3);
		}

	public Object getParmsSaveee() {
		return keeper3;
		}

	public void setParmsSaveee(Object parms) {
		keeper3 = (ImageLutParms3)parms;
		}

	/**
	 * Upgrades an ImageLutParms2 by copying its public fields into a new ImageLutParms3 built with
	 * the defaults above.
	 */
	public static ImageLutParms3 convert(ImageLutParms2 parms) {
		ImageLutParms3 parms3 = new ImageLutParms3();
		JavaX.classPublicFieldCopy(parms, parms3);
		return parms3;
		}

} //end ImageLutParms3
