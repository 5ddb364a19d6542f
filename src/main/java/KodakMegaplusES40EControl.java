/*
 * Builds the control panel for one camera model on a serial channel, and moves its settings
 * between the input widgets, a shared KodakMegaplusState and the camera. The constructor binds
 * each widget to a state field and lays the widgets out in six cards, an exposure flip and a
 * status box. Unless the flags say otherwise, it then calls showAndTell, which applies the
 * constraints, enables the widgets and opens the channel. On each user change, muiAction copies
 * the widget values into the state, and setStateConstraints and setMuiConstraints clamp the frame
 * rate and exposure. setMuiInput copies the state back to the widgets, camUploadState sends the
 * fields that changed as three-letter commands, and camDownloadState queries them back. The state
 * and widget methods each finish by calling the superclass version, so inherited settings go
 * through the same path.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 *  Camera control for a Kodak Megaplus ES40E.
 *  Builds the card panels for the camera settings and moves
 *  the settings between the MUI, the state and the camera.
 */
class KodakMegaplusES40EControl extends KodakMegaplusControl
{
  /**
   * Holds the six setting cards. Its current card name decides whether the exposure flip is shown,
   * and harvestCameraSettings walks its cards by index.
   */
  MuiCard card;
  /**
   * Holds two faces: false shows an empty panel and true shows the boxed exposure panel.
   * setMuiDisable shows the exposure panel on every card except Port.
   */
  MuiFlip flp_panexp;
  MuiNumInput ni_transferpulsewidth;
  MuiNumInput ni_transferpulsedelay;
  MuiListInput lst_readout, lst_binning, lst_gain, lst_wedge;
  /**
   * Holds one button per frame rate, keyed by the rate in hundredths of fps (6000 is 60 fps).
   * setMuiDisable enables each button separately.
   */
  MuiDoxInput dox_framerate;
  MuiNumInput ni_exposure;
  MuiOnInput on_tpdexposure, on_flatfield, on_lut, on_defectconceal, on_smearcorrection;
  MuiOnInput on_internalchecks, on_fastreadmode;
  MuiNumInput ni_correctiontable, ni_temp, ni_correctiongain;
  MuiLabel lab_framerate;

