/*
 * Builds and shows an adjust panel for a line-scan camera and keeps three copies of the settings
 * in step: the widget values held in adjstate, a camera state edited by the embedded
 * CMOSIcisControl, and the frame grabber format (PRINC, exsync, prin, MWETS, vidres). The
 * constructor loads per-unit state from the static keeper, works on clones of it, binds widgets to
 * adjstate fields, lays them out on cards and shows the panel. formatToCameraAndWidgets decodes
 * grabber registers into adjstate, while widgetsToCameraAndFormat and cameraToFormatAndWidgets
 * encode adjstate back, using ratecalc to turn exposure and line rate into counts and a divisor.
 * dispose writes camera state, serial parameters and a clone of adjstate back to keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
	User interface for adjust parameters of CMOS ICIS cameras.
 */
class PIXCIDXXCMOSIcisAdjust extends XCAPCaptureAdjustPanel implements MuiInputee { 

	/**
	 * Holds the keeper instance current when this panel was created; a later setParmsSaveee that
	 * replaces the static keeper does not change this field.
	 */
	final PIXCIDXXCMOSIcisParms keeper = PIXCIDXXCMOSIcisParms.keeper;
	/**
	 * Mirrors the camera control's trigger source; muiAction forwards each change to
	 * pan_camctrl.lst_trigSource.
	 */
	MuiListInput lst_trigSource;
	
