/*
 * Builds the settings panel for a camera whose sensor is programmed through sixteen registers
 * (addresses 0 to 0xF) over a serial channel. It converts between the panel widgets, a
 * SiliconVideoLupa300State and the register values. Two models are told apart by substrings of the
 * model name; they share the state fields but show different controls and cards, and frame period
 * and frame transfer are inputs on one model and derived values on the other. getMuiInput copies
 * widget values into the state, and setStateConstraints and setMuiConstraints keep the AOI,
 * exposure, frame period and voltages consistent using the timing model in infoLinePeriod,
 * infoFOTDelay and infoFrameRate. camUploadState writes, through send, only the register groups
 * whose source fields changed; send either appends 3-byte records to a stream or writes the chip
 * directly, and camDownloadDataStream parses such records back into state.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds the widgets for both models, the gain tables and the register values last written directly
 * to the chip; each override casts the inherited state to SiliconVideoLupa300State.
 */
class SiliconVideoLupa300Control extends CameraControlRS232 {
    MuiCard card;
    MuiFlip flp_panexp;
    MuiFlip flp_frameperiod;
    MuiPanel panport;
    MuiPanel panregs;
    /**
     * Raw register address and data entries for the Chip Registers card, plus the AOI position and
     * size inputs.
     */
    MuiNumInput ni_rawadrs, ni_rawdata, ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
    MuiButton btn_rawwrite;
    MuiListInput lst_scanDirection, lst_subsample, lst_videoMode, lst_pgaCalib, lst_expMode;
    MuiOnInput on_aoiLeftCenter, on_aoiTopCenter, on_expMult50, on_expMult60, on_perMult50, on_perMult60, on_macroExposure;
    MuiOnInput on_autoRiteReg; // Auto Write upon Data Entry
    MuiOnInput on_frameRateMax;
    MuiNumInput ni_framePeriod, ni_exposure, ni_exposure2, ni_exposure3, ni_gain;
    MuiNumInput ni_Vcal, ni_Vblack, ni_Voffset, ni_Voffblack, ni_Voffblkmid;
    MuiNumInput ni_pixelClkFreq, ni_pixelClkGran, ni_frameTransfer;
    String cameraModel;
    SerialControl rs232;
    boolean isSVLupa300 = false;
    boolean isCSLupa300 = false;
    /**
     * Parallel tables: gainlist holds gains in dB and gaincode holds the matching register-0xC
     * codes, so every lookup relies on shared indexes.
     */
    double[] gainlist = new double[17];
    int[] gaincode = new int[17];
    MuiButton btn_vdefault;
    MuiTextAreaInput txt_regs;
    short[] regs = new short[16]; // last values written to the chip's registers

    final boolean maxHeightTweak = false;
    final int granularityTweak = 2;

