/*
 * Builds the settings panel for a serial-controlled camera and turns its settings into text
 * commands on the serial link, for two variants picked by whether the camera name contains "4100"
 * or "6740". The constructor binds each widget to a field of the shared state object and lays the
 * widgets out on cards. After an edit, muiAction calls getMuiInput to copy widget values into the
 * state, and setStateConstraints then derives the gang values and the direct-shutter limits.
 * camUploadState sends commands only for groups whose fields differ from the previous state.
 * camDownloadState parses the "RPST" reply back into the state, and setMuiInput pushes it to the
 * widgets. Every exchange is framed as ':' + command + CR by send1 and query.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Adds variant-specific protocol handling and widgets to CameraControlRS232; the is4100 and is6740
 * flags choose the tables, scan modes and line frequencies used by every later method.
 */
class PulnixTM4100Control extends CameraControlRS232 {
    /**
     * Tab cards holding the panels; showAndTell and setMuiDisable compare its current card name
     * with "Port" to decide whether the exposure box is shown.
     */
    MuiCard card;
    
    MuiTextInput txt_model;  
    MuiTextInput txt_firmware;
    
    /**
     * Per-channel gain widgets, range 0x42..0x1e8 (66..488), sent to the camera as three hex
     * digits.
     */
    MuiNumInput ni_gain0;
    MuiNumInput ni_gain1;
    /**
     * Gang widget; setStateConstraints and camDownloadState keep it in step with the two channel
     * values through IntX.setGangValuesAsMin.
     */
    MuiNumInput ni_gaingang;
    MuiNumInput ni_offs0;
    MuiNumInput ni_offs1;
    MuiNumInput ni_offsgang;
    /**
     * Auto-balance toggles; setMuiDisable always makes them inactive, so their values only come
     * from state or downloads.
     */
    MuiOnInput on_autogain;
    MuiOnInput on_autooffs;
    MuiListInput lst_testpattern;
    MuiListInput lst_scanMode;
    MuiListInput lst_binning;
    MuiListInput lst_bitdepth;
    MuiListInput lst_dataOutputOrder;
    MuiListInput lst_MShutter;
    MuiListInput lst_AShutter;
    MuiListInput lst_shutterMode;
    MuiListInput lst_lut;
    
    /**
     * Direct shutter value, stored as a double; camUploadState multiplies it by infoLineFreq to
     * get the line count it sends.
     */
    MuiNumInput ni_DShutter;

    /**
     * Switches among the manual, async and direct shutter panels using the keys "M", "A" and "D";
     * pulse-width mode 'P' has no panel.
     */
    MuiFlip flp_exp;
    /**
     * Shows an empty panel (false) or the Exposure box wrapping flp_exp (true).
     */
    MuiFlip flp_panexp;
    
    MuiNumInput ni_lutKneeLeftX;
    MuiNumInput ni_lutKneeLeftY;
    MuiNumInput ni_lutKneeRightX;
    MuiNumInput ni_lutKneeRightY;

    /**
     * Set once in the constructor from the camera name; if the name contains neither substring,
     * both stay false.
     */
    boolean is4100 = false;
    boolean is6740 = false;
    
