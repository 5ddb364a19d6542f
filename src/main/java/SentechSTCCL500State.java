/*
 * Holds one camera's settings as public fields with fixed size limits, and sets a longer command
 * timeout. equals and copy each handle every field declared here, including the two-element
 * digitalclamp array, then pass to CameraState for inherited settings. clone gives the new state
 * its own digitalclamp, and copy writes into the destination's own array, so clamp values set on
 * one state do not appear in another.
 */
import java.io.Serializable;

class SentechSTCCL500State extends CameraState implements Serializable {
    // State
    public int MODHEIGHT = 2; // Modulo for Heights
    public int MAXWIDTH = 2448;
    public int MAXHEIGHT = 2058;
    public int powerIO = 0;
    /**
     * Pins default to empty strings. equals calls equals on this object's pins, so a null pin here
     * would throw NullPointerException.
     */
    public String ioPin2 = "";
    public String ioPin3 = "";
    public String ioPin4 = "";
    public String ioPin1 = "";
    public int testpattern = 0;
    public int mirror = 0;
    public int binning = 257;
    public int trigpolarity = 112;
    public int functionmode = 110;
    public int trigmode = 101;
    public int expstartmode = 110;
    public int expmode = 1;
    public int trigresetmode = 118;
    /**
     * Reads MAXHEIGHT as 2058 because of declaration order, so the default AOI covers the full
     * height.
     */
    public int aoiHeight = MAXHEIGHT;
    public int aoiTop = 0;
    public int trigcon = 99;
    public int bits = 12;
    public double trigdelay = 0.0;
    public double exposure = 30.0;
    public int digitalgain = 224;
    public int clamp = 4;
    public int clampmode = 1;
    public double gain = 0.0;
    /**
     * equals and copy index 0 and 1 directly, so this array must keep at least two elements.
     */
    public int digitalclamp[] = { 0, 0 };

    /*****************************************************
     * Constructor sets a longer command timeout
     **/
    public SentechSTCCL500State() {
	// timeout is inherited from CameraState. No driver name is taken, so the limits above never
	// change here.
	timeout = 1500;
    }

    /******************************************************
     * Equals sees if objects are equal
     **/
    @Override
    public boolean equals(CameraState s) {
	// States of any other class compare unequal. A match goes to the typed overload.
	if (s instanceof SentechSTCCL500State) {
	    return equals((SentechSTCCL500State) s);
	}
	return false;
    }

    public boolean equals(SentechSTCCL500State source) {
	// Pins are compared by content, while trigdelay, exposure and gain use exact !=.
	if (	!this.ioPin1.equals(source.ioPin1) ||
		!this.ioPin2.equals(source.ioPin2) ||
		!this.ioPin3.equals(source.ioPin3) ||
		!this.ioPin4.equals(source.ioPin4) ||
		this.powerIO != source.powerIO ||
		this.binning != source.binning ||
		this.testpattern != source.testpattern ||
		this.mirror != source.mirror ||
		this.trigpolarity != source.trigpolarity ||
		this.functionmode != source.functionmode ||
		this.trigmode != source.trigmode ||
		this.trigdelay != source.trigdelay ||
		this.expstartmode != source.expstartmode ||
		this.expmode != source.expmode ||
		this.trigresetmode != source.trigresetmode ||
		this.aoiHeight != source.aoiHeight ||
		this.aoiTop != source.aoiTop ||
		this.trigcon != source.trigcon ||
		this.bits != source.bits ||
		this.exposure != source.exposure ||
		this.digitalgain != source.digitalgain ||
		this.gain != source.gain ||
		this.clamp != source.clamp ||
		this.clampmode != source.clampmode ||
		this.digitalclamp[0] != source.digitalclamp[0] ||
		this.digitalclamp[1] != source.digitalclamp[1] ||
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
	SentechSTCCL500State state = (SentechSTCCL500State) super.clone();
	// Gives the clone its own array, so later writes to one state's digitalclamp do not appear in
	// the other.
	state.digitalclamp = this.digitalclamp.clone();
	return state;
    }

    /*****************************************************
     * @param s1 - source object
     * @param s2 - destination object
     * Copy one camera state into another
     *****************************************************/
    @Override
    public void copy(CameraState s1, CameraState s2) {
	// Both arguments must be this class or IllegalArgumentException is thrown, whatever this is.
	if (s1 instanceof SentechSTCCL500State &&
	    s2 instanceof SentechSTCCL500State) {
	    copy((SentechSTCCL500State) s1, (SentechSTCCL500State) s2);
	} else {
	    throw new IllegalArgumentException();
	}
    }

    public void copy(SentechSTCCL500State source, SentechSTCCL500State destination) {
	destination.MAXWIDTH = source.MAXWIDTH;
	destination.MAXHEIGHT = source.MAXHEIGHT;
	destination.MODHEIGHT = source.MODHEIGHT;
	destination.testpattern = source.testpattern;
	destination.mirror = source.mirror;
	destination.binning = source.binning;
	destination.powerIO = source.powerIO;
	destination.trigpolarity = source.trigpolarity;
	destination.functionmode = source.functionmode;
	destination.trigmode = source.trigmode;
	destination.trigdelay = source.trigdelay;
	destination.expstartmode = source.expstartmode;
	destination.expmode = source.expmode;
	destination.trigresetmode = source.trigresetmode;
	// The pins are assigned by reference, which is enough because Strings cannot change.
	destination.ioPin1 = source.ioPin1;
	destination.ioPin2 = source.ioPin2;
	destination.ioPin3 = source.ioPin3;
	destination.ioPin4 = source.ioPin4;
	destination.aoiHeight = source.aoiHeight;
	destination.aoiTop = source.aoiTop;
	destination.trigcon = source.trigcon;
	destination.exposure = source.exposure;
	destination.bits = source.bits;
	destination.digitalgain = source.digitalgain;
	destination.clamp = source.clamp;
	destination.clampmode = source.clampmode;
	destination.gain = source.gain;
	// Writes into the destination's existing array rather than sharing the source's, so the two
	// states stay independent.
	destination.digitalclamp[0] = source.digitalclamp[0];
	destination.digitalclamp[1] = source.digitalclamp[1];
	// The inherited fields are copied last.
	super.copy(source, destination);
    }
}
