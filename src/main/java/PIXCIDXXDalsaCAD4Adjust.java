/*
 * Builds an adjustment window for two model codes (258 and 320) and translates between the user's
 * exposure, frame rate and trigger settings, held in adjstate, and the packed bit fields of
 * card.initialargs plus the format's rate, timeout and periodic fields. The constructor restores
 * or creates adjstate, sets per-model timing constants, builds the widgets and card stack, and
 * calls setHooks last. muiAction pulls widget values into adjstate through getMuiInput. The
 * overridden hooks then enable and clamp widgets, encode adjstate into the card
 * (widgetsToCameraAndFormat), or decode a card back into adjstate (formatToCameraAndWidgets).
 * dispose stores a copy of adjstate in the shared keeper, indexed by unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsaCAD4Adjust extends XCAPCaptureAdjust2
    implements MuiInputee {

    /**
     * Shared holder whose adjstate array, indexed by getUnitID(), keeps the last settings of each
     * unit between windows; it is read in the constructor and written in dispose.
     */
    final PIXCIDXXDalsaCAD4Parms keeper =
	PIXCIDXXDalsaCAD4Parms.keeper;

    /**
     * ni_framerate and ni_trigerate both edit adjstate.framerate. Only one is shown at a time,
     * through flp_framerate.
     */
    MuiDoxInput	dox_trigmode;
    MuiDoxInput	dox_control;
    MuiNumInput	ni_framerate;
    MuiNumInput	ni_exposure;
    MuiNumInput	ni_trigerate;
    MuiListInput lst_triginput;
    MuiFlip flp_framerate;

    PIXCIDXXDalsaCAD4State adjstate;

    /**
     * card holds the Capture and Preset pages; card0 nests the buffer and exposure boxes inside
     * the Capture page.
     */
    MuiCard card;
    MuiCard card0;
    MuiBoxN box_exp;

    /*
    ** THIS IS THE CONSTRUCTOR.
    */

    public PIXCIDXXDalsaCAD4Adjust (MuiFrame frame, Kpxlib pxlib,
	    VideoImageObj vobj, ImageVorkerVideo vworker, int flags,
	    int model, String pname) {

	super (frame, pxlib, vobj, vworker, true, flags);

	// Saved settings are reused only when bit 0 of flags is clear. They are cloned so that edits
	// reach the keeper only through dispose.
	if ((flags & 1) == 0
		&& keeper.adjstate[getUnitID()] != null)
	    captadjparms = adjstate = (PIXCIDXXDalsaCAD4State)
		(keeper.adjstate[getUnitID()]).clone();
	else captadjparms = adjstate = new PIXCIDXXDalsaCAD4State ();

	// Timing constants are in camera clocks unless marked. Any other model code throws, so no
	// window is built for it.
	switch (model) {
	case 258:
	    adjstate.camclock = 25e6;   // clock (Hz)
	    adjstate.trt = 25300;	// trigger->field (R) delay (clocks)
	    adjstate.pbf = 2225;	// pixels before first active
	    adjstate.pixperchannel = 582;
	    adjstate.bitperpixel = 8;	// bits per pixel
	    adjstate.framevalid = 1024.0;     // lines/frame
	    // The lower rate bound is stored per clock and multiplied by camclock later. 4·2^7·2^16 =
	    // 33554432 clocks; adding trt = 25300 gives 25e6 / 33579732 ≈ 0.7445 Hz.
	    adjstate.frameratemin = 1.0 /
		(4 * Math.pow(2, 7) * Math.pow(2, 16) + adjstate.trt);
	    adjstate.frameratemax = 40.0;
	    // That is 33554432 clocks, or 1342.18 ms at 25 MHz.
	    adjstate.expmax = 4 * Math.pow(2, 7) * Math.pow(2, 16);
	    adjstate.bin = 1;		// binning factor
	    adjstate.channels = 2;      // number of video sources
	    break;
	case 320:
	    adjstate.camclock = 25e6;   // clock (Hz)
	    adjstate.trt = 10478;	// trigger->field (R) delay (clocks)
	    adjstate.pbf = 1814;	// pixels before first active
	    adjstate.pixperchannel = 605;
	    adjstate.bitperpixel = 8;	// 8 bits per pixel
	    adjstate.framevalid = 512;     // frame valid (lines/frame)
	    adjstate.frameratemin = 1.0 /
		(4 * Math.pow(2, 7) * Math.pow(2, 16) + adjstate.trt);
	    adjstate.frameratemax = 77.0;
	    adjstate.expmax = 4 * Math.pow(2, 7) * Math.pow(2, 16);
	    adjstate.bin = 0;		// binning factor
	    adjstate.channels = 1;      // number of video sources
	    break;
	default:
	    throw new IllegalArgumentException ();
	}

	MoiFrases frases = new MoiFrases (getClass ());

	dox_trigmode = new MuiDoxInput (this, new RefIntVar (adjstate.trigmode),
					-1, true, 131072);
	dox_trigmode.addItem (frases, "Single Shot", 's', true);
	dox_trigmode.addItem (frases, "Continuous", 'c', true);
	dox_trigmode.fixVar ();
	dox_trigmode.setTip (frases,
	    "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

	dox_control = new MuiDoxInput (this, new RefIntVar (adjstate.control),
					-1, true, 0);
	dox_control.addItem (frases, "Free Run", 'f', true);
	dox_control.addItem (frases, "Controlled", 'c', true);
	dox_control.fixVar ();

	lst_triginput = new MuiListInput (this,
	    new RefIntVar (adjstate.triginput), frases, "Trigger Input",
	    MuiStyle.intWidth, true, 32);
	lst_triginput.addItem (frases, "None", 'n');
	lst_triginput.addItem (frases, "Rising Edge", '+');
	lst_triginput.addItem (frases, "Falling Edge", '-');
	lst_triginput.fixVar ();

	lst_triginput.setTip (frases,
	    "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	// The bounds here match those applied again in setMuiConstraints: about 0.74 Hz up to
	// frameratemax.
	ni_framerate = new MuiNumInput (this, frases,
	    "Controlled Frame Rate", null,
	    new RefDblVar (adjstate.framerate),
	    new MoiConstraintDblFreq
	    (adjstate.frameratemin * adjstate.camclock, adjstate.frameratemax),
	    new MoiStrDblFreq (102,
		3,
		MuiStyle.intWidth,
		786438, 262144, 262144),
	    new MoiIncDecDbl (1.0, 1.0,
		5, 4),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_framerate.setTip (frases,
	    "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	ni_trigerate = new MuiNumInput (this, frases,
	    "Min. Retrigger Period", null,
	    new RefDblVar (adjstate.framerate),
	    new MoiConstraintDblFreq
	    (adjstate.frameratemin * adjstate.camclock, adjstate.frameratemax),
	    new MoiStrDblFreq (102,
		3,
		MuiStyle.intWidth,
		786528,
		32,
		262144),
	    new MoiIncDecDbl (1.0, 1.0,
		5, 4),
	    MuiStyle.intWidth,
	    -1069481952);

	ni_trigerate.setTip (frases,
	    "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");


	// Exposure is edited in milliseconds. For model 258 it ranges from 2225·1000/25e6 = 0.089 ms
	// up to 1342.18 ms.
	ni_exposure = new MuiNumInput (this, frases,
	    "Controlled Exposure", null,
	    new RefDblVar (adjstate.exposure),
	    new MoiConstraintDblTime
	    (adjstate.pbf * 1000 / adjstate.camclock,
		adjstate.expmax * 1000 / adjstate.camclock),
	    new MoiStrDblTime (102,
		3,
		MuiStyle.intWidth,
		15,
		2,
		2),
	    new MoiIncDecDbl (1.0),
	    MuiStyle.intWidth,
	    -1069481952);

	ni_exposure.setTip (frases,
	    "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");


	/*
	** Rate made with ni_framerate, retrigger period made
	** with ni_trigerate.  Shown as if the same widget.
	*/
	flp_framerate = new MuiFlip ();
	flp_framerate.addFlip ('f', ni_framerate);
	flp_framerate.addFlip ('t', ni_trigerate);

	// With a null source both rate branches of getMuiInput run, so the initial widget values are
	// copied into adjstate before the enable states are computed.
	getMuiInput (null);
	setMuiDisable (camstate);

	/*
	** Set up the exposure panel & card stack.
	*/
	box_exp = new MuiBoxN (frases, "Exposure & Rate",
			       new GridBagLayout (), 3407872);
	AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST,
		 dox_trigmode, MuiStyle.getScaledVerticalInsets (50));
	AwtX.gridBagAdd (box_exp, 0, -1, 1, 1, GridBagConstraints.EAST,
		 dox_control, MuiStyle.getScaledVerticalInsets (50));

	card0 = new MuiCard (393216);

	card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard (frases, "Exp", "Capt Exp", box_exp);

	card = new MuiCard (1310720);

	card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture",
	    new MuiBorderPanel (null, null, card0, null, box_live)));
	card.addCard (frases, "Preset", pan_saved);

	/* Construct a title panel & add it to our window.
	*/
	swingSetLayout (new BorderLayout ());
	// The title is the board name when there is no video object; otherwise it is the configured
	// model name for that unit.
	swingAdd ("West", new MuiBox1 (vobj == null ?
	    pxlib.getBoardName () : pxlib.modelName
	    (pxlib.getConfModel (vobj.getUnitID ()), true), card));
	pack ();
	setDefaultLocation ();
	setVisible (true);

 	// Hooks are installed only after the window is built and visible.
 	super.setHooks ();
    }


    /*
    ** THIS IS THE DESTRUCTOR.
    */

    @Override
    public void dispose () {

	// The clone is stored before super.dispose, so a later window for the same unit can restore
	// these settings when bit 0 of flags is clear.
	keeper.adjstate[getUnitID ()] = (PIXCIDXXDalsaCAD4State) adjstate.clone ();
	super.dispose ();
    }

    /*
    ** This returns the adjustment panel type for this device.
    */

    public static int getAdjustPanelType () {

	return TYPECAMERACUSTOM;
    }


    /* ******************************************************************
    ** From XCAPCaptureAdjust :
    */
    @Override
    protected void snapExsyncParameters (RefString parstring,
	    Object[] args) {
	// Exposure parameters are snapped from the widgets in box_exp only.
	snapParameters (parstring, args, box_exp);
    }


    /* ******************************************************************
    ** MUI UPDATION METHODS
    ** These methods allow the Mui to update when the callbacks
    ** that depend on it say they need to.
    */

    @Override
    void getMuiInput (Object src) {
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.control = dox_control.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	// The src test lets only the widget that changed write the shared framerate. With src null,
	// ni_trigerate runs last and its value wins.
	if (src == null || src == ni_framerate) {
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	}
	if (src == null || src == ni_trigerate) {
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	}
	super.getMuiInput (src);
    }

    @Override
    void setMuiInput () {
	dox_trigmode.updateVar (adjstate.trigmode);
	dox_control.updateVar (adjstate.control);
	ni_framerate.updateVar (adjstate.framerate);
	// Both rate widgets get the same value, so switching the flip never shows a stale rate.
	ni_trigerate.updateVar (adjstate.framerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triginput.updateVar (adjstate.triginput);
	super.setMuiInput ();
    }

    @Override
    void setMuiDisable (CameraState camstate,
	    Jxcformat form, Jpxcamcard card, Jpxvidmode mode) {
	// In free run every exposure control is disabled. ni_framerate then also gets mode 3 rather
	// than 0.
	dox_trigmode.setActive (adjstate.control != 'f', 0);
	if (adjstate.control == 'f')
	    ni_framerate.setActive (false, 3);
	else
	    ni_framerate.setActive (adjstate.trigmode == 'c'
		&& adjstate.triginput == 'n', 0);
	ni_exposure.setActive (adjstate.control != 'f', 0);
	lst_triginput.setActive (adjstate.control != 'f', 0);
	ni_trigerate.setActive (adjstate.triginput == '+'
				|| adjstate.triginput == '-', 0);
	// An edge trigger shows the retrigger period widget; otherwise the frame rate widget is shown.
	flp_framerate.setFlip (adjstate.triginput != '+'
				&& adjstate.triginput != '-'
				? 'f' : 't');
	super.setMuiDisable (camstate, form, card, mode);
    }

    @Override
    void setMuiConstraints (CameraState camstate,
	    Jxcformat form, Jpxcamcard card, Jpxvidmode mode) {
	// pbf is an int, so pbf * 1000 is integer math before the division by the double clock.
	double exposmin = adjstate.pbf * 1000 / adjstate.camclock;
	double expospmax = adjstate.expmax * 1000 / adjstate.camclock;
	double frameratemin = (adjstate.frameratemin * adjstate.camclock);
	double frameratemax = (adjstate.frameratemax);
	ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (exposmin, expospmax));
	ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq (frameratemin, frameratemax));
	ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq (frameratemin, frameratemax));
	// adjstate is clamped as well as the widgets, so later encoding never uses a value outside the
	// bounds.
	adjstate.exposure = Math.min (expospmax, Math.max (exposmin, adjstate.exposure));
	adjstate.framerate = Math.min (frameratemax, Math.max (frameratemin, adjstate.framerate));
	super.setMuiConstraints (camstate, form, card, mode);
    }


    /* ******************************************************************
    ** Methods to translate to/from format, parameters, and MUI
    ** values.
    */

    @Override
    void formatToCameraAndWidgets (CameraState camstate,
			Jxcformat form, Jpxcamcard card,
			Jpxvidmode vmode, Jpxvidparm vparm) {
	/*
	** FORMAT TO CAMERA
	*/
	if ((card.initialargs[0] & 0x2) == 0)
	    adjstate.trigmode = 's';	// One Shot mode
	else
	    adjstate.trigmode = 'c';	// Continuous mode

	// Bit 0x4 marks controlled mode. A periodic value other than 1 also implies it, matching
	// framemode, which writes 1 for free run.
	if ((card.initialargs[0] & 0x4) != 0
		|| form.pxform.periodic != 1)
	    adjstate.control = 'c';	// camera exposure and timing controlled
	else {
	    adjstate.control = 'f';	// free-run
	    adjstate.trigmode = 's';	// One Shot mode if Free Run
	}

	/*
	** FORMAT TRANSLATION FOR MUI
	*/
	adjstate.framerate = adjstate.frameratemax;

	if (adjstate.control == 'c') { // controlled cases only
	    // One tick is 4 clocks, which is 160 ns at 25 MHz. Counts are scaled by 2^ts, where ts
	    // comes from bits 7–9.
	    double basetime = 4.0/adjstate.camclock;
	    // Adding 4 undoes the minticks subtraction applied when encoding. The 0xffff mask also
	    // removes sign extension from the shift.
	    int bft = ((card.initialargs[1] >> 16) & 0xffff) + 4;  // units
	    int act = (card.initialargs[0] >> 16) & 0xffff;	   // units
	    int ts = (card.initialargs[0] & 0x380) >> 7;
	    double bt = bft * basetime * Math.pow(2, ts);
	    double at = act * basetime * Math.pow(2, ts);
	    // The active frame time is framevalid·pixperchannel clocks. For model 258 that is
	    // 1024·582/25e6 ≈ 23.84 ms.
	    double avfvt = adjstate.framevalid * adjstate.pixperchannel
		/ adjstate.camclock;
	    double eb = (card.initialargs[0] & 1) != 0 ? 0.0 : Math.max(0.0, avfvt-at);    // exposure bridge
	    // if funny geometry, charge partial shutter delay
	    adjstate.exposure = (eb + bt) * 1000;
	    // The frame period uses the longer of the readout time and the encoded gap, plus the
	    // trigger delay.
	    if (at < avfvt)
		adjstate.framerate = 1 / (bt + avfvt + adjstate.trt/adjstate.camclock);
	    else
		adjstate.framerate = 1 / (bt + at + adjstate.trt/adjstate.camclock);
	}

	// trigger enable (0x01) and falling edge (0x10) bits
	switch (card.initialargs[0] & 0x11) {
	case 0:
	case 0x10:
	    adjstate.triginput = 'n';
	    break;
	case 0x01:
	    adjstate.triginput = '+';
	    break;
	case 0x11:
	    adjstate.triginput = '-';
	    break;
	}

	/*
	** FRAME MODE
	*/
	framemode (camstate, form, card);
    }

    @Override
    void cameraToFormatAndWidgets (CameraState camstate,
			Jxcformat form, Jpxcamcard card,
			Jpxvidmode vmode, Jpxvidparm vparm) {
    }

    @Override
    void widgetsToCameraAndFormat (CameraState camstate,
			Jxcformat form, Jpxcamcard card,
			Jpxvidmode vmode, Jpxvidparm vparm, Object changeobj) {
	
	// Both words are rebuilt from scratch on every call. Bit 0x8 of initialargs[1] is always set.
	card.initialargs[0] = 0;
	card.initialargs[1] = 0;
	card.initialargs[1] |= 0x8;
    	/*
	** WIDGETS TO CAMERA
	*/
	if (adjstate.control == 'f') {
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	}

	if (adjstate.trigmode == 'c')	// Continuous mode
	    card.initialargs[0] |= 0x2;
	if (adjstate.control != 'f') {	// not Free Run
	    card.initialargs[0] |= 0x4;
	}
	if (adjstate.control == 'c') {	// controlled cases only
	    card.initialargs[0] |= 0x8;
	}
	// a changed exposure restarts from the maximum frame rate
	if (changeobj == ni_exposure)
	    adjstate.framerate = adjstate.frameratemax;

	// Times here are in seconds; et converts the exposure from milliseconds.
	double basetime = 4.0/adjstate.camclock;
	double avfvt = adjstate.framevalid * adjstate.pixperchannel
	    / adjstate.camclock;
	double et = adjstate.exposure / 1000;
	// fvt is whatever remains of the requested frame period after the trigger delay and the
	// exposure, floored at 0.
	double fvt = Math.max(0, (1/adjstate.framerate) - (adjstate.trt/adjstate.camclock) - et);

	Kxcdevinfo xcin = ((Kxclib) pxlib).getKxcdevinfo (getUnitID ());
	// For model codes 5, 8 and 6 with a revision below 0x08, the gap is capped at the active frame
	// time.
	if (xcin != null
	    && (xcin.s.model == 5
		|| xcin.s.model == 8
		|| xcin.s.model == 6)
	    && xcin.revlevel < 0x08) {
	    fvt = Math.min(fvt, avfvt);
	}

	// Without an external trigger, a gap shorter than the readout time shortens the encoded
	// exposure by the shortfall.
	if ((fvt < avfvt) && (adjstate.triginput == 'n'))  // if front blank
	    et -= avfvt - fvt;	// front blanking may occur, need to reduce s.s.
	// pbf/4 is integer division (2225/4 = 556 ticks), which sets the minimum exposure count.
	double iet = Math.max(adjstate.pbf / 4, et / basetime); // "min period" case
	// The rate is recomputed from what will actually be encoded. It is the value saved to adjstate
	// and used for vbfields.
	adjstate.framerate = 1 / (Math.max(avfvt, fvt) + adjstate.trt/adjstate.camclock + iet*basetime);
	double oet = fvt / basetime;

	int scal = 0;
	final int maxticks = 0xFFFF;
	final int minticks = 4;
	// halve the tick counts until they fit, raising the time scale
	while (scal < 0x7 && ((int) iet > maxticks || (int) oet > maxticks)) {
	    iet /= 2;
	    oet /= 2;
	    scal++;
	}
	// If seven halvings were not enough, the scale stays at 7 and both counts are capped at
	// 0xFFFF.
	if (scal >= 0x7) {
	    scal = 0x7;
	    iet = Math.min(iet, maxticks);
	    oet = Math.min(oet, maxticks);
	}
  
	// The floor of 1 keeps both counts nonzero even for very short times.
	iet = Math.max(1, iet-minticks);	// units = 4/25MHz = 160ns
 	oet = Math.max(1, oet);		// units = 4/25MHz = 160ns

	// Each count is at most 0xFFFF, so it fills only the upper 16 bits. Bits 7–9 carry the shared
	// scale.
	card.initialargs[1] |= ((int) iet) << 16;
	card.initialargs[0] |= scal << 7;
	card.initialargs[0] |= ((int) oet) << 16;

	// The rate is kept in hundredths of a hertz. For example, 40 Hz gives vbfields 4000 over
	// vbsecs 100.
	form.pxform.vbfields = (int)(100*adjstate.framerate);	// Hz
	form.pxform.vbsecs = 100;    // [vbfields / vbsecs] = Hz

	// The timeout is twice the frame period in tenths of a second, rounded up.
	form.timeout = 2* (int) Math.ceil (1000.0 / form.pxform.vbfields);

	// The trigger bits are written after the timing bits so that framemode sees the final bit
	// 0x01.
	switch (adjstate.triginput) {
	case 'n':
	    card.initialargs[0] &= ~0x01;
	    break;
	case '+':
	    card.initialargs[0] |= 0x01;
	    card.initialargs[0] &= ~0x10;
	    break;
	case '-':
	    card.initialargs[0] |= 0x01;
	    card.initialargs[0] |= 0x10;
	    break;
	}

	framemode (camstate, form, card);
    }

    /* Derive the frame trigger mode from the camera mode bits.
    */
    private void framemode (CameraState camstate,
			Jxcformat form, Jpxcamcard card) {
	// An enabled trigger in controlled single-shot mode gives 2, continuous controlled mode gives
	// 1, and other cases give 4. A cleared 0x4 (free run) always ends as 1.
	if ((card.initialargs[0] & 0x1) != 0
	    && (card.initialargs[0] & 0x2) == 0
	    && (card.initialargs[0] & 0x4) != 0)
	    form.pxform.periodic = 2;
	else if ((card.initialargs[0] & 0x2) != 0
		&& (card.initialargs[0] & 0x4) != 0)
	    form.pxform.periodic = 1;
	else form.pxform.periodic = 4;
	if ((card.initialargs[0] & 0x4) == 0)
	    form.pxform.periodic = 1;
    }

    /* This method is invoked by the MUI infrastructure every time the user changes something.
    ** We do some pre-processing, then pass the action back to super-code for further
    ** action.
    */

    @Override
    public void muiAction (Object src, Object var, Object extra) {
	// Only input widgets carry values to copy into adjstate; other sources go straight to
	// muiAction1.
	if (src instanceof MuiInput)
	    getMuiInput (src);
	super.muiAction1 (src, var);
    }
}
