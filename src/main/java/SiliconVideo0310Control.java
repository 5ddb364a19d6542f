/*
 * Builds the control panel for a 640×480 sensor camera reached over a serial channel, and converts
 * between a SiliconVideo0310State and the sensor's byte-wide registers. The constructor creates
 * input widgets bound to state fields, groups them into tabbed cards plus an exposure box, and
 * reconciles the initial state before showing it. The overridden hooks copy widgets into state
 * (getMuiInput), re-derive coupled fields such as AOI against frame size, frame period and
 * exposure limits (setStateConstraints, setMuiConstraints), push state back to the widgets
 * (setMuiInput), and move state to and from the camera (camUploadState, camDownloadState).
 * infoLinePeriod and infoFramePeriod hold the timing model these paths share, and cameraModel
 * decides which variant-specific widgets and rules apply.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One class serves both the SV and KAC variants. The flags set in the constructor switch the
 * layout, which inputs are enabled, and whether frame period drives frame height or the other way
 * round.
 */
class SiliconVideo0310Control extends CameraControlRS232 {

  /**
   * Tabbed cards holding the panels. showAndTell and setMuiDisable use the current card's name to
   * decide whether the exposure box is shown; "Chan." is the communication card.
   */
  MuiCard card;
  /**
   * Two-way flip: false shows an empty panel and true shows the "Exposure & Rate" box.
   */
  MuiFlip flp_panexp;
  MuiPanel panport, panregs;
  MuiNumInput ni_id, ni_pixelClkFreq, ni_negADCRef, ni_posADCRef, ni_digitalOffsets,
              ni_digitalOffsetN, ni_digitalOffset;
  MuiListInput lst_power, lst_compander, lst_videoMode, lst_subsampleMode, lst_subsample;
  MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight, ni_frameWidth, ni_frameHeight,
              ni_rawadrs, ni_rawdata;
  MuiNumInput ni_colorGain[] = new MuiNumInput[4], ni_gain, ni_analogOffset, ni_exposure,
               ni_framePeriod;
  MuiOnInput on_aoiFramePeriodMin, on_expMult50, on_expMult60, on_aoiLeftCenter, on_aoiTopCenter,
             on_frameRateMax;
  MuiButton btn_rawread, btn_rawwrite;

  /**
   * Model string. Containing "SV" or "KAC" selects the variant, and a trailing "C" marks a color
   * sensor.
   */
  String cameraModel;
  /**
   * Both flags come from independent substring tests. A model string containing neither leaves
   * both false, so no variant-specific widget is placed on a panel.
   */
  boolean isSV0310 = false, isKAC0310 = false;

  /**
   * Used directly for register ioctl reads and writes in query, camReset and the stream-less path
   * of send.
   */
  SerialControl rs232;

  /**
   * Sensor coordinates of the AOI corner. camUploadState adds these offsets to aoiLeft and aoiTop,
   * and camDownloadState subtracts them, so aoiLeft 0 is written as 48, sent as bytes 0x00 and
   * 0x30. On the KAC variant the AOI Left and Top inputs accept values down to minus these
   * offsets, which gives a register value of 0.
   */
  final int aoiLeftOffset = 48;
  final int aoiTopOffset = 12;
  /**
   * The AOI must fit the 640×480 array. Frame size is written as a 16-bit value minus one. The
   * frame must exceed the AOI by at least 6 columns and 1 row, and setStateConstraints and
   * setMuiConstraints enforce these margins.
   */
  final int maxAoiWidth = 640, maxAoiHeight = 480, maxFrameWidth = 16384, maxFrameHeight = 16384,
            minFrameAoiDeltaWidth = 6, minFrameAoiDeltaHeight = 1;

  /**
   * Derives the variant from cameraModel, seeds the color and frame defaults in state, and creates
   * each widget bound to a state field. It then reads the widgets back into state and reconciles
   * every rule before laying out the panels; a null input widget applies all the rules.
   */
  public SiliconVideo0310Control(MuiInputee inputee, SiliconVideo0310State state,
                                 SerialControlParms serialControlParms,
                                 String name, String cameraModel, SerialControl rs232,
                                 int flags) {

    super(inputee, state, name, serialControlParms,
          14399, "SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog",
          rs232);
    this.cameraModel = cameraModel;
    this.rs232 = rs232;

    isSV0310 = cameraModel.indexOf("SV") >= 0;
    isKAC0310 = cameraModel.indexOf("KAC") >= 0;
    // A model ending in "C" is color and defaults to Bayer subsampling. Otherwise it is
    // monochrome, and setStateConstraints forces all four color gains to 1.0.
    if (cameraModel.endsWith("C")) {
      state.isColor = true;
      state.subsampleMode = 'b';
    }
    else {
      state.isColor = false;
      state.subsampleMode = 'm';
    }
    // SV starts from a 750-column frame. KAC clears the max-frame-rate toggle, which only the SV
    // layout places on a panel.
    if (isSV0310) state.frameWidth = 750;
    if (isKAC0310) state.frameRateMax = 0;

    MoiFrases strFactory = new MoiFrases(getClass());

    // Both exposure-multiple toggles bind to state.expMult, one carrying 50 and the other 60.
    // getMuiInput keeps them in step. A nonzero expMult makes exposure snap to multiples of
    // 1000/(2×expMult), which is 10 for 50 and about 8.333 for 60.
    on_expMult50 = new MuiOnInput(this,
        new RefIntVar(state.expMult),-1,50, strFactory, "Exp. Mult. of 1/50", "Exp. Mult. of 1/50",
        true,  true, 48);
    on_expMult60 = new MuiOnInput(this,
        new RefIntVar(state.expMult),-1,60, strFactory, "of 1/60", "Exp. Mult. of 1/60",
        true,  true, 48);
    on_aoiFramePeriodMin = new MuiOnInput(this,
        new RefIntVar(state.aoiFramePeriodMin),-1,1, strFactory, "Min Frame Period per AOI",
        true,  true, 48);
    ni_id = new MuiNumInput(this, strFactory,
        "ID", null, new RefIntVar(state.id), null, new MoiStrLong(16), null,
        MuiStyle.intWidth,  false, 11);
    ni_pixelClkFreq = new MuiNumInput(this, strFactory,
        "Pixel Clock", null, new RefDblVar(state.pixelClkFreq),
        new MoiConstraintDblFreq(1.0, 20.0), new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 1572864, 1024*1024, 1024*1024), new MoiIncDecDbl(1.0),
        MuiStyle.intWidth, -1069481984);
    // Limits chosen so the register codes fit a byte. camUploadState writes negADCRef/5 and
    // (2500−posADCRef)/5, giving 0..255 for both; for example 1275 gives 255 and 1225 gives 255.
    ni_negADCRef = new MuiNumInput(this, strFactory,
        "Neg. ADC Ref.", null, new RefIntVar(state.negADCRef),
        new MoiConstraintLong(0,1275), new MoiStrLong(10), new MoiIncDecLong(5),
        MuiStyle.intWidth,  -1069481984);
    ni_negADCRef.setUnits(strFactory, "mV");
    ni_posADCRef = new MuiNumInput(this, strFactory,
        "Pos. ADC Ref.", null, new RefIntVar(state.posADCRef),
        new MoiConstraintLong(1225,2500), new MoiStrLong(10), new MoiIncDecLong(5),
        MuiStyle.intWidth,  -1069481984);
    ni_posADCRef.setUnits(strFactory, "mV");

