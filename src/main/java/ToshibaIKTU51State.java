/*
 * Holds every adjustable setting of one camera state as public fields and supplies field-by-field
 * equality, cloning and copying over them. equals and copy walk the same field list and then defer
 * to CameraState for the inherited part, so a new field has to be added to both methods to take
 * part. The two matrix arrays are the only reference fields declared here. clone gives them fresh
 * copies, and copy writes into the destination's existing arrays.
 */
import java.io.Serializable;

/**
 * Class holding the Toshiba IK-TU51 state
 */
class ToshibaIKTU51State extends CameraState implements Serializable{
	/**
	 * Fields with initializers carry the defaults of a fresh state; the rest start at 0 or 0.0.
	 */
	public int gamma                = 1;
	public int gammaCompensation    = 0;
	public int gammaBlackSetup      = 0;
	public int lowPass              = 0;
	public int digitalGain          = 0;
	public int detailBoost          = 1;
	public int masterPedestal       = 0;
	public int chromaGain           = 0;
	public int noiseReduction       = 0;
	public int matrixOn             = 1;
	/**
	 * Six entries each; equals compares over this object's length and copy transfers the source's
	 * length, so both sides need arrays at least that long.
	 */
	public int[] matrixHue = new int[6];
	public int[] matrixGain = new int[6];
	public int detailOutline        = 0;
	public int shadingMode          = 1;
	public int shadingSetup         = 0;
	public int freezeDisplay        = 0;

	/**
	 * Holds a character code as an int; equals and copy treat it as a plain number.
	 */
	public int shutterMode          = 'a';
	public int shutterLevel;
	public int shutterPeakAve;
	public int shutterSpeed;
	public int shutterFldFrm;
	public int shutterManual;
	/**
	 * Packed by IntX.CC from two characters; compared and copied as a plain int.
	 */
	public int shutterTriggering    = IntX.CC('1','f');
	public int triggerPolarity      = 'r';
	/**
	 * These doubles are compared with == in equals, so values that differ only by rounding count
	 * as unequal.
	 */
	public double shutterLines;
	public double shutterFrames;
	public double shutterTrigs;

	public int  gainMode;
	public double gainAutoMax;
	public double gainManual;

	public int  wbMode;
	public int  wbTemp;
	public int  wbAWBRedOffset;
	public int  wbAWBBlueOffset;
	public int  wbManualRedGain;
	public int  wbManualBlueGain;
	public int  wbATWRedOffset;
	public int  wbATWBlueOffset;
	public int  output1;
	public int  output2;
	public int  rollover;
	public int  rgbsync;

	public ToshibaIKTU51State() {
		// Only the inherited initmode is changed; every field declared here keeps its initializer.
		initmode = 2;
	};

