/*
 * Builds the manual-control window for a serial-linked camera and translates between its on-screen
 * controls, an AtmelAviivaM4State, and the camera's text commands. The constructor binds each
 * input to a state field, lays the inputs out on tabbed cards, and calls showAndTell to set
 * enabling and open the port unless the options say not to. getMuiInput and setMuiInput copy
 * values between the controls and the state, and setStateConstraints keeps the gang values in step
 * with the four channel values. camUploadState sends only the command groups whose values differ
 * from the previous state, and camDownloadState and camDownloadID read values back through query,
 * which sends one command and waits for an OK or a numbered error terminator.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 * <p>The user interface frame for the Atmel camera's manual control functions.</p>
 */

class AtmelAviivaM4Control extends AtmelClass1Control {
    //
    //
    //  Instance data.
    //
    //
    // Inputs.
    MuiNumInput[] ni_gain = new MuiNumInput[4];
    /**
     * One input per channel, indexes 0..3, matching the camera commands oa1..oa4 here and ga1..ga4
     * for ni_gain above.
     */
    MuiNumInput[] ni_offs = new MuiNumInput[4];
    /**
     * The gang inputs feed setStateConstraints, which reconciles them with the four channels.
     * ni_gaingang also serves as the "controls are built" marker in the guarded overrides.
     * ni_status only displays the value camDownloadID reads.
     */
    MuiNumInput ni_gaingang, ni_offsgang, ni_diggain, ni_digoffs, ni_exposure, ni_status;
    /**
     * Each list stores a code in the state; camUploadState and camDownloadState translate between
     * these codes and the camera's small integers.
     */
    MuiListInput lst_outputMode, lst_outputNumb, lst_outputForm, lst_clkSource,  lst_syncMode;
    
    //
    //  Constructors.
    //
    public AtmelAviivaM4Control(MuiInputee        par,
                                AtmelAviivaM4State state,
                                SerialControlParms portParms,
                                String       name,
                                String       shrtName,
                                SerialControl   rs232,
                                int             options) {
        // Until this body assigns the inputs, every input field is null. The ni_gaingang != null
        // guards in the overrides below skip their control work in that window.
        super(par, state, portParms, name, shrtName, rs232, options);
        
        int i;
        // This one MoiFrases instance, built from this class, is passed with every label, unit and
        // tip below.
        MoiFrases moiFrases = new MoiFrases(this.getClass());

		String ID = "Identification, as reported by the camera.";
		String STATUS = "Status, as reported by the camera.";
		String MANUAL = "See the Atmel camera's manual for more information.";
		String adjust = "Adjustment of the camera's operating mode.";

        //
        //  Inputs.
        for (i=0; i< 4; i++) {
            // Each channel gain is bound to state.gain[i] and held to 0..24.57 dB, the same span
            // camUploadState maps onto camera codes 0..700.
            ni_gain[i] =
                new MuiNumInput(this, moiFrases, "Gain Channel "+(i+1), null,
                    new RefDblVar(state.gain[i]),
                    new MoiConstraintDbl(0, 24.57, 'i', 701),
                    new MoiStrDbl(102,2,MuiStyle.intWidth),
                    new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984);
            ni_gain[i].setUnits(moiFrases, "dB");
            
            ni_gain[i].setTip(moiFrases, adjust + "  " + MANUAL);            
            
            // Offsets are whole numbers from 0 to 255, bound to state.offs[i], and camUploadState
            // sends them unchanged.
            ni_offs[i] =
                new MuiNumInput(this, moiFrases, "Offset Channel "+(i+1), null,
                    new RefIntVar(state.offs[i]),
                    new MoiConstraintLong(0, (long) 255, 'i', 256),
                    new MoiStrLong(10),
                    new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
                    
            ni_offs[i].setTip(moiFrases, adjust + "  " + MANUAL);
        }
        
        // The gang gain uses the same 0..24.57 limits that setStateConstraints passes to
        // setGangValuesAsMin, so a gang value never falls outside what a channel accepts.
        ni_gaingang =
            new MuiNumInput(this, moiFrases, "Gain Gang", null,
                new RefDblVar(state.gaingang),
                new MoiConstraintDbl(0, 24.57, 'i', 701),
                new MoiStrDbl(102,2,MuiStyle.intWidth),
                new MoiIncDecDbl(.1), MuiStyle.intWidth, -732889088);
        ni_gaingang.setUnits(moiFrases, "dB");
        
        ni_gaingang.setTip(moiFrases, adjust + "  " + MANUAL);

        // The offset gang shares the channel limits 0..255 used by IntX.setGangValuesAsMin in
        // setStateConstraints and camDownloadState.
        ni_offsgang =
            new MuiNumInput(this, moiFrases, "Offset Gang", null,
                new RefIntVar(state.offsgang),
                new MoiConstraintLong(0, (long) 255, 'i', 256),
                new MoiStrLong(10),
                new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
		ni_offsgang.setTip(moiFrases, adjust + "  " + MANUAL);

        // The digital offset may be negative, from -4096 to 4095, and is sent raw as ncv.
        ni_digoffs =
            new MuiNumInput(this, moiFrases, "Digital Offset", null,
                new RefIntVar(state.digoffs),
                new MoiConstraintLong(-4096, (long) 4095),
                new MoiStrLong(10),
                new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

		ni_digoffs.setTip(moiFrases, adjust + "  " + MANUAL);

        // The digital gain spans 0.125..32. camUploadState maps that span onto codes 0..255 for
        // gnu, so 0.125 becomes 0 and 32 becomes 255.
        ni_diggain =
            new MuiNumInput(this, moiFrases, "Digital Gain", null,
                new RefDblVar(state.diggain),
                new MoiConstraintDbl(0.125, 32.0),
                new MoiStrDbl(102,2,MuiStyle.intWidth),
                new MoiIncDecDbl(.1), MuiStyle.intWidth, -1069481984);

		ni_diggain.setTip(moiFrases, adjust + "  " + MANUAL);

        // Only slot 0 of btn_camPresets is filled here. The camera-side factory restore is
        // camPreset below, which sends res=0 whatever the index.
        btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0,
                this, moiFrases, "Restore Factory Defaults",
                MuiStyle.intWidth, 32832);
		btn_camPresets[0].setTip(moiFrases, adjust + "  " + MANUAL);


        // The first argument is the slot. camEeprom sends res=slot+1, so "Load User Settings 1"
        // (slot 0) sends res=1 and slot 3 sends res=4.
        btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0,
                this, moiFrases, "Load User Settings 1",
                0, 64);
		btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1,
                this, moiFrases, "Load User Settings 2",
                0, 64);
        btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2,
                this, moiFrases, "Load User Settings 3",
                0, 64);
        btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(3,
                this, moiFrases, "Load User Settings 4",
                0, 64);

