/*
 * An adjust panel that ties one camera's trigger and timing settings to the capture board's format
 * registers and to Swing-style widgets. Per-unit camera state, adjust state, serial parameters and
 * white-balance parameters live in PIXCIDXXNacMV02Parms.keeper, indexed by getUnitID(). The
 * constructor reads them through clone() or replaces them, and dispose writes them back. Three
 * translators carry values between format, camera state and widgets: formatToCameraAndWidgets,
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat. Each of them ends in framemode, and two
 * of them also go through ratecalc, which packs timing into the 16-bit exsync and prin counts and
 * a 3-bit shift in PRINC bits 7 to 9. setMuiDisable enables widgets from the camera trigger mode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * adjstate holds the board-side settings: trigmode 's' or 'c', triginput 'n', '+', '-' or 'b',
 * integration in milliseconds, and framerate. camstate holds the camera's own state. Both come
 * from keeper entries through clone(), and only dispose stores them back.
 */
class PIXCIDXXNacMV02Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
	/**
	 * submodel picks the camera-state class, the colour widgets and the camera name. The AOI width
	 * conversion also tests model 16 with submodel 11265 or 11267.
	 */
	int model, submodel;
	PIXCIDXXNacMV02State adjstate = null;
	NacMV02Control pan_camctrl;
	MuiCard card, card0;
	MuiButton btn_simple;
	MuiNumInput ni_integrationtime;
	/**
	 * Both rate widgets are bound to adjstate.framerate. flp_framerate shows one of them at a
	 * time.
	 */
	MuiNumInput ni_framerate, ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiDoxInput dox_mode;
	MuiFlip flp_framerate;
	MuiListInput lst_triggerMode;

	public PIXCIDXXNacMV02Adjust2(MuiFrame parent, Kpxlib pxlib,
			VideoImageObj cimobj, ImageVorkerVideo imgvworker, int options, int model, int submodel, String cammrname) {
		super(parent, pxlib, cimobj, imgvworker, true, options);
		this.submodel = submodel;
		this.model = model;
		// Option bit 1 discards the saved camera and adjust states, bit 4 the saved serial parameters.
		if ((options & 1) != 0 ||
				PIXCIDXXNacMV02Parms.keeper.cam02state[getUnitID()] == null) {
			PIXCIDXXNacMV02Parms.keeper.cam02state[getUnitID()] = new NacMV02State();
		}
		if ((options & 1) != 0 ||
				PIXCIDXXNacMV02Parms.keeper.cam13state[getUnitID()] == null) {
			PIXCIDXXNacMV02Parms.keeper.cam13state[getUnitID()] = new NacMV13State();
		}
		if ((options & 1) != 0 ||
				PIXCIDXXNacMV02Parms.keeper.adjstate[getUnitID()] == null) {
			// captadjparms and adjstate name the same object, so the superclass and this class
			// edit one state.
			captadjparms = adjstate = new PIXCIDXXNacMV02State();
		} else {
			captadjparms = adjstate = (PIXCIDXXNacMV02State) PIXCIDXXNacMV02Parms.keeper.adjstate[getUnitID()].clone();
		}
		// Two serial parameter sets are kept. dispose writes the control's parameters back into
		// whichever slot has the same class.
		if ((options & 4) != 0 ||
				PIXCIDXXNacMV02Parms.keeper.camlinkparm[getUnitID()] == null) {
			PIXCIDXXNacMV02Parms.keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(cimobj != null, 110, 115200);
		}
		if ((options & 4) != 0 ||
				PIXCIDXXNacMV02Parms.keeper.clserparm[getUnitID()] == null) {
			PIXCIDXXNacMV02Parms.keeper.clserparm[getUnitID()] =
				new CamLinkCOMSerialControlParms("EPX",8,110, 115200);
		}
		// Every later use casts camstate to NacMV02State, including the NacMV13State picked for
		// the other submodels. That state must therefore be usable as a NacMV02State, or those
		// casts throw.
		if (submodel == 11265 || submodel == 11267) {
			camstate = (NacMV02State) PIXCIDXXNacMV02Parms.keeper.cam02state[getUnitID()].clone();
		} else {
			camstate = (NacMV13State) PIXCIDXXNacMV02Parms.keeper.cam13state[getUnitID()].clone();
		}
		// camctrl (in the superclass) and pan_camctrl refer to the same control. Option bit 0x40
		// passes NOSHOWANDTELL to it.
		camctrl =
				pan_camctrl = new NacMV02Control(this, (NacMV02State) camstate, PIXCIDXXNacMV02Parms.keeper.camlinkparm[getUnitID()], 
					cammrname, cameraName(submodel),
					new KxclibCamLinkCOMSerialControl(pxlib, cimobj == null ? 0 : cimobj.getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases frases = new MoiFrases(getClass());
		String tip = "See the NAC camera's manual for more information.";

		// Edits the camera's triggerMode: 'f' is internal and 't' is external. muiAction forwards
		// changes to the camera control's own list instead of handling them here.
		lst_triggerMode = new MuiListInput(this,
			new RefIntVar(((NacMV02State) camstate).triggerMode), frases, 
			"Camera Trig. Mode", MuiStyle1.intWidth, true, 32);
		lst_triggerMode.addItem(frases, "Int. Trigger", 'f');
		lst_triggerMode.addItem(frases, "Ext. Trigger", 't');
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(frases, tip);

		dox_mode = new MuiDoxInput(this,
			new RefIntVar(adjstate.trigmode), -1,
			true, 131072);
		dox_mode.add(frases, "Single Shot", 's', true);
		dox_mode.add(frases, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(frases, "In camera modes where initiation of each exposure" +
			" is controlled externally (to the camera), whether the imaging" +
			" board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this,
			new RefIntVar(adjstate.triginput), frases, 
			"Trigger Input", MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(frases, "None", 'n');
		lst_triggerinput.addItem(frases, "Rising Edge", '+');
		lst_triggerinput.addItem(frases, "Falling Edge", '-');
		lst_triggerinput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases, "In camera modes where initiation of each" +
			" exposure is controlled externally (to the camera), how each" +
			" single exposure is to be triggered: By clicking Snap (no external" +
			" trigger), the rising edge of an external trigger, or the falling" +
			" edge of an external trigger.");

		MoiStrDbl mis_t = new MoiStrDblTime(102, 3,
				MuiStyle1.intWidth, 7, 2, 2);
		MoiIncDecDbl mid_t = new MoiIncDecDbl(0.1);
		double minIntegration,maxIntegration;
		// The lower bound scales inversely with adjstate.camclock. For example, camclock 1024
		// gives 2 * 512 / 1024 = 1.0.
		minIntegration = 2.0 * (512.0 / adjstate.camclock);
		maxIntegration = 497.0;
		ni_integrationtime = new MuiNumInput(this, frases, "Controlled Integration",
				null,
				new RefDblVar(adjstate.integration),
				new MoiConstraintDbl( minIntegration,maxIntegration ),
				mis_t, mid_t, MuiStyle1.intWidth, -1069481952);
		ni_integrationtime.setTip(frases, "In camera modes where the" +
			" duration of each exposure is controlled externally (to the camera)" +
			" and by the imaging board, the duration of the exposure pulses.");

		double minRate,maxRate;
		// This equals 1.0 / 497.0, the reciprocal of the integration ceiling above.
		// setMuiConstraints later replaces both rate bounds with values derived from the format.
		minRate = 0.002012072434607646;
		maxRate = 1.0 / adjstate.minframetime;
		ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDbl( minRate, maxRate),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
						786438, 262144, 262144),
				new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(frases, "In camera modes where the initiation of" +
			" each exposure is controlled externally (to the camera) and where" +
			" the imaging board is generating periodic exposure pulses, the" +
			" period, or rate, of the exposure pulses.");

		// Labelled as a period, but it edits the same framerate value as ni_framerate, with the
		// same bounds.
		ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDbl( minRate, maxRate),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
						786528, 64, 262144),
				new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(frases, "The minimum period after application" +
			" of one trigger during which any additional triggers are ignored.");
			
		// Only the submodels 11267 and 11268 get the white-balance panel and the Bayer widgets.
		// The orientation widget gets a different flag for the others.
		if(submodel==11267 ||
				submodel==11268) {
			pan_whitebalance2 =  
					new WhiteBalance2Panel(this, pan_camctrl, pxlib, cimobj, imgvworker,
							PIXCIDXXNacMV02Parms.keeper.wbparm[getUnitID()],
							513);	
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
			addOrientWidget(frases, false);
		} else {
			addOrientWidget(frases, true);
		}
		// Key 'f' shows the frame-rate input and 't' the retrigger input. setMuiDisable chooses
		// between them from the trigger input.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);
		// Reads every widget into adjstate before enable states are computed. With null, both rate
		// widgets are read, and ni_trigerate's value is the one kept.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN trigBox = new MuiBoxN(frases, "Trigger", 
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(trigBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_triggerMode);
		AwtX.gridBagAdd(trigBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_integrationtime);
		AwtX.gridBagAdd(trigBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(trigBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(trigBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN rezBox = new MuiBoxN(frases, "Resolution",
				new GridBagLayout(), 3407872);
		// The sharpen and Bayer widgets are added above only for the colour submodels, so each is
		// null-checked before layout.
		if(ni_sharpen != null)
			AwtX.gridBagAdd(rezBox, 0, -1, 1, 1,
							GridBagConstraints.EAST, ni_sharpen);
		if(lst_bayeralg != null)
			AwtX.gridBagAdd(rezBox, 0, -1, 1, 1,
					GridBagConstraints.EAST, lst_bayeralg );

		AwtX.gridBagAdd(rezBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_orient);

		AwtX.gridBagAdd(rezBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
				MuiStyle.getScaledVerticalInsets());

		AwtX.gridBagAdd(rezBox, 0, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		MuiBoxN tinyBox = new MuiBoxN(frases, "Note", 
				new GridBagLayout(), 3407872);
		addPreliminaryWarning(tinyBox);

		// The card names "Capt" and "Trig" must match the names setMuiDisable switches to. Option
		// bit 2 leaves out the note card.
		card0 = new MuiCard(393216);

		if ((options & 2) == 0)
			card0.addCard(frases, "!!", 
					"Capt !!", tinyBox);
		card0.addCard(frases, "Buf", 
				"Capt Buf", box_bufs);


		card0.addCard(frases, "Res",
				"Capt Res", rezBox);

		card0.addCard(frases, "Trig",
				"Capt Trig", trigBox);
		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
				new MuiBorderPanel(null, null,
						card0, null, box_live)));
		card.addCard(frases, "Preset",
				pan_saved);
		if(pan_whitebalance2 != null) {
			card.addCard(frases, "Clr",
					"Color", new MuiBox1(frases, "Color & White Balance",
							pan_whitebalance2));				
		}


		swingSetLayout(new BorderLayout());

		// The camera control goes on the east side. The centre title is the board name when there
		// is no capture image object, and otherwise the model name for that unit.
		swingAdd("East", new MuiBox1(cammrname, pan_camctrl));
		swingAdd("Center", 
				new MuiBox1(cimobj == null ? pxlib.
							getBoardName() : pxlib.
											modelName(pxlib.getConfModel(cimobj.getUnitID()), true),
							card));

		pack();
		setVisible(true);
		super.setHooks();
	}

	/**
	 * Camera state and serial parameters are stored by comparing class names with the classes
	 * already held by the keeper. A ClassCastException while storing the camera state is ignored.
	 * All saving reads pan_camctrl, so it happens before pan_camctrl.dispose().
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
			if(pan_camctrl.getCameraState().getClass().
					getName().
					equals(PIXCIDXXNacMV02Parms.keeper.cam13state[getUnitID()].getClass().getName())) {
				PIXCIDXXNacMV02Parms.keeper.cam13state[getUnitID()] = 
					 (NacMV13State)pan_camctrl.getCameraState();
			} else {
				 PIXCIDXXNacMV02Parms.keeper.cam02state[getUnitID()] = 
										 (NacMV02State)pan_camctrl.getCameraState();
			}
			} catch (ClassCastException ce) {};
			if (pan_camctrl.getRS232Parms().getClass().getName().
					equals(PIXCIDXXNacMV02Parms.keeper.
							camlinkparm[getUnitID()].getClass().getName())) {
				PIXCIDXXNacMV02Parms.keeper.camlinkparm[getUnitID()] = 
					(KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().
					equals(PIXCIDXXNacMV02Parms.keeper.
							clserparm[getUnitID()].getClass().getName())) {
				PIXCIDXXNacMV02Parms.keeper.clserparm[getUnitID()] = 
					(CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
			}


			// adjstate is stored through clone(), so the keeper entry and this panel's working
			// state are separate references.
			PIXCIDXXNacMV02Parms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXNacMV02State) adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		if (pan_whitebalance2 != null)
			PIXCIDXXNacMV02Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		super.dispose();
	}

	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	/**
	 * Copies widget values into adjstate. Only the rate widget named by changed supplies
	 * framerate. When changed is null, both are read, so ni_trigerate's value wins.
	 */
	void getMuiInput(Object changed) {
		adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
		adjstate.triginput     = lst_triggerinput.getTheVar().get();
		adjstate.trigmode        = dox_mode.getTheVar().get();  
		if (changed == null || changed == ni_framerate) {
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if (changed == null || changed == ni_trigerate) {
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}
		super.getMuiInput(changed);
	}

	void setMuiInput() {
		// The trigger-mode list is rebound to a new RefIntVar holding camstate's current
		// triggerMode. The other widgets are only updated in place.
		lst_triggerMode.setVar(new RefIntVar(((NacMV02State)camstate).triggerMode));
		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		// Both rate widgets display the same framerate value.
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		dox_mode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	/**
	 * Integration is never editable here. Frame rate is editable only for an external camera
	 * trigger with continuous mode and no trigger input. Trigger input and mode are editable only
	 * for an external camera trigger. Retrigger is editable only for an edge input. The *_end
	 * flags record the earlier states, so that a widget becoming active can bring its view
	 * forward.
	 */
	void setMuiDisable(CameraState cs, Kpxvidstate vidstate) {
		NacMV02State mcs = (NacMV02State) cs;

		lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		boolean tact_end  = ni_integrationtime.getActive();       // save settings
		boolean fact_end  = ni_framerate.getActive();
		boolean act_end   = lst_triggerinput.getActive();
		boolean mact_end  = dox_mode.getActive();
		boolean fact_trig = ni_trigerate.getActive();
		ni_integrationtime.setActive(false, 0);
		ni_framerate.setActive(
			mcs.triggerMode == 't' &&
			adjstate.trigmode == 'c' &&
			adjstate.triginput == 'n', 0);
		lst_triggerinput.setActive(mcs.triggerMode== 't', 0);
		dox_mode.setActive(mcs.triggerMode== 't', 0);
		ni_trigerate.setActive(adjstate.triginput == 
				'+' || adjstate.triginput == '-', 0);
		// An edge input shows the retrigger period in place of the frame rate.
		flp_framerate.setFlip(adjstate.triginput == '+' ||
				adjstate.triginput == '-' ?
						't' : 'f');
		if ((!tact_end && ni_integrationtime.getActive()) || // Become active?
				(!fact_end && ni_framerate.getActive()) ||
				(!act_end && lst_triggerinput.getActive()) ||
				(!mact_end && dox_mode.getActive()) ||
				(!fact_trig && ni_trigerate.getActive())) {
			try {
				// card and card0 are assigned late in the constructor, so calls made before then
				// skip the view switch. An IllegalArgumentException from setCard is ignored.
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");       // Shift to appropriate view.
				}
			} catch (IllegalArgumentException iae) {
			}
		}
		super.setMuiDisable(cs, vidstate);
	}

	/**
	 * Bounds both rate widgets and clamps adjstate.framerate into them. For example, framePeriod 2
	 * and exposure 0.5 give a maximum of 1000 / 2.5 = 400, and a stored rate of 1000 becomes 400.
	 */
	void setMuiConstraints(CameraState cs, Kpxvidstate vidstate) {
		NacMV02State nmcs = (NacMV02State) cs;
		double minRate = minfps(vidstate);
		double maxRate = 1000.0 / (nmcs.framePeriod + nmcs.exposure);
		ni_framerate.setConstraintsAndFix(new 
				MoiConstraintDbl( minRate,maxRate ) );
		ni_trigerate.setConstraintsAndFix(new 
				MoiConstraintDbl( minRate,maxRate ) );
		adjstate.framerate =
			Math.min(maxRate, Math.max(minRate, adjstate.framerate));
		super.setMuiConstraints(cs, vidstate);
	}

	/**
	 * Reads the board format back into camera AOI and adjust settings. It runs the conversions of
	 * cameraToFormatAndWidgets in reverse.
	 */
	void formatToCameraAndWidgets(CameraState cs, Kpxvidstate vidstate) {
		NacMV02State nmcs = (NacMV02State) cs;

		if (model == 16 && (submodel == 11267
				|| submodel == 11265)) {
			// Converts board width to camera width as 8 per 10. For example, 1280 gives 8 * 128 =
			// 1024, and 1285 also gives 1024 because of integer division.
			nmcs.aoiWidth = 8 * (vidstate.vidformat.xviddim[1]/10);
			nmcs.aoiHeight = vidstate.vidformat.yviddim[1];
		} else {
			nmcs.aoiWidth = vidstate.vidformat.xviddim[1];
			nmcs.aoiHeight = vidstate.vidformat.yviddim[1];
		}
		// sysClk is multiplied by 1E06, and dcl2clkrate becomes seconds per count. For example,
		// sysClk 50 gives 4 / 50e6 = 8e-8 s, or 1024 / 50e6 = 2.048e-5 s for the fpgaCL2E1Series
		// models. The constants are used only when sysClk is zero.
		double dpxlclkrate = nmcs.sysClk * 1E06;
		double dcl2clkrate = 5.882352941176471e-08;
		if (dpxlclkrate != 0.0) {
			dcl2clkrate = 4 / dpxlclkrate;
		}
		if (fpgaCL2E1Series(model)) {
			dcl2clkrate = 1.5058823529411765e-05;
			if (dpxlclkrate != 0.0) {
				dcl2clkrate = 1024 / dpxlclkrate;
			}
		}
		// The counts are masked to 16 unsigned bits because ratecalc stores them through a short
		// cast. The shift is PRINC bits 7 to 9. For example, prin 1000 at 8e-8 s with shift 2
		// gives 1000 * 8e-8 * 4 = 3.2e-4 s, a rate of 3125.
		int lexsync = vidstate.xcdxxformat.exsync & 0xffff;
		int lprin = vidstate.xcdxxformat.prin & 0xffff;
		int lprinc = vidstate.xcdxxformat.PRINC & 0x380;
		lprinc = lprinc >> 7;
		double exposureTime = lexsync * dcl2clkrate * Math.pow(2.0, lprinc);
		double periodTime = lprin * dcl2clkrate * Math.pow(2.0, lprinc);
		adjstate.integration = exposureTime * 1000;
		adjstate.framerate = 1.0f / periodTime;
		if(nmcs.triggerMode=='f') {
			adjstate.integration = nmcs.exposure;
			adjstate.triginput = 'n';
		}
		adjstate.integration = nmcs.exposure;
		// Only PRINC bits 0, 1 and 4 choose the trigger and mode. Values 3 and 19 are read as the
		// rising and falling edge triggers.
		switch (vidstate.xcdxxformat.PRINC & (1 | 2 | 16)) {
		case 0:
		case 16:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 1:
		case 3:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		// Bit 1 without bit 0 means a continuous, untriggered capture, whatever the value of bit
		// 4.
		case 2:
		case 18:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 17:
		case 19:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		}

		// Runs after adjstate is updated, because framemode reads adjstate.trigmode.
		framemode(vidstate);

		super.formatToCameraAndWidgets(cs, vidstate);
	}

	/**
	 * Writes camera AOI and trigger state into the board format. For example, a camera width of
	 * 1024 becomes 10 * (1024 / 8) = 1280 for the models converted above.
	 */
	void cameraToFormatAndWidgets(CameraState cs,Kpxvidstate vidstate) {
		NacMV02State nmcs = (NacMV02State) cs;

		if (model == 16 && (submodel == 11267
				|| submodel == 11265)) {
			vidstate.vidformat.xviddim[1] = 10 * (nmcs.aoiWidth/8);
			vidstate.vidformat.yviddim[1] = nmcs.aoiHeight;
		} else {
			vidstate.vidformat.xviddim[1] = nmcs.aoiWidth;
			vidstate.vidformat.yviddim[1] = nmcs.aoiHeight;
		}
		if (nmcs.triggerMode == 'f') {
			adjstate.integration = nmcs.exposure;
		}
		if(nmcs.triggerMode== 't') {
			ratecalc(nmcs, vidstate);
		} else {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}
		// PRINC bit 6 is cleared on every pass.
		vidstate.xcdxxformat.PRINC &= ~64;

		framemode(vidstate);
		super.cameraToFormatAndWidgets(cs, vidstate);
	}

	/**
	 * PRINC is rebuilt from zero on each call. Bit 2 is set unless the camera's triggerPolarity is
	 * '+', and bit 3 is always set.
	 */
	void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vidstate, Object changed) {
		NacMV02State nmcs = (NacMV02State) cs;

		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;

		vidstate.xcdxxformat.PRINC |= 4;
		if (nmcs.triggerPolarity == '+')
			vidstate.xcdxxformat.PRINC &= ~4;
		vidstate.xcdxxformat.PRINC |= 8;

		// Choosing any trigger input forces single shot, and choosing continuous forces the input
		// to none. A single widget change therefore cannot produce both.
		if (changed == lst_triggerinput &&
				pxlib != null &&
				adjstate.triginput != 'n') {
			adjstate.trigmode = 's';
		}
		if (changed == dox_mode &&
				pxlib != null && adjstate.trigmode == 'c') {
			adjstate.triginput = 'n';
		}
		if (adjstate.trigmode == 'c')
			vidstate.xcdxxformat.PRINC |= 2;

		// This gives PRINC & 19 as 3 for '+', 19 for '-', 0 for 'b', and 2 for continuous with
		// 'n'. The switch in formatToCameraAndWidgets reads those values back as the same choices.
		switch (adjstate.triginput) {
		case '+':    // snap-low before, & after, snap-high
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC &= ~16;
			break;
		case '-':   // snap-high before, & after, snap-low
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC |= 16;
			break;
		case 'b':
			vidstate.xcdxxformat.PRINC &= ~1;
			vidstate.xcdxxformat.PRINC &= ~2;
			break;
		case 'n':
			vidstate.xcdxxformat.PRINC &= ~1;
			break;
		}
		ratecalc(nmcs, vidstate);
		framemode(vidstate);
		super.widgetsToCameraAndFormat(cs, vidstate, changed);
	}

	
	/**
	 * Converts integration and framerate into register counts. The period is at least framePeriod
	 * / 1000 seconds.
	 */
	private void ratecalc(CameraState cs, Kpxvidstate vidstate) {
		NacMV02State nmcs = (NacMV02State) cs;
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;
		double dpxlclkrate = (nmcs.sysClk * 1E06);
		double dcl2clkrate = 5.882352941176471e-08;
		if (dpxlclkrate != 0.0f) {
			dcl2clkrate = 4 / dpxlclkrate;
		}
		if (fpgaCL2E1Series(model)) {
			dcl2clkrate = 1.5058823529411765e-05;
			if (dpxlclkrate != 0.0) {
				dcl2clkrate = 1024 / dpxlclkrate;
			}
		}
		double integrationSecs = (adjstate.integration) / 1000.0; // msecs
		// A zero framerate gives an infinite period. The loop below then halves seven times and
		// clamps to 65535.
		double periodSecs = 1.0 / adjstate.framerate;
		periodSecs = Math.max(nmcs.framePeriod / 1000.0, periodSecs);
		double exsyncCount = 0;
		double prinCount = (periodSecs / dcl2clkrate);
		int shift;

		// Halve the counts until both fit in 16 bits, at most 7 times.
		shift = 0;
		while (true) {
			// The shift field holds at most 7, so at that point the counts are clamped to 65535
			// instead of being scaled further.
			if (shift >= 7) {
				shift = 7;
				exsyncCount = Math.min(exsyncCount,
					65535.0);
				prinCount = Math.min(prinCount,
					65535.0);
				break;
			}
			if (!((((int) exsyncCount) > 65535) |
					(((int) prinCount) > 65535)))
				break;
			exsyncCount /= 2.0;
			prinCount /= 2.0;
			shift++;
		}
		// With any trigger input the period comes from the trigger, so prin gets the minimum
		// count.
		if (adjstate.triginput != 'n')
			prinCount = 1;
		exsyncCount = Math.max(1.0f, exsyncCount);
		prinCount = Math.max(1.0f, prinCount);

		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= shift << 7;
		// Counts up to 65535 become negative shorts. Every reader masks them with 0xffff.
		vidstate.xcdxxformat.exsync = (short) exsyncCount;
		vidstate.xcdxxformat.prin = (short) prinCount;
	}

	/**
	 * Returns the lowest rate the registers allow: the current exposure time plus the longest
	 * period, 65535 counts at the largest shift of 128. At 8e-8 s per count, the longest period is
	 * 65535 * 8e-8 * 128, about 0.671 s, so a tiny exposure gives about 1.49. It reads camstate,
	 * not a passed state.
	 */
	private double minfps(Kpxvidstate vidstate) {
		NacMV02State nmcs = (NacMV02State) camstate;
		double dpxlclkrate = nmcs.sysClk * 1E06;
		double dcl2clkrate = 5.882352941176471e-08;
		if (dpxlclkrate != 0.0f) {
			dcl2clkrate = 4 / dpxlclkrate;
		}
		if (fpgaCL2E1Series(model)) {
			dcl2clkrate = 1.5058823529411765e-05;
			if (dpxlclkrate != 0.0) {
				dcl2clkrate = 1024 / dpxlclkrate;
			}
		}
		int lexsync = vidstate.xcdxxformat.exsync & 0xffff;
		int lprinc = vidstate.xcdxxformat.PRINC & 0x380;
		lprinc = lprinc >> 7;
		double maxPeriodTime = (Math.pow(2.0, 16.0) - 1.0) * dcl2clkrate * Math.pow(2.0, 7.0);
		return 1.0 /
				(lexsync * dcl2clkrate * Math.pow(2.0, lprinc) + maxPeriodTime);
	}

	/**
	 * Sets fieldperiodicity from the camera trigger mode, PRINC bits 0 and 1, and
	 * adjstate.trigmode. Internal trigger gives 1. Otherwise, when triggerMode differs from
	 * IntX.CC('f','r'): bit 0 set gives 8 when continuous and 2 when single shot, bits equal to 2
	 * give 1, and bits equal to 0 give 4. Any other case leaves the field as it was.
	 */
	private void framemode(Kpxvidstate vidstate) {
		NacMV02State nmcs = (NacMV02State) camstate;
		if (nmcs.triggerMode == 'f')
			vidstate.vidformat.is.fieldperiodicity =
				1;
		else if (((vidstate.xcdxxformat.PRINC & 1) == 1) &&
				(adjstate.trigmode == 'c') &&
				(nmcs.triggerMode != IntX.CC
						('f','r'))) {
			vidstate.vidformat.is.fieldperiodicity =
				8;
		} else if (((vidstate.xcdxxformat.PRINC & 1) == 1) &&
				(adjstate.trigmode == 's') &&
				(nmcs.triggerMode != IntX.CC
						('f','r'))) {
			vidstate.vidformat.is.fieldperiodicity =
				2;
		} else if (((vidstate.xcdxxformat.PRINC & 3) == 2) &&
				(nmcs.triggerMode != IntX.CC
						('f','r'))) {
			vidstate.vidformat.is.fieldperiodicity =
				1;
		} else if (((vidstate.xcdxxformat.PRINC & 3) == 0) &&
				(nmcs.triggerMode != IntX.CC
						('f','r'))) {
			vidstate.vidformat.is.fieldperiodicity =
				4;
		}
	}

	/**
	 * A null roi_d selects the full size reported by getMaxState. Otherwise each edge and size is
	 * rounded down to a multiple of an lcm of the camera step and the format's data dimension,
	 * with sizes at least one step. For example, with a step of 8, a left of 13 becomes 8 and a
	 * width of 5 becomes 8.
	 */
	protected void aoiToWidgetsAndCameraAndFormat(CameraState cs,
		Kpxvidstate vidstate, Jpxywindow rv0, Jpxywindow exrv1, Jpxywindow roi_d) {
		NacMV02State nmcs = (NacMV02State) cs;
		NacMV02State mincamstate = pan_camctrl.getMaxState(nmcs);
		NacMV02State curcamstate = pan_camctrl.getAtomState(nmcs);
		if (roi_d == null) {
			nmcs.aoiLeft = 0;
			nmcs.aoiTop = 0;
			nmcs.aoiWidth = mincamstate.aoiWidth;
			nmcs.aoiHeight = mincamstate.aoiHeight;
			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;
			vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
		} else {
			int lcmx2 = IntX.lcm
				(curcamstate.aoiLeft, Math.max(1, (vidstate.vidformat.xdatdim[3])));
			int lcmy2 = IntX.lcm
				(curcamstate.aoiTop, Math.max(1, (vidstate.vidformat.ydatdim[3])));
			nmcs.aoiLeft = lcmx2 * (roi_d.nwx / lcmx2);
			nmcs.aoiTop = lcmy2 * (roi_d.nwy / lcmy2);
			nmcs.aoiWidth = Math.max(lcmx2, lcmx2 * (roi_d.xdim() / lcmx2));
			nmcs.aoiHeight = Math.max(lcmy2, lcmy2 * (roi_d.ydim() / lcmy2));
		}
		// The snapped state is passed through the control's constraints before being written to
		// the format.
		pan_camctrl.setStateConstraints(null, nmcs);
		cameraToFormatAndWidgets(nmcs, vidstate);
	}
	
	/**
	 * This and isCaptureAllEnabled return opposite results. Sub-capture is offered only at full
	 * size, and full capture only when a smaller AOI is set.
	 */
	protected boolean isCaptureSubEnabled(CameraState cs,
			Kpxvidstate vidstate) {
			NacMV02State nmcs = (NacMV02State)cs;
			NacMV02State mincamstate = pan_camctrl.getMaxState(nmcs);
			return (nmcs.aoiWidth == mincamstate.aoiWidth &&
			nmcs.aoiHeight == mincamstate.aoiHeight);
	}

	protected boolean isCaptureAllEnabled(CameraState cs,
		Kpxvidstate vidstate) {
		NacMV02State nmcs = (NacMV02State)cs;
		NacMV02State mincamstate = pan_camctrl.getMaxState(nmcs);	
		return ! (nmcs.aoiWidth == mincamstate.aoiWidth &&
			nmcs.aoiHeight == mincamstate.aoiHeight);
	}

	public void muiAction(Object source, Object event, Object extra) {
		// Trigger-mode changes go to the camera control's list and handler, so that the control
		// applies them to the camera. Other inputs update adjstate before muiAction1 runs.
		if (source == lst_triggerMode) {
			pan_camctrl.lst_triggerMode.setVar(new RefIntVar(lst_triggerMode.getTheVar().get()));
			pan_camctrl.muiAction(pan_camctrl.lst_triggerMode, null);
		} else {
			if (source instanceof MuiInput) getMuiInput(source);
			muiAction1(source, event);
		}
	}

	public void muiAction1(Object source, Object event) {
		super.muiAction1(source, event);
	}
	
	/**
	 * Maps the four submodels onto two names. Any other submodel gives an empty string.
	 */
	private String cameraName(int submodel) {
		String camName = "";
		switch(submodel) {
		case 11265 : 
			camName = "HS512";
			break;
		case 11266 :
			camName = "HS1280";
			break;
		case 11267 :
			camName = "HS512";
			break;
		case 11268 :
			camName = "HS1280";
		}
		return camName;	
	}
	
	static class WhiteBalance2Panel  extends PIXCIDXXWhiteBalance3Panel {
		private final PIXCIDXXNacMV02Adjust2 owner;

		public WhiteBalance2Panel(PIXCIDXXNacMV02Adjust2 owner, CameraControlPanel camctrl, Kpxlib pxlib, VideoImageObj ciobj, ImageVorkerVideo imgvworker, PIXCIDXXWhiteBalanceParms wbparm,
				int options) {
			super(camctrl, pxlib, ciobj, imgvworker, wbparm, options);
			this.owner = owner;
		}

		@Override
		protected boolean enumModeParms(int selecter, PIXCIDXXWhiteBalanceParms.WBC enumwbc) {
			int triplet = -1;
			int group;
			int subgroup;
			int preset;
			if ((triplet = indexToTriplet(selecter)) == -1) return false;
			group = (triplet >> 16) & 0xff;
			subgroup = (triplet >> 8) & 0xff;
			preset = (triplet >> 0) & 0xff;
			// A fresh Kpxvidimage is built on every call, so fields no case sets keep that
			// object's initial values.
			enumwbc.vidimage = new Kpxvidimage();
			// The preset picks the Bayer pattern unless option bit 0x200 is set.
			if ((options & 0x200) == 0)
					switch(preset) {
					case 0:
						enumwbc.vidimage.bp.arg[0] = 27;
						break;
					case 1:
						enumwbc.vidimage.bp.arg[0] = 51;
						break;
					case 2:
						enumwbc.vidimage.bp.arg[0] = 15;
						break;
					case 3:
						enumwbc.vidimage.bp.arg[0] = 18;
						break;
					case 4:
						enumwbc.vidimage.bp.arg[0] = 0;
						break;
					}
			// For example, with _ncqmodes() returning 2, group 1 and subgroup 1 select case 3. Odd
			// cases set cs.mode 1 with a colour matrix, even cases set cs.mode 0, and the default
			// turns wb.mode off.
			switch(group * (_ncqmodes()) + subgroup) {
			case 2:
				enumwbc.vidimage.wb.brightreference[0][0] = 4595;
				enumwbc.vidimage.wb.brightreference[0][1] = 4040;
				enumwbc.vidimage.wb.brightreference[0][2] = 3056;

				enumwbc.vidimage.wb.brighttarget[0][0] = 4078;
				enumwbc.vidimage.wb.brighttarget[0][1] = 4110;
				enumwbc.vidimage.wb.brighttarget[0][2] = 4046;

				enumwbc.vidimage.wb.darkreference[0][0] = 0;
				enumwbc.vidimage.wb.gamma[0][0] = 1000;
				enumwbc.saturation = 100;
				enumwbc.vidimage.cs.mode = 0;
				enumwbc.vidimage.cs.order = 1;
				enumwbc.vidimage.wb.mode = 3;
				break;
			case 3:
				enumwbc.vidimage.wb.brightreference[0][0] = 4577;
				enumwbc.vidimage.wb.brightreference[0][1] = 4109;
				enumwbc.vidimage.wb.brightreference[0][2] = 2628;

				enumwbc.vidimage.wb.brighttarget[0][0] = 4106;
				enumwbc.vidimage.wb.brighttarget[0][1] = 4074;
				enumwbc.vidimage.wb.brighttarget[0][2] = 4010;

				enumwbc.vidimage.wb.darkreference[0][0] = 0;
				enumwbc.vidimage.wb.gamma[0][0] = 1000;
				enumwbc.ccintorgb[1][1] = 1.2769374307084655;
				enumwbc.ccintorgb[1][2] = -.5224721088816072;
				enumwbc.ccintorgb[1][3] = .1901536198458930;
				enumwbc.ccintorgb[1][4] = .0 ;

				enumwbc.ccintorgb[2][1] = -0.11042065129359621 ;
				enumwbc.ccintorgb[2][2] = 1.4316786760942832;
				enumwbc.ccintorgb[2][3] = -.2510349730271577;
				enumwbc.ccintorgb[2][4] = .0;

				enumwbc.ccintorgb[3][1] = -.2440878582926205;
				enumwbc.ccintorgb[3][2] = -.4360933638242635;
				enumwbc.ccintorgb[3][3] = 1.463848213063515;
				enumwbc.ccintorgb[3][4] = .0;

				enumwbc.saturation = 100;
				enumwbc.vidimage.cs.mode = 1;
				enumwbc.vidimage.cs.order = 1 ;
				enumwbc.vidimage.wb.mode = 3;
				break;
			case 4:
				enumwbc.vidimage.wb.brightreference[0][0] = 4426;
				enumwbc.vidimage.wb.brightreference[0][1] = 4199;
				enumwbc.vidimage.wb.brightreference[0][2] = 2815;

				enumwbc.vidimage.wb.brighttarget[0][0] = 4126;
				enumwbc.vidimage.wb.brighttarget[0][1] = 4094;
				enumwbc.vidimage.wb.brighttarget[0][2] = 4158;

				enumwbc.vidimage.wb.gamma[0][0] = 1000;
				enumwbc.saturation = 100;
				enumwbc.vidimage.cs.mode = 0;
				enumwbc.vidimage.cs.order = 1;
				enumwbc.vidimage.wb.mode = 3;
				break;
			case 5:
				enumwbc.vidimage.wb.brightreference[0][0] = 4361;
				enumwbc.vidimage.wb.brightreference[0][1] = 4337;
				enumwbc.vidimage.wb.brightreference[0][2] = 2419;

				enumwbc.vidimage.wb.brighttarget[0][0] =  4108;
				enumwbc.vidimage.wb.brighttarget[0][1] =  4140;
				enumwbc.vidimage.wb.brighttarget[0][2] =  4076;

				enumwbc.vidimage.wb.gamma[0][0] = 1000;
				enumwbc.ccintorgb[1][1] = 1.2769374307084655;
				enumwbc.ccintorgb[1][2] = -.5224721088816072;
				enumwbc.ccintorgb[1][3] = .1901536198458930;
				enumwbc.ccintorgb[1][4] = .0 ;

				enumwbc.ccintorgb[2][1] = -0.11042065129359621 ;
				enumwbc.ccintorgb[2][2] = 1.4316786760942832;
				enumwbc.ccintorgb[2][3] = -.2510349730271577;
				enumwbc.ccintorgb[2][4] = .0;

				enumwbc.ccintorgb[3][1] = -.2440878582926205;
				enumwbc.ccintorgb[3][2] = -.4360933638242635;
				enumwbc.ccintorgb[3][3] = 1.463848213063515;
				enumwbc.ccintorgb[3][4] = .0;

				enumwbc.saturation = 100;
				enumwbc.vidimage.cs.mode = 1;
				enumwbc.vidimage.cs.order = 1 ;
				enumwbc.vidimage.wb.mode = 3;
				break;
			case 6:
				enumwbc.vidimage.wb.brightreference[0][0] = 5374;
				enumwbc.vidimage.wb.brightreference[0][1] = 3696;
				enumwbc.vidimage.wb.brightreference[0][2] = 2856;

				enumwbc.vidimage.wb.brighttarget[0][0] = 4088;
				enumwbc.vidimage.wb.brighttarget[0][1] = 4120;
				enumwbc.vidimage.wb.brighttarget[0][2] = 4056;

				enumwbc.vidimage.wb.darkreference[0][0] = 0;

				enumwbc.vidimage.wb.gamma[0][0] = 1000;
				enumwbc.saturation = 100;
				enumwbc.vidimage.cs.mode = 0;
				enumwbc.vidimage.cs.order = 1;
				enumwbc.vidimage.wb.mode = 3;
				break;
			case 7:
				enumwbc.vidimage.wb.brightreference[0][0] = 5339;
				enumwbc.vidimage.wb.brightreference[0][1] = 3813;
				enumwbc.vidimage.wb.brightreference[0][2] = 2511;

				enumwbc.vidimage.wb.brighttarget[0][0] =  4106;
				enumwbc.vidimage.wb.brighttarget[0][1] =  4138;
				enumwbc.vidimage.wb.brighttarget[0][2] =  4074;

				enumwbc.vidimage.wb.darkreference[0][0] = 0;
				enumwbc.vidimage.wb.gamma[0][0] = 1000;
				enumwbc.ccintorgb[1][1] = 1.2769374307084655;
				enumwbc.ccintorgb[1][2] = -.5224721088816072;
				enumwbc.ccintorgb[1][3] = .1901536198458930;
				enumwbc.ccintorgb[1][4] = .0 ;

				enumwbc.ccintorgb[2][1] = -0.11042065129359621 ;
				enumwbc.ccintorgb[2][2] = 1.4316786760942832;
				enumwbc.ccintorgb[2][3] = -.2510349730271577;
				enumwbc.ccintorgb[2][4] = .0;

				enumwbc.ccintorgb[3][1] = -.2440878582926205;
				enumwbc.ccintorgb[3][2] = -.4360933638242635;
				enumwbc.ccintorgb[3][3] = 1.463848213063515;
				enumwbc.ccintorgb[3][4] = .0;

				enumwbc.saturation = 100;
				enumwbc.vidimage.cs.mode = 1;
				enumwbc.vidimage.cs.order = 1 ;
				enumwbc.vidimage.wb.mode = 3;
				break;
			default:
				enumwbc.vidimage.cs.mode = 0;
				enumwbc.vidimage.cs.order = 1;
				enumwbc.vidimage.wb.mode = 0;
				enumwbc.vidimage.wb.gamma[0][0] = 1000;
				enumwbc.saturation = 100;
				break;
			}
			// With cs.mode 0 the matrix becomes identity. Otherwise LinearAlgebra.copy is applied
			// between ccintorgb and csintorgb.
			if (enumwbc.vidimage.cs.mode == 0) {
				PIXCIDXXWhiteBalance2Panel.setIdentity(enumwbc.ccintorgb);
			} else if (enumwbc.saturation != (100)) {
				PIXCIDXXWhiteBalance2Panel.setIdentity(enumwbc.ccintorgb);
			} else {
				LinearAlgebra.copy(enumwbc.ccintorgb, enumwbc.csintorgb);
			}
			// Copy the first row's settings to every row and color.
			for (int i = 0; i < 2; i++) {
				int s = 3;

				for (int j = 0; j < s; j++) {
					// Gamma and dark level take the single [0][0] value. Bright target and
					// reference keep a separate value per colour from row 0. Only rows 0 and 1 and
					// three colours are filled.
					enumwbc.vidimage.wb.gamma[i][j] = enumwbc.vidimage.wb.gamma[0][0];
					enumwbc.vidimage.wb.darkreference[i][j] = enumwbc.vidimage.wb.darkreference[0][0];
					enumwbc.vidimage.wb.brighttarget[i][j] = enumwbc.vidimage.wb.brighttarget[0][j];
					enumwbc.vidimage.wb.brightreference[i][j] = enumwbc.vidimage.wb.brightreference[0][j];
				}
			}

			return true;
		}
		
	}
}
