/*
 * Holds every camera setting the control library can set: identity strings, gain and offset,
 * binning, per-mode exposures with four-entry arrays, intensifier, filter wheel, strobe, ROI,
 * range flags and family/series numbers. equals compares these fields one by one and then defers
 * to CameraState. copy writes them from one state into another, filling the destination's arrays
 * element by element. clone gives the result its own arrays. fixForSeries brings binning, mode,
 * slow-scan and ROI into line with a chosen series, and toString renders a one-line summary.
 */
import java.io.Serializable;

/**
    The state of the whole camera.
 
    As used here, the term "state" is things that you can set using
    the camera control library. This includes not only the stuff
    that's settable on the DIP switches, but all the other stuff
    as well.
 
    @see #clone
 */

class DVC1300State extends CameraState implements Serializable {
    /**
     * The strings start empty rather than null because equals calls id.equals and model.equals on
     * them directly.
     */
    public String model = "";
    public String id = "";
    public double idvers = 0.0;

    public int intenseId = 0;

    public int wheelId = 0;

    public double gain = 0.0;

    public double offset = 0.0;

    /** Cached locally, so we can do some legality checking. */
    public int binning = 0x0101;

    /** Cached locally, to help with exposure. */
    public int slowscan = 1;

    /* Exposure info for various modes. */

    public double ultralongexposure = 10000.0;

    public double frameexposure = 83.33333333333333;

    public double shutter = 82.25806451612904;
    
    /**
     * Each of these four-entry arrays is handled only at indexes 0 to 3 by equals and copy, so
     * their length must stay 4.
     */
    public double[] ultralongexposureN = {10000.0, 10000.0, 10000.0, 10000.0};

    public double[] frameexposureN = {83.33333333333333, 83.33333333333333, 83.33333333333333, 83.33333333333333};

    public double[] shutterN = {82.25806451612904, 82.25806451612904, 82.25806451612904, 82.25806451612904};


    public double[] gainN = {0.0, 0.0, 0.0, 0.0};

    /** In milliseconds, for pulse exposure. */
    public double pulsedLowPeriod = 100.0;

    /** In milliseconds, for pulse exposure. */
    public double pulsedHighPeriod = 100.0;

    /** 3 ASCII values. */
    public int camMode = IntX.CCC(72,78,46); /* "HN." */

    public double intenseGain = 1000.0;
    public double intensePulseDuration = 25.0;
    public double intensePulseDelay = 10.0;
    public int intenseModes = 103;
    public int intenseOn = 0;

    public int roiMode = 0;
    public int roiTop = 0;
    public int roiHeight = 1040;

    public double wheelSpeed = 3.0;
    public int wheelPosition = 3;
    public int wheelGainExp = 0;

    public int strobeMode = 0;

    /* Gain and offset range flags. */

    public boolean isGain_82_226_0_9A = true;
    public boolean isGain_88_224_0_298 = false;
    public boolean isGain_53_362_0_3FF = false;

    public boolean isOffset_15_32_9A = true;
    public boolean isOffset_75_40_0_9A = false;
    public boolean isOffset_00_60_0_F = false;
    public boolean isOffset_00_625_0_FF = false;

    /* Family, series and subseries of the camera. */

    public int isFamily = 100;

    public int isSeries = 1300;

    public int isSubseries = 0;

    public DVC1300State () {
        super();
    }

    /**
     * Any argument that is not a DVC1300State, including null, gives false.
     */
    public boolean equals (CameraState state) {
        if (state instanceof DVC1300State) {
            return equals ((DVC1300State) state);
        } else {
            return false;
        }
    }

