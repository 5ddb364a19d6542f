/*
 * Builds a capture-adjust window for one unit in which trigger, frame rate and image-layout
 * widgets edit a PIXCIDXXSMD64K1MState, alongside an SMD64K1MControl panel that owns the camera
 * state and serial settings. The constructor clones per-unit state out of
 * PIXCIDXXSMD64K1MParms.keeper, builds and lays out the widgets, shows the window and installs
 * hooks. getMuiInput and setMuiInput copy values between widgets and adjstate, and setMuiDisable
 * enables widgets from the sync mode and trigger choices. The three conversion methods translate
 * between adjstate, the camera state and the PRINC, exsync and prin fields of
 * vidstate.xcdxxformat, sharing ratecalc and framemode. dispose stores the edited state back into
 * the keeper slot for this unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSMD64K1MAdjust2 extends XCAPCaptureAdjustPanel
			implements MuiInputee {
    /**
     * Working copy of the adjust settings; the constructor also assigns it to captadjparms, so the
     * base class sees the same object, and dispose stores a clone of it back in the keeper.
     */
    PIXCIDXXSMD64K1MState adjstate = null;
    SMD64K1MControl pan_camctrl;
		// Input controls:
		MuiDoxInput dox_mode;
	    MuiNumInput ni_framerate;
	    MuiNumInput ni_exposure;
	    MuiNumInput ni_trigerate;
		MuiListInput lst_triggerinput;
	    MuiListInput lst_pulsesource;
		MuiListInput lst_imagesperframe;
		MuiListInput lst_syncMode;
		/**
		 * Shows ni_framerate under key 102 or ni_trigerate under key 116 in a single layout slot;
		 * setMuiDisable picks which.
		 */
		MuiFlip flp_framerate;

		/**
		 * Outer card holding the Capt and Preset pages; card0 sits inside Capt with the Buf, Res
		 * and Trig pages.
		 */
		MuiCard card;
		MuiCard card0;

