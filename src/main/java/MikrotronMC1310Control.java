/*
 * Builds the RS232 control panel for a camera with a 1280 by 1024 AOI range, and keeps three
 * things in step: its widgets, a MikrotronMC1310State object and the camera's colon-prefixed ASCII
 * commands. Widget edits reach muiAction, getMuiInput copies them into the state, and
 * setStateConstraints clamps and rounds the AOI. setMuiInput pushes state back into the widgets.
 * The overridden cam* hooks of CameraControlRS232 talk to the camera through xmt and query. query
 * waits for an ACK or NAK byte and then returns the reply or throws. Every method casts the
 * inherited state field to MikrotronMC1310State, so that field must always hold one.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera control for the Mikrotron MC1310 camera over RS232.
 *
 * @see CameraControlPanel
 */
class MikrotronMC1310Control extends CameraControlRS232 {

// widgets
    MuiCard card;                              //card flipper with the control panels
    /**
     * Holds a single empty panel whose visibility is toggled with setFlip; it is shown on every
     * card except Port.
     */
    MuiFlip flp_panexp;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiHeight;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiTop;
    MuiListInput lst_dataWidth;
    MuiListInput lst_binning;
    MuiTextInput txt_id;

// constants
    static final byte ACK = 0x06;
    /**
     * Standard ASCII acknowledge and negative-acknowledge control bytes; query treats either one
     * as the end of a camera reply.
     */
    static final byte NAK = 0x15;

