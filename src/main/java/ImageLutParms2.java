//ImageLutParms2 - Parms +
class ImageLutParms2 extends ImageLutParms {

	public int nuBlack;
	/**
	 * Floating-point gamma used by the numeric panel; convert derives it from nuGamma divided by
	 * 100.
	 */
	public double nuGamma2; 
	public double[] blgContrast;
	public int blgGainMode;
	public int blgGammaMode;
	public int[] blgGammaOn; //bool, [color]
	public int blgGang; //bool
	public double[] blgGainDb;
	public double[] blgGain2; //replaces blgGain.
	public double[] blgGamma2; //replaces blgGamma.



	public ImageLutParms2() {
		super();
		nuBlack=0;
		nuGamma2=1.;
		blgContrast = new double[3];
		blgGainMode = 103;
		blgGammaMode = 103;
		blgGammaOn = new int[3];
		blgGang = 0; //bool
		blgGainDb = new double[3];
		blgGain2 = new double[3]; blgGain2[0]=1;blgGain2[1]=1;blgGain2[2]=1; //replaces blgGain.
		blgGamma2 = new double[3]; blgGamma2[0]=1;blgGamma2[1]=1;blgGamma2[2]=1;//replaces blgGamma.
		}


public synchronized Object clone() {
	ImageLutParms2 myclone = null;
	// Inherited arrays are already deep-copied by the superclass clone, so only the fields added
	// here are copied.
	myclone = (ImageLutParms2)super.clone();

	myclone.blgContrast = blgContrast.clone();
	myclone.blgGainDb = blgGainDb.clone();
	myclone.blgGain2 = blgGain2.clone();
	myclone.blgGamma2 = blgGamma2.clone();
	myclone.blgGammaOn = blgGammaOn.clone();

	return myclone;
	}

	/**
	 * Each subclass keeps its own static keeper, separate from the one in ImageLutParms.
	 */
	private static ImageLutParms keeper2 = new ImageLutParms2();

	static {
		MuiParms.parmsListAndLoad(keeper2);
		}
	
	public Object getParmsSaveee() {
		return keeper2;
		}
		
	public void setParmsSaveee(Object parms) {
		keeper2 = (ImageLutParms2)parms;
		}

	/**
	 * Builds an ImageLutParms2 from older parms: public fields are copied, then the integer gain
	 * and gamma values are rescaled to doubles. For example, a blgGain of 1500 becomes 1.5 and an
	 * nuGamma of 100 becomes 1.0.
	 */
	public static ImageLutParms2 convert(ImageLutParms parms) {
		ImageLutParms2 parms2 = new ImageLutParms2();
		JavaX.classPublicFieldCopy(parms, parms2);
		for (int c=0;c<3;c++) {
			parms2.blgGain2[c] = ((double)parms2.blgGain[c])/1000.;
			parms2.blgGamma2[c] = ((double)parms2.blgGamma[c])/100.;
			} //end for c
		parms2.nuGamma2 = ((double)parms2.nuGamma)/100.;
		return parms2;
		}

} //end ImageLutParms2