    lst_power = new MuiListInput(this, new RefIntVar(state.power),
        strFactory, "Power", MuiStyle.intWidth, true, 0);
    lst_power.addItem(strFactory, "Standby", 0);
    lst_power.addItem(strFactory, "Operational", 1);
    lst_power.fixVar();
    lst_videoMode = new MuiListInput(this, new RefIntVar(state.videoMode),
        strFactory, "Video Mode", MuiStyle.intWidth, true, 0);
    // Video modes are stored as character codes. 'c' (free-run) is the value tested elsewhere for
    // line-based exposure and the max-rate toggle; any other mode uses the 16-clock exposure
    // counter.
    lst_videoMode.addItem(strFactory, "Free-Run", 'c');
    lst_videoMode.addItem(strFactory, "Controlled", 's');
    lst_videoMode.fixVar();
    lst_subsampleMode = new MuiListInput(this, new RefIntVar(state.subsampleMode),
        strFactory, "Subsampling Mode", MuiStyle.intWidth, true, 0);
    lst_subsampleMode.addItem(strFactory, "Monochrome", 'm');
    lst_subsampleMode.addItem(strFactory, "Bayer", 'b');
    lst_subsampleMode.fixVar();
    // Each item packs the vertical factor in bits 8–11 and the horizontal factor in bits 0–3, so
    // 0x204 is 2 vertical by 4 horizontal. camUploadState turns each factor into its base-2
    // exponent, so only 1, 2, 4 and 8 can be encoded.
    lst_subsample = new MuiListInput(this, new RefIntVar(state.subsample),
        strFactory, "Subsampling", MuiStyle.intWidth, true, 0);
    lst_subsample.addItem(strFactory, "Disabled" , 0x101);
    lst_subsample.addItem(strFactory, "2 \u00d7 2" , 0x202);
    lst_subsample.addItem(strFactory, "4 \u00d7 4" , 0x404);
    lst_subsample.addItem(strFactory, "8 \u00d7 8" , 0x808);
    lst_subsample.addItem(strFactory, "1 \u00d7 2" , 0x102);
    lst_subsample.addItem(strFactory, "1 \u00d7 4" , 0x104);
    lst_subsample.addItem(strFactory, "1 \u00d7 8" , 0x108);
    lst_subsample.addItem(strFactory, "2 \u00d7 1" , 0x201);
    lst_subsample.addItem(strFactory, "2 \u00d7 4" , 0x204);
    lst_subsample.addItem(strFactory, "2 \u00d7 8" , 0x208);
    lst_subsample.addItem(strFactory, "4 \u00d7 1" , 0x401);
    lst_subsample.addItem(strFactory, "4 \u00d7 2" , 0x402);
    lst_subsample.addItem(strFactory, "4 \u00d7 8" , 0x408);
    lst_subsample.addItem(strFactory, "8 \u00d7 1" , 0x801);
    lst_subsample.addItem(strFactory, "8 \u00d7 2" , 0x802);
    lst_subsample.addItem(strFactory, "8 \u00d7 4" , 0x804);
    lst_subsample.fixVar();

    // Raw register address and data are byte-range inputs tied to private variables rather than to
    // state. They are used by the Read Register and Write Register buttons.
    ni_rawadrs = new MuiNumInput(this, strFactory,
        "Register Adrs", null, new RefIntVar(0),
        new MoiConstraintLong(0,255), new MoiStrLong(16), new MoiIncDecLong(1),
        MuiStyle.intWidth,  -1069481984);
    ni_rawdata = new MuiNumInput(this, strFactory,
        "Register Data", null, new RefIntVar(0),
        new MoiConstraintLong(0,255), new MoiStrLong(16), new MoiIncDecLong(1),
        MuiStyle.intWidth, 4259840);

    // AOI Left and Top step by 2. On KAC they may go negative by the register offsets.
    ni_aoiLeft = new MuiNumInput(this, strFactory,
        "AOI Left", null, new RefIntVar(state.aoiLeft),
        new MoiConstraintLongOdd(isKAC0310?-aoiLeftOffset:0,maxAoiWidth,false), new MoiStrLong(10), new MoiIncDecLong(2),
        MuiStyle.intWidth,  -1069481984);
    ni_aoiTop = new MuiNumInput(this, strFactory,
        "AOI Top", null, new RefIntVar(state.aoiTop),
        new MoiConstraintLongOdd(isKAC0310?-aoiTopOffset:0,maxAoiHeight,false), new MoiStrLong(10), new MoiIncDecLong(2),
        MuiStyle.intWidth,  -1069481984);
    ni_aoiWidth = new MuiNumInput(this, strFactory,
        "AOI Width", null, new RefIntVar(state.aoiWidth),
        new MoiConstraintLong(1,maxAoiWidth), new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.intWidth,  -1069481984);
    ni_aoiHeight = new MuiNumInput(this, strFactory,
        "AOI Height", null, new RefIntVar(state.aoiHeight),
        new MoiConstraintLong(1,maxAoiHeight), new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.intWidth,  -1069481984);

    // The frame minimums leave room for the required margins: height at least 2 and width at least
    // 7, so a 1×1 AOI still fits.
    ni_frameHeight = new MuiNumInput(this, strFactory,
        "Frame Height", null, new RefIntVar(state.frameHeight),
        new MoiConstraintLong(2,maxFrameHeight), new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.intWidth,  -1069481984);
    ni_frameWidth = new MuiNumInput(this, strFactory,
        "Frame Width", null, new RefIntVar(state.frameWidth),
        new MoiConstraintLong(minFrameAoiDeltaWidth+1,maxFrameWidth), new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.intWidth,  -1069481984);

    // Gains are indexed GrnR, Red, Blue, GrnB, matching registers 0x00..0x03 in camUploadState.
    // The range 0.88..4.66 maps through gain(...,'c') to codes 0..63, since (4.66−0.88)/0.06 = 63.
    for (int i = 0; i < 4; i++) {
      String bayerColors[] = { "GrnR", "Red", "Blue", "GrnB" };
      ni_colorGain[i] = new MuiNumInput(this, strFactory,
                        "Gain, "+bayerColors[i], null,
                        new RefDblVar(state.colorGain[i]), new MoiConstraintDbl(0.88, 4.66),
                        new MoiStrDbl('f', 3, MuiStyle.intWidth), new MoiIncDecDbl(0.05),
                        MuiStyle.intWidth, -532611072);
      }