    final boolean framerateEquationTweak = true;
    
/**
 * Widgets are created bound to the initial state values. getMuiInput then pulls those values back
 * into the state, and setStateConstraints with a null origin applies every rule before the panels
 * are laid out, so the first layout already sees a consistent state. Controls meant for one model
 * only are still created for both, but they are added to a panel only for their model.
 */
public SiliconVideoLupa300Control(MuiInputee inputee, SiliconVideoLupa300State state, SerialControlParms p, String appname, String cameraModel,
    SerialControl rs232, String grabberMode, int lcFlags) {
    super(inputee, state, appname,
        p,
        14399,
        "NotifyBeforeUpdate,NoRcvLog,SiliconVideoActivityStyle,NoMinUpDown,NoFullUpDown,NoHexLog,NoAsciiLog,YaI2cLog",
        rs232);

    this.cameraModel = cameraModel;
    this.rs232 = rs232;

    // Both flags come from substring tests, so a name containing neither leaves both false; then
    // the video-mode list gets no items and no model-specific card is added. A trailing C marks a
    // color sensor.
    isSVLupa300 = cameraModel.indexOf("SVLupa300") >= 0;
    isCSLupa300 = cameraModel.indexOf("CSLupa300") >= 0;

    // Color sensors step the height by 2 and start with subsample code 257 (no line skipping);
    // setStateConstraints enforces the same subsample rule again on every pass.
    if (cameraModel.endsWith("C")) { /* color */
        state.isColor = true;
        state.MINHEIGHT = state.MODHEIGHT = 2;
        state.subsample = 257;
    } else { /* mono */
        state.isColor = false;
        state.MINHEIGHT = state.MODHEIGHT = 1;
    }

    // The Max Frame Rate toggle is placed on the panel only for the SV model, so the CS model
    // starts with it off; otherwise getExposureLimits would pin the period range to its minimum.
    if (isCSLupa300) {
        state.frameRateMax = 0;
    }

    // Each gain in dB is 20·log10 of the amplification ratio; for example, 1.32 gives about 2.41
    // dB and 15.38 about 23.74 dB. The codes run from 0xB0 for unity gain through 0xA0 to 0xAF.
    gainlist[ 0] = 20.0 * MathX.log10( 1.00); gaincode[ 0] = 0xB0;
    gainlist[ 1] = 20.0 * MathX.log10( 1.32); gaincode[ 1] = 0xA0;
    gainlist[ 2] = 20.0 * MathX.log10( 1.56); gaincode[ 2] = 0xA1;
    gainlist[ 3] = 20.0 * MathX.log10( 1.85); gaincode[ 3] = 0xA2;
    gainlist[ 4] = 20.0 * MathX.log10( 2.18); gaincode[ 4] = 0xA3;
    gainlist[ 5] = 20.0 * MathX.log10( 2.58); gaincode[ 5] = 0xA4;
    gainlist[ 6] = 20.0 * MathX.log10( 3.05); gaincode[ 6] = 0xA5;
    gainlist[ 7] = 20.0 * MathX.log10( 3.59); gaincode[ 7] = 0xA6;
    gainlist[ 8] = 20.0 * MathX.log10( 4.22); gaincode[ 8] = 0xA7;
    gainlist[ 9] = 20.0 * MathX.log10( 4.90); gaincode[ 9] = 0xA8;
    gainlist[10] = 20.0 * MathX.log10( 5.84); gaincode[10] = 0xA9;
    gainlist[11] = 20.0 * MathX.log10( 6.84); gaincode[11] = 0xAA;
    gainlist[12] = 20.0 * MathX.log10( 8.02); gaincode[12] = 0xAB;
    gainlist[13] = 20.0 * MathX.log10( 9.38); gaincode[13] = 0xAC;
    gainlist[14] = 20.0 * MathX.log10(11.20); gaincode[14] = 0xAD;
    gainlist[15] = 20.0 * MathX.log10(13.12); gaincode[15] = 0xAE;
    gainlist[16] = 20.0 * MathX.log10(15.38); gaincode[16] = 0xAF;

    MoiFrases phc = new MoiFrases(getClass());
    String tipx = "See the Cypress chip's data sheet for more information.";
    String tipm = "Adjustment of the camera's operating mode.";

    // The gain steps through the gainlist entries; camUploadState still maps any value to the
    // nearest entry before sending it.
    ni_gain = new MuiNumInput(this, phc, "Gain", null,
        new RefDblVar(state.gain), 
        new MoiConstraintDbl(gainlist[0], gainlist[gainlist.length-1], 'i', gainlist.length),
        new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDblList(gainlist),
        MuiStyle.intWidth, -732889088);
    ni_gain.setUnits(phc, "dB");
    ni_gain.setTip(phc, "Increased gain allows capturing dark scenes, but at the expense of decreased image quality due to increased random noise.  Whenever possible, increase illumination or increase exposure instead of increasing gain.");
    btn_reset = new MuiButton(this, phc, "Reset Camera", MuiStyle.intWidth,
        32832);
    btn_reset.setTip(phc, "After disconnecting and reconnecting the camera while powered on (not recommended),a reset may be needed to ensure proper operation.");
    ni_pixelClkFreq = new MuiNumInput(this, phc, "Pixel Clock", null, 
        new RefDblVar(state.pixelClkFreq), 
        new MoiConstraintDblFreq(25.0,
            grabberMode.indexOf("EpixMode") >= 0 ? 100.0 : 70.0),
        new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
            1572864, 1048576, 1048576),
        new MoiIncDecDbl(1.0),
        MuiStyle.intWidth, -1069481984);
    ni_pixelClkFreq.setTip(phc, "A faster pixel clock increases the allowable frame rate, but with reduced image quality (increased noise).  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");
    btn_rawwrite = new MuiButton(this, phc, "Write Register", MuiStyle.intWidth, 32832);
    // These ranges match the register file: 16 addresses and values up to 0xFFF. send uses the
    // address as an index into regs, so the 0 to 0xF limit keeps that index in range.
    ni_rawadrs = new MuiNumInput(this, phc, "Register Adrs", null,
        new RefIntVar(0x00),
        new MoiConstraintLong(0, 0xF), new MoiStrLong(16, 0xF, true), new MoiIncDecLong(1),
        MuiStyle.intWidth, -1069481984);
    ni_rawdata = new MuiNumInput(this, phc, "Register Data", null,
        new RefIntVar(0x000),
        new MoiConstraintLong(0, 0xFFF), new MoiStrLong(16, 0xFFF, true), new MoiIncDecLong(1),
        MuiStyle.intWidth, -1069481984);
    on_autoRiteReg = new MuiOnInput(this, new RefIntVar(state.autoRiteReg),
        -1, 1, phc, "Auto", "Auto Write upon Data Entry", true, true,
        48);
    ni_aoiLeft = new MuiNumInput(this, phc, "AOI  Left", "AOI Left",
        new RefIntVar(state.aoiLeft),
        new MoiConstraintLongMod(0, state.MAXWIDTH - state.MINWIDTH, state.MODWIDTH),
        new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH),
        MuiStyle.intWidth * 4/8, -1069481984);
    ni_aoiWidth = new MuiNumInput(this, phc, "Width", "AOI Width",
        new RefIntVar(state.aoiWidth),
        new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH),
        new MoiStrLong(10), new MoiIncDecLong(state.MODWIDTH),
        MuiStyle.intWidth * 4/8, -1069481984);
    ni_aoiTop = new MuiNumInput(this, phc, "Top", "AOI Top",
        new RefIntVar(state.aoiTop),
        new MoiConstraintLongMod(0, state.MAXHEIGHT - state.MINHEIGHT, state.MODHEIGHT),
        new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT),
        MuiStyle.intWidth * 4/8, -1069481984);
    ni_aoiHeight = new MuiNumInput(this, phc, "Height", "AOI Height",
        new RefIntVar(state.aoiHeight),
        new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT),
        new MoiStrLong(10), new MoiIncDecLong(state.MODHEIGHT),
        MuiStyle.intWidth * 4/8, -1069481984);
    ni_aoiLeft.setTip(phc, "The left edge of the camera area of interest.");
    ni_aoiTop.setTip(phc, "The top edge of the camera area of interest.");
    ni_aoiWidth.setTip(phc, "The width of the camera area of interest.  Capturing fewer columns decreases the image size and allows a faster frame rate.");
    ni_aoiHeight.setTip(phc, "The height of the camera area of interest.  Capturing fewer lines decreases the image size and allows a faster frame rate.");
    on_aoiLeftCenter = new MuiOnInput(this,
        new RefIntVar(state.aoiLeftCenter), -1, 1, phc,
        "Center Aoi L-R", "Center Aoi Width/Left",
        true, true,
        48);
    on_aoiLeftCenter.setTip(phc, "Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");
    on_aoiTopCenter = new MuiOnInput(this,
        new RefIntVar(state.aoiTopCenter), -1, 1, phc,
        "Aoi T-B", "Center Aoi Height/Top",
        true, true,
        48);
    on_aoiTopCenter.setTip(phc, "Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");
    lst_scanDirection = new MuiListInput(this,
        new RefIntVar(state.scanDirection),
        phc, "Scan Direction", MuiStyle.intWidth,
        true,
        0);
    // Each scan-direction code packs two values into a high and a low byte. camUploadState tests
    // the low byte against 66 and the high byte against 76 to set register-0 bits 9 and 8. Codes
    // with a high byte of 76, which mirror left and right, are offered only on the CS model.
    lst_scanDirection.addItem(phc, "L-R/T-B", IntX.CC(82, 66));
    lst_scanDirection.addItem(phc, "L-R/B-T", IntX.CC(82, 84));
    if (isCSLupa300) {
        lst_scanDirection.addItem(phc, "R-L/T-B", IntX.CC(76, 66));
        lst_scanDirection.addItem(phc, "R-L/B-T", IntX.CC(76, 84));
    }
    lst_scanDirection.fixVar();
    lst_scanDirection.setTip(phc, "Change orientation of the captured image.  L-R/T-B is the normal default.");
    lst_subsample = new MuiListInput(this,
        new RefIntVar(state.subsample),
        phc, "Subsample", MuiStyle.intWidth,
        true,
        0);
    // A subsample code keeps the line step in its low byte: 257 has step 1 and 258 has step 2.
    // reg7, infoFrameRate and setStateConstraints read the step with & 0xFF (or & 0xF).
    lst_subsample.addItem(phc, "Disabled", 257);
    lst_subsample.addItem(phc, "1\u00d72", 258);
    lst_subsample.fixVar();
    lst_subsample.setTip(phc, "Subsample the selected AOI, producing an image of lower resolution and smaller size and a faster frame rate.  Subsampling is not available with color sensors.");
    // Clock granularity (0 to 3) gets an increment control only on the CS model; on the SV model
    // setStateConstraints assigns it.
    ni_pixelClkGran = new MuiNumInput(this, phc, "Clock Granularity", null,
        new RefIntVar(state.pixelClkGran),
        new MoiConstraintLong(0, 3), new MoiStrLong(10),
        isCSLupa300 ? new MoiIncDecLong(1) : null,
        MuiStyle.intWidth, isCSLupa300 ? -1069481984 : 40);
    ni_pixelClkGran.fixVar();
    if (isSVLupa300) ni_pixelClkGran.setTip(phc, "An internal camera parameter, of interest to Technical Support."); else ni_pixelClkGran.setTip(phc, tipm+"  "+tipx);
    lst_videoMode = new MuiListInput(this,
        new RefIntVar(state.videoMode),
        phc, "Video Mode", MuiStyle.intWidth,
        true,
        0);
    // Both models use 0x63 and 0x73 for the two modes. 0x63 sets register-0 bit 0 and is the
    // free-running case that the constraint and enable code tests throughout.
    if (isSVLupa300) lst_videoMode.addItem(phc, "Free-run", 0x63);
    if (isSVLupa300) lst_videoMode.addItem(phc, "Controlled", 0x73);
    if (isSVLupa300) lst_videoMode.setTip(phc, "In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
    if (isCSLupa300) lst_videoMode.addItem(phc, "Master", 0x63);
    if (isCSLupa300) lst_videoMode.addItem(phc, "Slave", 0x73);
    if (isCSLupa300) lst_videoMode.setTip(phc, "In Master mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");
    lst_videoMode.fixVar();
    // The voltage inputs step by 2.5/256 V, one register code within the 0 to 2.5 V span used by
    // the conversions in camUploadState and camDownloadDataStream.
    ni_Vcal = new MuiNumInput(this, phc, "V Cal", null,
        new RefDblVar(state.Vcal),
        new MoiConstraintDbl(0.0, 2.5),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.009765625),
        MuiStyle.intWidth, -1069481952);
    ni_Vcal.setUnits(phc, "V");
    ni_Vcal.setTip(phc, tipm+"  "+tipx);
    ni_Voffset = new MuiNumInput(this, phc, "V Offset", null,
        new RefDblVar(state.Voffset),
        new MoiConstraintDbl(0.0, 2.5),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.009765625),
        MuiStyle.intWidth, -1069481952);
    ni_Voffset.setUnits(phc, "V");
    ni_Voffset.setTip(phc, tipm+"  "+tipx);
    ni_Vblack = new MuiNumInput(this, phc, "V Black", null,
        new RefDblVar(state.Vblack),
        new MoiConstraintDbl(0.0, 2.5),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.009765625),
        MuiStyle.intWidth, -1069481952);
    ni_Vblack.setUnits(phc, "V");
    ni_Vblack.setTip(phc, tipm+"  "+tipx);
    ni_Voffblack = new MuiNumInput(this, phc, "Black Offset", null, 
        new RefDblVar(state.Voffblack),
        new MoiConstraintDbl(0.0, 2.5),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.009765625),
        MuiStyle.intWidth, -732889088);
    ni_Voffblack.setUnits(phc, "V");
    ni_Voffblack.setTip(phc, "Adjust the pixel offset, or black level, so the darkest pixel is at or near value 0.");
    ni_Voffblkmid = new MuiNumInput(this, phc, "Black Offset Center", null,
        new RefDblVar(state.Voffblkmid),
        new MoiConstraintDbl(0.0, 2.5),
        new MoiStrDbl(102, 2, MuiStyle.intWidth),
        new MoiIncDecDbl(0.009765625),
        MuiStyle.intWidth, -1069481952);
    ni_Voffblkmid.setUnits(phc, "V");
    ni_Voffblkmid.setTip(phc, tipm+"  "+tipx);

    // On the SV model setMuiConstraints replaces this initial range with the period limits from
    // getExposureLimits. On the CS model setStateConstraints derives the value and setMuiDisable
    // never enables the input.
    ni_framePeriod = new MuiNumInput(this, phc, (isSVLupa300 ? "Frame Rate" : "Frame Period"), "Frame Period",
        new RefDblVar(state.framePeriod),
        new MoiConstraintDblTime(1./1000, 40.),
        new MoiStrDblTime(102, 3, MuiStyle.intWidth, 131075, 131072, 2),
        new MoiIncDecDbl(1.),
        MuiStyle.intWidth, -1069477888);
    if (isSVLupa300) ni_framePeriod.setTip(phc, "The camera's frame period or frame rate in Free-Run mode.  A longer frame period (slower frame rate) allows for a longer exposure.");
    else ni_framePeriod.setTip(phc, "The camera's frame period or frame rate in Free-Run mode,  as computed from the camera's operating parameters.");

    // Exposure uses the same milliseconds as the power-line half periods computed elsewhere
    // (1000/(2·50) = 10). setMuiConstraints replaces the initial 0 to 200 range.
    ni_exposure = new MuiNumInput(this, phc, "Exposure", null,
        new RefDblVar(state.exposure),
        new MoiConstraintDblTime(0., 200.),
        new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
        new MoiIncDecDbl(1.),
        MuiStyle.intWidth, -967770112);
    ni_exposure.setTip(phc, "The camera's exposure period (shutter speed).  When using AC powered lighting, set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec in the U.S. and other locations using 60 Hz, 10.0 msec in Europe and other locations using 50 Hz) to avoid uneven exposures.");
    // Both toggles share state.expMult, with on values 50 and 60. getMuiInput reads only the
    // toggle that fired and writes the shared value back to both, so the pair always shows one
    // setting.
    on_expMult50 = new MuiOnInput(this, new RefIntVar(state.expMult),
        -1, 50, phc, "Exp. Mult. of 1/50", "Exp. Mult. of 1/50",
        true, true,
        48);
    on_expMult60 = new MuiOnInput(this, new RefIntVar(state.expMult),
        -1, 60, phc, "of 1/60", "Exp. Mult. of 1/60",
        true, true,
        48);
    on_expMult50.setTip(phc, "Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
    on_expMult60.setTip(phc, "Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S. and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
    // These toggles likewise share state.perMult. setMuiDisable enables them only on the SV model
    // in free-run, and setStateConstraints zeroes perMult in any other video mode.
    on_perMult50 = new MuiOnInput(this, new RefIntVar(state.perMult),
        -1, 50, phc,
        isSVLupa300 ? "1/Rate Mult. of 1/50" : "Period Mult. of 1/50", "Period Mult. of 1/50",
        true, true,
        48);
    on_perMult60 = new MuiOnInput(this, new RefIntVar(state.perMult),
        -1, 60, phc,
        isSVLupa300 ? "of 1/60" : "of 1/60", "Period Mult. of 1/60",
        true, true,
        48);
    on_perMult50.setTip(phc, "Force the frame rate (period) to be a multiple of half of 50 Hz (1/50 seconds), and force the minimum exposure to half of 50 Hz (1/50 seconds), (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
    on_perMult60.setTip(phc, "Force the frame rate (period) to be a multiple of half of 60 Hz (1/60 seconds), and force the minimum exposure to half of 60 Hz (1/60 seconds), (i.e. power line frequency in the U.S., Japan, and other locations) so as to avoid imaging artifacts when using AC powered lighting.");

    // Extra frame-transfer lines are limited to MINFT..MAXFT. The user edits them on the CS model;
    // on the SV model they are computed from the frame period or from the long exposure.
    ni_frameTransfer = new MuiNumInput(this, phc, "Extra Frame Transfer", null,
        new RefIntVar(state.frameTransfer),
        new MoiConstraintLong(state.MINFT, state.MAXFT), new MoiStrLong(10),
        isCSLupa300 ? new MoiIncDecLong(1) : null,
        MuiStyle.intWidth, isCSLupa300 ? -1069481984 : 40);
    ni_frameTransfer.setUnits(phc, "lines");
    if (isSVLupa300) ni_frameTransfer.setTip(phc, "An internal camera parameter, of interest to Technical Support."); else ni_frameTransfer.setTip(phc, tipm+"  "+tipx);
    on_macroExposure = new MuiOnInput(this,
        new RefIntVar(state.macroExposure), -1, 1, phc,
        "Enable Long Exposure", true, true,
        48);
    on_macroExposure.setTip(phc, "Alter the range of the Exposure control to allow exposures which lengthen the frame period;  otherwise, the allowable exposure is limited by the "+(isSVLupa300 ? "selected Frame Rate (i.e. frame period)." : "Frame Period."));
    lst_expMode = new MuiListInput(this,
        new RefIntVar(state.expmode),
        phc, "Exposure Mode", MuiStyle.intWidth,
        true,
        0);
    lst_expMode.addItem(phc, "Normal", 1);
    lst_expMode.addItem(phc, "Dual Slope", 2);
    lst_expMode.addItem(phc, "Triple Slope", 3);
    lst_expMode.fixVar();
    lst_expMode.setTip(phc, "Select normal exposure, or dual or triple slope exposure for greater effective dynamic range.  Dual or triple slope exposure is not available when using a small AOI Height and maximal Frame Rate.");
    ni_exposure2 = new MuiNumInput(this, phc, "Exposure 2", null,
        new RefDblVar(state.exposure2),
        new MoiConstraintDblTime(0., 200.),
        new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
        new MoiIncDecDbl(1.),
        MuiStyle.intWidth, -1069481984);
    ni_exposure3 = new MuiNumInput(this, phc, "Exposure 3", null,
        new RefDblVar(state.exposure3),
        new MoiConstraintDblTime(0., 200.),
        new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
        new MoiIncDecDbl(1.),
        MuiStyle.intWidth, -1069481984);
    if (isSVLupa300) {
        btn_vdefault = new MuiButton(this, phc, "V & Offset Defaults", MuiStyle.intWidth, 32832);
        btn_vdefault.setTip(phc, "Reset the V Cal, Black Offset, and Black Offset Center to default values.");
    } else {
        btn_vdefault = new MuiButton(this, phc, "V Defaults", MuiStyle.intWidth, 32832);
        btn_vdefault.setTip(phc, "Reset the V Cal, V Offset, and V Black to default values.");
    }
    lst_pgaCalib = new MuiListInput(this,
        new RefIntVar(state.pgaCalib),
        phc, "PGA Calibration", MuiStyle.intWidth,
        true,
        0);
    lst_pgaCalib.addItem(phc, "per Line", 0x6C);
    lst_pgaCalib.addItem(phc, "per Frame", 0x66);
    lst_pgaCalib.fixVar();
    txt_regs = new MuiTextAreaInput(this, phc, null, "", new RefStringVar(""),
        3, MuiStyle.intWidth * 2, false,
        35);
    on_frameRateMax = new MuiOnInput(this, new RefIntVar(state.frameRateMax),
        -1, 1, phc, "Max", "Max Frame Rate",
        true, true,
        48);

    // Syncs the state with the freshly built widgets and applies all constraints, with a null
    // origin, before any panel exists.
    getMuiInput(state, null);
    setStateConstraints(null, state);

    panport = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging);

    MuiPanel panrate = new MuiPanel(new GridBagLayout());
    flp_frameperiod = new MuiFlip(); // frame period/rate, or nothing while long exposure is enabled
    // The flip keys reuse the free-run mode code and 0x20. setMuiDisable selects the empty 0x20
    // panel while long exposure is on for the SV model, because frameTransfer then follows the
    // exposure instead of the period.
    flp_frameperiod.addFlip(0x63/*freerun*/, new MuiFlowPanel(2, 0,0,
        isSVLupa300 ? on_frameRateMax : null, ni_framePeriod));
    flp_frameperiod.addFlip(0x20/*macroExposure*/, new MuiPanel());
    AwtX.gridBagAdd(panrate, 0, GridBagConstraints.RELATIVE, 2, 1,
        1.,
        0.,
        GridBagConstraints.EAST,
        GridBagConstraints.NONE,
        flp_frameperiod);
    AwtX.gridBagAdd(panrate, 0, GridBagConstraints.RELATIVE, 2, 1,
        1.,
        0.,
        GridBagConstraints.EAST,
        GridBagConstraints.NONE,
        ni_exposure, new Insets(0,0,0,0));
    AwtX.gridBagAdd(panrate, 0, GridBagConstraints.RELATIVE, 2, 1,
        1.,
        0.,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL,
        ni_exposure.getScrollPot(),
        new Insets(0,0,0,0));
    AwtX.gridBagAdd(panrate, 0, GridBagConstraints.RELATIVE, 1, 1, 1., 0., GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
    AwtX.gridBagAdd(panrate, 1, GridBagConstraints.RELATIVE, 1, 1, 1., 0., GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult60);
    if (isSVLupa300) {}

    MuiPanel panvid = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_videoMode);
    AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_pixelClkFreq);
    AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_scanDirection);
    AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_subsample);
    if (isCSLupa300) AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_frameTransfer);
    if (isCSLupa300) AwtX.gridBagAdd(panvid, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_pixelClkGran);

    MuiPanel panslp = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panslp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_expMode);
    AwtX.gridBagAdd(panslp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure2);
    AwtX.gridBagAdd(panslp, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure3);
    
    MuiPanel panmisc = new MuiPanel(new GridBagLayout());
    if (isSVLupa300) AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_frameTransfer);
    if (isSVLupa300) AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_pixelClkGran);
    if (isSVLupa300) AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_Vcal);
    if (isSVLupa300) AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_Voffblkmid);
    if (isSVLupa300) AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_pgaCalib);
    if (isSVLupa300) AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        btn_vdefault,
        MuiStyle.getScaledVerticalInsets(50));

    MuiPanel panvref = new MuiPanel(new GridBagLayout());
    if (isCSLupa300) AwtX.gridBagAdd(panvref, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_Vcal,
        MuiStyle.getScaledVerticalInsets(50));
    if (isCSLupa300) AwtX.gridBagAdd(panvref, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_Vblack);
    if (isCSLupa300) AwtX.gridBagAdd(panvref, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_Voffset);
    if (isCSLupa300) AwtX.gridBagAdd(panvref, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_pgaCalib);
    if (isCSLupa300) AwtX.gridBagAdd(panvref, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        btn_vdefault,
        MuiStyle.getScaledVerticalInsets(50));

    MuiPanel pangain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pangain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_gain);
    AwtX.gridBagAdd(pangain, 0, GridBagConstraints.RELATIVE, 2, 1,
        1.,
        0.,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL,
        ni_gain.getScrollPot(),
        new Insets(0,0,0,0));
    if (isSVLupa300) AwtX.gridBagAdd(pangain, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, ni_Voffblack);
    if (isSVLupa300) AwtX.gridBagAdd(pangain, 0, GridBagConstraints.RELATIVE, 2, 1,
        1.,
        0.,
        GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL,
        ni_Voffblack.getScrollPot(),
        new Insets(0,0,0,0));

    panregs = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 3, 1, 0., 0., GridBagConstraints.EAST, ni_rawadrs);
    AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 3, 1, 0., 0., GridBagConstraints.EAST, ni_rawdata);
    AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 2, 1, 0., 0., GridBagConstraints.WEST,
        btn_rawwrite,
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panregs, 2, GridBagConstraints.RELATIVE, 1, 1,
        0., 0.,
        GridBagConstraints.EAST,
        on_autoRiteReg,
        MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panregs, 0, GridBagConstraints.RELATIVE, 3, 1, 0., 0., GridBagConstraints.EAST,
        txt_regs,
        MuiStyle.getScaledVerticalInsets());

    MuiPanel panaoi = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panaoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
    AwtX.gridBagAdd(panaoi, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
    AwtX.gridBagAdd(panaoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
    AwtX.gridBagAdd(panaoi, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
    AwtX.gridBagAdd(panaoi, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST,
        on_aoiLeftCenter,
        MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(panaoi, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST,
        on_aoiTopCenter,
        MuiStyle.getScaledVerticalInsets(50));

    // showAndTell and setMuiDisable look these cards up by their short names. While the Chan. card
    // is in front, the exposure box in the centre is hidden.
    card = new MuiCard(this, 589824);
    card.addCard(phc, "Chan.", "CamChan", panport, "Communication");
    card.addCard(phc, "Gain", "CamGain", pangain, isSVLupa300 ? "Gain & Offset" : "Gain");
    card.addCard(phc, "Timing", "CamTiming", panvid, "Timing & Trigger");
    card.addCard(phc, "Slope", "CamSlope", panslp, "Multi Slope Exposure");
    card.addCard(phc, "AOI", "CamAOI", panaoi, "Area of Interest");
    if (isCSLupa300) card.addCard(phc, "V", "CamV", panvref, "V Reference");
    if (isSVLupa300) card.addCard(phc, "Misc", "CamMisc", new MuiScrollPanel(panmisc, 0, 3), "Miscellaneous");
    if (isCSLupa300) card.addCard(phc, "Regs", "CamRegs", panregs, "Chip Registers");

    // The exposure box is keyed by a boolean: false shows an empty panel and true shows the
    // exposure and rate controls.
    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(phc, "Exposure & Rate", panrate,
        3407872, 0.5));

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH, card);
    swingAdd(BorderLayout.CENTER, flp_panexp);
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

    // Callers can defer the first enable pass and channel opening by passing NOSHOWANDTELL in
    // lcFlags.
    if ((lcFlags & NOSHOWANDTELL) == 0) showAndTell();
}
/**
 * Refreshes the enable states and opens the channel. If the channel is then open, or the control
 * is offline, and the Chan. card is in front, it moves to the Gain card and shows the exposure
 * box. An IllegalArgumentException from the card calls is caught, so an unknown card name ends the
 * method quietly.
 */
public void showAndTell() {
    setMuiDisable(state);
    openChannel();
    try {
        if (isChannelOpenOrOffline()) {
            if (card.getCurrentCardName().equals("Chan.")) {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        }
    } catch (IllegalArgumentException e) {
    }
}
    /**
     * Snapshots settings from the exposure box and then from each card, indexing cards from 0
     * until getCardComponent throws IllegalArgumentException. The same extra list of toggles and
     * the channel and register panels goes to every snapSettings call.
     */
    @Override
    protected void harvestCameraSettings(RefString params, Object[] obj) {
        SiliconVideoLupa300Control cc = this;
        Component[] extra = {
            cc.on_macroExposure,
            cc.on_expMult50,
            cc.on_expMult60,
            cc.on_aoiLeftCenter,
            cc.on_aoiTopCenter,

            cc.panport,
            cc.panregs,
        };
        snapSettings(params, obj, cc.flp_panexp, extra);
        for (int i = 0; ; i++) {
            try {
                Component card = cc.card.getCardComponent(i);
                snapSettings(params, obj, card, extra);
            } catch (IllegalArgumentException e) {
                break; // numbered cards are exhausted
            }
        }
    }
/**
 * Recomputes which controls accept input. Most need only an open or offline channel. Exposure,
 * period-multiple and slope controls also need free-run mode (0x63), AOI position is locked while
 * centering is on, and subsample is locked for color sensors.
 */
@Override
protected void setMuiDisable(CameraState state) {
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;
    boolean chanGood = isChannelOpenOrOffline();
    isChannelOpen();

    if (true) ni_gain.setActive(chanGood, 0);
    if (true) ni_Vcal.setActive(chanGood, 0);
    // Inputs that are for the CS model only stay inactive on the other model even with a good
    // channel.
    if (true) ni_Vblack.setActive(chanGood && isCSLupa300, chanGood ? 4 : 0);
    if (true) ni_Voffset.setActive(chanGood && isCSLupa300, chanGood ? 4 : 0);
    if (true) ni_Voffblack.setActive(chanGood, 0);
    if (true) ni_Voffblkmid.setActive(chanGood, 0);
    if (true) btn_rawwrite.setActive(chanGood, 0);
    if (true) on_macroExposure.setActive(chanGood, 0);
    if (true) ni_rawdata.setActive(chanGood, 0);
    if (true) lst_scanDirection.setActive(chanGood, 0);
    if (true) lst_videoMode.setActive(chanGood, 0);
    if (true) lst_pgaCalib.setActive(chanGood, 0);
    if (true) ni_rawadrs.setActive(chanGood, 0);
    if (true) on_autoRiteReg.setActive(chanGood, 0);
    if (true) on_frameRateMax.setActive(chanGood, 0);
    if (true) ni_pixelClkFreq.setActive(chanGood, 0);
    if (true) ni_pixelClkGran.setActive(chanGood && isCSLupa300, chanGood ? 4 : 0);
    if (true) ni_aoiTop.setActive(chanGood && statez.aoiTopCenter ==0, chanGood ? 4 : 0);
    if (true) ni_aoiWidth.setActive(chanGood, 0);
    if (true) ni_aoiLeft.setActive(chanGood && statez.aoiLeftCenter ==0, chanGood ? 4 : 0);
    if (true) ni_aoiHeight.setActive(chanGood, 0);
    if (true) on_aoiLeftCenter.setActive(chanGood, 0);
    if (true) on_aoiTopCenter.setActive(chanGood, 0);
    if (true) lst_subsample.setActive(chanGood && !statez.isColor, 0);
    // The frame period is editable only on the SV model in free-run; on the CS model it is a
    // readout derived by setStateConstraints.
    if (true) ni_framePeriod.setActive(chanGood && !isCSLupa300 && statez.videoMode ==0x63, isCSLupa300 && statez.videoMode ==0x63 && statez.frameRateMax ==0 ? 4 : 0);
    if (true) on_expMult50.setActive(chanGood && statez.videoMode ==0x63, 0);
    if (true) on_expMult60.setActive(chanGood && statez.videoMode ==0x63, 0);
    if (true) on_perMult50.setActive(chanGood && statez.videoMode ==0x63 && !isCSLupa300, 0);
    if (true) on_perMult60.setActive(chanGood && statez.videoMode ==0x63 && !isCSLupa300, 0);
    if (true) ni_exposure.setActive(chanGood && statez.videoMode ==0x63, 0);
    if (true) ni_exposure2.setActive(chanGood && statez.videoMode ==0x63 && statez.expmode >=2, 0);
    if (true) ni_exposure3.setActive(chanGood && statez.videoMode ==0x63 && statez.expmode >=3, 0);
    if (true) ni_frameTransfer.setActive(chanGood && isCSLupa300, chanGood ? 4 : 0);
    if (true) btn_vdefault.setActive(chanGood, 0);
    // Exposure mode is offered only when getExposureLimits, with grace, finds room for the extra
    // slopes within the readout window.
    if (true) lst_expMode.setActive(chanGood && statez.videoMode ==0x63 && getExposureLimits(statez, null, null, true), 0);
    // Hides the exposure box while the communication card is in front.
    try { flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan.")); } catch (IllegalArgumentException e) {}
    try {
        // On the SV model long exposure shows the empty panel; otherwise free-run shows the period
        // input. In controlled mode without long exposure the flip keeps its previous choice.
        if (statez.macroExposure !=0 && isSVLupa300) flp_frameperiod.setFlip(0x20/*Long Exposure*/);
        else if (statez.videoMode ==0x63) flp_frameperiod.setFlip(0x63/*Frame Rate*/);
    } catch (IllegalArgumentException e) {}
    super.setMuiDisable(statez);
}
/**
 * Copies every widget value into the state. For each 50/60 toggle pair, only the toggle named by o
 * is read, and both toggles are then reset from the one shared field. With a null o, as in the
 * constructor, neither pair is read and the state keeps its expMult and perMult.
 */
@Override
protected void getMuiInput(CameraState state, Object o) {
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;
    statez.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
    statez.aoiTopCenter = on_aoiTopCenter.getTheVar().get();
    statez.autoRiteReg = on_autoRiteReg.getTheVar().get();
    statez.frameRateMax = on_frameRateMax.getTheVar().get();
    statez.scanDirection = lst_scanDirection.getTheVar().get();
    statez.subsample = lst_subsample.getTheVar().get();
    statez.videoMode = lst_videoMode.getTheVar().get();
    statez.pgaCalib = lst_pgaCalib.getTheVar().get();
    statez.expmode = lst_expMode.getTheVar().get();
    statez.macroExposure = on_macroExposure.getTheVar().get();
    statez.pixelClkGran = ((RefInt) ni_pixelClkGran.getTheVar()).get();
    statez.pixelClkFreq = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();
    statez.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
    statez.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
    statez.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
    statez.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
    statez.gain = ((RefDbl) ni_gain.getTheVar()).get();
    statez.Voffset = ((RefDbl) ni_Voffset.getTheVar()).get();
    statez.Voffblack = ((RefDbl) ni_Voffblack.getTheVar()).get();
    statez.Voffblkmid = ((RefDbl) ni_Voffblkmid.getTheVar()).get();
    statez.Vblack = ((RefDbl) ni_Vblack.getTheVar()).get();
    statez.Vcal = ((RefDbl) ni_Vcal.getTheVar()).get();
    statez.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    statez.exposure2 = ((RefDbl) ni_exposure2.getTheVar()).get();
    statez.exposure3 = ((RefDbl) ni_exposure3.getTheVar()).get();
    statez.frameTransfer = ((RefInt) ni_frameTransfer.getTheVar()).get();
    statez.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();
    if (o == on_expMult50) statez.expMult = on_expMult50.getTheVar().get();
    if (o == on_expMult60) statez.expMult = on_expMult60.getTheVar().get();
    if (o == on_expMult50 || o == on_expMult60) {
    on_expMult50.updateVar(statez.expMult);
    on_expMult60.updateVar(statez.expMult);
    }
    if (o == on_perMult50) statez.perMult = on_perMult50.getTheVar().get();
    if (o == on_perMult60) statez.perMult = on_perMult60.getTheVar().get();
    if (o == on_perMult50 || o == on_perMult60) {
    on_perMult50.updateVar(statez.perMult);
    on_perMult60.updateVar(statez.perMult);
    }
    super.getMuiInput(statez, o);
}
/**
 * Pushes every state field back into its widget, the reverse of getMuiInput, then refreshes the
 * register listing from regs.
 */
@Override
protected void setMuiInput(CameraState state) {
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;
        on_autoRiteReg.updateVar(statez.autoRiteReg);
        ni_pixelClkFreq.updateVar(statez.pixelClkFreq);
        ni_pixelClkGran.updateVar(statez.pixelClkGran);
        ni_aoiTop.updateVar(statez.aoiTop);
        ni_aoiWidth.updateVar(statez.aoiWidth);
        ni_aoiLeft.updateVar(statez.aoiLeft);
        ni_aoiHeight.updateVar(statez.aoiHeight);
        on_aoiLeftCenter.updateVar(statez.aoiLeftCenter);
        on_aoiTopCenter.updateVar(statez.aoiTopCenter);
        ni_gain.updateVar(statez.gain);
        ni_Voffset.updateVar(statez.Voffset);
        ni_Voffblack.updateVar(statez.Voffblack);
        ni_Voffblkmid.updateVar(statez.Voffblkmid);
        ni_Vblack.updateVar(statez.Vblack);
        ni_Vcal.updateVar(statez.Vcal);
        on_macroExposure.updateVar(statez.macroExposure);
        lst_scanDirection.updateVar(statez.scanDirection);
        lst_subsample.updateVar(statez.subsample);
        lst_videoMode.updateVar(statez.videoMode);
        lst_pgaCalib.updateVar(statez.pgaCalib);
        lst_expMode.updateVar(statez.expmode);
        ni_framePeriod.updateVar(statez.framePeriod);
        ni_exposure.updateVar(statez.exposure);
        ni_exposure2.updateVar(statez.exposure2);
        ni_exposure3.updateVar(statez.exposure3);
        on_frameRateMax.updateVar(statez.frameRateMax);
        on_expMult50.updateVar(statez.expMult);
        on_expMult60.updateVar(statez.expMult);
        on_perMult50.updateVar(statez.perMult);
        on_perMult60.updateVar(statez.perMult);
    ni_frameTransfer.updateVar(statez.frameTransfer);
    setMuiInputRegs();
    super.setMuiInput(state);
}
/**
 * Only the CS model shows the Chip Registers card. The listing has one line per register and
 * reflects only the values written through the direct path of send.
 */
private void setMuiInputRegs() {
    if (isCSLupa300) {
    String s1 = "";
    for (int i1 = 0; i1 <regs.length; i1++) s1 += "Reg["+IntX.toUpperCaseHex(i1, 2)+"] = "+IntX.toUpperCaseHex(regs[i1], 3)+"\n";
    txt_regs.updateVar(s1);
    }
}
/**
 * Returns the last line of the readout window written to register 7: the AOI height plus the extra
 * frame-transfer lines, capped by MAXFT. With subsampling the sum is made even and capped by
 * MAXFTBIN; for example, height 480 with frameTransfer 9 gives 489 unbinned and 488 binned, before
 * the caps. The exposure registers and the exposure limits are counted back from this value.
 */
private int reg7(SiliconVideoLupa300State s) {
    return ((s.subsample & 0xFF) ==2 ?
        Math.min(s.MAXFTBIN, (s.aoiHeight+s.frameTransfer) & ~1) :
        Math.min(s.MAXFT, s.aoiHeight+s.frameTransfer));
}
/**
 * Fills rexp with the exposure range and rper with the frame-period range, using scratch arrays
 * when a caller passes null. It returns false only when, with grace and dual or triple slope, the
 * raised minimum exposure meets the maximum. The period limits come from a clone, so s itself is
 * never changed.
 */
private boolean getExposureLimits(SiliconVideoLupa300State s, double rexp[] /*min,max*/, double rper[] /*min,max*/, boolean grace) {
    boolean ret = true;
    double lp = infoLinePeriod(s)/1000;
    double dexp[] = { 0.,0. }, dper[] = { 0.,0. }; // scratch

    if (rexp ==null) rexp =dexp;
    if (rper ==null) rper =dper;

    // Exposure runs from one line to reg7−1 lines. For example, with reg7 = 490 and a line of
    // 0.0171 the range is 0.0171 to 489 × 0.0171 = 8.3619, and triple slope raises the minimum by
    // 3 × 0.0171 to 0.0684.
    rexp[0] = 1*lp;
    rexp[1] = (reg7(s)-1)*lp;
    if (grace && (s.expmode ==2 || s.expmode ==3)) {
        rexp[0] += s.expmode *lp;
        if (rexp[0] >= rexp[1]) { rexp[0] = rexp[1]; ret = false; }
    }

    // The period range uses the fewest extra lines and then the most lines that still fit under
    // MAXFT (or MAXFTBIN) for the current AOI height.
    SiliconVideoLupa300State ss = (SiliconVideoLupa300State) s.clone();

    ss.frameTransfer = (s.subsample ==258 ? s.MINFTBIN : s.MINFT);
    rper[0] = 1000/infoFrameRate(ss);
    ss.frameTransfer = (s.subsample ==258 ? s.MAXFTBIN : s.MAXFT) -s.aoiHeight;
    rper[1] = 1000/infoFrameRate(ss);

    // Max Frame Rate in free-run collapses the period range to its minimum, which the callers then
    // enforce by clamping.
    if (s.frameRateMax !=0 && s.videoMode ==0x63) rper[1] = rper[0];

    return ret;
}
/**
 * Edits the state in place so every field fits the hardware; o names the widget that changed, and
 * null means check everything. The AOI is settled first because the line period, reg7 and every
 * timing limit depend on it. Then exposure and frame period are reconciled, multi-slope exposures
 * are clipped below the main one, the SV offset voltages are kept in range, and frameTransfer is
 * capped last before the base class runs.
 */
@Override
protected void setStateConstraints(Object o, CameraState state) {
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;
    // Only free-run allows multi-slope exposure, and a color sensor never subsamples.
    if (statez.videoMode !=0x63) statez.expmode =1;
    if (statez.isColor) statez.subsample = 257;
    int MODHEIGHT = (statez.subsample ==258 ? statez.MODHEIGHTBIN : statez.MODHEIGHT);
    int MINHEIGHT = (statez.subsample ==258 ? statez.MINHEIGHTBIN : statez.MINHEIGHT);
    int MAXHEIGHT = statez.MAXHEIGHT;
    // In the first pass an overflow moves the edge the user did not change: height shrinks when
    // the top changed, the top moves when the height changed, and likewise for left and width. The
    // second pass applies all four rules to whatever still overflows. For example, with MAXHEIGHT
    // 480, top 400 and height 200 after a top edit, the height becomes 80.
    for (int kludgepass = 0; kludgepass <2; kludgepass++) {
        statez.aoiHeight = Math.min(statez.aoiHeight, MAXHEIGHT);
        statez.aoiWidth = Math.min(statez.aoiWidth, statez.MAXWIDTH);
        if (o == ni_aoiTop || kludgepass >0) if (statez.aoiTop +statez.aoiHeight >MAXHEIGHT) statez.aoiHeight = MAXHEIGHT -statez.aoiTop;
        if (statez.subsample ==258) statez.aoiHeight = Math.max(statez.aoiHeight, 2);
        if (o == ni_aoiHeight || kludgepass >0) if (statez.aoiTop +statez.aoiHeight >MAXHEIGHT) statez.aoiTop = MAXHEIGHT -statez.aoiHeight;
        if (o == ni_aoiLeft || kludgepass >0) if (statez.aoiLeft +statez.aoiWidth >statez.MAXWIDTH) statez.aoiWidth = statez.MAXWIDTH -statez.aoiLeft;
        if (o == ni_aoiWidth || kludgepass >0) if (statez.aoiLeft +statez.aoiWidth >statez.MAXWIDTH) statez.aoiLeft = statez.MAXWIDTH -statez.aoiWidth;
    }
    // Centering uses (MAXWIDTH − width)/2 rounded down to a MODWIDTH multiple. For example, 640 −
    // 100 = 540, half of that is 270, and with MODWIDTH 8 the left edge becomes 264.
    if (statez.aoiLeftCenter !=0) {
        statez.aoiLeft = (statez.MAXWIDTH -statez.aoiWidth)/2;
        statez.aoiLeft = statez.MODWIDTH*(statez.aoiLeft/statez.MODWIDTH); /* correct for MODWIDTH>2 */
    }
    if (statez.aoiTopCenter !=0) {
        statez.aoiTop = (MAXHEIGHT -statez.aoiHeight)/2;
        statez.aoiTop = MODHEIGHT*(statez.aoiTop/MODHEIGHT); /* correct for MODHEIGHT>1 */
    }
    if (statez.videoMode !=0x63) statez.perMult = 0;

    if (isSVLupa300) {
        if (statez.pixelClkFreq <20.) statez.pixelClkGran = 0; else
        if (statez.pixelClkFreq <=40.) statez.pixelClkGran = 1; else
        if (statez.pixelClkFreq <=80.) statez.pixelClkGran = 2; else
        statez.pixelClkGran = 3;
        statez.pixelClkGran = 3;
    }

    // The exposure limits depend on frameTransfer through reg7, and on the SV model frameTransfer
    // is recomputed from the period, so two passes let each settle against the other.
    for (int kludgepass = 0; kludgepass <2; kludgepass++) { /* these two things affect each other */
    if (statez.expMult !=0) {
        double[] rexp = { 0,0 }, rper = { 0,0 };
        getExposureLimits(statez, rexp, rper, true);
        // expMult 50 gives a 10 ms step and 60 gives about 8.333 ms. The exposure is aligned to
        // that period within the limits for the current frame.
        statez.exposure = adjustToMultipleOfPeriod(statez.exposure, 1000./(statez.expMult*2), rexp[0], rexp[1], 0.01);
    }
    if (isSVLupa300) {
    if (statez.videoMode ==0x63) {
    double[] rexp = { 0,0 }, rper = { 0,0 };
    getExposureLimits(statez, rexp, rper, true);
    // The period is clamped into the achievable range before any power-line snapping, so the snap
    // starts from a reachable value.
    statez.framePeriod = Math.min(rper[1], Math.max(rper[0], statez.framePeriod));
    if (statez.perMult !=0 && statez.videoMode ==0x63) {
        statez.framePeriod = adjustToMultipleOfPeriod(statez.framePeriod, 1000./(statez.perMult*2), rper[0], rper[1], 0.01);
    }
    double lp = infoLinePeriod(statez)/1000;
    double fot = infoFOTDelay(statez)/1000;
    int lb = statez.subsample & 0xFF;
    statez.frameTransfer = (
        IntX.round((statez.framePeriod -fot)/lp)
        - statez.aoiHeight/lb)
        *lb + 1;
    // With subsampling the count is made even and then raised by 2, so 105 becomes 106.
    if (lb ==2) statez.frameTransfer = (statez.frameTransfer & ~1)+2;
    } else {
        // Outside free-run the SV model uses the fewest extra lines.
        statez.frameTransfer = (statez.subsample ==258 ? statez.MINFTBIN : statez.MINFT);
    }
    }
    }
    // Long exposure sizes frameTransfer so the frame lasts as long as the exposure: the lines in
    // (exposure − FOT delay), scaled by the line step, minus the AOI height. This overrides any
    // value set above.
    if (statez.macroExposure !=0) {
        double lp = infoLinePeriod(statez)/1000;
        double fot = infoFOTDelay(statez)/1000;
        statez.frameTransfer = IntX.round((statez.exposure -fot)/lp)*(statez.subsample & 0xF) -statez.aoiHeight;
    }

    // The CS model displays the period that follows from its current timing fields.
    if (isCSLupa300) statez.framePeriod = 1000./infoFrameRate(statez);

    if (statez.videoMode ==0x63) {
        double[] rexp = { 0,0 }, rper = { 0,0 };
        // If multi-slope no longer fits, the mode falls back to normal exposure. Each later slope
        // is kept at least one line shorter than the one before it, and no shorter than the
        // minimum less one or two lines.
        if (!getExposureLimits(statez, rexp, rper, true)) statez.expmode =1;
        if (statez.expmode >=2) {
            double lp = infoLinePeriod(statez)/1000;
            statez.exposure2 = Math.max(statez.exposure2, rexp[0] -lp);
            statez.exposure2 = Math.min(statez.exposure2, statez.exposure -lp);
            if (statez.expmode >=3) {
                statez.exposure3 = Math.max(statez.exposure3, rexp[0] -2*lp);
                statez.exposure3 = Math.min(statez.exposure3, statez.exposure2 -lp);
            }
        }
    }

    if (isSVLupa300) {
        // Offset and black are derived as centre ± Voffblack/2, so both must stay within 0 to 2.5
        // V. Editing the width shrinks the width and editing the centre moves the centre; with a
        // null o both checks run. For example, centre 2.0 and width 1.5 would reach 2.75, so the
        // width becomes 1.0.
        if (o ==null || o ==ni_Voffblack) {
        /** when offblack is changing */
        if (statez.Voffblkmid +statez.Voffblack/2 >2.5) { statez.Voffblack = (2.5 -statez.Voffblkmid)*2; }
        if (statez.Voffblkmid -statez.Voffblack/2 <0.0) { statez.Voffblack = (0.0 +statez.Voffblkmid)*2; }
        }
        if (o ==null || o ==ni_Voffblkmid) {
        /** when offblkmid is changing */
        if (statez.Voffblkmid +statez.Voffblack/2 >2.5) statez.Voffblkmid = 2.5 -statez.Voffblack/2;
        if (statez.Voffblkmid -statez.Voffblack/2 <0.0) statez.Voffblkmid = 0.0 +statez.Voffblack/2;
        }
    }

    // A final cap keeps reg7 within MAXFT (MAXFTBIN when subsampling), even after the
    // long-exposure calculation.
    statez.frameTransfer = Math.min(statez.frameTransfer,
        (statez.subsample ==258 ? statez.MAXFTBIN : statez.MAXFT)-statez.aoiHeight);

    super.setStateConstraints(o, statez);
}
/**
 * Updates widget ranges and step sizes from the state. Each block runs only when o is null or one
 * of the widgets that feed its inputs, and it also clamps the matching state values into the new
 * ranges.
 */
@Override
protected void setMuiConstraints(Object o, CameraState state) {
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;

    if (o ==null
    || o.equals(on_expMult50)
    || o.equals(on_expMult60)
    ) {
    // With a power-line multiple selected, the exposure steps by that half period. The step object
    // is replaced only when its kind has to change, so a switch between 50 and 60 keeps the
    // earlier step object.
    if (statez.expMult !=0) {
        if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
        ni_exposure.setIncDec(new MoiIncDecDblTime(1000./(statez.expMult*2)));
    } else {
        if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
        ni_exposure.setIncDec(new MoiIncDecDbl(1.));
    }
    }

    if (o ==null
    || o.equals(on_expMult50)
    || o.equals(on_expMult60)
    || o.equals(ni_exposure)
    || o.equals(ni_exposure2)
    || o.equals(ni_exposure3)
    || o.equals(lst_expMode)
    || o.equals(on_perMult60)
    || o.equals(on_perMult50)
    || o.equals(on_macroExposure)
    || o.equals(lst_videoMode)
    || o.equals(ni_pixelClkFreq)
    || o.equals(ni_pixelClkGran)
    || o.equals(ni_framePeriod)
    || o.equals(on_frameRateMax)
    || o.equals(ni_frameTransfer)
    || o.equals(lst_subsample)
    || o.equals(ni_aoiWidth)
    || o.equals(ni_aoiHeight)
    ) {
    // The ranges come from the current timing with grace, so the minimum exposure already leaves
    // room for the extra slopes.
    double[] rexp = { 0,0 }, rper = { 0,0 };
    getExposureLimits(statez, rexp, rper, true);

    if (isSVLupa300) {
    ni_framePeriod.setConstraintsAndFix(new MoiConstraintDblTime(rper[0], rper[1]));
    statez.framePeriod = Math.min(rper[1], Math.max(rper[0], statez.framePeriod));
    }

    // Long exposure lets the exposure reach the longest frame period instead of reg7−1 lines.
    if (statez.macroExposure !=0) rexp[1] = rper[1];
    // A period multiple raises the minimum exposure to one half power-line period when that value
    // lies inside the range; for example, perMult 50 raises a 0.0171 minimum to 10 if the maximum
    // is at least 10.
    if (statez.perMult !=0) {
    double lper = 1000./(statez.perMult*2);
        if (rexp[0] < lper && lper <= rexp[1]) rexp[0] = lper;
    }

    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(rexp[0], rexp[1]));
    statez.exposure = Math.min(rexp[1], Math.max(rexp[0], statez.exposure));
    ni_exposure.getScrollPot().setTicksHeuristic(rexp[0], rexp[1], 0, ni_exposure.getSuffixForPot(), ni_exposure.getStr(), ni_exposure.getConstraints(),
        (statez.expMult ==0 ? 0. : 1000./(statez.expMult*2)),
        0.,
        2
    );
    double lp = infoLinePeriod(statez)/1000;
    // The slope 2 and slope 3 minimums sit one and two lines below the main exposure minimum,
    // matching setStateConstraints.
    if (statez.expmode >=2) rexp[0] -= lp;
    ni_exposure2.setConstraintsAndFix(new MoiConstraintDblTime(rexp[0], rexp[1]));
    statez.exposure2 = Math.min(rexp[1], Math.max(rexp[0], statez.exposure2));
    if (statez.expmode >=3) rexp[0] -= lp;
    ni_exposure3.setConstraintsAndFix(new MoiConstraintDblTime(rexp[0], rexp[1]));
    statez.exposure3 = Math.min(rexp[1], Math.max(rexp[0], statez.exposure3));

    if (o ==null
    || o.equals(on_macroExposure)
    || o.equals(lst_videoMode)
    || o.equals(ni_pixelClkFreq)
    || o.equals(ni_pixelClkGran)
    || o.equals(ni_frameTransfer)
    || o.equals(lst_subsample)
    || o.equals(ni_aoiWidth)
    || o.equals(ni_aoiHeight)
    ) {
    // The SV period input steps through every achievable period: one entry per frame-transfer line
    // count, starting at rper[0] and spaced one line period apart, or two line periods apart when
    // subsampling.
    if (isSVLupa300) {
    int ltot = (statez.subsample ==258 ? statez.MAXFTBIN -statez.MINFTBIN : statez.MAXFT -statez.MINFT);
    int reps = (statez.subsample ==258 ? 2 : 1);
    double[] d = new double[ltot];
    double t = rper[0];
    for (int i =0; i <d.length; i++) {
        d[i] = t;
        t += lp*reps;
    }
    ni_framePeriod.setIncDec(new MoiIncDecDblList(d, 2));
    }
    }
    }

    // The height modulus is the larger of the line step and MODHEIGHT, so subsampling with step 2
    // forces even heights.
    if (o ==null || o.equals(lst_subsample)) {
        
        int MODHEIGHT = (statez.subsample ==258 ? statez.MODHEIGHTBIN : statez.MODHEIGHT);
        int MINHEIGHT = (statez.subsample ==258 ? statez.MINHEIGHTBIN : statez.MINHEIGHT);
        
        int mch = (statez.subsample & 0xFF) >> 0;
        int mpv = (statez.subsample & 0xFF00) >> 8;
        ni_aoiHeight.setConstraints(new MoiConstraintLongMod(MINHEIGHT, statez.MAXHEIGHT, Math.max(mch, MODHEIGHT)));
        ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(mch, MODHEIGHT)));
    }

    super.setMuiConstraints(o, statez);
}
@Override
protected void camDownloadID(CameraState state) throws SerialControlException {
    super.camDownloadID((SiliconVideoLupa300State) state);
}
@Override
protected void camReset(boolean hard) throws SerialControlException {
    super.camReset(hard);
}
/**
 * Writes a fixed initial value to each of the 16 registers in address order before the base
 * initialisation. The values go to the stream when one is given, and otherwise straight to the
 * chip through send.
 */