    /**
     * Returns false at the first field that differs. Doubles are compared with !=, so they must
     * match exactly: 83.33333333333333 and 83.3333333333333 differ.
     */
    public boolean equals (DVC1300State state) {
        if (!id.equals(state.id)) {
            return false;
        }
        if (!model.equals(state.model)) {
            return false;
        }
        if (intenseId != state.intenseId) {
            return false;
        }
        if (gain != state.gain) {
            return false;
        }
        // The arrays are compared entry by entry rather than by reference, so two states holding
        // separate arrays with equal contents still match.
        if (gainN[0] != state.gainN[0]) {
            return false;
        }
        if (gainN[1] != state.gainN[1]) {
            return false;
        }
        if (gainN[2] != state.gainN[2]) {
            return false;
        }
        if (gainN[3] != state.gainN[3]) {
            return false;
        }
        if (offset != state.offset) {
            return false;
        }
        if (binning != state.binning) {
            return false;
        }
        if (slowscan != state.slowscan) {
            return false;
        }
        if (camMode != state.camMode) {
            return false;
        }

        if (frameexposure != state.frameexposure) {
            return false;
        }

        if (frameexposureN[0] != state.frameexposureN[0]) {
            return false;
        }
        if (frameexposureN[1] != state.frameexposureN[1]) {
            return false;
        }
        if (frameexposureN[2] != state.frameexposureN[2]) {
            return false;
        }
        if (frameexposureN[3] != state.frameexposureN[3]) {
            return false;
        }
        
        if (ultralongexposure != state.ultralongexposure) {
            return false;
        }

        if (ultralongexposureN[0] != state.ultralongexposureN[0]) {
            return false;
        }
        if (ultralongexposureN[1] != state.ultralongexposureN[1]) {
            return false;
        }
        if (ultralongexposureN[2] != state.ultralongexposureN[2]) {
            return false;
        }
        if (ultralongexposureN[3] != state.ultralongexposureN[3]) {
            return false;
        }

        if (pulsedLowPeriod != state.pulsedLowPeriod) {
            return false;
        }
        if (pulsedHighPeriod != state.pulsedHighPeriod) {
            return false;
        }

        if (shutter != state.shutter) {
            return false;
        }

        if (shutterN[0] != state.shutterN[0]) {
            return false;
        }
        if (shutterN[1] != state.shutterN[1]) {
            return false;
        }
        if (shutterN[2] != state.shutterN[2]) {
            return false;
        }
        if (shutterN[3] != state.shutterN[3]) {
            return false;
        }

        if (isSubseries != state.isSubseries) {
            return false;
        }
        if (isSeries != state.isSeries) {
            return false;
        }
        if (isFamily != state.isFamily) {
            return false;
        }

        if (intenseGain != state.intenseGain) {
            return false;
        }
        if (intensePulseDuration != state.intensePulseDuration) {
            return false;
        }
        if (intensePulseDelay != state.intensePulseDelay) {
            return false;
        }
        if (intenseModes != state.intenseModes) {
            return false;
        }
        if (intenseOn != state.intenseOn) {
            return false;
        }

        if (wheelId != state.wheelId) {
            return false;
        }
        if (wheelSpeed != state.wheelSpeed) {
            return false;
        }
        if (wheelPosition != state.wheelPosition) {
            return false;
        }
        if (wheelGainExp != state.wheelGainExp) {
            return false;
        }

        if (strobeMode != state.strobeMode) {
            return false;
        }

        if (roiMode != state.roiMode) {
            return false;
        }
        if (roiTop != state.roiTop) {
            return false;
        }
        if (roiHeight != state.roiHeight) {
            return false;
        }

        if (isGain_82_226_0_9A != state.isGain_82_226_0_9A) {
            return false;
        }
        if (isGain_88_224_0_298 != state.isGain_88_224_0_298) {
            return false;
        }
        if (isGain_53_362_0_3FF != state.isGain_53_362_0_3FF) {
            return false;
        }

        if (isOffset_15_32_9A != state.isOffset_15_32_9A) {
            return false;
        }
        if (isOffset_75_40_0_9A != state.isOffset_75_40_0_9A) {
            return false;
        }
        if (isOffset_00_60_0_F != state.isOffset_00_60_0_F) {
            return false;
        }
        if (isOffset_00_625_0_FF != state.isOffset_00_625_0_FF) {
            return false;
        }

        // The shared CameraState fields are compared only after all the fields here have matched.
        return super.equals(state);

    }

    public Object clone () {
        // The cast needs super.clone to return an object of this runtime type.
        DVC1300State result = (DVC1300State) super.clone();
        // Replacing each array with its own clone means that changing gainN, shutterN,
        // ultralongexposureN or frameexposureN in the result leaves this object unchanged.
        result.gainN = this.gainN.clone();
        result.shutterN = this.shutterN.clone();
        result.ultralongexposureN = this.ultralongexposureN.clone();
        result.frameexposureN = this.frameexposureN.clone();

        return result;
        
    }

