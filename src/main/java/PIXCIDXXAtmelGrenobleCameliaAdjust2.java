/*
 * Builds and drives a capture-adjustment panel for a Camelia camera on a PIXCI board. The
 * constructor restores per-unit camera, serial and panel state from the static keeper in
 * PIXCIDXXAtmelGrenobleCameliaParms, creates an AtmelGrenobleCameliaControl panel, and lays out
 * the trigger, rate, exposure and resolution widgets. Widget values flow into adjstate through
 * getMuiInput and back out through setMuiInput. widgetsToCameraAndFormat encodes adjstate and the
 * timing mode into the board's PRINC, prin and exsync fields, and formatToCameraAndWidgets decodes
 * those fields again. cameraToFormatAndWidgets derives image size, clock and minimum idle time
 * from binning, and dispose writes all state back to the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Implements MuiInputee so every widget created with this as owner reports changes to muiAction.
 */
class PIXCIDXXAtmelGrenobleCameliaAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee
{

  // Declarations for the control protocol specification interface

  CameraControlRS232      pan_camctrl;
  // Flags added to capture panel.

  MuiListInput lst_timingMode;
  MuiDoxInput         dox_mode;
  MuiNumInput         ni_framerate;
  MuiNumInput         ni_exposure;
  /**
   * ni_framerate and ni_trigerate both edit adjstate.framerate, and flp_framerate shows only one
   * of them at a time.
   */
  MuiNumInput         ni_trigerate;
  MuiListInput        lst_triggerinput;
  /**
   * card holds the Capt and Preset pages, and card0 holds the Buf and Trig subpages nested inside
   * Capt; setMuiDisable switches both so that newly enabled trigger controls come into view.
   */
  MuiCard             card;
  MuiCard             card0;
  MuiFlip             flp_framerate;

  /**
   * Panel state, also installed as the superclass captadjparms; it is a private copy that reaches
   * the keeper only in dispose.
   */
  PIXCIDXXAtmelGrenobleCameliaState adjstate = null;
  /**
   * Selects the serial parameter keeper and the full sensor size: 3500 rows by 2300 columns for
   * 8711 through 8714, otherwise 2048 by 2048.
   */
  int submodel;