@Override
protected void camInit(OutputStream outstr, boolean power) throws SerialControlException {
    /* first set the registers to initial values */
    send(outstr, 0x0, (short) 0x022D);
    send(outstr, 0x1, (short) 0x000);
    send(outstr, 0x2, (short) 0x000);
    send(outstr, 0x3, (short) 0x0A0);
    send(outstr, 0x4, (short) 0x05D);
    send(outstr, 0x5, (short) 0x000);
    send(outstr, 0x6, (short) 0x000);
    send(outstr, 0x7, (short) 0x1E1);
    send(outstr, 0x8, (short) 0x04A);
    send(outstr, 0x9, (short) 0x08A);
    send(outstr, 0xA, (short) 0x056);
    send(outstr, 0xB, (short) 0x0F0);
    send(outstr, 0xC, (short) 0xFB0);
    send(outstr, 0xD, (short) 0xADF);
    send(outstr, 0xE, (short) 0x6DB);
    send(outstr, 0xF, (short) 0x0DB);

    super.camInit(outstr, power);
}
/**
 * Sends only the register groups whose source fields differ from oldstate; a null oldstate sends
 * everything. The change lists overlap because register 7 and the exposure registers both depend
 * on frameTransfer, aoiHeight and subsample.
 */
@Override
protected int camUploadState(OutputStream outstr, CameraState state, CameraState oldstate) throws SerialControlException {
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;
    SiliconVideoLupa300State oldstatez = (SiliconVideoLupa300State) oldstate;

    /* gain */
    if (oldstatez ==null || statez.gain != oldstatez.gain) {
        // Picks the nearest table entry and adds 0xF00 above the code; for example, index 1 sends
        // 0xFA0.
        int which = DoubleX.indexOfNearestElement(statez.gain, gainlist);
        if (which !=-1) {
            int xxx = 0xF<<8 | gaincode[which];
            send(outstr, 0xC, (short) xxx);
        }
    }

    if (oldstatez ==null
    || statez.scanDirection != oldstatez.scanDirection
    || statez.subsample != oldstatez.subsample
    || statez.videoMode != oldstatez.videoMode
    || statez.pgaCalib != oldstatez.pgaCalib
    || statez.expmode != oldstatez.expmode
    || statez.pixelClkGran != oldstatez.pixelClkGran
    ) {
        // Register 0 bit layout: bit 0 free-run, bit 1 subsample, bits 2 and 3 granularity, bit 5
        // per-line PGA calibration, bits 6 and 7 slope mode (01 for dual, 11 for triple), and bits
        // 8 and 9 scan direction.
        int xxx = 0<<0 |
            (statez.pixelClkGran<<2) |
            0;
        if ((statez.scanDirection & 0xFF) ==66) xxx |= 1<<9;
        if ((statez.scanDirection >>8) ==76) xxx |= 1<<8;
        if ((statez.subsample & 0xFF) ==2) xxx |= 1<<1;
        if (statez.videoMode ==0x63) xxx |= 1<<0;
        if (statez.expmode ==2) xxx |= 1<<6;
        if (statez.expmode ==3) xxx |= 3<<6;
        if (statez.pgaCalib ==0x6C) xxx |= 1<<5;

        send(outstr, 0x0, (short) xxx);
    }

    if (oldstatez ==null
    || statez.Vcal != oldstatez.Vcal
    ) {
        // Converts volts to a 0 to 255 code using the same endpoint arguments that
        // camDownloadDataStream uses for the reverse conversion.
        int xxx = IntX.round(MathX.interpolateYtoX(statez.Vcal, 0, 255, 2.5, 0.));
        send(outstr, 0x8, (short) xxx);
    }

    if (oldstatez ==null
    || statez.Vblack != oldstatez.Vblack
    || statez.Voffset != oldstatez.Voffset
    || statez.Voffblack != oldstatez.Voffblack
    || statez.Voffblkmid != oldstatez.Voffblkmid
    ) {
        // The SV model edits centre and width, so Voffset and Vblack are written back into the
        // state here before they are converted and sent.
        if (isSVLupa300) {
        statez.Voffset = statez.Voffblkmid +statez.Voffblack/2;
        statez.Vblack = statez.Voffblkmid -statez.Voffblack/2;
        }
        send(outstr, 0x9, (short) IntX.round(MathX.interpolateYtoX(statez.Vblack, 0, 255, 2.5, 0.)));
        send(outstr, 0xA, (short) IntX.round(MathX.interpolateYtoX(statez.Voffset, 0, 255, 2.5, 0.)));
    }

    /* registers that change with AOI */
    if (oldstatez ==null
    || statez.frameTransfer != oldstatez.frameTransfer
    || statez.scanDirection != oldstatez.scanDirection
    || statez.subsample != oldstatez.subsample
    || statez.aoiLeft != oldstatez.aoiLeft
    || statez.aoiTop != oldstatez.aoiTop
    || statez.aoiWidth != oldstatez.aoiWidth
    || statez.aoiHeight != oldstatez.aoiHeight
    ) {
        // Left is sent in units of 8 columns and width in units of 4. Mirrored scanning counts
        // left from the far side (80 − left/8), and the low-byte-66 direction counts the top from
        // 991. For example, left 64 sends 8, or 72 when mirrored.
        if ((statez.scanDirection >>8) ==76) send(outstr, 0x1, (short) (80-statez.aoiLeft/8));
        else send(outstr, 0x1, (short) ((statez.aoiLeft/8)));
        if ((statez.scanDirection & 0xFF) ==66) send(outstr, 0x2, (short) (991-statez.aoiTop));
        else send(outstr, 0x2, (short) ((statez.aoiTop)));
        send(outstr, 0x3, (short) ((statez.aoiWidth /4)));
        // A stream gets two register-7 records, the AOI height plus the line step and then reg7,
        // so camDownloadDataStream can recover both height and frameTransfer. A direct write sends
        // only the final reg7.
        if (outstr !=null) send(outstr, 0x7, (short) (statez.aoiHeight +(statez.subsample ==257 ? 1 : 2)));
        send(outstr, 0x7, (short) reg7(statez));
    }

    /* registers that change with exposure */
    if (oldstatez ==null
    || statez.frameTransfer != oldstatez.frameTransfer
    || statez.expmode != oldstatez.expmode
    || statez.exposure != oldstatez.exposure
    || statez.exposure2 != oldstatez.exposure2
    || statez.exposure3 != oldstatez.exposure3
    || statez.subsample != oldstatez.subsample
    || statez.aoiHeight != oldstatez.aoiHeight
    || statez.pixelClkGran != oldstatez.pixelClkGran
    || statez.subsample != oldstatez.subsample
    || statez.aoiWidth != oldstatez.aoiWidth
    || statez.pixelClkFreq != oldstatez.pixelClkFreq
    ) {
        double lp = infoLinePeriod(statez)/1000;

        // The exposure registers hold the line where integration starts, counted back from reg7 as
        // reg7 − (lines − 1). For example, reg7 490 and a 100-line exposure send 391, and
        // camDownloadDataStream reverses this as 490 − 391 + 1.
        int xxx = IntX.round(statez.exposure/lp);
        send(outstr, 0x4, (short) (reg7(statez)-(xxx-1)));

        if (statez.expmode >=2) {
            xxx = IntX.round(statez.exposure2/lp);
            send(outstr, 0x5, (short) (reg7(statez)-(xxx-1)));
        }

        if (statez.expmode >=3) {
            xxx = IntX.round(statez.exposure3/lp);
            send(outstr, 0x6, (short) (reg7(statez)-(xxx-1)));
        }
    }

    return super.camUploadState(outstr, statez, oldstatez);
}
/* writes a register to the stream if given, else directly to the chip */
private void send(OutputStream os, int reg, short val) throws SerialControlException {
    // A stream record is three bytes: the address, then the 16-bit value with its high byte first.
    // IO failures become a SerialControlException with code -22.
    if (os !=null) {
        try {
        os.write((byte) reg);
        os.write((byte) (val>>0x8));
        os.write((byte) (val>>0x0));
        } catch (IOException e) { throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage(), "")); }
    } else {
    // The direct path records the value in regs for the register listing, logs it and writes it as
    // a one-element ioctl. Errors are rethrown with the same code and a formatted message.
    regs[reg] = val;
    try {
    short[] svlupa300regs = { val };
    logIoctlWrite((byte) reg, svlupa300regs);
    rs232.ioctlwrite(reg, svlupa300regs);
    } catch (SerialControlException e) { throw new SerialControlException(e.code, errorMessage(e.getMessage(), "")); }
    }
}
/**
 * Reports that uploading a raw data stream is not handled by this control.
 */
