/*
 * Builds the adjust panel for one capture unit and keeps three sets of values in step: the camera
 * state (exposure mode, output mode, binning, AOI), the adjust-only state in adjstate (trigger
 * mode, trigger input, frame rate, exposure), and the frame grabber format in Kpxvidstate. The
 * constructor restores per-unit state from the shared keeper, works on clones, and builds the
 * widgets, and dispose writes the clones back. widgetsToCameraAndFormat encodes the trigger
 * choices into PRINC bits, and ratecalc turns rate and exposure into EXSYNC and PRIN counts.
 * formatToCameraAndWidgets decodes those bits and counts back into adjstate, while
 * cameraToFormatAndWidgets derives pixel depth and dimensions from outputMode and binning. The
 * export and download methods splice the camera's serial command bytes into the format's control
 * data, and a nested panel supplies white balance presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
*  PIXCIDXXBaslerA202kAdjust is an adjust panel for Basler A202k cameras.
*
* @see PIXCIDXXBaslerA202kParms
* @see BaslerA202kControl
*/

class PIXCIDXXBaslerA202kAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {

  /**
   * Shared by every panel instance; its arrays are indexed by getUnitID(), so state survives
   * closing and reopening the panel for the same unit.
   */
  final PIXCIDXXBaslerA202kParms keeper = PIXCIDXXBaslerA202kParms.keeper;

  /**
   * Trigger mode uses the codes 's' (single shot) and 'c' (continuous); trigger input uses 'n',
   * '+', '-' and 'b'.
   */
  MuiDoxInput dox_trigmode;
  MuiNumInput ni_framerate;
  MuiNumInput ni_exposure;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triginput;
  MuiListInput lst_expMode;
  /**
   * Shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable picks 't' for
   * edge trigger inputs and 'f' otherwise.
   */
  MuiFlip flp_framerate;

  /**
   * 2348 gives the control the name "A202k", and 2372 adds the white balance panel and Bayer
   * widgets and forces binning in cameraToFormatAndWidgets.
   */
  int submodel;
  int model;

  /**
   * Also assigned to captadjparms, so the base class and this class share one object.
   */
  PIXCIDXXBaslerA202kState adjstate = null;

  /**
   * The same object as the base class's camctrl; the casts to BaslerA202kControl below assume this
   * type.
   */
  CameraControlRS232 pan_camctrl;

  /**
   * card is the outer tab set and card0 the capture sub-tabs; setMuiDisable selects tabs by name
   * on both.
   */
  MuiCard card, card0;

  /**
   * Also handed to snapParameters by snapExsyncParameters.
   */
  MuiBoxN box_trig;

//----------------------------------------------------------------------------

/**
* Construct a PIXCI&reg; Camera Link and Basler A202k Parameters Panel.
*
* @param par                 parent.
* @param pxlib               PIXCI&reg; D-Series API library instance.
* @param imageobj            imaging device names; null is dialog box inactive.
* @param pxvidimg            display management object.
* @param options             option flags.
* @param model               model code.
* @param submodel            submodel code.
* @param title               title for the camera controls.
*/

public PIXCIDXXBaslerA202kAdjust(
  MuiFrame     par,
  Kpxlib       pxlib,
  VideoImageObj imageobj,
  ImageVorkerVideo pxvidimg,
  int          options,
  int          model,
  int          submodel,
  String        title
) {
  // Options bit 1 discards saved camera and adjust state, bit 4 discards saved serial parms, and
  // bit 0x40 defers setHooks and showAndTell.
  super(par, pxlib, imageobj, pxvidimg, true, options);
  this.submodel = submodel;
  this.model = model;

  // initialize using AdjustPanel user-specific saved parms.
  if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
  keeper.camstate[getUnitID()] = new BaslerA202kState();

  // initialize using AdjustPanel user-specific adjust parms.
  if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null)
  captadjparms = adjstate = new PIXCIDXXBaslerA202kState();
  else
  captadjparms = adjstate = (PIXCIDXXBaslerA202kState) keeper.adjstate[getUnitID()].clone();

// initialize using AdjustPanel user-specific interface parms.
if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
  // New parms get an open flag from whether an imaging device was given; saved parms are reopened
  // only when an imaging device exists and the saved camera state is not OFFLINE.
  keeper.camlinkparm[getUnitID()] =
    new KxclibCamLinkSerialControlParms(imageobj != null);
}
else if (imageobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
keeper.camlinkparm[getUnitID()].open = 1;

  // Works on a clone, so edits reach keeper only when dispose stores them back.
  camstate = (BaslerA202kState) keeper.camstate[getUnitID()].clone();

    // create the camera controls interface.
    camctrl = pan_camctrl = new BaslerA202kControl(
      this,
      (BaslerA202kState) camstate,
      imageobj == null ? nullPxlibCameraLinkSerialControlParms()
      : keeper.camlinkparm[getUnitID()],
      title,
      submodel == 2348 ? "A202k" : "A202kc",
      ( imageobj == null ? nullPxlibCameraLinkSerialControl()
      : new KxclibCamLinkSerialControl(pxlib, imageobj != null ? imageobj.getUnitID() : 0)
      ),
      (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
      );

//----------------------------------------------------------------------------

    MoiFrases f = new MoiFrases(getClass());
    // Bound to the camera state's expMode rather than adjstate; its values are two-character codes
    // built by IntX.CC, and muiAction forwards changes to the camera control's own list.
    lst_expMode = new MuiListInput(
                        this, new RefIntVar(((BaslerA202kState) camstate).expMode),
                        f, "Camera Exp. Mode", MuiStyle.intWidth,
                        true, 32);
    // The 'p','f' code is treated specially throughout: setMuiDisable deactivates the trigger
    // widgets, and the format methods force no trigger input with a period of 1.
    lst_expMode.addItem(f, "Free Run Prog.", IntX.CC('p', 'f'));
    lst_expMode.addItem(f, "EXSYNC Level", IntX.CC('l', 'x'));
    lst_expMode.addItem(f, "EXSYNC Prog.", IntX.CC('p', 'x'));
    lst_expMode.fixVar();
    lst_expMode.setTip(f,
       "Camera's operating mode; a duplicate of the Exposure Mode control" +
       " for convenience. See the Basler camera's manual for more information.");


    // trigger mode
    dox_trigmode = new MuiDoxInput(
                        this, new RefIntVar(adjstate.trigmode), -1,
                        true, 131072);
    dox_trigmode.addItem(f, "Single Shot", 's', true);
    dox_trigmode.addItem(f, "Continuous", 'c', true);
    dox_trigmode.fixVar();
    dox_trigmode.setTip(f,
       "In camera modes where initiation of each exposure is controlled" +
       " externally (to the camera), whether the frame grabber is to continuously" +
       " generate periodic exposure pulses.");

    // trigger input
    lst_triginput = new MuiListInput(
                        this, new RefIntVar(adjstate.triginput),
                        f, "Trigger Input", MuiStyle.intWidth,
                        true, 32);
    // These characters are decoded in widgetsToCameraAndFormat into PRINC bits 0, 1 and 0x10.
    lst_triginput.addItem(f, "None", 'n');
    lst_triginput.addItem(f, "Rising Edge", '+');
    lst_triginput.addItem(f, "Falling Edge", '-');
    lst_triginput.addItem(f, "Snap Button", "Button", 'b');
    lst_triginput.fixVar();
    lst_triginput.setTip(f,
       "In camera modes where initiation of each exposure is controlled" +
       " externally (to the camera), how each single exposure is to be" +
       " triggered:" +
       " By clicking Snap (no external trigger)," +
       " the rising edge of an external trigger," +
       " or the falling edge of an external trigger.");

    // rate NumInput's;
    ni_framerate = new MuiNumInput(
                        this, f,
                        "Controlled Frame Rate", null,
                        new RefDblVar(adjstate.framerate),
                        new MoiConstraintDblFreq( 0.003, 58000.0 ),
                        new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786438,
                          262144, 262144),
                        new MoiIncDecDbl( 1.0, 1.0, 5, 4),
                        MuiStyle.intWidth, -1069481952);
    ni_framerate.setTip(f,
       "In camera modes where the initiation of each exposure is controlled" +
       " externally (to the camera) and where the frame grabber is generating" +
       " periodic exposure pulses, the period, or rate, of the exposure pulses.");
    // Both rate inputs start from adjstate.framerate and write back into it; the flip shows only
    // one at a time, and setMuiConstraints later narrows both to 0.001 through 48.
    ni_trigerate = new MuiNumInput(
                        this, f,
                        "Min. Retrigger Period", null,
                        new RefDblVar(adjstate.framerate),
                        new MoiConstraintDblFreq( 0.003, 58000.0 ),
                        new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786528,
                          32, 262144),
                        new MoiIncDecDbl( 1.0, 1.0, 5, 4),
                        MuiStyle.intWidth, -1069481952);
    ni_trigerate.setTip(f,
       "The minimum period after application of one trigger during which" +
       " any additional triggers to the frame grabber are ignored.");

    // Upper bound works out as 4 × 128 × 65536 / 62.5 = 536870.912.
    ni_exposure = new MuiNumInput(
                        this, f,
                        "Controlled Exposure", null,
                        new RefDblVar(adjstate.exposure),
                        new MoiConstraintDblTime( 0.064, 4.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 62.5 ),
                        new MoiStrDblTime('f', 3, MuiStyle.intWidth, 15, 1, 1),
                        new MoiIncDecDbl( 10.0 ),
                        MuiStyle.intWidth, -1069481952);
    ni_exposure.setTip(f,
      "In camera modes where the duration of each exposure is controlled" +
      " externally (to the camera) and by the frame grabber," +
      " the duration of the exposure pulses.");