  public PIXCIDXXAtmelGrenobleCameliaAdjust2(
    MuiFrame         frame,
    Kpxlib           board,
    VideoImageObj    opto,
    ImageVorkerVideo kbd,
    int              flags,
    int              submodel,
    String           camtypename)
  {
    super(frame,board,opto,kbd,true,flags);

    this.submodel = submodel;

    // Init camera parameter keepers as appropriate.

    if ( ((flags & 1) != 0) ||
         PIXCIDXXAtmelGrenobleCameliaParms.keeper.camstate[
           getUnitID()] == null )
      PIXCIDXXAtmelGrenobleCameliaParms.keeper.camstate[
        getUnitID()] = new AtmelGrenobleCameliaState();


    // When bit 0 of flags is set, saved state is discarded: camstate was recreated above and
    // adjstate starts fresh. Otherwise adjstate is a clone of the saved copy, so edits leave the
    // keeper untouched until dispose.
    if ( ((flags & 1) == 0) &&
         PIXCIDXXAtmelGrenobleCameliaParms.keeper.adjstate[
           getUnitID()] != null )
      captadjparms = adjstate =
        (PIXCIDXXAtmelGrenobleCameliaState) PIXCIDXXAtmelGrenobleCameliaParms.keeper.adjstate[getUnitID()].clone();
    else
      captadjparms = adjstate = new PIXCIDXXAtmelGrenobleCameliaState();
    // Init camera control protocol serial parameter keeper as appropriate.

    if ( ((flags & 4) != 0) ||
         PIXCIDXXAtmelGrenobleCameliaParms.keeper.rs232parm[
           getUnitID()] == null )
      PIXCIDXXAtmelGrenobleCameliaParms.keeper.rs232parm[
        getUnitID()] = new RS232SerialControlParms();

      // Three serial parameter keepers exist per unit. The control created below uses rs232parm
      // for submodels 8705, 8706, 8711 and 8712. Any other submodel uses camlinkparm when opto is
      // non-null and clserparm when opto is null. Bit 2 of flags resets all three keepers.
      if ( ((flags & 4) != 0) ||
         PIXCIDXXAtmelGrenobleCameliaParms.keeper.camlinkparm[
           getUnitID()] == null )
      PIXCIDXXAtmelGrenobleCameliaParms.keeper.camlinkparm[
        getUnitID()] =
         new KxclibCamLinkCOMSerialControlParms(
           opto != null /*first_open*/);

      if ( ((flags & 4) != 0) ||
         PIXCIDXXAtmelGrenobleCameliaParms.keeper.clserparm[
           getUnitID()] == null )
      PIXCIDXXAtmelGrenobleCameliaParms.keeper.clserparm[
        getUnitID()] =
         new CamLinkCOMSerialControlParms("EPX",8);

    // Load state keeper into working state.

    camstate =    //super
      (AtmelGrenobleCameliaState) PIXCIDXXAtmelGrenobleCameliaParms.keeper.camstate[
        getUnitID()].clone();

    // Create camera control protocol interface.
    if ((submodel == 8705||submodel == 8706||submodel == 8711
        ||submodel == 8712))
    camctrl = pan_camctrl =
      new AtmelGrenobleCameliaControl(
        this,
        (AtmelGrenobleCameliaState) camstate,
        PIXCIDXXAtmelGrenobleCameliaParms.keeper.rs232parm[
          getUnitID()],
        camtypename,
        "",/*subtypename*/
        null, (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
else
    camctrl = pan_camctrl =
    new AtmelGrenobleCameliaControl(
      this,
      (AtmelGrenobleCameliaState) camstate,
      opto == null ? PIXCIDXXAtmelGrenobleCameliaParms.keeper.clserparm[
          getUnitID()]: PIXCIDXXAtmelGrenobleCameliaParms.keeper.camlinkparm[
          getUnitID()],
      camtypename,
      "",/*subtypename*/
      opto == null ? new CamLinkCOMSerialControl("EPX",8) : new KxclibCamLinkSerialControl(board,getUnitID()), (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);


    // Creation of capture panel widgets.

    MoiFrases frases = new MoiFrases(getClass());


    // Bound to camstate.timingMode and duplicating the control panel's own list; muiAction
    // forwards changes here to that list rather than handling them locally.
    lst_timingMode = new MuiListInput(this,new
                                RefIntVar(((AtmelGrenobleCameliaState) camstate).timingMode),
                                frases,
                                "Camera Timing Mode",
                                MuiStyle1.intWidth,
                                true,
                                32);
    lst_timingMode.addItem(frases,"Free Run",IntX.CC(102,112));
    lst_timingMode.addItem(frases,"Ext. Trigger",IntX.CC(120,112));
    lst_timingMode.addItem(frases,"Ext. Controlled",IntX.CC(120,99));
    lst_timingMode.fixVar();
    lst_timingMode.setTip(frases,
    		"Camera's operating mode; a duplicate of the Timing Mode control for"
    		+" convenience. See the Atmel camera's manual for more information.");

    // Stores 's' or 'c' in adjstate.trigmode; widgetsToCameraAndFormat overrides it to 'c'
    // whenever a trigger edge is selected.
    dox_mode = new
      MuiDoxInput(
        this,
        new RefIntVar(adjstate.trigmode),
        -1,
        true,
        131072);

    dox_mode.add(frases, "Single Shot", 's',true);
    dox_mode.add(frases, "Continuous", 'c', true);
    dox_mode.fixVar();
    dox_mode.setTip(frases,
      "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");


    lst_triggerinput = new MuiListInput(this,new
                                RefIntVar(adjstate.triginput),
                                frases,
                                "Trigger Input",
                                MuiStyle1.intWidth,
                                true,
                                32);

// The characters 'n', '+' and '-' are encoded into PRINC bits 0 and 4 by widgetsToCameraAndFormat
// and decoded by formatToCameraAndWidgets.
lst_triggerinput.addItem(frases, "None",'n');
lst_triggerinput.addItem(frases, "Rising Edge",'+');
lst_triggerinput.addItem(frases, "Falling Edge",'-');
lst_triggerinput.fixVar();
    lst_triggerinput.setTip(frases,
    		"In camera modes where initiation of each exposure is"
    		+" controlled externally (to the camera), how each single exposure"
    		+" is to be triggered: By clicking Snap (no external trigger), the"
    		+" rising edge of an external trigger, or the falling edge of an"
    		+" external trigger.");



    // These bounds hold only until setMuiConstraints replaces them with ones derived from
    // adjstate.maxfr.
    ni_framerate =
      new MuiNumInput(
        this,
        frases,
        "Controlled Frame Rate",
        null,
        new RefDblVar(adjstate.framerate),
        new MoiConstraintDblFreq(0.01, 14.285714285714285),
        new MoiStrDblFreq('f',3,MuiStyle1.intWidth,786438,262144,262144),
        new MoiIncDecDbl(1.0),
        MuiStyle1.intWidth,
        -1069481952 );
    ni_framerate.setTip(frases,
      "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

  // Bound to the same adjstate.framerate as ni_framerate, so both always show one value.
  ni_trigerate =
  new MuiNumInput(
    this,
    frases,
    "Min. Retrigger Period",
    null,
    new RefDblVar(adjstate.framerate),
    new MoiConstraintDblFreq(0.01,14.285714285714285),
    new MoiStrDblFreq('f',3,MuiStyle1.intWidth,786528,64,262144),
    new MoiIncDecDbl(0.1),
    MuiStyle1.intWidth,
    -1069481952 );
  ni_trigerate.setTip(frases,
    "The minimum period after application of one trigger during which"
    +" any additional triggers are ignored.");

 // Exposure is in milliseconds, because ratecalc divides it by 1000 to get seconds. The initial
 // bounds are 256*50/1e6 = 0.0128 and 2^16*4*2^7/25000 ≈ 1342.18; setMuiConstraints recomputes
 // them from camclock.
 ni_exposure =
      new MuiNumInput(
        this,
        frases,
        "Controlled Exposure",
        null,
        new RefDblVar(adjstate.exposure),
        new MoiConstraintDblTime(((256.)*50.)/1000000.,
                                 (((Math.pow(2.,16)*4*Math.pow(2,7))/25000.))),
        new MoiStrDblTime('f',3,MuiStyle1.intWidth,7,2,2),
        new MoiIncDecDbl(.1),
        MuiStyle1.intWidth,
        -1069481952 );
    ni_exposure.setTip(frases,
      "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

      // setMuiDisable selects 't' when a trigger edge is chosen and 'f' otherwise.
      flp_framerate = new MuiFlip();
flp_framerate.addFlip('f',ni_framerate);
flp_framerate.addFlip('t',ni_trigerate);


    // With a null source, getMuiInput reads every widget, including both rate widgets, so adjstate
    // matches the widgets before first use.
    getMuiInput(null);
    setMuiDisable(camstate);

    MuiBoxN box_trig = new MuiBoxN(
                    frases,
                   "Trigger",
                   new GridBagLayout(),
                   3407872);

    // Rows stack top to bottom in the order added, with the flip occupying a single row for
    // whichever rate widget is visible.
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,lst_timingMode);
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,lst_triggerinput);
    AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,dox_mode,MuiStyle.getScaledVerticalInsets(50));

    MuiBoxN box_res = new MuiBoxN(
    frases,
   "Resolution",
   new GridBagLayout(),
   3407872);

    AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
      btn_aoiall,MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res,0,-1,1,1,GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL,btn_aoisub);

    // card0 is placed inside the Capt page of card, above box_live.
    card0 = new MuiCard(393216);
    card0.addCard(frases,"Buf","Capt Buf",
      box_bufs);
    card0.addCard(frases,"Trig","Capt Trig",
      box_trig);

    card =
      new MuiCard(1310720);


      card.addCard(frases,
        "Capt",
        new MuiBox1(
          frases,
          "Capture",
          new MuiBorderPanel(
            null,
            null,
                    card0,
            null,
            box_live)));



    card.addCard(frases,"Preset",pan_saved);

    swingSetLayout(new BorderLayout());
    // The camera control panel fills the centre. The capture cards go west, titled with the board
    // name when opto is null and otherwise with the configured model name for opto's unit.
    swingAdd("Center",
      new MuiBox1(
        camtypename,
        pan_camctrl));
    swingAdd("West",
      new MuiBox1(
        opto == null ? board.getBoardName() :
          board.modelName(
            board.getConfModel(opto.getUnitID()),true),
        card));

    pack();
    setVisible(true);
    super.setHooks();
  }

  /**
   * Saves this unit's state to the keeper before releasing the control, so the next panel for the
   * unit can restore it.
   */
  public void dispose() {
    if (pan_camctrl!=null) {
      // If the control's state is not an AtmelGrenobleCameliaState, the cast fails and the saved
      // camera state is left unchanged.
      try {
        PIXCIDXXAtmelGrenobleCameliaParms.keeper.camstate[
          getUnitID()] =
        (AtmelGrenobleCameliaState) pan_camctrl.getCameraState();
      }
      catch (ClassCastException e) { }
      // A keeper slot is overwritten only when its runtime class name equals that of the control's
      // parameters. The three checks therefore update just the slot whose type matches.
      if (
        pan_camctrl.getRS232Parms().getClass().getName().equals(
          PIXCIDXXAtmelGrenobleCameliaParms.keeper.rs232parm[
           getUnitID()].getClass().getName()))
        PIXCIDXXAtmelGrenobleCameliaParms.keeper.rs232parm[
          getUnitID()] =
          (RS232SerialControlParms) pan_camctrl.getRS232Parms();

      if (
         pan_camctrl.getRS232Parms().getClass().getName().equals(
           PIXCIDXXAtmelGrenobleCameliaParms.keeper.camlinkparm[
             getUnitID()].getClass().getName()))
          PIXCIDXXAtmelGrenobleCameliaParms.keeper.camlinkparm[
          getUnitID()] =
          (KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

          if (
          pan_camctrl.getRS232Parms().getClass().getName().equals(
            PIXCIDXXAtmelGrenobleCameliaParms.keeper.clserparm[
              getUnitID()].getClass().getName()))
           PIXCIDXXAtmelGrenobleCameliaParms.keeper.clserparm[
           getUnitID()] =
           (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

          // A clone is stored so that later edits to this panel's adjstate cannot change the saved
          // copy.
          PIXCIDXXAtmelGrenobleCameliaParms.keeper.adjstate[
            getUnitID()] =
          (PIXCIDXXAtmelGrenobleCameliaState) adjstate.clone();
    }
    // The control is disposed only after its state and parameters have been read above.
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
}

  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }

  /**
   * A non-null source limits which rate widget is read. The other fields are always copied, and
   * then the superclass reads its own widgets.
   */
  void getMuiInput(Object source) {
    // Copy widget settings to capture panel.

    adjstate.trigmode = dox_mode.getTheVar().get();
    adjstate.triginput = lst_triggerinput.getTheVar().get();

    adjstate.exposure =
      ((RefDbl) ni_exposure.getTheVar()).get();

    if (source == null || source == ni_framerate)
      adjstate.framerate =
        ((RefDbl) ni_framerate.getTheVar()).get();

    // With a null source both assignments run, so the ni_trigerate value wins.
    if (source == null || source == ni_trigerate)
      adjstate.framerate =((RefDbl) ni_trigerate.getTheVar()).get();

    // Get widget settings from superclass.

    super.getMuiInput(source);
  }

  /**
   * Pushes adjstate and the camera's timing mode into the widgets, which is the reverse of
   * getMuiInput.
   */
  void setMuiInput() {
    // Copy capture panel to widget.

    dox_mode.updateVar(adjstate.trigmode);

    // Both rate widgets receive the one shared framerate value.
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    ni_exposure.updateVar(adjstate.exposure);

    lst_triggerinput.updateVar(adjstate.triginput);

    lst_timingMode.updateVar(((AtmelGrenobleCameliaState) camstate).timingMode);


    // Set for superclass.

    super.setMuiInput();
  }

  /**
   * Derives exposure bounds from camclock and rate bounds from maxfr, then clamps adjstate into
   * them. At 20 MHz, minexposure = 256000/20e6 = 0.0128 ms and maxexposure = 2^16*2^7*256000/20e6
   * ≈ 107374 ms.
   */
  void setMuiConstraints(
    CameraState state,
    Kpxvidstate kpxvidstate) {

//setting constraints for the exposure/framerate/trigger rate
    double minexposure = (256000.)/adjstate.camclock;
    double maxexposure = (((Math.pow(2.,16))*Math.pow(2,7)*256.*1000)/adjstate.camclock);
    double minfr = 0.01;
    double maxfr = adjstate.maxfr;

    ni_exposure.setConstraintsAndFix(
      new MoiConstraintDblTime(
        minexposure,maxexposure));


    ni_framerate.setConstraintsAndFix(
      new MoiConstraintDblFreq(minfr,maxfr));

    ni_trigerate.setConstraintsAndFix(
      new MoiConstraintDblFreq(minfr,maxfr));

// make sure the exposure and frame rate stay within the constraints
  adjstate.exposure = Math.min(
    maxexposure,
    Math.max(minexposure,adjstate.exposure));

// Clamping adjstate as well as the widgets keeps later ratecalc input inside the same range the
// user can enter.
adjstate.framerate=Math.min(
  maxfr,
  Math.max(minfr,adjstate.framerate));

    super.setMuiConstraints(state,kpxvidstate);
  }


  /**
   * Enables widgets by timing mode and trigger input, and reveals the trigger page when any of
   * them becomes newly active.
   */
  void setMuiDisable(CameraState state, Kpxvidstate kpxvidstate) {
    AtmelGrenobleCameliaState state1 = (AtmelGrenobleCameliaState) state;

    // The timing-mode list is enabled only while the control reports its channel open or offline.
    lst_timingMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);


  // Active states before the update, compared afterwards to detect widgets that have just been
  // enabled.
  boolean flag0 = dox_mode.getActive();
  boolean flag1 = ni_framerate.getActive();
  boolean flag2 = ni_exposure.getActive();
  boolean flag3 = lst_triggerinput.getActive();
  boolean flag4 = ni_trigerate.getActive();

  // In Free Run every trigger widget is disabled. Exposure is editable only in Ext. Controlled.
  // Frame rate needs continuous mode with no trigger input, and the retrigger period needs a
  // trigger edge.
  dox_mode.setActive(state1.timingMode!=(IntX.CC(102,112)),0);
  ni_framerate.setActive(state1.timingMode!=(IntX.CC(102,112))&&
    adjstate.trigmode == 'c' && adjstate.triginput ==  'n',0);
  ni_exposure.setActive(state1.timingMode==(IntX.CC(120,99)),0);
  lst_triggerinput.setActive(state1.timingMode!=(IntX.CC(102,112)),0);
  ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-',0);
  flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');

    // The card switch happens only on a false-to-true change, so the user's page choice is left
    // alone while nothing new appears. Any IllegalArgumentException from the switch is ignored.
    if ((!flag0 && dox_mode.getActive()) ||
        (!flag1  && ni_framerate.getActive()) ||
        (!flag2  && ni_exposure.getActive()) ||
        (!flag3  && lst_triggerinput.getActive()) ||
        (!flag4 && ni_trigerate.getActive()))
      try {
        if (card != null && card0 != null) {
          card.setCard("Capt");
          card0.setCard("Trig");
        }
      }
      catch (IllegalArgumentException illarg_exc) {
      }


    super.setMuiDisable(state,kpxvidstate);
  }

  /**
   * Decodes the current board format into binning, trigger mode, exposure, rate and trigger edge,
   * which is the reverse of widgetsToCameraAndFormat.
   */
  void formatToCameraAndWidgets(
    CameraState state,
    Kpxvidstate kpxvidstate) {
    AtmelGrenobleCameliaState state1 = (AtmelGrenobleCameliaState) state;

    // Full sensor size for 8705 and 8706 and for any unlisted submodel.
    int y = 2048;
    int x= 2048;

    switch(submodel) {
      case 8711:
      case 8712:
      case 8713:
      case 8714:
        y = 3500;  x = 2300; break;

    }

// Binning packs the vertical factor in bits 8 to 11 and the horizontal factor in bits 0 to 3. For
// example, submodel 8711 at 1750 rows by 1150 columns matches y/2 and x/2, giving 0x202. A size
// that matches none of the three leaves binning unchanged.
if(kpxvidstate.vidformat.yviddim[1]== y/1&&kpxvidstate.vidformat.xviddim[1]==x/1)
    state1.binning = (0X001<<8)+0X001;

  // Set horizontal/vertical resolutions for each bin-rate.
if(kpxvidstate.vidformat.yviddim[1]== y/2&&kpxvidstate.vidformat.xviddim[1]==x/2)
    state1.binning = (0X002<<8)+0X002;

if(kpxvidstate.vidformat.yviddim[1]== y/4&&kpxvidstate.vidformat.xviddim[1]==x/4)
    state1.binning = (0X004<<8)+0X004;

  // PRINC bit 1 set means continuous; clear means single shot.
  if ((kpxvidstate.xcdxxformat.PRINC & 2) == 0)
      adjstate.trigmode = 's';
  else
     adjstate.trigmode = 'c';


//external trigger
if(state1.timingMode != (IntX.CC(102,112))){
// min is one counter tick. exsync and prin hold the exposure and idle counts, each scaled by 2 to
// the power in PRINC bits 7 to 9. At 20 MHz with a scale of 0, exsync 390 and prin 9179 give
// 390*25.6e-6 ≈ 0.00998 s exposure and about 4.08 frames per second.
double min = 512./adjstate.camclock;

double exposuretime= (kpxvidstate.xcdxxformat.exsync & 0xFFFF)*min * Math.pow(2,(kpxvidstate.xcdxxformat.PRINC&896)>>7);
double fullcycletime= (kpxvidstate.xcdxxformat.prin & 0xFFFF)*min * Math.pow(2,(kpxvidstate.xcdxxformat.PRINC&896)>>7);

adjstate.exposure = exposuretime*1000;
// prin stores only the idle part of the cycle, so the frame period is the sum of the two times.
adjstate.framerate = 1/(exposuretime+fullcycletime);
}

//trigger input edge
switch (kpxvidstate.xcdxxformat.PRINC
  & 0x11) {
  // Bit 0 enables the trigger and bit 4 selects the falling edge; with bit 0 clear, bit 4 is
  // ignored.
  case 0 :
      case 0x10 :
         adjstate.triginput = 'n'; break;
      case 0x01 :
        adjstate.triginput = '+'; break;
      case 0x11 :
        adjstate.triginput = '-'; break;
    }
//end
framemode(kpxvidstate);
    super.formatToCameraAndWidgets(state,kpxvidstate);
  }

  /**
   * Applies camera state to the board format: it sets the image size and clock from binning, then
   * recomputes the counters through ratecalc and the field periodicity through framemode.
   */
  void cameraToFormatAndWidgets(
    CameraState state,
    Kpxvidstate kpxvidstate) {
    AtmelGrenobleCameliaState state1 = (AtmelGrenobleCameliaState) state;

    // Bit 2 is set by default and is cleared just below for Free Run, where the board generates no
    // exposure pulses.
    kpxvidstate.xcdxxformat.PRINC |= 4;

if (state1.timingMode== (IntX.CC(102,112))){
adjstate.trigmode = 's';
adjstate.triginput = 'n';
kpxvidstate.xcdxxformat.PRINC &= ~3;//clear bits 0 and 1
kpxvidstate.xcdxxformat.PRINC &= ~4;//clear bit 2
}

// The image size is the full size divided by each binning factor. For example, binning 0x202 on
// 8705 gives 1024 by 1024. A zero factor in either nibble throws ArithmeticException, and an
// unlisted submodel keeps its size.
switch(submodel){
  case 8705:
  case 8706:
  kpxvidstate.vidformat.yviddim[1] = 2048 / ((state1.binning & 0XF00) >> 8);
  kpxvidstate.vidformat.xviddim[1] = 2048 / (state1.binning & 0XF);
  break;
  case 8711:
  case 8712:
  case 8713:
  case 8714:
  kpxvidstate.vidformat.yviddim[1] = 3500 / ((state1.binning & 0XF00) >> 8);
  kpxvidstate.vidformat.xviddim[1] = 2300 / (state1.binning & 0XF);
  break;
  }
// The vertical factor alone picks the camera clock and the minimum idle time fval in seconds. Any
// factor other than 1, 2 or 4 leaves both unchanged.
switch(state1.binning & 0XF00){
case 0X100:
adjstate.fval = 0.235;
adjstate.camclock = 20.E6;
break;
case 0X200:
adjstate.fval = 0.125;
adjstate.camclock = 10.E6;
break;
case 0X400:
adjstate.fval = 0.07;
adjstate.camclock = 5.E6;
break;
}



    // Set capture panel from camera state.

   ratecalc(state,kpxvidstate);
   framemode(kpxvidstate);
   super.cameraToFormatAndWidgets(state,kpxvidstate);
  }

  /**
   * Rebuilds PRINC from adjstate: bit 1 for continuous mode, bits 0 and 4 for the trigger edge,
   * and bit 2 plus the scale and counters through ratecalc.
   */
  void widgetsToCameraAndFormat(
    CameraState state,
    Kpxvidstate kpxvidstate,
    Object source
    ) {




    AtmelGrenobleCameliaState state1 = (AtmelGrenobleCameliaState) state;
    // PRINC is rebuilt from zero so bits from an earlier setting cannot persist. Bit 2 is set
    // by ratecalc, only outside Free Run.
    kpxvidstate.xcdxxformat.PRINC = 0;
    kpxvidstate.xcdxxformat.EXSYNC = 0;

    if(adjstate.triginput != 'n')
     adjstate.trigmode = 'c';//force trigger mode to cont. if trigger!=none

//mode
if(adjstate.trigmode == 'c')
    kpxvidstate.xcdxxformat.PRINC |= 2;


//end

double exposuretime = 1;
double fullcycletime = 1;
int scaleexp = 0;

// After an exposure edit, ratecalc limits the idle time to its fval minimum, so the resulting rate
// is the fastest that exposure allows.
if(source == ni_exposure)
               adjstate.framerate = adjstate.maxfr;//capture with max possible framerate for the exposure set

ratecalc(state,kpxvidstate);
//trigger edge
    switch(adjstate.triginput) {
      // Falling edge sets bits 0 and 4, rising edge sets bit 0 only, and none clears bit 0.
      case '-' :
      kpxvidstate.xcdxxformat.PRINC |= 1;
      kpxvidstate.xcdxxformat.PRINC |= 0x10;
      break;
      case '+' :
      kpxvidstate.xcdxxformat.PRINC |= 1;
      kpxvidstate.xcdxxformat.PRINC &= ~0x10;
      break;
      case 'n' :
      kpxvidstate.xcdxxformat.PRINC &= ~1;
      break;
    }

    // Set camera and frame grabber field mode from
    // capture panel.

    framemode(kpxvidstate);

    // Update camera and widgets from widget options.

    super.widgetsToCameraAndFormat(state,kpxvidstate,source);
  }

  /**
   * Converts the exposure and frame rate into 16-bit tick counts for exsync (exposure) and prin
   * (idle), plus a power-of-two scale in PRINC bits 7 to 9. It then rewrites adjstate.framerate to
   * the rate those counts actually give.
   */
  private void ratecalc(CameraState state,Kpxvidstate kpxvidstate){
    AtmelGrenobleCameliaState state1 = (AtmelGrenobleCameliaState) state;
    // The mask 896 covers bits 7 to 9, so the scale and both counters start from zero before being
    // rebuilt.
    kpxvidstate.xcdxxformat.PRINC &= ~(896);
    kpxvidstate.xcdxxformat.prin &= ~0xFFFF;
    kpxvidstate.xcdxxformat.EXSYNC &= ~0;
    kpxvidstate.xcdxxformat.exsync &= ~0xFFFF;

    double exposuretime = 1;
    double fullcycletime = 1;
    int scaleexp = 0;

// In Free Run this block is skipped: the scale stays 0, both counts are written as 1, and
// framerate is recomputed from the previously stored frametime.
if (state1.timingMode != (IntX.CC(102,112))) {


    kpxvidstate.xcdxxformat.PRINC |= 4;
    adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxfr);

    //by default
    double min = 512./adjstate.camclock; // time unit of the exposure and cycle counters
    // In Ext. Trigger mode the exposure comes from the camera's integrationPeriod in milliseconds
    // instead of the widget.
    double value = adjstate.exposure/1000;

    //if external trigger mode
    if (state1.timingMode==(IntX.CC(120,112)))
    value = state1.integrationPeriod[0]/1000.;

    // Example at 20 MHz with 10 ms exposure and 10 fps: min = 25.6e-6 s, exp ≈ 390.6, and
    // cycletime = 3906.25. fti = 3515.6 is raised to fval/min ≈ 9179.7, so frametime becomes about
    // 0.245 s and the rate about 4.08 fps.
    adjstate.frametime = (1/adjstate.framerate);
    double exp = value/min;

    double cycletime = adjstate.frametime / min;
    double fti = cycletime - exp;
    if (fti < (adjstate.fval/min)) fti =  adjstate.fval/min;
    fti = Math.max(1,fti);
    cycletime = fti+exp;
    adjstate.frametime = cycletime*min ;
    // scale both counts down until they fit in 16 bits
    while(scaleexp <= 7 && ( (int)exp > 65535|| (int) fti > 65535) ){
    exp  = exp/2;
    fti = fti/2;
    scaleexp++;
    }//while
    // After eight halvings the counts are capped at 65535 with scale 7, which keeps the scale
    // within its three bits.
    if(scaleexp >= 8){ exp = Math.min(exp,65535); fti = Math.min(fti,65535); scaleexp = 7;}
    // Each count is at least 4 ticks.
    exp = Math.max(4,exp);
    fti = Math.max(4,fti);
    exposuretime = exp;
    fullcycletime = fti;
 }
 //update framerate after computation
    adjstate.framerate = 1/(adjstate.frametime);
    // Example of scaling: a 2000 ms exposure at 20 MHz gives exp = 78125, which halves once to
    // 39062.5, so the scale is 1 and PRINC gains 0x80.
    kpxvidstate.xcdxxformat.PRINC |= (scaleexp<<7);
    kpxvidstate.xcdxxformat.prin = (short) fullcycletime ;
    kpxvidstate.xcdxxformat.exsync = (short) exposuretime;
}