@Override
protected boolean camUploadDataStream(byte[] codes) throws SerialControlException { return false; }
/**
 * Parses the 3-byte records that send writes to a stream back into the state. Exposures, height
 * and frameTransfer need the register-7 values, so they are computed after the loop. Registers 1
 * and 2 are decoded with the scanDirection current at that moment, so register 0 must come earlier
 * in codes for mirrored settings to decode correctly.
 */
@Override
protected boolean camDownloadDataStream(byte[] codes, CameraState state) throws SerialControlException {
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;
    int stopreading = -1;
    int xxxheight = -1, xxxtopexpo = -1, xxxtopexpo2 = -1, xxxtopexpo3 = -1;
    // Trailing bytes that do not make up a full record are ignored.
    for (int xxx =0; xxx <codes.length-2; xxx +=3) {
        int addr = (codes[xxx+0] &0xFF), xxx2 = ((codes[xxx+1]&0xFF)<<8)|((codes[xxx+2]&0xFF)<<0);
        switch (addr) {
        case 0x0: {
            statez.pixelClkGran = (xxx2 >>2)&0x3;
            statez.subsample = (xxx2&0x02) !=0 ? 258 : 257;
            statez.videoMode = (xxx2&0x01) !=0 ? 0x63 : 0x73;
            statez.scanDirection = ((xxx2&0x200) !=0 ? 66 : 84)<<0
                | ((xxx2&0x100) !=0 ? 76 : 82)<<8
                ;
            statez.pgaCalib = (xxx2&0x20) !=0 ? 0x6C : 0x66;
                if ((xxx2&(1<<6|1<<7))==(1<<6)) statez.expmode = 2;
                else if ((xxx2&(1<<6|1<<7))==(1<<6|1<<7)) statez.expmode = 3;
                else statez.expmode = 1;

            } break;
        case 0x1: {
            if ((statez.scanDirection >>8) ==76) statez.aoiLeft = (80-xxx2)*8;
            else statez.aoiLeft = (xxx2)*8;
            } break;
        case 0x2: {
            if ((statez.scanDirection & 0xFF) ==66) statez.aoiTop = 991-xxx2;
            else statez.aoiTop = xxx2;
            } break;
        case 0x3: {
            statez.aoiWidth = (xxx2 *4);
            } break;
        case 0x4: {
            xxxtopexpo = xxx2;
            } break;
        case 0x5: {
            xxxtopexpo2 = xxx2;
            } break;
        case 0x6: {
            xxxtopexpo3 = xxx2;
            } break;
        // The first register-7 record is taken as height plus line step; any later record
        // overwrites stopreading, so the last one wins.
        case 0x7: {
            if (xxxheight ==-1) xxxheight = xxx2;
            else stopreading = xxx2;
            } break;
        case 0x8: {
            statez.Vcal = MathX.interpolateXtoY(xxx2, 0, 255, 2.5, 0.);
            } break;
        case 0x9: {
            statez.Vblack = MathX.interpolateXtoY(xxx2, 0, 255, 2.5, 0.);
            } break;
        case 0xA: {
            statez.Voffset = MathX.interpolateXtoY(xxx2, 0, 255, 2.5, 0.);
            } break;
        // Only the low 8 bits identify the gain, and an unknown code leaves the gain unchanged.
        case 0xC: {
            for (int kx= 0; kx <gaincode.length; kx++) {
                if (gaincode[kx] == (xxx2&0xFF)) {
                    statez.gain = gainlist[kx];
                    break;
                }
            }
            } break;
        }
    }

    // The exposures are measured back from the final register-7 value, or from the only one when a
    // single record was seen.
    int yval = (stopreading >=0 ? stopreading : xxxheight);
    double lp = infoLinePeriod(statez)/1000.;
    if (yval >=0 && xxxtopexpo >=0) {
        statez.exposure = ((yval -xxxtopexpo+1))*lp;
        // With one register-7 record, the height is that value capped by the rows below aoiTop,
        // and the rest becomes frameTransfer. With two records, for example 481 and 490 unbinned,
        // the height is 481 − 1 = 480 and frameTransfer is 490 − 481 = 9.
        if (stopreading <0) {
            statez.aoiHeight = Math.min(yval, statez.MAXHEIGHT -statez.aoiTop);
            statez.frameTransfer = yval -statez.aoiHeight;
        } else {
            statez.aoiHeight = xxxheight -(statez.subsample ==257 ? 1 : 2);
            statez.frameTransfer = stopreading -xxxheight;
        }
    }
    if (yval >=0 && xxxtopexpo2 >=0) {
        statez.exposure2 = ((yval -xxxtopexpo2+1))*lp;
    }
    if (yval >=0 && xxxtopexpo3 >=0) {
        statez.exposure3 = ((yval -xxxtopexpo3+1))*lp;
    }

    // The centre and width are the inverse of the SV derivation in camUploadState.
    statez.Voffblack = statez.Voffset -statez.Vblack;
    statez.Voffblkmid = statez.Vblack +statez.Voffblack/2;

    // The period is recomputed from the decoded timing together with the pixel clock already held
    // in the state, since no register carries the clock.
    statez.framePeriod = 1000./infoFrameRate(statez);
 
    return true;
}
/**
 * Routes widget events. Card switches only refresh the enable states. Write Register, or a data
 * edit while Auto is on, writes the raw register straight to the chip and refreshes the listing,
 * while other address or data edits are only held. Everything else is copied into the state and
 * passed on to muiAction1.
 */
