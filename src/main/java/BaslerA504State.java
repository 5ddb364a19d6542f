/*
 * Records a Basler A504 camera's settings on top of BaslerClass1State. These are colour type, a
 * temperature reading, exposure for three timing cases with matching frame periods, gain, offset,
 * and area of interest with maxima and centre values, plus flash, exposure compensation and frame
 * stamp options. equals and copy handle the same field list and then call the superclass, so a
 * state filled by copy compares equal to its source. Fields are public and read and written
 * directly by other code.
 */
import java.io.Serializable;

class BaslerA504State extends BaslerClass1State implements java.io.Serializable {
/**
 * Sets the inherited initmode to 1; the remaining defaults come from the initializers.
 */
public BaslerA504State() {
	initmode = 1;
}

	public String colorType = "";
	public double camtemp = 0;
	public int expMode = IntX.CC('p','f');
	public int testimage = 0;
	public int digitalShift = 0;
	/**
	 * Computed through BaslerA504Control.dnToGain each time a state is built, so the default
	 * follows that conversion of the raw value 98 rather than being a fixed number here.
	 */
	public double gain = BaslerA504Control.dnToGain(98);
	public int offset = 0;
	public int aoiWidth = 1280;				// range is 8 to 1280
	public int aoiHeight = 1024;			// range is 1 to 1024
	public double exposure = 1.0;			// use with single tap mode (i.e., base or large AOI, but full speed)
	public double exposureVGA = 1.0;		// use with dual tap mode (i.e., small AOI with high speed)
	/**
	 * Has no initializer, so it starts at 0.0 until something sets it.
	 */
	public double exposureControlled;		// use with single tap mode and Controlled Timing mode (i.e., 2 fps)
	public double framePeriod = 2;
	/**
	 * One sixtieth, about 0.01667, in the same unit as framePeriod.
	 */
	public double framePeriodVGA = 1.0/60.0;
	public int aoiLeft = 0;					// range is 0 to 636 = [(max AOI width 1280) - (aoiWidth)]/2)
	public int aoiTop = 0;
	public int power = 1;


	public int aoiLeftCenter = 1;
	public int aoiTopCenter = 1;
	public int aoiHeightMax = 1;
	public int aoiWidthMax = 1;
	public int aoiExposureMax = 0;			// read-only register
	public int aoiHeightMaxMinus1 = 1;
	
	public int flashOut = 1;												// use Flash output, but not Pre-Flash feature
	public int flashOutSignal = 0;									// Exposure signal
	public int expCompensation = 67;								// autofunction reference, constant 0x43
	public int autoExpCompensation = 1;							// 0 = off, 1 = auto
	public int aoiStamp = 0;												// detect frames lost between camera and host
	public int aoiDynamic = 0;											// use State Machine with Rev 1.1 (i.e., not Rev 1.0)
	public int noReg99 = 0;

	public String defaultForID = "";

/**
 * Left out of both equals and copy, so it neither affects equality nor passes from one state to
 * another; each state keeps its own value.
 */
public boolean newgain16 = false;

	public boolean equals(CameraState state) {
		if (state instanceof BaslerA504State)
			return this.equals((BaslerA504State)state);
		else return false;
	}