public
PIXCIDXXSMD64K1MAdjust2(MuiFrame owner, Kpxlib kpxlib, VideoImageObj
					videoimageobj, ImageVorkerVideo handlerCapture,
					int flags, int optionFlags, String title) {
	super(owner, kpxlib, videoimageobj, handlerCapture, true, flags);
	// Flag bit 1 forces a fresh camera state; otherwise the saved one is kept and is created only
	// if the slot is still null.
	if (((flags & 1) != 0) ||
	    (PIXCIDXXSMD64K1MParms.keeper.camstate[getUnitID()] == null))
	    PIXCIDXXSMD64K1MParms.keeper.camstate[getUnitID()] =
	    		new SMD64K1MState();
	// The saved adjust state is cloned, so edits here leave the keeper's object alone until
	// dispose stores a new clone.
	if (((flags & 1) == 0) &&
	    (PIXCIDXXSMD64K1MParms.keeper.adjstate[getUnitID()] != null))
	{
	    this.adjstate = (PIXCIDXXSMD64K1MState) PIXCIDXXSMD64K1MParms.keeper.
	    		adjstate[getUnitID()].clone();
	    this.captadjparms = this.adjstate;
	}
	else
	    this.captadjparms = this.adjstate = new PIXCIDXXSMD64K1MState();
	// Flag bit 4 resets the serial parameters; unlike the two states, this object is passed
	// uncloned to the control panel below.
	if (((flags & 4) != 0) ||
	    (PIXCIDXXSMD64K1MParms.keeper.rs232parm[getUnitID()] == null))
	    PIXCIDXXSMD64K1MParms.keeper.rs232parm[getUnitID()] =
	    		new RS232SerialControlParms();
	this.camstate = (SMD64K1MState) PIXCIDXXSMD64K1MParms.keeper.
			camstate[getUnitID()].clone();

	MoiFrases frases = new MoiFrases(getClass());

	// Flag bit 0x40 turns on NOSHOWANDTELL for the control panel.
	this.camctrl = this.pan_camctrl = new
	    SMD64K1MControl(this, (SMD64K1MState) this.camstate,
	    		PIXCIDXXSMD64K1MParms.keeper.rs232parm[getUnitID()],
				"64K1M", title, (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

//CNTRLs
	this.lst_syncMode = new MuiListInput(this,
			new RefIntVar(((SMD64K1MState) this.camstate).syncMode),
			frases, "Camera Sync Mode", MuiStyle1.intWidth, true,
			32);
	// Bound to the camera state's syncMode, with 102 for Free Run and 101 for External; muiAction
	// forwards changes to the control panel's own sync list.
	this.lst_syncMode.addItem(frases, "Free Run",
			102);
	this.lst_syncMode.addItem(frases, "External",
			101);
	this.lst_syncMode.fixVar();
	this.lst_syncMode.setTip(frases,
			"Camera's operating mode; a duplicate of the Sync Mode" +
			" control for convenience. See the Dalsa (SMD) camera's" +
			" manual for more information.");

	// Stores 98 in extpulse for a trigger routed through the board, or 117 for one wired to the
	// camera's Trig. In.
	this.lst_pulsesource = new MuiListInput(this,
	    new RefIntVar(this.adjstate.extpulse), frases,
	    "Ext. Trig. Connection",
	    "External Trigger Connection", MuiStyle1.intWidth, true, 32);
	this.lst_pulsesource.addItem(frases, "Via " + kpxlib.getBoardName(),
	    "Via PIXCI\u00ae", 98);
	this.lst_pulsesource.addItem(frases, "Camera 'Trig. In'",
	    117);
	this.lst_pulsesource.fixVar();
	this.lst_pulsesource.setTip(frases,
	    "When the camera is in External Sync mode," +
		" the external trigger can be connected directly" +
		" to the Trigger In SMA connector on the back panel of the camera," +
		" or to the " + kpxlib.getBoardNameAndNoun() +
		" which in turn is connected to the Trigger In." +
		" The latter provides more flexibility and features;" +
		" the former reduces the trigger delay when the camera is far" +
		" away from the " + kpxlib.getBoardNameAndNoun() + ".");

	// Stores 115 in trigmode for Single Shot and 99 for Continuous.
	this.dox_mode = new MuiDoxInput(this,
	    new RefIntVar(this.adjstate.trigmode),
	    -1, true, 131072);
	this.dox_mode.add(frases, "Single Shot",
	    115, true);
	this.dox_mode.add(frases, "Continuous",
	    99, true);
	this.dox_mode.fixVar();
	this.dox_mode.setTip(frases,
	    "In camera modes where initiation of each exposure is" +
	    " controlled externally (to the camera)," +
	    " whether the imaging board is to continuously generate" +
	    " periodic exposure pulses.");

	// Stores 110 in triginput for None, 43 for Rising Edge and 45 for Falling Edge.
	this.lst_triggerinput = new MuiListInput(this,
	    new RefIntVar(this.adjstate.triginput), frases,
	    "Trigger Input",
	    MuiStyle1.intWidth, true, 32);
	this.lst_triggerinput.addItem(frases, "None",
	    110);
	this.lst_triggerinput.addItem(frases, "Rising Edge",
	    43);
	this.lst_triggerinput.addItem(frases, "Falling Edge",
	    45);
	this.lst_triggerinput.fixVar();
	this.lst_triggerinput.setTip(frases,
	    "In camera modes where initiation of each exposure is" +
	    " controlled externally (to the camera)," +
	    " how each single exposure is to be triggered:" +
	    " By clicking Snap (no external trigger)," +
	    " the rising edge of an external trigger, or" +
	    " the falling edge of an external trigger.");

	// Both rate inputs start with the range 0.01 to 250; setConstraints later narrows the top to
	// adjstate.maxfr.
	this.ni_framerate = new MuiNumInput(this, frases,
	    "Controlled Frame Rate", null,
	    new RefDblVar(this.adjstate.framerate),
	    new MoiConstraintDblFreq(0.01, 250.),
	    new MoiStrDblFreq(102, 3,
	    	MuiStyle1.intWidth, 786438,
	    	262144, 262144),
	    new MoiIncDecDbl(1.), MuiStyle1.intWidth, -1069481952);
	this.ni_framerate.setTip(frases,
	    "In camera modes where the initiation of each exposure" +
	    " is controlled externally (to the camera)" +
	    " and where the imaging board is generating" +
	    " periodic exposure pulses," +
	    " the period, or rate, of the exposure pulses.");

	this.ni_trigerate = new MuiNumInput(this, frases,
	    "Min. Retrigger Period", null,
	    new RefDblVar(this.adjstate.framerate),
	    new MoiConstraintDblFreq(0.01, 250.),
	    new MoiStrDblFreq(102, 3,
	    	MuiStyle1.intWidth, 786528,
	    	64, 262144),
	    new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
	this.ni_trigerate.setTip(frases,
	    "The minimum period after application of one trigger" +
	    " during which any additional triggers are ignored.");

	// The upper bound is 65536 * 4 * 128 / 25000, about 1342.18.
	this.ni_exposure = new MuiNumInput(this, frases,
	    "Controlled Exposure", null, new RefDblVar(this.adjstate.exposure),
	    new MoiConstraintDblTime(0.0128,
				    Math.pow(2., 16.) * 4. * Math.pow(2., 7.)
					/ 25000.),
	    new MoiStrDblTime(102, 3,
	      MuiStyle1.intWidth, 7, 2, 2),
	    new MoiIncDecDbl(0.01), MuiStyle1.intWidth,
	    -1069481952);
	this.ni_exposure.setTip(frases,
	    "In camera modes where the duration of each exposure" +
	    " is controlled externally (to the camera)" +
	    " and by the imaging board," +
	    " the duration of the exposure pulses.");

	// The value chosen here decides, in widgetsToCameraAndFormat, whether mt.arg[0] is set to 20
	// (for 17) or 9 (for 1).
	this.lst_imagesperframe = new MuiListInput(this,
			new RefIntVar(this.adjstate.imagesperframe), frases,
			"Images per Frame", MuiStyle1.intWidth, true,
			32);
	this.lst_imagesperframe.addItem(frases, "1  (1024x1024)", 1);
	this.lst_imagesperframe.addItem(frases, "17  (245x252)",
			17);
	this.lst_imagesperframe.fixVar();
	this.lst_imagesperframe.setTip(frases,
			"For '1': Show each 1024x1024 image as output by camera as" +
			" a mosaic of 17 images. For '17': Show each 245x252 image as" +
			" exposed by camera individually.");

		// Frame rate and retrigger period share one place in the layout:
		this.flp_framerate = new MuiFlip();
		this.flp_framerate.addFlip(102,
			this.ni_framerate);
		this.flp_framerate.addFlip(116,
			this.ni_trigerate);

//ASSEMBLY
	this.getMuiInput(null);
	this.setMuiDisable(this.camstate);

	// Rows stack top to bottom in the order added; the last one gets extra vertical insets.
	MuiBoxN trigBox = new MuiBoxN(frases, "Trigger",
			new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(trigBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, this.lst_syncMode);
	AwtX.gridBagAdd(trigBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, this.lst_pulsesource);
	AwtX.gridBagAdd(trigBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, this.flp_framerate);
	AwtX.gridBagAdd(trigBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, this.ni_exposure);
	AwtX.gridBagAdd(trigBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, this.lst_triggerinput);
	AwtX.gridBagAdd(trigBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, this.dox_mode,
			MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN resBox = new MuiBoxN(frases, "Resolution",
			new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, this.lst_imagesperframe);
	// The two area-of-interest buttons are fields inherited from the base class.
	AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			this.btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			this.btn_aoisub);

	this.card0 = new MuiCard(393216);
	this.card0.addCard(frases, "Buf", "Capt Buf", this.box_bufs);
	this.card0.addCard(frases, "Res", "Capt Res", resBox);
	this.card0.addCard(frases, "Trig", "Capt Trig", trigBox);

	this.card = new MuiCard(1310720);
	this.card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
	    new MuiBorderPanel(null, null, this.card0, null, this.box_live)));
	this.card.addCard(frases, "Preset", this.pan_saved);

	this.swingSetLayout(new BorderLayout());
    this.swingAdd(BorderLayout.CENTER, new MuiBox1(title, pan_camctrl));
	// The title is the board name when no video object was given; otherwise it is the model name
	// configured for that unit.
	this.swingAdd(BorderLayout.WEST, new MuiBox1(videoimageobj == null ?
	    kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel
		(videoimageobj.getUnitID()), true), this.card));

	// Packs and shows the window before setHooks is called.
	this.pack();
	setVisible(true);
	super.setHooks();
}

public void
    dispose() {
    // Writes the control panel's current state into this unit's keeper slots; if the camera state
    // is not an SMD64K1MState, the cast fails and the previous entry stays.
    if (this.pan_camctrl != null) {
	try {
	    PIXCIDXXSMD64K1MParms.keeper.camstate[getUnitID()] =
	    	(SMD64K1MState) this.pan_camctrl.getCameraState();
	} catch (ClassCastException e) {
	}
	PIXCIDXXSMD64K1MParms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)
	    this.pan_camctrl.getRS232Parms();
	PIXCIDXXSMD64K1MParms.keeper.adjstate[getUnitID()] = (PIXCIDXXSMD64K1MState)
	    this.adjstate.clone();
    }
    if (this.pan_camctrl != null)
        this.pan_camctrl.dispose();
    super.dispose();
}