    // AOI constants
    int MAXWIDTH = 1280;
    /**
     * AOI limits in pixels; the constructor passes them to the widget constraints and
     * setStateConstraints uses them for clamping, so the two stay consistent only if these are
     * changed before construction.
     */
    int MAXHEIGHT = 1024;
    int TOPMOD = 2;
    int HEIGHTMOD = 2;
    /**
     * Width and left must be multiples of 10, height and top multiples of 2; setStateConstraints
     * rounds down to these steps with integer division.
     */
    int WIDTHMOD = 10;
    int MINWIDTH = 10;
    int MINHEIGHT = 2;

// constructors
    public MikrotronMC1310Control( MuiInputee inputee, MikrotronMC1310State scs,
                            SerialControlParms scp, String title0, String title,
                            SerialControl sc, String type ) {
      // Runs before the field initializers of this class, so the AOI limits above are only set
      // once the body below starts.
      super( inputee, scs, title0, scp, 190, "", sc );
     // fr is passed to every widget label and tooltip created below.
     MoiFrases fr = new MoiFrases( getClass() );
     String mesg0 = "See the Mikrotron MC13xx User's Manual for more information.";
      String mesg1 = "Information as reported by the camera -  primarily of interest"+
                     " to technical support staff.";
      String mesg2 = "Status, as reported by the camera.";
      String mesg3 = "Adjustment of the camera's operating mode.";
      // Fixes the serial settings regardless of what the caller put in scp; only baud 9600 and 8
      // data bits are plain values here.
      scp.baud = 9600;
      scp.bits = 8;
      scp.parity = 110;
      scp.stopbits = 10;
      scp.flow = 0;
      // The ID field is bound to scs.id and is only filled from the camera; setMuiDisable always
      // keeps it non-editable.
      txt_id = new MuiTextInput( this, fr, "ID",new RefStringVar( scs.id ),
                                 MuiStyle1.intWidth, false, 3 );
      txt_id.setTip( fr, mesg1 );
      // Width accepts 10 to 1280 in steps of 10, and the increment/decrement arrows also move by
      // WIDTHMOD, so stepping never leaves the grid.
      ni_aoiWidth  = new MuiNumInput( this, fr, "AOI Width", null, new RefIntVar(scs.aoiWidth),
                                    new MoiConstraintLongMod( MINWIDTH, MAXWIDTH, WIDTHMOD ),
                                    new MoiStrLong(10), new MoiIncDecLong(WIDTHMOD),
                                    MuiStyle1.intWidth, -1069481984);
      // Height is constrained to multiples of 2 between 2 and 1024, while the arrows move by 10,
      // which keeps it on the 2-pixel grid.
      ni_aoiHeight = new MuiNumInput( this, fr, "AOI Height", null, new RefIntVar(scs.aoiHeight),
                                    new MoiConstraintLongMod( MINHEIGHT, MAXHEIGHT, HEIGHTMOD ),
                                    new MoiStrLong(10), new MoiIncDecLong(10),
                                    MuiStyle1.intWidth, -1069481984);
      // Top may range from 0 to 1022 (MAXHEIGHT minus MINHEIGHT), so at least a 2-row AOI still
      // fits below it.
      ni_aoiTop    = new MuiNumInput( this, fr, "AOI Top",    null, new RefIntVar(scs.aoiTop),
                                    new MoiConstraintLongMod( 0, MAXHEIGHT-MINHEIGHT, TOPMOD ),
                                    new MoiStrLong(10), new MoiIncDecLong(10),
                                    MuiStyle1.intWidth, -1069481984);
      // Left may range from 0 to 1270 in steps of 10, leaving room for the minimum width of 10.
      ni_aoiLeft   = new MuiNumInput( this, fr, "AOI Left",   null, new RefIntVar(scs.aoiLeft),
                                    new MoiConstraintLongMod( 0, MAXWIDTH-MINWIDTH, WIDTHMOD ),
                                    new MoiStrLong(10), new MoiIncDecLong(WIDTHMOD),
                                    MuiStyle1.intWidth, -1069481984);
      ni_aoiTop.setTip( fr, mesg3 + " " + mesg0 );
      ni_aoiWidth.setTip( fr, mesg3 + " " + mesg0 );
      ni_aoiHeight.setTip( fr, mesg3 + " " + mesg0 );
      ni_aoiLeft.setTip( fr, mesg3 + " " + mesg0 );
      lst_dataWidth = new MuiListInput( this, new RefIntVar(scs.dataWidth),fr, "Data Width",
                                      MuiStyle1.intWidth, true, 0 );

      // Each code packs the two numbers of its label into bytes, high byte first: 0x020A is 2
      // (high) and 10 (low), matching "2 × 10 bits"; camUploadState switches on these same values.
      lst_dataWidth.addItem( fr, "2 \u00d7 8 bits", 0x0208 );
      lst_dataWidth.addItem( fr, "2 \u00d7 10 bits", 0x020A );
      lst_dataWidth.addItem( fr, "8 \u00d7 8 bits", 0x0808 );
      lst_dataWidth.addItem( fr, "10 \u00d7 8 bits", 0x0A08 );
      lst_dataWidth.fixVar();
      lst_dataWidth.setTip( fr, mesg3 + " " + mesg0 );

// create and configure the binning widget
      lst_binning = new MuiListInput( this, new RefIntVar(scs.binning), fr, "Binning",
                                                                  MuiStyle1.intWidth, true, 0 );
      // Binning codes use the same two-byte packing: 0x0202 means 2 × 2.
      lst_binning.addItem( fr, "1 \u00d7 1", 0x0101 );
      lst_binning.addItem( fr, "2 \u00d7 2", 0x0202 );
      lst_binning.fixVar();
      lst_binning.setTip( fr, mesg3 + " " + mesg0 );

// construct the reset button
      btn_reset = new MuiButton(this,fr,"Reset Camera",MuiStyle1.intWidth,64);
      btn_reset.setTip( fr, mesg3 + " " + mesg0 );

// construct and add the camera command buttons
      btn_camCommand[0] = new CamCommandButton( 0x00,this,fr,"Load Factory Profile 0",MuiStyle1.intWidth,72);
      btn_camCommand[1] = new CamCommandButton( 0x01,this,fr,"Load Factory Profile 1",MuiStyle1.intWidth,72);
      btn_camCommand[2] = new CamCommandButton( 0x02,this,fr,"Load Factory Profile 2",MuiStyle1.intWidth,72);
      btn_camCommand[3] = new CamCommandButton( 0x03,this,fr,"Load Factory Profile 3",MuiStyle1.intWidth,72);
      btn_camCommand[4] = new CamCommandButton( 0x04,this,fr,"Load Factory Profile 4",MuiStyle1.intWidth,72);
      btn_camCommand[5] = new CamCommandButton( 0x05,this,fr,"Load Factory Profile 5",MuiStyle1.intWidth,72);
      btn_camCommand[6] = new CamCommandButton( 0x06,this,fr,"Load Factory Profile 6",MuiStyle1.intWidth,72);
      btn_camCommand[7] = new CamCommandButton( 0x07,this,fr,"Load Factory Profile 7",MuiStyle1.intWidth,72);
      btn_camCommand[0].setTip( fr, mesg3 + " " + mesg0 );
      btn_camCommand[1].setTip( fr, mesg3 + " " + mesg0 );
      btn_camCommand[2].setTip( fr, mesg3 + " " + mesg0 );
      btn_camCommand[3].setTip( fr, mesg3 + " " + mesg0 );
      btn_camCommand[4].setTip( fr, mesg3 + " " + mesg0 );
      btn_camCommand[5].setTip( fr, mesg3 + " " + mesg0 );
      btn_camCommand[6].setTip( fr, mesg3 + " " + mesg0 );
      btn_camCommand[7].setTip( fr, mesg3 + " " + mesg0 );

// construct and add the camera load eeprom buttons
      btn_loadEeprom[0] = new CamLoadEepromButton(0x00,this,fr,"Load User Profile 0",0,64);
      btn_loadEeprom[1] = new CamLoadEepromButton(0x01,this,fr,"Load User Profile 1",0,64);
      btn_loadEeprom[2] = new CamLoadEepromButton(0x02,this,fr,"Load User Profile 2",0,64);
      btn_loadEeprom[3] = new CamLoadEepromButton(0x03,this,fr,"Load User Profile 3",0,64);
      btn_loadEeprom[4] = new CamLoadEepromButton(0x04,this,fr,"Load User Profile 4",0,64);
      btn_loadEeprom[5] = new CamLoadEepromButton(0x05,this,fr,"Load User Profile 5",0,64);
      btn_loadEeprom[6] = new CamLoadEepromButton(0x06,this,fr,"Load User Profile 6",0,64);
      btn_loadEeprom[7] = new CamLoadEepromButton(0x07,this,fr,"Load User Profile 7",0,64);
      btn_loadEeprom[0].setTip( fr, mesg3 + " " + mesg0 );
      btn_loadEeprom[1].setTip( fr, mesg3 + " " + mesg0 );
      btn_loadEeprom[2].setTip( fr, mesg3 + " " + mesg0 );
      btn_loadEeprom[3].setTip( fr, mesg3 + " " + mesg0 );
      btn_loadEeprom[4].setTip( fr, mesg3 + " " + mesg0 );
      btn_loadEeprom[5].setTip( fr, mesg3 + " " + mesg0 );
      btn_loadEeprom[6].setTip( fr, mesg3 + " " + mesg0 );
      btn_loadEeprom[7].setTip( fr, mesg3 + " " + mesg0 );

// construct and populate the panels
      getMuiInput(null);
      setStateConstraints( null, scs );
      setMuiConstraints( null, scs );
      MuiPanel pan0 = new MuiPanel( new GridBagLayout() );
      // Rows are stacked with a relative row index of -1, so each call appends the next widget
      // below the previous one, right-aligned.
      AwtX.gridBagAdd( pan0, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm );
      AwtX.gridBagAdd( pan0, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode );
      AwtX.gridBagAdd( pan0, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,
                                                        MuiStyle.getScaledVerticalInsets(50) );
      AwtX.gridBagAdd( pan0, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
                                                        MuiStyle.getScaledVerticalInsets(25) );

      MuiPanel pan1 = new MuiPanel( new GridBagLayout() );

      MuiPanel pan2 = new MuiPanel( new GridBagLayout() );
      AwtX.gridBagAdd( pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft );
      AwtX.gridBagAdd( pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth );
      AwtX.gridBagAdd( pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop );
      AwtX.gridBagAdd( pan2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight );

      MuiPanel pan3 = new MuiPanel( new GridBagLayout() );
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_id );
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_dataWidth );
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning );
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[2]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[3]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[4]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[5]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[6]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[7]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_loadEeprom[0]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_loadEeprom[1]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_loadEeprom[2]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_loadEeprom[3]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_loadEeprom[4]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_loadEeprom[5]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_loadEeprom[6]);
      AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_loadEeprom[7]);
      // Save and load buttons are optional and added only when the superclass created them.
      if ( btn_save != null ) AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_save);
      if ( btn_load != null ) AwtX.gridBagAdd( pan3, 0, -1, 1, 1, GridBagConstraints.EAST, btn_load);

      // The card names "Port", "Gain", "Aoi" and "Misc" are the strings that showAndTell and
      // setMuiDisable compare against, so renaming one here breaks those checks.
      card = new MuiCard( this, 589824 );
      card.addCard( fr, "Port", "CamPort", pan0, "Communication" );
      card.addCard( fr, "Gain", "CamGain", pan1, "Gain & Offset");
      card.addCard( fr, "Aoi", "CamAOI", pan2, "AOI");
      card.addCard(    fr, "Misc", "CamMisc", pan3, "Miscellaneous" );
      flp_panexp = new MuiFlip();
      flp_panexp.addFlip( false, new MuiPanel() );
      swingSetLayout( new BorderLayout() );
      swingAdd( BorderLayout.NORTH, card );
      swingAdd( BorderLayout.CENTER, flp_panexp );
      // The inherited status panel sits at the bottom, below the cards and the flip panel.
      swingAdd( BorderLayout.SOUTH, new MuiBox1(  pan_status, 3538944 ) );
      // Must be the last step, because it reads card and flp_panexp and opens the serial channel.
      showAndTell();
    }

