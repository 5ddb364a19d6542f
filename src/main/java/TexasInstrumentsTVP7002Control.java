/*
 * Provides the control panel for a TVP7002 video digitizer chip driven through single-register
 * reads and writes on a serial channel. The constructor builds input widgets bound to fields of a
 * TexasInstrumentsTVP7002State and lays them out on tabbed pages. Edits flow from the widgets into
 * the state through getMuiInput. setStateConstraints then derives the H-PLL fields from the chosen
 * timing mode, and camUploadState writes only the registers whose fields changed. In the other
 * direction, camDownloadState and camDownloadID query and decode registers into the state, and
 * setMuiInput pushes the state back into the widgets. All chip traffic goes through send and
 * query, which also serve the raw register page and the register-file import.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;

/**
 * Keeps one widget per editable chip field plus read-only status widgets. The inherited state
 * field is the live copy that query, setState and getState use, and each override below casts its
 * CameraState argument to the TVP7002 state type before touching chip fields.
 */
class TexasInstrumentsTVP7002Control extends CameraControlRS232 {
/**
 * Holds the pages in the order the constructor adds them, so "Chan." sits at index 0 and "Gain" at
 * index 1. harvestCameraSettings walks the pages by index starting at 1, so the communication page
 * is never snapped.
 */
MuiCard card;

    /**
     * Shows register 0x00 as filled by camDownloadID. getMuiInput does not copy it back, so it
     * only ever flows from the chip to the screen.
     */
    MuiNumInput ni_revision;
    /**
     * Together with ni_pixelClk, this is used only in the RATE timing mode, where pllStd turns
     * line rate times clocks per line into the divider, VCO band and charge-pump settings.
     */
    MuiNumInput ni_lineRate;
    MuiNumInput ni_pixelClk;
    /**
     * Holds "PLL", "RATE" or one preset name. The string decides which timing inputs setMuiDisable
     * enables and which branch pllStd takes, so it is compared by exact text in both places.
     */
    MuiLostInput lst_pllStd;
    /**
     * Holds the full 12-bit H-PLL divider: camUploadState sends bits 11..4 to register 0x01 and
     * bits 3..0 as the upper nibble of 0x02.
     */
    MuiNumInput ni_pllDiv;
    MuiNumInput ni_pllControlVco;
    MuiNumInput ni_pllControlCpc;
    MuiNumInput ni_pllPhaseSelect;
    MuiNumInput ni_clampWidth;
    MuiNumInput ni_clampStart;
    MuiNumInput ni_hsyncOutputWidth;
    /**
     * Index 0 is red, 1 green and 2 blue, following channelNames. The chip registers run blue,
     * green, red (0x08, 0x09, 0x0A), so the encode and decode code swaps the order.
     */
    MuiNumInput ni_fineGain[] = new MuiNumInput[3];
    MuiNumInput ni_fineOffset[] = new MuiNumInput[3];
    /**
     * These are 10-bit read-only values that camDownloadID assembles from one byte register per
     * channel plus two bits each from register 0x27.
     */
    MuiNumInput ni_alcOutputStatus[] = new MuiNumInput[3];

    /**
     * Each bit-group input stores one whole register byte as an int. Its items pair a value with a
     * mask, so picking an item sets only the bits under that mask and leaves the other groups
     * alone.
     */
    MuiGOnInput gon_syncControl1;
    MuiGOnInput gon_pllAndClampControl;
    MuiNumInput ni_sogThresholdThreshold;
    MuiGOnInput gon_sogThreshold;
    MuiNumInput ni_syncSeparatorThreshold;
    MuiNumInput ni_pllPreCoast;
    MuiNumInput ni_pllPostCoast;
    MuiGOnInput gon_syncDetectStatus;
    MuiGOnInput gon_outputFormatter;
    MuiGOnInput gon_miscControl1;
    MuiGOnInput gon_miscControl2;
    MuiGOnInput gon_miscControl3;
    MuiGOnInput gon_miscControl4;
    MuiGOnInput gon_inputMuxSelect1;
    MuiGOnInput gon_inputMuxSelect2;
    /**
     * Uses the same red, green, blue indexing as the fine arrays. Coarse gain is a 4-bit code per
     * channel and coarse offset is a sign-magnitude count of steps of 4.
     */
    MuiNumInput ni_coarseGain[] = new MuiNumInput[3];
    MuiNumInput ni_coarseOffset[] = new MuiNumInput[3];
    MuiNumInput ni_hsyncOutputStart;
    MuiNumInput ni_miscControl4YAdjustDelay;
    MuiGOnInput gon_alcEnable;
    MuiGOnInput gon_alcFilter;
    MuiGOnInput gon_fineClampControl;
    MuiGOnInput gon_powerControl;
    MuiGOnInput gon_adcSetup;
    MuiGOnInput gon_coarseClampControl;
    MuiGOnInput gon_sogClamp;
    MuiNumInput ni_rgbCoarseClampControl;
    MuiNumInput ni_sogCoarseClampControl;
    MuiNumInput ni_alcPlacement;
    MuiNumInput ni_vsyncAlignment;
    MuiGOnInput gon_syncBypass;
    MuiNumInput ni_linesPerFrameStatus;
    MuiNumInput ni_hsyncWidthStatus;
    MuiNumInput ni_vsyncWidthStatus;
    MuiNumInput ni_clocksPerLineStatus;
    /**
     * Receives only bits 5 and 4 of register 0x38 from camDownloadID; the low nibble of that
     * register goes into linesPerFrame instead.
     */
    MuiGOnInput gon_linesPerFrameStatus2;
    MuiNumInput ni_lineLengthTolerance;
    MuiNumInput ni_videoBandwidthControl;
    MuiNumInput ni_vblkField0LineOffset;
    MuiNumInput ni_vblkField1LineOffset;
    MuiNumInput ni_vblkField0Duration;
    MuiNumInput ni_vblkField1Duration;
    MuiNumInput ni_fbitField0StartLineOffset;
    MuiNumInput ni_fbitField1StartLineOffset;
    MuiNumInput ni_macStripperWidth;
    
