/*
 * Holds another camera model's identity strings, chip and processor ids, and capture settings as
 * public fields, with the same equality and copy pattern over CameraState. The base-typed equals
 * and copy check the runtime class and forward to typed versions, which cover every field declared
 * here before calling the superclass. clone gives the new object its own gain and offset arrays.
 * Any new field must be added to both equals and copy.
 */
import java.io.Serializable;

class ImperxMDCState extends CameraState implements Serializable {

    public String assPart = "";
    public String assSerial = "";
    public String ccdSerial = "";
    public String mfgDate = "";
    /**
     * These four ints have no initializer, so a new state holds 0 for each until set.
     */
    public int ccdRevision;
    public int ccdID;
    public int dspRevision;
    public int dspID;
    public int clamp = 1;
    /**
     * Only indices 0 and 1 are used by equals and copy, so both arrays need at least two entries.
     */
    public double gain[] = { 0.0, 0.0 };
    public double gaingang = 0.0;
    public int offset[] = { 0, 0 };
    public int offsetgang = 0;
    public int binning = 257;
    public int testmode = 0;
    public int gamma = 0;
    public int noiseCorrection = 0;
    public int triggerMode = 0;
    public int mirrorImage = 0;
    public int dualChannel = 1;
    public int strobeEnable = 0;
    public double strobePosition = 0.0;
    public int aoiHeight = 1004;
    public int aoiRight = 1004;
    public int aoiLeft = 0;
    public int aoiTop = 0;
    public int exposeMode = 115;
    public double longExposure = 250.0;
    public double shutter = 10.0;
    public int triggerDuration = 1;
    public int bits = 10;

    ImperxMDCState() {
    }

    /**
     * A null or differently typed CameraState fails instanceof and returns false.
     */
    public boolean equals(CameraState stob) {
        if (stob instanceof ImperxMDCState) {
            // The cast selects the typed overload; without it this call would recurse on itself.
            return (equals((ImperxMDCState) stob));
        } else {
            return (false);
        }
    }

    /**
     * Strings are compared first, then every numeric field, then the superclass. The first failing
     * group returns false. The doubles use ==, so a NaN in gain, gaingang, strobePosition,
     * longExposure or shutter makes the states unequal even against a copy of itself.
     */
    public boolean equals(ImperxMDCState stob) {
        if (!(assPart.equals(stob.assPart) &&
                assSerial.equals(stob.assSerial) &&
                ccdSerial.equals(stob.ccdSerial) &&
                mfgDate.equals(stob.mfgDate))) {
            return (false);
        }
        if (!(ccdRevision == stob.ccdRevision &&
                ccdID == stob.ccdID &&
                dspRevision == stob.dspRevision &&
                dspID == stob.dspID &&
                noiseCorrection == stob.noiseCorrection &&
                triggerMode == stob.triggerMode &&
                mirrorImage == stob.mirrorImage &&
                dualChannel == stob.dualChannel &&
                strobeEnable == stob.strobeEnable &&
                strobePosition == stob.strobePosition &&
                gamma == stob.gamma &&
                testmode == stob.testmode &&
                binning == stob.binning &&
                clamp == stob.clamp &&
                exposeMode == stob.exposeMode &&
                longExposure == stob.longExposure &&
                shutter == stob.shutter &&
                aoiRight == stob.aoiRight &&
                aoiHeight == stob.aoiHeight &&
                aoiLeft == stob.aoiLeft &&
                aoiTop == stob.aoiTop &&
                triggerDuration == stob.triggerDuration &&
                bits == stob.bits &&
                gain[0] == stob.gain[0] &&
                gain[1] == stob.gain[1] &&
                gaingang == stob.gaingang &&
                offset[0] == stob.offset[0] &&
                offset[1] == stob.offset[1] &&
                offsetgang == stob.offsetgang)) {
            return (false);
        }
        return (super.equals(stob));
    }

    /**
     * Both arguments must be this class. Null or any other subclass throws
     * IllegalArgumentException with dst untouched.
     */
    public void copy(CameraState src, CameraState dst) {
        if (src instanceof ImperxMDCState && dst instanceof ImperxMDCState) {
            copy((ImperxMDCState) src, (ImperxMDCState) dst);
        } else {
            throw (new IllegalArgumentException());
        }
    }

    public void copy(ImperxMDCState src, ImperxMDCState dst) {
        dst.assPart = src.assPart;
        dst.assSerial = src.assSerial;
        dst.ccdSerial = src.ccdSerial;
        dst.mfgDate = src.mfgDate;

        dst.ccdRevision = src.ccdRevision;
        dst.ccdID = src.ccdID;
        dst.dspRevision = src.dspRevision;
        dst.dspID = src.dspID;
        dst.noiseCorrection = src.noiseCorrection;
        dst.triggerMode = src.triggerMode;
        dst.mirrorImage = src.mirrorImage;
        dst.dualChannel = src.dualChannel;
        dst.strobeEnable = src.strobeEnable;
        dst.strobePosition = src.strobePosition;
        dst.exposeMode = src.exposeMode;
        dst.longExposure = src.longExposure;
        dst.shutter = src.shutter;
        dst.gamma = src.gamma;
        dst.testmode = src.testmode;
        dst.binning = src.binning;
        dst.clamp = src.clamp;
        dst.aoiRight = src.aoiRight;
        dst.aoiHeight = src.aoiHeight;
        dst.aoiLeft = src.aoiLeft;
        dst.aoiTop = src.aoiTop;
        dst.triggerDuration = src.triggerDuration;
        dst.bits = src.bits;
        // Copies into dst's existing arrays element by element, so src and dst never end up
        // sharing one gain or offset array.
        dst.gain[0] = src.gain[0];
        dst.gain[1] = src.gain[1];
        dst.gaingang = src.gaingang;
        dst.offset[0] = src.offset[0];
        dst.offset[1] = src.offset[1];
        dst.offsetgang = src.offsetgang;

        // Inherited state goes through the superclass copy with the same pair.
        super.copy(src, dst);
    }

    /**
     * super.clone's result gets fresh gain and offset arrays so later edits to the clone leave the
     * original untouched.
     */
    public Object clone() {
        ImperxMDCState stob = (ImperxMDCState) super.clone();
        stob.gain = (gain.clone());
        stob.offset = (offset.clone());
        return (stob);
    }
}
