/*
 * Builds the capture-adjustment window for camera submodels 7177, 7178 and 7179. It arranges
 * widgets for video mode, bit depth and packing, color model, trigger source and mode, and frame
 * rate on cards beside a camera control panel. widgetsToCameraAndFormat encodes the widget choices
 * into the board format's PRINC, exsync and prin registers and pixel layout.
 * cameraToFormatAndWidgets derives AOI size, pixel clock and maximum frame rate from the camera
 * state, and formatToCameraAndWidgets decodes a saved format back into widgets. Each of these, and
 * the AOI handler, ends in uploadCameraToFormat, which stores the camera's serial byte stream
 * inside the format for downloadFormatToCamera to replay. Per-unit state starts from clones of
 * PIXCIDXXSI1300Parms.keeper and is written back in dispose.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

/**
 * Works on two states: adjstate, the board-side settings edited here and aliased as captadjparms
 * for the superclass, and the inherited camstate, which is handed to pan_camctrl and pan_agc so
 * that all three panels read and change the same camera settings.
 */
class PIXCIDXXSiliconImaging1300Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
	MuiListInput lst_videoMode;		// camstate.videoMode
  MuiListInput lst_cameramodel;		// adjstate.cameraAndPixelFormat
  MuiNumInput ni_framerate;			// adjstate.framerate
  /**
   * Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the two
   * at a time, this one for edge triggers.
   */
  MuiNumInput ni_trigerate;			// adjstate.framerate
  MuiListInput lst_triggerinput;	// adjstate.triginput
  MuiListInput lst_bits;					// adjstate.bits
  MuiListInput lst_bitpack;				// adjstate.bitpack
  MuiDoxInput dox_mode;					// adjstate.trigmode
  MuiFlip flp_framerate;
  PIXCIDXXSI1300State adjstate;

  SiliconImaging1300Control pan_camctrl;

  /**
   * Camera variant; 7178 and 7179 get the RGB model choice and the color cards, and 7177 and 7178
   * get the rolling/genlock/triggered mode list.
   */
  int submodel;
  /**
   * Board model, tested with fpgaCL2E1Series to decide whether 12-bit packing is offered.
   */
  int model;

  /**
   * Outer card set (Capt, Preset, Color, Norm); setMuiDisable switches it to Capt before switching
   * card0.
   */
  MuiCard card;
  /**
   * Inner capture card set (Res, Buf, Trig, Agc) nested inside the Capt card.
   */
  MuiCard card0;
  public PIXCIDXXSiliconImaging1300Adjust2(MuiFrame parent, Kpxlib pxlib,
                                VideoImageObj imageobj,
                                ImageVorkerVideo imagevorker, int options, int model, int submodel, String title) {
    super(parent, pxlib, imageobj, imagevorker, true, options);

    this.submodel = submodel;
    this.model = model;
    // Option bit 1 starts from defaults instead of the kept copy, and also resets the kept camera
    // state. Option bit 4 resets every kept serial parameter set.
    if ((options & 1) == 0 && PIXCIDXXSI1300Parms.keeper.adjstate[getUnitID()] != null)
      captadjparms = adjstate = (PIXCIDXXSI1300State)PIXCIDXXSI1300Parms.keeper.adjstate[getUnitID()].clone();
    else
      captadjparms = adjstate = new PIXCIDXXSI1300State(submodel);
    // The camera state is reset under the same option bit 1 as adjstate, or created when no unit
    // state was kept yet.
    if ((options & 1) != 0 || PIXCIDXXSI1300Parms.keeper.camstate[getUnitID()] == null)
      PIXCIDXXSI1300Parms.keeper.camstate[getUnitID()] = new SiliconImaging1300State();
    // Each keeper slot is indexed by getUnitID(), so every board unit keeps its own serial
    // settings.
    if ((options & 4) != 0 || PIXCIDXXSI1300Parms.keeper.rs232parm[getUnitID()] == null)
      PIXCIDXXSI1300Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    if ((options & 4) != 0 || PIXCIDXXSI1300Parms.keeper.camlinkparm[getUnitID()] == null)
      PIXCIDXXSI1300Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj != null);
    if ((options & 4) != 0 || PIXCIDXXSI1300Parms.keeper.clserparm[getUnitID()] == null)
      PIXCIDXXSI1300Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);

    // The window edits a clone of the kept camera state; the keeper slot is replaced only in
    // dispose.
    camstate = (SiliconImaging1300State)PIXCIDXXSI1300Parms.keeper.camstate[getUnitID()].clone();
    // Without an image object the camera is reached through a COM-style serial link built from
    // clserparm; with one, through the board's own serial link built from camlinkparm. Option bit
    // 0x40 suppresses the control panel's show-and-tell mode.
    camctrl = pan_camctrl = new SiliconImaging1300Control(
      this, (SiliconImaging1300State)camstate,
      imageobj == null ? PIXCIDXXSI1300Parms.keeper.clserparm[getUnitID()] : PIXCIDXXSI1300Parms.keeper.camlinkparm[getUnitID()],
      title, cameraName(submodel),
      XXAP.okObscureEPIX() ? "NoPixelClockLimit" : "",
      imageobj == null ? new CamLinkCOMSerialControl("EPX", 8) : new KxclibCamLinkSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
      );
    // The AGC panel receives the same camstate and camera control, so its gain and exposure
    // changes land in the state this window encodes into the format.
    pan_agc = new AGCPanel(this, this, (SiliconImaging1300State)camstate, pan_camctrl, PIXCIDXXSI1300Parms.keeper.agcparm[getUnitID()], PIXCIDXXSI1300Parms.keeper.rs232parm[getUnitID()]);

    MoiFrases muifrases = new MoiFrases(this.getClass());

    // May be null; the bit-packing check below then treats the board as able to pack 12 bits.
    Kxcdevinfo kxcdevinfo = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());

		// Edits the camera state's videoMode directly, not adjstate; muiAction forwards changes to
		// the camera panel's own video mode list.
		lst_videoMode = new MuiListInput(this, new RefIntVar(((SiliconImaging1300State)camstate).videoMode), muifrases, "Camera Video Mode", MuiStyle1.intWidth, true, 32);
    // Submodels 7177 and 7178 use codes 'c', 'g' and 's'; the others use 'c', 's' and 1. Genlock
    // 'g' is offered only when the camera control reports has1300Genlock.
    if (submodel == 7178 || submodel == 7177) {
  		lst_videoMode.addItem(muifrases, "Rolling", 'c');
      if (pan_camctrl.has1300Genlock)
    		lst_videoMode.addItem(muifrases, "Genlock", 'g');
  		lst_videoMode.addItem(muifrases, "Triggered", 's');
    } else {
  		lst_videoMode.addItem(muifrases, "Continuous", 'c');
  		lst_videoMode.addItem(muifrases, "Snapshot", 's');
  		lst_videoMode.addItem(muifrases, "Snapshot w. Reset", 1);
    }
    lst_videoMode.fixVar();
    lst_videoMode.setTip(muifrases, "Camera's operating mode; a duplicate of the Video Mode control for convenience. See the Silicon Imaging camera's manual for more information.");

		lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits), muifrases, "Bit Depth", MuiStyle1.intWidth, true, 32);
		lst_bits.addItem(muifrases, "8 Bits", 8);
    lst_bits.addItem(muifrases, "12 Bits", 12);
    lst_bits.fixVar();
    lst_bits.setTip(muifrases, "Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), muifrases, "Bit Packing", MuiStyle1.intWidth, true, 32);
    lst_bitpack.addItem(muifrases, "16 Bits", 16);
    // 12-bit packing needs an fpgaCL2E1Series board at FPGA level 2 or higher; otherwise only the
    // 16-bit unpacked choice exists.
    if (fpgaCL2E1Series(model) && (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2))
      lst_bitpack.addItem(muifrases, "12 Bits", 12);
    lst_bitpack.fixVar();
    lst_bitpack.setTip(muifrases, "With a Bit Depth of 12: Select unpacked, 16 bits, for faster display rates and processing; select 12 bits for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
    
		lst_cameramodel = new MuiListInput(this, new RefIntVar(adjstate.cameraAndPixelFormat), muifrases, "Camera Model", MuiStyle1.intWidth, true, 32);
		lst_cameramodel.addItem(muifrases, "Monochrome", 1);
    // The value 67 selects color; setMuiDisable, widgetsToCameraAndFormat and the color card all
    // test for it.
    if (submodel == 7178 || submodel == 7179)
      lst_cameramodel.addItem(muifrases, "RGB", 67);
    lst_cameramodel.fixVar();

		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
		dox_mode.add(muifrases, "Single Shot", 's', true);
		dox_mode.add(muifrases, "Continuous", 'c', true);
    dox_mode.fixVar();
    dox_mode.setTip(muifrases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), muifrases, "Trigger Input", MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(muifrases, "None", 'n');
		lst_triggerinput.addItem(muifrases, "Rising Edge", '+');
		lst_triggerinput.addItem(muifrases, "Falling Edge", '-');
		lst_triggerinput.addItem(muifrases, "Snap Button", "Button", 'b');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(muifrases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger applied through the "+pxlib.getBoardNameAndNoun()+", the falling edge of an external trigger applied through the "+pxlib.getBoardNameAndNoun()+", by clicking Snap, or by a trigger signal applied directly to the SI-1300 camera.");

    // The 0.005 to 15 range is only initial; setMuiConstraints replaces it with 0.001 up to
    // adjstate.maxframerate.
    ni_framerate = new MuiNumInput(
	    this, muifrases, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.005, 15.0), new MoiStrDblFreq('f', 2,
	      MuiStyle1.intWidth, 262150, 262144, 262144),
      new MoiIncDecDbl(1.000), MuiStyle1.intWidth, -1069481952
	    );
    ni_framerate.setTip(muifrases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
  	ni_trigerate = new MuiNumInput(this, muifrases, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.005, 15.0), new MoiStrDblFreq('f', 2,
	      MuiStyle1.intWidth, 262240, 64, 262144),
      new MoiIncDecDbl(0.100), MuiStyle1.intWidth, -1069481952
    );
    ni_trigerate.setTip(muifrases, "The minimum period after application of one trigger during which any additional triggers are ignored.");

    // Only the color submodels get the white-balance panel and the Bayer sharpen and algorithm
    // widgets, so ni_sharpen and lst_bayeralg stay null for 7177.
    if (submodel == 7178 || submodel == 7179) {
      pan_whitebalance2 = new WhiteBalance2Panel(this, pan_camctrl, pxlib, imageobj, imagevorker, PIXCIDXXSI1300Parms.keeper.wbparm[getUnitID()], 521);
      addBayerSharpenWidget(muifrases);
      addBayerAlgWidget(muifrases);
      addOrientWidget(muifrases, false);
    } else
      addOrientWidget(muifrases, true);

    // Shows 't' (retrigger period) or 'f' (frame rate); setMuiDisable picks one from the trigger
    // input.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

    // Reads every widget into adjstate before layout; with a null argument both frame rate widgets
    // are read, and ni_trigerate's value is read last.
    getMuiInput(null);
    setMuiDisable(camstate);
    
    MuiBoxN trigbox = new MuiBoxN(muifrases, "Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(trigbox, 0, -1, 1, 2, GridBagConstraints.EAST, lst_videoMode);
    AwtX.gridBagAdd(trigbox, 0, -1, 1, 2, GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(trigbox, 0, -1, 1, 2, GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd(trigbox, 0, -1, 1, 4, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

    MuiBoxN resbox = new MuiBoxN(muifrases, "Resolution", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
    // The packing control is placed only for fpgaCL2E1Series boards, matching the condition used
    // when its 12-bit item is added.
    if (fpgaCL2E1Series(model))
      AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
    AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel);
    if (ni_sharpen != null)
      AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
    if (lst_bayeralg != null)
      AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
    AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
    AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
    
    // First card: capture adjustments:
    card0 = new MuiCard(393216);
    card0.addCard(muifrases, "Res", "Capt Res", resbox);
    card0.addCard(muifrases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(muifrases, "Trig", "Capt Trig", trigbox);
    
  	card = new MuiCard(1310720);
    MuiBox1 boxcap = new MuiBox1(muifrases, "Capture",
                                 new MuiBorderPanel(null, null, card0, null, box_live));
    card.addCard(muifrases, "Capt", boxcap);
    card.addCard(muifrases, "Preset", pan_saved);
    if (pan_whitebalance2 != null)
      card.addCard(muifrases, "Color", "Color", new MuiBox1(muifrases, "Color & White Balance", pan_whitebalance2));
    // The AGC panel goes into the inner capture cards, not the outer card set.
    if (pan_agc != null)
      card0.addCard(muifrases, "Agc", new MuiBox1(muifrases, "Auto Gain Control", pan_agc));
    card.addCard(muifrases, "Norm", new MuiBox1(muifrases, "Pixel Normalization", new PIXCIDXXGainOffsetPanel(pxlib, imageobj, imagevorker, true, true)));
    
    swingSetLayout(new BorderLayout());
    // The camera control panel sits on the east side and the card sets in the center, titled with
    // the board name or the configured model name.
    swingAdd(BorderLayout.EAST, new MuiBox1(title, pan_camctrl));
    swingAdd(BorderLayout.CENTER, new MuiBox1(
		    imageobj == null ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true), card));

    pack();
    this.setVisible(true);

    // Hooks are installed only after the window is packed and visible, once every widget exists.
    super.setHooks();
  }

  /**
   * Writes the session back to the keeper before the camera panel is disposed, because the camera
   * state and serial parameters are read from pan_camctrl.
   */
  public void dispose() {
    if (pan_camctrl != null) {
      // A camera state of another class is left out; the ClassCastException is ignored and the
      // kept state stays unchanged.
      try { PIXCIDXXSI1300Parms.keeper.camstate[getUnitID()] = (SiliconImaging1300State)pan_camctrl.getCameraState(); } catch (ClassCastException cce) { }
      // The control's serial parameters are stored only into the keeper slot whose current object
      // has the same class name, so a COM link updates clserparm and a board link updates
      // camlinkparm.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXSI1300Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
        PIXCIDXXSI1300Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXSI1300Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
        PIXCIDXXSI1300Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXSI1300Parms.keeper.clserparm[getUnitID()].getClass().getName()))
        PIXCIDXXSI1300Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
      PIXCIDXXSI1300Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSI1300State)adjstate.clone();
    }
    if (pan_camctrl != null)
      pan_camctrl.dispose();
    if (pan_whitebalance2 != null)
      PIXCIDXXSI1300Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
    if (pan_agc != null)
      PIXCIDXXSI1300Parms.keeper.agcparm[getUnitID()] = (PIXCIDXXSI1300AGCParms)pan_agc.getParmsCopy();
    super.dispose();
  }

  static public int getAdjustPanelType() { return TYPECAMERACUSTOM; }

  /**
   * Pulls widget values into adjstate. With a specific widget only its own frame rate field is
   * read, so an edit on the hidden frame-rate widget does not overwrite the other.
   */
  void getMuiInput(Object muiinput) {
    adjstate.bits = lst_bits.getTheVar().get();
    adjstate.bitpack = lst_bitpack.getTheVar().get();
    adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
    adjstate.trigmode = dox_mode.getTheVar().get();
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    // Both frame rate widgets write adjstate.framerate; with a null argument both branches run and
    // ni_trigerate's value is the one kept.
    if (muiinput == null || muiinput == ni_framerate)
      adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
    if (muiinput == null || muiinput == ni_trigerate)
      adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
    super.getMuiInput(muiinput);
  }
  /**
   * Pushes adjstate and the camera's video mode into the widgets, the reverse of getMuiInput.
   */
  void setMuiInput() {
  	lst_videoMode.updateVar(((SiliconImaging1300State)camstate).videoMode);
    lst_bits.updateVar(adjstate.bits);
    lst_bitpack.updateVar(adjstate.bitpack);
    lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triggerinput.updateVar(adjstate.triginput);
    dox_mode.updateVar(adjstate.trigmode);
    super.setMuiInput();
  }

  /**
   * Sets which widgets are enabled from the current video mode, trigger input, trigger mode and
   * bit depth, and reveals the trigger card when a trigger widget becomes newly active.
   */
  void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconImaging1300State sistate = (SiliconImaging1300State)camstate;
    if (ni_sharpen != null)
      ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0);
    if (lst_bayeralg != null)
      lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);
    lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    lst_bits.setActive(true, 0);
    // Packing only matters above 8 bits, so it is disabled at 8.
    lst_bitpack.setActive(adjstate.bits != 8, 0);
    lst_cameramodel.setActive(true, 0);
    try {
      // The Color card is added only for 7178 and 7179; any IllegalArgumentException from this
      // call is ignored.
      if (card != null)
        card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 67, "Color");
    } catch (IllegalArgumentException iae) { }
    // Active states are captured before they are recomputed so that widgets that switch from
    // inactive to active can be detected below.
    boolean dox_mode_active = dox_mode.getActive();
    boolean lst_triggerinput_active = lst_triggerinput.getActive();
    boolean ni_framerate_active = ni_framerate.getActive();
    boolean ni_trigerate_active = ni_trigerate.getActive();
    // Trigger mode applies only in snapshot 's' or genlock 'g' mode and not when the trigger comes
    // from the camera ('x').
    dox_mode.setActive((sistate.videoMode == 's' || sistate.videoMode == 'g') && adjstate.triginput != 'x', 0);
    lst_triggerinput.setActive(sistate.videoMode == 's' || sistate.videoMode == 'g', 0);
    // Frame rate is editable only when the board produces periodic exposure pulses itself: mode
    // 's' or 'g', no trigger input ('n') and continuous trigger mode 'c'.
    ni_framerate.setActive((sistate.videoMode == 's' || sistate.videoMode == 'g') && adjstate.triginput != 'x' && adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0);
    ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
    // Example: triginput '+' shows the retrigger period; triginput 'n' shows the frame rate.
    flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');
    // Show the trigger card when one of its widgets became active
    if (!dox_mode_active && dox_mode.getActive() || 
        !lst_triggerinput_active && lst_triggerinput.getActive() || 
        !ni_framerate_active && ni_framerate.getActive() || 
        !ni_trigerate_active && ni_trigerate.getActive())
      try {
        if (card != null && card0 != null) {
          card.setCard("Capt");
          card0.setCard("Trig");
        }
      } catch (IllegalArgumentException iae) { }
    if (pan_agc != null)
      pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
    super.setMuiDisable(camstate, kpxvidstate);
  }
  
  /**
   * Both frame rate widgets share the range 0.001 to adjstate.maxframerate, which
   * cameraToFormatAndWidgets computes.
   */
  void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconImaging1300State sistate = (SiliconImaging1300State)camstate;
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, adjstate.maxframerate));
    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, adjstate.maxframerate));
    // Clamps the stored rate into the same range; with maxframerate 18.15 and framerate 30,
    // framerate becomes 18.15.
    adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(0.001, adjstate.framerate));
    super.setMuiConstraints(camstate, kpxvidstate);
  }


  /**
   * Decodes a saved board format into the camera state and adjstate, then recomputes field
   * periodicity and refreshes the stored serial stream.
   */
  void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconImaging1300State sistate = (SiliconImaging1300State)camstate;
      
    // Restore the camera video mode saved in the format:

    if (kpxvidstate.vidformat.fgcamdope[0] != 0 && lst_videoMode.hasItem(kpxvidstate.vidformat.fgcamdope[0]))
      sistate.videoMode = kpxvidstate.vidformat.fgcamdope[0];
        
    // AOI height is the format's line count times the vertical subsample factor in the low nibble.
    // Example: subsample 0x0202 and 512 lines give 1024.
    sistate.aoiHeight = kpxvidstate.vidformat.yviddim[1]*(sistate.subsample&0xf);
    sistate.aoiWidth = kpxvidstate.vidformat.xviddim[1]*(sistate.subsample>>8);

    // Bit depth comes from the first pixel bits entry, which widgetsToCameraAndFormat sets from
    // adjstate.bits.
    adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][0];

    // pixelclkfreq is stored as a ratio; cameraToFormatAndWidgets writes
    // round(pixelclk*1000)/1000, so 40000/1000 decodes back to 40.
    if (kpxvidstate.vidformat.is.pixelclkfreq[0] != 0 && kpxvidstate.vidformat.is.pixelclkfreq[1] != 0)
      sistate.pixelclk = (double)kpxvidstate.vidformat.is.pixelclkfreq[0]/(double)kpxvidstate.vidformat.is.pixelclkfreq[1];
    // Decodes trigger and mode from PRINC bits 0, 1 and 4.
    switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {
      // Neither trigger bit set: triggered by the Snap button, single shot.
      case 0:
        adjstate.triginput = 'b';
        adjstate.trigmode = 's';
        break;
      // Bit 0 set with bit 4 clear: rising edge, single shot.
      case 3:
      case 1:
        adjstate.triginput = '+';
        adjstate.trigmode = 's';
        break;
      // Bit 1 only (bit 4 ignored): no trigger input, continuous pulse generation.
      case 2:
      case 18:
        adjstate.triginput = 'n';
        adjstate.trigmode = 'c';
        break;
      // Bit 4 alone: trigger applied to the camera itself ('x').
      case 16:
        adjstate.triginput = 'x';
        adjstate.trigmode = 's';
        break;
      // Bit 0 with bit 4: falling edge, single shot.
      case 19:
      case 17:
        adjstate.triginput = '-';
        adjstate.trigmode = 's';
        break;
    }
    // With no decoded pixel clock the timer unit is unknown, so the saved frame rate is kept.
    if (sistate.pixelclk != 0) {
      // Rebuilds the frame rate as 1/((exsync+prin)*unit*2^prescale), using the low 16 bits of
      // each register.
      // Example: exsync 1 and prin 3905 at 25.6 us give 1/(3906*25.6e-6), about 10 Hz.
      double unit = 1024/(sistate.pixelclk*1000000);
      int exint = kpxvidstate.xcdxxformat.exsync&0xffff;
      int inter = kpxvidstate.xcdxxformat.prin&0xffff;
      // Prescale sits in PRINC bits 7 to 9, the same field ratecalc writes with prescale<<7.
      int prescale = (kpxvidstate.xcdxxformat.PRINC&0x380)>>7;
      double exmod = exint*unit*(1<<prescale);
      double intmod = inter*unit*(1<<prescale);
      if ((exmod + intmod) != 0)
        adjstate.framerate = 1/(exmod + intmod);
    }
    
		framemode(kpxvidstate);		// Set the imaging board's field periodicity

    // The superclass runs after the local fields are decoded so its processing sees the restored
    // adjstate.
    super.formatToCameraAndWidgets(camstate, kpxvidstate);

    // Refreshes the stored serial stream so the format again carries the current camera settings.
    uploadCameraToFormat(camstate, kpxvidstate);
  }
  /**
   * Propagates a camera-side change into the board format and adjstate: AOI and subsample into
   * format dimensions, pixel clock, the maximum frame rate, trigger bits and timer registers.
   */
  void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
  	SiliconImaging1300State sistate = (SiliconImaging1300State)camstate;

    // Format dimensions are the AOI divided by the subsample factors; the pixel aspect is recorded
    // as the factor over 1.
    kpxvidstate.vidformat.yviddim[1] = sistate.aoiHeight/(sistate.subsample&0xf);
    kpxvidstate.vidformat.xviddim[1] = sistate.aoiWidth/(sistate.subsample>>8);
    kpxvidstate.vidformat.pixelwidth[0] = sistate.subsample>>8;
    kpxvidstate.vidformat.pixelwidth[1] = 1;
    kpxvidstate.vidformat.pixelheight[0] = sistate.subsample&0xf;
    kpxvidstate.vidformat.pixelheight[1] = 1;
    // Pixel clock is stored as a ratio with denominator 1000, keeping three decimals;
    // formatToCameraAndWidgets divides it back.
    kpxvidstate.vidformat.is.pixelclkfreq[0] = IntX.round(sistate.pixelclk*1000);
    kpxvidstate.vidformat.is.pixelclkfreq[1] = 1000;

    // Counts the pixel clocks of one frame outside exposure from the AOI and blanking sizes.
    // Example: 1280 by 1024 with no blanking gives 1524*1049-180 = 1598496 clocks.
    double nonexp = (sistate.aoiWidth+244+sistate.hBlank)*(sistate.aoiHeight+25+sistate.vBlank)-180;
    double prettransfer = nonexp/(sistate.pixelclk*1000000);
    double postread = 204800/(sistate.pixelclk*1000000);

    // Maximum rate is one over readout time plus exposure (exposure is in milliseconds) plus the
    // post-read time. Example at 40 MHz and 10 ms: 0.03996+0.01+0.00512 s gives about 18.15 Hz.
    adjstate.maxframerate = 1/(prettransfer + sistate.exposure/1000.0 + postread);
    // Genlock fixes the camera at 30 frames per second with a 33 ms frame period and exposure,
    // overriding the computed limit.
    if (sistate.videoMode == 'g') {
  		adjstate.maxframerate = 30.0;
      sistate.framePeriod = 33.0;
      sistate.exposure = 33.0;
    }
    adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);

    // Continuous mode ignores board triggers: the trigger fields are reset and both trigger bits
    // cleared. Other modes clear PRINC bit 3 instead.
    if (sistate.videoMode == 'c') {
  		adjstate.trigmode = 's';
			adjstate.triginput = 'n';
     	kpxvidstate.xcdxxformat.PRINC &= ~3;
    } else
     	kpxvidstate.xcdxxformat.PRINC &= ~8;

		// Recomputes the timer registers from the possibly lowered frame rate.
		ratecalc(camstate, kpxvidstate);

    // Stores the video mode in the format so formatToCameraAndWidgets can restore it, provided the
    // mode list still has that item.
    kpxvidstate.vidformat.fgcamdope[0] = sistate.videoMode;

    super.cameraToFormatAndWidgets(camstate, kpxvidstate);
  	
  	uploadCameraToFormat(camstate, kpxvidstate);
  }
  /**
   * Encodes widget choices into the board format: color model defaults, pixel size and packing,
   * and the PRINC trigger bits, followed by the timer registers from ratecalc.
   */
  void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Object muiinput) {
    SiliconImaging1300State sistate = (SiliconImaging1300State)camstate;

    if (muiinput == lst_cameramodel && pxlib != null) {		// If user changes cameramodel, also change camera format to RGB & colorspace
      try {
        Kpxvidstate kpxvidstate_default = new Kpxvidstate();
        Kpxdevinfo devinfo_default = new Kpxdevinfo();
        devinfo_default.model = model;
        // Only codes 1 and 67 are handled; monochrome edits an empty default state, while color
        // takes the library's default state for the matching color submodel.
        switch (adjstate.cameraAndPixelFormat) {
          case 1:
            sistate.isColor = false;
            kpxvidstate_default.vidformat.dat.pixhints[0] = 1;
            kpxvidstate_default.vidimage.bp.mode = 0;
            kpxvidstate_default.vidimage.wb.mode = 0;
            kpxvidstate_default.vidimage.cs.mode = 0;
            break;
          case 67:
            sistate.isColor = true;
            devinfo_default.submodel = colorModelOf(submodel);
            // For a color submodel colorModelOf maps 7177 to 7178 and keeps 7178 and 7179; any
            // other submodel throws IllegalArgumentException, which this catch does not handle.
            pxlib.initStateCopy(0,0, kpxvidstate_default, devinfo_default, "default", 31232);
            break;
        }
        // Bayer, colorspace, pixel data and video offsets are taken wholesale from the default
        // state; the Bayer algorithm widget's value follows bp.arg[0].
        kpxvidstate.vidimage.bp = kpxvidstate_default.vidimage.bp;
        captadjparms.bayeralg = kpxvidstate.vidimage.bp.arg[0];
        kpxvidstate.vidimage.cs = kpxvidstate_default.vidimage.cs;
        kpxvidstate.vidformat.dat = kpxvidstate_default.vidformat.dat;
        kpxvidstate.vidformat.xvidoffset = kpxvidstate_default.vidformat.xvidoffset;
        kpxvidstate.vidformat.yvidoffset = kpxvidstate_default.vidformat.yvidoffset;
      } catch (JpxerrnoException je) { ErrLog.post((Component)this, (Exception)je); }
    }

    // Both pixbits entries follow the selected depth, so formatToCameraAndWidgets can read the
    // depth back from entry [0][0][0].
    kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
    kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;

    // Above 8 bits each pixel takes two bytes and the x dimension multiple is 2;
    // aoiToWidgetsAndCameraAndFormat uses xdatdim[3] when rounding the AOI.
    if (adjstate.bits > 8) {
      kpxvidstate.vidformat.dat.pixmems[0] = 2;
      kpxvidstate.vidformat.xviddim[3] = 2;
      kpxvidstate.vidformat.xdatdim[3] = 2;
      // Packed 12-bit mode replaces the memory code with 0x1003 while keeping the multiple of 2.
      if (fpgaCL2E1Series(model) && adjstate.bitpack == 12) {
        kpxvidstate.vidformat.dat.pixmems[0] = 0x1003;
        kpxvidstate.vidformat.xviddim[3] = 2;
        kpxvidstate.vidformat.xdatdim[3] = 2;
      }
    } else {
      // At 8 bits one byte per pixel and a horizontal multiple of 4.
      kpxvidstate.vidformat.dat.pixmems[0] = 1;
      kpxvidstate.vidformat.xviddim[3] = 4;
      kpxvidstate.vidformat.xdatdim[3] = 4;
    }

    // Keeps only PRINC bit 3 so the trigger bits, bit 4 and the prescale field are rebuilt from
    // scratch below.
    kpxvidstate.xcdxxformat.PRINC &= 8;
    kpxvidstate.xcdxxformat.prin = 0;					// Timing registers get set in ratecalc

    if (muiinput == lst_triggerinput && pxlib != null) {		// If the user switches the trigger source
      // Choosing any trigger source other than none forces single shot.
      if (adjstate.triginput != 'n')
        adjstate.trigmode = 's';				// Single shot for any trigger source but none
      // A camera-applied trigger also sets bit 4 and clears both trigger bits here; the switch
      // below repeats that.
      if (adjstate.triginput == 'x') {
        adjstate.trigmode = 's';
    	  kpxvidstate.xcdxxformat.PRINC &= ~3;
        kpxvidstate.xcdxxformat.PRINC |= 0x10;
      }
    }

    // Choosing continuous pulse generation drops any trigger input.
    if (muiinput == dox_mode && pxlib != null && adjstate.trigmode == 'c')
      adjstate.triginput = 'n';

    if (adjstate.trigmode == 'c')
      kpxvidstate.xcdxxformat.PRINC |= 2;
    
    // Resulting PRINC low bits: '+' gives 3, '-' gives 0x13, 'b' clears bits 0 and 1, 'n' clears
    // bit 0 and keeps bit 1 from continuous mode, 'x' gives 0x10. formatToCameraAndWidgets decodes
    // the same patterns.
    switch (adjstate.triginput) {
      case '-':
      case '+':
        kpxvidstate.xcdxxformat.PRINC |= 2;
        kpxvidstate.xcdxxformat.PRINC |= 1;
        if (adjstate.triginput == '+')
          kpxvidstate.xcdxxformat.PRINC &= ~0x10;
        else
          kpxvidstate.xcdxxformat.PRINC |= 0x10;
        break;
      case 'b':
        kpxvidstate.xcdxxformat.PRINC &= ~1;
        kpxvidstate.xcdxxformat.PRINC &= ~2;
        break;
      case 'n':		// No trigger
        kpxvidstate.xcdxxformat.PRINC &= ~1;
        break;
      case 'x':
        kpxvidstate.xcdxxformat.PRINC &= ~1;
        kpxvidstate.xcdxxformat.PRINC &= ~2;
        kpxvidstate.xcdxxformat.PRINC |= 0x10;
        break;
    }

		// Runs before the superclass and the upload so both see the final exsync, prin and
		// prescale values.
		ratecalc(camstate, kpxvidstate);

    super.widgetsToCameraAndFormat(camstate, kpxvidstate, muiinput);

  	uploadCameraToFormat(camstate, kpxvidstate);
  }
  /**
   * Converts adjstate.framerate into board timer counts: exsync for a 20 microsecond exposure
   * pulse and prin for the rest of the period, both in units of 1024 pixel clocks scaled by
   * 2^prescale. Outside modes 's' and 'g', or with no pixel clock, the counts are 1 and prescale
   * 0.
   */
  private void ratecalc(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconImaging1300State sistate = (SiliconImaging1300State)camstate;
    	
    // Clears the prescale field and the low 16 bits of both count registers before they are
    // rewritten.
    kpxvidstate.xcdxxformat.PRINC &= ~0x380;
   	kpxvidstate.xcdxxformat.prin &= ~0xffff;
    kpxvidstate.xcdxxformat.EXSYNC &= ~0;
   	kpxvidstate.xcdxxformat.exsync &= ~0xffff;

    double pixperiod = 1;
    double fieldperiod = 1;
    double ratemult = 1;
    int prescale = 0;

    if ((sistate.videoMode == 's' || sistate.videoMode == 'g') && sistate.pixelclk != 0) {
      // One timer unit is 1024 pixel clocks in seconds; at 40 MHz that is 25.6 microseconds, so
      // the 20 microsecond pulse is about 0.78 units.
      double unit = 1024/(sistate.pixelclk*1000000);
      pixperiod = (2e-05 / unit);		// 20 us exposure pulse, in timer units
      double size = sistate.aoiHeight;
      // Example: 10 Hz at 25.6 microseconds gives 3906.25 units per frame.
      ratemult = 1/(unit*adjstate.framerate);
      // The rest of the period is at least the AOI height in units. Example: AOI height 1024 at
      // 1000 Hz requested gives 1024 instead of about 38.
      fieldperiod = Math.max(ratemult - pixperiod, size);
      // Writes back the achievable rate, about 38.1 Hz in that example; it is computed before
      // prescaling and truncation.
      adjstate.framerate = 1/((fieldperiod + pixperiod)*unit);

			// Halves both counts until they fit 16 bits, at most 7 times. Example: 0.005 Hz at
			// 25.6 microseconds needs 7812500 units, which fits after 7 halvings as 61035.
			while (prescale < 7 && ((int)pixperiod > 0xffff || (int)fieldperiod > 0xffff)) {
				pixperiod /= 2;
				fieldperiod /= 2;
				prescale++;
			}
			// If the counts are still too large at prescale 7, both counts are clamped to 0xffff.
			if (prescale >= 7) {
				prescale = 7;
				pixperiod = Math.min(pixperiod, 0xffff);
				fieldperiod = Math.min(fieldperiod, 0xffff);
			}
    }
    // Counts below 1, such as the 0.78 pulse, are raised to 1 before truncation.
    int exsync = (int)Math.max(pixperiod, 1);
    int prin = (int)Math.max(fieldperiod, 1);

    // Only the low 16 bits are stored, matching the 0xffff mask formatToCameraAndWidgets applies
    // on decode.
    kpxvidstate.xcdxxformat.exsync = (short)exsync;
    kpxvidstate.xcdxxformat.prin = (short)prin;
    kpxvidstate.xcdxxformat.PRINC |= prescale<<7;

    // The format also carries the rate as a ratio with a denominator bound of 0x40000000.
    kpxvidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 0x40000000, 0);

    // Field periodicity depends on the trigger bits just written, so it is recomputed last.
    framemode(kpxvidstate);
  }

	/**
	 * Sets how often the board expects a field from PRINC bits 0 and 1, the trigger mode and the
	 * video mode: 8 for edge-triggered continuous, 2 for edge-triggered single shot, 1 for
	 * free-running pulses, 4 for button or camera triggers. Continuous video or a camera-applied
	 * trigger forces 1.
	 */
	private void framemode(Kpxvidstate kpxvidstate) {
		SiliconImaging1300State sistate = (SiliconImaging1300State)camstate;

		if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 &&
        adjstate.trigmode == 'c' && (sistate.videoMode == 's' || sistate.videoMode == 'g'))
			kpxvidstate.vidformat.is.fieldperiodicity = 8;
		else if ((kpxvidstate.xcdxxformat.PRINC & 1) == 1 &&
             adjstate.trigmode == 's' && (sistate.videoMode == 's' || sistate.videoMode == 'g'))
			kpxvidstate.vidformat.is.fieldperiodicity = 2;
		else if ((kpxvidstate.xcdxxformat.PRINC & 3) == 2 &&
             (sistate.videoMode == 's' || sistate.videoMode == 'g'))
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		else if ((kpxvidstate.xcdxxformat.PRINC & 3) == 0 &&
             (sistate.videoMode == 's' || sistate.videoMode == 'g'))
			kpxvidstate.vidformat.is.fieldperiodicity = 4;

    // This override runs after the chain, so it wins over any value set above.
    if (sistate.videoMode == 'c' || adjstate.triginput == 'x')
      kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}

  /**
   * Turns a requested AOI in format pixels into camera sensor coordinates, rounded to the allowed
   * multiples and mirrored to match the scan direction, then updates the format dimensions.
   */
  protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Jpxywindow aoifullimd, Jpxywindow aoifullcopied, Jpxywindow aoi) {
    SiliconImaging1300State sistate = (SiliconImaging1300State)camstate;

    // Horizontal factor from the high byte, vertical from the low nibble; subsample 0x0201 means 2
    // horizontally and 1 vertically.
    int hormultip = sistate.subsample>>8;
    int vermultip = sistate.subsample&0xf;
    // A null AOI means the full sensor, MAXWIDTH by MAXHEIGHT, from the origin.
    if (aoi == null) {
      sistate.aoiLeft = 0; sistate.aoiTop = 0;
      sistate.aoiWidth = pan_camctrl.MAXWIDTH;
      sistate.aoiHeight = pan_camctrl.MAXHEIGHT;
    } else {
      // Offsets and sizes must be multiples of the subsample factor, the camera's size step and
      // the format's pixel multiple at once. Example: factor 1, MODWIDTH 8 and xdatdim[3] 4 give
      // 8.
      int xmultip = IntX.lcm(IntX.lcm(hormultip, pan_camctrl.MODWIDTH), Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
      int ymultip = IntX.lcm(IntX.lcm(vermultip, pan_camctrl.MODHEIGHT), Math.max(1, kpxvidstate.vidformat.ydatdim[3]));
      // Origins are rounded down to the multiple; with a multiple of 8 an origin of 13 becomes 8.
      sistate.aoiLeft = xmultip*((hormultip*aoi.nwx)/xmultip);
      sistate.aoiTop = ymultip*((vermultip*aoi.nwy)/ymultip);
      // Sizes are rounded down but never below one multiple; a width of 100 becomes 96 and a width
      // of 5 becomes 8.
      sistate.aoiWidth = Math.max(xmultip, xmultip*((hormultip*aoi.xdim())/xmultip));
      sistate.aoiHeight = Math.max(ymultip, ymultip*((vermultip*aoi.ydim())/ymultip));
      // The AOI is mirrored horizontally unless the high byte of scanDirection is 'R', and
      // vertically unless the low byte is 'T'. Example: MAXWIDTH 1280, left 8, width 96 gives left
      // 1176.
      if (sistate.scanDirection>>8 != 'R')
        sistate.aoiLeft = pan_camctrl.MAXWIDTH - sistate.aoiLeft - sistate.aoiWidth;
      if ((sistate.scanDirection&0xff) != 'T')
        sistate.aoiTop = pan_camctrl.MAXHEIGHT - sistate.aoiTop - sistate.aoiHeight;
    }
    // The value 3 is written to both the video and data maximum sample settings on both axes.
    kpxvidstate.vidres.x.setmaxdatsamples = kpxvidstate.vidres.x.setmaxvidsamples = 3;
    kpxvidstate.vidres.y.setmaxdatsamples = kpxvidstate.vidres.y.setmaxvidsamples = 3;
    kpxvidstate.vidformat.yviddim[1] = sistate.aoiHeight/vermultip;
    kpxvidstate.vidformat.xviddim[1] = sistate.aoiWidth/hormultip;
    // Lets the camera control clamp the new AOI height and dependent values to its limits.
    pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, sistate);

    uploadCameraToFormat(camstate, kpxvidstate);
  }
  /**
   * True only when the current capture resolution equals the full sensor in both video and data
   * samples on both axes.
   */
  protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate kpxvidstate) {
    if (kpxvidstate.vidres.x.vidsamples == pan_camctrl.MAXWIDTH &&
        kpxvidstate.vidres.x.datsamples == pan_camctrl.MAXWIDTH &&
        kpxvidstate.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT &&
        kpxvidstate.vidres.y.datsamples == pan_camctrl.MAXHEIGHT )
      return true;
    else
      return false;
  }
  /**
   * False when the capture resolution differs from the format's dimensions or already equals the
   * full sensor; true otherwise.
   */
  protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate kpxvidstate) {
    if (kpxvidstate.vidres.x.vidsamples != kpxvidstate.vidformat.xviddim[1] ||
        kpxvidstate.vidres.y.vidsamples != kpxvidstate.vidformat.yviddim[1])
      return false;
    else if (kpxvidstate.vidres.x.vidsamples == pan_camctrl.MAXWIDTH &&
             kpxvidstate.vidres.x.datsamples == pan_camctrl.MAXWIDTH &&
             kpxvidstate.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT &&
             kpxvidstate.vidres.y.datsamples == pan_camctrl.MAXHEIGHT )
      return false;
    else
      return true;
  }

  /**
   * Video mode changes are passed to the camera control's own list and action, so the camera panel
   * applies them; every other input is read into adjstate first, then given to the superclass.
   */
  public void muiAction(Object muiinput, Object comp, Object extra) {
    if (muiinput == lst_videoMode) {
			pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null);
    } else {
			if (muiinput instanceof MuiInput)
	  		getMuiInput(muiinput);
    	super.muiAction1(muiinput, comp);
    }
  }

  /**
   * Copies the camera control's current settings stream into the format's control data and records
   * its length in cntlcntadj.
   */
  private void uploadCameraToFormat(CameraState camstate, Kpxvidstate kpxvidstate) {
  	SiliconImaging1300State sistate = (SiliconImaging1300State)camstate;

    try {
      byte stream[] = pan_camctrl.getUploadDataStream();
      // The stream starts after the reset, transmit-end, receive-end and init sections. If the sum
      // plus the stream length exceeds the array, the copy throws and the error below is posted.
      System.arraycopy(stream, 0, kpxvidstate.camcntl.cntldata8,
          kpxvidstate.camcntl.cntlcntreset +
          kpxvidstate.camcntl.cntlcntxmteot +
          kpxvidstate.camcntl.cntlcntrcveot +
          kpxvidstate.camcntl.cntlcntinit, stream.length);
      kpxvidstate.camcntl.cntlcntadj = stream.length;
      // Timeout and retry counts are only raised, never lowered; retries get one more than the
      // camera asks for.
      kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
      kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries()+1);
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      ErrLog.postError((Component)this, mesgCamDataNotFit);
    } catch (SerialControlException sce) {
      ErrLog.post((Component)this, sce);
    }
  }

  /**
   * Reverse of uploadCameraToFormat: extracts the stored settings stream from the same offset and
   * hands it to the camera control.
   */
  void downloadFormatToCamera(CameraState camstate, Kpxcamcntl kpxcamcntl) {
    // Returns without action unless the control mode is 4 and a settings stream of non-zero length
    // was stored.
    if (kpxcamcntl.cntlmode != 4 || kpxcamcntl.cntlcntadj == 0) return;
    try {
      byte stream[] = new byte[kpxcamcntl.cntlcntadj];
      System.arraycopy(kpxcamcntl.cntldata8, 
          kpxcamcntl.cntlcntreset + 
          kpxcamcntl.cntlcntxmteot + 
          kpxcamcntl.cntlcntrcveot + 
          kpxcamcntl.cntlcntinit, stream, 0, stream.length);
      pan_camctrl.setUploadDataStream(stream);
    } catch (SerialControlException sce) {
      ErrLog.post((Component)this, sce);
    }
  }

  /**
   * Maps the submodel to the camera name given to the control panel; any other submodel yields an
   * empty string.
   */
  private String cameraName(int submodel) {
    String cameraname = "";
    switch (submodel) {
      case 7177:
        cameraname = "SI1300M"; break;
      case 7178:
        cameraname = "SI1300RGB"; break;
      case 7179:
        cameraname = "SI3300RGB"; break;
    }
    return cameraname;
  }
  private int monoModelOf(int submodel) {
    switch (submodel) {
      case 7177:
        return 7177;
      case 7178:
        return 7177;
      case 7179:
        return 7179;
      default:
        throw new IllegalArgumentException();
    }
  }
  /**
   * Maps a submodel to its color counterpart; used when the camera model widget switches to color.
   * Other values throw IllegalArgumentException.
   */
  private int colorModelOf(int submodel) {
    switch (submodel) {
      case 7177:
        return 7178;
      case 7178:
        return 7178;
      case 7179:
        return 7179;
      default:
        throw new IllegalArgumentException();
    }
  }
