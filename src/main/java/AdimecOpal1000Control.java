import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class AdimecOpal1000Control extends CameraControlRS232 {

MuiCard card;
MuiFlip flp_panexp;

MuiTextInput txt_version;
MuiTextInput txt_bittest;
MuiTextInput txt_build;
MuiNumInput 

ni_temp, ni_elapsedtime, ni_lasterror,
ni_correctedPixels,					//.correctedCount			
ni_blackLevel,					//.blackLevel[0]
ni_outputOffset; //.outputOffset			

MuiListInput 
lst_readout,					//.readout					
lst_bits,						//.bits						
lst_testImage;					//.testImage					
MuiNumInput
ni_digitalGain,					//.digitalFineGain			
ni_framePeriod,					//.framePeriod				
ni_integratePeriod;				//.integratePeriod			
MuiListInput
lst_videoMode,					//.videoMode				
lst_triggerPolarity,			//.triggerPolarity			
lst_trigger,					//.trigger					
lst_binning;					//.vertBinning				
MuiNumInput
ni_redGain,						//.rgbGain[0]				
ni_bluGain,						//.rgbGain[2]				
ni_grnGain;						//.rgbGain[1]				
MuiListInput
lst_dpc,						//.dpc						
lst_lutenable,					//.lutenable				
lst_verticalRemap,				//.verticalRemap			
lst_flashmode,					//.flashmode				
lst_flashenable,				//.flashenable				
lst_flashpolarity,				//.flashpolarity			
lst_lutload;					//.lutload
MuiNumInput
ni_lutloadgamma;				//.lutloadgamma
MuiTextInput
txt_lutloadexp;					//.lutloadexp

boolean isMono, isColor;

static final String STX = "@";
static final String ACK = "\u0006";
static final String NAK = "\u0015";
static final String ETX = "\r";
static final byte STXbyte = 64;
static final byte ETXbyte = 13;
static final byte ACKbyte = 6;
static final byte NAKbyte = 21;

//----------------------------------------------------------------------------
/** This constructor displays an Adimec Opal 1000 camera control suitable for embedding into another swing container.
@param mui the receiver of user-interface notifications
@param initstate the initial settings for the control's user-interface elements
@param serial the initial serial port settings; overwritten with the camera's fixed settings
@param cameraName the long name of the camera, suitable for a control panel title
@param cameraModel the model of the camera; a model containing "000C" is a color camera, others are mono-chrome
@param ctrl the object which handles the actual RS-232 communication
@param flags if bit 0x2000 is set, {@link #showAndTell()} is not called by the constructor
*/
public AdimecOpal1000Control(MuiInputee mui, AdimecOpal1000State initstate, SerialControlParms serial, 
        String cameraName, String cameraModel, SerialControl ctrl, int flags) {
    super(mui, initstate, cameraName, serial,
            14527, "", ctrl);

    serial.baud = 57600;
    serial.bits = 8;
    serial.parity = 'n';
    serial.stopbits = 10;
    serial.flow = 0;
    pck_rs232parm.setParms(serial);
    if(cameraModel.toUpperCase().indexOf("000C") >= 0) {
        isColor = true;
        initstate.vertBinning = 1;	//-- color models are run without vertical binning
    } else {
        isMono = true;
    }

    //-- MuiElements -----------------------------------------------------------
    MoiFrases frs = new MoiFrases(getClass());
    String tip  = "Identification, as reported by the camera.";
    String ctip = "Status, as reported by the camera.";
    String manv = "See the Adimec camera's manual for more information.";
    String rtip = "Adjustment of the camera's operating mode.";

    txt_version = new MuiTextInput(this, frs, "ID", null,
        new RefStringVar(initstate.version),
        new MoiStrTextHex(1,97), MuiStyle.intWidth,
        false, 3);
    txt_bittest = new MuiTextInput(this, frs, "Built-In Test", null,
        new RefStringVar(initstate.bittest),
        new MoiStrTextHex(1,97), MuiStyle.intWidth,
        false, 3);
    txt_build   = new MuiTextInput(this, frs, "Firmware", null,
        new RefStringVar(initstate.build),
        new MoiStrTextHex(1,97), MuiStyle.intWidth,
        false, 3);

    ni_temp = new MuiNumInput(this, frs, "Temperature", null,
        new RefDblVar(initstate.temp), null,
        new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null,
        MuiStyle.intWidth, false, 3);
    ni_elapsedtime = new MuiNumInput(this, frs, "Elapsed Time", null,
        new RefDblVar(initstate.elapsedtime), null,
        new MoiStrDblTime(102, 3, MuiStyle.intWidth,0.01,
                20,16,16),
        null, MuiStyle.intWidth, false, 3);
    ni_lasterror = new MuiNumInput(this, frs, "Last Error", null,
        new RefIntVar(initstate.lasterror), null,
        new MoiStrLong(10), null,
        MuiStyle.intWidth, false, 3);
    ni_correctedPixels = new MuiNumInput(this, frs, "Corrected Pixels", null,
        new RefLongVar(initstate.correctedCount), null,
        new MoiStrLong(10), null,
        MuiStyle.intWidth, 3);

    txt_version.setTip(frs, tip+"  "+manv);
    txt_bittest.setTip(frs, tip+"  "+manv);
    txt_build.setTip(frs, tip+"  "+manv);
    ni_temp.setTip(frs, ctip+"  "+manv);
    ni_elapsedtime.setTip(frs, ctip+"  "+manv);
    ni_lasterror.setTip(frs, ctip+"  "+manv);
    ni_correctedPixels.setTip(frs, ctip+"  "+manv);

    btn_camUpdateID = new MuiButton(this, frs, "Update Status", MuiStyle.intWidth,
        32832);
    btn_camUpdateID.setTip(frs, ctip+"  "+manv);

    //-- Mode
    ni_blackLevel = new MuiNumInput(this, frs, "Black Level", null,
        new RefIntVar(initstate.blackLevel[0]),
        new MoiConstraintLong(0,4095), new MoiStrLong(10), new MoiIncDecLong(10),
            MuiStyle.intWidth, -1069481984);
    ni_blackLevel.setTip(frs, rtip+"  "+manv);
    ni_outputOffset = new MuiNumInput(this, frs, "Offset", null,
        new RefIntVar(initstate.outputOffset),
        new MoiConstraintLong(0,4095), new MoiStrLong(10), new MoiIncDecLong(1),
            MuiStyle.intWidth, -1069481984);
    ni_outputOffset.setTip(frs, rtip+"  "+manv);

    lst_readout = new MuiListInput(this, new RefIntVar(initstate.readout), frs, "Mirror",
            MuiStyle.intWidth, true, 0);
    lst_readout.addItem(frs, "None",IntX.CC('t','l'));
    lst_readout.addItem(frs, "Horizontal",IntX.CC('t','r'));
    lst_readout.addItem(frs, "Vertical",IntX.CC('b','l'));
    lst_readout.addItem(frs, "Horz. & Vert.",IntX.CC('b','r'));
    lst_readout.fixVar();
    lst_readout.setTip(frs, rtip+"  "+manv);

    lst_bits = new MuiListInput(this, new RefIntVar(initstate.bits), frs, "Output Resolution",
    		MuiStyle.intWidth,true, 0);
    lst_bits.addItem(frs, "8 bit",8);
    lst_bits.addItem(frs, "10 bit",10);
    lst_bits.addItem(frs, "12 bit",12);
    lst_bits.fixVar();
    lst_bits.setTip(frs, rtip+"  "+manv);

    ni_digitalGain = new MuiNumInput(this, frs, "Digital Gain", null,
        new RefDblVar(initstate.digitalFineGain),
        new MoiConstraintDbl(1,32),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.1),
        MuiStyle.intWidth, -1069481984);
    ni_digitalGain.setTip(frs, rtip+"  "+manv);

    lst_testImage = new MuiListInput(this, new RefIntVar(initstate.testImage), frs, "Test Image",
            MuiStyle.intWidth,true, 0);
    lst_testImage.addItem(frs, "Disabled",0);
    lst_testImage.addItem(frs, "Test Pattern",1);
    lst_testImage.addItem(frs, "Defect Pixels White",2);
    lst_testImage.addItem(frs, "Defect Pixels Black",3);
    lst_testImage.addItem(frs, "Defect Pixels B&W",4);
    lst_testImage.fixVar();
    lst_testImage.setTip(frs, rtip+"  "+manv);

    //-- Timing
    lst_videoMode = new MuiListInput(this, new RefIntVar(initstate.videoMode), frs, "Video Mode",
            MuiStyle.intWidth,true, 0);
    lst_videoMode.addItem(frs, "Continuous",IntX.CC('c','m'));
    lst_videoMode.addItem(frs, "Controlled",IntX.CC('e','m'));
    lst_videoMode.fixVar();
    lst_videoMode.setTip(frs, rtip+"  "+manv);
    ni_framePeriod = new MuiNumInput(this, frs, "Frame Period", null,
        new RefDblVar(initstate.framePeriod),
        new MoiConstraintDblTime(0.01,320.),
        new MoiStrDblTime(102, 3, MuiStyle.intWidth,0.01,
                131075,2,2),
        new MoiIncDecDbl(1.0),
        MuiStyle.intWidth, -732889088);
    ni_framePeriod.setTip(frs, rtip+"  "+manv);
    ni_integratePeriod = new MuiNumInput(this, frs, "Integrate Period", null,
        new RefDblVar(initstate.integratePeriod),
        new MoiConstraintDblTime(0.01,320.),
        new MoiStrDblTime(102, 3, MuiStyle.intWidth,0.01,
                3,2,2),
        new MoiIncDecDbl(1.0),
        MuiStyle.intWidth, -732889088);
    ni_integratePeriod.setTip(frs, rtip+"  "+manv);

    lst_triggerPolarity = new MuiListInput(this, new RefIntVar(initstate.triggerPolarity), frs, "Trigger Polarity",
    		MuiStyle.intWidth,true, 0);
    lst_triggerPolarity.addItem(frs, "Rising Edge",0);
    lst_triggerPolarity.addItem(frs, "Falling Edge",1);
    lst_triggerPolarity.fixVar();
    lst_triggerPolarity.setTip(frs, rtip+"  "+manv);

    lst_trigger = new MuiListInput(this, new RefIntVar(initstate.trigger), frs, "Trigger Input",
            MuiStyle.intWidth,true, 0);
    lst_trigger.addItem(frs, "CC1",0);
    lst_trigger.addItem(frs, "CC2",1);
    lst_trigger.addItem(frs, "CC3",2);
    lst_trigger.addItem(frs, "CC4",3);
    lst_trigger.addItem(frs, "I/O Connector",4);
    lst_trigger.fixVar();
    lst_trigger.setTip(frs, rtip+"  "+manv);

    lst_binning = new MuiListInput(this, new RefIntVar(initstate.vertBinning), frs, "Vert. Binning",
            MuiStyle.intWidth,true, 0);
    lst_binning.addItem(frs, "x1",1);
    lst_binning.addItem(frs, "x2",2);
    lst_binning.addItem(frs, "x4",4);
    lst_binning.addItem(frs, "x8",8);
    lst_binning.fixVar();
    lst_binning.setTip(frs, rtip+"  "+manv);

    //-- White Balance (if color camera)
    ni_redGain = new MuiNumInput(this, frs, "Red Gain", null,
        new RefDblVar(initstate.rgbGain[0]),
        new MoiConstraintDbl(1,3.99),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
    ni_bluGain = new MuiNumInput(this, frs, "Blue Gain", null,
        new RefDblVar(initstate.rgbGain[2]),
        new MoiConstraintDbl(1,3.99),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
    ni_grnGain = new MuiNumInput(this, frs, "Green Gain", null,
        new RefDblVar(initstate.rgbGain[1]),
        new MoiConstraintDbl(1,3.99),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.1), MuiStyle.intWidth, -1069481984);
    ni_redGain.setTip(frs, rtip+"  "+manv);
    ni_grnGain.setTip(frs, rtip+"  "+manv);
    ni_bluGain.setTip(frs, rtip+"  "+manv);

    //-- Processing
    lst_dpc = new MuiListInput(this, new RefIntVar(initstate.dpc), frs, "Defect Pixel",
            MuiStyle.intWidth,true, 0);
    lst_dpc.addItem(frs, "Uncorrected",0);
    lst_dpc.addItem(frs, "Corrected",1);
    lst_dpc.fixVar();
    lst_dpc.setTip(frs, rtip+"  "+manv);

    lst_lutenable = new MuiListInput(this, new RefIntVar(initstate.lutenable), frs, "Output Lookup Table",
            MuiStyle.intWidth,true, 0);
    lst_lutenable.addItem(frs, "Disabled",0);
    lst_lutenable.addItem(frs, "Enabled",1);
    lst_lutenable.fixVar();
    lst_lutenable.setTip(frs, rtip+"  "+manv);

    lst_verticalRemap = new MuiListInput(this, new RefIntVar(initstate.verticalRemap), frs, "Vertical Remap",
            MuiStyle.intWidth,true, 0);
    lst_verticalRemap.addItem(frs, "Disabled",0);
    lst_verticalRemap.addItem(frs, "Enabled",1);
    lst_verticalRemap.fixVar();
    lst_verticalRemap.setTip(frs, rtip+"  "+manv);

    lst_flashenable = new MuiListInput(this, new RefIntVar(initstate.flashenable), frs, "Flash Strobe",
            MuiStyle.intWidth,true, 0);
    lst_flashenable.addItem(frs, "Disabled",0);
    lst_flashenable.addItem(frs, "Enabled",1);
    lst_flashenable.fixVar();
    lst_flashenable.setTip(frs, rtip+"  "+manv);

    lst_flashmode = new MuiListInput(this, new RefIntVar(initstate.flashmode), frs, "Strobe Mode",
            MuiStyle.intWidth,true, 0);
    lst_flashmode.addItem(frs, "Auto",'a');
    lst_flashmode.addItem(frs, "Programmed",'p');
    lst_flashmode.fixVar();
    lst_flashmode.setTip(frs, rtip+"  "+manv);

    lst_flashpolarity = new MuiListInput(this, new RefIntVar(initstate.flashpolarity), frs, "Strobe Polarity",
            MuiStyle.intWidth,true, 0);
    lst_flashpolarity.addItem(frs, "Reverse",0);
    lst_flashpolarity.addItem(frs, "Normal",1);
    lst_flashpolarity.fixVar();
    lst_flashpolarity.setTip(frs, rtip+"  "+manv);

    //-- EEPROM
    btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton( 0, this, frs, "Save Power-up Settings", 0,
        64);
    btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton( 0, this, frs, "Load Power-up Settings", 0,
        64);
    btn_loadEeprom[0].setTip(frs, rtip+"  "+manv);
    btn_saveEeprom[0].setTip(frs, rtip+"  "+manv);
    on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1,1, frs, "Unlock Saves",
            true, true, 48);
    on_saveEepromEnable.setTip(frs, "A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");

    btn_camPresets[0] = new CameraControlPanel.CamPresetsButton( 0, this, frs, "Load Factory Defaults", 0,
            64);
    btn_camPresets[0].setTip(frs, rtip+"  "+manv);

    //-- LUT Loading
    lst_lutload = new MuiListInput(this, new RefIntVar(initstate.lutload), frs, "OLUT Loading",
            MuiStyle.intWidth, true, 0);
    lst_lutload.addItem(frs, "Disabled",0);
    lst_lutload.addItem(frs, "w. Gamma",'g');
    lst_lutload.addItem(frs, "w. Expression",'e');
    lst_lutload.fixVar();
    lst_lutload.setTip(frs, "Disable or enable software generation and loading of OLUT values into the camera.");

    ni_lutloadgamma = new MuiNumInput(this, frs, "OLUT Load w. Gamma", null,
        new RefDblVar(initstate.lutloadgamma),
        new MoiConstraintDbl(0.01,100),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.05), MuiStyle.intWidth, -1069481984);
    ni_lutloadgamma.setTip(frs, "Software generates OLUT values based on a gamma curve; gamma=1.0 yields an identity OLUT.");

    txt_lutloadexp = new MuiTextInput(this, frs, "OLUT Load w. f(C)",
        new RefStringVar(initstate.lutloadexp),
        MuiStyle.intWidth, true, 8);
    txt_lutloadexp.setTip(frs, "Software generates OLUT values based on a mathematical expression.  For example, '4095-C' yields a complement or negative image.");

    getMuiInput(initstate, null);

    //-- Layout ----------------------------------------------------------------
    MuiPanel pan_commns = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_commns, 0,-1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(pan_commns, 0,-1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(pan_commns, 0,-1, 1,1, GridBagConstraints.EAST, ni_timeout);
    AwtX.gridBagAdd(pan_commns, 0,-1, 1,1, GridBagConstraints.EAST, ni_retries);
    AwtX.gridBagAdd(pan_commns, 0,-1, 1,1, GridBagConstraints.EAST, lst_logging,
            MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pan_commns, 0,-1, 1,1, GridBagConstraints.EAST, btn_exportCommands,
            MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_timing = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_timing, 0,-1, 1,1, GridBagConstraints.EAST, ni_framePeriod);
    AwtX.gridBagAdd(pan_timing, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                ni_framePeriod.getScrollPot(), new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_timing, 0,-1, 1,1, GridBagConstraints.EAST, ni_integratePeriod);
    AwtX.gridBagAdd(pan_timing, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_integratePeriod.getScrollPot(), new Insets(0, 0, 0, 0));

    MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_videoMode);
    AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_readout);
    AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_triggerPolarity);
    AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_trigger);
    AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_flashenable);
    AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_flashmode);
    AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_flashpolarity);

    MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, ni_digitalGain);
    if(isMono)
    AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, ni_blackLevel);
    if(isColor)
    AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, ni_outputOffset);

    MuiPanel pan_proc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_proc, 0,-1, 1,1, GridBagConstraints.EAST, lst_testImage);
    AwtX.gridBagAdd(pan_proc, 0,-1, 1,1, GridBagConstraints.EAST, lst_dpc);
    AwtX.gridBagAdd(pan_proc, 0,-1, 1,1, GridBagConstraints.EAST, lst_verticalRemap);
    AwtX.gridBagAdd(pan_proc, 0,-1, 1,1, GridBagConstraints.EAST, lst_lutenable);
    AwtX.gridBagAdd(pan_proc, 0,-1, 1,1, GridBagConstraints.EAST, lst_lutload);
    AwtX.gridBagAdd(pan_proc, 0,-1, 1,1, GridBagConstraints.EAST, ni_lutloadgamma);
    AwtX.gridBagAdd(pan_proc, 0,-1, 1,1, GridBagConstraints.EAST, txt_lutloadexp);

    MuiPanel pan_white = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_white, 0,-1, 1,1, GridBagConstraints.EAST, ni_redGain);
    AwtX.gridBagAdd(pan_white, 0,-1, 1,1, GridBagConstraints.EAST, ni_grnGain);
    AwtX.gridBagAdd(pan_white, 0,-1, 1,1, GridBagConstraints.EAST, ni_bluGain);

    MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_aoi, 0,-1, 1,1, GridBagConstraints.EAST, lst_bits);
    if(isMono)
        AwtX.gridBagAdd(pan_aoi, 0,-1, 1,1, GridBagConstraints.EAST, lst_binning);

    MuiPanel pan_eeprom = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_eeprom, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[0]);
    AwtX.gridBagAdd(pan_eeprom, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
    AwtX.gridBagAdd(pan_eeprom, 0,-1, 1,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
    AwtX.gridBagAdd(pan_eeprom, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0],
                    MuiStyle.getScaledVerticalInsets());

    MuiPanel pan_stat = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, txt_version);
    AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, txt_build);
    AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, txt_bittest);
    AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, ni_temp);
    AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, ni_correctedPixels);
    AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, ni_elapsedtime);
    AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, ni_lasterror);
    AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST,
             btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
    if (btn_save != null)
        AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if(btn_load != null)
        AwtX.gridBagAdd(pan_stat, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    card = new MuiCard(this, 589824);
    card.addCard(frs, "Port", "CamPort", pan_commns, "Communication");
    card.addCard(frs, "Gain", "CamGain", pan_gain, "Gain & Offset");
    if (isColor) card.addCard(frs, "White", "CamWhite", pan_white,
                    "White Balance");
    card.addCard(frs, "Mode", "CamMode", pan_mode, "Timing & Mode");
    card.addCard(frs, "AOI", "CamAOI", pan_aoi, "Area of Interest & Output");
    card.addCard(frs, "Proc.", "CamProc", pan_proc, "Processing");
    card.addCard(frs, "EEPROM", "CamEEPROM", pan_eeprom, "EEPROM");
    card.addCard(frs, "Stat", "CamStat", pan_stat, "Status");

    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(frs, "Exposure & Rate", 
        pan_timing, 3407872, 0.5));

    //-- Setup -----------------------------------------------------------------
    swingSetLayout(new BorderLayout());
    swingAdd("North", card);
    swingAdd("Center", flp_panexp);
    swingAdd("South", new MuiBox1(pan_status, 3407872));

    if((flags & NOSHOWANDTELL) == 0) showAndTell();
}