@Override
public void muiAction(Object o, Object obj, Object o1) {
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;
    if (o ==card) {
    setMuiDisable(statez);
    } else if (o ==btn_rawwrite || (o ==ni_rawdata && statez.autoRiteReg !=0)) { try {
    send(null,
    ((RefInt) ni_rawadrs.getTheVar()).get(),
    (short) ((RefInt) ni_rawdata.getTheVar()).get());
    setMuiInputRegs();
    } catch (SerialControlException e) {}
    } else if (o ==ni_rawdata || o ==ni_rawadrs) {
    /* register inputs wait for Write Register */
    } else {
    if (o instanceof MuiInput) getMuiInput(o);
    if (o ==btn_vdefault) {
    SiliconVideoLupa300State vdefaultState = new SiliconVideoLupa300State();
        statez.Vcal = vdefaultState.Vcal;
        statez.Vblack = vdefaultState.Vblack;
        statez.Voffset = vdefaultState.Voffset;
        statez.Voffblack = vdefaultState.Voffblack;
        statez.Voffblkmid = vdefaultState.Voffblkmid;
    // V Defaults first restores the five voltage fields from a freshly built state, then reports
    // the event as a V Cal edit so the rest of the handling treats it as a voltage change.
    o = ni_Vcal;
    }
    super.muiAction1(o, obj);
    }
}
/**
 * Does nothing when the states are equal. Otherwise it hands ss and the held state to copy and
 * applies the held state through setCameraState; the held object itself is not replaced.
 */
