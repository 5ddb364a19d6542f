/*
 * Builds a capture-adjust dialog for one camera unit and keeps three views in step: the widget
 * values, an adjust-state object (exposure in milliseconds, frame rate in hertz, trigger and video
 * modes), and the packed capture words in jpxcamcard.initialargs together with jxcformat fields.
 * Saved per-unit state lives in static arrays on PIXCIDXXPulnixTM1400Parms.keeper, indexed by
 * getUnitID(). The constructor reads or resets those arrays and works on clones, and dispose
 * writes the state back. Three conversion methods move data between camera state, format words and
 * widgets; all end in framemode, and two call ratecalc first, which turns exposure and frame
 * period into 16-bit counts with a binning shift. setMuiDisable enables widgets by shutter mode
 * and trigger input, and a nested panel supplies white-balance presets for two submodels.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Implements MuiInputee so widget changes arrive in muiAction. The fields below add only the
 * trigger, exposure and rate widgets; the buffer box, AOI buttons, live box and preset panel used
 * in the layout are inherited.
 */
class PIXCIDXXPulnixTM1400Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
  /*
  Adjust Panel for Imaging Board Video Capture with Pulnix TM1400 camera.

  Constructor:
	  Camera adjust dialog with Pulnix TM1400 camera.
	  Arguments:
	    owner		Parent frame.
	    kpxlib		kpxlib object for DL-library.
	    macq		VideoImageObj, or null.
	    iworkervideo	ImageVorkervideo.
	    flags		Bit 0x1 resets the saved camera and adjust state,
				bit 0x4 resets the saved serial port parameters.
	    submodel		Camera submodel.
    camtitle           Name for camera dialog.
  */

  MuiListInput lst_shutterMode;

  // extra widgets for PIXCI settings
  MuiNumInput ni_exposure;
  /**
   * ni_framerate and ni_trigerate both edit adjstate.framerate, and flp_framerate shows only one
   * of them at a time.
   */
  MuiNumInput ni_framerate;
  MuiNumInput ni_trigerate;
  /**
   * Trigger input codes are 'n' (none), '+' (rising edge) and '-' (falling edge), stored in
   * adjstate.triginput.
   */
  MuiListInput lst_triggerinput;
  /**
   * Video mode codes are 'n', 'a' and 'i', stored in adjstate.videomode; this list is always set
   * inactive in setMuiDisable.
   */
  MuiListInput lst_triggermode;
  /**
   * Trigger mode codes are 's' (single shot) and 'c' (continuous), stored in adjstate.trigmode.
   */
  MuiDoxInput dox_mode;
  MuiFlip flp_framerate;

  /**
   * Submodels 1551 and 1552 get a clock derived from scan speed and line-count limits in the rate
   * code. Submodels 1551 and 1559 get the Bayer and colour widgets.
   */
  int submodel;
  /**
   * Working adjust state for this dialog; it is assigned in the constructor before any widget is
   * built.
   */
  PIXCIDXXPulnixTM1400State adjstate = null;

  // our camera control panel
  PulnixTM1400Control pan_camctrl;

  /**
   * card holds the top-level tabs and card0 the nested capture tabs. Both are assigned late in the
   * constructor, which is why setMuiDisable checks them for null.
   */
  MuiCard card;
  MuiCard card0;

  String camtitle;

  public PIXCIDXXPulnixTM1400Adjust2(
    MuiFrame owner,
    Kpxlib kpxlib,
    VideoImageObj macq,
    ImageVorkerVideo iworkervideo,
    int flags,
    int submodel,
    String camtitle
  ) {
    // flags is also handed to the base class; the bits this class reads are 0x1, 0x4 and 0x40.
    super(owner, kpxlib, macq, iworkervideo, true, flags);
    {
      this.camtitle = camtitle;
      this.submodel = submodel;

      // capture current parameters.

      // camstate
      if ((flags & 0x1) != 0 || PIXCIDXXPulnixTM1400Parms.keeper.camstate[
        getUnitID()
      ] == null) {
        // Flag bit 0x1, or an empty slot, replaces the saved camera state for this unit with
        // defaults. Otherwise the saved state is kept and cloned below into camstate.
        PIXCIDXXPulnixTM1400Parms.keeper.camstate[getUnitID()] = new PulnixTM1400State();
      }

      // adjstate
      if ((flags & 0x1) == 0 && PIXCIDXXPulnixTM1400Parms.keeper.adjstate[
        getUnitID()
      ] != null) {
        // The dialog edits the object returned by clone(), and only dispose stores a clone back
        // into keeper.adjstate. With bit 0x1 set or no saved entry, fresh defaults are used
        // instead.
        adjstate = (PIXCIDXXPulnixTM1400State)PIXCIDXXPulnixTM1400Parms.keeper.adjstate[
          getUnitID()
        ].clone();
      }
      else {
        adjstate = new PIXCIDXXPulnixTM1400State();
      }
      // The inherited captadjparms field refers to the same object as adjstate.
      captadjparms = adjstate;

      // rs232parm
      if ((flags & 0x4) != 0 || PIXCIDXXPulnixTM1400Parms.keeper.rs232parm[
        getUnitID()
      ] == null) {
        // Flag bit 0x4 resets all three serial-parameter slots (rs232parm, camlinkparm and
        // clserparm), and each slot is also created when it is empty. The camlinkparm constructor
        // is told whether an image object was passed.
        PIXCIDXXPulnixTM1400Parms.keeper.rs232parm[
          getUnitID()
        ] = new RS232SerialControlParms();
      }

      // camlinkparm
      if (
        (flags & 0x4) != 0 || PIXCIDXXPulnixTM1400Parms.keeper.camlinkparm[getUnitID()] == null
      ) {
        //  CamLink COM Port Configuration
        PIXCIDXXPulnixTM1400Parms.keeper.camlinkparm[
          getUnitID()
        ] = new KxclibCamLinkSerialControlParms(macq != null);
      }

      // clserparm
      if (
        (flags & 0x4) != 0 || PIXCIDXXPulnixTM1400Parms.keeper.clserparm[
          getUnitID()
        ] == null
      ) {
        //  Camera Link default COM Port Configuration
        PIXCIDXXPulnixTM1400Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms(
          "EPX",
          8
        );
      }

      // grab it
      camstate = (PulnixTM1400State)PIXCIDXXPulnixTM1400Parms.keeper.camstate[
        getUnitID()
      ].clone();

      // construct pan_camctrl
      pan_camctrl = new PulnixTM1400Control(
        this,
        (PulnixTM1400State)camstate,
        macq == null
          ? PIXCIDXXPulnixTM1400Parms.keeper.clserparm[getUnitID()]
          : PIXCIDXXPulnixTM1400Parms.keeper.camlinkparm[getUnitID()],
        camtitle,
        "TM1400",
        macq == null
          ? (SerialControl)new CamLinkCOMSerialControl("EPX", 8)
          : (SerialControl)new KxclibCamLinkSerialControl(
              kpxlib,
              getUnitID()
            ),
        (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
      );
      // The panel built above is given the COM-port parameters and CamLinkCOMSerialControl when
      // macq is null, and otherwise the library-backed parameters and control for this unit. Flag
      // bit 0x40 passes NOSHOWANDTELL. The inherited camctrl field gets the same panel.
      camctrl = pan_camctrl;

      // build GUI

      MoiFrases mf = new MoiFrases(getClass());

      // extra widgets
      {
        // Bound to camstate's shutterMode, not to adjstate. muiAction forwards its changes to the
        // control panel's own shutter list, so the panel stays the place where the mode is set.
        lst_shutterMode = new MuiListInput(
          this,
          new RefIntVar(((PulnixTM1400State)camstate).shutterMode),
          mf,
          "Camera Shutter Mode",
          MuiStyle1.intWidth,
          true,
          32
        );
        lst_shutterMode.addItem(mf, "Manual Shutter", 'M');
        lst_shutterMode.addItem(mf, "Async Shutter", 'A');
        lst_shutterMode.addItem(mf, "Pulse Width", 'P');
        lst_shutterMode.fixVar();
        lst_shutterMode.setTip(
          mf,
          "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Pulnix camera's manual for more information."
        );

        // Items map the video mode codes 'n', 'a' and 'i' onto adjstate.videomode.
        lst_triggermode = new MuiListInput(
          this,
          new RefIntVar(adjstate.videomode),
          mf,
          "Trigger Mode",
          MuiStyle1.intWidth,
          true,
          32
        );
        lst_triggermode.addItem(mf, "Normal", 'n');
        lst_triggermode.addItem(mf, "Asynchronous", 'a');
        lst_triggermode.addItem(mf, "Integrating", 'i');
        lst_triggermode.fixVar();

        // Initial value comes from adjstate.trigmode. widgetsToCameraAndFormat forces 'c' whenever
        // a trigger input is chosen.
        dox_mode = new MuiDoxInput(
          this,
          new RefIntVar(adjstate.trigmode),
          -1,
          true,
          131072
        );
        dox_mode.add(mf, "Single Shot", 's', true);
        dox_mode.add(mf, "Continuous", 'c', true);
        dox_mode.fixVar();
        dox_mode.setTip(
          mf,
          "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses."
        );

        // Edge choices switch the rate widget to the retrigger period and make ratecalc pack a
        // field count of 1.
        lst_triggerinput = new MuiListInput(
          this,
          new RefIntVar(adjstate.triginput),
          mf,
          "Trigger Input",
          MuiStyle1.intWidth,
          true,
          32
        );
        lst_triggerinput.addItem(mf, "None", 'n');
        lst_triggerinput.addItem(mf, "Rising Edge", '+');
        lst_triggerinput.addItem(mf, "Falling Edge", '-');
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(
          mf,
          "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger."
        );

        // Exposure is in milliseconds, as ratecalc divides it by 1000 to get seconds. These bounds
        // hold only until setConstraints replaces them with bounds derived from
        // adjstate.pixcistep.
        ni_exposure = new MuiNumInput(
          this,
          mf,
          "Controlled Exposure",
          null,
          new RefDblVar(adjstate.exposure),
          new MoiConstraintDblTime(
            0.03279763857002296,
            Math.pow(2.0, 16.0)
              * Math.pow(2.0, 7.0)
              * 1.0 / 30.49
          ),
          new MoiStrDblTime(
            102,
            3,
            MuiStyle1.intWidth,
            7,
            2,
            2
          ),
          new MoiIncDecDbl(1.0),
          MuiStyle1.intWidth,
          -1069481952
        );
        ni_exposure.setTip(
          mf,
          "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses."
        );

        // The upper bound is adjstate.maxframerate as it stands at construction; setConstraints
        // later resets it from the current value.
        ni_framerate = new MuiNumInput(
          this,
          mf,
          "Controlled Frame Rate",
          null,
          new RefDblVar(adjstate.framerate),
          new MoiConstraintDblFreq(
            0.005,
            adjstate.maxframerate
          ),
          new MoiStrDblFreq(
            102,
            3,
            MuiStyle1.intWidth,
            786438,
            262144,
            262144
          ),
          new MoiIncDecDbl(1.0),
          MuiStyle1.intWidth,
          -1069481952
        );
        ni_framerate.setTip(
          mf,
          "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
        );

        // Edits the same adjstate.framerate as ni_framerate, in steps of 0.1 instead of 1.0, and
        // is shown instead of it when the trigger input is an edge.
        ni_trigerate = new MuiNumInput(
          this,
          mf,
          "Min. Retrigger Period",
          null,
          new RefDblVar(adjstate.framerate),
          new MoiConstraintDblFreq(
            0.005,
            adjstate.maxframerate
          ),
          new MoiStrDblFreq(
            102,
            3,
            MuiStyle1.intWidth,
            786528,
            64,
            262144
          ),
          new MoiIncDecDbl(0.1),
          MuiStyle1.intWidth,
          -1069481952
        );
        ni_trigerate.setTip(
          mf,
          "The minimum period after application of one trigger during which any additional triggers are ignored."
        );

        // have special bayer sharpen/algorithm widgets.
        if (submodel == 1551
          || submodel == 1559) {
          // Built only for submodels 1551 and 1559. The layout and dispose both test
          // pan_whitebalance2 for null before using it.
          pan_whitebalance2 =
            new WhiteBalance2Panel(
              this,
              pan_camctrl,
              kpxlib,
              macq,
              iworkervideo,
              PIXCIDXXPulnixTM1400Parms.keeper.wbparm[getUnitID()],
              513);
          addBayerSharpenWidget(mf);
          addBayerAlgWidget(mf);
        }
      }

      {
        // The flip shows 'f' (frame rate) or 't' (retrigger period); setMuiDisable picks the card
        // from adjstate.triginput.
        flp_framerate = new MuiFlip();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);
        // Copies every widget value into adjstate before sensitivity is set. With a null argument
        // both rate widgets are read in turn, so the retrigger widget's value is the one kept in
        // framerate.
        getMuiInput(null);
        setMuiDisable(camstate);

        // build trigger box
        MuiBoxN trigbox = new MuiBoxN(
          mf, "Trigger", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(trigbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
        AwtX.gridBagAdd(trigbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(trigbox, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(trigbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
        // The video mode list is laid out only when this XXAP check returns true.
        if (XXAP.okObscureEPIX())
          AwtX.gridBagAdd(trigbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggermode);
        AwtX.gridBagAdd(trigbox, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
          MuiStyle.getScaledVerticalInsets(50));

        // build resolution box
        MuiBoxN resbox = new MuiBoxN(
          mf, "Resolution", new GridBagLayout(), 3407872);
        // The sharpen and Bayer widgets are added only when non-null; addBayerSharpenWidget and
        // addBayerAlgWidget are called above only for submodels 1551 and 1559.
        if (ni_sharpen != null) {
          AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        }
        if (lst_bayeralg != null) {
          AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
        }
        AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
          MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(resbox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // build tabbed panels.
        card0 = new MuiCard(393216);
        // setMuiDisable selects tabs by the names "Capt" and "Trig". If either is renamed, that
        // tab switch stops working without an error, because the IllegalArgumentException is
        // caught.
        card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
        card0.addCard(mf, "Res", "Capt Res", resbox);
        card0.addCard(mf, "Trig", "Capt Trig", trigbox);

        card = new MuiCard(1310720);
        card.addCard(mf, "Capt",
          new MuiBox1(mf, "Capture", new MuiBorderPanel(null, null, card0, null, box_live))
        );
        card.addCard(mf, "Preset", pan_saved);
        // The colour tab exists only when the white-balance panel was built.
        if (pan_whitebalance2 != null)
          card.addCard(
            mf, "Color", new MuiBox1(mf, "Color & White Balance", pan_whitebalance2));

        // finish up
        swingSetLayout(new BorderLayout());
        // The centre box is titled with the board name when there is no image object, and with the
        // configured model name of macq's unit otherwise.
        swingAdd(
          "Center",
          new MuiBox1(macq == null ? kpxlib.getBoardName()
              : kpxlib.modelName(kpxlib.getConfModel(macq.getUnitID()), true),
            card));
        swingAdd("East", new MuiBox1(camtitle, pan_camctrl));
        pack();
        setVisible(true);
        // Runs last, after the dialog has been laid out, packed and shown.
        super.setHooks();
      }
    }
  }

  /**
   * Saves state only when the control panel exists; it then disposes the panel, saves a copy of
   * the white-balance parameters and finishes with the base dispose.
   */
  public void dispose() {
    //  Save current parameter settings for this camera.
    if (pan_camctrl != null) {
      // If the panel's state is not a PulnixTM1400State, the cast fails, the exception is
      // swallowed and the saved camstate is left as it was.
      try {
        PIXCIDXXPulnixTM1400Parms.keeper.camstate[
          getUnitID()
        ] = (PulnixTM1400State)pan_camctrl.getCameraState();
      } catch (ClassCastException ex) {
      }
      // The panel's serial parameters are stored into whichever of the three slots holds an object
      // of the same runtime class name; all three checks run. Each slot is non-null here because
      // the constructor fills empty ones.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
          PIXCIDXXPulnixTM1400Parms
            .keeper
            .rs232parm[getUnitID()]
            .getClass()
            .getName()
        )) {
        PIXCIDXXPulnixTM1400Parms.keeper.rs232parm[
          getUnitID()
        ] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
      }
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
          PIXCIDXXPulnixTM1400Parms
            .keeper
            .camlinkparm[getUnitID()]
            .getClass()
            .getName()
        )) {
        PIXCIDXXPulnixTM1400Parms.keeper.camlinkparm[
          getUnitID()
        ] = (KxclibCamLinkSerialControlParms)pan_camctrl
          .getRS232Parms();
      }
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
          PIXCIDXXPulnixTM1400Parms
            .keeper
            .clserparm[getUnitID()]
            .getClass()
            .getName()
        )) {
        PIXCIDXXPulnixTM1400Parms.keeper.clserparm[
          getUnitID()
        ] = (CamLinkCOMSerialControlParms)pan_camctrl
          .getRS232Parms();
      }
      // The working adjstate is stored as a clone, so the next dialog for this unit starts from
      // these settings unless flag bit 0x1 is set.
      PIXCIDXXPulnixTM1400Parms.keeper.adjstate[
        getUnitID()
      ] = (PIXCIDXXPulnixTM1400State)adjstate.clone();
    }
    if (pan_camctrl != null) {
      pan_camctrl.dispose();
    }
    // Saves a copy of the white-balance parameters for this unit.
    if (pan_whitebalance2 != null)
      PIXCIDXXPulnixTM1400Parms
        .keeper
        .wbparm[getUnitID()] = pan_whitebalance2
          .getParmsCopy();

    super.dispose();
  }

  /* Return the adjust panel type for this class.
   */
  public static int getAdjustPanelType() {
    // Reports TYPECAMERACUSTOM for every instance.
    return TYPECAMERACUSTOM;
  }

  /* Update adjust parameters with GUI input.
   */
  void getMuiInput(Object what) {
    //  Update adjust state from MuiInputee's.

    {
      // Pulls exposure and the trigger and mode codes from their widgets on every call.
      adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
      adjstate.triginput = lst_triggerinput.getTheVar().get();
      adjstate.videomode = lst_triggermode.getTheVar().get();
      adjstate.trigmode = dox_mode.getTheVar().get();
      // When a specific rate widget caused the call, only that widget writes framerate, so the
      // hidden widget's older value cannot overwrite the new one.
      if (what == null || what == ni_framerate)
        adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
      if (what == null || what == ni_trigerate)
        adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
    }
    // The base handler runs after adjstate is updated.
    super.getMuiInput(what);

  }

  /* Update MuiInputee's from adjust and camera parameters.
   */
  void setMuiInput() {
    {
      // Both rate widgets are loaded from the one framerate field, so switching the flip shows the
      // current value.
      ni_exposure.updateVar(adjstate.exposure);
      ni_framerate.updateVar(adjstate.framerate);
      ni_trigerate.updateVar(adjstate.framerate);
      lst_triggerinput.updateVar(adjstate.triginput);
      lst_triggermode.updateVar(adjstate.videomode);
      dox_mode.updateVar(adjstate.trigmode);
      // The shutter list reads camstate, which the control panel may have changed.
      lst_shutterMode.updateVar(((PulnixTM1400State)camstate).shutterMode);
    }
    super.setMuiInput();
  }

  /* Set constraints for GUI.
   * Argument:
   *	camstate		Current camera state to use for setting constraints.
   *	jxcformat			Current Jxformat for camera.
   *	jpxcamcard			Current jpxcamcard for camera.
   *	jpxvidmode			Current capture normalization mode for camera.
   */
  void setConstraints(
    CameraState camstate,
    Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,
    Jpxvidmode jpxvidmode) {

    // Set constraints.

    {
      PulnixTM1400State pulnixstate = (PulnixTM1400State)camstate;
      // mine is 2000 × pixcistep milliseconds, which equals two pixcistep steps; this matches the
      // two-step minimum that ratecalc imposes in 'A' mode. For example, with pixcistep ≈ 3.072e-5
      // s, mine ≈ 0.0614 ms.
      double mine =
        2000 * adjstate.pixcistep;
      // maxe is 2^16 × 2^7 steps in milliseconds, that is, a full 16-bit count at the largest
      // binning, cbins 7. With pixcistep ≈ 3.072e-5 s this is about 257,698 ms.
      double maxe =
        Math.pow(2, 16)
          * Math.pow(2, 7)
          * 1000
          * adjstate.pixcistep;
      // Frame rates run from 0.005 Hz up to the maxframerate set for the current binning and
      // clock.
      double minf =
        0.005;
      double maxf = adjstate.maxframerate;

      // Each rate and exposure widget gets its new bounds through setConstraintsAndFix.
      ni_exposure.setConstraintsAndFix(
        new MoiConstraintDblTime(mine, maxe)
      );
      ni_framerate.setConstraintsAndFix(
        new MoiConstraintDblFreq(minf, maxf)
      );
      ni_trigerate.setConstraintsAndFix(
        new MoiConstraintDblFreq(minf, maxf)
      );
      // Clamps the stored values into the new bounds so that later packing starts in range. For
      // example, an exposure of 0.01 ms against a minimum of 0.0614 ms becomes 0.0614.
      adjstate.exposure =
        Math.min(
          maxe,
          Math.max(
            mine,
            adjstate.exposure));
      adjstate.framerate = Math.min(
        maxf, Math.max(minf, adjstate.framerate));
    }
  }

  /* Adjust GUI sensitivity.
   *      camstate               Current camera state.
   *      jxcformat                       Current Jxformat for camera.
   *      jpxcamcard                      Current jpxcamcard for camera.
   *      jpxvidmode                      Current capture normalization mode for camera.
   */
  void setMuiDisable(
    CameraState camstate,
    Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,
    Jpxvidmode jpxvidmode) {

    {
      PulnixClass1State pulnixstate = (PulnixTM1400State)camstate;

      // The shutter list is usable only while the camera channel is open or offline.
      lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

      // Save subcontrol status.
      boolean trie = lst_triggerinput.getActive();
      // Active states from before this call are saved so that newly enabled widgets can be
      // detected below.
      boolean frme = ni_framerate.getActive();
      boolean expe = ni_exposure.getActive();
      boolean mode = dox_mode.getActive();
      boolean trre = ni_trigerate.getActive();

      // Whether the camera's channel is open or offline.
      boolean isworking = pan_camctrl.isChannelOpenOrOffline();

      // Manual shutter mode 'M' disables the trigger input, as cameraToFormatAndWidgets forces it
      // to 'n' in that mode.
      lst_triggerinput.setActive(
        isworking && pulnixstate.shutterMode != 'M', 0);

      // The frame rate is editable only for free-running pulses: shutter mode not 'M', no trigger
      // input, and continuous trigger mode.
      ni_framerate.setActive(
        isworking
          && pulnixstate.shutterMode != 'M'
          && adjstate.triginput == 'n'
          && adjstate.trigmode == 'c', 0);

      // The controlled exposure is editable only in pulse-width mode 'P'.
      ni_exposure.setActive(isworking && pulnixstate.shutterMode == 'P', 0);

      dox_mode.setActive(isworking && pulnixstate.shutterMode != 'M', 0);

      lst_triggermode.setActive(false, 0);

      // The retrigger period depends only on an edge input, not on the channel state.
      ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);

      // The flip shows the retrigger widget for '+' or '-' and the frame-rate widget otherwise.
      flp_framerate.setFlip(
        adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');

      //  Switch to the trigger tab if a parameter there became enabled
      if ((!trie && lst_triggerinput.getActive())
        || (!frme && ni_framerate.getActive())
        || (!expe && ni_exposure.getActive())
        || (!mode && dox_mode.getActive())
        || (!trre && ni_trigerate.getActive()))
        try {
          // When any trigger-tab widget has just become active, the dialog jumps to Capt/Trig. The
          // null check covers calls made before the cards exist.
          if (card != null && card0 != null) {
            card.setCard("Capt");
            card0.setCard("Trig");
          }
        } catch (IllegalArgumentException ex) {
        }

      //  Base call.
      super.setMuiDisable(camstate, jxcformat, jpxcamcard, jpxvidmode);

    }
  }

  /* Set capture initial arguments, initial vid and capt modes, and exposure/framerate/trigger widgets from custom camera parms settings.
   * Arguments:
   *	camstate		new camera state.
   *	jpxcamcard	Updated as necessary.
   *	jxcformat		Updated as necessary.
   *	jpxvidmode	Updated as necessary.
   *	jpxvidparm	Updated as necessary.
   */
  void formatToCameraAndWidgets(
    CameraState camstate,
    Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,
    Jpxvidmode jpxvidmode,
    Jpxvidparm jpxvidparm) {

    {
      // Reads the packed capture words back into adjstate and reverses the packing in
      // widgetsToCameraAndFormat and ratecalc.
      PulnixTM1400State pulnixstate = (PulnixTM1400State)camstate;

      // mode -- high level

      if ((jpxcamcard.initialargs[0] & 0x2)
        == 0) {
        // Bit 0x2 of word 0 means continuous trigger mode.
        adjstate.trigmode = 's';
      }
      else {
        adjstate.trigmode = 'c';
      }

      // triggermode

      if ((jpxcamcard.initialargs[0]
        & 0x8) == 0) {
        // Bit 0x8 selects 'n' and its absence 'a'; bit 0x4000 then overrides either with 'i'.
        adjstate.videomode = 'a';
      }
      else {
        adjstate.videomode = 'n';
      }

      if ((jpxcamcard.initialargs[0]
        & 0x4000) != 0) {
        adjstate.videomode = 'i';
      }

      // framerate

      int csecs =
        (jpxcamcard.initialargs[1]
          >> 16) & 0xffff;
      // csecs is the upper 16 bits of word 1, cfields the upper 16 bits of word 0, and cbins bits
      // 7 to 9 of word 0, each as packed by ratecalc.
      int cfields =
        (jpxcamcard.initialargs[0]
          >> 16) & 0xffff;
      int cbins =
        ((jpxcamcard.initialargs[0]
          & 0x380)
          >> 7);
      // Each count is scaled back to seconds by pixcistep × 2^cbins. For example, csecs 326,
      // cfields 760, cbins 0 and pixcistep 3.072e-5 give 0.01001 s and 0.02335 s.
      double csecs1 = (double)csecs * adjstate.pixcistep * Math.pow(2, cbins);
      double cfields1 =
        (double)cfields * adjstate.pixcistep * Math.pow(2, cbins);

      // Continuing the example, the frame rate is 1 / 0.03336 ≈ 29.97 Hz.
      adjstate.framerate = 1.0 / (csecs1 + cfields1);

      //  exposure -- queried by exposure mode

      adjstate.exposure = 1000.0 / adjstate.camclock;

      // Exposure falls back to one camera clock period in milliseconds. Each later assignment
      // wins: 'A' or 'M' with a non-zero shutter speed gives 1000 / speed; 'P' gives csecs1 in
      // milliseconds; the integrating bit with a zero shutter speed also gives csecs1.
      if ((pulnixstate.shutterMode == 'A' || pulnixstate.shutterMode == 'M')
        &&
        shutterSpeed(pulnixstate) != 0)
        adjstate.exposure = 1000.0 / shutterSpeed(pulnixstate);

      if (pulnixstate.shutterMode == 'P')
        adjstate.exposure = csecs1 * 1000.0;

      if ((jpxcamcard.initialargs[0] & 0x4000)
        != 0
        &&
        shutterSpeed(pulnixstate) == 0)
        adjstate.exposure = csecs1 * 1000.0;

      //  Last bits of trigger.
      switch (jpxcamcard.initialargs[0]
        & 0x11) {
        // Bits 0x1 and 0x10 decode as 0 or 0x10 to 'n', 0x01 to '+' and 0x11 to '-', the reverse
        // of the switch in widgetsToCameraAndFormat.
        case 0 :
        case 0x10 :
          adjstate.triginput = 'n';
          break;
        case 0x01 :
          adjstate.triginput = '+';
          break;
        case 0x11 :
          adjstate.triginput = '-';
          break;
      }

      // Set frame period, etc.
      framemode(jxcformat, jpxcamcard);
    }
  }

  /* Set camera parameters, capture initial arguments, vid and capt modes, and exposure and framerate widgets from default camera parms settings.
   * Arguments:
   *      camstate                Updated as necessary.
   *      jpxcamcard              Updated as necessary.
   *      jxcformat                       Updated as necessary.
   *      jpxvidmode              Updated as necessary.
   *      jpxvidparm              Updated as necessary.
   */
  void cameraToFormatAndWidgets(
    CameraState camstate,
    Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,
    Jpxvidmode jpxvidmode,
    Jpxvidparm jpxvidparm) {

    {
      // Derives the clock, rate limits and mode bits from the camera state, then packs them
      // through ratecalc and framemode.
      PulnixTM1400State pulnixstate = (PulnixTM1400State)camstate;

      // Resolution
      switch (pulnixstate.binning) {
        // Binning codes 257, 258 and 260 set the image height and a starting maximum rate; any
        // other code leaves both unchanged.
        case 257 :
          jxcformat.pxform.ydim = 1040;
          adjstate.maxframerate = 30.0;
          break;
        case 258 :
          jxcformat.pxform.ydim = 500;
          adjstate.maxframerate = 60.0;
          break;
        case 260 :
          jxcformat.pxform.ydim = 250;
          adjstate.maxframerate = 90.0;
          break;
      }

      // framerate, exposure, etc

      if (submodel == 1552
        || submodel == 1551) {
        // For submodels 1552 and 1551 the clock is scanSpeed MHz. For example, scanSpeed 25 gives
        // 25e6 Hz and pixcistep 4.096e-5 s, and binning 257 gives maxframerate = 1 / (1656 ×
        // 4.096e-5) ≈ 14.74 Hz.
        adjstate.camclock = pulnixstate.scanSpeed * 1E06;
        adjstate.pixcistep = 1024.0 / adjstate.camclock;
        switch (pulnixstate.binning) {
          case 257 :
            adjstate.maxframerate = 1.0 / (1656.0 * adjstate.pixcistep);
            break;
          case 258 :
            adjstate.maxframerate = 1.0 / (866.0 * adjstate.pixcistep);
            break;
          case 260 :
            adjstate.maxframerate = 1.0 / (497.0 * adjstate.pixcistep);
            break;
        }
      }
      else {
        // Other submodels use a fixed clock, and scanSpeed 25 halves both the clock and the rate
        // limit set by binning, for example 30 Hz becomes 15 Hz.
        adjstate.camclock = 3.3333E07;
        if (pulnixstate.scanSpeed == 25) {
          adjstate.camclock = adjstate.camclock / 2;
          adjstate.maxframerate = adjstate.maxframerate / 2;
        }
      }
      // The nominal rate is kept so that ratecalc can restore it in manual shutter mode.
      adjstate.nominalframerate = adjstate.maxframerate;

      // Recomputed here so that the fixed-clock branch, which does not set pixcistep itself, also
      // gets a matching step.
      adjstate.pixcistep = 1024.0 / adjstate.camclock;

      // The stored rate is lowered to the new limit but never raised.
      adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);

      // jpxcard

      // XPixclk Presume always set.
      jpxcamcard.initialargs[1] = jpxcamcard.initialargs[1]
        | 0x2;

      // XTriggermode -> XSnapshot, XTrigger
      if (pulnixstate.shutterMode == 'M') {
        // Manual shutter forces normal video, no trigger input and single-shot mode; it sets bit
        // 0x8 and clears bits 0x1 and 0x2.
        adjstate.videomode = 'n';
        jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
          | 0x8;
        adjstate.triginput = 'n';
        adjstate.trigmode = 's';
        jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
          & ~0x3;
      }

      // GrabOn
      jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
        | 0x4;

      // XTriggermode -> XStart
      if (pulnixstate.shutterMode == 'A'
        || pulnixstate.shutterMode == 'P') {
        // 'A' and 'P' select asynchronous video and clear bit 0x8.
        adjstate.videomode = 'a';
        jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
          & ~0x8;
      }
      // Integrating mode is kept only when the current shutter mode has no shutter speed.
      if (adjstate.videomode == 'i' && shutterSpeed(pulnixstate) != 0)
        adjstate.videomode = 'n';

      // XExposure -> Exposure
      if ((pulnixstate.shutterMode == 'A' || pulnixstate.shutterMode == 'M')
        && shutterSpeed(pulnixstate) != 0)
        adjstate.exposure = 1000.0 / shutterSpeed(pulnixstate);

      //  Rates/trigger<->timings via framerate/exposure w/ fix logic
      ratecalc(camstate, jxcformat, jpxcamcard);

      // Set frame period, etc.
      framemode(jxcformat, jpxcamcard);
    }
  }

  /* Set camera parameters, capture initial arguments, vid and capt modes, and exposure and framerate widgets from exposure and framerate widgets.
   * Arguments:
   *	camstate		Updated as necessary.
   *	jpxcamcard	Updated as necessary.
   *	jxcformat		Updated as necessary.
   *	jpxvidmode	Updated as necessary.
   *	jpxvidparm	Updated as necessary.
   *    what        Widget whose change caused this call, or null.
   */
  void widgetsToCameraAndFormat(
    CameraState camstate,
    Jxcformat jxcformat,
    Jpxcamcard jpxcamcard,
    Jpxvidmode jpxvidmode,
    Jpxvidparm jpxvidparm,
    Object what) {

    //  jpxcamcard

    {
      // Rebuilds both capture words from the widgets. When the exposure widget caused the call,
      // framerate is first set to maxframerate, so ratecalc returns the fastest rate that the new
      // exposure allows.
      PulnixTM1400State pulnixstate = (PulnixTM1400State)camstate;

      //  CamCard
      jpxcamcard.initialargs[0] = 0;
      // Both words start from zero, so no bit from an earlier format survives; ratecalc adds the
      // counts later.
      jpxcamcard.initialargs[1] = 0;

      // GrabOn
      jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
        | 0x4;

      //  XPclk Presume always set.
      jpxcamcard.initialargs[1] = jpxcamcard.initialargs[1]
        | 0x2;

      //  XFilter
      jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
        | 0x40;
      // Bit 0x40 is set for every submodel and then cleared again for 1552 and 1551.
      if (submodel == 1552
        || submodel == 1551) {
        jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
          & ~0x40;
      }

      //  XTriggermode -> XSnapshot

      if (adjstate.triginput != 'n')
        adjstate.trigmode = 'c';

      // An edge input forces trigmode to 'c' just above, so bit 0x2 is always set when a trigger
      // input is chosen.
      if (adjstate.trigmode == 'c') {
        jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
          | 0x2;
      }

      //  XTriggermode -> XStart
      if (pulnixstate.shutterMode == 'M')
        jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
          | 0x8;

      // Integrating mode is dropped to normal when the shutter mode has a speed, as in
      // cameraToFormatAndWidgets.
      if (adjstate.videomode == 'i' && shutterSpeed(pulnixstate) != 0)
        adjstate.videomode = 'n';
      // Integrating mode sets both 0x8 and 0x4000, which formatToCameraAndWidgets reads back as
      // 'i'.
      if (adjstate.videomode == 'i') {
        jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
          | 0x8;
        jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
          | 0x4000;
      }

      // XExposure -> Exposure
      if (what == ni_exposure)
        adjstate.framerate = adjstate.maxframerate; //force

      //  Rates/trigger<->timings via framerate/exposure w/ fix logic.
      ratecalc(camstate, jxcformat, jpxcamcard);

      //  XTrigger

      switch (adjstate.triginput) {
        // Trigger bits are set after ratecalc; its 0xfc7f mask keeps bits 0 and 4 anyway. '+' sets
        // 0x1 only, and '-' sets 0x1 and 0x10.
        case 'n' :
          jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
            & ~0x1;
          break;
        case '+' :
          jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
            | 0x1;
          jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
            & ~0x10;
          break;
        case '-' :
          jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
            | 0x1;
          jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
            | 0x10;
          break;
      }

      // Set frame period, etc.
      framemode(jxcformat, jpxcamcard);
    }
  }

  //Rates/trigger<->timings via framerate/exposure w/ fix logic.
  private void ratecalc(
    CameraState camstate,
    Jxcformat jxcformat,
    Jpxcamcard jpxcamcard) {

    // Converts exposure and frame rate into counts of pixcistep: csecs for exposure and cfields
    // for the rest of the period. It stores the adjusted rate back into adjstate and packs counts
    // and binning into the capture words.
    PulnixClass1State pulnixstate = (PulnixTM1400State)camstate;

    // Clear fields
    jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
      & 0xfc7f;
    // The masks clear bits 7 to 9 and the upper 16 bits of word 0, and the upper 16 bits of word
    // 1, which are the fields written below.
    jpxcamcard.initialargs[1] = jpxcamcard.initialargs[1]
      & 0xffff;

    // ratecalc
    double csecs = 1;
    // In manual shutter mode both counts stay at 1 and no binning is used.
    double cfields = 1;

    //  exposure
    int cbins = 0;
    if (pulnixstate.shutterMode != 'M') {
      csecs = adjstate.exposure / 1000.0;
      double ustep =
        adjstate.pixcistep;

      //  exposure/framerate
      if (adjstate.videomode == 'i') {
        // round up to whole camera clock periods
        double cstep = 1.0 / adjstate.camclock;
        // Integrating mode rounds exposure up to whole camera clock periods, with at least one
        // period. For example, 10.00001 ms at 3.3333e7 Hz becomes 333,331 periods.
        csecs = Math.ceil(csecs / cstep) * cstep;
        if (csecs < cstep)
          csecs = cstep;
      }
      // Converts seconds to pixcistep counts, clamping negatives to 0. For example, 10 ms /
      // 3.072e-5 s ≈ 325.5.
      csecs = Math.max(csecs, 0) / ustep;
      cfields = (1.0 / (adjstate.framerate * adjstate.pixcistep));
      // cfields is the frame period in steps minus the exposure. For example, 30 Hz gives 1085.1
      // steps, and 1085.1 − 325.5 = 759.6.
      cfields = (cfields - csecs);

      // lines
      double minlines = 255.0;
      // The default minimum is 255 steps. Submodels 1552 and 1551 use the binning line counts
      // instead, or 1 step in 'A' mode.
      if (submodel == 1552
        || submodel == 1551) {
        switch (pulnixstate.binning) {
          case 257 :
            minlines = (double)1656;
            break;
          case 258 :
            minlines = (double)866;
            break;
          case 260 :
            minlines = (double)497;
            break;
        }
        if (pulnixstate.shutterMode == 'A')
          minlines = (double)1;
      }

      cfields = Math.max(cfields, minlines);
      // 'A' mode needs at least two exposure steps.
      if (pulnixstate.shutterMode == 'A')
        csecs = Math.max(csecs, 2.0);

      // The rate is recomputed from the clamped counts. In the example, (759.6 + 325.5) steps give
      // 30 Hz again; if cfields had been raised to a minimum, the rate drops.
      adjstate.framerate = 1.0 / ((cfields + csecs) * adjstate.pixcistep);
      // halve counts until they fit in 16 bits, up to 7 binning steps
      while (cbins < 7 && ((int)csecs > 0xffff || (int)cfields > 0xffff)) {
        // Halving goes on while either count exceeds 16 bits. For example, csecs 200,000 becomes
        // 100,000 and then 50,000, giving cbins 2.
        csecs = csecs / 2.0;
        cfields = cfields / 2.0;
        cbins = cbins + 1;
      }
      // After seven halvings both counts are capped at 0xffff, and the rate computed above no
      // longer matches the packed counts.
      if (cbins >= 7) {
        cbins = 7;
        csecs = Math.min(csecs, 0xffff);
        cfields = Math.min(cfields, 0xffff);
      }
    }

    // An edge trigger packs a field count of 1.
    if (adjstate.triginput != 'n')
      cfields = 1;
    // Neither count is ever packed as 0.
    cfields = Math.max(cfields, 1);
    csecs = Math.max(csecs, 1);

    // csecs goes to the upper half of word 1, cfields to the upper half of word 0, and cbins to
    // bits 7 to 9 of word 0.
    jpxcamcard.initialargs[1] = jpxcamcard.initialargs[1]
      | (((int)csecs) << 16);

    jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
      | (((int)cfields) << 16);

    jpxcamcard.initialargs[0] = jpxcamcard.initialargs[0]
      | (cbins << 7);

    // Manual mode reports the nominal rate instead of one derived from the placeholder counts.
    if (((PulnixTM1400State)camstate).shutterMode == 'M')
      adjstate.framerate = adjstate.nominalframerate;

    // Managed field
    jxcformat.pxform.vbfields = (int)(10.0 * adjstate.framerate);
    // vbfields is ten times the rate over vbsecs 10. The timeout is 2 × ceil(100 / vbfields): 30
    // Hz gives 300 and a timeout of 2, while 0.005 Hz gives 0, clamped to 1, and a timeout of 200.
    jxcformat.pxform.vbsecs = 10;
    jxcformat.timeout = 2 * (int)Math.ceil(100.0 / Math.max(1, jxcformat.pxform.vbfields));
  }

  /* Get shutter speed.
   * Argument:
  pulnixstate pulnixstate for adjust panel.
   * Return value:
    0   No shutter speed for the current shutter mode.
    other Shutter speed setting for the current shutter mode and scan speed.
   */
  private int shutterSpeed(PulnixTM1400State pulnixstate) {
    // 'A' and 'M' each read the plain setting when scanSpeed is 25 and the Fast setting otherwise.
    // Any other shutter mode returns 0.
    if (pulnixstate.shutterMode == 'A')
      return pulnixstate.scanSpeed == 25
        ? pulnixstate.AShutter
        : pulnixstate.AShutterFast;
    else if (
      pulnixstate.shutterMode
        == 'M')
        return pulnixstate.scanSpeed == 25
          ? pulnixstate.MShutter
          : pulnixstate.MShutterFast;
        else
          return 0;
  }

  /* Set frame period mode from the capture initial arguments.
   */
  private void framemode(Jxcformat jxcformat, Jpxcamcard jpxcamcard) {
    // framemode
    if ((jpxcamcard.initialargs[0] & 0x1) != 0
      && (jpxcamcard.initialargs[0]
        & 0x2) == 0
      && (jpxcamcard.initialargs[0]
        & 0x8) == 0) {
      // Bit 0x1 set with bits 0x2 and 0x8 clear gives periodic mode 2.
      jxcformat.pxform.periodic = 2;
    }
    else if (
      (jpxcamcard.initialargs[0] & 0x2) != 0
        && (jpxcamcard.initialargs[0]
          & 0x8)
          == 0) {
      // Bit 0x2 set with 0x8 clear gives mode 1.
      jxcformat.pxform.periodic = 1;
    }
    else {
      // What is left with 0x8 clear is bits 0x1 and 0x2 both clear, which gives mode 4.
      jxcformat.pxform.periodic = 4;
    }
    // Bit 0x8 overrides everything above with mode 1.
    if ((jpxcamcard.initialargs[0] & 0x8) != 0)
      jxcformat.pxform.periodic = 1;
  }

  //**************************
  //*** Interface functions. ***
  //**************************
  /* Process GUI input.
   * Arguments:
   *    source                          Gui item changed.
   *    value                         Passed on to the base handler.
   */
  public void muiAction(Object source, Object value, Object extra) {
    // A change to the shutter list is copied into the control panel's list and handled there, and
    // it bypasses getMuiInput and the base handler.
    if (source == lst_shutterMode) {
      pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null);
    }
    else {
      // Other widget changes update adjstate first and are then passed to muiAction1; extra is not
      // forwarded.
      if (source instanceof MuiInput)
        getMuiInput(source);
      super.muiAction1(source, value);
    }
  }

  /**
   * White-balance panel whose presets, listed by enumModeParms, are chosen by packed mode
   * triplets.
   */
  static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

    private final PIXCIDXXPulnixTM1400Adjust2 adjust;

    public WhiteBalance2Panel(
      PIXCIDXXPulnixTM1400Adjust2 adjust,
      CameraControlPanel pan_camctrl,
      Kpxlib kpxlib,
      VideoImageObj imageobj,
      ImageVorkerVideo iworker,
      PIXCIDXXWhiteBalanceParms vars,
      int options) {
      super(pan_camctrl, kpxlib, imageobj, iworker, vars, options);
      this.adjust = adjust;
    }

    /**
     * Returns null for the standard filter name.
     */
    protected String nameOfStdFilter() {
      return null;
    }

    //  Fill in white balance and color parameters for a mode index.
    protected boolean enumModeParms(
      int index,
      PIXCIDXXWhiteBalanceParms.WBC wbc) {
      // A triplet of -1 means there is no mode at this index, which ends the enumeration.
      if (indexToTriplet(index) == -1)
        return false;

      // A triplet packs the input mode in bits 16 to 23, the mode in bits 8 to 15 and the Bayer
      // pattern in bits 0 to 7. For example, 0x010203 gives 1, 2 and 3.
      int input_mode = (indexToTriplet(index) >> 16) & 0xff;
      int mode = (indexToTriplet(index) >> 8) & 0xff;
      int bap = (indexToTriplet(index) >> 0) & 0xff;

      // Each call fills a new Kpxvidimage.
      wbc.vidimage = new Kpxvidimage();

      // Option bit 0x200 skips setting the pattern argument; pattern values above 4 leave it
      // unchanged.
      if ((options & 0x200) == 0)
        switch (bap) {
          case 0 :
            wbc.vidimage.bp.arg[0] = 27;
            break;
          case 1 :
            wbc.vidimage.bp.arg[0] = 0x33;
            break;
          case 2 :
            wbc.vidimage.bp.arg[0] = 0x0f;
            break;
          case 3 :
            wbc.vidimage.bp.arg[0] = 0x12;
            break;
          case 4 :
            wbc.vidimage.bp.arg[0] = 0x00;
            break;
          default :
            break;
        }

      // Keys 2 to 7 form pairs sharing reference values. Even keys keep colour-space mode 0 at
      // saturation 100; odd keys set mode 1, saturation 110, and scale csintorgb with
      // setSaturationAndBrightness.
      switch (input_mode * _ncqmodes() + mode) {
        case 2 :
          wbc.vidimage.wb.brightreference[0][0] = 222;
          wbc.vidimage.wb.brightreference[0][1] = 505;
          wbc.vidimage.wb.brightreference[0][2] = 531;
          wbc.vidimage.wb.brighttarget[0][0] = 531;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;

          wbc.saturation = 100;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 3 :
          wbc.vidimage.wb.brightreference[0][0] = 222;
          wbc.vidimage.wb.brightreference[0][1] = 505;
          wbc.vidimage.wb.brightreference[0][2] = 531;
          wbc.vidimage.wb.brighttarget[0][0] = 531;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;

          PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(
            wbc.csintorgb,
            1.10,
            1.00);
          wbc.saturation = 110;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 4 :
          wbc.vidimage.wb.brightreference[0][0] = 496;
          wbc.vidimage.wb.brightreference[0][1] = 818;
          wbc.vidimage.wb.brightreference[0][2] = 450;
          wbc.vidimage.wb.brighttarget[0][0] = 818;
          wbc.vidimage.wb.gamma[0][0] = 1000;

          wbc.saturation = 100;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 5 :

          wbc.vidimage.wb.brightreference[0][0] = 496;
          wbc.vidimage.wb.brightreference[0][1] = 818;
          wbc.vidimage.wb.brightreference[0][2] = 450;
          wbc.vidimage.wb.brighttarget[0][0] = 818;
          wbc.vidimage.wb.gamma[0][0] = 1000;

          PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(
            wbc.csintorgb,
            1.10,
            1.00);

          wbc.saturation = 110;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 6 :
          wbc.vidimage.wb.brightreference[0][0] = 1005;
          wbc.vidimage.wb.brightreference[0][1] = 967;
          wbc.vidimage.wb.brightreference[0][2] = 425;
          wbc.vidimage.wb.brighttarget[0][0] = 1006;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;

          wbc.saturation = 100;
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        case 7 :
          wbc.vidimage.wb.brightreference[0][0] = 1005;
          wbc.vidimage.wb.brightreference[0][1] = 967;
          wbc.vidimage.wb.brightreference[0][2] = 425;
          wbc.vidimage.wb.brighttarget[0][0] = 1006;
          wbc.vidimage.wb.darkreference[0][0] = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;

          PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(
            wbc.csintorgb,
            1.10,
            1.00);
          wbc.saturation = 110;
          wbc.vidimage.cs.mode = 1;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 3;
          break;
        // Any other key turns white balance off (mode 0) with unit gamma and saturation 100.
        default :
          wbc.vidimage.cs.mode = 0;
          wbc.vidimage.cs.order = 1;
          wbc.vidimage.wb.mode = 0;
          wbc.vidimage.wb.gamma[0][0] = 1000;
          wbc.saturation = 100;
          break;
      } //switch

      // Calc matrix -- generic
      if (wbc.vidimage.cs.mode == 0) {
        // Colour-space mode 0 uses the identity matrix.
        PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
      }
      else {
        // apply saturation
        if (wbc.saturation != 100) {
          // In mode 1, a saturation other than 100 also gives the identity, and only 100 copies
          // csintorgb.
          PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
        }
        else
          LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
      }

      // fill in missing rows
      for (int j = 0; j < 2; j++) {
        // Copies row 0 into rows 0 and 1. Gamma, dark reference and bright target repeat column 0
        // across all three columns, while the bright reference keeps its own three column values.
        wbc.vidimage.wb.gamma[j][0] =
        wbc.vidimage.wb.gamma[j][1] =
        wbc.vidimage.wb.gamma[j][2] = wbc.vidimage.wb.gamma[0][0];
        wbc.vidimage.wb.darkreference[j][0] =
        wbc.vidimage.wb.darkreference[j][1] =
        wbc.vidimage.wb.darkreference[j][2] = wbc.vidimage.wb.darkreference[0][0];
        wbc.vidimage.wb.brighttarget[j][0] =
        wbc.vidimage.wb.brighttarget[j][1] =
        wbc.vidimage.wb.brighttarget[j][2] = wbc.vidimage.wb.brighttarget[0][0];
        wbc.vidimage.wb.brightreference[j][0] = wbc.vidimage.wb.brightreference[0][0];
        wbc.vidimage.wb.brightreference[j][1] = wbc.vidimage.wb.brightreference[0][1];
        wbc.vidimage.wb.brightreference[j][2] = wbc.vidimage.wb.brightreference[0][2];
      }
      // Every index with a valid triplet returns true.
      return true;
    }
  } //class

} //class
