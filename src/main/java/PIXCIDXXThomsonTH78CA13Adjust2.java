/*
 * Builds a capture-adjust panel for one camera unit whose image is made of consecutive lines, and
 * converts between three forms of the same settings: the line rate, exposure and image height held
 * in adjstate, packed timer counts in info.initialargs, and fields of xcapt. The constructor
 * restores per-unit state from the static keeper, sets limits chosen by the board model, then
 * builds and lays out the widgets; dispose writes the state back to keeper.
 * widgetsToCameraAndFormat encodes exposure and line gap as 16-bit counts sharing a 3-bit
 * power-of-two exponent, and formatToCameraAndWidgets decodes them. getMuiInput and setMuiInput
 * copy values between widgets and adjstate in opposite directions.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXThomsonTH78CA13Adjust2
extends XCAPCaptureAdjust2 implements MuiInputee
{ 
  /**
   * Each input holds its own copy of its value, since a primitive field is passed to RefDblVar or
   * RefIntVar by value; getMuiInput must copy edits back into adjstate.
   */
  MuiNumInput ni_linerate, ni_exposure, ni_ydim;
  /**
   * Working copy of the adjustable settings; the superclass works on the same object through
   * captadjparms, so changes made by either side are seen by both.
   */
  PIXCIDXXThomsonTH78CA13State adjstate = null;
  /**
   * Same object as the inherited camctrl, kept under this type so dispose can read its camera
   * state and serial parameters.
   */
  CameraControlRS232 pan_camctrl;
  /**
   * card holds the Capture and Preset pages and card0 the Buf, Trig and Res pages inside Capture;
   * both stay null until late in the constructor, which setMuiDisable checks for.
   */
  MuiCard card, card0;

  public PIXCIDXXThomsonTH78CA13Adjust2(MuiFrame parentframe,
                                        Kpxlib pxl,
                                        VideoImageObj vio,
                                        ImageVorkerVideo capt,
                                        int flags,
                                        int model,
                                        String compurl)
    {
        super(parentframe, pxl, vio, capt, true, flags);

        // Bit 0 of flags throws away any remembered camera state for this unit; a missing entry is
        // also created fresh.
        if ( (flags & 1) != 0 ||
	     PIXCIDXXThomsonTH78CA13Parms.keeper.camstate[getUnitID()] == null)
        {
            PIXCIDXXThomsonTH78CA13Parms.keeper.camstate[getUnitID()] =
              new ThomsonTH78CA13State();
        }
        // The remembered adjust state is cloned rather than shared, so edits here reach keeper
        // only when dispose copies them back.
        if ( (flags & 1) == 0 &&
          PIXCIDXXThomsonTH78CA13Parms.keeper.adjstate[getUnitID()] != null)
        {
            adjstate = (PIXCIDXXThomsonTH78CA13State)
              PIXCIDXXThomsonTH78CA13Parms.keeper.adjstate[getUnitID()].
                clone();
        }
        else
        {
            adjstate = new PIXCIDXXThomsonTH78CA13State();
        }
        // A reference assignment, not a copy, so the superclass and this class share one state
        // object.
        captadjparms = adjstate;

        // Bit 2 of flags likewise resets the unit's serial parameters.
        if ( (flags & 4) != 0 ||
          PIXCIDXXThomsonTH78CA13Parms.keeper.rs232parm[getUnitID()] == null)
        {
            PIXCIDXXThomsonTH78CA13Parms.keeper.rs232parm[
              getUnitID()] = new RS232SerialControlParms();
        }

        // camera parameters dependent on imaging board model

          camstate =
            (ThomsonTH78CA13State)PIXCIDXXThomsonTH78CA13Parms.keeper.
               camstate[getUnitID()].clone();
          // The model limits overwrite whatever a restored state held, so they always match the
          // model passed in.
          switch (model)
          {
            case 1283:
                adjstate.expmin = 0.2; // microsecond
                // Worked value: 65536 * 128 * 4 / 20 = 1677721.6 microseconds, the same for all
                // three models.
                adjstate.expmax = // microsecond
                      Math.pow(2, 16) * Math.pow(2, 7) *  // max mant and expon
                      4 /* clock rate basic period */ / 20 /*max int clock MHz*/;
                adjstate.lineratemin = 0.6;
                adjstate.lineratemax = 38000;
                adjstate.pixperchanel = 1024;
                adjstate.camclock = 20e6;    // internal line clock frequency  
                // 28 / 20e6 = 1.4e-6 s, equal to the default trt in the state class.
                adjstate.trt = 28 / adjstate.camclock; // camera read time
              break;

            case 1284:
                adjstate.expmin = 0.2; // microsecond
                adjstate.expmax = // microsecond
                      Math.pow(2, 16) * Math.pow(2, 7) *  // max mant and expon
                      4 /* clock rate basic period */ / 20 /*max int clock MHz*/;
                adjstate.lineratemin = 0.6;
                adjstate.lineratemax = 19000;
                adjstate.pixperchanel = 2048;
                adjstate.camclock = 20e6;   // internal line clock frequency  
                adjstate.trt = 28 / adjstate.camclock; // camera read time
              break;

            case 1287:
                adjstate.expmin = 0.2; // microsecond
                adjstate.expmax = // microsecond
                      Math.pow(2, 16) * Math.pow(2, 7) *  // max mant and expon
                      4 /* clock rate basic period */ / 20 /*max int clock MHz*/;
                adjstate.lineratemin = 0.6;
                adjstate.lineratemax = 9500;
                adjstate.pixperchanel = 4096;
                adjstate.camclock = 20e6;   // internal line clock frequency  
                adjstate.trt = 28 / adjstate.camclock; // camera read time
              break;

            default:
              // Thrown after keeper entries may already have been created for this unit.
              throw new IllegalArgumentException();
          }

        // Flag bit 0x40 selects NOSHOWANDTELL for the control panel; otherwise 0 is passed.
        camctrl = pan_camctrl =
          new ThomsonTH78CA13Control(this, 
                                  (ThomsonTH78CA13State)camstate,
                                  PIXCIDXXThomsonTH78CA13Parms.keeper.
                                    rs232parm[getUnitID()], (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

//--------------
// further build the capture controls, including the camera
// parameters
//------------

      MoiFrases fra1 = new MoiFrases(getClass());
      // The allowed range comes from the model limits just set, e.g. 0.6 to 38000 Hz for model
      // 1283.
      ni_linerate = new MuiNumInput(this, fra1,
                       "Controlled Line Rate",
                       null,
                       new RefDblVar(adjstate.linerate),
                       new MoiConstraintDblFreq( // Hz
                         adjstate.lineratemin, adjstate.lineratemax),
                       new MoiStrDblFreq(
                         102,
                         3,
                         MuiStyle1.intWidth, 786438, 262144, 262144),
                       new MoiIncDecDbl(1.),
                       MuiStyle1.intWidth,
                       -1069481952);
          ni_linerate.setTip(fra1,
            "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the " +
            "imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
      ni_exposure = new MuiNumInput(this, fra1,
                          "Controlled Exposure",
                          null,
                          new RefDblVar(adjstate.exposure),
                          new MoiConstraintDblTime(
                            adjstate.expmin, adjstate.expmax),
                          new MoiStrDblTime(
                            102,
                             3,
                             MuiStyle1.intWidth, 7, 1, 1),
                          new MoiIncDecDbl(1.),
                          MuiStyle1.intWidth,
                          -1069481952);
          ni_exposure.setTip(fra1,
            "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the " +
            "imaging board, the duration of the exposure pulses.");
      ni_ydim = new MuiNumInput(this, fra1,
                      "Lines per Image",
                      null,
                      new RefIntVar(adjstate.ydim),
                      new MoiConstraintLong(1, Integer.MAX_VALUE),
                      new MoiStrLong(10),
                      new MoiIncDecLong(1),
                      MuiStyle1.intWidth,
                      4259872);
          ni_ydim.setTip(fra1,
            "The number of consecutive camera lines that are collected and thus the height of the image.");

// setup set the disable states -- these widgets first

      getMuiInput(null);
      setMuiDisable(camstate);

      MuiBoxN boxtt = new MuiBoxN(fra1, "Timing & Trigger", new GridBagLayout(), 3407872);
       AwtX.gridBagAdd(
         boxtt, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
       AwtX.gridBagAdd(
         boxtt, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
      MuiBoxN boxres = new MuiBoxN(fra1, "Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(boxres, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

      // The Trig page is the one setMuiDisable brings forward when line rate or exposure becomes
      // editable.
      card0 = new MuiCard(393216);
        card0.addCard(fra1, "Buf",   "Capt Buf",   box_bufs);     // incl label
        card0.addCard(fra1, "Trig",  "Capt Trig",   boxtt);       // incl label
        card0.addCard(fra1, "Res",   "Capt Res",   boxres);   // incl label
      card = new MuiCard(1310720);
        card.addCard(fra1, "Capt", new MuiBox1(fra1, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
        card.addCard(fra1, "Preset",  pan_saved);
      swingSetLayout(new BorderLayout());
      swingAdd("Center", new MuiBox1(compurl, pan_camctrl));
      swingAdd("West", new MuiBox1(vio == null ? pxl.getBoardName() :
                                   pxl.modelName(pxl.
                                                 getConfModel(vio.getUnitID()),
                                                 true), card));
      pack();
      setVisible(true);
      super.setHooks();
    }

  public void dispose()
    {
      // State is saved for the next panel on this unit only when the control panel was built.
      if (pan_camctrl != null)
      {
        try
        {
          PIXCIDXXThomsonTH78CA13Parms.keeper.
            camstate[getUnitID()] = (ThomsonTH78CA13State)
              pan_camctrl.getCameraState();
        }
        catch (ClassCastException ex)
        {}
        PIXCIDXXThomsonTH78CA13Parms.keeper.
          rs232parm[getUnitID()] = (RS232SerialControlParms)
              pan_camctrl.getRS232Parms();
          // Cloned so later changes to this panel's object cannot alter what keeper holds.
          PIXCIDXXThomsonTH78CA13Parms.keeper.
            adjstate[getUnitID()] = (PIXCIDXXThomsonTH78CA13State)
              adjstate.clone();
      }

    // Disposed only after its state and serial parameters were read above.
    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
    }

  public static int getAdjustPanelType()
    { return TYPECAMERACUSTOM; }

  /**
   * Copies the current widget values into adjstate before the superclass reads its own inputs.
   */
  void getMuiInput(Object src)
    {
      adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
      adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
      adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();

      super.getMuiInput(src);
    }

  /**
   * Inverse of getMuiInput: pushes adjstate values into the widgets.
   */
  void setMuiInput()
    {
      ni_ydim.updateVar(adjstate.ydim);
      ni_linerate.updateVar(adjstate.linerate);
      ni_exposure.updateVar(adjstate.exposure);

      super.setMuiInput();
    }

  void setMuiDisable(CameraState xcamstate,
                     Jxcformat xcapt,
                     Jpxcamcard info,
                     Jpxvidmode geom)
    {
      ThomsonTH78CA13State camstate = (ThomsonTH78CA13State)xcamstate;

      // Previous active flags are kept to tell when an input has just become active.
      boolean lrcur = ni_linerate.getActive();
      boolean expcur = ni_exposure.getActive();

      // Line rate is editable only with timing 2 or 3 and exposure only with timing 3, and both
      // only while the control channel is open or offline.
      ni_linerate.setActive(
        pan_camctrl.isChannelOpenOrOffline() &&
         (camstate.timing == 2 ||
          camstate.timing == 3), 0);
      ni_exposure.setActive(
        pan_camctrl.isChannelOpenOrOffline() &&
         camstate.timing == 3, 0);

      // When either input has just become active, the Capt and Trig pages are shown so the newly
      // editable fields are visible.
      if ((!lrcur && ni_linerate.getActive()) ||
          (!expcur && ni_exposure.getActive()))
      {
        try
        {
          // Null during the constructor's first pass, before the cards are built.
          if (card != null && card0 != null)
          {
            card.setCard("Capt");
            card0.setCard("Trig");
          }
        }
        catch (IllegalArgumentException ex)
        {
          //! not there or recently removed
        }
      }

      super.setMuiDisable(camstate, xcapt, info, geom);
    }

  void setMuiConstraints(CameraState xcamstate,
                      Jxcformat xcapt,
                      Jpxcamcard info,
                      Jpxvidmode geom)
    {
      ThomsonTH78CA13State camstate = (ThomsonTH78CA13State)xcamstate;

// for toplev or bis triggered exposures, the exposure timing can't be
// accurately controlled, and this controlled exposure control does nothing,
// and the range is even some synonym for controlled line rate

      double expmin, expmax;
      // Timing 1 or 2 uses a fixed 75 to 13000 range instead of the model limits.
      if (camstate.timing == 1 ||
          camstate.timing == 2)
      {
        expmin = 75;
        expmax = 13000;
      }
      else
      {
        expmin = adjstate.expmin;
        expmax = adjstate.expmax;
      }
      ni_exposure.setConstraintsAndFix(
        new MoiConstraintDblTime(
          expmin, expmax));
      // Clamps exposure into the new range, e.g. 20000 becomes 13000 under timing 1, and 0.1
      // becomes 0.2 under timing 3.
      adjstate.exposure = Math.min(expmax,
        Math.max(expmin, adjstate.exposure));

      super.setMuiConstraints(camstate, xcapt, info, geom);
    }

  void formatToCameraAndWidgets(CameraState xcamstate,
                                Jxcformat xcapt,
                                Jpxcamcard info,
                                Jpxvidmode geom,
                                Jpxvidparm final_geom)
    {
      ThomsonTH78CA13State camstate = (ThomsonTH78CA13State)xcamstate;

      // Bit 0 of initialargs[0] gives periodic 2, else bit 1 gives 1, else 4; bit 0 wins when both
      // are set.
      if ((info.initialargs[0] & 1) != 0)
        xcapt.pxform.periodic = 2;
      else if ((info.initialargs[0] &
          2) != 0)
        xcapt.pxform.periodic = 1;
      else
        xcapt.pxform.periodic = 4;

//! not precise but there's a relationship between internal bit clock
// internal line clock and external read time, the bit clock may not be known
// int clock freq may not be really known either

      adjstate.camclock = camstate.intclock * 1000;
      // Halving for multiplexing 2 and the 55-count read time for multiplexing 1 mirror
      // widgetsToCameraAndFormat, so decoding uses the same clock as encoding.
      if (camstate.multiplexing == 2)
        adjstate.camclock /= 2;
      if (camstate.multiplexing == 1)
        adjstate.trt = 55 / adjstate.camclock;
      // One count lasts 4 clock periods, e.g. 4 / 20e6 = 2e-7 s.
      double bitper = 4 / adjstate.camclock;

// after recovering the exposure and line period counts, back out the
// frequencies and integration times that would have been input by the user

      int expprod = (info.initialargs[1] >> 16) & 0xffff; // 16 bits
      // Exposure count is the high half of initialargs[1], gap count the high half of
      // initialargs[0], and the shared exponent bits 7 to 9 of initialargs[0].
      int ratprod = (info.initialargs[0] >> 16) & 0xffff; // 16 bits
      int expon = (info.initialargs[0] & 0x380) >> 7;

      // Example: expprod 62, expon 3 at 20e6 gives 62 * 2e-7 * 8 = 9.92e-5 s, shown as 99.2
      // microseconds after a requested 100, since encoding truncates.
      double secondsExposure = expprod * bitper * Math.pow(2, expon);
      double secondsLineperiod = ratprod * bitper * Math.pow(2, expon);

      adjstate.exposure = secondsExposure * 1000000; // usecs
      // A line lasts exposure plus gap plus read time, so the rate is the reciprocal of their sum.
      adjstate.linerate = 1 / (secondsExposure + secondsLineperiod +
                               adjstate.trt); // lines/sec

      // Timing 0 ignores the counts and shows the model maximum, e.g. 38000 lines/s and 1000000 /
      // 38000 ≈ 26.3 microseconds for model 1283.
      if (camstate.timing == 0)
      {
        adjstate.exposure = 1000000 / adjstate.lineratemax;  //usecs
        adjstate.linerate = adjstate.lineratemax;
      }

      // Timing 1 takes both values from the camera's intperiod; timing 2 takes only the exposure
      // from it.
      if (camstate.timing == 1)
      {
        adjstate.exposure = camstate.intperiod;
        adjstate.linerate = 1000000.0 / camstate.intperiod;
      }

      if (camstate.timing == 2)
      {
        adjstate.exposure = camstate.intperiod;
      }

      // Image height comes from the final geometry's line count.
      adjstate.ydim = final_geom.y.samples;
    }

  void cameraToFormatAndWidgets(CameraState xcamstate,
                                Jxcformat xcapt,
                                Jpxcamcard info,
                                Jpxvidmode geom,
                                Jpxvidparm final_geom)
    {
      // A null source means the line rate is not reset to its maximum as it is after an exposure
      // edit.
      widgetsToCameraAndFormat(xcamstate, xcapt, info, geom, final_geom, null);
    }

  public void muiAction(Object muibox, Object muiinput, Object extra)
    {
      // Widget values are copied into adjstate only when the event came from an input.
      if (muibox instanceof MuiInput) getMuiInput(muibox);

      super.muiAction1(muibox,  muiinput);
    }

  protected void updateFromCamera(Object camstate)
    {
      super.updateFromMui(camstate);
    }

  void widgetsToCameraAndFormat(CameraState xcamstate,
                                Jxcformat xcapt,
                                Jpxcamcard info,
                                Jpxvidmode geom,
                                Jpxvidparm final_geom,
                                Object msrc)
    {
      ThomsonTH78CA13State camstate = (ThomsonTH78CA13State)xcamstate;

      // Both words are cleared so the bit ORs below rebuild them from scratch on every call.
      info.initialargs[0] = 0;
      info.initialargs[1] = 0;
      xcapt.pxform.periodic = 1;

      // Bit 1 is set only for timing 2 or 3; with bit 0 never set here, formatToCameraAndWidgets
      // decodes this to periodic 1, matching the line above.
      if (camstate.timing == 2 ||
          camstate.timing == 3)
        info.initialargs[0] |= 2; 
      info.initialargs[0] |= 4; 
      info.initialargs[0] |= 8; 
      info.initialargs[0] |= 0x1000; 
      info.initialargs[0] |= 0x8000; 

      // hclkfreq is half of intclock, except with multiplexing 1, which sets it to the full
      // intclock below.
      xcapt.hclkfreq = camstate.intclock / 2;
      xcapt.rsvd1[1] = 0;

      adjstate.camclock = camstate.intclock * 1000;
      if (camstate.multiplexing == 2)
      {
        xcapt.rsvd1[1] = 2; // tell digital input device
        adjstate.camclock /= 2;
      }
      // After an exposure edit the line rate is set to its allowed maximum, so the gap computed
      // below falls to zero or to the timing 2 or 3 floor, giving the fastest rate for that
      // exposure.
      if (msrc == ni_exposure)
        adjstate.linerate = 
          ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
      if (camstate.multiplexing == 1)
      {
        adjstate.trt = 55 / adjstate.camclock;
        xcapt.hclkfreq = camstate.intclock; // tell digital input device
      }
      double bitper = 4 / adjstate.camclock;

      double secondsExposure = adjstate.exposure / 1000000;
      // Gap is the line period less read time and exposure; a negative result is clipped to zero.
      double secondsLineperiod =
        (1 / adjstate.linerate) - adjstate.trt - secondsExposure;
      if (secondsLineperiod < 0) secondsLineperiod = 0;

      // Timing 2 needs a gap of at least one channel readout plus read time, e.g. 1024 / 20e6 +
      // 1.4e-6 = 52.6 microseconds.
      if (camstate.timing == 2 &&
          secondsLineperiod < adjstate.pixperchanel / adjstate.camclock + adjstate.trt)
        secondsLineperiod = adjstate.pixperchanel / adjstate.camclock + adjstate.trt;
      // Timing 3 needs a gap of at least 40 clock periods, e.g. 2 microseconds at 20e6.
      if (camstate.timing == 3 &&
          secondsLineperiod < 40 / adjstate.camclock)
        secondsLineperiod = 40 / adjstate.camclock;

      double expprodt = secondsExposure / bitper;
      double ratprodt = secondsLineperiod /  bitper;
      int expon = 0;
      int maxcp = 65535;
      int maxfp = 0xffff;
      // Both counts are halved together until each fits 16 bits. Example: 100 microseconds and 15
      // lines/s at 20e6 give 500 and about 332826 counts; three halvings give expon 3, ratprod
      // 41603 and expprod 62.
      while ((int)expprodt > maxcp || (int)ratprodt > maxfp)
      {
        expprodt /= 2;
        ratprodt /= 2;
        expon += 1;
        if (expon >= 7) break;
      }
      // At exponent 7 no more halving is possible, so counts still too large are clamped to 65535.
      if (expon >= 7)
      {
        expon = 7;
        expprodt = Math.min(expprodt, maxcp);
        ratprodt = Math.min(ratprodt, maxfp);
      }
      int expprod = (int)expprodt;
      int ratprod = (int)ratprodt;

      // Packs the counts and exponent into the positions formatToCameraAndWidgets unpacks them
      // from.
      info.initialargs[1] |= expprod << 16;
      info.initialargs[0] |= expon << 7; 
      info.initialargs[0] |= ratprod << 16; 

// frame time

      xcapt.pxform.vbfields =
        (int)(10 * adjstate.linerate / xcapt.pxform.ydim);
      // vbfields is lines/s times 10 over lines per image, the frames in vbsecs seconds, and the
      // timeout doubles 100 over that; e.g. 38000 and 256 give 1484 and timeout 2, while 15 and
      // 256 give 0 and timeout 200.
      xcapt.pxform.vbsecs = 10;

// time-out

      xcapt.timeout =
        2 * (int)Math.ceil(100.0 / Math.max(1, xcapt.pxform.vbfields));

      // Image height is written to the final geometry for the capture.
      final_geom.y.samples = adjstate.ydim;
    }
}
