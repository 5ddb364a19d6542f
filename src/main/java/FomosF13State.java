/*
 * Holds the settings and readouts of a camera: size limits, video mode, binning, area of interest,
 * test pattern, mirroring, timings, CamLink I/O, analog levels and rarely used flags. The
 * constructor fills every field with a default, with the area of interest covering the whole 2688
 * by 1792 limit. equals and copy walk the same settings field by field, then defer to CameraState
 * for the base-class fields.
 */
import java.io.Serializable;

class FomosF13State extends CameraState implements Serializable {

	/**
	 * The limits are set here and again in the constructor. Neither equals nor copy touches them,
	 * so two states that differ only in limits compare equal, and a copy keeps the target's own
	 * limits.
	 */
	public int MAXWIDTH = 2688;
	public int MAXHEIGHT = 1792;

	public int MINWIDTH = 2;
	public int MINHEIGHT = 1; 

	public int MODWIDTH = 1;
	public int MODHEIGHT = 1;

	// Minimum horizontal blanking
	public int MINEHB = 1;
	public int MAXEHB = 65535;


	public String cid;

	/**
	 * equals compares these with ==, so a change in a temperature alone makes two states unequal.
	 */
	public double boardTemp;
	public double imagerTemp;

	public int pcllock; // 1 if synced

	public int videomode; // packed lowercase letters

	public int binning;

	public int aoiLeft;
	public int aoiTop;
	public int aoiWidth;
	public int aoiHeight;

	public int testpattern;
	public int testpatred;
	public int testpatgrn;
	public int testpatblu;

	public int mirrorx;
	public int mirrory;

	// -------------------------------
	// Timings

	public double exposure; // msec
	public double framePeriod; // msec
	public int longexposure; // flag

	public int macroPeriod; // msec

	// --------------------------------
	// CamLink I/O
	public int pixelClkFreq; // MHz
	public int camlinkMode; // letter
	public int bitwindow;
	public int clk1phase;
	public int clk2phase;
	public int clk4phase;
	public int dfltclkphase; // Flag

	// -------------------------------
	// Analog parameters
	public double vmd;
	public double vvv;
	public double vsf;
	public double vbp;
	public double vpg;
	public double vpr;
	public int ovp;
	public int dfltvxx; // Flag
	public int rowtDelta;
	public int ehb; // Extra horizontal blanking

	// -------------------------------
	// rarely seen stuff
	public int scanmode; // letter
	public int shutter; // flag
	public int readmath;
	public int fourtreset; // Flag
	public int noglobalreset; // Flag

	public FomosF13State(){
		super();

		MAXWIDTH = 2688;
		MAXHEIGHT = 1792;
		MINWIDTH = 2;
		MINHEIGHT = 1;
		MODWIDTH = 1;
		MODHEIGHT = 1;
		MINEHB = 1;
		MAXEHB = 65535;


		cid = "";
		boardTemp = 0;
		imagerTemp = 0;
		pcllock = 0; // 1 if synced

		// Three letters are packed into one int by IntX.CCC, so videomode compares and copies as a
		// plain int.
		videomode = IntX.CCC('s', 's', 'c');

		binning = 0x0101;

		aoiLeft = 0;
		aoiTop = 0;
		// The default area of interest starts at 0,0 and spans the full 2688 x 1792, read from the
		// limit fields assigned just above, so those assignments must come first.
		aoiWidth = MAXWIDTH;
		aoiHeight = MAXHEIGHT;

		testpattern = 0x0;
		testpatred = 0x3f;
		testpatgrn = 0x7f;
		testpatblu = 0xff;

		mirrorx = 0;
		mirrory = 0;

		// Timings
		exposure = 30;
		// 1000.0 / 30 gives about 33.33 ms, a rate of 30 frames per second; the 30 ms exposure is
		// shorter than that period.
		framePeriod = 1000.0 / 30; // msec
		longexposure = 0;
		macroPeriod = 0; // msec

		// CAMLINK I/O

		pixelClkFreq = 40; //  MHz
		// camlinkMode and scanmode store a character code in an int ('b' is 98), so they are
		// compared with == like the other ints.
		camlinkMode = 'b';
		bitwindow = 0xC;
		clk1phase = 0;
		clk2phase = 0;
		clk4phase = 0;
		dfltclkphase = 1;

		vmd = 0.5;
		vvv = 1;
		vsf = 1.7;
		vbp = 0.9;
		vpg = 0.9;
		vpr = 0.9;

		ovp = 1;
		dfltvxx = 1;
		rowtDelta = 0;
		// This default equals MINEHB.
		ehb = 1;

		scanmode = 'a';
		shutter = 0;
		readmath = 0;
		fourtreset = 0;
		noglobalreset = 0;
		}

