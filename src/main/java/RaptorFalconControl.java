/*
 * Drives Falcon- and Kite-type cameras over a serial line from a Swing panel made of option cards,
 * an exposure box and a status strip. The constructor picks the model from substrings of the model
 * name, sets sensor limits and builds the widgets. getMuiInput copies widget values into the
 * shared state and setMuiInput copies them back. setMuiConstraints and setStateConstraints clamp
 * those values. camUploadState turns only the settings that changed into register writes, while
 * camDownloadState and camDownloadID read the registers back through query. Most frames pass
 * through send1 or query1, which clear the receive queue, transmit, and wait for a reply ending in
 * 'P'.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

// -----------------------------------------------------------------------------
// RS-232 control panel for Raptor Falcon and Kite cameras.
// -----------------------------------------------------------------------------

class RaptorFalconControl extends CameraControlRS232 {

/**
 * Holds the Port, Gain, Trigger, AOI, TEC, Misc and Info cards. showAndTell and setMuiDisable look
 * cards up by name, harvestCameraSettings walks them by index, and muiAction treats a click on the
 * card bar only as a reason to refresh which widgets are enabled.
 */
MuiCard card;

// status
  MuiPanel paninfo;

  /**
   * Identity fields filled by camDownloadID and pushed in by setMuiInput; setMuiDisable always
   * passes false as the first setActive argument for these and the temperature readouts.
   */
  MuiTextInput  txt_microVersion;
  MuiTextInput  txt_fpgaVersion;
  MuiTextInput  txt_serial;

  MuiNumInput   ni_pcbTemp;
  MuiNumInput   ni_ccdTemp;
  /**
   * A second view of state.ccdTemp, placed on the TEC card beside the cooler list while ni_ccdTemp
   * sits on the Info card; setMuiInput refreshes both from the same field.
   */
  MuiNumInput   ni_ccdTemp2;

// timing
  MuiListInput  lst_videoMode;
  MuiNumInput   ni_exposure;
  MuiNumInput   ni_gain;
  MuiListInput  lst_testPattern;

// sensor
  MuiListInput  lst_tec;
  MuiNumInput   ni_aoiTop;
  MuiNumInput   ni_aoiWidth;
  MuiNumInput   ni_aoiLeft;
  MuiNumInput   ni_aoiHeight;
  MuiListInput  lst_subsample;
  MuiListInput  lst_trigPolarity;

  /**
   * Flips between an empty panel (false) and the boxed exposure panel (true); setMuiDisable shows
   * the exposure box on every card except Port.
   */
  MuiFlip flp_panexp;
  MuiOnInput    on_antiBloom;
  MuiOnInput    on_microExposure;
  MuiOnInput    on_macroExposure;
  /**
   * In muiAction this resets subsample and AOI to the full sensor; setMuiDisable enables it only
   * while the subsample or the AOI size differs from full frame.
   */
  MuiButton     btn_maxaoi;


  /**
   * Model flags, set from substrings of the upper-cased model name, so more than one can be true.
   * When none matches, the subsample list holds only "Disabled", the TEC list holds no entries,
   * and the sensor limits keep whatever the state already held.
   */
  boolean isFalcon = false;
  boolean isKite = false;
  boolean isHoriba = false;
  boolean isRaptor = false;


