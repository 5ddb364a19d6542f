/*
 * Holds the settings of a Vieworks VH camera, starting from a 1600 x 1200 sensor. It has a fuller
 * set of controls than the VC state: two-element analog gain and offset arrays with gang values,
 * flat-field, LUT, fan and target-temperature fields. equals and copy visit every field here,
 * including each array element, and then chain to the VieworksClass0State overloads. clone gives
 * the copy its own two arrays, so a cloned state does not share them with its source.
 */
import java.io.Serializable;

class VieworksVHState extends VieworksClass0State implements Serializable {

    /**
     * Sets the inherited initmode to 1 after the parent constructors have run.
     */
    public VieworksVHState() {
        super();
        initmode = 1;
    }

    public int MAXWIDTH = 1600;
    public int MAXHEIGHT = 1200;
    /**
     * MINHEIGHT is not compared by equals and not copied by copy.
     */
    public int MINHEIGHT = 150;

    /**
     * 0x6e is 110, 0x78 is 120 and 0x70 is 112, the same starting values the VC state writes in
     * decimal.
     */
    public int readoutMode = 0x6e;
    public int channelMode = 1;
    public int triggerMode = 0x66;
    public int testImage = 0;
    public int dataBits = 12;
    public int horzFlip = 0;
    public int imageInvert = 0;
    public int strobe = 0;
    public double strobeOffset = 10;
    public int strobePolarity = 0;
    public int strobeType = 1;
    public int trigPolarity = 0;

    /**
     * Both arrays are read and written only at indexes 0 and 1, so equals and copy need every
     * state's arrays to hold at least two elements.
     */
    public int analogOffset[] = {
        0, 0
    };
    public int analogOffsetGang = 0;
    public double analogGain[] = {
        0.0, 0.0
    };
    public double analogGainGang = 0.0;
    public int binning = 0x101;
    public int triggerSource = 0x78;
    public int exposureSource = 0x70;
    public int exposureControl = 1;
    public double freeExposure = 30.0;
    public double trigExposure = 30.0;

    public int aoiLeft = 0;
    public int aoiTop = 0;
    /**
     * Takes MAXWIDTH and MAXHEIGHT, which are declared above, so a new state starts with the full
     * 1600 x 1200 area at 0,0.
     */
    public int aoiWidth = MAXWIDTH;
    public int aoiHeight = MAXHEIGHT;

    public int asyncReset = 1;
    public int defectCorrect = 1;
    public int lutSelect = 0;
    public int flatFieldCorrect = 0;
    public int flatFieldOffset = 0;
    public int flatFieldIterations = 0;

    public int gainOffset0 = 0;
    public int gainOffset1 = 0;
    public int gainOffset2 = 0;
    public int fanMode = 2;

    public double targetTemp = 30.0;

    public int blackLevel = 0;
    public double gain = 1;

    public
    boolean equals(CameraState b) {
        if (b instanceof VieworksVHState) {
            return equals((VieworksVHState) b);
        }
        return false;
    }

    public
    boolean equals(VieworksVHState b) {
        // compare all the state variables
        if (readoutMode != b.readoutMode) {
            return false;
        }
        if (channelMode != b.channelMode) {
            return false;
        }
        if (triggerMode != b.triggerMode) {
            return false;
        }
        if (triggerSource != b.triggerSource) {
            return false;
        }
        if (exposureSource != b.exposureSource) {
            return false;
        }
        if (testImage != b.testImage) {
            return false;
        }
        if (dataBits != b.dataBits) {
            return false;
        }
        if (horzFlip != b.horzFlip) {
            return false;
        }
        if (imageInvert != b.imageInvert) {
            return false;
        }
        if (strobe != b.strobe) {
            return false;
        }
        if (strobeOffset != b.strobeOffset) {
            return false;
        }
        if (strobePolarity != b.strobePolarity) {
            return false;
        }
        if (strobeType != b.strobeType) {
            return false;
        }
        if (trigPolarity != b.trigPolarity) {
            return false;
        }
        // Elements are compared one at a time because each state holds its own array objects.
        if (analogOffset[0] != b.analogOffset[0]) {
            return false;
        }
        if (analogOffset[1] != b.analogOffset[1]) {
            return false;
        }
        if (analogOffsetGang != b.analogOffsetGang) {
            return false;
        }
        if (analogGain[0] != b.analogGain[0]) {
            return false;
        }
        if (analogGain[1] != b.analogGain[1]) {
            return false;
        }
        if (analogGainGang != b.analogGainGang) {
            return false;
        }
        if (binning != b.binning) {
            return false;
        }
        if (freeExposure != b.freeExposure) {
            return false;
        }
        if (trigExposure != b.trigExposure) {
            return false;
        }
        if (exposureControl != b.exposureControl) {
            return false;
        }
        if (asyncReset != b.asyncReset) {
            return false;
        }
        if (defectCorrect != b.defectCorrect) {
            return false;
        }
        if (flatFieldCorrect != b.flatFieldCorrect) {
            return false;
        }
        if (flatFieldIterations != b.flatFieldIterations) {
            return false;
        }
        if (flatFieldOffset != b.flatFieldOffset) {
            return false;
        }
        if (lutSelect != b.lutSelect) {
            return false;
        }
        if (MAXWIDTH != b.MAXWIDTH) {
            return false;
        }
        if (MAXHEIGHT != b.MAXHEIGHT) {
            return false;
        }
        if (aoiLeft != b.aoiLeft) {
            return false;
        }
        if (aoiTop != b.aoiTop) {
            return false;
        }
        if (aoiWidth != b.aoiWidth) {
            return false;
        }
        if (aoiHeight != b.aoiHeight) {
            return false;
        }
        if (gainOffset0 != b.gainOffset0) {
            return false;
        }
        if (gainOffset1 != b.gainOffset1) {
            return false;
        }
        if (gainOffset2 != b.gainOffset2) {
            return false;
        }
        if (fanMode != b.fanMode) {
            return false;
        }
        if (targetTemp != b.targetTemp) {
            return false;
        }
        if (blackLevel != b.blackLevel) {
            return false;
        }
        if (gain != b.gain) {
            return false;
        }
        // Resolves to VieworksClass0State.equals(VieworksClass0State), which adds the identity
        // fields to the comparison.
        return super.equals(b);
    }

