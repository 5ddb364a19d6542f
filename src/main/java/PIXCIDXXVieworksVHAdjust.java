/*
 * Builds and runs the capture-adjustment window for one frame-grabber unit driving a
 * serial-controlled camera family: a camera-control panel on the east side, and tabbed capture
 * cards (notes, buffers, resolution, trigger, presets and, for color models, white balance) in the
 * center. Three states are kept in step: the camera state (camstate, edited by pan_camctrl), the
 * grabber-side adjustable state (adjstate) and the Kpxvidstate video format.
 * cameraToFormatAndWidgets, widgetsToCameraAndFormat and formatToCameraAndWidgets convert between
 * them, each finishing with framemode before handing on to the superclass. Exposure and frame
 * period are encoded as 16-bit exsync/prin counts of 1024 camera-clock cycles, scaled by a 2^n
 * prescale held in PRINC bits 7–9. Per-unit settings outlive the window through the keeper arrays:
 * the constructor clones them in and dispose writes them back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXVieworksVHAdjust extends XCAPCaptureAdjustPanel 
	implements		MuiInputee {

/*************************************************************
* Locals
*/
	final	PIXCIDXXVieworksVHParms	keeper = PIXCIDXXVieworksVHParms.keeper;

	MuiDoxInput		dox_trigmode;			// Trigger mode
	MuiListInput	lst_triggerMode;		// Trigger mode
	MuiNumInput		ni_framerate;			// Exposure pulses/sec.
	MuiNumInput		ni_exposure;			// Exposure time (us)
	MuiNumInput		ni_trigerate;			// Minimum trigger period
	MuiListInput	lst_triginput;			// Trigger input
	MuiListInput	lst_bitpack;			// Bit Packing
	/**
	 * Holds ni_framerate under key 'f' and ni_trigerate under key 't'; setMuiDisable shows the
	 * second one whenever an edge trigger input is chosen.
	 */
	MuiFlip			flp_framerate;			// choose below ni_framerate or ni_trigerate

	/**
	 * Passed to fpgaCL2E1Series to decide whether bit packing can be offered and how pixels are
	 * stored in bitdepthToFormat.
	 */
	int					model;
	/**
	 * Selects the camera group (VH, VM, VAa, VAb), color or mono, and the maximum frame rate and
	 * camera clock used in cameraToFormatAndWidgets.
	 */
	int					submodel;
	/**
	 * The same object as the superclass field captadjparms, so updates made under either name are
	 * seen by both.
	 */
	PIXCIDXXVieworksVHState		adjstate = null;	// current adjustable parameters state

	VieworksVHControl 	pan_camctrl;		// Camera Control RS232Panel
	/**
	 * Outer tab set; it and card0 stay null until late in the constructor, and setMuiDisable is
	 * first called before then, which is why it checks both for null.
	 */
	MuiCard				card;
	MuiCard				card0;
	/**
	 * Kept as a field because snapExsyncParameters hands it to snapParameters after construction.
	 */
	MuiBoxN				box_trig;

/*************************************************************
* Constructor method.
*/

	public PIXCIDXXVieworksVHAdjust(	// Constructor
		MuiFrame frame,		 		// MuiFrame handler object
		Kpxlib kpxlib, 				// KPixLib handler object
		VideoImageObj vio,			// VideoImage object
		ImageVorkerVideo videoImageWorker,	// VideoImageWorker object
		int options,				// options flags (SEE: XCAPCaptureAdjustPanel.java)
		int model,					// model
		int submodel,				// submodel
		String cameraname
	) {
		// The superclass must be built first, because getUnitID(), box_bufs, box_live, pan_saved
		// and the AOI buttons used below come from it.
		super(frame, kpxlib, vio, videoImageWorker, true, options);
		this.submodel = submodel;
		this.model = model;
		
		// Options bit 0x1, or no saved state for this unit, starts from a fresh camera state and
		// discards what the keeper remembered.
		if ((options & 1) != 0
				|| keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new VieworksVHState();
		// Without bit 0x1 the saved adjustable state is cloned, so edits made here do not reach
		// the keeper until dispose copies them back.
		if ((options & 1) == 0
				&& keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXVieworksVHState) 
				keeper.adjstate[getUnitID()].clone();
		else	
			captadjparms = adjstate = new PIXCIDXXVieworksVHState();

		// Options bit 0x4, or no saved serial parameters, creates new ones; the constructor is
		// told whether a video object exists.
		if ((options & 4) != 0 
				|| keeper.camlinkparm[getUnitID()] == null) {
			keeper.camlinkparm[getUnitID()]  = new KxclibCamLinkSerialControlParms(vio != null);
		}
		else {
			// Reused parameters are forced open when video is present and the stored camera
			// control mode is not 'o'.
			if (vio != null && keeper.camstate[getUnitID()].ctrlmode != 'o')
				keeper.camlinkparm[getUnitID()].open = 1;	// force up
		}
		// A clone, so the control panel edits a private copy; dispose stores the panel's state
		// back into the keeper.
		camstate = (VieworksVHState) keeper.camstate[getUnitID()].clone();

/*************************************************************
* Camera Control RS232 GUI panel
*/
		camctrl = pan_camctrl = new VieworksVHControl(this, 
			(VieworksVHState) camstate, (vio != null)
				? keeper.camlinkparm[getUnitID()] : nullPxlibCameraLinkSerialControlParms(), 
			cameraname,
			cameraName(submodel),
			(vio != null)
				? new KxclibCamLinkSerialControl(kpxlib, getUnitID())
				: nullPxlibCameraLinkSerialControl(),
			"",
			((options & 0x40) != 0)
				? CameraControlPanel.NOSHOWANDTELL
				: 0
		);
		
/*************************************************************
* Tabbed cards
*/
		MoiFrases mf = new MoiFrases(this.getClass());

		// May be null; the bit-packing test below treats missing device info as capable of
		// packing.
		Kxcdevinfo kxcdevinfo = ((Kxclib) kpxlib).getKxcdevinfo(getUnitID());

/*************************************************************
* TRIGGER cards elements
*/
        lst_triggerMode = new MuiListInput(this, new RefIntVar(((VieworksVHState)camstate).triggerMode), mf, "Camera Trigger Mode",
            MuiStyle.intWidth, true, 32);
        // Free-Run is coded as the single char 'f'; every other mode is a two-char code built by
        // IntX.CC, and the same codes are tested in setMuiDisable, ratecalc and
        // cameraToFormatAndWidgets.
        lst_triggerMode.addItem(mf,"Free-Run",(int) 'f');  
        // The VAb group only lists Free-Run and Standard; Overlap is added only for VH or VAa
        // cameras.
        if (isCameraVAb(submodel)) {
            lst_triggerMode.addItem(mf,"Standard",IntX.CC('t','s'));  
        }
        else  
        {
            lst_triggerMode.addItem(mf,"Standard",IntX.CC('t','s'));  
            lst_triggerMode.addItem(mf,"Fast",IntX.CC('t','f'));  
            lst_triggerMode.addItem(mf,"Dual",IntX.CC('t','2'));  
            if (isCameraVH(submodel) || isCameraVAa(submodel)) {
                lst_triggerMode.addItem(mf,"Overlap",IntX.CC('t','o'));  
            }
        }
        lst_triggerMode.fixVar();
        lst_triggerMode.setTip(mf, "Camera's operating mode; "
            + "a duplicate of the Trigger Source control for convenience. "
            + "See the Vieworks camera's manual for more information.");


	// Bound to adjstate.trigmode with values 's' (single shot) and 'c' (continuous);
	// widgetsToCameraAndFormat turns 'c' into PRINC bit 0x2.
	dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,
			true, 131072);
	dox_trigmode.addItem(mf, "Single Shot", (int)'s', true);
	dox_trigmode.addItem(mf, "Continuous", (int)'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(mf, "In camera modes where initiation of each exposure "
		+ "is controlled externally "
		+ "(to the camera), whether the frame grabber is to "
		+ "continuously generate periodic exposure pulses.");


		// Codes 'n', '+', '-' and 'b' are encoded into PRINC bits 0x1, 0x2 and 0x10 by
		// widgetsToCameraAndFormat and decoded again by formatToCameraAndWidgets.
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
				mf, "Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(mf, "None", (int) 'n');
		lst_triginput.addItem(mf, "Rising Edge", (int) '+');
		lst_triginput.addItem(mf, "Falling Edge", (int) '-');
		lst_triginput.addItem(mf, "Snap Button", "Button", (int) 'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(mf, "In camera modes where initiation of each exposure "
			+ "is controlled externally (to the camera), how each single "
			+ "exposure is to be triggered: "
			+ "None (for use with Continuous), the rising edge of "
			+ "an external trigger, the falling edge of an external "
			+ "trigger, or by clicking "
			+ "Snap.");

		// Value 0 or 1; "On" is only offered on the fpgaCL2E1Series when the device info is
		// missing or reports fpgalevel 2 or higher.
		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), mf, "Bit Packing", 
			MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(mf, "Off", 0);
		if (fpgaCL2E1Series(model)
				&& (kxcdevinfo == null
						|| kxcdevinfo.fpgalevel >= 2))
			lst_bitpack.addItem(mf, "On", 1);
		lst_bitpack.fixVar();
		lst_bitpack.setTip(mf, "With a bit depth of 10 or 12: "
				+ "Select unpacked, "
				+ "Off"
				+ ", for faster display rates and processing; "
				+ "select "
				+ "On"
				+ " for a smaller frame buffer, "
				+ "more frame buffers in a given amount of memory, "
				+ "and smaller and more efficient video to disk files.");
		
