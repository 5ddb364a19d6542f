/*
 * Builds a capture-adjust panel for a family of line-scan cameras, pairing a camera serial-control
 * panel with widgets for exposure mode, line rate, exposure, trigger input, vertical drive and
 * lines per image. Camera state, adjust state and link parameters are kept per unit in the shared
 * keeper arrays: the constructor clones them in and dispose clones them back, so a later panel for
 * the same unit resumes where this one stopped. Widget edits reach adjstate through getMuiInput.
 * widgetsToCameraAndFormat and ratecalc then turn microseconds and hertz into the PRINC, exsync
 * and prin fields of the video format, and formatToCameraAndWidgets runs the same arithmetic
 * backwards. exportCameraToFormat and downloadFormatToCamera store and recover the camera's serial
 * upload bytes in one section of the format's control data.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

//----------------------------------------------------------------------------
//  PIXCIDXXDalsaPiranha2Adjust
//----------------------------------------------------------------------------

class PIXCIDXXDalsaPiranha2Adjust extends XCAPCaptureAdjustPanel
				  implements MuiInputee
{

/**
 * Option bit 1 discards the kept camera and adjust state. Bit 4 discards the kept link parameters.
 * Bit 0x40 passes NOSHOWANDTELL to the camera control and leaves hook setup to setHooks.
 */
