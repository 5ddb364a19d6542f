/*
 * Builds a camera-specific capture adjustment panel and keeps three views of the trigger and
 * timing settings in step: the widget values in adjstate, the camera state held by the embedded
 * control panel, and the frame grabber's format fields PRINC, exsync and prin. The constructor
 * clones saved per-unit state from the static keeper, and dispose writes it back, so a reopened
 * panel resumes with the same settings. formatToCameraAndWidgets decodes clock counts and PRINC
 * bits into microseconds, hertz and trigger choices. widgetsToCameraAndFormat, and
 * cameraToFormatAndWidgets when the camera trigger mode is 1, encode them back through ratecalc;
 * framemode then sets the field periodicity. Export and download move the control panel's serial
 * upload bytes into and out of the format's control buffer.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//-----------------------------------------------------------------------------

class PIXCIDXXTeliCSB4000Adjust extends XCAPCaptureAdjustPanel
		implements MuiInputee {

	/**
	 * Shared static store whose arrays are indexed by unit ID; the constructor reads from it and
	 * dispose writes to it, so state outlives each panel instance.
	 */
	final PIXCIDXXTeliCSB4000Parms keeper = PIXCIDXXTeliCSB4000Parms.keeper;
	MuiDoxInput dox_trigmode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiListInput lst_expMode;
	MuiFlip flp_framerate;
	/**
	 * Frame-grabber-side settings, also assigned to captadjparms: trigmode is 's' or 'c',
	 * triginput is 'n', '+', '-' or 'b', exposure is in microseconds (ratecalc divides it by 1e6)
	 * and framerate is in hertz.
	 */
	PIXCIDXXTeliCSB4000State adjstate;
	TeliCSB4000Control pan_camctrl;
	int submodel;
	int model;
	/**
	 * Outer tab set ("Capt", "Preset"); card0 is the inner set ("Buf", "Res", "Trig"), and
	 * setMuiDisable selects tabs in both by these names.
	 */
	MuiCard card;
	MuiCard card0;
	MuiListInput lst_trigmode;
	MuiBoxN box_trig;

