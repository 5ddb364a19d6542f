/*
 * Builds the Swing adjustment panel for a color line-scan camera on a frame grabber. It links
 * serial camera control, capture timing widgets and white balance presets to per-unit state held
 * in a shared keeper. The constructor loads or defaults that state, binds the widgets to a cloned
 * adjustment state, builds the camera control panel and lays out tabbed cards.
 * formatToCameraAndWidgets decodes the board's format registers into widget values, while
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat encode settings back, using ratecalc for
 * clock counts. Each of the three ends by copying the control's upload stream into the format, and
 * dispose writes the edited states back to the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * The panel's editable values live in adjstate, and the camera's serial settings live in the
 * inherited camstate, which is edited through pan_camctrl.
 */
class PIXCIDXXBaslerL320CAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
  MuiNumInput ni_linerate, ni_exposure, ni_lineshift, ni_ydim;
  MuiListInput lst_triggerinput, lst_vertinput;

  /**
   * Selects model constants in initModelAndWidgets, which accepts only 2333 and 2359. The value
   * 2333 also makes the constructor drive the camera over RS-232 parameters instead of Camera Link
   * serial.
   */
  int submodel;

  /**
   * Also assigned to captadjparms in the constructor, so the superclass and this class work on the
   * same object.
   */
  PIXCIDXXBaslerL320CState adjstate = null;

  CameraControlRS232 pan_camctrl;
  /**
   * Passed to the camera control as its model label. initModelAndWidgets replaces the empty
   * default before the control is built.
   */
  String cammodel = "";
  /**
   * card holds the outer tabs and card0 the tabs inside Capture. Both stay null until late in the
   * constructor, and the card switch in setMuiDisable checks for null before using them.
   */
  MuiCard card;
  MuiCard card0;

  public PIXCIDXXBaslerL320CAdjust2(MuiFrame frame, Kpxlib kpxlib, VideoImageObj vobj,
      ImageVorkerVideo imageWorker, int options, int submodel, String title) {
    super(frame, kpxlib, vobj, imageWorker, true, options);
    this.submodel = submodel;
    // Bit 1 of options starts from default camera and adjustment state instead of the kept ones.
    // Bit 4 resets all three serial parameter sets. The panel edits clones, and dispose writes
    // them back to the keeper.
    if ((options & 1) != 0
        || PIXCIDXXBaslerL320CParms.keeper.camstate[getUnitID()] == null) {
      PIXCIDXXBaslerL320CParms.keeper.camstate[getUnitID()] = new BaslerL320CState(); // default
    }
    if ((options & 1) == 0
        && PIXCIDXXBaslerL320CParms.keeper.adjstate[getUnitID()] != null) {
      captadjparms = adjstate = (PIXCIDXXBaslerL320CState) (PIXCIDXXBaslerL320CParms.keeper.adjstate[getUnitID()])
          .clone();
    } else {
      captadjparms = adjstate = new PIXCIDXXBaslerL320CState(); // default
    }
    if ((options & 4) != 0
        || PIXCIDXXBaslerL320CParms.keeper.rs232parm[getUnitID()] == null) {
      (PIXCIDXXBaslerL320CParms.keeper.rs232parm[getUnitID()]) = new RS232SerialControlParms();
    }
    if ((options & 4) != 0
        || PIXCIDXXBaslerL320CParms.keeper.camlinkparm[getUnitID()] == null) {
      (PIXCIDXXBaslerL320CParms.keeper.camlinkparm[getUnitID()]) = new KxclibCamLinkCOMSerialControlParms(
          vobj != null);
    }
    if ((options & 4) != 0
        || PIXCIDXXBaslerL320CParms.keeper.clserparm[getUnitID()] == null) {
      (PIXCIDXXBaslerL320CParms.keeper.clserparm[getUnitID()]) = new CamLinkCOMSerialControlParms(
          "EPX", 8);
    }
    camstate = (BaslerL320CState) ((PIXCIDXXBaslerL320CParms.keeper.camstate[getUnitID()]).clone());

    MoiFrases frases = new MoiFrases(getClass());
    // Each Ref*Var is seeded from adjstate. getMuiInput copies the widget values back into
    // adjstate, and setMuiInput pushes adjstate values into the widgets.
    lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases,
        "H Trigger Input", MuiStyle1.intWidth, true, 32);
    // The item keys are the characters stored in adjstate.triginput and tested in setMuiDisable,
    // ratecalc and both encode and decode switches, so they must match those cases.
    lst_triggerinput.addItem(frases, "None", 'n');
    lst_triggerinput.addItem(frases, "Rising Edge", '+');
    lst_triggerinput.addItem(frases, "Falling Edge", '-');
    lst_triggerinput.fixVar();
    lst_triggerinput
        .setTip(
            frases,
            "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, "
                + "by the rising edge of an H Valid signal, "
                + "or the falling edge of an H Valid signal.");

    lst_vertinput = new MuiListInput(this, new RefIntVar(adjstate.vertinput), frases, "V Drive",
        MuiStyle1.intWidth, true, 32);
    // 'm' sets PRINC bit 0x8000 and 's' clears it in widgetsToCameraAndFormat;
    // formatToCameraAndWidgets maps the bit back the same way.
    lst_vertinput.addItem(frases, "Mastered", 'm');
    lst_vertinput.addItem(frases, "Slaved", 's');
    lst_vertinput.fixVar();
    lst_vertinput
        .setTip(
            frases,
            "Whether each group of lines is captured as an image: periodically, "
                + "or only when the Frame Valid signal is asserted.");

    // These limits are provisional. initModelAndWidgets replaces them with 0.0005 to 8000 for both
    // accepted submodels, and widgetsToCameraAndFormat reads the maximum back.
    ni_linerate = new MuiNumInput(this, frases, "Controlled Line Rate", null,
        new RefDblVar(adjstate.linerate), new MoiConstraintDblFreq(3. / 1000., 8 * 1000.0),
        new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
        new MoiIncDecDbl(10.0), MuiStyle1.intWidth, -1069481952);
    ni_linerate
        .setTip(
            frases,
            "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, "
                + "the period, or rate, of the exposure pulses.");

    // The range -100 to 100 fits in the byte that widgetsToCameraAndFormat writes into
    // vidimage.sc.arg[1].
    ni_lineshift = new MuiNumInput(this, frases, "R/G/B Line Offset", null,
        new RefIntVar(adjstate.lineshift),
        new MoiConstraintLong(-100L, 100L), new MoiStrLong(10), new MoiIncDecLong(1L),
        MuiStyle1.intWidth, -1069481952);
    ni_lineshift
        .setTip(
            frases,
            "Line offset of line offset of red versus green versus blue color components. If non-zero, this activates a post capture "
                + "software correction; some versions of these cameras may also have an option to enable in-camera correction.");

    // The upper bound here evaluates to 536870.912. initModelAndWidgets replaces these limits with
    // 0.2 to 1677721.6.
    ni_exposure = new MuiNumInput(
        this,
        frases,
        "Controlled Exposure",
        null,
        new RefDblVar(adjstate.exposure),
        new MoiConstraintDblTime(0.064,
            4.0 * Math.pow(2, 7) * Math.pow(2, 16) / 62.5),
        new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7,
            1, 1), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
    ni_exposure
        .setTip(
            frases,
            "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, "
                + "the duration of the exposure pulses.");

    // The same value becomes both datsamples and vidsamples of the vertical resolution.
    ni_ydim = new MuiNumInput(this, frases, "Lines per Image", null, new RefIntVar(adjstate.ydim),
        new MoiConstraintLong(1, 0x7FFFFFFF), new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle1.intWidth, 4259872);
    ni_ydim.setTip(frases,
        "The number of consecutive camera lines that are collected and thus the height of the image.");

    // This must run before the control is built, because it sets cammodel and the clock constants
    // that ratecalc and the format decode use. It throws IllegalArgumentException for any other
    // submodel, so construction fails there.
    initModelAndWidgets();

    // Option bit 0x40 hides show-and-tell in both branches. For other submodels the Camera Link
    // port goes through the board library when vobj is present and through a standalone port
    // otherwise.
    if (submodel == 2333) {
      camctrl = pan_camctrl = new BaslerL320CControl(this,
          (BaslerL320CState) camstate,
          PIXCIDXXBaslerL320CParms.keeper.rs232parm[getUnitID()],
          title, cammodel,
          null, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
    } else {
      camctrl = pan_camctrl = new BaslerL320CControl(this,
          (BaslerL320CState) camstate,
          (vobj == null ? PIXCIDXXBaslerL320CParms.keeper.clserparm[getUnitID()]
              : PIXCIDXXBaslerL320CParms.keeper.camlinkparm[getUnitID()]),
          title, cammodel,
          (vobj == null ? new CamLinkCOMSerialControl("EPX",8)
              : new KxclibCamLinkCOMSerialControl(kpxlib, getUnitID())), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
    }
    // Copies the widget values into adjstate before setMuiDisable reads triginput from it.
    getMuiInput(null);
    setMuiDisable(camstate);

    MuiBoxN timing = new MuiBoxN(frases, "Timing & Trigger", new GridBagLayout(), 3407872);

    AwtX.gridBagAdd(timing, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
    AwtX.gridBagAdd(timing, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(timing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd(timing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);

       MuiBoxN resolution = new MuiBoxN(frases,"Resolution",new GridBagLayout(),3407872);

       AwtX.gridBagAdd(resolution,0,-1,1,1,GridBagConstraints.EAST,ni_lineshift);
       AwtX.gridBagAdd(resolution,0,-1,1,1,GridBagConstraints.EAST,ni_ydim);

    card0 = new MuiCard(393216);
    // The card names "Capt" and "Trig" are the keys setMuiDisable passes to setCard, so renaming
    // them there breaks the automatic tab switch.
    card0.addCard(frases,"Buf","Capt Buf", box_bufs);

    card0.addCard(frases,"Trig","Capt Trig",timing);
    card0.addCard(frases,"Res","Capt Res",resolution);

    card = new MuiCard(1310720);
    card.addCard(frases,"Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel(null,null,card0,null,box_live)));
    card.addCard(frases,"Preset",pan_saved);
    // The panel starts from this unit's kept white balance parameters, and dispose stores a copy
    // of them back.
    pan_whitebalance2 = new WhiteBalance2Panel(this, pan_camctrl, kpxlib, vobj, imageWorker,
        PIXCIDXXBaslerL320CParms.keeper.wbparm[getUnitID()], 1);
    card.addCard(frases, "Color", new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.EAST,new MuiBox1(title, pan_camctrl));
    swingAdd(BorderLayout.CENTER,new MuiBox1((vobj == null) ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(vobj.getUnitID()),true), card));

    pack();
    setVisible(true);
    super.setHooks();
  }

  /**
   * Only the serial parameter set whose class name matches the control's current parameters
   * replaces its keeper slot. For example, with submodel 2333 the control holds
   * RS232SerialControlParms, so only rs232parm is updated. A camera state of an unexpected class
   * is skipped by the caught ClassCastException. The control's state is saved before the control
   * is disposed.
   */
  public void dispose() {
    if (pan_camctrl != null) {
      try {
        (PIXCIDXXBaslerL320CParms.keeper.camstate[getUnitID()]) = (BaslerL320CState) pan_camctrl.getCameraState();
      } catch (ClassCastException exc) {
        // ignore
      }
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
          (PIXCIDXXBaslerL320CParms.keeper.rs232parm[getUnitID()]).getClass().getName()))
        (PIXCIDXXBaslerL320CParms.keeper.rs232parm[getUnitID()]) = (RS232SerialControlParms) pan_camctrl
            .getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
          (PIXCIDXXBaslerL320CParms.keeper.camlinkparm[getUnitID()]).getClass().getName()))
        (PIXCIDXXBaslerL320CParms.keeper.camlinkparm[getUnitID()]) = (KxclibCamLinkCOMSerialControlParms) pan_camctrl
            .getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
          (PIXCIDXXBaslerL320CParms.keeper.clserparm[getUnitID()]).getClass().getName()))
        (PIXCIDXXBaslerL320CParms.keeper.clserparm[getUnitID()]) = (CamLinkCOMSerialControlParms) pan_camctrl
            .getRS232Parms();
      (PIXCIDXXBaslerL320CParms.keeper.adjstate[getUnitID()]) = (PIXCIDXXBaslerL320CState) (adjstate.clone());
    }
    if (pan_camctrl != null) {
      pan_camctrl.dispose();
    }
    // This is saved after the camera control is disposed and before the superclass dispose.
    if (pan_whitebalance2 != null) {
      (PIXCIDXXBaslerL320CParms.keeper.wbparm[getUnitID()]) = pan_whitebalance2.getParmsCopy();
    }
    super.dispose();
  }

  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }

  /**
   * Reads all six widget variables into adjstate and then lets the superclass read its own inputs.
   * muiAction calls this for every MuiInput event, and the constructor calls it once.
   */
  void getMuiInput(Object src) {
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    adjstate.vertinput = lst_vertinput.getTheVar().get();
    adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
    adjstate.lineshift = ((RefInt) ni_lineshift.getTheVar()).get();
    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();

    super.getMuiInput(src);
    return;
  }

  /**
   * The reverse of getMuiInput: it pushes adjstate into each widget and then into the superclass
   * widgets.
   */
  void setMuiInput() {
    ni_ydim.updateVar(adjstate.ydim);
    ni_linerate.updateVar(adjstate.linerate);
    ni_exposure.updateVar(adjstate.exposure);
    ni_lineshift.updateVar(adjstate.lineshift);
    lst_triggerinput.updateVar(adjstate.triginput);
    lst_vertinput.updateVar(adjstate.vertinput);
    super.setMuiInput();

    return;
  }

  /**
   * Line rate and trigger input are enabled only when the channel is open or offline and expMode
   * is neither CC(112,102) nor CC(101,102). Line rate also needs trigger 'n'. Exposure is enabled
   * only for CC(108,120). For example, mode CC(108,120) with trigger '+' enables exposure and
   * trigger but not line rate.
   */
  void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
    BaslerL320CState state = (BaslerL320CState) camstate;
    boolean oldactive, oldactive2, oldactive3;
    oldactive = ni_linerate.getActive();
    oldactive2 = ni_exposure.getActive();
    oldactive3 = lst_triggerinput.getActive();
    boolean open = pan_camctrl.isChannelOpenOrOffline();

    ni_linerate.setActive(
        open && adjstate.triginput == 'n' && state.expMode != IntX.CC(112, 102)
            && state.expMode != IntX.CC(101, 102), 0);
    ni_exposure.setActive(
        open && state.expMode == IntX.CC(108, 120), 0);
    lst_triggerinput.setActive(open && state.expMode != IntX.CC(112, 102)
        && state.expMode != IntX.CC(101, 102), 0);

    // bring the timing panel to front when one of its inputs becomes active
    if (((!oldactive && ni_linerate.getActive()) || (!oldactive2 && ni_exposure.getActive())
        || (!oldactive3 && lst_triggerinput.getActive())) && card != null && card0 != null) {
      // An IllegalArgumentException from setCard is swallowed so that the superclass update below
      // still runs.
      try {
        card.setCard("Capt");
        card0.setCard("Trig");
      } catch (IllegalArgumentException exc) {
        // ignore
      }
    }

    super.setMuiDisable(camstate, kpxvidstate);

    return;
  }

  /**
   * This adjustment panel applies no format-based constraints of its own.
   */
  void setMuiConstraints(CameraState camstate, Jxcformat jxcfm, Jpxcamcard jpxcc, Jpxvidmode fx) {
    return;
  }

  /**
   * trt is 56 clocks at 60 MHz, about 0.933 µs. It is a fixed per-line overhead that ratecalc
   * subtracts from the line period and the format decode adds back.
   */
  private void initModelAndWidgets() {
    switch (submodel) {
    case 2333:
    case 2359:
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,
          Math.pow(2, 16) * Math.pow(2, 7) * 4.0 / 20.0));

      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005, 8 * 1000.0));
      adjstate.pixperchanel = 6144;
      adjstate.camclock = 60000000.0;
      adjstate.trt = 56 / adjstate.camclock;
      cammodel = "L320C+BIC";
      return;
    default:
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * Decodes the board registers into widget values, and the camera state's mode then overrides
   * some of them. Example: ns = 4/60e6 ≈ 66.67 ns. With exsync 1500, prin 13486 and prescale 0,
   * exposure is 100 µs and linerate is 1/(100 + 899.07 + 0.933 µs) ≈ 1000.
   */
  void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
    BaslerL320CState state = (BaslerL320CState) camstate;
    
    state.aoiWidth = kpxvidstate.vidformat.xviddim[1];
    
    double ns = 4.0 / adjstate.camclock;
    // ratecalc stores the counts through a short cast, so any count above 0x7FFF reads back
    // negative without this mask.
    int exsync = kpxvidstate.xcdxxformat.exsync & 0xffff;
    int prin = kpxvidstate.xcdxxformat.prin & 0xffff;
    // Bits 7 to 9 of PRINC hold the power-of-two prescale that ratecalc wrote.
    int clkmul = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
    double exsync1 = exsync * ns * Math.pow(2, clkmul);
    double prin1 = prin * ns * Math.pow(2, clkmul);

    adjstate.exposure = exsync1 * 1e6;
    adjstate.linerate = 1 / (exsync1 + prin1 + adjstate.trt);
    
    // In mode CC(101,120) the exposure shown equals the line period in microseconds. In
    // CC(112,120) it is the camera's exposure scaled by 1000.
    if (state.expMode == IntX.CC(101, 120)) {
      this.adjstate.exposure = 1e6/this.adjstate.linerate;
    }
    if (state.expMode == IntX.CC(112, 120)) {
      this.adjstate.exposure = state.exposure * 1e3;
    }

    if (state.expMode == IntX.CC(112, 102) || state.expMode == IntX.CC(101, 102)) {
      this.adjstate.exposure = state.exposure * 1e3;
      // A zero line period would divide to infinity, so in that case the rate decoded from the
      // registers is kept.
      if (state.lineperiod != 0.0) {
        this.adjstate.linerate = 1e3/state.lineperiod;
      }
    }

    
    switch (kpxvidstate.xcdxxformat.PRINC & 0x00008000) {
    case 0x00000000:
      adjstate.vertinput = 's';
      break;
    case 0x00008000:
      adjstate.vertinput = 'm';
      break;
    }
    
    // Bit 0x01 enables the trigger and bit 0x10 selects the falling edge. Bit 0x10 alone decodes
    // as 'n', which mirrors the bits widgetsToCameraAndFormat sets.
    switch (kpxvidstate.xcdxxformat.PRINC & 0x00000011) {
    case 0x00000000:
    case 0x00000010:
      adjstate.triginput = 'n';
      break;
    case 0x00000001:
      adjstate.triginput = '+';
      break;
    case 0x00000011:
      adjstate.triginput = '-';
      break;
    }

    framemode(kpxvidstate);
    
    // Reads back the byte stored by widgetsToCameraAndFormat.
    adjstate.lineshift = kpxvidstate.vidimage.sc.arg[1];
    adjstate.ydim = kpxvidstate.vidres.y.datsamples;
    
    super.formatToCameraAndWidgets(camstate, kpxvidstate);
    // Each conversion refreshes the camera control bytes in the format only after the superclass
    // has updated it.
    uploadCameraToFormat(camstate, kpxvidstate);
    
    return;
  }

  /**
   * Pushes the camera state into the format. In the two modes CC(112,102) and CC(101,102), the
   * trigger is forced to 'n' and PRINC bits 0 and 1 are cleared without recomputing counts.
   * Otherwise the counts are rebuilt from adjstate.
   */
  void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
    BaslerL320CState state = (BaslerL320CState) camstate;

    kpxvidstate.vidformat.xviddim[1] = state.aoiWidth;

    if (state.expMode == IntX.CC(101, 120)) {
      this.adjstate.exposure = 1e6/this.adjstate.linerate;
    }
    if (state.expMode == IntX.CC(112, 120)) {
      this.adjstate.exposure = state.exposure * 1e3;
    }

    if (state.expMode == IntX.CC(112, 102) || state.expMode == IntX.CC(101, 102)) {
      this.adjstate.triginput = 'n';
      kpxvidstate.xcdxxformat.PRINC &= ~3;
    }
    else
    {
      // The prescale bits must be clear before ratecalc ORs in the new shift.
      kpxvidstate.xcdxxformat.PRINC &= ~0x380;
      ratecalc(camstate, kpxvidstate);
      framemode(kpxvidstate);
      kpxvidstate.xcdxxformat.PRINC |= 2;
    }


    // Every one of the eight pixbits entries takes the low 4 bits of outputMode, so all components
    // share one bit depth.
    kpxvidstate.vidformat.dat.pixbits[0][0][0] = state.outputMode & 15;
    kpxvidstate.vidformat.dat.pixbits[0][0][1] = state.outputMode & 15;
    kpxvidstate.vidformat.dat.pixbits[0][1][0] = state.outputMode & 15;
    kpxvidstate.vidformat.dat.pixbits[0][1][1] = state.outputMode & 15;
    kpxvidstate.vidformat.dat.pixbits[0][2][0] = state.outputMode & 15;
    kpxvidstate.vidformat.dat.pixbits[0][2][1] = state.outputMode & 15;
    kpxvidstate.vidformat.dat.pixbits[0][3][0] = state.outputMode & 15;
    kpxvidstate.vidformat.dat.pixbits[0][3][1] = state.outputMode & 15;
    
    // Only depths 8 and 10 change pixmems and the fourth dimension, to 1/4 and 2/2 respectively.
    // Any other depth leaves those fields as they were.
    switch (state.outputMode & 15) {
    case 8:
      kpxvidstate.vidformat.dat.pixmems[0] = 1;
      kpxvidstate.vidformat.xviddim[3] = 4;
      kpxvidstate.vidformat.xdatdim[3] = 4;
      break;
    case 10:
      kpxvidstate.vidformat.dat.pixmems[0] = 2;
      kpxvidstate.vidformat.xviddim[3] = 2;
      kpxvidstate.vidformat.xdatdim[3] = 2;
      break;
    }
    
    super.cameraToFormatAndWidgets(camstate, kpxvidstate);
    uploadCameraToFormat(camstate, kpxvidstate);
    
    return;
  }

  /**
   * Rebuilds PRINC from the same base bits (2, 4, 8, 0x1000, 0x8000) on every call, so no bits
   * from a previous encode carry over. It then layers on the counts, trigger bits and drive bit.
   */
  void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Object src) {
    BaslerL320CState state = (BaslerL320CState) camstate;
    kpxvidstate.xcdxxformat.PRINC = 0;
    kpxvidstate.xcdxxformat.EXSYNC = 0;
    kpxvidstate.xcdxxformat.PRINC |= 2;
    kpxvidstate.xcdxxformat.PRINC |= 4;
    kpxvidstate.xcdxxformat.PRINC |= 0x0008;
    kpxvidstate.xcdxxformat.PRINC |= 0x1000;
    kpxvidstate.xcdxxformat.PRINC |= 0x8000;

    if (state.expMode != IntX.CC(112, 102) && state.expMode != IntX.CC(101, 102)) {
      // When the exposure field triggered the update, the line rate is first pushed to its
      // maximum, so the period gets only what exposure leaves. Example: 8000 gives 125 µs, and
      // exposure 100 µs leaves about 24.07 µs for prin.
      if (src == ni_exposure)
        adjstate.linerate = ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
      ratecalc(camstate, kpxvidstate);
      framemode(kpxvidstate);
    }
    
    // Bit 0x01 enables the trigger and bit 0x10 picks the falling edge. 'n' clears only bit 0x01,
    // so 0x10 decodes as 'n' later.
    switch (adjstate.triginput) {
    case '+':
      kpxvidstate.xcdxxformat.PRINC |= 1;
      kpxvidstate.xcdxxformat.PRINC &= ~0x10;
      break;
    case '-':
      kpxvidstate.xcdxxformat.PRINC |= 1;
      kpxvidstate.xcdxxformat.PRINC |= 0x10;
      break;
    case 'n':
      kpxvidstate.xcdxxformat.PRINC &= ~1;
      break;
    }
    
    // The cast keeps the value, since the widget limits it to -100 to 100.
    kpxvidstate.vidimage.sc.arg[1] = (byte) adjstate.lineshift;
    switch (adjstate.vertinput) {
    case 'm':
      kpxvidstate.xcdxxformat.PRINC |= 0x8000;
      break;
    case 's':
      kpxvidstate.xcdxxformat.PRINC &= ~0x8000;
      break;
    }
    
    // Both the data and video sample counts take the same line count.
    kpxvidstate.vidres.y.datsamples = adjstate.ydim;
    kpxvidstate.vidres.y.vidsamples = adjstate.ydim;
    
    super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);
    uploadCameraToFormat(camstate, kpxvidstate);
    
    return;
  }

  // converts exposure and line period into 16 bit clock counts with a shared power-of-two prescale
  private void ratecalc(CameraState camstate, Kpxvidstate kpxvidstate) {
    BaslerL320CState state = (BaslerL320CState) camstate;

    // Only the low 16 bits hold counts, so those are cleared before the new values are stored.
    kpxvidstate.xcdxxformat.prin &= ~0xFFFF;
    kpxvidstate.xcdxxformat.exsync &= ~0xFFFF;

    // One count is 4 camera clocks, which is about 66.7 ns at the 60 MHz clock set for both
    // accepted submodels.
    double tstep = 4.0 / adjstate.camclock;
    double exposure = adjstate.exposure / 1e6;

    // In this mode the period is computed as if exposure were 1 µs, so nearly the whole line
    // period goes to prin.
    if (state.expMode == IntX.CC(101, 120)) {
      exposure = 1e-6;
    }
    
    // This is the period left after the overhead and the exposure, floored at 0. Example: rate
    // 1000 and exposure 100 µs give 1e-3 − 0.933e-6 − 100e-6 ≈ 899.07 µs, about 13486 counts,
    // while exposure is 1500 counts.
    double prin = Math.max(0, 1/adjstate.linerate - adjstate.trt - exposure);
    // This is set after prin is computed, so it changes only the exposure count: 2 µs is about 30
    // counts.
    if (this.adjstate.triginput != 'n' && state.expMode == IntX.CC(101, 120)) exposure = 2e-6;

    exposure = exposure / tstep;
    prin = prin / tstep;
    
    int shift = 0;
    // Both counts are halved together until each fits 16 bits. Example: 10 ms exposure is 150000
    // counts, which becomes 75000 and then 37500, so shift is 2.
    while ((shift < 7) && ((((int) exposure > 0xffff) || ((int) prin > 0xffff)))) {
      exposure /= 2.0;
      prin /= 2.0;
      shift++;  
    }
    
    // If seven halvings still leave a count too large, the prescale is capped at 7 and both counts
    // are clamped to 0xffff.
    if (!(shift < 7)) {
      shift = 7;
      exposure = Math.min(exposure, 0xffff);
      prin = Math.min(prin, 0xffff);
    }

    // Under an external trigger the period count is set to 1, and the floor below then raises it
    // to 21.
    if (this.adjstate.triginput == 'n') {
    } else {
      prin = 1;
    }
    
    // The floors give at least 1 count of exposure and 21 counts of period.
    exposure = Math.max(1, exposure);
    prin = Math.max(21, prin);

    // The prescale is ORed into bits 0x380, so those bits must be clear on entry.
    // widgetsToCameraAndFormat zeroes PRINC and cameraToFormatAndWidgets clears the bits before
    // calling.
    kpxvidstate.xcdxxformat.PRINC |= shift << 7;
    // Counts up to 0xffff are narrowed to short. Decoders mask with 0xffff to read them as
    // unsigned.
    kpxvidstate.xcdxxformat.exsync = (short) ((int) exposure);
    kpxvidstate.xcdxxformat.prin = (short) ((int) prin);

    // The frame rate is the line rate divided by yviddim[1], stored as a ratio with denominator
    // limit 2^30.
    kpxvidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.linerate
        / kpxvidstate.vidformat.yviddim[1], 1073741824, 0);
    
    return;
  }

  /**
   * Sets field periodicity to 1. It is called after ratecalc when encoding and during decoding.
   */
  private void framemode(Kpxvidstate kpxvidstate) {
    kpxvidstate.vidformat.is.fieldperiodicity = 1;

    if ((kpxvidstate.xcdxxformat.PRINC & 1) != 0) {
      kpxvidstate.vidformat.is.fieldperiodicity = 1;
    }
    
    return;
  }
  
  /**
   * Any MuiInput change refreshes adjstate before the superclass handles the event, so it works
   * from current values.
   */
  public void muiAction(Object source,Object event,Object extra) {
    if (source instanceof MuiInput)
      getMuiInput(source);
    super.muiAction1(source,event);
    return;
  }

  /**
   * Places the control's length-and-data stream in cntldata8 right after the reset, transmit-EOT,
   * receive-EOT and init sections, and records its length as cntlcntadj. Timeout and retry values
   * only grow, with retries one above the control's own count. A stream too large for the buffer
   * posts mesgCamDataNotFit instead.
   */
  private void uploadCameraToFormat(CameraState camstate, Kpxvidstate kpxvidstate) {
    try {
      byte[] cntldata = pan_camctrl.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
      System.arraycopy(cntldata,0,kpxvidstate.camcntl.cntldata8,
                       kpxvidstate.camcntl.cntlcntreset +
                       kpxvidstate.camcntl.cntlcntxmteot +
                       kpxvidstate.camcntl.cntlcntrcveot +
                       kpxvidstate.camcntl.cntlcntinit,
                       cntldata.length);
      kpxvidstate.camcntl.cntlcntadj = cntldata.length;
      kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout,
                                                 pan_camctrl.getUploadDataTimeout());
      kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries,
                                                 pan_camctrl.getUploadDataRetries() + 1);
    } catch (ArrayIndexOutOfBoundsException exc) {
      ErrLog.postError(this,mesgCamDataNotFit);
    } catch (SerialControlException exc) {
      ErrLog.post(this,exc);
    }

    return;
  }

  /**
   * Reverses uploadCameraToFormat using the same offset, but only when cntlmode is 4 and the
   * stored stream is non-empty.
   */
  void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
    if (camcntl.cntlmode == 4 && camcntl.cntlcntadj != 0) {
      try {
        byte[] cntldata = new byte[camcntl.cntlcntadj];
        System.arraycopy(camcntl.cntldata8,
                         camcntl.cntlcntreset +
                         camcntl.cntlcntxmteot +
                         camcntl.cntlcntrcveot +
                         camcntl.cntlcntinit,
                         cntldata,0,
                         cntldata.length);

        pan_camctrl.setUploadDataStream(cntldata);
      } catch (SerialControlException exc) {
        ErrLog.post(this,exc);
      }
    }

    return;
  }

  /**
   * White balance panel with a single "N/A" square mode. It always passes option bit 0x10 to its
   * superclass.
   */
  static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
    private final PIXCIDXXBaslerL320CAdjust2 owner;

    public WhiteBalance2Panel(PIXCIDXXBaslerL320CAdjust2 adjust, CameraControlPanel camctrl, Kpxlib kpxlib,
        VideoImageObj vobj,ImageVorkerVideo ivo, PIXCIDXXWhiteBalanceParms rsrc, int options) {
      super(camctrl, kpxlib, vobj, ivo, rsrc, options | 0x10);
      owner = adjust;
    }

    protected String[] _sqmodes() {
      return new String[]{"N/A"}; }
    protected int _nsqmodes() { return 1; }
    
    /**
     * Fills p with the preset for idx, returning false when indexToTriplet gives -1. The triplet
     * holds dark reference in bits 16 to 23, square mode in 8 to 15 and color in 0 to 7. The
     * preset is chosen by darkref*_ncqmodes()+sq.
     */
    protected boolean enumModeParms(int idx, PIXCIDXXWhiteBalanceParms.WBC p) {
      if (indexToTriplet(idx) == -1) return false;
      
      int darkref = indexToTriplet(idx) >> 16 & 0xff;
      int sq = indexToTriplet(idx) >> 8 & 0xff;
      int color = indexToTriplet(idx) >> 0 & 0xff;
      
      p.vidimage = new Kpxvidimage();

      // Per-color bp.arg values are written only when bit 0x10 is clear in options.
      if ((options & 0x10) == 0) {
        switch (color) {
          case 0:
            p.vidimage.bp.arg[0] = 0x1b; break;
          case 1:
            p.vidimage.bp.arg[0] = 0x33; break;
          case 2:
            p.vidimage.bp.arg[0] = 0x0f; break;
          case 3:
            p.vidimage.bp.arg[0] = 0x12; break;
          case 4:
            p.vidimage.bp.arg[0] = 0; break;
        }
      }
      
      // Cases come in pairs that share reference values. The even case keeps colorspace mode 0
      // with saturation 100. The odd case sets mode 1 and saturation 110 and scales csintorgb by
      // 1.1. Unlisted indexes get only mode and gamma defaults.
      switch (darkref * _ncqmodes() + sq) {
        case 2:
          p.vidimage.wb.brightreference[0][0] = 182;
          p.vidimage.wb.brightreference[0][1] = 347;
          p.vidimage.wb.brightreference[0][2] = 394;
          p.vidimage.wb.brighttarget[0][0] = 394;
          p.vidimage.wb.darkreference[0][0] = 0;
          
          p.vidimage.wb.gamma[0][0] = 750;
          p.saturation = 100;
          p.vidimage.cs.mode = 0;
          p.vidimage.cs.order = 1;
          p.vidimage.wb.mode = 3;
          break;  
        case 3:
          p.vidimage.wb.brightreference[0][0] = 182;
          p.vidimage.wb.brightreference[0][1] = 347;
          p.vidimage.wb.brightreference[0][2] = 394;
          p.vidimage.wb.brighttarget[0][0] = 394;
          p.vidimage.wb.darkreference[0][0] = 0;
          
          p.vidimage.wb.gamma[0][0] = 750;
          PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(p.csintorgb,1.1,1.0);
          p.saturation = 110;
          p.vidimage.cs.mode = 1;
          p.vidimage.cs.order = 1;
          p.vidimage.wb.mode = 3;
          break;  
        case 4:
          p.vidimage.wb.brightreference[0][0] = 439;
          p.vidimage.wb.brightreference[0][1] = 679;
          p.vidimage.wb.brightreference[0][2] = 406;
          p.vidimage.wb.brighttarget[0][0] = 679;
          p.vidimage.wb.darkreference[0][0] = 0;
          
          p.vidimage.wb.gamma[0][0] = 750;
          p.saturation = 100;
          p.vidimage.cs.mode = 0;
          p.vidimage.cs.order = 1;
          p.vidimage.wb.mode = 3;
          break;
        case 5:
          p.vidimage.wb.brightreference[0][0] = 439;
          p.vidimage.wb.brightreference[0][1] = 679;
          p.vidimage.wb.brightreference[0][2] = 406;
          p.vidimage.wb.brighttarget[0][0] = 679;
          p.vidimage.wb.darkreference[0][0] = 0;
          
          p.vidimage.wb.gamma[0][0] = 750;
          PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(p.csintorgb,1.1,1.0);
          p.saturation = 110;
          p.vidimage.cs.mode = 1;
          p.vidimage.cs.order = 1;
          p.vidimage.wb.mode = 3;
          break;
        case 6:
          p.vidimage.wb.brightreference[0][0] = 601;
          p.vidimage.wb.brightreference[0][1] = 483;
          p.vidimage.wb.brightreference[0][2] = 236;
          p.vidimage.wb.brighttarget[0][0] = 601;
          p.vidimage.wb.darkreference[0][0] = 0;

          p.vidimage.wb.gamma[0][0] = 750;
          p.saturation = 100;
          p.vidimage.cs.mode = 0;
          p.vidimage.cs.order = 1;
          p.vidimage.wb.mode = 3;
          break;  
        case 7:
          p.vidimage.wb.brightreference[0][0] = 601;
          p.vidimage.wb.brightreference[0][1] = 483;
          p.vidimage.wb.brightreference[0][2] = 236;
          p.vidimage.wb.brighttarget[0][0] = 601;
          p.vidimage.wb.darkreference[0][0] = 0;

          p.vidimage.wb.gamma[0][0] = 750;
          PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(p.csintorgb,1.1,1.0);
          p.saturation = 110;
          p.vidimage.cs.mode = 1;
          p.vidimage.cs.order = 1;
          p.vidimage.wb.mode = 3;
          break;
        default:
          p.vidimage.cs.mode = 0;
          p.vidimage.cs.order = 1;
          p.vidimage.wb.mode = 3;
          p.vidimage.wb.gamma[0][0] = 750;
          p.saturation = 100;
          break;
      }

      // ccintorgb copies csintorgb only when colorspace mode is nonzero and saturation is exactly
      // 100; otherwise it is identity.
      if (p.vidimage.cs.mode == 0) {
        PIXCIDXXWhiteBalance2Panel.setIdentity(p.ccintorgb);
      } else if (p.saturation != 100) {
        PIXCIDXXWhiteBalance2Panel.setIdentity(p.ccintorgb);
      } else {
        LinearAlgebra.copy(p.ccintorgb,p.csintorgb);
      }

      // spread the first channel's settings to all channels of both banks
      for (int dark = 0; dark < 2; dark++) {
        p.vidimage.wb.gamma[dark][0] = p.vidimage.wb.gamma[dark][1] =
                                         p.vidimage.wb.gamma[dark][2] =
                                           p.vidimage.wb.gamma[0][0];
        p.vidimage.wb.darkreference[dark][0] = p.vidimage.wb.darkreference[dark][1] =
            p.vidimage.wb.darkreference[dark][2] =
              p.vidimage.wb.darkreference[0][0];
        p.vidimage.wb.brighttarget[dark][0] = p.vidimage.wb.brighttarget[dark][1] =
            p.vidimage.wb.brighttarget[dark][2] =
              p.vidimage.wb.brighttarget[0][0];

        // Unlike the other fields, brightreference keeps its three per-channel values, and those
        // are copied into both banks.
        p.vidimage.wb.brightreference[dark][0] = p.vidimage.wb.brightreference[0][0];
        p.vidimage.wb.brightreference[dark][1] = p.vidimage.wb.brightreference[0][1];
        p.vidimage.wb.brightreference[dark][2] = p.vidimage.wb.brightreference[0][2];
      }

      return true;
    }
  }
}