/*************************************************************
* TRIGE & EXSYNC cards elements
*/
		ni_framerate = new MuiNumInput(this, mf, "Controlled Frame Rate", (String)null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.05, adjstate.maxframerate),
			new MoiStrDblFreq((int) 'f', 3,
				MuiStyle.intWidth, 786438, 262144, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth, 4259872);
		// The initial bounds of 0.05 Hz up to adjstate.maxframerate are replaced by
		// setMuiConstraints once the current format is known.
		ni_framerate.setTip(mf, "In camera modes where the initiation of "
			+ "each exposure is controlled externally "
			+ "(to the camera) and where the frame grabber "
			+ "is generating periodic exposure pulses, "
			+ "the period, or rate, of the exposure pulses.");

		// Bound to the same adjstate.framerate as ni_framerate, so the two edit one frequency
		// value; only the flip decides which of them is shown.
		ni_trigerate = new MuiNumInput(this, mf, "Min. Retrigger Period", (String)null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(1.0 / 200.0, 48.0),
			new MoiStrDblFreq((int) 'f', 3,
				MuiStyle.intWidth, 786528, 32, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth, 4259872);
		ni_trigerate.setTip(mf, "The minimum period after application "
			+ "of one trigger during which any additional "
			+ "triggers to the frame grabber are ignored.");

		// Bounds in microseconds: 25.6 is one 1024-cycle unit at a 40 MHz clock, and the maximum
		// is 65536 units × 2^7 prescale × 25.6 µs = 214748364.8 µs; setMuiConstraints later
		// rescales the minimum to the actual clock.
		ni_exposure = new MuiNumInput(this, mf, "Controlled Exposure", (String)null,
			new RefDblVar(adjstate.exposure), 
			new MoiConstraintDblTime(25.6, 1024.0
					* Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0), 
			new MoiStrDblTime((int) 'f', 3,
				MuiStyle.intWidth, 15, 2, 1),
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth, 4259872);		
		ni_exposure.setTip(mf, "In camera modes where the duration of each "
			+ "exposure is controlled "
			+ "externally (to the camera) and by the frame grabber, "
			+ "the duration of the "
			+ "exposure pulses.");


		// Only color submodels get the white-balance panel and the Bayer widgets; the resolution
		// card below adds ni_sharpen and lst_bayeralg only when they are non-null.
		if (isColor(submodel)) {
			pan_whitebalance2 = new WhiteBalance2Panel(
				null,
				kpxlib,
				vio,
				videoImageWorker,
				keeper.wbparm[getUnitID()],
				513);
			addBayerSharpenWidget(mf);
			addBayerAlgWidget(mf);
		}
		// Both number inputs go into the layout through this flip, so they share one row of the
		// trigger card.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip((int) 'f', ni_framerate);
		flp_framerate.addFlip((int) 't', ni_trigerate);
		
		// A null source copies every widget into adjstate, so adjstate matches the widgets'
		// initial values before any enabling decision is made.
		getMuiInput(null);		// set _var's
		// Runs before card and card0 exist, so any tab switch in setMuiDisable is skipped on this
		// first call.
		setMuiDisable(camstate);		// set _active states


		/************* capture trigger card *******************
		 * 
		 * Camera trigger mode, controlled frame rate or min. retrigger
		 * period, controlled exposure, trigger input and trigger mode.
		 * Which of them are enabled is decided by setMuiDisable.
		 */
		box_trig = new MuiBoxN(mf, "Trigger", new GridBagLayout(), 3407872);

		AwtX.gridBagAdd(box_trig, 0,-1,1,1,GridBagConstraints.EAST, lst_triggerMode);
		AwtX.gridBagAdd(box_trig, 0,-1,1,1,GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0,-1,1,1,GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0,-1,1,1,GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0,-1,1,1,GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN resBox = new MuiBoxN(mf, "Resolution", new GridBagLayout(), 3407872);
		// Same model test as the "On" item above; on other models the bit-packing widget is not
		// placed at all.
		if (fpgaCL2E1Series(model))
			AwtX.gridBagAdd(resBox, 0,-1,1,1,GridBagConstraints.EAST, lst_bitpack);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(resBox, 0,-1,1,1,GridBagConstraints.EAST, ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(resBox, 0,-1,1,1,GridBagConstraints.EAST, lst_bayeralg);
		AwtX.gridBagAdd(resBox, 0,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resBox, 0,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);

		MuiBoxN noteBox = new MuiBoxN(mf, "Note", new GridBagLayout(), 3407872);
		// noteBox is only shown as a tab for the VAb group and only when options bit 0x2 is clear.
		addPreliminaryWarning(noteBox);
		
		// card0 for note, buffers, resolution and trigger, card for the outer tabs
		card0 = new MuiCard(393216);
		// card0 holds the inner tabs inside "Capt"; setMuiDisable selects "Capt" and then "Trig"
		// by these names, so renaming a tab would break that switch.
		if (isCameraVAb(submodel)
				&& (options & 2) == 0)
			card0.addCard(mf, "!!", "Capt !!", noteBox);
		card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mf, "Res", "Capt Res", resBox);
		card0.addCard(mf, "Trig", "Capt Trig", box_trig);
		// The Color tab exists only when pan_whitebalance2 was created, that is, for color
		// submodels.
		card = new MuiCard(1310720);
		card.addCard(mf, "Capt", new MuiBox1(mf, "Capture",
				new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(mf, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
			card.addCard(mf, "Color", new MuiBox1(mf, "Color & White Balance",
					pan_whitebalance2));

/*************************************************************
* Layout for adjustment panel.
*/
		swingSetLayout(new BorderLayout());
		// The east box is titled with the caller's cameraname, whereas the control panel itself
		// was given cameraName(submodel).
		swingAdd("East", new MuiBox1(cameraname, pan_camctrl));
		// Titled with the board name when there is no video object, otherwise with the configured
		// model name for that unit.
		swingAdd("Center", new MuiBox1(
			(vio == null)
				? kpxlib.getBoardName()
				: kpxlib.modelName(kpxlib.getConfModel(vio.getUnitID()), true),
			card
		));

/*************************************************************
* Finishing steps for adjustment panel.
*/
		pack();
		setDefaultLocation();
		setVisible(true);
		
		// hooks are installed here unless show-and-tell was requested
		if ((options & 0x40) == 0)
			super.setHooks();
	} // PIXCIDXXVieworksVHAdjust

	/**************************************************************
	 * Extra processing to finish Camera Show and Tell after display.
	 */
	@Override
	protected void setHooks() {
		// With show-and-tell requested (options 0x40) the constructor skipped super.setHooks, so
		// this override sends the camera commands first and then installs the hooks; the
		// instanceof test also fails on null.
		if ((_options & 0x40) != 0
				&& pan_camctrl instanceof VieworksVHControl)
			pan_camctrl.showAndTell();		// send commands to camera
		super.setHooks();
	}

/*************************************************************
* Clean up memory.
*/
	public void dispose() {
		// Camera state, serial parameters and adjustable state are saved only while the control
		// panel exists, and before it is disposed below.
		if (pan_camctrl != null) {
			try {
				// A ClassCastException leaves the keeper's previous camera state in place instead
				// of aborting dispose.
				keeper.camstate[getUnitID()] = (VieworksVHState) pan_camctrl.getCameraState();
			}
			catch (final ClassCastException e) {}
			// Serial parameters are stored back only when their runtime class matches the
			// keeper's; with no video the panel holds the null-control parameter class, so the
			// real saved parameters are kept.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					keeper.camlinkparm[getUnitID()].getClass().getName()))
			  keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
			    pan_camctrl.getRS232Parms();
			// Stored as a clone so later edits of this window's adjstate cannot change the saved
			// copy.
			keeper.adjstate[getUnitID()] = (PIXCIDXXVieworksVHState) adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		// White-balance parameters are saved as a copy taken from the panel.
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = 
				pan_whitebalance2.getParmsCopy();
		super.dispose();
	} // dispose

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

/*************************************************************
* Override superclass method to insert additional
*   possible parameters at front of command list.
*/
	protected void snapExsyncParameters(RefString ret, Object args[]) {
	// Passes the trigger box and the camera trigger-mode list to snapParameters.
	snapParameters(ret, args, 
		box_trig, lst_triggerMode);
	}

/*************************************************************
* called from constructor and widget callback, 
* This method copies the values of the user interface gui components
*    into the adjstate member variables
*/

	void getMuiInput(Object obj) { 
		/*
		 * stores the user interface gui components values into adjstate
		 */
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		// Each list and dox value is copied unconditionally, whichever widget changed.
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

		// Both number inputs write adjstate.framerate, so after a user edit only the changed
		// widget is copied, otherwise the other widget's stale value would overwrite it; with null
		// both run and ni_trigerate's value is kept.
		if (obj == null || obj == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (obj == null || obj == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

		super.getMuiInput(obj);
	} // getMuiInput

	/******************************************************
	 * Sets the user interface GUI controls from the values in adjstate.
	 */	
	void setMuiInput() { 
		/*
		 * sets the user interface values from adjstate
		 */
        lst_triggerMode.updateVar(((VieworksVHState) camstate).triggerMode);
		// The camera trigger mode above comes from camstate, not adjstate, because that list
		// mirrors the control panel's setting.
		lst_bitpack.updateVar(adjstate.bitpack);
		dox_trigmode.updateVar(adjstate.trigmode);
		// Both rate widgets receive the same frequency because they share adjstate.framerate.
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		super.setMuiInput();	
	} // setMuiInput

	/******************************************************
	 * Sets user interface GUI controls according to the current
	 * capture state.
	 * @param cstate	Current camera model-specific state.
	 * @param vidstate	Current video capture state.
	 */
	void setMuiDisable(CameraState cstate,	
			Kpxvidstate vidstate) {
		final	VieworksVHState	state = (VieworksVHState) cstate;
		/*
		 * grey out user interface components that do not apply
		 */
        lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		// Packing only matters above 8 bits, so the control is greyed out when dataBits is 8.
		lst_bitpack.setActive(state.dataBits != 8, 0);
		// Active states before this update are recorded so the check at the end can detect
		// controls that have just become active.
		final boolean dMode = dox_trigmode.getActive();
		final boolean dFrame = ni_framerate.getActive();
		final boolean dExpose = ni_exposure.getActive();
		final boolean dTINP= lst_triginput.getActive();
		final boolean dTRAT = ni_trigerate.getActive();
		pan_camctrl.isChannelOpenOrOffline();
		                // Grabber-controlled exposure pulses apply only in Standard, Overlap, Fast
		                // or Dual mode with trigger source 'c'.
		                final boolean modeEnabled = (
                (state.triggerMode == IntX.CC('t','s')
                || state.triggerMode == IntX.CC('t','o')
                || state.triggerMode == IntX.CC('t','f')
                || state.triggerMode == IntX.CC('t','2'))
                            && (state.triggerSource == ((int) 'c')));
		                dox_trigmode.setActive(modeEnabled,0);
		
        // The controlled rate additionally needs trigger input 'n' and continuous mode, since
        // otherwise each exposure starts from a trigger rather than the periodic generator.
        ni_framerate.setActive((state.triggerMode == IntX.CC('t','s')
                || state.triggerMode == IntX.CC('t','o')
                || state.triggerMode == IntX.CC('t','f')
                || state.triggerMode == IntX.CC('t','2')) &&  (
				(adjstate.triginput == ((int) 'n'))
				&& (adjstate.trigmode == ((int) 'c'))
				&& (state.triggerSource == ((int) 'c')))
						, 0);
        // Exposure is only grabber-timed in Standard or Overlap with exposure source 'w'; ratecalc
        // sets exposure to zero for Fast and Dual, matching their exclusion here.
        ni_exposure.setActive(( state.triggerMode == IntX.CC('t','s') || state.triggerMode == IntX.CC('t','o')) && 
                (state.triggerSource == ((int) 'c')) && (state.exposureSource == ((int) 'w')), 0);

        lst_triginput.setActive(((state.triggerMode == IntX.CC('t','s') || state.triggerMode == IntX.CC('t','o')
            || state.triggerMode == IntX.CC('t','f') || state.triggerMode == IntX.CC('t','2'))   
            && (state.triggerSource == ((int) 'c'))) , 0);
		
		// The retrigger period applies only to edge inputs '+' and '-', which are exactly the
		// cases where the flip below shows ni_trigerate.
		ni_trigerate.setActive((adjstate.triginput == ((int) '+'))
						|| (adjstate.triginput == ((int) '-')),0);
        flp_framerate.setFlip((adjstate.triginput == ((int) '+'))
            || (adjstate.triginput == ((int) '-'))
				? (int) 't'
				: (int) 'f');
        
		// When any of the five controls goes from inactive to active, the Capt/Trig tabs are
		// brought forward so the newly usable control is visible.
		if (!dMode && dox_trigmode.getActive()
				|| !dFrame && ni_framerate.getActive()
				|| !dExpose && ni_exposure.getActive()
				|| !dTINP && lst_triginput.getActive()
				|| !dTRAT && ni_trigerate.getActive()
				) {
			try {
				// Null during the constructor's first call, before the cards are created.
				if (card != null
						&& card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (final IllegalArgumentException e) {}
		}
		super.setMuiDisable(cstate, vidstate);
	} // setMuiDisable
        
	/*********************************************************
	* Sets widget constraints based on other values.
	*/
	void setMuiConstraints(
		CameraState cstate,	
			Kpxvidstate vidstate
	) {
		final	VieworksVHState	state = (VieworksVHState) cstate;
		// Lowest frequency the registers can express with the current exsync count (see minfps);
		// it becomes the lower bound of both rate widgets.
		final double mininterval = minfps(state, vidstate);
		/*
		 * change the controlled frame rate and controlled exposure constraints and set the
		 * frame rate and exposure values within their new boundaries 
		 */
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			mininterval, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
			 mininterval, adjstate.maxframerate));
		// Brings the stored rate inside the new bounds; e.g. 0.001 Hz with a minimum of 0.0047 Hz
		// becomes 0.0047 Hz.
		adjstate.framerate = Math.min(adjstate.maxframerate,
			Math.max(mininterval, adjstate.framerate));
		
		// One 1024-cycle unit in microseconds: 1.024e9 / 40e6 = 25.6, 20.48 at 50 MHz and 12.8 at
		// 80 MHz.
		double val1  =  1.024e9/adjstate.camclock;
		
		// The upper bound is the constructor's constant, computed for a 40 MHz clock and not
		// recomputed from camclock.
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				val1, 1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0 ));
		
		// Clamps exposure into the same range that the widget was just given.
		adjstate.exposure = Math.max(val1,
				Math.min(1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0,							
						adjstate.exposure));
		super.setMuiConstraints(cstate, vidstate);
	} // setMuiConstraints

	/**************************************************************
	 * Gets/sets input from user input GUI components.
	 * A change of the camera trigger mode is passed on to the
	 * camera control panel; other input updates adjstate.
	 * @param arg1	Source object.
	 * @param hint	Update hint object.
	 * @param arg2	Not used.
	 */
	public void muiAction(Object arg1, Object hint, Object arg2) {
		/*
		 * retrieves the new user interface information and executes muiAction1
		 */
		if (arg1 == lst_triggerMode){
			// This list only mirrors the control panel's own trigger-mode list, so the value is
			// forwarded there and the panel's handler runs; returning skips the adjstate path,
			// since the mode lives in camstate.
			pan_camctrl.lst_triggerMode.updateVar(lst_triggerMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, null, null);
			return;
		}
		// Only input widgets feed values into adjstate; other sources go straight to muiAction1.
		if (arg1 instanceof MuiInput)
			getMuiInput(arg1);		// update internal parameter vars
		super.muiAction1(arg1, hint);
	} // muiAction

/*************************************************************
* Fill out a CameraState and widget values given a whole Kpxvidstate.
*/
	void formatToCameraAndWidgets(
		CameraState cstate,
		Kpxvidstate vidstate) 
	{
		final	VieworksVHState	state = (VieworksVHState) cstate;
		// The bit depth is read from plane 0, entry [0][0], the same slot bitdepthToFormat writes.
		state.dataBits = vidstate.vidformat.dat.pixbits[0][0][0];
				
		// Bit packing is decoded from pixmems bit 0x1000 only above 8 bits; the packed values
		// written by bitdepthToFormat (4101, 4099) have that bit set, while 2 and 2050 do not.
		if (vidstate.vidformat.dat.pixbits[0][0][0] > 8) {
		  adjstate.bitpack = 
				(vidstate.vidformat.dat.pixmems[0] & 0x1000) != 0
				? 1
				: 0;
		}	

		if (!isCameraVAb(submodel)) {		// Vieworks VAb have no channels
			int pixelsperclock = vidstate.vidformat.is.pixelsperclock;
			if (isCameraVAa(submodel)) {
				// On VAa cameras 2 pixels per clock together with mt.arg[0] == 32 is decoded as
				// channel mode 4, reversing the encoding in cameraToFormatAndWidgets.
				if (pixelsperclock == 2
						&& vidstate.vidimage.mt.arg[0] == 32) {
					state.channelMode = 4;
				} else {
					state.channelMode = vidstate.vidformat.is.pixelsperclock;
				}

			} else { // not VAb,VAa
				state.channelMode = vidstate.vidformat.is.pixelsperclock;
			}
		}


		// Packs horizontal binning into the high byte and vertical into the low byte; 1×1 gives
		// 0x0101 and 2×2 gives 0x0202.
		final int dims = (vidstate.vidformat.pixelwidth[0] << 8)
			| vidstate.vidformat.pixelheight[0];
		
		// mt.arg[0] == 32 is the VAa channel mode 4 setting, under which width is stored doubled
		// and height halved.
		final int binningFactor = vidstate.vidimage.mt.arg[0]
		        					== 32 ? 2 : 1;
		
		// Reverses the division in cameraToFormatAndWidgets; e.g. yviddim[1] = 512 with
		// pixelheight 2 and factor 1 gives an AOI height of 1024.
		state.aoiHeight = vidstate.vidformat.yviddim[1]
			* (dims & 0xFF) * binningFactor;
		
		state.aoiWidth = (vidstate.vidformat.xviddim[1] * (dims >> 8)) / binningFactor; 

		// VAb stores the packed dims as its binning; other cameras switch to readout 'b' for any
		// non-1×1 binning, keep 'n' or 'a' when the full sensor is used, and otherwise switch to
		// 'a'.
		if (isCameraVAb(submodel))
			state.binning = dims;
		else if (dims != 0x0101) {
			
				state.readoutMode = 'b';
			
		} else if ((state.aoiHeight == state.MAXHEIGHT)
				&& (state.aoiWidth == state.MAXWIDTH)) {
			if (state.readoutMode != 'n'
					&& state.readoutMode != 'a')
				state.readoutMode = 'n';
		} else
			state.readoutMode = 'a';
		
		// The flip bit is stored inverted in bp.arg[1]; cameraToFormatAndWidgets applies the same
		// XOR on the way back.
		if (isColor(submodel))
			state.horzFlip = (vidstate.vidimage.bp.arg[1] & 0x01) ^ 0x01; 		
				
				// Decodes the exsync/prin registers back into time, reversing ratecalc.
				final double timePeriod = 1024.0 / adjstate.camclock;
				
				
				// Masked to 16 bits because ratecalc stores counts up to 65535 through a short
				// cast, which would otherwise read back as negative.
				final int EX = (vidstate.xcdxxformat.exsync & 0xFFFF);
				
				final int PR = (vidstate.xcdxxformat.prin & 0xFFFF);
							
				// The three-bit prescale exponent, 0 to 7, written by ratecalc.
				final int PRE = ((vidstate.xcdxxformat.PRINC & 0x0380) >> 7);
				
				// E.g. camclock 40 MHz, EX = 2000, PRE = 1: 2000 × 25.6 µs × 2 = 0.1024 s; with PR
				// = 3000 the period is 0.256 s, giving exposure 102400 µs and frame rate 3.906 Hz.
				final double exsyncSecs = EX * timePeriod * Math.pow(2.0 ,PRE);
				final double prinSecs = PR * timePeriod * Math.pow(2.0 ,PRE);
				
				adjstate.exposure = exsyncSecs*1e6;		// (usec)
				adjstate.framerate = 1/(exsyncSecs+prinSecs);

		// With exposure source 'p' the camera's own exposure value replaces the register-derived
		// exposure, multiplied by 1000 into adjstate.exposure.
		if (state.exposureSource == 'p')
			adjstate.exposure = state.exposureControl * 1000.0; // ms
				
		// Bits 0x01, 0x02 and 0x10 give eight combinations and every one is handled: neither 0x01
		// nor 0x02 means button and single shot, 0x02 alone means no input and continuous, and
		// 0x01 means an edge input, falling when 0x10 is also set.
		switch (vidstate.xcdxxformat.PRINC & 0x0013) {
		case 0x00:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 0x01:
		case 0x03:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 0x02:
		case 0x12:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x11:
		case 0x13:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		}
		
		// Runs after trigmode was decoded above, because framemode reads it.
		framemode(vidstate);
			super.formatToCameraAndWidgets(cstate, vidstate);

	} // formatToCameraAndWidgets
	
	/**
	 * Writes the bit depth into entries [0][0][0] and [0][0][1] of plane 0 and picks the storage
	 * format and the x step (xviddim[3]/xdatdim[3]); aoiToWidgetsAndCameraAndFormat later aligns
	 * AOIs to that step.
	 */
	private void bitdepthToFormat(VieworksVHState state, Kpxvidstate vidstate) {
	    /* Set bit depth */
	    vidstate.vidformat.dat.pixbits[0][0][0] = state.dataBits;
	    vidstate.vidformat.dat.pixbits[0][0][1] = state.dataBits;
	    
	    final int plane = 0;
	    if (vidstate.vidformat.dat.pixbits[plane][0][0] > 8) {
	      /* Is greater than 8 bits */
	      if (fpgaCL2E1Series(model)
	          && adjstate.bitpack == 1
	          && state.dataBits == 10) {
	            // Packed 10-bit on the fpgaCL2E1Series uses a 4-pixel step.
	            vidstate.vidformat.dat.pixmems[plane] = 4101;
	            vidstate.vidformat.xviddim[3] = 4;
	            vidstate.vidformat.xdatdim[3] = 4;
	      }
	      
	      else if (fpgaCL2E1Series(model)
	              && adjstate.bitpack == 1
	              && state.dataBits == 12) {
	              // Packed 12-bit uses a 2-pixel step.
	              vidstate.vidformat.dat.pixmems[plane] = 4099;
	              vidstate.vidformat.xviddim[3] = 2;
	              vidstate.vidformat.xdatdim[3] = 2;
	      }
	      
	      else if (fpgaCL2E1Series(model)) {
	          // Unpacked deep pixels on the fpgaCL2E1Series; packing requested at a depth other
	          // than 10 or 12 also lands here.
	          vidstate.vidformat.dat.pixmems[plane] = 2;
	          vidstate.vidformat.xviddim[3] = 2;
	          vidstate.vidformat.xdatdim[3] = 2;
	      }
	      else {
	          vidstate.vidformat.dat.pixmems[plane] = 2050;
	          vidstate.vidformat.xviddim[3] = 2;
	          vidstate.vidformat.xdatdim[3] = 2;
	      }
	    } 
	    else 
	    {
	      /* Is not greater than 8 bits */
	      vidstate.vidformat.dat.pixmems[plane] = 1;
	      // 8-bit or less always uses a 4-pixel step, whatever the bit-packing setting.
	      vidstate.vidformat.xviddim[3] = 4;
	      vidstate.vidformat.xdatdim[3] = 4;
	    }
		
	}

	/*****************************************************************************/
	/*
	 * Fill out a Kpxvidstate and widget values given a whole CameraState.
	 */
	void cameraToFormatAndWidgets(
			CameraState cstate,	
			Kpxvidstate vidstate) 
	{
		
		final	VieworksVHState	state = (VieworksVHState) cstate;
		// Runs first so the storage format and steps are set before the geometry below.
		bitdepthToFormat(state, vidstate);
		/*
		 * Sets all the normal required information according to the camera configuration
		 */
		if (!isCameraVAb(submodel))		// Vieworks VAb have no channels
			if (isCameraVAa(submodel)) {
				// Channel mode 4 on VAa is encoded as 2 pixels per clock with mt mode 1 and arg
				// 32; other modes clear mt, while non-VAa cameras leave mt untouched.
				if (state.channelMode == 4) {
					vidstate.vidformat.is.pixelsperclock = 2;
					vidstate.vidimage.mt.arg[0] = 32;
					vidstate.vidimage.mt.mode = 1;
				} else {
					vidstate.vidformat.is.pixelsperclock = state.channelMode;
					vidstate.vidimage.mt.arg[0] = 0; 
					vidstate.vidimage.mt.mode = 0;
				}
					
			}
			else {
				vidstate.vidformat.is.pixelsperclock = state.channelMode;
			}
		

	// Binning only applies in readout 'b', except on the VAb group, which always uses its binning
	// field.
	int dims = state.readoutMode == 'b'
				? state.binning
				: 0x0101;
		
		if (isCameraVAb(submodel))
			dims = state.binning;
	
	// Must be read after mt.arg[0] was possibly changed above, or width and height would be scaled
	// by the old channel mode.
	final int binningFactor = vidstate.vidimage.mt.arg[0]
	        					== 32 ? 2 : 1;
	
	// E.g. AOI 2048×2048 with dims 0x0202 and factor 2: xviddim[1] = 1024 × 2 = 2048 and
	// yviddim[1] = 1024 / 2 = 512; integer division drops remainders.
	vidstate.vidformat.yviddim[1] = state.aoiHeight/(dims & 0xFF);
	vidstate.vidformat.xdatdim[1] = vidstate.vidformat.xviddim[1] = state.aoiWidth/(dims >> 8);
	vidstate.vidformat.xdatdim[1] = vidstate.vidformat.xviddim[1] 
	      				*= binningFactor;
	vidstate.vidformat.yviddim[1] = vidstate.vidformat.yviddim[1] 
	      				/ binningFactor;
	vidstate.vidformat.pixelwidth[0] = dims >> 8;
	vidstate.vidformat.pixelwidth[1] = 1;
	vidstate.vidformat.pixelheight[0] = dims & 0xFF;
	vidstate.vidformat.pixelheight[1] = 1;
	
	if (isColor(submodel))
		vidstate.vidimage.bp.arg[1] = state.horzFlip ^ 0x1; 
		
	// Sets PRINC bit 0x4 by default and clears it only when trigPolarity is 1.
	state.asyncReset = 0;		// this option not set
	vidstate.xcdxxformat.PRINC |= 0x0004;
    if (state.trigPolarity == 1)        // if high turn off the 0x4 bit
        vidstate.xcdxxformat.PRINC &= ~0x0004;
    
	// Sets adjstate.maxframerate and camclock per submodel: VM and VH use fixed clocks of 40 and
	// 50 MHz, and most VA cases use 80 MHz, dropping to 40 MHz with a lower max rate for channel
	// mode 1 or 2; any readout other than 'n' asks the control panel for the rate, and an unknown
	// submodel keeps the previous values.
	switch (submodel){
	/*
	 * This sets the maximum frame rate and the crystal frequency according to camera chosen
	 */
	/******* VM ******/
	case 15361:		// VM-2M
	case 15389:		// VM-2MC
		adjstate.maxframerate = 35.19;
		if (state.channelMode == 1) adjstate.maxframerate = 18.86;
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		adjstate.camclock = 40.0E+6;
		break;
	case 15362:		// VM-4M
	case 15390:		// VM-4MC
		
		adjstate.maxframerate = 16.4;
		if (state.channelMode == 1) adjstate.maxframerate = 8.69;
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		adjstate.camclock = 40.0E+6;
		break;
	case 15363:		// VM-11M
	case 15391:		// VM-11MC
		
		adjstate.maxframerate = 4.98;
		if (state.channelMode == 1) adjstate.maxframerate = 2.61;
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		adjstate.camclock = 40.0E+6;
		break;
	case 15364:		// VM-16M
	case 15392:		// VM-16MC
		
		adjstate.maxframerate = 3.23;
		if (state.channelMode == 1) adjstate.maxframerate = 1.73;
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		adjstate.camclock = 40.0E+6;
		break;
		/*
		 * VH
		 */
	case 15365:		// VH-VGA
	case 15384:		// VH-VGAC
		adjstate.maxframerate = 254.88;
		if (state.channelMode == 1) adjstate.maxframerate = 137.3;
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		adjstate.camclock = 50.0E+6;
		break;
	case 15366:		// VH-2M
	case 15385:		// VH-2MC

		adjstate.maxframerate = 43.98;
		if (state.channelMode == 1) adjstate.maxframerate = 23.57;
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		adjstate.camclock = 50.0E+6;
		break;
	case 15367:		// VH-4M
	case 15386:		// VH-4MC
		
		adjstate.maxframerate = 20.5;
		if (state.channelMode == 1) adjstate.maxframerate = 10.86;
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		adjstate.camclock = 50.0E+6;
		break;
	case 15368:		// VH-11M
	case 15387:		// VH-11MC

		adjstate.maxframerate = 6.68;
		if (state.channelMode == 1) adjstate.maxframerate = 3.5;
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		adjstate.camclock = 50.0E+6;
		break;
	case 15369:		// VH-16M
	case 15388:		// VH-16MC

		adjstate.maxframerate = 4.2;
		if (state.channelMode == 1) adjstate.maxframerate = 2.27;
		if (state.readoutMode != 'n')			
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		adjstate.camclock = 50.0E+6;
		break;
	/*
	 * VA
	 */
	case 15372:		// VA-1M120
	case 15381:		// VA-1M120C

		adjstate.camclock = 80.0E+6;
		adjstate.maxframerate = 133.54;
		if (state.channelMode == 2) {
			adjstate.camclock = 40.0E+6;
			adjstate.maxframerate = 67.51;
		}
		else if (state.channelMode == 1) {
			adjstate.camclock = 40.0E+6;
			adjstate.maxframerate = 35.00;
		}
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		break;
	case 15373:		// VA-2M68
	case 15378:		// VA-2M68C

		adjstate.camclock = 80.0E+6;
		adjstate.maxframerate = 72.15;
		if (state.channelMode == 2) {
			adjstate.camclock = 40.0E+6;
			adjstate.maxframerate = 36.33;
		}
		else if (state.channelMode == 1) {
			adjstate.camclock = 40.0E+6;
			adjstate.maxframerate = 18.90;
		}
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		break;
	// This case has no channel-mode branch, so its clock is always 80 MHz.
	case 15374:		// VA-2MW64

		adjstate.camclock = 80.0E+6;
		adjstate.maxframerate = 67.00;
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		break;
	case 15375:		// VA-4M32
	case 15379:		// VA-4M32C

		adjstate.camclock = 80.0E+6;
		adjstate.maxframerate = 33.86;
		if (state.channelMode == 2) {
			adjstate.camclock = 40.0E+6;
			adjstate.maxframerate = 16.97;
		}
		else if (state.channelMode == 1) {
			adjstate.camclock = 40.0E+6;
			adjstate.maxframerate = 8.94;
		}
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		break;
	case 15376:		// VA-8M16
	case 15377:		// VA-8M16C

		adjstate.camclock = 80.0E+6;
		adjstate.maxframerate = 16.53;
		if (state.channelMode == 2) {
			adjstate.camclock = 40.0E+6;
			adjstate.maxframerate = 8.22;
		}
		else if (state.channelMode == 1) {
			adjstate.camclock = 40.0E+6;
			adjstate.maxframerate = 4.39;
		}
		if (state.readoutMode != 'n')
			adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
		break;

	/*
	 * New Cameras
	 */
	case 15393:		// VA-29M5
	case 15394:		// VA-29M5C
		

        // Uses the same rates and clocks as the preceding case.
        adjstate.camclock = 80.0E+6;
        adjstate.maxframerate = 16.53;
        if (state.channelMode == 2) {
            adjstate.camclock = 40.0E+6;
            adjstate.maxframerate = 8.22;
        }
        else if (state.channelMode == 1) {
            adjstate.camclock = 40.0E+6;
            adjstate.maxframerate = 4.39;
        }
        if (state.readoutMode != 'n')
            adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
        break;
    
		case 15395:		// VA-47M
		case 15396:		// VA-47C

		    adjstate.camclock = 80.0E+6;
		    adjstate.maxframerate = 16.53;
		    if (state.channelMode == 2) {
		        adjstate.camclock = 40.0E+6;
		        adjstate.maxframerate = 8.22;
		    }
		    else if (state.channelMode == 1) {
		        adjstate.camclock = 40.0E+6;
		        adjstate.maxframerate = 4.39;
		    }
			if (state.readoutMode != 'n')
				adjstate.maxframerate = pan_camctrl.infoFrameRate(state);;
			break;
	}
	/*
	 * Clamps the frame rate to the maximum
	 */
	adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);
	/*
	 * Sets the trigger mode and source
	 */
	vidstate.vidformat.is.framespertrigger = 1;
	// Dual mode captures two frames per trigger, forces single shot and clears the continuous bit
	// 0x2.
	if (state.triggerMode == IntX.CC('t','2')){
		vidstate.vidformat.is.framespertrigger = 2;
		adjstate.trigmode = 's';
		vidstate.xcdxxformat.PRINC &=  ~0x0002;
	}
    
    // Any mode other than Standard, Overlap or Fast (including Free-Run and Dual), or trigger
    // source 'x', turns off grabber pulse generation: input none, bits 0x1 and 0x2 cleared,
    // minimal counts; ratecalc only runs in the remaining cases.
    if ((state.triggerMode != IntX.CC('t','s') &&
        state.triggerMode != IntX.CC('t','o') &&
        state.triggerMode != IntX.CC('t','f'))
            || state.triggerSource == ((int) 'x')){
        
        adjstate.trigmode = 's';
        adjstate.triginput = 'n';
        vidstate.xcdxxformat.PRINC &=  ~0x0001;
        vidstate.xcdxxformat.PRINC &=  ~0x0002;
        vidstate.xcdxxformat.exsync = 0x0001;
        vidstate.xcdxxformat.prin = 0x0001;
    }
	else
		ratecalc(cstate, vidstate);
	// Clears bit 0x40, the bit minfps reads as EC.
	vidstate.xcdxxformat.PRINC &=  ~0x0040;
	framemode(vidstate);
		/*
		 * send all gui parameters and user input gui parameters
		 */
		super.cameraToFormatAndWidgets(cstate, vidstate);
        
	}  // cameraToFormatAndWidgets

	/*****************************************************************************/
/*
* Fill out a CameraState & Kpxvidstate given widget values.
*/
	void widgetsToCameraAndFormat(CameraState cstate,
		Kpxvidstate vidstate,
		Object source) {
		
		final	VieworksVHState	state = (VieworksVHState) cstate;
		bitdepthToFormat(state, vidstate);
		// PRINC and EXSYNC are rebuilt from zero, so every PRINC bit below comes from the current
		// widgets rather than from earlier state.
		vidstate.xcdxxformat.PRINC = 0x0000;
		vidstate.xcdxxformat.EXSYNC = 0x0000;

        vidstate.xcdxxformat.PRINC |= 0x0004;
        if (state.trigPolarity == 1)        // if high turn off the 0x4 bit
            vidstate.xcdxxformat.PRINC &= ~0x0004;
		// Bit 0x8 is set here on every call; cameraToFormatAndWidgets does not set it.
		vidstate.xcdxxformat.PRINC |= 0x0008;
        if (adjstate.trigmode == 'c')
            vidstate.xcdxxformat.PRINC |=  0x0002;

        // Picking a real trigger input in its list forces single shot, and picking continuous
        // forces input none; each rule fires only when that widget is the source, so the user's
        // latest choice wins.
        if (source == lst_triginput && pxlib!=null && adjstate.triginput != ((int) 'n'))
            adjstate.trigmode = 's';
        
        if (source == dox_trigmode && pxlib!=null &&  adjstate.trigmode == ((int)'c'))
            adjstate.triginput = 'n';
       
		// Encoding mirrors the decode table in formatToCameraAndWidgets: 'n' leaves 0x2 as
		// continuous set it, 'b' clears 0x1 and 0x2, and '+'/'-' set 0x1 and 0x2 with 0x10
		// selecting the falling edge.
		switch (adjstate.triginput) {
            case ((int)'n'):
            vidstate.xcdxxformat.PRINC &= ~0x0001;
            break;
            case ((int)'b'):
                vidstate.xcdxxformat.PRINC &=  ~0x0001;
                vidstate.xcdxxformat.PRINC &=  ~0x0002;
                break;
		case ((int)'+'):
			vidstate.xcdxxformat.PRINC |= 0x0002;
			vidstate.xcdxxformat.PRINC |= 0x0001;
			vidstate.xcdxxformat.PRINC &= ~0x0010;
			break;
		case ((int)'-'):
			vidstate.xcdxxformat.PRINC |= 0x0002;
			vidstate.xcdxxformat.PRINC |= 0x0001;
			vidstate.xcdxxformat.PRINC |= 0x0010;
			break;

		}

		// Unlike cameraToFormatAndWidgets, counts are always recomputed here, whatever the trigger
		// mode.
		ratecalc(cstate, vidstate);
		framemode(vidstate);
		super.widgetsToCameraAndFormat(cstate, vidstate, source);
		
	} // widgetsToCameraAndFormat
	

	/*****************************************************************************/
	private void ratecalc(CameraState cstate, Kpxvidstate vidstate) {
		final	VieworksVHState	state = (VieworksVHState) cstate;
		// Seconds per 1024-cycle unit: 1024 / 40e6 = 25.6 µs.
		final double timePeriod = 1024.0 / adjstate.camclock;
		// Exposure converted from µs to seconds, with a 200 µs floor.
		double exposure = Math.max(adjstate.exposure/1000000, 0.0002);
		// Fast and Dual modes time no exposure on the grabber, so the whole period goes into the
		// interval.
		if (state.triggerMode == IntX.CC('t','f')
				|| state.triggerMode == IntX.CC('t','2'))
			exposure = 0.0;
		// The remaining gap is the frame period minus the exposure; a high rate can make it
		// negative, which the floors below correct.
		double interval = 1.0 / adjstate.framerate - exposure;
		// Minimum gap is one frame at the maximum rate plus 333 µs, and VA submodels get a further
		// 563.2 µs below.
		double inttime = 1.0 / adjstate.maxframerate
				+ 0.000333;
		switch (submodel) {
		case 15372:		// VA-1M120
		case 15373:		// VA-2M68
		case 15374:		// VA-2MW64
		case 15375:		// VA-4M32
		case 15376:		// VA-8M16
		case 15377:		// VA-8M16C
		case 15378:		// VA-2M68C
		case 15379:		// VA-4M32C
		case 15381:		// VA-1M120C
		case 15393:		// VA-29M5
		case 15394:		// VA-29M5C
		case 15395:		// VA-47M
		case 15396:		// VA-47C
			inttime += 0.0005632;
			break;
		}
		/*
		 * Finds out if exposure time should be set to be greater than interval
		 */
		if (state.exposureSource == 'p')
			interval = Math.max(interval, 200.0e-6);
		else
			interval = Math.max(interval, inttime);
		/*
		 * References time to system clock unit (timePeriod) and sets them to integers.
		 */
		double temp3 = exposure / timePeriod;
		double temp4 = interval / timePeriod;
		int i = 0;
		// Halves both counts together until each fits 16 bits, at most 7 times; i becomes the
		// prescale exponent. E.g. 40 MHz with 2 s exposure: 78125 units → 39062.5 after one
		// halving, i = 1.
		while (i < 7 && ((int) (temp3) > 0xffff || (int) (temp4) > 0xffff)) {
			temp3 /= 2.0;
			temp4 /= 2.0;
			i++;
		}
		// checks against overflow.
		temp4 = Math.min(temp4, 65535);
		// After 7 halvings a value can still be too large, so both are capped at 65535, the most
		// the 16-bit registers can hold.
		temp3 = Math.min(temp3, 65535);
		// Sets interval to 1 when a trigger input is selected
		if (adjstate.triginput != 'n')
			temp4 = 1;
		// ensures both are at least one clock unit
		temp3 = Math.max(1.0, temp3);
		// A trigger input sets the interval count to 1 above, and both counts are at least 1 unit.
		temp4 = Math.max(1.0, temp4);
		/*
		 * sets exsync value
		 */
		vidstate.xcdxxformat.PRINC &=~0x0380;
		// Clears and then writes bits 7–9; minfps and formatToCameraAndWidgets read the exponent
		// back from them.
		vidstate.xcdxxformat.PRINC |=i<<7;
		
		// Counts up to 65535 are stored through a short cast; the decoders mask with 0xFFFF to
		// recover the unsigned value.
		vidstate.xcdxxformat.exsync = (short)IntX.round(temp3);
		vidstate.xcdxxformat.prin = (short)IntX.round(temp4);

	} 
			/*****************************************************************************/
	/*
	 * minfps calculates the minimum frame rate for which the exsync and prin values can
	 * produce
	 */
	private double minfps(
			CameraState cstate,
	    Kpxvidstate vidstate
	    ) {
		final	VieworksVHState	state = (VieworksVHState) cstate;
		final double timePeriod = 1024.0 / adjstate.camclock;
		final int EX = (vidstate.xcdxxformat.exsync & 0xFFFF);
		final int PRE = ((vidstate.xcdxxformat.PRINC & 0x0380) >> 7);
		final int EC =  ((vidstate.xcdxxformat.PRINC & 0x0040) >> 6);
		
		final double exsyncSecs = EX * timePeriod * Math.pow(2.0, PRE);

		// The lowest rate reachable is the current exposure time plus the largest interval (65535
		// units at prescale 2^7); e.g. 40 MHz, EX = 1000, PRE = 0: 0.0256 s + 214.745 s, so about
		// 0.004656 Hz.
		return 1.0 / (exsyncSecs
				+ (Math.pow(2.0, 16.0) - 1.0) * timePeriod * Math.pow(2.0, 7.0));
	}
	
	/*****************************************************************************/
	
	
	private void framemode(Kpxvidstate vidstate){
		// Free-Run always gives field periodicity 1; otherwise the value comes from PRINC bits 0x1
		// and 0x2 and trigmode.
		if (((VieworksVHState) camstate).triggerMode == ((int) 'f'))
	         {
			vidstate.vidformat.is.fieldperiodicity = 1;
	         }
	         else
		 if ((vidstate.xcdxxformat.PRINC & 0x0001) == 1 && adjstate.trigmode == 'c') {
		     // An edge input with continuous mode gives 8 and with single shot gives 2; then 0x2
		     // alone gives 1, both bits clear (button input) gives 4, and anything else gives 1.
		     vidstate.vidformat.is.fieldperiodicity = 8;
		 } else {
		    if ((vidstate.xcdxxformat.PRINC & 0x0001) == 1 && adjstate.trigmode == 's') {
		        vidstate.vidformat.is.fieldperiodicity = 2;
		    } else {
		        if ((vidstate.xcdxxformat.PRINC & 0x0003) == 0x02) {
		            vidstate.vidformat.is.fieldperiodicity = 1;
		        } else {
		            if ((vidstate.xcdxxformat.PRINC & 0x0003) == 0x00) {
		                vidstate.vidformat.is.fieldperiodicity = 4;
		            } else {
		                vidstate.vidformat.is.fieldperiodicity = 1;
		            }
		        }
		    }
		}
	}
	

	/**
	 * Membership tests by submodel number; the same numbers appear in cameraToFormatAndWidgets and
	 * ratecalc, so adding a camera means updating all of them.
	 */
	private boolean isCameraVAa(int submodel) {
		switch (submodel) {

		case 15372:		// VA-1M120
			return true;
		case 15373:		// VA-2M68
			return true;
		case 15374:		// VA-2MW64
			return true;
		case 15375:		// VA-4M32
			return true;
		case 15376:		// VA-8M16
			return true;
		case 15377:		// VA-8M16C
			return true;
		case 15378:		// VA-2M68C
			return true;
		case 15379:		// VA-4M32C
			return true;
		case 15381:		// VA-1M120C
			return true;
		case 15393:		// VA-29M5
			return true;
        case 15394:		// VA-29M5C
            return true;
		}
		return false;
	}
	
	/**
	 * The VAb group has two members; it has no channel modes, a fixed binning path and only two
	 * trigger modes.
	 */
	private boolean isCameraVAb(int submodel){
		switch (submodel) {
		
		case 15395:		// VA-47M
			return true;
		case 15396:		// VA-47C
			return true;
		}
		return false;
	}

	private boolean isCameraVH(int submodel) {
		switch (submodel) {
		case 15365:		// VH-VGA
			return true;
		case 15366:		// VH-2M
			return true;
		case 15367:		// VH-4M
			return true;
		case 15368:		// VH-11M
			return true;
		case 15369:		// VH-16M
			return true;
		case 15384:		// VH-VGAC
			return true;
		case 15385:		// VH-2MC
			return true;
		case 15386:		// VH-4MC
			return true;
		case 15387:		// VH-11MC
			return true;
		case 15388:		// VH-16MC
			return true;
		}
		return false;
	}
	
	private boolean isCameraVM(int submodel) {
		switch (submodel) {
		case 15361:		// VM-2M
			return true;
		case 15362:		// VM-4M
			return true;
		case 15363:		// VM-11M
			return true;
		case 15364:		// VM-16M
			return true;
		case 15389:		// VM-2MC
			return true;
		case 15390:		// VM-4MC
			return true;
		case 15391:		// VM-11MC
			return true;
		case 15392:		// VM-16MC
			return true;
		}
		return false;
	}
	
	/*****************************************************************************/
	private String cameraName(int submodel) {
		// An unrecognised submodel yields an empty name for the control panel.
		switch (submodel) {
		case 15361:
			return "VM-2M";
		case 15362:
			return "VM-4M";
		case 15363:
			return "VM-11M";
		case 15364:
			return "VM-16M";
		case 15365:
			return "VH-VGA";
		case 15366:
			return "VH-2M";
		case 15367:
			return "VH-4M";
		case 15368:
			return "VH-11M";
		case 15369:
			return "VH-16M";
		case 15372:
			return "VA-1M120";
		case 15373:
			return "VA-2M68";
		case 15374:
			return "VA-2MW64";
		case 15375:
			return "VA-4M32";
		case 15376:
			return "VA-8M16";
		case 15377:
			return "VA-8M16C";
		case 15378:
			return "VA-2M68C";
		case 15379:
			return "VA-4M32C";
		case 15381:
			return "VA-1M120C";
		case 15384:
			return "VH-VGAC";
		case 15385:
			return "VH-2MC";
		case 15386:
			return "VH-4MC";
		case 15387:
			return "VH-11MC";
		case 15388:
			return "VH-16MC";
		case 15389:
			return "VM-2MC";
		case 15390:
			return "VM-4MC";
		case 15391:
			return "VM-11MC";
		case 15392:
			return "VM-16MC";
		case 15393:
			return "VA-29M5";
		case 15394:
			return "VA-29M5C";
		case 15395:
			return "VA-47M";
		case 15396:
			return "VA-47C";
		}
		return "";
	}
	
	private boolean isColor(int submodel) {
		// 15395 is not listed and, like any unknown submodel, returns false.
		switch (submodel) {
		case 15361:		// VM-2M
			return false;
		case 15362:		// VM-4M
			return false;
		case 15363:		// VM-11M
			return false;
		case 15364:		// VM-16M
			return false;
		case 15365:		// VH-VGA
			return false;
		case 15366:		// VH-2M
			return false;
		case 15367:		// VH-4M
			return false;
		case 15368:		// VH-11M
			return false;
		case 15369:		// VH-16M
			return false;
		case 15372:		// VA-1M120
			return false;
		case 15373:		// VA-2M68
			return false;
		case 15374:		// VA-2MW64
			return false;
		case 15375:		// VA-4M32
			return false;
		case 15376:		// VA-8M16
			return false;
		case 15377:		// VA-8M16C
			return true;
		case 15378:		// VA-2M68C
			return true;
		case 15379:		// VA-4M32C
			return true;
		case 15381:		// VA-1M120C
			return true;
		case 15384:		// VH-VGAC
			return true;
		case 15385:		// VH-2MC
			return true;
		case 15386:		// VH-4MC
			return true;
		case 15387:		// VH-11MC
			return true;
		case 15388:		// VH-16MC
			return true;
		case 15389:		// VM-2MC
			return true;
		case 15390:		// VM-4MC
			return true;
		case 15391:		// VM-11MC
			return true;
		case 15392:		// VM-16MC
			return true;
        case 15393:		// VA-29M5
            return false;
        case 15394:		// VA-29M5C
            return true;
        case 15396:		// VA-47C
            return true;
		}
		return false;
	}

	/*****************************************************************************/
	/*
	 * Sets the camera AOI from a new capture window; a null window selects
	 * the full sensor.
	 */
	@Override
	protected void aoiToWidgetsAndCameraAndFormat(CameraState cstate, Kpxvidstate vidstate,
			Jpxywindow maxWindow, Jpxywindow oldWindow, Jpxywindow newWindow) {
		final	VieworksVHState	state = (VieworksVHState) cstate;
		// A null window selects the full sensor, sets the max-sample flags and leaves binning
		// readout for normal readout.
		if (newWindow == null) {
			state.aoiLeft = 0;
			state.aoiTop = 0;
			state.aoiWidth = state.MAXWIDTH;
			state.aoiHeight = state.MAXHEIGHT;
			vidstate.vidres.x.setmaxdatsamples = 3;
			vidstate.vidres.x.setmaxvidsamples = 3;
			vidstate.vidres.y.setmaxdatsamples = 3;
			vidstate.vidres.y.setmaxvidsamples = 3;
			if (state.readoutMode == 'b')
				state.readoutMode = 'n';
		}
		else {
			// The window is aligned down to the storage steps set by bitdepthToFormat; e.g. step
			// 4, nwx 13, width 1023 gives left 12 and width 1020, and never less than one step.
			final int xstep = Math.max(1, vidstate.vidformat.xdatdim[3]);
			final int ystep = Math.max(1, vidstate.vidformat.ydatdim[3]);
			state.aoiLeft = xstep * (newWindow.nwx / xstep);
			state.aoiTop = ystep * (newWindow.nwy / ystep);
			state.aoiWidth = Math.max(xstep, xstep * (newWindow.xdim() / xstep));
			state.aoiHeight = Math.max(ystep, ystep * (newWindow.ydim() / ystep));
			state.readoutMode = 'a';
		}
		// The new AOI is turned straight into format and widget values.
		cameraToFormatAndWidgets(state, vidstate);
	}

	@Override
	protected boolean isCaptureSubEnabled(CameraState cstate, Kpxvidstate vidstate) {
		final	VieworksVHState	state = (VieworksVHState) cstate;
		final int binningFactor = vidstate.vidimage.mt.arg[0] == 32 ? 2 : 1;
		// In binning readout (except on the VAb group) neither AOI button is enabled; otherwise
		// sub-capture is offered only while the full sensor is in use, after undoing the factor-2
		// width and height scaling.
		if (isCameraVAb(submodel) || state.readoutMode != 'b') {
			if (vidstate.vidres.x.vidsamples / binningFactor == state.MAXWIDTH
					&& vidstate.vidres.x.datsamples / binningFactor == state.MAXWIDTH
					&& vidstate.vidres.y.vidsamples * binningFactor == state.MAXHEIGHT
					&& vidstate.vidres.y.datsamples * binningFactor == state.MAXHEIGHT)
				return true;
			return false;
		}
		return false;
	}

	@Override
	protected boolean isCaptureAllEnabled(CameraState cstate, Kpxvidstate vidstate) {
		final	VieworksVHState	state = (VieworksVHState) cstate;
		final int binningFactor = vidstate.vidimage.mt.arg[0] == 32 ? 2 : 1;
		// The exact complement of isCaptureSubEnabled outside binning: "all" is enabled whenever
		// any dimension differs from the full sensor.
		if (isCameraVAb(submodel) || state.readoutMode != 'b') {
			if (vidstate.vidres.x.vidsamples / binningFactor != state.MAXWIDTH
					|| vidstate.vidres.x.datsamples / binningFactor != state.MAXWIDTH
					|| vidstate.vidres.y.vidsamples * binningFactor != state.MAXHEIGHT
					|| vidstate.vidres.y.datsamples * binningFactor != state.MAXHEIGHT)
				return true;
			return false;
		}
		return false;
	}

	/*****************************************************************************/
	/*
	 * Appends the camera's upload data stream to the serial control data
	 * of the video state.
	 */
	@Override
	protected void exportCameraToFormat(CameraState cstate, Kpxvidstate vidstate) {
		if (pan_camctrl == null)
			return;
		try {
			// Length of the reset, transmit-EOT, receive-EOT and init sections that come before
			// the adjustment data; those bytes are kept and everything after them is replaced.
			final int offset = vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot
					+ vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit;
			byte[] uploadDataStream = pan_camctrl.getUploadDataStream();
			byte[] data = new byte[offset + uploadDataStream.length];
			System.arraycopy(vidstate.camcntl.cntldata8, 0, data, 0, offset);
			System.arraycopy(uploadDataStream, 0, data, offset, uploadDataStream.length);
			vidstate.camcntl.cntldata8 = data;
			// The appended length is recorded so downloadFormatToCamera can cut the same span back
			// out.
			vidstate.camcntl.cntlcntadj = uploadDataStream.length;
			// Timeout and retry counts are only ever raised here, never lowered.
			vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);
			SerialControlParms rs232Parms = pan_camctrl.getRS232Parms();
			if (rs232Parms != null)
				vidstate.camcntl.cntlparms[0] = rs232Parms.baud * 10;
		}
		catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	/*
	 * Passes the adjustment part of the serial control data to the camera.
	 */
	void downloadFormatToCamera(CameraState cstate, Kpxcamcntl camcntl) {
		// Only control mode 4 with adjustment data is passed on; the slice starts at the same
		// offset exportCameraToFormat used.
		if (camcntl.cntlmode == 4 && camcntl.cntlcntadj != 0) {
			try {
				byte[] data = new byte[camcntl.cntlcntadj];
				System.arraycopy(camcntl.cntldata8,
						camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot
						+ camcntl.cntlcntinit, data, 0, data.length);
				pan_camctrl.setUploadDataStream(data);
			}
			catch (SerialControlException e) {
				ErrLog.post(this, e);
			}
			return;
		}
	}
	
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
	

		public WhiteBalance2Panel(
			CameraControlPanel ccp,
			Kpxlib kpxlib, 
				VideoImageObj vio,
				ImageVorkerVideo videoImageWorker,
				PIXCIDXXWhiteBalanceParms parms,
				int options
		) {
			// Every instance adds option bit 0x1000 to the caller's options.
			super(ccp, kpxlib, vio, videoImageWorker, parms, options | 0x1000);
		}

		protected String[] _ctmodes() {
			// Four labels for the color modes offered by this panel.
			final	String list[] = {"Uncorrected",
				"6500\u00b0K",
				"4100\u00b0K",
				"2800\u00b0K"
			};
			return list;
		}

		/**
		 * Fills the white-balance preset for a mode index; indexToTriplet packs three byte fields,
		 * and -1 reports that the mode does not exist.
		 */
		protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC parms) {
			if (indexToTriplet(mode) == -1)
				return false;

			final int chanipc = (indexToTriplet(mode) >> 16) & 0x000000FF;
			final int incandip = (indexToTriplet(mode) >> 8) & 0x000000FF;
			final int colortemp = (indexToTriplet(mode) >> 0) & 0x000000FF;

			parms.vidimage = new Kpxvidimage();

			// Option bit 0x200 skips the per-temperature bp.arg[0] setting; temperatures other
			// than 0 to 4 leave it at the new Kpxvidimage's value.
			if ((options & 0x200) == 0)
			switch (colortemp) {
			case 0:
				parms.vidimage.bp.arg[0] = 27;
				break;
			case 1:
				parms.vidimage.bp.arg[0] = 51;
				break;
			case 2:
				parms.vidimage.bp.arg[0] = 15;
				break;
			case 3:
				parms.vidimage.bp.arg[0] = 18;
				break;
			case 4:
				parms.vidimage.bp.arg[0] = 0;
				break;
			}

			parms.vidimage.cs.mode = 0;
			// Each odd case sets cs.mode 1 and then falls through into the even case below it to
			// share its references and matrix; e.g. if _ncqmodes() returned 2, chanipc 1 and
			// incandip 1 would select case 3.
			switch (chanipc * _ncqmodes() + incandip) {
			case 3:
				parms.vidimage.cs.mode  = 1;
			case 2:
				parms.vidimage.cs.order      = 1;

				parms.vidimage.wb.mode     = 3;
				parms.vidimage.wb.brightreference[0][0] = 3087; // red white reference
				parms.vidimage.wb.brightreference[0][1] = 4606; // green white reference
				parms.vidimage.wb.brightreference[0][2] = 4005; // blue white reference
				parms.vidimage.wb.brighttarget[0][0]    = 4101;
				parms.vidimage.wb.brighttarget[0][1]    = 4069;
				parms.vidimage.wb.brighttarget[0][2]    = 4133;
				parms.vidimage.wb.darkreference[0][0]   = 0; // red black reference
				parms.vidimage.wb.gamma[0][0]           = 700; // gamma

				parms.ccintorgb[1][1] = 0.9609375;
				parms.ccintorgb[1][2] = 0.2419433593750;
				parms.ccintorgb[1][3] = -0.1442871093750;
				parms.ccintorgb[1][4] = 0.0;

				parms.ccintorgb[2][1] = -0.59667968750;
				parms.ccintorgb[2][2] = 1.935058593750000;
				parms.ccintorgb[2][3] = -0.3820800781250;
				parms.ccintorgb[2][4] = 0.0;

				parms.ccintorgb[3][1] = 0.1381835937500;
				parms.ccintorgb[3][2] = -0.5869140625000000;
				parms.ccintorgb[3][3] = 1.5214843750;
				parms.ccintorgb[3][4] = 0.0;

				parms.saturation = 100;
				break;
			case 5:
				parms.vidimage.cs.mode  = 1;
			case 4:
				parms.vidimage.cs.order      = 1;

				parms.vidimage.wb.mode     = 3;
				parms.vidimage.wb.brightreference[0][0] = 3100;
				parms.vidimage.wb.brightreference[0][1] = 4865;
				parms.vidimage.wb.brightreference[0][2] = 2473;
				parms.vidimage.wb.brighttarget[0][0]    = 4085;
				parms.vidimage.wb.brighttarget[0][1]    = 4053;
				parms.vidimage.wb.brighttarget[0][2]    = 4117;
				parms.vidimage.wb.darkreference[0][0]   = 0;
				parms.vidimage.wb.gamma[0][0]           = 700;

				parms.ccintorgb[1][1] = 0.856201171875000;
				parms.ccintorgb[1][2] = 0.282226562500000;
				parms.ccintorgb[1][3] = -0.17260742187500;
				parms.ccintorgb[1][4] = 0.000000000000000;

				parms.ccintorgb[2][1] = -0.40039062500000;
				parms.ccintorgb[2][2] = 1.534179687500000;
				parms.ccintorgb[2][3] =  -0.1218261718750;
				parms.ccintorgb[2][4] = 0.000000000000000;

				parms.ccintorgb[3][1] = 0.047363281250000;
				parms.ccintorgb[3][2] = -0.39550781250000;
				parms.ccintorgb[3][3] = 1.375244140625000;
				parms.ccintorgb[3][4] = 0.000000000000000;

				parms.saturation = 100;
				break;
			case 7:
				parms.vidimage.cs.mode  = 1;
			case 6:
				parms.vidimage.cs.order      = 1;

				parms.vidimage.wb.mode     = 3;
				parms.vidimage.wb.brightreference[0][0] = 5374;
				parms.vidimage.wb.brightreference[0][1] = 3967;
				parms.vidimage.wb.brightreference[0][2] = 1677;
				parms.vidimage.wb.brighttarget[0][0]    = 4110;
				parms.vidimage.wb.brighttarget[0][1]    = 4142;
				parms.vidimage.wb.brighttarget[0][2]    = 4078;
				parms.vidimage.wb.darkreference[0][0]   = 0;
				parms.vidimage.wb.gamma[0][0]           = 700;

				parms.ccintorgb[1][1] = -0.18872070312500;
				parms.ccintorgb[1][2] = 1.598876953125000;
				parms.ccintorgb[1][3] = -0.6743164062500;
				parms.ccintorgb[1][4] = 0.0000000000000000;

				parms.ccintorgb[2][1] = -1.23876953125000;
				parms.ccintorgb[2][2] = 2.5;
				parms.ccintorgb[2][3] = -0.5895996093750;
				parms.ccintorgb[2][4] = 0.0000000000000000;

				parms.ccintorgb[3][1] = -0.7927246093750000;
				parms.ccintorgb[3][2] = 0.2866210937500000;
				parms.ccintorgb[3][3] = 0.8911132812500000;
				parms.ccintorgb[3][4] = 0.0000000000000000;

				parms.saturation = 100;
				break;
			default:
				parms.vidimage.cs.mode = 0;
				parms.vidimage.cs.order      = 1;
				parms.vidimage.wb.mode     = 0;
				parms.vidimage.wb.gamma[0][0]           = 1000;

				parms.saturation = 100;

				setIdentity(parms.ccintorgb);
			}

			// With white balance active, the sensor-to-RGB matrix is copied from the
			// color-correction matrix.
			if (parms.vidimage.wb.mode != 0)
				// sin == cin
				LinearAlgebra.copy(parms.ccintorgb, parms.csintorgb);

			// Spreads the [0] entries over both rows: gamma and dark reference to all three
			// channels, and targets and references copied per channel into row 1, while row 0
			// copies onto itself.
			for (int irgb = 0; irgb < 2; irgb++) {
				parms.vidimage.wb.gamma[irgb][0] =
				parms.vidimage.wb.gamma[irgb][1] =
				parms.vidimage.wb.gamma[irgb][2] =
					parms.vidimage.wb.gamma[0][0];
				parms.vidimage.wb.darkreference[irgb][0] =
				parms.vidimage.wb.darkreference[irgb][1] =
				parms.vidimage.wb.darkreference[irgb][2] =
					parms.vidimage.wb.darkreference[0][0];
				parms.vidimage.wb.brighttarget[irgb][0] =
					parms.vidimage.wb.brighttarget[0][0];
				parms.vidimage.wb.brighttarget[irgb][1] =
					parms.vidimage.wb.brighttarget[0][1];
				parms.vidimage.wb.brighttarget[irgb][2] =
					parms.vidimage.wb.brighttarget[0][2];
				parms.vidimage.wb.brightreference[irgb][0] =
					parms.vidimage.wb.brightreference[0][0];
				parms.vidimage.wb.brightreference[irgb][1] =
					parms.vidimage.wb.brightreference[0][1];
				parms.vidimage.wb.brightreference[irgb][2] =
					parms.vidimage.wb.brightreference[0][2];
			}

			return true;
		}
	}
}
