import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

class AdimecTMX6DHDControl extends CameraControlRS232 {

    MuiCard card;
    MuiFlip flp_panexp;

    MuiTextInput txt_version;
    MuiTextInput txt_build;
    MuiTextInput txt_serial;
    MuiTextInput txt_bittest;

    MuiListInput lst_videoMode;
    MuiNumInput  ni_elapsedtime;
    MuiNumInput  ni_temp;
    MuiNumInput  ni_framecnt;
    MuiNumInput  ni_lasterror;
    MuiNumInput  ni_framePeriod;
    MuiNumInput  ni_integratePeriod;
    MuiListInput lst_triggerPolarity;
    MuiListInput lst_trigger;
    MuiListInput lst_flashmode;
    MuiListInput lst_flashenable;
    MuiListInput lst_flashpolarity;
    MuiNumInput  ni_flashdelay;
    MuiNumInput  ni_flashwidth;
    MuiNumInput  ni_outputOffset;
    MuiNumInput  ni_digitalGain;
    MuiListInput lst_readout;
    MuiListInput lst_binning;
    MuiListInput lst_bits;
    MuiListInput lst_lutenable;
    MuiNumInput  ni_aoiWidth, ni_aoiHeight;
    MuiNumInput  ni_aoiDx, ni_aoiDy;
    MuiNumInput  ni_redGain, ni_bluGain, ni_grnGain;
    MuiNumInput  ni_aecTop, ni_aecWidth, ni_aecLeft, ni_aecHeight;
    MuiListInput lst_testImage;
    MuiListInput lst_dpc;
    MuiListInput lst_tagging;
    MuiOnInput   on_aic, on_agc, on_aicMaxMax;
    MuiNumInput  ni_aecSetpoint, ni_aecSpeed, ni_aecBalance;
    MuiNumInput  ni_agcMax, ni_aicMax;
    MuiOnInput on_aecAoiMax;
    MuiListInput lst_vem;
    MuiListInput lst_awbMode;
    MuiNumInput ni_saturation;
    MuiNumInput ni_edgeenhance;
    MuiNumInput ni_crosshair;
    MuiNumInput ni_vemSpeed;
    MuiNumInput ni_vemGain;
    int[] aoiWidthList;

    //Protocol framing:
    static final String STX = "@";
    static final String ACK = "\u0006";
    static final String NAK = "\u0015";
    static final String ETX = "\r";
    static final byte STXbyte = 64;
    static final byte ETXbyte = 13;
    static final byte ACKbyte = 6;
    static final byte NAKbyte = 21;


