/*
 * Builds the Swing control panel for one serial-linked camera model and maps each panel setting to
 * the camera's 32-bit registers. The constructor binds every input widget to a field of a
 * BaumerHXC40State, lays the widgets out on tabbed cards, and can open the port through
 * showAndTell. Edits flow through muiAction into getMuiInput, then setStateConstraints, and are
 * pushed by camUploadState, which writes only the registers whose state fields differ from the
 * previous state. camDownloadID and camDownloadState read registers back into the state, and
 * setMuiDisable turns controls on or off from that state. The send/query pair carries every
 * register access as a text command over the shared SerialControl.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extends the generic RS-232 camera control; the inherited fields used here (state, pan_status,
 * btn_camCommand, btn_camUpdateID and the port widgets) belong to the superclass and are only
 * filled in or laid out by this class.
 */
class BaumerHXC40Control extends CameraControlRS232 {

    /**
     * Top-level tab set; its current card name decides whether the exposure box in flp_panexp is
     * shown, and harvestCameraSettings walks its cards by index.
     */
    MuiCard card;

    /**
     * Two-state flip panel: the false side is an empty panel and the true side holds the exposure
     * and frame-rate box, so setMuiDisable can hide that box while the Port card is showing.
     */
    MuiFlip flp_panexp;
    MuiTextInput txt_manufacturerName;
    MuiTextInput txt_modelName;
    MuiTextInput txt_deviceVersion;
    MuiTextInput txt_serialNumber;
    MuiTextInput txt_userDefinedName;
    MuiNumInput ni_sensorTemp;
    MuiNumInput ni_sensorVersion;
    MuiNumInput ni_frameCounter;
    MuiNumInput ni_readoutPeriod;
    MuiNumInput ni_imageWidth;
    MuiNumInput ni_imageHeight;
    MuiNumInput ni_gain;
    MuiNumInput ni_framePeriod;
    MuiOnInput on_fixFrameRate;
    MuiNumInput ni_offset;
    /**
     * Sized to state.MAXAOI in the constructor; entry i edits aoiTop[i] and aoiHeight[i] and is
     * active only while aoiN is at least i + 1.
     */
    MuiNumInput ni_aoiTop[];
    MuiNumInput ni_aoiHeight[];
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiN;
    /**
     * One gain per colour channel in the order Red, GreenR, GreenB, Blue, matching registers
     * 0xF0004054 through 0xF0004060 at a stride of 4.
     */
    MuiNumInput ni_gainrgb[] = new MuiNumInput[4];
    MuiListInput lst_subsample;
    MuiListInput lst_binning;
    MuiOnInput on_shutterMode;
    MuiListInput lst_pixelFormat;
    MuiListInput lst_clTaps;
    MuiListInput lst_sensorTaps;
    MuiListInput lst_sensorClock;
    MuiOnInput on_lutEnable;
    MuiOnInput on_lutGammaEnable;
    MuiNumInput ni_lutGamma;
    MuiOnInput on_acqEnable;
    MuiOnInput on_fpnEnable;
    MuiOnInput on_dpcEnable;
    MuiOnInput on_hdrEnable;
    MuiOnInput on_hdrAutoTrigEnable;
    MuiListInput lst_mirrorImage;
    MuiNumInput ni_exposure;
    MuiListInput lst_triggerMode;
    MuiNumInput ni_triggerDelay;
    MuiNumInput ni_hdrExp0;
    MuiNumInput ni_hdrExp1;
    MuiNumInput ni_hdrPot0;
    MuiNumInput ni_hdrPot1;
    MuiListInput lst_triggerPolarity;
    MuiListInput lst_triggerExposure;
    MuiListInput lst_triggerSource;
    MuiListInput lst_testPattern;

    MuiOnInput on_brightCorrect;

    /**
     * The three-element I/O arrays are indexed by line number; per-line registers sit 20 bytes
     * apart, so line i uses base + i * 20.
     */
    MuiOnInput[] on_olineStatus = new MuiOnInput[3];
    MuiOnInput[] on_ilineStatus = new MuiOnInput[3];
    MuiOnInput[] on_olineInvert = new MuiOnInput[3];
    MuiOnInput[] on_ilineInvert = new MuiOnInput[3];
    MuiOnInput[] on_ouserOutput = new MuiOnInput[3];
    MuiListInput[] lst_olineConfig = new MuiListInput[3];
    MuiNumInput[] ni_ilineLow = new MuiNumInput[3];
    MuiNumInput[] ni_ilineHigh = new MuiNumInput[3];

    /**
     * Model string given at construction; a trailing "c" marks a colour model and anything else is
     * treated as monochrome.
     */
    String cameraModel;
    /**
     * Kept here as well as being passed to the superclass, because send and query drive the port
     * directly for every register access.
     */
    SerialControl rs232;

    /**
     * isMono and isColor are set once in the constructor and are mutually exclusive. isV2 stays
     * false until camDownloadID finds the multi-AOI register, so the V2-only controls and
     * registers are skipped before the first ID download.
     */
    boolean
            isMono = false,
            isColor = false,
            isV2 = false;

    /**
     * Index i is the value of list item i in each output-line Configuration list (nine items, 0 to
     * 8); each 64-bit code is split into a high and a low register word on upload and matched back
     * on download.
     */
    long[] configCodes = {0x3, 0x4, 0x8, 0x10, 0x1, 0x0000008000000000L,
            0x0002000000000000L, 0x0004000000000000L, 0x0008000000000000L};