//----------------------------------------------------------------------------

// create the GUI
    if (submodel == 2372) {
      // Only the 2372 submodel gets a white balance panel; its presence later adds the Color tab
      // and makes dispose save wbparm.
      pan_whitebalance2 = new WhiteBalance2Panel(
         pan_camctrl, pxlib, imageobj, pxvidimg, keeper.wbparm[getUnitID()],
         513);
      addBayerSharpenWidget(f);
      addBayerAlgWidget(f);
    }


    // Both inputs occupy a single grid cell, so the trigger box keeps the same layout whichever
    // one is shown.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

    // A null source reads every widget into adjstate, including both rate inputs; this runs before
    // the boxes are laid out so the disable logic sees current values.
    getMuiInput(null);
    // Widgets must exist before this call, because setMuiDisable reads and sets their active
    // state.
    setMuiDisable(camstate);

//----------------------------------------------------------------------------

    // box_trig card: external trigger
      box_trig = new MuiBoxN(f, "Trigger", new GridBagLayout(), 3407872);
      // RELATIVE rows stack each widget below the previous one in column 0, right-aligned; the
      // last row gets extra vertical insets.
      AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_expMode);
      AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, flp_framerate);
      AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
      AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triginput);
      AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_trigmode,
        MuiStyle.getScaledVerticalInsets(50));

    MuiBoxN aoibox;
    aoibox = new MuiBoxN(f, "Resolution", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(aoibox, 0, GridBagConstraints.RELATIVE, 1, 1,
      GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(aoibox, 0, GridBagConstraints.RELATIVE, 1, 1,
     GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

    // create the capture tabs.
      card0 = new MuiCard(393216);
      // The names "Buf" and "Trig" are also used by setMuiDisable; renaming them here needs a
      // matching change there.
      card0.addCard(f, "Buf", "Capt Buf", box_bufs);
      card0.addCard(f, "Trig", "Capt Trig", box_trig);

      // create the grabber and camera frame buffer tab.
      card = new MuiCard(1310720);
      // "Capt" must match the name setMuiDisable selects; the capture box holds the sub-tabs plus
      // the live box.
      card.addCard(f, "Capt",
        new MuiBox1(f, "Capture", new MuiBorderPanel(
          null, null, card0, null, box_live)
      ));
      card.addCard(f, "Preset", pan_saved);

        if (pan_whitebalance2 != null)
        card.addCard(f, "Color", new MuiBox1(f, "White Balance", pan_whitebalance2));

      // construct output

      swingSetLayout(new BorderLayout());

      // Add the capture and camera tabs.
      swingAdd("East", new MuiBox1(title, pan_camctrl));
      // Titled with the board name when no imaging device was given, otherwise with the configured
      // model name for the device's unit.
      swingAdd("Center",
        new MuiBox1( imageobj == null ?  pxlib.getBoardName()
        : pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true),
        card));

      // Layout, placement and visibility come before the hooks, so setHooks runs against a shown
      // window.
      pack();
    setDefaultLocation();

    setVisible(true);

    // With bit 0x40 the caller invokes setHooks later; the override below then runs showAndTell
    // first, because the control was built with NOSHOWANDTELL.
    if ((options & 0x40) == 0)
    super.setHooks();

  }

  /*  Augment the base class version; when managed, first let the camera
  *  controls show their state.
  */
  protected void setHooks() {
    // Only in the deferred (0x40) case does the camera control show its state here, before the
    // base hooks run.
    if (((_options) & 0x40) != 0 &&
      pan_camctrl instanceof BaslerA202kControl
      )
    ((BaslerA202kControl) pan_camctrl).showAndTell();

    super.setHooks();
  }


  /**
   * Everything is read from the camera control before pan_camctrl.dispose() runs; reversing the
   * order would save state from a disposed control.
   */
  public void dispose() {

    if (pan_camctrl != null) {
        try {
          // If the control returns another CameraState type, the cast fails and keeper keeps its
          // previous camera state.
          keeper.camstate[getUnitID()] =
          (BaslerA202kState) pan_camctrl.getCameraState();
        }
        catch (ClassCastException e) {
        }

        // The serial parms are stored back only when their class matches the stored one, so parms
        // of a different class never replace them.
        if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
        keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
     
        // save state for next invocation.
        keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerA202kState) adjstate.clone();
    }
    // The null check is repeated because the block above may be skipped.
    if (pan_camctrl != null) pan_camctrl.dispose();
    // Saves a copy of the white balance parms for the next panel on this unit.
    if (pan_whitebalance2 != null) keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
    super.dispose();
  }