// methods

    public void showAndTell() {
      // Enables or disables widgets first, so they already match the channel state before the port
      // is opened.
      setMuiDisable(state);
      // Opens the RS232 channel.
      rs232open(true);
      // look inviting
      try {
        // When the channel is usable and the user is still on the Port card, the panel jumps to
        // the Gain card and reveals the flip panel; any IllegalArgumentException from these calls
        // is swallowed so the panel still appears.
        if ( isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port") ) {
          card.setCard( "Gain" );
          flp_panexp.setFlip( true );
        }
      }
      catch (IllegalArgumentException e) {}
    }

    protected void setMuiDisable( CameraState is ) {
      MikrotronMC1310State ds = (MikrotronMC1310State) is;
      // A single flag drives the whole panel: camera widgets are usable only while the channel is
      // open or the control runs offline.
      boolean openOrOffNot = isChannelOpenOrOffline();
      isChannelOpen();
      // The ID field is never editable.
      txt_id.setActive(false, openOrOffNot ? 3 : 0 );
      ni_aoiWidth.setActive(openOrOffNot, 0 );
      ni_aoiLeft.setActive(openOrOffNot, 0 );
      ni_aoiHeight.setActive(openOrOffNot, 0 );
      ni_aoiTop.setActive(openOrOffNot, 0 );
      lst_dataWidth.setActive(openOrOffNot, 0 );
      lst_binning.setActive(openOrOffNot, 0 );
      btn_camCommand[0].setActive(openOrOffNot, 0 );
      btn_camCommand[1].setActive(openOrOffNot, 0 );
      btn_camCommand[2].setActive(openOrOffNot, 0 );
      btn_camCommand[3].setActive(openOrOffNot, 0 );
      btn_camCommand[4].setActive(openOrOffNot, 0 );
      btn_camCommand[5].setActive(openOrOffNot, 0 );
      btn_camCommand[6].setActive(openOrOffNot, 0 );
      btn_camCommand[7].setActive(openOrOffNot, 0 );
      try {
        // The flip panel is shown on every card except Port; the card lookup is guarded the same
        // way as in showAndTell.
        flp_panexp.setFlip( !card.getCurrentCardName().equals( "Port" ) );
      }
      catch (IllegalArgumentException e) {}
      // The superclass then handles the inherited widgets such as port, logging and status.
      super.setMuiDisable( ds );
    }

      /**
      * Get Mui input
      */
      protected void getMuiInput( Object source ) {
        // Copies current widget values into the live state before the superclass reads its own
        // widgets; id is not read back because it comes only from the camera.
        MikrotronMC1310State ds = (MikrotronMC1310State) state;
        ds.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
        ds.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
        ds.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
        ds.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
        ds.dataWidth = lst_dataWidth.getTheVar().get();
        ds.binning = lst_binning.getTheVar().get();
        super.getMuiInput(source);
      }

      /**
      * Set Mui input
      */
      protected void setMuiInput(CameraState state) {
        MikrotronMC1310State ds = (MikrotronMC1310State) state;
        // Reverse of getMuiInput: pushes every state field, including the camera-reported id, into
        // the widgets, then lets the superclass update its own.
        ni_aoiWidth.updateVar (ds.aoiWidth);
        ni_aoiHeight.updateVar (ds.aoiHeight);
        ni_aoiLeft.updateVar (ds.aoiLeft);
        ni_aoiTop.updateVar (ds.aoiTop);
        txt_id.updateVar(ds.id);
        lst_dataWidth.updateVar (ds.dataWidth);
        lst_binning.updateVar (ds.binning);

        super.setMuiInput(state);
      }

    /**
    * Sets some coupled constraints and rounds the AOI to its step sizes
    * @param source   the object that called this method
    * @param is CameraState state
    */
    protected void setStateConstraints( Object source, CameraState is ) {
      // When the source is ni_aoiTop, an overflowing AOI is fixed by shrinking the height, so the
      // edited top is kept: top 1000 with height 100 gives height 24.
      MikrotronMC1310State ds = (MikrotronMC1310State) is;
      if ( source == null || source == ni_aoiTop ) {
        if ( ds.aoiTop + ds.aoiHeight > MAXHEIGHT ) ds.aoiHeight = MAXHEIGHT - ds.aoiTop;
      }
      // Same rule horizontally: an edited left keeps its value and width shrinks, so left 1000
      // with width 500 gives width 280.
      if ( source == null || source == ni_aoiLeft ) {
        if (  ds.aoiLeft + ds.aoiWidth > MAXWIDTH ) ds.aoiWidth = MAXWIDTH - ds.aoiLeft;
      }
      // fix constraints
      if ( ds.aoiTop + ds.aoiHeight > MAXHEIGHT ) ds.aoiTop = MAXHEIGHT - ds.aoiHeight;
      if ( ds.aoiLeft + ds.aoiWidth > MAXWIDTH ) ds.aoiLeft = MAXWIDTH - ds.aoiWidth;
      // Rounds down to the step grid after clamping; since values are non-negative, the division
      // truncates, so width 285 becomes 280.
      ds.aoiWidth = ( ds.aoiWidth / WIDTHMOD )*WIDTHMOD;
      ds.aoiLeft = ( ds.aoiLeft / WIDTHMOD )*WIDTHMOD;
      ds.aoiHeight = ( ds.aoiHeight / HEIGHTMOD )*HEIGHTMOD;
      ds.aoiTop = ( ds.aoiTop / TOPMOD )*TOPMOD;
      super.setStateConstraints( source, ds );

    }

    /**
    * Sets custom constraints
    * @param is CameraState state to process
    * @param source the object that called this method
    */
    protected void setMuiConstraints( Object source, CameraState is ) {
      MikrotronMC1310State ds = (MikrotronMC1310State) is;
      super.setMuiConstraints( source, ds );
    }

  /**
   * Sends ":AY" to the camera before the superclass initialisation runs.
   */
  protected void camInit( OutputStream os, boolean power ) throws SerialControlException {
  xmt( os, ":AY" );
  super.camInit( os, power );
  }

    protected int camCommand( OutputStream os, CameraState is, int profile )
                                              throws SerialControlException {

        // Maps profile codes 0 to 7 to ":f0" through ":f7"; any other code sends nothing.
        switch( profile ) {
            case 0x00:
                xmt( os, ":f0" );
                break;

            case 0x01:
                xmt( os, ":f1" );
                break;

            case 0x02:
                xmt( os, ":f2" );
                break;

            case 0x03:
                xmt( os, ":f3" );
                break;

            case 0x04:
                xmt( os, ":f4" );
                break;

            case 0x05:
                xmt( os, ":f5" );
                break;

            case 0x06:
                xmt( os, ":f6" );
                break;

            case 0x07:
                xmt( os, ":f7" );
                break;
                    }
        // NEEDDOWNLOAD is returned for every profile code, including unknown ones.
        return NEEDDOWNLOAD;
    }

    protected int camEeprom( OutputStream os, CameraState is, int profile,
                                              int mode ) throws SerialControlException {
        // Only profile 0x6C produces a camera command here, ":g" followed by the decimal mode, for
        // example ":g1" for mode 1; all profiles then continue in the superclass.
        if ( profile == 0x6C ) {

           xmt( os, ":g" + Integer.toString( mode ) );

        }
        return super.camEeprom( os, state, profile, mode );

  }

    protected void camDownloadID( CameraState is ) throws SerialControlException {
      MikrotronMC1310State state = ( MikrotronMC1310State ) is;
// get camera ID
      super.camDownloadID( state );
      // Clearing id first means that if query throws, the state is left with an empty id rather
      // than the previous camera's.
      state.id = "";
      // Non-strict query, so a reply without a trailing ACK is still accepted as the ID text.
      state.id = query( ":v", false );
    }

    protected void camReset( boolean hard ) throws SerialControlException {
    }

    protected int camUploadState( OutputStream os, CameraState is, CameraState wasState )
                                                      throws SerialControlException {
      MikrotronMC1310State state = ( MikrotronMC1310State ) is;
      MikrotronMC1310State prev = ( MikrotronMC1310State ) wasState;
      int val;

// data width and binning codes are computed but not transmitted
      if ( prev == null || state.dataWidth != prev.dataWidth
                        || state.binning != prev.binning ) {
        // Each data-width code maps to one byte value, for example 0x020A gives 0x20 and 0x0A08
        // gives 0xa0; an unlisted code leaves val at 0.
        val = 0;
        switch ( state.dataWidth ) {
            case 0x0208:
                val |= 0x00;
                break;

            case 0x020A:
                val |= 0x20;
                break;

            case 0x0808:
                val |= 0x80;
                break;

            case 0x0A08:
                val |= 0xa0;
                break;
        }
      }
      if ( prev == null || state.binning != prev.binning
                        || state.aoiWidth != prev.aoiWidth
                        || state.aoiHeight != prev.aoiHeight
                        || state.aoiLeft != prev.aoiLeft
                        || state.aoiTop != prev.aoiTop ) {
        // Keeps only the low four bits of the binning code, so 0x0202 gives 2 and 0x0101 gives 1.
        val = state.binning & 0xf;
      }

      // Delegates to the superclass with the cast state and previous state.
      return super.camUploadState( os, state, prev );
    }

    protected void camDownloadState( CameraState is )
                                throws SerialControlException {
      MikrotronMC1310State state = ( MikrotronMC1310State ) is;
      // The ":W" reply is a fixed-layout string of hexadecimal fields; non-strict, so the reply is
      // used even without ACK.
      String rcvString = query( ":W", false );

// remove <cr>
      rcvString = StringX.removeChar( rcvString, '\r' );
      // After CR removal, each AOI field is four hex digits at a fixed offset: top at 32, height
      // at 40, left at 44 and a right edge at 48.
      try {
        state.aoiTop = Integer.parseInt( rcvString.substring( 32, 36 ), 16 );
        state.aoiHeight = Integer.parseInt( rcvString.substring( 40, 44 ), 16 );
        state.aoiLeft = Integer.parseInt( rcvString.substring( 44, 48 ), 16 );
        // Width is the right-edge field minus the left field: right edge "0500" (1280) with left
        // "0000" gives width 1280.
        state.aoiWidth = ( Integer.parseInt( rcvString.substring( 48, 52 ), 16 )
                       - Integer.parseInt( rcvString.substring( 44, 48 ), 16 ));
      }
      catch ( NumberFormatException e ) {
        // A short reply (index error) and a non-hex field both become the same bad-response error,
        // code -10, carrying the raw reply text.
        throw new SerialControlException( -10,
            errorMessage( SerialControlException.mesgBadResponse, ":W", rcvString ) );
      }
      catch ( StringIndexOutOfBoundsException e ) {
        throw new SerialControlException( -10,
            errorMessage( SerialControlException.mesgBadResponse, ":W", rcvString ) );
      }
      // The superclass download runs only after the AOI fields parsed without error.
      super.camDownloadState( state );
    }

    /**
     * Convenience form with a pulse of 0, so query uses just state.timeout.
     */
    protected void xmt( OutputStream os, String cmd) throws SerialControlException {
      xmt( os, cmd, 0 );
    }

    protected void xmt( OutputStream os, String cmd, int pulse) throws SerialControlException {
       // With a stream, the command bytes are written without waiting for a reply and IO errors
       // become code -15.
       if ( os != null ) {
          try {
           os.write(StringX.getLowBytes( cmd ));
          }
          catch(IOException e) {
             throw new SerialControlException( -15,
                 errorMessage( SerialControlException.mesgIO, e.getMessage() ) );
          }
       }
       else {
          // Without a stream, the command goes through a strict query, so the camera must answer
          // with ACK or an exception is thrown.
          query( cmd, true, pulse );
       }
  }

    /**
     * Convenience form with a pulse of 0.
     */
    protected String query( String cmd, boolean strict ) throws SerialControlException {
      return query( cmd, strict, 0 );
    }

    protected String query( String cmd, boolean strict, int pulse ) throws SerialControlException {

// melt the elements with a good pollin'
      rs232.rcvPollAndQueue();
      // Stale received data is drained and discarded before sending, so the reply read below
      // belongs to this command.
      rs232.rcvQueueRemoveAllElements();

      // The wait is the longer of pulse and state.timeout in milliseconds: pulse 500 with timeout
      // 200 waits up to 500.
      int timeout = Math.max( pulse, state.timeout );

      rs232.xmt( StringX.getLowBytes( cmd ) );
                                            // Logs the command text after it is handed to the
                                            // port.
                                            logXmt( cmd );
   // get response

      long startTime = System.currentTimeMillis();
      // Polls every 10 ms during the first 100 ms, then every 25 ms, until an ACK or NAK byte is
      // seen or the timeout runs out.
      int sleepTime = 10;
      while( startTime + timeout > System.currentTimeMillis() ) {
// melt those elements
         rs232.rcvPollAndQueue();
         // merge them to speed future fragmentation checks
         rs232.rcvMergeElements();
// check for completion
         if ( rs232.rcvHasByte(ACK) || rs232.rcvHasByte(NAK) ) {
            // Stops polling as soon as either terminator has arrived anywhere in the queue.
            break;
         }
        if ( System.currentTimeMillis() - startTime < 100 ) sleepTime = 10;
        else  sleepTime = 25;

 // prepare for the next packet
         rs232.sleep( sleepTime );
      }

// clean her up
      rs232.rcvMergeElements();

// check for no response
      if ( rs232.rcvQueueSize() == 0 ) {
        // Nothing received at all within the timeout is reported as code -13.
        throw new SerialControlException( -13,
            errorMessage( SerialControlException.mesgNoResponse,
                                     cmd ) );
      }
      // Only the first queue element is used and removed; the merge above combines fragments so it
      // holds the reply received so far.
      byte[] elementBuffer = rs232.rcvQueueElementAt( 0 );
      rs232.rcvQueueRemoveElementAt( 0 );

      logRcv( elementBuffer );

      // The bytes are decoded with the platform default charset, and the last character is checked
      // as the terminator.
      String rcvString = new String( elementBuffer );
      char lastChar = rcvString.charAt( rcvString.length( ) - 1 );
      // A trailing ACK is stripped and the remaining text returned, so a reply of "1234" followed
      // by ACK yields "1234".
      if ( lastChar == ACK ) {
        return rcvString.substring( 0, rcvString.length() - 1 );
      }
      else if ( lastChar == NAK ) {
        // A trailing NAK means the camera rejected the command; it raises code -4 with the command
        // and raw reply.
        throw new SerialControlException( -4,errorMessage( SerialControlException.mesgNackError, cmd,rcvString ) );
      }
      else {
        // With no terminator, non-strict callers get the raw text, while strict callers get a
        // bad-response error, code -10.
        if ( !strict ) return rcvString;  // cmd may not require full response
        else throw  new SerialControlException( -10,errorMessage( SerialControlException.mesgBadResponse, cmd,rcvString ) );
      }
    }

  /**
   * Respond to  user action on a widget.
   * @param source the object that signaled this event
   * @param userData the state of the object or other pertinent information
   */
  public void muiAction( Object source, Object userData, Object extra ) {
    // Switching cards only refreshes widget enabling and flip visibility; no state is read.
    if ( source == card ) {
      setMuiDisable( state );
    }
    else {
      // Input widgets are copied into the state before the superclass action handler runs, so it
      // sees the new values.
      if ( source instanceof MuiInput ) {
        getMuiInput( source );
      }
      super.muiAction1( source, userData );
    }

  }

    public void setState( MikrotronMC1310State alienState ) {
      // An equal incoming state is ignored, which avoids a redundant copy and superclass update.
      if ( state.equals( alienState ) ) {
        return;
      }
      alienState.copy( alienState, state );
      super.setCameraState( state );
    }

    /**
     * Returns a clone rather than the live state, so callers cannot change this control's state
     * through the returned object.
     */
    public MikrotronMC1310State getState() {
      return (MikrotronMC1310State) state.clone();
    }

}
