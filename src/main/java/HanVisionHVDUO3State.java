/*
 * Holds one camera model's settings as public fields with defaults, and lets other code compare,
 * duplicate and transfer them. equals(CameraState) passes to the typed equals only when the
 * argument is this same class. The typed equals checks each field declared here and then defers to
 * CameraState's comparison. clone gives the copy its own xyzcoef and threshold arrays. copy writes
 * each field from source to destination, fills the destination's existing arrays element by
 * element, and finishes with the inherited fields.
 */
import java.io.Serializable;

class HanVisionHVDUO3State extends CameraState implements Serializable {

	public String version = "";
	public String release = "";

	/**
	 * Built from three characters by IntX.CCC; after that it is only compared and copied as a
	 * plain int.
	 */
	public int scanmode = IntX.CCC ('r', 's', 'c');
	/**
	 * Modes are stored as character codes, so 'n' holds the int 110 and comparisons are plain int
	 * tests.
	 */
	public int displaymode = 'n';
	public int expmode = 'c';

	public int flash = 0;
	public int iris = 0;

	public double exposure = 100;

	/**
	 * Static constants are set before instance fields, so the area of interest starts at the full
	 * 2268 by 1512 from the origin.
	 */
	public int aoiWidth = MAXWIDTH;
	public int aoiHeight = MAXHEIGHT;
	public int aoiTop = 0;
	public int aoiLeft = 0;

	public int binning = 0x0101;
	public int subsample = 0x0101;
	public int samplex = 1;
	public int sampley = 1;
	public int bits = 10;
	public int gain = 1;

	public double v1 = 1.5;		// cropped, binned and subsampled
	public double v2 = 1.5;		// cropped, subsampled, only
	public double v3 = 1.5;		// cropped, only
	public double v4 = -0.6;			// normal
	public double v5 = 0.2;		// 1.5x lutgain

	public int vset = 0;				// CAMERA calibration settings

	/**
	 * Nine coefficients set out as three rows of three, defaulting to the identity matrix; equals
	 * and copy touch exactly indices 0 to 8, so the array must keep length nine.
	 */
	public double xyzcoef[] = {			// XYZ color conversion
	1.0, 0.0, 0.0,	
	0.0, 1.0, 0.0,	
	0.0, 0.0, 1.0,
	};

	public int xyzenable = 1;			// XYZ controls
	public int xyzset = 0;				// DRIVER calibration setting
	public int colenable = 1;			// COLOR controls
	public int dfsenable = 1;			// DETAIL SEPERATION
	public int lutenable = 1;			// LUT controls

	/**
	 * equals and copy read exactly indices 0 to 2, so a shorter array makes them throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public int threshold[] = new int[] {
		255,
		255,
		255,
		};

	public int enableXYZControls = 1;	// Enable XYZ control in simple dialog
	public int autoDarkImage = 1;		// Always download dark image

	/**
	 * Replaces the inherited ctrlmode and timeout defaults for this model.
	 */
	public HanVisionHVDUO3State() {
		ctrlmode = MINUPLOAD;
		timeout = 1000;
	}

	/**
	 * Returns false for any other CameraState subclass, even one whose inherited fields match.
	 */
	public boolean equals (CameraState s) {
		if (s instanceof HanVisionHVDUO3State)
			return equals ((HanVisionHVDUO3State) s);
		return false;
	}