    // Global gain 1.0..8.56 maps through gain(...,'e') to codes 0..63, since (8.56−1)/0.12 = 63.
    ni_gain = new MuiNumInput(this, strFactory,
        "Gain", null, new RefDblVar(state.gain),
        new MoiConstraintDbl(1.0, 8.559999999999999, 'i', 64), new MoiStrDbl('f', 1, MuiStyle.intWidth),
        new MoiIncDecDbl(0.5), MuiStyle.intWidth, -732889088);
    // Analog offset is written as a sign bit 0x20 plus magnitude/2 in five bits. ±62 becomes
    // magnitude 31, and odd values lose their low bit.
    ni_analogOffset = new MuiNumInput(this, strFactory,
        "Offset", null, new RefIntVar(state.analogOffset),
        new MoiConstraintLong(-62,62, 'i', 63), new MoiStrLong(10), new MoiIncDecLong(4),
        MuiStyle.intWidth,  -732889088);
    // These exposure limits are provisional; setMuiConstraints replaces them using the clock and
    // frame timing.
    ni_exposure = new MuiNumInput(this, strFactory,
        "Exposure", null, new RefDblVar(state.exposure),
        new MoiConstraintDblTime(0, 200.0, 'i', 2048), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0),
        MuiStyle.intWidth,  -732889088);
    // Labelled by variant. Its limits are also replaced in setMuiConstraints.
    ni_framePeriod = new MuiNumInput(this, strFactory,
        isSV0310?"Frame Rate":"Frame Period", "Frame Period", new RefDblVar(state.framePeriod),
        new MoiConstraintDblTime(0.01, 40.0, 'i', 3999), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1.0),
        MuiStyle.intWidth,  -1069481984);

    // Compander codes are written as 0x30 plus the value and read back masked with 0x8f, which
    // removes the added bits. For example, 0x89 goes out as 0xb9 and returns as 0x89.
    lst_compander = new MuiListInput(this, new RefIntVar(state.compander) ,
        strFactory, "Compander", MuiStyle.intWidth, true, 0);
    lst_compander.addItem(strFactory, "Disabled" , 0x0);
    lst_compander.addItem(strFactory, "Linear" , 0x80);
    lst_compander.addItem(strFactory, "Knee @ 15" , 0x89);
    lst_compander.addItem(strFactory, "Knee @ 31" , 0x8a);
    lst_compander.addItem(strFactory, "Knee @ 47" , 0x8b);
    lst_compander.addItem(strFactory, "Knee @ 63" , 0x8c);
    lst_compander.addItem(strFactory, "Knee @ 79" , 0x8d);
    lst_compander.addItem(strFactory, "Knee @ 95" , 0x8e);
    lst_compander.addItem(strFactory, "Knee @ 127" , 0x8f);
    lst_compander.fixVar();
    // Uses the same sign-and-half-magnitude encoding as the analog offset, written to register
    // 0x20.
    ni_digitalOffset = new MuiNumInput(this, strFactory,
        "Digital Offset", null, new RefIntVar(state.digitalOffset),
        new MoiConstraintLong(-62,62), new MoiStrLong(10), new MoiIncDecLong(2),
        MuiStyle.intWidth,  -1069481984);
    ni_digitalOffsets = new MuiNumInput(this, strFactory,
        "Digital Offset, Column N", null, new RefIntVar(0),
        new MoiConstraintLong(-14, 14), new MoiStrLong(10), new MoiIncDecLong(4),
        MuiStyle.intWidth,  -1069481952);
    // The column index spans the state's digitalOffsets array. Both column inputs hold private
    // variables rather than state fields.
    ni_digitalOffsetN = new MuiNumInput(this, strFactory,
        "Digital Offset, Column #", null, new RefIntVar(0),
        new MoiConstraintLong(0, state.digitalOffsets.length-1), new MoiStrLong(10), new MoiIncDecLong(1),
        MuiStyle.intWidth,  -1069481952);

    // btn_reset is inherited, not declared in this class.
    btn_reset = new MuiButton(this, strFactory,
        "Reset Camera", MuiStyle.intWidth, 0x8040);
    btn_rawread = new MuiButton(this, strFactory,
        "Read Register", MuiStyle.intWidth, 0x8000);
    btn_rawwrite = new MuiButton(this, strFactory,
        "Write Register", MuiStyle.intWidth, 0x8000);
    // While a centering toggle is on, setStateConstraints recomputes the matching AOI coordinate
    // and setMuiDisable locks its input.
    on_aoiLeftCenter = new MuiOnInput(this,
        new RefIntVar(state.aoiLeftCenter),-1,1, strFactory, "Center  Aoi L-R", "Center Aoi Width/Left",
        true,  true, 48);
    on_aoiLeftCenter.setTip(strFactory,
        "Whenever the AOI Width is set to less than maximum, "+
        "automatically center the AOI within the camera's field of view.");
    on_aoiTopCenter = new MuiOnInput(this,
        new RefIntVar(state.aoiTopCenter),-1,1, strFactory, "T-B", "Center Aoi Height/Top",
        true,  true, 48);
    on_aoiTopCenter.setTip(strFactory,
        "Whenever the AOI Height is set to less than maximum, "+
        "automatically center the AOI within the camera's field of view.");
    // When this is on in free-run mode, setMuiConstraints pins frame height to AOI height plus one
    // and collapses the frame period limits to a single value.
    on_frameRateMax = new MuiOnInput(this,
        new RefIntVar(state.frameRateMax),-1,1, strFactory, "Max", "Max Frame Rate",
        true,  true, 48);

    // Reads the freshly built widgets into state, then applies every constraint rule once with a
    // null widget, before any panel is built.
    getMuiInput(state, null);
    setStateConstraints(null, state);

    // The communication card holds the inherited serial parameter, control mode and logging
    // widgets.
    panport = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm);
    AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode);
    AwtX.gridBagAdd(panport, 0,-1,1,1, GridBagConstraints.EAST, lst_logging);

    MuiPanel panexp = new MuiPanel(new GridBagLayout());
    // On SV the frame period sits beside the max-rate toggle; on KAC it stands alone.
    if (isSV0310) AwtX.gridBagAdd(panexp, 0,-1,2,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE, new MuiFlowPanel(FlowLayout.RIGHT, 0, 0, on_frameRateMax, ni_framePeriod));
    if (isKAC0310) AwtX.gridBagAdd(panexp, 0,-1,2,1, GridBagConstraints.EAST, ni_framePeriod);
    AwtX.gridBagAdd(panexp, 0,-1,2,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE,ni_exposure);
    // Each slider-backed input gets its scroll pot on the row below, stretched horizontally with
    // no insets.
    AwtX.gridBagAdd(panexp, 0,-1,2,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
    AwtX.gridBagAdd(panexp, 0,-1,1,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
    AwtX.gridBagAdd(panexp, 1,-1,1,1, 1,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_expMult60);

    MuiPanel panGain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panGain, 0,-1,2,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE,ni_gain);
    AwtX.gridBagAdd(panGain, 0,-1,2,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
    AwtX.gridBagAdd(panGain, 0,-1,2,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE,ni_analogOffset);
    AwtX.gridBagAdd(panGain, 0,-1,2,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_analogOffset.getScrollPot(), new Insets(0,0,0,0));

    MuiPanel panCompander = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panCompander, 0,-1,2,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE,lst_compander);
    AwtX.gridBagAdd(panCompander, 0,-1,2,1, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE,ni_digitalOffset);

    MuiPanel panTiming = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, lst_videoMode);
    AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, ni_pixelClkFreq);
    AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, ni_frameWidth);
    AwtX.gridBagAdd(panTiming, 0,-1,1,1, GridBagConstraints.EAST, ni_frameHeight);

    MuiPanel panAOI = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panAOI, 0,-1,2,1, GridBagConstraints.EAST, ni_aoiLeft);
    AwtX.gridBagAdd(panAOI, 0,-1,2,1, GridBagConstraints.EAST, ni_aoiTop);
    AwtX.gridBagAdd(panAOI, 0,-1,2,1, GridBagConstraints.EAST, ni_aoiWidth);
    AwtX.gridBagAdd(panAOI, 0,-1,2,1, GridBagConstraints.EAST, ni_aoiHeight);
    if (isSV0310) AwtX.gridBagAdd(panAOI, 0,-1,2,1, GridBagConstraints.EAST, on_aoiFramePeriodMin);
    AwtX.gridBagAdd(panAOI, 0,-1,2,1, GridBagConstraints.EAST, lst_subsampleMode);
    AwtX.gridBagAdd(panAOI, 0,-1,2,1, GridBagConstraints.EAST, lst_subsample);
    AwtX.gridBagAdd(panAOI, 0,-1,1,1, GridBagConstraints.WEST, on_aoiLeftCenter);
    AwtX.gridBagAdd(panAOI, 1,-1,1,1, GridBagConstraints.WEST, on_aoiTopCenter);

    MuiPanel panMisc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panMisc, 0,-1,1,1, GridBagConstraints.EAST, ni_id);
    AwtX.gridBagAdd(panMisc, 0,-1,1,1, GridBagConstraints.EAST, lst_power);
    AwtX.gridBagAdd(panMisc, 0,-1,1,1, GridBagConstraints.EAST, ni_negADCRef);
    AwtX.gridBagAdd(panMisc, 0,-1,1,1, GridBagConstraints.EAST, ni_posADCRef);
    // Color gains go on the Misc card for SV and on a separate White Balance card for KAC.
    if (isSV0310) {
      AwtX.gridBagAdd(panMisc, 0,-1,1,1, GridBagConstraints.EAST, ni_colorGain[0]);
      AwtX.gridBagAdd(panMisc, 0,-1,1,1, GridBagConstraints.EAST, ni_colorGain[1]);
      AwtX.gridBagAdd(panMisc, 0,-1,1,1, GridBagConstraints.EAST, ni_colorGain[2]);
      AwtX.gridBagAdd(panMisc, 0,-1,1,1, GridBagConstraints.EAST, ni_colorGain[3]);
    }
    AwtX.gridBagAdd(panMisc, 0,-1,1,1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(50));

    MuiPanel panColorGain = new MuiPanel(new GridBagLayout());
    if (isKAC0310) {
      AwtX.gridBagAdd(panColorGain, 0,-1,1,1, GridBagConstraints.EAST, ni_colorGain[0]);
      AwtX.gridBagAdd(panColorGain, 0,-1,1,1, GridBagConstraints.EAST, ni_colorGain[1]);
      AwtX.gridBagAdd(panColorGain, 0,-1,1,1, GridBagConstraints.EAST, ni_colorGain[2]);
      AwtX.gridBagAdd(panColorGain, 0,-1,1,1, GridBagConstraints.EAST, ni_colorGain[3]);
    }

    panregs = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, ni_rawadrs);
    AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, ni_rawdata);
    AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panregs, 0,-1,1,1, GridBagConstraints.EAST, btn_rawwrite);

    // KAC adds the White Balance and Chip Registers cards. The names given here are the ones
    // compared against "Chan." and selected as "Gain" elsewhere.
    card = new MuiCard(this, 589824);
    card.addCard(strFactory, "Chan.", "CamChan", panport, "Communication");
    card.addCard(strFactory, "Gain", "CamGain", panGain, "Gain & Offset");
    if (isKAC0310) card.addCard(strFactory, "ClrGain", "CamGain2", panColorGain, "White Balance");
    card.addCard(strFactory, "Timing", "CamTiming", panTiming, "Timing & Trigger");
    card.addCard(strFactory, "AOI", "CamAOI", panAOI, "Area of Interest & Readout");
    card.addCard(strFactory, "Misc", "CamMisc", new MuiScrollPanel(panMisc, 0, 3), "Miscellaneous");
    if (isKAC0310) card.addCard(strFactory, "Regs", "CamRegs", panregs, "Chip Registers");

    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(strFactory, "Exposure & Rate", panexp, 3407872, 0.5));

    // Cards go on top, the exposure flip in the middle, and the inherited status panel at the
    // bottom.
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.NORTH, card);
    swingAdd(BorderLayout.CENTER, flp_panexp);
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

    // Bit 0x2000 of flags defers showAndTell to the caller.
    if ((flags&NOSHOWANDTELL) == 0)
      showAndTell();
  }

  /**
   * Reconciles the state, updates which widgets are enabled, and opens the channel. If the channel
   * is usable and the user is still on the communication card, it moves to the Gain card and shows
   * the exposure box. An IllegalArgumentException from the card lookup is ignored, leaving the
   * current card as it is.
   */
  public void showAndTell() {
    setStateConstraints(null, state);
    setMuiDisable(state);
    openChannel();
    try {
      if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) {
        card.setCard("Gain");
        flp_panexp.setFlip(true);
      }
    }
    catch (IllegalArgumentException ex) {
    }
  }

  /**
   * Snapshots the exposure box, then every card. The loop has no end test; it stops when
   * getCardComponent throws IllegalArgumentException for the first index past the last card. The
   * exposure-multiple and centering toggles and the communication and register panels are left out
   * of the snapshot.
   */
  protected void harvestCameraSettings(RefString str, Object[] list) {
    Component skipList[] = new Component[] {
      on_expMult50, on_expMult60, on_aoiLeftCenter, on_aoiTopCenter, panport, panregs };
    snapSettings(str, list, flp_panexp, skipList);
    try {
      for (int i=0; ; i++)
        snapSettings(str, list, card.getCardComponent(i), skipList);
    }
    catch (IllegalArgumentException ex) {
    }
  }

  /* **************************************************************************************
    DEVICE UI
  ****************************************************************************************/

  protected void setMuiDisable(CameraState stateGeneric) {
    // Enabling is recomputed from the channel and the current state on each call, so it has to run
    // again after a change to video mode, centering or frameRateMax.
    SiliconVideo0310State state = (SiliconVideo0310State)stateGeneric;
    boolean opened = isChannelOpenOrOffline();
    isChannelOpen();
    // The ID is never editable. Frame width and height are editable only on KAC.
    ni_id.setActive(false, (opened?3:0));
    ni_frameWidth.setActive(opened&&isKAC0310, (opened && isKAC0310?3:0));
    ni_frameHeight.setActive(opened&&isKAC0310, (opened && isKAC0310?3:0));
    ni_pixelClkFreq.setActive(opened, 0);
    ni_negADCRef.setActive(opened, 0);
    ni_posADCRef.setActive(opened, 0);
    lst_compander.setActive(opened, 0);
    lst_power.setActive(opened, 0);
    lst_videoMode.setActive(opened, 0);
    lst_subsampleMode.setActive(opened, 0);
    lst_subsample.setActive(opened, 0);
    // AOI Left and Top are locked while their centering toggle is on, since setStateConstraints
    // overwrites them.
    ni_aoiLeft.setActive(opened && state.aoiLeftCenter == 0, (opened?4:0));
    ni_aoiTop.setActive(opened && state.aoiTopCenter == 0, (opened?4:0));
    ni_aoiWidth.setActive(opened, 0);
    ni_aoiHeight.setActive(opened, 0);
    ni_aoiWidth.setActive(opened, 0);
    ni_aoiHeight.setActive(opened, 0);
    btn_rawread.setActive(opened, 0);
    btn_rawwrite.setActive(opened, 0);
    ni_rawdata.setActive(opened, 0);
    ni_rawadrs.setActive(opened, 0);
    on_aoiFramePeriodMin.setActive(opened, 0);
    ni_colorGain[0].setActive(opened, 0);
    ni_colorGain[1].setActive(opened, 0);
    ni_colorGain[2].setActive(opened, 0);
    ni_colorGain[3].setActive(opened, 0);
    ni_gain.setActive(opened, 0);
    ni_analogOffset.setActive(opened, 0);
    ni_exposure.setActive(opened, 0);
    on_expMult50.setActive(opened, 0);
    on_expMult60.setActive(opened, 0);
    // The max-rate toggle is active only in free-run. The frame period is editable only on SV in
    // free-run with max rate off.
    on_frameRateMax.setActive(opened && state.videoMode == 'c', 0);
    ni_framePeriod.setActive(opened && state.videoMode == 'c' && isSV0310 && state.frameRateMax==0, (opened?4:0));
    ni_digitalOffset.setActive(opened, 0);

    try {
      // Hides the exposure box while the communication card is shown. A failed card lookup leaves
      // the flip unchanged.
      flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
    }
    catch (IllegalArgumentException ex) {};

    super.setMuiDisable(state);
  }

  /* **************************************************************************************
    STATE
  ****************************************************************************************/

  protected void getMuiInput(CameraState stateGeneric, Object inputWidget) {
    // Copies the widget values into state before the base class handles the input. The ID is not
    // read back, because its input is never editable.
    SiliconVideo0310State state = (SiliconVideo0310State) stateGeneric;
    state.power = (lst_power.getTheVar()).get();
    state.videoMode = (lst_videoMode.getTheVar()).get();
    state.subsampleMode = (lst_subsampleMode.getTheVar()).get();
    state.subsample = (lst_subsample.getTheVar()).get();
    state.compander = (lst_compander.getTheVar()).get();

    state.aoiFramePeriodMin = (on_aoiFramePeriodMin.getTheVar()).get();
    state.aoiLeftCenter = (on_aoiLeftCenter.getTheVar()).get();
    state.aoiTopCenter = (on_aoiTopCenter.getTheVar()).get();
    state.frameRateMax = (on_frameRateMax.getTheVar()).get();

    state.pixelClkFreq = ((RefDbl)ni_pixelClkFreq.getTheVar()).get();
    state.negADCRef = ((RefInt)ni_negADCRef.getTheVar()).get();
    state.posADCRef = ((RefInt)ni_posADCRef.getTheVar()).get();
    state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
    state.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
    state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
    state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
    state.frameWidth = ((RefInt) ni_frameWidth.getTheVar()).get();
    state.frameHeight = ((RefInt) ni_frameHeight.getTheVar()).get();
    state.colorGain[0] = ((RefDbl)ni_colorGain[0].getTheVar()).get();
    state.colorGain[1] = ((RefDbl)ni_colorGain[1].getTheVar()).get();
    state.colorGain[2] = ((RefDbl)ni_colorGain[2].getTheVar()).get();
    state.colorGain[3] = ((RefDbl)ni_colorGain[3].getTheVar()).get();
    state.gain = ((RefDbl)ni_gain.getTheVar()).get();
    state.analogOffset = ((RefInt) ni_analogOffset.getTheVar()).get();
    state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    state.framePeriod = ((RefDbl) ni_framePeriod.getTheVar()).get();
    state.digitalOffset = ((RefInt) ni_digitalOffset.getTheVar()).get();

    // state.expMult takes the value of whichever toggle fired, and both toggles are then redrawn
    // from it, so the two act as one choice. Input from any other widget leaves expMult untouched.
    if (inputWidget == on_expMult50)
      state.expMult = on_expMult50.getTheVar().get();
    if (inputWidget == on_expMult60)
      state.expMult = on_expMult60.getTheVar().get();
    if (inputWidget == on_expMult50 || inputWidget == on_expMult60) {
      on_expMult50.updateVar(state.expMult);
      on_expMult60.updateVar(state.expMult);
    }

    super.getMuiInput(state, inputWidget);
  }

  /**
   * Pushes state into the bound widgets, the reverse of getMuiInput. Unlike getMuiInput it also
   * covers the ID and both exposure-multiple toggles.
   */
  protected void setMuiInput(CameraState stateGeneric) {
    SiliconVideo0310State state = (SiliconVideo0310State) stateGeneric;
    ni_id.updateVar(state.id);
    ni_pixelClkFreq.updateVar(state.pixelClkFreq);
    ni_negADCRef.updateVar(state.negADCRef);
    ni_posADCRef.updateVar(state.posADCRef);
    lst_compander.updateVar(state.compander);
    lst_power.updateVar(state.power);
    lst_videoMode.updateVar(state.videoMode);
    lst_subsampleMode.updateVar(state.subsampleMode);
    lst_subsample.updateVar(state.subsample);
    ni_aoiLeft.updateVar(state.aoiLeft);
    ni_aoiTop.updateVar(state.aoiTop);
    ni_aoiWidth.updateVar(state.aoiWidth);
    ni_aoiHeight.updateVar(state.aoiHeight);
    ni_frameWidth.updateVar(state.frameWidth);
    ni_frameHeight.updateVar(state.frameHeight);
    on_aoiFramePeriodMin.updateVar(state.aoiFramePeriodMin);
    on_expMult50.updateVar(state.expMult);
    on_expMult60.updateVar(state.expMult);
    ni_colorGain[0].updateVar(state.colorGain[0]);
    ni_colorGain[1].updateVar(state.colorGain[1]);
    ni_colorGain[2].updateVar(state.colorGain[2]);
    ni_colorGain[3].updateVar(state.colorGain[3]);
    ni_gain.updateVar(state.gain);
    ni_analogOffset.updateVar(state.analogOffset);
    ni_exposure.updateVar(state.exposure);
    ni_framePeriod.updateVar(state.framePeriod);
    ni_digitalOffset.updateVar(state.digitalOffset);
    on_aoiLeftCenter.updateVar(state.aoiLeftCenter);
    on_aoiTopCenter.updateVar(state.aoiTopCenter);
    on_frameRateMax.updateVar(state.frameRateMax);
    super.setMuiInput(state);
  }

  /**
   * Re-derives coupled fields after an edit. inputWidget names what was edited, and null applies
   * every rule. The steps run in order, so later rules (array bounds, centering, the minimum frame
   * per AOI, exposure snapping) override earlier ones.
   */
  protected void setStateConstraints(Object inputWidget, CameraState stateGeneric) {
    SiliconVideo0310State state = (SiliconVideo0310State)stateGeneric;

    // Monochrome sensors keep all four color gains at unity, which gain(...,'c') encodes as code
    // 2.
    if (!state.isColor) {
      state.colorGain[0] =
      state.colorGain[1] =
      state.colorGain[2] =
      state.colorGain[3] = 1.0;
    }
   
    // Frame period sets the frame height as a whole number of line periods.
    if (isSV0310 && inputWidget == ni_framePeriod) {
      // With frameWidth 750 and pixelClkFreq 20, the line period is 769/20000 = 0.03845. A period
      // of 20 then gives round(20/0.03845 − 1) = 519 rows, the inverse of the long-line branch of
      // infoFramePeriod.
      double linePeriod0 = infoLinePeriod(state);
      state.frameHeight = IntX.round(state.framePeriod / linePeriod0 - 1);
      state.frameHeight = Math.min(state.frameHeight, maxFrameHeight);
      // Pulls the AOI inside the new frame height.
      state.aoiHeight = Math.min(state.aoiHeight, state.frameHeight-1);
    }

    // Keeps the frame at least the AOI plus the margin. Editing the frame shrinks the AOI, and
    // editing the AOI grows the frame; with null, the AOI shrinks first and then the frame grows.
    if (inputWidget == null  ||  inputWidget.equals(ni_frameWidth))
      state.aoiWidth = Math.min(state.aoiWidth, state.frameWidth-minFrameAoiDeltaWidth);

    if (inputWidget == null  ||  inputWidget.equals(ni_frameHeight))
      state.aoiHeight = Math.min(state.aoiHeight, state.frameHeight-minFrameAoiDeltaHeight);

    if (inputWidget == null  ||  inputWidget.equals(ni_aoiWidth))
      state.frameWidth = Math.max(state.frameWidth, state.aoiWidth+minFrameAoiDeltaWidth);

    if (inputWidget == null  ||  inputWidget.equals(ni_aoiHeight))
      state.frameHeight = Math.max(state.frameHeight, state.aoiHeight+minFrameAoiDeltaHeight);

    // && binds tighter than ||, so the period is always recomputed on KAC. On SV it is recomputed
    // unless the edit was the period itself, which instead set frameHeight above.
    if (isKAC0310  ||  isSV0310 && inputWidget != ni_framePeriod)
      state.framePeriod = infoFramePeriod(state);

    // Keeps the AOI inside 480 rows. An edited top shrinks the height, an edited height moves the
    // top, and any other case moves the top. For example, top 400 with height 200 after editing
    // the top gives height 80.
    if (inputWidget == ni_aoiTop && state.aoiTop + state.aoiHeight > maxAoiHeight)
      state.aoiHeight = maxAoiHeight-state.aoiTop;
    if (inputWidget == ni_aoiHeight && state.aoiTop + state.aoiHeight > maxAoiHeight)
      state.aoiTop = maxAoiHeight-state.aoiHeight;
    if (state.aoiTop + state.aoiHeight > maxAoiHeight)
      state.aoiTop = maxAoiHeight-state.aoiHeight;

    // Applies the same rule across the 640 columns.
    if (inputWidget == ni_aoiLeft && state.aoiLeft + state.aoiWidth > maxAoiWidth)
      state.aoiWidth = maxAoiWidth-state.aoiLeft;
    if (inputWidget == ni_aoiWidth && state.aoiLeft + state.aoiWidth > maxAoiWidth)
      state.aoiLeft = maxAoiWidth-state.aoiWidth;
    if (state.aoiLeft + state.aoiWidth > maxAoiWidth)
      state.aoiLeft = maxAoiWidth-state.aoiWidth;

    int horizSubsampleInc = 2;
    int vertSubsampleInc = 2;

    // Centering rounds down to an even coordinate: width 301 gives (640−301)/2 = 169, stored as
    // 168.
    if (state.aoiLeftCenter != 0) {
      state.aoiLeft = (maxAoiWidth - state.aoiWidth) / 2;
      state.aoiLeft = horizSubsampleInc * (state.aoiLeft / horizSubsampleInc);
    }
    if (state.aoiTopCenter != 0) {
      state.aoiTop = (maxAoiHeight-state.aoiHeight)/2;
      state.aoiTop = vertSubsampleInc * (state.aoiTop / vertSubsampleInc);      
    }
    // On SV, the minimum period per AOI shrinks the frame to exactly the AOI height plus one row
    // and recomputes the period.
    if (isSV0310 && state.aoiFramePeriodMin != 0) {
      state.frameHeight = state.aoiHeight + 1;
      state.framePeriod = infoFramePeriod(state); 
    }

    // An expMult of 0 skips snapping. Otherwise the step, 10 for 50 or about 8.333 for 60, is
    // passed to adjustToMultipleOfPeriod together with the exposure input's current limits.
    if (state.expMult != 0) {
      double expMultInc = 1000.0 / (state.expMult*2);
      state.exposure = adjustToMultipleOfPeriod(state.exposure, expMultInc, ni_exposure.getConstraints());
    }

    super.setStateConstraints(inputWidget, state);
  }

  /**
   * When a timing-related input changes, or for null, recomputes the limits and steps of the frame
   * period and exposure inputs and clamps the state values into them.
   */
  protected void setMuiConstraints(Object inputWidget, CameraState stateGeneric) {
    SiliconVideo0310State state = (SiliconVideo0310State)stateGeneric;

    // The exposure arrow step follows the same multiple that setStateConstraints snaps to.
    if (inputWidget==null || inputWidget.equals(on_expMult50) || inputWidget.equals(on_expMult60)) {
      if (state.expMult != 0) {
        double expMultInc = 1000.0 / (state.expMult*2);
        ni_exposure.setIncDec(new MoiIncDecDbl(expMultInc));
      }
   }

   if (inputWidget==null || inputWidget.equals(ni_framePeriod) || inputWidget.equals(ni_frameHeight)  ||  inputWidget.equals(on_frameRateMax) ||
        inputWidget.equals(ni_frameWidth)  ||  inputWidget.equals(ni_aoiHeight)  ||  inputWidget.equals(ni_aoiWidth) ||  inputWidget.equals(ni_pixelClkFreq)) {
      // Works on a clone so that probing the smallest and largest frames leaves state untouched.
      // Only KAC varies the width, matching the inputs that setMuiDisable allows to change.
      SiliconVideo0310State state2 = (SiliconVideo0310State)state.clone();
      if (isKAC0310) state2.frameWidth = minFrameAoiDeltaWidth+1;
      state2.frameHeight = minFrameAoiDeltaHeight+1;
      double min = infoFramePeriod(state2);
      if (isKAC0310) state2.frameWidth = maxFrameWidth;
      state2.frameHeight = maxFrameHeight;
      double max = infoFramePeriod(state2);
      // Max frame rate in free-run pins the frame to the smallest height the AOI allows, and the
      // period to match.
      if (state.frameRateMax!=0 && state.videoMode=='c') {
        state.frameHeight = state.aoiHeight + minFrameAoiDeltaHeight;
        min = max = infoFramePeriod(state);
      }
      ni_framePeriod.setConstraintsAndFix( new MoiConstraintDblTime(min, max, 'i', 3999));

      // Clamped after the new constraint is installed, so the stored period stays within what the
      // input accepts.
      state.framePeriod = Math.max(min, state.framePeriod);
      state.framePeriod = Math.min(max, state.framePeriod);

      // Free-run exposure limits mirror the register math in camUploadState. With frameWidth 750
      // at clock 20, the line period 0.03845 exceeds 719/20000 = 0.03595, so the limits are
      // 0.03845 and (frameHeight+1)×0.03845.
      if (state.videoMode == 'c') {
        double infoLinePeriod = infoLinePeriod(state);
        double linePeriodLong = 719.0/(1000.0*state.pixelClkFreq);
        double linePeriodShort = 738.0/(1000.0*state.pixelClkFreq);

        double exposureMin, exposureMax;
        if (infoLinePeriod > linePeriodLong) {
          exposureMin = 1 * infoLinePeriod;
          exposureMax = (state.frameHeight+1) * infoLinePeriod;
        }
        else {
          exposureMin = linePeriodShort + 0 * infoLinePeriod;
          exposureMax = linePeriodShort + state.frameHeight * infoLinePeriod;
        }
        ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime(exposureMin, exposureMax, 'i', state.frameHeight));
        state.exposure = Math.min(exposureMax, Math.max(exposureMin, state.exposure));
      }
      else {
        // Controlled mode counts 16 clocks per step. The maximum times 1000×pixelClkFreq, divided
        // by 16, is 1048575, the largest value that fits the 20 bits camDownloadState reads from
        // registers 0x4d..0x4f.
        double exposureMin = 0 / (1000.0*state.pixelClkFreq);
        double exposureMax = 1.67772E7 / (1000.0*state.pixelClkFreq);
        ni_exposure.setConstraintsAndFix( new MoiConstraintDblTime(exposureMin, exposureMax, 'i', state.frameHeight));
        state.exposure = Math.min(exposureMax, Math.max(exposureMin, state.exposure));
      }
   }

    super.setMuiConstraints(inputWidget, state);
  }

  /**
   * Writes 0x03 and then 0x00 to register 0x0e through the direct ioctl path, logging each write
   * before it is sent. A failure keeps its code but gets a reformatted message, and the base reset
   * runs only after both writes succeed.
   */
  protected void camReset(boolean isFullReset) throws SerialControlException {
    if (notifee != null) notifee.muiAction(this, "Camera Reset", null);
    try {
      byte serialData0[] = { 0x03 };
      logIoctlWrite((byte)0x0e, serialData0);
      rs232.ioctlwrite(0x0e, serialData0);
      byte serialData1[] = { 0x00 };
      logIoctlWrite((byte)0x0e, serialData1);
      rs232.ioctlwrite(0x0e, serialData1);
    }
    catch (SerialControlException ex) {
      throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), ""));
    }
    super.camReset(isFullReset);
  }

  /**
   * Sends the same register pair over the stream, then selects free-run: '>' is 0x3e, the value
   * camUploadState writes for video mode 'c'.
   */
  protected void camInit(OutputStream channelOut, boolean power) throws SerialControlException {
    send(channelOut, 0x0e, (byte)0x03);
    send(channelOut, 0x0e, (byte)0x00);
    send(channelOut, 0x40, (byte)'>');

    super.camInit(channelOut, power);
  }

  /**
   * Treats bytes as register/value pairs and sends them through the ioctl path (null stream). A
   * trailing odd byte is ignored.
   */
  protected boolean camUploadDataStream(byte bytes[]) throws SerialControlException {
    for (int i = 0; i+1 < bytes.length; i+=2)
      send(null, (int)bytes[i+0]&0xff, bytes[i+1]);
    return true;
  }

  /**
   * Writes only the register groups whose fields differ from stateCur, or all of them when
   * stateCur is null. Multi-byte values are sent high byte first.
   */
  protected int camUploadState(OutputStream channelOut, CameraState stateGeneric, CameraState stateCurGeneric) throws SerialControlException {
    SiliconVideo0310State state = (SiliconVideo0310State)stateGeneric;
    SiliconVideo0310State stateCur = (SiliconVideo0310State)stateCurGeneric;

    // & binds tighter than ^, so the register gets the inverted low bit: power 1 sends 0x00 and
    // power 0 sends 0x01.
    if (stateCur == null  ||  state.power != stateCur.power)
      send(channelOut, 0x0c, (byte) (0x01 ^ state.power&0x1));

    // Free-run writes 0x3e and controlled writes 0x7e.
    if (stateCur == null  ||  state.videoMode != stateCur.videoMode)
      send(channelOut, 0x40, (byte) (0x3e | (state.videoMode=='c'?0:0x40)));

    if (stateCur == null  ||  state.posADCRef != stateCur.posADCRef  ||  state.negADCRef != stateCur.negADCRef) {
      send(channelOut, 0x0a, (byte) (state.negADCRef / 5));
      send(channelOut, 0x0b, (byte) ((2500-state.posADCRef) / 5));
    }

    // Sizes are stored minus one. For example, width 750 becomes 749 = 0x02ED, sent as 0x02 and
    // then 0xED.
    if (stateCur == null  ||  state.frameWidth != stateCur.frameWidth  ||  state.frameHeight != stateCur.frameHeight) {
      send(channelOut, 0x50, (byte) ((state.frameHeight-1)>>8));
      send(channelOut, 0x51, (byte) ((state.frameHeight-1)>>0));
      send(channelOut, 0x52, (byte) ((state.frameWidth-1)>>8));
      send(channelOut, 0x53, (byte) ((state.frameWidth-1)>>0));
    }

    // AOI positions add the sensor offsets, and sizes are stored minus one.
    if (stateCur == null  ||  state.aoiLeft != stateCur.aoiLeft  ||  state.aoiTop != stateCur.aoiTop
                       ||  state.aoiWidth != stateCur.aoiWidth  ||  state.aoiHeight != stateCur.aoiHeight) {
      send(channelOut, 0x45, (byte) ((state.aoiTop+aoiTopOffset)>>8));
      send(channelOut, 0x46, (byte) ((state.aoiTop+aoiTopOffset)>>0));

      send(channelOut, 0x49, (byte) ((state.aoiLeft+aoiLeftOffset)>>8));
      send(channelOut, 0x4a, (byte) ((state.aoiLeft+aoiLeftOffset)>>0));

      send(channelOut, 0x47, (byte) ((state.aoiHeight-1)>>8));
      send(channelOut, 0x48, (byte) ((state.aoiHeight-1)>>0));

      send(channelOut, 0x4b, (byte) ((state.aoiWidth-1)>>8));
      send(channelOut, 0x4c, (byte) ((state.aoiWidth-1)>>0));
    }

    if (stateCur == null  ||  state.videoMode != stateCur.videoMode  ||  state.exposure != stateCur.exposure
                          ||  state.frameWidth != stateCur.frameWidth  ||  state.frameHeight != stateCur.frameHeight
                          ||  state.pixelClkFreq != stateCur.pixelClkFreq) {
      // Free-run exposure counts line periods, the inverse of camDownloadState. Long lines use
      // exposure/linePeriod − 1, short lines first subtract the 738-clock base, and the top byte
      // 0x4d is cleared.
      if (state.videoMode == 'c') {
        double infoLinePeriod = infoLinePeriod(state);
        double linePeriodLong = 719.0/(1000.0*state.pixelClkFreq);
        double linePeriodShort = 738.0/(1000.0*state.pixelClkFreq);

        int reg4dData;
        if (infoLinePeriod > linePeriodLong)
          reg4dData = IntX.round(state.exposure / infoLinePeriod - 1);
        else
          reg4dData = IntX.round((state.exposure-linePeriodShort) / infoLinePeriod);
        send(channelOut, 0x4d, (byte) (0x00));
        send(channelOut, 0x4e, (byte) (reg4dData >> 8));
        send(channelOut, 0x4f, (byte) (reg4dData >> 0));
      }
      else {
        // Controlled mode counts 16 pixel clocks. Exposure 10 at clock 20 gives 10×20000/16 =
        // 12500 = 0x0030D4, sent as 0x00, 0x30, 0xD4.
        int reg4dData = IntX.round(state.exposure*(1000.0*state.pixelClkFreq)/16);
        send(channelOut, 0x4d, (byte) (reg4dData >> 16));
        send(channelOut, 0x4e, (byte) (reg4dData >> 8));
        send(channelOut, 0x4f, (byte) (reg4dData >> 0));
      }
    }

    // A change to any gain resends all five gain registers. For example, color gain 1.0 becomes
    // round(0.12/0.06) = 2.
    if (stateCur == null  ||  state.gain != stateCur.gain  ||  !MuiPeer.dblArrayEqual(state.colorGain, stateCur.colorGain, state.colorGain.length)) {
      for (int i = 0; i < state.colorGain.length; i++)
        send(channelOut, 0x00+i, (byte) gain(state.colorGain[i], 'c'));
      send(channelOut, 0x10, (byte) gain(state.gain, 'e'));
    }

    // Offset −10 becomes 0x20 | 5 = 0x25.
    if (stateCur == null  ||  state.analogOffset != stateCur.analogOffset)
      send(channelOut, 0x23, (byte) ((state.analogOffset<0?0x20:0) | Math.abs(state.analogOffset) / 2));

    if (stateCur == null  ||  state.compander != stateCur.compander)
      send(channelOut, 0x32, (byte) (0x30 + state.compander));

    // Each factor becomes its base-2 exponent. 0x204 gives subv 1 and subh 2, so the data is 0x06,
    // or 0x26 with Bayer conversion, which is set only when subsampling is on.
    if (stateCur == null  ||  state.subsampleMode != stateCur.subsampleMode  ||  state.subsample != stateCur.subsample) {
      int subv = 0;
      switch(state.subsample&0xf00) {
        case 0x100: subv = 0; break;
        case 0x200: subv = 1; break;
        case 0x400: subv = 2; break;
        case 0x800: subv = 3; break;
        }
      int subh = 0;
      switch(state.subsample&0xf) {
        case 1: subh = 0; break;
        case 2: subh = 1; break;
        case 4: subh = 2; break;
        case 8: subh = 3; break;
        }
      boolean bayerConvert = (state.subsample != 0x101)   &&   (state.subsampleMode == 'b');
      int data = (bayerConvert?0x20:0) | (subv << 2) | (subh << 0);
      send(channelOut, 0x41, (byte) data);
    }

    if (stateCur == null  ||  state.digitalOffset != stateCur.digitalOffset)
      send(channelOut, 0x20, (byte) ((state.digitalOffset<0?0x20:0) | Math.abs(state.digitalOffset) / 2));

    return super.camUploadState(channelOut, state, stateCur);
  }

  /**
   * With a stream, writes the bytes raw and wraps an IOException in a SerialControlException with
   * code −22. Without one, it hands the array to notifee.
   */
  private void send(OutputStream channelOut, byte data[]) throws SerialControlException {
    if (channelOut != null) {
      try {
        channelOut.write(data);
      }
      catch (IOException ex) {
        throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage(), ""));
      }
    }
    else {
      notifee.muiAction(this, data, null);
    }
  }

  /**
   * Treats data as consecutive register/value byte pairs and sends each pair through the
   * single-byte form.
   */
  private void send(OutputStream channelOut, int reg, byte data[]) throws SerialControlException {
    for (int i = 0; i < data.length; i += 2)
      send(channelOut, data[i+0], data[i+1]);
  }


  /**
   * With a stream, writes the register byte and then the value. With a null stream, it logs first
   * and then writes through rs232 as an ioctl. Failures become SerialControlException, keeping the
   * ioctl's code or using −22 for stream I/O.
   */
  private void send(OutputStream channelOut, int reg, byte data) throws SerialControlException {
    if (channelOut != null) {
      try {
        channelOut.write((byte)reg);
        channelOut.write(data);
      }
      catch (IOException ex) {
        throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage(), ""));
      }
    }
    else {
      try {
        byte data1[] = { data };
        logIoctlWrite((byte)reg, data1);
        rs232.ioctlwrite(reg, data1);
      }
      catch (SerialControlException ex) {
        throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), "", ""));
      }
    }
 }

  /* ********************************************************************************************
    QUERY CAMERA
  **********************************************************************************************/

  protected void camDownloadID(CameraState stateGeneric) throws SerialControlException {
    SiliconVideo0310State state = (SiliconVideo0310State)stateGeneric;
    // A failed ID query is swallowed and leaves id at 0, so the base camDownloadID still runs.
    state.id = 0;
    try {
      state.id = query(0x0f);
    }
    catch (SerialControlException ex) {
    }
    super.camDownloadID(state);
  }

  protected void camDownloadState(CameraState stateGeneric) throws SerialControlException {
    SiliconVideo0310State state = (SiliconVideo0310State)stateGeneric;
    // Reverses the upload encodings. Frame size is read before exposure because infoLinePeriod
    // depends on frameWidth. pixelClkFreq is not read from the camera, so both exposure
    // conversions use the value already in state.
    state.power = (query(0x0c) ^ 0x001) & 0x1;
    state.videoMode = (query(0x40) & 0x40) != 0 ? 's' : 'c';
    state.negADCRef = query(0x0a) * 5;
    state.posADCRef = 2500 - query(0x0b) * 5;

    int data41 = query(0x41);
    // For register value 0x26, bits 2–3 give 1 (factor 2, shifted to 0x200) and bits 0–1 give 2
    // (factor 4), so subsample is 0x204 and the mode is 'b'. With no subsampling (0x101) the mode
    // keeps its current value.
    state.subsample = (1<<((data41&0x00c)>>2)) << 8  |  (1<<((data41&0x003)>>0)) << 0 ;
    if (state.subsample != 0x101)
      state.subsampleMode = (data41&0x20)!=0 ? 'b' : 'm';

    state.frameHeight = ((query(0x50) << 8   | query(0x51) << 0)) + 1;
    state.frameWidth =  ((query(0x52) << 8   | query(0x53) << 0)) + 1;

    query(0x67);

    state.aoiHeight = ((query(0x47) << 8 | query(0x48) << 0 )) + 1;
    state.aoiWidth = ((query(0x4b) << 8 | query(0x4c) << 0 )) + 1;
    state.aoiTop = ((query(0x45) << 8 | query(0x46) << 0 )) - aoiTopOffset;
    state.aoiLeft = ((query(0x49) << 8 | query(0x4a) << 0 )) - aoiLeftOffset;

    if (state.videoMode == 'c') {
      // Free-run reads 16 bits. Controlled mode adds the low nibble of 0x4d as bits 16–19.
      int data4d = (query(0x4f) | query(0x4e) << 8);
      double linePeriod0 = infoLinePeriod(state);
      double linePeriodLong = 719.0/(1000.0*state.pixelClkFreq);
      double linePeriodShort = 738.0/(1000.0*state.pixelClkFreq);

      if (linePeriod0 > linePeriodLong)
        state.exposure = ((data4d) + 1) * linePeriod0;
      else
        state.exposure = (linePeriodShort) + (data4d) * linePeriod0;
    }
    else {
      int data4d = (query(0x4f) | query(0x4e) << 8 | (query(0x4d)&0x0f) << 16);
      state.exposure = data4d * 16 / (1000.0*state.pixelClkFreq);
    }
    for (int i = 0; i < state.colorGain.length; i++)
      state.colorGain[i] = gain1(query(0x00+i), 'c');
    state.gain = gain1(query(0x10), 'e');

    int data23 = query(0x23);
    // Sign-magnitude decoding: 0x25 gives −1 × 5 × 2 = −10.
    state.analogOffset = (data23&0x20)!=0 ? -1 : 1;
    state.analogOffset *= (data23&0x1f) * 2;

    // Masking with 0x8f drops the 0x30 that camUploadState added.
    state.compander = (query(0x32)&0x8f);

    int data20 = query(0x20);
    state.digitalOffset = (data20&0x20)!=0 ? -1 : 1;
    state.digitalOffset *= (data20&0x1f) * 2;

    // The period is derived rather than read, and only after the frame size is known.
    state.framePeriod = infoFramePeriod(state);

    super.camDownloadState(state);
  }

  /**
   * Converts a gain to its register code. Style 'c' steps by 0.06 from 0.88, style 'e' steps by
   * 0.12 from 1.0, and any other style gives 0.
   */
  private int gain(double g, int style) {
    int ret = 0;
    switch(style) {
      case 'c':
        ret = IntX.round((g-0.88)/0.06);
        break;
      case 'e':
        ret = IntX.round((g-1)/0.12);
        break;
      }
    return ret;
  }

  /**
   * Inverse of gain, rounded to four decimals: 'c' code 2 gives 1.0 and 'e' code 10 gives 2.2. Any
   * other style gives 0.
   */
  private double gain1(int g, int style) {
    double ret = 0;
    switch(style) {
      case 'c':
        ret = 0.88 + 0.06*g;
        break;
      case 'e':
        ret = 1 + 0.12*g;
        break;
      }
    return IntX.round(ret*10000.0)/10000.0;
  }

  /**
   * Reads one register by ioctl, logs it, and returns it as an unsigned value 0..255. Failures are
   * rethrown with the ioctl's code.
   */
  private int query(int reg) throws SerialControlException {
    try {
      byte serialData[] = { 0x00 };
      rs232.ioctlread(reg, serialData);
      logIoctlRead((byte)reg, serialData);
      return ((int)serialData[0])&0xff;
    }
    catch (SerialControlException ex) {
      throw new SerialControlException(ex.code, errorMessage(ex.getMessage(), "", ""));
    }
  }

  /* *************************************************************************************
    OVERRIDE
  ****************************************************************************************/

  public void muiAction(Object inputWidget, Object data1, Object data2) {
    // A card switch only refreshes enabling. Any other MuiInput is first copied into state by the
    // one-argument getMuiInput before the button branches run.
    SiliconVideo0310State state = (SiliconVideo0310State)this.state;

    if (inputWidget == card) {
      setMuiDisable(state);
      return;
    }
    else if (inputWidget instanceof MuiInput)
      getMuiInput(inputWidget);
    // Editing the raw address or data only stores the value and keeps these inputs from reaching
    // muiAction1.
    if (inputWidget == ni_rawdata || inputWidget == ni_rawadrs) {

      }
    else if (inputWidget == btn_rawread) {
      try {
        // Reads the register named by the address input and shows the byte in the data input.
        // Errors go to the error log instead of propagating.
        ni_rawdata.updateVar( new RefIntVar(query(((RefInt)ni_rawadrs.getTheVar()).get())) );
        }
      catch (SerialControlException ex) {
        MuiSystem.theErrorLog.post(this, ex);
      }
    }
    else if (inputWidget == btn_rawwrite) {
      try {
        // Writes the data byte straight to the named register through the ioctl path, without
        // changing state.
        send(null, ((RefInt)ni_rawadrs.getTheVar()).get(), (byte)((RefInt)ni_rawdata.getTheVar()).get());
        }
      catch (SerialControlException ex) {
        MuiSystem.theErrorLog.post(this, ex);
      }
    }
    else
      super.muiAction1(inputWidget, data1);
  }

  /* ****************************************************************************************************
    PEER
  ********************************************************************************************************/

  public void setState(SiliconVideo0310State stateNew) {
    // An equal state returns early, without calling setCameraState.
    if (state.equals(stateNew))
      return;
    stateNew.copy(stateNew, state);
    super.setCameraState(state);
  }

  public SiliconVideo0310State getState() {
    // Callers get a clone, not the live state object.
    return (SiliconVideo0310State)state.clone();
  }

  /**
   * The line period is frameWidth plus 19 pixel clocks: 750 columns at clock 20 give 769/20000 =
   * 0.03845.
   */
  static double infoLinePeriod(SiliconVideo0310State state) {
    return (state.frameWidth + 0 + 0 + 19) / (1000.0*state.pixelClkFreq);
  }

  /**
   * Lines shorter than 719 clocks (frameWidth under 700) use a fixed 738-clock base plus
   * frameHeight lines. Longer lines give frameHeight+1 lines; for example, width 750, height 500
   * and clock 20 give 501 × 0.03845 = 19.263.
   */
  static double infoFramePeriod(SiliconVideo0310State state) {
    double linePeriod0 = infoLinePeriod(state);
    double linePeriodLong = 719.0/(1000.0*state.pixelClkFreq);
    double linePeriodShort = 738.0/(1000.0*state.pixelClkFreq);

    if (linePeriod0 < linePeriodLong)
      return linePeriodShort + (state.frameHeight) * linePeriod0;
    else
      return (state.frameHeight+1) * linePeriod0;
  }

}
