/*
 * Keeps white balance settings: scalar modes and limits, a list of saved configurations (WBC), a
 * working configuration, and the calibration grid and window geometry. One shared keeper instance
 * is created at class load and passed to parmsListAndLoad. Callers read it through getKeeperCopy,
 * which deep-clones it, and replace it through setKeeper or setParmsSaveee. The clone keeps the
 * link between the working configuration and the list: if theWbc is a list entry, the copy's
 * theWbc is the copied entry, not a separate object.
 */
import java.io.Serializable;
import java.util.Vector;

class PIXCIDXXWhiteBalanceParms extends MuiParms 
	implements Cloneable, Serializable {

	static final int PREDEFMODEBASE = 10000;
	static final int MAXSATURATION = 10;
	static final int MAXBRIGHTNESS = 10;
    public int wbmode = 0;
    public int brighttargetmode = 103;
    public int blacktargetmode = 48;
    public int updatefields = 2;
    public int hysteresis = 10;
    public int aoisample = 10;
    public int calibop = 119;
    public int caliblive = 0x73;
    public int calibchart = IntX.CC(67, 67);
    public double updateperiod = 50.0;
    /* Saved white balance configurations */
    Vector wbclist = new Vector();
    /* Working configuration */
    WBC theWbc = new WBC();	
	/* Calibration geometry */
	GraphicRectArray calibgrid24 = 
		new GraphicRectArray(new Jpxyd( 10.0, 10.0 ),
			10.0, 10.0, 0.0, 1, 6, 4, 20.0, 20.0 );
	GraphicRectArray calibgrid24l = 
		new GraphicRectArray(new Jpxyd( 10.0, 10.0 ),
			10.0, 10.0, 0.0, 1, 24, 1, 20.0, 20.0 );
	GraphicRectArray calibgrid240 = 
		new GraphicRectArray(new Jpxyd( 10.0, 10.0 ),
			10.0, 10.0, 0.0, 1, 20, 12, 20.0, 20.0 );
	GraphicWindow calibwind = 
		new GraphicWindow(new Jpxyd( 256.0, 256.0 ), 
			512.0, 512.0 );
	GraphicWindow calibauto = 
		new GraphicWindow(new Jpxyd( 256.0, 256.0 ), 
			512.0, 512.0 );
	Jpxywindow calibimdim = new Jpxywindow(0, 0, 1024, 1024);


	/* One saved white balance configuration: color matrices,
	 * image adjustment settings and optional camera state.
	 */
	class WBC implements Cloneable, Serializable {
    	Kpxvidimage vidimage = new Kpxvidimage();
    	CameraState camstate = null;
		/**
		 * All three matrices are 5 by 5. clone walks rows by the length of row 0 of csfromrgb, and
		 * equals walks all three by the shape of csintorgb, so all three must stay the same square
		 * size.
		 */
		double csintorgb[][] = new double[5][5];
		double csfromrgb[][] = new double[5][5];
		double ccintorgb[][] = new double[5][5];
		String label = "";
		int saturation = 100;
		int brightness = 100;
		int auto = 0;
		int customid = 0;
		
		public WBC() {
			vidimage.wb.mode = 0;
			vidimage.no.mode = 0;
			vidimage.wb.gamma[0][0] = 1000;
			vidimage.cs.scale = 4096;
		}

		@Override
		public Object clone () {
			WBC newwbc;
			try { newwbc = (WBC) super.clone();
				newwbc.vidimage = (Kpxvidimage) vidimage.clone();
				newwbc.csintorgb = csintorgb.clone();
				newwbc.csfromrgb = csfromrgb.clone();
				newwbc.ccintorgb = ccintorgb.clone();
		    	for (int i = 0; i < newwbc.csfromrgb[0].length; i++) {
					newwbc.csintorgb[i] = csintorgb[i].clone();
					newwbc.csfromrgb[i] = csfromrgb[i].clone();
					newwbc.ccintorgb[i] = ccintorgb[i].clone();
				}
		    	// A null camstate stays null in the copy, because the field-by-field copy from
		    	// super.clone already carries the null.
		    	if (camstate != null) {
					newwbc.camstate = (CameraState) camstate.clone();
				}
		    	return (newwbc);
			} catch (CloneNotSupportedException e) {
			  // WBC implements Cloneable, so super.clone does not throw here and this branch is
			  // not reached in practice.
			  throw new InternalError();
			}
		}

		/**
		 * This overloads Object.equals rather than overriding it, so Vector.indexOf and other
		 * collection lookups do not use it. Matrix entries are compared with !=, so an entry
		 * holding NaN never matches, while 0.0 matches -0.0.
		 */
		public boolean equals (WBC wbc) {
			for (int row = 0; row < csintorgb.length; row++) {
				for (int column = 0; column < csintorgb[row].length; column++) {
					if (csintorgb[row][column] != wbc.csintorgb[row][column]) {
						return (false);
					}
					if (csfromrgb[row][column] != wbc.csfromrgb[row][column]) {
						return (false);
					}
					if (ccintorgb[row][column] != wbc.ccintorgb[row][column]) {
						return (false);
					}
				}
			}
			if (!vidimage.equals(wbc.vidimage)) {
				return (false);
			}
			// Two null camstates count as equal; exactly one null makes the configurations differ.
			if (camstate != null && wbc.camstate == null) {
				return (false);
			}
			if (camstate == null && wbc.camstate != null) {
				return (false);
			}
			if (camstate != null && wbc.camstate != null &&
					!camstate.equals(wbc.camstate)) {
				return (false);
			}
			if (!label.equals(wbc.label)) {
				return (false);
			}
			if (saturation != wbc.saturation || brightness != wbc.brightness
					|| auto != wbc.auto || customid != wbc.customid) {
				return (false);
			}
			return (true);
		}

    }

	/**
	 * Leaves wbclist empty; the keeper is built this way.
	 */
	public PIXCIDXXWhiteBalanceParms() {
	}

	/* Seeds the configuration list with a default entry
	 * using identity color matrices.
	 */
	public PIXCIDXXWhiteBalanceParms(boolean isstate) {
		super();
		// Field initializers run before this body, so wbclist is a new empty Vector here and the
		// default entry is added to it.
		if (wbclist.size() == 0) {
			WBC wbc;
			wbc = new WBC();
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.saturation = 100;
			wbc.vidimage.wb.mode = 3;
			wbc.vidimage.wb.brightreference[0][0] = 1000;
			wbc.vidimage.wb.brightreference[0][1] = 1000;
			wbc.vidimage.wb.brightreference[0][2] = 1000;
			wbc.vidimage.wb.brighttarget[0][0] = 1000;
			wbc.vidimage.wb.brighttarget[0][1] = 1000;
			wbc.vidimage.wb.brighttarget[0][2] = 1000;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.vidimage.wb.gamma[0][1] = 1000;
			wbc.vidimage.wb.gamma[0][2] = 1000;
			wbc.vidimage.wb.gamma[1][0] = 1000;
			wbc.vidimage.wb.gamma[1][1] = 1000;
			wbc.vidimage.wb.gamma[1][2] = 1000;
			PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.csintorgb);
			PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.csfromrgb);
			wbclist.addElement(wbc);
		}
	}

	/* Deep copy: the calibration geometry and each saved
	 * configuration are cloned as well.
	 */
	@Override
	public Object clone () {
		PIXCIDXXWhiteBalanceParms newparms;
		int elempos;

		// Each reference field below is replaced with its own clone, so the copy shares no
		// geometry, list or configuration with this object.
		newparms = (PIXCIDXXWhiteBalanceParms) super.clone();
		newparms.wbclist = new Vector();

		newparms.calibgrid24 = 
			(GraphicRectArray) calibgrid24.clone();
		newparms.calibgrid24l = 
			(GraphicRectArray) calibgrid24l.clone();
		newparms.calibgrid240 = 
			(GraphicRectArray) calibgrid240.clone();
		newparms.calibwind = 
			(GraphicWindow) calibwind.clone();
		newparms.calibauto = 
			(GraphicWindow) calibauto.clone();
		newparms.calibimdim = (Jpxywindow) calibimdim.clone();
		// Cloned up front for the case where theWbc is not in the list; the loop replaces it when
		// it is.
		newparms.theWbc = (WBC) theWbc.clone();
		try {
			// If the list shrinks while this loop runs, elementAt throws
			// ArrayIndexOutOfBoundsException and the loop stops early.
			for (elempos = 0; elempos < wbclist.size(); elempos++) {
				WBC elemval = (WBC) wbclist.elementAt(elempos);
				WBC elemcopy = (WBC) elemval.clone();
				newparms.wbclist.addElement(elemcopy);
				// A working configuration that is a list entry stays that entry in the copy.
				if (elemval == theWbc)
					newparms.theWbc = elemcopy;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			/* Keep the entries copied so far */;
		}
		return (newparms);
	}

	/**
	 * Built with the no-argument constructor, so its configuration list starts empty.
	 */
	private static PIXCIDXXWhiteBalanceParms keeper = 
		new PIXCIDXXWhiteBalanceParms();

	/* Register the keeper with the parms list */
	static {
		parmsListAndLoad(keeper);
	}

	/**
	 * Returns the keeper itself, not a copy, so changes made through it reach every later
	 * getKeeperCopy.
	 */
	@Override
	public Object getParmsSaveee() {
		return (keeper);
	}

	@Override
	public void setParmsSaveee(Object obj) {
		// An object of another type fails the cast with ClassCastException, and keeper stays
		// unchanged.
		keeper = (PIXCIDXXWhiteBalanceParms) obj;
	}

	public static void setKeeper (PIXCIDXXWhiteBalanceParms obj) {
		keeper = obj;
	}

	public static PIXCIDXXWhiteBalanceParms getKeeperCopy() {
		// Deep copy, so callers can edit the result without touching the keeper.
		return ((PIXCIDXXWhiteBalanceParms) keeper.clone());
	}

}
