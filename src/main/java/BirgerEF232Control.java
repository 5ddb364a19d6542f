import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

/**
 * Serial control for a Birger EF232 lens adapter. Each command is sent as text ending in a
 * carriage return. A reply counts only if it holds "OK\r". Aperture is handled as an f-number in
 * tenths, focus as a raw position index.
 */
class BirgerEF232Control extends CameraControlRS232
{

// ===========================
//     UI STATE FIELDS:
// ===========================


  MuiCard card;

  MuiTextInput        txt_lensID;
  MuiTextInput        txt_hardwareID;
  MuiTextInput        txt_serialID;
  MuiTextInput        txt_versionID;
  MuiTextInput        txt_libraryID;
  MuiTextInput        txt_apertureAxis;
  MuiTextInput        txt_zoomAxis;
  MuiTextInput        txt_focusAxis;

  MuiNumInput         ni_aperture;
  MuiNumInput         ni_apertureMax;
  MuiNumInput         ni_apertureMin;
  MuiNumInput         ni_apertureIndices;
  MuiNumInput         ni_focusMaxIndex;
  MuiNumInput         ni_focus;
  MuiNumInput         ni_focusslop;

  // f-numbers reachable by the aperture, in quarter-stop steps
  double[]                   aperturelist        = new double[1];

  // device error texts, indexed by the ERR code minus one
  String[] errors = {          "Could not parse command",
                               "Lens set to Manual Focus",
                               "No lens present",
                               "Distance information not available",
                               "Lens not initialized",
                               "Invalid baud rate",
                               "No shutter present",
                               "Insufficient power",
                               "Invalid library",
                               "Lens communication error" };


// ===========================
//     MAIN CONSTRUCTOR:
// ===========================

 /**    Constructor for a BirgerEF232Control.
        If bit 0x2000 of <code>flags0</code> is clear, the control is shown and the channel opened.

        @param  inputee
                an alternative input handler.

        @param  state
                the initial state, whose values seed the input fields.

        @param  crsparms
                the serial control specification; it is set to the device defaults.

        @param  channel
                the channel name handed to the superclass.

        @param  title
                unused.

        @param  flags
                style flags.
   */

