/*
 * Builds a capture-adjust window that pairs frame-grabber capture settings with a camera control
 * panel for one unit. Camera state, adjust state, serial parameters and white-balance parameters
 * are kept in the shared keeper's per-unit arrays. They are cloned when the panel opens and
 * written back in dispose. Widgets and adjstate are synchronized through getMuiInput and
 * setMuiInput. formatToCameraAndWidgets decodes a video format into camera state and adjstate;
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat go the other way, each ending with
 * ratecalc, framemode and the superclass method. Exposure and period are stored as counts of 1024
 * clocks with a power-of-two prescaler kept in PRINC bits 7-9.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//////////////////////////////////////////////////////////////////////////////
///
/// Adjust panel for the PIXCIDXX frame grabbers with Illunis CMV cameras.
///
//////////////////////////////////////////////////////////////////////////////

class PIXCIDXXIllunisCmvAdjust extends XCAPCaptureAdjustPanel
        implements MuiInputee {

    /**
     * Shared holder whose arrays are indexed by getUnitID(), so the state saved by one panel is
     * picked up by the next panel opened for the same unit.
     */
    final PIXCIDXXIllunisCmvParms keeper
            = PIXCIDXXIllunisCmvParms.keeper;
    MuiNumInput ni_exposure;
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_readoutMode;
    MuiListInput lst_triginput;
    MuiListInput lst_bitpack;
    MuiDoxInput dox_trigmode;
    MuiFlip flp_framerate;
    /**
     * The constructor also assigns this object to the inherited captadjparms, so both names refer
     * to one adjust state.
     */
    PIXCIDXXIllunisCmvState adjstate = null;
    IllunisCmvControl pan_camctrl;
    String camtitle;
    /**
     * model drives the capability checks (fgCLMode, fpgaCL2E1Series); submodel picks the camera
     * name and whether the white-balance panel is built.
     */
    int model, submodel;
    /**
     * card is the outer card panel and card0 the inner one under "Capt"; both are still null while
     * the constructor's first setMuiDisable call runs.
     */
    MuiCard card, card0;
    MuiBoxN box_trig;
    Kxcdevinfo info;
    MuiStdBtn btn_std ;
    MuiDialog dlg_tip;
    Frase mesgTip;

    public PIXCIDXXIllunisCmvAdjust(
            MuiFrame frame,
            Kpxlib kpxlib,
            VideoImageObj viob,
            ImageVorkerVideo imagevorker,
            int options,
            int model,
            int submodel,
            String camtitle) {
        // The superclass must be set up first, because getUnitID() below depends on it.
        super(frame, kpxlib, viob, imagevorker, true, options);

        this.camtitle = camtitle;
        this.submodel = submodel;
        this.model = model;

        // Option bit 1 forces a fresh camera state, as does having no saved state for this unit.
        if ((options & 1) != 0
                || keeper.camstate[getUnitID()] == null) {
            keeper.camstate[getUnitID()] = new IllunisCmvState();
        }

        // A saved adjust state is cloned, so edits reach the keeper only when dispose stores a new
        // clone.
        if ((options & 1) == 0
                && keeper.adjstate[getUnitID()] != null) {
            captadjparms = adjstate = (PIXCIDXXIllunisCmvState)
                keeper.adjstate[getUnitID()].clone();
        } else {
            captadjparms = adjstate = new PIXCIDXXIllunisCmvState();
        }

        // Option bit 4, or the lack of saved serial parameters, creates new ones. Otherwise the
        // saved ones are reused and marked open, unless there is no video object or the camera
        // control mode is 'o'.
        if ((options & 4) == 0
                && keeper.camlinkparm[getUnitID()] != null) {
            if (viob == null
                    || keeper.camstate[getUnitID()].ctrlmode == 'o')
                ;
            else
                keeper.camlinkparm[getUnitID()].open = 1;
        } else {
            keeper.camlinkparm[getUnitID()] =
                new KxclibCamLinkSerialControlParms(viob != null);
        }
        // The panel works on a clone; the keeper's copy is replaced only in dispose, from the
        // control panel's state.
        camstate = (IllunisCmvState) keeper.camstate[getUnitID()].clone();

        info = ((Kxclib) kpxlib).getKxcdevinfo(getUnitID());

        // Downgrades an unsupported clMode before the control panel is built from this state.
        modelToCamera(camstate);

        // With no video object, null serial-control objects are passed in place of real ones.
        // Option bit 0x40 passes NOSHOWANDTELL, and setHooks then calls showAndTell itself.
        camctrl = pan_camctrl = new IllunisCmvControl(
                this,
                (IllunisCmvState) camstate,
                (viob == null)
                    ? nullPxlibCameraLinkSerialControlParms()
                    : keeper.camlinkparm[getUnitID()],
                camtitle,
                cameraName(submodel),
                (viob == null)
                    ? nullPxlibCameraLinkSerialControl()
                    : new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
                "",
                (options & 0x40) != 0
                    ? CameraControlPanel.NOSHOWANDTELL
                    : 0);

        final MoiFrases fs = new MoiFrases(getClass());
        // The tip text is shown by muiAction when the standard button reports code 134217728.
        mesgTip = fs.ftext( "Consult the camera manufacturer for allowable "
                          + "values of Controlled Frame Rate and "
                          + "Controlled Exposure." );

      // Camera readout mode.
        lst_readoutMode = new MuiListInput(
                this,
                new RefIntVar(((IllunisCmvState)camstate).readoutMode),
                fs, "Camera Trigger Mode", MuiStyle.intWidth, true,
                32);
        // This list is bound to the camera state's readoutMode, not to adjstate; muiAction
        // forwards each change to the control panel's own readout list.
        lst_readoutMode.addItem(fs, "Free-Run",
                IntX.CC('F', 'P'));
        lst_readoutMode.addItem(fs, "Trig. Programmed",
                IntX.CC('T', 'P'));
        lst_readoutMode.addItem(fs, "Trig. Pulse Width",
                IntX.CC('T', 'W'));
        lst_readoutMode.fixVar();

        lst_readoutMode.setTip(fs, "Camera's operating mode; a duplicate "
                + "of the Readout Mode control for convenience. See the "
                + "Illunis camera's manual for more information." );

        // Trigger mode.
        dox_trigmode = new MuiDoxInput(
                this,
                new RefIntVar(adjstate.trigmode),
                -1,
                true,
                131072);
        // The values 's' and 'c' are compared elsewhere as the integers 115 and 99, which are the
        // same characters.
        dox_trigmode.addItem(fs, "Single Shot", 's', true);
        dox_trigmode.addItem(fs, "Continuous", 'c', true);
        dox_trigmode.fixVar();
        dox_trigmode.setTip(fs, "In camera modes where initiation of each "
                + "exposure is controlled externally (to the camera), "
                + "whether the frame grabber is to continuously generate "
                + "periodic exposure pulses." );

        lst_triginput = new MuiListInput(
                this,
                new RefIntVar(adjstate.triginput),
                fs, "Trigger Input", MuiStyle.intWidth, true,
                32);
        // These values appear in widgetsToCameraAndFormat as 110, 43, 45 and 98.
        lst_triginput.addItem(fs, "None", 'n');
        lst_triginput.addItem(fs, "Rising Edge", '+');
        lst_triginput.addItem(fs, "Falling Edge", '-');
        lst_triginput.addItem(fs, "Snap Button", 'b');
        lst_triginput.fixVar();
        lst_triginput.setTip(fs, "In camera modes where initiation of each "
            + "exposure is controlled externally (to the camera), how each "
            + "single exposure is to be triggered: None (for use with "
            + "Continuous), the rising edge of an external trigger, the "
            + "falling edge of an external trigger, or by clicking Snap.");

        //  exposure time 

        double clkrate = pan_camctrl.infoClkRate((IllunisCmvState) camstate);

        // The limits are derived from the clock rate: at least one 1024-clock unit, and at most
        // 2^16 units at the largest prescale of 2^7. Example at clkrate 100: the minimum is 10.24
        // and the maximum is 10.24·128·65536 ≈ 85,899,346, which is about 85.9 s if the value is
        // in microseconds, as ratecalc's division by 1e6 implies.
        ni_exposure = new MuiNumInput(
                this,
                fs, "Controlled Exposure", null,
                new RefDblVar(adjstate.exposure),
                new MoiConstraintDblTime(
                    ((double)1024)/clkrate,
                    (((double)1024)*Math.pow((double)2, (double)7)
                        *Math.pow((double)2, (double)16)/clkrate)),
                new MoiStrDblTime(
                    102,
                    3, MuiStyle.intWidth, 15, 1, 1),
                new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481952);
        ni_exposure.setTip(fs, "In camera modes where the duration of each "
            + "exposure is controlled externally (to the camera) and by the "
            + "frame grabber, the duration of the exposure pulses.");

        // framerate

        ni_framerate = new MuiNumInput(
                this,
                fs, "Controlled Frame Rate", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.003, 500.0),
                new MoiStrDblFreq(
                    102,
                    3, MuiStyle.intWidth, 786438,
                    262144, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, -1069481952);
        ni_framerate.setTip(fs, "In camera modes where the initiation of "
            + "each exposure is controlled externally (to the camera) and "
            + "where the frame grabber is generating periodic exposure "
            + "pulses, the period, or rate, of the exposure pulses.");

        // TRIGGER relevant
        ni_trigerate = new MuiNumInput(
                this,
                fs, "Min. Retrigger Period", null,
                new RefDblVar(adjstate.framerate),
                new MoiConstraintDblFreq(0.003, 500.0),
                new MoiStrDblFreq(
                    102,
                    3, MuiStyle.intWidth, 786528,
                    32, 262144),
                new MoiIncDecDbl(1.0, 1.0, 5, 4),
                MuiStyle.intWidth, -1069481952);
        ni_trigerate.setTip(fs, "The minimum period after application of "
            + "one trigger during which any additional triggers to the "
            + "frame grabber are ignored.");

        //Bit packing

        lst_bitpack = new MuiListInput(
                this,
                new RefIntVar(adjstate.bitpack),
                fs, "Bit Packing", MuiStyle.intWidth, true,
                32);
        lst_bitpack.addItem(fs, "Off", 0x00);
        // The "On" choice exists only when fpgaCL2E1Series(model) holds, and the list is placed in
        // the resolution box only in that case.
        if(fpgaCL2E1Series(model)){
            lst_bitpack.addItem(fs, "On", 0x01);
        }
        lst_bitpack.fixVar();

        lst_bitpack.setTip(fs, "With bit depth of 10 or 12 (except 20/3 tap "
            + "mode): Select unpacked, Off, for faster display rates and "
            + "processing; select On for a smaller frame buffer, more "
            + "frame buffers in a given amount of memory, and smaller and "
            + "more efficient video to disk files.");

        // Standard buttons.
        btn_std = new MuiStdBtn(this, 134217728, 64);

        // white balance panel.
        if (isColor(submodel)) {
            // Built only for the color submodels (9480, 9482), with no camera control panel
            // attached. The Bayer widgets are added only in this case, so ni_sharpen and
            // lst_bayeralg may stay null.
            pan_whitebalance2 = new WhiteBalancePanel(
                    null, kpxlib, viob, imagevorker, keeper.wbparm[getUnitID()],
                    513);
            addBayerSharpenWidget(fs);
            addBayerAlgWidget(fs);
        }
        // Shows one of the two rate widgets; setMuiDisable picks which one from the trigger input.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip(0x66, ni_framerate);
        flp_framerate.addFlip(0x74, ni_trigerate);

        // get a snapshot of values from widgets
        getMuiInput(null);

        // disactivate widgets not relevant to this camera.
        setMuiDisable(camstate);

        // trigger box.
        box_trig = new MuiBoxN(fs, "Trigger",
                new GridBagLayout(), 3407872);

        // The readout-mode and trigger-mode widgets span two columns; the others sit in column 1.
        AwtX.gridBagAdd(
                box_trig, 0, -1, 2, 1,
                GridBagConstraints.EAST, lst_readoutMode);
        AwtX.gridBagAdd(
                box_trig, 1, -1, 1, 1,
                GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(
                box_trig, 1, -1, 1, 1,
                GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(
                box_trig, 1, -1, 1, 1,
                GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd(
                box_trig, 0, -1, 2, 1,
                GridBagConstraints.EAST, dox_trigmode,
                MuiStyle.getScaledVerticalInsets(50));

        AwtX.gridBagAdd(
                box_trig,
                0, 2, 1, 1,
                GridBagConstraints.SOUTHWEST, btn_std);

        // resolution box, for bit pack and bayer pattern info
        final MuiBoxN box_res = new MuiBoxN(fs, "Resolution",
                new GridBagLayout(), 3407872);

        if (fpgaCL2E1Series(model)) {
            AwtX.gridBagAdd(
                    box_res, 0, -1, 1, 1,
                    GridBagConstraints.EAST, lst_bitpack);
        }
        if (ni_sharpen != null) {
            AwtX.gridBagAdd(
                    box_res, 0, -1, 1, 1,
                    GridBagConstraints.EAST, ni_sharpen);
        }
        if (lst_bayeralg != null) {
            AwtX.gridBagAdd(
                    box_res, 0, -1, 1, 1,
                    GridBagConstraints.EAST, lst_bayeralg);
        }
        AwtX.gridBagAdd(
                box_res, 0, -1, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
                MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(
                box_res, 0, -1, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // note box.
        final MuiBoxN box_note = new MuiBoxN(fs, "Note",
                new GridBagLayout(), 3407872);
        addPreliminaryWarning(box_note);

        // card panel, to hold selected aspects of controls and also
        // a notes box.
        card0 = new MuiCard(393216);

        // Option bit 2 omits the note card.
        if ((options & 2) == 0) {
            card0.addCard(fs, "!!", "Capt !!", box_note);
        }

        card0.addCard(fs, "Buf", "Capt Buf", super.box_bufs);
        card0.addCard(fs, "Res", "Capt Res", box_res);
        card0.addCard(fs, "Trig", "Capt Trig", box_trig);

        // card panel, to hold capture-related, preset, color
        // adjust panels.
        card = new MuiCard(1310720);
        card.addCard(fs, "Capt",
                new MuiBox1(
                    fs, "Capture",
                    new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(fs, "Preset", pan_saved);
        if (pan_whitebalance2 != null) {
            card.addCard(
                    fs, "Color",
                    new MuiBox1(
                        fs, "Color & White Balance", pan_whitebalance2));
        }

        // The board or model name frames the card panels on the left; the camera control panel
        // fills the center.
        swingSetLayout(new BorderLayout());
        swingAdd("West", new MuiBox1(
                (viob == null)
                    ? kpxlib.getBoardName()
                    : kpxlib.modelName(
                        kpxlib.getConfModel(viob.getUnitID()), true),
                card));
        swingAdd("Center", new MuiBox1(camtitle, pan_camctrl));

        pack();
        setDefaultLocation();
        setVisible(true);

        // With option bit 0x40 set, hooks are left for a later setHooks call, which runs
        // showAndTell first.
        if ((options & 0x40) == 0) super.setHooks();
      }

  protected void setHooks() {
    if (((_options & 0x40) != 0)
         && pan_camctrl instanceof IllunisCmvControl) {
      pan_camctrl.showAndTell();
    }
    super.setHooks();
  }

  /**
   * Saves the control panel's camera state, its serial parameters, a clone of adjstate and the
   * white-balance parameters into the keeper for this unit, then releases the panels.
   */
  public void dispose() {
    if (pan_camctrl != null) {
      try {
        // If the returned state is not an IllunisCmvState, the cast fails and the previously
        // stored state is kept.
        keeper.camstate[getUnitID()] = (IllunisCmvState) pan_camctrl.getCameraState();
      } catch (ClassCastException ex) {
      }
      // The stored serial parameters are replaced only when both objects have the same runtime
      // class name.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
           keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
      keeper.adjstate[getUnitID()] = (PIXCIDXXIllunisCmvState) this.adjstate.clone();
    }
    // Runs after the state has been read from the control panel, which must still exist at that
    // point.
    if (pan_camctrl != null) pan_camctrl.dispose();
    if (pan_whitebalance2 != null) keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
    super.dispose();
  }

  // Info about me

  public static int getAdjustPanelType() { return TYPECAMERACUSTOM; } 

  protected void snapExsyncParameters(
      final RefString ret,
      final Object[] args) {
    // Snapshots cover only the widgets in the trigger box.
    snapParameters(ret, args, box_trig);
  }

  /**
   * Applies downgrades in order, and each one can feed the next: 'd',10,8 with fgCLMode bit 8
   * clear becomes 'f',8,8; if bit 4 is also clear it becomes 'm',10,4; if bit 2 is clear too it
   * becomes 'b',10,2. The 12-bit 4-tap mode can only fall to 12-bit 2-tap.
   */
  protected void modelToCamera(final CameraState _camstate) {
    IllunisCmvState cmvstate = (IllunisCmvState)_camstate;
    
    // if 10-bit 8-tap mode not supported by video format, force to 8-bit
    if ((cmvstate.clMode == IntX.CCC('d',10,8))
        && ((fgCLMode(model) & 8) == 0))
      cmvstate.clMode = IntX.CCC('f',8,8);
    
    // if 10-bit 8-tap mode requested but FPGA level too low, force to 8-bit
    if ((cmvstate.clMode == IntX.CCC('d',10,8))
         && (((Kxclib) pxlib).getKxcdevinfo(getUnitID()).fpgalevel < 56))
         cmvstate.clMode = IntX.CCC('f',8,8);
    
    // if tap mode not supported by video format, force to lower
    if (((fgCLMode(model) & 4) == 0)
        && (cmvstate.clMode == IntX.CCC('f',8,8)))
        cmvstate.clMode = IntX.CCC('m',10,4);
    
    // if tap mode not supported by video format, force to lower
    if (((fgCLMode(model) & 2) == 0)
        && (cmvstate.clMode == IntX.CCC('m',10,4)))
        cmvstate.clMode = IntX.CCC('b',10,2);

    // if tap mode not supported by video format, force to lower
    if (((fgCLMode(model) & 2) == 0)
            && (cmvstate.clMode == IntX.CCC('m',12,4)))
            cmvstate.clMode = IntX.CCC('b',12,2);
  }

  ////////////
  //
  // Set (get) widgets to match (update) saved data.
  //
  ////////////

  void getMuiInput(Object input) {
    // Trigger, exposure and bit-packing values are copied on every call, whichever widget changed.
    adjstate.trigmode  =  dox_trigmode.getTheVar().get();
    adjstate.triginput =  lst_triginput.getTheVar().get();
    adjstate.exposure  =  ((RefDbl) ni_exposure.getTheVar()).get();
    adjstate.bitpack   =  lst_bitpack.getTheVar().get();
    // Because both rate widgets share adjstate.framerate, reading only the source widget keeps the
    // hidden one from overwriting the new value.
    if (input == null || input == ni_framerate)
      adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    if (input == null || input == ni_trigerate)
      adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

    super.getMuiInput(input);
  }

  void setMuiInput() {
    // Pushes adjstate into the widgets. Both rate widgets receive the same framerate, and the
    // readout list is refreshed from the camera state.
    lst_bitpack.updateVar(adjstate.bitpack);
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triginput.updateVar(adjstate.triginput);
    dox_trigmode.updateVar(adjstate.trigmode);
    lst_readoutMode.updateVar(((IllunisCmvState)camstate).readoutMode);

    super.setMuiInput();
  }

  void setMuiConstraints(
      final CameraState _camstate,
      final Kpxvidstate kxc) {
    IllunisCmvState cmvstate = (IllunisCmvState)_camstate;

    // Adds no constraints of its own and only forwards to the superclass.
    super.setMuiConstraints(_camstate, kxc);
  }

  void setMuiDisable(
      final CameraState _camstate,
      final Kpxvidstate kxc) {
    IllunisCmvState cmvstate = (IllunisCmvState)_camstate;
    // The readout mode can be edited only while the control panel reports its channel as open or
    // offline.
    lst_readoutMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    // The second byte of clMode is the bit depth (see cameraToFormatAndWidgets), so packing is
    // enabled for depths such as 10 or 12 but not for 8.
    lst_bitpack.setActive(((cmvstate.clMode >> 8) & 0xff) != 8, 0);

    // Activity is recorded before the updates so that controls which have just become active can
    // be detected below.
    boolean a, b, c, d, e;
    a = this.dox_trigmode.getActive();
    b = this.lst_triginput.getActive();
    c = this.ni_framerate.getActive();
    d = this.ni_exposure.getActive();
    e = this.ni_trigerate.getActive();
    
    pan_camctrl.isChannelOpenOrOffline();
    // Trigger controls are live in every readout mode except free-run ('F','P').
    dox_trigmode.setActive(
        (cmvstate.readoutMode != IntX.CC('F', 'P')), 0);
    //frame rate :: active only for continuous mode
    ni_framerate.setActive(
        (cmvstate.readoutMode != IntX.CC('F', 'P')
        && adjstate.triginput == 'n'
        && adjstate.trigmode == 'c'), 0);
    ni_exposure.setActive(
        (cmvstate.readoutMode != IntX.CC('F', 'P')), 0);
    lst_triginput.setActive(
        (cmvstate.readoutMode != IntX.CC('F', 'P')),0);

    ni_trigerate.setActive(
        (adjstate.triginput == '+'
        || adjstate.triginput == '-'), 0);

    flp_framerate.setFlip(
        (adjstate.triginput == '+'
        || adjstate.triginput == '-') ? 0x74: 0x66);

    // bring the trigger card forward when a trigger control becomes active
    if(
    (a == false && this.dox_trigmode.getActive() == true)
    || (b == false && this.lst_triginput.getActive() == true)
    || (c == false && this.ni_framerate.getActive() == true)
    || (d == false && this.ni_exposure.getActive() == true)
    || (e == false && this.ni_trigerate.getActive() == true)
         ){
        try{
            if (card != null && card0 != null){
                card.setCard("Capt");
                card0.setCard("Trig");
            }
        }catch(IllegalArgumentException eee){}
    }


    super.setMuiDisable(_camstate, kxc);

  }

  /**
   * Decodes a video format back into camera state and adjstate; this is the inverse of
   * cameraToFormatAndWidgets.
   */
  void formatToCameraAndWidgets(
      final CameraState _camstate,
      final Kpxvidstate kxc) {
    IllunisCmvState cmvstate = (IllunisCmvState)_camstate;

    int bpt = kxc.vidformat.dat.pixbits[0][0][1];
    int nport = kxc.vidformat.is.pixelsperclock;
    int mode = 0;

    // Taps pick the mode letter: 2→'b', 4→'m', 8→'f' at 8 bits or 'd' at 10 bits. Other
    // combinations, such as 8 taps at 12 bits, leave clMode unchanged. Example: 4 taps at 12 bits
    // gives CCC('m',12,4).
    if (nport == 2) mode = 'b';
    if (nport == 4) mode = 'm';
    if ((nport == 8)&&(bpt == 8)) mode = 'f';
    if ((nport == 8)&&(bpt == 10)) mode = 'd';
    if (mode != 0) cmvstate.clMode = IntX.CCC(mode, bpt, nport);

    //transfer bit packing 
    if(kxc.vidformat.dat.pixbits[0][0][1] > 8)
        if(kxc.vidformat.dat.pixmems[0] == 4101 
         || kxc.vidformat.dat.pixmems[0] == 4099) {
            adjstate.bitpack = 1;
        }
        else {
            adjstate.bitpack = 0;
        }

    // Bit 0 is the horizontal flip and bit 1 the inverted vertical flip; this is the inverse of
    // the encoding in cameraToFormatAndWidgets.
    cmvstate.horzFlip =  kxc.vidimage.bp.arg[1]
    & 1;
    cmvstate.vertFlip = (kxc.vidimage.bp.arg[1]
        >> 1) & 1;
    cmvstate.vertFlip ^= 1;

    // Duration of one 1024-clock unit in seconds, with infoClkRate treated as MHz.
    double clkperiod =
        ((double)1024) / (this.pan_camctrl.infoClkRate(cmvstate)*1e6);

    int exsync, prin, prin3c;
    exsync = kxc.xcdxxformat.exsync & 0xffff;
    prin = kxc.xcdxxformat.prin & 0xffff;

    // The prescale exponent that ratecalc stored in PRINC bits 7-9.
    prin3c = (kxc.xcdxxformat.PRINC& 0x380) >> 7;
    // Example: exsync 1000 and prin 1000 at 100 MHz with exponent 1 give exp = 1000·10.24e-6·2 =
    // 0.02048 s. Exposure is then 20480 µs and framerate = 1/0.04096 ≈ 24.4 Hz.
    double exp = ((double)exsync) * clkperiod * Math.pow(2.0,(double)prin3c);
    double period = ((double)prin) * clkperiod
        * Math.pow(2.0,(double)prin3c);
    adjstate.exposure = exp*1e6;
    adjstate.framerate = 1./(exp + period);

    // EXSYNC bit 64 marks the edge-trigger form with trigmode 23; PRINC bit 16 selects falling.
    // Otherwise all eight values of PRINC & 19 are decoded, for example 2 gives 'n' with
    // continuous mode.
    if ((kxc.xcdxxformat.EXSYNC & 64) == 64) {
      if ((kxc.xcdxxformat.PRINC & 16) == 0){
        adjstate.triginput = '+';
      }else {
        adjstate.triginput = '-';}
      adjstate.trigmode = 23;
    } else {
      switch (kxc.xcdxxformat.PRINC & 19) {
        case 16: case 0:
          adjstate.triginput = 'b';
          adjstate.trigmode = 's'; //snap button
          break;
        case 1:  case 3:
          adjstate.triginput = '+';
          adjstate.trigmode = 's';
          break;
        case 2: case 18:
          adjstate.triginput = 'n';
          adjstate.trigmode = 'c';
          break;
        case 17: case 19:
          adjstate.triginput = '-';
          adjstate.trigmode = 's';
          break;
      }
    }

    super.formatToCameraAndWidgets(_camstate, kxc);
  }

  /**
   * Writes bit depth, pixel memory code, dimension [3] and pixels per clock into the format.
   * Depths other than 8, 10 and 12 leave the pixel memory code and dimensions unchanged.
   */
  private void bitdepthToFormat(int bpt, int nport,
      int bitpack, final Kpxvidstate kxc) {
    kxc.vidformat.dat.pixbits[0][0][0] = bpt;
    kxc.vidformat.dat.pixbits[0][0][1] = bpt;

    //prepare format for readout, set bits and byte per pixel
    switch(bpt){
        case 8:
            kxc.vidformat.dat.pixmems[0] = 1;
            kxc.vidformat.xviddim[3] = 4;
            kxc.vidformat.xdatdim[3] = 4;
            break;
        case 10: case 12:
            kxc.vidformat.dat.pixmems[0] = 2;
            kxc.vidformat.xviddim[3] = 2;
            kxc.vidformat.xdatdim[3] = 2;
            
            // Packed codes are used only on fpgaCL2E1Series models with bitpack 1. 10-bit packing
            // also raises dimension [3] from 2 to 4.
            if(fpgaCL2E1Series(model) && bitpack == 1 && bpt == 10) {
                kxc.vidformat.dat.pixmems[0] = 4101;
                kxc.vidformat.xviddim[3] = 4; 
                kxc.vidformat.xdatdim[3] = 4;
            }
            else if(fpgaCL2E1Series(model) && bitpack == 1 && bpt == 12) {
                kxc.vidformat.dat.pixmems[0] = 4099;
                kxc.vidformat.xviddim[3] = 2; 
                kxc.vidformat.xdatdim[3] = 2;
            }

            // CLCCSEhi bit 0x10 is cleared first, so it stays set only in the 8-tap case below.
            kxc.xcdxxformat.CLCCSEhi &= ~0x10;
            if (nport == 8) { //8 pixels per clock requires bit packing on
                kxc.vidformat.xviddim[3] = 8;  //overwrite above
                kxc.vidformat.xdatdim[3] = 8;
                // Eight taps at 10 or 12 bits force bitpack on, whatever the user chose.
                adjstate.bitpack = 1;
                kxc.xcdxxformat.CLCCSEhi |= 0x10;
            }
            break;
    }
    kxc.vidformat.is.pixelsperclock = nport;
    // Both [3] entries were given the same value above, so after this exchange the two [0] entries
    // match them.
    kxc.vidformat.xdatdim[0] = kxc.vidformat.xviddim[3];
    kxc.vidformat.xviddim[0] = kxc.vidformat.xdatdim[3];
  }

  /**
   * Encodes camera state into the format: clMode becomes bit depth and taps, the flips become
   * arg[1], and polarity and the readout mode become PRINC, exsync and prin.
   */
  void cameraToFormatAndWidgets(
      final CameraState _camstate,
      final Kpxvidstate kxc) {
    IllunisCmvState cmvstate = (IllunisCmvState)_camstate;
    modelToCamera(cmvstate);

    bitdepthToFormat(
        ((cmvstate.clMode >> 8)& 0xff),
        (cmvstate.clMode & 0xff),
        adjstate.bitpack, kxc);

    // Example: horzFlip 1 and vertFlip 0 give 1 | (1<<1) = 3.
    kxc.vidimage.bp.arg[1] = (cmvstate.horzFlip & 1)
        | (((cmvstate.vertFlip & 1) ^ 1) << 1);

    adjstate.maxframerate = 5000.;

    // PRINC bit 4 ends up set unless the trigger polarity is 'P'.
    kxc.xcdxxformat.PRINC |= 4;
    if (cmvstate.triggerPolarity == 'P')
      kxc.xcdxxformat.PRINC &= ~4;
    if (cmvstate.readoutMode != IntX.CC('F', 'P')){
        ratecalc(_camstate, kxc);
    }
    else
    {
      // Free-run forces single shot with no trigger input and clears PRINC bits 0 and 1.
      adjstate.trigmode = 's';
      adjstate.triginput = 'n';
      kxc.xcdxxformat.PRINC &= ~1;
      kxc.xcdxxformat.PRINC &= ~2;
      kxc.xcdxxformat.exsync = 1;
      kxc.xcdxxformat.prin = 1;
    }
    //uncheck trigger overlap always
    kxc.xcdxxformat.PRINC &= ~0x40;

    // Runs for every readout mode, so exsync, prin and the prescaler end up derived from
    // adjstate's exposure and frame rate.
    ratecalc(cmvstate, kxc);

    // Must follow the final PRINC changes, since framemode reads PRINC bits 0 and 1.
    framemode(kxc);

    super.cameraToFormatAndWidgets(_camstate, kxc);
  }

  void widgetsToCameraAndFormat(
      final CameraState _camstate,
      final Kpxvidstate kxc,
      final Object widget) {
    IllunisCmvState cmvstate = (IllunisCmvState)_camstate;
    modelToCamera(cmvstate);
    bitdepthToFormat(
        ((cmvstate.clMode >> 8)& 0xff),
        (cmvstate.clMode & 0xff),
        adjstate.bitpack, kxc);

    // PRINC and EXSYNC are rebuilt from zero on every widget change.
    kxc.xcdxxformat.PRINC = 0;
    kxc.xcdxxformat.EXSYNC = 0;

    // Picking an edge trigger from the list switches trigger mode to continuous (0x63 is 'c'),
    // unless trigmode is 23.
    if ((widget == this.lst_triginput)
        && (adjstate.triginput == '+' || adjstate.triginput == '-')
        && adjstate.trigmode != 23)
      adjstate.trigmode = 0x63;


    // Picking a trigger mode resets the input: continuous (99) selects none (110), and single
    // (115) selects the snap button (98).
    if ((widget == this.dox_trigmode) && (this.pxlib != null)
        ){
      if(adjstate.trigmode == 99) adjstate.triginput = 110;
      if(adjstate.trigmode == 115) adjstate.triginput = 98;
    }

    if(adjstate.trigmode == 99) kxc.xcdxxformat.PRINC |= 2;
    kxc.xcdxxformat.PRINC |= 4;
    if(cmvstate.triggerPolarity == 'P') kxc.xcdxxformat.PRINC &= ~4;

    if(adjstate.trigmode != 23){
      switch (adjstate.triginput) {
        case 98: //snapshot button
          kxc.xcdxxformat.PRINC &= ~1; 
          kxc.xcdxxformat.PRINC &= ~2; 
        break;
        case 110: //none
          kxc.xcdxxformat.PRINC &= ~1;
          break;
        case 43: //rising
          kxc.xcdxxformat.PRINC |= 2;
          kxc.xcdxxformat.PRINC |= 1; 
          //reset this bit 5
          kxc.xcdxxformat.PRINC &= ~16;
          break;
        case 45: //falling
          kxc.xcdxxformat.PRINC |= 2;
          kxc.xcdxxformat.PRINC |= 1; 
          //set this bit 5
          kxc.xcdxxformat.PRINC |= 16;
          break;
      }
      kxc.xcdxxformat.EXSYNC &= ~64;
    }else{
      kxc.xcdxxformat.EXSYNC |= 64;
      kxc.xcdxxformat.PRINC |= 2;
      if(adjstate.triginput == 45) kxc.xcdxxformat.PRINC |= 16;
    }
    ratecalc(_camstate, kxc);

    framemode(kxc);

    super.widgetsToCameraAndFormat(_camstate, kxc, widget);
  }

  ///
  /// Write timing exposure parameters into given format.
  ///
  private void ratecalc(
      final CameraState _camstate,
      final Kpxvidstate kxc) {
    IllunisCmvState cmvstate = (IllunisCmvState)_camstate;
    double clkperiod =
        ((double)1024) / (this.pan_camctrl.infoClkRate(cmvstate)*1e6);

    //camera working on multiple of 1024 clocks
    double exposure = Math.max(adjstate.exposure / 1e6, 0.0002);
    double period = 1./adjstate.framerate - exposure;

    // value container
    double exposure3c = exposure / clkperiod;
    //period is at least 325 units of 1024 clocks
    double period3c = Math.max(325.0, period / clkperiod);

    //exposure divisor
    int i = 0;
    // Example at 100 MHz, 20480 µs and 0.1 Hz: exposure3c 2000 and period3c ≈ 974,562.5. Four
    // halvings give 125 and ≈ 60,910, with i = 4. At 10 Hz no halving is needed, giving 2000 and ≈
    // 7766.
    while (i < 7
        && ((int)exposure3c > 0xffff || (int)period3c > 0xffff)){
      exposure3c /= 2.;
      period3c /= 2.;
      i++;
    }

    //cap and set
    period3c = Math.min(period3c,0xffff);
    exposure3c = Math.min(exposure3c,0xffff);

    // Edge triggers outside trigmode 23 use a prin of 1.
    if(adjstate.triginput == '-' || adjstate.triginput == '+'){
      if(adjstate.trigmode != 23){
        period3c = 1;
      }
    }

    double exsync = Math.max(1.,exposure3c);
    double prin = Math.max(1.,period3c);

    // The old prescaler exponent in PRINC bits 7-9 (mask 0x380) is cleared before the new one is
    // ORed in. Readers recover it with (PRINC & 0x380) >> 7.
    kxc.xcdxxformat.PRINC &= ~0x380;
    kxc.xcdxxformat.PRINC |= (i << 7);
    kxc.xcdxxformat.exsync= (short)IntX.round(exsync);
    kxc.xcdxxformat.prin = (short)IntX.round(prin);
  }

  /**
   * Returns the inverse of the current exposure, at the stored prescale, plus the longest period,
   * 0xffff counts at prescale 2^7.
   */
  private double minfps(final CameraState _camstate, final Kpxvidstate kxc){
    IllunisCmvState cmvstate = (IllunisCmvState)_camstate;
    double clkperiod =
        ((double)1024) / (this.pan_camctrl.infoClkRate(cmvstate)*1e6);

    int exsync = kxc.xcdxxformat.exsync & 0xffff;
    int prin3c = (kxc.xcdxxformat.PRINC& 0x380) >> 7;
    int _trignoverlap = (kxc.xcdxxformat.PRINC& 64)>>6;

    double period =
        (double)exsync * clkperiod * Math.pow(2.0,(double)prin3c)
          + (Math.pow(2.0,16.)-1.) * clkperiod * Math.pow(2.0,7.);
    return 1. / period;
  }

  ///
  /// Adjust format to declare change in frame grabber framing
  /// caused by camera programming.
  ///
  private void framemode(final Kpxvidstate kxc){
    if (((IllunisCmvState)camstate).readoutMode
        == IntX.CC('F','P')){
      kxc.vidformat.is.fieldperiodicity = 1;
    }
    else{
      if (( kxc.xcdxxformat.PRINC & 1) == 1
          && adjstate.trigmode == 'c'){
        kxc.vidformat.is.fieldperiodicity = 8;
      }
      else if (( kxc.xcdxxformat.PRINC & 1) == 1
          && adjstate.trigmode == 's') {
        kxc.vidformat.is.fieldperiodicity = 2;
      }
      else if ((kxc.xcdxxformat.PRINC & 3) == 2) {
        kxc.vidformat.is.fieldperiodicity = 1;
      }
      else if ((kxc.xcdxxformat.PRINC & 3) == 0) {
        kxc.vidformat.is.fieldperiodicity = 4;
      }
    }
  }

  ///
  /// Shows a small tip dialog about the trigger controls, and
  /// handles the other widget actions.
  ///
  public void muiAction(Object src, Object code, Object extra) {

    /////////////////
    //
    // Process tip dialog actions.
    //
    /////////////
    synchronized(this) {
      // The tip dialog reports itself when closed; clearing dlg_tip lets the next button press
      // build a new one. Access to dlg_tip is synchronized on this.
      if (src instanceof MuiDialog
           && src == dlg_tip) {
        dlg_tip = null;
        return;
      }
    }

    /////////////////
    //
    // Respond to std-button selections.
    //
    /////////////
    if (src.equals(btn_std) && code instanceof Integer) {
      switch (((Integer) code).intValue()) {
        case 134217728:
          synchronized(this) {
            // An open tip dialog is reused rather than duplicated.
            if (dlg_tip != null) {
              dlg_tip.setVisible(true) ;
            } else {
              final Frase[] frases = Frase.roff(
                  MuiStyle.largeLabelFont(),
                  MuiAWT.getScreenWorkWidth() / 2,
                  mesgTip);

              dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
                  MuiWindowX.parentMuiWindowOf(this),
                  this,
                  false,
                  new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),
                  MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
                  frases,
                  MuiStyle.largeLabelFont());
            }
          }
          return;
        default:
          break;
      }
    }

    // The readout choice is handed to the control panel's own list and handler, which apply it;
    // the superclass is not called for it.
    if (src == lst_readoutMode) {
      this.pan_camctrl.lst_readoutMode.updateVar(this.lst_readoutMode.getTheVar().get());
      this.pan_camctrl.muiAction(this.pan_camctrl.lst_readoutMode, null, null);
      return;
    }

    // Other inputs are copied into adjstate before the superclass reacts to them.
    if (src instanceof MuiInput) 
      getMuiInput(src);

    super.muiAction1(src, code);
  }

  /**
   * Unknown submodels get an empty camera name.
   */
  private String cameraName(int submodel){
    switch(submodel){
        case 9479:
          return "CMV-65";
        case 9480:
          return "CMV-65C";
        case 9481:
            return "EMC-65";
        case 9482:
            return "EMC-65C";
        default:
          return "";
    }
  }

  private boolean isColor(int submodel){
   switch(submodel){
        case 9480:
          return true;
        case 9482:
            return true;
        default:
          return false;
    }
}

  ///
  /// Add sequence of currently-selected camera-control
  /// commands to camera-control string.
  ///
  protected void exportCameraToFormat(
      final CameraState _camstate,
      final Kpxvidstate kxc) {
    if (this.pan_camctrl == null) return;

    try {
      int len = kxc.camcntl.cntlcntreset + kxc.camcntl.cntlcntxmteot
          + kxc.camcntl.cntlcntrcveot
          + kxc.camcntl.cntlcntinit;
      byte[] stream1 = this.pan_camctrl.getUploadDataStream();
      byte[] stream2 = new byte[len + stream1.length];
      System.arraycopy(kxc.camcntl.cntldata8, 0, stream2, 0, len);
      System.arraycopy(stream1, 0, stream2, len, stream1.length);

      kxc.camcntl.cntldata8 = stream2;
      kxc.camcntl.cntlcntadj = stream1.length;
      // Timeout and retries are only raised, never lowered. Retries become at least one more than
      // the control panel's count.
      kxc.camcntl.cntlrcvtout = Math.max(
          kxc.camcntl.cntlrcvtout,
          this.pan_camctrl.getUploadDataTimeout());
      kxc.camcntl.cntlretries = Math.max(
          kxc.camcntl.cntlretries,
          this.pan_camctrl.getUploadDataRetries() + 1);

      final SerialControlParms parms =
            this.pan_camctrl.getRS232Parms();
        if (parms != null) {
          // cntlparms[0] receives ten times the baud rate.
          kxc.camcntl.cntlparms[0] = 10 * parms.baud;
    }
    } catch (SerialControlException ex) {
      ErrLog.post(this, ex);
    }
  }

  /**
   * A white-balance panel with a single "Uncorrected" mode and no standard filter; option 0x1000
   * is always added to the caller's options.
   */
  class WhiteBalancePanel
        extends PIXCIDXXWhiteBalance3Panel {

    public WhiteBalancePanel (
       CameraControlPanel camctrl,
       Kpxlib kpxlib,
       VideoImageObj obj,
       ImageVorkerVideo iw,
       PIXCIDXXWhiteBalanceParms parms,
       int options) {

        super(camctrl, kpxlib, obj, iw, parms, options |
            0x1000);

    }


    protected String[] _ctmodes () {
        return new String[] {"Uncorrected"};
    }

  /* Number of corrected linear-transform matrices.
     */
  protected int _nctmodes ()
    { return 1; }

  protected String nameOfStdFilter ()
    { return null; }            /* none */

  /**
   * Returns false when indexToTriplet gives -1. Otherwise it unpacks cq (bits 16-23), ncolors
   * (bits 8-15) and csysmode (bits 0-7) and fills wbc with defaults.
   */
  protected boolean enumModeParms (int indx, PIXCIDXXWhiteBalanceParms.WBC wbc) {
    int cq,ncolors,csysmode,thistriplet;

    if (indexToTriplet(indx) == -1) return false;

    cq = (indexToTriplet(indx) >> 16) & 0xff;
    ncolors = (indexToTriplet(indx) >> 8) & 0xff;
    csysmode = (indexToTriplet(indx) >> 0) & 0xff;

    thistriplet = cq * this._ncqmodes() + ncolors;

    /* Default working field values.
     */
    wbc.vidimage = new Kpxvidimage();

    // Only when option 0x200 is clear is arg[0] set from csysmode 0 to 4; other values keep the
    // default.
    if ((this.options & 0x200) == 0)
      switch (csysmode) {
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

      }
    wbc.vidimage.cs.mode = 0;

    /* Default values for matrices and references.
     */
    switch (thistriplet) {
      // Every triplet falls to the same defaults: identity matrix, saturation 100 and gamma 1000.
      case 0:
      default:
        wbc.vidimage.cs.mode = 0;
        wbc.vidimage.cs.order = 1;
        wbc.vidimage.wb.mode = 0;
        wbc.vidimage.wb.gamma[0][0] = 1000;
        wbc.saturation = 100;
        setIdentity(wbc.ccintorgb);
        if (wbc.vidimage.wb.mode != 0)
          LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);
        // Copies row 0 into rows 0 and 1 for each channel, so all six gamma entries become 1000
        // and both rows share row 0's references and targets.
        for (int i=0; i<2; i++) {
          wbc.vidimage.wb.gamma[i][2] =
              wbc.vidimage.wb.gamma[i][1] =
                  wbc.vidimage.wb.gamma[i][0] =
                      wbc.vidimage.wb.gamma[0][0];
          wbc.vidimage.wb.darkreference[i][2] =
              wbc.vidimage.wb.darkreference[i][1] =
                  wbc.vidimage.wb.darkreference[i][0] =
                      wbc.vidimage.wb.darkreference[0][0];
          wbc.vidimage.wb.brighttarget[i][0] =
              wbc.vidimage.wb.brighttarget[0][0];
          wbc.vidimage.wb.brighttarget[i][1] =
              wbc.vidimage.wb.brighttarget[0][1];
          wbc.vidimage.wb.brighttarget[i][2] =
              wbc.vidimage.wb.brighttarget[0][2];
          wbc.vidimage.wb.brightreference[i][0] =
              wbc.vidimage.wb.brightreference[0][0];
          wbc.vidimage.wb.brightreference[i][1] =
              wbc.vidimage.wb.brightreference[0][1];
          wbc.vidimage.wb.brightreference[i][2] =
              wbc.vidimage.wb.brightreference[0][2];
        }


    } // switch

    return true;
  }

  }
}