		// Save slots map the same way, to sav=1 through sav=4.
		btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0,
                this, moiFrases, "Save User Config 1",
                0, 64);
		btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1,
                this, moiFrases, "Save User Config 2",
                0, 64);
        btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2,
                this, moiFrases, "Save User Config 3",
                0, 64);
        btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3,
                this, moiFrases, "Save User Config 4",
                0, 64);
                
        btn_loadEeprom[0].setTip(moiFrases, adjust + "  " + MANUAL);
        btn_loadEeprom[1].setTip(moiFrases, adjust + "  " + MANUAL);
        btn_loadEeprom[2].setTip(moiFrases, adjust + "  " + MANUAL);
        btn_loadEeprom[3].setTip(moiFrases, adjust + "  " + MANUAL);

        btn_saveEeprom[0].setTip(moiFrases, adjust + "  " + MANUAL);
        btn_saveEeprom[1].setTip(moiFrases, adjust + "  " + MANUAL);
        btn_saveEeprom[2].setTip(moiFrases, adjust + "  " + MANUAL);
        btn_saveEeprom[3].setTip(moiFrases, adjust + "  " + MANUAL);


		// The unlock switch holds its own RefIntVar(0) rather than a state field, so getMuiInput
		// and setMuiInput never read or write it. harvestCameraSettings therefore passes it as a
		// non-standard input.
		on_saveEepromEnable =
            new MuiOnInput(this,
                    new RefIntVar(0),
                    -1,
                    +1,
                    moiFrases,
                    "Unlock Saves",
                    true,
                    true,
                    48);
		on_saveEepromEnable.setTip(moiFrases, 
                "A write-protect for the Save User Mode buttons, preventing unintentional modification of previously saved settings.");

        // Current setting of output.
        lst_outputNumb =
            new MuiListInput(this,
                new RefIntVar(state.outputNumb), moiFrases,
                "Output Config.", MuiStyle.intWidth * 11 / 8, true,
                0);
        // Each value holds the camera's out code in its high byte and the output count from the
        // label in its low byte. 4 is 0x004 (code 0, 4 outputs), 258 is 0x102 (code 1, 2 outputs)
        // and 516 is 0x204 (code 2, 4 outputs). camUploadState sends value >> 8, and
        // camDownloadState maps 0, 1 and 2 back to these values.
        lst_outputNumb.addItem(moiFrases, "4 Outputs - Dual Base", 4);
        lst_outputNumb.addItem(moiFrases, "2 Outputs - Base", 258);
        lst_outputNumb.addItem(moiFrases, "4 Outputs - Medium", 516);
        lst_outputNumb.fixVar();
        lst_outputNumb.setTip(moiFrases, adjust + "  " + MANUAL);
        
        
        // Current setting of output format.
        lst_outputForm =
            new MuiListInput(this,
                new RefIntVar(state.outputForm), moiFrases,
                "Output Format", MuiStyle.intWidth * 11 / 8, true,
                0);
        // The bit depth itself is the stored code. camUploadState sends ouf=1 for 10 and ouf=2 for
        // any other value, and camDownloadState maps 1 and 2 back.
        lst_outputForm.addItem(moiFrases, "10 Bit", 10);
        lst_outputForm.addItem(moiFrases, "8 Bit", 8);
        lst_outputForm.fixVar();
        lst_outputForm.setTip(moiFrases, adjust + "  " + MANUAL);
        
        
        // Current setting of clock source options.
        lst_clkSource =
            new MuiListInput(this,
                new RefIntVar(state.clkSource), moiFrases,
                "Clock Source", MuiStyle.intWidth * 11 / 8, true,
                0);
        // The codes are a single character or an IntX.CC pair. camUploadState sends cls=0 for 'i',
        // 1 for the ('x','r') pair and 2 for anything else, so a new item here also needs a branch
        // there.
        lst_clkSource.addItem(moiFrases, "Internal", 'i');
        lst_clkSource.addItem(moiFrases, "External Rising Edge", IntX.CC('x','r'));
        lst_clkSource.addItem(moiFrases, "External Falling Edge", IntX.CC('x','f'));
        lst_clkSource.fixVar();
        lst_clkSource.setTip(moiFrases, adjust + "  " + MANUAL);
        
        
        // Exposure time.
        ni_exposure =
            new MuiNumInput(this, moiFrases, "Exposure", null,
                new RefDblVar(state.exposure),
                new MoiConstraintDblTime(0.001, 32.768, 'i', 2048),
                new MoiStrDblTime(102, 1, MuiStyle.intWidth, 3, 2, 2),
                new MoiIncDecDbl(.1), MuiStyle.intWidth, -732889088);

		ni_exposure.setTip(moiFrases, adjust + "  " + MANUAL);

        lst_outputMode =
            new MuiListInput(this,
                new RefIntVar(state.outputMode), moiFrases,
                "Output Mode", MuiStyle.intWidth * 11 / 8, true,
                0);
        // Item values 0..2 go to the camera unchanged as mod and come back unchanged, so these
        // values must stay equal to the camera's mode numbers.
        lst_outputMode.addItem(moiFrases, "CCD Image", 0);
        lst_outputMode.addItem(moiFrases, "CCD Corrected Image", 1);
        lst_outputMode.addItem(moiFrases, "Test Pattern", 2);
        lst_outputMode.fixVar();
        lst_outputMode.setTip(moiFrases, adjust + "  " + MANUAL);
        
        // Current setting of status.
        ni_status =
            new MuiNumInput(this, moiFrases, "Status Readout", null,
                new RefIntVar(state.status),
                null, new MoiStrLong(16), null,
                MuiStyle.intWidth, false, 3);
    
        ni_status.setTip(moiFrases, adjust + "  " + MANUAL);
        
        btn_camUpdateID =
            new MuiButton(this, moiFrases, "Update Status", MuiStyle.intWidth, 32832);
		 btn_camUpdateID.setTip(moiFrases, STATUS + "  " + MANUAL);

        // Current sync mode.
        lst_syncMode =
            new MuiListInput(this,
                new RefIntVar(state.syncMode), moiFrases,
                "Sync Mode", MuiStyle.intWidth * 11 / 8, true,
                0);
        // In this order the items become syn=1..5 in camUploadState. setMuiDisable enables
        // ni_exposure only while the ('t','p') item is selected.
        lst_syncMode.addItem(moiFrases, "Free-run", 'f');
        lst_syncMode.addItem(moiFrases, "Triggered Programmed", IntX.CC('t','p'));
        lst_syncMode.addItem(moiFrases, "ITC 1 Signal", IntX.CC('I','1'));
        lst_syncMode.addItem(moiFrases, "ITC 2 Signal", IntX.CC('I','2'));
        lst_syncMode.addItem(moiFrases, "Ext. Trig. Readout", IntX.CC('t','r'));
        lst_syncMode.fixVar();
        lst_syncMode.setTip(moiFrases, adjust + "  " + MANUAL);

        //
        //  Panel.
        //
        
        // Call this method to capture the common set of components.
        getMuiInput(state, null); 

        MuiPanel p;
        p = new MuiPanel(new GridBagLayout());            // Port parameters.
        // This is the port card. Its four components are not built in this constructor, which is
        // why the getMuiInput call above runs before any panel is filled.
        AwtX.gridBagAdd(p, 0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(p, 0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode);
                        
        AwtX.gridBagAdd(p, 0,-1,1,1, GridBagConstraints.EAST, lst_logging,
                        MuiStyle.getScaledVerticalInsets(50));
                                              // Mode capture/command export.
        AwtX.gridBagAdd(p, 0,-1,1,1, GridBagConstraints.EAST, btn_exportCommands,
                        MuiStyle.getScaledVerticalInsets(25));
                                              
        MuiPanel pg;
        pg = new MuiPanel(new GridBagLayout());   // Gain.
        AwtX.gridBagAdd(pg, 0,-1,1,1, GridBagConstraints.EAST, ni_gaingang);
        // The gang gain's scroll pot goes directly under it, stretched to the row width with no
        // insets.
        AwtX.gridBagAdd(pg, 0, -1, 1, 1, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL,
                        ni_gaingang.getScrollPot(), new Insets(0,0,0,0));
        AwtX.gridBagAdd(pg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[0]);
        AwtX.gridBagAdd(pg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[1]);
        AwtX.gridBagAdd(pg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[2]);
        AwtX.gridBagAdd(pg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[3]);
        AwtX.gridBagAdd(pg, 0, -1, 1, 1, GridBagConstraints.EAST, ni_diggain,
                    MuiStyle.getScaledVerticalInsets(25));
                        
        MuiPanel po;
        po = new MuiPanel(new GridBagLayout());   // Offset.
        AwtX.gridBagAdd(po, 0,-1,1,1, GridBagConstraints.EAST, ni_offsgang);
        AwtX.gridBagAdd(po, 0, -1, 1, 1, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL,
                        ni_offsgang.getScrollPot(), new Insets(0,0,0,0));
        AwtX.gridBagAdd(po, 0,-1,1,1, GridBagConstraints.EAST, ni_offs[0]);
        AwtX.gridBagAdd(po, 0,-1,1,1, GridBagConstraints.EAST, ni_offs[1]);
        AwtX.gridBagAdd(po, 0,-1,1,1, GridBagConstraints.EAST, ni_offs[2]);
        AwtX.gridBagAdd(po, 0,-1,1,1, GridBagConstraints.EAST, ni_offs[3]);
        AwtX.gridBagAdd(po, 0,-1,1,1, GridBagConstraints.EAST, ni_digoffs,
                    MuiStyle.getScaledVerticalInsets(25));
                    
        MuiPanel pm;
        pm = new MuiPanel(new GridBagLayout());   // Mode.
        AwtX.gridBagAdd(pm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncMode);
        AwtX.gridBagAdd(pm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputMode);
        AwtX.gridBagAdd(pm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputNumb);
        AwtX.gridBagAdd(pm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputForm);
        AwtX.gridBagAdd(pm, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clkSource);

        MuiPanel pe;
        pe = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pe, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        // Unlike the other rows, the exposure pot gets a horizontal weight of 1.0, so it takes the
        // spare width of the exposure box.
        AwtX.gridBagAdd(pe, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL,
                ni_exposure.getScrollPot(), new Insets(0,0,0,0));
        
        
        MuiPanel ps;
        ps = new MuiPanel(new GridBagLayout());   // Status.
        // These text fields show the identity strings that camDownloadID stores in the state.
        AwtX.gridBagAdd(ps, 0,-1,1,1, GridBagConstraints.EAST, txt_cameraId);
        AwtX.gridBagAdd(ps, 0,-1,1,1, GridBagConstraints.EAST, txt_customerId);
        AwtX.gridBagAdd(ps, 0,-1,1,1, GridBagConstraints.EAST, txt_softwareId);
        
        AwtX.gridBagAdd(ps, 0, -1, 1, 1, GridBagConstraints.EAST, ni_status);
        
        AwtX.gridBagAdd(ps, 0, -1, 1, 1, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL,
                        btn_camPresets[0], MuiStyle.getScaledVerticalInsets());
        
        AwtX.gridBagAdd(ps, 0, -1, 1, 1, GridBagConstraints.EAST,
                        GridBagConstraints.HORIZONTAL,
                        btn_camUpdateID, MuiStyle.getScaledVerticalInsets());


		// The save and load buttons are added only when they exist, so the status card works
		// either way.
		if (btn_save != null)
			AwtX.gridBagAdd(ps, 0, -1, 1, 1, GridBagConstraints.EAST,
								GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(ps, 0, -1, 1, 1, GridBagConstraints.EAST,
								GridBagConstraints.HORIZONTAL, btn_load);

		// EEPROM Controls
        MuiPanel pEEPROM;
        pEEPROM = new MuiPanel(new GridBagLayout()); 
        
        // Load buttons start at a different first position (2) than the save buttons (0). Both
        // kinds span 2, and the unlock switch below spans 4.
        AwtX.gridBagAdd(pEEPROM, 2, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0]);
        AwtX.gridBagAdd(pEEPROM, 2, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
        AwtX.gridBagAdd(pEEPROM, 2, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
        AwtX.gridBagAdd(pEEPROM, 2, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
        
        AwtX.gridBagAdd(pEEPROM, 0, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0]);
        AwtX.gridBagAdd(pEEPROM, 0, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
        AwtX.gridBagAdd(pEEPROM, 0, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
        AwtX.gridBagAdd(pEEPROM, 0, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
        
        AwtX.gridBagAdd(pEEPROM, 0, -1, 4, 1,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            on_saveEepromEnable);
            

        //
        //  Card with the panels.
        //
        card = new MuiCard(this, 589824);
        // showAndTell and setMuiDisable compare against the names "Port" and "Gain", so renaming a
        // card breaks those checks. harvestCameraSettings walks the cards by index, in this order.
        card.addCard(moiFrases, "Port", "CamPort", p, "Communication");
        card.addCard(moiFrases, "Gain", "CamGain", pg, "Gain");
        card.addCard(moiFrases, "Offset", "CamOffset", po, "Offset");
        card.addCard(moiFrases, "Mode", "CamMode", pm, "Timing & Output");
		card.addCard(moiFrases, "EEPROM", "CamEEPROM", pEEPROM, "EEPROM");
        card.addCard(moiFrases, "Stat", "CamStat", ps, "Status");
        
        // Flip false shows an empty panel and flip true shows the exposure box. setMuiDisable
        // picks true on every card except Port.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true,  new MuiBox1(moiFrases, "Exposure", pe, 3407872, 0.5d));

        // The cards go at the top, the exposure box or empty panel in the middle, and the status
        // panel at the bottom.
        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));

        //
        //  Frame construction.
        //
        if ((options & NOSHOWANDTELL) == 0) showAndTell();
    }

    //
    //
    //  Main public methods.
    //
    //
    /** Update the GUI with the camera's state. */
    public void showAndTell () {
        // prelims
        setStateConstraints(null, state);
        // The state is corrected first, then enabling and control limits are derived from it.
        // setMuiDisable reads atmelState.syncMode, so it must see the corrected state.
        setMuiDisable(state);
        setMuiConstraints(null, state);

        rs232open(true);

	   try {    // might get exception if no window displayed yet.
            // The window switches to Gain and shows the exposure box only when the camera is
            // usable and the Port card is still showing. Any other card the user picked stays put.
            if (isChannelOpenOrOffline()) {
                if (card.getCurrentCardName().equals("Port")) {
                    card.setCard("Gain");
                    flp_panexp.setFlip(true);
                }
            }
	    }
        catch (IllegalArgumentException iKnowMostOfYouDontLikeCatchBlocks) {}

    }

 	/** Use this method to harvest camera specific settings 
 		* @param rs The variable in which to receive error messages.  Only errors are returned.
 		* @param params An array of settings to be filled.
 		*/
 	@Override
 	protected void harvestCameraSettings(RefString rs, final Object[] params) {

		// There are non-standard muiInputs
		Component[] nonStandardInputs = {on_saveEepromEnable};        

		// The exposure box sits outside the cards, so it is snapped separately before them.
		snapSettings(rs, params, flp_panexp, nonStandardInputs);

		try { // might get exception if too few cards
			// Cards are visited from index 1 upward with no bound. The loop ends only when
			// getCardComponent throws IllegalArgumentException, which the catch below swallows.
			// Six cards are added in the constructor.
			int i=1;
			while (true) {
				snapSettings(rs, params, card.getCardComponent(i), nonStandardInputs);
				i++;
			}
		}
		catch (IllegalArgumentException iKnowMostOfYouDontLikeCatchBlocks) {}
        		
	}



    //
    //
    //  Camera-specific overloads.
    //
    //
    @Override
    protected void setMuiDisable (CameraState state) {
        AtmelAviivaM4State atmelState = (AtmelAviivaM4State) state;
        // isCtrl decides which controls are active. The same test gates the Port-to-Gain switch in
        // showAndTell.
        boolean isCtrl = isChannelOpenOrOffline();
        isChannelOpen();
        // This guard skips the control updates whenever the method runs before the constructor
        // body has built the inputs.
        if (ni_gaingang != null) {
            // The status readout is always inactive. Only its second argument changes with isCtrl:
            // 3 when the camera is usable, else 0.
            ni_status.setActive  (false,           isCtrl?3:0);
            ni_gain[0].setActive (isCtrl,         0);
            ni_gain[1].setActive (isCtrl,         0);
            ni_gain[2].setActive (isCtrl,         0);
            ni_gain[3].setActive (isCtrl,         0);
            ni_gaingang.setActive (isCtrl,         0);
            ni_offs[0].setActive(isCtrl,         0);
            ni_offs[1].setActive(isCtrl,         0);
            ni_offs[2].setActive(isCtrl,         0);
            ni_offs[3].setActive(isCtrl,         0);
            ni_offsgang.setActive(isCtrl,         0);
            ni_diggain.setActive(isCtrl,         0);
            ni_digoffs.setActive (isCtrl,         0);
            // Exposure is editable only when the camera is usable and the sync mode is ('t','p').
            // In every other sync mode it stays inactive.
            ni_exposure.setActive (isCtrl && atmelState.syncMode == IntX.CC('t','p'),         0);

            lst_syncMode.setActive(isCtrl,         0);
            lst_outputMode.setActive(isCtrl,      0);
            lst_outputNumb.setActive(isCtrl,      0);
            lst_outputForm.setActive(isCtrl,      0);
            lst_clkSource.setActive(isCtrl,      0);
        }

        try {
            // The exposure box is hidden on the Port card and shown on every other card. The catch
            // covers a card lookup that fails before the window is ready.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        }
        catch (IllegalArgumentException iKnowMostOfYouDontLikeCatchBlocks) {}

		// Super's updates come last.
        super.setMuiDisable(atmelState);
    }

    // Get a consistent state from the muiInput boxes.
    @Override
    protected void getMuiInput (CameraState state, Object source) {
        AtmelAviivaM4State atmelState = (AtmelAviivaM4State) state;
       // Same built-inputs guard as setMuiDisable. Each cast to RefDbl or RefInt must match the
       // RefDblVar or RefIntVar the constructor bound to that input, or it fails at run time.
       if (ni_gaingang != null) {
            atmelState.gain[0]      = ((RefDbl) ni_gain[0].getTheVar()).get();
            atmelState.gain[1]      = ((RefDbl) ni_gain[1].getTheVar()).get();
            atmelState.gain[2]      = ((RefDbl) ni_gain[2].getTheVar()).get();
            atmelState.gain[3]      = ((RefDbl) ni_gain[3].getTheVar()).get();
            atmelState.gaingang     = ((RefDbl) ni_gaingang.getTheVar()).get();
            atmelState.offs[0]      = ((RefInt) ni_offs[0].getTheVar()).get();
            atmelState.offs[1]      = ((RefInt) ni_offs[1].getTheVar()).get();
            atmelState.offs[2]      = ((RefInt) ni_offs[2].getTheVar()).get();
            atmelState.offs[3]      = ((RefInt) ni_offs[3].getTheVar()).get();
            atmelState.offsgang     = ((RefInt) ni_offsgang.getTheVar()).get();
            atmelState.diggain      = ((RefDbl) ni_diggain.getTheVar()).get();
            atmelState.digoffs      = ((RefInt) ni_digoffs.getTheVar()).get();
            atmelState.exposure     = ((RefDbl) ni_exposure.getTheVar()).get();
            atmelState.syncMode     = lst_syncMode.getTheVar().get();
            atmelState.outputMode   = lst_outputMode.getTheVar().get();
            atmelState.outputNumb   = lst_outputNumb.getTheVar().get();
            atmelState.outputForm   = lst_outputForm.getTheVar().get();
            atmelState.clkSource   = lst_clkSource.getTheVar().get();
        }
        // The camera-specific fields are filled first, then the superclass adds the fields it
        // owns.
        super.getMuiInput(state, source);
    }
    
    // Place a consistent state into the muiInput boxes.
    @Override
    protected void setMuiInput (CameraState state) {
        AtmelAviivaM4State atmelState = (AtmelAviivaM4State) state;
        // Status is pushed into its display here, although getMuiInput never reads it back; only
        // camDownloadID sets it.
        if (ni_gaingang != null) {
            ni_status.updateVar    (atmelState.status);
            ni_gain[0].updateVar   (atmelState.gain[0]);
            ni_gain[1].updateVar   (atmelState.gain[1]);
            ni_gain[2].updateVar   (atmelState.gain[2]);
            ni_gain[3].updateVar   (atmelState.gain[3]);
            ni_gaingang.updateVar  (atmelState.gaingang);
            ni_offs[0].updateVar   (atmelState.offs[0]);
            ni_offs[1].updateVar   (atmelState.offs[1]);
            ni_offs[2].updateVar   (atmelState.offs[2]);
            ni_offs[3].updateVar   (atmelState.offs[3]);
            ni_offsgang.updateVar  (atmelState.offsgang);
            ni_diggain.updateVar   (atmelState.diggain);
            ni_digoffs.updateVar   (atmelState.digoffs);
            ni_exposure.updateVar  (atmelState.exposure);
            lst_syncMode.updateVar (atmelState.syncMode);
            lst_outputMode.updateVar(atmelState.outputMode);
            lst_outputNumb.updateVar(atmelState.outputNumb);
            lst_outputForm.updateVar(atmelState.outputForm);
            lst_clkSource.updateVar(atmelState.clkSource);
        }
        super.setMuiInput(state);
    }
    
    /** EEPROM functions: 'l' loads and 's' saves the given user slot.
    * @exception SerialControlException  not thrown as a result of receiving an error.
    */
    @Override
    protected int camEeprom (final OutputStream outputStream,
    	final CameraState state, final int command, final int slot) throws SerialControlException {
        AtmelAviivaM4State atmelState = (AtmelAviivaM4State) state;
        if (command ==  'l') {
            // Slots are 0-based here and 1-based on the camera: slot 0 sends res=1 and slot 3
            // sends res=4. res=0 is what camPreset sends for the factory restore.
            send(outputStream, "res=" + (slot+1));
        }
        // A command other than 'l' or 's' sends nothing here but still reaches the superclass.
        if (command ==  's') {
            send(outputStream, "sav=" + (slot+1));
        }
        super.camEeprom(outputStream, atmelState, command, slot);
        // The superclass result is discarded; the caller always gets 0.
        return 0;   // always succeed.
    }

    /** Get all camera IDs and status into the given device state variable.
    * Query failures leave the values empty or zero.
    */
    @Override
    protected void camDownloadID(final CameraState state)
    			throws SerialControlException {
        AtmelAviivaM4State atmelState = (AtmelAviivaM4State) state;
        // The fields are cleared first, so any query that fails or is skipped leaves its field
        // empty or zero instead of holding a stale value.
        atmelState.cameraId = "";
        atmelState.customerId = "";
        atmelState.softwareId = "";
        atmelState.status    = 0;

        try {
            // The queries run in order. A SerialControlException from one skips the rest, so a
            // failure on "!=1" leaves customerId, softwareId and status at their cleared values.
            atmelState.cameraId = query("!=0");
            atmelState.customerId = query("!=1");
            atmelState.softwareId = query("!=8");
            try {
                // The status reply is parsed as a decimal int. A reply that is not a number leaves
                // status at 0 without ending the method.
                atmelState.status = Integer.parseInt(query("!=4"));
            }
			catch (NumberFormatException ignored) {}
        }
		catch (SerialControlException ignored) {}
    }
    
	/** Restore the camera's factory defaults.
	* @param outputStream The stream to use for output.
	* @param state The state variable into which to set the defaults.
	* @param presetIndex The index of this preset.
	* @exception  SerialControlException  may be thrown as a result of receiving an
	* 	error.
	*/
	@Override
	protected void camPreset (OutputStream outputStream, CameraState state, int presetIndex)
				throws SerialControlException {
		// Every preset index sends the same res=0, and the state argument is not changed here.
		send(outputStream, "res=0");
	}

    /** Keeps the gain and offset gang values consistent with the channel values.
    * <p>
    * @param source If non-null, the source of the change; if null, implies that
    * *ALL* constraints should be checked and possibly overwritten.
    * @param state The state variable to be inspected and corrected.
    */
    @Override
    protected void setStateConstraints (Object source, CameraState state) {
        AtmelAviivaM4State atmelState = (AtmelAviivaM4State) state;

        // Certain controls (e.g. gain) provide a possibility of distributing
		// any change to a number of ganged controls.
        if (source == ni_gaingang && source != null)
            atmelState.gaingang =
				DoubleX.setGangValuesAsMin(atmelState.gaingang, atmelState.gain, 0, 24.57, true);
                              
        // A channel change, or a null source meaning check everything, recomputes the gang from
        // the channels with the false flag.
        if (source == ni_gain[0] || source == ni_gain[1] || source == ni_gain[2] ||
			source == ni_gain[3] || source == null)
			atmelState.gaingang =
				DoubleX.setGangValuesAsMin(atmelState.gaingang, atmelState.gain, 0, 24.57, false);
                              
        // The != null test keeps a null source from matching while ni_offsgang is still unbuilt.
        if (source == ni_offsgang && ni_offsgang != null)
            atmelState.offsgang =
				IntX.setGangValuesAsMin(atmelState.offsgang, atmelState.offs, 0, 255, true);
                              
        // Offsets mirror the gain handling with the integer limits 0..255.
        if (source == ni_offs[0]||source== ni_offs[1]||source== ni_offs[2]||
			source == ni_offs[3] || source == null)
			atmelState.offsgang =
				IntX.setGangValuesAsMin(atmelState.offsgang, atmelState.offs, 0, 255, false);
                              
        // The camera-specific corrections run before the superclass applies its own.
        super.setStateConstraints(source, atmelState);
    }

    /** Nothing camera-specific is constrained here.
    @param source If non-null, set the source to have proper value and enable range;
    * if null, set all occurrences to have proper value and enable range.
    * @param state The state variable from which to take the value.
    */
    @Override
    protected void setMuiConstraints (Object source, CameraState state) {
        // Only the cast differs from the superclass call, so a state of the wrong type fails here
        // with ClassCastException.
        super.setMuiConstraints(source, (AtmelAviivaM4State) state);
    }

    /** 
    * @exception  SerialControlException  thrown as a result of receiving an
    * 	error.
    */
    @Override
    protected int camUploadState (final OutputStream outputStream,
    					 final CameraState state,
                         final CameraState prev)
    throws SerialControlException {
        AtmelAviivaM4State atmelState = (AtmelAviivaM4State) state;
        AtmelAviivaM4State oldState = (AtmelAviivaM4State) prev;
        
        int dc;

        // A null previous state forces a full upload. A change to any channel or to the gang
        // resends all four channels, because a gang change may have rewritten every channel.
        if (oldState == null || atmelState.gain[0] != oldState.gain[0] ||
        	atmelState.gain[1] != oldState.gain[1] ||
        	atmelState.gain[2] != oldState.gain[2] ||
        	atmelState.gain[3] != oldState.gain[3] ||
        	atmelState.gaingang != oldState.gaingang) {

			// Each dB value is mapped from the span 0..24.57 onto the code span 0..700 and
			// rounded, so 0 dB sends 0 and 24.57 dB sends 700. camDownloadState uses the matching
			// interpolateXtoY with the same spans.
			dc = IntX.round(MathX.interpolateYtoX(atmelState.gain[0], 0, 700, 0, 24.57));
            send(outputStream, "ga1=" + dc);
            dc = IntX.round(MathX.interpolateYtoX(atmelState.gain[1], 0, 700, 0, 24.57));
            send(outputStream, "ga2=" + dc);
           	dc = IntX.round(MathX.interpolateYtoX(atmelState.gain[2], 0, 700, 0, 24.57));
            send(outputStream, "ga3=" + dc);
            dc = IntX.round(MathX.interpolateYtoX(atmelState.gain[3], 0, 700, 0, 24.57));
            send(outputStream, "ga4=" + dc);
		}
        
        if (oldState == null || atmelState.offs[0] != oldState.offs[0] ||
        		atmelState.offs[1] != oldState.offs[1] ||
        		atmelState.offs[2] != oldState.offs[2] ||
          		atmelState.offs[3] != oldState.offs[3] ||
            	atmelState.offsgang != oldState.offsgang) {
           
            // Offsets need no conversion; the stored integer is the camera value.
            dc = atmelState.offs[0];
            send(outputStream, "oa1=" + dc);
            dc = atmelState.offs[1];
            send(outputStream, "oa2=" + dc);
            
            dc= atmelState.offs[2];
            send(outputStream, "oa3=" + dc);

			dc= atmelState.offs[3];
            send(outputStream, "oa4=" + dc);
        }

        // The digital offset is sent as is, including negative values down to -4096.
        if (oldState == null || atmelState.digoffs != oldState.digoffs) {
            dc= atmelState.digoffs;
            send(outputStream, "ncv=" + dc);
        }

        if (oldState == null || atmelState.diggain != oldState.diggain) {
            // Digital gain goes from the span 0.125..32 onto codes 0..255, so 0.125 sends gnu=0
            // and 32 sends gnu=255.
            dc= IntX.round(MathX.interpolateYtoX(atmelState.diggain, 0, 255, 0.125, 32));
            send(outputStream, "gnu=" + dc);
        }

        if (oldState == null || atmelState.outputNumb != oldState.outputNumb) {
            // Only the high byte is sent: 4 >> 8 is 0, 258 >> 8 is 1 and 516 >> 8 is 2.
            dc = atmelState.outputNumb >> 8;
            send(outputStream, "out=" + dc );
        }
        
        if (oldState == null || atmelState.outputForm != oldState.outputForm) {
            // Any value other than 10, including 8, sends 2.
            dc = atmelState.outputForm == 10 ? 1 : 2;
            send(outputStream, "ouf=" + dc );
        }
                
        if (oldState == null || atmelState.clkSource != oldState.clkSource) {
     
            // 'i' sends 0 and the ('x','r') pair sends 1. Every other value, including the
            // ('x','f') pair, sends 2.
            dc = atmelState.clkSource == 'i' ? 0 : (
            	 atmelState.clkSource == IntX.CC('x','r') ? 1 : 2 );
            
            send(outputStream, "cls=" + dc);
        }

        if (oldState == null || atmelState.exposure != oldState.exposure) {
            // Exposure is sent as an integer thousand times the stored value: 0.5 sends int=500
            // and 32.768 sends int=32768. camDownloadState divides by 1000.0 to reverse it.
            dc= IntX.round(atmelState.exposure * 1000);
            send(outputStream, "int=" + dc);
        }
        
        if (oldState == null || atmelState.outputMode != oldState.outputMode) {
            // The list value is the camera's mode number, so it is sent unchanged.
            dc = (atmelState.outputMode + 0);
            send(outputStream, "mod=" + dc);
        }

        if (oldState == null || atmelState.syncMode != oldState.syncMode) {
            // A sync code not matched below sends syn=0. camDownloadState has no case for 0, so
            // reading it back leaves syncMode unchanged.
            dc = 0;
            if (atmelState.syncMode == 'f') dc = 1;
            if (atmelState.syncMode == IntX.CC('t','p')) dc = 2;
            if (atmelState.syncMode == IntX.CC('I','1')) dc = 3;
            if (atmelState.syncMode == IntX.CC('I','2')) dc = 4;
            if (atmelState.syncMode == IntX.CC('t','r')) dc = 5;
            send(outputStream, "syn=" + dc);
        }
    
    	// done.
		return super.camUploadState(outputStream, (AtmelAviivaM4State) state,
			(AtmelAviivaM4State) prev);
    }

	/** Download the camera's state into the state, a CameraState subclass.
	* @exception  SerialControlException  may be thrown as a result of receiving an
	* 	error.
	*/ 
    @Override
    protected void camDownloadState (CameraState state)
    	throws SerialControlException {
		AtmelAviivaM4State atmelState = (AtmelAviivaM4State) state;
        int d;
        
        String response, endresponse;
        int cr;

        // The reply is a list of "name=value" entries separated by "\r". The query strips the
        // last "\r" with the terminator, so it is added back here.
        response = query("!=3") + "\r";
   		
		// Any Integer.parseInt failure in the loop lands in the NumberFormatException handler, and
		// entries after the bad one are not applied.
		try {
			// Each pass takes one "\r"-terminated entry off the front of response. The loop ends
			// when response is empty or has no "\r" left.
			doWhile: while(response.length()>0) {
				// pick off from response, return as value
				cr = response.indexOf("\r");
				// Text after the last "\r" is ignored, which is why the query result had "\r"
				// appended.
				if (cr <0) break doWhile;
				endresponse = response.substring(0,cr);
				// The entry and its "\r" are removed before parsing, so a skipped entry cannot
				// loop forever.
				response=response.substring(cr+1,response.length());
				
				d = endresponse.indexOf('=');
				// An entry without '=' is skipped. A name with no matching branch below is also
				// skipped, because every branch tests for an exact name.
				if (d < 0) continue doWhile;        	      	
        
				String value = endresponse.substring(d+1,endresponse.length());
				String vt = endresponse.substring(0,d);

				if (vt.equals("ga1")) {
					// This is the inverse of camUploadState's mapping: code 0 gives 0 dB and code
					// 700 gives 24.57 dB.
					atmelState.gain[0] = MathX.interpolateXtoY(Integer.parseInt(value), 0, 700, 0, 24.57);
				}
								
				if (vt.equals("ga2")) {
					atmelState.gain[1] = MathX.interpolateXtoY(Integer.parseInt(value), 0, 700, 0, 24.57);
				}

				if (vt.equals("ga3")) {
					atmelState.gain[2] = MathX.interpolateXtoY(Integer.parseInt(value), 0, 700, 0, 24.57);
				}
				 
				if (vt.equals("ga4")) {
					atmelState.gain[3] = MathX.interpolateXtoY(Integer.parseInt(value), 0, 700, 0, 24.57);
				}
				
				if (vt.equals("oa1")) {
					d= Integer.parseInt(value);
					atmelState.offs[0]= d;
				}

				if (vt.equals("oa2")) {
					d= Integer.parseInt(value);
					atmelState.offs[1] = d;
				}

				if (vt.equals("oa3")) {
					d= Integer.parseInt(value);
					atmelState.offs[2] = d;
				}

				if (vt.equals("oa4")) {
					d= Integer.parseInt(value);
					atmelState.offs[3] = d;
				}

				if (vt.equals("ncv")) {
					d= Integer.parseInt(value);
					atmelState.digoffs = d;
				}

				if (vt.equals("gnu")) {
					// Code 0 gives 0.125 and code 255 gives 32, reversing the gnu upload.
					atmelState.diggain = MathX.interpolateXtoY(Integer.parseInt(value), 0, 255, 0.125, 32);
				}

				if (vt.equals("int")) {
					// Dividing by 1000.0 keeps the fraction, so int=500 gives 0.5.
					atmelState.exposure = Integer.parseInt(value) / 1000.0;
				}

				if (vt.equals("out")) {
					// An out value other than 0, 1 or 2 leaves outputNumb unchanged.
					switch (Integer.parseInt(value)) {
						case 0: atmelState.outputNumb = 4; break;
						case 1: atmelState.outputNumb = 258; break;
						case 2: atmelState.outputNumb = 516; break;
					}
				}

				if (vt.equals("ouf")) {
					switch (Integer.parseInt(value)) {
						// Only 1 and 2 are recognised; any other ouf value leaves outputForm as it
						// was.
						case 1: atmelState.outputForm = 10; break;
						case 2: atmelState.outputForm = 8; break;
					}
				}

				if (vt.equals("cls")) {
					switch (Integer.parseInt(value)) {
						// cls codes 0..2 restore the same character codes the clock-source list
						// uses.
						case 0: atmelState.clkSource = 'i'; break;
						case 1: atmelState.clkSource = IntX.CC('x','r'); break;
						case 2: atmelState.clkSource = IntX.CC('x','f'); break;
					}
				}

				if (vt.equals("mod")) { 
					// The mode is stored as read with no range check, so an unlisted number
					// reaches the list unchanged.
					atmelState.outputMode = Integer.parseInt(value);
				}
				
				if (vt.equals("syn")) { 
					switch (Integer.parseInt(value)) {
						// syn codes 1..5 restore the list codes in the order camUploadState
						// assigns them.
						case 1: atmelState.syncMode = 'f'; break;
						case 2: atmelState.syncMode = IntX.CC('t','p'); break;
						case 3: atmelState.syncMode = IntX.CC('I','1'); break;
						case 4: atmelState.syncMode = IntX.CC('I','2'); break;
						case 5: atmelState.syncMode = IntX.CC('t','r');
					}
				}
			}
		}
		catch (NumberFormatException e) {
			// we encountered a blank or non-numeric string, most likely.
			throw new SerialControlException(-15,
					errorMessage( 
						SerialControlException.mesgBadResponse, response));
		}
		finally {   // catch any that weren't set...
			// This runs on success and on failure, so the gang values always match whatever
			// channel values were read before any error.
			atmelState.gaingang = DoubleX.setGangValuesAsMin(
				atmelState.gaingang, atmelState.gain, 0, 24.57, false);
			atmelState.offsgang =	IntX.setGangValuesAsMin(
				atmelState.offsgang, atmelState.offs, 0, 255, false);

		}
		
        // Download all the parameters to which the superclass is heir.
        super.camDownloadState(atmelState);

		return;
    }

    //
    //
    //  Camera-specific queries (non-garbled unparsed return text).
    //
    //
    /** Normal ending for queries is ">OK\r".
    *  Ending for queries which fail is of form ">nmb\r".
    *  @param cmd The string to send to the camera.  No end-of-command character.
    *  @param timeoutMillis The duration in milliseconds after which
    * 	this method gives up.
    *  @exception SerialControlException thrown when no response arrives
    *  within the timeout,
    * 	when certain errors generate responses, and for an unrecognized
    *  response.
    */
    @Override
    protected String query (String cmd, int timeoutMillis) throws SerialControlException {
        byte[] rcs;
        // Pending bytes are polled and discarded before sending, so an older reply cannot be taken
        // as the answer to this command.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        // Each command is terminated with "\r", and the same text is logged.
        rs232.xmt(StringX.getLowBytes(cmd + "\r"));
        logXmt(cmd + "\r");
        long startTime = System.currentTimeMillis();
        
        // The loop polls until one of the known terminators arrives or timeoutMillis has passed
        // since sending.
        while (startTime + timeoutMillis > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();

            // A match on any of these ends the wait early. The parsing after the loop turns only
            // some of them into specific errors.
            if (rs232.rcvHasString(">OK\r") || rs232.rcvHasString(">Ok\r") || 
            	rs232.rcvHasString(">128\r") || rs232.rcvHasString(">129\r") ||
                rs232.rcvHasString(">130\r") || rs232.rcvHasString(">131\r") ||
    			rs232.rcvHasString(">132\r") || rs232.rcvHasString(">133\r") ||
    			rs232.rcvHasString(">134\r")) break;
            // The poll sleeps 5 ms during the first 100 ms and 25 ms after that.
            rs232.sleep(System.currentTimeMillis() - 
            	startTime < 100 ? 5 : 25);
            // The status panel is tickled on each poll while the wait goes on.
            if (pan_status != null) pan_status.tickle();
        }
        // An empty queue means nothing arrived before the timeout. If partial data arrived without
        // a terminator, the checks below handle it and it ends as an undefined response.
        if (rs232.rcvQueueSize() == 0)
            throw new SerialControlException(-20,
                errorMessage(
                SerialControlException.mesgNoResponse, cmd));
        // Only the first queued element is read, and the rest are then discarded.
        rcs = rs232.rcvQueueElementAt(0); // assume only one response
        logRcv(rcs);
        rs232.rcvQueueRemoveAllElements();
        String rc = new String(rcs);

        // Upper-casing lets ">Ok" match too. With "\r>OK\r" all 5 closing characters are cut, so
        // "abc\r>OK\r" returns "abc". Otherwise the 4 characters of ">OK\r" are cut.
        if (rc.toUpperCase().endsWith("\r>OK\r")) return rc.substring(0,rc.length()-5);
        if (rc.toUpperCase().endsWith(">OK\r")) return rc.substring(0,rc.length()-4);
        // >131 is reported as a range error. The camera's reply text is not included, only the
        // command.
        if (rc.endsWith(">131\r")) throw new SerialControlException(-5,
                        errorMessage(
                        SerialControlException.mesgNackRange, cmd));
        // >128 and >130 are both reported as a bad command.
        if (rc.endsWith(">128\r") || rc.endsWith(">130\r")) throw new SerialControlException(-9,
                        errorMessage(
                        SerialControlException.mesgNackBadCmnd, cmd));
        // Every other ending is reported as undefined, with both the command and the raw reply,
        // including >129 and >132..>134.
        throw new SerialControlException(-14,
                        errorMessage(
                        SerialControlException.mesgUndefResponse, cmd, rc));
    }
}