  public BirgerEF232Control(   MuiInputee               inputee,
                     BirgerEF232State state,
                     SerialControlParms crsparms,
                     String                   channel,
                     String                   title,
                     int                 flags0 )
  { super( inputee, state, channel, crsparms,
             14525,
     "YesLoad,YesSave,"+
     "NonCameraActivityStyle" );

     setTipsUsingNoun( "device" );

   { String nomen = "Birger EF232";
     String tip1 = "Identification, as reported by the device.";
     String tip2 = "Status, as reported by the device.";
     String tip4 = "See the "+nomen+" manual for more information.";
     String tip5 = "Adjustment of the "+nomen+" operating mode.";

   // set device defaults by mutating the serial parameters....

     crsparms.baud = 115200;
     crsparms.bits = 8;
     crsparms.parity = 110;
     crsparms.stopbits = 10;
     crsparms.flow = 0;

   // initialize serial parameters select box
     pck_rs232parm.setParms( crsparms );

   // create the card components and DO NOT lay them out...
     MoiFrases fr = new MoiFrases( getClass() );

     txt_lensID = new MuiTextInput( this, fr, "Lens ID",
     new RefStringVar(state.lensID),
     MuiStyle.intWidth, false, 3 );

     txt_hardwareID = new MuiTextInput( this, fr, "Hardware ID",
     new RefStringVar(state.hardwareID),
     MuiStyle.intWidth, false, 3 );

     txt_serialID = new MuiTextInput( this, fr, "Serial Number",
     new RefStringVar(state.serialID),
     MuiStyle.intWidth, false, 3 );

     txt_versionID = new MuiTextInput( this, fr, "Version ID",
     new RefStringVar(state.versionID),
     MuiStyle.intWidth, false, 3 );

     txt_libraryID = new MuiTextInput( this, fr, "Library ID",
     new RefStringVar(state.libraryID),
     MuiStyle.intWidth, false, 3 );

     txt_apertureAxis = new MuiTextInput( this, fr, "Aperture Axis",
     new RefStringVar(state.apertureAxis),
     MuiStyle.intWidth, false, 3 );

     txt_zoomAxis = new MuiTextInput( this, fr, "Zoom Axis",
     new RefStringVar(state.zoomAxis),
     MuiStyle.intWidth, false, 3 );

     txt_focusAxis = new MuiTextInput( this, fr, "Focus Axis",
     new RefStringVar(state.focusAxis),
     MuiStyle.intWidth, false, 3 );

     txt_lensID.setTip( fr, tip1+" "+tip4 );
     txt_hardwareID.setTip( fr, tip1+" "+tip4 );
     txt_serialID.setTip( fr, tip1+" "+tip4 );
     txt_versionID.setTip( fr, tip1+" "+tip4 );
     txt_libraryID.setTip( fr, tip1+" "+tip4 );
     txt_apertureAxis.setTip( fr, tip1+" "+tip4 );
     txt_zoomAxis.setTip( fr, tip1+" "+tip4 );
     txt_focusAxis.setTip( fr, tip1+" "+tip4 );

   // create five command buttons

     btn_camCommand[0] = new CameraControlPanel.CamCommandButton( 0, this, fr, "Open Aperture",
       MuiStyle.intWidth, 72 );

     btn_camCommand[1] = new CameraControlPanel.CamCommandButton( 1, this, fr, "Close Aperture",
       MuiStyle.intWidth, 72 );

     btn_camCommand[2] = new CameraControlPanel.CamCommandButton( 2, this, fr, "Focus Zero",
       MuiStyle.intWidth, 72 );

     btn_camCommand[3] = new CameraControlPanel.CamCommandButton( 3, this, fr, "Focus Infinity",
       MuiStyle.intWidth, 72 );

     btn_camCommand[4] = new CameraControlPanel.CamCommandButton( 4, this, fr, "Update Status",
       MuiStyle.intWidth, 72 );

     btn_camCommand[0].setTip( fr, tip5+" "+tip4 );
     btn_camCommand[1].setTip( fr, tip5+" "+tip4 );
     btn_camCommand[2].setTip( fr, tip5+" "+tip4 );
     btn_camCommand[3].setTip( fr, tip5+" "+tip4 );
     btn_camCommand[4].setTip( fr, tip5+" "+tip4 );

     // The range 0..9999 holds only until setMuiConstraints narrows it to the lens. The step list
     // is replaced in setMuiConfiguration.
     ni_aperture = new MuiNumInput( this, fr, "Aperture",
     null, // no different MUIs for button versus MAIN VALUE FIELD...
     new RefDblVar(state.aperture),
     new MoiConstraintDbl( 0, 9999 ), // some sort of WIDE CLUDGE !!
     new MoiStrDbl(102,1,MuiStyle.intWidth),
     new MoiIncDecDblList(aperturelist),
     MuiStyle.intWidth, -732889088 );

     // The largest f-number is the smallest opening, so "Min Aperture" shows apertureMax and "Max
     // Aperture" shows apertureMin.
     ni_apertureMax = new MuiNumInput( this, fr, "Min Aperture",
     null, // no different MUIs for button versus MAIN VALUE FIELD...
     new RefDblVar(state.apertureMax),
     null, // read only
     new MoiStrDbl(102,1,MuiStyle.intWidth),
     null, // read only
     MuiStyle.intWidth, false, 3 );

     ni_apertureMin = new MuiNumInput( this, fr, "Max Aperture",
     null, // no different MUIs for button versus MAIN VALUE FIELD...
     new RefDblVar(state.apertureMin),
     null, // read only
     new MoiStrDbl(102,1,MuiStyle.intWidth),
     null, // read only
     MuiStyle.intWidth, false, 3 );

     ni_apertureIndices = new MuiNumInput( this, fr, "Aperture Indices",
     null, // no different MUIs for button versus MAIN VALUE FIELD...
     new RefIntVar(state.apertureIndices),
     null, // read only
     new MoiStrLong(10),
     null, // read only
     MuiStyle.intWidth, false, 3 );

     ni_aperture.setTip( fr, tip5+" "+tip4 );

     ni_apertureMax.setTip( fr, tip2+" "+tip4 );
     ni_apertureMin.setTip( fr, tip2+" "+tip4 );
     ni_apertureIndices.setTip( fr, tip2+" "+tip4 );

     ni_aperture.setUnits( fr, "f" );
     ni_apertureMax.setUnits( fr, "f" );
     ni_apertureMin.setUnits( fr, "f" );

     ni_focusMaxIndex = new MuiNumInput( this, fr, "Focus Zero",
     null, // no different MUIs for button versus MAIN VALUE FIELD...
     new RefIntVar(state.focusMaxIndex),
     null, // read only
     new MoiStrLong(10),
     null, // read only
     MuiStyle.intWidth, false, 3 );

     // The range 0..99999 holds only until setMuiConstraints narrows it to 0..focusMaxIndex.
     ni_focus = new MuiNumInput( this, fr, "Focus",
     null, // no different MUIs for button versus MAIN VALUE FIELD...
     new RefIntVar(state.focus),
     new MoiConstraintLong( 0, 99999 ), // some sort of WIDE CLUDGE !!
     new MoiStrLong(10),
     new MoiIncDecLong(5),
     MuiStyle.intWidth, -732889088 );

     ni_focusslop = new MuiNumInput( this, fr, "Allowable Focus Error",
     null, // no different MUIs for button versus MAIN VALUE FIELD...
     new RefIntVar(state.focusslop),
     new MoiConstraintLong( 0, 1000 ), // WIDE CLUDGE
     new MoiStrLong(10),
     new MoiIncDecLong(1),
     MuiStyle.intWidth, -732889088 );

     ni_focus.setTip( fr, tip5+" "+tip4 );
     ni_focusMaxIndex.setTip( fr, tip2+" "+tip4 );
     ni_focusslop.setTip( fr, "Smaller focus positioning errors are ignored; larger errors"+
       " are corrected by recalibration and repositioning - at the expense of scanning "+
       "all focus settings and requiring more time. "+tip4 );

   // copy the input widgets into the state... must do AFTER ALL MUIs have been initialized !!
     this.getMuiInput( state, null );

     MuiPanel p1 = new MuiPanel( new GridBagLayout() );

     AwtX.gridBagAdd( p1, 0, -1, 1, 1, GridBagConstraints.EAST,
     pck_rs232parm );
     AwtX.gridBagAdd( p1, 0, -1, 1, 1, GridBagConstraints.EAST,
     lst_ctrlmode );
     AwtX.gridBagAdd( p1, 0, -1, 1, 1, GridBagConstraints.EAST,
     ni_retries );
     AwtX.gridBagAdd( p1, 0, -1, 1, 1, GridBagConstraints.EAST,
     lst_logging, MuiStyle.getScaledVerticalInsets() );

     MuiPanel p1b = new MuiPanel( new GridBagLayout() );
     {
       Frase[] multi = Frase.roff( MuiStyle.hintFont(),
       MuiStyle.getFieldSize( MuiStyle.intWidth*7/4, MuiStyle.hintFont() ).width,
       Frase.format( fr.fhint( "Hint: After changing lens, or manually adjusting zoom, click '"+"Update Status"+"' !!") ) );
       for( int i=0; i<multi.length; i++ )
       {
         AwtX.gridBagAdd( p1b, 0, -1, 1, 1, GridBagConstraints.WEST,
         new MuiLabel( multi[i], MuiStyle.hintFont() ) );
       }
     }
     AwtX.gridBagAdd( p1, 0, -1, 1, 2, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
     p1b, MuiStyle.getScaledVerticalInsets() );

     MuiPanel p3 = new MuiPanel( new GridBagLayout() );

     AwtX.gridBagAdd( p3, 0, -1, 2, 1, GridBagConstraints.EAST,
     ni_focus );
     AwtX.gridBagAdd( p3, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
     ni_focus.getScrollPot(), new Insets(0,0,0,0) );
     AwtX.gridBagAdd( p3, 0, -1, 2, 1, GridBagConstraints.EAST,
     ni_focusslop );

     AwtX.gridBagAdd( p3, 0, -1, 2, 1, GridBagConstraints.EAST,
     btn_camCommand[2], MuiStyle.getScaledVerticalInsets() );
     AwtX.gridBagAdd( p3, 0, -1, 2, 1, GridBagConstraints.EAST,
     btn_camCommand[3] );

     MuiPanel p2 = new MuiPanel( new GridBagLayout() );

     AwtX.gridBagAdd( p2, 0, -1, 2, 1, GridBagConstraints.EAST,
     ni_aperture );
     AwtX.gridBagAdd( p2, 0, -1, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
     ni_aperture.getScrollPot(), new Insets(0,0,0,0) );
     AwtX.gridBagAdd( p2, 0, -1, 2, 1, GridBagConstraints.EAST,
     btn_camCommand[0], MuiStyle.getScaledVerticalInsets() );
     AwtX.gridBagAdd( p2, 0, -1, 2, 1, GridBagConstraints.EAST,
     btn_camCommand[1] );

     MuiPanel p4 = new MuiPanel( new GridBagLayout() );

     AwtX.gridBagAdd( p4, 0, -1, 2, 1, GridBagConstraints.EAST,
     txt_apertureAxis );
     AwtX.gridBagAdd( p4, 0, -1, 2, 1, GridBagConstraints.EAST,
     txt_zoomAxis );
     AwtX.gridBagAdd( p4, 0, -1, 2, 1, GridBagConstraints.EAST,
     txt_focusAxis );
     AwtX.gridBagAdd( p4, 0, -1, 2, 1, GridBagConstraints.EAST,
     ni_apertureMin );
     AwtX.gridBagAdd( p4, 0, -1, 2, 1, GridBagConstraints.EAST,
     ni_apertureMax );
     AwtX.gridBagAdd( p4, 0, -1, 2, 1, GridBagConstraints.EAST,
     ni_apertureIndices );
     AwtX.gridBagAdd( p4, 0, -1, 2, 1, GridBagConstraints.EAST,
     ni_focusMaxIndex );

     AwtX.gridBagAdd( p4, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
     btn_camCommand[4], MuiStyle.getScaledVerticalInsets() );

     MuiPanel p5 = new MuiPanel( new GridBagLayout() );

     AwtX.gridBagAdd( p5, 0, -1, 1, 1, GridBagConstraints.EAST,
     txt_lensID );

     AwtX.gridBagAdd( p5, 0, -1, 1, 1, GridBagConstraints.EAST,
     txt_hardwareID );

     AwtX.gridBagAdd( p5, 0, -1, 1, 1, GridBagConstraints.EAST,
     txt_serialID );

     AwtX.gridBagAdd( p5, 0, -1, 1, 1, GridBagConstraints.EAST,
     txt_versionID );

     AwtX.gridBagAdd( p5, 0, -1, 1, 1, GridBagConstraints.EAST,
     txt_libraryID );

     if( btn_save != null )
     AwtX.gridBagAdd( p5, 0, -1, 1, 1, GridBagConstraints.EAST,
       btn_save, MuiStyle.getScaledVerticalInsets() );

     if( btn_load != null )
     AwtX.gridBagAdd( p5, 0, -1, 1, 1, GridBagConstraints.EAST,
     btn_load );

     int densebits = 589824;

     card = new MuiCard( densebits );

     card.addCard( fr, "Port", "CamPort", p1, "Communication" );
     card.addCard( fr, "Aper.", "CamAperture", p2, "Aperture" );
     card.addCard( fr, "Focus", "CamFocus", p3, "Focus" );
     card.addCard( fr, "Status", "CamStatus", p4, "Status" );
     card.addCard( fr, "Misc", "CamMisc", p5, "Miscellaneous" );

     swingSetLayout( new BorderLayout() );
     swingAdd( "Center", card );
     swingAdd( "South", new MuiBox1( pan_status, 3407872 ) );

   }

   if( ( flags0 & NOSHOWANDTELL ) == 0 )
   {
     showAndTell();
   }

  }


// ============================
//     IMPLEMENTATION:
// ============================


/** Update the enabled controls, open the serial connection,
    and switch from the Port card to the Aperture card once the channel is usable.
*/
  public void showAndTell()
  { setMuiDisable(state);
    super.rs232open(true);

    try
    {
      // The card changes only if the user is still on "Port", so a card they chose is kept.
      if( this.isChannelOpenOrOffline() && this.card.getCurrentCardName().equals("Port") )
      {
        card.setCard("Aper.");
      }
    }
    catch( IllegalArgumentException iea )
    { /* ignore -- happens when the card name is missing. */
    }

  }