    /**
     * Fixes the serial settings, picks the variant, creates and lays out all widgets, then opens
     * the port unless the flag suppresses it.
     */
    public PulnixTM4100Control(MuiInputee inputee, PulnixTM4100State state, SerialControlParms sparm, String picDir,
        String camName, SerialControl serialControl, String com, int flag
    ) {
        super(inputee, state, picDir, sparm, 14527, "", serialControl);
        // These serial settings replace whatever the caller put in sparm, and are then pushed into
        // the port-parameter widget.
        sparm.baud   = 9600;
        sparm.bits   = 8;
        sparm.parity = 'n';
        sparm.stopbits = 10;
        sparm.flow   = 0;
        pck_rs232parm.setParms(sparm);

        // The 4100 variant also forces 1 × 1 binning, coded (x << 8) | y = 0x101, and 10-bit
        // depth, because its panel offers neither choice.
        if(camName.indexOf("4100") >= 0){
            is4100 = true;
            state.MAXWIDTH = 2048;
            state.MAXHEIGHT = 2048;
            state.binning = 0x101;
            state.bitdepth = 10;
        }
        // The 6740 variant keeps whatever binning and bit depth the state already holds.
        if(camName.indexOf("6740") >= 0){
            is6740 = true;
            state.MAXWIDTH = 640;
            state.MAXHEIGHT = 480;
        }
        
        // Every label and tip below is passed through this phrase object, which is built for this
        // class.
        MoiFrases mf = new MoiFrases(getClass());

        String mesgID = "Identification, as reported by the camera.";
        String mesgSZS = "Status, as reported by the camera.";
        String mesgMAN = "See the Pulnix camera's manual for more information.";
        String mesgMOD = "Adjustment of the camera's operating mode.";
        
        //gain, offs, exp, misc, etc
        txt_model  = new MuiTextInput(this, mf, "Model", 
            new RefStringVar(state.model),
            MuiStyle.intWidth, false, 3);

        
        txt_firmware = new MuiTextInput(this, mf, "Firmware", 
            new RefStringVar(state.firmware),
            MuiStyle.intWidth, false, 3);
        
        txt_model.setTip(mf, mesgID + "  " + mesgMAN);
        txt_firmware.setTip(mf, mesgID + "  " + mesgMAN);
        
        ni_gain0   = new MuiNumInput(this, mf, "Gain Chan. A",  null, 
            new RefIntVar(state.gain[0]), new MoiConstraintLong(0x42, 0x1e8),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -732889088);
        ni_gain1   = new MuiNumInput(this, mf, "Gain Chan. B",  null, 
            new RefIntVar(state.gain[1]), new MoiConstraintLong(0x42, 0x1e8),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -732889088);
        ni_gaingang   = new MuiNumInput(this, mf, "Gain Gang",  null, 
            new RefIntVar(state.gaingang), new MoiConstraintLong(0x42, 0x1e8),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -732889088);
        ni_gain0.setTip(mf, mesgMOD + "  " + mesgMAN);
        ni_gain1.setTip(mf, mesgMOD + "  " + mesgMAN);
        ni_gaingang.setTip(mf, mesgMOD + "  " + mesgMAN);

        // Offsets span -256..255, a 9-bit signed range; upload masks with & 511 (for example -1
        // becomes 0x1FF) and download reads the 9-bit field back.
        ni_offs0   = new MuiNumInput(this, mf, "Offset Chan. A",  null, 
            new RefIntVar(state.offs[0]), new MoiConstraintLong(-256, 255),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -732889088);
        ni_offs1   = new MuiNumInput(this, mf, "Offset Chan. B",  null, 
            new RefIntVar(state.offs[1]), new MoiConstraintLong(-256, 255),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -732889088);
        ni_offsgang   = new MuiNumInput(this, mf, "Offset Gang",  null, 
            new RefIntVar(state.offs[1]), new MoiConstraintLong(-256, 255),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -732889088);
            
            
        
        ni_offs0.setTip(mf, mesgMOD + "  " + mesgMAN);
        ni_offs1.setTip(mf, mesgMOD + "  " + mesgMAN);
        ni_offsgang.setTip(mf, mesgMOD + "  " + mesgMAN);


        // The -1 and 1 arguments are the toggle's two values; camUploadState treats any non-zero
        // value as enabled.
        on_autogain = new MuiOnInput(this, new RefIntVar(state.autoGainBalance), -1, 1, mf, "Auto Gain Balance", true, true, 48);
        on_autogain.setTip(mf, mesgMOD + "  " + mesgMAN);
        on_autooffs = new MuiOnInput(this, new RefIntVar(state.autoBlackBalance), -1, 1, mf, "Auto Black Balance", true, true, 48);
        on_autooffs.setTip(mf, mesgMOD + "  " + mesgMAN);

        lst_testpattern = new MuiListInput(this, new RefIntVar(state.testPattern), mf,
           "Test Pattern", MuiStyle.intWidth, true, 0);
        lst_testpattern.addItem(mf, "Disabled",   0);
        lst_testpattern.addItem(mf, "Enabled",   1);
        lst_testpattern.fixVar();
        lst_testpattern.setTip(mf, mesgMOD + "  " + mesgMAN);

        lst_dataOutputOrder = new MuiListInput(this, new RefIntVar(state.dataOutputOrder), mf,
           "Data Output Order", MuiStyle.intWidth, true, 0);
        // Item values are the character codes themselves, so camUploadState can send them straight
        // as "VDOA", "VDOB" or "VDOC".
        lst_dataOutputOrder.addItem(mf, "A",   'A');
        lst_dataOutputOrder.addItem(mf, "B",   'B');
        lst_dataOutputOrder.addItem(mf, "C",   'C');
        lst_dataOutputOrder.fixVar();
        lst_dataOutputOrder.setTip(mf, mesgMOD + "  " + mesgMAN);

        lst_scanMode= new MuiListInput(this, new RefIntVar(state.scanMode), mf,
           "Scan Mode", MuiStyle.intWidth, true, 0);
        // The 4100 scan-mode values are line counts (2048, 1000, 500, 250), while the 6740 values
        // are width × height products such as 640*480 = 307200. The same numbers are case labels
        // in setStateConstraints, camUploadState, camDownloadState, infoFrameRate and
        // infoLineFreq, so all of them must change together.
        if(is4100) {
		lst_scanMode.addItem(mf, "2048\u00d72048", 2048);
		lst_scanMode.addItem(mf, "2048\u00d71000", 1000);
		lst_scanMode.addItem(mf, "2048\u00d7500", 500);
		lst_scanMode.addItem(mf, "2048\u00d7250", 250);
	}
        if(is6740) {
		lst_scanMode.addItem(mf, "640\u00d7480", 640*480);
		lst_scanMode.addItem(mf, "640\u00d7160", 640*160);
		lst_scanMode.addItem(mf, "224\u00d7480", 224*480);
		lst_scanMode.addItem(mf, "224\u00d7160", 224*160);
	}
        lst_scanMode.fixVar();
        lst_scanMode.setTip(mf, mesgMOD + "  " + mesgMAN);


        lst_MShutter= new MuiListInput(this, new RefIntVar(state.MShutter), mf,
           "Shutter Speed", "Manual Shutter Speed", MuiStyle.intWidth, true, 0);
        // Items come from the variant's manual shutter table. Code 0 becomes "None", and each
        // other entry N becomes "1/N" with value N. The state therefore holds the shutter value,
        // not the camera code, and MShutterToCode converts it back on upload.
        for (int i = 0; i<MShutter().length; ++i){
        	if(codeToMShutter(i) == 0)
        		lst_MShutter.addItem(mf, "None",   0);
        	else  
        		lst_MShutter.addItem(mf, "1/"+IntX.toStringWithCommas( codeToMShutter(i)), codeToMShutter(i));
        }
        lst_MShutter.fixVar();
        lst_MShutter.setTip(mf, mesgMOD + "  " + mesgMAN);
        
        
        // Built the same way from the async table, whose non-zero entries run from fastest to
        // slowest.
        lst_AShutter= new MuiListInput(this, new RefIntVar(state.AShutter), mf,
           "Shutter Speed", "Async Shutter Speed", MuiStyle.intWidth, true, 0);
        for (int i = 0; i<AShutter().length; ++i){
        	if(codeToAShutter(i) == 0)
        		lst_AShutter.addItem(mf, "None",   0);
        	else  
        		lst_AShutter.addItem(mf, "1/" + IntX.toStringWithCommas( codeToAShutter(i)), codeToAShutter(i));
        }
        lst_AShutter.fixVar();
        lst_AShutter.setTip(mf, mesgMOD + "  " + mesgMAN);
        
        
        // Mode characters 'D', 'M', 'A' and 'P' decide which shutter widget setMuiDisable enables,
        // which panel setMuiConstraints flips to, and which command camUploadState sends.
        lst_shutterMode= new MuiListInput(this, new RefIntVar(state.shutterMode), mf,
           "Shutter Mode", MuiStyle.intWidth, true, 0);
        lst_shutterMode.addItem(mf, "Direct Shutter",   'D');
        lst_shutterMode.addItem(mf, "Manual Shutter",   'M');
        lst_shutterMode.addItem(mf, "Async Shutter",    'A');
        lst_shutterMode.addItem(mf, "Async Pulse Width",'P');
        lst_shutterMode.fixVar();
        lst_shutterMode.setTip(mf, mesgMOD + "  " + mesgMAN);
        
        ni_DShutter = new MuiNumInput(this, mf, "Direct Shutter", null, 
           new RefDblVar(state.DShutter), 
           new MoiConstraintDblTime(
               1.0/infoLineFreq(state), ((double)state.MAXHEIGHT)/infoLineFreq(state), 'i', state.MAXHEIGHT),
           new MoiStrDblTime(102, 3, MuiStyle.intWidth,7,2,2),
           new MoiIncDecDbl(1.0),
           MuiStyle.intWidth, -732889088);
        ni_DShutter.setTip(mf, mesgMOD + "  " + mesgMAN);
        
        // The knee-point widgets below are only enabled while this list is at LUT_KNEE. Each point
        // is 0..0xff, sent as two hex digits.
        lst_lut = new MuiListInput(this, new RefIntVar(state.lut), mf,
           "LUT Mode", MuiStyle.intWidth, true, 0);
        lst_lut.addItem(mf, "Linear", LUT_LINEAR);
        lst_lut.addItem(mf, "Gamma",  LUT_GAMMA);
        lst_lut.addItem(mf, "Knee",   LUT_KNEE);
        lst_lut.fixVar();
        ni_lutKneeLeftX = new MuiNumInput(this, mf, "Left Knee, X",  null, 
            new RefIntVar(state.lutKneeLeftX), new MoiConstraintLong(00, 0xff),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -1069481984);
        ni_lutKneeLeftY = new MuiNumInput(this, mf, "Left Knee, Y",  null, 
            new RefIntVar(state.lutKneeLeftY), new MoiConstraintLong(00, 0xff),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -1069481984);
        ni_lutKneeRightX = new MuiNumInput(this, mf, "Right Knee, X",  null, 
            new RefIntVar(state.lutKneeRightX), new MoiConstraintLong(00, 0xff),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -1069481984);
        ni_lutKneeRightY = new MuiNumInput(this, mf, "Right Knee, Y",  null, 
            new RefIntVar(state.lutKneeRightY), new MoiConstraintLong(00, 0xff),
            new MoiStrLong(10), new MoiIncDecLong(1), 
            MuiStyle.intWidth, -1069481984);
        ni_lutKneeLeftX.setTip(mf, mesgMOD + "  " + mesgMAN);
        ni_lutKneeLeftY.setTip(mf, mesgMOD + "  " + mesgMAN);
        ni_lutKneeRightX.setTip(mf, mesgMOD + "  " + mesgMAN);
        ni_lutKneeRightY.setTip(mf, mesgMOD + "  " + mesgMAN);

        // Factory defaults go through camPreset, which always sends "LDPG0".
        btn_camPresets[0]    = new CameraControlPanel.CamPresetsButton ( 0, this, mf, "Recall Factory Defaults", MuiStyle.intWidth, 32832);
        btn_camPresets[0].setTip(mf, mesgMOD + "  " + mesgMAN);
	// Button indexes 0..3 reach camEeprom as the page, and it sends page + 1, so the camera sees
	// pages 1..4.
	btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton( 0, this, mf, "Load Page 1", 0, 64);
	btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton( 1, this, mf, "Load Page 2", 0, 64);
	btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton( 2, this, mf, "Load Page 3", 0, 64);
	btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton( 3, this, mf, "Load Page 4", 0, 64);
	btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton( 0, this, mf, "Save Page 1", 0, 64);
	btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton( 1, this, mf, "Save Page 2", 0, 64);
	btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton( 2, this, mf, "Save Page 3", 0, 64);
	btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton( 3, this, mf, "Save Page 4", 0, 64);
        btn_loadEeprom[0].setTip(mf, mesgMOD + "  " + mesgMAN);
        btn_loadEeprom[1].setTip(mf, mesgMOD + "  " + mesgMAN);
        btn_loadEeprom[2].setTip(mf, mesgMOD + "  " + mesgMAN);
        btn_loadEeprom[3].setTip(mf, mesgMOD + "  " + mesgMAN);
        btn_saveEeprom[0].setTip(mf, mesgMOD + "  " + mesgMAN);
        btn_saveEeprom[1].setTip(mf, mesgMOD + "  " + mesgMAN);
        btn_saveEeprom[2].setTip(mf, mesgMOD + "  " + mesgMAN);
        btn_saveEeprom[3].setTip(mf, mesgMOD + "  " + mesgMAN);
	(on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, mf,
	    "Unlock Saves", true, true, 48)).setTip(mf,
	    "A write-protect for the Save Page buttons, preventing unintentional modification of previously saved settings.");
        
