/*
 * Builds a capture-adjust panel for submodels 2342–2347 of a line-scan camera. It pairs a
 * camera-control panel with widgets for exposure mode, line rate, exposure, trigger edge, V drive
 * and lines per image. Widget values live in adjstate and camera settings in camstate. The
 * overridden conversion hooks move these to and from the frame grabber's format: ratecalc turns
 * exposure and line period into 16-bit tick counts plus a prescaler in PRINC bits 7–9, and
 * formatToCameraAndWidgets reverses that. Per-unit state is cloned from the shared keeper arrays
 * on construction and written back in dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL100kAdjust
		extends XCAPCaptureAdjustPanel
		implements MuiInputee {

/* --------------------------------------------------------- */
/* --- XCAPCaptureAdjustPanel Compulsory Superclass Item --- */
/* --------------------------------------------------------- */

final PIXCIDXXBaslerL100kParms keeper = PIXCIDXXBaslerL100kParms.keeper;

/* -------------------------------- */
/* --- MUI Widget Declarations  --- */
/* -------------------------------- */

MuiListInput lst_expMode;
/**
 * Line-rate widget; its range is replaced per submodel by initModelAndWidgets.
 */
MuiNumInput ni_linerate;
MuiNumInput ni_exposure;
MuiNumInput ni_ydim;
MuiListInput lst_triginput;
MuiListInput lst_vertinput;

/* ------------------------------------ */
/* --- Miscellaneous Declarations  --- */
/* ------------------------------------ */

// Model.
int submodel;
// Internal state storing adjustments and additional parameters,
// which, along with camstate, defines the entire capture state.
PIXCIDXXBaslerL100kState adjstate = null;

/* ---------------------------- */
/* --- Class Construction ---  */
/* ---------------------------- */