 /** Execute a control function: 0 opens the aperture, 1 closes it, 2 moves focus to zero,
     3 moves focus to infinity, 4 reinitializes and updates the status fields.

      @throw  SerialControlException (< 0)
              in the case of a communications failure with the device.
   */

  @Override
  protected int camCommand( java.io.OutputStream os, CameraState sta, int command )
  throws SerialControlException
  {

    BirgerEF232State state = (BirgerEF232State) sta;

    {
      if( command==0 ) // open
      { xmt( os, "mo" );
        // Open means the smallest f-number, apertureMin; close means apertureMax. The state takes
        // the expected value without reading the device back.
        state.aperture = state.apertureMin;
      }
      if( command==1 ) // close
      { xmt( os, "mc" );
        state.aperture = state.apertureMax;
      }
      if( command==2 ) // focus zero
      { xmt( os, "mz" );
        state.focus = 0;
      }
      if( command==3 ) // focus inf
      { xmt( os, "mi" );
        // Infinity is taken as focusMaxIndex, the range measured by camDownloadID.
        state.focus = state.focusMaxIndex;
      }
      if( command==4 ) // update info
      { xmt( os, "in" );
        // The re-query runs through query() whether or not a stream was given.
        camDownloadID(state);
      }
    }

    // Every command number returns 100, including ones outside 0..4, which send nothing.
    return 100;
  }