	/**
	 * Overload taking CameraState: a state of this type is routed to the typed overload, and
	 * anything else, including null, is unequal.
	 */
	public boolean equals(CameraState st) {
		if (st instanceof ToshibaIKTU51State) return equals((ToshibaIKTU51State)st);
		return false;
	}
	public boolean equals(ToshibaIKTU51State st) {
		// Each test runs only while every earlier one matched, so the first difference settles the
		// result and later fields are skipped.
		boolean ret = true;
		if (ret) ret = gamma                == st.gamma                ;
		if (ret) ret = gammaCompensation    == st.gammaCompensation    ;
		if (ret) ret = gammaBlackSetup      == st.gammaBlackSetup      ;
		if (ret) ret = lowPass              == st.lowPass              ;
		if (ret) ret = digitalGain          == st.digitalGain          ;
		if (ret) ret = detailBoost          == st.detailBoost          ;
		if (ret) ret = masterPedestal       == st.masterPedestal       ;
		if (ret) ret = chromaGain           == st.chromaGain           ;
		if (ret) ret = noiseReduction       == st.noiseReduction       ;
		if (ret) ret = matrixOn             == st.matrixOn             ;
		if (ret) ret = detailOutline        == st.detailOutline        ;
		if (ret) ret = shadingMode          == st.shadingMode          ;
		if (ret) ret = shadingSetup         == st.shadingSetup         ;
		if (ret) ret = freezeDisplay        == st.freezeDisplay        ;
		if (ret) ret = shutterMode          == st.shutterMode          ;
		if (ret) ret = shutterLevel         == st.shutterLevel;
		if (ret) ret = shutterPeakAve       == st.shutterPeakAve;
		if (ret) ret = shutterSpeed         == st.shutterSpeed;
		if (ret) ret = shutterFldFrm        == st.shutterFldFrm;
		if (ret) ret = shutterManual        == st.shutterManual;
		if (ret) ret = shutterTriggering    == st.shutterTriggering    ;
		if (ret) ret = triggerPolarity      == st.triggerPolarity      ;
		if (ret) ret = gainMode             == st.gainMode;
		if (ret) ret = gainAutoMax          == st.gainAutoMax;
		if (ret) ret = gainManual           == st.gainManual;
		if (ret) ret = wbMode               == st.wbMode;
		if (ret) ret = wbTemp               == st.wbTemp;
		if (ret) ret = wbAWBRedOffset       == st.wbAWBRedOffset;
		if (ret) ret = wbAWBBlueOffset      == st.wbAWBBlueOffset;
		if (ret) ret = wbManualRedGain      == st.wbManualRedGain;
		if (ret) ret = wbManualBlueGain     == st.wbManualBlueGain;
		if (ret) ret = wbATWRedOffset       == st.wbATWRedOffset;
		if (ret) ret = wbATWBlueOffset      == st.wbATWBlueOffset;
		if (ret) ret = shutterLines         == st.shutterLines;
		if (ret) ret = shutterTrigs         == st.shutterTrigs;
		if (ret) ret = shutterFrames        == st.shutterFrames;
		if (ret) ret = output1              == st.output1;
		if (ret) ret = output2              == st.output2;
		if (ret) ret = rollover             == st.rollover;
		if (ret) ret = rgbsync              == st.rgbsync;
		// Compares over this object's array length, so st's arrays must be at least as long.
		if (ret) ret = MuiPeer.intArrayEqual(matrixHue,st.matrixHue,matrixHue.length);
		if (ret) ret = MuiPeer.intArrayEqual(matrixGain,st.matrixGain,matrixGain.length);
		// Inherited fields are compared last, only after all of this class's fields match.
		if (ret) ret = super.equals(st);
		return ret;
	}
	public Object clone() {
		// super.clone supplies the field values; the two arrays are then replaced so the clone and
		// this object can be edited independently.
		ToshibaIKTU51State rhs = (ToshibaIKTU51State)super.clone();
		rhs.matrixHue = matrixHue.clone();
		rhs.matrixGain = matrixGain.clone();
		return rhs;
	}
	/**
	 * Copies from srcst into ddst, and this object takes part only if it is passed as one of them.
	 * Either argument of another type throws IllegalArgumentException.
	 */
	public void copy(CameraState srcst, CameraState ddst) {
		if ((srcst instanceof ToshibaIKTU51State)
			&& ddst instanceof ToshibaIKTU51State)
				copy((ToshibaIKTU51State)srcst, (ToshibaIKTU51State)ddst);
		else throw new IllegalArgumentException();
	}
	/**
	 * Copies every field that equals checks from srcst to ddst, then lets CameraState copy its own
	 * fields.
	 */
	public void copy(ToshibaIKTU51State srcst, ToshibaIKTU51State ddst) {
			ddst.gamma                = srcst.gamma                ;
			ddst.gammaCompensation    = srcst.gammaCompensation    ;
			ddst.gammaBlackSetup      = srcst.gammaBlackSetup      ;
			ddst.lowPass              = srcst.lowPass              ;
			ddst.digitalGain          = srcst.digitalGain          ;
			ddst.detailBoost          = srcst.detailBoost          ;
			ddst.masterPedestal       = srcst.masterPedestal       ;
			ddst.chromaGain           = srcst.chromaGain           ;
			ddst.noiseReduction       = srcst.noiseReduction       ;
			ddst.matrixOn             = srcst.matrixOn             ;
			ddst.detailOutline        = srcst.detailOutline        ;
			ddst.shadingMode          = srcst.shadingMode          ;
			ddst.shadingSetup         = srcst.shadingSetup         ;
			ddst.freezeDisplay        = srcst.freezeDisplay        ;
			ddst.shutterMode          = srcst.shutterMode          ;
			ddst.shutterLevel         = srcst.shutterLevel         ;
			ddst.shutterPeakAve       = srcst.shutterPeakAve       ;
			ddst.shutterSpeed         = srcst.shutterSpeed         ;
			ddst.shutterFldFrm        = srcst.shutterFldFrm        ;
			ddst.shutterManual        = srcst.shutterManual        ;
			ddst.shutterTriggering    = srcst.shutterTriggering    ;
			ddst.triggerPolarity      = srcst.triggerPolarity      ;
			ddst.gainMode             = srcst.gainMode             ;
			ddst.gainAutoMax          = srcst.gainAutoMax          ;
			ddst.gainManual           = srcst.gainManual           ;
			ddst.wbMode               = srcst.wbMode               ;
			ddst.wbTemp               = srcst.wbTemp               ;
			ddst.wbAWBRedOffset       = srcst.wbAWBRedOffset       ;
			ddst.wbAWBBlueOffset      = srcst.wbAWBBlueOffset      ;
			ddst.wbManualRedGain      = srcst.wbManualRedGain      ;
			ddst.wbManualBlueGain     = srcst.wbManualBlueGain     ;
			ddst.wbATWRedOffset       = srcst.wbATWRedOffset       ;
			ddst.wbATWBlueOffset      = srcst.wbATWBlueOffset      ;
			ddst.shutterLines         = srcst.shutterLines         ;
			ddst.shutterTrigs         = srcst.shutterTrigs         ;
			ddst.shutterFrames        = srcst.shutterFrames        ;
			ddst.output1              = srcst.output1              ;
			ddst.output2              = srcst.output2              ;
			ddst.rollover             = srcst.rollover             ;
			ddst.rgbsync              = srcst.rgbsync              ;
			// Writes into ddst's existing arrays instead of replacing them, so anything holding
			// those arrays sees the new values. ddst's arrays must be at least as long as srcst's,
			// or arraycopy throws IndexOutOfBoundsException.
			System.arraycopy(srcst.matrixHue,0,ddst.matrixHue,0,srcst.matrixHue.length);
			System.arraycopy(srcst.matrixGain,0,ddst.matrixGain,0,srcst.matrixGain.length);
			// Base fields are copied last, in the same order that equals checks them.
			super.copy(srcst,ddst);
	}
}