public PIXCIDXXBaslerL100kAdjust (
		MuiFrame				parent,
		Kpxlib					kpxlib,
		VideoImageObj			videoImageObj,
		ImageVorkerVideo		imageVorker,
		int						options,
		int						submodel,
		String					capturePanelTitle )
{
	// Everything below reads or writes keeper slots indexed by getUnitID(), so the superclass must
	// be set up first.
	super(parent, kpxlib, videoImageObj, imageVorker, true, options);

	this.submodel = submodel;

	/* --- Create initial camstate/adjstate, if necessary */

	if ((options & 1) != 0 ||
		keeper.camstate[getUnitID()] == null) {
		// Options bit 1 discards any saved camera state for this unit and starts from a fresh one.
		keeper.camstate[getUnitID()] = new BaslerL100kState();
	}

	if ((options & 1) == 0 &&
		keeper.adjstate[getUnitID()] != null) {
		// The saved adjustments are cloned, so edits made in this panel reach the keeper only when
		// dispose copies them back.
		captadjparms = adjstate = (PIXCIDXXBaslerL100kState)
			keeper.adjstate[getUnitID()].clone();
	} else {
		captadjparms = adjstate = new PIXCIDXXBaslerL100kState();
	}

	if ((options & 4) != 0 ||
		keeper.camlinkparm[getUnitID()] == null) {
		// Options bit 4, or no saved parameters, gives fresh serial-link parameters; otherwise the
		// saved ones are reused.
		keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
			videoImageObj != null);
	} else {
		// Automatically request camera control port open if camera has
		// been used previously.
		if (videoImageObj != null &&
			keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
			// The link is reopened only when a video object exists and the saved camera was not
			// OFFLINE.
			keeper.camlinkparm[getUnitID()].open = 1;
		}
	}

	// The panel works on a clone of the keeper's camera state; dispose stores the control panel's
	// state back.
	camstate = (BaslerL100kState) keeper.camstate[getUnitID()].clone();

	/* --- Create control panel */

	camctrl = pan_camctrl = new BaslerL100kControl(
		this,
		(BaslerL100kState) camstate,
		keeper.camlinkparm[getUnitID()],
		capturePanelTitle,
		cameraName(submodel),
		new KxclibCamLinkSerialControl(
			kpxlib,
			videoImageObj != null ? videoImageObj.getUnitID() : 0 ),
		(options & 0x40) != 0 ?
			CameraControlPanel.NOSHOWANDTELL :
			0 );

	/* --- Assign labels */

	MoiFrases frases = new MoiFrases(this.getClass());

	// Make each widget's Exp. Mode a shadow of that in the camera control
	// panel.

	lst_expMode = new MuiListInput(
							this, new RefIntVar(((BaslerL100kState)camstate).expMode),
							frases, "Camera Exp. Mode", MuiStyle.intWidth, true, 32 );
	// These five codes are the expMode values that setMuiDisable, the conversion hooks and the
	// camera panel compare against; this file uses the two "Free Run" codes to select free-running
	// modes.
	lst_expMode.addItem( frases, "Free Run Prog.", IntX.CC(112, 102) );
	lst_expMode.addItem( frases, "Free Run Edge", IntX.CC(101, 102) );
	lst_expMode.addItem( frases, "EXSYNC Level", IntX.CC(108, 120) );
	lst_expMode.addItem( frases, "EXSYNC Prog.", IntX.CC(112, 120) );
	lst_expMode.addItem( frases, "EXSYNC Edge", IntX.CC(101, 120) );
	lst_expMode.fixVar();
	lst_expMode.setTip( frases, "Camera's operating mode; a duplicate of the Exposure Mode control for convenience."+
																					" See the Basler camera's manual for more information." );

	// The item codes 'n', '+' and '-' are chars, which is why other methods compare triginput with
	// the ints 110, 43 and 45.
	lst_triginput = new MuiListInput(
							this, new RefIntVar(adjstate.triginput),
							frases, "H Trigger Input", MuiStyle.intWidth, true, 32 );
	lst_triginput.addItem( frases, "None", 'n' );
	lst_triginput.addItem( frases, "Rising Edge",  '+' );
	lst_triginput.addItem( frases, "Falling Edge", '-' );
	lst_triginput.fixVar();
	lst_triginput.setTip( frases, "In camera modes where initiation of each line exposure is controlled"+
											" externally (to the camera), how each single exposure is to be initiated:"+
											" periodically by the frame grabber, by the rising edge of an H Valid signal,"+
											" or the falling edge of an H Valid signal." );

	// 'm' and 's' appear elsewhere as 109 and 115; 'm' corresponds to PRINC bit 0x8000 being set.
	lst_vertinput = new MuiListInput(
							this, new RefIntVar(adjstate.vertinput),
							frases, "V Drive", MuiStyle.intWidth, true, 32 );
	lst_vertinput.addItem( frases, "Mastered", 'm' );
	lst_vertinput.addItem( frases, "Slaved",   's' );
	lst_vertinput.fixVar();
	lst_vertinput.setTip( frases, "Whether each group of lines is captured as an image: periodically,"+
																" or only when the Frame Valid signal is asserted." );

	// These frequency limits are placeholders; initModelAndWidgets installs the limits for the
	// actual submodel.
	ni_linerate = new MuiNumInput(
							this, frases, "Controlled Line Rate", null,
							new RefDblVar(adjstate.linerate),
							new MoiConstraintDblFreq(0.003, 58e3),
							new MoiStrDblFreq( 102, 3, MuiStyle.intWidth, 786438, 262144, 262144 ),
							new MoiIncDecDbl(1.0),
							MuiStyle.intWidth, -1069481952 );
	ni_linerate.setTip( frases, "In camera modes where the initiation of each exposure is controlled"+
																	" externally (to the camera) and where the frame grabber is generating"+
																	" periodic exposure pulses, the period, or rate, of the exposure pulses." );

	// The initial exposure range matches submodel 2346's; initModelAndWidgets replaces it for
	// every submodel.
	ni_exposure = new MuiNumInput(
							this, frases, "Controlled Exposure", null,
							new RefDblVar(adjstate.exposure),
							new MoiConstraintDblTime(0.064, 4.0 * Math.pow(2.0, 7) * Math.pow(2.0, 16) / 62.5),
							new MoiStrDblTime(102,3,MuiStyle.intWidth,15,1,1),
							new MoiIncDecDbl(10.0),
							MuiStyle.intWidth, -1069481952 );
	ni_exposure.setTip( frases, "In camera modes where the duration of each exposure is controlled externally"+
																	" (to the camera) and by the frame grabber, the duration of the exposure"+
																	" pulses." );

	// Lines per image accepts 1 to Integer.MAX_VALUE and is copied to vidres.y by
	// widgetsToCameraAndFormat.
	ni_ydim = new MuiNumInput(
							this, frases, "Lines per Image", null,
							new RefIntVar(adjstate.ydim),
							new MoiConstraintLong(1L, (long)Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L),
							MuiStyle.intWidth, 4259872 );
	ni_ydim.setTip( frases, "The number of consecutive camera lines that are collected"+
									" and thus the height of the image." );

	/* --- Miscellaneous Settings */

	initModelAndWidgets();
	/* --- Load the widgets' current values into adjstate. */

	getMuiInput( null );

	/* --- Selected widgets are disabled when the camera is asleep. */

	setMuiDisable( camstate );

	/* --- Boxes */

	box_trig = new MuiBoxN( frases, "Timing & Trigger", new GridBagLayout(), 3407872 );
	// Trigger widgets are stacked one per row (gridy -1), right-aligned.
	AwtX.gridBagAdd( box_trig, 0,-1, 1,1, GridBagConstraints.EAST, lst_expMode );
	AwtX.gridBagAdd( box_trig, 0,-1, 1,1, GridBagConstraints.EAST, ni_linerate );
	AwtX.gridBagAdd( box_trig, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure );
	AwtX.gridBagAdd( box_trig, 0,-1, 1,1, GridBagConstraints.EAST, lst_triginput );
	AwtX.gridBagAdd( box_trig, 0,-1, 1,1, GridBagConstraints.EAST, lst_vertinput );

	final MuiBoxN box_res = new MuiBoxN( frases, "Resolution", new GridBagLayout(), 3407872 );
	AwtX.gridBagAdd( box_res, 0,-1, 1,1, GridBagConstraints.EAST, ni_ydim );

	// card and card0 stay null until here, so the earlier setMuiDisable call must not switch
	// cards; setMuiDisable checks for null.
	card0 = new MuiCard( 393216 );
	card0.addCard( frases, "Buf", "Capt Buf", box_bufs  );
	card0.addCard( frases, "Trig", "Capt Trig", box_trig  );
	card0.addCard( frases, "Res", "Capt Res", box_res  );
	card = new MuiCard( 1310720 );
	card.addCard( frases, "Capt", new MuiBox1(frases, "Capture",
		new MuiBorderPanel(null, null, card0, null, box_live)) );
	card.addCard( frases, "Preset", pan_saved );

	/* --- Panels (Second-level Frame) */

	this.swingSetLayout( new BorderLayout() );
	// The camera-control panel fills the centre and the capture cards go on the west side.
	this.swingAdd( "Center", new MuiBox1(capturePanelTitle, pan_camctrl) );
	this.swingAdd( "West",
		new MuiBox1( videoImageObj == null ?
			kpxlib.getBoardName() :
			kpxlib.modelName(kpxlib.getConfModel(videoImageObj.getUnitID()),
								  true),
			card ) );

	/* --- Finalize */

	this.pack();
	this.setDefaultLocation();
	this.setVisible(true);
	// When options bit 0x40 is set, the hooks are not installed here; the overridden setHooks runs
	// showAndTell first and then installs them.
	if ((options & 0x40) == 0) {
		super.setHooks();
	}
}

