import java.io.Serializable;

/**
The current state of a PIXCI A310 frame grab board.
This class provides the ability to hold the camera's state
in a class that can be distinct for each distinct device
being managed or controlled.
 */
class PIXCIA310State extends XCAPCaptureAdjustState
implements Cloneable, Serializable {

    /** The acquisition mode to be programmed. */
    public int captmode = 2;

    /** Bit packing mode. */
    public int bitpack = 1;

    /** Bits per pixel being acquired by camera. */
    public int bits = 10;

    /** Gains, offsets "Gang" values. */
    public double fineGainGang = 0.0;
    /**
     * Gang coarse gain defaults to a linear gain of 1.2, stored in dB.
     */
    public double coarseGainGang = MathX.gainToDBGain(1.2);
    public int fineOffsetGang = 0;
    public int coarseOffsetGang = 0;

    /** Gains, offsets values for each color. */
    public double[] fineGain = {0., 0., 0.};
    /**
     * Entries are per color, three in all, each defaulting to 1.2 in dB.
     */
    public double[] coarseGain = {MathX.gainToDBGain(1.2), MathX.gainToDBGain(1.2), MathX.gainToDBGain(1.2)};
    public int[] fineOffset = {0, 0, 0};
    /**
     * Every color's coarse offset starts at 64.
     */
    public int[] coarseOffset = {64, 64, 64};

    /** Automatic Level Control mode. */
    public int alc = 0;

    /** Pixel mode settings. */
    public int pixies = 0;

    /** Sync control and mux selection settings. */
    public int syncControl1 = 0;
    public int muxSelect2 = 0;
    public int muxSelect1 = 0;

    /** Video input selection. */
    public int videoinput = 0;

    /** Sync input selection. */
    public int syncinput = 0;

    /**
     * The four arrays are cloned so that editing a copy's per-color values never changes the
     * original. The primitive fields declared here are copied by super.clone.
     */
    public Object clone() {
	try {
	    PIXCIA310State that = (PIXCIA310State) (super.clone());
	    that.fineGain = this.fineGain.clone();
	    that.coarseGain = this.coarseGain.clone();
	    that.fineOffset = this.fineOffset.clone();
	    that.coarseOffset = this.coarseOffset.clone();

	    return that;
	} catch (CloneNotSupportedException e) {
	    // Not expected, since this class implements Cloneable.
	    throw new InternalError();
	}
    }

}