public static int
    getAdjustPanelType() {
        return TYPECAMERACUSTOM;
}

/**
 * With a null argument every widget is read; otherwise the two rate inputs are read only when they
 * are the source. Both write framerate, so with null the retrigger value, read last, is the one
 * kept.
 */
void
    getMuiInput(Object whichinput) {
      this.adjstate.imagesperframe = this.lst_imagesperframe.getTheVar().get();
      this.adjstate.trigmode = this.dox_mode.getTheVar().get();
      this.adjstate.triginput = this.lst_triggerinput.getTheVar().get();
      this.adjstate.extpulse = this.lst_pulsesource.getTheVar().get();
      this.adjstate.exposure = ((RefDbl) this.ni_exposure.getTheVar()).get();
      if ((whichinput == null) || (whichinput == this.ni_framerate))
	this.adjstate.framerate = ((RefDbl) this.ni_framerate.getTheVar()).get();
      if ((whichinput == null) || (whichinput == this.ni_trigerate))
	this.adjstate.framerate = ((RefDbl) this.ni_trigerate.getTheVar()).get();
      super.getMuiInput(whichinput);
}

/**
 * Pushes adjstate back into the widgets; framerate feeds both rate inputs, and the sync list is
 * taken from the camera state.
 */
void
      setMuiInput() {
	this.lst_imagesperframe.updateVar(this.adjstate.imagesperframe);
    this.dox_mode.updateVar(this.adjstate.trigmode);
    this.lst_triggerinput.updateVar(this.adjstate.triginput);
    this.lst_pulsesource.updateVar(this.adjstate.extpulse);
    this.ni_framerate.updateVar(this.adjstate.framerate);
    this.ni_trigerate.updateVar(this.adjstate.framerate);
    this.ni_exposure.updateVar(this.adjstate.exposure);
	this.lst_syncMode.updateVar(((SMD64K1MState) this.camstate).syncMode);
    super.setMuiInput();
}