@Override
protected void setHooks() {
	// The show-and-tell step runs here only because the constructor passed NOSHOWANDTELL to the
	// control panel under the same bit.
	if ((_options & 0x40) != 0) {
		if (pan_camctrl instanceof BaslerL100kControl) {
			pan_camctrl.showAndTell();
		}
	}
	super.setHooks();
}

@Override
public void dispose() {
	if (pan_camctrl != null) {
		try {
			// If the control panel's state is not a BaslerL100kState, the keeper keeps its
			// previous camera state.
			keeper.camstate[getUnitID()] =
				(BaslerL100kState) pan_camctrl.getCameraState();
		} catch (ClassCastException intentionallyIgnored) {
			// ignore
		}
		// The serial parameters are stored only when their class matches the kept ones, so the
		// keeper's type never changes.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(
			keeper.camlinkparm[getUnitID()].getClass().getName())) {
			keeper.camlinkparm[getUnitID()] =
				(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
		}
		// A clone is stored, so later changes to this disposed panel's adjstate cannot leak into
		// the next panel for the unit.
		keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerL100kState)
			adjstate.clone();
	}
	// Saving happens before the control panel is disposed, so its state is still readable.
	if (pan_camctrl != null) {
		pan_camctrl.dispose();
	}
	super.dispose();
}

/* -------------------------------- */
/* --- CaptureAdjustPanel API   --- */
/* -------------------------------- */

