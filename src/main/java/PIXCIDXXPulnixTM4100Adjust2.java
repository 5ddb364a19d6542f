/*
 * Builds a capture-adjustment panel for one imaging-board unit and keeps three views of the setup
 * in step: the widget values in adjstate, the serial-controlled camera state held by the
 * controller panel pan_camctrl, and the board's video format and trigger registers in a
 * Kpxvidstate. formatToCameraAndWidgets reads the board format into adjstate.
 * cameraToFormatAndWidgets applies the camera state to the format. widgetsToCameraAndFormat
 * rebuilds the format from the widgets. All three call ratecalc or framemode, then the superclass,
 * and finish with uploadCameraToFormat, so the camera's serial command bytes travel inside the
 * format. Per-unit state lives in PIXCIDXXPulnixTM4100Parms.keeper: the constructor loads it,
 * working on clones, and dispose writes it back. The nested WhiteBalance2Panel supplies
 * white-balance presets and is built only for camera code 1563.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//----------------------------------------------------------------------------
// Class PIXCIDXXPulnixTM4100Adjust2
// Actually supports more than just Pulnix TM4100...
class PIXCIDXXPulnixTM4100Adjust2 extends XCAPCaptureAdjustPanel
    implements MuiInputee {
  //-----------------------------------------------------------------------
  // Members
  MuiListInput lst_shutterMode;
  /**
   * Value is in milliseconds: ratecalc divides adjstate.exposure by 1000 to get seconds.
   */
  MuiNumInput ni_exposure;
  MuiNumInput ni_framerate;
  /**
   * Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the two
   * at a time.
   */
  MuiNumInput ni_trigerate;
  MuiListInput lst_triggerinput;
  MuiListInput lst_triggermode;
  MuiListInput lst_bits;
  MuiDoxInput dox_mode;
  MuiFlip flp_framerate;
  /**
   * model is the board model given as cameratype and is tested against 14 for the bit-depth limit;
   * submodel is the camera code (1561, 1562 or 1563) that selects the per-camera branches in the
   * format methods.
   */
  int model, submodel;
  /**
   * Also assigned to captadjparms in the constructor, so the superclass field and this one refer
   * to the same object.
   */
  PIXCIDXXPulnixTM4100State adjstate = null;
  PulnixTM4100Control pan_camctrl;
  /**
   * card holds the outer tabs and card0 the capture sub-tabs; setMuiDisable switches both by name
   * when trigger controls become active.
   */
  MuiCard card, card0;
  String camtitle;

  //-----------------------------------------------------------------------
  // Constructor.
  public PIXCIDXXPulnixTM4100Adjust2(//  parent frame, usually the main
                                     MuiFrame parent,
                                     //  Kpxlib
                                     Kpxlib kpxlib,
                                     //  Video image or null if none
                                     VideoImageObj videoimageobj,
                                     //  Video image handler
                                     ImageVorkerVideo videoimagevw,
                                     //  Bit flags
                                     //  1 = reset to defaults
                                     //  4 = reset rs232 parms to defaults
                                     int flags,
                                     //  board model
                                     int cameratype,
                                     //  camera specific type
                                     //  (1561 TM4100, 1562 TM6740, 1563 TMC4100)
                                     int cameramodel,
                                     //  single camera title
                                     String camtitle) {
    super (parent,kpxlib,videoimageobj,videoimagevw,true,flags);
    this.camtitle = camtitle;
    submodel = cameramodel;
    // The keeper arrays are indexed by unit ID, so each unit keeps its own camera, adjust and
    // serial state. Flag bit 0x1 discards saved camera and adjust state, and bit 0x4 discards the
    // three serial parameter sets; a null slot is filled with defaults either way. The panel then
    // works on clones, and the keeper entries are rewritten in dispose.
    model = cameratype;
    //  get default camera state
    if ((flags & 0x1) != 0 || PIXCIDXXPulnixTM4100Parms.keeper.camstate [getUnitID()] == null)
      PIXCIDXXPulnixTM4100Parms.keeper.camstate [getUnitID()] = new PulnixTM4100State ();
    //  get saved adjust state, make our own copy
    if ((flags & 0x1) != 0 || PIXCIDXXPulnixTM4100Parms.keeper.adjstate [getUnitID()] == null)
      captadjparms = adjstate = new PIXCIDXXPulnixTM4100State ();
    else captadjparms = adjstate =
        (PIXCIDXXPulnixTM4100State) PIXCIDXXPulnixTM4100Parms.keeper.adjstate [getUnitID()].clone();
    //  get default rs232 parms
    if ((flags & 0x4) != 0 || PIXCIDXXPulnixTM4100Parms.keeper.rs232parm [getUnitID()] == null)
      PIXCIDXXPulnixTM4100Parms.keeper.rs232parm [getUnitID()] = (new RS232SerialControlParms ());
    //  get default camlink standardized parms
    if ((flags & 0x4) != 0 || PIXCIDXXPulnixTM4100Parms.keeper.camlinkparm [getUnitID()] == null)
      PIXCIDXXPulnixTM4100Parms.keeper.camlinkparm [getUnitID()] =
          (new KxclibCamLinkSerialControlParms (videoimageobj != null));
    // Three serial parameter sets are kept side by side. The controller gets the COM-port set when
    // there is no video image object and the board's Camera Link set otherwise, and dispose writes
    // back whichever slot matches the controller's parameters by class.
    if ((flags & 0x4) != 0 || PIXCIDXXPulnixTM4100Parms.keeper.clserparm [getUnitID()] == null)
      PIXCIDXXPulnixTM4100Parms.keeper.clserparm [getUnitID()] = new CamLinkCOMSerialControlParms ("EPX",8);
    //  our camera state
    camstate = (PulnixTM4100State) PIXCIDXXPulnixTM4100Parms.keeper.camstate [getUnitID()].clone ();
    //  controller panel
    camctrl = (pan_camctrl = new PulnixTM4100Control (this,
                                                      (PulnixTM4100State) camstate,
                                                      (videoimageobj == null)?
                                                          PIXCIDXXPulnixTM4100Parms.keeper.clserparm [getUnitID()]:
                                                          PIXCIDXXPulnixTM4100Parms.keeper.camlinkparm [getUnitID()],
                                                      //  camera title
                                                      camtitle,
                                                      //  camera name
                                                      cameraName (cameramodel),
                                                      //  serial controller
                                                      (videoimageobj == null)? new CamLinkCOMSerialControl ("EPX",8):
                                                          new KxclibCamLinkSerialControl (kpxlib,getUnitID ()),
                                                      //  out of band lines
                                                      "",
                                                      (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));
    //  frases for this class
    MoiFrases fs = new MoiFrases (getClass ());
    //  frame rate
    switch (cameramodel) {
      // Initial frame-rate ceiling per camera code, used for the rate constraints built below;
      // cameraToFormatAndWidgets later refines it from the scan mode or the controller. Codes
      // other than these three keep the value the adjust state was created or cloned with.
      case 1561:
      case 1563:
        adjstate.maxframerate = 20.;
        break;
      case 1562:
        adjstate.maxframerate = 200.;
        break;
      default:
        break;
    }
    //  bits per pixel
    lst_bits = new MuiListInput (this, new RefIntVar (adjstate.bits), fs, "Bit Depth",
                                 MuiStyle1.intWidth, true, 32);
    // Item values are the bit counts themselves, so adjstate.bits can be written straight into
    // pixbits by the format methods.
    lst_bits.addItem (fs, "8 Bits", 8);
    lst_bits.addItem (fs, "10 Bits", 10);
    lst_bits.fixVar ();
    lst_bits.setTip (fs, "Select capture of fewer bits. This selection interacts w. the camera's Gamma selection!");
    //  camera shutter mode, mirrors the camera controller's selection
    lst_shutterMode = new MuiListInput (this,
                                        new RefIntVar (((PulnixTM4100State) camstate).shutterMode), fs,
                                        // label
                                        "Camera Shutter Mode",
                                        MuiStyle1.intWidth,
                                        true,
                                        32);
    // Each item's value is the character code of its letter, the same values the camera state's
    // shutterMode holds and that setMuiDisable and the format methods compare against.
    lst_shutterMode.addItem (fs, "Direct Shutter", (int) 'D');
    lst_shutterMode.addItem (fs, "Manual Shutter", (int) 'M');
    lst_shutterMode.addItem (fs, "Async Shutter", (int) 'A');
    lst_shutterMode.addItem (fs, "Pulse Width", (int) 'P');
    lst_shutterMode.fixVar ();
    lst_shutterMode.setTip (fs, "Camera's operating mode; a duplicate of the Shutter Mode"+
                            " control for convenience. See the Pulnix camera's manual for more information.");

    //  trigger mode
    lst_triggermode = new MuiListInput (this, new RefIntVar (adjstate.videomode), fs, "Trigger Mode",
                                        MuiStyle1.intWidth, true, 32);
    // Values 'n', 'a' and 'i' match what formatToCameraAndWidgets decodes from PRINC bits 0x8 and
    // 0x4000. setMuiDisable keeps this list inactive, and it is laid out only when the condition
    // tested in the trigger box holds.
    lst_triggermode.addItem (fs, "Normal", (int) 'n');
    lst_triggermode.addItem (fs, "Asynchronous", (int) 'a');
    lst_triggermode.addItem (fs, "Integrating", (int) 'i');
    lst_triggermode.fixVar ();
    //  dox_mode
    dox_mode = new MuiDoxInput (this, new RefIntVar (adjstate.trigmode), -1, true,
                                131072);
    // 's' and 'c' correspond to PRINC bit 0x2 clear and set in widgetsToCameraAndFormat and
    // formatToCameraAndWidgets.
    dox_mode.add (fs, "Single Shot", 's', true);
    dox_mode.add (fs, "Continuous", 'c', true);
    dox_mode.fixVar ();
    dox_mode.setTip (fs, "In camera modes where initiation of each exposure is controlled"+
                     " externally (to the camera), whether the imaging board is to continuously"+
                     " generate periodic exposure pulses.");
    //  trigger input
    lst_triggerinput = new MuiListInput (this, new RefIntVar (adjstate.triginput), fs, "Trigger Input",
                                         MuiStyle1.intWidth, true, 32);
    // Values are the characters 'n', '+' and '-'; widgetsToCameraAndFormat switches on their codes
    // 110, 43 and 45 to set PRINC bits 0x1 and 0x10.
    lst_triggerinput.addItem (fs, "None", (int) 'n');
    lst_triggerinput.addItem (fs, "Rising Edge", (int) '+');
    lst_triggerinput.addItem (fs, "Falling Edge", (int) '-');
    lst_triggerinput.fixVar ();
    lst_triggerinput.setTip (fs, "In camera modes where initiation of each exposure is controlled"+
                             " externally (to the camera), how each single exposure is to be triggered:"+
                             " By clicking Snap (no external trigger),"+
                             " the rising edge of an external trigger,"+
                             " or the falling edge of an external trigger.");
    //  exposure
    ni_exposure = new MuiNumInput (this, fs, "Controlled Exposure",
                                   null, new RefDblVar (adjstate.exposure),
                                   new MoiConstraintDblTime (0.03279763857002296,
                                                             Math.pow (2,16) * Math.pow (2,7) * 1. / 30.49),
                                   new MoiStrDblTime (102,3,MuiStyle1.intWidth,7,2,2),
                                   new MoiIncDecDbl (1.), MuiStyle1.intWidth, -1069481952);
    // setConstraints later installs bounds derived from pixcistep in place of the constraint given
    // at construction.
    ni_exposure.setTip (fs, "In camera modes where the duration of each exposure is controlled"+
                        " externally (to the camera) and by the imaging board, the duration of"+
                        " the exposure pulses.");
    //  framerate
    ni_framerate = new MuiNumInput (this, fs, "Controlled Frame Rate",
                                    null, new RefDblVar (adjstate.framerate),
                                    new MoiConstraintDblFreq (.005,adjstate.maxframerate),
                                    new MoiStrDblFreq (102,3,MuiStyle1.intWidth,786438,262144,262144),
                                    new MoiIncDecDbl (1.), MuiStyle1.intWidth, -1069481952);
    // The upper bound comes from maxframerate as left by the camera-code switch above.
    ni_framerate.setTip (fs, "In camera modes where the initiation of each exposure is"+
                         " controlled externally (to the camera) and where the imaging board"+
                         " is generating periodic exposure pulses, the period, or rate,"+
                         " of the exposure pulses.");
    //  triggered min rate
    ni_trigerate = new MuiNumInput (this, fs, "Min. Retrigger Period",
                                    null, new RefDblVar (adjstate.framerate),
                                    new MoiConstraintDblFreq (.005,adjstate.maxframerate),
                                    new MoiStrDblFreq (102,3,MuiStyle1.intWidth,786528,64,262144),
                                    new MoiIncDecDbl (.1), MuiStyle1.intWidth, -1069481952);
    // Same value as ni_framerate but with a finer 0.1 step; it is shown instead of ni_framerate
    // when an edge trigger is selected.
    ni_trigerate.setTip (fs, "The minimum period after application of one trigger during which "+
                         "any additional triggers are ignored.");
    // Only camera code 1563 gets the white-balance panel and the Bayer widgets; the layout below
    // adds each of these only when it is non-null, and the "Color" tab only when the white-balance
    // panel exists.
    if (cameramodel == 1563) {
      //  Color WhiteBalance panel
      pan_whitebalance2 = (new PIXCIDXXPulnixTM4100Adjust2.WhiteBalance2Panel
                           (this,pan_camctrl,kpxlib,videoimageobj,videoimagevw,PIXCIDXXPulnixTM4100Parms.keeper.wbparm [getUnitID ()],
                            //  options
                            513));
      //  Bayer controls
      //- sharpen global knob
      addBayerSharpenWidget (fs);
      //- alg selector
      addBayerAlgWidget (fs);
      //- pixel phase
      addBayerPhaseWidget (fs, false);
    }
    //  Flips: 102 = frame rate, 116 = retrigger period
    flp_framerate = new MuiFlip ();
    flp_framerate.addFlip (102,ni_framerate);
    flp_framerate.addFlip (116,ni_trigerate);
    //  Get all (panel) input into internal representation
    getMuiInput (null);
    //  Set all (panel) disablement based on input
    setMuiDisable (camstate);
    //  Trigger Box
    MuiBoxN triggerbox = new MuiBoxN (fs, "Trigger", new GridBagLayout (),
                                      3407872);
    AwtX.gridBagAdd (triggerbox, 0,-1, 1,1, GridBagConstraints.EAST, lst_shutterMode);
    // Add exposure before framerate
    AwtX.gridBagAdd (triggerbox, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure);
    // flp_framerate fills one row and shows either the frame-rate or the retrigger-period input,
    // as picked in setMuiDisable.
    AwtX.gridBagAdd (triggerbox, 0,-1, 1,1, GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd (triggerbox, 0,-1, 1,1, GridBagConstraints.EAST, lst_triggerinput);
    // The trigger-mode list is laid out only under this condition; setMuiDisable keeps it inactive
    // either way.
    if (XXAP.okObscureEPIX ())
      AwtX.gridBagAdd (triggerbox, 0,-1, 1,1, GridBagConstraints.EAST, lst_triggermode);
    AwtX.gridBagAdd (triggerbox, 0,-1, 1,1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));
    //  Resolution Box
    MuiBoxN resolutionbox = new MuiBoxN (fs, "Resolution", new GridBagLayout (),
                                         3407872);
    AwtX.gridBagAdd (resolutionbox, 0,-1, 1,1, GridBagConstraints.EAST, lst_bits);
    // The Bayer widgets exist only after the model-1563 branch above, hence the null checks.
    if (ni_sharpen != null)
      AwtX.gridBagAdd (resolutionbox, 0,-1, 1,1, GridBagConstraints.EAST, ni_sharpen);
    if (lst_bayeralg != null)
      AwtX.gridBagAdd (resolutionbox, 0,-1, 1,1, GridBagConstraints.EAST, lst_bayeralg);
    if (lst_bayerphase != null)
      AwtX.gridBagAdd (resolutionbox, 0,-1, 1,1, GridBagConstraints.EAST, lst_bayerphase);
    AwtX.gridBagAdd (resolutionbox, 0,-1, 1,1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                     btn_aoiall, MuiStyle.getScaledVerticalInsets ());
    AwtX.gridBagAdd (resolutionbox, 0,-1, 1,1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                     btn_aoisub);
    //  card
    card0 = new MuiCard (393216);
    //  add cards to card
    card0.addCard (fs, "Buf", "Capt Buf", box_bufs);
    card0.addCard (fs, "Res", "Capt Res", resolutionbox);
    // The name "Trig" must match the setCard call in setMuiDisable, which raises this card when
    // trigger controls become active; renaming it there or here breaks that.
    card0.addCard (fs, "Trig", "Capt Trig", triggerbox);
    //  card
    card = new MuiCard (1310720);
    //  add cards to card
    card.addCard (fs,"Capt",
                  new MuiBox1 (fs, "Capture",
                               new MuiBorderPanel (null, //  north
                                                   null, //  south
                                                   card0, //  center
                                                   null, //  east
                                                   box_live)));
    // The outer tab name "Capt" is likewise used by setMuiDisable.
    card.addCard (fs, "Preset", pan_saved);
    if (pan_whitebalance2 != null)
      card.addCard (fs, "Color",
                    new MuiBox1 (fs, "Color & White Balance",
                                 this.pan_whitebalance2));
    //  arrange for preferred resizing
    this.swingSetLayout (new BorderLayout ());
    // The outer box is titled with the board name when no video image object exists, otherwise
    // with the model name of the unit's configured board.
    this.swingAdd ("Center",
                   new MuiBox1 (videoimageobj==null?
                       kpxlib.getBoardName ():
                       kpxlib.modelName
                       (kpxlib.getConfModel (videoimageobj.getUnitID ()), true),
                       card));
    this.swingAdd ("East",
                   new MuiBox1 (camtitle,pan_camctrl));
    this.pack ();
    this.setVisible (true);
    //  keep setHooks last, to ensure all controls
    //  are entered before it is called ...
    super.setHooks ();
  }

  //-----------------------------------------------------------------------
  // dispose
  public void dispose()
  {
    //  get camera state
    if (pan_camctrl != null)
    {
      //  save camera state before subcomponents die
      try
      { PIXCIDXXPulnixTM4100Parms.keeper.camstate [getUnitID ()] = (PulnixTM4100State) pan_camctrl.getCameraState (); }
      catch (ClassCastException e) {};
      //  remember line settings
      if (pan_camctrl.getRS232Parms ().getClass ().getName ()
          .equals (PIXCIDXXPulnixTM4100Parms.keeper.rs232parm [getUnitID ()].getClass ().getName ()))
        PIXCIDXXPulnixTM4100Parms.keeper.rs232parm [getUnitID ()] =
            (RS232SerialControlParms)(pan_camctrl.getRS232Parms ());
      // Each of the three serial slots is overwritten only when the controller's current parameter
      // object has the same runtime class name as that slot's, so the cast always matches and the
      // other two slots keep their saved values.
      if (pan_camctrl.getRS232Parms ().getClass ().getName ()
          .equals (PIXCIDXXPulnixTM4100Parms.keeper.camlinkparm [getUnitID ()].getClass ().getName ()))
        PIXCIDXXPulnixTM4100Parms.keeper.camlinkparm [getUnitID ()] =
            (KxclibCamLinkSerialControlParms)(pan_camctrl.getRS232Parms ());
      if (pan_camctrl.getRS232Parms ().getClass ().getName ()
          .equals (PIXCIDXXPulnixTM4100Parms.keeper.clserparm [getUnitID ()].getClass ().getName ()))
        PIXCIDXXPulnixTM4100Parms.keeper.clserparm [getUnitID ()] =
            (CamLinkCOMSerialControlParms)(pan_camctrl.getRS232Parms ());
      //  save
      PIXCIDXXPulnixTM4100Parms.keeper.adjstate [getUnitID ()] = (PIXCIDXXPulnixTM4100State) adjstate.clone();
    }
    // dispose self and subcomponents
    if (pan_camctrl != null) pan_camctrl.dispose();
    // White-balance parameters come from the white-balance panel, not pan_camctrl, and are saved
    // after the controller is disposed but before the superclass.
    if (pan_whitebalance2 != null)
      PIXCIDXXPulnixTM4100Parms.keeper.wbparm [getUnitID ()] = pan_whitebalance2.getParmsCopy ();
    // dispose superclass
    super.dispose();
  }

  //-----------------------------------------------------------------------
  // documentation copied from XCAPCaptureAdjustPanel ()
  public static int getAdjustPanelType()
  {
    // Being static, it reports the panel type without needing an instance.
    return TYPECAMERACUSTOM;
  }

  //-----------------------------------------------------------------------
  // documentation copied from MuiInputee ()
  void getMuiInput (Object source) {
    //  Get all local MuiInputee input into internal representation
    adjstate.bits = lst_bits.getTheVar ().get ();
    // Exposure and rate inputs hold RefDbl values, hence the cast; the list and dox inputs return
    // ints.
    adjstate.exposure = ((RefDbl)ni_exposure.getTheVar ()).get ();
    adjstate.triginput = lst_triggerinput.getTheVar ().get ();
    adjstate.videomode = lst_triggermode.getTheVar ().get ();
    adjstate.trigmode = dox_mode.getTheVar ().get ();
    // Both rate inputs write adjstate.framerate. With a specific source only that input's value is
    // taken; with a null source both are read, so the retrigger input's value, read second, is
    // what remains.
    if (source == null || source == ni_framerate)
      adjstate.framerate = ((RefDbl)ni_framerate.getTheVar ()).get ();
    if (source == null || source == ni_trigerate)
      adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar ()).get ();
    super.getMuiInput (source);
  }
  /**
   * Inverse of getMuiInput: pushes adjstate and the camera's shutter mode back into the widgets,
   * with both rate inputs receiving the same framerate value.
   */
  void setMuiInput () {
    //  Set all local MuiInputee input from internal representation
    lst_bits.updateVar (adjstate.bits);
    ni_exposure.updateVar (adjstate.exposure);
    ni_framerate.updateVar (adjstate.framerate);
    ni_trigerate.updateVar (adjstate.framerate);
    lst_triggerinput.updateVar (adjstate.triginput);
    lst_triggermode.updateVar (adjstate.videomode);
    dox_mode.updateVar (adjstate.trigmode);
    lst_shutterMode.updateVar (((PulnixTM4100State) camstate).shutterMode);
    super.setMuiInput ();
  }
  void setConstraints (CameraState camstate, Kpxvidstate imagestate) {
    PulnixTM4100State tcs = (PulnixTM4100State) camstate;
    //  Set all local (panel) constraints.
    double mintime = 2000 * adjstate.pixcistep;
    double maxtime = Math.pow(2,16) * Math.pow(2,7) * 1000 * adjstate.pixcistep;
    double minfps = .005;
    double maxfps = adjstate.maxframerate;
    ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (mintime,maxtime));
    ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq (minfps,maxfps));
    ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq (minfps,maxfps));
    // adjstate is clamped to the same bounds so later ratecalc runs start from in-range values;
    // e.g. with the bounds above an exposure of 0.001 ms becomes 0.002 ms.
    adjstate.exposure = Math.min (maxtime,Math.max (mintime,adjstate.exposure));
    adjstate.framerate = Math.min (maxfps,Math.max (minfps,adjstate.framerate));
  }
  //  Set all local (panel) disablement.
  //  Shutter modes: 'D' direct, 'M' manual, 'A' async, 'P' pulse width.
  void setMuiDisable (CameraState cs,Kpxvidstate ks) {
    PulnixTM4100State tcs = (PulnixTM4100State) cs;
    //  bits are always active
    lst_bits.setActive (true,0);
    // Shutter mode is editable only while the controller's channel is open or the panel is
    // offline; bit depth is never disabled.
    lst_shutterMode.setActive (pan_camctrl.isChannelOpenOrOffline (),0);
    //  remember prior activation
    boolean wasTriggerinputActive = lst_triggerinput.getActive ();
    boolean wasFramerateActive = ni_framerate.getActive ();
    boolean wasExposureActive = ni_exposure.getActive ();
    boolean wasModeActive = dox_mode.getActive ();
    boolean wasTrigerateActive = ni_trigerate.getActive ();
    boolean channelOpenOrOffline = pan_camctrl.isChannelOpenOrOffline ();
    lst_triggerinput.setActive (channelOpenOrOffline
                                && tcs.shutterMode != 'D'
                                && tcs.shutterMode != 'M',0);
    // Frame rate is editable only when the board itself generates periodic pulses: no trigger
    // input and continuous mode, with a shutter mode other than 'D' or 'M'.
    ni_framerate.setActive (channelOpenOrOffline
                            && tcs.shutterMode != 'D'
                            && tcs.shutterMode != 'M'
                            && adjstate.triginput == 'n' && adjstate.trigmode == 'c',0);
    //  exposure is only controlled in pulse width mode
    ni_exposure.setActive (channelOpenOrOffline
                           && tcs.shutterMode == 'P',0);
    dox_mode.setActive (channelOpenOrOffline
                        && tcs.shutterMode != 'D'
                        && tcs.shutterMode != 'M',0);
    // Always inactive; its value comes from the board format and the shutter mode instead.
    lst_triggermode.setActive (false,0);
    //  rate array
    ni_trigerate.setActive (adjstate.triginput == '+' || adjstate.triginput == '-',0);
    // Flip 116 is shown for '+' or '-' and 102 otherwise, so the visible rate input is always the
    // one the trigger setting makes relevant.
    flp_framerate.setFlip (((adjstate.triginput != '+' && adjstate.triginput != '-')?
	  102: 116));
    //  if any of the above are newly activated, pop open the relevant card
    if (	(!wasTriggerinputActive && lst_triggerinput.getActive ())
             || (!wasFramerateActive && ni_framerate.getActive ())
             || (!wasExposureActive && ni_exposure.getActive ())
             || (!wasModeActive && dox_mode.getActive ())
             || (!wasTrigerateActive && ni_trigerate.getActive ())
        ) try {
      // The constructor requests disablement before the cards are built, so this check covers any
      // call made before card and card0 are assigned.
      if (this.card != null && this.card0 != null) {
        //  pull up list of triggers
        this.card.setCard ("Capt");
        // An IllegalArgumentException from setCard is caught and ignored, leaving the current tab
        // shown.
        this.card0.setCard("Trig");
      }
    } catch (IllegalArgumentException e) {}
    super.setMuiDisable (cs,ks);
  }
  //-----------------------------------------------------------------------
  // documentation copied from XCAPCaptureAdjustPanel ()
  void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate imagestate)
  {
    // Decodes the board format back into adjstate: PRINC bit 0x2 gives single or continuous, and
    // bit 0x8 gives normal or asynchronous mode.
    PulnixTM4100State tcs = (PulnixTM4100State) camstate;
    //  single shot or continuous
    if ((imagestate.xcdxxformat.PRINC & 0x2) == 0)
      adjstate.trigmode = 's';
    else adjstate.trigmode = 'c';
    //  trigger mode
    if ((imagestate.xcdxxformat.PRINC & 0x8) == 0)
      adjstate.videomode = (int) 'a';
    else
      adjstate.videomode = (int) 'n';
    // Bit 0x4000 overrides the 0x8 decoding, so integrating mode wins whenever it is set.
    if ((imagestate.xcdxxformat.PRINC & 0x4000) != 0)
      adjstate.videomode = (int) 'i';
    //  exposure and frame period from board counters
    int exsync = imagestate.xcdxxformat.exsync & 0xFFFF;
    // exsync and prin are shorts; masking with 0xFFFF reads them as unsigned 0..65535. PRINC bits
    // 7-9 give the prescaler shift that ratecalc stored.
    int prin = imagestate.xcdxxformat.prin & 0xFFFF;
    int prinshift = (imagestate.xcdxxformat.PRINC & 0x380) >> 7;
    // Frame period is the exposure count plus the spacing count, each scaled by pixcistep and
    // 2^shift. For example exsync 78, prin 65535, shift 7 and pixcistep 0.000001 s give (78 +
    // 65535) * 128 * 0.000001 = 8.40 s, so framerate is about 0.119 Hz.
    double imageexposure = exsync * adjstate.pixcistep * Math.pow(2,prinshift);
    double imageprin = prin * adjstate.pixcistep * Math.pow(2,prinshift);
    adjstate.framerate = 1. / (imageexposure + imageprin);
    // Starting exposure of one camera clock in milliseconds; the lines below replace it depending
    // on the shutter mode.
    adjstate.exposure = 1000. / adjstate.camclock * (1);
    //  exposure from camera shutter speed
    if (((PulnixTM4100State)camstate).shutterMode == 'A'
        || ((PulnixTM4100State)camstate).shutterMode == 'D'
        || ((PulnixTM4100State)camstate).shutterMode == 'M')
      if (shutterSpeed (tcs) != 0)
        adjstate.exposure = 1000. / shutterSpeed (tcs);
    // In pulse-width mode the board's exposure counter sets the exposure, converted from seconds
    // to milliseconds.
    if (((PulnixTM4100State)camstate).shutterMode == 'P')
      adjstate.exposure = imageexposure * 1000.;
    //  integrating mode without camera shutter speed
    if ((imagestate.xcdxxformat.PRINC & 0x4000) != 0
        && shutterSpeed (tcs) == 0)
      adjstate.exposure = imageexposure * 1000.;
    //  trigger input
    switch (imagestate.xcdxxformat.PRINC & 0x11) {
      //  no external trigger
      case 0:
      case 0x10:
        // PRINC bit 0x1 enables the external trigger and bit 0x10 picks the falling edge; with 0x1
        // clear, the 0x10 bit alone still means no trigger.
        adjstate.triginput = (int) 'n';
        break;
      //  edge rising
      case 0x01:
        adjstate.triginput = (int) '+';
        break;
      //  edge falling
      case 0x11:
        adjstate.triginput = (int) '-';
        break;
      default:
        break; }
    //  framemode
    framemode (imagestate);
    //  conversion base still needed, for now
    super.formatToCameraAndWidgets (camstate,imagestate);
    //  get camera state
    uploadCameraToFormat (camstate,imagestate);
  }

  // documentation copied from XCAPCaptureAdjustPanel ()
  void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate imagestate)
  {
    PulnixTM4100State tcs = (PulnixTM4100State) camstate;
    // Defaults used when the scan mode matches none of the listed values.
    int xviddim = 640, yviddim = 480;
    //  TM6740
    if (submodel == 1562) {
      // For camera code 1562 an 'A' shutter mode is changed to 'P' in the camera state itself, not
      // only in the widgets.
      if (tcs.shutterMode == 'A')
        tcs.shutterMode = 'P';
      //  capture depth
      adjstate.bits = tcs.bitdepth;
      //  scanMode
      switch (tcs.scanMode) {
        // scanMode holds the product of width and height; e.g. 640 * 160 = 102400 selects 640 by
        // 160.
        case 224 * 160:
          xviddim = 224;
          yviddim = 160;
          break;
        case 640 * 160:
          xviddim = 640;
          yviddim = 160;
          break;
        case 224 * 480:
          xviddim = 224;
          yviddim = 480;
          break;
        case 640 * 480:
          xviddim = 640;
          yviddim = 480;
          break;
        default:
          break; }
      //  binning, complicates all other settings
      imagestate.vidformat.yviddim [1] = yviddim / ((tcs.binning & 0x000F)
                                                     >> 0);
      // Binning divides the sensor size: its low nibble divides the height and bits 8-11 divide
      // the width, so binning 0x0202 on 640 by 480 gives 320 by 240.
      imagestate.vidformat.xviddim [1] = xviddim / ((tcs.binning & 0x0F00)
                                                     >> 8);
      imagestate.vidformat.pixelwidth [0] = (imagestate.vidformat.pixelwidth
                                             [1] = 1);
      imagestate.vidformat.pixelheight [0] = (imagestate.vidformat.pixelheight
                                              [1] = 1);
      // Index 0 pixel width and height end up holding the binning factors, while index 1 stays 1.
      imagestate.vidformat.pixelheight [0] = (tcs.binning & 0x000F)
                                              >> 0;
      imagestate.vidformat.pixelwidth [0] = (tcs.binning & 0x0F00)
                                             >> 8;
      //  frame rate
      adjstate.maxframerate = pan_camctrl.infoFrameRate (tcs);
    }
    //  TM4100, TMC4100
    if (submodel == 1561 || submodel == 1563) {
      // Camera codes 1561 and 1563 take the height from the scan mode, which also sets the
      // frame-rate ceiling; a shorter scan allows a higher rate, from 14 at 2048 lines to 79 at
      // 250.
      switch (tcs.scanMode) {
        case 250:
          imagestate.vidformat.yviddim [1] = 250;
          adjstate.maxframerate = 79.;
          break;
        case 500:
          imagestate.vidformat.yviddim [1] = 500;
          adjstate.maxframerate = 49.;
          break;
        case 1000:
          imagestate.vidformat.yviddim [1] = 1000;
          adjstate.maxframerate = 27.;
          break;
        case 2048:
          imagestate.vidformat.yviddim [1] = 2048;
          adjstate.maxframerate = 14.;
          break;
        default:
          break; }
    }
    //  model 14 is limited to 8 bits
    if (this.model == 14 && adjstate.bits == 10) adjstate.bits = 8;
    // Both pixbits entries carry the same depth.
    imagestate.vidformat.dat.pixbits [0][0][0] = adjstate.bits;
    imagestate.vidformat.dat.pixbits [0][0][1] = adjstate.bits;
    // Depths above 8 need two bytes per pixel in memory, and xviddim[3] and xdatdim[3] switch
    // between 2 and 4 along with it.
    if (adjstate.bits > 8) {
      imagestate.vidformat.dat.pixmems [0] = 2;
      imagestate.vidformat.xviddim [3] = 2;
      imagestate.vidformat.xdatdim [3] = 2;
    } else {
      imagestate.vidformat.dat.pixmems [0] = 1;
      imagestate.vidformat.xviddim [3] = 4;
      imagestate.vidformat.xdatdim [3] = 4;
    }
    imagestate.xcdxxformat.EXSYNC |= 0x2;
    //  update controls for shutter mode changes
    if (tcs.shutterMode == 'D' || tcs.shutterMode == 'M') {
      // Direct and manual shutter modes let the camera time itself: normal video mode with PRINC
      // 0x8 set, no trigger input, single shot, and bits 0x1 and 0x2 cleared.
      adjstate.videomode = (int) 'n';
      imagestate.xcdxxformat.PRINC |= 0x8;
      adjstate.triginput = (int) 'n';
      adjstate.trigmode = (int) 's';
      imagestate.xcdxxformat.PRINC &= ~ 0x3;
    }
    // Bit 0x4 is set in every case, as in widgetsToCameraAndFormat.
    imagestate.xcdxxformat.PRINC |= 0x4;
    if (tcs.shutterMode == 'A' || tcs.shutterMode == 'P') {
      // Async and pulse-width modes need board-driven exposure, so asynchronous video mode is set
      // and PRINC 0x8 is cleared.
      adjstate.videomode = 'a';
      imagestate.xcdxxformat.PRINC &= ~ 0x8;
    }
    if (adjstate.videomode == (int) 'i' && shutterSpeed (tcs) != 0) {
      adjstate.videomode = (int) 'n';
    }
    //  exposure from camera shutter speed
    if (tcs.shutterMode == 'A'
        || tcs.shutterMode == 'D'
        || tcs.shutterMode == 'M') {
      if (shutterSpeed (tcs) != 0) {
        adjstate.exposure = 1000. / shutterSpeed (tcs);
      }
    }
    //  rate
    ratecalc (camstate,imagestate);
    //  framemode
    framemode (imagestate);
    //  conversion base still needed, for now
    super.cameraToFormatAndWidgets (camstate,imagestate);
    //  get camera state
    uploadCameraToFormat (camstate,imagestate);
  }

  // documentation copied from XCAPCaptureAdjustPanel ()
  void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate imagestate, Object source)
  {
    PulnixTM4100State tcs = (PulnixTM4100State) camstate;
    // PRINC and EXSYNC are rebuilt from zero on each call, so every bit set below comes from the
    // current widget values and none carries over from the previous format.
    imagestate.xcdxxformat.PRINC = 0;
    imagestate.xcdxxformat.EXSYNC = 0;
    imagestate.xcdxxformat.PRINC |= 0x4;
    // data format
    tcs.dataOutputOrder = 'C';
    //  model 14 is limited to 8 bits
    if (this.model == 14 && adjstate.bits == 10) adjstate.bits = 8;
    imagestate.vidformat.dat.pixbits [0][0][0] = adjstate.bits;
    imagestate.vidformat.dat.pixbits [0][0][1] = adjstate.bits;
    if (adjstate.bits > 8) {
      imagestate.vidformat.dat.pixmems [0] = 2;
      imagestate.vidformat.xviddim [3] = 2;
      imagestate.vidformat.xdatdim [3] = 2;
    } else {
      imagestate.vidformat.dat.pixmems [0] = 1;
      imagestate.vidformat.xviddim [3] = 4;
      imagestate.vidformat.xdatdim [3] = 4;
    }
    imagestate.xcdxxformat.EXSYNC |= 0x2;
    //  update controls for shutter mode changes
    if (tcs.shutterMode == 'D' || tcs.shutterMode == 'M') {
      // Runs before the trigger-input check, so the forced 'n' input leaves single shot in place
      // for direct and manual modes.
      adjstate.videomode = (int) 'n';
      imagestate.xcdxxformat.PRINC |= 0x8;
      adjstate.triginput = (int) 'n';
      adjstate.trigmode = (int) 's';
      imagestate.xcdxxformat.PRINC &= ~ 0x3;
    }
    //  external trigger implies continuous
    if (adjstate.triginput != (int) 'n') adjstate.trigmode = (int) 'c';
    // Because any trigger input forces continuous mode just above, PRINC 0x2 is set whenever 0x1
    // is set below.
    if (adjstate.trigmode == (int) 'c')
      imagestate.xcdxxformat.PRINC |= 0x2;
    if (adjstate.videomode == (int) 'i' && shutterSpeed (tcs) != 0) {
      adjstate.videomode = (int) 'n';
    }
    // Integrating mode sets both 0x8 and 0x4000, matching how formatToCameraAndWidgets decodes it.
    if (adjstate.videomode == (int) 'i') {
      imagestate.xcdxxformat.PRINC |= 0x8;
      imagestate.xcdxxformat.PRINC |= 0x4000;
    }
    //  exposure change: start from the fastest frame rate
    if (source == this.ni_exposure)
      adjstate.framerate = adjstate.maxframerate;
    //  rate
    ratecalc (camstate,imagestate);
    //  trigger input
    switch (adjstate.triginput) {
      //  none
      case 110:
        // Codes 110, 43 and 45 are the characters 'n', '+' and '-'.
        imagestate.xcdxxformat.PRINC &= ~ 0x1;
        break;
        //  edge rising
      case 43:
        imagestate.xcdxxformat.PRINC |= 0x1;
        imagestate.xcdxxformat.PRINC &= ~0x10;
        break;
        //  edge falling
      case 45:
        imagestate.xcdxxformat.PRINC |= 0x1 | 0x10;
        break;
      default:
        break; }
    //  update video rate
    imagestate.vidformat.is.framerate = IntX.doubleToRatio (adjstate.framerate, 1 << 30, 0);
    //  framemode
    framemode (imagestate);
    //  conversion base still needed, for now
    super.widgetsToCameraAndFormat (camstate,imagestate,source);
    //  stop and send this to camera
    uploadCameraToFormat (camstate,imagestate);
  }

  //-----------------------------------------------------------------------
  // ratecalc
  private void ratecalc (CameraState camstate, Kpxvidstate imagestate) {
    // Turns adjstate exposure and frame rate into the board's exposure and spacing counters plus a
    // prescaler shift, and writes the achievable frame rate back into adjstate.
    PulnixTM4100State tcs = (PulnixTM4100State) camstate;
    //  erase shift
    imagestate.xcdxxformat.PRINC &= ~0x380;
    imagestate.xcdxxformat.EXSYNC &= ~0;
    // data format
    tcs.dataOutputOrder = 'C';
    //  minimum frame period: three line periods plus the fastest frame period
    double lineperiod = .001 / pan_camctrl.infoLineFreq (tcs);
    // Used only for camera code 1562, as a floor on the spacing between exposures.
    double minframeperiod = 3 * lineperiod + 1. / adjstate.maxframerate;
    //  counters in board steps, and prescaler shift
    double exps = 1.;
    double prins = 1.;
    int shift = 0;
    //  not in direct or manual shutter mode
    if (tcs.shutterMode != 'D' && tcs.shutterMode != 'M') {
      //  exposure in seconds
      double exposure = adjstate.exposure / 1000.;
      double cps = adjstate.pixcistep;
      //  integrating trigger
      if (adjstate.videomode == (int) 'i') {
        //  round up to whole camera clocks
        double d = 1. / adjstate.camclock;
        // Rounds up to whole camera clocks; e.g. with camclock 1000 an exposure of 0.0024 s
        // becomes 0.003 s, and anything below one clock becomes one clock.
        exposure = Math.ceil (exposure / d) * d;
        if (exposure < d) exposure = d;
      }
      exposure = Math.max(exposure,0);
      // Exposure and spacing are converted to counts of pixcistep seconds.
      exps = exposure / adjstate.pixcistep;
      //  spacing between exposures
      double imageprinspacing = 1 / adjstate.framerate - exposure;
      if (submodel == 1562)
        imageprinspacing = Math.max (imageprinspacing,minframeperiod);
      prins = imageprinspacing / adjstate.pixcistep;
      // Camera codes 1561 and 1563 get a floor of 255 spacing steps, and async shutter a floor of
      // 2 exposure steps; the recomputed framerate reflects these floors.
      if (submodel == 1561 || submodel == 1563)
        prins = Math.max(prins,255.);
      if (tcs.shutterMode == 'A')
        exps = Math.max(exps,2.);
      //  resulting framerate
      adjstate.framerate = 1 / ((prins + exps) * adjstate.pixcistep);
      //  scale down into 16 bit counters
      while (shift < 7 && ( (int) exps > 65535 || (int) prins > 65535)) {
        // Each halving pairs with one more prescaler step, keeping the exposure-to-spacing ratio.
        // E.g. 10 ms at 0.005 Hz gives 10000 and 199990000 steps; after 7 halvings spacing is
        // still over 65535, so the block below clamps it to 65535 while exposure is 78.125.
        exps = exps / 2.;
        prins = prins / 2.;
        shift++;
      }
      if (shift >= 7) {
        shift = 7;
        exps = Math.min(exps,65535.);
        prins = Math.min(prins,65535.);
      }
    }
    // external trigger overrides the spacing
    if (adjstate.triginput != 'n')
      prins = 1;
    //  counters are at least one
    prins = Math.max(prins, 1.);
    // Counters are stored as shorts; values up to 65535 fit in 16 bits and are read back unsigned
    // by formatToCameraAndWidgets.
    exps = Math.max(exps, 1.);
    imagestate.xcdxxformat.exsync = (short) exps;
    imagestate.xcdxxformat.prin = (short) prins;
    // PRINC bits 7-9 were cleared at the start, so this OR stores exactly the shift 0..7.
    imagestate.xcdxxformat.PRINC |= shift << 7;
  }

  //-----------------------------------------------------------------------
  //  shutterSpeed
  private int shutterSpeed (PulnixTM4100State camstate) {
    return 0;
  }

  //-----------------------------------------------------------------------
  /** Upload current camera state to current format. */
  private void uploadCameraToFormat (CameraState cs, Kpxvidstate ks) {
    PulnixTM4100State ts = (PulnixTM4100State) cs;
    try {
      // The controller's serial command bytes for the current camera state.
      byte buf[] = pan_camctrl.getUploadDataStream ();
      // The bytes go after the reset, transmit-EOT, receive-EOT and init sections of cntldata8,
      // the same offset downloadFormatToCamera reads from.
      System.arraycopy (buf, 0, ks.camcntl.cntldata8,
                        ks.camcntl.cntlcntreset + ks.camcntl.cntlcntxmteot
                        + ks.camcntl.cntlcntrcveot + ks.camcntl.cntlcntinit,
                        buf.length);
      // cntlcntadj records the length so downloadFormatToCamera can find the bytes again.
      ks.camcntl.cntlcntadj = buf.length;
      // Timeout and retry count only grow: each keeps the larger of its current value and the
      // controller's, with one retry added to the controller's count.
      ks.camcntl.cntlrcvtout = Math.max (ks.camcntl.cntlrcvtout,pan_camctrl.getUploadDataTimeout ());
      ks.camcntl.cntlretries = Math.max (ks.camcntl.cntlretries,pan_camctrl.getUploadDataRetries ()+1);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // An array overflow means the stream does not fit the buffer; it is reported as an error
      // instead of being thrown.
      ErrLog.postError ((Component) this,mesgCamDataNotFit); }
    catch (SerialControlException e) {
      ErrLog.post ((Component) this,e); }
  }

  //-----------------------------------------------------------------------
  /** Set all framemode bits. */
  private void framemode (Kpxvidstate imagestate) {
    // Trigger enabled, single shot and 0x8 clear give periodicity 2; continuous with 0x8 clear
    // gives 1; other cases with 0x8 clear give 4.
    if (((imagestate.xcdxxformat.PRINC & 0x1) != 0)
        && ((imagestate.xcdxxformat.PRINC & 0x2)
            == 0)
        && ((imagestate.xcdxxformat.PRINC & 0x8)
            == 0))
      imagestate.vidformat.is.fieldperiodicity = 2;
    else if ((imagestate.xcdxxformat.PRINC
              & 0x2) != 0
             && ((imagestate.xcdxxformat.PRINC & 0x8)
                 == 0))
      imagestate.vidformat.is.fieldperiodicity = 1;
    else imagestate.vidformat.is.fieldperiodicity = 4;
    // Any format with 0x8 set ends up with periodicity 1, overriding the chain above.
    if ((imagestate.xcdxxformat.PRINC & 0x8)
        != 0) imagestate.vidformat.is.fieldperiodicity = 1;
  }
  //----------------------------------------------------------------------
  /** Handle action. */
  public void muiAction (Object target,
                         Object detail,
                         Object extra) {
    // Shutter-mode changes are forwarded to the controller panel, which owns the camera state; the
    // early return skips getMuiInput and muiAction1 for this widget.
    if (target == lst_shutterMode) {
      //  keep our own camera controller panel in sync
      pan_camctrl.lst_shutterMode.updateVar (lst_shutterMode.getTheVar ().get ());
      pan_camctrl.muiAction (pan_camctrl.lst_shutterMode,null);
      return; }
    // Other inputs pass themselves as source, so getMuiInput can tell which rate input changed.
    if (target instanceof MuiInput)
      getMuiInput (target);
    super.muiAction1 (target,detail);
  }
  //-----------------------------------------------------------------------
  // documentation copied from XCAPCaptureAdjustPanel ()
  void downloadFormatToCamera (CameraState cs, Kpxcamcntl ks) {
    // do we have anything to send
    if (ks.cntlmode != 4 || ks.cntlcntadj == 0)
      return;
    try {
      // Runs only when cntlmode is 4 and adjust bytes exist; copies them back from the offset used
      // by uploadCameraToFormat and hands them to the controller.
      byte buf[] = new byte[ks.cntlcntadj];
      System.arraycopy (ks.cntldata8,
                        ks.cntlcntreset + ks.cntlcntxmteot
                        + ks.cntlcntrcveot + ks.cntlcntinit,
                        buf, 0, buf.length);
      pan_camctrl.setUploadDataStream (buf);
    }
    catch (SerialControlException e) {
      ErrLog.post ((Component) this,e); }
  }

  //-----------------------------------------------------------------------
  /** Return camera name. */
  private String cameraName (int type) {
    // Codes other than the three known ones give an empty name.
    switch (type) {
      case 1561:
        return "TM4100";
      case 1562:
        return "TM6740";
      case 1563:
        return "TMC4100";
      default:
        return "";
    }
  }

  //-----------------------------------------------------------------------
  //  Class WhiteBalance2Panel
  static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
    //%----------------------------------------------------------------------
    //  documentation copied from PIXCIDXXWhiteBalance2Panel ()
    public WhiteBalance2Panel (//  owning adjust panel
                               PIXCIDXXPulnixTM4100Adjust2 adjust,
                               CameraControlPanel control,
                               Kpxlib kpxlib, VideoImageObj imageobj,
                               ImageVorkerVideo imagevorker,
                               //  initial parameter set
                               PIXCIDXXWhiteBalanceParms params,
                               //  options
                               int options) {
      // The superclass receives only the controller; the owning adjust panel is kept in adjust.
      super (control,kpxlib,imageobj,imagevorker,params,options);
      this.adjust = adjust;
    }
    //%----------------------------------------------------------------------
    private final PIXCIDXXPulnixTM4100Adjust2 adjust;
    //%----------------------------------------------------------------------
    /** documentation copied from PIXCIDXXWhiteBalance2Panel () */
    protected boolean enumModeParms (int index,
                                     PIXCIDXXWhiteBalanceParms.WBC wbc) {
      // -1 from indexToTriplet ends the enumeration; otherwise the triplet packs mode flags in
      // bits 16-23, mode in bits 8-15 and resolution in bits 0-7.
      if (indexToTriplet (index) == -1) return false;
      int llmodeflags = (indexToTriplet (index) >> 16) & 0xFF;
      int llmode = (indexToTriplet (index) >> 8) & 0xFF;
      int reso = (indexToTriplet (index) >> 0) & 0xFF;
      // Each call starts from a new Kpxvidimage, so nothing carries over from a previous index.
      wbc.vidimage = new Kpxvidimage ();
      //  bayer pattern
      if ((options & 0x200) == 0)
        switch (reso) {
          case 0:
            wbc.vidimage.bp.arg [0] = 27;
            break;
          case 1:
            wbc.vidimage.bp.arg [0] = 51;
            break;
          case 2:
            wbc.vidimage.bp.arg [0] = 15;
            break;
          case 3:
            wbc.vidimage.bp.arg [0] = 18;
            break;
          case 4:
            wbc.vidimage.bp.arg [0] = 0;
            break;
          default:
            break; }
      // The key is the flags times the mode count, plus the mode. Cases come in pairs with the
      // same reference values; the second of each pair (3, 5, 7) also sets a 1.1 saturation
      // matrix, cs.mode 1 and saturation 110.
      switch (llmodeflags * _ncqmodes () + llmode) {
        case 2:
          wbc.vidimage.wb.brightreference [0][0] = 222;
          wbc.vidimage.wb.brightreference [0][1] = 505;
          wbc.vidimage.wb.brightreference [0][2] = 531;
          wbc.vidimage.wb.brighttarget [0][0] = 531;
          wbc.vidimage.wb.darkreference [0][0] = 0;
          wbc.vidimage.wb.gamma [0][0] = 1000;
          wbc.saturation = 100;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 3:
          wbc.vidimage.wb.brightreference [0][0] = 222;
          wbc.vidimage.wb.brightreference [0][1] = 505;
          wbc.vidimage.wb.brightreference [0][2] = 531;
          wbc.vidimage.wb.brighttarget [0][0] = 531;
          wbc.vidimage.wb.darkreference [0][0] = 0;
          wbc.vidimage.wb.gamma [0][0] = 1000;
          PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness (wbc.
                                                                 csintorgb,1.1,1.);
          wbc.saturation = 110;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 4:
          wbc.vidimage.wb.brightreference [0][0] = 496;
          wbc.vidimage.wb.brightreference [0][1] = 818;
          wbc.vidimage.wb.brightreference [0][2] = 450;
          wbc.vidimage.wb.brighttarget [0][0] = 818;
          wbc.vidimage.wb.gamma [0][0] = 1000;
          wbc.saturation = 100;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 5:
          wbc.vidimage.wb.brightreference [0][0] = 496;
          wbc.vidimage.wb.brightreference [0][1] = 818;
          wbc.vidimage.wb.brightreference [0][2] = 450;
          wbc.vidimage.wb.brighttarget [0][0] = 818;
          wbc.vidimage.wb.gamma [0][0] = 1000;
          PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness (wbc.
                                                                 csintorgb,1.1,1.);
          wbc.saturation = 110;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 6:
          wbc.vidimage.wb.brightreference [0][0] = 1005;
          wbc.vidimage.wb.brightreference [0][1] = 967;
          wbc.vidimage.wb.brightreference [0][2] = 425;
          wbc.vidimage.wb.brighttarget [0][0] = 1006;
          wbc.vidimage.wb.darkreference [0][0] = 0;
          wbc.vidimage.wb.gamma [0][0] = 1000;
          wbc.saturation = 100;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 7:
          wbc.vidimage.wb.brightreference [0][0] = 1005;
          wbc.vidimage.wb.brightreference [0][1] = 967;
          wbc.vidimage.wb.brightreference [0][2] = 425;
          wbc.vidimage.wb.brighttarget [0][0] = 1006;
          wbc.vidimage.wb.darkreference [0][0] = 0;
          wbc.vidimage.wb.gamma [0][0] = 1000;
          PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness (wbc.
                                                                 csintorgb,1.1,1.);
          wbc.saturation = 110;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        // Keys outside 2..7 get white balance mode 0, gamma 1000 and saturation 100.
        default:
          //  no white balance
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 0;
          wbc.vidimage.wb.gamma [0][0] = 1000;
          wbc.saturation = 100;
          break; }
      //  color correction matrix
      if (wbc.vidimage.cs.mode == 0)
        PIXCIDXXWhiteBalance2Panel.setIdentity (wbc.ccintorgb);
      else if (wbc.saturation != 100)
        PIXCIDXXWhiteBalance2Panel.setIdentity (wbc.ccintorgb);
      else LinearAlgebra.copy (wbc.ccintorgb,wbc.csintorgb);
      //  copy the first entries to all colors of both sets
      for (int llcolor = 0;llcolor < 2;llcolor++) {
        // Entry [0][0] of gamma, dark reference and bright target is spread to all three colors of
        // both sets, while bright reference keeps its three per-color values and copies them from
        // set 0 into set 1.
        wbc.vidimage.wb.gamma [llcolor][0] =
            wbc.vidimage.wb.gamma [llcolor][1] =
                wbc.vidimage.wb.gamma [llcolor][2] =
                    wbc.vidimage.wb.gamma [0][0];
        wbc.vidimage.wb.darkreference [llcolor][0] =
            wbc.
            vidimage.
            wb.
            darkreference [llcolor][1] =
                wbc.
                vidimage.
                wb.
                darkreference [llcolor][2] =
                    wbc.
                    vidimage.
                    wb.
                    darkreference [0][0];
        wbc.vidimage.wb.brighttarget [llcolor][0] =
            wbc.
            vidimage.
            wb.
            brighttarget [llcolor][1] =
                wbc.
                vidimage.
                wb.
                brighttarget [llcolor][2] =
                    wbc.
                    vidimage.
                    wb.
                    brighttarget [0][0];
        wbc.vidimage.wb.brightreference [llcolor][0] =
            wbc.
            vidimage.
            wb.
            brightreference [0][0];
        wbc.vidimage.wb.brightreference [llcolor][1] =
            wbc.
            vidimage.
            wb.
            brightreference [0][1];
        wbc.vidimage.wb.brightreference [llcolor][2] =
            wbc.
            vidimage.
            wb.
            brightreference [0][2]; }
      // true tells the caller this index produced a preset.
      return true; }
  }
}
