/*
 * Builds a Swing control panel for Basler A210 and A201 cameras and talks to the camera over
 * RS-232 in a small binary packet protocol. The constructor binds each input widget to a field of
 * a BaslerA210CState, lays the widgets out on tabbed cards and, unless told not to, opens the
 * serial port. The inherited framework then moves data in a cycle: getMuiInput copies widgets into
 * the state, setStateConstraints and setMuiConstraints repair values that conflict, camUploadState
 * sends only the register groups that changed, and camDownloadState and camDownloadID read
 * registers back through query. Writes go through xmt1 and reads go through query; both build
 * STX/ETX frames with an XOR checksum and wait for an ACK or NAK reply.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class BaslerA210CControl extends CameraControlRS232 {

  /**
   * Tabbed card container holding every settings panel; its current card name decides whether the
   * exposure box is shown.
   */
  MuiCard card;

  /**
   * Flip that holds an empty panel and the exposure box; setMuiDisable shows the box whenever the
   * Port card is not current.
   */
  MuiFlip flp_panexp;

  MuiNumInput ni_exposure;
  MuiNumInput ni_frameperiod;
  MuiListInput lst_expmode;
  
  MuiListInput lst_pattern;
  MuiListInput lst_binning;

  MuiNumInput ni_oddgain;
  MuiNumInput ni_evngain;
  MuiNumInput ni_oddoffset;
  MuiNumInput ni_evnoffset;

  MuiTextInput txt_ctrlFirmware;
  MuiTextInput txt_fpgaFirmware;
  MuiTextInput txt_ctrlProtocol;
  
  MuiListInput lst_outputmode;
  MuiListInput lst_digitalshift;
  /**
   * Created only for A201 models, so it stays null otherwise and every use checks for null first.
   */
  MuiListInput lst_channelmode;
  
  MuiNumInput ni_aoitop;
  MuiNumInput ni_aoiwidth;
  MuiNumInput ni_aoileft;
  MuiNumInput ni_aoiheight;
  
  MuiNumInput ni_camstatus;

  MuiTextInput txt_vendor;
  MuiTextInput txt_model;
  MuiTextInput txt_id;
  MuiTextInput txt_serial;

  /**
   * Model string passed to the constructor; only its prefix is used, to set isV1 or isV2.
   */
  String cameraModel;
  
  /**
   * STX and ETX frame every packet sent; a reply's first byte is expected to be ACK or NAK.
   */
  final byte stx = 0x02;
  final byte etx = 0x03;
  final byte ack = 0x06;
  final byte nak = 0x15;
  
  /**
   * At most one of these is set by the constructor. A model that matches neither prefix leaves
   * both false; the code then takes the non-V1 branches but creates no channel-mode list.
   */
  boolean isV1 = false;
  boolean isV2 = false;
  
  public BaslerA210CControl(
    MuiInputee inputee,
    BaslerA210CState state,
    SerialControlParms parms,
    String debugline,
    String model,
    int flags ) 
  {
    // The constructor calls super first, so that pck_rs232parm, pan_status and the inherited
    // buttons exist before they are configured and laid out below.
    super( inputee, state, debugline, parms, 14527, "" );
    cameraModel = model;

    // The prefix test chooses the register map and value ranges used later: "A210" gives the V1
    // gain range 4.5 to 34.5 and the 0xC0 mode register, and "A201" gives the channel-mode list.
    if( cameraModel.startsWith( "A210")){
      isV1 = true;
    }
    else if( cameraModel.startsWith( "A201" )){
      isV2 = true;
    }
    
    // V1 has no channel-mode widget, so the state is pinned to 2 channels; camUploadState then
    // always clears the channel bit of register 0xC0.
    if( isV1 )
      state.channelMode = 2;

    // The serial settings are fixed here, overriding whatever the caller passed in parms, before
    // the parameter panel is loaded with them.
    parms.baud = 9600;
    parms.bits = 8;
    parms.parity = 110;
    parms.stopbits = 10;
    parms.flow = 0;
    pck_rs232parm.setParms( parms );
    MoiFrases frases = new MoiFrases( getClass());
    
    String identtext = "Identification, as reported by the camera.";
    String statustext = "Status, as reported by the camera.";
    String moretext = "See the Basler camera's manual for more information.";
    String tiptext = "Adjustment of the camera's operating mode.";
    
    // Each list input is bound to a state field through a RefIntVar. fixVar is called after all
    // items are added, presumably so the variable can be brought into line with the item list.
    lst_outputmode = new MuiListInput( this, new RefIntVar( state.outputMode ), frases, "Output Mode", 
     MuiStyle.intWidth, true, 0 );
    lst_outputmode.addItem( frases, "8 Bit", 8 );
    lst_outputmode.addItem( frases, "10 Bit", 10 );
    lst_outputmode.fixVar();
    lst_outputmode.setTip( frases, tiptext + "  " + moretext );
    
    if( isV2 ){
      lst_channelmode = new MuiListInput( this, new RefIntVar( state.channelMode ), frases, "Channel Mode", 
      MuiStyle.intWidth, true, 0 );
      lst_channelmode.addItem( frases, "1 Channel", 1 );
      lst_channelmode.addItem( frases, "2 Channel", 2 );
      lst_channelmode.fixVar();
      lst_channelmode.setTip( frases, tiptext + "  " + moretext );
    }
    
    lst_expmode = new MuiListInput( this, new RefIntVar( state.expmode ), frases, "Exposure Mode",
     MuiStyle.intWidth, true, 0 );
    // Exposure modes are stored as two-character codes from IntX.CC. camUploadState maps them to
    // register 0xA0 values 0, 4 and 5, and camDownloadState maps them back.
    lst_expmode.addItem( frases, "Free Run Prog.", IntX.CC( 'p', 'f' ));
    lst_expmode.addItem( frases, "EXSYNC Level", IntX.CC( 'l', 'x' ));
    lst_expmode.addItem( frases, "EXSYNC Prog.", IntX.CC( 'p', 'x' ));
    lst_expmode.fixVar();
    lst_expmode.setTip( frases, tiptext + "  " + moretext );
    
    ni_exposure = new MuiNumInput( this, frases, "Exposure", null,
     new RefDblVar( state.exposure ), 
     new MoiConstraintDblTime( 0.001, 16777.215, 'i', 1048575 ), 
     new MoiStrDblTime( 'f', 3, MuiStyle.intWidth, 7, 2, 2 ),
     new MoiIncDecDbl( 10.0 ), 
     MuiStyle.intWidth, -732889088 );
    ni_exposure.setTip( frases, tiptext + "  " + moretext );
    
    // The lower bound is computed from the AOI height in the state at construction;
    // setMuiConstraints replaces it whenever the state changes while in free-run mode.
    ni_frameperiod = new MuiNumInput( this, frases, "Frame Period", null,
     new RefDblVar( state.frameperiod ), 
     new MoiConstraintDblTime( infoMinFramePeriod( state ), 16777.215, 'i', 1048575 ), 
     new MoiStrDblTime( 'f', 3, MuiStyle.intWidth, 131079, 2, 2 ),
     new MoiIncDecDbl( 10.0 ), 
     MuiStyle.intWidth, -732889088 );
    ni_frameperiod.setTip( frases, tiptext + "  " + moretext ); 
    
    lst_digitalshift = new MuiListInput( this, new RefIntVar( state.digitalShift ), frases, "Digital Shift",
     MuiStyle.intWidth, true, 0 );
    lst_digitalshift.addItem( frases, "0 Bits", 0 );
    lst_digitalshift.addItem( frases, "1 Bit", 1 );
    lst_digitalshift.addItem( frases, "2 Bits", 2 );
    lst_digitalshift.addItem( frases, "3 Bits", 3 );
    lst_digitalshift.fixVar();
    lst_digitalshift.setTip( frases, tiptext + "  " + moretext );
    
    lst_binning = new MuiListInput( this, new RefIntVar( state.binning ), frases, "Binning",
     MuiStyle.intWidth, true, 0 );
    // A binning code packs one factor in the high byte and the other in the low byte;
    // camUploadState sends the high factor to 0xA3 and the low factor to 0xA4.
    lst_binning.addItem( frases, "1 \u00d7 1", 0x0101 );
    lst_binning.addItem( frases, "1 \u00d7 2", 0x0102 );
    lst_binning.addItem( frases, "2 \u00d7 1", 0x0201 );
    lst_binning.addItem( frases, "2 \u00d7 2", 0x0202 );
    lst_binning.fixVar();
    lst_binning.setTip( frases, tiptext + "  " + moretext ); 
    
    // AOI left and width share the horizontal limit of 1008 and top and height share the vertical
    // limit of 1018; setStateConstraints keeps each pair's sum inside its limit.
    ni_aoileft = new MuiNumInput( this, frases, "AOI Left", null,
     new RefIntVar( state.aoiLeft ), 
     new MoiConstraintLongOdd( 0, 1008, false ), 
     new MoiStrLong( 10 ), 
     new MoiIncDecLong( 2 ),
     MuiStyle.intWidth, -1069481984 );
    ni_aoiwidth = new MuiNumInput( this, frases, "AOI Width", null,
     new RefIntVar( state.aoiWidth ), 
     new MoiConstraintLong( 1, 1008 ), 
     new MoiStrLong( 10 ), 
     new MoiIncDecLong( 2 ), 
     MuiStyle.intWidth, -1069481984 );
    ni_aoitop = new MuiNumInput( this, frases, "AOI Top", null,
     new RefIntVar( state.aoiTop ), 
     new MoiConstraintLongOdd( 0, 1018, false ), 
     new MoiStrLong( 10 ), 
     new MoiIncDecLong( 2 ), 
     MuiStyle.intWidth, -1069481984 );
    ni_aoiheight = new MuiNumInput( this, frases, "AOI Height", null,
     new RefIntVar( state.aoiHeight ), 
     new MoiConstraintLong( 1, 1018 ), 
     new MoiStrLong( 10 ), 
     new MoiIncDecLong( 2 ), 
     MuiStyle.intWidth, -1069481984 );
    ni_aoileft.setTip( frases, tiptext + "  " + moretext );
    ni_aoitop.setTip( frases, tiptext + "  " + moretext );
    ni_aoiwidth.setTip( frases, tiptext + "  " + moretext );
    ni_aoiheight.setTip( frases, tiptext + "  " + moretext );
    
    // The gain range depends on the model and must match the range that camUploadState and
    // camDownloadState use when converting to and from raw register values.
    ni_oddgain = new MuiNumInput( this, frases, "Gain, Odd", null,
     new RefDblVar( state.gainodd ), 
     isV1 ? new MoiConstraintDbl( 4.5, 34.5 ) : new MoiConstraintDbl( 3.7, 40.0 ), 
     new MoiStrDbl( 'f', 1, MuiStyle.intWidth ),
     new MoiIncDecDbl( 1.0 ), 
     MuiStyle.intWidth, -1069481984 );
    ni_evngain = new MuiNumInput( this, frases, "Gain, Even", null,
     new RefDblVar( state.gainevn ), 
     isV1 ? new MoiConstraintDbl( 4.5, 34.5 ) : new MoiConstraintDbl( 3.7, 40.0 ), 
     new MoiStrDbl( 'f', 1, MuiStyle.intWidth ),
     new MoiIncDecDbl( 1.0 ), 
     MuiStyle.intWidth, -1069481984 );
    ni_oddoffset = new MuiNumInput( this, frases, "Offset, Odd", null,
     new RefIntVar( state.offsetodd ), 
     new MoiConstraintLong( 0, 1023 ), 
     new MoiStrLong( 10 ), 
     new MoiIncDecLong( 1 ), 
     MuiStyle.intWidth, -1069481984 );
    ni_evnoffset = new MuiNumInput( this, frases, "Offset, Even", null,
     new RefIntVar( state.offsetevn ), 
     new MoiConstraintLong( 0, 1023 ), 
     new MoiStrLong( 10 ), 
     new MoiIncDecLong( 1 ), 
     MuiStyle.intWidth, -1069481984 );
    ni_oddgain.setTip( frases, tiptext + "  " + moretext );
    ni_evngain.setTip( frases, tiptext + "  " + moretext );
    ni_oddoffset.setTip( frases, tiptext + "  " + moretext );
    ni_evnoffset.setTip( frases, tiptext + "  " + moretext );
    
    lst_pattern = new MuiListInput( this, new RefIntVar( state.testimage ), frases, "Test Image",
     MuiStyle.intWidth, true, 0 );
    lst_pattern.addItem( frases, "Off", 0 );
    lst_pattern.addItem( frases, "Gradient", 1 );
    // Only V1 offers a third test-image choice, value 2, which is sent unchanged to register 0xA1.
    if( isV1 )
      lst_pattern.addItem( frases, "Vertical Line", 2 );
    lst_pattern.fixVar();
    lst_pattern.setTip( frases, tiptext + "  " + moretext );
    
    // Identification fields are display-only; camDownloadID fills them and setMuiInput pushes them
    // into the widgets.
    txt_model  = new MuiTextInput( this, frases, "Model",null,
      new RefStringVar( state.model ), 
      new MoiStrTextHex( 1, 'a' ), 
      MuiStyle.intWidth, false, 3 );
    txt_vendor  = new MuiTextInput( this, frases, "Vendor",null,
      new RefStringVar( state.vendor ), 
      new MoiStrTextHex( 1, 'a' ), 
      MuiStyle.intWidth, false, 3 );
    txt_id  = new MuiTextInput( this, frases, "ID",null,
      new RefStringVar( state.id ), 
      new MoiStrTextHex( 1, 'a' ), 
      MuiStyle.intWidth, false, 3 );
    txt_serial  = new MuiTextInput( this, frases, "Serial #",null,
      new RefStringVar( state.serial ), 
      new MoiStrTextHex( 1, 'a' ), 
      MuiStyle.intWidth, false, 3 );
    
    txt_ctrlFirmware = new MuiTextInput( this, frases, "Ctrl Firmware",null,
      new RefStringVar( state.controllerFirmware ), 
      new MoiStrTextHex( 1, 'a' ), 
      MuiStyle.intWidth, false, 3 );
    txt_ctrlProtocol = new MuiTextInput( this, frases, "Ctrl Protocol",null,
      new RefStringVar( state.controllerProtocol ), 
      new MoiStrTextHex( 1, 'a' ), 
      MuiStyle.intWidth, false, 3 );
    txt_fpgaFirmware = new MuiTextInput( this, frases, "FPGA Firmware",null,
      new RefStringVar( state.fpgaFirmware ), 
      new MoiStrTextHex( 1, 'a' ), 
      MuiStyle.intWidth, false, 3 );
      
    txt_model.setTip( frases, identtext + "  " + moretext );
    txt_vendor.setTip( frases, identtext + "  " + moretext );
    txt_id.setTip( frases, identtext + "  " + moretext );
    txt_serial.setTip( frases, identtext + "  " + moretext );
    
    txt_ctrlFirmware.setTip( frases, identtext + "  " + moretext );
    txt_fpgaFirmware.setTip( frases, identtext + "  " + moretext );
    txt_ctrlProtocol.setTip( frases, identtext + "  " + moretext );
        
    ni_camstatus
    = new MuiNumInput( this, frases, "Camera Status", null,
    new RefIntVar( state.camstatus ), null, // constraint
    new MoiStrLong( 2, 0xFFFF, false, 0, 0 ), null, // increment
    MuiStyle.intWidth, 3 );  
    ni_camstatus.setTip( frases, statustext + "  " + moretext );
    
    // Each preset button passes its index, which camPreset sends as the data byte of command 0x45.
    btn_camPresets[0] = new CameraControlPanel.CamPresetsButton( 0, this, frases, "Load Factory Defaults 0", 0, 64 );
    btn_camPresets[1] = new CameraControlPanel.CamPresetsButton( 1, this, frases, "Load Factory Defaults 1", 0, 64 ); 
    btn_camUpdateID = new MuiButton( this, frases, "Update Status", 0, 64 );
    btn_reset = new MuiButton( this, frases, "Reset Camera", 0, 64 );
    btn_camPresets[0].setTip( frases, tiptext + "  " + moretext );
    btn_camPresets[1].setTip( frases, tiptext + "  " + moretext );
    btn_reset.setTip( frases, tiptext + "  " + moretext );
    
    /*
     * Here at last we layout all the cards.
     */
    
    getMuiInput( state, null );
         
    // Each panel stacks its widgets in one column, with gridy -1 placing each on a new row,
    // right-aligned.
    MuiPanel pan_communication = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( pan_communication, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm );
    AwtX.gridBagAdd( pan_communication, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode );
    AwtX.gridBagAdd( pan_communication, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets( 50 ));
    AwtX.gridBagAdd( pan_communication, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets( 25 ));
    
    MuiPanel pan_exposure = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure, MuiStyle.getScaledVerticalInsets( 25 ));
    AwtX.gridBagAdd( pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets( 0, 0, 0, 0 ));
    AwtX.gridBagAdd( pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, ni_frameperiod );
    AwtX.gridBagAdd( pan_exposure, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_frameperiod.getScrollPot(), new Insets( 0, 0, 0, 0 ));
    
    MuiPanel pan_mode = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expmode );
    AwtX.gridBagAdd( pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputmode );
    if( lst_channelmode != null )
      AwtX.gridBagAdd( pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_channelmode );
    AwtX.gridBagAdd( pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_pattern );
    
    MuiPanel pan_gain = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_evngain );
    AwtX.gridBagAdd( pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_oddgain );
    AwtX.gridBagAdd( pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_evnoffset );
    AwtX.gridBagAdd( pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_oddoffset );
    AwtX.gridBagAdd( pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, lst_digitalshift );
    
    MuiPanel pan_aoi = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoileft );
    AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoitop );
    AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiwidth );
    AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiheight );
    AwtX.gridBagAdd( pan_aoi, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning );
    
    MuiPanel pan_save_load = new MuiPanel( new GridBagLayout());
    if( btn_save!=null )
      AwtX.gridBagAdd( pan_save_load, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save );
    if( btn_load!=null )
      AwtX.gridBagAdd( pan_save_load, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load );

    MuiPanel pan_camstatus = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camstatus );
    AwtX.gridBagAdd( pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd( pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_reset );
    AwtX.gridBagAdd( pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0] );
    AwtX.gridBagAdd( pan_camstatus, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[1] );
    
    MuiPanel pan_identification = new MuiPanel( new GridBagLayout());
    AwtX.gridBagAdd( pan_identification, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vendor );
    AwtX.gridBagAdd( pan_identification, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model );
    AwtX.gridBagAdd( pan_identification, 0, -1, 1, 1, GridBagConstraints.EAST, txt_id );
    AwtX.gridBagAdd( pan_identification, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial );
    AwtX.gridBagAdd( pan_identification, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ctrlFirmware );  
    AwtX.gridBagAdd( pan_identification, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ctrlProtocol );  
    AwtX.gridBagAdd( pan_identification, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaFirmware );  
    
    card = new MuiCard( this, 589824 );
    card.addCard( frases, "Port", "CamPort", pan_communication, "Communication" );
    card.addCard( frases, "Gain", "CamGain", pan_gain, "Gain & Offset" );
    card.addCard( frases, "Mode", "CamMode", pan_mode, "Timing & Mode" );
    card.addCard( frases, "AOI", "CamAOI", pan_aoi, "Area of Interest" );
    // The Misc card is added only when the inherited save or load button exists, so card indices
    // after AOI shift depending on those buttons.
    if(( btn_save!=null ) || (btn_load!=null ))
      card.addCard( frases, "Misc", "CamMisc", pan_save_load, "Miscellaneous" );
    card.addCard( frases, "Stat", "CamStat", pan_camstatus, "Status" );
    card.addCard( frases, "Info", "CamInfo", new MuiScrollPanel( pan_identification, 0, 3 ), "Information" );

    flp_panexp = new MuiFlip();
    flp_panexp.addFlip( false, new MuiPanel());
    flp_panexp.addFlip( true, new MuiBox1( frases, "Exposure & Rate", pan_exposure, 3407872, 0.5 ));
    
    swingSetLayout( new BorderLayout());
    swingAdd( "North", card );
    swingAdd( "Center", flp_panexp );
    swingAdd( "South", new MuiBox1( pan_status, 3407872 ));

    // Callers that pass NOSHOWANDTELL must call showAndTell themselves before the port is opened
    // or the widgets are enabled.
    if(( flags & NOSHOWANDTELL )== 0 )
      showAndTell();
  }


  /**
   * Enables widgets to match the current state, opens the serial port, and then, if the channel is
   * usable and the Port card is showing, moves to the Gain card and reveals the exposure box. The
   * card switch is skipped when the port stays closed, so the user stays on the Port settings.
   */
  public void showAndTell(){

    setMuiDisable( state );

    rs232open( true );

    try{
      if( isChannelOpenOrOffline() && card.getCurrentCardName().equals( "Port" )){
        card.setCard( "Gain" );
        flp_panexp.setFlip( true );
      }
    } 
    catch( IllegalArgumentException exception ){
    } // mui card has no cards
  }

  @Override
  protected void harvestCameraSettings( RefString rs, Object[] params )
  {
    // Collects settings from the exposure box and then from each card in turn, starting at index
    // 1. The loop has no fixed bound: it ends only when getCardComponent throws
    // IllegalArgumentException for an index past the last card.
    snapSettings( rs, params, flp_panexp );

    for( int k = 1; true; k++ ){
      try{
        snapSettings( rs, params, card.getCardComponent( k ));
      } 
      catch( IllegalArgumentException exception ){
        break;
      }
    }
  }

  @Override
  protected void setMuiDisable( CameraState state )
  {
    // All setMuiDisable, getMuiInput and setMuiInput overrides cast to BaslerA210CState, so only
    // that state type may be passed in.
    BaslerA210CState camstate = (BaslerA210CState) state;

    boolean ok = isChannelOpenOrOffline();
    isChannelOpen();

    // Identification and status fields are never editable: the first argument is always false, and
    // the second switches between 3 and 0 by whether the channel is usable.
    txt_model.setActive( false, ok ? 3 : 0 );
    txt_vendor.setActive( false, ok ? 3 : 0 );
    txt_id.setActive( false, ok ? 3 : 0 );
    txt_serial.setActive( false, ok ? 3 : 0 );
    txt_ctrlFirmware.setActive( false, ok ? 3 : 0 );
    txt_ctrlProtocol.setActive( false, ok ? 3 : 0 );
    txt_fpgaFirmware.setActive( false, ok ? 3 : 0 );
    ni_camstatus.setActive( false, ok ? 3 : 0 );
    
    // Exposure is editable only in the two programmable modes and frame period only in free-run,
    // because camUploadState derives register 0xA7 from both values and the level-controlled mode
    // takes its timing from the external signal.
    ni_exposure.setActive( ok
    && (( camstate.expmode == IntX.CC( 'p', 'f' )) 
    || ( camstate.expmode == IntX.CC( 'p', 'x' ))), 0 );
    ni_frameperiod.setActive( ok
    && ( camstate.expmode == IntX.CC( 'p', 'f' )), 0 );
    ni_oddgain.setActive( ok, 0 );
    ni_evngain.setActive( ok, 0 );
    ni_oddoffset.setActive( ok, 0 );
    ni_evnoffset.setActive( ok, 0 );
    lst_expmode.setActive( ok, 0 );
    lst_pattern.setActive( ok, 0 );
    lst_outputmode.setActive( ok, 0 );
    lst_digitalshift.setActive( ok, 0 );
    
    ni_aoileft.setActive( ok, 0 );
    ni_aoiwidth.setActive( ok, 0 );
    ni_aoitop.setActive( ok, 0 );
    ni_aoiheight.setActive( ok, 0 );
    lst_binning.setActive( ok, 0 );
    
    if( lst_channelmode != null )
      lst_channelmode.setActive( ok, 0 );
    
    try{
      // The exposure box is hidden while the Port card is showing and shown on every other card.
      flp_panexp.setFlip( !card.getCurrentCardName().equals( "Port" ));
    } catch( IllegalArgumentException exception ){
    }
    
    // The superclass call comes after this class's widgets are set, so any enabling it applies to
    // shared widgets is applied last.
    super.setMuiDisable( camstate );
  }

  @Override
  protected void getMuiInput( CameraState state, Object ignored ){

    BaslerA210CState camstate = (BaslerA210CState) state;
    
    // Each widget's current variable is copied into the state. The casts to RefDbl and RefInt must
    // match the Ref var types given to the constructors above.
    camstate.outputMode = lst_outputmode.getTheVar().get();
    camstate.expmode = lst_expmode.getTheVar().get();
    camstate.digitalShift = lst_digitalshift.getTheVar().get();
    camstate.binning = lst_binning.getTheVar().get();
    camstate.testimage = lst_pattern.getTheVar().get();
    
    // Channel mode is read only when its widget exists, so on V1 the value 2 set in the
    // constructor is left alone.
    if( lst_channelmode != null )
      camstate.channelMode = lst_channelmode.getTheVar().get();
    
    camstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    camstate.frameperiod = ((RefDbl)ni_frameperiod.getTheVar()).get();
    
    camstate.aoiLeft = ((RefInt)ni_aoileft.getTheVar()).get();
    camstate.aoiWidth = ((RefInt)ni_aoiwidth.getTheVar()).get();
    camstate.aoiTop = ((RefInt)ni_aoitop.getTheVar()).get();
    camstate.aoiHeight = ((RefInt)ni_aoiheight.getTheVar()).get();
    
    camstate.gainodd = ((RefDbl)ni_oddgain.getTheVar()).get();
    camstate.gainevn = ((RefDbl)ni_evngain.getTheVar()).get();
    camstate.offsetodd = ((RefInt)ni_oddoffset.getTheVar()).get();
    camstate.offsetevn = ((RefInt)ni_evnoffset.getTheVar()).get();

    super.getMuiInput( camstate, ignored );
  }

  @Override
  protected void setMuiInput( CameraState state )
  {
    BaslerA210CState camstate = (BaslerA210CState) state;

    // Pushes state values back into the widgets in the opposite direction to getMuiInput,
    // including the read-only identification and status fields.
    txt_model.updateVar( camstate.model );
    txt_vendor.updateVar( camstate.vendor );
    txt_id.updateVar( camstate.id );
    txt_serial.updateVar( camstate.serial );
    
    txt_ctrlFirmware.updateVar( camstate.controllerFirmware );
    txt_ctrlProtocol.updateVar( camstate.controllerProtocol );
    txt_fpgaFirmware.updateVar( camstate.fpgaFirmware );
    ni_camstatus.updateVar( camstate.camstatus );
    
    ni_exposure.updateVar( camstate.exposure );
    ni_frameperiod.updateVar( camstate.frameperiod );
    ni_oddgain.updateVar( camstate.gainodd );
    ni_evngain.updateVar( camstate.gainevn );
    ni_oddoffset.updateVar( camstate.offsetodd );
    ni_evnoffset.updateVar( camstate.offsetevn );
  
    lst_expmode.updateVar( camstate.expmode );
    lst_pattern.updateVar( camstate.testimage );
    lst_outputmode.updateVar( camstate.outputMode );
    lst_digitalshift.updateVar( camstate.digitalShift );
    ni_aoileft.updateVar( camstate.aoiLeft );
    ni_aoiwidth.updateVar( camstate.aoiWidth );
    ni_aoitop.updateVar( camstate.aoiTop );
    ni_aoiheight.updateVar( camstate.aoiHeight );
    lst_binning.updateVar( camstate.binning );
    
    if( lst_channelmode != null )
      lst_channelmode.updateVar( camstate.channelMode );
    
    super.setMuiInput( camstate );
  }

  @Override
  protected void setMuiConstraints( Object aui, CameraState state ){

    BaslerA210CState camstate = (BaslerA210CState) state;

    // Only free-run mode has a frame-period minimum that depends on the AOI height. The constraint
    // is rebuilt from the current height and the stored frame period is clamped into it. For
    // example, if the AOI height is 500 the minimum is 18.4375, so a frame period of 10 is raised
    // to 18.4375.
    if( camstate.expmode == IntX.CC( 'p', 'f' )){
      double minimum = infoMinFramePeriod(camstate);
      double maximum = 16777.215;
      ni_frameperiod.setConstraintsAndFix( new MoiConstraintDblTime( minimum, maximum, 'i', 1048575 ));
      camstate.frameperiod = Math.min( maximum, Math.max( minimum, camstate.frameperiod ));
    }
  }

  @Override
  protected void setStateConstraints( Object aui, CameraState state )
  {
    BaslerA210CState camstate = (BaslerA210CState) state;
    
    // PART I: Processing of the user interface
    // The following fixups are related to the user interface changing the state.

    if( aui == ni_aoitop && camstate.aoiTop + camstate.aoiHeight > 1018 )
      camstate.aoiHeight = 1018 - camstate.aoiTop;
    // Whichever AOI field the user just edited is kept and its partner is adjusted. For example,
    // changing top to 600 while height is 500 gives a sum of 1100, which exceeds 1018, so height
    // becomes 418. Changing height to 500 while top is 600 instead moves top to 518.
    if( aui == ni_aoiheight && camstate.aoiTop + camstate.aoiHeight > 1018 )
      camstate.aoiTop = 1018 - camstate.aoiHeight;
    if( aui == ni_aoileft && camstate.aoiLeft + camstate.aoiWidth > 1008 )
      camstate.aoiWidth = 1008 - camstate.aoiLeft;
    if( aui == ni_aoiwidth && camstate.aoiLeft + camstate.aoiWidth > 1008 )
      camstate.aoiLeft = 1008 - camstate.aoiWidth;
    
    // PART II: These constraints are independent of the user interface.
    // The following fixups are applied to changes in the state from any source (user or program code).
    
    if( camstate.aoiTop + camstate.aoiHeight > 1018 )
      camstate.aoiTop = 1018 - camstate.aoiHeight;
    // Without a UI source, the origin is moved rather than the size. If the size alone exceeded
    // the limit, the origin would go negative; the widget constraints keep width at most 1008 and
    // height at most 1018, which prevents that.
    if( camstate.aoiLeft + camstate.aoiWidth > 1008 )
      camstate.aoiLeft = 1008 - camstate.aoiWidth;
    
    // In free-run mode, exposure must end at least 0.001 before the frame period. If the user
    // raised exposure, the frame period follows it: an exposure of 25 against a period of 20 makes
    // the period 25.001. Any other change pulls exposure down to period minus 0.001 instead.
    if( camstate.expmode == IntX.CC( 'p', 'f' )){
      if( camstate.frameperiod < infoMinFramePeriod(camstate))
        camstate.frameperiod = infoMinFramePeriod(camstate);
      if( camstate.exposure >= camstate.frameperiod - 1.0e-3 ){
        if( aui == ni_exposure )
          camstate.frameperiod = camstate.exposure + 1.0e-3;
        else
          camstate.exposure = camstate.frameperiod - 1.0e-3;
      }
    }
    // The superclass constraints run after the camera-specific fixes, so they see the corrected
    // values.
    super.setStateConstraints( aui, camstate );
  }

  @Override
  protected void camReset( boolean hard )
  throws SerialControlException
  {
    // Send the reset packet, wait, then discard whatever the camera answered.
    byte[] xmt = new byte[]{ stx, 0x42, 0x02, 0x07, ( byte ) 0xCF, ( byte ) 0x88, etx };

    rs232.xmt( xmt );
    logXmt( xmt );
    // The one-second pause gives the camera time to answer before the receive queue is drained;
    // without it a late reply could be mistaken for the answer to the next query.
    rs232.sleep( 1000 );
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();

    super.camReset( hard );
  }
  
  @Override
  protected void camPreset( OutputStream xmt, CameraState state, int which )
  throws SerialControlException
  {
    BaslerA210CState custate = (BaslerA210CState) state;
    
    // A negative preset index is sent as 0, and the index goes out as a one-byte payload.
    xmt( xmt, 0x45, which<0 ? 0 : which, 1 );

    super.camPreset( xmt, custate, which );      
  }

  @Override
  protected void camDownloadID( CameraState state ) 
  throws SerialControlException
  {
    BaslerA210CState camstate = (BaslerA210CState) state;

    // All identification strings are cleared first, so any query that fails and is swallowed
    // leaves its field empty rather than showing a stale value.
    camstate.controllerFirmware = "";
    camstate.controllerProtocol = "";
    camstate.fpgaFirmware = "";
    camstate.model = "";
    camstate.vendor = "";
    camstate.id = "";
    camstate.serial = "";

    try{
      // Firmware digits arrive as byte values and adding 48, the code of '0', turns each into a
      // character. For example, bytes 1 and 2 give "12". The third byte is shown as a decimal
      // number.
      byte[] vec = queryByte( 0x40, 3 );
      if(vec.length>=2){
        char[] vecChar = new char[2];
        vecChar[0] = (char) (vec[0] + 48);
        vecChar[1] = (char) (vec[1] + 48);
        camstate.controllerFirmware = new String(vecChar);
      }    
      if(vec.length>=3)
        camstate.controllerProtocol = Integer.toString(vec[2]); 
      vec = queryByte( 0x41, 3 );
      if(vec.length>=2){
        char[] vecChar = new char[2];
        vecChar[0] = (char) (vec[0] + 48);
        vecChar[1] = (char) (vec[1] + 48);
        camstate.fpgaFirmware = new String(vecChar);
      }
        
      camstate.vendor = queryString( 0x01, 0x10 );
      camstate.model = queryString( 0x02, 0x10 );
      camstate.id = queryString( 0x03, 0x10 );
      camstate.serial = queryString( 0x04, 0x10 );
      
    }catch( SerialControlException exception ){
      // Codes at or below -15 (bad response, no response, I/O failure) abort the download. Higher
      // codes, such as -8 for a NAK, are only logged, and the remaining queries still run.
      if( exception.code <= -15 ){
        throw exception;
      }
      MuiSystem.theErrorLog.post( this, exception );
    }

    super.camDownloadID( camstate );    
  }


  /**
   * Wraps query so that minor errors are logged and yield an empty array; callers check the length
   * before indexing it.
   */
  private byte[] queryByte( int command, int count ) 
  throws SerialControlException
  {
    byte[] reply = new byte[0];
    
    try{
      reply = query( command, count );     
      
    } 
    catch( SerialControlException exception ){
      if( exception.code <= -15 ){
        throw exception;
      }
      MuiSystem.theErrorLog.post( this, exception );
      return new byte[0];
    }
    catch( NumberFormatException exception ){
      throw new SerialControlException( -15,
      errorMessage( SerialControlException.mesgBadResponse, Integer.toString(command,16), new String(reply)));
    }
    
    return reply;
  }

  /**
   * Returns the reply bytes decoded with the platform charset, or an empty string after a logged
   * minor error.
   */
  private String queryString( int command, int count ) 
  throws SerialControlException
  {
    byte[] reply = new byte[0];
    
    try{
      reply = query( command, count ); 
      return new String( reply );    
      
    } 
    catch( SerialControlException exception ){
      if( exception.code <= -15 ){
        throw exception;
      }
      MuiSystem.theErrorLog.post( this, exception );
      return "";
    }
  }
  
  /**
   * Assembles the reply little-endian, with the first byte lowest. For example, reply bytes DC 05
   * 00 with count 3 give 0x0005DC, which is 1500. A logged minor error yields 0, so downloaded
   * state fields can silently become 0.
   */
  private int queryInt( int command, int count ) 
  throws SerialControlException
  {
    byte[] reply = new byte[0];
    
    try{
      reply = query( command, count ); 
      
      int value=0;
      for( int k=0; k<count; k++){
          value |= (0xFF & reply[k])<<(k*8);        
      }
      return value;

    } 
    catch( SerialControlException exception ){
      if( exception.code <= -15 ){
        throw exception;
      }
      MuiSystem.theErrorLog.post( this, exception );
      return 0;
    }
    catch( NumberFormatException exception ){
      throw new SerialControlException( -15,
      errorMessage( SerialControlException.mesgBadResponse, Integer.toString(command,16), new String(reply)));
    }
  }
  
  /*
   * Sends a read request for the given command and returns the count data bytes
   * of the reply. The reply must be exactly one packet: ack, three header bytes,
   * count data bytes, two trailing bytes.
   */
  
  private byte[] query( int command, int count ) 
  throws SerialControlException
  {
    // Pending input is drained before sending, so the reply read below belongs to this request.
    // The third byte sets the high bit to mark a read of count bytes, and the checksum is the XOR
    // of the command and that byte.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    byte[] xmt = new byte[]{ stx, (byte) command, (byte) (0x80+count), 
    (byte) (command ^ (0x80+count)), etx };
    rs232.xmt( xmt );
    logXmt( xmt );

    long time0 = System.currentTimeMillis();
    // Polls every 25 ms for at most 500 ms. It stops early on a NAK or once a full reply is
    // buffered, and tickles the status panel so it stays responsive during the wait.
    while( time0 + 500 > System.currentTimeMillis()){
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      
      if( rs232.rcvHasByte0( nak ) || (rs232.rcvHasData() >= 4+count+1+1))
        break;
      
      rs232.sleep( 25 );
      if( pan_status != null )
        pan_status.tickle();      
    }
    
    rs232.rcvMergeElements();
    
    // Only the first queued element is examined; a short reply left after the timeout is treated
    // as a bad response below.
    if( rs232.rcvQueueSize() == 0 )
      throw new SerialControlException( -20,
      errorMessage( SerialControlException.mesgNoResponse, Integer.toString(command,16)));

    byte[] rcv = rs232.rcvQueueElementAt( 0 );
    logRcv( rcv );
    rs232.rcvQueueRemoveElementAt( 0 );

    if( rcv[0] == nak )
      throw new SerialControlException( -8, 
      errorMessage( SerialControlException.mesgNackBadUse, Integer.toString(command,16)));
    
      
    if( rcv[0] != ack || ! ( rcv.length == 4+count+1+1 ))
      throw new SerialControlException( -15,
      errorMessage( SerialControlException.mesgBadResponse, Integer.toString(command,16), new String(rcv )));

    // The payload starts after the ACK and the three header bytes.
    byte[] value = new byte[count];
    System.arraycopy(rcv,4,value,0,count);
    return value;
  }
 
  /**
   * Sends one write command but only logs errors above -15, so a NAK for one register does not
   * stop the rest of an upload.
   */
  private void xmt( OutputStream xmt, int command, int data, int count ) 
  throws SerialControlException
  {
     try{
      xmt1( xmt, command, data, count );

    } catch( SerialControlException exception ){
     if( exception.code <= -15 ){
        throw exception;
      }
     MuiSystem.theErrorLog.post( this, exception );
   }
  }
  
  private void xmt1( OutputStream xmt, int command, int data, int count ) 
  throws SerialControlException
   {
    // Packet layout: STX, command, length, count data bytes, checksum, ETX. The checksum slot
    // starts at zero and XORs in the command, the length and each data byte. Data bytes are taken
    // little-endian from data. For example, command 0xA6 with data 1500 and count 3 gives 02 A6 03
    // DC 05 00 7C 03.
    byte[] value = new byte[3+count+1+1];
    value[0] = stx;
    value[1] = (byte) command;
    value[2] = (byte) count;
    value[3+count]^=value[1];
    value[3+count]^=value[2];
    for( int k=0; k<count; k++){
      value[3+k] = (byte) data;
      value[3+count]^=value[3+k];
      data>>=8;
    }
    value[3+count+1] = etx;
    
    // With an output stream, the packet is only written to it and no reply is awaited; otherwise
    // it goes to the serial port and the camera must answer.
    if( xmt != null ){
      try{
        xmt.write( value );
      } 
      catch( IOException exception ){
        throw new SerialControlException( -22,
        errorMessage( SerialControlException.mesgIO, exception.getMessage()));
      }
    }
    else{
    
      rs232.rcvPollAndQueue();
      rs232.rcvQueueRemoveAllElements();
      rs232.xmt( value );
      logXmt( value );
    
      long time0 = System.currentTimeMillis();
      // Waits up to one second for any reply byte, polling every 25 ms. Only the first byte is
      // checked, against NAK and then against ACK.
      while( time0 + 1000 > System.currentTimeMillis()){
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
      
        if( rs232.rcvHasData() >= 1 )
          break;
      
        rs232.sleep( 25 );
        if( pan_status != null )
          pan_status.tickle();      
        }
    
      rs232.rcvMergeElements();
    
      if( rs232.rcvQueueSize() == 0 )
        throw new SerialControlException( -20,
        errorMessage( SerialControlException.mesgNoResponse, Integer.toString(command,16)));
    
      byte[] rcv = rs232.rcvQueueElementAt( 0 );
      logRcv( rcv );
      rs232.rcvQueueRemoveElementAt( 0 );
    
      if( rcv[0] == nak )
        throw new SerialControlException( -8, 
        errorMessage( SerialControlException.mesgNackBadUse, Integer.toString(command,16)));
      
      if( rcv[0] != ack )
        throw new SerialControlException( -15,
        errorMessage( SerialControlException.mesgBadResponse, Integer.toString(command,16), new String(rcv )));
     }    
   }

  @Override
  protected int camUploadState( OutputStream xmt, CameraState state, CameraState laststate ) 
  throws SerialControlException
  {
    BaslerA210CState camstate = (BaslerA210CState) state;
    BaslerA210CState lastcam = (BaslerA210CState) laststate;

    // A null last state forces every register group to be sent; otherwise only groups whose fields
    // differ are sent.
    if( lastcam==null || camstate.testimage != lastcam.testimage )
      xmt( xmt, 0xA1, camstate.testimage, 1 );
    
    if( lastcam==null || camstate.outputMode != lastcam.outputMode 
    || camstate.channelMode != lastcam.channelMode ){
      // The two models encode the same settings with different polarity. On V1, register 0xC0 has
      // bit 0 set for 8-bit output and bit 1 set for 1 channel. On other models, register 0x95 has
      // bit 1 set for 10-bit output and bit 0 set for 2 channels.
      if( isV1 ){
        xmt( xmt, 0xC0, (( camstate.outputMode == 10 ) ? 0 : 0x01 )
        | (( camstate.channelMode == 2 ) ? 0 : 0x02 ), 1 );
      }
      else{
        xmt( xmt, 0x95, (( camstate.outputMode == 8 ) ? 0 : 0x02 ) 
        | (( camstate.channelMode == 1 ) ? 0 : 0x01 ), 1 );
      }
    }
    
    if( lastcam==null || camstate.expmode != lastcam.expmode ){
      if( camstate.expmode == IntX.CC( 'p', 'f' ))
        xmt( xmt, 0xA0, 0, 1 );
      if( camstate.expmode == IntX.CC( 'l', 'x' ))
        xmt( xmt, 0xA0, 4, 1 );
      if( camstate.expmode == IntX.CC( 'p', 'x' ))
        xmt( xmt, 0xA0, 5, 1 );
    }
    
    // Exposure and frame period are sent together because register 0xA7 holds their difference.
    // Both are multiplied by 1000 and truncated. For example, exposure 2.5 and period 10.0 send
    // 2500 to 0xA6 and 7500 to 0xA7.
    if( lastcam==null || camstate.exposure != lastcam.exposure 
    || camstate.frameperiod != lastcam.frameperiod ){
      xmt( xmt, 0xA6, (int)( camstate.exposure * 1000 ), 3 );
      xmt( xmt, 0xA7, (int)(( camstate.frameperiod - camstate.exposure ) * 1000 ), 3 );
    }
    
    if( lastcam==null || camstate.digitalShift != lastcam.digitalShift )
      xmt( xmt, 0xA5, camstate.digitalShift, 1 );

    if( lastcam==null || camstate.binning != lastcam.binning ){
      // Register 0xA3 gets 0 when the high binning factor is 1 and 1 otherwise; register 0xA4 does
      // the same for the low factor.
      xmt( xmt, 0xA3, (( camstate.binning & 0x0F00 ) == 0x0100 ) ? 0 : 1, 1 );
      xmt( xmt, 0xA4, (( camstate.binning & 0x000F ) == 0x0001 ) ? 0 : 1, 1 );
    }
     
    if( lastcam==null || camstate.aoiLeft != lastcam.aoiLeft 
    || camstate.aoiWidth != lastcam.aoiWidth
    || camstate.aoiTop != lastcam.aoiTop
    || camstate.aoiHeight != lastcam.aoiHeight ){
      // All four AOI registers are rewritten whenever any one of them changes, so the camera
      // always receives a consistent rectangle.
      xmt( xmt, 0xA9, camstate.aoiLeft, 2 );
      xmt( xmt, 0xAB, camstate.aoiWidth, 2 );
      xmt( xmt, 0xA8, camstate.aoiTop, 2 );
      xmt( xmt, 0xAA, camstate.aoiHeight, 2 ); 
    }
    
    if( lastcam==null || camstate.gainodd != lastcam.gainodd
    || camstate.gainevn != lastcam.gainevn ){
      if( isV1 ){
        // The gain is mapped from the model's gain range onto its raw register range (0 to 309 on
        // V1, 0 to 1023 otherwise); adding 0.5 before the int cast rounds a non-negative result to
        // the nearest step. The even gain is sent before the odd gain.
        xmt( xmt, 0x81, (int)(0.5 + MathX.interpolateYtoX( camstate.gainevn, 0, 309, 4.5, 34.5 )), 2 );
        xmt( xmt, 0x80, (int)(0.5 + MathX.interpolateYtoX( camstate.gainodd, 0, 309, 4.5, 34.5 )), 2 );
      }
      else{
        xmt( xmt, 0x82, (int)(0.5 + MathX.interpolateYtoX( camstate.gainevn, 0, 1023, 3.7, 40.0 )), 2 );
        xmt( xmt, 0x80, (int)(0.5 + MathX.interpolateYtoX( camstate.gainodd, 0, 1023, 3.7, 40.0 )), 2 );
      }
    }
    
    if( lastcam==null || camstate.offsetodd != lastcam.offsetodd
    || camstate.offsetevn != lastcam.offsetevn ){
      // The even-offset register differs by model while the odd-offset register is shared.
      xmt( xmt, isV1 ? 0x85 : 0x86, camstate.offsetevn, 2 );
      xmt( xmt, 0x84, camstate.offsetodd, 2 );
    }
    
    // Returns the superclass's result, which is computed after all camera-specific registers have
    // been sent.
    return super.camUploadState( xmt, camstate, lastcam );
  }

  @Override
  protected void camDownloadState( CameraState state ) 
  throws SerialControlException{
    BaslerA210CState custate = (BaslerA210CState) state;

    try{
      // Every read goes through queryInt, so a logged minor error leaves the field at 0 instead of
      // aborting; errors at or below -15 propagate out of the method.
      custate.testimage = queryInt( 0xA1, 1 );

      if( isV1 ){
            int dataByte = queryInt( 0xC0, 1 );
            // Decodes the mode byte with exactly the inverse of the polarity camUploadState uses
            // for each model.
            custate.outputMode = (( dataByte & 0x01 ) == 0 ) ? 10 : 8;
            custate.channelMode = (( dataByte & 0x02 ) == 0 ) ? 2 : 1;
      }
      else{
        int dataByte = queryInt( 0x95, 1 );
        custate.outputMode = (( dataByte & 0x02 ) == 0x02 ) ? 10 : 8;
        custate.channelMode = (( dataByte & 0x01 ) == 0x01 ) ? 2 : 1;
      }
      
      int dataByte = queryInt( 0xA0, 1 );
      switch( dataByte ){
        case 0:
          custate.expmode = IntX.CC( 'p', 'f' );            
          break;
        case 4:
          custate.expmode = IntX.CC( 'l', 'x' );
          break;
        case 5:
          custate.expmode = IntX.CC( 'p', 'x' );  
          break;
        // An unknown mode value is logged and expmode keeps its previous value.
        default:
          MuiSystem.theErrorLog.post( this, new SerialControlException( -14,
          errorMessage( SerialControlException.mesgUndefResponse, "0xA0", Integer.toString(dataByte,16))));
          break;
      }
      
      custate.exposure = queryInt( 0xA6, 3 ) / 1000.0;
      // The frame period is rebuilt as exposure plus the 0xA7 difference, the inverse of the
      // upload. For example, 2500 and 7500 give 2.5 and 10.0.
      custate.frameperiod = custate.exposure + queryInt( 0xA7, 3 ) / 1000.0;
      
      custate.digitalShift = queryInt( 0xA5, 1 );
      // Each binning register holds 0 or 1, so adding 1 gives factor 1 or 2. For example, 0xA3 = 1
      // and 0xA4 = 0 give 0x0201, which is the "2 × 1" item.
      custate.binning = ((queryInt( 0xA3, 1 ) + 1 )<<8 ) | ( queryInt( 0xA4, 1 ) + 1 );
      
      custate.aoiLeft     = queryInt( 0xA9, 2 );
      custate.aoiWidth    = queryInt( 0xAB, 2 );
      custate.aoiTop      = queryInt( 0xA8, 2 );
      custate.aoiHeight   = queryInt( 0xAA, 2 );

      if( isV1 ){
        // Converts raw gain values back with the same model-dependent ranges used when uploading.
        custate.gainevn     = MathX.interpolateXtoY( queryInt( 0x81, 2 ), 0, 309, 4.5, 34.5 );
        custate.gainodd     = MathX.interpolateXtoY( queryInt( 0x80, 2 ), 0, 309, 4.5, 34.5 );
        custate.offsetevn   = queryInt( 0x85, 2 );
        custate.offsetodd   = queryInt( 0x84, 2 );
      }  
      else{
        custate.gainevn     = MathX.interpolateXtoY( queryInt( 0x82, 2 ), 0, 1023, 3.7, 40.0 );
        custate.gainodd     = MathX.interpolateXtoY( queryInt( 0x80, 2 ), 0, 1023, 3.7, 40.0 );
        custate.offsetevn   = queryInt( 0x86, 2 );
        custate.offsetodd   = queryInt( 0x84, 2 );
      }
    }
    
    catch( SerialControlException exception ){
      throw exception;
    }
    
    super.camDownloadState( custate );  
  }
 
  @Override
  public void muiAction( Object source, Object moi, Object arg )
  {
    // Switching cards only refreshes enabling and the exposure flip; input widgets first copy
    // their value into the state before the shared action handling runs.
    if( source == card ){
      setMuiDisable( state );
    }
    else if( source instanceof MuiInput ){
      getMuiInput( source );
      super.muiAction1( source, moi );
    }
    else{
      super.muiAction1( source, moi );
    }
  }

  public void setState( BaslerA210CState state ){
    // An equal state is ignored. Otherwise the new values are copied into the held state object
    // rather than replacing it, and that object is passed on to setCameraState.
    if( this.state.equals( state ))
      return;
    state.copy( state, this.state );
    super.setCameraState( this.state );
  }

  public BaslerA210CState getState(){
    // Returns a clone, not the held state object itself.
    return (BaslerA210CState) state.clone();
  }

  static double infoMinFramePeriod( BaslerA210CState state ){
    // At full height (1018 rows) a fixed 33.3 is returned instead of the formula's value.
    if( state.aoiHeight == 1018 ){
      return 33.3;
    }
    // Each AOI row costs 61.17/2, each row outside the AOI costs 6, and 37 is added once. The
    // result divides that sum by 1000. For example, height 500 gives 15292.5 + 3108 + 37 =
    // 18437.5, so 18.4375 is returned.
    double row_readout_period_microseconds = state.aoiHeight * 61.17 / 2
    + (1018 - state.aoiHeight) * 6
    + 37;
    return 1.e3 / ( 1.e6 / row_readout_period_microseconds );
  }

}
