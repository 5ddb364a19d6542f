import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
*Ikegami IK–K141 camera mode and acquisition controls for Console.
*<p>
*Declared package private.
*/

class PIXCIDXXIkegami141Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	/**
	 * Captured once; a later reassignment of PIXCIDXXIkegami141Parms.keeper isn't seen here, and
	 * dispose writes back into this object.
	 */
	final PIXCIDXXIkegami141Parms keeper = PIXCIDXXIkegami141Parms.keeper;

	// User interface widgets, including separate subpanels for camera controls.
	MuiListInput lst_shutterMode;	// Camera shutter mode.
	MuiListInput lst_camtrigmode;
	MuiDoxInput dox_trigmode;		// Continuous vs. One Shot mode controls.
	MuiNumInput ni_framerate;		// FrameRate control.
	MuiNumInput ni_exposure;		// Exposure control.
	MuiNumInput ni_trigerate;		// Min Retrigger Time controls.
	MuiListInput lst_triginput;		// External Trigger Input controls.
	MuiListInput lst_doublepulse;
	MuiListInput lst_captureMode;
	MuiFlip flp_framerate;			// Flip between FrameRate and Min Retrigger.

	PIXCIDXXIkegami141State adjstate = null;

	Ikegami141Control pan_camctrl;

    String camtitle;
    int model;
    int submodel;

	MuiCard card, card0;

	MuiBoxN box_trig;