 /** Reset the physical device in a manner specific to the subclass, then call
     <code>super.camReset()</code>.

      @param  hard
              passed on to the superclass.

      @throw  SerialControlException (< 0)
              in the case of a communications failure with the device.
   */

  @Override
  protected void camReset( boolean hard )
  throws SerialControlException
  {
    // A lone carriage return ends any half-received command. The 250 ms pause lets its reply
    // arrive so it is drained and not taken as the answer to the next query.
    rs232.xmt( StringX.getLowBytes("\r") );
    rs232.sleep( 250 );
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements(); // just in case
    super.camReset( hard );

  }

// ===========================
//     CameraControlRS232:
// ===========================


  @Override
  protected void camInit( java.io.OutputStream os, boolean power )
  throws SerialControlException
  { xmt( os, "in" );
  }

 /**    Configure the Constraints inside the MUIs based on values
        in an existing <code>state</code>.

        @param  source passed on to the superclass
 */

  @Override
  protected void setMuiConstraints(Object source, CameraState sta)
  {
    BirgerEF232State state= (BirgerEF232State) sta;

    ni_aperture.setConstraintsAndFix(
    new MoiConstraintDbl( state.apertureMin, state.apertureMax ) );
    // Clamped into [apertureMin, apertureMax]. If min exceeds max, the result is apertureMax;
    // after a failed download both are 0, so the aperture becomes 0.
    state.aperture = Math.min( state.apertureMax,
    Math.max( state.apertureMin, state.aperture ) );

    ni_focus.setConstraintsAndFix( new MoiConstraintLong( 0, state.focusMaxIndex ) );
    // Clamped into [0, focusMaxIndex]. A negative focusMaxIndex yields 0.
    state.focus    = Math.max( 0,
                     Math.min( state.focusMaxIndex, state.focus ) );

    super.setMuiConstraints(source,state);
  }

 /**    Configure the non-Constraints inside the MUIs based on values
        in an existing <code>state</code>.

        @param  full passed on to the superclass
 */

  @Override
  protected void setMuiConfiguration(CameraState sta, boolean full)
  {
    BirgerEF232State state= (BirgerEF232State) sta;

    // There are apertureIndices+1 quarter-stop f-numbers starting at apertureMin. With apertureMin
    // 4.0 and 4 indices the list is 4.0, 4.36, 4.76, 5.19, 5.66, ending one full stop (√2 × 4)
    // higher.
    aperturelist = new double[ state.apertureIndices+1 ];
    // A logarithm of zero or less has no finite value. After a failed "da" parse apertureMin is 0,
    // so the list stays all zeros.
    if( state.apertureMin > 0 )
    { double logfstop = Math.log(state.apertureMin)/Math.log( Math.sqrt(2) );
      for( int j=0; j<state.apertureIndices+1; j++ )
      { aperturelist[j] = Math.pow( Math.sqrt(2), logfstop+0.25*j );
      }
    }

    // Reassigning the field does not reach the MoiIncDecDblList built from the old array, so a new
    // one is installed each time.
    ni_aperture.setIncDec( new MoiIncDecDblList(aperturelist) );

    super.setMuiConfiguration(state,full);
  }


 /** Enable and disable GUI elements based on values in an existing <code>state</code>.
 */

