/*
 * Builds a capture-adjustment window for one frame-grabber unit and its serially controlled
 * camera. It joins a camera control panel, trigger, bit-depth, color and white-balance widgets,
 * and the grabber's video format state. Settings persist per unit in the shared keeper arrays: the
 * constructor clones saved state in, and dispose clones it back out. getMuiInput pulls widget
 * values into adjstate, and widgetsToCameraAndFormat and cameraToFormatAndWidgets encode them into
 * the PRINC, prin and exsync fields. formatToCameraAndWidgets decodes those fields back, and
 * setMuiDisable and setMuiConstraints gate and bound the widgets. prinExsyncCalc turns exposure
 * and frame rate into 16-bit clock counts that share a power-of-two scale held in PRINC bits 9..7.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXSV0310Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
  /**
   * Shared holder whose arrays are indexed by getUnitID(), so a unit's state outlives this window
   * and is reloaded by the next one.
   */
  final PIXCIDXXSV0310Parms keeper = PIXCIDXXSV0310Parms.keeper;
  MuiListInput lst_videoMode;
  MuiListInput lst_cameramodel1;
  MuiListInput lst_cameramodel2;
  MuiNumInput ni_framerate;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triginput;
  MuiListInput lst_strobeoutput;
  MuiListInput lst_bits;
  MuiListInput lst_test;
  MuiDoxInput dox_trigmode;
  MuiFlip flp_framerate;
  /**
   * Working copy that the widgets edit; it is also assigned to captadjparms, so the base class
   * sees the same object.
   */
  PIXCIDXXSV0310State adjstate;
  SiliconVideo0310Control pan_camctrl;
  /**
   * submodel decides whether Color is offered, which name is passed to the camera control, and
   * which partner submodel monoModelOf and colorModelOf return.
   */
  int model, submodel;
  /**
   * card holds the top-level tabs and card0 the nested capture tabs; both stay null until layout,
   * so the setMuiDisable call made during construction skips every tab operation.
   */
  MuiCard card;
  MuiCard card0;
  MuiBoxN box_trig;
  public PIXCIDXXSV0310Adjust(MuiFrame parent, Kpxlib pxlib, VideoImageObj obj, ImageVorkerVideo imagevorker, int options, int model,
      int submodel, String camtitle) {
    super(parent, pxlib, obj, imagevorker, true, options | 0x100);
    this.submodel = submodel;
    this.model = model;
    // Option bit 1 forces fresh defaults; otherwise the saved state is cloned, so edits reach the
    // keeper only when dispose stores them.
    if( ((options & 1) == 0) && (keeper.adjstate[getUnitID()] != null) ) {
      adjstate = (PIXCIDXXSV0310State)keeper.adjstate[getUnitID()].clone();
    } else {
      adjstate = new PIXCIDXXSV0310State(submodel);
    }
    captadjparms = adjstate;
    // Camera state is created only when forced or absent, so the clone below never reads a null
    // entry.
    if( ((options & 1) != 0) || (keeper.camstate[getUnitID()] == null) ) {
      keeper.camstate[getUnitID()] = new SiliconVideo0310State();
    }
    if( ((options & 4) == 0) && (keeper.i2cparm[getUnitID()] != null) ) {
    }
    // Serial parameters are rebuilt on every construction; the flag passed in tells whether a
    // video object was supplied.
    keeper.i2cparm[getUnitID()] = new KxclibI2CSerialControlParms(obj != null);
    camstate = (SiliconVideo0310State)keeper.camstate[getUnitID()].clone();
    MoiFrases fraseXCAP = new MoiFrases(getClass());
    // Without a video object the serial control is given unit bit 0; option 0x40 passes
    // NOSHOWANDTELL, and setHooks later runs showAndTell itself.
    camctrl = pan_camctrl = new SiliconVideo0310Control(this, (SiliconVideo0310State)camstate, keeper.i2cparm[getUnitID()], camtitle, cameraName(submodel),
      (obj != null) ? new KxclibI2CSerialControl(pxlib, obj.getUnitBit(), (pxlib != null) ? pxlib.modelName(model) : "", 102) : new KxclibI2CSerialControl(pxlib, 0, (pxlib != null) ? pxlib.modelName(model) : "", 102), ((options & 0x40) != 0) ? CameraControlPanel.NOSHOWANDTELL : 0);
    lst_videoMode = new MuiListInput(this, new RefIntVar(((SiliconVideo0310State)camstate).videoMode), fraseXCAP, "Camera Video Mode",
      MuiStyle.intWidth, true, 32);
    lst_videoMode.addItem(fraseXCAP, "Free-Run", 99);
    lst_videoMode.addItem(fraseXCAP, "Controlled", 115);
    lst_videoMode.fixVar();
    // Two widgets are bound to the same field so the model choice appears on both the Res and Proc
    // tabs; getMuiInput copies from whichever one changed.
    lst_cameramodel1 = new MuiListInput(this, new RefIntVar(adjstate.cameraAndPixelFormat), fraseXCAP, "Camera Model",
      MuiStyle.intWidth, true, 32);
    lst_cameramodel2 = new MuiListInput(this, new RefIntVar(adjstate.cameraAndPixelFormat), fraseXCAP, "Camera Model",
      MuiStyle.intWidth, true, 32);
    lst_cameramodel1.addItem(fraseXCAP, "Monochrome", 1);
    lst_cameramodel2.addItem(fraseXCAP, "Monochrome", 1);
    // Color (value 67) is offered only for submodels 7939 and 32776; the same test adds the Clr
    // tab further down.
    if( (submodel == 7939)||(submodel == 32776) ) {
      lst_cameramodel1.addItem(fraseXCAP, "Color", 67);
      lst_cameramodel2.addItem(fraseXCAP, "Color", 67);
    }
    lst_cameramodel1.fixVar();
    lst_cameramodel2.fixVar();
    dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 0);
    dox_trigmode.addItem(fraseXCAP, "Single Shot", 115, true);
    dox_trigmode.addItem(fraseXCAP, "Continuous", 99, true);
    dox_trigmode.fixVar();
    lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits), fraseXCAP, "Bit Depth",
      MuiStyle.intWidth, true, 32);
    lst_bits.addItem(fraseXCAP, "8 Bits", 8);
    lst_bits.addItem(fraseXCAP, "10 Bits", 10);
    lst_bits.fixVar();
    lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), fraseXCAP, "Trigger Input",
      MuiStyle.intWidth, true, 32);
    lst_triginput.addItem(fraseXCAP, "None", 110);
    lst_triginput.addItem(fraseXCAP, "Rising Edge", 43);
    lst_triginput.addItem(fraseXCAP, "Falling Edge", 45);
    lst_triginput.fixVar();
    lst_strobeoutput = new MuiListInput(this, new RefIntVar(adjstate.strobe), fraseXCAP, "Strobe Output",
      MuiStyle.intWidth, true, 32);
    lst_strobeoutput.addItem(fraseXCAP, "Negative Pulse", 110);
    lst_strobeoutput.addItem(fraseXCAP, "Positive Pulse", 112);
    lst_strobeoutput.fixVar();
    // ni_framerate and ni_trigerate both edit adjstate.framerate, and the flip shows one at a
    // time; the initial 0.005 to 15 bound is replaced in setMuiConstraints.
    ni_framerate = new MuiNumInput(this, fraseXCAP,"Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.005,15), new MoiStrDblFreq(102,2,MuiStyle.intWidth,262150,262144,262144), new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, 0xc0410020);
    ni_trigerate = new MuiNumInput(this, fraseXCAP,"Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.005,15), new MoiStrDblFreq(102,2,MuiStyle.intWidth,262240,32,262144), new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, 0xc0410020);
    ni_trigerate.setTip(fraseXCAP, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");
    // lst_test exists only when this check passes; it stays null otherwise and is not read
    // anywhere else in this class.
    if( XXAP.okObscureEPIX() ) {
      lst_test = new MuiListInput(this, new RefIntVar(106), fraseXCAP, "Algorithm",
        MuiStyle.intWidth, true, 32);
      lst_test.addItem(fraseXCAP, "Java", 106);
      lst_test.addItem(fraseXCAP, "C/C++", 99);
      lst_test.fixVar();
    }
    addBayerSharpenWidget(fraseXCAP);
    addBayerAlgWidget(fraseXCAP);
    // Flip keys 102 and 116 are the ones setMuiDisable chooses, based on the trigger input.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip(102, ni_framerate);
    flp_framerate.addFlip(116, ni_trigerate);
    // Copies every widget value into adjstate before setMuiDisable reads it; the disable pass must
    // come after all widgets exist.
    getMuiInput(null);
    setMuiDisable(camstate);
    // vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv layout vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv
    box_trig = new MuiBoxN(fraseXCAP, "Capture - Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeoutput);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
    MuiBoxN box_resolution = new MuiBoxN(fraseXCAP, "Capture - Resolution", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
    AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel1);
    AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
    AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
    AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
    MuiBoxN box_processing = new MuiBoxN(fraseXCAP, "Processing", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_processing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel2);
    AwtX.gridBagAdd(box_processing, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
    AwtX.gridBagAdd(box_processing, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
    card0 = new MuiCard(1441792);
    card0.addCard(fraseXCAP, "Buf", "Capt Buf", box_bufs);
    card0.addCard(fraseXCAP, "Res", "Capt Res", box_resolution);
    card0.addCard(fraseXCAP, "Trig", "Capt Trig", box_trig);
    card = new MuiCard(1310720);
    card.addCard(fraseXCAP, "Capt", new MuiBorderPanel(null, null, new MuiInsetPanel(card0, 4, 0, 0, 0), null, box_live));
    card.addCard(fraseXCAP, "Proc", box_processing);
    if( (submodel == 7939)||(submodel == 32776) ) {
      pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl, pxlib, obj, imagevorker, keeper.wbparm[getUnitID()], 513);
      card.addCard(fraseXCAP, "Clr", "Color", new MuiBox1(fraseXCAP, "Color & White Balance", pan_whitebalance2));
    }
    // Both branches create pan_goc the same way; only the tab name and box title differ.
    if( XXAP.getCompiledVersion() >= 38) {
      card.addCard(fraseXCAP, "Ffc", "Ffc"+'\0'+"Norm", new MuiBox1(fraseXCAP, "Flat Field Correction", pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, obj, imagevorker)));
    } else {
      card.addCard(fraseXCAP, "Norm", new MuiBox1(fraseXCAP, "Pixel Normalization", pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, obj, imagevorker)));
    }
    card.addCard(fraseXCAP, "Preset", pan_saved);
    swingSetLayout(new BorderLayout());
    swingAdd("East", new MuiBox1(camtitle, pan_camctrl));
    // With no video object the board name titles the box; otherwise the configured model name of
    // that unit does.
    swingAdd("Center", new MuiBox1((obj == null) ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(obj.getUnitID()), true), card));
    pack();
    setDefaultLocation();
    setVisible(true);
    // With 0x40 set, hooks are left for a later setHooks call, whose override first runs
    // showAndTell.
    if( (options & 0x40) == 0 ) super.setHooks();
  }
  @Override
  protected void setHooks() {
    // instanceof also rejects a null panel, so showAndTell runs only on a built control panel.
    if( ((_options & 0x40) != 0) && (pan_camctrl instanceof SiliconVideo0310Control) ) pan_camctrl.showAndTell();
    super.setHooks();
  }
  @Override
  public void dispose() {
    // Camera state is read before the panel is disposed below; a state of another type throws
    // ClassCastException and leaves the keeper's previous entry in place.
    if( (pan_camctrl != null) ) {
      try {
        keeper.camstate[getUnitID()] = (SiliconVideo0310State)pan_camctrl.getCameraState();
      } catch (ClassCastException exc) {
        /* ignore */
      }
      keeper.adjstate[getUnitID()] = (PIXCIDXXSV0310State)adjstate.clone();
      // Serial parameters are saved only when the control panel is an RS232 control.
      if( pan_camctrl instanceof CameraControlRS232 ) keeper.i2cparm[getUnitID()] = (KxclibI2CSerialControlParms)((CameraControlRS232)pan_camctrl).getRS232Parms();
    }
    if( (pan_camctrl != null) ) pan_camctrl.dispose();
    // White-balance parameters exist only for color submodels, so monochrome units skip this save.
    if( (pan_whitebalance2 != null) ) keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
    super.dispose();
  }
  public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }
  @Override
  protected void snapExsyncParameters(RefString ret, Object[] args) {
    // The external-sync snapshot covers the trigger box and the video mode list.
    snapParameters(ret, args, box_trig, lst_videoMode);
  }
  @Override
  void getMuiInput(Object o) {
    adjstate.bits = lst_bits.getTheVar().get();
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    adjstate.strobe = lst_strobeoutput.getTheVar().get();
    adjstate.triginput = lst_triginput.getTheVar().get();
    // With o null both model lines run, and lst_cameramodel2's value is stored last; a single
    // changed widget supplies only its own value. The frame-rate pair below follows the same rule.
    if( (o == null) || (o == lst_cameramodel1) ) adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
    if( (o == null) || (o == lst_cameramodel2) ) adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();
    if( (o == null) || (o == ni_framerate) ) adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
    if( (o == null) || (o == ni_trigerate) ) adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

    super.getMuiInput(o);
  }
  @Override
  void setMuiInput() {
    // Video mode is the one setting kept in camstate rather than adjstate.
    lst_videoMode.updateVar(((SiliconVideo0310State)camstate).videoMode);
    lst_bits.updateVar(adjstate.bits);
    lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
    lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_strobeoutput.updateVar(adjstate.strobe);
    lst_triginput.updateVar(adjstate.triginput);
    dox_trigmode.updateVar(adjstate.trigmode);
    super.setMuiInput();
  }
  @Override
  void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconVideo0310State camstate0310 = (SiliconVideo0310State)camstate;
    lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    // Sharpen and Bayer algorithm apply only to the Color model value 67.
    ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0);
    lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);
    try {
      // Any IllegalArgumentException from the card is ignored, so the trigger gating below still
      // runs.
      if( card != null ) card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 67, "Clr");
    } catch (IllegalArgumentException exc) {
    }
    // Earlier active flags are kept to detect any widget going from inactive to active.
    boolean oldtrigmode = dox_trigmode.getActive();
    boolean oldtriginput = lst_triginput.getActive();
    boolean oldstrobeoutput = lst_strobeoutput.getActive();
    boolean oldframerate = ni_framerate.getActive();
    boolean oldtrigerate = ni_trigerate.getActive();
    // Trigger widgets are usable only in Controlled mode (115).
    dox_trigmode.setActive(camstate0310.videoMode == 115, 0);
    lst_triginput.setActive(camstate0310.videoMode == 115, 0);
    lst_strobeoutput.setActive(camstate0310.videoMode == 115, 0);
    // A free frame rate applies only with no trigger input (110) and Continuous mode (99); the
    // retrigger period applies only to rising (43) or falling (45) edges.
    ni_framerate.setActive((camstate0310.videoMode == 115) && (adjstate.triginput == 110) && (adjstate.trigmode == 99), 0);
    ni_trigerate.setActive((camstate0310.videoMode == 115) && ((adjstate.triginput == 43) || (adjstate.triginput == 45)), 0);
    // Edge inputs show the retrigger period (116); all others show the frame rate (102).
    flp_framerate.setFlip((adjstate.triginput == 43) || (adjstate.triginput == 45) ? 116 : 102);
    try {
      // When a trigger control becomes newly active, the view jumps to Capt then Trig so the user
      // sees it; a bad card name is ignored.
      if( (!oldtrigmode && dox_trigmode.getActive()) || (!oldtriginput && lst_triginput.getActive())
          || (!oldstrobeoutput && lst_strobeoutput.getActive()) || (!oldframerate && ni_framerate.getActive())
          || (!oldtrigerate && ni_trigerate.getActive()) ) { /* a trigger widget became enabled */
        if( (card != null) && (card0 != null) ) {
          card.setCard("Capt");
          card0.setCard("Trig");
        }
      }
    } catch (IllegalArgumentException exc) {
    }
    super.setMuiDisable(camstate, kpxvidstate);
  }
  @Override
  void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconVideo0310State camstate0310 = (SiliconVideo0310State)camstate;
    // Upper bound is one exposure in ms plus a whole-frame readout at the pixel clock in MHz. For
    // example, 10 ms and 640x480 at 25 MHz give 0.010 + 0.012288 s, about 44.87 Hz.
    double expfreqmin = minfps(camstate, kpxvidstate);
    double expfreqmax = (1)/( (camstate0310.exposure/1e3) + ((camstate0310.frameHeight * camstate0310.frameWidth)/(camstate0310.pixelClkFreq*1e6)) );
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(expfreqmin, expfreqmax));
    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(expfreqmin, expfreqmax));
    // Clamps the stored rate into the new range, so a later prinExsyncCalc starts from a reachable
    // value.
    adjstate.framerate = Math.min(expfreqmax, Math.max(expfreqmin, adjstate.framerate));
    super.setMuiConstraints(camstate, kpxvidstate);
  }
  @Override
  void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconVideo0310State camstate0310 = (SiliconVideo0310State)camstate;
    // fgcamdope[0] carries the video mode written by cameraToFormatAndWidgets; zero or a value the
    // list lacks is ignored.
    if( (kpxvidstate.vidformat.fgcamdope[0] != 0) && lst_videoMode.hasItem(kpxvidstate.vidformat.fgcamdope[0]) )
      camstate0310.videoMode = kpxvidstate.vidformat.fgcamdope[0];
    // The clock is stored as a ratio, as cameraToFormatAndWidgets writes it; 25000/1000 gives 25.0
    // MHz. A zero part leaves the previous clock.
    if( (kpxvidstate.vidformat.as.pixelclkfreq[0] != 0) && (kpxvidstate.vidformat.as.pixelclkfreq[1] != 0) )
      camstate0310.pixelClkFreq = ((double)kpxvidstate.vidformat.as.pixelclkfreq[0])/kpxvidstate.vidformat.as.pixelclkfreq[1];
    // The low nibble of subsample is the divisor. For example, AOI height 480 with 0x0202 gives
    // 240; if the format says otherwise, subsampling resets to 1 and the format is rewritten to
    // the full AOI.
    int newid = camstate0310.aoiHeight / (camstate0310.subsample & 0x0f);
    int newiw = camstate0310.aoiWidth  / (camstate0310.subsample & 0x0f);
    if( (newid != kpxvidstate.vidformat.yviddim[1]) || (newiw != kpxvidstate.vidformat.xviddim[1]) ) {
      camstate0310.subsample = 0x0101; // x and y subsampling both 1
      kpxvidstate.vidformat.yviddim[1] = (camstate0310.aoiHeight / (camstate0310.subsample & 0x0f));
      kpxvidstate.vidformat.xviddim[1] = (camstate0310.aoiWidth  / (camstate0310.subsample & 0x0f));
    }
    adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];
    // PRINC bit 0x02 clear means Single Shot (115) and set means Continuous (99), matching what
    // widgetsToCameraAndFormat writes.
    if( (kpxvidstate.xcdxxformat.PRINC & 0x02) == 0 ) adjstate.trigmode = 115;
    else adjstate.trigmode = 99;
    // Bit 0x20 set decodes to Negative Pulse (110) and clear to Positive Pulse (112).
    switch( (kpxvidstate.xcdxxformat.PRINC) & 0x20 ) {
      case 0x00:
        adjstate.strobe = 112; break;
      case 0x20:
        adjstate.strobe = 110; break;
      default:
    }
    // Bit 0x01 enables the trigger and 0x10 picks the falling edge; with 0x01 clear, the edge bit
    // is ignored.
    switch( (kpxvidstate.xcdxxformat.PRINC) & (0x01 | 0x10) ) {
      case 0x00:
      case 0x10:
        adjstate.triginput = 110; break;
      case 0x01:
        adjstate.triginput = 43; break;
      case (0x01 | 0x10):
        adjstate.triginput = 45; break;
      default:
    }
    // Rebuilds the rate from the counts, each clock cycle being two pixel clocks scaled by
    // 2^exponent. At 25 MHz (80 ns), exsync 16384, prin 32768 and exponent 2 give 0.01572864 s,
    // about 63.58 Hz.
    if( camstate0310.pixelClkFreq != 0 ) {
      double clkCycle = (2)/(camstate0310.pixelClkFreq*1e6);
      int vertlines = kpxvidstate.xcdxxformat.exsync & 0x0000ffff;
      int horizlines = kpxvidstate.xcdxxformat.prin & 0x0000ffff;
      int PRINExposure = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7;
      double verticalTime = (vertlines*clkCycle*Math.pow(2,PRINExposure));
      double horizontalTime = (horizlines*clkCycle*Math.pow(2,PRINExposure));
      // A zero total keeps the previous rate instead of dividing by zero.
      if( verticalTime + horizontalTime != 0 ) adjstate.framerate = 1/(verticalTime + horizontalTime);
    }
    // Periodicity is refreshed from the decoded PRINC before the base class runs.
    framemode(kpxvidstate);
    super.formatToCameraAndWidgets(camstate, kpxvidstate);
  }
  @Override
  void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconVideo0310State camstate0310 = (SiliconVideo0310State)camstate;
    // The clock is encoded as MHz times 1000 over 1000; 24.5 MHz becomes 24500/1000.
    int pixelClkFreq = IntX.round(camstate0310.pixelClkFreq*1e3);
    int pixelClkDiv = 1000;
    // Live capture is aborted only when the clock ratio actually changes, and before the new
    // values are written.
    if( ((kpxvidstate.vidformat.is.pixelclkfreq[0] != pixelClkFreq) ||
				 (kpxvidstate.vidformat.is.pixelclkfreq[1] != pixelClkDiv) ||
				 (kpxvidstate.vidformat.as.pixelclkfreq[0] != pixelClkFreq) ||
				 (kpxvidstate.vidformat.as.pixelclkfreq[1] != pixelClkDiv)) && (imagevorker != null) ) {
      ImageVorkerVideoControl ivvc = imagevorker.getVideoControl();
      if( ivvc != null ) ivvc.goAbortLive(false);
    }
    kpxvidstate.vidformat.is.pixelclkfreq[0] = pixelClkFreq;
    kpxvidstate.vidformat.is.pixelclkfreq[1] = pixelClkDiv;
    kpxvidstate.vidformat.as.pixelclkfreq[0] = pixelClkFreq;
    kpxvidstate.vidformat.as.pixelclkfreq[1] = pixelClkDiv;
    kpxvidstate.vidformat.yviddim[1] = camstate0310.aoiHeight/(camstate0310.subsample & 0x0f);
    kpxvidstate.vidformat.xviddim[1] = camstate0310.aoiWidth/(camstate0310.subsample & 0x0f);
    // Free-Run (99) forces Single Shot with no trigger and clears PRINC bits 0, 1 and 0x08;
    // Controlled sets 0x08, which framemode reads as controlled timing.
    if (camstate0310.videoMode == 99){
    	adjstate.trigmode = 115;
    	adjstate.triginput = 110;
    	kpxvidstate.xcdxxformat.PRINC &= ~3;
      kpxvidstate.xcdxxformat.PRINC &= ~8;
    }
    else {
      kpxvidstate.xcdxxformat.PRINC |= 8;
    }
    // Runs after videoMode and the trigger settings are final, since prinExsyncCalc branches on
    // them.
    prinExsyncCalc(camstate, kpxvidstate);
    kpxvidstate.vidformat.fgcamdope[0] = camstate0310.videoMode;
    super.cameraToFormatAndWidgets(camstate, kpxvidstate);
  }
  @Override
  void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Object o) {
    SiliconVideo0310State camstate0310 = (SiliconVideo0310State)camstate;
    // Only a model change reloads defaults for the mono or color partner submodel and copies its
    // Bayer, color-space, data layout and offsets. An unknown submodel makes monoModelOf or
    // colorModelOf throw IllegalArgumentException, which this catch does not handle.
    if( ((o == lst_cameramodel1) || (o == lst_cameramodel2)) && (pxlib != null) ){
      try {
        Kpxvidstate kpxvs = new Kpxvidstate();
        Kpxdevinfo kpxdevinfo = new Kpxdevinfo();
        kpxdevinfo.model = model;
        switch( adjstate.cameraAndPixelFormat ) {
          case 1:
            camstate0310.isColor = false;
            camstate0310.subsampleMode = 'm'; // Monochrome if subsample mode equals 'm'
            kpxdevinfo.submodel = monoModelOf(submodel);
            break;
          case 67:
            camstate0310.isColor = true;
            camstate0310.subsampleMode = 'b'; // Bayer if subsample mode equals 'b'
            kpxdevinfo.submodel = colorModelOf(submodel);
            break;
          default:

        }
        pxlib.initStateCopy(0, 0, kpxvs, kpxdevinfo, "default", 31232);
        kpxvidstate.vidimage.bp = kpxvs.vidimage.bp;
        // The Bayer algorithm setting follows the newly loaded default.
        captadjparms.bayeralg = kpxvidstate.vidimage.bp.arg[0];
        kpxvidstate.vidimage.cs = kpxvs.vidimage.cs;
        kpxvidstate.vidformat.dat = kpxvs.vidformat.dat;
        kpxvidstate.vidformat.xvidoffset = kpxvs.vidformat.xvidoffset;
        kpxvidstate.vidformat.yvidoffset = kpxvs.vidformat.yvidoffset;
      } catch (JpxerrnoException exc) {
        ErrLog.post(this, exc);
      }
    }
    // Depths above 8 use 2 bytes per pixel and set dimension index 3 to 2; 8 bits use 1 byte and
    // 4.
    kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
    kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
    if( adjstate.bits > 8 ) {
      kpxvidstate.vidformat.dat.pixmems[0] = 2;
      kpxvidstate.vidformat.xviddim[3] = 2;
      kpxvidstate.vidformat.xdatdim[3] = 2;
    } else {
      kpxvidstate.vidformat.dat.pixmems[0] = 1;
      kpxvidstate.vidformat.xviddim[3] = 4;
      kpxvidstate.vidformat.xdatdim[3] = 4;
    }
    // Keeps only the Controlled flag 0x08 and clears every other bit, including the exponent,
    // before the settings below rebuild PRINC.
    kpxvidstate.xcdxxformat.PRINC &= 0x0008;
    kpxvidstate.xcdxxformat.prin = 0;
    kpxvidstate.xcdxxformat.PRINC |= 0x0800;
    // Any edge trigger forces Continuous, so bit 0x02 is set next.
    if( adjstate.triginput != 110 ) {
    	adjstate.trigmode = 99;
    }
    if ( adjstate.trigmode == 99 ) kpxvidstate.xcdxxformat.PRINC |= 0x0002;
    prinExsyncCalc(camstate, kpxvidstate);
    // Strobe bit 0x20 is set for Negative Pulse (110) and cleared for Positive Pulse (112), the
    // inverse of the decoding in formatToCameraAndWidgets.
    switch( adjstate.strobe ) {
      case 110:
        kpxvidstate.xcdxxformat.PRINC |= 0x20; break;
      case 112:
        kpxvidstate.xcdxxformat.PRINC &= ~0x20; break;
      default:
    }
    switch( adjstate.triginput ) {
      case 43:
      	kpxvidstate.xcdxxformat.PRINC |= 0x01; // enable trigger
        kpxvidstate.xcdxxformat.PRINC &= ~0x10; // rising edge
        break;
      case 45:
      	kpxvidstate.xcdxxformat.PRINC |= 0x01; // enable trigger
        kpxvidstate.xcdxxformat.PRINC |= 0x10; // falling edge
        break;
      case 110:
      	kpxvidstate.xcdxxformat.PRINC &= ~0x01;
      	break;
      default:
    }
    super.widgetsToCameraAndFormat(camstate, kpxvidstate, o);
  }
  @Override
  protected void prinExsyncCalc(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconVideo0310State camstate0310 = (SiliconVideo0310State)camstate;
    // Clears the three exponent bits and the 16-bit counts that are rebuilt below.
    kpxvidstate.xcdxxformat.PRINC &= ~(0x07 << 7); // clear PRIN exponent bits
    kpxvidstate.xcdxxformat.prin &= ~0x0000ffff; // clear PRIN mantissa bits
    kpxvidstate.xcdxxformat.EXSYNC &= ~0;
    kpxvidstate.xcdxxformat.exsync &= ~0x0000ffff; // clear EXSYNC
    // PRINC bits 9..7 hold a power-of-two scale for exsync and prin
    double clkCycle;
    // These defaults (counts 1, exponent 0) are kept in Free-Run or when the clock is unknown.
    double old_clkPerPacket = 1;
    double PRINL = 1;
    int PRINExposure = 0;
    if (camstate0310.videoMode == 115) {
      if( camstate0310.pixelClkFreq != 0 ) {
        // Exposure is converted to clocks; PRINL is the rest of the frame period but never below
        // half the pixel count, and the rate is recomputed from that floor. At 25 MHz, 10 ms and
        // 30 Hz give 125000 and 291666.7 clocks.
        clkCycle = (2)/(camstate0310.pixelClkFreq*1e6);
        old_clkPerPacket = (camstate0310.exposure/1e3)/clkCycle;
        double pixelsPerPacket = camstate0310.frameHeight * camstate0310.frameWidth; // Pixels in whole field
        PRINL = Math.max( (1)/(clkCycle*adjstate.framerate) - old_clkPerPacket, pixelsPerPacket/2.0 );
        adjstate.framerate = 1/(clkCycle*(PRINL + old_clkPerPacket));
        // Halves both counts until each fits in 16 bits. The example above stops at exponent 3,
        // giving 15625 and 36458.
        while( (PRINExposure < 7) && (((int)old_clkPerPacket > 0xffff) || ((int)PRINL > 0xffff)) ) { // make sure exposure and frame time fit in 0xffff
          old_clkPerPacket = old_clkPerPacket/2;
          PRINL = PRINL/2;
          PRINExposure++;
        }
        if( PRINExposure >= 7 ) { // exposure is too long
          // The loop stops the exponent at 7, the most PRINC's three bits hold, and each count
          // still too large is clipped to 0xffff.
          PRINExposure = 7;
          old_clkPerPacket = Math.min(old_clkPerPacket, 0xffff); // adjust exposure down to exposure limit
          PRINL = Math.min(PRINL, 0xffff); // adjust PRIN down to PRIN limit
        }
      }
    }
    // Both counts are at least 1, including the Free-Run defaults.
    PRINL = Math.max(PRINL, 1);
    old_clkPerPacket = Math.max(old_clkPerPacket, 1);
    kpxvidstate.xcdxxformat.exsync = (short)IntX.round(old_clkPerPacket);
    kpxvidstate.xcdxxformat.prin = (short)IntX.round(PRINL);
    kpxvidstate.xcdxxformat.PRINC |= PRINExposure << 7; // PRIN exponent bits
      // Controlled, Single Shot with no trigger input uses the stored maximum rate and a prin
      // count of 1.
      if ((camstate0310.videoMode == 115) && (adjstate.trigmode == 115) && (adjstate.triginput == 110)) {
        adjstate.framerate = adjstate.maxframerate;
        kpxvidstate.xcdxxformat.prin = 0x0001;
      }
    // The rate is stored as a ratio through IntX.doubleToRatio, and periodicity is recomputed from
    // the current PRINC.
    kpxvidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 0x40000000, 0);
    framemode(kpxvidstate);
  }
  /**
   * The slowest rate is the current exsync time plus the largest prin (0xffff at 2^7). At 25 MHz
   * with exsync 15625 and exponent 3 this is 0.01 + 0.6710784 s, about 1.468 Hz. With no clock,
   * 2e-7 s corresponds to a 10 MHz pixel clock.
   */
  private double minfps(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconVideo0310State camstate0310 = (SiliconVideo0310State)camstate;
    double clkCycle = 2e-7; // used while the pixel clock is unknown
    if( camstate0310.pixelClkFreq != 0 ) clkCycle = 2/(camstate0310.pixelClkFreq*1e6);
    int vertlines = kpxvidstate.xcdxxformat.exsync & 0xffff; // Bits15:0 of EXSYNC
    int PRINExposure = (kpxvidstate.xcdxxformat.PRINC & 0x0380) >> 7;
    int horizFactor = (kpxvidstate.xcdxxformat.PRINC & 0x0040) >> 6;
    return 1/(vertlines*clkCycle*Math.pow(2,PRINExposure) + (Math.pow(2,16)-1)*clkCycle*Math.pow(2,7));
  }
  // Derives the field periodicity from the PRINC trigger bits
  private void framemode(Kpxvidstate kpxvidstate) {
    // Controlled with trigger and Single Shot gives 2, Controlled and Continuous gives 1, and
    // anything else gives 4; without 0x08 the result is always 1.
    if( ((kpxvidstate.xcdxxformat.PRINC&0x01) != 0) && ((kpxvidstate.xcdxxformat.PRINC&0x02) == 0) && ((kpxvidstate.xcdxxformat.PRINC&0x08) != 0) ) {
      kpxvidstate.vidformat.is.fieldperiodicity = 2;
    } else if( ((kpxvidstate.xcdxxformat.PRINC&0x02) != 0) && ((kpxvidstate.xcdxxformat.PRINC&0x08) != 0) ) {
      kpxvidstate.vidformat.is.fieldperiodicity = 1;
    } else {
      kpxvidstate.vidformat.is.fieldperiodicity = 4;
    }
    if( (kpxvidstate.xcdxxformat.PRINC&0x08) == 0 ) {
      kpxvidstate.vidformat.is.fieldperiodicity = 1;
    }
  }
  @Override
  public void muiAction(Object who, Object what, Object how) {
    // Video mode is forwarded to the control panel's own list and handler so the camera state
    // changes there; adjstate is not refreshed on this path.
    if( who == lst_videoMode ) {
      pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
      return;

    }
    else if( (what instanceof String) && ((String)what).equals("Camera Reset") ) {
      if( imageobj != null ) {
        try {
          Kpxvidstate kpxvidstate = new Kpxvidstate();
          pxlib.getState(0, 31232+imageobj.getDefineState(), kpxvidstate);
          short saveprinc = kpxvidstate.xcdxxformat.PRINC;
          kpxvidstate.xcdxxformat.PRINC |= 0x2;
          kpxvidstate.xcdxxformat.EXSYNC |= 0x4;
          pxlib.defineState(0, 31232+imageobj.getDefineState(), kpxvidstate);
          pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0, 31232+imageobj.getDefineState(), null);
          kpxvidstate.xcdxxformat.EXSYNC &= ~0x4;
          pxlib.defineState(0, 31232+imageobj.getDefineState(), kpxvidstate);
          pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0, 31232+imageobj.getDefineState(), null);
          kpxvidstate.xcdxxformat.PRINC = saveprinc;
          pxlib.defineState(0, 31232+imageobj.getDefineState(), kpxvidstate);
          pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0, 31232+imageobj.getDefineState(), null);
        } catch (JpxerrnoException exc) {
          ErrLog.post(this, exc);
        }
      }
      return;
    }
    // Any other input widget refreshes adjstate before the base handler runs.
    if( who instanceof MuiInput ) getMuiInput(who);

    super.muiAction1(who, what);
  }
  @Override
  protected void exportCameraToFormat(CameraState camstate, Kpxvidstate kpxvidstate) {
    if( pan_camctrl == null ) return;
    try {
      Kpxcamcntl kpxcamcntl = kpxvidstate.camcntl;
      int cntl0 = kpxcamcntl.cntlcntinit;
      byte[] data8out = pan_camctrl.getUploadDataStream();
      byte[] data8con = new byte[cntl0+data8out.length];
      System.arraycopy(kpxcamcntl.cntldata8, 0, data8con, 0, cntl0);
      System.arraycopy(data8out, 0, data8con, cntl0, data8out.length);
      kpxcamcntl.cntldata8 = data8con;
      kpxcamcntl.cntlcntadj = data8out.length;
      kpxcamcntl.cntlrcvtout = Math.max(kpxcamcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
      kpxcamcntl.cntlretries = Math.max(kpxcamcntl.cntlretries, pan_camctrl.getUploadDataRetries()+1); // 1-based retries
    } catch (SerialControlException exc) {
      ErrLog.post(this, exc);
    }
  }
  @Override
  void downloadFormatToCamera(CameraState camstate, Kpxcamcntl kpxcamcntl) {
    if( pan_camctrl == null ) return;
    if( (kpxcamcntl.cntlmode != 2) || (kpxcamcntl.cntlcntadj == 0) ) return;
    try {
      byte[] data8in = new byte[kpxcamcntl.cntlcntadj];
      System.arraycopy(kpxcamcntl.cntldata8, kpxcamcntl.cntlcntinit, data8in, 0, data8in.length);
      pan_camctrl.setUploadDataStream(data8in);
    } catch (SerialControlException exc) {
      ErrLog.post(this, exc);
    }
  }
  /**
   * Unknown submodels get an empty name.
   */
  private String cameraName(int submodel) {
    switch( submodel ) {
      case 7939:
        return "KAC0310C";
      case 7940:
        return "KAC0310";
      case 32776:
        return "SV0310C";
      case 32775:
        return "SV0310";
      default:
        return "";
    }
  }
  /**
   * Maps each of the four submodels to its mono partner, or to itself when it is already mono; any
   * other value throws.
   */
  private int monoModelOf(int submodel) {
    switch( submodel ) {
      case 7939:
        return 7940;
      case 7940:
        return 7940;
      case 32776:
        return 32775;
      case 32775:
        return 32775;
      default:
        throw new IllegalArgumentException();

    }
  }
  /**
   * Maps each of the four submodels to its color partner, or to itself; any other value throws.
   */
  private int colorModelOf(int submodel) {
    switch( submodel ) {
      case 7939:
        return 7939;
      case 7940:
        return 7939;
      case 32776:
        return 32776;
      case 32775:
        return 32776;
      default:
        throw new IllegalArgumentException();

    }
  }
  /**
   * Adds option 0x1000 to the base white-balance panel, names its standard filter, and supplies
   * the preset table below.
   */
  class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
    public WhiteBalance2Panel(CameraControlPanel campan, Kpxlib pxlib, VideoImageObj obj, ImageVorkerVideo imagevorker, PIXCIDXXWhiteBalanceParms wbparm, int options) {
      super(campan, pxlib, obj, imagevorker, wbparm, options | 0x1000);
    }
    @Override
    protected String nameOfStdFilter() { return "Sunex IRC30"; }
    @Override
    protected boolean enumModeParms(int modeidx, PIXCIDXXWhiteBalanceParms.WBC wbc) {
      // indexToTriplet packs illuminant, filter and resolution into bytes 2, 1 and 0; -1 ends the
      // enumeration with false.
      if( indexToTriplet(modeidx) == -1 ) return false; // beyond last
      int illuminant = (indexToTriplet(modeidx) >> 16)&0xff;
      int filter     = (indexToTriplet(modeidx) >>  8)&0xff;
      int resolution = (indexToTriplet(modeidx) >>  0)&0xff;
      wbc.vidimage = new Kpxvidimage();
      // With option 0x200 clear, resolutions 0 to 4 choose the Bayer argument; other values keep
      // the fresh Kpxvidimage default.
      if( (options&0x200) == 0 ) {
        switch( resolution ) {
          case 0:
            wbc.vidimage.bp.arg[0] = 27;  break;
          case 1:
            wbc.vidimage.bp.arg[0] = 51;  break;
          case 2:
            wbc.vidimage.bp.arg[0] = 15;  break;
          case 3:
            wbc.vidimage.bp.arg[0] = 18;  break;
          case 4:
            wbc.vidimage.bp.arg[0] = 0;  break;
          default:
        }
      }
      wbc.vidimage.cs.mode = 0;
      // The key is illuminant times _ncqmodes() plus filter. Keys 2 to 7 are presets, and odd keys
      // add saturation 1.1 with cs.mode 1; any other key gets identity, unit gamma and no white
      // balance.
      switch( illuminant*_ncqmodes() + filter ) {
        case  0x02:
          wbc.vidimage.wb.brightreference[0][0] = 180;
          wbc.vidimage.wb.brightreference[0][1] = 141;
          wbc.vidimage.wb.brightreference[0][2] = 95;
          wbc.vidimage.wb.brighttarget[0][0] = 180;
          wbc.vidimage.wb.darkreference[0][0] = 32;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.saturation = 100;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case  0x03:
          wbc.vidimage.wb.brightreference[0][0] = 180;
          wbc.vidimage.wb.brightreference[0][1] = 141;
          wbc.vidimage.wb.brightreference[0][2] = 95;
          wbc.vidimage.wb.brighttarget[0][0] = 180;
          wbc.vidimage.wb.darkreference[0][0] = 32;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
          wbc.saturation = 110;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case  0x04:
          wbc.vidimage.wb.brightreference[0][0] = 465;
          wbc.vidimage.wb.brightreference[0][1] = 703;
          wbc.vidimage.wb.brightreference[0][2] = 313;
          wbc.vidimage.wb.brighttarget[0][0] = 703;
          wbc.vidimage.wb.darkreference[0][0] = 32;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.saturation = 100;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case  0x05:
          wbc.vidimage.wb.brightreference[0][0] = 465;
          wbc.vidimage.wb.brightreference[0][1] = 703;
          wbc.vidimage.wb.brightreference[0][2] = 313;
          wbc.vidimage.wb.brighttarget[0][0] = 703;
          wbc.vidimage.wb.darkreference[0][0] = 32;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
          wbc.saturation = 110;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case  0x06:
          wbc.vidimage.wb.brightreference[0][0] = 222;
          wbc.vidimage.wb.brightreference[0][1] = 127;
          wbc.vidimage.wb.brightreference[0][2] = 80;
          wbc.vidimage.wb.brighttarget[0][0] = 222;
          wbc.vidimage.wb.darkreference[0][0] = 32;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.saturation = 100;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case  0x07:
          wbc.vidimage.wb.brightreference[0][0] = 222;
          wbc.vidimage.wb.brightreference[0][1] = 127;
          wbc.vidimage.wb.brightreference[0][2] = 80;
          wbc.vidimage.wb.brighttarget[0][0] = 222;
          wbc.vidimage.wb.darkreference[0][0] = 32;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
          wbc.saturation = 110;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        default:
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.saturation = 100;
          setIdentity(wbc.ccintorgb);
          break;
      }
      // The correction matrix is copied from csintorgb only when cs.mode is nonzero and saturation
      // is 100; otherwise it is identity.
      if( wbc.vidimage.cs.mode == 0 ) {
        setIdentity(wbc.ccintorgb);
      } else if( wbc.saturation != 100 ) {
        setIdentity(wbc.ccintorgb);
      } else {
        LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
      }
      // Copies the [0][0] gamma, dark level and bright target to all three channels of rows 0 and
      // 1; bright reference keeps its per-channel values.
      for( int z = 0; z < 2; z++ ) { // replicate the [0][0] settings across channels and rows
        wbc.vidimage.wb.gamma[z][2] = wbc.vidimage.wb.gamma[z][1] = wbc.vidimage.wb.gamma[z][0] = wbc.vidimage.wb.gamma[0][0];
        wbc.vidimage.wb.darkreference[z][2] = wbc.vidimage.wb.darkreference[z][1] = wbc.vidimage.wb.darkreference[z][0] = wbc.vidimage.wb.darkreference[0][0];
        wbc.vidimage.wb.brighttarget[z][2] = wbc.vidimage.wb.brighttarget[z][1] = wbc.vidimage.wb.brighttarget[z][0] = wbc.vidimage.wb.brighttarget[0][0];
        wbc.vidimage.wb.brightreference[z][0] = wbc.vidimage.wb.brightreference[0][0];
        wbc.vidimage.wb.brightreference[z][1] = wbc.vidimage.wb.brightreference[0][1];
        wbc.vidimage.wb.brightreference[z][2] = wbc.vidimage.wb.brightreference[0][2];
      }
      return true;
    }
  }
}