//=============================================================================
public PIXCIDXXTeliCSB4000Adjust (MuiFrame frame, Kpxlib lib,
		VideoImageObj iplog, ImageVorkerVideo ptask, int option,
		int model, int submodel, String title) {
	super (frame, lib, iplog, ptask, true, option);
	this.submodel = submodel; this.model = model;
	// With option bit 0 clear and a saved state present, a clone is edited, so the keeper's copy
	// changes only at dispose; otherwise defaults for the submodel are used.
	if ((option & 1) == 0 && keeper.adjstate[getUnitID ()] != null)
		captadjparms = adjstate = (PIXCIDXXTeliCSB4000State)
			keeper.adjstate[getUnitID ()].clone ();
	else captadjparms = adjstate = new PIXCIDXXTeliCSB4000State(submodel);
	// Option bit 0 also discards any saved camera state.
	if ((option & 1) != 0 || keeper.camstate[getUnitID ()] == null)
		keeper.camstate[getUnitID ()] = new TeliCSB4000State();
	// Option bit 4 recreates the serial link parameters. Otherwise the existing ones are reopened,
	// except when ctrlmode is OFFLINE or there is no iplog.
	if ((option & 4) == 0 && keeper.camlinkparm[getUnitID ()] != null)
		{ if (iplog != null
				&& keeper.camstate[getUnitID ()].ctrlmode != CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID ()].open = 1; }
	else keeper.camlinkparm[getUnitID ()] =
		new KxclibCamLinkSerialControlParms (iplog != null);
	// The panel works on a clone; dispose stores the control panel's state back into the keeper.
	camstate = (TeliCSB4000State) keeper.camstate[getUnitID ()].clone ();
	// Without an iplog, null serial parameter and control objects stand in for a real link; option
	// bit 0x40 suppresses show-and-tell here, and setHooks performs it later.
	camctrl = pan_camctrl = 
		new TeliCSB4000Control (this, (TeliCSB4000State) camstate,
			iplog == null ? nullPxlibCameraLinkSerialControlParms ()
				: keeper.camlinkparm[getUnitID ()], title, "",
			iplog == null ? nullPxlibCameraLinkSerialControl ()
				: new KxclibCamLinkSerialControl (lib, getUnitID ()),
			(option & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
	MoiFrases frases = new MoiFrases (getClass ());
	((Kxclib) lib).getKxcdevinfo (getUnitID ());
	// Bound to the camera's own trigmode (1 for Random, 0 for Normal), not to adjstate;
	// setMuiDisable enables the frame grabber trigger widgets only when this value is 1.
	lst_trigmode = new MuiListInput (this,
			new RefIntVar (((TeliCSB4000State) camstate).trigmode),
			frases, "Camera Trigger Mode",
			MuiStyle.intWidth, true, 32);
	lst_trigmode.addItem (frases, "Random", 1);
	lst_trigmode.addItem (frases, "Normal", 0);
	lst_trigmode.fixVar ();
	lst_trigmode.setTip (frases,
			"Camera's operating mode; "
			+ "a duplicate of the Trigger Mode control for convenience. "
		 	+ "See the Teli camera's manual for more information.");
	// Stores the character codes 's' and 'c' in adjstate.trigmode, which the encode and decode
	// methods test.
	dox_trigmode = new MuiDoxInput (this,
			new RefIntVar (adjstate.trigmode),
			-1, true, 131072);
	dox_trigmode.addItem (frases, "Single Shot", 's', true);
	dox_trigmode.addItem (frases, "Continuous", 'c', true);
	dox_trigmode.fixVar ();
	dox_trigmode.setTip (frases,
			"In camera modes where initiation of each exposure "
			+ "is controlled externally (to the camera), "
			+ "whether the frame grabber is to continuously generate "
			+ "periodic exposure pulses.");
	lst_triginput = new MuiListInput (this,
			new RefIntVar (adjstate.triginput),
			frases, "Trigger Input",
			MuiStyle.intWidth, true, 32);
	lst_triginput.addItem (frases, "None", 'n');
	lst_triginput.addItem (frases, "Rising Edge", '+');
	lst_triginput.addItem (frases, "Falling Edge", '-');
	lst_triginput.addItem (frases, "Snap Button", "Button", 'b');
	lst_triginput.fixVar ();
	lst_triginput.setTip (frases,
			"In camera modes where initiation of each exposure "
			+ "is controlled externally (to the camera), "
			+ "how each single exposure is to be triggered: "
			+ "By clicking Snap (no external trigger), "
			+ "the rising edge of an external trigger, "
			+ "or the falling edge of an external trigger.");
	// Accepts rates from 0.003 to 58000 Hz.
	ni_framerate = new MuiNumInput (this, frases, "Controlled Frame Rate",
			null, new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (0.003, 58000.),
			new MoiStrDblFreq (
				'f', 3, MuiStyle.intWidth, 786438,
				262144, 262144),
			new MoiIncDecDbl (1., 1., 5, 4),
			MuiStyle.intWidth, 0xC0410020);
	ni_framerate.setTip (frases,
			"In camera modes where the initiation of each exposure "
			+ "is controlled externally (to the camera) "
			+ "and where the frame grabber is generating periodic "
			+ "exposure pulses, "
			+ "the period, or rate, of the exposure pulses.");
	// Bound to the same adjstate.framerate as ni_framerate, so setMuiInput loads both from one
	// value.
	ni_trigerate = new MuiNumInput (this, frases, "Min. Retrigger Period",
			null, new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (0.003, 58000.),
			new MoiStrDblFreq (
				'f', 3, MuiStyle.intWidth, 786528,
				32, 262144),
			new MoiIncDecDbl (1., 1., 5, 4),
			MuiStyle.intWidth, 0xC0410020);
	ni_trigerate.setTip (frases,
			"The minimum period after application of one trigger "
				+ "during which any additional triggers to the frame "
				+ "grabber are ignored.");
	// The upper limit evaluates to 4 × 2^7 × 2^16 / 62.5 = 536870.912, in adjstate.exposure's
	// units.
	ni_exposure = new MuiNumInput (this, frases, "Controlled Exposure",
			null, new RefDblVar (adjstate.exposure),
			new MoiConstraintDblTime (
			0.064, 4. * Math.pow (2., 7.) * Math.pow (2., 16.) / 62.5),
			new MoiStrDblTime (
				'f', 3, MuiStyle.intWidth, 15, 1, 1),
			new MoiIncDecDbl (10.), MuiStyle.intWidth, 0xC0410020);
	ni_exposure.setTip (frases,
			"In camera modes where the duration of each exposure "
			+ "is controlled externally (to the camera) "
			+ "and by the frame grabber, "
			+ "the duration of the exposure pulses.");
	// getMuiInput(null) copies every widget into adjstate before enable states are computed from
	// the camera state.
	addOrientWidget (frases);
	getMuiInput (null);
	setMuiDisable (camstate);
	box_trig = new MuiBoxN (frases, "Trigger",
			new GridBagLayout (), 3407872);
	AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 2,
			GridBagConstraints.EAST, lst_trigmode);
	AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_framerate);
	AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd (box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets (50));
	MuiBoxN resBox = new MuiBoxN (frases, "Resolution",
			new GridBagLayout (), 3407872);
	AwtX.gridBagAdd (resBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd (resBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets ());
	AwtX.gridBagAdd (resBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);
				// The tab names "Capt" and "Trig" must match the names setMuiDisable passes to
				// setCard.
				card0 = new MuiCard (393216);	
				card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
				card0.addCard (frases, "Res", "Capt Res", resBox);
				card0.addCard (frases, "Trig", "Capt Trig", box_trig);
			card = new MuiCard (1310720);
				card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture",
					new MuiBorderPanel (null, null,
					card0, null, box_live)));
				card.addCard (frases, "Preset", pan_saved);
			swingSetLayout (new BorderLayout ());
	swingAdd (BorderLayout.CENTER, new MuiBox1 (title,
						pan_camctrl));
			// The side box is titled with the board name when there is no iplog, otherwise with
			// the configured model's name.
			swingAdd (BorderLayout.WEST, new MuiBox1 (iplog == null 
					? lib.getBoardName () 
					: lib.modelName (lib.getConfModel (iplog.getUnitID ()), true),	
					card));
			pack ();
			setDefaultLocation ();
			setVisible (true);
			// With option bit 0x40 set, hooks are left to the overriding setHooks, which first
			// runs the deferred show-and-tell.
			if ((option & 0x40) == 0)
				super.setHooks ();
}