//______________________________________________________________________
  static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
  	private final PIXCIDXXSiliconImaging1300Adjust2 owner;
    public WhiteBalance2Panel(PIXCIDXXSiliconImaging1300Adjust2 xxj, CameraControlPanel camctrl,
                                Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, PIXCIDXXWhiteBalanceParms parms, int state) {
    	// Adds flag 0x1000 to the caller's state bits before passing them to the superclass.
    	super(camctrl, pxlib, imageobj, imagevorker, parms, state | 0x1000);
      owner = xxj;
    }

    /**
     * Fills wbc with the preset for one enumerated mode and returns false when the index has no
     * triplet.
     */
    protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc) {
    	if (indexToTriplet(index) == -1)
      	return false;

    	// The triplet packs active in bits 16 to 23, color in bits 8 to 15 and camera in bits 0 to
    	// 7.
    	int active = indexToTriplet(index) >> 16&0xff; 
    	int color = indexToTriplet(index) >> 8&0xff;
    	int camera = indexToTriplet(index) >> 0&0xff;

      wbc.vidimage = new Kpxvidimage();

      // Without option 0x200 each camera index gets its initial Bayer algorithm number; camera
      // indexes beyond 4 keep the default.
      if ((options&0x200) == 0) {				// Initial Bayer algorithm per camera
	      switch (camera) {
	  	    case 0: wbc.vidimage.bp.arg[0] = 27; break;
			    case 1: wbc.vidimage.bp.arg[0] = 51; break;
			    case 2: wbc.vidimage.bp.arg[0] = 15; break;
			    case 3: wbc.vidimage.bp.arg[0] = 18; break;
			    case 4: wbc.vidimage.bp.arg[0] = 0; break;
	      }
      }

      wbc.vidimage.cs.mode = 0;
      // The preset is chosen by active*_ncqmodes()+color. Odd cases set cs.mode 1 and fall into
      // the even case below them, which supplies the shared references, gamma and matrix.
      switch (active*_ncqmodes() + color) {
	  		case 3:
		  			wbc.vidimage.cs.mode = 1;
		  			// fall through
	  		case 2:
			  		wbc.vidimage.cs.order = 1;
		  			wbc.vidimage.wb.mode = 3;
		        wbc.vidimage.wb.brightreference[0][0] = 3777;
		        wbc.vidimage.wb.brightreference[0][1] = 4158;
		        wbc.vidimage.wb.brightreference[0][2] = 4218;
		        wbc.vidimage.wb.brighttarget[0][0] = 4082;
		        wbc.vidimage.wb.brighttarget[0][1] = 4050;
		        wbc.vidimage.wb.brighttarget[0][2] = 3986;
		        wbc.vidimage.wb.darkreference[0][0] = 0;
		        wbc.vidimage.wb.gamma[0][0] = 1000;
            wbc.ccintorgb[1][1] = 0.9137366414070129;
            wbc.ccintorgb[1][2] = 0.12244526296854019;
            wbc.ccintorgb[1][3] = -0.051525432616472244;
            wbc.ccintorgb[1][4] = 0.0;
            wbc.ccintorgb[2][1] = -0.2456825226545334;
            wbc.ccintorgb[2][2] = 1.3972638845443726;
            wbc.ccintorgb[2][3] = -0.14655612409114838;
            wbc.ccintorgb[2][4] = 0.0;
            wbc.ccintorgb[3][1] = -0.04119255766272545;
            wbc.ccintorgb[3][2] = -0.6644666194915771;
            wbc.ccintorgb[3][3] = 1.7200262546539307;
            wbc.ccintorgb[3][4] = 0.0;
		        wbc.saturation = 100;
		  			break;
	  		case 5:
		  			wbc.vidimage.cs.mode = 1;
		  			// fall through
	  		case 4:
			  		wbc.vidimage.cs.order = 1;
		  			wbc.vidimage.wb.mode = 3;
		        wbc.vidimage.wb.brightreference[0][0] = 4214;
		        wbc.vidimage.wb.brightreference[0][1] = 4143;
		        wbc.vidimage.wb.brightreference[0][2] = 3654;
		        wbc.vidimage.wb.brighttarget[0][0] = 4124;
		        wbc.vidimage.wb.brighttarget[0][1] = 4092;
		        wbc.vidimage.wb.brighttarget[0][2] = 4156;
		        wbc.vidimage.wb.darkreference[0][0] = 0;
		        wbc.vidimage.wb.gamma[0][0] = 1000;
            wbc.ccintorgb[1][1] = 1.0265830755233765;
            wbc.ccintorgb[1][2] = -0.11777588725090027;
            wbc.ccintorgb[1][3] = 0.08167774230241776;
            wbc.ccintorgb[1][4] = 0.0;
            wbc.ccintorgb[2][1] = -0.32473278045654297;
            wbc.ccintorgb[2][2] = 1.296579360961914;
            wbc.ccintorgb[2][3] = 0.03170490637421608;
            wbc.ccintorgb[2][4] = 0.0;
            wbc.ccintorgb[3][1] = -0.0737786740064621;
            wbc.ccintorgb[3][2] = -0.6171450018882751;
            wbc.ccintorgb[3][3] = 1.6975927352905273;
            wbc.ccintorgb[3][4] = 0.0;
		        wbc.saturation = 100;
		  			break;
	  		case 7:
		  			wbc.vidimage.cs.mode = 1;
		  			// fall through
	  		case 6:
			  		wbc.vidimage.cs.order = 1;
		  			wbc.vidimage.wb.mode = 3;
		        wbc.vidimage.wb.brightreference[0][0] = 4957;
		        wbc.vidimage.wb.brightreference[0][1] = 3908;
		        wbc.vidimage.wb.brightreference[0][2] = 3056;
		        wbc.vidimage.wb.brighttarget[0][0] = 4110;
		        wbc.vidimage.wb.brighttarget[0][1] = 4142;
		        wbc.vidimage.wb.brighttarget[0][2] = 4078;
		        wbc.vidimage.wb.darkreference[0][0] = 0;
		        wbc.vidimage.wb.gamma[0][0] = 1000;
            wbc.ccintorgb[1][1] = 0.7348629236221313;
            wbc.ccintorgb[1][2] = 0.24781715869903564;
            wbc.ccintorgb[1][3] = -0.0013069955166429281;
            wbc.ccintorgb[1][4] = 0.0;
            wbc.ccintorgb[2][1] = -0.3447822332382202;
            wbc.ccintorgb[2][2] = 1.3618606328964233;
            wbc.ccintorgb[2][3] = -0.007463791873306036;
            wbc.ccintorgb[2][4] = 0.0;
            wbc.ccintorgb[3][1] = -0.19448509812355042;
            wbc.ccintorgb[3][2] = -0.9740784168243408;
            wbc.ccintorgb[3][3] = 2.1679112911224365;
            wbc.ccintorgb[3][4] = 0.0;
		        wbc.saturation = 100;
		  			break;
		  // Any other combination gets white balance off, gamma 1000, saturation 100 and an
		  // identity color matrix.
		  default:
			  wbc.vidimage.cs.mode = 0;
			  wbc.vidimage.cs.order = 1;
        wbc.vidimage.wb.mode = 0;
			  wbc.vidimage.wb.gamma[0][0] = 1000;
			  wbc.saturation = 100;
			  PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			  break;
	  }
			
		// With white balance on, the color-space matrix starts as a copy of the camera matrix.
		if (wbc.vidimage.wb.mode != 0)					// Initial color space is expected to be the associated Bayer colorspace
      LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

  	// Row 0 values are replicated into rows 0 and 1, and gamma and dark reference also into all
  	// three channels of each row.
  	for (int i=0; i<2; i++) {
      wbc.vidimage.wb.gamma[i][2] = wbc.vidimage.wb.gamma[i][1] = wbc.vidimage.wb.gamma[i][0] = wbc.vidimage.wb.gamma[0][0];
      wbc.vidimage.wb.darkreference[i][2] = wbc.vidimage.wb.darkreference[i][1] = wbc.vidimage.wb.darkreference[i][0] = wbc.vidimage.wb.darkreference[0][0];
      wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];
      wbc.vidimage.wb.brighttarget[i][1] = wbc.vidimage.wb.brighttarget[0][1];
      wbc.vidimage.wb.brighttarget[i][2] = wbc.vidimage.wb.brighttarget[0][2];
      wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
      wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
      wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
    }
    
  	return true;
  }
  
  /**
   * Returns the camera gain preset paired with a mode, or null for modes without one; cases 2 to 7
   * match the color presets in enumModeParms.
   */
  protected CameraState enumModeCamera(int index) {
    SiliconImaging1300State sistate = new SiliconImaging1300State();
  	
    if (indexToTriplet(index) == -1)
      return null;

    int active = indexToTriplet(index) >> 16&0xff; 
    int color = indexToTriplet(index) >> 8&0xff;
    int camera = indexToTriplet(index) >> 0&0xff;
    // Each preset has color gain disabled; cases 4 and 5 differ from the others only in
    // gainrgb[2].
    switch (active*_ncqmodes() + color) {
      case 2:
      case 3:
      	sistate.gainrgb[0] = 2.766;  sistate.gainrgb[1] = 7.044;  sistate.gainrgb[2] = 2.766;  sistate.gainrgb[3] = 2.766;
        sistate.enableColorGain = 0;
  			break;
      case 4:
      case 5:
      	sistate.gainrgb[0] = 2.766;  sistate.gainrgb[1] = 7.044;  sistate.gainrgb[2] = 4.217;  sistate.gainrgb[3] = 2.766;
        sistate.enableColorGain = 0;
  			break;
      case 6:
      case 7:
      	sistate.gainrgb[0] = 2.766;  sistate.gainrgb[1] = 7.044;  sistate.gainrgb[2] = 2.766;  sistate.gainrgb[3] = 2.766;
        sistate.enableColorGain = 0;
  			break;
      default:
  			return null;
    }
  	return sistate;
  }

  /**
   * Applies a preset camera state to the camera control. Returns false when the control is not a
   * 1300 control or the state is of another class.
   */
  protected boolean setCameraMode(CameraState camstate, CameraControlPanel camctrl, boolean checkraw) {
    if (camctrl == null)
      return false;

    if (!(camctrl instanceof SiliconImaging1300Control))
      return false;

    SiliconImaging1300Control sictrl = (SiliconImaging1300Control)camctrl;
  	SiliconImaging1300State sistate = (SiliconImaging1300State)sictrl.getTheState();

    // With no preset and color gain off, the call switches color gain on with all four gains at
    // zero and pushes that state to the camera.
    if (camstate == null && sistate.enableColorGain == 0) {		// Enable Color Gain...
    	sistate.enableColorGain = 1;
	    sistate.gainrgb[0] = sistate.gainrgb[1] = sistate.gainrgb[2] = sistate.gainrgb[3] = 0;
	  	this.camctrl.setStateConstraints(((SiliconImaging1300Control)this.camctrl).ni_gaingang, sistate);
      this.camctrl.setMuiConstraints(((SiliconImaging1300Control)this.camctrl).on_colorGain, sistate);
    	sictrl.setCameraState(sistate);
      return true;
    }
    
  	// Otherwise a 1300 preset is applied relative to the current gang gain.
  	if (camstate instanceof SiliconImaging1300State) {
      SiliconImaging1300State _sistate = ((SiliconImaging1300State)camstate);
      
      if (sistate.gainrgb[0] == _sistate.gainrgb[0] - sistate.gaingang &&	// No change...
          sistate.gainrgb[1] == _sistate.gainrgb[1] - sistate.gaingang &&
          sistate.gainrgb[2] == _sistate.gainrgb[2] - sistate.gaingang &&
          sistate.gainrgb[3] == _sistate.gainrgb[3] - sistate.gaingang &&
          sistate.enableColorGain == _sistate.enableColorGain
          )
        return true;
      
      // Each gain becomes the preset value plus the current gaingang; preset 2.766 with gaingang 1
      // gives 3.766.
      sistate.gainrgb[0] = _sistate.gainrgb[0] + sistate.gaingang;
      sistate.gainrgb[1] = _sistate.gainrgb[1] + sistate.gaingang;
      sistate.gainrgb[2] = _sistate.gainrgb[2] + sistate.gaingang;
      sistate.gainrgb[3] = _sistate.gainrgb[3] + sistate.gaingang;
      sistate.enableColorGain = _sistate.enableColorGain;
	  	this.camctrl.setStateConstraints(((SiliconImaging1300Control)this.camctrl).ni_gaingang, sistate);
      this.camctrl.setMuiConstraints(((SiliconImaging1300Control)this.camctrl).on_colorGain, sistate);
      sictrl.setCameraState(sistate);
      return true;
    }
      
    return false;
  }
  
  /**
   * Tells whether two camera states give the same color gains after rebasing and rounding to the
   * camera's gain steps.
   */
  protected boolean compareCameraMode(CameraControlPanel camctrl, CameraState camstate1, CameraState camstate2) {
    if (!(camctrl instanceof SiliconImaging1300Control))
      return false;
    SiliconImaging1300Control sictrl = (SiliconImaging1300Control)camctrl;
      
    // Two null states count as equal; one null state does not.
    if (camstate1 == null && camstate2 == null)
      return true;

    if (camstate1 == null || camstate2 == null)
      return false;

    try {
      SiliconImaging1300State ciistate1 = (SiliconImaging1300State)camstate1;
      SiliconImaging1300State ciistate2 = (SiliconImaging1300State)camstate2;

      // Works on clones so the states passed in are not changed.
      double gainrgb1[] = ciistate1.gainrgb.clone();
      double gainrgb2[] = ciistate2.gainrgb.clone();
      double oldmin1, oldmin2;
      // DoubleX.setGangValuesAsMin is called on each copy, then again on the copy with the larger
      // returned value, using the smaller value and limits of plus or minus 9.9E100.
      oldmin1 = DoubleX.setGangValuesAsMin(0, gainrgb1, 0, 0, false);
      oldmin2 = DoubleX.setGangValuesAsMin(0, gainrgb2, 0, 0, false);
      if (oldmin1 < oldmin2)
        DoubleX.setGangValuesAsMin(oldmin1, gainrgb2, -9.9E100, 9.9E100, true);
      else
        DoubleX.setGangValuesAsMin(oldmin2, gainrgb1, -9.9E100, 9.9E100, true);
        
      // Each gain is rounded through the camera's dB index, so values between the same steps
      // compare equal.
      for (int i=0; i<gainrgb1.length; i++) {
      	gainrgb1[i] = sictrl.indexToDBGain(sictrl.dBGainToIndex(gainrgb1[i]));
      	gainrgb2[i] = sictrl.indexToDBGain(sictrl.dBGainToIndex(gainrgb2[i]));
      }

      // Equal when all four channels differ by less than 0.05.
      if (Math.abs(gainrgb1[0] - gainrgb2[0]) < 0.05 &&
          Math.abs(gainrgb1[1] - gainrgb2[1]) < 0.05 &&
          Math.abs(gainrgb1[2] - gainrgb2[2]) < 0.05 &&
          Math.abs(gainrgb1[3] - gainrgb2[3]) < 0.05 )
        return true;
      
      return false;
    } catch (ClassCastException exc) { return false; }
  }

  /**
   * Calibrates the camera's four color gains on a white target. It starts from a computed guess
   * and then searches nearby gain steps, snapping an image for each candidate.
   */
  protected void cameraWhiteCalibrate(VideoImageObj imageobj, Jpxabort interruptor, Jpxywindow datselected, CameraControlPanel camctrl, int numactive) {
    if (!(camctrl instanceof SiliconImaging1300Control))
      return;

    // Requires the camera's serial channel to be open or offline; otherwise an error names the
    // serial port and nothing changes.
    if (!owner.pan_camctrl.isChannelOpenOrOffline()) {
      ErrLog.postError((Component)this, Frase.format(PIXCIDXXWhiteBalance2Panel.mesgCameraWhite232, new Frase(PIXCIDXXSI1300Parms.keeper.rs232parm[owner.getUnitID()].guiName())));
      return;
    }

    SiliconImaging1300Control sicamctrl = (SiliconImaging1300Control)camctrl;
    SiliconImaging1300State sistate = (SiliconImaging1300State)sicamctrl.getState();

    Jpximage workimage = null;
    Jpximage rgbimage = null;

    Object exclusive = null;
    try {
      // Exclusive access to the image object is held until the finally block.
      exclusive = imageobj.startAccess();
      if (interruptor != null && interruptor.abortfunc(0,0) != 0) {
      }

      Jpximagedata imdat = imageobj.getImageData();
      Kpxvidstate kpxvidstate = new Kpxvidstate();
      // Reads the board state for this image object's define state; its Bayer argument and the
      // snaps below use it.
      pxlib.getState(0, 31232+imageobj.getDefineState(), kpxvidstate);

      workimage = new Jpximage(8);
      if (imdat.pixies > 1)
        pxlib.initPximage(imageobj.getUnitBit(), workimage, 33, 0, 31232+imageobj.getDefineState(), imagevorker.getCurrentBuffer()+1, 0);
      else
        pxlib.initPximage(imageobj.getUnitBit(), workimage, 1, 0, 31232+imageobj.getDefineState(), imagevorker.getCurrentBuffer()+1, 0);
	    // The window is aligned to even coordinates so 2-by-2 Bayer cells keep the same phase in
	    // the averages.
	    workimage.wind.nwx = datselected.nwx & ~1;
	    workimage.wind.sex = datselected.sex & ~1;
      workimage.wind.nwy = datselected.nwy & ~1;
      workimage.wind.sey = datselected.sey & ~1;
      workimage.xwind(workimage.wind, 115);

	    // At least one full 2-by-2 cell is needed; smaller windows post an error and stop.
	    if (workimage.wind.xdim() < 2 || workimage.wind.ydim() < 2) {
        ErrLog.postErrorECS(0, this, PIXCIDXXWhiteBalance2Panel.mesgWhiteAOISmall);
        return;
      }

      // Camera gain limits for this state; candidate gains outside them are rejected.
      SiliconImaging1300State mincaps = sicamctrl.getMinState(sistate);
      SiliconImaging1300State maxcaps = sicamctrl.getMaxState(sistate);
      
      rgbimage = new Jpximage();

	    // Measurement starts with all four gains at 4.9 and no gang gain.
	    sistate.gainrgb[0] = sistate.gainrgb[1] = sistate.gainrgb[2] = sistate.gainrgb[3] = 4.9;
	    sistate.gaingang = 0.0;
      sicamctrl.setState(sistate);

      if (!snap(interruptor, imagevorker, true, kpxvidstate))
  		  return;
      // Four cell averages with black level removed; checkIntensity with 20 and 80 must accept
      // them before any gain is computed.
      double colorreference[] = getColorAverages(workimage, rgbimage, kpxvidstate.vidimage.bp.arg[1]);
      adjustBlackValues(colorreference, kpxvidstate.vidimage);
      if (!PIXCIDXXWhiteBalance2Panel.checkIntensity(this, colorreference, (1<<imdat.i_bitsused)-1, 20, 80))
        return;

      int idx;		// 0 colorrefgray, 1 colorrefmin, 2 colorrefmax, 3 none fits
      // Gain targets tried in order: the mean of the four averages, then the smallest, then the
      // largest.
      double colorrefgray = (colorreference[0] + colorreference[1] + colorreference[2] + colorreference[3])/4.0;
      double colorrefmin = Math.min(colorreference[0], Math.min(colorreference[1], Math.min(colorreference[2], colorreference[3])));
      double colorrefmax = Math.max(colorreference[0], Math.max(colorreference[1], Math.max(colorreference[2], colorreference[3])));
      
      // idx 3 means no target kept all four corrections within the camera's range, so the gains
      // fall back to 4.9 each.
      find_gains:
      for (idx=0; ; idx++) {
        double colorref = 0;
	      switch (idx) {
		      case 0: colorref = colorrefgray; break;
		      case 1: colorref = colorrefmin; break;
		      case 2: colorref = colorrefmax; break;
		      case 3:
	          sistate.gainrgb[0] = sistate.gainrgb[1] = sistate.gainrgb[2] = sistate.gainrgb[3] = 4.9;
            break find_gains;
        }
	      double dB_corrections[] = { 0, 0, 0, 0 };
	      for (int i=0; i<4; i++) {

					// The dB correction is 20*log10(colorref/colorreference[i]). For example, a
					// target of 100 and a channel at 50 give about +6. A zero average makes that
					// target unusable.
					if (colorref == 0 || colorreference[i] == 0)
						continue find_gains;

          dB_corrections[i] = 20*MathX.log10(colorref/colorreference[i]);
              
          // Try the next reference if a correction value is out of the camera's range:
          if (dB_corrections[i] < mincaps.gainrgb[3-i] |
              dB_corrections[i] > maxcaps.gainrgb[3-i])
            continue find_gains;
        }
		    // Correction i goes to gainrgb[3-i], the same reversed order used in the range check.
		    sistate.gainrgb[3] = dB_corrections[0];
		  	sistate.gainrgb[2] = dB_corrections[1];
		    sistate.gainrgb[1] = dB_corrections[2];
		    sistate.gainrgb[0] = dB_corrections[3];
        break;
      }

      // Sends the starting gains to the camera before the step search.
      sicamctrl.setCameraState(sistate);

      // Try the gain step combinations in random order, keeping the best
      Vector testvec = new Vector();
     	// Each channel moves -2 to +2 steps, giving 5^4-1 = 624 combinations; inserting each at a
     	// random index shuffles the list.
     	for (int i=-2; i<=2; i++)
       	for (int j=-2; j<=2; j++)
	        for (int k=-2; k<=2; k++)
  	        for (int m=-2; m<=2; m++)
    	        if (i!=0 || j!=0 || k!=0 || m!=0)
	              testvec.insertElementAt(new int[] { i, j, k, m }, IntX.round(Math.random()*testvec.size()));
      // The best result starts as the starting measurement and the starting gains; a candidate
      // replaces it only if its squared difference is smaller.
      double mindiff[] = colorreference.clone();
      // Steps are taken from basecof, the starting gains, not from the best found so far.
      double basecof[] = sistate.gainrgb.clone();
      double mincof[] = sistate.gainrgb.clone();
      while (testvec.size() > 0) {
        // The abort callback receives the count done out of 624 as progress.
        if (interruptor != null && interruptor.abortfunc(624-testvec.size(), 624) != 0)
          break;
        int steps[] = (int [])testvec.elementAt(0);
        testvec.removeElementAt(0);
        // Channels are set one at a time; an out-of-range channel abandons the combination before
        // any snap.
        for (int i=0; i<4; i++) {
          SiliconImaging1300State testsistate = new SiliconImaging1300State();
          testsistate.gainrgb[3-i] = basecof[3-i];
          if (steps[i] > 0)
            testsistate = sicamctrl.getIncState(testsistate, steps[i]);
          if (steps[i] < 0)
            testsistate = sicamctrl.getDecState(testsistate, steps[i]);
              
          // Skip this step combination if out of range
          if ((testsistate.gainrgb[3-i] < mincaps.gainrgb[3-i] |
               testsistate.gainrgb[3-i] > maxcaps.gainrgb[3-i]))
            break;
              
          sistate.gainrgb[3-i] = testsistate.gainrgb[3-i];
          // The image is snapped only after all four channels have been set.
          if (i<3) continue;
              
          sicamctrl.setCameraState(sistate);
          if (!snap(interruptor, imagevorker, true, kpxvidstate))
      	    return;
          double colorerror[] = getColorAverages(workimage, rgbimage, kpxvidstate.vidimage.bp.arg[1]);
          adjustBlackValues(colorerror, kpxvidstate.vidimage);
          if (!PIXCIDXXWhiteBalance2Panel.checkIntensity(this, colorerror, (1<<imdat.i_bitsused)-1, 20, 80))
            return;
          if (PIXCIDXXWhiteBalance2Panel.getSqrDiff(colorerror) < PIXCIDXXWhiteBalance2Panel.getSqrDiff(mindiff)) {
            mindiff = colorerror.clone();
            mincof = sistate.gainrgb.clone();
          }
        }
      }
      // Restores the best gains found, or the starting gains when no candidate did better.
      sistate.gainrgb[3] = mincof[3];
      sistate.gainrgb[2] = mincof[2];
      sistate.gainrgb[1] = mincof[1];
      sistate.gainrgb[0] = mincof[0];

      sicamctrl.setCameraState(sistate);
      // A final snap with the chosen gains.
      snap(interruptor, imagevorker, false, kpxvidstate);
    } catch (JpxerrnoException e) {
      ErrLog.post((Component)this, (Exception)e);
    } finally {
      // Images and exclusive access are released on every path, including early returns and
      // errors.
      if (workimage != null)
        workimage.destruct();
      if (rgbimage != null)
        rgbimage.destruct();
      imageobj.endAccess(exclusive);
    }
  }

  /**
   * Averages each of the four Bayer cell positions by decimating the window 2 by 2 at that
   * position's offset and dividing the returned lum by the decimated pixel count.
   */
  private double []getColorAverages(Jpximage workimage, Jpximage rgbimage, int extrabayer) throws JpxerrnoException {
			double colorref[] = { 0, 0, 0, 0 };
      for (int idx=0; idx<4; idx++) {			// Average of each Bayer cell position
				double lum[] = { 0 }; double xc[] = { 0 }; double yc[] = { 0 };
	    	// Offsets are the position bits XORed with the Bayer phase bits in extrabayer.
	    	// Example: with extrabayer 0, idx 0 samples x offset 1, y offset 0 and idx 3 samples x
	    	// offset 0, y offset 1.
	    	rgbimage.pximage_decimate(workimage, 0, 2, 2, (idx&1)^1^(extrabayer&1), (idx&2)>>1^(extrabayer&2)>>1);
        Jpxipl.pxip8_masscenter(null, rgbimage, lum, xc, yc);
				colorref[idx] = lum[0]/(rgbimage.wind.xdim()*rgbimage.wind.ydim());
			}
      return colorref;
  }
  /**
   * Removes black level from each cell average, passing channel index 1, 0, 2, 1 for cells 0 to 3
   * and the mask for the image's used bits.
   */
  private void adjustBlackValues(double colorreference[], Kpxvidimage kpxvidimage) {
      Jpximagedata imdat = imageobj.getImageData();
      colorreference[0] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(colorreference[0], kpxvidimage, 1, IntX.mask(imdat.i_bitsused));
      colorreference[1] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(colorreference[1], kpxvidimage, 0, IntX.mask(imdat.i_bitsused));
      colorreference[2] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(colorreference[2], kpxvidimage, 2, IntX.mask(imdat.i_bitsused));
      colorreference[3] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(colorreference[3], kpxvidimage, 1, IntX.mask(imdat.i_bitsused));
  }
  }