        // Binning is coded as (x << 8) | y, so "2 × 4" is 0x204 = 516. infoLineFreq reads the high
        // byte, while infoFrameRate and the shutter limit read the low byte. camUploadState
        // numbers these nine items 0..8 in this same order.
        lst_binning= new MuiListInput(this, new RefIntVar(state.binning), mf,
           "Binning", MuiStyle.intWidth, true, 0);
        lst_binning.addItem(mf, "1 \u00d7 1",   (1<<8)|1);
        lst_binning.addItem(mf, "1 \u00d7 2",   (1<<8)|2);
        lst_binning.addItem(mf, "1 \u00d7 4",   (1<<8)|4);
        lst_binning.addItem(mf, "2 \u00d7 1",   (2<<8)|1);
        lst_binning.addItem(mf, "2 \u00d7 2",   (2<<8)|2);
        lst_binning.addItem(mf, "2 \u00d7 4",   (2<<8)|4);
        lst_binning.addItem(mf, "4 \u00d7 1",   (4<<8)|1);
        lst_binning.addItem(mf, "4 \u00d7 2",   (4<<8)|2);
        lst_binning.addItem(mf, "4 \u00d7 4",   (4<<8)|4);
        lst_binning.fixVar();
        lst_binning.setTip(mf, mesgMOD + "  " + mesgMAN);
        
        // Only 8 or 10 bits are offered; for the 6740 upload sends DDP=0 for 8 and DDP=1
        // otherwise.
        lst_bitdepth= new MuiListInput(this, new RefIntVar(state.bitdepth), mf,
           "Bit Depth", MuiStyle.intWidth, true, 0);
        lst_bitdepth.addItem(mf, 8+" bits",   8);
        lst_bitdepth.addItem(mf, 10+" bits",   10);
        lst_bitdepth.fixVar();
        lst_bitdepth.setTip(mf, mesgMOD + "  " + mesgMAN);

        // Order matters here: the widgets' starting values are copied into state first, and only
        // then can the null-caller setStateConstraints run every branch to derive gang values and
        // shutter limits from them.
        getMuiInput(state, null);
        setStateConstraints(null, state);
        