public	PIXCIDXXDalsaPiranha2Adjust
				(MuiFrame frame, Kpxlib kpxlib,
				 VideoImageObj cntrlobj, ImageVorkerVideo vorker,
				 int options, int model, int submodel, String title) {
	super(frame, kpxlib, cntrlobj, vorker, true /*fastpoll*/, options);

	this.submodel = submodel;
	this.model = model;

	// Every keeper array is indexed by getUnitID(), so panels for different units don't share
	// entries.
	PIXCIDXXDalsaPiranha2Parms keep = PIXCIDXXDalsaPiranha2Parms.keeper;

	if ((options & 1) != 0 ||
	    keep.camstate[getUnitID()] == null) {
		keep.camstate[getUnitID()] = new DalsaPiranha2State();
	}

	if ((options & 1) != 0 ||
	    keep.adjstate[getUnitID()] == null) {
		adjstate = new PIXCIDXXDalsaPiranha2State();
	} else {
		// Working on a clone means widget edits don't touch the kept copy until dispose stores a
		// fresh clone.
		adjstate = (PIXCIDXXDalsaPiranha2State)
				keep.adjstate[getUnitID()].clone();
	}
	captadjparms = adjstate;

	if ((options & 4) != 0 ||
	    keep.camlinkparm[getUnitID()] == null) {
		keep.camlinkparm[getUnitID()] =
			new KxclibCamLinkSerialControlParms(
				cntrlobj != null);	// video or not
	} else {
		// Kept link parameters are marked open again for a video object, unless the kept camera
		// state's ctrlmode is OFFLINE.
		if (cntrlobj != null)
			if (keep.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
				keep.camlinkparm[getUnitID()].open = 1;
	}

	// camstate is likewise a private clone. The control panel below edits this copy, and dispose
	// reads it back from the control.
	camstate = (DalsaPiranha2State) keep.camstate[getUnitID()].clone();
	// camctrl and pan_camctrl refer to the same control object. With no video object, the serial
	// link and its parameters come from the nullPxlib factories instead of the kept entry.
	camctrl =
	pan_camctrl = new DalsaPiranha2Control(
				  this,
				  (DalsaPiranha2State) camstate,
				  cntrlobj == null ?
				  	nullPxlibCameraLinkSerialControlParms() :
				  	keep.camlinkparm[getUnitID()],
				  title,
				  cameraName(submodel),
				  cntrlobj == null ?
				  	nullPxlibCameraLinkSerialControl() :
				  	new KxclibCamLinkSerialControl(kpxlib,
							getUnitID()),
				  (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
				);

	MoiFrases fr = new MoiFrases(getClass());

	// The list is bound to the camera state's exposuremode. The items offered depend on the camera
	// name: of the names cameraName returns, only submodel 382's starts with "HS", and it gets
	// just the two maximum-exposure items.
	lst_exposuremode =
		new MuiListInput(this,
			new RefIntVar(((DalsaPiranha2State) camstate).exposuremode),
			fr, "Camera Exposure Mode", MuiStyle.intWidth,
			true, 32);
	if (cameraName(submodel).startsWith("HS")) {
		lst_exposuremode.addItem(fr,
			"Prog. Rate, Max Exp.",
			IntX.CC(112, 73));
		lst_exposuremode.addItem(fr,
			"Ext. Rate, Max Exp.",
			IntX.CC(120, 73));
	} else {
		lst_exposuremode.addItem(fr,
			"Max Rate, Max Exp.",
			IntX.CC(73, 73));
		lst_exposuremode.addItem(fr,
			"Prog. Rate & Exp.",
			IntX.CC(112, 112));
		lst_exposuremode.addItem(fr,
			"Ext. Rate, Int. Exp.",
			IntX.CC(120, 105));
		lst_exposuremode.addItem(fr,
			"Smart Ext. Rate&Exp.",
			IntX.CC(120, 115));
		lst_exposuremode.addItem(fr,
			"Ext. Rate, Ext. Exp.",
			IntX.CC(120, 120));
		lst_exposuremode.addItem(fr,
			"Ext. Rate, Prog. Exp.",
			IntX.CC(120, 112));
	}
	lst_exposuremode.fixVar();
	lst_exposuremode.setTip(fr,
		"Camera's operating mode; a duplicate of the Exposure Mode " +
		"control for convenience. See the Dalsa camera's manual " +
		"for more information.");

	lst_triginput =
		new MuiListInput(this, new RefIntVar(adjstate.triginput),
			fr, "H Trigger Input", MuiStyle.intWidth,
			true, 32);
	// These item values are the codes widgetsToCameraAndFormat turns into PRINC bits: 110 clears
	// bit 0, 43 sets bit 0 and clears 0x10, and 45 sets both.
	lst_triginput.addItem(fr, "None", 110);
	lst_triginput.addItem(fr, "Rising Edge", 43);
	lst_triginput.addItem(fr, "Falling Edge", 45);
	lst_triginput.fixVar();
	lst_triginput.setTip(fr,
		"In camera modes where initiation of each line exposure is " +
		"controlled externally (to the camera), how each single " +
		"exposure is to be initiated: periodically by the frame " +
		"grabber, by the rising edge of an H Valid signal, or the " +
		"falling edge of an H Valid signal.");

	lst_vertinput =
		new MuiListInput(this, new RefIntVar(adjstate.vertinput),
			fr, "V Drive", MuiStyle.intWidth, true, 32);
	// 109 sets PRINC bit 0x8000 and 115 clears it, and formatToCameraAndWidgets maps that bit back
	// the same way.
	lst_vertinput.addItem(fr, "Mastered", 109);
	lst_vertinput.addItem(fr, "Slaved", 115);
	lst_vertinput.fixVar();
	lst_vertinput.setTip(fr,
		"Whether each group of lines is captured as an image: " +
		"periodically, or only when the Frame Valid signal is " +
		"asserted.");

	// The rate is in hertz. initModelAndWidgets replaces these bounds for every accepted submodel.
	ni_linerate =
		new MuiNumInput(this, fr, "Controlled Line Rate",
			null,
			new RefDblVar(adjstate.linerate),
			new MoiConstraintDblFreq(0.003, 58000.0),
			new MoiStrDblFreq(
				102,
				3,
				MuiStyle.intWidth,
				786438,
				262144,
				262144),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth,
			-1069481952);
	ni_linerate.setTip(fr,
		"In camera modes where the initiation of each exposure is " +
		"controlled externally (to the camera) and where the frame " +
		"grabber is generating periodic exposure pulses, the period, " +
		"or rate, of the exposure pulses.");

	// The exposure is in microseconds, since ratecalc divides it by 1e6 to get seconds.
	// initModelAndWidgets replaces these bounds as well.
	ni_exposure =
		new MuiNumInput(this, fr, "Controlled Exposure",
			null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				0.064,
				4.*
				Math.pow(2., 7.)*
				Math.pow(2., 16.)/
				62.5), // max, from divider and exsync bits
			new MoiStrDblTime(
				102,
				3,
				MuiStyle.intWidth,
				15,
				1,
				1),
			new MoiIncDecDbl(10.0), MuiStyle.intWidth,
			-1069481952);
	ni_exposure.setTip(fr,
		"In camera modes where the duration of each exposure is " +
		"controlled externally (to the camera) and by the frame " +
		"grabber, the duration of the exposure pulses.");

	// widgetsToCameraAndFormat copies this value into both the data and video sample counts of the
	// vertical resolution.
	ni_ydim =
		new MuiNumInput(this, fr, "Lines per Image",
			null,
			new RefIntVar(adjstate.ydim),
			new MoiConstraintLong(
				(long) 1, (long) Integer.MAX_VALUE
			),
			new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth,
			4259872);
	ni_ydim.setTip(fr,
		"The number of consecutive camera lines that are " +
		"collected and thus the height of the image.");

	// This must come after ni_exposure and ni_linerate exist, because it resets their bounds. It
	// must also come before getMuiInput, because it fills pixperchanel, camclock and trt, which
	// the rate arithmetic needs.
	initModelAndWidgets();

	// Copies the initial widget values into adjstate so the fields match the widgets before any
	// hook runs.
	getMuiInput(null);
	setMuiDisable(camstate);

	box_exp = new MuiBoxN(fr,
			"Exposure & Rate", new GridBagLayout(),
			3407872);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 2,
		GridBagConstraints.EAST, lst_exposuremode);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1,
		GridBagConstraints.EAST, ni_linerate);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1,
		GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_exp, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_vertinput);

	MuiBoxN box_res = new MuiBoxN(fr,
			"Resolution", new GridBagLayout(),
			3407872);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
		GridBagConstraints.EAST, ni_ydim);

	// setMuiDisable selects these cards by the names "Capt" and "Exp", so renaming them breaks
	// that switch.
	card0 =	new MuiCard(393216);
	card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
	card0.addCard(fr, "Exp", "Capt Exp", box_exp);
	card0.addCard(fr, "Res", "Capt Res", box_res);

	card = new MuiCard(1310720);
	card.addCard(fr,  "Capt",
		new MuiBox1(fr, "Capture",
			new MuiBorderPanel(
				null, null,
				card0,
				null, box_live)));
	card.addCard(fr,  "Preset", pan_saved);

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER, new MuiBox1(title, pan_camctrl));
	swingAdd(BorderLayout.WEST, new MuiBox1(
		cntrlobj == null ? kpxlib.getBoardName() :
			kpxlib.modelName(kpxlib.getConfModel(
				cntrlobj.getUnitID()), true),
			card));
	pack();
	setDefaultLocation();
	setVisible(true);


	// With bit 0x40 set, hook setup is left to an outside call to setHooks, which runs showAndTell
	// first.
	if ((options & 0x40) == 0) {
		super.setHooks();
	}
}

