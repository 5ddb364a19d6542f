/*
 * Models the adjustable settings of a Vieworks VC camera: trigger, strobe, exposure, gain, area of
 * interest, data width, binning and corrections. The constructor runs fixFor, which sets the
 * sensor size and some defaults from a model string and resets the area of interest when the size
 * changes. equals and copy walk every setting here and then chain to the VieworksClass0State
 * overloads, so the identity fields are handled as well.
 */
import java.io.Serializable;

class VieworksVCState extends VieworksClass0State implements Serializable {

    /**
     * MAXWIDTH and MAXHEIGHT are the full sensor size. Field initializers run in textual order, so
     * aoiWidth and aoiHeight below start from these values.
     */
    public int MAXWIDTH = 2352;
    public int MAXHEIGHT = 1728;
    /**
     * MINHEIGHT is not compared by equals and not copied by copy.
     */
    public int MINHEIGHT = 1;
    public int channelMode = 4;

    /* Trigger Mode */
    public int triggerMode = 0x66;

    /* Trigger Polarity */
    public int trigPolarity = 0;

    /* Trigger Source */
    public int triggerSource = 120;

    public double freeExposure = 30;
    public double analogGain = 0.0;
    public int analogOffset = 0;
    public int testImage = 0;
    public int strobeType = 1;

    /* Strobe Polarity */
    public int strobePolarity = 0;

    public int readoutMode = 110;

    public int aoiLeft = 0;
    public int aoiTop = 0;
    public int aoiWidth = MAXWIDTH;
    public int aoiHeight = MAXHEIGHT;

    public int exposureSource = 112;
    public int dataBits = 10;

    public int binning = 0x101;

    public double pixelClk = 85.0;

    public int defectCorrect = 1;
    public int flatFieldCorrect = 1;

    public VieworksVCState(String model) {
        super();
        timeout = 1000;
        fixFor(model);
    }

    /**
     * Each model test is independent and matches anywhere in the upper-cased string, so
     * "vc-4mc80-x" hits the third branch. An unmatched model leaves every field unchanged, and a
     * null model throws NullPointerException.
     */
    public void fixFor(String model) {
        int prevMAXWIDTH = MAXWIDTH;
        int prevMAXHEIGHT = MAXHEIGHT;
        // VC-4M160 and VC-4M110 keep the 2352 x 1728 size but switch dataBits to 8 and pixelClk to
        // 60.
        if (model.toUpperCase().indexOf("VC-4M160") >= 0) {
            MAXWIDTH = 2352;
            MAXHEIGHT = 1728;
            binning = 0x101;
            dataBits = 8;
            pixelClk = 60;
        }
        if (model.toUpperCase().indexOf("VC-4M110") >= 0) {
            MAXWIDTH = 2352;
            MAXHEIGHT = 1728;
            binning = 0x101;
            dataBits = 8;
            pixelClk = 60;
        }
        if (model.toUpperCase().indexOf("VC-4MC80") >= 0) {
            MAXWIDTH = 2048;
            MAXHEIGHT = 2048;
            binning = 0x101;
            pixelClk = 85;
        }
        // Only a size change resets the area of interest. For example, a fresh state given
        // VC-4MC80 goes from 2352 x 1728 to 2048 x 2048, so the AOI becomes 2048 x 2048 at 0,0,
        // while VC-4M160 keeps whatever AOI is already set.
        if (prevMAXWIDTH != MAXWIDTH || prevMAXHEIGHT != MAXHEIGHT) {
            aoiWidth = MAXWIDTH;
            aoiHeight = MAXHEIGHT;
            aoiLeft = 0;
            aoiTop = 0;
        }
    }

    public
    boolean equals(CameraState b) {
        if (b instanceof VieworksVCState) {
            return equals((VieworksVCState) b);
        }
        return false;
    }

    public
    boolean equals(VieworksVCState b) {
        // compare all the state variables
        if (channelMode != b.channelMode) {
            return false;
        }
        if (triggerMode != b.triggerMode) {
            return false;
        }
        if (triggerSource != b.triggerSource) {
            return false;
        }
        if (testImage != b.testImage) {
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
        if (analogGain != b.analogGain) {
            return false;
        }
        if (analogOffset != b.analogOffset) {
            return false;
        }
        if (freeExposure != b.freeExposure) {
            return false;
        }

        // Sensor size and AOI are part of equality, so two states that differ only in sensor size
        // compare unequal.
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
        if (dataBits != b.dataBits) {
            return false;
        }
        if (exposureSource != b.exposureSource) {
            return false;
        }
        if (binning != b.binning) {
            return false;
        }
        if (defectCorrect != b.defectCorrect) {
            return false;
        }
        if (pixelClk != b.pixelClk) {
            return false;
        }
        if (flatFieldCorrect != b.flatFieldCorrect) {
            return false;
        }
        if (readoutMode != b.readoutMode) {
            return false;
        }
        // Because b is typed as VieworksVCState, this call resolves to
        // VieworksClass0State.equals(VieworksClass0State), so the identity fields are compared
        // last.
        return super.equals(b);
    }

    /**
     * Copies a into b whatever this is; if either type does not match, an exception is thrown
     * before any field changes.
     */
    public
    void copy(CameraState a, CameraState b) {
        if (!(a instanceof VieworksVCState)) {
            throw new IllegalArgumentException();
        }
        if (!(b instanceof VieworksVCState)) {
            throw new IllegalArgumentException();
        }
        copy((VieworksVCState) a,
                (VieworksVCState) b);
    }

    public
    void copy(VieworksVCState a, VieworksVCState b) {
        // copy all the state variables
        b.MAXWIDTH = a.MAXWIDTH;
        b.MAXHEIGHT = a.MAXHEIGHT;
        b.aoiLeft = a.aoiLeft;
        b.aoiTop = a.aoiTop;
        b.aoiWidth = a.aoiWidth;
        b.aoiHeight = a.aoiHeight;
        b.channelMode = a.channelMode;
        b.triggerMode = a.triggerMode;
        b.triggerSource = a.triggerSource;
        b.testImage = a.testImage;
        b.strobePolarity = a.strobePolarity;
        b.strobeType = a.strobeType;
        b.trigPolarity = a.trigPolarity;
        b.triggerMode = a.triggerMode;
        b.analogGain = a.analogGain;
        b.analogOffset = a.analogOffset;
        b.freeExposure = a.freeExposure;
        b.readoutMode = a.readoutMode;
        b.exposureSource = a.exposureSource;
        b.dataBits = a.dataBits;
        b.binning = a.binning;
        b.pixelClk = a.pixelClk;
        b.defectCorrect = a.defectCorrect;
        b.flatFieldCorrect = a.flatFieldCorrect;
        // Resolves to the typed VieworksClass0State copy, which also copies the identity fields.
        super.copy(a, b);
    }

    /**
     * Relies entirely on the inherited clone; every field declared here is a primitive, so there
     * is nothing extra to duplicate.
     */
    public
    Object clone() {
        return super.clone();
    }
}