//------------------------------------------------------------------------------
public RaptorFalconControl( MuiInputee muiinputee,
                            RaptorFalconState state,
                            SerialControlParms parms,
                            String portname, String modelname,
                            SerialControl serialcontrol,
                            String propsuffix, int style )
  {
  super( muiinputee, state, portname, parms, 14527,
          "NoAsciiLog", serialcontrol );

  // Overrides the line settings the caller supplied with fixed values, then hands them to the port
  // parameter panel so it shows what is actually used.
  parms.baud = 115200;
  parms.bits = 8;
  parms.parity = 110;
  parms.stopbits = 10;
  parms.flow = 0;
  pck_rs232parm.setParms( parms );
  
  // Matching uses indexOf on the upper-cased name, so case does not matter: a name such as "Falcon
  // 1000" sets isFalcon and isRaptor, and a name containing EFIS sets isFalcon and isHoriba.
  this.isFalcon = (modelname.toUpperCase().indexOf( "FALCON" ) >= 0) ||
                  (modelname.toUpperCase().indexOf( "EFIS"   ) >= 0);
  this.isKite =   (modelname.toUpperCase().indexOf( "KITE"   ) >= 0) ||
                  (modelname.toUpperCase().indexOf( "ATOR"   ) >= 0);
  this.isHoriba = (modelname.toUpperCase().indexOf( "EFIS"   ) >= 0) ||
                  (modelname.toUpperCase().indexOf( "ATOR"   ) >= 0);
  this.isRaptor = (modelname.toUpperCase().indexOf( "FALCON" ) >= 0) ||
                  (modelname.toUpperCase().indexOf( "KITE"   ) >= 0);
  if( this.isRaptor )
    {
    // The Raptor icon is a 16×15 image filled row by row from RaptorIcon with scan width 16. When
    // a name sets both isRaptor and isHoriba, the Horiba branch below runs second, so its
    // setCameraStyle call is the last one made.
    BufferedImage bi = new BufferedImage( 16, 15, BufferedImage.TYPE_INT_RGB );
    bi.setRGB( 0, 0, 16, 15, RaptorIcon, 0, 16 );
    this.pan_status.setCameraStyle( bi, new Dimension( 16, 15 ), Color.white );
    }
  if( this.isHoriba )
    {
    BufferedImage bi = new BufferedImage( 21, 21, BufferedImage.TYPE_INT_RGB );
    bi.setRGB( 0, 0, 21, 21, HoribaIcon, 0, 21 );
    this.pan_status.setCameraStyle( bi, new Dimension( 21, 21 ), new Color( 0xFFFFFF ) );
    }
  // The sensor limits are set here, before the AOI widgets below read MAXWIDTH and MAXHEIGHT into
  // their constraints. If these lines moved after widget construction, those ranges would be built
  // from the state's earlier limits.
  if( this.isFalcon )
    {
    state.MAXWIDTH  = 1004;
    state.MAXHEIGHT = 1002;
    }
  if( this.isKite )
    {
    // Kite gets a 658×496 sensor and starts with both exposure-range toggles off.
    // setMuiConstraints widens the exposure range only for Falcon, and the toggles are laid out
    // only for Falcon.
    state.MAXWIDTH  = 658;
    state.MAXHEIGHT = 496;
    state.microExposure = 0;
    state.macroExposure = 0;
    }



  // info is passed to every widget and tip below; the four strings are joined in pairs, separated
  // by two spaces, to form the tooltips.
  MoiFrases info = new MoiFrases( getClass() );
  String identInfo = "Identification, as reported by the camera.";
  String statusInfo = "Status, as reported by the camera.";
  String cameraManual = "See the Raptor Photonics camera's manual for more information.";
  String modeInfo = "Adjustment of the camera's operating mode.";


// STATUS
  txt_microVersion = new MuiTextInput( this,info, "Micro Version", null,
    new RefStringVar( state.microVersion ),   
    new MoiStrTextHex( 1, 97 ),
    MuiStyle.intWidth,false, 3
    );
  txt_fpgaVersion = new MuiTextInput( this,info, "FPGA Version", null,
    new RefStringVar( state.fpgaVersion ),  
    new MoiStrTextHex( 1, 97 ),
    MuiStyle.intWidth,false, 3
    );
  txt_serial = new MuiTextInput( this,info, "Serial #", null,
    new RefStringVar( state.serial ),
    new MoiStrTextHex( 1, 97 ),
    MuiStyle.intWidth,false, 3
    );

  // Temperature readouts have no constraints and no scrolling; their values come only from the
  // camera, through camDownloadID and updateCCDTemp.
  ni_pcbTemp = new MuiNumInput( this,info, "PCB Temperature", null,
    new RefDblVar( state.pcbTemp ),
    null,                 // constraints
    new MoiStrDblTemp( 1, MuiStyle.intWidth, 1 ),
    null,                 // scrolling
    MuiStyle.intWidth, false, 3
    );
  ni_ccdTemp = new MuiNumInput( this,info, "CCD Temperature", null,
    new RefDblVar( state.ccdTemp ),
    null,                 // constraints
    new MoiStrDblTemp( 1, MuiStyle.intWidth, 1 ),
    null,                 // scrolling
    MuiStyle.intWidth, false, 3
    );
  // Same binding and format as ni_ccdTemp, with a shorter label and a different final argument,
  // for use on the TEC card.
  ni_ccdTemp2 = new MuiNumInput( this,info, "CCD Temp.", null,
    new RefDblVar( state.ccdTemp ),
    null,                 // constraints
    new MoiStrDblTemp( 1, MuiStyle.intWidth, 1 ),
    null,                 // scrolling
    MuiStyle.intWidth, false, 11
    );

  txt_microVersion.setTip( info, identInfo+"  "+cameraManual );
  txt_fpgaVersion.setTip( info, identInfo+"  "+cameraManual );
  txt_serial.setTip( info, identInfo+"  "+cameraManual );

  ni_pcbTemp.setTip( info, statusInfo+"  "+cameraManual );
  ni_ccdTemp.setTip( info, statusInfo+"  "+cameraManual );
  ni_ccdTemp2.setTip( info, statusInfo+"  "+cameraManual );


// TIMING

  // VIDEO MODE
  lst_videoMode = new MuiListInput( this, new RefIntVar( state.videoMode ),info,
              "Readout Mode",
              MuiStyle.intWidth,true, 0 );
  // The three values here, 99 marked c and the IntX.CC values marked xs and bs, are compared
  // exactly in camUploadState, camDownloadState and setMuiDisable. Changing one of them means
  // changing every comparison.
  lst_videoMode.addItem(info,"Live",99/*c*/);
  lst_videoMode.addItem(info,"Ext. Triggered",IntX.CC(120, 115)/*xs*/);
  lst_videoMode.addItem(info,"Btn. Triggered",IntX.CC(98, 115)/*bs*/);
  lst_videoMode.fixVar();
  lst_videoMode.setTip( info, modeInfo+"  "+cameraManual );

  // TEST PATTERN
  lst_testPattern = new MuiListInput( this, new RefIntVar( state.testPattern ),info,
              "Test Pattern",
              MuiStyle.intWidth,true, 0 );
  // Test pattern is 1 or 0. camUploadState writes 0x04 to register 0xE1 for 1 and 0 otherwise, and
  // camDownloadState reads any nonzero register value back as 1.
  lst_testPattern.addItem(info,"Enabled",1);
  lst_testPattern.addItem(info,"Disabled",0);
  lst_testPattern.fixVar();
  lst_testPattern.setTip( info, modeInfo+"  "+cameraManual );



  // EXPOSURE
  ni_exposure = new MuiNumInput( this,info,
    "Exposure", null,
    new RefDblVar( state.exposure ),
    new MoiConstraintDblTime( 1.0D, 60000.0D, 'g' ),
    new MoiStrDblTime( 102, 3,
      MuiStyle.intWidth, 7, 2, 2 ),
    new MoiIncDecDbl( 1.0D ),
    MuiStyle.intWidth, -732889088
    );
  ni_exposure.setTip( info, modeInfo+"  "+cameraManual );

// COMMANDS

  btn_camUpdateID = new MuiButton( this,info, "Update Info", MuiStyle.intWidth, 64 );
  btn_camUpdateID.setTip( info, statusInfo+"  "+cameraManual );

  // Button indices 0, 1 and 2 equal the action codes camCommand tests: 0 aborts, 1 does a micro
  // reset, and 2 triggers a single exposure.
  btn_camCommand[0] = new CameraControlPanel.CamCommandButton( 0, this,info, "Abort Exp.", "Abort Exposure", 0, 64 );
  btn_camCommand[1] = new CameraControlPanel.CamCommandButton( 1, this,info, "Micro Reset", MuiStyle.intWidth, 32832 );
  btn_camCommand[2] = new CameraControlPanel.CamCommandButton( 2, this,info, "Single Exposure", MuiStyle.intWidth, 32832 );

  btn_camCommand[0].setTip( info, modeInfo+"  "+cameraManual );
  btn_camCommand[1].setTip( info, modeInfo+"  "+cameraManual );
  btn_camCommand[2].setTip( info, modeInfo+"  "+cameraManual );


  // Index 0 equals the status code that camStatus answers by re-reading the CCD temperature.
  btn_camStatus[0] = new CameraControlPanel.CamStatusButton( 0, this,info, "Update Temp.",
                                         MuiStyle.intWidth, 72 );
  btn_camStatus[0].setTip( info, statusInfo+"  "+cameraManual );

// SENSOR

  // READOUT
  btn_maxaoi = new MuiButton( this, info, "Max Resolution", 64 );

  // Offset ranges are computed once, here, from the limits set above. For Falcon, AOI Left runs
  // from 0 to 1004 minus MINWIDTH. setStateConstraints repeats the same bounds on the state
  // itself.
  ni_aoiLeft = new MuiNumInput( this,info, "AOI Left", null,
    new RefIntVar( state.aoiLeft ),
    new MoiConstraintLong( 0L, state.MAXWIDTH-state.MINWIDTH), new MoiStrLong( 10 ), new MoiIncDecLong( 1L ),
    MuiStyle.intWidth, -1069481984 );

  // Size ranges start at 1 and end at the sensor maximum; setStateConstraints later raises the
  // lower bound to MINWIDTH or MINHEIGHT and to the subsample factor.
  ni_aoiWidth = new MuiNumInput( this,info, "AOI Width", null,
    new RefIntVar( state.aoiWidth ),
    new MoiConstraintLong( 1L, state.MAXWIDTH ), new MoiStrLong( 10 ), new MoiIncDecLong( 1L ),
    MuiStyle.intWidth, -1069481984 );

  ni_aoiTop = new MuiNumInput( this,info, "AOI Top", null,
    new RefIntVar( state.aoiTop ),
    new MoiConstraintLong( 0L, state.MAXHEIGHT-state.MINHEIGHT), new MoiStrLong( 10 ), new MoiIncDecLong( 1L ),
    MuiStyle.intWidth, -1069481984 );

  ni_aoiHeight = new MuiNumInput( this,info, "AOI Height", null,
    new RefIntVar( state.aoiHeight ),
    new MoiConstraintLong( 1L, state.MAXHEIGHT ), new MoiStrLong( 10 ), new MoiIncDecLong( 1L ),
    MuiStyle.intWidth, -1069481984 );

  ni_aoiLeft.setTip( info, modeInfo+"  "+cameraManual );
  ni_aoiTop.setTip( info, modeInfo+"  "+cameraManual );
  ni_aoiWidth.setTip( info, modeInfo+"  "+cameraManual );
  ni_aoiHeight.setTip( info, modeInfo+"  "+cameraManual );

// GAIN
  ni_gain = new MuiNumInput( this, info,
    "EM Gain", null,
    new RefIntVar( state.gain ),
    new MoiConstraintLong( 0L, 3500L ),
    new MoiStrLong( 10 ),
    new MoiIncDecLong( 1L ),
    MuiStyle.intWidth, -732889088
    );

  ni_gain.setTip( info, modeInfo+"  "+cameraManual );

  // subsample value: (first factor << 8) | second factor
  lst_subsample = new MuiListInput( this, new RefIntVar( state.subsample ),info,
    "Subsample", MuiStyle.intWidth,true, 0 );  
  // Each item is (first factor << 8) | second factor. "Disabled" is 0x0101 and "2×3" is 0x0203.
  // Falcon lists every pair from 1..5, which is 25 items including Disabled; Kite lists every pair
  // from 1, 2 and 4, which is 9 items.
  lst_subsample.addItem( info, "Disabled", ((1<<8) | 1) );
  if( this.isFalcon )
    {
    lst_subsample.addItem( info, "2"+'\u00D7'+"2", ((2<<8) | 2) );
    lst_subsample.addItem( info, "3"+'\u00D7'+"3", ((3<<8) | 3) );
    lst_subsample.addItem( info, "4"+'\u00D7'+"4", ((4<<8) | 4) );
    lst_subsample.addItem( info, "5"+'\u00D7'+"5", ((5<<8) | 5) );
    lst_subsample.addItem( info, "1"+'\u00D7'+"2", ((1<<8) | 2) );
    lst_subsample.addItem( info, "1"+'\u00D7'+"3", ((1<<8) | 3) );
    lst_subsample.addItem( info, "1"+'\u00D7'+"4", ((1<<8) | 4) );
    lst_subsample.addItem( info, "1"+'\u00D7'+"5", ((1<<8) | 5) );
    lst_subsample.addItem( info, "2"+'\u00D7'+"1", ((2<<8) | 1) );
    lst_subsample.addItem( info, "2"+'\u00D7'+"3", ((2<<8) | 3) );
    lst_subsample.addItem( info, "2"+'\u00D7'+"4", ((2<<8) | 4) );
    lst_subsample.addItem( info, "2"+'\u00D7'+"5", ((2<<8) | 5) );
    lst_subsample.addItem( info, "3"+'\u00D7'+"1", ((3<<8) | 1) );
    lst_subsample.addItem( info, "3"+'\u00D7'+"2", ((3<<8) | 2) );
    lst_subsample.addItem( info, "3"+'\u00D7'+"4", ((3<<8) | 4) );
    lst_subsample.addItem( info, "3"+'\u00D7'+"5", ((3<<8) | 5) );
    lst_subsample.addItem( info, "4"+'\u00D7'+"1", ((4<<8) | 1) );
    lst_subsample.addItem( info, "4"+'\u00D7'+"2", ((4<<8) | 2) );
    lst_subsample.addItem( info, "4"+'\u00D7'+"3", ((4<<8) | 3) );
    lst_subsample.addItem( info, "4"+'\u00D7'+"5", ((4<<8) | 5) );
    lst_subsample.addItem( info, "5"+'\u00D7'+"1", ((5<<8) | 1) );
    lst_subsample.addItem( info, "5"+'\u00D7'+"2", ((5<<8) | 2) );
    lst_subsample.addItem( info, "5"+'\u00D7'+"3", ((5<<8) | 3) );
    lst_subsample.addItem( info, "5"+'\u00D7'+"4", ((5<<8) | 4) );
    }
  if (this.isKite)
    {
    lst_subsample.addItem( info, "2"+'\u00D7'+"2", ((2<<8) | 2) );
    lst_subsample.addItem( info, "4"+'\u00D7'+"4", ((4<<8) | 4) );
    lst_subsample.addItem( info, "1"+'\u00D7'+"2", ((1<<8) | 2) );
    lst_subsample.addItem( info, "1"+'\u00D7'+"4", ((1<<8) | 4) );
    lst_subsample.addItem( info, "2"+'\u00D7'+"1", ((2<<8) | 1) );
    lst_subsample.addItem( info, "2"+'\u00D7'+"4", ((2<<8) | 4) );
    lst_subsample.addItem( info, "4"+'\u00D7'+"1", ((4<<8) | 1) );
    lst_subsample.addItem( info, "4"+'\u00D7'+"2", ((4<<8) | 2) );
    }
  lst_subsample.fixVar();
  lst_subsample.setTip( info, modeInfo+"  "+cameraManual );

  // TEC
  lst_tec = new MuiListInput( this, new RefIntVar( state.tec ), info,
    "TE Cooler", MuiStyle.intWidth, true, 0
    );
  // TEC values 0, 1 and 2 become FPGA control bits in camUploadState and are read back from those
  // bits in camDownloadState. When neither model flag is set, the list gets no items.
  if (this.isKite||this.isFalcon)
    {
    lst_tec.addItem( info, "Set Point -5"+'\u00B0'+"C", 1 );
    lst_tec.addItem( info, "Set Point -20"+'\u00B0'+"C", 2 );
    lst_tec.addItem( info, "Disabled", 0 );
    }
  lst_tec.fixVar();
  lst_tec.setTip( info, modeInfo+"  "+cameraManual );

  // TRIGGER
  lst_trigPolarity = new MuiListInput( this, new RefIntVar( state.trigPolarity ), info,
    "Trigger Polarity", MuiStyle.intWidth, true, 0
    );
  // The values 0 and 4 are OR-ed directly into the 0xEA write for the xs mode, and
  // camDownloadState recovers them by masking bit 0x04, so they must stay 0 and 4.
  lst_trigPolarity.addItem( info, "Rising Edge", 0 );
  lst_trigPolarity.addItem( info, "Falling Edge", 4 );
  lst_trigPolarity.fixVar();
  lst_trigPolarity.setTip( info, modeInfo+"  "+cameraManual );

  // ON-OFF

  on_antiBloom = new MuiOnInput( this, new RefIntVar( state.antiBloom ), -1, 1, info,
    "AntiBloom", true, true, 48 );
  on_antiBloom.setTip( info, modeInfo+"  "+cameraManual );


  // For Falcon these toggles drive the exposure limits in setMuiConstraints: the short toggle
  // lowers the minimum and the long toggle raises the maximum. They are added to the Misc card
  // only for Falcon.
  on_microExposure = new MuiOnInput( this, new RefIntVar( state.microExposure ), -1, 1, info,
    "Enable Short Exposure", true, true, 48 );
  on_microExposure.setTip( info, modeInfo+"  "+cameraManual );
  on_macroExposure = new MuiOnInput( this, new RefIntVar( state.macroExposure ), -1, 1, info,
    "Enable Long Exposure", true, true, 48 );
  on_macroExposure.setTip( info, modeInfo+"  "+cameraManual );

  // getMuiInput
  getMuiInput( state, null );
  // Called after the initial getMuiInput pull. With obj null, it applies the Falcon exposure range
  // implied by the toggles and clamps state.exposure into that range.
  setMuiConstraints( null, state );

// COMM

  MuiPanel panport = new MuiPanel( new GridBagLayout() );
  // The Port card holds the serial parameters, control mode, retry count, logging choice and
  // export button, all inherited from the base class, stacked in one column on the right.
  AwtX.gridBagAdd( panport, 0,-1, 1,1,
    GridBagConstraints.EAST, pck_rs232parm );  
  AwtX.gridBagAdd( panport, 0,-1, 1,1,
    GridBagConstraints.EAST, lst_ctrlmode );
  AwtX.gridBagAdd( panport, 0,-1, 1,1,
     GridBagConstraints.EAST, ni_retries );
  AwtX.gridBagAdd( panport, 0,-1, 1,1,
    GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets( 50 ) );
  AwtX.gridBagAdd( panport, 0,-1, 1,1,
    GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets( 25 ) );

// EXPOSURE
  MuiPanel panexp = new MuiPanel( new GridBagLayout() );
  // The exposure spinner and its scroll pot span two columns, with the pot stretched horizontally;
  // the abort button sits alone in column 1, under them.
  AwtX.gridBagAdd( panexp, 0,-1, 2,1, 1.0D,0.0D,
    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets( 0,0,0,0 ) );
  AwtX.gridBagAdd( panexp, 0,-1, 2,1, 1.0D,0.0D,
    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets( 0,0,0,0 ) );
  AwtX.gridBagAdd( panexp, 1,-1, 1,1,
    GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[0], MuiStyle.getScaledVerticalInsets( 25 ) );
  AwtX.gridBagAdd( panexp, 0,-1, 1,1,
    GridBagConstraints.EAST, GridBagConstraints.NONE, on_antiBloom );

// GAIN
  MuiPanel pangain = new MuiPanel( new GridBagLayout() );
  AwtX.gridBagAdd( pangain, 0,-1, 2,1, 1.0D,0.0D,
    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain, new Insets( 0,0,0,0 ) );
  AwtX.gridBagAdd( pangain, 0,-1, 2,1, 1.0D,0.0D,
    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets( 0,0,0,0 ) );

// TIMING / TRIGGER
  MuiPanel pantrig = new MuiPanel( new GridBagLayout() );
  AwtX.gridBagAdd( pantrig, 0,-1, 1,1,
    GridBagConstraints.EAST, lst_videoMode );
  AwtX.gridBagAdd( pantrig, 0,-1, 1,1,
    GridBagConstraints.EAST, lst_trigPolarity );
  AwtX.gridBagAdd( pantrig, 0,-1, 1,1,
    GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets( 50 ) );

// AOI
  MuiPanel panaoi = new MuiPanel( new GridBagLayout() );
  AwtX.gridBagAdd( panaoi, 0,-1, 2,1,
    GridBagConstraints.EAST, lst_subsample );
  AwtX.gridBagAdd( panaoi, 0,-1, 2,1,
    GridBagConstraints.EAST, ni_aoiLeft );
  AwtX.gridBagAdd( panaoi, 0,-1, 2,1,
    GridBagConstraints.EAST, ni_aoiTop );
  AwtX.gridBagAdd( panaoi, 0,-1, 2,1,
    GridBagConstraints.EAST, ni_aoiWidth );
  AwtX.gridBagAdd( panaoi, 0,-1, 2,1,
    GridBagConstraints.EAST, ni_aoiHeight );
  AwtX.gridBagAdd( panaoi, 0,-1, 2,1,
    GridBagConstraints.EAST, btn_maxaoi, MuiStyle.getScaledVerticalInsets( 50 ) );

// TEC
  MuiPanel panTEC = new MuiPanel( new GridBagLayout() );
  AwtX.gridBagAdd( panTEC, 0,-1, 1,1, GridBagConstraints.EAST, lst_tec );
  AwtX.gridBagAdd( panTEC, 0,-1, 1,1,
    GridBagConstraints.EAST, ni_ccdTemp2, MuiStyle.getScaledVerticalInsets( 75 ) );
  AwtX.gridBagAdd( panTEC, 0,-1, 1,1,
    GridBagConstraints.EAST, btn_camStatus[0]);            // Update Temp button

// MISC
  MuiPanel panmisc = new MuiPanel( new GridBagLayout() );
  AwtX.gridBagAdd( panmisc, 0,-1, 1,1, GridBagConstraints.EAST, lst_testPattern );
  if( this.isFalcon )
    {
    AwtX.gridBagAdd( panmisc, 0,-1, 1,1,
      GridBagConstraints.EAST, on_microExposure );
    AwtX.gridBagAdd( panmisc, 0,-1, 1,1,
      GridBagConstraints.EAST, on_macroExposure );
    }
  AwtX.gridBagAdd( panmisc, 0,-1, 1,1,
    GridBagConstraints.EAST, btn_camCommand[1], MuiStyle.getScaledVerticalInsets( 75 ) ); //Micro Reset button

// STATUS
  this.paninfo = new MuiPanel( new GridBagLayout() );
  AwtX.gridBagAdd( this.paninfo, 0,-1, 1,1,
    GridBagConstraints.EAST, txt_microVersion );
  AwtX.gridBagAdd( this.paninfo, 0,-1, 1,1,
    GridBagConstraints.EAST, txt_fpgaVersion );
  AwtX.gridBagAdd( this.paninfo, 0,-1, 1,1,
    GridBagConstraints.EAST, txt_serial );

  AwtX.gridBagAdd( this.paninfo, 0,-1, 1,1,
    GridBagConstraints.EAST, ni_ccdTemp );
  AwtX.gridBagAdd( this.paninfo, 0,-1, 1,1,
    GridBagConstraints.EAST, ni_pcbTemp );
  AwtX.gridBagAdd( this.paninfo, 0,-1, 1,1,
    GridBagConstraints.EAST, btn_camUpdateID );


  // Port is the first card added. showAndTell and setMuiDisable find it by the name "Port", and
  // harvestCameraSettings walks the cards from index 1.
  this.card = new MuiCard( this, 589824 );
  this.card.addCard( info, "Port", "CamPort", panport, "Communication" );
  this.card.addCard( info, "Gain", "CamGain", pangain, "Gain" );
  this.card.addCard( info, "Trigger", "CamTrigger", pantrig, "Timing & Trigger" );
  this.card.addCard( info, "AOI", "CamAOI", panaoi, "Area of Interest" );
  this.card.addCard( info, "TEC", "CamTEC", panTEC, "TE Cooler"  );
  this.card.addCard( info, "Misc", "CamMisc", panmisc, "Miscellaneous" );
  this.card.addCard( info, "Info", "CamInfo", this.paninfo, "Info" );
  this.flp_panexp = new MuiFlip();
  // false selects an empty panel and true selects the boxed exposure controls; setMuiDisable and
  // showAndTell choose between them.
  this.flp_panexp.addFlip( false, new MuiPanel() );
  this.flp_panexp.addFlip( true, new MuiBox1( info, "Exposure", panexp, 3407872, 0.5D ) );

  // Card bar on top, exposure flip in the centre, and the status strip at the bottom.
  swingSetLayout( new BorderLayout() );
  swingAdd( "North", this.card );
  swingAdd( "Center", this.flp_panexp );
  swingAdd( "South", new MuiBox1( this.pan_status, 3407872 ) );

  // Unless the NOSHOWANDTELL bit is set in style, the channel is opened right away. Otherwise
  // opening it is left to a later showAndTell call.
  if( (style & NOSHOWANDTELL) == 0 ) showAndTell();
  }