/**
 * Enables widgets from the sync mode, the trigger source and the trigger input. It snapshots
 * earlier states so that any control that just became active brings up the Capt and Trig pages.
 */
void
    setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
	SMD64K1MState camstate1 = (SMD64K1MState) camstate;

	// The sync list is usable only while the control panel reports its channel open or offline.
	this.lst_syncMode.setActive(this.pan_camctrl.isChannelOpenOrOffline(), 0);

	boolean wasM = this.dox_mode.getActive();
	boolean wasF = this.ni_framerate.getActive();
	boolean wasE = this.ni_exposure.getActive();
	boolean wasT = this.lst_triggerinput.getActive();
	boolean wasR = this.ni_trigerate.getActive();

	// Only External sync (101) needs a trigger source.
	this.lst_pulsesource.setActive((camstate1.syncMode ==
			101), 0);
	this.dox_mode.setActive((camstate1.syncMode ==
			101) &&
			(this.adjstate.extpulse == 98), 0);
	// A free-running rate applies only with External sync through the board (98), in continuous
	// mode (99) and with no trigger input (110).
	this.ni_framerate.setActive((camstate1.syncMode ==
			101) &&
			(this.adjstate.extpulse == 98) &&
			(this.adjstate.trigmode == 99) &&
			(this.adjstate.triginput == 110), 0);
		// Exposure is derived from the camera's settings.
		this.ni_exposure.setActive(false, 0);
		this.lst_triggerinput.setActive((camstate1.syncMode ==
				101) &&
				(this.adjstate.extpulse == 98), 0);
		// The retrigger period applies when an edge (43 or 45) triggers capture through the board.
		this.ni_trigerate.setActive(((this.adjstate.triginput ==
				43) ||
				(this.adjstate.triginput == 45)) &&
				(this.adjstate.extpulse == 98), 0);
		// An edge trigger shows the retrigger period; otherwise the frame rate is shown.
		this.flp_framerate.setFlip(((this.adjstate.triginput ==
				43) ||
				(this.adjstate.triginput == 45)) ?
				116 :
				102);

	if ((!wasM && this.dox_mode.getActive()) ||
	    (!wasF && this.ni_framerate.getActive()) ||
	    (!wasE && this.ni_exposure.getActive()) ||
	    (!wasT && this.lst_triggerinput.getActive()) ||
	    (!wasR && this.ni_trigerate.getActive()))
		try {
			// card and card0 are null while the constructor's setMuiDisable call runs, because the
			// cards are built afterwards; IllegalArgumentException from setCard is ignored.
			if ((this.card != null) && (this.card0 != null)) {
				this.card.setCard("Capt");
				this.card0.setCard("Trig");
			}
		} catch (IllegalArgumentException e) {
		}

	super.setMuiDisable(camstate, vidstate);
}

