/*
 * Holds one camera's settings as public fields with default values, and lets callers compare, copy
 * and clone them. The generic equals and copy overloads take any CameraState, check its runtime
 * class and pass it on to the typed overloads. Those handle each field declared here and then call
 * the superclass version for inherited fields. Any field added here has to be added to both equals
 * and copy, and an array field also needs its own copy in clone.
 */
import java.io.Serializable;

class JaiAM200State extends JaiClass0State implements
Serializable {
	public int MAXHEIGHT = 1200;
	public int MAXWIDTH = 1600;

    /**
     * Field initializers run in order, so this takes MAXHEIGHT's value at construction time
     * (1200); changing MAXHEIGHT later leaves aoiHeight as it is.
     */
    public int aoiHeight = MAXHEIGHT;
    public int aoiTop = 1;
    public int binning = 257;
    public int sensorTaps = 2;
    public int bits = 268;

    public int testImage = 0;

    public int exposureMode = 111;
    public double exposure = 30.0;
    /**
     * Character literals are stored as their int codes, so 'c' holds 99 and '+' holds 43.
     */
    public int triggerMode = 'c';
    public int triggerSource = 'c';
    public int triggerEdge = '+';
    public int triggerOverlap = 0;
    public int blackLevel = 0;

    public double analogGain = 0;
    public double digitalGain = 0;
    public double temp = 0;
    public double gainTap2 = 0;
    public double gainTap3 = 0;
    public double gainTap4 = 0;
    public int autoGainTap = 0;
    public int blackTap2 = 0;
    public int blackTap3 = 0;
    public int blackTap4 = 0;
    public int autoBlackTap = 0;

    public double framePeriod = 58.7295;

	/**
	 * The only object-typed scalar here, so equals compares it by content with String.equals
	 * rather than ==.
	 */
	public String lutExp = "8191-C";
	public int lutMode = 0;
	public int pivMode = 0;
	public int lutGamma = 16;
    public int useFramePeriod = 0;
    public int agc = 0;
	public int aec = 0;
	public int aecSpeed = 4;
	public double aecMax = 100;
	public double aecMin = 1;
	public int agcSpeed = 4;
	public double agcMax = 21.5;
	public double agcMin = 0;
	public int agcTarget = 600;
    public int ffcMode = 0;
    public int noiseMode = 0;
    public int blemishMode = 0;
    public int blemishThreshold = 2000;
    public int aicOutput = 0;
    public int aicReverse = 0;
    public int aicState = 0;
    public int aicSync = 0;
    public int expSeqMode = 0;
    public int expSeqN = 2;
    public int expSeqRepeat = 1;
    /**
     * Sixteen entries, all 0.0 at first; equals, copy and clone each handle this array separately
     * from the scalar fields.
     */
    public double[] expSeq = new double[16];

    public JaiAM200State() {
        initmode = 1;
        this.timeout = 2500;
    }

	@Override
	public boolean equals(CameraState s) {
		// A state of any other class is never equal, even if the shared inherited fields match.
		if (s instanceof JaiAM200State) {
			return equals((JaiAM200State)s);
		}
		return false;
	}

	public boolean equals(JaiAM200State s) {
		// A differing string returns false before the long field-by-field chain is evaluated.
		if (!lutExp.equals(s.lutExp)) {
			return false;
		}
		// Doubles are compared with exact ==, so a value that differs only by rounding counts as a
		// change, and the inherited fields are checked only once every field here matches.
		return ((MAXHEIGHT == s.MAXHEIGHT)
			     && (MAXWIDTH == s.MAXWIDTH)
		     && (aoiHeight == s.aoiHeight)
		     && (aoiTop == s.aoiTop)
		     && (sensorTaps == s.sensorTaps)
				 && (bits == s.bits)
				 && (binning == s.binning)

				 && (testImage == s.testImage)

				 && (exposureMode == s.exposureMode)
				 && (exposure == s.exposure)
				 && (triggerMode == s.triggerMode)
				 && (triggerSource == s.triggerSource)
				 && (triggerEdge == s.triggerEdge)
				 && (triggerOverlap == s.triggerOverlap)
				 && (blackLevel == s.blackLevel)

				 && (analogGain == s.analogGain)
				 && (digitalGain == s.digitalGain)
				 && (temp == s.temp)
				 && (gainTap2 == s.gainTap2)
				 && (gainTap3 == s.gainTap3)
				 && (gainTap4 == s.gainTap4)
				 && (autoGainTap == s.autoGainTap)
				 && (blackTap2 == s.blackTap2)
				 && (blackTap3 == s.blackTap3)
				 && (blackTap4 == s.blackTap4)
				 && (autoBlackTap == s.autoBlackTap)

				 && (framePeriod == s.framePeriod)
         && (lutMode == s.lutMode)
         && (pivMode == s.pivMode)
         && (lutGamma == s.lutGamma)
         && (useFramePeriod == s.useFramePeriod)
         && (agc == s.agc)
         && (aec == s.aec)
         && (aecSpeed == s.aecSpeed)
         && (aecMax == s.aecMax)
         && (aecMin == s.aecMin)
         && (agcSpeed == s.agcSpeed)
         && (agcMax == s.agcMax)
         && (agcMin == s.agcMin)
         && (agcTarget == s.agcTarget)
         && (ffcMode == s.ffcMode)
         && (noiseMode == s.noiseMode)
         && (blemishMode == s.blemishMode)
         && (blemishThreshold == s.blemishThreshold)
         && (aicOutput == s.aicOutput)
         && (aicReverse == s.aicReverse)
         && (aicState == s.aicState)
         && (aicSync == s.aicSync)
         && (expSeqMode == s.expSeqMode)
         && (expSeqN == s.expSeqN)
         && (expSeqRepeat == s.expSeqRepeat)
         && (MuiPeer.dblArrayEqual(expSeq, s.expSeq, expSeq.length))
				 && super.equals(s));
	}

    @Override
    public void copy(CameraState source, CameraState dest) {
        if ((source instanceof JaiAM200State) && (dest instanceof JaiAM200State)) {
            copy((JaiAM200State)source, (JaiAM200State)dest);
        } else {
            // Mixing state types throws before any field is written, so dest is never left
            // half-copied by this overload.
            throw new IllegalArgumentException();
        }
    }

    public void copy(JaiAM200State source, JaiAM200State dest) {
		// Only dest is written; source is read and left unchanged.
		dest.MAXHEIGHT = source.MAXHEIGHT;
		dest.MAXWIDTH = source.MAXWIDTH;
		dest.aoiHeight = source.aoiHeight;
		dest.aoiTop = source.aoiTop;
		dest.binning = source.binning;
		dest.sensorTaps = source.sensorTaps;
		dest.bits = source.bits;

		dest.testImage = source.testImage;

		dest.exposureMode = source.exposureMode;
		dest.exposure = source.exposure;
		dest.triggerMode = source.triggerMode;
		dest.triggerSource = source.triggerSource;
		dest.triggerEdge = source.triggerEdge;
		dest.triggerOverlap = source.triggerOverlap;
		dest.blackLevel = source.blackLevel;

		dest.analogGain = source.analogGain;
		dest.digitalGain = source.digitalGain;
		dest.temp = source.temp;
		dest.gainTap2 = source.gainTap2;
		dest.gainTap3 = source.gainTap3;
		dest.gainTap4 = source.gainTap4;
		dest.autoGainTap = source.autoGainTap;
		dest.blackTap2 = source.blackTap2;
		dest.blackTap3 = source.blackTap3;
		dest.blackTap4 = source.blackTap4;
		dest.autoBlackTap = source.autoBlackTap;

		dest.framePeriod = source.framePeriod;
        dest.lutMode = source.lutMode;
        dest.pivMode = source.pivMode;
        dest.lutGamma = source.lutGamma;
        dest.lutExp = source.lutExp;
        dest.useFramePeriod = source.useFramePeriod;
        dest.agc = source.agc;
        dest.aec = source.aec;
        dest.aecSpeed = source.aecSpeed;
        dest.aecMax = source.aecMax;
        dest.aecMin = source.aecMin;
        dest.agcSpeed = source.agcSpeed;
        dest.agcMax = source.agcMax;
        dest.agcMin = source.agcMin;
        dest.agcTarget = source.agcTarget;
        dest.ffcMode = source.ffcMode;
        dest.noiseMode = source.noiseMode;
        dest.blemishMode = source.blemishMode;
        dest.blemishThreshold = source.blemishThreshold;
        dest.aicOutput = source.aicOutput;
        dest.aicReverse = source.aicReverse;
        dest.aicState = source.aicState;
        dest.aicSync = source.aicSync;
        dest.expSeqMode = source.expSeqMode;
        dest.expSeqN = source.expSeqN;
        dest.expSeqRepeat = source.expSeqRepeat;
        // Copies into the array dest already owns rather than sharing source's array; if dest's
        // array were shorter this would throw IndexOutOfBoundsException, leaving dest partly
        // updated and super.copy not yet run.
        System.arraycopy(source.expSeq, 0, dest.expSeq, 0, source.expSeq.length);
		// Runs last, so the fields declared here are already in dest before the inherited ones are
		// copied.
		super.copy(source, dest);
	}

	@Override
	public Object clone() {
		JaiAM200State ds = (JaiAM200State)super.clone();
		// Gives the clone its own exposure-sequence array, so writing an entry in one object does
		// not change the other.
		ds.expSeq = expSeq.clone();
			return ds;
	}
}