public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
}

/* -------------------------------- */
/* --- ImageCaptureControl API  --- */
/* -------------------------------- */

@Override
protected void snapExsyncParameters (
		RefString ret, Object[] args ) {
	// Exsync snapshots cover the trigger box plus the mode list, which lives outside the camera
	// panel.
	snapParameters(ret, args, box_trig, lst_expMode );
}

/* ---------------------------- */
/* --- MUI Implementation   --- */
/* ---------------------------- */

@Override
void getMuiInput( Object src ) {

	// Widget values are copied into adjstate before the superclass runs, so it sees current
	// values; expMode is not copied because it mirrors camstate.
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.vertinput = lst_vertinput.getTheVar().get();
	adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();

	super.getMuiInput( src );

}

@Override
void setMuiInput() {
	// Reverse of getMuiInput: adjstate and the camera's mode are pushed back into the widgets.
	lst_expMode.updateVar( ((BaslerL100kState)camstate).expMode );
	ni_ydim.updateVar( adjstate.ydim );
	ni_linerate.updateVar( adjstate.linerate );
	ni_exposure.updateVar( adjstate.exposure );
	lst_triginput.updateVar( adjstate.triginput );
	lst_vertinput.updateVar( adjstate.vertinput );
	super.setMuiInput();
}

@Override
void setMuiDisable( CameraState cstate, Kpxvidstate vstate ) {
	BaslerL100kState bstate = (BaslerL100kState) cstate;

	// The mode list is usable whenever the camera channel is open or offline, whatever the mode.
	lst_expMode.setActive(
		pan_camctrl.isChannelOpenOrOffline(),
		0 );

	/* --- Disables and re-enables affected widgets based on Exp. Mode */

	boolean oldlinerate = ni_linerate.getActive();
	boolean oldexposure = ni_exposure.getActive();
	boolean oldtriginput = lst_triginput.getActive();

	boolean open = pan_camctrl.isChannelOpenOrOffline();

	// Line rate is editable only with no H trigger and in the EXSYNC modes, where the grabber
	// generates the line pulses.
	ni_linerate.setActive(
		open
		&& adjstate.triginput == 'n'
		&& bstate.expMode != IntX.CC(112, 102)
		&& bstate.expMode != IntX.CC(101, 102),
						 0 );

	// Exposure is editable only in "EXSYNC Level", where the grabber pulse width sets the
	// exposure.
	ni_exposure.setActive(
		open
		&& bstate.expMode == IntX.CC(108, 120),
						 0 );

	// The trigger choice is hidden in both free-run modes because the camera times itself there.
	lst_triginput.setActive(
		open
		&& bstate.expMode != IntX.CC(112, 102)
		&& bstate.expMode != IntX.CC(101, 102),
						 0 );

	// A newly enabled timing widget flips the cards to Capt/Trig so the user sees it; an unknown
	// card name is ignored.
	if ((!oldlinerate && ni_linerate.getActive()) ||
		 (!oldexposure && ni_exposure.getActive()) ||
		 (!oldtriginput && lst_triginput.getActive())) {
		try {
			if ( card!=null && card0!=null ) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		} catch (IllegalArgumentException ee) {
		}
	}

	super.setMuiDisable(cstate, vstate);
}

BaslerL100kControl pan_camctrl;
MuiCard card;
MuiCard card0;
MuiBoxN box_trig;

/* ---------------------------------------- */
/* --- Supersession MUI Implementation  --- */
/* ---------------------------------------- */


