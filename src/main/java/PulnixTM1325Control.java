/*
 * Builds the control panel for a camera driven over serial, reusing the inputs and upload logic of
 * PulnixClass1Control and adding a partial-scan list. The constructor creates that list, calls
 * getMuiInput, then places the inputs on tabbed cards, an exposure flipper and an optional status
 * box. camUploadState sends partial-scan and shutter commands only when those values differ from
 * the previous state, or when there is no previous state, then passes to the superclass.
 * parsebinningmode turns two hex digits of a camera reply into the same binning codes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

////////////////////////////////////////////////////////////////////////
//
//  class PulnixTM1325Control
//
////////////////////////////////////////////////////////////////////////

class PulnixTM1325Control extends PulnixClass1Control {

    
    // ----------- constructor ---------------------------------
    
    public PulnixTM1325Control( MuiInputee inputee,
                                   PulnixTM1020State init,
                                   SerialControlParms parms,
                                   String prefsnode,
                                   String name,
                                   SerialControl serialcontrol, int flags ) {


        // The panels below place lst_bin and the inherited inputs, so each must exist before
        // layout begins.
        super( inputee, init, parms, prefsnode, name, serialcontrol, flags );

        final MoiFrases frases = new MoiFrases( this.getClass() );
        final String mesgInterrogate = "Identification, as reported by the camera.";
        final String mesgStatus = "Status, as reported by the camera.";
        final String mesgRanges = "See the Pulnix camera's manual for more information.";
        final String mesgModes = "Adjustment of the camera's operating mode.";
        

        // The list is bound to init.binning, and its item values 257, 258 and 260 are the codes
        // that camUploadState sends and parsebinningmode stores.
        lst_bin = new MuiListInput( this, new RefIntVar(init.binning),
                                    frases, "Partial Scan", MuiStyle.intWidth, true, 0x0000 );
        lst_bin.addItem( frases, "Off",      257 );
        lst_bin.addItem( frases, "500 line", 258 );
        lst_bin.addItem( frases, "250 line", 260 );
        lst_bin.fixVar();
        lst_bin.setTip( frases, mesgModes + "  " + mesgRanges );
    
        getMuiInput( init, null );

        // Port panel

        MuiPanel pan_info = new MuiPanel( new GridBagLayout() );
        
        // Each call adds one right-aligned entry in column 0; -1 is GridBagConstraints.RELATIVE,
        // so each entry goes below the one before.
        AwtX.gridBagAdd( pan_info, 0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm );
        AwtX.gridBagAdd( pan_info, 0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode );
        AwtX.gridBagAdd( pan_info, 0,-1,1,1, GridBagConstraints.EAST, ni_timeout );
        AwtX.gridBagAdd( pan_info, 0,-1,1,1, GridBagConstraints.EAST, ni_pause );
        AwtX.gridBagAdd( pan_info, 0,-1,1,1, GridBagConstraints.EAST, ni_retries );
        AwtX.gridBagAdd( pan_info, 0,-1,1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50) );
        AwtX.gridBagAdd( pan_info, 0,-1,1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25) );

        // M-Mode
        
        MuiPanel pan_M = new MuiPanel( new GridBagLayout() );
        AwtX.gridBagAdd( pan_M, 0,-1,1,1, GridBagConstraints.EAST, lst_MShutter );

        // A-Mode
        
        MuiPanel pan_A = new MuiPanel( new GridBagLayout() );
        
        AwtX.gridBagAdd( pan_A, 0,-1,1,1, GridBagConstraints.EAST, lst_AShutter );

        // Exposure flipper

        flp_exp = new MuiFlip();
        // The exposure flipper holds two pages, keyed "M" and "A".
        flp_exp.add("M", pan_M);
        flp_exp.add("A", pan_A);

        // Gain panel

        MuiPanel pan_gain = new MuiPanel( new GridBagLayout() );
        AwtX.gridBagAdd( pan_gain, 0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain );
        AwtX.gridBagAdd( pan_gain, 0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST,
                         GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0) );              

        // Mode panel

        MuiPanel pan_mode = new MuiPanel( new GridBagLayout() );
        AwtX.gridBagAdd( pan_mode, 0,-1,1,1, GridBagConstraints.EAST, lst_shutterMode );
        AwtX.gridBagAdd( pan_mode, 0,-1,1,1, GridBagConstraints.EAST, lst_bin );

        // Misc panel

        MuiPanel pan_misc = new MuiPanel( new GridBagLayout() );
        AwtX.gridBagAdd( pan_misc, 0,-1,1,1, GridBagConstraints.EAST, ni_vtop );
        AwtX.gridBagAdd( pan_misc, 0,-1,1,1, GridBagConstraints.EAST, ni_vbot );
        // The save and load buttons are added only when they are non-null.
        if (btn_save!=null)
            AwtX.gridBagAdd( pan_misc, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save );
        if (btn_load!=null)
            AwtX.gridBagAdd( pan_misc, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load );

        // Lut panel

        MuiPanel pan_lut = new MuiPanel( new GridBagLayout() );
        AwtX.gridBagAdd( pan_lut, 0,-1,1,1, GridBagConstraints.EAST, lst_lut );
        AwtX.gridBagAdd( pan_lut, 0,-1,1,1, GridBagConstraints.EAST, lst_lutN );
        AwtX.gridBagAdd( pan_lut, 0,-1,1,1, GridBagConstraints.EAST, ni_lutKneeLeftX );
        AwtX.gridBagAdd( pan_lut, 0,-1,1,1, GridBagConstraints.EAST, ni_lutKneeLeftY );
        AwtX.gridBagAdd( pan_lut, 0,-1,1,1, GridBagConstraints.EAST, ni_lutKneeRightX );
        AwtX.gridBagAdd( pan_lut, 0,-1,1,1, GridBagConstraints.EAST, ni_lutKneeRightY );

        // Id panel

        MuiPanel pan_id = new MuiPanel( new GridBagLayout() );
        AwtX.gridBagAdd( pan_id, 0,-1,1,1, GridBagConstraints.EAST, txt_id );

        // Card layout

        card = new MuiCard(this, 0x90000 );
        card.addCard( frases, "Port",  "CamPort", pan_info, "Communication");
        card.addCard( frases, "Gain",  "CamGain", pan_gain, "Gain");
        card.addCard( frases, "Mode",  "CamMode", pan_mode, "Mode");
        card.addCard( frases, "Lut",   "CamLut",  pan_lut,  "LUT");
        card.addCard( frases, "Misc",  "CamMisc", pan_misc, "Miscellaneous");
        card.addCard( frases, "Info",  "CamInfo", pan_id,   "Information");
          
        flp_panexp = new MuiFlip();
        // Page false of this flipper is an empty panel, and page true is the boxed exposure
        // flipper.
        flp_panexp.addFlip( false, new MuiPanel() );
        flp_panexp.addFlip( true,  new MuiBox1( frases, "Exposure", flp_exp, 0x340000, 0.5 ) );
 
        swingSetLayout( new BorderLayout() );
        swingAdd( BorderLayout.NORTH,  card );
        swingAdd( BorderLayout.CENTER, flp_panexp );
        // Bit 0x4000 of flags leaves out the status box. Bit 0x2000 skips showAndTell.
        if ((flags & 0x4000) == 0) {
            swingAdd( BorderLayout.SOUTH, new MuiBox1( pan_status, 0x340000 ) );
        }
        if ((flags & NOSHOWANDTELL) == 0)
            showAndTell();
          
    }


    // ----------- harvestCameraSettings ------------------------
    
    protected void harvestCameraSettings( RefString s, Object[] p ) {
        // The exposure flipper is read first, then each card from index 1 upward.
        snapSettings( s, p, this.flp_panexp );
        // The loop has no bound; its only exit is the IllegalArgumentException thrown by
        // getCardComponent.
        for (int i=1; ; i++) {  try {
            snapSettings( s, p, card.getCardComponent(i) );
        } catch(IllegalArgumentException e) {
            break;
        } }
    }
    
    // ----------- ----------- ----------- ----------- -----------
    // ----------- Pulnix "class 1" subset ---------------------
    // ----------- ----------- ----------- ----------- -----------
    
   // ----------- camUploadState ----------------------------
    
    protected int camUploadState( OutputStream os, CameraState css2, CameraState css1 )
        throws SerialControlException {

        // s1 may be null, which makes every block below send its command.
        PulnixTM1020State s2 = (PulnixTM1020State) css2;
        PulnixTM1020State s1 = (PulnixTM1020State) css1;
        
        // Partial Scan Mode

        if (s1==null || s2.binning!=s1.binning) {
            // A scanSpeed of 25 sends N1 whatever the binning; otherwise 257 sends N0, 258 sends
            // N2 and 260 sends N3, and any other binning sends nothing.
            if (s2.scanSpeed==25) send( os, "N1");
            else if (s2.binning==257) send( os, "N0");
            else if (s2.binning==258) send( os, "N2");
            else if (s2.binning==260) send( os, "N3");
        }

        // Shutter

        if (s1==null || s2.shutterMode!=s1.shutterMode
            || s2.MShutter!=s1.MShutter
            || s2.AShutter!=s1.AShutter ) {
            // A change in mode, MShutter or AShutter resends the shutter; the code is written as
            // one uppercase hex digit, so code 3 gives "SA3", mode 'P' always sends "SA9", and any
            // other mode sends nothing.
            if (s2.shutterMode=='A')
                send( os, "SA" + IntX.toUpperCaseHex( AShutterToCode( s2.AShutter ), 1 ) );
            if (s2.shutterMode=='M')
                send( os, "SM" + IntX.toUpperCaseHex( MShutterToCode( s2.MShutter ), 1 ) );
            if (s2.shutterMode=='P')
                send( os, "SA9" );
        }
        
        // The superclass uploads the remaining settings from the same state pair.
        return super.camUploadState( os, s2, s1 );
    }

    
    // ----------- MShutter ----------------------------------
    // ----------- AShutter ----------------------------------
    
    int[] MShutter() { return new int[] { 0, 60, 125, 250,
                                              500, 1000, 2000, 4000,
                                              8000, 16000 }; }
    /**
     * After the leading 0, this list runs from 16000 down to 125, the reverse of the M list, and
     * it holds nine entries against the M list's ten.
     */
    int[] AShutter() { return new int[] {  0, 16000, 8000,
                                              4000,  2000, 1000, 500, 250, 125 }; }
    

    // --------- parsebinning ---------------------------------

    protected void parsebinningmode( String q, String r, PulnixClass1State s )
        throws SerialControlException {

        try {

            // Characters 22 and 23 of the reply are read as a hex byte, and only its low two bits
            // count, so "0E" gives 14 & 3 = 2, which maps to 258.
            switch (0x03 & Integer.parseInt( r.substring(22,24), 16 )) {
            case 0:
                s.binning = 257;
                break;
            case 2:
                s.binning = 258;
                break;
            case 3:
                s.binning = 260;
                break;
            default:
                // Only the value 1 reaches here after masking; it posts a warning and leaves
                // s.binning unchanged.
                MuiSystem.theErrorLog.postWarning( this, new Frase(errorMessage( mesgUnexpectedResponse, lst_bin.getLabel(), r.substring(22,24) )));
                break;
            }

        } catch( NumberFormatException e ) {
            // Non-hex characters become a SerialControlException with code -13, carrying the query
            // and reply as "q=r".
            throw new SerialControlException( -13, errorMessage(SerialControlException.mesgUnknown, q+"="+r ));
        }

    }
}
