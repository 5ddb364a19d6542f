/*
 * Describes a Basler A400k-family camera, layered on BaslerClass1State. It holds sensor limits and
 * exposure timing units chosen at construction from a model string, plus exposure, frame period,
 * gain, offset, area of interest, flash and stamp settings. The limits are ordinary instance
 * fields, so they take part in equals and copy like the settings, and a copy carries the source
 * model's limits along. equals and copy walk the same field list before deferring to the
 * superclass.
 */
import java.io.Serializable;

class BaslerA400kState extends BaslerClass1State implements java.io.Serializable {
	/**
	 * Scans the model string with indexOf, so the name may sit anywhere in it, and a null string
	 * throws NullPointerException. The checks are independent ifs: if several names occur, the
	 * last match wins, and if none occur the field defaults stay. Field initializers have already
	 * run when this body executes, which is why these assignments override them. Example: a string
	 * containing A406 gives MAXWIDTH 2320 and MODWIDTH 80, and the area of interest then becomes
	 * 2320 by 1726.
	 */
	public BaslerA400kState(String str) {
		if (str.indexOf("A402") >= 0) {
			expUnit = 0.00456;
			expFpsDelta = 0.00912;
			MAXWIDTH = 2352;
			MAXHEIGHT = 1726;
			MODWIDTH = 16;
			MODHEIGHT = 1;
			MINHEIGHT = 2;
		}
		if (str.indexOf("A403") >= 0) {
			expUnit = 0.00456;
			expFpsDelta = 0.00912;
			MAXWIDTH = 2352;
			MAXHEIGHT = 1726;
			MODWIDTH = 16;
			MODHEIGHT = 1;
			MINHEIGHT = 2;
		}
		if (str.indexOf("A404") >= 0) {
			expUnit = 0.00456;
			expFpsDelta = 0.00912;
			MAXWIDTH = 2352;
			MAXHEIGHT = 1726;
			MODWIDTH = 16;
			MODHEIGHT = 1;
			MINHEIGHT = 2;
		}
		if (str.indexOf("A406") >= 0) {
			expUnit = 0.002764;
			expFpsDelta = 0.005528;
			MAXWIDTH = 2320;
			MAXHEIGHT = 1726;
			MODWIDTH = 80;
			MODHEIGHT = 1;
			MINHEIGHT = 2;
		}
		// Starts the area of interest on the whole sensor of the chosen model, replacing the fixed
		// 2352 by 1726 initializers.
		aoiWidth = MAXWIDTH;
		aoiHeight = MAXHEIGHT;
	}

	public int MAXWIDTH = 2352, MAXHEIGHT = 1726;
	public int MODWIDTH = 16, MODHEIGHT = 1;
	public int MINHEIGHT = 2;

	public String sensorFirmware = "";
	public int outputMode = 0x0208;   // only 12-bit mode, Gray
	public int expMode = IntX.CC('p','f');					// use pulse width, no flash at Ready

	public double exposure = 30.0;
	public double framePeriod = 30.0;
	public double gain = 0;
	public double offset = 0;
	public int digitalShift = 0;
	public int aoiWidth = 2352;
	public int aoiHeight = 1726;
	public int aoiLeft = 0;
	public int aoiTop = 0;
	public int flashOut = 1;						// use Flash output, but not Pre-Flash feature
	public int flashOutSignal = 0;					// Exposure signal
	public int testimage = 0;
	public int stamp = 0;
	public int aoiMode = 0;                         // not supported for A400k, must be 0
	public int snuMode = 0;                         // not supported for A400k, must be 0
	public double flashWindow = 100.0;				// flash window width
	public double flashOffset = 100.0;				// requested flash offset from end of frame

	/**
	 * Each constructor branch keeps expFpsDelta at exactly twice expUnit: 2 × 0.00456 = 0.00912
	 * and 2 × 0.002764 = 0.005528.
	 */
	public double expUnit = 0.00456;				// exposure unit in ms
	public double expFpsDelta = 0.00912;			// max. exposure reduction in ms for 2 * expUnit
	