	// ==============================================================================
	// Equals and Copy

	public boolean equals(CameraState state) {
		if(state instanceof FomosF13State) return equals((FomosF13State) state);
		else return false;
		}

	public boolean equals(FomosF13State state) {

		boolean result;

		// cid is checked first with String.equals, so it must not be null; the constructor sets it
		// to an empty string.
		result = cid.equals(state.cid);
		if(!result) return result;

		// Doubles are compared with ==, so they must match exactly; a value that was rounded
		// differently counts as a change.
		result = (videomode == state.videomode) && (aoiLeft == state.aoiLeft)
			&& (aoiWidth == state.aoiWidth) && (aoiTop == state.aoiTop) && (aoiHeight == state.aoiHeight)
			&& (testpattern == state.testpattern) && (testpatred == state.testpatred) && (testpatgrn == state.testpatgrn) && (testpatblu == state.testpatblu)
			&& (mirrorx == state.mirrorx) && (mirrory == state.mirrory)
			&& (framePeriod == state.framePeriod) && (macroPeriod == state.macroPeriod)
			&& (exposure == state.exposure) && (longexposure == state.longexposure)
			&& (pixelClkFreq == state.pixelClkFreq) && (pcllock == state.pcllock)
			&& (boardTemp == state.boardTemp) && (imagerTemp == state.imagerTemp)
			&& (camlinkMode == state.camlinkMode)
			&& (bitwindow == state.bitwindow) && (clk1phase == state.clk1phase) && (clk2phase == state.clk2phase) && (clk4phase == state.clk4phase) && (dfltclkphase == state.dfltclkphase)
			&& (vmd == state.vmd) && (vvv == state.vvv) && (vsf == state.vsf) && (vbp == state.vbp) && (vpg == state.vpg) && (vpr == state.vpr)
			&& (ovp == state.ovp) && (ehb == state.ehb) && (dfltvxx == state.dfltvxx) && (rowtDelta == state.rowtDelta)
			&& (scanmode == state.scanmode) && (shutter == state.shutter)
			&& (readmath == state.readmath) && (fourtreset == state.fourtreset) && (noglobalreset == state.noglobalreset)
			&& (binning == state.binning);
		if(!result) return result;

		// The base-class fields are compared only after every field here has matched.
		result = super.equals(state);
		if(!result) return result;

		return true;
		}

	public void copy(CameraState from, CameraState to) {
		// Both arguments must be FomosF13State, otherwise IllegalArgumentException is thrown, even
		// when one of them is another CameraState.
		if(from instanceof FomosF13State && to instanceof FomosF13State) copy((FomosF13State) from, (FomosF13State) to);
		else throw new IllegalArgumentException();
		}

	public void copy(FomosF13State from, FomosF13State to) {
		// Copies each field that equals compares, so after copy(a, b) the two agree on all of
		// them; cid is shared as the same String reference, and the base class copies its own
		// fields last.
		to.cid = from.cid;
		to.videomode = from.videomode;
		to.binning = from.binning;

		to.aoiLeft = from.aoiLeft;
		to.aoiWidth = from.aoiWidth;
		to.aoiTop = from.aoiTop;
		to.aoiHeight = from.aoiHeight;

		to.testpattern = from.testpattern;
		to.testpatred = from.testpatred;
		to.testpatgrn = from.testpatgrn;
		to.testpatblu = from.testpatblu;

		to.mirrorx = from.mirrorx;
		to.mirrory = from.mirrory;

		to.exposure = from.exposure;
		to.framePeriod = from.framePeriod;

		to.macroPeriod = from.macroPeriod;
		to.longexposure = from.longexposure;

		to.pixelClkFreq = from.pixelClkFreq;
		to.pcllock = from.pcllock;
		to.boardTemp = from.boardTemp;
		to.imagerTemp = from.imagerTemp;

		to.camlinkMode = from.camlinkMode;
		to.bitwindow = from.bitwindow;
		to.clk1phase = from.clk1phase;
		to.clk2phase = from.clk2phase;
		to.clk4phase = from.clk4phase;
		to.dfltclkphase = from.dfltclkphase;

		to.scanmode = from.scanmode;

		to.vmd = from.vmd;
		to.vvv = from.vvv;
		to.vsf = from.vsf;
		to.vbp = from.vbp;
		to.vpg = from.vpg;
		to.vpr = from.vpr;
		to.ovp = from.ovp;
		to.ehb = from.ehb;
		to.dfltvxx = from.dfltvxx;
		to.rowtDelta = from.rowtDelta;

		to.shutter = from.shutter;
		to.readmath = from.readmath;
		to.fourtreset = from.fourtreset;
		to.noglobalreset = from.noglobalreset;

		super.copy(from, to);
		}

	}
