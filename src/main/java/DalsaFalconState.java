/*
 * Extends the class-1 state with an area camera's size limits, area of interest, IO, exposure,
 * gain and correction settings, and sets its own timeout. The MAX, MOD and MIN fields are ordinary
 * instance fields that take part in neither equals nor copy. Every other field declared here is
 * compared and copied before the DalsaClass1State versions run through super.
 */
import java.io.Serializable;

class DalsaFalconState extends DalsaClass1State implements Serializable {

	public int MAXWIDTH = 1400;
	public int MAXHEIGHT = 1024;
	public int MODWIDTH = 2;
	public int MODHEIGHT = 1;
	public int MINWIDTH = 16;
	public int MINHEIGHT = 1;

	// AOI
	public int aoiLeft = 0;
	public int aoiTop = 0;
	/**
	 * Java runs field initializers in textual order, so these read MAXWIDTH and MAXHEIGHT only
	 * because those come first. The area of interest starts at 1400 by 1024.
	 */
	public int aoiWidth = MAXWIDTH;
	public int aoiHeight = MAXHEIGHT;

// IO
	public int trigger = IntX.CC('1','h');
	public int output = '(';
	public int bits = 522;
	public int mirror = 0;

// CCD
	public double syncfreq = 50.0;

	public double exposure= 10.0;
	public int exposuremode = IntX.CC('p','p');
	public int digitaloffset = 0;
	

// Image Format Control
	public int binning = 257;
	public int videomode = 0;

// Gain Control
	public int gain = 1024;
	public int prnu = 0;
	public int fpn = 0;

// INTERNALS
	public int samplesize = 64;          // alignment smoothing
	public int coefficientset = 0;       
	public int prnutarget = 0;            // unaligned dc level
	
	/**
	 * Runs after all field initializers and sets the inherited timeout field to 1000.
	 */
	public DalsaFalconState() {
		timeout = 1000;
	}
	public boolean equals(CameraState state) {
		
		if(state instanceof DalsaFalconState)
		return equals((DalsaFalconState)state);
		return false;
	}
	

	/**
	 * exposure and syncfreq are doubles compared with ==, so NaN never matches. The limit fields
	 * are skipped, so two states with different MAXWIDTH values but equal settings compare equal.
	 */
	public boolean equals(DalsaFalconState state) {

		return gain == state.gain
				&& fpn == state.fpn
				&& prnu == state.prnu
				&& videomode == state.videomode
				&& binning == state.binning
				&& digitaloffset == state.digitaloffset
				&& exposuremode == state.exposuremode
				&& exposure == state.exposure
				&& syncfreq == state.syncfreq
				&& mirror == state.mirror
				&& output == state.output
				&& bits == state.bits
				&& trigger == state.trigger
				&& aoiLeft == state.aoiLeft
				&& aoiWidth == state.aoiWidth
				&& aoiTop == state.aoiTop
				&& aoiHeight == state.aoiHeight
				&& coefficientset == state.coefficientset
				&& prnutarget == state.prnutarget
				&& samplesize == state.samplesize
				&& super.equals(state);

	}

	public Object clone() {
		Object obj = null;
		obj = super.clone();
		return obj;
	}
	
	
	
	/**
	 * Accepts only two DalsaFalconState objects and throws IllegalArgumentException for any other
	 * pairing, including a Falcon and another class-1 subtype.
	 */
	public void copy(CameraState s, CameraState d) {
		if(!(s instanceof DalsaFalconState) || !(d instanceof DalsaFalconState))
			throw new IllegalArgumentException();
			copy((DalsaFalconState)s,(DalsaFalconState)d);
	}
			
	/**
	 * Copies the same twenty fields that equals compares; the limits stay as they are on d.
	 * super.copy then copies the inherited strings.
	 */
	public void copy(DalsaFalconState s, DalsaFalconState d) {
		d.coefficientset = s.coefficientset;
		d.prnutarget = s.prnutarget;
		d.samplesize = s.samplesize;
		d.aoiLeft = s.aoiLeft;
		d.aoiWidth = s.aoiWidth;
		d.aoiTop = s.aoiTop;
		d.aoiHeight = s.aoiHeight;

		d.mirror = s.mirror;
		d.output = s.output;
		d.bits = s.bits;
		d.trigger = s.trigger;

		d.exposuremode = s.exposuremode;
		d.exposure = s.exposure;
		d.syncfreq = s.syncfreq;

		d.digitaloffset = s.digitaloffset;
		d.binning = s.binning;
		d.prnu = s.prnu;
		d.fpn = s.fpn;
		d.gain = s.gain;
		d.videomode = s.videomode;
		
		super.copy(s, d);

	}
}
