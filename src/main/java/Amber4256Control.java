/*
 * Builds a control pane for an Amber 4256 camera and drives the camera over RS-232 with a framed
 * binary protocol. The constructor creates inputs bound to fields of an Amber4256State, packs them
 * onto four cards and, unless a flag defers it, opens the port. Edits flow from the widgets into
 * the state through getMuiInput. camUploadState then sends only the groups of settings that
 * changed, while camDownloadID and camDownloadState read the camera back into the state and
 * setMuiInput pushes the state out to the widgets. Every exchange passes through the private query
 * method, which frames, checksums, sends and checks replies; the send and query helpers only pack
 * or unpack little-endian payloads around it. Normalization runs in a dialog whose daemon thread
 * polls the camera's progress text, and NUC tables move between camera and file as 256 blocks of
 * 1024 bytes.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.GridBagConstraints;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

//==============================================================================
//	Amber4256Control programs the RS-232 controller on an Amber 4256.
//==============================================================================
class Amber4256Control extends CameraControlRS232
    {
    //--Instance Variables-------------------------------------------------------
    MuiCard card;
    /**
     * Status text fields filled only from camDownloadID through setMuiInput; getMuiInput never
     * copies them back into the state.
     */
    MuiTextInput txt_SwRevision, txt_FPATempStatus;
    /**
     * List inputs store the value given with each item rather than its position, so AGC pixel skip
     * keeps 1 to 16 directly and the AGC algorithm keeps the character 's' or 'x'.
     */
    MuiListInput  lst_colorBars,  lst_NUCSelect, lst_NUC, lst_ADC, lst_AGC, lst_AGCPixelSkip, lst_AGCAlgorithm;
    /**
     * Numeric inputs for the writable settings, plus ni_NUCBadPixels, which is built without a
     * constraint or step and only displays the downloaded count.
     */
    MuiNumInput ni_AGCRateOfChange, ni_globalGain, ni_globalOffset, ni_NUCIntegration, ni_NUCBadPixels;
    /**
     * The norm buttons open a NormalizeDialog and the NUC buttons open file dialogs; setMuiDisable
     * enables all four only while NUC is on and table #1 is selected.
     */
    MuiButton btn_norm1, btn_norm2, btn_loadNUC, btn_saveNUC;
    //--Camera stats & NUC/Norm
    MuiNumInput ni_cameraCycles, ni_coolerCycles, ni_cameraRunTime, ni_coolerRunTime;
    /**
     * The three source temperatures live in the selected NUC table's 66-byte header as 32-bit
     * floats at byte offsets 4, 8 and 12, which both camDownloadState and camUploadState use.
     */
    MuiNumInput ni_norm2ColdSourceTemp, ni_norm2HotSourceTemp, ni_norm1SourceTemp;
    //--Files
    String cameraModel;
    /**
     * File dialogs are kept while open so that a repeated button press re-shows the same dialog;
     * muiAction sets a field back to null when its dialog reports closing.
     */
    MuiDialog dlg_save, dlg_load;
    
    //==============================================================================
    //	Amber4256Control builds the controls and lays them out on cards.
    //==============================================================================
    public Amber4256Control (MuiInputee inputee, Amber4256State state, SerialControlParms parms,
            String moniker, String cameraModel, int flag)
        {
        super (inputee, state, moniker, parms, 14525, "");
        // set the properties of the state/labels and the appropriate helper text
        this.cameraModel = cameraModel;
        // The serial settings are written into the shared parms object before pck_rs232parm
        // receives it, so the port panel starts at 38400 baud with 8 data bits, no parity and no
        // flow control.
        parms.baud = 38400; 				// initial baud rate
        parms.bits = 8; parms.parity = 'n'; parms.stopbits = 10; parms.flow = 0;
        pck_rs232parm.setParms (parms);
        //
        MoiFrases f = new MoiFrases (getClass());
        // The four tip strings are joined in pairs below, so every control's tip ends with the
        // pointer to the manual.
        String tipIdent = "Identification, as reported by the camera.";
        String tipStatus = "Status, as reported by the camera.";
        String tipManual = "See the Amber camera's manual for more information.";
        String tipMode = "Adjustment of the camera's operating mode.";	
        // Each numeric input wraps its state field in a Ref variable, limits it to a range (cold
        // source -40 to +100, hot source 0 to 200, one-point source 0 to 100) and steps it by 1.0.
        this.ni_norm2ColdSourceTemp = new MuiNumInput (this, f, "Two Pt. Norm. Cold Temp", null,
            new RefDblVar(state.norm2ColdSourceTemp), new MoiConstraintDbl(-40.0,+100.0),
            new MoiStrDblTemp(2,MuiStyle.intWidth,1), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0xC0410000);	    
        this.ni_norm2ColdSourceTemp.setTip (f, tipMode+"  "+tipManual);
        //
        this.ni_norm2HotSourceTemp = new MuiNumInput (this, f, "Two Pt. Norm. Hot Temp", null,
            new RefDblVar(state.norm2HotSourceTemp), new MoiConstraintDbl(0.0,+200.0),
            new MoiStrDblTemp(2,MuiStyle.intWidth,1), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0xC0410000);	    
        this.ni_norm2HotSourceTemp.setTip (f, tipMode+"  "+tipManual);
        //
        this.ni_norm1SourceTemp = new MuiNumInput (this, f, "One Pt. Norm. Src. Temp", null,
            new RefDblVar(state.norm1SourceTemp), new MoiConstraintDbl(0.0,+100.0),
            new MoiStrDblTemp(2,MuiStyle.intWidth,1), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0xC0410000);	    
        this.ni_norm1SourceTemp.setTip (f, tipMode+"  "+tipManual);
        //
        this.txt_SwRevision = new MuiTextInput (this, f, "Software Revision", new RefStringVar(state.SwRevision), MuiStyle.intWidth, false, 3);
        // Read-only identification text; its value changes only when camDownloadID runs and
        // setMuiInput copies the result in.
        this.txt_SwRevision.setTip (f, tipIdent+"  "+tipManual);
        //
        this.txt_FPATempStatus = new MuiTextInput (this, f, "FPA Temp. Status", new RefStringVar(state.FPATempStatus), MuiStyle.intWidth, false, 3);
        this.txt_FPATempStatus.setTip (f, tipStatus+"  "+tipManual);
        //
        this.lst_colorBars = new MuiListInput (this, new RefIntVar(state.colorBars), f, "Color Bars", MuiStyle.intWidth, true, 0);
        // fixVar is called after the last addItem so that the list matches its variable only once
        // every choice exists; Off and On store 0 and 1.
        this.lst_colorBars.addItem (f, "Off", 0); this.lst_colorBars.addItem (f, "On", 1); this.lst_colorBars.fixVar();
        this.lst_colorBars.setTip (f, tipMode+"  "+tipManual);
        //
        this.lst_AGCPixelSkip = new MuiListInput (this, new RefIntVar(state.AGCPixelSkip), f, "AGC Pixel Skip", MuiStyle.intWidth, true, 0);
        // The pixel skip choices are powers of two from 1 to 16, and camUploadState sends the
        // stored number unchanged as a 2-byte payload.
        this.lst_AGCPixelSkip.addItem (f, "1", 1); this.lst_AGCPixelSkip.addItem (f, "2", 2); this.lst_AGCPixelSkip.addItem (f, "4", 4);
        this.lst_AGCPixelSkip.addItem (f, "8", 8); this.lst_AGCPixelSkip.addItem (f, "16", 16); this.lst_AGCPixelSkip.fixVar();
        this.lst_AGCPixelSkip.setTip (f, tipMode+"  "+tipManual);
        //
        this.lst_AGCAlgorithm = new MuiListInput (this, new RefIntVar(state.AGCAlgorithm), f, "AGC Algorithm", MuiStyle.intWidth, true, 0);
        // The algorithm is stored as a character code, and camUploadState sends 0 for 's' and 1
        // for any other value.
        this.lst_AGCAlgorithm.addItem (f, "Mean+Sigma", 's'); this.lst_AGCAlgorithm.addItem (f, "Min/Max", 'x'); this.lst_AGCAlgorithm.fixVar();
        this.lst_AGCAlgorithm.setTip (f, tipMode+"  "+tipManual);
        //
        this.btn_camUpdateID = new MuiButton (this, f, "Update Status", 0, 0x40);
        this.btn_camUpdateID.setTip (f, tipStatus+"  "+tipManual);
        //
        this.ni_AGCRateOfChange = new MuiNumInput (this, f, "AGC Rate of Change", null,
            new RefDblVar(state.AGCRateOfChange), new MoiConstraintDbl(0.0,+100.0),
            new MoiStrDbl(0x66,2,MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0xC0410000);	    
        // The AGC rate of change is limited to 0..100 and goes to the camera as a 4-byte float
        // together with the other AGC settings.
        this.ni_AGCRateOfChange.setTip (f, tipMode+"  "+tipManual);
        //
        this.lst_AGC = new MuiListInput (this, new RefIntVar(state.AGC), f, "AGC", MuiStyle.intWidth, true, 0);
        // AGC on or off decides which of the gain/offset and AGC-tuning controls setMuiDisable
        // enables.
        this.lst_AGC.addItem (f, "Off", 0); this.lst_AGC.addItem (f, "On", 1); this.lst_AGC.fixVar();
        this.lst_AGC.setTip (f, tipMode+"  "+tipManual);
        //
        this.lst_ADC = new MuiListInput (this, new RefIntVar(state.ADC), f, "ADC", MuiStyle.intWidth, true, 0);
        this.lst_ADC.addItem (f, "Disabled", 0); this.lst_ADC.addItem (f, "Enabled", 1); this.lst_ADC.fixVar();
        this.lst_ADC.setTip (f, tipMode+"  "+tipManual);
        //
        this.lst_NUC = new MuiListInput (this, new RefIntVar(state.NUC), f, "NUC", MuiStyle.intWidth, true, 0);
        // NUC on or off gates the calibration controls in setMuiDisable and selects secondary code
        // 0x08 or 7 when uploaded.
        this.lst_NUC.addItem (f, "Disabled", 0); this.lst_NUC.addItem( f, "Enabled", 1); this.lst_NUC.fixVar();
        this.lst_NUC.setTip (f, tipMode+"  "+tipManual);
        // 
        this.lst_NUCSelect = new MuiListInput (this, new RefIntVar(state.NUCSelect), f, "NUC Select", MuiStyle.intWidth, true, 0);
        // Table numbers 1 to 3; the chosen number is the 2-byte selector used for header reads and
        // writes, for the integration-time upload and for every save/load block request.
        this.lst_NUCSelect.addItem (f, "#1", 1); this.lst_NUCSelect.addItem (f, "#2", 2); this.lst_NUCSelect.addItem (f, "#3", 3); this.lst_NUCSelect.fixVar();
        this.lst_NUCSelect.setTip (f, tipMode+"  "+tipManual);
        //
        this.ni_globalGain = new MuiNumInput (this, f, "Global Gain", null,
            new RefDblVar(state.globalGain), new MoiConstraintDbl(0.0, +255.9375),
            new MoiStrDbl(0x66,2,MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0xC0410000);	    
        // Manual gain is limited to 0..255.9375 and sent as a 4-byte IEEE float; it is only
        // editable while AGC is off.
        this.ni_globalGain.setTip (f, tipMode+"  "+tipManual);
        //
        this.ni_globalOffset = new MuiNumInput (this, f, "Global Offset", null,
             new RefIntVar(state.globalOffset),new MoiConstraintLong(-4096L,+4095L),
            new MoiStrLong (10), new MoiIncDecLong(1L), MuiStyle.intWidth, 0xC0410000);
        // Offset is an integer in -4096..4095, sent as 2 little-endian bytes and read back through
        // a short cast, so -1 travels as FF FF and returns as -1.
        this.ni_globalOffset.setTip (f, tipMode+"  "+tipManual);
        //
        this.ni_NUCIntegration = new MuiNumInput (this, f, "NUC Integration", null,
            new RefDblVar(state.NUCIntegration),
            new MoiConstraintDblTime (0.0, 14.0),			// max integration for Amber is 14 seconds 
            new MoiStrDblTime (0x66,3,MuiStyle.intWidth,6,2,2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 0xC0410000);
        // The integration time is uploaded together with the NUC table number in a 6-byte payload,
        // 2 bytes of table followed by a 4-byte float.
        this.ni_NUCIntegration.setTip (f, tipMode+"  "+tipManual);
        //
        this.ni_NUCBadPixels = new MuiNumInput (this, f, "NUC Bad Pixels", null,
            new RefIntVar(state.NUCBadPixels),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        // Display-only count, read as a 4-byte value from the camera in camDownloadID.
        this.ni_NUCBadPixels.setTip (f, tipStatus+"  "+tipManual);
        //
        this.ni_cameraCycles = new MuiNumInput (this, f, "Camera Pwr Cycles", null,
            new RefIntVar(state.cameraCycles),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        this.ni_cameraCycles.setTip (f, tipStatus+"  "+tipManual);
        //
        this.ni_coolerCycles = new MuiNumInput (this, f, "Cooler Pwr Cycles", null,
            new RefIntVar(state.coolerCycles),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        this.ni_coolerCycles.setTip (f, tipStatus+"  "+tipManual);
        //
        this.ni_cameraRunTime = new MuiNumInput (this, f, "Camera Run Time", null,
            new RefDblVar(state.cameraRunTime),
            null, new MoiStrDblTime (0x66,1,MuiStyle.intWidth,7*8,8,8), null, MuiStyle.intWidth, false, 3);
        // The run times come from the 4-byte counters in camDownloadID's 12-byte statistics reply
        // and are shown through a time formatter.
        this.ni_cameraRunTime.setTip (f, tipStatus+"  "+tipManual);
        //
        this.ni_coolerRunTime = new MuiNumInput (this, f, "Cooler Run Time", null,
            new RefDblVar(state.coolerRunTime),
            null, new MoiStrDblTime (0x66,1,MuiStyle.intWidth,7*8,8,8), null, MuiStyle.intWidth, false, 3);
        this.ni_coolerRunTime.setTip (f, tipStatus+"  "+tipManual);
        //
        this.btn_norm1 = new MuiButton (this, f, "One Point Normalization"); 
        this.btn_norm2 = new MuiButton (this, f, "Two Point Normalization");
        this.btn_norm1.setTip (f, "Perform one point normalization. "+tipManual);
        this.btn_norm2.setTip (f, "Perform two point normalization. "+tipManual);
        //
        this.btn_saveNUC = new MuiButton (this, f, "Save NUC"); 
        // The save and load buttons share the NUC block transfer in muiAction, both working on the
        // table currently in state.NUCSelect.
        this.btn_loadNUC = new MuiButton (this, f, "Load NUC");
        this.btn_saveNUC.setTip (f, "Save the current normalization coefficients (NUC) " 
                +"to a file."); 
        this.btn_loadNUC.setTip (f, "Load the current normalization coefficients (NUC) " 
                +"from a file.");
        //
        this.getMuiInput (state, null);
        //
        //
        // organize the camera controls -- pack them into their cards -- pack the cards into the card holder
        MuiPanel p_camPort = new MuiPanel (new GridBagLayout());
            // By this point every control exists and getMuiInput has copied their initial values
            // into the state; the layout below only places them on the cards, each anchored EAST,
            // in the order they are added.
            AwtX.gridBagAdd (p_camPort, 0, -1, 1,1, GridBagConstraints.EAST, this.pck_rs232parm); 
            AwtX.gridBagAdd (p_camPort, 0, -1, 1,1, GridBagConstraints.EAST, this.lst_ctrlmode);			    	
            AwtX.gridBagAdd (p_camPort, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_timeout); 
            AwtX.gridBagAdd (p_camPort, 0, -1, 1,1, GridBagConstraints.EAST, this.lst_logging, MuiStyle.getScaledVerticalInsets(50)); 
            AwtX.gridBagAdd (p_camPort, 0, -1, 1,1, GridBagConstraints.EAST, this.btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        // Calibration card: NUC switches first, then the source temperatures, then the four action
        // buttons.
        MuiPanel p_camCalib = new MuiPanel (new GridBagLayout());
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, this.lst_NUC);
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, this.lst_NUCSelect);
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_NUCIntegration);
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_norm2ColdSourceTemp);
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_norm2HotSourceTemp);
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_norm1SourceTemp);
            // Buttons are added with HORIZONTAL fill so they stretch to the width of the column
            // instead of keeping their own width.
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_norm1);
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_norm2);
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_saveNUC);
            AwtX.gridBagAdd (p_camCalib, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_loadNUC);
        MuiPanel p_camMisc = new MuiPanel (new GridBagLayout());
            AwtX.gridBagAdd (p_camMisc, 0, -1, 1,1, GridBagConstraints.EAST, this.lst_AGC);
            AwtX.gridBagAdd (p_camMisc, 0, -1, 1,1, GridBagConstraints.EAST, this.lst_AGCAlgorithm);
            AwtX.gridBagAdd (p_camMisc, 0, -1, 1,1, GridBagConstraints.EAST, this.lst_AGCPixelSkip);
            AwtX.gridBagAdd (p_camMisc, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_AGCRateOfChange);
            AwtX.gridBagAdd (p_camMisc, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_globalGain);
            AwtX.gridBagAdd (p_camMisc, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_globalOffset);
            AwtX.gridBagAdd (p_camMisc, 0, -1, 1,1, GridBagConstraints.EAST, this.lst_ADC);
            AwtX.gridBagAdd (p_camMisc, 0, -1, 1,1, GridBagConstraints.EAST, this.lst_colorBars);
        MuiPanel p_camStat = new MuiPanel (new GridBagLayout());
            AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, this.txt_SwRevision); 
            AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, this.txt_FPATempStatus); 
            AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_NUCBadPixels);
            AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_cameraCycles);
            AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_coolerCycles); 
            AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_cameraRunTime);
            AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, this.ni_coolerRunTime);
            AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
            // btn_save and btn_load come from the superclass and may be null, so each is placed
            // only when present.
            if (this.btn_save!=null) AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_save);
            if (this.btn_load!=null) AwtX.gridBagAdd (p_camStat, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.btn_load);
		// The card names "Port" and "Calib" are looked up by text in showAndTell, so renaming a
		// card here changes which card that method finds.
		this.card = new MuiCard (0x90000);
            this.card.addCard (f, "Port", "CamPort", p_camPort, "Communication"); 
            this.card.addCard (f, "Calib", "CamCalib", p_camCalib, "Calibration"); 
            this.card.addCard (f, "Misc", "CamMisc", p_camMisc, "Gain, AGC, ..."); 
            this.card.addCard (f, "Stat", "CamStat", p_camStat, "Status"); 
        // Cards fill the centre and the inherited status panel sits along the bottom edge.
        this.swingSetLayout (new BorderLayout());
        this.swingAdd ("Center", this.card);
        this.swingAdd ("South", new MuiBox1 (this.pan_status, 0x340000));
        //
        if((flag&NOSHOWANDTELL) == 0) // 0x2000 == bit(13) == true -> wait to show
            showAndTell();
        return;
		}

    /**
     * Opens the serial port and, once connected, switches from the port card to the calibration card.
     */
    public void showAndTell ()
        {
        // Sets each control's activity from the channel status before the port is opened.
        this.setMuiDisable (this.state);
        // Opens the serial connection through the superclass; later exchanges in query depend on
        // this link.
        this.rs232open (true);		// connect port
        // Moves to the calibration card only when the channel came up and the port card is still
        // showing, so a card the user already chose is kept; an IllegalArgumentException from the
        // card lookup is ignored and the current card stays.
        try{ 
            if( this.isChannelOpenOrOffline() && 
                    this.card.getCurrentCardName().equals("Port") )
                this.card.setCard("Calib");
        } catch(IllegalArgumentException e){}
        return; 
        }
    
    //-----------------------------------------------------------------------------
    //	harvestCameraSettings searches the card components for values to add to 'properties'.
    //  The loop ends when getCardComponent runs past the last card.
    //-----------------------------------------------------------------------------
    @Override
    protected void harvestCameraSettings (RefString rs, Object[] params)
        {
        // Walks the cards from index 1 upward and passes each card's component to snapSettings;
        // the loop has no bound and ends only when an IllegalArgumentException is thrown, whether
        // by getCardComponent past the last card or by snapSettings itself.
        try{ for(int i=1;;i++)
            this.snapSettings (rs, params, this.card.getCardComponent(i)); }
        catch(IllegalArgumentException e){}
        return;
        }

    //-----------------------------------------------------------------------------
    //	setMuiDisable enables or disables this control pane.
    //-----------------------------------------------------------------------------
    @Override
    protected void setMuiDisable( CameraState cState )
        {
        // The cast throws ClassCastException for any other CameraState type; every override in
        // this class makes the same cast.
        Amber4256State state = (Amber4256State)cState;
        // The channel check is taken once here and reused, so every control below is judged
        // against the same channel status.
        boolean onlineOrOffline = this.isChannelOpenOrOffline();
        this.isChannelOpen();
        // Status fields are never made active; only the second argument changes, to 3 when the
        // channel is open or offline and to 0 otherwise.
        this.txt_SwRevision.setActive( false, (onlineOrOffline?3:0) );
        this.txt_FPATempStatus.setActive( false, (onlineOrOffline?3:0) );
        this.ni_NUCBadPixels.setActive( false, (onlineOrOffline?3:0) );
        this.ni_cameraCycles.setActive( false, (onlineOrOffline?3:0) );
        this.ni_coolerCycles.setActive( false, (onlineOrOffline?3:0) );
        this.ni_cameraRunTime.setActive( false, (onlineOrOffline?3:0) );
        this.ni_coolerRunTime.setActive( false, (onlineOrOffline?3:0) );
        this.lst_colorBars.setActive( onlineOrOffline, 0 );
        this.lst_NUC.setActive( onlineOrOffline, 0 );
        // Table selection and integration time need NUC on, e.g. NUC=0 online greys both while the
        // NUC switch itself stays editable.
        this.lst_NUCSelect.setActive( onlineOrOffline && (state.NUC==1), 0 );
        this.ni_NUCIntegration.setActive( onlineOrOffline && (state.NUC==1), 0 );
        this.lst_ADC.setActive( onlineOrOffline, 0 );
        this.lst_AGC.setActive( onlineOrOffline, 0 );
        // The AGC tuning controls need AGC==1 and manual gain and offset need AGC==0, so the two
        // groups are never active together; with AGC=0 online, gain and offset are editable and
        // algorithm, skip and rate are greyed.
        this.lst_AGCAlgorithm.setActive( onlineOrOffline && (state.AGC==1), 0 );
        this.lst_AGCPixelSkip.setActive( onlineOrOffline && (state.AGC==1), 0 );
        this.ni_AGCRateOfChange.setActive( onlineOrOffline && (state.AGC==1), 0 );
        this.ni_globalGain.setActive( onlineOrOffline && (state.AGC==0), 0 );
        this.ni_globalOffset.setActive( onlineOrOffline && (state.AGC==0), 0 );
        // All four normalization and NUC file buttons need NUC on and table #1; with NUCSelect 2
        // or 3 they stay disabled while the source temperatures remain editable.
        this.btn_norm1.setActive( onlineOrOffline && (state.NUC==1) && (state.NUCSelect ==1), 0 );
        this.btn_norm2.setActive( onlineOrOffline && (state.NUC==1) && (state.NUCSelect ==1), 0 );
        this.btn_saveNUC.setActive( onlineOrOffline && (state.NUC==1) && (state.NUCSelect ==1), 0 );
        this.btn_loadNUC.setActive( onlineOrOffline && (state.NUC==1) && (state.NUCSelect ==1), 0 );
        this.ni_norm2ColdSourceTemp.setActive( onlineOrOffline && (state.NUC==1), 0 );
        this.ni_norm2HotSourceTemp.setActive( onlineOrOffline && (state.NUC==1), 0 );
        this.ni_norm1SourceTemp.setActive( onlineOrOffline && (state.NUC==1), 0 );
        //
        // do superclass item(s)
        super.setMuiDisable (state);
    	return;
        }
    
    //-----------------------------------------------------------------------------
    //	getMuiInput copies the input fields' values into 'cState'. 
    //-----------------------------------------------------------------------------
    @Override
    protected void getMuiInput( CameraState cState, Object source )
        {
        // Copies only the writable settings; revision, FPA status, bad pixels, cycle counts and
        // run times keep their downloaded values. Each value is read from the control's bound
        // variable, so it reflects the latest edit before any upload.
        Amber4256State state = (Amber4256State)cState;
        state.colorBars = this.lst_colorBars.getTheVar().get();
        state.AGCPixelSkip = this.lst_AGCPixelSkip.getTheVar().get();
        state.AGCAlgorithm = this.lst_AGCAlgorithm.getTheVar().get();
        state.AGC = this.lst_AGC.getTheVar().get();
        state.ADC = this.lst_ADC.getTheVar().get();
        state.NUC = this.lst_NUC.getTheVar().get();
        state.NUCSelect = this.lst_NUCSelect.getTheVar().get();
        // Numeric inputs hand back their variable without a specific type, so each one is cast to
        // the Ref type it was built with.
        state.norm2ColdSourceTemp = ((RefDbl)this.ni_norm2ColdSourceTemp.getTheVar()).get();
        state.norm2HotSourceTemp = ((RefDbl)this.ni_norm2HotSourceTemp.getTheVar()).get();
        state.norm1SourceTemp = ((RefDbl)this.ni_norm1SourceTemp.getTheVar()).get();
        state.AGCRateOfChange = ((RefDbl)this.ni_AGCRateOfChange.getTheVar()).get();
        state.globalGain = ((RefDbl)this.ni_globalGain.getTheVar()).get();
        // The offset was bound to a RefIntVar, so it must be read as RefInt; the RefDbl cast used
        // above would fail here.
        state.globalOffset = ((RefInt)this.ni_globalOffset.getTheVar()).get();
        state.NUCIntegration = ((RefDbl)this.ni_NUCIntegration.getTheVar()).get();
        // The superclass copies its own inherited controls after the camera-specific fields.
        super.getMuiInput (state, source);
        }
    
    //-----------------------------------------------------------------------------
    //	setMuiInput updates the input fields from 'cState'. 
    //-----------------------------------------------------------------------------
    @Override
    protected void setMuiInput( CameraState cState )
        {
        // Pushes every field, including the read-only status values, into the widgets; this is the
        // only way downloaded status reaches the display.
        Amber4256State state = (Amber4256State)cState;
        this.ni_cameraCycles.updateVar( state.cameraCycles );
        this.ni_coolerCycles.updateVar( state.coolerCycles );
        this.ni_cameraRunTime.updateVar( state.cameraRunTime );
        this.ni_coolerRunTime.updateVar( state.coolerRunTime );
        this.txt_SwRevision.updateVar( state.SwRevision );
        this.txt_FPATempStatus.updateVar( state.FPATempStatus );
        this.ni_NUCBadPixels.updateVar( state.NUCBadPixels );
        this.lst_colorBars.updateVar( state.colorBars );
        this.lst_NUC.updateVar( state.NUC );
        this.lst_NUCSelect.updateVar( state.NUCSelect );
        this.ni_NUCIntegration.updateVar( state.NUCIntegration );
        this.lst_ADC.updateVar( state.ADC );
        this.lst_AGC.updateVar( state.AGC );
        this.lst_AGCAlgorithm.updateVar( state.AGCAlgorithm );
        this.lst_AGCPixelSkip.updateVar( state.AGCPixelSkip );
        this.ni_AGCRateOfChange.updateVar( state.AGCRateOfChange );
        this.ni_globalGain.updateVar( state.globalGain );
        this.ni_globalOffset.updateVar( state.globalOffset );
        this.ni_norm2ColdSourceTemp.updateVar( state.norm2ColdSourceTemp );
        this.ni_norm2HotSourceTemp.updateVar( state.norm2HotSourceTemp );
        this.ni_norm1SourceTemp.updateVar( state.norm1SourceTemp );
        super.setMuiInput( state );
        }
    
    //-----------------------------------------------------------------------------
    //	setStateConstraints sets the State variables' constraints for the given camera model. 
    //-----------------------------------------------------------------------------
    @Override
    protected void setStateConstraints( Object source, CameraState cState )
        {
        // Only casts and delegates, so a state of the wrong type is rejected before the superclass
        // applies its constraints.
        Amber4256State state = (Amber4256State)cState;
        super.setStateConstraints( source, state );
        }
    
    //-----------------------------------------------------------------------------
    //	setMuiConstraints sets the GUI controls' constraints for the given camera model. 
    //-----------------------------------------------------------------------------
    @Override
    protected void setMuiConstraints( Object source, CameraState cState )
        {
        // Same pattern as setStateConstraints: cast, then defer fully to the superclass.
        Amber4256State state = (Amber4256State)cState;
        super.setMuiConstraints( source, state );
        }
    
    //-----------------------------------------------------------------------------
    //	camDownloadID exercises the camera in order to store its ID into 'cState'.
    //-----------------------------------------------------------------------------
    @Override
    protected void camDownloadID( CameraState cState ) throws SerialControlException
        {
        // The identity and status fields are cleared first, so a query that fails part way leaves
        // the later fields at empty or zero rather than values from an earlier download.
        Amber4256State state = (Amber4256State)cState;
        state.FPATempStatus = "";
        state.SwRevision = "";
        state.NUCBadPixels = 0;
        state.cameraCycles = 0;
        state.coolerCycles = 0;
        state.cameraRunTime = 0;
        state.coolerRunTime = 0;

        // query throws -15 for a bad length or checksum and -20 for no reply; both are <= -15 and
        // propagate. A NACK (-6) is only logged, and the method then goes on to the superclass
        // with whatever was read before it.
        try
            {
            // A command with no payload and no reply data comes first; if it fails, none of the
            // reads below run.
            this.query( null, 0x00, 0x00, new byte[0], 0, 1500 );
            //
            int release[] = this.queryInt2( 0x01, 0x05, new byte[0], 1500 );
            // Two 16-bit reply words are joined with a dot, e.g. words 2 and 15 give "2.15".
            state.SwRevision = Integer.toString(release[0])+"."+Integer.toString(release[1]);
            //
            // FPA current temp status
            switch( this.queryInt1( 0x01, 0x00, new byte[0], 1500 ) )
                {
                // Status codes other than 0, 1 and 2 match no case, and FPATempStatus stays as
                // cleared above.
                case 0x000: state.FPATempStatus = "At Temp."; break;
                case 0x001: state.FPATempStatus = "Above Temp."; break;
                case 0x002: state.FPATempStatus = "Below Temp."; break;
                }
            //
            // number of bad pixels in NUC
            state.NUCBadPixels = this.queryLong1( 0x05, 0x0b, new byte[0], 1000 );
            //
            // power cycles and run times of camera and cooler
            byte response[] = this.query( null, 0x01, 0x04, new byte[0], 12, 1500 );
            // The 12-byte statistics reply holds two 2-byte power-cycle counts at offsets 0 and 2,
            // then two 4-byte run-time counts at 4 and 8, all little-endian.
            state.cameraCycles = IntX.fromBytesLE(2, response,  0 );
            state.coolerCycles = IntX.fromBytesLE(2, response,  2 );
            state.cameraRunTime = IntX.fromBytesLE(4, response,  4 );
            state.coolerRunTime = IntX.fromBytesLE(4, response,  8 );
            }
        catch( SerialControlException e ){if (e.code <= -15) throw e;
                else MuiSystem.theErrorLog.post( this, e ); } // and carry on
        // Reached only when no error propagated, so inherited identification runs after the
        // camera-specific reads.
        super.camDownloadID (cState);
        } 
    
    //-----------------------------------------------------------------------------
    //	camCommand commands the camera to perform a discreet operation and waits for its response.
    //-----------------------------------------------------------------------------
    @Override
    protected int camCommand( OutputStream out, CameraState cState, int mode )
            throws SerialControlException
        {
        Amber4256State state = (Amber4256State)cState;
        int nmax = 100;
        return( nmax );
        }
    
    //-----------------------------------------------------------------------------
    //	camUploadState commands the camera to adopt a new state. Supply 'oldstate==null' for 'forced'. 
    //  : Only the settings that differ from 'oldstate' are sent.
    //-----------------------------------------------------------------------------
    @Override
    protected int camUploadState( OutputStream out, CameraState newstate, CameraState oldstate )
            throws SerialControlException
        {
        // A null oldstate forces every group below. Fields are compared one by one but each group
        // is resent whole, so changing only pixel skip also resends AGC on/off, algorithm and
        // rate.
        Amber4256State state1 = (Amber4256State)newstate;
        Amber4256State state2 = (Amber4256State)oldstate;
         // Color bars
        if ( state2==null || state1.colorBars != state2.colorBars)
            {
            // Each block below is sent only when one of its fields differs from oldstate, or always
            // when oldstate is null. Color bars on maps to secondary code 9 and off to 10.
            this.send (out, 0x03, state1.colorBars == 1? 9 : 10, 1500);
            }

        // AGC: on/off, algorithm, pixel skip, rate of change
        if ( state2==null || state1.AGC != state2.AGC || state1.AGCAlgorithm != state2.AGCAlgorithm || 
             state1.AGCPixelSkip != state2.AGCPixelSkip || state1.AGCRateOfChange != state2.AGCRateOfChange)
            {
            // AGC is switched by the secondary code alone: 0 for on, 1 for off, with no payload.
            this.send (out, 0x02 ,state1.AGC==1 ? 0 : 1, 1500); 
            // The algorithm character becomes a 2-byte payload, 0 for 's' and 1 for anything else.
            this.sendInt1 (out, 0x02, 3 ,state1.AGCAlgorithm=='s' ? 0 : 1, 1500); 
            this.sendInt1 (out, 0x02, 7 ,state1.AGCPixelSkip, 1500); 
            // The rate is sent as the little-endian bits of a 4-byte float, e.g. 1.0 goes out as
            // 00 00 80 3F.
            this.sendFlt1 (out, 0x02, 3 ,(float)state1.AGCRateOfChange, 1500);
            }
        
        // Global Gain & Offset
        if ( state2==null || state1.globalGain != state2.globalGain || state1.globalOffset != state2.globalOffset )
            {
            // Gain is sent as a float and offset as 2 little-endian bytes, e.g. an offset of -4096
            // goes out as 00 F0.
            this.sendFlt1 (out, 0x0E, 0 ,(float)state1.globalGain, 1500);
            this.sendInt1 (out, 0x0E, 4 ,state1.globalOffset, 1500); 
            }

        // NUC function: NUC on/off, Select which NUC, NUC integration times
        if ( state2==null || state1.NUC != state2.NUC || 
             state1.NUCSelect != state2.NUCSelect || state1.NUCIntegration != state2.NUCIntegration)
            {
            // NUC on uses secondary code 0x08 and off uses 7; the table number and that table's
            // integration time follow, in that order.
            this.send (out, 0x05, state1.NUC == 1 ? 0x08 : 7, 1500);
            this.sendInt1 (out, 0x05, 3 ,state1.NUCSelect, 1500);
            this.sendInt1Flt1 (out, 0x05, 0x0C, state1.NUCSelect ,(float)state1.NUCIntegration, 1500);
            }
        
        // ADC on/off
        if ( state2==null || state1.ADC != state2.ADC)
            {
            // ADC on is sent as secondary code 10 and off as 9.
            this.send (out, 0x05, state1.ADC == 1 ? 10 : 9, 1500);
            }
        
        // NUC: normalization source temperatures
        if ( state2==null ||
                state1.norm2HotSourceTemp != state2.norm2HotSourceTemp ||
                state1.norm2ColdSourceTemp != state2.norm2ColdSourceTemp ||
                state1.norm1SourceTemp != state2.norm1SourceTemp )
            {
            // read the selected NUC's header, patch the temperatures, write it back
            byte[] query = new byte[2];
            // The selected table's 66-byte header is read, the three temperatures are overwritten
            // in place, and the header goes back with the 2-byte table number in front. These two
            // calls pass null instead of out, so they always go over the serial link and never to
            // the command stream.
            IntX.toBytesLE( state1.NUCSelect ,  2, query,  0 );
            byte[] response = this.query( null, 0x05, 0x06, query, 66, 1500 );
            IntX.toBytesLE( Float.floatToIntBits( (float)state1.norm2ColdSourceTemp ), 4, response,  4 );
            IntX.toBytesLE( Float.floatToIntBits( (float)state1.norm2HotSourceTemp ), 4, response,  8 );
            IntX.toBytesLE( Float.floatToIntBits( (float)state1.norm1SourceTemp ), 4, response,  0x0C );
            byte[] enclosed = new byte[68];
            // The copy starts at offset 2, leaving the first two bytes free for the table number
            // written next; the write payload is therefore 68 bytes.
            System.arraycopy( response, 0, enclosed, 2, 66 );
            IntX.toBytesLE( state1.NUCSelect ,  2, enclosed,  0 );
            this.query( null, 0x05, 0x05, enclosed, 0, 1500 );
            }
        // The superclass gets the same pair of states, so inherited settings follow the same
        // forced-or-changed rule.
        return( super.camUploadState (out, state1, state2) );
        } 
    
    //-----------------------------------------------------------------------------
    //  send off a command
    //-----------------------------------------------------------------------------
    private void send (OutputStream out, final int prim, final int scoc, final int timeout)
        throws SerialControlException
        { 
        // With a non-null out the frame is only written to that stream and no reply is read; with
        // null it is a full exchange that expects an empty reply payload.
        this.query( out, prim, scoc, new byte[0], 0, timeout ); 
        return;
        }
 
    //-----------------------------------------------------------------------------
    //  send off a command and a load
    //-----------------------------------------------------------------------------
    private void sendInt1 (OutputStream out, final int prim, final int scoc, final int w4, final int timeout)
        throws SerialControlException
        { 
        // Only the low 16 bits are sent, low byte first, e.g. 0x12345 goes out as 45 23.
        this.query( out, prim, scoc, new byte[] {(byte)(w4>>0&0xFF),(byte)(w4>>8&0xFF)},
            0, timeout ); 
        return;
        }
     
    //-----------------------------------------------------------------------------
    //  send off a command and a load
    //-----------------------------------------------------------------------------
    private void sendInt2 (OutputStream out, final int prim, final int scoc, final int w4, final int w42, final int timeout)
        throws SerialControlException
        { 
        // Two 16-bit words, each low byte first; NormalizeDialog uses this to send the table
        // selector and 1 when it starts a normalization.
        this.query( out, prim, scoc, new byte[] {(byte)(w4>>0&0xFF),(byte)(w4>>8&0xFF),
            (byte)(w42>>0&0xFF),(byte)(w42>>8&0xFF)},
            0, timeout ); 
        return;
        }
         
    //-----------------------------------------------------------------------------
    //  send off a command and a load
    //-----------------------------------------------------------------------------
    private void sendFlt1 (OutputStream out, final int prim, final int scoc, final float w4, final int timeout)
        throws SerialControlException
        {
        byte[] query = new byte[4];
        // The float is sent as its raw IEEE bit pattern in 4 little-endian bytes.
        IntX.toBytesLE( Float.floatToIntBits( w4 ), 4, query,  0 );
        this.query( out, prim, scoc, query,
            0, timeout ); 
        return;
        }
                
    //-----------------------------------------------------------------------------
    //  send off a command and a load
    //-----------------------------------------------------------------------------
    private void sendInt1Flt1 (OutputStream out, final int prim, final int scoc, final int w4, final float flt4, final int timeout)
        throws SerialControlException
        {
        // build
        byte[] tx = new byte[6];
        // Payload layout: 2-byte little-endian integer at offset 0, then the 4-byte float bits at
        // offset 2.
        IntX.toBytesLE( w4, 2, tx,  0 );
        IntX.toBytesLE( Float.floatToIntBits( flt4 ), 4, tx,  2 );

        this.query( out, prim, scoc, tx, 0, timeout ); 
        return;
        }

    
    //-----------------------------------------------------------------------------
    //  query the camera and return an Int
    //-----------------------------------------------------------------------------
    private int queryInt1 (final int prim, final int scoc, byte[] tx, final int timeout)
        throws SerialControlException
        { 
        byte[] rx = this.query( null, prim, scoc, tx, 2, timeout );
        // Joins the 2-byte reply low byte first into 0..65535, e.g. 34 12 gives 0x1234; callers
        // cast to short when they need a signed value.
        return( ( (rx[1]&0xff) << 8 ) | (rx[0]&0xff) );
        }
    
    //-----------------------------------------------------------------------------
    //  query the camera and return two Ints
    //-----------------------------------------------------------------------------
    private int[] queryInt2 (final int prim, final int scoc, byte[] tx, final int timeout)
        throws SerialControlException
        { 
        byte[] rx = this.query( null, prim, scoc, tx, 4, timeout );
        // Two 16-bit words, each assembled low byte first, returned in reply order.
        return( new int[] { ((rx[1]&0xff) << 8) | (rx[0]&0xff), ((rx[3]&0xff) << 8) | (rx[2]&0xff) } );
        }

    //-----------------------------------------------------------------------------
    //  query the camera and return a Long
    //-----------------------------------------------------------------------------
    private int queryLong1 (final int prim, final int scoc, byte[] tx, final int timeout)
        throws SerialControlException
        { 
        byte[] rx = this.query( null, prim, scoc, tx, 4, timeout );
        // Four reply bytes assembled low byte first into an int; a reply with the top bit set
        // comes out negative.
        return(
            ((rx[3]&0xff) << 24) | ((rx[2]&0xff) << 16) | ((rx[1]&0xff) << 8) | (rx[0]&0xff) );
        }
     
    //-----------------------------------------------------------------------------
    //  query the camera and return a Float
    //-----------------------------------------------------------------------------
    private float queryFlt1 (final int prim, final int scoc, byte[] tx, final int timeout)
        throws SerialControlException
        { 
        byte[] rx = this.query( null, prim, scoc, tx, 4, timeout );
        // The same 4-byte little-endian assembly, with the bits taken as an IEEE float.
        return( Float.intBitsToFloat(
            ((rx[3]&0xff) << 24) | ((rx[2]&0xff) << 16) | ((rx[1]&0xff) << 8) | (rx[0]&0xff) )
            );
        }
     
    //-----------------------------------------------------------------------------
    //	camDownloadState queries the camera and updates 'cState' with its current live settings.
    //-----------------------------------------------------------------------------
    @Override
    protected void camDownloadState( CameraState cState ) throws SerialControlException
        {
        // Reads AGC, NUC, gain, offset, integration time and pixel skip; colour bars, ADC,
        // algorithm, rate of change and NUCSelect are not queried and keep their values in the
        // state.
        Amber4256State state = (Amber4256State)cState;
        state.AGC = this.queryInt1( 0x02, 0x02, new byte[0], 1500 );
        // The NUC status query alone gets a 15000 ms timeout, ten times the usual 1500 ms.
        state.NUC = this.queryInt1( 0x05, 0x10, new byte[0], 15000 );
        state.globalGain = this.queryFlt1( 0x0E, 0x03, new byte[0], 1300 );
        // The short cast restores the sign of the 16-bit offset, e.g. a reply of 0xF000 becomes
        // -4096.
        state.globalOffset = (short)this.queryInt1( 0x0E, 0x07, new byte[0], 1500 ); 
        // Integration time is read without a table payload, while the upload names the table it
        // sets.
        state.NUCIntegration = this.queryFlt1( 0x05, 0x0D, new byte[0], 1500 );
        state.AGCPixelSkip = this.queryInt1( 0x02, 0x08, new byte[0], 1500 );
        // Build request
        byte[] query = new byte[2];
        // The header is read for the table number already in the state, not one fetched from the
        // camera; the temperature offsets match the ones camUploadState patches.
        IntX.toBytesLE( state.NUCSelect ,  2, query,  0 );
        byte[] response = this.query( null, 0x05, 0x06, query, 66, 1500 );
        state.norm2ColdSourceTemp = Float.intBitsToFloat(IntX.fromBytesLE( 4, response,  4 ));
        state.norm2HotSourceTemp = Float.intBitsToFloat(IntX.fromBytesLE( 4, response,  8 ));
        state.norm1SourceTemp = Float.intBitsToFloat(IntX.fromBytesLE( 4, response,  0x0C ));
        super.camDownloadState( state );
        }

    //-----------------------------------------------------------------------------
    //  query frames a command and, without a command stream, sends it and waits for the reply.
    //  Frame: 10 byte header (0x01, ':', 0x0A, primary code, secondary code, 0x01,
    //  two status bytes, payload length lsb/msb) + payload + 4 byte little-endian sum
    //  of all preceding bytes. A reply whose status bytes are not zero is a NACK.
    //-----------------------------------------------------------------------------
    private byte[] query (OutputStream cmdStream, int ffm, int ffn, byte[] payload, int responseSize, int timeout )
        throws SerialControlException
        {
        //--Envelope the payload
        byte[] xmt = new byte[ 10+payload.length+4 ];
        // The frame is 10 header bytes, the payload and 4 checksum bytes, e.g. an empty payload
        // gives a 14-byte frame.
        xmt[0] = 1;		// 00	start of header
        xmt[1] = ':';		// 01
        xmt[2] = 0x0A;	// 02
        xmt[3] = (byte)ffm;					// 03	primary code
        xmt[4] = (byte)ffn;					// 04	secondary code
        xmt[5] = 1;							// 05

        // Requests carry 0xFF in both status bytes; a reply must carry zeros there or it is
        // treated as a NACK below.
        xmt[6] = (byte)0xFF;					// 06 	status bytes
        xmt[7] = (byte)0xFF; 
        // The length field is 16 bits little-endian; the largest payload built here is the
        // 1028-byte NUC block upload.
        xmt[8] = (byte)(payload.length >> 0);		// length byte lsb
        xmt[9] = (byte)(payload.length >> 8);		// length byte msb
        for( int j=0; j<payload.length; j++ ) 
            xmt[10+j] = payload[j];
        // The checksum is the plain sum of unsigned bytes before it. For primary 0x03, secondary 9
        // and no payload it is 1+58+10+3+9+1+255+255+0+0 = 592 = 0x250, stored as 50 02 00 00.
        int checksum = 0; for( int j=0; j<xmt.length-4; j++ ) checksum += ((int)xmt[j]) & 0xff;
        xmt[xmt.length-4] = (byte)(checksum >> 0);	// cs byte lsb
        xmt[xmt.length-3] = (byte)(checksum >> 8);
        xmt[xmt.length-2] = (byte)(checksum >> 16);
        xmt[xmt.length-1] = (byte)(checksum >> 24);	// cs byte msb
        //--Handle command: straight to stream & done
        if( cmdStream != null )
            {
            // A write failure becomes error -22; nothing is sent to the serial port in this
            // branch.
            try { cmdStream.write( xmt ); }
            catch(IOException e)
                { throw new SerialControlException (-22,
                    errorMessage(SerialControlException.mesgIO,e.getMessage() ) ); }
            // Callers that pass a stream get an empty array whatever responseSize they gave.
            return( new byte[0] );
            }
        //--Send query and get reply
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(xmt); this.logXmt( xmt );
        // The wait lasts the longer of the state's timeout and this call's timeout, e.g. a 1500 ms
        // call with a smaller state timeout waits up to 1500 ms.
        long startMs = System.currentTimeMillis(), deadlineMs = startMs+Math.max(this.state.timeout,timeout);
        while( deadlineMs > System.currentTimeMillis() )
            {
            rs232.rcvPollAndQueue();
			        rs232.rcvMergeElements();
            // The loop stops as soon as enough bytes for a full reply (14 + responseSize) have
            // arrived; a longer reply still fails the length check below.
            if( rs232.rcvHasData() >= 10+responseSize+4 ) break;
            // Polls every 10 ms during the first 100 ms, then every 25 ms.
            rs232.sleep( (System.currentTimeMillis()-startMs) < 100 ? 10 : 25 );
            // The status panel is tickled on every pass while waiting, when one exists.
            if( this.pan_status!=null ) this.pan_status.tickle();
            }
        // A final merge joins chunks that arrived on the last pass into one element before it is
        // read.
        rs232.rcvMergeElements();
        // No data at all after the deadline is error -20, which callers such as camDownloadID pass
        // on.
        if( rs232.rcvQueueSize() == 0 ) throw new SerialControlException(
            -20,
          errorMessage( SerialControlException.mesgNoResponse,xmt ) );
        // Only the first merged element is taken as the reply and logged.
        byte[] rcv = rs232.rcvQueueElementAt(0);        
        this.logRcv( rcv );
        // Any other length is error -15, e.g. queryInt1 requires exactly 16 bytes.
        if( rcv.length != 10+responseSize+4 ) throw new SerialControlException(
            -15,
          errorMessage( SerialControlException.mesgBadResponse,xmt,rcv ) );
        // The reply checksum is recomputed the same way as for sending and compared byte by byte,
        // low byte first.
        checksum = 0;
        for( int j=0; j<rcv.length-4; j++ ) checksum += ( (int)rcv[j] & 0xff);
        if( rcv[rcv.length-4]!=(byte)(checksum>>0) || rcv[rcv.length-3]!=(byte)(checksum>>8)
            || rcv[rcv.length-2]!=(byte)(checksum>>16) || rcv[rcv.length-1]!=(byte)(checksum>>24) )
            throw new SerialControlException(-15,
              errorMessage( SerialControlException.mesgBadResponse,xmt,rcv ) );
        // Non-zero status bytes in an otherwise valid reply give error -6, which camDownloadID
        // logs instead of propagating.
        if( rcv[6] != (byte)0 || rcv[7] != (byte)0 ) throw new SerialControlException (
            -6,
          errorMessage( SerialControlException.mesgNackError,xmt,rcv) );
        //--Handle response
        byte[] out = new byte[responseSize];
        // Strips the 10-byte header and the 4-byte checksum, returning only the reply payload.
        System.arraycopy(rcv, 10, out, 0, responseSize);
        return( out ); 
        }

    //==============================================================================
    //  capture & process GUI events
    //==============================================================================
    @Override
    public void muiAction( Object source, Object var, Object info )
        {
        // The normalization buttons open a NormalizeDialog straight away, passing the state's
        // current NUC value and 1 or 2 for the kind of normalization.
        if( source.equals (this.btn_norm1) )
            { new NormalizeDialog (this, ((Amber4256State)this.state).NUC,1); return; }
        else if( source.equals (this.btn_norm2) )
            { new NormalizeDialog (this, ((Amber4256State)this.state).NUC, 2); return; }
        else synchronized( this )
            {
        // Inside the lock, a dialog event with a null var or a WindowEvent counts as a close
        // notice and clears the matching field, so the next button press builds a new dialog.
        if( source instanceof MuiDialog && ( var==null || var instanceof WindowEvent ) )
            { if (source == this.dlg_save) this.dlg_save = null;
              if (source == this.dlg_load) this.dlg_load = null; return; }
        else if( source.equals( this.btn_saveNUC ) )
          {
          // An existing save dialog is only shown again; a new one returns the tag "Save" as
          // result[0], which the handler below checks.
          if (this.dlg_save != null) { this.dlg_save.setVisible (true); return; }
          MuiWindow parent = MuiWindowX.parentMuiWindowOf( this );
          // The dialog's title joins the parent window's title with the button label, and the file
          // type is ".bin".
          this.dlg_save = MuiFileInputDialog.makeMuiFileInputDialog( this,
              parent, new Frase( parent.getTitle()+MuiDialog.xTcs()+this.btn_saveNUC.getLabel() ),
              parent.getScriptTitle()+MuiDialog.eTcs()+this.btn_saveNUC.getScriptLabel0(),
              MuiFileInputDialog.xltMesgFileName,
              MuiFileInputDialog.engMesgFileName,
              1, "Save", ".bin", null,
              MuiSystem.theDefaultDirectory, 65536 );
          return;
          }
        else if( source.equals( this.btn_loadNUC ) )
          {
          // Mirrors the save branch; the "Load" tag returned by this dialog selects the upload
          // path below.
          if (this.dlg_load != null) { this.dlg_load.setVisible (true); return; }
          MuiWindow parent = MuiWindowX.parentMuiWindowOf( this );
          this.dlg_load = MuiFileInputDialog.makeMuiFileInputDialog( this,
              parent, new Frase( parent.getTitle()+MuiDialog.xTcs()+this.btn_loadNUC.getLabel() ),
              parent.getScriptTitle()+MuiDialog.eTcs()+this.btn_loadNUC.getScriptLabel0(),
              MuiFileInputDialog.xltMesgFileName,
              MuiFileInputDialog.engMesgFileName,
              0, "Load", ".bin", null,
              MuiSystem.theDefaultDirectory, 65536 );
          return;
          }
            }
        // File results arrive as an Object array holding the tag and the chosen path; they are
        // handled outside the lock, so a transfer does not hold the control's monitor.
        if( (source instanceof MuiFileInputDialog) && (var instanceof Object[]) )
            {
            Object[] result = (Object[])var;
            if( ((String)result[0]).equals( "Save" ) )
                {
                Amber4256State state = (Amber4256State)this.state;
                FileOutputStream out = null;
                BufferedOutputStream bos;
                MuiWaitCursor cursor = null;
                try{
                    // A wait cursor is shown only when the call does not come from a script
                    // thread.
                    if (!MuiSystem.currentThreadIsScript()) cursor = new MuiWaitCursor( this, 100 );
                    if( this.pan_status!=null ) this.pan_status.setState( pan_status.DOWNLOADING );
                    // open
                    out = new FileOutputStream( (String)result[1] );
                    // The file receives 256 blocks of 1024 bytes, 262144 in all. Each block is
                    // requested with 4 bytes, table number then block index, both little-endian,
                    // e.g. block 255 of table 1 is 01 00 FF 00, with 10 s allowed per block.
                    bos = new BufferedOutputStream (out);
                    // write/sequence
                    for( int j=0; j<256; j++ )
                        bos.write(this.query( null,0x07,0x03,
                            new byte[]{(byte)(state.NUCSelect>>0&0xFF),(byte)(state.NUCSelect>>8&0xFF),
                            (byte)(j>>0&0xFF),(byte)(j>>8&0xFF)}, 1024, 10000));
                    // The flush is needed because the finally block closes only the underlying
                    // FileOutputStream, and unflushed buffered bytes would be lost.
                    bos.flush();
                    // The finally block still runs after this return, closing the file, disposing
                    // the cursor and setting the status back to CONNECTED.
                    return;
                    }
                catch( SerialControlException e ){ MuiSystem.theErrorLog.post (this, e); return; }
                catch( IOException e ){ MuiSystem.theErrorLog.postFile(this,e,(String)result[1]); return; }
                finally 
                    {
                    // On a serial or file error the blocks written so far stay in the file; the
                    // error is posted and the file is closed here.
                    try{ if( out!=null ) out.close(); }catch(IOException e){}
                    if( cursor!=null ) cursor.dispose();
                    if( this.pan_status!=null ) this.pan_status.setState( pan_status.CONNECTED );
                    }
                }
            else if( ((String)result[0]).equals( "Load" ) )
                {
                Amber4256State state = (Amber4256State)this.state;
                FileInputStream in = null;
                BufferedInputStream inb = null;
                try{
                    // A global wait cursor is used on this path, whatever thread the call runs on.
                    MuiAWT.setWaitCursor();
                   if( this.pan_status!=null ) this.pan_status.setState( pan_status.UPLOADING );
                    // open
                    in = new FileInputStream( (String)result[1] );
                    inb = new BufferedInputStream (in);
                    // snag the data and ship it			
                    byte[] response = new byte[1024];
                    // Each upload payload is 1028 bytes: the table number and block index as
                    // 2-byte little-endian values, then 1024 bytes from the file.
                    byte[] enclosed = new byte[1024+4];
                    for( int j=0; j<256; j++ )
 			{
                    // Reads up to 1024 bytes into the buffer that is then copied after the 4-byte
                    // prefix, so file block j becomes camera block j.
                    inb.read(response);
                    System.arraycopy( response, 0, enclosed, 4, 1024 );
                    IntX.toBytesLE( state.NUCSelect,  2, enclosed,  0 );
                    IntX.toBytesLE( j,  2, enclosed,  2 );
                    // Each block is uploaded as its own exchange with a 10 s timeout, and a
                    // failure stops the loop at that block.
                    this.query( null,0x07,0x02,enclosed, 0, 10000);
		
 			}
                    return;
                    }
                catch( SerialControlException e ){ MuiSystem.theErrorLog.post (this, e); return; }
                catch( IOException e ){ MuiSystem.theErrorLog.postFile( this, e, (String)result[1] ); return; }
                finally
                    {
                    // Closes the file and restores the default cursor and CONNECTED status whether
                    // the upload finished or failed.
                    try{ if( in!=null ) in.close(); }catch(IOException e){}
                    MuiAWT.setDefaultCursor();
                    if( this.pan_status!=null ) this.pan_status.setState( pan_status.CONNECTED );
                    }
                }
            }
        // Any other input change is copied into the state before the superclass handler runs;
        // events handled above have already returned.
        if (source instanceof MuiInput) this.getMuiInput (source);
        // Everything not returned above, including button presses this class does not handle, goes
        // on to the superclass.
        super.muiAction1 (source, var);
        return;
        }

    //-----------------------------------------------------------------------------
    /**
     * Sets the current state of the control dialog from state. <P>
     *
     * The state object is copied to the this.state object,
     * from where it is used to fill out the gui.
     **/
    public void setState(Amber4256State state) {
            // An equal state is ignored, so setting the same values again triggers no refresh.
            if (this.state.equals(state)) {
                return;
            } else {
                // The incoming values are copied into the existing this.state object, which is
                // then pushed to the GUI through setCameraState.
                state.copy(state, this.state);
                super.setCameraState(this.state);
            }
    }

    // ***************************************************************************
    /**
     * Returns the current state of the control dialog. <P>
     *
     * @return a copy of the current state of the control dialog.
     **/
    public Amber4256State getState()
    {
            // Returns a clone, so a caller changing the result does not change the state behind
            // the controls.
            return (Amber4256State) state.clone();
    }
	
    //==============================================================================
    //  NormalizeDialog starts a normalization and shows the camera's progress until it is done.
    //==============================================================================
    class NormalizeDialog extends MuiDialog implements MuiInputee, Runnable
        {
        /**
         * The owning control, whose send and query methods this dialog calls for the serial
         * exchanges.
         */
        Amber4256Control s; 
        MuiButton btn_external, btn_abort;
        MuiTextInput txt_status;
        /**
         * thrd is the polling thread; stopp sets thrdflag, and volatile lets the polling loop see
         * that change.
         */
        volatile Thread thrd; volatile boolean thrdflag = false;

        /**
         * selector is sent as the first word of the start command; normal 1 sends secondary code
         * 0x01, 2 sends 0x02, and any other value sends nothing.
         */
        public NormalizeDialog (Amber4256Control s, int selector, int normal) 
            { 
            // The dialog opens over the control's parent frame and uses the control's camera
            // title.
            super ((MuiFrame)MuiDialog.parentFrameOf(s),s.mesgCameraTitle,true,100); 
            this.s = s;
            MoiFrases f = new MoiFrases(this.getClass());
            this.txt_status = new MuiTextInput (this, f, "",
                new RefStringVar(""), MuiStyle.strWidth*3, false, 11);
            this.btn_external = new MuiButton (this, f, "Uniform Source in Place - Proceed");
            this.btn_abort = new MuiButton (this, f, "Cancel Normalization");
            this.swingSetLayout (new BorderLayout());
            this.swingAdd ("Center", this.txt_status); this.swingAdd ("South",
                new MuiFlowPanel (this.btn_external,this.btn_abort));
            this.pack();
            //
            this.thrd = new Thread (MuiSystem.theDaemonThreadGroup, this, 
                    MuiSystem.theThreadNamePrefix+"-Amber4256Control");
            // The polling thread starts before the start command is sent; its first poll comes
            // only after a 500 ms sleep.
            this.thrd.setDaemon (true); this.thrd.start();
            //
            // start the normalization
            synchronized (this)
                {
                // The start command is sent under the dialog's monitor, the same lock the polling
                // loop and the buttons take, so exchanges made through this dialog never overlap.
                try{
                    if (normal == 1)
                        s.sendInt2( null,0x05,0x01, selector,1, 1500); // norm1
                    if (normal == 2)
                        s.sendInt2( null,0x05,0x02, selector,1, 1500);  // norm2
                    }
                catch( SerialControlException e )
                    { MuiSystem.theErrorLog.post (this, e); }                    
                }
            //
            this.setDefaultLocation();
            // The dialog is shown only after the polling thread has started and the start command
            // has gone out.
            this.setVisible (true);
            }    
        
        //--Helpers
        private void stopp() 
            {
            // The flag is raised first so the loop ends at its next check. When stopp runs on the
            // polling thread itself, as when run disposes the dialog, it returns without joining,
            // since a thread waiting on itself would never finish.
            Thread t1 = this.thrd;
            this.thrdflag = true;
            if (t1 == null || t1 == Thread.currentThread()) return;
            // Otherwise the interrupt cuts short the 500 ms sleep, and join waits until the loop
            // has exited before the reference is dropped.
            try{ t1.interrupt(); t1.join(); }
            catch( InterruptedException e ){}
            this.thrd = null;
            return; 
            }
        @Override
        public void dispose()
            { 
            // Stops polling, then also closes any save or load file dialog still open on the
            // control, before the dialog itself is disposed.
            this.stopp(); MuiDialog t1;
            if ((t1 = s.dlg_save) != null) t1.dispose();
            if ((t1 = s.dlg_load) != null) t1.dispose();
            super.dispose(); 
            }
        @Override
        protected void finalize() throws Throwable 
            { this.stopp(); super.finalize(); }

        @Override
        public void muiAction( Object source, Object var, Object info )
            { 
            // Proceed sends secondary code 0x0E and Cancel sends 0x00 to primary 0x05, each
            // without payload and under the dialog's lock.
            if (source.equals (btn_external) || source.equals (this.btn_abort))
                {
                synchronized (this)
                    {
                    try{
                        if (source.equals (btn_external)) 
                            s.send( null, 0x05,0x0E, 1500);
                        else
                            s.send( null,0x05, 0x00, 1500);
                        }
                    catch( SerialControlException e )
                        { MuiSystem.theErrorLog.post (this, e); }
                    }
                // Only Cancel closes the dialog; after Proceed it stays open until the polling
                // loop sees the normalization finish.
                if (source.equals (this.btn_abort)) 
                    this.dispose();
                }
            return; 
            }
        @Override
        public void run()
            {
            // Polling runs at minimum priority so it does not compete with the GUI.
            Thread.currentThread().setPriority( Thread.MIN_PRIORITY );
            boolean normalizing = false;
            // The loop runs until stopp sets thrdflag; an interrupt only ends the current sleep
            // early.
            for( ;!this.thrdflag; )
                {
                // poll the camera's status text every half second
                try{ Thread.sleep (500); } catch( InterruptedException e ){}
                String mesg = "";
                synchronized (this)
                    {
                    try{
                        // The camera returns a fixed 200-byte text buffer, with 2 s allowed; if
                        // the query fails, its error message is shown in place of the camera text.
                        byte[] response = s.query( null, 0x05, 0x11, new byte[0], 200, 2000 );
                        mesg = new String(response);
                        // The text is cut at the first NUL byte, and line breaks become spaces so
                        // it fits the one-line status field.
                        if (mesg.indexOf((char)0) >= 0) 
                            mesg = mesg.substring( 0, mesg.indexOf((char)0) );
                        mesg = mesg.replace('\r', ' '); mesg = mesg.replace('\n', ' ');
                        }
                    catch( SerialControlException e )
                        { mesg=e.getMessage(); }
                    }
                // The dialog closes itself only after some non-empty progress text has been seen
                // and the camera then reports "NUC not in process"; that message before any
                // progress leaves the dialog open.
                if( (mesg=mesg.trim()).equals( "NUC not in process" ))
                    { if( normalizing ) this.dispose(); }
                else if( mesg.length() > 0 ) normalizing = true;
                // The status line is updated on every pass, including with error text.
                this.txt_status.updateVar( mesg ); 
                }
            return; 
            }
        }
    }