//---------------------------------------------------------------------------
protected void setHooks () {
	// Only when 0x40 suppressed show-and-tell at construction is it run here, before the
	// superclass hooks.
	if ((_options & 0x40) != 0
			&& pan_camctrl instanceof TeliCSB4000Control)
		pan_camctrl.showAndTell ();
	super.setHooks ();
}
//---------------------------------------------------------------------------
public void dispose () {
	if (pan_camctrl != null) {
		try {
			// A state of another class from the control panel is ignored, keeping the stored one.
			keeper.camstate[getUnitID ()] =
				(TeliCSB4000State) pan_camctrl.getCameraState ();
			} 
		catch (ClassCastException exc)	{ }
		// The control panel's serial parameters replace the stored ones only when both have the
		// same runtime class name; otherwise the stored object stays.
		if (pan_camctrl.getRS232Parms ().getClass ().getName ()
				.equals (keeper.camlinkparm[getUnitID ()].getClass()
				.getName ()))
			keeper.camlinkparm[getUnitID ()] =
				(KxclibCamLinkSerialControlParms)
				pan_camctrl.getRS232Parms ();
		keeper.adjstate[getUnitID ()] =
				(PIXCIDXXTeliCSB4000State) adjstate.clone ();
		}
	// The control panel is disposed only after its state and parameters were read above.
	if (pan_camctrl != null)
		pan_camctrl.dispose ();
	super.dispose ();
}