  @Override
  protected void setMuiDisable( CameraState sta )
  {
    BirgerEF232State state= (BirgerEF232State) sta;

    boolean commOnline = isChannelOpenOrOffline();
    isChannelOpen();

    // Status fields are never editable; only their second setActive argument follows the channel.
    txt_lensID.setActive(false,commOnline?3:0);
    txt_hardwareID.setActive(false,commOnline?3:0);
    txt_serialID.setActive(false,commOnline?3:0);
    txt_versionID.setActive(false,commOnline?3:0);
    txt_libraryID.setActive(false,commOnline?3:0);
    txt_apertureAxis.setActive(false,commOnline?3:0);
    txt_zoomAxis.setActive(false,commOnline?3:0);
    txt_focusAxis.setActive(false,commOnline?3:0);
    ni_apertureMin.setActive(false,commOnline?3:0);
    ni_apertureMax.setActive(false,commOnline?3:0);
    ni_apertureIndices.setActive(false,commOnline?3:0);
    ni_focusMaxIndex.setActive(false,commOnline?3:0);

    // Only the editable values and the four motion buttons follow the channel. "Update Status"
    // (button 4) is not touched here.
    ni_aperture.setActive( commOnline, 0 );
    ni_focus.setActive( commOnline, 0 );
    ni_focusslop.setActive( commOnline, 0 );
    btn_camCommand[0].setActive( commOnline, 0 );
    btn_camCommand[1].setActive( commOnline, 0 );
    btn_camCommand[2].setActive( commOnline, 0 );
    btn_camCommand[3].setActive( commOnline, 0 );

    super.setMuiDisable(state);
  }


 /** Read values from Mui Input fields and copy back into an existing <code>state</code>.

        @param  source passed on to the superclass
 */

  @Override
  protected void getMuiInput( CameraState sta, Object source  )
  {
    BirgerEF232State state= (BirgerEF232State) sta;

    // Only the three editable values are read back. The others come only from the device.
    state.aperture  = ((RefDbl)ni_aperture.getTheVar()).get();
    state.focus     = ((RefInt)ni_focus.getTheVar()).get();
    state.focusslop = ((RefInt)ni_focusslop.getTheVar()).get();

    super.getMuiInput(state,source);
  }


 /** Update Mui Input fields from values in an existing <code>state</code>.
 */

  @Override
  protected void setMuiInput(CameraState sta)
  {
    BirgerEF232State state= (BirgerEF232State) sta;

    txt_lensID.updateVar(state.lensID);
    txt_hardwareID.updateVar(state.hardwareID);
    txt_serialID.updateVar(state.serialID);
    txt_versionID.updateVar(state.versionID);
    txt_libraryID.updateVar(state.libraryID);
    txt_apertureAxis.updateVar(state.apertureAxis);
    txt_zoomAxis.updateVar(state.zoomAxis);
    txt_focusAxis.updateVar(state.focusAxis);

    ni_aperture.updateVar(state.aperture);

    ni_apertureMin.updateVar(state.apertureMin);
    ni_apertureMax.updateVar(state.apertureMax);
    ni_apertureIndices.updateVar(state.apertureIndices);
    ni_focusMaxIndex.updateVar(state.focusMaxIndex);

    ni_focus.updateVar(state.focus);
    ni_focusslop.updateVar(state.focusslop);

    super.setMuiInput(state);
  }


 /** Fill the Birger EF232 status fields from values obtained from the device.
     A string value whose query fails is left as "".

    1. Get identification strings:

       id
       hv
       sn
       vs 0
       lv

    2. Get axis descriptions:

       da
       dz
       df

    3. Parse the aperture range and index count from the "da" result.

    4. Drive focus to zero and to infinity, then read the focus range:

       pf

      @param  sta

      @throw  SerialControlException (< 0)
              in the case of a communications failure with the device.

   */

  @Override
  protected void camDownloadID( CameraState sta )
  throws SerialControlException
  {
    BirgerEF232State state= (BirgerEF232State) sta;

    state.lensID = "";
    state.hardwareID = "";
    state.serialID = "";
    state.versionID = "";
    state.libraryID = "";
    state.apertureAxis = "";
    state.zoomAxis = "";
    state.focusAxis = "";

    // Each query has its own try, so one failed identification string stays "" without stopping
    // the rest.
    for( int j=0; j<8; j++ )
    {
      try {
      switch( j )
      { case 0: state.lensID = query("id"); break;
        case 1: state.hardwareID = query("hv"); break;
        case 2: state.serialID = query("sn"); break;
        // With a count of 0 no carriage-return count ends the wait early. This query always waits
        // out the whole timeout, then takes whatever arrived.
        case 3: state.versionID = query("vs",0); break;
        case 4: state.libraryID = query("lv"); break;
        case 5: state.apertureAxis = query("da"); break;
        case 6: state.zoomAxis = query("dz"); break;
        case 7: state.focusAxis = query("df"); break;
      }
      }
      catch( SerialControlException ce )
      {
      }
    }

  // "da" is parsed as: min aperture (tenths, optional f prefix), index count, max aperture

    state.apertureMin = 0;
    state.apertureMax = 0;
    state.apertureIndices = 0;
   { String apertureAxis = state.apertureAxis;
     // StringTokenizer skips empty fields. "f35,28,f220" gives min 3.5, indices 28, max 22.0.
     // "f35,,f220" shifts f220 into the index slot, where it fails to parse, leaving indices and
     // max at 0.
     StringTokenizer st = new StringTokenizer(
     new String(apertureAxis), ",", false );
     String token;
     if( st.hasMoreTokens() )
     { token = st.nextToken();
       if( token.startsWith("f") || token.startsWith("F") )
       token = token.substring(1);
       try{ state.apertureMin = Integer.parseInt(token)/10.0; }
       catch( NumberFormatException nfe ){}
     }
     if( st.hasMoreTokens() )
     { token = st.nextToken();
       try{ state.apertureIndices = Integer.parseInt(token); }
       catch( NumberFormatException nfe ){}
     }
     if( st.hasMoreTokens() )
     { token = st.nextToken();
       if( token.startsWith("f") || token.startsWith("F") )
       token = token.substring(1);
       try{ state.apertureMax = Integer.parseInt(token)/10.0; }
       catch( NumberFormatException nfe ){}
     }
   }

  // the focus position reached at infinity is taken as the focus range

    state.focusMaxIndex = 0;
    // Two passes, keeping the larger reported infinity position. A pass that fails with
    // SerialControlException is skipped, and if both fail the range stays 0. Only
    // SerialControlException is caught here. The lens is left at the infinity end, and state.focus
    // is not updated.
    for( int j=0; j<2; j++ )
    {
    try{
      xmt( null, "mz" );
      xmt( null, "sf0", 2 );
      xmt( null, "mi" );
      String pf = query( "pf" );
      int tmpIndex = Integer.parseInt(pf);
      state.focusMaxIndex = Math.max( state.focusMaxIndex, tmpIndex );
    }
    catch( SerialControlException ce )
    { }
    }

    super.camDownloadID( state );
  }