    MuiDialog dlg_loadreg;
    String cameraModel;
    MuiButton btn_rawread;
    MuiButton btn_rawwrite;
    MuiButton btn_rawdump;
    /**
     * The raw address and data inputs are bound to their own RefIntVar(0) rather than to the
     * state, so register pokes from the Regs page bypass getMuiInput and the change-tracking
     * upload.
     */
    MuiNumInput ni_rawadrs;
    MuiNumInput ni_rawdata;
    /**
     * Both auto toggles start at 1, so by default entering an address reads it at once and
     * entering data writes it at once; see muiAction.
     */
    MuiOnInput on_autoReadReg;
    MuiOnInput on_autoRiteReg;


/**
 * Builds every widget bound to a field of nameplateState, seeds that state from the widgets,
 * derives the PLL fields, and arranges the widgets on nine pages. It opens the panel unless style
 * carries the NOSHOWANDTELL bit. The usb channel becomes rs232, through which send and query reach
 * the chip.
 */
public TexasInstrumentsTVP7002Control(
                                      MuiInputee  inputee,
                                      TexasInstrumentsTVP7002State nameplateState,
                                      SerialControlParms  pp,
                                      String     instrument_name,
                                      String     instrument_model,
                                      SerialControl usb,
                                      String     private_mode,
                                      int        style
                                      )
{
  super(inputee,
        nameplateState,
        instrument_name,
        pp,
        14527,
      "NotifyBeforeUpdate,NoHexLog,SiliconVideoActivityStyle",
      usb);

  // cameraModel keeps the model string as given. rs232 is the channel object whose ioctlread and
  // ioctlwrite carry every register access in this class.
  cameraModel = instrument_model;
  rs232       = usb;

  // This single text source is passed to every label, tooltip and list item below.
  MoiFrases fraseModule = new MoiFrases(this.getClass());
  String tip_tic         = "See the Texas Instrument chip's data sheet for more information.";

  String tip_generic = "Adjustment of the camera's operating mode.";
  
    // Every widget uses the same width so the GridBag columns line up on all pages.
    int ni_block_size = MuiStyle.intWidth;
// The revision widget formats in base 16 and has no constraint or step object, matching its
// read-only use for register 0x00.
ni_revision            = new MuiNumInput (this,fraseModule,"Revision",null,new RefIntVar (nameplateState.revision),          null,                                       new MoiStrLong(16),null,                                      ni_block_size,false,11);ni_revision.setTip(fraseModule,"A chip revision code, of interest to Technical Support.");
// The range 0..4095 is the 12 bits that camUploadState splits across registers 0x01 and 0x02.
ni_pllDiv              = new MuiNumInput (this,fraseModule,"H-PLL Feedback Divider",         null,new RefIntVar (nameplateState.pllDiv),           new MoiConstraintLong(0,4095),              new MoiStrLong(10),new MoiIncDecLong(1),                      ni_block_size,-1069481984);ni_pllDiv.setTip(fraseModule,"Register 0x01 & 0x02");
// VCO gain 0..3 and charge-pump current 0..7 share register 0x03 as bits 7..6 and 5..3; either
// change rewrites the whole byte.
ni_pllControlVco       = new MuiNumInput (this,fraseModule,"H-PLL VCO Gain",                 null,new RefIntVar (nameplateState.pllControlVco),    new MoiConstraintLong(0,3),                 new MoiStrLong(10),new MoiIncDecLong(1),                      ni_block_size,-1069481984);ni_pllControlVco.setTip(fraseModule,"Register 0x03");
ni_pllControlCpc       = new MuiNumInput (this,fraseModule,"H-PLL Charge Pump Current",      null,new RefIntVar (nameplateState.pllControlCpc),    new MoiConstraintLong(0,7),                 new MoiStrLong(10),new MoiIncDecLong(1),                      ni_block_size,-1069481984);ni_pllControlCpc.setTip(fraseModule,"Register 0x03");
// The phase is stored in radians and moves in steps of 360/32 = 11.25 degrees. 348.75 is 31 steps,
// the largest value that the 5-bit field in register 0x04 can hold.
ni_pllPhaseSelect      = new MuiNumInput (this,fraseModule,"H-PLL Phase",                    null,new RefDblVar (nameplateState.pllPhaseSelect),   new MoiConstraintDblAngle(MathX.toRadians(0.0),MathX.toRadians(348.75)),new MoiStrDblAngle(2,ni_block_size,true,true),new MoiIncDecDblAngle(MathX.toRadians(360.0/32)),ni_block_size,-1069481984);ni_pllPhaseSelect.setTip(fraseModule,"Register 0x04");
// Clamp start, clamp width and HSYNC output width are plain bytes sent unchanged to registers
// 0x05, 0x06 and 0x07.
ni_clampStart          = new MuiNumInput (this,fraseModule,"Clamp Start",                    null,new RefIntVar (nameplateState.clampStart),       new MoiConstraintLong(0,255),               new MoiStrLong(10),new MoiIncDecLong(1),                      ni_block_size,-1069481984);ni_clampStart.setTip(fraseModule,"Register 0x05");
ni_clampWidth          = new MuiNumInput (this,fraseModule,"Clamp Width",                    null,new RefIntVar (nameplateState.clampWidth),       new MoiConstraintLong(0,255),               new MoiStrLong(10),new MoiIncDecLong(1),                      ni_block_size,-1069481984);ni_clampWidth.setTip(fraseModule,"Register 0x06");
ni_hsyncOutputWidth    = new MuiNumInput (this,fraseModule,"HSYNC Output Width",             null,new RefIntVar (nameplateState.hsyncOutputWidth), new MoiConstraintLong(0,255),               new MoiStrLong(10),new MoiIncDecLong(1),                      ni_block_size,-1069481984);ni_hsyncOutputWidth.setTip(fraseModule,"Register 0x07");

// This order fixes the meaning of array indices 0, 1, 2 for every per-channel field.
String channelNames[] = {  "Red",  "Green","Blue"};

    for (int chan = 0; chan < 3; chan++) {

// Fine gain is edited in dB between the dB values of linear gains 1.0 and 511/256. camUploadState
// maps linear gain 1.0..2.0 onto codes 0..255; for example, a linear gain of 1.2 becomes 0.2 × 255
// = 51.
ni_fineGain[chan]   = new MuiNumInput (this,fraseModule,channelNames[chan]+" Digital Gain",null,new RefDblVar (nameplateState.fineGain[chan]),new MoiConstraintDbl(MathX.gainToDBGain(1.00),MathX.gainToDBGain(511.0/256.0)),new MoiStrDbl(102, 2,ni_block_size),new MoiIncDecDbl(0.1),ni_block_size,-1069481984);ni_fineGain[chan].setUnits(fraseModule,"dB");ni_fineGain[chan].setTip(fraseModule,"Register 0x08, 0x09 & 0x0A");
// Coarse gain spans linear 0.5 to 2.0 over a 4-bit code 0..15. A gain of 1.0 is one third of the
// way along, so it encodes as 5.
ni_coarseGain[chan] = new MuiNumInput (this,fraseModule,channelNames[chan]+" Analog Gain",null,new RefDblVar (nameplateState.coarseGain[chan]),new MoiConstraintDbl(MathX.gainToDBGain(1.00/2), MathX.gainToDBGain(2.00)),        new MoiStrDbl(102, 2,ni_block_size),new MoiIncDecDbl(0.1),ni_block_size,-1069481984);ni_coarseGain[chan].setUnits(fraseModule,"dB");ni_coarseGain[chan].setTip(fraseModule,"Register 0x1B & 0x1C");
// The range -512..511 matches a 10-bit offset-binary code centred on 0x200, which camUploadState
// splits into eight high bits and two low bits.
ni_fineOffset[chan]  = new MuiNumInput (this,fraseModule,channelNames[chan]+" Digital Offset",null,new RefIntVar (nameplateState.fineOffset[chan]),new MoiConstraintLong(-256*2, 256*2-1),            new MoiStrLong(10),new MoiIncDecLong(1),ni_block_size,-1069481984         ); ni_fineOffset[chan].setTip(fraseModule,"Register 0x0B, 0x0C, 0x0D & 0x1D");
// Values are multiples of 4 from -124 to 124. camUploadState stores the count of fours (0..31) in
// bits 4..0 with bit 5 as the sign; for example, -8 becomes 0x22.
ni_coarseOffset[chan]= new MuiNumInput (this,fraseModule,channelNames[chan]+" AnalogOffset",  null,new RefIntVar (nameplateState.coarseOffset[chan]),new MoiConstraintLongMod(31*-4,32*4-4,4),                 new MoiStrLong(10),new MoiIncDecLong(4),ni_block_size,-1069481984         );ni_coarseOffset[chan].setTip(fraseModule,"Register 0x1E, 0x1F & 0x20");
// The ALC output widgets have no constraint or step and are created inactive, since they only
// display what camDownloadID reads.
ni_alcOutputStatus[chan]=new MuiNumInput (this,fraseModule,channelNames[chan]+" Digital ALC Output",null,new RefIntVar (nameplateState.alcOutput[chan]),        null,                                       new MoiStrLong(10),null,                                       ni_block_size,false,-1069481984); ni_alcOutputStatus[chan].setTip(fraseModule,"Register 0x23, 0x24, 0x25 & 0x27");
        
    }

    // Register 0x0E is edited as eight one-bit choices; each pair of items below sets one bit to 0
    // or 1 under a single-bit mask.
    gon_syncControl1 = new MuiGOnInput(this, new RefIntVar(nameplateState.syncControl1), true,
                            131120
                        );
    gon_syncControl1.addItem(fraseModule,"HSYNC Polarity: Auto"                        ,0x00,0x80,true);
    gon_syncControl1.addItem(fraseModule,"HSYNC Polarity: Override"                    ,0x80,0x80,true);
    gon_syncControl1.addItem(fraseModule,"HSYNC Input Polarity: Active Low"            ,0x00,0x40,true);
    gon_syncControl1.addItem(fraseModule,"HSYNC Input Polarity: Active High"           ,0x40,0x40,true);
    gon_syncControl1.addItem(fraseModule,"HSYNC Output Polarity: Active Low"           ,0x00,0x20,true);
    gon_syncControl1.addItem(fraseModule,"HSYNC Output Polarity: Active High"          ,0x20,0x20,true);
    gon_syncControl1.addItem(fraseModule,"HSYNC Select: Auto"                          ,0x00,0x10,true);
    gon_syncControl1.addItem(fraseModule,"HSYNC Select: Override"                      ,0x10,0x10,true);
    gon_syncControl1.addItem(fraseModule,"HSYNC Select: Selected HSYNC Input"          ,0x00,0x08,true);
    gon_syncControl1.addItem(fraseModule,"HSYNC Select: Selected SOG Input"            ,0x08,0x08,true);
    gon_syncControl1.addItem(fraseModule,"VSYNC Output Polarity: Active Low"           ,0x00,0x04,true);
    gon_syncControl1.addItem(fraseModule,"VSYNC Output Polarity: Active High"          ,0x04,0x04,true);
    gon_syncControl1.addItem(fraseModule,"VSYNC Select: Auto"                          ,0x00,0x02,true);
    gon_syncControl1.addItem(fraseModule,"VSYNC Select: Override"                      ,0x02,0x02,true);
    gon_syncControl1.addItem(fraseModule,"VSYNC Select: Selected VSYNC Input"          ,0x00,0x01,true);
    gon_syncControl1.addItem(fraseModule,"VSYNC Select: Selected SOG Input"            ,0x01,0x01,true);
    gon_syncControl1.setTip(fraseModule,"Register 0x0E"); 

    gon_pllAndClampControl = new MuiGOnInput(this, new RefIntVar(nameplateState.pllAndClampControl), true,
                            131120
                        );
    gon_pllAndClampControl.addItem(fraseModule,"Clamp Function: Internal Fine Clamp & ALC Timing"  ,0x00,0x80,true);
    gon_pllAndClampControl.addItem(fraseModule,"Clamp Function: External Fine Clamp & ALC Timing"  ,0x80,0x80,true);
    gon_pllAndClampControl.addItem(fraseModule,"Clamp Polarity: Active High Clamp Pulse"           ,0x00,0x40,true);
    gon_pllAndClampControl.addItem(fraseModule,"Clamp Polarity: Active Low Clamp Pulse"            ,0x40,0x40,true);
    gon_pllAndClampControl.addItem(fraseModule,"Coast Select: External H-PLL Coast Timing"         ,0x00,0x20,true);
    gon_pllAndClampControl.addItem(fraseModule,"Coast Select: Internal H-PLL Coast Timing"         ,0x20,0x20,true);
    gon_pllAndClampControl.addItem(fraseModule,"Coast Polarity: Auto"                              ,0x00,0x10,true);
    gon_pllAndClampControl.addItem(fraseModule,"Coast Polarity: Override"                          ,0x10,0x10,true);
    gon_pllAndClampControl.addItem(fraseModule,"Coast Polarity Change: Active Low"                 ,0x00,0x08,true);
    gon_pllAndClampControl.addItem(fraseModule,"Coast Polarity Change: Active High"                ,0x08,0x08,true);
    gon_pllAndClampControl.addItem(fraseModule,"Seek Mode Override: Auto Power Managment"          ,0x00,0x04,true);
    gon_pllAndClampControl.addItem(fraseModule,"Seek Mode Override: Override Power Managment"      ,0x04,0x04,true);
    gon_pllAndClampControl.addItem(fraseModule,"Chip Power: Powered Down"                          ,0x00,0x02,true);
    gon_pllAndClampControl.addItem(fraseModule,"Chip Power: Normal Operation"                      ,0x02,0x02,true);
    gon_pllAndClampControl.addItem(fraseModule,"ADC Test: Disabled"                                ,0x00,0x01,true);
    gon_pllAndClampControl.addItem(fraseModule,"ADC Test: Enabled"                                 ,0x01,0x01,true);
    gon_pllAndClampControl.setTip(fraseModule,"Register 0x0F"); 

    // Register 0x10 is split between two widgets: this threshold 0..31 fills bits 7..3 and
    // gon_sogThreshold fills bits 2..0. camUploadState merges them into one byte, and
    // camDownloadState splits them again.
    ni_sogThresholdThreshold      = new MuiNumInput(this, fraseModule, "SOG Threshold",           null, new     RefIntVar (nameplateState.sogThresholdThreshold), new MoiConstraintLong(0, 31),new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_sogThresholdThreshold.setTip(fraseModule,"Register 0x10");
    gon_sogThreshold = new MuiGOnInput(this, new RefIntVar(nameplateState.sogThreshold), true,
                            131120
                        );
    // Only the three low bits are offered here, because camUploadState masks gon_sogThreshold with
    // 7 before merging it with the threshold.
    gon_sogThreshold.addItem(fraseModule,"Blue Clamp Select: Bottom-Level Fine Clamp"             ,0x00,0x04,true);
    gon_sogThreshold.addItem(fraseModule,"Blue Clamp Select: Mid-Level Fine Clamp"                ,0x04,0x04,true);
    gon_sogThreshold.addItem(fraseModule,"Green Clamp Select: Bottom-Level Fine Clamp"            ,0x00,0x02,true);
    gon_sogThreshold.addItem(fraseModule,"Green Clamp Select: Mid-Level Fine Clamp"               ,0x02,0x02,true);
    gon_sogThreshold.addItem(fraseModule,"Red Clamp Select: Bottom-Level Fine Clamp"              ,0x00,0x01,true);
    gon_sogThreshold.addItem(fraseModule,"Red Clamp Select: Mid-Level Fine Clamp"                 ,0x01,0x01,true);
    gon_sogThreshold.setTip(fraseModule,"Register 0x10"); 


    ni_syncSeparatorThreshold     = new MuiNumInput(this, fraseModule, "Sync Separator Threshold",null, new     RefIntVar (nameplateState.syncSeparatorThreshold),new MoiConstraintLong(0, 0xFF), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_syncSeparatorThreshold.setTip(fraseModule,"Register 0x11");
    ni_pllPreCoast                = new MuiNumInput(this, fraseModule, "H-PLL Pre-Coast",         null, new     RefIntVar (nameplateState.pllPreCoast),            new MoiConstraintLong(0, 0xFF), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_pllPreCoast.setTip(fraseModule,"Register 0x12");
    ni_pllPostCoast               = new MuiNumInput(this, fraseModule, "H-PLL Post-Coast",        null, new     RefIntVar (nameplateState.pllPostCoast),           new MoiConstraintLong(0, 0xFF), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_pllPostCoast.setTip(fraseModule,"Register 0x13");

//////
    gon_syncDetectStatus = new MuiGOnInput(this, new RefIntVar(nameplateState.syncDetectStatus), true,
                            131120
                        );  
    // This register is status only and is filled by camDownloadID from register 0x14.
    // camUploadState never sends 0x14, and setMuiDisable keeps the widget inactive.
    gon_syncDetectStatus.addItem(fraseModule,"HSYNC Detect: None"                                   ,0x00,0x80,true);
    gon_syncDetectStatus.addItem(fraseModule,"HSYNC Detect: Detected"                               ,0x80,0x80,true);
    gon_syncDetectStatus.addItem(fraseModule,"Active HSYNC: HSYNC Input"                            ,0x00,0x40,true);
    gon_syncDetectStatus.addItem(fraseModule,"Active HSYNC: SOG Input"                              ,0x40,0x40,true);
    gon_syncDetectStatus.addItem(fraseModule,"HSYNC Polarity: Active-Low"                           ,0x00,0x20,true);
    gon_syncDetectStatus.addItem(fraseModule,"HSYNC Polarity: Active-High"                          ,0x20,0x20,true);
    gon_syncDetectStatus.addItem(fraseModule,"VSYNC Detect: None"                                   ,0x00,0x10,true);
    gon_syncDetectStatus.addItem(fraseModule,"VSYNC Detect: Detected"                               ,0x10,0x10,true);
    gon_syncDetectStatus.addItem(fraseModule,"Active VSYNC: VSYNC Input"                            ,0x00,0x08,true);
    gon_syncDetectStatus.addItem(fraseModule,"Active VSYNC: Sync Separator"                         ,0x08,0x08,true);
    gon_syncDetectStatus.addItem(fraseModule,"VSYNC Polarity: Active-Low"                           ,0x00,0x04,true);
    gon_syncDetectStatus.addItem(fraseModule,"VSYNC Polarity: Active-High"                          ,0x04,0x04,true);
    gon_syncDetectStatus.addItem(fraseModule,"SOG Detect: None"                                     ,0x00,0x02,true);
    gon_syncDetectStatus.addItem(fraseModule,"SOG Detect: Detected"                                 ,0x02,0x02,true);
    gon_syncDetectStatus.addItem(fraseModule,"Input Coast Polarity: Active-Low"                     ,0x00,0x01,true);
    gon_syncDetectStatus.addItem(fraseModule,"Input Coast Polarity: Active-High"                    ,0x01,0x01,true);
    gon_syncDetectStatus.setTip(fraseModule,"Register 0x14");

///
    gon_outputFormatter = new MuiGOnInput(this, new RefIntVar(nameplateState.outputFormatter), true,
                            131120
                        );
    // Output code range is a two-bit field under mask 0x60 with three offered codes.
    // camUploadState masks the whole byte with 0x6F, so bit 4 is always sent as 0.
    gon_outputFormatter.addItem(fraseModule,"Output Code Range: RGB Coding Range"                   ,0x00,0x60,true);
    gon_outputFormatter.addItem(fraseModule,"Output Code Range: Extended Coding Range"              ,0x20,0x60,true);
    gon_outputFormatter.addItem(fraseModule,"Output Code Range: ITU-R BT.601"                       ,0x40,0x60,true);
    gon_outputFormatter.addItem(fraseModule,"Clamp Pulse: Reference to trailing edge of HSYNC"      ,0x00,0x08,true);
    gon_outputFormatter.addItem(fraseModule,"Clamp Pulse: Reference to leading edge of HSYNC"       ,0x08,0x08,true);
    gon_outputFormatter.addItem(fraseModule,"CbCr Order: CbCr"                                      ,0x00,0x04,true);
    gon_outputFormatter.addItem(fraseModule,"CbCr Order: CrCb"                                      ,0x04,0x04,true);
    gon_outputFormatter.addItem(fraseModule,"422/444 Output: 30 bit 4:4:4"                          ,0x00,0x02,true);
    gon_outputFormatter.addItem(fraseModule,"422/444 Output: 20 bit 4:2:2"                          ,0x02,0x02,true);
    gon_outputFormatter.addItem(fraseModule,"Embedded Sync: Disabled"                               ,0x00,0x01,true);
    gon_outputFormatter.addItem(fraseModule,"Embedded Sync: Enabled"                                ,0x01,0x01,true);
    gon_outputFormatter.setTip(fraseModule,"Register 0x15");
///
    gon_miscControl1 = new MuiGOnInput(this, new RefIntVar(nameplateState.miscControl1), true,
                            131120
                        );
    // Only bits 4, 1 and 0 are offered, and camUploadState masks this register with 0x13 before
    // sending it to 0x16.
    gon_miscControl1.addItem(fraseModule,"CbCr Alignment: Alternate"                                ,0x00,0x10,true);
    gon_miscControl1.addItem(fraseModule,"CbCr Alignment: Normal"                                   ,0x10,0x10,true);
    gon_miscControl1.addItem(fraseModule,"H-PLL Power: Normal Operation"                            ,0x00,0x02,true);
    gon_miscControl1.addItem(fraseModule,"H-PLL Power: Powered Down"                                ,0x02,0x02,true);
    gon_miscControl1.addItem(fraseModule,"H-PLL Start-Up Circuit: Disabled"                         ,0x00,0x01,true);
    gon_miscControl1.addItem(fraseModule,"H-PLL Start-Up Circuit: Enabled"                          ,0x01,0x01,true);
    gon_miscControl1.setTip(fraseModule,"Register 0x16");
///
    gon_miscControl2 = new MuiGOnInput(this, new RefIntVar(nameplateState.miscControl2), true,
                            131120
                        );
    // Test control output is a three-bit field under 0x70 with six items; codes 0x20 and 0x30 have
    // no item, and the upload mask 0x73 keeps this field.
    gon_miscControl2.addItem(fraseModule,"Test Control Output: Field ID"                            ,0x00,0x70,true);
    gon_miscControl2.addItem(fraseModule,"Test Control Output: Data Enable"                         ,0x10,0x70,true);
    gon_miscControl2.addItem(fraseModule,"Test Control Output: Internal Clock Reference"            ,0x40,0x70,true);
    gon_miscControl2.addItem(fraseModule,"Test Control Output: Coast"                               ,0x50,0x70,true);
    gon_miscControl2.addItem(fraseModule,"Test Control Output: Clamp Pulse"                         ,0x60,0x70,true);
    gon_miscControl2.addItem(fraseModule,"Test Control Output: High Impredance Mode"                ,0x70,0x70,true);
    gon_miscControl2.addItem(fraseModule,"SOG Output: Enabled"                                      ,0x00,0x02,true);
    gon_miscControl2.addItem(fraseModule,"SOG Output: High Impedance Mode"                          ,0x02,0x02,true);
    gon_miscControl2.addItem(fraseModule,"Outputs Enable: Enabled"                                  ,0x00,0x01,true);
    gon_miscControl2.addItem(fraseModule,"Outputs Enable: High Impedance Mode"                     ,0x01,0x01,true);
    gon_miscControl2.setTip(fraseModule,"Register 0x17");
///
    gon_miscControl3 = new MuiGOnInput(this, new RefIntVar(nameplateState.miscControl3), true,
                            131120
                        );
    gon_miscControl3.addItem(fraseModule,"Blank Enable: Normal Operation"                           ,0x00,0x20,true);
    gon_miscControl3.addItem(fraseModule,"Blank Enable: Force Standard Blank Levels"                ,0x20,0x20,true);
    gon_miscControl3.addItem(fraseModule,"CSC Enable: CSC Block Bypassed"                           ,0x00,0x10,true);
    gon_miscControl3.addItem(fraseModule,"CSC Enable: CSC Enabled"                                  ,0x10,0x10,true);
    gon_miscControl3.addItem(fraseModule,"Field ID Polarity: Normal"                                ,0x00,0x04,true);
    gon_miscControl3.addItem(fraseModule,"Field ID Polarity: Output Inverted"                       ,0x04,0x04,true);
    gon_miscControl3.addItem(fraseModule,"SOG Polarity: Normal"                                     ,0x00,0x02,true);
    gon_miscControl3.addItem(fraseModule,"SOG Polarity: Output Inverted"                            ,0x02,0x02,true);
    gon_miscControl3.addItem(fraseModule,"Data Clocking: Clocked on Rising Edge"                    ,0x00,0x01,true);
    gon_miscControl3.addItem(fraseModule,"Data Clocking: Clocked on Falling Edge"                   ,0x01,0x01,true);
    gon_miscControl3.setTip(fraseModule,"Register 0x18");
///
    gon_inputMuxSelect1 = new MuiGOnInput(this, new RefIntVar(nameplateState.inputMuxSelect1), true,
                            131120
                        );
    // Each input selector is a two-bit field offering three of its four codes; the byte goes to
    // register 0x19 unmasked.
    gon_inputMuxSelect1.addItem(fraseModule,"SOG Select: SOGIN_1"                                   ,0x00,0xC0,true);
    gon_inputMuxSelect1.addItem(fraseModule,"SOG Select: SOGIN_2"                                   ,0x40,0xC0,true);
    gon_inputMuxSelect1.addItem(fraseModule,"SOG Select: SOGIN_3"                                   ,0x80,0xC0,true);

    gon_inputMuxSelect1.addItem(fraseModule,"R/Pr Select: RIN_1"                                    ,0x00,0x30,true);
    gon_inputMuxSelect1.addItem(fraseModule,"R/Pr Select: RIN_2"                                    ,0x10,0x30,true);
    gon_inputMuxSelect1.addItem(fraseModule,"R/Pr Select: RIN_3"                                    ,0x20,0x30,true);

    gon_inputMuxSelect1.addItem(fraseModule,"G/Y Select: GIN_1"                                    ,0x00,0x0C,true);
    gon_inputMuxSelect1.addItem(fraseModule,"G/Y Select: GIN_2"                                    ,0x04,0x0C,true);
    gon_inputMuxSelect1.addItem(fraseModule,"G/Y Select: GIN_3"                                    ,0x08,0x0C,true);

    gon_inputMuxSelect1.addItem(fraseModule,"B/Pb Select: BIN_1"                                   ,0x00,0x03,true);
    gon_inputMuxSelect1.addItem(fraseModule,"B/Pb Select: BIN_2"                                   ,0x01,0x03,true);
    gon_inputMuxSelect1.addItem(fraseModule,"B/Pb Select: BIN_3"                                   ,0x02,0x03,true);
    gon_inputMuxSelect1.setTip(fraseModule,"Register 0x19");
///
    gon_inputMuxSelect2 = new MuiGOnInput(this, new RefIntVar(nameplateState.inputMuxSelect2), true,
                            131120
                        );

    // The filter fields may hold any of four codes, while the coarse clamp filter field under 0x30
    // offers three. The whole byte is written to 0x1A.
    gon_inputMuxSelect2.addItem(fraseModule,"SOG Low Pass Filter: 2.5 MHz"                          ,0x00,0xC0,true);
    gon_inputMuxSelect2.addItem(fraseModule,"SOG Low Pass Filter: 10 MHz"                           ,0x40,0xC0,true);
    gon_inputMuxSelect2.addItem(fraseModule,"SOG Low Pass Filter: 33 MHz"                           ,0x80,0xC0,true);
    gon_inputMuxSelect2.addItem(fraseModule,"SOG Low Pass Filter: Bypass"                           ,0xC0,0xC0,true);

    gon_inputMuxSelect2.addItem(fraseModule,"Coarse Clamp Low Pass Filter: 4.8 MHz"                 ,0x00,0x30,true);
    gon_inputMuxSelect2.addItem(fraseModule,"Coarse Clamp Low Pass Filter: 0.5 MHz"                 ,0x10,0x30,true);
    gon_inputMuxSelect2.addItem(fraseModule,"Coarse Clamp Low Pass Filter: 1.7 MHz"                 ,0x20,0x30,true);

    gon_inputMuxSelect2.addItem(fraseModule,"Sync Clock Select: Internal Reference"                 ,0x00,0x08,true);
    gon_inputMuxSelect2.addItem(fraseModule,"Sync Clock Select: External Reference"                 ,0x08,0x08,true);

    gon_inputMuxSelect2.addItem(fraseModule,"VSYNC Input: VSYNC_A"                                  ,0x00,0x04,true);
    gon_inputMuxSelect2.addItem(fraseModule,"VSYNC Input: VSYNC_B"                                  ,0x04,0x04,true);

    gon_inputMuxSelect2.addItem(fraseModule,"Pixel Clock Select: External Clock"                    ,0x00,0x02,true);
    gon_inputMuxSelect2.addItem(fraseModule,"Pixel Clock Select: H-PLL Clock"                       ,0x02,0x02,true);

    gon_inputMuxSelect2.addItem(fraseModule,"HSYNC Input: HSYNC_A"                                  ,0x00,0x01,true);
    gon_inputMuxSelect2.addItem(fraseModule,"HSYNC Input: HSYNC_B"                                  ,0x01,0x01,true);

    gon_inputMuxSelect2.setTip(fraseModule,"Register 0x1A");
///
    ni_hsyncOutputStart           = new MuiNumInput(this, fraseModule, "HSYNC Output Start",      null, new     RefIntVar (nameplateState.hsyncOutputStart),      new MoiConstraintLong(0, 0xFF), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_hsyncOutputStart.setTip(fraseModule,"Register 0x21"); 
 ///
    gon_miscControl4 = new MuiGOnInput(this, new RefIntVar(nameplateState.miscControl4), true,
                            131120
                        );
    // Register 0x22 is shared: this widget owns bits 7 and 3..0, while ni_miscControl4YAdjustDelay
    // owns bits 6..4. camUploadState combines them with masks 0x8F and 0x70.
    gon_miscControl4.addItem(fraseModule,"Sync Processing Reset: Normal Operation"                  ,0x00,0x80,true);
    gon_miscControl4.addItem(fraseModule,"Sync Processing Reset: Reset"                             ,0x80,0x80,true);
    gon_miscControl4.addItem(fraseModule,"MAC Sync Stripper: Disabled"                              ,0x00,0x08,true);
    gon_miscControl4.addItem(fraseModule,"MAC Sync Stripper: Enabled"                               ,0x08,0x08,true);
    gon_miscControl4.addItem(fraseModule,"Coast Signal: Internal Signal Enabled"                    ,0x00,0x04,true);
    gon_miscControl4.addItem(fraseModule,"Coast Signal: Internal Signal Disabled"                   ,0x04,0x04,true);
    gon_miscControl4.addItem(fraseModule,"VSYNC Select: VSOUT from Sync Separator"                  ,0x00,0x02,true);
    gon_miscControl4.addItem(fraseModule,"VSYNC Select: VSOUT from Half Line Accumulator"           ,0x02,0x02,true);
    gon_miscControl4.addItem(fraseModule,"VSYNC Timing: Normal Operation"                           ,0x00,0x01,true);
    gon_miscControl4.addItem(fraseModule,"VSYNC Timing: Bypass VSYNC Processing"                    ,0x01,0x01,true);
    gon_miscControl4.setTip(fraseModule,"Register 0x22");

    // The Y phase delay 0..7 is shifted into bits 6..4 of register 0x22 on upload and extracted
    // from them on download.
    ni_miscControl4YAdjustDelay      = new MuiNumInput(this, fraseModule, "Y Phase Delay",        null,        new     RefIntVar (nameplateState.miscControl4YAdjustDelay),   new MoiConstraintLong(0, 7),    new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_miscControl4YAdjustDelay.setTip(fraseModule,"Register 0x22");
 

    gon_alcEnable = new MuiGOnInput(this, new RefIntVar(nameplateState.alcEnable), true,
                            131120
                        );
    // ALC enable uses only bit 7, and both the upload and the download mask register 0x26 with
    // 0x80.
    gon_alcEnable.addItem(fraseModule,"ALC: Disabled"                                               ,0x00,0x80,true);
    gon_alcEnable.addItem(fraseModule,"ALC: Enabled"                                                ,0x80,0x80,true);
    gon_alcEnable.setTip(fraseModule,"Register 0x26");
 ///
    gon_alcFilter = new MuiGOnInput(this, new RefIntVar(nameplateState.alcFilter), true,
                            131120
                        );
    // The vertical filter occupies bits 6..3 (mask 0x78), with eleven items from 0x00 to 0x50 in
    // steps of 0x08. The horizontal filter occupies bits 2..0; the upload mask 0x7F covers both
    // fields.
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 1 Line"                                ,0x00,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 2 Line"                                ,0x08,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 4 Line"                                ,0x10,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 8 Line"                                ,0x18,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 16 Line"                               ,0x20,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 32 Line"                               ,0x28,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 64 Line"                               ,0x30,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 128 Line"                              ,0x38,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 256 Line"                              ,0x40,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 512 Line"                              ,0x48,0x78,true);
    gon_alcFilter.addItem(fraseModule,"ALC Vertical Filter: 1024 Line"                             ,0x50,0x78,true);

    gon_alcFilter.addItem(fraseModule,"ALC Horizontal Filter: 2 Tap"                               ,0x00,0x07,true);
    gon_alcFilter.addItem(fraseModule,"ALC Horizontal Filter: 4 Tap"                               ,0x01,0x07,true);
    gon_alcFilter.addItem(fraseModule,"ALC Horizontal Filter: 8 Tap"                               ,0x02,0x07,true);
    gon_alcFilter.addItem(fraseModule,"ALC Horizontal Filter: 16 Tap"                              ,0x03,0x07,true);
    gon_alcFilter.addItem(fraseModule,"ALC Horizontal Filter: 32 Tap"                              ,0x04,0x07,true);
    gon_alcFilter.addItem(fraseModule,"ALC Horizontal Filter: 64 Tap"                              ,0x05,0x07,true);
    gon_alcFilter.addItem(fraseModule,"ALC Horizontal Filter: 128 Tap"                             ,0x06,0x07,true);
    gon_alcFilter.addItem(fraseModule,"ALC Horizontal Filter: 256 Tap"                             ,0x07,0x07,true);

    gon_alcFilter.setTip(fraseModule,"Register 0x28");
///
    gon_fineClampControl = new MuiGOnInput(this, new RefIntVar(nameplateState.fineClampControl), true,
                            131120
                        );
    // Bit 2 of register 0x2A is not offered. camUploadState forces it to 1 on every write, and
    // camDownloadState masks it off with 0x9B, so it never reaches the state or triggers a
    // rewrite.
    gon_fineClampControl.addItem(fraseModule,"Bottom-level Clamp Common Mode Offset: Disabled"              ,0x00,0x80,true);
    gon_fineClampControl.addItem(fraseModule,"Bottom-level Clamp Common Mode Offset: Enabled"               ,0x80,0x80,true);
    gon_fineClampControl.addItem(fraseModule,"Fine Clamp Time Constant: 0"                                  ,0x00,0x18,true);
    gon_fineClampControl.addItem(fraseModule,"Fine Clamp Time Constant: 1"                                  ,0x08,0x18,true);
    gon_fineClampControl.addItem(fraseModule,"Fine Clamp Time Constant: 2"                                  ,0x10,0x18,true);
    gon_fineClampControl.addItem(fraseModule,"Fine Clamp Time Constant: 3"                                  ,0x18,0x18,true);
    gon_fineClampControl.addItem(fraseModule,"Blue & Green Fine Clamp: Disabled"                            ,0x00,0x02,true);
    gon_fineClampControl.addItem(fraseModule,"Blue & Green Fine Clamp: Enabled"                             ,0x02,0x02,true);
    gon_fineClampControl.addItem(fraseModule,"Red Fine Clamp: Disabled"                                     ,0x00,0x01,true);
    gon_fineClampControl.addItem(fraseModule,"Red Fine Clamp: Enabled"                                      ,0x01,0x01,true);
    gon_fineClampControl.setTip(fraseModule,"Register 0x2A");
///
    gon_powerControl = new MuiGOnInput(this, new RefIntVar(nameplateState.powerControl), true,
                            131120
                        );
    // Each bit here is a separate power-down switch, and the whole byte goes to 0x2B unmasked.
    gon_powerControl.addItem(fraseModule,"SOG Power: Normal"                                        ,0x00,0x40,true);
    gon_powerControl.addItem(fraseModule,"SOG Power: Power-down"                                    ,0x40,0x40,true);
    gon_powerControl.addItem(fraseModule,"Slicer Power: Normal"                                     ,0x00,0x20,true);
    gon_powerControl.addItem(fraseModule,"Slicer Power: Power-down"                                 ,0x20,0x20,true);
    gon_powerControl.addItem(fraseModule,"Reference Power: Normal"                                  ,0x00,0x10,true);
    gon_powerControl.addItem(fraseModule,"Reference Power: Power-down"                              ,0x10,0x10,true);
    gon_powerControl.addItem(fraseModule,"Current Control Power: Normal"                            ,0x00,0x08,true);
    gon_powerControl.addItem(fraseModule,"Current Control Power: Power-down"                        ,0x08,0x08,true);
    gon_powerControl.addItem(fraseModule,"ADC Blue Channel Power: Normal"                           ,0x00,0x04,true);
    gon_powerControl.addItem(fraseModule,"ADC Blue Channel Power: Power-down"                       ,0x04,0x04,true);
    gon_powerControl.addItem(fraseModule,"ADC Green Channel Power: Normal"                          ,0x00,0x02,true);
    gon_powerControl.addItem(fraseModule,"ADC Green Channel Power: Power-down"                      ,0x02,0x02,true);
    gon_powerControl.addItem(fraseModule,"ADC Red Channel Power: Normal"                            ,0x00,0x01,true);
    gon_powerControl.addItem(fraseModule,"ADC Red Channel Power: Power-down"                        ,0x01,0x01,true);
    gon_powerControl.setTip(fraseModule,"Register 0x2B");
///
    gon_adcSetup = new MuiGOnInput(this, new RefIntVar(nameplateState.adcSetup), true,
                            131120
                        );
    // Register 0x2C carries two independent nibbles, ADC bias in bits 7..4 and SOG coarse clamp
    // bias in bits 3..0, each offered as all sixteen codes.
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 0"                                                  ,0x00,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 1"                                                  ,0x10,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 2"                                                  ,0x20,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 3"                                                  ,0x30,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 4"                                                  ,0x40,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 5"                                                  ,0x50,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 6"                                                  ,0x60,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 7"                                                  ,0x70,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 8"                                                  ,0x80,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 9"                                                  ,0x90,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 10"                                                 ,0xA0,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 11"                                                 ,0xB0,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 12"                                                 ,0xC0,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 13"                                                 ,0xD0,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 14"                                                 ,0xE0,0xF0,true);
    gon_adcSetup.addItem(fraseModule,"ADC Bias: 15"                                                 ,0xF0,0xF0,true);

    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 0"                                     ,0x00,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 1"                                     ,0x01,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 2"                                     ,0x02,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 3"                                     ,0x03,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 4"                                     ,0x04,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 5"                                     ,0x05,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 6"                                     ,0x06,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 7"                                     ,0x07,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 8"                                     ,0x08,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 9"                                     ,0x09,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 10"                                    ,0x0A,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 11"                                    ,0x0B,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 12"                                    ,0x0C,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 13"                                    ,0x0D,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 14"                                    ,0x0E,0x0F,true);
    gon_adcSetup.addItem(fraseModule,"SOG Coarse Clamp Bias: 15"                                    ,0x0F,0x0F,true);
    gon_adcSetup.setTip(fraseModule,"Register 0x2C");
///
    gon_coarseClampControl = new MuiGOnInput(this, new RefIntVar(nameplateState.coarseClampControl), true,
                            131120
                        );
    // Coarse clamp uses bits 7..6 for the charge current and bits 2..0 for the per-channel
    // enables; the upload and download mask 0xC7 keeps exactly these bits.
    gon_coarseClampControl.addItem(fraseModule,"Coarse Clamp Charge Current: 0"                     ,0x00,0xC0,true);
    gon_coarseClampControl.addItem(fraseModule,"Coarse Clamp Charge Current: 1"                     ,0x40,0xC0,true);
    gon_coarseClampControl.addItem(fraseModule,"Coarse Clamp Charge Current: 2"                     ,0x80,0xC0,true);
    gon_coarseClampControl.addItem(fraseModule,"Coarse Clamp Charge Current: 3"                     ,0xC0,0xC0,true);
    gon_coarseClampControl.addItem(fraseModule,"Blue Coarse Clamp: Disabled"                        ,0x00,0x04,true);
    gon_coarseClampControl.addItem(fraseModule,"Blue Coarse Clamp: Enabled"                         ,0x04,0x04,true);
    gon_coarseClampControl.addItem(fraseModule,"Green Coarse Clamp: Disabled"                       ,0x00,0x02,true);
    gon_coarseClampControl.addItem(fraseModule,"Green Coarse Clamp: Enabled"                        ,0x02,0x02,true);
    gon_coarseClampControl.addItem(fraseModule,"Red Coarse Clamp: Disabled"                         ,0x00,0x01,true);
    gon_coarseClampControl.addItem(fraseModule,"Red Coarse Clamp: Enabled"                          ,0x01,0x01,true);
    gon_coarseClampControl.setTip(fraseModule,"Register 0x2D");
///
    gon_sogClamp = new MuiGOnInput(this, new RefIntVar(nameplateState.sogClamp), true,
                            131120
                        );
    // Only bits 7..5 are used, and the upload and download both mask with 0xE0.
    gon_sogClamp.addItem(fraseModule,"SOG Clamp: Disabled"                                          ,0x00,0x80,true);
    gon_sogClamp.addItem(fraseModule,"SOG Clamp: Enabled"                                           ,0x80,0x80,true);

    gon_sogClamp.addItem(fraseModule,"SOG Coarse Clamp Charge Current: 0"                           ,0x00,0x60,true);
    gon_sogClamp.addItem(fraseModule,"SOG Coarse Clamp Charge Current: 1"                           ,0x20,0x60,true);
    gon_sogClamp.addItem(fraseModule,"SOG Coarse Clamp Charge Current: 2"                           ,0x40,0x60,true);
    gon_sogClamp.addItem(fraseModule,"SOG Coarse Clamp Charge Current: 3"                           ,0x60,0x60,true);
    gon_sogClamp.setTip(fraseModule,"Register 0x2E");

    // Both leakage currents are 6-bit values. camUploadState also sets bit 7 of register 0x2F on
    // every write, and camDownloadState masks it off with 0x3F.
    ni_rgbCoarseClampControl      = new MuiNumInput(this, fraseModule, "RGB Coarse Clamp Leakage Current",null, new   RefIntVar (nameplateState.rgbCoarseClampControl),  new MoiConstraintLong(0, 0x3F), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_rgbCoarseClampControl.setTip(fraseModule,"Register 0x2F");
    ni_sogCoarseClampControl      = new MuiNumInput(this, fraseModule, "SOG Coarse Clamp Leakage Current",null, new   RefIntVar (nameplateState.sogCoarseClampControl),  new MoiConstraintLong(0, 0x3F), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_sogCoarseClampControl.setTip(fraseModule,"Register 0x30");
    
    ni_alcPlacement               = new MuiNumInput(this, fraseModule, "ALC Placement",           null, new     RefIntVar (nameplateState.alcPlacement),           new MoiConstraintLong(0, 0xFF), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_alcPlacement.setTip(fraseModule,"Register 0x31");

    // The range -128..127 is sent as the two's-complement byte. camDownloadState casts the read
    // value to byte so the sign comes back; for example, -1 goes out as 0xFF and returns as -1.
    ni_vsyncAlignment             = new MuiNumInput(this, fraseModule, "VSYNC Alignment",         null, new     RefIntVar (nameplateState.vsyncAlignment),         new MoiConstraintLong(-128, 127), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_vsyncAlignment.setTip(fraseModule,"Register 0x35"); 

///
    gon_syncBypass = new MuiGOnInput(this, new RefIntVar(nameplateState.syncBypass), true,
                            131120
                        );
    // Only the low nibble of register 0x36 is used, and both directions mask with 0x0F.
    gon_syncBypass.addItem(fraseModule,"VSYNC Output Polarity: per Input Polarity"                  ,0x00,0x08,true);
    gon_syncBypass.addItem(fraseModule,"VSYNC Output Polarity: Inverted"                            ,0x08,0x08,true);
    gon_syncBypass.addItem(fraseModule,"HSYNC Output Polarity: per Input Polarity"                  ,0x00,0x04,true);
    gon_syncBypass.addItem(fraseModule,"HSYNC Output Polarity: Inverted"                            ,0x04,0x04,true);
    gon_syncBypass.addItem(fraseModule,"VSYNC Bypass: Normal Operation"                             ,0x00,0x02,true);
    gon_syncBypass.addItem(fraseModule,"VSYNC Bypass: Bypassed"                                     ,0x02,0x02,true);
    gon_syncBypass.addItem(fraseModule,"HSYNC Bypass: Normal Operation"                             ,0x00,0x01,true);
    gon_syncBypass.addItem(fraseModule,"HSYNC Bypass: Bypassed"                                     ,0x01,0x01,true);
    gon_syncBypass.setTip(fraseModule,"Register 0x36");

    // These status widgets take no constraint or step and are created inactive. camDownloadID
    // fills them, and setMuiDisable keeps them read-only.
    ni_linesPerFrameStatus        = new MuiNumInput(this, fraseModule, "Lines per Frame",            null, new  RefIntVar (nameplateState.linesPerFrame),             null,new MoiStrLong(10),null,ni_block_size,false,3); ni_linesPerFrameStatus.setTip(fraseModule,"Register 0x37 & 0x38");
    ni_clocksPerLineStatus        = new MuiNumInput(this, fraseModule, "Clocks per Line",            null, new  RefIntVar (nameplateState.clocksPerLineStatus),        null,new MoiStrLong(10),null,ni_block_size,false,3); ni_clocksPerLineStatus.setTip(fraseModule,"Register 0x39 & 0x3A");
    ni_hsyncWidthStatus           = new MuiNumInput(this, fraseModule, "HSYNC Width",                null, new  RefIntVar (nameplateState.hsyncWidth),                null,new MoiStrLong(10),null,ni_block_size,false,3); ni_hsyncWidthStatus.setTip(fraseModule,"Register 0x3B");

///
    gon_linesPerFrameStatus2    = new MuiGOnInput(this, new RefIntVar(nameplateState.linesPerFrameStatus2), true,
                            131120
                        );
    gon_linesPerFrameStatus2.addItem(fraseModule,"Macrovision: Not Detected"                        ,0x00,0x20,true);
    gon_linesPerFrameStatus2.addItem(fraseModule,"Macrovision: Detected"                            ,0x20,0x20,true);
    gon_linesPerFrameStatus2.addItem(fraseModule,"Interlace Video Detected"                         ,0x00,0x10,true);
    gon_linesPerFrameStatus2.addItem(fraseModule,"Progressive Video Detected"                       ,0x10,0x10,true);
    gon_linesPerFrameStatus2.setTip(fraseModule,"Register 0x38");
///
        
    ni_vsyncWidthStatus           = new MuiNumInput(this, fraseModule, "VSYNC Width",                null, new  RefIntVar (nameplateState.vsyncWidth),                null,new MoiStrLong(10),null,ni_block_size,false,3); ni_vsyncWidthStatus.setTip(fraseModule,"Register 0x3C");

    // The tolerance is seven bits and the bandwidth control four, matching the masks used for
    // registers 0x3D and 0x3F on upload and download.
    ni_lineLengthTolerance        = new MuiNumInput(this, fraseModule, "Line Length Tolerance",            null, new    RefIntVar (nameplateState.lineLengthTolerance),           new MoiConstraintLong(0, 0x7F ), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_lineLengthTolerance.setTip(fraseModule,"Register 0x3D");  
    ni_videoBandwidthControl      = new MuiNumInput(this, fraseModule, "Video Bandwidth Control",          null, new    RefIntVar (nameplateState.videoBandwidthControl),         new MoiConstraintLong(0, 0x0F ), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_videoBandwidthControl.setTip(fraseModule,"Register 0x3F");  
    // The field 0 and field 1 offsets go to registers 0x44 and 0x45 as a pair; a change to either
    // rewrites both.
    ni_vblkField0LineOffset       = new MuiNumInput(this, fraseModule, "VBLK Field 0 Start Line Offset",        null, new    RefIntVar (nameplateState.vblkField0LineOffset),          new MoiConstraintLong(0, 0xFF ), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_vblkField0LineOffset.setTip(fraseModule,"Register 0x44");  
    ni_vblkField1LineOffset       = new MuiNumInput(this, fraseModule, "VBLK Field 0 Start Line Offset",        null, new    RefIntVar (nameplateState.vblkField1LineOffset),          new MoiConstraintLong(0, 0xFF ), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_vblkField1LineOffset.setTip(fraseModule,"Register 0x45");  
    ni_vblkField0Duration         = new MuiNumInput(this, fraseModule, "VBLK Field 0 Duration",        null, new    RefIntVar (nameplateState.vblkField0Duration),            new MoiConstraintLong(0, 0xFF ), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_vblkField0Duration.setTip(fraseModule,"Register 0x46");  
    ni_vblkField1Duration         = new MuiNumInput(this, fraseModule, "VBLK Field 1 Duration",        null, new    RefIntVar (nameplateState.vblkField1Duration),            new MoiConstraintLong(0, 0xFF ), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_vblkField1Duration.setTip(fraseModule,"Register 0x47");  
    ni_fbitField0StartLineOffset  = new MuiNumInput(this, fraseModule, "F-Bit Field 0 Start Line Offset",        null, new    RefIntVar (nameplateState.fbitField0StartLineOffset),          new MoiConstraintLong(0, 0xFF ), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_fbitField0StartLineOffset.setTip(fraseModule,"Register 0x48");  
    ni_fbitField1StartLineOffset  = new MuiNumInput(this, fraseModule, "F-Bit Field 1 Start Line Offset",        null, new    RefIntVar (nameplateState.fbitField1StartLineOffset),          new MoiConstraintLong(0, 0xFF ), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_fbitField1StartLineOffset.setTip(fraseModule,"Register 0x49");  

    // MAC stripper width is a full byte sent to register 0x34.
    ni_macStripperWidth           = new MuiNumInput(this, fraseModule, "MAC Stripper Width", null, new    RefIntVar (nameplateState.macStripperWidth),           new MoiConstraintLong(0, 0xFF ), new MoiStrLong(10), new MoiIncDecLong(1), ni_block_size, -1069481984);ni_macStripperWidth.setTip(fraseModule,"Register 0x34");  

    
// Update Status is laid out on the status page. This class's muiAction does not test for it, so
// its press falls through to muiAction1.
btn_camUpdateID       = new MuiButton(this,fraseModule,"Update Status",ni_block_size,32832                           );

lst_pllStd = new MuiLostInput(this,
new RefObjVar (nameplateState.pllStd),
fraseModule,"PLL Timing",
ni_block_size,true,0
);
// With "PLL", pllStd leaves the four hand-entered H-PLL fields untouched, and setMuiDisable
// enables only those fields.
lst_pllStd.addItem(fraseModule,"Custom - use PLL Parameters"
        ,"PLL");

// With "RATE", pllStd computes the PLL fields from ni_lineRate and ni_pixelClk, and only those two
// inputs are editable.
lst_pllStd.addItem(fraseModule,"Custom - from Line Rate & Pixel Clocks"
        ,"RATE");
        
// The second string is what gets stored and what pllStd matches against its table, using a plain x
// where the label shows a multiplication sign. The two spellings must stay identical to the table
// entries, or the preset falls through to all zeros.
lst_pllStd.addItem(fraseModule,"VGA 640\u00D7480 59.94 Hz"
        ,"VGA 640x480 59.94 Hz");
lst_pllStd.addItem(fraseModule,"VGA 640\u00D7480 72.809 Hz"
        ,"VGA 640x480 72.809 Hz");
lst_pllStd.addItem(fraseModule,"VGA 640\u00D7480 75 Hz"
        ,"VGA 640x480 75 Hz");
lst_pllStd.addItem(fraseModule,"VGA 640\u00D7480 85.008 Hz"
        ,"VGA 640x480 85.008 Hz");
        
lst_pllStd.addItem(fraseModule,"SVGA 800\u00D7600 56.25 Hz"
        ,"SVGA 800x600 56.25 Hz");
lst_pllStd.addItem(fraseModule,"SVGA 800\u00D7600 60.317 Hz"
        ,"SVGA 800x600 60.317 Hz");
lst_pllStd.addItem(fraseModule,"SVGA 800\u00D7600 72.188 Hz"
        ,"SVGA 800x600 72.188 Hz");
lst_pllStd.addItem(fraseModule,"SVGA 800\u00D7600 75 Hz"
        ,"SVGA 800x600 75 Hz");
lst_pllStd.addItem(fraseModule,"SVGA 800\u00D7600 85.061 Hz"
        ,"SVGA 800x600 85.061 Hz");
        
lst_pllStd.addItem(fraseModule,"XGA 1024\u00D7768 60.004 Hz"
        ,"XGA 1024x768 60.004 Hz");
lst_pllStd.addItem(fraseModule,"XGA 1024\u00D7768 70.068 Hz"
        ,"XGA 1024x768 70.068 Hz");
lst_pllStd.addItem(fraseModule,"XGA 1024\u00D7768 75.029 Hz"
        ,"XGA 1024x768 75.029 Hz");
lst_pllStd.addItem(fraseModule,"XGA 1024\u00D7768 84.997 Hz"
        ,"XGA 1024x768 84.997 Hz");
        
lst_pllStd.addItem(fraseModule,"WXGA 1280\u00D7768 59.995 Hz"
        ,"WXGA 1280x768 59.995 Hz");
lst_pllStd.addItem(fraseModule,"WXGA 1280\u00D7768 59.87 Hz"
        ,"WXGA 1280x768 59.87 Hz");
lst_pllStd.addItem(fraseModule,"WXGA 1280\u00D7768 74.893 Hz"
        ,"WXGA 1280x768 74.893 Hz");
lst_pllStd.addItem(fraseModule,"WXGA 1280\u00D7768 84.837 Hz"
        ,"WXGA 1280x768 84.837 Hz");
        
lst_pllStd.addItem(fraseModule,"SXGA 1280\u00D71024 60.02 Hz"
        ,"SXGA 1280x1024 60.02 Hz");
lst_pllStd.addItem(fraseModule,"SXGA 1280\u00D71024 75.025 Hz"
        ,"SXGA 1280x1024 75.025 Hz");
lst_pllStd.addItem(fraseModule,"SXGA 1280\u00D71024 85.024 Hz"
        ,"SXGA 1280x1024 85.024 Hz");
        
lst_pllStd.addItem(fraseModule,"SXGA+ 1400\u00D71050 59.948 Hz"
        ,"SXGA+ 1400x1050 59.948 Hz");
lst_pllStd.addItem(fraseModule,"SXGA+ 1400\u00D71050 59.978 Hz"
        ,"SXGA+ 1400x1050 59.978 Hz");
lst_pllStd.addItem(fraseModule,"SXGA+ 1400\u00D71050 74.867 Hz"
        ,"SXGA+ 1400x1050 74.867 Hz");
        
lst_pllStd.addItem(fraseModule,"WXGA+ 1440\u00D7900 59.901 Hz"
        ,"WXGA+ 1440x900 59.901 Hz");
lst_pllStd.addItem(fraseModule,"WXGA+ 1440\u00D7900 59.887 Hz"
        ,"WXGA+ 1440x900 59.887 Hz");
lst_pllStd.addItem(fraseModule,"WXGA+ 1440\u00D7900 74.984 Hz"
        ,"WXGA+ 1440x900 74.984 Hz");
lst_pllStd.addItem(fraseModule,"WXGA+ 1440\u00D7900 84.842 Hz"
        ,"WXGA+ 1440x900 84.842 Hz");
        
lst_pllStd.addItem(fraseModule,"UXGA 1600\u00D71200 60 Hz"
        ,"UXGA 1600x1200 60 Hz");
                      
lst_pllStd.addItem(fraseModule,"Video 720\u00D7480i 29.97 Hz"
        ,"Video 720x480i 29.97 Hz");
lst_pllStd.addItem(fraseModule,"Video 720\u00D7576i 25 Hz"
        ,"Video 720x576i 25 Hz");
       
lst_pllStd.addItem(fraseModule,"Video 720\u00D7480p 59.94 Hz"
        ,"Video 720x480p 59.94 Hz");
lst_pllStd.addItem(fraseModule,"Video 720\u00D7576p 60 Hz"
        ,"Video 720x576p 60 Hz");

lst_pllStd.addItem(fraseModule,"Video 1280\u00D7720p 60 Hz"
        ,"Video 1280x720p 60 Hz");
lst_pllStd.addItem(fraseModule,"Video 1280\u00D7720p 50 Hz"
        ,"Video 1280x720p 50 Hz");

lst_pllStd.addItem(fraseModule,"Video 1920\u00D71080i 60 Hz"
        ,"Video 1920x1080i 60 Hz");
lst_pllStd.addItem(fraseModule,"Video 1920\u00D71080i 50 Hz"
        ,"Video 1920x1080i 50 Hz");
lst_pllStd.addItem(fraseModule,"Video 1920\u00D71080p 60 Hz"
        ,"Video 1920x1080p 60 Hz");
lst_pllStd.addItem(fraseModule,"Video 1920\u00D71080p 50 Hz"
        ,"Video 1920x1080p 50 Hz");


lst_pllStd.fixVar();

  // The lower bound of 0.001 keeps the line rate positive, so the RATE calculation in pllStd never
  // sees zero or a negative rate.
  ni_lineRate = new MuiNumInput(this,fraseModule,
                                "Horz. Line Rate",
                                null,
                                new RefDblVar(nameplateState.lineRate),
                                new MoiConstraintDblFreq( 0.001,9.9e99),
                                new MoiStrDblFreq(102,3,ni_block_size,1572864,524288,524288),
                                new MoiIncDecDbl(1.0),
                                ni_block_size,
                                -1069481984
  );
  // The pixel clock count must be at least 1, because pllStd divides by it to size the charge-pump
  // current.
  ni_pixelClk          = new MuiNumInput (this,fraseModule,"Pixel Clocks per Line",null,   new RefIntVar(nameplateState.pixelClk),  new MoiConstraintLong(1,100000),new MoiStrLong(10),new MoiIncDecLong(1),   ni_block_size,-1069481984           );


 
// The Regs page controls talk to the chip directly through query and send in muiAction, and
// addresses and data are limited to one byte each.
btn_rawread           = new MuiButton(this,fraseModule,"Read Register"  ,ni_block_size,32832                           );
btn_rawwrite          = new MuiButton(this,fraseModule,"Write Register" ,ni_block_size,32832                           );
btn_rawdump           = new MuiButton(this,fraseModule,"Dump Registers" ,ni_block_size,32832                           );
ni_rawadrs            = new MuiNumInput(this,fraseModule,"Register Adrs",null,new RefIntVar(0),                       new MoiConstraintLong(0, 255), new MoiStrLong(16,255,true)       ,new MoiIncDecLong(1),ni_block_size,-1069481984);
ni_rawdata            = new MuiNumInput(this,fraseModule,"Register Data",null,new RefIntVar(0),                       new MoiConstraintLong(0, 255), new MoiStrLong(16,255,true)       ,new MoiIncDecLong(1),ni_block_size,-1069481984);
on_autoReadReg        = new MuiOnInput (this,new RefIntVar    (1),      -1,       1,                                               fraseModule,"Auto Read upon Adrs Entry"       ,true,true,48                                              );
on_autoRiteReg        = new MuiOnInput (this,new RefIntVar    (1),      -1,       1,                                               fraseModule,"Auto Write upon Data Entry"      ,true,true,48                                              );


// Import reads a text register file through camImportFile, which writes each parsed register
// straight to the chip.
btn_importFile[0]=new CameraControlPanel.ImportFileButton(0,this,fraseModule,"Load Register File",0,0,98,".txt");
btn_importFile[0]. setTip(fraseModule,"Load TI video format file w. register settings.");



// Copies the widget values back into nameplateState, then runs pllStd through setStateConstraints.
// This way the PLL fields agree with the selected timing mode before anything is shown or
// uploaded.
getMuiInput(nameplateState,null);
setStateConstraints(null,nameplateState);

  // The communication page holds only controls inherited from the parent: serial parameters,
  // control mode and logging.
  MuiPanel pan_CamChan=new MuiPanel(new GridBagLayout());

      AwtX.gridBagAdd(pan_CamChan,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
      AwtX.gridBagAdd(pan_CamChan,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode          );
      AwtX.gridBagAdd(pan_CamChan,0,-1,1,1,GridBagConstraints.EAST,lst_logging           );

  MuiPanel pan_CamGain=new MuiPanel(new GridBagLayout());

      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_fineGain[0]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_fineGain[1]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_fineGain[2]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_coarseGain[0]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_coarseGain[1]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_coarseGain[2]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_fineOffset[0]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_fineOffset[1]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_fineOffset[2]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_coarseOffset[0]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_coarseOffset[1]           );
      AwtX.gridBagAdd(pan_CamGain,0,-1,1,1,GridBagConstraints.EAST,ni_coarseOffset[2]           );

  // The mode selector comes first, then the RATE inputs, then the PLL register inputs.
  // setMuiDisable enables at most one of the two groups at a time.
  MuiPanel pan_CamTiming=new MuiPanel(new GridBagLayout());

      AwtX.gridBagAdd(pan_CamTiming,0,-1,1,1,GridBagConstraints.EAST,lst_pllStd         );
      AwtX.gridBagAdd(pan_CamTiming,0,-1,1,1,GridBagConstraints.EAST,ni_lineRate,MuiStyle.getScaledVerticalInsets(100));
      AwtX.gridBagAdd(pan_CamTiming,0,-1,1,1,GridBagConstraints.EAST,ni_pixelClk        );
      AwtX.gridBagAdd(pan_CamTiming,0,-1,1,1,GridBagConstraints.EAST,ni_pllDiv,MuiStyle.getScaledVerticalInsets(100)                        );
      AwtX.gridBagAdd(pan_CamTiming,0,-1,1,1,GridBagConstraints.EAST,ni_pllControlVco        );
      AwtX.gridBagAdd(pan_CamTiming,0,-1,1,1,GridBagConstraints.EAST,ni_pllControlCpc        );
      AwtX.gridBagAdd(pan_CamTiming,0,-1,1,1,GridBagConstraints.EAST,ni_pllPhaseSelect       );

  MuiPanel pan_CamSettings=new MuiPanel(new GridBagLayout());

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_clampStart,MuiStyle.getScaledVerticalInsets()           );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_clampWidth,MuiStyle.getScaledVerticalInsets()           );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_hsyncOutputWidth,MuiStyle.getScaledVerticalInsets()    );
       
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_pllAndClampControl,MuiStyle.getScaledVerticalInsets()      );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_syncSeparatorThreshold,MuiStyle.getScaledVerticalInsets()     );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_pllPreCoast,MuiStyle.getScaledVerticalInsets()            );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_pllPostCoast,MuiStyle.getScaledVerticalInsets()          );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_outputFormatter,MuiStyle.getScaledVerticalInsets()         );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_miscControl1,MuiStyle.getScaledVerticalInsets()           );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_miscControl3,MuiStyle.getScaledVerticalInsets()           );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_inputMuxSelect2,MuiStyle.getScaledVerticalInsets()        );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_hsyncOutputStart,MuiStyle.getScaledVerticalInsets()         );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_alcEnable,MuiStyle.getScaledVerticalInsets()             );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_alcFilter,MuiStyle.getScaledVerticalInsets()            );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_fineClampControl,MuiStyle.getScaledVerticalInsets()     );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_powerControl,MuiStyle.getScaledVerticalInsets()          );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_adcSetup,MuiStyle.getScaledVerticalInsets()              );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_coarseClampControl,MuiStyle.getScaledVerticalInsets()    );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,gon_sogClamp,MuiStyle.getScaledVerticalInsets()             );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_rgbCoarseClampControl,MuiStyle.getScaledVerticalInsets() );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_sogCoarseClampControl,MuiStyle.getScaledVerticalInsets() );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_alcPlacement,MuiStyle.getScaledVerticalInsets()           );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_vsyncAlignment,MuiStyle.getScaledVerticalInsets()        );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_lineLengthTolerance,MuiStyle.getScaledVerticalInsets()     );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_videoBandwidthControl,MuiStyle.getScaledVerticalInsets()   );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_vblkField0LineOffset,MuiStyle.getScaledVerticalInsets()    );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_vblkField1LineOffset,MuiStyle.getScaledVerticalInsets()    );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_vblkField0Duration,MuiStyle.getScaledVerticalInsets()     );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_vblkField1Duration,MuiStyle.getScaledVerticalInsets()     );

      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_fbitField0StartLineOffset,MuiStyle.getScaledVerticalInsets()     );
      AwtX.gridBagAdd(pan_CamSettings,0,-1,1,1,GridBagConstraints.EAST,ni_fbitField1StartLineOffset,MuiStyle.getScaledVerticalInsets()     );


  MuiPanel pan_CamFormat=new MuiPanel(new GridBagLayout());

      AwtX.gridBagAdd(pan_CamFormat,0,-1,1,1,GridBagConstraints.EAST,gon_syncControl1,MuiStyle.getScaledVerticalInsets()            );

      AwtX.gridBagAdd(pan_CamFormat,0,-1,1,1,GridBagConstraints.EAST,ni_sogThresholdThreshold,MuiStyle.getScaledVerticalInsets()    );
      AwtX.gridBagAdd(pan_CamFormat,0,-1,1,1,GridBagConstraints.EAST,gon_sogThreshold,MuiStyle.getScaledVerticalInsets()                  );

      AwtX.gridBagAdd(pan_CamFormat,0,-1,1,1,GridBagConstraints.EAST,gon_miscControl2,MuiStyle.getScaledVerticalInsets()                     );
      AwtX.gridBagAdd(pan_CamFormat,0,-1,1,1,GridBagConstraints.EAST,gon_inputMuxSelect1,MuiStyle.getScaledVerticalInsets()                     );

      AwtX.gridBagAdd(pan_CamFormat,0,-1,1,1,GridBagConstraints.EAST,gon_miscControl4,MuiStyle.getScaledVerticalInsets()                     );
      AwtX.gridBagAdd(pan_CamFormat,0,-1,1,1,GridBagConstraints.EAST,ni_miscControl4YAdjustDelay,MuiStyle.getScaledVerticalInsets()                     );



      AwtX.gridBagAdd(pan_CamFormat,0,-1,1,1,GridBagConstraints.EAST,gon_syncBypass,MuiStyle.getScaledVerticalInsets()              );

      AwtX.gridBagAdd(pan_CamFormat,0,-1,1,1,GridBagConstraints.EAST,ni_macStripperWidth              );


  MuiPanel pan_CamMisc      = new MuiPanel(new GridBagLayout());

        AwtX.gridBagAdd(pan_CamMisc,0,-1,1,1,GridBagConstraints.EAST,btn_importFile[0]);
                
  // The status page gathers every read-only value that camDownloadID refreshes, with the Update
  // Status button at the bottom.
  MuiPanel pan_CamStatus = new MuiPanel(new GridBagLayout());
      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,gon_syncDetectStatus           );

      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,ni_alcOutputStatus[0],MuiStyle.getScaledVerticalInsets()           );
      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,ni_alcOutputStatus[1]               );
      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,ni_alcOutputStatus[2]               );

      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,ni_linesPerFrameStatus               );
      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,gon_linesPerFrameStatus2,MuiStyle.getScaledVerticalInsets()   );
      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,ni_hsyncWidthStatus,MuiStyle.getScaledVerticalInsets()   );
      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,ni_vsyncWidthStatus   );
      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,ni_clocksPerLineStatus   );
      
      AwtX.gridBagAdd(pan_CamStatus,0,-1,1,1,GridBagConstraints.EAST,btn_camUpdateID,MuiStyle.getScaledVerticalInsets()           );

                
  MuiPanel pan_CamInfo      = new MuiPanel(new GridBagLayout());

      AwtX.gridBagAdd(pan_CamInfo,0,-1,1,1,GridBagConstraints.EAST,ni_revision);

  // The raw register page pairs the address and data inputs with read, write and dump buttons;
  // their actions are handled in muiAction.
  MuiPanel pan_CamRegs      = new MuiPanel(new GridBagLayout());
    
        AwtX.gridBagAdd(pan_CamRegs,0,-1,1,1,GridBagConstraints.EAST,ni_rawadrs);
        AwtX.gridBagAdd(pan_CamRegs,0,-1,1,1,GridBagConstraints.EAST,ni_rawdata);
        AwtX.gridBagAdd(pan_CamRegs,0,-1,1,1,GridBagConstraints.EAST,btn_rawread,MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_CamRegs,0,-1,1,1,GridBagConstraints.EAST,btn_rawwrite);
        AwtX.gridBagAdd(pan_CamRegs,0,-1,2,1,GridBagConstraints.EAST,on_autoReadReg,MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_CamRegs,0,-1,2,1,GridBagConstraints.EAST,on_autoRiteReg);
        AwtX.gridBagAdd(pan_CamRegs,0,-1,1,1,GridBagConstraints.EAST,btn_rawdump,MuiStyle.getScaledVerticalInsets()           );

