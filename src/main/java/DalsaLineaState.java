/*
 * Extends the class-1 state with a line-scan camera's link settings, trigger and exposure modes,
 * timing, binning, AOI, gain and flat-field fields. It also holds a width limit that fixForModel
 * can change from the model string. MAXWIDTH takes part in both equals and copy, so a state fixed
 * for a wider model differs from a default one. rgbgain is an array: clone gives the copy its own
 * array, and copy writes into the destination's existing array element by element.
 */
import java.io.Serializable;

class DalsaLineaState extends DalsaClass1State implements Serializable {

	public int MAXWIDTH = 4096;
	public int clSpeed='U';
	public int clMode='f';
	public int clPixel = IntX.CCCC('R','G','B',8);
	public int testmode= 0;
	
	public int trigmode = 'i';
	public int expmode = 'i';
	public int scandirection = 0;
	public double exposure = 10.0;
	public double linerate = 1000.0;
	public int mirror = 0;
	public int hbinning = 1;
	public int vbinning = 1;
	public int aoiLeft = 0;  
	/**
	 * Starts at 4096 because MAXWIDTH is initialized above it.
	 */
	public int aoiWidth = MAXWIDTH;
	public double gain = 1.0;
	public double[] rgbgain = {1, 1, 1};
	public int samplesize = 2048;
	public int prnutarget = 0;
	public int flatfieldMode = 1;
	public int bootFrom = 0;
  public int bootSet = 0;
  public int offset = 0;

	public DalsaLineaState() {
		timeout = 1000;
		
		timeout = 2000;
		
		// ctrlmode and MINUPLOAD are inherited and are set after the field initializers have run.
		ctrlmode = MINUPLOAD;
	}

	/**
	 * Matches the model text case-insensitively by substring. The "08K05" test runs second, so if
	 * both codes appear, 0x2000 wins. A null m throws NullPointerException.
	 */
	public void fixForModel(String m) {
		int val = 0;
		if (m.toUpperCase().indexOf("04K05") >= 0)
				val = 0x1000;
		if (m.toUpperCase().indexOf("08K05") >= 0)
				val = 0x2000;
		// Fields change only when a model is recognized and the limit differs, and aoiWidth is
		// then reset to the full new width, discarding a narrower AOI. For example, "p-08k05" on a
		// default state moves both fields from 4096 to 8192, while "04K05" leaves them untouched.
		if (val != 0 && (MAXWIDTH != val)) {
			MAXWIDTH = val;
			aoiWidth = val;
		}
	}
	
	public boolean equals(CameraState state) {
		
		if(state instanceof DalsaLineaState)
		return equals((DalsaLineaState)state);
		return false;
	}


	/**
	 * Reads three rgbgain entries from each side, so both arrays need at least three. The doubles
	 * use ==, so NaN never matches.
	 */
	public boolean equals(DalsaLineaState state) {
		return MAXWIDTH==state.MAXWIDTH
		     && bootFrom==state.bootFrom
         && bootSet==state.bootSet
				 && prnutarget == state.prnutarget
				 && testmode == state.testmode
				 && trigmode == state.trigmode 
				 && expmode == state.expmode
				 && scandirection == state.scandirection 
				 && exposure == state.exposure 
				 && linerate == state.linerate
				 && mirror == state.mirror
				 && hbinning == state.hbinning
				 && vbinning == state.vbinning
				 && clSpeed == state.clSpeed
				 && clMode == state.clMode
				 && clPixel == state.clPixel
				 && offset == state.offset
				 && gain == state.gain
				 && samplesize == state.samplesize
				 && flatfieldMode == state.flatfieldMode
				 && rgbgain[0] == state.rgbgain[0] 
				 && rgbgain[1] == state.rgbgain[1] 
				 && rgbgain[2] == state.rgbgain[2] 
				 && aoiLeft == state.aoiLeft
				 && aoiWidth == state.aoiWidth
				 && super.equals(state);
		
	}


	/**
	 * After the parent clone, the result gets its own rgbgain array, so the two states never share
	 * one and later gain edits stay separate.
	 */
	public Object clone() {
		DalsaLineaState obj = null;
		obj = (DalsaLineaState) super.clone();
		obj.rgbgain = rgbgain.clone();
		return obj;
	}
	
	
	public void copy(CameraState s, CameraState d) {
		if(!(s instanceof DalsaLineaState) || !(d instanceof DalsaLineaState))
			throw new IllegalArgumentException();
			copy((DalsaLineaState)s,(DalsaLineaState)d);
	}

	/**
	 * Writes rgbgain into d's existing array rather than assigning s's reference, which keeps d
	 * and s independent. d.rgbgain must have three elements.
	 */
	public void copy(DalsaLineaState s, DalsaLineaState d) {
		d.MAXWIDTH = s.MAXWIDTH;
		d.clSpeed = s.clSpeed;
		d.clMode = s.clMode;
		d.prnutarget = s.prnutarget;
		d.clPixel = s.clPixel;
		d.exposure = s.exposure;
		d.aoiWidth = s.aoiWidth;
		d.bootFrom = s.bootFrom;
    d.bootSet = s.bootSet;
		d.expmode = s.expmode;
		d.testmode = s.testmode;
		d.trigmode = s.trigmode;
		d.scandirection = s.scandirection;
		d.linerate = s.linerate;
		d.mirror = s.mirror;
		d.hbinning = s.hbinning;
		d.vbinning = s.vbinning;
		d.aoiLeft = s.aoiLeft;
		d.aoiWidth = s.aoiWidth;
		
		d.offset = s.offset;
		d.gain = s.gain;
		d.flatfieldMode = s.flatfieldMode;
		d.rgbgain[0] = s.rgbgain[0];
		d.rgbgain[1] = s.rgbgain[1];
		d.rgbgain[2] = s.rgbgain[2];
		d.samplesize = s.samplesize;
		
		super.copy(s,d);
	}
}
