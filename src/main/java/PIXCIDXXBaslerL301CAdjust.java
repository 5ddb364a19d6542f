/*
 * Builds a capture-adjustment dialog for a line-scan colour camera on a frame grabber and keeps
 * three sets of values in step: the camera's serial-control state (camstate, edited by a
 * BaslerL301CControl panel), this panel's capture settings (adjstate), and the grabber's video
 * format (Kpxvidstate). Overridden superclass hooks move values between them.
 * formatToCameraAndWidgets reads grabber counters back into adjstate. cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat write camera and widget values into the format through ratecalc.
 * exportCameraToFormat and downloadFormatToCamera carry the camera's serial upload bytes inside
 * the format. Settings sit in per-unit arrays of a shared keeper: the constructor loads clones and
 * dispose writes them back, and a nested panel supplies fixed white-balance presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL301CAdjust extends XCAPCaptureAdjustPanel
  implements MuiInputee {
  /**
   * Shared store of per-unit saved state; every array in it is indexed by getUnitID().
   */
  final PIXCIDXXBaslerL301CParms keeper;
  // input widgets:
  MuiListInput lst_expmode;
  MuiNumInput ni_linerate;
  MuiNumInput ni_exposure;
  MuiNumInput ni_lineshift;
  MuiNumInput ni_ydim;
  MuiListInput lst_triginput;
  MuiListInput lst_vertinput;
  // logistics:
  int model;
  int submodel;
  /**
   * Working copy of the capture settings; the constructor also hands it to the superclass as
   * captadjparms, and dispose saves a clone of it to the keeper.
   */
  PIXCIDXXBaslerL301CState adjstate = null;
  // more widgets:
  CameraControlRS232 pan_camctrl;
  MuiCard card;
  MuiCard card0;
  MuiBoxN box_trig;
  /**
   * Bits of opts used here: 1 discards saved camera and adjust state, 4 forces fresh serial-link
   * parameters, and 0x40 passes NOSHOWANDTELL to the control panel and defers hook setup. submodel
   * must be 2359 or 2379, or setModelAndWidgets throws and the dialog is never built.
   */
  public PIXCIDXXBaslerL301CAdjust(final MuiFrame fr,
                                   final Kpxlib xcl,
                                   final VideoImageObj ioi,
                                   final ImageVorkerVideo iv,
                                   int opts,
                                   final int model,
                                   final int submodel,
                                   final String camref) {
    super(fr, xcl, ioi, iv, /*userIntensity=*/true, opts);
    this.keeper = PIXCIDXXBaslerL301CParms.keeper;
    this.submodel = submodel;
    this.model = model;
    // retrieve diverse saved parameters:
    if ((opts&1) != 0 || keeper.camstate[getUnitID()] == null) {
      // A fresh camera state is made when a reset is requested or no state was saved for this
      // unit, so the clone at the camstate assignment below never sees null.
      keeper.camstate[getUnitID()] = new BaslerL301CState();
    }
    if ((opts&1) == 0 && keeper.adjstate[getUnitID()] != null) {
      // The panel edits a clone, so the keeper's saved copy changes only when dispose stores it.
      captadjparms = adjstate = (PIXCIDXXBaslerL301CState)keeper.adjstate[getUnitID()].clone();
    } else {
      captadjparms = adjstate = new PIXCIDXXBaslerL301CState();
    }
    if ((opts&4) == 0 && keeper.camlinkparm[getUnitID()] != null) {
      // Saved link parameters are reused and marked open, but only for live video and when the
      // saved control mode is not 'o'.
      if (ioi != null && keeper.camstate[getUnitID()].ctrlmode != 'o') {
        keeper.camlinkparm[getUnitID()].open = 1;
      }
    } else {
      keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(ioi != null);
    }
    // The control panel gets this clone, and dispose reads its state back out through
    // getCameraState.
    this.camstate = (BaslerL301CState)keeper.camstate[getUnitID()].clone();
    this.camctrl = pan_camctrl = new BaslerL301CControl(
      this,
      (BaslerL301CState)camstate,
      ioi == null? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()],
      camref,
      submodel == 2359 ? "L301C+BIC" : "L301KC-12K",
      ioi == null? nullPxlibCameraLinkSerialControl() :
        new KxclibCamLinkSerialControl(xcl, ioi!=null?ioi.getUnitID():0),
      (opts&0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
      );
    // create and populate the dialog:
    final MoiFrases mFr = new MoiFrases(this.getClass());
    // The RefIntVar holds the control panel's exposure-mode field, so this list and the camera
    // control show the same mode.
    this.lst_expmode = new MuiListInput(this, new RefIntVar(((BaslerL301CState)camstate).expMode), mFr, "Camera Exp. Mode",  MuiStyle.intWidth, true, 32);
    this.lst_expmode.addItem(mFr, "Free Run Prog.", IntX.CC(112, 102));
    this.lst_expmode.addItem(mFr, "Free Run Edge",  IntX.CC(101, 102));
    this.lst_expmode.addItem(mFr, "ExSync Edge", IntX.CC(101, 120));
    this.lst_expmode.addItem(mFr, "ExSync Level", IntX.CC(108, 120));
    this.lst_expmode.addItem(mFr, "ExSync Prog.", IntX.CC(112, 120));
    this.lst_expmode.fixVar();
    this.lst_expmode.setTip(mFr, "Camera's operating mode; a duplicate of"
                                 +" the Exposure Mode control for convenience."
                                 +" See the Basler camera's manual for more information.");
    // The item values 110, 43 and 45 are the codes adjstate.triginput takes, and setMuiDisable,
    // ratecalc and widgetsToCameraAndFormat test them.
    this.lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), mFr, "H Trigger Input",  MuiStyle.intWidth, true, 32);
    this.lst_triginput.addItem(mFr, "None",         110);
    this.lst_triginput.addItem(mFr, "Rising Edge",  43);
    this.lst_triginput.addItem(mFr, "Falling Edge", 45);
    this.lst_triginput.fixVar();
    this.lst_triginput.setTip(mFr, "In camera modes where initiation"
                                   +" of each line exposure is controlled"
                                   +" externally (to the camera), how each"
                                   +" single exposure is to be initiated:"
                                   +" periodically by the frame grabber,"
                                   +" by the rising edge of an H Valid signal, or"
                                   +" the falling edge of an H Valid signal.");
    // Values 109 and 115 map to set and cleared bit 0x8000 of PRINC in widgetsToCameraAndFormat
    // and formatToCameraAndWidgets.
    this.lst_vertinput = new MuiListInput(this, new RefIntVar(adjstate.vertinput), mFr, "V Drive",  MuiStyle.intWidth, true, 32);
    this.lst_vertinput.addItem(mFr, "Mastered",     109);
    this.lst_vertinput.addItem(mFr, "Slaved",       115);
    this.lst_vertinput.fixVar();
    this.lst_vertinput.setTip(mFr, "Whether each group of lines is captured"
                              +" as an image: periodically, or only"
                              +" when the Frame Valid signal is asserted.");
    // The range given here is temporary: setModelAndWidgets replaces it with a 1 kHz to
    // per-submodel maximum range a few lines below.
    this.ni_linerate = new MuiNumInput(this, mFr, "Controlled Line Rate", null, new RefDblVar(adjstate.linerate), new MoiConstraintDblFreq(0.003, 8000.0), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(10.0), /*columns=*/MuiStyle.intWidth,  -1069481952);
    this.ni_linerate.setTip(mFr, "In camera modes where the initiation"
                               +" of each exposure is controlled"
                               +" externally (to the camera) and where"
                               +" the frame grabber is generating periodic"
                               +" exposure pulses, the period, or rate,"
                               +" of the exposure pulses.");
    this.ni_lineshift = new MuiNumInput(this, mFr, "R/G/B Line Offset", null, new RefIntVar(adjstate.lineshift), new MoiConstraintLong(-100L, 100L), new MoiStrLong(10), new MoiIncDecLong(1L), /*columns=*/MuiStyle.intWidth,  -1069481952);
    // The exposure range, in microseconds, is likewise replaced by the per-submodel limits in
    // setModelAndWidgets.
    this.ni_exposure = new MuiNumInput(this, mFr, "Controlled Exposure", null, new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(0.064, 4.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 62.5), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 1, 1), new MoiIncDecDbl(1.0), /*columns=*/MuiStyle.intWidth,  -1069481952);
    this.ni_exposure.setTip(mFr, "In camera modes where the duration of each"
                               +" exposure is controlled externally (to the camera)"
                               +" and by the frame grabber, the duration of the"
                               +" exposure pulses.");
    this.ni_ydim = new MuiNumInput(this, mFr, "Lines per Image", null, new RefIntVar(adjstate.ydim), new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), /*columns=*/MuiStyle.intWidth,  4259872);
    this.ni_ydim.setTip(mFr, "The number of consecutive camera lines that"
                               +" are collected and thus the height of the image.");
    // Clamps adjstate and the widget ranges for the submodel, then getMuiInput reads the widget
    // values back into adjstate so both agree before the layout is built.
    setModelAndWidgets();
    getMuiInput(null);
    // Runs before card and card0 exist, which is why setMuiDisable checks them for null before
    // switching tabs.
    setMuiDisable(this.camstate);
    this.box_trig = new MuiBoxN(mFr, "Timing & Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(this.box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_expmode);
    AwtX.gridBagAdd(this.box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_linerate);
    AwtX.gridBagAdd(this.box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(this.box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triginput);
    AwtX.gridBagAdd(this.box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_vertinput);
    final MuiBoxN box_res = new MuiBoxN(mFr, "Resolution", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_lineshift);
    AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_ydim);
    // card0 holds the buffer, trigger and resolution boxes as tabs and sits inside the Capture tab
    // of card; setMuiDisable selects tabs by these names.
    this.card0 = new MuiCard(393216);
    this.card0.addCard(mFr, "Buf", "Capt Buf", this.box_bufs);
    this.card0.addCard(mFr, "Trig", "Capt Trig", this.box_trig);
    this.card0.addCard(mFr, "Res", "Capt Res", box_res);
    this.card = new MuiCard(1310720);
    this.card.addCard(mFr, "Capt", new MuiBox1(mFr, "Capture", new MuiBorderPanel(null, null, card0, null, this.box_live)));
    this.card.addCard(mFr, "Preset", this.pan_saved);
    this.pan_whitebalance2 = new WhiteBalance2Panel(this.pan_camctrl, xcl, ioi, iv, keeper.wbparm[getUnitID()], 17);
    this.card.addCard(mFr, "White", new MuiBox1(mFr, "White Balance", this.pan_whitebalance2));
    swingSetLayout(new BorderLayout(0, 0));
    swingAdd(BorderLayout.EAST, new MuiBox1(camref, pan_camctrl));
    swingAdd(BorderLayout.CENTER, new MuiBox1(ioi==null? xcl.getBoardName() : xcl.modelName(xcl.getConfModel(ioi.getUnitID()), /*longform=*/true), this.card));
    pack();
    setDefaultLocation();
    setVisible(true);
    // With 0x40 set, hook setup is left to a later setHooks call, which first runs the control
    // panel's showAndTell.
    if ((opts&0x40) == 0) super.setHooks();
  }
  @Override
  protected void setHooks() {
    if ((_options&0x40) != 0 && pan_camctrl instanceof BaslerL301CControl) {
      ((BaslerL301CControl)pan_camctrl).showAndTell();
    }
    super.setHooks();
  }
  @Override
  public void dispose() {
    // The order matters: state is read from the control panel before the panel is disposed below.
    if (pan_camctrl != null) {
      // transfer storeables out for persistence:
      try {
        // If the control panel returns another state type, the cast fails and the previously saved
        // state is kept.
        keeper.camstate[getUnitID()] = (BaslerL301CState)pan_camctrl.getCameraState();
      } catch (ClassCastException ex) {}
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
        keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
      }
      keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerL301CState)adjstate.clone();
    }
    if (pan_camctrl != null) pan_camctrl.dispose();
    if (pan_whitebalance2 != null) keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
    super.dispose();
  }
  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }
  @Override
  protected void snapExsyncParameters(RefString text,
                                      Object[] args) {
    // Snapshots the trigger box, with the exposure-mode list as the controlling widget.
    snapParameters(text, args, this.box_trig, this.lst_expmode);
  }
  @Override
  void getMuiInput(final Object which) {// override XCAPCaptureAdjustPanel
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.vertinput = lst_vertinput.getTheVar().get();
    adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
    adjstate.lineshift = ((RefInt)ni_lineshift.getTheVar()).get();
    adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
    super.getMuiInput(which);
  }
  @Override
  void setMuiInput() {// override XCAPCaptureAdjustPanel
    // Pushes the current values back into the widgets, the reverse of getMuiInput.
    lst_expmode.updateVar(((BaslerL301CState)camstate).expMode);
    ni_ydim.updateVar(adjstate.ydim);
    ni_linerate.updateVar(adjstate.linerate);
    ni_exposure.updateVar(adjstate.exposure);
    ni_lineshift.updateVar(adjstate.lineshift);
    lst_triginput.updateVar(adjstate.triginput);
    lst_vertinput.updateVar(adjstate.vertinput);
    super.setMuiInput();
  }
  @Override
  void setMuiDisable(final CameraState state,// override XCAPCaptureAdjustPanel
                     final Kpxvidstate vstate) {
    final BaslerL301CState istate = (BaslerL301CState)state;
    // The exposure-mode list can be used only when the serial channel is open or the panel works
    // offline.
    this.lst_expmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    // Enable states are captured before the change so newly enabled widgets can be detected below.
    final boolean ex_nfbf_active_was = this.ni_linerate.getActive();
    final boolean ex_eni_active_was = this.ni_exposure.getActive();
    final boolean lst_triginput_active_was = this.lst_triginput.getActive();
    final boolean isOpen = pan_camctrl.isChannelOpenOrOffline();
    // The line-rate field matters only when the grabber makes periodic pulses: trigger input None
    // and a mode other than the two free-run modes.
    this.ni_linerate.setActive(isOpen && adjstate.triginput == 110 && istate.expMode != IntX.CC(112, 102) && istate.expMode != IntX.CC(101, 102), 0);
    // Exposure is editable only in the mode listed as ExSync Level.
    this.ni_exposure.setActive(isOpen && istate.expMode == IntX.CC(108, 120), 0);
    this.lst_triginput.setActive(isOpen && istate.expMode != IntX.CC(112, 102) && istate.expMode != IntX.CC(101, 102), 0);
    // If any of the three fields has just become enabled, the Capture tab and its Trig sub-tab are
    // shown so the user sees them; an IllegalArgumentException from setCard is ignored.
    if ((!ex_nfbf_active_was && ni_linerate.getActive()) || (!ex_eni_active_was && ni_exposure.getActive())|| (!lst_triginput_active_was && lst_triginput.getActive())) {
      try {// auto: bring widgets newly-enabled into view
	if (card != null && card0 != null) {// instantiated?
	  card.setCard("Capt");
	  card0.setCard("Trig");
	}
      } catch (IllegalArgumentException ex) {}
    }
    if (this.ni_lineshift != null) {
      if (vstate != null) {
	// Line offset is enabled only when the format's first pixel hint is one of the two values
	// cameraToFormatAndWidgets assigns for the colour output modes. With no video state, it stays
	// enabled.
	this.ni_lineshift.setActive(vstate.vidformat.dat.pixhints[0] == 28867 || vstate.vidformat.dat.pixhints[0] == 28836, 0);
      } else {
	this.ni_lineshift.setActive(true, 0);
      }
    }
    super.setMuiDisable(state, vstate);
  }
  /**
   * Applies per-submodel limits. Exposure bounds are in microseconds: the minimum is one tic of 4
   * clock cycles (4/60 µs ≈ 0.0667 µs for 2359), and the maximum is 65536 counts × 128 prescale ×
   * one tic (65536·128·4/60 ≈ 559240.5 µs). Stored exposure and line rate are clipped into range,
   * so with maxlinerate 9200 a saved rate of 12000 becomes 9200 and 500 becomes 1000.
   */
  private void setModelAndWidgets() {
    final BaslerL301CState istate = (BaslerL301CState)this.camstate;
    switch(this.submodel) {
      case 2359: {
        final double EXPOSURE_MIN = 0.06666666666666667;
        final double EXPOSURE_MAX = Math.pow(2.0, 16.0)*Math.pow(2.0, 7.0)*4.0/60.0;
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(EXPOSURE_MIN, EXPOSURE_MAX));
        adjstate.exposure = Math.min(EXPOSURE_MAX, Math.max(EXPOSURE_MIN, adjstate.exposure));
        // For 2359 the line-rate ceiling depends on the camera's spatialShift setting: 9200 Hz
        // when zero, otherwise 8000 Hz.
        if (istate.spatialShift == 0) {
          adjstate.maxlinerate = 9200.0;
          ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1e3, adjstate.maxlinerate));
          adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1e3, adjstate.linerate));
        } else {
          adjstate.maxlinerate = 8000.0;
          ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1e3, adjstate.maxlinerate));
          adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1e3, adjstate.linerate));
        }
        adjstate.pixperchanel = 6144;
        // camclock sets the tic used by ratecalc and formatToCameraAndWidgets (tic = 4/camclock
        // seconds), so it must be set before either runs.
        adjstate.camclock = 6E07;
        break;
      }
      case 2379: {
        // For 2379 the tic is 4/26 µs, giving a minimum near 0.154 µs and a maximum of
        // 65536·128·4/26 ≈ 1290555 µs.
        final double EXPOSURE_MIN = 0.15384615384615385;
        final double EXPOSURE_MAX = Math.pow(2.0, 16.0)*Math.pow(2.0, 7.0)*4.0/26.0;
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(EXPOSURE_MIN, EXPOSURE_MAX));
        adjstate.exposure = Math.min(EXPOSURE_MAX, Math.max(EXPOSURE_MIN, adjstate.exposure));
        adjstate.maxlinerate = 12.1e3;
        if (istate.spatialShift == 0) {
          // leave the rate where it was put last time, and clip to *this* max here:
          ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1e3, adjstate.maxlinerate));
          adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1e3, adjstate.linerate));
        } else {
          ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1e3, adjstate.maxlinerate));
          adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1e3, adjstate.linerate));
        }
        adjstate.pixperchanel = 6144;
        adjstate.camclock = 2.66E07;
        break;
      }
      default:
        // Any other submodel is rejected. Because the constructor calls this, such a panel is
        // never built.
        throw new IllegalArgumentException();
    }
  }
  @Override
  void setMuiConstraints(final CameraState state,// override XCAPCaptureAdjustPanel
                         final Kpxvidstate vstate) {
    final BaslerL301CState istate = (BaslerL301CState)state;
    if (istate.spatialShift == 0) {
      // Re-applies the range from adjstate.maxlinerate, which setModelAndWidgets last set, and
      // clips the current rate into it.
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1e3, adjstate.maxlinerate));
      adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1e3, adjstate.linerate));
    } else {
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1e3, adjstate.maxlinerate));
      adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(1e3, adjstate.linerate));
    }
    super.setMuiConstraints(state, vstate);
  }
  @Override
  void formatToCameraAndWidgets(final CameraState state,// override XCAPCaptureAdjustPanel
                                final Kpxvidstate pvstate) {
    // Reads the grabber's current format back into the camera state and adjstate.
    BaslerL301CState istate = (BaslerL301CState)state;
    // the AOI width tracks the width of the video format:
    istate.aoiWidth = pvstate.vidformat.xviddim[1];
    if (fpgaCL2E1Series(model)) {
      istate.aoiWidth = pvstate.vidformat.xviddim[1] + 2;
    }
    istate.aoiWidth = Math.min(istate.aoiWidth, 2098);
    final double tic = 4.0/adjstate.camclock;
    // The counters are stored as shorts, so masking with 0xffff undoes sign extension; ratecalc
    // can store 65535 as (short)-1, and this reads it back as 65535.
    final int xsync = pvstate.xcdxxformat.exsync&0xffff;
    final int xprin = pvstate.xcdxxformat.prin&0xffff;
    // Bits 7 to 9 of PRINC hold the prescale exponent written by ratecalc; each step doubles the
    // tic.
    final int xskw = (pvstate.xcdxxformat.PRINC&0x380)>>7;
    // This is the inverse of ratecalc. Example with camclock 6e7 (tic ≈ 6.667e-8 s), exsync 1500,
    // prin 1500 and prescale 0: exposure = 1e-4 s, so adjstate.exposure = 100 µs, and linerate =
    // 1/(2e-4 s) = 5000 Hz.
    final double exposure = xsync*tic*Math.pow(2,xskw);
    final double linerate = xprin*tic*Math.pow(2,xskw);
    adjstate.exposure = exposure*1e6;
    adjstate.linerate = 1.0/(exposure + linerate);
    if (istate.expMode == IntX.CC(101, 120)) {
      // In the mode listed as ExSync Edge, the shown exposure is the whole line period: 5000 Hz
      // gives 200 µs.
      adjstate.exposure = 1.0e6/adjstate.linerate;
    }
    if (istate.expMode == IntX.CC(112, 120)) {
      adjstate.exposure = istate.exposure * 1000.0;
    }
    // In both free-run modes, exposure and period come from the camera state: exposure is scaled
    // by 1000, the line period is used when it is non-zero, and the grabber trigger is forced to
    // None.
    if (istate.expMode == IntX.CC(112, 102) || istate.expMode == IntX.CC(101, 102)) {
      adjstate.exposure = istate.exposure * 1000.0;
      if (istate.lineperiod != 0.0) adjstate.linerate = 1.0 / istate.lineperiod;
      adjstate.triginput = 110;
    }
    framemode(pvstate);
    switch(pvstate.xcdxxformat.PRINC & 0x8000) {
    case 0: adjstate.vertinput = 115; break;
    case 0x8000: adjstate.vertinput = 109; break;
    }
    // Bit 0 enables triggering and bit 0x10 selects the falling edge. Without bit 0 the input is
    // None whatever 0x10 holds.
    switch(pvstate.xcdxxformat.PRINC & 0x11) {
    case 0:
    case 0x10: adjstate.triginput= 110; break;
    case 0x01: adjstate.triginput = 43; break;
    case 0x11: adjstate.triginput = 45; break;
    }
    // Image height and the R/G/B line offset come from the format's resolution and
    // image-correction argument.
    adjstate.ydim = pvstate.vidres.y.datsamples;
    adjstate.lineshift = pvstate.vidimage.sc.arg[1];
    super.formatToCameraAndWidgets(state, pvstate);// override XCAPCaptureAdjustPanel
  }
  @Override
  void cameraToFormatAndWidgets(final CameraState state,// override XCAPCaptureAdjustPanel
                                final Kpxvidstate pvstate) {
    BaslerL301CState istate = (BaslerL301CState)state;
    // Writes the camera state into the grabber format, then recomputes the capture counters.
    if (istate.expMode == IntX.CC(101, 120)) {
      adjstate.exposure = 0.0;
    }
    if (istate.expMode == IntX.CC(112, 120)) {
      adjstate.exposure = istate.exposure * 1000.0;
    }
    // upload video parameters:
    if (model == 14 && !XXAP.okCustomized("customer@camera-vendor.example") && submodel == 2359) {
      switch(istate.outputMode) {
      case 66058: istate.outputMode = 65802; break;
      case 196872: istate.outputMode = 65800; break;
      }
    }
    // Pixel depth is the low 4 bits of outputMode for the first three colour components. The
    // fourth is zero unless the 66056 case below sets it.
    pvstate.vidformat.dat.pixbits[0][0][0] = istate.outputMode&15;
    pvstate.vidformat.dat.pixbits[0][0][1] = istate.outputMode&15;
    pvstate.vidformat.dat.pixbits[0][1][0] = istate.outputMode&15;
    pvstate.vidformat.dat.pixbits[0][1][1] = istate.outputMode&15;
    pvstate.vidformat.dat.pixbits[0][2][0] = istate.outputMode&15;
    pvstate.vidformat.dat.pixbits[0][2][1] = istate.outputMode&15;
    pvstate.vidformat.dat.pixbits[0][3][0] = 0;
    pvstate.vidformat.dat.pixbits[0][3][1] = 0;
    // The format width is the AOI width, minus 2 on the CL2E1 series, which matches the +2 in
    // formatToCameraAndWidgets.
    pvstate.vidformat.xviddim[1] = istate.aoiWidth;
    if (fpgaCL2E1Series(model)) {
      pvstate.vidformat.xviddim[1] = istate.aoiWidth - 2;
    }
    // Each output mode sets the pixel hint, bytes per pixel storage, colour component count and
    // input pixel packing. The horizontal offset differs between the CL2E1 series and other
    // grabbers. Unknown modes leave these fields unchanged.
    switch(istate.outputMode) {
      case 65800:
      case 196872:
        pvstate.vidformat.dat.pixhints[0] = 28867;
        pvstate.vidformat.dat.pixmems[0] = 1;
        pvstate.vidformat.xviddim[3] =
          pvstate.vidformat.xdatdim[3] = 4;
        pvstate.vidformat.is.pixelsperclock = 1;
        pvstate.vidformat.is.pixiesperclock = 1;
        if (fpgaCL2E1Series(model)) {
          pvstate.vidformat.is.hoffset = 0;
        }
        // Mode 196872 shares the 65800 layout but changes the hint and packs four components per
        // clock; only plain 65800 on grabbers outside the CL2E1 series gets offset 3.
        if (istate.outputMode == 196872) {
          pvstate.vidformat.dat.pixhints[0] = 36;
          pvstate.vidformat.is.pixiesperclock = 4;
	} else if (!fpgaCL2E1Series(model)) {
          pvstate.vidformat.is.hoffset = 3;
	}
        break;
      case 65802:
        pvstate.vidformat.dat.pixhints[0] = 28867;
        pvstate.vidformat.dat.pixmems[0] = 2;
        pvstate.vidformat.xviddim[3] =
          pvstate.vidformat.xdatdim[3] = 2;
        pvstate.vidformat.is.pixelsperclock = 1;
        pvstate.vidformat.is.pixiesperclock = 1;
        if (fpgaCL2E1Series(model)) {
          pvstate.vidformat.is.hoffset = 0;
        } else {
          pvstate.vidformat.is.hoffset = 3;
        }
        break;
      case 66056:
        pvstate.vidformat.dat.pixhints[0] = 28836;
        pvstate.vidformat.dat.pixmems[0] = 1;
        pvstate.vidformat.xviddim[3] =
          pvstate.vidformat.xdatdim[3] = 4;
        pvstate.vidformat.dat.pixbits[0][3][0] = istate.outputMode&15;
        pvstate.vidformat.dat.pixbits[0][3][1] = istate.outputMode&15;
        if (fpgaCL2E1Series(model)) {
          pvstate.vidformat.is.pixelsperclock = 2;
          pvstate.vidformat.is.pixiesperclock = 0;
          pvstate.vidformat.is.hoffset = 2;
          pvstate.vidformat.xviddim[1] = istate.aoiWidth - 2;
        } else {
          pvstate.vidformat.is.pixelsperclock = 2;
          pvstate.vidformat.is.pixiesperclock = 0;
          pvstate.vidformat.is.hoffset = 4;
        }
        break;
      case 66058:
        pvstate.vidformat.dat.pixhints[0] = 28867;
        pvstate.vidformat.dat.pixmems[0] = 2;
        pvstate.vidformat.xviddim[3] =
          pvstate.vidformat.xdatdim[3] = 2;
        if (fpgaCL2E1Series(model)) {
          pvstate.vidformat.is.pixelsperclock = 2;
          pvstate.vidformat.is.pixiesperclock = 0;
          pvstate.vidformat.is.hoffset = 2;
          pvstate.vidformat.xviddim[1] = istate.aoiWidth - 2;
	  pvstate.vidformat.dat.pixhints[0] = 28836;
        } else {
          pvstate.vidformat.is.pixelsperclock = 2;
          pvstate.vidformat.is.pixiesperclock = 0;
          pvstate.vidformat.is.hoffset = 3;
        }
        break;
      default:
        break;
    }
    // upload capture parameters:
    if (istate.expMode != IntX.CC(112, 102) && istate.expMode != IntX.CC(101, 102)) {
      setModelAndWidgets();
      pvstate.xcdxxformat.PRINC |= 2;
      ratecalc(istate, pvstate);
      framemode(pvstate);
    } else {
      adjstate.triginput = 110;
      pvstate.xcdxxformat.PRINC &= ~1;
      pvstate.xcdxxformat.PRINC &= ~2;
      pvstate.xcdxxformat.exsync = 1;
      pvstate.xcdxxformat.prin = 1;
    }
    super.cameraToFormatAndWidgets(state, pvstate);
  }
  @Override
  void widgetsToCameraAndFormat(final CameraState state,// override XCAPCaptureAdjustPanel
                                final Kpxvidstate pvstate,
                                final Object which) {
    BaslerL301CState istate = (BaslerL301CState)state;
    // transfer video parameters:
    pvstate.xcdxxformat.PRINC = (short)0;
    pvstate.xcdxxformat.EXSYNC = (short)0;
    pvstate.xcdxxformat.PRINC |= 2;
    pvstate.xcdxxformat.PRINC |= 4;
    pvstate.xcdxxformat.PRINC |= 8;
    pvstate.xcdxxformat.PRINC |= 0x40;
    pvstate.xcdxxformat.PRINC |= 0x1000;
    pvstate.xcdxxformat.PRINC |= 0x8000;
    // In the mode listed as ExSync Edge, the shown exposure is divided by 1000 before the counters
    // are computed.
    if (istate.expMode == IntX.CC(101, 120)) {
      adjstate.exposure /= 1000.0;
    }
    if (istate.expMode != IntX.CC(112, 102) && istate.expMode != IntX.CC(101, 102)) {
      // When the exposure field caused the update, the line rate is raised to its ceiling. With
      // maxlinerate 9200 and exposure 200 µs, 1/9200 − 2e-4 is negative, so the gap becomes 0 and
      // ratecalc floors prin at 15 counts.
      if (which == ni_exposure) {
        adjstate.linerate = ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
      }
      ratecalc(istate, pvstate);
      framemode(pvstate);
    } else {
      adjstate.triginput = 110;
    }
    // Trigger codes map to PRINC bits: Rising Edge sets bit 0 and clears 0x10, Falling Edge sets
    // both, and None clears bit 0.
    switch(adjstate.triginput) {
      case 43:
        pvstate.xcdxxformat.PRINC |= 1;
        pvstate.xcdxxformat.PRINC &= ~0x10;
        break;
      case 45:
        pvstate.xcdxxformat.PRINC |= 1;
        pvstate.xcdxxformat.PRINC |= 0x10;
        break;
      case 110:
        pvstate.xcdxxformat.PRINC &= ~1;
        break;
      default:
        break;
    }
    // Bit 0x8000 is already set by the base above, so only Slaved (115) changes it.
    switch(adjstate.vertinput) {
    case 109:
      pvstate.xcdxxformat.PRINC |= 0x8000;
      break;
    case 115:
      pvstate.xcdxxformat.PRINC &= ~0x8000;
      break;
    }
    // Sets both the captured and video line counts to the requested image height.
    pvstate.vidres.y.datsamples = adjstate.ydim;
    pvstate.vidres.y.vidsamples = adjstate.ydim;
    pvstate.vidimage.sc.arg[1] = adjstate.lineshift;
    super.widgetsToCameraAndFormat(state, pvstate, which);// override XCAPCaptureAdjustPanel
  }
  /**
   * Turns adjstate exposure (µs) and line rate (Hz) into the 16-bit exsync and prin tic counts
   * plus a 3-bit prescale in PRINC. Example with tic 4/6e7 s, exposure 100 µs and 5000 Hz: the gap
   * is 1e-4 s, so exsync = prin = 1500 and prescale is 0.
   */
  private void ratecalc(CameraState state,
			Kpxvidstate pvstate) {
    BaslerL301CState istate = (BaslerL301CState)state;
    pvstate.xcdxxformat.prin = (short)0;
    pvstate.xcdxxformat.exsync = (short)0;
    final double tic = 4.0/adjstate.camclock;
    final double exposure = adjstate.exposure/1e6;
    // The gap after exposure is the line period minus exposure, never below zero, and prin is at
    // least 15 tics.
    final double line = Math.max(0.0, (1.0/adjstate.linerate) - exposure);
    double xsync = exposure/tic;
    double xprin = Math.max(15.0, line/tic);
    // halve both counts per prescaler step until each fits 16 bits, capping the prescaler:
    int xprescale = 0;
    // Example: exposure 10000 µs gives 150000 tics; two halvings give 37500, so prescale is 2 and
    // each count means 4 tics.
    while (xprescale < 7 &&
           ((int)xsync > 65535 || (int)xprin > 65535)) {
      xsync /= 2.0;
      xprin /= 2.0;
      xprescale++;
    }
    // If the counts still overflow at prescaler 7, both counts are capped at 65535 so they still
    // fit 16 bits.
    if (xprescale >= 7) {
      xprescale = 7;
      xsync = Math.min(xsync, 65535.0);
      xprin = Math.min(xprin, 65535.0);
    }
    // With a hardware trigger, lines start on the trigger edge, so the period counter is set to
    // its minimum.
    if (adjstate.triginput != 110) {
      xprin = 1.0;
    }
    // Both counts are at least 1; rounding then stores them as shorts, keeping 16 bits.
    xsync = Math.max(1.0, xsync);
    xprin = Math.max(1.0, xprin);
    // Clears bits 7 to 9 before inserting the new prescale, which formatToCameraAndWidgets reads
    // back with the same mask.
    pvstate.xcdxxformat.PRINC &= ~0x380;
    pvstate.xcdxxformat.PRINC |= xprescale << 7;
    pvstate.xcdxxformat.exsync = (short)IntX.round(xsync);
    pvstate.xcdxxformat.prin = (short)IntX.round(xprin);
  }
  private void framemode(Kpxvidstate pvstate) {
    pvstate.vidformat.is.fieldperiodicity = 1;
    if ((pvstate.xcdxxformat.PRINC & 1) != 0) {
      // triggered input:
      pvstate.vidformat.is.fieldperiodicity = 1;
    }
  }
  @Override
  public void muiAction(final Object source,// override XCAPCaptureAdjustPanel
                        final Object text, final Object hint) {
    // A change of exposure mode is copied into the control panel's own list and that panel's
    // action is fired, so the camera gets the new mode through its serial control at once.
    if (source == lst_expmode) {// trap for immediate effect on camera
      // move camera's exposure parameters at once:
      ((BaslerL301CControl)pan_camctrl).lst_expmode.updateVar(lst_expmode.getTheVar().get());
      ((BaslerL301CControl)pan_camctrl).muiAction(((BaslerL301CControl)pan_camctrl).lst_expmode, null, null);
    } else {
      // Other inputs refresh adjstate from the widgets before the superclass handles the event.
      if (source instanceof MuiInput) getMuiInput(source);
      super.muiAction1(source, text);
    }
  }
  @Override
  protected void exportCameraToFormat(final CameraState state,// override XCAPCaptureAdjustPanel
                                      Kpxvidstate vstate) {
    // With no control panel, nothing is added to the format.
    if (this.pan_camctrl == null) return;// superclass instantiations
    try {
      // startup things:
      final int cntl0 = vstate.camcntl.cntlcntreset + vstate.camcntl.cntlcntxmteot + vstate.camcntl.cntlcntrcveot + vstate.camcntl.cntlcntinit;
      final byte[] data = pan_camctrl.getUploadDataStream(CameraControlRS232.STREAMFORMAT_LENGTHDATA);
      byte[] cdata = new byte[cntl0 + data.length];
      System.arraycopy(vstate.camcntl.cntldata8, 0, cdata, 0, cntl0);
      System.arraycopy(data, 0, cdata, cntl0, data.length);
      vstate.camcntl.cntldata8 = cdata;
      vstate.camcntl.cntlcntadj = data.length;
      // Timeout and retries are raised to what the control panel needs but never lowered; retries
      // get one extra.
      vstate.camcntl.cntlrcvtout = Math.max(vstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
      vstate.camcntl.cntlretries = Math.max(vstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries()+1);
      SerialControlParms parms = pan_camctrl.getRS232Parms();
      if (parms != null) {
        // The first control parameter is set to ten times the baud rate.
        vstate.camcntl.cntlparms[0] = parms.baud * 10;
      }
    } catch (SerialControlException ex) {
      // If the upload data cannot be built, the error is posted and the format's control data
      // stays unchanged.
      ErrLog.post(this, ex);
      return;
    }
  }
  @Override
  void downloadFormatToCamera(final CameraState state,// override XCAPCaptureAdjustPanel
                              final Kpxcamcntl ctl) {
    // Runs only when control mode is 4 and the format carries appended camera data; it extracts
    // that data from the same offset exportCameraToFormat used and sends it to the control panel.
    if (ctl.cntlmode != 4 || ctl.cntlcntadj == 0) return;
    try {
      byte[] data = new byte[ctl.cntlcntadj];
      System.arraycopy(ctl.cntldata8, ctl.cntlcntreset + ctl.cntlcntxmteot + ctl.cntlcntrcveot + ctl.cntlcntinit, data, 0, data.length);
      pan_camctrl.setUploadDataStream(data);
    } catch (SerialControlException ex) {
      ErrLog.post(this, ex);
    }
  }
  // subsidiary classes:
  class WhiteBalance2Panel
    extends PIXCIDXXWhiteBalance3Panel
  {
    public WhiteBalance2Panel(final CameraControlPanel camctrl,
                              final Kpxlib pxl,
                              final VideoImageObj ioi,
                              final ImageVorkerVideo iv,
                              PIXCIDXXWhiteBalanceParms parms,
                              int opts)
    {
      super(camctrl, pxl, ioi, iv, parms, opts);
    }
    @Override
    protected String[] _sqmodes() {
      return new String[] { "N/A" };
    }
    @Override
    protected int _nsqmodes() {
      return _sqmodes().length;
    }
    @Override
    protected String nameOfStdFilter() {// override superclass
      return null;
    }
    /**
     * Returns false when indexToTriplet gives -1, which ends the enumeration. Otherwise it unpacks
     * three byte fields and uses the first two, as r*_ncqmodes()+g, to choose a preset.
     */
    @Override
    protected boolean enumModeParms(final int i, PIXCIDXXWhiteBalanceParms.WBC wbc)
    {
      if (indexToTriplet(i) == -1) {
	return false;
      }
      final int r = (indexToTriplet(i)>>16)&255;
      final int g = (indexToTriplet(i)>>8)&255;
      final int b = (indexToTriplet(i)>>0)&255;
      wbc.vidimage = new Kpxvidimage();
      wbc.vidimage.bp.arg[0] = 0;
      // Cases come in pairs that share reference values: even cases leave colour-space mode 0 and
      // saturation 100, while odd cases set mode 1 and raise saturation to 110 through
      // setSaturationAndBrightness. Unmatched keys get only mode, gamma and saturation.
      switch(r*_ncqmodes()+g) {
      case 2:
	wbc.vidimage.wb.brightreference[0][0] = 182;
	wbc.vidimage.wb.brightreference[0][1] = 347;
	wbc.vidimage.wb.brightreference[0][2] = 394;
	wbc.vidimage.wb.brighttarget[0][0] = 394;
	wbc.vidimage.wb.darkreference[0][0] = 0;
	wbc.vidimage.wb.gamma[0][0] = 750;
	wbc.saturation = 100;
	wbc.vidimage.cs.mode = 0;
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 3;
	break;
      case 3:
	wbc.vidimage.wb.brightreference[0][0] = 182;
	wbc.vidimage.wb.brightreference[0][1] = 347;
	wbc.vidimage.wb.brightreference[0][2] = 394;
	wbc.vidimage.wb.brighttarget[0][0] = 394;
	wbc.vidimage.wb.darkreference[0][0] = 0;
	wbc.vidimage.wb.gamma[0][0] = 750;
        setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
	wbc.saturation = 110;
	wbc.vidimage.cs.mode = 1;
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 3;
	break;
      case 4:
	wbc.vidimage.wb.brightreference[0][0] = 439;
	wbc.vidimage.wb.brightreference[0][1] = 679;
	wbc.vidimage.wb.brightreference[0][2] = 406;
	wbc.vidimage.wb.brighttarget[0][0] = 679;
	wbc.vidimage.wb.gamma[0][0] = 750;
	wbc.saturation = 100;
	wbc.vidimage.cs.mode = 0;
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 3;
	break;
      case 5:
	wbc.vidimage.wb.brightreference[0][0] = 439;
	wbc.vidimage.wb.brightreference[0][1] = 679;
	wbc.vidimage.wb.brightreference[0][2] = 406;
	wbc.vidimage.wb.brighttarget[0][0] = 679;
	wbc.vidimage.wb.gamma[0][0] = 750;
        setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
	wbc.saturation = 110;
	wbc.vidimage.cs.mode = 1;
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 3;
	break;
      case 6:
	wbc.vidimage.wb.brightreference[0][0] = 601;
	wbc.vidimage.wb.brightreference[0][1] = 483;
	wbc.vidimage.wb.brightreference[0][2] = 236;
	wbc.vidimage.wb.brighttarget[0][0] = 601;
	wbc.vidimage.wb.darkreference[0][0] = 0;
	wbc.vidimage.wb.gamma[0][0] = 750;
	wbc.saturation = 100;
	wbc.vidimage.cs.mode = 0;
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 3;
	break;
      case 7:
	wbc.vidimage.wb.brightreference[0][0] = 601;
	wbc.vidimage.wb.brightreference[0][1] = 483;
	wbc.vidimage.wb.brightreference[0][2] = 236;
	wbc.vidimage.wb.brighttarget[0][0] = 601;
	wbc.vidimage.wb.darkreference[0][0] = 0;
	wbc.vidimage.wb.gamma[0][0] = 750;
        setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
	wbc.saturation = 110;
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
      // The ccintorgb matrix is the identity unless colour-space mode is on and saturation is 100;
      // then the csintorgb matrix is copied into it.
      if (wbc.vidimage.cs.mode == 0) {
        setIdentity(wbc.ccintorgb);
      } else if (wbc.saturation != 100) {
        setIdentity(wbc.ccintorgb);
      } else {
        LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
      }
      // propagate to other exposures:
      for (int k = 0;  k < 2; k++) {
        wbc.vidimage.wb.gamma[k][0] = wbc.vidimage.wb.gamma[k][1] = wbc.vidimage.wb.gamma[k][2] = wbc.vidimage.wb.gamma[0][0];
        wbc.vidimage.wb.darkreference[k][0] = wbc.vidimage.wb.darkreference[k][1] = wbc.vidimage.wb.darkreference[k][2] = wbc.vidimage.wb.darkreference[0][0];
        wbc.vidimage.wb.brighttarget[k][0] = wbc.vidimage.wb.brighttarget[k][1] = wbc.vidimage.wb.brighttarget[k][2] = wbc.vidimage.wb.brighttarget[0][0];
        wbc.vidimage.wb.brightreference[k][0] = wbc.vidimage.wb.brightreference[0][0];
        wbc.vidimage.wb.brightreference[k][1] = wbc.vidimage.wb.brightreference[0][1];
        wbc.vidimage.wb.brightreference[k][2] = wbc.vidimage.wb.brightreference[0][2];
      }
      return true;
    }
  }
}