card =  new MuiCard(this,589824);

  // The order of these calls fixes the page indices: Chan. is 0 and Gain is 1, which
  // harvestCameraSettings and showAndTell depend on.
  card.addCard(fraseModule,   "Chan.",   "CamChan",pan_CamChan,     "Communication"                                 );
  card.addCard(fraseModule,   "Gain",    "CamGain",new MuiScrollPanel(pan_CamGain,0,3),     "Gain & Offset"                                 );
  card.addCard(fraseModule,   "Timing",  "CamTiming",new MuiScrollPanel(pan_CamTiming,0,3),     "Timing"                                        );
  card.addCard(fraseModule,   "Format",  "CamFormat",new MuiScrollPanel(pan_CamFormat,0,3),"Format"                                       ); 
  card.addCard(fraseModule,   "Settings","CamSettings",new MuiScrollPanel(pan_CamSettings,0,3),    "Settings"                                      ); 
 
  card.addCard(fraseModule,   "Status",  "CamStatus",new MuiScrollPanel(pan_CamStatus,0,3),        "Status"                                        ); 

  card.addCard(fraseModule,   "Misc",    "CamMisc", pan_CamMisc,    "Miscellaneous"                                 );
  card.addCard(fraseModule,   "Info",    "CamInfo", pan_CamInfo,    "Information"                                   );
  card.addCard(fraseModule,   "Regs",    "CamRegs", pan_CamRegs,    "Chip Registers"                                );
  
  swingSetLayout(new BorderLayout());
  swingAdd("Center",card);
  // The inherited status panel sits below the pages in a boxed strip.
  swingAdd("South", new MuiBox1(pan_status,3407872));

  // Callers that set NOSHOWANDTELL in style get a built but unopened panel, and must call
  // showAndTell themselves.
  if((style & NOSHOWANDTELL) == 0)showAndTell();
}