//------------------------------------------------------------------------------
public void showAndTell()
  {
  // Sets enabled states before opening the channel. Once the channel is open or offline and the
  // Port card is still showing, it moves to Gain and reveals the exposure box.
  setMuiDisable( this.state );
  openChannel();
  try
    {
    // An IllegalArgumentException from the card lookup is ignored, which leaves the current card
    // and the flip as they were.
    if( isChannelOpenOrOffline() && this.card.getCurrentCardName().equals( "Port" ) )
      {
      this.card.setCard( "Gain" );
      this.flp_panexp.setFlip( true );
      }
    }
  catch( IllegalArgumentException ex ) { }
  }
//------------------------------------------------------------------------------
@Override
protected void harvestCameraSettings( RefString rs, Object[] params )
  {
  // Settings are snapshotted from the exposure flip first, then from each card component in turn.
  snapSettings( rs, params, this.flp_panexp );
  // The loop has no bound of its own and ends only when getCardComponent throws
  // IllegalArgumentException. Starting at 1 means index 0 is not snapshotted.
  for( int i = 1; true; i++ )
    {
    try
      {
      Component c = this.card.getCardComponent(i);
      snapSettings( rs, params, c );
    } catch (IllegalArgumentException ex) { break; }
    }
  }
//------------------------------------------------------------------------------
@Override
protected void harvestCameraInfo( RefString rs, Object[] params )
  {
  // Only the Info panel is snapshotted for identification data, with an extra null argument
  // compared with harvestCameraSettings.
  snapSettings( rs, params, this.paninfo, null );
  }