private void initModelAndWidgets()
{
	// Each submodel sets its exposure and line-rate limits, pixels per channel, camera clock and
	// trt = 46 clock periods. In every case the exposure maximum equals the minimum times
	// 2^16·2^7, for example 0.2·8388608 = 1677721.6 for 2342. Any other submodel throws, so the
	// constructor fails for it.
	switch (submodel) {
		case 2342:
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(0.200, Math.pow(2.0,16)*Math.pow(2.0,7)*4.0/20.0) );
			ni_linerate.setConstraintsAndFix(
				new MoiConstraintDblFreq( 0.001, 17940.0 ) );
			adjstate.pixperchanel = 1024;
			adjstate.camclock = 20e6;
			// 46 is int and camclock is double, so the quotient is fractional; at 20 MHz trt is
			// 2.3e-6 s.
			adjstate.trt = 46/adjstate.camclock;
		  	break;
		case 2343:
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(0.100, Math.pow(2.0,16)*Math.pow(2.0,7)*2.0/20.0) );
			ni_linerate.setConstraintsAndFix(
				new MoiConstraintDblFreq( 0.001, 9380.0 ) );
			adjstate.pixperchanel = 2048;
			adjstate.camclock = 20e6;
			adjstate.trt = 46/adjstate.camclock;
		  	break;
		case 2344:
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(0.100, Math.pow(2.0,16)*Math.pow(2.0,7)*4.0/40.0) );
			ni_linerate.setConstraintsAndFix(
				new MoiConstraintDblFreq( 0.001, 35710.0 ) );
			adjstate.pixperchanel = 1024;
			adjstate.camclock = 40e6;
			adjstate.trt = 46/adjstate.camclock;
		  	break;
		case 2345:
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(0.050, Math.pow(2.0,16)*Math.pow(2.0,7)*2.0/40.0) );
			ni_linerate.setConstraintsAndFix(
				new MoiConstraintDblFreq( 0.001, 18780.0 ) );
			adjstate.pixperchanel = 2048;
			adjstate.camclock = 40e6;
			adjstate.trt = 46/adjstate.camclock;
			break;
		case 2346:
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(0.064, Math.pow(2.0,16)*Math.pow(2.0,7)*4.0/62.5) );
			ni_linerate.setConstraintsAndFix(
				new MoiConstraintDblFreq( 0.001, 58500.0 ) );
			adjstate.pixperchanel = 1024;
			adjstate.camclock = 62.5e6;
			adjstate.trt = 46/adjstate.camclock;
		  	break;
		case 2347:
			ni_exposure.setConstraintsAndFix(
				new MoiConstraintDblTime(0.032, Math.pow(2.0,16)*Math.pow(2.0,7)*2.0/62.5) );
			ni_linerate.setConstraintsAndFix(
				new MoiConstraintDblFreq( 0.001, 29200.0 ) );
			adjstate.pixperchanel = 2048;
			adjstate.camclock = 62.5e6;
			adjstate.trt = 46/adjstate.camclock;
			break;
		default:
			throw new IllegalArgumentException();
	}
}

/**
 * Input widgets refresh adjstate first, so the handling below works on current values.
 */
@Override
public void muiAction( Object src, Object action, Object arg0 ) {
	if ( src instanceof MuiInput ) {
		getMuiInput(src);
	}
	// The shadow mode list forwards its value to the camera panel's own list and fires that list's
	// action, keeping the two in step.
	if ( src==lst_expMode ) {
		pan_camctrl.lst_expMode.updateVar(lst_expMode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_expMode, null, null);
	} else {
		super.muiAction1( src, action );
	}
}

/* ---------------------------------------- */
/* --- Baseclass Update Implementation  --- */
/* ---------------------------------------- */

@Override
void setMuiConstraints( CameraState cstate, Kpxvidstate vstate ) {
	BaslerL100kState bstate = (BaslerL100kState) cstate;

	super.setMuiConstraints( cstate, vstate );
}

