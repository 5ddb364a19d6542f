/*
 * Builds and drives a capture-adjustment window for an ES-310 camera on a PIXCI imaging board.
 * Trigger, frame-rate and exposure widgets sit beside a serial camera-control panel. A per-unit
 * keeper holds the adjustment state, camera state and serial parameters between windows.
 * getMuiInput and setMuiInput move values between the widgets and adjstate, while setMuiDisable
 * and setConstraints follow the camera's trigger mode. formatToCameraAndWidgets decodes the
 * board's two initialargs words and the capture format into camera and widget state.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat encode them back, packing exposure and
 * readout line counts under one shared prescale.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXKodakES310Adjust2 extends XCAPCaptureAdjust2 implements 
									MuiInputee {

/**
 * Working adjustment settings, also assigned to captadjparms so the superclass works on the same
 * object; dispose stores a clone of it in the keeper.
 */
PIXCIDXXKodakES310State	adjstate = null;

/**
 * The value 807 selects the "ES-310Turbo" label and a 25 MHz clock in place of 20 MHz.
 */
int			submodel;
MuiListInput 		lst_triggermode;
MuiNumInput		ni_framerate, ni_trigerate, ni_exposure;
MuiDoxInput		dox_mode;
MuiListInput		lst_triggerinput;
/**
 * Shows either ni_framerate (key 102) or ni_trigerate (key 116); setMuiDisable picks one from the
 * trigger input.
 */
