/*
 * Builds a capture-adjustment panel for one camera unit and keeps three views of its settings in
 * step: the widgets, the camera state (camstate) handled by an ImperxLynxControl over a serial
 * control, and the frame-grabber video state (vidstate). cameraToFormatAndWidgets,
 * formatToCameraAndWidgets and widgetsToCameraAndFormat each convert one view into the others, run
 * framemode, hand off to the superclass, and finish with uploadCameraToFormat, which copies the
 * control's upload bytes into vidstate; downloadFormatToCamera goes the other way. ratecalc turns
 * exposure and frame rate into the exsync and prin counts plus the PRINC divide field, and
 * formatToCameraAndWidgets turns those counts back into times. Camera, adjustment, serial and
 * white balance settings outlive the panel in per-unit slots of PIXCIDXXImperxLynxParms.keeper,
 * cloned in the constructor and written back in dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Adjustment panel whose own widgets edit adjstate (board-generated trigger, rate, exposure and
 * bit packing), while camstate holds the settings the camera control works with.
 */
class PIXCIDXXImperxLynxAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
  /**
   * Single Shot or Continuous, held in adjstate.trigmode as 's' or 'c'; a value of 'c' sets bit 1
   * of PRINC in widgetsToCameraAndFormat.
   */
  MuiDoxInput dox_mode;
  /**
   * Mirror of the camera control's own trigger-source list; its value comes from
   * camstate.triggerSource, and muiAction forwards changes to pan_camctrl instead of storing them
   * in adjstate.
   */
  MuiListInput lst_triggerSource;
  MuiNumInput ni_framerate;
  MuiNumInput ni_exposure;
  /**
   * Minimum retrigger period; bound to the same adjstate.framerate field as ni_framerate and shown
   * in its place when the trigger input is an edge.
   */
  MuiNumInput ni_trigerate;
  MuiListInput lst_triggerinput;
  /**
   * Bit packing, 0 for off or 1 for on, in adjstate.bitpack; the packed layouts are used only for
   * 10- and 12-bit depth on fpgaCL2E1Series models.
   */
  MuiListInput lst_bitpack;
  /**
   * Holds ni_framerate under key 'f' and ni_trigerate under key 't' in one layout slot;
   * setMuiDisable picks which one is shown.
   */
  MuiFlip flp_framerate;

  /**
   * model drives the fpgaCL2E1Series checks and the model 14 channel and offset rules; submodel
   * selects the camera table in cameraToFormatAndWidgets, the name from cameraName and whether
   * color controls are built.
   */
  int model;
  int submodel;

  /**
   * Working copy of the adjustment settings; the constructor also assigns it to captadjparms so
   * the superclass works on the same object, and dispose saves a clone of it to the keeper.
   */
  PIXCIDXXImperxLynxState adjstate = null;
  ImperxLynxControl pan_camctrl;
  /**
   * card is the outer tab set and card0 the Capture sub-tabs; both stay null until late in the
   * constructor, so setMuiDisable checks them before switching tabs.
   */
  MuiCard card;
  MuiCard card0;

  /**
   * Builds state, widgets and layout in a fixed order: keeper slots and clones first, so the
   * widgets can bind to camstate and adjstate fields; then getMuiInput(null) and setMuiDisable to
   * load and enable them; then the layout, pack, setVisible and finally setHooks.
   */
  public PIXCIDXXImperxLynxAdjust2(MuiFrame mgf, Kpxlib pxlib, VideoImageObj vidimageobj, ImageVorkerVideo vidwork, int options, int model, int submodel, String screentitle) {
    super(mgf, pxlib, vidimageobj, vidwork, true, options);
    this.submodel = submodel;
    this.model = model;

    // Bit 0 of options discards the saved camera state. Otherwise the state is kept across panel
    // instances in the keeper slot for this unit.
    if ((options & 0x1) != 0x0 || PIXCIDXXImperxLynxParms.keeper.camstate[getUnitID()] == null)
      PIXCIDXXImperxLynxParms.keeper.camstate[getUnitID()] = new ImperxLynxState();

    // The adjustment state is cloned from the keeper, so edits made while the panel is open reach
    // the keeper only through dispose.
    if ((options & 0x1) == 0x0 && PIXCIDXXImperxLynxParms.keeper.adjstate[getUnitID()] != null) {
      this.adjstate = (PIXCIDXXImperxLynxState) PIXCIDXXImperxLynxParms.keeper.adjstate[getUnitID()].clone();
      this.captadjparms = this.adjstate;
    } else {
      this.captadjparms = this.adjstate = new PIXCIDXXImperxLynxState();
    }

    // Bit 2 of options resets all three serial parameter sets; a missing set is always created.
    if ((options & 0x4) != 0x0 || PIXCIDXXImperxLynxParms.keeper.rs232parm[getUnitID()] == null)
      PIXCIDXXImperxLynxParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

    if ((options & 0x4) != 0x0 || PIXCIDXXImperxLynxParms.keeper.camlinkparm[getUnitID()] == null)
      PIXCIDXXImperxLynxParms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vidimageobj != null);

    if ((options & 0x4) != 0x0 || PIXCIDXXImperxLynxParms.keeper.clserparm[getUnitID()] == null)
      PIXCIDXXImperxLynxParms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);

    // camstate is also a clone. With no video image object the control talks through a
    // CamLinkCOMSerialControl using the clserparm slot, otherwise through a
    // KxclibCamLinkSerialControl using camlinkparm; bit 0x40 of options passes NOSHOWANDTELL to
    // the control.
    this.camstate = (ImperxLynxState) PIXCIDXXImperxLynxParms.keeper.camstate[getUnitID()].clone();
    this.camctrl = this.pan_camctrl = new ImperxLynxControl(this, (ImperxLynxState) this.camstate, vidimageobj == null ? PIXCIDXXImperxLynxParms.keeper.clserparm[getUnitID()] : PIXCIDXXImperxLynxParms.keeper.camlinkparm[getUnitID()], screentitle, cameraName(submodel), vidimageobj == null ? new CamLinkCOMSerialControl("EPX", 8) : new KxclibCamLinkSerialControl(pxlib, getUnitID()), "NoAoiWidth" + (XXAP.okObscureEPIX() ? ",EpixMode" : ""), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    MoiFrases ff = new MoiFrases(getClass());
    Kxcdevinfo fwinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

    this.lst_triggerSource = new MuiListInput(
      this,
      new RefIntVar(((ImperxLynxState) this.camstate).triggerSource),
      ff,
      "Camera Trigger Source",
      MuiStyle1.intWidth,
      true,
      32);

    // Free Run stores 'f' and CC1 stores 'c'; setMuiDisable, framemode and the rate code treat
    // only 'c' as triggering driven by the board.
    lst_triggerSource.addItem(ff, "Free Run", 'f');
    lst_triggerSource.addItem(ff, "CC1", 'c');
    lst_triggerSource.addItem(ff, "External", 120);
    lst_triggerSource.fixVar();

    lst_triggerSource.setTip(ff, "Camera's operating mode; "
      + "a duplicate of the Trigger Source control for convenience. "
      + "See the Imperx camera's manual for more information.");

    dox_mode = new MuiDoxInput(
      this,
      new RefIntVar(this.adjstate.trigmode),
      -1,
      true,
      131072);

    // The codes 's' and 'c' are the values tested by framemode, setMuiDisable and
    // widgetsToCameraAndFormat.
    dox_mode.add(ff, "Single Shot", 's', true);
    dox_mode.add(ff, "Continuous", 'c', true);
    dox_mode.fixVar();

    dox_mode.setTip(ff, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

    this.lst_triggerinput = new MuiListInput(
      this,
      new RefIntVar(this.adjstate.triginput),
      ff,
      "Trigger Input",
      MuiStyle1.intWidth,
      true,
      32);

    // The stored codes 'n', '+', '-' and 'b' decide the PRINC trigger bits in the switch in
    // widgetsToCameraAndFormat.
    lst_triggerinput.addItem(ff, "None", 'n');
    lst_triggerinput.addItem(ff, "Rising Edge", '+');
    lst_triggerinput.addItem(ff, "Falling Edge", '-');
    lst_triggerinput.addItem(ff, "Snap Button", "Button", 'b');
    lst_triggerinput.fixVar();

    lst_triggerinput.setTip(ff, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

    this.lst_bitpack = new MuiListInput(
      this,
      new RefIntVar(this.adjstate.bitpack),
      ff,
      "Bit Packing",
      MuiStyle1.intWidth,
      true,
      32);

    lst_bitpack.addItem(ff, "Off", 0);

    // Packing On is offered only for fpgaCL2E1Series models whose device info is missing or
    // reports fpgalevel 2 or more; otherwise Off is the only choice.
    if (fpgaCL2E1Series(model) && (fwinfo == null || fwinfo.fpgalevel >= 2))
      lst_bitpack.addItem(ff, "On", 1);

    lst_bitpack.fixVar();

    lst_bitpack.setTip(ff, "With a Bit Depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

    // Rate in frames per second, from 0.05 up to adjstate.maxframerate at first; setMuiConstraints
    // later replaces the lower limit with minfps and the upper with the current maximum.
    this.ni_framerate = new MuiNumInput(
      this,
      ff,
      "Controlled Frame Rate",
      null,
      new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(
        0.05,
        this.adjstate.maxframerate),
      new MoiStrDblFreq(
        'f',
        3,
        MuiStyle1.intWidth,
        786438,
        262144,
        262144),
      new MoiIncDecDbl(1.0),
      MuiStyle1.intWidth,
      4259872);

    ni_framerate.setTip(ff, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

    // Edits adjstate.framerate as well, limited to 0.005..48 only until setMuiConstraints gives it
    // the same range as ni_framerate.
    this.ni_trigerate = new MuiNumInput(
      this,
      ff,
      "Min. Retrigger Period",
      null,
      new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(
        0.005,
        48.0),
      new MoiStrDblFreq(
        'f',
        3,
        MuiStyle1.intWidth,
        786528,
        64,
        262144),
      new MoiIncDecDbl(0.1),
      MuiStyle1.intWidth,
      4259872);

    ni_trigerate.setTip(ff, "The minimum period after application of one trigger during which any additional triggers are ignored.");

    // Exposure in microseconds, since ratecalc divides it by 1e6 to get seconds. The lower limit
    // 25.6 equals 1024/40e6 s in microseconds, and the upper limit evaluates to 214748364.8, which
    // is 65536 counts times 2^7 at 25.6 each; setMuiConstraints repeats both limits.
    this.ni_exposure = new MuiNumInput(
      this,
      ff,
      "Controlled Exposure",
      null,
      new RefDblVar(adjstate.exposure),
      new MoiConstraintDblTime(25.6, 1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0),
      new MoiStrDblTime(
        'f',
        3,
        MuiStyle1.intWidth,
        7,
        2,
        1),
      new MoiIncDecDbl(10.0),
      MuiStyle1.intWidth,
      4259872);

    ni_exposure.setTip(ff, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

    // These seven submodels are exactly those whose cameraName ends in "LC"; only they get the
    // white balance panel and the Bayer sharpen and algorithm widgets.
    if (submodel == 10258 || submodel == 10246 || submodel == 10254 || submodel == 10259 || submodel == 10257 || submodel == 10248 || submodel == 10249) {
      pan_whitebalance2 = new WhiteBalance2Panel(null, pxlib, vidimageobj, vidwork, PIXCIDXXImperxLynxParms.keeper.wbparm[getUnitID()], 513);

      addBayerSharpenWidget(ff);

      addBayerAlgWidget(ff);
    }

    this.flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', this.ni_framerate);
    flp_framerate.addFlip('t', this.ni_trigerate);

    // Loads the initial widget values into adjstate and applies the enable rules; if the
    // two-argument setMuiDisable runs from here, its tab switch is skipped because card and card0
    // are still null.
    getMuiInput(null);
    setMuiDisable(this.camstate);

    MuiBoxN p_trigger = new MuiBoxN(ff, "Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(p_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_triggerSource);
    AwtX.gridBagAdd(p_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, this.flp_framerate);
    AwtX.gridBagAdd(p_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_exposure);
    AwtX.gridBagAdd(p_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_triggerinput);
    AwtX.gridBagAdd(p_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

    MuiBoxN p_pixeldepth = new MuiBoxN(ff, "Resolution", new GridBagLayout(), 3407872);

    // Bit packing is laid out only for fpgaCL2E1Series models, the only models that can select On.
    if (fpgaCL2E1Series(model))
      AwtX.gridBagAdd(p_pixeldepth, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_bitpack);

    if (this.ni_sharpen != null)
      AwtX.gridBagAdd(p_pixeldepth, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_sharpen);

    if (this.lst_bayeralg != null)
      AwtX.gridBagAdd(p_pixeldepth, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_bayeralg);

    AwtX.gridBagAdd(p_pixeldepth, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(p_pixeldepth, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_aoisub);

    // Capture has three sub-tabs; setMuiDisable selects "Capt" and then "Trig" by these keys, so
    // renaming a key needs the same change there.
    this.card0 = new MuiCard(393216);
    card0.addCard(ff, "Buf", "Capt Buf", box_bufs);
    card0.addCard(ff, "Res", "Capt Res", p_pixeldepth);
    card0.addCard(ff, "Trig", "Capt Trig", p_trigger);

    this.card = new MuiCard(1310720);

    card.addCard(
      ff,
      "Capt",
      new MuiBox1(ff,
      "Capture",
      new MuiBorderPanel(null, null,
      this.card0, null,
      this.box_live)));

    card.addCard(ff, "Preset", this.pan_saved);

    if (pan_whitebalance2 != null) {
      card.addCard(ff,
        "Color",
        new MuiBox1(ff, "Color & White Balance",
        pan_whitebalance2));
    }

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.EAST,
      new MuiBox1(screentitle, pan_camctrl));

    // The center box is titled with the board name when there is no video image object, otherwise
    // with the configured model name for that unit.
    swingAdd(BorderLayout.CENTER,
      new MuiBox1(
      vidimageobj == null
        ? pxlib.getBoardName()
        : pxlib.modelName(pxlib.getConfModel(vidimageobj.getUnitID()), true),
      this.card));

    pack();
    setVisible(true);
    super.setHooks();
  }

  /**
   * Saves the panel's settings into the keeper before disposing the camera control, because the
   * camera state and serial parameters are read from pan_camctrl; the superclass dispose runs
   * last.
   */
  public void dispose() {
    if (pan_camctrl != null) {
      try {   // the control's state may not be an ImperxLynxState
        PIXCIDXXImperxLynxParms.keeper.camstate[getUnitID()] = (ImperxLynxState) pan_camctrl.getCameraState();
      } catch (ClassCastException e) { }

      // A serial parameter slot is replaced only when the control's current parameter object has
      // the same class name as the object already in that slot, so the slot matching the serial
      // control chosen in the constructor is the one updated.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXImperxLynxParms.keeper.rs232parm[getUnitID()].getClass().getName()))
        PIXCIDXXImperxLynxParms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();

      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXImperxLynxParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
        PIXCIDXXImperxLynxParms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();

      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXImperxLynxParms.keeper.clserparm[getUnitID()].getClass().getName()))
        PIXCIDXXImperxLynxParms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

      PIXCIDXXImperxLynxParms.keeper.adjstate[getUnitID()] = (PIXCIDXXImperxLynxState) this.adjstate.clone();
    }

    if (pan_camctrl != null)
      pan_camctrl.dispose();

    // White balance settings are saved only when the color panel was built, that is, for the "LC"
    // submodels.
    if (pan_whitebalance2 != null)
      PIXCIDXXImperxLynxParms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

    super.dispose();
  }

  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }

  /**
   * Copies each widget's value into adjstate, then lets the superclass read its own widgets.
   * Because ni_framerate and ni_trigerate share adjstate.framerate, only the one named by ctl is
   * read; with ctl null both are read and ni_trigerate's value is the one kept.
   */
  void getMuiInput(Object ctl) {
    adjstate.bitpack = lst_bitpack.getTheVar().get();
    adjstate.trigmode = dox_mode.getTheVar().get();
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

    if (ctl == null || ctl == ni_framerate)
      adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();

    if (ctl == null || ctl == ni_trigerate)
      adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

    super.getMuiInput(ctl);
  }

  /**
   * Reverse of getMuiInput: pushes camstate.triggerSource and the adjstate fields into the
   * widgets, giving both rate widgets the same framerate value.
   */
  void setMuiInput() {
    lst_triggerSource.updateVar(((ImperxLynxState) camstate).triggerSource);

    lst_bitpack.updateVar(adjstate.bitpack);
    dox_mode.updateVar(adjstate.trigmode);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triggerinput.updateVar(adjstate.triginput);
    super.setMuiInput();
  }

  /**
   * Decides which widgets are editable. Every trigger control except ni_trigerate needs
   * triggerSource 'c'; Continuous is also off under triggerMode 100, which
   * cameraToFormatAndWidgets forces to single shot; the rate needs input None and Continuous;
   * exposure needs CC1PulseWidth 'p'.
   */
  void setMuiDisable(CameraState camstate1, Kpxvidstate vidstate) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;
    lst_triggerSource.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    // Packing is greyed out at 8 bits, where the format code resets bitpack to 0 anyway.
    lst_bitpack.setActive(camstate2.bitDepth != 8, 0);
    // remember which controls were active, to show the trigger card when one becomes active
    boolean active_dox_mode = dox_mode.getActive();
    boolean active_ni_framerate = ni_framerate.getActive();
    boolean active_ni_exposure = ni_exposure.getActive();
    boolean active_lst_triggerinput = lst_triggerinput.getActive();
    boolean active_ni_trigerate = ni_trigerate.getActive();
    pan_camctrl.isChannelOpenOrOffline();
    dox_mode.setActive(
      camstate2.triggerSource == 'c'
      && camstate2.triggerMode != 100, 0);

    ni_framerate.setActive(
      adjstate.triginput == 'n'
      && adjstate.trigmode == 'c'
      && camstate2.triggerSource == 'c', 0);

    ni_exposure.setActive(
      camstate2.triggerSource == 'c'
      && camstate2.CC1PulseWidth == 'p', 0);

    lst_triggerinput.setActive(camstate2.triggerSource == 'c', 0);

    // Edge triggers make ni_trigerate editable, and the flip below then shows it instead of
    // ni_framerate.
    ni_trigerate.setActive(
      adjstate.triginput == '+'
      || adjstate.triginput == '-', 0);

    flp_framerate.setFlip(
      adjstate.triginput == '+'
      || adjstate.triginput == '-' ? 't' : 'f');

    // Switches to the Capture tab and its Trig sub-tab only when a trigger widget went from
    // inactive to active, so the user's tab choice stays put otherwise; an
    // IllegalArgumentException from setCard is ignored.
    if ((!active_dox_mode && dox_mode.getActive())
      || (!active_ni_framerate && ni_framerate.getActive())
      || (!active_ni_exposure && ni_exposure.getActive())
      || (!active_lst_triggerinput && lst_triggerinput.getActive())
      || (!active_ni_trigerate && ni_trigerate.getActive()))
      try {
        if (card != null && card0 != null) {
          card.setCard("Capt");
          card0.setCard("Trig");
        }
      } catch (IllegalArgumentException e) {
      }

    super.setMuiDisable(camstate2, vidstate);
  }

  /**
   * Gives both rate widgets the range minfps..maxframerate and clamps adjstate.framerate into it,
   * with maxframerate winning if minfps exceeds it; exposure is clamped to 25.6..214748364.8.
   * Example: maxframerate 33 and a stored rate of 50 give 33; a stored exposure of 10 becomes
   * 25.6.
   */
  void setMuiConstraints(CameraState camstate1, Kpxvidstate vidstate) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;
    double mrate = minfps(camstate2, vidstate);
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(mrate, this.adjstate.maxframerate));
    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(mrate, this.adjstate.maxframerate));
    this.adjstate.framerate = Math.min(this.adjstate.maxframerate, Math.max(mrate, this.adjstate.framerate));

    double minet = 25.6;
    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minet, 1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0));
    this.adjstate.exposure = Math.max(minet, Math.min(1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0, this.adjstate.exposure));
    super.setMuiConstraints(camstate2, vidstate);
  }

  /**
   * Trigger source changes go straight to the camera control's own list and its muiAction, so
   * camstate changes there rather than through getMuiInput; any other input widget updates
   * adjstate first, then muiAction1 runs the shared handling.
   */
  public void muiAction(Object ctl, Object reason, Object extra) {
    if (ctl == lst_triggerSource) {
      pan_camctrl.lst_triggerSource.updateVar(lst_triggerSource.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_triggerSource, null);
    } else {
      if (ctl instanceof MuiInput) {
        getMuiInput(ctl);
      }
      super.muiAction1(ctl, reason);
    }
  }

  /**
   * Rebuilds camstate and adjstate from an existing video format, reading back what
   * cameraToFormatAndWidgets and ratecalc wrote.
   */
  void formatToCameraAndWidgets(CameraState camstate1, Kpxvidstate vidstate) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;
    camstate2.bitDepth = vidstate.vidformat.dat.pixbits[0][0][0];
    camstate2.channelMode = vidstate.vidformat.is.pixelsperclock;

    // Only when bp.mode is nonzero: bp.arg[1] of 1 maps to imageReverse 0 and any other value to
    // 1, the inverse of the write in cameraToFormatAndWidgets.
    if (vidstate.vidimage.bp.mode != 0)
      camstate2.imageReverse = vidstate.vidimage.bp.arg[1] == 1 ? 0 : 1;

    // A pixelwidth[0]/pixelwidth[1] ratio of 2 marks binning 'b', matching
    // cameraToFormatAndWidgets, which writes horzf into [0] and 1 into [1]; other ratios leave the
    // mode unchanged, and the nonzero test prevents division by zero.
    if (vidstate.vidformat.pixelwidth[1] != 0 && vidstate.vidformat.pixelwidth[0] / vidstate.vidformat.pixelwidth[1] == 2)
      camstate2.horzMode = 'b';

    if (vidstate.vidformat.pixelheight[1] != 0 && vidstate.vidformat.pixelheight[0] / vidstate.vidformat.pixelheight[1] == 2)
      camstate2.vertMode = 'b';

    // Inverts ratecalc: each count lasts 1024/camclock seconds, scaled by 2^divides from PRINC
    // bits 7-9, and & 0xFFFF undoes the short sign. Example at camclock 28e6 (3.657e-5 s per
    // count), exsync 273, prin 13400, divides 0: longp 0.009984 s, shortp 0.49006 s, so exposure
    // 9984 µs and framerate about 2.0.
    double camclocki = 1024.0 / adjstate.camclock;
    int longs = vidstate.xcdxxformat.exsync & 0xFFFF;
    int shorts = vidstate.xcdxxformat.prin & 0xFFFF;
    int divides = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
    double longp = (double) longs * camclocki * Math.pow(2.0, (double) divides);
    double shortp = (double) shorts * camclocki * Math.pow(2.0, (double) divides);

    adjstate.exposure = longp * 1000000.0;
    adjstate.framerate = (1.0 / (longp + shortp));

    // Pulse-width mode 'e' takes exposure from preExposure times 1000; without CC1 triggering,
    // exposeMode 'i' uses longIntegration times 1000 and mode 0 uses one frame period, e.g. 25 fps
    // gives 40000 µs.
    if (camstate2.CC1PulseWidth == 'e')
      adjstate.exposure = camstate2.preExposure * 1000.0;

    if (camstate2.triggerSource != 'c') {

      if (camstate2.exposeMode == 'i')
        adjstate.exposure = camstate2.longIntegration * 1000.0;

      if (camstate2.exposeMode == 0)
        adjstate.exposure = (1000.0 * 1000.0) / adjstate.framerate;

      adjstate.triginput = 'n';
    }

    // Decodes the trigger and mode from PRINC bit 0 (trigger enable), bit 1 (continuous) and bit 4
    // (falling edge). These are the same encodings widgetsToCameraAndFormat writes: 0 for button,
    // 2 for continuous, 3 for rising, 19 for falling. With bit 4 set, 16 and 18 map like 0 and 2.
    // triggerMode 100 clears bit 1, so 1 and 17 map like 3 and 19. This switch runs after the
    // non-CC1 block and so overrides its trigger = 'n'.
    switch ((vidstate.xcdxxformat.PRINC & 0x13)) {
      case 0:
        adjstate.triginput = 'b';
        adjstate.trigmode = 's';
        break;
      case 2:
        adjstate.triginput = 'n';
        adjstate.trigmode = 'c';
        break;
      case 1:
      case 3:
        adjstate.triginput = '+';
        adjstate.trigmode = 's';
        break;
      case 17:
      case 19:
        adjstate.triginput = '-';
        adjstate.trigmode = 's';
        break;
      case 16:
        adjstate.triginput = 'b';
        adjstate.trigmode = 's';
        break;
      case 18:
        adjstate.triginput = 'n';
        adjstate.trigmode = 'c';
        break;
    } // switch

    // framemode and the superclass run once adjstate is final, and uploadCameraToFormat comes
    // last, after every other change to vidstate and camstate.
    framemode(vidstate);
    super.formatToCameraAndWidgets(camstate2, vidstate);
    uploadCameraToFormat(camstate2, vidstate);
  } // formatToCameraAndWidgets

  /**
   * Derives the video format and adjstate from camstate: per-camera limits, horizontal offset,
   * pixel layout, binned sizes and trigger mode, then the rate registers through ratecalc or fixed
   * values.
   */
  void cameraToFormatAndWidgets(CameraState camstate1, Kpxvidstate vidstate) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;

    if (model == 14 && camstate2.channelMode == 2 && camstate2.bitDepth != 8)
      // two channel mode on model 14 forces 8 bit depth
      camstate2.bitDepth = 8;
    vidstate.vidformat.is.pixelsperclock = camstate2.channelMode;

    // Per-submodel table of maxframerate (lower for channelMode 1, taken from infoFrameRate when
    // vertMode is not 'n') and the sensor width used for the reversed offset; only 10261, 10250
    // and 10259 set camclock, and unknown submodels keep maxframerate and a width of 640.
    int width = 640;
    switch (submodel) {
      case 10247:
      case 10248:
        adjstate.maxframerate = 210.0;
        if (camstate2.channelMode == 1)
          adjstate.maxframerate = 120.0;
        if (camstate2.vertMode != 'n')
          adjstate.maxframerate = pan_camctrl.infoFrameRate(camstate2);
        width = 640;
        break;
      case 10261:
        adjstate.maxframerate = 2.95;
        if (camstate2.channelMode == 1)
          adjstate.maxframerate = 1.5;
        if (camstate2.vertMode != 'n')
          adjstate.maxframerate = pan_camctrl.infoFrameRate(camstate2);
        width = 4872;
        adjstate.camclock = 28.0E6;
        break;
      case 10245: case 10246: case 10258: case 10260:
        adjstate.maxframerate = 33.0;
        if (camstate2.channelMode == 1)
          adjstate.maxframerate = 16.0;
        if (camstate2.vertMode != 'n')
          adjstate.maxframerate = pan_camctrl.infoFrameRate(camstate2);
        width = 1600;
        break;
      case 10250: case 10259:
        adjstate.maxframerate = 5.0;
        if (camstate2.channelMode == 1)
          adjstate.maxframerate = 2.5;
        if (camstate2.vertMode != 'n')
          adjstate.maxframerate = pan_camctrl.infoFrameRate(camstate2);
        width = 4000;
        adjstate.camclock = 28.0E6;
        break;
      case 10253: case 10254:
        adjstate.maxframerate = 48.0;
        if (camstate2.channelMode == 1)
          adjstate.maxframerate = 30.0;
        if (camstate2.vertMode != 'n')
          adjstate.maxframerate = pan_camctrl.infoFrameRate(camstate2);
        width = 1000;
        break;
      case 10256: case 10257:
        adjstate.maxframerate = 15.0;
        if (camstate2.channelMode == 1)
          adjstate.maxframerate = 7.5;
        if (camstate2.vertMode != 'n')
          adjstate.maxframerate = pan_camctrl.infoFrameRate(camstate2);
        width = 2048;
        break;
      case 10249:
      case 10255:
        adjstate.maxframerate = 120.0;
        if (camstate2.vertMode != 'n')
          adjstate.maxframerate = pan_camctrl.infoFrameRate(camstate2);
        width = 640;
        break;
      default:
        break;
    } // switch

    // set horizontal offset from the AOI
    vidstate.vidformat.is.hoffset = 0;
    if (model == 14
     && (camstate2.imageReverse == 0)) {
      vidstate.vidformat.is.hoffset = camstate2.aoiLeft / camstate2.channelMode;
    }
    // Reversed images count the offset from the right edge in pixel clocks, floored at 0. Example:
    // width 1600, aoiWidth 800, aoiLeft 200, channelMode 2 give (1600-800-200)/2 = 300. Only model
    // 14 gets a nonzero offset.
    if (model == 14
      && (camstate2.imageReverse == 1)) {
      vidstate.vidformat.is.hoffset = Math.max((width - camstate2.aoiWidth - camstate2.aoiLeft) / camstate2.channelMode, 0);
    }

    // limit framerate to valid range
    adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);

    if (vidstate.vidimage.bp.mode != 0)
      vidstate.vidimage.bp.arg[1] = camstate2.imageReverse == 0 ? 1 : 0;

    vidstate.vidformat.dat.pixbits[0][0][0] = camstate2.bitDepth;
    vidstate.vidformat.dat.pixbits[0][0][1] = camstate2.bitDepth;

    // Packed layouts need an fpgaCL2E1Series model, bitpack 1 and a depth of 10 or 12; any other
    // depth above 8 uses an unpacked layout and resets bitpack to 0. widgetsToCameraAndFormat
    // repeats this block, and both must change together.
    if (vidstate.vidformat.dat.pixbits[0][0][0] > 8) {
      if (fpgaCL2E1Series(model)
        && adjstate.bitpack == 1
        && camstate2.bitDepth == 10) {
        vidstate.vidformat.dat.pixmems[0] = 4101;
        vidstate.vidformat.xviddim[3] = 2;
        vidstate.vidformat.xdatdim[3] = 2;
      } else if (fpgaCL2E1Series(model)
        && adjstate.bitpack == 1
        && camstate2.bitDepth == 12) {
        vidstate.vidformat.dat.pixmems[0] = 4099;
        vidstate.vidformat.xviddim[3] = 2;
        vidstate.vidformat.xdatdim[3] = 2;
      } else if (fpgaCL2E1Series(model)) {
        vidstate.vidformat.dat.pixmems[0] = 2;
        vidstate.vidformat.xviddim[3] = 2;
        vidstate.vidformat.xdatdim[3] = 2;
        adjstate.bitpack = 0;
      } else {
        vidstate.vidformat.dat.pixmems[0] = 2050;
        vidstate.vidformat.xviddim[3] = 2;
        vidstate.vidformat.xdatdim[3] = 2;
        adjstate.bitpack = 0;
      }
    } else {
      vidstate.vidformat.dat.pixmems[0] = 1;
      vidstate.vidformat.xviddim[3] = 4;
      vidstate.vidformat.xdatdim[3] = 4;
      adjstate.bitpack = 0;
    }

    // Binning 'b' halves the captured size on that axis: aoiWidth 1600 with horzMode 'b' gives
    // xviddim[1] 800 and finally pixelwidth[0] 2 with pixelwidth[1] 1, the ratio
    // formatToCameraAndWidgets reads back.
    int horzf = camstate2.horzMode == 'b' ? 2 : 1;
    int vertf = camstate2.vertMode == 'b' ? 2 : 1;
    vidstate.vidformat.pixelwidth[0] = 30 * horzf;
    vidstate.vidformat.pixelheight[0] = 30 * vertf;
    vidstate.vidformat.yviddim[1] = camstate2.aoiHeight / vertf;
    vidstate.vidformat.xviddim[1] = camstate2.aoiWidth / horzf;

    vidstate.vidformat.pixelwidth[0] = vidstate.vidformat.pixelheight[0] = 1;
    vidstate.vidformat.pixelwidth[1] = vidstate.vidformat.pixelheight[1] = 1;
    vidstate.vidformat.pixelheight[0] = vertf;
    vidstate.vidformat.pixelwidth[0] = horzf;

    vidstate.vidformat.is.framespertrigger = 1;

    // triggerMode 100 captures two frames per trigger, forces single shot and clears PRINC bit 1;
    // setMuiDisable keeps Continuous inactive in this mode.
    if (camstate2.triggerMode == 100) {
      vidstate.vidformat.is.framespertrigger = 2;
      adjstate.trigmode = 's';
      vidstate.xcdxxformat.PRINC &= ~(0x02);
    }

    if (camstate2.CC1PulseWidth == 'e')
      adjstate.exposure = (camstate2.preExposure * 1000.0);

    if (camstate2.triggerSource != 'c') {

      if (camstate2.exposeMode == 'i')
        adjstate.exposure = (camstate2.longIntegration * 1000.0);

      if (camstate2.exposeMode == 0)
        adjstate.exposure = (1000.0 * 1000.0) / adjstate.framerate;

      adjstate.triginput = 'n';
    }

    // With CC1 triggering the rate registers are recomputed from adjstate; otherwise board
    // triggering is switched off (PRINC bits 0 and 1 cleared, both counts 1) and the trigger
    // widgets return to single shot with no input.
    if (camstate2.triggerSource == 'c')
      ratecalc(camstate2, vidstate);
    else {
      adjstate.trigmode = 's';
      adjstate.triginput = 'n';
      vidstate.xcdxxformat.PRINC &= ~(0x01);
      vidstate.xcdxxformat.PRINC &= ~(0x02);
      vidstate.xcdxxformat.exsync = 1;
      vidstate.xcdxxformat.prin = 1;
    }
    vidstate.xcdxxformat.PRINC &= ~(0x40);

    framemode(vidstate);
    super.cameraToFormatAndWidgets(camstate2, vidstate);
    uploadCameraToFormat(camstate2, vidstate);
  } // cameraToFormatAndWidgets

  /**
   * Rebuilds the pixel layout and PRINC from the widget state, then the rate registers, frame
   * mode, superclass state and upload stream in that order.
   */
  void widgetsToCameraAndFormat(CameraState camstate1, Kpxvidstate vidstate, Object ctl) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;
    if (vidstate.vidformat.dat.pixbits[0][0][0] > 8) {

      if (fpgaCL2E1Series(model)
        && adjstate.bitpack == 1
        && camstate2.bitDepth == 10) {
        vidstate.vidformat.dat.pixmems[0] = 4101;
        vidstate.vidformat.xviddim[3] = 2;
        vidstate.vidformat.xdatdim[3] = 2;
      } else if (fpgaCL2E1Series(model)
        && adjstate.bitpack == 1
        && camstate2.bitDepth == 12) {
        vidstate.vidformat.dat.pixmems[0] = 4099;
        vidstate.vidformat.xviddim[3] = 2;
        vidstate.vidformat.xdatdim[3] = 2;
      } else if (fpgaCL2E1Series(model)) {
        vidstate.vidformat.dat.pixmems[0] = 2;
        vidstate.vidformat.xviddim[3] = 2;
        vidstate.vidformat.xdatdim[3] = 2;
        adjstate.bitpack = 0;
      } else {
        vidstate.vidformat.dat.pixmems[0] = 2050;
        vidstate.vidformat.xviddim[3] = 2;
        vidstate.vidformat.xdatdim[3] = 2;
        adjstate.bitpack = 0;
      }
    } else {
      vidstate.vidformat.dat.pixmems[0] = 1;
      vidstate.vidformat.xviddim[3] = 4;
      vidstate.vidformat.xdatdim[3] = 4;
      adjstate.bitpack = 0;
    }

    // PRINC starts from 0, so any bit not set below, including the divide field that ratecalc
    // fills in, is dropped; 0x08 is added for fpgaCL2E1Series models.
    vidstate.xcdxxformat.PRINC = 0;
    vidstate.xcdxxformat.EXSYNC = 0;

    if (fpgaCL2E1Series(model))
      vidstate.xcdxxformat.PRINC |= 0x08;

    if (adjstate.trigmode == 'c')
      vidstate.xcdxxformat.PRINC |= 0x02;

    // Choosing an input other than None forces Single Shot, and choosing Continuous forces input
    // None, but only with pxlib non-null. Both run after bit 1 was set from the old trigmode:
    // choosing Continuous while the input is '+' sets bit 1, the input becomes 'n', case 'n'
    // clears only bit 0, and PRINC & 0x13 is 2, read back as continuous.
    if (ctl == lst_triggerinput && pxlib != null && adjstate.triginput != 'n')
      adjstate.trigmode = 's';

    if (ctl == dox_mode && pxlib != null && adjstate.trigmode == 'c')
      adjstate.triginput = 'n';

    // Case 'n' keeps bit 1 as set from trigmode; 'b' clears bits 0 and 1; both edges set bits 0
    // and 1, with bit 4 picking the falling edge.
    switch (adjstate.triginput) {
      case 'n':
        vidstate.xcdxxformat.PRINC &= ~(0x01);
        break;
      case 'b':
        vidstate.xcdxxformat.PRINC &= ~(0x01);
        vidstate.xcdxxformat.PRINC &= ~(0x02);
        break;
      case '-':
        vidstate.xcdxxformat.PRINC |= 0x02;
        vidstate.xcdxxformat.PRINC |= 0x01;
        vidstate.xcdxxformat.PRINC |= 0x10;
        break;
      case '+':
        vidstate.xcdxxformat.PRINC |= 0x02;
        vidstate.xcdxxformat.PRINC |= 0x01;
        vidstate.xcdxxformat.PRINC &= ~(0x10);
        break;
    }

    // ratecalc must come after PRINC is rebuilt, since it writes the divide field into PRINC bits
    // 7-9.
    ratecalc(camstate2, vidstate);
    framemode(vidstate);
    super.widgetsToCameraAndFormat(camstate2, vidstate, ctl);
    uploadCameraToFormat(camstate2, vidstate);
  } // widgetsToCameraAndFormat

  /**
   * Turns adjstate.exposure (µs) and framerate into exsync and prin counts. longp has a floor of
   * 0.0002 s; shortp is the rest of the frame period, floored at 0.0002 s for triggerMode 102 and
   * at one period of maxframerate otherwise; shorts gets 2 extra counts. Example: camclock 28e6,
   * maxframerate 5, exposure 10000, framerate 2: longp 0.01, shortp 0.49, longs 273.4, shorts
   * 13400.4, divides 0.
   */
  private void ratecalc(CameraState camstate1, Kpxvidstate vidstate) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;
    double camclocki = 1024.0 / adjstate.camclock;
    double longp = Math.max(adjstate.exposure / 1000000.0, 0.0002);
    double shortp = 1.0 / adjstate.framerate - longp;

    if (camstate2.triggerMode == 102)
      shortp = Math.max(shortp, 0.0002);
    else
      shortp = Math.max(shortp, 1.0 / adjstate.maxframerate);
    double longs = longp / camclocki;
    double shorts = shortp / camclocki + 2;

    int divides;
    // Halves both counts together until each fits the 16-bit registers, up to 2^7. Each halving
    // adds one to the divide field. Example: 10 s exposure at a 40 MHz camclock gives 390625
    // counts, and three halvings give 48828, so divides = 3. If the counts still don't fit at
    // divides = 7, both counts are clamped to 65535.
    for (divides = 0; !((int) longs <= 0xFFFF & (int) shorts <= 0xFFFF) && (divides < 7); divides++) {
      longs /= 2.0;
      shorts /= 2.0;
    }
    if (divides >= 7) {
      divides = 7;
      longs = Math.min(longs, 65535.0);
      shorts = Math.min(shorts, 65535.0);
    }
    longs = Math.max(1.0, longs);
    shorts = Math.max(1.0, shorts);

    vidstate.xcdxxformat.PRINC &= ~(0x380);
    vidstate.xcdxxformat.PRINC |= (divides << 7);
    // The short casts keep the low 16 bits: 65535.0 becomes -1, which formatToCameraAndWidgets and
    // minfps read back as 65535 through & 0xFFFF.
    vidstate.xcdxxformat.exsync = (short) longs;
    vidstate.xcdxxformat.prin = (short) shorts;
  } // ratecalc

  /**
   * Lowest frame rate the registers can express at the current exposure: the period is the exsync
   * time plus the largest short period, 65535 counts times 2^7. At camclock 28e6 that short part
   * is about 306.8 s, so the limit is just under 0.0033 fps.
   */
  private double minfps(CameraState camstate1, Kpxvidstate vidstate) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;
    double camclocki = 1024.0 / adjstate.camclock;
    int exsync = vidstate.xcdxxformat.exsync & 0xFFFF;
    int divides = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
    int step70n = (vidstate.xcdxxformat.PRINC & 0x0040) >> 6;
    double expt = (double) exsync * camclocki * Math.pow(2.0, (double) divides);
    expt += (Math.pow(2.0, 16.0) - 1.0) * camclocki * Math.pow(2.0, 7.0);
    return (1.0 / expt);
  }

  /**
   * Sets fieldperiodicity from the trigger setup: 1 when triggerSource is not 'c'; under CC1, 8
   * for bit 0 set in continuous mode, 2 for bit 0 set in single shot, 1 for continuous without bit
   * 0, 4 with bits 0 and 1 both clear (Snap Button), else 1. It reads the panel's camstate field,
   * not the state passed to its callers.
   */
  private void framemode(Kpxvidstate vidstate) {
    if (((ImperxLynxState) camstate).triggerSource != 'c') {
      vidstate.vidformat.is.fieldperiodicity = 1;
      return;
    }

    if ((vidstate.xcdxxformat.PRINC & 0x01) == 0x01
      && adjstate.trigmode == 'c')
      vidstate.vidformat.is.fieldperiodicity = 8;
    else if ((vidstate.xcdxxformat.PRINC & 0x01) == 0x01
      && adjstate.trigmode == 's')
      vidstate.vidformat.is.fieldperiodicity = 2;
    else if ((vidstate.xcdxxformat.PRINC & 0x03) == 0x02)
      vidstate.vidformat.is.fieldperiodicity = 1;
    else if ((vidstate.xcdxxformat.PRINC & 0x03) == 0x0)
      vidstate.vidformat.is.fieldperiodicity = 4;
    else
      vidstate.vidformat.is.fieldperiodicity = 1;
  } // framemode

  /**
   * Maps each submodel code to the model name given to the camera control; unknown codes give an
   * empty name.
   */
  private String cameraName(int submodel) {
    switch (submodel) {
      case 10255:return "VGA120L";
      case 10249:return "VGA120LC";
      case 10248:return "VGA210LC";
      case 10247:return "VGA210L";
      case 10246:return "2M30LC";
      case 10245:return "2M30L";
      case 10254:return "1M48LC";
      case 10253:return "1M48L";
      case 10259:return "11M5LC";
      case 10250:return "11M5L";
      case 10258:return "2M30HLC";
      case 10260:return "2M30HL";
      case 10257:return "4M15LC";
      case 10256:return "4M15L";
      case 10261:return "16M3L";
      default:return "";
    }

  }

  /**
   * A null aoi selects the full sensor (MAXWIDTH by MAXHEIGHT) and turns mode 'w' back to 'n';
   * otherwise the AOI is snapped down to whole multiples of a step and both modes become 'w'.
   * cameraToFormatAndWidgets then recomputes the format.
   */
  protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate1, Kpxvidstate vidstate, Jpxywindow aoifullimd, Jpxywindow aoifullcopied, Jpxywindow aoi) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;

    if (aoi == null) {
      camstate2.aoiLeft = 0;
      camstate2.aoiTop = 0;
      camstate2.aoiWidth = pan_camctrl.MAXWIDTH;
      camstate2.aoiHeight = pan_camctrl.MAXHEIGHT;
      vidstate.vidres.x.setmaxdatsamples = 1;
      vidstate.vidres.x.setmaxvidsamples = 1;
      vidstate.vidres.y.setmaxdatsamples = 1;
      vidstate.vidres.y.setmaxvidsamples = 1;
      if (camstate2.horzMode == 'w')
        camstate2.horzMode = 'n'; // capture size resolution
      if (camstate2.vertMode == 'w')
        camstate2.vertMode = 'n'; // capture size resolution
    } else {
      // The step is the lcm of the camera modulus and the format's dimension [3], taken as at
      // least 1. Example: MODWIDTH 8 and xdatdim[3] 2 give 8, so nwx 13 becomes 8 and width 100
      // becomes 96; widths below 8 become 8.
      int horzgran = IntX.lcm(pan_camctrl.MODWIDTH, Math.max(1, vidstate.vidformat.xdatdim[3]));
      int vertgran = IntX.lcm(pan_camctrl.MODHEIGHT, Math.max(1, vidstate.vidformat.ydatdim[3]));
      camstate2.aoiLeft = horzgran * (aoi.nwx / horzgran);
      camstate2.aoiTop = vertgran * (aoi.nwy / vertgran);
      camstate2.aoiWidth = Math.max(horzgran, horzgran * (aoi.xdim() / horzgran));
      camstate2.aoiHeight = Math.max(vertgran, vertgran * (aoi.ydim() / vertgran));
      camstate2.horzMode = 'w';// manual / aoi resolution
      camstate2.vertMode = 'w';// manual / aoi resolution
    }

    cameraToFormatAndWidgets(camstate2, vidstate);
  } // aoiToWidgetsAndCameraAndFormat

  /**
   * True when both vid and dat samples already span the full sensor on both axes, with a binned
   * axis counted at half (MAXWIDTH 1600 with horzMode 'b' needs 800); isCaptureAllEnabled returns
   * the opposite.
   */
  protected boolean isCaptureSubEnabled(CameraState camstate1, Kpxvidstate vidstate) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;
    int horzf = camstate2.horzMode == 'b' ? 2 : 1;
    int vertf = camstate2.vertMode == 'b' ? 2 : 1;
    if (vidstate.vidres.x.vidsamples == pan_camctrl.MAXWIDTH / horzf
      && vidstate.vidres.x.datsamples == pan_camctrl.MAXWIDTH / horzf
      && vidstate.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT / vertf
      && vidstate.vidres.y.datsamples == pan_camctrl.MAXHEIGHT / vertf)
      return (true);
    else
      return (false);
  } // isCaptureSubEnabled

  /**
   * Exact negation of isCaptureSubEnabled for the same state.
   */
  protected boolean isCaptureAllEnabled(CameraState camstate1, Kpxvidstate vidstate) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;
    int horzf = camstate2.horzMode == 'b' ? 2 : 1;
    int vertf = camstate2.vertMode == 'b' ? 2 : 1;
    if (vidstate.vidres.x.vidsamples == pan_camctrl.MAXWIDTH / horzf
      && vidstate.vidres.x.datsamples == pan_camctrl.MAXWIDTH / horzf
      && vidstate.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT / vertf
      && vidstate.vidres.y.datsamples == pan_camctrl.MAXHEIGHT / vertf)
      return (false);
    else
      return (true);
  } // isCaptureAllEnabled

  /**
   * Copies the control's upload stream into vidstate's control buffer just past the cntlcntreset,
   * cntlcntxmteot, cntlcntrcveot and cntlcntinit sections and records its length in cntlcntadj;
   * timeout and retries are only raised. If it doesn't fit, arraycopy copies nothing,
   * mesgCamDataNotFit is posted and the counts stay unchanged.
   */
  private void uploadCameraToFormat(CameraState camstate1, Kpxvidstate vidstate) {
    ImperxLynxState camstate2 = (ImperxLynxState) camstate1;
    try {
      byte[] udatastream = pan_camctrl.getUploadDataStream();
      System.arraycopy(udatastream, 0,
        vidstate.camcntl.cntldata8,
        vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit,
        udatastream.length);

      vidstate.camcntl.cntlcntadj = udatastream.length;
      vidstate.camcntl.cntlpause = pan_camctrl.getUploadDataPause();
      vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
      vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
    } catch (ArrayIndexOutOfBoundsException e) {
      ErrLog.postError(this, mesgCamDataNotFit);
    } catch (SerialControlException e) {
      ErrLog.post(this, e);
    }
  }

  /**
   * Reverse of uploadCameraToFormat: reads cntlcntadj bytes from the same offset and gives them to
   * the camera control, only for cntlmode 4 with a nonzero count; serial errors are posted.
   */
  void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
    if (camcntl.cntlmode == 4 && camcntl.cntlcntadj != 0)
      try {
        byte[] udatastream = new byte[camcntl.cntlcntadj];
        System.arraycopy(camcntl.cntldata8,
          camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit,
          udatastream, 0, udatastream.length);

        pan_camctrl.setUploadDataStream(udatastream);
      } catch (SerialControlException e) {
        ErrLog.post(this, e);
      }
  } // downloadFormatToCamera

  /**
   * White balance panel whose enumModeParms supplies the preset parameter sets for the color
   * submodels.
   */
  class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
    public WhiteBalance2Panel(CameraControlPanel cameractl, Kpxlib pxlib, VideoImageObj vidimageobj, ImageVorkerVideo vidwork, PIXCIDXXWhiteBalanceParms wbparms, int wbopts) {
      super(cameractl, pxlib, vidimageobj, vidwork, wbparms, wbopts);
    }

    /**
     * Fills wbc for one preset and returns false when indexToTriplet gives -1, ending the list. Of
     * the triplet bytes, b picks bp.arg[0] unless options bit 0x200 is set (values outside 0..4
     * leave it as created), and r * _ncqmodes() + g picks the balance values.
     */
    protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc) {
      if (indexToTriplet(index) == -1)
        return false;

      int r = ((indexToTriplet(index) >> 16) & 0xff);
      int g = ((indexToTriplet(index) >> 8) & 0xff);
      int b = ((indexToTriplet(index) >> 0) & 0xff);

      wbc.vidimage = new Kpxvidimage();

      if ((options & 0x200) == 0)
        switch (b) {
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
        } // switch

      // Values 3, 5 and 7 also load a color matrix and set cs.mode 1; 2, 4 and 6 set only bright
      // references and targets; any other value sets just gamma and modes. Example: with
      // _ncqmodes() of 3, r 1 and g 2 select case 5.
      switch (r * _ncqmodes() + g) {
        default:
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 2:
          wbc.vidimage.wb.brightreference[0][0] = 4038;
          wbc.vidimage.wb.brightreference[0][1] = 4325;
          wbc.vidimage.wb.brightreference[0][2] = 3225;
          wbc.vidimage.wb.brighttarget[0][0] = 4086;
          wbc.vidimage.wb.brighttarget[0][1] = 4118;
          wbc.vidimage.wb.brighttarget[0][2] = 4182;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 3:
          wbc.vidimage.wb.brightreference[0][0] = 3934;
          wbc.vidimage.wb.brightreference[0][1] = 4131;
          wbc.vidimage.wb.brightreference[0][2] = 3976;
          wbc.vidimage.wb.brighttarget[0][0] = 4070;
          wbc.vidimage.wb.brighttarget[0][1] = 4038;
          wbc.vidimage.wb.brighttarget[0][2] = 4102;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] = 0.731462618933374;
          wbc.ccintorgb[1][2] = 0.5997994057754005;
          wbc.ccintorgb[1][3] = -0.34797464719786636;
          wbc.ccintorgb[1][4] = 0.0;
          wbc.ccintorgb[2][1] = -0.1689232112920754;
          wbc.ccintorgb[2][2] = 1.4930214416545218;
          wbc.ccintorgb[2][3] = -0.3295646578462578;
          wbc.ccintorgb[2][4] = 0.0;
          wbc.ccintorgb[3][1] = -0.005590489067568437;
          wbc.ccintorgb[3][2] = -0.22606669295472595;
          wbc.ccintorgb[3][3] = 1.303638667239014;
          wbc.ccintorgb[3][4] = 0.0;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 4:
          wbc.vidimage.wb.brightreference[0][0] = 3429;
          wbc.vidimage.wb.brightreference[0][1] = 4578;
          wbc.vidimage.wb.brightreference[0][2] = 2912;
          wbc.vidimage.wb.brighttarget[0][0] = 4074;
          wbc.vidimage.wb.brighttarget[0][1] = 4042;
          wbc.vidimage.wb.brighttarget[0][2] = 3978;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 5:
          wbc.vidimage.wb.brightreference[0][0] = 3429;
          wbc.vidimage.wb.brightreference[0][1] = 4567;
          wbc.vidimage.wb.brightreference[0][2] = 3295;
          wbc.vidimage.wb.brighttarget[0][0] = 4112;
          wbc.vidimage.wb.brighttarget[0][1] = 4080;
          wbc.vidimage.wb.brighttarget[0][2] = 4016;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] = 0.7447257676586604;
          wbc.ccintorgb[1][2] = 0.4340397701280717;
          wbc.ccintorgb[1][3] = -0.17922730847564153;
          wbc.ccintorgb[1][4] = 0.0;
          wbc.ccintorgb[2][1] = -0.2400132649480424;
          wbc.ccintorgb[2][2] = 1.3708530777439665;
          wbc.ccintorgb[2][3] = -0.13608225160936124;
          wbc.ccintorgb[2][4] = 0.0;
          wbc.ccintorgb[3][1] = 0.01152612310591065;
          wbc.ccintorgb[3][2] = -0.09519628307589849;
          wbc.ccintorgb[3][3] = 1.1118755328273375;
          wbc.ccintorgb[3][4] = 0.0;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 6:
          wbc.vidimage.wb.brightreference[0][0] = 5992;
          wbc.vidimage.wb.brightreference[0][1] = 3577;
          wbc.vidimage.wb.brightreference[0][2] = 1747;
          wbc.vidimage.wb.brighttarget[0][0] = 4076;
          wbc.vidimage.wb.brighttarget[0][1] = 4108;
          wbc.vidimage.wb.brighttarget[0][2] = 4044;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 7:
          wbc.vidimage.wb.brightreference[0][0] = 5069;
          wbc.vidimage.wb.brightreference[0][1] = 3891;
          wbc.vidimage.wb.brightreference[0][2] = 2945;
          wbc.vidimage.wb.brighttarget[0][0] = 4110;
          wbc.vidimage.wb.brighttarget[0][1] = 4142;
          wbc.vidimage.wb.brighttarget[0][2] = 4206;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.ccintorgb[1][1] = 0.6017064381252101;
          wbc.ccintorgb[1][2] = 1.0087522631872632;
          wbc.ccintorgb[1][3] = -0.7010481779987001;
          wbc.ccintorgb[1][4] = 0.0;
          wbc.ccintorgb[2][1] = -0.16538533178288506;
          wbc.ccintorgb[2][2] = 1.482446411607218;
          wbc.ccintorgb[2][3] = -0.31052655044472066;
          wbc.ccintorgb[2][4] = 0.0;
          wbc.ccintorgb[3][1] = -0.0046063180279556325;
          wbc.ccintorgb[3][2] = -0.20201031611747464;
          wbc.ccintorgb[3][3] = 1.4105682825005468;
          wbc.ccintorgb[3][4] = 0.0;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
      } // switch indexed

      // Presets without a matrix reset ccintorgb to identity before it is copied into csintorgb,
      // and saturation is fixed at 100.
      if (wbc.vidimage.cs.mode == 0)
        PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);

      LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
      wbc.saturation = 100;

      // copy the first entry's settings to all components of both entries
      for (int ch = 0; ch < 2; ch += 1) {
        // Entries [0] and [1] end up identical: gamma and dark reference use component 0 for all
        // three components, while bright target and reference keep their three components apart.
        wbc.vidimage.wb.gamma[ch][0] =
          wbc.vidimage.wb.gamma[ch][1] =
            wbc.vidimage.wb.gamma[ch][2] = wbc.vidimage.wb.gamma[0][0];
        wbc.vidimage.wb.darkreference[ch][0] =
          wbc.vidimage.wb.darkreference[ch][1] =
            wbc.vidimage.wb.darkreference[ch][2] = wbc.vidimage.wb.darkreference[0][0];
        wbc.vidimage.wb.brighttarget[ch][0] = wbc.vidimage.wb.brighttarget[0][0];
        wbc.vidimage.wb.brighttarget[ch][1] = wbc.vidimage.wb.brighttarget[0][1];
        wbc.vidimage.wb.brighttarget[ch][2] = wbc.vidimage.wb.brighttarget[0][2];
        wbc.vidimage.wb.brightreference[ch][0] = wbc.vidimage.wb.brightreference[0][0];
        wbc.vidimage.wb.brightreference[ch][1] = wbc.vidimage.wb.brightreference[0][1];
        wbc.vidimage.wb.brightreference[ch][2] = wbc.vidimage.wb.brightreference[0][2];
      } // for
      return true;
    } // enumModeParms
  } // WhiteBalance2Panel

} // PIXCIDXXImperxLynxAdjust2
