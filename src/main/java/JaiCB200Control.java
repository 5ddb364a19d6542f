/*
 * Builds and drives a serial control panel for one camera family, with different behaviour chosen
 * by substrings of the model string. The constructor creates input widgets tied to a
 * JaiCB200State, copies their values into the state, sets the exposure limits and arranges the
 * widgets on cards. Later, getMuiInput and setMuiInput copy values between the widgets and the
 * state. camUploadState and camDownloadState turn state fields into two-letter serial commands and
 * queries and back again. infoLinePeriod links the exposure limits, the upload and the download:
 * the state holds exposure as a time, and the camera takes it as a whole number of line periods.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 * Panel for one camera family; the model flags set in the constructor decide which scan heights,
 * line periods and commands apply.
 */
class JaiCB200Control extends JaiClass0Control
{ MuiCard card;
  MuiFlip flp_panexp;
  MuiListInput lst_bits;
  MuiNumInput ni_gain, ni_black;
  MuiListInput lst_binning, lst_scanformat;
  MuiListInput lst_triggerMode, lst_triggerPolarity, lst_triggerInput;
  MuiNumInput ni_exposure;

  String cameraModel, options;
  /**
   * The model checks are independent substring tests. If the model string contains neither "200"
   * nor "140", MAXHEIGHT stays 0 and infoLinePeriod returns 0.
   */
  boolean isMono = false;
  boolean isColor = false;
  boolean isC200 = false;
  boolean isC140 = false;
  /**
   * Full-frame height of the selected model. A scanformat equal to this value means no partial
   * scan, which setStateConstraints relies on.
   */
  int MAXHEIGHT = 0;