//------------------------------------------------------------------------------
@Override
protected void setMuiDisable( CameraState state )
  {
  RaptorFalconState rfs = (RaptorFalconState)state;

  // Offline counts as open here, so the settings stay editable without a live port.
  boolean isOpen = isChannelOpenOrOffline();

  isChannelOpen();


  // Read-only fields get 3 as the second setActive argument while the channel is open and 0
  // otherwise.
  this.txt_microVersion.setActive( false, isOpen ? 3 : 0 );
  this.txt_fpgaVersion.setActive( false, isOpen ? 3 : 0 );
  this.txt_serial.setActive( false, isOpen ? 3 : 0 );
  this.ni_pcbTemp.setActive( false, isOpen ? 3 : 0 );
  this.ni_ccdTemp.setActive( false, isOpen ? 3 : 0 );
  this.ni_ccdTemp2.setActive( false, isOpen ? 3 : 0 );

  this.lst_videoMode.setActive( isOpen, 0 );
  // Trigger polarity is enabled only in the xs mode, and the single-exposure button (index 2) only
  // in the bs mode, because these are the modes where camUploadState and camCommand use them.
  this.lst_trigPolarity.setActive( isOpen && rfs.videoMode == IntX.CC(120, 115)/*xs*/, 0 );
  this.lst_testPattern.setActive( isOpen, 0 );
  this.lst_tec.setActive( isOpen, 0 );

  this.ni_exposure.setActive( isOpen, 0 );
  this.on_microExposure.setActive( isOpen, 0 );
  this.on_macroExposure.setActive( isOpen, 0 );
  this.ni_gain.setActive( isOpen, 0 );

  this.btn_camCommand[0].setActive( isOpen, 0 );
  this.btn_camCommand[1].setActive( isOpen, 0 );
  this.btn_camCommand[2].setActive( isOpen && rfs.videoMode == IntX.CC(98, 115)/*bs*/, 0 );
  // Example: Falcon with subsample 0x0101 at 1004×1002 leaves the button disabled. Any other
  // subsample, or a smaller width or height, enables it. AOI offsets are not part of this test.
  this.btn_maxaoi.setActive( isOpen &&
    ( rfs.subsample != 0x0101 || rfs.aoiWidth != rfs.MAXWIDTH
    || rfs.aoiHeight != rfs.MAXHEIGHT ), 0 );
  this.ni_aoiTop.setActive( isOpen, 0 );
  this.ni_aoiWidth.setActive( isOpen, 0  );
  this.ni_aoiLeft.setActive( isOpen, 0  );
  this.ni_aoiHeight.setActive( isOpen, 0  );
  this.lst_subsample.setActive( isOpen, 0  );
  this.on_antiBloom.setActive( isOpen, 0 );
    
  // exposure setup
  try
    {
    // The exposure box is shown on every card except Port; the lookup is guarded by the same
    // exception catch as in showAndTell.
    this.flp_panexp.setFlip( !this.card.getCurrentCardName().equals( "Port" ) );
    }
  catch( IllegalArgumentException ex ) { }

  // The base class runs last, after this model's own fields are set.
  super.setMuiDisable( state );
  }
//------------------------------------------------------------------------------
@Override
protected void getMuiInput( CameraState state, Object obj )
  {
  // Copies every widget's current variable into the state. The exposure variable is read through
  // RefDbl, numeric integer widgets through RefInt, and lists and toggles directly through get().
  RaptorFalconState rfs = (RaptorFalconState)state;

  // video config
  rfs.videoMode = lst_videoMode.getTheVar().get();
  rfs.trigPolarity = lst_trigPolarity.getTheVar().get();
  rfs.testPattern = lst_testPattern.getTheVar().get();
  rfs.tec = lst_tec.getTheVar().get();

  // exposure
  rfs.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

  // gain config
  rfs.gain = ((RefInt)this.ni_gain.getTheVar()).get();

  // aoi config
  rfs.aoiLeft = ((RefInt)this.ni_aoiLeft.getTheVar()).get();
  rfs.aoiWidth = ((RefInt)this.ni_aoiWidth.getTheVar()).get();
  rfs.aoiTop = ((RefInt)this.ni_aoiTop.getTheVar()).get();
  rfs.aoiHeight = ((RefInt)this.ni_aoiHeight.getTheVar()).get();
  rfs.subsample = this.lst_subsample.getTheVar().get();
  rfs.antiBloom = this.on_antiBloom.getTheVar().get();
  rfs.microExposure = this.on_microExposure.getTheVar().get();
  rfs.macroExposure = this.on_macroExposure.getTheVar().get();

  // The base class runs after the model fields are filled, so it sees them updated.
  super.getMuiInput( state, obj );
  }
//------------------------------------------------------------------------------
@Override
protected void setMuiInput( CameraState state )
  {
  // The reverse of getMuiInput: pushes every state field into its widget, including the read-only
  // identity and temperature fields, with ccdTemp feeding both temperature readouts.
  RaptorFalconState rfs = (RaptorFalconState)state;

  // status
  this.txt_microVersion.updateVar( rfs.microVersion );
  this.txt_fpgaVersion.updateVar( rfs.fpgaVersion );
  this.txt_serial.updateVar( rfs.serial );
  this.ni_pcbTemp.updateVar( rfs.pcbTemp );
  this.ni_ccdTemp.updateVar( rfs.ccdTemp );
  this.ni_ccdTemp2.updateVar( rfs.ccdTemp );

  // video config
  this.lst_videoMode.updateVar( rfs.videoMode );
  this.lst_trigPolarity.updateVar( rfs.trigPolarity );
  this.lst_testPattern.updateVar( rfs.testPattern );
  this.lst_tec.updateVar( rfs.tec );

  // aoi config
  this.ni_aoiTop.updateVar( rfs.aoiTop );
  this.ni_aoiWidth.updateVar( rfs.aoiWidth );
  this.ni_aoiLeft.updateVar( rfs.aoiLeft );
  this.ni_aoiHeight.updateVar( rfs.aoiHeight );

  // exposure
  this.ni_exposure.updateVar( rfs.exposure );
  this.ni_gain.updateVar( rfs.gain );
  this.lst_subsample.updateVar( rfs.subsample );
  this.on_antiBloom.updateVar( rfs.antiBloom );
  this.on_microExposure.updateVar( rfs.microExposure );
  this.on_macroExposure.updateVar( rfs.macroExposure );
  
    
  super.setMuiInput( state );
  }