MuiFlip			flp_framerate;
KodakMegaplusES310Control	pan_camctrl;
MuiCard			mainCard, captureCard;;

	public PIXCIDXXKodakES310Adjust2 (
		MuiFrame frame, Kpxlib kpxlib, VideoImageObj theimage, 
		ImageVorkerVideo xvid, int oflags, int submodel, String aboutpanel) {

	super (frame, kpxlib, theimage, xvid, true, oflags);

	this.submodel = submodel;

	// Unless bit 0 of oflags is set, the window starts from a clone of the unit's saved adjustment
	// state, so the keeper entry only changes in dispose.
	if ((oflags & 1) == 0 
		&& PIXCIDXXKodakES310Parms.keeper.adjstate[getUnitID()] != null) {
		adjstate = (PIXCIDXXKodakES310State) 
				PIXCIDXXKodakES310Parms.keeper.adjstate[getUnitID()].clone();
		captadjparms = adjstate;
		}
	else {
		adjstate = new PIXCIDXXKodakES310State();
		captadjparms = adjstate;
		}

	// Bit 0 of oflags also resets the camera state, and bit 2 (value 4) separately resets the
	// serial parameters; a null keeper entry is filled in either way.
	if ((oflags & 1) != 0 
		|| PIXCIDXXKodakES310Parms.keeper.camstate[getUnitID()] == null)
		PIXCIDXXKodakES310Parms.keeper.camstate[getUnitID()] 
			= new KodakMegaplusState();

	if ((oflags & 4) != 0 
		|| PIXCIDXXKodakES310Parms.keeper.rs232parm[getUnitID()] == null)
		PIXCIDXXKodakES310Parms.keeper.rs232parm[getUnitID()] 
			= new RS232SerialControlParms();

	// The panel edits this clone; dispose writes the panel's state back to the keeper.
	camstate = (KodakMegaplusState)
		PIXCIDXXKodakES310Parms.keeper.camstate[getUnitID()].clone();
	// Bit 0x40 of oflags passes NOSHOWANDTELL to the control panel.
	camctrl = pan_camctrl = new KodakMegaplusES310Control (this, 
		(KodakMegaplusState) camstate, 
		PIXCIDXXKodakES310Parms.keeper.rs232parm[getUnitID()], aboutpanel, 
		submodel == 807 ? "ES-310Turbo" : "ES-310", (oflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	MoiFrases f = new MoiFrases (getClass());

	// Bound to the camera state's trigMode; muiAction forwards changes to the control panel's own
	// trigger-mode list instead of handling them here.
	lst_triggermode = new MuiListInput (this, 
		new RefIntVar (((KodakMegaplusState)camstate).trigMode), f, 
		"Camera Trigger Mode", MuiStyle1.intWidth, true, 32);
	lst_triggermode.addItem (f, "Continuous", IntX.CC (67, 83));
	lst_triggermode.addItem (f, "Controlled", IntX.CC (67, 68));
	lst_triggermode.addItem (f, "Trigger", IntX.CC (84, 82));
	lst_triggermode.addItem (f, "ReTriggered", IntX.CC (82, 84));

	lst_triggermode.fixVar();
	lst_triggermode.setTip (f, "Camera's operating mode; a duplicate "
		+ "of the Trigger Mode control for convenience. See the "
		+ "Redlake (Kodak) MASD camera's manual for more information.");

	// adjstate.trigmode holds 115 for Single Shot or 99 for Continuous; the encoders set bit 1 of
	// initialargs[0] for 99.
	dox_mode = new MuiDoxInput (this, 
		new RefIntVar (adjstate.trigmode), 
		-1, true, 131072);
	dox_mode.add (f, "Single Shot", 115, true);
	dox_mode.add (f, "Continuous", 99, true);
	dox_mode.fixVar();
	dox_mode.setTip (f, "In camera modes where initiation of each "
		+ "exposure is controlled externally (to the camera), "
		+ "whether the imaging board is to continuously generate "
		+ "periodic exposure pulses.");

	lst_triggerinput = new MuiListInput (this, 
		new RefIntVar (adjstate.triginput), 
		f, "Trigger Input", MuiStyle1.intWidth, true, 32);
	lst_triggerinput.addItem (f, "None", 110);
	lst_triggerinput.addItem (f, "Rising Edge", 43);
	lst_triggerinput.addItem (f, "Falling Edge", 45);
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip (f, "In camera modes "
		+ "where initiation of each "
		+ "exposure is controlled externally (to the camera), "
		+ "how each single exposure is to be triggered: By "
		+ "clicking Snap (no external trigger), the rising edge "
		+ "of an external trigger, or the falling edge of an external "
		+ "trigger.");

	// Shares adjstate.framerate with ni_trigerate; setConstraints replaces this 0.01 to 15 range.
	ni_framerate = new MuiNumInput (this, f, 
		"Controlled Frame Rate", null, new RefDblVar (
		adjstate.framerate), new MoiConstraintDblFreq (0.01, 15.0),
		new MoiStrDblFreq (102, 3, MuiStyle1.intWidth,
		786438, 262144,
		262144), new MoiIncDecDbl (1.0), 
		MuiStyle1.intWidth, -1069481952);
	ni_framerate.setTip (f, "In camera modes "
		+ "where the initiation of each "
		+ "exposure is controlled externally (to the camera) and "
		+ "where the imaging board is generating periodic exposure "
		+ "pulses, the period, or rate, of the exposure pulses.");

	ni_trigerate = new MuiNumInput (this, f, 
		"Min. Retrigger Period", null, new RefDblVar (
		adjstate.framerate), new MoiConstraintDblFreq (0.01, 15.0), 
		new MoiStrDblFreq (102, 3, MuiStyle1.intWidth,
		786528, 64, 262144),
		new MoiIncDecDbl (0.1), MuiStyle1.intWidth, -1069481952);
	ni_trigerate.setTip (f, "The minimum period after application of one "
		+ "trigger during which any additional triggers are ignored.");

	// adjstate.exposure is in milliseconds, since the decoder multiplies a time in seconds by
	// 1000; setConstraints replaces this range.
	ni_exposure = new MuiNumInput (this, f, 
		"Controlled Exposure", null, new RefDblVar (adjstate.exposure), 
		new MoiConstraintDblTime (0.1272, 32.436),
		new MoiStrDblTime (102, 3, MuiStyle1.intWidth,
		6, 2, 2), 
		new MoiIncDecDbl (1.0), MuiStyle1.intWidth, -1069481952);
	ni_exposure.setTip (f, "In camera modes "
		+ "where the duration of each "
		+ "exposure is controlled externally (to the camera) and by the "
		+ "imaging board, the duration of the exposure pulses.");

	flp_framerate = new MuiFlip();
	flp_framerate.addFlip (102, ni_framerate);
	flp_framerate.addFlip (116, ni_trigerate);

	// Copies every widget into adjstate before activity is set; the null source makes both rate
	// widgets be read.
	getMuiInput (null);
	setMuiDisable (camstate);

	// Trigger widgets stack one per row in a single column, right-aligned.
	MuiBoxN trigpan = new MuiBoxN (f, "Trigger", new GridBagLayout(), 
		3407872);
	AwtX.gridBagAdd (trigpan, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_triggermode);
	AwtX.gridBagAdd (trigpan, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_triggerinput);
	AwtX.gridBagAdd (trigpan, 0, -1, 1, 1, GridBagConstraints.EAST,
		flp_framerate);
	AwtX.gridBagAdd (trigpan, 0, -1, 1, 1, GridBagConstraints.EAST,
		ni_exposure);
	AwtX.gridBagAdd (trigpan, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_mode, MuiStyle.getScaledVerticalInsets (50));

	MuiBoxN resopan = new MuiBoxN (f, "Resolution", new GridBagLayout(), 
		3407872);
	AwtX.gridBagAdd (resopan, 0, -1, 1, 1, GridBagConstraints.EAST, 
		GridBagConstraints.HORIZONTAL, btn_aoiall, 
		MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd (resopan, 0, -1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL, btn_aoisub);

	// setMuiDisable selects the cards "Capt" and "Trig" by name, so these names must stay in step
	// with it.
	captureCard = new MuiCard (393216);
	captureCard.addCard (f, "Buf", "Capt Buf", box_bufs);
	captureCard.addCard (f, "Trig", "Capt Trig", trigpan);

	mainCard = new MuiCard (1310720);
	mainCard.addCard (f, "Capt", new MuiBox1 (f, "Capture", 
		new MuiBorderPanel (null, null, captureCard, null, 
		box_live)));
	mainCard.addCard (f, "Preset", pan_saved);

	swingSetLayout (new BorderLayout());
	swingAdd ("Center", new MuiBox1 (aboutpanel, pan_camctrl));
	swingAdd ("West", new MuiBox1 (theimage == null 
		? kpxlib.getBoardName() : kpxlib.modelName (
		kpxlib.getConfModel (theimage.getUnitID()), 
		true), 
		mainCard));

	// setHooks runs only after the window is packed and shown.
	pack();
	setVisible (true);
	super.setHooks();
	}

/**
 * Saves the panel's camera state, the serial parameters and a clone of adjstate into the keeper
 * before disposing the panel, so the next window for this unit reopens with them unless oflags
 * asks for fresh ones. If the panel's state is not a KodakMegaplusState, the catch leaves the
 * earlier keeper entry in place.
 */
public void dispose() {
	if (pan_camctrl != null) {
		try {
			PIXCIDXXKodakES310Parms.keeper.camstate[getUnitID()] 
				= (KodakMegaplusState) pan_camctrl.getCameraState();
			}
		catch (ClassCastException e) {}
		PIXCIDXXKodakES310Parms.keeper.rs232parm[getUnitID()] 
			= (RS232SerialControlParms) pan_camctrl.getRS232Parms();
		PIXCIDXXKodakES310Parms.keeper.adjstate[getUnitID()] = 
			(PIXCIDXXKodakES310State) adjstate.clone();
		}
	if (pan_camctrl != null)
		pan_camctrl.dispose();
	super.dispose();
	}

public static int getAdjustPanelType() {
	return (TYPECAMERACUSTOM);
	}

/**
 * src is the widget that changed; each rate widget is read only when it is the source, or when src
 * is null.
 */
void getMuiInput (Object src) {

	adjstate.trigmode = dox_mode.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();

	// Both rate widgets write adjstate.framerate. With a null src the retrigger widget is
	// read last, so its value is the one kept.
	if (src == null || src == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();

	if (src == null || src == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput (src);
	}

/**
 * Both rate widgets are given the same adjstate.framerate, so either can be shown by the flip.
 */
void setMuiInput() {
	lst_triggermode.updateVar (
		((KodakMegaplusState) camstate).trigMode);
	dox_mode.updateVar (adjstate.trigmode);

	ni_framerate.updateVar (adjstate.framerate);
	ni_trigerate.updateVar (adjstate.framerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triggerinput.updateVar (adjstate.triginput);

	super.setMuiInput();
	}

/**
 * With the channel neither open nor offline, every control except ni_trigerate is inactive. The
 * single-shot box and trigger input are active unless the camera's trigMode is the list's
 * "Continuous" value. Exposure is active only for "Controlled", and the frame rate for
 * "Controlled", "Trigger" or "ReTriggered".
 */
void setMuiDisable (CameraState camstate, Jxcformat xcformat, 
			Jpxcamcard xvioparms, Jpxvidmode xgrabparms) {

KodakMegaplusState cs = (KodakMegaplusState) camstate;
boolean		openoroffline = pan_camctrl.isChannelOpenOrOffline();

	lst_triggermode.setActive (openoroffline, 0);

	// Snapshots the previous activity so that only a change from inactive to active switches cards
	// below.
	boolean doxWasActive = dox_mode.getActive() 
		, framerateWasActive = ni_framerate.getActive() 
		, exposureWasActive = ni_exposure.getActive()
		, triggerinputWasActive = lst_triggerinput.getActive()
		, trigerateWasActive = ni_trigerate.getActive();

	dox_mode.setActive (openoroffline && cs.trigMode != IntX.CC (67, 83), 0);
	ni_framerate.setActive (!openoroffline ? false : 
		cs.trigMode == IntX.CC (67, 68) || cs.trigMode == IntX.CC (84, 82) 
		|| cs.trigMode == IntX.CC (82, 84), 3);
	ni_exposure.setActive (openoroffline && cs.trigMode == IntX.CC (67, 68), 0);
	lst_triggerinput.setActive (openoroffline 
		&& cs.trigMode != IntX.CC (67, 83), 0);
	// ni_trigerate depends only on the trigger input being Rising Edge (43) or Falling Edge (45),
	// not on the channel state.
	if (adjstate.triginput == 43 
		|| adjstate.triginput == 45)
		ni_trigerate.setActive (true, 0);
	else
		ni_trigerate.setActive (false, 0);
	flp_framerate.setFlip (adjstate.triginput == 43 
			|| adjstate.triginput == 45 ? 116 : 
			102);

	// Show the trigger card when a control has just become active
	if (!doxWasActive && dox_mode.getActive() 
		|| !framerateWasActive && ni_framerate.getActive() 
		|| !exposureWasActive && ni_exposure.getActive() 
		|| !triggerinputWasActive && lst_triggerinput.getActive() 
		|| !trigerateWasActive && ni_trigerate.getActive()) try {
		// An IllegalArgumentException from setCard is ignored and leaves the current card shown.
		if (mainCard != null && captureCard != null) {
			mainCard.setCard ("Capt");
			captureCard.setCard ("Trig");
			}
		} catch (IllegalArgumentException e1) {}

	super.setMuiDisable (camstate, xcformat, xvioparms, xgrabparms);
	}

/**
 * Limits exposure and frame rate to what the camera's trigger mode allows and clamps adjstate into
 * those limits.
 */
void setConstraints (CameraState camstate, Jxcformat xcformat, 
			Jpxcamcard xvioparms, Jpxvidmode xgrabparms) {
double	mintime, maxtime;
KodakMegaplusState cs = (KodakMegaplusState) camstate;

	// In "Controlled" mode the maximum is 65536 × 128 × 0.0256 = 214748.3648 ms, where 0.0256 ms
	// is one 512-cycle line at 20 MHz. In other modes the range is 0.094 to 11.28.
	if (cs.trigMode == IntX.CC (67, 68)) {
		mintime = 0.0512;
		maxtime = Math.pow (2, 16) 
			* Math.pow (2, 7) * 0.0256;
		}
	else {
		mintime = 0.094;
		maxtime = 11.28;
		}
	ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime 
		(mintime, maxtime));
	adjstate.exposure = Math.min (maxtime, 
		Math.max (mintime, adjstate.exposure));

double	minFrameRate = 0.01;
double	maxFrameRate;

	if (cs.alternateline || cs.blockselect)
		// Enable minimum (0.01 Hz) and last maximum inter-trigger rate
		maxFrameRate = adjstate.framerate;
	else
		maxFrameRate = cs.framerate00 / 100;
	ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq 
		(minFrameRate, maxFrameRate));
	ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq 
		(minFrameRate, maxFrameRate));
	// When the ceiling is the current frame rate, this clamp only lifts values below 0.01.
	adjstate.framerate = Math.min (maxFrameRate, 
		Math.max (minFrameRate, adjstate.framerate));
	}

/**
 * Decodes initialargs and the format. Bit 1 of word 0 gives Single Shot or Continuous, bit 2 gives
 * exposeMode, and periodic 2 versus 4 or 1 gives the camera's trigSource.
 */
void formatToCameraAndWidgets (CameraState camstate, Jxcformat xcformat, 
			Jpxcamcard xvioparms, Jpxvidmode xgrabparms, 
			Jpxvidparm tempadjparms) {

KodakMegaplusState cs = (KodakMegaplusState) camstate;

	if ((xvioparms.initialargs[0] & 2) == 0)
		adjstate.trigmode = 115;
	else
		adjstate.trigmode = 99;

	if (xcformat.pxform.periodic == 2)
		cs.trigSource = 69;
	if (xcformat.pxform.periodic == 4 || xcformat.pxform.periodic == 1)
		cs.trigSource = 65;

	if ((xvioparms.initialargs[0] & 4) == 0)
		cs.exposeMode = 80;
	else
		cs.exposeMode = 78;

	cs.bitdepth = xcformat.pxform.pixbits[0];

int	n1, n2, prescale;
double	clockspeed = 20e6
	, linetime, exposetime, readtime;

	if (submodel == 807)
		// Turbo model (807) runs a faster clock
		clockspeed = 25e6;

	// One line is 512 clock cycles, 25.6 µs at 20 MHz. The exposure count is in the top 16 bits of
	// word 1, the readout count in the top 16 bits of word 0, and prescale in bits 7 to 9 of word
	// 0. For example, n1 = 1000, n2 = 500 and prescale 1 give 51.2 ms exposure, 25.6 ms readout
	// and about 13.02 Hz.
	linetime = 512. / clockspeed; 
	n1 = (xvioparms.initialargs[1] >> 16) & 0xFFFF;
	n2 = (xvioparms.initialargs[0] >> 16) & 0xFFFF;
	prescale = (xvioparms.initialargs[0] & 0x0380) >> 7;
	exposetime = n1 * linetime * Math.pow (2, prescale);
	readtime = n2 * linetime * Math.pow (2, prescale);

	adjstate.exposure = exposetime * 1000;
	adjstate.framerate = 1.0 / (exposetime + readtime);

	// A single-shot, periodic 1 setup sets the camera's trigMode to the list's "Continuous" value.
	if ((xvioparms.initialargs[0] & 2) == 0 && 
		xcformat.pxform.periodic == 1) {
		// capture one
		cs.trigMode = IntX.CC (67, 83);
		adjstate.trigmode = 115;
		}

	// Bit 0 clear gives None (110), bit 0 alone gives Rising Edge (43), and bits 0 and 4 give
	// Falling Edge (45). This is the inverse of the switch that ends each encoder.
	switch (xvioparms.initialargs[0] & 0x11) {
		case 0:		adjstate.triginput = 110;
				break;
		case 1:		adjstate.triginput = 43;
				break;
		case 0x10:	adjstate.triginput = 110;
				break;
		case 0x11:	adjstate.triginput = 45;
				break;
		}
	}

/**
 * Encodes camera and adjustment state into the format and initialargs, keeping bits of the words
 * that it doesn't own; it also recomputes adjstate.readout.
 */
void cameraToFormatAndWidgets (CameraState camstate, Jxcformat xcformat, 
			Jpxcamcard xvioparms, Jpxvidmode xgrabparms, 
			 Jpxvidparm tempadjparms) {

KodakMegaplusState cs = (KodakMegaplusState) camstate;
int	n1, n2;

	// The camera's "Continuous" trigMode forces Single Shot, no trigger input, bit 1 clear and
	// periodic 1.
	if (cs.trigMode == IntX.CC (67, 83)) {
		adjstate.trigmode = 115;
		adjstate.triginput = 110;

		xvioparms.initialargs[0] &= ~2;
		xcformat.pxform.periodic = 1;
		}

	if (cs.exposeMode != 80)
		xvioparms.initialargs[0] |= 4;
	else
		xvioparms.initialargs[0] &= ~4;

	// Tracing ydim: with neither option it is 482. With alternateline alone, 482 becomes 240 and
	// then 120, with xaspect 60. With a block from 100 to 300 and alternateline, 200 becomes 100
	// and then 50.
	if (cs.blockselect) {
		n1 = Math.abs (cs.blockstop - cs.blockstart);
		if (cs.alternateline)
			n1 /= 2;
		}
	else
		n1 = 512 - 30;
	if (!cs.blockselect && cs.alternateline)
		n1 = (n1 / 2) - 1;
	n2 = cs.alternateline ? 2 : 1;
	n1 /= n2;
	xcformat.pxform.ydim = n1;
	xcformat.pxform.xaspect = n2 * 30;
	xcformat.pxform.yaspect = 30;

	// The order decides periodic. An edge trigger forces Continuous and 2, None with Continuous
	// gives 1, and Single Shot in a non-"Continuous" camera mode gives 4. Finally, trigSource 69
	// overrides with 2 and sets bit 1.
	if (adjstate.triginput != 110) {
		adjstate.trigmode = 99;
		xcformat.pxform.periodic = 2;
		}

	if (adjstate.triginput == 110 
		&& adjstate.trigmode == 99)
		xcformat.pxform.periodic = 1;

	if (cs.trigMode != IntX.CC (67, 83) && adjstate.trigmode == 115)
		xcformat.pxform.periodic = 4;

	if (adjstate.trigmode == 99)	
		xvioparms.initialargs[0] |= 2;
	if (cs.trigMode != IntX.CC (67, 83) && cs.trigSource == 69) {
		xcformat.pxform.periodic = 2;
		xvioparms.initialargs[0] |= 2;
		}

	// Full readout is 244.5 lines at 47 µs, about 11.49 ms. Alternate-line readout is 244.5 lines
	// at 59 µs halved, about 7.21 ms. In block mode, lines outside the block count at 12 µs, and
	// that saving is taken off the cycle time.
	double readlinetime = 4.7e-05;
	double desiredcycletime = 1.0 / (cs.framerate00 / 100);

	adjstate.readout = readlinetime * 244.5;

	// Half the block span; a block from 100 to 300 gives 100.
	int blocklines = Math.abs (cs.blockstop - cs.blockstart) / 2;

	if (cs.alternateline) {
		double cycletime = desiredcycletime - readlinetime * 244.5;
		readlinetime = 5.9e-05;
		adjstate.readout = readlinetime * 244.5 / 2.0;
		desiredcycletime = cycletime + readlinetime * 244.5 / 2.0;
		if (cs.blockselect) {
			adjstate.readout = readlinetime * blocklines / 2.0 
				+ 1.2e-05 * (244.5 - blocklines) / 2.0;
			desiredcycletime -= (readlinetime - 1.2e-05) 
				* (244.5 - blocklines) / 2.0;
			}
		}

	if (cs.blockselect && !cs.alternateline) {
		adjstate.readout = readlinetime * blocklines 
			+ 1.2e-05 * (244.5 - blocklines);
		desiredcycletime -= (readlinetime - 1.2e-05) * (244.5 - blocklines);
		}

	double exposelines = 4.0;	// exposure time, in line times
	double readlines = 4.0;		// readout time, in line times

	int prescale = 0;

	// In "Controlled" mode, exposure and cycle come from adjstate, with the frame rate first set
	// to its constraint maximum. Other modes use the camera's exposure and framerate00.
	if (cs.trigMode != IntX.CC (67, 83)) {
		// Compute exposure time and readout time necessary to 
		// guarantee exposure time requested and across frame rate 
		// requested. Not so simple due to prescale, which effects 
		// both exposure and readout times.
		adjstate.framerate = ((MoiConstraintDbl) 
			ni_framerate.getConstraints()).getMaxValue();

		double clockspeed = 20e6;
		if (submodel == 807)
			clockspeed = 25e6;
		double linetime = 512. / clockspeed;

		double exposetime = cs.exposure / 1000.;
		if (cs.trigMode == IntX.CC (67, 68)) {
			exposetime = adjstate.exposure / 1000.;
			desiredcycletime = 1.0 / adjstate.framerate;
			}

		// For example, at 20 MHz, 10 ms and 10 Hz give 390.625 exposure lines and 3515.625 readout
		// lines. That is above the 448.9-line full-readout minimum, so the cycle stays 0.1 s and
		// no prescale is needed.
		exposelines = exposetime / linetime;
		readlines = desiredcycletime / linetime - exposelines;

		if (readlines < adjstate.readout / linetime)
			readlines = adjstate.readout / linetime;

		if (readlines < 1)
			readlines = 1;

		desiredcycletime = (readlines + exposelines) * linetime;

		// Each prescale step halves both counts until both fit in 16 bits; 200000 exposure lines
		// become 50000 at prescale 2.
		for (prescale = 0; prescale < 7 
			&& ((int) exposelines > 65535 || (int) readlines > 65535); 
			prescale++) {
			exposelines /= 2;
			readlines /= 2;
			}

		// If the counts still don't fit at prescale 7, the top of its 3-bit field, the counts are
		// clipped to 16 bits.
		if (prescale >= 7) {
			prescale = 7;
			exposelines = Math.min (exposelines, 65535.0);
			readlines = Math.min (readlines, 65535.0);
			}

		// Halving can drop a count below one line, so both are floored at 1 again.
		if (readlines < 1)
			readlines = 1;
		if (exposelines < 1)
			exposelines = 1;
		}

	// The counts are shifted into the upper halves after being held within 16 bits, so they do not
	// overlap prescale or the flag bits. The old fields are cleared first.
	xvioparms.initialargs[0] &= 0xfc7f;
	xvioparms.initialargs[1] &= 0xffff;
	// The int casts truncate, so 390.625 lines is stored as 390 in the top half of word 1.
	xvioparms.initialargs[1] |= (int) exposelines << 16;
	xvioparms.initialargs[0] |= prescale << 7;
	xvioparms.initialargs[0] |= (int) readlines << 16;

	// vbfields per 100 vbsecs is the frame rate, 1000 for a 0.1 s cycle, giving a timeout of 2 ×
	// ceil(1000 / 1000) = 2. Math.max keeps a cycle longer than 100 s, where vbfields is 0, from
	// dividing by zero.
	xcformat.pxform.vbfields = (int) (100. / desiredcycletime);
	xcformat.pxform.vbsecs = 100;
	xcformat.timeout = 2 * (int) Math.ceil (1000. / Math.max(1, xcformat.pxform.vbfields));

	// Writes the trigger input into bits 0 and 4; None leaves bit 4 unchanged, and an unlisted
	// value changes neither bit.
	switch (adjstate.triginput) {
		case 110:
			xvioparms.initialargs[0] &= ~1;
			break;
		case 43:
			xvioparms.initialargs[0] |= 1;
			xvioparms.initialargs[0] &= ~0x10;
			break;
		case 45:
			xvioparms.initialargs[0] |= 1;
			xvioparms.initialargs[0] |= 0x10;
			break;
		}
	}

/**
 * Rebuilds both initialargs words from the widgets, with src steering how the cycle time is
 * chosen. It uses adjstate.readout as last computed by cameraToFormatAndWidgets and leaves ydim
 * and the aspect unchanged.
 */
void widgetsToCameraAndFormat (CameraState camstate, Jxcformat xcformat, 
			Jpxcamcard xvioparms, Jpxvidmode xgrabparms, 
			Jpxvidparm tempadjparms, Object src) {

KodakMegaplusState cs = (KodakMegaplusState) camstate;
double	clockspeed = 20e6;

	if (submodel == 807)
		// Turbo model (807) runs a faster clock
		clockspeed = 25e6;

	// Both words start from zero, so only bits set below survive and no field masks are needed.
	xvioparms.initialargs[0] = 
	xvioparms.initialargs[1] = 0;

	if (cs.exposeMode != 80)
		xvioparms.initialargs[0] |= 4;

//warning: the order of these next few lines may be important!
	xcformat.pxform.periodic = 1;
	// Trigger input must be decided before the mode test below, because it may change
	// adjstate.trigmode.
	if (adjstate.triginput != 110) {
		adjstate.trigmode = 99;
		xcformat.pxform.periodic = 2;
		}

	if (adjstate.triginput == 110 
		&& adjstate.trigmode == 99)
		xcformat.pxform.periodic = 1;

	if (cs.trigMode != IntX.CC (67, 83) && adjstate.trigmode == 115)
		xcformat.pxform.periodic = 4;

	if (adjstate.trigmode == 99)	
		xvioparms.initialargs[0] |= 2;
	if (cs.trigMode != IntX.CC (67, 83) && cs.trigSource == 69) {
		xcformat.pxform.periodic = 2;
		xvioparms.initialargs[0] |= 2;
		}

	double readlinetime = 4.7e-05;
	double desiredcycletime = 1.0 / (cs.framerate00 / 100);

	int blocklines = Math.abs (cs.blockstop - cs.blockstart) / 2;

	if (cs.alternateline) {
		double cycletime = desiredcycletime - readlinetime * 244.5;
		readlinetime = 5.9e-05;
		desiredcycletime = cycletime + readlinetime * 244.5 / 2.0;

		if (cs.blockselect) {
			desiredcycletime -= (readlinetime - 1.2e-05) 
				* (244.5 - blocklines) / 2.0;
			}
		}

	if (cs.blockselect && !cs.alternateline) {
		desiredcycletime -= (readlinetime - 1.2e-05) * (244.5 - blocklines);
		}

	double exposelines = 4.0;	// exposure time, in line times
	double readlines = 4.0;		// readout time, in line times

	int prescale = 0;

	if (cs.trigMode != IntX.CC (67, 83)) {
		// Compute exposure time and readout time necessary to guarantee 
		// exposure time requested and across frame rate requested. Not 
		// so simple due to prescale, which effects both exposure and 
		// readout times.
		if (src == ni_exposure) {
			if (!cs.alternateline && !cs.blockselect) {
				adjstate.framerate = ((MoiConstraintDbl) 
					ni_framerate.getConstraints()).getMaxValue();
				}
			else
				adjstate.framerate = 1 / (adjstate.readout 
					+ adjstate.exposure / 1000.);
			}
		// A rate-widget change sets the cycle directly from adjstate.framerate.
		if (src == ni_framerate || src == ni_trigerate) 
			desiredcycletime = 1.0 / adjstate.framerate;

		double linetime = 512. / clockspeed;

		double exposetime = cs.exposure / 1000.;
		if (cs.trigMode == IntX.CC (67, 68)) {
			exposetime = adjstate.exposure / 1000.;
			desiredcycletime = 1.0 / adjstate.framerate;
			}

		exposelines = exposetime / linetime;
		readlines = desiredcycletime / linetime - exposelines;

		if (readlines < adjstate.readout / linetime)
			readlines = adjstate.readout / linetime;

		if (readlines < 1)
			readlines = 1;

		desiredcycletime = (readlines + exposelines) * linetime;

		for (prescale = 0; prescale < 7 
			&& ((int) exposelines > 65535 || (int) readlines > 65535); 
			prescale++) {
			exposelines /= 2;
			readlines /= 2;
			}

		if (prescale >= 7) {
			prescale = 7;
			exposelines = Math.min (exposelines, 65535.0);
			readlines = Math.min (readlines, 65535.0);
			}

		if (readlines < 1)
			readlines = 1;
		if (exposelines < 1)
			exposelines = 1;

		}

	// The counts go into the top halves of the words; in the camera's "Continuous" mode they stay
	// at 4 lines with prescale 0.
	xvioparms.initialargs[1] |= (int) exposelines << 16;
	xvioparms.initialargs[0] |= prescale << 7;
	xvioparms.initialargs[0] |= (int) readlines << 16;

	xcformat.pxform.vbfields = (int) (100. / desiredcycletime);
	xcformat.pxform.vbsecs = 100;
	xcformat.timeout = 2 * (int) Math.ceil (1000. / Math.max(1, xcformat.pxform.vbfields));

		switch (adjstate.triginput) {
			case 110:
				xvioparms.initialargs[0] &= ~1;
				break;
			case 43:
				xvioparms.initialargs[0] |= 1;
				xvioparms.initialargs[0] &= ~0x10;
				break;
			case 45:
				xvioparms.initialargs[0] |= 1;
				xvioparms.initialargs[0] |= 0x10;
				break;
			}
	}

/**
 * Trigger-mode changes go through the control panel's own list and action so that the panel
 * updates the camera. Any other input is read into adjstate with itself as source before
 * muiAction1 handles it.
 */
public void muiAction (Object target, Object info, Object extra) {

	if (target == lst_triggermode) {
		pan_camctrl.lst_triggermode.updateVar (lst_triggermode.getTheVar().get());
		pan_camctrl.muiAction (pan_camctrl.lst_triggermode, null);
		}
	else {
		if (target instanceof MuiInput)
			getMuiInput (target);
		super.muiAction1 (target, info);
		}
	}
}