/////////////////////////////////
public void showAndTell(){
    // Updates widget enablement from the current state, then opens the channel. If the channel is
    // open or offline and the communication page is showing, it moves to the Gain page so an
    // opened panel starts on its settings.
    setMuiDisable(state);
    openChannel ();

    try{
        // An IllegalArgumentException from the card lookup is swallowed, so the current page stays
        // as it is.
        if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")  ) card.setCard("Gain");
    }catch(java.lang.IllegalArgumentException e){
    }
}
/****************************************************************************************************/
 /**
 * Snaps the settings of every card after the communication card; the loop ends
 * when the card index runs past the last card.
 */
 protected void harvestCameraSettings (RefString     attrib,Object parms[]){
try {
// Starts at 1, the Gain page, and relies on getCardComponent throwing IllegalArgumentException
// past the last page.
int   ii    = 1;
while(true){
    snapSettings(attrib,parms,card.getCardComponent (  (ii++)  ));
}
}catch(java.lang.IllegalArgumentException e){
}
 }
 //////////////////////////////////////////

protected void setMuiDisable(CameraState cameraState){
    // Enables widgets according to the channel state and the timing mode; the parent's version
    // runs last for the inherited controls.
    TexasInstrumentsTVP7002State state = (TexasInstrumentsTVP7002State)cameraState;
boolean channelOpenOrOffline = isChannelOpenOrOffline();
isChannelOpen          ();
///
ni_revision.setActive(false,channelOpenOrOffline?3:0                             );
ni_alcOutputStatus[0].setActive(false,channelOpenOrOffline?3:0                             );
ni_alcOutputStatus[1].setActive(false,channelOpenOrOffline?3:0                             );
ni_alcOutputStatus[2].setActive(false,channelOpenOrOffline?3:0                             );

ni_linesPerFrameStatus.setActive(false,channelOpenOrOffline?3:0                             );
ni_hsyncWidthStatus.setActive(false,channelOpenOrOffline?3:0                             );
ni_vsyncWidthStatus.setActive(false,channelOpenOrOffline?3:0                             );
ni_clocksPerLineStatus.setActive(false,channelOpenOrOffline?3:0                             );

gon_linesPerFrameStatus2.setActive(false,channelOpenOrOffline?3:0                             );
gon_syncDetectStatus.setActive(false,channelOpenOrOffline?3:0                             );
lst_pllStd.setActive(channelOpenOrOffline,0);

// The four PLL register inputs are editable only in "PLL" mode. In "RATE" or a preset they are
// computed by pllStd, so editing them would be overwritten.
ni_pllDiv.setActive(
channelOpenOrOffline && state.pllStd.equals("PLL")
,           channelOpenOrOffline?4:0);
ni_pllControlVco.setActive(
channelOpenOrOffline && state.pllStd.equals("PLL")
,           channelOpenOrOffline?4:0);

ni_pllControlCpc.setActive(
channelOpenOrOffline && state.pllStd.equals("PLL")
,           channelOpenOrOffline?4:0);

ni_pllPhaseSelect.setActive(
channelOpenOrOffline && state.pllStd.equals("PLL")
,      channelOpenOrOffline?4:0                             );

// Line rate and pixel clocks are editable only in "RATE" mode. When a preset is chosen, neither
// this pair nor the PLL inputs are active.
ni_lineRate.setActive(channelOpenOrOffline     && state.pllStd.equals("RATE"),0);
ni_pixelClk.setActive(channelOpenOrOffline     && state.pllStd.equals("RATE"),0);

ni_clampWidth.setActive(channelOpenOrOffline,0);
ni_clampStart.setActive(channelOpenOrOffline,0);
ni_hsyncOutputWidth.setActive(channelOpenOrOffline,0);
ni_fineGain[0].setActive(channelOpenOrOffline,0);
ni_fineGain[1].setActive(channelOpenOrOffline,0);
ni_fineGain[2].setActive(channelOpenOrOffline,0);
ni_fineOffset[0].setActive(channelOpenOrOffline,0);
ni_fineOffset[1].setActive(channelOpenOrOffline,0);
ni_fineOffset[2].setActive(channelOpenOrOffline,0);

gon_syncControl1.setActive(channelOpenOrOffline,0);
gon_pllAndClampControl.setActive(channelOpenOrOffline,0);
ni_sogThresholdThreshold.setActive(channelOpenOrOffline,0);
gon_sogThreshold.setActive(channelOpenOrOffline,0);
ni_syncSeparatorThreshold.setActive(channelOpenOrOffline,0);
ni_pllPreCoast.setActive(channelOpenOrOffline,0);
ni_pllPostCoast.setActive(channelOpenOrOffline,0);
gon_outputFormatter.setActive(channelOpenOrOffline,0);
gon_miscControl1.setActive(channelOpenOrOffline,0);
gon_miscControl2.setActive(channelOpenOrOffline,0);
gon_miscControl3.setActive(channelOpenOrOffline,0);
gon_miscControl4.setActive(channelOpenOrOffline,0);
gon_inputMuxSelect1.setActive(channelOpenOrOffline,0);
gon_inputMuxSelect2.setActive(channelOpenOrOffline,0);

ni_coarseGain[0].setActive(channelOpenOrOffline,0);
ni_coarseGain[1].setActive(channelOpenOrOffline,0);
ni_coarseGain[2].setActive(channelOpenOrOffline,0);
ni_coarseOffset[0].setActive(channelOpenOrOffline,0);
ni_coarseOffset[1].setActive(channelOpenOrOffline,0);
ni_coarseOffset[2].setActive(channelOpenOrOffline,0);
ni_hsyncOutputStart.setActive(channelOpenOrOffline,0);

ni_miscControl4YAdjustDelay.setActive(channelOpenOrOffline,0);
ni_macStripperWidth.setActive(channelOpenOrOffline,0);

gon_alcEnable.setActive(channelOpenOrOffline,0);
gon_alcFilter.setActive(channelOpenOrOffline,0);
gon_fineClampControl.setActive(channelOpenOrOffline,0);
gon_powerControl.setActive(channelOpenOrOffline,0);
gon_adcSetup.setActive(channelOpenOrOffline,0);
gon_coarseClampControl.setActive(channelOpenOrOffline,0);
gon_sogClamp.setActive(channelOpenOrOffline,0);
ni_rgbCoarseClampControl.setActive(channelOpenOrOffline,0);
ni_sogCoarseClampControl.setActive(channelOpenOrOffline,0);
ni_alcPlacement.setActive(channelOpenOrOffline,0);
ni_vsyncAlignment.setActive(channelOpenOrOffline,0);

gon_syncBypass.setActive(channelOpenOrOffline,0);
ni_lineLengthTolerance.setActive(channelOpenOrOffline,0);
ni_videoBandwidthControl.setActive(channelOpenOrOffline,0);

ni_vblkField0LineOffset.setActive(channelOpenOrOffline,0);
ni_vblkField1LineOffset.setActive(channelOpenOrOffline,0);
ni_vblkField0Duration.setActive(channelOpenOrOffline,0);
ni_vblkField1Duration.setActive(channelOpenOrOffline,0);
ni_fbitField0StartLineOffset.setActive(channelOpenOrOffline,0);
ni_fbitField1StartLineOffset.setActive(channelOpenOrOffline,0);

btn_importFile[0].setActive(channelOpenOrOffline,0);
 
on_autoReadReg.setActive(channelOpenOrOffline,0);
on_autoRiteReg.setActive(channelOpenOrOffline,0);

  ni_rawdata.setActive((channelOpenOrOffline           )   , 0);
  ni_rawadrs.setActive((channelOpenOrOffline           )   , 0);
btn_rawread.setActive((channelOpenOrOffline           )   , 0);
btn_rawdump.setActive((channelOpenOrOffline           )   , 0);
btn_rawwrite.setActive((channelOpenOrOffline      )   , 0);
//////

super.setMuiDisable(state);

}
/****************************************************************************************************/
 /**
 * Copies the values of the MUI inputs into the given state.
 * @see #setMuiInput
 */