public void setState(SiliconVideoLupa300State ss) {
    if (state.equals(ss)) return;
    ss.copy(ss, state);
    super.setCameraState(state);
}
/**
 * Returns a clone, so callers work on their own object rather than the live state.
 */
public SiliconVideoLupa300State getState() { 
    return (SiliconVideoLupa300State) state.clone();
}
 
/**
 * The line period is (horizontal overhead clocks + AOI width) / pixel clock. The overhead is 20,
 * 24, 32 or 48 clocks by granularity, plus 8.5 when subsampling, minus 4. For example, granularity
 * 3 at width 640 and clock 40 gives (44 + 640)/40 = 17.1. Callers divide by 1000 to reach the
 * units of exposure and framePeriod.
 */
double infoLinePeriod(CameraState state) {
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;
    double horizFOTClk = 0.;
    switch (statez.pixelClkGran) {
    case 0: horizFOTClk = 20.; break;
    case 1: horizFOTClk = 24.; break;
    case 2: horizFOTClk = 32.; break;
    case 3: horizFOTClk = 48.; break;
    }
    if (statez.subsample ==258) horizFOTClk += 8;
    horizFOTClk = (horizFOTClk -4);
    if (statez.subsample ==258) horizFOTClk += 0.5;
    return (horizFOTClk +statez.aoiWidth)/statez.pixelClkFreq;
}
/**
 * The FOT delay is 192, 336, 624 or 1200 clocks by granularity, divided by the pixel clock; for
 * example, 1200/40 = 30. A granularity outside 0 to 3 gives 0.
 */