	public boolean equals(CameraState state) {
		if (state instanceof BaslerA400kState)
			return this.equals((BaslerA400kState)state);
		else return false;
	}

	/**
	 * Compares the model limits and timing units as well as the settings, so states built for A406
	 * and A402 never compare equal, even with identical settings; numbers must match exactly.
	 */
	public boolean equals(BaslerA400kState state) {
		if (!sensorFirmware.equals(state.sensorFirmware)) return false;
		if (outputMode != state.outputMode) return false;
		if (expMode != state.expMode) return false;
		if (exposure != state.exposure) return false;
		if (framePeriod != state.framePeriod) return false;
		if (gain != state.gain) return false;
		if (offset != state.offset) return false;
		if (digitalShift != state.digitalShift) return false;
		if (aoiWidth != state.aoiWidth) return false;
		if (aoiHeight != state.aoiHeight) return false;
		if (aoiLeft != state.aoiLeft) return false;
		if (aoiTop != state.aoiTop) return false;
		if (flashOut != state.flashOut) return false;
		if (flashOutSignal != state.flashOutSignal) return false;
		if (testimage != state.testimage) return false;
		if (expFpsDelta != state.expFpsDelta) return false;
		if (expUnit != state.expUnit) return false;
		if (stamp != state.stamp) return false;
		if (aoiMode != state.aoiMode) return false;
		if (snuMode != state.snuMode) return false;
		if (flashWindow != state.flashWindow) return false;
		if (flashOffset != state.flashOffset) return false;
		if (MAXWIDTH != state.MAXWIDTH) return false;
		if (MAXHEIGHT != state.MAXHEIGHT) return false;
		if (MODWIDTH != state.MODWIDTH) return false;
		if (MODHEIGHT != state.MODHEIGHT) return false;
		if (MINHEIGHT != state.MINHEIGHT) return false;
		return super.equals(state);
	}    

	public Object clone() {
		return (BaslerA400kState)super.clone();
	}

	/**
	 * An argument of any other type raises IllegalArgumentException; the instance this is called
	 * on plays no part.
	 */
	public void copy(CameraState fromstate, CameraState tostate) {
		if (fromstate instanceof BaslerA400kState && tostate instanceof BaslerA400kState)
			copy((BaslerA400kState)fromstate, (BaslerA400kState)tostate);
		else throw new IllegalArgumentException();
	}

	public void copy(BaslerA400kState fromstate, BaslerA400kState tostate) {
		tostate.sensorFirmware = fromstate.sensorFirmware;
		tostate.outputMode = fromstate.outputMode;
		tostate.expMode = fromstate.expMode;
		tostate.exposure = fromstate.exposure;
		tostate.framePeriod = fromstate.framePeriod;
		tostate.gain = fromstate.gain;
		tostate.offset = fromstate.offset;
		tostate.digitalShift = fromstate.digitalShift;
		tostate.aoiWidth = fromstate.aoiWidth;
		tostate.aoiHeight = fromstate.aoiHeight;
		tostate.aoiLeft = fromstate.aoiLeft;
		tostate.aoiTop = fromstate.aoiTop;
		tostate.flashOut = fromstate.flashOut;
		tostate.flashOutSignal = fromstate.flashOutSignal;
		tostate.testimage = fromstate.testimage;
		tostate.stamp = fromstate.stamp;
		tostate.aoiMode = fromstate.aoiMode;
		tostate.snuMode = fromstate.snuMode;
		tostate.expUnit = fromstate.expUnit;
		tostate.expFpsDelta = fromstate.expFpsDelta;
		tostate.flashWindow = fromstate.flashWindow;
		tostate.flashOffset = fromstate.flashOffset;
		tostate.MAXWIDTH = fromstate.MAXWIDTH;
		tostate.MAXHEIGHT = fromstate.MAXHEIGHT;
		tostate.MODWIDTH = fromstate.MODWIDTH;
		tostate.MODHEIGHT = fromstate.MODHEIGHT;
		tostate.MINHEIGHT = fromstate.MINHEIGHT;
		// Inherited fields are copied after these, in the same order equals checks them.
		super.copy(fromstate, tostate);
	}    
}