protected void getMuiInput(CameraState cameraState,Object src){
    // Copies every editable widget value into the state. Status fields such as revision,
    // alcOutput, the frame and line counts and syncDetectStatus are not touched, so they keep
    // whatever camDownloadID last read.
    TexasInstrumentsTVP7002State   state  = (TexasInstrumentsTVP7002State)cameraState;


// The casts match the reference types each widget was built with: RefInt for integer fields and
// RefDbl for phase, line rate and gains.
state.	 pllDiv                       =((RefInt)(ni_pllDiv.getTheVar())).get();
state.	 pllControlVco                =((RefInt)(ni_pllControlVco.getTheVar())).get();
state.	 pllControlCpc                =((RefInt)(ni_pllControlCpc.getTheVar())).get();
state.	 pllPhaseSelect               =((RefDbl)(ni_pllPhaseSelect.getTheVar())).get();

state.lineRate                       =((RefDbl)(ni_lineRate.getTheVar())).get();
state.pixelClk                       =((RefInt)(ni_pixelClk.getTheVar())).get();

state.	 clampWidth               	   	   =((RefInt)(ni_clampWidth.getTheVar())).get();
state.	 clampStart                       =((RefInt)(ni_clampStart.getTheVar())).get();
state.	 hsyncOutputWidth                 =((RefInt)(ni_hsyncOutputWidth.getTheVar())).get();

state.fineGain[0]                    =((RefDbl)(ni_fineGain[0].getTheVar())).get();
state.fineGain[1]                    =((RefDbl)(ni_fineGain[1].getTheVar())).get();
state.fineGain[2]                    =((RefDbl)(ni_fineGain[2].getTheVar())).get();

state.fineOffset[0]                    =((RefInt)(ni_fineOffset[0].getTheVar())).get();
state.fineOffset[1]                    =((RefInt)(ni_fineOffset[1].getTheVar())).get();
state.fineOffset[2]                    =((RefInt)(ni_fineOffset[2].getTheVar())).get();



state.sogThresholdThreshold         =((RefInt)(ni_sogThresholdThreshold.getTheVar())).get();
state.syncSeparatorThreshold         =((RefInt)(ni_syncSeparatorThreshold.getTheVar())).get();
state.pllPreCoast                    =((RefInt)(ni_pllPreCoast.getTheVar())).get();
state.pllPostCoast                   =((RefInt)(ni_pllPostCoast.getTheVar())).get();

state.coarseGain[0]                  =((RefDbl)(ni_coarseGain[0].getTheVar())).get();
state.coarseGain[1]                  =((RefDbl)(ni_coarseGain[1].getTheVar())).get();
state.coarseGain[2]                  =((RefDbl)(ni_coarseGain[2].getTheVar())).get();

state.coarseOffset[0]                  =((RefInt)(ni_coarseOffset[0].getTheVar())).get();
state.coarseOffset[1]                  =((RefInt)(ni_coarseOffset[1].getTheVar())).get();
state.coarseOffset[2]                  =((RefInt)(ni_coarseOffset[2].getTheVar())).get();
state.hsyncOutputStart            		=((RefInt)(ni_hsyncOutputStart.getTheVar())).get();
state.miscControl4YAdjustDelay     	=((RefInt)(ni_miscControl4YAdjustDelay.getTheVar())).get();
state.macStripperWidth                   =((RefInt)(ni_macStripperWidth.getTheVar())).get();

state.rgbCoarseClampControl                    =((RefInt)(ni_rgbCoarseClampControl.getTheVar())).get();
state.sogCoarseClampControl                    =((RefInt)(ni_sogCoarseClampControl.getTheVar())).get();
 
state.alcPlacement                     =((RefInt)(ni_alcPlacement.getTheVar())).get();
state.vsyncAlignment                     =((RefInt)(ni_vsyncAlignment.getTheVar())).get();
 
state.lineLengthTolerance                =((RefInt)(ni_lineLengthTolerance.getTheVar())).get();
state.videoBandwidthControl                =((RefInt)(ni_videoBandwidthControl.getTheVar())).get();

 
state.vblkField0LineOffset                 =((RefInt)(ni_vblkField0LineOffset.getTheVar())).get();
state.vblkField1LineOffset                 =((RefInt)(ni_vblkField1LineOffset.getTheVar())).get();
state.vblkField0Duration                   =((RefInt)(ni_vblkField0Duration.getTheVar())).get();
state.vblkField1Duration                   =((RefInt)(ni_vblkField1Duration.getTheVar())).get();
state.fbitField0StartLineOffset                 =((RefInt)(ni_fbitField0StartLineOffset.getTheVar())).get();
state.fbitField1StartLineOffset                 =((RefInt)(ni_fbitField1StartLineOffset.getTheVar())).get();
////////

state.pllStd                         =(String)(lst_pllStd.getTheVar().get());
// The bit-group widgets hand back the whole register value, including any bits read from the chip
// that their items do not cover. camUploadState applies the register masks when sending.
state.syncControl1                          =gon_syncControl1.getTheVar().get();
state.pllAndClampControl                   =gon_pllAndClampControl.getTheVar().get();
state.sogThreshold                           =gon_sogThreshold.getTheVar().get();
state.outputFormatter                       =gon_outputFormatter.getTheVar().get();
state.miscControl1                         =gon_miscControl1.getTheVar().get();
state.miscControl2                         =gon_miscControl2.getTheVar().get();
state.miscControl3                         =gon_miscControl3.getTheVar().get();
state.miscControl4                         =gon_miscControl4.getTheVar().get();
state.inputMuxSelect1                    =gon_inputMuxSelect1.getTheVar().get();
state.inputMuxSelect2                    =gon_inputMuxSelect2.getTheVar().get();

state.alcEnable                             =gon_alcEnable.getTheVar().get();
state.alcFilter                             =gon_alcFilter.getTheVar().get();
state.fineClampControl                       =gon_fineClampControl.getTheVar().get();
state.powerControl                       =gon_powerControl.getTheVar().get();
state.adcSetup                             =gon_adcSetup.getTheVar().get();
state.coarseClampControl                       =gon_coarseClampControl.getTheVar().get();
state.sogClamp                           =gon_sogClamp.getTheVar().get();
 state.syncBypass                          =gon_syncBypass.getTheVar().get();

// The parent copies its own inherited fields after this class's fields are set.
super.getMuiInput(state,src);
}
/////////////////////////////////
protected void setMuiInput(CameraState cameraState){
    // Pushes every state field into its widget, the reverse of getMuiInput, including the
    // read-only status values.
    TexasInstrumentsTVP7002State   state   = (TexasInstrumentsTVP7002State)cameraState;

// The mode list is refreshed first with a fresh reference holding the state's pllStd string.
lst_pllStd.updateVar(new RefObjVar(state.pllStd));

ni_revision.updateVar                     (state.revision                     );
ni_alcOutputStatus[0].updateVar                     (state.alcOutput[0]                     );
ni_alcOutputStatus[1].updateVar                     (state.alcOutput[1]                     );
ni_alcOutputStatus[2].updateVar                     (state.alcOutput[2]                     );

ni_linesPerFrameStatus.updateVar                     (state.linesPerFrame                     );
ni_hsyncWidthStatus.updateVar                     (state.hsyncWidth                     );
ni_vsyncWidthStatus.updateVar                     (state.vsyncWidth                     );
ni_clocksPerLineStatus.updateVar                     (state.clocksPerLineStatus                     );


ni_pllDiv.updateVar                        (state.pllDiv                     	  );
ni_pllControlVco.updateVar                        (state.pllControlVco                    	  );
ni_pllControlCpc.updateVar                        (state.pllControlCpc                    	  );
ni_pllPhaseSelect.updateVar                      (state.pllPhaseSelect                 	  );

ni_lineRate.updateVar                     (state.lineRate                     );
ni_pixelClk.updateVar                     (state.pixelClk                     );

ni_clampWidth.updateVar                        (state.clampWidth                     	  );
ni_clampStart.updateVar                        (state.clampStart                     	  );
ni_hsyncOutputWidth.updateVar                  (state.hsyncOutputWidth               	  );
ni_fineGain[0].updateVar                       (state.fineGain[0]                   		  );
ni_fineGain[1].updateVar                       (state.fineGain[1]                   		  );
ni_fineGain[2].updateVar                       (state.fineGain[2]                   		  );
ni_fineOffset[0].updateVar                       (state.fineOffset[0]                   		  );
ni_fineOffset[1].updateVar                       (state.fineOffset[1]                   		  );
ni_fineOffset[2].updateVar                       (state.fineOffset[2]                   		  );


ni_sogThresholdThreshold.updateVar                      (state.sogThresholdThreshold                     );
ni_syncSeparatorThreshold.updateVar                      (state.syncSeparatorThreshold                     );
ni_pllPreCoast.updateVar                      (state.pllPreCoast                     );
ni_pllPostCoast.updateVar                      (state.pllPostCoast                     );

ni_coarseGain[0].updateVar                     (state.coarseGain[0]                   );
ni_coarseGain[1].updateVar                     (state.coarseGain[1]                   );
ni_coarseGain[2].updateVar                     (state.coarseGain[2]                   );
ni_coarseOffset[0].updateVar                     (state.coarseOffset[0]                   );
ni_coarseOffset[1].updateVar                     (state.coarseOffset[1]                   );
ni_coarseOffset[2].updateVar                     (state.coarseOffset[2]                   );
ni_hsyncOutputStart.updateVar                     (state.hsyncOutputStart                   );
ni_miscControl4YAdjustDelay.updateVar                     (state.miscControl4YAdjustDelay                   );
ni_macStripperWidth.updateVar                     (state.macStripperWidth                   );

ni_rgbCoarseClampControl.updateVar                     (state.rgbCoarseClampControl                   );
ni_sogCoarseClampControl.updateVar                     (state.sogCoarseClampControl                   );

ni_alcPlacement.updateVar                     (state.alcPlacement                   );
ni_vsyncAlignment.updateVar                     (state.vsyncAlignment                   );

ni_lineLengthTolerance.updateVar                     (state.lineLengthTolerance                   );
ni_videoBandwidthControl.updateVar                     (state.videoBandwidthControl                   );

ni_vblkField0LineOffset.updateVar                     (state.vblkField0LineOffset                   );
ni_vblkField1LineOffset.updateVar                     (state.vblkField1LineOffset                   );
ni_vblkField0Duration.updateVar                     (state.vblkField0Duration                   );
ni_vblkField1Duration.updateVar                     (state.vblkField1Duration                   );
ni_fbitField0StartLineOffset.updateVar                     (state.fbitField0StartLineOffset                   );
ni_fbitField1StartLineOffset.updateVar                     (state.fbitField1StartLineOffset                   );

gon_linesPerFrameStatus2.updateVar         (state.linesPerFrameStatus2                     );
gon_syncDetectStatus.updateVar         (state.syncDetectStatus                     );
gon_syncControl1.updateVar                    (state.syncControl1                    );

gon_pllAndClampControl.updateVar                    (state.pllAndClampControl                    );
gon_sogThreshold.updateVar                    (state.sogThreshold                    );
gon_outputFormatter.updateVar                    (state.outputFormatter                    );
gon_miscControl1.updateVar                    (state.miscControl1                    );
gon_miscControl2.updateVar                    (state.miscControl2                    );
gon_miscControl3.updateVar                    (state.miscControl3                    );
gon_miscControl4.updateVar                    (state.miscControl4                    );
gon_inputMuxSelect1.updateVar                    (state.inputMuxSelect1                    );
gon_inputMuxSelect2.updateVar                    (state.inputMuxSelect2                    );

gon_alcEnable.updateVar                                 (state.alcEnable                                 );
gon_alcFilter.updateVar                                 (state.alcFilter                                 );
gon_fineClampControl.updateVar                           (state.fineClampControl                           );
gon_powerControl.updateVar                           (state.powerControl                           );
gon_adcSetup.updateVar                                 (state.adcSetup                                 );
gon_coarseClampControl.updateVar                           (state.coarseClampControl                           );
gon_sogClamp.updateVar                                 (state.sogClamp                                 );
gon_syncBypass  .updateVar                              (state.syncBypass                             );

// The parent refreshes the inherited controls once this class's widgets hold the new values.
super.setMuiInput(state);

}
/////////////////////////////////////////////
private void pllStd(TexasInstrumentsTVP7002State cameraState){

// In "PLL" mode the four H-PLL fields are whatever the user entered or camDownloadState read, so
// nothing is derived.
if (cameraState.pllStd.equals("PLL")) {
return;
}

if (cameraState.pllStd.equals("RATE")){
// In RATE mode the divider is the clocks-per-line count itself; for example, 800 gives register
// 0x01 = 50 and the upper nibble of 0x02 = 0.
int divider    = cameraState.pixelClk;
cameraState.pllDiv = divider;

// The VCO band is chosen from this product. With lineRate 31.5 and pixelClk 800, vco = 31.5 × 800
// / 1000 = 25.2, which is below 36, so the band is 0 and cpc is 75.
double vco     = cameraState.lineRate*cameraState.pixelClk/1000;
int    cpc;

// The thresholds 36, 70 and 135 split the product into four bands, 0 to 3. Each band also picks
// the cpc base value used for the charge-pump current below.
if (vco<36.0){
    cpc = 75;
    cameraState.pllControlVco = 0;
}else{
    if(vco<70){
        cpc = 85;
        cameraState.pllControlVco = 1;
    }else{
        if(vco<135){
            cpc = 150;
            cameraState.pllControlVco = 2;
        }else{
            cpc = 200;
            cameraState.pllControlVco = 3;
        }
    }
}

// The current is 40 × cpc / pixelClk, capped at 7, the largest 3-bit value. In the example above,
// 40 × 75 / 800 = 3.75, which rounds to 4.
cameraState.pllControlCpc = IntX.round(Math.min(7.0,40.0*cpc/cameraState.pixelClk));
// RATE mode always resets the phase to 0 degrees.
cameraState.pllPhaseSelect = 0.0;
}else{
// For a preset, divider, lowbits, vco and phase start at zero. A name that matches no table entry
// therefore yields pllDiv 0, VCO gain 0, current 0 and phase 0.
int   	 	divider          = 0;
int   	 	lowbits          = 0;
int   	 	vco          = 0; 
int    		phase        = 0;
String 	 	testName = cameraState.pllStd;




// Each entry gives the divider's upper eight bits, the byte whose top nibble holds the divider's
// low four bits, the byte for register 0x03, and the byte for register 0x04. The string must match
// the value given to lst_pllStd exactly.
if(testName.equals("VGA 640x480 59.94 Hz"   )){divider = 50;lowbits =   0; vco  =  0x20;phase = 0;}
if(testName.equals("VGA 640x480 72.809 Hz"  )){divider = 52;lowbits =   0; vco  =  0x20;phase = 0;}
if(testName.equals("VGA 640x480 75 Hz"      )){divider = 52;lowbits = 128; vco  =  0x20;phase = 0;}
if(testName.equals("VGA 640x480 85.008 Hz"  )){divider = 52;lowbits =   0; vco  =  0x60;phase = 0;}

if(testName.equals("SVGA 800x600 56.25 Hz"  )){divider = 64;lowbits =   0; vco  =  0x58;phase = 0;} 
if(testName.equals("SVGA 800x600 60.317 Hz" )){divider = 66;lowbits =   0; vco  =  0x58;phase = 0;}
if(testName.equals("SVGA 800x600 72.188 Hz" )){divider = 65;lowbits =   0; vco  =  0x58;phase = 0;}
if(testName.equals("SVGA 800x600 75 Hz"     )){divider = 66;lowbits =   0; vco  =  0x58;phase = 0;}
if(testName.equals("SVGA 800x600 85.061 Hz" )){divider = 65;lowbits = 128; vco  =  0x58;phase = 0;}

if(testName.equals("XGA 1024x768 60.004 Hz" )){divider = 84;lowbits =   0; vco  =  0x58;phase = 0;}
if(testName.equals("XGA 1024x768 70.068 Hz" )){divider = 83;lowbits =   0; vco  =  0xA8;phase = 0;}
if(testName.equals("XGA 1024x768 75.029 Hz" )){divider = 82;lowbits =   0; vco  =  0xA8;phase = 0;}
if(testName.equals("XGA 1024x768 84.997 Hz" )){divider = 86;lowbits =   0; vco  =  0xA0;phase = 0;}

if(testName.equals("WXGA 1280x768 59.995 Hz")){divider = 90;lowbits =   0; vco  =  0x50;phase = 0;}
if(testName.equals("WXGA 1280x768 59.87 Hz" )){divider =104;lowbits =   0; vco  =  0xA0;phase = 0;}
if(testName.equals("WXGA 1280x768 74.893 Hz")){divider =106;lowbits =   0; vco  =  0xA0;phase = 0;}
if(testName.equals("WXGA 1280x768 84.837 Hz")){divider =107;lowbits =   0; vco  =  0xA0;phase = 0;}

if(testName.equals("SXGA 1280x1024 60.02 Hz" )){divider =105;lowbits = 128; vco  =  0xA0;phase = 0;} 
if(testName.equals("SXGA 1280x1024 75.025 Hz")){divider =105;lowbits = 128; vco  =  0xE8;phase = 0;} 
if(testName.equals("SXGA 1280x1024 85.024 Hz")){divider =108;lowbits =   0; vco  =  0xE8;phase = 0;} 

if(testName.equals("SXGA+ 1400x1050 59.948 Hz")){divider = 97;lowbits = 128; vco  =  0xA0;phase = 0;}
if(testName.equals("SXGA+ 1400x1050 59.978 Hz")){divider =116;lowbits = 128; vco  =  0x98;phase = 0;}
if(testName.equals("SXGA+ 1400x1050 74.867 Hz")){divider =118;lowbits = 128; vco  =  0xE0;phase = 0;}

if(testName.equals("WXGA+ 1440x900 59.901 Hz")){divider =100;lowbits =   0; vco  =  0xA0;phase = 0;}
if(testName.equals("WXGA+ 1440x900 59.887 Hz")){divider =119;lowbits =   0; vco  =  0x98;phase = 0;}
if(testName.equals("WXGA+ 1440x900 74.984 Hz")){divider =121;lowbits =   0; vco  =  0xE0;phase = 0;}
if(testName.equals("WXGA+ 1440x900 84.842 Hz")){divider =122;lowbits =   0; vco  =  0xE0;phase = 0;}

if(testName.equals("UXGA 1600x1200 60 Hz")    ){divider =135;lowbits =   0; vco  =  0xE0;phase = 0;}

if(testName.equals("Video 720x480i 29.97 Hz")){divider = 53;lowbits = 160; vco  =  0x18;phase = 0;}
if(testName.equals("Video 720x576i 25 Hz"   )){divider = 54;lowbits =   0; vco  =  0x18;phase = 0;}
if(testName.equals("Video 720x480p 59.94 Hz")){divider = 53;lowbits = 160; vco  =  0x18;phase = 0;}
if(testName.equals("Video 720x576p 60 Hz"   )){divider = 54;lowbits =   0; vco  =  0x18;phase = 0;}

if(testName.equals("Video 1280x720p 60 Hz")   ){divider =103;lowbits =  32; vco  =  0xA0;phase = 0;} 
if(testName.equals("Video 1280x720p 50 Hz")   ){divider =123;lowbits = 192; vco  =  0x98;phase = 0;} 

if(testName.equals("Video 1920x1080i 60 Hz")  ){divider =137;lowbits = 128; vco  =  0x98;phase = 0;} 
if(testName.equals("Video 1920x1080i 50 Hz")  ){divider =165;lowbits =   0; vco  =  0x90;phase = 0;} 
if(testName.equals("Video 1920x1080p 60 Hz")   ){divider =137;lowbits = 128; vco  =  0xE0;phase = 0;} 
if(testName.equals("Video 1920x1080p 50 Hz")   ){divider =165;lowbits = 0; vco  =  0xD8;phase = 0;} 

// Rebuilds the 12-bit divider. For divider 52 and lowbits 128: 52 << 4 = 832, 128 >> 4 = 8, giving
// pllDiv 840. camUploadState then sends 840 >> 4 = 52 and the low byte of 840 << 4, which is 0x80.
cameraState.pllDiv           = (divider << 4)|(lowbits >>  4);
// Splits the table's register 0x03 byte into its fields, the same way camDownloadState does. For
// 0x58, (88 >> 6) & 3 = 1 and (88 >> 3) & 7 = 3, and the upload rebuilds (1 << 6) | (3 << 3) =
// 0x58.
cameraState.pllControlVco    = (vco     >>  6)&3;
cameraState.pllControlCpc    = (vco     >>  3)&7;
cameraState.pllPhaseSelect   = MathX.toRadians(MathX.interpolateXtoY(((phase>>3)&31),0.0,31.0,0.0,348.75));



}


}
 //////////////////////////////////////////
