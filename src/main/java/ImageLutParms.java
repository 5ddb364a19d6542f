/*
 * Holds the LUT dialog's parameters: curve operation settings, per-channel level, gain and gamma
 * values, gray band and slice settings, bit transposition, and a rawdata copy of the LUT's three
 * channels. The constructor sets the defaults. clone deep-copies every array, the vector and the
 * pixel value, so copies share no mutable state except the vector's elements. A static keeper
 * instance is registered with MuiParms when the class loads. setLutDataFromPximage and
 * getLutDataIntoPximage move lookup values between a LUT image and rawdata, one color slice at a
 * time.
 */
import java.util.Vector;

//ImageLutParms
class ImageLutParms extends MuiParms implements Cloneable {

	public int paradigm;

	public int display;
	/**
	 * Indexed by channel 0 to 2, then by lookup index; setLutDataFromPximage sizes each row to the
	 * LUT's entry count.
	 */
	public int[][] rawdata; //[color][lookup]

	public int nuOp,nuGamma,nuColor;
	public String nuUserexp;
	public Vector nuUserexphist;

	public int[] blgBlacklevel; //[color]
	public int[] blgWhitelevel; //[color]
	public int[] blgGain; //[color]
	public int[] blgInvert; //[color]
	public int[] blgGamma;
	public int blgRGB; //bool
		
	//Gray Band
	public PixelValue bandpv;
	public int bandon;
	public int bandauto; 
	public int bandn, bandi;

	//Slice
	public int sliceon; //bool (really)
	public int slicelo, slicehi; 

	public int bitsused, bitspos;

	public int[] dlbDarkValue; //[color]
	public int[] dlbLightValue;//[color]

	public int dlbForBits;

	public int dlbDarkMode; // among nuOps
	public int dlbLightMode; // among nuOps
	public int dlbOp;
	public int dlbGamma;

	public int[] transposition; //[out]==in
	public int[] transpositionuse; //bool

	public ImageLutParms () {
		paradigm = 103;
		display = 51;
		// Rows start with one element, so the first setLutDataFromPximage call with a larger LUT
		// reallocates them.
		rawdata = new int[3][];
		rawdata[0] = new int[1];
		rawdata[1] = new int[1];
		rawdata[2] = new int[1];

		nuOp = 97;
		nuGamma = 100; 
		nuColor = 0;
		// The default user expression is also the first entry of its history.
		nuUserexp = "ifel(C<128,0,C*2)";
		nuUserexphist = new Vector();
		if (nuUserexphist.contains(nuUserexp) == false) {
			nuUserexphist.addElement(nuUserexp);
			}
		blgBlacklevel = new int[3]; //[color]
		blgWhitelevel = new int[3]; blgWhitelevel[0] =blgWhitelevel[1] =blgWhitelevel[2] = 255; //[color]
		blgGain = new int[3]; blgGain[0] =blgGain[1] =blgGain[2] = 1000; //[color]
		blgInvert = new int[3]; //[color]
		blgGamma = new int[3]; blgGamma[0] =blgGamma[1] =blgGamma[2] = 100;
		blgRGB = 0; //bool
		  
		bandpv = new PixelValue(8, 128, 128, 128);
		bandon = 1;
		bandauto = 1; 
		bandn = 16;
		bandi = 0;

		sliceon = 0; //bool (really)
		slicelo =slicehi = 0; 

		bitsused = 8;
		bitspos = 8;
		dlbDarkValue = new int[3]; dlbDarkValue[0] = dlbDarkValue[1] =dlbDarkValue[2] = 10;
		dlbLightValue= new int[3]; dlbLightValue[0]= dlbLightValue[1]=dlbLightValue[2] = 200;
		dlbForBits = 8;
		dlbDarkMode = dlbLightMode = 97;
		dlbOp = 108;
		dlbGamma = 100;
			
		// Identity mapping: each output bit takes the same input bit, with every bit enabled.
		transposition = new int[8];
		transpositionuse = new int[8];
		for (int i=0;i<8;i++) {
			transposition[i] = i;
			transpositionuse[i] = 1; //on
			}


		// This style overrides the defaults above, turning blgRGB on and setting display to 110.
		if (XXAP.isPuttFitStyle()) {
			blgRGB = 1;
			display = 110;
			paradigm = 103;
			}
		}


