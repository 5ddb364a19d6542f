/*
 * Builds the settings panel for an Illunis RMOD camera on a serial port and converts between its
 * controls, an IllunisRmodState and 13-byte hex-encoded command frames. The constructor binds each
 * control to a state field, lays the controls out on tabbed cards and may call showAndTell to open
 * the port. User edits come through muiAction into getMuiInput and then to the superclass.
 * camUploadState writes only the setting groups that differ from the previous state, through xmt
 * and xmt1. camDownloadState and camDownloadID read values back through query, queryS and queryN.
 * All of these share this.state, this.rs232 and the status panel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Overrides the CameraControlRS232 hooks for this camera model. The inherited this.state is always
 * cast to IllunisRmodState, so the state passed into the hooks must be of that type.
 */
class IllunisRmodControl
    extends CameraControlRS232
{
    /**
     * Tabbed container for the nine settings pages. showAndTell and setMuiDisable match its card
     * names as literal strings ("Port" and "ADC  Gain" with two spaces), so renaming a card in the
     * constructor also has to be done there.
     */
    MuiCard card;
    /**
     * Has two faces: false shows an empty panel and true shows the boxed exposure control.
     * setMuiDisable shows the exposure face on every card except Port.
     */
    MuiFlip flp_panexp;
    String cameraModel;
    MuiNumInput ni_temp;
    MuiOnInput on_useInfoDim;
    MuiOnInput on_lowNoise;
    MuiOnInput on_hotPixel;
    MuiOnInput on_pixelDC;
    MuiOnInput on_rowDC;
    MuiOnInput on_colDC;
    /**
     * This field and the other info fields below are read-only status values that camDownloadID
     * fills and setMuiInput displays.
     */
    MuiNumInput ni_infoPixels;
    MuiNumInput ni_infoLines;
    MuiNumInput ni_infoPixelsLVAL;
    MuiNumInput ni_infoLinesFVAL;
    MuiTextInput txt_model;
    MuiTextInput txt_revision;
    MuiTextInput txt_serial;
    MuiTextInput txt_micromajor;
    MuiTextInput txt_sensorserial;
    MuiTextInput txt_fpgamajor;
    MuiTextInput txt_fpgaclk;
    MuiTextInput txt_fpgaminor;
    MuiTextInput txt_microminor;
    MuiTextInput txt_cameratype;
    MuiTextInput txt_cameracode;
    MuiTextInput txt_clkrate;
    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;
    /**
     * Holds 8, 10, 12 or -8, which are the cases of the bit-width switch in camUploadState.
     */
    MuiListInput lst_bitWidth;
    MuiListInput lst_clFormat;
    MuiListInput lst_testPattern;
    MuiListInput lst_strobePolarity;
    MuiListInput lst_triggerPolarity;
    MuiListInput lst_lutMode;
    MuiNumInput ni_lutGamma;
    MuiNumInput ni_dgain;
    MuiNumInput ni_doffs;
    MuiNumInput ni_again;
    MuiNumInput ni_pgain;
    MuiNumInput ni_sgain;
    MuiNumInput ni_aoffs;
    MuiOnInput on_setgain;
    MuiOnInput on_setdgain;
    /**
     * Holds one of the four trigger-mode list values. camUploadState and setMuiDisable compare it
     * against the same IntX.CCC values used to build the list.
     */
    MuiListInput lst_triggerMode;
    /**
     * Holds 105 (Programmed) or 112 (Pulse Width). In the two triggered source modes, 105 makes
     * camUploadState send 1 and anything else makes it send 2.
     */
    MuiListInput lst_trigExposure;
    MuiListInput lst_triggerExposure;
    MuiNumInput ni_exposure;
    MuiNumInput ni_infoLineTime;
    MuiNumInput ni_infoFrameTime;

    /**
     * Overwrites the caller's serial parameters with fixed line settings before showing them. It
     * then creates every control from the state's current values and applies those values back
     * into the state. Next it builds the cards and places them in a border layout, and it opens
     * the connection only when bit 8192 of bitFlags is clear.
     */
    public IllunisRmodControl(MuiInputee parent, IllunisRmodState state, SerialControlParms parms, String preddevice, String cameraModel, SerialControl prefCtrl, String prefSelectControl, int bitFlags) {
        super(parent, state, preddevice, parms, 14525, "", prefCtrl);
        this.cameraModel = cameraModel;
        // The fixed line settings replace whatever the caller passed in parms, because the same
        // object is changed in place.
        parms.baud = 9600;
        parms.bits = 8;
        parms.parity = 'n';
        parms.stopbits = 10;
        parms.flow = 0;
        // Pushes the overwritten parms into the inherited port-parameter panel so that the panel
        // shows the fixed settings.
        this.pck_rs232parm.setParms(parms);
        MoiFrases frases = new MoiFrases(this.getClass());
        // These four tip strings are combined below. Identification fields join two of them with
        // no space, while status and adjustment tips put two spaces between them.
        String TIP_IDENT = "Identification, as reported by the camera.";
        String TIP_STATUS = "Status, as reported by the camera.";
        String TIP_MANUAL = "See the Illunis camera's manual for more information.";
        String TIP_ADJUST = "Adjustment of the camera's operating mode.";
        this.ni_temp = new MuiNumInput(this, frases, "Camera Temp.", null, new RefDblVar(state.temp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, 3);
        this.ni_temp.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.txt_model = new MuiTextInput(this, frases, "Model", new RefStringVar(state.model), MuiStyle.intWidth, false, 11);
        this.txt_revision = new MuiTextInput(this, frases, "Hardware Revision", new RefStringVar(state.revision), MuiStyle.intWidth, false, 11);
        this.txt_serial = new MuiTextInput(this, frases, "Camera Serial", new RefStringVar(state.serial), MuiStyle.intWidth, false, 11);
        this.txt_micromajor = new MuiTextInput(this, frases, "Firmware", new RefStringVar(state.micromajor), MuiStyle.intWidth, false, 11);
        this.txt_sensorserial = new MuiTextInput(this, frases, "Sensor Serial", new RefStringVar(state.sensorserial), MuiStyle.intWidth, false, 11);
        this.txt_fpgamajor = new MuiTextInput(this, frases, "FPGA Major", new RefStringVar(state.fpgamajor), MuiStyle.intWidth, false, 11);
        this.txt_fpgaminor = new MuiTextInput(this, frases, "FPGA Minor", new RefStringVar(state.fpgaminor), MuiStyle.intWidth, false, 11);
        this.txt_fpgaclk = new MuiTextInput(this, frases, "FPGA Clk", new RefStringVar(state.fpgaclk), MuiStyle.intWidth, false, 11);
        this.txt_microminor = new MuiTextInput(this, frases, "Firmware Minor", new RefStringVar(state.microminor), MuiStyle.intWidth, false, 11);
        this.txt_clkrate = new MuiTextInput(this, frases, "Clock Rate", new RefStringVar(state.clkrate), MuiStyle.intWidth, false, 11);
        this.txt_cameratype = new MuiTextInput(this, frases, "Camera Type", new RefStringVar(state.cameratype), MuiStyle.intWidth, false, 11);
        this.txt_cameracode = new MuiTextInput(this, frases, "Camera Type Code", new RefStringVar(state.cameracode), MuiStyle.intWidth, false, 11);
        this.txt_model.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_revision.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_serial.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_micromajor.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_sensorserial.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_fpgamajor.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_fpgaminor.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_fpgaclk.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_microminor.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_clkrate.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_cameratype.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_cameracode.setTip(frases, TIP_IDENT + TIP_MANUAL);
        // This is the only check box left out of getMuiInput, so toggling it does not write
        // useInfoDim back into the state.
        this.on_useInfoDim = new MuiOnInput(this, new RefIntVar(state.useInfoDim), -1, 1, frases, "Configure capture from Raster ...", true, true, 48);
        this.on_useInfoDim.setTip(frases, "If unchecked, configure capture resolution based on binning & partial scan parameters.");
        // The info fields get no constraint or increment object (null is passed), which fits their
        // use as display-only values set by camDownloadID.
        this.ni_infoPixels = new MuiNumInput(this, frases, "Raster Pixels", null, new RefIntVar(state.infoPixels), null, new MoiStrLong(10), null, MuiStyle.intWidth, -1069481984);
        this.ni_infoPixelsLVAL = new MuiNumInput(this, frases, "Raster Pixels LVAL", null, new RefIntVar(state.infoPixelsLVAL), null, new MoiStrLong(10), null, MuiStyle.intWidth, -1069481984);
        this.ni_infoLines = new MuiNumInput(this, frases, "Raster Lines", null, new RefIntVar(state.infoLines), null, new MoiStrLong(10), null, MuiStyle.intWidth, -1069481984);
        this.ni_infoLinesFVAL = new MuiNumInput(this, frases, "Raster Lines FVAL", null, new RefIntVar(state.infoLinesFVAL), null, new MoiStrLong(10), null, MuiStyle.intWidth, -1069481984);
        // Line time and frame time are shown through time formatters. camDownloadID stores them
        // after dividing the camera's raw counts by 1000.
        this.ni_infoLineTime = new MuiNumInput(this, frases, "Line Time", null, new RefDblVar(state.infoLineTime), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 786439, 2, 2), null, MuiStyle.intWidth, -1069481984);
        this.ni_infoFrameTime = new MuiNumInput(this, frases, "Frame Time", null, new RefDblVar(state.infoFrameTime), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131079, 2, 2), null, MuiStyle.intWidth, -1069481984);
        this.ni_infoPixels.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.ni_infoPixelsLVAL.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.ni_infoLines.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.ni_infoLinesFVAL.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.ni_infoLineTime.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.ni_infoFrameTime.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        // btn_camUpdateID and btn_reset are inherited fields. They are created here so they can be
        // placed on the Status and Misc cards.
        this.btn_camUpdateID = new MuiButton(this, frases, "Update Status", MuiStyle.intWidth, 72);
        // The stored value for "8 LSB Bits" is -8, not a count. camUploadState turns it into two
        // writes, with data 2 and then 3.
        this.lst_bitWidth = new MuiListInput(this, new RefIntVar(state.bitWidth), frases, "Bit Width", MuiStyle.intWidth, true, 0);
        this.lst_bitWidth.addItem(frases, "8 Bits", 8);
        this.lst_bitWidth.addItem(frases, "10 Bits", 10);
        this.lst_bitWidth.addItem(frases, "12 Bits", 12);
        this.lst_bitWidth.addItem(frases, "8 LSB Bits", -8);
        this.lst_bitWidth.fixVar();
        this.lst_bitWidth.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.lst_clFormat = new MuiListInput(this, new RefIntVar(state.clFormat), frases, "CL Format", MuiStyle.intWidth, true, 0);
        // camUploadState tests only the low byte of clFormat against 98, 109 and 77, the numbers
        // passed second here. infoClkRate compares the whole value against new IntX.CC results.
        // Changing an item means updating both places.
        this.lst_clFormat.addItem(frases, "CL Base", IntX.CC(2, 98));
        this.lst_clFormat.addItem(frases, "CL Medium", IntX.CC(4, 109));
        this.lst_clFormat.addItem(frases, "CL Medium +", IntX.CC(4, 77));
        this.lst_clFormat.fixVar();
        this.lst_clFormat.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // The range is -255 to 256 in steps of 1. camUploadState sends a negative offset as 32768
        // plus its magnitude, so -10 goes out as 32778. camDownloadState keeps only the low 8 bits
        // of the magnitude, which is why the lower limit stops at -255.
        this.ni_doffs = new MuiNumInput(this, frases, "Digital Offset", null, new RefIntVar(state.doffs), new MoiConstraintLong(-255L, 256L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        this.ni_doffs.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // The bounds 0.000244140625 (1/4096) and 16.0 are the same end points camUploadState and
        // camDownloadState use to map gain onto the raw 0 to 65535 range.
        this.ni_dgain = new MuiNumInput(this, frases, "Digital Gain", null, new RefDblVar(state.dgain), new MoiConstraintDbl(0.000244140625, 16.0), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
        this.ni_dgain.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.on_setdgain = new MuiOnInput(this, new RefIntVar(state.setdgain), -1, 1, frases, "Enable Dig. Gain/Offset", true, true, 48);
        this.on_setdgain.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // The upper bound equals 5.1 + 0.0359 × 1023, so the raw value camUploadState sends,
        // round((again − 5.1) / 0.0359), stays within 0 to 1023. For example, 10 dB sends
        // round(136.49) = 136.
        this.ni_again = new MuiNumInput(this, frases, "ADC Gain", null, new RefDblVar(state.again), new MoiConstraintDbl(5.1, 41.825700000000005), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
        this.ni_again.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.ni_again.setUnits(frases, "dB");
        // Steps of 3 from -3 to 6. camUploadState sends (pgain + 3) / 3, so -3, 0, 3 and 6 become
        // 0, 1, 2 and 3. camDownloadState reverses this with raw × 3 − 3.
        this.ni_pgain = new MuiNumInput(this, frases, "Pre Gain", null, new RefIntVar(state.pgain), new MoiConstraintLongMod(-3L, 6L, 3L), new MoiStrLong(10), new MoiIncDecLong(3L), MuiStyle.intWidth, -732889088);
        this.ni_pgain.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.ni_pgain.setUnits(frases, "dB");
        // The range 1.0 to 3.0 is mapped linearly onto the raw range 0 to 15 in both directions,
        // with the same bounds on upload and download.
        this.ni_sgain = new MuiNumInput(this, frases, "Sensor Gain", null, new RefDblVar(state.sgain), new MoiConstraintDbl(1.0, 3.0), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
        this.ni_sgain.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.ni_sgain.setUnits(frases, "x");
        // Range 0 to 4095. camUploadState sends the value unchanged with cmd 0 and address 128.
        this.ni_aoffs = new MuiNumInput(this, frases, "ADC Black Level", null, new RefIntVar(state.aoffs), new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        this.ni_aoffs.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // These four items are the only trigger modes camUploadState handles. A value outside them
        // would send the polarity write and no mode write.
        this.lst_triggerMode = new MuiListInput(this, new RefIntVar(state.triggerMode), frases, "Exposure Mode", MuiStyle.intWidth, true, 0);
        this.lst_triggerMode.addItem(frases, "Free-Run", IntX.CCC(70, 82, 77));
        this.lst_triggerMode.addItem(frases, "Trig. Programmed", IntX.CCC(84, 80, 69));
        this.lst_triggerMode.addItem(frases, "Trig. Source CL", IntX.CCC(84, 67, 76));
        this.lst_triggerMode.addItem(frases, "Trig. Source Ext.", IntX.CCC(84, 88, 84));
        this.lst_triggerMode.fixVar();
        this.lst_triggerMode.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.lst_trigExposure = new MuiListInput(this, new RefIntVar(state.trigExposure), frases, "Trig Exposure", MuiStyle.intWidth, true, 0);
        this.lst_trigExposure.addItem(frases, "Programmed", 105);
        this.lst_trigExposure.addItem(frases, "Pulse Width", 112);
        this.lst_trigExposure.fixVar();
        this.lst_trigExposure.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern), frases, "Test Pattern", MuiStyle.intWidth, true, 0);
        this.lst_testPattern.addItem(frases, "Normal Video", 0);
        this.lst_testPattern.addItem(frases, "Input  Pattern", 1);
        this.lst_testPattern.addItem(frases, "Output Pattern", 2);
        this.lst_testPattern.fixVar();
        this.lst_testPattern.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // The AOI limits come from the state's MAXWIDTH, MAXHEIGHT, MODWIDTH and MODHEIGHT. Left
        // and top run from 0 to MAX − MOD, and width and height run from MOD to MAX, all in steps
        // of MOD.
        this.ni_aoiLeft = new MuiNumInput(this, frases, "AOI  Left", "AOI Left", new RefIntVar(state.aoiLeft), new MoiConstraintLongMod(0L, state.MAXWIDTH - state.MODWIDTH, state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth / 2, 1078001664);
        this.ni_aoiWidth = new MuiNumInput(this, frases, "Width", "AOI Width", new RefIntVar(state.aoiWidth), new MoiConstraintLongMod(state.MODWIDTH, state.MAXWIDTH, state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH), MuiStyle.intWidth / 2, 1078001664);
        this.ni_aoiTop = new MuiNumInput(this, frases, "Top", "AOI Top", new RefIntVar(state.aoiTop), new MoiConstraintLongMod(0L, state.MAXHEIGHT - state.MODHEIGHT, state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth / 2, 1078001664);
        this.ni_aoiHeight = new MuiNumInput(this, frases, "Height", "AOI Height", new RefIntVar(state.aoiHeight), new MoiConstraintLongMod(state.MODHEIGHT, state.MAXHEIGHT, state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT), MuiStyle.intWidth / 2, 1078001664);
        this.ni_aoiLeft.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.ni_aoiTop.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.ni_aoiWidth.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.ni_aoiHeight.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // Exposure accepts 0.001 to 5000. camUploadState decides from the value times 1000 whether
        // to send thousandths or whole units.
        this.ni_exposure = new MuiNumInput(this, frases, "Exposure", "Exposure Free-Run", new RefDblVar(state.exposure), new MoiConstraintDblTime(0.001, 5000.0), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
        this.ni_exposure.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.btn_reset = new MuiButton(this, frases, "Reset Camera", MuiStyle.intWidth, 64);
        this.btn_reset.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.on_lowNoise = new MuiOnInput(this, new RefIntVar(state.lowNoise), -1, 1, frases, "Low Noise Function", true, true, 48);
        this.on_lowNoise.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.on_hotPixel = new MuiOnInput(this, new RefIntVar(state.hotPixel), -1, 1, frases, "Hot Pixel Correction", true, true, 48);
        this.on_hotPixel.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.on_pixelDC = new MuiOnInput(this, new RefIntVar(state.pixelDC), -1, 1, frases, "Pixel Defect Correction", true, true, 48);
        this.on_pixelDC.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.on_rowDC = new MuiOnInput(this, new RefIntVar(state.rowDC), -1, 1, frases, "Row Defect Correction", true, true, 48);
        this.on_rowDC.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.on_colDC = new MuiOnInput(this, new RefIntVar(state.colDC), -1, 1, frases, "Column Defect Correction", true, true, 48);
        this.on_colDC.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // Both polarity lists use 80 and 78. camUploadState checks only for 80, so any other value
        // counts as the alternative.
        this.lst_triggerPolarity = new MuiListInput(this, new RefIntVar(state.triggerPolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
        this.lst_triggerPolarity.addItem(frases, "Rising Edge", 80);
        this.lst_triggerPolarity.addItem(frases, "Falling Edge", 78);
        this.lst_triggerPolarity.fixVar();
        this.lst_triggerPolarity.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // This list shows Falling Edge first, while the trigger list shows Rising Edge first. The
        // stored values are the same in both, so only the display order differs.
        this.lst_strobePolarity = new MuiListInput(this, new RefIntVar(state.strobePolarity), frases, "Strobe", MuiStyle.intWidth, true, 0);
        this.lst_strobePolarity.addItem(frases, "Falling Edge", 78);
        this.lst_strobePolarity.addItem(frases, "Rising Edge", 80);
        this.lst_strobePolarity.fixVar();
        this.lst_strobePolarity.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // 103 is the Gamma item. setMuiDisable enables the gamma input only when lutMode holds
        // 103.
        this.lst_lutMode = new MuiListInput(this, new RefIntVar(state.lutMode), frases, "LUT", MuiStyle.intWidth, true, 0);
        this.lst_lutMode.addItem(frases, "Linear", 0);
        this.lst_lutMode.addItem(frases, "Invert", 105);
        this.lst_lutMode.addItem(frases, "Gamma", 103);
        this.lst_lutMode.fixVar();
        this.lst_lutMode.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // Range 0 to 100 in steps of 1. It is shown through a scaled formatter with argument 3.
        this.ni_lutGamma = new MuiNumInput(this, frases, "LUT Gamma", null, new RefIntVar(state.lutGamma), new MoiConstraintLong(0L, 100L), new MoiStrLongScale(3), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        // Runs after every control exists because it reads each one back into the state. Any
        // adjustment the controls made to their starting values therefore ends up in the state.
        this.getMuiInput(state, null);
        // Each page below is a GridBagLayout panel. Every control is added in column 0 with row -1
        // and anchored east.
        MuiPanel panel1 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.pck_rs232parm);
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_ctrlmode);
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_timeout);
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        MuiPanel panel2 = new MuiPanel(new GridBagLayout());
        // The exposure box stacks the number field and its scroll pot, both filling horizontally.
        // It is shown below the cards, not as a card of its own.
        AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, this.ni_exposure, MuiStyle.getScaledVerticalInsets(25));
        AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_exposure.getScrollPot());
        MuiPanel panel3 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_bitWidth);
        AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_clFormat);
        AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_testPattern);
        MuiPanel panel4 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_triggerMode);
        AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_trigExposure);
        AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_strobePolarity);
        AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_triggerPolarity);
        MuiPanel panel5 = new MuiPanel(new GridBagLayout());
        // The AOI page puts Left and Width in column 0 and Top and Height in column 1. Each spans
        // two cells.
        AwtX.gridBagAdd(panel5, 0, -1, 2, 1, GridBagConstraints.EAST, this.ni_aoiLeft);
        AwtX.gridBagAdd(panel5, 1, -1, 2, 1, GridBagConstraints.EAST, this.ni_aoiTop);
        AwtX.gridBagAdd(panel5, 0, -1, 2, 1, GridBagConstraints.EAST, this.ni_aoiWidth);
        AwtX.gridBagAdd(panel5, 1, -1, 2, 1, GridBagConstraints.EAST, this.ni_aoiHeight);
        MuiPanel panel6 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_dgain);
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_dgain.getScrollPot());
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_doffs);
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_doffs.getScrollPot());
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_setdgain);
        MuiPanel panel7 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel7, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_sgain);
        AwtX.gridBagAdd(panel7, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_pgain);
        AwtX.gridBagAdd(panel7, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_again, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(panel7, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_again.getScrollPot());
        AwtX.gridBagAdd(panel7, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_aoffs);
        AwtX.gridBagAdd(panel7, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_aoffs.getScrollPot());
        MuiPanel panel8 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoPixels);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoPixelsLVAL);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoLines);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoLinesFVAL);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoLineTime);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoFrameTime);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_temp, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.btn_camUpdateID, MuiStyle.getScaledVerticalInsets(50));
        MuiPanel panel9 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel9, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_lowNoise);
        AwtX.gridBagAdd(panel9, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_hotPixel);
        AwtX.gridBagAdd(panel9, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_pixelDC);
        AwtX.gridBagAdd(panel9, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_rowDC);
        AwtX.gridBagAdd(panel9, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_colDC);
        AwtX.gridBagAdd(panel9, 0, -1, 1, 1, GridBagConstraints.EAST, this.btn_reset, MuiStyle.getScaledVerticalInsets());
        MuiPanel panel10 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_model);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_cameratype);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_cameracode);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_revision);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_clkrate);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_serial);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_sensorserial);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_micromajor);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_microminor);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_fpgamajor);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_fpgaminor);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_fpgaclk);
        // Cards are added in this order. harvestCameraSettings walks them by index starting at 1.
        this.card = new MuiCard(this, 589824);
        this.card.addCard(frases, "Port", "CamPort", panel1, "Communication");
        this.card.addCard(frases, "ADC  Gain", "CamADCGain", "Analog Gain & Offset", panel7);
        this.card.addCard(frases, "Dig. Gain", "CamDigGain", "Digital Gain & Offset", panel6);
        this.card.addCard(frases, "Mode", "CamMode", "Timing & Mode", panel4);
        this.card.addCard(frases, "AOI", "CamAOI", "Area of Interest", panel5);
        this.card.addCard(frases, "Output", "CamOutput", "Output", panel3);
        this.card.addCard(frases, "Misc", "CamMisc", "Miscellaneous", panel9);
        // The identification page is wrapped in a scroll panel because it holds twelve rows.
        this.card.addCard(frases, "Info", "CamInfo", "Information", new MuiScrollPanel(panel10, 0, 3));
        this.card.addCard(frases, "Status", "CamStatus", "Status", panel8);
        this.flp_panexp = new MuiFlip();
        this.flp_panexp.addFlip(false, new MuiPanel());
        this.flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", panel2, 3407872, 0.5));
        this.swingSetLayout(new BorderLayout());
        this.swingAdd("North", this.card);
        this.swingAdd("Center", this.flp_panexp);
        // The inherited status panel sits at the bottom. xmt1 and query tickle it while they wait
        // for replies.
        this.swingAdd("South", new MuiBox1(this.pan_status, 3407872));
        // When bit 8192 is set, the caller must call showAndTell itself to apply constraints and
        // open the port.
        if ((bitFlags & 8192) == 0) {
            this.showAndTell();
        }
    }

    /**
     * Applies state constraints and control enablement, then opens the serial channel. If that
     * leaves the channel open or offline while the Port card is showing, it switches to the ADC
     * gain card and reveals the exposure box.
     */
    public void showAndTell() {
        this.setStateConstraints(null, this.state);
        this.setMuiDisable(this.state);
        this.rs232open(true);
        try {
            // Any IllegalArgumentException from the card calls is ignored, so a failed card lookup
            // leaves the current page showing.
            if (this.isChannelOpenOrOffline() && this.card.getCurrentCardName().equals("Port")) {
                this.card.setCard("ADC  Gain");
                this.flp_panexp.setFlip(true);
            }
        }
        catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Collects settings first from the exposure box and then from each card component.
     */
    @Override
    protected void harvestCameraSettings(RefString camString, Object[] params) {
        this.snapSettings(camString, params, this.flp_panexp);
        // Starts at index 1. The loop only stops when getCardComponent throws
        // IllegalArgumentException past the last card, and that exception is the normal way out.
        int ii1 = 1;
        try {
            while (true) {
                this.snapSettings(camString, params, this.card.getCardComponent(ii1));
                ++ii1;
            }
        }
        catch (IllegalArgumentException ex) {
            return;
        }
    }

    /**
     * For a hard reset, sends cmd 4, address 255, data 0 to the camera before the superclass
     * reset. A soft reset sends nothing here.
     */
    @Override
    protected void camReset(boolean isHard) throws SerialControlException {
        if (isHard) {
            this.xmt(null, 4, 255, 0);
        }
        super.camReset(isHard);
    }

    /**
     * Sets which controls are enabled from the channel status and from other settings. Read-only
     * fields get setActive(false, 3) when the channel is usable and setActive(false, 0) otherwise.
     * Editable fields are enabled only when the channel is open or offline.
     */
    @Override
    protected void setMuiDisable(CameraState state_bb) {
        IllunisRmodState state = (IllunisRmodState)state_bb;
        boolean isOpenOrOffline = this.isChannelOpenOrOffline();
        boolean isOpen = this.isChannelOpen();
        this.ni_temp.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_model.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_revision.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_serial.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_micromajor.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_sensorserial.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_fpgamajor.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_fpgaminor.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_fpgaclk.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_microminor.setActive(false, isOpenOrOffline ? 3 : 0);
        this.on_useInfoDim.setActive(isOpenOrOffline, 0);
        this.on_lowNoise.setActive(isOpenOrOffline, 0);
        this.on_hotPixel.setActive(isOpenOrOffline, 0);
        this.on_pixelDC.setActive(isOpenOrOffline, 0);
        this.on_rowDC.setActive(isOpenOrOffline, 0);
        this.on_colDC.setActive(isOpenOrOffline, 0);
        this.lst_triggerPolarity.setActive(isOpenOrOffline, 0);
        this.lst_lutMode.setActive(isOpenOrOffline, 0);
        // The gamma value only applies with the Gamma LUT item (103), so it stays disabled for
        // Linear and Invert.
        this.ni_lutGamma.setActive(isOpenOrOffline && state.lutMode == 103, 0);
        this.ni_infoPixels.setActive(false, isOpenOrOffline ? 3 : 0);
        this.ni_infoPixelsLVAL.setActive(false, isOpenOrOffline ? 3 : 0);
        this.ni_infoLines.setActive(false, isOpenOrOffline ? 3 : 0);
        this.ni_infoLineTime.setActive(false, isOpenOrOffline ? 3 : 0);
        this.ni_infoFrameTime.setActive(false, isOpenOrOffline ? 3 : 0);
        this.ni_infoLinesFVAL.setActive(false, isOpenOrOffline ? 3 : 0);
        this.lst_testPattern.setActive(isOpenOrOffline, 0);
        this.lst_strobePolarity.setActive(isOpenOrOffline, 0);
        this.lst_bitWidth.setActive(isOpenOrOffline, 0);
        this.lst_clFormat.setActive(isOpenOrOffline, 0);
        this.on_setdgain.setActive(isOpenOrOffline, 0);
        this.lst_triggerMode.setActive(isOpenOrOffline, 0);
        // The trigger exposure choice is meaningless in Free-Run, so it is enabled only for the
        // three triggered modes.
        this.lst_trigExposure.setActive(isOpenOrOffline && state.triggerMode != IntX.CCC(70, 82, 77), 0);
        // Digital gain and offset are editable only while the enable box is on, matching
        // camUploadState, which sends them only when setdgain is non-zero.
        this.ni_dgain.setActive(isOpenOrOffline && state.setdgain != 0, 0);
        this.ni_doffs.setActive(isOpenOrOffline && state.setdgain != 0, 0);
        this.ni_again.setActive(isOpenOrOffline, 0);
        this.ni_pgain.setActive(isOpenOrOffline, 0);
        this.ni_sgain.setActive(isOpenOrOffline, 0);
        this.ni_aoffs.setActive(isOpenOrOffline, 0);
        this.ni_aoiLeft.setActive(isOpenOrOffline, 0);
        this.ni_aoiWidth.setActive(isOpenOrOffline, 0);
        this.ni_aoiTop.setActive(isOpenOrOffline, 0);
        this.ni_aoiHeight.setActive(isOpenOrOffline, 0);
        // Exposure is editable in Free-Run or when a triggered mode uses Programmed exposure
        // (105). Pulse Width exposure disables it.
        this.ni_exposure.setActive(isOpenOrOffline && (state.triggerMode == IntX.CCC(70, 82, 77) || state.trigExposure == 105), 0);
        try {
            // Keeps the exposure box hidden on the Port card. An IllegalArgumentException from
            // getCurrentCardName leaves the flip unchanged.
            this.flp_panexp.setFlip(!this.card.getCurrentCardName().equals("Port"));
        }
        catch (IllegalArgumentException ex) {
        }
        // Called last so the superclass can handle its own inherited controls after these.
        super.setMuiDisable(state);
    }

    /**
     * Copies every editable control's current value into the state, then lets the superclass read
     * its own controls. Identification and status fields are not copied, because only
     * camDownloadID sets them.
     */
    @Override
    protected void getMuiInput(CameraState state_bb, Object src) {
        IllunisRmodState state = (IllunisRmodState)state_bb;
        state.testPattern = this.lst_testPattern.getTheVar().get();
        state.strobePolarity = this.lst_strobePolarity.getTheVar().get();
        state.triggerPolarity = this.lst_triggerPolarity.getTheVar().get();
        state.bitWidth = this.lst_bitWidth.getTheVar().get();
        state.clFormat = this.lst_clFormat.getTheVar().get();
        state.dgain = ((RefDbl)this.ni_dgain.getTheVar()).get();
        state.doffs = ((RefInt)this.ni_doffs.getTheVar()).get();
        state.again = ((RefDbl)this.ni_again.getTheVar()).get();
        state.pgain = ((RefInt)this.ni_pgain.getTheVar()).get();
        state.sgain = ((RefDbl)this.ni_sgain.getTheVar()).get();
        state.aoffs = ((RefInt)this.ni_aoffs.getTheVar()).get();
        state.setdgain = this.on_setdgain.getTheVar().get();
        state.triggerMode = this.lst_triggerMode.getTheVar().get();
        state.trigExposure = this.lst_trigExposure.getTheVar().get();
        state.aoiLeft = ((RefInt)this.ni_aoiLeft.getTheVar()).get();
        state.aoiWidth = ((RefInt)this.ni_aoiWidth.getTheVar()).get();
        state.aoiTop = ((RefInt)this.ni_aoiTop.getTheVar()).get();
        state.aoiHeight = ((RefInt)this.ni_aoiHeight.getTheVar()).get();
        state.lutGamma = ((RefInt)this.ni_lutGamma.getTheVar()).get();
        state.exposure = ((RefDbl)this.ni_exposure.getTheVar()).get();
        state.lowNoise = this.on_lowNoise.getTheVar().get();
        state.hotPixel = this.on_hotPixel.getTheVar().get();
        state.pixelDC = this.on_pixelDC.getTheVar().get();
        state.rowDC = this.on_rowDC.getTheVar().get();
        state.colDC = this.on_colDC.getTheVar().get();
        state.lutMode = this.lst_lutMode.getTheVar().get();
        super.getMuiInput(state, src);
    }

    /**
     * Pushes every state field into its control, including the read-only identification and status
     * values, then the superclass updates its own controls.
     */
    @Override
    protected void setMuiInput(CameraState state_bb) {
        IllunisRmodState state = (IllunisRmodState)state_bb;
        this.ni_temp.updateVar(state.temp);
        this.txt_model.updateVar(state.model);
        this.txt_revision.updateVar(state.revision);
        this.txt_serial.updateVar(state.serial);
        this.txt_micromajor.updateVar(state.micromajor);
        this.txt_sensorserial.updateVar(state.sensorserial);
        this.txt_fpgamajor.updateVar(state.fpgamajor);
        this.txt_fpgaminor.updateVar(state.fpgaminor);
        this.txt_fpgaclk.updateVar(state.fpgaclk);
        this.txt_microminor.updateVar(state.microminor);
        this.txt_clkrate.updateVar(state.clkrate);
        this.txt_cameratype.updateVar(state.cameratype);
        this.txt_cameracode.updateVar(state.cameracode);
        this.on_useInfoDim.updateVar(state.useInfoDim);
        this.on_lowNoise.updateVar(state.lowNoise);
        this.on_hotPixel.updateVar(state.hotPixel);
        this.on_pixelDC.updateVar(state.pixelDC);
        this.on_rowDC.updateVar(state.rowDC);
        this.on_colDC.updateVar(state.colDC);
        this.ni_infoPixels.updateVar(state.infoPixels);
        this.ni_infoPixelsLVAL.updateVar(state.infoPixelsLVAL);
        this.ni_infoLines.updateVar(state.infoLines);
        this.ni_infoLineTime.updateVar(state.infoLineTime);
        this.ni_infoFrameTime.updateVar(state.infoFrameTime);
        this.ni_infoLinesFVAL.updateVar(state.infoLinesFVAL);
        this.lst_bitWidth.updateVar(state.bitWidth);
        this.lst_clFormat.updateVar(state.clFormat);
        this.lst_triggerMode.updateVar(state.triggerMode);
        this.lst_trigExposure.updateVar(state.trigExposure);
        this.ni_doffs.updateVar(state.doffs);
        this.ni_dgain.updateVar(state.dgain);
        this.ni_aoffs.updateVar(state.aoffs);
        this.ni_again.updateVar(state.again);
        this.ni_pgain.updateVar(state.pgain);
        this.ni_sgain.updateVar(state.sgain);
        this.on_setdgain.updateVar(state.setdgain);
        this.lst_testPattern.updateVar(state.testPattern);
        this.lst_strobePolarity.updateVar(state.strobePolarity);
        this.ni_aoiTop.updateVar(state.aoiTop);
        this.ni_aoiWidth.updateVar(state.aoiWidth);
        this.ni_aoiLeft.updateVar(state.aoiLeft);
        this.ni_aoiHeight.updateVar(state.aoiHeight);
        this.ni_exposure.updateVar(state.exposure);
        this.lst_triggerPolarity.updateVar(state.triggerPolarity);
        this.lst_lutMode.updateVar(state.lutMode);
        this.ni_lutGamma.updateVar(state.lutGamma);
        super.setMuiInput(state);
    }

    /**
     * Reads identification and status from the camera. Each field is first reset to zero or an
     * empty string, so a query that fails leaves that field blank instead of stale.
     */
    @Override
    protected void camDownloadID(CameraState state_bb) throws SerialControlException {
        IllunisRmodState state = (IllunisRmodState)state_bb;
        // The superclass hook runs both before and after the queries.
        super.camDownloadID(state);
        state.temp = 0;
        state.model = "";
        state.revision = "";
        state.serial = "";
        state.micromajor = "";
        state.sensorserial = "";
        state.fpgamajor = "";
        state.fpgaminor = "";
        state.fpgaclk = "";
        state.microminor = "";
        state.clkrate = "";
        state.cameratype = "";
        state.cameracode = "";
        state.infoPixels = 0;
        state.infoPixelsLVAL = 0;
        state.infoLines = 0;
        state.infoLinesFVAL = 0;
        state.infoLineTime = 0.0;
        state.infoFrameTime = 0.0;
        // Each of the 19 queries runs in its own try block. A SerialControlException from one
        // skips only that field and the loop goes on to the next index.
        int ii = 0;
        while (ii <= 18) {
            try {
                switch (ii) {
                    case 0: {
                        // Indices 0 to 10 ask cmd 7, address 0, with the data word picking the
                        // item. queryS returns the four reply characters unparsed.
                        state.model = this.queryS(7, 0, 0);
                        break;
                    }
                    case 1: {
                        state.revision = this.queryS(7, 0, 1);
                        break;
                    }
                    case 2: {
                        state.serial = this.queryS(7, 0, 2);
                        break;
                    }
                    case 3: {
                        state.micromajor = this.queryS(7, 0, 3);
                        break;
                    }
                    case 4: {
                        state.fpgamajor = this.queryS(7, 0, 4);
                        break;
                    }
                    case 5: {
                        state.sensorserial = this.queryS(7, 0, 5);
                        break;
                    }
                    case 6: {
                        state.clkrate = this.queryS(7, 0, 6);
                        break;
                    }
                    case 7: {
                        state.fpgaminor = this.queryS(7, 0, 7);
                        break;
                    }
                    case 8: {
                        state.microminor = this.queryS(7, 0, 8);
                        break;
                    }
                    case 9: {
                        state.cameratype = this.queryS(7, 0, 9);
                        break;
                    }
                    case 10: {
                        state.fpgaclk = this.queryS(7, 0, 10);
                        break;
                    }
                    case 11: {
                        // Temperature, the raster counts and the timing values are parsed from hex
                        // by queryN.
                        state.temp = this.queryN(4, 7, 0);
                        break;
                    }
                    case 12: {
                        state.infoPixels = this.queryN(4, 27, 0);
                        break;
                    }
                    case 13: {
                        state.infoPixelsLVAL = this.queryN(4, 27, 1);
                        break;
                    }
                    case 14: {
                        state.infoLines = this.queryN(4, 27, 2);
                        break;
                    }
                    case 15: {
                        state.infoLinesFVAL = this.queryN(4, 27, 3);
                        break;
                    }
                    case 16: {
                        // The raw count is divided by 1000. A reply of 12345 gives 12.345.
                        state.infoLineTime = (double)this.queryN(94, 208, 0) / 1000.0;
                        break;
                    }
                    case 17: {
                        state.cameracode = this.queryS(4, 57, 0);
                        break;
                    }
                    case 18: {
                        // Below 65535, the frame time is the reading divided by 1000. Otherwise
                        // address 210 is read and stored as whole units, the same split
                        // camDownloadState uses for exposure. Address 209 is queried twice on the
                        // first branch.
                        if (this.queryN(94, 209, 0) < 65535) {
                            state.infoFrameTime = (double)this.queryN(94, 209, 0) / 1000.0;
                            break;
                        }
                        state.infoFrameTime = this.queryN(94, 210, 0);
                    }
                }
            }
            catch (SerialControlException e) {
                if (e.code == -8) {
                }
            }
            ++ii;
        }
        // Runs after the queries so the superclass sees the filled-in fields.
        super.camDownloadID(state);
    }

    /**
     * Adds no constraints of its own and only hands the cast state to the superclass.
     */
    @Override
    protected void setMuiConstraints(Object source, CameraState state_bb) {
        IllunisRmodState state = (IllunisRmodState)state_bb;
        super.setMuiConstraints(source, state);
    }

    /**
     * Fits the AOI inside the sensor and then centers it. Only width and height survive as the
     * user set them, because left and top are recomputed at the end.
     */
    @Override
    protected void setStateConstraints(Object source, CameraState state_bb) {
        IllunisRmodState state = (IllunisRmodState)state_bb;
        int ii = 0;
        // The first pass adjusts only the partner of the field that changed. The second pass (ii >
        // 0) applies all four checks, catching overflows the first pass did not fix. For example,
        // with MAXHEIGHT 1000, top 500 and height raised to 700, the first pass moves top to 300.
        while (ii < 2) {
            // Width and height are raised to at least one step before any overflow test.
            state.aoiWidth = Math.max(state.aoiWidth, state.MODWIDTH);
            state.aoiHeight = Math.max(state.aoiHeight, state.MODHEIGHT);
            if ((source == this.ni_aoiTop || ii > 0) && state.aoiTop + state.aoiHeight > state.MAXHEIGHT) {
                state.aoiHeight = state.MAXHEIGHT - state.aoiTop;
            }
            if ((source == this.ni_aoiHeight || ii > 0) && state.aoiTop + state.aoiHeight > state.MAXHEIGHT) {
                state.aoiTop = state.MAXHEIGHT - state.aoiHeight;
            }
            if ((source == this.ni_aoiLeft || ii > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH) {
                state.aoiWidth = state.MAXWIDTH - state.aoiLeft;
            }
            if ((source == this.ni_aoiWidth || ii > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH) {
                state.aoiLeft = state.MAXWIDTH - state.aoiWidth;
            }
            ++ii;
        }
        // Always centers the area, replacing any left or top set by the user or by the loop. With
        // MAXWIDTH 1000 and width 600, left becomes 200. camUploadState sends only width and
        // height, so these values are what the state reports.
        state.aoiLeft = (state.MAXWIDTH - state.aoiWidth) / 2;
        state.aoiTop = (state.MAXHEIGHT - state.aoiHeight) / 2;
        super.setStateConstraints(source, state);
    }

    /**
     * Gives each command frame sent through xmt1 a 50 ms pause before it is built and sent.
     */
    @Override
    protected void stupidpause() {
        super.stupidpause(50);
    }

    /**
     * Writes settings to the camera, or to the script stream when one is given. Each group is sent
     * only when matchOld is null or one of its fields changed, so a null matchOld sends
     * everything. Groups go out in a fixed order: bit width, CL format, digital gain, ADC gain,
     * sensor gain, noise and defect options, test pattern, strobe, AOI, exposure, trigger.
     */
    @Override
    protected int camUploadState(OutputStream script, CameraState state_bb, CameraState matchOld_bb) throws SerialControlException {
        int iDiff = 0;
        IllunisRmodState state = (IllunisRmodState)state_bb;
        IllunisRmodState matchOld = (IllunisRmodState)matchOld_bb;
        // A -8 and an 8 both send data 2 first and differ only in the second write (3 versus 4).
        // 10 and 12 each take a single write.
        if (matchOld == null || state.bitWidth != matchOld.bitWidth) {
            switch (state.bitWidth) {
                case -8: {
                    this.xmt(script, 4, 13, 2);
                    this.xmt(script, 4, 13, 3);
                    break;
                }
                case 8: {
                    this.xmt(script, 4, 13, 2);
                    this.xmt(script, 4, 13, 4);
                    break;
                }
                case 10: {
                    this.xmt(script, 4, 13, 1);
                    break;
                }
                case 12: {
                    this.xmt(script, 4, 13, 0);
                }
            }
            iDiff = 1;
        }
        if (matchOld == null || state.clFormat != matchOld.clFormat) {
            // Only the low byte of clFormat picks the data word (0, 1 or 2). A value matching none
            // of them sends nothing but still marks the group as sent.
            if ((state.clFormat & 0xFF) == 98) {
                // The format change waits at least 2000 ms for its reply, even when the configured
                // timeout is shorter.
                this.xmt(script, 4, 0, 0, Math.max(state.timeout, 2000));
            }
            if ((state.clFormat & 0xFF) == 109) {
                this.xmt(script, 4, 0, 1, Math.max(state.timeout, 2000));
            }
            if ((state.clFormat & 0xFF) == 77) {
                this.xmt(script, 4, 0, 2, Math.max(state.timeout, 2000));
            }
            iDiff = 1;
        }
        if (matchOld == null || state.dgain != matchOld.dgain || state.doffs != matchOld.doffs || state.setdgain != matchOld.setdgain) {
            // The enable flag is always sent. Gain and offset follow only while it is non-zero, so
            // turning it off leaves the camera's last gain and offset in place.
            this.xmt(script, 4, 56, state.setdgain);
            if (state.setdgain != 0) {
                // Maps gain from the range 1/4096 to 16 onto the raw range 0 to 65535.
                // camDownloadState uses the same four bounds with interpolateXtoY, so the two must
                // be changed together.
                this.xmt(script, 4, 36, IntX.round(MathX.interpolateYtoX(state.dgain, 0.0, 65535.0, 1.0 / 4096.0, 16.0)));
                if (state.doffs >= 0) {
                    this.xmt(script, 4, 48, state.doffs);
                } else {
                    // A negative offset is sent as bit 15 plus its magnitude. For example, -10
                    // sends 32768 | 10 = 32778, which camDownloadState decodes back to -10.
                    this.xmt(script, 4, 48, 32768 | -state.doffs);
                }
            }
            iDiff = 1;
        }
        if (matchOld == null || state.again != matchOld.again || state.aoffs != matchOld.aoffs) {
            // ADC gain and black level go out together whenever either changes. The gain is sent
            // as steps of 0.0359 above 5.1.
            this.xmt(script, 0, 0, IntX.round((state.again - 5.1) / 0.0359));
            this.xmt(script, 0, 128, state.aoffs);
            iDiff = 1;
        }
        if (matchOld == null || state.sgain != matchOld.sgain || state.pgain != matchOld.pgain) {
            // Sensor gain and pre-gain are written together. Pre-gain 6 sends (6 + 3) / 3 = 3.
            this.xmt(script, 92, 8, IntX.round(MathX.interpolateYtoX(state.sgain, 0.0, 15.0, 1.0, 3.0)));
            this.xmt(script, 0, 68, (state.pgain + 3) / 3);
        }
        if (matchOld == null || state.lowNoise != matchOld.lowNoise) {
            // lowNoise 0 selects address 1 and any other value selects address 0. Both send data
            // 0.
            if (state.lowNoise == 0) {
                this.xmt(script, 96, 1, 0);
            } else {
                this.xmt(script, 96, 0, 0);
            }
        }
        if (matchOld == null || state.hotPixel != matchOld.hotPixel || state.pixelDC != matchOld.pixelDC || state.rowDC != matchOld.rowDC || state.colDC != matchOld.colDC) {
            // The hot-pixel flag is sent as stored. The three defect options are each written in
            // turn to the same cmd 4, address 28, each with its own pair of data words, so a
            // change to any one of the four resends all of them.
            this.xmt(script, 4, 160, state.hotPixel);
            this.xmt(script, 4, 28, state.pixelDC == 0 ? 5 : 0);
            this.xmt(script, 4, 28, state.rowDC == 0 ? 11 : 10);
            this.xmt(script, 4, 28, state.colDC == 0 ? 4 : 1);
        }
        if (matchOld == null || state.testPattern != matchOld.testPattern) {
            // The test pattern value (0, 1 or 2) is sent as it is.
            this.xmt(script, 4, 6, state.testPattern);
            iDiff = 1;
        }
        if (matchOld == null || state.strobePolarity != matchOld.strobePolarity) {
            // Strobe value 80 sends 1 and any other value sends 0.
            this.xmt(script, 4, 14, state.strobePolarity == 80 ? 1 : 0);
            iDiff = 1;
        }
        if (matchOld == null || state.aoiLeft != matchOld.aoiLeft || state.aoiTop != matchOld.aoiTop || state.aoiWidth != matchOld.aoiWidth || state.aoiHeight != matchOld.aoiHeight) {
            // Only width and height are sent, followed by a write of 0 to address 128. Left and
            // top are not sent; setStateConstraints already centers them.
            this.xmt(script, 94, 129, state.aoiWidth);
            this.xmt(script, 94, 130, state.aoiHeight);
            this.xmt(script, 94, 128, 0);
            iDiff = 1;
        }
        // As camDownloadState reads it: in thousandths to address 3 while that is below 65535,
        // otherwise rounded to whole units and sent to address 2. Example: 0.25 sends 250 and
        // 12.6 sends 12600.
        if (matchOld == null || state.exposure != matchOld.exposure) {
            if (IntX.round(state.exposure * 1000.0) < 65535) {
                this.xmt(script, 2, 3, IntX.round(state.exposure * 1000.0));
            } else {
                this.xmt(script, 2, 2, IntX.round(state.exposure));
            }
            iDiff = 1;
        }
        // The polarity is resent whenever the mode or exposure choice changes, and it is written
        // before the mode.
        if (matchOld == null || state.triggerPolarity != matchOld.triggerPolarity || state.triggerMode != matchOld.triggerMode || state.trigExposure != matchOld.trigExposure) {
            // Polarity 80 uses address 6 and any other value uses address 7. The data word is 0 in
            // both cases.
            this.xmt(script, 2, state.triggerPolarity == 80 ? 6 : 7, 0);
            if (state.triggerMode == IntX.CCC(70, 82, 77)) {
                this.xmt(script, 4, 3, 0);
            }
            if (state.triggerMode == IntX.CCC(84, 80, 69)) {
                // Programmed triggering also writes 0 to cmd 92, address 1.
                this.xmt(script, 4, 3, 1);
                this.xmt(script, 92, 1, 0);
            }
            if (state.triggerMode == IntX.CCC(84, 67, 76)) {
                // Both triggered source modes first select the source (9 or 10) on cmd 4, address
                // 3. They then write 1 (Programmed exposure) or 2 to the same address.
                this.xmt(script, 4, 3, 9);
                this.xmt(script, 4, 3, state.trigExposure == 105 ? 1 : 2);
            }
            if (state.triggerMode == IntX.CCC(84, 88, 84)) {
                this.xmt(script, 4, 3, 10);
                this.xmt(script, 4, 3, state.trigExposure == 105 ? 1 : 2);
            }
            iDiff = 1;
        }
        // The result is whatever the superclass returns for its own settings.
        return super.camUploadState(script, state, matchOld);
    }

    /**
     * Reads the settings back from the camera with queryN, reversing the encodings used by
     * camUploadState. Any query failure throws out of this method and leaves the rest unread. Bit
     * width, CL format, test pattern, polarities, LUT and the noise and defect options are not
     * read here.
     */
    @Override
    protected void camDownloadState(CameraState state_bb) throws SerialControlException {
        IllunisRmodState state = (IllunisRmodState)state_bb;
        state.setdgain = this.queryN(4, 56);
        state.dgain = MathX.interpolateXtoY(this.queryN(4, 36), 0.0, 65535.0, 1.0 / 4096.0, 16.0);
        int camDoffs = this.queryN(4, 48);
        // Bit 15 marks a negative offset, and only the low 8 bits give its magnitude. 32778 reads
        // back as -10.
        if ((camDoffs & 0x8000) == 0) {
            state.doffs = camDoffs;
        } else {
            state.doffs = -(camDoffs & 0xFF);
        }
        int camAgain = this.queryN(0, 0);
        // A reading of 61448 leaves again at its previous value. Any other reading r gives 5.1 +
        // 0.0359 × r, so 136 reads back as about 9.98 dB.
        if (camAgain != 61448) {
            state.again = 5.1 + 0.0359 * (double)camAgain;
        }
        state.aoffs = this.queryN(0, 128);
        state.sgain = MathX.interpolateXtoY(this.queryN(92, 8), 0.0, 15.0, 1.0, 3.0);
        // Reverses the pre-gain step encoding: raw 0 to 3 gives -3, 0, 3 and 6.
        state.pgain = this.queryN(0, 68) * 3 - 3;
        state.aoiTop = this.queryN(92, 16);
        state.aoiLeft = this.queryN(92, 17);
        // Addresses 18 and 19 give end positions, so size is end minus start. A top of 100 with an
        // end of 700 gives a height of 600.
        state.aoiHeight = this.queryN(92, 18) - state.aoiTop;
        state.aoiWidth = this.queryN(92, 19) - state.aoiLeft;
        // The exposure reading is the counterpart of the upload split described above. Below 65535
        // it is divided by 1000, otherwise address 2 gives whole units.
        int camExp = this.queryN(2, 3);
        if (camExp < 65535) {
            state.exposure = (double)camExp / 1000.0;
        } else {
            state.exposure = this.queryN(2, 2);
        }
        state.hotPixel = this.queryN(4, 160);
        super.camDownloadState(state);
    }

    /**
     * Card switches only refresh enablement, which also flips the exposure box. Input controls
     * first store their value into the state, and all other non-card sources go to muiAction1 in
     * the superclass.
     */
    @Override
    public void muiAction(Object source, Object event, Object callbackArg) {
        if (source == this.card) {
            this.setMuiDisable(this.state);
        } else {
            if (source instanceof MuiInput) {
                this.getMuiInput(source);
            }
            super.muiAction1(source, event);
        }
    }

    /**
     * Sends one command and decides whether a failure stops the caller. A timeout (-20) always
     * propagates. A bad reply (-15) and an I/O error (-22) propagate only when logging is 0. A
     * nack (-8), and the others while logging is on, are posted to the error log and the upload
     * continues.
     */
    private void xmt(OutputStream script, int cmd, int adr, int data, int timeout) throws SerialControlException {
        try {
            this.xmt1(script, cmd, adr, data, timeout);
        }
        catch (SerialControlException e) {
            if (e.code <= -15 && (this.state.logging == 0 || e.code == -20)) {
                throw e;
            }
            MuiSystem.theErrorLog.post(this, e);
        }
    }

    /**
     * Uses the state's configured timeout as the wait for the reply.
     */
    private void xmt(OutputStream script, int cmd, int adr, int data) throws SerialControlException {
        this.xmt(script, cmd, adr, data, this.state.timeout);
    }

    /**
     * Pauses, builds a write frame and either appends it to the script or sends it and waits for a
     * reply. Data is sent as four characters, so only its low 16 bits reach the frame.
     */
    private void xmt1(OutputStream script, int cmd, int adr, int data, int timeout) throws SerialControlException {
        this.stupidpause();
        // The frame is 13 bytes: a start byte, a write marker, two characters for cmd, two for
        // adr, four for data, two for the checksum, and an end byte. The right shifts move through
        // each value four bits at a time, most significant first.
        byte[] bytes = new byte[13];
        bytes[0] = 123;
        bytes[1] = 119;
        bytes[2] = (byte)IntX.toLowerCaseHex(cmd >> 4);
        bytes[3] = (byte)IntX.toLowerCaseHex(cmd >> 0);
        bytes[4] = (byte)IntX.toLowerCaseHex(adr >> 4);
        bytes[5] = (byte)IntX.toLowerCaseHex(adr >> 0);
        bytes[6] = (byte)IntX.toLowerCaseHex(data >> 12);
        bytes[7] = (byte)IntX.toLowerCaseHex(data >> 8);
        bytes[8] = (byte)IntX.toLowerCaseHex(data >> 4);
        bytes[9] = (byte)IntX.toLowerCaseHex(data >> 0);
        // The checksum is 256 minus the two data bytes. For data 250 it is 256 − 0 − 250 = 6, and
        // for data 32778 it is 256 − 128 − 10 = 118.
        int checksum = 256 - (data >> 8 & 0xFF) - (data >> 0 & 0xFF);
        bytes[10] = (byte)IntX.toLowerCaseHex(checksum >> 4);
        bytes[11] = (byte)IntX.toLowerCaseHex(checksum >> 0);
        bytes[12] = 125;
        // With a script stream, the frame is only written there and no serial traffic or reply
        // check happens. An IOException becomes code -22.
        if (script != null) {
            try {
                script.write(bytes);
            }
            catch (IOException e) {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
            }
            return;
        }
        // Stale input is drained and discarded before sending, so the reply checked below belongs
        // to this frame.
        this.rs232.rcvPollAndQueue();
        this.rs232.rcvQueueRemoveAllElements();
        this.rs232.xmt(bytes);
        this.logXmt(new String(bytes));
        long t1 = System.currentTimeMillis();
        // Polls until any byte arrives or the timeout passes. It sleeps 10 ms during the first 100
        // ms and 25 ms after that, and tickles the status panel if there is one.
        while (t1 + (long)timeout > System.currentTimeMillis()) {
            this.rs232.rcvPollAndQueue();
            this.rs232.rcvMergeElements();
            if (this.rs232.rcvHasData() >= 1) break;
            this.rs232.sleep(System.currentTimeMillis() - t1 < 100L ? 10 : 25);
            if (this.pan_status == null) continue;
            this.pan_status.tickle();
        }
        this.rs232.rcvMergeElements();
        // Nothing received within the timeout is reported as code -20 together with the sent
        // frame.
        if (this.rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, new String(bytes)));
        }
        byte[] nackmsg = this.rs232.rcvQueueElementAt(0);
        this.logRcv(new String(nackmsg));
        this.rs232.rcvQueueRemoveElementAt(0);
        // Only the first byte of the first queued reply is judged. 63 means a nack (-8), 33 means
        // success, and anything else is a bad response (-15).
        if (nackmsg[0] == 63) {
            throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, new String(bytes)));
        }
        if (nackmsg[0] != 33) {
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, new String(bytes), new String(nackmsg)));
        }
    }

    /**
     * Sends a read frame and returns the four data bytes of a well-formed reply packed into an
     * int, first byte highest. It differs from xmt1 in its marker byte, in taking no pause, in
     * ignoring any script stream and in always using the state's timeout.
     */
    private int query(int cmd, int adr, int data) throws SerialControlException {
        byte[] bytes = new byte[13];
        bytes[0] = 123;
        bytes[1] = 114;
        bytes[2] = (byte)IntX.toLowerCaseHex(cmd >> 4);
        bytes[3] = (byte)IntX.toLowerCaseHex(cmd >> 0);
        bytes[4] = (byte)IntX.toLowerCaseHex(adr >> 4);
        bytes[5] = (byte)IntX.toLowerCaseHex(adr >> 0);
        bytes[6] = (byte)IntX.toLowerCaseHex(data >> 12);
        bytes[7] = (byte)IntX.toLowerCaseHex(data >> 8);
        bytes[8] = (byte)IntX.toLowerCaseHex(data >> 4);
        bytes[9] = (byte)IntX.toLowerCaseHex(data >> 0);
        int checksum = 256 - (data >> 8 & 0xFF) - (data >> 0 & 0xFF);
        bytes[10] = (byte)IntX.toLowerCaseHex(checksum >> 4);
        bytes[11] = (byte)IntX.toLowerCaseHex(checksum >> 0);
        bytes[12] = 125;
        this.rs232.rcvPollAndQueue();
        this.rs232.rcvQueueRemoveAllElements();
        this.rs232.xmt(bytes);
        this.logXmt(new String(bytes));
        long t1 = System.currentTimeMillis();
        while (t1 + (long)this.state.timeout > System.currentTimeMillis()) {
            this.rs232.rcvPollAndQueue();
            this.rs232.rcvMergeElements();
            // Waits for at least 14 bytes, which is one more than the request, or for a reply that
            // begins with the nack byte 63, whichever comes first.
            if (this.rs232.rcvHasData() >= bytes.length + 1 || this.rs232.rcvStartsWith((byte)63)) break;
            this.rs232.sleep(System.currentTimeMillis() - t1 < 100L ? 10 : 25);
            if (this.pan_status == null) continue;
            this.pan_status.tickle();
        }
        this.rs232.rcvMergeElements();
        if (this.rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, new String(bytes)));
        }
        byte[] nackmsg = this.rs232.rcvQueueElementAt(0);
        this.logRcv(new String(nackmsg));
        // A valid reply is 14 bytes that begin with 33 and then the frame start byte, and end with
        // the frame end byte. Its bytes 7 to 10 line up with the four data characters of a frame
        // laid out like the request.
        if (nackmsg.length == bytes.length + 1 && nackmsg[0] == 33 && nackmsg[1] == 123 && nackmsg[nackmsg.length - 1] == 125) {
            return (nackmsg[7] & 0xFF) << 24 | (nackmsg[8] & 0xFF) << 16 | (nackmsg[9] & 0xFF) << 8 | (nackmsg[10] & 0xFF) << 0;
        }
        // Unlike xmt1, the reply is read but not removed from the receive queue. The next call's
        // drain before sending clears it.
        if (nackmsg[0] == 63) {
            throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, new String(bytes)));
        }
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, new String(bytes), new String(nackmsg)));
    }

    /**
     * Unpacks the int from query back into its four bytes in the same order and decodes them as a
     * String with the platform charset. The result is always four characters built from the raw
     * reply bytes.
     */
    private String queryS(int cmd, int adr, int data) throws SerialControlException {
        int number = this.query(cmd, adr, data);
        byte[] bytes = new byte[]{(byte)(number >> 24 & 0xFF), (byte)(number >> 16 & 0xFF), (byte)(number >> 8 & 0xFF), (byte)(number >> 0 & 0xFF)};
        return new String(bytes);
    }

    private int queryN(int cmd, int adr) throws SerialControlException {
        return this.queryN(cmd, adr, 0);
    }

    /**
     * Parses the four characters as hexadecimal, so a reply reading "00fa" returns 250. Characters
     * that are not hex become a bad-response exception (-15) carrying the text.
     */
    private int queryN(int cmd, int adr, int data) throws SerialControlException {
        String hexString = this.queryS(cmd, adr, data);
        try {
            return Integer.parseInt(hexString, 16);
        }
        catch (NumberFormatException e) {
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "", hexString));
        }
    }

    /**
     * Returns early when the given state equals the held one. Otherwise it calls copy with the
     * argument and the held state, then passes the held object to setCameraState.
     */
    public void setState(IllunisRmodState state) {
        if (this.state.equals(state)) {
            return;
        }
        state.copy(state, this.state);
        super.setCameraState(this.state);
    }

    /**
     * Returns a clone, not the held object, so callers do not share this.state.
     */
    public IllunisRmodState getState() {
        return (IllunisRmodState)this.state.clone();
    }

    /**
     * Maps the three CL format values to 21.25, 30.0 and 42.5. Any other value, including one
     * whose low byte matches but whose full value differs, gives 0.0.
     */
    public double infoClkRate(IllunisRmodState ds) {
        if (ds.clFormat == IntX.CC(2, 98)) {
            return 21.25;
        }
        if (ds.clFormat == IntX.CC(4, 109)) {
            return 30.0;
        }
        if (ds.clFormat == IntX.CC(4, 77)) {
            return 42.5;
        }
        return 0.0;
    }
}