protected void setStateConstraints       (Object source,CameraState cameraState){
    TexasInstrumentsTVP7002State   state           			   = (TexasInstrumentsTVP7002State)cameraState;
    // The PLL fields are derived before the parent applies its own constraints, so the parent sees
    // the final divider and phase.
    pllStd(state);
    super.setStateConstraints(source,state);
}

/////////////////////////////////////////////////////////////////
private void send                    (
OutputStream   destination,
int      registerNumber,
byte     registerValue

)throws SerialControlException                   {

// A null destination means writing to the chip now. The write is logged first, and an error
// message built from the channel's text replaces the original failure while keeping its code.
if(destination == null){
try {
byte data[] = {registerValue};
logIoctlWrite((byte)registerNumber,data) ;
// Each call sends exactly one data byte to one register address through the channel.
rs232.ioctlwrite (registerNumber, data);
} catch(SerialControlException e){
throw new SerialControlException   (e.code,errorMessage(e.getMessage(),""));
}

}else{
// With a stream, the register is recorded instead of written: one address byte and one value byte.
// This is the pair layout that camUploadDataStream reads back.
try {
destination.write ((byte)registerNumber);
destination.write (registerValue       );
} catch(IOException e){
// A stream failure is rethrown as a SerialControlException with code -22 and the I/O message
// attached.
throw new SerialControlException   (-22,errorMessage(SerialControlException.mesgIO,e.getMessage(),""));
}

}


}
/////////////////////////////////////////////////////////////////
private int  query (
int     registerNumber

)throws SerialControlException                     {

// Makes state.retries + 1 attempts in all. For example, with retries 2 the read is tried three
// times, and only the failure of the last attempt is thrown.
for (int yy = state.retries;;){
try {
byte data[] = {0};

// The read fills the single-byte buffer in place, and the read is logged only after it succeeds.
rs232.ioctlread ( registerNumber,data                     );
logIoctlRead      ((byte)registerNumber, data);

    // The mask turns the signed byte into 0..255, so a register holding 0xF0 returns 240 rather
    // than -16.
    return (data[0]&255);
} catch (SerialControlException eee){
    if (yy<=0){
    throw new SerialControlException   (eee.code,errorMessage(eee.getMessage(),"","")); 

    }
    yy--;
}
}


}