	/**
	 * Doubles are compared with !=, so only exact matches count, and a NaN exposure makes a state
	 * unequal even to its own clone; a null argument throws NullPointerException.
	 */
	public boolean equals (HanVisionHVDUO3State s) {
		if (
			!version.equals(s.version) ||
			!release.equals(s.release) ||
			scanmode != s.scanmode ||
			displaymode != s.displaymode ||
			expmode != s.expmode ||
			flash != s.flash ||
			iris != s.iris ||
			exposure != s.exposure ||
			aoiWidth != s.aoiWidth ||
			aoiHeight != s.aoiHeight ||
			aoiTop != s.aoiTop ||
			aoiLeft != s.aoiLeft ||
			binning != s.binning ||
			subsample != s.subsample ||
			samplex != s.samplex ||
			sampley != s.sampley ||
			bits != s.bits ||
			gain != s.gain ||
			v1 != s.v1 ||
			v2 != s.v2 ||
			v3 != s.v3 ||
			v4 != s.v4 ||
			v5 != s.v5 ||
			vset != s.vset ||
			threshold[0] != s.threshold[0] ||
			threshold[1] != s.threshold[1] ||
			threshold[2] != s.threshold[2] ||
			xyzcoef[0] != s.xyzcoef[0] ||
			xyzcoef[1] != s.xyzcoef[1] ||
			xyzcoef[2] != s.xyzcoef[2] ||
			xyzcoef[3] != s.xyzcoef[3] ||
			xyzcoef[4] != s.xyzcoef[4] ||
			xyzcoef[5] != s.xyzcoef[5] ||
			xyzcoef[6] != s.xyzcoef[6] ||
			xyzcoef[7] != s.xyzcoef[7] ||
			xyzcoef[8] != s.xyzcoef[8] ||
			xyzset != s.xyzset ||
			xyzenable != s.xyzenable ||
			colenable != s.colenable ||
			dfsenable != s.dfsenable ||
			lutenable != s.lutenable ||
			autoDarkImage != s.autoDarkImage ||
			enableXYZControls != s.enableXYZControls
		)
			return false;
		// The inherited fields are checked only after every field declared here matches.
		return super.equals (s);
	}

	public Object clone() {
		HanVisionHVDUO3State c = (HanVisionHVDUO3State) super.clone();
		// Without these two lines, if the superclass clone copies fields shallowly, the clone and
		// the original would share arrays and editing one would change the other.
		c.xyzcoef = xyzcoef.clone();
		c.threshold = threshold.clone();
		return c;
	}
 
	/**
	 * The receiver is ignored; only the two arguments matter, and a mismatched type on either side
	 * throws IllegalArgumentException.
	 */
	public void copy (CameraState ss, CameraState ds) {
		if (ss instanceof HanVisionHVDUO3State && ds instanceof HanVisionHVDUO3State)
			copy ((HanVisionHVDUO3State) ss, (HanVisionHVDUO3State) ds);
		else
			throw new IllegalArgumentException();
	}

	public void copy (HanVisionHVDUO3State s, HanVisionHVDUO3State d) {
		d.version = s.version;
		d.release = s.release;
		d.scanmode = s.scanmode;
		d.displaymode = s.displaymode;
		d.expmode = s.expmode;
		d.flash = s.flash;
		d.iris = s.iris;
		d.exposure = s.exposure;
		d.aoiWidth = s.aoiWidth;
		d.aoiHeight = s.aoiHeight;
		d.aoiTop = s.aoiTop;
		d.aoiLeft = s.aoiLeft;
		d.binning = s.binning;
		d.subsample = s.subsample;
		d.samplex = s.samplex;
		d.sampley = s.sampley;
		d.bits = s.bits;
		d.gain = s.gain;
		d.v1 = s.v1;
		d.v2 = s.v2;
		d.v3 = s.v3;
		d.v4 = s.v4;
		d.v5 = s.v5;
		d.vset = s.vset;
		// Elements are copied into d's own arrays, so d never ends up sharing s's arrays.
		d.threshold[0] = s.threshold[0];
		d.threshold[1] = s.threshold[1];
		d.threshold[2] = s.threshold[2];
		d.xyzcoef[0] = s.xyzcoef[0];
		d.xyzcoef[1] = s.xyzcoef[1];
		d.xyzcoef[2] = s.xyzcoef[2];
		d.xyzcoef[3] = s.xyzcoef[3];
		d.xyzcoef[4] = s.xyzcoef[4];
		d.xyzcoef[5] = s.xyzcoef[5];
		d.xyzcoef[6] = s.xyzcoef[6];
		d.xyzcoef[7] = s.xyzcoef[7];
		d.xyzcoef[8] = s.xyzcoef[8];
		d.xyzset = s.xyzset;
		d.xyzenable = s.xyzenable;
		d.colenable = s.colenable;
		d.dfsenable = s.dfsenable;
		d.lutenable = s.lutenable;
		d.autoDarkImage = s.autoDarkImage;
		d.enableXYZControls = s.enableXYZControls;
		// The inherited fields go last, after this class's fields are in place.
		super.copy (s, d);
	}


	public static final int MAXWIDTH = 2268;
	public static final int MAXHEIGHT = 1512;
	public static final int MODHEIGHT = 1;
	public static final int MODWIDTH = 1;

}