//------------------------------------------------------------------------------
@Override
protected void setMuiConstraints( Object obj, CameraState state )
  {
  RaptorFalconState rfs = (RaptorFalconState)state;
  // Runs on the initial null call and when either exposure toggle changes, and makes changes only
  // for Falcon. Kite keeps the 1..60000 range set in the constructor.
  if( (obj == null) ||
      (obj == this.on_microExposure) ||
      (obj == this.on_macroExposure) )
    {
      if (isFalcon){
    // With the short toggle off, the minimum is 1.0; with it on, 0.001. With the long toggle on,
    // the maximum becomes 119304.647…, which times 3.6e7/1000 equals 2^32; otherwise it is 60000.
    double minexp = (0 == rfs.microExposure) ? 1.0D : 0.001D;
    double maxexp = 60000.0D;
    if( 1 == rfs.macroExposure ) maxexp = 119304.647083333333333333D;
    this.ni_exposure.setConstraintsAndFix(
      new MoiConstraintDblTime( minexp, maxexp, 'g' ) );
    // Pulls the stored exposure into the new range. Example: 70000 with the long toggle just
    // switched off becomes 60000, and 0.5 with the short toggle off becomes 1.0.
    rfs.exposure = Math.min( maxexp, Math.max( minexp, rfs.exposure ) );
      }
    }
  super.setMuiConstraints( obj, rfs );
  }
//------------------------------------------------------------------------------

@Override
protected void setStateConstraints( Object obj, CameraState state )
  {
  RaptorFalconState rfs = (RaptorFalconState)state;

  // First clamps each AOI value to its own range, without regard to the other values.
  rfs.aoiWidth = Math.min( rfs.MAXWIDTH, Math.max( rfs.MINWIDTH,rfs.aoiWidth ) );
  rfs.aoiHeight = Math.min( rfs.MAXHEIGHT, Math.max( rfs.MINHEIGHT, rfs.aoiHeight ) );
  rfs.aoiLeft = Math.min( rfs.MAXWIDTH-rfs.MINWIDTH, Math.max( 0,rfs.aoiLeft ) );
  rfs.aoiTop = Math.min( rfs.MAXHEIGHT-rfs.MINHEIGHT, Math.max( 0,rfs.aoiTop ) );
  // The low byte goes to subX and the high byte to subY. For 0x0203, subX is 3 and subY is 2.
  // Width is then raised to at least subY and height to at least subX.
  int subX = (rfs.subsample&0xFF) >> 0;
  int subY = (rfs.subsample&0xFF00) >> 8;
  // Pass 0 corrects only the partner of the widget the user edited; pass 1 applies every check.
  // Example, Falcon with MAXHEIGHT 1002: editing top to 900 with height 200 cuts the height to
  // 102, while editing height to 200 with top 900 moves the top to 802.
  for( int i = 0; i < 2; i++ )
    {
    rfs.aoiWidth = Math.max( rfs.aoiWidth, Math.max( subY, 1 ) );
    rfs.aoiHeight = Math.max( rfs.aoiHeight, Math.max( subX, 1 ) );

    if( ((obj == this.ni_aoiTop) || i > 0) &&
       rfs.aoiTop + rfs.aoiHeight > rfs.MAXHEIGHT )
      rfs.aoiHeight = rfs.MAXHEIGHT - rfs.aoiTop;
    if( ((obj == this.ni_aoiHeight) || i > 0) &&
       rfs.aoiTop + rfs.aoiHeight > rfs.MAXHEIGHT )
      rfs.aoiTop = rfs.MAXHEIGHT - rfs.aoiHeight;
    if( ((obj == this.ni_aoiLeft) || i > 0) &&
       rfs.aoiLeft + rfs.aoiWidth > rfs.MAXWIDTH )
      rfs.aoiWidth = rfs.MAXWIDTH - rfs.aoiLeft;
    if( ((obj == this.ni_aoiWidth) || i > 0) &&
       rfs.aoiLeft + rfs.aoiWidth > rfs.MAXWIDTH )
      rfs.aoiLeft = rfs.MAXWIDTH - rfs.aoiWidth;
    }
  super.setStateConstraints( obj, rfs );
  }
//------------------------------------------------------------------------------
@Override
protected void camInit( OutputStream os, boolean power ) throws SerialControlException
  {
  // The same three-byte init frame is sent again after a micro reset and after every attempt to
  // read the serial number.
  byte[] buf = new byte[]{ 'O', (byte)0x12/*DC2*/, 'P' };    // init
  send( os, buf );
  }
//------------------------------------------------------------------------------
@Override
protected int camCommand( OutputStream os, CameraState state, int actioncode )
                                                         throws SerialControlException
  {
  RaptorFalconState rfs = (RaptorFalconState)state;
  // The return value of each branch is passed back to the caller unchanged: 117 for abort, 100 for
  // micro reset, and 0 otherwise.
  if( actioncode == 0 )                               // abort exposure
    {
    // Abort writes 'U' into register 0xEC through the usual register frame.
    send( os, 0xEC, (byte)'U' );
    return 117;
    }
  else if( actioncode == 1 )                          // micro reset
    {
    // 'U','P' goes out directly through rs232.xmt, with no reply wait and no logging. After a
    // pause of 5000, the init frame is sent through send, which does wait for a 'P' reply.
    byte[] buf = new byte[]{ 'U', 'P' };
    rs232.xmt( buf );
    rs232.sleep( 5000 );
    buf = new byte[]{ 'O', (byte)0x12/*DC2*/, 'P' };   // init
    send( os, buf );
    return 100;
    }
  else if( actioncode == 2 )                          // single exposure
    {
    // Single exposure writes 1 to register 0xEA, the same register camUploadState sets to 0 for
    // the bs mode.
    send( os, 0xEA, (byte)1 );
    return 0;
    }
  return 0;
  }
//------------------------------------------------------------------------------
@Override
protected void camStatus( OutputStream os, CameraState state, int statuscode )
                                                        throws SerialControlException
  {
  RaptorFalconState rfs = (RaptorFalconState)state;
  if( statuscode == 0 )
    {
    // Status code 0 reads the CCD temperature before the base class handles the code; other codes
    // go straight to the base class.
    updateCCDTemp( rfs );
    }
  super.camStatus( os, state, statuscode );
  }
//------------------------------------------------------------------------------
private void updateCCDTemp( RaptorFalconState rfs ) throws SerialControlException
  {
  // Any SerialControlException is swallowed, so ccdTemp keeps its previous value when a read
  // fails. Models with neither flag set leave it untouched.
  try                                          // handle problems silently
    {
    if( this.isFalcon )
      {
      // One byte mapped linearly. Example: a reading of 32 gives 28.15 − 32×0.45 = 13.75.
      int tmp = query(0x6F) & 0xFF;
      rfs.ccdTemp = 28.15D + tmp * -0.45D;
      }
    if (this.isKite)                             // 12-bit reading converted via thermistor curve
      {
      // Four bits from 0x6E and eight from 0x6F form a 12-bit count from 0 to 4095. Example: 1024
      // gives V = 2.5, tR = 250/7.5 ≈ 33.33, and ln(33.33/27.404)/−0.0446 ≈ −4.39. V stays below
      // 10 for any 12-bit count, so the divisor stays positive.
      int rA   = (0xF & query(0x6E)) << 8;
      int rB   =  0xFF & query(0x6F);
      int vC   = (rA | rB);
      double V = (5 * vC) / 2048.0;
      double tR= 100.0 * V / (10-V);
      double nLn = Math.log(tR / 27.404) / -0.0446;
      rfs.ccdTemp = nLn;
      }
           
    }
  catch( SerialControlException ex ) { }
  }
//------------------------------------------------------------------------------
@Override
protected void camDownloadID( CameraState state ) throws SerialControlException
  {
  RaptorFalconState rfs = (RaptorFalconState)state;
  // Fields are blanked first, so any value not read in this pass shows as empty or zero instead of
  // the previous camera's value.
  rfs.serial = "";
  rfs.microVersion = "";
  rfs.fpgaVersion = "";
  rfs.pcbTemp = 0.0D;
  rfs.ccdTemp = 0.0D;

  // Allows retries+1 attempts. When the last one fails, the exception propagates and the rest of
  // the download is skipped.
  for( int retry = rfs.retries; ; retry-- )
    {
    try
      {
      byte[] buf = new byte[]{ 'V', 'P' };         // get micro version
      byte[] response = query1( buf, 2 );           // returns major, minor
      // The two response bytes are read as unsigned. Example: {2, 7} gives "V2.7".
      rfs.microVersion = "V" + Integer.toString(
        response[0] & 0xFF ) + '.' + Integer.toString( response[1] & 0xFF );
      break;
    } catch( SerialControlException ex ){
      if( retry > 0 ) continue;
      throw ex;
      }
    }
  // Uses query's own retries only; a failure here propagates out of camDownloadID.
  rfs.fpgaVersion = "V" + Integer.toString( query(0x7E) & 0xFF )
    + '.' + Integer.toString( query(0x7F) & 0xFF );
  // Unlike the version loop, running out of attempts here breaks quietly, leaving serial as the
  // empty string.
  for( int retry = rfs.retries; ; retry-- ) {
    try
      {
      byte[] response;
      byte[] buf = new byte[]{ 'O', (byte)0x13, 'P' };
      query1( buf, 0 );

      // get serial number
      buf = new byte[]{ 'S', (byte)0xAE,
        (byte)0x05, 0x01, 0, 0, 0x02, 0, 'P' };
      query1( buf, 0 );
      buf = new byte[]{ 'S', (byte)0xAF, 0x02, 'P' };
      response = query1( buf, 2 );
      rfs.serial = Integer.toString( (response[0] & 0xFF) |      // update serial#
        (((response[1] & 0xFF) << 8)) );
      break;
    }catch( SerialControlException ex ){
      if(retry > 0 ) continue;
      break;
      }
    finally
        {
        // Runs after every attempt, whether it succeeded, failed or broke out, so the init frame
        // always follows the serial sequence. A failure here propagates.
        query1( new byte[] {'O', (byte)0x12, 'P' }, 0 );
        }
    }

  try                                  // handle problems silently
    {
    int tmp;

    // Twelve bits, with the top four from 0x70. Example: 0x01 and 0x9C give 0x19C = 412, which is
    // 412>>4 = 25 plus 12/16, or 25.75.
    tmp = query(0x70) & 0x0F;          // get pcb temperature MSB
    tmp <<= 8;
    tmp |= query(0x71) & 0xFF;         // get pcb temperature LSB
    rfs.pcbTemp = (tmp >> 4) + (tmp & 0x0F)/16.0;
    }catch( SerialControlException ex ) { }

  // camUploadState builds its TEC write from this stored value, so that write matches the camera's
  // other control bits only after this download has run.
  rfs.fpgaCtrl = query(0x00);          // query FPGA control
  updateCCDTemp( rfs );                // get CCD temperature
  super.camDownloadID( rfs );
  }