/**
 * With option 0x40, the control panel's show-and-tell runs here, just before the superclass
 * installs its hooks.
 */
protected void setHooks() {
	if ((_options & 0x40) != 0 &&
	    pan_camctrl instanceof DalsaPiranha2Control) {
		pan_camctrl.showAndTell();
	}
	super.setHooks();
}

/**
 * Saves camera state, link parameters and adjust state into the keeper for this unit before
 * disposing the control panel and the superclass.
 */
public void dispose() {
	PIXCIDXXDalsaPiranha2Parms keep = PIXCIDXXDalsaPiranha2Parms.keeper;
	if (pan_camctrl != null) {
		try {
			// If the control returns a state of another class, the ClassCastException is swallowed
			// and the kept camera state stays as it was.
			keep.camstate[getUnitID()] = (DalsaPiranha2State)
					pan_camctrl.getCameraState();
		} catch (ClassCastException exc) {
			;
		}
		// The link parameters are stored back only when their runtime class name equals that of
		// the kept entry, so a different parameter class never replaces it.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				keep.camlinkparm[getUnitID()].getClass().getName()))
			keep.camlinkparm[getUnitID()] =
				(KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms();
		keep.adjstate[getUnitID()] =
			(PIXCIDXXDalsaPiranha2State) adjstate.clone();
	}
	if (pan_camctrl != null)
		pan_camctrl.dispose();
	super.dispose();
}

public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

/**
 * Snapshots the exposure box with the mode list, which is the one widget there bound to camera
 * state rather than adjstate.
 */
protected void snapExsyncParameters(RefString ret, Object []args) {
	snapParameters(ret, args, box_exp, lst_exposuremode);
}

/**
 * Copies each widget's variable into adjstate. muiAction calls this for every MuiInput source, so
 * adjstate is current before the superclass acts on the change.
 */
void getMuiInput(Object w) {
	adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
	adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.vertinput = lst_vertinput.getTheVar().get();
	super.getMuiInput(w);
}

/**
 * Pushes values the other way, taking the exposure mode from the camera state and everything else
 * from adjstate.
 */
void setMuiInput() {
	lst_exposuremode.updateVar(((DalsaPiranha2State) camstate).exposuremode);
	ni_ydim.updateVar(adjstate.ydim);
	ni_linerate.updateVar(adjstate.linerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	lst_vertinput.updateVar(adjstate.vertinput);
	super.setMuiInput();
}

/**
 * Enables widgets from the exposure mode and trigger input, and only while the serial channel is
 * open or offline.
 */
void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
	DalsaPiranha2State cs = (DalsaPiranha2State) camstate;
	boolean opened = pan_camctrl.isChannelOpenOrOffline();
	lst_exposuremode.setActive(opened, 0);
	boolean lst_triginput_Active = lst_triginput.getActive();
	boolean ni_linerate_Active = ni_linerate.getActive();
	boolean ni_exposure_Active = ni_exposure.getActive();
	// The line rate is editable only with trigger "None", where the grabber makes the pulses, and
	// never in "Max Rate, Max Exp." or "Prog. Rate & Exp.", where the camera times itself.
	ni_linerate.setActive(opened && adjstate.triginput == 110 &&
		cs.exposuremode != IntX.CC(73, 73) &&
		cs.exposuremode != IntX.CC(112, 112), 0);
	// The exposure is editable only in "Smart Ext. Rate&Exp." and "Ext. Rate, Ext. Exp.".
	ni_exposure.setActive(opened && (
		cs.exposuremode == IntX.CC(120, 115) ||
		cs.exposuremode == IntX.CC(120, 120)), 0);
	lst_triginput.setActive(opened && cs.exposuremode != IntX.CC(73, 73) &&
		cs.exposuremode != IntX.CC(112, 112), 0);
	// When any of the three controls changes from inactive to active, the Capture and Exp cards
	// are brought forward so the user sees it.
	if ((!lst_triginput_Active && lst_triginput.getActive()) ||
	    (!ni_linerate_Active && ni_linerate.getActive()) ||
	    (!ni_exposure_Active && ni_exposure.getActive())) {
		try {
			// card and card0 are assigned only near the end of the constructor, so a call made
			// earlier finds them null.
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Exp");
			}
		} catch (IllegalArgumentException exc) {
		}
	}
	super.setMuiDisable(camstate, kpxvidstate);
}

