import java.io.Serializable;

/** Return state structure for Intevac MicroVista camera.
 */
class IntevacMicrovistaState extends CameraState implements Serializable {
	//                               Public properties
	// Static characteristics of the MicroVista series of cameras.
	public double PIXELCLK=44;   // Clock speed is 44MHz
	/**
	 * Resolution limits that bound the area of interest values below.
	 */
	public int MAXWIDTH=1280;    // Max horizontal resolution limit.
	public int MAXHEIGHT=1024;   // Max vertical resolution limit.
	public int MINWIDTH=8;       // Min horizontal resolution limit.
	public int MINHEIGHT=1;      // Min vertical resolution limit.
	public int MODWIDTH=8;       // AOI width must be multiple of this value.
	public int MODHEIGHT=1;      // AOI height must be multiple of this value.
	// version numbers
	public long hardVersion=0; // hardware version numbers
	public long fpgaVersion=0; // fpga version numbers
	// Area of interest.
	public int aoiLeft=0;		 // X offset of AOI
	public int aoiTop=0;		 // Y offset of AOI
	/**
	 * Field initializers run in declaration order, so MAXWIDTH and MAXHEIGHT must stay declared
	 * above these.
	 */
	public int aoiWidth=MAXWIDTH;// Width of AOI
	public int aoiHeight=MAXHEIGHT;// Height of AOI
	public int subsample=0x101;  // Subsample configuration bits 0:0 or 1:1.
	// Settings
	public int testPat=0;
	public int offsetComp=1;
	public int gainComp=1;
	public int badComp=1;
	public int horzFlip=0;
	public int histEqual=0;
	public int setup=0;
	public int agc=0;
	public int videoTiming=99;
	public double exposure=100.0/3;
	public double trigDelay=0.0;
	public int lineDelay=0;
	public int frameDelay=0;
	public int videoMode=114;
	public double framerate=30;

	/**
	 * Overrides defaults of the inherited retries and ctrlmode fields.
	 */
	public IntevacMicrovistaState() {
		retries=2;
		ctrlmode=MINUPLOAD;
	}

	/** Compares structural members to see if they are equal.
	 */
	@Override public boolean equals(CameraState o0) {
		// This overloads equals for CameraState and does not override Object.equals. A null or
		// other subclass compares unequal.
		if (o0 instanceof IntevacMicrovistaState) {
			return equals((IntevacMicrovistaState)o0);
		}
		return false;
	}
	/** Compares structural members to see if they are equal.
	 */
	public boolean equals(IntevacMicrovistaState o0) {
		// Any field added to this class must be added here and to copy() as well, or comparisons
		// and copies will miss it.
		if (this.MAXWIDTH != o0.MAXWIDTH) { return false; }
		if (this.MAXHEIGHT != o0.MAXHEIGHT) { return false; }
		if (this.MINWIDTH != o0.MINWIDTH) { return false; }
		if (this.MINHEIGHT != o0.MINHEIGHT) { return false; }
		if (this.MODWIDTH != o0.MODWIDTH) { return false; }
		if (this.MODHEIGHT != o0.MODHEIGHT) { return false; }
		if (this.PIXELCLK != o0.PIXELCLK) { return false; }
		if (this.aoiLeft != o0.aoiLeft) { return false; }
		if (this.aoiWidth != o0.aoiWidth) { return false; }
		if (this.aoiTop != o0.aoiTop) { return false; }
		if (this.aoiHeight != o0.aoiHeight) { return false; }
		if (this.subsample != o0.subsample) { return false; }
		if (this.hardVersion != o0.hardVersion) { return false; }
		if (this.fpgaVersion != o0.fpgaVersion) { return false; }
		if (this.testPat != o0.testPat) { return false; }
		if (this.offsetComp != o0.offsetComp) { return false; }
		if (this.gainComp != o0.gainComp) { return false; }
		if (this.badComp != o0.badComp) { return false; }
		if (this.horzFlip != o0.horzFlip) { return false; }
		if (this.histEqual != o0.histEqual) { return false; }
		if (this.setup != o0.setup) { return false; }
		if (this.exposure != o0.exposure) { return false; }
		if (this.agc != o0.agc) { return false; }
		if (this.trigDelay != o0.trigDelay) { return false; }
		if (this.lineDelay != o0.lineDelay) { return false; }
		if (this.frameDelay != o0.frameDelay) { return false; }
		if (this.videoTiming != o0.videoTiming) { return false; }
		if (this.framerate != o0.framerate) { return false; }
		if (this.videoMode != o0.videoMode) { return false; }

		// Fields declared in CameraState are left to the superclass comparison.
		return super.equals(o0);
	}
	/** Returns a copy made by super.clone().
	 */
	@Override public Object clone() {
		// Every field declared here is primitive, so the shallow copy shares none of them with the
		// original.
		return (IntevacMicrovistaState)super.clone();
	}

	/** Copy source to target.
	 */
	@Override public void copy(CameraState s,CameraState t) {
		// The receiving instance is not read. Both s and t must be of this class, and a null fails
		// the instanceof test.
		if (!(s instanceof IntevacMicrovistaState) || !(t instanceof IntevacMicrovistaState)) { throw new IllegalArgumentException(); }
		copy((IntevacMicrovistaState)s,(IntevacMicrovistaState)t);
	}
	/** Copy source to target.
	 */
	public void copy(IntevacMicrovistaState s,IntevacMicrovistaState t) {
		t.PIXELCLK=s.PIXELCLK;
		t.MAXWIDTH=s.MAXWIDTH;
		t.MAXHEIGHT=s.MAXHEIGHT;
		t.MINWIDTH=s.MINWIDTH;
		t.MINHEIGHT=s.MINHEIGHT;
		t.MODWIDTH=s.MODWIDTH;
		t.MODHEIGHT=s.MODHEIGHT;
		t.hardVersion=s.hardVersion;
		t.fpgaVersion=s.fpgaVersion;
		t.aoiLeft=s.aoiLeft;
		t.aoiWidth=s.aoiWidth;
		t.aoiTop=s.aoiTop;
		t.aoiHeight=s.aoiHeight;
		t.subsample=s.subsample;
		t.testPat=s.testPat;
		t.offsetComp=s.offsetComp;
		t.gainComp=s.gainComp;
		t.badComp=s.badComp;
		t.horzFlip=s.horzFlip;
		t.histEqual=s.histEqual;
		t.setup=s.setup;
		t.agc=s.agc;
		t.videoTiming=s.videoTiming;
		t.videoMode=s.videoMode;
		t.exposure=s.exposure;
		t.trigDelay=s.trigDelay;
		t.lineDelay=s.lineDelay;
		t.frameDelay=s.frameDelay;
		t.framerate=s.framerate;
		// Copies the CameraState fields after this class's own.
		super.copy(s,t);
	}
}