 /** Upload the state information to the device.
     camDownloadState( camUploadState() ) should be idempotent.

      <p>The aperture is sent with "ma" as a quarter-stop index and the focus with "fa";
     the positions reported back by the device are stored into <code>sta</code>.

      <p> A value is only sent if it differs from <code>prev</code>.

      <p> If the focus lands too far from the request, the focus is recalibrated
     and positioned once more.

      @param  os
              the OutputStream to the serial port,
              or else <code>null</code> to use the synchronous query() method.

      @param  sta   the state which is to be uploaded to the device.

      @param  prev  an earlier state, or null, whose values if they differ
                    from <code>state</code> are what are actually to be sent.

      @return the value returned by the superclass.

      @throw  SerialControlException (< 0)
              in the case of a communications failure with the device.
   */

  @Override
  protected int camUploadState( java.io.OutputStream os,
  CameraState sta, CameraState prev )
  throws SerialControlException
  {
    BirgerEF232State state= (BirgerEF232State) sta;
    BirgerEF232State ps= (BirgerEF232State) prev;

  // UPLOAD VALUES TO DEVICE, reflecting the state class values into it...

    if( ps==null || state.aperture != ps.aperture )
    { double logfstop = Math.log(state.aperture)/Math.log( Math.sqrt(2) );
      // The aperture goes out as a quarter-stop index counted from apertureMin. With apertureMin
      // 4.0 and aperture 5.657, the base-√2 logs are 4 and 5, so (5-4)/0.25 sends "ma4".
      double logfrst  = Math.log(state.apertureMin)/Math.log( Math.sqrt(2) );
      // On the stream path xmt returns null, so no reply is parsed and state.aperture keeps the
      // requested value.
      String response = xmt( os, "ma"+IntX.round((logfstop-logfrst)/0.25) );
      if( response != null )
      {
        // The first comma field is skipped. The second holds the f-number in tenths, with an
        // optional f prefix. If there is no second field, the aperture is unchanged; if it does
        // not parse, -15 is thrown.
        StringTokenizer st = new StringTokenizer( response, ",", false );
        String token;
        if( st.hasMoreTokens() )
        { token = st.nextToken();
        }
        if( st.hasMoreTokens() )
        { token = st.nextToken();
          if( token.startsWith("f") || token.startsWith("F") )
          token = token.substring(1);
          try{ state.aperture = Integer.parseInt(token)/10.0; }
          catch( NumberFormatException nfe )
          { throw new SerialControlException( -15,
            errorMessage(
            SerialControlException.mesgBadResponse, "ma"+
            IntX.round((logfstop-logfrst)/0.25), response ) );
          }
        }
      }

    }

    // A change of focusslop alone also re-sends the focus, since it changes the acceptance test
    // below.
    if( ps==null || state.focus != ps.focus || state.focusslop != ps.focusslop )
    { int correction_attempt = 0;
      while( true )
      { String response = xmt( os, "fa"+Integer.toString(state.focus) );
        // A null reply comes back on the stream path or after a logged error. The loop ends and
        // state.focus keeps the requested value.
        if( response==null )
        { break;
        }
        int position = -1;
        int status = -1;
        try{
          StringTokenizer st = new StringTokenizer(
          response.toUpperCase().startsWith("DONE") ? response.substring(4) : response, ",", false );
          String token;
          if( st.hasMoreTokens() )
          { token = st.nextToken();
          position = Integer.parseInt(token);
          }
          if( st.hasMoreTokens() )
          { token = st.nextToken();
          status = Integer.parseInt(token);
          }
        }
      catch( NumberFormatException nfe )
      { throw new SerialControlException( -15,
          errorMessage(
          SerialControlException.mesgBadResponse, "fa"+
          Integer.toString(state.focus), response ) );
      }
      // && binds tighter than ||. The reply is accepted if a correction was already tried.
      // Otherwise it must land within focusslop of the target, and then also either the target is
      // within focusslop of either end or status is not 1. Everything else triggers one
      // recalibration. A missing position parses as -1, which usually fails the slop test.
      if( correction_attempt != 0 ||
          Math.abs(position-state.focus) <= state.focusslop &&
          ( state.focus <= state.focusslop ||
          state.focus >= state.focusMaxIndex-state.focusslop ||
          status != 1 ) )
      { state.focus = position;
        break;
      }
      else
      { xmt( os, "mz" );
        xmt( os, "sf0", 2 );
        xmt( os, "mi" );
        xmt( os, "fa"+Integer.toString(state.focus) );
        correction_attempt++;
      }
      }

    }

    return super.camUploadState(os,state,ps);

  }