  /**
   * sensorModel must not be null, because indexOf is called on it to choose the gain steps. If
   * flags has the NOSHOWANDTELL bit set, the caller must call showAndTell itself.
   */
  public KodakMegaplusES40EControl(MuiInputee parent,
        KodakMegaplusState state, SerialControlParms parms,
        String port, String sensorModel,
        int flags)
  {
    // The superclass must run first: lst_triggermode, pck_rs232parm, txt_id, btn_camPresets and
    // the other widgets used below are not declared in this class.
    super(parent, state, parms, port, sensorModel, flags);

    MoiFrases mf = new MoiFrases(this.getClass());
    final String tip = "Identification, as reported by the camera.";
    final String stip = "Status, as reported by the camera.";
    final String tipNC = "See the Redlake (Kodak) MASD camera's manual for more information.";
    final String tip0 = "Adjustment of the camera's operating mode.";

    
    // The item values 1 and 2 are the readoutMode codes that setStateConstraints and setMuiDisable
    // test, with 2 for dual channel.
    lst_readout = new MuiListInput(this, new RefIntVar(state.readoutMode), mf, "Readout Mode", MuiStyle.intWidth, true, 0);
    {
      lst_readout.addItem(mf, "Single Channel", 1);
      lst_readout.addItem(mf, "Dual Channel", 2);
      lst_readout.fixVar();
      lst_readout.setTip(mf, tip0+"  "+tipNC);
      }

    // Appends two modes to the inherited trigger list. IntX.CC(68, 69), the mode labelled Trig.
    // Double Exp., is the value that the frame rate, transfer pulse and exposure rules below test
    // for.
    lst_triggermode.addItem(mf, "Trig. Double Exp.",
        IntX.CC(68, 69));
    lst_triggermode.addItem(mf, "Cont. Flouroscopy",
        IntX.CC(67, 70));
    lst_triggermode.fixVar();
    lst_triggermode.setTip(mf, tip0+"  "+tipNC);

    
    // Binning values are the factors 1, 2 and 4. camUploadState sends the factor 4 to the camera
    // as 3.
    lst_binning = new MuiListInput(this, new RefIntVar(state.binning), mf, "Binnning", MuiStyle.intWidth, true, 0);
    {
      lst_binning.addItem(mf, "1x1", 1);
      lst_binning.addItem(mf, "2x2", 2);
      lst_binning.addItem(mf, "4x4", 4);
      lst_binning.fixVar();
      lst_binning.setTip(mf, tip0+"  "+tipNC);
      }

    // Frame rates are kept in hundredths of fps.
    dox_framerate = new MuiDoxInput(this, new RefIntVar(state.framerate00), -1, true, 131072);
    // Each item value is the rate times 100, so 1500 stands for 15 fps. camUploadState divides by
    // 100 before sending.
    dox_framerate.addItem(mf, "60 fps", "Frame Rate 60 fps", 6000, true);
    dox_framerate.addItem(mf, "30 fps", "Frame Rate 30 fps", 3000, true);
    dox_framerate.addItem(mf, "15 fps", "Frame Rate 15 fps", 1500, true);
    dox_framerate.addItem(mf, "8 fps", "Frame Rate 8 fps", 800, true);
    dox_framerate.addItem(mf, "4 fps", "Frame Rate 4 fps", 400, true);
    dox_framerate.fixVar();
    // Tips are set per item, keyed by the same hundredths value that each item was added with.
    dox_framerate.setTip(mf, tip0+"  "+tipNC, 6000);
    dox_framerate.setTip(mf, tip0+"  "+tipNC, 3000);
    dox_framerate.setTip(mf, tip0+"  "+tipNC, 1500);
    dox_framerate.setTip(mf, tip0+"  "+tipNC, 800);
    dox_framerate.setTip(mf, tip0+"  "+tipNC, 400);

    lab_framerate = new MuiLabel(mf, "Frame Rate");
    
    // These initial exposure bounds match the IntX.CC(84, 82) case in setMuiConstraints. That
    // method replaces them whenever the mode or binning changes.
    ni_exposure = new MuiNumInput(this, mf, "Exposure", null, new RefDblVar(state.exposure),
        new MoiConstraintDblTime(0.091, 112.298d, 'i', 1024),
        new MoiStrDblTime(102,3, MuiStyle.intWidth, 7,2,2), 
        new MoiIncDecDbl(1.0), 
        MuiStyle.intWidth, -732889088);
    ni_exposure.setTip(mf, tip0+"  "+tipNC);

    
    // The delay takes values from 0.2 to 999. It is only active and only uploaded in the double
    // exposure mode, and only while tpdIsExposure is 0.
    ni_transferpulsedelay = new MuiNumInput(this, mf, "Transfer Pulse Delay", null, new RefDblVar(state.transferpulsedelay),
        new MoiConstraintDblTime(0.2, 999.0), 
        new MoiStrDblTime(102,1, MuiStyle.intWidth, 1,1,1), 
        new MoiIncDecDbl(1.0),
        MuiStyle.intWidth, -1069481984);
    ni_transferpulsedelay.setTip(mf, tip0+"  "+tipNC);

    // When this is on, camUploadState sends a delay of 0 and sends the exposure value instead.
    // setMuiDisable then disables the delay input and enables the exposure input.
    on_tpdexposure = new MuiOnInput(this, new RefIntVar(state.tpdIsExposure), -1,1, mf, "T.P.D. is Exposure", true, true, 
        48);
    on_tpdexposure.setTip(mf, tip0+"  "+tipNC);
    
    // The width takes values from 1.0 to 10.0, but camUploadState sends it cast to int. For
    // example, 2.7 is sent as 2.
    ni_transferpulsewidth = new MuiNumInput(this, mf, "Transfer Pulse Width", null, new RefDblVar(state.transferpulsewidth),
        new MoiConstraintDblTime(1.0, 10.0), 
        new MoiStrDblTime(102,1, MuiStyle.intWidth, 1,1,1), 
        new MoiIncDecDbl(1.0), 
        MuiStyle.intWidth, -1069481984);
    ni_transferpulsewidth.setTip(mf, tip0+"  "+tipNC);

    
    on_flatfield = new MuiOnInput(this, new RefIntVar(state.flatfield), -1,1, mf, "Flat Field Correction", true, true, 
        48);
    on_flatfield.setTip(mf, tip0+"  "+tipNC);

    
    // Unity is always offered. The extra steps depend on the substrings in sensorModel: a model
    // containing 10bit gets Unity, x2 and x4, and one containing none of the three substrings gets
    // Unity alone.
    lst_gain = new MuiListInput(this, new RefIntVar(state.digitalGain), mf, "Gain", MuiStyle.intWidth, true, 0);
    {
      lst_gain.addItem(mf, "Unity", 1);
      if (sensorModel.indexOf("8bit") >= 0) {
        lst_gain.addItem(mf, "x2", 2);
        lst_gain.addItem(mf, "x4", 4);
        lst_gain.addItem(mf, "x8", 8);
        lst_gain.addItem(mf, "x16", 16);
        }
      if (sensorModel.indexOf("10bit") >= 0) {
        lst_gain.addItem(mf, "x2", 2);
        lst_gain.addItem(mf, "x4", 4);
        }
      if (sensorModel.indexOf("12bit") >= 0) {
        lst_gain.addItem(mf, "x2", 2);
        }
      lst_gain.fixVar();
      lst_gain.setTip(mf, tip0+"  "+tipNC);
      }

    on_lut = new MuiOnInput(this, new RefIntVar(state.lut), -1,1, mf, "Lookup Table", true, true, 
        48);
    on_lut.setTip(mf, tip0+"  "+tipNC);

    
    // The state holds this flag as a boolean, so it is turned into 1 or 0 for the widget.
    // getMuiInput turns it back by testing for a value other than 0.
    on_defectconceal = new MuiOnInput(this, new RefIntVar(state.defectConceal?1:0), -1,1, mf, "Defect Conceal", true, true, 
        48);
    on_defectconceal.setTip(mf, tip0+"  "+tipNC);

    
    // Value 0 means off. camUploadState sends OF for 0 and the pattern number as text otherwise.
    lst_wedge = new MuiListInput(this, new RefIntVar(state.displayWedge), mf, "Display Wedge", MuiStyle.intWidth, true, 0);
    {
      lst_wedge.addItem(mf, "Off", 0);
      lst_wedge.addItem(mf, "Pattern 1", 1);
      lst_wedge.addItem(mf, "Pattern 2", 2);
      lst_wedge.addItem(mf, "Pattern 3", 3);
      lst_wedge.fixVar();
      lst_wedge.setTip(mf, tip0+"  "+tipNC);
    }
    
    on_smearcorrection = new MuiOnInput(this, new RefIntVar(state.smearCorrection?1:0), -1,1, mf, "Smear Correction", true, true, 
        48);
    on_smearcorrection.setTip(mf, tip0+"  "+tipNC);

    on_internalchecks = new MuiOnInput(this, new RefIntVar(state.internalChecks), -1,1, mf, "Internal Monitoring", true, true, 
        48);
    on_internalchecks.setTip(mf, tip0+"  "+tipNC);

    on_fastreadmode = new MuiOnInput(this, new RefIntVar(state.fastReadMode), -1,1, mf, "Fast Read Mode", true, true, 
        48);
    on_fastreadmode.setTip(mf, tip0+"  "+tipNC);


    // The table number is limited to 0 or 1, and the correction gain below to 0 through 3. Both
    // are sent unchanged with ACT and GAS.
    ni_correctiontable = new MuiNumInput(this, mf, "Alt. Correction Table", null, new RefIntVar(state.correctionTable),
        new MoiConstraintLong(0L, 1L), new MoiStrLong(10),
        new MoiIncDecLong(1L), 
        MuiStyle.intWidth, -1069481984);
    ni_correctiontable.setTip(mf, tip0+"  "+tipNC);

    
    ni_correctiongain = new MuiNumInput(this, mf, "Alt. Correction Gain", null, new RefIntVar(state.correctionGain),
        new MoiConstraintLong(0L, 3L), new MoiStrLong(10),
        new MoiIncDecLong(1L),
        MuiStyle.intWidth, -1069481984);
    ni_correctiongain.setTip(mf, tip0+"  "+tipNC);

    
    btn_camUpdateID = new MuiButton(this, mf, "Update Status", 0,
        64);
    btn_camUpdateID.setTip(mf, stip+"  "+tipNC);


    // The temperature input has no constraint and no increment or decrement object. Its value only
    // comes from the camera, through the TMP query in camDownloadID.
    ni_temp = new MuiNumInput(this, mf, "Sensor Temp.", null, new RefDblVar(state.temperature),
        null,
        new MoiStrDblTemp(1, MuiStyle.intWidth, 1), 
        null, 
        MuiStyle.intWidth, false, 11);
    ni_temp.setTip(mf, stip+"  "+tipNC);

    btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, mf, "Restore Factory Defaults", 0,
        64);
    btn_camPresets[0].setTip(mf, tip0+"  "+tipNC);
    