//------------------------------------------------------------------------------
@Override
protected int camUploadState( OutputStream os, CameraState newst,
                                       CameraState oldst ) throws SerialControlException
  {
  // With no old state, every group is sent; otherwise only the groups whose fields changed are
  // sent.
  RaptorFalconState nu = (RaptorFalconState)newst;
  RaptorFalconState od = (RaptorFalconState)oldst;

  // video mode and trigger polarity
  if( od == null || nu.videoMode != od.videoMode || nu.trigPolarity != od.trigPolarity )
    {
    // Live writes 0 to 0xEA and then 0x10 to 0xF2. The xs mode clears 0xF2 and then writes
    // 2|polarity, that is 0x02 or 0x06, to 0xEA. The bs mode clears both registers.
    // camDownloadState decodes the same bits.
    if( nu.videoMode == 99/*c*/)
      {
      send( os, 0xEA, (byte)0 );
      send( os, 0xF2, (byte)0x10 );  // live
      }
    if( nu.videoMode == IntX.CC(120, 115)/*xs*/)
      {
      send( os, 0xF2, (byte)0 );
      send( os, 0xEA, (byte)(2 | nu.trigPolarity) );  // external trigger with polarity
      }
    if( nu.videoMode == IntX.CC(98, 115)/*bs*/ )
      {
      send( os, 0xF2, (byte)0 );
      send( os, 0xEA, (byte)0 );     // button trigger
      }
    }

  // exposure
    {
    if( od == null || nu.exposure != od.exposure )
      {
      // The value is divided by 1000 and scaled by 3.6e7 for Falcon or 2.0e7 for Kite. Example: 10
      // gives 360000 (0x00057E40) on Falcon and 200000 (0x00030D40) on Kite. A model with neither
      // flag set sends 0.
      long exposure = 0L;
      if (isFalcon)
          exposure = LongX.round(nu.exposure/1000.0D*3.6E7D);
      if (isKite)
          exposure = LongX.round(nu.exposure/1000.0D*2.0E7D);
      // Most significant byte first. For 0x00057E40, registers 0xEE..0xF1 receive 0x00, 0x05, 0x7E
      // and 0x40.
      send( os, 0xEE, (byte)(exposure >> 24) );
      send( os, 0xEF, (byte)(exposure >> 16) );
      send( os, 0xF0, (byte)(exposure >> 8) );
      send( os, 0xF1, (byte)exposure );
      }
    }

  // test pattern
  if( od == null || nu.testPattern != od.testPattern )
    send( os, 0xE1, (byte)((nu.testPattern == 1) ? 0x04 : 0) );

  // antiBloom
  if( od == null || nu.antiBloom != od.antiBloom )
    {
    // Each model has one 16-bit constant for off and one for on, split high byte to 0x0F and low
    // byte to 0x10. camDownloadState recognises only the on constant.
    int em2val = 0;
    if (this.isFalcon)
      em2val = (nu.antiBloom == 0) ? 0x0955 : 0x0A8C;
    if (this.isKite)
      em2val = (nu.antiBloom == 0) ? 0x06D6 : 0x08FC;
    send( os, 0x0F, (byte)(em2val >> 8) );
    send( os, 0x10, (byte)(em2val >> 0) );
    }


  // aoi
  if( od == null || nu.aoiLeft != od.aoiLeft || nu.aoiTop != od.aoiTop
    || nu.aoiWidth != od.aoiWidth || nu.aoiHeight != od.aoiHeight )
    {
    // Each value is sent low byte first. Example: a width of 1004 (0x03EC) puts 0xEC in 0xDF and
    // 0x03 in 0xE0. Casting to byte keeps the low 8 bits of each shift.
    send( os, 0xDD, (byte)(nu.aoiLeft >> 0) );
    send( os, 0xDE, (byte)(nu.aoiLeft >> 8) );
    send( os, 0xDF, (byte)(nu.aoiWidth >> 0) );
    send( os, 0xE0, (byte)(nu.aoiWidth >> 8) );
    send( os, 0xD9, (byte)(nu.aoiTop >> 0) );
    send( os, 0xDA, (byte)(nu.aoiTop >> 8) );
    send( os, 0xDB, (byte)(nu.aoiHeight >> 0) );
    send( os, 0xDC, (byte)(nu.aoiHeight >> 8) );
    }

  // gain
  if( od == null || nu.gain != od.gain )
    {
    send( os, 0x09, (byte)(nu.gain >> 8) );
    send( os, 0x0A, (byte)(nu.gain >> 0) );
    }

  // subsample
  if( od == null || nu.subsample != od.subsample )
    {
    // Each factor minus one fills one nibble, with subY high. Example: 0x0203 gives subX 3 and
    // subY 2, so the byte is (1<<4)|2 = 0x12.
    int subX = (nu.subsample&0xFF) >> 0;
    int subY = (nu.subsample&0xFF00) >> 8;
    send( os, 0xEB, (byte)((((subY-1) << 4) | ((subX-1) << 0))) );
    }

  // tec
  if ( od == null || nu.tec != od.tec)
    {
    // Clears this model's TEC bits in the stored control byte and writes it, then sets the bits
    // for the chosen level and writes again. Example, Falcon at level 2 with 0x15 stored: 0x04 is
    // written, then 0x15.
    byte tempFPGACtrl = nu.fpgaCtrl;
    if (isFalcon) tempFPGACtrl &= ~0x11;
    if (isKite)   tempFPGACtrl &= ~0x03; 
    send( os, 0, tempFPGACtrl);
    // Level 0 stops after the cleared write; only levels 1 and 2 produce the second write.
    if (nu.tec != 0)
      {
      if (isFalcon)
        {
        switch( nu.tec )
        {
          case 1: tempFPGACtrl |= 0x01; break;
          case 2: tempFPGACtrl |= 0x11; break;
        }
      }
      if (isKite)
        {
        switch( nu.tec )
        {
          case 1: tempFPGACtrl |= 0x01; break;
          case 2: tempFPGACtrl |= 0x03; break;
        }
      }
      
    send( os, 0, tempFPGACtrl);
    }
  }

  // The base class gets the same new and old states and its result is returned.
  return super.camUploadState( os, nu, od );
  }