    /**
     * Creates all widgets against the given state, normalizes that state once, builds the card
     * layout and, unless flags contains NOSHOWANDTELL, enables the controls and opens the port.
     */
    public BaumerHXC40Control(MuiInputee MIE, BaumerHXC40State state,
                              SerialControlParms dfltRS232Parms, String fixedPort, String cameraModel, SerialControl rs232, String prefix, int flags) {
        // The rs232 channel goes both to the superclass and into this.rs232; the literal arguments
        // here are passed through unchanged.
        super(MIE, state, fixedPort, dfltRS232Parms, 14527, "", rs232);
        this.cameraModel = cameraModel;
        this.rs232 = rs232;
        // The state is adjusted for the model before any widget is built, so the MAX/MIN/MOD
        // limits used by the AOI constraints below already fit this camera.
        state.fixForModel(cameraModel);

        // Colour models get subsample and binning forced to 0x0101 (1 in each byte, disabled) and
        // mirror forced to 0, because setMuiDisable keeps those controls inactive on colour
        // cameras and camUploadState never sends them.
        if (cameraModel.endsWith("c")) {
            isColor = true;
            state.subsample = 0x0101;
            state.binning = 0x0101;
            state.mirrorImage = 0;  // does not support mirror image
        } else {
            isMono = true;
        }

        // All labels and tips below are looked up through this phrase table built for this class.
        MoiFrases frases = new MoiFrases(getClass());

        String tipCommon = "See the Baumer camera's manual for more information.";
        String tipCmndReg = "Adjustment of the camera's operating mode.";
        String tipStatReg = "Status, as reported by the camera.";
        String tipIdReg = "Identification, as reported by the camera.";

        // The identification fields are bound to the state strings and are only ever shown
        // read-only; getMuiInput never copies them back into the state.
        txt_manufacturerName = new MuiTextInput(this, frases, "Manufacturer Name", null,
                new RefStringVar(state.manufacturerName), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
        txt_modelName = new MuiTextInput(this, frases, "Model Name", null,
                new RefStringVar(state.modelName), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
        txt_deviceVersion = new MuiTextInput(this, frases, "Device Version", null,
                new RefStringVar(state.deviceVersion), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
        txt_serialNumber = new MuiTextInput(this, frases, "Serial Number", null,
                new RefStringVar(state.serialNumber), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
        txt_userDefinedName = new MuiTextInput(this, frases, "User Defined Name", null,
                new RefStringVar(state.userDefinedName), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, true, 0);
        txt_manufacturerName.setTip(frases, tipIdReg + "  " + tipCommon);
        txt_modelName.setTip(frases, tipIdReg + "  " + tipCommon);
        txt_deviceVersion.setTip(frases, tipIdReg + "  " + tipCommon);
        txt_serialNumber.setTip(frases, tipIdReg + "  " + tipCommon);
        txt_userDefinedName.setTip(frases, tipIdReg + "  " + tipCommon);

        // Status readouts are filled by camDownloadID and camDownloadState; like the ID texts they
        // are refreshed by setMuiInput but not read by getMuiInput.
        ni_sensorTemp = new MuiNumInput(this, frases, "Sensor Temperature", null,
                new RefDblVar(state.sensorTemp),
                null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, false, 3);
        ni_sensorTemp.setTip(frases, tipStatReg + "  " + tipCommon);

        ni_sensorVersion = new MuiNumInput(this, frases, "Sensor Version", null,
                new RefLongVar(state.sensorVersion),
                null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
        ni_sensorVersion.setTip(frases, tipIdReg + "  " + tipCommon);

        ni_frameCounter = new MuiNumInput(this, frases, "Frame Counter", null,
                new RefLongVar(state.frameCounter),
                null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
        ni_frameCounter.setTip(frases, tipStatReg + "  " + tipCommon);

        ni_readoutPeriod = new MuiNumInput(this, frases, "Readout Period", null,
                new RefDblVar(state.readoutPeriod),
                null, new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth, false, 3);
        ni_readoutPeriod.setTip(frases, tipStatReg + "  " + tipCommon);

        ni_imageWidth = new MuiNumInput(this, frases, "Image Width", null,
                new RefLongVar(state.imageWidth),
                null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
        ni_imageHeight = new MuiNumInput(this, frases, "Image Height", null,
                new RefLongVar(state.imageHeight),
                null, new MoiStrLong(10), null, MuiStyle.intWidth, false, 3);
        ni_imageWidth.setTip(frases, tipStatReg + "  " + tipCommon);
        ni_imageHeight.setTip(frases, tipStatReg + "  " + tipCommon);

        // Each list's item values are the raw state values: tap counts as plain integers, and the
        // sensor clock in MHz, which camUploadState turns into a register code.
        lst_clTaps = new MuiListInput(this, new RefIntVar(state.clTaps),
                frases, "C.L. Tap Control", MuiStyle.intWidth, true, 0);
        lst_clTaps.addItem(frases, "1 Tap", 1);
        lst_clTaps.addItem(frases, "2 Tap", 2);
        lst_clTaps.addItem(frases, "3 Tap", 3);
        lst_clTaps.addItem(frases, "4 Tap", 4);
        lst_clTaps.addItem(frases, "8 Tap", 8);
        lst_clTaps.addItem(frases, "10 Tap", 10);
        lst_clTaps.fixVar();
        lst_clTaps.setTip(frases, tipCmndReg + "  " + tipCommon);

        lst_sensorTaps = new MuiListInput(this, new RefIntVar(state.sensorTaps), frases, "Sensor Taps", MuiStyle.intWidth, true, 0);
        lst_sensorTaps.addItem(frases, "2 Tap", 2);
        lst_sensorTaps.addItem(frases, "4 Tap", 4);
        lst_sensorTaps.addItem(frases, "8 Tap", 8);
        lst_sensorTaps.addItem(frases, "16 Tap", 16);
        lst_sensorTaps.fixVar();
        lst_sensorTaps.setTip(frases, tipCmndReg + "  " + tipCommon);

        lst_sensorClock = new MuiListInput(this, new RefIntVar(state.sensorClock), frases, "Sensor Clock", MuiStyle.intWidth, true, 0);
        lst_sensorClock.addItem(frases, "20 MHz", 20);
        lst_sensorClock.addItem(frases, "24 MHz", 24);
        lst_sensorClock.addItem(frases, "40 MHz", 40);
        lst_sensorClock.addItem(frases, "48 MHz", 48);
        lst_sensorClock.fixVar();
        lst_sensorClock.setTip(frases, tipCmndReg + "  " + tipCommon);

        lst_mirrorImage = new MuiListInput(this, new RefIntVar(state.mirrorImage), frases, "Mirror Image", MuiStyle.intWidth, true, 0);
        lst_mirrorImage.addItem(frases, "Off", 0);
        lst_mirrorImage.addItem(frases, "Horizontal", 1);
        lst_mirrorImage.addItem(frases, "Vertical", 2);
        lst_mirrorImage.addItem(frases, "Horz. & Vert.", 3);
        lst_mirrorImage.fixVar();
        lst_mirrorImage.setTip(frases, tipCmndReg + "  " + tipCommon);

        lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern), frases, "Test Pattern", MuiStyle.intWidth, true, 0);
        lst_testPattern.addItem(frases, "Off", 0);
        lst_testPattern.addItem(frases, "Horizontal", 1);
        lst_testPattern.addItem(frases, "Vertical", 2);
        lst_testPattern.fixVar();
        lst_testPattern.setTip(frases, tipCmndReg + "  " + tipCommon);

        // Only the formats of the detected family are offered: mono models get Mono 8/10/12,
        // colour models Bayer 8/10/12. setStateConstraints reads the low byte of a format as the
        // bit depth and keeps the byte above it as the family, as in (pixelFormat & 0xFF00) | 8.
        lst_pixelFormat = new MuiListInput(this, new RefIntVar(state.pixelFormat), frases, "Pixel Format", MuiStyle.intWidth, true, 0);
        if (isMono) {
            lst_pixelFormat.addItem(frases, "Mono 8", IntX.CC('m', 8));
            lst_pixelFormat.addItem(frases, "Mono 10", IntX.CC('m', 10));
            lst_pixelFormat.addItem(frases, "Mono 12", IntX.CC('m', 12));
        }
        if (isColor) {
            lst_pixelFormat.addItem(frases, "Bayer 8", IntX.CC('b', 8));
            lst_pixelFormat.addItem(frases, "Bayer 10", IntX.CC('b', 10));
            lst_pixelFormat.addItem(frases, "Bayer 12", IntX.CC('b', 12));
        }
        lst_pixelFormat.fixVar();
        lst_pixelFormat.setTip(frases, tipCmndReg + "  " + tipCommon);

        // Subsample and binning values carry the vertical factor in the high byte and the
        // horizontal factor in the low byte, so 0x0102 ("1×2") is 1 vertically and 2 horizontally,
        // and 0x0101 means disabled.
        lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample), frases, "Subsample", MuiStyle.intWidth, true, 0);
        lst_subsample.addItem(frases, "Disabled", 0x0101);
        lst_subsample.addItem(frases, "2\u00D72", 0x0202);
        lst_subsample.addItem(frases, "1\u00D72", 0x0102);
        lst_subsample.addItem(frases, "2\u00D71", 0x0201);
        lst_subsample.fixVar();
        lst_subsample.setTip(frases, tipCmndReg + "  " + tipCommon);

        lst_binning = new MuiListInput(this, new RefIntVar(state.binning), frases, "Binning", MuiStyle.intWidth, true, 0);
        lst_binning.addItem(frases, "Disabled", 0x0101);
        lst_binning.addItem(frases, "2\u00D72", 0x0202);
        lst_binning.addItem(frases, "1\u00D72", 0x0102);
        lst_binning.addItem(frases, "2\u00D71", 0x0201);
        lst_binning.fixVar();
        lst_binning.setTip(frases, tipCmndReg + "  " + tipCommon);

        on_brightCorrect = new MuiOnInput(this, new RefIntVar(state.brightCorrect), -1, 1,
                frases, "Brightness Correction", true, true, 48);
        on_brightCorrect.setTip(frases, tipCmndReg + "  " + tipCommon);

        // Gain is limited to 1.0–4.0 here; setStateConstraints also rounds it through the 12-bit
        // fixed-point conversion used when it is written to the camera.
        ni_gain = new MuiNumInput(this, frases, "Digital Gain", null,
                new RefDblVar(state.gain),
                new MoiConstraintDbl(1.0, 4.0), new MoiStrDbl('f', 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -732889088);
        ni_gain.setTip(frases, tipCmndReg + "  " + tipCommon);

        ni_offset = new MuiNumInput(this, frases, "Offset", null,
                new RefIntVar(state.offset),
                new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
                -732889088);
        ni_offset.setTip(frases, tipCmndReg + "  " + tipCommon);

        ni_exposure = new MuiNumInput(this, frases, "Exposure", null,
                new RefDblVar(state.exposure),
                new MoiConstraintDblTime(0.004, 60000.0, 'G'), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2),
                new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
        ni_exposure.setTip(frases, tipCmndReg + "  " + tipCommon);

        // The frame-period upper bound 2147483.647 times 1000 is 2147483647, the largest value
        // that fits in the 31 bits left once camUploadState sets the top bit that marks a fixed
        // rate.
        ni_framePeriod = new MuiNumInput(this, frases, "Frame Rate", null,
                new RefDblVar(state.framePeriod), new MoiConstraintDblTime(0.004, 2147483.647),
                new MoiStrDblTime('f', 3, MuiStyle.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1.0),
                MuiStyle.intWidth, -1069481984);
        ni_framePeriod.setTip(frases, tipCmndReg + "  " + tipCommon);

        on_fixFrameRate = new MuiOnInput(this, new RefIntVar(state.fixFrameRate), -1, 1,
                frases, "Fixed", "Fixed Frame Rate", true, true, 16);
        on_fixFrameRate.setTip(frases, tipCmndReg + "  " + tipCommon);

        // Trigger mode values are the characters 'f' and 's'; setMuiDisable and camUploadState
        // compare against these same characters.
        lst_triggerMode = new MuiListInput(this, new RefIntVar(state.triggerMode), frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
        lst_triggerMode.addItem(frases, "Free-Run", 'f');
        lst_triggerMode.addItem(frases, "Triggered", 's');
        lst_triggerMode.fixVar();
        lst_triggerMode.setTip(frases, tipCmndReg + "  " + tipCommon);

        ni_triggerDelay = new MuiNumInput(this, frases, "Trigger Delay", null,
                new RefDblVar(state.triggerDelay), new MoiConstraintDblTime(0.0, 59999.996),
                new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                -1069481984);
        ni_triggerDelay.setTip(frases, tipCmndReg + "  " + tipCommon);

        lst_triggerPolarity = new MuiListInput(this, new RefIntVar(state.triggerPolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
        lst_triggerPolarity.addItem(frases, "Rising", 'p');
        lst_triggerPolarity.addItem(frases, "Falling", 'n');
        lst_triggerPolarity.fixVar();
        lst_triggerPolarity.setTip(frases, tipCmndReg + "  " + tipCommon);

        lst_triggerExposure = new MuiListInput(this, new RefIntVar(state.triggerExposure), frases, "Trigger Exposure", MuiStyle.intWidth, true, 0);
        lst_triggerExposure.addItem(frases, "Programmed", 'p');
        lst_triggerExposure.addItem(frases, "Pulse Width", 'x');
        lst_triggerExposure.addItem(frases, "Edge - Edge", 'e');
        lst_triggerExposure.fixVar();
        lst_triggerExposure.setTip(frases, tipCmndReg + "  " + tipCommon);

        // Source values are single bits (0x01 to 0x40), written unchanged to register 0x80001000
        // and read back unchanged.
        lst_triggerSource = new MuiListInput(this, new RefIntVar(state.triggerSource), frases, "Trigger Source", MuiStyle.intWidth, true, 0);
        lst_triggerSource.addItem(frases, "Line 0", 0x01);
        lst_triggerSource.addItem(frases, "Line 1", 0x02);
        lst_triggerSource.addItem(frases, "Line 2", 0x04);
        lst_triggerSource.addItem(frases, "CC 1", 0x08);
        lst_triggerSource.addItem(frases, "CC 2", 0x10);
        lst_triggerSource.addItem(frases, "CC 3", 0x20);
        lst_triggerSource.addItem(frases, "CC 4", 0x40);
        lst_triggerSource.fixVar();
        lst_triggerSource.setTip(frases, tipCmndReg + "  " + tipCommon);

        btn_camUpdateID = new MuiButton(this, frases, "Update Info", MuiStyle.intWidth, 64);

        // Left ranges from 0 to MAXWIDTH − MINWIDTH in steps of MODLEFT, so the narrowest allowed
        // window still fits to the right of any left edge.
        ni_aoiLeft = new MuiNumInput(this, frases, "Aoi Left", null, new RefIntVar(state.aoiLeft),
                new MoiConstraintLongMod(0L, state.MAXWIDTH - state.MINWIDTH, state.MODLEFT), new MoiStrLong(10),
                new MoiIncDecLong(state.MODLEFT), 8 * MuiStyle.intWidth / 16, -1069481984);
        // Width ranges from MINWIDTH to MAXWIDTH in steps of MODWIDTH; setStateConstraints also
        // trims it so that left plus width stays within MAXWIDTH.
        ni_aoiWidth = new MuiNumInput(this, frases, "Width", "AOI Width", new RefIntVar(state.aoiWidth),
                new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH), new MoiStrLong(10),
                new MoiIncDecLong(state.MODWIDTH), 8 * MuiStyle.intWidth / 16, -1069481984);
        ni_aoiLeft.setTip(frases, tipCmndReg + "  " + tipCommon);
        ni_aoiWidth.setTip(frases, tipCmndReg + "  " + tipCommon);

        // One top/height pair per possible AOI; the labels number them from 1, while the arrays
        // and state.aoiTop/aoiHeight index them from 0.
        ni_aoiHeight = new MuiNumInput[state.MAXAOI];
        ni_aoiTop = new MuiNumInput[state.MAXAOI];
        for (int i = 0; i < state.MAXAOI; i++) {
            ni_aoiTop[i] = new MuiNumInput(this, frases, "Aoi " + (i + 1) + " Top", "AOI " + (i + 1) + " Top", new RefIntVar(state.aoiTop[i]),
                    new MoiConstraintLong(0L, state.MAXHEIGHT - state.MODTOP), new MoiStrLong(10),
                    new MoiIncDecLong(state.MODTOP), 8 * MuiStyle.intWidth / 16, -1069481984);
            ni_aoiHeight[i] = new MuiNumInput(this, frases, "Height", "AOI " + (i + 1) + " Height", new RefIntVar(state.aoiHeight[i]),
                    new MoiConstraintLong(state.MODHEIGHT, state.MAXHEIGHT), new MoiStrLong(10),
                    new MoiIncDecLong(state.MODHEIGHT), 8 * MuiStyle.intWidth / 16, -1069481984);
            ni_aoiTop[i].setTip(frases, tipCmndReg + "  " + tipCommon);
            ni_aoiHeight[i].setTip(frases, tipCmndReg + "  " + tipCommon);
        }

        on_lutEnable = new MuiOnInput(this, new RefIntVar(state.lutEnable), -1, 1,
                frases, "Look-Up-Table Enable", true, true, 48);
        on_lutEnable.setTip(frases, tipCmndReg + "  " + tipCommon);

        on_lutGammaEnable = new MuiOnInput(this, new RefIntVar(state.lutGammaEnable), -1, 1,
                frases, "Set LUT to Gamma Correction", true, true, 48);
        on_lutGammaEnable.setTip(frases, tipCmndReg + "  " + tipCommon);

        on_acqEnable = new MuiOnInput(this, new RefIntVar(state.acqEnable), -1, 1,
                frases, "Acquisition Enable", true, true, 48);
        on_acqEnable.setTip(frases, tipCmndReg + "  " + tipCommon);

        on_shutterMode = new MuiOnInput(this, new RefIntVar(state.shutterMode), -1, 1,
                frases, "Overlapped Shutter Mode", true, true, 48);
        on_shutterMode.setTip(frases, tipCmndReg + "  " + tipCommon);

        // The title array is rebuilt on each pass; index i lines up with state.gainrgb[i] and the
        // colour-gain registers.
        for (int i = 0; i < 4; i++) {
            String title[] = {"Red", "GreenR", "GreenB", "Blue"};
            // The range is the 16-bit fixed-point field with 12 fractional bits, from raw 0x0001
            // up to raw 0xFFFF, the same field that camDownloadState masks with 0xFFFF.
            ni_gainrgb[i] = new MuiNumInput(this, frases, title[i] + " Gain", null,
                    new RefDblVar(state.gainrgb[i]),
                    new MoiConstraintDbl(IntX.fromFixedPoint(0x0001, 12), IntX.fromFixedPoint(0xFFFF, 12)),
                    new MoiStrDbl('f', 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
            ni_gainrgb[i].setTip(frases, tipCmndReg + "  " + tipCommon);
        }
        // User outputs are packed one bit per line into register 0x8000140C by camUploadState, bit
        // i for output i.
        for (int i = 0; i < on_ouserOutput.length; i++) {
            on_ouserOutput[i] = new MuiOnInput(this, new RefIntVar(state.ouserOutput[i]), -1, 1,
                    frases, "User Output " + (i + 1), true, true, 48);
            on_ouserOutput[i].setTip(frases, tipCmndReg + "  " + tipCommon);
        }
        // Each output line gets an invert switch, a source configuration list and a read-only
        // status indicator that only camCommand 0 refreshes.
        for (int i = 0; i < on_olineInvert.length; i++) {

            String title = "Output Line " + (i + 1);
            on_olineInvert[i] = new MuiOnInput(this, new RefIntVar(state.olineInvert[i]), -1, 1,
                    frases, "Invert, " + title, true, true, 48);
            lst_olineConfig[i] = new MuiListInput(this, new RefIntVar(state.olineConfig[i]),
                    frases, "Configuration, " + title, MuiStyle.intWidth, true, 32);
            // These nine item values are indices into configCodes; adding an item here needs a
            // matching configCodes entry, otherwise the upload lookup goes past the end of the
            // array.
            lst_olineConfig[i].addItem(frases, "Frame Active", 0);
            lst_olineConfig[i].addItem(frases, "Trigger Ready", 1);
            lst_olineConfig[i].addItem(frases, "Trigger Overlapped", 2);
            lst_olineConfig[i].addItem(frases, "Trigger Skipped", 3);
            lst_olineConfig[i].addItem(frases, "Exposure Active", 4);
            lst_olineConfig[i].addItem(frases, "Transfer Active", 5);
            lst_olineConfig[i].addItem(frases, "User Output 0", 6);
            lst_olineConfig[i].addItem(frases, "User Output 1", 7);
            lst_olineConfig[i].addItem(frases, "User Output 2", 8);
            // Built with the same constructor as the other switches but with false in place of
            // true, and setMuiDisable keeps it inactive, because its value comes only from
            // camCommand.
            on_olineStatus[i] = new MuiOnInput(this, new RefIntVar(state.olineStatus[i]), -1, 1,
                    frases, "Status, " + title, true, false, 48);
            lst_olineConfig[i].setTip(frases, tipCmndReg + "  " + tipCommon);
            on_olineInvert[i].setTip(frases, tipCmndReg + "  " + tipCommon);
            on_olineStatus[i].setTip(frases, tipStatReg + "  " + tipCommon);
        }
        // Each input line has invert, status and two debounce times in the range 0–5000; the
        // debounce values are converted to register counts on upload.
        for (int i = 0; i < on_ilineInvert.length; i++) {

            String title = "Input Line " + (i + 1);
            on_ilineInvert[i] = new MuiOnInput(this, new RefIntVar(state.ilineInvert[i]), -1, 1,
                    frases, "Invert, " + title, true, true, 48);
            on_ilineStatus[i] = new MuiOnInput(this, new RefIntVar(state.ilineStatus[i]), -1, 1,
                    frases, "Status, " + title, true, false, 48);
            ni_ilineLow[i] = new MuiNumInput(this, frases, "Debounce Low, " + title, null,
                    new RefDblVar(state.ilineLow[i]), new MoiConstraintDbl(0.0, 5000.0),
                    new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 1, 1), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                    -1069481952);
            ni_ilineHigh[i] = new MuiNumInput(this, frases, "Debounce High, " + title, null,
                    new RefDblVar(state.ilineHigh[i]), new MoiConstraintDbl(0.0, 5000.0),
                    new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 1, 1), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                    -1069481952);
            on_ilineStatus[i].setTip(frases, tipStatReg + "  " + tipCommon);
            on_ilineInvert[i].setTip(frases, tipCmndReg + "  " + tipCommon);
            ni_ilineLow[i].setTip(frases, tipCmndReg + "  " + tipCommon);
            ni_ilineHigh[i].setTip(frases, tipCmndReg + "  " + tipCommon);
        }
        // Command button 0 triggers camCommand(…, 0), which reads the line-status register and
        // fills the output and input status fields.
        btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "Update Line Status", 0, 64 + 32768);
        btn_camCommand[0].setTip(frases, tipCmndReg + "  " + tipCommon);

        on_dpcEnable = new MuiOnInput(this, new RefIntVar(state.dpcEnable), -1, 1,
                frases, "Defect Pixel Correction", true, true, 48);
        on_dpcEnable.setTip(frases, tipCmndReg + "  " + tipCommon);

        on_fpnEnable = new MuiOnInput(this, new RefIntVar(state.fpnEnable), -1, 1,
                frases, "Fixed Pattern Noise Correction", true, true, 48);
        on_fpnEnable.setTip(frases, tipCmndReg + "  " + tipCommon);

        on_hdrEnable = new MuiOnInput(this, new RefIntVar(state.hdrEnable), -1, 1,
                frases, "High Dynamic Range Enable", true, true, 48);
        on_hdrEnable.setTip(frases, tipCmndReg + "  " + tipCommon);
        on_hdrAutoTrigEnable = new MuiOnInput(this, new RefIntVar(state.hdrAutoTrigEnable), -1, 1,
                frases, "HDR Auto Trigger Enable", true, true, 48);
        on_hdrAutoTrigEnable.setTip(frases, tipCmndReg + "  " + tipCommon);

        // The two HDR exposure portions are each limited to 0–255, and setStateConstraints also
        // keeps their sum at or below 255.
        ni_hdrExp0 = new MuiNumInput(this, frases, "HDR Exp. Portion 0", null,
                new RefIntVar(state.hdrExp0), new MoiConstraintLong(0L, 255L), new MoiStrLong(10),
                new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        ni_hdrExp1 = new MuiNumInput(this, frases, "HDR Exp. Portion 1", null,
                new RefIntVar(state.hdrExp1), new MoiConstraintLong(0L, 255L), new MoiStrLong(10),
                new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        ni_hdrExp0.setTip(frases, tipCmndReg + "  " + tipCommon);
        ni_hdrExp1.setTip(frases, tipCmndReg + "  " + tipCommon);

        // Potential values are limited to 0–63, which matches the 6-bit mask (0x3F) that
        // camDownloadState applies when reading them back.
        ni_hdrPot0 = new MuiNumInput(this, frases, "HDR Potential Value 0", null,
                new RefIntVar(state.hdrPot0), new MoiConstraintLong(0L, 63L), new MoiStrLong(10),
                new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        ni_hdrPot1 = new MuiNumInput(this, frases, "HDR Potential Value 1", null,
                new RefIntVar(state.hdrPot1), new MoiConstraintLong(0L, 63L), new MoiStrLong(10),
                new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        ni_hdrPot0.setTip(frases, tipCmndReg + "  " + tipCommon);
        ni_hdrPot1.setTip(frases, tipCmndReg + "  " + tipCommon);

        ni_lutGamma = new MuiNumInput(this, frases, "Lut Gamma Correction", null, new RefDblVar(state.lutGamma),
                new MoiConstraintDbl(0.5, 2.0), new MoiStrDbl('f', 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0),
                8 * MuiStyle.intWidth / 16, -732889088);
        ni_lutGamma.setTip(frases, tipCmndReg + "  " + tipCommon);

        // The AOI count runs from 1 to MAXAOI; setStateConstraints forces it back to 1 on cameras
        // where isV2 is false.
        ni_aoiN = new MuiNumInput(this, frases, "Number of AOIs", null, new RefIntVar(state.aoiN),
                new MoiConstraintLong(1L, state.MAXAOI), new MoiStrLong(10), new MoiIncDecLong(1L),
                MuiStyle.intWidth, -1069481984);
        ni_aoiN.setTip(frases, tipCmndReg + "  " + tipCommon);

        // Reads the freshly built widgets into the state and then applies the cross-field rules
        // with a null source. With no source, each tie-break takes its else branch; for example,
        // an HDR portion sum over 255 lowers hdrExp0 rather than hdrExp1.
        getMuiInput(state, null);
        setStateConstraints(null, state);
        // --------------------------------------------------------------
        MuiPanel panel = new MuiPanel(new GridBagLayout());
        // Row -1 is passed for every row, so each call appears to place its widget on the next
        // free row of column 0 in the Communication panel.
        AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_initmode);
        AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
        AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging);
        AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        // -------------------------------------------------------------
        MuiPanel panel_exposure = new MuiPanel(new GridBagLayout());
        // The exposure field and its scroll control span three columns so the frame-period field
        // and the Fixed switch below can share one row.
        AwtX.gridBagAdd(panel_exposure, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panel_exposure, 0, -1, 3, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panel_exposure, 1, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_framePeriod);
        AwtX.gridBagAdd(panel_exposure, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, on_fixFrameRate);
        // -------------------------------------------------------------
        MuiPanel panel_gain = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel_gain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_gain);
        AwtX.gridBagAdd(panel_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(panel_gain, 0, -1, 2, 1, GridBagConstraints.EAST, ni_offset);
        AwtX.gridBagAdd(panel_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0, 0, 0, 0));
        // -------------------------------------------------------------
        MuiPanel panel_trigger = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerMode);
        AwtX.gridBagAdd(panel_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity);
        AwtX.gridBagAdd(panel_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerExposure);
        AwtX.gridBagAdd(panel_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, ni_triggerDelay);
        AwtX.gridBagAdd(panel_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerSource);
        AwtX.gridBagAdd(panel_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, on_shutterMode);
        // ------------------------------------------------------
        MuiPanel panel_data = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel_data, 0, -1, 1, 1, GridBagConstraints.EAST, lst_pixelFormat);
        AwtX.gridBagAdd(panel_data, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clTaps);
        AwtX.gridBagAdd(panel_data, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sensorTaps);
        AwtX.gridBagAdd(panel_data, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sensorClock);
        // ------------------------------------------------------
        MuiPanel panel_gain2 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel_gain2, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
        AwtX.gridBagAdd(panel_gain2, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
        AwtX.gridBagAdd(panel_gain2, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
        AwtX.gridBagAdd(panel_gain2, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);
        // ------------------------------------------------------
        MuiPanel panel_proc = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_mirrorImage);
        AwtX.gridBagAdd(panel_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testPattern);
        AwtX.gridBagAdd(panel_proc, 0, -1, 1, 1, GridBagConstraints.EAST, on_acqEnable);
        AwtX.gridBagAdd(panel_proc, 0, -1, 1, 1, GridBagConstraints.EAST, on_dpcEnable);
        AwtX.gridBagAdd(panel_proc, 0, -1, 1, 1, GridBagConstraints.EAST, on_fpnEnable);
        AwtX.gridBagAdd(panel_proc, 0, -1, 1, 1, GridBagConstraints.EAST, on_lutEnable, MuiStyle.getScaledVerticalInsets(100));
        AwtX.gridBagAdd(panel_proc, 0, -1, 1, 1, GridBagConstraints.EAST, on_lutGammaEnable);
        AwtX.gridBagAdd(panel_proc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutGamma);
        // ------------------------------------------------------
        MuiPanel panel_hdr = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel_hdr, 0, -1, 1, 1, GridBagConstraints.EAST, on_hdrEnable);
        AwtX.gridBagAdd(panel_hdr, 0, -1, 1, 1, GridBagConstraints.EAST, on_hdrAutoTrigEnable);
        AwtX.gridBagAdd(panel_hdr, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hdrExp0);
        AwtX.gridBagAdd(panel_hdr, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hdrExp1);
        AwtX.gridBagAdd(panel_hdr, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hdrPot0);
        AwtX.gridBagAdd(panel_hdr, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hdrPot1);
        // ------------------------------------------------------
        MuiPanel aoi = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);
        AwtX.gridBagAdd(aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning);
        AwtX.gridBagAdd(aoi, 0, -1, 2, 1, GridBagConstraints.EAST, on_brightCorrect);
        AwtX.gridBagAdd(aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiN, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft, MuiStyle.getScaledVerticalInsets(25));
        AwtX.gridBagAdd(aoi, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth, MuiStyle.getScaledVerticalInsets(25));
        for (int i = 0; i < ni_aoiTop.length; i++) {
            AwtX.gridBagAdd(aoi, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop[i]);
            AwtX.gridBagAdd(aoi, 1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight[i]);
        }
        // ------------------------------------------------------
        MuiPanel panel_io[] = new MuiPanel[lst_olineConfig.length];
        for (int i = 0; i < lst_olineConfig.length; i++) {
            panel_io[i] = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panel_io[i], 0, -1, 2, 1, GridBagConstraints.EAST, lst_olineConfig[i], MuiStyle.getScaledVerticalInsets(50, 0));
            AwtX.gridBagAdd(panel_io[i], 0, -1, 2, 1, GridBagConstraints.EAST, on_olineInvert[i]);
            AwtX.gridBagAdd(panel_io[i], 0, -1, 2, 1, GridBagConstraints.EAST, on_olineStatus[i], MuiStyle.getScaledVerticalInsets(0, 50));
        }
        MuiPanel panel_ioo[] = new MuiPanel[on_ilineInvert.length];
        for (int i = 0; i < on_ilineInvert.length; i++) {
            panel_ioo[i] = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panel_ioo[i], 0, -1, 2, 1, GridBagConstraints.EAST, ni_ilineLow[i], MuiStyle.getScaledVerticalInsets(50, 0));
            AwtX.gridBagAdd(panel_ioo[i], 0, -1, 2, 1, GridBagConstraints.EAST, ni_ilineHigh[i]);
            AwtX.gridBagAdd(panel_ioo[i], 0, -1, 2, 1, GridBagConstraints.EAST, on_ilineInvert[i]);
            AwtX.gridBagAdd(panel_ioo[i], 0, -1, 2, 1, GridBagConstraints.EAST, on_ilineStatus[i], MuiStyle.getScaledVerticalInsets(0, 50));
        }

        // The I/O sub-cards are added in a fixed order, three output lines followed by three input
        // lines, each named "Cam" plus the title with spaces removed.
        MuiCard card_io = new MuiCard(131072);
        for (int i = 0; i < lst_olineConfig.length; i++) {
            String title = "Output Line " + (i + 1);
            card_io.addCard(frases, title, "Cam" + StringX.toNoSpace(title), panel_io[i], title);
        }
        for (int i = 0; i < on_ilineInvert.length; i++) {
            String title = "Input Line " + (i + 1);
            card_io.addCard(frases, title, "Cam" + StringX.toNoSpace(title), panel_ioo[i], title);
        }

        MuiPanel panel_ioio = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel_ioio, 0, -1, 2, 4, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new MuiScrollPanel(card_io, 0, 2));
        AwtX.gridBagAdd(panel_ioio, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(0, 50));
        for (int i = 0; i < on_ouserOutput.length; i++) {
            // i & 1 alternates the user-output switches between columns 0 and 1, so outputs 1 and
            // 3 sit in column 0 and output 2 in column 1.
            AwtX.gridBagAdd(panel_ioio, i & 1, -1, 1, 1, GridBagConstraints.EAST, on_ouserOutput[i]);
        }

        // ------------------------------------------------------
        MuiPanel panel_info = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_manufacturerName);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modelName);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_deviceVersion);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serialNumber);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, txt_userDefinedName);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sensorTemp);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sensorVersion);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_frameCounter);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_imageWidth);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_imageHeight);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_readoutPeriod);
        AwtX.gridBagAdd(panel_info, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets(50));
        // ------------------------------------------------------

        card = new MuiCard(this, 589824);
        // Card order matters: the Port card is added first, and harvestCameraSettings starts its
        // index walk at 1.
        card.addCard(frases, "Port", "CamPort", panel, "Communication");
        card.addCard(frases, "Gain", "CamGain", panel_gain, "Gain & Offset");
        card.addCard(frases, "Trig", "CamTrig", panel_trigger, "Triggering");
        card.addCard(frases, "Data", "CamData", panel_data, "Data");
        card.addCard(frases, "AOI", "CamAOI", new MuiScrollPanel(aoi, 0, 3), "Area of Interest");
        card.addCard(frases, "HDR", "CamHDR", panel_hdr, "High Dynamic Range");
        card.addCard(frases, "Proc", "CamProc", panel_proc, "Processing");
        // The White Balance card is added only for colour models, so later cards shift down by one
        // index on monochrome models.
        if (isColor) {
            card.addCard(frases, "ClrGain", "CamGain2", panel_gain2, "White Balance");
        }
        card.addCard(frases, "I/O", "CamIO", panel_ioio, "I/O");
        card.addCard(frases, "Info", "CamInfo", new MuiScrollPanel(panel_info, 0, 2), "Information");
        // ---
        flp_panexp = new MuiFlip();
        // The false side is an empty panel, so the exposure box disappears while the flip is
        // false.
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", panel_exposure, 3407872, 0.5));
        // Add all to the north/center/south layout.
        // ---
        swingSetLayout(new BorderLayout());
        // Cards fill the north, the exposure flip panel the centre and the shared status panel the
        // south.
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));
        // Callers that pass NOSHOWANDTELL must call showAndTell themselves before the controls are
        // enabled and the port is opened.
        if ((flags & NOSHOWANDTELL) == 0) {
            showAndTell();
        }
    }

    /**
     * Enables the controls for the current state, opens the serial port and, if the channel is
     * open or offline while the Port card is showing, moves to the Gain card and shows the
     * exposure box.
     */
    public void showAndTell() {
        setMuiDisable(state);
        // The port is opened after setMuiDisable has run, so the enabling made before the port
        // opens reflects a closed channel.
        rs232open(true);
        try {
            // A card lookup or switch that throws IllegalArgumentException is ignored, leaving the
            // current card as it was.
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        } catch (IllegalArgumentException iae) {
        }
    }

    /**
     * Collects settings from the exposure flip panel and then from each card by index, starting at
     * index 1.
     */
    @Override
    protected void harvestCameraSettings(RefString rs, Object params[]) {
        snapSettings(rs, params, flp_panexp);
        // The loop stops at the first index whose getCardComponent throws
        // IllegalArgumentException, so its length follows however many cards were added for this
        // model.
        int i = 1;
        while (true) {
            try {
                snapSettings(rs, params, card.getCardComponent(i++));
            } catch (IllegalArgumentException iae) {
                break;
            }
        }
    }

    /**
     * Enables or disables every control from the connection state and the current settings, then
     * lets the superclass handle its own widgets.
     */
    @Override
    protected void setMuiDisable(CameraState state) {
        BaumerHXC40State deepState = (BaumerHXC40State) state;
        // isOn is true when the channel is open or offline, and it gates every editable control
        // below.
        boolean isOn = isChannelOpenOrOffline();
        isChannelOpen();
        // Read-only ID and status fields are always inactive; only the second argument changes
        // with isOn.
        txt_manufacturerName.setActive(false, isOn ? 3 : 0);
        txt_modelName.setActive(false, isOn ? 3 : 0);
        txt_deviceVersion.setActive(false, isOn ? 3 : 0);
        txt_serialNumber.setActive(false, isOn ? 3 : 0);
        txt_userDefinedName.setActive(false, isOn ? 3 : 0);
        ni_sensorTemp.setActive(false, isOn ? 3 : 0);
        ni_sensorVersion.setActive(false, isOn ? 3 : 0);
        ni_frameCounter.setActive(false, isOn ? 3 : 0);
        ni_imageWidth.setActive(false, isOn ? 3 : 0);
        ni_imageHeight.setActive(false, isOn ? 3 : 0);
        ni_readoutPeriod.setActive(false, isOn ? 3 : 0);
        ni_aoiN.setActive(isOn, 0);
        ni_aoiWidth.setActive(isOn, 0);
        ni_aoiLeft.setActive(isOn, 0);
        // AOI row i is editable only while aoiN is at least i + 1; with aoiN of 2, rows 0 and 1
        // are active and the rest are greyed out.
        for (int i = 0; i < ni_aoiHeight.length; i++) {
            ni_aoiHeight[i].setActive(isOn && deepState.aoiN >= i + 1, 0);
            ni_aoiTop[i].setActive(isOn && deepState.aoiN >= i + 1, 0);
        }

        lst_clTaps.setActive(isOn, 0);
        lst_sensorTaps.setActive(isOn, 0);
        lst_sensorClock.setActive(isOn, 0);
        // Mirror, subsample, binning and brightness correction follow isMono, matching
        // camUploadState, which sends those registers only for mono models.
        lst_mirrorImage.setActive(isOn && isMono, 0);
        lst_testPattern.setActive(isOn, 0);
        lst_pixelFormat.setActive(isOn, 0);
        lst_subsample.setActive(isOn && isMono, 0);
        lst_binning.setActive(isOn && isMono, 0);
        on_brightCorrect.setActive(isOn && isMono, 0);
        on_lutEnable.setActive(isOn, 0);
        // The LUT controls form a chain: gamma enable needs LUT enable, and the gamma value needs
        // both.
        on_lutGammaEnable.setActive(isOn && deepState.lutEnable != 0, 0);
        ni_lutGamma.setActive(isOn && deepState.lutEnable != 0 && deepState.lutGammaEnable != 0, 0);
        on_acqEnable.setActive(isOn, 0);
        // These V2-only processing switches stay inactive until camDownloadID has found the
        // multi-AOI register and set isV2.
        on_fpnEnable.setActive(isOn && isV2, 0);
        on_hdrEnable.setActive(isOn && isV2, 0);
        // HDR details require hdrEnable to be exactly 1, while the register bits are set by
        // camUploadState for any non-zero value.
        on_hdrAutoTrigEnable.setActive(isOn && isV2 && deepState.hdrEnable == 1, 0);
        ni_hdrExp0.setActive(isOn && isV2 && deepState.hdrEnable == 1, 0);
        ni_hdrExp1.setActive(isOn && isV2 && deepState.hdrEnable == 1, 0);
        ni_hdrPot0.setActive(isOn && isV2 && deepState.hdrEnable == 1, 0);
        ni_hdrPot1.setActive(isOn && isV2 && deepState.hdrEnable == 1, 0);
        on_dpcEnable.setActive(isOn && isV2, 0);
        on_shutterMode.setActive(isOn, 0);

        ni_gain.setActive(isOn, 0);
        ni_offset.setActive(isOn, 0);
        // Exposure can be edited in free-run, or when triggered with programmed exposure ('p'); in
        // pulse-width or edge-to-edge triggering it is greyed out.
        ni_exposure.setActive(isOn && (deepState.triggerMode == 'f' || deepState.triggerExposure == 'p'), 0);
        // The frame period is editable only in free-run with Fixed switched on, and the Fixed
        // switch itself only in free-run.
        ni_framePeriod.setActive(isOn && deepState.fixFrameRate != 0 && deepState.triggerMode == 'f', 0);
        on_fixFrameRate.setActive(isOn && deepState.triggerMode == 'f', 0);
        lst_triggerMode.setActive(isOn, 0);
        // Source, delay, polarity and exposure mode matter only when triggered ('s').
        lst_triggerSource.setActive(isOn && deepState.triggerMode == 's', 0);
        ni_triggerDelay.setActive(isOn && deepState.triggerMode == 's', 0);
        lst_triggerPolarity.setActive(isOn && deepState.triggerMode == 's', 0);
        lst_triggerExposure.setActive(isOn && deepState.triggerMode == 's', 0);

        // Colour gains are editable only on colour models; their card is also added only for
        // colour models.
        ni_gainrgb[0].setActive(isOn && isColor, 0);
        ni_gainrgb[1].setActive(isOn && isColor, 0);
        ni_gainrgb[2].setActive(isOn && isColor, 0);
        ni_gainrgb[3].setActive(isOn && isColor, 0);

        for (int i = 0; i < on_olineInvert.length; i++) {

            on_olineInvert[i].setActive(isOn, 0);
            lst_olineConfig[i].setActive(isOn, 0);
            // Line status indicators stay read-only; their values come from camCommand 0.
            on_olineStatus[i].setActive(false, isOn ? 3 : 0);
        }
        for (int i = 0; i < on_ilineInvert.length; i++) {
            on_ilineInvert[i].setActive(isOn, 0);
            on_ilineStatus[i].setActive(false, isOn ? 3 : 0);
            ni_ilineLow[i].setActive(isOn, 0);
            ni_ilineHigh[i].setActive(isOn, 0);
        }
        for (int i = 0; i < on_ouserOutput.length; i++) {
            on_ouserOutput[i].setActive(isOn, 0);
        }
        btn_camCommand[0].setActive(isOn, 0);

        // Shows the exposure box on every card except Port. setMuiDisable runs on each card change
        // through muiAction, which keeps the box in step.
        try {
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException iae) {
        }
        super.setMuiDisable(deepState);
    }

    /**
     * Copies each editable widget's bound value into the state; read-only ID and status fields are
     * left untouched, so downloaded values survive an edit.
     */
    @Override
    protected void getMuiInput(CameraState state, Object source) {
        // The cast assumes the state passed in is the BaumerHXC40State this panel was built with;
        // any other CameraState throws ClassCastException.
        BaumerHXC40State deepState = (BaumerHXC40State) state;

        // Listbox vars

        deepState.clTaps = lst_clTaps.getTheVar().get();
        // List and switch widgets expose a typed variable that is read directly; numeric widgets
        // are cast to RefDbl or RefInt to match the variable type they were created with.
        deepState.sensorTaps = lst_sensorTaps.getTheVar().get();
        deepState.sensorClock = lst_sensorClock.getTheVar().get();

        deepState.mirrorImage = lst_mirrorImage.getTheVar().get();
        deepState.testPattern = lst_testPattern.getTheVar().get();
        deepState.pixelFormat = lst_pixelFormat.getTheVar().get();
        deepState.subsample = (lst_subsample.getTheVar().get());
        deepState.binning = (lst_binning.getTheVar().get());

        deepState.brightCorrect = on_brightCorrect.getTheVar().get();

        deepState.gain = ((RefDbl) ni_gain.getTheVar()).get();
        deepState.offset = ((RefInt) ni_offset.getTheVar()).get();

        deepState.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        deepState.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();
        deepState.fixFrameRate = on_fixFrameRate.getTheVar().get();

        deepState.triggerMode = lst_triggerMode.getTheVar().get();
        deepState.triggerPolarity = lst_triggerPolarity.getTheVar().get();
        deepState.triggerExposure = lst_triggerExposure.getTheVar().get();
        deepState.triggerSource = lst_triggerSource.getTheVar().get();
        deepState.triggerDelay = ((RefDbl) ni_triggerDelay.getTheVar()).get();

        deepState.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
        deepState.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
        deepState.aoiN = ((RefInt) ni_aoiN.getTheVar()).get();
        for (int i = 0; i < ni_aoiHeight.length; i++) {
            deepState.aoiTop[i] = ((RefInt) ni_aoiTop[i].getTheVar()).get();
            deepState.aoiHeight[i] = ((RefInt) ni_aoiHeight[i].getTheVar()).get();
        }
        deepState.hdrExp0 = ((RefInt) ni_hdrExp0.getTheVar()).get();
        deepState.hdrExp1 = ((RefInt) ni_hdrExp1.getTheVar()).get();
        deepState.hdrPot0 = ((RefInt) ni_hdrPot0.getTheVar()).get();
        deepState.hdrPot1 = ((RefInt) ni_hdrPot1.getTheVar()).get();
        deepState.lutGamma = ((RefDbl) ni_lutGamma.getTheVar()).get();

        deepState.lutEnable = on_lutEnable.getTheVar().get();
        deepState.lutGammaEnable = on_lutGammaEnable.getTheVar().get();
        deepState.dpcEnable = on_dpcEnable.getTheVar().get();
        deepState.hdrEnable = on_hdrEnable.getTheVar().get();
        deepState.hdrAutoTrigEnable = on_hdrAutoTrigEnable.getTheVar().get();
        deepState.fpnEnable = on_fpnEnable.getTheVar().get();
        deepState.acqEnable = on_acqEnable.getTheVar().get();
        deepState.shutterMode = on_shutterMode.getTheVar().get();

        deepState.gainrgb[0] = ((RefDbl) ni_gainrgb[0].getTheVar()).get();
        deepState.gainrgb[1] = ((RefDbl) ni_gainrgb[1].getTheVar()).get();
        deepState.gainrgb[2] = ((RefDbl) ni_gainrgb[2].getTheVar()).get();
        deepState.gainrgb[3] = ((RefDbl) ni_gainrgb[3].getTheVar()).get();

        for (int i = 0; i < on_olineInvert.length; i++) {
            deepState.olineInvert[i] = on_olineInvert[i].getTheVar().get();
            deepState.olineConfig[i] = lst_olineConfig[i].getTheVar().get();
        }
        for (int i = 0; i < on_ilineInvert.length; i++) {
            deepState.ilineInvert[i] = on_ilineInvert[i].getTheVar().get();
            deepState.ilineLow[i] = ((RefDbl) ni_ilineLow[i].getTheVar()).get();
            deepState.ilineHigh[i] = ((RefDbl) ni_ilineHigh[i].getTheVar()).get();
        }
        for (int i = 0; i < on_ouserOutput.length; i++) {
            deepState.ouserOutput[i] = on_ouserOutput[i].getTheVar().get();
        }

        // The superclass copies its own fields last, after all of this class's fields are in the
        // state.
        super.getMuiInput(state, source);
    }

    /**
     * Pushes every state field into its widget, including the read-only ID and status values, then
     * lets the superclass refresh its own.
     */
    @Override
    protected void setMuiInput(CameraState state) {
        BaumerHXC40State deepState = (BaumerHXC40State) state;

        // updateVar sets the widget from the state value; it is the reverse of the
        // getTheVar().get() reads in getMuiInput.
        txt_manufacturerName.updateVar(deepState.manufacturerName);
        txt_modelName.updateVar(deepState.modelName);
        txt_deviceVersion.updateVar(deepState.deviceVersion);
        txt_serialNumber.updateVar(deepState.serialNumber);
        txt_userDefinedName.updateVar(deepState.userDefinedName);

        ni_sensorTemp.updateVar(deepState.sensorTemp);
        ni_sensorVersion.updateVar(deepState.sensorVersion);
        ni_frameCounter.updateVar(deepState.frameCounter);
        ni_imageWidth.updateVar(deepState.imageWidth);
        ni_imageHeight.updateVar(deepState.imageHeight);
        ni_readoutPeriod.updateVar(deepState.readoutPeriod);

        lst_clTaps.updateVar(deepState.clTaps);
        lst_sensorTaps.updateVar(deepState.sensorTaps);
        lst_sensorClock.updateVar(deepState.sensorClock);

        lst_mirrorImage.updateVar(deepState.mirrorImage);
        lst_testPattern.updateVar(deepState.testPattern);
        lst_pixelFormat.updateVar(deepState.pixelFormat);
        lst_subsample.updateVar(deepState.subsample);
        lst_binning.updateVar(deepState.binning);

        on_brightCorrect.updateVar(deepState.brightCorrect);

        ni_gain.updateVar(deepState.gain);
        ni_offset.updateVar(deepState.offset);

        ni_exposure.updateVar(deepState.exposure);
        ni_framePeriod.updateVar(deepState.framePeriod);
        on_fixFrameRate.updateVar(deepState.fixFrameRate);
        ni_triggerDelay.updateVar(deepState.triggerDelay);

        lst_triggerMode.updateVar(deepState.triggerMode);
        lst_triggerPolarity.updateVar(deepState.triggerPolarity);
        lst_triggerExposure.updateVar(deepState.triggerExposure);
        lst_triggerSource.updateVar(deepState.triggerSource);

        ni_aoiN.updateVar(deepState.aoiN);
        ni_aoiWidth.updateVar(deepState.aoiWidth);
        ni_aoiLeft.updateVar(deepState.aoiLeft);
        for (int i = 0; i < ni_aoiHeight.length; i++) {
            ni_aoiTop[i].updateVar(deepState.aoiTop[i]);
            ni_aoiHeight[i].updateVar(deepState.aoiHeight[i]);
        }
        ni_hdrExp0.updateVar(deepState.hdrExp0);
        ni_hdrExp1.updateVar(deepState.hdrExp1);
        ni_hdrPot0.updateVar(deepState.hdrPot0);
        ni_hdrPot1.updateVar(deepState.hdrPot1);
        ni_lutGamma.updateVar(deepState.lutGamma);

        on_lutEnable.updateVar(deepState.lutEnable);
        on_lutGammaEnable.updateVar(deepState.lutGammaEnable);
        on_fpnEnable.updateVar(deepState.fpnEnable);
        on_dpcEnable.updateVar(deepState.dpcEnable);
        on_hdrEnable.updateVar(deepState.hdrEnable);
        on_hdrAutoTrigEnable.updateVar(deepState.hdrAutoTrigEnable);
        on_acqEnable.updateVar(deepState.acqEnable);
        on_shutterMode.updateVar(deepState.shutterMode);

        ni_gainrgb[0].updateVar(deepState.gainrgb[0]);
        ni_gainrgb[1].updateVar(deepState.gainrgb[1]);
        ni_gainrgb[2].updateVar(deepState.gainrgb[2]);
        ni_gainrgb[3].updateVar(deepState.gainrgb[3]);

        for (int i = 0; i < on_olineInvert.length; i++) {
            on_olineInvert[i].updateVar(deepState.olineInvert[i]);
            on_olineStatus[i].updateVar(deepState.olineStatus[i]);
            lst_olineConfig[i].updateVar(deepState.olineConfig[i]);
        }
        for (int i = 0; i < on_ilineInvert.length; i++) {
            on_ilineInvert[i].updateVar(deepState.ilineInvert[i]);
            on_ilineStatus[i].updateVar(deepState.ilineStatus[i]);
            ni_ilineLow[i].updateVar(deepState.ilineLow[i]);
            ni_ilineHigh[i].updateVar(deepState.ilineHigh[i]);
        }
        for (int i = 0; i < on_ouserOutput.length; i++) {
            on_ouserOutput[i].updateVar(deepState.ouserOutput[i]);
        }
        // Called after all of this class's widgets are updated, so the superclass sees the same
        // complete state.
        super.setMuiInput(state);
    }

    /**
     * Runs a numbered panel command; only command 0 (Update Line Status) does anything here, and
     * the value 100 is returned whatever the command number.
     */
    @Override
    protected int camCommand(OutputStream out,
                             CameraState state, int command) throws SerialControlException {
        BaumerHXC40State deepState = (BaumerHXC40State) state;
        if (command == 0) {
            int r = queryInt(0x80001408);
            for (int i = 0; i < deepState.olineStatus.length; i++) {
                // Register 0x80001408 carries output line i at bit i + 7 and input line i at bit
                // i; for r = 0x81, olineStatus[0] and ilineStatus[0] are both 1 and the rest are
                // 0.
                deepState.olineStatus[i] = (r >> (i + 0x07)) & 1;
            }
            for (int i = 0; i < deepState.ilineStatus.length; i++) {
                deepState.ilineStatus[i] = (r >> (i + 0x00)) & 1;
            }
        }
        return 100;
    }

    /**
     * Applies the cross-field rules after an edit; source is the widget that changed, or null, and
     * picks which side of each conflict gives way.
     */
    @Override
    protected void setStateConstraints(Object source,
                                       CameraState state) {
        BaumerHXC40State deepState = (BaumerHXC40State) state;

        // Keeps the HDR portions summing to at most 255. With 200 and 100 after editing portion 0,
        // portion 1 becomes 55; after any other source, portion 0 gives way instead.
        if (deepState.hdrExp0 + deepState.hdrExp1 > 255) {
            if (source == ni_hdrExp0) {
                deepState.hdrExp1 = 255 - deepState.hdrExp0;
            } else {
                deepState.hdrExp0 = 255 - deepState.hdrExp1;
            }
        }

        // With more than 8 bits per pixel, CL taps are capped at 4. Choosing 8 or 10 taps drops
        // the format to 8 bits in the same family; any other edit clamps the taps back to 4.
        if ((deepState.pixelFormat & 0xFF) > 8) {
            if (deepState.clTaps > 4) {
                if (source == lst_clTaps) {
                    deepState.pixelFormat = (deepState.pixelFormat & 0xFF00) | 8;
                } else {
                    deepState.clTaps = 4;
                }
            }
        }
        // A 24 MHz clock excludes 12-bit output, and 20 MHz requires it. The rule order keeps them
        // from undoing each other: editing the format to 12 bits switches to 20 MHz, and other
        // edits lower the depth to 10 bits.
        if (deepState.sensorClock == 24 && (deepState.pixelFormat & 0xFF) == 12) {
            if (source == lst_pixelFormat) {
                deepState.sensorClock = 20;
            } else {
                deepState.pixelFormat = (deepState.pixelFormat & 0xFF00) | 10;
            }
        }
        // The reverse case: at 20 MHz any depth below 12 is resolved by moving to 24 MHz when the
        // format was edited, or by raising the format to 12 bits otherwise.
        if (deepState.sensorClock == 20 && (deepState.pixelFormat & 0xFF) < 12) {
            if (source == lst_pixelFormat) {
                deepState.sensorClock = 24;
            } else {
                deepState.pixelFormat = (deepState.pixelFormat & 0xFF00) | 12;
            }
        }

        // Cameras without the multi-AOI register always work with a single AOI.
        if (!isV2) {
            deepState.aoiN = 1;
        }
        // With one AOI, subsample and binning are honoured and the window is bounded by the full
        // sensor; with several, both are forced to disabled and the AOIs are stacked.
        if (deepState.aoiN == 1) {
            // The bytes unpack as x from the low byte and y from the high byte, so 0x0102 gives x
            // = 2 and y = 1.
            int x = (deepState.subsample & 0xFF) >> 0;
            int y = (deepState.subsample & 0xFF00) >> 8;
            int xbin = (deepState.binning & 0xFF) >> 0;
            int ybin = (deepState.binning & 0xFF00) >> 8;
            // Vertical subsampling and vertical binning cannot both be above 1. Editing binning
            // resets the subsample factor, and any other source resets the binning factor.
            if (y > 1 && ybin > 1) {
                if (source == lst_binning) {
                    y = 1;
                } else {
                    ybin = 1;
                }
            }
            // Writes back the possibly changed factors; x and y are then raised to the binning
            // factors for the size checks below.
            deepState.subsample = (y << 8) | x;
            deepState.binning = (ybin << 8) | xbin;
            x = Math.max(x, xbin);
            y = Math.max(y, ybin);

            // Pass 0 applies only the fit rule tied to the edited widget, so the value the user
            // just changed is the one kept; pass 1 applies every rule so the result fits whatever
            // the source.
            for (int pass = 0; pass < 2; pass++) {
                deepState.aoiWidth = Math.max(deepState.aoiWidth, Math.max(y, deepState.MINWIDTH));
                deepState.aoiHeight[0] = Math.max(deepState.aoiHeight[0], Math.max(x, deepState.MINHEIGHT));
                // When top was edited, height shrinks so top plus height fits within MAXHEIGHT;
                // when height was edited, top moves up instead.
                if (source == ni_aoiTop[0] || pass > 0) {
                    if (deepState.aoiTop[0] + deepState.aoiHeight[0] > deepState.MAXHEIGHT) {
                        deepState.aoiHeight[0] = deepState.MAXHEIGHT - deepState.aoiTop[0];
                    }
                }
                if (source == ni_aoiHeight[0] || pass > 0) {
                    if (deepState.aoiTop[0] + deepState.aoiHeight[0] > deepState.MAXHEIGHT) {
                        deepState.aoiTop[0] = deepState.MAXHEIGHT - deepState.aoiHeight[0];
                    }
                }
                if (source == ni_aoiLeft || pass > 0) {
                    if (deepState.aoiLeft + deepState.aoiWidth > deepState.MAXWIDTH) {
                        deepState.aoiWidth = deepState.MAXWIDTH - deepState.aoiLeft;
                    }
                }
                if (source == ni_aoiWidth || pass > 0) {
                    if (deepState.aoiLeft + deepState.aoiWidth > deepState.MAXWIDTH) {
                        deepState.aoiLeft = deepState.MAXWIDTH - deepState.aoiWidth;
                    }
                }
                // Rounds down to a multiple of MODWIDTH or MODHEIGHT with a floor at the minimum;
                // with MODWIDTH 16 a width of 100 becomes 96.
                deepState.aoiWidth = Math.max(deepState.MINWIDTH, (deepState.aoiWidth / deepState.MODWIDTH) * deepState.MODWIDTH);
                deepState.aoiHeight[0] = Math.max(deepState.MINHEIGHT, (deepState.aoiHeight[0] / deepState.MODHEIGHT) * deepState.MODHEIGHT);
            }
        } else {
            // Several AOIs use no subsampling or binning, so both are reset to 0x0101 (disabled).
            deepState.subsample = 0x0101;
            deepState.binning = 0x0101;
            // xymod stays 1 in this branch, so the divide-and-multiply rounding below leaves
            // values unchanged and only the lower bound of 1 has an effect.
            int xymod = 1;
            for (int pass = 0; pass < 2; pass++) {
                deepState.aoiWidth = Math.max(deepState.aoiWidth, xymod);
                deepState.aoiWidth = xymod * (deepState.aoiWidth / xymod);
                if (source == ni_aoiLeft || pass > 0) {
                    if (deepState.aoiLeft + deepState.aoiWidth > deepState.MAXWIDTH) {
                        deepState.aoiWidth = deepState.MAXWIDTH - deepState.aoiLeft;
                    }
                }
                if (source == ni_aoiWidth || pass > 0) {
                    if (deepState.aoiLeft + deepState.aoiWidth > deepState.MAXWIDTH) {
                        deepState.aoiLeft = deepState.MAXWIDTH - deepState.aoiWidth;
                    }
                }
                // topInc is the bottom row of the previous AOI, so each AOI starts at or below the
                // one before it.
                int topInc = 0;
                for (int i = 0; i < deepState.aoiHeight.length; i++) {
                    // Slots beyond aoiN are zeroed, which makes a later state comparison register
                    // a change when aoiN shrinks.
                    if (i >= deepState.aoiN) {
                        deepState.aoiHeight[i] = 0;
                        deepState.aoiTop[i] = 0;
                    } else if (deepState.aoiN == 1) {
                        // With exactly one AOI, height is kept between 1 and MAXHEIGHT and top
                        // between 0 and MAXHEIGHT − 1 before the top-versus-height fit.
                        deepState.aoiHeight[i] = xymod * (deepState.aoiHeight[i] / xymod);
                        deepState.aoiHeight[i] = Math.min(deepState.MAXHEIGHT, Math.max(deepState.aoiHeight[i], xymod));
                        deepState.aoiTop[i] = xymod * (deepState.aoiTop[i] / xymod);
                        deepState.aoiTop[i] = Math.max(0, Math.min(deepState.aoiTop[i], deepState.MAXHEIGHT - xymod));
                        if (source == ni_aoiTop[i] || pass > 0) {
                            if (deepState.aoiTop[i] + deepState.aoiHeight[i] > deepState.MAXHEIGHT) {
                                deepState.aoiHeight[i] = deepState.MAXHEIGHT - deepState.aoiTop[i];
                            }
                        }
                        if (source == ni_aoiHeight[i] || pass > 0) {
                            if (deepState.aoiTop[i] + deepState.aoiHeight[i] > deepState.MAXHEIGHT) {
                                deepState.aoiTop[i] = deepState.MAXHEIGHT - deepState.aoiHeight[i];
                            }
                        }
                    } else {
                        // hLimit1 reserves one row for each AOI still below this one; hLimit2 caps
                        // the top. With MAXHEIGHT 1000, aoiN 3, i 0 and topInc 0, hLimit1 is 998
                        // and hLimit2 is 997.
                        int hLimit1 = deepState.MAXHEIGHT - topInc - xymod * (deepState.aoiN - (i + 1));
                        int hLimit2 = deepState.MAXHEIGHT - xymod * (deepState.aoiN - i);
                        deepState.aoiTop[i] = xymod * (deepState.aoiTop[i] / xymod);
                        deepState.aoiTop[i] = Math.min(deepState.aoiTop[i], hLimit2);
                        deepState.aoiTop[i] = Math.max(deepState.aoiTop[i], topInc);
                        deepState.aoiHeight[i] = xymod * (deepState.aoiHeight[i] / xymod);
                        deepState.aoiHeight[i] = Math.max(deepState.aoiHeight[i], xymod);
                        deepState.aoiHeight[i] = Math.min(deepState.aoiHeight[i], hLimit1);
                        // The edited field wins again: a new height pushes top up, a new top trims
                        // height, keeping top plus height within topInc + hLimit1.
                        if (source == ni_aoiHeight[i] || pass > 0) {
                            if (deepState.aoiTop[i] + deepState.aoiHeight[i] > topInc + hLimit1) {
                                deepState.aoiTop[i] = topInc + hLimit1 - deepState.aoiHeight[i];
                            }
                        }
                        if (source == ni_aoiTop[i] || pass > 0) {
                            if (deepState.aoiTop[i] + deepState.aoiHeight[i] > topInc + hLimit1) {
                                deepState.aoiHeight[i] = topInc + hLimit1 - deepState.aoiTop[i];
                            }
                        }
                        // The next AOI's lower bound for its top is this AOI's bottom edge.
                        topInc = deepState.aoiTop[i] + deepState.aoiHeight[i];
                    }
                }
            }
        }

        // Passes gain and the four colour gains through the same 12-bit fixed-point conversion
        // pair that upload and download use, so the state holds a value the register can carry
        // exactly.
        deepState.gain = IntX.fromFixedPoint(
                IntX.toFixedPoint(deepState.gain, 12), 12);
        for (int i = 0; i < 4; i++) {
            deepState.gainrgb[i] = IntX.fromFixedPoint(
                    IntX.toFixedPoint(deepState.gainrgb[i], 12), 12);
        }
        // Exposure and trigger delay are rounded to three decimals, matching the factor of 1000
        // used for the registers; 1.23456 becomes 1.235.
        deepState.exposure = IntX.round(deepState.exposure * 1000) / 1000.0;
        deepState.triggerDelay = IntX.round(deepState.triggerDelay * 1000) / 1000.0;
        super.setStateConstraints(source, deepState);
    }

    /**
     * Reads the identification and status registers, probes for second-generation firmware and
     * remembers two control registers for later read-modify-write.
     */
    @Override
    protected void camDownloadID(CameraState state) throws SerialControlException {
        BaumerHXC40State deepState = (BaumerHXC40State) state;
        // Every field is reset before querying; if a required query throws, the fields not yet
        // reached stay empty or zero instead of keeping old values.
        deepState.manufacturerName = "";
        deepState.modelName = "";
        deepState.deviceVersion = "";
        deepState.serialNumber = "";
        deepState.userDefinedName = "";
        deepState.sensorTemp = 0;
        deepState.sensorVersion = 0;
        deepState.frameCounter = 0;
        deepState.imageWidth = 0;
        deepState.imageHeight = 0;
        deepState.readoutPeriod = 0;
        // String registers are read as nChar bytes, and NUL characters are then removed from the
        // decoded text.
        deepState.manufacturerName = StringX.removeChar(queryString(0x48, 0x20), '\0');
        deepState.modelName = StringX.removeChar(queryString(0x68, 0x20), '\0');
        deepState.deviceVersion = StringX.removeChar(queryString(0x88, 0x20), '\0');
        deepState.serialNumber = StringX.removeChar(queryString(0xD8, 0x10), '\0');
        // The user-defined name and the sensor version are optional; a failed query for either is
        // ignored and the reset value is kept.
        try {
            deepState.userDefinedName = StringX.removeChar(queryString(0xE8, 0x20), '\0');
        } catch (SerialControlException sce) {
        }
        // The temperature register is treated as fixed point with 8 fractional bits, and the
        // readout period is stored as the raw count divided by 1000.
        deepState.sensorTemp = IntX.fromFixedPoint(queryInt(0xF0004100), 8);
        deepState.frameCounter = queryInt(0xF0004080);
        deepState.readoutPeriod = ((double) queryInt(0xF0004400)) / 1000.0;
        // One register holds the image size: width in the low 16 bits and height in the bits
        // above, taken with an arithmetic shift.
        int ivalue = queryInt(0xF0004088);
        deepState.imageWidth = (0xFFFF & (ivalue >> 0));
        deepState.imageHeight = (ivalue >> 16);
        // reg4000 and reg4050 are kept so camUploadState can rewrite only the bits it controls in
        // those registers.
        deepState.reg4000 = queryInt(0xF0004000);
        deepState.reg4050 = queryInt(0xF0004050);
        // The multi-AOI register only exists on second-generation firmware.
        try {
            // Whether this read succeeds decides isV2, which then selects registers and enables
            // controls elsewhere; a failure is the expected result on older firmware.
            queryInt(0xF0004438);
            isV2 = true;
        } catch (SerialControlException sce) {
            isV2 = false;
        }
        try {
            deepState.sensorVersion = queryInt(0xF0004600);
        } catch (SerialControlException sce) {
        }
        super.camDownloadID(deepState);
    }

    /**
     * Writes the settings of state1 to the camera, sending only groups whose fields differ from
     * state2, or every group when state2 is null. With a non-null out the commands are written to
     * that stream instead of the port.
     */
    @Override
    protected int camUploadState(OutputStream out, CameraState state1,
                                 CameraState state2) throws SerialControlException {
        BaumerHXC40State newState = (BaumerHXC40State) state1;
        BaumerHXC40State oldState = (BaumerHXC40State) state2;

        // Mirror is sent only on mono models; on colour models the value is kept in the state but
        // never written.
        if (oldState == null || newState.mirrorImage != oldState.mirrorImage) {
            if (isMono) {
                send(out, 0xF000406C, newState.mirrorImage);
            }
        }
        // Any change to left, width or any top or height rewrites the whole AOI setup. The
        // comparisons cover the full arrays, so zeroed unused slots count too.
        if (oldState == null || newState.aoiLeft != oldState.aoiLeft
                || newState.aoiWidth != oldState.aoiWidth
                || !MuiPeer.intArrayEqual(newState.aoiTop, oldState.aoiTop, newState.aoiTop.length)
                || !MuiPeer.intArrayEqual(newState.aoiHeight, oldState.aoiHeight, newState.aoiHeight.length)) {

            // Single-AOI mode first clears the multi-AOI register on V2, then packs left with
            // top[0] and width with height[0], each as low/high 16-bit halves.
            if (newState.aoiN == 1) {
                if (isV2) {
                    send(out, 0xF0004438, 0);
                }
                send(out, 0xF0004018, newState.aoiLeft | (newState.aoiTop[0] << 16));
                send(out, 0xF000401C, newState.aoiWidth | (newState.aoiHeight[0] << 16));
            } else {
                // Multi-AOI mode writes the same IntX.mask(aoiN) value into both bytes of the
                // enable register, then one left/width and one top/height word per AOI at a stride
                // of 4; all AOIs share left and width.
                send(out, 0xF0004438, IntX.mask(newState.aoiN) << 8 | IntX.mask(newState.aoiN));
                for (int i = 0; i < newState.aoiN; i++) {
                    send(out, 0xF0004440 + (i * 4), newState.aoiLeft | (newState.aoiWidth << 16));
                    send(out, 0xF0004460 + (i * 4), newState.aoiTop[i] | (newState.aoiHeight[i] << 16));
                }
            }
        }
        // The CL tap count goes to a different register on V2 and older firmware; camDownloadState
        // reads from the same pair.
        if (oldState == null || newState.clTaps != oldState.clTaps) {
            if (isV2) {
                send(out, 0x80000008, newState.clTaps);
            } else {
                send(out, 0x80000108, newState.clTaps);
            }
        }
        if (oldState == null || newState.testPattern != oldState.testPattern) {
            send(out, 0xF0004064, newState.testPattern);
        }
        // Sensor taps are sent divided by 4 (2→0, 4→1, 8→2, 16→4); camDownloadState maps 0 back to
        // 2 and multiplies the rest by 4.
        if (oldState == null || newState.sensorTaps != oldState.sensorTaps) {
            send(out, 0xF0004028, newState.sensorTaps / 4);
        }
        // 20 and 24 MHz share code 2; download tells them apart by the pixel depth, which the
        // constraints tie to the clock (12 bits with 20 MHz).
        if (oldState == null || newState.sensorClock != oldState.sensorClock) {
            switch (newState.sensorClock) {
                case 20:
                case 24:
                    send(out, 0xF0004814, 2);
                    break;
                case 40:
                    send(out, 0xF0004814, 1);
                    break;
                case 48:
                    send(out, 0xF0004814, 0);
                    break;
            }
        }
        // Each of the six format values has its own register code; camDownloadState's switch
        // decodes the same six codes.
        if (oldState == null || newState.pixelFormat != oldState.pixelFormat) {
            if (newState.pixelFormat == IntX.CC('m', 8)) {
                send(out, 0xF0004040, 0x01080001);
            }
            if (newState.pixelFormat == IntX.CC('m', 10)) {
                send(out, 0xF0004040, 0x01100003);
            }
            if (newState.pixelFormat == IntX.CC('m', 12)) {
                send(out, 0xF0004040, 0x01100005);
            }
            if (newState.pixelFormat == IntX.CC('b', 8)) {
                send(out, 0xF0004040, 0x01080009);
            }
            if (newState.pixelFormat == IntX.CC('b', 10)) {
                send(out, 0xF0004040, 0x0110000D);
            }
            if (newState.pixelFormat == IntX.CC('b', 12)) {
                send(out, 0xF0004040, 0x01100011);
            }
        }
        // Mono only: subsample, binning and brightness correction are combined into one register
        // word.
        if (oldState == null
                || newState.subsample != oldState.subsample || newState.binning != oldState.binning
                || newState.brightCorrect != oldState.brightCorrect
                ) {
            if (isMono) {
                int x = (newState.subsample & 0xFF) >> 0;
                int y = (newState.subsample & 0xFF00) >> 8;
                int xbin = (newState.binning & 0xFF) >> 0;
                int ybin = (newState.binning & 0xFF00) >> 8;
                // Binning factors are raised to the subsample factors. For subsample 0x0202 and
                // binning 0x0101, both bin factors become 2, giving 1 | 1 << 8 | 0x20000 | 0x40000
                // = 0x60101, plus 0x10000 if brightness correction is on.
                ybin = Math.max(y, ybin);
                xbin = Math.max(x, xbin);

                send(out, 0xF0004020, (ybin - 1)
                        | ((xbin - 1) << 8)
                        | (y > 1 ? 0x20000 : 0x0)
                        | (x > 1 ? 0x40000 : 0x0)
                        | (newState.brightCorrect != 0 ? 0x10000 : 0x0));
            }
        }
        // Only the low 16 bits of gain are replaced; the upper half comes from the reg4050 value
        // read in camDownloadID, so an ID download is needed first for that half to match the
        // camera.
        if (oldState == null || newState.gain != oldState.gain) {
            send(out, 0xF0004050, (newState.reg4050 & 0xFFFF0000)
                    | IntX.toFixedPoint(newState.gain, 12));
        }
        if (oldState == null || newState.offset != oldState.offset) {
            send(out, 0xF000404C, newState.offset);
        }
        // Exposure is sent as round(exposure × 1000), the inverse of the division by 1000 on
        // download.
        if (oldState == null || newState.exposure != oldState.exposure) {
            send(out, 0xF0004010, IntX.round(newState.exposure * 1000));
        }
        // A zero period means not fixed. Otherwise adding Integer.MIN_VALUE sets the top bit as
        // the fixed flag: 33.333 becomes 33333 (0x8235) and is sent as 0x80008235; download masks
        // the flag off with 0x7FFFFFFF.
        if (oldState == null || newState.framePeriod != oldState.framePeriod
                || newState.fixFrameRate != oldState.fixFrameRate) {
            if (newState.fixFrameRate == 0) {
                send(out, 0xF000403C, 0);
            } else {
                send(out, 0xF000403C, IntX.round(newState.framePeriod * 1000) + Integer.MIN_VALUE);
            }
        }
        // Any trigger-related change rewrites all trigger registers together.
        if (oldState == null
                || newState.triggerDelay != oldState.triggerDelay
                || newState.triggerSource != oldState.triggerSource
                || newState.triggerMode != oldState.triggerMode
                || newState.triggerPolarity != oldState.triggerPolarity
                || newState.triggerExposure != oldState.triggerExposure) {

            // Free-run writes 0; triggered mode writes 4, 12 or 20 for programmed, pulse-width or
            // edge-to-edge exposure, and an unlisted exposure value sends no mode word.
            if (newState.triggerMode == 'f') {
                send(out, 0xF0004034, 0);
            } else {
                switch (newState.triggerExposure) {
                    case 'p':
                        send(out, 0xF0004034, 4);
                        break;
                    case 'x':
                        send(out, 0xF0004034, 12);
                        break;
                    case 'e':
                        send(out, 0xF0004034, 20);
                        break;
                }
            }
            // Delay, polarity and source are written even in free-run; polarity 'p' is sent as 1
            // and anything else as 0.
            send(out, 0x80001008, IntX.round(newState.triggerDelay * 1000));
            send(out, 0x8000100C, newState.triggerPolarity == 'p' ? 1 : 0);
            send(out, 0x80001000, newState.triggerSource);
        }
        // Read-modify-write of the control register: starts from reg4000 captured at ID download
        // and sets or clears only the bits handled here.
        if (oldState == null
                || newState.lutEnable != oldState.lutEnable
                || newState.acqEnable != oldState.acqEnable
                || newState.hdrEnable != oldState.hdrEnable
                || newState.hdrAutoTrigEnable != oldState.hdrAutoTrigEnable
                || newState.fpnEnable != oldState.fpnEnable
                || newState.dpcEnable != oldState.dpcEnable) {
            int reg = newState.reg4000;
            reg = newState.lutEnable != 0 ? reg | 0x00080000 : reg & ~0x00080000;
            // Acquisition uses the opposite sense: the bit is set when acqEnable is 0, and
            // camDownloadState reads a clear bit as enabled.
            reg = newState.acqEnable == 0 ? reg | 0x00000002 : reg & ~0x00000002;
            if (isV2) {
                reg = newState.fpnEnable != 0 ? reg | 0x08000000 : reg & ~0x08000000;
                reg = newState.dpcEnable != 0 ? reg | 0x00000800 : reg & ~0x00000800;
                reg = newState.hdrEnable != 0 ? reg | 0x00400000 : reg & ~0x00400000;
                reg = newState.hdrAutoTrigEnable != 0 ? reg | 0x00000040 : reg & ~0x00000040;
            }
            send(out, 0xF0004000, reg);
        }
        // Each HDR word packs the exposure portion in bits 8–15 and the potential in the low bits;
        // both words are resent when any HDR value or the enable changes.
        if (oldState == null
                || newState.hdrEnable != oldState.hdrEnable
                || newState.hdrExp0 != oldState.hdrExp0
                || newState.hdrExp1 != oldState.hdrExp1
                || newState.hdrPot0 != oldState.hdrPot0
                || newState.hdrPot1 != oldState.hdrPot1
                ) {
            send(out, 0xF0004500, (newState.hdrExp0 << 8) | newState.hdrPot0);
            send(out, 0xF0004504, (newState.hdrExp1 << 8) | newState.hdrPot1);
        }
        // Gamma is written with 7 fractional bits only while gamma is enabled; turning it off
        // sends nothing, so the camera keeps its last gamma value.
        if (oldState == null
                || newState.lutGamma != oldState.lutGamma
                || newState.lutEnable != oldState.lutEnable
                || newState.lutGammaEnable != oldState.lutGammaEnable
                ) {
            if (newState.lutGammaEnable != 0) {
                send(out, 0xF0004068, IntX.toFixedPoint(newState.lutGamma, 7));
            }
        }
        if (oldState == null
                || newState.shutterMode != oldState.shutterMode
                ) {
            send(out, 0xF0004014, newState.shutterMode ^ 0x00000000);
        }
        // The four colour gains go to consecutive registers, and only on colour models.
        if (oldState == null
                || newState.gainrgb[0] != oldState.gainrgb[0]
                || newState.gainrgb[1] != oldState.gainrgb[1]
                || newState.gainrgb[2] != oldState.gainrgb[2]
                || newState.gainrgb[3] != oldState.gainrgb[3]
                ) {
            if (isColor) {
                for (int i = 0; i < 4; i++) {
                    send(out, 0xF0004054 + (i * 4), IntX.toFixedPoint(newState.gainrgb[i], 12));
                }
            }
        }
        // For each output line the invert flag goes to base + i × 20, and the configCodes entry is
        // split into its high and low 32 bits. Config 5 (0x0000008000000000) is sent as 0x80 and
        // 0.
        if (oldState == null
                || !MuiPeer.intArrayEqual(newState.olineInvert, oldState.olineInvert, newState.olineInvert.length)
                || !MuiPeer.intArrayEqual(newState.olineConfig, oldState.olineConfig, newState.olineConfig.length)
                ) {
            for (int i = 0; i < newState.olineInvert.length; i++) {
                send(out, 0x8000208C + (i * 20), newState.olineInvert[i]);
                long val = configCodes[newState.olineConfig[i]];
                send(out, 0x80002090 + (i * 20), (int) (val >> 32));
                send(out, 0x80002094 + (i * 20), (int) (val >> 0));
            }
        }
        // Input lines are rewritten together. Debounce times are converted with
        // MathX.interpolateYtoX over the ranges 0–400000 and 0–5000, and camDownloadState uses
        // interpolateXtoY with the same ranges so the two conversions pair up.
        if (oldState == null
                || !MuiPeer.intArrayEqual(newState.ilineInvert, oldState.ilineInvert, newState.ilineInvert.length)
                || !MuiPeer.dblArrayEqual(newState.ilineLow, oldState.ilineLow, newState.ilineLow.length)
                || !MuiPeer.dblArrayEqual(newState.ilineHigh, oldState.ilineHigh, newState.ilineHigh.length)
                ) {
            for (int i = 0; i < newState.ilineInvert.length; i++) {
                send(out, 0x80002000 + (i * 20), newState.ilineInvert[i]);
                send(out, 0x8000200C + (i * 20), IntX.round(MathX.interpolateYtoX(newState.ilineLow[i], 0, 400000, 0, 5000)));
                send(out, 0x80002010 + (i * 20), IntX.round(MathX.interpolateYtoX(newState.ilineHigh[i], 0, 400000, 0, 5000)));
            }
        }
        // Output i's value is shifted left by i and ORed in, so outputs {1, 0, 1} give 5.
        if (oldState == null
                || !MuiPeer.intArrayEqual(newState.ouserOutput, oldState.ouserOutput, newState.ouserOutput.length)
                ) {
            int val = 0;
            for (int i = 0; i < newState.ouserOutput.length; i++) {
                val |= newState.ouserOutput[i] << i;
            }
            send(out, 0x8000140C, val);
        }
        // The superclass upload runs after all of this class's registers and supplies the return
        // value.
        return super.camUploadState(out, newState, oldState);
    }

    /**
     * Reads every setting register back into the state; fields for features this model or firmware
     * lacks keep their current values.
     */
    @Override
    protected void camDownloadState(CameraState state) throws SerialControlException {
        BaumerHXC40State deepState = (BaumerHXC40State) state;
        // Register choices follow isMono and isV2, so camDownloadID should have run first to set
        // isV2.
        if (isMono) {
            deepState.mirrorImage = queryInt(0xF000406C);
        }
        if (isV2) {
            deepState.clTaps = queryInt(0x80000008);
        } else {
            deepState.clTaps = queryInt(0x80000108);
        }
        // Sensor taps are the inverse of the upload: 0 → 2, otherwise the register value times 4.
        int r = queryInt(0xF0004028);
        deepState.sensorTaps = (r == 0) ? 2 : r * 4;
        deepState.testPattern = queryInt(0xF0004064);
        // Unrecognized format codes leave pixelFormat unchanged. The format is read before the
        // clock because clock code 2 is decoded from the bit depth.
        switch (queryInt(0xF0004040)) {
            case 0x01080001:
                deepState.pixelFormat = IntX.CC('m', 8);
                break;
            case 0x01080009:
                deepState.pixelFormat = IntX.CC('b', 8);
                break;
            case 0x01100003:
                deepState.pixelFormat = IntX.CC('m', 10);
                break;
            case 0x01100005:
                deepState.pixelFormat = IntX.CC('m', 12);
                break;
            case 0x0110000D:
                deepState.pixelFormat = IntX.CC('b', 10);
                break;
            case 0x01100011:
                deepState.pixelFormat = IntX.CC('b', 12);
                break;
        }
        // Code 2 becomes 20 MHz for 12-bit formats and 24 MHz otherwise, mirroring the shared code
        // used on upload; unknown codes leave the clock unchanged.
        switch (queryInt(0xF0004814)) {
            case 0:
                deepState.sensorClock = 48;
                break;
            case 1:
                deepState.sensorClock = 40;
                break;
            case 2:
                deepState.sensorClock = ((deepState.pixelFormat & 0xFF) == 12) ? 20 : 24;
                break;
        }
        if (isMono) {
            int flags = queryInt(0xF0004020);
            int x = (flags & 0xFF) + 1;
            int y = ((flags >> 8) & 0xFF) + 1;
            int x1 = (flags & 0x00020000) != 0 ? x : 1;
            int y1 = (flags & 0x00020000) != 0 ? 1 : x;
            int xbin = (flags & 0x00040000) != 0 ? y : 1;
            int ybin = (flags & 0x00040000) != 0 ? 1 : y;
            deepState.subsample = (x1 << 8) | xbin;
            deepState.binning = (y1 << 8) | ybin;
            deepState.brightCorrect = (flags & 0x00010000) != 0 ? 1 : 0;
        }
        // Only the low 16 bits hold the gain; the upper half belongs to the part of reg4050 that
        // upload preserves.
        deepState.gain = IntX.fromFixedPoint(queryInt(0xF0004050) & 0xFFFF, 12);
        deepState.offset = queryInt(0xF000404C);
        deepState.exposure = ((double) queryInt(0xF0004010)) / 1000.0;
        // A zero register means not fixed and leaves framePeriod as it was; otherwise the top bit
        // is masked off before dividing by 1000.
        r = queryInt(0xF000403C);
        if (r == 0) {
            deepState.fixFrameRate = 0;
        } else {
            deepState.fixFrameRate = 1;
            deepState.framePeriod = ((double) (r & 0x7FFFFFFF)) / 1000.0;
        }
        // The trigger mode word maps back to 'f' or to 's' plus an exposure mode; unknown values
        // leave both unchanged.
        switch (queryInt(0xF0004034)) {
            case 0:
                deepState.triggerMode = 'f';
                break;
            case 4:
                deepState.triggerMode = 's';
                deepState.triggerExposure = 'p';
                break;
            case 12:
                deepState.triggerMode = 's';
                deepState.triggerExposure = 'x';
                break;
            case 20:
                deepState.triggerMode = 's';
                deepState.triggerExposure = 'e';
                break;
        }
        // Delay is divided by 1000, and polarity is 'p' for any non-zero register value and 'n'
        // for zero.
        deepState.triggerDelay = queryInt(0x80001008) / 1000.0;
        deepState.triggerPolarity = queryInt(0x8000100C) != 0 ? 'p' : 'n';
        deepState.triggerSource = queryInt(0x80001000);

        // The AOI count is the smaller of the set-bit counts in the two low bytes, and at least 1,
        // so a register with one byte empty still reads as a single AOI.
        if (!isV2) {
            deepState.aoiN = 1;
        } else {
            r = queryInt(0xF0004438);
            deepState.aoiN = Math.max(1, Math.min(IntX.bitcount((r >> 8) & 0xFF),
                    IntX.bitcount((r >> 0) & 0xFF)));
        }
        // Single-AOI mode reads packed left/top and width/height words; multi-AOI mode reads the
        // per-AOI pairs at a stride of 4.
        if (deepState.aoiN == 1) {
            r = queryInt(0xF0004018);
            deepState.aoiLeft = (r & 0xFFFF);
            deepState.aoiTop[0] = (r >> 16);
            r = queryInt(0xF000401C);
            deepState.aoiWidth = (r & 0xFFFF);
            deepState.aoiHeight[0] = (r >> 16);
        } else {
            for (int i = 0; i < deepState.aoiN; i++) {
                int r1 = queryInt(0xF0004440 + (i * 4));
                int r2 = queryInt(0xF0004460 + (i * 4));
                // Left and width are shared by all AOIs, so each pass overwrites them and the last
                // AOI's values remain.
                deepState.aoiLeft = (r1 & 0xFFFF);
                deepState.aoiWidth = ((r1 >> 16) & 0xFFFF);
                deepState.aoiTop[i] = (r2 & 0xFFFF);
                deepState.aoiHeight[i] = ((r2 >> 16) & 0xFFFF);
            }
        }
        // The bits decoded here are the same bits camUploadState sets or clears in reg4000; the
        // V2-only bits are read only on V2.
        r = queryInt(0xF0004000);
        deepState.lutEnable = (r & 0x00080000) != 0 ? 1 : 0;
        deepState.acqEnable = (r & 0x00000002) == 0 ? 1 : 0;
        if (isV2) {
            deepState.dpcEnable = (r & 0x00000800) != 0 ? 1 : 0;
            deepState.fpnEnable = (r & 0x08000000) != 0 ? 1 : 0;
            deepState.hdrEnable = (r & 0x00400000) != 0 ? 1 : 0;
            deepState.hdrAutoTrigEnable = (r & 0x00000040) != 0 ? 1 : 0;
        }
        // HDR portions are taken from bits 8–15 and potentials from the low 6 bits of each word.
        if (isV2) {
            r = queryInt(0xF0004500);
            int r2 = queryInt(0xF0004504);
            deepState.hdrExp0 = (r >> 8) & 0xFF;
            deepState.hdrExp1 = (r2 >> 8) & 0xFF;
            deepState.hdrPot0 = r & 0x3F;
            deepState.hdrPot1 = r2 & 0x3F;
        }

        // Gamma is read unconditionally with 7 fractional bits, although upload writes it only
        // while gamma is enabled.
        deepState.lutGamma = IntX.fromFixedPoint(queryInt(0xF0004068), 7);
        deepState.shutterMode = queryInt(0xF0004014) ^ 0x00000000;

        if (isColor) {
            for (int i = 0; i < 4; i++) {
                deepState.gainrgb[i] = IntX.fromFixedPoint((queryInt(0xF0004054 + (i * 4))) & 0xFFFF, 12);
            }
        }
        // Outputs are rebuilt from the high and low words. The low word is masked with 0xFFFFFFFFL
        // so that its sign bit does not spread into the high half before the OR.
        for (int i = 0; i < deepState.olineInvert.length; i++) {
            deepState.olineInvert[i] = queryInt(0x8000208C + (i * 20));
            long val = (((long) queryInt(0x80002090 + (i * 20))) << 32) | (queryInt(0x80002094 + (i * 20)) & 0xFFFFFFFFL);
            // A linear search through configCodes; if nothing matches, olineConfig keeps its
            // previous value.
            for (int j = 0; j < configCodes.length; j++) {
                if (configCodes[j] == val) {
                    deepState.olineConfig[i] = j;
                }
            }
        }
        // Raw counts are treated as unsigned before conversion, and the debounce times are rounded
        // to whole numbers by IntX.round.
        for (int i = 0; i < deepState.ilineInvert.length; i++) {
            deepState.ilineInvert[i] = queryInt(0x80002000 + (i * 20));
            deepState.ilineLow[i] = IntX.round(
                    MathX.interpolateXtoY(queryInt(0x8000200C + (i * 20)) & 0xFFFFFFFFL, 0, 400000, 0, 5000));
            deepState.ilineHigh[i] = IntX.round(
                    MathX.interpolateXtoY(queryInt(0x80002010 + (i * 20)) & 0xFFFFFFFFL, 0, 400000, 0, 5000));
        }
        // The readout period is refreshed with the rest of the state, as it is by
        // camDownloadMinimalState.
        deepState.readoutPeriod = ((double) queryInt(0xF0004400)) / 1000.0;
        super.camDownloadState(deepState);
    }

    /**
     * A lighter refresh that re-reads only the readout period before running the superclass
     * download.
     */
    @Override
    protected void camDownloadMinimalState(CameraState state) throws SerialControlException {
        BaumerHXC40State deepState = (BaumerHXC40State) state;
        deepState.readoutPeriod = ((double) queryInt(0xF0004400)) / 1000.0;
        super.camDownloadState(deepState);
    }

    /**
     * Builds a write command of "\nW", an 8-digit hex register, a 4-digit field formed from 4 − 4
     * and an 8-digit hex value, ended by "\n\r". With a stream it only writes the text; without
     * one it sends it over the port and waits for an acknowledgement.
     */
    private void send(OutputStream out, int register, int value) throws SerialControlException {
        String data = "\nW" +
                IntX.toUpperCaseHex(register, 8) +
                IntX.toUpperCaseHex(4 - 4, 4) +
                IntX.toUpperCaseHex(value, 8) + "\n\r";
        // Stream output gets no reply check, so exported commands are never validated. An
        // IOException is wrapped with code -22.
        if (out != null) {
            try {
                out.write(StringX.getLowBytes(data));
            } catch (IOException e1) {
                throw new SerialControlException(
                        -22,
                        errorMessage(SerialControlException.mesgIO, e1.getMessage())
                );
            }
        } else {
            send(data);
        }
    }

    /**
     * Sends one raw command and waits for its acknowledgement. It checks the reply status but,
     * unlike query, not a payload length, so it also serves camUploadDataStream.
     */
    private void send(String data) throws SerialControlException {
        // Pending input is polled and discarded first so a stale reply cannot be taken as the
        // answer to this command.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(StringX.getLowBytes(data));
        logXmt(data);
        // Waits until a carriage return arrives or state.timeout milliseconds pass, sleeping 5 ms
        // during the first 100 ms and 25 ms after that, and tickling the status panel on each
        // round.
        long t0 = System.currentTimeMillis();
        while (t0 + state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvHasByte((byte) '\r')) {
                break;
            }
            rs232.sleep((System.currentTimeMillis() - t0) < 100 ? 5 : 25);
            if (pan_status != null) {
                pan_status.tickle();
            }
        }
        rs232.rcvMergeElements();
        // No reply at all gives code -20; a reply shorter than 11 bytes gives code -15.
        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                    -20,
                    errorMessage(SerialControlException.mesgNoResponse, data)
            );
        }
        byte[] response = rs232.rcvQueueElementAt(0);
        logRcv(response);
        rs232.rcvQueueRemoveElementAt(0);
        if (response.length < 11) {
            throw new SerialControlException(
                    -15,
                    errorMessage(SerialControlException.mesgBadResponse, data, new String(response))
            );
        }
        // n is the length of the payload between the leading byte and the 4-character status; the
        // status must read "0000", or the reply is a NACK and code -6 is raised.
        int n = response.length - 11;
        String resp = new String(response, 1 + n, 4);
        if (!resp.equals("0000")) {
            throw new SerialControlException(
                    -6,
                    errorMessage(SerialControlException.mesgNackError, data, new String(response))
            );
        }
    }

    /**
     * Queries nChar bytes and decodes the 2·nChar hex characters that start after the leading
     * byte; a decoding error becomes code -15 with the query text in the message.
     */
    private String queryString(int register, int nChar) throws SerialControlException {
        byte[] response = query(register, nChar);
        try {
            byte b[] = ByteX.hexBytesToBytes(response, 1, nChar * 2);
            return new String(b);
        } catch (NumberFormatException nfe) {
        } catch (IllegalArgumentException iae) {
        }
        throw new SerialControlException(
                -15,
                errorMessage(SerialControlException.mesgBadResponse, queryCmnd(register, nChar), new String(response))
        );
    }

    /**
     * Reads one 32-bit register. The eight hex characters are parsed as a long and narrowed to
     * int, so "FFFFFFFF" becomes -1 and callers mask when they need the unsigned value.
     */
    private int queryInt(int register) throws SerialControlException {
        byte[] response = query(register, 4);
        try {
            return (int) Long.parseLong(new String(response, 1, 8), 16);
        } catch (NumberFormatException nfe) {
        }
        throw new SerialControlException(
                -15,
                errorMessage(SerialControlException.mesgBadResponse, queryCmnd(register, 4), new String(response))
        );
    }

    /**
     * Read command text: "\nR", an 8-digit hex register, and a 4-digit field holding nChar − 4 (0
     * for a word read, 28 for a 32-character string), ended by "\n\r".
     */
    private String queryCmnd(int register, int nChar) {
        return "\nR" +
                IntX.toUpperCaseHex(register, 8) +
                IntX.toUpperCaseHex(nChar - 4, 4) + "\n\r";
    }

    /**
     * Sends a read command and returns the raw reply after checking it; the waiting and status
     * checks match send(String).
     */
    private byte[] query(int register, int nChar) throws SerialControlException {
        String data = queryCmnd(register, nChar);
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(StringX.getLowBytes(data));
        logXmt(data);
        long t0 = System.currentTimeMillis();
        while (t0 + state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvHasByte((byte) '\r')) {
                break;
            }
            rs232.sleep((System.currentTimeMillis() - t0) < 100 ? 5 : 25);
            if (pan_status != null) {
                pan_status.tickle();
            }
        }
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                    -20,
                    errorMessage(SerialControlException.mesgNoResponse, data)
            );
        }
        byte[] response = rs232.rcvQueueElementAt(0);
        logRcv(response);
        rs232.rcvQueueRemoveElementAt(0);
        if (response.length < 11) {
            throw new SerialControlException(
                    -15,
                    errorMessage(SerialControlException.mesgBadResponse, data, new String(response))
            );
        }
        int n = response.length - 11;
        String resp = new String(response, 1 + n, 4);
        if (!resp.equals("0000")) {
            throw new SerialControlException(
                    -6,
                    errorMessage(SerialControlException.mesgNackError, data, new String(response))
            );
        }
        // The payload must be exactly two hex characters per requested byte; for queryInt that
        // means 8, otherwise code -15.
        if (n != (nChar * 2)) {
            throw new SerialControlException(
                    -15,
                    errorMessage(SerialControlException.mesgBadResponse, data, new String(response))
            );
        }
        // The returned array still holds the leading byte, which is why the callers start decoding
        // at offset 1.
        return response;
    }

    /**
     * Sends a text stream command by command, splitting after each carriage return and keeping the
     * '\r' with its command; a trailing part with no '\r' is sent as it stands. Each send waits
     * for its own acknowledgement, so the first failure stops the rest.
     */
    @Override
    protected boolean camUploadDataStream(byte[] bytes) throws SerialControlException {
        String data = new String(bytes);
        while (data.length() > 0) {
            int nl = data.indexOf('\r');
            if (nl < 0) {
                send(data);
                return true;
            }
            send(data.substring(0, nl + 1));
            data = data.substring(nl + 1, data.length());
        }
        return true;
    }

    /**
     * Widget callback: a card change only refreshes enabling and the exposure flip; an input
     * change is first copied into the state, then the superclass handles the action.
     */
    public void muiAction(Object data, Object oldValue, Object newValue) {
        BaumerHXC40State deepState = (BaumerHXC40State) state;
        if (data == card) {
            setMuiDisable(deepState);
            return;
        }
        if (data instanceof MuiInput) {
            getMuiInput(data);
        }
        super.muiAction1(data, oldValue);
    }

    /**
     * Adopts an outside state only when it differs from the current one, copying it into this
     * panel's own state object before handing that object to the superclass.
     */
    public void setState(BaumerHXC40State state) {
        if (this.state.equals(state)) {
            return;
        }
        // Copies into this.state rather than replacing it, so the widget bindings made in the
        // constructor keep pointing at the live state.
        state.copy(state, this.state);
        super.setCameraState(this.state);
    }

    /**
     * Returns a copy of the current camera state.
     */

    public BaumerHXC40State getState() {
        // Returns a clone so callers cannot change the panel's live state behind its widgets.
        return (BaumerHXC40State) state.clone();
    }
}
