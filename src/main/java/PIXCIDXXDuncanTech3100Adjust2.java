/*
 * Builds a camera adjustment window for one capture unit that keeps trigger, integration and
 * frame-rate settings in an adjustment state and packs them into the two integer words of the
 * board's camera card arguments. The constructor restores camera, adjustment, serial and
 * white-balance state from per-unit keeper arrays, then builds the camera control panel, the
 * widgets and the layout. dispose writes that state back. Three conversion methods move settings
 * between packed words, camera mode and widgets: ratecalc is their shared encoder of integration
 * and frame period, and each ends in framemode, which sets the format's periodic mode from the
 * trigger bits. White balance runs on its own thread against a panel subclass that supplies fixed
 * presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDuncanTech3100Adjust2 extends XCAPCaptureAdjust2
                                                          implements MuiInputee {
    MuiNumInput ni_integrationtime;
    MuiNumInput ni_framerate;
    /**
     * Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the
     * two, and setMuiDisable picks which one from the trigger input.
     */
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerinput;
    MuiDoxInput dox_mode;
    MuiFlip flp_framerate;
    /**
     * Working copy of the adjustment settings, cloned from the keeper on entry, so the keeper sees
     * edits only when dispose stores a clone back.
     */
    PIXCIDXXDuncanTech3100State adjstate;
    DuncanTech3100Control pan_camctrl;
    /**
     * Outer tab set holding the capture tabs and the presets; card0 holds the inner capture tabs.
     * Both stay null until late in the constructor.
     */
    MuiCard card;
    MuiCard card0;

    /**
     * The order of steps matters: keeper entries must exist before they are cloned or handed to
     * the control panel, and the widgets must exist before setMuiDisable and the layout use them.
     */
    public PIXCIDXXDuncanTech3100Adjust2(MuiFrame parent,
                                          Kpxlib kpxlib,
                                          VideoImageObj imageobj,
                                          ImageVorkerVideo imagevorker,
                                          int options,
                                          int cameramodel,
                                          String ctrl_label) {
	super(parent, kpxlib, imageobj, imagevorker, true, options);

      // Bit 0 of options discards the saved camera state and ignores the saved adjstate. All
      // keeper arrays are indexed by unit ID.
      if ((options & 1) != 0 ||
            PIXCIDXXDuncanTech3100Parms.keeper.camstate[
            getUnitID()] == null)
            PIXCIDXXDuncanTech3100Parms.keeper.camstate[
                  getUnitID()] = new DuncanTech3100State(cameramodel == 5635? "RH1100" : "MS3100");

      if ((options & 1) == 0 &&
            PIXCIDXXDuncanTech3100Parms.keeper.adjstate[
                  getUnitID()] != null)
            adjstate = (PIXCIDXXDuncanTech3100State)
                  (PIXCIDXXDuncanTech3100Parms.keeper.adjstate[
                  getUnitID()].clone());
      else
            adjstate = new PIXCIDXXDuncanTech3100State(cameramodel);

      // The superclass field now refers to this same object, so its code sees every change made to
      // adjstate here.
      captadjparms = adjstate;

      // Bit 2 of options recreates all three serial parameter sets.
      if ((options & 4) != 0 ||
            PIXCIDXXDuncanTech3100Parms.keeper.rs232parm[
            getUnitID()] == null)
            PIXCIDXXDuncanTech3100Parms.keeper.rs232parm[
                  getUnitID()] = new RS232SerialControlParms();

      if ((options & 4) != 0 ||
            PIXCIDXXDuncanTech3100Parms.keeper.camlinkparm[
            getUnitID()] == null)
            PIXCIDXXDuncanTech3100Parms.keeper.camlinkparm[
                  getUnitID()] = new KxclibCamLinkCOMSerialControlParms(
                  imageobj != null);

      if ((options & 4) != 0 ||
            PIXCIDXXDuncanTech3100Parms.keeper.clserparm[
                  getUnitID()] == null)
            PIXCIDXXDuncanTech3100Parms.keeper.clserparm[
                  getUnitID()] = new CamLinkCOMSerialControlParms
                  ("EPX",
                  8);

      // camstate is a clone, so the keeper's camera state changes only when dispose stores the
      // control panel's state.
      camstate = (DuncanTech3100State)
                  PIXCIDXXDuncanTech3100Parms.keeper.camstate[
                  getUnitID()].clone();

      // Model 5636 uses a Camera Link serial channel: the COM-port variant with clserparm when
      // there is no image object, otherwise the board-library variant keyed by unit ID with
      // camlinkparm. Other models get the RS-232 parameters and a null serial control. Bit 0x40 of
      // options passes NOSHOWANDTELL in both branches.
      if (cameramodel == 5636) {
            camctrl = pan_camctrl = new DuncanTech3100Control
                  (this, (DuncanTech3100State) camstate,
                  imageobj == null?
                        PIXCIDXXDuncanTech3100Parms.keeper.
                              clserparm[
                              getUnitID()] :
                        PIXCIDXXDuncanTech3100Parms.keeper.
                              camlinkparm[
                              getUnitID()],
                  ctrl_label,
                  cameramodel == 5635?
                        "RH1100" : "MS3100",
                  imageobj == null?
                        (SerialControl) (new CamLinkCOMSerialControl
                              ("EPX",
                              8)) :
                        (SerialControl) (new KxclibCamLinkCOMSerialControl
                              (kpxlib, getUnitID())), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
            );
      } else {
            camctrl = pan_camctrl = new DuncanTech3100Control
                  (this, (DuncanTech3100State) camstate,
                  PIXCIDXXDuncanTech3100Parms.keeper.
                  rs232parm[getUnitID()],
                  ctrl_label,
                  cameramodel == 5635?
                        "RH1100" : "MS3100",
                  null, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
            );
      }

      MoiFrases moifrases = new MoiFrases(this.getClass());
      // The choice is bound to an int var seeded from adjstate.trigmode. Its values are the
      // characters 's' and 'c', and 'c' later sets bit 1 of initialargs[0].
      dox_mode = new MuiDoxInput(this,
            new RefIntVar(adjstate.trigmode),
            -1, true, 131072);
      dox_mode.add(moifrases, "Single Shot", 's', true);
      dox_mode.add(moifrases, "Continuous", 'c', true);
      dox_mode.fixVar();
      dox_mode.setTip(moifrases,
            "In camera modes where initiation of each exposure is controlled " +
            "externally (to the camera), whether the imaging board is to " +
            "continuously generate periodic exposure pulses."
            );
      // Item values are the characters 'n', '+' and '-'. widgetsToCameraAndFormat maps '+' to bit
      // 0 and '-' to bits 0 and 4 of initialargs[0].
      lst_triggerinput = new MuiListInput(this,
            new RefIntVar(adjstate.triginput),
            moifrases,
            "Trigger Input", MuiStyle1.intWidth,
            true, 32);
      lst_triggerinput.addItem(moifrases, "None", 'n');
      lst_triggerinput.addItem(moifrases, "Rising Edge", '+');
      lst_triggerinput.addItem(moifrases, "Falling Edge", '-');
      lst_triggerinput.fixVar();
      lst_triggerinput.setTip(moifrases,
            "In camera modes where initiation of each exposure is controlled " +
            "externally (to the camera), how each single exposure is to be " +
            "triggered: By clicking Snap (no external trigger), the rising "+
            "edge of an external trigger, or the falling edge of an external "+
            "trigger."
            );
      // The lower bound equals two of ratecalc's cycleTime units (2 × 512/1.4318E07). The upper
      // bound is 497.0. The value is seeded from adjstate.integration.
      ni_integrationtime = new MuiNumInput(this,
            moifrases, "Controlled Integration",
            null,
            new RefDblVar(adjstate.integration),
            new MoiConstraintDblTime(
                  2.0 * (512.0 / 1.4318E07),
                  497.0
                  ),
            new MoiStrDblTime(
                  102,
                  3,
                  MuiStyle1.intWidth, 7, 4,
                  4
                  ),
            new MoiIncDecDbl(1.0E-1),
            MuiStyle1.intWidth,
            -1069481952
            );
      ni_integrationtime.setTip(moifrases,
            "In camera modes where the duration of each exposure "+
            "is controlled externally (to the camera) and by "+
            "the imaging board, the duration of the exposure pulses."
            );
      // The upper bound is adjstate.maxframerate, taken once here when the constraint is built.
      ni_framerate = new MuiNumInput(this,
            moifrases, "Controlled Frame Rate",
            null,
            new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(
                  0.002012072434607646, adjstate.maxframerate
                  ),
            new MoiStrDblFreq(
                  102,
                  3,
                  MuiStyle1.intWidth, 786438, 262144,
                  262144
                  ),
            new MoiIncDecDbl(1.0E0),
            MuiStyle1.intWidth,
            -1069481952
            );
      ni_framerate.setTip(moifrases,
            "In camera modes where the initiation of each "+
            "exposure is controlled externally (to the camera) "+
            "and where the imaging board is generating "+
            "periodic exposure pulses, the period, or rate, "+
            "of the exposure pulses."
            );
      // Uses the same variable and limits as the frame-rate widget; only its display format and
      // step size differ.
      ni_trigerate = new MuiNumInput(this,
            moifrases,
            "Min. Retrigger Period",
            null,
            new RefDblVar(adjstate.framerate),
            new MoiConstraintDblFreq(
                  0.002012072434607646, adjstate.maxframerate
                  ),
            new MoiStrDblFreq(
                  102,
                  3,
                  MuiStyle1.intWidth, 786528, 64,
                  262144
                  ),
            new MoiIncDecDbl(1.0E-1),
            MuiStyle1.intWidth,
            -1069481952
            );
      ni_trigerate.setTip(moifrases,
            "The minimum period after application of one "+
            "trigger during which any additional triggers "+
            "are ignored."
            );
      // Both widgets share one grid cell. The key 'f' shows the frame rate and 't' shows the
      // retrigger period.
      flp_framerate = new MuiFlip();
      flp_framerate.addFlip((int) 'f', ni_framerate);
      flp_framerate.addFlip((int) 't', ni_trigerate);

      // Loads the widget values into adjstate before the disable rules read adjstate.triginput.
      getMuiInput(null);
      setMuiDisable(camstate);


      // The widgets stack in a single right-aligned column, and the mode choice gets extra
      // vertical insets.
      MuiBoxN box_trig = new MuiBoxN(moifrases,
            "Trigger", new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box_trig,
            0, -1, 1, 1, GridBagConstraints.EAST, ni_integrationtime);
      AwtX.gridBagAdd(box_trig,
            0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
      AwtX.gridBagAdd(box_trig,
            0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
      AwtX.gridBagAdd(box_trig,
            0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
            MuiStyle.getScaledVerticalInsets(50));
      MuiBoxN box_res = new MuiBoxN(moifrases,
            "Resolution", new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box_res,
            0, -1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL,
            btn_aoiall,
            MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(box_res,
            0, -1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL,
            btn_aoisub);

      card0 = new MuiCard(393216);
      card0.addCard(moifrases, "Buf", "Capt Buf", box_bufs);
      card0.addCard(moifrases, "Res", "Capt Res", box_res);
      card0.addCard(moifrases, "Trig", "Capt Trig", box_trig);

      // "Capt" here and "Trig" in card0 are the names setMuiDisable selects when trigger widgets
      // become active, so renaming a card means changing that call too.
      card = new MuiCard(1310720);
      card.addCard(moifrases, "Capt", new MuiBox1(moifrases,
	    "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
      card.addCard(moifrases, "Preset", pan_saved);

      // The panel works on the keeper's per-unit white-balance parameters, and dispose saves a
      // copy of them back.
      pan_whitebalance2 = new WhiteBalance2Panel(this,
            pan_camctrl, kpxlib, imageobj, imagevorker,
            PIXCIDXXDuncanTech3100Parms.keeper.wbparm[
                  getUnitID()],
            17
            );

      swingSetLayout(new BorderLayout());
      swingAdd("East", new MuiBox1(
            ctrl_label,
            pan_camctrl
      )
      );
      // The title is the board name when there is no image object, and otherwise the configured
      // model name for the image's unit.
      swingAdd("Center", new MuiBox1(
            imageobj == null?
                 kpxlib.getBoardName() :
                 kpxlib.modelName(kpxlib.getConfModel(
                       imageobj.getUnitID()), true),
            card
                 ));
      pack();
      setVisible(true);

      super.setHooks();
   }

   /**
    * State is read from the control panel before it is disposed. A camera state of another type
    * throws ClassCastException, which is swallowed, leaving the keeper's previous entry in place.
    */
   public void dispose() {
      if (pan_camctrl != null) {

         try {
               PIXCIDXXDuncanTech3100Parms.keeper.camstate[
                     getUnitID()] =
                     (DuncanTech3100State)
                           pan_camctrl.getCameraState();
         } catch (ClassCastException e) {}

         // The control's serial parameters are stored in whichever keeper slot holds an object of
         // the same runtime class, compared by class name. The slots are non-null here because the
         // constructor filled them. The three checks run independently, so every slot that matches
         // is written.
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                  PIXCIDXXDuncanTech3100Parms.keeper.rs232parm[
                        getUnitID()].getClass().getName()))
            PIXCIDXXDuncanTech3100Parms.keeper.rs232parm[
                     getUnitID()] =
                     (RS232SerialControlParms)
                           pan_camctrl.getRS232Parms();
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                  PIXCIDXXDuncanTech3100Parms.keeper.camlinkparm[
                        getUnitID()].getClass().getName()))
            PIXCIDXXDuncanTech3100Parms.keeper.camlinkparm[
                     getUnitID()] =
                     (KxclibCamLinkCOMSerialControlParms)
                           pan_camctrl.getRS232Parms();
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
                  PIXCIDXXDuncanTech3100Parms.keeper.clserparm[
                        getUnitID()].getClass().getName()))
            PIXCIDXXDuncanTech3100Parms.keeper.clserparm[
                     getUnitID()] =
                     (CamLinkCOMSerialControlParms)
                           pan_camctrl.getRS232Parms();

         // Stores a clone so the keeper entry stays separate from this window's object.
         PIXCIDXXDuncanTech3100Parms.keeper.adjstate[
            getUnitID()] =
               (PIXCIDXXDuncanTech3100State)(adjstate.clone());
      }
      if (pan_camctrl != null)
	 pan_camctrl.dispose();
      if (pan_whitebalance2 != null)
         PIXCIDXXDuncanTech3100Parms.keeper.wbparm[
               getUnitID()] =
               
               pan_whitebalance2.getParmsCopy();

      super.dispose();
   }

   public static int getAdjustPanelType() {
      return TYPECAMERACUSTOM;
   }

   // read widget values into adjstate
   void getMuiInput(Object source) {
      adjstate.integration = ((RefDbl) 
            ni_integrationtime.getTheVar()).get();
      adjstate.triginput = (
            lst_triggerinput.getTheVar()).get();
      adjstate.trigmode = (
            dox_mode.getTheVar()).get();

      if (source == null || source == ni_framerate)
	 adjstate.framerate = ((RefDbl) 
                  ni_framerate.getTheVar()).get();
      if (source == null || source == ni_trigerate)
	 adjstate.framerate = ((RefDbl) 
                  ni_trigerate.getTheVar()).get();

      super.getMuiInput(source);
   }


   // set MuiInputWidgets modelessly
   void setMuiInput() {
      ni_integrationtime.updateVar(adjstate.integration);
      ni_framerate.updateVar(adjstate.framerate);
      ni_trigerate.updateVar(adjstate.framerate);
      lst_triggerinput.updateVar(adjstate.triginput);
      dox_mode.updateVar(adjstate.trigmode);

      super.setMuiInput();
   }

   // set disabling of MuiInputWidgets
   void setMuiDisable(CameraState camstate_in,
         Jxcformat jxcformat_in, Jpxcamcard jpxcamcard_in, Jpxvidmode vidmode_in) {
      DuncanTech3100State cs = (DuncanTech3100State) camstate_in;

      // Earlier active states are kept so the check below can detect widgets that go from inactive
      // to active.
      boolean                                   b_integration = ni_integrationtime.getActive();
      boolean                                   b_framerate = ni_framerate.getActive();
      boolean                                   b_trigger = lst_triggerinput.getActive();
      boolean                                   b_mode = dox_mode.getActive();
      boolean               b_trigerate = ni_trigerate.getActive();

      ni_integrationtime.setActive(cs.triggerMode == 'l', 0);
      ni_framerate.setActive((cs.triggerMode == 'e' || cs.triggerMode == 'l') &&
                  adjstate.triginput == 'n', 0);
      lst_triggerinput.setActive(cs.triggerMode == 'e' || cs.triggerMode == 'l', 0);
      dox_mode.setActive(cs.triggerMode == 'e' || cs.triggerMode == 'l', 0);
      ni_trigerate.setActive((adjstate.triginput == '+' || adjstate.triginput == '-'), 0);
      flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-'? 't' :
            'f');

      // show the trigger card when one of its widgets becomes active
      if (!b_integration && ni_integrationtime.getActive() ||
            !b_framerate && ni_framerate.getActive() ||
            !b_trigger && lst_triggerinput.getActive() ||
            !b_mode && dox_mode.getActive() ||
            !b_trigerate && ni_trigerate.getActive())
            try {
               // The cards are null until the constructor builds them. An IllegalArgumentException
               // from setCard is ignored.
               if (card != null && card0 != null) {
                  card.setCard("Capt");
                  card0.setCard("Trig");
               }
            } catch (IllegalArgumentException exception) {}


      super.setMuiDisable(camstate_in, jxcformat_in, jpxcamcard_in, vidmode_in);
   }

   // set constraints of MuiInputWidgets
   void setMuiConstraints(CameraState camstate_in,
         Jxcformat jxcformat_in, Jpxcamcard jpxcamcard_in, Jpxvidmode vidmode_in) {
   }

   // set form values to widgets and camera
   void formatToCameraAndWidgets(CameraState camstate_in,
         Jxcformat jxcformat_in, Jpxcamcard jpxcamcard_in, Jpxvidmode vidmode_in, Jpxvidparm vidparm_in) {
      // Decodes the packed words back into adjstate, reversing ratecalc's layout. Bit 1 of word 0
      // gives trigmode 'c', and a clear bit 1 gives 's'.
      DuncanTech3100State cs = (DuncanTech3100State) camstate_in;

      if ((jpxcamcard_in.initialargs[0] & 2)
            == 0) {
            adjstate.trigmode = 's';
      } else {
            adjstate.trigmode = 'c';
      }

      // Only bits 0 and 4 are tested: neither set gives 'n', bit 0 alone gives '+', both give '-'.
      // Bit 4 alone falls to the default and reads as 'n'.
      switch (jpxcamcard_in.initialargs[0] & (0x1 |
            0x10)) {
      default:
      case (0):
         adjstate.triginput = 'n';
         break;
      case (0x1):
         adjstate.triginput = '+';
         break;
      case (0x1 | 0x10):
         adjstate.triginput = '-';
         break;
      }

      // Masking after the shift keeps each count in 0–65535. Example: trt 34956 and exponent 3 in
      // word 0, controlled 1 in word 1: integration = 1 × 8 × 3.576e-5 ≈ 2.86e-4 s, and framerate
      // ≈ 1 / (34957 × 8 × 3.576e-5) ≈ 0.1.
      final double cycleTime = 512.0 / 1.4318E07;
      final int trt =
            (jpxcamcard_in.initialargs[0] >> 16) &
            0xffff;
      final int controlled =
            (jpxcamcard_in.initialargs[1] >> 16) &
            0xffff;
      final int shiftexponent =
            (jpxcamcard_in.initialargs[0] & 0x380) >>
            7;
      final double cycletrt = trt * cycleTime * Math.pow(2, shiftexponent);
      final double cyclecontrolled = controlled * cycleTime * Math.pow(2, shiftexponent);
      adjstate.integration = cyclecontrolled;
      adjstate.framerate =
            (1 / (cyclecontrolled + cycletrt));

      framemode(camstate_in, jxcformat_in, jpxcamcard_in);
   }
   void cameraToFormatAndWidgets(CameraState camstate_in,
         Jxcformat jxcformat_in, Jpxcamcard jpxcamcard_in, Jpxvidmode vidmode_in, Jpxvidparm vidparm_in) {
         // In triggerMode 'e' or 'l', sets the minimum trt count and repacks through ratecalc. 'e'
         // also zeroes integration, which ratecalc's floor then encodes as 1. Other modes reset to
         // no trigger and single shot, clear bits 0–1 and set bit 2, so framemode chooses periodic
         // 1.
         DuncanTech3100State cs = (DuncanTech3100State) camstate_in;

         if (cs.triggerMode == 'e' || cs.triggerMode == 'l') {
            // ratecalc runs after trt and integration are changed, so the packed fields use the
            // new values.
            if (cs.triggerMode == 'e')
                  adjstate.integration = adjstate.trt = 0;
            else adjstate.trt = 3684.0;
            ratecalc(camstate_in, jxcformat_in, jpxcamcard_in, vidmode_in);
         } else {
            adjstate.triginput = 'n';
            adjstate.trigmode = 's';
            jpxcamcard_in.initialargs[0] &= ~3;
            jpxcamcard_in.initialargs[0] |= 4;
         }

         framemode(camstate_in, jxcformat_in, jpxcamcard_in);
   }
   void widgetsToCameraAndFormat(CameraState camstate_in,
         Jxcformat jxcformat_in, Jpxcamcard jpxcamcard_in, Jpxvidmode vidmode_in, Jpxvidparm vidparm_in,
         Object source) {
         // Rebuilds both packed words from zero, which also clears any bit 2 left by
         // cameraToFormatAndWidgets. Bit 1 is set before ratecalc and survives because ratecalc's
         // mask keeps bits 0–6. The trigger bits are added after ratecalc.
         DuncanTech3100State cs = (DuncanTech3100State) camstate_in;

         jpxcamcard_in.initialargs[0] = 0;
         jpxcamcard_in.initialargs[1] = 0;

         // Selecting any edge trigger forces continuous mode.
         if (adjstate.triginput != 'n')
            adjstate.trigmode = 'c';

         if (adjstate.trigmode == 'c')
            jpxcamcard_in.initialargs[0] |= 2;

         // A change to integration resets the frame rate to its maximum, so ratecalc derives the
         // fastest period the new integration allows, still floored at adjstate.trt.
         if (source == ni_integrationtime)
            adjstate.framerate = adjstate.maxframerate;

         ratecalc(camstate_in, jxcformat_in, jpxcamcard_in, vidmode_in);

         switch (adjstate.triginput) {
         case 'n':
            jpxcamcard_in.initialargs[0] &= ~1;
            break;
         case '+':
            jpxcamcard_in.initialargs[0] |= 1;
            jpxcamcard_in.initialargs[0] &= ~0x10;
            break;
         case '-':
            jpxcamcard_in.initialargs[0] |= 1;
            jpxcamcard_in.initialargs[0] |= 0x10;
            break;
         default:
            break;
         }

         framemode(camstate_in, jxcformat_in, jpxcamcard_in);
   }

   // initialargs[0]: bits 16-31 trt period, bits 7-9 shift exponent;
   // initialargs[1]: bits 16-31 controlled (integration) period
   private void ratecalc(CameraState camstate_in,
         Jxcformat jxcformat_in, Jpxcamcard jpxcamcard_in, Jpxvidmode vidmode_in) {
         // Converts adjstate.integration and framerate into counts of cycleTime. The controlled
         // count is integration/cycleTime; the trt count is the frame period minus that, floored
         // at adjstate.trt. framerate is then recomputed from the clamped counts. Example: trt 0,
         // integration 0, framerate 0.1 gives a trt count of ≈279648, halved three times to ≈34956
         // with exponent 3; controlled is floored to 1; framerate becomes ≈0.099997.
         DuncanTech3100State cs = (DuncanTech3100State) camstate_in;

         // 0xfc7f clears bits 7–9 and 16–31 of word 0 and keeps bits 0–6 and 10–15. The second
         // mask clears bits 16–31 of word 1. These are the fields this method writes.
         jpxcamcard_in.initialargs[0] &= 0xfc7f;
         jpxcamcard_in.initialargs[1] &= 0xffff;

         final double cycleTime = 512.0 / 1.4318E07;
         double trt, controlled;
         int shiftexponent = 0;
         double cycletrt = 1, cyclecontrolled = 1;

         // A negative integration counts as zero.
         cyclecontrolled = Math.max(0, adjstate.integration) / cycleTime;
         cycletrt = (1 / (cycleTime * adjstate.framerate)) -
               cyclecontrolled;
         cycletrt = Math.max(adjstate.trt, cycletrt);
         // Both counts are halved together, raising the shared exponent by one each time, until
         // each fits its 16-bit field. At most seven passes run.
         while (shiftexponent < 7 && (
               (int) cyclecontrolled > 65535 ||
            (int) cycletrt > 65535
            )) {
            cyclecontrolled /= (double) 2;
            cycletrt /= (double) 2;
            shiftexponent ++;
         }
         // The exponent field holds at most 7, so after seven passes a count still too large
         // saturates at 65535. An infinite trt ends here as 65535.
         if (shiftexponent >= 7) {
            shiftexponent = 7;
            cyclecontrolled = Math.min(cyclecontrolled, 65535.0);
            cycletrt = Math.min(cycletrt, 65535.0);
         }
         // Each count is at least 1, so zero integration still encodes one cycle, and the divisor
         // below is never zero.
         trt = Math.max(1, cycletrt);
         controlled = Math.max(1, cyclecontrolled);


         adjstate.framerate =
            (1 / ((trt + controlled) * cycleTime * Math.pow(2, shiftexponent)));
         jpxcamcard_in.initialargs[1] |= (int) controlled << 16;
         jpxcamcard_in.initialargs[0] |= (int) trt << 16;
         jpxcamcard_in.initialargs[0] |= shiftexponent << 7;

         // vbfields is ten times framerate, truncated, over vbsecs 10. timeout is twice the
         // ceiling of 100/vbfields, with vbfields floored at 1. Example: 0.1 gives vbfields 1 and
         // timeout 200; 30 gives vbfields 300 and timeout 2.
         jxcformat_in.pxform.vbfields = (int) (10 * adjstate.framerate);
         jxcformat_in.pxform.vbsecs = 10;
         jxcformat_in.timeout =
            2 * (int) Math.ceil(100.0 / Math.max(1, jxcformat_in.pxform.vbfields));
   }

   private void framemode(CameraState camstate_in,
         Jxcformat jxcformat_in, Jpxcamcard jpxcamcard_in) {
         // Chooses periodic from bits 0–2 of word 0: 2 when bit 0 is set and bits 1 and 2 are
         // clear, 1 when bit 1 is set and bit 2 clear, otherwise 4. Bit 2 then forces 1. Example:
         // all three clear (no trigger, single shot) gives 4.
         if ((jpxcamcard_in.initialargs[0] & 1) != 0 &&
               (jpxcamcard_in.initialargs[0] & 2) == 0 &&
               (jpxcamcard_in.initialargs[0] & 4) == 0 // hardware trigger
               )
            jxcformat_in.pxform.periodic = 2;
         else   if ((jpxcamcard_in.initialargs[0] & 2) != 0
                  && (jpxcamcard_in.initialargs[0] & 4) == 0
                  )
            jxcformat_in.pxform.periodic = 1;
         else
            jxcformat_in.pxform.periodic = 4;

         if ((jpxcamcard_in.initialargs[0] & 4) != 0)
            jxcformat_in.pxform.periodic = 1;
   }

   // handle widget actions
   public void muiAction(Object source, Object ident, Object extra) {
      // The White Bal. button starts a calibration thread and returns, so that event never reaches
      // getMuiInput or the superclass handler. Other input events first reread the widgets, so the
      // superclass sees an updated adjstate.
      if (ident instanceof MuiButton &&
            ((MuiButton) ident).getScriptLabel().equals("White Bal.")) {
         (new WhiteBalance(this, this, imageobj, imagevorker, pan_camctrl,
               (MuiButton) ident, XxapIpr.aJpxabortNotPopon(this.getMuiWindow()))).start();
         return;
      }
      if (source instanceof MuiInput)
	 getMuiInput(source);
      super.muiAction1(source, ident);
   }

   /**
    * Runs white-balance calibration off the caller's thread. The button is disabled during the
    * run, and the finally block re-enables it and ends abort processing even if calibration
    * throws.
    */
   static class WhiteBalance extends Thread {
      PIXCIDXXDuncanTech3100Adjust2 parent;
      DuncanTech3100State camState;
      VideoImageObj imageobj;
      ImageVorkerVideo imagevorker;
      DuncanTech3100Control camCtrl;
      MuiButton btn;
      Jpxabort abort;

      public WhiteBalance(PIXCIDXXDuncanTech3100Adjust2 outer,
          PIXCIDXXDuncanTech3100Adjust2 parent,
          VideoImageObj imageobj,
          ImageVorkerVideo imagevorker,
          DuncanTech3100Control camCtrl,
          MuiButton btn,
          Jpxabort abort) {
         super(MuiSystem.theProcessThreadGroup(), null, 
               MuiSystem.theThreadNamePrefix + 
               "-PIXCIDXXDuncanTech3100Adjust2.WhiteBalance");
         this.parent = parent;
         this.camCtrl = camCtrl;
         this.imageobj = imageobj;
         this.imagevorker = imagevorker;
         // The control's state is captured once, when the thread object is built.
         this.camState = (DuncanTech3100State) camCtrl.getState();
         this.btn = btn;
         this.abort = abort;
      }

      public void run() {
         try {
            if (abort != null)
               abort.startProcessing(MuiDialog.parentMuiWindowOf(parent) != null?
                     MuiDialog.parentMuiWindowOf(parent).getTitle() : null);
            if (btn != null)
               btn.setActive(false, 1);
            // calibrate on the middle third of the image
            Jpxywindow                                     imdim = imageobj.getImdim();
            // Example: with sex 1024, nwx becomes 341 and sex 682, since the multiply happens
            // before integer division.
            imdim.nwx = imdim.sex * 1 / 3;
            imdim.sex = imdim.sex * 2 / 3;
            imdim.nwy = imdim.sey * 1 / 3;
            imdim.sey = imdim.sey * 2 / 3;
            ((WhiteBalance2Panel) parent.
                  pan_whitebalance2).
                  cameraWhiteCalibrate(imageobj, abort, imdim, camCtrl,
                        0);
         } finally {
            if (abort != null)
                  abort.endProcessing();
            if (btn != null)
                  btn.setActive(true, 0);
         }
      }
   }

   /**
    * Supplies the white-balance base panel with a single square mode and fixed preset parameters
    * for each mode.
    */
   static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {


      public WhiteBalance2Panel(PIXCIDXXDuncanTech3100Adjust2 outer,
            CameraControlPanel camctrl,
            Kpxlib kpxlib_arg, VideoImageObj imageobj_arg,
            ImageVorkerVideo imagevorker_arg,
            PIXCIDXXWhiteBalanceParms parms,
            int guimode) {
         super(camctrl, kpxlib_arg, imageobj_arg,
               imagevorker_arg,
               parms, guimode);
      }

      // get squares enabling modes
      protected String[] _sqmodes() {
         // A single entry, kept in step with _nsqmodes returning 1.
         return new String[] {
               "N/A"
         };
      }

      protected int _nsqmodes() {
         return 1;
      }

      protected String nameOfStdFilter() {
          return null;
      }

      // enum parameters for given square
      protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc) {
          // indexToTriplet packs the square in bits 16–23, the mode in bits 8–15 and the filter in
          // bits 0–7, and returns -1 for an index with no entry. The preset is chosen by sq ×
          // _ncqmodes() + mode, and unlisted values take the default, which sets no references.
          // Cases 3, 5 and 7 repeat the references of 2, 4 and 6 but use cs.mode 1 and saturation
          // 110, scaling csintorgb by 1.1.
          if (indexToTriplet(index) == -1)
                return false;
          int                                    sq = (indexToTriplet(index) >> (2 * 8)) & 0xff;
          int                                    mode = (indexToTriplet(index) >> (1 * 8)) & 0xff;
          int                                    filter = (indexToTriplet(index) >> (0 * 8)) & 0xff;
          wbc.vidimage = new Kpxvidimage();
          wbc.vidimage.bp.arg[0] = 0;

          switch (sq * _ncqmodes() + mode) {
          default:
              wbc.vidimage.cs.mode = 0;
              wbc.vidimage.cs.order = 1;
              wbc.vidimage.wb.mode = 3;
              wbc.vidimage.wb.gamma[0][0] = 1000;
              wbc.saturation = 100;
              break;
          case (0x2):
              wbc.vidimage.cs.mode = 0;
              wbc.vidimage.cs.order = 1;
              wbc.vidimage.wb.mode = 3;
              wbc.vidimage.wb.brightreference[0][0] = 0xb6;
              wbc.vidimage.wb.brightreference[0][1] = 0x15b;
              wbc.vidimage.wb.brightreference[0][2] = 0x18a;
              wbc.vidimage.wb.brighttarget[0][0] = 0x18a;
              wbc.vidimage.wb.darkreference[0][0] = 0;
              wbc.vidimage.wb.gamma[0][0] = 1000;
              wbc.saturation = 100;
              break;
          case (0x3):
              wbc.vidimage.cs.order = 1;
              wbc.vidimage.wb.mode = 3;
              wbc.vidimage.wb.brightreference[0][0] = 0xb6;
              wbc.vidimage.wb.brightreference[0][1] = 0x15b;
              wbc.vidimage.wb.brightreference[0][2] = 0x18a;
              wbc.vidimage.wb.brighttarget[0][0] = 0x18a;
              wbc.vidimage.wb.darkreference[0][0] = 0;
              wbc.vidimage.wb.gamma[0][0] = 1000;
              PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(
                    wbc.csintorgb, 1.1, 1.0);
              wbc.saturation = 110;
              wbc.vidimage.cs.mode = 1;
              break;
          case (0x04):
              wbc.vidimage.cs.mode = 0;
              wbc.vidimage.cs.order = 1;
              wbc.vidimage.wb.mode = 3;
              wbc.vidimage.wb.brightreference[0][0] = 0x1b7;
              wbc.vidimage.wb.brightreference[0][1] = 0x2a7;
              wbc.vidimage.wb.brightreference[0][2] = 0x196;
              wbc.vidimage.wb.brighttarget[0][0] = 0x2a7;
              wbc.vidimage.wb.gamma[0][0] = 1000;
              wbc.saturation = 100;
              break;
          case (0x05):
              wbc.vidimage.cs.order = 1;
              wbc.vidimage.wb.mode = 3;
              wbc.vidimage.wb.brightreference[0][0] = 0x1b7;
              wbc.vidimage.wb.brightreference[0][1] = 0x2a7;
              wbc.vidimage.wb.brightreference[0][2] = 0x196;
              wbc.vidimage.wb.brighttarget[0][0] = 0x2a7;
              wbc.vidimage.wb.gamma[0][0] = 1000;
              PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(
                    wbc.csintorgb, 1.1, 1.0);
              wbc.saturation = 110;
              wbc.vidimage.cs.mode = 1;
              break;
          case (0x06):
              wbc.vidimage.cs.mode = 0;
                 wbc.vidimage.cs.order = 1;
                 wbc.vidimage.wb.mode = 3;
                 wbc.vidimage.wb.brightreference[0][0] = 0x259;
                 wbc.vidimage.wb.brightreference[0][1] = 0x1e3;
                 wbc.vidimage.wb.brightreference[0][2] = 0x0ec;
                 wbc.vidimage.wb.brighttarget[0][0] = 0x259;
                  wbc.vidimage.wb.darkreference[0][0] = 0;
                  wbc.vidimage.wb.gamma[0][0] = 1000;
                  wbc.saturation = 100;
                  break;
          case (0x07):
                 wbc.vidimage.cs.order = 1;
                 wbc.vidimage.wb.mode = 3;
                 wbc.vidimage.wb.brightreference[0][0] = 0x259;
                 wbc.vidimage.wb.brightreference[0][1] = 0x1e3;
                 wbc.vidimage.wb.brightreference[0][2] = 0x0ec;
                 wbc.vidimage.wb.brighttarget[0][0] = 0x259;
                  wbc.vidimage.wb.darkreference[0][0] = 0;
                  wbc.vidimage.wb.gamma[0][0] = 1000;
                  PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(
                        wbc.csintorgb, 1.1, 1.0);
                  wbc.saturation = 110;
                  wbc.vidimage.cs.mode = 1;
                  break;
          }
          // ccintorgb becomes the identity when cs.mode is 0 or saturation is not 100. It copies
          // csintorgb only when cs.mode is nonzero and saturation is 100.
          if (wbc.vidimage.cs.mode == 0)
                PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
          else {
            if (wbc.saturation != 100)
                  PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
            else
                  LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
          }
          // tricolor it
          for (int i = 0; i < 2; i++) {
            // Copies channel 0's gamma, dark reference and bright target to all three channels of
            // rows 0 and 1. Row 0's per-channel bright references are copied into row 1.
            wbc.vidimage.wb.gamma[i][1] =
            wbc.vidimage.wb.gamma[i][2] =
            wbc.vidimage.wb.gamma[i][0] =
                  wbc.vidimage.wb.gamma[0][0];
            wbc.vidimage.wb.darkreference[i][1] =
            wbc.vidimage.wb.darkreference[i][2] =
            wbc.vidimage.wb.darkreference[i][0] =
                  wbc.vidimage.wb.darkreference[0][0];
            wbc.vidimage.wb.brighttarget[i][1] =
            wbc.vidimage.wb.brighttarget[i][2] =
            wbc.vidimage.wb.brighttarget[i][0] =
                  wbc.vidimage.wb.brighttarget[0][0];
            wbc.vidimage.wb.brightreference[i][0] =
                  wbc.vidimage.wb.brightreference[0][0];
            wbc.vidimage.wb.brightreference[i][1] =
                  wbc.vidimage.wb.brightreference[0][1];
            wbc.vidimage.wb.brightreference[i][2] =
                  wbc.vidimage.wb.brightreference[0][2];
          }

          return true;
      }
   }

}