//------------------------------------------------------------------------------
@Override
protected void camDownloadState( CameraState state ) throws SerialControlException
  {
  RaptorFalconState rfs = (RaptorFalconState)state;

  // exposure
  long exposure = ((query(0xEE) & 0xFFL) << 24)
                | ((query(0xEF) & 0xFFL) << 16)
                | ((query(0xF0) & 0xFFL) << 8)
                | ((query(0xF1) & 0xFFL) << 0);
  if (isFalcon)
      rfs.exposure = exposure/3.6E7D*1000.0D;
  if (isKite)
      rfs.exposure = exposure/2.0E7D*1000.0D;

  // internal ctrl
  rfs.testPattern = (query(0xE1) == 0x00 ? 0 : 1);
  byte buf1 = query(0xF2);
  byte buf2 = query(0xEA);
  // 0xF2 equal to 0x10 wins and gives live. Otherwise bit 0x02 of 0xEA gives the xs mode, and
  // anything else gives the bs mode.
  if( buf1 == 0x10 ) rfs.videoMode = 99/*c*/;
  else if( (buf2 & 0x02) != 0 )
    rfs.videoMode = IntX.CC(120, 115);   // xs

  else rfs.videoMode = IntX.CC(98, 115);// bs

  // Keeps bit 0x04 only, so polarity comes back as 0 or 4, matching the list items.
  rfs.trigPolarity = buf2 & 0x04;

  // gain
  rfs.gain = ((query(0x09) & 0xFF) << 8)
           | ((query(0x0A) & 0xFF) << 0);

  // aoi
  rfs.aoiLeft = ((query(0xDE) & 0xFF) << 8) | (query(0xDD) & 0xFF);
  rfs.aoiWidth = ((query(0xE0) & 0xFF) << 8) | (query(0xDF) & 0xFF);
  rfs.aoiTop = ((query(0xDA) & 0xFF) << 8) | (query(0xD9) & 0xFF);
  rfs.aoiHeight = ((query(0xDC) & 0xFF) << 8) | (query(0xDB) & 0xFF);
  if( rfs.aoiWidth > rfs.MAXWIDTH || rfs.aoiWidth < 0 )
    MuiSystem.theErrorLog.postWarning( this, new Frase(
      errorMessage( mesgUnexpectedResponse, "((query(0xE0)&0xFF)<<8) | (query(0xDF)&0xFF)",
      Integer.toString( rfs.aoiWidth, 16 ) ) ) );
  if( rfs.aoiHeight > rfs.MAXHEIGHT || rfs.aoiHeight < 0 )
    MuiSystem.theErrorLog.postWarning( this, new Frase(
      errorMessage( mesgUnexpectedResponse, "((query(0xDC)&0xFF)<<8) | (query(0xDB)&0xFF)",
      Integer.toString( rfs.aoiHeight, 16 ) ) ) );
  if( rfs.aoiLeft > rfs.MAXWIDTH || rfs.aoiLeft < 0 )
    MuiSystem.theErrorLog.postWarning( this, new Frase(
      errorMessage( mesgUnexpectedResponse, "((query(0xDE)&0xFF)<<8) | (query(0xDD)&0xFF)",
      Integer.toString( rfs.aoiLeft, 16 ) ) ) );
  if( rfs.aoiTop > rfs.MAXHEIGHT || rfs.aoiTop < 0 )
    MuiSystem.theErrorLog.postWarning( this, new Frase(
      errorMessage( mesgUnexpectedResponse, "((query(0xDA)&0xFF)<<8) | (query(0xD9)&0xFF)",
      Integer.toString( rfs.aoiTop, 16 ) ) ) );

  // subsample
  buf1 = query(0xEB);
  // Inverse of the upload packing: 0x12 gives (2+1) | (1+1)<<8 = 0x0203.
  rfs.subsample = ((buf1 & 0x0F)+1) | (((buf1 & 0xF0) >> 4) + 1) << 8;

  // tec
  buf1 = query(0x00/*fpga control*/);
  // Bit 0x01 clear means off. When it is set, level 2 is read from bit 0x10 on Falcon or bit 0x02
  // on Kite, and level 1 otherwise.
  if( (buf1&0x01) == 0 )
    rfs.tec = 0;
  else
    {
    rfs.tec = 1;
      if( isFalcon && (buf1&0x10) != 0 ) rfs.tec = 2;
      if( isKite && (buf1&0x02) != 0 ) rfs.tec = 2;
    }

  // antiBloom adj
  int em2val = ((query(0x0F) & 0xFF) << 8) | (query(0x10) & 0xFF);
  // Only the exact on constant gives 1; any other register value, including an unknown one, reads
  // as 0.
  if (isFalcon)
      rfs.antiBloom = (em2val == 0x0A8C) ? 1 : 0;
  if (isKite)
      rfs.antiBloom = (em2val == 0x08FC) ? 1 : 0;

  super.camDownloadState( rfs );
  }
//------------------------------------------------------------------------------
private void send( OutputStream os, int reg, byte content ) throws SerialControlException
  {
  // Register write frame: 'S', 0xE0, 0x02, register, value, 'P'. Any register number is cut to its
  // low byte.
  send( os, new byte[]{ 'S', -32/*E0*/, 0x02, (byte)reg, content, 'P' } );
  }
//------------------------------------------------------------------------------
private void send( OutputStream os, byte[] bytes ) throws SerialControlException
  {
  // The camera gets retries+1 attempts before the last exception propagates. When writing to a
  // stream, the first failure is rethrown without retrying.
  for( int retry = state.retries; ; retry-- )
    {
    try
      {
      send1( os, bytes );
      return;
      }
    catch( SerialControlException ex )
      {
      if( os != null || retry <= 0 ) throw ex;
      }
    }
  }
//------------------------------------------------------------------------------
private void send1( OutputStream os, byte[] bytes ) throws SerialControlException
  {
  if( os != null )           // send bytes to file when exporting
    {
    // Write failures are rethrown as code −22 carrying the I/O message.
    try { os.write( bytes ); } catch( IOException e )
      {
      throw new SerialControlException(
        -22,
        errorMessage( SerialControlException.mesgIO, e.getMessage() ) );
      }
    return;
    }
  else                        // send bytes to camera
    {
    // Leftover received bytes are drained and discarded before transmitting, so they cannot be
    // taken for this frame's reply.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();        // clean out leftovers
    rs232.xmt( bytes );
    logXmt( bytes );
    long time = System.currentTimeMillis();

    // Polls until the merged reply ends in 'P' or the timeout passes, sleeping 2 during the first
    // 100 and 10 after that, and calls the status strip's tickle on each poll.
    while( time + state.timeout > System.currentTimeMillis() )
      {
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      if( rs232.rcvEndsWith( (byte)'P' ) ) break;
      rs232.sleep( (System.currentTimeMillis() - time < 100) ? 2 : 10 );
      if( pan_status != null ) pan_status.tickle();
      }
    rs232.rcvMergeElements();
    // An empty queue after the wait is reported as no response (code −20).
    if( rs232.rcvQueueSize() == 0 )
      throw new SerialControlException( -20,
        errorMessage( SerialControlException.mesgNoResponse, bytes ) );

    byte[] buf = rs232.rcvQueueElementAt( 0 );
    logRcv( buf );
    rs232.rcvQueueRemoveElementAt( 0 );
    // Only the first reply byte is checked; anything other than 'P' is a bad response (code −15).
    if( buf[0] != 'P' )
      throw new SerialControlException( -15,
        errorMessage( SerialControlException.mesgBadResponse, bytes, buf ) );
    return;
    }
  }
//------------------------------------------------------------------------------
// reads a register twice and accepts the value only when both reads agree
final byte query( int register ) throws SerialControlException
  {
  // The first frame selects the register and the second reads it back as one data byte followed by
  // 'P'.
  byte[] bytes = new byte[]{ 'S', -32/*E0*/, 0x01, (byte)register, 'P' };
  byte[] bytb = new byte[]{ 'S', -31/*E1*/, 0x01, 'P' };
  for( int retry = state.retries; ; retry-- )
    {
    try
      {
      // Two full select-and-read cycles. Example: reads of 0x2A and 0x2A return 0x2A, while 0x2A
      // and 0x2B retry and, with no retries left, fail with code −15.
      query1( bytes, 0 );
      byte b1 = query1( bytb, 1 )[0];
      query1( bytes, 0 );
      byte b2 = query1( bytb, 1 )[0];
      if( b1 == b2 ) return b1;
      if( retry <= 0 )
        throw new SerialControlException( -15,
          errorMessage( SerialControlException.mesgBadResponse, bytb, new byte[]{ b1, b2 } ) );
      }
    catch( SerialControlException sce )
      {
      if( retry <= 0 ) throw sce;
      }
    }
  }
//------------------------------------------------------------------------------
private byte[] query1( byte[] stuff, int n ) throws SerialControlException
  {
  // Same receive handling as send1, but it sleeps 5 instead of 2 in the first 100 and checks the
  // reply's length and last byte.
  rs232.rcvPollAndQueue();
  rs232.rcvQueueRemoveAllElements();        // clean out leftovers
  rs232.xmt( stuff );
  logXmt( stuff );
  long time = System.currentTimeMillis();

  while( time + state.timeout > System.currentTimeMillis() )
  {
    rs232.rcvPollAndQueue();
    rs232.rcvMergeElements();
    if( rs232.rcvEndsWith( (byte)'P' ) ) break;
    rs232.sleep( (System.currentTimeMillis()-time < 100) ? 5 : 10 );
    if( pan_status != null ) pan_status.tickle();
  }
  rs232.rcvMergeElements();
  if( rs232.rcvQueueSize() == 0 )
    throw new SerialControlException( -20,
      errorMessage( SerialControlException.mesgNoResponse, stuff ) );

  byte[] buf = rs232.rcvQueueElementAt( 0 );

  logRcv( buf );
  rs232.rcvQueueRemoveElementAt( 0 );

  // The reply must end in 'P' and hold exactly n data bytes before it. query1(buf, 2) accepts only
  // three bytes, and query1(buf, 0) accepts only a lone 'P'.
  if( buf[buf.length-1] != 'P' )
    throw new SerialControlException( -15,
      errorMessage( SerialControlException.mesgBadResponse, stuff, buf ) );
  if( buf.length-1 != n )
    throw new SerialControlException( -15,
      errorMessage( SerialControlException.mesgBadResponse, stuff, buf ) );
  byte[] result = new byte[n];
  System.arraycopy( buf, 0, result, 0, n );
  return result;
  }
//------------------------------------------------------------------------------
@Override
protected boolean camUploadDataStream( byte[] data ) throws SerialControlException
  {
  // send packet by packet; each packet is preceded by its length byte
  for( int i = 0; i < data.length; /*No Increment*/ )
    {
    // Each packet is a length byte followed by that many bytes. Example: {3,'a','b','c',2,'x','y'}
    // sends "abc" and then "xy". A length byte that would run past the end stops the loop, and the
    // method still returns true.
    int b = data[i] & 0xFF;
    if( i+1+b > data.length ) break;
    byte[] stuff = new byte[b];
    System.arraycopy( data, i+1, stuff, 0, b );
    // Passing a null stream sends each packet to the camera with the usual retries, never to an
    // export file.
    send( null, stuff );
    i += (b+1);
    }
  return true;
  }