private double infoFOTDelay(SiliconVideoLupa300State statez) {
    int voteackPeriod = 0;
    switch (statez.pixelClkGran) {
    case 0: voteackPeriod = 192; break;
    case 1: voteackPeriod = 336; break;
    case 2: voteackPeriod = 624; break;
    case 3: voteackPeriod = 1200; break;
    }
    return voteackPeriod /statez.pixelClkFreq;
}
/**
 * The frame time is the FOT delay plus one line period for each AOI line and for each extra
 * frame-transfer line beyond the first, both divided by the line step with integer division. With
 * subsampling, frameTransfer is first rounded down to even. For example, 30 + 17.1 × (480 + 0) =
 * 8238, and 1e6/8238 is about 121.4 per second.
 */
double infoFrameRate(CameraState state) { /* frames per second */
    SiliconVideoLupa300State statez = (SiliconVideoLupa300State) state;
    int lb = statez.subsample & 0xFF;
    double voteackPeriod = 0;
    double cig;
    if (lb ==2) cig = infoFOTDelay(statez) + infoLinePeriod(statez) *(statez.aoiHeight /lb +((statez.frameTransfer & ~1) -1)/lb);
    else cig = infoFOTDelay(statez) + infoLinePeriod(statez) *(statez.aoiHeight /lb +(statez.frameTransfer -1)/lb);
    return (1e6/cig);
}
/**
 * Builds a fresh state holding only the smallest exposure, pixel clock and AOI size, read from the
 * current widget constraints. With a power-line multiple the exposure is rounded up to a whole
 * half period, falling back to the plain minimum if that exceeds the maximum; for example, minimum
 * 0.0171 with expMult 50 becomes 10.
 */