/**
 * Sets per-submodel bounds and timing constants. Any other submodel throws, so no panel is built
 * for it. The exposure maximum is 65536 × 2^7 × 4/40 = 838860.8 µs: the largest 16-bit count times
 * the largest divider times one clock tick of 4/40 µs. The 0.1 µs minimum is one tick.
 */
private void initModelAndWidgets() {
	switch (submodel) {
	case 358:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 9.3e3));
		adjstate.pixperchanel = 4096;
		adjstate.camclock = 40.e6;
		// trt is added to the exposure and gap in every line-period calculation, both in ratecalc
		// and in formatToCameraAndWidgets.
		adjstate.trt = 1.5e-6;	// line repetition time, seconds
		break;
	case 359:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 12.3e3));
		adjstate.pixperchanel = 3072;
		adjstate.camclock = 40.e6;
		adjstate.trt = 1.5e-6;
		break;
	case 360:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 18.5e3));
		adjstate.pixperchanel = 2048;
		adjstate.camclock = 40.e6;
		adjstate.trt = 1.5e-6;
		break;
	case 361:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 35.4e3));
		adjstate.pixperchanel = 1024;
		adjstate.camclock = 40.e6;
		adjstate.trt = 1.5e-6;
		break;
	case 362:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 65.3e3));
		adjstate.pixperchanel = 512;
		adjstate.camclock = 40.e6;
		adjstate.trt = 0.5e-6;
		break;

	case 371:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 35.e3));
		adjstate.pixperchanel = 1024;
		adjstate.camclock = 40.e6;
		adjstate.trt = 0.5e-6;
		break;
	case 372:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 18.e3));
		adjstate.pixperchanel = 2048;
		adjstate.camclock = 40.e6;
		adjstate.trt = 0.5e-6;
		break;
	case 373:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 65.e3));
		adjstate.pixperchanel = 512;
		adjstate.camclock = 40.e6;
		adjstate.trt = 0.5e-6;
		break;
	case 375:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 70.e3));
		adjstate.pixperchanel = 512;
		adjstate.camclock = 40.e6;
		adjstate.trt = 0.5e-6;
		break;
	case 376:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 24.4e3));
		adjstate.pixperchanel = 1536;
		adjstate.camclock = 40.e6;
		adjstate.trt = 0.5e-6;
		break;
	case 379:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 36.2e3));
		adjstate.pixperchanel = 1024;
		adjstate.camclock = 40.e6;
		adjstate.trt = 0.5e-6;
		break;
	case 380:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 18.6e3));
		adjstate.pixperchanel = 2048;
		adjstate.camclock = 40.e6;
		adjstate.trt = 0.5e-6;
		break;

	case 382:
		// With a 30 MHz clock, one tick is 4/30 ≈ 0.1333 µs, so the minimum becomes 0.1 × 40/30
		// and the maximum uses /30.
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1 * 40/30,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/30));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 52e3));
		adjstate.pixperchanel = 512;
		adjstate.camclock = 30.e6;
		adjstate.trt = 0.5e-6;
		break;

	case 383:
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
				0.1,
				Math.pow(2, 16)*
				Math.pow(2, 7)*
				4/40));
		ni_linerate.setConstraintsAndFix(new
				MoiConstraintDblFreq(0.001, 9.e3));
		adjstate.pixperchanel = 4096;
		adjstate.camclock = 40.e6;
		adjstate.trt = 0.5e-6;
		break;

	default:
		throw new IllegalArgumentException();
	}
}