	public ImageLutParms(boolean rgb) {
		this();
		if (rgb) {
			// Runs after the no-argument constructor, so it overrides paradigm even under the
			// style check there.
			paradigm = 110;
			}
		}

/* Deep copy of the array, vector and pixel value fields.
*/
public synchronized Object clone() {
	ImageLutParms myclone = null;
	// super.clone copies references only, so each array below is replaced with its own copy.
	myclone = (ImageLutParms)super.clone();

	myclone.blgBlacklevel = blgBlacklevel.clone();
	myclone.blgWhitelevel = blgWhitelevel.clone();
	myclone.blgGain = blgGain.clone();
	myclone.blgInvert = blgInvert.clone();
	myclone.blgGamma = blgGamma.clone();
	myclone.bandpv = (PixelValue)bandpv.clone();
	myclone.dlbDarkValue = dlbDarkValue.clone();
	myclone.dlbLightValue = dlbLightValue.clone();
	myclone.transposition = transposition.clone();
	myclone.transpositionuse = transpositionuse.clone();

	// The outer clone still shares its row arrays, so each row is cloned as well.
	myclone.rawdata = rawdata.clone();
	myclone.rawdata[0] = rawdata[0].clone();
	myclone.rawdata[1] = rawdata[1].clone();
	myclone.rawdata[2] = rawdata[2].clone();

	// Vector.clone copies the list but shares its element objects.
	myclone.nuUserexphist = (Vector)nuUserexphist.clone();
	return myclone;
	}

	/**
	 * Class-wide instance created when the class loads and registered with MuiParms;
	 * getParmsSaveee returns it, not this.
	 */
	private static ImageLutParms keeper = new ImageLutParms();
	
	static {
		MuiParms.parmsListAndLoad(keeper);
		}

	public Object getParmsSaveee() {
		return keeper;
		}
		
	public void setParmsSaveee(Object parms) {
		keeper = (ImageLutParms)parms;
		}

	public void setLutDataFromPximage(Jpximage lut) {
		//Copy the LUT's three color channels into rawdata.
		int[][] rawdata;
		Jpximage lut1, lut2;
		synchronized (this) {
			// One entry per LUT index, so 8 bits used gives 256; the rows are reallocated only
			// when that count changes.
			int lookupentries = 1<<(lut.d.i_bitsused);
			if (this.rawdata[0].length != lookupentries) {
				this.rawdata[0] = new int[lookupentries];
				this.rawdata[1] = new int[lookupentries];
				this.rawdata[2] = new int[lookupentries];
				}
			// The local rawdata keeps the arrays chosen under the lock; the image reads below run
			// outside it.
			rawdata = this.rawdata;
			lut1 = lut2 = null;
			}

		try {

			lut1 = new Jpximage();
			lut2 = new Jpximage();
			// Converts a clone, so the caller's LUT image is left untouched.
			lut1.pximage_converter ((Jpximage)lut.clone(), null, 0,0,0);
			for (int i=0; i < 3; i++) {
				int mask = 1<<i;
				// Masks 1, 2 and 4 pick channels 0, 1 and 2; each channel is read into the
				// matching rawdata row.
				lut2.pximage_colorslice (lut1, 0, mask, 0);
				lut2.ioset(0, 516, 1);
				lut2.ioread_int(0, rawdata[i], rawdata[i].length, 0,0);
				}

		} catch (JpxerrnoException e) {
			ErrLog.post(null,e);
			return;
		} finally {
			if (lut1 != null) lut1.destruct();
			if (lut2 != null) lut2.destruct();
			}
	}

	public void getLutDataIntoPximage(Jpximage lut) {
		Jpximage lut1 = null, lut2 = null;
		Jpximage lut3 = null;
		try {
			lut1 = new Jpximage();
			lut2 = new Jpximage();
			lut3 = new Jpximage();
			// rawdata[0].length sets the entry count for the converted LUT, so all three rows must
			// share that length.
			int pixelhintLUT = MathX.ilog2e(rawdata[0].length);
			lut3.pximage_lutconvert((Jpximage)lut.clone(), rawdata[0].length, 1);
			lut1.pximage_converter (lut3, null, 0,0,pixelhintLUT);
			for (int i=0; i < 3; i++) {
				int mask = 1<<i;
				lut2.pximage_colorslice (lut1, 0, mask, 0);
				lut2.ioset(0, 516, 1);
				// Writes each rawdata row into its channel slice of the converted LUT.
				lut2.iorite_int(0, rawdata[i], rawdata[i].length, 0,0);
				}

		} catch (JpxerrnoException e) {
			ErrLog.post(null,e);
			return;
		} finally {
			if (lut1 != null) lut1.destruct();
			if (lut2 != null) lut2.destruct();
			if (lut3 != null) lut3.destruct();
			}
	}

} //end ImageLutParms