/**
*Construct and add widgets for Ikegami IK–K141 adjustment panel.
*/
public PIXCIDXXIkegami141Adjust (
 MuiFrame uframe,
 Kpxlib mainpxlib,
 VideoImageObj capt,
 ImageVorkerVideo capv,
 int options,
 int model,
 int submodel,
 String camtitle
) {
	super(
	 uframe,
	 mainpxlib,
	 capt,
	 capv,
	 true,
	 options
	);

    this.camtitle = camtitle;
    this.submodel = submodel;
	this.model = model;

	// Camera state and parameters. If Default checked, use a new camera state. 
	if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null) {
		// Options bit 0x1, or no saved state for this unit, starts from a fresh camera state.
		keeper.camstate[getUnitID()] = new Ikegami141State();	// Default, reinitialize.
	}
	// Capture adjustment state and parameters. If Default checked or not saved state, 
	// use a new adj state.
	if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null) {
		// The panel edits a clone, so keeper.adjstate changes only when dispose copies it back.
		this.captadjparms = this.adjstate = new PIXCIDXXIkegami141State();
	} else {
		this.captadjparms = this.adjstate = (PIXCIDXXIkegami141State)
		 keeper.adjstate[getUnitID()].clone();
	}
	// Make sure RS232 parameters object exists.
	if ((options & 4) != 0 || keeper.rs232parm[getUnitID()] == null) {
		// Options bit 0x4 also forces fresh RS-232 parameters.
		keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	}
    
	// This will be passed to control panel constructor.
	this.camstate = (Ikegami141State)keeper.camstate[getUnitID()].clone();

	// Construct camera control panel.
	this.camctrl = pan_camctrl = new Ikegami141Control(
		this,
		(Ikegami141State)camstate, 
		keeper.rs232parm[getUnitID()],
		camtitle,
		"",
		(options & 0x40) != 0? CameraControlPanel.NOSHOWANDTELL: 0
	);

	MoiFrases frases = new MoiFrases(getClass());

	lst_shutterMode = new MuiListInput(this, new RefIntVar(((Ikegami141State)camstate).shutterMode),
		frases, "Camera Shutter Mode", MuiStyle.intWidth, true, 32
	);
	lst_shutterMode.addItem(frases, "Normal", 110);
	lst_shutterMode.addItem(frases, "Random", 114);
	lst_shutterMode.setTip(frases,
		"Camera's operating mode; a duplicate of the Shutter Mode control for convenience. "
		+ "See the Ikegami camera's manual for more information."
	);

	// Item values 115 (Single Shot) and 99 (Continuous) are the trigmode codes tested throughout.
	dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
		-1, true, 131072);
	dox_trigmode.addItem(frases, "Single Shot", 115, true);
	dox_trigmode.addItem(frases, "Continuous", 99, true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(frases,
		"In camera modes where initiation of each exposure is controlled externally "
		+ "(to the camera), whether the frame grabber is to continuously generate periodic "
		+ "exposure pulses."
	);

	lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases,
		"Trigger Input", MuiStyle.intWidth, true, 32);
	// Trigger input codes are 110 None, 43 rising, 45 falling, 98 Snap; the format methods map
	// them to PRINC bits.
	lst_triginput.addItem(frases, "None", 110);
	lst_triginput.addItem(frases, "Rising Edge", 43);
	lst_triginput.addItem(frases, "Falling Edge", 45);
	lst_triginput.addItem(frases, "Snap Button", "Button", 98);
	lst_triginput.fixVar();
	lst_triginput.setTip(frases,
		"In camera modes where initiation of each exposure is controlled externally (to"
		+ " the camera), how each single exposure is to be triggered: None (for use"
		+ " with Continuous), the rising edge of an external trigger, the falling"
		+ " edge of an external trigger, or by clicking Snap."
	);

	ni_framerate = new MuiNumInput(this, frases,
	 "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.01, 9.5),
		new MoiStrDblFreq(102,	3, MuiStyle.intWidth,
		 786438, 262144, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip(frases,
		"In camera modes where the initiation of each exposure is controlled "
		+ "externally (to the camera) and where the frame grabber is generating "
		+ "periodic exposure pulses, the period, or rate, of the exposure pulses."
	);

	// Bound to the same framerate as ni_framerate; the flip shows only one of the two.
	ni_trigerate = new MuiNumInput(this, frases,
	 "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.01, 9.5),
		new MoiStrDblFreq(102,	3, MuiStyle.intWidth,
		 786528, 32, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
	ni_trigerate.setTip(frases,
		"The minimum period after application of one trigger during which "
		+ "any additional triggers to the frame grabber are ignored."
	);

	// Upper limit evaluates to 65536 * 4 * 128 * 0.033 = 1107296.256.
	ni_exposure = new MuiNumInput(this, frases,
	 "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(0.033,
			Math.pow(2.0,16.0) * 4.0 * Math.pow(2.0,7.0) * 0.033
		),
		new MoiStrDblTime(102,	3, MuiStyle.intWidth,
		 15, 2, 2),
		new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip(frases,
		"In camera modes where the duration of each exposure is controlled externally "
		+ "(to the camera) and by the frame grabber, the duration of the exposure pulses."
	);

	// Keys 102 and 116 are the values setMuiDisable passes to setFlip.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);

	// Must run before setMuiDisable, which reads adjstate trigger fields.
	getMuiInput(null);		// Initial transfer to state variables.
	
	/* Disable by camera mode and capabilities. */
	setMuiDisable(camstate);

	box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
	 3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
	 GridBagConstraints.EAST, lst_shutterMode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
	 GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
	 GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
	 GridBagConstraints.EAST, dox_trigmode,
	 MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN resBox = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
	 3407872);
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1,
	 GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	 btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(resBox, 0, -1, 1, 1,
	 GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	// Construct tabbed layout.
	this.card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Res", "Capt Res", resBox);
	card0.addCard(frases, "Trig", "Capt Trig", box_trig);

	this.card = new MuiCard(1310720);
	card.addCard(frases,
		"Capt",
		new MuiBox1(
			frases,
			"Capture",
			new MuiBorderPanel(
				null,
				null,
				this.card0,
				null,
				box_live
			)
		)
	);
	card.addCard(frases, "Preset", pan_saved);

	// Set up layout.
	swingSetLayout(new BorderLayout());
	swingAdd("West",
		new MuiBox1(
			capt == null?
				mainpxlib.getBoardName():
			 mainpxlib.modelName(mainpxlib.getConfModel(capt.getUnitID()), true),
			this.card
		)
	);
	swingAdd("Center",
		new MuiBox1(
			camtitle,																// Not translated.
			new MuiBorderPanel(
				null,
				pan_camctrl,
				null,
				null,
				null
			)
		)
	);

	pack();
	setDefaultLocation();
	setVisible(true);
	// With bit 0x40 clear, only the base hooks run and the camera control isn't auto-shown.
	if ((options & 0x40) == 0) super.setHooks();
}

/**
*Execute options that require camera interaction.
*<p>
*Called after setVisible.
*/
protected void setHooks () {
	// Don't auto-open camctrl if panel isn't.
	if ((_options & 0x40) != 0) {
		// Only with options bit 0x40 is the camera control shown.
		if (pan_camctrl instanceof Ikegami141Control) {
			pan_camctrl.showAndTell();
		}
	}
	super.setHooks();
	return;
}

/**
*Release resources to garbage collection.
*/
public void dispose ( ) {
	if (pan_camctrl != null) {
		// Get copies of current camera and adjustment parameters.
		try {
			// If the control returns another state type, the cast fails and the previously saved
			// camera state is kept.
			keeper.camstate[getUnitID()] = (Ikegami141State)pan_camctrl.getCameraState();
		} catch (ClassCastException e) {
		}
		keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
		// Cloned so later edits to this panel's state can't alter the saved copy.
		keeper.adjstate[getUnitID()] = (PIXCIDXXIkegami141State)adjstate.clone();
	}

	// Runs after the saves above, which read from the live control.
	if (pan_camctrl != null) pan_camctrl.dispose();
	super.dispose();
}

/**
*Get panel type for application use.
*/
public static int getAdjustPanelType () { return TYPECAMERACUSTOM; }

/**
*Supply control widgets for snapshot of
*external synchronization parameters.
*@param ret object to receive brief description.
*@param args null else array of widgets.
*/
protected void snapExsyncParameters (
 RefString ret,
 Object args[]
) {
	snapParameters(ret, args, box_trig, lst_shutterMode );
	return;
}
	

/**
*Save user input as named variables.
*/
void getMuiInput (Object evtsrc) {
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	// Only the selected frame/trigger controls report state changes.
	if (evtsrc == null || evtsrc == ni_framerate) adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	// Both write framerate; with evtsrc null, this later read wins.
	if (evtsrc == null || evtsrc == ni_trigerate) adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(evtsrc);
	return;
}

/**
*Restore saved variables to user interface.
*/
void setMuiInput () {
	lst_shutterMode.updateVar(((Ikegami141State)camstate).shutterMode);
	dox_trigmode.updateVar(adjstate.trigmode);
	lst_triginput.updateVar(adjstate.triginput);
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	// Both rate widgets show the same framerate value.
	ni_trigerate.updateVar(adjstate.framerate);
	super.setMuiInput();
	return;
}

/**
*Disable and enable user input elements.
*/
void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
	Ikegami141State ikstate = (Ikegami141State)camstate;
	// Shutter mode is editable only while the camera channel is open or offline.
	lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	// Save components' enable state before changing them.
	boolean dox_trigmodeActive = dox_trigmode.getActive();
	boolean lst_triginputActive = lst_triginput.getActive();
	boolean ni_frameRateActive = ni_framerate.getActive();
	boolean ni_exposureActive = ni_exposure.getActive();
	boolean ni_trigerateActive = ni_trigerate.getActive();
	// 110 is the Normal shutter item; trigger controls apply only in the other mode.
	boolean active = ikstate.shutterMode != 110;
	dox_trigmode.setActive(active, 0);
	// Frame rate only when free-running: no trigger input and not Single Shot.
	ni_framerate.setActive(active && adjstate.triginput ==
	  110 && adjstate.trigmode !=
	  115, 0);
	ni_exposure.setActive(active, 0);
	lst_triginput.setActive(active, 0);
	// Retrigger period applies only to edge inputs 43 and 45, whatever the shutter mode.
	ni_trigerate.setActive(adjstate.triginput == 43
	  || adjstate.triginput == 45, 0);
	flp_framerate.setFlip((adjstate.triginput == 43
	  || adjstate.triginput == 45)
	  ? 116 : 102);
	// Flip to a visible control panel if a control has been enabled.
	if (!dox_trigmodeActive && dox_trigmode.getActive()
	  || !lst_triginputActive && lst_triginput.getActive() 
	  || !ni_frameRateActive && ni_framerate.getActive()
	  || !ni_exposureActive && ni_exposure.getActive()
	  || !ni_trigerateActive && ni_trigerate.getActive()) {
		// Only a control going from disabled to enabled switches to the Capt/Trig cards; an
		// IllegalArgumentException from setCard leaves the cards as they are.
		try {
			if (card != null && this.card0 != null) {
				card.setCard("Capt");
				this.card0.setCard("Trig");
			}
		} catch (IllegalArgumentException iae) { ; }
	}
	super.setMuiDisable(camstate, kpxvidstate);
	return;
}

/**
*Update part of user interface constraints.
*/
void setMuiConstraints (CameraState camstate, Kpxvidstate kpxvidstate) {
	// Minimum blanking in seconds for ratecalc, 1 ms. E.g. 100 ms exposure at 10 Hz gives blank 0,
	// raised to 0.001, so framerate becomes 1/0.101, about 9.90 Hz.
	adjstate.rnl = 0.001;
	super.setMuiConstraints(camstate, kpxvidstate);
	return;
}

/**
*Update user interface from given camera state and capture format.
*/
void formatToCameraAndWidgets (
 CameraState camstate,
 Kpxvidstate kpxvidstate
) {
	Ikegami141State ikstate = (Ikegami141State)camstate;
	// Recover exposure and repetition interval from capture format.
	double hperiod = adjstate.hperiod;
	// Masking undoes the short sign from ratecalc; divider sits in PRINC bits 7 to 9.
	int exposure = kpxvidstate.xcdxxformat.exsync & 0xFFFF;
	int repetition = kpxvidstate.xcdxxformat.prin & 0xFFFF;
	int divider = (kpxvidstate.xcdxxformat.PRINC & (0x07 << 7)) >> 7;
	// E.g. exsync 5000, prin 5000, divider 0, hperiod 20 µs: 0.1 s each, giving 100 ms exposure
	// and 5 Hz.
	double expos = exposure * hperiod * Math.pow(2.0, (double)divider);
	double repet = repetition * hperiod * Math.pow(2.0, (double)divider);
	// Convert to ms and Hz.
	adjstate.exposure = 1000.0 * expos;
	adjstate.framerate = 1.0 / (expos + repet);
	if (ikstate.shutterMode == 110) {
		adjstate.triginput = 110;
	}
	/* Convert common cases. */
	switch (kpxvidstate.xcdxxformat.PRINC & (0x10|0x02|0x01)) {
		// Button trigger, one-shot.
		case 0: case 0x10: {
			// Without 0x01 and 0x02, bit 0x10 has no effect and the Snap button triggers.
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
		}
		// auxclk rising edge timing, one-shot.
		case 0x01: case 0x01|0x02: {
			adjstate.triginput = 43;
			adjstate.trigmode = 115;
			break;
		}
		// auxclk ignore.
		case 0x02: case 0x02|0x10: {
			// 0x02 without 0x01 is free-running, whatever 0x10 is.
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		}
		// auxclk falling edge timing, one-shot.
		case (0x10|0x01): case (0x10|0x01|0x02): {
			adjstate.triginput = 45;
			adjstate.trigmode = 115;
			break;
		}
		default: break;
	}
	// Field periodicity depends on trigmode, so it follows the trigger decode.
	framemode(kpxvidstate);
	super.formatToCameraAndWidgets(camstate, kpxvidstate);
	return;
}

/**
*Update capture format and user interface from given
*camera state.
*/
void cameraToFormatAndWidgets (
 CameraState camstate,
 Kpxvidstate kpxvidstate
) {
	Ikegami141State ikstate = (Ikegami141State)camstate;
	// E.g. randomShutter 100 gives 10 ms.
	adjstate.exposure = 1000.0 / ikstate.randomShutter;
	if (ikstate.shutterMode != 110) {
		ratecalc(camstate, kpxvidstate);
	}
	// Normal shutter mode.
	else { 
		// Normal shutter forces Single Shot, no trigger input, and exsync and prin counts of 1.
		adjstate.trigmode = 115;
		adjstate.triginput = 110;
		// Clear trigger bits.
		kpxvidstate.xcdxxformat.PRINC &= ~1;
		kpxvidstate.xcdxxformat.PRINC &= ~2;
		kpxvidstate.xcdxxformat.PRINC &= ~0x20;
		kpxvidstate.xcdxxformat.exsync = 1;
		kpxvidstate.xcdxxformat.prin = 1;
	}
	framemode(kpxvidstate);
	super.cameraToFormatAndWidgets(camstate, kpxvidstate);
	return;
}

/**
*Update PRINC and EXSYNC fields in given capture format, plus:
*<ul>
*<li>Zeros EXSYNC and PRIN fields.
*<li>Calculate framerate control.
*</ul>
*/
void widgetsToCameraAndFormat (
 CameraState camstate,
 Kpxvidstate kpxvidstate,
 Object evtsrc
) {
	Ikegami141State ikstate = (Ikegami141State)camstate;
	// PRINC is rebuilt from the widgets each time; ratecalc then ORs in bit 0x8 and the divider.
	kpxvidstate.xcdxxformat.PRINC = 0;
	kpxvidstate.xcdxxformat.EXSYNC = 0;
	// Clamp before ratecalc so the requested rate never exceeds maxframerate.
	adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);
	// Trigger mode affects input mode.
	if (evtsrc == lst_triginput && pxlib != null
	  && adjstate.triginput != 110) {
		// Picking any trigger input forces Single Shot.
		adjstate.trigmode = 115;
	}
	// Trigger continuous mode conflicts with any triggering.
	if (evtsrc == dox_trigmode && pxlib != null) {
		if (adjstate.trigmode == 99) {
			// Picking Continuous clears the trigger input.
			adjstate.triginput = 110;
		}   
	}
	if (evtsrc == ni_exposure && pxlib != null) {
		// Exposure edits reset the rate to its maximum; ratecalc then lowers it as blanking
		// requires.
		adjstate.framerate = adjstate.maxframerate;
	}   
	// Continuous mode.
	if (adjstate.trigmode == 99) {
		// Bit 0x2 marks periodic pulses; edge inputs also set it, and the Snap input clears it
		// even in Continuous.
		kpxvidstate.xcdxxformat.PRINC |= 2;
	}
	switch (adjstate.triginput) {
		case 43: {
			// Rising edge timing, one-shot.
			kpxvidstate.xcdxxformat.PRINC |= 2;
			kpxvidstate.xcdxxformat.PRINC |= 1;
			kpxvidstate.xcdxxformat.PRINC &= ~0x10;     
			break;
		}
		case 45: {
			// Falling edge timing, one-shot.
			kpxvidstate.xcdxxformat.PRINC |= 2;
			kpxvidstate.xcdxxformat.PRINC |= 1;
			kpxvidstate.xcdxxformat.PRINC |=  0x10;
			break;
		}
		case 110: {
			// Ignore external trigger.
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			break;
		}
		case 98: {
			// Ignore external trigger, button trigger only.
			kpxvidstate.xcdxxformat.PRINC &= ~1;
			kpxvidstate.xcdxxformat.PRINC &= ~2;
			break;
		}
		default: break;
	}
	// Must follow the PRINC bits above; framemode then reads bit 0x1 with trigmode.
	ratecalc(camstate, kpxvidstate);
	framemode(kpxvidstate);
	super.widgetsToCameraAndFormat(camstate, kpxvidstate, evtsrc);
	return;
}

/**
*Calculate framerate control from other controls and format.
*/
private void ratecalc (
 CameraState camstate,
 Kpxvidstate kpxvidstate
) {
	Ikegami141State ikstate = (Ikegami141State)camstate;

	// Counts are recomputed from scratch; bit 0x8 is always set.
	kpxvidstate.xcdxxformat.prin = 0;
	kpxvidstate.xcdxxformat.exsync = 0;
	kpxvidstate.xcdxxformat.PRINC |= 8;     

	double hperiod = adjstate.hperiod;

	// Convert desired expo & rate controls, in ms and Hz, to s.
	double expos = adjstate.exposure / 1000.0;
	double rate = 1.0 / adjstate.framerate;
	// Blanking calculation.
	double blank = rate - expos;
	// Enforce minimum blanking.
	blank = Math.max(adjstate.rnl, blank);
	// Update controls to reflect actual value. Helps when blanking limited.
	double rate2 = expos + blank;
	adjstate.framerate = 1.0 / rate2;

	// Calculate expo/blank clock divider in factors of two.
	double bcf = blank / hperiod;
	double ecf = expos / hperiod;
	int divider = 0;
	// Halve both counts until each fits 16 bits. E.g. hperiod 20 µs, exposure 2000 ms: ecf 100000
	// > 65535, so divider 1 and ecf 50000.
	while (divider < 7 && ((int)bcf > 65535 || (int)ecf > 65535)) {
		divider++;
		bcf /= 2.0;
		ecf /= 2.0;
	}
	// Truncate.
	if (divider >= 7) {
		// Counts that still don't fit after the loop are clamped to 65535 with divider 7.
		divider = 7;
		bcf = Math.min(bcf, (0xFFFF));
		ecf = Math.min(ecf, (0xFFFF));
	}
	if (adjstate.triginput != 110) {
		// With any trigger input the blanking count is fixed at one.
		bcf = 1.0;
	}

	// Capture timing needs positive blank and expo values.
	bcf = Math.max(1.0, bcf);
	ecf = Math.max(1.0, ecf);

	kpxvidstate.xcdxxformat.PRINC &= ~0x380;
	kpxvidstate.xcdxxformat.PRINC |= divider << 7;
	// The short cast keeps the low 16 bits; readers mask with 0xFFFF.
	kpxvidstate.xcdxxformat.exsync = (short)IntX.round(ecf);
	kpxvidstate.xcdxxformat.prin = (short)IntX.round(bcf);
	return;
}

/**
*Set field periodicity from trigger mode and shutter mode.
*/
private void framemode (Kpxvidstate kpxvidstate) {
	// Reads this panel's camstate field, not a passed-in state.
	Ikegami141State ikstate = (Ikegami141State)camstate;
	// External trigger, continuous.
	if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1
	  && adjstate.trigmode == 99
	  && ikstate.shutterMode != 110) {
		// External trigger continuous gives 8, one-shot 2, free-running 1, neither 4.
		kpxvidstate.vidformat.is.fieldperiodicity = 8;
	}
	else
	// External trigger, one-shot.
	if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1
	  && adjstate.trigmode == 115
	  && ikstate.shutterMode != 110) {
		kpxvidstate.vidformat.is.fieldperiodicity = 2;
	}
	else
	// Continuous, no external trigger.
	if ((kpxvidstate.xcdxxformat.PRINC & (2
	 | 1)) == 2
	  && ikstate.shutterMode != 110) {
		kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}
	else
	// Neither continuous nor external trigger.
	if ((kpxvidstate.xcdxxformat.PRINC & (2
	 | 1)) == 0
	  && ikstate.shutterMode != 110) {
		kpxvidstate.vidformat.is.fieldperiodicity = 4;
	}
	
	// Normal shutter overrides every case above with 1.
	if (ikstate.shutterMode == 110) {
		  kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}
	 
}

/**
*Process exceptions and updates.
*/
public void muiAction (Object source, Object arg1, Object arg2) {
	// Set camera state parameter.
	if (source == lst_shutterMode) {
		// Shutter mode belongs to the camera control; forward the change to its own list and
		// return, skipping this panel's update.
		pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null, null);
		return;
	}

	// Update all parameters on changes.
	if (source instanceof MuiInput) getMuiInput(source);
	super.muiAction1(source, arg1);
	return;
}
}