    /**
     * Throws IllegalArgumentException unless both arguments are DVC1300State.
     */
    public void copy (CameraState lvalue, CameraState rvalue) {
        if ((lvalue instanceof DVC1300State) && (rvalue instanceof DVC1300State)) {
            this.copy ((DVC1300State) lvalue, (DVC1300State) rvalue);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Writes values from lvalue into rvalue. Array entries are copied into rvalue's existing
     * arrays rather than sharing lvalue's arrays, so the two states stay independent afterwards.
     */
    public void copy (DVC1300State lvalue, DVC1300State rvalue) {
        rvalue.id = lvalue.id;
        rvalue.model = lvalue.model;
        rvalue.intenseId = lvalue.intenseId;
        rvalue.gain = lvalue.gain;
        rvalue.gainN[0] = lvalue.gainN[0];
        rvalue.gainN[1] = lvalue.gainN[1];
        rvalue.gainN[2] = lvalue.gainN[2];
        rvalue.gainN[3] = lvalue.gainN[3];
        rvalue.offset = lvalue.offset;
        rvalue.binning = lvalue.binning;
        rvalue.slowscan = lvalue.slowscan;
        rvalue.camMode = lvalue.camMode;
        
        rvalue.frameexposure = lvalue.frameexposure;
        rvalue.frameexposureN[0] = lvalue.frameexposureN[0];
        rvalue.frameexposureN[1] = lvalue.frameexposureN[1];
        rvalue.frameexposureN[2] = lvalue.frameexposureN[2];
        rvalue.frameexposureN[3] = lvalue.frameexposureN[3];

        rvalue.ultralongexposure = lvalue.ultralongexposure;
        rvalue.ultralongexposureN[0] = lvalue.ultralongexposureN[0];
        rvalue.ultralongexposureN[1] = lvalue.ultralongexposureN[1];
        rvalue.ultralongexposureN[2] = lvalue.ultralongexposureN[2];
        rvalue.ultralongexposureN[3] = lvalue.ultralongexposureN[3];

        rvalue.pulsedLowPeriod = lvalue.pulsedLowPeriod;
        rvalue.pulsedHighPeriod = lvalue.pulsedHighPeriod;

        rvalue.shutter = lvalue.shutter;
        rvalue.shutterN[0] = lvalue.shutterN[0];
        rvalue.shutterN[1] = lvalue.shutterN[1];
        rvalue.shutterN[2] = lvalue.shutterN[2];
        rvalue.shutterN[3] = lvalue.shutterN[3];
        
        rvalue.isSubseries = lvalue.isSubseries;
        rvalue.isSeries = lvalue.isSeries;
        rvalue.isFamily = lvalue.isFamily;

        rvalue.intenseGain = lvalue.intenseGain;
        rvalue.intensePulseDuration = lvalue.intensePulseDuration;
        rvalue.intensePulseDelay = lvalue.intensePulseDelay;
        rvalue.intenseModes = lvalue.intenseModes;
        rvalue.intenseOn = lvalue.intenseOn;

        rvalue.wheelId = lvalue.wheelId;
        rvalue.wheelSpeed = lvalue.wheelSpeed;
        rvalue.wheelPosition = lvalue.wheelPosition;
        rvalue.wheelGainExp = lvalue.wheelGainExp;

        rvalue.strobeMode = lvalue.strobeMode;

        rvalue.roiMode = lvalue.roiMode;
        rvalue.roiTop = lvalue.roiTop;
        rvalue.roiHeight = lvalue.roiHeight;

        rvalue.isGain_82_226_0_9A = lvalue.isGain_82_226_0_9A;
        rvalue.isGain_88_224_0_298 = lvalue.isGain_88_224_0_298;
        rvalue.isGain_53_362_0_3FF = lvalue.isGain_53_362_0_3FF;

        rvalue.isOffset_15_32_9A = lvalue.isOffset_15_32_9A;
        rvalue.isOffset_75_40_0_9A = lvalue.isOffset_75_40_0_9A;
        rvalue.isOffset_00_60_0_F = lvalue.isOffset_00_60_0_F;
        rvalue.isOffset_00_625_0_FF = lvalue.isOffset_00_625_0_FF;
        
        // The superclass copy runs last and moves the shared CameraState fields.
        super.copy(lvalue, rvalue);

    }

    public String toString () {
        byte[] camModes = new byte[3];
        String camModeStr;
        {
            // Unpacks camMode into three bytes, high byte first. For example, the default value
            // built from 72, 78 and 46 gives bytes 72, 78, 46, which new String turns into "HN.".
            camModes[0] = (byte) ((camMode >> 16) & 0x00ff);
            camModes[1] = (byte) ((camMode >>  8) & 0x00ff);
            camModes[2] = (byte) (camMode & 0x00ff);

            camModeStr = new String(camModes);
        }

        // binning and slowscan are printed in hex, so the default binning 0x0101 appears as "101".
        // The second " mode=" label shows ctrlmode from CameraState, not camMode.
        return super.toString() +
            " id=" + id +
            " model=" + model + 
            " intenseId=" + Integer.toString(intenseId) +
            " gain=" + (new Double(gain)).toString() +
            " offset=" + (new Double(offset)).toString() +
            " binning=" + Integer.toString(binning, 16) +
            " slowscan=" + Integer.toString(slowscan, 16) +
            " mode=" + camModeStr +
            " frameexposure=" + (new Double(frameexposure)).toString() +
            " shutter=" + (new Double(shutter)).toString() +
            " pulsedLowPeriod=" + (new Double(pulsedLowPeriod)).toString() +
            " pulsedHighPeriod=" + (new Double(pulsedHighPeriod)).toString() +
            " intenseGain=" + (new Double(intenseGain)).toString() +
            " intensePulseDuration=" + (new Double(intensePulseDuration)).toString() +
            " intensePulseDelay=" + (new Double(intensePulseDelay)).toString() +
            " intenseModes=" + Integer.toString(intenseModes) +
            " mode=" + Integer.toString(ctrlmode) +
            " timeout=" + Integer.toString(timeout);

    }

    /**
        Set family, series, and subseries.
    */

    public void fixForSeries (int family, int series, int subseries) {
        // The two-argument form runs first, so the 1412 check below sees the new isSeries. If that
        // form throws, the subseries is never set.
        fixForSeries(family, series);
        isSubseries = subseries;

        // The subseries is compared with character codes, so a subseries of 'B' or 'C' on series
        // 1412 turns ROI off.
        if ((isSeries == 1412) && ((isSubseries == 'B') || (isSubseries == 'C'))) {
            roiMode = 0;
        }
    }
    
    public void fixForSeries (int family, int series) {
        // The family is stored before the series is checked, so a call with an unknown series
        // still changes isFamily before it throws.
        isFamily = family;

        if (series == 1300) {
            /* Only binning 0x0101 and 0x0102 are allowed. */

            boolean fixMe = false;
            // The empty branches keep 0x0101 and 0x0102. Any other value, such as 0x0202, falls
            // through to the reset to 0x0101.
            if (binning == 0x0101) {
            } else if (binning == 0x0102) {
            } else {
                fixMe = true;
            }
            if (fixMe) {
                binning = 0x0101;
            }

            /* Mode ULT becomes NFR on the 1300. */
            {
                // Only ULT and HDO are remapped, and every other mode code is kept as it is.
                if (camMode == IntX.CCC('U','L','T')) {
                    camMode = IntX.CCC('N','F','R');
                }
            }

            /* Mode HDO becomes HN. on the 1300. */
            {
                if (camMode == IntX.CCC('H','D','O')) {
                    camMode= IntX.CCC('H','N','.');
                }
            }

            // Series 1300 also forces slow-scan to 1 and turns ROI off, whatever they were before.
            slowscan = 1;

            roiMode = 0;

            isSeries = 1300;
        } else if (series == 1312) {
            // Series 1312 keeps its binning, mode and slow-scan and only turns ROI off.
            roiMode = 0;
            isSeries = 1312;
        } else if (series == 1412) {
            // Series 1412 changes only the stored series number.
            isSeries = 1412;
        } else {
            // Any other series throws IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }

}