 /** Download the state information from the device.
     camDownloadState( camUploadState() ) should be idempotent.

      <p>Read the aperture with "pa" and the focus position with "pf";
     unparseable values are left unchanged.

      @param  state

      @throw  SerialControlException (< 0)
              in the case of a communications failure with the device.
   */

  @Override
  protected void camDownloadState( CameraState sta )
  throws SerialControlException
  { BirgerEF232State state= (BirgerEF232State) sta;

    // DOWNLOAD VALUES FROM DEVICE, for updating the display...

    StringTokenizer st = new StringTokenizer(
    new String(query("pa")), ",", false );
    String token;
    // The first "pa" field is skipped; the second is the f-number in tenths. A failing "pa" query
    // throws before focus is read.
    if( st.hasMoreTokens() )
    { token = st.nextToken();
    }
    if( st.hasMoreTokens() )
    { token = st.nextToken();
      if( token.startsWith("f") || token.startsWith("F") )
      token = token.substring(1);
      try{ state.aperture = Integer.parseInt(token)/10.0; }
      catch( NumberFormatException nfe ) {}
    }

    { try{ String response = query( "pf" );
      // Only a parse failure is ignored. A failing "pf" query throws, with the aperture already
      // updated.
      state.focus = Integer.parseInt(response);
      }
      catch( NumberFormatException nfe )
    { }
    }
  }

// ===========================
//     SERIAL TRAFFIC:
// ===========================


  private String  xmt(java.io.OutputStream os, String command)
  throws SerialControlException
  { return  xmt( os, command, 3 );
  }


  private String  xmt(java.io.OutputStream os, String command, int minbytes )
  throws SerialControlException
  {
    // Retries happen only on the synchronous path (os null), and query() retries again inside.
    // With retries 2, one xmt can send the command 3 × 3 = 9 times. After the retries, codes above
    // -15 (-6, -14) are posted to the error log and null is returned. Codes of -15 and below (-15,
    // -20, -22) are rethrown.
    int tries = state.retries;
    while( true ) try
    {
      return xmt1( os, command, minbytes );
    }
    catch( SerialControlException ce )
    { if( os==null && tries>0 )
      { tries--;
        continue;
      }
      if( ce.code > -15 )
      MuiSystem.theErrorLog.post( this, ce );
      else
      throw ce;
      return null;
    }
  }

  private String  xmt1( java.io.OutputStream os, String command, int minbytes )
  throws SerialControlException
  {
    // On the stream path the command is only written; no reply is read, and null is returned.
    if( os != null )
    { try{ os.write( StringX.getLowBytes( command+"\r") );
           return null;
      }
      catch( java.io.IOException ie )
      {
        throw new SerialControlException( -22,
        errorMessage(
        SerialControlException.mesgIO, ie.getMessage() ) );
      }
    }
    else
    { return query( command, minbytes );
    }
  }


  private String  query(String command)
  throws SerialControlException
  {
    return query( command, 3 );
  }


  private String  query( String command, int nbytes )
  throws SerialControlException
  {
    int tries = state.retries;
    while( true ) try
    {
      return this.query1( command, nbytes );
    }
    catch( SerialControlException ce )
    { if( tries>0 )
      { tries--;
        continue;
      }
      throw ce;
    }
  }

  private String  query1( String command, int nbytes )
  throws SerialControlException
  {
    String any = command+"\r";
    int timeStillAllowed;

    // Stale bytes are discarded before sending, so an earlier late reply is not read as this one's
    // answer.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt( StringX.getLowBytes(any) );
    logXmt( any );

    byte[] buffer;
    final long start = System.currentTimeMillis();
  waiter:
    for( ; true; )
    {
      // state.timeout is compared against elapsed milliseconds. Widening it to long keeps the
      // subtraction from overflowing int.
      timeStillAllowed = (int)( ((long)state.timeout) - ( System.currentTimeMillis() - start ) );

      if( timeStillAllowed <= 0 )
      break;

      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();

      // stop waiting once enough carriage returns have arrived
      if( nbytes > 0 )
      { if( rs232.rcvHasByteCount( (byte)'\r' ) >= nbytes )
        break waiter;
      }

      // poll quickly during the first 100 ms, then more slowly
      rs232.sleep( System.currentTimeMillis() - start < 100 ? 10 : 25 );
      if( pan_status != null )
      pan_status.tickle();
    }

  // COMBINE THE RECEIVED BYTES INTO ONE ELEMENT, BE THEY IN MULTIPLE BLOCKS OR NOT...

    rs232.rcvMergeElements();
    // Nothing at all received within the timeout is a -20 no-response error, which xmt always
    // rethrows.
    if( rs232.rcvQueueSize() == 0 )
    throw new SerialControlException( -20,
                errorMessage(
                SerialControlException.mesgNoResponse, command ) );

  // LOG THE RESPONSE WHICH HAS COME BACK FROM THE DEVICE

    buffer = rs232.rcvQueueElementAt( 0 );
    rs232.rcvQueueRemoveElementAt( 0 );

    logRcv( buffer );

    String response = new String( buffer );
    final String ok = "OK\r";

    // A reply must contain "OK\r", end in a carriage return and be at least four characters long;
    // otherwise it is a -15 bad response. Everything up to and including the first "OK\r" is
    // dropped, so "pf\rOK\r1234\r" yields "1234".
    if( response.indexOf(ok) < 0 || !response.endsWith("\r") || response.length() < 4 )
    throw new SerialControlException( -15,
                errorMessage(
                SerialControlException.mesgBadResponse, command, response ) );

    response = response.substring( response.indexOf(ok)+ok.length() );

    if( response.length() > 0 && response.endsWith("\r") )
    response = response.substring( 0, response.length()-1 );

  // an ERR response carries the error code after the first three characters

    if( response.indexOf("ERR") >= 0 )
    { try
      { int status = Integer.parseInt( response.substring( 3 ) );
        // "ERR" may appear anywhere, but the code is read from the fourth character on. "ERR3"
        // maps to errors[2], "No lens present", and is thrown as -6. A code outside 1..10, or one
        // that does not parse, becomes -14 instead. The -6 throw is not caught by the
        // NumberFormatException handler.
        if( status >= 1 && status <= errors.length )
        throw new SerialControlException( -6,
          errorMessage(
          SerialControlException.mesgNackError, command, errors[status-1] ) );
      }
      catch( NumberFormatException nfe )
      { }
      throw new SerialControlException( -14,
        errorMessage(
        SerialControlException.mesgBadResponse, command, response ) );
    }

    return response;

  }


// ===========================
//     MuiObject CallBack:
// ===========================


