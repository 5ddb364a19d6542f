/*
 * Builds and runs a serial control panel for a line-scan camera family with mono and color
 * variants, choosing the variant once from the model string. The constructor binds each widget to
 * a field of the camera state, lays the widgets out on named cards and can open the port through
 * showAndTell. Edits flow from the widgets into the state through getMuiInput and are reconciled
 * by setStateConstraints and setMuiConstraints. They reach the camera through camUploadState,
 * which sends "w" commands only for fields that differ from the previous state. camDownloadState
 * and camDownloadID read the camera back with "r" queries and translate its indices into internal
 * mode codes, and send1 and query carry out the reply check that all traffic shares.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Fields used here but not declared, such as rs232, state, pan_status, btn_camCommand,
 * btn_camStatus and the EEPROM button arrays, come from CameraControlRS232 or its ancestors.
 */
class E2VEliixaControl extends CameraControlRS232 {
    /**
     * Holds the cards in the order they are added, so card 0 is "Port" and harvestCameraSettings
     * skips it by starting at index 1. The names "Port", "Gain" and "Stat" are looked up as
     * strings in showAndTell and setMuiDisable, so renaming a card means changing those lookups
     * too.
     */
    MuiCard card;
    /**
     * Two-state flip: false shows an empty panel and true shows the exposure and line period box.
     * setMuiDisable sets it to true on every card except "Port".
     */
    MuiFlip flp_panexp;
    MuiTextInput txt_vendorName;
    MuiTextInput txt_modelName;
    MuiTextInput txt_manufacturerInfo;
    MuiTextInput txt_deviceVersion;
    MuiTextInput txt_deviceFirmwareVersion;
    MuiTextInput txt_deviceID;
    MuiTextInput txt_deviceUserID;
    MuiTextInput txt_pcbID;
    MuiNumInput ni_temp;
    MuiNumInput ni_status;
    MuiNumInput ni_sensorWidth;
    MuiNumInput ni_gain;
    MuiNumInput ni_roiGain;
    MuiGOnInput gon_status;
    MuiListInput lst_standby;
    MuiListInput lst_outputMode;
    MuiListInput lst_syncMode;
    MuiListInput lst_sensorMode;
    MuiListInput lst_outputFreq;
    MuiListInput lst_multiLineGain;
    MuiListInput lst_reverseRead;
    MuiListInput lst_scanDirection;
    MuiListInput lst_testImage;
    MuiListInput lst_preampGain;
    MuiNumInput ni_tap1Gain;
    MuiNumInput ni_tap2Gain;
    MuiNumInput ni_digitalGain;
    /**
     * Four per-channel digital white-balance gains in dB: index 0 red, 1 blue, 2 GreenR, 3 GreenB.
     * They are uploaded as gwbr, gwbb, gwbg and gwbj in that order and read back the same way, for
     * color models only.
     */
    MuiNumInput[] ni_rgbGain;
    MuiNumInput ni_digitalOffset;
    MuiListInput lst_privLevel;
    MuiListInput lst_lutEnable;
    MuiListInput lst_rgbGainEnable;
    MuiListInput lst_ffcEnable;
    MuiListInput lst_ffcAdjust;
    MuiNumInput ni_ffcAdjustTarget;
    MuiNumInput ni_ffcBandFilter;
    MuiListInput lst_tapGainBalance;
    MuiNumInput ni_exposure;
    MuiNumInput ni_lineperiod;
    MuiNumInput ni_roiLeft;
    MuiNumInput ni_roiWidth;
    MuiNumInput ni_lutloadgamma;
    MuiTextInput txt_lutloadexp;
    MuiGOnInput gon_rgbDisable;

    String cameraModel;
    String options;
    /**
     * Starts true, and camDownloadID sets it back to true before probing; that method clears it
     * when the lffw query fails. While it is false the band filter input stays disabled, and lffw
     * is neither sent nor queried.
     */
    boolean hasFfcBandFilter = true;
    /**
     * Set in the constructor from the model name. It picks the list entries, which cards and rows
     * are shown, the mode index tables, and which commands camUploadState and camDownloadState
     * use.
     */
    boolean isColor = false;

