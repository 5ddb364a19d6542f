import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 *
 * PIXCI(R) DXX Library Redlake (Kodak) MegaPlus model 4.2i camera model-specific
 * adjustments subpanel.
 */
class PIXCIDXXKodak42IAdjust extends XCAPCaptureAdjust2 implements MuiInputee {

  /** PIXCIDXXKodak42IParms instance. */
  final PIXCIDXXKodak42IParms keeper = PIXCIDXXKodak42IParms.keeper;

  /**
   * Return get this subpanel type: The type of transitory information stored
   * as instance variables of the subpanel's parent panel.
   *
   * @return Adjustment panel type.
   */
  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }



  /** Camera trigger mode. */
  MuiListInput lst_videomode;    // Mirrors KodakMegaplusControl2.lst_triggermode.

  /** Single shot vs continuous trigger mode. */
  MuiDoxInput dox_trigmode;

  /** Controlled frame rate. */
  MuiNumInput ni_framerate;

  /** Controlled exposure. */
  MuiNumInput ni_exposure;

  /** Minimum re-trigger period. */
  MuiNumInput ni_trigerate;

  /** Select between frame rate and minimum re-trigger period. */
  MuiFlip flp_framerate;

  /** Trigger input. */
  MuiListInput lst_triginput;


  /** Local parameters, local copies of the keeper.adjstate[unit] fields. */
  PIXCIDXXKodak42IState adjstate = null;

  /** Electronic camera controller, extended version of
    * the inherited camctrl. */
  KodakMegaplusControl2 pan_camctrl;

  /** Left hand capture parameters tabbed card panel. */
  MuiCard card;

  /** Our tabbed card sub-panel. */
  MuiCard card0;

  /** Box with trigger controls. */
  MuiBoxN box_trig;


  /**
   * Construct instance to adjust a Kodak MegaPlus model 4.2i video input.
   *
   * @param parent parent of panel.
   * @param kpxlib Kpxlib instance.
   * @param obj PIXCI(R) DXX library video device object instance.
   * @param vw Parent ImageWorker to receive updated transformation.
   * @param flags Initial options; see _options.
   * @param model Model code, <u>e.g.,</u> 779.
   * @param title Title of the camera controller box.
   */
  public PIXCIDXXKodak42IAdjust(MuiFrame parent, Kpxlib kpxlib, VideoImageObj obj,
      ImageVorkerVideo vw, int flags, int model, String title) {
    super(parent, kpxlib, obj, vw, true, flags);

    // Initialize local parameters, local copies of the keeper.adjstate[unit]
    // fields, required before call to getMuiInput().
    if ((flags & 1) == 0
        && keeper.adjstate[getUnitID()] != null) {
      // Flags bit 0 forces defaults. Otherwise the kept state is cloned, so edits reach the keeper
      // only in dispose.
      captadjparms = adjstate =
        (PIXCIDXXKodak42IState) keeper.adjstate[getUnitID()].clone();

    } else {
      captadjparms = adjstate = new PIXCIDXXKodak42IState();
    }

    // Flags bit 0 also resets the kept camera state, and a missing camera state is created.
    if ((flags & 1) != 0
        || keeper.camstate[getUnitID()] == null) {
      keeper.camstate[getUnitID()] = new KodakMegaplusState();
    }

    // Flags bit 2 resets the kept serial parameters, and missing ones are created.
    if ((flags & 4) != 0
        || keeper.rs232parm[getUnitID()] == null) {
      keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    }

    // The panel works on a clone of the kept camera state, which dispose re-reads from the
    // controller.
    camstate = (KodakMegaplusState) keeper.camstate[getUnitID()].clone();

    // frameratemax must be set before the widgets are built, because the frame rate constraints
    // read it. Any model other than 776, 777 or 779 is rejected.
    switch (model) {
    case 776 :
    case 777 :
      adjstate.frameratemax = 2.1;       // max framerate.
      adjstate.linetime = 0.0002368;     // baseline exposure/line time.
      break;

    case 779 :
      adjstate.frameratemax = 6.9;       // max framerate.
      adjstate.linetime = 0.0001394;     // baseline exposure/line time.
      break;

    default :
      throw new IllegalArgumentException();
    }


    // Allocate camera controller panel.
    camctrl = pan_camctrl = new KodakMegaplusControl2(this, (KodakMegaplusState) camstate,
      keeper.rs232parm[getUnitID()], (model == 779) ? "1.4i" : "4.2i",
      (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    // UI language phrase translator for this panel and all our sub-panels.
    final MoiFrases frases = new MoiFrases(this.getClass());

    // Camera mode.
    lst_videomode = new MuiListInput(this, new RefIntVar(((KodakMegaplusState) camstate).trigMode),
      frases, "Camera Trigger Mode", MuiStyle.intWidth, true, 32);
    // The items use two-character codes from IntX.CC. setMuiDisable, ratecalc and the format
    // translations compare against these same codes.
    lst_videomode.addItem(frases, "Continuous",    IntX.CC('C', 'S'));
    lst_videomode.addItem(frases, "Controlled",    IntX.CC('C', 'D'));
    lst_videomode.addItem(frases, "Trigger",       IntX.CC('T', 'R'));
    lst_videomode.addItem(frases, "MC0 - MC2",     IntX.CC('P', 'I'));
    lst_videomode.fixVar();
    lst_videomode.setTip(frases, "Camera's operating mode;" +
      " a duplicate of the Trigger Mode control for convenience." +
      " See the Redlake (Kodak) MASD camera's manual for more information.");

    // Periodic vs single frame sync mode.
    dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
      -1, true, 131072);
    dox_trigmode.addItem(frases,      "Single Shot", 's', true);
    dox_trigmode.addItem(frases,          "Continuous",    'c', true);
    dox_trigmode.fixVar();
    dox_trigmode.setTip(frases, "In camera modes" +
      " where initiation of each exposure is controlled externally" +
      " (to the camera)," +
      " whether the frame grabber is to continuously generate periodic exposure" +
      " pulses.");

    // Sync source.
    lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases,
      "Trigger Input", MuiStyle.intWidth, true, 32);
    lst_triginput.addItem(frases, "None",          'n');
    lst_triginput.addItem(frases, "Rising Edge",   '+');
    lst_triginput.addItem(frases, "Falling Edge",  '-');
    lst_triginput.fixVar();
    lst_triginput.setTip(frases, "In camera modes" +
      " where initiation of each exposure is controlled externally" +
      " (to the camera)," +
      " how each single exposure is to be triggered:" +
      " By clicking Snap" +
      " (no external trigger), the rising edge of an external trigger," +
      " or the falling edge of an external trigger.");

    // Frame rate - frame periodic rate.
    ni_framerate = new MuiNumInput(this, frases,
      "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.002, adjstate.frameratemax),
      new MoiStrDblFreq(
        102,
        3, MuiStyle.intWidth, 786438,
        262144,
        262144),
      new MoiIncDecDbl(1.0, 1.0, 5, 4),
      MuiStyle.intWidth, -1069481952);
    ni_framerate.setTip(frases, "In camera modes" +
      " where the initiation of each exposure" +
      " is controlled externally (to the camera)" +
      " and where the frame grabber is generating periodic exposure pulses," +
      " the period," +
      " or rate, of the exposure pulses.");

    // Min re-trigger period.
    ni_trigerate = new MuiNumInput(this, frases,
      "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.002, adjstate.frameratemax),
      new MoiStrDblFreq(
        102,
        3, MuiStyle.intWidth, 786528,
        32,
        262144),
      new MoiIncDecDbl(1.0, 1.0, 5, 4),
      MuiStyle.intWidth, -1069481952);
    ni_trigerate.setTip(frases, "The minimum period" +
      " after application of one trigger" +
      " during which any additional triggers" +
      " to the frame grabber are ignored.");

    // Exposure.
    ni_exposure = new MuiNumInput(this, frases,
      "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
      new MoiConstraintDblTime(adjstate.expmin,
        Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 0.0512),
      new MoiStrDblTime(
        102,
        3, MuiStyle.intWidth, 15,
        2, 2),
      new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
    ni_exposure.setTip(frases, "In camera modes" +
      " where the duration of each exposure" +
      " is controlled externally (to the camera) and by the frame grabber," +
      " the duration of the exposure pulses.");

    // Frame rate flipper.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

    // Establish panel widgets' initial values.
    // Must be after all var widgets are allocated.
    getMuiInput(null);

    // Setup widgets' enables for initial values.
    // Must be after all var widgets are allocated.
    setMuiDisable(camstate);

    // Trigger Parameters panel.
    box_trig = new MuiBoxN(frases, "Trigger",
      new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
          lst_videomode);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
          lst_triginput);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
          flp_framerate);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
          dox_trigmode,
            MuiStyle.getScaledVerticalInsets(50));


    // Resolution.
    final MuiBoxN box = new MuiBoxN(frases, "Resolution",
      new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box, 0, -1, 1, 1, GridBagConstraints.EAST,
          GridBagConstraints.HORIZONTAL, btn_aoisub);


    // Bottom left card.
    card0 = new MuiCard(393216);             // Bottom left card.
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Res", "Capt Res", box);
    card0.addCard(frases, "Trig", "Capt Trig", box_trig);

    // Left hand panel.
    card = new MuiCard(1310720);
    card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
      new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(frases, "Preset", pan_saved);

    // Place local sub-panels.
    swingSetLayout(new BorderLayout());
    swingAdd("Center", new MuiBox1(title, pan_camctrl));
    swingAdd("West", new MuiBox1(obj == null ? kpxlib.getBoardName()
      : kpxlib.modelName(
        kpxlib.getConfModel(obj.getUnitID()), true), card));

    // Allow panel to be sized.
    this.pack();

    setDefaultLocation();

    // Initiate viewing of panel.
    this.setVisible(true);

    // With flags 0x40 the hooks are not attached here; the setHooks override attaches them later,
    // after showing the camera controller.
    if ((flags & 0x40) == 0) {
      super.setHooks();
    }
    
  }


  /**
   * Attach hooks; if only allocated, first show the camera controller.
   */
  @Override
  protected void setHooks() {
    if ((this._options & 0x40) != 0
        && pan_camctrl instanceof KodakMegaplusControl2) {
      pan_camctrl.showAndTell();
    }
    super.setHooks();
  }


  /**
   * Dispose panel. Remembers various settings.
   */
  @Override
  public void dispose() {
    if (pan_camctrl != null) {
      // Note: Viewer can have changed this.camstate, so must re-snap.
      try {
        // If the controller's state is not a KodakMegaplusState, the previously kept camera state
        // is left unchanged.
        keeper.camstate[getUnitID()] =
          (KodakMegaplusState) pan_camctrl.getCameraState();
      } catch (ClassCastException exception) {}

      keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)
        pan_camctrl.getRS232Parms();
      // A clone is kept, so the saved copy is not altered through this panel's instance.
      keeper.adjstate[getUnitID()] =
        (PIXCIDXXKodak42IState) adjstate.clone();
    }
    // The states must be read back before the controller is disposed.
    if (pan_camctrl != null) {
      pan_camctrl.dispose();
    }
    super.dispose();
  }


  // **************************************************


  /**
   * Retrieve panel input value(s) for unexposed saved parameters.
   *
   * @param ret Unparsed sync argument.
   * @param args Partially parsed sync argument.
   */
  @Override
  protected void snapExsyncParameters(
      final RefString ret, final Object[] args) {
    snapParameters(ret, args, box_trig, lst_videomode);
  }


  /**
   * Retrieve panel input value(s) into the current parms.
   *
   * @param source MUI input source, or <tt><b>null</b></tt> if for all.
   */
  @Override
  void getMuiInput(final Object source) {
    adjstate.trigmode = dox_trigmode.getTheVar().get();

    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

    adjstate.triginput = lst_triginput.getTheVar().get();

    // If frame rate or retrigger period was last changed, use.
    if (source == null || source == ni_framerate) {
      // Both widgets edit the same adjstate.framerate, so the one named as the source wins. When
      // all widgets are read (null), the retrigger period is read second and overrides the frame
      // rate.
      adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    }
    if (source == null || source == ni_trigerate) {
      adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
    }
    super.getMuiInput(source);
  }


  /**
   * Set panel input value(s) from the current parms.
   */
  @Override
  void setMuiInput() {
    lst_videomode.updateVar(((KodakMegaplusState) camstate).trigMode);

    dox_trigmode.updateVar(adjstate.trigmode);

    // The frame rate and retrigger widgets both show adjstate.framerate; the flipper decides which
    // one is visible.
    ni_framerate.updateVar(adjstate.framerate);

    ni_trigerate.updateVar(adjstate.framerate);

    ni_exposure.updateVar(adjstate.exposure);

    lst_triginput.updateVar(adjstate.triginput);

    super.setMuiInput();
  }


  /**
   * Set input widgets' enable from the specified or current parms.
   *
   * @param cs Camera parameters buffer.
   * @param pxform Capture format and option parameters buffer.
   * @param camparm Camparm parameters buffer.
   * @param captmode Captmode parameters buffer.
   */
  @Override
  void setMuiDisable(CameraState cs, Jxcformat pxform,
      Jpxcamcard camparm, Jpxvidmode captmode) {
    final KodakMegaplusState localcs = (KodakMegaplusState) cs;

    final boolean vnz = pan_camctrl.isChannelOpenOrOffline();

    lst_videomode.setActive(vnz, 0);

    // The previous active states are kept so that a control which has just become active can bring
    // its card forward.
    final boolean vold = dox_trigmode.getActive();
    final boolean fold = ni_framerate.getActive();
    final boolean eold = ni_exposure.getActive();
    final boolean told = lst_triginput.getActive();
    final boolean trold = ni_trigerate.getActive();

    dox_trigmode.setActive(vnz && localcs.trigMode
      != IntX.CC('C', 'S'), 0);

    ni_framerate.setActive(vnz && adjstate.trigmode == 'c'
      && adjstate.triginput == 'n'
      &&
        (localcs.trigMode == IntX.CC('C', 'D')
      || localcs.trigMode == IntX.CC('T', 'R'))
    , 0);

    ni_exposure.setActive(vnz
      && localcs.trigMode == IntX.CC('C', 'D'), 0);

    lst_triginput.setActive(vnz
      && localcs.trigMode != IntX.CC('C', 'S'), 0);

    // Unlike the other controls, the retrigger period is not gated on the channel being open or
    // offline. It depends only on an edge trigger being selected.
    ni_trigerate.setActive(
      adjstate.triginput == '+' || adjstate.triginput == '-', 0);

    // The flipper shows the retrigger period for an edge trigger and the frame rate otherwise.
    flp_framerate.setFlip(adjstate.triginput != '+'
      && adjstate.triginput != '-' ? 'f' : 't');

    // If a control has just become active,
    // show the Trig card.
    if ((!vold && dox_trigmode.getActive()) /* Sync Mode */
        || (!fold && ni_framerate.getActive()) /* Frame Rate */
        || (!eold && ni_exposure.getActive()) /* Controlled Exposure */
        || (!told && lst_triginput.getActive()) /* Trig Inp */
        || (!trold && ni_trigerate.getActive()) /* Min Retrig Period */
    ) {try {
      // The constructor calls this before card and card0 exist, so they can still be null here.
      if (card != null && card0 != null) {
        card.setCard("Capt");                     /* Capt tab */
        card0.setCard("Trig");                    /* Trig card */

      }
    } catch (IllegalArgumentException exception) {}
    }

    super.setMuiDisable(cs, pxform, camparm, captmode);

  }


  /**
   * Set MUI input constraints from the specified or current parms.
   *
   * @param cs Camera parameters buffer.
   * @param pxform Format parameters buffer.
   * @param camparm Camparm parameters buffer.
   * @param captmode Captmode parameters buffer.
   */
  @Override
  void setMuiConstraints(CameraState cs, Jxcformat pxform,
      Jpxcamcard camparm, Jpxvidmode captmode) {
    final KodakMegaplusState localcs = (KodakMegaplusState) cs;
    // Set constraints.
    super.setMuiConstraints(cs, pxform, camparm, captmode);
  }


  /**
   * Translate current format parameters' components into camera state
   * and {@link #adjstate} values.
   *
   * @param cs Destination parameters buffer.
   * @param pxform Source parameters buffer.
   * @param camparm Source parameters buffer.
   * @param captmode Source parameters buffer.
   * @param capture Source parameters buffer.
   */
  @Override
  void formatToCameraAndWidgets(CameraState cs, Jxcformat pxform,
      Jpxcamcard camparm, Jpxvidmode captmode, Jpxvidparm capture) {
    final KodakMegaplusState localcs = (KodakMegaplusState) cs;

    // Sync mode.
    if ((camparm.initialargs[0] & 2) == 0) {
      // Bit 1 of word 0 selects continuous (set) or single shot (clear) sync.
      adjstate.trigmode = (int) 's'; //Single Shot
    } else {
      adjstate.trigmode = (int) 'c'; //Continuous
    }

    // Begin/end exposure mode.
    if ((camparm.initialargs[0] & 4) == 0) {
      // Bit 2 of word 0 selects the exposure mode: clear means 'P' and set means 'N'.
      localcs.exposeMode = (int) 'P';
    } else {
      localcs.exposeMode = (int) 'N';
    }

    // Bit depth.
    localcs.bitdepth = pxform.pxform.pixbits[0];

    // Exposure time and framerate.

    // Exposure overhead in lines.
    final int exposureoverhead = 4;

    // Time for each line.
    final double linetime = (double) 512 / adjstate.camclock;

    // Number of lines in exposure field, including the overhead, or frame
    // time without read time.
    final int expnumlines = exposureoverhead
      + (camparm.initialargs[1] >> 16 & 0xffff);

    // Number of lines in read field, or frame read time.
    final int readnumlines = camparm.initialargs[0] >> 16 & 0xffff;

    // Prescale value (power-of-2 that time counters are divided).
    final int prescale = (camparm.initialargs[0] & 0x0380) >> 7;

    // Approximate duration of exposure, overhead, and readout in secs.
    final double expsecs = (double) expnumlines * linetime * Math.pow(2, prescale);
    // The durations are lines × linetime × 2^prescale. For example, 1004 lines at 10 µs with
    // prescale 1 gives 20.08 ms.
    final double readsecs = (double) readnumlines * linetime * Math.pow(2, prescale);

    // Convert to ms.
    adjstate.exposure = expsecs * 1e3;

    // Frame rate.
    adjstate.framerate = 1.0 / (expsecs + readsecs);

    // Shutter on: add 15ms to the frame time.
    if (localcs.shutter == IntX.CC('O', 'N')) {
      // With the shutter on, 15 ms is added to the frame period. For example, 20 ms + 80 ms + 15
      // ms gives about 8.7 fps instead of 10.
      adjstate.framerate =
        1.0 / (expsecs + readsecs + 15e-3);
    }

    // Snap mode can change characteristics.
    // Hard-code rate and sync mode.
    if ((camparm.initialargs[0] & 2) == 0
        && pxform.pxform.periodic == 1) {
      // A single-shot format whose periodic value is 1 is taken as the camera's Continuous mode,
      // so the rate is pinned to the model maximum.
      localcs.trigMode = IntX.CC('C', 'S'); //Continuous

      adjstate.framerate = adjstate.frameratemax;
      adjstate.trigmode = (int) 's'; //Single Shot
    }

    // Trigger control.
    switch (camparm.initialargs[0]
        & 0x11) {
    // Only bits 0 and 4 are examined, so these four cases cover every value. Bit 4 without bit 0
    // still means no trigger.
    case 0 :
    case 0x10 :
      adjstate.triginput = ((int) 'n'); //None
      break;
    case 0x01 :
      adjstate.triginput = ((int) '+'); //Rising Edge /_
      break;
    case 0x11 :
      adjstate.triginput = ((int) '-'); //Falling Edge \_
      break;
    }

    framemode(cs, pxform, camparm);

  }


  /**
   * Translate current camera state into format parameters' components
   * and {@link #adjstate} values.
   *
   * @param cs Source parameters buffer.
   * @param pxform Destination parameters buffer.
   * @param camparm Destination parameters buffer.
   * @param captmode Destination parameters buffer.
   * @param capture Destination parameters buffer.
   */
  @Override
  void cameraToFormatAndWidgets(CameraState cs, Jxcformat pxform,
      Jpxcamcard camparm, Jpxvidmode captmode, Jpxvidparm capture) {
    final KodakMegaplusState localcs = (KodakMegaplusState) cs;

    // Snap mode can change characteristics.
    // Hard-code sync mode.

    if (localcs.trigMode == IntX.CC('C', 'S')) { //Continuous
      adjstate.trigmode = (int) 's'; //Single Shot
      adjstate.triginput = (int) 'n'; //None
      // Continuous camera mode uses neither the trigger input (bit 0) nor continuous sync (bit 1),
      // so both are cleared.
      camparm.initialargs[0] &= ~3;
    }

    if (adjstate.trigmode == (int) 'c'
        && localcs.trigMode != IntX.CC('C', 'S')) { //Continuous sync
      // Bit 1 is only ever set here, never cleared, unless the camera is in Continuous mode.
      camparm.initialargs[0] |= 2;
    }

    // Begin/end exposure mode.
    camparm.initialargs[0] &= ~4;
    if (localcs.exposeMode != (int) 'P') {
      camparm.initialargs[0] |= 4;
    }

    // Exposure and framerate.
    ratecalc(cs, pxform, camparm);

    framemode(cs, pxform, camparm);

  }


  /**
   * Translate current widgets' values to camera, format and {@link #adjstate}
   * parameter values during input.
   *
   * @param cs Destination parameters buffer.
   * @param pxform Destination parameters buffer.
   * @param camparm Destination parameters buffer.
   * @param captmode Destination parameters buffer.
   * @param capture Destination parameters buffer.
   * @param source Field being decoded, or <tt><b>null</b></tt> if for all.
   */
  @Override
  void widgetsToCameraAndFormat(CameraState cs, Jxcformat pxform,
      Jpxcamcard camparm, Jpxvidmode captmode, Jpxvidparm capture,
      Object source) {
    final KodakMegaplusState localcs = (KodakMegaplusState) cs;

    // Both words are rebuilt from the widgets on every call, so no bit from the previous format
    // survives. This is also why the 'n' case below only needs to clear bit 0.
    camparm.initialargs[0] = camparm.initialargs[1] = 0;

    // Begin/end exposure mode.
    if (localcs.exposeMode != (int) 'P') {
      camparm.initialargs[0] |= 4;
    }

    // Sync mode.
    if (adjstate.trigmode == 'c') {
      camparm.initialargs[0] |= 2;
    }

    // If exposure last changed, reset frame rate to maximum.
    if (source == ni_exposure) {
      // After an exposure edit the rate is reset to the maximum, so ratecalc derives the idle time
      // from the new exposure rather than from an old rate.
      adjstate.framerate = adjstate.frameratemax;
    }

    // Exposure and framerate.
    ratecalc(cs, pxform, camparm);

    // Trigger control.
    switch (adjstate.triginput) {
    // Bit 0 enables the trigger input and bit 4 selects the falling edge.
    case '+' : {
      camparm.initialargs[0] |= 0x01;
      camparm.initialargs[0] &= ~0x10;
      break;
    }
    case '-' : {
      camparm.initialargs[0] |= 0x01;
      camparm.initialargs[0] |= 0x10;
      break;
    }
    case 'n' : {
      camparm.initialargs[0] &= ~0x01;
      break;
    }
    }

    framemode(cs, pxform, camparm);
  }


  /**
   * Translate exposure and framerate values into the camcard exposure and
   * framerate fields.
   *
   * @param cs Destination parameters buffer.
   * @param pxform Destination parameters buffer.
   * @param camparm Destination parameters buffer.
   */
  private void ratecalc(CameraState cs, Jxcformat pxform, Jpxcamcard camparm) {
    final KodakMegaplusState localcs = (KodakMegaplusState) cs;

    // Exposure and framerate.

    // Clear prescale, periodic enable and the upper (idle) field.
    camparm.initialargs[0] &= 0xfc77;
    // Only the low 16 bits of initialargs[1] are kept, so the exposure field in the upper half is
    // empty before it is ORed in below. Without this, an old exposure value would merge bitwise
    // with the new one.
    camparm.initialargs[1] &= 0xffff; // Bits 15:0.



    // Only non-continuous camera modes set the periodic enable bit (8) and compute the timing
    // fields. In Continuous mode bit 3 stays cleared, so framemode always yields periodic 1.
    if (localcs.trigMode != IntX.CC('C', 'S')) { //Continuous
      camparm.initialargs[0] |= 8;

      // Calc prescale/field value.
      // Time for each line.
      final double linetime = (double) 512 / adjstate.camclock;

      // Camera exposure time, in seconds.
      final double expsecs = (localcs.trigMode == IntX.CC('C', 'D'))
        ? adjstate.exposure / 1e3
        : localcs.exposure / 1e3; // From camera.

      // Desired field exposure value as a number of lines, not including
      // exposure overhead.
      double expnumlines = expsecs / linetime;

      // Requested framerate.
      final double rate = adjstate.framerate;

      // Desired field idle value as a number of lines.
      double idlenumlines =
        Math.max(0, 1.0 / (linetime * rate) - expnumlines);

      // Exposure overhead in lines.
      final int exposureoverhead = 4;

      // Prescale (power-of-two that time counters are divided).
      int prescale = 0;

      // Scale until both fields' values fit into fields.
      while (prescale < 7
          && ((int) expnumlines > 0xffff || (int) idlenumlines > 0xffff)) {
        // Each pass halves both line counts and doubles the counter time base until both fit in 16
        // bits. For example, 200000 exposure lines become 100000 and then 50000, giving prescale
        // 2.
        ++prescale;
        expnumlines /= 2;
        idlenumlines /= 2;
      }
      // Seven halvings did not fit, so the 3-bit prescale field stays at 7 and both counts
      // saturate at 0xffff.
      if (prescale >= 7) {
        prescale = 7;
        idlenumlines = Math.min(idlenumlines, 0x0000ffff);
        expnumlines = Math.min(expnumlines, 0x0000ffff);
      }

      // Trigger mode can change characteristics.
      if (localcs.trigMode == IntX.CC('C', 'D') //Controlled
          || localcs.trigMode == IntX.CC('T', 'R')) { //Trigger
        // Minimum idle value of 1/maximum frame rate.
        final double minframe = (double) 1 / adjstate.frameratemax;
        // The idle field is kept at no less than one period of the maximum frame rate, in
        // prescaled lines. For example, frameratemax 6.9 gives minframe of about 0.1449 s; with a
        // 10 µs line and prescale 0 that is ceil(14492.8) = 14493 lines.
        if ((int) idlenumlines < Math.ceil(minframe / (linetime * Math.pow(2, prescale)))) {
          idlenumlines = Math.ceil(minframe / (linetime * Math.pow(2, prescale)));
        }
        // If exposure is under 8 lines, raise it to 8 lines.
        if ((int) expnumlines < Math.ceil(8 / Math.pow(2, prescale))) {
          // The 8-line threshold is in prescaled units. At prescale 2 it is ceil(8 / 4) = 2 lines.
          expnumlines = Math.ceil(8 / Math.pow(2, prescale));
        }
      }

      // Drop the specified overhead.
      double expnumlines_adj = expnumlines - exposureoverhead;

      // If using idle period for rearm delay, set simple minimum.
      if (adjstate.triginput != 'n') {
          // When an edge trigger is selected, the idle field acts as the rearm delay. It is forced
          // to 1 whatever the rate and exposure computations above produced.
          idlenumlines = 1.0; // 1 clock minimum.
      }

      // Sanity check.
      // Minimum exposure field value is 8 lines.
      expnumlines_adj = Math.max(8.0, expnumlines_adj);
      // The exposure field is never below 8 and the idle field never below 1, even when the
      // requested exposure is shorter than the 4-line overhead.
      idlenumlines = Math.max(1.0, idlenumlines);

      // Combine into camcard format.
      camparm.initialargs[1] |= (int) expnumlines_adj << 16 | 0x0000;
      // The prescale goes in bits 7-9 of word 0. Exposure lines without overhead go in the upper
      // half of word 1, and idle lines in the upper half of word 0. formatToCameraAndWidgets reads
      // the same fields back, adding the 4-line overhead again.
      camparm.initialargs[0] |= prescale << 7;
      camparm.initialargs[0] |= (int) idlenumlines << 16 | 0x0000;
    }

    // Sync mode can change characteristics.
    // Hard-code rate and sync mode.
    if (localcs.trigMode == IntX.CC('T', 'R') //Trigger
        || localcs.trigMode == IntX.CC('C', 'D')) { //Controlled
      // vbfields per vbsecs (100) expresses the frame rate in hundredths. For example, 6.9 fps
      // becomes 690 fields per 100 s, and any third decimal is truncated.
      pxform.pxform.vbfields = (int) (100. * adjstate.framerate);
    } else {
      pxform.pxform.vbfields = (int) (100. * adjstate.frameratemax);
    }
    pxform.pxform.vbsecs = 100;

    // Timeout of two frame periods, in ms.
    pxform.timeout = 2 * (int) Math.ceil(1000.0 / Math.max(1, pxform.pxform.vbfields));
  }


  /**
   * Translate camcard bits to the format's frame mode.
   *
   * @param cs Destination parameters buffer.
   * @param pxform Destination parameters buffer.
   * @param camparm Destination parameters buffer.
   */
  private void framemode(CameraState cs, Jxcformat pxform, Jpxcamcard camparm) {
    // The result is periodic 2 only with trigger enable (bit 0), single shot (bit 1 clear) and
    // periodic enable (bit 3). It is 4 only with bit 3 set and bits 0 and 1 clear.
    if ((camparm.initialargs[0] & 0x01) != 0
        && (camparm.initialargs[0] & 2) == 0
        && (camparm.initialargs[0] & 8) != 0) {
      // Trigger input line active and in single shot and periodic enabled.
      pxform.pxform.periodic = 2;
    } else if ((camparm.initialargs[0] & 2) != 0
        && (camparm.initialargs[0] & 8) != 0) {
      // In continuous snap mode.
      pxform.pxform.periodic = 1;
    } else {
      // Continuous (MASD controlled) mode.
      pxform.pxform.periodic = 4;
    }
    // Without periodic enable the result is always 1, overriding either branch above.
    if ((camparm.initialargs[0] & 8) == 0 ) {
      pxform.pxform.periodic = 1;
    }
  }


  /**
   * Translate changes in widgets that directly affect camera.
   *
   * @param source Action source.
   * @param arg1 Action argument.
   * @param arg2 Action argument.
   */
  @Override
  public void muiAction(final Object source, final Object arg1,
      final Object arg2) {
    // The trigger mode list mirrors the controller's list. The value is forwarded and the
    // controller's own action is run, so that the controller updates the camera.
    if (source == lst_videomode) {
      // Update pan_camctrl's lst_triggermode.
      pan_camctrl.lst_triggermode.updateVar(lst_videomode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_triggermode, null, null);

    } else {
      if (source instanceof MuiInput) {
        // Only input widgets carry values to read into adjstate. Every other source goes straight
        // to muiAction1.
        getMuiInput(source);
      }
      super.muiAction1(source, arg1);
    }
  }


}