//------------------------------------------------------------------------------
@Override
public void muiAction( Object obj, Object obj1, Object obj2 )           // handle mui actions
  {
  // buttons bar button handling
  if( obj == this.card )
    {
    // A click on the card bar only refreshes enabled states and exposure visibility; nothing is
    // sent.
    setMuiDisable( this.state );
    return;
    }
  else if( obj instanceof MuiInput )
    {
    // Any input widget first has its value pulled into the state through the base class overload.
    getMuiInput( obj );
    }

  // other buttons handling
  if( obj == this.btn_maxaoi )
    {
    // newstate is the held state itself, not a copy, so the full-sensor values change the live
    // state. The action is then forwarded as a subsample change.
    RaptorFalconState newstate = (RaptorFalconState)this.state;
    newstate.subsample = 0x0101;
    newstate.aoiLeft = 0;
    newstate.aoiTop = 0;
    newstate.aoiWidth = newstate.MAXWIDTH;
    newstate.aoiHeight = newstate.MAXHEIGHT;
    obj = this.lst_subsample;
    }
  super.muiAction1( obj, obj1);
  }
//------------------------------------------------------------------------------
public void setState( RaptorFalconState newstate )
  {
  // An equal state returns early, so no update reaches setCameraState.
  if( this.state.equals(newstate) ) return;
  newstate.copy( newstate, this.state );
  super.setCameraState( this.state );
  }
//------------------------------------------------------------------------------
public RaptorFalconState getState() { return (RaptorFalconState)this.state.clone(); }
//------------------------------------------------------------------------------
public RaptorFalconState getMinState( RaptorFalconState cameraState )
  {
  // Works on a clone and sets exposure to the current constraint minimum, which for Falcon depends
  // on the short exposure toggle through setMuiConstraints.
  RaptorFalconState newstate = (RaptorFalconState)cameraState.clone();
  MoiConstraintDblTime mct =
    (MoiConstraintDblTime)this.ni_exposure.getConstraints();
  newstate.exposure = mct.getMinValue();
  return newstate;
  }
//------------------------------------------------------------------------------
public RaptorFalconState getMaxState( RaptorFalconState cameraState )
  {
  // Works on a clone and sets exposure to the current constraint maximum, which for Falcon is
  // 119304.647… while the long exposure toggle is on.
  RaptorFalconState newstate = (RaptorFalconState)cameraState.clone();
  MoiConstraintDblTime mct =
    (MoiConstraintDblTime)this.ni_exposure.getConstraints();
  newstate.exposure = mct.getMaxValue();
  return newstate;
  }
//------------------------------------------------------------------------------
public RaptorFalconState getAtomState( RaptorFalconState cameraState )
  {
  RaptorFalconState newstate = (RaptorFalconState)cameraState.clone();
  // The Falcon value equals 1/3.6e7 and the Kite value 1/2e7, the reciprocals of the scale factors
  // used in camUploadState. A model with neither flag set keeps the clone's exposure.
  if( this.isFalcon )
    newstate.exposure = 2.7777777777777777E-8D;
  if( this.isKite )
    newstate.exposure = 5.0E-8D;
  return newstate;
  }
//------------------------------------------------------------------------------
protected static int[] RaptorIcon = {16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16448250, 15198183, 13684944, 13224393,
        13684944, 15132390, 16448250, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        15000804, 11645361, 9211020, 8158332, 7895160, 6710886, 5131854, 3487029, 4539717, 7697781, 12566463,
        16514043, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16639940, 12816433, 4274992, 7232548, 4144176, 5526612, 13027014, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16773853, 14521114, 4077872, 6050089, 16633601, 15583238,
        9796643, 4078644, 10461087, 16711422, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16762474,
        8873502, 3355443, 9073693, 16765952, 16769325, 16771219, 13015588, 3355443, 11316396, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16759092, 7233060, 3355443, 9205021, 16763648, 16764952, 16769379,
        15183638, 3881787, 6052956, 15395562, 16777215, 16777215, 16777215, 16777215, 16777215, 16757558, 10057242,
        3355443, 6246440, 16691968, 16760075, 16768810, 13475882, 3947580, 13355979, 10921638, 16777215, 16777215,
        16777215, 16777215, 16777215, 16630646, 15763204, 5587498, 3421235, 12678928, 16749569, 16686099, 8083751,
        5723991, 16645629, 11513775, 16777215, 16777215, 16777215, 16777215, 16777215, 15986149, 13399583, 15824644,
        10639384, 9458204, 16152835, 10640664, 3486771, 11184810, 16777215, 14145495, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 13289928, 7556658, 9522201, 9259803, 5979689, 3421236, 8684676, 16645629,
        16777215, 16053492, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 15263976,
        10066329, 7697781, 8816262, 13158600, 16711422, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215};
//------------------------------------------------------------------------------

protected static int[] HoribaIcon = {16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16447993,
        16316662, 16777215, 16777215, 16777215, 16777215, 16777215, 16052193, 16777214, 16777215, 16579316,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16645630, 15330023,
        11777195, 11250850, 15593456, 15725560, 16054266, 16317179, 15855593, 13219727, 16514301, 16579577,
        15719867, 16711421, 16777215, 16777215, 16777215, 16777215, 16777215, 15594489, 12242405, 8363203, 9084325,
        9740960, 8754323, 8490646, 6720699, 7115971, 9147803, 8095875, 7961965, 9543332, 9209455, 10917496,
        10532822, 12504547, 16448251, 16777215, 16777215, 11783658, 6724562, 4949958, 3635133, 5606080, 7709902,
        6986174, 4157350, 3240632, 3240889, 4550043, 4946593, 5340577, 4878999, 5336456, 5797787, 5012921, 5867709,
        15528693, 16777215, 16777215, 9417438, 4357055, 4357569, 4423361, 4753094, 5345484, 5213899, 3963582,
        3701182, 3569340, 3437241, 3503804, 3635903, 3306170, 3370422, 3503291, 3895984, 4091816, 14082797,
        16777215, 16382973, 5343687, 4291262, 4554176, 4685505, 4686532, 4818373, 4686788, 4423618, 3898303,
        3700155, 3895993, 3699129, 3633336, 3633336, 3632823, 3043256, 2974625, 3762853, 11913696, 16777215,
        16580094, 5670597, 4159934, 4488384, 4619712, 4488641, 4422848, 4160447, 3963582, 3504061, 3699899, 3502521,
        3698872, 3633336, 3633079, 3567544, 3239094, 2779564, 3236505, 10269647, 16777215, 15266297, 4750784,
        4356542, 4357055, 4225983, 3897533, 4359108, 5608139, 4292800, 3699899, 3830714, 3502521, 3436985, 3633336,
        3633079, 3633079, 2975923, 2449570, 2315918, 8494530, 16777215, 15397626, 5012415, 4356285, 4159934,
        3963069, 4949951, 8164758, 7113112, 6324363, 6195369, 3438011, 3633593, 3567544, 3632823, 3501751, 3501751,
        2384302, 1266325, 2842523, 8625857, 16777215, 15003128, 4618942, 4225213, 3963069, 3766461, 10200199,
        6843999, 2243927, 4475456, 7565903, 5210797, 3699129, 3502007, 3501494, 3501494, 3304887, 2712495, 2252967,
        2644628, 8231613, 16777215, 15725819, 5472450, 4159421, 4159421, 3767745, 12035683, 1651796, 728896,
        1775632, 2568225, 8556667, 3895737, 3502007, 3435958, 3435958, 3435702, 1858729, 1331862, 1856141, 8363457,
        16777215, 15528954, 4553663, 4159934, 4094141, 4161987, 11705954, 1518664, 860483, 1123375, 2309691,
        8883567, 3764665, 3698359, 3370166, 3435702, 3500981, 1332125, 1396627, 3236251, 10269131, 16777215,
        16251645, 6720199, 4159934, 4094141, 3832510, 11314806, 3815734, 1323606, 1328247, 1592183, 9081982,
        3764665, 3502007, 3369909, 3369909, 3304373, 2055081, 1857695, 1987468, 11518680, 16777215, 16777215,
        6065096, 4225213, 3897790, 4093628, 8100769, 8548937, 5924970, 5996968, 5798808, 9084566, 3895737, 3501751,
        3304373, 3435445, 3238580, 1396375, 1266325, 3235735, 13095394, 16777215, 16777215, 9218519, 4356285,
        4159934, 4028092, 3833024, 9610646, 10199173, 13819082, 11909266, 5014974, 3699129, 3369909, 3238837,
        3238837, 3173045, 2384046, 1792154, 4681377, 16317178, 16777215, 16777215, 13952244, 4224700, 4094141,
        4028092, 3700155, 3568827, 5081797, 6264264, 3898303, 3699129, 3370679, 3173301, 3238837, 3173045, 3173045,
        1461396, 1791378, 7179189, 16711421, 16777215, 16777215, 16448766, 10204381, 6655433, 4422334, 3896507,
        3830201, 3830458, 3895993, 3699129, 3632566, 3238837, 3238837, 3173045, 3173045, 3041715, 2843824, 4222114,
        15002610, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 15397113, 12372711, 9611734, 7179720,
        5143486, 3764408, 3435702, 3304373, 3238837, 3107252, 3107252, 3106995, 2383784, 12044252, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16711422, 15791098, 14410226, 13292010, 12634597, 12042721, 11648223, 11319260, 12504038, 16777214,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215,
        16777215, 16777215, 16777215, 16777215};
//------------------------------------------------------------------------------


}
// -----------------------------------------------------------------------------
