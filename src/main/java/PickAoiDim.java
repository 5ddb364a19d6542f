import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

/*  Widget for specifying a window as its upper-left corner plus either its lower-right corner
    (inclusive or exclusive) or its dimensions.
-*/
class PickAoiDim extends MuiPanel implements MuiInputee
{	MuiInputee notifee;
	Jpxywindow imdim;					// the permitted range
	MuiNumInput ni_nwx, ni_nwy;			// upper-left corner(s)
	MuiNumInput ni_sex, ni_sey;			// dimensions or lower-right corner(s)
	// subwidgets showing maximum dimensions for "full" button:
	MuiNumInput ni_maxsex, ni_maxsey;				
	MuiOnInput on_full;					// for setting the window to the full image
	MuiDoxInput dox_mode;				// for switching among incl lr, exc lr (or none), dim dialog modes
	MuiFlip flp_lrdim;					// dim | lr label in the horizontal layout
	MuiFlip flp_lrxdim;					// x dim | lr label in the vertical layout
	MuiFlip flp_lrydim;					// y dim | lr label in the vertical layout
	
	PickAoiDimParms parms;

	EID eidx;
	EID eidy;

	// if aoiLabel==null, labeled "AOI"
	// if imageLabel==null, labeled "Image"
	// if options contains "NoInclusive" => no inclusive lower-right option
	// if options contains "Vertical", then put corner labels to left of four text fields
	// if scale > 0, values are formatted with MoiStrLongScale
	public PickAoiDim(MuiInputee notifee, Jpxywindow imdim, Jpxywindow window, int scale,
				String units, String aoiLabel, String imageLabel, String options, int xyStep)
	{	super();
		this.notifee = notifee;
		this.imdim = (Jpxywindow) imdim.clone();
		// The mode choice is shared through the keeper and written back in muiAction when the user
		// changes it.
		this.parms = PickAoiDimParms.getKeeperCopy();
		MoiFrases ctlStrs = new MoiFrases(getClass());
		
		// set up dox mode and full buttons
		dox_mode = new MuiDoxInput(this, new RefIntVar(parms.incexlmode), -1, true, 0);
		// With NoInclusive only the exclusive and dimension modes are offered, and the exclusive
		// one is labelled "Coordinates".
		if( options.indexOf("NoInclusive")>=0 )
			dox_mode.addItem(ctlStrs, "Coordinates", EID.MODEEXCL, true);
		else
		{	dox_mode.addItem(ctlStrs, "Lower Right, Excl.", EID.MODEEXCL, true);
			dox_mode.addItem(ctlStrs, "Lower Right, Incl.", EID.MODEINCL, true);
		}
		dox_mode.addItem(ctlStrs, "Dimensions", EID.MODEDIM, true);
		on_full = new MuiOnInput(this, new RefIntVar(0), 1, 1,
			ctlStrs, "Full Size", true, true, 0);

		MoiStrLong lmsl = new MoiStrLong(10, false);
		if( scale> 0 )
			lmsl = (MoiStrLong) new MoiStrLongScale(scale);

		// establish MuiNumInputs
		ni_nwx = new MuiNumInput(this, ctlStrs, null, "Upper Left X", new RefIntVar(window.nwx),
			new MoiConstraintLong(0, Integer.MAX_VALUE),
			lmsl, new MoiIncDecLong(xyStep), MuiStyle.intWidth, 4325376);
		ni_sex = new MuiNumInput(this, ctlStrs, null, "Lower Right X", new RefIntVar(window.sex),
			new MoiConstraintLong(1, Integer.MAX_VALUE),
			lmsl, new MoiIncDecLong(xyStep), MuiStyle.intWidth, 4325376);
		// max index rendered read-only for reference:
		ni_maxsex = new MuiNumInput(this, null, null, new RefIntVar(imdim.sex),
			lmsl, 
			MuiStyle.intWidth, 0);

		ni_nwy = new MuiNumInput(this, ctlStrs, null, "Upper Left Y", new RefIntVar(window.nwy),
			new MoiConstraintLong(0, Integer.MAX_VALUE),
			lmsl, new MoiIncDecLong(xyStep), MuiStyle.intWidth, 4456448);
		ni_sey = new MuiNumInput(this, ctlStrs, null, "Lower Right Y", new RefIntVar(window .sey),
			new MoiConstraintLong(1, Integer.MAX_VALUE),
			lmsl, new MoiIncDecLong(xyStep), MuiStyle.intWidth, 4456448);
		ni_maxsey = new MuiNumInput(this, null, null, new RefIntVar(imdim.sey),
			lmsl,
			MuiStyle.intWidth, 0);
	
		ni_nwx.setUnits(ctlStrs, units);
		ni_nwy.setUnits(ctlStrs, units);
		ni_sex.setUnits(ctlStrs, units);
		ni_sey.setUnits(ctlStrs, units);
		ni_maxsex.setUnits(ctlStrs, units);
		ni_maxsey.setUnits(ctlStrs, units);

		// initialize eid stuff
		int[] bounds = {0, imdim.sex};
		int[] wind = {window.nwx, window.sex};
		eidx = new EID(this, bounds, wind, ni_nwx, ni_sex, parms.incexlmode);
		// Fresh arrays rather than reusing the first two: EID keeps references to the arrays it is
		// given, so reuse would make eidy share eidx's bounds and window.
		bounds = new int[]{0, imdim.sey};
		wind = new int[]{window.nwy, window.sey};
		eidy = new EID(this, bounds, wind, ni_nwy, ni_sey, parms.incexlmode);
					
		// layout
		if( options.indexOf("Vertical")<0 )
		{	swingSetLayout(new GridBagLayout());
			// first row contains the labels:
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				0, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Label(""), new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				0, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Label(aoiLabel!=null ? aoiLabel : "  AOI"), new Insets(0,4,0,0));		
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				0, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Label(aoiLabel!=null ? aoiLabel : "  AOI"), new Insets(0,4,0,0));		
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				0, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Label(imageLabel!=null ? imageLabel : "Image"), new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				0, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, on_full, new Insets(0,4,0,0));
			// second row contains column labels:
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Label(""), new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Label("Upper Left"), new Insets(0,4,0,0));
			flp_lrdim = new MuiFlip();
			flp_lrdim.addFlip(EID.MODEDIM, new MuiLabel(ctlStrs, "Dimensions"));
			// Every mode other than MODEDIM selects this label. setlrpanel maps INCL and EXCL to
			// ~MODEDIM.
			flp_lrdim.addFlip(~EID.MODEDIM, new MuiLabel(ctlStrs, "Lower Right"));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, flp_lrdim, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Label("Dimensions"), new Insets(0,4,0,0));
			// third and fourth rows contain fields
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				2, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Label("X"), new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				3, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Label("Y"), new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				2, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_nwx, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				3, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_nwy, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				2, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_sex, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				3, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_sey, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				2, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_maxsex, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, GridBagConstraints.RELATIVE,
				3, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_maxsey, new Insets(0,4,0,0));
			// The mode selector sits in column 4, spanning rows 1 to 3 beside the field columns.
			AwtX.gridBagAdd(this, 4,
				1, 1, 3,
				GridBagConstraints.WEST, GridBagConstraints.NONE, dox_mode, new Insets(0,4,0,0));
			// The vertical layout places no max fields and no Full Size button.
			setSize(400, 180);
		}
		else
		{	swingSetLayout(new GridBagLayout());
			// layout labels
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Label("Upper Left X"), new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Label("Upper Left Y"), new Insets(0,4,0,0));
			flp_lrxdim = new MuiFlip();
			flp_lrydim = new MuiFlip();
			flp_lrxdim.addFlip(EID.MODEDIM, new MuiLabel(ctlStrs, "Width (X)"));
			flp_lrydim.addFlip(EID.MODEDIM, new MuiLabel(ctlStrs, "Height (Y)"));
			flp_lrxdim.addFlip(~EID.MODEDIM, new MuiLabel(ctlStrs, "Lower Right X"));
			flp_lrydim.addFlip(~EID.MODEDIM, new MuiLabel(ctlStrs, "Lower Right Y"));
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, flp_lrxdim, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, flp_lrydim, new Insets(0,4,0,0));
			// column of coordinate inputs
			AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_nwx, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_nwy, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_sex, new Insets(0,4,0,0));
			AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE,
				1, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, ni_sey, new Insets(0,4,0,0));
			// mode selector
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE,
				2, 3,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, dox_mode, new Insets(0,4,0,0));
		}
		// Must follow the flip creation in either layout, since it sets whichever flips exist.
		setlrpanel();
		setRef();
	}

	/**
	 * The two max fields are display only and keep their state.
	 */
	public void setActive( boolean act, int colorMode)
	{	ni_nwx.setActive(act, colorMode);
		ni_nwy.setActive(act, colorMode);
		ni_sex.setActive(act, colorMode);
		ni_sey.setActive(act, colorMode);
		on_full.setActive(act, colorMode);
		dox_mode.setActive(act, colorMode);
	}

	/**
	 * Sets script labels and the visible flip labels for the current mode. INCL and EXCL both show
	 * the lower-right form, chosen by the ~MODEDIM key.
	 */
	void setlrpanel()
	{	if( parms.incexlmode == EID.MODEDIM )
		{	ni_sex.setScriptLabel("Width (X)");
			ni_sey.setScriptLabel("Height (Y)");
		}
		else
		{	ni_sex.setScriptLabel("Lower Right X");
			ni_sey.setScriptLabel("Lower Right Y");
		}
		// flp_lrdim exists only in the horizontal layout; the vertical layout creates the x and y
		// flips instead, so null tells which layout is in use.
		if( flp_lrdim!=null )
			flp_lrdim.setFlip(parms.incexlmode==EID.MODEDIM ? EID.MODEDIM : ~EID.MODEDIM);
		else
		{	flp_lrxdim.setFlip(parms.incexlmode==EID.MODEDIM ? EID.MODEDIM : ~EID.MODEDIM);
			flp_lrydim.setFlip(parms.incexlmode==EID.MODEDIM ? EID.MODEDIM : ~EID.MODEDIM);
		}
	}

	void setRef()
	{	ni_maxsex.setVar(new RefIntVar(imdim.sex));
		ni_maxsey.setVar(new RefIntVar(imdim.sey));
		// The Full Size button shows as on only when both axes cover the whole image.
		on_full.setVar(new RefIntVar(eidx.isFull() && eidy.isFull() ? 1 : 0));
	}
	
	// newDim changes the image dimensions.  If window is no longer within it, it will be modified
	public void setImdim( Jpxywindow newDim)
	{	imdim.setAs(newDim);
		setRef();
		int[] ibounds = {0, imdim.sex};
		int[] jbounds = {0, imdim.sey};
		eidx.setBounds(ibounds);
		eidy.setBounds(jbounds);
		// Recomputed here because setRef above ran before setBounds, which may have moved the
		// window.
		on_full.setVar(new RefIntVar(eidx.isFull() && eidy.isFull() ? 1 : 0));
	}
	public Jpxywindow getWindow()
	{	int[] xwind = eidx.getWindow();
		int[] ywind = eidy.getWindow();
		return new Jpxywindow(xwind[0], ywind[0], xwind[1], ywind[1]);
	}
	
	public Jpxywindow getImdim()
	{	return (Jpxywindow) imdim.clone();
	}
	
	public void setWindow( Jpxywindow window)
	{	int[] xwind = {window.nwx, window.sex};
		int[] ywind = {window.nwy, window.sey};
		eidx.setWindow(xwind);
		eidy.setWindow(ywind);
		setRef();
	}
	
	/////////////////////////////
	/// MuiInputee interface ///
	////////////////////////////
	
	@Override
	public void muiAction( Object mbj, Object parm, Object parm2)
	{	if( mbj.equals(on_full) )
		{	// reset window to the full image
			int[] xwind = {0, imdim.sex};
			int[] ywind = {0, imdim.sey};
			eidx.setWindow(xwind);
			eidy.setWindow(ywind);
			setRef();
			if( notifee!=null )
				notifee.muiAction(this, getWindow(), null);
			return;
		}
		else if( mbj.equals(ni_nwx) || mbj.equals(ni_sex) )
		{	eidx.muiAction(mbj, parm, null);
		}
		else if( mbj.equals(ni_nwy) || mbj.equals(ni_sey) )
		{	eidy.muiAction(mbj, parm, null);
		}
		else if( mbj.equals(dox_mode) )
		{	parms.incexlmode = dox_mode.getTheVar().get();
			PickAoiDimParms.setKeeper(parms);
			eidx.setMode(parms.incexlmode);
			eidy.setMode(parms.incexlmode);
			setlrpanel();
		}
		// Not an else branch: EID reports back through this same method with itself as source,
		// after it has handled a field change routed to it above.
		if( mbj.equals(eidx) || mbj.equals(eidy) )
		{	setRef();
			if( notifee!=null )
				notifee.muiAction(this, getWindow(), null);
		}	
	}
	
	//////////////////
	/// Internal object ////
	/////////////////
	
	// EID keeps the pair of MuiNumInputs of one axis within the image bounds.
	// modes are inclusive lower right, exclusive lower right, or dimension.
	// muiAction NI ==> legitimize, muiAction notifee
	// setMode ==> reconstrain for the new mode
	// setBounds ==> legitimize
	class EID implements MuiInputee
	{	private MuiInputee notifee;
		private int[] bounds;				// image dimensions
		/**
		 * Canonical form: start and exclusive end, matched against bounds[1] the same way isFull
		 * does.
		 */
		private int[] wind;					// canonical AOI dims
		/**
		 * Display form. INCL shows the last index, EXCL the exclusive end, DIM the width. For
		 * example, wind {10,30} is shown as 10..29, 10..30, or 10 with width 20.
		 */
		private int[] eidwind = new int[]{0,0};	// EID's window tracking the current mode
		private MuiNumInput ni_start;
		private MuiNumInput ni_end;
		private int incexlmode;
		
		/**
		 * Bit flags tested with &. If both were set, legitimize would apply both adjustments.
		 */
		private static final int START = 1;							
		private static final int END = 4;
		/**
		 * With minaoi 1, the widening step adds minendx: 1 in EXCL, 0 in INCL.
		 */
		private static final int minaoi = 1;						// minimum aoi width or height
		
		static final int MODEINCL = 1;						// lr valid
		static final int MODEEXCL = 2;						// lr valid
		static final int MODEDIM = 4;						// dim dialogue valid			


		public EID(MuiInputee notifee, int[] bounds, int[] aoi, MuiNumInput ni_start, MuiNumInput ni_end, int incexlmode)
		{	this.notifee = notifee;
			this.bounds = bounds;
			this.wind = aoi;
			this.incexlmode = incexlmode;
			toEidWind();
			this.ni_start = ni_start;
			this.ni_end = ni_end;
			legitimize(END);
			setConstraints();
			setRef();
			toWind();
		}

		public void setActive( boolean act, int colorMode)
		{	ni_start.setActive(act, colorMode);
			ni_end.setActive(act, colorMode);
		}

		private void setRef()
		{	ni_start.setVar(new RefIntVar(eidwind[0]));
			ni_end.setVar(new RefIntVar(eidwind[1]));
		}
		
		private void getRef()
		{	eidwind[0] = ((RefInt) ni_start.getTheVar()).get();
			eidwind[1] = ((RefInt) ni_end.getTheVar()).get();
		}
		
		/**
		 * Example with bounds[1]=640: start is limited to 0..639, the INCL end to 0..639, the EXCL
		 * end to 1..640, and the DIM width to 1..640.
		 */
		private void setConstraints()
		{	ni_start.setConstraints(new MoiConstraintLong(0, bounds[1]-1));
			if( incexlmode != MODEDIM )
			{	int min = incexlmode==MODEEXCL ? 1 : 0;		// lowest end value
				int max = incexlmode==MODEEXCL ? 0 : 1;		// distance of highest end value below the bound
				ni_end.setConstraints(new MoiConstraintLong(min, bounds[1]-max));
			}
			else
				ni_end.setConstraints(new MoiConstraintLong(1, bounds[1]));
		}
		
		// Dimension window reflects the eid window according to current mode
		private void toWind()
		{	wind[0] = eidwind[0];
			switch( incexlmode )
			{	case MODEINCL: wind[1] = eidwind[1]+1; break;
				case MODEEXCL: wind[1] = eidwind[1]; break;
				// Dimension mode: the exclusive end is start plus width, so start 10 with width 20
				// gives 30.
				case MODEDIM: wind[1] = eidwind[1]+eidwind[0]; break;
			}
		}
		private void toEidWind()
		{	eidwind[0] = wind[0];
			switch( incexlmode )
			{	case MODEINCL: eidwind[1] = wind[1]-1; break;
				case MODEEXCL: eidwind[1] = wind[1]; break;
				case MODEDIM: eidwind[1] = wind[1]-wind[0]; break;
			}
		}

		// ensure eidwind lies within bounds.  endonhook tells which end is held;
		// the other end is adjusted when the range does not fit.
		private void legitimize(int endonhook)
		{	if( incexlmode != MODEDIM )
			{	int minendx = incexlmode==MODEEXCL ? 1 : 0;		// lowest end value
				int maxendx = incexlmode==MODEEXCL ? 0 : 1;		// distance of highest end value below the bound

				// constrain size to avail window
				eidwind[0] = Math.max(bounds[0], eidwind[0]);
				eidwind[0] = Math.min(bounds[1]-minaoi, eidwind[0]);
				
				// constrain other end start if not min width
				eidwind[1] = Math.max(bounds[0]+minendx, eidwind[1]);
				eidwind[1] = Math.min(bounds[1]-maxendx, eidwind[1]);
				
				// if range is too narrow then increase away from end on the hook
				if(	 eidwind[0]>= eidwind[1] )
				{	if( (endonhook&START)!=0 )
						eidwind[1] = eidwind[0]+(minaoi-1+minendx);
					if( (endonhook&END)!=0 )
						eidwind[0] = eidwind[1]-(minaoi-1+minendx);
				}
			}
			// dimension mode simply has wind not exceed array (can't set wider than imdim except if offset is 0)
			else
			{	// keep start and dimension within range
				eidwind[0] = Math.max(bounds[0], eidwind[0]);
				eidwind[0] = Math.min(bounds[1]-minaoi, eidwind[0]);
				eidwind[1] = Math.min(bounds[1], eidwind[1]);
				eidwind[1] = Math.max(minaoi, eidwind[1]);
				// if aoi extends beyond range, the value not on hook must be decreased (it can be negative)
				int amount = bounds[1]-(eidwind[1]+eidwind[0]);
				if( amount < 0 )
				{	if( (endonhook&START)!=0 )
						eidwind[1] += amount;			// amount is negative
					if( (endonhook&END)!=0 )
						eidwind[0] += amount;
				}
			}
		}
		
		// bounds change: legitimize with the end held
		public synchronized void setBounds( int[] bounds)
		{	this.bounds = bounds;
			legitimize(END);
			setConstraints();
			setRef();
			toWind();
		}
	
	
		// this one assumes the value is legitimate.
		public int[] getWindow() {return wind;}
		public int[] getBounds() {return bounds;}
		
		public synchronized boolean isFull()
		{	return wind[0]==bounds[0] && wind[1]==bounds[1];
		}
		
		// sets the canonical window and legitimizes it with the end held
		public synchronized void setWindow( int[] wind)
		{	this.wind = wind;
			toEidWind();
			legitimize(END);
			setConstraints();
			setRef();
			toWind();
		}
		
		/////////////////////////////
		/// MuiInputee interface ///
		////////////////////////////
		
		@Override
		public void muiAction( Object mbj, Object parm, Object parm2)
		{	boolean notify = false;
			// The notification is sent after the lock is released. The outer callback calls
			// synchronized isFull on both axes, and this axis is not held while it does.
			synchronized( this )
			{	int endonhook = 0;
				if( mbj.equals(ni_start) )
					endonhook = START;
				if( mbj.equals(ni_end) )
					endonhook = END;
				// Events from any other source change nothing and send no notification.
				if( endonhook != 0 )
				{	getRef();
					legitimize(endonhook);
					toWind();
					setRef();
					notify = true;
				}
			}
			if( notify && notifee!=null )
				notifee.muiAction(this, wind, null);
		}
		
		public synchronized void setMode( int mode)
		{	this.incexlmode = mode;
			// The canonical window is left untouched. Only the display values and limits follow
			// the new mode.
			toEidWind();
			setConstraints();
			setRef();

		}
	}
}
