/*
 * Adjustment panel for NAC camera captures on a frame grabber. It builds trigger, resolution,
 * preset and optional colour widgets around a camera control panel. It converts in both directions
 * between camera state, frame grabber format and widget values, where the grabber's period count,
 * exposure count and prescaler bits come from frame rate and clock. A shared keeper holds per-unit
 * camera, serial, adjustment and white-balance state. The constructor restores that state and
 * dispose writes it back. The overridden conversion and enable hooks are driven from the base
 * class, and each one ends by calling its superclass version.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Bits of uopts used below: 1 discards kept camera and adjustment state, 4 discards kept serial
 * parameters, 2 drops the Note card, and 64 defers notification hooks and asks the camera panel
 * not to show itself at once.
 */
class PIXCIDXXNacMV02Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
	/**
	 * Per-unit arrays indexed by getUnitID(). Values survive between panel instances through this
	 * shared keeper.
	 */
	final PIXCIDXXNacMV02Parms keeper = PIXCIDXXNacMV02Parms.keeper;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate. Only one of them is on view at a
	 * time, chosen through flp_framerate.
	 */
	MuiNumInput ni_integrationtime; MuiNumInput ni_framerate; MuiNumInput ni_trigerate;
	MuiListInput lst_triginput; MuiDoxInput dox_trigmode; MuiFlip flp_framerate;
	MuiListInput lst_triggerMode;	
	int model; int submodel;
	/**
	 * Grabber-side adjustment values (integration, framerate, triginput, trigmode). It is also
	 * installed as captadjparms for the base class.
	 */
	PIXCIDXXNacMV02State adjstate = null;
	NacMV02Control pan_camctrl;
	MuiCard card; MuiCard card0; MuiButton btn_simple;
	MuiBoxN box_trig;
	
	public PIXCIDXXNacMV02Adjust (MuiFrame parent, Kpxlib pxlib,
			VideoImageObj videoImageObj, ImageVorkerVideo imageVorkerVideo, int uopts,
			int model, int submodel, String uname) {
		super(parent, pxlib, videoImageObj, imageVorkerVideo, true, uopts);		this.submodel = submodel;			
		this.model = model;
		// A kept camera state of each kind is created when missing or when reset by uopts bit 1,
		// so both keeper slots are non-null before the clone further down.
		if ((uopts & 1) != 0 || keeper.cam02state[getUnitID()] == null) keeper.cam02state[getUnitID()] = new NacMV02State();
		if ((uopts & 1) != 0 || keeper.cam13state[getUnitID()] == null) keeper.cam13state[getUnitID()] = new NacMV13State();
		// The panel edits a clone of the kept adjustment state, so the keeper entry changes only
		// when dispose stores a new clone.
		if ((uopts & 1) == 0 && keeper.adjstate[getUnitID()] != null) captadjparms = adjstate = (PIXCIDXXNacMV02State)keeper.adjstate[getUnitID()].clone();
		else captadjparms = adjstate = new PIXCIDXXNacMV02State();

		if ((uopts & 4) != 0 || keeper.camlinkparm[getUnitID()] == null)
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(videoImageObj != null, 110, 115200);
		// Submodels 11265 and 11267 use the MV02 state kind, and every other submodel uses the
		// MV13 kind.
		if (submodel != 11265 && submodel != 11267) camstate = (NacMV13State) keeper.cam13state[getUnitID()].clone();
		else camstate = (NacMV02State) keeper.cam02state[getUnitID()].clone();

		// Without a video object the control gets null serial parameters and a null serial
		// channel, so it runs detached from hardware.
		camctrl = pan_camctrl = new NacMV02Control(
				this, (NacMV02State)camstate,
				videoImageObj == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()],
				uname,
				cameraName(submodel),
				videoImageObj == null ? nullPxlibCameraLinkSerialControl()
						: new KxclibCamLinkSerialControl(pxlib, videoImageObj != null ? videoImageObj.getUnitID() : 0),
				(uopts & 64) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		
		MoiFrases fr = new MoiFrases(getClass());
		String sf;
		sf = "See the NAC camera's manual for more information.";
		// The trigger mode list is bound to the camera state's triggerMode, not to adjstate. 'f'
		// is internal and 't' is external.
		lst_triggerMode = new MuiListInput(this, new RefIntVar(((NacMV02State)camstate).triggerMode), fr,
				"Camera Trig. Mode",
				MuiStyle.intWidth, true,  32);
		lst_triggerMode.addItem(fr, "Int. Trigger", 'f');
		lst_triggerMode.addItem(fr, "Ext. Trigger", 't');
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(fr, sf);

		sf = "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.";
		// Values are 's' for single shot and 'c' for continuous. widgetsToCameraAndFormat keeps
		// these exclusive with a trigger input other than 'n'.
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true,  131072);
		dox_trigmode.addItem(fr, "Single Shot", 's', true);
		dox_trigmode.addItem(fr, "Continuous", 'c', true);
		dox_trigmode.fixVar();
	    dox_trigmode.setTip(fr, sf);

	    sf = "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.";
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), fr,
				"Trigger Input",
				MuiStyle.intWidth, true,  32);
		lst_triginput.addItem(fr, "None",         'n');
		lst_triginput.addItem(fr, "Rising Edge",  '+');
		lst_triginput.addItem(fr, "Falling Edge", '-');
		lst_triginput.addItem(fr, "Snap Button",  "Button", 'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(fr, sf);

		sf = "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.";
		// The bounds given here are placeholders; setMuiConstraints replaces them once camera and
		// format state are known.
		ni_integrationtime = new MuiNumInput(this, fr, "Controlled Integration", null,
				new RefDblVar(adjstate.integration),
				new MoiConstraintDbl(2.0*(512.0/adjstate.camclock), 497.0), // arbitrary, see setMuiConstraints()
				new MoiStrDblTime('f',3,MuiStyle.intWidth,15,2,2),
				new MoiIncDecDbl(0.1),MuiStyle.intWidth, -1069481952);
		ni_integrationtime.setTip(fr, sf);
		
		sf = "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.";
		ni_framerate = new MuiNumInput(this, fr, "Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDbl(0.002012072434607646, 1.0/adjstate.minframetime), // arbitrary, see setMuiConstraints()
				new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
												786438, 262144, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip(fr, sf);
			
		sf = "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.";
		// Shares adjstate.framerate with ni_framerate and differs only in its display format. It
		// is shown instead of ni_framerate when an edge trigger is selected.
		ni_trigerate = new MuiNumInput(this, fr, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDbl(0.002012072434607646, 1.0/adjstate.minframetime), // arbitrary, see setMuiConstraints()
				new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
						786528,
												32, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
		ni_trigerate.setTip(fr, sf);

		// Submodels 11267 and 11268 get the colour page, with sharpen and Bayer widgets. The
		// others get only the orientation widget.
		if (submodel == 11267 || submodel == 11268) {
			pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl, pxlib,
				videoImageObj, imageVorkerVideo, keeper.wbparm[getUnitID()],
				513
				);
			addBayerSharpenWidget(fr); // NB: Call (optional!) sharpen and bayer methods first
			addBayerAlgWidget(fr);
			addOrientWidget(fr, false);
		}
		else addOrientWidget(fr, true);
		
		// Key 'f' shows the frame-rate input and 't' shows the retrigger input. setMuiDisable
		// picks the key from triginput.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);
		
		// Reads every widget into adjstate (a null source means all), then sets which widgets are
		// active before layout.
		getMuiInput(null);
		setMuiDisable(camstate);
		
		box_trig = new MuiBoxN(fr, "Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.WEST, lst_triggerMode);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.WEST, ni_integrationtime);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.WEST, flp_framerate);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.WEST, lst_triginput);
		AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.WEST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
		
		MuiBoxN box_picture = new MuiBoxN(fr, "Resolution", new GridBagLayout(), 3407872);
		if (ni_sharpen != null) AwtX.gridBagAdd(box_picture,0,-1,1,1,GridBagConstraints.WEST, ni_sharpen);
		if (lst_bayeralg != null) AwtX.gridBagAdd(box_picture,0,-1,1,1,GridBagConstraints.WEST, lst_bayeralg);
		AwtX.gridBagAdd(box_picture,0,-1,1,1,GridBagConstraints.WEST, lst_orient);
			AwtX.gridBagAdd(box_picture,0,-1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(box_picture,0,-1,1,1,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		MuiBoxN box_notes = new MuiBoxN(fr, "Note", new GridBagLayout(), 3407872);
		addPreliminaryWarning(box_notes);

		card0 = new MuiCard(393216);
		// The Note card is left out when uopts bit 2 is set.
		if ((uopts & 2) == 0) card0.addCard(fr, "!!", "Capt !!",          box_notes);
		card0.addCard(fr,              "Buf",         "Capt Buf",                 box_bufs);
		                    card0.addCard        (fr,  "Res", "Capt Res",              box_picture);
		                    card0.addCard        (fr,  "Trig",      "Capt Trig",             box_trig);

		card = new MuiCard(1310720);
		card.addCard(fr,               "Capt", new MuiBox1(fr, "Capture", new MuiBorderPanel(null,null,card0, null,box_live)));
		card.addCard (fr,  "Preset",                 pan_saved);
		if (pan_whitebalance2 != null) card.addCard (fr,  "Clr",  "Color",       new MuiBox1(fr, "Color & White Balance", pan_whitebalance2));

		
		swingSetLayout(new BorderLayout());
		swingAdd ("East", new MuiBox1 (uname, pan_camctrl));
		swingAdd ("Center", new MuiBox1(videoImageObj == null ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(videoImageObj.getUnitID()), true),
				card));
		pack();
		setDefaultLocation();
		setVisible(true);
		
		// With bit 64 the hooks are installed later through the overridden setHooks, after the
		// camera panel's showAndTell.
		if ((uopts & 64) == 0) super.setHooks();

	}
	
	/* With option 64 the notification hooks are set later, after the camera control has been shown. */
	@Override
	protected void setHooks() {
		if ((_options & 64) != 0 && pan_camctrl instanceof NacMV02Control)
			pan_camctrl.showAndTell();
		super.setHooks();
	}
	
	@Override
	public void dispose () {
		// Kept state is written back only when a camera control exists. Each value goes into the
		// keeper slot whose stored class name matches, so MV02 and MV13 state do not overwrite
		// each other.
		if (pan_camctrl != null) {
			try {
				if (pan_camctrl.getCameraState().getClass().getName().equals(keeper.cam13state[getUnitID()].getClass().getName()))
					keeper.cam13state[getUnitID()] = (NacMV13State) pan_camctrl.getCameraState();
				else keeper.cam02state[getUnitID()] = (NacMV02State) pan_camctrl.getCameraState();
			} catch (ClassCastException e) { }
			// Serial parameters are kept only when they are of the same class as the kept entry.
			// For example, a detached null parameter object of a different class leaves the keeper
			// untouched.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
						keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			// Stores a clone so later edits through this panel's adjstate cannot change the kept
			// copy.
			keeper.adjstate[getUnitID()] =  (PIXCIDXXNacMV02State)adjstate.clone();
		}
		if (pan_camctrl != null) pan_camctrl.dispose();
		// White-balance parameters are stored from a copy, and only for colour submodels.
		if (pan_whitebalance2 != null) keeper.wbparm[getUnitID()] =  pan_whitebalance2.getParmsCopy();
		super.dispose();
	}

	public static int getAdjustPanelType ()
	{ return TYPECAMERACUSTOM; }
	
	@Override
	protected void snapExsyncParameters (RefString ret, Object[] args) {
        // Passes the trigger box and the camera trigger-mode list to the base snap helper.
        snapParameters(ret, args,
			box_trig,
		lst_triggerMode
                       );
	}

    
	@Override
	void getMuiInput (Object src) {
		adjstate.integration			= ((RefDbl)ni_integrationtime.getTheVar()).get();
		adjstate.triginput				= lst_triginput.getTheVar().get();
		adjstate.trigmode				= dox_trigmode.getTheVar().get();
		
		// Both rate widgets write the same field. With a null source ni_trigerate is read last, so
		// its value wins.
		if (src == null || src == ni_framerate)
			adjstate.framerate			= ((RefDbl)ni_framerate.getTheVar()).get();

		if (src == null || src == ni_trigerate)
			adjstate.framerate			= ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}
	@Override
	void setMuiInput  () {
		// A fresh binding is used because camstate may have been replaced by a new state object
		// since construction.
		lst_triggerMode.setVar(new RefIntVar(((NacMV02State)camstate).triggerMode));
		ni_integrationtime.updateVar(adjstate.integration);
		// Both rate inputs show the same adjstate.framerate value.
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);	
		super.setMuiInput();
	}
	@Override
	void setMuiDisable(CameraState camstate    , Kpxvidstate kpxvidstate)  {
		NacMV02State cs = (NacMV02State) camstate;
		// The camera trigger mode can be changed only while the serial channel is open or the
		// control is offline.
		lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		
		// Active states before the update, compared below to find widgets that have just become
		// active.
		boolean ni_integrationtime0 = ni_integrationtime.getActive();
		boolean ni_framerate0 = ni_framerate.getActive();
		boolean lst_triginput0 = lst_triginput.getActive();
		boolean dox_trigmode0 = dox_trigmode.getActive();
		boolean ni_trigerate0 = ni_trigerate.getActive();
		
		// Integration time is only displayed, never edited. It is taken from the camera exposure
		// in the conversion methods.
		ni_integrationtime.setActive(false, 0);
		// The frame rate is editable only with an external camera trigger, a continuous grabber
		// trigger and no trigger input, which is the case where the grabber paces exposures
		// itself.
		ni_framerate.setActive(cs.triggerMode == 't' && adjstate.trigmode == 'c' && adjstate.triginput == 'n', 0);
		lst_triginput.setActive(cs.triggerMode == 't', 0);
		dox_trigmode.setActive(cs.triggerMode == 't', 0);
		// The retrigger period applies only to rising-edge or falling-edge inputs, which matches
		// the flip key chosen below.
		ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
		flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');
		
		// show the trigger card when any of its widgets has become active
		if (!ni_integrationtime0 && ni_integrationtime.getActive() ||
			!ni_framerate0		&& ni_framerate.getActive() ||
			!lst_triginput0		&& lst_triginput.getActive() ||
			!dox_trigmode0		&& dox_trigmode.getActive() ||
			!ni_trigerate0		&& ni_trigerate.getActive()) try {
			// Card names that are not present, such as a page that was never added, raise
			// IllegalArgumentException. That exception is ignored so the enable update still
			// reaches the superclass.
			if (card != null && card0 != null) {card.setCard("Capt");  card0.setCard("Trig");}
		} catch (IllegalArgumentException e) {	}
		
		
		super.setMuiDisable(camstate, kpxvidstate);
	}

	@Override
	void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate)  {
		NacMV02State cs = (NacMV02State) camstate;
		// maxfps treats camera framePeriod plus exposure as milliseconds. For example, 1 ms plus 1
		// ms gives 1000/2 = 500 frames per second.
		double minfps   = minfps(kpxvidstate);
		double maxfps   = 1000.0 / (cs.framePeriod + cs.exposure);
		ni_framerate	.setConstraintsAndFix(new MoiConstraintDbl(minfps, maxfps));
		ni_trigerate	.setConstraintsAndFix(new MoiConstraintDbl(minfps, maxfps));
		// Clamps the stored rate into the new range before the superclass runs, so later
		// conversions never start from an out-of-range rate.
		adjstate.framerate = Math.min(maxfps, Math.max(minfps, adjstate.framerate));
		super.setMuiConstraints(camstate, kpxvidstate);
	}
	    

	@Override
	void formatToCameraAndWidgets (CameraState camstate, Kpxvidstate kpxvidstate) {
	    NacMV02State cs = (NacMV02State) camstate;
	    if (model == 16 &&
				(submodel == 11267 || submodel == 11265)) {
			// Example: a video width of 640 gives 8 * (640 / 10) = 512. Integer division drops any
			// remainder below a multiple of 10, so 645 also gives 512.
			cs.aoiWidth				= 8 * (kpxvidstate.vidformat.xviddim[1] / 10); // camera width is 8/10 of the video width
			cs.aoiHeight			= kpxvidstate.vidformat.yviddim[1];
	    }
	    else {
	    	cs.aoiWidth				= kpxvidstate.vidformat.xviddim[1];
	    	cs.aoiHeight			= kpxvidstate.vidformat.yviddim[1];
	    }

		// sysClk is in MHz. A zero value falls back to the 68 MHz default.
		double sysClkInHz = cs.sysClk * 1000000.0;
	    double pixelToneCycTime = 4.0 / 68000000; // default (FPGA) clock
	    if (sysClkInHz != 0) pixelToneCycTime = 4.0 / sysClkInHz;
	    // On fpgaCL2E1Series models one count lasts 1024 clock cycles instead of 4.
	    if (fpgaCL2E1Series(model)) {
	    	pixelToneCycTime = 1024.0 / 68000000; 
	    	if (sysClkInHz != 0) pixelToneCycTime = 1024.0 / sysClkInHz; 
	    }

	    // The counts are stored as shorts, and masking with 0xFFFF reads values above 32767 back
	    // as unsigned.
	    int exsync = kpxvidstate.xcdxxformat.exsync & 0xFFFF;
	    int prin   = kpxvidstate.xcdxxformat.prin  & 0xFFFF;
	    // PRINC bits 7 to 9 (mask 896) hold the prescaler exponent, and each count is scaled by 2
	    // to that power.
	    int princ  = (kpxvidstate.xcdxxformat.PRINC & 896) >> 7;
	    double integTime = exsync * pixelToneCycTime * Math.pow(2, princ);
	    double framePeriod = prin * pixelToneCycTime * Math.pow(2, princ);

	    adjstate.integration	= integTime * 1000;
	    adjstate.framerate		= 1 / framePeriod; // see setMuiConstraints()
		if (cs.triggerMode == 'f') {
			adjstate.integration = cs.exposure;
			adjstate.triginput = 'n';
		}
	    // Whatever came before, the integration shown ends up equal to the camera exposure.
	    adjstate.integration	= cs.exposure;
	    
	    // Bits 0, 1 and 4 of PRINC are decoded, and all eight combinations are handled. This
	    // reverses widgetsToCameraAndFormat, where '+' sets bits 1 and 0 (value 3), '-' also sets
	    // bit 4 (19), continuous with no input gives 2, and single shot with no input or 'b' gives
	    // 0, which reads back as 'b'.
	    switch (kpxvidstate.xcdxxformat.PRINC & 19) {
	    case  0: 
	    case  16: adjstate.triginput = 'b'; adjstate.trigmode = 's'; break;
	    case  1:
	    case  3: adjstate.triginput = '+'; adjstate.trigmode = 's'; break;
	    case  2: 
	    case  18: adjstate.triginput = 'n'; adjstate.trigmode = 'c'; break; // free-running
	    case  17:
	    case  19: adjstate.triginput = '-'; adjstate.trigmode = 's'; break;
	    }
	    framemode(kpxvidstate);

		super.formatToCameraAndWidgets(camstate, kpxvidstate);
	}
	
	
	@Override
	void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate kpxvidstate) {
	    NacMV02State cs = (NacMV02State) camstate;
	    if (model == 16 &&
				(submodel == 11267 || submodel == 11265)) {
			// Reverse of the width rule above. For example, a camera width of 512 gives 512 / 8 *
			// 10 = 640 video pixels.
			kpxvidstate.vidformat.xviddim[1] = cs.aoiWidth / 8 * 10;
			kpxvidstate.vidformat.yviddim[1] = cs.aoiHeight;
	    }
	    else {
	    	kpxvidstate.vidformat.xviddim[1] = cs.aoiWidth;
	    	kpxvidstate.vidformat.yviddim[1] = cs.aoiHeight;
	    }

		if (cs.triggerMode == 'f')
			adjstate.integration = cs.exposure;
		// With an external camera trigger the grabber counts are recomputed from adjstate.
		// Otherwise grabber triggering is turned off and both counts are set to their minimum of
		// 1.
		if (cs.triggerMode == 't')
			ratecalc(camstate, kpxvidstate);
		else {adjstate.trigmode = 's'; adjstate.triginput = 'n';
			kpxvidstate.xcdxxformat.PRINC &= ~1; kpxvidstate.xcdxxformat.PRINC &= ~2; // hardware shutter control
			kpxvidstate.xcdxxformat.exsync = 1;
			kpxvidstate.xcdxxformat.prin = 1;
		}
		// Bit 6 of PRINC is always cleared here, whatever the trigger mode.
		kpxvidstate.xcdxxformat.PRINC &= ~64;
		if (submodel == 11267 || submodel == 11265)
				{
				// On these submodels the vertical offset and image argument follow the AOI. A full
				// 512 width gives 1 and 1, an AOI whose right edge is at 512 gives 2 and 3, and
				// any other AOI gives 0 and 1.
				if (cs.aoiWidth == 512) {
					kpxvidstate.vidformat.is.voffset = 1;
					kpxvidstate.vidimage.bp.arg[1] = 1;
				}
				else if (cs.aoiLeft + cs.aoiWidth == 512) {
					kpxvidstate.vidformat.is.voffset = 2;
					kpxvidstate.vidimage.bp.arg[1] = 3;					
				}
				else  {
					kpxvidstate.vidformat.is.voffset = 0;
					kpxvidstate.vidimage.bp.arg[1] = 1;
				}
				}

	    framemode(kpxvidstate);
		super.cameraToFormatAndWidgets(camstate, kpxvidstate);
	}
	
	@Override
	void widgetsToCameraAndFormat (CameraState camstate, Kpxvidstate kpxvidstate, Object src) {
		NacMV02State cs = (NacMV02State) camstate;
	    kpxvidstate.xcdxxformat.PRINC = 0;
		kpxvidstate.xcdxxformat.EXSYNC = 0;
		// Bit 2 is set for every trigger polarity except '+'.
		kpxvidstate.xcdxxformat.PRINC |= 4;
		if (cs.triggerPolarity == '+') kpxvidstate.xcdxxformat.PRINC &= ~4;
		kpxvidstate.xcdxxformat.PRINC |= 8;
		// These two rules keep the widgets consistent, and they act only when the matching widget
		// caused the change. Choosing a real trigger input forces single shot, and choosing
		// continuous forces the input to none.
		if (src == lst_triginput && pxlib != null && adjstate.triginput != 'n') adjstate.trigmode = 's';
		if (src == dox_trigmode && pxlib != null && adjstate.trigmode == 'c') adjstate.triginput = 'n';
		if (adjstate.trigmode == 'c') kpxvidstate.xcdxxformat.PRINC |= 2; // free run
		switch (adjstate.triginput) {
		// Edge inputs set bits 0 and 1, and bit 4 then picks the falling edge.
		case '+': kpxvidstate.xcdxxformat.PRINC |= 2; kpxvidstate.xcdxxformat.PRINC |= 1; kpxvidstate.xcdxxformat.PRINC &= ~16; break;
		case '-': kpxvidstate.xcdxxformat.PRINC |= 2; kpxvidstate.xcdxxformat.PRINC |= 1; kpxvidstate.xcdxxformat.PRINC |= 16; break;
		case 'n': kpxvidstate.xcdxxformat.PRINC &= ~1; break;
		case 'b': kpxvidstate.xcdxxformat.PRINC &= ~1; kpxvidstate.xcdxxformat.PRINC &= ~2; break;
		}

		ratecalc(camstate, kpxvidstate);
		framemode(kpxvidstate);

		super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);
	}
	
	
	/**
	 * Turns adjstate.framerate into a 16-bit period count plus a power-of-two prescaler in PRINC
	 * bits 7 to 9. The exposure count is left at its minimum.
	 */
	private void ratecalc (CameraState camstate,  Kpxvidstate kpxvidstate) {
		NacMV02State cs = (NacMV02State) camstate;
		kpxvidstate.xcdxxformat.prin = 0;
		kpxvidstate.xcdxxformat.exsync = 0;

		double sysClkInHz = cs.sysClk * 1000000.0;
	    double pixelToneCycTime = 4.0 / 68000000; // default (FPGA) clock
	    if (sysClkInHz != 0) pixelToneCycTime = 4.0 / sysClkInHz;
	    if (fpgaCL2E1Series(model)) {
	    	pixelToneCycTime = 1024.0 / 68000000; 
	    	if (sysClkInHz != 0) pixelToneCycTime = 1024.0 / sysClkInHz; 
	    }
		double integTime = adjstate.integration / 1000.0;
		double framePeriod = 1.0 / adjstate.framerate;
		// The period can never be shorter than the camera's own frame period, given in
		// milliseconds.
		framePeriod = Math.max((cs.framePeriod / 1000.0), framePeriod);

		double exsync = 0;
		// Example: 10 frames per second at the default 68 MHz clock gives 0.1 / (4 / 68e6) =
		// 1,700,000 counts. Five halvings bring that to 53,125 with princ 5.
		double prin = framePeriod / pixelToneCycTime;
		// scale both counts into 16 bits using a prescaler of at most 2^7
		int princ = 0;
		while (princ < 7 && !((int)exsync <= 65535 & (int)prin <= 65535)) {
			exsync /= 2;
			prin /= 2;
			princ++;
		}
		// The loop stops once princ reaches 7, the prescaler's cap; counts still too large are
		// saturated to 65535.
		if (princ >= 7) {
			princ = 7;
			exsync = Math.min(exsync, 65535);
			prin = Math.min(prin, 65535);
		}
		// With an edge or button input the grabber does not pace frames, so the period count is
		// set to its minimum.
		if (adjstate.triginput != 'n') prin = 1;
		exsync = Math.max(1, exsync);
		prin = Math.max(1, prin);

	    // Only the prescaler field is replaced, and the trigger bits set by the caller are kept.
	    kpxvidstate.xcdxxformat.PRINC &= ~896;
	    kpxvidstate.xcdxxformat.PRINC |= princ << 7;
	    // Counts up to 65535 are stored through a short, so the readers must mask them with
	    // 0xFFFF.
	    kpxvidstate.xcdxxformat.exsync = (short) IntX.round(exsync);
	    kpxvidstate.xcdxxformat.prin = (short) IntX.round(prin);
	}
	/**
	 * Lowest usable frame rate is the inverse of the current exposure time plus the longest period
	 * the grabber can count (65535 counts at prescaler 2^7). At 68 MHz that period is about 0.4934
	 * s, so with zero exposure the minimum is about 2.03 frames per second.
	 */
	private double minfps (Kpxvidstate kpxvidstate) {
		NacMV02State cs = (NacMV02State) camstate;
		double sysClkInHz = cs.sysClk * 1000000.0;
	    double pixelToneCycTime = 4d / 68000000d; // default (FPGA) clock
	    if (sysClkInHz != 0) pixelToneCycTime = 4d / sysClkInHz;
	    if (fpgaCL2E1Series(model)) {
	    	pixelToneCycTime = 1024d / 68000000d; 
	    	if (sysClkInHz != 0) pixelToneCycTime = 1024d / sysClkInHz; 
	    }
		return 1/
				(
				((kpxvidstate.xcdxxformat.exsync & 0xFFFF) * pixelToneCycTime * Math.pow(2, (kpxvidstate.xcdxxformat.PRINC & 896) >> 7))
				+
				((Math.pow(2, 16) -1) * pixelToneCycTime *
						Math.pow(2, /* princ*/
								7)
						));
	}
	/**
	 * Sets the format's field periodicity from the camera trigger mode and PRINC bits 0 and 1. The
	 * first matching rule applies, and when none matches the value is left as it was.
	 */
	private void framemode (Kpxvidstate kpxvidstate)  {
			NacMV02State cs = (NacMV02State) camstate;
			if (cs.triggerMode == 'f')
				kpxvidstate.vidformat.is.fieldperiodicity = 1;
			else if (((kpxvidstate.xcdxxformat.PRINC & 1) == 1) && (adjstate.trigmode == 'c') && cs.triggerMode != IntX.CC('f', 114))
				kpxvidstate.vidformat.is.fieldperiodicity = 8;
			else if (((kpxvidstate.xcdxxformat.PRINC & 1) == 1) && (adjstate.trigmode == 's') && cs.triggerMode != IntX.CC('f', 114))
				kpxvidstate.vidformat.is.fieldperiodicity = 2;
			else if (((kpxvidstate.xcdxxformat.PRINC & 3) == 2) && cs.triggerMode != IntX.CC('f', 114))
				kpxvidstate.vidformat.is.fieldperiodicity = 1;
			else if (((kpxvidstate.xcdxxformat.PRINC & 3) == 0) && cs.triggerMode != IntX.CC('f', 114))
				kpxvidstate.vidformat.is.fieldperiodicity = 4;
	}
	@Override
	protected void aoiToWidgetsAndCameraAndFormat (
					CameraState camstate0, Kpxvidstate kpxvidstate0,
					Jpxywindow vr, Jpxywindow vr0, Jpxywindow vr1) {
		// Fits a requested window to the camera. A null vr1 selects the full sensor at maximum
		// resolution. Any other window is snapped down to multiples of the camera's AOI step
		// combined with the grabber's data step.
		NacMV02State cs0 = (NacMV02State)camstate0;
		NacMV02State max = pan_camctrl.getMaxState(cs0);
		NacMV02State atom = pan_camctrl.getAtomState(cs0);
	    if (vr1 == null) {
	    	cs0.aoiLeft = 0;
	    	cs0.aoiTop = 0;
	    	cs0.aoiWidth = max.aoiWidth;
	    	cs0.aoiHeight = max.aoiHeight;
			kpxvidstate0.vidres.x.setmaxdatsamples = 3; // ask for maximum resolution
			kpxvidstate0.vidres.x.setmaxvidsamples = 3;
			kpxvidstate0.vidres.y.setmaxdatsamples = 3;
			kpxvidstate0.vidres.y.setmaxvidsamples = 3;
	    }
	    else {
	    	// Example: a camera step of 8 and a grabber step of 4 give lcm 8. A window starting at
	    	// x = 13 and 100 wide becomes left 8 and width 96. A width below 8 is raised to 8.
	    	int atomLeft = IntX.lcm(atom.aoiLeft, Math.max(1, kpxvidstate0.vidformat.xdatdim[3]));
		    int atomTop = IntX.lcm(atom.aoiTop, Math.max(1, kpxvidstate0.vidformat.ydatdim[3]));
	    	cs0.aoiLeft = atomLeft * (vr1.nwx / atomLeft);
	    	cs0.aoiTop = atomTop * (vr1.nwy / atomTop);
	    	cs0.aoiWidth = Math.max(atomLeft, atomLeft * (vr1.xdim() / atomLeft));
	    	cs0.aoiHeight = Math.max(atomTop, atomTop * (vr1.ydim() / atomTop));
	    }
		// Camera constraints are applied before the state is pushed into the format, so the format
		// sees the limited AOI.
		pan_camctrl.setStateConstraints(null, cs0);
	    cameraToFormatAndWidgets(cs0, kpxvidstate0);
	}

	@Override
	protected boolean isCaptureSubEnabled (
			CameraState camstate, Kpxvidstate kpxvidstate) {
		NacMV02State cs = (NacMV02State)camstate;
		NacMV02State max = pan_camctrl.getMaxState(cs);
		// Capturing a sub-area is offered only while the AOI is the full sensor size.
		if (cs.aoiWidth == max.aoiWidth && cs.aoiHeight == max.aoiHeight) return true;
		return false;
	}

	@Override
	protected boolean isCaptureAllEnabled (
					CameraState camstate, Kpxvidstate kpxvidstate) {
		NacMV02State cs = (NacMV02State)camstate;
		NacMV02State max = pan_camctrl.getMaxState(cs);
		// The inverse of isCaptureSubEnabled: full-area capture is offered only while a smaller
		// AOI is set.
		if (cs.aoiWidth == max.aoiWidth && cs.aoiHeight == max.aoiHeight) return false;
		return true;
	}

	@Override
	public void muiAction (Object src, Object var, Object arg) {
		// A trigger mode change is passed to the camera panel's own list and handled there. This
		// method then returns without reading adjstate or calling muiAction1.
		if (src == lst_triggerMode) {
			pan_camctrl.lst_triggerMode.setVar(new RefIntVar(lst_triggerMode.getTheVar().get()));
			pan_camctrl.muiAction (pan_camctrl.lst_triggerMode, null, null);
			return;
		}
		else if (src instanceof MuiInput) getMuiInput(src);
		muiAction1(src, var);
	}
	
	@Override
	public void muiAction1 (Object src, Object var) {
		super.muiAction1 (src, var);
	}

	/**
	 * Submodels 11265 and 11267 map to one name, and 11266 and 11268 map to the other. Any other
	 * submodel gets an empty name.
	 */
	private String cameraName (int submodel) {
		switch (submodel) {
		case 11265: return "HS512";
		case 11266: return "HS1280";
		case 11267: return "HS512";
		case 11268: return "HS1280";
		}
		return "";
	}


	/**
	 * Colour panel for submodels 11267 and 11268. The constructor in this class creates it with
	 * options 513, whose 0x200 bit is set. Bit 0x1000 is always added to the given options.
	 */
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

		public WhiteBalance2Panel (
			CameraControlPanel parent, Kpxlib pxlib0,
		 VideoImageObj videoImageObj, ImageVorkerVideo imageVorkerVideo,
		 PIXCIDXXWhiteBalanceParms parm, int opts) {
			super (parent, pxlib0,
					videoImageObj, imageVorkerVideo,
					parm, opts | 0x1000
			);	
		}

		@Override
		protected boolean enumModeParms (int ix, PIXCIDXXWhiteBalanceParms.WBC wbc) {
			if (indexToTriplet(ix) == -1) return false;
			int sharp = (indexToTriplet(ix) >> 16) & 0xFF, bayer = (indexToTriplet(ix) >> 8) & 0xFF, blend = (indexToTriplet(ix) >> 0) & 0xFF;
			wbc.vidimage = new Kpxvidimage();
			// The blend setting is mapped only when option bit 0x200 is clear. An unknown blend
			// leaves the argument at its default.
			if ((options & 0x200) == 0)
				switch (blend) {
				case 0: wbc.vidimage.bp.arg[0] = 27; break;
				case 1: wbc.vidimage.bp.arg[0] = 51; break;
				case 2: wbc.vidimage.bp.arg[0] = 15; break;
				case 3: wbc.vidimage.bp.arg[0] = 18; break;
				case 4: wbc.vidimage.bp.arg[0] = 0; break;
				default: break;
				}
			wbc.vidimage.cs.mode = 0;
			// Cases 3, 5 and 6 set cs.mode to 1 and then fall through into case 2, 4 or 7 for the
			// shared settings. Indexes outside 2 to 7 get an identity matrix and white balance
			// off.
			switch (sharp * _ncqmodes() + bayer) {
			case 3:
				wbc.vidimage.cs.mode = 1;
			case 2:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4577; wbc.vidimage.wb.brightreference[0][1] = 4109; wbc.vidimage.wb.brightreference[0][2] = 2628;
				wbc.vidimage.wb.brighttarget[0][0]    = 4106; wbc.vidimage.wb.brighttarget[0][1]    = 4074; wbc.vidimage.wb.brighttarget[0][2]    = 4010;
				wbc.vidimage.wb.darkreference[0][0]   = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.2769374307084655; wbc.ccintorgb[1][2] = -0.5224721088816072; wbc.ccintorgb[1][3] = 0.190153619845893; wbc.ccintorgb[1][4] = 0.0;
				wbc.ccintorgb[2][1] = -0.11042065129359621; wbc.ccintorgb[2][2] =  1.4316786760942832; wbc.ccintorgb[2][3] = -0.2510349730271577; wbc.ccintorgb[2][4] = 0.0;
				wbc.ccintorgb[3][1] = -0.2440878582926205; wbc.ccintorgb[3][2] = -0.4360933638242635; wbc.ccintorgb[3][3] =  1.463848213063515; wbc.ccintorgb[3][4] = 0.0;
				wbc.saturation = 100;
				break;
				
			case 5:
				wbc.vidimage.cs.mode = 1;
			case 4:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 4361; wbc.vidimage.wb.brightreference[0][1] = 4337; wbc.vidimage.wb.brightreference[0][2] = 2419;
				wbc.vidimage.wb.brighttarget[0][0]    = 4108; wbc.vidimage.wb.brighttarget[0][1]    = 4140; wbc.vidimage.wb.brighttarget[0][2]    = 4076;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.2769374307084655; wbc.ccintorgb[1][2] = -0.5224721088816072; wbc.ccintorgb[1][3] = 0.190153619845893; wbc.ccintorgb[1][4] = 0.0;
				wbc.ccintorgb[2][1] = -0.11042065129359621; wbc.ccintorgb[2][2] =  1.4316786760942832; wbc.ccintorgb[2][3] = -0.2510349730271577; wbc.ccintorgb[2][4] = 0.0;
				wbc.ccintorgb[3][1] = -0.2440878582926205; wbc.ccintorgb[3][2] = -0.4360933638242635; wbc.ccintorgb[3][3] =  1.463848213063515; wbc.ccintorgb[3][4] = 0.0;
				wbc.saturation = 100;
				break;
				
			case 6:
				wbc.vidimage.cs.mode = 1;
			case 7:
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 3;
				wbc.vidimage.wb.brightreference[0][0] = 5339; wbc.vidimage.wb.brightreference[0][1] = 3813; wbc.vidimage.wb.brightreference[0][2] = 2511;
				wbc.vidimage.wb.brighttarget[0][0]    = 4106; wbc.vidimage.wb.brighttarget[0][1]    = 4138; wbc.vidimage.wb.brighttarget[0][2]    = 4074;
				wbc.vidimage.wb.darkreference[0][0]   = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.ccintorgb[1][1] =  1.2769374307084655; wbc.ccintorgb[1][2] = -0.5224721088816072; wbc.ccintorgb[1][3] = 0.190153619845893; wbc.ccintorgb[1][4] = 0.0;
				wbc.ccintorgb[2][1] = -0.11042065129359621; wbc.ccintorgb[2][2] =  1.4316786760942832; wbc.ccintorgb[2][3] = -0.2510349730271577; wbc.ccintorgb[2][4] = 0.0;
				wbc.ccintorgb[3][1] = -0.2440878582926205; wbc.ccintorgb[3][2] = -0.4360933638242635; wbc.ccintorgb[3][3] =  1.463848213063515; wbc.ccintorgb[3][4] = 0.0;
				wbc.saturation = 100;
				break;

			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				setIdentity(wbc.ccintorgb);
				break;
			}
			// The colour-space matrix copies the correction matrix only when white balance is
			// enabled.
			if (wbc.vidimage.wb.mode != 0)
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
			// The row-0 values set above are copied into rows 0 and 1, with gamma and dark
			// reference spread across all three channels. Each switch case therefore needs to fill
			// in only row 0.
			for (int cs = 0; cs < 2; cs++) {
				wbc.vidimage.wb.gamma[cs][0] =
				wbc.vidimage.wb.gamma[cs][1] =
				wbc.vidimage.wb.gamma[cs][2] =  wbc.vidimage.wb.gamma[0][0]; 
				wbc.vidimage.wb.darkreference[cs][0] =
				wbc.vidimage.wb.darkreference[cs][1] =
				wbc.vidimage.wb.darkreference[cs][2] =  wbc.vidimage.wb.darkreference[0][0]; 
				wbc.vidimage.wb.brighttarget[cs][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[cs][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[cs][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[cs][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[cs][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[cs][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}

	}
}
