/*
 * Builds a capture-adjust window that keeps three things consistent for one unit: a camera's own
 * settings (camstate), the grabber's trigger and timing format (vidstate.xcdxxformat), and the
 * values the widgets show (adjstate). Per-unit state is loaded from the shared keeper arrays at
 * construction and written back in dispose. formatToCameraAndWidgets reads the PRINC bits and the
 * exsync/prin counts back into adjstate. cameraToFormatAndWidgets applies the camera's binning,
 * scan speed and shutter mode, and widgetsToCameraAndFormat rebuilds PRINC and EXSYNC from the
 * widget values. ratecalc turns exposure and frame rate into 16-bit counts with a power-of-two
 * scale, and framemode derives field periodicity from the finished PRINC bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTM1400Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
   /**
    * Shared store with one slot per unit ID, indexed by getUnitID(); it keeps a unit's state
    * between openings of this window.
    */
   final PIXCIDXXPulnixTM1400Parms keeper = PIXCIDXXPulnixTM1400Parms.keeper;

   String camtitle;
   int submodel, model;

   /**
    * Working copy of the adjust values: either fresh or a clone of the keeper's copy, so edits
    * reach the keeper only when dispose runs.
    */
   PIXCIDXXPulnixTM1400State adjstate = null;
   /**
    * The same object as the superclass field camctrl, typed so this class can reach its
    * shutter-mode widget and showAndTell.
    */
   PulnixTM1400Control pan_camctrl;

   MuiListInput lst_bitpack, lst_shutterMode, lst_triginput, lst_videomode;
   MuiDoxInput dox_trigmode;
   /**
    * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows just one of
    * them, depending on the trigger input.
    */
   MuiNumInput ni_exposure, ni_framerate, ni_trigerate;
   MuiFlip flp_framerate;

   MuiCard card, card0;
   MuiBoxN box_trig;

   public PIXCIDXXPulnixTM1400Adjust(MuiFrame owner, Kpxlib pxlib, VideoImageObj vidobj, ImageVorkerVideo video,
      int options, int model, int submodel, String camtitle) {
      // The superclass must run first because getUnitID(), pxlib and the keeper indexing below
      // depend on it.
      super(owner, pxlib, vidobj, video, true, options);

      this.camtitle = camtitle;
      this.submodel = submodel;
      this.model = model;

      // If n/a, add to keeper arrays with default contents.

      if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
         keeper.camstate[getUnitID()] = new PulnixTM1400State();

      // Options bit 0x1 discards the saved state and starts from defaults. Otherwise the saved
      // adjust state is cloned so that the keeper's copy stays untouched until dispose.
      if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null)
         adjstate = new PIXCIDXXPulnixTM1400State();
      else
         adjstate = (PIXCIDXXPulnixTM1400State) (keeper.adjstate[getUnitID()]).clone();
      captadjparms = adjstate;

      // Options bit 0x4 forces new serial-link parameters. When they are kept, the link is marked
      // open again unless the saved camera state says the camera was offline.
      if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null)
         keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vidobj != null);
      else
         if (vidobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
            keeper.camlinkparm[getUnitID()].open = 1;

      // The camera state is also cloned; dispose stores the control panel's current state back in
      // its place.
      camstate = (PulnixTM1400State) (keeper.camstate[getUnitID()]).clone();

      // With no video object, placeholder serial parameters and control are used, so the panel can
      // be built without a grabber. Options bit 0x40 passes NOSHOWANDTELL and defers setHooks
      // until later.
      camctrl = pan_camctrl = new PulnixTM1400Control(this, (PulnixTM1400State) camstate,
         vidobj == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()], camtitle,
         "TM1400", vidobj == null ? nullPxlibCameraLinkSerialControl()
            : new KxclibCamLinkSerialControl(pxlib, getUnitID()),
         (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

      MoiFrases frases = new MoiFrases(getClass());

      Kxcdevinfo kxcdevinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

      // The shutter-mode list edits camstate, not adjstate. muiAction forwards each change to the
      // camera panel's own shutter widget.
      lst_shutterMode = new MuiListInput(this, new RefIntVar(((PulnixTM1400State) camstate).shutterMode), frases,
         "Camera Shutter Mode", MuiStyle.intWidth, true, 32);
      lst_shutterMode.addItem(frases, "Manual Shutter", 77);
      lst_shutterMode.addItem(frases, "Async Shutter", 65);
      lst_shutterMode.addItem(frases, "Pulse Width", 80);
      lst_shutterMode.fixVar();
      lst_shutterMode.setTip(frases,
         "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Pulnix camera's manual for more information."
            );

      lst_videomode = new MuiListInput(this, new RefIntVar(adjstate.videomode), frases, "Trigger Mode",
         MuiStyle.intWidth, true, 32);
      lst_videomode.addItem(frases, "Normal", 110);
      lst_videomode.addItem(frases, "Asynchronous", 97);
      lst_videomode.addItem(frases, "Integrating", 105);
      lst_videomode.fixVar();

      // The values 115 and 99 stand for Single Shot and Continuous; other methods test
      // adjstate.trigmode against these same numbers.
      dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
      dox_trigmode.addItem(frases, "Single Shot", 115, true);
      dox_trigmode.addItem(frases, "Continuous", 99, true);
      dox_trigmode.fixVar();
      dox_trigmode.setTip(frases,
         "In camera modes where initiation of each exposure is controlled externally (to the camera)"
            + ", whether the frame grabber is to continuously generate periodic exposure pulses."
            );

      lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases, "Trigger Input",
         MuiStyle.intWidth, true, 32);
      lst_triginput.addItem(frases, "None", 110);
      // Characters stand in for codes here: '+' is 43 and '-' is 45, the values the trigger switch
      // statements test.
      lst_triginput.addItem(frases, "Rising Edge", '+');
      lst_triginput.addItem(frases, "Falling Edge", '-');
      lst_triginput.addItem(frases, "Snap Button", "Button", 98);
      lst_triginput.fixVar();
      lst_triginput.setTip(frases,
         "In camera modes where initiation of each exposure is controlled externally (to the camera)"
            + ", how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger."
            );

      // These exposure limits, in milliseconds, hold only until setConstraints replaces them with
      // limits derived from pixcistep.
      ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
         new MoiConstraintDblTime(1.0 / 30.49, Math.pow(2, 16) * Math.pow(2, 7) * 1.0 / 30.49),
         new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
         -1069481952);
      ni_exposure
         .setTip(
            frases,
            "In camera modes where the duration of each exposure is controlled externally (to the camera)"
               + " and by the frame grabber"
               + ", the duration of the exposure pulses."
            );

      // The upper bound is maxframerate as it stands at construction; setConstraints renews it
      // once cameraToFormatAndWidgets has changed it.
      ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
         new MoiConstraintDblFreq(.005, adjstate.maxframerate), new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
            786438, 262144, 262144), new MoiIncDecDbl(1.0, 1.0, 5, 4),
         MuiStyle.intWidth, -1069481952);
      ni_framerate.setTip(frases,
         "In camera modes where the initiation of each exposure is controlled externally (to the camera)"
            + " and where the frame grabber is generating periodic exposure pulses"
            + ", the period, or rate, of the exposure pulses.");

      ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
         new MoiConstraintDblFreq(.005, adjstate.maxframerate), new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
            786528, 32, 262144), new MoiIncDecDbl(1.0, 1.0, 5, 4),
         MuiStyle.intWidth, -1069481952);
      ni_trigerate.setTip(frases,
         "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

      lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), frases, "Bit Packing", MuiStyle.intWidth,
         true, 32);
      lst_bitpack.addItem(frases, "Off", 0);
      // Bit packing can be turned on only on that FPGA series, and only when the device reports an
      // fpgalevel of 2 or more, or reports no info at all. Otherwise "Off" is the only choice.
      if (fpgaCL2E1Series(model))
         if (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)
            lst_bitpack.addItem(frases, "On", 1);
      lst_bitpack.fixVar();
      lst_bitpack
         .setTip(frases,
            "With a bit depth of 10: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files."
               );

      // Optional White Balance panel.

      if (submodel == 1551 || submodel == 1567 || submodel == 1559) {
         // Only these three submodels get a white-balance panel and Bayer widgets. Its parameters
         // come from the keeper and are saved back in dispose.
         pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl, pxlib, vidobj, video, keeper.wbparm[getUnitID()],
            513);

         addBayerSharpenWidget(frases);
         addBayerAlgWidget(frases);
      }

      // Flip keys 102 and 116 select ni_framerate or ni_trigerate; setMuiDisable chooses between
      // them based on the trigger input.
      flp_framerate = new MuiFlip();
      flp_framerate.addFlip(102, ni_framerate);
      flp_framerate.addFlip(116, ni_trigerate);

      /*
       * Tell the widget objects the initial variable values.
       */
      getMuiInput(null);
      // The widgets must hold their values before the enable states are worked out, since
      // setMuiDisable reads adjstate.triginput and adjstate.trigmode.
      setMuiDisable(camstate);

      /*
       * Add panel sections to the panel.
       */

      box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);

      // Each call places the next widget in column 0, one row below the last, so rows follow the
      // order of these calls.
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
      // The video-mode list joins the layout only when XXAP.okObscureEPIX() allows it, and
      // setMuiDisable keeps it disabled in every case.
      if (XXAP.okObscureEPIX())
         AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videomode);
      AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle
         .getScaledVerticalInsets(50));

      MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
      // The bit-packing list appears only on the series that can pack. Sharpen and Bayer widgets
      // are non-null only for the color submodels.
      if (fpgaCL2E1Series(model))
         AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
      if (ni_sharpen != null)
         AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
      if (lst_bayeralg != null)
         AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
         MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

      /*
       * Add the various sections to Capture and Preset cards.
       */

      card0 = new MuiCard(393216);
      card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
      card0.addCard(frases, "Res", "Capt Res", box_res);
      card0.addCard(frases, "Trig", "Capt Trig", box_trig);

      // Card names "Capt" and "Trig" are the keys setMuiDisable uses to bring the trigger section
      // forward.
      card = new MuiCard(1310720);
      card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
      card.addCard(frases, "Preset", pan_saved);
      if (pan_whitebalance2 != null)
         card.addCard(frases, "Color", new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));

      /*
       * Add the Capture panel and camera panel to the scrollpane.
       */

      swingSetLayout(new BorderLayout());
      // The outer title is the board name when there is no video object, else the configured model
      // name for its unit.
      swingAdd(BorderLayout.CENTER, new MuiBox1(vidobj == null ? pxlib.getBoardName() : pxlib.modelName(pxlib
         .getConfModel(vidobj.getUnitID()), true), card));
      swingAdd(BorderLayout.EAST, new MuiBox1(camtitle, pan_camctrl));

      pack();

      setDefaultLocation();
      setVisible(true);

      // With options bit 0x40 the hooks are not set here; setHooks, called later, runs showAndTell
      // first and then sets them.
      if ((options & 0x40) == 0)
         super.setHooks();
   }

   protected void setHooks() {
      // showAndTell runs only in the deferred case, which matches NOSHOWANDTELL having been passed
      // to the control panel at construction.
      if ((_options & 0x40) != 0)
         if (pan_camctrl instanceof PulnixTM1400Control)
            pan_camctrl.showAndTell();
      super.setHooks();
   }

   /**
    * Saves the control panel's camera state, the serial parameters, a clone of adjstate and the
    * white-balance parameters into this unit's keeper slots, then releases the panels.
    */
   public void dispose() {
      if (pan_camctrl != null) {
         try {
            // A state of another type raises ClassCastException, which is swallowed, so the keeper
            // keeps its earlier camera state.
            keeper.camstate[getUnitID()] = (PulnixTM1400State) pan_camctrl.getCameraState();
         } catch (ClassCastException cce) {}
         // Serial parameters are stored only when their class name matches the stored one. This
         // keeps the placeholder parameters, used when there is no video object, from replacing
         // real ones.
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
            keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
         // A clone is stored, so a later window that clones it again does not share this instance.
         keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM1400State) adjstate.clone();
      }
      if (pan_camctrl != null)
         pan_camctrl.dispose();
      if (pan_whitebalance2 != null)
         keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
      super.dispose();
   }

   public static int getAdjustPanelType() {
      return (TYPECAMERACUSTOM);
   }

   protected void snapExsyncParameters(RefString ret, Object args[]) {
      snapParameters(ret, args, box_trig, lst_shutterMode);
   }

   void getMuiInput(Object obj) {
      // Copies every widget value into adjstate before the superclass reads its own inputs.
      adjstate.bitpack = lst_bitpack.getTheVar().get();
      adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      adjstate.triginput = lst_triginput.getTheVar().get();
      adjstate.videomode = lst_videomode.getTheVar().get();
      adjstate.trigmode = dox_trigmode.getTheVar().get();
      // Both frame-rate widgets write the same field. obj names the widget that changed, so only
      // its value is taken. With obj null both are read and ni_trigerate's value is assigned last.
      if (obj == null || obj == ni_framerate)
         adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
      if (obj == null || obj == ni_trigerate)
         adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

      super.getMuiInput(obj);
   }

   void setMuiInput() {
      // The reverse of getMuiInput: pushes adjstate, and the camera's shutter mode, back into the
      // widgets.
      lst_bitpack.updateVar(adjstate.bitpack);
      ni_exposure.updateVar(adjstate.exposure);
      ni_framerate.updateVar(adjstate.framerate);
      ni_trigerate.updateVar(adjstate.framerate);
      lst_triginput.updateVar(adjstate.triginput);
      lst_videomode.updateVar(adjstate.videomode);
      dox_trigmode.updateVar(adjstate.trigmode);
      lst_shutterMode.updateVar(((PulnixTM1400State) camstate).shutterMode);

      super.setMuiInput();
   }

   void setConstraints(CameraState cstate, Kpxvidstate vidstate) {
      PulnixTM1400State camstate = (PulnixTM1400State) cstate;

      // Exposure limits are in milliseconds: counts × pixcistep × 1000. The floor is 2 counts,
      // which ratecalc also enforces on e. The ceiling is 65536 × 128 counts, the largest exsync
      // count after seven halvings. For example, with pixcistep = 1024 / 33333000 ≈ 30.72 µs the
      // floor is about 0.0614 ms.
      double bottomlconstraint = 2000 * adjstate.pixcistep;
      double topconstraint = Math.pow(2, 16) * Math.pow(2, 7) * 1 * 1000.0 * adjstate.pixcistep;
      double bottomconstraint = .005, topvconstraint = adjstate.maxframerate;

      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(bottomlconstraint, topconstraint));
      ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(bottomconstraint, topvconstraint));
      ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(bottomconstraint, topvconstraint));

      // Clamps the stored values as well, so the next ratecalc starts from values the widgets
      // accept.
      adjstate.exposure = Math.min(topconstraint, Math.max(bottomlconstraint, adjstate.exposure));
      adjstate.framerate = Math.min(topvconstraint, Math.max(bottomconstraint, adjstate.framerate));
   }

   void setMuiDisable(CameraState cstate, Kpxvidstate vidstate) {
      PulnixTM1400State camstate = (PulnixTM1400State) cstate;

      // Bit packing is always enabled. The trigger widgets need the serial channel open, or the
      // camera set offline.
      lst_bitpack.setActive(true, 0);

      lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

      // Records which widgets were active before, so a newly enabled trigger widget can bring its
      // card into view.
      boolean wasactive1 = lst_triginput.getActive(), wasactive2 = ni_framerate.getActive(), wasactive3 = ni_exposure
         .getActive(), wasactive4 = dox_trigmode.getActive(), wasactive5 = ni_trigerate.getActive();

      boolean active = pan_camctrl.isChannelOpenOrOffline();

      // Manual shutter (77) disables every trigger widget. The frame-rate field also requires no
      // external trigger (110) and Continuous (99), the only case where the grabber's period sets
      // the rate.
      lst_triginput.setActive(active && camstate.shutterMode != 77,
         0);
      ni_framerate.setActive(active && camstate.shutterMode != 77
         && adjstate.triginput == 110
         && adjstate.trigmode == 99,
         0);
      // Exposure can be edited only in Pulse Width (80) mode, where the grabber's exsync pulse
      // length sets the exposure.
      ni_exposure.setActive(active && camstate.shutterMode == 80, 0);
      dox_trigmode.setActive(active && camstate.shutterMode != 77, 0);
      lst_videomode.setActive(false, 0); // obscure
      // The retrigger period is used only for rising (43) or falling (45) edge triggers, and the
      // flip then shows it in place of the frame-rate field.
      ni_trigerate.setActive(adjstate.triginput == 43
         || adjstate.triginput == 45, 0);
      flp_framerate.setFlip(adjstate.triginput == 43
         || adjstate.triginput == 45 ? 116
         : 102);

      // Show the trigger card when any trigger widget has become active.
      if ((!wasactive1 && lst_triginput.getActive()) || (!wasactive2 && ni_framerate.getActive())
         || (!wasactive3 && ni_exposure.getActive()) || (!wasactive4 && dox_trigmode.getActive())
         || (!wasactive5 && ni_trigerate.getActive()))
         try {
            // The cards are assigned after setMuiDisable first runs in the constructor, so they
            // may still be null. An unknown card name throws IllegalArgumentException, which is
            // ignored.
            if (card != null && card0 != null) {
               card.setCard("Capt");
               card0.setCard("Trig");
            }
         } catch (IllegalArgumentException iae) {}
      super.setMuiDisable(cstate, vidstate);
   }

   void formatToCameraAndWidgets(CameraState cstate, Kpxvidstate vidstate) {
      PulnixTM1400State camstate = (PulnixTM1400State) cstate;

      // Packing is read back only for depths above 8 bits. Bit 0x1000 of pixmems is set in 4101
      // (0x1005) and clear in 2050 (0x802), the two values widgetsToCameraAndFormat writes.
      if (vidstate.vidformat.dat.pixbits[0][0][0] > 8)
         adjstate.bitpack = ((vidstate.vidformat.dat.pixmems[0] & 0x1000) != 0) ? 1 : 0;

      // Frame trigger mode:
      if ((vidstate.xcdxxformat.PRINC & 2) == 0)
         adjstate.trigmode = 115; // Single capture.
      else
         adjstate.trigmode = 99; // Continuous capture.

      // Video mode:
      if ((vidstate.xcdxxformat.PRINC & 8) == 0)
         adjstate.videomode = 97; // Asynchronous.
      else
         adjstate.videomode = 110; // Normal.

      // The integrating bit overrides the Normal/Asynchronous choice made just above.
      if ((vidstate.xcdxxformat.PRINC & 0x4000) != 0)
         adjstate.videomode = 105; // Integrating video.

      // Masking with 0xffff recovers counts above 32767 that were stored through a short cast,
      // e.g. a stored -1 reads back as 65535.
      int mlines1 = vidstate.xcdxxformat.exsync & 0xffff;
      int mlines2 = vidstate.xcdxxformat.prin & 0xffff;
      int log = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
      // Both counts are scaled by 2^log, undoing ratecalc's halving. For example, exsync 326, prin
      // 760 and log 0 at pixcistep ≈ 30.72 µs give etime ≈ 10.0 ms and a frame rate of 1 / (1086 ×
      // 30.72 µs) ≈ 30.
      double etime = mlines1 * adjstate.pixcistep * Math.pow(2, log);
      double ptime = mlines2 * adjstate.pixcistep * Math.pow(2, log);
      adjstate.framerate = 1 / (etime + ptime);

      // The default exposure is one camera clock period in milliseconds. A shutter speed from the
      // camera, or the exsync length in pulse-width or integrating mode, replaces it.
      adjstate.exposure = 1000.0 / adjstate.camclock;
      if ((camstate.shutterMode == 65 || camstate.shutterMode == 77)
         && shutterSpeed(camstate) != 0)
         adjstate.exposure = 1000.0 / shutterSpeed(camstate);
      if (camstate.shutterMode == 80)
         adjstate.exposure = etime * 1000.0;
      if ((vidstate.xcdxxformat.PRINC & 0x4000) != 0
         && shutterSpeed(camstate) == 0)
         adjstate.exposure = etime * 1000.0;

      // Uses PRINC bit 0 (external trigger), bit 1 (continuous/trigger) and bit 4 (falling edge).
      switch (vidstate.xcdxxformat.PRINC & 0x13) {
      case 0:
      case 16:
         adjstate.triginput = 98;
         adjstate.trigmode = 115;
         break;
      case 1:
      case 3:
         adjstate.triginput = 43; // External rising edge trigger.
         adjstate.trigmode = 115;
         break;
      case 17:
      case 19:
         adjstate.triginput = 45; // External falling edge trigger.
         adjstate.trigmode = 115;
         break;
      case 2:
      case 18:
         adjstate.triginput = 110; // No external trigger ...
         adjstate.trigmode = 99; // ... so frame rate is controlled.
         break;
      }

      // Runs last, so field periodicity is derived from the PRINC value just read.
      framemode(vidstate);
   }

   void cameraToFormatAndWidgets(CameraState cstate, Kpxvidstate vidstate) {
      PulnixTM1400State camstate = (PulnixTM1400State) cstate;

      // Each binning code sets the captured line count and a nominal maximum rate; other codes
      // leave both as they were.
      switch (camstate.binning) {
      case 257:
         vidstate.vidformat.yviddim[1] = 1040;
         adjstate.maxframerate = 30.0;
         break;
      case 258:
         vidstate.vidformat.yviddim[1] = 500;
         adjstate.maxframerate = 60.0;
         break;
      case 260:
         vidstate.vidformat.yviddim[1] = 250;
         adjstate.maxframerate = 90.0;
         break;
      default:
         break;
      }

      if (submodel == 1552 || submodel == 1551 || submodel == 1566
            || submodel == 1567) {
         // For these submodels the clock comes from the scan speed in MHz, and the maximum rate is
         // one frame per minimum line period. For example, scanSpeed 25 gives pixcistep = 1024 /
         // 25e6 = 40.96 µs, and binning 257 gives 1 / (1656 × 40.96 µs) ≈ 14.74.
         adjstate.camclock = camstate.scanSpeed * 1000000.0;
         adjstate.pixcistep = 1024.0 / adjstate.camclock;
         switch (camstate.binning) {
         case 257:
            adjstate.maxframerate = 1 / (1656.0 * adjstate.pixcistep);
            break;
         case 258:
            adjstate.maxframerate = 1 / (866.0 * adjstate.pixcistep);
            break;
         case 260:
            adjstate.maxframerate = 1 / (497.0 * adjstate.pixcistep);
            break;
         default:
            break;
         }
      } else {
         // Other submodels use a fixed clock, halved at scanSpeed 25. The maximum rate is halved
         // too, e.g. 30 becomes 15 for binning 257.
         adjstate.camclock = 33333000.0; // nominal
         if (camstate.scanSpeed == 25) {
            adjstate.camclock /= 2.0;
            adjstate.maxframerate /= 2.0;
         }
      }
      // Recomputes pixcistep for the fixed-clock branch, which does not set it. nominalframerate
      // keeps the maximum that ratecalc reports in manual-shutter mode.
      adjstate.nominalframerate = adjstate.maxframerate;
      adjstate.pixcistep = 1024.0 / adjstate.camclock;

      // Lowers the requested rate if a new binning or scan speed has reduced the maximum.
      adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);

      vidstate.xcdxxformat.EXSYNC |= 2;

      // Manual shutter means the camera times itself: Normal video, no external trigger, single
      // shot, and PRINC bits 0 and 1 cleared.
      if (camstate.shutterMode == 77) {
         adjstate.videomode = 110;
         vidstate.xcdxxformat.PRINC |= 8;
         adjstate.triginput = 110;
         adjstate.trigmode = 115;
         vidstate.xcdxxformat.PRINC &= ~3; // Disable ext. trig.
      }

      vidstate.xcdxxformat.PRINC |= 4;

      // Async and pulse-width shutters need the grabber to pulse each exposure, so Asynchronous
      // video is forced and bit 8 is cleared.
      if (camstate.shutterMode == 65
         || camstate.shutterMode == 80) {
         adjstate.videomode = 97;
         vidstate.xcdxxformat.PRINC &= ~8;
      }

      // Integrating mode is kept only while the camera reports no fixed shutter speed.
      if (adjstate.videomode == 105
         && shutterSpeed(camstate) != 0)
         adjstate.videomode = 110;

      if ((camstate.shutterMode == 65 || camstate.shutterMode == 77)
         && shutterSpeed(camstate) != 0)
         adjstate.exposure = 1000.0 / shutterSpeed(camstate);

      // Recomputes the counts from the updated clock and limits, then the field periodicity from
      // the final PRINC.
      ratecalc(cstate, vidstate);
      framemode(vidstate);
   }

   /* User -> cstate, vidstate. */
   void widgetsToCameraAndFormat(CameraState cstate, Kpxvidstate vidstate, Object src) {
      PulnixTM1400State camstate = (PulnixTM1400State) cstate;

      // PRINC and EXSYNC are rebuilt from zero on every call, so only the bits set below survive.
      vidstate.xcdxxformat.PRINC = 0;
      vidstate.xcdxxformat.EXSYNC = 0;

      if (vidstate.vidformat.dat.pixbits[0][0][0] > 8) {
         // Pixels above 8 bits take two bytes unpacked. With packing on a 10-bit camera, the
         // packed pixmems value and a dimension factor of 4 are used in its place.
         vidstate.vidformat.dat.pixmems[0] = 2050;
         vidstate.vidformat.xviddim[3] = vidstate.vidformat.xdatdim[3] = 2;
         if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && vidstate.vidformat.dat.pixbits[0][0][0] == 10) {
            vidstate.vidformat.dat.pixmems[0] = 4101;
            vidstate.vidformat.xviddim[3] = vidstate.vidformat.xdatdim[3] = 4;
         }
      }

      if (camstate.shutterMode == 77)
         vidstate.xcdxxformat.PRINC |= 8;

      vidstate.xcdxxformat.PRINC |= 4;

      vidstate.xcdxxformat.EXSYNC |= 2;
      vidstate.xcdxxformat.PRINC |= 0x40;
      if (submodel == 1552 || submodel == 1551 || submodel == 1566
            || submodel == 1567)
         vidstate.xcdxxformat.PRINC &= ~0x40;

      // src is the widget just changed. A trigger input other than None forces single shot, and
      // choosing Continuous forces the input to None, so the user's latest choice wins.
      if (src == lst_triginput && pxlib != null && adjstate.triginput != 110)
         adjstate.trigmode = 115; // ... since edge or snap trig enabled.

      if (src == dox_trigmode && pxlib != null && adjstate.trigmode == 99)
         adjstate.triginput = 110; // ... since continuous uses no ext. trig.

      if (adjstate.trigmode == 99)
         vidstate.xcdxxformat.PRINC |= 2;

      // Integrating sets both bit 8 and bit 0x4000, the pair formatToCameraAndWidgets reads back
      // as mode 105.
      if (adjstate.videomode == 105
         && shutterSpeed(camstate) != 0)
         adjstate.videomode = 110;
      if (adjstate.videomode == 105) {
         vidstate.xcdxxformat.PRINC |= 8;
         vidstate.xcdxxformat.PRINC |= 0x4000;
      }

      // After an exposure edit, the rate is reset to the maximum so ratecalc settles on the
      // fastest period that the new exposure and the minimum prin allow.
      if (src == ni_exposure)
         adjstate.framerate = adjstate.maxframerate;

      // ratecalc runs before the switch below because it reads triginput to force prin to 1; the
      // switch then sets the trigger bits.
      ratecalc(cstate, vidstate);

      switch (adjstate.triginput) {
      case 43: /* Positive edge trigger */
         // Edge triggers clear the continuous bit 1 that Continuous may have set, set external bit
         // 0, and choose the edge with bit 4.
         vidstate.xcdxxformat.PRINC &= ~2;
         vidstate.xcdxxformat.PRINC |= 1;
         vidstate.xcdxxformat.PRINC &= ~0x10;
         break;
      case 45: /* Negative edge trigger */
         vidstate.xcdxxformat.PRINC &= ~2;
         vidstate.xcdxxformat.PRINC |= 1;
         vidstate.xcdxxformat.PRINC |= 0x10;
         break;
      case 98: /* Snap button */
         vidstate.xcdxxformat.PRINC &= ~1;
         vidstate.xcdxxformat.PRINC &= ~2;
         break;
      case 110: /* No external trigger */
         vidstate.xcdxxformat.PRINC &= ~1;
         break;
      default:
         break;
      }

      framemode(vidstate);
   }

   /**
    * Exposure and period are expressed in units of pixcistep. For example, 10 ms at 30 fps with
    * pixcistep ≈ 30.72 µs gives e ≈ 325.5 and p = 1085.1 − 325.5 ≈ 759.6, above the floor of 255.
    * The rate recomputes to 30, and exsync/prin become 326/760.
    */
   private void ratecalc(CameraState cstate, Kpxvidstate vidstate) { /* Recalc exsync, prin. */
      PulnixTM1400State camstate = (PulnixTM1400State) cstate;

      vidstate.xcdxxformat.prin = vidstate.xcdxxformat.exsync = 0;

      double e = 1, p = 1;
      int log = 0;

      // Under manual shutter the camera times itself, so e and p stay at 1 and are then raised to
      // the floors of 2 and 1.
      if (camstate.shutterMode != 77) {
         double etime = adjstate.exposure / 1000.0;
         double ptime = adjstate.pixcistep;
         // Rounds up to a whole number of clock periods, at least one. For example, with camclock
         // 25e6 the quantum is 40 ns.
         if (adjstate.videomode == 105) { /*
                                           * Round integrating exposure up to a
                                           * whole number of camera clock
                                           * periods.
                                           */
            double quantum = 1.0 / adjstate.camclock;
            etime = Math.ceil(etime / quantum) * quantum;
            if (etime < quantum)
               etime = quantum;
         }

         etime = Math.max(etime, 0.0);
         e = etime / adjstate.pixcistep;
         p = 1.0 / (adjstate.pixcistep * adjstate.framerate) - etime / adjstate.pixcistep;

         // The period floor is a minimum count: 255 by default, the binning's line period for
         // these submodels, or 1 for async shutter on them.
         double plim = 255;
         if (submodel == 1552 || submodel == 1551 || submodel == 1566
               || submodel == 1567) {
            switch (camstate.binning) {
            case 257:
               plim = 1656.0;
               break;
            case 258:
               plim = 866.0;
               break;
            case 260:
               plim = 497.0;
               break;
            default:
               break;
            }
            if (camstate.shutterMode == 65)
               plim = 1;
         }
         p = Math.max(p, plim);
         if (camstate.shutterMode == 65)
            e = Math.max(e, 2);

         // The rate is recomputed from the clamped counts before halving, so it reflects any
         // raised floor.
         adjstate.framerate = 1.0 / ((e + p) * adjstate.pixcistep);
         // Halve both counts until they fit the 16 bit registers.
         while (log < 7
            && (((int) e > 65535) || ((int) p > 65535))) {
            e /= 2;
            p /= 2;
            log++;
         }

         e = Math.min(e, 65535);
         p = Math.min(p, 65535);
      }

      // Any external or snap trigger uses a period of 1 count, since the trigger and not prin
      // starts each frame.
      if (adjstate.triginput != 110)
         p = 1;
      p = Math.max(1, p);
      e = Math.max(2, e);
      vidstate.xcdxxformat.exsync = (short) (IntX.round(e));
      vidstate.xcdxxformat.prin = (short) (IntX.round(p));
      // Writes log into the 3-bit field at 0x380, which formatToCameraAndWidgets reads back.
      vidstate.xcdxxformat.PRINC &= ~0x380;
      vidstate.xcdxxformat.PRINC |= log << 7;
      if (camstate.shutterMode == 77)
         adjstate.framerate = adjstate.nominalframerate;

      // The final rate is stored as a ratio, using the 1073741824 (2^30) argument.
      vidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
   }

   /**
    * Returns the camera's async or manual shutter setting for the current scan speed, or 0 in any
    * other mode. Callers turn it into milliseconds as 1000.0 / speed, e.g. 500 gives 2 ms.
    */
   private int shutterSpeed(PulnixTM1400State settings) {
      if (settings.shutterMode == 65)
         return (settings.scanSpeed == 25 ? settings.AShutter : settings.AShutterFast);

      if (settings.shutterMode == 77)
         return (settings.scanSpeed == 25 ? settings.MShutter : settings.MShutterFast);

      return (0);
   }

   /**
    * External trigger with neither continuous nor bit 8 gives 2, continuous without bit 8 gives 1,
    * and anything else gives 4. Bit 8 then overrides the result with 1.
    */
   private void framemode(Kpxvidstate vidstate) {
      if ((vidstate.xcdxxformat.PRINC & 1) != 0
         && (vidstate.xcdxxformat.PRINC & 2) == 0 &&
         (vidstate.xcdxxformat.PRINC & 8) == 0)
         vidstate.vidformat.is.fieldperiodicity = 2;
      else if ((vidstate.xcdxxformat.PRINC & 2) != 0
         && (vidstate.xcdxxformat.PRINC & 8) == 0)
         vidstate.vidformat.is.fieldperiodicity = 1;
      else
         vidstate.vidformat.is.fieldperiodicity = 4;

      if ((vidstate.xcdxxformat.PRINC & 8) != 0)
         vidstate.vidformat.is.fieldperiodicity = 1;
   }

   public void muiAction(Object obj, Object arg, Object arg2) {
      // A shutter-mode change goes to the camera panel, which sends it to the camera. The early
      // return skips this panel's own input handling.
      if (obj == lst_shutterMode) { /*
                                     * Forward to the camera control panel's
                                     * own shutter mode widget.
                                     */
         pan_camctrl.lst_shutterMode.updateVar(((Integer) lst_shutterMode.getTheVar().get()).intValue());
         pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null, null);
         return;
      }

      // Only input widgets carry values. obj is passed on so getMuiInput can tell which frame-rate
      // widget changed.
      if (obj instanceof MuiInput)
         getMuiInput(obj);
      super.muiAction1(obj, arg);
   }

   /**
    * Supplies the preset color modes for the color submodels.
    */
   class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
      public WhiteBalance2Panel(CameraControlPanel pan_camctrl_, Kpxlib pxlib, VideoImageObj vidobj,
         ImageVorkerVideo video, PIXCIDXXWhiteBalanceParms wbparms, int options) {
         super(pan_camctrl_, pxlib, vidobj, video, wbparms, options | 0);
      }

      protected String nameOfStdFilter() {
         return (null);
      }

      protected boolean enumModeParms(int entry, PIXCIDXXWhiteBalanceParms.WBC wbc) {
         // indexToTriplet packs three byte fields. For example, 0x010002 gives L = 1, T = 0 and Q
         // = 2; -1 ends the list.
         if (indexToTriplet(entry) == -1)
            return (false);

         int L = ((indexToTriplet(entry) >> 16) & 0xff);
         int T = ((indexToTriplet(entry) >> 8) & 0xff);
         int Q = ((indexToTriplet(entry) >> 0) & 0xff);

         wbc.vidimage = new Kpxvidimage();

         // Options bit 0x200 leaves bp.arg[0] at the value the new Kpxvidimage gives it. Otherwise
         // Q picks it, and a Q above 4 leaves it the same way.
         if ((options & 0x200) == 0)
            switch (Q) {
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
               break;
            }

         // Case numbers combine L and T. Pairs that are not listed fall to default, which has no
         // white balance and no color correction.
         switch (L * _ncqmodes() + T) {
         default:
            wbc.vidimage.cs.mode = 0;
            wbc.vidimage.cs.order = 1;
            wbc.vidimage.wb.mode = 0;
            wbc.vidimage.wb.gamma[0][0] = 1000;
            wbc.saturation = 100;
            break;

         case 2:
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

         case 3:
            wbc.vidimage.wb.brightreference[0][0] = 222;
            wbc.vidimage.wb.brightreference[0][1] = 505;
            wbc.vidimage.wb.brightreference[0][2] = 531;
            wbc.vidimage.wb.brighttarget[0][0] = 531;
            wbc.vidimage.wb.darkreference[0][0] = 0;
            wbc.vidimage.wb.gamma[0][0] = 1000;
            setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
            wbc.saturation = 110;
            wbc.vidimage.cs.mode = 1;
            wbc.vidimage.cs.order = 1;
            wbc.vidimage.wb.mode = 3;
            break;

         case 4:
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

         case 5:
            wbc.vidimage.wb.brightreference[0][0] = 496;
            wbc.vidimage.wb.brightreference[0][1] = 818;
            wbc.vidimage.wb.brightreference[0][2] = 450;
            wbc.vidimage.wb.brighttarget[0][0] = 818;
            wbc.vidimage.wb.gamma[0][0] = 1000;
            setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
            wbc.saturation = 110;
            wbc.vidimage.cs.mode = 1;
            wbc.vidimage.cs.order = 1;
            wbc.vidimage.wb.mode = 3;
            break;

         case 6:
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

         case 7:
            wbc.vidimage.wb.brightreference[0][0] = 1005;
            wbc.vidimage.wb.brightreference[0][1] = 967;
            wbc.vidimage.wb.brightreference[0][2] = 425;
            wbc.vidimage.wb.brighttarget[0][0] = 1006;
            wbc.vidimage.wb.darkreference[0][0] = 0;
            wbc.vidimage.wb.gamma[0][0] = 1000;
            setSaturationAndBrightness(wbc.csintorgb, 1.1, 1.0);
            wbc.saturation = 110;
            wbc.vidimage.cs.mode = 1;
            wbc.vidimage.cs.order = 1;
            wbc.vidimage.wb.mode = 3;
            break;
         }

         // The correction matrix is the identity unless color correction is on at saturation 100.
         // Cases with saturation 110 also get the identity here.
         if (wbc.vidimage.cs.mode == 0)
            setIdentity(wbc.ccintorgb);
         else if (wbc.saturation == 100)
            LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
         else
            setIdentity(wbc.ccintorgb);

         // Each row a gets its three components from row 0's first entry, except brightreference,
         // which copies row 0's three separate components.
         for (int a = 0; a < 2; a++) { /*
                                        * Replicate the first entry across all
                                        * components.
                                        */
            wbc.vidimage.wb.gamma[a][2] = wbc.vidimage.wb.gamma[a][1] = wbc.vidimage.wb.gamma[a][0] = wbc.vidimage.wb.gamma[0][0];
            wbc.vidimage.wb.darkreference[a][2] = wbc.vidimage.wb.darkreference[a][1] = wbc.vidimage.wb.darkreference[a][0] = wbc.vidimage.wb.darkreference[0][0];
            wbc.vidimage.wb.brighttarget[a][2] = wbc.vidimage.wb.brighttarget[a][1] = wbc.vidimage.wb.brighttarget[a][0] = wbc.vidimage.wb.brighttarget[0][0];
            wbc.vidimage.wb.brightreference[a][0] = wbc.vidimage.wb.brightreference[0][0];
            wbc.vidimage.wb.brightreference[a][1] = wbc.vidimage.wb.brightreference[0][1];
            wbc.vidimage.wb.brightreference[a][2] = wbc.vidimage.wb.brightreference[0][2];
         }

         return (true);
      }
   }
}
