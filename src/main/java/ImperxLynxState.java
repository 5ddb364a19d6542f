/*
 * Holds one camera's identity strings and acquisition settings as public fields, with
 * field-by-field equality and copying layered on CameraState. Each equals overload and each copy
 * overload leads into a typed version that checks or transfers every field declared here, then
 * defers to the superclass for inherited state. copy overwrites an existing destination, while
 * clone makes a new object with its own gain and offset arrays. A field added here must also be
 * added to equals and copy, or both will ignore it.
 */
import java.io.Serializable;

class ImperxLynxState extends CameraState implements Serializable {

    // Ids
    public String assPart = "";
    public String assSerial = "";
    public String ccdSerial = "";
    public String assDate = "";
    public String modelNumber = "";
    public String firmwareRev = "";
    public String softwareRev = "";
    public String lutHeader1 = "";
    public String lutHeader2 = "";
    public String flatHeader = "";
    /**
     * camSpeed and camExposure sit among the identity values but are compared with == in the
     * numeric block of equals, so any difference in these doubles makes two states unequal.
     */
    public double camSpeed = 0.0;
    public double camExposure = 0.0;

    // Settings
    public int aoiLeft = 0;
    public int aoiTop = 0;
    public int aoiWidth = 99999;
    public int aoiHeight = 99999;
    public double shutter = 30.0;
    public double longIntegration = 1000.0;
    public double strobePosition = 10.0;
    public int strobeMode = 1;
    public double preExposure = 1.0;
    public double dblExposure = 0.01;
    /**
     * equals and copy read and write gain and offset only at indices 0 and 1. Both arrays must
     * hold at least two entries, or those methods throw ArrayIndexOutOfBoundsException. Entries
     * past index 1 are ignored.
     */
    public double gain[] = { 6.0, 6.0 };
    public double gaingang = 6.0;
    public int offset[] = { 0, 0 };
    public int offsetgang = 0;
    public int channelMode = 1;
    public int bitDepth = 12;
    public int lutMode = 0;
    public int noiseCorrection = 0;
    public int horzMode = 110;
    public int vertMode = 110;
    public double temp = 0.0;
    public int testPattern = 0;
    public int imageReverse = 0;
    public int imageNegative = 0;
    public int triggerMode = 115;
    public int triggerSource = 102;
    public int triggerDuration = 1;
    public int exposeMode = 0;
    public int CC1PulseWidth = 101;
    public int frameMode = 0;
    public int frameRate = 0;
    public int defectCorrect = 0;
    public int hasDefectCorrect = 1;
    public int flatfieldCorrect = 0;
    public int hasFlatfieldCorrect = 1;

    /**
     * Package-private, so instances come only from this package and start with the field
     * initializers above.
     */
    ImperxLynxState() {
    }

    /**
     * Accepts the base type so a caller holding a CameraState reaches the field comparison.
     * Another subclass, or null, fails instanceof and gives false without reading any field.
     */
    public boolean equals(CameraState stob) {
        if (stob instanceof ImperxLynxState) {
            // The cast binds the call to the ImperxLynxState overload at compile time. Without it,
            // this method would call itself until the stack overflowed.
            return (equals((ImperxLynxState) stob));
        } else {
            return (false);
        }
    }

    /**
     * Returns false at the first mismatching group: strings first, then all numeric fields, and
     * only then the superclass. Doubles use ==, so NaN never matches; two states that both have
     * shutter NaN compare unequal, while 0.0 and -0.0 match. A null string field on this object,
     * or a null argument passed straight to this overload, throws NullPointerException. A null
     * string on stob just gives false.
     */
    public boolean equals(ImperxLynxState stob) {
        if (!(assPart.equals(stob.assPart) &&
                assSerial.equals(stob.assSerial) &&
                ccdSerial.equals(stob.ccdSerial) &&
                assDate.equals(stob.assDate) &&
                modelNumber.equals(stob.modelNumber) &&
                firmwareRev.equals(stob.firmwareRev) &&
                softwareRev.equals(stob.softwareRev) &&
                lutHeader1.equals(stob.lutHeader1) &&
                lutHeader2.equals(stob.lutHeader2) &&
                flatHeader.equals(stob.flatHeader))) {
            return (false);
        }
        if (!(aoiLeft == stob.aoiLeft &&
                aoiTop == stob.aoiTop &&
                aoiWidth == stob.aoiWidth &&
                aoiHeight == stob.aoiHeight &&
                shutter == stob.shutter &&
                longIntegration == stob.longIntegration &&
                strobePosition == stob.strobePosition &&
                strobeMode == stob.strobeMode &&
                preExposure == stob.preExposure &&
                dblExposure == stob.dblExposure &&
                channelMode == stob.channelMode &&
                bitDepth == stob.bitDepth &&
                lutMode == stob.lutMode &&
                noiseCorrection == stob.noiseCorrection &&
                horzMode == stob.horzMode &&
                vertMode == stob.vertMode &&
                temp == stob.temp &&
                testPattern == stob.testPattern &&
                imageReverse == stob.imageReverse &&
                imageNegative == stob.imageNegative &&
                triggerMode == stob.triggerMode &&
                triggerSource == stob.triggerSource &&
                triggerDuration == stob.triggerDuration &&
                exposeMode == stob.exposeMode &&
                camSpeed == stob.camSpeed &&
                camExposure == stob.camExposure &&
                gain[0] == stob.gain[0] &&
                gain[1] == stob.gain[1] &&
                gaingang == stob.gaingang &&
                offset[0] == stob.offset[0] &&
                offset[1] == stob.offset[1] &&
                offsetgang == stob.offsetgang &&
                CC1PulseWidth == stob.CC1PulseWidth &&
                frameMode == stob.frameMode &&
                frameRate == stob.frameRate &&
                defectCorrect == stob.defectCorrect &&
                hasDefectCorrect == stob.hasDefectCorrect &&
                flatfieldCorrect == stob.flatfieldCorrect &&
                hasFlatfieldCorrect == stob.hasFlatfieldCorrect)) {
            return (false);
        }
        // Reached only when every field declared here matches, so the result then rests wholly on
        // the superclass comparison.
        return (super.equals(stob));
    }