void
      setConstraints(CameraState camstate, Kpxvidstate vidstate) {
	SMD64K1MState camstate1 = (SMD64K1MState) camstate;

// Caps both rate inputs at maxfr and clamps framerate into 0.01..maxfr. For example, with maxfr
// 33.37, a framerate of 50 becomes 33.37.
this.ni_framerate.setConstraintsAndFix(
    new MoiConstraintDblFreq(0.01, this.adjstate.maxfr));
this.ni_trigerate.setConstraintsAndFix(
    new MoiConstraintDblFreq(0.01, this.adjstate.maxfr));
this.adjstate.framerate = Math.min(this.adjstate.maxfr,
    Math.max(0.01, this.adjstate.framerate));
}

void
    formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
	SMD64K1MState camstate1 = (SMD64K1MState) camstate;

	// PRINC bit 2 set means continuous (99); clear means single shot (115).
	boolean external_vert = (vidstate.xcdxxformat.PRINC &
		2) == 0;
	if (!external_vert) {
		this.adjstate.trigmode = 99;
	} else {
		this.adjstate.trigmode = 115;
	}

	// Frame rate from the exposure and readout counts,
	// each scaled by the clock page divider.

	double clkfreq = 512. / this.adjstate.camclock;
	int exsyncnt = vidstate.xcdxxformat.exsync & 0xFFFF;
	int prinexcnt = vidstate.xcdxxformat.prin & 0xFFFF;
	int pagecnt = (vidstate.xcdxxformat.PRINC &
	    0x380) >>
	    7;

	double tec = exsyncnt * clkfreq * Math.pow(2, pagecnt);
	double trc = prinexcnt * clkfreq * Math.pow(2, pagecnt);

	this.adjstate.framerate = 1. / (tec + trc);

	// Bit 0 marks a trigger input and bit 0x10 marks the falling edge, matching the switch in
	// widgetsToCameraAndFormat.
	switch (vidstate.xcdxxformat.PRINC & 0x11) {
	case 0:
	case 16:
		this.adjstate.triginput = 110;
		break;
	case 1:
		this.adjstate.triginput = 43;
		break;
	case 17:
		this.adjstate.triginput = 45;
		break;
	default:
		break;
	}

	this.framemode(camstate, vidstate);

	this.adjstate.imagesperframe = vidstate.vidformat.imagesperframe;

	super.formatToCameraAndWidgets(camstate, vidstate);
}