  @Override
  public void muiAction(Object source1, Object source2, Object source3)
  {
    if( source1 instanceof MuiInput )
    this.getMuiInput(source1);

    super.muiAction1(source1,source2);
  }


// ===================================
//     APPLICATION----LEVEL STUFF:
// ===================================


/** Copy the given state into this control's state, unless they are already equal,
    and apply it.
*/
  public void setState( BirgerEF232State newstate )
  {
    // An equal state skips the superclass update entirely.
    if( state.equals(newstate) ) // no action
    return;

    newstate.copy( newstate, state );
    super.setCameraState( this.state );
  }


/** Return a copy of the current state.
*/
  public BirgerEF232State getState()
  { return (BirgerEF232State) state.clone();
  }

/** Return a new state whose aperture is the minimum aperture of <code>bconfig</code>.
*/
  public BirgerEF232State getMinState( BirgerEF232State bconfig )
  {
    BirgerEF232State out = new BirgerEF232State( );
  constrain:
    {
      out.aperture = bconfig.apertureMin;
    }
    return out;
  }


/** Return a new state whose aperture is the maximum aperture of <code>bconfig</code>.
*/
  public BirgerEF232State getMaxState( BirgerEF232State bconfig )
  {
    BirgerEF232State out = new BirgerEF232State( );
  constrain:
    {
      out.aperture = bconfig.apertureMax;
    }
    return out;
  }


/** Return a new state holding the smallest step, a quarter f-stop index.
*/
  public BirgerEF232State getAtomState( BirgerEF232State config )
  {
    BirgerEF232State out = new BirgerEF232State();
  constrain:
    {
    // The quarter step matches the 0.25 spacing of aperturelist and of the "ma" index.
    out.fstopindex    = 0.25d;
    }
    return out;
  }

  // next larger entry of aperturelist after the one nearest to aperture

  private double  incAperture(double aperture)
  { int j=-1;
    double diff = 99999;
    double[] list = aperturelist;
    // This finds the nearest list entry, and ties keep the earlier one. Values 99999 or more away
    // never match, and an empty list matches nothing.
    for( int k=0; k<list.length; k++ )
    { if( Math.abs(list[k]-aperture) < diff )
      { diff = Math.abs(list[k]-aperture);
        j = k;
      }
    }
    // At the last entry, or with no match, the input is returned unchanged, not snapped to the
    // list.
    if( j!=-1 && j<list.length-1 )
    return list[j+1];
    else
    return aperture;
  }

  // next smaller entry of aperturelist before the one nearest to aperture

  private double  decAperture(double aperture)
  { int j=-1;
    double diff = 99999;
    double[] list = aperturelist;
    for( int k=0; k<list.length; k++ )
    { if( Math.abs(list[k]-aperture) < diff )
      { diff = Math.abs(list[k]-aperture);
        j = k;
      }
    }
    // At the first entry, or with no match, the input is returned unchanged.
    if( j!=-1 && j>=1 )
    return list[j-1];
    else
    return aperture;
  }

/** Return a copy of <code>bconfig</code> whose aperture is stepped up
    <code>count</code> times along the aperture list, at least once.
    The aperture stays at the end of the list once it is reached.
*/

  public BirgerEF232State  getIncState( BirgerEF232State bconfig, int count )
  {
    BirgerEF232State out = (BirgerEF232State) bconfig.clone();
  constrain:
    {
    do
    {
      // Each step snaps to the nearest entry before moving, so an aperture off the list lands on a
      // neighbour of its nearest entry.
      out.aperture = incAperture(out.aperture);
    }
    while( --count > 0 );
    }
    return out;
  }


/** Return a copy of <code>bconfig</code> whose aperture is stepped down
    <code>count</code> times along the aperture list, at least once.
    The aperture stays at the start of the list once it is reached.
*/

  public BirgerEF232State  getDecState( BirgerEF232State bconfig, int count )
  {
    BirgerEF232State out = (BirgerEF232State) bconfig.clone();
  constrain:
    {
    do
    {
      out.aperture = decAperture(out.aperture);
    }
    while( --count > 0 );
    }
    return out;
  }

}