//______________________________________________________________________
  static class WhiteBalance3Panel extends PIXCIDXXWhiteBalance3Panel {
  	private final PIXCIDXXSiliconImaging1300Adjust2 owner;
    public WhiteBalance3Panel(PIXCIDXXSiliconImaging1300Adjust2 xxj, CameraControlPanel camctrl,
                                Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, PIXCIDXXWhiteBalanceParms parms, int state) {
    	// Unlike WhiteBalance2Panel, the caller's state bits are passed on unchanged.
    	super(camctrl, pxlib, imageobj, imagevorker, parms, state);
      owner = xxj;
    }

    /**
     * Same enumeration as WhiteBalance2Panel with its own presets; the Bayer algorithm is always
     * set here, independent of option 0x200.
     */
    protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc) {
    	if (indexToTriplet(index) == -1)
      	return false;

    	int active = indexToTriplet(index) >> 16&0xff; 
    	int color = indexToTriplet(index) >> 8&0xff;
    	int camera = indexToTriplet(index) >> 0&0xff;

      wbc.vidimage = new Kpxvidimage();
      
	    switch (camera) {
  	    case 0: wbc.vidimage.bp.arg[0] = 27; break;
			  case 1: wbc.vidimage.bp.arg[0] = 51; break;
			  case 2: wbc.vidimage.bp.arg[0] = 15; break;
			  case 3: wbc.vidimage.bp.arg[0] = 18; break;
			  case 4: wbc.vidimage.bp.arg[0] = 0; break;
	    }
      
      // Even cases leave the colorspace matrix off (cs.mode 0); odd cases set cs.mode 1 with a
      // color matrix.
      switch (active*_ncqmodes() + color) {
	  		case 2:
	        	wbc.vidimage.wb.brightreference[0][0] = 1320;
		        wbc.vidimage.wb.brightreference[0][1] = 1635;
		        wbc.vidimage.wb.brightreference[0][2] = 1416;
            wbc.vidimage.wb.brighttarget[0][0] = 2000;
            wbc.vidimage.wb.brighttarget[0][1] = 2000;
            wbc.vidimage.wb.brighttarget[0][2] = 2000;
          	wbc.vidimage.wb.darkreference[0][0] = 0;
          	wbc.vidimage.wb.darkreference[0][1] = 0;
          	wbc.vidimage.wb.darkreference[0][2] = 0;
			      wbc.vidimage.wb.gamma[0][0] = 750;
			      wbc.saturation = 100;
			  		wbc.vidimage.cs.mode = 0;
			  		wbc.vidimage.cs.order = 1;
		  			wbc.vidimage.wb.mode = 3;
		  			break;
	  		case 3:
	        	wbc.vidimage.wb.brightreference[0][0] = 4301;
		        wbc.vidimage.wb.brightreference[0][1] = 4158;
		        wbc.vidimage.wb.brightreference[0][2] = 3136;
            wbc.vidimage.wb.brighttarget[0][0] = 4068;
            wbc.vidimage.wb.brighttarget[0][1] = 4100;
            wbc.vidimage.wb.brighttarget[0][2] = 4036;
          	wbc.vidimage.wb.darkreference[0][0] = 0;
          	wbc.vidimage.wb.darkreference[0][1] = 0;
          	wbc.vidimage.wb.darkreference[0][2] = 0;
			      wbc.vidimage.wb.gamma[0][0] = 750;
            wbc.ccintorgb[1][1] = 1.8292156862745097;
            wbc.ccintorgb[1][2] = -0.6890196078431372;
            wbc.ccintorgb[1][3] = -0.19058823529411764;
            wbc.ccintorgb[1][4] = 0.0;
            wbc.ccintorgb[2][1] = -0.5172549019607843;
            wbc.ccintorgb[2][2] = 2.622156862745098;
            wbc.ccintorgb[2][3] = -1.080392156862745;
            wbc.ccintorgb[2][4] = 0.0;
            wbc.ccintorgb[3][1] = 0.06843137254901961;
            wbc.ccintorgb[3][2] = -1.6409803921568626;
            wbc.ccintorgb[3][3] = 2.578627450980392;
            wbc.ccintorgb[3][4] = 0.0;
			      wbc.saturation = 100;
			  		wbc.vidimage.cs.mode = 1;
			  		wbc.vidimage.cs.order = 1;
		  			wbc.vidimage.wb.mode = 3;
		  			break;
	  		case 4:
	        	wbc.vidimage.wb.brightreference[0][0] = 1471;
		        wbc.vidimage.wb.brightreference[0][1] = 1617;
		        wbc.vidimage.wb.brightreference[0][2] = 1044;
            wbc.vidimage.wb.brighttarget[0][0] = 1320;
            wbc.vidimage.wb.brighttarget[0][1] = 1320;
            wbc.vidimage.wb.brighttarget[0][2] = 1320;
          	wbc.vidimage.wb.darkreference[0][0] = 0;
          	wbc.vidimage.wb.darkreference[0][1] = 0;
          	wbc.vidimage.wb.darkreference[0][2] = 0;
			      wbc.vidimage.wb.gamma[0][0] = 750;
			      wbc.saturation = 100;
			  		wbc.vidimage.cs.mode = 0;
			  		wbc.vidimage.cs.order = 1;
		  			wbc.vidimage.wb.mode = 3;
		  			break;
	  		case 5:
	        	wbc.vidimage.wb.brightreference[0][0] = 4528;
		        wbc.vidimage.wb.brightreference[0][1] = 4045;
		        wbc.vidimage.wb.brightreference[0][2] = 2836;
            wbc.vidimage.wb.brighttarget[0][0] = 4068;
            wbc.vidimage.wb.brighttarget[0][1] = 4036;
            wbc.vidimage.wb.brighttarget[0][2] = 4100;
          	wbc.vidimage.wb.darkreference[0][0] = 0;
          	wbc.vidimage.wb.darkreference[0][1] = 0;
          	wbc.vidimage.wb.darkreference[0][2] = 0;
			      wbc.vidimage.wb.gamma[0][0] = 700;
            wbc.ccintorgb[1][1] = 1.6388235294117648;
            wbc.ccintorgb[1][2] = -0.6831372549019608;
            wbc.ccintorgb[1][3] = 0.05764705882352941;
            wbc.ccintorgb[1][4] = 0.0;
            wbc.ccintorgb[2][1] = -0.4772549019607843;
            wbc.ccintorgb[2][2] = 1.6641176470588235;
            wbc.ccintorgb[2][3] = -0.19215686274509805;
            wbc.ccintorgb[2][4] = 0.0;
            wbc.ccintorgb[3][1] = -0.1776470588235294;
            wbc.ccintorgb[3][2] = -1.526470588235294;
            wbc.ccintorgb[3][3] = 2.696078431372549;
            wbc.ccintorgb[3][4] = 0.0;
			      wbc.saturation = 100;
			  		wbc.vidimage.cs.mode = 1;
			  		wbc.vidimage.cs.order = 1;
		  			wbc.vidimage.wb.mode = 3;
		  			break;
	  		case 6:
	        	wbc.vidimage.wb.brightreference[0][0] = 2040;
		        wbc.vidimage.wb.brightreference[0][1] = 1678;
		        wbc.vidimage.wb.brightreference[0][2] = 1050;
            wbc.vidimage.wb.brighttarget[0][0] = 3000;
            wbc.vidimage.wb.brighttarget[0][1] = 3000;
            wbc.vidimage.wb.brighttarget[0][2] = 3000;
          	wbc.vidimage.wb.darkreference[0][0] = 0;
          	wbc.vidimage.wb.darkreference[0][1] = 0;
          	wbc.vidimage.wb.darkreference[0][2] = 0;
			      wbc.vidimage.wb.gamma[0][0] = 750;
			      wbc.saturation = 100;
			  		wbc.vidimage.cs.mode = 0;
			  		wbc.vidimage.cs.order = 1;
		  			wbc.vidimage.wb.mode = 3;
		  			break;
	  		case 7:
	        	wbc.vidimage.wb.brightreference[0][0] = 5230;
		        wbc.vidimage.wb.brightreference[0][1] = 3928;
		        wbc.vidimage.wb.brightreference[0][2] = 2359;
            wbc.vidimage.wb.brighttarget[0][0] = 4123;
            wbc.vidimage.wb.brighttarget[0][1] = 4155;
            wbc.vidimage.wb.brighttarget[0][2] = 4091;
          	wbc.vidimage.wb.darkreference[0][0] = 0;
          	wbc.vidimage.wb.darkreference[0][1] = 0;
          	wbc.vidimage.wb.darkreference[0][2] = 0;
			      wbc.vidimage.wb.gamma[0][0] = 750;
            wbc.ccintorgb[1][1] = 0.984423076923077;
            wbc.ccintorgb[1][2] = 0.4807692307692308;
            wbc.ccintorgb[1][3] = -0.49884615384615383;
            wbc.ccintorgb[1][4] = 0.0;
            wbc.ccintorgb[2][1] = -0.9238461538461539;
            wbc.ccintorgb[2][2] = 2.983076923076923;
            wbc.ccintorgb[2][3] = -1.031923076923077;
            wbc.ccintorgb[2][4] = 0.0;
            wbc.ccintorgb[3][1] = -0.20288461538461539;
            wbc.ccintorgb[3][2] = -2.7275;
            wbc.ccintorgb[3][3] = 3.8778846153846156;
            wbc.ccintorgb[3][4] = 0.0;
			      wbc.saturation = 100;
			  		wbc.vidimage.cs.mode = 1;
			  		wbc.vidimage.cs.order = 1;
		  			wbc.vidimage.wb.mode = 3;
		  			break;
		  default:
		  		wbc.vidimage.cs.mode = 0;
		  		wbc.vidimage.cs.order = 1;
		  		wbc.vidimage.wb.mode = 3;
		      wbc.vidimage.wb.gamma[0][0] = 750;
		      wbc.saturation = 100;
		      break;
	    }

      // An identity matrix is used when the colorspace is off or saturation differs from 100;
      // otherwise the color matrix is copied to csintorgb.
      if (wbc.vidimage.cs.mode == 0)
        PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
      else if (wbc.saturation != 100)
        PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
      else
        LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
		    
      // Row 0 is replicated into rows 0 and 1 for gamma, dark reference, target and reference, and
      // gamma into all three channels.
      for (int mode=0; mode<2; mode++) {
          wbc.vidimage.wb.gamma[mode][2] = wbc.vidimage.wb.gamma[mode][1] = wbc.vidimage.wb.gamma[mode][0] = wbc.vidimage.wb.gamma[0][0];
          wbc.vidimage.wb.darkreference[mode][0] = wbc.vidimage.wb.darkreference[0][0];
          wbc.vidimage.wb.darkreference[mode][1] = wbc.vidimage.wb.darkreference[0][1];
          wbc.vidimage.wb.darkreference[mode][2] = wbc.vidimage.wb.darkreference[0][2];
          wbc.vidimage.wb.brighttarget[mode][0] = wbc.vidimage.wb.brighttarget[0][0];
          wbc.vidimage.wb.brighttarget[mode][1] = wbc.vidimage.wb.brighttarget[0][1];
          wbc.vidimage.wb.brighttarget[mode][2] = wbc.vidimage.wb.brighttarget[0][2];
          wbc.vidimage.wb.brightreference[mode][0] = wbc.vidimage.wb.brightreference[0][0];
          wbc.vidimage.wb.brightreference[mode][1] = wbc.vidimage.wb.brightreference[0][1];
          wbc.vidimage.wb.brightreference[mode][2] = wbc.vidimage.wb.brightreference[0][2];
        }

  		return true;
  	}
  }
  /**
   * Automatic gain control that moves the camera's gang gain or exposure toward a brightness
   * target, in the priority order and with the mechanisms the user allows.
   */
  static class AGCPanel extends PIXCIDXXAGCPanel {
    private final PIXCIDXXSiliconImaging1300Adjust2 owner;
    
    protected PIXCIDXXSiliconImaging1300Adjust2 adjust;
    protected SiliconImaging1300State cam_state;
    protected SiliconImaging1300Control cam_ctrl;
    protected PIXCIDXXSI1300AGCParms parms;
    protected SerialControlParms rs232parms;

    protected MuiFlip flp_parms;
    protected MuiFlip flp_btn;
    protected MuiButton btn_advanced;
    protected MuiButton btn_standard;
    protected MuiGOnInput gon_control;
    protected MuiListInput lst_priority;

    public AGCPanel(PIXCIDXXSiliconImaging1300Adjust2 owner, PIXCIDXXSiliconImaging1300Adjust2 adjust, SiliconImaging1300State camstate,
                    SiliconImaging1300Control camctrl, PIXCIDXXSI1300AGCParms parms, SerialControlParms rs232parms) {
      // Without unit parameters the panel starts from PIXCIDXXSI1300AGCParms.getKeeperCopy().
      super(adjust.pxlib, adjust.imageobj, adjust.imagevorker, camctrl, parms != null ? parms : (PIXCIDXXSI1300AGCParms)PIXCIDXXSI1300AGCParms.getKeeperCopy());
      this.owner = owner;
      this.adjust = adjust;
      this.cam_state = camstate;
      this.cam_ctrl = camctrl;
      this.rs232parms = rs232parms;
      // Uses the superclass's parms object, so both levels edit the same instance.
      this.parms = (PIXCIDXXSI1300AGCParms)super.parms;

      MoiFrases muifrases = new MoiFrases(this.getClass());
  		// on_mode and the advanced widgets are the superclass's

			lst_priority = new MuiListInput(this, new RefIntVar(this.parms.priority), muifrases, "AGC Adjust Priority", "AGC Adjust Priority", MuiStyle1.intWidth, true, 32);
  		// Priority packs the first mechanism in the low byte and the second in the next byte; run1
  		// reads them in this order when the image must get brighter and in reverse when it must
  		// get darker.
  		lst_priority.addItem(muifrases, "Gain/Exp", PIXCIDXXSI1300AGCParms.GAIN|PIXCIDXXSI1300AGCParms.EXPOSURE<<8);
	  	lst_priority.addItem(muifrases, "Exp/Gain", PIXCIDXXSI1300AGCParms.EXPOSURE|PIXCIDXXSI1300AGCParms.GAIN<<8);
			lst_priority.fixVar();
		  lst_priority.setTip(muifrases, "For an image which is too dark, whether the gain or the exposure should be adjusted first.  The opposite is done for images which are too bright.");

      // control is a bit set of GAIN and EXPOSURE; run1 skips any mechanism whose bit is clear.
      gon_control = new MuiGOnInput(this, new RefIntVar(this.parms.control), true, 131120);
		  gon_control.addItem(muifrases, "AGC Adjusts Gain", "AGC Adjusts Gain", PIXCIDXXSI1300AGCParms.GAIN, PIXCIDXXSI1300AGCParms.GAIN, true);
		  gon_control.addItem(muifrases, "AGC Adjusts Exp.", "AGC Adjusts Exposure", PIXCIDXXSI1300AGCParms.EXPOSURE, PIXCIDXXSI1300AGCParms.EXPOSURE, true);
			gon_control.setTip(muifrases, "AGC will operate by adjusting the camera's gain.", PIXCIDXXSI1300AGCParms.GAIN, PIXCIDXXSI1300AGCParms.GAIN);
			gon_control.setTip(muifrases, "AGC will operate by adjusting the camera's exposure.", PIXCIDXXSI1300AGCParms.EXPOSURE, PIXCIDXXSI1300AGCParms.EXPOSURE);

    	btn_advanced = new MuiButton(this, muifrases, "Advanced >>", "AGC Advanced", MuiStyle1.intWidth, 64);
    	btn_standard = new MuiButton(this, muifrases, "<< Standard", "AGC Standard", MuiStyle1.intWidth, 64);

      MuiPanel boxadv = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(boxadv, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_statistic);
      AwtX.gridBagAdd(boxadv, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_target);
      AwtX.gridBagAdd(boxadv, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_hysteresis);
      AwtX.gridBagAdd(boxadv, 0, -1, 1, 1, GridBagConstraints.CENTER, lst_aoisample);
      AwtX.gridBagAdd(boxadv, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_accelerator);
      AwtX.gridBagAdd(boxadv, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatetime);
      AwtX.gridBagAdd(boxadv, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_updatefield);

      MuiBoxN boxstd1 = new MuiBoxN(muifrases, "", new GridBagLayout(), 3473408);
      AwtX.gridBagAdd(boxstd1, 0, -1, 1, 1, GridBagConstraints.CENTER, on_mode, MuiStyle.getScaledVerticalInsets(0,75));

      MuiBoxN boxstd2 = new MuiBoxN(muifrases, "", new GridBagLayout(), 3473408);
      AwtX.gridBagAdd(boxstd2, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
      AwtX.gridBagAdd(boxstd2, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
      AwtX.gridBagAdd(boxstd2, 0, -1, 1, 1, GridBagConstraints.CENTER, gon_control, MuiStyle.getScaledVerticalInsets(50));
      AwtX.gridBagAdd(boxstd2, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_priority, MuiStyle.getScaledVerticalInsets(50));

      // The two flips switch together: standard parameters show the Advanced button, advanced
      // parameters show the Standard button.
      flp_btn = new MuiFlip();
      flp_btn.add("a", btn_advanced);
      flp_btn.add("s", btn_standard);
      flp_parms = new MuiFlip();
      flp_parms.add("s", boxstd2);
      flp_parms.add("a", new MuiScrollPanel(boxadv, 0, 3));

      swingSetLayout(new BorderLayout());
      swingAdd(BorderLayout.NORTH, boxstd1);
      swingAdd(BorderLayout.CENTER, flp_parms);
      swingAdd(BorderLayout.SOUTH, new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));
      
      // Sets the initial enabled states once every widget exists.
      setMuiDisable();
    }

    public void dispose() {
      // Stores this panel's parameters as the keeper copy before the superclass is disposed.
      PIXCIDXXSI1300AGCParms.setKeeper(parms);
      super.dispose();
    }

  	protected void finalize() throws Throwable {
      super.finalize();
    }

    /**
     * The null test covers calls that come before the constructor has created gon_control.
     */
    public void setMuiDisable() {
    	if (gon_control != null) {
        gon_control.setActive(active, 0);
      	lst_priority.setActive(active, 0);
      }
      super.setMuiDisable();
    }

    /**
     * Reads the two widgets defined here; the superclass reads the rest.
     */
    protected void getMuiInput(Object muiinput) {
      parms.control = gon_control.getTheVar().get();
 			parms.priority = lst_priority.getTheVar().get();
			super.getMuiInput(muiinput);
    }

		public void muiAction(Object muiinput, Object comp, Object extra) {
			// Advanced and Standard swap the parameter view and the visible button.
			if (muiinput.equals(btn_advanced)) {
        flp_parms.setFlip("a");
        flp_btn.setFlip("s");
			} else if (muiinput.equals(btn_standard)) {
        flp_parms.setFlip("s");
        flp_btn.setFlip("a");
			} else if (muiinput.equals(on_mode)) {
        // AGC cannot be switched on without a serial channel to the camera, or in lite mode; the
        // switch is set back to 0 in both cases.
        if (!cam_ctrl.isChannelOpenOrOffline()) {
          ErrLog.postError((Component)this, new Frase(StringX.format(mesgNeeds232.string(), rs232parms.guiName())));
          on_mode.updateVar(0);
        } else if (XxapIpr.isLiteMode(true, mesgNameAGC))
        	on_mode.updateVar(0);
        else {
	        setOnOff(on_mode.getTheVar().get() == 1, true);
	        setMuiDisable();
        }
      } else {
	      super.muiAction(muiinput, comp, extra);
      }
		}

    /**
     * Returns when the statistic is within hysteresis of the target. The negated test
     * also returns when either value is NaN.
     */
    public void run1(double statistic, double target, double hysteresis, double accelerator) {
      if (!(Math.abs(target-statistic) > hysteresis)) return;			// don't adjust within recommendation range
      // Camera limits and the smallest step (atom) for the current state.
      SiliconImaging1300State maxcaps = cam_ctrl.getMaxState(cam_state);
      SiliconImaging1300State mincaps = cam_ctrl.getMinState(cam_state);
      SiliconImaging1300State atom = cam_ctrl.getAtomState(cam_state);
			double newgain = cam_state.gaingang;
			double newexp = cam_state.exposure;
			// +1 when the image must get brighter, -1 when darker.
			double brighterflag = target < statistic ? -1.0 : 1.0;
			// A nonpositive statistic gives ratio 0, which forces single atom-sized steps
			// below.
			double ratio = statistic > 0 ? target/statistic : 0.0;
			// Tries at most two mechanisms in priority order and stops at the first that moves by
			// at least one atom; a priority byte matching neither mechanism ends the search.
			mechanism:
			for (int subplan=0; subplan<2; subplan++)
				switch (brighterflag > 0 ? parms.priority>>subplan*8&0xff : parms.priority>>(1-subplan)*8&0xff) {
          // A disabled gain mechanism falls through to the next priority.
          case PIXCIDXXSI1300AGCParms.GAIN: {
            if ((parms.control & PIXCIDXXSI1300AGCParms.GAIN) == 0)
              break;
            // Predicts the gain step as 6*log2(ratio), so a ratio of 2 gives 6. The step is then
            // scaled by accelerator/2.
            double oldpred = 6*Math.log(ratio)/Math.log(2);
            // Example: ratio 2 and accelerator 1 predict 6 and apply 3.
            double newpred = oldpred * (accelerator/2);
            double gain;
            // The prediction is used only when ratio, accelerator and current gain are non-zero
            // and the atom comparison passes; otherwise the gain moves by one atom toward the
            // target.
            if (ratio != 0 && accelerator != 0 && newgain != 0 &&
                (!(Math.abs(oldpred - newgain) >= atom.gaingang) || !(Math.abs(newpred - newgain) < atom.gaingang)))
              gain = newgain + newpred;
            else
              gain = newgain + atom.gaingang * brighterflag;
						newgain = Math.max(parms.mingain, Math.min(parms.maxgain, gain));	// user requested
						newgain = Math.max(mincaps.gaingang, Math.min(maxcaps.gaingang, newgain));			// camera limits
						// The 0.9999 factor accepts a one-atom change despite rounding; a smaller
						// change tries the next mechanism.
						if (Math.abs(newgain - cam_state.gaingang) >= atom.gaingang*0.9999) {
							break mechanism;
						}
            break;
          }
          case PIXCIDXXSI1300AGCParms.EXPOSURE: {
            if ((parms.control & PIXCIDXXSI1300AGCParms.EXPOSURE) == 0)
              break;
            // Example: exposure 10 and ratio 1.5 when brightening predict 5, and with accelerator
            // 2 give 15; ratio 0.5 when darkening predicts 5 and gives 5.
            double oldpred = newexp * (brighterflag > 0 ? ratio - 1.0 : 1.0 - ratio);
            double newpred = oldpred * (accelerator/2);
            double exp;
            // Proportional steps also require expMult to be 0; otherwise exposure moves by one
            // atom.
            if (ratio != 0 && accelerator != 0 && newexp != 0 && cam_state.expMult == 0 &&
                (!(Math.abs(oldpred - newexp) >= atom.exposure) || !(Math.abs(newpred - newexp) < atom.exposure)))
              exp = newexp + newpred * brighterflag;
            else
              exp = newexp + atom.exposure * brighterflag;
            // User limits are applied first, then camera limits.
            newexp = Math.max(parms.minexp, Math.min(parms.maxexp, exp));
            newexp = Math.max(mincaps.exposure, Math.min(maxcaps.exposure, newexp));
            if (Math.abs(newexp - cam_state.exposure) >= atom.exposure*0.9999)
              break mechanism;
            break;
          }
          default:
            break mechanism;
				}

      // Neither value moved by at least one atom, so the camera is left unchanged.
      if (!(Math.abs(newgain - cam_state.gaingang) >= atom.gaingang*0.9999) && 
          !(Math.abs(newexp - cam_state.exposure) >= atom.exposure*0.9999))
        return;

      cam_state.gaingang = newgain;
      cam_state.exposure = newexp;
      cam_ctrl.setStateConstraints(cam_ctrl.ni_gaingang, cam_state);
      // Clamps through the gain widget's constraints and then sends the state to the camera with
      // flag 102.
      cam_ctrl.setCameraState(cam_state, 102);
    }
  }
}
