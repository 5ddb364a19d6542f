/*
 * Builds and runs a capture-adjustment window that pairs a serial camera-control panel with
 * frame-grabber trigger, exposure, rate and resolution widgets. The constructor restores per-unit
 * camera, adjustment, serial and white-balance state from the shared keeper and lays out the
 * widgets in nested cards; dispose writes that state back. Widget edits reach muiAction,
 * getMuiInput copies them into adjstate, and widgetsToCameraAndFormat turns adjstate into grabber
 * format fields. formatToCameraAndWidgets and cameraToFormatAndWidgets convert in the other
 * directions, with ratecalc encoding exposure and period counts and framemode setting field
 * periodicity. exportCameraToFormat and downloadFormatToCamera move the camera's serial command
 * stream into and out of the format's camera-control block.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Passes itself as the owner of each input widget it creates and handles their events in
 * muiAction. Per-unit state shared between instances lives in the static keeper and is indexed by
 * getUnitID().
 */
class PIXCIDXXSentechSTCCL33Adjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
   /**
    * Saved state shared across instances of this panel: the camstate, adjstate, camlinkparm and
    * wbparm arrays are read in the constructor and written back in dispose.
    */
   final PIXCIDXXSentechSTCCL33Parms keeper = PIXCIDXXSentechSTCCL33Parms.keeper;

   /**
    * Exposure-pulse duration, read into adjstate.integration by getMuiInput.
    */
   MuiNumInput ni_integrationtime;
   /**
    * Periodic-pulse rate. Both this input and ni_trigerate edit adjstate.framerate, and
    * flp_framerate shows only one of them at a time.
    */
   MuiNumInput ni_framerate;
   /**
    * Minimum retrigger period, shown in place of ni_framerate when the trigger input is a rising
    * or falling edge.
    */
   MuiNumInput ni_trigerate;
   /**
    * Trigger source with None=110, Rising Edge=43, Falling Edge=45 and Snap Button=98.
    * widgetsToCameraAndFormat turns these values into PRINC bits.
    */
   MuiListInput lst_triginput;
   /**
    * Standard button row. Its 512 action opens the frame-rate tip dialog in muiAction.
    */
   MuiStdBtn btn_std;
   /**
    * Open tip dialog, or null. It is read and written only inside synchronized(this) in muiAction.
    */
   MuiDialog dlg_tip;
   Frase mesgTip;

   /**
    * Normal Mode=110 (free run) or Control Mode=99 (grabber-controlled trigger). The value lands
    * in adjstate.normal, which most of the conversion code branches on.
    */
   MuiListInput lst_normalmode;
   /**
    * Edits the camera state's functionmode, not adjstate. muiAction forwards every change to the
    * control panel's own function-mode list.
    */
   MuiListInput lst_functionmode;

   /**
    * Single Shot=115 or Continuous=99, stored in adjstate.trigmode.
    */
   MuiDoxInput dox_trigmode;

   MuiFlip flp_framerate;
   /**
    * Submodel id. It selects the timing constants, whether color widgets exist, which mode list is
    * shown and whether the note card appears.
    */
   int submodel;
   int model;

   /**
    * Grabber-side adjustment values. The constructor also assigns this object to captadjparms, so
    * this class and its base edit the same instance.
    */
   PIXCIDXXSentechSTCCL33State adjstate = null;

   /**
    * The same object as the inherited camctrl, kept with its concrete type to reach its mode list,
    * AOI height input and upload methods.
    */
   SentechSTCCL33Control pan_camctrl;
   /**
    * Outer card (Capt, optional Clr, Preset) and nested capture card (optional note, Buf, Res,
    * Trig). setMuiDisable switches both of them by name.
    */
   MuiCard card;
   MuiCard card0;
   String camtitle;
   /**
    * Kept as a field so snapExsyncParameters can snapshot the widgets inside it.
    */
   MuiBoxN box_trig;

   /**
    * Option bits used here: 1 discards saved camera and adjustment state, 4 discards saved serial
    * parms, 2 hides the note card, and 0x40 picks NOSHOWANDTELL and skips hook setup in the
    * constructor.
    */
   public
   PIXCIDXXSentechSTCCL33Adjust(
      MuiFrame parent,
      Kpxlib pxlib,
      VideoImageObj vidimgobj,
      ImageVorkerVideo imagevorker,
      int options,
      int modelid,
      int submodelid,
      String camtitle
   ) {
      // The base constructor runs first, so the inherited fields used below, such as box_bufs,
      // box_live, pan_saved, btn_aoiall and btn_aoisub, are reached after it.
      super(parent, pxlib, vidimgobj, imagevorker, true, options);

      this.submodel = submodelid;
      this.model = modelid;

      this.camtitle = camtitle;

      // A fresh camera state is made when option bit 1 is set or nothing was saved for this unit.
      // Either way keeper.camstate is non-null by the time it is cloned below.
      if (   ((options & 1) != 0)
          || (keeper.camstate[getUnitID()] == null))
         keeper.camstate[getUnitID()] = (new SentechSTCCL33State(cameraName(submodelid)));

      // Saved adjustment state is cloned, not shared, so edits stay local until dispose copies
      // them back. Otherwise a default state is created.
      if (   ((options & 1) == 0)
          && (keeper.adjstate[getUnitID()] != null))
         this.captadjparms = this.adjstate = ((PIXCIDXXSentechSTCCL33State)keeper.adjstate[getUnitID()].clone());
      else
         this.captadjparms = this.adjstate = new PIXCIDXXSentechSTCCL33State();

      // Options bit 2, or the absence of saved serial parms, creates new ones. Otherwise the saved
      // channel is reopened, unless no video object exists or the camera's ctrlmode is OFFLINE.
      if (   ((options & 4) == 0)
          && (keeper.camlinkparm[getUnitID()] != null)
      ) {
         if (   (vidimgobj != null)
             && (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
         )
            keeper.camlinkparm[getUnitID()].open = 1;
      } else
         keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms((vidimgobj != null));

      // The window works on a clone of the saved camera state. dispose later stores the control
      // panel's state into the keeper.
      this.camstate = (SentechSTCCL33State)keeper.camstate[getUnitID()].clone();

      MoiFrases mui = (new MoiFrases(getClass()));

      // Text shown by the tip dialog that btn_std's 512 action opens.
      mesgTip = mui.ftext("The camera manufacturer has not yet specified allowable "
                         +"or suggested limits for the Controlled Frame Rate.  "
                         +"Image quality will be affected if the Controlled "
                         +"Frame Rate is too large.  Reduce the Controlled "
                         +"Frame Rate as needed for acceptable image quality.");

      // Without a video object the control panel gets null serial parms and a null serial control,
      // so no serial channel to a unit is made. Option 0x40 passes NOSHOWANDTELL.
      this.camctrl = this.pan_camctrl = (new SentechSTCCL33Control(
         this, (SentechSTCCL33State)this.camstate, 
         (vidimgobj == null)
         ? nullPxlibCameraLinkSerialControlParms()
         : keeper.camlinkparm[getUnitID()],
         camtitle, cameraName(submodelid),
         (vidimgobj == null)
         ? nullPxlibCameraLinkSerialControl()
         : (new KxclibCamLinkSerialControl(pxlib, getUnitID())),
         ((options & 0x40) != 0)
         ? CameraControlPanel.NOSHOWANDTELL
         : 0));

      // Seeded from the camera state, not adjstate. Its two items reuse values 110 and 99.
      lst_functionmode = new MuiListInput(
         this, (new RefIntVar(((SentechSTCCL33State)this.camstate).functionmode)),
         mui, "Camera Function Mode", MuiStyle.intWidth, true,
         32);
      lst_functionmode.addItem(mui, "Continuous",
         110);
      lst_functionmode.addItem(mui, "Trigger",
         99);
      lst_functionmode.fixVar();
      lst_functionmode.setTip(
         mui,
         "Camera's operating mode; a duplicate of the Shutter Mode control "
        +"for convenience. See the Sentech camera's manual for more information.");

      // Seeded from adjstate.normal. setMuiDisable enables most other trigger controls only when
      // this holds 99.
      lst_normalmode = new MuiListInput(
         this, (new RefIntVar(this.adjstate.normal)),
         mui, "Camera Trigger Mode", MuiStyle.intWidth, true,
         32);
      lst_normalmode.addItem(mui, "Normal Mode",
         110);
      lst_normalmode.addItem(mui, "Control Mode",
         99);
      lst_normalmode.fixVar();
      lst_normalmode.setTip(
         mui,
         "Whether the camera is to be operated in normal free-run "
        +"mode, or in controlled trigger mode.");

      // Seeded from adjstate.trigmode. widgetsToCameraAndFormat keeps it consistent with the
      // trigger input.
      dox_trigmode = new MuiDoxInput(
         this, (new RefIntVar(this.adjstate.trigmode)),
         -1, true,
         131072);
      dox_trigmode.addItem(mui, "Single Shot",
         115, true);
      dox_trigmode.addItem(mui, "Continuous",
         99, true);
      dox_trigmode.fixVar();
      dox_trigmode.setTip(
         mui,
         "In camera modes where initiation of each exposure is "
        +"controlled externally (to the camera), whether the frame grabber is to "
        +"continuously generate periodic exposure pulses.");

      // Seeded from adjstate.triginput. Its value decides which PRINC trigger bits
      // widgetsToCameraAndFormat sets.
      lst_triginput = new MuiListInput(
         this, (new RefIntVar(this.adjstate.triginput)),
         mui, "Trigger Input", MuiStyle.intWidth, true,
         32);
      lst_triginput.addItem(mui, "None",
         110);
      lst_triginput.addItem(mui, "Rising Edge",
         43);
      lst_triginput.addItem(mui, "Falling Edge",
         45);
      lst_triginput.addItem(mui, "Snap Button", "Button",
         98);
      lst_triginput.fixVar();
      lst_triginput.setTip(
         mui,
         "In camera modes where initiation of each exposure is "
        +"controlled externally (to the camera), how each single exposure is "
        +"to be triggered: None (for use with Continuous), the rising edge of "
        +"an external trigger, the falling edge of an external trigger, "
        +"or by clicking Snap.");

      // Initial range runs from one pixcistep to 65536*128 pixcistep, matching a 16-bit count with
      // up to seven halvings in ratecalc. setMuiConstraints later replaces it with
      // pixcistep..maxintegraion.
      ni_integrationtime = new MuiNumInput(
         this, mui, "Controlled Integration", null,
         (new RefDblVar(this.adjstate.integration)),
         (new MoiConstraintDblTime(this.adjstate.pixcistep,
            65536.0 * 128.0 * this.adjstate.pixcistep)),
         (new MoiStrDblTime(
            102, 3,
            MuiStyle.intWidth, 15,
            4, 4)),
            (new MoiIncDecDbl(1.0)),
         MuiStyle.intWidth, -1069481952);
      ni_integrationtime.setTip(
         mui,
         "In camera modes where the duration of each exposure is "
        +"controlled externally (to the camera) and by the frame grabber, the "
        +"duration of the exposure pulses.");

      // Initial range; setMuiConstraints later narrows it to 0.005..maxframerate.
      ni_framerate = new MuiNumInput(
         this, mui, "Controlled Frame Rate", null,
         (new RefDblVar(this.adjstate.framerate)),
         (new MoiConstraintDblFreq(
            0.002012072434607646,
            this.adjstate.maxframerate)),
         (new MoiStrDblFreq(
            102, 3,
            MuiStyle.intWidth, 786438,
            262144, 262144)),
            (new MoiIncDecDbl(1.0, 1.0,
               5,
               4)),
         MuiStyle.intWidth, -1069481952);
      ni_framerate.setTip(
         mui,
         "In camera modes where the initiation of each exposure is "
        +"controlled externally (to the camera) and where the frame grabber "
        +"is generating periodic exposure pulses, the period, or rate, of the "
        +"exposure pulses.");

      // Starts from the same adjstate.framerate as ni_framerate. getMuiInput copies whichever of
      // the two was edited back into that field.
      ni_trigerate = new MuiNumInput(
         this, mui, "Min. Retrigger Period", null,
         (new RefDblVar(this.adjstate.framerate)),
         (new MoiConstraintDblFreq(
            0.002012072434607646,
            this.adjstate.maxframerate)),
         (new MoiStrDblFreq(
            102, 3,
            MuiStyle.intWidth, 786528,
            32, 262144)),
            (new MoiIncDecDbl(0.01)),
         MuiStyle.intWidth, -1069481952);
      ni_trigerate.setTip(
         mui,
         "The minimum period after application of one trigger during "
        +"which any additional triggers to the frame grabber are ignored.");

      btn_std = (new MuiStdBtn(this, 512, 64));

      // Flip keys 102 and 116 select ni_framerate and ni_trigerate. setMuiDisable chooses between
      // them.
      flp_framerate = (new MuiFlip());
      flp_framerate.addFlip(102, ni_framerate);
      flp_framerate.addFlip(116, ni_trigerate);

      // Only submodels 11020, 11024 and 11026 build the white-balance panel and the Bayer sharpen
      // and algorithm widgets. The null checks further down let the other submodels go without
      // them.
      if (   (submodelid == 11020)
          || (submodelid == 11026)
          || (submodelid == 11024)
      ) {
         pan_whitebalance2 = (new WhiteBalancePanel(
            null, pxlib, vidimgobj, imagevorker,
            keeper.wbparm[getUnitID()], 513));
         addBayerSharpenWidget(mui);
         addBayerAlgWidget(mui);
      }

      // With src null both rate inputs are read into adjstate, and only then are widget enable
      // states set from it.
      getMuiInput(null);
      setMuiDisable(this.camstate);

      this.box_trig = (new MuiBoxN(
         mui, "Trigger", (new GridBagLayout()),
            3407872));
      // Submodels 11025 and 11026 show the function-mode list in the trigger box; the others show
      // the trigger-mode list instead.
      if ((submodelid == 11026)
       || (submodelid == 11025)) {
         AwtX.gridBagAdd(
            box_trig, 0, -1, 1, 2,
            GridBagConstraints.EAST,
            lst_functionmode);
      } else {
         AwtX.gridBagAdd(
            box_trig, 1, -1, 2, 1,
            GridBagConstraints.EAST,
            lst_normalmode);
      }
      AwtX.gridBagAdd(
         box_trig, 1, -1, 2, 1,
         GridBagConstraints.EAST,
         ni_integrationtime);
      AwtX.gridBagAdd(
         box_trig, 1, -1, 1, 1,
         GridBagConstraints.EAST,
         flp_framerate);
      AwtX.gridBagAdd(
         box_trig, 1, -1, 2, 1,
         GridBagConstraints.EAST,
         lst_triginput);
      AwtX.gridBagAdd(
         box_trig, 1, -1, 2, 1,
         GridBagConstraints.EAST,
         dox_trigmode,
         MuiStyle.getScaledVerticalInsets(50));
      // The button row sits at the box's bottom-left, below the trigger controls.
      AwtX.gridBagAdd(
         box_trig, 0, 2, 1, 1,
         GridBagConstraints.SOUTHWEST,
         btn_std);

      MuiBoxN box_resolution = (new MuiBoxN(
         mui, "Resolution", (new GridBagLayout()),
         3407872));
      // The sharpen and Bayer widgets exist only for the color submodels picked above.
      if (this.ni_sharpen != null)
         AwtX.gridBagAdd(
            box_resolution, 0, -1, 1, 1,
            GridBagConstraints.EAST,
            ni_sharpen);
      if (this.lst_bayeralg != null)
         AwtX.gridBagAdd(
            box_resolution, 0, -1, 1, 1,
            GridBagConstraints.EAST,
            lst_bayeralg);
      AwtX.gridBagAdd(
         box_resolution, 0, -1, 1, 1,
         GridBagConstraints.EAST,
          GridBagConstraints.HORIZONTAL, btn_aoiall,
          MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(
         box_resolution, 0, -1, 1, 1,
         GridBagConstraints.EAST,
          GridBagConstraints.HORIZONTAL, btn_aoisub);

      // The note box holds the preliminary warning. It is added as a card below only for submodels
      // 11025 and 11026 when option bit 2 is clear.
      MuiBoxN box_note = (new MuiBoxN(
         mui, "Note", (new GridBagLayout()),
         3407872));
      addPreliminaryWarning(box_note);

      // Cards are added in order: note (when shown), Buf, Res, Trig. setMuiDisable later selects
      // "Trig" by that name.
      this.card0 = (new MuiCard(393216));
      if (   (   (submodelid == 11026)
              || (submodelid == 11025))
          && (options & 2) == 0)
         this.card0.addCard(mui, "!!", "Capt !!", box_note);
      this.card0.addCard(mui, "Buf", "Capt Buf", this.box_bufs);
      this.card0.addCard(mui, "Res", "Capt Res", box_resolution);
      this.card0.addCard(mui, "Trig", "Capt Trig", box_trig);

      // The Capt card holds the capture cards plus the live box. Clr is added only when a
      // white-balance panel exists, and Preset always.
      this.card = (new MuiCard(1310720));
      this.card.addCard(
         mui, "Capt",
         (new MuiBox1(
            mui, "Capture",
            (new MuiBorderPanel(
               null, null,
               this.card0,
               null, this.box_live)))));
      if (this.pan_whitebalance2 != null)
         this.card.addCard(
            mui, "Clr", "Color",
            (new MuiBox1(
               mui, "Color & White Balance",
               this.pan_whitebalance2)));
      this.card.addCard(mui, "Preset", this.pan_saved);

      // The camera control sits on the east side. The cards sit in the centre under the board
      // name, or under the configured model name when a video object exists.
      this.swingSetLayout(new BorderLayout());
      this.swingAdd("East", (new MuiBox1(camtitle, this.pan_camctrl)));
      this.swingAdd("Center",
         (new MuiBox1((
            (vidimgobj == null)
               ? pxlib.getBoardName()
               : pxlib.modelName(
                   pxlib.getConfModel(vidimgobj.getUnitID()),
                   true)),
            this.card)));
      this.pack();
      this.setDefaultLocation();
      this.setVisible(true);

      // Calls the base setup directly. With 0x40 clear that is equivalent to the override below,
      // and with 0x40 set hook setup is left to a later call.
      if ((options & 0x40) == 0) {
         super.setHooks();
      }

      return;
   }

   /**
    * Runs the control panel's show-and-tell only when option 0x40 was given, then the base hook
    * setup.
    */
   protected void
   setHooks() {
      if (   ((this._options & 0x40) != 0)
          && (this.pan_camctrl instanceof SentechSTCCL33Control)) {
         this.pan_camctrl.showAndTell();
      }
      super.setHooks();
   }

   /**
    * State is read from the live control panel before it is disposed. The camera state, serial
    * parms, a clone of adjstate and the white-balance parms are all saved for the next window on
    * this unit.
    */
   public void
   dispose() {
      if (this.pan_camctrl != null) {
         try {
            // A camera state of another type is ignored, leaving the keeper's earlier state in
            // place.
            keeper.camstate[getUnitID()] = (SentechSTCCL33State)this.pan_camctrl.getCameraState();
         } catch (ClassCastException ex) {
         }
         // Serial parms are stored back only when their class name equals that of the saved parms,
         // which also keeps the cast below from failing.
         if (this.pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
            keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)this.pan_camctrl.getRS232Parms();
         keeper.adjstate[getUnitID()] = (PIXCIDXXSentechSTCCL33State)this.adjstate.clone();
      }

      if (this.pan_camctrl != null)
         this.pan_camctrl.dispose();
      if (this.pan_whitebalance2 != null)
         keeper.wbparm[getUnitID()] = this.pan_whitebalance2.getParmsCopy();
      super.dispose();
   }

   public static int
   getAdjustPanelType() {
      return TYPECAMERACUSTOM;
   }

   /**
    * Hands the trigger box and the two mode lists to the base snapParameters.
    */
   protected void
   snapExsyncParameters(
      RefString name,
      Object parms[]
   ) {
      final Component save[] = {
         this.lst_functionmode,
         this.lst_normalmode
      };
      this.snapParameters(name, parms, this.box_trig, save);
      return;
   }

   /**
    * src is the widget that changed, or null to read every control.
    */
   void
   getMuiInput(Object src) {
      /* Get the controls that are common to continuous and single frame.
       */
      this.adjstate.normal = this.lst_normalmode.getTheVar().get();
      this.adjstate.integration = ((RefDbl)this.ni_integrationtime.getTheVar()).get();
      this.adjstate.triginput = this.lst_triginput.getTheVar().get();
      this.adjstate.trigmode = this.dox_trigmode.getTheVar().get();

      // Both rate inputs write adjstate.framerate. With src null ni_trigerate is read last and its
      // value wins; otherwise only the edited input is copied, so the hidden one cannot overwrite
      // the edit.
      if ((src == null) || (src == this.ni_framerate))
         this.adjstate.framerate = ((RefDbl)this.ni_framerate.getTheVar()).get();
      if ((src == null) || (src == this.ni_trigerate))
         this.adjstate.framerate = ((RefDbl)this.ni_trigerate.getTheVar()).get();

      // The base class reads its own widgets after these fields are set.
      super.getMuiInput(src);

      return;

   }

   /**
    * Both rate inputs receive the same framerate, so the hidden one stays in step when the flip
    * changes.
    */
   void
   setMuiInput() {
      /* Set the controls that are common to continuous and single frame.
       */

      this.lst_functionmode.updateVar(((SentechSTCCL33State)this.camstate).functionmode);
      this.lst_normalmode.updateVar(this.adjstate.normal);
      this.ni_integrationtime.updateVar(this.adjstate.integration);
      this.ni_framerate.updateVar(this.adjstate.framerate);
      this.ni_trigerate.updateVar(this.adjstate.framerate);
      this.lst_triginput.updateVar(this.adjstate.triginput);
      this.dox_trigmode.updateVar(this.adjstate.trigmode);

      super.setMuiInput();

      return;
   }

   /**
    * Enable rules: most trigger widgets depend on Control Mode, the rate input also needs
    * Continuous with no trigger input, and the retrigger input needs an edge trigger.
    */
   void
   setMuiDisable(CameraState camstate, Kpxvidstate format) {
      SentechSTCCL33State x = (SentechSTCCL33State)camstate;
      // Function mode is editable only while the control panel's channel is open or offline.
      this.lst_functionmode.setActive(this.pan_camctrl.isChannelOpenOrOffline(), 0);
      // Records the current active flags so that a control becoming newly active can bring the
      // trigger card forward.
      boolean sens1 = this.ni_integrationtime.getActive();
      boolean sens2 = this.ni_framerate.getActive();
      boolean sens3 = this.lst_triginput.getActive();
      boolean sens4 = this.dox_trigmode.getActive();
      boolean sens5 = this.lst_normalmode.getActive();
      boolean sens6 = this.ni_trigerate.getActive();
      this.lst_normalmode.setActive(true, 0);
      // Integration is editable only in Control Mode and when the camera state's trigmode is 112.
      this.ni_integrationtime.setActive(
         this.adjstate.normal == 99
         && x.trigmode == 112,
         0);
      // Rate is editable only in Control Mode with Continuous (99) and trigger input None (110),
      // the one case where the grabber makes periodic pulses.
      this.ni_framerate.setActive(
         this.adjstate.normal == 99
         && this.adjstate.trigmode == 99
         && this.adjstate.triginput == 110,
         0);
      this.lst_triginput.setActive(
         this.adjstate.normal == 99,
         0);
      this.dox_trigmode.setActive(
         this.adjstate.normal == 99,
         0);
      // Active for Rising (43) or Falling (45) Edge, whatever the mode. For example, picking 43
      // enables it and flips the display to it.
      this.ni_trigerate.setActive(
         ((this.adjstate.triginput == 43)
          || (this.adjstate.triginput == 45)),
         0);
      // Shows the retrigger input (key 116) for edge triggers and the rate input (key 102)
      // otherwise.
      this.flp_framerate.setFlip(
         ((this.adjstate.triginput == 43)
          || (this.adjstate.triginput == 45))
          ? 116
          : 102);
      // Bring the trigger card forward when any trigger control became active.
      if (   (   !sens1 && this.ni_integrationtime.getActive())
          || (   !sens2 && this.ni_framerate.getActive())
          || (   !sens3 && this.lst_triginput.getActive())
          || (   !sens4 && this.dox_trigmode.getActive())
          || (   !sens5 && this.lst_normalmode.getActive())
          || (   !sens6 && this.ni_trigerate.getActive())
            ) {
         // An IllegalArgumentException from setCard is swallowed so that a failed card switch does
         // not stop the base update below.
         try {
            if (   (this.card != null)
                && (this.card0 != null)) {
               this.card.setCard("Capt");
               this.card0.setCard("Trig");
            }
         } catch (IllegalArgumentException x2) {
         }
      }
      super.setMuiDisable(camstate, format);

      return;
   }

   /**
    * These ranges use pixcistep, maxintegraion and maxframerate, which cameraToFormatAndWidgets
    * sets for the submodel.
    */
   void
   setMuiConstraints(CameraState camstate, Kpxvidstate format) {
      SentechSTCCL33State x = (SentechSTCCL33State)camstate;
      this.ni_integrationtime.setConstraintsAndFix(new MoiConstraintDblFreq(
         this.adjstate.pixcistep, this.adjstate.maxintegraion));
      this.ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(
         0.005,
         this.adjstate.maxframerate));
      this.ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(
         0.005,
         this.adjstate.maxframerate));
      // Clamps the stored rate into the same range; for example 100000 with maxframerate 29970
      // becomes 29970. The period 1/framerate used by ratecalc is then at most 1/0.005 = 200.
      this.adjstate.framerate = Math.min(this.adjstate.maxframerate, Math.max(0.005, this.adjstate.framerate));
      super.setMuiConstraints(camstate, format);
      return;
   }

   /**
    * Reverse of widgetsToCameraAndFormat and ratecalc: reads the grabber format back into the
    * camera state and adjstate.
    */
   void
   formatToCameraAndWidgets(CameraState camstate, Kpxvidstate format) {
      SentechSTCCL33State x = (SentechSTCCL33State)camstate;
      // AOI height is the format's video height times the vertical binning in the low four bits;
      // for example yviddim[1] 240 with binning nibble 2 gives 480.
      x.bits = format.vidformat.dat.pixbits[0][0][1];
      x.aoiHeight = format.vidformat.yviddim[1] * (x.binning & 0xf);
      // A CLCCSE low nibble of 2 is what the Control Mode paths write. Any other value is read as
      // Normal Mode.
      if ((format.xcdxxformat.CLCCSE & 0xf) == 2)
         this.adjstate.normal = 99;
      else
         this.adjstate.normal = 110;
      // exsync and prin are 16-bit counts of pixcistep scaled by 2^step, with step taken from
      // PRINC bits 7..9. For example, exsync 1000, prin 200, step 1 and pixcistep 8.34367488e-05
      // give exsint 0.16687, prinrat 0.03337 and framerate about 4.994.
      int exsync = (format.xcdxxformat.exsync & 0xffff);
      int prin = (format.xcdxxformat.prin & 0xffff);
      int step = ((format.xcdxxformat.PRINC & 0x380) >> 7);
      double exsint = exsync * this.adjstate.pixcistep * Math.pow(2, step);
      double prinrat = prin * this.adjstate.pixcistep * Math.pow(2, step);
      this.adjstate.framerate = 1 / (exsint + prinrat);
      this.adjstate.integration = exsint;

      // PRINC bits 0, 1 and 4 decode back to trigger input and mode, mirroring the encoding in
      // widgetsToCameraAndFormat. For example, 0x03 gives Rising Edge with Single Shot, and 0x12
      // gives None with Continuous.
      switch (format.xcdxxformat.PRINC & 0x13) {
         case 0x00:
         case 0x10:
            this.adjstate.triginput = 98;
            this.adjstate.trigmode = 115;
            break;
         case 0x01:
         case 0x03:
            this.adjstate.triginput = 43;
            this.adjstate.trigmode = 115;
            break;
         case 0x02:
         case 0x12:
            this.adjstate.triginput = 110;
            this.adjstate.trigmode = 99;
            break;
         case 0x11:
         case 0x13:
            this.adjstate.triginput = 45;
            this.adjstate.trigmode = 115;
            break;
         default:
            break;
      }
      // In Normal Mode the trigger fields are forced to Snap Button and Single Shot, whatever
      // PRINC holds.
      if (this.adjstate.normal == 110) {
         this.adjstate.triginput = 98;
         this.adjstate.trigmode = 115;
      }
      // Field periodicity is recomputed from the PRINC and modes just decoded.
      framemode(format);

      super.formatToCameraAndWidgets(camstate, format);

      return;
   }

   /**
    * Pushes camera state into the format and derives this submodel's timing limits, then finishes
    * with the same mode handling as widgetsToCameraAndFormat.
    */
   void
   cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate format) {
      SentechSTCCL33State x = (SentechSTCCL33State)camstate;

      format.vidformat.dat.pixbits[0][0][0] = x.bits;
      format.vidformat.dat.pixbits[0][0][1] = x.bits;
      // 8-bit pixels get pixmems 1 and an x multiple of 4; 10-bit pixels get 2050 and 2. Other bit
      // depths leave these fields as they were.
      switch (x.bits) {
         case 8:
            format.vidformat.dat.pixmems[0] = 1;
            format.vidformat.xviddim[3]
               = format.vidformat.xdatdim[3]
               = 4;
            break;
         case 10:
            format.vidformat.dat.pixmems[0] = 2050;
            format.vidformat.xviddim[3]
               = format.vidformat.xdatdim[3]
               = 2;
            break;
         default:
            break;
      }
      // The vertical binning nibble divides the AOI height; for example 480 with binning nibble 2
      // gives a video height of 240.
      format.vidformat.yviddim[1] = x.aoiHeight / (x.binning & 0xf);

      format.vidformat.pixelwidth[0]  = 1;
      format.vidformat.pixelheight[0] = (x.binning & 0xf);
      format.vidformat.pixelwidth[1]  = 1;
      format.vidformat.pixelheight[1] = 1;

      // Maximum integration is 0.5 unless long exposure is on, in which case it becomes 65536*128
      // pixcistep.
      this.adjstate.maxintegraion = 0.5;
      if (x.longexposure == 1)
         this.adjstate.maxintegraion = (65536.0 * 128.0) * this.adjstate.pixcistep;
      // A camera frame rate of 30, 60 or 90 sets maxframerate and pixcistep. Any other rate keeps
      // the earlier values.
      switch (x.framerate) {
         case 30:
            this.adjstate.maxframerate = 29970.0;
            this.adjstate.pixcistep = 8.34367488e-05;
            break;
         case 60:
            this.adjstate.maxframerate = 59940.0;
            this.adjstate.pixcistep = 4.17184768e-05;
            break;
         case 90:
            this.adjstate.pixcistep = 2.78124544e-05;
            this.adjstate.maxframerate = 89910.0;
            break;
      }

      // These submodel blocks run after the frame-rate switch, so for these submodels their
      // pixcistep and maxframerate take precedence.
      if (   (this.submodel == 11023)
          || (this.submodel == 11024)) {
         this.adjstate.hperiod = 4.304778303917348e-05;
         this.adjstate.pixcistep = 3.47118592e-05;
         this.adjstate.maxframerate = 29590.0;
      }

      if (   (this.submodel == 11021)
          || (this.submodel == 11022)) {
         this.adjstate.hperiod = 5.214851898206091e-05;
         this.adjstate.pixcistep = 2.78124544e-05;
         this.adjstate.maxframerate = 15300.0;
      }

      if (   (this.submodel == 11025)
          || (this.submodel == 11026)) {
         this.adjstate.hperiod = 26.07;
         this.adjstate.pixcistep = 1.390592e-05;
         this.adjstate.maxframerate = 15300.0;
      }

      // Only PRINC bit 2 is rewritten here: it is set when trigpolarity is 110 and cleared
      // otherwise.
      int trig = format.xcdxxformat.PRINC;
      trig &= ~4;
      if (x.trigpolarity == 110)
         trig |= 4;
      format.xcdxxformat.PRINC = (short)trig;

      // When the camera's trigmode is 101, integration follows the camera exposure times 0.001.
      if (x.trigmode == 101)
         this.adjstate.integration = x.exposure * 0.001;

      // rnl is the smallest prin count ratecalc will encode, so every period is at least rnl steps
      // longer than the exposure.
      this.adjstate.rnl = 8;
      // Control Mode selects CLCCSE nibble 2 and encodes timing through ratecalc. Normal Mode
      // turns off long exposure, forces Single Shot with None, sets the PRINC nibble to 5 and
      // CLCCSE to 1, and takes the frame rate from nominalframerate.
      if (this.adjstate.normal == 99) {
         format.xcdxxformat.CLCCSE &= ~0xf;
         format.xcdxxformat.CLCCSE |= 2;
         ratecalc(camstate, format);
      } else {
         x.longexposure = 0;
         this.adjstate.trigmode = 115;
         this.adjstate.triginput = 110;
         format.xcdxxformat.PRINC &= ~0xf;
         format.xcdxxformat.PRINC |= 5;
         format.xcdxxformat.CLCCSE &= ~0xf;
         format.xcdxxformat.CLCCSE |= 1;
         format.vidformat.is.framerate
            = IntX.doubleToRatio(this.adjstate.nominalframerate, 1073741824, 0);
      }

      framemode(format);

      super.cameraToFormatAndWidgets(camstate, format);

      return;
   }

   /**
    * Rebuilds PRINC from nothing on every widget change: it is cleared, the polarity bit is added,
    * then the trigger bits, and ratecalc adds the prescale shift.
    */
   void
   widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate format, Object src) {
      SentechSTCCL33State x = (SentechSTCCL33State)camstate;

      // Clearing PRINC and prin first means no bits from an earlier format survive into the new
      // one.
      format.xcdxxformat.PRINC = 0;
      format.xcdxxformat.prin = 0;

      int trig = format.xcdxxformat.PRINC;
      if (x.trigpolarity == 110)
         trig |= 4;
      format.xcdxxformat.PRINC = (short)trig;

      // Single Shot with None is not kept. If the user just picked None, the mode becomes
      // Continuous; otherwise the input becomes Snap Button. For example, trigmode 115 with
      // triginput just set to 110 yields trigmode 99.
      if (   (this.adjstate.trigmode == 115)
          && (this.adjstate.triginput == 110)) {
         if (src == this.lst_triginput)
            this.adjstate.trigmode = 99;
         else
            this.adjstate.triginput = 98;
      }

      // Editing integration resets the rate to maxframerate. ratecalc then finds no room left in
      // the period and encodes exposure plus rnl counts, the fastest rate for that exposure.
      if (src == this.ni_integrationtime) {
         if (this.pxlib != null)
            this.adjstate.framerate = this.adjstate.maxframerate;
      }

      // Choosing any real trigger input forces Single Shot, and choosing Continuous below forces
      // input None.
      if (src == this.lst_triginput) {
         if (this.pxlib != null) {
            if (this.adjstate.triginput != 110)
               this.adjstate.trigmode = 115;
         }
      }

      if (src == this.dox_trigmode) {
         if (this.pxlib != null) {
            if ((this.adjstate.trigmode == 99))
               this.adjstate.triginput = 110;
         }
      }

      // Encoding: Rising Edge sets bits 0 and 1 (0x03), Falling Edge adds bit 4 (0x13), None sets
      // only bit 1 (0x02), and Snap Button clears both low bits (0x00). These are the same values
      // formatToCameraAndWidgets decodes.
      switch (this.adjstate.triginput) {
         case 43:
            format.xcdxxformat.PRINC |= 1;
            format.xcdxxformat.PRINC &= ~0x10;
            format.xcdxxformat.PRINC |= 2;
            break;
         case 45:
            format.xcdxxformat.PRINC |= 1;
            format.xcdxxformat.PRINC |= 0x10;
            format.xcdxxformat.PRINC |= 2;
            break;
         case 98:
            format.xcdxxformat.PRINC &= ~1;
            format.xcdxxformat.PRINC &= ~2;
            break;
         case 110:
            format.xcdxxformat.PRINC &= ~1;
            format.xcdxxformat.PRINC |= 2;
            break;
      }

      // Same mode handling as in cameraToFormatAndWidgets, applied after the trigger bits are set.
      if (this.adjstate.normal == 99) {
         format.xcdxxformat.CLCCSE &= ~0xf;
         format.xcdxxformat.CLCCSE |= 2;
         ratecalc(camstate, format);
      } else {
         x.longexposure = 0;
         this.adjstate.trigmode = 115;
         this.adjstate.triginput = 110;
         format.xcdxxformat.PRINC &= ~0xf;
         format.xcdxxformat.PRINC |= 5;
         format.xcdxxformat.CLCCSE &= ~0xf;
         format.xcdxxformat.CLCCSE |= 1;
         format.vidformat.is.framerate
            = IntX.doubleToRatio(this.adjstate.nominalframerate, 1073741824, 0);
      }

      framemode(format);

      super.widgetsToCameraAndFormat(camstate, format, src);

      return;
   }

   /**
    * Turns adjstate.integration and framerate into exsync and prin counts plus a PRINC prescale
    * shift, then sets the format frame rate from the counts actually encoded.
    */
   private void
   ratecalc(CameraState camstate, Kpxvidstate format) {
      SentechSTCCL33State x = (SentechSTCCL33State)camstate;
      double exsync;
      double prin;
      // prinrat is whatever remains of the period after the exposure, never negative. When the
      // exposure exceeds the period, the real period grows to exposure plus rnl counts.
      double exsint = Math.max(0.0, this.adjstate.integration);
      double frate = 1 / this.adjstate.framerate;
      double prinrat = frate - exsint;
      prinrat = Math.max(0.0, prinrat);

      // The old shift bits and counts are cleared before the new values are ORed in.
      format.xcdxxformat.PRINC &= ~0x380;
      format.xcdxxformat.prin &= ~0xffff;
      format.xcdxxformat.EXSYNC &= ~0;
      format.xcdxxformat.exsync &= ~0xffff;

      // Both times become counts of pixcistep, and prin is raised to at least rnl.
      exsync = exsint / this.adjstate.pixcistep;
      prin = prinrat / this.adjstate.pixcistep;
      prin = Math.max(prin, this.adjstate.rnl);
      // Halve both counts until they fit in 16 bits, up to 7 times.
      int shift = 0;
      for (;; shift++) {
         if (shift >= 7)
            break;
         else if ((exsync <= 65535) && prin <= 65535) {
            break;
         } else {
            exsync /= 2;
            prin /= 2;
         }
      }

      // Counts still above 65535 after seven halvings are clamped, and every count is at least 1.
      // For example, exsync 200000 and prin 8 leave the loop as 50000 and 2 with shift 2.
      prin = Math.max(Math.min(prin, 65535), 1);
      exsync = Math.max(Math.min(exsync, 65535), 1);
      format.xcdxxformat.exsync = (short)IntX.round(exsync);
      format.xcdxxformat.prin = (short)IntX.round(prin);
      int prinrl = format.xcdxxformat.PRINC;
      // The shift goes into PRINC bits 7..9, the field formatToCameraAndWidgets reads back as
      // step.
      format.xcdxxformat.PRINC = (short)(prinrl | (shift << 7));

      // The rate is recomputed from the clamped, unrounded counts, so rounding up of exposure or
      // clamping shows in the reported rate; in the example above it is 1/((50000+2)*pixcistep*4).
      frate = 1 / (((exsync * this.adjstate.pixcistep) + (prin * this.adjstate.pixcistep)) * Math.pow(2, shift));
      // In Normal Mode the nominal rate is reported instead.
      if (this.adjstate.normal == 110) {
         frate = this.adjstate.nominalframerate;
      }

      format.vidformat.is.framerate = IntX.doubleToRatio(frate, 1073741824, 0);

      return;
   }

   /**
    * Periodicity is 1 in Normal Mode or with None (low PRINC bits equal to 2), 8 for edge triggers
    * in Continuous, 2 for edge triggers in Single Shot, and 4 for Snap Button (low bits 0). A
    * state matching none of these leaves the field unchanged.
    */
   private void
   framemode(Kpxvidstate format) {
      if (this.adjstate.normal == 110) {
         format.vidformat.is.fieldperiodicity
            = 1;
         return;
      } else if ((format.xcdxxformat.PRINC & 1) == 1
              && this.adjstate.trigmode == 99
              && this.adjstate.normal == 99) {
         format.vidformat.is.fieldperiodicity
            = 8;
      } else if ((format.xcdxxformat.PRINC & 1) == 1
              && this.adjstate.trigmode == 115
              && this.adjstate.normal == 99) {
         format.vidformat.is.fieldperiodicity
            = 2;
      } else if ((format.xcdxxformat.PRINC & 3) == 2
              && this.adjstate.normal == 99) {
         format.vidformat.is.fieldperiodicity
            = 1;
      } else if ((format.xcdxxformat.PRINC & 3) == 0
              && this.adjstate.normal == 99) {
         format.vidformat.is.fieldperiodicity
            = 4;
      }

      return;
   }

   /**
    * With no selection the full height is restored and maximum samples are requested. Otherwise
    * the selection is snapped down to the grid the format and camera allow, and the control
    * panel's AOI height limits are refreshed.
    */
   protected void
   aoiToWidgetsAndCameraAndFormat(CameraState cstate, Kpxvidstate vstate, Jpxywindow full, Jpxywindow active, Jpxywindow select) {
      SentechSTCCL33State x = (SentechSTCCL33State)cstate;
      int x1;
      int y1;
      int bin = x.binning;

      x1 = (bin >> 8);
      y1 = (bin & 0xf);

      if (select == null) {
         x.aoiTop = 0;
         x.aoiHeight = x.MAXHEIGHT;

         vstate.vidformat.yviddim[1] = x.MAXHEIGHT;
         vstate.vidres.x.setmaxdatsamples = 1;
         vstate.vidres.x.setmaxvidsamples = 1;
         vstate.vidres.y.setmaxdatsamples = 1;
         vstate.vidres.y.setmaxvidsamples = 1;
      } else {
         int xdatmult = Math.max(1, vstate.vidformat.xdatdim[3]);
         int ydatmult = Math.max(1, vstate.vidformat.ydatdim[3]);
         // The vertical step is the lcm of the camera's MODHEIGHT and the format's y multiple. For
         // example, MODHEIGHT 2 with ydatdim[3] 4 gives 4, so a selection at nwy 13 with height
         // 101 becomes top 12 and height 100, and height is never below one step.
         ydatmult = IntX.lcm(x.MODHEIGHT, ydatmult);
         x.aoiTop = ydatmult * (select.nwy / ydatmult);
         x.aoiHeight = Math.max(ydatmult, (ydatmult * (select.ydim() / ydatmult)));

         vstate.vidformat.yviddim[1] = x.aoiHeight;

         // Width rounds down to a multiple of xdatdim[3] but is at least one multiple, and the x
         // offset rounds down to a multiple of xvidoffset[3]. Either multiple is taken as 1 when
         // it is zero or negative.
         int mult = Math.max(1, vstate.vidformat.xdatdim[3]);
         int off = Math.max(1, vstate.vidformat.xvidoffset[3]);
         vstate.vidres.x.setmaxdatsamples = 0;
         vstate.vidres.x.setmaxvidsamples = 0;
         vstate.vidres.x.setmidvidoffset = 0;
         vstate.vidres.x.datsamples
            = vstate.vidres.x.vidsamples
            = Math.max(mult, (mult * (select.xdim() / mult)));
         vstate.vidres.x.vidoffset
            = off * (select.nwx / off);
      }
      // Re-applies the AOI height constraints in the control panel for the updated camera state.
      this.pan_camctrl.setStateConstraints(this.pan_camctrl.ni_aoiHeight, x);

      return;
   }

   /**
    * True only when the x and y video and data samples all equal the full sensor size divided by
    * binning, with horizontal binning in bits 8 and up and vertical binning in the low four bits.
    * For example, MAXWIDTH 640, MAXHEIGHT 480 and binning 0x102 require 640 and 240.
    */
   protected boolean
   isCaptureSubEnabled(CameraState cstate, Kpxvidstate vstate) {
      SentechSTCCL33State x = (SentechSTCCL33State)cstate;
      int x1;
      int y1;
      int bin;
      x1 = (bin = x.binning) >> 8;
      y1 = bin & (0x000f);
      if ((vstate.vidres.x.vidsamples == (x.MAXWIDTH/x1))
       && (vstate.vidres.x.datsamples == (x.MAXWIDTH/x1))
       && (vstate.vidres.y.vidsamples == (x.MAXHEIGHT/y1))
       && (vstate.vidres.y.datsamples == (x.MAXHEIGHT/y1)))
         return true;
      else
         return false;
   }

   /**
    * Exact negation of isCaptureSubEnabled for the same state, so exactly one of the two is true.
    */
   protected boolean
   isCaptureAllEnabled(CameraState cstate, Kpxvidstate vstate) {
      SentechSTCCL33State x = (SentechSTCCL33State)cstate;
      int x1;
      int y1;
      int bin;
      x1 = (bin = x.binning) >> 8;
      y1 = bin & (0x000f);
      if ((vstate.vidres.x.vidsamples == (x.MAXWIDTH/x1))
       && (vstate.vidres.x.datsamples == (x.MAXWIDTH/x1))
       && (vstate.vidres.y.vidsamples == (x.MAXHEIGHT/y1))
       && (vstate.vidres.y.datsamples == (x.MAXHEIGHT/y1)))
         return false;
      else
         return true;
   }

   /**
    * Maps submodel ids 11019 through 11026 to display names and returns an empty string for any
    * other id.
    */
   private String
   cameraName(int submodel) {
      switch (submodel) {
         case 11019:
            return "STC-CL33A";
         case 11020:
            return "STC-CLC33A";
         case 11021:
            return "STC-CL202A";
         case 11022:
            return "STC-CLC202A";
         case 11023:
            return "STC-CL83A";
         case 11024:
            return "STC-CLC83A";
         case 11025:
            return "STC-CL232A";
         case 11026:
            return "STC-CLC232A";
      }
      return "";
   }

   /**
    * Replaces everything after the reset, transmit-EOT, receive-EOT and init sections of cntldata8
    * with the control panel's upload stream. The length goes into cntlcntadj so
    * downloadFormatToCamera can cut the stream out again.
    */
   protected void
   exportCameraToFormat(CameraState cstate, Kpxvidstate vstate) {
      if (pan_camctrl == null)
         return;
      try {
         int off = vstate.camcntl.cntlcntreset + vstate.camcntl.cntlcntxmteot + vstate.camcntl.cntlcntrcveot + vstate.camcntl.cntlcntinit;
         byte data[] = this.pan_camctrl.getUploadDataStream(SentechSTCCL33Control.STREAMFORMAT_LENGTHDATA);
         byte strmcntl[] = new byte[off + data.length];
         System.arraycopy(vstate.camcntl.cntldata8, 0, strmcntl, 0, off);
         System.arraycopy(data, 0, strmcntl, off, data.length);
         vstate.camcntl.cntldata8 = strmcntl;
         vstate.camcntl.cntlcntadj = data.length;
         // Timeout and retries only grow, to at least what the panel asks for; retries gets one
         // more than the panel's count.
         vstate.camcntl.cntlrcvtout = Math.max(vstate.camcntl.cntlrcvtout, this.pan_camctrl.getUploadDataTimeout());
         vstate.camcntl.cntlretries = Math.max(vstate.camcntl.cntlretries, this.pan_camctrl.getUploadDataRetries()+1);
         SerialControlParms serparms = this.pan_camctrl.getRS232Parms();
         // The first control parameter is set to the baud rate times 10, and only when serial
         // parms exist.
         if (serparms != null)
            vstate.camcntl.cntlparms[0] = (serparms.baud * 10);
      } catch (SerialControlException ex) {
         ErrLog.post(this, ex);
      }
      return;
   }

   /**
    * Acts only for cntlmode 4 with a nonzero stream length. It copies cntlcntadj bytes that start
    * after the four fixed sections, the same offset exportCameraToFormat writes at, and hands them
    * to the control panel.
    */
   void
   downloadFormatToCamera(CameraState camstate, Kpxcamcntl camparms) {
      if (   (camparms.cntlmode == 4)
          && (camparms.cntlcntadj != 0)) {
         try {
            byte data[] = new byte[camparms.cntlcntadj];
            System.arraycopy(camparms.cntldata8, 
                             (   camparms.cntlcntreset
                              + camparms.cntlcntxmteot
                              + camparms.cntlcntrcveot
                              + camparms.cntlcntinit),
                             data, 0, data.length);
            this.pan_camctrl.setUploadDataStream(data);
         } catch (SerialControlException ex) {
            ErrLog.post(this, ex);
         }
      }
      return;
   }

   public void
   muiAction(Object src, Object argA, Object argB) {
      // Function-mode changes go to the control panel's own list and action handler and receive no
      // further handling here.
      if (src == this.lst_functionmode) {
         this.pan_camctrl.lst_functionmode.updateVar(
            this.lst_functionmode.getTheVar().get());
         this.pan_camctrl.muiAction(this.pan_camctrl.lst_functionmode, null, null);
         return;
      }

      // Any action from the tip dialog clears the reference, so the next 512 press builds a new
      // dialog.
      synchronized (this) {
         if (   (src instanceof MuiDialog)
             && (src == this.dlg_tip)) {
            this.dlg_tip = null;
            return;
         }
      }

      // Action 512 re-shows an open dialog, or builds one with the tip text wrapped to half the
      // screen work width and titled after the parent window.
      if (src.equals(this.btn_std) && (argA instanceof Integer)) {
         switch (((Integer)argA).intValue()) {
            case 512:
               synchronized (this) {
                  if (this.dlg_tip != null) {
                     this.dlg_tip.setVisible(true);
                  } else {
                     Frase ftxt[] = Frase.roff(MuiStyle.largeLabelFont(), (MuiAWT.getScreenWorkWidth()/2), this.mesgTip);
                     Frase ftxttitle = new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle());
                        this.dlg_tip = MuiMesgDialog.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this), this,
                                                                       false,
                                                                       ftxttitle, MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
                                                                       ftxt, MuiStyle.largeLabelFont());
                  }
               }
               return;
            default:
               break;
         }
      }

      // Other input widgets have their value read into adjstate before the base class handles the
      // event.
      if (src instanceof MuiInput)
         getMuiInput(src);

      super.muiAction1(src, argA);

      return;
   }

   /**
    * White-balance panel offering two color modes, Uncorrected and 2800°K. It always adds option
    * 0x1000 to the options passed to its base.
    */
   class WhiteBalancePanel
   extends PIXCIDXXWhiteBalance3Panel {
      public
      WhiteBalancePanel(
         CameraControlPanel camera,
         Kpxlib pxlib,
         VideoImageObj vidimgobj,
         ImageVorkerVideo imagevorker,
         PIXCIDXXWhiteBalanceParms parms,
         int options
      ) {
         super(camera, pxlib, vidimgobj, imagevorker, parms, (options|0x1000));
      }

      protected String[]
      _ctmodes()     {return new String[]{"Uncorrected", "2800\u00b0K"};}

      protected int
      _nctmodes()    {return 2;}

      protected String
      nameOfStdFilter() {return null;}

      /**
       * Returns false when indexToTriplet gives -1. Otherwise it unpacks the triplet into
       * color-correction mode (bits 16..23), color space (bits 8..15) and Bayer phase (bits 0..7)
       * and fills parms from them.
       */
      protected boolean
      enumModeParms(
         int index,
         PIXCIDXXWhiteBalanceParms.WBC parms
      ) {
         if (indexToTriplet(index) == -1)
            return false;
         int ccmode    = ((indexToTriplet(index) >> 16) & 0xff);
         int colorspcs = ((indexToTriplet(index) >> 8) & 0xff);
         int bayer     = ((indexToTriplet(index) >> 0) & 0xff);

         parms.vidimage = (new Kpxvidimage());
         // Unless option 0x200 is set, the Bayer phase picks bp.arg[0]. Phases above 4 leave the
         // value a new Kpxvidimage starts with.
         if ((options & 0x200) == 0) {
            switch (bayer) {
               case 0:
                  parms.vidimage.bp.arg[0] = 27;
                  break;
               case 1:
                  parms.vidimage.bp.arg[0] = 51;
                  break;
               case 2:
                  parms.vidimage.bp.arg[0] = 15;
                  break;
               case 3:
                  parms.vidimage.bp.arg[0] = 18;
                  break;
               case 4:
                  parms.vidimage.bp.arg[0] = 0;
                  break;
               default:
                  break;
            }
         }

         parms.vidimage.cs.mode = 0;
         // Case 3 also sets cs.mode to 1 and falls through to case 2, which loads the fixed
         // white-balance references, gamma 800 and color matrix. Any other combination gives an
         // identity matrix, gamma 1000 and white balance off.
         switch (ccmode * _ncqmodes() + colorspcs) {
            case 3:
               parms.vidimage.cs.mode = 1;
               /*FALLTHROUGH*/
            case 2:
               parms.vidimage.cs.order = 1;
               parms.vidimage.wb.mode = 3;
               parms.vidimage.wb.brightreference[0][0]    = 4128;
               parms.vidimage.wb.brightreference[0][1]    = 4302;
               parms.vidimage.wb.brightreference[0][2]    = 3185;
               parms.vidimage.wb.brighttarget[0][0]       = 4106;
               parms.vidimage.wb.brighttarget[0][1]       = 4138;
               parms.vidimage.wb.brighttarget[0][2]       = 4074;
               parms.vidimage.wb.darkreference[0][0]      = 0;
               parms.vidimage.wb.darkreference[0][1]      = 0;
               parms.vidimage.wb.darkreference[0][2]      = 0;
               parms.vidimage.wb.gamma[0][0] = 800;
               parms.ccintorgb[1][1] = 1.24169921875;
               parms.ccintorgb[1][2] = -0.511474609375;
               parms.ccintorgb[1][3] = 0.263916015625;
               parms.ccintorgb[1][4] = 0.0;
               parms.ccintorgb[2][1] = -0.842529296875;
               parms.ccintorgb[2][2] = 2.04296875;
               parms.ccintorgb[2][3] = -0.2001953125;
               parms.ccintorgb[2][4] = 0.0;
               parms.ccintorgb[3][1] = -0.455322265625;
               parms.ccintorgb[3][2] = -2.180908203125;
               parms.ccintorgb[3][3] = 3.651611328125;
               parms.ccintorgb[3][4] = 0.0;
               parms.saturation = 100;
               break;
            default:
               parms.vidimage.cs.mode = 0;
               parms.vidimage.cs.order = 1;
               parms.vidimage.wb.mode = 0;
               parms.vidimage.wb.gamma[0][0] = 1000;
               parms.saturation = 100;
               setIdentity(parms.ccintorgb);
               break;
         }
         // The correction matrix is copied to csintorgb only when white balance is on.
         if (parms.vidimage.wb.mode != 0)
            LinearAlgebra.copy(parms.ccintorgb, parms.csintorgb);
         // Replicate the first set of white balance values to each Bayer phase.
         for (int k = 0; k < 2; k++) {
            // At k = 0 this also spreads gamma[0][0] and darkreference[0][0] to the other two
            // colors of the first set.
            parms.vidimage.wb.gamma[k][0] = parms.vidimage.wb.gamma[k][1] = parms.vidimage.wb.gamma[k][2] = parms.vidimage.wb.gamma[0][0];
            parms.vidimage.wb.darkreference[k][0] = parms.vidimage.wb.darkreference[k][1] = parms.vidimage.wb.darkreference[k][2] = parms.vidimage.wb.darkreference[0][0];
            parms.vidimage.wb.brighttarget[k][0]         = parms.vidimage.wb.brighttarget[0][0];
            parms.vidimage.wb.brighttarget[k][1]         = parms.vidimage.wb.brighttarget[0][1];
            parms.vidimage.wb.brighttarget[k][2]         = parms.vidimage.wb.brighttarget[0][2];
            parms.vidimage.wb.brightreference[k][0]      = parms.vidimage.wb.brightreference[0][0];
            parms.vidimage.wb.brightreference[k][1]      = parms.vidimage.wb.brightreference[0][1];
            parms.vidimage.wb.brightreference[k][2]      = parms.vidimage.wb.brightreference[0][2];
         }

         return true;
      }
   }

}