	/**
	 * Bound to adjstate fields at construction; getMuiInput copies their values back into adjstate
	 * and setMuiInput pushes adjstate into them.
	 */
	MuiNumInput ni_linerate, ni_exposure, ni_ydim;
	MuiListInput lst_triginput, lst_vertinput;
	MuiDoxInput dox_linemode;
	
	 
	/**
	 * Type of this adjust panel.
	 */
    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }
    
	/**
	 * model picks the linemode tooltip and whether async snapping zeroes voffset; submodel picks
	 * the name given by cameraName.
	 */
	int submodel, model;
	/**
	 * Adjust parameters of this panel; saved to the keeper on dispose.
	 */
	PIXCIDXXCMOSIcisState adjstate = null;
	
	/*
	 * MUI Widgets
	 */
	MuiCard card, card0;
	CMOSIcisControl pan_camctrl;  
	MuiBoxN box_trig;

	/**
	 * flg_opt bit 1 discards saved camera and adjust states, bit 4 rebuilds the serial parameters,
	 * and bit 0x40 hides the control's show-and-tell and defers setHooks to the override below.
	 */
	public PIXCIDXXCMOSIcisAdjust(MuiFrame parent, Kpxlib kpxlib,
			VideoImageObj imager, ImageVorkerVideo imgThread, 
			int flg_opt, int model, int submodel, String strModel ) {
		super(parent, kpxlib, imager, imgThread, true, flg_opt);
		
		// Grab camera configurations, if any.
		this.submodel = submodel;
		this.model = model;
		if ((flg_opt & 1) != 0 ||
				keeper.camstate[getUnitID()] == null) {	
			keeper.camstate[getUnitID()] = new CMOSIcisState();
		}
		// Adjust state is cloned from keeper, so edits stay off the kept copy until dispose stores
		// a clone; captadjparms shares the same object with the superclass.
		if ((flg_opt & 1) != 0 ||
				keeper.adjstate[getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXCMOSIcisState();
		else
			captadjparms = adjstate = (PIXCIDXXCMOSIcisState) 
				keeper.adjstate[getUnitID()].clone();
		
		// Serial parameters are rebuilt on option bit 4 or when none are kept. Otherwise the kept
		// port is reopened when there is an imager and the camera's ctrlmode isn't OFFLINE.
		if ((flg_opt & 4) != 0 ||
				keeper.camlinkparm[getUnitID()] == null)
			keeper.camlinkparm[getUnitID()] = 
				new KxclibCamLinkSerialControlParms(imager != null);
		else {
			// With no imager the port is left as it was, because the control below gets null
			// serial objects instead.
			if (imager != null) {
				// Turn on serial port, depending on the camera's control mode.
				if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
					keeper.camlinkparm[getUnitID()].open = 1;
			}
		}
		
		// The camera control edits this clone, and dispose takes its state back from the control.
		camstate = (CMOSIcisState) keeper.camstate[getUnitID()].clone();
		
		/*
		 * Now set up panel
		 */
		camctrl = pan_camctrl = new CMOSIcisControl(this, 
			(CMOSIcisState) this.camstate, 
			(imager == null) ?  nullPxlibCameraLinkSerialControlParms() :
				keeper.camlinkparm[getUnitID()],
			strModel,
			cameraName(submodel),
			(imager == null) ? nullPxlibCameraLinkSerialControl() :
				new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
			(flg_opt & 0x40) != 0 ? 
					CameraControlPanel.NOSHOWANDTELL : 0x0);

		/*
		 * Prepare MUI items
		 */

		MoiFrases frases = new MoiFrases(getClass());
		
		// Item values 105 and 101 are the same codes that setMuiDisable and
		// formatToCameraAndWidgets test for Internal and External.
		lst_trigSource = new MuiListInput(this, 
				new RefIntVar(((CMOSIcisState) camstate).trigSource), 
				frases,
				"Camera Trigger Source",
				MuiStyle.intWidth, true, 32);
		lst_trigSource.addItem(frases, "Internal", 105);
		lst_trigSource.addItem(frases, "External", 101);
		lst_trigSource.fixVar();
		lst_trigSource.setTip(frases, 
				"Camera's operating mode; a duplicate of the Trigger Source control for " +
				"convenience. See the CMOS Sensor camera's manual for more information." );	

		lst_triginput = new MuiListInput(this,
				new RefIntVar(adjstate.triginput),
				frases, 
				"H Trigger Input", 
				MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(frases, "None", 110);
	    lst_triginput.addItem(frases, "Rising Edge", 43);
	    lst_triginput.addItem(frases, "Falling Edge", 45);
	    lst_triginput.fixVar();

	    lst_triginput.setTip(frases,
	    		"In camera modes where initiation of each line exposure is " +
	    		"controlled externally (to the camera), how each single " +
	    		"exposure is to be initiated: periodically by the frame " +
	    		"grabber, by the rising edge of an H Valid signal, or the " +
	    		"falling edge of an H Valid signal.");
	   
	    lst_vertinput = new MuiListInput(this,
	    		new RefIntVar(adjstate.vertinput),
	    		frases, "V Drive", MuiStyle.intWidth, true, 32);
	    lst_vertinput.addItem(frases, "Mastered", 109);
	    lst_vertinput.addItem(frases, "Slaved", 115);
	    lst_vertinput.fixVar();
	    
	    lst_vertinput.setTip(frases,
	    		"Whether each group of lines is captured as an image: periodically, " +
	    		"or only when the Frame Valid signal is asserted.");
	    
	    // Line rate is limited to 0.003 through 58000 per second.
	    ni_linerate = 
	    	new MuiNumInput(this, frases,
				"Controlled Line Rate", null, 
				new RefDblVar(adjstate.linerate),
				new MoiConstraintDblFreq(0.003, 58000.0),
				new MoiStrDblFreq(102, 3, 
						MuiStyle.intWidth, 786438, 
						262144, 262144), 
				new MoiIncDecDbl(1.0), MuiStyle.intWidth, 
				-1069481952);
	    ni_linerate.setTip(frases, 
	    		"In camera modes where the initiation of each exposure " +
	    		"is controlled externally (to the camera) and where the " +
	    		"frame grabber is generating periodic exposure pulses, " +
	    		"the period, or rate, of the exposure pulses."); 
	    
	  
	    // The upper bound works out as 4 × 128 × 65536 / 62.5 = 536870.912, in the same units as
	    // adjstate.exposure, which ratecalc treats as microseconds.
	    ni_exposure =
	    	new MuiNumInput(this, frases,
	    			"Controlled Exposure", null, 
	    			new RefDblVar(adjstate.exposure),
					new MoiConstraintDblTime(0.064,
							4.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 62.5),
					new MoiStrDblTime(102, 3, 
							MuiStyle.intWidth, 15, 
							1, 1), 
					new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481952);
	    ni_exposure.setTip(frases,
	    		"In camera modes where the duration of each exposure is " +
	    			"controlled externally (to the camera) and by the " +
	    			"frame grabber, the duration of the exposure pulses."); 

	    // Accepts any positive int, 1 to 2147483647 lines.
	    ni_ydim = 
	    	new MuiNumInput(this, frases, 
	    			"Lines per Image", null, 
	    			new RefIntVar(adjstate.ydim), 
	    			new MoiConstraintLong(1L, 2147483647L),
	    			new MoiStrLong(10),
	    			new MoiIncDecLong(1L),
	    			MuiStyle.intWidth, 4259872);
	    
	    ni_ydim.setTip(frases,
	    		"The number of consecutive camera lines that are collected " +
	    		"and thus the height of the image.");

	    // Only active when V Drive is Mastered (109); see setMuiDisable.
	    dox_linemode = new MuiDoxInput(this, 
	    			new RefIntVar(adjstate.linemode),
	    			-1, true, 131072);
	    dox_linemode.addItem(frases, "Snap Sync @ Counter", 
	    			99, true);
	    dox_linemode.addItem(frases, "Snap Async @ Counter", 
	    			115, true);
	    dox_linemode.fixVar();
	    
	    // Both tooltips share the same text; the second adds a caution for models outside the
	    // CL2E1 series.
	    if (fpgaCL2E1Series(model))
	    	dox_linemode.setTip(frases, "In Mastered mode, upon clicking Snap: " +
	    			"wait for the current counter of 'Lines per Image' to expire " +
	    			"before starting to capture, or start capturing immediately." );
	    else 
		    dox_linemode.setTip(frases, "In Mastered mode, upon clicking Snap: " +
		    			"wait for the current counter of 'Lines per Image' to expire " +
		    			"before starting to capture, or start capturing immediately. " +
		    			"The 'Async' feature may not be available on older frame grabbers, " +
		    			"with no indication via software as to whether the feature is " +
		    			"actually available." );

	    addLineScanYdimWidget(frases);
	    addOrientWidget(frases);
	    
	    // Loads adjstate from the new widgets before setMuiDisable reads adjstate.vertinput and
	    // triginput.
	    getMuiInput( null);
		
	    // Runs before card and card0 exist, which is why setMuiDisable checks them for null before
	    // switching cards.
	    setMuiDisable(this.camstate);
	    
		/*
		 * Now lay out... 
		 */
	    MuiBoxN pan_card;
	    box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
		    			3407872);

		AwtX.gridBagAdd(box_trig, 0, -1, 
				1, 1, GridBagConstraints.EAST, lst_trigSource);
		AwtX.gridBagAdd(box_trig, 0, -1, 
				1, 1, GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 
				1, 1, GridBagConstraints.EAST, ni_exposure);
		
		AwtX.gridBagAdd(box_trig, 0, -1, 
				1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 
				1,1, GridBagConstraints.EAST, lst_vertinput);
		AwtX.gridBagAdd(box_trig, 0, -1, 
				1,1, GridBagConstraints.EAST, dox_linemode);
		
	    pan_card = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
	    AwtX.gridBagAdd(pan_card, 
				0, -1, 
				1, 1, 
				GridBagConstraints.EAST, 
				ni_linescanydim);
	    MuiBoxN box_proc = new MuiBoxN(frases, "Processing", new GridBagLayout(), 3407872);
	    AwtX.gridBagAdd(box_proc, 
				0, -1, 
				1, 1, 
				GridBagConstraints.EAST, 
				lst_orient);
	    
	    /*card0 contains the buffers control,
	     * a card with trigger configurations
	     * and a card with the resolution
	     */
	    card0 = new MuiCard(393216);
	    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	    card0.addCard(frases, "Trig", "Capt Trig", box_trig);
	    card0.addCard(frases, "Res", "Capt Res", pan_card);
	    
	    /*card is the main section of our panel:
	     * Capture: live camera grabbing,
	     * 			buffers, trigger configurations, resolution
	     * Proc: image orientation
	     * Ffc: flat field corrections
	     * Preset: saved settings
	     */
	    card = new MuiCard(1310720);
	    // The "Capt" and "Trig" card names are the ones setMuiDisable selects when a trigger
	    // control becomes active.
	    card.addCard(frases, "Capt", 
	    		new MuiBox1(frases, "Capture", 
	    				new MuiBorderPanel(null, null, card0, null, box_live))); 
	    card.addCard(frases, "Proc", box_proc);
	    card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases, "Flat Field Correction", 
	    		pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, imager, imgThread,
	            		4))); 
	    card.addCard(frases, "Preset", pan_saved);
	    swingSetLayout(new BorderLayout());
	    // Without an imager the title falls back to the board name.
	    swingAdd("Center", new MuiBox1((imager == null) ? kpxlib.getBoardName() :
	    	kpxlib.modelName(kpxlib.getConfModel(imager.getUnitID()), true), card));
	    swingAdd("East", new MuiBox1(strModel, pan_camctrl));
	    this.pack();
	    setDefaultLocation( );
	    this.setVisible(true);
		// With option 0x40 the superclass hooks are set later through the overridden setHooks,
		// which first calls showAndTell.
		if ((flg_opt & 0x40) == 0)
			super.setHooks();
	}



	@Override
	protected void setHooks() {
	    // showAndTell runs only when option 0x40 deferred it in the constructor.
	    if (((_options & 0x40) != 0) && 
	    	(pan_camctrl instanceof CMOSIcisControl))	
			pan_camctrl.showAndTell();
		super.setHooks();
	}


	@Override
	public void dispose() {
		
		// Keeper is updated only when the camera control was built; otherwise the kept entries
		// stay unchanged.
		if (pan_camctrl != null) {
			// If the control returns a state of another type, the cast fails and the previously
			// kept camera state stays.
			try {
				keeper.camstate[getUnitID()] = (CMOSIcisState)
					pan_camctrl.getCameraState();
			}
			catch (ClassCastException e) {}
			// The kept serial parameters are replaced only when the control's object has exactly
			// the same runtime class as the kept one.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					keeper.camlinkparm[getUnitID()].getClass().getName())) {
				keeper.camlinkparm[getUnitID()] = 
						(KxclibCamLinkSerialControlParms) 
						pan_camctrl.getRS232Parms();
			}
			
			// Stores a clone, so the kept adjust state is not tied to this panel's object.
			keeper.adjstate[getUnitID()] = (PIXCIDXXCMOSIcisState)
				adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
    }

    /**
     * Snap the parameters of the trigger widgets.
     */
	@Override
	protected void snapExsyncParameters(RefString ret, 
			Object[] args) {
		snapParameters(ret, args, box_trig, lst_trigSource);
	}

	@Override
	void getMuiInput( Object src) {
		// adjstate is filled before the superclass call, so it sees the current widget values.
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.linemode = dox_linemode.getTheVar().get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
		super.getMuiInput( src);
	}

	@Override
	void setMuiInput( ) {
		// Reverse of getMuiInput: pushes adjstate and the camera trigger source into the widgets.
		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		dox_linemode.updateVar(adjstate.linemode);
		lst_trigSource.updateVar(((CMOSIcisState) camstate).trigSource);
		super.setMuiInput( );
	}

    /** 
     * Enable or disable the widgets consistent with the camera state.
     */
	@Override
    void setMuiDisable(CameraState camera, Kpxvidstate format) { 
		CMOSIcisState ci = (CMOSIcisState) camera;
		lst_trigSource.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		
		// Sync/Async snap mode only applies when V Drive is Mastered (109).
		dox_linemode.setActive(adjstate.vertinput == 109, 0);

	    boolean wasactive;
	    wasactive = ni_linerate.getActive();
	    
	    // Line rate is editable only with External trigger (101) and H Trigger Input None (110),
	    // since an edge-triggered line has no grabber-set period.
	    ni_linerate.setActive(pan_camctrl.isChannelOpenOrOffline() && 
	    		(adjstate.triginput == 110) &&  
	    		(ci.trigSource == 101), 0);
	    boolean wasactive1;
	    wasactive1 = ni_exposure.getActive();
	    // Exposure additionally requires the camera's exposure source to be External (101).
	    ni_exposure.setActive(pan_camctrl.isChannelOpenOrOffline()&& 
	    		(ci.trigSource == 101) && 
	    		(ci.expSource == 101), 0);
	    boolean wasactive2;
	    wasactive2 = lst_triginput.getActive();
	    lst_triginput.setActive(pan_camctrl.isChannelOpenOrOffline() && 
	    		(ci.trigSource == 101), 0);
	    
	    // Show the trigger card when one of its controls became active
	    if ((!wasactive && ni_linerate.getActive()) || 
	    		(!wasactive1 && ni_exposure.getActive()) || 
	    		(!wasactive2 && lst_triginput.getActive())) {
	    	try {
	    		// Null during the constructor's first setMuiDisable call, before the cards are
	    		// built.
	    		if (card != null && card0 != null) {
	    			card.setCard("Capt");
	    			card0.setCard("Trig");
	    		}
	    	}
	    	catch (IllegalArgumentException e) {}
	    }
	    super.setMuiDisable(camera, format);
	}

	@Override
    void setMuiConstraints(CameraState camera, Kpxvidstate format) {
    	// Adds nothing to the superclass constraints.
    	super.setMuiConstraints(camera, format);
	}
    
	/**
	 * Derive the adjust panel's widget settings from the frame grabber
	 * format and the camera state.
	 */
	@Override
	void formatToCameraAndWidgets(CameraState co, Kpxvidstate fo) {
		CMOSIcisState ci = (CMOSIcisState) co;
	    // clk is seconds per count; camclock 48e6 gives clk = 8.333e-8 s.
	    double clk = 4.0/adjstate.camclock;
	    double s, r; 
		// Masking reads the short counts as unsigned 0..65535, undoing the short cast in ratecalc.
		int exs = ((int) fo.xcdxxformat.exsync) & 0xffff;
		int pin = ((int) fo.xcdxxformat.prin) & 0xffff;
		// Divisor exponent from PRINC bits 7–9, 0 to 7; each step doubles the time per count.
		int div = (fo.xcdxxformat.PRINC & 0x380) >> 7;
	    // Example: exs 12, pin 2388, div 0 gives s = 1e-6 s and r = 199e-6 s, so exposure 1 µs and
	    // linerate 1/(200e-6 + trt 0) = 5000.
	    s = exs * clk * Math.pow(2, div);
	    r = pin * clk * Math.pow(2, div);
	    adjstate.exposure = s * 1e6;
	    adjstate.linerate = 1/(s+r+adjstate.trt);
	    // With Internal (105) exposure or trigger source, exposure comes from the camera's
	    // exposuregang scaled by 1000 instead of the grabber counts.
	    if (ci.expSource == 105)
	    	adjstate.exposure = ci.exposuregang*1000;
	    if (ci.trigSource == 105) {
	    	adjstate.exposure = ci.exposuregang*1000;
	    	adjstate.triginput = 110;
	    }
	    
	    framemode(fo);
	    
		// PRINC bit 0x8000 set means Mastered (109), clear means Slaved (115).
		switch (fo.xcdxxformat.PRINC & 0x8000) {
		case 0:
			adjstate.vertinput = 115;
			break;
		case 0x8000:
			adjstate.vertinput = 109;
			break;
		}
	    
		// Bit 0x01 clear means None whatever bit 0x10 says; with 0x01 set, 0x10 picks Falling (45)
		// over Rising (43). This overrides the None set for an internal trigger above.
		switch (fo.xcdxxformat.PRINC & 0x11) {
		case 0:
		case 0x10:
	    	adjstate.triginput = 110;
	    		break;  
		case 0x01:
			adjstate.triginput = 43;
			break;  
	    case 0x11:
		    adjstate.triginput = 45;
		    break;
		}   
	    
		adjstate.ydim = fo.vidres.y.datsamples;
		// Defaults to Sync; Async only when Mastered and MWETS bit 0x200, the value
		// widgetsToCameraAndFormat writes for Async.
		adjstate.linemode = 99;
		
		if (adjstate.vertinput == 109) {
			if ((fo.xcdxxformat.MWETS & 0x200) != 0)
				adjstate.linemode = 115;
		}
		super.formatToCameraAndWidgets(co, fo);
	}
	
	/**
	 * Update the format and the widgets from the camera state.
	 * @param co Camera state.
	 * @param fo Frame grabber state.
	 */
	@Override
	void cameraToFormatAndWidgets(CameraState co, Kpxvidstate fo) {
		// External trigger sets PRINC bit 2 and recomputes counts; otherwise bit 2 is cleared and
		// H Trigger Input forced to None.
		if (((CMOSIcisState) co).trigSource == 101) {
			fo.xcdxxformat.PRINC |= 2;
			ratecalc(co, fo);
			framemode(fo);
		}
		else {
			fo.xcdxxformat.PRINC &= ~2;
			adjstate.triginput = 110;
		}
		super.cameraToFormatAndWidgets(co, fo);
    }

	/**
	 * Build the frame grabber format from the widget settings.
	 * @param o The widget that changed, if any.
	 */
	@Override
	void widgetsToCameraAndFormat(CameraState co, Kpxvidstate fo, Object o) {
		CMOSIcisState ci = (CMOSIcisState) co;
		// PRINC is rebuilt from zero each time with fixed bits 2, 8, 0x40, 0x1000 and 0x8000;
		// 0x8000 is cleared below when V Drive is Slaved.
		fo.xcdxxformat.PRINC = 0;
		fo.xcdxxformat.EXSYNC = 0;
		fo.xcdxxformat.PRINC |= 2;
		fo.xcdxxformat.PRINC |= 8;
		fo.xcdxxformat.PRINC |= 0x40;
		
		fo.xcdxxformat.PRINC |= 0x1000;
		fo.xcdxxformat.PRINC |= 0x8000;
		
		if (ci.expSource == 105)
	    	adjstate.exposure = ci.exposuregang*1000;
		
		if (ci.trigSource == 101) {
			// When exposure changed, the huge rate makes 1/linerate nearly 0, so ratecalc clamps
			// the gap to 0 and then to its 2-count minimum: the line rate follows the exposure.
			if (o == ni_exposure)
				adjstate.linerate = 9.99e101;
			ratecalc(co, fo);
			framemode(fo);
		}
		else {
			// Without External trigger an edge input has no meaning, so None is forced before
			// encoding.
			adjstate.triginput = 110;
		}
		
		// Inverse of the decoding in formatToCameraAndWidgets: Rising sets bit 0x01, Falling sets
		// 0x01 and 0x10, None clears 0x01.
		switch (adjstate.triginput) {
		case 43:
			fo.xcdxxformat.PRINC |= 1;
			fo.xcdxxformat.PRINC &= ~0x10;
			break;
		case 45:
			fo.xcdxxformat.PRINC |= 1;
			fo.xcdxxformat.PRINC |= 0x10;
			break;
		case 110:
			fo.xcdxxformat.PRINC &= ~1;
			break;
		}
		
		switch (adjstate.vertinput) {
		case 109:
			fo.xcdxxformat.PRINC |= 0x8000;
			break;
		case 115:
			fo.xcdxxformat.PRINC &= ~0x8000;
			break;
		}
		
		// MWETS is 512 only for Mastered with Async; all other cases clear it.
		fo.xcdxxformat.MWETS = 0;
		if ((fo.xcdxxformat.PRINC & 0x8000) != 0
				&& adjstate.linemode == 115) {
			fo.xcdxxformat.MWETS = 512;	// Async..
			if (fpgaCL2E1Series(model))
				fo.vidformat.is.voffset = 0;
		}
		
		// Both data and video heights take the Lines per Image value.
		fo.vidres.y.datsamples = adjstate.ydim;
		fo.vidres.y.vidsamples = adjstate.ydim;

		super.widgetsToCameraAndFormat(co, fo, o);
	}

	/**
	 * Compute the frame grabber's exsync and prin counts, and the clock
	 * divisor, for the desired line rate.
	 */
	private void ratecalc(CameraState co, Kpxvidstate fo) {
		CMOSIcisState ci = (CMOSIcisState) co;
	    // Example: camclock 48e6, linerate 5000, exposure 1 µs, trt 0. This gives 1/clk = 12e6,
	    // s = 12 counts, r = 199e-6 × 12e6 = 2388 counts and div 0.
	    int div = 0;
	    double clk, s, r, exp;
	    clk = 4.0/adjstate.camclock;
    	fo.xcdxxformat.prin = 0;
    	fo.xcdxxformat.exsync = 0;
	    
	    // Exposure is kept in microseconds and converted to seconds here.
	    exp = adjstate.exposure / 1e6;
	    // The exsync count encodes the requested exposure.
	    s = exp;
	    // A rate whose period is shorter than trt + the exposure gives a zero gap, not a negative one.
	    r = Math.max(0.0, 1/adjstate.linerate - adjstate.trt - s);
	    s = s/clk;
	    r = r/clk;
	    // Halve the counts, doubling the divisor, until they fit
	    while (div < 7 && ((int) s > 65535 || 
	    		(int) r > 65535)) {
	    	s /= 2.0;
	    	r /= 2.0;
	    	div++;
	    }
	    r = Math.min(r, 65535.0);
	    s = Math.min(s, 65535.0);
	    // With an edge trigger input the gap is set to 1 count, which the floor below raises to 2.
	    if (adjstate.triginput != 110)
	    	r = 1;
	    // Neither count drops under 2, even for zero exposure or a zero gap.
	    s = Math.max(2.0, s);
	    r = Math.max(2.0, r);
	    fo.xcdxxformat.PRINC &= ~0x380;
	    fo.xcdxxformat.PRINC |= div << 7;
	    // Counts above 32767 wrap to negative shorts; the decoder masks them with 0xffff to
	    // recover 0..65535.
	    fo.xcdxxformat.exsync = (short) IntX.round(s);
	    fo.xcdxxformat.prin = (short) IntX.round(r);
	}
	
	/**
	 * Set the field periodicity.
	 * @param fo Frame grabber state.
	 */
	private void framemode(Kpxvidstate fo) {
	    fo.vidformat.is.fieldperiodicity = 1;
	    if ((fo.xcdxxformat.PRINC & 1) != 0)
	    	fo.vidformat.is.fieldperiodicity = 1;
	}

	/**
	 * Append the camera control's upload data to the format's
	 * camera control data.
	 */
	@Override
	protected void exportCameraToFormat(CameraState co, Kpxvidstate fo) {
		if (pan_camctrl == null)
			return;
		try {
			// bias is the number of bytes already used by the reset, transmit-EOT, receive-EOT and
			// init sections; the upload data is appended after them. Example: 2+1+1+4 gives 8, and
			// 20 upload bytes make a 28-byte array with cntlcntadj 20.
			int bias = fo.camcntl.cntlcntreset + fo.camcntl.cntlcntxmteot + 
					fo.camcntl.cntlcntrcveot + fo.camcntl.cntlcntinit;
			byte[] bytes = pan_camctrl.getUploadDataStream();
			byte[] data = new byte[bias + bytes.length];
			// Only the first bias bytes are kept, so any earlier adjust data past them is dropped.
			System.arraycopy(fo.camcntl.cntldata8, 0, data, 0, bias);
			System.arraycopy(bytes, 0, data, bias, bytes.length);
			fo.camcntl.cntldata8 = data;
			fo.camcntl.cntlcntadj = bytes.length;
			// Timeout and retries are only raised, never lowered; retries become at least the
			// control's upload retries plus one.
			fo.camcntl.cntlrcvtout = Math.max(fo.camcntl.cntlrcvtout, 
					pan_camctrl.getUploadDataTimeout());
			fo.camcntl.cntlretries = Math.max(fo.camcntl.cntlretries, 
					pan_camctrl.getUploadDataRetries() + 1);
			SerialControlParms sp = pan_camctrl.getRS232Parms();
			// The format stores the baud rate multiplied by ten.
			if (sp != null)
				fo.camcntl.cntlparms[0] = sp.baud * 10;
		}
		catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	/**
	 * Pass the upload data stored in the camera control data back to the
	 * camera control.
	 */
	@Override
	void downloadFormatToCamera(CameraState co, Kpxcamcntl cntl) { 
		// Runs only in control mode 4 and when adjust data exists, reading the slice that
		// exportCameraToFormat appended.
		if (cntl.cntlmode == 4 && 
				cntl.cntlcntadj != 0) {
			try {
				byte[] bytes = new byte[cntl.cntlcntadj];
				// Grab raw data specified beyond programming bytes.
				int bias = cntl.cntlcntreset + cntl.cntlcntxmteot 
					+ cntl.cntlcntrcveot + cntl.cntlcntinit;
				System.arraycopy(cntl.cntldata8, 
						bias, 
						bytes, 
						0, 
						bytes.length);
				pan_camctrl.setUploadDataStream(bytes);
			}
			catch (SerialControlException e) {
				ErrLog.post(this, e);
			}
		}
	}

	@Override
	public void muiAction(Object eventobj, Object data1, Object data2) {

		// Trigger source changes are handed to the camera control's own list and handler; the
		// early return skips getMuiInput and the superclass action here.
		if (eventobj == this.lst_trigSource) {
			//Update Trigger mode along the way
			pan_camctrl.lst_trigSource.updateVar(lst_trigSource.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_trigSource, null, null);
			return;
		}
		
		// Only input widgets update adjstate before the superclass handles the event.
		if (eventobj instanceof MuiInput)
			getMuiInput( eventobj);
		super.muiAction1(eventobj, data1);
	}
	
	/**
	 * Maps the submodel codes to camera names; an unknown code yields an empty string.
	 */
	private String cameraName( int i) {
		switch (i) {
		case 14593:
			return "S-206-0520";
		case 14594:
			return "S-206-0250";
		case 14595:
			return "S-505-0520";
		case 14596:
			return "S-505-0250";
		default:
			return "";	// Default if not recognized.
		}
	}
}