public static int getAdjustPanelType () { return TYPECAMERACUSTOM; }
protected void snapExsyncParameters
			(RefString optionstr, Object[] optionparms) {
	// Delegates snapshotting to the superclass using the trigger box and the camera trigger list.
	snapParameters (optionstr, optionparms, box_trig, lst_trigmode);
}
//---------------------------------------------------------------------------
void getMuiInput (Object item) {
    // Trigger fields and exposure are always read; each rate field is read only when it is the
    // widget that changed or item is null, so an edit in one is not overwritten by the other's
    // older value. With null, ni_trigerate is read last and its value wins.
    adjstate.trigmode = dox_trigmode.getTheVar ().get ();
    adjstate.triginput = lst_triginput.getTheVar ().get ();
    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
    if (item == null || item == ni_framerate)
    	adjstate.framerate = ((RefDbl) ni_framerate.getTheVar ()).get ();
    if (item == null || item == ni_trigerate)
    	adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar ()).get ();
    super.getMuiInput (item);
}
//---------------------------------------------------------------------------
void setMuiInput () {
    // Pushes state into the widgets; both rate fields show the same framerate.
    lst_trigmode.updateVar (((TeliCSB4000State) camstate).trigmode);
    dox_trigmode.updateVar (adjstate.trigmode);
    ni_framerate.updateVar (adjstate.framerate);
    ni_trigerate.updateVar (adjstate.framerate);
    ni_exposure.updateVar (adjstate.exposure);
    lst_triginput.updateVar (adjstate.triginput);
    super.setMuiInput ();
}
//---------------------------------------------------------------------------
void setMuiDisable (CameraState camstate, Kpxvidstate kpxvidstate) {
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	// Snapshots the earlier active flags so a control that is newly enabled can be detected below.
	lst_trigmode.setActive (pan_camctrl.isChannelOpenOrOffline (), 0);
	boolean isenabled = dox_trigmode.getActive ();
	boolean isenabled2 = ni_framerate.getActive ();
	boolean isenabled3 = ni_exposure.getActive ();
	boolean isenabled4 = lst_triginput.getActive ();
	boolean isenabled5 = ni_trigerate.getActive ();
	boolean v = pan_camctrl.isChannelOpenOrOffline ();
	// Trigger mode and input need the channel open or offline and camera trigger mode 1; the rate
	// also needs input 'n' with mode 'c', and exposure needs trigshut 'p'.
	dox_trigmode.setActive (v && teliCamState.trigmode == 1, 0);
	ni_framerate.setActive (v &&
			adjstate.triginput == 'n' &&
			adjstate.trigmode == 'c' &&
			teliCamState.trigmode == 1, 0);
	ni_exposure.setActive	(v &&
			teliCamState.trigmode == 1 &&
			teliCamState.trigshut == 'p', 0);
	lst_triginput.setActive	(v &&
			teliCamState.trigmode == 1, 0);
	// show the trigger tab when a trigger control has just become active
	if ((!isenabled && dox_trigmode.getActive ()) ||
			(!isenabled2 && ni_framerate.getActive ()) ||
			(!isenabled3 && ni_exposure.getActive ()) ||
			(!isenabled4 && lst_triginput.getActive ()) ||
			(!isenabled5 && ni_trigerate.getActive ())) {
	// The null checks matter because the constructor calls this before the cards exist; a rejected
	// tab name is ignored.
	try {
	if (card != null && card0 != null) {
	card.setCard ("Capt"); card0.setCard ("Trig"); }
	} catch (IllegalArgumentException exc) 		{ }}
	super.setMuiDisable (camstate, kpxvidstate);
}
//---------------------------------------------------------------------------
void setMuiConstraints (CameraState camstate, Kpxvidstate kpxvidstate) {
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	// No extra constraints are applied; the superclass sets them.
	super.setMuiConstraints (camstate, kpxvidstate);

}
//---------------------------------------------------------------------------
void formatToCameraAndWidgets
			(CameraState camstate, Kpxvidstate kpxvidstate) {
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	// Decodes clock counts into seconds: one count is 1024 camera clocks, scaled by 2^shift from
	// PRINC bits 7–9. For example, with camclock 40e6, exsync 100 and shift 1: 100 × 25.6e-6 × 2 =
	// 0.00512 s, stored as 5120 µs.
	double clkdle = 1024. / adjstate.camclock;
	// Masking with 0xFFFF reads the short counts as unsigned, matching the up to 0xFFFF values
	// ratecalc stores.
	int exsync = (int) kpxvidstate.xcdxxformat.exsync & 0xFFFF;
	int prin = (int) kpxvidstate.xcdxxformat.prin & 0xFFFF;
	int shift = ((int) kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
	double exposure = exsync * clkdle * Math.pow (2., (double) shift);			/* seconds */
	double frmsep = prin * clkdle * Math.pow (2., (double) shift);			/* seconds */
	adjstate.exposure = exposure * 1e6;
	// Inverse of ratecalc, where the separation is 1/framerate − trt − exposure.
	adjstate.framerate = 1. / (exposure + frmsep + adjstate.trt);
	// With a fixed shutter the camera's exposure, scaled by 1e3, replaces the decoded one.
	if (teliCamState.trigshut == 'f')
		adjstate.exposure = teliCamState.exposure * 1e3;
	// Masks bits 0, 1 and 4, and each of the eight combinations has a case: bit 0 clear with bit 1
	// clear is the button, bit 0 set selects the edge by bit 4, and bit 1 alone is continuous with
	// no input.
	switch ((int) kpxvidstate.xcdxxformat.PRINC & (0x10 + 0x3)) {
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
	case 0x12:
	case 0x02:
		adjstate.triginput = 'n';
		adjstate.trigmode = 'c';
		break;
	case 0x11:
	case 0x13:
		adjstate.triginput = '-';
		adjstate.trigmode = 's';
		break;
	}
	framemode (kpxvidstate);
	super.formatToCameraAndWidgets (camstate, kpxvidstate);
}
//---------------------------------------------------------------------------
void cameraToFormatAndWidgets
				(CameraState camstate, Kpxvidstate kpxvidstate) {
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	// Shutter modes 'gc' and 'rc' become 'gf' and 'rf'.
	if (teliCamState.shuttermode == IntX.CC ('g', 'c'))
		teliCamState.shuttermode = IntX.CC ('g', 'f');
	if (teliCamState.shuttermode == IntX.CC ('r', 'c'))
		teliCamState.shuttermode = IntX.CC ('r', 'f');
	// Camera trigger mode 1 forces shutter mode 'gf' and polarity 'p'; any other mode forces
	// trigshut 'f'.
	if (teliCamState.trigmode == 1) {
	teliCamState.shuttermode = IntX.CC ('g', 'f');
		teliCamState.trigpolarity = 'p';
		}
	else teliCamState.trigshut = 'f';
	// Only 8 and 10 bits change the pixel layout; other values leave the format as it is.
	switch (teliCamState.bits) {
	case 8:
		kpxvidstate.vidformat.dat.pixmems[0] = 0x01;
		kpxvidstate.vidformat.xviddim[3] = 4;
		kpxvidstate.vidformat.xdatdim[3] = 4;
		kpxvidstate.vidformat.dat.pixbits[0][0][0] = 8;
		kpxvidstate.vidformat.dat.pixbits[0][0][1] = 8;
		break;
	case 10:
		kpxvidstate.vidformat.dat.pixmems[0] = 0x02;
		kpxvidstate.vidformat.xviddim[3] = 2;
		kpxvidstate.vidformat.xdatdim[3] = 2;
		kpxvidstate.vidformat.dat.pixbits[0][0][0] = 10;
		kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
		break;
	}
	// The low nibble of subsample is the vertical factor and bits 8–11 the horizontal one; for
	// example, subsample 0x0201 with aoiWidth 2048 gives xviddim[1] 1024.
	kpxvidstate.vidformat.yviddim[1] =
			(teliCamState.aoiHeight / 
			((teliCamState.subsample & 0xF) >> 0));
	kpxvidstate.vidformat.xviddim[1] =
			(teliCamState.aoiWidth / 
			((teliCamState.subsample & 0xF00) >> 8));
	// Resets all pixel sizes to 1, then sets the first pair to the subsample factors.
	kpxvidstate.vidformat.pixelwidth[0] =
	kpxvidstate.vidformat.pixelheight[0] =
	kpxvidstate.vidformat.pixelwidth[1] =
	kpxvidstate.vidformat.pixelheight[1] = 1;
	kpxvidstate.vidformat.pixelheight[0] =
			((teliCamState.subsample & 0xF) >> 0);
	kpxvidstate.vidformat.pixelwidth[0] =
			((teliCamState.subsample & 0xF00) >> 8);
	if (teliCamState.trigshut == 'f')
		adjstate.exposure = teliCamState.exposure * 1e3;
	// Without camera trigger mode 1, the grabber falls back to single mode with no input, trigger
	// bits 0 and 1 cleared and minimal counts.
	if (teliCamState.trigmode == 1)
		ratecalc (camstate, kpxvidstate);
	else {
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		kpxvidstate.xcdxxformat.PRINC &= ~0x01;	// clear PCD
		kpxvidstate.xcdxxformat.PRINC &= ~0x02;	// clear PCK
		kpxvidstate.xcdxxformat.exsync = 1;		// default
		kpxvidstate.xcdxxformat.prin = 1;		// smallest value
		}
	kpxvidstate.xcdxxformat.PRINC &= ~0x40;		// clear PCI
	framemode (kpxvidstate);
	super.cameraToFormatAndWidgets (camstate, kpxvidstate);
}
//---------------------------------------------------------------------------
void widgetsToCameraAndFormat
			(CameraState camstate, Kpxvidstate kpxvidstate, Object widget) {
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	// PRINC is rebuilt from zero, so the old shift bits vanish until ratecalc writes new ones.
	kpxvidstate.xcdxxformat.PRINC = 0;
	kpxvidstate.xcdxxformat.EXSYNC = 0;
	// Picking an external or button trigger forces single mode, and picking continuous forces no
	// input, so the two controls never contradict each other.
	if (widget == lst_triginput && pxlib != null)
		if (adjstate.triginput != 'n')
			adjstate.trigmode = 's';
	if (widget == dox_trigmode && pxlib != null)
		if (adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
	if (adjstate.trigmode == 'c')
		kpxvidstate.xcdxxformat.PRINC |= 0x02;
	// An exposure edit sets a nominal 99.99 Hz rate, from which ratecalc derives the separation,
	// bounded below by readout time.
	if (widget == ni_exposure) // overwrite framerate if exp used
		adjstate.framerate = 99.99;
	// 'n' clears only bit 0, leaving bit 1 as continuous mode set it; '+' and '-' set bits 0 and 1
	// and pick the edge with bit 4; 'b' clears bits 0 and 1.
	switch (adjstate.triginput) {
	case 'n':
		kpxvidstate.xcdxxformat.PRINC &= ~0x01;
		break;
	case '+':
		kpxvidstate.xcdxxformat.PRINC |= 0x02;
		kpxvidstate.xcdxxformat.PRINC |= 0x01;
		kpxvidstate.xcdxxformat.PRINC &= ~0x10;
		break;
	case '-':
		kpxvidstate.xcdxxformat.PRINC |= 0x02;
		kpxvidstate.xcdxxformat.PRINC |= 0x01;
		kpxvidstate.xcdxxformat.PRINC |= 0x10;
		break;
	case 'b':
		kpxvidstate.xcdxxformat.PRINC &= ~0x01;
		kpxvidstate.xcdxxformat.PRINC &= ~0x02;
		break;
	}
	ratecalc (camstate, kpxvidstate);
	framemode (kpxvidstate);
	super.widgetsToCameraAndFormat (camstate, kpxvidstate, widget);
}
//---------------------------------------------------------------------------
private void ratecalc (CameraState camstate, Kpxvidstate kpxvidstate) {
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	kpxvidstate.xcdxxformat.prin = 0;
	kpxvidstate.xcdxxformat.exsync = 0;
	// Readout in camera clocks is (226 + columns) × rows + 506; for example, 1000 columns and 500
	// rows give 613506 clocks.
	int icols = teliCamState.aoiHeight /
			((teliCamState.subsample & 0xF) >> 0);
	double readout = (184 + 40 + 2 +
			(teliCamState.aoiWidth /
			((teliCamState.subsample & 0xF00) >> 8))) * icols + 506;
	double tframe_rd = readout / adjstate.camclock; 		// sec
	double clkdle = 1024. / adjstate.camclock;
	double exposure = adjstate.exposure / 1e6;
	// Separation never goes below the readout time, even when the requested rate would need less.
	double framesep = Math.max (tframe_rd,
		1. / adjstate.framerate - adjstate.trt - exposure);
	double exsync_clk = exposure / clkdle;
	double prin_clk = framesep / clkdle;
	int ishift = 0;
	// Halves both counts together until both fit in 16 bits; for example, 150000 and 30000 become
	// 37500 and 7500 with ishift 2.
	for (; ishift < 7; ishift++) {
		if ((int) exsync_clk <= 0xFFFF && (int) prin_clk <= 0xFFFF)
			break;
		exsync_clk /= 2.; prin_clk /= 2.; }
	// After seven halvings the divisor stays at its largest code, 7, and any count still too big
	// is clamped to 0xFFFF, so very long times are shortened.
	if (ishift >= 0x07) { ishift = 0x7;
		exsync_clk = Math.min (exsync_clk, (double) 0xFFFF);
		prin_clk = Math.min (prin_clk, (double) 0xFFFF); }
	// Any trigger input uses the smallest separation count, which the floor below raises to 4.
	if (adjstate.triginput != 'n') prin_clk = 1;	// max rate
	exsync_clk = Math.max (1., exsync_clk);
	prin_clk = Math.max (4., prin_clk);
	// The shift code goes into PRINC bits 7–9 after clearing the old code.
	kpxvidstate.xcdxxformat.PRINC &= ~0x380;
	kpxvidstate.xcdxxformat.PRINC |= ishift << 7;
	// Values above 0x7FFF become negative shorts; readers mask them with 0xFFFF.
	kpxvidstate.xcdxxformat.exsync = (short) IntX.round (exsync_clk);
	kpxvidstate.xcdxxformat.prin = (short) IntX.round (prin_clk);
}
//---------------------------------------------------------------------------
private void framemode (Kpxvidstate kpxvidstate) {
	// Uses the field camstate, not a parameter. Bit 0 set gives periodicity 8 in continuous mode
	// and 2 in single mode; bit 1 alone gives 1 and neither bit gives 4. Camera trigger mode 0
	// always gives 1, and other cases leave it unchanged.
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	if ((kpxvidstate.xcdxxformat.PRINC & 0x01) == 0x01 &&
			adjstate.trigmode == 'c' &&
			teliCamState.trigmode == 1)
		kpxvidstate.vidformat.is.fieldperiodicity = 8;
	else if ((kpxvidstate.xcdxxformat.PRINC & 0x01) == 0x01 &&
			adjstate.trigmode == 's' &&
			teliCamState.trigmode == 1)
		kpxvidstate.vidformat.is.fieldperiodicity = 2;
	else if ((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0x02 &&
			teliCamState.trigmode == 1)
		kpxvidstate.vidformat.is.fieldperiodicity = 1;
	else if ((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0x0 &&
			teliCamState.trigmode == 1)
		kpxvidstate.vidformat.is.fieldperiodicity = 4;
	if (teliCamState.trigmode == 0)
		kpxvidstate.vidformat.is.fieldperiodicity = 1;
}
//---------------------------------------------------------------------------
protected void exportCameraToFormat
					(CameraState camstate, Kpxvidstate kpxvidstate) {
	if (pan_camctrl == null)
		return;
	try {
		// The leading bytes counted by the reset, transmit, receive and init counts are kept, and
		// the upload stream is appended after them. For example, 7 leading bytes and a 20-byte
		// stream give a 27-byte buffer with cntlcntadj 20.
		int ncamcnt = kpxvidstate.camcntl.cntlcntreset +
				kpxvidstate.camcntl.cntlcntxmteot +
				kpxvidstate.camcntl.cntlcntrcveot +
				kpxvidstate.camcntl.cntlcntinit;
		byte[] newbuf = pan_camctrl.getUploadDataStream ();
		byte[] addbuf = new byte[ncamcnt + newbuf.length];
		System.arraycopy (kpxvidstate.camcntl.cntldata8, 0, addbuf, 
				0, ncamcnt);
		System.arraycopy (newbuf, 0, addbuf, ncamcnt, newbuf.length);
		kpxvidstate.camcntl.cntldata8 = addbuf;
		kpxvidstate.camcntl.cntlcntadj = newbuf.length;
		// Timeout and retries are only ever raised, and retries become at least the upload retries
		// plus one.
		kpxvidstate.camcntl.cntlrcvtout = Math.max (
				kpxvidstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout ());
		kpxvidstate.camcntl.cntlretries = Math.max (
				kpxvidstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries () + 1);
		SerialControlParms rs232parms =
				pan_camctrl.getRS232Parms ();
		if (rs232parms != null)
			kpxvidstate.camcntl.cntlparms[0] =
					10 * rs232parms.baud;
	} catch (SerialControlException exc) {
		// On a serial error the post is logged and fields already updated stay changed.
		ErrLog.post (this, exc); }
}
//---------------------------------------------------------------------------
void downloadFormatToCamera (CameraState camstate, 
		Kpxcamcntl kpxcamcntl) {
	if (pan_camctrl == null)
		return;
// only when requested...
	if (kpxcamcntl.cntlmode != 4
			|| kpxcamcntl.cntlcntadj == 0)
		return;
// copy original from format
		try {
			// Reverses exportCameraToFormat by taking cntlcntadj bytes that start after the same
			// four leading counts.
			byte[] newbuf = new byte[kpxcamcntl.cntlcntadj];
			int ncamcnt = kpxcamcntl.cntlcntreset
					+ kpxcamcntl.cntlcntxmteot
					+ kpxcamcntl.cntlcntrcveot
					+ kpxcamcntl.cntlcntinit;
			System.arraycopy (kpxcamcntl.cntldata8, ncamcnt,
					newbuf, 0, newbuf.length);
			pan_camctrl.setUploadDataStream (newbuf);
		} catch (SerialControlException exc) {
			ErrLog.post (this, exc); }
}
//---------------------------------------------------------------------------
protected void aoiToWidgetsAndCameraAndFormat
		(CameraState camstate,
		Kpxvidstate kpxvidstate, Jpxywindow user, Jpxywindow requested,
		Jpxywindow granted) {
	int lcm;
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	// Unlike elsewhere, the horizontal factor is not masked to bits 8–11.
	int xsampfactor = teliCamState.subsample >> 8;
	int ysampfactor = teliCamState.subsample & 0xF;
	// With no granted window the area of interest becomes the whole sensor.
	if (granted == null) {
		teliCamState.aoiLeft = 0;
		teliCamState.aoiTop = 0;
		teliCamState.aoiWidth =
			teliCamState.MAXWIDTH;
		teliCamState.aoiHeight =
			teliCamState.MAXHEIGHT;
		kpxvidstate.vidres.x.setmaxdatsamples = 3;
		kpxvidstate.vidres.x.setmaxvidsamples = 3;
		kpxvidstate.vidres.y.setmaxdatsamples = 3;
		kpxvidstate.vidres.y.setmaxvidsamples = 3;
	} else {
		// Position and size are scaled up by the subsample factor and snapped down to a multiple
		// of the lcm of the camera step and the data dimension. For example, with a step of 8,
		// xdatdim[3] 4 and nwx 13, lcm is 8 and aoiLeft becomes 8.
		lcm = IntX.lcm (teliCamState.MODWIDTH,
								Math.max (1,
								kpxvidstate.vidformat.xdatdim[3]));
		teliCamState.aoiLeft = lcm * (granted.nwx *
				xsampfactor / lcm);
		lcm = IntX.lcm (teliCamState.MODHEIGHT,
								Math.max (1,
								kpxvidstate.vidformat.ydatdim[3]));
		teliCamState.aoiTop = lcm * (granted.nwy *
				ysampfactor / lcm);
		lcm = IntX.lcm (teliCamState.MODWIDTH,
								Math.max (1,
								kpxvidstate.vidformat.xdatdim[3]));
		// Width and height never drop below one lcm step.
		teliCamState.aoiWidth =
			Math.max (lcm, lcm
				* (granted.xdim() * xsampfactor / lcm));
		lcm = IntX.lcm (teliCamState.MODHEIGHT,
								Math.max (1,
								kpxvidstate.vidformat.ydatdim[3]));
		teliCamState.aoiHeight =
			Math.max (lcm, lcm
				* (granted.ydim() * ysampfactor / lcm));
	}
	kpxvidstate.vidformat.yviddim[1] =
			(teliCamState.aoiHeight / ysampfactor);
	kpxvidstate.vidformat.xviddim[1] =
			(teliCamState.aoiWidth / xsampfactor);
}
//---------------------------------------------------------------------------
protected boolean isCaptureSubEnabled
			(CameraState camstate, Kpxvidstate kpxvidstate) {
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	int xsampfactor = teliCamState.subsample >> 8;
	int ysampfactor = teliCamState.subsample & 0xF;
	// Returns true only when all four sample counts equal the full sensor size divided by the
	// subsample factors; isCaptureAllEnabled returns the opposite.
	if (kpxvidstate.vidres.x.vidsamples
			== teliCamState.MAXWIDTH / xsampfactor &&
			kpxvidstate.vidres.x.datsamples
			== teliCamState.MAXWIDTH / xsampfactor &&
			kpxvidstate.vidres.y.vidsamples
			== teliCamState.MAXHEIGHT / ysampfactor &&
			kpxvidstate.vidres.y.datsamples
			== teliCamState.MAXHEIGHT / ysampfactor)
		return (true);
	return (false);
}
//---------------------------------------------------------------------------
protected boolean isCaptureAllEnabled
			(CameraState camstate, Kpxvidstate kpxvidstate) {
	TeliCSB4000State teliCamState = (TeliCSB4000State) camstate;
	int xsampfactor = teliCamState.subsample >> 8;
	int ysampfactor = teliCamState.subsample & 0xF;
	if (kpxvidstate.vidres.x.vidsamples
			== teliCamState.MAXWIDTH / xsampfactor &&
			kpxvidstate.vidres.x.datsamples
			== teliCamState.MAXWIDTH / xsampfactor &&
			kpxvidstate.vidres.y.vidsamples
			== teliCamState.MAXHEIGHT / ysampfactor &&
			kpxvidstate.vidres.y.datsamples
			== teliCamState.MAXHEIGHT / ysampfactor)
		return (false);
	return (true);
}
//---------------------------------------------------------------------------
public void muiAction (Object target, Object arg, Object iplog) {
	// The trigger list mirrors the control panel's own list, so its value is copied there and that
	// panel's action runs to update the camera.
	if (target == lst_trigmode) {
		pan_camctrl.lst_trigmode.updateVar (
						lst_trigmode.getTheVar ().get ());
		pan_camctrl.muiAction (pan_camctrl.lst_trigmode, null, null);
		}
	else {
	// Other inputs are read into adjstate, passing the target so only the changed rate field is
	// read.
	if (target instanceof MuiInput)
		getMuiInput (target);
	super.muiAction1 (target, arg);
	}
}

}