  /**
   * Field periodicity is 1 whenever bit 2 is clear. With bit 2 set, it is 2 for single-shot
   * triggered capture (bit 0 set, bit 1 clear), 1 for continuous mode, and 4 when neither trigger
   * nor continuous is set.
   */
  private void framemode(Kpxvidstate kpxvidstate) {
    if ((kpxvidstate.xcdxxformat.PRINC & 1) != 0
      && (kpxvidstate.xcdxxformat.PRINC & 2) == 0
        && (kpxvidstate.xcdxxformat.PRINC & 4) != 0)
      kpxvidstate.vidformat.is.fieldperiodicity =
        2;
    else if ((kpxvidstate.xcdxxformat.PRINC & 2) != 0
        && (kpxvidstate.xcdxxformat.PRINC & 4) != 0)
      kpxvidstate.vidformat.is.fieldperiodicity =
              1;
    else
      kpxvidstate.vidformat.is.fieldperiodicity =
        4;
    if ((kpxvidstate.xcdxxformat.PRINC & 4) == 0)
      kpxvidstate.vidformat.is.fieldperiodicity = 1;
  }

  /**
   * A timing-mode change is copied into the control panel's list and handled by that panel alone,
   * then the method returns. Every other widget is read into adjstate before the superclass action
   * runs.
   */
  public void muiAction(Object source, Object detail, Object extra) {
    if (source == lst_timingMode){
        ((AtmelGrenobleCameliaControl)pan_camctrl).lst_timingMode.
        updateVar(lst_timingMode.getTheVar().get());
        ((AtmelGrenobleCameliaControl)pan_camctrl).muiAction(((AtmelGrenobleCameliaControl)pan_camctrl).lst_timingMode,null);
        return;
    }
        if (source instanceof MuiInput)
      getMuiInput(source);
    super.muiAction1(source,detail);
  }
}
