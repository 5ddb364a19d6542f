/*
 * Holds one camera's settings as public fields, with size limits that depend on the model in the
 * driver name. The constructor sets the retry count and then calls fixForModel, which sets
 * MAXWIDTH and MAXHEIGHT and resets the AOI when the height changes. equals and copy each handle
 * every field declared here and then pass to CameraState for the inherited settings, so a new
 * field must be added to both.
 */
import java.io.Serializable;

class SentechSTCCL33State extends CameraState implements Serializable {
    // State
    public int MODHEIGHT = 2; // Modulo for Heights
    public int MAXWIDTH = 648;
    public int MAXHEIGHT = 494;
    public int product = 0;
    public int hardware = 0;
    public int firmware = 0;
    public int serial = 0;
    public int customer = 0;
    public int digitalgain = 224;
    public int testpattern = 0;
    public int framerate = 60;
    public int binning = 257;
    public int longexposure = 0;
    public int functionmode = 110;
    public int trigpolarity = 112;
    public int trigmode = 101;
    public int trigresetmode = 118;
    public int syncsignal = 105;
    public int negativeimage = 0;
    /**
     * Fields initialize in declaration order, so this reads MAXHEIGHT as 494 and the default AOI
     * spans the full default height from aoiTop 0.
     */
    public int aoiHeight = MAXHEIGHT;
    public int aoiTop = 0;
    public int clamp = 9;
    public double gain = 9.64;
    public int gain6dbup = 0;
    public double exposure = 30.0;
    public double trigdelay = 30.0;
    public int gainoffset = 0;
    public int bits = 10;
    public int extsyncphase = 0;
    public int hdvdselect = 99;
    public int trigcon = 99;

    /*****************************************************
     * Constructor sets retries and adjusts the limits
     * for the camera model
     * @param driver model name of the camera
     **/
    public SentechSTCCL33State(String driver) {
	// retries is inherited from CameraState and is set before the model limits are applied.
	retries = 5;
	// A null driver throws NullPointerException at the first indexOf. A name that matches none of
	// the model substrings keeps the 648 by 494 defaults.
	this.fixForModel(driver);
    }

    /**
     * Each model check is an independent if, so a name containing several model substrings ends
     * with the last match's limits. The AOI is reset only when the height changes. From the
     * defaults, "83A" sees 494 != 768, so aoiHeight becomes 768 and aoiTop 0, and the limits
     * become 1024 by 768. Calling again with the same name keeps a user-set AOI.
     */
    public void fixForModel(String driver) {
	if (driver.indexOf("33A") >= 0) {
	    if (MAXHEIGHT != 494) {
		aoiHeight = 494;
		aoiTop = 0;
	    }
		MAXWIDTH = 648;
		MAXHEIGHT = 494;
	}
	if (driver.indexOf("83A") >= 0) {
	    if (MAXHEIGHT != 768) {
		aoiHeight = 768;
		aoiTop = 0;
	    }
		MAXWIDTH = 1024;
		MAXHEIGHT = 768;
	}
	if (driver.indexOf("202A") >= 0) {
	    if (MAXHEIGHT != 1236) {
		aoiHeight = 1236;
		aoiTop = 0;
	    }
		MAXWIDTH = 1628;
		MAXHEIGHT = 1236;
	}
	if (driver.indexOf("232A") >= 0) {
	    if (MAXHEIGHT != 1220) {
		aoiHeight = 1220;
		aoiTop = 0;
		// These are set only inside the height-change branch, so a state already at height 1220
		// keeps its own clamp and longexposure.
		clamp = 4;
		longexposure = 1;
	    }
		MAXWIDTH = 1620;
		MAXHEIGHT = 1220;
	}
    }

    /******************************************************
     * Equals sees if objects are equal
     **/
    @Override
    public boolean equals(CameraState s) {
	// States of any other CameraState class compare unequal. A match goes to the typed overload
	// below.
	if (s instanceof SentechSTCCL33State) {
	    return equals((SentechSTCCL33State) s);
	}
	return false;
    }