//----------------------------------------------------------------------------

  static public int getAdjustPanelType() { return TYPECAMERACUSTOM; }

  /** {@inheritDoc} */
  protected void snapExsyncParameters(RefString ret, Object[] parms) {
    // Snapshots the trigger box and the camera's exposure-mode list as the EXSYNC parameters.
    snapParameters( ret, parms, box_trig, lst_expMode);
  }

//----------------------------------------------------------------------------

  /** {@inheritDoc} */
  void getMuiInput(Object source) {

    // Reads the widgets' values back into adjstate.
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

    // Only the rate widget that fired (or both, for a null source) copies into framerate, so the
    // hidden widget's stale value cannot overwrite a fresh edit; with a null source the retrigger
    // input, read second, wins.
    if (source == null || source == ni_framerate)
       adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    if (source == null || source == ni_trigerate)
       adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

        // Get parent's widget values.
        super.getMuiInput(source);
  }

  /** {@inheritDoc} */
  void setMuiInput() {
    // Update our MuiInputs with current parm values.

    lst_expMode.updateVar(((BaslerA202kState) camstate).expMode);
    // Both rate inputs show the one framerate value, keeping the hidden one current for when the
    // flip switches.
    dox_trigmode.updateVar(adjstate.trigmode);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triginput.updateVar(adjstate.triginput);

    super.setMuiInput();
    // Update parent's MuiInputs with current parm values.
  }

  /** {@inheritDoc} */
  void setMuiDisable(CameraState s, Kpxvidstate fmt) {
    BaslerA202kState cs = (BaslerA202kState) s;

    // The exposure-mode list is usable only while the camera channel is open or offline.
    lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

    // Any change affecting another input must be reflected;
    // selectively enable/disable widgets in subpanels.

    boolean old_dox_trigmode = dox_trigmode.getActive();
    // Prior active states are saved so that any widget that has just become active can bring the
    // trigger tab forward below.
    boolean old_ni_framerate = ni_framerate.getActive();
    boolean old_ni_exposure = ni_exposure.getActive();
    boolean old_lst_triginput = lst_triginput.getActive();
    boolean old_ni_trigerate = ni_trigerate.getActive();
    boolean channelOpenOrOffline = pan_camctrl.isChannelOpenOrOffline();

    // In free-run mode ('p','f') the camera times itself, so the trigger mode, input and rate
    // inputs are deactivated.
    dox_trigmode.setActive(channelOpenOrOffline &&
       cs.expMode != IntX.CC('p', 'f'), 0);
    // The rate is editable only when no trigger input is used and the mode is continuous; for
    // example triginput 'n', trigmode 'c' and expMode 'l','x' with an open channel activate it,
    // while trigmode 's' does not.
    ni_framerate.setActive(channelOpenOrOffline &&
       adjstate.triginput == 'n' && adjstate.trigmode == 'c' &&
       cs.expMode != IntX.CC('p', 'f'), 0);
    // Exposure is editable only in the 'l','x' mode, where ratecalc's EXSYNC count sets the pulse
    // width.
    ni_exposure.setActive(channelOpenOrOffline &&
       cs.expMode == IntX.CC('l', 'x'), 0);
    lst_triginput.setActive(channelOpenOrOffline &&
       cs.expMode != IntX.CC('p', 'f'), 0);
    // Unlike the others, the retrigger input ignores the channel state and depends only on an edge
    // trigger input.
    ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
    // For example, triginput '-' shows the retrigger period and 'b' shows the frame rate.
    flp_framerate.setFlip(adjstate.triginput != '+' && adjstate.triginput != '-' ? 'f' : 't');

    // A widget that changed from inactive to active brings the Capt tab and its Trig sub-tab
    // forward so the user sees it.
    if (   !old_dox_trigmode && dox_trigmode.getActive()
    || !old_ni_framerate && ni_framerate.getActive()
    || !old_ni_exposure && ni_exposure.getActive()
    || !old_lst_triginput && lst_triginput.getActive()
    || !old_ni_trigerate && ni_trigerate.getActive()
    ) {
      // setCard throws IllegalArgumentException if a tab name is absent; the catch leaves the
      // current tab in place.
      try {
        if (card != null && card0 != null) {
          card.setCard("Capt");
          card0.setCard("Trig");
        }
      }

      // window may have been defined without tabcards.
      catch (IllegalArgumentException e) { }
    }

    super.setMuiDisable(s, fmt);
  }

  /** {@inheritDoc} */
  void setMuiConstraints(CameraState s, Kpxvidstate fmt) {
    BaslerA202kState cs = (BaslerA202kState) s;

    // These bounds replace the wider constructor bounds on both rate inputs; the clamp below then
    // forces adjstate into range, so 60 becomes 48 and 0.0005 becomes 0.001.
    double minrate = 0.001;
    double maxrate = 48.0;

    ni_framerate.setConstraintsAndFix(
    new MoiConstraintDblFreq(minrate, maxrate));

    ni_trigerate.setConstraintsAndFix(
    new MoiConstraintDblFreq(minrate, maxrate));

    // silently limit rate and period.
    adjstate.framerate = Math.min(maxrate, Math.max(minrate, adjstate.framerate));

    super.setMuiConstraints(s, fmt);
  }

  /** {@inheritDoc} */
  public void muiAction(
        Object source, Object arg1, Object arg2) {
            // Exposure-mode changes are forwarded to the camera control's own list and handler,
            // which applies the change; this panel's getMuiInput is not called for them.
            if (source == lst_expMode) {
                ((BaslerA202kControl) pan_camctrl).lst_expMode.updateVar(lst_expMode.getTheVar().get());
                ((BaslerA202kControl) pan_camctrl).muiAction(
                    ((BaslerA202kControl) pan_camctrl).lst_expMode, null, null);
            }
            else {
                // most actions managed centrally.
                if (source instanceof MuiInput)
                getMuiInput(source);
                // Runs after getMuiInput, so the central handler sees adjstate already updated
                // from the widget.
                super.muiAction1(source, arg1);
            }
  }

  //----------------------------------------------------------------------------

  // copy format contents to camera and/or widget.

  /** {@inheritDoc} */
  void formatToCameraAndWidgets(CameraState s, Kpxvidstate fmt) {
    BaslerA202kState cs = (BaslerA202kState) s;

    // Keeps the upper bits of outputMode and puts the format's bit depth into the low nibble; for
    // example 522 (0x20A) with 8 bits becomes 0x208, that is 520.
    cs.outputMode = (
                cs.outputMode & ~0xF
                | fmt.vidformat.dat.pixbits[0][0][1]);

    // Width is divided by the high binning byte and height by the low byte, giving the current
    // per-axis sizes to compare with the format.
    int av = cs.aoiWidth / ((cs.binning & 0xFF00) >> 8);
    int hv = cs.aoiHeight / (cs.binning & 0xFF);

    // An odd format width is doubled with horizontal binning 2, an even one is kept with binning
    // 1; for example 641 gives aoiWidth 1282 with high byte 2, and 640 gives 640 with high byte 1.
    if (av != fmt.vidformat.xviddim[1]) {
      cs.aoiWidth = fmt.vidformat.xviddim[1];
      if ((cs.aoiWidth & 1) != 0) {
        cs.aoiWidth *= 2;
        cs.binning &= 0xFF;
        cs.binning |= 2 << 8;
      }
      else {
        cs.binning &= 0xFF;
        cs.binning |= 1 << 8;
      }
    }

    // Same rule for height, but using the low binning byte, so each axis leaves the other's byte
    // untouched.
    if (hv != fmt.vidformat.yviddim[1]) {
      cs.aoiHeight = fmt.vidformat.yviddim[1];
      if ((cs.aoiHeight & 1) != 0) {
        cs.aoiHeight *= 2;
        cs.binning &= 0xFF00;
        cs.binning |= 2;
      }
      else {
        cs.binning &= 0xFF00;
        cs.binning |= 1;
      }
    }

    // Line period in seconds, as in ratecalc, taken from bits 8 to 11 of binning; the counts below
    // are masked with 0xFFFF so values stored as negative shorts read back unsigned.
    double fLSYNC_T = (1024*((cs.binning & 0xF00) >> 8)) / adjstate.camclock;
    int fLSYNC_W = (fmt.xcdxxformat.exsync & 0xFFFF);
    int fLSYNC_dT = (fmt.xcdxxformat.prin & 0xFFFF);
    int PRINC_Dmult = (fmt.xcdxxformat.PRINC & 0x380) >> 7;
    // Inverts ratecalc: both the EXSYNC width and the PRIN gap are counts of line periods scaled
    // by 2 to the multiplier exponent in PRINC bits 7 to 9.
    double srecovr = fLSYNC_W * fLSYNC_T * Math.pow(2,PRINC_Dmult);
    double dtmin2 = fLSYNC_dT * fLSYNC_T * Math.pow(2,PRINC_Dmult);
    // Exposure in adjstate is in microseconds, so seconds are multiplied by 1000000; for example
    // 50 counts of a 20 µs line period with exponent 0 gives 1000.
    adjstate.exposure = srecovr * 1000000;
    // Period is exposure plus gap plus trt; with the example above, a PRIN of 100 counts and trt 0
    // give 1 / (0.001 + 0.002) ≈ 333.3.
    adjstate.framerate = 1 / (srecovr + dtmin2 + adjstate.trt);

    // In both 'p' modes the camera's own exposure, scaled by 1000, replaces the value derived from
    // EXSYNC.
    if ((cs.expMode == IntX.CC('p', 'x'))) {
            adjstate.exposure = cs.exposure * 1000;
    }

        if (cs.expMode == IntX.CC('p', 'f')) {
            adjstate.exposure = cs.exposure * 1000;
            // A zero period leaves the derived rate in place, which avoids dividing by zero.
            if ( cs.period!= 0) { adjstate.framerate = 1.0 / cs.period; }
            adjstate.triginput = 'n';
        }

    // Decodes PRINC bits 0, 1 and 0x10 as widgetsToCameraAndFormat wrote them: bit 0 clear means
    // snap button (bit 1 clear) or no input (bit 1 set), and bit 0 set means a rising or, with
    // 0x10, a falling edge; for example 0x1D & 0x13 = 0x11 gives falling edge, single shot. This
    // overrides the free-run 'n' set above.
    switch (fmt.xcdxxformat.PRINC & 0x13) {
    case 0x00:
    case 0x10:
      // NONE
      adjstate.triginput = 'b';
      adjstate.trigmode = 's';
      break;
    case 0x02:
    case 0x12:
      // Freerun
      adjstate.triginput = 'n';
      adjstate.trigmode = 'c';
      break;
    case 0x03:
      // rising edge
      adjstate.triginput = '+';
      adjstate.trigmode = 's';
      break;
    case 0x01:
      // rising edge
    adjstate.triginput = '+';
    adjstate.trigmode = 's';
    break;
    case 0x11:
      // falling edge
    adjstate.triginput = '-';
    adjstate.trigmode = 's';
    break;
    case 0x13:
      // falling edge
    adjstate.triginput = '-';
    adjstate.trigmode = 's';
    break;
    }

      // frame mode
      framemode(fmt);

      // copy format contents to widget(s).
    super.formatToCameraAndWidgets(cs, fmt);
  }

  /** {@inheritDoc} */
  void cameraToFormatAndWidgets(CameraState s, Kpxvidstate fmt) {
    BaslerA202kState cs = (BaslerA202kState) s;

    // Submodel 2372 is forced to binning 257 (1 × 1), and with model 14 also to output mode 520,
    // before anything else reads them.
    if (submodel == 2372) {
    if (model == 14)
    cs.outputMode = 520;
    cs.binning = 257;
    }

    // repair output mode and binning.
    if (model == 14) {
      // With model 14, output mode 522 on an 8-bit format gets horizontal binning 2: 258 (0x102)
      // becomes 514 (0x202) and 257 (0x101) becomes 513 (0x201).
      if (
      cs.outputMode == 522
      && fmt.vidformat.dat.pixbits[0][0][0] == 8
          ) {
        if (cs.binning == 258)
        cs.binning = 514;
        if (cs.binning == 257)
        cs.binning = 513;
      }

      // With model 14, 1 × 1 or 1 × 2 binning on a 10-bit format forces output mode 520.
      if ((cs.binning == 257 || cs.binning == 258) 
      && fmt.vidformat.dat.pixbits[0][0][0] == 10)
      cs.outputMode = 520;
    }

    // camera to format.

    fmt.vidformat.dat.pixbits[0][0][1]
    = fmt.vidformat.dat.pixbits[0][0][0]
    = cs.outputMode & 0xF;

    // 8-bit pixels use one memory unit and a dimension step of 4, 10-bit pixels use two and a step
    // of 2; any other depth leaves these fields unchanged.
    switch (cs.outputMode & 0x0F) {
    case 8:
    fmt.vidformat.dat.pixmems[0] = 1;
    fmt.vidformat.xviddim[3] = 4;
    fmt.vidformat.xdatdim[3] = 4;
    break;

    case 10:
    fmt.vidformat.dat.pixmems[0] = 2;
    fmt.vidformat.xviddim[3] = 2;
    fmt.vidformat.xdatdim[3] = 2;
    break;

    default:
    break;
    }
    // Sizes are divided by the binning nibbles, reversing the doubling in
    // formatToCameraAndWidgets; for example aoiWidth 1282 with binning 0x201 gives xviddim[1] 641.
    fmt.vidformat.yviddim[1] = cs.aoiHeight / ((cs.binning & 0xF) >> 0);
    fmt.vidformat.xviddim[1] = cs.aoiWidth / ((cs.binning & 0xF00) >> 8);

    // format to widget.

    fmt.vidformat.pixelwidth[1]
    = fmt.vidformat.pixelwidth[0]
    = fmt.vidformat.pixelheight[1]
    = fmt.vidformat.pixelheight[0]
    = 1;
    // Index 0 of the pixel aspect carries the binning factors, while index 1 keeps the 1 from the
    // chained assignment above.
    fmt.vidformat.pixelheight[0]
      = (cs.binning & 0xF) >> 0;
    fmt.vidformat.pixelwidth[0]
      = (cs.binning & 0xF00) >> 8;

    if (cs.expMode == IntX.CC('p', 'x'))
     adjstate.exposure = cs.exposure * 1000;

    // Free run takes its timing from the camera, so external trigger bits 0 and 1 are cleared and
    // both counts set to 1 instead of being computed by ratecalc.
    if (cs.expMode != IntX.CC('p', 'f'))
    ratecalc(cs, fmt);
    else {
      adjstate.trigmode = 's';
      adjstate.triginput = 'n';
      fmt.xcdxxformat.PRINC &= ~1;
      fmt.xcdxxformat.PRINC &= ~2;
      fmt.xcdxxformat.exsync = 1;
      fmt.xcdxxformat.prin = 1;
    }

    // Bit 0x40 is cleared on every path.
    fmt.xcdxxformat.PRINC &= ~0x40;

      // frame mode
      framemode(fmt);

  }

  /** {@inheritDoc} */
  void widgetsToCameraAndFormat(CameraState s, Kpxvidstate fmt, Object source) {
    BaslerA202kState cs = (BaslerA202kState) s;

    // PRINC is rebuilt from scratch on every call, so only the bits set below survive; EXSYNC is
    // cleared as well.
    fmt.xcdxxformat.PRINC = 0;
    fmt.xcdxxformat.EXSYNC = 0;

    // Bits 4 and 8 are set on every call whatever the trigger choice.
    fmt.xcdxxformat.PRINC |= 4;

    fmt.xcdxxformat.PRINC |= 8;

    // The widget that just changed decides conflicts: picking a trigger input other than 'n'
    // forces single shot, and picking continuous (below) forces input 'n'.
    if (source == lst_triginput
    && pxlib != null && adjstate.triginput != 'n')
    adjstate.trigmode = 's';
    if (source == dox_trigmode && pxlib != null
    && adjstate.trigmode == 'c')
    adjstate.triginput = 'n';
    // Continuous mode sets bit 1 before the switch, which may clear it again for the snap button.
    if (adjstate.trigmode == 'c') fmt.xcdxxformat.PRINC |= 2;

    /* silently adjust framerate in response to change in exposure. */
    if (source == ni_exposure)
    adjstate.framerate = ((MoiConstraintDbl) ni_framerate.getConstraints()).getMaxValue();

  // The snap button clears bits 0 and 1, no input clears only bit 0, and an edge input sets bits 0
  // and 1, with 0x10 telling falling from rising; an unrecognized character leaves the bits set
  // above.
  switch (adjstate.triginput) {
  case 'b':
    fmt.xcdxxformat.PRINC &= ~1;
    fmt.xcdxxformat.PRINC &= ~2;
  break;
  case 'n':
    fmt.xcdxxformat.PRINC &= ~1;
  break;
  case '+':
    fmt.xcdxxformat.PRINC |= 2;
    fmt.xcdxxformat.PRINC |= 1;
    fmt.xcdxxformat.PRINC &= ~0x10;
  break;
  case '-':
    fmt.xcdxxformat.PRINC |= 2;
    fmt.xcdxxformat.PRINC |= 1;
    fmt.xcdxxformat.PRINC |= 0x10;
  break;
  default:
  }

    // calculate timing from trigger rate.
    ratecalc(cs, fmt);

    // frame mode
    framemode(fmt);

      // superclass.
      super.widgetsToCameraAndFormat(cs, fmt, source);

  }

  //----------------------------------------------------------------------------


    private void ratecalc(CameraState s, Kpxvidstate fmt) {
    // Converts adjstate's rate and exposure into the EXSYNC and PRIN counts and the multiplier
    // exponent in PRINC.
    BaslerA202kState cs = (BaslerA202kState) s;
    fmt.xcdxxformat.prin = 0;
    fmt.xcdxxformat.exsync = 0;

    // line period: 1024 * horizontal binning / camera clock, [sec]
    double fLSYNC_T = (1024*((cs.binning & 0xF00) >> 8)) / adjstate.camclock;
    // Gap between pulses in seconds: period minus trt minus exposure; for example 20 Hz, exposure
    // 10000 µs and trt 0 give 0.05 − 0.01 = 0.04.
    double dt=1 / adjstate.framerate - adjstate.trt
      - adjstate.exposure / 1000000;

    // Both counts are expressed in line periods; a negative gap, meaning the exposure fills the
    // period, is treated as zero.
    double ds=adjstate.exposure/1000000;
    ds/=fLSYNC_T;
    double dtmin2=(Math.max(0,dt)) / fLSYNC_T;

    // halve counts, doubling the multiplier, until both fit in 16 bits.
    int i;
    // Each pass halves both counts and raises the multiplier exponent i by one until both fit in
    // 16 bits. For example, ds = 200000 halves to 100000 and then 50000, leaving i = 2, a
    // multiplier of 4 and an EXSYNC count of 50000. If the counts are still too large at
    // exponent 7, both counts are clamped to 65535.
    for (i=0; i<7; i++) {
    if ((int) ds>65535 || (int) dtmin2>65535) {
      ds/=2;
    dtmin2/=2;
    }
    else break;
    }
    if (i>=7) {
    i=7;
    ds=Math.min(ds,65535);
    dtmin2=Math.min(dtmin2,65535);
    }

    // With any trigger input the gap count is set to 1, which the floor below raises to 4.
    if (adjstate.triginput != 'n') dtmin2=1;

    // EXSYNC is at least 1 and PRIN at least 4, so a zero gap from a rate at its maximum still
    // yields 4 counts.
    ds=Math.max(1,ds);
    dtmin2=Math.max(4,dtmin2);
    // Bits 7 to 9 hold the exponent; formatToCameraAndWidgets reads them back with the same mask.
    fmt.xcdxxformat.PRINC &= ~0x380;
    fmt.xcdxxformat.PRINC |= i << 7;
    // A count above 32767 becomes negative after the short cast; readers mask with 0xFFFF to
    // recover the unsigned value.
    fmt.xcdxxformat.exsync =(short) IntX.round(ds);
    fmt.xcdxxformat.prin =(short) IntX.round(dtmin2);
    }

  /**
   * Sets field periodicity from PRINC and adjstate: bit 0 with continuous gives 8, bit 0 with
   * single shot gives 2, bits 0 and 1 equal to 2 give 1, and both clear gives 4; free run always
   * gives 1, and any other combination leaves it unchanged.
   */
  private void framemode(Kpxvidstate fmt) {

      BaslerA202kState camstate = (BaslerA202kState) this.camstate;

      // frame mode
    if ((fmt.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 'c'
    && camstate.expMode !=  IntX.CC('p', 'f')) {
    fmt.vidformat.is.fieldperiodicity = 8;
    }
    else if ((fmt.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 's'
       && camstate.expMode !=  IntX.CC('p', 'f')) {
    fmt.vidformat.is.fieldperiodicity = 2;
    }
    else if ((fmt.xcdxxformat.PRINC & 3) == 2
      && camstate.expMode !=  IntX.CC('p', 'f')) {
    fmt.vidformat.is.fieldperiodicity = 1;
    }
    else if ((fmt.xcdxxformat.PRINC & 3) == 0
      && camstate.expMode !=  IntX.CC('p', 'f')) {
    fmt.vidformat.is.fieldperiodicity = 4;
    }

    // Checked last so free run overrides whatever a branch above chose.
    if (camstate.expMode ==  IntX.CC('p', 'f')) {
      fmt.vidformat.is.fieldperiodicity = 1;
    }
  }

  //----------------------------------------------------------------------------

/**
* Convert AOI parameters between values for parameters and values for widgets.
*
* @param s                  current parameters.
* @param fmt                video/format parameters (both input and output).
* @param wviewrect          the current video window.
* @param lviewrect          the current data window.
* @param mviewrect          if non-null, the AOI window to apply;
*                           if null, use maximum possible AOI.
* @see Kpxvidstate
*/
  protected void aoiToWidgetsAndCameraAndFormat(
    CameraState s,
    Kpxvidstate fmt,
    Jpxywindow wviewrect,
    Jpxywindow lviewrect,
    Jpxywindow mviewrect) {

    // The camera control's maximum and atom states supply the full sensor size and the AOI step
    // sizes.
    BaslerA202kState cs = (BaslerA202kState) s;

    ((BaslerA202kControl) pan_camctrl).getMinState(cs);
    BaslerA202kState maxstate = ((BaslerA202kControl) pan_camctrl).getMaxState(cs);
    BaslerA202kState incstate = ((BaslerA202kControl) pan_camctrl).getAtomState(cs);

    // A null window selects the whole sensor from the origin and sets the maximum-sample flags on
    // both axes.
    if (mviewrect == null) {
      cs.aoiLeft = 0;
      cs.aoiTop = 0;
      cs.aoiWidth = maxstate.aoiWidth;
      cs.aoiHeight = maxstate.aoiHeight;

      fmt.vidres.x.setmaxdatsamples = 3;
      fmt.vidres.x.setmaxvidsamples = 3;
      fmt.vidres.y.setmaxdatsamples = 3;
      fmt.vidres.y.setmaxvidsamples = 3;

    } else {

      // The step is the least common multiple of the camera's atom and the format's dimension
      // step, at least 2; for example atom 4 with step 2 gives 4, and atom 2 with 8-bit step 4
      // gives 4.
      int incw = IntX.lcm(incstate.aoiWidth, Math.max(2, fmt.vidformat.xdatdim[3]));
      int inch = IntX.lcm(incstate.aoiHeight, Math.max(2, fmt.vidformat.ydatdim[3]));

      // Origins round down to a step multiple, for example nwx 13 with step 4 gives 12.
      cs.aoiLeft
      = incw * (mviewrect.nwx / incw);
      cs.aoiTop
      = inch * (mviewrect.nwy / inch);
      // Sizes round down but never below one step, so a 3-pixel-wide window with step 4 still gets
      // width 4.
      cs.aoiWidth
      = Math.max(incw,
      incw * (mviewrect.xdim() / incw));
      cs.aoiHeight
      = Math.max(inch,
      inch * (mviewrect.ydim() / inch));
    }

    ((BaslerA202kControl) pan_camctrl).setStateConstraints(null, cs);

    // camera and format to controls.
    cameraToFormatAndWidgets(cs, fmt);
  }

  /**
   * Obtain the current state of the "AOI Subarea" button.
   *
   * @param s                  current parameters.
   * @param fmt                video/format parameters (both input and output).
   * @see Kpxvidstate
   */

  protected boolean isCaptureSubEnabled(CameraState s,
  Kpxvidstate fmt) {
    BaslerA202kState cs = (BaslerA202kState) s;
    BaslerA202kState maxstate = ((BaslerA202kControl) pan_camctrl).getMaxState(cs);
    // True only at full size, when offering a subarea makes sense.
    return cs.aoiWidth == maxstate.aoiWidth && cs.aoiHeight == maxstate.aoiHeight;
  }

  /**
   * Obtain the current state of the "AOI All" button.
   *
   * @param s                   current parameters.
   * @param fmt                 video/format parameters (both input and output).
   * @see Kpxvidstate
   */

  protected boolean isCaptureAllEnabled( CameraState s,
  Kpxvidstate fmt) {
    BaslerA202kState cs = (BaslerA202kState) s;
    BaslerA202kState maxstate = ((BaslerA202kControl) pan_camctrl).getMaxState(cs);
    // The exact complement of isCaptureSubEnabled, true whenever the AOI is smaller than the
    // sensor in either axis.
    return cs.aoiWidth != maxstate.aoiWidth || cs.aoiHeight != maxstate.aoiHeight;
  }

  /**
   * Append the camera controls' serial upload data to the format parameters.
   *
   * @param fmt                controls and specific parameters (both input and output).
   * @param s                  the CameraState.
   */

  protected void exportCameraToFormat(CameraState s,
  Kpxvidstate fmt) {

    // With no camera control, the format's control data is left untouched.
    if (pan_camctrl == null) return;

    try {

      // append serial command data.
      int ictlcntl
      = fmt.camcntl.cntlcntreset + fmt.camcntl.cntlcntxmteot + fmt.camcntl.cntlcntrcveot
        + fmt.camcntl.cntlcntinit;

      // Camera command bytes in length-plus-data form; these become the adjustable section after
      // the four fixed sections.
      byte[] mdata = pan_camctrl.getUploadDataStream(CameraControlRS232.STREAMFORMAT_LENGTHDATA);

      // insert camera serial parms into XCAPTURE parms.
      byte[] ndata = new byte[ictlcntl + mdata.length];

      // The fixed reset, transmit-EOT, receive-EOT and init sections are kept and any old
      // adjustable bytes are dropped; for example 2 + 1 + 1 + 10 fixed bytes plus 30 camera bytes
      // give a 44-byte array.
      System.arraycopy(
      fmt.camcntl.cntldata8, 0,
      ndata, 0,
      ictlcntl);

      System.arraycopy(
      mdata, 0,
      ndata, ictlcntl,
      mdata.length);

      fmt.camcntl.cntldata8 = ndata;
      // The length lets downloadFormatToCamera find and extract these bytes later.
      fmt.camcntl.cntlcntadj = mdata.length;

      // Timeout and retries only grow, so earlier settings stay honored; the control's retry count
      // is raised by one first.
      fmt.camcntl.cntlrcvtout
        = Math.max(fmt.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());

      fmt.camcntl.cntlretries
        = Math.max(fmt.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);

      SerialControlParms parms = pan_camctrl.getRS232Parms();

      if (parms != null) {
      // The format stores the baud rate scaled by 10.
      fmt.camcntl.cntlparms[0] = parms.baud * 10;
      }
    } catch (SerialControlException e) {
      ErrLog.post(this, e);
    }

  }

/**
  * Pass the serial upload data saved in the format parameters to the camera controls.
  *
  * @param fmt                controls and specific parameters.
  * @param s                  the CameraState.

* @see Kpxcamcntl
*/

  void downloadFormatToCamera( CameraState s,
  Kpxcamcntl fmt) {

    // Only control mode 4 with a nonempty adjustable section carries camera bytes; anything else
    // is ignored.
    if (!(fmt.cntlmode == 4 && fmt.cntlcntadj != 0)) return;

    try
    {
      // extract serial command data from XCAPTURE parms.
      byte[] shdata = new byte[fmt.cntlcntadj];

      // Same offset as in exportCameraToFormat: the adjustable bytes follow the four fixed
      // sections.
      System.arraycopy(
      fmt.cntldata8,
      fmt.cntlcntreset + fmt.cntlcntxmteot + fmt.cntlcntrcveot + fmt.cntlcntinit,
      shdata, 0,
      shdata.length);

      // Serial errors are logged rather than propagated, leaving the camera state as it was.
      pan_camctrl.setUploadDataStream(shdata);
    }
    catch (SerialControlException e) { ErrLog.post(this, e); };
  }

  //----------------------------------------------------------------------------

  /**
  *  WhiteBalance2Panel is the list of white balance presets.
  */
   class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

      /**
       * Passes everything through unchanged to the base white balance panel.
       */
      public WhiteBalance2Panel(
            CameraControlPanel controls,
            Kpxlib pxlib, VideoImageObj imageobj,
            ImageVorkerVideo vidcap,
            PIXCIDXXWhiteBalanceParms parms,
            int options) {
        super(controls, pxlib, imageobj, vidcap, parms, options);
      }

      /**
       * Returns the fixed filter name shown by the base panel.
       */
      protected String nameOfStdFilter() { return "B&W 486"; }

     /**
     * Update WBparms copy for selected index.
     *
     * @param index setting for this widget (index counts from 0).
     * @param wbc copy of all parameters.
     * @return true, if recognized; false, if not.
     */

      protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc) {
        // -1 marks an index the base panel does not recognize.
        if (indexToTriplet(index) == -1) return false;

        // The triplet is packed one byte per field; for example 0x010203 gives i = 1, j = 2, k =
        // 3.
        int i = (indexToTriplet(index) >> 16) & 0xFF;
        int j = (indexToTriplet(index) >> 8) & 0xFF;
        int k = (indexToTriplet(index) >> 0) & 0xFF;

        wbc.vidimage = new Kpxvidimage();

        // bayer pattern
        if ((options & 0x200) == 0) switch (k) {
        // k picks the Bayer pattern argument, but only when options bit 0x200 is clear.
        case 0:
          wbc.vidimage.bp.arg[0] = 27;
          break;
        case 1:
          wbc.vidimage.bp.arg[0] = 51;
          break;
        case 2:
          wbc.vidimage.bp.arg[0] = 15;
          break;
        case 3:
          wbc.vidimage.bp.arg[0] = 18;
          break;
        case 4:
          wbc.vidimage.bp.arg[0] = 0;
          break;
        default:
          break;
        }

        // Preset number is i × _ncqmodes() + j; for example if _ncqmodes() returns 2, i = 1 and j
        // = 1 select case 3. Cases 2 to 7 pair unsaturated and saturated presets over three
        // reference colors, and any other number selects no white balance.
        switch (i * _ncqmodes() + j) {
        // Live (auto) White Bal, Unsaturated
        case 2:
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;

          // Every live preset uses white balance mode 3 with its own bright reference triple; the
          // default case uses mode 0.
          wbc.vidimage.wb.mode = 3;

          wbc.vidimage.wb.brightreference[0][0] = 180;
          wbc.vidimage.wb.brightreference[0][1] = 141;
          wbc.vidimage.wb.brightreference[0][2] = 95;

          wbc.vidimage.wb.brighttarget[0][0] = 180;
          wbc.vidimage.wb.darkreference[0][0] = 0;

          wbc.vidimage.wb.gamma[0][0] = 1000;

          wbc.saturation = 100;

        break;
        // Live (auto) White Bal, Saturated
        case 3:
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;

          wbc.vidimage.wb.mode = 3;

          wbc.vidimage.wb.brightreference[0][0] = 180;
          wbc.vidimage.wb.brightreference[0][1] = 141;
          wbc.vidimage.wb.brightreference[0][2] = 95;

          wbc.vidimage.wb.brighttarget[0][0] = 180;
          wbc.vidimage.wb.darkreference[0][0] = 0;

          wbc.vidimage.wb.gamma[0][0] = 1000;

          // Saturated presets scale the color-space matrix by 1.10 and record saturation 110.
          setSaturationAndBrightness(wbc.csintorgb, 1.10, 1.0);
          wbc.saturation = 110;

          break;

        // Live (auto) White Bal, Unsaturated
        case 4:
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;

          wbc.vidimage.wb.mode = 3;

          wbc.vidimage.wb.brightreference[0][0] = 191;
          wbc.vidimage.wb.brightreference[0][1] = 220;
          wbc.vidimage.wb.brightreference[0][2] = 112;

          wbc.vidimage.wb.brighttarget[0][0] = 220;

          wbc.vidimage.wb.gamma[0][0] = 1000;

          wbc.saturation = 100;

          break;

        // Live (auto) White Bal, Saturated
        case 5:
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;

          wbc.vidimage.wb.mode = 3;

          wbc.vidimage.wb.brightreference[0][0] = 191;
          wbc.vidimage.wb.brightreference[0][1] = 220;
          wbc.vidimage.wb.brightreference[0][2] = 112;

          wbc.vidimage.wb.brighttarget[0][0] = 220;

          wbc.vidimage.wb.gamma[0][0] = 1000;

          setSaturationAndBrightness(wbc.csintorgb, 1.10, 1.0);
          wbc.saturation = 110;
        break;

        // Live (auto) White Bal, Unsaturated
        case 6:
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;

          wbc.vidimage.wb.mode = 3;

          wbc.vidimage.wb.brightreference[0][0] = 222;
          wbc.vidimage.wb.brightreference[0][1] = 127;
          wbc.vidimage.wb.brightreference[0][2] = 80;

          wbc.vidimage.wb.brighttarget[0][0] = 222;
          wbc.vidimage.wb.darkreference[0][0] = 0;

          wbc.vidimage.wb.gamma[0][0] = 1000;

          wbc.saturation = 100;

        break;
        // Live (auto) White Bal, Saturated
        case 7:
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;

          wbc.vidimage.wb.mode = 3;

          wbc.vidimage.wb.brightreference[0][0] = 222;
          wbc.vidimage.wb.brightreference[0][1] = 127;
          wbc.vidimage.wb.brightreference[0][2] = 80;

          wbc.vidimage.wb.brighttarget[0][0] = 222;
          wbc.vidimage.wb.darkreference[0][0] = 0;

          wbc.vidimage.wb.gamma[0][0] = 1000;

          setSaturationAndBrightness(wbc.csintorgb, 1.10, 1.0);
          wbc.saturation = 110;

          break;
        // Live, no white balance.
        default:
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;

          wbc.vidimage.wb.mode = 0;

          wbc.vidimage.wb.gamma[0][0] = 1000;

          wbc.saturation = 100;

          break;
        }

        // The correction matrix is the identity unless the color-space mode is nonzero with
        // saturation 100, in which case it copies the color-space matrix; the saturated presets
        // above therefore get the identity.
        if (wbc.vidimage.cs.mode == 0)
        setIdentity(wbc.ccintorgb);
        else if (wbc.saturation != 100)
        setIdentity(wbc.ccintorgb);
        else
        LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

        // clone values across gamma range.
        for (int p = 0; p < 2; p++) {
        // Row 0, channel 0 values are spread to all three channels of both rows, so each preset
        // sets only [0][0] for gamma, dark reference and bright target.
        wbc.vidimage.wb.gamma[p][2]
          = wbc.vidimage.wb.gamma[p][1]
          = wbc.vidimage.wb.gamma[p][0]
          = wbc.vidimage.wb.gamma[0][0];

       wbc.vidimage.wb.darkreference[p][2]
        = wbc.vidimage.wb.darkreference[p][1]
        = wbc.vidimage.wb.darkreference[p][0]
        = wbc.vidimage.wb.darkreference[0][0];

        wbc.vidimage.wb.brighttarget[p][2]
        = wbc.vidimage.wb.brighttarget[p][1]
        = wbc.vidimage.wb.brighttarget[p][0]
        = wbc.vidimage.wb.brighttarget[0][0];

        // Bright reference keeps its per-channel values from row 0 and copies them into every row.
        wbc.vidimage.wb.brightreference[p][0]
        = wbc.vidimage.wb.brightreference[0][0];

        wbc.vidimage.wb.brightreference[p][1]
        = wbc.vidimage.wb.brightreference[0][1];

        wbc.vidimage.wb.brightreference[p][2]
        = wbc.vidimage.wb.brightreference[0][2];

        }

        return true;
      }
  }

}