@Override
void formatToCameraAndWidgets( CameraState cstate, Kpxvidstate vstate ) {
	BaslerL100kState bstate= (BaslerL100kState) cstate;

	// Update triginput, vertinput, exposure, and linerate from
	// the format's timing registers.

	double clockPeriod	= 4 * ((bstate.outputMode & 0xF00) >> 8) / adjstate.camclock;
	// The masks undo the sign extension of the short fields that ratecalc fills, so counts up to
	// 65535 read back correctly.
	int exsync = vstate.xcdxxformat.exsync & 0xFFFF;
	int prin = vstate.xcdxxformat.prin & 0xFFFF;
	// PRINC bits 7–9 hold the prescaler exponent written by ratecalc, so each count is worth 2^pp
	// ticks.
	int pp = (vstate.xcdxxformat.PRINC & 0x380) >> 7;

	double exposureSeconds 	= 
		exsync * clockPeriod * Math.pow(2.0, pp);
	final double periodSeconds		= 
		prin * clockPeriod * Math.pow(2.0, pp);

	// Exposure is kept in microseconds, and the line rate is the inverse of exposure plus gap plus
	// trt; 781 and 7025 ticks at 128 ns give about 100 µs and 1000 Hz.
	adjstate.exposure		= exposureSeconds * 1e6;
	adjstate.linerate		= 1.0 / (exposureSeconds + periodSeconds + adjstate.trt);

	if (bstate.expMode == IntX.CC(101, 120)) {
		// In "EXSYNC Edge" the exposure shown is the whole line period, for example 1e6/1000 =
		// 1000.
		adjstate.exposure = 1e6 / adjstate.linerate;
	}
	if (bstate.expMode == IntX.CC(112, 120)) {
		adjstate.exposure = bstate.exposure * 1000.0;
	}

	// In both free-run modes the values come from the camera state instead of the grabber timers;
	// a zero period keeps the computed line rate.
	if (bstate.expMode == IntX.CC(112, 102) ||
		 bstate.expMode == IntX.CC(101, 102)) {
		adjstate.exposure = bstate.exposure * 1000.0;
		if (bstate.period != 0) {
			adjstate.linerate = 1.0 / bstate.period;
		}
		adjstate.triginput = 110;
	}

	framemode(vstate);

	// Bit 0x8000 set gives "Mastered" (109) and clear gives "Slaved" (115).
	switch (vstate.xcdxxformat.PRINC &	0x8000) {
		case 0: {
			adjstate.vertinput = 115;
		}
		break;
		case 0x8000: {
			adjstate.vertinput = 109;
		}
		break;
	}
	
	switch (vstate.xcdxxformat.PRINC &	0x11 ) {
		case 0: 
		case 0x10: {
			adjstate.triginput = 110;
		}
		break;
		case 0x01: {
			adjstate.triginput = 43;
		}
		break;
		case 0x11: {
			adjstate.triginput = 45;
		}
	}		

	// Set ydim from vidres.y.datsamples.

	adjstate.ydim = vstate.vidres.y.datsamples;

	super.formatToCameraAndWidgets( cstate, vstate );
}

@Override
void cameraToFormatAndWidgets( CameraState cstate, Kpxvidstate vstate ) {
	BaslerL100kState bstate = (BaslerL100kState) cstate;

	// Update the video format from the camera's output mode.

  	if (bstate.expMode == IntX.CC(101, 120)) {
  		// In "EXSYNC Edge" the stored exposure is reset to zero.
  		adjstate.exposure = 0;
  	}
	if (bstate.expMode == IntX.CC(112, 120)) {
		adjstate.exposure = bstate.exposure * 1000.0;
	}

	// The low nibble of outputMode is the pixel bit depth, copied into both pixbits entries.
	vstate.vidformat.dat.pixbits[0][0][0] = (bstate.outputMode & 0x000F);
	vstate.vidformat.dat.pixbits[0][0][1] = (bstate.outputMode & 0x000F);

	// Depths 8 and 10 set the bytes per pixel and dimension field; other depths leave the format
	// unchanged.
	switch (bstate.outputMode & 0x000F) {
		case 8: 
			vstate.vidformat.dat.pixmems[0] = 1;
			vstate.vidformat.xviddim[3] = 4;
			vstate.vidformat.xdatdim[3] = 4;
		break;
		
		case 10: 
			vstate.vidformat.dat.pixmems[0] = 2;
			vstate.vidformat.xviddim[3] = 2;
			vstate.vidformat.xdatdim[3] = 2;
		break;
	}

	// The same bits that scale clockPeriod set pixels per clock: 0x100 gives 1 and 0x200 gives 2.
	switch (bstate.outputMode & 0x0F00) {
		case 256 : vstate.vidformat.is.pixelsperclock = 1;
		break;

		case 512 : vstate.vidformat.is.pixelsperclock = 2;
		break;
	}

	// The EXSYNC modes recompute the grabber timers; the free-run modes clear PRINC bits 0 and 1
	// and set both counters to 1.
	if (bstate.expMode != IntX.CC(112, 102) &&
		 bstate.expMode != IntX.CC(101, 102)) {
		ratecalc(bstate, vstate);
		framemode(vstate);
	} else {
		adjstate.triginput = 'n';

		vstate.xcdxxformat.PRINC &= ~1;
		vstate.xcdxxformat.PRINC &= ~2;
		
		vstate.xcdxxformat.exsync = 1;
		vstate.xcdxxformat.prin = 1;
	}

	super.cameraToFormatAndWidgets( cstate, vstate );
}