void setMuiConstraints(CameraState camstate,
		Kpxvidstate kpxvidstate) {
	DalsaPiranha2State cs = (DalsaPiranha2State) camstate;
	super.setMuiConstraints(camstate, kpxvidstate);
}

/**
 * Reads the hardware format back into adjstate. This is the inverse of ratecalc, except in modes
 * where the camera times itself, where values come from the camera state.
 */
void formatToCameraAndWidgets(	CameraState camstate,
				Kpxvidstate kpxvidstate) {
	DalsaPiranha2State cs = (DalsaPiranha2State) camstate;

	// exposure and linerate

	double ClockTick = 4. / adjstate.camclock;

	int EXSYNC = kpxvidstate.xcdxxformat.exsync & 0xffff;
	int PTSYNC = kpxvidstate.xcdxxformat.prin & 0xffff;
	int Divider =
		(kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;

	// Example at 40 MHz with Divider 0, EXSYNC 1000 and PTSYNC 985: 100 µs exposure + 98.5 µs gap
	// + 1.5 µs trt = 200 µs, which gives 5000 Hz.
	double temp_exposure = EXSYNC * ClockTick * Math.pow(2, Divider);
	double temp_linerate_period = PTSYNC	* ClockTick *
					Math.pow(2, Divider);
	adjstate.exposure = temp_exposure * 1e6;
	adjstate.linerate = 1. / (temp_exposure + temp_linerate_period + 
							adjstate.trt);
	// "Ext. Rate, Int. Exp." exposes for the whole line period. "Ext. Rate, Prog. Exp." takes
	// exposureperiod × 1e3 as microseconds.
	if (cs.exposuremode == IntX.CC(120, 105))
		adjstate.exposure = 1e6 / adjstate.linerate;
	if (cs.exposuremode == IntX.CC(120, 112))
		adjstate.exposure = cs.exposureperiod * 1e3;

	// These two modes don't use grabber timing, so exposure and rate are copied from the camera
	// state and the trigger is reported as "None".
	if (cs.exposuremode == IntX.CC(73, 73) ||
	    cs.exposuremode == IntX.CC(112, 112)) {
		adjstate.exposure = cs.exposureperiod * 1e3;
		adjstate.linerate = cs.linerate;
		adjstate.triginput = 110;
	}

	framemode(kpxvidstate);

	// rate and input

	switch (kpxvidstate.xcdxxformat.PRINC & 0x8000) {
	case 0:
		adjstate.vertinput = 115;
		break;
	case 0x8000:
		adjstate.vertinput = 109; 
		break;
	default:
		break;
	}
	// With bit 0 clear, the edge bit 0x10 is ignored and the trigger reads as "None".
	switch (kpxvidstate.xcdxxformat.PRINC & 0x11) {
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
	default:
		break;
	}

	adjstate.ydim = kpxvidstate.vidres.y.datsamples;

	super.formatToCameraAndWidgets(camstate, kpxvidstate);
}

/**
 * Turns camera state into format bits and pixel layout, then recomputes the timing counts for the
 * externally timed modes.
 */
void cameraToFormatAndWidgets(	CameraState camstate,
				Kpxvidstate kpxvidstate) {
	DalsaPiranha2State cs = (DalsaPiranha2State) camstate;

	// exposure and linerate

	if (cs.exposuremode == IntX.CC(120, 120)) {
		// handled as smart external rate & exposure
		cs.exposuremode = IntX.CC(120, 115);
	}
	// The zero exposure becomes the 1-count minimum in ratecalc, so almost the whole period goes
	// to the gap.
	if (cs.exposuremode == IntX.CC(120, 105))
		adjstate.exposure = 0;

	// MODE

	kpxvidstate.xcdxxformat.PRINC &= ~4;
	if (cs.exposuremode != IntX.CC(120, 115))
		kpxvidstate.xcdxxformat.PRINC |= 4;

	if (cs.exposuremode == IntX.CC(120, 112))
		adjstate.exposure = cs.exposureperiod * 1e3;

	// PIXEL DEPTH

	if (cs.datamode == 520)
		cs.datamode = 264;

	if (cs.datamode == 522)
		cs.datamode = 266;

	// Model 14 is always forced to the 8-bit data mode, whatever the camera state says.
	if (model == 14)
		cs.datamode = 264;

	kpxvidstate.vidformat.dat.pixbits[0][0][0] =
			cs.datamode & 0xf;
	kpxvidstate.vidformat.dat.pixbits[0][0][1] =
			cs.datamode & 0xf;

	// A depth other than 8 or 10 leaves pixmems and the dimension entries unchanged.
	switch (cs.datamode & 0xf) {
	case 8:		// 8-bits per pixel
		kpxvidstate.vidformat.dat.pixmems[0] = 1;
		kpxvidstate.vidformat.xviddim[3] = 4;
		kpxvidstate.vidformat.xdatdim[3] = 4;
		break;
	case 10:	// 10-bits per pixel
		kpxvidstate.vidformat.dat.pixmems[0] = 2;
		kpxvidstate.vidformat.xviddim[3] = 2;
		kpxvidstate.vidformat.xdatdim[3] = 2;
		break;
	}

	// Two pixels per clock unless the submodel is listed below: 1 for 371–373, and 4 for 375, 376,
	// 379, 380 and 382.
	kpxvidstate.vidformat.is.pixelsperclock = 2;

	if (submodel == 371 ||
	    submodel == 372 ||
	    submodel == 373)
		kpxvidstate.vidformat.is.pixelsperclock = 1;

	if (submodel == 375 ||
	    submodel == 379 ||
	    submodel == 376 ||
	    submodel == 380)
		kpxvidstate.vidformat.is.pixelsperclock = 4;
		
	if (submodel == 382) {
		kpxvidstate.vidformat.is.pixelsperclock = 4;
		adjstate.exposure = 19.23076923076923;
		// The width divides 2048 by the binning nibble at bits 8–11. For example, binning 0x200
		// gives 2048 / 2 = 1024.
		kpxvidstate.vidformat.xviddim[1] =
			2048 / ((cs.binning & 0xf00) >> 8);
	}
		
	if (submodel == 383) {
	}

	// In grabber-timed modes the fixed PRINC bits are set before ratecalc fills in the divider and
	// counts.
	if (!(cs.exposuremode == IntX.CC(73, 73) ||
	      cs.exposuremode == IntX.CC(112, 112))) {
		kpxvidstate.xcdxxformat.PRINC |= 2;
		kpxvidstate.xcdxxformat.PRINC |= 8;
		kpxvidstate.xcdxxformat.PRINC |= 0x40;
		kpxvidstate.xcdxxformat.PRINC |= 0x1000;

		ratecalc(camstate, kpxvidstate);
		framemode(kpxvidstate);
	} else {
		// In camera-timed modes the trigger and bit 1 are cleared, and both counts are set to
		// their minimum of 1.
		adjstate.triginput = 110;
		kpxvidstate.xcdxxformat.PRINC &= ~1;
		kpxvidstate.xcdxxformat.PRINC &= ~2;
		kpxvidstate.xcdxxformat.exsync = 1;
		kpxvidstate.xcdxxformat.prin = 1;	// not used
	}

	super.cameraToFormatAndWidgets(camstate, kpxvidstate);
}

/**
 * PRINC is rebuilt from zero, so every bit not set below, including the divider bits until
 * ratecalc runs, ends up clear.
 */
void widgetsToCameraAndFormat(	CameraState camstate,
				Kpxvidstate kpxvidstate,
				Object src) {
	DalsaPiranha2State cs = (DalsaPiranha2State) camstate;
	kpxvidstate.xcdxxformat.PRINC = 0;
	kpxvidstate.xcdxxformat.EXSYNC = 0;	// not used

	kpxvidstate.xcdxxformat.PRINC |= 2;

	if (cs.exposuremode != IntX.CC(120, 115))
		kpxvidstate.xcdxxformat.PRINC |= 4;

	kpxvidstate.xcdxxformat.PRINC |= 8;
	kpxvidstate.xcdxxformat.PRINC |= 0x40;
	kpxvidstate.xcdxxformat.PRINC |= 0x1000;

	// Exposure fills the whole period. For example, 5000 Hz gives 1e6 / 5000 = 200 µs.
	if (cs.exposuremode == IntX.CC(120, 105))
		adjstate.exposure = 1e6 / adjstate.linerate;

	if (cs.exposuremode == IntX.CC(73, 73) ||
	      cs.exposuremode == IntX.CC(112, 112)) {
		adjstate.triginput = 110;
	} else {
		// on exposure change, start from the fastest line rate
		if (src == ni_exposure)
			adjstate.linerate =
				((MoiConstraintDbl)
					ni_linerate.getConstraints()).
						getMaxValue();

		// When the rate was just reset to its maximum, ratecalc's Math.max(0, …) makes the gap
		// zero, so the period becomes exposure + trt. For example, 100 µs exposure with a 35.4 kHz
		// ceiling (28.2 µs) yields a 1-count gap.
		ratecalc(camstate, kpxvidstate);
		framemode(kpxvidstate);
	}

	// A trigger value outside these three codes leaves bits 0 and 0x10 unchanged.
	switch (adjstate.triginput) {
	case 43:
		kpxvidstate.xcdxxformat.PRINC |= 1;
		kpxvidstate.xcdxxformat.PRINC &= ~0x10;
		break;
	case 45:
		kpxvidstate.xcdxxformat.PRINC |= 1;
		kpxvidstate.xcdxxformat.PRINC |= 0x10;
		break;
	case 110:
		kpxvidstate.xcdxxformat.PRINC &= ~1;
		break;
	}
	switch (adjstate.vertinput) {
	case 109:
		kpxvidstate.xcdxxformat.PRINC |= 0x8000;
		break;
	case 115:
		kpxvidstate.xcdxxformat.PRINC &= ~0x8000;
		break;
	}

	kpxvidstate.vidres.y.datsamples = adjstate.ydim;
	kpxvidstate.vidres.y.vidsamples = adjstate.ydim;

	super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);
}

