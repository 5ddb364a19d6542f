/*
 * Builds the capture adjustment panel for one unit and keeps three views of the same settings in
 * step: the camera state (shutter mode, scan mode, shutter speeds), the format fields in
 * Kpxvidstate (PRINC, EXSYNC, exsync, prin) and the widget-facing adjstate.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat push changes toward the format fields.
 * Both go through ratecalc, which turns milliseconds and frames per second into step counts.
 * formatToCameraAndWidgets reads those fields back into adjstate. The constructor takes per-unit
 * state from the static keeper and dispose writes it back, so settings outlast the panel. A nested
 * panel supplies white-balance presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTM6760Adjust2 extends XCAPCaptureAdjustPanel
	implements MuiInputee {
	/**
	 * Mirrors the camera control panel's own shutter mode list; muiAction forwards each change to
	 * it.
	 */
	MuiListInput	lst_shutterMode;
	MuiNumInput		ni_exposure;
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate; flp_framerate shows only
	 * one of them at a time.
	 */
	MuiNumInput		ni_framerate;
	MuiNumInput		ni_trigerate;
	MuiListInput	lst_triggerinput;
	MuiListInput	lst_triggermode;
	MuiDoxInput		dox_mode;
	MuiFlip			flp_framerate;

	/**
	 * Working copy of the adjustment settings. It is cloned from the keeper, so edits reach the
	 * keeper only in dispose.
	 */
	PIXCIDXXPulnixTM6760State adjstate;
	PulnixClass1Control	pan_camctrl;
	int model;
	int submodel;

	MuiCard card;
	MuiCard card0;
	MuiStdBtn btn_std;

	String camtitle;

	public PIXCIDXXPulnixTM6760Adjust2(
		MuiFrame frame, Kpxlib pxlib,
		VideoImageObj imgobj,
		ImageVorkerVideo vworker,
		int options, int model, int submodel, String camtitle) {
		// The panel is built and shown here, so the calls below can use inherited fields such as
		// pxlib, camstate, box_bufs and the AOI buttons.
		super(frame, pxlib, imgobj, vworker, true, options);

	/*
	 *		save imputs
	 */
		this.camtitle = camtitle;
		this.submodel = submodel;
		this.model = model;

	/*
	 *		set up parms
	 */
		adjstate = null;
		// Bit 1 of options discards any saved state and starts from fresh camera and adjustment
		// states. Otherwise a missing camera state is created, and a saved adjustment state is
		// cloned.
		if ((options & 1) != 0 || PIXCIDXXPulnixTM6760Parms.keeper.camstate[getUnitID()] == null)
				PIXCIDXXPulnixTM6760Parms.keeper.camstate[getUnitID()] = new PulnixTM6760State();
		if ((options & 1) == 0 && PIXCIDXXPulnixTM6760Parms.keeper.adjstate[getUnitID()] != null)
				captadjparms = adjstate = (PIXCIDXXPulnixTM6760State) PIXCIDXXPulnixTM6760Parms.keeper.adjstate[getUnitID()].clone();
			else
				captadjparms = adjstate = new PIXCIDXXPulnixTM6760State();
		// Bit 4 of options resets all three saved serial parameter sets; each is also created on
		// first use when its keeper slot is null.
		if ((options & 4) != 0 || PIXCIDXXPulnixTM6760Parms.keeper.rs232parm[getUnitID()] == null)
				PIXCIDXXPulnixTM6760Parms.keeper.rs232parm[getUnitID()] =
					new RS232SerialControlParms();
		if ((options & 4) != 0 || PIXCIDXXPulnixTM6760Parms.keeper.camlinkparm[getUnitID()] == null)
				PIXCIDXXPulnixTM6760Parms.keeper.camlinkparm[getUnitID()] =
					new KxclibCamLinkSerialControlParms(imgobj != null);
		if ((options & 4) != 0 || PIXCIDXXPulnixTM6760Parms.keeper.clserparm[getUnitID()] == null)
				PIXCIDXXPulnixTM6760Parms.keeper.clserparm[getUnitID()] =
					new CamLinkCOMSerialControlParms("EPX", 8);

		// The panel works on a clone of the saved camera state; dispose stores the control's state
		// back.
		camstate = (PulnixTM6760State) PIXCIDXXPulnixTM6760Parms.keeper.camstate[getUnitID()].clone();
		// With no image object, the control talks through the COM-port style serial control and
		// its parms. Otherwise it uses the board's own Camera Link serial path via pxlib and the
		// unit ID. Bit 0x40 of options selects NOSHOWANDTELL.
		camctrl = pan_camctrl =
		new PulnixTM6760Control(this, (PulnixTM6760State) camstate,
				imgobj == null ? PIXCIDXXPulnixTM6760Parms.keeper.clserparm[getUnitID()]:
				PIXCIDXXPulnixTM6760Parms.keeper.camlinkparm[getUnitID()], camtitle, "TM6760",
				imgobj == null ?
					new CamLinkCOMSerialControl("EPX", 8):
					new KxclibCamLinkSerialControl(pxlib, getUnitID()),
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

        MoiFrases fm = new MoiFrases(getClass());

	/*
	 *		set up widgets
	 */
        lst_shutterMode = new MuiListInput(
            this, new RefIntVar(((PulnixTM6760State)camstate).shutterMode), fm,
				"Camera Shutter Mode", MuiStyle1.intWidth, true, 32);
        lst_shutterMode.addItem(fm, "Manual Shutter", 'M');
        lst_shutterMode.addItem(fm, "Async Shutter", 'A');
        lst_shutterMode.addItem(fm, "Pulse Width", 'P');
		lst_shutterMode.fixVar();
		lst_shutterMode.setTip(fm,
				"Camera's operating mode; a duplicate of the Shutter Mode control for convenience. "
				+ "See the Pulnix camera's manual for more information.");

        // Its value is always forced by the code below; setMuiDisable keeps it inactive and it is
        // only placed when okObscureEPIX allows.
        lst_triggermode = new MuiListInput(
            this, new RefIntVar(adjstate.videomode), fm,
				"Trigger Mode", MuiStyle1.intWidth, true, 32);
        lst_triggermode.addItem(fm, "Normal", 'n');
        lst_triggermode.addItem(fm, "Asynchronous", 'a');
        lst_triggermode.addItem(fm, "Integrating", 'i');
       	lst_triggermode.fixVar();

        dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 
				131072);
        dox_mode.add(fm, "Single Shot", 's', true);
        dox_mode.add(fm, "Continuous", 'c', true);
        dox_mode.fixVar();
		dox_mode.setTip(fm,
				"In camera modes where initiation of each exposure is controlled externally (to the camera), "
				+ "whether the imaging board is to continuously generate periodic exposure pulses.");

        lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), fm,
				"Trigger Input", MuiStyle1.intWidth, true, 32);
        lst_triggerinput.addItem(fm, "None", 'n');
        lst_triggerinput.addItem(fm, "Rising Edge", '+');
        lst_triggerinput.addItem(fm, "Falling Edge", '-');
        lst_triggerinput.addItem(fm, "Snap Button", "Button", 'b');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(fm,
				"In camera modes where initiation of each exposure is controlled externally (to the camera), "
				+ "how each single exposure is to be triggered: "
				+ "By clicking Snap (no external trigger), the rising edge of an external trigger, "
				+ "or the falling edge of an external trigger.");

        // Starting exposure bounds in milliseconds; setConstraints replaces them with bounds
        // derived from the current pixcistep.
        ni_exposure = new MuiNumInput(this, fm,
				"Controlled Exposure", null, new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(1000./30490., Math.pow(2., 16.) * Math.pow(2., 7.) * 1. / 30.49),
			   new MoiStrDblTime(102,3,MuiStyle1.intWidth, 07,02,02), new MoiIncDecDbl(1.),
			   MuiStyle1.intWidth, -1069481952);
       	ni_exposure.setTip(fm,
				"In camera modes where the duration of each exposure is controlled "
				+ "externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

        ni_framerate = new MuiNumInput(this, fm,
			"Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.005, 15.),
			new MoiStrDblFreq(102,3,MuiStyle1.intWidth, 0x0c0006, 1<<18, 1<<18), new MoiIncDecDbl(1.),
			MuiStyle1.intWidth, -1069481952);
       	ni_framerate.setTip(fm,
				"In camera modes where the initiation of each exposure is controlled externally (to the camera) "
				+ "and where the imaging board is generating periodic exposure pulses, "
				+ "the period, or rate, of the exposure pulses.");

        // Shares adjstate.framerate with ni_framerate, so both widgets always show the same
        // underlying value.
        ni_trigerate = new MuiNumInput(this, fm,
			"Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.005, 15.),
			new MoiStrDblFreq(102,3,MuiStyle1.intWidth, 0x0c0060, 1<<6, 1<<18), new MoiIncDecDbl(.1),
			MuiStyle1.intWidth, -1069481952);
       	ni_trigerate.setTip(fm,
				"The minimum period after application of one trigger during which "
				+ "any additional triggers are ignored.");

		btn_std = new MuiStdBtn(this, 4194304, 64);

		// Only this submodel gets the color card and the Bayer widgets; the null checks further
		// down depend on that.
		if (submodel == 1559) {
        	pan_whitebalance2 = new WhiteBalance2Panel(this, pan_camctrl, pxlib,
				imgobj, vworker, PIXCIDXXPulnixTM6760Parms.keeper.wbparm[getUnitID()],
				513);
			addBayerSharpenWidget(fm);
			addBayerAlgWidget(fm);
		}

		// Key 'f' shows the frame-rate widget and 't' the retrigger widget; setMuiDisable picks
		// the key from the trigger input.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

	/*
	 *		set up panel
	 */
        getMuiInput(null);			/* update adjstate from widgets */
        // card and card0 are still null at this point; that is why setMuiDisable checks them
        // before switching cards.
        setMuiDisable(camstate);
        
        MuiBoxN pan_trigger = new MuiBoxN(fm, "Trigger", new GridBagLayout(), 0x0340000);
        AwtX.gridBagAdd(pan_trigger, 0, -1,1, 1,GridBagConstraints.EAST, lst_shutterMode);
        AwtX.gridBagAdd(pan_trigger, 0, -1,1, 1,GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(pan_trigger, 0, -1,1, 1,GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(pan_trigger, 0, -1,1, 1,GridBagConstraints.EAST, lst_triggerinput);
		if (XXAP.okObscureEPIX())
        	AwtX.gridBagAdd(pan_trigger, 0, -1,1, 1,GridBagConstraints.EAST, lst_triggermode);
        AwtX.gridBagAdd(pan_trigger, 0, -1,1, 1,GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));
        
		MuiBoxN pan_resolution = new MuiBoxN(fm, "Resolution", new GridBagLayout(), 0x0340000);
		// Each optional Bayer widget is placed only if it exists.
		if (ni_sharpen != null)
			AwtX.gridBagAdd(pan_resolution, 0, -1,1, 1,GridBagConstraints.EAST,
					   ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(pan_resolution, 0, -1,1, 1,GridBagConstraints.EAST,
					   lst_bayeralg);
		AwtX.gridBagAdd(pan_resolution, 0, -1,1, 1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(pan_resolution, 0, -1,1, 1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_aoisub);

        // Inner cards of the Capture box: buffers, resolution and trigger. setMuiDisable jumps to
        // "Trig" by its key.
        card0 = new MuiCard(393216);
		card0.addCard(fm, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fm, "Res", "Capt Res", pan_resolution);
		card0.addCard(fm, "Trig", "Capt Trig", pan_trigger);

        card = new MuiCard(1310720);

		card.addCard(fm, "Capt",
				new MuiBox1(fm, "Capture",
					new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(fm, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
			card.addCard(fm, "Color",
			   new MuiBox1(fm, "Color & White Balance", pan_whitebalance2));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER,
				new MuiBox1(imgobj == null ?
					pxlib.getBoardName() :
					pxlib.modelName(pxlib.getConfModel(imgobj.getUnitID()), true),
					card));
		swingAdd(BorderLayout.EAST,
				new MuiBox1(camtitle,
					pan_camctrl));
		pack();
		setVisible(true);

		// Hooks are installed only after every widget and card exists.
		super.setHooks();
	}

	/**
	 * Saves the unit's state into the keeper before the control panel is disposed, because the
	 * saved values are read from that control.
	 */
	public void dispose() {
	/*
	 *		save parms
	 */
		if (pan_camctrl != null) {
			try {
				// If the control returns a state of another type, the keeper keeps its previous
				// camera state.
				PIXCIDXXPulnixTM6760Parms.keeper.camstate[getUnitID()] =
					(PulnixTM6760State) pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
			}
			// The control's serial parms are stored in whichever keeper slot holds an object of
			// the same runtime class. This keeps each slot's type intact whichever serial path was
			// used.
			if (pan_camctrl.getRS232Parms().getClass().getName()
					 .equals(PIXCIDXXPulnixTM6760Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
				PIXCIDXXPulnixTM6760Parms.keeper.rs232parm[getUnitID()] =
					(RS232SerialControlParms)
						pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName()
					 .equals(PIXCIDXXPulnixTM6760Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
				PIXCIDXXPulnixTM6760Parms.keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)
						pan_camctrl.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName()
					 .equals(PIXCIDXXPulnixTM6760Parms.keeper.clserparm[getUnitID()].getClass().getName()))
				PIXCIDXXPulnixTM6760Parms.keeper.clserparm[getUnitID()] =
					(CamLinkCOMSerialControlParms)
						pan_camctrl.getRS232Parms();
			PIXCIDXXPulnixTM6760Parms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXPulnixTM6760State) adjstate.clone();
		}

	/*
	 *		release resources
	 */
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		// White-balance parameters are copied out so the next panel for this unit starts from
		// them.
		if (pan_whitebalance2 != null)
			PIXCIDXXPulnixTM6760Parms.keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();
		super.dispose();
	}

	static
	public int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * Pulls widget values into adjstate. When src is null both rate widgets are read in turn, and
	 * the retrigger widget's value, read second, is the one kept. When src is one of them, only
	 * that widget writes framerate.
	 */
	void getMuiInput(Object src) {
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.videomode = lst_triggermode.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}

	/**
	 * Reverse of getMuiInput: both rate widgets get the same framerate, and the shutter mode comes
	 * from camstate, not adjstate.
	 */
	void setMuiInput() {
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_triggermode.updateVar(adjstate.videomode);
		dox_mode.updateVar(adjstate.trigmode);
		lst_shutterMode.updateVar(((PulnixTM6760State) camstate).shutterMode);
		super.setMuiInput();
	}

	/**
	 * Exposure limits are in milliseconds and rates in frames per second, both scaled by
	 * pixcistep. With pixcistep 6.352e-05 s, expmin is 2000 * 6.352e-05 = 0.127 ms and expmax is
	 * 65536 * 128 * 1000 * 6.352e-05, about 532,850 ms. The stored values are then clamped into
	 * these ranges.
	 */
	void setConstraints(CameraState camstate, Kpxvidstate kvstate) {
		PulnixTM6760State tcamstate = (PulnixTM6760State) camstate;
		double expmin = 2000. * adjstate.pixcistep;
		double expmax = Math.pow(2, 16.) * Math.pow(2., 7.) * 1000. * adjstate.pixcistep;
		double fpsmin = minfps(kvstate);
		double fpsmax = adjstate.maxframerate;
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(expmin, expmax));
        ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(fpsmin, fpsmax));
        ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(fpsmin, fpsmax));
		adjstate.exposure = Math.min(expmax, Math.max(expmin, adjstate.exposure));
		adjstate.framerate = Math.min(fpsmax, Math.max(fpsmin, adjstate.framerate));
	}

	/**
	 * Enables controls by shutter mode, trigger input and channel state. It remembers which were
	 * active before, so it can bring the trigger card forward when one becomes active.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate kvstate) {
		PulnixClass1State tcamstate = (PulnixTM6760State) camstate;
		lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		boolean wasTriggerinput = lst_triggerinput.getActive();
		boolean wasFramerate = ni_framerate.getActive();
		boolean wasExposure = ni_exposure.getActive();
		boolean wasMode = dox_mode.getActive();
		boolean wasTrigerate = ni_trigerate.getActive();
		boolean channelopen = pan_camctrl.isChannelOpenOrOffline();
		// Mode 'M' leaves timing to the camera (see cameraToFormatAndWidgets), so the board's
		// trigger controls are off there.
		lst_triggerinput.setActive(channelopen && (tcamstate.shutterMode != 'M'), 0);
		// Frame rate is editable only without an external trigger input and only when bit 2 of
		// PRINC is set.
		ni_framerate.setActive(channelopen &&
								 (tcamstate.shutterMode != 'M') && (adjstate.triginput == 'n') &&
								 		 (kvstate.xcdxxformat.PRINC & 2) != 0, 0);
		// Exposure length is set by the board only in pulse-width mode 'P'.
		ni_exposure.setActive(channelopen &&
								 (tcamstate.shutterMode == 'P'), 0);
		dox_mode.setActive(channelopen && (tcamstate.shutterMode != 'M'), 0);
		lst_triggermode.setActive(false, 0);
		// The retrigger period applies only to an edge trigger, and the flip shows the matching
		// widget: 't' for '+' or '-', else 'f'.
		ni_trigerate.setActive(adjstate.triginput == '+' ||
								 adjstate.triginput == '-', 0);
		flp_framerate.setFlip(adjstate.triginput != '+' &&
								 adjstate.triginput != '-' ? 'f' : 't');
		/* show the trigger card when a trigger control has just become active */
    	boolean needopen =
				(!wasTriggerinput && lst_triggerinput.getActive()) ||
				(!wasFramerate && ni_framerate.getActive()) ||
				(!wasExposure && ni_exposure.getActive()) ||
				(!wasMode && dox_mode.getActive()) ||
				(!wasTrigerate && ni_trigerate.getActive());
		// Switching cards can throw IllegalArgumentException; it is ignored so enabling still
		// completes.
		if (needopen) {
        	try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
			}
		}
		super.setMuiDisable(camstate, kvstate);
	}

	/**
	 * Reads the format fields back into adjstate, the inverse of widgetsToCameraAndFormat. For
	 * example, exsync 39357 with shift 2 and pixcistep 6.352e-05 gives exsec = 39357 * 6.352e-05 *
	 * 4, about 10.0 s.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kvstate) {
		PulnixTM6760State tcamstate = (PulnixTM6760State) camstate;
		if ((kvstate.xcdxxformat.PRINC & 2) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';
		// Bit 0x4000 overrides the stretch choice and marks integrating mode 'i'.
		if ((kvstate.xcdxxformat.PRINC & 8) == 0)
			adjstate.videomode = 'a';
		else
			adjstate.videomode = 'n';
		if ((kvstate.xcdxxformat.PRINC & 0x4000) != 0)
			adjstate.videomode = 'i';

		// Counts are taken as unsigned 16-bit values; the 3-bit prescale field at bits 7-9
		// multiplies both by 2^shift.
		int exsync = kvstate.xcdxxformat.exsync & 0xffff;
		int prin = kvstate.xcdxxformat.prin & 0xffff;
		int shift = (kvstate.xcdxxformat.PRINC & 0x0380) >> 7;
		double exsec = (double) exsync * adjstate.pixcistep * Math.pow(2., shift);
		double nodsec = (double) prin *  adjstate.pixcistep * Math.pow(2., shift);

		// The frame period is the exposure part plus the gap part, so the rate is the reciprocal
		// of their sum.
		adjstate.framerate = 1. / (exsec + nodsec);
		// Exposure defaults to one step in milliseconds and is then refined. A camera shutter
		// speed is a reciprocal in seconds, so speed 250 gives 1000/250 = 4 ms. Pulse width mode,
		// and integrating mode without a shutter speed, use the board's exposure count.
		adjstate.exposure = 1000. *  adjstate.pixcistep;
		if ((tcamstate.shutterMode == 'A' ||
				tcamstate.shutterMode == 'M') && shutterSpeed(tcamstate) != 0)
			adjstate.exposure = 1000./(double)shutterSpeed(tcamstate);
		if (tcamstate.shutterMode == 'P')
			adjstate.exposure = 1000. * exsec;
		if ((kvstate.xcdxxformat.PRINC & 0x4000) != 0 &&
				shutterSpeed(tcamstate) == 0)
			adjstate.exposure = 1000. * exsec;
		// Bit 2 is continuous, bit 1 is the external trigger and 0x10 is the falling edge.
		switch (kvstate.xcdxxformat.PRINC & 0x13) {
			case 0:	case 0x10:
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
			case 2: case 0x12:
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			case 1: case 3:
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
			case 0x11: case 0x13:
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
		}
		super.formatToCameraAndWidgets(camstate, kvstate);
	}

	/**
	 * Derives format fields from the camera state, then rebuilds the counts through ratecalc and
	 * sets field periodicity through framemode.
	 */
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kvstate) {
		PulnixTM6760State tcamstate = (PulnixTM6760State) camstate;

		kvstate.vidformat.pixelwidth[0] = 30;
		kvstate.vidformat.pixelwidth[1] = 1;
		kvstate.vidformat.pixelheight[0] = 30;
		kvstate.vidformat.pixelheight[1] = 1;

		// Default step for scan modes not listed below; maxframerate is left unchanged for those
		// modes.
		adjstate.pixcistep = 6.352029473416756e-05;
		switch (tcamstate.scanMode) {
			case 200:
				kvstate.vidformat.yviddim[1] = 200;
				// Half the default step, paired with the higher maximum rate of the shorter scans.
				adjstate.pixcistep = 3.176014736708378e-05;
				adjstate.maxframerate = 120.;
				break;
			case 242:
				kvstate.vidformat.yviddim[1] = 242;
				adjstate.pixcistep = 3.176014736708378e-05;
				adjstate.maxframerate = 120.;
				kvstate.vidformat.pixelwidth[0] = 30;
				kvstate.vidformat.pixelheight[0] = 60;
				break;
			case 484:
				kvstate.vidformat.yviddim[1] = 484;
				adjstate.maxframerate = 30.;
				break;
			case 66020:
				kvstate.vidformat.yviddim[1] = 484;
				adjstate.pixcistep = 3.176014736708378e-05;
				adjstate.maxframerate = 60.;
				break;
		}
		// This board series overrides the step chosen by scan mode.
		if (fpgaCL2E1Series(this.model))
			adjstate.pixcistep = 4.096e-05;

		kvstate.xcdxxformat.EXSYNC |= 0x02;			// reverse (INV) exposure pulse

		// In camera-controlled mode the board only stretches and waits: no board trigger input,
		// and single shot with bits 1 and 2 cleared.
		if (tcamstate.shutterMode == 'M') {
			adjstate.videomode = 'n';						/* use camera I/O */
			kvstate.xcdxxformat.PRINC |= 0x08;				/* stretch */
			adjstate.triginput = 'n';						/* use camera I/O */
			adjstate.trigmode = 's';							/* single shot */
			kvstate.xcdxxformat.PRINC &= ~(2|1);			/* single shot */
		}
		kvstate.xcdxxformat.PRINC |= 0x04;				/* RGB mode */
		// Async and pulse-width modes clear the stretch bit that mode 'M' sets.
		if (tcamstate.shutterMode == 'A' ||
				tcamstate.shutterMode == 'P') {
			adjstate.videomode = 'a';
			kvstate.xcdxxformat.PRINC &= ~0x08;
		}
		// Integrating mode is kept only when the camera has no shutter speed of its own; otherwise
		// normal mode is used.
		if (adjstate.videomode == 'i' &&
				shutterSpeed(tcamstate) != 0)
			adjstate.videomode = 'n';
		if (tcamstate.shutterMode == 'A' ||
				tcamstate.shutterMode == 'M') {
			if (shutterSpeed(tcamstate) != 0)
				adjstate.exposure = 1000./(double)shutterSpeed(tcamstate);
		}
		ratecalc(camstate, kvstate);

		framemode(kvstate);

		super.cameraToFormatAndWidgets(camstate, kvstate);
	}

	/**
	 * Rebuilds PRINC and EXSYNC from scratch from adjstate, so bits left over from an earlier mode
	 * cannot persist.
	 */
	void widgetsToCameraAndFormat(
			CameraState camstate, Kpxvidstate kvstate, Object src) {
		PulnixTM6760State tcamstate = (PulnixTM6760State) camstate;
		kvstate.xcdxxformat.PRINC = 0;
		kvstate.xcdxxformat.EXSYNC = 0;
		kvstate.xcdxxformat.PRINC |= 0x04;				/* RGB mode */
		kvstate.xcdxxformat.EXSYNC |= 0x02;				/* reverse (INV) exposure pulse */
		kvstate.xcdxxformat.PRINC |= 0x40;

		// Single shot with no trigger input is not kept. If the trigger input was just set to
		// none, the mode becomes continuous; otherwise the input becomes the Snap button.
		if (adjstate.trigmode == 's' &&
				adjstate.triginput == 'n') {
			if (src == lst_triggerinput)
				adjstate.trigmode = 'c';
			else
				adjstate.triginput = 'b';
		}
		// An input other than none implies single shot, and choosing continuous clears the input;
		// both happen only when pxlib is present.
		if (src == lst_triggerinput && pxlib != null &&
				adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (src == dox_mode && pxlib != null &&
				adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
			
		if (adjstate.trigmode == 'c')
			kvstate.xcdxxformat.PRINC |= 2;
		if (adjstate.videomode == 'i' &&
				shutterSpeed(tcamstate) != 0)
			adjstate.videomode = 'n';
		if (adjstate.videomode == 'n')
			kvstate.xcdxxformat.PRINC |= 0x08;
		if (adjstate.videomode == 'i') {
			kvstate.xcdxxformat.PRINC |= 0x08;
			kvstate.xcdxxformat.PRINC |= 0x4000;
		}
		// After an exposure edit the rate is raised to the maximum. ratecalc then shortens the gap
		// to fit, as long as at least one step remains.
		if (src == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;

		ratecalc(camstate, kvstate);

		// Each case rewrites bit 1 (external trigger), bit 0x10 (falling edge) and, for the Snap
		// button and the edge inputs, clears bit 2 (continuous).
		switch (adjstate.triginput) {
			case 'n':				/* normal */
				kvstate.xcdxxformat.PRINC &= ~1;
				break;
			case 'b':				/* immed */
				kvstate.xcdxxformat.PRINC &= ~1;
				kvstate.xcdxxformat.PRINC &= ~2;
				break;
			case '+':				/* rising */
				kvstate.xcdxxformat.PRINC |= 1;
				kvstate.xcdxxformat.PRINC &= ~0x10;
				kvstate.xcdxxformat.PRINC &= ~2;
				break;
			case '-':				/* falling */
				kvstate.xcdxxformat.PRINC |= 1;
				kvstate.xcdxxformat.PRINC |= 0x10;
				kvstate.xcdxxformat.PRINC &= ~2;
				break;
		}

		// The format's frame rate is kept in step with the rate ratecalc just derived.
		kvstate.vidformat.is.framerate = IntX.doubleToRatio (
										  adjstate.framerate, 1 << 30, 0);

		framemode(kvstate);
		
		super.widgetsToCameraAndFormat(camstate, kvstate, src);
	}

	/**
	 * Converts adjstate exposure (ms) and framerate (fps) into exsync and prin step counts with a
	 * shared prescale. It also updates framerate to the value the counts can actually produce. For
	 * example, with step 6.352e-05, exposure 10 ms and rate 30: exsync = 157.4 and prin = 524.8 -
	 * 157.4 = 367.3. These are stored as 157 and 367 with shift 0.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate kvstate) {
		PulnixClass1State tcamstate = (PulnixTM6760State) camstate;
		int shift;
		double prin, exsync;
		double fps, exp;

		// The prescale and both counts are cleared first, so the values OR'd in at the end stand
		// alone.
		kvstate.xcdxxformat.PRINC &= ~0x0380;
		kvstate.xcdxxformat.prin &= ~0xffff;
		kvstate.xcdxxformat.EXSYNC &= ~0x0000;
		kvstate.xcdxxformat.exsync &= ~0xffff;
		if (tcamstate.shutterMode != 'M') {
			prin = exsync = 1.;
			fps = adjstate.maxframerate;
			adjstate.framerate = Math.min(adjstate.framerate, fps);
			exp = adjstate.exposure / 1000.;
			// Integrating mode rounds exposure up to a whole step, with at least one step.
			if (adjstate.videomode == 'i') {
				exp = Math.ceil(exp / adjstate.pixcistep) * adjstate.pixcistep;
				if (exp < adjstate.pixcistep)
					exp = adjstate.pixcistep;
			}
			exsync = Math.max(exp, 0.) / adjstate.pixcistep;
			// prin is the gap left in the frame period after the exposure, kept at least one step
			// even when the exposure exceeds the requested period.
			prin = 1 / (adjstate.pixcistep * adjstate.framerate) - exsync;
			prin = Math.max(prin, 1.);
			if (tcamstate.shutterMode == 'A')
				exsync = Math.max(exsync, 2.);
			adjstate.framerate = 1 / ((prin + exsync) * adjstate.pixcistep);
			shift = 0;
			// Halve both counts until each fits in 16 bits, raising the prescale. For example,
			// 10000 ms at 0.05 fps gives 157430 for each count. After two halvings each is
			// 39357.5, so shift is 2.
			while (shift < 7 && ((int)exsync > 0xffff || (int)prin > 0xffff)) {
				exsync /= 2;
				prin /= 2;
				shift++;
			}
			// The loop stops at shift 7, the top of the prescale field. If the counts still do not
			// fit, each count is clamped to 65535.
			if (shift >= 7) {
				shift = 7;
				// (2L << 15) - 1 is 65535.
				exsync = Math.min(exsync, (2L << 15) - 1);
				prin = Math.min(prin, (2L << 15) - 1);
			}
		} else {
			exsync = 1.;
			prin = 1.;
			shift = 0;
		}
		// With a trigger input, the gap is a single step because frames are started by the
		// trigger.
		if (adjstate.triginput != 'n')
			prin = 1.;
		double dprin = Math.max(prin, 1.);
		double dexsync = Math.max(exsync, 1.);
		kvstate.xcdxxformat.exsync = (short) (int) dexsync;
		kvstate.xcdxxformat.prin = (short) (int) dprin;
		kvstate.xcdxxformat.PRINC |= shift << 7;
	}

	/**
	 * Only modes 'A' and 'M' have a camera shutter speed; any other mode gives 0, which callers
	 * treat as none.
	 */
	private int shutterSpeed(PulnixTM6760State tcamstate) {
		if (tcamstate.shutterMode == 'A')
			return tcamstate.AShutter;
		if (tcamstate.shutterMode == 'M')
			return tcamstate.MShutter;
		return 0;
	}

	private double maxfps(Kpxvidstate kvstate) {
		PulnixTM6760State tcamstate = (PulnixTM6760State) camstate;
		double expmin = 1 / adjstate.maxframerate +
										   adjstate.exposure / 1000.;
		return 1. / expmin;
	}

	/**
	 * Slowest rate: the current exposure count plus the largest gap, 65535 steps at the top
	 * prescale of 128. With exsync 157, shift 0 and step 6.352e-05, this is about 1 / 532.85 s, or
	 * 0.00188 fps.
	 */
	private double minfps(Kpxvidstate kvstate) {
		PulnixTM6760State tcamstate = (PulnixTM6760State) camstate;
		int exsync = kvstate.xcdxxformat.exsync & 0xffff;
		int shift = (kvstate.xcdxxformat.PRINC & 0x0380) >> 7;
		return 1. / ((double)exsync * adjstate.pixcistep * Math.pow(2., shift)
						+ (Math.pow(2.,16) - 1) *
								 adjstate.pixcistep * Math.pow(2., 7));
	}

	/**
	 * Field periodicity follows the bits: stretch gives 1. An external trigger without continuous
	 * gives 8 in continuous trigger mode and 2 in single shot. Continuous without a trigger gives
	 * 1, and neither gives 4.
	 */
	private void framemode(Kpxvidstate kvstate) {
		if ((kvstate.xcdxxformat.PRINC & 0x0008) == 0x0008)
			kvstate.vidformat.is.fieldperiodicity = 1;
		else if ((kvstate.xcdxxformat.PRINC & 0x000B) == 0x0001 &&
								adjstate.trigmode == 'c')
			kvstate.vidformat.is.fieldperiodicity = 8;
		else if ((kvstate.xcdxxformat.PRINC & 0x000B) == 0x0001 &&
								adjstate.trigmode == 's')
			kvstate.vidformat.is.fieldperiodicity = 2;
		else if ((kvstate.xcdxxformat.PRINC & 0x000A) == 0x0002)
			kvstate.vidformat.is.fieldperiodicity = 1;
		else if ((kvstate.xcdxxformat.PRINC & 0x000A) == 0x0000)
			kvstate.vidformat.is.fieldperiodicity = 4;
	}

	/**
	 * A shutter mode change is handed to the camera control's own list and action, so that panel
	 * applies it to the camera. Other inputs update adjstate and then go to the inherited handler.
	 */
	public void muiAction(Object src, Object event, Object extra) {
		if (src == lst_shutterMode) {
			pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null);
		} else {
			if (src instanceof MuiInput)
				getMuiInput(src);
			super.muiAction1(src, event);
		}
	}

	/**
	 * White-balance panel that fills per-mode presets for the color submodel.
	 */
	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
		private final PIXCIDXXPulnixTM6760Adjust2 outer;
		public WhiteBalance2Panel(PIXCIDXXPulnixTM6760Adjust2 outer,
				CameraControlPanel pan_camctrl,
				Kpxlib pxlib,
				VideoImageObj imgobj,
				ImageVorkerVideo vworker,
				PIXCIDXXWhiteBalanceParms parms,
				int options
			) {
			super(pan_camctrl, pxlib, imgobj, vworker, parms, options);
			this.outer = outer;
		}
		/**
		 * Fills wbc with the preset for one mode index and returns false when the index maps to no
		 * mode. indexToTriplet packs three byte fields: cfa in bits 16-23, cs in bits 8-15 and the
		 * device in bits 0-7.
		 */
		protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC wbc) {
			if (indexToTriplet(mode) == -1)
				return false;
			int cfa = (indexToTriplet(mode) >> 16) & 0xff;
			int cs = (indexToTriplet(mode) >> 8) & 0xff;
			int device = (indexToTriplet(mode) >> 0) & 0xff;
			wbc.vidimage = new Kpxvidimage();
				
			// Option bit 0x200 skips the per-device value in bp.arg[0].
			if ((options & 0x200) == 0)
				switch(device) {
					case 0:
						wbc.vidimage.bp.arg[0] = 27;
						break;
					case 1:
						wbc.vidimage.bp.arg[0] = 51;
						break;
					case 2:
						wbc.vidimage.bp.arg[0] = 15;
						break;
					case 3:
						wbc.vidimage.bp.arg[0] = 18;
						break;
					case 4:
						wbc.vidimage.bp.arg[0] = 0;
						break;
					default:
						break;
				}

			// Cases 3, 5 and 7 repeat cases 2, 4 and 6 with cs.mode 1 and saturation raised to
			// 110; the default leaves white balance mode 0.
			switch (cfa*_ncqmodes()+cs) {
				case 2:
					wbc.vidimage.wb.brightreference[0][0] = 222;
					wbc.vidimage.wb.brightreference[0][1] = 505;
					wbc.vidimage.wb.brightreference[0][2] = 531;
					wbc.vidimage.wb.brighttarget[0][0] = 531;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 3:
					wbc.vidimage.wb.brightreference[0][0] = 222;
					wbc.vidimage.wb.brightreference[0][1] = 505;
					wbc.vidimage.wb.brightreference[0][2] = 531;
					wbc.vidimage.wb.brighttarget[0][0] = 531;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.10, 1.);
					wbc.saturation = 110;
					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 4:
					wbc.vidimage.wb.brightreference[0][0] = 496;
					wbc.vidimage.wb.brightreference[0][1] = 818;
					wbc.vidimage.wb.brightreference[0][2] = 450;
					wbc.vidimage.wb.brighttarget[0][0] = 818;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 5:
					wbc.vidimage.wb.brightreference[0][0] = 496;
					wbc.vidimage.wb.brightreference[0][1] = 818;
					wbc.vidimage.wb.brightreference[0][2] = 450;
					wbc.vidimage.wb.brighttarget[0][0] = 818;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.10, 1.);
					wbc.saturation = 110;
					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 6:
					wbc.vidimage.wb.brightreference[0][0] = 1005;
					wbc.vidimage.wb.brightreference[0][1] = 967;
					wbc.vidimage.wb.brightreference[0][2] = 425;
					wbc.vidimage.wb.brighttarget[0][0] = 1006;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 7:
					wbc.vidimage.wb.brightreference[0][0] = 1005;
					wbc.vidimage.wb.brightreference[0][1] = 967;
					wbc.vidimage.wb.brightreference[0][2] = 425;
					wbc.vidimage.wb.brighttarget[0][0] = 1006;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbc.csintorgb, 1.10, 1.);
					wbc.saturation = 110;
					wbc.vidimage.cs.mode = 1;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				default:		/* none */
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					break;
			}
			// The color-correction matrix is identity unless cs.mode is nonzero and saturation is
			// exactly 100, in which case the saturation matrix is copied.
			if (wbc.vidimage.cs.mode == 0)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			else if (wbc.saturation != 100)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
				else LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	
		/*
		 *		copy off first line
		 */
			for (int i = 0; i < 2; i++) {
				wbc.vidimage.wb.gamma[i][0] =
					 wbc.vidimage.wb.gamma[i][1] =
					wbc.vidimage.wb.gamma[i][2] =
					wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][0] =
					 wbc.vidimage.wb.darkreference[i][1] =
					wbc.vidimage.wb.darkreference[i][2] =
					wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][0] =
					 wbc.vidimage.wb.brighttarget[i][1] =
					wbc.vidimage.wb.brighttarget[i][2] =
					wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brightreference[i][0] =
					wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] =
					wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] =
					wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	}
}