/////////////////////////////////////////////
protected void camDownloadID(CameraState cameraState)throws SerialControlException{
// Reads the revision and the read-only status registers into the state. These values come only
// from here, since getMuiInput does not copy them.
TexasInstrumentsTVP7002State   state = (TexasInstrumentsTVP7002State)cameraState;

 // Clearing the fields first means that if a query throws, every field not yet read stays 0
 // instead of keeping an older value.
 state.revision             =0;
 state.syncDetectStatus             =0;

state.alcOutput[0]=0;
state.alcOutput[1]=0;
state.alcOutput[2]=0;

state.linesPerFrame=0;
state.linesPerFrameStatus2=0;
state.clocksPerLineStatus=0;
state.hsyncWidth=0;
state.vsyncWidth=0;

  state.revision   = query(0x00);


int regC = query(0x14);

  state.syncDetectStatus   = regC;



// Each channel's ALC output is ten bits: a low byte from registers 0x23, 0x24 and 0x25, plus two
// high bits packed into register 0x27.
int blue0  = query(0x23);
int green0 = query(0x24);
int red0   = query(0x25);
int bits   = query(0x27);

// Bits 5..4 of register 0x27 become bits 9..8 of the value read from 0x25, bits 3..2 go with 0x24,
// and bits 1..0 go with 0x23. For example, 0x25 = 0x34 with 0x27 = 0x10 gives 0x134 = 308.
state.alcOutput[0]=red0   | ((bits<<4)&0x300);
state.alcOutput[1]=green0 | ((bits<<6)&0x300);
state.alcOutput[2]=blue0  | ((bits<<8)&0x300);




           regC = query(0x37);
int        regD = query(0x38);

// Lines per frame is 12 bits: register 0x37 is the low byte and the low nibble of 0x38 adds bits
// 11..8. For example, 0x0D and 0x12 give 0x20D = 525.
state.linesPerFrame=regC|((regD&0x0F)<<8);
// Bits 5..4 of register 0x38 are flags for the status toggle, kept at their own positions to match
// its item masks 0x20 and 0x10.
state.linesPerFrameStatus2=regD&0x30;

// Clocks per line is assembled the same way from registers 0x39 and 0x3A.
regC = query(0x39);
regD = query(0x3A);  
state.clocksPerLineStatus=regC|((regD&0x0F)<<8);


regC = query(0x3B);

state.hsyncWidth=regC;

regC = query(0x3C);

// Only the five low bits of register 0x3C are kept as the VSYNC width.
state.vsyncWidth=regC&0x1F;

    super.camDownloadID(state);

}
/////////////////////////////////////////////
protected int camUploadState (       OutputStream destination, CameraState newstate,CameraState old)throws SerialControlException{
    // Writes the new state to the chip, or to a stream when destination is given. With old null
    // every register group is sent; otherwise a group is sent only when one of its fields differs.
    // Fields that share a register, or that are sent as a pair, are compared together and written
    // together.
    TexasInstrumentsTVP7002State cameraState = (TexasInstrumentsTVP7002State)newstate;
TexasInstrumentsTVP7002State oldState    = (TexasInstrumentsTVP7002State)old;

    
if (oldState==null || cameraState.pllDiv!=oldState.pllDiv                                              ){
// The byte casts keep bits 11..4 for register 0x01 and put bits 3..0 into the upper nibble of
// 0x02.
send(destination,0x01,         (byte)(        cameraState.pllDiv>>4        ));
send(destination,0x02,         (byte)(        cameraState.pllDiv<<4        ));
}            

if (oldState==null || (
                        cameraState.pllControlVco!=oldState.pllControlVco ||
                        cameraState.pllControlCpc!=oldState.pllControlCpc                             
                                                        )
){send(destination,0x03,    	(byte)(
(cameraState.pllControlVco<<6)|
(cameraState.pllControlCpc<<3)
))						;}

if (oldState==null || cameraState.pllPhaseSelect!=oldState.pllPhaseSelect){
// Converts radians to degrees, maps 0..348.75 back onto steps 0..31, rounds, and shifts into bits
// 7..3. For example, 33.75 degrees gives step 3 and the byte 0x18.
send(destination,0x04,         (byte)(                                                                     
( 
IntX.round(MathX.interpolateYtoX(MathX.toDegrees(cameraState.pllPhaseSelect),0.0,31.0,0,348.75))
<<3
)
));
}

// Clamp start and width always go out together, so the pair stays consistent on the chip.
if (oldState==null || cameraState.clampStart!=oldState.clampStart || 
                       cameraState.clampWidth!=oldState.clampWidth){
send(destination,0x05,    	(byte)(cameraState.clampStart));
send(destination,0x06,    	(byte)(cameraState.clampWidth));
}
            
if (oldState==null || cameraState.hsyncOutputWidth!=oldState.hsyncOutputWidth)   		
send(destination,0x07,    	(byte)(cameraState.hsyncOutputWidth));

// Doubles are compared exactly, so any change in one channel's dB value rewrites all three gain
// registers.
if (
oldState==null || 
cameraState.fineGain[0]!=oldState.fineGain[0] || 
cameraState.fineGain[1]!=oldState.fineGain[1] || 
cameraState.fineGain[2]!=oldState.fineGain[2] 
)
{

// Converts dB to linear gain and maps 1.0..2.0 onto codes 0..255, rounded.
int gainRed   = IntX.round(MathX.interpolateYtoX(MathX.dBGainToGain(cameraState.fineGain[0]),0.0,255.0,1.0,2.0));
int gainGreen = IntX.round(MathX.interpolateYtoX(MathX.dBGainToGain(cameraState.fineGain[1]),0.0,255.0,1.0,2.0));
int gainBlue  = IntX.round(MathX.interpolateYtoX(MathX.dBGainToGain(cameraState.fineGain[2]),0.0,255.0,1.0,2.0));
            

// The registers run blue, green, red, the reverse of the array index order.
send(destination,0x08,       (byte)(gainBlue));
send(destination,0x09,       (byte)(gainGreen));
send(destination,0x0A,       (byte)(gainRed));

}

// Any offset change rewrites all four registers, because the two low bits of every channel share
// register 0x1D.
if (
oldState==null || 
cameraState.fineOffset[0]!=oldState.fineOffset[0] || 
cameraState.fineOffset[1]!=oldState.fineOffset[1] || 
cameraState.fineOffset[2]!=oldState.fineOffset[2] 
)
{
// Both branches produce the same offset-binary code, 0x200 + offset; for example, -3 gives 509.
int offsetRed   = cameraState.fineOffset[0]>=0?0x0200+cameraState.fineOffset[0]:0x0200+cameraState.fineOffset[0];
int offsetGreen = cameraState.fineOffset[1]>=0?0x0200+cameraState.fineOffset[1]:0x0200+cameraState.fineOffset[1];
int offsetBlue  = cameraState.fineOffset[2]>=0?0x0200+cameraState.fineOffset[2]:0x0200+cameraState.fineOffset[2];

// The upper eight bits of each 10-bit code go to 0x0B (blue), 0x0C (green) and 0x0D (red); for
// example, 509 >> 2 = 127.
send(destination,0x0B,     (byte)(offsetBlue>>2))          ;
send(destination,0x0C,     (byte)(offsetGreen>>2))          ;
send(destination,0x0D,     (byte)(offsetRed>>2))          ;

// Register 0x1D packs the low two bits as red in 5..4, green in 3..2 and blue in 1..0. For
// example, 509 & 3 = 1 lands in the blue slot.
send(destination,0x1D,     (byte)((offsetRed&3) << 4 | (offsetGreen&3) << 2 | (offsetBlue&3))          );
            
}


if (oldState==null || cameraState.syncControl1!=oldState.syncControl1)
send(destination,0x0E,   (byte)(cameraState.syncControl1           				)  ); 

if (oldState==null || cameraState.pllAndClampControl!=oldState
.pllAndClampControl)send(destination,0x0F,   (byte)(cameraState.pllAndClampControl           		)  ); 


// Rebuilds register 0x10 from its two widgets: the threshold in bits 7..3 and the clamp selects in
// bits 2..0.
if (
oldState==null || 
cameraState.sogThresholdThreshold!=oldState.sogThresholdThreshold ||
cameraState.sogThreshold!=oldState.sogThreshold
)
send(destination,0x10,   (byte)((cameraState.sogThresholdThreshold<<3)|(cameraState.sogThreshold&7)           		)  ); 

if (oldState==null || cameraState.syncSeparatorThreshold!=oldState.syncSeparatorThreshold)send(destination,0x11,   (byte)(cameraState.syncSeparatorThreshold)  ); 

if (oldState==null || 
cameraState.pllPreCoast!=oldState.pllPreCoast || 
cameraState.pllPostCoast!=oldState.pllPostCoast 
)
{
send(destination,0x12,   (byte)(cameraState.pllPreCoast)          ); 
send(destination,0x13,   (byte)(cameraState.pllPostCoast)  ); 
}

// Bit 4 is masked off before sending, leaving only the code range, clamp pulse, CbCr order, 4:2:2
// and embedded-sync bits.
if (oldState==null || cameraState
.outputFormatter!=oldState.outputFormatter)send(destination,0x15,   (byte)(cameraState.outputFormatter&0x6F)  ); 

// Registers 0x16, 0x17 and 0x18 are sent as one group, each masked to the bits its widget offers:
// 0x13, 0x73 and 0x37.
if (oldState==null || 
cameraState.miscControl1!=oldState.miscControl1 || 
cameraState.miscControl2!=oldState.miscControl2 || 
cameraState.miscControl3!=oldState.miscControl3 )
{
send(destination,0x16,   (byte)(cameraState.miscControl1&0x13)          ); 
send(destination,0x17,   (byte)(cameraState.miscControl2&0x73)  ); 
send(destination,0x18,   (byte)(cameraState.miscControl3&0x37)  ); 
}

if (oldState==null || 
cameraState.inputMuxSelect1!=oldState.inputMuxSelect1 || 
cameraState.inputMuxSelect2!=oldState.inputMuxSelect2 
)
{
// Both input selector bytes are sent unmasked as a pair.
send(destination,0x19,   (byte)(cameraState.inputMuxSelect1)  ); 
send(destination,0x1A,   (byte)(cameraState.inputMuxSelect2)  ); 
}

// Red's coarse gain lives alone in register 0x1C, while green and blue share 0x1B, so any channel
// change rewrites both registers.
if (
oldState==null||
(cameraState.coarseGain[0] != oldState.coarseGain[0]) ||
(cameraState.coarseGain[1] != oldState.coarseGain[1]) ||
(cameraState.coarseGain[2] != oldState.coarseGain[2])
){
// Maps linear gain 0.5..2.0 onto codes 0..15. Gain 1.0 gives (1.0 - 0.5) / 1.5 × 15 = 5.
int gainRed = IntX.round(MathX.interpolateYtoX(MathX.dBGainToGain(cameraState.coarseGain[0]), 0, 15,0.5,2.0));
// Green goes into the upper nibble of register 0x1B and blue into the lower, each masked to four
// bits before shifting.
send(destination,0x1B,   (byte)(
((
IntX.round(MathX.interpolateYtoX
(MathX.dBGainToGain(cameraState.coarseGain[1]) , 0, 15,0.5,2.0)))
&0xF)<<4|
(
(IntX.round(MathX.interpolateYtoX
(MathX.dBGainToGain(cameraState.coarseGain[2]) , 0, 15,0.5,2.0))
)&0xF)
)
);
// Register 0x1C receives only red's nibble, so its upper four bits are sent as 0.
send(destination,0x1C,   (byte)(
gainRed
&0xF
)
);

}

if (
oldState==null || 
cameraState.coarseOffset[0]!=oldState.coarseOffset[0] || 
cameraState.coarseOffset[1]!=oldState.coarseOffset[1] || 
cameraState.coarseOffset[2]!=oldState.coarseOffset[2] 
)
{
// Encodes sign-magnitude: positive values store offset / 4, and negative values set bit 5 and
// store the magnitude / 4. For example, -8 gives 0x20 + 2 = 0x22, and +124 gives 0x1F.
int offsetRed   = cameraState.coarseOffset[0]>=0?cameraState.coarseOffset[0]/4:0x20+(-cameraState.coarseOffset[0]/4);
int offsetGreen = cameraState.coarseOffset[1]>=0?cameraState.coarseOffset[1]/4:0x20+(-cameraState.coarseOffset[1]/4);
int offsetBlue  = cameraState.coarseOffset[2]>=0?cameraState.coarseOffset[2]/4:0x20+(-cameraState.coarseOffset[2]/4);

// The mask 0x3F keeps the sign bit and the five magnitude bits, in blue, green, red register
// order.
send(destination,0x1E,     (byte)(offsetBlue&0x3F))          ;
send(destination,0x1F,     (byte)(offsetGreen&0x3F))          ;
send(destination,0x20,     (byte)(offsetRed&0x3F))          ;
            
}

if (oldState==null || cameraState.hsyncOutputStart!=oldState.hsyncOutputStart)send(destination,0x21,   (byte)(cameraState.hsyncOutputStart)  ); 

// Merges the two widgets sharing register 0x22. For example, miscControl4 0x08 with delay 5 gives
// 0x08 | 0x50 = 0x58.
if (
oldState==null || 
cameraState.miscControl4!=oldState.miscControl4 || 
cameraState.miscControl4YAdjustDelay!=oldState.miscControl4YAdjustDelay 
)send(destination,0x22,   (byte)((cameraState.miscControl4&0x8F)|((cameraState.miscControl4YAdjustDelay&7)<<4))  ); 

// Each of these single-register settings is masked to the bits its widget uses. The same masks
// appear in camDownloadState, so a read followed by an upload reproduces the same values.
if (oldState==null || cameraState.alcEnable!=oldState.alcEnable)send(destination,0x26,   (byte)(cameraState.alcEnable&0x80)  ); 
if (oldState==null || cameraState.alcFilter!=oldState.alcFilter)send(destination,0x28,   (byte)(cameraState.alcFilter&0x7F)  ); 
// Bit 2 is forced on in every write of register 0x2A, while the state keeps it cleared through the
// 0x9B mask.
if (oldState==null || cameraState.fineClampControl!=oldState.fineClampControl)send(destination,0x2A,   (byte)((cameraState.fineClampControl&0x9B)|0x04)  ); 
if (oldState==null || cameraState.powerControl!=oldState.powerControl)send(destination,0x2B,   (byte)(cameraState.powerControl)  ); 
if (oldState==null || cameraState.adcSetup!=oldState.adcSetup)send(destination,0x2C,   (byte)(cameraState.adcSetup)  ); 
if (oldState==null || cameraState.coarseClampControl!=oldState.coarseClampControl)send(destination,0x2D,   (byte)(cameraState.coarseClampControl&0xC7)  ); 
if (oldState==null || cameraState.sogClamp!=oldState.sogClamp)send(destination,0x2E,   (byte)(cameraState.sogClamp&0xE0)  ); 

if (
oldState==null || 
cameraState.rgbCoarseClampControl!=oldState.rgbCoarseClampControl || 
cameraState.sogCoarseClampControl!=oldState.sogCoarseClampControl 

)
{
// Bit 7 of register 0x2F is forced on with the 6-bit RGB leakage value, and register 0x30 gets the
// SOG leakage value alone.
send(destination,0x2F,   (byte)((cameraState.rgbCoarseClampControl&0x3F)|0x80)  ); 

send(destination,0x30,   (byte)(cameraState.sogCoarseClampControl&0x3F)  ); 
}

if (oldState==null || cameraState.alcPlacement!=oldState.alcPlacement)
send(destination,0x31,   (byte)(cameraState.alcPlacement)  ); 

if (oldState==null || cameraState.macStripperWidth!=oldState.macStripperWidth)
send(destination,0x34,   (byte)(cameraState.macStripperWidth)  ); 

// The byte cast sends a negative alignment as its two's-complement byte.
if (oldState==null || cameraState.vsyncAlignment!=oldState.vsyncAlignment)
send(destination,0x35,   (byte)(cameraState.vsyncAlignment)  ); 

if (oldState==null || cameraState.syncBypass!=oldState.syncBypass)send(destination,0x36,   (byte)(cameraState.syncBypass&0xF)  ); 

if (oldState==null || cameraState.lineLengthTolerance!=oldState.lineLengthTolerance)send(destination,0x3D,   (byte)(cameraState.lineLengthTolerance&0x7F)  ); 
if (oldState==null || cameraState.videoBandwidthControl!=oldState.videoBandwidthControl)send(destination,0x3F,   (byte)(cameraState.videoBandwidthControl&0x0F)  ); 
// The VBLK offsets, the VBLK durations and the F-bit offsets are each written as field 0 and field
// 1 pairs to consecutive registers.
if (oldState==null || 
cameraState.vblkField0LineOffset!=oldState.vblkField0LineOffset || 
cameraState.vblkField1LineOffset!=oldState.vblkField1LineOffset  
)
{
send(destination,0x44,   (byte)(cameraState.vblkField0LineOffset)          ); 
send(destination,0x45,   (byte)(cameraState.vblkField1LineOffset)          ); 
}

if (oldState==null ||
cameraState.vblkField0Duration!=oldState.vblkField0Duration || 
cameraState.vblkField1Duration!=oldState.vblkField1Duration  
)
{
send(destination,0x46,   (byte)(cameraState.vblkField0Duration)          ); 
send(destination,0x47,   (byte)(cameraState.vblkField1Duration)          ); 
}

if (oldState==null ||
cameraState.fbitField0StartLineOffset!=oldState.fbitField0StartLineOffset ||  
            
cameraState.fbitField1StartLineOffset!=oldState.fbitField1StartLineOffset
)
{
send(destination,0x48,   (byte)(cameraState.fbitField0StartLineOffset)          ); 
send(destination,0x49,   (byte)(cameraState.fbitField1StartLineOffset)          ); 
}

// The parent's result for its own settings becomes this method's return value.
return                  (super.camUploadState(destination,cameraState,oldState));
}
/////////////////////////////////////
protected void camDownloadState (CameraState in)        throws SerialControlException{
    // Reads every writable register and decodes it into the state, using the inverse of each
    // camUploadState encoding. A failed query stops the method part-way, leaving later fields as
    // they were.
    TexasInstrumentsTVP7002State cameraState = (TexasInstrumentsTVP7002State)in;


// Rebuilds the 12-bit divider from register 0x01 as bits 11..4 and the upper nibble of 0x02 as
// bits 3..0. For example, 52 and 0x80 give 840.
cameraState.	 pllDiv                 	   =((
query(0x01)<<    4) |
(query(0x02)>>    4));



int ii = query(0x03);


cameraState.	pllControlVco                  =((ii>>6)&3);	  
cameraState.	pllControlCpc                  =((ii>>3)&7); 


// Takes bits 7..3 of register 0x04 as a step 0..31 and maps it to degrees. For example, 0x18 gives
// step 3, which is 33.75 degrees, stored in radians.
cameraState.	pllPhaseSelect                 =MathX.toRadians(MathX.interpolateXtoY(((query(0x04)>>3)&31),0.0,31.0,0.0,348.75));
cameraState.	 clampStart             	    =query(0x05);
cameraState.	 clampWidth                 	=query(0x06);
cameraState.	 hsyncOutputWidth               =query(0x07);
                            
// Register 0x0A feeds red and 0x08 feeds blue, undoing the reversed order used on upload. Each
// code 0..255 maps back to linear 1.0..2.0 and then to dB.
cameraState.fineGain[0]=(MathX.gainToDBGain(MathX.interpolateXtoY(query(0x0A),0.0,255.0,1.0,2.0)));
cameraState.fineGain[1]=(MathX.gainToDBGain(MathX.interpolateXtoY(query(0x09),0.0,255.0,1.0,2.0)));
cameraState.fineGain[2]=(MathX.gainToDBGain(MathX.interpolateXtoY(query(0x08),0.0,255.0,1.0,2.0)));

int tiny = query(0x1D);

// Rejoins the eight high bits with the two low bits from register 0x1D. For example, 127 with low
// bits 1 gives 509, and subtracting 0x200 yields -3.
int r = (query(0x0D)<<2)|(3&(tiny>>4));
int g = (query(0x0C)<<2)|(3&(tiny>>2));
int b = (query(0x0B)<<2)|(3&(tiny>>0));

cameraState.fineOffset[0]=r-0x0200;
cameraState.fineOffset[1]=g-0x0200;
cameraState.fineOffset[2]=b-0x0200;

cameraState.syncControl1                  =query(0x0E)      ;     
cameraState.pllAndClampControl            =query(0x0F);    


// Splits register 0x10 into the clamp selects in bits 2..0 and the threshold in bits 7..3.
ii=query(0x10);
cameraState.sogThreshold = ii&7;
cameraState.sogThresholdThreshold = ii>>3;

cameraState.syncSeparatorThreshold      =query(0x11)           ;
cameraState.pllPreCoast                 =query(0x12)           ;
cameraState.pllPostCoast                =query(0x13)           ;
// These registers are stored unmasked, so any bits the widgets do not offer stay in the state.
// camUploadState applies its masks only when sending.
cameraState.outputFormatter             =query(0x15)           ;
cameraState.miscControl1                =query(0x16)           ;
cameraState.miscControl2                =query(0x17)           ;
cameraState.miscControl3                =query(0x18)           ;
cameraState.inputMuxSelect1             =query(0x19)           ;
cameraState.inputMuxSelect2             =query(0x1A)           ;

// Register 0x1B holds green in its upper nibble and blue in its lower nibble, and 0x1C holds red
// in its low nibble. In these expressions the shift binds tighter than the mask, so jj>>4&15 is
// the upper nibble.
int jj=query(0x1B);

ii=query(0x1C);



cameraState.coarseGain[0]=(MathX.gainToDBGain(MathX.interpolateXtoY(ii>>0&15, 0, 15,0.5,2.0)));

cameraState.coarseGain[1]                 =(MathX.gainToDBGain(MathX.interpolateXtoY(jj>>4&15, 0, 15,0.5,2.0)));
cameraState.coarseGain[2]                 =(MathX.gainToDBGain(MathX.interpolateXtoY(jj>>0&15 , 0, 15,0.5,2.0)));

ii=query(0x1E);
jj=query(0x1F);
int kk = query(0x20);

// Decodes sign-magnitude: bit 5 gives the sign and bits 4..0 count steps of 4. For example, 0x22
// returns -8.
cameraState
.coarseOffset[0] = (
((ii&0x20)==0)?4*(ii&0x1F):-4*(ii&0x1F) );
cameraState
.coarseOffset[1] = (
((jj&0x20)==0)?4*(jj&0x1F):-4*(jj&0x1F) );
cameraState.coarseOffset[2] = (
((kk&0x20)==0)?4*(kk&0x1F):-4*(kk&0x1F) );
cameraState.hsyncOutputStart            =query(0x21)           ;

// Splits register 0x22 into the delay in bits 6..4 and the remaining control bits under mask 0x8F,
// the inverse of the upload merge.
ii       = query(0x22);
cameraState.miscControl4YAdjustDelay    = (ii&0x70)>>4;
cameraState.miscControl4                =ii&0x8F;



// Each masked read keeps only the bits the upload sends. For register 0x2A this drops the forced
// bit 2, so it never appears as a difference.
cameraState.alcEnable         =query(0x26)&0x80           ;
cameraState.alcFilter         =query(0x28)&0x7F           ;
cameraState.fineClampControl  =query(0x2A)&0x9B           ;
cameraState.powerControl      =query(0x2B)           ;
cameraState.adcSetup          =query(0x2C)           ;
cameraState.coarseClampControl=query(0x2D)&0xC7           ;
cameraState.sogClamp          =query(0x2E)&0xE0           ;
cameraState.rgbCoarseClampControl                =query(0x2F)&0x3F           ;
cameraState.sogCoarseClampControl          =query(0x30)&0x3F           ;
cameraState.alcPlacement      =query(0x31)           ;
cameraState.macStripperWidth      =query(0x34)           ;

// The byte cast restores the sign, so 0xFF reads back as -1.
cameraState.vsyncAlignment    =(byte)query(0x35)           ;
cameraState.syncBypass             =query(0x36)&0x0F           ;
cameraState.lineLengthTolerance              =query(0x3D)&0x7F           ;
cameraState.videoBandwidthControl              =query(0x3F)&0x0F           ; 
 

cameraState.vblkField0LineOffset              =query(0x44)           ; 
cameraState.vblkField1LineOffset              =query(0x45)           ; 
cameraState.vblkField0Duration              =query(0x46)           ; 
cameraState.vblkField1Duration              =query(0x47)           ; 
        

cameraState.fbitField0StartLineOffset              =query(0x48)           ; 
cameraState.fbitField1StartLineOffset              =query(0x49)           ;  
// The parent reads its own settings after this class's registers.
super.camDownloadState(cameraState);




}
////////////////////////////////////
protected boolean camUploadDataStream (byte[] b               )throws SerialControlException{
    // Replays address and value byte pairs, the same layout that send writes to a stream, straight
    // to the chip.
    int at = 0;


// Stops when fewer than two bytes remain, so a trailing odd byte is ignored and an empty array
// sends nothing.
while ((at+1) < b.length){
    // Java evaluates the arguments left to right, so the first at++ supplies the address, masked
    // to 0..255, and the second supplies the value.
    send(null,255&b[at++],b[at++]);

}

// Returns true whenever every send succeeds; a failed write throws out of the loop instead.
return true;


}