void
      cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
	SMD64K1MState camstate1 = (SMD64K1MState) camstate;

	// Exposure is 17 integration periods plus one pause period. maxfr treats it as milliseconds:
	// integration 1 and pause 0 give 17 ms, so maxfr is about 58.82.
	this.adjstate.exposure = 17. *
	    camstate1.integrationPeriod + camstate1.pausePeriod;
	this.adjstate.maxfr = 1000. / this.adjstate.exposure;

	// Outside External sync, board triggering is reset to none and single shot, with PRINC bits 0
	// and 1 cleared.
	if (camstate1.syncMode != 101) {
			this.adjstate.triginput = 110;
			this.adjstate.trigmode = 115;
			vidstate.xcdxxformat.PRINC &= ~3;
			this.adjstate.extpulse = 98;
		}

		// ratecalc must run first, because framemode reads the PRINC bit 4 that ratecalc sets or
		// clears.
		this.ratecalc(camstate, vidstate);
	this.framemode(camstate, vidstate);

	super.cameraToFormatAndWidgets(camstate, vidstate);
}

void
    widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
				Object whichwidget) {
	SMD64K1MState camstate1 = (SMD64K1MState) camstate;

	this.adjstate.exposure = 17. *
	    camstate1.integrationPeriod + camstate1.pausePeriod;

		// PRINC is rebuilt from zero so stale bits from the last format cannot survive; bit 4 is
		// the internal default that ratecalc clears for board-driven External sync.
		vidstate.xcdxxformat.PRINC = 0;

		vidstate.xcdxxformat.PRINC |= 4;

		// Trigger wired to the camera: no board trigger, single shot:
		if (this.adjstate.extpulse == 117) {
			this.adjstate.triginput = 110;
			this.adjstate.trigmode = 115;
			vidstate.xcdxxformat.PRINC &= ~3;
		}

		// A trigger input forces continuous:
		if (this.adjstate.triginput != 110)
		this.adjstate.trigmode = 99;

		// Enable continuous capture if selected by user:
		if (this.adjstate.trigmode == 99)
		vidstate.xcdxxformat.PRINC |= 2;

	// Frame rate could be inversely frame rate or trigger delay:
		this.ratecalc(camstate, vidstate);

		// For an edge, bit 0 is set and bit 0x10 selects falling (45) or rising (43); None clears
		// bit 0.
		switch (this.adjstate.triginput) {
	  case 43:
		vidstate.xcdxxformat.PRINC |= 1;
		vidstate.xcdxxformat.PRINC &= ~0x10;
	break;
	  case 45:
		vidstate.xcdxxformat.PRINC |= 1;
		vidstate.xcdxxformat.PRINC |= 0x10;
	break;
	  case 110:
		vidstate.xcdxxformat.PRINC &= ~1;
	break;
	  default:
	break;
	}

	// Runs after every PRINC bit is final, because the periodicity is read from them.
	this.framemode(camstate, vidstate);

	vidstate.vidformat.imagesperframe = this.adjstate.imagesperframe;
	// Both layouts use voffset 12; only mt.arg[0] differs.
	if (this.adjstate.imagesperframe == 17) {
		vidstate.vidimage.mt.arg[0] = 20;
	vidstate.vidformat.is.voffset = 12;
	} else {
		vidstate.vidimage.mt.arg[0] = 9;
	vidstate.vidformat.is.voffset = 12;
	}

	super.widgetsToCameraAndFormat(camstate, vidstate, whichwidget);
}

