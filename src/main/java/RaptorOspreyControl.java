/*
 * Controls several serial-attached camera models from one panel of widgets. The model is chosen
 * from substrings of its name, and the isKingfisher674/694 sub-version from the FPGA version read
 * during identification. User edits go from the widgets into a shared RaptorOspreyState through
 * getMuiInput, are clamped by setStateConstraints and setMuiConstraints, and are encoded by
 * camUploadState into one-byte register writes framed by send and send1. camDownloadID and
 * camDownloadState run the other way: they decode register reads from query into the same state,
 * and setMuiInput then shows it. A daemon thread started by camInit refreshes temperatures every
 * ten seconds, and the synchronized serial helpers keep one framed exchange, or a query's
 * address-then-read pair, from being split by that thread.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Model-dependent steps test the boolean flags below rather than the model name. A new model
 * therefore needs its flag set in the constructor and added to each relevant test in
 * setMuiDisable, camUploadState and camDownloadState.
 */
class RaptorOspreyControl extends CameraControlRS232 implements Runnable {
  /**
   * card holds one tab per panel. Its current tab name decides whether setMuiDisable shows the
   * exposure box, and which tab showAndTell opens.
   */
  MuiCard       card;       // panels
  MuiPanel      paninfo, panport, panregs;
  MuiFlip       flp_panexp;

  /////// INFO
  MuiTextInput   txt_microVersion, txt_fpgaVersion, txt_serial, txt_build, txt_adcCalibration, txt_dacCalibration;
  MuiNumInput    ni_pcbTemp, ni_ccdTemp, ni_ccdTemp2, ni_sinkTemp, ni_sinkTemp2;
  MuiListInput   lst_tempTrip;
  
  /////// TIMING & TRIGGER
  MuiListInput   lst_videoMode, lst_chksum;
  MuiNumInput    ni_emgain, ni_exposure, ni_frameperiod, ni_gain;
  MuiListInput   lst_tec, lst_fanControl;
  MuiNumInput    ni_tecSetpoint;
  MuiOnInput     on_hdr, on_maxframeperiod, on_preampGain;
  
  /////// AOI
  MuiButton  btn_maxaoi;
  MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
  MuiListInput lst_subsample;
  
  ////// TIMING & TRIGGER
  MuiListInput lst_trigPolarity;
  MuiListInput lst_readoutMode, lst_pixelClk;

  ////// SHUTTER
  MuiListInput lst_shutterMode;
  MuiNumInput ni_shutterCloseDelay, ni_shutterOpenDelay;
  
  ////// AUTO
  MuiOnInput on_agc, on_agcRateUse;
  MuiNumInput ni_agcSpeed, ni_agcRate, ni_axcLevel, ni_autoPeak, ni_autoAve, ni_agcMax;
  
  ////// MISC
  MuiNumInput   ni_rawadrs, ni_rawdata;
  MuiButton     btn_rawwrite, btn_rawread, btn_rawdump, btn_rawreadsys;
  MuiOnInput   on_autoReadReg, on_autoRiteReg;

  /**
   * CLK is the camera clock in Hz, used to convert milliseconds to tick counts and back. FOT is a
   * millisecond overhead that is taken off the longest exposure and kept between exposure and
   * frame period in fixed-frame-rate mode. The constructor replaces both per model; at 80 MHz, 1
   * ms is 80000 ticks.
   */
  double CLK = 80000000, FOT = 0.0;

  // Raptor Osprey models implemented
  boolean isOsprey=false, isKingfisher=false, isKingfisher674=false, isKingfisher674v1=false, isKingfisher674v2=false;
  /**
   * The constructor does not set isKingfisher674v1/v2 or isKingfisher694v1/v2. camDownloadID and
   * camInitOffline derive them from the FPGA version, so until then every branch that tests them
   * is skipped.
   */
  boolean isKingfisher694=false, isKingfisher694v1=false, isKingfisher694v2=false, isCygnet2k=false, isCygnet4k=false;
  boolean isColor=false, isRaptor=false, isHoriba=false, isEagle=false, isEagle4240=false, isEagle4240Bald=false, isEagleV4710=false, isHobby = false, isToucan = false, isKestrel = false;
  /**
   * eagleVip holds a 16-bit value read from DAC registers 0x09 and 0x0a during identification of
   * an isEagle camera. It stays -1 until read, and camUploadState writes it back only when it is
   * non-negative.
   */
  int     eagleVip = -1;
  
  String  tipRaptor, tipParm;

  ////////////////////////////////////////
  volatile Thread thrd;
  /**
   * Stop request for the monitor thread: run checks it before and after each sleep, and runStop
   * sets it before interrupting the thread.
   */
  volatile boolean thrdflag = false;
  /**
   * When true, send1 returns right after transmitting and query1 returns 64 zero bytes, so no
   * reply is ever awaited.
   */
  boolean disableSerialReceive = false;
  /**
   * Gates both runStart creating the monitor thread and the placement of the auto-update toggles
   * in the TEC and Info panels.
   */
  boolean allowOspreyAutoStatus = true;