/**
 * Writes registers listed in a text file straight to the chip, one per line of the form WR_REG,
 * TVP700x, field, address, value. For example, WR_REG, TVP7002, anything, 0x01, 0x42 writes 0x42
 * to register 1. Lines of any other shape are skipped.
 */
protected int camImportFile(int reg,String filename,InputStream ffir,CameraState cameraState)throws SerialControlException, IOException {
try {
LineNumberReader ffi = new LineNumberReader (new InputStreamReader(ffir));
String fraseLine;
while((fraseLine=ffi.readLine())!= null){
// Everything from the first // onward is a comment and is dropped before parsing.
if (fraseLine.indexOf("//")>=0)fraseLine=fraseLine.substring(0,fraseLine.indexOf("//"));

fraseLine = fraseLine.trim();
// The command word is matched without regard to case.
if (!fraseLine.toUpperCase().startsWith("WR_REG")          )continue;

fraseLine = fraseLine.substring("WR_REG".length(),fraseLine.length());

fraseLine = fraseLine.trim();
if (!fraseLine.startsWith(","                               )) continue;
fraseLine = fraseLine.substring(1,fraseLine.length() );
if (!fraseLine.toUpperCase().startsWith("TVP700"                        ))continue;

// Seven characters are skipped, the length of a full chip name such as TVP7002.
fraseLine = fraseLine.substring("TVP7000".length(),fraseLine.length());
fraseLine = fraseLine.trim();
if (!fraseLine.startsWith(","                               ))continue;
fraseLine = fraseLine.substring(1,fraseLine.length());

// The field after the chip name is passed over unread, and at least one more comma must follow for
// the address and value to be present.
if (fraseLine.indexOf(",")<0)continue;
fraseLine = fraseLine.substring(fraseLine.indexOf(",")+1,fraseLine.length());
if (fraseLine.indexOf(",")<0)continue;

// The value is everything after the address's comma, so a line with extra commas makes decode
// throw and ends the import.
String registerAddress = fraseLine.substring(0,fraseLine.indexOf(","));

registerAddress = registerAddress.trim();
String registerValue = fraseLine.substring(fraseLine.indexOf(",")+1,fraseLine.length());

registerValue = registerValue.trim();

// Integer.decode accepts decimal, 0x or # hex, and a leading 0 for octal. The byte cast keeps only
// the low eight bits of a larger value.
send(null,java.lang.Integer.decode(registerAddress).intValue(),(byte)java.lang.Integer.decode(registerValue).intValue()     );


}}catch (java.lang.NumberFormatException e){
    // The try covers the whole loop, so one bad number stops the import after posting an error
    // naming the file. Registers already written stay written.
    MuiSystem.theErrorLog.postError(this,new Frase(e.getMessage()+": "+filename+".")    );
}

// Returns 0 whether the file was fully read or stopped at a bad number.
return 0;

}
/////////////////////////////////////////////
public void muiAction (Object source,final Object event,final Object obj){

// The dump reads addresses 0 to 255 and logs each value. The first failing read posts the error
// and abandons the remaining addresses, though earlier reads stay logged.
if (  source == btn_rawdump               ) {
try {


for (int registerAddress = 0; registerAddress<=255;registerAddress++){

logIoctlDump ((byte)registerAddress,new byte[]{((byte)(query(registerAddress)))});

}


}catch (SerialControlException e){
    MuiSystem.theErrorLog.post(this,e);
}
return;
}

// Because && binds tighter than ||, the read button always reads, but an address entry reads only
// while the auto-read toggle is non-zero.
if (
source == btn_rawread                          ||
source == ni_rawadrs                             &&
on_autoReadReg.getTheVar().get() !=0

) {
try {
// Reads the register at the current address and shows its byte in the data input without touching
// the state.
ni_rawdata.updateVar (query(((RefInt)(ni_rawadrs.getTheVar())).get()));
}catch (SerialControlException e){
    MuiSystem.theErrorLog.post(this,e);
}
return;
}

// The write button always writes, but a data entry writes only while the auto-write toggle is
// non-zero, using the same precedence as the read test above.
if (
source == btn_rawwrite                          ||
source == ni_rawdata                             &&
on_autoRiteReg.getTheVar().get() !=0

) {
try {
// Sends the data byte to the address right away, outside camUploadState, so the state and its
// change tracking do not learn of it.
send(null,((RefInt)(ni_rawadrs.getTheVar())).get(),(byte)((RefInt)(ni_rawdata.getTheVar())).get());
}catch (SerialControlException e){
    MuiSystem.theErrorLog.post(this,e);
}
return;
}


// With the auto toggles off, address and data entries end here, so they never reach getMuiInput or
// the parent's update path.
if (
source == ni_rawdata                             ||
source == ni_rawadrs                                   
) {

return;
}


// Any other input edit copies widget values into the state before the parent's handler runs.
if   (source  instanceof  MuiInput)getMuiInput(source);
super.muiAction1(source,event);
}
////////////////////////////////
 public void setState(TexasInstrumentsTVP7002State cs){
    // An equal state is ignored, so repeated calls with the same values do not reach
    // setCameraState.
    if (state.equals(cs))return;
    // cs.copy fills the live state from cs, and the parent is then handed that live state object.
    cs.copy(cs,state);
    super.setCameraState(state);
}
//////////////////////////////////////////
 public TexasInstrumentsTVP7002State getState(){
// Returns a clone, so callers can change the result without altering the panel's live state.
return (TexasInstrumentsTVP7002State)state.clone();
}
}
