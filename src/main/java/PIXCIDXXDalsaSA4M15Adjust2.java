/*
 * Builds a capture-adjustment panel that links a camera-control subpanel, exposure and trigger
 * widgets, and a board video format. Widget values live in adjstate and camera settings in a
 * cloned camstate. Both start from per-unit copies in PIXCIDXXDalsaSA4M15Parms.keeper and are
 * written back there by dispose. Widget events go through muiAction and getMuiInput into adjstate.
 * The overridden superclass hooks then move values among widgets, camera state and the format's
 * PRINC, prin and exsync fields. Each of those hooks ends by packing the camera control's upload
 * byte stream into the format's control data.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsaSA4M15Adjust2
extends XCAPCaptureAdjustPanel
implements  MuiInputee {



  MuiListInput lst_exposuremode;
  MuiNumInput ni_exposure;

  MuiNumInput ni_framerate;

  MuiNumInput ni_trigerate;


  MuiListInput lst_triggerinput;
  MuiDoxInput dox_mode;
  MuiFlip flp_framerate;


  int model;
  int submodel;

  /**
   * Widget-side trigger, exposure and rate values, also installed as captadjparms. The constructor
   * fills it from a clone of the keeper's copy, or fresh when adjflags bit 1 is set or no copy
   * exists.
   */
  PIXCIDXXDalsaSA4M15State adjstate = null;


  DalsaSA4M15Control pan_camctrl;
  MuiCard card;
  MuiCard card0;

  public PIXCIDXXDalsaSA4M15Adjust2(MuiFrame frame,
      Kpxlib pxlib, VideoImageObj videoimage, ImageVorkerVideo vidworker,
      int adjflags,
      int model, int submodel,
      String camname) {
    super(frame, pxlib, videoimage, vidworker, true, adjflags);

    this.model = model;
    this.submodel = submodel;


    if ((adjflags & 1) != 0
    || PIXCIDXXDalsaSA4M15Parms.keeper.camstate[getUnitID()] == null)
      PIXCIDXXDalsaSA4M15Parms.keeper.camstate[getUnitID()] = new DalsaSA4M15State();
    if ((adjflags & 1) == 0
    && PIXCIDXXDalsaSA4M15Parms.keeper.adjstate[getUnitID()] != null)
      captadjparms = adjstate = (PIXCIDXXDalsaSA4M15State) (PIXCIDXXDalsaSA4M15Parms.keeper.adjstate[getUnitID()]).clone();
    else
      captadjparms = adjstate = new PIXCIDXXDalsaSA4M15State();

    if ((adjflags & 4) != 0
    || PIXCIDXXDalsaSA4M15Parms.keeper.rs232parm[getUnitID()] == null)
      PIXCIDXXDalsaSA4M15Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

    if ((adjflags & 4) != 0
    || PIXCIDXXDalsaSA4M15Parms.keeper.camlinkparm[getUnitID()] == null)
      PIXCIDXXDalsaSA4M15Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(videoimage != null);

    if ((adjflags & 4) != 0
    || PIXCIDXXDalsaSA4M15Parms.keeper.clserparm[getUnitID()] == null)
      PIXCIDXXDalsaSA4M15Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);

    // The panel edits a clone, so the keeper's copy changes only when dispose stores the control's
    // state back.
    camstate = (DalsaSA4M15State) (PIXCIDXXDalsaSA4M15Parms.keeper.camstate[getUnitID()]).clone();
    // A null videoimage selects the COM-port serial path with the clserparm settings; otherwise
    // the board's own serial link is used with camlinkparm. Bit 0x40 of adjflags passes
    // NOSHOWANDTELL to the control.
    camctrl = pan_camctrl = new DalsaSA4M15Control(this, (DalsaSA4M15State) camstate,
        videoimage == null
        ? PIXCIDXXDalsaSA4M15Parms.keeper.clserparm[getUnitID()]
        : PIXCIDXXDalsaSA4M15Parms.keeper.camlinkparm[getUnitID()],
        camname, "",
        videoimage == null
        ? new CamLinkCOMSerialControl("EPX", 8)
        : new KxclibCamLinkSerialControl(pxlib, getUnitID()), (adjflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
    );

    MoiFrases frs = new MoiFrases(getClass());



    // Mirrors the camera control's exposure mode list; muiAction forwards changes to that list
    // instead of storing them in adjstate.
    lst_exposuremode = new MuiListInput(this,
        new RefIntVar(((DalsaSA4M15State) camstate).exposuremode),
        frs,
        "Exposure Mode",
        MuiStyle1.intWidth,
        true, 32);
    lst_exposuremode.addItem(frs, "Prog. Rate, Prog. Exp.",
        IntX.CC('p', 'p'));
    lst_exposuremode.addItem(frs, "Ext. Sync, Max. Exp.",
        IntX.CC('x', 'm'));
    lst_exposuremode.addItem(frs, "Smart Sync & Exp.",
        IntX.CC('x', 's'));
    lst_exposuremode.addItem(frs, "Ext. Sync, Prog. Exp.",
        IntX.CC('x', 'p'));
    lst_exposuremode.fixVar();
    lst_exposuremode.setTip(frs,
        "Camera's operating mode; a duplicate of the Shutter Mode control for convenience."
        +" See the Dalsa camera's manual for more information.");


    // Chooses 's' (single shot) or 'c' (continuous) for adjstate.trigmode;
    // widgetsToCameraAndFormat keeps this consistent with the trigger input.
    dox_mode = new MuiDoxInput(this,
        new RefIntVar(adjstate.trigmode),
        -1,
        true, 131072);
    dox_mode.add(frs, "Single Shot", 's', true);
    dox_mode.add(frs, "Continuous", 'c', true);
    dox_mode.fixVarActive();
    dox_mode.setTip(frs,
        "In camera modes where initiation of each exposure is controlled"
        +" externally (to the camera), whether the imaging board is to"
        +" continuously generate periodic exposure pulses.");


    lst_triggerinput = new MuiListInput(this,
        new RefIntVar(adjstate.triginput),
        frs,
        "Trigger Input",
        MuiStyle1.intWidth,
        true, 32);
    lst_triggerinput.addItem(frs, "None", (int)'n');
    lst_triggerinput.addItem(frs, "Rising Edge", (int)'+');
    lst_triggerinput.addItem(frs, "Falling Edge", (int)'-');
    lst_triggerinput.addItem(frs, "Snap Button", "Button", (int)'b');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(frs,
        "In camera modes where initiation of each exposure is controlled"
        +" externally (to the camera), how each single exposure is to"
        +" be triggered: None (for use with Continuous), the rising edge"
        +" of an external trigger, the falling edge of an external trigger,"
        +" or by clicking Snap.");




    // Range runs from one line time to 2^16 * 2^7 line times, matching the largest 16-bit count at
    // the highest power-of-two scale that ratecalc can encode. Both ends are multiplied by 1e3,
    // the same scale setexp uses when it stores exposure.
    ni_exposure = new MuiNumInput(this, frs,
        "Controlled Exposure", null,
        new RefDblVar(adjstate.exposure),
        new MoiConstraintDblTime(
        1.0 * adjstate.linetime * 1e3,
        Math.pow(2.0, 16) * Math.pow(2.0, 7) * adjstate.linetime * 1e3
        ),
        new MoiStrDblTime(102, 0x00000003, MuiStyle1.intWidth, 0x00000007, 0x00000002, 0x00000002),
        new MoiIncDecDbl(1.0),
        MuiStyle1.intWidth, -1069481952);
    ni_exposure.setTip(frs,
        "In camera modes where the duration of each exposure is controlled externally"
        +" (to the camera) and by the imaging board, the duration of the exposure pulses.");


    // ni_framerate and ni_trigerate both edit adjstate.framerate; only one is shown at a time
    // through flp_framerate.
    ni_framerate = new MuiNumInput(this, frs,
        "Controlled Frame Rate", null,
        new RefDblVar(adjstate.framerate),
        new MoiConstraintDblFreq(
        0.005,
        adjstate.maxframerate
        ),
        new MoiStrDblFreq(102, 0x00000003, MuiStyle1.intWidth, 0x000c0006, 0x00040000, 0x00040000),
        new MoiIncDecDbl(1.0),
        MuiStyle1.intWidth, -1069481952);
    ni_framerate.setTip(frs,
        "In camera modes where the initiation of each exposure is controlled externally"
        +" (to the camera) and where the imaging board is generating periodic"
        +" exposure pulses, the period, or rate, of the exposure pulses.");


    ni_trigerate = new MuiNumInput(this, frs,
        "Min. Retrigger Period", null,
        new RefDblVar(adjstate.framerate),
        new MoiConstraintDblFreq(
        0.005,
        adjstate.maxframerate
        ),
        new MoiStrDblFreq(102, 0x00000003, MuiStyle1.intWidth, 0x000c0060, 0x00000040, 0x00040000),
        new MoiIncDecDbl(0.1),
        MuiStyle1.intWidth, -1069481952);
    ni_trigerate.setTip(frs,
        "The minimum period after application of one trigger during which"
        +" any additional triggers are ignored.");



    // Keys 102 and 116 are the values setMuiDisable passes to setFlip to pick the visible rate
    // widget.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip(102, ni_framerate);
    flp_framerate.addFlip(116, ni_trigerate);






    initModelAndWidgets();



    // Loads the freshly built widgets' values into adjstate before the disable rules read
    // adjstate.triginput and trigmode.
    getMuiInput(null);



    setMuiDisable(camstate);


    MuiBoxN box_rate = new MuiBoxN(frs,
        "Exposure & Rate",
        new GridBagLayout(), 0x00340000);
    AwtX.gridBagAdd(box_rate, 0, GridBagConstraints.RELATIVE,
        1, 2, GridBagConstraints.EAST, lst_exposuremode);
    AwtX.gridBagAdd(box_rate, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(box_rate, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(box_rate, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd(box_rate, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, dox_mode,
        MuiStyle.getScaledVerticalInsets(50));


    MuiBoxN box_res = new MuiBoxN(frs,
        "Resolution",
        new GridBagLayout(), 0x00340000);
    AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        btn_aoiall,
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE,
        1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
        btn_aoisub);


    card0 = new MuiCard(393216);
    card0.addCard(frs, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frs, "Exp", "Capt Exp", box_rate);
    card0.addCard(frs, "Res", "Capt Res", box_res);



    card = new MuiCard(1310720);
    card.addCard(frs, "Capt",
        new MuiBox1(frs, "Capture",
        new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(frs, "Preset", pan_saved);


    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.CENTER, new MuiBox1(camname, pan_camctrl));
    swingAdd(BorderLayout.WEST,
        new MuiBox1(videoimage == null
        ? pxlib.getBoardName()
        : pxlib.modelName(pxlib.getConfModel(videoimage.getUnitID()), true),
        card));


    pack();

    setVisible(true);
    super.setHooks();
  }

  /**
   * Saves state to the keeper only when the camera control exists, then disposes the control
   * before the superclass.
   */
  public void dispose() {

    if (pan_camctrl != null) {
      try {
        // If the control returns a state of another type, the cast fails and the kept camera state
        // is left unchanged.
        PIXCIDXXDalsaSA4M15Parms.keeper.camstate[getUnitID()] = (DalsaSA4M15State) pan_camctrl.getCameraState();
      }
      catch (ClassCastException ex) {
      }

      // The control holds only one serial parameter set. Comparing class names decides which of
      // the three keeper slots it belongs to, so only the slot of the matching type is replaced.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
          PIXCIDXXDalsaSA4M15Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
        PIXCIDXXDalsaSA4M15Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();

      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
          PIXCIDXXDalsaSA4M15Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
        PIXCIDXXDalsaSA4M15Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();

      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
          PIXCIDXXDalsaSA4M15Parms.keeper.clserparm[getUnitID()].getClass().getName()))
        PIXCIDXXDalsaSA4M15Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
      PIXCIDXXDalsaSA4M15Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaSA4M15State) adjstate.clone();
    }



    if (pan_camctrl != null)
      pan_camctrl.dispose();

    super.dispose();
  }


  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }








  /**
   * With a null source, as at construction, both rate widgets are read and ni_trigerate's value
   * wins. With an event source, only the widget that fired writes adjstate.framerate.
   */
  void getMuiInput(Object ev_src) {
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    adjstate.trigmode = dox_mode.getTheVar().get();
    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    if (ev_src == null || ev_src == ni_framerate)
      adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    if (ev_src == null || ev_src == ni_trigerate)
      adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

    super.getMuiInput(ev_src);
  }

  /**
   * Both rate widgets are set from the one framerate field, so whichever is flipped into view
   * shows the current value.
   */
  void setMuiInput() {
    lst_exposuremode.updateVar(((DalsaSA4M15State) camstate).exposuremode);
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triggerinput.updateVar(adjstate.triginput);
    dox_mode.updateVar(adjstate.trigmode);

    super.setMuiInput();
  }

  /**
   * Activation rules. In the 'p','p' exposure mode the trigger controls are off. The free-run rate
   * needs trigger input 'n' with continuous mode. Exposure is editable only in the 'x','s' mode.
   * The retrigger period is editable only for edge triggers.
   */
  void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;


    // The exposure mode can be changed only while the camera control reports its channel open or
    // offline.
    lst_exposuremode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);




    // Previous activation is saved so the page switch below fires only on an inactive-to-active
    // change.
    boolean isactive1 = dox_mode.getActive();
    boolean isactive2 = lst_triggerinput.getActive();
    boolean isactive3 = ni_framerate.getActive();
    boolean isactive4 = ni_exposure.getActive();
    boolean isactive5 = ni_trigerate.getActive();


    dox_mode.setActive(dcamstate.exposuremode != IntX.CC('p', 'p'),
        0);
    lst_triggerinput.setActive(dcamstate.exposuremode != IntX.CC('p', 'p'),
        0);

    ni_framerate.setActive(dcamstate.exposuremode != IntX.CC('p', 'p')
        && (adjstate.triginput == 'n') && (adjstate.trigmode == 'c'),
        0);
    ni_exposure.setActive(dcamstate.exposuremode == IntX.CC('x', 's'),
        0);
    ni_trigerate.setActive((adjstate.triginput == '+') || (adjstate.triginput == '-'),
        0);
    flp_framerate.setFlip((adjstate.triginput == '+')
        || (adjstate.triginput == '-')
        ? 116 : 102);


    // bring the exposure page forward when a control there becomes active
    if ((!isactive1 && dox_mode.getActive())
    || (!isactive2 && lst_triggerinput.getActive())
    || (!isactive3 && ni_framerate.getActive())
    || (!isactive4 && ni_exposure.getActive())
    || (!isactive5 && ni_trigerate.getActive()))
      try {
      if (card != null && card0 != null) {
        card.setCard("Capt");
        card0.setCard("Exp");
      }
    }
    catch (IllegalArgumentException ex) {
    }

    super.setMuiDisable(camstate, vidstate);
  }


  private void initModelAndWidgets() {
  }



  /**
   * Narrows both rate widgets to [minfps, maxframerate] and clamps the stored rate. For example,
   * with bounds 0.02 and 15.9 a stored 40 becomes 15.9, and 0.001 becomes 0.02.
   */
  void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;


    double minfps = minfps(vidstate);


    double maxframerate = adjstate.maxframerate;




    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
        minfps, maxframerate));
    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, maxframerate));

    adjstate.framerate = Math.min(maxframerate,
        Math.max(minfps, adjstate.framerate));

    super.setMuiConstraints(camstate, vidstate);
  }




  /**
   * Rebuilds widget values from the format registers: setexp derives rate and exposure from the
   * counts, and the switch derives the trigger settings from PRINC. A PRINC value outside the
   * listed cases leaves the trigger fields unchanged.
   */
  void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;

    setexp(camstate, vidstate);


    // Decodes PRINC bits 0, 1 and 4 (trigger, continuous, falling edge) back to widget values. The
    // edge triggers are written with bit 1 set too, as 3 and 19.
    switch (vidstate.xcdxxformat.PRINC & 0x13) {
    case 0:
      adjstate.triginput = 'b';
      adjstate.trigmode = 's';
      break;
    case 1:
    case 3:
      adjstate.triginput = '+';
      adjstate.trigmode = 's';
      break;
    case 2:
      adjstate.triginput = 'n';
      adjstate.trigmode = 'c';
      break;
    case 16:
      adjstate.triginput = 'b';
      adjstate.trigmode = 's';
      break;
    case 17:
    case 19:
      adjstate.triginput = '-';
      adjstate.trigmode = 's';
      break;
    case 18:
      adjstate.triginput = 'n';
      adjstate.trigmode = 'c';
      break;
    default:
    }

    framemode(camstate, vidstate);
    super.formatToCameraAndWidgets(camstate, vidstate);

    uploadCameraToFormat(camstate, vidstate);
  }




  /**
   * Recomputes the format from camera settings. The low nibble of binning must be nonzero, or the
   * integer divisions below throw ArithmeticException.
   */
  void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;


    if (model == 14 && dcamstate.datamode == 10)
      dcamstate.datamode = 8;

    dcamstate.imageflip = 2;

    // These defaults stand for a binning value not listed in the switch; hoffset is then left as
    // it was.
    double linetime = 30.0;

    int linedelay = 2048-dcamstate.aoiHeight+18;

    switch (dcamstate.binning) {
    case 0x0101:
      linetime = 30.0;
      linedelay = 2048-dcamstate.aoiHeight+18;
      vidstate.vidformat.is.hoffset = 5;
      break;
    case 0x0202:
      linetime = 33.1;
      linedelay = 2048-dcamstate.aoiHeight+15;
      vidstate.vidformat.is.hoffset = 2;
      break;
    case 0x0404:
      linetime = 39.5;
      linedelay = 2048-dcamstate.aoiHeight+9;
      vidstate.vidformat.is.hoffset = 0;
      break;
    default:
      break;
    }
    // Full-height example with binning 0x0101: linedelay is 2048-2048+18 = 18. The divisor is
    // 30*(2048+3) + 2.8*18 + 133 = 61713.4, so the first rate is about 16.204. The next two lines
    // add 0.001 to its period, 0.061713 + 0.001 = 0.062713, which gives about 15.945.
    adjstate.maxframerate = 1e6 /
        (linetime * ((dcamstate.aoiHeight/(dcamstate.binning & 15))+3)
        + 2.8 * linedelay
        + 133.0);

    double camexp = 1.0 / adjstate.maxframerate;
    adjstate.maxframerate = 1.0 / (camexp + .001);


    vidstate.vidformat.dat.pixbits[0][0][0] = dcamstate.datamode;
    vidstate.vidformat.dat.pixbits[0][0][1] = dcamstate.datamode;

    if (fpgaCL2E1Series(model)) {
      vidstate.vidformat.vid.pixbits[0][0][0] = dcamstate.datamode;
      vidstate.vidformat.vid.pixbits[0][0][1] = dcamstate.datamode;

      vidstate.vidformat.is.hoffset = 0;
    }

    // Eight-bit data uses one memory unit per pixel and ten-bit data uses two. Any other datamode
    // leaves the pixel memory sizes and dimension entries unchanged.
    switch (dcamstate.datamode) {
    case 8:
      vidstate.vidformat.dat.pixmems[0] = 1;
      if (fpgaCL2E1Series(model))
        vidstate.vidformat.vid.pixmems[0] = 1;

      vidstate.vidformat.xviddim[3] = 2;
      vidstate.vidformat.xdatdim[3] = 2;
      break;
    case 10:
      vidstate.vidformat.dat.pixmems[0] = 2;
      if (fpgaCL2E1Series(model))
        vidstate.vidformat.vid.pixmems[0] = 2;

      vidstate.vidformat.xviddim[3] = 2;
      vidstate.vidformat.xdatdim[3] = 2;
      break;
    default:
      break;
    }

    // Rows come from aoiHeight divided by the binning byte at bits 8-11, and columns are 2048
    // divided by the low nibble. Binning 0x0202 gives 1024 columns and aoiHeight/2 rows.
    vidstate.vidformat.yviddim[1] =
        (dcamstate.aoiHeight) / ((dcamstate.binning & 0x0f00) >> 8);
    vidstate.vidformat.xviddim[1] =
        2048 / (dcamstate.binning & 15);


    // The 'p','p' mode forces single shot with no trigger input and clears PRINC bits 0 and 1.
    if (dcamstate.exposuremode == IntX.CC('p', 'p')) {
      adjstate.trigmode = 's';
      adjstate.triginput = 'n';
      vidstate.xcdxxformat.PRINC &= ~0x03;
    }





    ratecalc(camstate, vidstate);


    framemode(camstate, vidstate);
    super.cameraToFormatAndWidgets(camstate, vidstate);

    uploadCameraToFormat(camstate, vidstate);
  }




  /**
   * Order matters: trigger fields are made consistent first, then PRINC is updated, then ratecalc
   * re-encodes counts from adjstate, and only then is the upload stream copied into the format.
   */
  void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object ev_src) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;


    // Single shot with no trigger input cannot work. A change of the trigger list to 'n' switches
    // to continuous; any other event makes the snap button the trigger.
    if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
      if (ev_src == lst_triggerinput)
        adjstate.trigmode = 'c';
      else
        adjstate.triginput = 'b';
    }

    if (adjstate.trigmode == 'c')
      vidstate.xcdxxformat.PRINC |= 0x02;


    // A new exposure resets the rate to maxframerate; ratecalc then keeps the period at least as
    // long as the exposure.
    if (ev_src == ni_exposure) {
      adjstate.framerate = adjstate.maxframerate;
    }


    if (ev_src == lst_triggerinput && pxlib != null) {
      if (adjstate.triginput != 'n')
        adjstate.trigmode = 's';
    }
    if (ev_src == dox_mode && pxlib != null) {
      if (adjstate.trigmode == 'c')
        adjstate.triginput = 'n';
    }

    // PRINC bit 0 enables an external trigger, bit 4 chooses the falling edge and bit 1 continuous
    // pulses. Edge triggers set bit 1 too, which formatToCameraAndWidgets decodes as 3 or 19.
    if (ev_src == lst_triggerinput && pxlib != null) {
      switch (adjstate.triginput) {
      case 'n':
        adjstate.trigmode = 'c';
        vidstate.xcdxxformat.PRINC &= ~0x01;
        vidstate.xcdxxformat.PRINC |= 0x02;
        break;
      case '+':
        adjstate.trigmode = 's';
        vidstate.xcdxxformat.PRINC |= 0x01;
        vidstate.xcdxxformat.PRINC &= ~0x10;
        vidstate.xcdxxformat.PRINC |= 0x02;
        break;
      case '-':
        adjstate.trigmode = 's';
        vidstate.xcdxxformat.PRINC |= 0x01;
        vidstate.xcdxxformat.PRINC |= 0x10;
        vidstate.xcdxxformat.PRINC |= 0x02;
        break;
      case 'b':
        adjstate.trigmode = 's';
        vidstate.xcdxxformat.PRINC &= ~0x01;
        vidstate.xcdxxformat.PRINC &= ~0x02;
        break;
      }
    }

    // Whatever the trigger input was, continuous mode maps to no trigger input and single shot to
    // the snap button, with PRINC bits set to match.
    if (ev_src == dox_mode && pxlib != null) {
      if (adjstate.triginput == '-') {
        switch (adjstate.trigmode) {
        case 'c':
          adjstate.triginput = 'n';
          vidstate.xcdxxformat.PRINC &= ~0x01;
          vidstate.xcdxxformat.PRINC |= 0x02;
          break;
        case 's':
          adjstate.triginput = 'b';
          vidstate.xcdxxformat.PRINC &= ~0x01;
          vidstate.xcdxxformat.PRINC &= ~0x02;
          break;
        }
      }
      else {
        switch (adjstate.trigmode) {
        case 'c':
          adjstate.triginput = 'n';
          vidstate.xcdxxformat.PRINC &= ~0x01;
          vidstate.xcdxxformat.PRINC |= 0x02;
          break;
        case 's':
          adjstate.triginput = 'b';
          vidstate.xcdxxformat.PRINC &= ~0x01;
          vidstate.xcdxxformat.PRINC &= ~0x02;
          break;
        }
      }
    }



    ratecalc(camstate, vidstate);



    framemode(camstate, vidstate);
    super.widgetsToCameraAndFormat(camstate, vidstate, ev_src);


    uploadCameraToFormat(camstate, vidstate);
  }




  /**
   * Inverse of ratecalc. Each count is multiplied by the clock period 1024/camclock and by
   * 2^(scale field in PRINC bits 7-9 plus the halving flag in bit 6). The rate is one over the sum
   * of the two times. In the 'p','p' and 'x','p' modes the exposure comes from camera state
   * instead.
   */
  private void setexp(CameraState camstate, Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;

    double camexpres = 1024.0/adjstate.camclock;
    int extimecnt = vidstate.xcdxxformat.exsync & 0xffff;
    int framecnt = vidstate.xcdxxformat.prin & 0xffff;
    int expo = ((vidstate.xcdxxformat.PRINC & 0x0380) >> 7) + ((vidstate.xcdxxformat.PRINC & 0x0040) >> 6);
    double exptime = extimecnt * camexpres * Math.pow(2.0, expo);
    double frmtime = framecnt * camexpres * Math.pow(2.0, expo);

    adjstate.framerate = 1.0 / (exptime + frmtime);

    adjstate.exposure = exptime * 1e3;

    if (dcamstate.exposuremode == IntX.CC('p', 'p')
    || dcamstate.exposuremode == IntX.CC('x', 'p'))
      adjstate.exposure = dcamstate.exposure;
  }

  /**
   * Sets fieldperiodicity from PRINC and the trigger mode: 1 in the 'p','p' mode, 8 for external
   * trigger with continuous, 2 for external trigger with single shot, 1 for continuous alone and 4
   * for neither. Other combinations leave the value unchanged.
   */
  private void framemode(CameraState camstate, Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;

    if (dcamstate.exposuremode == IntX.CC('p', 'p')) {
      vidstate.vidformat.is.fieldperiodicity = 1;
      return;
    }

    if ((vidstate.xcdxxformat.PRINC & 0x01) == 0x1 && adjstate.trigmode == 'c')
      vidstate.vidformat.is.fieldperiodicity = 8;
    else if ((vidstate.xcdxxformat.PRINC & 0x01) == 0x1 && adjstate.trigmode == 's')
      vidstate.vidformat.is.fieldperiodicity = 2;
    else if ((vidstate.xcdxxformat.PRINC & 0x03) == 0x2)
      vidstate.vidformat.is.fieldperiodicity = 1;
    else if ((vidstate.xcdxxformat.PRINC & 0x03) == 0x0)
      vidstate.vidformat.is.fieldperiodicity = 4;
  }


  /**
   * Encodes exposure and rate as two counts of camexpres units: prescale for exposure and prelim
   * for the rest of the period. In the 'p','p' mode both stay 1.
   */
  private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;


    // Clears the halving flag, the scale field and both counts before they are rebuilt below.
    vidstate.xcdxxformat.PRINC &= ~0x3C0;
    vidstate.xcdxxformat.prin &= ~0xFFFF;
    vidstate.xcdxxformat.EXSYNC &= ~0x0;
    vidstate.xcdxxformat.exsync &= ~0xFFFF;


    double camexpres = 1024.0/adjstate.camclock;

    double prescale = 1;
    double prelim = 1;
    int expfrac = 0;
    int rate180 = 0;
    if (dcamstate.exposuremode != IntX.CC('p', 'p')) {
      double camexp = adjstate.exposure/1e3;
      // Exposure is never shorter than one line time, and the rate is first capped at
      // maxframerate.
      camexp = Math.max(adjstate.linetime, camexp);
      adjstate.framerate = Math.min(adjstate.maxframerate,
          adjstate.framerate);

      prescale = camexp / camexpres;
      prelim = 1.0 / (camexpres * adjstate.framerate) - prescale;

      // Recomputed from the counts so the stored rate matches what the counts encode; this is done
      // before any halving.
      adjstate.framerate = 1.0 / ((prelim + prescale) * camexpres);

      // Worked example with camexpres 1e-5, exposure 10 and rate 0.1: prescale is 1000 and prelim
      // is 999000, which exceeds 65535. Bit 6 is set and both halve to 500 and 499500. The loop
      // then halves three more times, to 62.5 and 62437.5, leaving expfrac at 3. setexp later
      // reads back 2^(3+1) = 16.
      if (((int) prescale > 0xFFFF) | ((int) prelim > 0xFFFF)) {
        rate180 = 1;
        prescale /= 2;
        prelim /= 2;
      }

      // halve both counts until they fit in 16 bits, counting the power of two
      for (expfrac = 0; expfrac < 7; ++expfrac) {
        if ((int) prescale <= 0xFFFF && (int) prelim <= 0xFFFF)
          break;
        prescale /= 2;
        prelim /= 2;
      }
      // After seven halvings, counts still too large are clamped to 0xFFFF; the encoded period is
      // then shorter than requested.
      if (expfrac >= 7) {
        expfrac = 7;
        prescale = Math.min(prescale, 0xFFFF);
        prelim = Math.min(prelim, 0xFFFF);
      }
    }


    // Counts below 1 are raised to 1; zero counts would break the divisions in setexp.
    prelim = Math.max(prelim, 1);
    prescale =  Math.max(prescale, 1);

    // Counts up to 0xFFFF are stored as short, so values above 32767 become negative. Readers mask
    // with 0xffff to recover them.
    vidstate.xcdxxformat.exsync = (short) (int)(prescale);
    vidstate.xcdxxformat.prin = (short) (int)(prelim);
    vidstate.xcdxxformat.PRINC |= expfrac << 7;
    vidstate.xcdxxformat.PRINC |= rate180 << 6;
    vidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,
        0x40000000, 0);
  }


  /**
   * Slowest rate the registers can encode: the current exposure count at its scale plus the
   * largest frame count 65535 at the largest scale 2^7. The halving flag in bit 6 is not included.
   */
  private double minfps(Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;

    double camexpres = 1024.0/adjstate.camclock;

    return 1.0 / ((vidstate.xcdxxformat.exsync & 0xffff) * camexpres * Math.pow(2.0, (vidstate.xcdxxformat.PRINC & 0x0380) >> 7)
        + (Math.pow(2.0, 16) - 1) * camexpres * Math.pow(2.0, 7));
  }


  /**
   * The upload stream goes after the reset, transmit-EOT, receive-EOT and init regions of
   * cntldata8, and its length is stored in cntlcntadj. Timeout and retries are only raised, never
   * lowered. A stream longer than the remaining space throws and is reported as mesgCamDataNotFit.
   */
  private void uploadCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {
    try {
      byte[] _databyte = pan_camctrl.getUploadDataStream();

      System.arraycopy(_databyte, 0,
          vidstate.camcntl.cntldata8,
          vidstate.camcntl.cntlcntreset +
          vidstate.camcntl.cntlcntxmteot +
          vidstate.camcntl.cntlcntrcveot +
          vidstate.camcntl.cntlcntinit,
          _databyte.length);
      vidstate.camcntl.cntlcntadj = _databyte.length;
      vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
          pan_camctrl.getUploadDataTimeout());
      vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
          1 + pan_camctrl.getUploadDataRetries());
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      ErrLog.postError((Component) this, mesgCamDataNotFit);
    }
    catch (SerialControlException ex) {
      ErrLog.post((Component) this, ex);
    }
  }


  /**
   * Reverse of uploadCameraToFormat: reads cntlcntadj bytes from the same offset and hands them to
   * the camera control. Nothing happens unless cntlmode is 4 and some adjust data was stored.
   */
  void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {


    if (camcntl.cntlmode != 4
    || camcntl.cntlcntadj == 0)
      return;

    try {
      byte[] _databyte = new byte[camcntl.cntlcntadj];
      System.arraycopy(camcntl.cntldata8,
          camcntl.cntlcntreset +
          camcntl.cntlcntxmteot +
          camcntl.cntlcntrcveot +
          camcntl.cntlcntinit,
          _databyte, 0,
          _databyte.length);
      pan_camctrl.setUploadDataStream(_databyte);
    }
    catch (SerialControlException ex) {
      ErrLog.post((Component) this, ex);
    }
  }





  /**
   * The exposure mode is handled only by the camera control panel: its list is set and its action
   * run, then this method returns without touching adjstate.
   */
  public void muiAction(Object ev_src, Object ev, Object extra) {
    if (ev_src == lst_exposuremode) {
      pan_camctrl.lst_exposuremode.updateVar(lst_exposuremode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_exposuremode, null);
      return;
    }

    if (ev_src instanceof MuiInput)
      getMuiInput(ev_src);
    super.muiAction1(ev_src, ev);
  }




  /**
   * Called after the superclass applies the area of interest. No subwindow selects all 2048 rows
   * from the top. Otherwise the subwindow's top and height are scaled by the low binning nibble
   * and rounded down to a multiple of fixvy; the height is at least fixvy.
   */
  protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
      Jpxywindow vrectfull, Jpxywindow vrectall, Jpxywindow vrectsub) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;
    super.aoiToWidgetsAndCameraAndFormat(camstate, vidstate, vrectfull, vrectall, vrectsub);

    int cambiny = ((dcamstate.binning >> 0) & 0x000f);
    int cambinx = ((dcamstate.binning >> 8) & 0x000f);

    if (vrectsub == null) {
      dcamstate.aoiTop = 0;
      dcamstate.aoiHeight = 2048;

      vidstate.vidformat.yviddim[1] = dcamstate.aoiHeight;
      vidstate.vidres.y.setmaxdatsamples = 1;
      vidstate.vidres.y.setmaxvidsamples = 1;
    }

    else {
      int fixvy = IntX.lcm(1, Math.max(1, vidstate.vidformat.ydatdim[3]));

      // With fixvy 2, bin 1 and nwy 101, aoiTop is 2*(101/2) = 100; a ydim of 301 gives aoiHeight
      // 300.
      dcamstate.aoiTop = fixvy
      * (cambiny * vrectsub.nwy / fixvy)
          ;



      dcamstate.aoiHeight = Math.max(fixvy, fixvy
          * (cambiny * vrectsub.ydim() / fixvy)
          );

      vidstate.vidformat.yviddim[1] = dcamstate.aoiHeight;
      vidstate.vidres.y.setmaxdatsamples = 1;
      vidstate.vidres.y.setmaxvidsamples = 1;

      vidstate.vidres.x.setmidvidoffset = 0;
      // Horizontal offset is the unbinned width less the captured samples. With cambinx 1 and 1024
      // samples it is 2048-1024 = 1024.
      vidstate.vidres.x.vidoffset = (2048 / cambinx) - vidstate.vidres.x.datsamples;
    }



  }


  /**
   * Capturing a subwindow is offered only when both video and data samples equal the full binned
   * size on both axes. With binning 0x0202 that size is 1024 by 1024. isCaptureAllEnabled returns
   * the opposite.
   */
  protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;

    int cambiny = ((dcamstate.binning >> 0) & 0x000f);
    int cambinx = ((dcamstate.binning >> 8) & 0x000f);


    if (vidstate.vidres.x.vidsamples == (2048 / cambinx) &&
        vidstate.vidres.x.datsamples == (2048 / cambinx) &&
        vidstate.vidres.y.vidsamples == (2048 / cambiny) &&
        vidstate.vidres.y.datsamples == (2048 / cambiny)) {
      return true;
    }


    return false;
  }


  /**
   * Capturing the full image is offered only when some dimension is smaller than the full binned
   * size, the exact complement of isCaptureSubEnabled.
   */
  protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate) {
    DalsaSA4M15State dcamstate = (DalsaSA4M15State) camstate;

    int cambiny = ((dcamstate.binning >> 0) & 0x000f);
    int cambinx = ((dcamstate.binning >> 8) & 0x000f);


    if (vidstate.vidres.x.vidsamples == (2048 / cambinx) &&
        vidstate.vidres.x.datsamples == (2048 / cambinx) &&
        vidstate.vidres.y.vidsamples == (2048 / cambiny) &&
        vidstate.vidres.y.datsamples == (2048 / cambiny)) {
      return false;
    }


    return true;
  }


}