/**
 * Converts adjstate's exposure and line rate into 16-bit exsync and prin counts plus a
 * power-of-two divider, writing all three into the format. Example at 40 MHz (tick 0.1 µs): 100 µs
 * exposure gives 1000 counts, and 5000 Hz gives 200 − 1.5 − 100 = 98.5 µs, or 985 counts, with
 * Divider 0.
 */
private void ratecalc(CameraState camstate,
		      Kpxvidstate kpxvidstate) {
	DalsaPiranha2State cs = (DalsaPiranha2State) camstate;

	kpxvidstate.xcdxxformat.prin = 0;
	kpxvidstate.xcdxxformat.exsync = 0;

	double ClockTick = 4. / adjstate.camclock;
	double temp_exposure = adjstate.exposure / 1e6;
	// A rate too fast for the exposure would give a negative gap, so the gap is clamped to zero
	// here and raised to one count later.
	double temp_linerate_period =
		Math.max(0., 1. / adjstate.linerate -
			     adjstate.trt -
			     temp_exposure);

	if (cs.exposuremode == IntX.CC(120, 115)) {
		// at least 2us period in smart exposure mode
		temp_linerate_period =
			Math.max(2e-6, temp_linerate_period);
	}

	temp_exposure /= ClockTick;
	temp_linerate_period /= ClockTick;

	// find a divider so both counts fit in 16 bits
	int Divider;
	// Each pass halves both counts and raises the exponent. For example, 10000 µs is 100000
	// counts, which halves to 50000 with Divider 1.
	for (Divider = 0; Divider < 7; ++Divider) {
		if (((int) temp_exposure > 65535) ||
		    ((int) temp_linerate_period > 65535))
		{
			temp_exposure /= 2;
			temp_linerate_period /= 2;
		} else
			break;
	}
	// Neither count fit after every halving. The exponent stays at 7 and the counts are
	// clamped to the 16-bit maximum.
	if (Divider >= 7) {
		Divider = 7;
		temp_exposure = Math.min(temp_exposure, 65535);
		temp_linerate_period = Math.min(temp_linerate_period, 65535);
	}

	if (adjstate.triginput != 110) {
		// externally triggered; minimal period
		temp_linerate_period = 1;
	}

	// Neither count may be zero, so each is at least one tick.
	temp_exposure = Math.max(1, temp_exposure);
	temp_linerate_period = Math.max(1, temp_linerate_period);

	// The divider exponent occupies PRINC bits 7–9, so Divider 1 writes 0x80.
	// formatToCameraAndWidgets reads it back with the 0x380 mask.
	kpxvidstate.xcdxxformat.PRINC &= ~0x380;
	kpxvidstate.xcdxxformat.PRINC |= Divider << 7;
	// Counts up to 65535 overflow a signed short. formatToCameraAndWidgets masks with 0xffff to
	// read them back as unsigned.
	kpxvidstate.xcdxxformat.exsync = (short) IntX.round(temp_exposure);
	kpxvidstate.xcdxxformat.prin = (short) IntX.round(temp_linerate_period);
}