public void showAndTell() {
	setMuiDisable(state);
	rs232open(true);

	try {
        if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
            card.setCard("Gain");
            flp_panexp.setFlip(true);
        }
    } catch (IllegalArgumentException e) {
    }
}
//----------------------------------------------------------------------------
protected void harvestCameraSettings(RefString rs, Object[] params) {
	Component[] omit = { on_saveEepromEnable}; 
	snapSettings(rs, params, flp_panexp, omit);
	try {
		for (int i = 1;; i++)
			snapSettings(rs, params, card.getCardComponent(i), omit);
	} catch (IllegalArgumentException e) {}
}
//----------------------------------------------------------------------------
protected void setStateConstraints(Object origin, CameraState mState) {
    AdimecOpal1000State cs = (AdimecOpal1000State) mState;
    if(origin==null || origin.equals(ni_framePeriod))
        cs.integratePeriod = Math.min(cs.integratePeriod, cs.framePeriod);
    if(origin==null || origin.equals(ni_integratePeriod))
        cs.framePeriod = Math.max(cs.integratePeriod, cs.framePeriod);

    double minFP = infoMinFramePeriod(cs);
    cs.framePeriod = Math.max(cs.framePeriod, minFP/1000.);
    cs.integratePeriod = Math.min(cs.integratePeriod, cs.framePeriod);

    super.setStateConstraints(origin, cs);
}
//----------------------------------------------------------------------------
protected void setMuiConstraints(Object origin, CameraState mState) {
    AdimecOpal1000State cs = (AdimecOpal1000State) mState;
    super.setMuiConstraints(origin, cs);
}
//----------------------------------------------------------------------------
protected void setMuiDisable(CameraState mState) {
    AdimecOpal1000State cs = (AdimecOpal1000State) mState;
    boolean isOpenOrOffline = isChannelOpenOrOffline();
    boolean isOpen = isChannelOpen();

    txt_version.setActive(false, isOpenOrOffline ? 3 : 0);
    txt_bittest.setActive(false, isOpenOrOffline ? 3 : 0);
    txt_build.setActive(false, isOpenOrOffline ? 3 : 0);
    ni_temp.setActive(false, isOpenOrOffline ? 3 : 0);
    ni_correctedPixels.setActive(false, isOpenOrOffline ? 3 : 0);
    ni_elapsedtime.setActive(false, isOpenOrOffline ? 3 : 0);
    ni_lasterror.setActive(false, isOpenOrOffline ? 3 : 0);

    ni_blackLevel.setActive( isOpenOrOffline&&isMono, 0);
    ni_outputOffset.setActive(isOpenOrOffline&&isColor, 0);
    lst_readout.setActive(	isOpenOrOffline, 0);
    lst_bits.setActive(isOpenOrOffline, 0);
    ni_digitalGain.setActive(isOpenOrOffline, 0);
    lst_testImage.setActive(isOpenOrOffline, 0);
    lst_videoMode.setActive(isOpenOrOffline, 0);
    ni_framePeriod.setActive(isOpenOrOffline&&cs.videoMode==IntX.CC('c','m'), 0);
    ni_integratePeriod.setActive(isOpenOrOffline&&cs.videoMode==IntX.CC('c','m'), 0);
    lst_triggerPolarity.setActive(isOpenOrOffline&&cs.videoMode!=IntX.CC('c','m'), 0);
    lst_binning.setActive(isOpenOrOffline&&isMono, 0);
    lst_trigger.setActive(isOpenOrOffline&&cs.videoMode!=IntX.CC('c','m'), 0);
    ni_redGain.setActive(isOpenOrOffline&&isColor&&cs.enableColorGain!=0, 
            (isOpenOrOffline&&isColor) ? 4 : 0);
    ni_grnGain.setActive(isOpenOrOffline&&isColor&&cs.enableColorGain!=0, 
            (isOpenOrOffline&&isColor) ? 4 : 0);
    ni_bluGain.setActive(isOpenOrOffline&&isColor&&cs.enableColorGain!=0, 
            (isOpenOrOffline&&isColor) ? 4 : 0);
    lst_dpc.setActive(isOpenOrOffline, 0);
    lst_verticalRemap.setActive(isOpenOrOffline, 0);
    lst_lutenable.setActive(isOpenOrOffline, 0);

    lst_lutload.setActive(isOpenOrOffline&&cs.lutenable==1, 0);
    ni_lutloadgamma.setActive(isOpenOrOffline&&cs.lutenable==1&&cs.lutload=='g', 0);
    txt_lutloadexp.setActive(isOpenOrOffline&&cs.lutenable==1&&cs.lutload=='e', 0);

    lst_flashenable.setActive(isOpenOrOffline, 0);
    lst_flashmode.setActive(isOpenOrOffline&&cs.flashenable==1, 0);
    lst_flashpolarity.setActive(isOpenOrOffline&&cs.flashenable==1, 0);
    
    try {
        flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
    } catch (IllegalArgumentException e) {}

    super.setMuiDisable(cs);
}
//----------------------------------------------------------------------------
protected void getMuiInput(CameraState mState, Object origin) {
    AdimecOpal1000State cs = (AdimecOpal1000State) mState;

    cs.blackLevel[0]		= ((RefInt)
            ni_blackLevel.getTheVar()).get();
    cs.outputOffset		= ((RefInt)
            ni_outputOffset.getTheVar()).get();
    cs.digitalFineGain	= ((RefDbl)
            ni_digitalGain.getTheVar()).get();
    cs.framePeriod		= ((RefDbl)
            ni_framePeriod.getTheVar()).get();
    cs.integratePeriod	= ((RefDbl)
            ni_integratePeriod.getTheVar()).get();
    cs.rgbGain[0]		= ((RefDbl)
            ni_redGain.getTheVar()).get();
    cs.rgbGain[2]		= ((RefDbl)
            ni_bluGain.getTheVar()).get();
    cs.rgbGain[1]		= ((RefDbl)
            ni_grnGain.getTheVar()).get();

    cs.lutloadgamma	= ((RefDbl)
            ni_lutloadgamma.getTheVar()).get();
    cs.lutloadexp	= ((RefString)
            txt_lutloadexp.getTheVar()).get();

    cs.readout			= lst_readout.getTheVar().get();				
    cs.bits				= lst_bits.getTheVar().get();					
    cs.testImage			= lst_testImage.getTheVar().get();				
    cs.videoMode			= lst_videoMode.getTheVar().get();				
    cs.triggerPolarity	= lst_triggerPolarity.getTheVar().get();		
    cs.trigger			= lst_trigger.getTheVar().get();				
    cs.vertBinning		= lst_binning.getTheVar().get();				
    cs.dpc				= lst_dpc.getTheVar().get();					
    cs.verticalRemap		= lst_verticalRemap.getTheVar().get();			
    cs.lutenable			= lst_lutenable.getTheVar().get();				
    cs.lutload			= lst_lutload.getTheVar().get();				
    cs.flashpolarity		= lst_flashpolarity.getTheVar().get();			
    cs.flashenable		= lst_flashenable.getTheVar().get();			
    cs.flashmode			= lst_flashmode.getTheVar().get();				

    super.getMuiInput(mState, origin);
}
//----------------------------------------------------------------------------
protected void setMuiInput(CameraState mState) {
    AdimecOpal1000State cs = (AdimecOpal1000State) mState;
    txt_version.updateVar(cs.version);
    txt_bittest.updateVar(cs.bittest);
    txt_build.updateVar(cs.build);
    ni_temp.updateVar(cs.temp);
    ni_correctedPixels.updateVar(cs.correctedCount);
    ni_elapsedtime.updateVar(cs.elapsedtime);
    ni_lasterror.updateVar(cs.lasterror);
    ni_blackLevel.updateVar(cs.blackLevel[0]);
    ni_outputOffset.updateVar(cs.outputOffset);
    lst_readout.updateVar(cs.readout);
    lst_bits.updateVar(cs.bits);
    ni_digitalGain.updateVar(cs.digitalFineGain);
    lst_videoMode.updateVar(cs.videoMode);
    lst_testImage.updateVar(cs.testImage);
    ni_framePeriod.updateVar(cs.framePeriod);
    ni_integratePeriod.updateVar(cs.integratePeriod);
    lst_triggerPolarity.updateVar(cs.triggerPolarity);
    lst_trigger.updateVar(cs.trigger);
    lst_binning.updateVar(cs.vertBinning);
    ni_redGain.updateVar(cs.rgbGain[0]);
    ni_grnGain.updateVar(cs.rgbGain[1]);
    ni_bluGain.updateVar(cs.rgbGain[2]);
    ni_lutloadgamma.updateVar(cs.lutloadgamma);
    txt_lutloadexp.updateVar(cs.lutloadexp);
    lst_dpc.updateVar(cs.dpc);
    lst_verticalRemap.updateVar(cs.verticalRemap);
    lst_lutenable.updateVar(cs.lutenable);
    lst_lutload.updateVar(cs.lutload);
    lst_flashpolarity.updateVar(cs.flashpolarity);
    lst_flashenable.updateVar(cs.flashenable);
    lst_flashmode.updateVar(cs.flashmode);
        
    super.setMuiInput(mState);
}
//----------------------------------------------------------------------------
protected void camPreset(OutputStream xmt, CameraState state, int preset) throws SerialControlException {
    AdimecOpal1000State cState = (AdimecOpal1000State) state;
    send(xmt, "LC0");
    rs232.sleep(5000);
    super.camPreset(xmt, cState, preset);
}
//----------------------------------------------------------------------------
protected int camEeprom(OutputStream xmt, CameraState state, int op, int page) throws SerialControlException {
    AdimecOpal1000State cState = (AdimecOpal1000State) state;

	if (op == 'l')
            send(xmt, "LC1");
	if (op == 's')
            send(xmt, "SC1");

	rs232.sleep(5000);
	super.camEeprom(xmt, cState, op, page);
	return 0;
}
//----------------------------------------------------------------------------
protected int camUploadState(OutputStream xmt, CameraState state, CameraState stOld) throws SerialControlException {
    AdimecOpal1000State mState = (AdimecOpal1000State) state;
    AdimecOpal1000State mOld = (AdimecOpal1000State) stOld;

    if ((mOld == null || mState.blackLevel[0] != mOld.blackLevel[0]) && isMono)
	send(xmt, "BL" + Integer.toString(mState.blackLevel[0]));
    if ((mOld == null || mState.outputOffset != mOld.outputOffset) && isColor)
	send(xmt, "OFS" + Integer.toString(mState.outputOffset));
    if (mOld == null || mState.readout != mOld.readout) {
	if (mState.readout == IntX.CC('t','l'))
	     send(xmt, "MI0");
	if (mState.readout == IntX.CC('t','r'))
	     send(xmt, "MI1");
	if (mState.readout == IntX.CC('b','r'))
	     send(xmt, "MI3");
	if (mState.readout == IntX.CC('b','l'))
	     send(xmt, "MI2");
    }

    if (mOld == null || mState.bits != mOld.bits)
	send(xmt, "OR" + Integer.toString(mState.bits));
    if (mOld == null || mState.digitalFineGain != mOld.digitalFineGain)
	send(xmt, "GA" + Integer.toString(IntX.round(mState.digitalFineGain*100)));
    if (mOld == null || mState.testImage != mOld.testImage) {
		if (mState.testImage == 0) {
			send(xmt, "TP"+Integer.toString(0));
			try {
				send(xmt, "DPT"+Integer.toString(0));
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
		} else if (mState.testImage == 1) {
			send(xmt, "TP"+Integer.toString(1));
			try {
				send(xmt, "DPT"+Integer.toString(0));
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
		} else {
			send(xmt, "TP"+Integer.toString(0));
			try {
				send(xmt, "DPT"+Integer.toString(mState.testImage-1));
			} catch (SerialControlException e) {
				MuiSystem.theErrorLog.post(this, e);
			}
		}
	}
    if (mOld == null || mState.videoMode != mOld.videoMode) {
    	int mode=0;
    	if(mState.videoMode==IntX.CC('c','m')) mode=0;
    	else if(mState.videoMode==IntX.CC('e','m')) mode=1;
    	else if(mState.videoMode==IntX.CC('e','d')) mode=2;
    	else if(mState.videoMode==IntX.CC('e','2')) mode=3;
    	else if(mState.videoMode==IntX.CC('e','V')) mode=4;
		send(xmt, "MO" + Integer.toString(mode));
	}

    if (mOld == null || mState.framePeriod != mOld.framePeriod)
	send(xmt, "FP" +
            Integer.toString(IntX.round(mState.framePeriod/0.01)));
    if (mOld == null || mState.integratePeriod != mOld.integratePeriod)
	send(xmt, "IT" +
            Integer.toString(IntX.round(mState.integratePeriod/0.01)));
    if (mOld == null || mState.triggerPolarity != mOld.triggerPolarity
                     || mState.trigger != mOld.trigger)
    send(xmt, "CCE" + Integer.toString(mState.trigger)+";"+
		Integer.toString(mState.triggerPolarity));
    if ((mOld == null || mState.vertBinning != mOld.vertBinning) && isMono) 
	send(xmt, "VBIN" + Integer.toString(mState.vertBinning));
    if ((mOld == null || mState.rgbGain[0] != mOld.rgbGain[0]
                      || mState.rgbGain[1] != mOld.rgbGain[1]
                      || mState.rgbGain[2] != mOld.rgbGain[2]) && isColor)
    send(xmt, "WB" +
		Integer.toString(IntX.round(mState.rgbGain[0]*100))+";"+
		Integer.toString(IntX.round(mState.rgbGain[1]*100))+";"+
		Integer.toString(IntX.round(mState.rgbGain[2]*100)));
    if (mOld == null || mState.dpc != mOld.dpc) 
	send(xmt, (mState.dpc==1) ? "DPE1" : "DPE0");
    if (mOld == null || mState.verticalRemap != mOld.verticalRemap) {
        send(xmt, (mState.verticalRemap==1) ? "VR1" : "VR0");
        rs232.sleep(2000);
    }
    if (mOld == null || mState.lutenable != mOld.lutenable) 
        send(xmt, (mState.lutenable==1) ? "OLUTE1" : "OLUTE0");

    if (mOld == null || mState.flashenable != mOld.flashenable) 
        send(xmt, (mState.flashenable==1) ? "FSE1" : "FSE0");
    if (mOld == null || mState.flashpolarity != mOld.flashpolarity) 
        send(xmt, (mState.flashpolarity==1) ? "FSP1" : "FSP0");
    if (mOld == null || mState.flashmode != mOld.flashmode) 
        send(xmt, (mState.flashmode=='p') ? "FSM1" : "FSM0");

    if (mOld == null 
            || mState.lutload != mOld.lutload 
            || mState.lutloadgamma != mOld.lutloadgamma
            || (mState.lutloadexp == null ? mOld.lutloadexp != null
                                          : !mState.lutloadexp.equals(mOld.lutloadexp))) {
        if(mState.lutload=='g') {
            send(xmt, "OLUTBGN");
            for(int x=0;x<4096;x++) {
                double f = Math.pow(x, mState.lutloadgamma) * 4095 / Math.pow(4095, mState.lutloadgamma);
                send(xmt, "OLUT" +Integer.toString(IntX.round(Math.max(0, Math.min(4095,f)))));
            }
            send(xmt, "OLUTEND", 0);
        }

        if(mState.lutload=='e') {
            send(xmt, "OLUTBGN");
            for(int x=0; x<4096; x++) {
                String[] vNames = { "c", null };
                RefFlintsVar[] vVars = { new RefFlintsVar(x),null };

                try {
                    RefFlintsVar y = new RefFlintsVar(0L);
                    Jpxipl2.algexpeval(mState.lutloadexp, y, vNames, vVars,
                            false, false);
                    send(xmt, "OLUT" +Integer.toString(IntX.round(Math.max(0, Math.min(4095,y.getDbl())))));
                } catch (JpxerrnoException e) {
                    MuiSystem.theErrorLog.post(this, e);
                    break;
                }
            }
            send(xmt, "OLUTEND", 0);
            txt_lutloadexp.addHistory();
        }
    }
    
    return super.camUploadState(xmt, mState, mOld);
}
//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
//----------------------------------------------------------------------------
private void send(OutputStream xmt, String cmd) throws SerialControlException {
	send(xmt, cmd, 0);
}
private void send(OutputStream xmt, String cmd, int holdSoftwareTimeout) throws SerialControlException {
	int retry = state.retries;
	while (true)
	try {
		send1(xmt, cmd, holdSoftwareTimeout);
		return;
	} catch (SerialControlException e) {
		if (xmt != null || retry <= 0) {
			if (e.code <= -15) throw e;
			MuiSystem.theErrorLog.post(this, e);
			return;
		}
		--retry;
	}
}
//----------------------------------------------------------------------------
private void send1(OutputStream xmt, String cmd, int holdSoftwareTimeout) throws SerialControlException {
	if (xmt != null) {
		try {
			xmt.write(StringX.getLowBytes(STX+cmd+ETX));
		} catch (IOException e) {
			throw new SerialControlException(-22,
					errorMessage(SerialControlException.mesgIO, e.getMessage()));
		}
		return;
	}
	
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(StringX.getLowBytes(STX+cmd+ETX));
	logXmt(STX+cmd+ETX);
	long now = System.currentTimeMillis();
	while (now+Math.max(holdSoftwareTimeout, state.timeout) > System.currentTimeMillis()) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
		if (rs232.rcvHasByte(ACKbyte) || rs232.rcvHasByte(NAKbyte)) break;
		rs232.sleep((System.currentTimeMillis()-now) < 100 ? 2 : 10);
		if (pan_status != null) pan_status.tickle();
	}
	rs232.rcvMergeElements();
	if (rs232.rcvQueueSize() == 0)
		throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, cmd));

	byte b[] = rs232.rcvQueueElementAt(0);
	logRcv(b);
	rs232.rcvQueueRemoveElementAt(0);
	if (b.length != 1 || (b[0] != ACKbyte && b[0] != NAKbyte))
		throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, cmd, new String(b)));
	
	if (b[0] == NAKbyte)
		throw new SerialControlException(-8,
				errorMessage(SerialControlException.mesgNackBadUse, cmd));
}
//----------------------------------------------------------------------------
protected void camDownloadID(CameraState state) throws SerialControlException {
    AdimecOpal1000State mState = (AdimecOpal1000State) state;
    mState.version = "";
    mState.bittest = "";
    mState.build = "";
    mState.temp = 0;
    mState.elapsedtime = 0;
    mState.lasterror = 0;
	try {
	    mState.version = queryString("ID?");
	} catch (SerialControlException e) {	//-- retry once
	    mState.version = queryString("ID?");
	}
	mState.build = queryString("UFDT?");
	mState.bittest = query("BIT?");
    
    try { 
	int arr[] = parse(query("ET?"), 2);
	mState.elapsedtime = arr[0] * 65536. + arr[1];
    } catch (NumberFormatException e) { }	//c optional
    try { 
	mState.temp = parse(query("TM?"), 1)[0];
    } catch (NumberFormatException e) { }	//c optional
    try { 
	mState.correctedCount  = parse(query("DP?0"),1)[0];
    } catch (NumberFormatException e) { }	//c optional
    
    mState.lasterror = parse(query("ERR?"), 1)[0];
    
    super.camDownloadID(mState);
}
private int[] parse(String reply, int N) throws NumberFormatException {
    int[] arr = new int[N];
    for (int i = 0; i < N; ++i) {
	int n;
	if (reply.length() == 0) throw new NumberFormatException();

	String tok = reply;
	if ((n = reply.indexOf(';')) >= 0) {
	    tok = reply.substring(0, n);
	    reply = reply.substring(n + 1);
	} else
	    reply = "";
	tok = tok.trim();
	if (tok.length() > 0 && tok.charAt(0) == '+') //}}accept leading plus sign
	    tok = tok.substring(1);
	arr[i] = Integer.parseInt(tok);
    }
	return arr;
}
//----------------------------------------------------------------------------
protected void camDownloadState(CameraState state)
    throws SerialControlException {
    AdimecOpal1000State mState = (AdimecOpal1000State) state;
    String cmd = "", reply = "";
    try {
	int arr[] = null;
	
	if (isMono) {
        cmd = "BL?"; reply = query(cmd);
	    mState.blackLevel[0] 	= parse(reply, 1)[0];
	}
	if (isColor) {
	    cmd = "OFS?"; reply = query(cmd);
	    mState.outputOffset 	= parse(reply, 1)[0];
	}
	cmd = "MI?"; reply = query(cmd);
	switch (parse(reply, 1)[0]) {
	    case 0: mState.readout = IntX.CC('t','l'); break;
	    case 1: mState.readout = IntX.CC('t','r'); break;
	    case 2: mState.readout = IntX.CC('b','l'); break;
	    case 3: mState.readout = IntX.CC('b','r'); break;
	}

	cmd = "OR?"; reply = query(cmd);
	mState.bits 			= parse(reply, 1)[0];

	cmd = "GA?"; reply = query(cmd);
	mState.digitalFineGain 	= parse(reply, 1)[0]/100.0;

	cmd = "TP?"; reply = query(cmd);
	int tp = parse(reply, 1)[0];
	int dpt = 0;
	try {
			cmd = "DPT?"; reply = query(cmd);
			dpt = parse(reply, 1)[0];
} catch (SerialControlException e) {
MuiSystem.theErrorLog.post(this, e);
}

        if(tp == 1) 
                        mState.testImage = 1;
        else if(dpt==0)
                        mState.testImage = 0;
        else
                        mState.testImage = dpt+1;

	cmd = "MO?"; reply = query(cmd);
	switch (parse(reply, 1)[0]) {
	case 0: mState.videoMode = IntX.CC('c','m'); break;
	case 1: mState.videoMode = IntX.CC('e','m'); break;
	case 2: mState.videoMode = IntX.CC('e','d'); break;
	case 3: mState.videoMode = IntX.CC('e','2'); break;
	case 4: mState.videoMode = IntX.CC('e','V'); break;
	}

	cmd = "FP?"; reply = query(cmd);
	mState.framePeriod 		= parse(reply, 1)[0]*0.01;

	cmd = "IT?"; reply = query(cmd);
	mState.integratePeriod 	= parse(reply,1)[0]*0.01;

	cmd = "CCE?"; reply = query(cmd);
	arr = parse(reply, 2);
	mState.trigger 			= arr[0];
	mState.triggerPolarity 	= arr[1];

	if (isMono) {
        cmd = "VBIN?"; reply = query(cmd);
        mState.vertBinning 		= parse(reply, 1)[0];
	}

	if (isColor) {
	    cmd = "WB?"; reply = query(cmd);
	    arr = parse(reply, 3);
	    mState.rgbGain[0] 		= arr[0]/100.;
	    mState.rgbGain[1] 		= arr[1]/100.;
	    mState.rgbGain[2] 		= arr[2]/100.;
	}

    cmd = "DPE?"; reply = query(cmd);
    mState.dpc 					= (parse(reply,1)[0] == 1) ? 1 : 0;

    cmd = "VR?"; reply = query(cmd);
    mState.verticalRemap 		= (parse(reply, 1)[0] == 1) ? 1 : 0;

    cmd = "OLUTE?"; reply = query(cmd);
    mState.lutenable 			= (parse(reply,1)[0] == 1) ? 1 : 0;


    cmd = "FSE?"; reply = query(cmd);
    mState.flashenable 			= (parse(reply,1)[0] == 1) ? 1 : 0;
    cmd = "FSM?"; reply = query(cmd);
    mState.flashmode 			= (parse(reply,1)[0] == 1) ? 112 : 97;
    cmd = "FSP?"; reply = query(cmd);
    mState.flashpolarity 		= (parse(reply,1)[0] == 1) ? 1 : 0;
    } catch(NumberFormatException e) {
	throw new SerialControlException(-15,
            errorMessage(SerialControlException.mesgBadResponse, cmd, reply));
    }


    super.camDownloadState(mState);
}
//----------------------------------------------------------------------------
private String queryString(String cmd) throws SerialControlException {
	String s = query(cmd);
	if (s.startsWith("\""))			//-- strip a leading quote
		s = s.substring(1);
	return s;
}
private String query(String cmd) throws SerialControlException {
	int retry = state.retries;
	while (true)
	try {
		return query1(cmd);
	} catch (SerialControlException e) {
		if (retry <= 0) throw e;
		--retry;
	}
}
private String query1(String cmd) throws SerialControlException {
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(StringX.getLowBytes(STX+cmd+ETX));
	logXmt(STX+cmd+ETX);
	long now = System.currentTimeMillis();
	while (now+state.timeout > System.currentTimeMillis()) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
	    if (rs232.rcvHasByte(NAKbyte) ||
			(rs232.rcvHasByte(ACKbyte) && rs232.rcvHasByte(ETXbyte)))
			break;
	    rs232.sleep((System.currentTimeMillis()-now) < 100 ? 2 : 10);
	    if (pan_status != null) pan_status.tickle();
	}
	rs232.rcvMergeElements();
	if (rs232.rcvQueueSize() == 0)
		throw new SerialControlException(-20,
				errorMessage(SerialControlException.mesgNoResponse, cmd));
	
	byte b[] = rs232.rcvQueueElementAt(0);
	logRcv(b);
	rs232.rcvQueueRemoveElementAt(0);
	if (b.length < 3 || b[0] != ACKbyte || b[1] != STXbyte || b[b.length-1] != ETXbyte)
		throw new SerialControlException(-15,
				errorMessage(SerialControlException.mesgBadResponse, cmd, b));
	
	return new String(b, 2, b.length-3);
}
//------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
//-- Upload Data  --------------------------------------------------------------
protected boolean camUploadDataStream(byte bytes[])
    throws SerialControlException {
	String lutmem = new String(bytes);
	
	int n;
	for (; lutmem.length() > 0; lutmem = lutmem.substring(n+1, lutmem.length()))
		if ((n = lutmem.indexOf("\r")) < 0) {
			send(null, lutmem);
			break;
		} else
			send(null, lutmem.substring(0, n));
	return true;
}
//----------------------------------------------------------------------------
public void muiAction(Object source, Object argA, Object argB) {
	if (source == card) {
		setMuiDisable(state);
		return;
	}
	if (source instanceof MuiInput) {
		getMuiInput(source);
	}
	super.muiAction1(source, argA);
}
//----------------------------------------------------------------------------
public void setState(AdimecOpal1000State newstate) {
	if (state.equals(newstate)) return;
	newstate.copy(newstate, state);
	super.setCameraState(state);
}
//----------------------------------------------------------------------------
public AdimecOpal1000State getState() {
	return (AdimecOpal1000State) state.clone();
}
//----------------------------------------------------------------------------
static double infoMinFramePeriod(AdimecOpal1000State state) { return 0; }
static double infoApproxMaxFrameRate(String model, AdimecOpal1000State state) {
	if (model.startsWith("1000")) { 
		switch (state.vertBinning) {
		case 1: return 125;
		case 2: return 220;
		case 4: return 350;
		case 8: return 500;
		}
	} else if (model.startsWith("1600")) { 
		switch (state.vertBinning) {
		case 1: return 70;
		case 2: return 130;
		case 4: return 220;
		case 8: return 335;
		}
	} else if (model.startsWith("2000")) { 
		switch (state.vertBinning) {
		case 1: return 67;
		case 2: return 125;
		case 4: return 215;
		case 8: return 335;
		}
	} else if (model.startsWith("4000")) { 
		switch (state.vertBinning) {
		case 1: return 34;
		case 2: return 62;
		case 4: return 100;
		case 8: return 145;
		}
	} else if (model.startsWith("8000")) { 
		switch (state.vertBinning) {
		case 1: return 18;
		case 2: return 35;
		case 4: return 58;
		case 8: return 88;
		}
	}
	return 0;
}
//----------------------------------------------------------------------------
public AdimecOpal1000State getMinState(AdimecOpal1000State state) {
	AdimecOpal1000State min = new AdimecOpal1000State();
    min.rgbGain[0] = 1.0;
    min.rgbGain[1] = 1.0;
    min.rgbGain[2] = 1.0;
	min.outputOffset = 0;
	return min;
}
//----------------------------------------------------------------------------
public AdimecOpal1000State getMaxState(AdimecOpal1000State state) {
	AdimecOpal1000State max = new AdimecOpal1000State();
    max.rgbGain[0] = 3.99;
    max.rgbGain[1] = 3.99;
    max.rgbGain[2] = 3.99;
	max.outputOffset = 4095;
	return max;
}
//----------------------------------------------------------------------------
public AdimecOpal1000State getAtomState(AdimecOpal1000State state) {
	AdimecOpal1000State atom = new AdimecOpal1000State();
    atom.rgbGain[0] = 0.01;
    atom.rgbGain[1] = 0.01;
    atom.rgbGain[2] = 0.01;
	atom.outputOffset = 1;
	return atom;
}
}
