/*
 * Builds a Swing control panel for a camera on an RS-232 link and translates between a
 * QuantumImagingHD10State and the camera's registers. The constructor binds each widget to a state
 * field, groups the widgets onto cards and calls showAndTell unless NOSHOWANDTELL is set in flags.
 * Widget edits reach getMuiInput through muiAction, and setStateConstraints and setMuiConstraints
 * keep dependent fields consistent. camUploadState writes only the register groups whose fields
 * differ from a base state, reusing bits cached by camReset, while camDownloadState and
 * camDownloadID decode registers back into the state. Binary registers travel as checked 8-byte
 * packets through send and query, and temperatures and reset use text commands.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class QuantumImagingHD10Control extends CameraControlRS232{
    MuiPanel         panport;
    MuiPanel         panregs;
    /**
     * Switches between an empty panel and the exposure box; setMuiDisable shows the box on every
     * card except Port.
     */
    MuiFlip          flp_panexp;
      /**
       * Switches between the low/medium gain exposure row and the high gain row; setMuiDisable
       * selects the high row when gainMode is 104.
       */
      MuiFlip        flp_exp;
      /**
       * Shows one of the three system gain inputs, keyed by the same gainMode codes 108, 109 and
       * 104 that dox_gainMode produces.
       */
      MuiFlip        flp_sysgain;
    
    MuiCard          card;

    /**
     * Holds the value of register 0x01 read by camDownloadID, displayed in hexadecimal.
     */
    MuiNumInput      ni_testReg;
    /**
     * Holds the count from register 0x67, read by camStatus in mode 0.
     */
    MuiNumInput      ni_badPixels;

    MuiListInput     lst_videoMode;
    MuiDoxInput      dox_gainMode;
    MuiListInput     lst_testData;
    MuiListInput     lst_subsample;
    MuiGOnInput      gon_flipMode;
    MuiGOnInput      gon_ahsMode;
    MuiListInput     lst_aecAoi;
    MuiOnInput       on_nucMode;
    MuiOnInput       on_bpeMode;
    MuiOnInput       on_bprMode;
    /**
     * Both toggles are bound to the one aecMode field, one on each exposure row; getMuiInput reads
     * whichever toggle raised the event.
     */
    MuiOnInput       on_aecMode1, on_aecMode2;
    MuiOnInput       on_agcMode;
    MuiOnInput       on_frcMode;

    /**
     * Gain multipliers that the camera stores at 16384 counts per unit in registers 0x5E, 0x5D and
     * 0x5F.
     */
    MuiNumInput      ni_systemGainLo, ni_systemGainMe, ni_systemGainHi;
    MuiNumInput      ni_maxExposureLo, ni_maxExposureHi;
    MuiNumInput      ni_trigDelayLo, ni_trigDelayHi;
    MuiNumInput      ni_exposureLo, ni_exposureHi;
    
    MuiNumInput      ni_frameRate;
    MuiNumInput      ni_tecSetpoint;

    MuiTextInput     txt_infoSerial;
    MuiTextInput     txt_infoVariation;
    MuiTextInput     txt_infoRevision;
    MuiTextInput     txt_infoBasePart;
    MuiTextInput     txt_infoDevBuild;
    MuiTextInput     txt_infoFirmPack;
    /**
     * Both inputs show the same ccdTemp so it can appear on the Status card and on the TEC card.
     */
    MuiNumInput      ni_ccdTemp;
    MuiNumInput      ni_ccdTemp2;

    MuiNumInput      ni_aoiTop;
    MuiNumInput      ni_aoiWidth;
    MuiNumInput      ni_aoiLeft;
    MuiNumInput      ni_aoiHeight;
    MuiNumInput      ni_ahsOffset;
    MuiNumInput      ni_ahsGain;

    MuiTextAreaInput txt_pcbTemp;
    MuiTextAreaInput txt_infoSoftware;

    /**
     * Sets up the serial parameters, creates and binds every widget, normalizes the initial state,
     * lays out the cards and optionally opens the channel.
     */
    public QuantumImagingHD10Control(MuiInputee input, QuantumImagingHD10State camstate, SerialControlParms rs232parm, String rs232name, String cmdportname, SerialControl rs232ctrl, String hint, int flags) {
        super(input, camstate, rs232name, rs232parm, 14525, "", rs232ctrl);
        
        // Overrides whatever serial settings the caller passed with this camera's fixed values and
        // pushes them into the port settings panel.
        rs232parm.baud  = 19200;
        rs232parm.bits  = 8;
        rs232parm.parity= 110;
        rs232parm.stopbits= 10;
        rs232parm.flow = 0;
        pck_rs232parm.setParms(rs232parm);

      { MoiFrases frases = new MoiFrases(this.getClass());
        String info="Identification, as reported by the camera.";
        String stat="Status, as reported by the camera.";
        String see   ="See the Quantum Imaging camera's manual for more information.";
        String mode  ="Adjustment of the camera's operating mode.";
        // Field initializers run before this constructor body, so these assignments replace the
        // declared factor values; the exposure limits below and the count conversions in the
        // upload and download methods use the values set here.
        expFactorLo = 1.0;
        expFactorHi = 1.0;


        // Identity fields are filled only by camDownloadID, never from widget input.
        txt_infoSerial  = new MuiTextInput    (this, frases,"Camera Serial"    ,null,                                    new RefStringVar(camstate.infoSerial  ), new MoiStrTextHex    (0x01,0x61),MuiStyle.intWidth  ,false,3);
        txt_infoRevision= new MuiTextInput    (this, frases,"Camera Revision"  ,null,                                    new RefStringVar(camstate.infoRevision), new MoiStrTextHex    (0x01,0x61),MuiStyle.intWidth  ,false,3);
        txt_infoBasePart= new MuiTextInput    (this, frases,"Camera Base Part" ,null,                                    new RefStringVar(camstate.infoBasePart), new MoiStrTextHex    (0x01,0x61),MuiStyle.intWidth  ,false,3);
        txt_infoDevBuild= new MuiTextInput    (this, frases,"Logic Device Build",null,                                   new RefStringVar(camstate.infoDevBuild), new MoiStrTextHex    (0x01,0x61),MuiStyle.intWidth  ,false,3);
        txt_infoFirmPack= new MuiTextInput    (this, frases,"Camera Firmware"  ,null,                                    new RefStringVar(camstate.infoFirmPack), new MoiStrTextHex    (0x01,0x61),MuiStyle.intWidth  ,false,3);
        txt_infoVariation=new MuiTextInput    (this, frases,"Camera Variation" ,null,                                    new RefStringVar(camstate.infoVariation), new MoiStrTextHex    (0x01,0x61),MuiStyle.intWidth  ,false,3);
        // Two inputs over the same ccdTemp source, differing only in their last argument, so the
        // reading can sit on two cards.
        ni_ccdTemp      = new MuiNumInput(this, frases,"CCD Temperature", null,                                    new RefDblVar(camstate.ccdTemp), null, new MoiStrDblTemp(     1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false,3);
        ni_ccdTemp2     = new MuiNumInput(this, frases,"CCD Temperature", null,                                    new RefDblVar(camstate.ccdTemp), null, new MoiStrDblTemp(     1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false,11);

        // Text areas split on '\n', which matches queryMultiLineText keeping line feeds while it
        // removes carriage returns.
        txt_infoSoftware= new MuiTextAreaInput(this, frases, "Software Version",null,                                  new RefStringVar(camstate.infoSoftware),new MoiStrTextHex    (0x01,0x61,'\n'),2,MuiStyle.intWidth*2,false,35);
        txt_pcbTemp     = new MuiTextAreaInput(this, frases, "PCB Temperature",null,                                    new RefStringVar(camstate.pcbTemp), new MoiStrTextHex    (0x01,0x61,'\n'),2,MuiStyle.intWidth*2,false, 35);

        txt_infoSoftware                           .setTip(frases, info+"  "+see);
        txt_infoVariation                          .setTip(frases, info+"  "+see);
        txt_infoSerial                             .setTip(frases, info+"  "+see);
        txt_infoRevision                           .setTip(frases, info+"  "+see);
        txt_infoBasePart                           .setTip(frases, info+"  "+see);
        txt_infoDevBuild                           .setTip(frases, info+"  "+see);
        txt_infoFirmPack                           .setTip(frases, info+"  "+see);
        txt_pcbTemp                                .setTip(frases, stat+"  "+see);
        ni_ccdTemp                                 .setTip(frases, stat+"  "+see);
        ni_ccdTemp2                                .setTip(frases, stat+"  "+see);
        
        ni_testReg      = new MuiNumInput    (this, frases,"Test Vector"      ,null,                   new RefLongVar(camstate.testReg)     ,null,new MoiStrLong(16),null,MuiStyle.intWidth, false,3);
        ni_badPixels    = new MuiNumInput    (this, frases,"Bad Pixels"       ,null,                   new RefIntVar(camstate.badPixels)    ,null,new MoiStrLong(10),null,MuiStyle.intWidth, false,3);
        ni_testReg                                 .setTip(frases, stat+"  "+see);
        ni_badPixels                               .setTip(frases, stat+"  "+see);
        
        // Read-only maximum integration times, pushed in by setMuiInput.
        ni_maxExposureLo= new MuiNumInput    (this, frases,"Max Integration, L/M",          "Max Integration, Lo/Med Gain",  new RefDblVar(camstate.maxExposureLo) ,null,new MoiStrDbl(102,2,MuiStyle.intWidth),null,MuiStyle.intWidth, false,3);
        ni_maxExposureHi= new MuiNumInput    (this, frases,"Max Integration, H",          "Max Integration, High Gain",  new RefDblVar(camstate.maxExposureHi) ,null,new MoiStrDbl(102,2,MuiStyle.intWidth),null,MuiStyle.intWidth, false,3);
        ni_maxExposureLo                           .setTip(frases, stat+"  "+see);
        ni_maxExposureHi                           .setTip(frases, stat+"  "+see);
        
        // The upper limit (65536-1)/16384, about 3.99994, is the largest value that still fits the
        // 16-bit field camUploadState writes at 16384 per unit; for example 1.5 is sent as 24576.
        ni_systemGainLo = new MuiNumInput(this, frases,"System Gain, L"  ,null,                                    new RefDblVar(camstate.systemGainLo), new MoiConstraintDbl(0,(65536-1)/16384.0), new MoiStrDbl(102,2,MuiStyle.intWidth), new MoiIncDecDbl(.1),MuiStyle.intWidth,  0xC0410000);
        ni_systemGainMe = new MuiNumInput(this, frases,"System Gain, M"  ,null,                                    new RefDblVar(camstate.systemGainMe), new MoiConstraintDbl(0,(65536-1)/16384.0), new MoiStrDbl(102,2,MuiStyle.intWidth), new MoiIncDecDbl(.1),MuiStyle.intWidth,  0xC0410000);
        ni_systemGainHi = new MuiNumInput(this, frases,"System Gain, H"  ,null,                                    new RefDblVar(camstate.systemGainHi), new MoiConstraintDbl(0,(65536-1)/16384.0), new MoiStrDbl(102,2,MuiStyle.intWidth), new MoiIncDecDbl(.1),MuiStyle.intWidth,  0xC0410000);
        ni_systemGainLo                            .setTip(frases, mode+"  "+see);
        ni_systemGainMe                            .setTip(frases, mode+"  "+see);
        ni_systemGainHi                            .setTip(frases, mode+"  "+see);

        // Trigger delays run from 0 to 20.9664 and are enabled only in external trigger mode for
        // the matching gain group.
        ni_trigDelayLo  = new MuiNumInput(this, frases,"Trigger Delay, L/M","Trigger Delay, Low/Med Gain", new RefDblVar(camstate.trigDelayLo) , new MoiConstraintDblTime(0,20.9664),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDblTime(.1),MuiStyle.intWidth,0xC0410000);
        ni_trigDelayHi  = new MuiNumInput(this, frases,"Trigger Delay, H","Trigger Delay, High Gain",new RefDblVar(camstate.trigDelayHi) , new MoiConstraintDblTime(0,20.9664),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDblTime(.1),MuiStyle.intWidth,0xC0410000);

        ni_trigDelayLo                            .setTip(frases, mode+"  "+see);
        ni_trigDelayLo                            .setTip(frases, mode+"  "+see);

        // These first limits span 1 to 0xFFFFFFFF register counts scaled by factor/1000, so with
        // the factor at 1.0 they run from 0.001 to about 4294967.3; setMuiConstraints at the end
        // of the constructor narrows them to the frame period.
        ni_exposureLo   = new MuiNumInput(this, frases,"Integration, L/M","Integration, Low/Med Gain", new RefDblVar(camstate.exposureLo) , new MoiConstraintDblTime(1*expFactorLo/1000.0, 0xFFFFFFFFl*expFactorLo/1000.0,'g'),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDblTime(.1),MuiStyle.intWidth,0xD4510000);
        ni_exposureHi   = new MuiNumInput(this, frases,"Integration, H","Integration, High Gain", new RefDblVar(camstate.exposureHi),new MoiConstraintDblTime(1*expFactorHi/1000.0, 0xFFFFFFFFl*expFactorHi/1000.0,'g'),new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDblTime(.1),MuiStyle.intWidth,0xD4510000);
        ni_exposureLo                              .setTip(frases, mode+"  "+see);
        ni_exposureLo                              .setTip(frases, mode+"  "+see);

        // Item values 99 and 120 are the codes camUploadState turns into bit 0 of register 0x29:
        // 99 clears the bit and any other value sets it.
        lst_videoMode   = new MuiListInput(this, new RefIntVar(camstate.videoMode), frases, "Readout Mode", MuiStyle.intWidth, true, 0);
        lst_videoMode   .addItem(frases, "Free Running",99);
        lst_videoMode   .addItem(frases, "Ext. Trigger",120);
        lst_videoMode                              .setTip(frases, mode+"  "+see);

        lst_testData    = new MuiListInput(this, new RefIntVar(camstate.testData), frases, "Test Pattern", MuiStyle.intWidth, true, 0);
        // 0x02 and 0x20 are the two bits camDownloadState recovers from register 0x72 with the
        // mask 0x22.
        lst_testData    .addItem(frases,"Disabled",       0x00);
        lst_testData    .addItem(frases,"Sensor Board",   0x02);
        lst_testData    .addItem(frases,"Zync   Board",   0x20);
        lst_testData                               .setTip(frases, mode+"  "+see);

        on_aecMode1     = new MuiOnInput(this, new RefIntVar(camstate.aecMode),-1,+1, frases,"Auto", "AEC",true, true, 48);
        on_aecMode2     = new MuiOnInput(this, new RefIntVar(camstate.aecMode),-1,+1, frases,"Auto", "AEC",true, true, 48);
        on_aecMode1                                .setTip(frases, mode+"  "+see);
        on_aecMode2                                .setTip(frases, mode+"  "+see);

        // AGC depends on AEC: setStateConstraints turns AEC on when this toggle is switched on
        // while AEC is off.
        on_agcMode      = new MuiOnInput(this, new RefIntVar(camstate.agcMode),-1,+1, frases,"Auto Gain Mode","AGC",true, true, 48);
        on_agcMode                                 .setTip(frases, mode+"  "+see);
        
        on_frcMode      = new MuiOnInput(this, new RefIntVar(camstate.frcMode),-1,+1, frases,"Use", "Frame Rate Control",true, true,48);
        on_frcMode                                 .setTip(frases, mode+"  "+see);
        
        on_nucMode      = new MuiOnInput(this, new RefIntVar(camstate.nucMode),-1,+1, frases,"Nonuniform Corrections",null,true, true,48);
        on_nucMode                                 .setTip(frases, mode+"  "+see);

        on_bprMode      = new MuiOnInput(this, new RefIntVar(camstate.bprMode),-1,+1, frases,"Bad Pixel Replacement",null,true, true,48);
        on_bprMode                                 .setTip(frases, mode+"  "+see);

        // Enhanced replacement requires basic replacement; setStateConstraints forces bpeMode to 0
        // whenever bprMode is 0.
        on_bpeMode      = new MuiOnInput(this, new RefIntVar(camstate.bpeMode),-1,+1, frases,"Enhanced Bad Pixel Replacement",null,true, true,48);
        on_bpeMode                                 .setTip(frases, mode+"  "+see);

        // The two item bits 0x01 and 0x02 become bits 0 and 1 of register 0x75, so flipMode ranges
        // from 0 to 3.
        gon_flipMode    = new MuiGOnInput(this, new RefIntVar(camstate.flipMode), true,0x20030);
        gon_flipMode    .addItem(frases, "Line Revert", 0x01, 0x01, true);
        gon_flipMode    .addItem(frases, "Frame Invert",0x02, 0x02, true);
        gon_flipMode                               .setTip(frases, mode+"  "+see,16,16);
        
        // The item codes 108, 109 and 104 are translated to the low three bits 4, 0 and 3 of
        // register 0x74 on upload and back on download.
        dox_gainMode    = new MuiDoxInput(this, new RefIntVar(camstate.gainMode), -1, true, 16);
        dox_gainMode    .addItem(frases, "Low" , "Low Gain" ,108,true);
        dox_gainMode    .addItem(frases, "Med.", "Med. Gain",109,true);
        dox_gainMode    .addItem(frases, "High  Gain Mode","High Gain Mode",104,true);
        dox_gainMode    .fixVar();
        dox_gainMode                               .setTip(frases, mode+"  "+see);

        lst_aecAoi      = new MuiListInput(this, new RefIntVar(camstate.aecAoi), frases, "Auto Exposure ROI", MuiStyle.intWidth, true, 0);
        // Values 0 to 6 are shifted to bit 24 of register 0x78; values 3 and 7 have no item here.
        lst_aecAoi      .addItem(frases, "90% Sqr @ Center",0x00);
        lst_aecAoi      .addItem(frases, "60% Sqr @ Center",0x01);
        lst_aecAoi      .addItem(frases, "33% Sqr @ Center",0x02);
        lst_aecAoi      .addItem(frases, "90% Rect @ Center",0x04);
        lst_aecAoi      .addItem(frases, "60% Rect @ Center",0x05);
        lst_aecAoi      .addItem(frases, "33% Rect @ Center",0x06);
        lst_aecAoi                                 .setTip(frases, mode+"  "+see);
        lst_aecAoi                                 .fixVar();


        // Bit 0x02 turns on AGC histogram stretch and bit 0x04 adds manual mode; only with both
        // set (0x06) are the gain and offset inputs enabled and register 0x77 written.
        gon_ahsMode     = new MuiGOnInput(this, new RefIntVar(camstate.ahsMode), true,0x20030);
        gon_ahsMode     .addItem(frases, "AGC", "Histogram Stretch",0x02, 0x02, true);
        gon_ahsMode     .addItem(frases, "Manual", "Histogram Stretch Manual",0x04, 0x04, true);
        gon_ahsMode                                .setTip(frases, mode+"  "+see);

        lst_subsample   = new MuiListInput(this, new RefIntVar(camstate.subsample), frases, "Subsample", MuiStyle.intWidth, true, 0);
        // setStateConstraints uses the low byte of the value as the vertical step multiple: 0x101
        // gives 1 and 0x10202 gives 2.
        lst_subsample   .addItem(frases, "Disabled",      0x101);
        lst_subsample   .addItem(frases, "Digital 2x2",   0x10202);
        lst_subsample                              .setTip(frases, mode+"  "+see);
        lst_subsample                              .fixVar();


        // Left and top range from 0 up to the span that still leaves room for a minimum-size
        // window, stepping by MODWIDTH and MODTOP; height is only bounded here, and
        // setStateConstraints rounds it to the subsample step.
        ni_aoiLeft      = new MuiNumInput(this, frases,"AOI  Left","AOI Left",    new RefIntVar(camstate.aoiLeft)  ,new MoiConstraintLongMod(0,camstate.MAXWIDTH-camstate.MINWIDTH,camstate.MODWIDTH),new MoiStrLong(10),new MoiIncDecLong(camstate.MODWIDTH),MuiStyle.intWidth/2,0x40410000);
        ni_aoiWidth     = new MuiNumInput(this, frases,"Width"    ,"AOI Width",   new RefIntVar(camstate.aoiWidth) ,new MoiConstraintLongMod(camstate.MINWIDTH ,camstate.MAXWIDTH ,camstate.MODWIDTH),new MoiStrLong(10),new MoiIncDecLong(camstate.MODWIDTH),MuiStyle.intWidth/2,0x40410000);
        ni_aoiTop       = new MuiNumInput(this, frases,"Top"      ,"AOI Top",     new RefIntVar(camstate.aoiTop)   ,new MoiConstraintLongMod(0,camstate.MAXHEIGHT-camstate.MINHEIGHT,camstate.MODTOP ),new MoiStrLong(10),new MoiIncDecLong(camstate.MODTOP ),MuiStyle.intWidth/2,0x40410000);
        ni_aoiHeight    = new MuiNumInput(this, frases,"Height"   ,"AOI Height",  new RefIntVar(camstate.aoiHeight),new MoiConstraintLong   (camstate.MINHEIGHT,camstate.MAXHEIGHT                                                      ),new MoiStrLong(10),new MoiIncDecLong(camstate.MODHEIGHT),MuiStyle.intWidth/2, 0x40410000);
        ni_aoiLeft                                 .setTip(frases, mode+"  "+see);
        ni_aoiTop                                  .setTip(frases, mode+"  "+see);
        ni_aoiWidth                                .setTip(frases, mode+"  "+see);
        ni_aoiHeight                               .setTip(frases, mode+"  "+see);
        
        btn_camStatus[0]= new CameraControlPanel.CamStatusButton(0, this, frases,"Update Status",       0, 0x8040);
        btn_camStatus[0]                           .setTip(frases, stat+"  "+see); 
        btn_camStatus[1]= new CameraControlPanel.CamStatusButton(1   , this, frases,"Update Temp.",         0, 0x48);
        btn_camStatus[1]                           .setTip(frases, stat+"  "+see);
        btn_reset       = new MuiButton      (this, frases,"Camera Reset",       0,              0x40);
        btn_reset                                  .setTip(frases, mode+"  "+see);

        // Offset 0 to 0xFFFF fills the upper 16 bits of register 0x77, and gain up to 0xFFFF/8 =
        // 8191.875 fills the lower 16 bits at 8 counts per unit.
        ni_ahsOffset    = new MuiNumInput(this, frases,"AGC Offset",null,new RefIntVar(camstate.ahsOffset),new MoiConstraintLong(0,   0xFFFF  ),new MoiStrLong(10),new MoiIncDecLong(1    ),MuiStyle.intWidth,0x40410000);
        ni_ahsGain      = new MuiNumInput(this, frases,"AGC Gain"  ,null,new RefDblVar(camstate.ahsGain  ),new MoiConstraintDbl(0, 0xFFFF/8.0),new MoiStrDbl(102,2,MuiStyle.intWidth),new MoiIncDecDbl (.1 ),MuiStyle.intWidth,0x40410000);

        // Frame rate is limited to 0.001 to 100; its inverse sets the exposure ceiling in
        // setMuiConstraints and the count in register 0x38.
        ni_frameRate    = new MuiNumInput(this, frases,"Frame Rate",null,new RefDblVar(camstate.frameRate),new MoiConstraintDblFreq(0.001,100.0),new MoiStrDblFreq(102,3,MuiStyle.intWidth, 0xC0003,0x40000,0x40000),new MoiIncDecDbl(1),MuiStyle.intWidth,0x40410000);
        ni_frameRate                               .setTip(frases, mode+"  "+see);
        
        // The set point is rounded to a whole number when written to register 0x45.
        ni_tecSetpoint  = new MuiNumInput(this, frases,"TEC Set Point",null,new RefDblVar(camstate.tecSetpoint),new MoiConstraintDbl(0,70),new MoiStrDblTemp(0, MuiStyle.intWidth, 1),new MoiIncDecDbl (1),MuiStyle.intWidth,0x54510000);
        ni_tecSetpoint                             .setTip(frases, mode+"  "+see);

        // The order matters: widget values are first pulled into camstate, then dependent fields
        // are normalized, and finally the exposure limits are resized to 1000/frameRate with the
        // exposures clamped to them.
        getMuiInput(camstate,null);
        setStateConstraints(null,camstate);
        setMuiConstraints(null,camstate); /* pick up new exposurelo,hi limits */

        MuiPanel         pn_gain, pn_trig, pn_infos, pn_tec, pn_stat, pn_aoi, pn_proc, pn_exp;

      { MuiPanel         pn;

        // The Port card holds the serial, timeout, pause, logging and command export controls
        // provided by the base class.
        panport = new MuiPanel   (new GridBagLayout());
        pn = panport;
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, ni_timeout);
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, ni_pause);
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50 ));
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
      }

      { MuiPanel         pn;

        // Gain card: gain choice, AGC, histogram stretch and its manual values, and the gain
        // multiplier for the selected gain.
        pn_gain  =  new MuiPanel   (new GridBagLayout());
        pn = pn_gain;
        dox_gainMode                      .setLayout(new FlowLayout());
        gon_ahsMode                       .setLayout(new FlowLayout());
          // Keys match gainMode codes, so setMuiDisable can call setFlip(state.gainMode) to show
          // the multiplier for the active gain.
          flp_sysgain = new MuiFlip();
          flp_sysgain.addFlip(108,ni_systemGainLo);
          flp_sysgain.addFlip(109,ni_systemGainMe);
          flp_sysgain.addFlip(104,ni_systemGainHi);
        AwtX.gridBagAdd(pn, 0,-1,2,2,  GridBagConstraints.EAST, dox_gainMode);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, on_agcMode);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, gon_ahsMode, MuiStyle.getScaledVerticalInsets(75));
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, ni_ahsGain);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, ni_ahsOffset);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, flp_sysgain, MuiStyle.getScaledVerticalInsets(75));
      }

      { MuiPanel         pn;

        pn_trig  =  new MuiPanel   (new GridBagLayout());
        pn = pn_trig;
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, lst_videoMode);
     }

      { MuiPanel         pn;

        pn_infos=  new MuiPanel   (new GridBagLayout());
        pn = pn_infos;
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, ni_testReg);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, txt_infoVariation);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, txt_infoSerial);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, txt_infoRevision);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, txt_infoBasePart);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, txt_infoDevBuild);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, txt_infoFirmPack);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, txt_infoSoftware);

      }

      { MuiPanel         pn;

        pn_tec  =  new MuiPanel   (new GridBagLayout());
        pn = pn_tec;
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, ni_tecSetpoint);
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, ni_ccdTemp2);
          AwtX.gridBagAdd(pn, 0,-1,1,1,GridBagConstraints.EAST, btn_camStatus[1]);
      }

      { MuiPanel         pn;

        // Status card: CCD and PCB temperatures, the bad pixel count, a status refresh and the
        // camera reset.
        pn_stat =  new MuiPanel   (new GridBagLayout());
        pn = pn_stat;
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, ni_ccdTemp);
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, txt_pcbTemp);
        AwtX.gridBagAdd(pn, 0,-1,1,1,  GridBagConstraints.EAST, ni_badPixels);
          AwtX.gridBagAdd(pn, 0,-1,1,1,GridBagConstraints.EAST, btn_camStatus[0]);
          AwtX.gridBagAdd(pn, 0,-1,1,1,GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50 ));
     }

      { MuiPanel         pn;

        pn_aoi   = new MuiPanel   (new GridBagLayout());
        pn = pn_aoi;

        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, lst_subsample);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, lst_aecAoi, MuiStyle.getScaledVerticalInsets(100));
      }

      { MuiPanel         pn;

        pn_proc  = new MuiPanel   (new GridBagLayout());
        pn = pn_proc;
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, on_nucMode);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, on_bprMode);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, on_bpeMode);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, gon_flipMode);
        AwtX.gridBagAdd(pn, 0,-1,2,1,  GridBagConstraints.EAST, lst_testData);
      }

      { MuiPanel         pn;

        pn_exp= new MuiPanel   (new GridBagLayout());
        pn = pn_exp;
        { MuiPanel       pn2;

          // Each exposure row holds an AEC toggle and the exposure input, with the input's scroll
          // control spanning three columns beneath them; pn2 serves low/medium gain and pn3 high
          // gain.
          pn2 = new MuiPanel   (new GridBagLayout());
          AwtX.gridBagAdd(pn2,0,-1,1,1,GridBagConstraints.EAST,on_aecMode1);
          AwtX.gridBagAdd(pn2,1,-1,2,1,1.0,0.0,GridBagConstraints.EAST,ni_exposureLo);
          AwtX.gridBagAdd(pn2,0,-1,3,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposureLo.getScrollPot(),new Insets(0,0,0,0));
        
          MuiPanel   pn3 = new MuiPanel   (new GridBagLayout());
          AwtX.gridBagAdd(pn3,0,-1,1,1,GridBagConstraints.EAST,on_aecMode2);
          AwtX.gridBagAdd(pn3,1,-1,2,1,1.0,0.0,GridBagConstraints.EAST,ni_exposureHi);
          AwtX.gridBagAdd(pn3,0,-1,3,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_exposureHi.getScrollPot(),new Insets(0,0,0,0));

          flp_exp = new MuiFlip();
          // false selects the low/medium row and true the high row, matching
          // setFlip(state.gainMode == 104) in setMuiDisable.
          flp_exp.addFlip(false, pn2);
          flp_exp.addFlip(true ,pn3);

          AwtX.gridBagAdd(pn,0,-1,1,1,          GridBagConstraints.EAST,on_frcMode);
          AwtX.gridBagAdd(pn,1,-1,1,1,          GridBagConstraints.EAST,ni_frameRate);
          AwtX.gridBagAdd(pn,0,-1,2,1,          GridBagConstraints.EAST,flp_exp);
        }
      }

    {
    card = new MuiCard(this, 0x90000);
    new MuiCard(this, 0xE0000);

    // Card names such as "Port" and "Gain" are the names that showAndTell and setMuiDisable
    // compare against and switch to.
    card                                              .addCard(frases, "Port"      , "CamPort", panport  , "Communication");
    card                                              .addCard(frases, "Gain"      , "CamGain", pn_gain  , "Gain");
    card                                              .addCard(frases, "Trig"      , "CamTrig", pn_trig  , "Trigger");
    card                                              .addCard(frases, "AOI"       , "CamAOI", pn_aoi    , "Area of Interest");
    card                                              .addCard(frases, "TEC"       , "CamTEC", pn_tec    , "TE Cooler");
    card                                              .addCard(frases, "Proc."     , "CamProc.", pn_proc , "Processing");
    card                                              .addCard(frases, "Stat"      , "CamStat", pn_stat  , "Status");
    card                                              .addCard(frases, "Info"      , "CamInfo", pn_infos , "Information");
    
    // The false entry is an empty panel, so on the Port card the area below the cards stays blank.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true,new MuiBox1(frases,"Focal Plane & Wavelength",pn_exp,0x340000,.5));
    flp_panexp.addFlip(true,new MuiBox1(frases,"Exposure",pn_exp,0x340000,.5));
    }
    }

    // Cards fill the centre; the exposure flip and the status panel sit along the bottom.
    swingSetLayout(new BorderLayout());
    swingAdd("Center",card);
    swingAdd("South",new MuiBorderPanel(flp_panexp,null,null,null,new MuiBox1(pan_status,0x340000)));

    // Callers that pass NOSHOWANDTELL must call showAndTell themselves to open the channel.
    if((flags & NOSHOWANDTELL) == 0) showAndTell();

    }   /* end of constructor */
     
    /**
     * After setting enabled states and opening the channel, it moves from the Port card to the
     * Gain card and shows the exposure box, but only if the link is open or offline and Port is
     * the card being shown; if the card lookup throws IllegalArgumentException the view stays as
     * it is.
     */
    public void showAndTell(){
    setMuiDisable(state);
       openChannel(); 
       try{
            if(isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")){
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
       }catch(IllegalArgumentException e){}
    }
    
    /**
     * Takes snapshots of the exposure flip and then of each card component from index 1 upward,
     * passing the same component array every time; the loop has no bound and ends only when
     * getCardComponent throws IllegalArgumentException.
     */
    protected void harvestCameraSettings(RefString rs, Object [] params){
        Component [] component={
            on_saveEepromEnable, panport, panregs
        };
        snapSettings(rs,params,flp_panexp,component);
        try{ int i=0;
            while(true)snapSettings(rs, params, card.getCardComponent(++i),component);
       }catch(IllegalArgumentException e){}
   }
     
    /**
     * Enables each control from the link state and from the mode fields it depends on, then
     * updates the three flips before the base class applies its own rules.
     */
    protected void setMuiDisable(CameraState x){
      QuantumImagingHD10State state=(QuantumImagingHD10State)x;
      boolean isChannelOpen         =isChannelOpenOrOffline();
      isChannelOpen();
      // Display-only values are always set inactive for editing, and 0x3 is passed as the second
      // argument only while the link is open or offline.
      ni_testReg       .setActive(false,isChannelOpen ? 0x3 : 0x0);
      ni_badPixels     .setActive(false,isChannelOpen ? 0x3 : 0x0);
      ni_maxExposureLo .setActive(false,isChannelOpen ? 0x3 : 0x0);
      ni_maxExposureHi .setActive(false,isChannelOpen ? 0x3 : 0x0);

      txt_infoVariation.setActive(false,isChannelOpen ? 0x3 : 0x0);
      txt_infoSerial   .setActive(false,isChannelOpen ? 0x3 : 0x0);
      txt_infoRevision .setActive(false,isChannelOpen ? 0x3 : 0x0);
      txt_infoBasePart .setActive(false,isChannelOpen ? 0x3 : 0x0);
      txt_infoDevBuild .setActive(false,isChannelOpen ? 0x3 : 0x0);
      txt_infoFirmPack .setActive(false,isChannelOpen ? 0x3 : 0x0);
      txt_infoSoftware .setActive(false,isChannelOpen ? 0x3 : 0x0);
      txt_pcbTemp      .setActive(false,isChannelOpen ? 0x3 : 0x0);
      ni_ccdTemp       .setActive(false,isChannelOpen ? 0x3 : 0x0);
      ni_ccdTemp2      .setActive(false,isChannelOpen ? 0x3 : 0x0);
      ni_aoiLeft       .setActive(false,isChannelOpen ? 0x3 : 0x0);
      ni_aoiWidth      .setActive(false,isChannelOpen ? 0x3 : 0x0);

      btn_camStatus[0] .setActive(isChannelOpen,0x0);
      btn_camStatus[1] .setActive(isChannelOpen,0x0);
      ni_aoiTop        .setActive(isChannelOpen,0x0);
      ni_aoiHeight     .setActive(isChannelOpen,0x0);
        
      ni_systemGainLo  .setActive(isChannelOpen,0x0);
      ni_systemGainMe  .setActive(isChannelOpen,0x0);
      ni_systemGainHi  .setActive(isChannelOpen,0x0);
        
      lst_videoMode    .setActive(isChannelOpen,0x0);
      // The gain choice can be edited only while AGC is off, because camUploadState writes
      // register 0x74 only when agcMode is 0.
      dox_gainMode     .setActive(isChannelOpen && (state.agcMode == 0),0x0);

      lst_testData     .setActive(isChannelOpen,0x0);
      lst_subsample    .setActive(isChannelOpen,0x0);
      gon_flipMode     .setActive(isChannelOpen,0x0);
      on_nucMode       .setActive(isChannelOpen,0x0);
      // Frame rate control applies only in free running mode with FRC on; in external trigger mode
      // (120) the input stays disabled.
      ni_frameRate     .setActive(isChannelOpen && (state.videoMode != 120) && (state.frcMode == 1),0x0);
      // The AEC region is used only while AEC is on.
      lst_aecAoi       .setActive(isChannelOpen && (state.aecMode == 1),0x0);
      on_bprMode       .setActive(isChannelOpen,0x0);
      // Mirrors setStateConstraints, which clears bpeMode whenever bprMode is 0.
      on_bpeMode       .setActive(isChannelOpen && (state.bprMode != 0),0x0);
      
      
      gon_ahsMode      .setActive(        isChannelOpen ,0x0);
      // The manual stretch item (0x4) can be toggled only while the AGC stretch bit 0x02 is set.
      gon_ahsMode      .setActive1(0x4, 0x4, isChannelOpen && (state.ahsMode &  0x02)==0x02);
        
      
      on_agcMode       .setActive(isChannelOpen,0x0);
      on_frcMode       .setActive(isChannelOpen,0x0);
      
      on_aecMode1      .setActive(isChannelOpen,0x0);
      on_aecMode2      .setActive(isChannelOpen,0x0);
      
      // Each trigger delay is enabled only in external trigger mode and only for its own gain
      // group: 108 or 109 for low/medium, 104 for high.
      ni_trigDelayLo   .setActive(isChannelOpen && (state.videoMode == 120) && (state.gainMode == 108 || state.gainMode == 109),0x0);
      ni_trigDelayHi   .setActive(isChannelOpen && (state.videoMode == 120) && (state.gainMode == 104 ),0x0);
      
      // Manual exposure is enabled only with AEC off and only for the active gain group, matching
      // camUploadState, which writes register 0x28 only when aecMode is 0.
      ni_exposureLo    .setActive(isChannelOpen && (state.gainMode == 108 || state.gainMode == 109) && (state.aecMode == 0),0x0);
      ni_exposureHi    .setActive(isChannelOpen                                             &&  state.gainMode == 104      && (state.aecMode == 0),0x0);

      btn_reset        .setActive(isChannelOpen,0x0);

      // Manual stretch values are editable only when both stretch bits are set, the only case in
      // which camUploadState writes register 0x77.
      ni_ahsGain       .setActive(isChannelOpen && state.ahsMode == 0x06,0x0);
      ni_ahsOffset     .setActive(isChannelOpen && state.ahsMode == 0x06,0x0);

      // Each flip update catches IllegalArgumentException, so a missing card name or flip key does
      // not stop the base class call that follows.
      try{ flp_panexp .setFlip(!card.getCurrentCardName().equals("Port")); }catch(IllegalArgumentException e){}
      try{ flp_exp    .setFlip(state.gainMode == 104); }catch(IllegalArgumentException e){}
      try{ flp_sysgain.setFlip(state.gainMode); }catch(IllegalArgumentException e){}
      
        super.setMuiDisable(state);
    }

    /**
     * Copies every editable widget into the state. Display-only values such as identity,
     * temperatures, testReg, badPixels and the maximum integration times are not read back, so
     * they change only through downloads from the camera.
     */
    protected void getMuiInput(CameraState x, Object source){
      QuantumImagingHD10State state=(QuantumImagingHD10State)x;
      state.videoMode    = lst_videoMode   .getTheVar().get();
      state.gainMode     = dox_gainMode    .getTheVar().get();

      state.testData     = lst_testData    .getTheVar().get();
      state.subsample    = lst_subsample   .getTheVar().get();
      state.flipMode     = gon_flipMode    .getTheVar().get();
      state.ahsMode      = gon_ahsMode     .getTheVar().get();
      state.nucMode      = on_nucMode      .getTheVar().get();
      state.aecAoi       = lst_aecAoi      .getTheVar().get();
      state.bprMode      = on_bprMode      .getTheVar().get();
      state.bpeMode      = on_bpeMode      .getTheVar().get();

      state.agcMode      = on_agcMode      .getTheVar().get();
      state.frcMode      = on_frcMode      .getTheVar().get();

      state.systemGainLo = ((RefDbl)ni_systemGainLo .getTheVar()).get();
      state.systemGainMe = ((RefDbl)ni_systemGainMe .getTheVar()).get();
      state.systemGainHi = ((RefDbl)ni_systemGainHi .getTheVar()).get();
        
      state.trigDelayLo  = ((RefDbl)ni_trigDelayLo  .getTheVar()).get();
      state.trigDelayHi  = ((RefDbl)ni_trigDelayHi  .getTheVar()).get();
      state.exposureLo   = ((RefDbl)ni_exposureLo   .getTheVar()).get();
      state.exposureHi   = ((RefDbl)ni_exposureHi   .getTheVar()).get();
      state.aoiLeft      = ((RefInt)ni_aoiLeft      .getTheVar()).get();
      state.aoiWidth     = ((RefInt)ni_aoiWidth     .getTheVar()).get();
      state.aoiTop       = ((RefInt)ni_aoiTop       .getTheVar()).get();
      state.aoiHeight    = ((RefInt)ni_aoiHeight    .getTheVar()).get();
      
      state.ahsOffset    = ((RefInt)ni_ahsOffset    .getTheVar()).get();
      state.ahsGain      = ((RefDbl)ni_ahsGain      .getTheVar()).get();
      state.frameRate    = ((RefDbl)ni_frameRate    .getTheVar()).get();
      state.tecSetpoint  = ((RefDbl)ni_tecSetpoint  .getTheVar()).get();

      // Both AEC toggles edit the same field; the one that raised the event wins, and on any other
      // source the first toggle is taken.
      if(source==on_aecMode2)state.aecMode = on_aecMode2.getTheVar().get();
      else                   state.aecMode = on_aecMode1.getTheVar().get();

      super.getMuiInput(state, source);
    }

    /**
     * Pushes every state field, display-only ones included, into its widget; aecMode and ccdTemp
     * each go to both of their widgets.
     */
    protected void setMuiInput(CameraState x){
      QuantumImagingHD10State state=(QuantumImagingHD10State)x;
      ni_systemGainLo  .updateVar(state.systemGainLo);
      ni_systemGainMe  .updateVar(state.systemGainMe);
      ni_systemGainHi  .updateVar(state.systemGainHi);

      ni_maxExposureLo .updateVar(state.maxExposureLo);
      ni_maxExposureHi .updateVar(state.maxExposureHi);

      ni_testReg       .updateVar(state.testReg);
      ni_badPixels     .updateVar(state.badPixels);

      lst_videoMode    .updateVar(state.videoMode);
      dox_gainMode     .updateVar(state.gainMode);

      lst_testData     .updateVar(state.testData);
      lst_subsample    .updateVar(state.subsample);
      gon_flipMode     .updateVar(state.flipMode);
      on_nucMode       .updateVar(state.nucMode);
      lst_aecAoi       .updateVar(state.aecAoi);
      on_bprMode       .updateVar(state.bprMode);
      on_bpeMode       .updateVar(state.bpeMode);
      
      gon_ahsMode      .updateVar(state.ahsMode);
      
      on_aecMode1      .updateVar(state.aecMode);
      on_aecMode2      .updateVar(state.aecMode);

      on_agcMode       .updateVar(state.agcMode);
      on_frcMode       .updateVar(state.frcMode);
    
      ni_trigDelayLo   .updateVar(state.trigDelayLo);
      ni_trigDelayHi   .updateVar(state.trigDelayHi);
      ni_exposureLo    .updateVar(state.exposureLo);
      ni_exposureHi    .updateVar(state.exposureHi);
      
      txt_infoVariation.updateVar(state.infoVariation);
      txt_infoSerial   .updateVar(state.infoSerial);
      txt_infoRevision .updateVar(state.infoRevision);
      txt_infoBasePart .updateVar(state.infoBasePart);
      txt_infoDevBuild .updateVar(state.infoDevBuild);
      txt_infoFirmPack .updateVar(state.infoFirmPack);
      txt_infoSoftware .updateVar(state.infoSoftware);
      txt_pcbTemp      .updateVar(state.pcbTemp);
      ni_ccdTemp       .updateVar(state.ccdTemp);
      ni_ccdTemp2      .updateVar(state.ccdTemp);

      ni_aoiTop        .updateVar(state.aoiTop);
      ni_aoiWidth      .updateVar(state.aoiWidth);
      ni_aoiLeft       .updateVar(state.aoiLeft);
      ni_aoiHeight     .updateVar(state.aoiHeight);

      ni_ahsGain       .updateVar(state.ahsGain);
      ni_ahsOffset     .updateVar(state.ahsOffset);
      ni_frameRate     .updateVar(state.frameRate);
      ni_tecSetpoint   .updateVar(state.tecSetpoint);
      
      super.setMuiInput(state);
    }

    protected void setMuiConstraints(Object source, CameraState x){
      QuantumImagingHD10State state=(QuantumImagingHD10State)x;

      // A null source means a full refresh, as in the constructor; otherwise the limits change
      // only when the frame rate itself was edited.
      if(source==null || source==ni_frameRate   ){
          // The exposure may not exceed one frame period: at 25 the ceiling is 1000/25 = 40, so an
          // exposureLo of 55 is clamped to 40. A frameRate of 0 gives an infinite ceiling.
          double max = 1000.0/state.frameRate;
          double min = 0.001;
           ni_exposureLo.setConstraintsAndFix(new MoiConstraintDblTime(min,max));
           ni_exposureHi.setConstraintsAndFix(new MoiConstraintDblTime(min,max));
           state.exposureLo = Math.min(max, Math.max(min, state.exposureLo));
           state.exposureHi = Math.min(max, Math.max(min, state.exposureHi));
      }
      super.setMuiConstraints(source,state);
    }

    /**
     * Enforces dependencies between fields and snaps the vertical AOI to the steps set by
     * subsample, MODHEIGHT and MODTOP. When two settings conflict, the one the user just edited
     * (source) wins and the other is changed.
     */
    protected void setStateConstraints(Object source, CameraState x){
      QuantumImagingHD10State state=(QuantumImagingHD10State)x;
      
      // AGC histogram stretch needs a full-height AOI: if the stretch toggle was the edit, the AOI
      // grows to full height from the top; otherwise both stretch bits are cleared.
      if(state.aoiHeight != state.MAXHEIGHT && 
        (state.ahsMode & 0x02)==0x02){
         if(source == gon_ahsMode){
            state.aoiHeight = state.MAXHEIGHT;
            state.aoiTop    = 0;
         }else {
            state.ahsMode &= ~0x06;
         }
      }

      // AGC needs AEC: turning AGC on switches AEC on, while any other edit that leaves AEC off
      // turns AGC back off.
      if(state.agcMode != 0 && state.aecMode == 0){
          if(source == on_agcMode){
              state.aecMode = 1;
          }else{
             state.agcMode = 0;
          }
      }

      if(state.bprMode == 0){
          state.bpeMode = 0;
      }
      
      { int hmult =  Math.max((state.subsample & 0xff), 1); 
        int modhmult = IntX.lcm(hmult, state.MODHEIGHT);
        int modv= modhmult;
        // The first pass adjusts the field that was not edited; the second pass clamps and rounds
        // again and shrinks the height if the window still overruns. Example with MAXHEIGHT 1024,
        // step 4, MODTOP 2, top 900, height 300 and ni_aoiHeight as the source: pass one keeps the
        // height at 300 and moves the top to 1024-300 = 724; pass two finds 724+300 = 1024 and
        // changes nothing.
        for(int loop=0;loop<2;loop++){
          state.aoiHeight = Math.min(state.MAXHEIGHT,
          Math.max(state.MINHEIGHT,   state.aoiHeight));
          state.aoiTop    = Math.min(state.MAXHEIGHT-modv,
          Math.max(0,state.aoiTop)); 
          // A full-height AOI is left alone; any other height is rounded down to a multiple of the
          // step but kept at least one step high.
          if(state.aoiHeight != state.MAXHEIGHT){
             state.aoiHeight = Math.max(modv,
             state.aoiHeight/modhmult * modhmult);
          }
          state.aoiTop = (state.aoiTop/state.MODTOP) * state.MODTOP;
          if( ((source == ni_aoiTop     )||loop>0) &&
            (state.aoiTop+state.aoiHeight) > state.MAXHEIGHT){
            state.aoiHeight= state.MAXHEIGHT-state.aoiTop;
          }
          if( ((source == ni_aoiHeight  )||loop>0) &&
             (state.aoiTop+state.aoiHeight) > state.MAXHEIGHT){
             state.aoiTop = state.MAXHEIGHT-state.aoiHeight;
          }
        }
      }
     }
     
    /**
     * A failed CCD temperature read is ignored so the other status reads still run. The bad pixel
     * count, PCB temperature and register 0x1F are read only when mode is 0, and the 0x1F result
     * is discarded.
     */
    protected void camStatus(OutputStream out, CameraState x, int mode) throws SerialControlException{
        QuantumImagingHD10State state=(QuantumImagingHD10State)x;
        try{  state.ccdTemp   = queryDbl("read stemp");
        }catch(SerialControlException e){}
        
      if(mode==0){
        // The 32-bit register value is cast to int, so a reply with bit 31 set would give a
        // negative count.
        state.badPixels  = (int)query(0x67);
        try{  state.pcbTemp   = queryMultiLineText("read temp",false);
        }catch(SerialControlException e){}
        query(0x1F);
      }
    }
     
    protected void camDownloadID(CameraState x) throws SerialControlException{
       QuantumImagingHD10State state=(QuantumImagingHD10State)x;

        // Fields are cleared first, so if any later query throws, the cleared fields keep no
        // earlier camera's values.
        state.testReg       = 0L;
        state.badPixels     = 0;
        state.infoVariation = "";
        state.infoSerial    ="";
        state.infoRevision  ="";
        state.infoBasePart  ="";
        state.infoDevBuild  ="";
        state.infoFirmPack  ="";
        state.infoSoftware  ="";
        state.ccdTemp       = 0;
        state.pcbTemp       = "";    

        state.testReg    = query(0x01);
        // Masking to 32 bits keeps the decimal strings non-negative.
        state.infoBasePart =Long.toString(query(0x52)&0xFFFFFFFFl);
        state.infoDevBuild =Long.toString(query(0x7D)&0xFFFFFFFFl);
        state.infoFirmPack =Long.toString(query(0x53)&0xFFFFFFFFl);
        state.infoSerial   =Long.toString(query(0x50)&0xFFFFFFFFl);
        { long n = query(0x51);
        // Register 0x51 packs the variation in bits 16 to 31, a revision letter in bits 8 to 15
        // and a revision number in bits 0 to 7; for example 0x00034102 gives variation "3" and
        // revision "A2".
        state.infoVariation=Long.toString((n>>16)&0xFFFFl);
        state.infoRevision =
        StringX.fromChar((char)((n>> 8)&0x00FFl))+
                 Long.toString((n>> 0)&0x00FFl);
    }
        // A null stream with mode 0 also fills ccdTemp, badPixels and pcbTemp during the same
        // download.
        camStatus(null, state, 0);
        super.camDownloadID(state);
    }

    /* optionally resets the camera, then caches registers whose other bits are preserved on upload
    ==================================================================================*/
    protected void camReset(boolean restart) throws SerialControlException{
    QuantumImagingHD10State state=(QuantumImagingHD10State)this.state;
          // With slowresponse set, queryMultiLineText waits through its whole window of at least
          // 15 seconds, since the 250 ms idle exit is disabled.
          if(restart)queryMultiLineText("reset",true);
        // camUploadState ORs these cached values back in wherever it changes only some bits of a
        // register, so they should be refreshed before an upload.
        state.query0x26 = query(0x26);
        state.query0x29 = query(0x29);
        state.query0x45 = query(0x45);

        state.query0x5E = query(0x5E);
        state.query0x5D = query(0x5D);
        state.query0x5F = query(0x5F);

        state.query0x70 = query(0x70);
        state.query0x71 = query(0x71);
        state.query0x72 = query(0x72);
        state.query0x74 = query(0x74);
        state.query0x75 = query(0x75);
        state.query0x76 = query(0x76);
        state.query0x78 = query(0x78);
    }

        /**
         * Register 0x28 counts are multiplied by factor/1000 to give the exposure and divided by
         * it on the way back.
         */
        double expFactorLo = 1.0769230769230769;
        double expFactorHi = 10.76923076923077;

        /**
         * Constant switches; forIcd_10_70093 being true turns on the register 0x38 frame rate
         * handling in upload and download.
         */
        final boolean forIcd_10_70079 = false;
        final boolean forIcd_10_70093 = true;

    /**
     * Writes each register group only when base is null or a field of that group changed, so a
     * null base sends everything. With a non-null stream the packets go to the stream and the
     * readbacks that update state are skipped.
     */
    protected int camUploadState(OutputStream out,CameraState current, CameraState base)throws
                        SerialControlException{
        QuantumImagingHD10State state=(QuantumImagingHD10State)current;
        QuantumImagingHD10State base2=(QuantumImagingHD10State)base;

        // Gains become 16-bit values in the low half, and the upper half comes from the cached
        // register; a gain of 2.0 becomes 32768 = 0x8000.
        if(base2==null || state.systemGainLo!=base2.systemGainLo ||
                          state.systemGainMe!=base2.systemGainMe ||
                          state.systemGainHi!=base2.systemGainHi)
                           { send(out,0x5E,IntX.round(state.systemGainLo*16384.0)&0xFFFF | (state.query0x5E&0xFFFF0000l));
                             send(out,0x5D,IntX.round(state.systemGainMe*16384.0)&0xFFFF | (state.query0x5D&0xFFFF0000l));
                             send(out,0x5F,IntX.round(state.systemGainHi*16384.0)&0xFFFF | (state.query0x5F&0xFFFF0000l)); }

        if(base2==null || state.videoMode  !=base2.videoMode || 
                          state.aecMode    !=base2.aecMode ||   
                          state.agcMode    !=base2.agcMode){
                                                // Bit 0 selects external trigger (any videoMode
                                                // other than 99), bit 16 turns on AEC and bit 18 is
                                                // set when AGC is off; the mask ~0x5000F clears bits
                                                // 0 to 3, 16 and 18 of the cached value before these
                                                // bits go in.
                                                send(out,0x29,((state.videoMode==99) ? 0 : 1)|
                                                              ((state.aecMode!=0)?0x10000:0)|
                                                              ((state.agcMode==0)?0x40000:0)| 
                                                             (state.query0x29&~0x5000Fl));
                                              // When leaving an automatic mode on a live link, the
                                              // camera's current exposure or gain choice is read
                                              // back so the manual controls start from what the
                                              // camera was using.
                                              if(out==null && base2!=null){
                                                 if(state.aecMode==0 && base2.aecMode!=0){/* aec -> man */
                                                    long exposure = query(0x28);
                                                    if(state.gainMode==104)
                                                              state.exposureHi = exposure*(expFactorHi/1000.0);
                                                    else      state.exposureLo = exposure*(expFactorLo/1000.0);
                                                 }
                                                 if(state.agcMode==0 && base2.agcMode!=0){/* agc -> man */
                                                    // Only codes 4, 0 and 3 are mapped; any other value
                                                    // leaves gainMode as it was.
                                                    switch((int)query(0x74)&0x07){
                                                    case 4:  state.gainMode = 108;break;
                                                    case 3:  state.gainMode = 104;break;
                                                    case 0:  state.gainMode = 109;break;
                                                    default: break;
                                                        }
                                                 }
                                              }
        }
                           

        // The gain is written only while AGC is off: 108 becomes 4, 109 becomes 0 and anything
        // else 3, keeping the cached upper 29 bits.
        if((base2==null || state.gainMode!=base2.gainMode || state.agcMode!=base2.agcMode) && state.agcMode == 0)
                      send(out,0x74,(state.gainMode==108?0x04:
                            (state.gainMode==109?0x00:0x03))|(state.query0x74&0xFFFFFFF8l));

        // The exposure of the active gain group is converted back to counts; with the factor at
        // 1.0, an exposureLo of 12.5 becomes 12.5/(1.0/1000) = 12500.
        if((base2==null || state.exposureLo!=base2.exposureLo || state.exposureHi!=base2.exposureHi
                                                             || state.aecMode!=base2.aecMode || state.gainMode!=base2.gainMode) && state.aecMode == 0)
                                               send(out,0x28,LongX.round((state.gainMode==104) ?
                             state.exposureHi/(expFactorHi/1000.0):
                             state.exposureLo/(expFactorLo/1000.0)));

        // NUC goes to bit 4, bad pixel replacement to bit 6 and the enhanced mode to bit 24; the
        // cached register supplies every other bit.
        if(base2==null || state.nucMode!=base2.nucMode || state.bprMode!=base2.bprMode 
                                     || state.bpeMode!=base2.bpeMode) 
                                               send(out,0x70,(state.nucMode!=0 ? 0x10 : 0)|
                                                             (state.bprMode!=0 ? 0x40 : 0)|
                                                             (state.bpeMode!=0 ?0x1000000 : 0)|(state.query0x70&~0x1000050l));

        // testData already holds register bits (0x02 or 0x20), so it is OR'd in after bits 0x22
        // are cleared from the cached value.
        if(base2==null || state.testData!=base2.testData)
                      send(out,0x72,(state.testData&0xFF)|(state.query0x72&~0x22l));

        if(base2==null || state.flipMode!=base2.flipMode || 
                          state.subsample!=base2.subsample){ /* flipmode either 0,1,2,or 3*/
                      // Flip bits 0 and 1, then 0x80 for subsample 0x10202 or 0x40 for 0x202, over
                      // the cached value with bits 0x C3 cleared; 0x101 sets neither subsample
                      // bit.
                      send(out,0x75,((state.flipMode)&0x03)           |
                                    ((state.subsample==0x10202 )?0x80:0)|
                                    ((state.subsample==0x00202 )?0x40:0)|(state.query0x75&~0xC3l));
                     // Register 0x6B gets a fixed pair of writes for each case; only subsample
                     // 0x202 selects the first pair.
                     if(state.subsample==0x202){
                            send(out,0x6B,0x00024080);
                            send(out,0x6B,0x00044002);
                     }else{
                            send(out,0x6B,0x00024000);
                            send(out,0x6B,0x00044004);
                     }
        }

        if(base2==null || state.ahsMode!=base2.ahsMode || 
                          state.ahsOffset!=base2.ahsOffset ||
                          state.ahsGain!=base2.ahsGain)
                           {  send(out,0x76,(state.ahsMode&0x06)|
                                             (state.query0x76&~0x06l));
                             if(state.ahsMode == 0x06 ){/* manual histogram stretch */
                               // The offset goes in bits 16 to 31 and the gain times 8 in bits 0
                               // to 15; offset 100 and gain 2.5 give 0x00640014.
                               send(out,0x77,( state.ahsOffset<<16)|  (IntX.round(state.ahsGain*8.0)<<0));
                            }/*........................(....31..16<-unsigned).(...15..0)*/                            
                           }

        if(base2==null || state.aecAoi!=base2.aecAoi)
                      send(out,0x78,(state.aecAoi<<24)|(state.query0x78&~0x7000000l));

        // The rounded set point replaces the low 24 bits and the cached register keeps the top 8.
        if(base2==null || state.tecSetpoint!=base2.tecSetpoint)
                      send(out,0x45,IntX.round(state.tecSetpoint)|(state.query0x45&~0xFFFFFFl));

        if(forIcd_10_70093) {
            // The register holds 50,000,000 divided by the frame rate, with bit 31 set when FRC is
            // on; at 30 that is 1666667 = 0x196E6B, sent as 0x80196E6B.
            if(base2==null ||   state.frameRate!=base2.frameRate || 
                                state.frcMode!=base2.frcMode)
                          send(out,0x38,IntX.round(50000000.0/state.frameRate)
                                  | ( state.frcMode==0 ? 0 : 0x80000000));
        }
        
        // The base class then uploads its own settings against the same base.
        return super.camUploadState(out, state, base2);
    }

    /**
     * Reads registers back into the state, decoding each with the inverse of the mapping
     * camUploadState uses.
     */
    protected void camDownloadState(CameraState current)throws
                        SerialControlException{
        QuantumImagingHD10State state=(QuantumImagingHD10State)current;
        
        long x = 0;
        x = query(0x38);

        if(forIcd_10_70093) {

          // Bit 31 gives frcMode and the other 31 bits the divisor: 0x80196E6B gives FRC on and
          // 50,000,000/1666667, about 30.0. A zero divisor gives an infinite rate.
          state.frcMode   = (x & 0x80000000l) !=0 ? 1 : 0;
          state.frameRate = 50000000.0/(x & 0x7FFFFFFFl);
          // The wait is 100 ms plus one frame period, e.g. 100+33 = 133 ms at 30; with an infinite
          // rate the period rounds to 0 and the wait is 100 ms.
          if(state.frameRate != 0) rs232.sleep(100+ IntX.round(1000.0 / state.frameRate));
          else rs232.sleep(100);
          
        }
          
        // Each gain is the low 16 bits over 16384, so 0x4000 reads as 1.0.
        state.systemGainLo= (query(0x5E)&0xFFFFl)/16384.0;
        state.systemGainMe= (query(0x5D)&0xFFFFl)/16384.0;
        state.systemGainHi= (query(0x5F)&0xFFFFl)/16384.0;

          x=query(0x74);

          // An unmapped code leaves gainMode unchanged, so the exposure decoding below follows the
          // previous gain choice.
          switch((int)x & 0x07){
            case 4: state.gainMode = 108; break;
            case 0: state.gainMode = 109; break;
            case 3: state.gainMode = 104; break;
            default:break;
          }

          x=query(0x29);
          state.videoMode   = ( x & 0x01L) !=0 ? 120 : 99;
          state.aecMode     = ( x & 0x10000L) != 0 ? 1 : 0;
          // Bit 18 is inverted: set means AGC off.
          state.agcMode     = ( x & 0x40000L) != 0 ? 0 : 1;
        {
          x=query(0x70);
          state.nucMode     = ( x & 0x10L) !=0 ? 1 : 0;
          state.bprMode     = ( x & 0x40L) !=0 ? 1 : 0;
          state.bpeMode     = ( x & 0x01000000L) !=0 ? 1 : 0;
        }
          state.testData = (int)(query(0x72) & 0x22);

          x=query(0x75);
          state.flipMode  =(int)( x & 0x03l);
          // Bit 6 is checked first, so a register with both bits set decodes as 0x202.
          state.subsample =( x & 0x40l )!=0 ? 0x202 :
                          ( x & 0x80l )!=0 ? 0x10202 :
                                            0x101;
          state.ahsMode   =(int)(query(0x76) & 0x06L);
          { x   =query(0x77);
            state.ahsOffset=(int)((x >> 16) & 0x0000FFFFl);
            // The gain is the low 16 bits over 8, e.g. 20 reads as 2.5.
            state.ahsGain=((double)((x >> 0 ) & 0x0000FFFFl))/8.0;
          }
          // Bits 24 to 26 give a value from 0 to 7.
          state.aecAoi = (int)((query(0x78) >> 24) & 0x07l);
          x=query(0x28);
        // The counts go only into the exposure of the active gain group; the other group keeps its
        // old value.
        if(state.gainMode==104)state.exposureHi = x*(expFactorHi/1000.0);
        else
               state.exposureLo = x*(expFactorLo/1000.0);

        // The low 24 bits are read as signed, so 0xFFFFF6 gives -10.
        state.tecSetpoint=IntX.signExtend((int)(query(0x45) & 0x00FFFFFFl),24);

      super.camDownloadState(state);
    }

   /**
    * Only casts the state to this camera's type before the base class does the minimal download.
    */
   protected void camDownloadMinimalState(CameraState state)throws
                        SerialControlException{
      super.camDownloadMinimalState((QuantumImagingHD10State) state);
    }

    /**
     * A card switch only refreshes enabled states and flips and goes no further; input events
     * first copy widgets into the state, and then all events except card switches go to the base
     * handler.
     */
    public void muiAction(Object source,Object event,Object extra){
      if(source==card){
        setMuiDisable(state);
        return;
      }else if(source instanceof MuiInput){
        getMuiInput(source);
      }
      super.muiAction1(source, event);
    }

    /**
     * Builds an 8-byte write packet: command, its bitwise complement, the data as four big-endian
     * bytes and a 16-bit checksum of the first six bytes. For command 0x5E with data 0x4000 the
     * first six bytes are 5E A1 00 00 40 00.
     */
    protected void send(OutputStream out,int cmd, long data) throws SerialControlException{
     byte packet[] = new byte[8];
     packet[0]     = (byte)cmd;
     packet[1]     = (byte)(~cmd);
     
     packet[2]     = (byte)((data >>24)&0xFFl);
     packet[3]     = (byte)((data >>16)&0xFFl);
     packet[4]     = (byte)((data >> 8)&0xFFl);
     packet[5]     = (byte)((data >> 0)&0xFFl);
     
     long cksum    = ByteX.unsignedChecksum(packet,0,6);
     packet[6]     = (byte)((cksum >> 8)&0xFF);
     packet[7]     = (byte)((cksum >> 0)&0xFF);
     
     // With a stream the packet is only written there, with no reply check; an IOException is
     // rethrown as error -22.
     if(out!=null){
        try{out.write(packet);
        }catch(IOException e){
        throw new SerialControlException(-22,
        errorMessage(SerialControlException.mesgIO,e.getMessage()));}
        return;
    }
        stupidpause();

        // Received bytes still waiting are discarded so a late earlier reply cannot be taken as
        // this one's.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();

        rs232.xmt(packet);
        logXmt(packet);

        long time0 = System.currentTimeMillis();

        // Polls until at least 8 bytes have arrived or the timeout passes, sleeping 2 ms during
        // the first 100 ms and 10 ms after that.
        while(time0+state.timeout > System.currentTimeMillis()){          
          rs232.rcvPollAndQueue();
          rs232.rcvMergeElements();
          if(rs232.rcvHasData() >= 8)break;
          rs232.sleep(System.currentTimeMillis() - time0 < 100 ? 2 : 10);
          if(pan_status != null)pan_status.tickle();
        }
        rs232.rcvMergeElements();

        // Nothing received gives -20; a wrong length, command or data echo gives -15; a bad
        // checksum -10; a non-zero status byte -6.
        if(rs232.rcvQueueSize() == 0){
            throw new SerialControlException(-20,
                errorMessage(SerialControlException.mesgNoResponse,packet));
        }
        byte resp[]= rs232.rcvQueueElementAt(0);
        logRcv(resp);
        rs232.rcvQueueRemoveElementAt(0);

        // The reply must be 8 bytes and echo the command and all four data bytes; byte 1 is not an
        // echo but the status checked below.
        if(resp.length != 8 || resp[0] != cmd || resp[2]!=packet[2] || 
                               resp[3] !=    packet[3] ||  
                               resp[4] !=    packet[4] ||  
                               resp[5] !=    packet[5]){
                    throw new SerialControlException(-15,
                    errorMessage(SerialControlException.mesgBadResponse,packet,resp));
        }
        cksum = ByteX.unsignedChecksum(resp,0,6);
        if((resp[6] &0xFF) != ((cksum >> 8)&0xFF) ||
           (resp[7] &0xFF) != ((cksum >> 0)&0xFF)){
            throw new SerialControlException(-10,
                errorMessage(SerialControlException.mesgNackFraming,packet,resp));
        }
        if(resp[1] != 0){
            throw new SerialControlException(-6,
                errorMessage(SerialControlException.mesgNackError,packet,resp));
        }
    }

    /**
     * Sends a 4-byte read request with bit 7 set in the command and returns the four data bytes of
     * the 8-byte reply; command 0x28 goes out as A8 57 00 FF.
     */
    protected long query(int cmd) throws SerialControlException{
          stupidpause();
          byte packet[] = new byte[4];
          packet[0]     = (byte)(cmd | 0x80);
          packet[1]     = (byte)(~(cmd | 0x80));
          packet[2]     = (byte)0;
          packet[3]     = (byte)0xff;

          rs232.rcvPollAndQueue();
          rs232.rcvQueueRemoveAllElements();

          rs232.xmt(packet);
          logXmt(packet);

          long time0 = System.currentTimeMillis();

          while(time0+state.timeout > System.currentTimeMillis()){          
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if(rs232.rcvHasData() >= 8)break;
            rs232.sleep(System.currentTimeMillis() - time0 < 100 ? 2 : 10);
            if(pan_status != null)pan_status.tickle();
          }
          rs232.rcvMergeElements();

          if(rs232.rcvQueueSize() == 0){
              throw new SerialControlException(-20,
                  errorMessage(SerialControlException.mesgNoResponse,packet));
          }
          byte resp[]= rs232.rcvQueueElementAt(0);
          logRcv(resp);
          rs232.rcvQueueRemoveElementAt(0);

          // Only the command byte is compared, since the data bytes carry the register value.
          if(resp.length != 8 || (resp[0] &0xFF) != ((cmd | 0x80) &0xFF) ){
                      throw new SerialControlException(-15,
                      errorMessage(SerialControlException.mesgBadResponse,packet,resp));
          }
          
          long cksum = ByteX.unsignedChecksum(resp,0,6);
          
          if((resp[6] &0xFF) != ((cksum >> 8)&0xFF) ||
             (resp[7] &0xFF) != ((cksum >> 0)&0xFF)){
              throw new SerialControlException(-10,
                  errorMessage(SerialControlException.mesgNackFraming,packet,resp));
          }
          
          if(resp[1] != 0){
              throw new SerialControlException(-6,
                  errorMessage(SerialControlException.mesgNackError,packet,resp));
          }
          // Joins the bytes as an unsigned big-endian value from 0 to 0xFFFFFFFF; bytes 00 01 86
          // A0 give 100000.
          return(
                 ((resp[2]&0xffl)<<24) + 
                 ((resp[3]&0xffl)<<16) +
                 ((resp[4]&0xffl)<< 8) +
                 ((resp[5]&0xffl)<< 0));
    }
    /**
     * Sends a text command and waits until the reply has a newline, then removes CR and LF and
     * parses a double, so "-12.5\r\n" yields -12.5; unparsable text gives error -15.
     */
    protected double queryDbl(String cmd) throws SerialControlException{
        stupidpause();

        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();

        rs232.xmt(cmd.getBytes());
        logXmt(cmd);

        long time0 = System.currentTimeMillis();

        while(time0+state.timeout > System.currentTimeMillis()){          
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if(rs232.rcvHasNL(1))break;
            rs232.sleep(System.currentTimeMillis() - time0 < 100 ? 2 : 10);
            if(pan_status != null)pan_status.tickle();
          }
        rs232.rcvMergeElements();
        if(rs232.rcvQueueSize() == 0){
              throw new SerialControlException(-20,
                  errorMessage(SerialControlException.mesgNoResponse,cmd));
        }
        byte resp[]= rs232.rcvQueueElementAt(0);
        
        logRcv(resp);
        rs232.rcvQueueRemoveElementAt(0);
        
        String sResp = new String(resp);
        
        String val = StringX.removeChars(sResp, "\r\n");
        
        try{
          return(Double.parseDouble(val));
        }catch(NumberFormatException nfe){
          throw new SerialControlException(-15,
                     errorMessage(SerialControlException.mesgBadResponse,cmd,sResp));
        }
    }

    /**
     * Sends a text command and collects everything that arrives until the window of at least the
     * timeout (15 seconds when slowresponse is set) runs out, or, without slowresponse, until no
     * new byte has come for 250 ms.
     */
    protected String queryMultiLineText(String cmd, boolean slowresponse) throws SerialControlException{
        stupidpause();

        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();

        rs232.xmt(cmd.getBytes());
        logXmt(cmd);
        
        int lastSize = 0;
        long timeLast= System.currentTimeMillis();

        long time0 = System.currentTimeMillis();
        
        while(time0+Math.max(state.timeout,slowresponse ? 15000 : 0) >
              System.currentTimeMillis()){          
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            // Any change in the buffered byte count restarts the idle timer.
            if(rs232.rcvHasData() != lastSize){
                lastSize = rs232.rcvHasData();
                timeLast = System.currentTimeMillis();
            }
            else
            {/*Heuristic: if nothing arrives in .25 sec at less than 19.2K bps then assume we're done*/
                if(!slowresponse && timeLast+250 <= System.currentTimeMillis())break;
            }
            rs232.sleep(System.currentTimeMillis() - time0 < 100 ? 2 : 10);
            if(pan_status != null)pan_status.tickle();
          }
        rs232.rcvMergeElements();
        if(rs232.rcvQueueSize() == 0){
              throw new SerialControlException(-20,
                  errorMessage(SerialControlException.mesgNoResponse,cmd));
        }
        byte resp[]= rs232.rcvQueueElementAt(0);
        logRcv(resp);
        rs232.rcvQueueRemoveElementAt(0);

        String sResp = new String(resp);

        // Only carriage returns are removed; line feeds stay so multi-line replies keep their line
        // breaks.
        return(StringX.removeChars(sResp,"\r"));
    }
    /**
     * Writes a text command without waiting for a reply; on a live link it pauses before and after
     * sending and drops pending received data first.
     */
    protected void send(OutputStream out, String text) throws SerialControlException{
        if(out!=null){
            try{out.write(text.getBytes());
            }catch(IOException e){
            throw new SerialControlException(-22,
                                             errorMessage(SerialControlException.mesgIO,e.getMessage()));}
            return;
        }
        stupidpause();
        
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(text.getBytes());
        logXmt(text);
        stupidpause();
    }
/**
 * Sends a sequence of length-prefixed records, each a byte count followed by that many bytes, one
 * transmission per record with 100 ms between; {3,'a','b','c',2,'x','y'} sends "abc" then "xy". A
 * count running past the end of the array makes arraycopy throw.
 */
protected boolean camUploadDataStream(byte data[])throws SerialControlException{

          int size=0;
          for(int i=0;i<data.length;i+=1+size){

          size=((int)data[i+0]&0xFF);

          byte cmdString[]=new byte[size];

          System.arraycopy(data,i+1,cmdString,0,cmdString.length);

          rs232.xmt(cmdString);
          logXmt(cmdString);
          rs232.sleep(100);
      }
      return true;
    }
    /**
     * Returns at once if the given state equals the held one; otherwise it passes state1 and the
     * held state to copy and hands the held state to setCameraState.
     */
    public void setState(QuantumImagingHD10State state1){
        if(state.equals(state1))return;
        state1.copy(state1,state);
        super.setCameraState(state);
    }

    /**
     * Returns a clone, not the held state object.
     */
    public QuantumImagingHD10State getState(){
        return((QuantumImagingHD10State)state.clone());
    }
}