	/**
	 * A null argument throws NullPointerException. camtemp and the read-only aoiExposureMax are
	 * compared like settings, so two states that differ only in a temperature reading compare
	 * unequal. Doubles must match exactly.
	 */
	public boolean equals(BaslerA504State state) {
		if (!colorType.equals(state.colorType)) return false;
		if (!defaultForID.equals(state.defaultForID)) return false;

		if (camtemp != state.camtemp) return false;
		if (expMode != state.expMode) return false;
		if (testimage != state.testimage) return false;
		if (digitalShift != state.digitalShift) return false;
		if (gain != state.gain) return false;
		if (offset != state.offset) return false;
		if (aoiWidth != state.aoiWidth) return false;
		if (aoiHeight != state.aoiHeight) return false;
		if (aoiTop != state.aoiTop) return false;
		if (aoiLeft != state.aoiLeft) return false;
		if (exposure != state.exposure) return false;
		if (exposureVGA != state.exposureVGA) return false;    
		if (exposureControlled != state.exposureControlled) return false;
		if (framePeriod != state.framePeriod) return false;
		if (framePeriodVGA != state.framePeriodVGA) return false;
		if (power != state.power) return false;

		if (aoiLeftCenter != state.aoiLeftCenter) return false;
		if (aoiTopCenter != state.aoiTopCenter) return false;
		if (aoiHeightMax != state.aoiHeightMax) return false;
		if (aoiWidthMax != state.aoiWidthMax) return false;
		if (aoiExposureMax != state.aoiExposureMax) return false;
		if (aoiHeightMaxMinus1 != state.aoiHeightMaxMinus1) return false;
		
		if (flashOut != state.flashOut) return false;
		if (flashOutSignal != state.flashOutSignal) return false;
		if (expCompensation != state.expCompensation) return false;
		if (autoExpCompensation != state.autoExpCompensation) return false;
		if (aoiStamp != state.aoiStamp) return false;
		if (aoiDynamic != state.aoiDynamic) return false;
		if (noReg99 != state.noReg99) return false;

		return super.equals(state);
	}    

	public Object clone() {
		return (BaslerA504State)super.clone();
	}

	/**
	 * Refuses mismatched types with IllegalArgumentException rather than copying a subset of
	 * fields.
	 */
	public void copy(CameraState fromstate, CameraState tostate) {
		if (fromstate instanceof BaslerA504State && tostate instanceof BaslerA504State)
			copy((BaslerA504State)fromstate, (BaslerA504State)tostate);
		else throw new IllegalArgumentException();
	}

	public void copy(BaslerA504State fromstate, BaslerA504State tostate) {
		tostate.colorType = fromstate.colorType;

		tostate.camtemp = fromstate.camtemp;
		tostate.expMode = fromstate.expMode;
		tostate.testimage = fromstate.testimage;
		tostate.digitalShift = fromstate.digitalShift;
		tostate.gain = fromstate.gain;
		tostate.offset = fromstate.offset;
		tostate.aoiWidth = fromstate.aoiWidth;
		tostate.aoiHeight = fromstate.aoiHeight;
		tostate.aoiTop = fromstate.aoiTop;
		tostate.aoiLeft = fromstate.aoiLeft;
		tostate.exposure = fromstate.exposure;
		tostate.exposureVGA = fromstate.exposureVGA;
		tostate.exposureControlled = fromstate.exposureControlled;
		tostate.framePeriod = fromstate.framePeriod;
		tostate.framePeriodVGA = fromstate.framePeriodVGA;
		tostate.power = fromstate.power;

		tostate.aoiLeftCenter = fromstate.aoiLeftCenter;
		tostate.aoiTopCenter = fromstate.aoiTopCenter;
		tostate.aoiHeightMax = fromstate.aoiHeightMax;
		tostate.aoiWidthMax = fromstate.aoiWidthMax;
		tostate.aoiExposureMax = fromstate.aoiExposureMax;
		tostate.aoiHeightMaxMinus1 = fromstate.aoiHeightMaxMinus1;

		tostate.flashOut = fromstate.flashOut;
		tostate.flashOutSignal = fromstate.flashOutSignal;
		tostate.expCompensation = fromstate.expCompensation;
		tostate.autoExpCompensation = fromstate.autoExpCompensation;
		tostate.aoiStamp = fromstate.aoiStamp;
		tostate.aoiDynamic = fromstate.aoiDynamic;
		tostate.noReg99 = fromstate.noReg99;
		tostate.defaultForID = fromstate.defaultForID;
		// Base-class fields are copied after all A504 fields; strings such as colorType and
		// defaultForID are shared by reference, which is harmless since Java strings are
		// immutable.
		super.copy(fromstate, tostate);
	}    
}