    /**
     * Copies a into b and ignores this; if either argument is of another type,
     * IllegalArgumentException is thrown before any write.
     */
    public
    void copy(CameraState a, CameraState b) {
        if (!(a instanceof VieworksVHState)) {
            throw new IllegalArgumentException();
        }
        if (!(b instanceof VieworksVHState)) {
            throw new IllegalArgumentException();
        }
        copy((VieworksVHState) a,
                (VieworksVHState) b);
    }

    public
    void copy(VieworksVHState a, VieworksVHState b) {
        // copy all the state variables
        b.channelMode = a.channelMode;
        b.triggerMode = a.triggerMode;
        b.triggerSource = a.triggerSource;
        b.exposureSource = a.exposureSource;
        b.readoutMode = a.readoutMode;
        b.testImage = a.testImage;
        b.dataBits = a.dataBits;
        b.horzFlip = a.horzFlip;
        b.imageInvert = a.imageInvert;
        b.strobe = a.strobe;
        b.strobeOffset = a.strobeOffset;
        b.strobePolarity = a.strobePolarity;
        b.strobeType = a.strobeType;
        b.trigPolarity = a.trigPolarity;
        // Elements are written into b's own arrays instead of replacing the array references, so b
        // does not come to share arrays with a.
        b.analogOffset[0] = a.analogOffset[0];
        b.analogOffset[1] = a.analogOffset[1];
        b.analogOffsetGang = a.analogOffsetGang;
        b.analogGain[0] = a.analogGain[0];
        b.analogGain[1] = a.analogGain[1];
        b.analogGainGang = a.analogGainGang;
        b.binning = a.binning;
        b.freeExposure = a.freeExposure;
        b.trigExposure = a.trigExposure;
        b.exposureControl = a.exposureControl;
        b.MAXWIDTH = a.MAXWIDTH;
        b.MAXHEIGHT = a.MAXHEIGHT;
        b.aoiLeft = a.aoiLeft;
        b.aoiTop = a.aoiTop;
        b.aoiWidth = a.aoiWidth;
        b.aoiHeight = a.aoiHeight;
        b.asyncReset = a.asyncReset;
        b.defectCorrect = a.defectCorrect;
        b.flatFieldCorrect = a.flatFieldCorrect;
        b.flatFieldIterations = a.flatFieldIterations;
        b.flatFieldOffset = a.flatFieldOffset;
        b.lutSelect = a.lutSelect;
        b.gainOffset0 = a.gainOffset0;
        b.gainOffset1 = a.gainOffset1;
        b.gainOffset2 = a.gainOffset2;
        b.fanMode = a.fanMode;
        b.targetTemp = a.targetTemp;
        b.blackLevel = a.blackLevel;
        b.gain = a.gain;
        // Continues to the typed VieworksClass0State copy for the identity fields.
        super.copy(a, b);
    }

    public
    Object clone() {
        VieworksVHState b = (VieworksVHState) super.clone();
        // Replaces whatever array references super.clone left in the copy with fresh copies, so
        // changing an element in the clone cannot change the source.
        b.analogOffset = analogOffset.clone();
        b.analogGain = analogGain.clone();
        return b;
    }
}
