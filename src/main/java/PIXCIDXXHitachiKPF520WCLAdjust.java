/*
 * Adjusts capture for one frame-grabber unit by keeping three views in step: the panel's widget
 * settings in adjstate, the camera settings in a HitachiKPF520WCLState shared with the embedded
 * control panel, and the board's video format in a Kpxvidstate. Per-unit state lives in the static
 * keeper's arrays indexed by getUnitID(); the constructor clones or recreates it and dispose
 * writes it back. formatToCameraAndWidgets decodes format registers into both state objects, while
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat encode them back, each ending with
 * framemode and then the superclass. ratecalc turns exposure and frame rate into EXSYNC and PRIN
 * tick counts plus a prescaler. The export and download methods carry the control panel's serial
 * data inside the format's control buffer.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Adjust panel for the Hitachi KPF 520 WCL camera.
 */
class PIXCIDXXHitachiKPF520WCLAdjust extends XCAPCaptureAdjustPanel
  implements MuiInputee
{
  /**
   * Shared holder of the per-unit camstate, adjstate and camlinkparm arrays; every access here
   * indexes them by getUnitID(), so each unit keeps its own saved settings across panel instances.
   */
  final PIXCIDXXHitachiKPF520WCLParms keeper = PIXCIDXXHitachiKPF520WCLParms.keeper;

  /**
   * Exposure in milliseconds, bound to adjstate.exposure; formatToCameraAndWidgets stores texp *
   * 1e3 and ratecalc divides by 1000.
   */
  MuiNumInput ni_exposure;
    /**
     * Frame rate in hertz; it shares adjstate.framerate with ni_trigerate, and flp_framerate shows
     * only one of the two at a time.
     */
    MuiNumInput ni_framerate;
    /**
     * Retrigger-period view of the same adjstate.framerate value, shown instead of ni_framerate
     * when the trigger input is an edge.
     */
    MuiNumInput ni_trigerate;
  /**
   * Bound to the control panel's camstate.trigMode rather than to adjstate; muiAction forwards its
   * changes to the control panel.
   */
  MuiListInput lst_trigMode;
  MuiListInput lst_triginput;
  /**
   * Single Shot (115) or Continuous (99), kept in adjstate.trigmode; widgetsToCameraAndFormat
   * couples it with lst_triginput.
   */
  MuiDoxInput dox_trigmode;
  /**
   * Bit packing, 0 or 1 in adjstate.bitpack; bitdepthToFormat applies it only to 10- and 12-bit
   * data on fpgaCL2E1Series models.
   */
  MuiListInput lst_bitpack;
  /**
   * Shows ni_framerate under key 102 or ni_trigerate under key 116 in the same grid cell;
   * setMuiDisable picks the key.
   */
  MuiFlip flp_framerate;
    
  MuiStdBtn btn_std;
  /**
   * Tip dialog, built on first use by muiAction and reset to null when the dialog reports back, so
   * the next click builds a new one.
   */
  MuiDialog dlg_tip;
  Frase mesgTip;

  /**
   * Working copy of the panel's settings; dispose stores a clone of it in keeper.adjstate rather
   * than the object itself.
   */
  PIXCIDXXHitachiKPF520WCLState adjstate = null;

  /**
   * Embedded control panel; it owns the serial channel and the camera state that dispose saves.
   */
  HitachiKPF520WCLControl pan_camctrl;
  String camtitle;
  int submodel;
  /**
   * Board model; fpgaCL2E1Series(model) decides whether bit packing is offered and applied.
   */
  int model;

  /**
   * Outer card (Capt, Preset) and inner card (Buf, Res, Trig); both stay null until late in the
   * constructor, which setMuiDisable checks before switching cards.
   */
  MuiCard card, card0;

  /**
   * Trigger section box, passed to snapParameters by snapExsyncParameters.
   */
  MuiBoxN box_trig;

  /**
   * Device info for this unit; it may be null, in which case the bit-packing On choice is still
   * offered.
   */
  Kxcdevinfo info;
  

  public PIXCIDXXHitachiKPF520WCLAdjust(
      MuiFrame owner,
      Kpxlib pxlib,
      VideoImageObj imageobj, ImageVorkerVideo imageworker,
      int options, int model, int submodel, String camtitle)
  {
    // Option bit 1 forces fresh camera and panel state, bit 4 forces fresh serial parameters, and
    // bit 0x40 turns off the control panel's show-and-tell and skips the closing setHooks call,
    // leaving setHooks to call showAndTell later.
    super(
      owner, pxlib, imageobj, imageworker, true, options);

    this.submodel = submodel;
    this.model = model;
    this.camtitle = camtitle;

    
    // Camera model object.

    if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
      keeper.camstate[getUnitID()] = new HitachiKPF520WCLState();

    
    // Adjust-panel object.

    if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
      this.captadjparms = adjstate =
        (PIXCIDXXHitachiKPF520WCLState)keeper.adjstate[getUnitID()].clone();
    else
      this.captadjparms = adjstate = new PIXCIDXXHitachiKPF520WCLState();

    
    // RS-232 parms.

    if ((options & 4) == 0 && keeper.camlinkparm[getUnitID()] != null)
    {
      // A saved serial channel is marked open again when there is an image object, unless the
      // saved control mode is OFFLINE.
      if (imageobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
        keeper.camlinkparm[getUnitID()].open = 1;
    }
    else
      keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj != null);


    // Pass up this camera-state object.

    camstate = (HitachiKPF520WCLState)keeper.camstate[getUnitID()].clone();


    // Start our Control panel.

    this.camctrl = this.pan_camctrl = 
        new HitachiKPF520WCLControl(
          this,
          (HitachiKPF520WCLState)this.camstate,
         (imageobj == null) ? (nullPxlibCameraLinkSerialControlParms()) : (keeper.camlinkparm[getUnitID()]),
          camtitle,
          "KPF520WCL",
          (imageobj == null) ? (nullPxlibCameraLinkSerialControl()) : (new KxclibCamLinkSerialControl(pxlib, getUnitID())),
          (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    
    // Build our panel.

    MoiFrases moiFrases = new MoiFrases(getClass());

    // A null result is allowed and is treated below as supporting bit packing.
    info = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());

    // --- Capture. ---
    
    mesgTip =
      moiFrases.ftext(
        "The Controlled Exposure and Controlled Frame Rate are "+
        "not bounded by the camera manufacturer's suggested limits. "+
        "Image quality may be affected if the Controlled Exposure or Controlled Frame Rate is too large, "+
        "or the camera may not output images. "+
        "Setting the camera's Shutter period to an excessive value "+
        "may have a similar effect. "+
        "Adjust these values for acceptable operation and image quality."
        );

    // Bound to camstate.trigMode, not adjstate, so it mirrors the control panel's own list;
    // setMuiInput refreshes it from camstate.
    lst_trigMode =
      new MuiListInput(
        this,
        new RefIntVar(((HitachiKPF520WCLState)this.camstate).trigMode),
        moiFrases,
        "Camera Trigger Mode",
        MuiStyle.intWidth,
        true,
        32);
    // These codes are the values camstate.trigMode holds; 110 (Normal) is the one other methods
    // test to disable external triggering and reset trigger settings, and 49 (One Trigger) is the
    // only mode that enables ni_exposure.
    lst_trigMode.addItem(moiFrases, "Normal", 110);
    lst_trigMode.addItem(moiFrases, "One Trigger", 49);
    lst_trigMode.addItem(moiFrases, "Fix Shutter", 102);
    lst_trigMode.addItem(moiFrases, "VD Control", 118);
    lst_trigMode.fixVar();
    lst_trigMode.setTip(moiFrases, "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Hitachi camera's manual for more information.");

    lst_bitpack =
      new MuiListInput(
        this,
        new RefIntVar(adjstate.bitpack),
        moiFrases,
        "Bit Packing",
        MuiStyle.intWidth,
        true,
        32);
    lst_bitpack.addItem(moiFrases, "Off", 0);
    // The On choice exists only for fpgaCL2E1Series models whose device info is missing or reports
    // fpgalevel 2 or higher; otherwise only Off can be picked.
    if (fpgaCL2E1Series(model)) {
	    if (info == null || info.fpgalevel >= 2) {
		    lst_bitpack.addItem(moiFrases, "On", 1);
	    }
    }
    lst_bitpack.fixVar();
    lst_bitpack.setTip(moiFrases,
                       "With a bit depth of 10 or 12: "+
                       "Select unpacked, Off, for faster display rates "+
                       "and processing; "+
                       "select On for a smaller frame buffer, more frame buffers in "+
                       "a given amount of memory, and smaller and more efficient "+
                       "video to disk files."
                       );

    dox_trigmode =
      new MuiDoxInput(
        this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
    // 115 and 99 are the adjstate.trigmode codes tested by widgetsToCameraAndFormat, setMuiDisable
    // and framemode.
    dox_trigmode.addItem(moiFrases, "Single Shot", 115, true);
    dox_trigmode.addItem(moiFrases, "Continuous", 99, true);
    dox_trigmode.fixVar();
    dox_trigmode.setTip(moiFrases,
                        "In camera modes where initiation of each exposure is "+
                        "controlled externally (to the camera), whether the frame grabber "+
                        "is to continuously generate periodic exposure pulses."
                        );

    lst_triginput =
      new MuiListInput(
        this, new RefIntVar(adjstate.triginput), moiFrases, "Trigger Input",
        MuiStyle.intWidth, true, 32);
    // adjstate.triginput codes: 110 None, 43 and 45 edges, 98 Snap; ratecalc forces the idle count
    // to one tick for any code but 110.
    lst_triginput.addItem(moiFrases, "None", 110);
    lst_triginput.addItem(moiFrases, "Rising Edge", 43);
    lst_triginput.addItem(moiFrases, "Falling Edge", 45);
    lst_triginput.addItem(moiFrases, "Snap Button", "Button", 98);
    lst_triginput.fixVar();
    lst_triginput.setTip(moiFrases,
                         "In camera modes where initiation of each exposure is "+
                         "controlled externally (to the camera), how each single exposure "+
                         "is to be triggered: By clicking Snap (no external trigger), "+
                         "the rising edge of an external trigger, or the falling edge "+
                         "of an external trigger."
                         );

    // Bounded only below, at 0.001, matching the tip text's note that no camera limit is applied.
    ni_exposure =
      new MuiNumInput(
        this, moiFrases, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
        new MoiConstraintDblTime(0.001, 1e100),
        new MoiStrDblTime('f', 3, MuiStyle.intWidth,
                          15, 2, 2),
        new MoiIncDecDbl(0.1), MuiStyle.intWidth,
        -1069481952);
    ni_exposure.setTip(moiFrases,
                       "In camera modes where the duration of each exposure "+
                       "is controlled externally (to the camera) and by the frame "+
                       "grabber, the duration of the exposure pulses."
                       );

    // Bounded to 0.001 through 5e6; the positive lower bound keeps 1/framerate in ratecalc finite.
    ni_framerate =
      new MuiNumInput(
        this, moiFrases, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
        new MoiConstraintDblFreq(0.001, 5e6),
        new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
                          786438, 262144, 262144),
        new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
        -1069481952);
    ni_framerate.setTip(moiFrases,
                        "In camera modes where the initiation of each exposure "+
                        "is controlled externally (to the camera) and where the frame "+
                        "grabber is generating periodic exposure pulses, the "+
                        "period, or rate, of the exposure pulses.");
    
    // Bound to the same adjstate.framerate as ni_framerate: getMuiInput reads whichever widget
    // raised the event, and setMuiInput writes the one value into both.
    ni_trigerate =
      new MuiNumInput(
        this, moiFrases, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
        new MoiConstraintDblFreq(0.001, 5e6),
        new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
                          786528, 32, 262144),
        new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
        -1069481952);
    ni_trigerate.setTip(moiFrases,
                        "The minimum period after application of one trigger "+
                        "during which any additional triggers to the frame grabber are ignored."
        
    );

    // ---

    btn_std = new MuiStdBtn(this, 134217728, 64);
    
    // --- Frame rate or retrigger period, depending on trigger input ---
    
    flp_framerate =
        new MuiFlip();
    // Keys match what setMuiDisable passes: 116 when the trigger input is an edge, 102 otherwise.
    flp_framerate.addFlip(102, ni_framerate);
    flp_framerate.addFlip(116, ni_trigerate);

    
    // Disable some.

    getMuiInput(null);
    // getMuiInput(null) just above loads every widget into adjstate first, the retrigger widget
    // last for framerate; card and card0 are created only further down, so any card switch
    // attempted at this point finds them null.
    setMuiDisable(camstate);

    
    // Section boxes.
    
    MuiBoxN box_inputs = new MuiBoxN(moiFrases, "Trigger", new GridBagLayout(), 3407872);
    // Kept so snapExsyncParameters can pass the trigger box to snapParameters.
    box_trig = box_inputs;

    AwtX.gridBagAdd(box_inputs, 1, -1, 1, 2, GridBagConstraints.EAST,
      lst_trigMode);
    AwtX.gridBagAdd(box_inputs, 1, -1, 1, 2, GridBagConstraints.EAST,
      ni_exposure);
    AwtX.gridBagAdd(box_inputs, 1, -1, 1, 2, GridBagConstraints.EAST,
      flp_framerate);
    AwtX.gridBagAdd(box_inputs, 1, -1, 1, 2, GridBagConstraints.EAST,
      lst_triginput);
    AwtX.gridBagAdd(box_inputs, 1, -1, 1, 2, GridBagConstraints.EAST,
      dox_trigmode,
      MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(box_inputs, 0, 5, 1, 1, GridBagConstraints.EAST,
      btn_std);

    MuiBoxN box_res = new MuiBoxN(moiFrases,
      "Resolution", new GridBagLayout(), 3407872);

    // The bit-packing row appears only for fpgaCL2E1Series models, the same condition under which
    // bitdepthToFormat applies packing.
    if(fpgaCL2E1Series(model)) {
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
          lst_bitpack);
    }
    
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL,
      btn_aoiall,
      MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
      GridBagConstraints.HORIZONTAL,
      btn_aoisub);

    MuiBoxN box_notes = new MuiBoxN(moiFrases, "Note", new GridBagLayout(), 3407872);
    this.addPreliminaryWarning(box_notes);

    // setMuiDisable selects the Capt and Trig cards by these names, so renaming a card changes
    // what that switch can show.
    card0 = new MuiCard(393216);
    card0.addCard(moiFrases, "Buf", "Capt Buf", this.box_bufs);
    card0.addCard(moiFrases, "Res", "Capt Res", box_res);
    card0.addCard(moiFrases, "Trig", "Capt Trig", box_inputs);
    
    card = new MuiCard(1310720);
    card.addCard(moiFrases, "Capt", new MuiBox1(moiFrases, "Capture",
          new MuiBorderPanel(null,null,this.card0,null,this.box_live)));
    card.addCard(moiFrases, "Preset", pan_saved);

    
    // Laying out our panel.
    
    this.swingSetLayout(new java.awt.BorderLayout());
    this.swingAdd("Center", new MuiBox1(camtitle, pan_camctrl));
    // Title is the board name without an image object, else the configured model name for the
    // image object's unit.
    this.swingAdd("West", new MuiBox1 (
        (imageobj==null)?(pxlib.getBoardName()):
        (pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()),true)),
        card));

    this.pack();
    this.setDefaultLocation();
    this.setVisible(true);
    
    
    // Done.
    
    if ((options & 0x40) == 0)
      super.setHooks();
    
  }


  /**
   * When option 0x40 kept the constructor from calling setHooks, this call runs the control
   * panel's showAndTell before the superclass hooks.
   */
  protected void setHooks()
  {
    if ((this._options & 0x40) != 0
        && this.pan_camctrl instanceof HitachiKPF520WCLControl)
      this.pan_camctrl.showAndTell();
    super.setHooks();
  }


  /**
   * Saves this unit's state to keeper before tearing down, so a new panel for the same unit starts
   * where this one ended.
   */
  public void dispose()
  {
    if (pan_camctrl != null)
    {
      // If the control panel returns another state type, the previously saved camstate stays.
      try {
        keeper.camstate[getUnitID()] = ((HitachiKPF520WCLState)pan_camctrl.getCameraState());
      }
      catch (ClassCastException exc) {;}

      // Keep the serial parms only if their interface type is unchanged.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
            keeper.camlinkparm[getUnitID()].getClass().getName()))
        keeper.camlinkparm[getUnitID()] =
          (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();

      // The saved copy is a clone, not adjstate itself.
      keeper.adjstate[getUnitID()] = (PIXCIDXXHitachiKPF520WCLState)adjstate.clone();
    }

    // The control panel is disposed only after its state and serial parameters have been read.
    if (pan_camctrl != null)
      pan_camctrl.dispose();
    super.dispose();
  }

  
  /**
   * Reports this panel as a custom camera panel type.
   */
  public static int getAdjustPanelType()
  {
    return TYPECAMERACUSTOM;
  }


  /**
   * Trigger parameters are snapped from the trigger box, with the exposure and camera-mode widgets
   * passed as the mutex managers.
   */
  protected void snapExsyncParameters(RefString ret, Object args[])
  {
    Component mutexmgrs[] =
    {
      this.ni_exposure,
      this.lst_trigMode
    };
    super.snapParameters(ret, args, this.box_trig, mutexmgrs);
  }


  /**
   * Copies widget values into adjstate; src is the widget that changed, or null to read them all.
   */
  void getMuiInput(Object src)
  {
    adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    adjstate.bitpack = lst_bitpack.getTheVar().get();
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    
    // Both frame-rate widgets share adjstate.framerate. With src null the retrigger widget is
    // read last and wins. With any other non-null src neither widget is read.
    if (src == null || src == this.ni_framerate)
      adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
    if (src == null || src == this.ni_trigerate)
      adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
    
    super.getMuiInput(src);
  }


  /**
   * Trigger mode comes from camstate and everything else from adjstate; both frame-rate widgets
   * get the same framerate.
   */
  void setMuiInput()
  {
    lst_trigMode.updateVar(((HitachiKPF520WCLState)camstate).trigMode);
    lst_bitpack.updateVar(adjstate.bitpack);
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triginput.updateVar(adjstate.triginput);
    dox_trigmode.updateVar(adjstate.trigmode);
    
    super.setMuiInput();
  }

  
  /**
   * Enables each trigger widget from the camera mode and the adjstate codes; if any widget went
   * from inactive to active, it brings the Capt and Trig cards to the front so the user sees it.
   */
  void setMuiDisable(CameraState camstat, Kpxvidstate vidstate)
  {
    HitachiKPF520WCLState stat = (HitachiKPF520WCLState)camstat;

    // Camera mode can be changed only while the control panel's channel is open or offline.
    lst_trigMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

    // Packing matters only above 8 bits.
    lst_bitpack.setActive(stat.databit != 8, 0);
    
    // Prior active states, compared below to detect newly enabled widgets.
    boolean oval = ni_exposure.getActive();
    boolean ofvl = ni_framerate.getActive();
    boolean otgt = lst_triginput.getActive();
    boolean ot3m = dox_trigmode.getActive();
    boolean otld = ni_trigerate.getActive();
            
    this.ni_exposure.setActive(
        stat.trigMode == 49, 0);
    // Frame rate applies outside Normal mode with Continuous pulses and no trigger input; e.g.
    // mode 49, trigmode 99 and triginput 110 enable it, while triginput 43 disables it and shows
    // ni_trigerate instead.
    this.ni_framerate.setActive(
        stat.trigMode != 110
        && adjstate.trigmode == 99
        && adjstate.triginput == 110, 0);
    this.lst_triginput.setActive(
        stat.trigMode != 110, 0);
    this.dox_trigmode.setActive(
        stat.trigMode != 110, 0);
    // Retrigger period applies only to edge inputs 43 and 45, whatever the camera mode.
    this.ni_trigerate.setActive(
        adjstate.triginput == 43
      || adjstate.triginput == 45, 0);

    this.flp_framerate.setFlip(
        adjstate.triginput == 43
     || adjstate.triginput == 45
     ? 116
     : 102);
    // Only transitions from inactive to active cause the card switch; widgets turning inactive
    // never move the view.
    if ((!oval && this.ni_exposure.getActive())
        || (!ofvl && this.ni_framerate.getActive())
        || (!otgt && this.lst_triginput.getActive())
        || (!ot3m  && this.dox_trigmode.getActive())
        || (!otld  && this.ni_trigerate.getActive()))
    {
        try {
            // Null during the constructor, before the cards are built.
            if (card==null || card0==null)
                ;
            else {
                card.setCard("Capt");
                card0.setCard("Trig");
            }
        } catch (IllegalArgumentException e) {
        }
    }
    
    super.setMuiDisable(camstat, vidstate);
  }


  /**
   * Adds no constraints of its own; the cast throws ClassCastException for any other state type.
   */
  void setMuiConstraints(CameraState camstat, Kpxvidstate vidstate)
  {
    HitachiKPF520WCLState stat = (HitachiKPF520WCLState)camstat;

    // Delegate.
    
    super.setMuiConstraints(camstat, vidstate);
    
  }


  /**
   * Reads the board format back into camstate and adjstate, the inverse of
   * cameraToFormatAndWidgets and widgetsToCameraAndFormat.
   */
  void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
  {
    // Bitpack is read back from pixmems bit 0x1000 only above 8 bits, and both packed codes set it
    // (4101 is 0x1005, 4099 is 0x1003); binning packs width in the high byte and height in the
    // low, so 2x2 gives 0x0202, and changes only when both [1] divisors are 1; aoiHeight is
    // yviddim[1] times the vertical factor.
    HitachiKPF520WCLState stat = (HitachiKPF520WCLState)camstate;


    // Current state of board-memory format to our format selections
    // and camera settings.

    
    // Bit depth.

    stat.databit = (vidstate.vidformat.dat.pixbits[0][0][0]);
    
    //Bit-packing parameter
    if(vidstate.vidformat.dat.pixbits[0][0][0] > 8)
    	adjstate.bitpack = ((vidstate.vidformat.dat.pixmems[0]&0x1000) != 0) ? 
    			1 : 
    			0 ;

    
    // Readout mode.

    if (vidstate.vidimage.mt.mode == 1)
        stat.readout = 114;
    else
        stat.readout = 99;

    
    // Binning.

    if (vidstate.vidformat.pixelwidth[1] == 1
        && vidstate.vidformat.pixelheight[1] == 1)
      stat.binning =
          (vidstate.vidformat.pixelwidth[0]<<8)
          | (vidstate.vidformat.pixelheight[0]&0xff);


    // AOI.
    
    stat.aoiHeight = vidstate.vidformat.yviddim[1] * (stat.binning&0xff);

    // Timing.

    double muc = 1024.0/adjstate.camclock; // period of one PRIN/EXSYNC tick.

    // Only the low 16 bits of each count are used.
    int exsync = (vidstate.xcdxxformat.exsync&0xffff);
    int prin = (vidstate.xcdxxformat.prin&0xffff);

    // PRINC bits 7 to 9 hold the prescaler exponent k that ratecalc stored.
    int k = (vidstate.xcdxxformat.PRINC
             & 0x380)>>7;

    // Inverse of ratecalc: e.g. with muc 25.6 µs, exsync 391, prin 391 and k 0, texp is about
    // 10.01 ms and tper the same, so framerate is about 49.95 Hz.
    double texp = exsync * muc * Math.pow(2.0, k);
    double tper = prin * muc * Math.pow(2.0, k);

    adjstate.exposure = texp * 1e3; // [ms]
    // The rate covers a full cycle of exposure plus idle, as ratecalc assumes; two zero counts
    // would give infinity.
    adjstate.framerate = 1.0/(texp+tper); // [Hz]
    
    // ---
        
    if ((vidstate.xcdxxformat.EXSYNC
         & 0x40) != 0)
   {
      // With EXSYNC 0x40 set, PRINC 0x10 alone picks the edge and the mode is always Single Shot.
      switch (vidstate.xcdxxformat.PRINC
                & 0x10)
      {
        case 0:
          adjstate.triginput = 43;
          break;
        case 0x10:
          adjstate.triginput = 45;
          break;
      }
      adjstate.trigmode = 115;
    }
    else
    {
      // Each of the eight values of PRINC & 0x13 has a case; e.g. 0x13 (19) decodes to falling
      // edge with Single Shot, and 2 or 18 to no input with Continuous.
      switch (vidstate.xcdxxformat.PRINC
                & 0x13)
      {
        case 0:
        case 16:
          adjstate.triginput = 98;
          adjstate.trigmode = 115;
          break;
          
        case 1:
        case 3:
          adjstate.triginput = 43;
          adjstate.trigmode = 115;
          break;
          
        case 2:
        case 18:
          adjstate.triginput = 110;
          adjstate.trigmode = 99;
          break;
          
        case 17:
        case 19:
          adjstate.triginput = 45;
          adjstate.trigmode = 115;
          break;
      }
    }

    // Defaults to 112 and becomes 110 when PRINC value 4 is set, the value both encoding methods
    // write for trigPolarity 110.
    stat.trigPolarity = 112;
    // Bit 4 of PRINC is read back for the polarity; the other bits are left as they are.
    if ((vidstate.xcdxxformat.PRINC &
        4) != 0)
      stat.trigPolarity = 110;
    
    // --
    
    framemode(vidstate);
    
    
    // Forward.
    
    super.formatToCameraAndWidgets(camstate, vidstate);
  }


  /**
   * Writes databit to both pixbits entries and picks pixmems and the x dimensions for 8, 10 and 12
   * bits; any other depth leaves those untouched.
   */
  private void bitdepthToFormat(
      HitachiKPF520WCLState stat, Kpxvidstate vid)
  {
    // Acquisition and display use the same bit depth.
    vid.vidformat.dat.pixbits[0][0][0] = stat.databit;
    vid.vidformat.dat.pixbits[0][0][1] = stat.databit;
    switch (stat.databit)
    {
      case 8:
          vid.vidformat.dat.pixmems[0] = 1;
          vid.vidformat.xviddim[0] = vid.vidformat.xviddim[3] = 4;
          vid.vidformat.xdatdim[0] = vid.vidformat.xdatdim[3] = 4;
          break;
      case 10:
          vid.vidformat.dat.pixmems[0] = 2;
          vid.vidformat.xviddim[0] = vid.vidformat.xviddim[3] = 2;
          vid.vidformat.xdatdim[0] = vid.vidformat.xdatdim[3] = 2;
          //Also change format if bitpacking is wanted.
          if(fpgaCL2E1Series(model) && adjstate.bitpack == 1) {
              // Packed codes carry 0x1000 (4101 is 0x1005), which formatToCameraAndWidgets reads
              // back as bitpack 1.
              vid.vidformat.dat.pixmems[0] = 4101;
              vid.vidformat.xviddim[0] = vid.vidformat.xviddim[3] = 4;
              vid.vidformat.xdatdim[0] = vid.vidformat.xdatdim[3] = 4;
          }
          break;
      case 12:
          vid.vidformat.dat.pixmems[0] = 2;
          vid.vidformat.xviddim[0] = vid.vidformat.xviddim[3] = 2;
          vid.vidformat.xdatdim[0] = vid.vidformat.xdatdim[3] = 2;
          //Also change format if bitpacking is wanted.
          if(fpgaCL2E1Series(model) && adjstate.bitpack == 1 ) {
              // 12-bit packing keeps both dimension values at 2, while 10-bit packing uses 4.
              vid.vidformat.dat.pixmems[0] = 4099;	
              vid.vidformat.xviddim[0] = vid.vidformat.xviddim[3] = 2;
              vid.vidformat.xdatdim[0] = vid.vidformat.xdatdim[3] = 2;
          }
          break;
    }
  }


  /**
   * Writes camstate, and for Normal mode some adjstate trigger codes, into the format while
   * keeping PRINC bits it does not touch.
   */
  void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
  {
    HitachiKPF520WCLState stat = (HitachiKPF520WCLState)camstate;


    // Our camera-control selections to board-memory buffer and
    // image-processing buffer format.

    //Bit depth
    bitdepthToFormat(stat, vidstate);

    // ---

    if (stat.readout == 114)
    {
        // Readout 114 selects mt mode 1 and sets both x sample limits to 3; other readouts only
        // reset the mode.
        vidstate.vidimage.mt.mode = 1;
        vidstate.vidimage.mt.arg[0] = 1;
        vidstate.vidres.x.setmaxdatsamples = 3;
        vidstate.vidres.x.setmaxvidsamples = 3;
    }
    else
        vidstate.vidimage.mt.mode = 0;

    
    // Binning.
    
    vidstate.vidformat.yviddim[1] = stat.aoiHeight / (stat.binning&0xff);
    // Binning is unpacked as in formatToCameraAndWidgets: 0x0202 gives pixel width and height 2
    // with divisors 1; the height division just above needs a non-zero low byte or it throws
    // ArithmeticException.
    vidstate.vidformat.pixelwidth[0] = stat.binning>>8;
    vidstate.vidformat.pixelwidth[1] = 1;
    vidstate.vidformat.pixelheight[0] = stat.binning&0xff;
    vidstate.vidformat.pixelheight[1] = 1;
    
    
    // Timing.

    vidstate.xcdxxformat.PRINC &= ~4;
    // PRINC value 4 is cleared first and then set only for polarity 110, so the other PRINC bits
    // survive.
    if (stat.trigPolarity == 110) {
        vidstate.xcdxxformat.PRINC |= 4;
    }

    // Outside Normal mode the current adjstate exposure and frame rate are re-encoded; in Normal
    // mode the trigger codes become Single Shot and None and both counts one tick.
    if (stat.trigMode != 110) {
  	ratecalc(stat, vidstate);
    } else {
  	// In normal mode, reset the trigger settings.
  	adjstate.trigmode = 115;
  	adjstate.triginput = 110;
  	vidstate.xcdxxformat.PRINC &= ~1;
  	vidstate.xcdxxformat.PRINC &= ~2;
  	
  	vidstate.xcdxxformat.exsync = (byte)(1);
  	vidstate.xcdxxformat.prin = (byte)(1);
  	
    }

    
    // Miscellaneous
    
    vidstate.xcdxxformat.PRINC &= ~0x40;

    // ---


    framemode(vidstate);


    // Forward.
    
    super.cameraToFormatAndWidgets(camstate, vidstate);
  }


  /**
   * Builds PRINC and EXSYNC from scratch out of the widget choices, then the timing counts; src is
   * the widget that changed and decides which trigger setting wins.
   */
  void widgetsToCameraAndFormat(
      CameraState camstate, Kpxvidstate vidstate, Object src)
  {
    HitachiKPF520WCLState stat = (HitachiKPF520WCLState)camstate;


    // Our widget settings to board-memory buffer and image-processing
    // buffer format and camera control. Note, camera state is not affected.
    

    // Bit depth.
    bitdepthToFormat(stat, vidstate);

    // --

    vidstate.xcdxxformat.PRINC = 0;
    // Both registers start from zero, so unlike cameraToFormatAndWidgets no earlier bit is kept.
    vidstate.xcdxxformat.EXSYNC = 0;

    if (stat.trigPolarity == 110)
            vidstate.xcdxxformat.PRINC |=
                4;
    // Value 8 is set in every case.
    vidstate.xcdxxformat.PRINC |= 8;
    // Choosing an edge or Snap input forces Single Shot, and choosing Continuous forces input
    // None; with pxlib null neither is forced.
    if (src == this.lst_triginput && pxlib != null
            && adjstate.triginput != 110) 
    {
        adjstate.trigmode = 115;
    }
    if (src == this.dox_trigmode && pxlib != null
            && adjstate.trigmode == 99) 
    {
        adjstate.triginput = 110;
    }
    if (adjstate.trigmode == 99)
    {
        vidstate.xcdxxformat.PRINC |=
                2;
    }

    // e.g. Rising Edge sets values 1 and 2 with 0x10 clear, so PRINC & 0x13 is 3, which
    // formatToCameraAndWidgets decodes back to 43; Falling Edge gives 19 and Snap gives 0.
    switch (adjstate.triginput)
    {
        case 43:
                vidstate.xcdxxformat.PRINC |= 
                    2;
                vidstate.xcdxxformat.PRINC |= 
                    1;
                vidstate.xcdxxformat.PRINC &= ~0x10;
                break;
        case 45:
                vidstate.xcdxxformat.PRINC |= 
                    2;
                vidstate.xcdxxformat.PRINC |= 
                    1;
                vidstate.xcdxxformat.PRINC |= 0x10;
                break;
        case 98:
                vidstate.xcdxxformat.PRINC &= 
                    ~1;
                vidstate.xcdxxformat.PRINC &= 
                    ~2;
                break;
        case 110:
                vidstate.xcdxxformat.PRINC &= 
                    ~1;
                // DO NOT CLEAR ENPRIN, 
                // IT MIGHT BE ON ANYWAY BY TRIG MODE
                break;
    }

    // --
    
    ratecalc(stat, vidstate);

    // framemode runs after the PRINC bits are final, since it reads them.
    framemode(vidstate);


    // Forward.

    super.widgetsToCameraAndFormat(camstate, vidstate, src);
  }


  /**
   * Splits one cycle of 1/framerate into exposure and idle tick counts and a power-of-two
   * prescaler k stored in PRINC bits 7 to 9, so that texp equals exsync * muc * 2^k.
   */
  private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
  {
    HitachiKPF520WCLState hitachistate = (HitachiKPF520WCLState)camstate;
    vidstate.xcdxxformat.prin = (byte)0x00;
    vidstate.xcdxxformat.exsync = (byte)0x00;

    
    // Target total cycle time and split as exposure and idle times.

    double muc = 1024.0/adjstate.camclock; // period of one PRIN/EXSYNC tick.
    
    // Exposure is in ms; tper is zero or negative when the exposure fills the cycle, and the clamp
    // below then makes it one tick.
    double texp = adjstate.exposure / 1000.0;
    double tper = 1.0/adjstate.framerate - texp;

    // e.g. with muc 25.6 µs, a 10 ms exposure at 50 Hz gives nexp and nper of about 390.6, which
    // fit without halving and round to 391.
    double nexp = texp / muc; // Desired width of exposure pulse.
    double nper = tper / muc;

    
    // Compact desired range into register, halving until both fit.
    
    int kdiv = 0;
    // Each pass halves both counts and raises k; e.g. a 5000 ms exposure is 195312.5 ticks, halved
    // twice to about 48828, so kdiv ends at 2.
    for (
      ;
        kdiv < 7
      && (((int)nexp > 0xffff) | ((int)nper > 0xffff));
      kdiv++)
    {
      nexp /= 2.0;
      nper /= 2.0;
    }
    // The loop stops with kdiv at 7 at most, so it fits the 3-bit PRINC field, and counts still
    // too large are clamped to the register maximum.
    if (kdiv >= 7)
    {
      kdiv = 7;
      nexp = Math.min(nexp, 0xffff);
      nper = Math.min(nper, 0xffff);
    }
    
    // If not a PRIN-gated acquire, a pretty arbitrary adjustment.

    if (adjstate.triginput != 110)
      nper = 1.0;

    // Neither count may be zero ticks.
    nexp = Math.max(1.0, nexp);
    nper = Math.max(1.0, nper);
   
    // Bits 7 to 9 are cleared before the prescaler is ORed in.
    vidstate.xcdxxformat.PRINC &= ~0x380;
    vidstate.xcdxxformat.PRINC |= (kdiv << 7);
    
    // The (short) cast wraps counts above 0x7fff to negative values, which
    // formatToCameraAndWidgets undoes by masking with 0xffff.
    vidstate.xcdxxformat.exsync = (short)IntX.round(nexp);
    vidstate.xcdxxformat.prin = (short)IntX.round(nper);
    
  }

  
  /**
   * Sets fieldperiodicity: Normal mode gives 1, PRINC value 1 with Continuous 8, value 1 with
   * Single Shot 2, value 2 alone 1, neither 4; value 1 with any other trigmode leaves it
   * unchanged.
   */
  private void framemode(Kpxvidstate vidstate)
  {
    // Reads this panel's camstate field rather than the state passed to the calling method.
    HitachiKPF520WCLState stat = (HitachiKPF520WCLState)camstate;
    
    if(stat.trigMode == 110) {
    	vidstate.vidformat.is.fieldperiodicity = 1;
    }
    else if ((vidstate.xcdxxformat.PRINC
            &1) != 0
            && adjstate.trigmode == 99
            && stat.trigMode != 110)
      vidstate.vidformat.is.fieldperiodicity = 8;
    else if ((vidstate.xcdxxformat.PRINC
             &1) != 0
             && adjstate.trigmode == 115
             && stat.trigMode != 110)
      vidstate.vidformat.is.fieldperiodicity = 2;
    else if ((vidstate.xcdxxformat.PRINC
             &(1
               | 2))
        == 2
        && stat.trigMode != 110) {
    	vidstate.vidformat.is.fieldperiodicity =
                1;
    }
    else if ((vidstate.xcdxxformat.PRINC
            &(1
              | 2))
           == 0
           && stat.trigMode != 110)
      vidstate.vidformat.is.fieldperiodicity = 4;
  }

  
  /**
   * Handles, in order, the tip dialog closing, the tip button, camera-mode changes sent to the
   * control panel, then any other input read into adjstate and forwarded.
   */
  public void muiAction(Object target, Object action, Object arg)
  {
    // Process a status-change callback.
    
    synchronized (this)
    {
      if (target instanceof MuiDialog)
      {
        if (target == dlg_tip)
        {
          // Clearing the reference lets the next tip click build a new dialog.
          dlg_tip = null;
          return;
        }
      }
    }

    if (target.equals(btn_std) && action instanceof Integer)
    {
      switch ( ( (Integer) action).intValue())
      {
        case 134217728:
        {
          synchronized (this)
          {
            // An open dialog is shown again instead of a second one being built.
            if (dlg_tip != null)
            {
              dlg_tip.setVisible(true);
            }
            else
            {
              // Wraps the tip text to half the screen work width.
              Frase[] mesgs = Frase.roff(MuiStyle.largeLabelFont(),
                                         MuiAWT.getScreenWorkWidth() / 2,
                                         mesgTip);
              dlg_tip =
                (MuiDialog) MuiMesgDialog.
                makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this), this, false,
                                  new Frase(MuiWindowX.parentMuiWindowOf(this).
                                            getTitle()),
                                  MuiWindowX.parentMuiWindowOf(this).
                                  getScriptTitle(), mesgs,
                                  MuiStyle.largeLabelFont());
            }
          }
          return;
        }
      }
    }


    // Send new camera mode to Control panel.

    if (target == lst_trigMode)
    {
      // The control panel's own list gets the value and handles it as if the user picked it there;
      // returning skips getMuiInput and muiAction1 for this widget.
      pan_camctrl.lst_trigMode.updateVar(lst_trigMode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_trigMode, null, null);
      return;
    }


    // Retrieve input.

    if (target instanceof MuiInput)
      getMuiInput(target);


    // Forward change.

    super.muiAction1(target, action);
  }
  

  // Appends the Control panel's upload data to the format's control data.

  protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate)
  {
    // Without a control panel the format's control data is left as is.
    if (this.pan_camctrl == null)
      return;

    try
    {
      // Where upload data is to go.

      int adj_times = vidstate.camcntl.cntlcntreset
                      + vidstate.camcntl.cntlcntxmteot
                      + vidstate.camcntl.cntlcntrcveot
                      + vidstate.camcntl.cntlcntinit;

      // Add data to our simplified download stream.

      byte[] adj_lendat =
          this.pan_camctrl.
          getUploadDataStream(HitachiKPF520WCLControl.
                              STREAMFORMAT_LENGTHDATA);
      // The new buffer keeps only the first adj_times bytes of the old cntldata8 and appends the
      // panel's stream; e.g. counts summing to 12 and a 20-byte stream give 32 bytes, and
      // cntlcntadj records the 20 so downloadFormatToCamera finds it at offset 12.
      byte[] adj_bigdat = new byte[adj_times + adj_lendat.length];

      System.arraycopy(vidstate.camcntl.cntldata8, 0, adj_bigdat, 0, adj_times);
      System.arraycopy(adj_lendat, 0, adj_bigdat, adj_times, adj_lendat.length);
      
      vidstate.camcntl.cntldata8 = adj_bigdat;
      vidstate.camcntl.cntlcntadj = adj_lendat.length;

      // Timeout and retries can only grow here; the panel's retry count gets one extra.
      vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
                                              pan_camctrl.getUploadDataTimeout());
      vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
                                              pan_camctrl.getUploadDataRetries() + 1);
      
      // also set the baud rate to what is used in control panel
      SerialControlParms serialControlParms = pan_camctrl.getRS232Parms();
      // Baud is stored multiplied by ten.
      if (null != serialControlParms)
    	  vidstate.camcntl.cntlparms[0] = serialControlParms.baud * 10;
    }
    catch (SerialControlException exc)
    {
      ErrLog.post(this, exc);
    }
  }

  // Passes uploaded control data back to the Control panel.

  void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl)
  {
    // Nothing is passed back unless control mode is 4 and an appended stream exists.
    if (camcntl.cntlmode != 4
        || camcntl.cntlcntadj == 0)
      return;

    try
    {
      // Where upload data is to go.

      byte[] adj_bigdat = new byte[camcntl.cntlcntadj];

      // The offset is the same four-count sum at which exportCameraToFormat appended the stream.
      System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset
                       + camcntl.cntlcntxmteot
                       + camcntl.cntlcntrcveot
                       + camcntl.cntlcntinit,
                       adj_bigdat, 0, adj_bigdat.length);

      pan_camctrl.setUploadDataStream(adj_bigdat);
    }
    catch (SerialControlException exc)
    {
      ErrLog.post(this, exc);
    }
  }
  
  
  /**
   * Sets the AOI through the superclass, then overrides the vertical extent in camstate and the
   * format so it aligns with binning and row granularity.
   */
  protected void aoiToWidgetsAndCameraAndFormat(
    CameraState camstate, Kpxvidstate vidstate,
    Jpxywindow aoifullimd, Jpxywindow aoifullcopied, Jpxywindow aoi)
  {
    HitachiKPF520WCLState stat = (HitachiKPF520WCLState)camstate;


    // Widgets-to-format.
    
    if (stat.readout == 114)
      // Interlaced mode: AOI windows are not passed on.
      super.aoiToWidgetsAndCameraAndFormatX(camstate, vidstate, null, null, null);
    else 
        // Progressive scan modes.
        super.aoiToWidgetsAndCameraAndFormatX(camstate, vidstate,
                                              aoifullimd, aoifullcopied, aoi);


    // Intercept & reset vertical parameters.

    int vrtmod = stat.binning&0xff;
    
    // A null aoi means the full height MAXHEIGHT from the top.
    if (aoi == null)
    {
      stat.aoiTop = 0;
      stat.aoiHeight = stat.MAXHEIGHT;
    }
    else
    {
        // Vertical binning resolutions.
        int verbussz =
                IntX.lcm(IntX.lcm(vrtmod, stat.MODHEIGHT),
                Math.max(1, vidstate.vidformat.ydatdim[3]));
        
        // Top and height are rounded down to multiples of verbussz, height to at least one
        // multiple; e.g. with vrtmod 2, MODHEIGHT 4 and ydatdim[3] 1, verbussz is 4, nwy 101 gives
        // top 200 and ydim 3 gives height 4.
        stat.aoiTop =
                verbussz * ((vrtmod * aoi.nwy) / verbussz);
        stat.aoiHeight =
                Math.max(verbussz, 
                verbussz * ((vrtmod * aoi.ydim()) / verbussz));
    }

    // AOIGRAB limits.
    vidstate.vidres.y.setmaxdatsamples = 3;
    vidstate.vidres.y.setmaxvidsamples = 3;
      
    // -- 
    
      vidstate.vidformat.ydatdim[1] = stat.aoiHeight / vrtmod;
      // Format rows are sensor rows divided by the vertical factor, e.g. height 480 with factor 2
      // gives 240.
      vidstate.vidformat.yviddim[1] = stat.aoiHeight / vrtmod;
  }

  /**
   * True only when the superclass allows it and both y sample counts equal MAXHEIGHT divided by
   * the vertical factor, that is, the full height is captured.
   */
  protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate)
  {
    HitachiKPF520WCLState stat = (HitachiKPF520WCLState)camstate;
    
    if (super.isCaptureSubEnabledX(camstate, vidstate) == false)
      return false;

    // Need some binning-specific constraints.
    
    int vrtmod = stat.binning&0xff;

    if (vidstate.vidres.y.vidsamples == stat.MAXHEIGHT / vrtmod
          && vidstate.vidres.y.datsamples == stat.MAXHEIGHT / vrtmod)
            return true;
    
    return false;
  }


  /**
   * True only when the superclass allows it, vidsamples matches yviddim[1], and the y samples are
   * not both at full height, the case in which isCaptureSubEnabled returns true.
   */
  protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate)
  {
    HitachiKPF520WCLState stat = (HitachiKPF520WCLState)camstate;
 
    if (super.isCaptureAllEnabledX(camstate, vidstate) == false)
      return false;

    // It's some other ROI unless current size and binning are
    // all-inclusive.

    int vrtmod = stat.binning&0xff;
    
    if (vidstate.vidres.y.vidsamples != vidstate.vidformat.yviddim[1])
      return false;
    if ((vidstate.vidres.y.vidsamples == stat.MAXHEIGHT / vrtmod)
          && (vidstate.vidres.y.datsamples == stat.MAXHEIGHT / vrtmod))
            return false;
 
    return true;
  }

}