@Override
void widgetsToCameraAndFormat(
		CameraState			cstate,
		Kpxvidstate			vstate,
		Object 				src ) {
	BaslerL100kState bstate = (BaslerL100kState) cstate;

	// PRINC is rebuilt from a fixed base that includes 0x8000, before ratecalc ORs in the
	// prescaler and the switches below set the trigger and vertical bits.
	vstate.xcdxxformat.PRINC = 0x0;
	vstate.xcdxxformat.EXSYNC = 0;
	vstate.xcdxxformat.PRINC |= 0x0002;
	vstate.xcdxxformat.PRINC |= 0x0004;
	vstate.xcdxxformat.PRINC |= 0x0008;
	vstate.xcdxxformat.PRINC |= 0x0040;
	vstate.xcdxxformat.PRINC |= 0x1000;
	vstate.xcdxxformat.PRINC |= 0x8000;
	
	if (bstate.expMode == IntX.CC(101, 120)) {
		adjstate.exposure = adjstate.exposure/1000.0;
	}
	// Free-run modes force no trigger and leave the timers untouched.
	if ((bstate.expMode == IntX.CC(112, 102)) ||
		 (bstate.expMode == IntX.CC(101, 102))) {
		adjstate.triginput = 110;
	}  else {
		// Editing exposure resets the line rate to its maximum, so ratecalc gives the gap its
		// minimum of one tick.
		if ( src==ni_exposure ) {
			adjstate.linerate =
				((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
		}
		ratecalc(bstate, vstate);
		framemode(vstate);
	}

	// These bit pairs are the inverse of the decoding in formatToCameraAndWidgets; any other
	// triginput leaves both bits as set above.
	switch (adjstate.triginput) {
		case 43: {	
			vstate.xcdxxformat.PRINC |= 0x01;
			vstate.xcdxxformat.PRINC &= ~0x10;
			}
			break;

		case 45: {	
			vstate.xcdxxformat.PRINC |= 0x01;
			vstate.xcdxxformat.PRINC |= 0x10;
			}
			break;
			
		case 110: 	
			vstate.xcdxxformat.PRINC &= ~0x01;
			break;
	}

	// A vertinput other than 109 or 115 keeps the 0x8000 bit from the base value.
	switch (adjstate.vertinput) {
		case 109: 	
			vstate.xcdxxformat.PRINC |= 0x8000;
			break;
		case 115: 	
			vstate.xcdxxformat.PRINC &= ~0x8000;
			break;
	}

	// Copy sizes.

	vstate.vidres.y.datsamples = adjstate.ydim;
	vstate.vidres.y.vidsamples = adjstate.ydim;

	super.widgetsToCameraAndFormat( cstate, vstate, src );
}

private void ratecalc(CameraState cstate, Kpxvidstate vstate) {
	BaslerL100kState bstate = (BaslerL100kState) cstate;
	/* -----------------------------------------------------------------
	 * Update timer parameters.
	 * -----------------------------------------------------------------*/


		vstate.xcdxxformat.prin = 0;
		vstate.xcdxxformat.exsync = 0;

		// The tick length uses the same formula as formatToCameraAndWidgets so that the two
		// conversions invert each other.
		double clockPeriod	= 4 * ((bstate.outputMode & 0xF00) >> 8) / adjstate.camclock;
		double exposureSeconds	= (adjstate.exposure / 1e6);
		// The gap is the line period minus trt and exposure, clamped at zero when exposure fills
		// the whole line.
		double period = (1/adjstate.linerate) - adjstate.trt - exposureSeconds;
		if(period < 0.0)
		 period = 0.0;
		double periodSeconds = period;

		double exposureticks	= exposureSeconds / clockPeriod,
					periodticks 	= periodSeconds  / clockPeriod;

		// Convert time to clock ticks and calculate prescaler.
		int pp = 0;
		final int MAX = 65535;
		// Both counts are halved together until they fit 16 bits, at most 7 times. At 128 ns, 1 Hz
		// and 100 µs the gap is about 7811713 ticks; seven halvings give about 61029 with pp = 7.
		while (pp < 7 && ((int) exposureticks > MAX || (int) periodticks > MAX)) {
			exposureticks /= 2;
			periodticks   /= 2;
			pp++;
		}
		// After seven halvings any count still too large is clamped to 65535.
		if (pp >= 7) {
			pp = 7;
			exposureticks = Math.min( exposureticks, MAX );
			periodticks   = Math.min( periodticks,   MAX );
		}

		// With an external H trigger the gap counter is not used for line timing, so it is set to
		// its minimum.
		if (adjstate.triginput != 110) {
			periodticks = 1;
		}

		// A count of zero is never written; each counter holds at least one tick.
		exposureticks	= Math.max(1.0, exposureticks);
		periodticks 	= Math.max(1.0, periodticks);


		// Update the appropriate fields of the format.

	vstate.xcdxxformat.PRINC &= ~0x380;
	// The old prescaler field is cleared first so that OR-ing in pp cannot mix old and new bits.
	vstate.xcdxxformat.PRINC |= (pp << 7);
	// Counts above 32767 wrap to negative shorts; readers mask with 0xFFFF to recover them.
	vstate.xcdxxformat.exsync = (short) IntX.round(exposureticks);
	vstate.xcdxxformat.prin = (short) IntX.round(periodticks);
}

private void framemode(Kpxvidstate vstate) {
	vstate.vidformat.is.fieldperiodicity =
	((vstate.xcdxxformat.PRINC & 1) != 0) ?
	 1 : 1; 
}

@Override
protected void exportCameraToFormat( CameraState cstate, Kpxvidstate vstate ) {
	// With no control panel there is no upload stream, so the format is left unchanged.
	if ( pan_camctrl==null ) return;
	try {
		// The existing control data is the sum of these four counts; the camera's upload stream is
		// appended after it.
		int cntlcnt = vstate.camcntl.cntlcntreset +
						  vstate.camcntl.cntlcntxmteot +
						  vstate.camcntl.cntlcntrcveot +
						  vstate.camcntl.cntlcntinit;
		byte[] streamCmd = pan_camctrl.getUploadDataStream(BaslerL100kControl.STREAMFORMAT_LENGTHDATA);
		byte[] cntldata8 = new byte[cntlcnt+streamCmd.length];
		System.arraycopy(
			vstate.camcntl.cntldata8, 0, cntldata8, 0, cntlcnt );
		System.arraycopy(
			streamCmd, 0, cntldata8, cntlcnt, streamCmd.length );
		vstate.camcntl.cntldata8 = cntldata8;
		// cntlcntadj records the appended length so downloadFormatToCamera can find it again.
		vstate.camcntl.cntlcntadj = streamCmd.length;
		// The timeout and retry count are only raised, never lowered, so other control data keeps
		// its limits.
		vstate.camcntl.cntlrcvtout = Math.max(
			vstate.camcntl.cntlrcvtout,
			pan_camctrl.getUploadDataTimeout() );
		vstate.camcntl.cntlretries = Math.max(
			vstate.camcntl.cntlretries,
			pan_camctrl.getUploadDataRetries() + 1 );
		SerialControlParms parms = pan_camctrl.getRS232Parms();
		if ( parms!=null ) {
			vstate.camcntl.cntlparms[0] = parms.baud* 10;
		}
	} catch ( SerialControlException exception ) {
		ErrLog.post( this, exception );
	}
}

@Override
void downloadFormatToCamera( CameraState cstate, Kpxcamcntl camcntl ) {
	// Only control mode 4 with appended data is handled; anything else returns without contacting
	// the camera.
	if ( camcntl.cntlmode!=4 ||
		  camcntl.cntlcntadj==0 ) {
		return;
	}
	try {
		int cntlcnt = camcntl.cntlcntreset +
						  camcntl.cntlcntxmteot +
						  camcntl.cntlcntrcveot +
						  camcntl.cntlcntinit;
		// The bytes copied start right after the fixed control sections, mirroring where
		// exportCameraToFormat put them.
		byte[] data8 = new byte[camcntl.cntlcntadj];
		System.arraycopy(
			camcntl.cntldata8, cntlcnt, data8, 0, data8.length );
		pan_camctrl.setUploadDataStream( data8 );
	} catch ( SerialControlException exception ) {
		ErrLog.post( this, exception );
	}
}

/* ------------------------------------- */
/* --- Miscellaneous Implementation  --- */
/* ------------------------------------- */

private String cameraName(int model) {
	// Unknown submodels get an empty name, but the constructor then throws in initModelAndWidgets.
	switch (model) {
		case 2342:
			return "L101k-1024";
		case 2343:
			return "L101k-2048";
		case 2344:
			return "L103k-1024";
		case 2345:
			return "L103k-2048";
		case 2346:
			return "L104k-1024";
		case 2347:
			return "L104k-2048";
		default:
			return "";
	}
}

}
