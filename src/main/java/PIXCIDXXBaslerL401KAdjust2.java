/*
 * Runs a capture-adjust window for a line camera and keeps three things in step: the on-screen
 * widgets (held in adjstate), the camera's own state (camstate, owned by the camera control panel
 * pan_camctrl), and the board's video format (Kpxvidstate). formatToCameraAndWidgets reads the
 * format and rewrites the widgets and camera state, while cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat write the format from the other two. ratecalc turns exposure and line
 * rate into the tick counts exsync and prin plus a power-of-two divisor in PRINC bits 7-9, and
 * formatToCameraAndWidgets inverts that. All three end by copying the control panel's serial
 * upload stream into the format. Per-unit state in PIXCIDXXBaslerL401KParms.keeper is cloned by
 * the constructor and written back by dispose.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL401KAdjust2 extends XCAPCaptureAdjustPanel
  implements MuiInputee {
  /**
   * submodel selects the rate limits, camera clock and camera name; model 14 alone changes the
   * horizontal offset in cameraToFormatAndWidgets.
   */
  int submodel, model;
  /**
   * Mirrors the camera control panel's own exposure-mode list; a change here is forwarded to that
   * list in muiAction rather than kept in adjstate.
   */
  MuiListInput lst_expMode;
  MuiNumInput ni_linerate, ni_exposure, ni_ydim;
  MuiListInput lst_triggerinput, lst_vertinput;
  /**
   * Widget-side state for this unit: trigger and V drive codes, line rate in Hz, exposure in
   * microseconds, lines per image and camclock.
   */
  PIXCIDXXBaslerL401KState adjstate = null;
  /**
   * Same object as the inherited camctrl, kept with its concrete type so its exposure-mode list
   * and upload methods can be reached.
   */
  BaslerL401KControl pan_camctrl;
  /**
   * Stay null until near the end of the constructor; setMuiDisable checks for this because it runs
   * earlier.
   */
  MuiCard mainCard, subCard;

  public PIXCIDXXBaslerL401KAdjust2 (MuiFrame owner, Kpxlib pxlib, VideoImageObj imgobj, ImageVorkerVideo imgvid,
                              int options, int model, int submodel, String title) {
    super (owner, pxlib, imgobj, imgvid, true, options);
    this.submodel = submodel;
    this.model = model;
    // Bit 0 of options forces a fresh camera state and ignores any saved adjust state. Bit 2
    // forces fresh serial parameters.
    if ((options&1) != 0 || PIXCIDXXBaslerL401KParms.keeper.camstate[getUnitID()] == null)
      PIXCIDXXBaslerL401KParms.keeper.camstate[getUnitID()] = new BaslerL401KState();
    // Works on a clone of the saved adjust state, so edits do not reach the keeper until dispose
    // stores them back.
    if ((options&1) == 0 &&
         PIXCIDXXBaslerL401KParms.keeper.adjstate[getUnitID()] != null)
      captadjparms = adjstate = (PIXCIDXXBaslerL401KState)PIXCIDXXBaslerL401KParms.keeper.adjstate[getUnitID()].clone();
    else
      captadjparms = adjstate = new PIXCIDXXBaslerL401KState();
    if ((options&4) != 0 || PIXCIDXXBaslerL401KParms.keeper.rs232parm[getUnitID()] == null)
      PIXCIDXXBaslerL401KParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    if ((options&4) != 0 || PIXCIDXXBaslerL401KParms.keeper.camlinkparm[getUnitID()] == null)
      PIXCIDXXBaslerL401KParms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms (imgobj!=null);
    if ((options&4) != 0 || PIXCIDXXBaslerL401KParms.keeper.clserparm[getUnitID()] == null)
      PIXCIDXXBaslerL401KParms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms ("EPX", 8);
    // The camera state is also a clone of the keeper's copy and is written back only in dispose.
    camstate = (BaslerL401KState)PIXCIDXXBaslerL401KParms.keeper.camstate[getUnitID()].clone();
    // Option bit 6 (0x40) passes NOSHOWANDTELL to the control panel; without a video object,
    // serial unit 0 is used.
    camctrl = pan_camctrl = new BaslerL401KControl (this, (BaslerL401KState)camstate, PIXCIDXXBaslerL401KParms.keeper.camlinkparm[getUnitID()], title, cameraName(submodel),
                                                 new KxclibCamLinkCOMSerialControl (pxlib, (imgobj!=null ? imgobj.getUnitID() : 0)), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    MoiFrases f = new MoiFrases(getClass());

    // Each mode is stored as a two-character code from IntX.CC: p/e for programmed or edge
    // exposure, f for free run, l/x forms for EXSYNC. The same codes are compared throughout this
    // class.
    lst_expMode = new MuiListInput (this, new RefIntVar(((BaslerL401KState)camstate).expMode), f, "Camera Exp. Mode", MuiStyle1.intWidth, true, 32);
    lst_expMode.addItem (f, "Free Run Prog.", IntX.CC ('p', 'f'));
    lst_expMode.addItem (f, "Free Run Edge",  IntX.CC ('e', 'f'));
    lst_expMode.addItem (f, "EXSYNC Level",   IntX.CC ('l', 'x'));
    lst_expMode.addItem (f, "EXSYNC Prog.",   IntX.CC ('p', 'x'));
    lst_expMode.addItem (f, "EXSYNC Edge",    IntX.CC ('e', 'x'));
    lst_expMode.fixVar();
    lst_expMode.setTip  (f, "Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Basler camera's manual for more information.");

    // Codes 'n', '+' and '-' select no H trigger, rising edge or falling edge;
    // widgetsToCameraAndFormat maps them to PRINC bits 0 and 4.
    lst_triggerinput = new MuiListInput (this, new RefIntVar(adjstate.triginput), f, "H Trigger Input", MuiStyle1.intWidth, true, 32);
    lst_triggerinput.addItem (f, "None",        (int)'n');
    lst_triggerinput.addItem (f, "Rising Edge", (int)'+');
    lst_triggerinput.addItem (f, "Falling Edge",(int)'-');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip  (f, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

    lst_vertinput = new MuiListInput (this, new RefIntVar(adjstate.vertinput), f, "V Drive", MuiStyle1.intWidth, true, 32);
    lst_vertinput.addItem (f, "Mastered",       (int)'m');
    lst_vertinput.addItem (f, "Slaved",         (int)'s');
    lst_vertinput.fixVar();
    lst_vertinput.setTip  (f, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");
	
	// These frequency limits are replaced per submodel in initModelAndWidgets, which must run
	// after this widget exists.
	ni_linerate = new MuiNumInput(this, f, "Controlled Line Rate", null, new RefDblVar(adjstate.linerate),
	                              new MoiConstraintDblFreq (0.003, 58000.00),
	                             new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
	                              new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
	                              -1069481952 );
	ni_linerate.setTip (f, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	// The limits are one clock tick and 65536 ticks at the largest divisor of 128; with a 30 MHz
	// clock and 4 clocks per tick, a tick is 4/30 µs ≈ 0.1333 µs, and the maximum is 65536 × 128 ×
	// 4/30 ≈ 1,118,481 µs.
	ni_exposure = new MuiNumInput (this, f, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
	                               new MoiConstraintDblTime (0.13333333333333333, 4 * Math.pow(2.0,7) * Math.pow(2.0,16) / 30),
	                               new MoiStrDblTime (102, 3,
	                                                  MuiStyle1.intWidth,
	                                                  7,
	                                                  1,
	                                                  1),
	                               new MoiIncDecDbl (10.0), MuiStyle1.intWidth,
	                               -1069481952);
	ni_exposure.setTip (f, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

	// Lines per image become the image height through vidres.y in widgetsToCameraAndFormat.
	ni_ydim = new MuiNumInput (this, f, "Lines per Image", null, new RefIntVar(adjstate.ydim),
	                           new MoiConstraintLong (1, Integer.MAX_VALUE), new MoiStrLong (10), new MoiIncDecLong (1), MuiStyle1.intWidth, 4259872);
	ni_ydim.setTip (f, "The number of consecutive camera lines that are collected and thus the height of the image.");

    // Order matters: limits and camclock are set first, then getMuiInput copies the widget values
    // into adjstate, and only then are widgets enabled or disabled.
    initModelAndWidgets();
    getMuiInput (null);
    // Runs before mainCard and subCard exist, so the tab switch inside setMuiDisable is skipped on
    // this first call.
    setMuiDisable (camstate);
	
    MuiBoxN trigbox = new MuiBoxN (f, "Timing & Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd (trigbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_expMode);
    AwtX.gridBagAdd (trigbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_linerate);
    AwtX.gridBagAdd (trigbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd (trigbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd (trigbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_vertinput);

    MuiBoxN resbox = new MuiBoxN (f, "Resolution", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd (resbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_ydim);

    // box_bufs, box_live and pan_saved come from the superclass and are laid out here beside this
    // class's own boxes.
    subCard = new MuiCard (393216);
    subCard.addCard  (f, "Buf",    "Capt Buf", box_bufs);
    subCard.addCard  (f, "Trig",   "Capt Trig", trigbox);
    subCard.addCard  (f, "Res",    "Capt Res", resbox);
    mainCard = new MuiCard (1310720);
    mainCard.addCard (f, "Capt",   new MuiBox1 (f, "Capture", new MuiBorderPanel (null, null, subCard, null, box_live)));
    mainCard.addCard (f, "Stamp",  new MuiBox1 (f, "Data Stamp", new AoiStampPanel(this, this, imgobj, imgvid)));
    mainCard.addCard (f, "Preset", pan_saved);
    swingSetLayout (new BorderLayout());
    swingAdd  ("Center", new MuiBox1 (title, pan_camctrl));
    swingAdd  ("West", new MuiBox1 (imgobj == null ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(imgobj.getUnitID()),true),
                                    mainCard));
    pack();
    setVisible (true);
    super.setHooks();
  }

  /**
   * Before closing, saves camera state, serial parameters and adjust state back to the keeper so
   * the next window for this unit starts from them.
   */
  public void dispose() {
    if (pan_camctrl != null) {
      
      // A camera state of another class is simply not saved.
      try {
        PIXCIDXXBaslerL401KParms.keeper.camstate[getUnitID()] = (BaslerL401KState)pan_camctrl.getCameraState();
      } catch (ClassCastException e) {}
      // The control panel returns one serial parameter object, stored only into the keeper slot
      // whose current object has the same runtime class name; the other two slots keep their
      // values.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXBaslerL401KParms.keeper.rs232parm[getUnitID()].getClass().getName()))
        PIXCIDXXBaslerL401KParms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXBaslerL401KParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
        PIXCIDXXBaslerL401KParms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXBaslerL401KParms.keeper.clserparm[getUnitID()].getClass().getName()))
        PIXCIDXXBaslerL401KParms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
      PIXCIDXXBaslerL401KParms.keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerL401KState)adjstate.clone();
    }

    // The control panel is disposed only after its state has been read above.
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
  }
  
  /**
   * Marks this panel as a custom camera adjust type.
   */
  public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

  /**
   * Copies each widget's current value into adjstate; the exposure mode is not copied because it
   * lives in the camera state.
   */
  void getMuiInput (Object param) {
    adjstate.triginput  = lst_triggerinput.getTheVar().get();
    adjstate.vertinput      = lst_vertinput.getTheVar().get();
    adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
    adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    adjstate.ydim     = ((RefInt)ni_ydim.getTheVar()).get();
    super.getMuiInput (param);
  }

  /**
   * Reverse of getMuiInput: pushes adjstate, and the exposure mode from camstate, back into the
   * widgets.
   */
  void setMuiInput() {
    lst_expMode.updateVar (((BaslerL401KState)camstate).expMode);
    ni_ydim.updateVar (adjstate.ydim);
    ni_linerate.updateVar (adjstate.linerate);
    ni_exposure.updateVar (adjstate.exposure);
    lst_triggerinput.updateVar (adjstate.triginput);
    lst_vertinput.updateVar (adjstate.vertinput);
    super.setMuiInput();
  }
  
  /**
   * Enables widgets by exposure mode and by whether the serial channel is open or the panel is
   * offline, and brings the trigger tab forward when any timing widget has just become active.
   */
  void setMuiDisable (CameraState camstate, Kpxvidstate vidstate) {
    BaslerL401KState cstate = (BaslerL401KState)camstate;
    lst_expMode.setActive ((pan_camctrl.isChannelOpenOrOffline()), 0);
    boolean curlinerate = ni_linerate.getActive(), curexposure = ni_exposure.getActive(),
        curtrigger = lst_triggerinput.getActive();
    boolean channelopen = pan_camctrl.isChannelOpenOrOffline();
    // Line rate is settable only without an H trigger and outside both free-run modes, where the
    // board generates the line period.
    ni_linerate.setActive (channelopen && adjstate.triginput == (int)'n' && cstate.expMode != IntX.CC ('p', 'f') && cstate.expMode != IntX.CC ('e', 'f'), 0);
    // Exposure is settable only in the two EXSYNC modes coded 'lx' and 'ex'.
    ni_exposure.setActive (channelopen && (cstate.expMode == IntX.CC ('l', 'x') || cstate.expMode == IntX.CC ('e', 'x')), 0);
    lst_triggerinput.setActive (channelopen && cstate.expMode != IntX.CC ('p', 'f') && cstate.expMode != IntX.CC ('e', 'f'), 0);
    // Compares with the states saved before the changes, so the tab switch happens only when a
    // widget goes from inactive to active, not on every call.
    if ((!curlinerate && ni_linerate.getActive()) || (!curexposure && ni_exposure.getActive()) || (!curtrigger && lst_triggerinput.getActive())) {
      // A missing card name is ignored rather than allowed to break the update.
      try { if (mainCard != null && subCard != null) { mainCard.setCard("Capt"); subCard.setCard("Trig"); } } catch (IllegalArgumentException ex) {}
    }
    super.setMuiDisable (camstate, vidstate);
  }

  /**
   * Sets per-submodel line-rate limits (7100 Hz or 14100 Hz) and a 30 MHz camera clock, which
   * gives ratecalc its 4/30 µs tick; any other submodel throws IllegalArgumentException and stops
   * construction.
   */
  private void initModelAndWidgets() {
    switch (submodel) {
      case 2367:
        ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (0.13333333333333333,
                                                                    Math.pow(2.0,16) * Math.pow(2.0,7) * 4 / 30));
        ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq (0.001, 7100));
        adjstate.camclock = 30e6;
        break;
      case 2368:
        ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (0.13333333333333333,
                                                                    Math.pow(2.0,16) * Math.pow(2.0,7) * 4 / 30));
        ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq (0.001, 14100));
        adjstate.camclock = 30e6;
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Any input widget first refreshes adjstate; a change to the mirrored exposure mode is handed to
   * the control panel's own list and action and returns, so muiAction1 is not called for it.
   */
  public void muiAction (Object source, Object param, Object extra) {
    if (source instanceof MuiInput)
      getMuiInput (source);
    if (source == lst_expMode) {
      pan_camctrl.lst_expMode.updateVar (lst_expMode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_expMode, null);
      return;
    }
    super.muiAction1 (source, param);
  }

  /**
   * Adds no constraints of its own and only delegates to the superclass.
   */
  void setMuiConstraints (CameraState camstate, Kpxvidstate camvidstate) {
    BaslerL401KState cstate = (BaslerL401KState)camstate;
    super.setMuiConstraints (camstate, camvidstate);
  }

  /**
   * Rebuilds camera state and widget values from the board format, then refreshes the format's
   * upload stream.
   */
  void formatToCameraAndWidgets (CameraState camstate, Kpxvidstate kpxvidstate) {
    BaslerL401KState cstate = (BaslerL401KState)camstate;

    // A line wider than 4080 pixels can only hold the 16-pixel stamp, so the stamp is forced on;
    // for example, width 4096 gives stamp 1 and aoiWidth 4080.
    if (kpxvidstate.vidformat.xdatdim[1] > 4080)
      cstate.stamp = 1;
    if (cstate.stamp == 1)
      cstate.aoiWidth = kpxvidstate.vidformat.xdatdim[1] - 16;
    else
      cstate.aoiWidth = kpxvidstate.vidformat.xdatdim[1];
    // Keeps aoiLeft + aoiWidth within 4080, so a full 4080-pixel width forces aoiLeft to 0.
    cstate.aoiLeft = Math.min (cstate.aoiLeft, 4080-cstate.aoiWidth);

    // outputMode packs bits per pixel in bits 0-3 and pixels per clock in bits 8-11;
    // cameraToFormatAndWidgets unpacks the same fields.
    cstate.outputMode = (cstate.outputMode & 0xFFFFFFF0) | kpxvidstate.vidformat.dat.pixbits[0][0][0];
    cstate.outputMode = (cstate.outputMode & 0xFFFFF0FF) | (kpxvidstate.vidformat.is.pixelsperclock << 8);
    double tick = 4 / adjstate.camclock;
    // exsync and prin are stored as shorts, so a count of 65535 reads back as -1; masking with
    // 0xFFFF restores 65535.
    int exsynccnt = (int)(kpxvidstate.xcdxxformat.exsync) & 0xFFFF;
    int princount = (int)(kpxvidstate.xcdxxformat.prin) & 0xFFFF;
    int pdiv = (kpxvidstate.xcdxxformat.PRINC&0x380) >> 7;
    // Inverse of ratecalc: for example, exsync 37500 with divisor bits 1 gives 37500 × 4/30 µs × 2
    // = 10000 µs.
    double exposuresec = exsynccnt*tick*Math.pow(2.0,pdiv);
    double periodsec = princount*tick*Math.pow(2.0,pdiv);

    adjstate.exposure = exposuresec * 1e6;                      /* Calculate normal exposure */
    // The line period is exposure plus the gap plus adjstate.trt, so 10 ms + 10 ms with trt 0
    // gives 50 Hz.
    adjstate.linerate = 1.0 / (exposuresec + periodsec + adjstate.trt);

    // In edge EXSYNC mode the exposure spans the whole line period, so it is shown as 1e6 / line
    // rate in µs.
    if (cstate.expMode == IntX.CC ('e', 'x'))
      adjstate.exposure = 1e6 / adjstate.linerate;
    if (cstate.expMode == IntX.CC ('p', 'x'))
      adjstate.exposure = cstate.exposure * 1e3;
    // In free-run modes the camera times itself: exposure and period come from the camera state
    // (exposure in ms, scaled to µs), a zero period leaves the computed rate, and the H trigger is
    // forced to none.
    if (cstate.expMode == IntX.CC ('p', 'f') || cstate.expMode == IntX.CC ('e', 'f')) {
      adjstate.exposure = cstate.exposure*1e3;
      if (cstate.period != 0.0) adjstate.linerate = 1.0/cstate.period;
      adjstate.triginput = (int)'n';
    }

    framemode (kpxvidstate);

    // PRINC bit 15 set means mastered V drive, clear means slaved, matching what
    // widgetsToCameraAndFormat writes.
    switch (kpxvidstate.xcdxxformat.PRINC&0x8000) {
      case 0x0000:
        adjstate.vertinput = (int)'s';
        break;
      case 0x8000:
        adjstate.vertinput = (int)'m';
        break;
    }
    // Bit 0 enables the H trigger and bit 4 selects the falling edge; bit 4 alone still means no
    // trigger.
    switch (kpxvidstate.xcdxxformat.PRINC&0x11) {
      case 0x0001:
        adjstate.triginput = (int)'+';
        break;
      case 0x0011:
        adjstate.triginput = (int)'-';
        break;
      case 0x0000:
      case 0x0010:
        adjstate.triginput = (int)'n';
        break;
    }
    adjstate.ydim = kpxvidstate.vidres.y.datsamples;

    super.formatToCameraAndWidgets (camstate, kpxvidstate);
    // Runs after the superclass update so the upload stream reflects the final camera state.
    uploadCameraToFormat (camstate, kpxvidstate);    
  }

  /**
   * Writes bits per pixel, width, pixels per clock and timing from camera state into the board
   * format.
   */
  void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate kpxvidstate) {
    BaslerL401KState cstate = (BaslerL401KState)camstate;

    if (cstate.expMode == IntX.CC ('e', 'x'))
      adjstate.exposure = 0.0;
    if (cstate.expMode == IntX.CC ('p', 'x'))
      adjstate.exposure = cstate.exposure * 1e3;

    // Both entries get the same bit depth from the low nibble of outputMode.
    kpxvidstate.vidformat.dat.pixbits[0][0][0]   = cstate.outputMode & 15;
    kpxvidstate.vidformat.dat.pixbits[0][0][1] = kpxvidstate.vidformat.dat.pixbits[0][0][0];
    // 8-bit pixels use 1 byte and a width step of 4; 10-bit pixels use 2 bytes and a step of 2;
    // other depths leave these fields unchanged.
    switch (cstate.outputMode&15) {
      case 8:
        kpxvidstate.vidformat.dat.pixmems[0] = 1;
        kpxvidstate.vidformat.xviddim[3] =
          kpxvidstate.vidformat.xdatdim[3] = 4;
        break;
      case 10:
        kpxvidstate.vidformat.dat.pixmems[0] = 2;
        kpxvidstate.vidformat.xviddim[3] =
        kpxvidstate.vidformat.xdatdim[3] = 2;
        break;
    }
    kpxvidstate.vidformat.xviddim[1] = cstate.aoiWidth;
    kpxvidstate.vidformat.xdatdim[1] = cstate.aoiWidth;
    // With the stamp on, 16 extra pixels are captured beyond the AOI; for model 14 the offset is
    // 3, or 2 when the AOI is the full 4080 pixels.
    if (model == 14) {
      kpxvidstate.vidformat.is.hoffset = 3;
      if ( cstate.stamp == 1 ) {
        kpxvidstate.vidformat.xviddim[1] = cstate.aoiWidth+16;
        kpxvidstate.vidformat.xdatdim[1] = cstate.aoiWidth+16;
        if ( cstate.aoiWidth == 4080 ) kpxvidstate.vidformat.is.hoffset = 2;
      }
    } else {
      kpxvidstate.vidformat.is.hoffset = 0;
      if ( cstate.stamp == 1 ) {
        kpxvidstate.vidformat.xviddim[1] = cstate.aoiWidth+16;
        kpxvidstate.vidformat.xdatdim[1] = cstate.aoiWidth+16;
      }
    }

    // Rounds the width down to a multiple of the step in index 3, but never below one step: with
    // step 4, width 4083 becomes 4080 and width 2 becomes 4.
    kpxvidstate.vidformat.xviddim[1] =
      Math.max (kpxvidstate.vidformat.xviddim[3] * (kpxvidstate.vidformat.xviddim[1] /
                                                       kpxvidstate.vidformat.xviddim[3]),
                 kpxvidstate.vidformat.xviddim[3]);
    kpxvidstate.vidformat.xdatdim[1] =
      Math.max (kpxvidstate.vidformat.xdatdim[3] * (kpxvidstate.vidformat.xdatdim[1] /
                                                       kpxvidstate.vidformat.xdatdim[3]),
                 kpxvidstate.vidformat.xdatdim[3]);

    // Pixels per clock come from bits 8-11 of outputMode; values other than 1 or 2 leave the
    // format unchanged.
    switch (cstate.outputMode & 0xF00) {
      case 0x100:
        kpxvidstate.vidformat.is.pixelsperclock = 1;
        break;
      case 0x200:
        kpxvidstate.vidformat.is.pixelsperclock = 2;
        break;
    }

    // In free-run modes the board does not time lines, so the trigger and bit 1 are cleared and
    // both counts are set to the minimum of 1.
    if (cstate.expMode == IntX.CC ('p', 'f') || cstate.expMode == IntX.CC ('e', 'f')) {
      adjstate.triginput = (int)'n';
      kpxvidstate.xcdxxformat.PRINC &= ~1;
      kpxvidstate.xcdxxformat.PRINC &= ~2;
      kpxvidstate.xcdxxformat.exsync = 1;
      kpxvidstate.xcdxxformat.prin = 1;
    } else {
      ratecalc (camstate, kpxvidstate);
      framemode (kpxvidstate);
    }

    super.cameraToFormatAndWidgets (camstate, kpxvidstate);
    uploadCameraToFormat (camstate, kpxvidstate);    
  }

  /**
   * Rebuilds PRINC from zero on every call with a fixed set of bits, so no earlier trigger,
   * divisor or V-drive bits survive; the later steps then add them back from adjstate.
   */
  void widgetsToCameraAndFormat (CameraState camstate, Kpxvidstate kpxvidstate, Object source) {
    BaslerL401KState cstate = (BaslerL401KState)camstate;
    kpxvidstate.xcdxxformat.PRINC = (short)0x0000;
    kpxvidstate.xcdxxformat.EXSYNC = (short)0x0000;
    kpxvidstate.xcdxxformat.PRINC |= 0x0002;
    kpxvidstate.xcdxxformat.PRINC |= 0x0004;
    kpxvidstate.xcdxxformat.PRINC |= 0x0008;
    kpxvidstate.xcdxxformat.PRINC |= 0x0040;

    kpxvidstate.xcdxxformat.PRINC |= (short)0x1000;

    kpxvidstate.xcdxxformat.PRINC |= 0x8000;

    // In edge EXSYNC mode exposure and line rate are reciprocals, so editing one sets the other:
    // 200 µs gives 5000 Hz.
    if (cstate.expMode == IntX.CC ('e', 'x')) {
      if (source == ni_exposure)
        adjstate.linerate = 1e6 / adjstate.exposure;
      if (source == ni_linerate)
        adjstate.exposure = 1e6 / adjstate.linerate;
    }
    if (cstate.expMode == IntX.CC ('p', 'f') || cstate.expMode == IntX.CC ('e', 'f'))
      adjstate.triginput = (int)'n';

    if (! (cstate.expMode == IntX.CC ('p', 'f') || cstate.expMode == IntX.CC ('e', 'f'))) {
      // An exposure edit resets the line rate to its maximum, so ratecalc clamps the gap to 0 and
      // prin to 1; at 7100 Hz the line period is about 140.8 µs, and a 1000 µs exposure leaves no
      // gap.
      if (source == ni_exposure) adjstate.linerate = ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
      // ratecalc reads adjstate.triginput, which is already final here, though the trigger bits
      // themselves are written below.
      ratecalc (camstate, kpxvidstate);
      framemode(kpxvidstate);
    }

    // An unknown trigger code leaves bits 0 and 4 unchanged.
    switch (adjstate.triginput) {
      case (int)'n':
        kpxvidstate.xcdxxformat.PRINC &= ~0x0001;
        break;
      case (int)'+':
        kpxvidstate.xcdxxformat.PRINC |= 0x0001;
        kpxvidstate.xcdxxformat.PRINC &= ~0x0010;
        break;
      case (int)'-':
        kpxvidstate.xcdxxformat.PRINC |= 0x0001;
        kpxvidstate.xcdxxformat.PRINC |= 0x0010;
        break;
    }

    switch (adjstate.vertinput) {
      case (int)'m':
        kpxvidstate.xcdxxformat.PRINC |= 0x8000;
        break;
      case (int)'s':
        kpxvidstate.xcdxxformat.PRINC &= ~0x8000;
        break;
    }

    // The same line count is used for both the captured and the stored image height.
    kpxvidstate.vidres.y.datsamples = adjstate.ydim;     /* Update kpxvidstate. */
    kpxvidstate.vidres.y.vidsamples = adjstate.ydim;

    super.widgetsToCameraAndFormat (camstate, kpxvidstate, source);
    uploadCameraToFormat (camstate, kpxvidstate);    
  }

  /**
   * Converts exposure (µs) and line rate (Hz) into exsync and prin tick counts that fit 16 bits,
   * sharing one power-of-two divisor stored in PRINC bits 7-9.
   */
  private void ratecalc (CameraState camstate, Kpxvidstate kpxvidstate) {
    BaslerL401KState cstate = (BaslerL401KState)camstate;
    kpxvidstate.xcdxxformat.prin = (short)0;
    kpxvidstate.xcdxxformat.exsync = (short)0;
    double tick = 4.0 / adjstate.camclock;

    double exposuresec = adjstate.exposure / 1e6;

    // The gap after exposure is whatever remains of the line period after the readout time trt,
    // and never goes below 0.
    double periodsec = Math.max (0.0, 1.0/adjstate.linerate - adjstate.trt - exposuresec);
    double exposurecnt = exposuresec / tick;
    double periodcnt = periodsec / tick;
    int pdiv = 0;
    // Both counts are halved together so their ratio is kept. For example, 10000 µs is 75000
    // ticks, so one halving gives 37500 with divisor bits 1.
    while (pdiv < 7 &&
           ((int)exposurecnt > 65535 || (int)periodcnt > 65535)) {
      exposurecnt /= 2.0;
      periodcnt /= 2.0;
      pdiv++;
    }
    // After seven halvings (divisor 128) any count still too large is clamped to 65535, which sets
    // the longest exposure.
    if (pdiv >= 7) {
      pdiv = 7;
      exposurecnt = Math.min (exposurecnt, 65535);
      periodcnt = Math.min (periodcnt, 65535);
    }
    // With an H trigger the line period comes from the external edge, so the board's own period
    // count is set to 1.
    if (adjstate.triginput != (int)'n')
      periodcnt = 1;
    // A zero count is raised to 1, so a very short exposure or gap still programs one tick.
    exposurecnt = Math.max(1,exposurecnt);
    periodcnt = Math.max(1,periodcnt);
    // Bits 7-9 are cleared first, so a new divisor does not merge with the old one.
    kpxvidstate.xcdxxformat.PRINC &= ~0x380;
    kpxvidstate.xcdxxformat.PRINC |= pdiv<<7;
    kpxvidstate.xcdxxformat.exsync = (short)exposurecnt;
    kpxvidstate.xcdxxformat.prin = (short)periodcnt;
  }

  /**
   * Sets the field periodicity to 1 whether or not PRINC bit 0 (an active H trigger) is set.
   */
  private void framemode (Kpxvidstate kpxvidstate) {
    kpxvidstate.vidformat.is.fieldperiodicity = 1;
    if ((kpxvidstate.xcdxxformat.PRINC&0x0001) != 0) {
      kpxvidstate.vidformat.is.fieldperiodicity = 1;
    }
  }

  /**
   * An unknown submodel gets an empty name here; initModelAndWidgets later rejects it.
   */
  private String cameraName (int submodel) {
    switch (submodel) {
      case 2367:
        return "L401k";
      case 2368:
	return "L402k";
      default:
	return "";
    }
  }

  /**
   * Places the control panel's upload bytes in cntldata8 after the reset, transmit-EOT,
   * receive-EOT and init segments, and records their count in cntlcntadj.
   */
  private void uploadCameraToFormat (CameraState camstate, Kpxvidstate kpxvidstate) {
    try {
      byte[] camcntldata = pan_camctrl.getUploadDataStream (CameraControlPanel.STREAMFORMAT_LENGTHDATA);
      // The offset is the sum of the four earlier segment counts, so those must be set before this
      // runs; too little room posts mesgCamDataNotFit.
      System.arraycopy (camcntldata, 0, kpxvidstate.camcntl.cntldata8,
                        kpxvidstate.camcntl.cntlcntreset + kpxvidstate.camcntl.cntlcntxmteot + kpxvidstate.camcntl.cntlcntrcveot + kpxvidstate.camcntl.cntlcntinit,
                        camcntldata.length);
      kpxvidstate.camcntl.cntlcntadj = camcntldata.length;
      // Timeout and retries are only raised, never lowered, and retries get one more than the
      // control panel asks for.
      kpxvidstate.camcntl.cntlrcvtout = Math.max (kpxvidstate.camcntl.cntlrcvtout,
                                                 pan_camctrl.getUploadDataTimeout());
      kpxvidstate.camcntl.cntlretries = Math.max (kpxvidstate.camcntl.cntlretries,
                                                 pan_camctrl.getUploadDataRetries()+1);
    } catch (ArrayIndexOutOfBoundsException e) {
      ErrLog.postError ((Component)this, mesgCamDataNotFit);
    } catch (SerialControlException e) {
      ErrLog.post((Component)this, e);
    }
  }
  
  /**
   * Reverse of uploadCameraToFormat, reading from the same offset; it does nothing unless cntlmode
   * is 4 and an adjust segment was stored.
   */
  void downloadFormatToCamera (CameraState camstate, Kpxcamcntl kpxcamcntl) {
    try {
      if (kpxcamcntl.cntlmode != 4 || kpxcamcntl.cntlcntadj == 0) return;
      byte[] camcntldata = new byte[kpxcamcntl.cntlcntadj];
      System.arraycopy (kpxcamcntl.cntldata8,
                        kpxcamcntl.cntlcntreset + kpxcamcntl.cntlcntxmteot + kpxcamcntl.cntlcntrcveot + kpxcamcntl.cntlcntinit,
                        camcntldata, 0, camcntldata.length);
      pan_camctrl.setUploadDataStream (camcntldata);      
    } catch (SerialControlException e) {
      ErrLog.post((Component)this, e);
    }
  }

  /**
   * Read-only display of six values the camera writes into the 16-pixel data stamp of the current
   * image; it listens to the video object and refreshes on image events.
   */
  static class AoiStampPanel extends MuiPanel implements MuiInputee, ImageVatcher {
    ImageVorker iv;
    VideoImageObj io;
    MuiNumInput ni_integrity;
    MuiNumInput ni_counter;
    MuiNumInput ni_sum;
    MuiNumInput ni_Nhigh;
    MuiNumInput ni_Nlow;
    MuiNumInput ni_contrast;
    /**
     * The constructor receives the outer panel twice: s supplies the camera state and adjust the
     * pxlib.
     */
    PIXCIDXXBaslerL401KAdjust2 s;
    private final PIXCIDXXBaslerL401KAdjust2 adjust;

    public AoiStampPanel (PIXCIDXXBaslerL401KAdjust2 s1, PIXCIDXXBaslerL401KAdjust2 _s, VideoImageObj io, ImageVorker iv) {
      super();
      this.adjust = s1;
      this.iv = iv;
      this.io = io;
      this.s = _s;
      final String statustip = "Status, as reported by the camera.";
      final String tipsuffix = "See the Basler L400k User's Manual for more information.";
      MoiFrases f = new MoiFrases(getClass());
      ni_integrity = new MuiNumInput (this, f, "Integrity Stamp", null, new RefIntVar (0), null,new MoiStrLong (16), null, MuiStyle1.intWidth, 35);
      ni_counter = new MuiNumInput (this, f, "Line Count Stamp", null, new RefIntVar (0), null,new MoiStrLong (10), null, MuiStyle1.intWidth, 35);
      ni_sum = new MuiNumInput (this, f, "Pixel Sum Stamp", null, new RefIntVar (0), null,new MoiStrLong (10), null, MuiStyle1.intWidth, 35);
      ni_Nhigh = new MuiNumInput (this, f, "High Pixel Count Stamp", null, new RefIntVar (0), null,new MoiStrLong (10), null, MuiStyle1.intWidth, 35);
      ni_Nlow = new MuiNumInput (this, f, "Low Pixel Count Stamp", null, new RefIntVar (0), null,new MoiStrLong (10), null, MuiStyle1.intWidth, 35);
      ni_contrast = new MuiNumInput (this, f, "Pixel Contrast Stamp", null, new RefIntVar (0), null,new MoiStrLong (10), null, MuiStyle1.intWidth, 35);
      ni_integrity.setTip (f, statustip + " " + tipsuffix);
      ni_counter.setTip (f, statustip + " " + tipsuffix);
      ni_sum.setTip (f, statustip + " " + tipsuffix);
      ni_Nhigh.setTip (f, statustip + " " + tipsuffix);
      ni_Nlow.setTip (f, statustip + " " + tipsuffix);
      ni_contrast.setTip (f, statustip + " " + tipsuffix);
      swingSetLayout (new GridBagLayout());
      AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_integrity);
      AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_counter);
      AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_sum);
      AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_Nhigh);
      AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_Nlow);
      AwtX.gridBagAdd (this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_contrast);
      // Registers for image events and fills the fields once at once; without a video object the
      // fields stay at 0.
      if (io != null) { io.addVatcher (this); imageUpdated(); }
    }

    public void dispose() {
      if (io != null) io.removeVatcher (this);
      super.dispose();
    }

    /**
     * Decodes the stamp from the last 16 values of the current buffer when the stamp is on; in
     * every other case, including narrow images, other pixel types or read errors, all six fields
     * are set to 0.
     */
    protected void imageUpdated () {
      if (((BaslerL401KState)s.camstate).stamp != 0) {
        Jpximage img = null;
        try {
          img = new Jpximage (8);
          adjust.pxlib.initPximage (io.getUnitBit(), img, 0, 0, 31232 + io.getDefineState(), iv.getCurrentBuffer()+1, 0);
          // Images narrower than 16 pixels cannot hold a stamp and fall through to the zeros
          // below.
          if (img.imdim.sex >= 16) {
            if (img.d.pixietype == 1) {
	      byte[] v = new byte[16];
	      img.ioset (0, 1, 1);
	      img.ioread_byte (0, v, 16, img.imdim.sex-16, 0);
	      // Values are little-endian across bytes: v[0]=0x34 and v[1]=0x12 give 0x1234 = 4660. Sum
	      // and contrast use three bytes, and bytes 7 and 15 are not shown.
	      ni_integrity.setVar (new RefIntVar(((v[0]&0xFF)<<0) + ((v[1]&0xFF)<<8)));
	      ni_counter.setVar   (new RefIntVar(((v[2]&0xFF)<<0) + ((v[3]&0xFF)<<8)));
	      ni_sum.setVar       (new RefIntVar(((v[4]&0xFF)<<0) + ((v[5]&0xFF)<<8) + ((v[6]&0xFF)<<16)));
	      ni_Nhigh.setVar     (new RefIntVar(((v[8]&0xFF)<<0) + ((v[9]&0xFF)<<8)));
	      ni_Nlow.setVar      (new RefIntVar(((v[10]&0xFF)<<0) + ((v[11]&0xFF)<<8)));
	      ni_contrast.setVar  (new RefIntVar(((v[12]&0xFF)<<0) + ((v[13]&0xFF)<<8) + ((v[14]&0xFF)<<16)));
	      return;
            } else if (img.d.pixietype == 2) {
	      short[] v = new short[16];
	      img.ioset (0, 2, 1);
	      img.ioread_short (0, v, 16, img.imdim.sex-16, 0);
	      // For 2-byte pixels each sample is shifted right by 2 before taking 8 bits, so a sample
	      // of 208 gives the byte 52 (0x34).
	      ni_integrity.setVar (new RefIntVar(((v[0]>>2)&0xFF) + (((v[1]>>2)&0xFF)<<8)));
	      ni_counter.setVar   (new RefIntVar(((v[2]>>2)&0xFF) + (((v[3]>>2)&0xFF)<<8)));
	      ni_sum.setVar       (new RefIntVar(((v[4]>>2)&0xFF) + (((v[5]>>2)&0xFF)<<8) + (((v[6]>>2)&0xFF)<<16)));
	      ni_Nhigh.setVar     (new RefIntVar(((v[8]>>2)&0xFF) + (((v[9]>>2)&0xFF)<<8)));
	      ni_Nlow.setVar      (new RefIntVar(((v[10]>>2)&0xFF) + (((v[11]>>2)&0xFF)<<8)));
	      ni_contrast.setVar  (new RefIntVar(((v[12]>>2)&0xFF) + (((v[13]>>2)&0xFF)<<8) + (((v[14]>>2)&0xFF)<<16)));
	      return;
            }
          }
        } catch (JpxerrnoException e) {
          ErrLog.post ((Component)this, (Exception)e);
        } finally { if (img != null) img.destruct(); }
      }
      // The image was destroyed in finally, and the fields are reset so stale stamp values are
      // never shown.
      ni_integrity.setVar (new RefIntVar(0));
      ni_counter.setVar   (new RefIntVar(0));
      ni_sum.setVar       (new RefIntVar(0));
      ni_Nhigh.setVar     (new RefIntVar(0));
      ni_Nlow.setVar      (new RefIntVar(0));
      ni_contrast.setVar  (new RefIntVar(0));
    }
  
    public void muiAction (Object source, Object param) {}

    /**
     * Flags 0x100 or 0x800 end the panel's listening through dispose; flag 0x40 or any of flags 1,
     * 2 and 4 triggers a refresh.
     */
    public void eventFromImageObj (ImageObj io, ImageObjEvent ioe, int unitbit) {
      if ((ioe.flags&(0x100|0x800))!= 0)
	{ dispose(); return; }
      if ((ioe.flags&0x40)!= 0)
        { imageUpdated(); return; }
      if ((ioe.flags&(2 |
		      1 |
		      4))!= 0)
        imageUpdated();
    }

    /**
     * Refreshes on flag 8 from the image viewer.
     */
    public void eventFromImageViewer (ImageObj io, ImageVorker ivw, ImageObjEvent ioe, int unitbit) {
      if ((ioe.flags&8) != 0)
        imageUpdated();
    }
  }
}