    /**
     * Fixes the state for the model, forces the serial settings, builds every widget bound to a
     * state field, lays them onto cards and, unless flags contains NOSHOWANDTELL, opens the port.
     * New widgets have to be created before getMuiInput copies widget values into the state and
     * before the layout code places them.
     */
    public E2VEliixaControl(final MuiInputee mainapp, final E2VEliixaState state, final SerialControlParms parms, String windowTitle, String model, SerialControl serialControl, String options, int flags) {
        // The options string and serial control object are handed up unchanged, and the model and
        // options are also kept in this class's own fields below.
        super(mainapp, state, windowTitle, parms, 14525, options, serialControl);

        cameraModel = model;
        this.options = options;

		// fix the state based on current model

        state.fixForModel(model);

        // Case-insensitive substring test: any model string that contains "color" in any case
        // selects the color lists, cards and command tables.
        if (model.toUpperCase().indexOf("COLOR") >= 0) {
        	isColor = true;
        }

        // enforce comconfig required by the E2V Eliixa
        parms.baud = 9600;
        // These values replace whatever the caller put in parms, so any port framing chosen
        // elsewhere is overwritten for this camera. Passing parms to pck_rs232parm makes the port
        // picker show the forced values.
        parms.bits = 8;
        parms.parity = 110;
        parms.stopbits = 10;
        parms.flow = 0;
        pck_rs232parm.setParms(parms);

        // Source of the labels and tips below, keyed to this class.
        final MoiFrases frases = new MoiFrases(this.getClass());
		// Tip texts used below. Each widget tip joins one of the first three with TIP_SEE_MANUAL,
		// separated by two spaces.
		String TIP_INFO = "Identification, as reported by the camera.";
		String TIP_STATUS = "Status, as reported by the camera.";
		String TIP_SETTINGS = "Adjustment of the camera's operating mode.";
		String TIP_SEE_MANUAL = "See the E2V camera's manual for more information.";

		// Info page

        txt_vendorName = new MuiTextInput(this, frases, "Vendor Name", new RefStringVar(state.vendorName), MuiStyle.intWidth, false, 3);
        txt_modelName = new MuiTextInput(this, frases, "Model Name", new RefStringVar(state.modelName), MuiStyle.intWidth, false, 3);
        txt_manufacturerInfo = new MuiTextInput(this, frases, "Device Manufacturer Info", new RefStringVar(state.manufacturerInfo), MuiStyle.intWidth, false, 3);
        txt_deviceVersion = new MuiTextInput(this, frases, "Device Version", new RefStringVar(state.deviceVersion), MuiStyle.intWidth, false, 3);
        txt_deviceFirmwareVersion = new MuiTextInput(this, frases, "Device Firmware Version", new RefStringVar(state.deviceFirmwareVersion), MuiStyle.intWidth, false, 3);
        txt_deviceID = new MuiTextInput(this, frases, "Device ID", new RefStringVar(state.deviceID), MuiStyle.intWidth, false, 3);
        txt_deviceUserID = new MuiTextInput(this, frases, "Device User ID", new RefStringVar(state.deviceUserID), MuiStyle.intWidth, false, 3);
        txt_pcbID = new MuiTextInput(this, frases, "Electronic Board ID", new RefStringVar(state.pcbID), MuiStyle.intWidth, false, 3);
        // The identification fields are filled from the camera by camDownloadID. setMuiDisable
        // passes false as their first setActive argument whatever the channel state is.
        txt_vendorName.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        txt_modelName.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        txt_manufacturerInfo.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        txt_deviceVersion.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        txt_deviceFirmwareVersion.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        txt_deviceID.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        txt_deviceUserID.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        txt_pcbID.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        // Width reported by the snsw query, shown in base 10. It also bounds the ROI left and
        // width inputs through setMuiConfiguration.
        ni_sensorWidth = new MuiNumInput(this, frases, "Sensor Width", null,
        	new RefIntVar(state.sensorWidth), null,
        	new MoiStrLong(10),
            null, MuiStyle.intWidth, false, 3);
        ni_sensorWidth.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        // Filled by camStatus, which divides the raw temp reply by 4, so a reply of 130 shows as
        // 32.5.
        ni_temp = new MuiNumInput(this, frases, "Temperature", null, new RefDblVar(state.temp), null,
            new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);
        ni_temp.setTip(frases, TIP_STATUS + "  " + TIP_SEE_MANUAL);
        // Raw status word from the stat query, shown in base 16. gon_status below shows the same
        // value item by item.
        ni_status = new MuiNumInput(this, frases, "Camera Status", null, new RefIntVar(state.status), null,
            new MoiStrLong(16),
            null, MuiStyle.intWidth, false, 3);
        ni_status.setTip(frases, TIP_STATUS + "  " + TIP_SEE_MANUAL);
        // Each item gives two numbers for one part of the status word. Most items repeat the same
        // bit in both, but the two scrolling-direction items share 2048 as the second number and
        // differ in the first (0 and 2048), so together they cover both states of that one bit.
        gon_status = new MuiGOnInput(this, new RefIntVar(state.status), true, 131120);
        gon_status.addItem(frases, "StatusWaitForTrigger", 1, 1, true);
        gon_status.addItem(frases, "StatusTriggerTooFast", 2, 2, true);
        gon_status.addItem(frases, "StatusSensorConnection", 4, 4, true);
        gon_status.addItem(frases, "StatusWarningOverflow", 256, 256, true);
        gon_status.addItem(frases, "StatusWarningUnderflow", 512, 512, true);
        gon_status.addItem(frases, "ScrollingDirectionForward", 0, 2048, true);
        gon_status.addItem(frases, "ScrollingDirectionReverse", 2048, 2048, true);
        gon_status.addItem(frases, "StatusErrorHardware", 65536, 65536, true);
        gon_status.setTip(frases, TIP_STATUS + "  " + TIP_SEE_MANUAL);
        // On/off setting sent as stby and read back with the same command.
        lst_standby = new MuiListInput(this, new RefIntVar(state.standby), frases, "Standby Mode", MuiStyle.intWidth, true, 0);
        lst_standby.addItem(frases, "Disabled", 0x00);
        lst_standby.addItem(frases, "Enabled", 0x01);
        lst_standby.fixVar();
        lst_standby.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Output modes are internal codes, not camera indices. In the mono list the high byte is
        // the channel count and the low byte the bit depth in the label, so 0x040A is "Medium 4
        // Channel 10 Bits". camUploadState and camDownloadState translate these codes to and from
        // the camera's mode index.
        lst_outputMode = new MuiListInput(this, new RefIntVar(state.outputMode), frases, "Output Mode", MuiStyle.intWidth, true, 32);
        if (isColor) {
            // The color codes use the same byte layout but only four modes exist. 0x0208 appears
            // in both lists with different labels and different camera indices: 1 for color, 5 for
            // mono.
            lst_outputMode.addItem(frases, "Base 8 Bits", 0x0108);
            lst_outputMode.addItem(frases, "Dual Base 8 Bits", 0x0208);
            lst_outputMode.addItem(frases, "Raw Full 8 Bits", 0x0808);
            lst_outputMode.addItem(frases, "Raw Full+ 8 Bits", 0x0A08);
        } else {
            lst_outputMode.addItem(frases, "Base 2 Channel 8 Bits", 0x0208);
            lst_outputMode.addItem(frases, "Base 2 Channel 10 Bits", 0x020A);
            lst_outputMode.addItem(frases, "Base 2 Channel 12 Bits", 0x020C);
            lst_outputMode.addItem(frases, "Medium 4 Channel 8 Bits", 0x0408);
            lst_outputMode.addItem(frases, "Medium 4 Channel 10 Bits", 0x040A);
            lst_outputMode.addItem(frases, "Medium 4 Channel 12 Bits", 0x040C);
            lst_outputMode.addItem(frases, "Full 8 Channel 8 Bits", 0x0808);
            lst_outputMode.addItem(frases, "Full+ 10 Channel 8 Bits", 0x0A08);
        }
        lst_outputMode.fixVar();
        lst_outputMode.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The list values are the frequency in MHz. camUploadState maps them to the clfq index,
        // where 85 is index 0 and 60 through 80 are 1 through 5.
        lst_outputFreq = new MuiListInput(this, new RefIntVar(state.outputFreq), frases, "Output Freq", MuiStyle.intWidth, true, 0);
        lst_outputFreq.addItem(frases, "60 MHz", 60);
        lst_outputFreq.addItem(frases, "65 MHz", 65);
        lst_outputFreq.addItem(frases, "70 MHz", 70);
        lst_outputFreq.addItem(frases, "75 MHz", 75);
        lst_outputFreq.addItem(frases, "80 MHz", 80);
        lst_outputFreq.addItem(frases, "85 MHz", 85);
        lst_outputFreq.fixVar();
        lst_outputFreq.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Sensor modes are internal codes whose low byte is the line count and whose high byte is
        // the binning factor. setStateConstraints relies on this layout when it rebuilds a mode as
        // 0x0100 plus the low byte. The camera's smod index order differs between color and mono.
        lst_sensorMode = new MuiListInput(this, new RefIntVar(state.sensorMode), frases, "Sensor Mode", MuiStyle.intWidth, true, 32);
        if (isColor) {
            lst_sensorMode.addItem(frases, "True Color Single", 0x0101);
            lst_sensorMode.addItem(frases, "True Color Enhanced", 0x0102);
            lst_sensorMode.addItem(frases, "Full Definition Single", 0x0201);
            lst_sensorMode.addItem(frases, "Full Definition Enhanced", 0x0202);
        } else {
            // 0x0101 is the only mode that locks the multi-line gain list in setMuiDisable, and
            // setStateConstraints forces that gain to 0 in this mode.
            lst_sensorMode.addItem(frases, "1S: Single Line", 0x0101);
            lst_sensorMode.addItem(frases, "2S: Dual Lines", 0x0102);
            lst_sensorMode.addItem(frases, "4S: Four Lines", 0x0104);
            lst_sensorMode.addItem(frases, "1SB: Binning 2x2", 0x0201);
            lst_sensorMode.addItem(frases, "2SB: Binning 2x(2x2)", 0x0202);
            lst_sensorMode.addItem(frases, "4SB: Binning 4x4", 0x0404);
        }
        lst_sensorMode.fixVar();
        lst_sensorMode.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Index 0 means x1.0 and 1 means x0.5. The index is sent unchanged as mlig, for mono
        // models only.
        lst_multiLineGain = new MuiListInput(this, new RefIntVar(state.multiLineGain), frases, "Multi-Line Gain", MuiStyle.intWidth, true, 0);
        lst_multiLineGain.addItem(frases, "x1.0", 0);
        lst_multiLineGain.addItem(frases, "x0.5", 1);
        lst_multiLineGain.fixVar();
        lst_multiLineGain.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The chosen index is sent unchanged as srce and read back with the same command.
        lst_testImage = new MuiListInput(this, new RefIntVar(state.testImage), frases, "Test Image", MuiStyle.intWidth, true, 0);
        lst_testImage.addItem(frases, "CCD Sensor", 0);
        lst_testImage.addItem(frases, "Grey Fixed Ramp", 1);
        lst_testImage.addItem(frases, "Uniform White", 2);
        lst_testImage.addItem(frases, "Uniform Grey", 3);
        lst_testImage.addItem(frases, "Uniform Black", 4);
        lst_testImage.addItem(frases, "Grey Moving Ramp", 5);
        lst_testImage.fixVar();
        lst_testImage.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        lst_reverseRead = new MuiListInput(this, new RefIntVar(state.reverseRead), frases, "Reverse Reading", MuiStyle.intWidth, true, 0);
        lst_reverseRead.addItem(frases, "Disabled", 0);
        lst_reverseRead.addItem(frases, "Enabled", 1);
        lst_reverseRead.fixVar();
        lst_reverseRead.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Values 0 to 2 go out unchanged as scdi.
        lst_scanDirection = new MuiListInput(this, new RefIntVar(state.scanDirection), frases, "Scan Direction", MuiStyle.intWidth, true, 0);
        lst_scanDirection.addItem(frases, "Forward", 0);
        lst_scanDirection.addItem(frases, "Reverse", 1);
        lst_scanDirection.addItem(frases, "External - CC3", 2);
        lst_scanDirection.fixVar();
        lst_scanDirection.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The index 0 to 2 goes out as pamp. The labels show 6 dB per step.
        lst_preampGain = new MuiListInput(this, new RefIntVar(state.preampGain), frases, "Preamp Gain", MuiStyle.intWidth, true, 0);
        lst_preampGain.addItem(frases, "0 dB", 0);
        lst_preampGain.addItem(frases, "6 dB", 1);
        lst_preampGain.addItem(frases, "12 dB", 2);
        lst_preampGain.fixVar();
        lst_preampGain.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The range is 0 dB to dnToGainDB(6193) = 20*log10(1 + 6193/4096) = 20*log10(2.512), about
        // 8.0 dB. The value is held in dB and turned back into a device count by gainDBToDN on
        // upload, so the limit and the conversion must change together.
        ni_gain = new MuiNumInput(this, frases, "Gain", null, new RefDblVar(state.gain),
                new MoiConstraintDbl(dnToGainDB(0), dnToGainDB(6193)),
                new MoiStrDbl(102, 1, MuiStyle.intWidth),
                new MoiIncDecDbl(0.3),
                MuiStyle.intWidth, -732889088);
        ni_gain.setUnits(frases, "dB");
        ni_gain.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The limits are counts -128 and 127 at 0.0021 dB per count (-128*0.0021 = -0.2688,
        // 127*0.0021 = 0.2667), matching the division by 0.0021 in camUploadState.
        ni_tap1Gain = new MuiNumInput(this, frases, "Tap 1 Gain", null, new RefDblVar(state.tap1Gain),
                new MoiConstraintDbl(-0.2688, 0.2667),
                new MoiStrDbl(102, 2, MuiStyle.intWidth),
                new MoiIncDecDbl(0.03), MuiStyle.intWidth, -1069481984);
        ni_tap2Gain = new MuiNumInput(this, frases, "Tap 2 Gain", null, new RefDblVar(state.tap2Gain),
                new MoiConstraintDbl(-0.2688, 0.2667),
                new MoiStrDbl(102, 2, MuiStyle.intWidth),
                new MoiIncDecDbl(0.03), MuiStyle.intWidth, -1069481984);
        ni_tap1Gain.setUnits(frases, "dB");
        ni_tap2Gain.setUnits(frases, "dB");
        ni_tap1Gain.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        ni_tap2Gain.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The range is 0 to dnToDigGainDB(255) = 20*log10(1 + 255/64), about 13.95 dB. gdig is
        // only uploaded while the LUT is disabled.
        ni_digitalGain = new MuiNumInput(this, frases, "Digital Gain", null, new RefDblVar(state.digitalGain),
                new MoiConstraintDbl(dnToDigGainDB(0), dnToDigGainDB(255)),
                new MoiStrDbl(102, 1, MuiStyle.intWidth),
                new MoiIncDecDbl(0.3),
                MuiStyle.intWidth, -732889088);
        ni_digitalGain.setUnits(frases, "dB");
        ni_digitalGain.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Sent raw as offs, together with gdig, and only while the LUT is disabled.
        ni_digitalOffset = new MuiNumInput(this, frases, "Digital Offset", null, new RefIntVar(state.digitalOffset),
                new MoiConstraintLong(-4096L, 4095L),
                new MoiStrLong(10),
                new MoiIncDecLong(1L),
                MuiStyle.intWidth, -732889088);
        ni_digitalOffset.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The button index selects the bank in camEeprom: indices 0-4 are settings banks 1-5, 5-8
        // are LUT banks 1-4, and 9-12 are FFC banks 1-4. The load and save buttons of one bank
        // share the same index.
        btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, frases, "Save Settings Bank 1", 0, 64);
        btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, frases, "Load Settings Bank 1", 0, 64);
        btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1, this, frases, "Save Settings Bank 2", 0, 64);
        btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1, this, frases, "Load Settings Bank 2", 0, 64);
        btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2, this, frases, "Save Settings Bank 3", 0, 64);
        btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2, this, frases, "Load Settings Bank 3", 0, 64);
        btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3, this, frases, "Save Settings Bank 4", 0, 64);
        btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(3, this, frases, "Load Settings Bank 4", 0, 64);
        btn_saveEeprom[4] = new CameraControlPanel.CamSaveEepromButton(4, this, frases, "Save Settings Bank 5", 0, 64);
        btn_loadEeprom[4] = new CameraControlPanel.CamLoadEepromButton(4, this, frases, "Load Settings Bank 5", 0, 64);
        btn_saveEeprom[5] = new CameraControlPanel.CamSaveEepromButton(5, this, frases, "Save LUT Bank 1", 0, 64);
        btn_loadEeprom[5] = new CameraControlPanel.CamLoadEepromButton(5, this, frases, "Load LUT Bank 1", 0, 64);
        btn_saveEeprom[6] = new CameraControlPanel.CamSaveEepromButton(6, this, frases, "Save LUT Bank 2", 0, 64);
        btn_loadEeprom[6] = new CameraControlPanel.CamLoadEepromButton(6, this, frases, "Load LUT Bank 2", 0, 64);
        btn_saveEeprom[7] = new CameraControlPanel.CamSaveEepromButton(7, this, frases, "Save LUT Bank 3", 0, 64);
        btn_loadEeprom[7] = new CameraControlPanel.CamLoadEepromButton(7, this, frases, "Load LUT Bank 3", 0, 64);
        btn_saveEeprom[8] = new CameraControlPanel.CamSaveEepromButton(8, this, frases, "Save LUT Bank 4", 0, 64);
        btn_loadEeprom[8] = new CameraControlPanel.CamLoadEepromButton(8, this, frases, "Load LUT Bank 4", 0, 64);
        btn_saveEeprom[9] = new CameraControlPanel.CamSaveEepromButton(9, this, frases, "Save FFC Bank 1", 0, 64);
        btn_loadEeprom[9] = new CameraControlPanel.CamLoadEepromButton(9, this, frases, "Load FFC Bank 1", 0, 64);
        btn_saveEeprom[10] = new CameraControlPanel.CamSaveEepromButton(10, this, frases, "Save FFC Bank 2", 0, 64);
        btn_loadEeprom[10] = new CameraControlPanel.CamLoadEepromButton(10, this, frases, "Load FFC Bank 2", 0, 64);
        btn_saveEeprom[11] = new CameraControlPanel.CamSaveEepromButton(11, this, frases, "Save FFC Bank 3", 0, 64);
        btn_loadEeprom[11] = new CameraControlPanel.CamLoadEepromButton(11, this, frases, "Load FFC Bank 3", 0, 64);
        btn_saveEeprom[12] = new CameraControlPanel.CamSaveEepromButton(12, this, frases, "Save FFC Bank 4", 0, 64);
        btn_loadEeprom[12] = new CameraControlPanel.CamLoadEepromButton(12, this, frases, "Load FFC Bank 4", 0, 64);
        btn_loadEeprom[0].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[0].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[1].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[1].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[2].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[2].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[3].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[3].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[4].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[4].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[5].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[5].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[6].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[6].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[7].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[7].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[8].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[8].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[9].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[9].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[10].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[10].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[11].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[11].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_loadEeprom[12].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_saveEeprom[12].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Lock switch shown with the EEPROM buttons. Its variable is a new RefIntVar(0) and is not
        // bound to any state field.
        on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases, "Unlock Saves", true, true, 48);
        on_saveEepromEnable.setTip(frases, "A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");
        // Index 0 is the only preset, and camPreset sends rcfg 0 for it.
        btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, frases, "Load Factory Defaults", 0, 64);
        btn_camPresets[0].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Filled from the lock query in camDownloadID. getMuiInput does not copy it back.
        lst_privLevel = new MuiListInput(this, new RefIntVar(state.privLevel), frases, "Privilege Level", MuiStyle.intWidth, false, Integer.MIN_VALUE);
        lst_privLevel.addItem(frases, "Factory", 0);
        lst_privLevel.addItem(frases, "Integrator", 1);
        lst_privLevel.addItem(frases, "User", 2);
        lst_privLevel.fixVar();
        lst_privLevel.setTip(frases, TIP_INFO + "  " + TIP_SEE_MANUAL);
        btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, frases, "Update Status", 0, 32832);
        btn_camStatus[0].setTip(frases, TIP_STATUS + "  " + TIP_SEE_MANUAL);
        // The tap gains are editable in setMuiDisable, and uploaded, only while this value is 1.
        lst_tapGainBalance = new MuiListInput(this, new RefIntVar(state.tapGainBalance), frases, "Tap Gain Balance", MuiStyle.intWidth, true, 0);
        lst_tapGainBalance.addItem(frases, "Disabled", 0);
        lst_tapGainBalance.addItem(frases, "Enabled", 1);
        lst_tapGainBalance.fixVar();
        lst_tapGainBalance.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The leading number in each label is the camera's sync index. camUploadState and
        // camDownloadState map these codes to 0, 1, 2, 3 and 5; there is no entry for 4.
        lst_syncMode = new MuiListInput(this, new RefIntVar(state.syncMode), frases, "Sync Mode", MuiStyle.intWidth, true, 32);
        lst_syncMode.addItem(frases, "0: Int. Trigger, Int. Exposure", IntX.CC(105, 105));
        lst_syncMode.addItem(frases, "1: Ext. Trigger, Int. Exposure", IntX.CC(120, 105));
        lst_syncMode.addItem(frases, "2: Ext. Trigger, Max Exposure", IntX.CC(120, 109));
        lst_syncMode.addItem(frases, "3: Ext. Trigger, Ext. Exposure", IntX.CC(120, 120));
        lst_syncMode.addItem(frases, "5: Int. Trigger, Max Exposure", IntX.CC(105, 109));
        lst_syncMode.fixVar();
        lst_syncMode.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // This choice also decides which widgets setMuiDisable allows: the gamma and f(C) loads
        // when enabled, and digital gain and offset when disabled. lute itself is sent and read
        // only for mono models.
        lst_lutEnable = new MuiListInput(this, new RefIntVar(state.lutEnable), frases, "LUT Enable", MuiStyle.intWidth, true, 0);
        lst_lutEnable.addItem(frases, "Disabled", 0x00);
        lst_lutEnable.addItem(frases, "Enabled", 0x01);
        lst_lutEnable.fixVar();
        lst_lutEnable.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The value is a period in the unit whose reciprocal is the kHz rate from infoMaxLineRate,
        // that is milliseconds, and it is sent as tper in steps of 1/10000. The color floor of
        // 0.0151 is about 1/66.2, the highest color rate, and the upper limit is 65535 steps.
        // setMuiConstraints replaces these limits with ones computed for the current modes.
        ni_lineperiod = new MuiNumInput(this, frases, "Line Period", null, new RefDblVar(state.lineperiod),
        		isColor ?
        	    new MoiConstraintDblTime(0.015099999999999999, 65535.0/10000)
                :
            	new MoiConstraintDblTime(1.0/10000, 65535.0/10000),
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131079, 1, 2),
                new MoiIncDecDbl(10.0), MuiStyle.intWidth, -732889088);
        ni_lineperiod.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The limits are 15 to 65535 steps of 1/10000, the same scale tint uses in camUploadState,
        // so the minimum of 0.0015 goes out as tint 15.
        ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state.exposure),
        	new MoiConstraintDblTime(15.0/10000, 65535.0/10000),
        	new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 1, 2),
            new MoiIncDecDbl(1.0),
            MuiStyle.intWidth, -732889088);
        ni_exposure.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The range is 1 + 0/1024 to 1 + 1023/1024, because roig carries round((gain - 1) * 1024);
        // a gain of 1.5 goes out as 512.
        ni_roiGain = new MuiNumInput(this, frases, "ROI Gain", null, new RefDblVar(state.roiGain),
        		new MoiConstraintDbl(1.0, 1.9990234375),
                new MoiStrDbl(102, 1, MuiStyle.intWidth),
                new MoiIncDecDbl(0.1),
                MuiStyle.intWidth, -732889088);
        ni_roiGain.setUnits(frases, "x");
        ni_roiGain.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Both ROI limits are built from the sensor width known at construction.
        // setMuiConfiguration rebuilds them once the state holds the width read from the camera.
        ni_roiLeft = new MuiNumInput(this, frases, "ROI Gain Left", null, new RefIntVar(state.roiLeft),
        		new MoiConstraintLong(0L, state.sensorWidth - 1), // must be set by GUI!
        		new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_roiWidth = new MuiNumInput(this, frases, "ROI Gain Width", null, new RefIntVar(state.roiWidth),
        		new MoiConstraintLong(1L, state.sensorWidth), // must be set by GUI!
        		new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_roiLeft.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        ni_roiWidth.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Gamma exponent for the generated LUT curve of camCommand index 0. At 1.0 the curve
        // reduces to C itself.
        ni_lutloadgamma = new MuiNumInput(this, frases, "LUT Load w. Gamma", null, new RefDblVar(state.lutloadgamma),
          	new MoiConstraintDbl(0.01, 100.0),
          	new MoiStrDbl(102, 2, MuiStyle.intWidth),
           	new MoiIncDecDbl(0.05), MuiStyle.intWidth, -1069481984);
        ni_lutloadgamma.setTip(frases,
        		"Software generates LUT values based on a gamma curve; gamma=1.0 yields an identity LUT.");
        // Free expression in C, evaluated once for each C from 0 to 4095 by camCommand index 1.
        txt_lutloadexp = new MuiTextInput(this, frases, "LUT Load w. f(C)", new RefStringVar(state.lutloadexp),
        		MuiStyle.intWidth, true, 8);
        txt_lutloadexp.setTip(frases,
        		"Software generates LUT values based on a mathematical expression, using variable 'C' and value 0 for black, 4095 for white.  For example, '4095-C' yields a complement or negative image.");
        // Indices 0 and 1 both build and upload a whole LUT. Indices 2-5 are calibrations and
        // resets and 6 is auto white balance, all dispatched by camCommand.
        btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "Load LUT w. Gamma", MuiStyle.intWidth, 32832);
        btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, frases, "Load LUT w. f(C)", MuiStyle.intWidth, 32832);
        btn_camCommand[0].setTip(frases, "Load LUT with a gamma curve.");
        btn_camCommand[1].setTip(frases, "Load LUT with a curve specified by the mathematical expression, f(C).");
        // Sent as ffcp for both model families.
        lst_ffcEnable = new MuiListInput(this, new RefIntVar(state.ffcEnable), frases, "FFC Enable", MuiStyle.intWidth, true, 0);
        lst_ffcEnable.addItem(frases, "Disabled", 0x00);
        lst_ffcEnable.addItem(frases, "Enabled", 0x01);
        lst_ffcEnable.fixVar();
        lst_ffcEnable.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Uploaded as ffad for mono models only, in the same group as tfad and lffw.
        lst_ffcAdjust = new MuiListInput(this, new RefIntVar(state.ffcAdjust), frases, "FFC Auto Gains Adjust", MuiStyle.intWidth, true, 0);
        lst_ffcAdjust.addItem(frases, "Disabled", 0);
        lst_ffcAdjust.addItem(frases, "Adjustd", 1);
        lst_ffcAdjust.fixVar();
        lst_ffcAdjust.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Range 0-4095, sent as tfad.
        ni_ffcAdjustTarget = new MuiNumInput(this, frases, "FFC Auto Adjust Target", null, new RefIntVar(state.ffcAdjustTarget),
            new MoiConstraintLong(0L, 4095L),
            new MoiStrLong(10),
            new MoiIncDecLong(1L),
            MuiStyle.intWidth, -1069481984);
        ni_ffcAdjustTarget.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Indices 2 and 4 start a calibration and poll until it ends, while 3 and 5 each send a
        // single reset command.
        btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, frases, "FPN/DSNU Calibration", 0, 32832);
        btn_camCommand[3] = new CameraControlPanel.CamCommandButton(3, this, frases, "FPN/DSNU Coefficient Reset", 0, 32832);
        btn_camCommand[4] = new CameraControlPanel.CamCommandButton(4, this, frases, "PRNU Calibration", 0, 32832);
        btn_camCommand[5] = new CameraControlPanel.CamCommandButton(5, this, frases, "PRNU Coefficient Reset", 0, 32832);
        btn_camCommand[2].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_camCommand[3].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_camCommand[4].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        btn_camCommand[5].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Range 0-255, sent as lffw only when the camera answered the lffw probe in camDownloadID.
        ni_ffcBandFilter = new MuiNumInput(this, frases, "FFC Low Band Filter", null, new RefIntVar(state.ffcBandFilter),
            new MoiConstraintLong(0L, 255L),
            new MoiStrLong(10),
            new MoiIncDecLong(1L),
            MuiStyle.intWidth, -1069481984);
        ni_ffcBandFilter.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // The bit mask is sent whole as cold: 0x01 red, 0x02 blue, 0x04 green, so disabling red
        // and green sends cold 5.
        gon_rgbDisable = new MuiGOnInput(this, new RefIntVar(state.rgbDisable), true, 131120);
        gon_rgbDisable.addItem(frases, "Disable Red", "Disable Red", 0x01, 0x01, true);
        gon_rgbDisable.addItem(frases, "Blue", "Disable Blue", 0x02, 0x02, true);
        gon_rgbDisable.addItem(frases, "Green", "Disable Green", 0x04, 0x04, true);
        gon_rgbDisable.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // One gain per channel, named by the nested conditional below.
        ni_rgbGain = new MuiNumInput[4];
        for (int ii = 0; ii < 4; ++ ii) {
        	String colorName = (ii == 0) ? "Red" : ((ii == 1) ? "Blue" : ((ii == 2) ? "GreenR" : "GreenB"));
        	// The range is 0 to dnToDigRGBGainDB(1548) = 20*log10(1 + 1548/1024), about 8.0 dB. On
        	// upload, digRGBGainDBToDN converts back using 1024 counts per unit of linear gain.
        	ni_rgbGain[ii] = new MuiNumInput(this, frases, "Digital " + colorName + " Gain", null, new RefDblVar(state.rgbGain[ii]),
        			new MoiConstraintDbl(dnToDigRGBGainDB(0), dnToDigRGBGainDB(1548)),
        			new MoiStrDbl(102, 1, MuiStyle.intWidth),
        			new MoiIncDecDbl(0.3), MuiStyle.intWidth, -1069481984);
        	ni_rgbGain[ii].setUnits(frases, "dB");
        	ni_rgbGain[ii].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        }
        // Gates both the four gain inputs and the auto white balance button in setMuiDisable. gwbe
        // is resent together with all four gains whenever any of them changes.
        lst_rgbGainEnable = new MuiListInput(this, new RefIntVar(state.rgbGainEnable), frases, "RGB Gain Enable", MuiStyle.intWidth, true, 0);
        lst_rgbGainEnable.addItem(frases, "Disabled", 0x00);
        lst_rgbGainEnable.addItem(frases, "Enabled", 0x01);
        lst_rgbGainEnable.fixVar();
        lst_rgbGainEnable.setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);
        // Runs camCommand index 6. It is placed only on the White Balance card, which is added
        // only for color models.
        btn_camCommand[6] = new CameraControlPanel.CamCommandButton(6, this, frases, "Auto White Balance", MuiStyle.intWidth, 32832);
        btn_camCommand[6].setTip(frases, TIP_SETTINGS + "  " + TIP_SEE_MANUAL);

        // read the initial GUI values into the state

        getMuiInput(state, null);

        // System page
        MuiPanel pan_rs232 = new MuiPanel(new GridBagLayout());
        // Just before this, getMuiInput copied the widget values into the state, so the state
        // starts from what the widgets show before the port is opened. The port widgets placed
        // here (picker, control mode, timeout, logging, export) are inherited fields.
        AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
        AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		// Frase.roff wraps the hint to the width of two integer fields in the input font, giving
		// one Frase per line. Each line becomes its own label row.
		MuiPanel pan_wordsTip = new MuiPanel(new GridBagLayout());
		Frase[] wordsTip = Frase.roff(MuiStyle.hintFont(),
				MuiStyle.getFieldWidth(MuiStyle.intWidth * 8 / 4, MuiStyle.inputFont()),
				Frase.format(frases.fhint("Hint: Camera may require 30+ second delay after power-up before able to respond to serial commands!"),
				new Frase(parms.guiLabel())));
		for (int ii = 0; ii < wordsTip.length; ii++) {
			AwtX.gridBagAdd(pan_wordsTip, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel(wordsTip[ii], MuiStyle.hintFont()));
		}
		// The hint panel spans as many grid rows as there are wrapped lines.
		AwtX.gridBagAdd(pan_rs232, 0, -1, 1, wordsTip.length, GridBagConstraints.EAST, pan_wordsTip, MuiStyle.getScaledVerticalInsets());

        // Exposure and line period panel
        MuiPanel pan_exp = new MuiPanel(new GridBagLayout());
        // Each number input is followed by its scroll pot on a full-width row with no insets. The
        // panel goes into the flip box under the cards.
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_lineperiod);
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_lineperiod.getScrollPot(), new Insets(0, 0, 0, 0));

        // Gain card: analog gain, digital gain and digital offset, each with its own scroll pot.
        MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalGain);
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalOffset);
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalOffset.getScrollPot(), new Insets(0, 0, 0, 0));

        // The ROI gain, left and width inputs are added only for mono models, which matches
        // camUploadState sending roig and rois only for mono.
        MuiPanel pan_gain2 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_gain2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_preampGain);
        AwtX.gridBagAdd(pan_gain2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_tapGainBalance);
        AwtX.gridBagAdd(pan_gain2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tap1Gain);
        AwtX.gridBagAdd(pan_gain2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tap2Gain);
        if (! isColor) {
            AwtX.gridBagAdd(pan_gain2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_roiGain);
            AwtX.gridBagAdd(pan_gain2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_roiLeft);
            AwtX.gridBagAdd(pan_gain2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_roiWidth);
        }

        MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncMode);
        // Color models list sensor mode before output mode, and mono models the reverse.
        if (isColor) {
            AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sensorMode);
            AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputMode);
        } else {
            AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputMode);
            AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sensorMode);
        }
        AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputFreq, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_scanDirection);
        // Reverse reading and multi-line gain are mono-only here, as their revr and mlig commands
        // are.
        if (! isColor) {
            AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_reverseRead);
            AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_multiLineGain);
        }

        // Info page. It is wrapped in a scroll panel when added as a card.
        MuiPanel pan_ids = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vendorName);
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modelName);
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 1, GridBagConstraints.EAST, txt_manufacturerInfo);
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 1, GridBagConstraints.EAST, txt_deviceVersion);
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 1, GridBagConstraints.EAST, txt_deviceFirmwareVersion);
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 1, GridBagConstraints.EAST, txt_deviceID);
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 1, GridBagConstraints.EAST, txt_deviceUserID);
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 1, GridBagConstraints.EAST, txt_pcbID);
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sensorWidth);
        AwtX.gridBagAdd(pan_ids, 0, -1, 1, 8, GridBagConstraints.EAST, lst_privLevel);

        // The status bits go into a scroll panel on the Stat card, above the update button.
        MuiPanel pan_statusBits = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_statusBits, 0, -1, 1, 8, GridBagConstraints.EAST, gon_status);
        MuiPanel pan_temp = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_temp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp);
        AwtX.gridBagAdd(pan_temp, 0, -1, 1, 1, GridBagConstraints.EAST, ni_status, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_temp, 0, -1, 1, 6, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiScrollPanel(pan_statusBits, 0, 2));
        AwtX.gridBagAdd(pan_temp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camStatus[0], MuiStyle.getScaledVerticalInsets());

        // White balance card contents. The card itself is added only for color models.
        MuiPanel pan_white = new MuiPanel(new GridBagLayout());
        // The disable-channel checkboxes are laid out in a row before they go onto the Misc card.
        gon_rgbDisable.setLayout(new FlowLayout());
        AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, lst_rgbGainEnable);
        AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rgbGain[0]);
        AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rgbGain[1]);
        AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rgbGain[2]);
        AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rgbGain[3]);
        AwtX.gridBagAdd(pan_white, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[6], MuiStyle.getScaledVerticalInsets(50));

        MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_standby);
        AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testImage);
        // The disable-channel group appears only for color models, the only ones that send cold.
        if (isColor) {
        	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, gon_rgbDisable);
        }
        // btn_save and btn_load are inherited and may be null, so each is added only when present.
        if (btn_save != null) {
            AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        }
        if (btn_load != null) {
            AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        }

        // Flat-field card. Adjust, target and band filter are shown only for mono models, which
        // are the only ones that send ffad, tfad and lffw.
        MuiPanel pan_ffc = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_ffc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_ffcEnable);
        if (! isColor) {
            AwtX.gridBagAdd(pan_ffc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_ffcAdjust);
            AwtX.gridBagAdd(pan_ffc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_ffcAdjustTarget);
            AwtX.gridBagAdd(pan_ffc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_ffcBandFilter);
        }
        // The four calibration and reset buttons appear for both families.
        AwtX.gridBagAdd(pan_ffc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[2],  MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_ffc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[3],  MuiStyle.getScaledVerticalInsets(25));
        AwtX.gridBagAdd(pan_ffc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[4],  MuiStyle.getScaledVerticalInsets(25));
        AwtX.gridBagAdd(pan_ffc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[5],  MuiStyle.getScaledVerticalInsets(25));
        // LUT card contents. The card is added only for mono models.
        MuiPanel pan_lut = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_lut, 0, -1, 2, 1, GridBagConstraints.EAST, lst_lutEnable);
        AwtX.gridBagAdd(pan_lut, 0, -1, 2, 1, GridBagConstraints.EAST, ni_lutloadgamma, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_lut, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[0]);
        AwtX.gridBagAdd(pan_lut, 0, -1, 2, 1, GridBagConstraints.EAST, txt_lutloadexp, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_lut, 0, -1, 2, 1, GridBagConstraints.EAST, btn_camCommand[1]);

        // Two columns: load buttons in column 0 and save buttons in column 1, one bank per row.
        MuiPanel pan_eeprom = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[0]);
        AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
        AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[1]);
        AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[1]);
        AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[2]);
        AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[2]);
        AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[3]);
        AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[3]);
        AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[4]);
        AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[4]);
        // The LUT bank rows (indices 5-8) are added only for mono models, while the settings and
        // FFC rows appear for both.
        if (! isColor) {
            AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[5]);
            AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[5]);
            AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[6]);
            AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[6]);
            AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[7]);
            AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[7]);
            AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[8]);
            AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[8]);
        }
        AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[9]);
        AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[9]);
        AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[10]);
        AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[10]);
        AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[11]);
        AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[11]);
        AwtX.gridBagAdd(pan_eeprom, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[12]);
        AwtX.gridBagAdd(pan_eeprom, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[12]);

        MuiPanel pan_preset = new MuiPanel(new GridBagLayout());
        // The bank grid sits in a scroll panel above the save lock and the factory-defaults
        // button.
        AwtX.gridBagAdd(pan_preset, 0, -1, 2, 10, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new MuiScrollPanel(pan_eeprom, 0, 2));
        AwtX.gridBagAdd(pan_preset, 0, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
        AwtX.gridBagAdd(pan_preset, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

        // Cards are added in the order below, which makes "Port" card 0. harvestCameraSettings
        // depends on that to skip it.
        card = new MuiCard(this, 589824);
        card.addCard(frases, "Port", "CamPort", "Communication", pan_rs232);
        card.addCard(frases, "Gain", "CamGain", "Gain & Offset", pan_gain);
        card.addCard(frases, "Gain2", "CamGain2", "Gain Tap, ROI", pan_gain2);
        card.addCard(frases, "Mode", "CamMode", "Timing & Mode", pan_mode);
        // Mono models get the LUT card and color models the White Balance card, never both.
        if (! isColor) {
            card.addCard(frases, "Lut", "CamLut", "LUT", pan_lut);
        }
        if (isColor) {
        	card.addCard(frases, "White", "CamWhite", "White Balance", pan_white);
        }
        card.addCard(frases, "FFC", "CamFfc", "Flat Field", pan_ffc);
        card.addCard(frases, "EEPROM", "CamEEPROM", "EEPROM", pan_preset);
        card.addCard(frases, "Misc", "CamMisc", "Miscellaneous", pan_misc);
        card.addCard(frases, "Stat", "CamStat", "Status", pan_temp);
        card.addCard(frases, "Info", "CamInfo", "Info", new MuiScrollPanel(pan_ids, 0, 2));
        // false shows an empty panel while the Port card is up, and true shows the exposure box.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", pan_exp, 3407872, 0.5));

        // Cards on top, the exposure flip in the middle, and the inherited status panel at the
        // bottom.
        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));

        // Bit 0x2000 of flags skips opening the port during construction, and a caller can
        // run showAndTell later.
        if ((flags & NOSHOWANDTELL) == 0) {
        	showAndTell();
        }
    }

    /**
     * Open the serial port, refresh enable states and switch away from the
     * port card once the channel is usable.
     */

    public void showAndTell() {
        // Refreshes the enable states from the current state before the port is opened.
        setMuiDisable(state);
        rs232open(true);
        try {
            // Moves to the Gain card only if the channel is usable and the Port card is still
            // showing, so a card chosen earlier is kept. An IllegalArgumentException from the card
            // lookup leaves the card and flip unchanged.
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        } catch (IllegalArgumentException e) {}
    }

    /**
     * Collect the settings shown by the flip panel and by every card after the first.
     */

    @Override
	protected void harvestCameraSettings(RefString rs, Object[] params) {
        // The same null component array is passed to every snapSettings call.
        final Component[] flp = null;
        snapSettings(rs, params, flp_panexp, flp);
        try {
            // The loop has no bound and ends only when getCardComponent throws
            // IllegalArgumentException past the last card. Starting at 1 skips the Port card, so
            // port settings are not harvested.
            for (int i = 1;; ++i) {
                snapSettings(rs, params, card.getCardComponent(i), flp);
            }
        } catch (final IllegalArgumentException e) {
            return;
        }
    }

    /**
     * Tell the camera to restore its factory configuration.
     */

    @Override
	protected void camPreset(OutputStream xmt, CameraState mystate, int i) throws SerialControlException {
        final E2VEliixaState state = (E2VEliixaState)mystate;
        // Bank 0 of rcfg selects the factory configuration, whereas camEeprom sends the 1-based
        // user banks. The superclass step runs after the command.
        send(xmt, "rcfg 0", btn_camPresets[0].getLabel());
        super.camPreset(xmt, state, i);
    }

    /**
     * Tell the camera to load ('l') or save ('s') one of its EEPROM banks:
     * settings banks 0-4, LUT banks 5-8, FFC banks 9-12.
     * @throws SerialControlException
     */

    @Override
	protected int camEeprom(OutputStream xmt, CameraState mystate, int action, int i) throws SerialControlException {
        final E2VEliixaState state = (E2VEliixaState)mystate;
        // Example: i = 7 with action 115 is the third LUT bank and sends "slut 3", and i = 10 with
        // action 108 sends "rffc 2". Any other action, or an index above 12, sends nothing.
        if (i <= 4) {
            if (action == 108) {
                send(xmt, "rcfg " + (i + 1), btn_loadEeprom[i].getLabel());
            }
            if (action == 115) {
                send(xmt, "scfg " + (i + 1), btn_saveEeprom[i].getLabel());
            }
        } else if (i <= 8) {
            if (action == 108) {
                send(xmt, "rlut " + (i - 5 + 1), btn_loadEeprom[i].getLabel());
            }
            if (action == 115) {
                send(xmt, "slut " + (i - 5 + 1), btn_saveEeprom[i].getLabel());
            }
        } else if (i <= 12) {
            if (action == 108) {
                send(xmt, "rffc " + (i - 9 + 1), btn_loadEeprom[i].getLabel());
            }
            if (action == 115) {
                send(xmt, "sffc " + (i - 9 + 1), btn_saveEeprom[i].getLabel());
            }
        }
        // The superclass step runs for every index, and the method returns 0 on every path that
        // does not throw.
        super.camEeprom(xmt, state, action, i);
        return 0;
    }

    /**
     * Fit the ROI constraints and values to the sensor width.
     */

    @Override
	protected void setMuiConfiguration(CameraState mystate, boolean getguiInput) {
        final E2VEliixaState myState = (E2VEliixaState)mystate;
        // Rebuilds both ROI limits for the current width, so a width of 4096 gives left 0..4095
        // and width 1..4096.
        ni_roiLeft.setConstraintsAndFix(new MoiConstraintLong(0L, myState.sensorWidth - 1));
        ni_roiWidth.setConstraintsAndFix(new MoiConstraintLong(1L, myState.sensorWidth));
        // The state values are clamped as well as the widgets: with width 4096, left 5000 becomes
        // 4095 and width 0 becomes 1.
        myState.roiLeft = Math.max(0, Math.min(myState.sensorWidth - 1, myState.roiLeft));
        myState.roiWidth = Math.max(1, Math.min(myState.sensorWidth, myState.roiWidth));
        super.setMuiConfiguration(myState, getguiInput);
    }

    /**
     * Update the line period limits from the maximum line rate of the current modes.
     */

    @Override
	protected void setMuiConstraints(Object source, CameraState mystate) {
		final E2VEliixaState state = (E2VEliixaState)mystate;
        // A null source means a full refresh. Otherwise only edits of output frequency, sensor
        // mode or output mode change the line period limits.
        if (source == null || source == lst_outputFreq || source == lst_sensorMode || source == lst_outputMode) {
            // The minimum period is the reciprocal of the maximum rate in kHz. For example, mono
            // at 85 MHz in single-line mode with the Full 8-channel output gives 80 kHz, so the
            // minimum is 0.0125, sent as tper 125.
            final double minLinePeriod = 1.0/infoMaxLineRate(state);
            final double maxLinePeriod = 65535.0/10000;
            ni_lineperiod.setConstraintsAndFix(new
                MoiConstraintDblTime(minLinePeriod, maxLinePeriod));
            // The state is clamped too, so a period that was legal in a faster mode rises to the
            // new minimum before it is uploaded.
            state.lineperiod = Math.max(minLinePeriod, Math.min(maxLinePeriod, state.lineperiod));
        }
        super.setMuiConstraints(source, mystate);
    }

    /**
     * Tell the camera to upload LUT data, run calibrations, reset coefficients
     * or run the auto white balance.
     * @throws SerialControlException
     */

    @Override
	protected int camCommand(OutputStream xmt, CameraState mystate, int i) throws SerialControlException {
        // rc stays 0 for every index except 6.
        int rc = 0;
        final E2VEliixaState state = (E2VEliixaState)mystate;
        // Indices 0 and 1 build a 4096-entry LUT and upload it. A null or empty expression uploads
        // nothing.
        if (i == 0 || i == 1) {
            String xexp = null;
            switch (i) {
            case 0:
                // The gamma curve is normalized so that C = 4095 maps to 4095. With gamma 2.0, C =
                // 2048 gives 2048^2 * 4095 / 4095^2, about 1024.2, which is stored as 1024.
                xexp = "(C^" + state.lutloadgamma + ")*4095/(4095^" + state.lutloadgamma + ")";
                break;
            case 1:
                xexp = state.lutloadexp;
                break;
            default:
                break;
            }
            if (xexp != null && xexp.length() > 0) {
                final int[] lut = new int[4096];
                for (int ii = 0; ii < 4096; ++ii) {
                    // Each entry is evaluated on its own with the variable bound to the entry
                    // index, then clipped to 0..4095 and rounded.
                    final RefFlintsVar result = new RefFlintsVar(0L);
                    try {
                        Jpxipl2.algexpeval(xexp, result, new String[]{"c", null},
                                           new RefFlintsVar[]{new RefFlintsVar(ii), null}, false, false);
                        lut[ii] = IntX.round(Math.max(0.0, Math.min(4095.0, result.getDbl())));
                    } catch (final JpxerrnoException e) {
                        MuiSystem.theErrorLog.post(this, e);
                        return rc;
                    }
                    if (i == 1) {
                        txt_lutloadexp.addHistory();
                    }
                }
                // The LUT goes out as 32 commands of 128 entries each: "lutc", the start index and
                // a space, then 128 four-digit uppercase hex values with no separators. For an
                // identity LUT the first command begins "lutc 0 000000010002" and the second
                // starts at 128.
                for (int ii = 0; ii < 4096; ii += 128) {
                    String xcmnd = Integer.toString(ii) + " ";
                    for (int kk = 0; kk < 128; ++ kk) {
                        xcmnd += IntX.toUpperCaseHex(lut[ii + kk], 4);
                    }
                    send(xmt, "lutc " + xcmnd, btn_camCommand[i].getLabel());
                }
            }
        }
        // Index 2 starts calo and index 4 starts calg with value 1, then the same command is
        // polled every 100 ms until it reads 0 or max(5000 ms, state.timeout) has passed. Running
        // out of time is not treated as an error, and the status word is re-read afterwards.
        if (i == 2 || i == 4) {
            send(xmt, ((i == 2) ? "calo 1" : "calg 1"), btn_camCommand[i].getLabel());
            final long t0 = System.currentTimeMillis();
            while (t0 + Math.max(5000, state.timeout) > System.currentTimeMillis() &&
            		queryInt((i == 2) ? "calo" : "calg") != 0) {
                rs232.sleep(100);
            }
            state.status = queryInt("stat");
        }
        // Single reset commands: rsto 0 for index 3 and rstg 0 for index 5, with no polling.
        if (i == 3) {
            send(xmt, "rsto 0", btn_camCommand[i].getLabel());
        }
        if (i == 5) {
            send(xmt, "rstg 0", btn_camCommand[i].getLabel());
        }
        // Same start-and-poll pattern on awbc, followed by a status refresh. It is the only index
        // that returns 100.
        if (i == 6) {
            send(xmt, "awbc 1", btn_camCommand[i].getLabel());
            final long t0 = System.currentTimeMillis();
            while (t0 + Math.max(5000, state.timeout) > System.currentTimeMillis() &&
            		queryInt("awbc") != 0) {
                rs232.sleep(100);
            }
            state.status = queryInt("stat");
        	rc = 100;
        }
        return rc;
    }

    /**
     * Camera private mui button enable
     */

    @Override
	protected void setMuiDisable(CameraState mystate) {
        final E2VEliixaState state = (E2VEliixaState)mystate;
        // act comes from isChannelOpenOrOffline. Every editable widget requires it, and some also
        // test another state field.
        final boolean act = isChannelOpenOrOffline();
        isChannelOpen();
        // The identification and status widgets get false as their first setActive argument for
        // any act; only the second argument follows act.
        ni_temp.setActive(false, act ? 3 : 0);
        ni_sensorWidth.setActive(false, act ? 3 : 0);
        ni_status.setActive(false, act ? 3 : 0);
        gon_status.setActive(false, act ? 3 : 0);
        txt_vendorName.setActive(false, act ? 3 : 0);
        txt_modelName.setActive(false, act ? 3 : 0);
        txt_manufacturerInfo.setActive(false, act ? 3 : 0);
        txt_deviceVersion.setActive(false, act ? 3 : 0);
        txt_deviceFirmwareVersion.setActive(false, act ? 3 : 0);
        txt_deviceID.setActive(false, act ? 3 : 0);
        txt_deviceUserID.setActive(false, act ? 3 : 0);
        txt_pcbID.setActive(false, act ? 3 : 0);
        lst_privLevel.setActive(false, act ? 3 : 0);
        // From here the first argument follows act, so these widgets are enabled only when the
        // channel is open or offline.
        btn_camStatus[0].setActive(act, 0);
        ni_gain.setActive(act, 0);
		// The four white-balance gains also need RGB gain enable on.
		ni_rgbGain[0].setActive(act && state.rgbGainEnable != 0, 0);
		ni_rgbGain[1].setActive(act && state.rgbGainEnable != 0, 0);
		ni_rgbGain[2].setActive(act && state.rgbGainEnable != 0, 0);
		ni_rgbGain[3].setActive(act && state.rgbGainEnable != 0, 0);
        ni_roiGain.setActive(act, 0);
        // LUT enable switches between two groups: the gamma and f(C) inputs while it is on, and
        // digital gain and offset while it is off. The second group matches camUploadState, which
        // sends gdig and offs only while the LUT is off.
        ni_lutloadgamma.setActive(act && (state.lutEnable != 0), 0);
        ni_digitalGain.setActive(act && (state.lutEnable == 0), 0);
        ni_digitalOffset.setActive(act && (state.lutEnable == 0), 0);
        // The tap gains need tapGainBalance to be exactly 1, the same test camUploadState uses
        // before it sends fga1 and fga2.
        ni_tap1Gain.setActive(act && (state.tapGainBalance == 1), 0);
        ni_tap2Gain.setActive(act && (state.tapGainBalance == 1), 0);
        lst_standby.setActive(act, 0);
        ni_ffcAdjustTarget.setActive(act, 0);
        ni_ffcBandFilter.setActive(act && hasFfcBandFilter, 0);
        lst_outputMode.setActive(act, 0);
        lst_sensorMode.setActive(act, 0);
        lst_syncMode.setActive(act, 0);
        lst_testImage.setActive(act, 0);
        lst_preampGain.setActive(act, 0);
        lst_tapGainBalance.setActive(act, 0);
        lst_scanDirection.setActive(act, 0);
        lst_reverseRead.setActive(act, 0);
        lst_lutEnable.setActive(act, 0);
        lst_rgbGainEnable.setActive(act, 0);
        lst_ffcEnable.setActive(act, 0);
        lst_ffcAdjust.setActive(act, 0);
        // Multi-line gain is locked in single-line mode 0x0101.
        lst_multiLineGain.setActive(act && (state.sensorMode != 0x0101), 0);
        lst_outputFreq.setActive(act, 0);
        // Line period is editable in sync modes 0 and 5 and exposure in modes 0 and 1. These are
        // the same sets in which camUploadState sends tper and tint.
        ni_lineperiod.setActive(act && (state.syncMode == IntX.CC(105, 105) || state.syncMode == IntX.CC(105, 109)), 0);
        ni_exposure.setActive(act && (state.syncMode == IntX.CC(105, 105) || state.syncMode == IntX.CC(120, 105)), 0);
        ni_roiLeft.setActive(act, 0);
        ni_roiWidth.setActive(act, 0);
        txt_lutloadexp.setActive((act && (state.lutEnable != 0)), 0);
        // Camera commands are disabled when ctrlmode is OFFLINE. LUT loads also need the LUT enabled,
        // and auto white balance needs the RGB gains enabled.
        btn_camCommand[0].setActive((act && (state.ctrlmode != CameraState.OFFLINE) && (state.lutEnable != 0)), 0);
        btn_camCommand[1].setActive((act && (state.ctrlmode != CameraState.OFFLINE) && (state.lutEnable != 0)), 0);
        // The calibration and reset buttons need a control mode other than OFFLINE in addition to
        // act.
        btn_camCommand[2].setActive((act && (state.ctrlmode != CameraState.OFFLINE)), 0);
        btn_camCommand[3].setActive((act && (state.ctrlmode != CameraState.OFFLINE)), 0);
        btn_camCommand[4].setActive((act && (state.ctrlmode != CameraState.OFFLINE)), 0);
        btn_camCommand[5].setActive((act && (state.ctrlmode != CameraState.OFFLINE)), 0);
        btn_camCommand[6].setActive((act && (state.ctrlmode != CameraState.OFFLINE) && (state.rgbGainEnable != 0)), 0);
        // The disable-channel group is active only in the color base modes 0x0108 and 0x0208, and
        // setStateConstraints clears the mask in the two raw modes.
        gon_rgbDisable.setActive((act && (state.outputMode == 0x0108 || state.outputMode == 0x0208)), 0);
        // Highlights the Stat tab when any bit of 0x10306 is set: 2, 4, 256, 512 or 65536. These
        // are the trigger-too-fast, sensor connection, overflow, underflow and hardware error
        // items of gon_status.
        card.setHighlightColor("Stat", act && ((state.status & 0x10306) != 0));
        try {
            // Keeps the exposure box hidden only while the Port card shows. A failed card lookup
            // leaves it as it is.
            flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
        } catch (final IllegalArgumentException e) {}
        super.setMuiDisable(state);
    }

    /**
     * Copy the GUI values into the given device state.
     */

    @Override
	protected void getMuiInput(CameraState mystate, Object trigger) {
        // Only editable settings are copied. Identification, status, temperature, sensor width and
        // privilege level come from the camera and are not read back.
        final E2VEliixaState state = (E2VEliixaState)mystate;
        state.standby = lst_standby.getTheVar().get();
        state.outputMode = lst_outputMode.getTheVar().get();
        state.sensorMode = lst_sensorMode.getTheVar().get();
        state.syncMode = lst_syncMode.getTheVar().get();
        state.testImage = lst_testImage.getTheVar().get();
        state.preampGain = lst_preampGain.getTheVar().get();
        state.tapGainBalance = lst_tapGainBalance.getTheVar().get();
        state.scanDirection = lst_scanDirection.getTheVar().get();
        state.reverseRead = lst_reverseRead.getTheVar().get();
        state.lutEnable = lst_lutEnable.getTheVar().get();
        state.rgbGainEnable = lst_rgbGainEnable.getTheVar().get();
        state.rgbDisable = gon_rgbDisable.getTheVar().get();
        state.ffcEnable = lst_ffcEnable.getTheVar().get();
        state.ffcAdjust = lst_ffcAdjust.getTheVar().get();
        state.multiLineGain = lst_multiLineGain.getTheVar().get();
        state.outputFreq = lst_outputFreq.getTheVar().get();
        // The number inputs hold typed references, so each one is cast to RefDbl, RefInt or
        // RefString to match the type of its state field.
        state.gain = ((RefDbl)ni_gain.getTheVar()).get();
        state.roiGain = ((RefDbl)ni_roiGain.getTheVar()).get();
        state.lutloadgamma = ((RefDbl)ni_lutloadgamma.getTheVar()).get();
        state.digitalGain = ((RefDbl)ni_digitalGain.getTheVar()).get();
        state.digitalOffset = ((RefInt)ni_digitalOffset.getTheVar()).get();
        state.ffcAdjustTarget = ((RefInt)ni_ffcAdjustTarget.getTheVar()).get();
        state.ffcBandFilter = ((RefInt)ni_ffcBandFilter.getTheVar()).get();
        state.tap1Gain = ((RefDbl)ni_tap1Gain.getTheVar()).get();
        state.tap2Gain = ((RefDbl)ni_tap2Gain.getTheVar()).get();
        state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
        state.lineperiod = ((RefDbl)ni_lineperiod.getTheVar()).get();
        state.roiLeft = ((RefInt)ni_roiLeft.getTheVar()).get();
        state.roiWidth = ((RefInt)ni_roiWidth.getTheVar()).get();
        state.lutloadexp = ((RefString)txt_lutloadexp.getTheVar()).get();
        state.rgbGain[0] = ((RefDbl)ni_rgbGain[0].getTheVar()).get();
        state.rgbGain[1] = ((RefDbl)ni_rgbGain[1].getTheVar()).get();
        state.rgbGain[2] = ((RefDbl)ni_rgbGain[2].getTheVar()).get();
        state.rgbGain[3] = ((RefDbl)ni_rgbGain[3].getTheVar()).get();
        super.getMuiInput(mystate, trigger);
    }

    /**
     * Show the values of the given device state in the GUI.
     */

    @Override
	protected void setMuiInput(CameraState mystate) {
        final E2VEliixaState state = (E2VEliixaState)mystate;
        // Every field is pushed, read-only ones included, so a full download from the camera shows
        // on every card.
        txt_vendorName.updateVar(state.vendorName);
        txt_modelName.updateVar(state.modelName);
        txt_manufacturerInfo.updateVar(state.manufacturerInfo);
        txt_deviceVersion.updateVar(state.deviceVersion);
        txt_deviceFirmwareVersion.updateVar(state.deviceFirmwareVersion);
        txt_deviceID.updateVar(state.deviceID);
        txt_deviceUserID.updateVar(state.deviceUserID);
        txt_pcbID.updateVar(state.pcbID);
        ni_temp.updateVar(state.temp);
        ni_status.updateVar(state.status);
        ni_sensorWidth.updateVar(state.sensorWidth);
        gon_status.updateVar(state.status);
        lst_standby.updateVar(state.standby);
        lst_outputMode.updateVar(state.outputMode);
        lst_sensorMode.updateVar(state.sensorMode);
        lst_syncMode.updateVar(state.syncMode);
        lst_testImage.updateVar(state.testImage);
        lst_preampGain.updateVar(state.preampGain);
        lst_tapGainBalance.updateVar(state.tapGainBalance);
        lst_scanDirection.updateVar(state.scanDirection);
        lst_reverseRead.updateVar(state.reverseRead);
        lst_lutEnable.updateVar(state.lutEnable);
        lst_rgbGainEnable.updateVar(state.rgbGainEnable);
        gon_rgbDisable.updateVar(state.rgbDisable);
        lst_ffcEnable.updateVar(state.ffcEnable);
        lst_ffcAdjust.updateVar(state.ffcAdjust);
        lst_multiLineGain.updateVar(state.multiLineGain);
        lst_outputFreq.updateVar(state.outputFreq);
        lst_privLevel.updateVar(state.privLevel);
        ni_gain.updateVar(state.gain);
        ni_roiGain.updateVar(state.roiGain);
        ni_lutloadgamma.updateVar(state.lutloadgamma);
        ni_digitalGain.updateVar(state.digitalGain);
        ni_digitalOffset.updateVar(state.digitalOffset);
        ni_ffcAdjustTarget.updateVar(state.ffcAdjustTarget);
        ni_ffcBandFilter.updateVar(state.ffcBandFilter);
        ni_tap1Gain.updateVar(state.tap1Gain);
        ni_tap2Gain.updateVar(state.tap2Gain);
        ni_exposure.updateVar(state.exposure);
        ni_lineperiod.updateVar(state.lineperiod);
        ni_roiLeft.updateVar(state.roiLeft);
        ni_roiWidth.updateVar(state.roiWidth);
        txt_lutloadexp.updateVar(state.lutloadexp);
        ni_rgbGain[0].updateVar(state.rgbGain[0]);
        ni_rgbGain[1].updateVar(state.rgbGain[1]);
        ni_rgbGain[2].updateVar(state.rgbGain[2]);
        ni_rgbGain[3].updateVar(state.rgbGain[3]);
        super.setMuiInput(mystate);
    }


    /**
     * Send carriage returns to clear the camera's command line,
     * then flush the receive queue.
     */

    @Override
	protected void camReset (boolean hard)
    throws SerialControlException {
        // Two bare carriage returns, 100 ms apart, end any partly typed command line, and each one
        // is logged as sent.
        for (int i = 0; i < 2; ++i) {
            final String xmnd = "\r";
            rs232.xmt(StringX.getLowBytes(xmnd));
        	logXmt(xmnd);
            rs232.sleep(100);
        }
        // Collects whatever arrived and drops it, so the next reply read is not mixed with answers
        // to those returns.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        super.camReset(hard);
    }

    /**
     * Check for bad state setting combos that will make system reject or misbehave.
     */

    @Override
	protected void setStateConstraints (Object source, CameraState mystate) {
    	// Applies cross-field rules after an edit. Where two fields conflict, the one named by
    	// source keeps its value and the other is moved.
    	final E2VEliixaState state = (E2VEliixaState)mystate;
        // In sync mode 0 the exposure must end at least 0.0001 before the line period. Editing
        // exposure to 0.06 with a period of 0.05 raises the period to 0.0601. Editing anything
        // else with exposure 0.04 and period 0.03 lowers exposure to 0.0299.
        if (state.syncMode == IntX.CC(105, 105) && state.exposure >= state.lineperiod - 0.0001) {
            if (source == ni_exposure) {
                state.lineperiod = state.exposure + 0.0001;
            } else {
                state.exposure = state.lineperiod - 0.0001;
            }
        }
        // Each ROI value is clamped to the sensor width on its own before their sum is checked.
        state.roiLeft = Math.min(state.roiLeft, state.sensorWidth);
        state.roiWidth = Math.min(state.roiWidth, state.sensorWidth);
        // On the first pass only the field being edited is honored: editing left shrinks the
        // width, and editing width moves left. The second pass repairs any overflow left over
        // whatever the source. For example a width of 4096 with left 4000 and width 200, after
        // editing left, ends with width 96.
        for (int i = 0; i < 2; ++i) {
            if ((source == ni_roiLeft || i > 0) && state.roiLeft + state.roiWidth > state.sensorWidth) {
                state.roiWidth = state.sensorWidth - state.roiLeft;
            }
            if ((source == ni_roiWidth || i > 0) && state.roiLeft + state.roiWidth > state.sensorWidth) {
                state.roiLeft = state.sensorWidth - state.roiWidth;
            }
        }
        if (! isColor && state.sensorMode == 0x0101) { // single line mode has no multi-line gain
        	state.multiLineGain = 0;
        }
        if (isColor) {
        	if (state.outputMode == 0x0808 || state.outputMode == 0x0A08) { // raw modes must have all RGB channels active
                state.rgbDisable = 0;
        	}
        }
        // Example: with color sensor mode 0x0202 and the sync list just set to mode 0, the sensor
        // mode becomes 0x0102. If the sensor mode was the edit instead, the sync moves to the mode
        // 5 code.
        if (isColor && (state.sensorMode == 0x0201 || state.sensorMode == 0x0202)) {
        	// binning is not combined with internal trigger and internal exposure
        	if (state.syncMode == IntX.CC(105, 105)) {
        		if (source == lst_syncMode) { // correct the sensorMode
                	state.sensorMode = 0x0100 + (state.sensorMode & 0x00FF); // keep line count, make bin factor 1x1
        		} else { // correct the syncMode
        			state.syncMode = IntX.CC(105, 109);
        		}
        	}
        }
        super.setStateConstraints(source, state);
    }

    // -----------------------------------------------------------------
    // -- serial control integration below

    @Override
	protected void camStatus (OutputStream os, CameraState mystate, int i) throws SerialControlException {
        final E2VEliixaState state = (E2VEliixaState)mystate;
        // Both fields are cleared before querying, so if a query throws, the exception passes up
        // and the cleared values remain. Neither the stream nor the index is used.
        state.temp =0;
        state.status = 0;
        // The raw temp reply is in quarter units, so 130 becomes 32.5.
        state.temp = queryInt("temp")/4.0;
        state.status = queryInt("stat");
    }

    /**
     * Reads identification, sensor width, privilege level, whether the band filter exists, and the
     * current status.
     */
    @Override
    protected void camDownloadID (CameraState mystate) throws SerialControlException {
    	final E2VEliixaState state = (E2VEliixaState)mystate;
        // All fields are cleared first, so a query that fails partway leaves the later fields
        // blank rather than holding values from an earlier camera.
        state.vendorName = "";
        state.modelName = "";
        state.manufacturerInfo = "";
        state.deviceVersion = "";
        state.deviceFirmwareVersion = "";
        state.deviceID = "";
        state.deviceUserID = "";
        state.pcbID = "";
        state.sensorWidth = 0;
        state.privLevel = 0;
        hasFfcBandFilter = true;
        state.vendorName = query("vdnm");
        state.modelName = query("mdnm");
        state.manufacturerInfo = query("idnb");
        state.deviceVersion = query("dhwv");
        state.deviceFirmwareVersion = query("dfwv");
        state.deviceID = query("deid");
        state.deviceUserID = query("cust");
        state.pcbID = query("boid");
        state.sensorWidth = queryInt("snsw");
        state.privLevel = queryInt("lock");
        // Probe: any SerialControlException from the lffw query, whether no reply or a NACK, marks
        // the filter as absent. The value read is discarded.
        try {
            queryInt("lffw");
        } catch (final SerialControlException e) {
            hasFfcBandFilter = false;
        }
        // camStatus does not use its stream argument, so null is passed.
        camStatus(null,state,0);
        super.camDownloadID(state);
    }

    /**
     * Compares the new state with the old one and sends only the settings that changed. A null old
     * state uploads every setting that applies to this model family. Commands go to xmt when it is
     * given, and otherwise straight to the camera with a reply check.
     */
    @Override
    protected int camUploadState(OutputStream xmt, CameraState mystate, CameraState oldState) throws SerialControlException {
        final E2VEliixaState stateNew = (E2VEliixaState) mystate;
        final E2VEliixaState state = (E2VEliixaState) oldState;
        if (state == null || stateNew.standby != state.standby) {
            send(xmt, "stby " + stateNew.standby, lst_standby.getLabel());
       	}
        // 85 MHz is index 0 and 60 through 80 are 1 through 5. A frequency not in the switch sends
        // nothing.
        if (state == null || stateNew.outputFreq != state.outputFreq) {
            int i = -1;
            switch (stateNew.outputFreq) {
            case 85:
                i = 0;
                break;
            case 60:
                i = 1;
                break;
            case 65:
                i = 2;
                break;
            case 70:
                i = 3;
                break;
            case 75:
                i = 4;
                break;
            case 80:
                i = 5;
                break;
            default:
                break;
            }
            if (i >= 0) {
                send(xmt, "clfq " + i, lst_outputFreq.getLabel());
            }
        }
        if (state == null || stateNew.sensorMode != state.sensorMode) {
            int i = -1;
            // The color smod order differs from the list order: 0x0102 is 0, 0x0201 is 1, 0x0202
            // is 2 and 0x0101 is 3.
            if (isColor) {
                switch (stateNew.sensorMode) {
                case 0x0101:
                	i = 3;
                	break;
                case 0x0102:
                	i = 0;
                	break;
                case 0x0201:
                	i = 1;
                	break;
                case 0x0202:
                	i = 2;
                	break;
                default:
                	break;
                }
                if (i >= 0) {
                    send(xmt, "smod " + i, lst_sensorMode.getLabel(), 9000); // allow extra time for the mode change
                }
            } else {
                // The mono smod index follows the list order, from 0x0101 as 0 up to 0x0404 as 5.
                switch (stateNew.sensorMode) {
                case 0x0101:
                	i = 0;
                	break;
                case 0x0102:
                	i = 1;
                	break;
                case 0x0104:
                	i = 2;
                	break;
                case 0x0201:
                	i = 3;
                	break;
                case 0x0202:
                	i = 4;
                	break;
                case 0x0404:
                	i = 5;
                	break;
                default:
                	break;
                }
                if (i >= 0) {
                    send(xmt, "smod " + i, lst_sensorMode.getLabel());
                }
            }
        }
        // The output mode is sent after the sensor mode and before sync and timing.
        if (state == null || stateNew.outputMode != state.outputMode) {
            int i = -1;
            if (isColor) {
                switch (stateNew.outputMode) {
                case 0x0108:
                	i = 0;
                	break;
                case 0x0208:
                	i = 1;
                	break;
                case 0x0808:
                	i = 2;
                	break;
                case 0x0A08:
                	i = 3;
                	break;
                default:
                	break;
                }
                if (i >= 0) {
                    send(xmt, "mode " + i, lst_outputMode.getLabel(),9000); // allow extra time for the mode change
                }
            } else {
                // Mono mode indices do not follow the list: 0x0408 is 0, 0x040C 1, 0x0808 2,
                // 0x0A08 3, 0x040A 4, 0x0208 5, 0x020A 6 and 0x020C 7. camDownloadState applies
                // the inverse.
                switch (stateNew.outputMode) {
                case 0x0208:
                	i = 5;
                	break;
                case 0x020A:
                	i = 6;
                	break;
                case 0x020C:
                	i = 7;
                	break;
                case 0x0408:
                	i = 0;
                	break;
                case 0x040A:
                	i = 4;
                	break;
                case 0x040C:
                	i = 1;
                	break;
                case 0x0808:
                	i = 2;
                	break;
                case 0x0A08:
                	i = 3;
                	break;
                default:
                	break;
                }
                if (i >= 0) {
                    send(xmt, "mode " + i, lst_outputMode.getLabel());
                }
            }
        }
        // Sync is resent whenever the sync, output or sensor mode changed, not only when sync
        // itself changed.
        if (state == null || stateNew.syncMode != state.syncMode || stateNew.outputMode != state.outputMode || stateNew.sensorMode != state.sensorMode) {
            int i = -1;
			if (stateNew.syncMode == IntX.CC(105, 105)) {
        		i = 0;
        	} else if (stateNew.syncMode == IntX.CC(120, 105)) {
        		i = 1;
        	} else if (stateNew.syncMode == IntX.CC(120, 109)) {
        		i = 2;
        	} else if (stateNew.syncMode == IntX.CC(120, 120)) {
        		i = 3;
        	} else if (stateNew.syncMode == IntX.CC(105, 109)) {
        		i = 5;
			}
            if (i >= 0) {
                send(xmt, "sync " + i, lst_syncMode.getLabel());
            }
        }
        // Line period and exposure are multiplied by 10000 and rounded, so a period of 0.0125 goes
        // out as tper 125 and an exposure of 0.01 as tint 100.
        if (state == null || stateNew.exposure != state.exposure || stateNew.lineperiod != state.lineperiod || stateNew.syncMode != state.syncMode) {
			// line period and exposure are sent only in the sync modes that use them
			if (stateNew.syncMode == IntX.CC(105, 105) || stateNew.syncMode == IntX.CC(105, 109)) {
                send(xmt, "tper " + IntX.round(stateNew.lineperiod * 10000), ni_lineperiod.getLabel());
			}
			if (stateNew.syncMode == IntX.CC(105, 105) || stateNew.syncMode == IntX.CC(120, 105)) {
				send(xmt, "tint " + IntX.round(stateNew.exposure * 10000), ni_exposure.getLabel());
			}
        }
        // mlig, revr, lute, roig, rois and the FFC adjust group are skipped for color models.
        if (state == null || stateNew.multiLineGain != state.multiLineGain) {
			if (! isColor) {
				send(xmt, "mlig " + stateNew.multiLineGain, lst_multiLineGain.getLabel());
			}
        }
        if (state == null || stateNew.testImage != state.testImage) {
            send(xmt, "srce " + stateNew.testImage, lst_testImage.getLabel());
        }
        if (state == null || stateNew.reverseRead != state.reverseRead) {
			if (! isColor) {
                send(xmt, "revr " + stateNew.reverseRead, lst_reverseRead.getLabel());
			}
        }
        if (state == null || stateNew.lutEnable != state.lutEnable) {
			if (! isColor) {
                send(xmt, "lute " + stateNew.lutEnable, lst_lutEnable.getLabel());
			}
        }
        if (state == null || stateNew.scanDirection != state.scanDirection) {
            send(xmt, "scdi " + stateNew.scanDirection, lst_scanDirection.getLabel());
        }
        if (state == null || stateNew.preampGain != state.preampGain) {
            send(xmt, "pamp " + stateNew.preampGain, lst_preampGain.getLabel());
        }
        if (state == null || stateNew.tapGainBalance != state.tapGainBalance) {
            send(xmt, "fgae " + stateNew.tapGainBalance, lst_tapGainBalance.getLabel());
        }
        // Example: 6.0 dB gives (10^0.3 - 1) * 4096 = 4076.6, sent as gain 4077.
        if (state == null || stateNew.gain != state.gain) {
        	send(xmt, "gain " + gainDBToDN(stateNew.gain), ni_gain.getLabel());
        }
        // The tap gains are also resent when balance is switched on, so the camera gets the
        // current values. For example, 0.105 dB / 0.0021 gives fga1 50.
        if (state == null || stateNew.tap1Gain != state.tap1Gain || stateNew.tap2Gain != state.tap2Gain || stateNew.tapGainBalance != state.tapGainBalance) {
            if (stateNew.tapGainBalance == 1) {
            	send(xmt, "fga1 " + IntX.round(stateNew.tap1Gain / 0.0021), ni_tap1Gain.getLabel());
            	send(xmt, "fga2 " + IntX.round(stateNew.tap2Gain / 0.0021), ni_tap2Gain.getLabel());
            }
        }
        // Example: a digital gain of 6.0 dB gives (10^0.3 - 1) * 64 = 63.7, sent as gdig 64.
        if (state == null || stateNew.lutEnable != state.lutEnable || stateNew.digitalGain != state.digitalGain || stateNew.digitalOffset != state.digitalOffset) {
            if (stateNew.lutEnable == 0) {
            	send(xmt, "gdig " + digGainDBToDN(stateNew.digitalGain), ni_digitalGain.getLabel());
            	send(xmt, "offs " + stateNew.digitalOffset, ni_digitalOffset.getLabel());
            }
        }
        if (state == null || stateNew.roiGain != state.roiGain) {
			if (! isColor) {
                // Example: 1.5 gives (1.5 - 1) * 1024 = 512.
                send(xmt, "roig " + IntX.round((stateNew.roiGain - 1.0) * (1 << 10)), ni_roiGain.getLabel());
			}
        }
        if (state == null || stateNew.roiLeft != state.roiLeft || stateNew.roiWidth != state.roiWidth) {
			if (! isColor) {
                // Eight hex digits: the left edge, then the inclusive right edge, four digits
                // each. Left 100 with width 200 gives right 299 and "rois 0064012B".
                // camUploadDataStream parses the same layout back.
                send(xmt, "rois "
                      + IntX.toUpperCaseHex(stateNew.roiLeft, 4)
                      + IntX.toUpperCaseHex(stateNew.roiLeft + stateNew.roiWidth - 1, 4),
                      ni_roiLeft.getLabel() + " " + ni_roiWidth.getLabel());
			}
        }
        if (state == null || stateNew.ffcEnable != state.ffcEnable) {
            send(xmt, "ffcp " + stateNew.ffcEnable, lst_ffcEnable.getLabel());
        }
        if (state == null || stateNew.ffcAdjust != state.ffcAdjust || stateNew.ffcAdjustTarget != state.ffcAdjustTarget || stateNew.ffcBandFilter != state.ffcBandFilter) {
			if (! isColor) {
                send(xmt, "ffad " + stateNew.ffcAdjust, ni_ffcAdjustTarget.getLabel());
                send(xmt, "tfad " + stateNew.ffcAdjustTarget, ni_ffcAdjustTarget.getLabel());
                // An lffw failure other than an out-of-range reply, which send already logs, is
                // logged here and does not abort the rest of the upload.
                try {
                	if (hasFfcBandFilter) {
                		send(xmt, "lffw " + stateNew.ffcBandFilter, ni_ffcBandFilter.getLabel());
                	}
                } catch (final SerialControlException e) {
                    MuiSystem.theErrorLog.post(this, e);
                }
			}
        }
        if ((state == null || stateNew.rgbDisable != state.rgbDisable)) {
	    	if (isColor) {
                // Sent with a null error hint.
                send(xmt, "cold " + stateNew.rgbDisable, null);
	        }
	    }
        // A change to the enable or to any one of the four gains resends all five commands. For
        // example, 6.0 dB goes out as round((10^0.3 - 1) * 1024) = 1019.
        if ((state == null || stateNew.rgbGainEnable != state.rgbGainEnable ||
       		stateNew.rgbGain[0] != state.rgbGain[0] || stateNew.rgbGain[1] != state.rgbGain[1] ||
       		stateNew.rgbGain[2] != state.rgbGain[2] || stateNew.rgbGain[3] != state.rgbGain[3])) {
    		if (isColor) {
	            send(xmt, "gwbe " + stateNew.rgbGainEnable, lst_rgbGainEnable.getLabel());
	            send(xmt, "gwbr " + digRGBGainDBToDN(stateNew.rgbGain[0]), ni_rgbGain[0].getLabel());
	            send(xmt, "gwbb " + digRGBGainDBToDN(stateNew.rgbGain[1]), ni_rgbGain[1].getLabel());
	            send(xmt, "gwbg " + digRGBGainDBToDN(stateNew.rgbGain[2]), ni_rgbGain[2].getLabel());
	            send(xmt, "gwbj " + digRGBGainDBToDN(stateNew.rgbGain[3]), ni_rgbGain[3].getLabel());
	        }
        }
        return super.camUploadState(xmt, stateNew, state);
    }

    /**
     * Reads each setting back with one query and converts camera indices and counts into the
     * state's units. A reply outside a mapping's cases leaves that field unchanged, and a reply
     * that is not an integer throws from queryInt and stops the download.
     */
    @Override
    protected void camDownloadState (CameraState mystate) throws SerialControlException {
        final E2VEliixaState state = (E2VEliixaState)mystate;
        state.standby = queryInt("stby");
		if (isColor) {
			// Inverse of the color mode table in camUploadState.
			switch (queryInt("mode")) {
			case 0:
				state.outputMode = 0x0108;
				break;
			case 1:
				state.outputMode = 0x0208;
				break;
			case 2:
				state.outputMode = 0x0808;
				break;
			case 3:
				state.outputMode = 0x0A08;
				break;
			default:
				break;
			}
		} else {
	        // Inverse of the mono mode table, so reply 4 becomes 0x040A.
	        switch (queryInt("mode")) {
	            case 0: state.outputMode = 0x0408; break;
	            case 1: state.outputMode = 0x040C; break;
	            case 2: state.outputMode = 0x0808; break;
	            case 3: state.outputMode = 0x0A08; break;
	            case 4: state.outputMode = 0x040A; break;
	            case 5: state.outputMode = 0x0208; break;
	            case 6: state.outputMode = 0x020A; break;
	            case 7: state.outputMode = 0x020C; break;
	            default: break;
	        }
		}
        // Index 0 is 85 MHz, and 1 through 5 are 60 through 80.
        switch (queryInt("clfq")) {
            case 0: state.outputFreq = 85; break;
            case 1: state.outputFreq = 60; break;
            case 2: state.outputFreq = 65; break;
            case 3: state.outputFreq = 70; break;
            case 4: state.outputFreq = 75; break;
            case 5: state.outputFreq = 80; break;
            default: break;
        }
		if (isColor) {
			switch (queryInt("smod")) {
			case 0:
				state.sensorMode = 0x0102;
				break;
			case 1:
				state.sensorMode = 0x0201;
				break;
			case 2:
				state.sensorMode = 0x0202;
				break;
			case 3:
				state.sensorMode = 0x0101;
				break;
			default:
				break;
			}
		} else {
	        switch (queryInt("smod")) {
	            case 0: state.sensorMode = 0x0101; break;
	            case 1: state.sensorMode = 0x0102; break;
	            case 2: state.sensorMode = 0x0104; break;
	            case 3: state.sensorMode = 0x0201; break;
	            case 4: state.sensorMode = 0x0202; break;
	            case 5: state.sensorMode = 0x0404; break;
	            default: break;
	        }
		}
        // There is no case 4, so such a reply leaves syncMode unchanged.
        switch (queryInt("sync")) {
            case 0: state.syncMode = IntX.CC(105, 105); break;
            case 1: state.syncMode = IntX.CC(120, 105); break;
            case 2: state.syncMode = IntX.CC(120, 109); break;
            case 3: state.syncMode = IntX.CC(120, 120); break;
            case 5: state.syncMode = IntX.CC(105, 109); break;
            default: break;
        }
		state.testImage = queryInt("srce");
        state.scanDirection = queryInt("scdi");
		// Mono-only queries. Color models keep their previous values in these fields.
		if (! isColor) {
			state.multiLineGain = queryInt("mlig");
            state.reverseRead = queryInt("revr");
            state.lutEnable = queryInt("lute");
		}
        state.ffcEnable = queryInt("ffcp");
        state.preampGain = queryInt("pamp");
        state.tapGainBalance = queryInt("fgae");
        // Counts are turned back into dB and period units using the inverses of the upload
        // conversions: gain 4077 gives about 6.0 dB, and tint 100 gives 0.01.
        state.gain = dnToGainDB(queryInt("gain"));
        // 0.0021 dB per tap gain count, so 50 gives 0.105.
        state.tap1Gain = queryInt("fga1")*0.0021;
        state.tap2Gain = queryInt("fga2")*0.0021;
        state.digitalGain = dnToDigGainDB(queryInt("gdig"));
        state.digitalOffset = queryInt("offs");
        state.exposure = queryInt("tint")/10000.;
        state.lineperiod = queryInt("tper")/10000.;
		if (isColor) {
			// Color-only white balance gains, converted with 1024 counts per unit of linear gain.
			state.rgbGainEnable = queryInt("gwbe");
			state.rgbGain[0] = dnToDigRGBGainDB(queryInt("gwbr"));
			state.rgbGain[1] = dnToDigRGBGainDB(queryInt("gwbb"));
			state.rgbGain[2] = dnToDigRGBGainDB(queryInt("gwbg"));
			state.rgbGain[3] = dnToDigRGBGainDB(queryInt("gwbj"));
		}
		if (! isColor) {
            state.ffcAdjust = queryInt("ffad");
            state.ffcAdjustTarget = queryInt("tfad");
            // lffw is queried only when the probe in camDownloadID succeeded. A later failure is
            // logged and the download carries on.
            try {
            	if (hasFfcBandFilter) {
            		state.ffcBandFilter = queryInt("lffw");
            	}
            } catch (final SerialControlException e) {
                MuiSystem.theErrorLog.post(this, e);
            }
		}
		if (isColor) {
			state.rgbDisable = queryInt("cold");
		}
        super.camDownloadState(state);
    }

	/**
	 * Linear gain is 1 + DN/4096, so DN = round((10^(dB/20) - 1) * 4096). 0 dB gives 0 and 8.0 dB
	 * gives 6193.
	 */
	private int gainDBToDN(double gainDB) {
		return IntX.round((MathX.pow10(gainDB / 20D) - 1D)* 4096D);
	}

	/**
	 * Inverse: 20*log10(1 + DN/4096), so 4096 gives 20*log10(2), about 6.02 dB.
	 */
	private double dnToGainDB(int dn) {
		return 20D * MathX.log10(1D + dn/ 4096D) ;
	}

	/**
	 * Same form with 64 counts per unit of linear gain, so 13.95 dB gives 255.
	 */
	private int digGainDBToDN(double rgbGainDB) {
		return IntX.round((MathX.pow10(rgbGainDB / 20D) - 1D)* (1 << 6));
	}

	/**
	 * Inverse with 64 counts per unit, so 64 gives about 6.02 dB.
	 */
	private double dnToDigGainDB(int dn) {
		return 20D * MathX.log10(1D + dn / 64D) ;
	}

	/**
	 * Same form with 1024 counts per unit, so 8.0 dB gives 1548.
	 */
	private int digRGBGainDBToDN(double rgbGainDB) {
		return IntX.round((MathX.pow10(rgbGainDB / 20D) - 1D)* (1 << 10));
	}

	/**
	 * Inverse with 1024 counts per unit, so 1024 gives about 6.02 dB.
	 */
	private double dnToDigRGBGainDB(int dn) {
		return 20D * MathX.log10(1D + dn / 1024D) ;
	}

    /**
     * Send each carriage-return-terminated line of an uploaded command stream
     * to the camera, tracking the ROI settings it contains.
     */
    
    @Override
	protected boolean camUploadDataStream (byte[] data) throws SerialControlException {
        // The bytes are decoded with the platform default charset, then handled one
        // carriage-return-terminated line at a time. Each line goes straight to the camera with a
        // reply check, because no stream is passed to send.
        String s = new String(data);
		while (s.length() > 0) {
			int ofs = s.indexOf("\r");
            // A remainder without a carriage return is sent as it is, with no character dropped,
            // and ends the loop.
            if (ofs < 0) {
            	send(null, s, null);
                break;
            }
			// Example: the line "w roig 512" loses its first character and is trimmed to "roig
			// 512". send1 adds "w " again, so the camera receives "w roig 512", the same text
			// send1 writes to a stream.
			String cmd = s.substring(0, ofs);
			String res = cmd.substring(Math.min(1, cmd.length())).trim(); // drop the leading character
            send(null, res, null);
			// Mirrors the ROI gain into the held state, so "roig 512" sets roiGain to 1.5. A
			// non-numeric value is ignored; the command has already been sent.
			if (res.startsWith("roig")) {
				final E2VEliixaState u_state = (E2VEliixaState)state;
				res = res.substring(4).trim();
				try {
					u_state.roiGain = 1D + (Integer.parseInt(res)/1024D);
				} catch (NumberFormatException e) { // ignore bad response
				}
			}
			// Example: "rois 0064012B" gives left 0x0064 = 100 and right 0x012B = 299, so a width
			// of 200.
			if (res.startsWith("rois")) {
				final E2VEliixaState u_state = (E2VEliixaState)state;
				res = res.substring(4).trim(); // first four digits are left, last four are right
				try {
					int left = Integer.parseInt(res.substring(0, 4),16);
					int right = Integer.parseInt(res.substring(4),16);
					u_state.roiLeft = left;
					u_state.roiWidth = right - left + 1;
				} catch (NumberFormatException e) { // ignore bad response
				}
			}
            // Continues after the carriage return. A final carriage return leaves an empty string,
            // which ends the loop.
            s = s.substring(ofs+1,s.length());
		}
        // Every path that does not throw returns true.
        return true;
	}

    /**
	 * Serial-command-query and interpret result, Integer version.
	 */

    protected int queryInt(String command) throws SerialControlException {
    	String o = "";
        try {
        	o = query(command);
            // The reply is trimmed before parsing, so " 4096 " becomes 4096. When it is not an
            // integer, the raw text goes into the -15 error.
            return Integer.parseInt(o.trim());
        } catch (final NumberFormatException e) {
            throw new SerialControlException(-15,
                                             errorMessage(SerialControlException.mesgBadResponse, command, o));
        }
    }

    /**
     * Blockingly write a text command to the given output stream.
     */

    protected void send(OutputStream os, String cmd, String errorhint) throws SerialControlException {
        // A timeout bonus of 0 leaves state.timeout as the wait limit, because send1 waits for the
        // larger of the two.
        send(os, cmd, errorhint, 0);
    }

    /**
     * Blockingly write a text command to the given output stream.
     */

    protected void send(OutputStream os, String cmd, String errorhint, int timeoutBonus) throws SerialControlException {
        try {
        	send1(os, cmd, errorhint, timeoutBonus);
        } catch (final SerialControlException e) {
        	// Only code -5, a reply ending ">34", is logged and swallowed, so an out-of-range
        	// value does not abort a multi-command upload. Every other failure propagates.
        	if (e.code == -5) { // out-of-range replies are logged, not thrown
        		MuiSystem.theErrorLog.post(this, e);
        	} else {
        		throw e;
        	}
        }
    }

    /**
     * Blockingly write a text command to the given output stream,
     * or to the camera when no stream is given, and check its reply.
     */

    protected void send1(OutputStream os, String cmd, String errorhint, int timeoutBonus) throws SerialControlException {
        // Writes carry the "w " prefix and queries the "r " prefix, so callers pass commands
        // without either.
        cmd = "w " + cmd;
        // With a stream the command is only written: no reply is read and none of the NACK checks
        // below apply.
        if (os != null) {
            try {
                os.write(StringX.getLowBytes(cmd + "\r"));
            } catch (final IOException e) {
                throw new SerialControlException(-22,
                                                 errorMessage(SerialControlException.mesgIO, e.getMessage()));
            }
        } else {
            String o = "";
            // Stale input is drained before sending, so the first queued element afterwards is the
            // reply to this command.
            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(StringX.getLowBytes(cmd + "\r"));
        	logXmt(cmd + "\r");
            final long t0 = System.currentTimeMillis();
            // Waits for the first carriage return in the merged receive data. With a bonus of 9000
            // ms and a timeout of 1000 ms, it waits up to 9 s.
            while (t0 + Math.max(timeoutBonus, state.timeout) > System.currentTimeMillis()) {
                rs232.rcvPollAndQueue();
                rs232.rcvMergeElements();
                if (rs232.rcvHasCR(1)) {
                    break;
                }
                // Sleeps 10 ms per pass during the first 100 ms and 25 ms after that, nudging the
                // status panel on every pass.
                rs232.sleep(System.currentTimeMillis() - t0 < 100L ? 10 : 25);
                if (pan_status != null) {
                    pan_status.tickle();
                }
            }
            rs232.rcvMergeElements();
            // Receiving nothing at all within the limit is code -20. A partial reply is still
            // checked below.
            if (rs232.rcvQueueSize() == 0) {
                throw new SerialControlException(-20,
                                                 errorMessage(SerialControlException.mesgNoResponse, cmd));
            }
            final byte[] queueElement0 = rs232.rcvQueueElementAt(0);
            rs232.rcvQueueRemoveElementAt(0);
        	logRcv(queueElement0);
            o = new String(queueElement0);
            // Reply endings: ">OK\r" succeeds, ">16\r" is a bad command (-9), ">34\r" is out of
            // range (-5), any other reply that starts with ">" and ends with a carriage return is
            // -6, and anything else is -15. The error texts leave off the final carriage return.
            if (! o.toUpperCase().endsWith(">OK\r")) {
            	if (o.toUpperCase().endsWith(">16\r")) {
                    throw new SerialControlException(-9,
                                                     errorMessage(SerialControlException.mesgNackBadCmnd, cmd, o.substring(0, o.length() - 1), errorhint));
            	} else if (o.toUpperCase().endsWith(">34\r")) {
                    throw new SerialControlException(-5,
                                                     errorMessage(SerialControlException.mesgNackRange, cmd, o.substring(0, o.length() - 1), errorhint));
            	} else if (o.toUpperCase().startsWith(">") && o.toUpperCase().endsWith("\r")) {
                    throw new SerialControlException(-6,
                                                     errorMessage(SerialControlException.mesgNackError, cmd, o.substring(0, o.length() - 1)));
            	} else {
                    throw new SerialControlException(-15,
                                                     errorMessage(SerialControlException.mesgBadResponse, cmd, o));
            	}
            }
        }
    }

    /**
     * Blockingly read a text command response from the camera.
     */

    protected String query(String command) throws SerialControlException {
        // Same exchange as send1 but with the "r " prefix and no timeout bonus. It waits for two
        // carriage returns, one ending the value line and one ending the status line.
        command = "r " + command;
        String o = "";
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(StringX.getLowBytes(command + "\r"));
        logXmt(command + "\r");
        final long t0 = System.currentTimeMillis();
        while (t0 + state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvHasCR(2)) {
                break;
            }
            rs232.sleep(System.currentTimeMillis() - t0 < 100L ? 10 : 25);
            if (pan_status != null) {
                pan_status.tickle();
            }
        }
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(-20,
                                             errorMessage(SerialControlException.mesgNoResponse, command));
        }
        final byte[] queueElement0 = rs232.rcvQueueElementAt(0);
        rs232.rcvQueueRemoveElementAt(0);
    	logRcv(queueElement0);
        o = new String(queueElement0);
        // Example: a reply element "4096\r>OK\r" returns "4096". The five characters stripped are
        // the carriage return, ">OK" and the final carriage return.
        if (o.toUpperCase().endsWith("\r>OK\r")) {
        	return o.substring(0, o.length() - 5); // strip terminating \r>OK\r
        } else if (o.toUpperCase().endsWith(">16\r")) {
            throw new SerialControlException(-9,
                                             errorMessage(SerialControlException.mesgNackBadCmnd, command, o.substring(0, o.length() - 1)));
    	} else if (o.toUpperCase().endsWith(">34\r")) {
            throw new SerialControlException(-5,
                                             errorMessage(SerialControlException.mesgNackRange, command, o.substring(0, o.length() - 1)));
    	} else if (o.toUpperCase().startsWith(">") && o.toUpperCase().endsWith("\r")) {
            throw new SerialControlException(-6,
                                             errorMessage(SerialControlException.mesgNackError, command, o.substring(0, o.length() - 1)));
    	} else {
            throw new SerialControlException(-15,
                                             errorMessage(SerialControlException.mesgBadResponse, command, o));
    	}
    }

    /**
     * Card changes refresh the enable states; input changes are read back into the state.
     */

    @Override
	public void muiAction (Object moi,Object action,Object target) {
        // Switching cards only refreshes the enable states, which also sets the exposure flip.
        // Every other source goes on to the superclass.
        if (moi == card) {
        	setMuiDisable(state);
        } else {
            // Only MuiInput sources are read back into the state before the superclass handles the
            // action. The one-argument getMuiInput is inherited.
            if (moi instanceof MuiInput) {
                getMuiInput(moi);
            }
            super.muiAction1(moi,action);
        }
    }

    /**
     * Picks the rate table by model family. The result sets the line period minimum in
     * setMuiConstraints.
     */
    protected double infoMaxLineRate(E2VEliixaState state) {
    	if (isColor) {
    		return infoMaxLineRateColor(state);
    	} else {
    		return infoMaxLineRateMono(state);
    	}
    }

	/**
     * Maximum line rate in kHz of a mono camera for the output frequency (MHz),
     * sensor mode and output mode; 0 if the combination is unknown.
     */
    protected double infoMaxLineRateMono(E2VEliixaState state) {
        // The key puts sensorMode in the upper 16 bits and outputMode in the lower, so 0x0101 with
        // 0x0808 gives 0x01010808. Only the block for the current frequency can match, and a miss
        // falls through to return 0.
        if (state.outputFreq == 85) {
            // At 85 MHz the three non-binned sensor modes share the same rates: 20 kHz for the
            // 2-channel outputs, 40 for 4-channel, 80 for 8-channel and 100 for 10-channel.
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0208:
            case (0x0101 << 16) | 0x020A:
                return 20.0;
            case (0x0101 << 16) | 0x020C:
                return 20.0;
            case (0x0101 << 16) | 0x0408:
            case (0x0101 << 16) | 0x040A:
                return 40.0;
            case (0x0101 << 16) | 0x040C:
                return 40.0;
            case (0x0101 << 16) | 0x0808:
                return 80.0;
            case (0x0101 << 16) | 0x0A08:
                return 100.0;
            case (0x0102 << 16) | 0x0208:
            case (0x0102 << 16) | 0x020A:
                return 20.0;
            case (0x0102 << 16) | 0x020C:
                return 20.0;
            case (0x0102 << 16) | 0x0408:
            case (0x0102 << 16) | 0x040A:
                return 40.0;
            case (0x0102 << 16) | 0x040C:
                return 40.0;
            case (0x0102 << 16) | 0x0808:
                return 80.0;
            case (0x0102 << 16) | 0x0A08:
                return 100.0;
            case (0x0104 << 16) | 0x0208:
            case (0x0104 << 16) | 0x020A:
                return 20.0;
            case (0x0104 << 16) | 0x020C:
                return 20.0;
            case (0x0104 << 16) | 0x0408:
            case (0x0104 << 16) | 0x040A:
                return 40.0;
            case (0x0104 << 16) | 0x040C:
                return 40.0;
            case (0x0104 << 16) | 0x0808:
                return 80.0;
            case (0x0104 << 16) | 0x0A08:
                return 100.0;
            // The binned modes reach higher rates with the same output mode, but at this frequency
            // every binned 12-bit output is capped at 40.
            case (0x0201 << 16) | 0x0208:
            case (0x0201 << 16) | 0x020A:
                return 40.0;
            case (0x0201 << 16) | 0x020C:
                return 40.0;
            case (0x0201 << 16) | 0x0408:
            case (0x0201 << 16) | 0x040A:
                return 80.0;
            case (0x0201 << 16) | 0x040C:
                return 40.0;
            case (0x0201 << 16) | 0x0808:
                return 100.0;
            case (0x0201 << 16) | 0x0A08:
                return 100.0;
            case (0x0202 << 16) | 0x0208:
            case (0x0202 << 16) | 0x020A:
                return 40.0;
            case (0x0202 << 16) | 0x020C:
                return 40.0;
            case (0x0202 << 16) | 0x0408:
            case (0x0202 << 16) | 0x040A:
                return 80.0;
            case (0x0202 << 16) | 0x040C:
                return 40.0;
            case (0x0202 << 16) | 0x0808:
                return 100.0;
            case (0x0202 << 16) | 0x0A08:
                return 100.0;
            case (0x0404 << 16) | 0x0208:
            case (0x0404 << 16) | 0x020A:
                return 80.0;
            case (0x0404 << 16) | 0x020C:
                return 40.0;
            case (0x0404 << 16) | 0x0408:
            case (0x0404 << 16) | 0x040A:
                return 100.0;
            case (0x0404 << 16) | 0x040C:
                return 40.0;
            case (0x0404 << 16) | 0x0808:
                return 100.0;
            case (0x0404 << 16) | 0x0A08:
                return 100.0;
            default:
                break;
            }
        }
        if (state.outputFreq == 80) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0208:
            case (0x0101 << 16) | 0x020A:
                return 18.8;
            case (0x0101 << 16) | 0x020C:
                return 18.8;
            case (0x0101 << 16) | 0x0408:
            case (0x0101 << 16) | 0x040A:
                return 37.6;
            case (0x0101 << 16) | 0x040C:
                return 37.6;
            case (0x0101 << 16) | 0x0808:
                return 75.1;
            case (0x0101 << 16) | 0x0A08:
                return 93.5;
            case (0x0102 << 16) | 0x0208:
            case (0x0102 << 16) | 0x020A:
                return 18.8;
            case (0x0102 << 16) | 0x020C:
                return 18.8;
            case (0x0102 << 16) | 0x0408:
            case (0x0102 << 16) | 0x040A:
                return 37.6;
            case (0x0102 << 16) | 0x040C:
                return 37.6;
            case (0x0102 << 16) | 0x0808:
                return 75.1;
            case (0x0102 << 16) | 0x0A08:
                return 93.5;
            case (0x0104 << 16) | 0x0208:
            case (0x0104 << 16) | 0x020A:
                return 18.8;
            case (0x0104 << 16) | 0x020C:
                return 18.8;
            case (0x0104 << 16) | 0x0408:
            case (0x0104 << 16) | 0x040A:
                return 37.6;
            case (0x0104 << 16) | 0x040C:
                return 37.6;
            case (0x0104 << 16) | 0x0808:
                return 75.1;
            case (0x0104 << 16) | 0x0A08:
                return 93.5;
            case (0x0201 << 16) | 0x0208:
            case (0x0201 << 16) | 0x020A:
                return 37.6;
            case (0x0201 << 16) | 0x020C:
                return 37.6;
            case (0x0201 << 16) | 0x0408:
            case (0x0201 << 16) | 0x040A:
                return 75.1;
            case (0x0201 << 16) | 0x040C:
                return 40.0;
            case (0x0201 << 16) | 0x0808:
                return 100.0;
            case (0x0201 << 16) | 0x0A08:
                return 100.0;
            case (0x0202 << 16) | 0x0208:
            case (0x0202 << 16) | 0x020A:
                return 37.6;
            case (0x0202 << 16) | 0x020C:
                return 37.6;
            case (0x0202 << 16) | 0x0408:
            case (0x0202 << 16) | 0x040A:
                return 75.1;
            case (0x0202 << 16) | 0x040C:
                return 40.0;
            case (0x0202 << 16) | 0x0808:
                return 100.0;
            case (0x0202 << 16) | 0x0A08:
                return 100.0;
            case (0x0404 << 16) | 0x0208:
            case (0x0404 << 16) | 0x020A:
                return 75.1;
            case (0x0404 << 16) | 0x020C:
                return 40.0;
            case (0x0404 << 16) | 0x0408:
            case (0x0404 << 16) | 0x040A:
                return 100.0;
            case (0x0404 << 16) | 0x040C:
                return 40.0;
            case (0x0404 << 16) | 0x0808:
                return 100.0;
            case (0x0404 << 16) | 0x0A08:
                return 100.0;
            default:
                break;
            }
        }
        if (state.outputFreq == 75) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0208:
            case (0x0101 << 16) | 0x020A:
                return 17.8;
            case (0x0101 << 16) | 0x020C:
                return 17.8;
            case (0x0101 << 16) | 0x0408:
            case (0x0101 << 16) | 0x040A:
                return 35.5;
            case (0x0101 << 16) | 0x040C:
                return 35.5;
            case (0x0101 << 16) | 0x0808:
                return 70.4;
            case (0x0101 << 16) | 0x0A08:
                return 87.7;
            case (0x0102 << 16) | 0x0208:
            case (0x0102 << 16) | 0x020A:
                return 17.8;
            case (0x0102 << 16) | 0x020C:
                return 17.8;
            case (0x0102 << 16) | 0x0408:
            case (0x0102 << 16) | 0x040A:
                return 35.5;
            case (0x0102 << 16) | 0x040C:
                return 35.5;
            case (0x0102 << 16) | 0x0808:
                return 70.4;
            case (0x0102 << 16) | 0x0A08:
                return 87.7;
            case (0x0104 << 16) | 0x0208:
            case (0x0104 << 16) | 0x020A:
                return 17.8;
            case (0x0104 << 16) | 0x020C:
                return 17.8;
            case (0x0104 << 16) | 0x0408:
            case (0x0104 << 16) | 0x040A:
                return 35.5;
            case (0x0104 << 16) | 0x040C:
                return 35.5;
            case (0x0104 << 16) | 0x0808:
                return 70.4;
            case (0x0104 << 16) | 0x0A08:
                return 87.7;
            case (0x0201 << 16) | 0x0208:
            case (0x0201 << 16) | 0x020A:
                return 35.5;
            case (0x0201 << 16) | 0x020C:
                return 35.5;
            case (0x0201 << 16) | 0x0408:
            case (0x0201 << 16) | 0x040A:
                return 70.4;
            case (0x0201 << 16) | 0x040C:
                return 40.0;
            case (0x0201 << 16) | 0x0808:
                return 100.0;
            case (0x0201 << 16) | 0x0A08:
                return 100.0;
            case (0x0202 << 16) | 0x0208:
            case (0x0202 << 16) | 0x020A:
                return 35.5;
            case (0x0202 << 16) | 0x020C:
                return 35.5;
            case (0x0202 << 16) | 0x0408:
            case (0x0202 << 16) | 0x040A:
                return 70.4;
            case (0x0202 << 16) | 0x040C:
                return 40.0;
            case (0x0202 << 16) | 0x0808:
                return 100.0;
            case (0x0202 << 16) | 0x0A08:
                return 100.0;
            case (0x0404 << 16) | 0x0208:
            case (0x0404 << 16) | 0x020A:
                return 70.4;
            case (0x0404 << 16) | 0x020C:
                return 40.0;
            case (0x0404 << 16) | 0x0408:
            case (0x0404 << 16) | 0x040A:
                return 100.0;
            case (0x0404 << 16) | 0x040C:
                return 40.0;
            case (0x0404 << 16) | 0x0808:
                return 100.0;
            case (0x0404 << 16) | 0x0A08:
                return 100.0;
            default:
                break;
            }
        }
        if (state.outputFreq == 70) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0208:
            case (0x0101 << 16) | 0x020A:
                return 16.6;
            case (0x0101 << 16) | 0x020C:
                return 16.6;
            case (0x0101 << 16) | 0x0408:
            case (0x0101 << 16) | 0x040A:
                return 31.1;
            case (0x0101 << 16) | 0x040C:
                return 31.1;
            case (0x0101 << 16) | 0x0808:
                return 62.2;
            case (0x0101 << 16) | 0x0A08:
                return 82.6;
            case (0x0102 << 16) | 0x0208:
            case (0x0102 << 16) | 0x020A:
                return 16.6;
            case (0x0102 << 16) | 0x020C:
                return 16.6;
            case (0x0102 << 16) | 0x0408:
            case (0x0102 << 16) | 0x040A:
                return 31.1;
            case (0x0102 << 16) | 0x040C:
                return 31.1;
            case (0x0102 << 16) | 0x0808:
                return 62.2;
            case (0x0102 << 16) | 0x0A08:
                return 82.6;
            case (0x0104 << 16) | 0x0208:
            case (0x0104 << 16) | 0x020A:
                return 16.6;
            case (0x0104 << 16) | 0x020C:
                return 16.6;
            case (0x0104 << 16) | 0x0408:
            case (0x0104 << 16) | 0x040A:
                return 31.1;
            case (0x0104 << 16) | 0x040C:
                return 31.1;
            case (0x0104 << 16) | 0x0808:
                return 62.2;
            case (0x0104 << 16) | 0x0A08:
                return 82.6;
            case (0x0201 << 16) | 0x0208:
            case (0x0201 << 16) | 0x020A:
                return 31.1;
            case (0x0201 << 16) | 0x020C:
                return 31.1;
            case (0x0201 << 16) | 0x0408:
            case (0x0201 << 16) | 0x040A:
                return 66.2;
            case (0x0201 << 16) | 0x040C:
                return 40.0;
            case (0x0201 << 16) | 0x0808:
                return 100.0;
            case (0x0201 << 16) | 0x0A08:
                return 100.0;
            case (0x0202 << 16) | 0x0208:
            case (0x0202 << 16) | 0x020A:
                return 31.1;
            case (0x0202 << 16) | 0x020C:
                return 31.1;
            case (0x0202 << 16) | 0x0408:
            case (0x0202 << 16) | 0x040A:
                return 66.2;
            case (0x0202 << 16) | 0x040C:
                return 40.0;
            case (0x0202 << 16) | 0x0808:
                return 100.0;
            case (0x0202 << 16) | 0x0A08:
                return 100.0;
            case (0x0404 << 16) | 0x0208:
            case (0x0404 << 16) | 0x020A:
                return 66.2;
            case (0x0404 << 16) | 0x020C:
                return 40.0;
            case (0x0404 << 16) | 0x0408:
            case (0x0404 << 16) | 0x040A:
                return 100.0;
            case (0x0404 << 16) | 0x040C:
                return 40.0;
            case (0x0404 << 16) | 0x0808:
                return 100.0;
            case (0x0404 << 16) | 0x0A08:
                return 100.0;
            default:
                break;
            }
        }
        if (state.outputFreq == 65) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0208:
            case (0x0101 << 16) | 0x020A:
                return 15.5;
            case (0x0101 << 16) | 0x020C:
                return 15.5;
            case (0x0101 << 16) | 0x0408:
            case (0x0101 << 16) | 0x040A:
                return 30.9;
            case (0x0101 << 16) | 0x040C:
                return 30.9;
            case (0x0101 << 16) | 0x0808:
                return 61.7;
            case (0x0101 << 16) | 0x0A08:
                return 76.9;
            case (0x0102 << 16) | 0x0208:
            case (0x0102 << 16) | 0x020A:
                return 15.5;
            case (0x0102 << 16) | 0x020C:
                return 15.5;
            case (0x0102 << 16) | 0x0408:
            case (0x0102 << 16) | 0x040A:
                return 30.9;
            case (0x0102 << 16) | 0x040C:
                return 30.9;
            case (0x0102 << 16) | 0x0808:
                return 61.7;
            case (0x0102 << 16) | 0x0A08:
                return 76.9;
            case (0x0104 << 16) | 0x0208:
            case (0x0104 << 16) | 0x020A:
                return 15.5;
            case (0x0104 << 16) | 0x020C:
                return 15.5;
            case (0x0104 << 16) | 0x0408:
            case (0x0104 << 16) | 0x040A:
                return 30.9;
            case (0x0104 << 16) | 0x040C:
                return 30.9;
            case (0x0104 << 16) | 0x0808:
                return 61.7;
            case (0x0104 << 16) | 0x0A08:
                return 76.9;
            case (0x0201 << 16) | 0x0208:
            case (0x0201 << 16) | 0x020A:
                return 30.9;
            case (0x0201 << 16) | 0x020C:
                return 30.9;
            case (0x0201 << 16) | 0x0408:
            case (0x0201 << 16) | 0x040A:
                return 61.7;
            case (0x0201 << 16) | 0x040C:
                return 40.0;
            case (0x0201 << 16) | 0x0808:
                return 100.0;
            case (0x0201 << 16) | 0x0A08:
                return 100.0;
            case (0x0202 << 16) | 0x0208:
            case (0x0202 << 16) | 0x020A:
                return 30.9;
            case (0x0202 << 16) | 0x020C:
                return 30.9;
            case (0x0202 << 16) | 0x0408:
            case (0x0202 << 16) | 0x040A:
                return 61.7;
            case (0x0202 << 16) | 0x040C:
                return 40.0;
            case (0x0202 << 16) | 0x0808:
                return 100.0;
            case (0x0202 << 16) | 0x0A08:
                return 100.0;
            case (0x0404 << 16) | 0x0208:
            case (0x0404 << 16) | 0x020A:
                return 61.7;
            case (0x0404 << 16) | 0x020C:
                return 40.0;
            case (0x0404 << 16) | 0x0408:
            case (0x0404 << 16) | 0x040A:
                return 100.0;
            case (0x0404 << 16) | 0x040C:
                return 40.0;
            case (0x0404 << 16) | 0x0808:
                return 100.0;
            case (0x0404 << 16) | 0x0A08:
                return 100.0;
            default:
                break;
            }
        }
        if (state.outputFreq == 60) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0208:
            case (0x0101 << 16) | 0x020A:
                return 14.5;
            case (0x0101 << 16) | 0x020C:
                return 14.5;
            case (0x0101 << 16) | 0x0408:
            case (0x0101 << 16) | 0x040A:
                return 28.9;
            case (0x0101 << 16) | 0x040C:
                return 28.9;
            case (0x0101 << 16) | 0x0808:
                return 57.8;
            case (0x0101 << 16) | 0x0A08:
                return 71.9;
            case (0x0102 << 16) | 0x0208:
            case (0x0102 << 16) | 0x020A:
                return 14.5;
            case (0x0102 << 16) | 0x020C:
                return 14.5;
            case (0x0102 << 16) | 0x0408:
            case (0x0102 << 16) | 0x040A:
                return 28.9;
            case (0x0102 << 16) | 0x040C:
                return 28.9;
            case (0x0102 << 16) | 0x0808:
                return 57.8;
            case (0x0102 << 16) | 0x0A08:
                return 71.9;
            case (0x0104 << 16) | 0x0208:
            case (0x0104 << 16) | 0x020A:
                return 14.5;
            case (0x0104 << 16) | 0x020C:
                return 14.5;
            case (0x0104 << 16) | 0x0408:
            case (0x0104 << 16) | 0x040A:
                return 28.9;
            case (0x0104 << 16) | 0x040C:
                return 28.9;
            case (0x0104 << 16) | 0x0808:
                return 57.8;
            case (0x0104 << 16) | 0x0A08:
                return 71.9;
            case (0x0201 << 16) | 0x0208:
            case (0x0201 << 16) | 0x020A:
                return 28.9;
            case (0x0201 << 16) | 0x020C:
                return 28.9;
            case (0x0201 << 16) | 0x0408:
            case (0x0201 << 16) | 0x040A:
                return 57.8;
            case (0x0201 << 16) | 0x040C:
                return 40.0;
            case (0x0201 << 16) | 0x0808:
                return 100.0;
            case (0x0201 << 16) | 0x0A08:
                return 100.0;
            case (0x0202 << 16) | 0x0208:
            case (0x0202 << 16) | 0x020A:
                return 28.9;
            case (0x0202 << 16) | 0x020C:
                return 28.9;
            case (0x0202 << 16) | 0x0408:
            case (0x0202 << 16) | 0x040A:
                return 57.8;
            case (0x0202 << 16) | 0x040C:
                return 40.0;
            case (0x0202 << 16) | 0x0808:
                return 100.0;
            case (0x0202 << 16) | 0x0A08:
                return 100.0;
            case (0x0404 << 16) | 0x0208:
            case (0x0404 << 16) | 0x020A:
                return 57.8;
            case (0x0404 << 16) | 0x020C:
                return 40.0;
            case (0x0404 << 16) | 0x0408:
            case (0x0404 << 16) | 0x040A:
                return 100.0;
            case (0x0404 << 16) | 0x040C:
                return 40.0;
            case (0x0404 << 16) | 0x0808:
                return 100.0;
            case (0x0404 << 16) | 0x0A08:
                return 100.0;
            default:
                break;
            }
        }
        // Reached for a frequency other than the six listed, or for a mode pair missing from the
        // matching block.
        return 0.0;
    }

	/**
     * Maximum line rate in kHz of a color camera for the output frequency (MHz),
     * sensor mode and output mode; 0 if the combination is unknown.
     */
    protected double infoMaxLineRateColor(E2VEliixaState state) {
        // The two true-color modes 0x0101 and 0x0102 share rates, and so do the full-definition
        // modes 0x0201 and 0x0202. For the two base outputs the full-definition rate is about half
        // the true-color rate, for example 20 against 10 kHz at 85 MHz.
        if (state.outputFreq == 85) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0108:
            case (0x0102 << 16) | 0x0108:
                return 20.0;
            case (0x0101 << 16) | 0x0208:
            case (0x0102 << 16) | 0x0208:
                return 40.0;
            case (0x0101 << 16) | 0x0808:
            case (0x0102 << 16) | 0x0808:
                return 52.9;
            case (0x0101 << 16) | 0x0A08:
            case (0x0102 << 16) | 0x0A08:
                return 66.2;
            case (0x0201 << 16) | 0x0108:
            case (0x0202 << 16) | 0x0108:
                return 10.0;
            case (0x0201 << 16) | 0x0208:
            case (0x0202 << 16) | 0x0208:
                return 20.0;
            case (0x0201 << 16) | 0x0808:
            case (0x0202 << 16) | 0x0808:
                return 40.0;
            case (0x0201 << 16) | 0x0A08:
            case (0x0202 << 16) | 0x0A08:
                return 50.0;
            default:
                break;
            }
        }
        if (state.outputFreq == 80) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0108:
            case (0x0102 << 16) | 0x0108:
                return 18.8;
            case (0x0101 << 16) | 0x0208:
            case (0x0102 << 16) | 0x0208:
                return 37.6;
            case (0x0101 << 16) | 0x0808:
            case (0x0102 << 16) | 0x0808:
                return 49.8;
            case (0x0101 << 16) | 0x0A08:
            case (0x0102 << 16) | 0x0A08:
                return 62.1;
            case (0x0201 << 16) | 0x0108:
            case (0x0202 << 16) | 0x0108:
                return 9.4;
            case (0x0201 << 16) | 0x0208:
            case (0x0202 << 16) | 0x0208:
                return 18.8;
            case (0x0201 << 16) | 0x0808:
            case (0x0202 << 16) | 0x0808:
                return 37.6;
            case (0x0201 << 16) | 0x0A08:
            case (0x0202 << 16) | 0x0A08:
                return 46.9;
            default:
                break;
            }
        }
        // At 75 MHz full-definition raw Full gives 26.0 kHz, a minimum period of about 0.0385.
        if (state.outputFreq == 75) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0108:
            case (0x0102 << 16) | 0x0108:
                return 17.6;
            case (0x0101 << 16) | 0x0208:
            case (0x0102 << 16) | 0x0208:
                return 35.2;
            case (0x0101 << 16) | 0x0808:
            case (0x0102 << 16) | 0x0808:
                return 46.5;
            case (0x0101 << 16) | 0x0A08:
            case (0x0102 << 16) | 0x0A08:
                return 58.1;
            case (0x0201 << 16) | 0x0108:
            case (0x0202 << 16) | 0x0108:
                return 8.8;
            case (0x0201 << 16) | 0x0208:
            case (0x0202 << 16) | 0x0208:
                return 17.6;
            case (0x0201 << 16) | 0x0808:
            case (0x0202 << 16) | 0x0808:
                return 26.0;
            case (0x0201 << 16) | 0x0A08:
            case (0x0202 << 16) | 0x0A08:
                return 44.0;
            default:
                break;
            }
        }
        if (state.outputFreq == 70) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0108:
            case (0x0102 << 16) | 0x0108:
                return 16.4;
            case (0x0101 << 16) | 0x0208:
            case (0x0102 << 16) | 0x0208:
                return 32.9;
            case (0x0101 << 16) | 0x0808:
            case (0x0102 << 16) | 0x0808:
                return 43.5;
            case (0x0101 << 16) | 0x0A08:
            case (0x0102 << 16) | 0x0A08:
                return 54.3;
            case (0x0201 << 16) | 0x0108:
            case (0x0202 << 16) | 0x0108:
                return 8.2;
            case (0x0201 << 16) | 0x0208:
            case (0x0202 << 16) | 0x0208:
                return 16.4;
            case (0x0201 << 16) | 0x0808:
            case (0x0202 << 16) | 0x0808:
                return 32.9;
            case (0x0201 << 16) | 0x0A08:
            case (0x0202 << 16) | 0x0A08:
                return 41.1;
            default:
                break;
            }
        }
        if (state.outputFreq == 65) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0108:
            case (0x0102 << 16) | 0x0108:
                return 15.3;
            case (0x0101 << 16) | 0x0208:
            case (0x0102 << 16) | 0x0208:
                return 30.5;
            case (0x0101 << 16) | 0x0808:
            case (0x0102 << 16) | 0x0808:
                return 40.3;
            case (0x0101 << 16) | 0x0A08:
            case (0x0102 << 16) | 0x0A08:
                return 50.5;
            case (0x0201 << 16) | 0x0108:
            case (0x0202 << 16) | 0x0108:
                return 7.6;
            case (0x0201 << 16) | 0x0208:
            case (0x0202 << 16) | 0x0208:
                return 15.3;
            case (0x0201 << 16) | 0x0808:
            case (0x0202 << 16) | 0x0808:
                return 30.5;
            case (0x0201 << 16) | 0x0A08:
            case (0x0202 << 16) | 0x0A08:
                return 38.1;
            default:
                break;
            }
        }
        if (state.outputFreq == 60) {
            switch ((state.sensorMode << 16) | state.outputMode) {
            case (0x0101 << 16) | 0x0108:
            case (0x0102 << 16) | 0x0108:
                return 14.1;
            case (0x0101 << 16) | 0x0208:
            case (0x0102 << 16) | 0x0208:
                return 28.1;
            case (0x0101 << 16) | 0x0808:
            case (0x0102 << 16) | 0x0808:
                return 37.3;
            case (0x0101 << 16) | 0x0A08:
            case (0x0102 << 16) | 0x0A08:
                return 46.7;
            case (0x0201 << 16) | 0x0108:
            case (0x0202 << 16) | 0x0108:
                return 7.0;
            case (0x0201 << 16) | 0x0208:
            case (0x0202 << 16) | 0x0208:
                return 14.1;
            case (0x0201 << 16) | 0x0808:
            case (0x0202 << 16) | 0x0808:
                return 28.1;
            case (0x0201 << 16) | 0x0A08:
            case (0x0202 << 16) | 0x0A08:
                return 35.2;
            default:
                break;
            }
        }
        // Reached for a frequency outside the six blocks or a mode pair none of them lists.
        return 0.0;
    }
    
    /**
     * Skips the work when the given state equals the held one. Otherwise it copies the given state
     * into the held one and passes the held state to setCameraState.
     */
    public void setState(E2VEliixaState state) {
        if(this.state.equals(state)) return;
        // The parameter shadows the field, so copy is called on the argument, with the argument
        // first and the held state second.
        state.copy(state,this.state);
        super.setCameraState(this.state);
    }

    /**
     * Returns the result of clone() on the held state, cast to the camera's state type.
     */
    public E2VEliixaState getState() {
        return (E2VEliixaState)state.clone();
    }

}
