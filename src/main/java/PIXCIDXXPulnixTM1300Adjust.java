/*
 * Builds a capture adjustment window for one frame grabber unit and translates between three forms
 * of the same settings: the widget values held in adjstate, the camera state owned by the serial
 * control panel, and the two card initial argument words plus the capture format.
 * widgetsToCameraAndFormat encodes widget choices into those words, while formatToCameraAndWidgets
 * and cameraToFormatAndWidgets go the other way. All three end in framemode, and the first two
 * also use ratecalc, which packs exposure and period into 16-bit counts with a shared prescale.
 * Per-unit state lives in the shared keeper arrays: the constructor loads it and dispose stores it
 * back. Widget events reach getMuiInput through muiAction, and setMuiDisable decides which trigger
 * widgets are usable.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

// Capture adjustment panel for a PIXCI D/DX frame grabber with a
// Pulnix TM-1300 camera.
class PIXCIDXXPulnixTM1300Adjust extends XCAPCaptureAdjust2
		implements MuiInputee {
	/**
	 * Shared store whose camstate, adjstate and rs232parm arrays are indexed by getUnitID(), so
	 * settings outlive each panel instance.
	 */
	final PIXCIDXXPulnixTM1300Parms
			keeper = PIXCIDXXPulnixTM1300Parms.keeper;

	MuiNumInput      ni_exposure;
	MuiNumInput      ni_framerate;
	/**
	 * Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the
	 * two at a time.
	 */
	MuiNumInput      ni_trigerate;
	MuiListInput     lst_triginput;	// None, Rising, Falling
	MuiListInput	 lst_videomode;	// Integrating, Asynchronous, Normal
	MuiDoxInput	 dox_trigmode;	// Continuous, Single Shot
	MuiFlip		 flp_framerate;
	MuiStdBtn	 btn_std;

	/**
	 * Widget-level settings; the same object is also assigned to the base field captadjparms.
	 */
	PIXCIDXXPulnixTM1300State
			adjstate = null;
	PulnixTM1300Control
			pan_camctrl;

	/**
	 * card is the outer card set and card0 is nested inside its "Capt" page; setMuiDisable selects
	 * pages in both by name.
	 */
	MuiCard card, card0;

  public PIXCIDXXPulnixTM1300Adjust (MuiFrame window, Kpxlib kpxlib,
				VideoImageObj vimgobj,
				ImageVorkerVideo vorker,
				int flags, int submodel, String camtitle) {
    super (window, kpxlib, vimgobj, vorker, true, flags);
    this.camtitle = camtitle;
    // Flag 0x01, or no stored state for this unit, starts the camera from a new state.
    if ((flags & 0x01) != 0
			|| keeper.camstate[getUnitID()] == null) {
	keeper.camstate[getUnitID()] = new PulnixTM1300State ();
    }
    // Without flag 0x01, a clone() of the stored settings is used, and dispose writes it back.
    if ((flags & 0x01) != 0
			|| keeper.adjstate[getUnitID()] == null) {
	captadjparms = adjstate = new PIXCIDXXPulnixTM1300State ();
    } else {
	captadjparms = adjstate =
		(PIXCIDXXPulnixTM1300State)
		keeper.adjstate[getUnitID()].clone();
    }
    // Flag 0x04 replaces any stored serial parameters with new ones.
    if ((flags & 0x04) != 0
			|| keeper.rs232parm[getUnitID()] == null) {
	keeper.rs232parm[getUnitID()] = new RS232SerialControlParms ();
    }
    camstate = (PulnixTM1300State) keeper.camstate[getUnitID()].clone();
    // Flag 0x40 adds 0x2000 to the control's options; 0x4000 is always passed.
    camctrl
	= pan_camctrl
	= new PulnixTM1300Control (this,
			(PulnixTM1300State) camstate,
			keeper.rs232parm[getUnitID()],
			(((flags & 0x40) != 0) ?
				0x2000 : 0) |
			0x4000);

    MoiFrases frases = new MoiFrases (getClass());

    // Additional Acquisition Parameters
    lst_videomode = new MuiListInput (this, new RefIntVar (adjstate.videomode),
			frases, "Trigger Mode", MuiStyle.intWidth, true,
			32);
    // The item values 'n', 'a' and 'i' are what adjstate.videomode holds and what the conversion
    // methods compare against.
    lst_videomode.addItem (frases, "Normal", (int) 'n');
    lst_videomode.addItem (frases, "Asynchronous", (int) 'a');
    lst_videomode.addItem (frases, "Integrating", (int) 'i');
    lst_videomode.fixVar();
    dox_trigmode = new MuiDoxInput (this, new RefIntVar (adjstate.trigmode),
		-1, true,
		0x20000);
      dox_trigmode.addItem (frases, "Single Shot", (int) 's', true);
      dox_trigmode.addItem (frases, "Continuous", (int) 'c', true);
    dox_trigmode.fixVar();
    dox_trigmode.setTip (frases,
    	"In camera modes where initiation of each exposure is controlled "
	+ "externally (to the camera), whether the frame grabber is to "
	+ "continuously generate periodic exposure pulses.");
    lst_triginput = new MuiListInput (this, new RefIntVar (adjstate.triginput),
			frases, "Trigger Input", MuiStyle.intWidth, true,
			32);
    // The trigger input codes 'n', '+' and '-' select trigger bits 0 and 4 in
    // widgetsToCameraAndFormat.
    lst_triginput.addItem (frases, "None", (int) 'n');
    lst_triginput.addItem (frases, "Rising Edge", (int) '+');
    lst_triginput.addItem (frases, "Falling Edge", (int) '-');
    lst_triginput.fixVar();
    lst_triginput.setTip (frases,
    	"In camera modes where initiation of each exposure is "
	+ "controlled externally (to the camera), how each single "
	+ "exposure is to be triggered: By clicking Snap (no external "
	+ "trigger), the rising edge of an external trigger, "
	+ "or the falling edge of an external trigger.");
    ni_exposure = new MuiNumInput (this,
			frases, "Controlled Exposure", null,
			new RefDblVar (adjstate.exposure),
			new MoiConstraintDblTime (
					512/20e3,
					(1L << 16) * (1 << 7) * 512/20e3
				),
			new MoiStrDblTime (102, 3, MuiStyle.intWidth,
					15, 2, 2),
			new MoiIncDecDbl (1.0),
			MuiStyle.intWidth, -1069481952);
    ni_exposure.setTip (frases,
    	"In camera modes where the duration of each exposure is "
	+ "controlled externally (to the camera) and by the frame "
	+ "grabber, the duration of the exposure pulses."
	);
    ni_framerate = new MuiNumInput (this, frases,
			"Controlled Frame Rate", null,
			new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (1/200.0, 11.9),
			new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
				786438, 262144, 262144),
			new MoiIncDecDbl (1.0, 1.0, 5, 4),
			MuiStyle.intWidth, -1069481952);
    ni_framerate.setTip (frases,
    	"In camera modes where the initiation of each exposure is "
	+ "controlled externally (to the camera) and where "
	+ "the frame grabber is generating periodic exposure pulses, "
	+ "the period, or rate, of the exposure pulses."
	);
    // Same variable and constraint as ni_framerate but different display settings, so both widgets
    // show one value in two forms.
    ni_trigerate = new MuiNumInput (this, frases,
			"Min. Retrigger Period", null,
			new RefDblVar (adjstate.framerate),
			new MoiConstraintDblFreq (1/200.0, 11.9),
			new MoiStrDblFreq (102, 3, MuiStyle.intWidth,
				786528, 32, 262144),
			new MoiIncDecDbl (1.0, 1.0, 5, 4),
			MuiStyle.intWidth, -1069481952);
    ni_trigerate.setTip (frases,
    	"The minimum period after application of one trigger during which "
	+ "any additional triggers to the frame grabber are ignored."
	);
    btn_std = new MuiStdBtn (this,
				0x400000, 64);
    flp_framerate = new MuiFlip ();
    flp_framerate.addFlip ('f', ni_framerate);
    flp_framerate.addFlip ('t', ni_trigerate);
    // A null callerID reads every widget, including both rate widgets, into adjstate before
    // activity is decided.
    getMuiInput(null);
    setMuiDisable (camstate);

    // Now assemble all the custom stuff into Panels, etc.
    box_trig = new MuiBoxN (frases, "Trigger", 
				new GridBagLayout(), 0x340000);
      AwtX.gridBagAdd (box_trig,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_exposure);
      AwtX.gridBagAdd (box_trig,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			flp_framerate);
      AwtX.gridBagAdd (box_trig,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			lst_triginput);
      // The video mode list is placed only when XXAP.okObscureEPIX() returns true; otherwise it is
      // still built and updated but not shown.
      if (XXAP.okObscureEPIX()) {
        AwtX.gridBagAdd (box_trig,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			lst_videomode);
	}
      AwtX.gridBagAdd (box_trig,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets (50));
    MuiBoxN resBox = new MuiBoxN (frases, "Resolution", 
				new GridBagLayout(), 0x340000);
      AwtX.gridBagAdd (resBox,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd (resBox,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoisub);
    card0 = new MuiCard (0x60000);
      card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
      card0.addCard (frases, "Res", "Capt Res", resBox);
      card0.addCard (frases, "Trig", "Capt Trig", box_trig);
    card = new MuiCard (0x140000);

    // Additional Control Settings
    card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture",
				new MuiBorderPanel (null, null, card0, null, box_live)));
      card.addCard (frases, "Preset", pan_saved);

	// The left box is titled with the board name, or with the configured model name when a video
	// image object is given.
	swingSetLayout (new BorderLayout());
      swingAdd (BorderLayout.WEST, new MuiBox1 (
      ((vimgobj == null) ?
		kpxlib.getBoardName() :
		kpxlib.modelName (kpxlib.getConfModel (vimgobj.getUnitID()), true)),
		card));
      swingAdd (BorderLayout.CENTER, new MuiBox1 (
		camtitle,
		new MuiBorderPanel (null, null, pan_camctrl, null,
			new MuiBorderPanel (null, null,
			    new MuiBox1 (pan_camctrl.getActivityCanvas()),
			    new MuiBox1 (btn_std),
			    null))
		));
    pack();
    setDefaultLocation();
    setVisible (true);
    // With flag 0x40 the base hooks are not set here; the setHooks override then runs showAndTell
    // before calling the base.
    if ((flags & 0x40) == 0) {
	super.setHooks();
    }
  }
  protected void setHooks() {
    if ((_options & 0x40) != 0
	    && pan_camctrl instanceof PulnixTM1300Control) {
	pan_camctrl.showAndTell();
    }
    super.setHooks();
  }
  public void dispose() {
    if (pan_camctrl != null) {
	// A camera state of another type is not stored, and the previous entry is kept.
	try {
	    keeper.camstate[getUnitID()]
			= (PulnixTM1300State) pan_camctrl.getCameraState();
	} catch (ClassCastException ex) {
	}
	keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
	// Stores a clone() so the next panel for this unit starts from these settings unless flag 0x01
	// is given.
	keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM1300State) adjstate.clone();
    }
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
  }
  public static int getAdjustPanelType () {
	return (TYPECAMERACUSTOM);
  }

  //-----------------------------------------------------------------
  // PANEL AND MUI CALLBACKS
  //-----------------------------------------------------------------

  
  protected void snapExsyncParameters (
			RefString ret,
			Object[] args
		) {
    // Parameter snapshots for this callback are taken from the trigger box.
    snapParameters (ret, args, box_trig);
  }

  //-----------------------------------------------------------------
  // PREFERENCE MANAGEMENT
  //-----------------------------------------------------------------

  /* take user input from GUI into adjstate.
     Only the frame rate widget named by callerID is read,
     or both of them if callerID is null.
   */
  void getMuiInput (Object callerID) {
    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.videomode = lst_videomode.getTheVar().get();
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    // Both rate widgets write the same field; with a null callerID ni_trigerate is read last, so
    // its value wins.
    if ((callerID == null || callerID == ni_framerate)) {
      adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    }
    if ((callerID == null || callerID == ni_trigerate)) {
      adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
    }
    super.getMuiInput (callerID);
  }

  // Spin the dials to match current camera and format parameters.
  void setMuiInput () {
    ni_exposure.updateVar (adjstate.exposure);
    ni_framerate.updateVar (adjstate.framerate);
    ni_trigerate.updateVar (adjstate.framerate);
    lst_triginput.updateVar (adjstate.triginput);
    lst_videomode.updateVar (adjstate.videomode);
    dox_trigmode.updateVar (adjstate.trigmode);
    super.setMuiInput();
  }
  void setMuiConstraints (CameraState camstate,
		Jxcformat jxcf, Jpxcamcard jxcc, Jpxvidmode jxvm) {
    PulnixTM1300State tmstate = (PulnixTM1300State) camstate;
    super.setMuiConstraints (camstate, jxcf, jxcc, jxvm);
  }
  void setMuiDisable (CameraState camstate,
		Jxcformat jxcf, Jpxcamcard jxcc, Jpxvidmode jxvm) {
    PulnixTM1300State tmstate = (PulnixTM1300State) camstate;
    {
      boolean triginputWasActive, framerateWasActive, trigmodeWasActive, trigerateWasActive;
      triginputWasActive = lst_triginput.getActive();
      framerateWasActive = ni_framerate.getActive();
      trigmodeWasActive = dox_trigmode.getActive();
      trigerateWasActive = ni_trigerate.getActive();
      boolean channelOk;
      // The trigger widgets need the serial channel to be open or offline, and the camera to be in
      // async mode.
      channelOk = pan_camctrl.isChannelOpenOrOffline();
      lst_triginput.setActive (channelOk && tmstate.async, 0);
      // Frame rate is editable only with no external trigger and with the continuous bit (bit 1 of
      // initialargs[0]) set.
      ni_framerate.setActive (
		channelOk && tmstate.async
		&& adjstate.triginput == 'n'
		&& (jxcc.initialargs[0] & (1 << 1)) != 0,
		0);
      // Exposure and video mode are always inactive here.
      ni_exposure.setActive (false, 3);
      dox_trigmode.setActive (channelOk && tmstate.async, 0);
      lst_videomode.setActive (false, 3);
      // The retrigger period depends only on an edge trigger being chosen, not on the channel.
      ni_trigerate.setActive (
		adjstate.triginput == '+'
		|| adjstate.triginput == '-',
		0);
      flp_framerate.setFlip ((adjstate.triginput == '+'
			|| adjstate.triginput == '-') ?
			't' : 'f');
      // Show the trigger card when one of its widgets becomes active.
      if ((!triginputWasActive && lst_triginput.getActive())
			|| (!framerateWasActive && ni_framerate.getActive())
			|| (!trigmodeWasActive && dox_trigmode.getActive())
			|| (!trigerateWasActive && ni_trigerate.getActive())) {
	// An IllegalArgumentException from setCard is ignored, so failing to switch pages never blocks
	// the base update.
	try {
	  if (card != null && card0 != null) {
		card.setCard ("Capt");
		card0.setCard ("Trig");
	  }
	} catch (java.lang.IllegalArgumentException ex) {
	}
      }
    }
    super.setMuiDisable (camstate, jxcf, jxcc, jxvm);
  }

  //  Pull the individual fields of the camera parameters apart
  // to present them to the user in pleasant terms.
  void formatToCameraAndWidgets (CameraState camstate,
			Jxcformat jxcf, Jpxcamcard jxcc, Jpxvidmode jxvm,
			Jpxvidparm jxvp) {
    PulnixTM1300State tmstate = (PulnixTM1300State) camstate;
    // Bit 1 of word 0 means continuous pulses, and a clear bit means single shot.
    if ((jxcc.initialargs[0] & (1 << 1)) != 0) {
	adjstate.trigmode = 'c';
    } else {
	adjstate.trigmode = 's';
    }
    // Bit 3 set means normal shutter, so the camera is not in async mode.
    if ((jxcc.initialargs[0] & (1 << 3)) != 0) {	// normal shutter
	tmstate.async = false;
    } else {
	tmstate.async = true;
    }
    if ((jxcc.initialargs[0] & (1 << 14)) != 0) {	// integrating
	adjstate.videomode = 'i';
    }
    // Each count is 1024/20e6 = 5.12e-5 s, the same unit that ratecalc uses, so the decode matches
    // the encode.
    final double arate = 1024.0 / 20e6;
    // Bits 7..9 of word 0 hold the prescale power ps, and each count is scaled by 2^ps.
    int vlines = (jxcc.initialargs[1] >> 16) & 0xFFFF;
    int pixt = (jxcc.initialargs[0] >> 16) & 0xFFFF;
    int ps = (jxcc.initialargs[0] & (0x7 << 7)) >> 7;
    double vt = vlines * arate * Math.pow (2, ps);
    double pixt1 = pixt * arate * Math.pow (2, ps);
    // Example: ratecalc at 11.9 with ps 0 stores 6 and 1634, giving (6+1634)*5.12e-5 = 0.08397 s
    // and a frame rate of about 11.91.
    adjstate.framerate = 1 / (vt + pixt1);
    // The default is 1000/11.9, about 84.03 ms; it is kept when shutterpos is not a digit.
    adjstate.exposure = 1000 / 11.9;
    // shutterpos is a digit character. Async positions 1..9 give rising exposures and normal
    // positions 1..9 the reverse; position 0 uses the frame period in milliseconds.
    if (tmstate.async) {
	switch (tmstate.shutterpos - '0') {
	  case 0:
	    adjstate.exposure = 1000 / adjstate.framerate;
	    break;
	  case 1:
	    adjstate.exposure = 1.0 / 39;
	    break;
	  case 2:
	    adjstate.exposure = 1.0 / 9.5;
	    break;
	  case 3:
	    adjstate.exposure = 1.0 / 5.5;
	    break;
	  case 4:
	    adjstate.exposure = 1.0 / 3;
	    break;
	  case 5:
	    adjstate.exposure = 1.0 / 1.5;
	    break;
	  case 6:
	    adjstate.exposure = 2.5;
	    break;
	  case 7:
	    adjstate.exposure = 5.0;
	    break;
	  case 8:
	    adjstate.exposure = 10.0;
	    break;
	  case 9:
	    adjstate.exposure = 20.0;
	    break;
	  default:
	    break;
	}
    } else {
	switch (tmstate.shutterpos - '0') {
	  case 0:
	    adjstate.exposure = 1000 / adjstate.framerate;
	    break;
	  case 1:
	    adjstate.exposure = 20.0;
	    break;
	  case 2:
	    adjstate.exposure = 10.0;
	    break;
	  case 3:
	    adjstate.exposure = 5.0;
	    break;
	  case 4:
	    adjstate.exposure = 2.5;
	    break;
	  case 5:
	    adjstate.exposure = 1.0 / 1.5;
	    break;
	  case 6:
	    adjstate.exposure = 1.0 / 3;
	    break;
	  case 7:
	    adjstate.exposure = 1.0 / 5.5;
	    break;
	  case 8:
	    adjstate.exposure = 1.0 / 9.5;
	    break;
	  case 9:
	    adjstate.exposure = 1.0 / 39;
	    break;
	  default:
	    break;
	}
    }
    // In integrating mode at position '0', exposure comes from vt. Example: 1641 counts * 5.12e-5
    // s = 84.02 ms.
    if ((jxcc.initialargs[0] & (1 << 14)) != 0) {	// integrating
	if (tmstate.shutterpos == '0') {
	    adjstate.exposure = vt * 1000;
	}
    }
    // Periodic mode 1 with normal shutter and no integration means the camera runs at its fixed
    // 11.9 rate.
    if (jxcf.pxform.periodic == 1
			&& (jxcc.initialargs[0] & (1 << 14)) == 0
			&& (jxcc.initialargs[0] & (1 << 3)) != 0) {	// normal shutter
	adjstate.framerate = 11.9;
    }

    /* Look back at the board's settings to determine how we got here.
       Note that different camera settings can end up producing the
       same end result.  We recover only one of them.
     */
    switch (jxcc.initialargs[0] & ((1 << 4) | (1 << 0))) {
      case 0:
      case (1 << 4):
	adjstate.triginput = 'n';
	break;
      case (1 << 0):
	adjstate.triginput = '+';
	break;
      case (1 << 4) | (1 << 0):
	adjstate.triginput = '-';
	break;
    }

    // See how much we can agree with the frame grabber.
    framemode (camstate, jxcf, jxcc);
  }

  /* map camera settings into format settings and widgets.
   */
  void cameraToFormatAndWidgets (CameraState camstate,
			Jxcformat jxcf, Jpxcamcard jxcc, Jpxvidmode jxvm,
			Jpxvidparm jxvp) {
    PulnixTM1300State tmstate = (PulnixTM1300State) camstate;
    // An async camera keeps integrating mode.
    if (tmstate.async) {
	// An async camera keeps 'i' and otherwise becomes 'a'. A non-async one is forced to normal
	// mode, no trigger and single shot, with bits 0 and 1 cleared.
	if (adjstate.videomode != 'i') adjstate.videomode = 'a';
    } else {
	adjstate.videomode = 'n';
	adjstate.triginput = 'n';
	adjstate.trigmode = 's';
	jxcc.initialargs[0] &= ~(
		(1 << 0) | (1 << 1)
		);
    }
    // Integrating mode is kept only at shutter position '0'.
    if (adjstate.videomode == 'i'
		&& tmstate.shutterpos != '0') {
	// Integration requires fixed shutter.
	adjstate.videomode = 'n';
    }
    if (adjstate.videomode == 'i') {
	jxcc.initialargs[0] |= (1 << 3);
	jxcc.initialargs[0] |= (1 << 14);		// integrating
    }
    // ratecalc runs first because it sets bit 3 for a non-async camera, and framemode reads that
    // bit.
    ratecalc (camstate, jxcf, jxcc);
    framemode (camstate, jxcf, jxcc);
    // Bits 1 and 27 are set last: ratecalc's mask would clear bit 27, and periodic was already
    // chosen from bit 3.
    if (!tmstate.async) {
	jxcc.initialargs[0] |= (1 << 1);
	jxcc.initialargs[0] |= (1 << 27);
    }
  }

  /* map widget settings into camera and format settings.
   */
  void widgetsToCameraAndFormat (CameraState camstate,
			Jxcformat jxcf, Jpxcamcard jxcc, Jpxvidmode jxvm,
			Jpxvidparm jxvp, Object callerID) {
    PulnixTM1300State tmstate = (PulnixTM1300State) camstate;
    // Both words are rebuilt only from widget state, so earlier bits do not carry over.
    jxcc.initialargs[0] = jxcc.initialargs[1] = 0x0;

	jxcc.initialargs[0] |= (1 << 2);

      // An external trigger forces continuous mode, so bit 1 is set with it.
      if (adjstate.triginput != 'n') {
	adjstate.trigmode = 'c';
      }
      if (adjstate.trigmode == 'c') {
	jxcc.initialargs[0] |= (1 << 1);
      }
    // Editing the exposure resets the rate to 11.9 before the timing is recomputed.
    if (callerID == ni_exposure) {
      adjstate.framerate = 11.9;
    }
    // ratecalc keeps bits 0..2 and 4..6, so bits 1 and 2 survive; the trigger bits are set after
    // it.
    ratecalc (camstate, jxcf, jxcc);
    // '+' sets bit 0 with bit 4 clear and '-' sets both, the same pairs that
    // formatToCameraAndWidgets decodes.
    switch (adjstate.triginput) {
      case '+':
	jxcc.initialargs[0] |= (1 << 0);
	jxcc.initialargs[0] &= ~(1 << 4);
	break;
      case '-':
	jxcc.initialargs[0] |= (1 << 0);
	jxcc.initialargs[0] |= (1 << 4);
	break;
      case 'n':
	jxcc.initialargs[0] &= ~(1 << 0);
	break;
      default:
	break;
    }
    // Example: 11.9 gives 119 fields per 10 s and a timeout of 2*ceil(100/119) = 2. A rate of
    // 0.005 gives 0 fields, clamped to 1, so the timeout is 200.
    jxcf.pxform.vbfields = (int) (10 * adjstate.framerate);
    jxcf.pxform.vbsecs = 10;
    jxcf.timeout = 2*(int)
			Math.ceil(100.0 / Math.max(1, jxcf.pxform.vbfields));

    framemode (camstate, jxcf, jxcc);
  }

    // Choose the capture mode from the card's initial arguments.
    private void framemode (CameraState camstate, Jxcformat jxcf, Jpxcamcard jxcc) {
	// Triggered single shot gives periodic 2, continuous gives 1 and any other case gives 4; bit 3
	// then overrides to 1.
	if ((jxcc.initialargs[0] & (1 << 0)) != 0
			&& (jxcc.initialargs[0] & (1 << 1)) == 0
			&& (jxcc.initialargs[0] & (1 << 3)) == 0) {
		jxcf.pxform.periodic = 2;
	} else if ((jxcc.initialargs[0] & (1 << 1)) != 0
			&& (jxcc.initialargs[0] & (1 << 3)) == 0) {
		jxcf.pxform.periodic = 1;
	} else {
		jxcf.pxform.periodic = 4;
	}
	if ((jxcc.initialargs[0] & (1 << 3)) != 0) {
		jxcf.pxform.periodic = 1;
	}
    }
    // Compute exposure and rate timing and store it in the card's initial arguments.
    private void ratecalc (CameraState camstate, Jxcformat jxcf, Jpxcamcard jxcc) {
	PulnixTM1300State tmstate = (PulnixTM1300State) camstate;
	// 0xFC77 clears bits 3 and 7..9 and every bit above 15 in word 0; 0xFFFC clears bits 0, 1 and
	// the upper half of word 1.
	jxcc.initialargs[0] &= 0xFC77;
	jxcc.initialargs[1] &= 0xFFFC;
	double va = 1, pixt = 1;
	int ps = 0;
	if (tmstate.async) {
	    jxcc.initialargs[1] |= (1 << 0);
	    jxcc.initialargs[1] |= (1 << 1);
	    final double arate = 1024.0 / 20e6;
	    double texpos = (adjstate.exposure / 1000);
	    // The minimum exposure is 4/12400 s, about 0.000323 s.
	    double mintexpos = 4 * (1 / 12400.0);
	    if (adjstate.videomode == 'i') {
		// The step equals 1/11.9 s. Example: ceil(0.000323/0.0840) = 1, so mintexpos becomes
		// 0.0840 s.
		double step = 0.08403361344537814;

			// Round the exposure up to a whole multiple of the step.
		mintexpos = Math.ceil (mintexpos / step)
			* step;
		if (mintexpos < step) {
		    mintexpos = step;
		}
	    }
	    {
		// pixt is the minimum exposure in counts and va is the rest of the frame period. Example
		// at 11.9: pixt 6.3 and va 1634.97; with integration pixt 1641.28 and va below 0, clamped
		// to 0.
		pixt = mintexpos / arate;
		va = 1 / (arate * adjstate.framerate) - pixt;
		if (va < 0) va = 0;
		// Example: at 1/200 Hz va is about 3906244, and six halvings give 61035 with ps = 6.
		while ((ps < 0x7)
				&& ((int) pixt > 0xFFFF || (int) va > 0xFFFF)) {
		    // scale down until expressible in 16 bits
		    pixt /= 2.0;
		    va /= 2.0;
		    ++ps;
		}
		// At the largest prescale, values that still do not fit are clamped to 0xFFFF.
		if (ps >= 0x7) {
		    ps = 0x7;
		    if (pixt > 0xFFFF) pixt = 0xFFFF;
		    if (va > 0xFFFF) va = 0xFFFF;
		}
	    }
	} else {
	    // A non-async camera only sets bit 3 here, leaving pixt and va at 1 and ps at 0.
	    jxcc.initialargs[0] |= (1 << 3);	// normal shutter
	}
	// Each count is at least 1, so the negative-to-zero va of integrating mode is stored as 1.
	pixt = Math.max (pixt, 1.0);
	va = Math.max (va, 1.0);
	// Counts are truncated to int. pixt goes to the upper half of word 1 and va to the upper half
	// of word 0, which formatToCameraAndWidgets reads as vlines and pixt.
	jxcc.initialargs[1] |= ((int) pixt << 16);
	jxcc.initialargs[0] |= ((int) va << 16);
	jxcc.initialargs[0] |= (ps << 7);
    }

    public void muiAction (Object source, Object arg, Object extra) {
      synchronized (this) {
	if (source instanceof MuiDialog) {
	  // The info dialog reports its own closing; clearing the field makes the next click build a
	  // new one.
	  if (source == dlg_info) {
		dlg_info = null;
		return;
	  }
	}
      }
      if (source.equals(btn_std) && arg instanceof Integer) {
	switch (((Integer) arg).intValue()) {
	  // The standard button's info action re-shows an open dialog or builds a new one, under the
	  // same lock as the close path.
	  case 0x400000: {
		synchronized (this) {
		  if (dlg_info != null) {
			dlg_info.setVisible (true);
		  } else {
			dlg_info = MuiDialog.makeMuiDialog (
				getMuiWindow(),
				this, camtitle, false,
				0x64 |
				(XXAP.guiExplicitCloseButton() ? 512 : 0),
				new MuiScrollPanel (
				new PulnixTM1300Description()));
		  }
		}
		return;
	      }
	}
      }
      // Input widgets pass themselves as callerID, so only the rate widget that changed is read.
      if (source instanceof MuiInput) {
	getMuiInput (source);
      }
      super.muiAction1 (source, arg);
    }
  /**
   * Null whenever no info dialog is open.
   */
  MuiDialog dlg_info;
  String camtitle;
  /**
   * Also passed to snapParameters by snapExsyncParameters.
   */
  MuiBoxN box_trig;

}