  public JaiCB200Control(MuiInputee parent, JaiCB200State state, SerialControlParms prevParms, String cameraType, String cameraModel, SerialControl master, String options, int style)
  { super(parent, state, prevParms, cameraType, cameraModel, master, options, style);

    if(cameraModel.indexOf("CM") >= 0)
        isMono = true;

    if(cameraModel.indexOf("CB") >= 0)
    { isColor = true;
      // Colour models are forced to 1×1 before the binning widget is built from state.binning. The
      // binning list is only placed on the panel for mono models.
      state.binning = 0x101;
    }
    if(cameraModel.indexOf("200") >= 0)
    { isC200 = true;
      MAXHEIGHT = 1236;
    }
    if(cameraModel.indexOf("140") >= 0)
    { isC140 = true;
      MAXHEIGHT = 1040;
    }

    MoiFrases fr = new MoiFrases(getClass());

    String tip0 = "Status, as reported by the camera.";
    String tip1 = "See the Jai camera's manual for more information.";
    String tip2 = "Adjustment of the camera's operating mode.";

    lst_bits = new MuiListInput(this,new RefIntVar(state.bits),fr,"Bit Allocation",MuiStyle.intWidth,true,0);
    lst_bits.addItem(fr, "8 Bits", 8);
    lst_bits.addItem(fr, "10 Bits", 10);
    lst_bits.fixVar();
    lst_bits.setTip(fr,tip2+"  "+tip1);

    // The gain range is kept in the camera's own units, and camUploadState sends it unchanged with
    // GA.
    ni_gain = new MuiNumInput
    ( this, fr, "Gain", null,
      new RefIntVar(state.gain),
      new MoiConstraintLong(-84, 336), new MoiStrLong(10), new MoiIncDecLong(1),
      MuiStyle.intWidth, -732889088
    );
    ni_gain.setTip(fr,tip2 +"  "+tip1);

    ni_black = new MuiNumInput
    ( this, fr, "Black Level", null,
      new RefIntVar(state.black),
      new MoiConstraintLong(0, 1023), new MoiStrLong(10), new MoiIncDecLong((long)1.),
      MuiStyle.intWidth, -732889088
    );
    ni_black.setTip(fr,tip2+"  "+tip1);

    // Binning values pack vertical and horizontal factors as hex, so 0x101 is 1×1 and 0x102 is
    // 1×2. Any value other than 0x101 counts as binned.
    lst_binning = new MuiListInput(this,new RefIntVar(state.binning),fr,"Binning",MuiStyle.intWidth,true,0);
    lst_binning.addItem(fr, "1 \u00D7 1", 0x101);
    lst_binning.addItem(fr, "1 \u00D7 2", 0x102);
    lst_binning.fixVar();
    lst_binning.setTip(fr,tip2+"  "+tip1);

    // Item values are line heights. Their order (full, 2/3, 1/2, 1/4, 1/8) matches the SC codes 0
    // to 4 used in camUploadState and camDownloadState.
    lst_scanformat = new MuiListInput(this,new RefIntVar(state.scanformat),fr,"Scan Format",MuiStyle.intWidth,true,0);
    if(isC200)
    { lst_scanformat.addItem(fr, "Full Frame", 1236);
      lst_scanformat.addItem(fr, "2/3 Partial", 824);
      lst_scanformat.addItem(fr, "1/2 Partial", 615);
      lst_scanformat.addItem(fr, "1/4 Partial", 310);
      lst_scanformat.addItem(fr, "1/8 Partial", 156);
    }
    if(isC140)
    { lst_scanformat.addItem(fr, "Full Frame", 1040);
      lst_scanformat.addItem(fr, "2/3 Partial", 694);
      lst_scanformat.addItem(fr, "1/2 Partial", 520);
      lst_scanformat.addItem(fr, "1/4 Partial", 269);
      lst_scanformat.addItem(fr, "1/8 Partial", 130);
    }
    lst_scanformat.fixVar();
    lst_scanformat.setTip(fr,tip2+"  "+tip1);

    btn_camPresets[0] = new CamPresetsButton(0, this, fr, "Load Factory Defaults", 0, 64);
    btn_camPresets[0].setTip(fr,tip2+"  "+tip1);
    btn_loadEeprom[0] = new CamLoadEepromButton(0, this, fr, "Load Data Area 1", 0, 64);
    btn_loadEeprom[1] = new CamLoadEepromButton(1, this, fr, "Load Data Area 2", 0, 64);
    btn_saveEeprom[0] = new CamSaveEepromButton(0, this, fr, "Save Data Area 1", 0, 64);
    btn_saveEeprom[1] = new CamSaveEepromButton(1, this, fr, "Save Data Area 2", 0, 64);
    btn_loadEeprom[0].setTip(fr,tip2+"  "+tip1);
    btn_loadEeprom[1].setTip(fr,tip2+"  "+tip1);
    btn_saveEeprom[0].setTip(fr,tip2+"  "+tip1);
    btn_saveEeprom[1].setTip(fr,tip2+"  "+tip1);
    // Tied to its own variable rather than to the state, so unlocking saves is never part of the
    // camera settings.
    on_saveEepromEnable = new MuiOnInput(this,new RefIntVar(0),-1,1,fr,"Unlock Saves",true,true,0x30);
    on_saveEepromEnable.setTip(fr,"A write-protect for the Save Data Area buttons, preventing unintentional modification of previously saved settings.");

    lst_triggerMode = new MuiListInput(this,new RefIntVar(state.triggerMode),fr,"Trigger Mode",MuiStyle.intWidth,true,0);
    // Trigger modes are stored as characters. camUploadState maps 'n', 's' and 'w' to TR 0, 1 and
    // 2.
    lst_triggerMode.addItem(fr, "Continuous", 'n');
    lst_triggerMode.addItem(fr, "Edge Preselect", 's');
    lst_triggerMode.addItem(fr, "Pulse Width", 'w');
    lst_triggerMode.fixVar();
    lst_triggerMode.setTip(fr,tip2+"  "+tip1);

    lst_triggerPolarity = new MuiListInput(this,new RefIntVar(state.triggerPolarity),fr,"Trigger Polarity",MuiStyle.intWidth,true,0);
    lst_triggerPolarity.addItem(fr, "Positive", 'P');
    lst_triggerPolarity.addItem(fr, "Negative", 'N');
    lst_triggerPolarity.fixVar();
    lst_triggerPolarity.setTip(fr,tip2+"  "+tip1);

    lst_triggerInput = new MuiListInput(this,new RefIntVar(state.triggerInput),fr,"Trigger Input",MuiStyle.intWidth,true,0);
    lst_triggerInput.addItem(fr, "Hirose", 'H');
    lst_triggerInput.addItem(fr, "Camera Link", 'L');
    lst_triggerInput.fixVar();
    lst_triggerInput.setTip(fr,tip2+"  "+tip1);

    // The exposure limits given here are replaced by setMuiConstraints at the end of the
    // constructor, once the model and binning are known.
    ni_exposure = new MuiNumInput
    ( this, fr, "Exposure", null,
      new RefDblVar(state.exposure),
      new MoiConstraintDbl(0.,1.e99), new MoiStrDbl(102,3,MuiStyle.intWidth), new MoiIncDecDbl(1.),
      MuiStyle.intWidth, -732889088
    );
    ni_exposure.setTip(fr,tip2+"  "+tip1);


    // Order matters: the widgets must exist before their values are copied into the state. The
    // exposure range derived from binning is then computed with source null, which forces a full
    // refresh.
    getMuiInput(state,null);
    setMuiConstraints(null,state);

    MuiPanel pan1stCard = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan1stCard,0,-1,1,1,GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan1stCard,0,-1,1,1,GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan1stCard,0,-1,1,1,GridBagConstraints.EAST, ni_timeout);
    AwtX.gridBagAdd(pan1stCard,0,-1,1,1,GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan1stCard,0,-1,1,1,GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel panGain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST, ni_gain);
    AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
    AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST, ni_black);
    AwtX.gridBagAdd(panGain,0,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_black.getScrollPot(), new Insets(0,0,0,0));

    MuiPanel panExp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panExp,0,-1,1,1,1.,0., GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(panExp,0,-1,1,1,1.,0., GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));

    MuiPanel panTrigger = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panTrigger,0,-1,1,1,GridBagConstraints.EAST, lst_triggerMode);
    AwtX.gridBagAdd(panTrigger,0,-1,1,1,GridBagConstraints.EAST, lst_triggerPolarity);
    AwtX.gridBagAdd(panTrigger,0,-1,1,1,GridBagConstraints.EAST, lst_triggerInput);

    MuiPanel panOutput = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panOutput,0,-1,1,1,GridBagConstraints.EAST, lst_bits);
    // Binning is only offered for mono models, matching camUploadState and camDownloadState, which
    // only send or read VB for mono.
    if(isMono)
      AwtX.gridBagAdd(panOutput,0,-1,1,1,GridBagConstraints.EAST, lst_binning);
    AwtX.gridBagAdd(panOutput,0,-1,1,1,GridBagConstraints.EAST, lst_scanformat);

    MuiPanel panMisc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,txt_firmware);
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,txt_camera);
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,txt_model);
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST,txt_user);
    AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST, btn_camPresets[0],MuiStyle.getScaledVerticalInsets(25));
    if(btn_save!=null) AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if(btn_load!=null) AwtX.gridBagAdd(panMisc,0,-1,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    MuiPanel panEeprom = new MuiPanel(new GridBagLayout());
    // Load buttons sit at column 2 and save buttons at column 0, so each load button lines up
    // beside its save button. The unlock toggle spans all four columns below them.
    AwtX.gridBagAdd(panEeprom,2,-1,2,1,GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0], MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panEeprom,2,-1,2,1,GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
    AwtX.gridBagAdd(panEeprom,0,-1,2,1,GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0], MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panEeprom,0,-1,2,1,GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
    AwtX.gridBagAdd(panEeprom,0,-1,4,1,GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);

    card = new MuiCard(this, 589824);
    card.addCard(fr, "Port", "CamPort", pan1stCard, "Communication");
    card.addCard(fr, "Gain", "CamGain", panGain, "Gain & Black");
    card.addCard(fr, "Mode", "CamMode", panTrigger, "Mode & Timing");
    card.addCard(fr, "Output", "CamOutput", panOutput, "Output");
    card.addCard(fr, "EEPROM", "CamEEPROM", panEeprom, "EEPROM");
    card.addCard(fr, "Misc", "CamMisc", panMisc, "Miscellaneous");
    // The empty panel is shown while the Port card is current; the exposure box is shown for every
    // other card.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false,new MuiPanel());
    flp_panexp.addFlip(true,new MuiBox1(fr,"Exposure",panExp,3407872,0.5));

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH,card);
    swingAdd(BorderLayout.CENTER,flp_panexp);
    swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,3407872));

    // With the NOSHOWANDTELL bit set, the channel is not opened during construction, and the
    // caller must call showAndTell itself.
    if((style&NOSHOWANDTELL)==0)
      showAndTell();
  }

  /**
   * Opens the channel and updates the enabled state of the widgets. On first success it leaves the
   * Port card for Gain and shows the exposure box. An IllegalArgumentException from the card
   * lookup or switch is swallowed, leaving the current card as it was.
   */
  public void showAndTell()
  { setMuiDisable(state);
    rs232open(true);  // try to open the channel
    try
    { if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) // get out of start-up
      { card.setCard("Gain");
        flp_panexp.setFlip(true);
      }
    }
    catch(IllegalArgumentException e) {}
  }

  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params)
  { Component[] skip = new Component[]{ on_saveEepromEnable };
    snapSettings(rs,params,flp_panexp,skip);
    // walk the cards until getCardComponent runs past the last one
    try
    { int n=1;
      while(true)
        snapSettings(rs,params,card.getCardComponent(n++),skip);
    }
    catch(IllegalArgumentException e) {}
  }

  @Override
  protected void setMuiConstraints(Object source, CameraState _state)
  { JaiCB200State state = (JaiCB200State)_state;

    if(source==null || source==lst_binning)
    { double amin=0.,amax=0.;
      // The exposure range depends on binning, so it is recomputed only when binning changed or on
      // a full refresh (source null).
      double pixusec = infoLinePeriod(state)/1000.;
      if(isC200)
      { amin = state.binning == 0x101 ? (pixusec*2) : (pixusec*2);
        // Example for C200 at 1×1: the line period is 32, so pixusec is 0.032, amin is 0.064 and
        // amax is 0.032×1251 = 40.032. When binned, pixusec is 0.035846 and amax is 0.035846×627 ≈
        // 22.475.
        amax = state.binning == 0x101 ? (pixusec*1251) : (pixusec*627);
      }
      if(isC140)
      { amin = state.binning == 0x101 ? (pixusec*2) : (pixusec*2);
        amax = state.binning == 0x101 ? (pixusec*1052) : (pixusec*527);
      }
      ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(amin,amax));
      // Clamps the stored exposure into the new range. Without this, a value that fit the old
      // binning could exceed the limit for the new one.
      state.exposure = Math.min(amax, Math.max(amin, state.exposure));
    }

    super.setMuiConstraints(source, state);
  }

  /**
   * Binning only works with full-frame scan, and the widget the user just changed wins. Example:
   * on a C140 with scanformat 520, choosing 1×2 binning resets scanformat to 1040. Choosing 520
   * while binned resets binning to 0x101 instead.
   */
  @Override
  protected void setStateConstraints(Object source, CameraState _state)
  { JaiCB200State state = (JaiCB200State)_state;

    // binning and partial scan cannot be combined
    if(state.binning != 0x101 && state.scanformat != MAXHEIGHT)
    { if(source==lst_binning)
        state.scanformat = MAXHEIGHT;
      else
        state.binning = 0x101;
    }
    super.setStateConstraints(source, state);
  }

  @Override
  protected void camPreset(OutputStream out, CameraState _state, int flags)
  throws SerialControlException
  { JaiCB200State state = (JaiCB200State)_state;
    // LD with 0 restores factory defaults, while camEeprom uses LD with 1 or 2 for the user data
    // areas.
    xmt(out, "LD", 0);
    super.camPreset(out, state, flags);
  }

  @Override
  protected void setMuiDisable(CameraState _state)
  { JaiCB200State state = (JaiCB200State)_state;
    boolean OK = isChannelOpenOrOffline();
    isChannelOpen();
    // Until the constructor has built the widgets they are null. lst_bits is created first, so its
    // presence is taken to mean the rest exist.
    if(lst_bits!=null)
    { lst_bits.setActive(OK, 0);
      ni_gain.setActive(OK, 0);
      ni_black.setActive(OK, 0);
      lst_binning.setActive(OK, 0);
      lst_scanformat.setActive(OK, 0);
      lst_triggerMode.setActive(OK, 0);
      lst_triggerPolarity.setActive(OK, 0);
      lst_triggerInput.setActive(OK, 0);
      // Exposure can only be edited in Continuous or Edge Preselect mode. In Pulse Width mode it
      // stays disabled even when the channel is open.
      ni_exposure.setActive(OK && (state.triggerMode=='n'||state.triggerMode=='s'), 0);
      try
      { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
      }
      catch(IllegalArgumentException e) {}
    }
    super.setMuiDisable(state);
  }

  @Override
  protected void getMuiInput(CameraState _state, Object src)
  { JaiCB200State state = (JaiCB200State)_state;

    if(lst_bits!=null)
    { state.bits = lst_bits.getTheVar().get();
      // Numeric inputs return a general variable, so the value is cast to the int or double kind
      // it was built with.
      state.gain = ((RefInt)ni_gain.getTheVar()).get();
      state.black = ((RefInt)ni_black.getTheVar()).get();
      state.binning = lst_binning.getTheVar().get();
      state.scanformat = lst_scanformat.getTheVar().get();
      state.triggerMode = lst_triggerMode.getTheVar().get();
      state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
      state.triggerInput = lst_triggerInput.getTheVar().get();
      state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    }

    super.getMuiInput(state,src);
  }

  @Override
  protected void setMuiInput(CameraState _state)
  { JaiCB200State state = (JaiCB200State)_state;

    if(lst_bits!=null)
    { lst_bits.updateVar(state.bits);
      ni_gain.updateVar(state.gain);
      ni_black.updateVar(state.black);
      lst_binning.updateVar(state.binning);
      lst_scanformat.updateVar(state.scanformat);
      lst_triggerMode.updateVar(state.triggerMode);
      lst_triggerPolarity.updateVar(state.triggerPolarity);
      lst_triggerInput.updateVar(state.triggerInput);
      ni_exposure.updateVar(state.exposure);
    }

    super.setMuiInput(state);
  }


  @Override
  protected void camInit(OutputStream oa,boolean power)
  throws SerialControlException
  { xmt(oa,"EB",0);
  }

  @Override
  protected int camEeprom(OutputStream oa,CameraState _state,int op, int which)
  throws SerialControlException
  { JaiCB200State state = (JaiCB200State)_state;
    // which is 0-based and the camera's data areas are numbered from 1. Only the op characters 'l'
    // and 's' send anything, and the method returns 0 whatever happens.
    if(op=='l') xmt(oa,"LD",which+1);
    if(op=='s') xmt(oa,"SA",which+1);
    super.camEeprom(oa,state,op,which);
    return 0;
  }

  @Override
  protected void camDownloadID(CameraState _state)
  throws SerialControlException
  { JaiCB200State state = (JaiCB200State)_state;
    // The IDs are cleared first. If a query throws part way through, the remaining fields are left
    // empty rather than holding a previous camera's values.
    state.firmware = "";
    state.camera = "";
    state.model = "";
    state.user = "";
    state.firmware = query("VN");
    state.camera = query("ID");
    state.model = query("MD");
    state.user = query("UD");
    super.camDownloadID(state);
  }

  /**
   * Sends the settings of the first state that differ from the second one,
   * or all of them when the second state is null.
   */
  @Override
  protected int camUploadState(OutputStream oa, CameraState _state0, CameraState _state1)
  throws SerialControlException
  { JaiCB200State cur = (JaiCB200State)_state0;
    JaiCB200State req = (JaiCB200State)_state1;

    // BA 0 means 10 bits and anything else is sent as 1, the 8-bit code. camDownloadState reverses
    // this mapping.
    if(req==null || cur.bits != req.bits)
      xmt(oa,"BA", cur.bits == 10 ? 0 : 1);

    if(req==null || cur.gain != req.gain)
      xmt(oa,"GA", cur.gain);

    if(req==null || cur.black != req.black)
      xmt(oa,"BL", cur.black);

    if((req==null || cur.binning != req.binning) && isMono)
      xmt(oa,"VB", cur.binning == 0x101 ? 0 : 1);

    // Only heights listed for the current model produce an SC command. Any other scanformat value
    // sends nothing.
    if((req==null || cur.scanformat != req.scanformat))
    { if(isC200)
      switch(cur.scanformat)
      { case 1236: xmt(oa,"SC", 0);
        break;
        case 824: xmt(oa,"SC", 1);
        break;
        case 615: xmt(oa,"SC", 2);
        break;
        case 310: xmt(oa,"SC", 3);
        break;
        case 156: xmt(oa,"SC", 4);
        break;
      }
      if(isC140)
      switch(cur.scanformat)
      { case 1040: xmt(oa,"SC", 0);
        break;
        case 694: xmt(oa,"SC", 1);
        break;
        case 520: xmt(oa,"SC", 2);
        break;
        case 269: xmt(oa,"SC", 3);
        break;
        case 130: xmt(oa,"SC", 4);
        break;
      }
    }
    if(req==null || cur.triggerMode != req.triggerMode)
      switch(cur.triggerMode)
      { case 'n':
          xmt(oa,"TR", 0);
        break;
        case 's':
          xmt(oa,"TR", 1);
        break;
        case 'w':
          xmt(oa,"TR", 2);
        break;
      }
    if(req==null || cur.triggerPolarity != req.triggerPolarity)
      xmt(oa,"TP", cur.triggerPolarity == 'N' ? 0 : 1);

    if(req==null || cur.triggerInput != req.triggerInput)
      xmt(oa,"TI", cur.triggerInput == 'L' ? 0 : 1);

    // Exposure is sent as a count of line periods after SM 1. Example for C200 at 1×1: an exposure
    // of 8.0 divided by 0.032 gives PE 250. Because the period depends on binning, the same time
    // gives a different count once binned.
    if(req==null || cur.exposure != req.exposure)
    { xmt(oa,"SM", 1);
      xmt(oa,"PE",IntX.round(cur.exposure/(infoLinePeriod(cur)/1000.)));
    }

    // The superclass sends its own settings after these and supplies the return value.
    return super.camUploadState(oa, cur, req);
  }

  @Override
  protected void camDownloadState(CameraState _state)
  throws SerialControlException
  { JaiCB200State state = (JaiCB200State)_state;
    // The reverse of camUploadState: BA 0 reads as 10 bits and any other reply as 8.
    state.bits = queryInt("BA") == 0 ? 10 : 8;
    state.gain = queryInt("GA");
    state.black = queryInt("BL");
    if(isMono)
      state.binning = queryInt("VB") == 1 ? 0x102 : 0x101;

    // SC is queried inside each matching model branch. A reply outside 0 to 4 leaves scanformat
    // unchanged.
    if(isC200)
    switch(queryInt("SC"))
    { case 0:
          state.scanformat = 1236;
      break;
      case 1:
          state.scanformat = 824;
      break;
      case 2:
          state.scanformat = 615;
      break;
      case 3:
          state.scanformat = 310;
      break;
      case 4:
          state.scanformat = 156;
      break;
    }
    if(isC140)
    switch(queryInt("SC"))
    { case 0:
          state.scanformat = 1040;
      break;
      case 1:
          state.scanformat = 694;
      break;
      case 2:
          state.scanformat = 520;
      break;
      case 3:
          state.scanformat = 269;
      break;
      case 4:
          state.scanformat = 130;
      break;
    }

    // A TR reply other than 0, 1 or 2 leaves triggerMode as it was.
    switch(queryInt("TR"))
    { case 0:
        state.triggerMode = 'n';
      break;
      case 1:
        state.triggerMode = 's';
      break;
      case 2:
        state.triggerMode = 'w';
      break;
    }

    // Only 0 maps to Negative, and any other reply is taken as Positive. Trigger input works the
    // same way, with 0 as Camera Link.
    state.triggerPolarity = queryInt("TP")==0?'N':'P';

    state.triggerInput = queryInt("TI")==0?'L':'H';

    // The line period depends on state.binning, which was read above, so binning must be
    // downloaded before exposure. Example: PE 250 on a C200 at 1×1 gives 250×0.032 = 8.0.
    state.exposure = queryInt("PE")*(infoLinePeriod(state)/1000.);

    super.camDownloadState(state);
  }


  /**
   * Switching cards only refreshes the enabled state and the exposure box. Input events copy the
   * widget values into the state before the shared handling runs.
   */
  @Override
  public void muiAction(Object source, Object event, Object obj)
  {
    if(source==card)
    { setMuiDisable(state);
      return;
    }

    if(source instanceof MuiInput)
      getMuiInput(source);

    super.muiAction1(source, event);
  }

  /**
   * Returns the line period for the model and binning, and 0 for a model that is neither C200 nor
   * C140. Callers divide it by 1000 before using it as the exposure unit.
   */
  protected double infoLinePeriod(JaiCB200State state)
  {
    if(isC200)
    { if(state.binning == 0x101)
        return 32.;
      else
        return 35.846;
    }
    if(isC140)
    { if(state.binning == 0x101)
        return 30.584;
      else
        return 38.830;
    }
    return 0.;
  }


} // end of JaiCB200Control

/* end of JaiCB200Control.java */