        //LAYOUT
	MuiPanel panPort = new MuiPanel(new GridBagLayout());
	// The Port card holds the serial parameters plus inherited controls for control mode, timeout,
	// logging and command export.
	AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, ni_timeout);
	AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panPort, 0, -1, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
	
	MuiPanel panGain = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panGain, 0, -1, 2,1, GridBagConstraints.EAST, on_autogain);
        AwtX.gridBagAdd(panGain, 0, -1, 2,1, GridBagConstraints.EAST, ni_gain0);
        AwtX.gridBagAdd(panGain, 0, -1, 2,1, GridBagConstraints.EAST, ni_gain1);
        AwtX.gridBagAdd(panGain, 0, -1, 2,1, GridBagConstraints.EAST, ni_gaingang);
	// The gang's scroll control goes on its own row and is the only item in this card that
	// stretches horizontally.
	AwtX.gridBagAdd(panGain, 0, -1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0,0,0,0));
	
	MuiPanel panOffs = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panOffs, 0, -1, 2,1, GridBagConstraints.EAST, on_autooffs);
        AwtX.gridBagAdd(panOffs, 0, -1, 2,1, GridBagConstraints.EAST, ni_offs0);
        AwtX.gridBagAdd(panOffs, 0, -1, 2,1, GridBagConstraints.EAST, ni_offs1);
        AwtX.gridBagAdd(panOffs, 0, -1, 2,1, GridBagConstraints.EAST, ni_offsgang);
	AwtX.gridBagAdd(panOffs, 0, -1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offsgang.getScrollPot(), new Insets(0,0,0,0));
	
	MuiPanel panMShutter = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panMShutter, 0, -1, 1,1, GridBagConstraints.EAST, lst_MShutter);

	MuiPanel panAShutter = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panAShutter, 0, -1, 1,1, GridBagConstraints.EAST, lst_AShutter);

	MuiPanel panDShutter = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panDShutter, 0, -1, 1,1, GridBagConstraints.EAST, ni_DShutter);
	AwtX.gridBagAdd(panDShutter, 0, -1, 2,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_DShutter.getScrollPot(), new Insets(0,0,0,0));
	// These keys must match the strings setMuiConstraints builds from shutterMode.
	flp_exp = new MuiFlip();
	flp_exp.addFlip("M", panMShutter);
	flp_exp.addFlip("A", panAShutter);
	flp_exp.addFlip("D", panDShutter);

	MuiPanel panInfo = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panInfo, 0, -1, 2,1, GridBagConstraints.EAST, txt_model);
	AwtX.gridBagAdd(panInfo, 0, -1, 2,1, GridBagConstraints.EAST, txt_firmware);
	
	MuiPanel panMode = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panMode, 0, -1, 2,1, GridBagConstraints.EAST, lst_shutterMode);
	AwtX.gridBagAdd(panMode, 0, -1, 2,1, GridBagConstraints.EAST, lst_scanMode);
	AwtX.gridBagAdd(panMode, 0, -1, 2,1, GridBagConstraints.EAST, lst_dataOutputOrder);
	// Binning and bit depth are shown only for the 6740; the 4100 still creates the widgets, but
	// camUploadState never sends their commands for it.
	if(is6740){ 
		AwtX.gridBagAdd(panMode, 0, -1, 2,1, GridBagConstraints.EAST, lst_binning);
		AwtX.gridBagAdd(panMode, 0, -1, 2,1, GridBagConstraints.EAST, lst_bitdepth);
	}
	
	MuiPanel panMisc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panMisc, 0, -1, 2,1, GridBagConstraints.EAST, lst_testpattern);
	AwtX.gridBagAdd(panMisc, 0, -1, 2,1, GridBagConstraints.EAST, lst_lut);
	AwtX.gridBagAdd(panMisc, 0, -1, 1,1, GridBagConstraints.EAST, ni_lutKneeLeftX);
	AwtX.gridBagAdd(panMisc, 0, -1, 1,1, GridBagConstraints.EAST, ni_lutKneeLeftY);
	AwtX.gridBagAdd(panMisc, 0, -1, 1,1, GridBagConstraints.EAST, ni_lutKneeRightX);
	AwtX.gridBagAdd(panMisc, 0, -1, 1,1, GridBagConstraints.EAST, ni_lutKneeRightY);

	MuiPanel panEeprom = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panEeprom, 0, -1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0]);
	AwtX.gridBagAdd(panEeprom, 2, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panEeprom, 2, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
	AwtX.gridBagAdd(panEeprom, 2, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
	AwtX.gridBagAdd(panEeprom, 2, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
	AwtX.gridBagAdd(panEeprom, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panEeprom, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
	AwtX.gridBagAdd(panEeprom, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
	AwtX.gridBagAdd(panEeprom, 0, -1, 2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
	AwtX.gridBagAdd(panEeprom, 0, -1, 4,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);


	// Each card name given here ("Port", "Gain" and so on) is what showAndTell and setMuiDisable
	// compare against getCurrentCardName.
	this.card = new MuiCard(this, 589824);
	this.card.addCard(mf, "Port", "CamPort", panPort, "Communication");
	this.card.addCard(mf, "Gain", "CamGain", panGain, "Gain");
	this.card.addCard(mf, "Offset", "CamOffs", panOffs, "Offset");
	this.card.addCard(mf, "Mode", "CamMode", panMode, "Mode");
	this.card.addCard(mf, "Misc","CamMisc",  panMisc, "Miscellaneous");
	this.card.addCard(mf, "EEPROM", "CamEEPROM", panEeprom, "EEPROM");
	this.card.addCard(mf, "Info", "CamInfo", panInfo, "Information");

        flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true,  new MuiBox1(mf, "Exposure", flp_exp, 3407872, 0.5));
	
	swingSetLayout(new BorderLayout());
	swingAdd("North",  this.card);
	swingAdd("Center", this.flp_panexp);
        // The status bar is added only when com does not contain "SubActivity".
        if(com.indexOf("SubActivity") < 0)
            swingAdd("South", new MuiBox1(this.pan_status, 3407872));
        // Callers set the NOSHOWANDTELL bit in flag to build the panel without opening the port.
        if((flag & NOSHOWANDTELL) == 0)
            showAndTell();
    }

    /**
     * Refreshes enablement and opens the port. If the link is usable and the Port card is still
     * showing, it moves to the Gain card and shows the exposure box. An IllegalArgumentException
     * from the card calls is swallowed.
     */
    public void showAndTell(){
        setMuiDisable(state);
        rs232open(true);	
        try{
            if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")){
                this.card.setCard("Gain");
		if(flp_panexp != null) this.flp_panexp.setFlip(true);
            }
        }catch(IllegalArgumentException e){}
    }
    
    /**
     * Snapshots the exposure box and then each card, starting at index 1 and stopping when
     * getCardComponent throws IllegalArgumentException. Card index 0 is never snapped, and the
     * unlock toggle is always left out.
     */
    protected void harvestCameraSettings(RefString rs, Object params[]) {
	Component[] omit = new Component[] {on_saveEepromEnable};
	snapSettings(rs, params, flp_panexp, omit);
	try {
	    for (int i = 1; true; i++)
		snapSettings(rs, params, card.getCardComponent(i), omit);
	} catch (IllegalArgumentException e) {}
    }
    
    
    /**
     * Recomputes which widgets are active from the link status and the current state.
     */
    protected void setMuiDisable(CameraState st) {
        PulnixTM4100State state = (PulnixTM4100State)st;
        boolean open = isChannelOpenOrOffline();
	isChannelOpen();
	
	// Widgets do not exist until the constructor has built them, so this guard skips widget
	// updates before then.
	if (ni_gain0 != null) {
	    // The model and firmware fields are never editable; only their second argument changes
	    // with the link status.
	    txt_model.setActive(false, open? 3 : 0);
	    txt_firmware.setActive(false, open? 3 : 0);
	    ni_gain0.setActive(  open, 0);
	    ni_gain1.setActive(  open, 0);
	    ni_gaingang.setActive(  open, 0);
	    ni_offs0.setActive(   open, 0);
	    ni_offs1.setActive(   open, 0);
	    ni_offsgang.setActive(   open, 0);
	    lst_testpattern.setActive(open, 0);
	    lst_lut.setActive(open, 0);
	    lst_scanMode.setActive(open, 0);
	    lst_binning.setActive(open, 0);
	    lst_bitdepth.setActive(open, 0);
	    lst_dataOutputOrder.setActive(open, 0);
	    
	    // Only the widget that matches the shutter mode is enabled, and 'P' enables none of the
	    // three.
	    lst_AShutter.setActive(open && state.shutterMode == 'A', 0);
	    lst_MShutter.setActive(open && state.shutterMode == 'M', 0);    
	    lst_shutterMode.setActive(open, 0);    
	    ni_DShutter.setActive(open && state.shutterMode == 'D', 0);   
	    // Knee points are editable only when the LUT is set to knee.
	    ni_lutKneeLeftX.setActive(open && state.lut == LUT_KNEE, 0);
	    ni_lutKneeLeftY.setActive(open && state.lut == LUT_KNEE, 0);
	    ni_lutKneeRightX.setActive(open && state.lut == LUT_KNEE, 0);
	    ni_lutKneeRightY.setActive(open && state.lut == LUT_KNEE, 0);
	    on_autogain.setActive(false, 0);
	    on_autooffs.setActive(false, 0);
	}
	// The exposure box is shown on every card except Port.
	try{
            if(this.flp_panexp != null)
                this.flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        }catch(IllegalArgumentException e){}
	
	super.setMuiDisable(state);
    }


    /**
     * Copies every widget's value into the state, then lets the superclass add its own fields.
     */
    protected void getMuiInput(CameraState st, Object caller) {
        PulnixTM4100State state = (PulnixTM4100State)st;
	// Guarded like setMuiDisable, because this is called before the widgets exist.
	if (ni_gain0 != null) {
	    state.gain[0] =    ((RefInt)ni_gain0.getTheVar()).get();
	    state.gain[1] =    ((RefInt)ni_gain1.getTheVar()).get();
	    state.gaingang =    ((RefInt)ni_gaingang.getTheVar()).get();
	    state.offs[0] =    ((RefInt)ni_offs0.getTheVar()).get();
	    state.offs[1] =    ((RefInt)ni_offs1.getTheVar()).get();
	    state.offsgang =    ((RefInt)ni_offsgang.getTheVar()).get();
	    state.DShutter = ((RefDbl)ni_DShutter.getTheVar()).get();
	    
	    state.autoGainBalance = on_autogain.getTheVar().get();
	    state.autoBlackBalance = on_autooffs.getTheVar().get();
	    state.testPattern = lst_testpattern.getTheVar().get();
	    state.lut = lst_lut.getTheVar().get();
	    state.scanMode = lst_scanMode.getTheVar().get();
	    state.binning = lst_binning.getTheVar().get();
	    state.bitdepth = lst_bitdepth.getTheVar().get();
	    state.dataOutputOrder = lst_dataOutputOrder.getTheVar().get();

	    state.MShutter = lst_MShutter.getTheVar().get();
	    state.AShutter = lst_AShutter.getTheVar().get();
	    state.shutterMode = lst_shutterMode.getTheVar().get();

	    state.lutKneeLeftX = ((RefInt)ni_lutKneeLeftX.getTheVar()).get();
	    state.lutKneeLeftY = ((RefInt)ni_lutKneeLeftY.getTheVar()).get();
	    state.lutKneeRightX = ((RefInt)ni_lutKneeRightX.getTheVar()).get();
	    state.lutKneeRightY = ((RefInt)ni_lutKneeRightY.getTheVar()).get();
	}

	super.getMuiInput(state, caller);
    }


    /**
     * The reverse of getMuiInput. It has no null guard, so it must only run after the constructor
     * has built every widget.
     */
    protected void setMuiInput(CameraState st) {
        PulnixTM4100State state = (PulnixTM4100State)st;
	
	txt_model.updateVar(state.model);
	txt_firmware.updateVar(state.firmware);

	ni_gain0.updateVar(state.gain[0]);
	ni_gain1.updateVar(state.gain[1]);
	ni_gaingang.updateVar(state.gaingang);
	ni_offs0.updateVar(state.offs[0]);
	ni_offs1.updateVar(state.offs[1]);
	ni_offsgang.updateVar(state.offsgang);

	on_autogain.updateVar(state.autoGainBalance);
	on_autooffs.updateVar(state.autoBlackBalance);
	lst_testpattern.updateVar(state.testPattern);
	lst_lut.updateVar(state.lut);
	lst_scanMode.updateVar(state.scanMode);
	lst_binning.updateVar(state.binning);
	lst_bitdepth.updateVar(state.bitdepth);
	lst_dataOutputOrder.updateVar(state.dataOutputOrder);

	lst_AShutter.updateVar(state.AShutter);  
	lst_MShutter.updateVar(state.MShutter);  
	lst_shutterMode.updateVar(state.shutterMode);  
	ni_DShutter.updateVar(state.DShutter);  

	ni_lutKneeLeftX.updateVar(state.lutKneeLeftX);
	ni_lutKneeLeftY.updateVar(state.lutKneeLeftY);
	ni_lutKneeRightX.updateVar(state.lutKneeRightX);
	ni_lutKneeRightY.updateVar(state.lutKneeRightY);
	
	super.setMuiInput(state);
    }

    /**
     * The page argument is ignored; the same recall command is sent every time.
     */
    protected void camPreset(OutputStream file, CameraState st, int page) throws SerialControlException {
        send(file, "LDPG0");
    }

    /**
     * 'l' sends a load and 's' a write for camera page page + 1, so page 2 gives "LDPG3". Any
     * other cmd sends nothing here, and the method always returns 0.
     */
    protected int camEeprom(OutputStream file, CameraState st, int cmd, int page) throws SerialControlException {
	if (cmd == 'l')
	    send(file, "LDPG"+Integer.toString(page+1));
	if (cmd == 's')
	    send(file, "WRPG"+Integer.toString(page+1));
	// Passes this.state rather than st to the superclass.
	super.camEeprom(file, this.state, cmd, page);
	return 0;
    }

    /**
     * Maps the shutter mode to a flip key. In mode 'P' exp stays null, so the panel shown before
     * is kept.
     */
    protected void setMuiConstraints(Object caller, CameraState st) {
        PulnixTM4100State state = (PulnixTM4100State)st;
	if (flp_exp != null) {
	    String exp = null;
		if (state.shutterMode == 'M') exp = "M";
		if (state.shutterMode == 'A') exp = "A";
		if (state.shutterMode == 'D') exp = "D";
            if (exp != null) flp_exp.setFlip(exp);
	}
	super.setMuiConstraints(caller, state);
    }

    /**
     * Derives dependent values in the state after an edit; caller is the widget that changed, or
     * null to recompute everything.
     */
    protected void setStateConstraints(Object caller, CameraState st) {
        PulnixTM4100State state = (PulnixTM4100State)st;
	// The last argument to setGangValuesAsMin is true only when the gang widget itself changed,
	// and false when a channel changed or on a full recompute.
	if (caller == ni_gaingang && caller != null)
	    state.gaingang = IntX.setGangValuesAsMin(state.gaingang, state.gain, 0x42, 0x1e8, true);
	if (caller == ni_gain0 || caller == ni_gain1 || caller == null)
	    state.gaingang = IntX.setGangValuesAsMin(state.gaingang, state.gain, 0x42, 0x1e8, false);
	if (caller == ni_offsgang && caller != null)
	    state.offsgang = IntX.setGangValuesAsMin(state.offsgang, state.offs, -256, 255, true);
	if (caller == ni_offs0 || caller == ni_offs1 || caller == null)
	    state.offsgang = IntX.setGangValuesAsMin(state.offsgang, state.offs, -256, 255, false);
	// Direct-shutter limits depend on line frequency and frame height, so they are only rebuilt
	// for a full recompute or when scan mode or binning changes.
	if (caller == null || caller == lst_scanMode || caller == lst_binning) {
		double shutmin = 0;
		double shutmax = 0;
		if(is4100) {
			shutmin = 0;
			//max frame size is a full frame
			shutmax = 2079;
			
			// For the 4100, 0 and 2079 lines are converted to time, so the maximum is 2079 / 30.78
			// ≈ 67.54.
			shutmin = shutmin/infoLineFreq(state);
			shutmax = shutmax/infoLineFreq(state);								
		}
		
		// For the 6740 the maximum is the frame's row count for the scan mode, divided by the line
		// frequency and by the y-binning factor. For 640×480 with binning 0x202: x = 2 gives 100,
		// 480 / 100 = 4.8, and 4.8 / 2 = 2.4. The minimum stays 0.
		if(is6740) {
			
			switch(state.scanMode) { 
			case (640*480):
				//max frame size is a full frame
				shutmax = 480;
				break;
			case (640*160):
				//max frame size is a full frame
				shutmax = 160;
				break;
			case (224*480):
				//max frame size is a full frame
				shutmax = 480;
				break;
			case (224*160):
				//max frame size is a full frame
				shutmax = 160;
				break;	
			}
			shutmax = shutmax/infoLineFreq(state);
			shutmax = shutmax/((double)(state.binning&0xFF));							
		}
		
		ni_DShutter.setConstraints( 
			new MoiConstraintDblTime(
			shutmin,
			shutmax,
			'i', state.MAXHEIGHT
			)
		);
		
		// Clamps the current value into the new limits so a later upload never sends a line count
		// outside them.
		state.DShutter = Math.max(shutmin, Math.min(shutmax,state.DShutter));
	}
	super.setStateConstraints(caller, state);
    }

    /**
     * Clears the model and firmware first, so if either query throws they are left empty rather
     * than holding the previous camera's values.
     */
    protected void camDownloadID(CameraState st) throws SerialControlException {
        PulnixTM4100State state = (PulnixTM4100State)st;
        state.model = "";
        state.firmware= "";
        try {
            state.model      = query("CAM?");
	    state.firmware   = query("VER?");
	} catch (SerialControlException e) {
            throw e;
	}
	super.camDownloadID(state);
    }

    /**
     * Sends ten bare CR bytes, logging each one, then pauses 100 before the superclass reset.
     */
    protected void camReset(boolean hard) throws SerialControlException {
	int count = 10;
	while (count-- != 0){
		rs232.xmt(StringX.getLowBytes("\r"));
		logXmt("\r");
	}
	
	rs232.sleep(100);
	super.camReset(hard);	
    }


    /**
     * Uses the timeout from the state.
     */
    protected void send(OutputStream f, String s) throws SerialControlException {
    	send(f, s, state.timeout);
    }
    
    /**
     * Retries a failed send only on the live port (f == null) while state.retries lasts, so
     * retries = 2 allows three attempts. After that, error codes of -15 and below (bad reply, no
     * reply, I/O error) are thrown, while higher codes such as -6 for an 'e' reply are posted to
     * the error log and the method returns normally.
     */
    protected void send(OutputStream f, String s, int timeout) throws SerialControlException {
	int retry = state.retries;
        while (true) try {
	    send1(f, s, timeout);
            return;
	} catch (SerialControlException e) {
	    if ((f == null) && (retry > 0)) {
		retry--;
	    } else if (e.code <= -15) {
		throw e;
	    } else {
		MuiSystem.theErrorLog.post(this, e);
		return;
	    }
	}
    }
    //all commands start with a ':' and end with a cr.
    //When writing to a stream the command is only buffered and no reply is read;
    //otherwise it is sent as a query and the reply is checked.
    protected void send1(OutputStream file, String s, int timeout) throws SerialControlException {
	if (file != null) {
	    try {
		file.write(StringX.getLowBytes(":"+s+"\r"));
		return;
	    } catch (IOException e) {
		throw new SerialControlException(-22,
		    errorMessage(SerialControlException.mesgIO, e.getMessage()));
	    }
	}
	// On the live port the reply's data is discarded; only the exceptions from query matter.
	query(s, timeout);
    }
    
    protected String query(String s) throws SerialControlException {
	return query(s, state.timeout);
    }
    
    //A reply is ':' followed by 'o' (success, with any data after it) or 'e' (error), ending in a cr.
    protected String query(String s, int timeout) throws SerialControlException {
	// Stale bytes are polled and discarded before sending, so an earlier late reply cannot be read
	// as this command's answer.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();  // flush
	rs232.xmt(StringX.getLowBytes(":"+s+"\r")); // need to write commands ended with this
	logXmt(":"+s+"\r");

	long t0 = System.currentTimeMillis();
        // Waits until a CR has arrived or the timeout runs out, polling every 10 for the first 100
        // and every 25 after that, and ticks the status panel each round.
        while (t0+timeout > System.currentTimeMillis()) {
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();
	    if (rs232.rcvHasByte((byte)'\r')) // should be as good an indicator as any
		break;
	    rs232.sleep((System.currentTimeMillis()-t0 < 100)? 10 : 25);
	    if (pan_status != null) pan_status.tickle();
	}
	// Merges anything received since the last poll before the first queued element is read as the
	// reply.
	rs232.rcvMergeElements();

	// Nothing received at all gives code -20.
	if (rs232.rcvQueueSize() == 0)
	    throw new SerialControlException(-20,
		errorMessage(SerialControlException.mesgNoResponse, s));
	byte[] b = rs232.rcvQueueElementAt(0);
	logRcv(b);
	rs232.rcvQueueRemoveElementAt(0);

	// A reply must be at least three bytes, starting with ':' and ending with CR; otherwise it
	// gives -15.
	if (b.length < 3 || b[0] != ':' || b[b.length-1] != '\r')
	    throw new SerialControlException(-15,
		errorMessage(SerialControlException.mesgBadResponse, s, b));

	// Returns the bytes between the status letter and the CR, so ":oABC\r" (six bytes) gives new
	// String(b, 2, 3) = "ABC".
	if (b[1] == 'o') return new String(b, 2, b.length-3);

	if (b[1] == 'e') throw new SerialControlException(-6,
	    errorMessage(SerialControlException.mesgNackError, s, b));

	throw new SerialControlException(-15,
	    errorMessage(SerialControlException.mesgBadResponse, s, b));
    }
    
    /**
     * Sends each group of commands when statePrev is null (a full upload) or when any field in
     * that group differs. With a non-null file the commands are only written out; otherwise each
     * is sent and its reply checked.
     */
    protected int camUploadState(OutputStream file, CameraState st, CameraState stPrev) throws SerialControlException {
        PulnixTM4100State state = (PulnixTM4100State)st;
	PulnixTM4100State statePrev = (PulnixTM4100State)stPrev;

	if ((statePrev==null)
	    || state.gain[0] != statePrev.gain[0]
	    || state.gain[1] != statePrev.gain[1]
	    || state.gaingang != statePrev.gaingang
	    || state.autoGainBalance != statePrev.autoGainBalance
	    ) {
		// A gang change also resends both channel values, since the camera only gets the
		// per-channel commands. Gains are three uppercase hex digits, so 0x1e8 is sent as
		// "MGA=1E8".
		send(file, "MGA="+IntX.toUpperCaseHex(state.gain[0], 3));
		send(file, "MGB="+IntX.toUpperCaseHex(state.gain[1], 3));	
		send(file, (state.autoGainBalance != 0) ? "EABL" : "DABL");
	}
	if ((statePrev==null)
	    || state.offs[0] != statePrev.offs[0]
	    || state.offs[1] != statePrev.offs[1]
	    || state.offsgang != statePrev.offsgang
	    || state.autoBlackBalance != statePrev.autoBlackBalance
	    ) {
		// The & 511 mask turns a negative offset into its 9-bit form: -256 becomes 0x100 and is
		// sent as "VRA=100".
		send(file, "VRA="+IntX.toUpperCaseHex(state.offs[0]&511,   3));
		send(file, "VRB="+IntX.toUpperCaseHex(state.offs[1]&511,   3));		
		send(file, (state.autoBlackBalance != 0) ? "EACL" : "DACL");
	}
	if ((statePrev==null)    
	    || state.testPattern != statePrev.testPattern
	    ) {
		send(file, "TPTN" + (state.testPattern!= 0 ? "1" : "0"));
	}
	if ((statePrev==null)    
	    || state.dataOutputOrder != statePrev.dataOutputOrder
	    ) {
		send(file, "VDO" + StringX.fromChar((char)state.dataOutputOrder));
	}
	// Scan modes map to SMDA..SMDD in list order; a scanMode value that matches no case sends
	// nothing.
	if ((statePrev==null)    
	    || state.scanMode != statePrev.scanMode
	    )
	{
		if(is4100) {
			switch(state.scanMode){
			case (2048):
				send(file, "SMDA");								
				break;
			case (1000):
				send(file, "SMDB");								
				break;
			case (500):
				send(file, "SMDC");								
				break;
			case (250):
				send(file, "SMDD");								
				break;
			}
		}
		
		if(is6740) {
			switch(state.scanMode){
			case (640*480):
				send(file, "SMDA");								
				break;
			case (640*160):
				send(file, "SMDB");								
				break;
			case (224*480):
				send(file, "SMDC");								
				break;
			case (224*160):
				send(file, "SMDD");								
				break;
			}
		}	
	}
	// Only the command for the active shutter mode is sent, even if the changed field belongs to
	// another mode.
	if ((statePrev == null)  || 
		state.shutterMode != statePrev.shutterMode ||
		state.MShutter != statePrev.MShutter ||
		state.DShutter != statePrev.DShutter ||
		state.AShutter != statePrev.AShutter) {
			// Codes are one hex digit: async codes are 0..8 and manual codes 0..9.
			if (state.shutterMode == 'A')	{
				send(file, "ASH="+IntX.toUpperCaseHex( AShutterToCode(state.AShutter), 1));	
			}
			if (state.shutterMode == 'M')	{
				send(file, "MSH="+IntX.toUpperCaseHex( MShutterToCode(state.MShutter), 1));	
			}
			// Code 9 on the async command selects pulse width; camDownloadState reads that same
			// code 9 back as mode 'P'.
			if (state.shutterMode == 'P')	{
				//This turns on pulse width mode
				send(file, "ASH="+9);	
			}
			// Converts time to lines: with the 4100, 10.0 × 30.78 = 307.8 rounds to 308 and is
			// sent as "DSH=134".
			if (state.shutterMode == 'D')	{
				send(file, "DSH="+IntX.toUpperCaseHex( IntX.round(state.DShutter * infoLineFreq(state)), 3));	
			}
	}
	
	if ((statePrev == null)  || 
		state.lut != statePrev.lut ||
		state.lutKneeLeftX != statePrev.lutKneeLeftX || 
		state.lutKneeLeftY != statePrev.lutKneeLeftY ||
		state.lutKneeRightX != statePrev.lutKneeRightX ||
		state.lutKneeRightY != statePrev.lutKneeRightY) {	
			switch (state.lut) {
			case (LUT_LINEAR): 
				send(file, "LINR");		
				break;
			case (LUT_GAMMA):
				send(file, "GM45");		
				break;
			// Sends the four knee points as two hex digits each, so 0x40, 0x80, 0xC0 and 0xF0 give
			// "KNEE=4080C0F0". This command waits at least 4000 for its reply.
			case (LUT_KNEE): {
				String payload;
			 	payload = "KNEE="+IntX.toUpperCaseHex( state.lutKneeLeftX, 2)+
			 	   IntX.toUpperCaseHex( state.lutKneeLeftY, 2)+
			 	   IntX.toUpperCaseHex( state.lutKneeRightX, 2)+
			 	   IntX.toUpperCaseHex( state.lutKneeRightY, 2);				
				send(file, payload, Math.max(state.timeout, 4000));
				}
				break;
			}	
	}
	
	if(is6740){
		if ((statePrev == null)  || 
			state.binning != statePrev.binning ) {
				int code = 0;
				// Code is the item's position in the binning list; an unlisted value falls through
				// to code 0.
				switch (state.binning) {
					case (0x101): code = 0; break;
					case (0x102): code = 1; break;
					case (0x104): code = 2; break;
					case (0x201): code = 3; break;
					case (0x202): code = 4; break;
					case (0x204): code = 5; break;
					case (0x401): code = 6; break;
					case (0x402): code = 7; break;
					case (0x404): code = 8; break;
				}
				send(file, "SMB="+Integer.toString(code));	
		}
		if ((statePrev == null)  || 
			state.bitdepth != statePrev.bitdepth) {
				send(file, "DDP="+Integer.toString((state.bitdepth == 8)?0:1));	
		}
	}

	// The return value comes from the superclass after the camera's own commands are sent.
	return super.camUploadState(file, state, statePrev);
    }


    /**
     * Sends a stored block of commands over the live port, one CR-separated piece at a time; a
     * last piece without a CR is sent as well. Send failures either throw or are logged by send,
     * and the method always returns true.
     */
    protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
	// The bytes are decoded with the platform default charset.
	String s = new String(data);
	//send each cr-separated command one at a time.
	while(s.length() > 0){
		int i1 = s.indexOf('\r');
		if(i1 < 0){
			send(null, s);
			s = "";
		}
		else {
			send(null, s.substring(0, i1));
			s = s.substring(i1+1, s.length());
		}
	}
	return true;
    }
    
    /**
     * Reads the whole camera status with one "RPST" query and decodes fixed-position hex fields
     * into the state.
     */
    protected void camDownloadState(CameraState st) throws SerialControlException {
        PulnixTM4100State state = (PulnixTM4100State)st;
	String r = query("RPST");
	// The reply must start with "RR" and be at least 50 characters long, which keeps every
	// substring below inside the string.
	if (!r.startsWith("RR") || r.length() < 50)
		throw new SerialControlException(-15,
			errorMessage(SerialControlException.mesgBadResponse, "RPST", r));
	//skip the "RR" prefix; the indices below are relative to the data after it.
	r = r.substring(2);
	try {
		// Fields are read at fixed hex offsets after the "RR" prefix: gain A at 0..4, offset A at
		// 4..8, gain B at 8..12 and offset B at 12..16. Then come the mode byte at 16, the shutter
		// byte at 18, the LUT byte at 20, the test-pattern byte at 22, the knees at 24..32 and
		// direct-shutter lines at 40..44.
		state.gain[0] = Integer.parseInt(r.substring(0, 4), 16);
		// Only the low 9 bits are kept and read as signed, the inverse of the & 511 in
		// camUploadState, so "01FF" gives -1.
		state.offs[0] = IntX.signExtend(Integer.parseInt(r.substring(4, 8), 16) & 511, 9);
		state.gain[1] = Integer.parseInt(r.substring(8, 12), 16);
		state.offs[1] = IntX.signExtend(Integer.parseInt(r.substring(12, 16), 16) & 511, 9);
		// Gang values are rederived here because the camera does not report them.
		state.gaingang = IntX.setGangValuesAsMin(state.gaingang, state.gain, 0x42, 0x1e8, false);
		state.offsgang = IntX.setGangValuesAsMin(state.offsgang, state.offs, -256, 255, false);
		
		// For the 4100 the low nibble is the scan mode. For the 6740, bits 0-1 are the scan mode,
		// bits 2-3 y binning, bits 4-5 x binning and bits 6-7 output order.
		int mode =  Integer.parseInt(r.substring(16, 18), 16);
		if(is4100) {
			switch((mode & 0x0f)) {
			case 0:
				state.scanMode=2048;								
				break;
			case 1:
				state.scanMode=1000;								
				break;
			case 2:
				state.scanMode=500;								
				break;
			case 3:
				state.scanMode=250;								
				break;
			}		
		}
		
		if(is6740) {
			// Field value 1 means ×2, 2 means ×4 and anything else ×1. Mode byte 0x58 gives x = 1
			// → 2, y = 2 → 4, scan 0 → 640×480 and order 1 → 'B', so binning becomes 0x204.
			int binx =  ((mode>>4) & 0x3);
			int biny =  ((mode>>2) & 0x3);
			state.binning = (((binx==1)?2:((binx==2)?4:1))<<8) | 
				((biny==2)?4:((biny==1)?2:1));
			switch((mode & 0x3)) {
			case 0:
				state.scanMode=640*480;								
				break;
			case 1:
				state.scanMode=640*160;								
				break;
			case 2:
				state.scanMode=224*480;								
				break;
			case 3:
				state.scanMode=224*160;								
				break;
			}
			// A value with no matching case leaves the field as it was; the same holds for the
			// other switches here.
			switch(((mode>>6) & 0x3)) {
			case 0:
				state.dataOutputOrder='A';								
				break;
			case 1:
				state.dataOutputOrder='B';								
				break;
			case 2:
				state.dataOutputOrder='C';								
				break;
			}		
		}
		
		// Bit 7 of this byte is the test-pattern flag.
		mode =  Integer.parseInt(r.substring(22, 24), 16);
		
		switch((mode & 0x80)) {
		case 0:
			state.testPattern = 0;
			break;
		case 0x80:
			state.testPattern = 1;
			break;
		}
		
		state.lutKneeLeftX =  Integer.parseInt(r.substring(24, 26), 16);
		state.lutKneeLeftY =  Integer.parseInt(r.substring(26, 28), 16);
		state.lutKneeRightX =  Integer.parseInt(r.substring(28, 30), 16);
		state.lutKneeRightY =  Integer.parseInt(r.substring(30, 32), 16);
		// The low three bits select the LUT: 0 linear, 1 gamma, 2 knee.
		mode =  Integer.parseInt(r.substring(20, 22), 16);
		switch((mode & 0x7)) {
			case 0:
				state.lut=LUT_LINEAR;								
				break;
			case 1:
				state.lut=LUT_GAMMA;								
				break;
			case 2:
				state.lut=LUT_KNEE;								
				break;
		}
		// Converts the camera's line count back to time, the inverse of the DSH conversion on
		// upload.
		state.DShutter =  (double)Integer.parseInt(r.substring(40, 44), 16)/infoLineFreq(state);	
	
		// Bits 5-7 of the shutter byte are the mode and the low nibble the code. Byte 0x23 means
		// async code 3, which is 4000 on the 4100 table.
		mode =  Integer.parseInt(r.substring(18, 20), 16);
		switch ((mode>>5)&0x7) {
			case 0: 
				state.shutterMode = 'M';
				state.MShutter = codeToMShutter( mode&0x0f );
				break;
			case 1: 
				if((mode&0x0f) == 9) {
					state.shutterMode = 'P';
				}
				else {
					state.shutterMode = 'A';
					state.AShutter = codeToAShutter( mode&0x0f );
				}
				break;
			case 2: 
				state.shutterMode = 'D';
				break;
		}
		// The 6740 bit depth comes from bit 4 of this same shutter byte: set means 10 bits, clear
		// means 8.
		if(is6740)	state.bitdepth = ((mode&0x10)!=0)?10:8;

	}
	catch (NumberFormatException e) {
		// Any hex field that fails to parse gives code -13, with the stripped reply in the
		// message.
		throw new SerialControlException(-13,
			errorMessage(SerialControlException.mesgUnknown, "RPST="+r));
	}
	super.camDownloadState(state);
    }


    /**
     * Does nothing if the states are equal; otherwise copies s into the live state and hands that
     * state to the superclass.
     */
    public void setState(PulnixTM4100State s) {
        if (this.state.equals(s))  return;
	s.copy(s, this.state);
        super.setCameraState(this.state);
    }


    public PulnixTM4100State getState() {
        return (PulnixTM4100State)state.clone();   
    }


    /**
     * A card change only recomputes enablement. An input change first copies widget values into
     * the state, then goes on to muiAction1.
     */
    public void muiAction (Object caller, Object v, Object var) {
        if (caller == card) { setMuiDisable(state); return; }
	if (caller instanceof MuiInput) getMuiInput(caller);
	
        muiAction1(caller, v);
    }   
    
    /**
     * LUT modes are stored as character codes; these are both the list values and the targets of
     * camDownloadState's decoding.
     */
    final static int LUT_LINEAR	= 'l';
    final static int LUT_GAMMA	= 'g';
    final static int LUT_KNEE	= 'k';


	/**
	 * Index is the camera's manual shutter code and the entry is the shutter value, with 0 for
	 * none. A new array is built on each call, and null is returned when neither variant flag is
	 * set.
	 */
	protected int[] MShutter() {
		if(is4100)
			return new int[]{0, 60, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};							
		if(is6740)
			return new int[]{0, 250, 500, 1000, 2000, 4000, 8000, 16000, 32000,64000};							
		return null;
	}
	/**
	 * Async table: the values fall from fastest to slowest as the code rises from 1 to 8.
	 */
	protected int[] AShutter() {
		if(is4100)
			return new int[]{0, 16000, 8000, 4000, 2000, 1000, 500, 250, 125};							
		if(is6740)
			return new int[]{0, 64000, 32000,16000, 8000, 4000, 2000, 1000, 500};							
		return null;
	}
	
	/**
	 * Out-of-range codes give 0, so code 15 from a status reply shows as "None".
	 */
	protected int codeToMShutter(int i){
		if(i >= 0 && i < MShutter().length)
			return MShutter()[i];
		return 0;
	}
	
	protected int codeToAShutter(int i){
		if(i >= 0 && i < AShutter().length)
			return AShutter()[i];
		return 0;
		
	}
	
	protected int MShutterToCode(int i) {		
		return shutterToCode(MShutter(),i);
	}
	protected int AShutterToCode(int i) {
		return shutterToCode(AShutter(),i);
	}
	/**
	 * Returns the index of an exact match, or else the nearest value. Ties keep the earlier index
	 * because of the strict <. On the 4100 manual table, 3000 is 1000 from both 2000 and 4000, so
	 * it gives index 6 (2000).
	 */
	protected int shutterToCode(int[] tbl, int real) {
		int s = 0;
		int best = Integer.MAX_VALUE;
		for(int i = 0; i < tbl.length; i++) {
			if(tbl[i] == real)
				return i;
			int diff = Math.abs(tbl[i]-real);
			if(diff < best)
			{
				best = diff;
				s = i;
			}
		}
		return s;
	}
	
	/**
	 * Always 0 for the 4100. For the 6740 the rate depends on scan mode and y binning: 1, 2, or
	 * any other value, which takes the third figure. So 640×480 with binning 0x104 gives 712.
	 * Unmatched scan modes give 0.
	 */
	double infoFrameRate(CameraState st) {
       	PulnixTM4100State s = (PulnixTM4100State)st;
       	
       	if(is4100)
       		return 0;
       	
       	if(is6740){
       		int b = (s.binning&0xff);
       		switch(s.scanMode){
       			case (224*160):
       				return (b == 1) ? 1250 : ((b == 2) ? 2315 : 3205);
       			case (640*160):
       				return (b == 1) ? 540 : ((b == 2) ? 1000 : 1596);
       			case (224*480):
       				return (b == 1) ? 500 : ((b == 2) ? 1000 : 1602);
       			case (640*480):
       				return (b == 1) ? 200 : ((b == 2) ? 400 : 712);

       		}  		
       	}
       	return 0;
	}
	
	/**
	 * The 4100 always gives 30.78. The 6740 gives 250 for 224-wide modes and 100 for 640-wide
	 * modes when x binning is 1 or 2, and 208.33 and 92.59 when it is 4. Any other binning or scan
	 * mode gives 0, and callers divide by this value.
	 */
	double infoLineFreq(CameraState st) {
       	PulnixTM4100State s = (PulnixTM4100State)st;
       	
       	if(is4100)
       		return 30.78;
       	
       	if(is6740){
       		int xb = (s.binning>>8);
       		if(xb == 1 || xb == 2)
       		{
				switch(s.scanMode){
					case (224*160):
						return 250;
					case (640*160):
						return 100;
					case (224*480):
						return 250;
					case (640*480):
						return 100;
       			}
       			
       		}
       		else if(xb == 4)
       		{
				switch(s.scanMode){
					case (224*160):
						return 208.33;
					case (640*160):
						return 92.59;
					case (224*480):
						return 208.33;
					case (640*480):
						return 92.59;
       			}
       			
       		}
       		   		
       	}
       	return 0;
	}
	
    
}