    // The widgets' starting values are read into the state first, so the constraints below are
    // applied to what the widgets hold.
    getMuiInput(state, null);
    setStateConstraints(null, state);
    // A GridLayout with zero rows and two columns sets the five rate buttons in two columns, with
    // as many rows as needed, here three.
    dox_framerate.setLayout(new GridLayout(0,2));

    
    //--- Card Panel: Port
    MuiPanel pan_port = new MuiPanel(new GridBagLayout());
    // Each call adds one component, stacked down the card and anchored to the east edge.
    AwtX.gridBagAdd(pan_port, 0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_port, 0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_port, 0,-1,1,1, GridBagConstraints.EAST, ni_timeout);
    AwtX.gridBagAdd(pan_port, 0,-1,1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_port, 0,-1,1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    
    //--- Exposure panel (shown in the flip below the cards)
    MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
    {
      // The exposure input and its scroll control share the panel's horizontal weight. Only the
      // scroll control stretches across the width.
      AwtX.gridBagAdd(pan_exposure, 0,-1,1,1, 1.0,0, GridBagConstraints.EAST, 
          GridBagConstraints.NONE, ni_exposure);
      AwtX.gridBagAdd(pan_exposure, 0,-1,1,1, 1.0,0, GridBagConstraints.EAST, 
          GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
    }
    
    //--- Card Panel: Exp (transfer pulse parms)
    MuiPanel pan_basic2 = new MuiPanel(new GridBagLayout());
    {
    AwtX.gridBagAdd(pan_basic2, 0,-1,1,1, GridBagConstraints.EAST, on_tpdexposure);
    AwtX.gridBagAdd(pan_basic2, 0,-1,1,1, GridBagConstraints.EAST, ni_transferpulsewidth);
    AwtX.gridBagAdd(pan_basic2, 0,-1,1,1, GridBagConstraints.EAST, ni_transferpulsedelay);
    }
    

 //--- Card Panel: Gain
    MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(pan_gain, 0,-1,1,1, GridBagConstraints.EAST, lst_gain);
      AwtX.gridBagAdd(pan_gain, 0,-1,1,1, GridBagConstraints.EAST, on_flatfield);
      AwtX.gridBagAdd(pan_gain, 0,-1,1,1, GridBagConstraints.EAST, on_smearcorrection);
      AwtX.gridBagAdd(pan_gain, 0,-1,1,1, GridBagConstraints.EAST, on_defectconceal);
    }
    
    
    //--- Card Panel: Mode
    MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
    {
      // The list widgets span two columns. The frame rate label goes at column 0 and its buttons
      // at column 1.
      AwtX.gridBagAdd(pan_misc, 0,-1,2,1, GridBagConstraints.EAST, lst_triggermode);
      AwtX.gridBagAdd(pan_misc, 0,-1,2,1, GridBagConstraints.EAST, lst_exposemode);
      AwtX.gridBagAdd(pan_misc, 0,-1,2,1, GridBagConstraints.EAST, lst_trigsource);
      AwtX.gridBagAdd(pan_misc, 0,-1,2,1, GridBagConstraints.EAST, lst_binning);
      AwtX.gridBagAdd(pan_misc, 0,-1,2,1, GridBagConstraints.EAST, lst_readout);
      AwtX.gridBagAdd(pan_misc, 0,-1,1,1, GridBagConstraints.EAST, lab_framerate);
      AwtX.gridBagAdd(pan_misc, 1,-1,1,1, GridBagConstraints.EAST, dox_framerate);
    }
    
    
    //--- Card Panel: Misc
    MuiPanel pan_misc2 = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(pan_misc2, 0,-1,2,1, GridBagConstraints.EAST, lst_strobepolarity);
      AwtX.gridBagAdd(pan_misc2, 0,-1,1,1, GridBagConstraints.EAST, lst_wedge);
      AwtX.gridBagAdd(pan_misc2, 0,-1,1,1, GridBagConstraints.EAST, ni_correctiontable);
      AwtX.gridBagAdd(pan_misc2, 0,-1,1,1, GridBagConstraints.EAST, ni_correctiongain);
      AwtX.gridBagAdd(pan_misc2, 0,-1,1,1, GridBagConstraints.EAST, on_internalchecks);
      AwtX.gridBagAdd(pan_misc2, 0,-1,1,1, GridBagConstraints.EAST, on_fastreadmode);
    }
    
