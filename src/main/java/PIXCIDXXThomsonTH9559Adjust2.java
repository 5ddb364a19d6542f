/*
 * Builds a camera adjust panel with widgets for line rate, exposure, trigger input, V drive and
 * lines per image, beside a switches panel for the camera settings. Per-unit adjust and camera
 * states are cloned from PIXCIDXXThomsonTH9559Parms.keeper at construction and written back on
 * dispose. getMuiInput and setMuiInput move values between widgets and adjstate. The three
 * conversion methods translate adjstate to and from the PRINC, exsync and prin fields of the video
 * state. ratecalc encodes exposure as two 16-bit counts with a 3-bit prescaler, and
 * formatToCameraAndWidgets decodes them back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXThomsonTH9559Adjust2
   extends XCAPCaptureAdjustPanel implements MuiInputee {
   /**
    * Same object as captadjparms (both assigned together), so edits through either name are
    * shared.
    */
   PIXCIDXXThomsonTH9559State adjstate = null;
   Thompson9559Switches pan_camctrl;
   MuiNumInput ni_linerate, ni_exposure, ni_ydim;
   MuiListInput lst_triggerinput, lst_vertinput;
   MuiCard card, card0;

   public PIXCIDXXThomsonTH9559Adjust2(
      MuiFrame frx, Kpxlib xx,
      VideoImageObj tag, ImageVorkerVideo iw,
      int options, int kbm, String title)
   {
      super(frx, xx, tag, iw, true, options);
      // Bit 0 of options forces fresh camera settings here and makes the constructor ignore any saved
      // adjust state below. Otherwise the per-unit saved copies are reused.
      if ((options & 1) != 0 ||
         PIXCIDXXThomsonTH9559Parms.keeper.camstate[getUnitID()] == null)
         PIXCIDXXThomsonTH9559Parms.keeper.camstate[getUnitID()] =
            new Thompson9559Settings();

      // A clone is edited so keeper's saved copy stays unchanged until dispose stores this panel's
      // values.
      if ((options & 1) == 0 &&
         PIXCIDXXThomsonTH9559Parms.keeper.adjstate[getUnitID()] != null)
         captadjparms = adjstate = (PIXCIDXXThomsonTH9559State)
            PIXCIDXXThomsonTH9559Parms.keeper.adjstate[getUnitID()].clone();
      else
         captadjparms = adjstate = new PIXCIDXXThomsonTH9559State();
      // The stored settings exist here because the block above creates them when absent.
      camstate = (Thompson9559Settings)
         PIXCIDXXThomsonTH9559Parms.keeper.camstate[getUnitID()].clone();
      camctrl = pan_camctrl =
         new Thompson9559Switches(this, (Thompson9559Settings) camstate);

      MuiBoxN box_timing, box_res;
      MoiFrases frases = new MoiFrases(getClass());

      // The item codes 110, 43 and 45 are what adjstate.triginput holds; ratecalc turns them into
      // PRINC bits 0x1 and 0x10, and formatToCameraAndWidgets reads them back.
      lst_triggerinput = new MuiListInput(this,
         new RefIntVar(adjstate.triginput),
         frases, "H Trigger Input",
         MuiStyle1.intWidth, true, 32);
      lst_triggerinput.addItem(frases, "None", 110);
      lst_triggerinput.addItem(frases, "Rising Edge", 43);
      lst_triggerinput.addItem(frases, "Falling Edge", 45);
      lst_triggerinput.fixVar();
      lst_triggerinput.setTip(frases,
         "In camera modes where initiation of each line exposure " +
         "is controlled externally (to the camera), how each single " +
         "exposure is to be initiated: periodically by the imaging " +
         "board, by the rising edge of an H Valid signal, or the " +
         "falling edge of an H Valid signal.");

      // Code 109 sets PRINC bit 0x8000 in widgetsToCameraAndFormat and 115 clears it.
      lst_vertinput = new MuiListInput(this,
         new RefIntVar(adjstate.vertinput),
         frases, "V Drive",
         MuiStyle1.intWidth, true, 32);
      lst_vertinput.addItem(frases, "Mastered", 109);
      lst_vertinput.addItem(frases, "Slaved", 115);
      lst_vertinput.fixVar();
      lst_vertinput.setTip(frases,
         "Whether each group of lines is captured as an image: " +
         "periodically, or only when the Frame Valid signal is asserted.");

      // These starting limits are replaced by setMuiConstraints, whose lower limit is 1E3 /
      // expmax.
      ni_linerate = new MuiNumInput(this, frases,
         "Controlled Line Rate", 
         null, new RefDblVar(adjstate.linerate),
         new MoiConstraintDblFreq(adjstate.lineratemin, adjstate.lineratemax),
         new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
         new MoiIncDecDbl(1.0), MuiStyle1.intWidth, 0xC0410020);
      ni_linerate.setTip(frases,
         "In camera modes where the initiation of each exposure is " +
         "controlled externally (to the camera) and where the imaging " +
         "board is generating periodic exposure pulses, the period, or " +
         "rate, of the exposure pulses.");

      // Exposure and line rate are kept reciprocal with exposure = 1E3 / linerate, so a line rate
      // of 100 gives an exposure of 10.
      ni_exposure = new MuiNumInput(this, frases,
         "Controlled Exposure", 
         null, new RefDblVar(adjstate.exposure),
         new MoiConstraintDblTime(adjstate.expmin, adjstate.expmax),
         new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2),
         new MoiIncDecDbl(1.0), MuiStyle1.intWidth, 0xC0410020);
      ni_exposure.setTip(frases,
         "In camera modes where the duration of each exposure is " +
         "controlled externally (to the camera) and by the imaging " +
         "board, the duration of the exposure pulses.");

      // widgetsToCameraAndFormat copies this value into both datsamples and vidsamples.
      ni_ydim = new MuiNumInput(this, frases,
          "Lines per Image", null, new RefIntVar(adjstate.ydim),
          new MoiConstraintLong(1, Integer.MAX_VALUE),
          new MoiStrLong(10), new MoiIncDecLong(1),
          MuiStyle1.intWidth, 0x410020);
      ni_ydim.setTip(frases,
         "The number of consecutive camera lines that are collected " +
         "and thus the height of the image.");

      // Loads the widgets' starting values into adjstate before disable states are set from it.
      getMuiInput(null);
      setMuiDisable(camstate);

      box_timing = new MuiBoxN(frases, "Timing & Trigger",
         new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box_timing, 0, -1, 1, 1,
         GridBagConstraints.EAST, ni_linerate);
      AwtX.gridBagAdd(box_timing, 0, -1, 1, 1,
         GridBagConstraints.EAST, ni_exposure);
      AwtX.gridBagAdd(box_timing, 0, -1, 1, 1,
         GridBagConstraints.EAST, lst_triggerinput);
      AwtX.gridBagAdd(box_timing, 0, -1, 1, 1,
         GridBagConstraints.EAST, lst_vertinput);

      box_res = new MuiBoxN(frases, "Resolution",
         new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
         GridBagConstraints.EAST, ni_ydim);

      // setMuiDisable selects cards by the names "Capt" and "Trig", so those names must stay as
      // given here.
      card0 = new MuiCard(393216);
      card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
      card0.addCard(frases, "Trig", "Capt Trig", box_timing);
      card0.addCard(frases, "Res", "Capt Res", box_res);
      card = new MuiCard(1310720);
      card.addCard(frases, "Capt",
         new MuiBox1(frases, "Capture", new MuiBorderPanel(
         null, null, card0, null, box_live)));
      card.addCard(frases, "Preset", pan_saved);
      swingSetLayout(new BorderLayout());
      swingAdd("Center", new MuiBox1(title, pan_camctrl));
      swingAdd("West", new MuiBox1(tag == null ? xx.getBoardName() :
         xx.modelName(xx.getConfModel(tag.getUnitID()), true), card));
      pack();
      setVisible(true);
      super.setHooks();
   }

   /**
    * The saved states are reused by the next panel for this unit unless options bit 0 is set; if
    * the camera state has another type, the stored one is kept.
    */
   public void dispose() {
      if (pan_camctrl != null) {
         try {
            PIXCIDXXThomsonTH9559Parms.keeper.camstate[getUnitID()] =
               (Thompson9559Settings) (pan_camctrl.getCameraState());
         }
         catch (java.lang.ClassCastException t) {}
         PIXCIDXXThomsonTH9559Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXThomsonTH9559State)
            adjstate.clone();
      }
      if (pan_camctrl != null) pan_camctrl.dispose();
      super.dispose();
   }
   public static int getAdjustPanelType() {
      return TYPECAMERACUSTOM;
   }
  
   // gets adjust panel widgets and updates underlying adjust parameters
   void getMuiInput(Object source) {
      adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
      adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
      adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      adjstate.triginput = lst_triggerinput.getTheVar().get();
      adjstate.vertinput = lst_vertinput.getTheVar().get();
      super.getMuiInput(source);
   }

   // copies (values of) adjust parameters into adjust panel widgets
   void setMuiInput() {
      ni_ydim.updateVar(adjstate.ydim);
      ni_linerate.updateVar(adjstate.linerate);
      ni_exposure.updateVar(adjstate.exposure);
      lst_triggerinput.updateVar(adjstate.triginput);
      lst_vertinput.updateVar(adjstate.vertinput);
      super.setMuiInput();
   }

   // copies info from camera to state label and adjust panel widgets.
   void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
      Thompson9559Settings camstate1 = (Thompson9559Settings) camstate;
      // ratecalc always sets bit 0x2, so after it has run the decoded sync is 101.
      if ((vidstate.xcdxxformat.PRINC & 2) == 0)
         camstate1.sync = 105;
      else
         camstate1.sync = 101;

      // Slave/Master mode
      switch (vidstate.xcdxxformat.PRINC & 0x8000) {
      case      0: adjstate.vertinput = 115; break;
      case 0x8000: adjstate.vertinput = 109; break;
      }

      // trigger setting
      switch (vidstate.xcdxxformat.PRINC & 0x11) {
      case  0:
      case 16: adjstate.triginput = 110; break;
      case  1: adjstate.triginput = 43; break;
      case 17: adjstate.triginput = 45; break;
      }

      // Example with camclock 3.3E7: T0 = 4 / 3.3E7 ≈ 1.212E-7. If exsync = prin = 41250 and psc_v
      // = 0, each part is 0.005, so exposure = 10 and linerate = 100.
      double T0 = 4.0 / adjstate.camclock;
      // ratecalc stores the counts as shorts, so masking with 0xFFFF recovers counts up to 65535.
      int exsync_v = vidstate.xcdxxformat.exsync & 0xFFFF;
      int prin_v = vidstate.xcdxxformat.prin & 0xFFFF;
      // The prescaler exponent sits in bits 7 to 9.
      int psc_v = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
      double exp_v = exsync_v * T0 * Math.pow(2, psc_v);
      double period = prin_v * T0 * Math.pow(2, psc_v);
      adjstate.exposure = (exp_v + period) * 1E3;
      adjstate.linerate = 1.0 / (exp_v + period);
      framemode(vidstate);

      adjstate.ydim = vidstate.vidres.y.datsamples;
      super.formatToCameraAndWidgets(camstate, vidstate);
   }

   // copies info from camera and widgets to video state.
   void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
      // 0x902e is exactly the six bits ratecalc sets (0x2, 0x4, 0x8, 0x20, 0x1000 and 0x8000).
      if (((Thompson9559Settings) camstate).sync == 105)
         vidstate.xcdxxformat.PRINC &= ~0x902e;
      else {
         ratecalc(vidstate);
         framemode(vidstate);
      }
      super.cameraToFormatAndWidgets(camstate, vidstate);
   }

   // copies adjust panel widget settings to video state and camera.
   void widgetsToCameraAndFormat(CameraState camstate,
      Kpxvidstate vidstate, Object source)
   {
      // PRINC is zeroed first, so every bit is then rebuilt from the widgets.
      vidstate.xcdxxformat.PRINC = vidstate.xcdxxformat.prin = 0;
      // Keeps the two values reciprocal when the line rate is edited; other edits leave exposure
      // as entered.
      if (source == ni_linerate) adjstate.exposure = 1E3 / adjstate.linerate;
      ratecalc(vidstate);
      framemode(vidstate);

      // Runs after ratecalc, which always sets 0x8000, so that Slaved can clear it again.
      switch (adjstate.vertinput) {
      case 109: vidstate.xcdxxformat.PRINC |= 0x8000;
         break;
      case 115: vidstate.xcdxxformat.PRINC &= ~0x8000;
         break;
      }

      vidstate.vidres.y.datsamples = adjstate.ydim;
      vidstate.vidres.y.vidsamples = adjstate.ydim;
      super.widgetsToCameraAndFormat(camstate, vidstate, source);
   }

   // sets disable states of various widgets based on camera.
   void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
      Thompson9559Settings camstate1 = (Thompson9559Settings) camstate;
      // Earlier active states are captured so the code can detect a widget becoming active.
      boolean on_trigger = lst_triggerinput.getActive();
      boolean on_line = ni_linerate.getActive();
      boolean on_exp = ni_exposure.getActive();
      lst_triggerinput.setActive(
         camstate1.sync == 101, 0);
      // Rate and exposure can only be edited with sync 101 and trigger None.
      ni_linerate.setActive(
         adjstate.triginput == 110 &&
         camstate1.sync == 101, 0);
      ni_exposure.setActive(
         adjstate.triginput == 110 &&
         camstate1.sync == 101, 0);
      // show the trigger card when a trigger widget has just become active
      if ((!on_trigger && lst_triggerinput.getActive()) ||
         (!on_line && ni_linerate.getActive()) ||
         (!on_exp && ni_exposure.getActive())) {
         // The null check covers calls made before the cards exist, and setCard errors are
         // ignored.
         try { if (card != null && card0 != null) {
            card.setCard("Capt"); card0.setCard("Trig"); }
         } catch (IllegalArgumentException itx) { }
      }

      super.setMuiDisable(camstate, vidstate);
   }

   // resets constraints of various widgets based on camera.
   void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
      // This allows 2 × 65536 counts at prescale 2^7. With camclock 3.3E7 that is 16777216 ×
      // 1.212E-4 ≈ 2034, giving a minimum line rate of 1E3 / 2034 ≈ 0.49.
      adjstate.expmax = 2 * Math.pow(2,16) * Math.pow(2,7) * (4.0E3 / adjstate.camclock);
      double lineratemin = 1E3 / adjstate.expmax;
      double lineratemax = adjstate.lineratemax;
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
         adjstate.expmin, adjstate.expmax));
      ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
         lineratemin, lineratemax));
      // Clamps the current values into the new ranges so they stay valid after the limits change.
      adjstate.exposure =
         Math.min(adjstate.expmax, Math.max(adjstate.expmin, adjstate.exposure));
      adjstate.linerate =
         Math.min(lineratemax, Math.max(lineratemin, adjstate.linerate));

      super.setMuiConstraints(camstate, vidstate);
   }

   // calculate timer parameters from rate selections
   private void ratecalc(Kpxvidstate vidstate) {
      // Sets the fixed control bits; widgetsToCameraAndFormat may clear 0x8000 afterwards.
      vidstate.xcdxxformat.PRINC |= 2;
      vidstate.xcdxxformat.PRINC |= 4;
      vidstate.xcdxxformat.PRINC |= 8;
      vidstate.xcdxxformat.PRINC |= 0x20;
      vidstate.xcdxxformat.PRINC |= 0x1000;
      vidstate.xcdxxformat.PRINC |= 0x8000;
      double T0 = 4.0 / adjstate.camclock;
      // Exposure is converted from thousandths to whole units, with a floor of 5E-3. It is halved
      // because it is split equally between exsync and prin, then divided by T0 to give counts.
      // Example: 7.5 gives 0.0075 / 2 / 1.212E-7 ≈ 30937 counts.
      double exp_v = Math.max(adjstate.exposure / 1E3, 5E-3) / 2 / T0;
      double period = exp_v;
      int psc_v = 0;
      // halve the counts (raising the prescaler) until they fit in 16 bits
      while ((int) exp_v > 65535 || (int) period > 65535) {
         if (psc_v >= 7) break;
         exp_v /= 2; period /= 2; ++psc_v;
      }
      // When the prescaler tops out, the counts are clamped to the 16-bit maximum instead.
      if (psc_v >= 7) {
         psc_v = 7;
         exp_v = Math.min(exp_v, 65535);
         period = Math.min(period, 65535);
      }
      // Each count is at least 1. The later cast to short wraps values above 32767, and the decode
      // masks them back.
      period = Math.max(period, 1); exp_v = Math.max(exp_v, 1);
      vidstate.xcdxxformat.exsync = (short) exp_v;
      vidstate.xcdxxformat.prin = (short) period;
      // The prescaler occupies bits 0x380, which are cleared before it is ORed in.
      vidstate.xcdxxformat.PRINC &= ~0x380;
      vidstate.xcdxxformat.PRINC |= psc_v << 7;
      // framerate comes from linerate, not from the clamped counts, so it can differ from the rate
      // the counts actually give.
      vidstate.vidformat.is.framerate = IntX.doubleToRatio(
         adjstate.linerate, 1073741824, 0);
      switch (adjstate.triginput) {
      // Trigger None clears only bit 0x1; callers zero PRINC first, so bit 0x10 stays clear on
      // that path.
      case 110: vidstate.xcdxxformat.PRINC &= ~1;
         break;
      case 43: vidstate.xcdxxformat.PRINC |= 1;
         vidstate.xcdxxformat.PRINC &= ~0x10;
         break;
      case 45: vidstate.xcdxxformat.PRINC |= 1;
         vidstate.xcdxxformat.PRINC |= 0x10;
         break;
      }
   }
   /**
    * With bit 0x20 clear the result is 1. With 0x20 set, the result is 2 when 0x1 is set and 0x2
    * is clear, 1 when 0x2 is set, and otherwise 4. After ratecalc, which sets 0x2 and 0x20, it is
    * always 1.
    */
   private void framemode(Kpxvidstate vidstate) {
      if (((vidstate.xcdxxformat.PRINC & 1) != 0) && (
            ((vidstate.xcdxxformat.PRINC & 2) == 0) &&
            ((vidstate.xcdxxformat.PRINC & 0x20) != 0)))
         vidstate.vidformat.is.fieldperiodicity = 2;
      else if (((vidstate.xcdxxformat.PRINC & 2) != 0) && (
            (vidstate.xcdxxformat.PRINC & 0x20) != 0))
         vidstate.vidformat.is.fieldperiodicity = 1;
      else
         vidstate.vidformat.is.fieldperiodicity = 4;
      if ((vidstate.xcdxxformat.PRINC & 0x20) == 0)
         vidstate.vidformat.is.fieldperiodicity = 1;
   }

   // refreshes adjust parameters from the widgets on user input
   public void muiAction(Object source, Object vv, Object extra) {
      // Only input widgets refresh adjstate before the shared action handling runs.
      if (source instanceof MuiInput) getMuiInput(source);
      super.muiAction1(source, vv);
   }
}