private void framemode (Kpxvidstate kpxvidstate) {
	kpxvidstate.vidformat.is.fieldperiodicity = 1;
	if ((kpxvidstate.xcdxxformat.PRINC & 1) != 0)
		kpxvidstate.vidformat.is.fieldperiodicity = 1;
}

//-----------------------------------------------------------------------------
//	Widget Hooks (GUI Controls)
//-----------------------------------------------------------------------------

public void muiAction(Object source, Object arg1, Object arg2) {
	// The panel's mode list duplicates the camera control's list. Its value is copied there, and
	// the control's own handler applies the change.
	if (source == lst_exposuremode) {
		pan_camctrl.lst_exposuremode.updateVar(
			lst_exposuremode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_exposuremode, null, null);
	} else {
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, arg1);
	}
}

//----------------------------------------------------------------------------
//	CAMERA NAME
//----------------------------------------------------------------------------

private String cameraName(int submodel) {
	// Any other submodel returns an empty string, which matches no prefix in the constructor.
	switch (submodel) {
	case 358:
		return "P2-21-8192";
	case 359:
		return "P2-21-6144";
	case 360:
		return "P2-21-4096";
	case 361:
		return "P2-21-2048";
	case 362:
		return "P2-21-1024";
	case 371:
		return "S2-1x-01K40";
	case 372:
		return "S2-1x-02K40";
	case 373:
		return "S2-1x-05H40";
	case 375:
		return "P2-4x-02K40";
	case 376:
		return "P2-4x-06K40";
	case 379:
		return "P2-4x-04K40";
	case 380:
		return "P2-4x-08K40";
	case 382:
		return "HS-4x-02K30";
	case 383:
		return "S2-2x-04K40";
	default:
		return "";
	}
}

