/*
 * Builds a settings panel for a family of line cameras on an imaging board and converts between
 * on-screen values (line rate, exposure, trigger input, vertical drive, snap mode, lines per
 * image) and the packed bit fields of a camera card's initialargs words. The constructor restores
 * per-unit state from the static keeper, sets ranges for the submodel, and lays the widgets out
 * beside a serial camera-control panel; dispose writes the state back. widgetsToCameraAndFormat
 * encodes adjstate into initialargs through ratecalc and framemode, and formatToCameraAndWidgets
 * decodes it again. getMuiInput copies widget values into adjstate, and setMuiInput copies them
 * the other way.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL1x0Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
  MuiDoxInput dox_mode;
  MuiNumInput ni_linerate, ni_exposure, ni_ydim;
  MuiListInput lst_triggerinput, lst_vertinput;
  int submodel;
  /**
   * Working copy that the widgets edit; it is either a new object or a clone() of the keeper's
   * entry, and it reaches the keeper only through dispose.
   */
  PIXCIDXXBaslerL1x0State adjstate= null;
  CameraControlRS232 pan_camctrl;
  /**
   * Set by initModelAndWidgets and passed to the control panel, so that call must run before the
   * panel is created.
   */
  String cammodel= "";
  /**
   * Both stay null until late in the constructor; setMuiDisable checks for this before switching
   * cards.
   */
  MuiCard card, card0;

  public PIXCIDXXBaslerL1x0Adjust2(MuiFrame fra, Kpxlib kpxlib, VideoImageObj vimaobj,
      ImageVorkerVideo imav, int options, int submo, String title) {
    super(fra, kpxlib, vimaobj, imav, true, options);
    submodel= submo;

    // Bit 1 of options resets the kept camera and adjust state to defaults, and bit 4 resets the
    // serial parameters. Otherwise the panel works on clones, and the keeper is only updated in
    // dispose.
    if((options&1) != 0
       || PIXCIDXXBaslerL1x0Parms.keeper.camstate[ getUnitID() ] == null)
      PIXCIDXXBaslerL1x0Parms.keeper.camstate[ getUnitID() ]
        = new BaslerL1x0State();
    if((options&1) != 0
       || PIXCIDXXBaslerL1x0Parms.keeper.adjstate[ getUnitID() ] == null) {
      captadjparms= adjstate= new PIXCIDXXBaslerL1x0State();
    } else {
      captadjparms= adjstate= (PIXCIDXXBaslerL1x0State)
        PIXCIDXXBaslerL1x0Parms.keeper.adjstate[ getUnitID() ].clone();
    }
    if((options&4) != 0
       || PIXCIDXXBaslerL1x0Parms.keeper.rs232parm[ getUnitID() ] == null)
      PIXCIDXXBaslerL1x0Parms.keeper.rs232parm[ getUnitID() ]
        = new RS232SerialControlParms();

    // The control panel gets this clone, and dispose reads the camera state back from the panel,
    // not from camstate.
    camstate= (BaslerL1x0State)
      PIXCIDXXBaslerL1x0Parms.keeper.camstate[ getUnitID() ].clone();

    MoiFrases fro= new MoiFrases(getClass());

    // Each widget wraps a RefIntVar or RefDblVar built from the current adjstate value. A
    // primitive is passed by value, so widget edits reach adjstate only when getMuiInput copies
    // them back.
    dox_mode= new MuiDoxInput(this, new RefIntVar(adjstate.linemode), -1,
      true, 131072);
    // 'c' and 's' are the values kept in adjstate.linemode; widgetsToCameraAndFormat turns 's'
    // into bit 9 (0x200) of initialargs[2], but only when V Drive is Mastered.
    dox_mode.add(fro, "Snap Sync @ Counter", 'c', true);
    dox_mode.add(fro, "Snap Async @ Counter", 's', true);
    dox_mode.fixVar();
    dox_mode.setTip(fro, "In Mastered mode, upon clicking Snap: wait for the"
      +" current counter of 'Lines per Image' to expire before starting to"
      +" capture, or start capturing immediately. The 'Async' feature may not"
      +" be available on older imaging boards, with no indication via software"
      +" as to whether the feature is actually available.");

    lst_triggerinput= new MuiListInput(this,
      new RefIntVar(adjstate.triginput), fro, "H Trigger Input", MuiStyle1.intWidth,
      true, 32);
    // The item codes 110, 43 and 45 are what adjstate.triginput holds; widgetsToCameraAndFormat
    // maps them to bits 0 and 4 of initialargs[0], and formatToCameraAndWidgets maps those bits
    // back.
    lst_triggerinput.addItem(fro, "None", 110);
    lst_triggerinput.addItem(fro, "Rising Edge", 43);
    lst_triggerinput.addItem(fro, "Falling Edge", 45);
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(fro, "In camera modes where initiation of each line"
      +" exposure is controlled externally (to the camera), how each single"
      +" exposure is to be initiated: periodically by the imaging board, by"
      +" the rising edge of an H Valid signal, or the falling edge of an H"
      +" Valid signal.");
    lst_vertinput= new MuiListInput(this,
      new RefIntVar(adjstate.vertinput), fro,
      "V Drive", MuiStyle1.intWidth, true, 32);
    // 109 sets bit 15 (0x8000) of initialargs[0] in widgetsToCameraAndFormat, and 115 clears it.
    lst_vertinput.addItem(fro, "Mastered", 109);
    lst_vertinput.addItem(fro, "Slaved", 115);
    lst_vertinput.fixVar();
    lst_vertinput.setTip(fro, "Whether each group of lines is captured as an"
      +" image: periodically, or only when the Frame Valid signal is"
      +" asserted.");
    // These limits hold only until initModelAndWidgets replaces them; every submodel it accepts
    // sets its own range.
    ni_linerate= new MuiNumInput(this, fro, "Controlled Line Rate", null,
      new RefDblVar(adjstate.linerate), new MoiConstraintDblFreq(
       0.003, 58000.0), new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
        786438, 262144, 262144), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
    ni_linerate.setTip(fro, "In camera modes where the initiation of each"
      +" exposure is controlled externally (to the camera) and where the"
      +" imaging board is generating periodic exposure pulses, the period, or"
      +" rate, of the exposure pulses.");
    // Upper bound worked out: 4·2^7·2^16/62.5 = 536870.912 µs, i.e. 2^16 counts at the largest
    // base 2^7 with a 4/62.5 µs count step. Values are in microseconds because ratecalc divides
    // them by 1e6.
    ni_exposure= new MuiNumInput(this, fro, "Controlled Exposure", null,
      new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(0.064,
       // the '62.5' is the camera clock rate, in MHz
      4*Math.pow(2.0, 7)*Math.pow(2.0, 16)/62.5), new MoiStrDblTime(
        102, 3, MuiStyle1.intWidth, 7, 1, 1),
      new MoiIncDecDbl(10.0), MuiStyle1.intWidth, -1069481952);
    ni_exposure.setTip(fro, "In camera modes where the duration of each"
      +" exposure is controlled externally (to the camera) and by the imaging"
      +" board, the duration of the exposure pulses.");
    // The value is written to jpxvidparm.y.samples, and ratecalc divides the line rate by the
    // format's ydim to get the image rate.
    ni_ydim= new MuiNumInput(this, fro, "Lines per Image",
      null, new RefIntVar(adjstate.ydim), new MoiConstraintLong(1L, 2147483647L),
      new MoiStrLong(10),
      new MoiIncDecLong(1L), MuiStyle1.intWidth, 4259872);
    ni_ydim.setTip(fro, "The number of consecutive camera lines that are"
      +" collected and thus the height of the image.");

    // Must come after the widgets exist, because it replaces their constraints, and before the
    // control panel, because it sets cammodel. An unlisted submodel throws here, so no panel is
    // built.
    initModelAndWidgets();

    // Option mask 0x40 selects the NOSHOWANDTELL flag for the control panel; otherwise the flag is
    // 0.
    camctrl= pan_camctrl= new BaslerL1x0Control(this,
      (BaslerL1x0State) camstate, PIXCIDXXBaslerL1x0Parms.keeper
        .rs232parm[ getUnitID() ], title, cammodel, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    // Brings adjstate in line with the widgets before setMuiDisable reads vertinput and triginput
    // from it.
    getMuiInput(null);
    setMuiDisable(camstate);

    {
      MuiBoxN box_etc= new MuiBoxN(fro, "Timing & Trigger", new GridBagLayout(),
        3407872);

      AwtX.gridBagAdd(box_etc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
      AwtX.gridBagAdd(box_etc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
      AwtX.gridBagAdd(box_etc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
      AwtX.gridBagAdd(box_etc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);
      AwtX.gridBagAdd(box_etc, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
        MuiStyle.getScaledVerticalInsets(50));

      MuiBoxN box_res= new MuiBoxN(fro, "Resolution", new GridBagLayout(),
        3407872);
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

      // A card within a card: buffer, timing & trigger and resolution cards inside the Capture card, beside the Preset card.
      card0= new MuiCard(393216);
      card0.addCard(fro, "Buf", "Capt Buf", box_bufs);
      card0.addCard(fro, "Trig", "Capt Trig", box_etc);
      card0.addCard(fro, "Res", "Capt Res", box_res);
      card= new MuiCard(1310720);
      card.addCard(fro, "Capt", new MuiBox1(fro, "Capture",
        new MuiBorderPanel(null, null, card0, null, box_live)));
      card.addCard(fro, "Preset", pan_saved);
    }

    // The control panel fills the centre. The capture cards go to the west under a title: the
    // board name when no video object is given, otherwise that unit's configured model name.
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.CENTER, new MuiBox1(title, pan_camctrl));
    swingAdd(BorderLayout.WEST, new MuiBox1(vimaobj == null ? kpxlib .getBoardName()
      : kpxlib.modelName(kpxlib .getConfModel(vimaobj .getUnitID()),
      true), card));

    pack();
    setVisible(true);
    super.setHooks();
  }

  public void dispose() {
    // keep the camera, serial and adjustment state for the next time the panel opens
    if(pan_camctrl != null) {
      // If the panel's camera state is of another class, the cast fails and the previous keeper
      // entry is kept.
      try {
        PIXCIDXXBaslerL1x0Parms.keeper.camstate[ getUnitID() ] =
          (BaslerL1x0State) pan_camctrl.getCameraState();
      } catch (ClassCastException e) {}
      PIXCIDXXBaslerL1x0Parms.keeper.rs232parm[ getUnitID() ] =
        (RS232SerialControlParms) pan_camctrl.getRS232Parms();
      // A clone is stored rather than adjstate itself.
      PIXCIDXXBaslerL1x0Parms.keeper.adjstate[ getUnitID() ] =
        (PIXCIDXXBaslerL1x0State) adjstate.clone();
    }
    if(pan_camctrl != null)
      pan_camctrl.dispose();
    super.dispose();
  }

  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }

  /**
   * Copies each widget's current value into adjstate, then lets the superclass gather its own
   * inputs. It must run before anything reads adjstate after an edit.
   */
  void getMuiInput(Object input) {
    adjstate.linemode= dox_mode.getTheVar().get();
    adjstate.triginput= lst_triggerinput.getTheVar().get();
    adjstate.vertinput= lst_vertinput.getTheVar().get();
    adjstate.linerate= ((RefDbl) ni_linerate.getTheVar()).get();
    adjstate.exposure= ((RefDbl) ni_exposure.getTheVar()).get();
    adjstate.ydim= ((RefInt) ni_ydim.getTheVar()).get();

    super.getMuiInput(input);
  }

  /**
   * The reverse of getMuiInput: pushes the adjstate fields into the widgets, for example after
   * formatToCameraAndWidgets has decoded a camera card.
   */
  void setMuiInput() {
    ni_ydim.updateVar(adjstate.ydim);
    dox_mode.updateVar(adjstate.linemode);
    ni_linerate.updateVar(adjstate.linerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triggerinput.updateVar(adjstate.triginput);
    lst_vertinput.updateVar(adjstate.vertinput);

    super.setMuiInput();
  }

  /**
   * Enables or disables the widgets from the current adjstate, the camera mode and the control
   * channel, and brings the trigger card forward when a widget has just become usable.
   */
  void setMuiDisable(CameraState cstate, Jxcformat extraFmt, Jpxcamcard cc,
      Jpxvidmode vm) { // for GUI elements

    BaslerL1x0State cs= (BaslerL1x0State) cstate;
    // Earlier active flags are taken first so the newly-enabled test below can compare against
    // them.
    boolean wasEnabled= dox_mode.getActive();
    boolean wlerEnabled= ni_linerate.getActive();
    boolean wextEnabled= ni_exposure.getActive();
    boolean wtrigEnabled= lst_triggerinput.getActive();
    boolean channelOfflineOrOpen= pan_camctrl.isChannelOpenOrOffline();
    // Snap mode applies only when V Drive is Mastered (109).
    dox_mode.setActive(adjstate.vertinput == 109, 0);
    // The board-generated line rate is editable only when the trigger input is None (110) and the
    // camera is in none of the three IntX.CC modes, the same modes that make the conversion
    // methods take exposure and period from the camera state.
    ni_linerate.setActive(channelOfflineOrOpen
      &&(adjstate.triginput==110)&&(cs.modeETCM!=IntX.CC(102, 101)
      )&&(cs.modeETCM != IntX.CC(102, 112))&&(cs.modeETCM != IntX
      .CC(102, 116)),
     0);
    // Exposure is editable only in camera mode 108.
    ni_exposure.setActive(channelOfflineOrOpen
      &&(cs.modeETCM == 108),
     0);
    lst_triggerinput.setActive(channelOfflineOrOpen
      &&(cs.modeETCM!=IntX.CC(102, 101))&&(cs.modeETCM != IntX
      .CC(102, 112))
      &&(cs.modeETCM != IntX.CC(102, 116)), 0);

    // Show the trigger card when one of its widgets has just become enabled.
    if((!wasEnabled && dox_mode.getActive())
      ||(!wlerEnabled && ni_linerate.getActive())
      ||(!wextEnabled && ni_exposure.getActive())
      ||(!wtrigEnabled && lst_triggerinput.getActive())) {
      // A missing card name is ignored, so failing to switch cards never stops the enable logic.
      try {
        if(card != null && card0 != null) {
          card.setCard("Capt");
          card0.setCard("Trig");
        }
      } catch (IllegalArgumentException e) {
      }
    }

    super.setMuiDisable(cstate, extraFmt, cc, vm);
  }

  /**
   * Sets the exposure and line-rate ranges and the clock values for the submodel. Submodels come
   * in pairs: one at a full clock with a count step of 4/clockMHz µs, and one at half that clock
   * with a step of 2/clockMHz, so both steps are equal. Any other submodel throws
   * IllegalArgumentException.
   */
  private void initModelAndWidgets() {
    switch(submodel) {
    case 2305:
      // With a 20 MHz clock: the minimum is 0.2 µs (4/20), one count; the maximum is 2^16·2^7·4/20
      // = 1677721.6 µs, 2^16 counts at base 2^7.
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/20));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 18800.0));
      adjstate.pixperchanel= 1024;
      adjstate.camclock= 20000000;
      // The partner submodels at half the clock use 28/camclock, which equals 56 divided by twice
      // that clock, so trt matches within each pair.
      adjstate.trt= 56 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2306:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/10));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 18800.0));
      adjstate.pixperchanel= 512;
      adjstate.camclock= 10000000;
      adjstate.trt= 28 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2307:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/20));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 9600.0));
      adjstate.pixperchanel= 2048;
      adjstate.camclock= 20000000;
      adjstate.trt= 56 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2308:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/10));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 9600.0));
      adjstate.pixperchanel= 1024;
      adjstate.camclock= 10000000;
      adjstate.trt= 28 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2309:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/32));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 30200.0));
      adjstate.pixperchanel= 1024;
      adjstate.camclock= 32000000;
      adjstate.trt= 56 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2310:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/16));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 30200.0));
      adjstate.pixperchanel= 512;
      adjstate.camclock= 16000000;
      adjstate.trt= 28 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2311:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/32));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 15300.0));
      adjstate.pixperchanel= 2048;
      adjstate.camclock= 32000000;
      adjstate.trt= 56 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2312:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/16));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 15300.0));
      adjstate.pixperchanel= 1024;
      adjstate.camclock= 16000000;
      adjstate.trt= 28 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2317:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.064,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/62.5));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 58000.0));
      adjstate.pixperchanel= 1024;
      adjstate.camclock= 62500000;
      adjstate.trt= 56 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2318:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.064,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/31.25));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 58000.0));
      adjstate.pixperchanel= 512;
      adjstate.camclock= 31250000;
      adjstate.trt= 28 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2319:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.064,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/62.5));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 29500.0));
      adjstate.pixperchanel= 2048;
      adjstate.camclock= 62500000;
      adjstate.trt= 56 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2320:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.064,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/31.25));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 29500.0));
      adjstate.pixperchanel= 1024;
      adjstate.camclock= 31250000;
      adjstate.trt= 28 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2322:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/40));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 36000.0));
      adjstate.pixperchanel= 1024;
      adjstate.camclock= 40000000;
      adjstate.trt= 56 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2324:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/20));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 36000.0));
      adjstate.pixperchanel= 512;
      adjstate.camclock= 20000000;
      adjstate.trt= 28 / adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2325:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/40));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 18000.0));
      adjstate.pixperchanel= 2048;
      adjstate.camclock= 40000000;
      adjstate.trt= 56/adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2326:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/20));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 18000.0));
      adjstate.pixperchanel= 1024;
      adjstate.camclock= 20000000;
      adjstate.trt= 28/adjstate.camclock;
      cammodel= "L1x0";
      break;
    case 2327:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/20));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 4800.0));
      adjstate.pixperchanel= 4096;
      adjstate.camclock= 20000000;
      adjstate.trt= 56/adjstate.camclock;
      cammodel= "L2x0";
      break;
    case 2328:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/10));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 4800.0));
      adjstate.pixperchanel= 2048;
      adjstate.camclock= 10000000;
      adjstate.trt= 28/adjstate.camclock;
      cammodel= "L2x0";
      break;
    case 2329:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/32));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 7400.0));
      adjstate.pixperchanel= 4096;
      adjstate.camclock= 32000000;
      adjstate.trt= 56/adjstate.camclock;
      cammodel= "L2x0";
      break;
    case 2330:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/16));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 7400.0));
      adjstate.pixperchanel= 2048;
      adjstate.camclock= 16000000;
      adjstate.trt= 28/adjstate.camclock;
      cammodel= "L2x0";
      break;
    case 2331:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/40));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 9600.0));
      adjstate.pixperchanel= 4096;
      adjstate.camclock= 40000000;
      adjstate.trt= 56/adjstate.camclock;
      cammodel= "L2x0";
      break;
    case 2332:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*2/20));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.001, 9600.0));
      adjstate.pixperchanel= 2048;
      adjstate.camclock= 20000000;
      adjstate.trt= 28/adjstate.camclock;
      cammodel= "L2x0";
      break;
    case 2333:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,
        Math.pow(2.0, 16)*Math.pow(2.0, 7)*4/40));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        0.0005, 9600.0));
      adjstate.pixperchanel= 2098;
      adjstate.camclock= 40000000;
      adjstate.trt= 56/adjstate.camclock;
      cammodel= "L2x0";
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Decodes a camera card into adjstate, undoing ratecalc: exposure and line period are 16-bit
   * counts in bits 16–31 of initialargs[1] and initialargs[0], and both are scaled by 2^base,
   * where the base is bits 7–9 of initialargs[0].
   */
  void formatToCameraAndWidgets(CameraState cameraState, Jxcformat jxcformat,
      Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm) {

    BaslerL1x0State cstate= (BaslerL1x0State) cameraState;
    // One count lasts 4/camclock seconds, matching the step ratecalc uses when encoding.
    double trs= 4 / adjstate.camclock;

    // The mask after the shift removes the sign bits that >> copies in when bit 31 is set.
    int texpose= (jpxcamcard.initialargs[1] >> 16) & 0xffff;
    int tlinetime= (jpxcamcard.initialargs[0] >> 16) & 0xffff;
    int tbasec= (jpxcamcard.initialargs[0] & 0x380)
      >> 7;

    // Example: texpose 1000 and base 2 give 4000 steps; with a 0.2 µs step this is 800 µs, which
    // is stored as exposure 800.
    double tsec= texpose * trs * Math.pow(2.0, tbasec);
    double period= tlinetime * trs * Math.pow(2.0, tbasec);
    adjstate.exposure= tsec*1e6;
    // The inverse of ratecalc's period = 1/linerate − trt − exposure, so a value encoded and then
    // decoded gives back the same rate, apart from count truncation and the 1-count floors.
    adjstate.linerate= 1/(tsec+period+adjstate.trt);

    if(cstate.modeETCM == 101)
      adjstate.exposure= 1e6/adjstate.linerate;

    if(cstate.modeETCM == 112)
      adjstate.exposure= cstate.exposure;

    if((cstate.modeETCM == IntX.CC(102, 101))||(cstate.modeETCM
      == IntX.CC(102, 112))||(cstate.modeETCM == IntX.CC(102, 116))) {
      adjstate.exposure= cstate.exposure;
      // The zero check keeps the line rate from becoming 1/0 when the camera reports no period.
      if (cstate .lineperiod != 0) adjstate.linerate= 1/cstate.lineperiod;
      adjstate.triginput= 110;
    }

    framemode(cameraState, jxcformat, jpxcamcard);

    // Bit 0 clear means no trigger input, whatever bit 4 holds; with bit 0 set, bit 4 picks
    // falling (set) or rising (clear). This matches the encoding in widgetsToCameraAndFormat.
    switch(jpxcamcard.initialargs[0] & 0x11) {
      case 0:
      case 0x10: adjstate.triginput= 110; break;
      case 0x1: adjstate.triginput= 43; break;
      case 0x11: adjstate.triginput= 45; break;
    }
    switch(jpxcamcard.initialargs[0] & 0x8000) {
      case 0: adjstate.vertinput= 115; break;
      case 0x8000: adjstate.vertinput= 109; break;
    }

    // Async ('s') is read back only when V Drive is Mastered and bit 9 of initialargs[2] is set,
    // the same condition used when encoding.
    adjstate.linemode= 'c';
    if((adjstate.vertinput == 109) &&
      ((jpxcamcard.initialargs[2] & 0x200) != 0))
      adjstate.linemode= 's';

    adjstate.ydim= jpxvidparm.y.samples;
  }

  /**
   * Updates the card and format after a camera-side change. In the three IntX.CC modes, bit 0 of
   * initialargs[0] is cleared and the trigger input is forced to None; in other modes, counts and
   * periodic mode are recomputed from adjstate.
   */
  void cameraToFormatAndWidgets(CameraState cameraState, Jxcformat potentialFormat,
      Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm) {

    BaslerL1x0State cstate= (BaslerL1x0State) cameraState;

    if(cstate.modeETCM == 101)
      adjstate.exposure= 0;

    if(cstate.modeETCM == 112)
      adjstate.exposure= cstate.exposure;

    if((cstate.modeETCM != IntX.CC(102, 101))&&(cstate.modeETCM
      != IntX.CC(102, 112))&&(cstate.modeETCM != IntX.CC(102, 116))) {
      ratecalc(cameraState, potentialFormat, jpxcamcard);
      framemode(cameraState, potentialFormat, jpxcamcard);
    } else {
      adjstate.triginput= 110;
      jpxcamcard.initialargs[0] &= (
       ~1);
    }
  }

  /**
   * Rebuilds initialargs words 0–2 from scratch using adjstate, then sets the periodic mode and
   * the image height. Words 0 and 1 are zeroed first so that no bits from an earlier setting
   * survive.
   */
  void widgetsToCameraAndFormat(CameraState cameraState, Jxcformat formatToSet,
      Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm,
      Object activeCtrl) { // populate camera card args from GUI components.

    BaslerL1x0State cstate= (BaslerL1x0State) cameraState;

    jpxcamcard.initialargs[0]= 0;
    jpxcamcard.initialargs[1]= 0;

    // Bits 1, 2, 3, 12 and 15 always start set. Nothing later clears bits 1 and 2, so framemode
    // takes its second case here, giving periodic 1 or 257.
    jpxcamcard.initialargs[0] |= 2;
    jpxcamcard.initialargs[0] |= 4;
    jpxcamcard.initialargs[0] |= 8;
    jpxcamcard.initialargs[0] |= 0x1000;
    jpxcamcard.initialargs[0] |= 0x8000;

    if(cstate.modeETCM == 101)
      adjstate.exposure= 0;

    // In the three IntX.CC modes ratecalc is skipped, so the counts and base stay zero.
    if((cstate.modeETCM == IntX.CC(102, 101))||(cstate.modeETCM
      == IntX.CC(102, 112))||(cstate.modeETCM == IntX.CC(102, 116))) {
      adjstate.triginput= 110;
    } else {
      // Editing the exposure raises the line rate to its maximum. ratecalc then clamps the period
      // at 0, and so at 1 count, giving the fastest rate that exposure allows.
      if(activeCtrl == ni_exposure) // reset
        adjstate.linerate= ((MoiConstraintDbl)
          ni_linerate.getConstraints()).getMaxValue(); // to max
      ratecalc(cameraState, formatToSet, jpxcamcard);
    }

    switch(adjstate.triginput) {
    case 43:
      jpxcamcard.initialargs[0] |= 1;
      jpxcamcard.initialargs[0] &= (
       ~0x10);
      break;
    case 45:
      jpxcamcard.initialargs[0] |= 1;
      jpxcamcard.initialargs[0] |= 0x10;
      break;
    case 110:
      jpxcamcard.initialargs[0] &= (
       ~1);
      break;
    }

    switch(adjstate.vertinput) {
    case 109:
      jpxcamcard.initialargs[0] |= 0x8000;
      break;
    case 115:
      jpxcamcard.initialargs[0] &= (
       ~0x8000);
      break;
    }

    // Word 2 is cleared, so bit 9 (async snap) is set only for Mastered drive with linemode 's'.
    jpxcamcard.initialargs[2]= 0;
    if(((jpxcamcard.initialargs[0]&0x8000)!=0)
      && (adjstate.linemode == 's'))
      jpxcamcard.initialargs[2] |= 0x200;

    framemode(cameraState, formatToSet, jpxcamcard);

    jpxvidparm.y.samples= adjstate.ydim;
  }

  /**
   * Converts adjstate.exposure (µs) and linerate (Hz) into 16-bit exposure and period counts with
   * a shared 3-bit power-of-two base, and sets the format's frame rate and timeout.
   */
  private void ratecalc(CameraState cameraState, Jxcformat formatToSet,
      Jpxcamcard jpxcamcard) {
    BaslerL1x0State cstate= (BaslerL1x0State) cameraState;
    // Clears the upper 16 bits of each word and the base bits 7-9 so the new counts and base are
    // not ORed into stale ones.
    jpxcamcard.initialargs[0] &= 0xfc7f;
    jpxcamcard.initialargs[1] &= 0xffff;

    double trs= 4 / adjstate.camclock;
    double texp= adjstate.exposure/1e6;
    // The period is the part of each line left after the transfer time trt and the exposure,
    // clamped at 0 when the exposure takes up the whole line.
    double tper= Math.max(0, (1/adjstate.linerate) - adjstate.trt - texp);

    int tbase= 0;
    double texpose= texp / trs;
    double tlinetime= tper / trs;

    // halve both counts, raising the rate base, until they fit 16 bits
    while((tbase <= 7) &&(((int) texpose > 65535) ||((int)
      tlinetime > 65535))) {
      texpose /= 2;
      tlinetime /= 2;
      tbase++ ;
    }
    // The halving loop can run past base 7 and leave tbase at 8. The base field is only three bits
    // (0x380), so it is held at 7, the last halving is undone and both counts are clamped to 65535
    // so they fit their 16-bit fields.
    if(tbase >= 8) {
      tbase= 7;
      texpose= Math.min(texpose * 2, 65535);
      tlinetime= Math.min(tlinetime * 2, 65535);
    }

    // With an external trigger the board period is not used, so the smallest count is written.
    if(adjstate.triginput != 110)
      tlinetime= 1; // make it minimal

    // Counts are at least 1, so a zero exposure or period never writes a zero field.
    texpose= Math.max(1, texpose);
    tlinetime= Math.max(1, tlinetime);

    jpxcamcard.initialargs[1] |= ((int) texpose) << 16;
    jpxcamcard.initialargs[0] |= tbase << 7;
    jpxcamcard.initialargs[0] |= ((int) tlinetime) << 16;

    // vbfields/vbsecs works out to linerate/ydim images per second, but is at least 1/100.
    // Example: a line rate of 5000 and ydim 2000 give vbfields 250, and the timeout is
    // 2·ceil(1000/250) = 8.
    formatToSet.pxform.vbfields= Math.max(1, (int) (100.0 * adjstate.linerate
      / formatToSet.pxform.ydim));
    formatToSet.pxform.vbsecs= 100;
    formatToSet.timeout= 2 * (int) Math.ceil(1000.0 / formatToSet
      .pxform.vbfields);
  }

  /**
   * Picks the periodic mode from bits 0, 1 and 2 of initialargs[0]: 2 when bits 0 and 2 are set
   * and bit 1 is clear, 1 when bits 1 and 2 are set (257 if bit 9 of word 2 is also set), and 4
   * otherwise.
   */
  private void framemode(CameraState cameraState, Jxcformat formatToSet,
      Jpxcamcard jpxcamcard) {
    if(((jpxcamcard.initialargs[0]&1) != 0)
      && ((jpxcamcard.initialargs[0]&2) == 0)
      && ((jpxcamcard.initialargs[0]&4)!= 0))
      formatToSet.pxform.periodic= 2;

    else if(((jpxcamcard.initialargs[0]&2)
      != 0)&&((jpxcamcard.initialargs[0]&4) != 0)) {
      formatToSet.pxform.periodic= 1;
      if (((jpxcamcard .initialargs[2]& 0x200) != 0))
        formatToSet.pxform.periodic= 257;
    } else formatToSet.pxform.periodic= 4;
  }

  // Gui handler
  public void muiAction(Object activeCtrl, Object event, Object extra) {
    // Input widgets are read into adjstate first, so the superclass handler works on current
    // values.
    if(activeCtrl instanceof MuiInput)
      getMuiInput(activeCtrl);
    super.muiAction1(activeCtrl, event);
  }
}