    /**
     * If either side is not this class, including null, this throws IllegalArgumentException
     * before any field is written, so dst is never left partly copied.
     */
    public void copy(CameraState src, CameraState dst) {
        if (src instanceof ImperxLynxState && dst instanceof ImperxLynxState) {
            copy((ImperxLynxState) src, (ImperxLynxState) dst);
        } else {
            throw (new IllegalArgumentException());
        }
    }

    /**
     * Writes src into an existing dst instead of creating an object. Strings are shared by
     * reference, as String is immutable.
     */
    public void copy(ImperxLynxState src, ImperxLynxState dst) {
        dst.assPart = src.assPart;
        dst.assSerial = src.assSerial;
        dst.ccdSerial = src.ccdSerial;
        dst.assDate = src.assDate;
        dst.modelNumber = src.modelNumber;
        dst.firmwareRev = src.firmwareRev;
        dst.softwareRev = src.softwareRev;
        dst.lutHeader1 = src.lutHeader1;
        dst.lutHeader2 = src.lutHeader2;
        dst.flatHeader = src.flatHeader;
        dst.aoiLeft = src.aoiLeft;
        dst.aoiTop = src.aoiTop;
        dst.aoiWidth = src.aoiWidth;
        dst.aoiHeight = src.aoiHeight;
        dst.shutter = src.shutter;
        dst.longIntegration = src.longIntegration;
        dst.strobePosition = src.strobePosition;
        dst.strobeMode = src.strobeMode;
        dst.preExposure = src.preExposure;
        dst.dblExposure = src.dblExposure;
        dst.channelMode = src.channelMode;
        dst.bitDepth = src.bitDepth;
        dst.lutMode = src.lutMode;
        dst.noiseCorrection = src.noiseCorrection;
        dst.horzMode = src.horzMode;
        dst.vertMode = src.vertMode;
        dst.temp = src.temp;
        dst.testPattern = src.testPattern;
        dst.imageReverse = src.imageReverse;
        dst.imageNegative = src.imageNegative;
        dst.triggerMode = src.triggerMode;
        dst.triggerSource = src.triggerSource;
        dst.triggerDuration = src.triggerDuration;
        dst.exposeMode = src.exposeMode;
        dst.camSpeed = src.camSpeed;
        dst.camExposure = src.camExposure;
        // Elements are copied into dst's own arrays instead of assigning the array references. src
        // and dst therefore keep separate gain and offset arrays, and a later change to one does
        // not show in the other.
        dst.gain[0] = src.gain[0];
        dst.gain[1] = src.gain[1];
        dst.gaingang = src.gaingang;
        dst.offset[0] = src.offset[0];
        dst.offset[1] = src.offset[1];
        dst.offsetgang = src.offsetgang;
        dst.CC1PulseWidth = src.CC1PulseWidth;
        dst.frameMode = src.frameMode;
        dst.frameRate = src.frameRate;
        dst.defectCorrect = src.defectCorrect;
        dst.hasDefectCorrect = src.hasDefectCorrect;
        dst.flatfieldCorrect = src.flatfieldCorrect;
        dst.hasFlatfieldCorrect = src.hasFlatfieldCorrect;

        // Passes the same pair to the superclass copy so whatever state CameraState.copy handles
        // is transferred too. Leaving this out would leave that part of dst unchanged.
        super.copy(src, dst);
    }

    /**
     * After super.clone, the gain and offset arrays are replaced with fresh copies so the clone
     * and the original never share them, matching what copy does element by element.
     */
    public Object clone() {
        ImperxLynxState stob = (ImperxLynxState) super.clone();
        stob.gain = (gain.clone());
        stob.offset = (offset.clone());
        return (stob);
    }
}