//----------------------------------------------------------------------------
//	EXPORT TO FORMAT
//----------------------------------------------------------------------------

protected void exportCameraToFormat(CameraState camstate,
		Kpxvidstate kpxvidstate) {
	// Replaces the adjust section of the control data with the camera panel's current upload
	// stream. Errors from the serial control are only logged.
	if (pan_camctrl == null) 
		return;
	try {
		byte [] b2 = kpxvidstate.camcntl.cntldata8;
		// blen covers the reset, transmit-EOT, receive-EOT and init sections. Any previous adjust
		// section beyond them is dropped by the copy below.
		int blen = (kpxvidstate.camcntl.cntlcntreset +
			    kpxvidstate.camcntl.cntlcntxmteot +
			    kpxvidstate.camcntl.cntlcntrcveot +
			    kpxvidstate.camcntl.cntlcntinit);

		byte [] b1 = pan_camctrl.getUploadDataStream();

		byte [] bb = new byte[blen + b1.length];

		System.arraycopy(b2, 0, bb, 0, blen);
		System.arraycopy(b1, 0, bb, blen, b1.length);

		kpxvidstate.camcntl.cntldata8 = bb;
		kpxvidstate.camcntl.cntlcntadj = b1.length;
		// The receive timeout and retry count only ever grow, so settings already in the format
		// are never weakened.
		kpxvidstate.camcntl.cntlrcvtout =
			Math.max(kpxvidstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
		kpxvidstate.camcntl.cntlretries =
			Math.max(kpxvidstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1);

		SerialControlParms sparms = 
				pan_camctrl.getRS232Parms();
		if (sparms != null) 
			kpxvidstate.camcntl.cntlparms[0] =
				sparms.baud * 10;
	} catch (SerialControlException exc) {
		ErrLog.post(this, exc);
	}
}

//----------------------------------------------------------------------------
//	DOWNLOAD FORMAT TO CAMERA
//----------------------------------------------------------------------------

void downloadFormatToCamera(CameraState camstate, Kpxcamcntl kpxcamcntl) {
	// Only control mode 4 with a non-empty adjust section sends data back to the camera panel.
	if (kpxcamcntl.cntlmode == 4 &&
	    kpxcamcntl.cntlcntadj != 0) {
		try {
			byte [] bb = new byte[kpxcamcntl.cntlcntadj];

			// The offset is the same section sum exportCameraToFormat used as blen, so this
			// recovers exactly the bytes it appended.
			System.arraycopy(
				kpxcamcntl.cntldata8,
				kpxcamcntl.cntlcntreset +
				kpxcamcntl.cntlcntxmteot +
				kpxcamcntl.cntlcntrcveot +
				kpxcamcntl.cntlcntinit,
				bb, 0, bb.length);
			pan_camctrl.setUploadDataStream(bb);
		} catch (SerialControlException exc) {
			ErrLog.post(this, exc);
		}
	}
}

/**
 * This holds the working adjust state, a clone of the kept entry. The constructor assigns it
 * before any widget refers to it.
 */
PIXCIDXXDalsaPiranha2State adjstate = null;
DalsaPiranha2Control pan_camctrl;
MuiCard card, card0;
MuiListInput
	lst_exposuremode,
	lst_triginput,
	lst_vertinput;
MuiNumInput
	ni_exposure, ni_ydim, ni_linerate;
MuiBoxN box_exp;

int model;
int submodel;

/**
 * This is the same shared per-unit store the constructor and dispose reach through
 * PIXCIDXXDalsaPiranha2Parms.keeper.
 */
final PIXCIDXXDalsaPiranha2Parms keeper =
	PIXCIDXXDalsaPiranha2Parms.keeper;

}