    //--- Card Panel: Status
    MuiPanel pan_status2 = new MuiPanel(new GridBagLayout());
    {
    AwtX.gridBagAdd(pan_status2, 0,-1,1,1, GridBagConstraints.EAST, txt_id);
    AwtX.gridBagAdd(pan_status2, 0,-1,1,1, GridBagConstraints.EAST, ni_temp);
    // The save and load buttons are added only when they exist.
    if (btn_save != null) AwtX.gridBagAdd(pan_status2, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load!= null)  AwtX.gridBagAdd(pan_status2, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
    AwtX.gridBagAdd(pan_status2, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0]
        , MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_status2, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camUpdateID);
    }
    
    //--- Cards
    card = new MuiCard(this, 589824);
    card.addCard(mf, "Port", "CamPort", pan_port, "Communication");
    card.addCard(mf, "Gain", "CamGain", pan_gain, "Gain & Corrections");
    card.addCard(mf, "Exp", "CamExp", pan_basic2, "Exposure Options");
    card.addCard(mf, "Mode", "CamMode", pan_misc, "Timing & Mode");
    card.addCard(mf, "Misc", "CamMisc", pan_misc2, "Miscellaneous");
    card.addCard(mf, "Stat", "CamStat", pan_status2, "Status");
    
    // -- FLIP: exposure panel hidden while the Port card is shown
    flp_panexp = new MuiFlip();
    // The empty panel stands for the hidden state, so the exposure box takes no space while the
    // Port card is shown.
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(mf, "Exposure", pan_exposure, 
        3407872, .5 ));

    this.swingSetLayout( new BorderLayout() );
    this.swingAdd(BorderLayout.NORTH, card);
    this.swingAdd(BorderLayout.CENTER, flp_panexp);

    
    // pan_status is not declared in this class. It is placed below the cards and the flip on every
    // card.
    this.swingAdd(BorderLayout.SOUTH, 
        new MuiBox1(pan_status, 3407872));

    // When bit 0x2000 of flags is set, showAndTell is not run here, so the channel is not opened
    // by the constructor.
    if ((flags & NOSHOWANDTELL) == 0) {showAndTell();}
    // showAndTell, when it runs, comes after all widgets and cards exist, because it reads the
    // card and the flip.
    return;
    
  }


  /**  Apply constraints, enable the MUI and open the channel.
   */
  public void showAndTell()
  {
    // The state is clamped before the widgets are enabled, since setMuiDisable reads trigMode,
    // readoutMode, binning and tpdIsExposure to decide which inputs are active.
    setStateConstraints(null,state);
    setMuiDisable(state);
    rs232open(true);


    // Move from the Port card to the Gain card once the channel is usable.
    try {
      // The view only moves when it is still on Port, so a card the user has already chosen is
      // kept. Any IllegalArgumentException from the card calls is ignored and leaves the view
      // unchanged.
      if (isChannelOpenOrOffline()) {
        if (card.getCurrentCardName().equals("Port")) {
          card.setCard("Gain");
          flp_panexp.setFlip(true);
          }
        }
    } catch(IllegalArgumentException e) {}

  }



  /** Sweep the panels and extract their settings: the exposure flip,
   *  then every card after the first until none is left.
   */
  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params)
  {
    // The flip is swept first. The loop then sweeps each card from index 1, which leaves out the
    // card added first.
    snapSettings(rs, params, flp_panexp);

    // The loop has no end test. It stops only when getCardComponent throws
    // IllegalArgumentException for an index past the last card.
    for (int ii = 1; ; ii++) {
      try { snapSettings(rs, params, card.getCardComponent(ii)); }
      catch (IllegalArgumentException e) {return;}
    }
    }


  /****************************************************************************/
  /** 
   * Set state constraints.
   */
  @Override
  protected void setStateConstraints(Object theCaller, CameraState state0)
  {
    KodakMegaplusState state = (KodakMegaplusState) state0;
    
    // In the double exposure mode the frame rate is always forced to 1500, which is 15 fps,
    // whatever the readout and binning. This matches the one rate button that setMuiDisable leaves
    // enabled in that mode.
    if (state.trigMode == IntX.CC(68, 69)) {
      state.framerate00 = 1500;
      }

    else {
      // Enforce sensible framerates (binning vs. framerate, dual read).
      if (state.readoutMode == 2 && state.binning == 4 && state.framerate00 < 1500) {
        // For dual readout with 4x4 binning, only a floor of 15 fps applies, so 60 fps and 30 fps
        // are kept.
        state.framerate00 = 1500;
        }
      // For dual readout with 2x2 binning, the rate is kept between 800 and 3000. For example, a
      // rate of 6000 is clamped to 3000, and 400 is raised to 800.
      if (state.readoutMode == 2 && state.binning == 2) {
        if (state.framerate00 < 800) {
          state.framerate00 = 800; 
          }
        if (state.framerate00 > 3000) {
          state.framerate00 = 3000; 
          }
        }
      // Each readout and binning pair matches one rule at most, so the rules never conflict. Pairs
      // outside these six values are left unchanged.
      if (state.readoutMode == 2 && state.binning == 1 && state.framerate00 > 1500) {
        state.framerate00 = 1500; 
        }
      // For single readout with 4x4 binning, the range is 1500 to 3000, which matches the 30 and
      // 15 fps buttons enabled in setMuiDisable.
      if (state.readoutMode == 1 && state.binning == 4) {
        if (state.framerate00 > 3000) state.framerate00 = 3000; 
        if (state.framerate00 < 1500) state.framerate00 = 1500; 
        }
      if (state.readoutMode == 1 && state.binning == 2) {
        if (state.framerate00 > 1500) state.framerate00 = 1500; 
        if (state.framerate00 < 800) state.framerate00 = 800; 
        }
      // For single readout with 1x1 binning, only a ceiling of 800 applies. For example, 1500
      // becomes 800.
      if (state.readoutMode == 1 && state.binning == 1 && state.framerate00 > 800) {
        state.framerate00 = 800; 
        }
      }
    
    // The frame rate is fixed here before the superclass constraints run on the same state.
    super.setStateConstraints(theCaller, state);
    
    }
  

  /****************************************************************************/
  /** Set the exposure limits for the trigger mode and binning,
   *  and clamp the state's exposure to them.
   */
  @Override
  protected void setMuiConstraints(Object theCaller, CameraState state0)
  {
    KodakMegaplusState state = (KodakMegaplusState) state0;
    
    double expMinSecs, expMaxSecs;
    
    // In the IntX.CC(84, 82) mode, the widest range applies whatever the binning. In every other
    // mode, the maximum roughly halves as the binning goes from 1 to 2 to 4.
    if (state.trigMode == IntX.CC(84, 82)) {
      expMinSecs = 0.091;
      expMaxSecs = 112.298d;
    }

    else if (state.binning == 1) {
      expMinSecs = 0.091;
      expMaxSecs = 64.956d;
      }
    
    else if (state.binning == 2) {
      expMinSecs = 0.092;
      expMaxSecs = 32.495d;
      }

    else {
      // This branch covers every binning other than 1 and 2, which in practice is 4.
      expMinSecs = 0.097;
      expMaxSecs = 16.6135d;
      }
    
    // The input's constraint is replaced on each call, so its limits follow the latest mode and
    // binning.
    ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime(expMinSecs, expMaxSecs, 'i', 1<<12 ) );
    // The state's exposure is clamped to the same range. For example, 40.0 with binning 2 becomes
    // 32.495, and 0.05 with binning 4 becomes 0.097.
    state.exposure = Math.min(expMaxSecs, Math.max(expMinSecs, state.exposure));
    
    super.setMuiConstraints(theCaller, state);
    
    }

  
  /****************************************************************************/
  /** Set the MUI active/inactive.
   * 
   * @see #isChannelOpenOrOffline()
   * @see #isChannelOpen()
 
  */
  @Override
  protected void setMuiDisable(CameraState state0)
  {
    KodakMegaplusState state = (KodakMegaplusState) state0;

    // Every input below is active only when the channel is open or the panel is offline. Each
    // widget is checked for null, so one not yet built is skipped.
    boolean online_offline = isChannelOpenOrOffline();
    isChannelOpen();
    
    // The transfer pulse width is only used in the double exposure mode.
    if (ni_transferpulsewidth != null) {
      ni_transferpulsewidth.setActive(
        online_offline && state.trigMode == IntX.CC(68, 69), 0);
    }
    
    // The delay also needs tpdIsExposure to be 0, because when it is set the delay is sent as 0
    // and the exposure value is used instead.
    if (ni_transferpulsedelay != null) {
      ni_transferpulsedelay.setActive(
        online_offline && state.trigMode == IntX.CC(68, 69) && state.tpdIsExposure == 0, 0);
    }
    
    if (lst_readout != null) lst_readout.setActive(online_offline, 0);
    if (lst_binning != null) lst_binning.setActive(online_offline, 0);
    if (lst_gain != null) lst_gain.setActive(online_offline, 0);
    if (lst_wedge != null) lst_wedge.setActive(online_offline, 0);

    
    // The && binds tighter than ||, so the exposure input is active in any mode other than
    // IntX.CC(67, 68) and IntX.CC(68, 69), or in any mode while tpdIsExposure is nonzero. For
    // example, in the double exposure mode with tpdIsExposure at 1, it is active.
    if (ni_exposure != null) {
      ni_exposure.setActive(online_offline && (state.trigMode != IntX.CC(67, 68) 
        && state.trigMode != IntX.CC(68, 69)
        || state.tpdIsExposure != 0), 0);
    }
    if (on_tpdexposure != null) on_tpdexposure.setActive(online_offline && state.trigMode == IntX.CC(68, 69), 0);
    if (on_flatfield != null) on_flatfield.setActive(online_offline, 0);
    if (on_lut != null) on_lut.setActive(online_offline, 0);
    if (on_defectconceal != null) on_defectconceal.setActive(online_offline, 0);
    if (on_smearcorrection != null) on_smearcorrection.setActive(online_offline, 0);
    if (on_internalchecks != null) on_internalchecks.setActive(online_offline, 0);
    if (on_fastreadmode != null) on_fastreadmode.setActive(online_offline, 0);
    if (ni_correctiontable != null) ni_correctiontable.setActive(online_offline, 0);
    // The second argument is 3 while the panel is usable and 0 otherwise. Every other input here
    // passes 0.
    if (ni_temp != null) ni_temp.setActive(online_offline, online_offline?3:0);
    if (ni_correctiongain != null) ni_correctiongain.setActive(online_offline, 0);
    if (dox_framerate != null) dox_framerate.setActive(online_offline, 0);
    if (lab_framerate != null) lab_framerate.setActive(online_offline, 0);

    
    // --- Framerate choices: enable only those valid for the mode, readout and binning.
    if (dox_framerate != null && online_offline) {
      
      // These choices are only set while the panel is usable. When it is not, the whole rate input
      // has already been disabled above.
      if (state.trigMode == IntX.CC(68, 69)) {
        dox_framerate.setActive1(false, 6000);
        dox_framerate.setActive1(false, 3000);
        dox_framerate.setActive1(true, 1500);
        dox_framerate.setActive1(false, 800);
        dox_framerate.setActive1(false, 400);
        }
      
      else {
        // The | operator on booleans gives the same result as || here. The enabled rates are: dual
        // 4x4 gets 60, 30 and 15; dual 2x2 gets 30, 15 and 8; dual 1x1 gets 15, 8 and 4; single
        // 4x4 gets 30 and 15; single 2x2 gets 15 and 8; single 1x1 gets 8 and 4.
        dox_framerate.setActive1((state.readoutMode == 2 && state.binning == 4), 6000);
        
        dox_framerate.setActive1(
              (state.readoutMode == 2 && state.binning == 4) |  
              (state.readoutMode == 2 && state.binning == 2) |
              (state.readoutMode == 1 && state.binning == 4) 
            , 3000);
        
        dox_framerate.setActive1(
              (state.readoutMode == 2 && state.binning == 4) |  
              (state.readoutMode == 2 && state.binning == 2) |
              (state.readoutMode == 2 && state.binning == 1) |
              (state.readoutMode == 1 && state.binning == 4) |
              (state.readoutMode == 1 && state.binning == 2) 
            , 1500);
        
        dox_framerate.setActive1(
              (state.readoutMode == 2 && state.binning == 2) |
              (state.readoutMode == 2 && state.binning == 1) |
              (state.readoutMode == 1 && state.binning == 2) |
              (state.readoutMode == 1 && state.binning == 1) 
            , 800);

        dox_framerate.setActive1(
            (state.readoutMode == 2 && state.binning == 1) |
            (state.readoutMode == 1 && state.binning == 1) 
          , 400);
        
    }}
    
    //--- Panex flip
    try {
      // The exposure box is shown on every card but Port. An IllegalArgumentException from reading
      // the card name is ignored and leaves the flip as it was.
      if (flp_panexp != null) {
        flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
        }
    } catch(IllegalArgumentException e) {}

    // --- superclass
    super.setMuiDisable(state);
    
    }
  
  /***********************************************************************/            
  /**
   * Copy frm MUI input to state.
   * @param src See super.
   * @see #setMuiInput
   */
  @Override
  protected void getMuiInput(CameraState state0, Object src)
  {
    KodakMegaplusState state = (KodakMegaplusState) state0;

    // Double values are read through a cast to RefDbl, and integer values through get on the
    // widget's variable.
    if (ni_transferpulsewidth != null)  { state.transferpulsewidth = ((RefDbl) ni_transferpulsewidth.getTheVar()).get(); }
    if (ni_transferpulsedelay != null)  { state.transferpulsedelay = ((RefDbl) ni_transferpulsedelay.getTheVar()).get(); }

    if (lst_readout != null) { state.readoutMode = lst_readout.getTheVar().get(); }
    if (lst_binning != null) { state.binning = lst_binning.getTheVar().get(); }
    if (lst_gain != null) { state.digitalGain = lst_gain.getTheVar().get(); }
    if (lst_wedge != null) { state.displayWedge = lst_wedge.getTheVar().get(); }
    if (dox_framerate != null)  { state.framerate00 = dox_framerate.getTheVar().get(); }
    if (ni_exposure != null)  { state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();  }
    if (on_tpdexposure != null)  { state.tpdIsExposure = on_tpdexposure.getTheVar().get(); }
    if (on_flatfield != null)  { state.flatfield = on_flatfield.getTheVar().get(); }
    if (on_lut != null)           { state.lut = on_lut.getTheVar().get(); }
    // The two on/off widgets backed by booleans become true for any value other than 0.
    if (on_defectconceal != null)  { state.defectConceal = on_defectconceal.getTheVar().get() != 0; }
    if (on_smearcorrection != null)  { state.smearCorrection = on_smearcorrection.getTheVar().get() != 0; }
    if (on_internalchecks != null)  { state.internalChecks = on_internalchecks.getTheVar().get(); }
    if (on_fastreadmode != null) { state.fastReadMode = on_fastreadmode.getTheVar().get(); }
    if (ni_correctiontable != null) { state.correctionTable = ((RefInt) ni_correctiontable.getTheVar()).get(); }
    if (ni_temp != null) { state.temperature = ((RefDbl) ni_temp.getTheVar()).get(); }
    if (ni_correctiongain != null)  { state.correctionGain = ((RefInt) ni_correctiongain.getTheVar()).get(); }
    
    super.getMuiInput(state, src);
    }

    
  /***********************************************************************/            
  /**
   * Copy state to MUI.
   * @see #getMuiInput
   */
  @Override
  protected void setMuiInput(CameraState state0)
  {
    KodakMegaplusState state = (KodakMegaplusState) state0;

    // This is the reverse of getMuiInput. updateVar pushes each state field into its widget, and
    // the booleans go in as 1 or 0.
    if (ni_transferpulsewidth != null) { ni_transferpulsewidth.updateVar(state.transferpulsewidth); }
    if (ni_transferpulsedelay != null) { ni_transferpulsedelay.updateVar(state.transferpulsedelay); }
    
    if (lst_readout != null) { lst_readout.updateVar(state.readoutMode); }
    if (lst_binning != null) { lst_binning.updateVar(state.binning); }
    if (lst_gain != null) { lst_gain.updateVar(state.digitalGain); }
    if (lst_wedge != null) { lst_wedge.updateVar(state.displayWedge); }
    
    if (dox_framerate != null) { dox_framerate.updateVar(state.framerate00); }

    if (ni_exposure != null) { ni_exposure.updateVar(state.exposure); }
    if (on_tpdexposure != null) { on_tpdexposure.updateVar(state.tpdIsExposure); }

    if (on_flatfield != null) { on_flatfield.updateVar(state.flatfield); }
    if (on_lut != null) { on_lut.updateVar(state.lut); }
    if (on_defectconceal != null) { on_defectconceal.updateVar(state.defectConceal?1:0); }
    if (on_smearcorrection != null) { on_smearcorrection.updateVar(state.smearCorrection?1:0); }
    if (on_internalchecks != null) { on_internalchecks.updateVar(state.internalChecks); }
    if (on_fastreadmode != null) { on_fastreadmode.updateVar(state.fastReadMode); }
    
    if (ni_correctiontable != null) { ni_correctiontable.updateVar(state.correctionTable); }
    if (ni_temp != null) { ni_temp.updateVar(state.temperature); }
    if (ni_correctiongain != null) { ni_correctiongain.updateVar(state.correctionGain); }

    //--
    super.setMuiInput(state);
    
  }


  /****************************************************************************/  
 /** Download all state from the camera. 
  */
  @Override
  protected void camDownloadState(CameraState state0)
      throws SerialControlException 
  {  
    KodakMegaplusState state = (KodakMegaplusState) state0;

    String resp;

    // Each reply is parsed right after its query. A SerialControlException from any query stops
    // the sequence, so fields parsed before it keep their new values and the rest keep their old
    // ones.
    resp = query("MDE?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("BNS?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("RDM?", state.timeout, 1, 0);    // Readout mode
    downloadStateParseN(resp, state);

    resp = query("FRS?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    // Only the exposure query passes 0, 1 in place of 1, 0.
    resp = query("EXE?", state.timeout, 0, 1);
    downloadStateParseN(resp, state);

    resp = query("TRS?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("TRM?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("TPD?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("TPW?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("OGC?", state.timeout, 1, 0);    // Flat field on/off
    downloadStateParseN(resp, state);
    
    resp = query("DGN?", state.timeout, 1, 0);    // Digital gain
    downloadStateParseN(resp, state);

    resp = query("GAS?", state.timeout, 1, 0);    // Alt. correction gain
    downloadStateParseN(resp, state);

    resp = query("LUT?", state.timeout, 1, 0);    
    downloadStateParseN(resp, state);

    resp = query("ACT?", state.timeout, 1, 0);    // Alt. correction table
    downloadStateParseN(resp, state);

    resp = query("STP?", state.timeout, 1, 0);    // Strobe polarity
    downloadStateParseN(resp, state);

    resp = query("DEF?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("WDG?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("SMC?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("PSC?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    resp = query("FAS?", state.timeout, 1, 0);
    downloadStateParseN(resp, state);

    }
  
  /****************************************************************************/            
  /** Download camera ID and the sensor temperature, for the status button.
   */
  @Override
  protected void camDownloadID(CameraState state0)
  throws SerialControlException
  {
    KodakMegaplusState state = (KodakMegaplusState) state0;

    super.camDownloadID(state);
    
    String resp;

    try {
      // The temperature is reset to 0 before the query, so a failed read leaves 0 rather than the
      // last reading. The error is posted to the log and not thrown, so the ID from the superclass
      // call is kept.
      state.temperature = 0d;
      resp = query("TMP?", state.timeout, 1, 0);
      downloadStateParseN(resp, state);
      }
    catch (SerialControlException e) {MuiSystem.theErrorLog.post(this, e); }
  }


  /****************************************************************************/
  /** Upload device (e.g. camera) state.  Only segments that differ are sent,
   *  or all of them when there is no old state.
   */
  @Override
  protected int camUploadState(OutputStream out0, CameraState state01, CameraState state02)
  throws SerialControlException
  {
    KodakMegaplusState state = (KodakMegaplusState) state01;
    KodakMegaplusState stateOld = (KodakMegaplusState) state02;

    // When stateOld is null, every block below sends its field. Otherwise a block sends only when
    // one of the fields it tests has changed.
    if (stateOld == null || state.trigMode != stateOld.trigMode) { 
      sendCC(out0, "MDE", state.trigMode);
    }

    
    // Frame rate is sent before and after binning and readout mode.
    if (stateOld == null 
        || state.binning != stateOld.binning
        || state.framerate00 != stateOld.framerate00
        || state.readoutMode != stateOld.readoutMode) {
      // The rate goes out in whole fps: for example, 1500 is sent as 15. The rate is sent again
      // after binning and readout, so it is the last command of this group.
      sendI(out0, "FRS", state.framerate00 / 100);
      // Binning 4 is sent as 3. The factors 1 and 2 are sent unchanged.
      sendI(out0, "BNS", state.binning == 4 ? 3 : state.binning);
      // Readout mode is sent only when it changed, or on a full upload, even when this block runs
      // because of a binning or rate change.
      if (stateOld == null || state.readoutMode != stateOld.readoutMode ) {
        sendI(out0, "RDM", state.readoutMode);
        }
      sendI(out0, "FRS", state.framerate00 / 100);
    }

    
    // Transfer pulse settings, only in double exposure mode.
    if (stateOld == null 
        || state.transferpulsedelay != stateOld.transferpulsedelay
        || state.transferpulsewidth != stateOld.transferpulsewidth
        || state.exposure != stateOld.exposure
        || state.tpdIsExposure != stateOld.tpdIsExposure
        || state.trigMode != stateOld.trigMode) {
      
      // Transfer pulse commands go out only in the double exposure mode. A change in the other
      // fields while in another mode sends nothing here.
      if (state.trigMode == IntX.CC(68, 69)) {
        // With tpdIsExposure set, the delay is sent as 0 and the exposure is sent with three
        // decimals. Otherwise the delay is sent with one decimal, and EXE is not sent in this
        // mode.
        if (state.tpdIsExposure != 0) {
          sendI(out0, "TPD", 0);
          send(out0, "EXE", MuiPeer.doubleToFF(state.exposure, 3));
          }
        else {
          send(out0, "TPD", MuiPeer.doubleToFF(state.transferpulsedelay, 1));
          }
        // The width is truncated to an int, so the fraction is dropped.
        sendI(out0, "TPW", (int) state.transferpulsewidth);
      }
    }
    

      // In every mode other than double exposure, the exposure goes out here with three decimals.
      // In that mode it is only sent through the transfer pulse block above.
      if (stateOld == null || state.exposure != stateOld.exposure || state.trigMode != stateOld.trigMode) {
        if (state.trigMode != IntX.CC(68, 69)) {
          send(out0, "EXE", MuiPeer.doubleToFF(state.exposure, 3));
          }
        }

      if (stateOld == null || state.trigSource != stateOld.trigSource
          || state.exposeMode != stateOld.exposeMode) {
        // Trigger source A sends AIA plus an expose mode command. Any other source sends only EXT.
        if (state.trigSource == 'A') {
          send(out0, "TRS", "AIA");
          if (state.exposeMode == 'O') {
            sendC(out0, "TRE", '0');
          } 
          else {
            sendC(out0, "TRM", state.exposeMode);
          }
        } 
        else {
          send(out0, "TRS", "EXT");
        }
      }

      if (stateOld == null || state.strobepolarity != stateOld.strobepolarity) {
        sendC(out0, "STP", state.strobepolarity);
        }

      
      // Only the value 1 turns flat field on. Every other value sends OF, whereas the lut,
      // internal checks and fast read flags treat any value other than 0 as ON.
      if (stateOld == null || state.flatfield != stateOld.flatfield) {
        send(out0, "OGC", (state.flatfield == 1) ? "ON" : "OF");
        }

      if (stateOld == null || state.digitalGain != stateOld.digitalGain) {
        sendI(out0, "DGN", state.digitalGain);
        }

      if (stateOld == null || state.correctionGain != stateOld.correctionGain) {
        sendI(out0, "GAS", state.correctionGain);
      }
        
      if (stateOld == null || state.correctionTable != stateOld.correctionTable) {
          sendI(out0, "ACT", state.correctionTable);
        }
        
      if (stateOld == null || state.lut != stateOld.lut) {
        send(out0, "LUT", (state.lut != 0) ? "ON" : "OF");
        }
      if (stateOld == null || state.defectConceal != stateOld.defectConceal) {
        send(out0, "DEF", (state.defectConceal) ? "ON" : "OF");
        }
      if (stateOld == null || state.displayWedge != stateOld.displayWedge) {
        // A wedge value of 0 sends OF. Any other value is sent as its number in text, so 2 sends
        // 2.
        send(out0, "WDG", (state.displayWedge == 0) ? "OF" : Integer.toString(state.displayWedge));
        }
      if (stateOld == null || state.smearCorrection != stateOld.smearCorrection) {
        send(out0, "SMC", (state.smearCorrection) ? "ON" : "OF");
        }
      if (stateOld == null || state.internalChecks != stateOld.internalChecks) {
        send(out0, "PSC", (state.internalChecks != 0) ? "ON" : "OF");
        }
      if (stateOld == null || state.fastReadMode != stateOld.fastReadMode) {
        send(out0, "FAS", (state.fastReadMode != 0) ? "ON" : "OF");
        }
 

      // The superclass uploads its own fields with the same old and new state, and its int result
      // is returned unchanged.
      return super.camUploadState(out0, state, stateOld);
      }






  /****************************************************************************/
  @Override
  protected void camPreset(OutputStream out0, CameraState state0, int opcode)
  throws SerialControlException
  {
    KodakMegaplusState state = (KodakMegaplusState) state0;

    // RST goes out through send1 with a null stream. A failure is posted to the log and not
    // thrown, so the superclass preset still runs.
    try { send1(null, "RST", state.timeout); }
    catch (SerialControlException e) {MuiSystem.theErrorLog.post(this, e); }

    //--Do the superclass too.
    super.camPreset(out0, state, opcode);  
    }



  /*******************************************************************/
  /** Copy camera response to the state; parsing is left to the superclass.
   */
  @Override
  void downloadStateParse1(String keyword, String lenstr, String payload,
      KodakMegaplusState state)
      throws SerialControlException, NumberFormatException
  { 
    // This model needs no extra parsing, so every keyword is handled by the superclass.
    super.downloadStateParse1(keyword, lenstr, payload, state);
    }

    


  /*****************************************************************************/
  /** Listen for user interface changes.  A card change only updates the
   *  enabled state; an input change is copied to the state first.
   */
  @Override
  public void muiAction(Object source, Object event, Object obj)
  {
    // A card switch only changes which inputs are enabled and whether the flip is shown. It
    // returns before muiAction1, so no input is read.
    if (source == card) {setMuiDisable(state); return;}

    // Only MuiInput sources copy widget values into the state. Other sources go straight to
    // muiAction1.
    if (source instanceof MuiInput) {
      getMuiInput(source);
      }

    // obj is not passed on, and only source and event reach muiAction1.
    super.muiAction1(source, event);
    return;
  }

  
}