public SiliconVideoLupa300State getMinState(SiliconVideoLupa300State statez) {
    SiliconVideoLupa300State x = new SiliconVideoLupa300State();
    MoiConstraintDblTime mct = (MoiConstraintDblTime) ni_exposure.getConstraints();
    x.exposure = mct.getMinValue();
    if (statez.expMult !=0) {
        double lper = 1000./(statez.expMult*2);
        x.exposure = lper*Math.ceil(x.exposure/lper);
        if (x.exposure >mct.getMaxValue()) x.exposure = mct.getMinValue();
    }
    x.pixelClkFreq = ((MoiConstraintDblFreq)ni_pixelClkFreq.getConstraints()).getMinValue();
    x.aoiWidth = statez.MINWIDTH;
    x.aoiHeight = statez.MINHEIGHT;
    return x;
}
/**
 * Mirrors getMinState with the largest values. The exposure is rounded down to a whole half
 * period, for example 25 with expMult 50 becomes 20, and it falls back to the plain maximum if
 * that drops below the minimum.
 */
public SiliconVideoLupa300State getMaxState(SiliconVideoLupa300State statez) {
    SiliconVideoLupa300State x = new SiliconVideoLupa300State();
    MoiConstraintDblTime mct = (MoiConstraintDblTime) ni_exposure.getConstraints();
    x.exposure = mct.getMaxValue();
    if (statez.expMult !=0) {
        double lper = 1000./(statez.expMult*2);
        x.exposure = lper*Math.floor(x.exposure/lper);
        if (x.exposure <mct.getMinValue()) x.exposure = mct.getMaxValue();
    }
    x.pixelClkFreq = ((MoiConstraintDblFreq)ni_pixelClkFreq.getConstraints()).getMaxValue();
    x.aoiWidth = statez.MAXWIDTH;
    x.aoiHeight = statez.MAXHEIGHT;
    return x;
}
/**
 * Gives the smallest step of each quantity: one half power-line period or one line period for
 * exposure, MODWIDTH for width, and the height modulus for the current subsampling.
 */
public SiliconVideoLupa300State getAtomState(SiliconVideoLupa300State statez) {
    SiliconVideoLupa300State x = new SiliconVideoLupa300State();
    int expMult = statez.expMult;
    if (expMult !=0) x.exposure = 1000./(expMult*2);
    else x.exposure = infoLinePeriod(statez)/1000;
    x.aoiWidth = statez.MODWIDTH;
    x.aoiHeight = (statez.subsample ==258 ? statez.MODHEIGHTBIN : statez.MODHEIGHT);
    return x;
}
}