    public boolean equals(SentechSTCCL33State source) {
	// Doubles such as gain, exposure and trigdelay are compared with exact !=. The limits are
	// compared too, so states sized for different models differ.
	if (	this.firmware != source.firmware ||
		this.product != source.product ||
		this.hardware != source.hardware ||
		this.serial != source.serial ||
		this.customer != source.customer ||
		this.digitalgain != source.digitalgain ||
		this.gainoffset != source.gainoffset ||
		this.gain != source.gain ||
		this.gain6dbup != source.gain6dbup ||
		this.testpattern != source.testpattern ||
		this.framerate != source.framerate ||
		this.binning != source.binning ||
		this.longexposure != source.longexposure ||
		this.trigpolarity != source.trigpolarity ||
		this.trigmode != source.trigmode ||
		this.trigresetmode != source.trigresetmode ||
		this.syncsignal != source.syncsignal ||
		this.negativeimage != source.negativeimage ||
		this.aoiHeight != source.aoiHeight ||
		this.aoiTop != source.aoiTop ||
		this.clamp != source.clamp ||
		this.exposure != source.exposure ||
		this.trigdelay != source.trigdelay ||
		this.bits != source.bits ||
		this.extsyncphase != source.extsyncphase ||
		this.hdvdselect != source.hdvdselect ||
		this.functionmode != source.functionmode ||
		this.trigcon != source.trigcon ||
		this.MAXWIDTH != source.MAXWIDTH ||
		this.MAXHEIGHT != source.MAXHEIGHT ||
		this.MODHEIGHT != source.MODHEIGHT) return false;
	return super.equals(source);
    }

    /*****************************************************
     * Return clone
     *****************************************************/
    @Override
    public Object clone() {
	// This class has no array fields, so the cloned object is returned after the cast with no
	// further duplication.
	return (SentechSTCCL33State) super.clone();
    }

    /*****************************************************
     * @param s1 - source object
     * @param s2 - destination object
     * Copy one camera state into another
     *****************************************************/
    @Override
    public void copy(CameraState s1, CameraState s2) {
	// Ignores this and works only on the two arguments. Both must be this class or
	// IllegalArgumentException is thrown.
	if (s1 instanceof SentechSTCCL33State &&
	    s2 instanceof SentechSTCCL33State) {
	    copy((SentechSTCCL33State) s1, (SentechSTCCL33State) s2);
	} else {
	    throw new IllegalArgumentException();
	}
    }

    public void copy(SentechSTCCL33State source, SentechSTCCL33State destination) {
	// The limits are copied too, so the destination takes on the source's model size. super.copy
	// runs last for the inherited fields.
	destination.MAXWIDTH = source.MAXWIDTH;
	destination.MAXHEIGHT = source.MAXHEIGHT;
	destination.MODHEIGHT = source.MODHEIGHT;
	destination.firmware = source.firmware;
	destination.product = source.product;
	destination.hardware = source.hardware;
	destination.customer = source.customer;
	destination.serial = source.serial;
	destination.digitalgain = source.digitalgain;
	destination.gainoffset = source.gainoffset;
	destination.gain = source.gain;
	destination.gain6dbup = source.gain6dbup;
	destination.testpattern = source.testpattern;
	destination.framerate = source.framerate;
	destination.binning = source.binning;
	destination.longexposure = source.longexposure;
	destination.trigpolarity = source.trigpolarity;
	destination.trigmode = source.trigmode;
	destination.trigresetmode = source.trigresetmode;
	destination.syncsignal = source.syncsignal;
	destination.negativeimage = source.negativeimage;
	destination.aoiHeight = source.aoiHeight;
	destination.aoiTop = source.aoiTop;
	destination.clamp = source.clamp;
	destination.exposure = source.exposure;
	destination.trigdelay = source.trigdelay;
	destination.bits = source.bits;
	destination.extsyncphase = source.extsyncphase;
	destination.hdvdselect = source.hdvdselect;
	destination.functionmode = source.functionmode;
	destination.trigcon = source.trigcon;
	super.copy(source, destination);
    }
}