// Sets the field periodicity from the trigger bits of PRINC.
private void
	framemode(CameraState camstate, Kpxvidstate vidstate) {
	// Bit 4 always yields 1. Otherwise, bit 0 without bit 1 yields 2, bit 1 yields 1, and neither
	// bit yields 4.
	if (((vidstate.xcdxxformat.PRINC & 1) !=
			0) && ((vidstate.xcdxxformat.PRINC & 2) == 0) &&
			((vidstate.xcdxxformat.PRINC & 4) == 0)) {
		vidstate.vidformat.is.fieldperiodicity = 2;
		} else if (((vidstate.xcdxxformat.PRINC & 2) != 0) &&
			((vidstate.xcdxxformat.PRINC & 4) == 0)) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else {
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	if ((vidstate.xcdxxformat.PRINC & 4) != 0) {
		vidstate.vidformat.is.fieldperiodicity = 1;
	}
}

/**
 * Converts exposure and frame rate into 16-bit counts of 512-clock lines. It resets the page bits,
 * prin and exsync first, and leaves both counts at 1 when the board is not driving the timing.
 */
private void
	ratecalc(CameraState camstate, Kpxvidstate vidstate) {
	SMD64K1MState camstate1 = (SMD64K1MState) camstate;

	// Always overwrite field values:
	vidstate.xcdxxformat.PRINC &= ~0x380;
	vidstate.xcdxxformat.prin &= ~0xFFFF;
	vidstate.xcdxxformat.EXSYNC &= ~0;
	vidstate.xcdxxformat.exsync &= ~0xFFFF;
		// Defaults, for internally generated:
		vidstate.xcdxxformat.PRINC |= 4;
		double exposecnt = 1.;
		double tcr = 1.;

	// Calc frame period:
	int pagecnt = 0;
	if (camstate1.syncMode == 101 &&
			this.adjstate.extpulse != 117) {
				vidstate.xcdxxformat.PRINC &= ~4;

				this.adjstate.framerate = Math.min(this.adjstate.framerate,
						this.adjstate.maxfr);
				double linetime = 512. / this.adjstate.camclock;
				double exposesecs = this.adjstate.exposure / 1000.;
				this.adjstate.frametime = 1. / this.adjstate.framerate;
				exposecnt = exposesecs / linetime;
				double gapcnt = this.adjstate.frametime / linetime - exposecnt;
				if (gapcnt < this.adjstate.fval / linetime)
					gapcnt = this.adjstate.fval / linetime;
				tcr = Math.max(1., gapcnt);
				this.adjstate.frametime = (tcr + exposecnt) * linetime;
				// Halve the counts until they fit in 16 bits:
				while (pagecnt <= 7 && ((int) exposecnt > 65535 ||
						(int) tcr > 65535)) {
								exposecnt /= 2;
								tcr /= 2;
								pagecnt++;
				}
				if (pagecnt >= 8) {
								pagecnt = 7;
								exposecnt = Math.min(exposecnt, 65535.);
								tcr = Math.min(tcr, 65535.);
			}
				vidstate.xcdxxformat.PRINC |= pagecnt << 7;
		}

	// Neither count may be below 1.
	exposecnt = Math.max(1., exposecnt);
	tcr = Math.max(1., tcr);

	// The short cast keeps the low 16 bits, so 65535 is stored as -1; formatToCameraAndWidgets
	// masks with 0xFFFF to read it back as 65535.
	vidstate.xcdxxformat.exsync = (short) (int) exposecnt;
	vidstate.xcdxxformat.prin = (short) (int) tcr;
	}

public void
    muiAction(Object source, Object key, Object extra) {
	// Sync changes go to the control panel's own sync list and its muiAction, then return without
	// reaching the base handler.
	if (source == this.lst_syncMode) {
		this.pan_camctrl.lst_syncMode.updateVar(this.lst_syncMode.getTheVar().
				get());
		this.pan_camctrl.muiAction(this.pan_camctrl.lst_syncMode, null);
		return;
	}
	// Any other input is read alone into adjstate before the base handler runs.
	if (source instanceof MuiInput) this.getMuiInput(source);
	super.muiAction1(source, key);	
}
}