  ///////////////////////////////
  public RaptorOspreyControl(MuiInputee inputee, RaptorOspreyState state, SerialControlParms parms, String version, String modelName, SerialControl serialControl, String opts, int flags){
    // After the super call, the serial settings below are forced onto parms, and
    // pck_rs232parm.setParms pushes them into the port widget.
    super(inputee, state, version, parms, 14527, "NoAsciiLog,NoInitOnceFromCamera", serialControl);
    parms.baud = 115200; parms.bits = 8;  parms.parity = 110;  parms.stopbits = 10;  parms.flow = 0;
    pck_rs232parm.setParms(parms);
    isRaptor = true;
    // Each model test is a separate if on the upper-cased name, so a name matching several
    // substrings runs every matching block in order, and later blocks win for CLK and FOT. A name
    // containing "OSPREYRGB" also contains "OSPREY", so it first sets isOsprey with 80 MHz and FOT
    // 0, then isColor and subsample 0x0101. Every block except the one for isKestrel zeroes
    // state.maxframeperiod.
    if (modelName.toUpperCase().indexOf("OSPREY") >=0) { FOT = 0; CLK = 80000000; isOsprey = true; state.maxframeperiod = 0; }
    // A name containing "IRIS" sets isOsprey but clears isRaptor and sets isHoriba. Those two
    // flags are read only when the status icon is chosen below.
    if (modelName.toUpperCase().indexOf("IRIS")   >=0) { FOT = 0; CLK = 80000000; isOsprey = true; isRaptor = false; isHoriba = true; state.maxframeperiod = 0; }
    if (modelName.toUpperCase().indexOf("OSPREYRGB") >=0) { isColor = true; state.subsample = (0x01<<8)|0x01; state.maxframeperiod = 0; }
    // For isCygnet2k the clock is 60 MHz and FOT becomes 4.134e6/60e6 = 0.0689, used in
    // milliseconds like the exposure values.
    if (modelName.toUpperCase().indexOf("CYGNET2K") >=0) { CLK = 60000000; FOT = 4.134e6/CLK; isCygnet2k = true; state.maxframeperiod = 0; }
    if (modelName.toUpperCase().indexOf("CYGNET2KRGB") >=0) { CLK = 60000000; FOT = 4.134e6/CLK; isCygnet2k = true; isColor = true; state.subsample = (0x01<<8)|0x01; state.maxframeperiod = 0; }
    if (modelName.toUpperCase().indexOf("CYGNET4K") >=0) { FOT = 0; CLK = 80000000; isCygnet4k = true; state.maxframeperiod = 0; }
    // Eagle sub-variants are told apart by further substrings. The 42-40 "BALD" name also gets
    // fixed defaults for preamp gain, shutter mode, fan, pixel clock and both shutter delays, and
    // setMuiDisable later locks several of those widgets for it.
    if (modelName.toUpperCase().indexOf("EAGLE") >=0) { CLK = 40000000; FOT = 0; isEagle = true; state.maxframeperiod = 0;
      if (modelName.toUpperCase().indexOf("42-40") >= 0) {
        isEagle4240 = true;
        if (modelName.toUpperCase().indexOf("BALD") >= 0) {
          isEagle4240Bald = true;
          // defaults for the Bald model
          state.preampGain = 1;
          state.shutterMode = 'e';
          state.fanControl = 0;
          state.pixelClk = 2000;
          state.shutterCloseDelay = 0;
          state.shutterOpenDelay = 0;
        }
      }
      if (modelName.toUpperCase().indexOf("V47-10") >= 0) {
        isEagleV4710 = true;
      }
    }
    // isKingfisher uses a 20 MHz clock and keeps whatever FOT is already held. Only 674 versus 694
    // is recorded here; the v1/v2 split waits for the FPGA read.
    if (modelName.toUpperCase().indexOf("KINGFISHER") >=0) { CLK = 20000000; isKingfisher = true;
      if (modelName.toUpperCase().indexOf("RGB") >=0) { isColor = true; state.subsample = (0x01<<8)|0x01; }
      isKingfisher674 = modelName.toUpperCase().indexOf("KINGFISHER674") >= 0;
      isKingfisher694 = modelName.toUpperCase().indexOf("KINGFISHER694") >= 0;
      state.maxframeperiod = 0;
    }
    if (modelName.toUpperCase().indexOf("HOBBY") >= 0) { CLK = 40000000; FOT = 0; isHobby = true;
      state.agc = 0;
      state.maxframeperiod = 0;
    }
    if (modelName.toUpperCase().indexOf("TOUCAN") >= 0) { CLK = 40000000; FOT = 0; isToucan = true;
      state.maxframeperiod = 0;
    }
    // Unlike the other blocks, this one leaves state.maxframeperiod untouched. isKestrel is the
    // only model whose "Use Frame Rate" toggle is placed and enabled.
    if (modelName.toUpperCase().indexOf("KESTREL") >= 0) { CLK = 80000000; FOT = 0; isKestrel = true;
      state.subsample = (0x01<<8)|0x01;
    }
    // fixForModel runs after every flag above is set and before any widget is built. The widgets
    // below, for example the AOI constraints built from MAXWIDTH and MODWIDTH, read state after it
    // has run.
    state.fixForModel(modelName);

    // The icon comes from isRaptor or isHoriba. Each pixel array is copied with a scan width equal
    // to the image width (16 or 21).
    if(isRaptor){
      BufferedImage bi = new BufferedImage(16, 15, BufferedImage.TYPE_INT_RGB);
      bi.setRGB(0, 0, 16, 15, RaptorFalconControl.RaptorIcon, 0, 16);
      pan_status.setCameraStyle(bi, new Dimension(16,15), Color.white);
    }
    if(isHoriba){
      BufferedImage bi = new BufferedImage(21, 21, BufferedImage.TYPE_INT_RGB);
      bi.setRGB(0, 0, 21, 21, RaptorFalconControl.HoribaIcon, 0, 21);
      pan_status.setCameraStyle(bi, new Dimension(21,21), new Color(0xffffff));
    }

    // frases is used for every label and tip built in the constructor; setMuiConfiguration makes
    // its own for the trigger list.
    MoiFrases frases = new MoiFrases(getClass());
    String tipInfo = "Identification, as reported by the camera.";
    String tipStatus = "Status, as reported by the camera.";
    tipRaptor = "See the Raptor Photonics camera's manual for more information.";
    tipParm = "Adjustment of the camera's operating mode.";

    //////////////////////////////////////////
    ///////////////// PANEL PORT /////////////
    //////////////////////////////////////////
    lst_chksum = new MuiListInput(this, new RefIntVar(state.chksum?1:0), frases, "Serial Checksum", MuiStyle.intWidth, true, 0);
      // The values 0 and 1 match the RefIntVar built from state.chksum, and getMuiInput turns the
      // selection back into a boolean by comparing it with 1.
      lst_chksum.addItem(frases, "Disabled", 0);
      lst_chksum.addItem(frases, "Enabled", 1);
      lst_chksum.fixVar();
      lst_chksum.setTip(frases, "Select whether to use the camera's checksum feature, for more robust serial communication.");
    /////////////////////////////////////////
    ///////////////// PANEL INFO ////////////
    /////////////////////////////////////////
    txt_microVersion  = new MuiTextInput  ( this, frases, "Micro Version", null, new RefStringVar(state.microVersion), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3 );
    // The identification fields are display-only: setMuiDisable passes false as their active flag,
    // and setMuiInput fills them from state after camDownloadID.
    txt_fpgaVersion   = new MuiTextInput  ( this, frases, "FPGA Version",  null, new RefStringVar(state.fpgaVersion), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3 );
    txt_serial        = new MuiTextInput  ( this, frases, "Serial Number", null, new RefStringVar(state.serial), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3 );
    txt_build         = new MuiTextInput  ( this, frases, "Build Date",    null, new RefStringVar(state.build), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3 );
    ni_pcbTemp        = new MuiNumInput   ( this, frases, "PCB Temp.", "PCB Temperature", new RefDblVar(state.pcbTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3 );
    ni_ccdTemp        = new MuiNumInput   ( this, frases, "Sensor Temp.", "Sensor Temperature", new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3 );
    // ni_ccdTemp2 and ni_sinkTemp2 repeat ni_ccdTemp and ni_sinkTemp on the TEC tab. setMuiInput
    // writes both fields of each pair, and run writes both sensor fields.
    ni_ccdTemp2       = new MuiNumInput   ( this, frases, "Sensor Temp.", null, new RefDblVar(state.ccdTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 11);
    ni_sinkTemp       = new MuiNumInput   ( this, frases, "Heat Sink Temp.", "Heat Sink Temperature", new RefDblVar(state.sinkTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3 );
    ni_sinkTemp2      = new MuiNumInput   ( this, frases, "Heat Sink Temp.", "Heat Sink Temperature", new RefDblVar(state.sinkTemp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 11);
    // These start empty; setMuiInput fills them with the calibration pairs as text such as
    // "4660/5000".
    txt_adcCalibration  = new MuiTextInput  ( this, frases, "ADC Calibration", new RefStringVar(""), MuiStyle.intWidth, false, 3 );
    txt_dacCalibration  = new MuiTextInput  ( this, frases, "DAC Calibration", new RefStringVar(""), MuiStyle.intWidth, false, 3 );

    txt_microVersion.setTip(frases, tipInfo+"  "+tipRaptor);
    txt_fpgaVersion.setTip(frases, tipInfo+"  "+tipRaptor);
    txt_serial.setTip(frases, tipInfo+"  "+tipRaptor);
    txt_build.setTip(frases, tipInfo+"  "+tipRaptor);
    ni_pcbTemp.setTip(frases, tipStatus+"  "+tipRaptor);
    ni_ccdTemp.setTip(frases, tipStatus+"  "+tipRaptor);
    ni_ccdTemp2.setTip(frases, tipStatus+"  "+tipRaptor);
    ni_sinkTemp.setTip(frases, tipStatus+"  "+tipRaptor);
    ni_sinkTemp2.setTip(frases, tipStatus+"  "+tipRaptor);
    txt_adcCalibration.setTip(frases, tipStatus+"  "+tipRaptor);
    txt_dacCalibration.setTip(frases, tipStatus+"  "+tipRaptor);
    // Read-only status with two entries: 0 shows blank and 1 shows the trip text. updateTempTrip
    // sets state.tempTrip from bit 0x02 of register 0, or from bit 0x10 for isKestrel.
    lst_tempTrip = new MuiListInput(this, new RefIntVar(state.tempTrip), frases, isKestrel ? "Temp Warning" : "High Temp Trip", MuiStyle.intWidth, false, -2147483640);
      lst_tempTrip.addItem(frases, "", 0);
      if (isKestrel) {
        lst_tempTrip.addItem(frases, "OVER TEMP", 1);
      } else {
      lst_tempTrip.addItem(frases, "Tripped", 1);
      }
      lst_tempTrip.setTip(frases, tipStatus+"  "+tipRaptor);
    /////////////////////////////////////////
    ///////////////// PANEL TIMING&TRIGGER //
    /////////////////////////////////////////
    lst_videoMode        = new MuiListInput(this, new RefIntVar(state.videoMode), frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
      // The trigger list is left empty here. setMuiConfiguration fills it with the mode values for
      // the current model, because the isKingfisher sub-version is only known after
      // identification.
      lst_videoMode.fixVar();
      lst_videoMode.setTip(frases, tipParm+"  "+tipRaptor);
    // The range is in milliseconds. The floor is 1000 times LongX.mask(1) ticks divided by CLK,
    // and the ceiling uses LongX.mask(40), or LongX.mask(32) for isKestrel, matching the five
    // exposure bytes camUploadState writes (four for isKestrel). isEagle, isToucan and isHobby
    // raise the floor to at least 0.0231 ms and isKingfisher to 1 ms. A model matching no flag
    // gets a null constraint.
    ni_exposure = new MuiNumInput   ( this, frases, "Exposure", null, new RefDblVar(state.exposure),
      isOsprey ? new MoiConstraintDblTime(1000*LongX.mask(1)/CLK, 1000*LongX.mask(40)/CLK, 'g')
      : isCygnet4k ? new MoiConstraintDblTime(1000*LongX.mask(1)/CLK, 1000*LongX.mask(40)/CLK, 'g')
      : isCygnet2k ? new MoiConstraintDblTime(1000*LongX.mask(1)/CLK, 1000*LongX.mask(40)/CLK, 'g')
      : isKingfisher ? new MoiConstraintDblTime( 1, 1000*LongX.mask(40)/CLK, 'g')
      : isEagle ? new MoiConstraintDblTime( Math.max(0.0231,1000*LongX.mask(1)/CLK), 1000*LongX.mask(40)/CLK, 'g')
      : isToucan ? new MoiConstraintDblTime( Math.max(0.0231,1000*LongX.mask(1)/CLK), 1000*LongX.mask(40)/CLK, 'g')
      : isHobby ? new MoiConstraintDblTime( Math.max(0.0231,1000*LongX.mask(1)/CLK), 1000*LongX.mask(40)/CLK, 'g')
      : isKestrel ? new MoiConstraintDblTime(1000*LongX.mask(1)/CLK, 1000*LongX.mask(32)/CLK, 'g')
      : null, new MoiStrDblTime(102,3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, 
                          -732889088 );
        ni_exposure.setTip(frases, tipParm+"  "+tipRaptor);
    // Frame period also uses milliseconds, and its floor is one clock tick, 1000/CLK: 0.0000125 ms
    // at 80 MHz. setMuiConstraints replaces this range for the isOsprey/Cygnet models and for
    // isKestrel.
    ni_frameperiod    = new MuiNumInput   ( this, frases, "Frame Rate", null, new RefDblVar(state.frameperiod), new MoiConstraintDblTime(1000/CLK, 1000*LongX.mask(32)/CLK), new MoiStrDblTime(102,3, MuiStyle.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984 );
        ni_frameperiod.setTip(frases, tipParm+"  "+tipRaptor);
    // Each index is the cmnd value camCommand dispatches on: 0 abort, 1 reset, 2 single exposure,
    // 3 the isEagle temperature-trip reset, and 5 the isKestrel EM gain read. Index 4 has no
    // button; camDownloadID issues it for isEagle.
    btn_camCommand[0] = new CamCommandButton(0, this, frases, "Abort Exp",           "Abort Exposure", 0, 64);
    // The tip and layout below use btn_camCommand[1] for every model, so each model must match one
    // of these two lines for it to be non-null.
    if (isOsprey || isCygnet2k || isCygnet4k) btn_camCommand[1] = new CamCommandButton(1, this, frases, "Camera Reset", MuiStyle.intWidth, 32832 );
    if (isKingfisher || isEagle || isHobby || isToucan || isKestrel) btn_camCommand[1] = new CamCommandButton(1, this, frases, "Micro Reset", MuiStyle.intWidth, 32832 );
    btn_camCommand[2]= new CamCommandButton(2, this, frases, "Single Exposure",   MuiStyle.intWidth, 32832 );
    btn_camCommand[0].setTip(frases, tipParm+"  "+tipRaptor);
    btn_camCommand[1].setTip(frases, tipParm+"  "+tipRaptor);
    btn_camCommand[2].setTip(frases, tipParm+"  "+tipRaptor);
    if (isEagle) { btn_camCommand[3] = new CamCommandButton(3, this, frases, "Reset High Temp. Trip", MuiStyle.intWidth, 32832 ); btn_camCommand[3].setTip(frases, tipParm+"  "+tipRaptor); }
    if (isKestrel) { btn_camCommand[5] = new CamCommandButton(5, this, frases, "Dnload Setting", "Download Auto EM Gain Setting", 0, 131072); btn_camCommand[5].setTip(frases, "Retrieve and display the camera's current Auto EM Gain settings."); }
    // Indices 0 and 1 reach camStatus as item, and both refresh the same temperature and trip
    // readings there.
    btn_camStatus[0] = new CamStatusButton(0, this, frases, "Update Temp.",   MuiStyle.intWidth, 72 );
    btn_camStatus[0].setTip(frases, tipStatus+"  "+tipRaptor);
    btn_camStatus[1] = new CamStatusButton(1, this, frases, "Update Status",  MuiStyle.intWidth, 64 );
    btn_camStatus[1].setTip(frases, tipStatus+"  "+tipRaptor);
    // The auto toggles start at 0 and are placed only when allowOspreyAutoStatus and isOsprey both
    // hold. run decides what to poll from state.autostatus.
    on_camAutoStatus[0] = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Auto", "Auto Update Temp.", true,true, 48);
      on_camAutoStatus[0].setTip(frases, "Continuously update temperature. "+tipRaptor);
    on_camAutoStatus[1] = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Auto", "Auto Update Status", true,true, 48);
      on_camAutoStatus[1].setTip(frases, "Continuously update status. "+tipRaptor);
    /////////////////////////////////////////
    ///////////////// AOI ///////////////////
    /////////////////////////////////////////
    btn_maxaoi = new MuiButton(this, frases, "Max Resolution", 64);
    // AOI ranges are built once from state: left and top run from 0 to the maximum minus the
    // minimum, width and height from 1 to the maximum, with MODWIDTH or MODHEIGHT as the modulus
    // argument. setMuiConstraints later replaces the width constraint when subsampling changes.
    ni_aoiLeft    = new MuiNumInput   ( this, frases, "AOI Left",   null, new RefIntVar(state.aoiLeft ), new MoiConstraintLongMod(0, state.MAXWIDTH - state.MINWIDTH            , state.MODWIDTH ), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984 );
    ni_aoiWidth   = new MuiNumInput   ( this, frases, "AOI Width",  null, new RefIntVar(state.aoiWidth),  new MoiConstraintLongMod(1, state.MAXWIDTH                            , state.MODWIDTH ), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984 );
    ni_aoiTop     = new MuiNumInput   ( this, frases, "AOI Top",    null, new RefIntVar(state.aoiTop),    new MoiConstraintLongMod(0, state.MAXHEIGHT - state.MINHEIGHT    , state.MODHEIGHT ), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984 );
    // Height steps by 16 for isKestrel, matching camUploadState, which sends its height as
    // aoiHeight/16.
    ni_aoiHeight  = new MuiNumInput   ( this, frases, "AOI Height", null, new RefIntVar(state.aoiHeight), new MoiConstraintLongMod(1, state.MAXHEIGHT                           , state.MODHEIGHT ), new MoiStrLong(10), new MoiIncDecLong(isKestrel?16:1), MuiStyle.intWidth, -1069481984 );
      ///////
      ni_aoiLeft  .setTip( frases, tipParm+"  "+tipRaptor );
      ni_aoiTop   .setTip( frases, tipParm+"  "+tipRaptor );
      ni_aoiWidth .setTip( frases, tipParm+"  "+tipRaptor );
      ni_aoiHeight.setTip( frases, tipParm+"  "+tipRaptor );
    /////////////////////////////////////////
    ///////////////// GAIN //////////////////
    /////////////////////////////////////////
    ni_gain       = new MuiNumInput   ( this, frases, "Digital Gain", null, new RefDblVar(state.gain), new MoiConstraintDbl(1, 127.998046875), new MoiStrDbl(102,3, MuiStyle.intWidth), new MoiIncDecDbl(.1), MuiStyle.intWidth, -732889088 );
      ni_gain.setTip( frases, tipParm+"  "+tipRaptor );
    // The range is 0..4095. For isKestrel, setMuiConfiguration narrows the top to agcMax read from
    // the camera.
    ni_emgain     = new MuiNumInput   ( this, frases, "EM Gain", null, new RefIntVar(state.emgain), new MoiConstraintLong(0, 4095), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
      ni_emgain.setTip( frases, tipParm+"  "+tipRaptor );
    // Each value packs the horizontal factor in the high byte and the vertical factor in the low
    // byte, so "2×4" is 0x0204. 0x0101 means no subsampling. The label reads "Subsample" or
    // "Binning" by model.
    lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample), frases, isOsprey || isCygnet2k || isCygnet4k ?"Subsample" :"Binning", MuiStyle.intWidth, true, 0);
      lst_subsample.addItem(frases, "Disabled",         0x01<<8|0x01);
      if (isOsprey || isCygnet2k || isCygnet4k) {
        lst_subsample.addItem(frases, "2\u00D72",  0x02<<8|0x02);
        lst_subsample.addItem(frases, "4\u00D74",  0x04<<8|0x04);
      }
      if (isKingfisher) {
        lst_subsample.addItem(frases, "2\u00D72",  0x02<<8|0x02);
        lst_subsample.addItem(frases, "4\u00D74",  0x04<<8|0x04);
        lst_subsample.addItem(frases, "8\u00D78",  0x08<<8|0x08);
        lst_subsample.addItem(frases, "16\u00D716",0x10<<8|0x10);
        lst_subsample.addItem(frases, "1\u00D72",  0x01<<8|0x02);
        lst_subsample.addItem(frases, "1\u00D74",  0x01<<8|0x04);
        lst_subsample.addItem(frases, "1\u00D78",  0x01<<8|0x08);
        lst_subsample.addItem(frases, "1\u00D716", 0x01<<8|0x10);
        lst_subsample.addItem(frases, "2\u00D71",  0x02<<8|0x01);
        lst_subsample.addItem(frases, "2\u00D74",  0x02<<8|0x04);
        lst_subsample.addItem(frases, "2\u00D78",  0x02<<8|0x08);
        lst_subsample.addItem(frases, "2\u00D716", 0x02<<8|0x10);
        lst_subsample.addItem(frases, "4\u00D71",  0x04<<8|0x01);
        lst_subsample.addItem(frases, "4\u00D72",  0x04<<8|0x02);
        lst_subsample.addItem(frases, "4\u00D78",  0x04<<8|0x08);
        lst_subsample.addItem(frases, "4\u00D716", 0x04<<8|0x10);
        lst_subsample.addItem(frases, "8\u00D71",  0x08<<8|0x01);
        lst_subsample.addItem(frases, "8\u00D72",  0x08<<8|0x02);
        lst_subsample.addItem(frases, "8\u00D74",  0x08<<8|0x04);
        lst_subsample.addItem(frases, "8\u00D716", 0x08<<8|0x10);
        lst_subsample.addItem(frases, "16\u00D71", 0x10<<8|0x01);
        lst_subsample.addItem(frases, "16\u00D72", 0x10<<8|0x02);
        lst_subsample.addItem(frases, "16\u00D74", 0x10<<8|0x04);
        lst_subsample.addItem(frases, "16\u00D78", 0x10<<8|0x08);
      }
      // For isEagle, isHobby and isToucan the list is generated. It adds five square factors from
      // 2 to 32, then every ordered pair of powers of two from 1 to 32 with unequal parts (6×5 =
      // 30), giving 36 entries together with "Disabled". For example j=4, i=8 adds "4×8" with
      // value 0x0408.
      if (isEagle || isHobby || isToucan) {
        for (int i=2; i<=32; i*=2) lst_subsample.addItem(frases, Integer.toString(i)+"\u00D7"+Integer.toString(i), (i<<8)|i );
        for (int j=1; j<=32; j*=2) {
          for (int i=1; i<=32; i*=2) if (i != j) lst_subsample.addItem(frases, Integer.toString(j)+"\u00D7"+Integer.toString(i), (j<<8)|i );
          // Full vertical binning entries use 0xff as the vertical byte, one per horizontal factor
          // j, each with its own tip. setStateConstraints swaps 0xff for 0x20 on a 42-40 that
          // fails isEagle4240Version119, and camUploadState sends it as 0x80 to register 0xa2 on
          // isToucan or a version-119 42-40.
          if (isToucan || isEagle4240) {
            lst_subsample.addItem(frases, Integer.toString(j)+"\u00D7FVB", (j<<8)|0xff );
            lst_subsample.setTip(frases, "FVB: Full Vertical Binning.  "+tipParm+"  "+tipRaptor, (j<<8)|0xff );
          }
        }
      }
      lst_subsample.fixVar();
      lst_subsample.setTip(frases, tipParm+"  "+tipRaptor );
    /////////////////////////////////////////
    ///////////////// TEC ///////////////////
    /////////////////////////////////////////
    lst_tec      = new MuiListInput(this, new RefIntVar(state.tecState), frases, "TE Cooler", MuiStyle.intWidth, true, 0);
      lst_tec.addItem(frases,"Enabled", 1);
      lst_tec.addItem(frases,"Disabled", 0);
      lst_tec.fixVar();
      lst_tec.setTip(frases, tipParm+"  "+tipRaptor) ;
    // The setpoint range in °C is -120..30 for the bald 42-40, -90..20 for the V47-10, and
    // -120..20 for every other model.
    ni_tecSetpoint = new MuiNumInput (this, frases, "TEC Setpoint", null, new RefDblVar(state.tecSetpoint),
      isEagle4240Bald ? new MoiConstraintDbl(-120., 30.0) : isEagleV4710 ? new MoiConstraintDbl(-90., 20.0) : new MoiConstraintDbl(-120.0, 20.0), 
      new MoiStrDblTemp(1, MuiStyle.intWidth, 1),
      new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
      ni_tecSetpoint.setTip(frases, tipParm+"  "+tipRaptor);
    // lst_fanControl exists only for these models; every later use either repeats this test or
    // null-checks the field.
    if (isOsprey || isKestrel || isEagle4240 || isEagleV4710) {
      lst_fanControl = new MuiListInput(this, new RefIntVar(state.fanControl), frases, "TEC Fan", MuiStyle.intWidth, true, 0);
      lst_fanControl.addItem(frases,"Enabled", 1);
      lst_fanControl.addItem(frases,"Disabled", 0);
      lst_fanControl.fixVar();
      lst_fanControl.setTip(frases, tipParm+"  "+tipRaptor) ;
    }
    // The AGC widgets exist only for isKestrel and stay null otherwise, so getMuiInput,
    // setMuiInput and setMuiDisable guard each one with a null check.
    if (isKestrel) {
      on_agc = new MuiOnInput(this, new RefIntVar(state.agc), -1, 1, frases, "Auto", "Auto EM Gain Control", true,true, 48);
        on_agc.setTip(frases, tipParm+"  "+tipRaptor) ;
      ni_agcSpeed = new MuiNumInput   ( this, frases, "AGC Speed", null, new RefIntVar(state.agcSpeed), new MoiConstraintLong(0, 7), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984 );
        ni_agcSpeed.setTip( frases, tipParm+"  "+tipRaptor );
      ni_agcRate = new MuiNumInput   ( this, frases, "AGC Rate", null, new RefIntVar(state.agcRate), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984 );
        ni_agcRate.setTip( frases, tipParm+"  "+tipRaptor );
      ni_axcLevel = new MuiNumInput   ( this, frases, "AGC Level", null, new RefIntVar(state.axcLevel), new MoiConstraintLong(0, 1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984 );
        ni_axcLevel.setTip( frases, tipParm+"  "+tipRaptor );
      // Percentages that setStateConstraints keeps summing to 100; the one the user edited wins.
      ni_autoPeak = new MuiNumInput   ( this, frases, "AGC from Peak", null, new RefDblVar(state.autoPeak), new MoiConstraintDbl(0, 100), new MoiStrDbl(102,0, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088 );
      ni_autoAve = new MuiNumInput   ( this, frases, "AGC from Mean", null, new RefDblVar(state.autoAve), new MoiConstraintDbl(0, 100), new MoiStrDbl(102,0, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088 );
        ni_autoPeak.setUnits(frases, "%");
        ni_autoAve .setUnits(frases, "%");
        ni_autoPeak.setTip( frases, tipParm+"  "+tipRaptor );
        ni_autoAve .setTip( frases, tipParm+"  "+tipRaptor );
      on_agcRateUse  = new MuiOnInput(this, new RefIntVar(state.agcRateUse), -1, 1, frases, "Dflt", "Use AGC Divider Default", false,true, 48);
        on_agcRateUse.setTip(frases, tipParm+"  "+tipRaptor) ;
      // Read-only display of agcMax, which camDownloadID reads from 0x39 and 0x3a and which caps
      // EM gain and AGC level.
      ni_agcMax = new MuiNumInput   ( this, frases, "AGC Max Level", null, new RefIntVar(state.agcMax), new MoiConstraintLong(0, 1023), new MoiStrLong(10), null, MuiStyle.intWidth, false, -1069481984);
        ni_agcMax.setTip( frases, tipInfo+"  "+tipRaptor );
    }

    /////////////////////////////////////////
    ///////////////// HDR ///////////////////
    /////////////////////////////////////////
    on_hdr = new MuiOnInput(this, new RefIntVar(state.hdr), -1, 1, frases, "High Dynamic Range", true,true, 48);
      on_hdr.setTip(frases, tipParm+"  "+tipRaptor) ;

    /////////////////////////////////////////
    ///////////////// PRE-AMP GAIN //////////
    /////////////////////////////////////////
    on_preampGain = new MuiOnInput(this, new RefIntVar(state.preampGain), -1, 1, frases, "High Preamp Gain", true,true, 48);
      on_preampGain.setTip(frases, tipParm+"  "+tipRaptor) ;

    /////////////////////////////////////////
    ///////////////// MAX FRAME RATE ////////
    /////////////////////////////////////////
    on_maxframeperiod = new MuiOnInput(this, new RefIntVar(state.maxframeperiod), -1, 1, frases, "Use", "Use Frame Rate", false,true, 48);
      // maxframeperiod 0 lets setMuiDisable enable the manual frame-period field. For isKestrel, a
      // 1 sets bit 0x10 in the mode byte written to register 0xfa.
      on_maxframeperiod.setTip(frases, tipParm+"  "+tipRaptor) ;
 
    ////////////////////////////////////////
    ///////////////// TIMING&TRIGGER ///////
    ////////////////////////////////////////
    lst_trigPolarity        = new MuiListInput(this, new RefIntVar(state.trigPolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
    // Rising Edge is bit 0x80. camDownloadState takes the same bit from register 0xd4, and
    // camUploadState ORs it into the external-trigger mode byte.
    lst_trigPolarity.addItem(frases, "Rising Edge", 0x80);
    lst_trigPolarity.addItem(frases, "Falling Edge", 0x00);
      lst_trigPolarity.fixVar();
      lst_trigPolarity.setTip(frases, tipParm+"  "+tipRaptor) ;
    // Entries differ by model: "Normal Data" is 0x01 for isEagle and isHobby but 0x00 for
    // isKestrel. Models not listed leave the list empty.
    lst_readoutMode        = new MuiListInput(this, new RefIntVar(state.readoutMode), frases, "Readout Mode", MuiStyle.intWidth, true, 0);
    if (isKingfisher) {
        lst_readoutMode.addItem(frases, "Baseline Data", 0x00);
        lst_readoutMode.addItem(frases, "CDS Data", 0x01);
        lst_readoutMode.addItem(frases, "Test Pattern", 0x04);
        lst_readoutMode.fixVar();
    }
    if (isEagle || isHobby) {
        lst_readoutMode.addItem(frases, "Normal Data", 0x01);
        lst_readoutMode.addItem(frases, "Test Pattern", 0x04);
        lst_readoutMode.fixVar();
      }
    if (isKestrel) {
      lst_readoutMode.addItem(frases, "Normal Data", 0x00);
      lst_readoutMode.addItem(frases, "Test Pattern", 0x04);
      lst_readoutMode.fixVar();
    }
    lst_readoutMode.setTip(frases, tipParm+"  "+tipRaptor);
    // The values are tags: 20, 5 and 1 for the isKingfisher MHz entries, 2000 and 75 for isEagle.
    // camUploadState maps each tag to a pair of codes for 0xa3 and 0xa4. The bald 42-40 offers
    // only the 2000 tag, which matches its default pixelClk.
    lst_pixelClk        = new MuiListInput(this, new RefIntVar(state.pixelClk), frases, "Readout Clock", MuiStyle.intWidth, true, 0);
    if (isKingfisher) {
        lst_pixelClk.addItem(frases, "20 MHz", 20);
        lst_pixelClk.addItem(frases, "5 MHz", 5);
        lst_pixelClk.addItem(frases, "1 MHz", 1);
        lst_pixelClk.fixVar();
      }
    if (isEagle) {
      lst_pixelClk.addItem(frases, "2 MHz", 2000);
      if (!isEagle4240Bald) lst_pixelClk.addItem(frases, "75 kHz", 75);
      lst_pixelClk.fixVar();
    }
    lst_pixelClk.setTip(frases, tipParm+"  "+tipRaptor);
      
    ////////////////////////////////////////
    ///////////////// SHUTTER //////////////
    ////////////////////////////////////////
    lst_shutterMode        = new MuiListInput(this, new RefIntVar(state.shutterMode), frases, "Shutter Control", MuiStyle.intWidth, true, 0);
      // The values are the characters 'c', 'o' and 'e'. camUploadState turns them into 0, 1 and 2
      // for register 0xA5, and camDownloadState turns them back.
      lst_shutterMode.addItem(frases, "Closed", 'c');
      lst_shutterMode.addItem(frases, "Open", 'o');
      lst_shutterMode.addItem(frases, "Exposure", 'e');
      lst_shutterMode.setTip(frases, tipParm+"  "+tipRaptor) ;
    // The 417.792 ms ceiling is 255 × 1.6384, the largest delay that fits the one-byte count
    // written to 0xA7 or 0xA6 at 1.6384 ms per step.
    ni_shutterCloseDelay = new MuiNumInput   ( this, frases, "Shutter Close Delay", null, new RefDblVar(state.shutterCloseDelay), new MoiConstraintDblTime(0, 417.792, 'g'), new MoiStrDblTime(102, 2, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984 );
      ni_shutterCloseDelay.setTip(frases, tipParm+"  "+tipRaptor) ;
    ni_shutterOpenDelay = new MuiNumInput   ( this, frases, "Shutter Open Delay", null, new RefDblVar(state.shutterOpenDelay), new MoiConstraintDblTime(0, 417.792, 'g'), new MoiStrDblTime(102, 2, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984 );
      ni_shutterOpenDelay.setTip(frases, tipParm+"  "+tipRaptor) ;

    ////////////////////////////////////////
    ///////////////// MISC /////////////////
    ////////////////////////////////////////
    btn_rawread    = new MuiButton( this, frases, "Read Register",    MuiStyle.intWidth, 32832);
    btn_rawreadsys = new MuiButton( this, frases, "Read System Status", MuiStyle.intWidth, 32832);
    btn_rawwrite   = new MuiButton( this, frases, "Write Register",   MuiStyle.intWidth, 32832);
    btn_rawdump    = new MuiButton( this, frases, "Dump Registers",   MuiStyle.intWidth, 32832);
    // The raw address and data are each 0..255, shown in hex. They feed the read, write and dump
    // handlers in muiAction.
    ni_rawadrs = new MuiNumInput  ( this, frases, "Register Adrs",   null, new RefIntVar(0), new MoiConstraintLongMod(0, 255, 1), new MoiStrLong(16, 255, true), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984 );
    ni_rawdata = new MuiNumInput  ( this, frases, "Register Data",   null, new RefIntVar(0), new MoiConstraintLong(0, 255), new MoiStrLong(16, 255, true), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984 );
    on_autoReadReg    = new MuiOnInput(this, new RefIntVar(state.autoReadReg), -1, 1, frases, "Auto", "Auto Read upon Adrs Entry", true,true, 16);
    on_autoRiteReg    = new MuiOnInput(this, new RefIntVar(state.autoRiteReg), -1, 1, frases, "Auto", "Auto Write upon Data Entry", true,true, 16);
        on_autoReadReg.setTip(frases, "Auto Read upon entry of Register Adrs");
        on_autoRiteReg.setTip(frases, "Auto Write upon entry of Register Data");

    ////////////////////////////////////////////////
    /////// install the current or default state ///
    ////////////////////////////////////////////////
    setMuiConfiguration(state, false);  // First, set List Items
    // This runs after setMuiConfiguration has filled the trigger list. It copies every widget
    // value into state, and setMuiConstraints then clamps frame period and exposure.
    getMuiInput(state, null);
    setMuiConstraints(null, state);  // get frame period and exposure in line

    ////////////////////////////////////////////////
    ///////////////// PANEL PORT ///////////////////
    ////////////////////////////////////////////////
    panport = new MuiPanel(new GridBagLayout());
    // The Port tab holds the inherited serial widgets plus the checksum list, which setMuiDisable
    // lets change only while the channel is closed.
    AwtX.gridBagAdd(panport,  0,-1, 1,1, GridBagConstraints.EAST,    pck_rs232parm);
    AwtX.gridBagAdd(panport,  0,-1, 1,1, GridBagConstraints.EAST,    lst_ctrlmode);
    AwtX.gridBagAdd(panport,  0,-1, 1,1, GridBagConstraints.EAST,    ni_retries);
    AwtX.gridBagAdd(panport,  0,-1, 1,1, GridBagConstraints.EAST,    lst_chksum);
    AwtX.gridBagAdd(panport,  0,-1, 1,1, GridBagConstraints.EAST,    lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panport,  0,-1, 1,1, GridBagConstraints.EAST,    btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    //////////////////////////////////////////////
    //////////////// PANEL EXPOSURE + RATE ///////
    //////////////////////////////////////////////
    MuiPanel panexp = new MuiPanel(new GridBagLayout());
    {
      // The layout differs by model. Non-isKestrel models get the abort button and a slider row
      // after the exposure field. isKestrel gets the slider first and the "Use Frame Rate" toggle
      // beside its frame period. The frame-period field is placed for every model except isToucan.
      AwtX.gridBagAdd(panexp, 1,-1,2, 1, 1,0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
      if (!isKestrel) {
        AwtX.gridBagAdd(panexp, 3,-1,1, 1,    GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[0], MuiStyle.getScaledHorizontalInsets(50, 0));
        AwtX.gridBagAdd(panexp, 1,-1,3, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
      }
      if(isOsprey || isCygnet2k || isEagle || isCygnet4k || isHobby) {
        AwtX.gridBagAdd(panexp, 1,-1,2, 1, 1,0, GridBagConstraints.EAST,   GridBagConstraints.NONE, ni_frameperiod, new Insets(0,0,0,0));
      }
      if (isKestrel) {
        AwtX.gridBagAdd(panexp, 0,-1,3, 1, 1,0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
        AwtX.gridBagAdd(panexp, 1,-1,2, 1, 1,0, GridBagConstraints.EAST,   GridBagConstraints.NONE, ni_frameperiod, new Insets(0,0,0,0));
        AwtX.gridBagAdd(panexp, 0, 2,1, 1, 1,0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_maxframeperiod);
      }
      if(isKingfisher) {
        AwtX.gridBagAdd(panexp, 1,-1,2, 1, 1,0, GridBagConstraints.EAST,   GridBagConstraints.NONE, ni_frameperiod, new Insets(0,0,0,0));
      }
    }

    ///////////////////////////////////////
    //////////////// PANEL GAIN ///////////
    ///////////////////////////////////////
    MuiPanel panGain = new MuiPanel(new GridBagLayout());
    {
      // The Gain tab varies by model: a digital gain slider for isOsprey/Cygnet, a preamp toggle
      // for isEagle/isToucan, and an EM gain slider for isHobby. isKestrel gets preamp, EM gain,
      // the AGC toggle and the EM gain download button.
      if(isOsprey || isCygnet2k || isCygnet4k) {
        AwtX.gridBagAdd(panGain,  0,-1,2, 1, 1,0, GridBagConstraints.EAST,   GridBagConstraints.NONE, ni_gain, new Insets(0,0,0,0));
        AwtX.gridBagAdd(panGain,  0,-1,2, 1, 1,0, GridBagConstraints.EAST,   GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
      }
      if(isEagle || isToucan){
        AwtX.gridBagAdd(panGain, 0, -1, 2, 1, GridBagConstraints.EAST, on_preampGain, MuiStyle.getScaledVerticalInsets(50));
      }
      if(isHobby){
        AwtX.gridBagAdd(panGain,  0,-1,2, 1, 1,0, GridBagConstraints.EAST,   GridBagConstraints.NONE, ni_emgain, new Insets(0,0,0,0));
        AwtX.gridBagAdd(panGain,  0,-1,2, 1, 1,0, GridBagConstraints.EAST,   GridBagConstraints.HORIZONTAL, ni_emgain.getScrollPot(), new Insets(0,0,0,0));
      }
      if(isKestrel){
        AwtX.gridBagAdd( panGain, 0,-1,2, 1, GridBagConstraints.EAST, on_preampGain);
        AwtX.gridBagAdd( panGain, 0,-1,2, 1, GridBagConstraints.EAST, new Label(""));    // spacer
        AwtX.gridBagAdd( panGain, 1,-1,1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_emgain, new Insets(0,0,0,0));
        AwtX.gridBagAdd( panGain, 0,-1,1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_agc, new Insets(0,0,0,0));
        AwtX.gridBagAdd( panGain, 0,-1,2, 1, 1,0,  GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_emgain.getScrollPot(), new Insets(0,0,0,0));
        AwtX.gridBagAdd( panGain, 0,-1,2, 1, GridBagConstraints.EAST, btn_camCommand[5]);
      }
    }

    ////////////////////////////////////////////////
    /////////////// PANEL TIMING&TRIGGER ///////////
    ////////////////////////////////////////////////
    MuiPanel pantimetrg = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(pantimetrg,  0,-1,1, 1, GridBagConstraints.EAST, lst_videoMode);
      AwtX.gridBagAdd(pantimetrg,  0,-1,1, 1, GridBagConstraints.EAST, lst_trigPolarity);
      if(isKingfisher || isEagle) {
        AwtX.gridBagAdd(pantimetrg, 0, -1, 1, 1, GridBagConstraints.EAST, lst_pixelClk);
      }
      if(isKingfisher || isEagle || isHobby) {
        AwtX.gridBagAdd(pantimetrg, 0, -1, 1, 1, GridBagConstraints.EAST, lst_readoutMode);
      }
      if(isOsprey || isCygnet2k || isCygnet4k) AwtX.gridBagAdd(pantimetrg,  0,-1,1, 1, GridBagConstraints.EAST, on_hdr, MuiStyle.getScaledVerticalInsets(50));
      if (!isKestrel) AwtX.gridBagAdd(pantimetrg,  0,-1,1, 1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));
    }

    /////////////////////////////////////////////
    /////////////// PANEL SHUTTER ///////////////
    /////////////////////////////////////////////
    MuiPanel panShutter = new MuiPanel(new GridBagLayout());
    {
      if(isEagle) {
        AwtX.gridBagAdd(panShutter, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
        AwtX.gridBagAdd(panShutter, 0, -1, 1, 1, GridBagConstraints.EAST, ni_shutterCloseDelay);
        AwtX.gridBagAdd(panShutter, 0, -1, 1, 1, GridBagConstraints.EAST, ni_shutterOpenDelay);
      }
    }

    
    //////////////////////////////////////////////
    /////////////////// PANEL AOI ////////////////
    //////////////////////////////////////////////
    MuiPanel panaoi = new MuiPanel(new GridBagLayout());
    {
      // isKestrel shows the AOI fields without the subsample list, and setMuiDisable leaves only
      // its height editable.
      if(isOsprey || isCygnet2k || isKingfisher || isEagle || isCygnet4k || isHobby || isToucan) {
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, lst_subsample);
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, ni_aoiLeft);
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, ni_aoiTop);
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, ni_aoiWidth);
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, ni_aoiHeight);
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, btn_maxaoi, MuiStyle.getScaledVerticalInsets(50));
      }
      if(isKestrel) {
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, ni_aoiLeft);
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, ni_aoiTop);
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, ni_aoiWidth);
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, ni_aoiHeight);
        AwtX.gridBagAdd(panaoi,  0,-1,2, 1, GridBagConstraints.EAST, btn_maxaoi, MuiStyle.getScaledVerticalInsets(50));
      }
    }

    ///////////////////////////////////////////
    ////////////////// PANEL TEC //////////////
    ///////////////////////////////////////////
    MuiPanel pantec = new MuiPanel(new GridBagLayout());
    {
      // The setpoint row is placed only for models whose setpoint camUploadState writes (isEagle,
      // isHobby, isToucan, isKestrel). The fan row appears only where lst_fanControl was created.
      AwtX.gridBagAdd(pantec,  0,-1,1, 1, GridBagConstraints.EAST, lst_tec);
      if(isEagle || isHobby || isToucan || isKestrel) AwtX.gridBagAdd(pantec,  0,-1,1, 1, GridBagConstraints.EAST, ni_tecSetpoint);
        if (isOsprey || isKestrel || isEagle4240 || isEagleV4710) AwtX.gridBagAdd(pantec,  0,-1,1, 1, GridBagConstraints.EAST, lst_fanControl);
        AwtX.gridBagAdd(pantec,  0,-1,1, 1, GridBagConstraints.EAST,   ni_ccdTemp2, MuiStyle.getScaledVerticalInsets(75));
        if (isKestrel) AwtX.gridBagAdd(pantec,  0,-1,1, 1, GridBagConstraints.EAST,   ni_sinkTemp2);
        if (isEagle ||isKestrel) AwtX.gridBagAdd(pantec,  0,-1,1, 1, GridBagConstraints.EAST, lst_tempTrip);
      // The toggle slot gets null unless the monitor thread is allowed and isOsprey holds, which
      // leaves only the update button.
      AwtX.gridBagAdd(pantec,  0,-1,1, 1, GridBagConstraints.EAST, new MuiFlowPanel(2,0,0,
                                                                        allowOspreyAutoStatus && isOsprey ? on_camAutoStatus[0] : null,
                                                                        btn_camStatus[0]));
      if(isEagle){ AwtX.gridBagAdd(pantec, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[3], MuiStyle.getScaledVerticalInsets(75)); }
    }

    MuiPanel panOther = new MuiPanel(new GridBagLayout());
    {
      // This readout list goes into pantimetrg, not panOther; panOther receives only the reset
      // button.
      if (isKestrel) {
        AwtX.gridBagAdd( pantimetrg, 0,-1,1, 1, GridBagConstraints.EAST, lst_readoutMode);
      }
        AwtX.gridBagAdd(panOther, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(75));
    }
    //   PANEL AUTO
    MuiPanel panAuto = new MuiPanel(new GridBagLayout());
    {
      if (isKestrel) {
        AwtX.gridBagAdd(panAuto, 0,-1, 1,1, GridBagConstraints.EAST, ni_autoPeak);
        AwtX.gridBagAdd(panAuto, 0,-1, 1,1, GridBagConstraints.EAST, ni_autoAve);
        AwtX.gridBagAdd(panAuto, 0,-1, 1,1, GridBagConstraints.EAST, ni_axcLevel);
        AwtX.gridBagAdd(panAuto, 0,-1, 1,1, GridBagConstraints.EAST, ni_agcSpeed);
        AwtX.gridBagAdd(panAuto, 0,-1, 1,1, GridBagConstraints.EAST, ni_agcRate);
        AwtX.gridBagAdd(panAuto, 1, 4, 1,1, GridBagConstraints.EAST, on_agcRateUse);   // bottom
      }
    }

    ////////////////////////////////////////////////////////
    ////////////////// PANEL INFO //////////////////////////
    ////////////////////////////////////////////////////////
    paninfo = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, txt_microVersion);
      AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, txt_fpgaVersion);
      AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, txt_serial);
      AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, txt_build);
      if (!isKestrel) AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, txt_adcCalibration);
      if (!isKestrel) AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, txt_dacCalibration);
      if (isKestrel)  AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, ni_agcMax);
      AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, ni_ccdTemp);
      if (isKestrel) AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, ni_sinkTemp);
      AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, ni_pcbTemp);
      AwtX.gridBagAdd(paninfo,  1,-1,1, 1, GridBagConstraints.EAST, new MuiFlowPanel(2,0,0, 
                                                                        allowOspreyAutoStatus && isOsprey ? on_camAutoStatus[1] : null,
                                                                        btn_camStatus[1]));
    }

    //////////////////////////////////////////
    /////////// PANEL REGISTERS //////////////
    //////////////////////////////////////////
    panregs = new MuiPanel(new GridBagLayout());
    {
      AwtX.gridBagAdd(panregs,  0,-1, 3,1, 0,0, GridBagConstraints.EAST, ni_rawadrs);
      AwtX.gridBagAdd(panregs,  0,-1, 3,1, 0,0, GridBagConstraints.EAST, ni_rawdata);
      MuiPanel panout = new MuiPanel(new GridBagLayout());
      {
        AwtX.gridBagAdd(panout,  0,-1, 2,1, 0, 0, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(panout,  2,-1, 1,1, 0,0, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(panout,  0,-1, 2,1, 0,0, GridBagConstraints.EAST, btn_rawwrite);
        AwtX.gridBagAdd(panout,  2,-1, 1,1, 0,0, GridBagConstraints.EAST, on_autoRiteReg);
        AwtX.gridBagAdd(panout,  0,-1, 2,1, 0, 0, GridBagConstraints.EAST, btn_rawreadsys);
        AwtX.gridBagAdd(panout,  0,-1, 2,1, 0,0, GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());
      }
      AwtX.gridBagAdd(panregs,  0,-1, 3,3, 1,0, GridBagConstraints.EAST, panout);
    }

    // "Gain" is added for every model except isKingfisher. This matches showAndTell, which opens
    // "Trigger" for isKingfisher and "Gain" for the other models.
    card = new MuiCard(this, 589824);
    card.addCard(frases, "Port", "CamPort", "Communication", panport);
    if(isOsprey || isCygnet2k || isEagle || isCygnet4k || isHobby || isToucan || isKestrel) card.addCard(frases, "Gain", "CamGain", "Gain", panGain);
    if(isEagle) card.addCard(frases, "Shutter", "CamShutter", "Shutter", panShutter);
    card.addCard(frases, "Trigger", "CamTrigger", "Timing & Trigger", pantimetrg);
    if(isOsprey || isCygnet2k || isKingfisher || isEagle || isCygnet4k || isHobby || isToucan || isKestrel) card.addCard(frases, "AOI", "CamAOI", "Area of Interest", panaoi);
    if(isKestrel) card.addCard(frases, "Auto", "CamAuto", "AGC", panAuto);
    if(isOsprey || isKingfisher || isEagle || isHobby || isToucan || isKestrel) card.addCard(frases, "TEC", "CamTEC", "TE Cooler", pantec);
    card.addCard(frases, "Misc", "CamMisc", "Miscellaneous", panOther);
    card.addCard(frases, "Info", "CamInfo", "Info", new MuiScrollPanel(paninfo, 0, 2));
    // The register tab appears only when opts contains one of the two option strings tested here.
    if(opts.indexOf("EpixMode") >= 0  ||  opts.indexOf("Raptor:Registers") >= 0)card.addCard(frases, "Regs", "CamRegs", panregs, "Camera Registers");

    // Flip 0 is an empty panel and flip 1 the boxed exposure panel. setMuiDisable selects the
    // empty one while the Port tab is current.
    flp_panexp = new MuiFlip();
      flp_panexp.addFlip(false, new MuiPanel());
      flp_panexp.addFlip(true , new MuiBox1(frases, "Exposure & Rate", panexp, 3407872, 0.5));

    swingSetLayout(new BorderLayout());
    swingAdd("North" , card);
    swingAdd("Center", flp_panexp);
    swingAdd("South",  new MuiBox1(pan_status, 3407872));
    // showAndTell is skipped when flags has the NOSHOWANDTELL bit, which leaves the channel
    // unopened until a caller runs it.
    if((flags & NOSHOWANDTELL)==0) showAndTell();
    ////////////////////////////////////////////////////
  }// RaptorOspreyControl CONSTRUCTOR
  ///////////////////////////////////////////////////////
  public void showAndTell(){
    // Sets enable states first, then opens the channel. If the channel opened and the user is
    // still on Port, it moves to the first working tab and reveals the exposure box; an
    // IllegalArgumentException from the card calls is ignored.
    setMuiDisable(  (RaptorOspreyState )state);
    openChannel();
    try{ if( isChannelOpenOrOffline() &&  card.getCurrentCardName().equals("Port") ) {
      if (isOsprey || isCygnet2k || isEagle || isCygnet4k || isHobby || isToucan || isKestrel) card.setCard("Gain");
      if (isKingfisher) card.setCard("Trigger");
      flp_panexp.setFlip(true);
    }}catch(IllegalArgumentException iae){}
  }

  ///////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////
  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params){
    // panport and panregs are passed as the comp list to each snapSettings call. The loop snaps
    // every card from index 1 upward and ends when getCardComponent throws
    // IllegalArgumentException past the last card.
    Component comp[] = new Component[] { panport, panregs };
    snapSettings(rs,params,flp_panexp, comp );
    try{ for(int ii=1;/*exits via exception*/;ii++) snapSettings(rs,params,card.getCardComponent(ii), comp );
    } catch(IllegalArgumentException iae){ }
  }


  ///////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////
  @Override
  protected void harvestCameraInfo(RefString rs, Object[] params){
    // Info harvesting snaps only paninfo and passes no comp list.
    snapSettings(rs,params, paninfo, null);
  }

  ////////////////////////////////////////
  ///////////// MUI DISPLAY //////////////
  ////////////////////////////////////////
  @Override
  protected void setMuiDisable(CameraState cs) {
    // Each setActive call takes an editable flag and a second argument. Read-only fields pass
    // false, with 3 while connected or offline and 0 otherwise. muiAction reruns this on every
    // card switch.
    RaptorOspreyState rss = (RaptorOspreyState)cs;
    boolean openorpoff = isChannelOpenOrOffline();
    isChannelOpen();

    on_autoReadReg.setActive(openorpoff, 0);
    on_autoRiteReg.setActive(openorpoff, 0);
    txt_microVersion.setActive(false, openorpoff?3:0);
    txt_fpgaVersion .setActive(false, openorpoff?3:0);
    txt_serial      .setActive(false, openorpoff?3:0);
    txt_build       .setActive(false, openorpoff?3:0);
    txt_adcCalibration .setActive(false, openorpoff?3:0);
    txt_dacCalibration .setActive(false, openorpoff?3:0);
    ni_pcbTemp      .setActive(false, openorpoff?3:0);
    ni_sinkTemp     .setActive(false, openorpoff?3:0);
    ni_sinkTemp2    .setActive(false, openorpoff?3:0);
    ni_ccdTemp      .setActive(false, openorpoff?3:0);
    ni_ccdTemp2     .setActive(false, openorpoff?3:0);
    // The checksum list is editable only while the channel is neither open nor offline, so the
    // framing mode cannot change from here during a session.
    lst_chksum      .setActive(!openorpoff, openorpoff?3:0);
    lst_tempTrip     .setActive(false, openorpoff?3:0);

    lst_videoMode  .setActive(openorpoff, 0);
    // Trigger polarity is editable only in the Ext. Triggered mode, IntX.CC(120, 115).
    lst_trigPolarity  .setActive(openorpoff && rss.videoMode==IntX.CC(120, 115), 0);
    // isKingfisher needs the v2 flags here and isCygnet2k is absent. The setpoint field below also
    // requires the cooler to be on.
    lst_tec        .setActive(openorpoff && (isOsprey || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby || isToucan || isKestrel), 0);
    ni_tecSetpoint .setActive(openorpoff && rss.tecState!=0 && (isEagle || isHobby || isToucan || isKestrel), 0);
    on_hdr         .setActive(openorpoff, 0);
    on_preampGain  .setActive(openorpoff && !isEagle4240Bald, 0);
    ni_exposure    .setActive(openorpoff, 0);
    ni_shutterCloseDelay .setActive(openorpoff && isEagle && !isEagle4240Bald, 0);
    ni_shutterOpenDelay  .setActive(openorpoff && isEagle && !isEagle4240Bald, 0);
    // The frame-period field is editable only while maxframeperiod is 0 and the low byte of
    // videoMode is 99; the Live entries built in setMuiConfiguration all pass 99 as the second
    // IntX.CC argument.
    ni_frameperiod .setActive(openorpoff && rss.maxframeperiod==0 && (rss.videoMode & 0xff)==99  &&  (isOsprey || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet2k || isCygnet4k || isHobby || isKestrel), 0);
    on_maxframeperiod.setActive(openorpoff && (rss.videoMode & 0xff)==99 && isKestrel, 0);
    ni_gain        .setActive(openorpoff, 0);
    btn_camCommand[0].setActive(openorpoff, 0);
    btn_camCommand[1].setActive(openorpoff, 0);
    // Single Exposure is enabled only in Btn. Triggered mode, IntX.CC(98, 115).
    btn_camCommand[2].setActive(openorpoff && rss.videoMode==IntX.CC(98, 115), 0);
    if (isEagle)  btn_camCommand[3].setActive( openorpoff, 0 );
    if (isKestrel)  btn_camCommand[5].setActive( openorpoff && rss.agc != 0, 0 );
    lst_readoutMode.setActive(openorpoff && (isKingfisher674v2 || isKingfisher694v2 || isEagle || isHobby || isKestrel), 0 );
    lst_pixelClk.setActive(openorpoff && (isKingfisher674v2 || isKingfisher694v2 || isEagle), 0 );
    lst_shutterMode.setActive(openorpoff && isEagle && !isEagle4240Bald, 0 );
    // EM gain is editable for isHobby and isKestrel only while AGC is off. With AGC on, the
    // isKestrel download button (enabled just above) reads back the gain the camera chose.
    ni_emgain.setActive(openorpoff && (isHobby || isKestrel) && rss.agc == 0, 0);
    // Fan control is gated by isOspreyVersion12 for isOsprey and by isEagle4240Version119 for a
    // non-bald 42-40. isEagleV4710 and isKestrel only need the channel.
    if (lst_fanControl != null) lst_fanControl.setActive(openorpoff && (isOspreyVersion12(rss) || isKestrel || (isEagle4240Version119(rss) && !isEagle4240Bald) || isEagleV4710), 0 );
    if (on_agc != null) on_agc.setActive(openorpoff, 0);
    if (on_agcRateUse != null) on_agcRateUse.setActive( openorpoff && rss.videoMode != IntX.CC(120, 115), 0 );
    if (ni_agcSpeed != null) ni_agcSpeed.setActive(openorpoff, 0);
    // AGC rate is typed in during Ext. Triggered mode or when agcRateUse is 1. Otherwise
    // setStateConstraints computes it from the frame period.
    if (ni_agcRate != null) ni_agcRate.setActive(openorpoff && (rss.videoMode==IntX.CC(120, 115) || rss.agcRateUse == 1), 0);
    if (ni_axcLevel != null) ni_axcLevel.setActive(openorpoff, 0);
    if (ni_autoPeak != null) ni_autoPeak.setActive(openorpoff, 0);
    if (ni_autoAve  != null) ni_autoAve .setActive(openorpoff, 0);
    if (ni_agcMax != null) ni_agcMax.setActive( false, openorpoff?3:0 );

    // On isKestrel only the height is editable. The max button is enabled whenever width or height
    // differs from its maximum.
    if (isKestrel) {
      btn_maxaoi.setActive(openorpoff && (rss.aoiWidth != rss.MAXWIDTH || rss.aoiHeight != rss.MAXHEIGHT), 0);
      ni_aoiTop    .setActive(false, openorpoff?3:0);
      ni_aoiWidth  .setActive(false, openorpoff?3:0);
      ni_aoiLeft   .setActive(false, openorpoff?3:0);
      ni_aoiHeight .setActive( openorpoff, 0);
    } else { // Raptor
      // isAoiSys names the models whose AOI registers camUploadState writes. The isKingfisher v1
      // flags are absent, and setStateConstraints pins their AOI to full frame.
      boolean isAoiSys = isOsprey || isCygnet2k || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby || isToucan;
      btn_maxaoi.setActive(openorpoff && isAoiSys && (rss.subsample!=(0x01<<8|0x01) || rss.aoiWidth != rss.MAXWIDTH || rss.aoiHeight != rss.MAXHEIGHT), 0);
      ni_aoiTop    .setActive(openorpoff && isAoiSys, 0);
      ni_aoiWidth  .setActive(openorpoff && isAoiSys, 0);
      ni_aoiLeft   .setActive(openorpoff && isAoiSys, 0);
      ni_aoiHeight .setActive(openorpoff && isAoiSys, 0);
      // Color models keep subsampling at the 0x0101 set in the constructor.
      lst_subsample.setActive(openorpoff && isAoiSys && !isColor, 0);
    }
    ////////////////////////////////////////
    btn_rawreadsys.setActive(openorpoff, 0);
    btn_rawread .setActive(openorpoff, 0);
    btn_rawdump .setActive(openorpoff, 0);
    btn_rawwrite.setActive(openorpoff, 0);
    ni_rawadrs  .setActive(openorpoff, 0);
    ni_rawdata  .setActive(openorpoff, 0);

    ////////////////////////////////////////
    try {
      // Hides the exposure box while the Port tab is showing; an exception from the name lookup is
      // ignored.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException e) {}

    ///////////////////////////////////////
    if (isOsprey) card.setHighlightColor("TEC", openorpoff && rss.tecState!=0);
    ///////////////////////////////////////

   super.setMuiDisable(cs);
  }

 //////////////////////////////
 @Override
 protected void getMuiInput(CameraState cs, Object src) {
  // Copies every widget value into state. List and toggle variables are read as ints, and numeric
  // fields are cast to the RefDbl or RefInt type each was built with.
  RaptorOspreyState rss = (RaptorOspreyState)cs;

  rss.autoReadReg   = on_autoReadReg.getTheVar().get();
  rss.autoRiteReg   = on_autoRiteReg.getTheVar().get();

  // chksum becomes true only for list value 1.
  rss.chksum = lst_chksum.getTheVar().get()==1;
  rss.videoMode = lst_videoMode .getTheVar().get();
  rss.trigPolarity = lst_trigPolarity .getTheVar().get();
  rss.readoutMode = lst_readoutMode.getTheVar().get();
  rss.pixelClk = lst_pixelClk.getTheVar().get();
  rss.shutterMode = lst_shutterMode.getTheVar().get();
  rss.tecState  = lst_tec       .getTheVar().get();
  rss.subsample = lst_subsample .getTheVar().get();
  rss.hdr       = on_hdr        .getTheVar().get();
  rss.preampGain = on_preampGain .getTheVar().get();
  rss.maxframeperiod = on_maxframeperiod .getTheVar().get();

  rss.exposure  = ((RefDbl)ni_exposure.getTheVar()).get();
  rss.shutterCloseDelay = ((RefDbl)ni_shutterCloseDelay.getTheVar()).get();
  rss.shutterOpenDelay = ((RefDbl)ni_shutterOpenDelay.getTheVar()).get();
  rss.gain      = ((RefDbl)ni_gain.getTheVar()).get();
  rss.aoiLeft  = ((RefInt)ni_aoiLeft .getTheVar()).get();
  rss.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
  rss.aoiTop   = ((RefInt)ni_aoiTop  .getTheVar()).get();
  rss.aoiHeight= ((RefInt)ni_aoiHeight.getTheVar()).get();
  rss.frameperiod = ((RefDbl)ni_frameperiod.getTheVar()).get();
  rss.tecSetpoint = ((RefDbl)ni_tecSetpoint.getTheVar()).get();
  rss.emgain = ((RefInt)ni_emgain.getTheVar()).get();
  // These widgets are null for other models, so the matching state fields keep whatever they held.
  if (lst_fanControl != null) rss.fanControl = lst_fanControl .getTheVar().get();
  if (on_agc != null) rss.agc = on_agc.getTheVar().get();
  if (on_agcRateUse != null) rss.agcRateUse = on_agcRateUse.getTheVar().get();
  if (ni_agcSpeed != null) rss.agcSpeed = ((RefInt)ni_agcSpeed.getTheVar()).get();
  if (ni_agcRate != null) rss.agcRate = ((RefInt)ni_agcRate.getTheVar()).get();
  if (ni_axcLevel != null) rss.axcLevel = ((RefInt)ni_axcLevel.getTheVar()).get();
  if (ni_autoAve  != null) rss.autoAve  = ((RefDbl)ni_autoAve .getTheVar()).get();
  if (ni_autoPeak != null) rss.autoPeak = ((RefDbl)ni_autoPeak.getTheVar()).get();

  super.getMuiInput(cs, src);
 }
 

 @Override
 protected void setMuiInput(CameraState cs) {
  // Pushes state into the widgets, including the read-only identification and temperature fields
  // that getMuiInput never reads back.
  RaptorOspreyState rss = (RaptorOspreyState)cs;

  on_autoReadReg.updateVar(rss.autoReadReg);
  on_autoRiteReg.updateVar(rss.autoRiteReg);

  txt_microVersion .updateVar(rss.microVersion);
  txt_fpgaVersion  .updateVar(rss.fpgaVersion);
  txt_serial       .updateVar(rss.serial);
  txt_build        .updateVar(rss.build);
  // Calibration pairs are shown as "cal0/cal40" text; adcCal0 4660 with adcCal40 5000 shows
  // "4660/5000".
  txt_adcCalibration.updateVar(rss.adcCal0 + "/" + rss.adcCal40);
  txt_dacCalibration .updateVar(rss.dacCal0 + "/" + rss.dacCal40);
    ni_pcbTemp.updateVar(rss.pcbTemp);
    ni_sinkTemp.updateVar(rss.sinkTemp);
    ni_sinkTemp2.updateVar(rss.sinkTemp);
    ni_ccdTemp.updateVar(rss.ccdTemp);
    ni_ccdTemp2.updateVar(rss.ccdTemp);

  lst_videoMode  .updateVar(rss.videoMode);
  lst_chksum     .updateVar(rss.chksum?1:0);
  lst_trigPolarity  .updateVar(rss.trigPolarity );
  lst_readoutMode.updateVar(rss.readoutMode);
  lst_pixelClk.updateVar(rss.pixelClk);
   lst_tempTrip.updateVar(rss.tempTrip);
   lst_shutterMode.updateVar(rss.shutterMode);
  lst_tec        .updateVar(rss.tecState);
  on_hdr         .updateVar(rss.hdr);
  on_preampGain  .updateVar(rss.preampGain);
  on_maxframeperiod  .updateVar(rss.maxframeperiod);
    
  ni_aoiTop    .updateVar(rss.aoiTop);
  ni_aoiWidth  .updateVar(rss.aoiWidth);
  ni_aoiLeft   .updateVar(rss.aoiLeft);
  ni_aoiHeight .updateVar(rss.aoiHeight);
  ni_exposure    .updateVar(rss.exposure);
  ni_shutterCloseDelay.updateVar(rss.shutterCloseDelay);
  ni_shutterOpenDelay .updateVar(rss.shutterOpenDelay);
  ni_gain        .updateVar(rss.gain);
  lst_subsample  .updateVar(rss.subsample);
  ni_frameperiod .updateVar(rss.frameperiod);
  ni_tecSetpoint .updateVar(rss.tecSetpoint);
  ni_emgain .updateVar(rss.emgain);
  if (lst_fanControl != null)  lst_fanControl.updateVar(rss.fanControl);
  if (on_agc != null) on_agc.updateVar(rss.agc);
  if (on_agcRateUse != null) on_agcRateUse.updateVar(rss.agcRateUse);
  if (ni_agcSpeed != null) ni_agcSpeed.updateVar(rss.agcSpeed);
  if (ni_agcRate != null) ni_agcRate.updateVar(rss.agcRate);
  if (ni_axcLevel != null) ni_axcLevel.updateVar(rss.axcLevel);
  if (ni_agcMax != null) ni_agcMax.updateVar(rss.agcMax);
  if (ni_autoPeak != null) ni_autoPeak.updateVar(rss.autoPeak);
  if (ni_autoAve  != null) ni_autoAve .updateVar(rss.autoAve);
  super.setMuiInput(cs);
 }


  ///////////////////////////////////////////
  /////////////// constraints ///////////////
  ///////////////////////////////////////////
  @Override
  protected void setMuiConfiguration(CameraState cs, boolean postcon){
    // Rebuilds the trigger list on every call, because which entries apply depends on the
    // isKingfisher v1/v2 flags set during identification. The null check covers calls made while
    // lst_videoMode is still unset.
    RaptorOspreyState rss = (RaptorOspreyState)cs;

    MoiFrases frases = new MoiFrases(getClass());
    if (lst_videoMode != null) {
      lst_videoMode.removeAll();
      // These models share four modes. The v1 isKingfisher list has no ITR entry, and
      // setStateConstraints rewrites an ITR value to FFR for them. isKestrel has its own IWR and
      // ITR values.
      if(isOsprey || isCygnet2k || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby || isToucan){
        lst_videoMode.addItem(frases, "Live - ITR", IntX.CC(105, 99));
        lst_videoMode.addItem(frases, "Live - FFR", IntX.CC(102, 99));
        lst_videoMode.addItem(frases, "Ext. Triggered",   IntX.CC(120, 115));
        lst_videoMode.addItem(frases, "Btn. Triggered",   IntX.CC(98, 115));
        lst_videoMode.setTip(frases, "ITR: Integrate Then Read(out).  "+tipParm+"  "+tipRaptor, IntX.CC(105, 99));
        lst_videoMode.setTip(frases, "FFR: Fixed Frame Rate.  "+tipParm+"  "+tipRaptor, IntX.CC(102, 99));
      }
      if(isKingfisher674v1 || isKingfisher694v1){
        lst_videoMode.addItem(frases, "Live", IntX.CC(102, 99));
        lst_videoMode.addItem(frases, "Ext. Triggered",  IntX.CC(120, 115));
        lst_videoMode.addItem(frases, "Btn. Triggered",   IntX.CC(98, 115));
      }
      if (isKestrel) {
        lst_videoMode.addItem(frases, "Live - IWR", IntX.CC(119, 99));
        lst_videoMode.addItem(frases, "Live - ITR", IntX.CC(116, 99));
        lst_videoMode.addItem(frases, "Ext. Triggered",   IntX.CC(120, 115));
        lst_videoMode.setTip(frases, "ITR: Integrate Then Read(out).  "+tipParm+"  "+tipRaptor, IntX.CC(116, 99));
        lst_videoMode.setTip(frases, "IWR: Integrate While Read(out).  "+tipParm+"  "+tipRaptor, IntX.CC(119, 99));
      }
      lst_videoMode.fixVar();
    }

    // agcMax comes from the camera in camDownloadID. EM gain and AGC level are capped to it here,
    // in both the widget range and state.
    if (isKestrel) {
      if ( ni_emgain != null) { ni_emgain.setConstraintsAndFix( new MoiConstraintLong(0, rss.agcMax)); rss.emgain = Math.min(rss.emgain, rss.agcMax); }
      if ( ni_axcLevel != null) { ni_axcLevel.setConstraintsAndFix( new MoiConstraintLong(0, rss.agcMax)); rss.axcLevel = Math.min(rss.axcLevel, rss.agcMax); }
    }

    super.setMuiConfiguration(rss, postcon);
  }



  /////////////////////////////////
  /////////////////////////////////
  @Override
  protected void setMuiConstraints(Object cause, CameraState cs){
   // Recomputes only the ranges tied to cause; a null cause recomputes all of them.
   RaptorOspreyState rss = (RaptorOspreyState)cs;

   if( isOsprey || isCygnet2k || isCygnet4k) {
      if ( cause==null  ||  cause==ni_aoiHeight ) {
        // The minimum frame period grows with AOI height (see infoMinFramePeriod), so it is
        // rebuilt on height changes, and frameperiod is clamped into [minfp, maxfp].
        double minfp = infoMinFramePeriod(cs);
        double maxfp = 1000*LongX.mask(32)/CLK;
        ni_frameperiod.setConstraintsAndFix( new MoiConstraintDblTime(minfp, maxfp) );
        rss.frameperiod = Math.min (maxfp, Math.max(minfp, rss.frameperiod) );
      }
      // HDR raises the exposure floor to 420 ms. The ceiling is 1000*LongX.mask(40)/CLK less FOT,
      // and exposure is clamped into the new range.
      if ( cause==null  || cause==on_hdr){
        double minexp = 1000*LongX.mask( 1 )/CLK;
        double maxexp = 1000*LongX.mask(40)/CLK - FOT;
        if (rss.hdr==1)  minexp = 420;
        ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime(minexp, maxexp, 'g' ) ); 
        rss.exposure = Math.min(maxexp, Math.max( minexp, rss.exposure ) );
      }
    }

    if(isOsprey || isCygnet2k || isKingfisher || isEagle || isCygnet4k || isHobby || isToucan){
      if ( cause==null  ||  cause==lst_subsample ){
        // The width step follows the horizontal factor in the high byte: 0x0404 gives steps of 4
        // and 0x0204 steps of 2. An unsubsampled 0x0101 still forces a step of 2 for isOsprey,
        // Cygnet and isKingfisher, and gives 1 for isEagle, isHobby and isToucan.
        int mod = Math.max(1, (rss.subsample & 0xff00) >>8);
        if((isOsprey || isCygnet2k || isKingfisher || isCygnet4k) && rss.subsample==0x101) mod = 2;
        ni_aoiWidth.setConstraints( new MoiConstraintLongMod(mod, rss.MAXWIDTH, mod) );
        ni_aoiWidth.setIncDec( new MoiIncDecLong(mod) );
      }
    }

    // isKestrel uses fixed bounds. Frame period runs from minexp to 1000 ms, and exposure from
    // minexp to 1000 minus the FOT of the current mode, for example 1000 - 0.1563 = 999.8437 ms in
    // Live - ITR.
    if(isKestrel) {
      // exposure and frame rate
      double minexp = 0.36258158085569253;
      double maxexp = 1000;
      // This local FOT shadows the field and holds the per-mode value from FOT(rss).
      double FOT = FOT(rss);
      ni_frameperiod.setConstraintsAndFix( new MoiConstraintDblTime(minexp, maxexp) );
      rss.frameperiod = Math.min (maxexp, Math.max(minexp, rss.frameperiod) );
      ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime(minexp, maxexp-FOT) );
      rss.exposure = Math.min(maxexp-FOT, Math.max( minexp, rss.exposure ) );
    }

    super.setMuiConstraints(cause, rss);
    return;
  }

  @Override
  protected void setStateConstraints(Object cause, CameraState css) {
    // cause is the widget that changed; where a conflict can be settled two ways, the field named
    // by cause keeps its value and the other one moves.
    RaptorOspreyState rss = (RaptorOspreyState)css;

    if (isEagle4240 && !isEagle4240Version119(rss)) {
      // replace full vertical binning
      if ( (rss.subsample & 0x00ff) == 0x00ff ) {
        // For example 0x02ff (2×FVB) becomes 0x0220, vertical binning of 32.
        rss.subsample = (rss.subsample & 0xFF00) | 0x0020;
      }
    }

    // The v1 isKingfisher models get full-frame AOI, 0x0101, cooler off, readout mode 0 and the 20
    // clock tag, and ITR is mapped to FFR.
    if (isKingfisher674v1 || isKingfisher694v1) {
      rss.subsample = 0x01<<8 | 0x01;
      rss.aoiLeft = 0;
      rss.aoiTop = 0;
      rss.aoiWidth = rss.MAXWIDTH;
      rss.aoiHeight = rss.MAXHEIGHT;
      rss.tecState = 0;
      rss.readoutMode = 0;
      rss.pixelClk = 20;
      if (rss.videoMode==IntX.CC(105, 99)) rss.videoMode=IntX.CC(102, 99);
    }

    if( isOsprey || isCygnet2k || isKingfisher || isEagle || isCygnet4k || isHobby || isToucan ){
      // wmult is lcm(MINWIDTH, 2) when unsubsampled and MINWIDTH otherwise. Width is clamped to
      // [wmult, MAXWIDTH], height to [MINHEIGHT, MAXHEIGHT], and left and top so that the minimum
      // size still fits.
      int wmult = IntX.lcm(rss.MINWIDTH,   (rss.subsample==0x101) ?2 :1);
      int hmult = rss.MINHEIGHT;
      rss.aoiWidth  = Math.min (rss.MAXWIDTH,   Math.max(wmult, rss.aoiWidth) );
      rss.aoiHeight = Math.min (rss.MAXHEIGHT,  Math.max(hmult, rss.aoiHeight) );
      rss.aoiLeft   = Math.min (rss.MAXWIDTH  - rss.MINWIDTH,  Math.max( 0, rss.aoiLeft ) );
      rss.aoiTop    = Math.min (rss.MAXHEIGHT - rss.MINHEIGHT, Math.max( 0, rss.aoiTop  ) );
      // modb is the vertical factor. The value 0xff means full vertical binning, where the height
      // itself becomes the factor, so the divide below leaves it unchanged. moda is the horizontal
      // factor, raised to 2 for unsubsampled isOsprey, Cygnet and isKingfisher as in
      // setMuiConstraints.
      int modb = Math.max(1, (rss.subsample & 0x00ff) >>0);
      if (modb==255)  modb = rss.aoiHeight;
      int moda = Math.max(1, (rss.subsample & 0xff00) >>8);
      if((isOsprey || isCygnet2k || isKingfisher || isCygnet4k) && rss.subsample==0x101) moda = 2;
      // Each pass rounds down to the MOD multiples, then to the binning factors, then clamps. With
      // MAXHEIGHT 1024, MODHEIGHT 1 and no binning, top 900 with height 200 gets height cut to 124
      // when cause is ni_aoiTop; when cause is ni_aoiHeight, top moves to 824 instead.
      for (int ii=0; ii<2; ++ii) {  // run twice to latch values in            
        rss.aoiWidth  = rss.MODWIDTH *(rss.aoiWidth /rss.MODWIDTH );  // operating multiple
        rss.aoiHeight = rss.MODHEIGHT*(rss.aoiHeight/rss.MODHEIGHT);
        rss.aoiLeft   = rss.MODWIDTH *(rss.aoiLeft  /rss.MODWIDTH );
        rss.aoiTop    = rss.MODHEIGHT*(rss.aoiTop   /rss.MODHEIGHT);
        ////
        rss.aoiWidth  = moda*(rss.aoiWidth /moda);    //bidirectional subsampling reduction
        rss.aoiHeight = modb*(rss.aoiHeight/modb);
        ////clamps
        rss.aoiWidth  = Math.min (rss.MAXWIDTH,   Math.max( rss.aoiWidth, moda) );
        rss.aoiHeight = Math.min (rss.MAXHEIGHT,  Math.max( rss.aoiHeight,modb) );
        /////priority for height:
        if( (cause==ni_aoiTop     ||  ii>0)   &&   rss.aoiTop   +rss.aoiHeight > rss.MAXHEIGHT )   rss.aoiHeight=rss.MAXHEIGHT-rss.aoiTop;
        if( (cause==ni_aoiHeight  ||  ii>0)   &&   rss.aoiTop   +rss.aoiHeight > rss.MAXHEIGHT )   rss.aoiTop   =rss.MAXHEIGHT-rss.aoiHeight;
        if( (cause==ni_aoiLeft   ||  ii>0)   &&   rss.aoiLeft  +rss.aoiWidth  > rss.MAXWIDTH  )   rss.aoiWidth =rss.MAXWIDTH -rss.aoiLeft;
        if( (cause==ni_aoiWidth  ||  ii>0)   &&   rss.aoiLeft  +rss.aoiWidth  > rss.MAXWIDTH  )   rss.aoiLeft  =rss.MAXWIDTH -rss.aoiWidth;            
      }
    }
    //////////
    if( (isOsprey || isCygnet2k || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby) && rss.videoMode!=IntX.CC(120, 115) ){
        // Applies only in Live - FFR, IntX.CC(102, 99): exposure must fit within frameperiod minus
        // FOT. On isCygnet2k (FOT 0.0689) with a 10 ms frame period, typing exposure 12 raises the
        // frame period to 12.0689; any other cause cuts exposure to 9.9311.
        if( rss.videoMode==IntX.CC(102, 99)  &&  rss.exposure > rss.frameperiod-FOT ){
          if(cause==ni_exposure) rss.frameperiod = rss.exposure+FOT;      
          else                   rss.exposure    = rss.frameperiod-FOT;
        }
    }
    // isKestrel applies the same rule in both Live modes with the current mode's FOT, then caps EM
    // gain and AGC level to agcMax.
    if( isKestrel ) {
      if( (rss.videoMode==IntX.CC(116, 99) || rss.videoMode==IntX.CC(119, 99))) {
        double FOT = FOT(rss);
        if ( rss.exposure > rss.frameperiod-FOT ) {
          if(cause==ni_exposure) rss.frameperiod = rss.exposure+FOT;      
          else                   rss.exposure    = rss.frameperiod-FOT;
        }        
      }
      rss.emgain = Math.min( rss.emgain, rss.agcMax );
      rss.axcLevel = Math.min( rss.axcLevel, rss.agcMax );
      // Editing peak to 70 sets mean to 30; any other cause recomputes peak from mean.
      if( cause == ni_autoPeak ) {
        rss.autoAve = 100 - rss.autoPeak;
      } else {
        rss.autoPeak = 100 - rss.autoAve;
      }
      // With the default divider and a non-external mode, agcRate is frames per second divided by
      // 20, at least 1. A 10 ms period gives 100 fps and a rate of 5; a 200 ms period gives 0.25,
      // which is raised to 1.
      if( rss.agcRateUse == 0 ) {
        if( rss.videoMode != IntX.CC(120, 115) ) {
          rss.agcRate = Math.max( 1, IntX.round(1000/rss.frameperiod/20) );
        }
      }
    }

    super.setStateConstraints(cause, rss);
  }


  /**
   * For isKestrel, returns the mode's overhead in ms: 0.1563 for Live - ITR and 0.01295 for Live -
   * IWR. Every other case, including isKestrel in external trigger, gets the FOT field.
   */
  protected double FOT(RaptorOspreyState rss) {
    if( isKestrel ) {
      if( rss.videoMode == IntX.CC(116, 99) ) {
        return 0.15630000000000002;
      } else if( rss.videoMode == IntX.CC(119, 99) ) {
        return 0.01295;
      }
    }
    return FOT;
  }


  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  //// FRAME PERIOD CONSTRAINT /////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////////////
  double infoMinFramePeriod(CameraState cs){
    // For isOsprey/Cygnet the minimum is FOT plus (27989 + 1028 per row) ticks, in ms, using
    // height from the control's state field. 1000 rows at 80 MHz give (27989+1028000)*1000/80e6 ≈
    // 13.20 ms. The isKingfisher v2 flags give 1/(CLK*1e3), and every other model 0.
    RaptorOspreyState rss = (RaptorOspreyState)state;
    if(isOsprey || isCygnet2k || isCygnet4k){
      return FOT + ( (27989 + rss.aoiHeight*1028 )   *1000)/CLK;
    }
    if(isKingfisher674v2 || isKingfisher694v2){
      return 1.0/(CLK*1e3);
    }
    else return 0;
  }

  /**
   * Tests an FPGA version below 1.5 on a 674 or below 1.1 on a 694 using IntX.compareInts.
   * isKingfisherVersion2 uses the same thresholds with >= 0, so for one isKingfisher model exactly
   * one of the two is true, and both are false for other models.
   */
  boolean isKingfisherVersion1(CameraState cs){
    RaptorOspreyState rss = (RaptorOspreyState)state;
    if(isKingfisher674){
      int vers0[] = {1,5};
      if(IntX.compareInts(rss.fpgaVersions, vers0) < 0){
        return true;
      }
    }
    if(isKingfisher694){
      int vers0[] = {1,1};
      if(IntX.compareInts(rss.fpgaVersions, vers0) < 0){
        return true;
      }
    }
    return false;
  }


  boolean isKingfisherVersion2(CameraState cs){
    RaptorOspreyState rss = (RaptorOspreyState)state;
    if(isKingfisher674){
      int vers0[] = {1,5};
      if(IntX.compareInts(rss.fpgaVersions, vers0) >= 0){
        return true;
      }
    }
    if(isKingfisher694){
      int vers0[] = {1,1};
      if(IntX.compareInts(rss.fpgaVersions, vers0) >= 0){
        return true;
      }
    }
    return false;
  }

  /**
   * True only for isOsprey when IntX.compareInts(vers0, fpgaVersions) is non-negative, with the
   * 1.2 threshold first. It gates fan control in setMuiDisable and setting fanControl to 1 in
   * camDownloadID.
   */
  boolean isOspreyVersion12(CameraState cs){
    RaptorOspreyState rss = (RaptorOspreyState)state;
    int vers0[] = {1, 2};
    if (isOsprey && IntX.compareInts(vers0, rss.fpgaVersions) >= 0) return true;
    return false;
  }

  /**
   * Same shape with threshold 1.19 for isEagle4240. It decides whether FVB is sent as 0x80 and
   * whether bit 0x40 of register 0 carries the fan.
   */
  boolean isEagle4240Version119(CameraState cs) {
    RaptorOspreyState rss = (RaptorOspreyState) state;
    int vers0[] = {1,19};
    if (isEagle4240 && IntX.compareInts(vers0, rss.fpgaVersions) >= 0) return true;
    return false;
  }

  /////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////
  ///////////////THERMAL MONITOR THREAD////////////////////
  /////////////////////////////////////////////////////////
  @Override
  public void run(){
    // The loop runs at low priority and sleeps first, so the first poll comes ten seconds after
    // start. An interrupt during the sleep ends the thread, which is how runStop wakes it.
    Thread.currentThread().setPriority(2);
    while(thrdflag==false){
      try{Thread.sleep( 10000L );} catch(InterruptedException ie){  return;  }
      if(thrdflag)break;
      RaptorOspreyState rst = (RaptorOspreyState)state;
      // Skips while auto status is 0 or the port is closed. Any of bits 0-1 reads the sensor
      // temperature and bit 1 adds the PCB temperature, so 1 polls the sensor only, while 2 or 3
      // polls both.
      if( rst.autostatus == 0  ||  !isChannelOpen() ) continue;
      if( (rst.autostatus & 3) != 0){
        try {
          // Serial errors are dropped, so one failed poll does not end monitoring.
          updateCCDTemp(rst);
          ni_ccdTemp.updateVar(rst.ccdTemp);
          ni_ccdTemp2.updateVar(rst.ccdTemp);
        } catch (SerialControlException e) {}
      }
      if( (rst.autostatus & 2) != 0){
        try {
          updatePCBTemp(rst);
          ni_pcbTemp.updateVar(rst.pcbTemp);
        } catch (SerialControlException e) {}
      }
    }//while ! thrdflag
  }


  /**
   * Synchronized so that two calls cannot both see thrd null. The thread is a daemon, so it does
   * not keep the JVM running.
   */
  private synchronized void runStart(){
      if( allowOspreyAutoStatus && thrd==null ){
        thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix+"-RaptorOspreyControl");
        thrd.setDaemon(true);
        thrd.start();
      }
  }
  /**
   * Does nothing when called from the monitor thread itself, which could not join itself.
   * Otherwise it sets the flag, interrupts, waits for the thread to end and clears thrd.
   */
  private void runStop(){
   Thread temp = thrd;
   if( temp!=null && temp!=Thread.currentThread() ){
    try{  thrdflag=true;  temp.interrupt();  temp.join();  }
    catch(InterruptedException ie){       }
    thrd=null;
   }
  }
  /**
   * Stops the monitor thread before super.dispose runs.
   */
  @Override
  public void dispose(){ 
    runStop();
    super.dispose();
  }

  @Override
  protected void finalize() throws Throwable {
    runStop();
    super.finalize();
  }


  ////////////////////////////////////////////////////////////////////////////////////
  //////////////// INITIALIZE ////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////
  @Override
  protected void camInit(OutputStream os, boolean power) throws SerialControlException {
    // Sends the reset frame ('O' with 0x12, plus 0x40 when chksum is on) and ignores a failed
    // reply, waits 100 ms, then starts the monitor if the port is open.
    RaptorOspreyState rss = (RaptorOspreyState)state;
    byte txt[];
    txt = new byte[]{'O', (byte)(0x12|(rss.chksum?0x40:0)), 'P'}; // camera reset
    try{ send1(os, txt, 0, true); } catch(SerialControlException  ce){ }
    rs232.sleep(100);

    if( isChannelOpen() ) runStart();
  }



  @Override
  protected int camCommand(OutputStream os, CameraState cs, int cmnd) throws SerialControlException {
    // cmnd is the button index. The results 0, 100 and 117 go back to the caller. The v1
    // isKingfisher models use the older 234/236 registers and end with sendMicroOff.
    RaptorOspreyState rss = (RaptorOspreyState)cs;
    final int mstimeout=5000;
    if(cmnd==0) {
      if (isOsprey || isCygnet2k || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby || isToucan ) {
        // Abort rewrites mode register 0xd4 (212) with the camUploadState value plus bit 0x08: ITR
        // 0x04 becomes 0x0c, FFR 0x06 becomes 0x0e, external gets 0x40|polarity|0x08, and button
        // 0x00 becomes 0x08.
        if (rss.videoMode==IntX.CC(105, 99))  send(os, 212, (byte) 0x0c );
        if (rss.videoMode==IntX.CC(102, 99))  send(os, 212, (byte) 0x0e );
        if (rss.videoMode==IntX.CC(120, 115)) send(os, 212, (byte) (0x40|rss.trigPolarity|0x08) );
        if (rss.videoMode==IntX.CC(98, 115))  send(os, 212, (byte) 0x08 );
        return 117;
      }
      if (isKingfisher674v1 || isKingfisher694v1) {
        send(os, 236, (byte)'U');
        sendMicroOff(os);
        }
    }
    // Reset sends a one-shot 'U' frame whose failure is ignored and waits 500 ms. It then retries
    // 'O' 0x11 for up to 5 s and sends the reset frame. The status byte from 'I','P' is polled
    // every 50 ms until bit 0x04 is set, resending reset each time, and 100 is returned.
    if( cmnd==1) {
        if(isOsprey||isCygnet2k||isKingfisher674v2||isKingfisher694v2||isEagle||isCygnet4k||isHobby||isToucan||isKestrel){
          try{ send1(null, new byte[]{'U', (byte)(0x99), 'f', 0x11, 'P'}, 0, true ); }catch(SerialControlException ce){ }
          rs232.sleep(6000/12);
          long tstart=System.currentTimeMillis();
          while(true){
            try {
              send1(os, new byte[]{'O', (byte)(0x11|(rss.chksum?0x40:0)), 'P'}, 1000/2, rss.chksum);  // turn off video operation
            }catch(SerialControlException ce){  if(tstart+mstimeout>System.currentTimeMillis())continue;  else throw ce; }
            byte c = (byte)(0x12|(rss.chksum?0x40:0));
            byte t[] = new byte[]{'O', c, 'P'};
            send(os, t, rss.chksum); // camera reset
            long t0=System.currentTimeMillis();
            // The catch is inside this loop: any error before the 5 s deadline loops again, and
            // after it the -19 error or the last serial error propagates.
            while(true) try {  // main looper
                byte q[] = new byte[]{'I','P'};
                byte rds[]=query1( q, 1, 100, rss.chksum );
                if( (rds[0]&0x04)!=0x00 ) return 100;    // exit here after successful reading
                rs232.sleep(50);
                if(System.currentTimeMillis() > t0+mstimeout) throw new SerialControlException(-19, errorMessage(SerialControlException.mesgNotBootStatus, q));
                send(os, t, rss.chksum); // camera reset
              }catch(SerialControlException ce){ if(t0+mstimeout>System.currentTimeMillis())continue;  else throw ce; }
            }
        }
        // The v1 isKingfisher reset transmits a raw 'U','P' with no reply awaited, waits 5 s,
        // sends the reset frame without the checksum bit, then sends micro off.
        if (isKingfisher674v1 || isKingfisher694v1) {
          rs232.xmt(new byte[]{'U','P'});
          rs232.sleep(5000);
          send(os, new byte[]{'O', (byte)0x12, 'P'}, rss.chksum); 
          sendMicroOff(os);
          return 100;
        }
      }
      // Single exposure writes 0x01 to mode register 0xd4 on most models; the v1 isKingfisher
      // models use 234.
      if( cmnd==2 ) {
        if (isOsprey  || isCygnet2k || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby || isToucan) {
          send(os, 212, (byte) 0x01 );  // single exposure mode
          return 0;
        }
        if (isKingfisher674v1 || isKingfisher694v1) {
          send(os, 234, (byte) 0x01 );
          sendMicroOff(os);
          return 0;
        }
      }
      // Rebuilds register 0 from fpgaCtrl with the current cooler and preamp bits, sets bit 0x02,
      // writes it and re-reads tempTrip. state.fpgaCtrl itself is left unchanged.
      if(cmnd==3){
        if((isEagle || isToucan)){
          int fpgaCtrl= rss.fpgaCtrl;
          if(rss.tecState==0)
            fpgaCtrl &= ~0x01;
          else
            fpgaCtrl |= 0x01;
          if(rss.preampGain==1)
            fpgaCtrl &= ~0x80;
          else
            fpgaCtrl |= 0x80;
          fpgaCtrl |= 0x02;
          send(os, 0, (byte)fpgaCtrl );
          updateTempTrig(rss);
        }
      }
      // Reads EM gain registers 3 (high) and 4 (low) into state; 0x01 and 0x2c give 300.
      if(cmnd==5){
        rss.emgain = ( (query(3)&0xff) << 8 ) | (query(4)&0xff);
        return 0;
      }
      // camDownloadID issues this on isEagle before reading versions. It sends 'O' 0x10, then runs
      // the same reset and boot-bit polling as cmnd 1, breaking out once bit 0x04 is seen.
      if( cmnd==4 ) {
        if (isOsprey || isCygnet2k || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby || isToucan || isKestrel) {
          send( os, new byte[]{'O', (byte)(0x10|(rss.chksum?0x40:0)), 'P'}, rss.chksum);
          byte c = (byte)(0x12|(rss.chksum?0x40:0));
          byte t[] = new byte[]{'O', c, 'P'};
          send( os, t, rss.chksum); // camera reset
          long t0=System.currentTimeMillis();
          while(true){try {  // main looper
            byte q[] = new byte[]{'I', 'P'};
            byte rds[]=query1(q, 1, 100, rss.chksum );
            if( (rds[0]&0x04)!=0x00 ) break;    // exit here after successful reading
            rs232.sleep(50);
            if( System.currentTimeMillis() > t0+mstimeout ) throw new SerialControlException(-19, errorMessage(SerialControlException.mesgNotBootStatus, q));
            send( os, t, rss.chksum); // camera reset
          }catch(SerialControlException ce){ if(t0+mstimeout>System.currentTimeMillis())continue; else throw ce; }}
        }
        return 100;
      }
    return 0;
  }


  @Override
  protected void camStatus(OutputStream os, CameraState cs, int item) throws SerialControlException {
      // Items 0 and 1 both refresh the sensor, PCB and sink temperatures and the trip flag;
      // isKingfisher then gets the micro-off frame.
      RaptorOspreyState rst = (RaptorOspreyState)cs;
      if(  item == 0  ||  item == 1  ){
      updateCCDTemp(rst);
      updatePCBTemp(rst);
      updateSinkTemp(rst);
      updateTempTrig(rst);

      if (isKingfisher) sendMicroOff(os);
      }

     super.camStatus(os, rst, item);
  }

  /**
   * The temperature updates catch SerialControlException and keep the old value, so run, camStatus
   * and camDownloadID carry on.
   */
  private void updateCCDTemp(RaptorOspreyState rst) throws SerialControlException {
    try {
      if( isOsprey || isKingfisher || isEagle || isCygnet4k || isHobby   || isToucan ) {
        int codestd = (query(110) & 0xff) * 0x100 + (query(111) & 0xff);
        // The code is the 16-bit value from registers 110 and 111, passed to MathX.interpolateXtoY
        // with the ADC calibration readings paired with 0.0 and 40.0 °C.
        rst.ccdTemp = MathX.interpolateXtoY( codestd, rst.adcCal0, rst.adcCal40, 0.0, 40.0  );
      }
      // isCygnet2k reads through the indirect pair: index 0x7e or 0x7f goes to 0xf3 and 0 to 0xf4,
      // and the result is read from 0x73. The 16-bit count is stored without conversion.
      if( isCygnet2k ) {
        send(null, 0xf3, (byte)0x7e);
        send(null, 0xf4, (byte)0x0);
        int l0x7e = (query(0x73) & 0xff);
        send(null, 0xf3, (byte)0x7f);
        send(null, 0xf4, (byte)0x0);
        int l0x7f = (query(0x73) & 0xff);
        rst.ccdTemp =        l0x7e + (l0x7f*0x100);
      }
      if (isKestrel) {
        int codestd = (query(110) & 0xff) * 0x100 + (query(111) & 0xff);
        // isKestrel converts the same 16-bit code logarithmically: 1000 gives
        // -21.89·ln(1000)+114.2 ≈ -37.0 °C.
        rst.ccdTemp = -21.89*Math.log( codestd )+114.2;
      }
    } catch (SerialControlException e) {
    }
  }
  private void updatePCBTemp(RaptorOspreyState rst) throws SerialControlException {
    try {
      if (isKestrel) {
        // The isKestrel PCB reading is a 12-bit two's-complement count in sixteenths of a degree:
        // 0x190 (400) is 25.0, and 0xff0 (4080) is (4080-4096)/16 = -1.0.
        int codestd = (query(0x72) & 0x0f) * 0x100 + (query(0x73) & 0xff);
        if(codestd < 2*1024) rst.pcbTemp = codestd/16.0;
        else rst.pcbTemp = (codestd - 4096)/16.0;
      }
      // Other models read registers 112/113 masked to 12 bits and divide by 16 with no sign
      // handling, so 0x190 is also 25.0.
      if (!isKestrel) rst.pcbTemp = ((query(112) & 0x0f) * 0x100 + (query(113) & 0xff)) / 16.0;
    } catch (SerialControlException e) {}
  }
  private void updateSinkTemp(RaptorOspreyState rst) throws SerialControlException {
    try {
      if (isKestrel) {
        // The isKestrel sink reading is a 9-bit two's-complement count in half degrees: 50 gives
        // 25.0, and 502 gives (502-512)/2 = -5.0.
        int codestd = (query(0x75) & 0x1) * 0x100 + (query(0x76) & 0xff);
        if(codestd < 2*128) rst.sinkTemp = codestd/2.0;
        else rst.sinkTemp = (codestd - 2*256)/2.0;
      }
    } catch (SerialControlException e) {}
  }


  /**
   * isEagle and isToucan take bit 0x02 of register 0 and isKestrel bit 0x10; other models keep
   * tempTrip. Errors here propagate, unlike in the temperature reads.
   */
  private void updateTempTrig(RaptorOspreyState rst) throws SerialControlException {
    if (isEagle || isToucan) rst.tempTrip = (query(0) & 0x02) != 0 ?1 :0;
    if (isKestrel) rst.tempTrip = (query(0x0) & 0x10) != 0 ?1: 0;

  }


  ///////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////
  //// INFO ////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  protected void camDownloadID(CameraState cs) throws SerialControlException {
    // Clears the version, serial and temperature fields first, so a failed read leaves them blank
    // or zero. The isKingfisher sub-version flags are reset here and recomputed right after the
    // FPGA read, before any step that tests them.
    RaptorOspreyState rss = (RaptorOspreyState) cs;
    byte  data[], txt[];
    rss.serial        = "";
    rss.build         = "";
    rss.microVersion  = "";
    rss.fpgaVersion   = "";
    rss.fpgaVersions[0] = 0;
    rss.fpgaVersions[1] = 0;
    rss.pcbTemp       = 0.0;
    rss.ccdTemp       = 0.0;
    rss.sinkTemp      = 0.0;

    isKingfisher674v2 = false;
    isKingfisher674v1= false;
    isKingfisher694v2 = false;
    isKingfisher694v1= false;

    try{
      // On isEagle a full reset (cmnd 4) comes first; eagleVip is then built from DAC registers
      // 0x09 (high) and 0x0a (low).
      if(isEagle){
        camCommand(null, rss, 4);
        eagleVip = (((int)querydac(0x09)&0xff)<<8) | ( querydac(0x0a)&0xff);
      }
      // Each block gets state.retries extra attempts. The micro and FPGA blocks rethrow once the
      // retries are used up.
      for(int retries = rss.retries;;){
        try{
          data = query1(new byte[]{'V','P'}, 2, rss.chksum ); // Read Micro Version Number
          break;
        }catch(SerialControlException  ce){
          if (retries>0) {retries--; continue;}
          throw ce;
        }
      }
      // The two reply bytes become text; bytes 2 and 5 give "V2.5".
      rss.microVersion = "V" + Integer.toString(data[0]&0xff) + "." + Integer.toString(data[1]&0xff);
      boolean cks = rss.chksum;
      for(int retries = rss.retries;;){
        try{
          int fpgaMajor = (query(126)&0xff);
          int fpgaMinor = (query(127)&0xff);
          rss.fpgaVersion   = "V" + Integer.toString(fpgaMajor) + "." + Integer.toString(fpgaMinor);
          rss.fpgaVersions[0] = fpgaMajor;
          rss.fpgaVersions[1] = fpgaMinor;
          if (isKingfisher674) {
            isKingfisher674v2 = isKingfisherVersion2(rss);
            isKingfisher674v1 = isKingfisherVersion1(rss);
          }
          if (isKingfisher694) {
            isKingfisher694v2 = isKingfisherVersion2(rss);
            isKingfisher694v1 = isKingfisherVersion1(rss);
          }
          break;
        }catch(SerialControlException  ce){
          if (retries>0) {retries--; continue;}
          throw ce;
        }
      }
      // The serial and build blocks bracket their 'S' frames with 'O' 0x13 and, in finally, 'O'
      // 0x12, so the exit frame follows every attempt. When retries run out, the catch falls
      // through to break without rethrowing and the field keeps its cleared value. An error from
      // the exit frame itself propagates.
      for(int retries = rss.retries;;){
        try{
          txt = new byte[]{'O', (byte)(0x13|(cks?0x40:0)), 'P'};
          query1(txt, 0, cks);
          txt = new byte[]{'S', (byte)0xAE, 0x05,  0x01, 0x00, 0x00, 0x02, 0x00, 'P'};
          query1(txt, 0, cks);
          txt = new byte[]{'S', (byte)0xAF, 0x02, 'P'};   //Serial number
          data = query1(txt, 2, cks);
          // The serial number is little-endian: bytes 0x39 and 0x30 give 0x3039 = 12345.
          rss.serial= Integer.toString((data[0]&0xff)+(data[1]&0xff)*256);
        }catch(SerialControlException  ce){
          if (retries>0) {retries--; continue;}
           } finally {
            query1(new byte[]{'O', (byte)(0x12|(cks?0x40:0)), 'P'}, 0, cks);
          }
        break;
      }
      for(int retries = rss.retries;;){
        try{
          txt = new byte[]{'O', (byte)(0x13|(cks?0x40:0)), 'P'};
          query1(txt, 0, cks);
          txt = new byte[]{'S', (byte)0xAE, 0x05,  0x01, 0x00, 0x00, 0x02, 0x00, 'P'};
          query1(txt, 0, cks);
          txt = new byte[]{'S', (byte)0xAF, 0x12, 'P'};  //Build
          // This 18-byte read repeats the serial in bytes 0-1. Bytes 2-4 are each padded to two
          // digits (5 becomes "05") and joined with '/', and bytes 5-9 are added as five
          // characters in the default charset.
          data = query1(txt, 18, cks);
          rss.serial= Integer.toString((data[0]&0xff)+(data[1]&0xff)*256);
          rss.build =   StringX.padLeft(Integer.toString(data[2]&0xff),2,'0')+"/"
                     + StringX.padLeft(Integer.toString(data[3]&0xff),2,'0')+"/"
                     + StringX.padLeft(Integer.toString(data[4]&0xff),2,'0')+" "
                     + new String(data, 5, 5);
          // The calibration pairs are little-endian: bytes 10-11 adcCal0, 12-13 adcCal40, 14-15
          // dacCal0, 16-17 dacCal40. data[10]=0x34 with data[11]=0x12 gives 4660. Non-isKestrel
          // temperature and setpoint conversions use these points.
          rss.adcCal0 = (data[11]&0xff)*256 + (data[10]&0xff);
          rss.adcCal40= (data[13]&0xff)*256 + (data[12]&0xff);
          rss.dacCal0 = (data[15]&0xff)*256 + (data[14]&0xff);
          rss.dacCal40= (data[17]&0xff)*256 + (data[16]&0xff);
        }catch(SerialControlException  ce){
          if (retries>0) {retries--; continue;}
        } finally{
          query1(new byte[]{'O', (byte)(0x12|(cks?0x40:0)), 'P'}, 0, cks);
        }
        break;
      }
      
      if (isOsprey || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby || isToucan || isKestrel) {
        // fpgaCtrl is the base value for later writes of register 0 in camUploadState and
        // camCommand(3).
        rss.fpgaCtrl = query(0);
      }
      // agcMax is a 16-bit value from 0x39/0x3a that later caps EM gain and AGC level.
      if (isKestrel) rss.agcMax = (query(0x39) & 0xff) * 0x100 + (query(0x3a) & 0xff);
      updateCCDTemp(rss);
      updatePCBTemp(rss);
      updateSinkTemp(rss);
      updateTempTrig(rss);
      if (isKingfisher) sendMicroOff(null);
      // isOsprey with an FPGA ranked below 1.8 by compareInts starts with the cooler off. When
      // isOspreyVersion12 fails, fanControl is set to 1, the value kept while setMuiDisable leaves
      // the list inactive.
      if(isOsprey){
          int vers0[] = {1,8};
          if(IntX.compareInts(rss.fpgaVersions, vers0)<0) {
            rss.tecState = 0;
        }
        if (!isOspreyVersion12(rss)) {
          rss.fanControl = 1;
        }
      }
      // isEagle, isHobby and isToucan always leave identification with the cooler recorded as off.
      if (isEagle || isHobby || isToucan) {
          rss.tecState = 0;
        }
    }catch(SerialControlException  ce){
      throw ce;
    }
    super.camDownloadID(rss);
  }
  @Override
  protected void camInitOffline(CameraState state) {
    // Offline there is no camera to read, so the isKingfisher sub-version flags come from the
    // fpgaVersions already in state.
    RaptorOspreyState rss = (RaptorOspreyState)state;
    if (isKingfisher674) {
      isKingfisher674v2 = isKingfisherVersion2(rss);
      isKingfisher674v1 = isKingfisherVersion1(rss);
    }
    if (isKingfisher694) {
      isKingfisher694v2 = isKingfisherVersion2(rss);
      isKingfisher694v1 = isKingfisherVersion1(rss);
    }
    super.camInitOffline(rss);
  }

  /**
   * Sends 'T','P' with state's timeout and checksum setting; it does nothing on models other than
   * isKingfisher.
   */
  private void sendMicroOff(OutputStream os) throws SerialControlException {
    RaptorOspreyState st = (RaptorOspreyState)state;
    if (isKingfisher)  send1( os, new byte[]{(byte)'T','P'},   st.timeout, st.chksum);
  }


  /////////////////
  /////////////////////////////////////////////////////////////////////////
  //// UPLOAD STATE ///////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////
  @Override
  protected int camUploadState(OutputStream os, CameraState css, CameraState last) throws SerialControlException {
    // Writes only fields that differ from last; a null last writes everything. Register writes go
    // through send, which retries only on the main port (os null).
    RaptorOspreyState st = (RaptorOspreyState)css, ls = (RaptorOspreyState)last;

    // Mode register 0xd4 values are ITR 4, FFR 6, external 0x40 with polarity bit 0x80, and button
    // 0. maxframeperiod is in the test because isKestrel folds it into its mode byte.
    if( ls==null  ||  st.videoMode!=ls.videoMode || st.maxframeperiod != ls.maxframeperiod || st.trigPolarity != ls.trigPolarity) {
      if(isOsprey || isCygnet2k || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby || isToucan){
        if (st.videoMode==IntX.CC(105, 99)) {
          send(os, 212, (byte)4);
        }
        if (st.videoMode==IntX.CC(102, 99)) send(os, 212, (byte) 0x06    );
        if (st.videoMode==IntX.CC(120, 115)) send(os, 212, (byte) (0x40|st.trigPolarity)  );
        if (st.videoMode==IntX.CC(98, 115)) send(os, 212, (byte) 0   );
      }
      // The v1 isKingfisher models use 234 and 242. FFR sets 242 to 0x10; the triggered modes
      // clear 242 and set 234 to 0x02 plus polarity shifted down 5 (0x80 becomes 0x04) for
      // external, or to 0 for button. camDownloadState reverses this from 0xea and 0xf2.
      if (isKingfisher674v1 || isKingfisher694v1 ) {
        if (st.videoMode==IntX.CC(102, 99))    {send(os, 234, (byte) (0x00));
                                        send(os, 242, (byte) (0x10));
                                        }
        if (st.videoMode==IntX.CC(120, 115)) {send(os, 242, (byte) (0x00));
                                         send(os, 234, (byte) (0x02|st.trigPolarity>>5) ); }
        if (st.videoMode==IntX.CC(98, 115)) {send(os, 242, (byte) (0x00));
                                         send(os, 234, (byte) (0x00)); }
      }
      // The isKestrel mode byte for 0xfa has bit 0x01 for Live - ITR and 0x10 when maxframeperiod
      // is set in either Live mode. External sends 0, and its trigger bit lives in register 0.
      if (isKestrel) {
        int flag = 0;
        if (st.videoMode == IntX.CC(116, 99)) flag |= 0x01 | (st.maxframeperiod!=0  ?0x10 :0);
        if (st.videoMode == IntX.CC(119, 99)) flag |= 0x00 | (st.maxframeperiod!=0  ?0x10 :0);
        if (st.videoMode == IntX.CC(120, 115)) flag |= 0x00;
        send(os, 0xfa, (byte)flag );
      }
    }
    if(ls == null  ||  st.exposure != ls.exposure) {
      // Exposure in ms becomes a tick count: 10 ms at 80 MHz is 800000 = 0x0C3500, sent high byte
      // first as 0x00, 0x00, 0x0C, 0x35, 0x00 to 0xed..0xf1. isKestrel skips 0xed and sends four
      // bytes.
      long xpwc = LongX.round(  (st.exposure/1e3)*CLK  ) ;
      if (!isKestrel) send( os, 0xed, (byte)(xpwc>>32) );
      send( os, 0xee, (byte)(xpwc>>24) );
      send( os, 0xef, (byte)(xpwc>>16) );
      send( os, 0xf0, (byte)(xpwc>>8) );
      send( os, 0xf1, (byte)(xpwc>>0) );
    }
    // Same conversion for the frame period. isOsprey/Cygnet write four bytes to 0xdd..0xe0; the
    // isKingfisher v2 flags, isEagle and isHobby write five from 0xdc; isKestrel writes four to
    // 0xe9..0xec. isToucan and the v1 isKingfisher models send none.
    if(ls == null  ||  st.frameperiod != ls.frameperiod) {
      if(isOsprey||isCygnet2k||isCygnet4k) {
        long fpwc = LongX.round(  (st.frameperiod/1e3)*CLK  ) ;
        send(os, 0xdd, (byte)(fpwc>>24) );
        send(os, 0xde, (byte)(fpwc>>16) );
        send(os, 0xdf, (byte)(fpwc>>8) );
        send(os, 0xe0, (byte)(fpwc>>0) );
      }
      if(isKingfisher674v2 || isKingfisher694v2 || isEagle || isHobby){
        long fpwc = LongX.round(  (st.frameperiod/1e3)*CLK  ) ;
        send(os, 0xdc, (byte)(fpwc>>32) );
        send(os, 0xdd, (byte)(fpwc>>24) );
        send(os, 0xde, (byte)(fpwc>>16) );
        send(os, 0xdf, (byte)(fpwc>>8) );
        send(os, 0xe0, (byte)(fpwc>>0) );
      }
      if (isKestrel) {
        long fpwc = LongX.round(  (st.frameperiod/1e3)*CLK  ) ;
        send(os, 0xe9, (byte)(fpwc>>24) );
        send(os, 0xea, (byte)(fpwc>>16) );
        send(os, 0xeb, (byte)(fpwc>>8) );
        send(os, 0xec, (byte)(fpwc>>0) );
      }
    }
    // isOsprey/Cygnet write left and width directly, and top and height through the indirect pair,
    // with indices 0x84..0x81 going high then low. The other AOI models use 0xb4..0xbb. isKestrel
    // sends only 16-row blocks to 0x38, so 128 rows sends 8.
    if(ls==null  || st.aoiLeft!=ls.aoiLeft  ||  st.aoiTop!=ls.aoiTop  ||  st.aoiWidth!=ls.aoiWidth  ||  st.aoiHeight!=ls.aoiHeight ) {
      if(isOsprey || isCygnet2k || isCygnet4k) {
        send(os, 0xd9, (byte)(st.aoiLeft>>8)     );
        send(os, 0xda, (byte)(st.aoiLeft>>0)     );
        send(os, 0xd7, (byte)(st.aoiWidth>>8)    );
        send(os, 0xd8, (byte)(st.aoiWidth>>0)    );
        send(os, 0xf3, (byte)(0x84) );
        send(os, 0xf4, (byte)(st.aoiTop>>8) );
        send(os, 0xf3, (byte)(0x83) );
        send(os, 0xf4, (byte)(st.aoiTop>>0) );
        send(os, 0xf3, (byte)(0x82) );
        send(os, 0xf4, (byte)(st.aoiHeight>>8) );
        send(os, 0xf3, (byte)(0x81) );
        send(os, 0xf4, (byte)(st.aoiHeight>>0) );
      }
      if (isKingfisher674v2 || isKingfisher694v2 || isEagle || isHobby || isToucan) {
        send(os, 0xb6, (byte)(st.aoiLeft>>8)     );
        send(os, 0xb7, (byte)(st.aoiLeft>>0)     );
        send(os, 0xb4, (byte)(st.aoiWidth>>8)    );
        send(os, 0xb5, (byte)(st.aoiWidth>>0)    );
        send(os, 0xba, (byte)(st.aoiTop>>8)      );
        send(os, 0xbb, (byte)(st.aoiTop>>0)      );
        send(os, 0xb8, (byte)(st.aoiHeight>>8)   );
        send(os, 0xb9, (byte)(st.aoiHeight>>0)   );
      }
      if (isKestrel) {
        send(os, 0x38, (byte)(st.aoiHeight/16) );
      }
    }
    if((ls == null || st.gain != ls.gain) && (isOsprey || isCygnet2k || isCygnet4k))  { // Raptor
      // A gain of 2.5 gives code 1280 = 0x0500, sent as 0x05 to 0xd5 and 0x00 to 0xd6.
      int gainCode = IntX.round(st.gain*512);
      send( os, 0xd5, (byte)(gainCode>>8) );
      send( os, 0xd6, (byte)(gainCode>>0) );
    }      
    if( ls==null  ||  st.subsample!=ls.subsample ) {
      if(isOsprey || isCygnet2k || isCygnet4k) {
        // Packs MathX.ilog2e of each factor into one byte, horizontal in the high nibble.
        // camDownloadState rebuilds each factor as 1 shifted left by its nibble.
        int lovb = MathX.ilog2e( ((st.subsample&0xff)  >>0) );
        int hovb = MathX.ilog2e( ((st.subsample&0xff00)>>8) );
        send( os, 0xdb, (byte)( (hovb<<4)|(lovb<<0) ) );
      }
      // Binning models send factor minus one per axis, so 0x0204 sends 1 to 0xa1 and 3 to 0xa2. By
      // precedence the test is (!isToucan && !v119) || vertical != 255, so 0x80 goes to 0xa2 only
      // for FVB on isToucan or a version-119 42-40.
      if(isKingfisher674v2 || isKingfisher694v2 || isEagle || isHobby || isToucan){
        int verticalBinning  = (st.subsample & 0xff)>>0;
        send( os, 0xa1, (byte)(((st.subsample&0xff00)>>8)-1) ); //horizontal binning
        if (!isToucan && ! isEagle4240Version119(st) || (st.subsample&0xff) != 255) {
          send( os, 0xa2, (byte)(verticalBinning-1) ); //vertical binning
        } else {
          send( os, 0xa2, (byte)(0x80) ); 
        }
      }
    }
    // isKestrel rebuilds register 0 from fpgaCtrl whenever cooler, polarity, AGC, mode or fan
    // changes. The bits are 0x01 cooler, 0x40 fan, 0x80 external trigger, 0x20 set for falling
    // edge (trigPolarity 0), and 0x02 AGC.
    if (isKestrel) {
      if (ls == null || st.tecState != ls.tecState || st.trigPolarity != ls.trigPolarity || st.agc != ls.agc
      || st.videoMode != ls.videoMode || st.fanControl != ls.fanControl) {
        int ctl = st.fpgaCtrl;
	  if (st.tecState == 0) ctl &= ~0x01; else ctl |= 0x01;
	  if (st.fanControl == 0) ctl &= ~0x40; else ctl |= 0x40;
	  if (st.videoMode == IntX.CC(120, 115)) ctl |= 0x80; else ctl &= ~0x80;
        if (st.trigPolarity == 0x00) ctl |= 0x20; else ctl &= ~0x20;
        if (st.agc != 0) ctl |= 0x02; else ctl &= ~0x02;
        send(os, 0x00, (byte)ctl );
      }
      // On the main port, switching AGC off first reads the EM gain the camera last used into st.
      // The manual EM gain write further down then sends that value.
      if (os==null && ls != null) {
        if (st.agc==0 && ls.agc!=0)   st.emgain = ( (query(3)&0xff) << 8 ) | (query(4)&0xff);
      }
      if (ls == null || st.tecState != ls.tecState || st.tecSetpoint != ls.tecSetpoint) {
        // The setpoint code comes from setpoint1, high byte to 0x19 and low to 0x1a; -20 °C gives
        // 3176.
        int codedac = setpoint1(st.tecSetpoint);
        send(os, 0x19, (byte)(codedac>>8) );
        send(os, 0x1a, (byte)(codedac>>0) );
      }
      if (ls == null || st.preampGain != ls.preampGain) {
        send(os, 0xdc, (byte)(st.preampGain) );
      }
    } else {
      // isOsprey, the isKingfisher v2 flags and isCygnet4k change st.fpgaCtrl itself (0x01 cooler,
      // 0x80 fan). isEagle and isToucan work on a copy in which 0x80 set means low preamp gain
      // and, on a version-119 42-40 or V47-10, bit 0x40 set means fan off.
      if (ls == null || st.tecState != ls.tecState || st.tecSetpoint != ls.tecSetpoint || st.preampGain != ls.preampGain || st.fanControl != ls.fanControl) {
        if ( (isOsprey) || isKingfisher674v2 || isKingfisher694v2 || isCygnet4k){
          if(st.tecState==0)  st.fpgaCtrl &= ~0x01;  else st.fpgaCtrl |= 0x01;
          if(st.fanControl==0)  st.fpgaCtrl &= ~0x80;  else st.fpgaCtrl |= 0x80;
          send( os, 0, (byte)st.fpgaCtrl );
        }
        if(isEagle || isToucan) {
          int fpgaCtrl = st.fpgaCtrl;
          if(st.tecState==0) fpgaCtrl &= ~0x01; else fpgaCtrl |= 0x01;
          if(st.preampGain==1) fpgaCtrl &= ~0x80; else fpgaCtrl |= 0x80;
          if (isEagle4240Version119(st) || isEagleV4710) {
            if(st.fanControl==1) fpgaCtrl &= ~0x40; else fpgaCtrl |= 0x40;
          }
          send( os, 0, (byte)fpgaCtrl );
          // The setpoint becomes a DAC code through MathX.interpolateYtoX over the DAC calibration
          // points for 0 and 40 °C. The bald 42-40 uses registers 0x0d/0x0e; other isEagle and
          // isToucan models use 0x03/0x04.
          int codedac = IntX.round(MathX.interpolateYtoX(st.tecSetpoint, st.dacCal0, st.dacCal40, 0.0, 40.0));
          if (isEagle4240Bald) {
            send( os, 0xd,                      (byte)(codedac>>8) );
            send( os, 0xe,                      (byte)(codedac>>0) );
          }
          else {
            send( os, 0x3,                      (byte)(codedac>>8) );
            send( os, 0x4,                      (byte)(codedac>>0) );
          }
       // With high preamp gain, the eagleVip value read at identification is restored to
       // 0x09/0x0a, skipped while it is still -1. Otherwise the fixed value 0x04b0 is written.
       if (isEagle) {
           if (st.preampGain == 1) {
	       if (eagleVip >= 0) {
               send( os, 0x9,                      (byte)(eagleVip>>8) );
               send( os, 0xa,                      (byte)(eagleVip >> 0) );
             }
           }
	   else {
             send( os, 0x9,                      (byte)(0x04b0>>8) );
             send( os, 0xa,                      (byte)(0x04b0 >> 0) );
	     }
       }
      }
      // isHobby writes the cooler bit and setpoint whenever the combined test above holds, using
      // the same DAC mapping.
      if (isHobby) {
          int fpgaCtrl = st.fpgaCtrl;
          if(st.tecState==0) fpgaCtrl &= ~0x01; else fpgaCtrl |= 0x01;
          send( os, 0, (byte)fpgaCtrl );
          int codedac = IntX.round(MathX.interpolateYtoX(st.tecSetpoint, st.dacCal0, st.dacCal40, 0.0, 40.0));
          send( os, 0x3, (byte)(codedac>>8) );
          send( os, 0x4, (byte)(codedac>>0) );
        }
      }
    }
    // HDR writes 'r' (0x72) or '`' to 0xf7; camDownloadState tests for 0x72.
    if((ls == null || st.hdr != ls.hdr) && (isOsprey || isCygnet2k || isCygnet4k)) {
      send( os, 0xf7, (byte)(st.hdr==1?'r':'`') );
    }

    // Readout mode goes to 0xf7 on the isKingfisher v2 flags, isEagle and isHobby (the register
    // HDR uses on isOsprey), and to 0xfd on isKestrel.
    if((ls == null || st.readoutMode != ls.readoutMode)) {
      if(isKingfisher674v2 || isKingfisher694v2 || isEagle || isHobby) {
        send( os, 0xf7, (byte)(st.readoutMode) );
      }
      if (isKestrel) {
        send(os, 0xfd, (byte)(st.readoutMode) );
      }
    }
    // Each clock tag maps to one fixed pair for 0xa3/0xa4, and an unlisted tag writes nothing.
    // camDownloadState matches the same pairs.
    if((ls == null || st.pixelClk != ls.pixelClk)) {
      if(isKingfisher674v2 || isKingfisher694v2){
        switch(st.pixelClk) {
          case 20:
            send( os, 0xa3, (byte)(0x01) ); // 20 MHz
            send( os, 0xa4, (byte)(0x01) );
            break;
          case 5:
            send( os, 0xa3, (byte)(0x04) ); // 5 MHz
            send( os, 0xa4, (byte)(0x02) );
            break;
          case 1:
            send( os, 0xa3, (byte)(0x12) ); // 1 MHz
            send( os, 0xa4, (byte)(0x10) );
            break;
        }
      }
      if(isEagle) {
        switch(st.pixelClk) {
          case 2000:
            send( os, 0xA3, (byte)(0x02)); // 2 MHz
            send( os, 0xA4, (byte)(0x02));
            break;
          case 75:
            send( os, 0xA3, (byte)(0x43)); // 75 kHz
            send( os, 0xA4, (byte)(0x80));
            break;
        }
      }
    }

    // Shutter characters map to 0, 1 and 2 for 0xA5; any other character sends 0.
    if ((ls == null || st.shutterMode != ls.shutterMode) && isEagle) {
      int mode = 0;
      switch(st.shutterMode) {
        case 'c':
          mode = 0;
          break;
        case 'o':
          mode = 1;
          break;
        case 'e':
          mode = 2;
          break;
      }
      send( os, 0xA5, (byte) mode );
    }
    if ((ls == null || st.shutterCloseDelay != ls.shutterCloseDelay || st.shutterOpenDelay != ls.shutterOpenDelay) && (isEagle || isToucan)) {
      // Delays are counts of 1.6384 ms: 10 ms gives 6.1, rounded to 6, which reads back as 9.8304
      // ms. Close goes to 0xA7 and open to 0xA6; isToucan writes them too, though only isEagle
      // places the widgets.
      int delay = IntX.round( st.shutterCloseDelay/1.6384 );
      int delay2 = IntX.round( st.shutterOpenDelay/1.6384 );
      send( os, 0xA7, (byte)(delay) );
      send( os, 0xA6, (byte)(delay2) );
    }
    // isHobby EM gain goes to 0x0f/0x10, high byte first.
    if ((ls == null || st.emgain != ls.emgain) && isHobby) {
      send( os, 0xf, (byte)(st.emgain>>8) );
      send( os, 0x10, (byte)(st.emgain>>0) );
    }

    // isKestrel writes manual EM gain to 0x03/0x04 only while AGC is off, including on the switch
    // from on to off.
    if ((ls == null || st.emgain != ls.emgain || st.agc != ls.agc) && isKestrel && st.agc == 0) {
      send( os, 0x3, (byte)(st.emgain>>8) );
      send( os, 0x4, (byte)(st.emgain>>0) );
    }
    // Any AGC tuning change resends all five values; speed goes in the high nibble of 0x37.
    if ((ls == null || st.agcRate != ls.agcRate || st.agcSpeed != ls.agcSpeed || st.axcLevel != ls.axcLevel || st.autoPeak != ls.autoPeak
    || st.autoAve != ls.autoAve) && isKestrel) {
      send( os, 0x37, (byte)(st.agcSpeed << 4) );
      // autoAve is scaled from 0..100 % to 0..255: 50 % gives 127.5 before IntX.round.
      send( os, 0x35, (byte) IntX.round(MathX.interpolateYtoX(st.autoAve, 0, 255, 0, 100)) );
      send( os, 0x2b, (byte)(st.axcLevel>>8) );
      send( os, 0x2c, (byte)(st.axcLevel>>0) );
      send( os, 0x34, (byte)(st.agcRate) );
    }
    // Micro off goes before the base class upload, whose return value is passed on.
    if (isKingfisher) sendMicroOff(os);

    return super.camUploadState(os, st, ls);
  }

  /**
   * Reverses setpoint1 for isKestrel: code 3176 gives (4095-3176)/2 = 459 in integer division, and
   * 114.2 - 21.89·ln 459 ≈ -20.0 °C. Returns 0 on other models.
   */
  protected double setpoint(int code) {
    double d = 0.0;
    if (isKestrel) {
      d = -21.89*Math.log( (4095-code)/2 )+114.2;
    }
    return d;
  }

  /**
   * Converts a °C setpoint to the isKestrel DAC code: -20 gives 4095 - 2·e^(134.2/21.89) ≈ 4095 -
   * 919.5, rounded to 3176. Returns 0 on other models.
   */
  protected int setpoint1(double d) {
    int code = 0;
    if (isKestrel) {
      code = IntX.round( 4095-2*Math.exp( (d-114.2)/-21.89 ) );    
    }
    return code;
  }

  ///////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////
  //// DOWNLOAD STATE ///////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  protected void camDownloadState(CameraState css) throws SerialControlException {
    // Reads registers into statei, mirroring camUploadState field by field; isKestrel waits one
    // second before the first read.
    RaptorOspreyState statei = (RaptorOspreyState)css;
    if (isKestrel) rs232.sleep(1000);
    // Exposure ticks are put back together high byte first, divided by CLK and multiplied by 1000;
    // 800000 ticks at 80 MHz is 10 ms.
    if (isKestrel) statei.exposure = ( ( ((long)query(0xee)&0xff) << 24) | ( ((long)query(0xef)&0xff) << 16) | ( ((long)query(0xf0)&0xff) << 8) | ( ((long)query(0xf1)&0xff) << 0) ) / CLK*1e3;
    else statei.exposure = ( ( ((long)query(0xed)&0xff) << 32) | ( ((long)query(0xee)&0xff) << 24) | ( ((long)query(0xef)&0xff) << 16) | ( ((long)query(0xf0)&0xff) << 8) | ( ((long)query(0xf1)&0xff) << 0) ) / CLK*1e3;
    if( isOsprey || isCygnet2k || isCygnet4k) statei.frameperiod = ( ( ((long)query(0xdd)&0xff) << 24) | ( ((long)query(0xde)&0xff) << 16) | ( ((long)query(0xdf)&0xff) << 8) | ( ((long)query(0xe0)&0xff) << 0) ) / CLK*1e3;
    if( isKingfisher674v2 || isKingfisher694v2 || isEagle || isHobby ) statei.frameperiod = ( ( ((long)query(0xdc)&0xff) << 32) | ( ((long)query(0xdd)&0xff) << 24) | ( ((long)query(0xde)&0xff) << 16) | ( ((long)query(0xdf)&0xff) << 8) | ( ((long)query(0xe0)&0xff) << 0) ) / CLK*1e3;
    if( isKestrel ) statei.frameperiod = ( ( ((long)query(0xe9)&0xff) << 24) | ( ((long)query(0xea)&0xff) << 16) | ( ((long)query(0xeb)&0xff) << 8) | ( ((long)query(0xec)&0xff) << 0) ) / CLK*1e3;

    // The mode comes from 0xd4: bit 0x02 means FFR, else 0x04 ITR, else 0x40 external, else
    // button. Testing 0x02 first matters because the FFR value 0x06 also has bit 0x04. Bit 0x08 is
    // not examined, and 0x80 gives the polarity.
    if( isOsprey || isCygnet2k || isKingfisher674v2 || isKingfisher694v2 || isEagle || isCygnet4k || isHobby || isToucan){
      byte a = query(0xd4);
      if( (a&0x02)!=0  ) statei.videoMode = IntX.CC(102, 99);
      else if( (a&0x04)!=0  ) statei.videoMode = IntX.CC(105, 99);
      else if( (a&0x40)!=0  ) statei.videoMode = IntX.CC(120, 115);
      else statei.videoMode = IntX.CC(98, 115);
      statei.trigPolarity = a&0x80;
    }
    // Gain is the 16-bit code over 512, so 0x0500 reads back as 2.5.
    if( isOsprey || isCygnet2k || isCygnet4k)statei.gain = ((double) (((query(0xd5)&0xff) << 8) | (query(0xd6)&0xff) )) / 512; 
    if( isOsprey || isCygnet2k || isCygnet4k) {
      statei.aoiLeft   = ( ((query(0xd9)&0xff) << 8) | (query(0xda)&0xff) );
      statei.aoiWidth  = ( ((query(0xd7)&0xff) << 8) | (query(0xd8)&0xff) );
      // Height and top come through the indirect pair with read indices 0x01..0x04, low byte then
      // high, each read from 0x73.
      send( null, 0xf3, (byte)(0x01) );
      send( null, 0xf4, (byte)(0x0) );
      int c = (query(0x73)&0xff);
      send( null, 0xf3, (byte)(0x02) );
      send( null, 0xf4, (byte)(0x0) );
      int d = (query(0x73)&0xff) ;
      statei.aoiHeight = d*0x100+c;
      send( null, 0xf3, (byte)(0x03) );
      send( null, 0xf4, (byte)(0x0) );
      c = (query(0x73)&0xff);
      send( null, 0xf3, (byte)(0x04) );
      send( null, 0xf4, (byte)(0x0) );
      int b = (query(0x73)&0xff);
      statei.aoiTop       = b*0x100+c;
    }
    if (isKingfisher674v2 || isKingfisher694v2 || isEagle || isHobby || isToucan) {
      statei.aoiWidth  = ( ((query(0xb4)&0xff) << 8) | (query(0xb5)&0xff) );
      statei.aoiLeft   = ( ((query(0xb6)&0xff) << 8) | (query(0xb7)&0xff) );
      statei.aoiTop       = ( ((query(0xba)&0xff) << 8) | (query(0xbb)&0xff) );
      statei.aoiHeight = ( ((query(0xb8)&0xff) << 8) | (query(0xb9)&0xff) );
    }
    if (isKestrel) {
      int rows = (query(0x38) & 0xff);
      // A zero block count is taken as 8, giving 128 rows.
      if (rows == 0) { rows = 8; }
      statei.aoiHeight = rows * 16;
    }
    if( isOsprey || isCygnet2k || isCygnet4k){
      byte a = query(0xdb);
          // Each nibble is an exponent: 0x12 gives (1<<2) | ((1<<1)<<8) = 0x0204.
          statei.subsample = (0x01<<(a&0x0f))|(0x01<<(((a&0xf0)>>4)))<<8;
    }
    if( isKingfisher674v2 || isKingfisher694v2 || isEagle || isHobby || isToucan){
      byte chv = query(0xa1);  // horizontal binning
      byte tdb = query(0xa2);  // vertical binning
      // The binning registers hold factor minus one. On isToucan or a version-119 42-40, 0x80 in
      // 0xa2 means full vertical binning and is restored as low byte 0xff.
      if ((!isToucan && !isEagle4240Version119(statei)) || (tdb & 0xff) != 128) {
        statei.subsample = (0x0<<0)|((1+(int)(tdb))<<0)|((1+(int)(chv))<<8);
      } else {
        statei.subsample = (0xff<<0)|((1+(int)(chv))<<8); // Full Vertical Binning
      }
    }
    // Register 0 supplies the cooler, fan, preamp, trigger and AGC bits, with the same
    // model-specific meanings camUploadState uses. On isEagle the preamp and fan bits are
    // inverted: clear means high gain and clear means fan on.
    byte fpgaCtrl = query(0);  // get fpga control bits
    if( isOsprey || isKingfisher674v2 || isKingfisher694v2 || isEagle || isHobby || isToucan){
          if((fpgaCtrl&0x01)==0)      statei.tecState = 0;
          else                          statei.tecState = 1;
    }
    if( isOsprey) {
          if((fpgaCtrl&0x80)==0)      statei.fanControl = 0;
          else                                                         statei.fanControl = 1;
    }
    if( isEagle || isToucan) {
          if((fpgaCtrl&0x80)==0)                                statei.preampGain = 1;
          else                                                         statei.preampGain = 0;
          if (isEagle4240Version119(statei) || isEagleV4710) {
            if((fpgaCtrl&0x40)==0)                                statei.fanControl = 1;
            else                                                         statei.fanControl = 0;
          }
    }
    if(isKestrel) {
            // For isKestrel, bit 0x20 clear means rising edge (0x80), the inverse of the upload
            // rule.
            statei.fanControl = (fpgaCtrl&0x40)==0  ? 0 : 1;
            statei.tecState   = (fpgaCtrl&0x01)==0  ? 0 : 1;
            statei.trigPolarity = (fpgaCtrl&0x20)==0 ? 0x80 : 0;
            statei.agc        = (fpgaCtrl&0x02)==0 ? 0 : 1;
    }
    // The setpoint is read back from the registers the upload used and mapped through
    // MathX.interpolateXtoY with the DAC calibration.
    if( isEagle || isHobby || isToucan ){
      int codedac;
      if (isEagle4240Bald) codedac = (query(0x0d)& 0xff)*0x100 +  (query(0x0e)& 0xff);
      else                      codedac = (query(0x03)& 0xff)*0x100 +  (query(0x04)& 0xff);
      statei.tecSetpoint = MathX.interpolateXtoY( codedac, statei.dacCal0, statei.dacCal40, 0.0, 40.0);
    }
    if( isOsprey || isCygnet2k || isCygnet4k) statei.hdr = (query(0xf7)&0xff)==0x72?1:0;
    // Clock tags are set only when the 0xa3/0xa4 pair matches a known pair; otherwise pixelClk
    // keeps its value.
    if( isEagle || isKingfisher674v2 || isKingfisher694v2 || isHobby){
      statei.readoutMode = query(0xf7);
      byte a = query(0xa3);
      byte b = query(0xa4);
      if(isKingfisher674v2 || isKingfisher694v2){
        if ((a&0xff) == 1 && (b&0xff) == 1) {
          statei.pixelClk = 20;
        }
        if ((a&0xff) == 4 && (b&0xff) == 2) {
          statei.pixelClk =  5;
        }
        if ((a&0xff) == 18 && (b&0xff) == 16) {
          statei.pixelClk =  1;
        }
      }
      if(isEagle){
        if ((a&0xff) == 2 && (b&0xff) == 2){
          statei.pixelClk = 2000;
        }
        if ((a&0xff) == 67 && (b&0xff) == 128){
          statei.pixelClk = 75;
        }
      }
    }
    if(isEagle) {
      switch(query(0xA5)) {
        case 0:
          statei.shutterMode = 'c';
          break;
        case 1:
          statei.shutterMode = 'o';
          break;
        case 2:
          statei.shutterMode = 'e';
          break;
      }
      // Delay counts are multiplied by 1.6384 ms, so 6 gives 9.8304.
      statei.shutterCloseDelay = (query(0xA7)&0xff) * 1.6384;
      statei.shutterOpenDelay  = (query(0xA6)&0xff) * 1.6384;
    }
    if (isKingfisher674v1 || isKingfisher694v1) {
      byte onea = query(0xea);
      byte erra = query(0xf2);
      // For the v1 isKingfisher models, polarity is bit 0x04 of 0xea shifted up to 0x80. 0x10 in
      // 0xf2 means Live; otherwise bit 0x02 of 0xea picks external over button.
      statei.trigPolarity = (onea<<5)&0x80;
      if (erra == 0x10) statei.videoMode = IntX.CC(102, 99);
      else if ( (onea&0x02)!=0  ) statei.videoMode = IntX.CC(120, 115);
      else statei.videoMode = IntX.CC(98, 115);
    }
    if (isHobby) {
      statei.emgain = ( (query(0xf)&0xff) << 8 ) | (query(0x10 ) & 0xff);
    }
    if (isKestrel) {
      statei.readoutMode = query(0xfd);
      statei.preampGain = query(0xdc);
      int codedac = (query(0x19)& 0xff)*0x100 +  (query(0x1a)& 0xff);
      statei.tecSetpoint = setpoint( codedac );
      // The mode is external if register 0 has bit 0x80; otherwise bit 0x01 of 0xfa picks ITR over
      // IWR. Bit 0x10 of 0xfa sets maxframeperiod to 1.
      int ctl1 = query(0xfa);
      if ( (fpgaCtrl&0x80) != 0) statei.videoMode = IntX.CC(120, 115);
      else if ( (ctl1&0x01) != 0) statei.videoMode = IntX.CC(116, 99); 
      else statei.videoMode = IntX.CC(119, 99);
      if ( (ctl1&0x10) != 0) statei.maxframeperiod = 1;
      statei.emgain = ( (query(0x3)&0xff) << 8 ) | (query(0x4)&0xff);
      // Speed is the high nibble of 0x37. autoAve scales 0x35 from 0..255 to 0..100 %, and
      // autoPeak is its complement.
      statei.agcSpeed = query(0x37)>>4 & 0x0f;
      statei.agcRate = query(0x34) & 0xff;
      statei.axcLevel = ( (query(0x2b)&0xff) << 8 ) | (query(0x2c)&0xff);
      statei.autoAve = MathX.interpolateXtoY( query(0x35) & 0xff, 0, 255, 0, 100);
      statei.autoPeak = 100 - statei.autoAve;
    }
    if (isKingfisher) {
      sendMicroOff(null);
    }
    super.camDownloadState(statei);
  }


  /**
   * The register write frame is 'S', 0xE0 ((byte)-32), 2, address, data, 'P', with the address
   * cast to one byte.
   */
  private void send(OutputStream os, int addr, byte data) throws SerialControlException{
    RaptorOspreyState st = (RaptorOspreyState)this.state;
    send(os, new byte[]{(byte)'S', (byte)(-32), (byte)2, (byte)addr, data, (byte)'P'}, st.chksum);
  }

  /**
   * Retries up to state.retries extra times, but only on the main port (os null); a write to a
   * secondary stream fails at once.
   */
  private void send(OutputStream os, byte[] b, boolean chk) throws SerialControlException {
    for(int retries = state.retries;;){
      try{
        send1(os, b, chk);
        break;  // success: exit
      }catch(SerialControlException  ce){
        if (os==null && retries>0) { retries--; continue; } //if main port then retry
        throw ce;
      }
    }
  }
  
  private void send1(OutputStream os, byte[] b,  boolean chk) throws SerialControlException{
    send1(os, b, state.timeout, chk);
  }

  /**
   * With chk, a byte equal to the XOR of all the others is appended, and the reply must be exactly
   * two bytes ending in that same byte. 'O', 0x52, 'P' (0x4F, 0x52, 0x50) gets checksum 0x4D.
   */
  synchronized private void send1(OutputStream os, byte[] b,  int timeout, boolean chk) throws SerialControlException {
    int extra = 0;
    if (chk) {
      byte[] t = new byte[b.length+1];
      System.arraycopy( b, 0, t, 0, b.length );
      b = t;
      extra = 1;
      for (int ii=0; ii<b.length-extra; ++ii) {
        b[b.length-1] ^= b[ii];
      }
    }

    // A secondary stream receives only the bytes: no reply is awaited and nothing is logged.
    if(os != null) { // write on secondary port
      try {
        os.write(  b  );
      } catch( IOException ie ){
        throw new SerialControlException( -22, errorMessage(SerialControlException.mesgIO, ie.getMessage()) );
      }
      return;
    }

    // write on main port
    rs232.rcvPollAndQueue();
    // Stale input is polled and discarded before transmitting, so the first queued reply belongs
    // to this frame.
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(  b  );
    logXmt(b);
    if (disableSerialReceive) return;
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    long t = System.currentTimeMillis();
    // Waits until 1+extra bytes are buffered or timeout ms pass, polling every 2 ms for the first
    // 100 ms and every 10 ms after, and tickles the status panel.
    while( t+timeout > System.currentTimeMillis()  ){ //wait for at least one reply
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if( rs232.rcvHasData() >= 1+extra ) break;
      rs232.sleep( System.currentTimeMillis()-t < 100 ? 2/*fast polling*/ : 10);
      if(pan_status != null) pan_status.tickle();
    }
    rs232.rcvMergeElements();

    // No reply at all is error -20; a partial reply is still examined below.
    if(rs232.rcvQueueSize() == 0){
      throw new SerialControlException( -20,
                                        errorMessage(SerialControlException.mesgNoResponse, b));
    }
    byte ba[]=rs232.rcvQueueElementAt(0);
    logRcv(ba);
    rs232.rcvQueueRemoveElementAt(0);

    if (chk) {
      if (ba.length != 1+extra) {
        throw new SerialControlException( -15, errorMessage(SerialControlException.mesgBadResponse, b, ba));
      }
      if (ba[ba.length-1]!=b[b.length-1]) {
        throw new SerialControlException( -15, errorMessage(SerialControlException.mesgBadResponse, b, ba));
      }
    }
    // A first byte of 'P' is success. 'Q', 'R', 'S'/'U' and 'T' map to errors -11, -10, -6 and -9,
    // and anything else to -15.
    switch(ba[0]){
      case 'P': break;
      case 'Q': throw new SerialControlException( -11, errorMessage(SerialControlException.mesgNackTimeout, b, ba));
      case 'R': throw new SerialControlException( -10, errorMessage(SerialControlException.mesgNackFraming, b, ba));
      case 'S': case 'U': throw new SerialControlException( -6, errorMessage(SerialControlException.mesgNackError, b, ba));
      case 'T': throw new SerialControlException( -9, errorMessage(SerialControlException.mesgNackBadCmnd, b, ba));
      default:  throw new SerialControlException( -15, errorMessage(SerialControlException.mesgBadResponse, b, ba));
    }
  }
    
  /**
   * Same address-then-read exchange as query, but the read frame is sent twice and the second
   * reply is returned. Each failure uses one of state.retries, so there are retries+1 attempts.
   */
  synchronized private byte querydac(int address) throws SerialControlException {
    RaptorOspreyState st = (RaptorOspreyState)this.state;
    byte[] adrs = new byte[]{(byte)'S', (byte)(-32), (byte)1, (byte)address, (byte)'P'};
    byte[] read = new byte[]{(byte)'S', (byte)(-31), (byte)1, (byte)'P'};
    for (int retries=st.retries;; retries--) {
      try {
        query1(adrs, 0, st.chksum);
        query1(read, 1, st.chksum);
        return query1(read, 1, st.chksum)[0];
      } catch(SerialControlException  ce){
        if (retries>0)continue;
        throw ce;
      }
    }
  }

  /**
   * Sends an address frame 'S', 0xE0, 1, address, 'P' expecting no data, then 'S', 0xE1, 1, 'P'
   * expecting one byte. Synchronized, so the monitor thread cannot split the pair.
   */
  synchronized private byte query(int address) throws SerialControlException {
    RaptorOspreyState st = (RaptorOspreyState)this.state;
    byte[] adrs = new byte[]{(byte)'S', (byte)(-32), (byte)1, (byte)address, (byte)'P'};
    byte[] read = new byte[]{(byte)'S', (byte)(-31), (byte)1, (byte)'P'};
    for (int retries=st.retries;; retries--) {
      try {
        query1(adrs, 0, st.chksum);
        return query1(read, 1, st.chksum)[0];
      } catch(SerialControlException  ce){
        if (retries>0)continue;
        throw ce;
      }
    }
  }

  /**
   * Reads two registers twice each and, once both repeats agree, returns them as a signed 16-bit
   * value with the first as the high byte. Gives up after 20 rounds and returns 0.
   */
  private short querytemp(int inca, int incb) throws SerialControlException {
    RaptorOspreyState st = (RaptorOspreyState)this.state;
    for (int ii=0; ii<20; ++ii) {
      byte rda = query(inca);
      byte rdb = query(incb);
      byte rda1 = query(inca);
      byte rdb1 = query(incb);
      if (rda == rda1  &&  rdb == rdb1) return (short)( (rda<<8) | (rdb&0xff) );
    }
    return 0;
  }


  private byte[] query1(byte[] b,  int expect, boolean chk) throws SerialControlException {
    return query1(b, expect, state.timeout, chk);
  }

  /**
   * Like send1, but the reply must carry expect data bytes followed by 'P': a one-byte read
   * answered 0x37, 'P' returns {0x37}. With chk the reply must be expect+2 bytes, and its last
   * byte must equal the frame's checksum.
   */
  synchronized private byte[] query1(byte[] b,  int expect, int timeout, boolean chk) throws SerialControlException{
    int extra = 0;
    if (chk) {
      byte[] t = new byte[b.length+1];
      System.arraycopy( b, 0, t, 0, b.length );
      b = t;
      extra = 1;
      for (int ii=0; ii<b.length-extra; ++ii) {
        b[b.length-1] ^= b[ii];
      }
    }

    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(b);     logXmt(b);
    // With receive disabled it returns 64 zero bytes, so callers indexing up to [17] get zeros.
    if (disableSerialReceive) return new byte[64]; //return dummy bytes
    long t = System.currentTimeMillis();
    while( t+timeout>System.currentTimeMillis()  ){ //wait for at least one reply
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if( rs232.rcvHasData() >= expect+1+extra ) break;
      rs232.sleep( System.currentTimeMillis()-t < 100 ? 5 : 10);
      if(pan_status != null) pan_status.tickle();
    }
    rs232.rcvMergeElements();
    if(rs232.rcvQueueSize() == 0){
      throw new SerialControlException( -20,
                                        errorMessage(SerialControlException.mesgNoResponse, b));
    }
    byte ba[]=rs232.rcvQueueElementAt(0);  logRcv(ba);
    rs232.rcvQueueRemoveElementAt(0);

    if (chk) {
      if (ba.length != expect+1+extra) {
        throw new SerialControlException( -15, errorMessage(SerialControlException.mesgBadResponse, b, ba));
      }
      if (ba[ba.length-1]!=b[b.length-1]) {
        throw new SerialControlException( -15, errorMessage(SerialControlException.mesgBadResponse, b, ba));
      }
    }

    if (ba[ba.length-1-extra]=='P'  &&  ba.length-1-extra==expect) {
      byte baa[] = new byte[expect];
      System.arraycopy(ba, 0, baa, 0, expect);
      return baa;
    }

    // A reply that is not a well-formed data reply is classified by its first byte, as in send1.
    switch(ba[0]){
      case 'Q': throw new SerialControlException( -11, errorMessage(SerialControlException.mesgNackTimeout, b, ba));
      case 'R': throw new SerialControlException( -10, errorMessage(SerialControlException.mesgNackFraming, b, ba));
      case 'S': case 'U': throw new SerialControlException( -6, errorMessage(SerialControlException.mesgNackError, b, ba));
      case 'T': throw new SerialControlException( -9, errorMessage(SerialControlException.mesgNackBadCmnd, b, ba));
    }
    throw new SerialControlException( -15, errorMessage(SerialControlException.mesgBadResponse, b, ba));
  }

  @Override
  protected boolean camUploadDataStream(byte[] ba) throws SerialControlException {
   int ii=0;
   boolean cks = false;
   RaptorOspreyState st = (RaptorOspreyState)this.state;
   // Input is a run of records, each a length byte followed by that many bytes. When a record's
   // first byte is 'O' and the length is 3 or 4, bit 0x40 of its second byte sets checksum mode,
   // followed by a 100 ms wait.
   // For example, 3,'O',0x52,'P' turns checksum on. A record running past the end stops the loop.
   while(ii<ba.length) {
    // The length byte is read unsigned, 0..255.
    final int le = ba[ii]&0xff;
    if(ii+le>ba.length) break;
    if ((le!=3 && le!=4) || ba[ii+1]!=(byte)'O') {
       // Records other than 'O' mode records go out through send with the current st.chksum. After
       // the stream has turned checksum on, each record's last byte is left off so that send1
       // appends a fresh one.
       byte[] bc = new byte[le - (cks?1:0) ];
       System.arraycopy(ba, ii+1, bc, 0, bc.length);
       send( null, bc, st.chksum );
    }
    else {
        // The mode record is always sent with checksum framing and any error is ignored; st.chksum
        // follows the record's 0x40 bit only after the wait.
        cks =  (ba[ii+2]&0x40)!=0;
        try{ send1(null, new byte[]{'O', ba[ii+2], 'P'}, st.timeout, true); }catch(SerialControlException  ce){ }
        rs232.sleep(100);
        st.chksum = cks;
    }
    ii+=1+le;
   }
   return true;
  }



  ////////////////////////////////////////////////
  public void muiAction(Object src, Object a1, Object a2){
   // A card switch only re-evaluates enable states. The raw register tools talk to the camera and
   // return; any other source goes through getMuiInput and then muiAction1.
   if(  src==card  ){
    setMuiDisable( (RaptorOspreyState)state );
    return;
   }

   RaptorOspreyState rss = (RaptorOspreyState)state;
   if(src == btn_rawdump){
        try{
          if (pan_status != null) pan_status.setState(pan_status.DOWNLOADING);
         // Reads registers 0x00..0xff in order and logs each one. The first error is posted and
         // stops the dump, and finally restores the connected status.
         for(int ii=0; ii<=0xff; ii++){
          byte c[]; c=new byte[]{query(ii)};
          logIoctlDump((byte)ii, new short[]{(short)(c[0]&0xff)});
         }
       }catch(SerialControlException  sce){
         MuiSystem.theErrorLog.post(this, sce);
         return;
       }finally{
         if (isChannelOpenOrOffline()) {
           if (pan_status != null) pan_status.setState(pan_status.CONNECTED);
         }
       }
      return;
      }
     // Reads on the button or, with auto-read on, when an address is entered; the byte is shown
     // unsigned.
     if(  src==btn_rawread  ||  (src==ni_rawadrs && rss.autoReadReg!=0)  ){
        try{
          byte c[]; c=new byte[]{query(((RefInt)ni_rawadrs.getTheVar()).get())};
          ni_rawdata.updateVar( c[0]&0xff);
        }catch(SerialControlException  sce){
          MuiSystem.theErrorLog.post(this, sce);
        }
      return;
      }
      // Reads the status byte ('I','P') with a 100 ms timeout, the same byte the reset loops test
      // for bit 0x04.
      if(  src==btn_rawreadsys  ){
        byte c[];
        try{ c=query1(new byte[]{(byte)'I', 'P'}, 1, 100, rss.chksum );
        ni_rawdata.updateVar(c[0]&0xff);
        }catch(SerialControlException  sce){
          MuiSystem.theErrorLog.post(this, sce);
        }
      return;
      }
      // Writes the data byte to the address; with auto-write on, entering data also triggers it.
      if(src==btn_rawwrite  ||  (src==ni_rawdata && rss.autoRiteReg!=0)  ){
        try{ send( null, ((RefInt)ni_rawadrs.getTheVar()).get(), (byte)((RefInt)ni_rawdata.getTheVar()).get() );
        }catch(SerialControlException  sce){
          MuiSystem.theErrorLog.post(this, sce);
        }
      return;
      }
      // Address or data edits without auto mode leave state unchanged.
      if(src==ni_rawdata  ||  src==ni_rawadrs){
      return;
      }
      if( src instanceof MuiInput ) getMuiInput(src);
      // Max resolution restores 0x0101 and the full AOI, then passes lst_subsample as the source.
      // setMuiConstraints recomputes the width step when cause is lst_subsample.
      if( src==btn_maxaoi ){
        rss.subsample = 0x01<<8|0x01;
        rss.aoiLeft   = 0;
        rss.aoiTop    = 0;
        rss.aoiWidth  = rss.MAXWIDTH;
        rss.aoiHeight = rss.MAXHEIGHT;
        src = lst_subsample;
      }
      super.muiAction1(src,a1);
  }



  ///////////////////////////////////////////
  ///// state/////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////
  public void setState(RaptorOspreyState raptorstate ){
    // Returns early when equal. Otherwise copy is called with the control's state as the second
    // argument, and setCameraState receives the control's own state object.
    if( state.equals(raptorstate) ) return;
    raptorstate.copy(raptorstate, state);
    super.setCameraState(state);
  }

  

  /**
   * Returns state.clone(), not the live object.
   */
  public RaptorOspreyState getState(){
    return (RaptorOspreyState)state.clone();
  }
  

  /**
   * Clones rss and sets exposure and gain to the minimums of the widgets' current constraints; the
   * other fields keep rss's values.
   */
  public RaptorOspreyState getMinState(RaptorOspreyState rss ){
    rss = (RaptorOspreyState)rss.clone();
    MoiConstraintDblTime mct = (MoiConstraintDblTime )ni_exposure .getConstraints();
    MoiConstraintDbl     mcd = (MoiConstraintDbl     )ni_gain     .getConstraints();
    rss.exposure  = mct.getMinValue();
    rss.gain      = mcd.getMinValue();
    return rss;
  }


  /**
   * Same with the maximums, for example gain 127.998046875 (code 65535) on a digital-gain model.
   */
  public RaptorOspreyState getMaxState(RaptorOspreyState rss ){
    rss = (RaptorOspreyState)rss.clone();
    MoiConstraintDblTime mct = (MoiConstraintDblTime )ni_exposure .getConstraints();
    MoiConstraintDbl     mcd = (MoiConstraintDbl     )ni_gain     .getConstraints();
    rss.exposure  = mct.getMaxValue();
    rss.gain      = mcd.getMaxValue();
    return rss;
  }


  ////////////////////////////////////////////
  public RaptorOspreyState getAtomState(RaptorOspreyState rss ){  // low values of exposure & gain
    rss= (RaptorOspreyState)rss.clone();
    // One clock tick in ms: 1000/80e6 = 0.0000125 at 80 MHz, which camUploadState turns back into
    // a count of 1.
    rss.exposure  = 1000/CLK; // 1 clock;
    // The smallest nonzero gain code: round((1/512)*512) = 1.
    rss.gain      = 1.0/512;
    return rss;
  }

}
/////////////////////////////////