    public
        AdimecTMX6DHDControl(
                MuiInputee 		 inputee,
                AdimecTMX6DHDState state,
                SerialControlParms parms,
                String 			 serialName,
                String 			 model,
                SerialControl 	 serialControl,
                int				 cameraControlStyle)
    {
        super(inputee, state, serialName, parms, 0x38BF, "", serialControl);

        //Override the default values:
        parms.baud     = 57600;
        parms.bits     = 8;
        parms.parity   = 'n';
        parms.stopbits = 10;
        parms.flow     = 0;
        pck_rs232parm.setParms(parms);

        state.isColor = false;
        state.isBayer = false;
        state.isMono = false;
        state.isDHD60 = false;
        state.isDHD30 = false;
        if (model.toUpperCase().indexOf("-IB") >= 0) {
            state.isBayer = true;
            state.vertBinning = 1;
            state.awbMode = 117; //User white balance
        } else if (model.toUpperCase().indexOf("-IC") >= 0) {
            state.isColor = true;
            state.vertBinning = 1;
        } else {
            state.isMono = true;
        }

        if (model.toUpperCase().indexOf("DHD30") >= 0) {
            state.isDHD30 = true;
        } else {
            state.isDHD60 = true;
        }




        /////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////
        // ASSEMBLE USER INTERFACE

        MoiFrases Vocab = new MoiFrases(this.getClass());
        String strIdTips =
            "Identification, as reported by the camera.";
        String strStatTips =
            "Status, as reported by the camera.";

        String strPase = "See the Adimec camera's manual for more information.";


        /////////////////////////////////////////////////////////////////////////////
        //DISPLAY

        txt_version = new MuiTextInput(this, Vocab, "ID", null, new RefStringVar(state.version),    //Data var
                                       new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
        txt_serial  = new MuiTextInput(this, Vocab, "Serial #", null, new RefStringVar(state.serial), //Data var
                                       new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
        txt_build   = new MuiTextInput(this, Vocab, "Build", null, new RefStringVar(state.build),    //Data var
                                       new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
        txt_bittest = new MuiTextInput(this, Vocab, "Built-In Test", null, new RefStringVar(state.bittest), //Data var
                                       new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
        ni_temp = new MuiNumInput(this, Vocab, "Temperature", null, new RefDblVar(state.temp),      //Label var, Data var
                                  null,
                                  new MoiStrDblTemp(1, MuiStyle.intWidth, 1),
                                  null,    MuiStyle.intWidth, 3);
        ni_elapsedtime = new MuiNumInput(this, Vocab, "Elapsed Time", null, new RefDblVar(state.elapsedtime),   //Label var, Data var
                                         null,
                                         new MoiStrDblTime(102, 3, MuiStyle.intWidth, .01, 28, 16, 16),
                                         null,    MuiStyle.intWidth, false, 3);
        ni_framecnt = new MuiNumInput(this, Vocab, "Frame Counter", null, new RefLongVar(state.framecnt),   //Label var, Data var
                                      null,
                                      new MoiStrLong(10),
                                      null,    MuiStyle.intWidth, false, 0);
        ni_lasterror = new MuiNumInput(this, Vocab, "Last Error", null, new RefIntVar(state.lasterror),   //Label var, Data var
                                       null,
                                       new MoiStrLong(10),
                                       null,    MuiStyle.intWidth, false, 3);

        txt_version.setTip(Vocab, strIdTips + "  " + strPase);
        txt_serial.setTip (Vocab, strIdTips + "  " + strPase);
        txt_build.setTip  (Vocab, strIdTips + "  " + strPase);
        txt_bittest.setTip(Vocab, strIdTips + "  " + strPase);

        ni_temp.setTip       (Vocab, strStatTips + "  " + strPase);
        ni_elapsedtime.setTip(Vocab, strStatTips + "  " + strPase);
        ni_framecnt.setTip   (Vocab, strStatTips + "  " + strPase);
        ni_lasterror.setTip  (Vocab, strStatTips + "  " + strPase);

        btn_camUpdateID = new MuiButton(this,Vocab,
                                        "Update Status", MuiStyle.intWidth, 32832);
        btn_camUpdateID.setTip(Vocab, strStatTips + "  " + strPase);


        /////////////////////////////////////////////////////////////////////////////
        //EEPROM CONTROLS


        //Saving an image configuration
        btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, Vocab,
                "Save Power-up Settings", 0, 64);
        btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, Vocab,
                "Load Power-up Settings", 0, 64);

        btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1, this, Vocab,
                "Save Settings Set 1", 0, 64);
        btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1, this, Vocab,
                "Load Settings Set 1", 0, 64);

        btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2, this, Vocab,
                "Save Settings Set 2", 0, 64);
        btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2, this, Vocab,
                "Load Settings Set 2", 0, 64);

        btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3, this, Vocab,
                "Save Settings Set 3", 0, 64);
        btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(3, this, Vocab,
                "Load Settings Set 3", 0, 64);

        btn_saveEeprom[4] = new CameraControlPanel.CamSaveEepromButton(4, this, Vocab,
                "Save Settings Set 4", 0, 64);
        btn_loadEeprom[4] = new CameraControlPanel.CamLoadEepromButton(4, this, Vocab,
                "Load Settings Set 4", 0, 64);

        String strEepromTips = "Adjustment of the camera's operating mode.";
        btn_loadEeprom[0].setTip(Vocab, strEepromTips + "  " + strPase);
        btn_saveEeprom[0].setTip(Vocab, strEepromTips + "  " + strPase);
        btn_loadEeprom[1].setTip(Vocab, strEepromTips + "  " + strPase);
        btn_saveEeprom[1].setTip(Vocab, strEepromTips + "  " + strPase);
        btn_loadEeprom[2].setTip(Vocab, strEepromTips + "  " + strPase);
        btn_saveEeprom[2].setTip(Vocab, strEepromTips + "  " + strPase);
        btn_loadEeprom[3].setTip(Vocab, strEepromTips + "  " + strPase);
        btn_saveEeprom[3].setTip(Vocab, strEepromTips + "  " + strPase);
        btn_loadEeprom[4].setTip(Vocab, strEepromTips + "  " + strPase);
        btn_saveEeprom[4].setTip(Vocab, strEepromTips + "  " + strPase);


        on_saveEepromEnable =
            new MuiOnInput(this, new RefIntVar(0),
                           -1, 1,
                           Vocab, "Unlock Saves", true,
                           true, 48);
        on_saveEepromEnable.setTip(Vocab, "A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");

        //Loading a standard configuration
        int ii = 0;
        btn_camPresets[ii] = new CameraControlPanel.CamPresetsButton(ii, this, Vocab,
                "Load Factory Defaults", 0, 64);
        btn_camPresets[0].setTip(Vocab, strEepromTips + "  " + strPase);


        /////////////////////////////////////////////////////////////////////////////
        //VIDEO OPERATION

        lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode),
                                         Vocab, "Video Mode",
                                         MuiStyle.intWidth, true, 0);
        lst_videoMode.addItem(Vocab, "Continuous - Free Run", IntX.CC('c', 'f'));
        lst_videoMode.addItem(Vocab, "Continuous - Ext. Sync", IntX.CC('c', 's'));
        lst_videoMode.addItem(Vocab, "Triggered Mode", IntX.CC('e', 't'));
        lst_videoMode.addItem(Vocab, "Controlled Mode", IntX.CC('e', 'p'));
        lst_videoMode.fixVar();
        lst_videoMode.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_framePeriod = new MuiNumInput(this, Vocab, "Frame Period", null,  //Label type, Data var
                                         new RefDblVar(state.framePeriod),   //Data var
                                         new MoiConstraintDblTime(0.001, 1E09),
                                         new MoiStrDblTime(102, 3, MuiStyle.intWidth, .001, 131075, 2, 2),
                                         new MoiIncDecDbl(1.0),
                                         MuiStyle.intWidth, -732889088);
        ni_framePeriod.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_integratePeriod = new MuiNumInput(this, Vocab, "Integrate Period", null,  //Label type, Data var
                new RefDblVar(state.integratePeriod),   //Data var
                new MoiConstraintDblTime(0.010, 1E09),
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, .001, 3, 2, 2),
                new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -732889088);
        ni_integratePeriod.setTip(Vocab, strEepromTips + "  " + strPase);

        lst_triggerPolarity = new MuiListInput(this, new RefIntVar(state.triggerPolarity),
                                               Vocab, "Trigger Polarity",
                                               MuiStyle.intWidth, true, 0);
        lst_triggerPolarity.addItem(Vocab, "Rising Edge", 0);
        lst_triggerPolarity.addItem(Vocab, "Falling Edge", 1);
        lst_triggerPolarity.fixVar();
        lst_triggerPolarity.setTip(Vocab, strEepromTips + "  " + strPase);

        lst_trigger = new MuiListInput(this, new RefIntVar(state.trigger),
                                       Vocab, "Trigger Input",
                                       MuiStyle.intWidth, true, 0);
        lst_trigger.addItem(Vocab, "Camera Link CC1", 0);
        lst_trigger.addItem(Vocab, "I/O Connector", 1);
        lst_trigger.fixVar();
        lst_trigger.setTip(Vocab, strEepromTips + "  " + strPase);


        lst_flashenable = new MuiListInput(this, new RefIntVar(state.flashenable),
                Vocab, "Flash Strobe",
                MuiStyle.intWidth, true, 0);
        lst_flashenable.addItem(Vocab, "Disabled", 0);
        lst_flashenable.addItem(Vocab, "Enabled", 1);
        lst_flashenable.fixVar();
        lst_flashenable.setTip(Vocab, strEepromTips + "  " + strPase);


        lst_flashmode = new MuiListInput(this, new RefIntVar(state.flashmode),
                                         Vocab, "Strobe Mode",
                                         MuiStyle.intWidth, true, 0);
        lst_flashmode.addItem(Vocab, "Auto", 'a');
        lst_flashmode.addItem(Vocab, "Programmed", 'p');
        lst_flashmode.fixVar();
        lst_flashmode.setTip(Vocab, strEepromTips + "  " + strPase);


        lst_flashpolarity = new MuiListInput(this, new RefIntVar(state.flashpolarity),
                                             Vocab, "Strobe Polarity",
                                             MuiStyle.intWidth, true, 0);
        lst_flashpolarity.addItem(Vocab, "Reverse", 0);
        lst_flashpolarity.addItem(Vocab, "Normal", 1);
        lst_flashpolarity.fixVar();
        lst_flashpolarity.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_flashdelay = new MuiNumInput(this, Vocab, "Strobe Delay", null,  //Label type, Data var
                                        new RefDblVar(state.flashdelay),   //Data var
                                        new MoiConstraintDblTime(0.0, 100.0),
                                        new MoiStrDblTime(102, 3, MuiStyle.intWidth, .001, 3, 2, 2),
                                        new MoiIncDecDbl(1.0),
                                        MuiStyle.intWidth, -1069481984);
        ni_flashdelay.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_flashwidth = new MuiNumInput(this, Vocab, "Strobe Duration", null,  //Label type, Data var
                                        new RefDblVar(state.flashwidth),   //Data var
                                        new MoiConstraintDblTime(0.0, 100.0),
                                        new MoiStrDblTime(102, 3, MuiStyle.intWidth, .001, 3, 2, 2),
                                        new MoiIncDecDbl(1.0),
                                        MuiStyle.intWidth, -1069481984);
        ni_flashwidth.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_outputOffset = new MuiNumInput(this, Vocab, "Offset", null,  //Label type, Data var
                                          new RefIntVar(state.outputOffset),   //Data var
                                          new MoiConstraintLong(0L, 4096L),
                                          new MoiStrLong(10), new MoiIncDecLong(1L),
                                          MuiStyle.intWidth, -732889088);
        ni_outputOffset.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_digitalGain = new MuiNumInput(this, Vocab, "Gain", null,  //Label type, Data var
                                         new RefDblVar(state.digitalFineGain),   //Data var
                                         new MoiConstraintDbl(1.0, state.isMono ? 64.0 : 32.0),
                                         new MoiStrDbl(102, 2, MuiStyle.intWidth),
                                         new MoiIncDecDbl(0.1),
                                         MuiStyle.intWidth, -732889088);
        ni_digitalGain.setTip(Vocab, strEepromTips + "  " + strPase);

        lst_readout = new MuiListInput(this, new RefIntVar(state.readout),
                Vocab, "Mirror",
                MuiStyle.intWidth, true, 0);
        lst_readout.addItem(Vocab, "None", IntX.CC('t', 'l'));
        lst_readout.addItem(Vocab, "Horizontal", IntX.CC('t', 'r'));
        lst_readout.addItem(Vocab, "Vertical", IntX.CC('b', 'l'));
        lst_readout.addItem(Vocab, "Horz. & Vert.", IntX.CC('b', 'r'));
        lst_readout.fixVar();
        lst_readout.setTip(Vocab, strEepromTips + "  " + strPase);

        lst_binning = new MuiListInput(this, new RefIntVar(state.vertBinning),
                                       Vocab, "Binning",
                                       MuiStyle.intWidth, true, 0);
        lst_binning.addItem(Vocab, "x1", 1);
        lst_binning.addItem(Vocab, "x2", 2);
        lst_binning.fixVar();
        lst_binning.setTip(Vocab, strEepromTips + "  " + strPase);

        lst_bits = new MuiListInput(this, new RefIntVar(state.bits),
                                    Vocab, "Output Resolution",
                                    MuiStyle.intWidth, true, 0);
        lst_bits.addItem(Vocab, "8 bit", 8);
        lst_bits.addItem(Vocab, "10 bit", 10);
        lst_bits.addItem(Vocab, "12 bit", 12);
        if (state.isColor) {
            lst_bits.addItem(Vocab, "8*3 bit", 24);
        }
        lst_bits.fixVar();
        lst_bits.setTip(Vocab, strEepromTips + "  " + strPase);

        //Widths 1280..1920 in steps of 2, with 1940 as the last entry:
        aoiWidthList = new int[322];
        for (int i = 1280; i <= 1920; i += 2) {
            aoiWidthList[i / 2 - 640] = i;
        }
        aoiWidthList[aoiWidthList.length - 1] = 1940;

        ni_aoiWidth = new MuiNumInput(this, Vocab, "AOI  Width", "AOI Width", new RefIntVar(state.aoiWidth),   //Label type, Data var
                new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, 2L),
                new MoiStrLong(10),
                new MoiIncDecLongList(aoiWidthList),
                MuiStyle.intWidth * 4 / 8, -1069481984);
        ni_aoiHeight = new MuiNumInput(this, Vocab, "Height", "AOI Height", new RefIntVar(state.aoiHeight),
                                       new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(2L),
                                       MuiStyle.intWidth * 4 / 8, -1069481984);

        ni_aoiDx = new MuiNumInput(this, Vocab, "dX", "AOI dX", new RefIntVar(state.aoiDx),
                                   new MoiConstraintLong(-20L, 20L), new MoiStrLong(10),
                                   new MoiIncDecLong(1L),
                                   MuiStyle.intWidth * 4 / 8, -1069481984);
        ni_aoiDy = new MuiNumInput(this, Vocab, "dY", "AOI dY", new RefIntVar(state.aoiDy),
                                   new MoiConstraintLong(-20L, 20L), new MoiStrLong(10),
                                   new MoiIncDecLong(1L),
                                   MuiStyle.intWidth * 4 / 8, -1069481984);


        //////////////////////////////////////////////////////////////////////////
        //SPECIAL


        lst_testImage = new MuiListInput( this, new RefIntVar( state.testImage ),
                Vocab, "Test Image",
                MuiStyle.intWidth, true, 0 );
        lst_testImage.addItem( Vocab, "Disabled", 0 );
        lst_testImage.addItem( Vocab, "Test Pattern", 1 );
        lst_testImage.addItem( Vocab, "Crosshair Overlay", 2 );
        lst_testImage.addItem( Vocab, "Defect Pixels White", 11 );
        lst_testImage.addItem( Vocab, "Defect Pixels Black", 12 );
        lst_testImage.addItem( Vocab, "Defect Pixels B&W", 13 );
        lst_testImage.fixVar();
        lst_testImage.setTip( Vocab, strEepromTips + "  " + strPase );

        lst_lutenable = new MuiListInput(this, new RefIntVar(state.lutenable),
                                         Vocab, "Gamma Curve",
                                         MuiStyle.intWidth, true, 32);
        lst_lutenable.addItem(Vocab, "Disabled", 0);
        lst_lutenable.addItem(Vocab, "0.45 w. White Compression", 1);
        lst_lutenable.addItem(Vocab, "0.35", 2);
        lst_lutenable.addItem(Vocab, "0.40", 3);
        lst_lutenable.addItem(Vocab, "0.45", 4);
        lst_lutenable.addItem(Vocab, "0.55", 5);
        lst_lutenable.addItem(Vocab, "0.75", 6);
        lst_lutenable.fixVar();
        lst_lutenable.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_redGain = new MuiNumInput(this, Vocab, "Red Gain", null, new RefDblVar(state.rgbGain[0]),
                                     new MoiConstraintDbl(1.0, 4.0),
                                     new MoiStrDbl(102, 2, MuiStyle.intWidth),
                                     new MoiIncDecDbl(0.1),
                                     MuiStyle.intWidth, -1069481984);
        ni_bluGain = new MuiNumInput(this, Vocab, "Blue Gain", null, new RefDblVar(state.rgbGain[2]),
                                     new MoiConstraintDbl(1.0, 4.0),
                                     new MoiStrDbl(102, 2, MuiStyle.intWidth),
                                     new MoiIncDecDbl(0.1),
                                     MuiStyle.intWidth, -1069481984);
        ni_grnGain = new MuiNumInput(this, Vocab, "Green Gain", null, new RefDblVar(state.rgbGain[1]),
                                     new MoiConstraintDbl(1.0, 4.0),
                                     new MoiStrDbl(102, 2, MuiStyle.intWidth),
                                     new MoiIncDecDbl(0.1),
                                     MuiStyle.intWidth, -1069481984);
        ni_redGain.setTip(Vocab, strEepromTips + "  " + strPase);
        ni_grnGain.setTip(Vocab, strEepromTips + "  " + strPase);
        ni_bluGain.setTip(Vocab, strEepromTips + "  " + strPase);

        lst_dpc = new MuiListInput(this, new RefIntVar(state.dpc),
                                   Vocab, "Defect Pixel",
                                   MuiStyle.intWidth, true, 0);
        lst_dpc.addItem(Vocab, "Uncorrected", 0);
        lst_dpc.addItem(Vocab, "Corrected", 1);
        lst_dpc.fixVar();
        lst_dpc.setTip(Vocab, strEepromTips + "  " + strPase);

        lst_tagging = new MuiListInput(this, new RefIntVar(state.tagging),
                                       Vocab, "Image Tagging",
                                       MuiStyle.intWidth, true, 0);
        lst_tagging.addItem(Vocab, "Disabled", 0);
        lst_tagging.addItem(Vocab, "Enabled", 1);
        lst_tagging.fixVar();
        lst_tagging.setTip(Vocab, strEepromTips + "  " + strPase);


        on_aic =
            new MuiOnInput(this, new RefIntVar(state.aic),
                           -1, 1,
                           Vocab, "Auto", "Auto Integration Control", true,
                           true, 16432);
        on_aic.setTip(Vocab, strEepromTips + "  " + strPase);

        on_agc =
            new MuiOnInput(this, new RefIntVar(state.agc),
                           -1, 1,
                           Vocab, "Auto", "Auto Gain Control", true,
                           true, 16432);
        on_agc.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_aecSetpoint = new MuiNumInput(this, Vocab, "AGC/AIC Setpoint", null, new RefIntVar(state.aecSetpoint),
                                         new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L),
                                         MuiStyle.intWidth, -1069481984);
        ni_aecSetpoint.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_aecLeft = new MuiNumInput(this, Vocab, "AEC Window  Left", null, new RefIntVar(state.aecLeft),
                                     new MoiConstraintLong(0L, state.MAXWIDTH - 1),
                                     new MoiStrLong(10),
                                     new MoiIncDecLong(1L),
                                     MuiStyle.intWidth * 4 / 8, -1069481984);
        ni_aecWidth = new MuiNumInput(this, Vocab, "AEC Window Width", null, new RefIntVar(state.aecWidth),
                                      new MoiConstraintLong(1L, state.MAXWIDTH), new MoiStrLong(10),
                                      new MoiIncDecLong(1L),
                                      MuiStyle.intWidth * 4 / 8, -1069481984);
        ni_aecTop = new MuiNumInput(this, Vocab, "AEC Window Top", null, new RefIntVar(state.aecTop),
                                    new MoiConstraintLong(0L, state.MAXHEIGHT - 1), new MoiStrLong(10), new MoiIncDecLong(1L),
                                    MuiStyle.intWidth * 4 / 8, -1069481984);
        ni_aecHeight = new MuiNumInput(this, Vocab, "AEC Window Height", null, new RefIntVar(state.aecHeight),
                                       new MoiConstraintLong(1L, state.MAXHEIGHT), new MoiStrLong(10), new MoiIncDecLong(1L),
                                       MuiStyle.intWidth * 4 / 8, -1069481984);

        ni_aecSpeed = new MuiNumInput(this, Vocab, "AGC/AIC Speed", null, new RefIntVar(state.aecSpeed),
                                      new MoiConstraintLong(1L, 64L), new MoiStrLong(10), new MoiIncDecLong(1L),
                                      MuiStyle.intWidth, -1069481984);
        ni_aecSpeed.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_aecBalance = new MuiNumInput(this, Vocab, "AGC/AIC Peak-Ave Balance", null, new RefIntVar(state.aecBalance),
                                        new MoiConstraintLong(1L, 256L), new MoiStrLong(10), new MoiIncDecLong(1L),
                                        MuiStyle.intWidth,
                                        -1069481952);
        ni_aecBalance.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_agcMax = new MuiNumInput(this, Vocab, "AGC Maximum", null, new RefDblVar(state.agcMax),
                                    new MoiConstraintDbl(1.0, state.isMono ? 64.0 : 32.0),
                                    new MoiStrDbl(102, 2, MuiStyle.intWidth),
                                    new MoiIncDecDbl(0.1),
                                    MuiStyle.intWidth, -732889088);
        ni_agcMax.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_aicMax = new MuiNumInput(this, Vocab, "AIC Maximum", null, new RefDblVar(state.aicMax),   //Label type, Data var
                                    new MoiConstraintDblTime(0.010, 1E09),
                                    new MoiStrDblTime(102, 3, MuiStyle.intWidth, .001, 3, 2, 2),
                                    new MoiIncDecDbl(1.0),
                                    MuiStyle.intWidth, -1069481984);
        ni_aicMax.setTip(Vocab, strEepromTips + "  " + strPase);

        on_aicMaxMax =
            new MuiOnInput(this, new RefIntVar(state.aicMaxMax),
                           -1, 1,
                           Vocab, "Max", "AIC Max Max", true,
                           true, 48);
        on_aicMaxMax.setTip(Vocab, "Force the AIC Maximum to the maximum allowable value, dependent on the current Frame Period and other settings.");

        ii = 0;
        btn_camCommand[ii] = new CameraControlPanel.CamCommandButton(ii, this, Vocab,
                "Download Settings", "Download AGC/AEC Settings",
                MuiStyle.intWidth, 32832);
        btn_camCommand[ii].setTip(Vocab, "Retrieve and display the camera's current AGC/AEC settings.");


        btn_camCommand[++ii] = new CameraControlPanel.CamCommandButton(ii, this, Vocab,
                "White Balance", MuiStyle.intWidth, 32832);
        btn_camCommand[ii].setTip(Vocab, strEepromTips + "  " + strPase);


        on_aecAoiMax =
            new MuiOnInput(this, new RefIntVar(state.aecAoiMax),
                           -1, 1,
                           Vocab, "Max", "AEC AOI Max", true,
                           true, 48);
        on_aecAoiMax.setTip(Vocab, "Force the AEC AOI to cover the entire image.");

        lst_vem = new MuiListInput(this, new RefIntVar(state.vem),
                                   Vocab, "Video Enhancement",
                                   MuiStyle.intWidth, true, 0);
        lst_vem.addItem(Vocab, "Disabled", 0);
        lst_vem.addItem(Vocab, "Enabled", 1);
        lst_vem.fixVar();
        lst_vem.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_saturation = new MuiNumInput(this, Vocab, "Color Saturation", null, new RefIntVar(state.saturation),
                                        new MoiConstraintLong(0L, 150L), new MoiStrLong(10), new MoiIncDecLong(1L),
                                        MuiStyle.intWidth, -1069481984);
        ni_saturation.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_edgeenhance = new MuiNumInput(this, Vocab, "Edge Enhancement", null, new RefDblVar(state.edgeenhance),
                                         new MoiConstraintDbl(0.0, 2.0), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecLong(1L),
                                         MuiStyle.intWidth, -1069481984);
        ni_edgeenhance.setTip(Vocab, strEepromTips + "  " + strPase);

        lst_awbMode = new MuiListInput(this, new RefIntVar(state.awbMode),
                                       Vocab, "Auto White Balance Mode",
                                       MuiStyle.intWidth, true, 32);
        lst_awbMode.addItem(Vocab, "Hold", 0);
        lst_awbMode.addItem(Vocab, "Auto", 'a');
        lst_awbMode.addItem(Vocab, "Daylight D65 Preset", 3429);
        lst_awbMode.addItem(Vocab, "Daylight D50 Preset", 3408);
        lst_awbMode.addItem(Vocab, "Tungsten 3200K Preset", 3200);
        lst_awbMode.addItem(Vocab, "User White Balance", 'u');
        lst_awbMode.fixVar();
        lst_awbMode.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_crosshair = new MuiNumInput(this, Vocab, "Crosshair Level", null, new RefIntVar(state.crosshair),
                                       new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L),
                                       MuiStyle.intWidth, -1069481984);
        ni_crosshair.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_vemSpeed = new MuiNumInput(this, Vocab, "VEM Speed", null, new RefIntVar(state.vemSpeed),
                                      new MoiConstraintLong(1L, 64L), new MoiStrLong(10), new MoiIncDecLong(1L),
                                      MuiStyle.intWidth, -1069481984);
        ni_vemSpeed.setTip(Vocab, strEepromTips + "  " + strPase);

        ni_vemGain = new MuiNumInput(this, Vocab, "VEM Gain", null, new RefDblVar(state.vemGain),
                                     new MoiConstraintDbl(1.0, 32.0),
                                     new MoiStrDbl(102, 2, MuiStyle.intWidth),
                                     new MoiIncDecDbl(0.1),
                                     MuiStyle.intWidth, -732889088);
        ni_vemGain.setTip(Vocab, strEepromTips + "  " + strPase);

        /////////////////////////////////////////////////////////////////////////////
        //VIEW

        //Make sure the MuiVars get the current state:
        getMuiInput(state, null);
        setStateConstraints(null, state);
        setMuiConstraints(null, state);


        /////////////////////////////////////////////////////////////////////////////
        //LAYOUT

        //Card
        MuiPanel pan1 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
        AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
        AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

        MuiPanel pan2 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_framePeriod);
        AwtX.gridBagAdd(pan2, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_framePeriod.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, on_aic);
        AwtX.gridBagAdd(pan2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_integratePeriod);
        AwtX.gridBagAdd(pan2, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_integratePeriod.getScrollPot(), new Insets(0, 0, 0, 0));

        MuiPanel pan3 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
        AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
        AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_trigger);
        AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity);

        MuiPanel pan4 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_flashenable);
        AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_flashpolarity);
        AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_flashmode);
        AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, ni_flashdelay);
        AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, ni_flashwidth);

        MuiPanel pan5 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, on_agc);
        AwtX.gridBagAdd(pan5, 1, -1, 1, 1, GridBagConstraints.EAST, ni_digitalGain);
        AwtX.gridBagAdd(pan5, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pan5, 1, -1, 1, 1, GridBagConstraints.EAST, ni_outputOffset);
        AwtX.gridBagAdd(pan5, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_outputOffset.getScrollPot(), new Insets(0, 0, 0, 0));

        MuiPanel pan6b = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan6b, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vem);
        AwtX.gridBagAdd(pan6b, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vemSpeed);
        AwtX.gridBagAdd(pan6b, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vemGain);

        MuiPanel pan6 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_lutenable);
        AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_dpc);
        AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_tagging);
        AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testImage);
        AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, ni_crosshair);

        MuiPanel pan7 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan7, 1, -1, 1, 1, GridBagConstraints.WEST, on_aicMaxMax);
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aicMax);
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_agcMax);
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecSetpoint);
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecSpeed);
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecBalance);
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecLeft, MuiStyle.getScaledVerticalInsets(100));
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecTop);
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecWidth);
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecHeight);
        AwtX.gridBagAdd(pan7, 1, 9, 1, 1, GridBagConstraints.WEST, on_aecAoiMax);

        MuiPanel pan8 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan8, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiScrollPanel(pan7, 0, 0));
        AwtX.gridBagAdd(pan8, 0, -1, 1, 1, GridBagConstraints.CENTER, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));

        MuiPanel pan9 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan9, 0, -1, 1, 1, GridBagConstraints.EAST, lst_awbMode);
        AwtX.gridBagAdd(pan9, 0, -1, 1, 1, GridBagConstraints.EAST, ni_saturation, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan9, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgeenhance);
        AwtX.gridBagAdd(pan9, 0, -1, 1, 1, GridBagConstraints.EAST, ni_redGain, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan9, 0, -1, 1, 1, GridBagConstraints.EAST, ni_grnGain);
        AwtX.gridBagAdd(pan9, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bluGain);
        AwtX.gridBagAdd(pan9, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(50));

        MuiPanel pan10 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
        AwtX.gridBagAdd(pan10, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
        AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiDx);
        AwtX.gridBagAdd(pan10, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiDy);
        AwtX.gridBagAdd(pan10, 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning, MuiStyle.getScaledVerticalInsets(100));
        AwtX.gridBagAdd(pan10, 0, -1, 2, 1, GridBagConstraints.EAST, lst_readout);

        MuiPanel pan11 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan11, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[0]);
        AwtX.gridBagAdd(pan11, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
        AwtX.gridBagAdd(pan11, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[1]);
        AwtX.gridBagAdd(pan11, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[1]);
        AwtX.gridBagAdd(pan11, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[2]);
        AwtX.gridBagAdd(pan11, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[2]);
        AwtX.gridBagAdd(pan11, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[3]);
        AwtX.gridBagAdd(pan11, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[3]);
        AwtX.gridBagAdd(pan11, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[4]);
        AwtX.gridBagAdd(pan11, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[4]);

        AwtX.gridBagAdd(pan11, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
        AwtX.gridBagAdd(pan11, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

        MuiPanel pan12 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, txt_version);
        AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
        AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, txt_build);
        AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, txt_bittest);
        AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp);
        AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, ni_elapsedtime);
        AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framecnt);
        AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lasterror);
        AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID,
                   MuiStyle.getScaledVerticalInsets());
        if (btn_save != null) {
            AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        }

        if (btn_load != null) {
            AwtX.gridBagAdd(pan12, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        }

        card = new MuiCard(this, 589824);

        card.addCard(Vocab, "Port", "CamPort", pan1, "Communication");
        card.addCard(Vocab, "Gain", "CamGain", pan5, "Gain & Offset");
        card.addCard(Vocab, "Color", "CamWhite", pan9, "White Balance & Color");

        card.addCard(Vocab, "Mode", "CamMode", pan3, "Readout & Mode & Trigger");
        card.addCard(Vocab, "Strobe", "CamStrobe", pan4, "Flash Strobe");
        card.addCard(Vocab, "AOI", "CamAOI", pan10, "Area of Interest & Output");

        card.addCard(Vocab, "AGC/AIC", "CamAGC", "Auto Gain & Integrate", new MuiScrollPanel(pan8, 0, 3));
        card.addCard(Vocab, "VEM", "CamVEM", "Video Enhancment Module", pan6b);
        card.addCard(Vocab, "Proc.", "CamProc", pan6, "Processing");
        card.addCard(Vocab, "EEPROM", "CamEEPROM", pan11, "EEPROM");


        card.addCard(Vocab, "Stat", "CamStat", pan12, "Status");

        ///////
        //Page up the configurations
        flp_panexp = new MuiFlip();
        MuiPanel pan50 = new MuiPanel();
        flp_panexp.addFlip(false, pan50);
        MuiBox1 box1 = new MuiBox1(Vocab, "Exposure & Rate", pan2, 3407872
                                  , .5);
        flp_panexp.addFlip(true, box1);

        /////////////////////////////////////////////////////////////////////////////
        //MASTER LAYOUT
        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));

        /////////////////////////////////////////////////////////////////////////////
        //CONSTRUCTOR DONE
        if ((cameraControlStyle & NOSHOWANDTELL) == 0) {
            showAndTell();
        }
    }


    ////////////////////////////////////////////////////////////////////
    //Overrides
    public void
        showAndTell()
    {
        //Let the super do the work:
        setMuiDisable(state);
        //Try to open the port:
        rs232open(true);
        try {
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain"); //Force a page
                flp_panexp.setFlip(true);
            }
        } catch (IllegalArgumentException ex) {
        }
    }


    @Override
    protected void
        harvestCameraSettings(
            RefString        rs,
            Object[]         params)
    {
        Component[] muiinput_xc = {on_saveEepromEnable};
        snapSettings(rs, params, flp_panexp, muiinput_xc);

        //Page through the cards:
        try {
            for (int ixCard = 1; true; ++ixCard) {

                snapSettings(rs, params,
                             card.getCardComponent(ixCard), muiinput_xc);
            }
        } catch (IllegalArgumentException ee) {
        }
    }


    @Override
    protected void
        camPreset(
            OutputStream stream,
            CameraState  state_,
            int          nPreset)throws SerialControlException
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;
        //Use the factory default command:
        send(stream, "FD");
        rs232.sleep(5000); //Give the camera time to restore the defaults

        super.camPreset(stream, state, nPreset);
    }


    @Override
    protected int
        camEeprom(
            OutputStream stream_,
            CameraState  state_,
            int          nCmdChar,   //l=>Load, s=>Store
            int          nKey)   //Eeprom: 0,1,2,3,4.  Preset: 0
        throws SerialControlException
    {
        AdimecOpal1000State state = (AdimecOpal1000State)state_;
        if (nCmdChar == 'l') {
            send(stream_, "LC" + Integer.toString(nKey));
        }
        if (nCmdChar == 's') {
            send(stream_, "SC" + Integer.toString(nKey));
        }
        //Save/load takes a long time:
        rs232.sleep(5000);

        super.camEeprom(stream_, state, nCmdChar, nKey);
        return 0;
    }


    @Override
    protected void
        setStateConstraints(
            Object      source,
            CameraState state_)
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;

        //////////////////// State Dependencies
        //Without color processing, only the user white balance applies:
        if (state.isColor && state.bits != 24) {
            state.awbMode = 'u';
        }

        //Keep the framePeriod >= integratePeriod
        if (state.integratePeriod > state.framePeriod) {
            if (source != null && !source.equals(ni_framePeriod)) {
                state.framePeriod =
                    Math.max(state.integratePeriod, state.framePeriod);
            } else {
                state.integratePeriod =
                    Math.min(state.integratePeriod, state.framePeriod);
            }
        }

        //Keep the flashdelay+flashwidth <= framePeriod
        if (state.flashwidth + state.flashdelay > state.framePeriod) {
            state.flashdelay =
                Math.min(state.flashdelay, state.framePeriod);
            state.flashwidth =
                Math.min(state.flashwidth, state.framePeriod);
            if (source == ni_flashwidth) {
                state.flashdelay = Math.max(0.0, state.framePeriod - state.flashwidth);
            } else {
                state.flashwidth = Math.max(0.0, state.framePeriod - state.flashdelay);
            }
        }

        if (state.aoiWidth > 1920 && state.aoiWidth < 1940) {
            state.aoiWidth = 1920;
        }
        state.aoiWidth = state.MODWIDTH * (state.aoiWidth / state.MODWIDTH);
        state.aoiHeight = state.MODHEIGHT * (state.aoiHeight / state.MODHEIGHT);

        state.aoiWidth = Math.max(state.MINWIDTH, Math.min(state.MAXWIDTH, state.aoiWidth));
        state.aoiHeight = Math.max(state.MINHEIGHT, Math.min(state.MAXHEIGHT, state.aoiHeight));

        state.aoiDx = Math.max(-20, Math.min(20, state.aoiDx));
        state.aoiDy = Math.max(-20, Math.min(20, state.aoiDy));
        state.aoiDx = Math.min(state.aoiDx, (state.MAXWIDTH - state.aoiWidth) / 2);
        state.aoiDx = Math.max(state.aoiDx, -(state.MAXWIDTH - state.aoiWidth) / 2);
        state.aoiDy = Math.min(state.aoiDy, (state.MAXHEIGHT - state.aoiHeight) / 2);
        state.aoiDy = Math.max(state.aoiDy, -(state.MAXHEIGHT - state.aoiHeight) / 2);

        if (state.aecAoiMax != 0) {
            state.aecWidth = state.aoiWidth;
            state.aecHeight = state.aoiHeight;
            state.aecLeft = 0;
            state.aecTop = 0;
        } else {
            //Keep the AEC window inside the AOI; the second pass clamps all sides:
            for (int ii = 0; ii < 2; ++ii) {
                state.aecWidth  = Math.max(state.aecWidth, 1);
                state.aecHeight = Math.max(state.aecHeight, 1);

                if (source == ni_aecTop || ii > 0) {
                    if (state.aecTop + state.aecHeight > state.aoiHeight) {
                        state.aecHeight = state.aoiHeight - state.aecTop;
                    }
                }
                if (source == ni_aecHeight || ii > 0) {
                    if (state.aecTop + state.aecHeight > state.aoiHeight) {
                        state.aecTop = state.aoiHeight - state.aecHeight;
                    }
                }

                if (source == ni_aecLeft || ii > 0) {
                    if (state.aecLeft + state.aecWidth > state.aoiWidth) {
                        state.aecWidth = state.aoiWidth - state.aecLeft;
                    }
                }
                if (source == ni_aecWidth || ii > 0) {
                    if (state.aecLeft + state.aecWidth > state.aoiWidth) {
                        state.aecLeft = state.aoiWidth - state.aecWidth;
                    }
                }
            }
        }

        if (state.aicMaxMax != 0) {
            state.aicMax = state.framePeriod;
        }

        super.setStateConstraints(source, state);
    }


    @Override
    protected void
        setMuiConstraints(
            Object      source,
            CameraState state_)
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;

        //////////////////// Dependencies
        //Reset the timing constraints when the AOI changes:

        if (source == null
                || source == ni_aoiWidth  || source == ni_aoiHeight
                || source == ni_aoiDx     || source == ni_aoiDy) {
            double triggerMax = 100.0;
            double intMin = .01;
            double intMax = 100;
            double framePeriodMin = infoMinFramePeriod(state);

            //Reset the constraints:
            ni_framePeriod.setConstraintsAndFix(
                new MoiConstraintDblTime(framePeriodMin, triggerMax));

            ni_integratePeriod.setConstraintsAndFix(
                new MoiConstraintDblTime(intMin, intMax));

            ni_aicMax.setConstraintsAndFix(
                new MoiConstraintDblTime(intMin, triggerMax));


            //Update the MUI:
            state.framePeriod = Math.min(triggerMax, Math.max(framePeriodMin, state.framePeriod));
            state.integratePeriod = Math.min(intMax, Math.max(intMin, state.integratePeriod));
            state.aicMax = Math.min(triggerMax, Math.max(intMin, state.aicMax));
        }

        super.setMuiConstraints(source, state);
    }

    @Override
    protected void
        setMuiDisable(
            CameraState state_)
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;
        ////////////////////////////////////////////////////////////////////////
        //Disabling

        boolean fPort  = isChannelOpenOrOffline();
        isChannelOpen();

        //DISPLAY CONTROLS:
        txt_version.setActive(false, fPort ? 3 : 0);
        txt_serial.setActive(false, fPort ? 3 : 0);
        txt_build.setActive(false, fPort ? 3 : 0);
        ni_temp.setActive(false, fPort ? 3 : 0);
        ni_elapsedtime.setActive(false, fPort ? 3 : 0);
        ni_framecnt.setActive(false, fPort ? 3 : 0);
        txt_bittest.setActive(false, fPort ? 3 : 0);
        ni_lasterror.setActive(false, fPort ? 3 : 0);

        //VIDEO CONTROLS:
        lst_videoMode.setActive(fPort, 0);
        ni_framePeriod.setActive(
            fPort && (state.videoMode == IntX.CC('c', 'f') || state.videoMode == IntX.CC('c', 's')),
            0);
        ni_integratePeriod.setActive(
            fPort && state.aic == 0 && (state.videoMode == IntX.CC('c', 'f') || state.videoMode == IntX.CC('e', 't')),
            0);
        lst_triggerPolarity.setActive(
            fPort && state.videoMode != IntX.CC('c', 'f'),
            0);
        lst_trigger.setActive(
            fPort && state.videoMode != IntX.CC('c', 'f'),
            0);
        lst_flashenable.setActive(fPort, 0);
        lst_flashmode.setActive(
            fPort && state.flashenable == 1,
            0);
        lst_flashpolarity.setActive(
            fPort && state.flashenable == 1,
            0);
        ni_flashdelay.setActive(
            fPort && state.flashenable == 1 && state.flashmode == 'p',
            0);
        ni_flashwidth.setActive(
            fPort && state.flashenable == 1 && state.flashmode == 'p',
            0);
        ni_outputOffset.setActive(fPort, 0);
        ni_digitalGain.setActive(
            fPort && state.agc == 0,
            0);
        lst_readout.setActive(fPort, 0);
        lst_binning.setActive(fPort && state.isMono, 0);
        lst_bits.setActive(fPort, 0);
        ni_aoiWidth.setActive(fPort, 0);
        ni_aoiHeight.setActive(fPort, 0);
        ni_aoiDx.setActive(fPort, 0);
        ni_aoiDy.setActive(fPort, 0);

        //SPECIAL CONTROLS:
        lst_testImage.setActive(fPort, 0);
        lst_lutenable.setActive(fPort, 0);

        ni_saturation.setActive(fPort && state.isColor && state.bits == 24, 0);
        ni_edgeenhance.setActive(fPort && state.isColor && state.bits == 24, 0);

        ni_redGain.setActive(fPort && (state.isBayer || state.isColor) && state.awbMode == 'u',
                             (fPort &&  (state.isBayer || state.isColor)) ? 4 : 0);
        ni_grnGain.setActive(fPort && (state.isBayer || state.isColor) && state.awbMode == 'u',
                             (fPort &&  (state.isBayer || state.isColor)) ? 4 : 0);
        ni_bluGain.setActive(fPort && (state.isBayer || state.isColor) && state.awbMode == 'u',
                             (fPort &&  (state.isBayer || state.isColor)) ? 4 : 0);

        lst_dpc.setActive(fPort, 0);
        lst_tagging.setActive(fPort, 0);
        lst_vem.setActive(fPort, 0);
        lst_awbMode.setActive(fPort && state.isColor, 0);
        on_agc.setActive(fPort, 0);
        on_aecAoiMax.setActive(fPort, 0);

        on_aic.setActive(fPort && (state.videoMode == IntX.CC('c', 'f') || state.videoMode == IntX.CC('e', 't')), 0);
        ni_aecSetpoint.setActive(fPort && (state.agc != 0 || state.aic != 0), 0);
        ni_aecSpeed.setActive(fPort && (state.agc != 0 || state.aic != 0), 0);
        ni_aecBalance.setActive(fPort && (state.agc != 0 || state.aic != 0), 0);
        ni_agcMax.setActive(fPort && state.agc != 0, 0);
        ni_aicMax.setActive(fPort && state.aic != 0 && state.aicMaxMax == 0, 0);
        ni_aecTop.setActive(fPort && (state.agc != 0 || state.aic != 0), 0);
        ni_aecWidth.setActive(fPort && (state.agc != 0 || state.aic != 0), 0);
        ni_aecLeft.setActive(fPort && (state.agc != 0 || state.aic != 0), 0);
        ni_aecHeight.setActive(fPort && (state.agc != 0 || state.aic != 0), 0);
        on_aicMaxMax.setActive(fPort, 0);
        btn_camCommand[0].setActive(fPort && (state.agc != 0 || state.aic != 0), 0);
        btn_camCommand[1].setActive(
            fPort && (state.isColor || state.isBayer) && state.awbMode == 'u',
            0);
        ni_crosshair.setActive(fPort && state.testImage == 2, 0);
        ni_vemSpeed.setActive(fPort && state.vem != 0, 0);
        ni_vemGain.setActive(fPort && state.vem != 0, 0);

        try {
            card.setDisabledAndUnset(false, "CamWhite");
        } catch (IllegalArgumentException cc) {
        }

        //flp_panexp shows the exposure box on every card but the port card
        try {
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException cc) {
        }

        //Let the super do the work:
        super.setMuiDisable(state);
    }


    @Override
    protected void
        getMuiInput(
            CameraState state_,
            Object      source)
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;

        ////////////Get Input
        state.aecLeft = ((RefInt)ni_aecLeft.getTheVar()).get();
        state.aecWidth = ((RefInt)ni_aecWidth.getTheVar()).get();
        state.aecTop = ((RefInt)ni_aecTop.getTheVar()).get();
        state.aecHeight = ((RefInt)ni_aecHeight.getTheVar()).get();
        state.framePeriod = ((RefDbl)ni_framePeriod.getTheVar()).get();
        state.integratePeriod = ((RefDbl)ni_integratePeriod.getTheVar()).get();
        state.flashdelay = ((RefDbl)ni_flashdelay.getTheVar()).get();
        state.flashwidth = ((RefDbl)ni_flashwidth.getTheVar()).get();
        state.outputOffset = ((RefInt)ni_outputOffset.getTheVar()).get();
        state.digitalFineGain = ((RefDbl)ni_digitalGain.getTheVar()).get();
        state.agcMax = ((RefDbl)ni_agcMax.getTheVar()).get();
        state.aicMax = ((RefDbl)ni_aicMax.getTheVar()).get();
        state.edgeenhance = ((RefDbl)ni_edgeenhance.getTheVar()).get();

        state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
        state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
        state.aoiDx = ((RefInt)ni_aoiDx.getTheVar()).get();
        state.aoiDy = ((RefInt)ni_aoiDy.getTheVar()).get();

        state.rgbGain[0] = ((RefDbl)ni_redGain.getTheVar()).get();
        state.rgbGain[2] = ((RefDbl)ni_bluGain.getTheVar()).get();
        state.rgbGain[1] = ((RefDbl)ni_grnGain.getTheVar()).get();

        state.aecSetpoint = ((RefInt)ni_aecSetpoint.getTheVar()).get();
        state.aecSpeed = ((RefInt)ni_aecSpeed.getTheVar()).get();
        state.vemSpeed = ((RefInt)ni_vemSpeed.getTheVar()).get();
        state.vemGain = ((RefDbl)ni_vemGain.getTheVar()).get();
        state.aecBalance = ((RefInt)ni_aecBalance.getTheVar()).get();
        state.saturation = ((RefInt)ni_saturation.getTheVar()).get();
        state.crosshair = ((RefInt)ni_crosshair.getTheVar()).get();
        state.testImage = lst_testImage.getTheVar().get();

        state.videoMode = lst_videoMode.getTheVar().get();
        state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
        state.trigger = lst_trigger.getTheVar().get();

        state.flashpolarity = lst_flashpolarity.getTheVar().get();
        state.flashenable = lst_flashenable.getTheVar().get();
        state.flashmode = lst_flashmode.getTheVar().get();

        state.readout = lst_readout.getTheVar().get();
        state.vertBinning = lst_binning.getTheVar().get();
        state.bits = lst_bits.getTheVar().get();

        state.lutenable = lst_lutenable.getTheVar().get();
        state.dpc = lst_dpc.getTheVar().get();
        state.tagging = lst_tagging.getTheVar().get();
        state.vem = lst_vem.getTheVar().get();
        state.awbMode = lst_awbMode.getTheVar().get();

        state.agc = on_agc.getTheVar().get();
        state.aic = on_aic.getTheVar().get();
        state.aicMaxMax = on_aicMaxMax.getTheVar().get();
        state.aecAoiMax = on_aecAoiMax.getTheVar().get();

        super.getMuiInput(state_, source);
    }


    @Override
    protected void
        setMuiInput(
            CameraState state_)
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;
        lst_testImage.updateVar(state.testImage);

        ni_aoiWidth.updateVar(state.aoiWidth);
        ni_aoiHeight.updateVar(state.aoiHeight);
        ni_aoiDx.updateVar(state.aoiDx);
        ni_aoiDy.updateVar(state.aoiDy);

        ni_aecSetpoint.updateVar(state.aecSetpoint);
        ni_aecSpeed.updateVar(state.aecSpeed);
        ni_vemSpeed.updateVar(state.vemSpeed);
        ni_vemGain.updateVar(state.vemGain);
        ni_aecBalance.updateVar(state.aecBalance);
        ni_agcMax.updateVar(state.agcMax);
        ni_aicMax.updateVar(state.aicMax);
        ni_edgeenhance.updateVar(state.edgeenhance);
        txt_version.updateVar(state.version);
        txt_serial.updateVar(state.serial);
        txt_build.updateVar(state.build);
        ni_temp.updateVar(state.temp);
        ni_elapsedtime.updateVar(state.elapsedtime);
        ni_framecnt.updateVar(state.framecnt);
        txt_bittest.updateVar(state.bittest);
        ni_lasterror.updateVar(state.lasterror);
        lst_videoMode.updateVar(state.videoMode);
        ni_framePeriod.updateVar(state.framePeriod);
        ni_integratePeriod.updateVar(state.integratePeriod);
        lst_triggerPolarity.updateVar(state.triggerPolarity);
        lst_trigger.updateVar(state.trigger);

        lst_flashpolarity.updateVar(state.flashpolarity);
        lst_flashenable.updateVar(state.flashenable);
        lst_flashmode.updateVar(state.flashmode);

        ni_flashdelay.updateVar(state.flashdelay);
        ni_flashwidth.updateVar(state.flashwidth);
        ni_outputOffset.updateVar(state.outputOffset);
        ni_digitalGain.updateVar(state.digitalFineGain);

        lst_readout.updateVar(state.readout);
        lst_binning.updateVar(state.vertBinning);
        lst_bits.updateVar(state.bits);
        lst_lutenable.updateVar(state.lutenable);
        ni_redGain.updateVar(state.rgbGain[0]);
        ni_grnGain.updateVar(state.rgbGain[1]);
        ni_bluGain.updateVar(state.rgbGain[2]);
        lst_dpc.updateVar(state.dpc);
        lst_tagging.updateVar(state.tagging);
        lst_vem.updateVar(state.vem);
        lst_awbMode.updateVar(state.awbMode);
        on_agc.updateVar(state.agc);
        on_aic.updateVar(state.aic);

        ni_aecTop.updateVar(state.aecTop);
        ni_aecWidth.updateVar(state.aecWidth);
        ni_aecLeft.updateVar(state.aecLeft);
        ni_aecHeight.updateVar(state.aecHeight);

        on_aicMaxMax.updateVar(state.aicMaxMax);
        on_aecAoiMax.updateVar(state.aecAoiMax);

        ni_saturation.updateVar(state.saturation);
        ni_crosshair.updateVar(state.crosshair);
        super.setMuiInput(state_);
    }


    @Override
    protected int
        camCommand(
            OutputStream stream_,
            CameraState  state_,
            int          nCmd) throws SerialControlException
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;
        if (nCmd == 0) //Download
        {
            //Get the values the camera controls in auto mode:
            if (state.agc != 0) {
                state.digitalFineGain = parse(query("AECP?6"), 1)[0] / 100.0;
            }
            if (state.aic != 0) {
                state.integratePeriod = parse(query("AECP?7"), 1)[0] * .001;
            }
        } else if (nCmd == 1) {
            send(stream_, "UWBCAL");
            long millis = System.currentTimeMillis();
            while (millis + state.timeout * 10 > System.currentTimeMillis()
                    && parse(query("UWBCAL?"), 1)[0] != 1) {
                rs232.sleep(250);
                if (pan_status != null) {
                    pan_status.tickle();
                }
            }
            return 100;
        }
        return 0;
    }


    //Send a command to the camera and expect back an ACK/NAK, with retries.
    //Errors above the RS232 level are posted to the error log instead of thrown.
    private void
        send(
            OutputStream stream_,
            String       sCmd) throws SerialControlException
    {
        send(stream_, sCmd, 0);
    }
    private void
        send(
            OutputStream stream_,
            String       sCmd,
            int          ms_noTimeout) throws SerialControlException
    {
        int nRetries = state.retries;
        while (true) {
            try {
                send1(stream_, sCmd, ms_noTimeout);
                return; //done;
            } catch (SerialControlException ex) {
                //Retry on RS232 error:
                if (stream_ == null && nRetries > 0) {
                    --nRetries;
                    continue;
                }
                //Rethrow errors
                if (ex.code <= -15) {
                    throw ex;
                }
                MuiSystem.theErrorLog.post(this, ex);
                return;
            }
        }
    }
    private void
        send1(
            OutputStream stream_,
            String       sCmd,
            int          ms_noTimeout_)throws SerialControlException
    {
        if (stream_ != null) {
            try {
                stream_.write(StringX.getLowBytes(STX + sCmd + ETX));
            } catch (IOException ex) {
                throw new SerialControlException(
                    -22,
                    errorMessage(SerialControlException.mesgIO, ex.getMessage()));
            }
            return;
        }
        //First wipe out anything that's in the RS232 serial port queue:
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();

        //Send the packet
        byte[] arByte = StringX.getLowBytes(STX + sCmd + ETX);
        rs232.xmt(arByte);
        logXmt(STX + sCmd + ETX);

        long ms_start = System.currentTimeMillis();
        long ms_timeout = Math.max(ms_noTimeout_, state.timeout);
        while (ms_start + ms_timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();

            if (rs232.rcvHasByte(ACKbyte) || rs232.rcvHasByte(NAKbyte)) {
                break;
            }

            //Sleep so other processes get a chance and the timeout is correct:
            rs232.sleep((System.currentTimeMillis() - ms_start < 100) ? 2 : 10);
            if (pan_status != null) {
                pan_status.tickle();
            }
        }

        //Now, try to parse what came back:
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                -20,
                errorMessage(SerialControlException.mesgNoResponse, sCmd));
        }

        byte[] arbReply = rs232.rcvQueueElementAt(0);
        logRcv(arbReply);
        rs232.rcvQueueRemoveElementAt(0);

        ///////
        //Test if it is a valid ACK:
        if (arbReply.length != 1
                || (arbReply[0] != ACKbyte && arbReply[0] != NAKbyte)) {
            throw new SerialControlException(
                -15,
                errorMessage(
                    SerialControlException.mesgBadResponse,
                    sCmd, new String(arbReply)));
        }

        //Test on ACK/NACK
        if (arbReply[0] == NAKbyte) {
            throw new SerialControlException(
                -8,
                errorMessage(SerialControlException.mesgNackBadUse, sCmd));
        }
    }

    @Override
    protected void
        setMuiConfiguration(
            CameraState state_,
            boolean     fChanging)
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;
        new MoiFrases(this.getClass());
        getMuiInput(state, null);
        super.setMuiConfiguration(state, fChanging);
    }


    @Override
    protected void
        camDownloadID(
            CameraState state_)  throws SerialControlException
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;
        state.version = "";
        state.serial = "";
        state.build = "";
        state.bittest = "";
        state.temp = 0;
        state.elapsedtime = 0;
        state.framecnt = 0;
        state.lasterror = 0;
        try {
            state.version = queryString("ID?");
        } catch (SerialControlException ex) {
            state.version = queryString("ID?");
        }
        state.serial = queryString("SN?");
        state.build = queryString("BS?");
        state.bittest = query("BIT?");

        try {
            state.temp = parse(query("TM?"), 1)[0];
        } catch (NumberFormatException e) {
        }

        try {
            int[] ar = parse(query("ET?"), 2);
            state.elapsedtime = ar[0] * 65536.0 + ar[1];
        } catch (NumberFormatException e) {
        }

        try {
            int[] ar = parse(query("FCNT?"), 2);
            state.framecnt = ar[0] * 65536 + ar[1];
        } catch (NumberFormatException e) {
        }
        state.lasterror = parse(query("ERR?"), 1)[0];

        super.camDownloadID(state);
    }

    //Parse a reply of ';'-separated integers:
    private int[]
        parse(
            String sValue,
            int    nValues)
    throws NumberFormatException
    {
        int[] ar = new int[nValues];
        for (int ii = 0; ii < nValues; ++ii) {
            if (sValue.length() == 0) {
                throw new NumberFormatException();
            }

            String s = sValue;
            int ix = sValue.indexOf(';');
            if (ix >= 0) {
                s = sValue.substring(0, ix);
                sValue = sValue.substring(ix + 1);
            } else {
                sValue = "";
            }

            s = s.trim();
            if (s.length() > 0 && s.charAt(0) == '+') {
                s = s.substring(1);
            }
            ar[ii] = Integer.parseInt(s);
        }
        return ar;
    }

    //Send a command query to the camera and return the reply as a string,
    //with a leading quote removed.
    private String
        queryString(String sCmd)
    throws SerialControlException
    {
        String s = query(sCmd);
        if (s.startsWith("\"")) {
            s = s.substring(1);
        }
        return s;
    }
    private String
        query(String sCmd)
    throws SerialControlException
    {
        int nRetries = state.retries;
        while (true) {
            try {
                return query1(sCmd);
            } catch (SerialControlException ex) {
                //RS232 error -- retry a few times
                if (nRetries > 0) {
                    --nRetries;
                } else {
                    throw ex;
                }
            }
        }
    }

    //Does the following:
    // - clears the rs232 buffer
    // - sends the query
    // - waits for the reply or timeout.  Don't block forever.
    private String
        query1(String sCmd) throws SerialControlException
    {
        //First wipe out anything that's in the RS232 serial port queue:
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();

        //Send the packet
        byte[] arByte = StringX.getLowBytes(STX + sCmd + ETX);
        rs232.xmt(arByte);

        logXmt(STX + sCmd + ETX);

        //Get the reply or time out.
        //Note, this waits until either a full reply comes back,
        //a NACK, or timeout takes place.
        long ms_start = System.currentTimeMillis();
        while (ms_start + state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();

            if (rs232.rcvHasByte(NAKbyte)) {
                break;
            }
            if (rs232.rcvHasByte(ACKbyte) && rs232.rcvHasByte(ETXbyte)) {
                break;
            }

            //Sleep so other processes get a chance and the timeout is correct:
            rs232.sleep((System.currentTimeMillis() - ms_start < 100) ? 2 : 10);
            if (pan_status != null) {
                pan_status.tickle();
            }
        }

        //Now, try to parse what came back:
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                -20,
                errorMessage(SerialControlException.mesgNoResponse, sCmd));
        }
        byte[] arbReply = rs232.rcvQueueElementAt(0);
        logRcv(arbReply);
        rs232.rcvQueueRemoveElementAt(0);

        ///////
        //Test if it is a valid ACK:
        if (arbReply.length < 3
                || arbReply[0] != ACKbyte
                || arbReply[1] != STXbyte
                || arbReply[arbReply.length - 1] != ETXbyte) {
            throw new SerialControlException(
                -15,
                errorMessage(SerialControlException.mesgBadResponse,
                             sCmd, arbReply));
        }

        return new String(arbReply, 2, arbReply.length - 3);


    } //query1



    ////////////////////////////////////////////////////////////////////
    //Override base
    @Override
    protected int
        camUploadState(
            OutputStream stream_,
            CameraState  state_,
            CameraState  uploadedState)
        throws SerialControlException
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;
        AdimecTMX6DHDState old = (AdimecTMX6DHDState)uploadedState;
        //Determine what to upload:

        if (old == null
                || state.agc != old.agc
                || state.aic != old.aic
                || state.aecSetpoint != old.aecSetpoint) {
            send(stream_, (state.agc == 1) ? "AGC1" : "AGC0");
            send(stream_, (state.aic == 1) ? "AIC1" : "AIC0");
            send(stream_, "AECSP" + Integer.toString(state.aecSetpoint));

            if (stream_ == null && old != null) {
                //Get any values that changed from auto to manual:
                if (state.agc == 0 && old.agc != 0) {
                    state.digitalFineGain = parse(query("AECP?6"), 1)[0] / 100.0;
                }
                if (state.aic == 0 && old.aic != 0) {
                    state.integratePeriod = parse(query("AECP?7"), 1)[0] * .001;
                }
            }
        }

        if (old == null || state.videoMode != old.videoMode) {
            int nMode = 0;
            if (state.videoMode == IntX.CC('c', 'f')) {
                nMode = 0; //free run
            } else if (state.videoMode == IntX.CC('c', 's')) {
                nMode = 1; //ext. sync
            } else if (state.videoMode == IntX.CC('e', 't')) {
                nMode = 2; //triggered
            } else if (state.videoMode == IntX.CC('e', 'p')) {
                nMode = 3; //controlled
            }
            send(stream_, "MO" + Integer.toString(nMode));
        }
        if (old == null || state.framePeriod != old.framePeriod) {
            send(stream_, "FP" + Integer.toString(IntX.round(state.framePeriod / .001)));
        }
        if (old == null || state.integratePeriod != old.integratePeriod || state.videoMode != old.videoMode) {
            if (state.videoMode == IntX.CC('c', 'f')) {
                send(stream_, "IT" + Integer.toString(IntX.round(state.integratePeriod / .001)));
            }
            if (state.videoMode == IntX.CC('e', 't')) {
                send(stream_, "ITTM" + Integer.toString(IntX.round(state.integratePeriod / .001)));
            }
        }

        if (old == null
                || state.triggerPolarity != old.triggerPolarity
                || state.trigger != old.trigger) {
            send(stream_, "CCE" + Integer.toString(state.trigger) + ";" + Integer.toString(state.triggerPolarity));
        }

        if (old == null
                || state.flashenable != old.flashenable
                || state.flashpolarity != old.flashpolarity
                || state.flashmode != old.flashmode
                || state.flashdelay != old.flashdelay
                || state.flashwidth != old.flashwidth) {
            send(stream_, (state.flashenable == 1) ? "FSE1" : "FSE0");
            if (state.flashenable == 1) {
                send(stream_, (state.flashpolarity == 1) ? "FSP3;1" : "FSP3;0");
                send(stream_, (state.flashmode == 'p') ? "FSP0;1" : "FSP0;0");
                if (state.flashmode == 'p') {
                    send(stream_, "FSP1;" + Integer.toString(IntX.round(state.flashdelay / .001)));
                    send(stream_, "FSP2;" + Integer.toString(IntX.round(state.flashwidth / .001)));
                }
            }
        }

        if (old == null || state.outputOffset != old.outputOffset) {
            send(stream_, "OFS" + Integer.toString(state.outputOffset));
        }
        if (old == null || state.digitalFineGain != old.digitalFineGain) {
            send(stream_, "GA" + Integer.toString(IntX.round(state.digitalFineGain * 100.0)));
        }

        ////
        if (old == null || state.readout != old.readout) {
            if (state.readout == IntX.CC('t', 'l')) {
                send(stream_, "MI0");
            }
            if (state.readout == IntX.CC('t', 'r')) {
                send(stream_, "MI1");
            }
            if (state.readout == IntX.CC('b', 'r')) {
                send(stream_, "MI3");
            }
            if (state.readout == IntX.CC('b', 'l')) {
                send(stream_, "MI2");
            }
        }

        if ((old == null || state.vertBinning != old.vertBinning) && state.isMono) {
            send(stream_, "BIN" + Integer.toString(state.vertBinning));
        }

        if (old == null || state.bits != old.bits) {
            if (state.isColor) {
                if (state.bits == 24) {
                    send(stream_, "OR8");
                    send(stream_, "CPE1");
                } else {
                    send(stream_, "CPE0");
                    send(stream_, "OR" + Integer.toString(state.bits));
                }
            } else {
                send(stream_, "OR" + Integer.toString(state.bits));
            }
        }
        if (old == null
                || state.aoiWidth != old.aoiWidth
                || state.aoiHeight != old.aoiHeight
                || state.aoiDx != old.aoiDx
                || state.aoiDy != old.aoiDy) {
            send(stream_, "ROI" + Integer.toString(state.aoiDx) + ";" + Integer.toString(state.aoiDy) + ";" +
                 Integer.toString(state.aoiWidth) + ";" + Integer.toString(state.aoiHeight));
        }

        //Special:
        if (old == null
                || state.testImage != old.testImage
                || state.crosshair != old.crosshair) {
            if (state.testImage < 10) {
                send(stream_, "TP" + Integer.toString(state.testImage));
                send(stream_, "DPT" + Integer.toString(0));
                if (state.testImage == 2) {
                    send(stream_, "TPLVL" + Integer.toString(state.crosshair));
                }
            } else {
                send(stream_, "TP" + Integer.toString(0));
                send(stream_, "DPT" + Integer.toString(state.testImage - 10));
            }
        }

        if (old == null || state.lutenable != old.lutenable) {
            send(stream_, "GAM" + Integer.toString(state.lutenable));
        }
        if (old == null || state.dpc != old.dpc) {
            send(stream_, (state.dpc == 1) ? "DPE1" : "DPE0");
        }
        if (old == null || state.tagging != old.tagging) {
            send(stream_, (state.tagging == 1) ? "TAG1" : "TAG0");
        }

        if ((old == null
                || state.agc != old.agc
                || state.aic != old.aic
                || state.aecLeft != old.aecLeft
                || state.aecTop != old.aecTop
                || state.aecWidth != old.aecWidth
                || state.aecHeight != old.aecHeight
                || state.aecSpeed != old.aecSpeed
                || state.aecBalance != old.aecBalance)
                && (state.agc != 0 || state.aic != 0)) {
            send(stream_, "AECWIN" + Integer.toString(state.aecLeft) + ";" + Integer.toString(state.aecTop) + ";" +
                 Integer.toString(state.aecWidth) + ";" + Integer.toString(state.aecHeight));
            send(stream_, "AECP0;" + Integer.toString(state.aecSpeed));
            send(stream_, "AECP1;" + Integer.toString(state.aecBalance));
        }

        if ((old == null
                || state.agcMax != old.agcMax
                || state.aicMax != old.aicMax
                || state.framePeriod != old.framePeriod)
                && (state.agc != 0 || state.aic != 0)) {
            send(stream_, "AECP2;" + Integer.toString(IntX.round(state.agcMax * 100.0)));
            send(stream_, "AECP3;" + Integer.toString(IntX.round(state.aicMax / 0.001)));
        }

        if (old == null
                || state.vem != old.vem
                || state.vemSpeed != old.vemSpeed
                || state.vemGain != old.vemGain) {
            send(stream_, (state.vem == 1) ? "VEM1" : "VEM0");
            send(stream_, "VEMP0;" + Integer.toString(state.vemSpeed));
            send(stream_, "VEMP2;" + Integer.toString(IntX.round(state.vemGain * 100.0)));
        }

        if ((old == null
                || state.bits != old.bits
                || state.saturation != old.saturation
                || state.edgeenhance != old.edgeenhance
                || state.awbMode != old.awbMode)
                && state.isColor && state.bits == 24) {
            send(stream_, "SAT" + Integer.toString(state.saturation));
            send(stream_, "EE" + Integer.toString(IntX.round(state.edgeenhance * 100.0)));
            if (state.awbMode == 0)     {
                send(stream_, "AWB0");
            }
            if (state.awbMode == 'a')   {
                send(stream_, "AWB1");
            }
            if (state.awbMode == 3429)   {
                send(stream_, "AWB10");
            }
            if (state.awbMode == 3408)   {
                send(stream_, "AWB11");
            }
            if (state.awbMode == 3200) {
                send(stream_, "AWB12");
            }
            if (state.awbMode == 'u')   {
                send(stream_, "AWB100");
            }
        }
        if ((old == null
                || state.rgbGain[0] != old.rgbGain[0]
                || state.rgbGain[1] != old.rgbGain[1]
                || state.rgbGain[2] != old.rgbGain[2]
            ) && (state.isBayer || state.isColor))
        {
            send(stream_, "UWB" + Integer.toString(IntX.round(state.rgbGain[0] * 100.0)) + ";" +
                 Integer.toString(IntX.round(state.rgbGain[1] * 100.0)) + ";" +
                 Integer.toString(IntX.round(state.rgbGain[2] * 100.0)));
        }

        return super.camUploadState(stream_, state, old);
    }


    @Override
    protected void
        camDownloadState(
            CameraState state_)   throws SerialControlException
    {
        AdimecTMX6DHDState state = (AdimecTMX6DHDState)state_;
        String   sCmd = "";
        String   sReply = "";
        int[]    arParse = null;
        int      ii = -1;

        try {
            sCmd = "MO?";
            ii = parse(sReply = query("MO?"), 1)[0];
            switch (ii) {
            case 0:
                state.videoMode = IntX.CC('c', 'f');
                break;
            case 1:
                state.videoMode = IntX.CC('c', 's');
                break;
            case 2:
                state.videoMode = IntX.CC('e', 't');
                break;
            case 3:
                state.videoMode = IntX.CC('e', 'p');
                break;
            }

            sCmd = "FP?";
            state.framePeriod = parse(sReply = query("FP?"), 1)[0] * 0.001;

            if (state.videoMode == IntX.CC('e', 't')) {
                sCmd = "ITTM?";
                state.integratePeriod = parse(sReply = query("ITTM?"), 1)[0] * 0.001;
            } else {
                sCmd = "IT?";
                state.integratePeriod = parse(sReply = query("IT?"), 1)[0] * 0.001;
            }

            sCmd = "CCE?";
            arParse = parse(sReply = query("CCE?"), 2);
            state.trigger = arParse[0];
            state.triggerPolarity = arParse[1];

            sCmd = "FSE?";
            ii = parse(sReply = query("FSE?"), 1)[0];
            state.flashenable = (ii == 1) ? 1 : 0;

            sCmd = "FSP?0";
            ii = parse(sReply = query("FSP?0"), 1)[0];
            state.flashmode = (ii == 1) ? 'p' : 'a';

            sCmd = "FSP?3";
            ii = parse(sReply = query("FSP?3"), 1)[0];
            state.flashpolarity = (ii == 1) ? 1 : 0;

            sCmd = "FSP?1";
            state.flashdelay = parse(sReply = query("FSP?1"), 1)[0] * .001;

            sCmd = "FSP?2";
            state.flashwidth = parse(sReply = query("FSP?2"), 1)[0] * .001;

            sCmd = "OFS?";
            state.outputOffset = parse(sReply = query("OFS?"), 1)[0];

            sCmd = "GA?";
            state.digitalFineGain = parse(sReply = query("GA?"), 1)[0] / 100.0;

            sCmd = "MI?";
            ii = parse(sReply = query("MI?"), 1)[0];
            switch (ii) {
            case 0:
                state.readout = IntX.CC('t', 'l');
                break;
            case 1:
                state.readout = IntX.CC('t', 'r');
                break;
            case 2:
                state.readout = IntX.CC('b', 'l');
                break;
            case 3:
                state.readout = IntX.CC('b', 'r');
                break;
            }

            if (state.isMono) {
                sCmd = "BIN?";
                state.vertBinning = parse(sReply = query("BIN?"), 1)[0];
            }

            if (state.isColor) {
                sCmd = "CPE?";
                ii = parse(sReply = query("CPE?"), 1)[0];
                if (ii == 1) {
                    state.bits = 24;
                } else {
                    sCmd = "OR?";
                    state.bits = parse(sReply = query("OR?"), 1)[0];
                }
            } else {
                sCmd = "OR?";
                state.bits = parse(sReply = query("OR?"), 1)[0];
            }

            sCmd = "ROI?";
            arParse = parse(sReply = query("ROI?"), 4);
            state.aoiDx = arParse[0];
            state.aoiDy = arParse[1];
            state.aoiWidth = arParse[2];
            state.aoiHeight = arParse[3];

            sCmd = "TP?";
            state.testImage = parse(sReply = query("TP?"), 1)[0];
            sCmd = "DPT?";
            ii = parse(sReply = query("DPT?"), 1)[0];
            if (ii != 0) {
                state.testImage = ii + 10;
            }
            sCmd = "TPLVL?";
            state.crosshair = parse(sReply = query("TPLVL?"), 1)[0];

            sCmd = "GAM?";
            state.lutenable = parse(sReply = query("GAM?"), 1)[0];

            if (state.isBayer || state.isColor) {
                sCmd = "UWB?";
                arParse = parse(sReply = query("UWB?"), 3);
                state.rgbGain[0] = arParse[0] / 100.0;
                state.rgbGain[1] = arParse[1] / 100.0;
                state.rgbGain[2] = arParse[2] / 100.0;
            }

            sCmd = "DPE?";
            ii = parse(sReply = query("DPE?"), 1)[0];
            state.dpc = (ii == 1) ? 1 : 0;
            sCmd = "TAG?";
            ii = parse(sReply = query("TAG?"), 1)[0];
            state.tagging = (ii == 1) ? 1 : 0;

            sCmd = "AGC?";
            ii = parse(sReply = query("AGC?"), 1)[0];
            state.agc = (ii == 1) ? 1 : 0;
            sCmd = "AIC?";
            ii = parse(sReply = query("AIC?"), 1)[0];
            state.aic = (ii == 1) ? 1 : 0;

            sCmd = "AECSP?";
            state.aecSetpoint = parse(sReply = query("AECSP?"), 1)[0];

            sCmd = "AECP?0";
            state.aecSpeed = parse(sReply = query("AECP?0"), 1)[0];
            sCmd = "AECP?1";
            state.aecBalance = parse(sReply = query("AECP?1"), 1)[0];
            sCmd = "AECP?2";
            state.agcMax = parse(sReply = query("AECP?2"), 1)[0] / 100.0;
            sCmd = "AECP?3";
            state.aicMax = parse(sReply = query("AECP?3"), 1)[0] * 0.001;

            sCmd = "AECWIN?";
            arParse = parse(sReply = query("AECWIN?"), 4);
            state.aecLeft = arParse[0];
            state.aecTop = arParse[1];
            state.aecWidth = arParse[2];
            state.aecHeight = arParse[3];

            sCmd = "VEM?";
            ii = parse(sReply = query("VEM?"), 1)[0];
            state.vem = (ii == 1) ? 1 : 0;
            sCmd = "VEMP?0";
            state.vemSpeed = parse(sReply = query("VEMP?0"), 1)[0];
            sCmd = "VEMP?2";
            state.vemGain = parse(sReply = query("VEMP?2"), 1)[0] / 100.0;

            if (state.isColor) {
                sCmd = "SAT?";
                state.saturation = parse(sReply = query("SAT?"), 1)[0];
                sCmd = "EE?";
                state.edgeenhance = parse(sReply = query("EE?"), 1)[0] / 100.0;
            }

            sCmd = "AWB?";
            ii = parse(sReply = query("AWB?"), 1)[0];
            switch (ii) {
            case 0:
                state.awbMode = 0;
                break;
            case 1:
                state.awbMode = 'a';
                break;
            case 10:
                state.awbMode = 3429;
                break;
            case 11:
                state.awbMode = 3408;
                break;
            case 12:
                state.awbMode = 3200;
                break;
            case 100:
                state.awbMode = 'u';
                break;
            }
        } catch (NumberFormatException ex) {
            //Bad response:
            throw new SerialControlException(
                -15,
                errorMessage(SerialControlException.mesgBadResponse,
                             sCmd, sReply));
        }

        super.camDownloadState(state);
    }


    ////////////////////////////////////////////////////////////////////
    //Overrides
    //Sends each <cr>-terminated command of the stream to the camera.
    @Override
    protected boolean
        camUploadDataStream(
            byte[] arByteStream)throws SerialControlException
    {
        String sBuffer = new String(arByteStream);
        while (sBuffer.length() > 0) {
            //to the next <cr>:
            int ix = sBuffer.indexOf("\r");
            if (ix >= 0) {
                String s = sBuffer.substring(0, ix);
                send(null, s);
                sBuffer = sBuffer.substring(ix + 1, sBuffer.length());
            } else {
                send(null, sBuffer);
                return true;
            }
        }
        return true;    //done
    }


    public void
        muiAction(
            Object source,
            Object value,
            Object extra)
    {
        //Special card handler:
        if (source == card) {
            setMuiDisable(state);
            return;
        }

        ///////Get the changes to the state
        if (source instanceof MuiInput) {
            getMuiInput(source);
        }

        super.muiAction1(source, value);
    }

    ////////////////////////////////////////////////////////////////////
    //	For the panels
    public AdimecTMX6DHDState
        getMinState(
            AdimecTMX6DHDState stateExisting)
    {
        AdimecTMX6DHDState state = new AdimecTMX6DHDState();
        state.rgbGain[0] = 1;
        state.rgbGain[1] = 1;
        state.rgbGain[2] = 1;
        state.outputOffset = 0;
        return state;
    }
    public AdimecTMX6DHDState
        getMaxState(
            AdimecTMX6DHDState stateExisting)
    {
        AdimecTMX6DHDState state = new AdimecTMX6DHDState();
        state.rgbGain[0] = 4;
        state.rgbGain[1] = 4;
        state.rgbGain[2] = 4;
        state.outputOffset = 4096;
        return state;
    }
    public AdimecTMX6DHDState
        getAtomState(
            AdimecTMX6DHDState stateExisting)
    {
        AdimecTMX6DHDState state = new AdimecTMX6DHDState();
        state.rgbGain[0] = .01;
        state.rgbGain[1] = .01;
        state.rgbGain[2] = .01;
        state.outputOffset = 1;
        return state;
    }




    public void
        setState(
            AdimecTMX6DHDState state_)
    {
        if (state.equals(state_)) {
            return;
        }

        //Update:
        state_.copy(state_, state);     //From, to

        //Let the super do the update:
        super.setCameraState(state);
    }
    public AdimecTMX6DHDState
        getState()
    {
        return (AdimecTMX6DHDState)(state.clone());
    }



    //////////////////////////////////////////////////////////////////////////////////
    //Other
    static double
        infoMinFramePeriod(
            AdimecTMX6DHDState state)
    {
        return 1000.0 / infoMaxFrameRate(state);
    }
    static double
        infoMaxFrameRate(
            AdimecTMX6DHDState state)
    {
        double dClock = 64.286e6;
        double rProcessing = 0.0;

        double rFramePerfect = 0;

        rFramePerfect = state.isColor ?
                        dClock / ((state.aoiWidth + 8) * (state.aoiHeight + 4)) :
                        dClock / ((state.aoiWidth / 2 + 8) * (state.aoiHeight + 4));
        double rFrameCL = 0;        //camera link frames/sec

        //////////////////////////////////////////////////////
        final double clockRate = 50.0e6;

        //Link governed:
        double nPixels = Math.min(state.aoiWidth + 40, 1460);
        if (state.isDHD30) {
            if (nPixels <= 1446) {
                rFrameCL = clockRate / (364017.0 + 1094.0 * nPixels);
            } else if (nPixels == 1460) {
                rFrameCL = 25.60812904448388;
            } else {
                //The slow->fast part is like half speed:
                rFrameCL = clockRate / (1154979.0 + (1094.0 * nPixels) / 2.0);
            }
        }
        if (state.isDHD60) {
            if (nPixels <= 1446) {
                rFrameCL = clockRate / (193563.0 + (1094.0 * nPixels) / 2.0);
            } else {
                rFrameCL = 50.72954153684132;
            }
        }

        return Math.min(rFramePerfect, rFrameCL);
    }


} //class AdimecTMX6DHDControl
