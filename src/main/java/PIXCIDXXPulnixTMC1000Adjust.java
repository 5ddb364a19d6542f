/*
 * Builds and drives a capture-adjust window for a Pulnix TMC1000 camera, keeping grabber settings
 * in adjstate and camera settings in a PulnixTMC1000Control panel. The constructor restores or
 * creates per-unit state from the shared keeper and binds widgets to adjstate.
 * formatToCameraAndWidgets decodes the packed bits of jxcamcard.initialargs into adjstate.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat encode adjstate and the camera's shutter
 * settings back into those bits through ratecalc and framemode. dispose writes all state back to
 * keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTMC1000Adjust
    extends XCAPCaptureAdjust2
    implements MuiInputee {
  /**
   * Shared per-unit store indexed by getUnitID(): read in the constructor and written back in
   * dispose, so the next panel for the unit resumes from it.
   */
  final PIXCIDXXPulnixTMC1000Parms keeper = PIXCIDXXPulnixTMC1000Parms.keeper;
  MuiNumInput ni_exposure;
  MuiNumInput ni_framerate;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triginput;
  MuiListInput lst_videomode;
  MuiDoxInput dox_trigmode;
  MuiFlip flp_framerate;
  /**
   * Working copy of the settings, also assigned to the inherited captadjparms so this class and
   * its superclass edit one object.
   */
  PIXCIDXXPulnixTMC1000State adjstate = null;
  PulnixTMC1000Control pan_camctrl;
  int model;
  int submodel;
  /**
   * card holds the Capt and Preset tabs, and card0, nested in Capt, holds Buf, Res and Trig;
   * setMuiDisable selects tabs by these IDs.
   */
  MuiCard card;
  MuiCard card0;
  MuiBoxN box_trig;
  public PIXCIDXXPulnixTMC1000Adjust(final MuiFrame pframe, final Kpxlib papi,
                                  final VideoImageObj pxv, ImageVorkerVideo imgvorker,
                                  final int options, int model, int submodel, String baunit) {
    super(pframe, papi, pxv, imgvorker, true, options);
    this.submodel = submodel;
    this.model = model;
    // Options bit 1 discards stored state: the camera state is replaced here and the adjust state
    // is built fresh below instead of cloned.
    if ((options & 1) != 0 ||
        keeper.camstate[getUnitID()] == null) {
      keeper.camstate[getUnitID()] = new
          PulnixTMC1000State();
    }
    if ((options & 1) == 0 &&
        keeper.adjstate[getUnitID()] != null) {
      captadjparms
          = adjstate = (PIXCIDXXPulnixTMC1000State) keeper.adjstate[getUnitID()].clone();
    }
    else {
      captadjparms = adjstate = new PIXCIDXXPulnixTMC1000State();
    }
    // Options bit 4 likewise resets both serial parameter sets, RS-232 here and Camera Link below.
    if ((options & 4) != 0 ||
        keeper.rs232parm[getUnitID()] == null) {
      keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    }
    if ((options & 4) == 0 &&
        keeper.camlinkparm[getUnitID()] != null) {
      // A reused Camera Link setting is reopened only when a grabber unit exists and the control
      // mode is not OFFLINE.
      if (pxv != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
        keeper.camlinkparm[getUnitID()].open = 1;
      }
    }
    else {
      keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(pxv!=null);
    }
    // The control panel edits a clone, so keeper keeps the old camera state until dispose copies
    // the edited one back.
    camstate = (PulnixTMC1000State)keeper.camstate[getUnitID()].clone();
    // Without a grabber unit, the objects from nullPxlibCameraLinkSerialControlParms and
    // nullPxlibCameraLinkSerialControl are passed. Options bit 0x40 passes NOSHOWANDTELL, and
    // setHooks then calls showAndTell itself.
    camctrl = pan_camctrl = new PulnixTMC1000Control(this, (PulnixTMC1000State)
        camstate, 
        pxv!=null ? keeper.camlinkparm[getUnitID()] : nullPxlibCameraLinkSerialControlParms(), 
        baunit, "TMC1000",
        pxv!=null ? 
           new KxclibCamLinkSerialControl(papi, pxv.getUnitID()) :
           nullPxlibCameraLinkSerialControl(),
        (options & 0x40) != 0 ?
        CameraControlPanel.NOSHOWANDTELL : 0);

    MoiFrases frases = new MoiFrases(getClass());
    // Each widget starts from a copy of the adjstate value and reaches adjstate again only through
    // getMuiInput. The item values here (110, 97, 105), together with 115/99 and 110/43/45 below,
    // are the codes that the conversion methods test.
    lst_videomode = new MuiListInput(this, new RefIntVar(adjstate.videomode),
                                     frases, "Trigger Mode", MuiStyle.intWidth, true,
                                     32);
    lst_videomode.addItem(frases, "Normal", 110);
    lst_videomode.addItem(frases, "Asynchronous", 97);
    lst_videomode.addItem(frases, "Integrating", 105);
    lst_videomode.fixVar();

    dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
                                   -1, true, 131072);
    dox_trigmode.addItem(frases, "Single Shot", 115, true);
    dox_trigmode.addItem(frases, "Continuous", 99, true);
    dox_trigmode.fixVar();

    dox_trigmode.setTip(frases, "In camera modes where initiation of " +
                        "each exposure is controlled externally " +
                        "(to the camera), whether the frame grabber " +
                        "is to continuously generate periodic exposure " +
                        "pulses.");

    lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
                                     frases, "Trigger Input", MuiStyle.intWidth, true,
                                     32);
    lst_triginput.addItem(frases, "None", 110);
    lst_triginput.addItem(frases, "Rising Edge", 43);
    lst_triginput.addItem(frases, "Falling Edge", 45);
    lst_triginput.fixVar();
    lst_triginput.setTip(frases, "In camera modes where initiation of each " +
                         "exposure is controlled externally (to the camera), " +
                         "how each single exposure is to be triggered: " +
                         "By clicking Snap (no external trigger), " +
                         "the rising edge of an external trigger, " +
                         "or the falling edge of an external trigger.");

    // Exposure is held in milliseconds, as the 1e3 factors in the conversion methods show. This
    // starting range is replaced by setMuiConstraints once the submodel timing is set.
    ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure",
                                  null, new RefDblVar(adjstate.exposure),
                                  new MoiConstraintDblTime(1.0 / 30.49, Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 1.0 / 30.49), 
                                  new MoiStrDblTime(102, 3, 
               MuiStyle.intWidth, 15, 2, 2),
                                  new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
    ni_exposure.setTip(frases, "In camera modes where the duration of each " +
                       "exposure is controlled externally (to the camera) and " +
                       "by the frame grabber, the duration of the exposure pulses.");

    ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
                                   null, new RefDblVar(adjstate.framerate),
                                   new MoiConstraintDblFreq(0.005, 15.0),
                                   new MoiStrDblFreq(102, 3,
                                   MuiStyle.intWidth, 786438, 262144,
                                   262144), new MoiIncDecDbl(1.0,1.0,5,4),
                                   MuiStyle.intWidth, -1069481952);
    ni_framerate.setTip(frases, "In camera modes where the initiation of each " +
                        "exposure is controlled externally (to the camera) " +
                        "and where the frame grabber is generating periodic " +
                        "exposure pulses, the period, or rate, of the " +
                        "exposure pulses.");

    ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period",
                                   null, new RefDblVar(adjstate.framerate),
                                   new MoiConstraintDblFreq(0.005, 15.0),
                                   new MoiStrDblFreq(102, 3,
                                   MuiStyle.intWidth, 786528, 32,
                                   262144), new MoiIncDecDbl(1.0,1.0,5,4),
                                   MuiStyle.intWidth, -1069481952);
    ni_trigerate.setTip(frases, "The minimum period after application of one trigger " +
                        "during which any additional triggers to the frame grabber " +
                        "are ignored.");

    // Both rate widgets are bound to adjstate.framerate, and only one is shown at a time.
    // setMuiDisable picks key 116 while an edge trigger input is selected, and 102 otherwise.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip(102, ni_framerate);
    flp_framerate.addFlip(116, ni_trigerate);

    // Fills adjstate from the widgets before setMuiDisable reads adjstate.triginput.
    getMuiInput(null);
    setMuiDisable(camstate);

    box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
                    ni_exposure);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
                    flp_framerate);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
                    lst_triginput);
    if(XXAP.okObscureEPIX())
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
                      lst_videomode);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
                    dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

    final MuiBoxN resBox = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
                              3407872);
    AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                    btn_aoisub);

    card0 = new MuiCard(393216);
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Res", "Capt Res", resBox);
    card0.addCard(frases, "Trig", "Capt Trig", box_trig);
    card = new MuiCard(1310720);
    card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
                                             new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(frases, "Preset", pan_saved);

    swingSetLayout(new BorderLayout());

    swingAdd(BorderLayout.WEST, new MuiBox1((pxv==null ? papi.getBoardName() :
        papi.modelName(papi.getConfModel(pxv.getUnitID()), true)), card));
    swingAdd(BorderLayout.CENTER, new MuiBox1(baunit, pan_camctrl));
    pack();
    setDefaultLocation();
    setVisible(true);
    if ((options & 0x40) == 0) {
      super.setHooks();
    }
  }

  /**
   * Only when show-and-tell was suppressed at construction is showAndTell called here, before the
   * inherited hooks.
   */
  protected void setHooks() {
    if((_options & 0x40) != 0 &&
       pan_camctrl instanceof PulnixTMC1000Control){
      pan_camctrl.showAndTell();
    }
    super.setHooks();
  }

  /**
   * Saves the camera state, the serial parameters and a clone of adjstate into keeper. If
   * getCameraState returns another state class, the cast fails and the earlier stored camera state
   * stays.
   */
  public void dispose() {
    if (pan_camctrl!=null){
      try {
        keeper.camstate[getUnitID()] = (PulnixTMC1000State)pan_camctrl.getCameraState();
      }
      catch (ClassCastException ex){
        // do nothing
      }
      // The one object from getRS232Parms goes into whichever keeper slot holds the same runtime
      // class, either the RS-232 slot or the Camera Link slot.
      if(pan_camctrl.getRS232Parms().getClass().getName().
         equals(keeper.rs232parm[getUnitID()].getClass().getName()))
          keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
      if(pan_camctrl.getRS232Parms().getClass().getName().
         equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
          keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
      keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTMC1000State)adjstate.clone();
    }
    if(pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
  }

  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }

  protected void snapExsyncParameters(RefString ret, Object[] args) {
    snapParameters(ret, args, box_trig);
  }

  /**
   * obj is the widget that changed. The two rate widgets share adjstate.framerate, so only the
   * changed one is read; otherwise the hidden one would overwrite the new value. With null both
   * are read, and ni_trigerate wins.
   */
  void getMuiInput(Object obj) {
    adjstate.exposure = ( (RefDbl) ni_exposure.getTheVar()).get();
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.videomode = lst_videomode.getTheVar().get();
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    if (obj == null || obj == ni_framerate)
      adjstate.framerate = ( (RefDbl) ni_framerate.getTheVar()).get();
    if (obj == null || obj == ni_trigerate)
      adjstate.framerate = ( (RefDbl) ni_trigerate.getTheVar()).get();
    super.getMuiInput(obj);
  }

  void setMuiInput() {
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triginput.updateVar(adjstate.triginput);
    lst_videomode.updateVar(adjstate.videomode);
    dox_trigmode.updateVar(adjstate.trigmode);
    super.setMuiInput();
  }

  /**
   * Submodels other than 1549, 1550 and 1556 keep the step size and maximum rate already in
   * adjstate.
   */
  void setMuiConstraints(CameraState cas, Jxcformat jxcformat,
                         Jpxcamcard jxcamcard, Jpxvidmode jxv) {
    PulnixTMC1000State casnt = (PulnixTMC1000State) cas;

    switch(submodel){
    case 1549:
      adjstate.maxframerate = 15.0;
      adjstate.pixcistep = 6.349206349206349e-05;
      if (fpgaCL2E1Series(model)) {
        adjstate.pixcistep = 5.11131077168813e-05;
      }
      break;
    case 1550:
    case 1556:
      adjstate.maxframerate = 30.0 * 2.0;
      adjstate.pixcistep = 3.1776294884016526e-05;
      if (fpgaCL2E1Series(model)) {
        adjstate.pixcistep = 4.017261671243625e-05;
      }
      break;
    default:
      break;
    }

    // 2000 steps counted in milliseconds, which is 2 steps in ratecalc. With pixcistep
    // 6.349206349206349e-05 the limit is about 0.127, and 0.127 / 1e3 / pixcistep gives
    // hfrontporch 2.
    double minexposure = 4 * 250 * 2 * adjstate.pixcistep;

    // 2^16 counts times the largest binning factor 2^7, in milliseconds; with pixcistep
    // 6.349206349206349e-05 this is about 532610.
    double maxexposure = Math.pow(2, 16) * Math.pow(2, 7) * 1000.0 * adjstate.pixcistep;
    double minframerate = 0.005;
    double maxframerate = adjstate.maxframerate;
    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexposure,
        maxexposure));
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minframerate,
        maxframerate));
    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minframerate,
        maxframerate));
    adjstate.exposure = Math.min(maxexposure, Math.max(minexposure, adjstate.exposure));
    adjstate.framerate = Math.min(maxframerate, Math.max(minframerate, adjstate.framerate));
    super.setMuiConstraints(cas, jxcformat, jxcamcard, jxv);
  }

  /**
   * Records which widgets are active, re-enables them from shutterMode and the channel state, and
   * detects any that just turned on.
   */
  void setMuiDisable(CameraState cas, Jxcformat jxcformat,
                     Jpxcamcard jpxcamcard, Jpxvidmode jxv) {
    PulnixTMC1000State casnt = (PulnixTMC1000State) cas;
    boolean enable1 = lst_triginput.getActive();
    boolean enable2 = ni_framerate.getActive();
    boolean enable3 = ni_exposure.getActive();
    boolean enable5 = dox_trigmode.getActive();
    boolean enable6 = ni_trigerate.getActive();
    final boolean enable0 = pan_camctrl.isChannelOpenOrOffline();
    lst_triginput.setActive(enable0 && casnt.shutterMode !=
                            77, 0);
    // Frame rate is editable only with no trigger input and with initialargs[0] bit 2 (Continuous)
    // set.
    ni_framerate.setActive(enable0 && casnt.shutterMode !=
                           77 &&

                           adjstate.triginput == 110 &&
                           (jpxcamcard.initialargs[0] & 2) != 0,
                           0);
    ni_exposure.setActive(enable0 && (casnt.shutterMode ==
                                      80), 0);
    dox_trigmode.setActive(enable0 && casnt.shutterMode !=
                           77, 0);

    lst_videomode.setActive(false, 0);

    ni_trigerate.setActive(( (adjstate.triginput == 43) || (adjstate.triginput == 45)), 0);
    flp_framerate.setFlip( ( (adjstate.triginput == 43) || (adjstate.triginput == 45)) ? 116 : 102);

    // switch to the trigger card when any trigger widget has just become active
    if ( ( (!enable1) && lst_triginput.getActive()) || ( (!enable2) && ni_framerate.getActive()) ||
        (! (enable3) && ni_exposure.getActive()) ||
        (! (enable5) && dox_trigmode.getActive()) ||
        (! (enable6) && ni_trigerate.getActive())) {
      try {
        if (card != null && card0 != null) {
          card.setCard("Capt");
          card0.setCard("Trig");
        }
      }
      catch (IllegalArgumentException ex) {
        // unknown ID
      }
    }

    super.setMuiDisable(cas, jxcformat, jpxcamcard, jxv);
  }

  /**
   * Inverse of widgetsToCameraAndFormat. Bit 2 selects Continuous over Single Shot, bit 8 Normal
   * over Asynchronous, and bit 0x4000 forces Integrating.
   */
  void formatToCameraAndWidgets(CameraState cas, Jxcformat jxcformat,
                                Jpxcamcard jxcamcard, Jpxvidmode jxv,
                                final Jpxvidparm jpxvidparm){
    PulnixTMC1000State casnt = (PulnixTMC1000State) cas;
    {
      if ( (jxcamcard.initialargs[0] & 2) == 0) {
        adjstate.trigmode = 115;
      }
      else {
        adjstate.trigmode = 99;
      }
    }
    {
      if ( (jxcamcard.initialargs[0] & 8) == 0) {
        adjstate.videomode = 97;
      }
      else {
        adjstate.videomode = 110;
      }
      if ( (jxcamcard.initialargs[0] & 0x4000) != 0) {
        adjstate.videomode = 105;
      }
    }
    {
      // Counts sit in the high 16 bits of each word, and the binning exponent in bits 7 to 9.
      // Example: hfrontporch 1000, vfrontporch 14750, hbin 0 and pixcistep 6.349206349206349e-05
      // give a 15750-step period, one second, so framerate is 1.0.
      int hfrontporch = (jxcamcard.initialargs[1] >> 16) & 0xffff;
      int vfrontporch = (jxcamcard.initialargs[0] >> 16) & 0xffff;
      int hbin = (jxcamcard.initialargs[0] & 0x380) >> 7;
      double hexp = hfrontporch * adjstate.pixcistep * Math.pow(2, hbin);
      double vexp = vfrontporch * adjstate.pixcistep * Math.pow(2, hbin);
      adjstate.framerate = 1.0 / (hexp + vexp);

      // Later matches override earlier ones. The order is one camera clock, then 1000/shutterSpeed
      // for shutterMode 65 or 77, then the horizontal count time for shutterMode 80, or for
      // Integrating with zero shutterSpeed.
      adjstate.exposure = 1000.0 / adjstate.camclock;
      if ( (casnt.shutterMode == 65 ||
            casnt.shutterMode == 77) &&
          casnt.shutterSpeed != 0) {
        adjstate.exposure = 1000.0 / casnt.shutterSpeed;
      }
      if (casnt.shutterMode == 80) {
        adjstate.exposure = hexp * 1e3;
      }
      if ( (jxcamcard.initialargs[0] & 0x4000) != 0 &&
          casnt.shutterSpeed == 0) {
        adjstate.exposure = hexp * 1e3;
      }
    }
    {
      // Neither bit, or 0x10 alone, means no trigger input; 0x01 alone means rising edge; both
      // mean falling edge.
      switch (jxcamcard.initialargs[0] & 0x11) {
        case 0:
        case 16:
          adjstate.triginput = 110;
          break;
        case 1:
          adjstate.triginput = 43;
          break;
        case 17:
          adjstate.triginput = 45;
          break;
        default:
          break;
      }
    }
    framemode(jxcformat, jxcamcard);
  }

  /**
   * shutterMode 77 forces Normal, Single Shot and no trigger input, and clears bits 1 and 2. Modes
   * 65 and 80 force Asynchronous by clearing bit 8. Integrating survives only with zero
   * shutterSpeed.
   */
  void cameraToFormatAndWidgets(CameraState cas, Jxcformat jxcformat,
                                Jpxcamcard jxcamcard, Jpxvidmode jxv,
                                final Jpxvidparm jpxvidparm) {
    {
      PulnixTMC1000State casnt = (PulnixTMC1000State) cas;
      jxcamcard.initialargs[1] |= 2;
      if (casnt.shutterMode == 77) {
        adjstate.videomode = 110;
        jxcamcard.initialargs[0] |= 8;
        adjstate.triginput = 110;
        adjstate.trigmode = 115;
        jxcamcard.initialargs[0] &= ~3;
      }
      jxcamcard.initialargs[0] |= 4;
      if (casnt.shutterMode == 65 ||
          casnt.shutterMode == 80) {
        adjstate.videomode = 97;
        jxcamcard.initialargs[0] &= ~8;
      }
      if ( (adjstate.videomode == 105) &&
          casnt.shutterSpeed != 0) {
        adjstate.videomode = 110;
      }
      if ( (casnt.shutterMode == 65 ||
            casnt.shutterMode == 77) &&
          casnt.shutterSpeed != 0) {
        adjstate.exposure = 1000.0 / casnt.shutterSpeed;
      }
    }
    ratecalc(cas, jxcamcard);
    framemode(jxcformat, jxcamcard);
  }

  /**
   * Rebuilds both words from zero, so no stale bits survive. Bits 4 and 0x40 of word 0 and bit 2
   * of word 1 are always set, and any edge trigger forces Continuous.
   */
  void widgetsToCameraAndFormat(CameraState cas, Jxcformat jxcformat,
                                Jpxcamcard jxcamcard, Jpxvidmode jxv,
                                final Jpxvidparm jpxvidparm, Object obj) {
    PulnixTMC1000State casnt = (PulnixTMC1000State) cas;
    {
      jxcamcard.initialargs[0] = 0;
      jxcamcard.initialargs[1] = 0;
      jxcamcard.initialargs[0] |= 4;
      jxcamcard.initialargs[1] |= 2;
      jxcamcard.initialargs[0] |= 0x40;
      if (adjstate.triginput != 110) {
        adjstate.trigmode = 99;
      }
      if (adjstate.trigmode == 99) {
        jxcamcard.initialargs[0] |= 2;
      }

      if ( (adjstate.videomode == 105) &&
          casnt.shutterSpeed != 0) {
        adjstate.videomode = 110;
      }
      if (adjstate.videomode == 110) {
        jxcamcard.initialargs[0] |= 8;
      }
      if (adjstate.videomode == 105) {
        jxcamcard.initialargs[0] |= 8;
        jxcamcard.initialargs[0] |= 0x4000;
      }

      // Raises the rate to the maximum, and ratecalc then lowers it to what the exposure allows.
      // At 15 per second and pixcistep 6.349206349206349e-05 the period is 1050 steps. A 60 ms
      // exposure takes 945, vfrontporch rises to its floor of 255, and the rate becomes 15750 /
      // 1200 = 13.125.
      if (obj == ni_exposure) {
        adjstate.framerate = adjstate.maxframerate;
      }
    }
    ratecalc(cas, jxcamcard);
    {
      switch (adjstate.triginput) {
        case 43:
          jxcamcard.initialargs[0] |= 1;
          jxcamcard.initialargs[0] &= ~0x10;
          break;
        case 45:
          jxcamcard.initialargs[0] |= 1;
          jxcamcard.initialargs[0] |= 0x10;
          break;
        case 110:
          jxcamcard.initialargs[0] &= ~1;
          break;
        default:
          break;
      }
    }
    // vbfields is frames per 10 seconds, truncated. Example: 15 per second gives vbfields 150 and
    // timeout 2; 0.05 per second gives vbfields 0, treated as 1, and timeout 200.
    jxcformat.pxform.vbfields = (int) (10.0 * adjstate.framerate);
    jxcformat.pxform.vbsecs = 10;
    jxcformat.timeout = 2 * (int) Math.ceil(100.0 / Math.max(1, jxcformat.pxform.vbfields));
    framemode(jxcformat, jxcamcard);
  }

  /**
   * Encodes exposure and period as horizontal and vertical counts of pixcistep steps plus a
   * binning exponent. 0xfc7f clears bits 7 to 9 and everything above bit 15 of word 0, and 65535
   * clears the high half of word 1.
   */
  private void ratecalc(CameraState cas, Jpxcamcard jpxcamcard) {
    PulnixTMC1000State casnt = (PulnixTMC1000State) cas;
    jpxcamcard.initialargs[0] &= 0xfc7f;
    jpxcamcard.initialargs[1] &= 65535;

    int hbin = 0;
    double hfrontporch = 1.0;
    double vfrontporch = 1.0;
    if (casnt.shutterMode != 77) {
      double pixciexposure = adjstate.exposure / 1e3;
      double pixcistep = adjstate.pixcistep;
      if(adjstate.videomode == 105){
        // round the exposure up to a whole number of camera clocks
        double linetime  = 1.0/adjstate.camclock;
        double nlines = Math.ceil(pixciexposure/linetime);
        pixciexposure = nlines*linetime;
        if(pixciexposure < linetime)
          pixciexposure = linetime;
      }
      hfrontporch = Math.max(pixciexposure, 0) / adjstate.pixcistep;
      // The vertical count is the rest of the period after the exposure, at least 255 steps.
      // Example: 1050 steps minus a 10 ms exposure of 157.5 leaves 892.5.
      vfrontporch = Math.max((1.0 / (adjstate.framerate * adjstate.pixcistep) - hfrontporch), 255);

      if (casnt.shutterMode == 65) {
        hfrontporch = Math.max(hfrontporch, 2);
      }
      adjstate.framerate = 1 / ( (vfrontporch + hfrontporch) * adjstate.pixcistep);
      // halve both counts, raising the binning exponent, until each fits in 16 bits
      while (hbin < 7 && ( (int) hfrontporch > 65535 || (int) vfrontporch > 65535)) {
        hfrontporch /= 2;
        vfrontporch /= 2;
        // Example: a count of 200000 becomes 100000, then 50000, with hbin 2;
        // formatToCameraAndWidgets multiplies by 2^2 to get 200000 back.
        hbin++;
      }
      // The loop stops at hbin 7; counts still too large are clamped, so any larger request is
      // cut to the maximum.
      if (hbin >= 7) {
        hbin = 7;
        hfrontporch = Math.min(hfrontporch, 65535);
        vfrontporch = Math.min(vfrontporch, 65535);
      }
    }
    {
      // Any trigger input other than None forces the vertical count to 1; otherwise both counts
      // are at least 1.
      if (adjstate.triginput != 110) {
        vfrontporch = 1;
      }
      vfrontporch = Math.max(vfrontporch, 1);
      hfrontporch = Math.max(hfrontporch, 1);

      // The casts drop fractions. A count shifted by 16 may make the int negative, but
      // formatToCameraAndWidgets masks with 0xffff after shifting, so the value reads back intact.
      jpxcamcard.initialargs[1] |= (int) hfrontporch << 16;
      jpxcamcard.initialargs[0] |= (int) vfrontporch << 16;
      jpxcamcard.initialargs[0] |= hbin << 7;
    }
  }

  /**
   * Periodic is 2 for trigger input with Single Shot and Asynchronous, and 1 for Continuous with
   * Asynchronous. It is 4 otherwise, but always 1 when bit 8 is set.
   */
  private void framemode(Jxcformat jxcformat, Jpxcamcard jpxcamcard) {
    if ( (jpxcamcard.initialargs[0] & 1) != 0 &&
        (jpxcamcard.initialargs[0] & 2) == 0 &&
        (jpxcamcard.initialargs[0] & 8) == 0) {
      jxcformat.pxform.periodic = 2;
    }
    else if ( (jpxcamcard.initialargs[0] & 2) != 0 &&
             (jpxcamcard.initialargs[0] & 8) == 0) {
      jxcformat.pxform.periodic = 1;
    }
    else {
      jxcformat.pxform.periodic = 4;
    }
    if ( (jpxcamcard.initialargs[0] & 8) != 0) {
      jxcformat.pxform.periodic = 1;
    }
  }

  /**
   * Only MuiInput sources are read back, and the source is passed so getMuiInput knows which rate
   * widget changed.
   */
  public void muiAction(Object obj, Object arg, Object extra) {
    if(obj instanceof MuiInput){
      getMuiInput(obj);
    }
    super.muiAction1(obj, arg);
  }
}
