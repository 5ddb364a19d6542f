/*
 * Presents and drives the settings of an SV9M031 or MT9M031 camera head whose 16-bit sensor
 * registers are reached through a serial control channel. The constructor builds Mui input widgets
 * bound to a SiliconVideo9M031State, lays them out on tabbed cards, and then synchronizes them:
 * getMuiInput pulls widget values into the state, setStateConstraints makes the state
 * self-consistent, and setMuiConstraints narrows the widget ranges to match. User edits arrive in
 * muiAction, which reads the widgets into the state and hands off to the base class.
 * camUploadState writes only the register groups whose state fields differ from the previous
 * state, bracketed by a hold write and a resume write to 0x301a. camDownloadState reverses those
 * encodings, either from the live camera or from a byte stream of address and data pairs; timing
 * helpers derive line period, frame rate and exposure limits from the pixel clock and the line and
 * frame lengths.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The camera control for SV9M031 and MT9M031 cameras, whose sensor
 * registers are accessed as 16 bit addresses with 16 bit data.
 */
class SiliconVideo9M031Control extends CameraControlRS232 {
    String cameraModel;
    SerialControl rs232;
    MuiCard card;
    MuiFlip flp_panexp;			// Flipper: empty, or exposure & rate
    MuiFlip flp_frameperiod;		// Flipper: frame period &/or on/off frame rate
    MuiPanel panport;			// Card: channel
    MuiPanel panregs;			// Card: register access
    MuiPanel pandope;			// Card: camera-provided parameter bounds
    MuiNumInput ni_ID;
    MuiNumInput ni_revision;
    MuiNumInput ni_sensorTemp;
    MuiNumInput ni_aegcMean;
    MuiNumInput ni_pixelClkFreq;
    MuiNumInput ni_rawadrs;
    MuiNumInput ni_rawdata;
    MuiTextAreaInput txt_camMinMaxDope;
    MuiButton btn_rawread;
    MuiButton btn_rawwrite;
    MuiButton btn_rawdump;
    MuiOnInput on_autoReadReg;
    MuiOnInput on_autoRiteReg;
    MuiOnInput on_aecMaxmax;
    MuiOnInput on_aec;
    MuiOnInput on_agc;
    MuiOnInput on_aac;
    MuiOnInput on_aegcAoiMax;
    MuiOnInput on_embeddedData;
    MuiNumInput ni_aecMax;
    MuiNumInput ni_aecMin;
    /**
     * Indexed 0 to 3 as GreenB, Blue, Red, GreenR, the same order as the COLORS labels in the
     * constructor and as state.gainrgb. camUploadState writes index 0 to 0x305c, 1 to 0x3058, 2 to
     * 0x305a and 3 to 0x3056, which is also the order of gainregs.
     */
    MuiNumInput[] ni_gainrgb = new MuiNumInput[4];
    MuiNumInput ni_gaingang;
    MuiNumInput ni_analogGain;
    MuiNumInput ni_aacMin;
    MuiNumInput ni_offset;
    MuiListInput lst_testdata;
    MuiListInput lst_subsample;
    MuiListInput lst_binning;
    MuiListInput lst_scanDirection;
    MuiOnInput on_colorGain;
    MuiOnInput on_frameRateMax;
    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;
    MuiNumInput ni_aegcTop;
    MuiNumInput ni_aegcWidth;
    MuiNumInput ni_aegcLeft;
    MuiNumInput ni_aegcHeight;
    MuiListInput lst_videoMode;			// Free-run or controlled mode
    MuiListInput lst_strobe;			// Strobe enable

    MuiOnInput on_aoiLeftCenter;
    MuiOnInput on_aoiTopCenter;
    MuiNumInput ni_outputSlewRate;
    MuiNumInput ni_pixclkSlewRate;
    MuiNumInput ni_pixclkPhase;
    MuiNumInput ni_hBlank;
    MuiNumInput ni_vBlank;
    MuiOnInput on_microExposure;
    MuiOnInput on_macroExposure;
    MuiOnInput on_expMult50;
    MuiOnInput on_expMult60;
    MuiNumInput ni_exposure;
    MuiNumInput ni_framePeriod1;
    MuiNumInput ni_framePeriod2;
    MuiNumInput ni_aegcTarget;
    MuiNumInput ni_aecDarkThreshold;
    MuiNumInput ni_aegcRate;

    MuiListInput lst_rowNoiseCorrection;
    MuiListInput lst_columnCorrection;
    MuiListInput lst_blackLevelCorrection;

    /**
     * Set once in the constructor by a substring test on the model name. Many layout, tip and
     * timing branches test these flags. A name containing neither model leaves both false, so
     * every model-specific panel, video-mode entry and frame-period step is skipped.
     */
    boolean isMT9M031 = false;
    boolean isSV9M031 = false;
    String mesgBadChipVersion;

    /** The four per-color digital gain registers */
    int[] gainregs = {
	0x305c,
	0x3058,
	0x305a,
	0x3056
    };

    /**
     * When false, the color gains are rounded to the resolution
     * of the hardware's fixed point gain registers.
     */
    boolean showInfiniteGain = true;

    /**
     * Boolean flag indicating whether AGC can be enabled by itself,
     * i.e. without automatic exposure (AEC).
     */
    boolean agcWoutAec = false;

    /**
     * Boolean flag indicating whether AGC and AAC can be enabled
     * without AEC;  the chip's automatic mode is then enabled with
     * equal minimum and maximum exposure.
     */
    boolean agcWoutAec2 = true;

    /**
     * Boolean flag indicating whether the exposure and gains chosen
     * by AEC/AGC are read back when those are turned off.
     */
    boolean readbackAecAgc = true;

    //{{{  constructor
    public SiliconVideo9M031Control(
	MuiInputee inputee,
	SiliconVideo9M031State state,
	SerialControlParms parms,
	String arg,
	String cameramodel,
	SerialControl rs232control,
	String modesString,
	int flags)
    {
	// The option string and the port parameters go to the base RS-232 control, which owns the
	// channel. rs232control is also kept in the rs232 field so this class can call its ioctl reads
	// and writes and its sleeps directly.
	super(inputee, state, arg,
	      parms, 14399,
	      "NotifyBeforeUpdate" +
	      ",SiliconVideoActivityStyle" +
	      ",NoHexLog" +
	      ",NoAsciiLog" +
	      ",YaI2cLog",
	      rs232control);
	cameraModel = cameramodel;
	rs232 = rs232control;
	// Model detection matches the model name anywhere in the string, so any prefix or suffix still
	// matches. The two flags are set independently of each other.
	isSV9M031 = cameraModel.indexOf("SV9M031") >= 0;
	isMT9M031 = cameraModel.indexOf("MT9M031") >= 0;
	// A trailing C marks a color head. For a monochrome head, setStateConstraints forces all four
	// color gains to the ganged gain, and camUploadState sets 0x80 in the analog gain register
	// word.
	if (cameraModel.endsWith("C")) {
	    state.isColor = true;
	} else {
	    state.isColor = false;
	}

	// The SV9M031 starts with embedded data off and the normal scan, which packs 'R' and 'T'. Its
	// layout never adds the scan direction list, so this preset stays unless a download changes
	// it.
	if (isSV9M031) {
	    state.embeddedData = 0;
	    state.scanDirection = IntX.CC('R', 'T');
	}

	// The MT9M031 derives its frame period from timing in setStateConstraints instead of taking it
	// from the user, so Max Frame Rate is cleared. Its toggle is also left out of the free-run
	// frame-period flip for this model.
	if (isMT9M031) {
	    state.frameRateMax = 0;
	}

    //{{{  frases & common strings
	MoiFrases frases = new MoiFrases(getClass());
	String seeSheetNote =
	    "See the Aptina chip's data sheet for more information.";
	String adjustNote = "Adjustment of the camera's operating mode.";
	// Posted by camDownloadID when the sensor ID reads as zero; {0} receives the ID in hex.
	mesgBadChipVersion =
	  frases.error("Invalid sensor ID ({0}). Camera head connected?");
    //}}}

    //{{{  Sensor
	ni_ID = new MuiNumInput(
	    this, frases, "Sensor Version", null,
	    new RefIntVar(state.ID), null,
	    new MoiStrLong(16), null,
	    MuiStyle.intWidth, false,
	    3);
	ni_ID.setTip(frases, "A sensor chip version ID code, " +
		"of interest to Technical Support.");
	
	ni_revision = new MuiNumInput(
	    this, frases, "Sensor Revision", null,
	    new RefIntVar(state.ID), null,
	    new MoiStrLong(16), null,
	    MuiStyle.intWidth, false,
	    3);
	ni_revision.setTip(frases, "A sensor chip revision code, " +
		"of interest to Technical Support.");
	
	ni_sensorTemp = new MuiNumInput(
	    this, frases, "Sensor Temperature", null,
	    new RefDblVar(state.sensorTemp), null,
	    new MoiStrDblTemp(
		1, MuiStyle.intWidth, 1),
	    null,
	    MuiStyle.intWidth, false,
	    3);
	ni_sensorTemp.setTip(frases, "The sensor's current temperature.");
	
	ni_aegcMean = new MuiNumInput(
	    this, frases, "AEC/AGC Image Mean", null,
	    new RefIntVar(state.aegcMean), null,
	    new MoiStrLong(10), null,
	    MuiStyle.intWidth, false,
	    35);
	ni_revision.setTip(frases, "A sensor chip revision code, " +
		"of interest to Technical Support.");

	// Read-only text that camDownloadID fills with the MT9M031's own clock and divider bounds and
	// then with the values this code would program, one key=value per line.
	txt_camMinMaxDope = new MuiTextAreaInput(
	    this, frases, "Camera Min/Max Dope", null,
	    new RefStringVar(state.camMinMaxDope),
	    10, MuiStyle.intWidth*2, false,
	    35);

	// The pixel clock is in MHz, limited to MINCLOCK through MAXCLOCK. pllDope and camInit only
	// have divider settings for 16 to 74.25 MHz. Every timing helper divides a length in pixel
	// clocks by this value to get microseconds.
	ni_pixelClkFreq = new MuiNumInput(
	    this, frases, "Pixel Clock", null,
	    new RefDblVar(state.pixelClkFreq),
	    new MoiConstraintDblFreq(
		state.MINCLOCK, state.MAXCLOCK),
	    new MoiStrDblFreq(
		'f', 3, MuiStyle.intWidth,
		1572864,
		1048576,
		1048576),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -1069481984);
	ni_pixelClkFreq.setTip(frases,
		"A faster pixel clock increases the allowable frame rate, but " +
		"with reduced image quality (fixed pattern noise).  A slower " +
		"pixel clock increases the allowable exposure periods for " +
		"longer integration and greater sensitivity.");
    //}}}

    //{{{  Gain items
	for (int i = 0; i < 4; i++) {
	    // The label order matches the gainrgb index order used by the upload and download code, so
	    // index 0 is GreenB and index 3 is GreenR.
	    final String[] COLORS = {
		"GreenB",
		"Blue",
		"Red",
		"GreenR"
	    };
	    // Gains are entered in dB, between the dB values of linear gains 1.0 and 8 − 1/32 =
	    // 7.96875. That upper value is 255/32, the largest value of an 8-bit field with five
	    // fractional bits, which is the same as the largest AGC gain read back from the low byte
	    // of 0x312a.
	    ni_gainrgb[i] = new MuiNumInput(
	    	this, frases, "Digital " + COLORS[i] + " Gain", null,
		new RefDblVar(state.gainrgb[i]),
		new MoiConstraintDbl(
		    MathX.gainToDBGain(1.0), MathX.gainToDBGain(8 - 1/32.0)),
		new MoiStrDbl('f', 1, MuiStyle.intWidth),
		new MoiIncDecDbl(3.0),
		MuiStyle.intWidth,
		-532611072);
	    ni_gainrgb[i].setUnits(frases, "dB");
	}

	// The ganged gain has the same range as the color gains. setStateConstraints keeps it tied to
	// the smallest color gain, and setMuiConstraints lowers its upper limit while color gains are
	// disabled.
	ni_gaingang = new MuiNumInput(
	    this, frases, "Digital Gain", null,
	    new RefDblVar(state.gaingang),
	    new MoiConstraintDbl(
		MathX.gainToDBGain(1.0),
		MathX.gainToDBGain(8 - 1/32.0)),
	    new MoiStrDbl('f', 1, MuiStyle.intWidth),
	    new MoiIncDecDbl(3.0),
	    MuiStyle.intWidth,
	    -732889088);
	ni_gaingang.setUnits(frases, "dB");
	ni_gaingang.setTip(frases,
	   "Increased gain allows capturing dark scenes, but at " +
	   "the expense of slightly decreased image quality due to " +
	   "increased random noise.  Whenever possible, increase " +
	   "illumination or increase exposure instead of increasing gain.");

	// camUploadState turns the analog gain into a code, and camDownloadState rebuilds it as 1 <<
	// ((code >> 4) & 3), so only 1, 2, 4 or 8 can come back from the camera.
	ni_analogGain = new MuiNumInput(
	    this, frases, "Analog Gain", null,
	    new RefIntVar(state.analogGain),
	    new MoiConstraintLongBit(1, 8),
	    new MoiStrLong(10),
	    new MoiIncDecLongBit(),
	    MuiStyle.intWidth,
	    -1069481984);
	ni_analogGain.setUnits(frases, "x");
	ni_analogGain.setTip(frases,
	   "Increased gain allows capturing dark scenes, but at " +
	   "the expense of slightly decreased image quality due to " +
	   "increased random noise.  Whenever possible, increase " +
	   "illumination or increase exposure instead of increasing gain.");

	ni_aacMin = new MuiNumInput(
	    this, frases, "AGC Analog Gain Min", null,
	    new RefIntVar(state.aacMin),
	    new MoiConstraintLongBit(1, 8),
	    new MoiStrLong(10),
	    new MoiIncDecLongBit(),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_aacMin.setUnits(frases, "x");
	ni_aacMin.setTip(frases,
	    "The minimum value of Analog Gain settable by Automatic Gain Control (AGC).");
    //}}}

    //{{{  Register access
	btn_rawread = new MuiButton(
	    this, frases, "Read Register", MuiStyle.intWidth, 32832);
	
	btn_rawwrite = new MuiButton(
	    this, frases, "Write Register", MuiStyle.intWidth, 32832);
	
	btn_rawdump = new MuiButton(
	    this, frases, "Dump Registers", MuiStyle.intWidth, 32832);

	// Addresses step by 2 and are constrained to multiples of 2 up to 0xffff. The address and data
	// fields are acted on directly by muiAction and are never copied into the state.
	ni_rawadrs = new MuiNumInput(
	    this, frases, "Register Adrs", null, new RefIntVar(0x0),
	    new MoiConstraintLongMod(0, 0xffff, 2),
	    new MoiStrLong(16, 0xffff, true),
	    new MoiIncDecLong(2),
	    MuiStyle.intWidth,
	    -1069481984);
	
	ni_rawdata = new MuiNumInput(
	    this, frases, "Register Data", null, new RefIntVar(0x0),
	    new MoiConstraintLong(0, 0xffff),
	    new MoiStrLong(16, 0xffff, true),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    -1069481984);
	
	// When this toggle is on, entering an address triggers an immediate read in muiAction. The
	// matching Auto Write toggle makes entering data write it at once.
	on_autoReadReg = new MuiOnInput(
	    this, new RefIntVar(state.autoReadReg),
	    -1, 1,
	    frases, "Auto", "Auto Read upon Adrs Entry", true, true, 48);
	
	on_autoRiteReg = new MuiOnInput(
	    this, new RefIntVar(state.autoRiteReg),
	    -1, 1,
	    frases, "Auto", "Auto Write upon Data Entry", true, true, 48);
	on_autoReadReg.setTip(frases, "Auto read upon Adrs entry.");
	on_autoRiteReg.setTip(frases, "Auto write upon Data entry.");
    //}}}

	//{{{  test patterns
	lst_testdata = new MuiListInput(
	    this, new RefIntVar(state.testdata),
	    frases, "Test Data", MuiStyle.intWidth, true, 0);

	// camUploadState writes these item values unchanged to register 0x3070, and camDownloadState
	// reads them back unchanged. Solid Color (value 1) also loads four fixed color registers
	// first.
	lst_testdata.addItem(frases, "Disabled", 0);	// Camera output
	lst_testdata.addItem(frases, "Solid Color", 0x1);
	lst_testdata.addItem(frases, "100% Color Bar", 0x2);
	lst_testdata.addItem(frases, "Faded Color Bar", 0x3);
	lst_testdata.addItem(frases, "Walking 1's", 0x100);
	lst_testdata.fixVar();
	lst_testdata.setTip(frases,
		"Set camera to generate a synthetic test image, " +
		"instead of a real image.  " +
		"If the test image can be captured and displayed but " +
		"real images are always black, check the exposure setting, " +
		"the lens (iris) setting, and whether there is sufficient " +
		"illumination.");
	//}}}

	on_colorGain = new MuiOnInput(
	    this, new RefIntVar(state.enableColorGain),
	    -1, 1,
	    frases, "Color Gains", true, true, 48);

    //{{{  AOI items
	ni_aoiLeft = new MuiNumInput(
	    this, frases, "AOI  Left", "AOI Left",
	    new RefIntVar(state.aoiLeft),
	    new MoiConstraintLongMod(
		0, (state.MAXWIDTH - state.MINWIDTH), state.MODWIDTH),
	    new MoiStrLong(10),
	    new MoiIncDecLong(state.MODWIDTH),
	    (MuiStyle.intWidth*4)/8,
	    -1069465600);

	ni_aoiWidth = new MuiNumInput(
	    this, frases, "Width", "AOI Width",
	    new RefIntVar(state.aoiWidth),
	    new MoiConstraintLongMod(
		state.MINWIDTH, state.MAXWIDTH, state.MODWIDTH),
	    new MoiStrLong(10),
	    new MoiIncDecLong(state.MODWIDTH),
	    (MuiStyle.intWidth*4)/8,
	    -1069465600);

	ni_aoiTop = new MuiNumInput(
	    this, frases, "Top", "AOI Top",
	    new RefIntVar(state.aoiTop),
	    new MoiConstraintLongMod(
		0, (state.MAXHEIGHT - state.MINHEIGHT), state.MODHEIGHT),
	    new MoiStrLong(10),
	    new MoiIncDecLong(state.MODHEIGHT),
	    (MuiStyle.intWidth*4)/8,
	    -1069465600);

	ni_aoiHeight = new MuiNumInput(
	    this, frases, "Height", "AOI Height",
	    new RefIntVar(state.aoiHeight),
	    new MoiConstraintLongMod(
		state.MINHEIGHT, state.MAXHEIGHT, state.MODHEIGHT),
	    new MoiStrLong(10),
	    new MoiIncDecLong(state.MODHEIGHT),
	    (MuiStyle.intWidth*4)/8,
	    -1069465600);

	ni_aoiLeft.setTip(frases,
	    "The left edge of the area of interest.");
	ni_aoiTop.setTip(frases,
	    "The top edge of the area of interest.");
	ni_aoiWidth.setTip(frases,
	    "The width of the area of interest.  Capturing fewer columns " +
	    "decreases the image size.");
	ni_aoiHeight.setTip(frases,
	    "The height of the area of interest.  Capturing fewer lines " +
	    "decreases the image size and allows a faster frame rate.");

	on_aoiLeftCenter = new MuiOnInput(
	    this, new RefIntVar(state.aoiLeftCenter),
	    -1, 1,
	    frases, "Center  AOI L-R",
	    "Center AOI Width/Left",
	    true, true, 48);
	on_aoiLeftCenter.setTip(frases,
	    "Whenever the AOI Width is set to less than maximum, " +
	    "automatically center the AOI within the camera's field of view.");

	on_aoiTopCenter = new MuiOnInput(
	    this, new RefIntVar(state.aoiTopCenter),
	    -1, 1,
	    frases, "AOI T-B",
	    "Center AOI Height/Top",
	    true, true, 48);
	on_aoiTopCenter.setTip(frases,
	    "Whenever the AOI Height is set to less than maximum, " +
	    "automatically center the AOI within the camera's field of view.");

	lst_scanDirection = new MuiListInput(
	    this, new RefIntVar(state.scanDirection),
	    frases, "Scan Direction", MuiStyle.intWidth,
	    true, 0);

	/*
	 * Values pack the horizontal direction ('R' or 'L') in the
	 * upper byte and the vertical direction ('T' or 'B') in the
	 * lower byte.
	 */
	lst_scanDirection.addItem(frases, "L-R/T-B", IntX.CC('R', 'T'));
	// IntX.CC('R', 'T') is the value the SV9M031 is preset to in the constructor. It is also what
	// camDownloadState reports when register 0x3040 has neither reversal bit set.
	lst_scanDirection.addItem(frases, "L-R/B-T", IntX.CC('R', 'B'));
	lst_scanDirection.addItem(frases, "R-L/T-B", IntX.CC('L', 'T'));
	lst_scanDirection.addItem(frases, "R-L/B-T", IntX.CC('L', 'B'));
	lst_scanDirection.fixVar();
	lst_scanDirection.setTip(frases,
	    "Change orientation of the captured image.  " +
	    "L-R/T-B is the normal default.");

	lst_subsample = new MuiListInput(
	    this, new RefIntVar(state.subsample),
	    frases, "Subsample", MuiStyle.intWidth, true, 0);
	// Each value packs the horizontal factor in the upper byte and the vertical factor in the
	// lower byte, so 1×4 is 0x104 and 0x101 means disabled. camUploadState writes the lower byte n
	// to 0x30a6 as 2n − 1.
	lst_subsample.addItem(frases, "Disabled", (1 << 8) | (1 << 0));
	lst_subsample.addItem(frases, "1\u00d72", (1 << 8) | (2 << 0));
	lst_subsample.addItem(frases, "1\u00d74", (1 << 8) | (4 << 0));
	lst_subsample.addItem(frases, "1\u00d78", (1 << 8) | (8 << 0));
	lst_subsample.addItem(frases, "1\u00d716", (1 << 8) | (16 << 0));
	lst_subsample.addItem(frases, "1\u00d732", (1 << 8) | (32 << 0));
	lst_subsample.addItem(frases, "1\u00d764", (1 << 8) | (64 << 0));
	lst_subsample.fixVar();
	lst_subsample.setTip(frases,
	    "Subsample the selected AOI, producing " +
	    "an image of lower resolution, smaller image size, and a faster frame rate.");

	lst_binning = new MuiListInput(
	    this, new RefIntVar(state.binning),
	    frases, "Binning", MuiStyle.intWidth, true, 0);
	// Binning uses the same packing as subsampling: the upper byte divides the width and the lower
	// byte the height, so 2×1 (0x201) halves only the horizontal resolution. setStateConstraints
	// allows binning or subsampling, never both at once.
	lst_binning.addItem(frases, "Disabled", (1 << 8) | (1 << 0));
	lst_binning.addItem(frases, "2\u00d71", (2 << 8) | (1 << 0));
	lst_binning.addItem(frases, "2\u00d72", (2 << 8) | (2 << 0));
	lst_binning.fixVar();
	lst_binning.setTip(frases,
	    "Bin within the selected AOI, producing " +
	    "an image of lower noise, lower resolution, and smaller image size.");
    //}}}

    //{{{  Slew rates & phase
	ni_outputSlewRate = new MuiNumInput(
	    this, frases, "Output Slew Rate", null,
	    new RefIntVar(state.outputSlewRate),
	    new MoiConstraintLong(0, 7),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    -1069481984);

	ni_pixclkSlewRate = new MuiNumInput(
	    this, frases, "PixClk Slew Rate", null,
	    new RefIntVar(state.pixclkSlewRate),
	    new MoiConstraintLong(0, 7),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    -1069481984);

	ni_pixclkPhase = new MuiNumInput(
	    this, frases, "PixClk Phase", null,
	    new RefIntVar(state.pixclkPhase),
	    new MoiConstraintLong(0, 7),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    -1069481984);

	ni_outputSlewRate.setTip(frases, adjustNote + "  " + seeSheetNote);
	ni_pixclkSlewRate.setTip(frases, adjustNote + "  " + seeSheetNote);
	ni_pixclkPhase.setTip(frases, adjustNote + "  " + seeSheetNote);
    //}}}

	btn_reset = new MuiButton(
	    this, frases, "Reset Camera", MuiStyle.intWidth, 32832);
	btn_reset.setTip(frases,
		"After disconnecting and reconnecting the camera " +
		"while powered on (not recommended)," +
		"a reset may be needed to ensure proper operation.");

    //{{{  Timing items
	ni_hBlank = new MuiNumInput(
	    this, frases, "Line Length", null,
	    new RefIntVar(state.hBlank),
	    new MoiConstraintLongMod(
		state.MINHBLANK, state.MAXHBLANK, state.MODHBLANK),
	    new MoiStrLong(10),
	    new MoiIncDecLong(state.MODHBLANK),
	    MuiStyle.intWidth,
	    isMT9M031 ? 4259840 : 8);

	ni_vBlank = new MuiNumInput(
	    this, frases, 
	    "Frame Length", null, 
	    new RefIntVar(state.vBlank),
	    new MoiConstraintLong(
		state.MINVBLANK, state.MAXVBLANK),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    isMT9M031 ? 4259840 : 8);
	if (isMT9M031) {
	    ni_hBlank.setTip(frases, adjustNote + "  " + seeSheetNote);
	    ni_vBlank.setTip(frases, adjustNote + "  " + seeSheetNote);
	} else {
	    ni_hBlank.setTip(frases,
	     "An internal camera parameter, " +
	     "of interest to Technical Support.");
	    ni_vBlank.setTip(frases,
	     "An internal camera parameter, " +
	     "of interest to Technical Support.");
	}

	// Short and long exposure exclude each other, and both are cleared in controlled mode. Short
	// exposure also forces AEC, AGC and AAC off. setStateConstraints resolves each of these
	// conflicts in favour of the toggle that was just edited.
	on_microExposure = new MuiOnInput(
	    this, new RefIntVar(state.microExposure),
	    -1, 1,
	    frases, "Enable Short Exposure", true, true, 48);
        on_microExposure.setTip(frases,
	    "Alter the range of the Exposure control " +
	    "to allow only short exposures, but with finer granularity.  " +
	    "AGC and AEC are not available with Short Exposure.");

	on_macroExposure = new MuiOnInput(
	    this, new RefIntVar(state.macroExposure),
	    -1, 1,
	    frases, "Enable Long Exposure", true, true, 48);
        on_macroExposure.setTip(frases,
	    "Alter the range of the Exposure control " +
	    "to allow exposures which lengthen the frame period;  " +
	    "otherwise, the allowable exposure is limited by the " +
	    (isSV9M031 ?
	     "selected Frame Rate (i.e. frame period)." :
	     "Frame Period."));

	ni_exposure = new MuiNumInput(
	    this, frases, "Exposure", null,
	    new RefDblVar(state.exposure),
	    new MoiConstraintDblTime(0.0, 200.0),
	    new MoiStrDblTime(
		'f', 3, MuiStyle.intWidth,
		7, 2, 2),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -967770112);
	ni_exposure.setTip(frases,
	    "The camera's exposure period (shutter speed).  " +
	    "When using AC powered lighting, set to a multiple of " +
	    "half of the power line's period (i.e. a multiple of " +
	    "8.3 msec in the U.S. and other locations using 60 Hz, " +
	    "10.0 msec in Europe and other locations using 50 Hz) " +
	    "to avoid uneven exposures.");
	
	// Both frame-period fields are bound to state.framePeriod. The first is shown in free-run mode
	// and the second in controlled mode, through flp_frameperiod. getMuiInput reads from whichever
	// field raised the event.
	ni_framePeriod1 = new MuiNumInput(
	    this, frases, isSV9M031 ? "Frame Rate" : "Frame Period",
	    "Frame Period",
	    new RefDblVar(state.framePeriod),
	    new MoiConstraintDblTime(0.01, 40.0, 'i', 3999),
	    new MoiStrDblTime(
		'f', 3, MuiStyle.intWidth,
		4*32768+3, 4*32768, 2),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -1069477888);
	
	ni_framePeriod2 = new MuiNumInput(
	    this, frases, "Max Exposure", null,
	    new RefDblVar(state.framePeriod),
	    new MoiConstraintDblTime(0.01, 40.0, 'i', 3999),
	    new MoiStrDblTime(
		'f', 3, MuiStyle.intWidth,
		4*32768+3, 2, 2),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -1069477888);
	
	if (isMT9M031) {
	    ni_framePeriod1.setTip(frases,
	    	"The camera's frame period or frame rate in Free-Run mode,  " +
	    	"as computed from the camera's operating parameters.");
	    ni_framePeriod2.setTip(frases,
	    	"The camera's frame period or frame rate in Free-Run mode,  " +
	    	"as computed from the camera's operating parameters.");
	} else {
	    ni_framePeriod1.setTip(frases,
	    	"The camera's frame period or frame rate in Free-Run mode.  " +
		"A longer frame period " +
		"(slower frame rate) allows for a longer exposure.");
	    ni_framePeriod2.setTip(frases,
	    	"The camera's frame period.  " +
		"A longer frame period allows for a longer exposure.");
	}

	// The item values are the characters 'c' for free-run and 's' for controlled. The same codes
	// drive bit 0x100 of 0x301a in camUploadState and the frame-rate branches in
	// setStateConstraints.
	lst_videoMode = new MuiListInput(
	    this, new RefIntVar(state.videoMode),
	    frases, "Video Mode", MuiStyle.intWidth, true, 0);
	if (isSV9M031) {
	    lst_videoMode.addItem(frases, "Free-run", 'c');
	    lst_videoMode.addItem(frases, "Controlled", 's');
	    lst_videoMode.setTip(frases,
	    	"In Free-Run mode the camera exposure and read-out is " +
		"free-running.  Otherwise, exposure and read-out are " +
		"controlled by the frame grabber, with the option of " +
		"triggering.");
	} else if (isMT9M031) {
	    lst_videoMode.addItem(frases, "Master", 'c');
	    lst_videoMode.addItem(frases, "Trigger", 's');
	    lst_videoMode.setTip(frases,
	    	"In Master mode the camera exposure and read-out is " +
		"free-running.  Otherwise, exposure and read-out are " +
		"controlled by the frame grabber, with the option of " +
		"triggering.");
	}
	lst_videoMode.fixVar();

	// Both toggles are bound to the single field state.expMult, whose value is 50 or 60. The
	// exposure is then kept to multiples of 1000/(2·expMult) ms, which is 10 ms for 50 and about
	// 8.333 ms for 60.
	on_expMult50 = new MuiOnInput(
	    this, new RefIntVar(state.expMult),
	    -1, 50,
	    frases, "Exp. Mult. of 1/50", "Exp. Mult. of 1/50",
	    true, true, 48);

	on_expMult60 = new MuiOnInput(
	    this, new RefIntVar(state.expMult),
	    -1, 60,
	    frases, "of 1/60", "Exp. Mult. of 1/60",
	    true, true, 48);
        on_expMult50.setTip(frases,
	    "Force the exposure to be a multiple of half of 1/50 seconds " +
	    "(i.e. power line frequency in Europe and other locations) " +
	    "so as to avoid imaging artifacts when using AC powered lighting.");
        on_expMult60.setTip(frases,
	    "Force the exposure to be a multiple of half of 1/60 seconds " +
	    "(i.e. power line frequency in the U.S. and other locations) " +
	    "so as to avoid imaging artifacts when using AC powered lighting.");
    //}}}

    //{{{  AGC & AEC enables & camera commands
	on_aec = new MuiOnInput(
	    this, new RefIntVar(state.aec), -1, 1,
	    frases, "Auto", "Auto Exposure Control", true, true,
	    16432);
	on_aec.setTip(frases, "Enable automatic exposure control (AEC).");

	on_agc = new MuiOnInput(
	    this, new RefIntVar(state.agc), -1, 1,
	    frases, "Auto", "Auto Digital Gain Control", true, true,
	    16432);
	on_agc.setTip(frases,
	    "Enable automatic digital gain control (AGC).  " +
	    (!agcWoutAec && !agcWoutAec2 ?
		"AGC is only available when automatic exposure control (AEC) is enabled." :
		""));

	on_aac = new MuiOnInput(
	    this, new RefIntVar(state.aac), -1, 1,
	    frases, "Auto", "Auto Analog Gain Control", true, true,
	    16432);
	on_aac.setTip(frases,
	    "Enable automatic analog gain control (AGC).  " +
	    (!agcWoutAec && !agcWoutAec2 ?
		"AGC is only available when automatic exposure control (AEC) is enabled." :
		""));

	// Command indexes 0, 1 and 2 are the cmdCode values dispatched by camCommand: 0 reads back the
	// AGC/AEC results, 1 reinitializes the camera and restores the settings, and 2 recalibrates
	// column correction.
	btn_camCommand[0] = new CameraControlPanel.CamCommandButton(
		0, this, frases, "Download AGC/AEC Settings", 
		"Download AGC/AEC Settings", 0, 32832);
	btn_camCommand[0].setTip(frases,
		"Retrieve and display the camera's current exposure and gain " +
		"values set by AGC/AEC.");

	btn_camCommand[2] = new CameraControlPanel.CamCommandButton(
		2, this, frases, "Column Correction Calibration", 
		MuiStyle.intWidth, 32832);
	btn_camCommand[2].setTip(frases,
		"Recalibrate the column correction coefficients.");

	btn_camCommand[1] = new CameraControlPanel.CamCommandButton(
		1, this, frases, "Reset Camera", 
		MuiStyle.intWidth, 32832);
	btn_camCommand[1].setTip(frases,
		"After disconnecting and reconnecting the camera " +
		"while powered on (not recommended)," +
		"a reset may be needed to ensure proper operation.");
    //}}}

	lst_strobe = new MuiListInput(
	    this, new RefIntVar(state.strobe),
	    frases, "Strobe Mode", MuiStyle.intWidth, true, 0);
	// camUploadState turns the values 0, 'e' and 'i' into bits 0x100 and 0x80 of register 0x3046.
	lst_strobe.addItem(frases, "Disabled", 0);
	lst_strobe.addItem(frases, "Enabled", 'e');
	lst_strobe.addItem(frases, "Inverted", 'i');
	lst_strobe.fixVar();
	lst_strobe.setTip(frases,
	    "Enable the strobe output signal to be active during the " +
	    "entire exposure, and optionally inverted.");

	ni_offset = new MuiNumInput(
	    this, frases, "Offset", null,
	    new RefIntVar(state.offset),
	    new MoiConstraintLong(0, 2047),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    -732889088);
	ni_offset.setTip(frases, "Adjust the pixel offset, or black level.");

    //{{{  AGC & AEC parameters
	ni_aegcTarget = new MuiNumInput(
	    this, frases, "AEC/AGC Target Brightness", null,
	    new RefDblVar(state.aegcTarget),
	    new MoiConstraintDbl(0.0, 100.0),
	    new MoiStrDbl('f', 0, MuiStyle.intWidth),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_aegcTarget.setUnits(frases, "%");
	ni_aegcTarget.setTip(frases,
	    "The average intensity, as a percentage of maximum white, " +
	    "which the AEC and AGC strives to achieve.");

	ni_aecDarkThreshold = new MuiNumInput(
	    this, frases, "AEC Dark Current Threshold", null,
	    new RefIntVar(state.aecDarkThreshold),
	    new MoiConstraintLong(0, 65535),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_aecDarkThreshold.setTip(frases,
	    "The dark current level at which AEC stops increasing " +
	    "the exposure and thus increasing the dark current.");

	ni_aecMax = new MuiNumInput(
	    this, frases, "AEC Maximum", null,
	    new RefDblVar(state.aecMax),
	    new MoiConstraintDblTime(0.0, 99999.0),
	    new MoiStrDblTime(
		'f', 3, MuiStyle.intWidth,
		7, 2, 2),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_aecMax.setTip(frases,
	    "The maximum value of Exposure settable by " +
	    "the Automatic Exposure Control (AEC).");

	ni_aecMin = new MuiNumInput(
	    this, frases, "AEC Minimum", null,
	    new RefDblVar(state.aecMin),
	    new MoiConstraintDblTime(0.0, 99999.0),
	    new MoiStrDblTime(
		'f', 3, MuiStyle.intWidth,
		7, 2, 2),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_aecMin.setTip(frases,
	    "The minimum value of Exposure settable by " +
	    "the Automatic Exposure Control (AEC).");

	on_aecMaxmax = new MuiOnInput(
	    this, new RefIntVar(state.aecMaxmax),
	    -1, 1,
	    frases, "Max", "AEC Max Max", true, true, 48);
        on_aecMaxmax.setTip(frases,
	    "Force the AEC Maximum to the maximum allowable value, " +
	    "dependent on the current Frame Rate and other settings.");

	ni_aegcRate = new MuiNumInput(
	    this, frases, "AEC/AGC Rate", null,
	    new RefDblVar(state.aegcRate),
	    new MoiConstraintDbl(0.1, 2.0),
	    new MoiStrDbl('f', 3, MuiStyle.intWidth),
	    new MoiIncDecDbl(0.01),
	    MuiStyle.intWidth,
	    -1069481952);
	ni_aegcRate.setTip(frases,
	    "The rate at which AEC & AGC adjust the Exposure & Gain " +
	    "so as to approach the target pixel intensity.  " +
	    "Higher values cause larger adjustments and quicker adaptation " +
	    "to intensity changes; values greater than 1.0 may cause " +
	    "overshoot of the target.");

	ni_aegcLeft = new MuiNumInput(
	    this, frases, "AEC/AGC AOI  Left", "AEC/AGC AOI Left",
	    new RefIntVar(state.aegcLeft),
	    new MoiConstraintLongMod(0, state.MAXWIDTH - 2, 2),
	    new MoiStrLong(10),
	    new MoiIncDecLong(2),
	    (MuiStyle.intWidth*4)/8,
	    -1069481952);

	ni_aegcWidth = new MuiNumInput(
	    this, frases, "Width", "AEC/AGC AOI Width",
	    new RefIntVar(state.aegcWidth),
	    new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, 2),
	    new MoiStrLong(10),
	    new MoiIncDecLong(2),
	    (MuiStyle.intWidth*4)/8,
	    -1069481952);

	ni_aegcTop = new MuiNumInput(
	    this, frases, "Top", "AEC/AGC AOI Top",
	    new RefIntVar(state.aegcTop),
	    new MoiConstraintLongMod(0, state.MAXHEIGHT - 2, 2),
	    new MoiStrLong(10),
	    new MoiIncDecLong(2),
	    (MuiStyle.intWidth*4)/8,
	    -1069481952);

	ni_aegcHeight = new MuiNumInput(
	    this, frases, "Height", "AEC/AGC AOI Height",
	    new RefIntVar(state.aegcHeight),
	    new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, 2),
	    new MoiStrLong(10),
	    new MoiIncDecLong(2),
	    (MuiStyle.intWidth*4)/8,
	    -1069481952);

	ni_aegcLeft.setTip(frases,
	    "The left edge of the area of interest used to evaluate image intensity for AEC/AGC.");
	ni_aegcTop.setTip(frases,
	    "The top edge of the area of interest used to evaluate image intensity for AEC/AGC..");
	ni_aegcWidth.setTip(frases,
	    "The width of the area of interest used to evaluate image intensity for AEC/AGC.");
	ni_aegcHeight.setTip(frases,
	    "The height of the area of interest used to evaluate image intensity for AEC/AGC.");

	on_aegcAoiMax = new MuiOnInput(
	    this, new RefIntVar(state.aegcAoiMax),
	    -1, 1,
	    frases, "AEC/AGC AOI Max", true, true, 48);
        on_aegcAoiMax.setTip(frases,
	    "Force the AEC/AGC AOI to cover the entire image.");

	// Status indexes 0 and 1 are the codes camStatus handles: 0 rereads the sensor temperature and
	// 1 rereads the AEC/AGC image mean from 0x3152.
	btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, frases,
		"Update Temp.", MuiStyle.intWidth, 64);
	btn_camStatus[1] = new CameraControlPanel.CamStatusButton(1, this, frases,
		"Update Mean", MuiStyle.intWidth, 64);
    //}}}

    //{{{  Corrections
	lst_rowNoiseCorrection = new MuiListInput(
	    this, new RefIntVar(state.rowNoiseCorrection),
	    frases, "Row Noise Correction", MuiStyle.intWidth,
	    true, 0);
	lst_rowNoiseCorrection.addItem(frases, "Disabled", 0);
	lst_rowNoiseCorrection.addItem(frases, "Enabled", 1);
	lst_rowNoiseCorrection.fixVar();
	
	lst_columnCorrection = new MuiListInput(
	    this, new RefIntVar(state.columnCorrection),
	    frases, "Column Correction", MuiStyle.intWidth,
	    true, 0);
	lst_columnCorrection.addItem(frases, "Disabled", 0);
	lst_columnCorrection.addItem(frases, "Normal Range", 1);
	lst_columnCorrection.addItem(frases, "Double Range", 2);
	lst_columnCorrection.fixVar();
	
	lst_blackLevelCorrection = new MuiListInput(
	    this, new RefIntVar(state.blackLevelCorrection),
	    frases, "Black Level Correction", MuiStyle.intWidth,
	    true, 0);
	lst_blackLevelCorrection.addItem(frases, "Disabled", 0);
	lst_blackLevelCorrection.addItem(frases, "Enabled", 1);
	lst_blackLevelCorrection.fixVar();
    //}}}

	on_frameRateMax = new MuiOnInput(
	    this, new RefIntVar(state.frameRateMax),
	    -1, 1,
	    frases, "Max", "Max Frame Rate", true, true, 48);

	//{{{  synchronize
	getMuiInput(state, null);
	// These three calls must run in this order. getMuiInput has just copied the widgets' initial
	// values into the state. setStateConstraints then makes the state consistent. Finally,
	// setMuiConstraints with a null hint recomputes every widget range, and some of those steps
	// clamp state values into the new ranges.
	setStateConstraints(null, state);
	setMuiConstraints(null, state);
	//}}}

	//{{{  construct the GUI
	panport = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_logging);

	//{{{  exposure/rate panel
	MuiPanel panexp = new MuiPanel(new GridBagLayout());
	// The flip keys follow the video mode. 'c' shows the free-run frame period, with the Max
	// toggle on the SV9M031. 's' shows the controlled-mode period on the SV9M031 and an empty
	// panel otherwise. Key 32 is the empty panel that setMuiDisable picks whenever long exposure
	// is on.
	flp_frameperiod = new MuiFlip();
	flp_frameperiod.addFlip('c', new MuiFlowPanel(2, 0, 0,
		isSV9M031 ? on_frameRateMax : null,
		ni_framePeriod1));
	if (isSV9M031)
	flp_frameperiod.addFlip('s', ni_framePeriod2);
	else
	flp_frameperiod.addFlip('s', new MuiPanel());
	flp_frameperiod.addFlip(32, new MuiPanel());

	AwtX.gridBagAdd(panexp, 0,GridBagConstraints.RELATIVE, 3,1, 1.0,0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, flp_frameperiod);

	AwtX.gridBagAdd(panexp, 0,GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, on_aec);

	AwtX.gridBagAdd(panexp, 1,GridBagConstraints.RELATIVE, 2,1, 1.0,0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));

	AwtX.gridBagAdd(panexp, 0,GridBagConstraints.RELATIVE, 3,1, 1.0,0.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		ni_exposure.getScrollPot(), new Insets(0,0,0,0));

	AwtX.gridBagAdd(panexp, 1,GridBagConstraints.RELATIVE, 1,1, 1.0,1.0,
		GridBagConstraints.EAST, on_expMult50);

	AwtX.gridBagAdd(panexp, 2,GridBagConstraints.RELATIVE, 1,1, 1.0,1.0,
		GridBagConstraints.EAST, on_expMult60);
	//}}}

	//{{{  timing panel
	MuiPanel pantime = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pantime, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_videoMode);
	AwtX.gridBagAdd(pantime, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_strobe);
	AwtX.gridBagAdd(pantime, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_pixelClkFreq);
	if (isMT9M031) {
	    AwtX.gridBagAdd(pantime, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_hBlank);
	    AwtX.gridBagAdd(pantime, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_vBlank);
	}
	AwtX.gridBagAdd(pantime, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, on_macroExposure);
	AwtX.gridBagAdd(pantime, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, on_microExposure);
	AwtX.gridBagAdd(pantime, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST,
		btn_camCommand[1], MuiStyle.getScaledVerticalInsets(50));
	//}}}

	//{{{  Info panel
	MuiPanel peninfo = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(peninfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_ID);
	AwtX.gridBagAdd(peninfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_revision);
	AwtX.gridBagAdd(peninfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_sensorTemp);
	AwtX.gridBagAdd(peninfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST,
		btn_camStatus[0], MuiStyle.getScaledVerticalInsets(50));
	//}}}

	//{{{  Color gain panel
	MuiPanel pangain = new MuiPanel(new GridBagLayout());
	// For the MT9M031 the four color gains go on a separate White Balance card, while the SV9M031
	// lists them on the Misc card. For any other model they are not placed at all.
	if (isMT9M031) {
	    AwtX.gridBagAdd(pangain, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
	    AwtX.gridBagAdd(pangain, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
	    AwtX.gridBagAdd(pangain, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
	    AwtX.gridBagAdd(pangain, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);
	}
	//}}}

	//{{{  Chip dope panel
	pandope = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pandope, 0, GridBagConstraints.RELATIVE, 1,1, 0.0,0.0,
		GridBagConstraints.EAST,
		GridBagConstraints.BOTH, txt_camMinMaxDope);
	//}}}

	//{{{  Misc: panel
	MuiPanel panmisc = new MuiPanel(new GridBagLayout());
	if (isSV9M031) {
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);
	}
	if (isSV9M031) {
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1,
		    GridBagConstraints.EAST, ni_hBlank);
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1,
		    GridBagConstraints.EAST, ni_vBlank);
	}
	AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, lst_testdata);
	
	AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, lst_rowNoiseCorrection);
	AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, lst_columnCorrection);
	AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, lst_blackLevelCorrection);
	AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST,
		btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));
	
	if (isMT9M031) {
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_pixclkSlewRate);
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_outputSlewRate);
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1, 1.0,0.0,
		    GridBagConstraints.EAST, GridBagConstraints.NONE, ni_pixclkPhase);
	}

	if (isMT9M031 && on_embeddedData != null) {
	    AwtX.gridBagAdd(panmisc, 0, GridBagConstraints.RELATIVE, 1,1,
		    GridBagConstraints.EAST, on_embeddedData);
	}
	//}}}

	//{{{  AGC & AEC Panel
	MuiPanel panagc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panagc, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_aecMaxmax,
		MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panagc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aecMax);
	AwtX.gridBagAdd(panagc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aecMin);
	AwtX.gridBagAdd(panagc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aacMin);

	AwtX.gridBagAdd(panagc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aegcTarget);
	AwtX.gridBagAdd(panagc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aegcRate);

	MuiPanel panaegc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panaegc, 0,GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aegcLeft,
		MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panaegc, 2,GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aegcTop,
		MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panaegc, 1,GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, new Label(" "));
	AwtX.gridBagAdd(panaegc, 0,GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aegcWidth);
	AwtX.gridBagAdd(panaegc, 2,GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aegcHeight);

	AwtX.gridBagAdd(panaegc, 0,GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.CENTER, on_aegcAoiMax);

	AwtX.gridBagAdd(panagc, 0,GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, panaegc);

	if (isMT9M031) {
	    AwtX.gridBagAdd(panagc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aegcMean);
	    AwtX.gridBagAdd(panagc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST,
		btn_camStatus[1], MuiStyle.getScaledVerticalInsets(50));
	}

	MuiPanel pan = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan, 0,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, new MuiScrollPanel(panagc, 0, 0));
	AwtX.gridBagAdd(pan, 0,GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.CENTER, btn_camCommand[0],
		MuiStyle.getScaledVerticalInsets(50));
	//}}}

	//{{{  registers Panel
	panregs = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panregs, 0,GridBagConstraints.RELATIVE, 2,1,
		GridBagConstraints.EAST, ni_rawadrs);
	AwtX.gridBagAdd(panregs, 0,GridBagConstraints.RELATIVE, 2,1,
		GridBagConstraints.EAST, ni_rawdata);
	AwtX.gridBagAdd(panregs, 1,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(panregs, 0,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(panregs, 1,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, btn_rawwrite);
	AwtX.gridBagAdd(panregs, 0,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, on_autoRiteReg);
	AwtX.gridBagAdd(panregs, 1,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());
	//}}}

	//{{{  Gain: panel
	MuiPanel pngain = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pngain,   0, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, on_aac);
	AwtX.gridBagAdd(pngain,   1, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, ni_analogGain);
	AwtX.gridBagAdd(pngain,   0, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, on_agc);
	AwtX.gridBagAdd(pngain,   1, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, ni_gaingang);
	AwtX.gridBagAdd(pngain,   0, GridBagConstraints.RELATIVE, 2,1,
		1.0,0.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		ni_gaingang.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pngain,   1, GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, ni_offset);
	AwtX.gridBagAdd(pngain,   0, GridBagConstraints.RELATIVE, 2,1,
		1.0,0.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		ni_offset.getScrollPot(), new Insets(0,0,0,0));
	//}}}

	//{{{  AOI Panel
	MuiPanel panxtra = new MuiPanel(new GridBagLayout());
	if (isMT9M031) {
	    AwtX.gridBagAdd(panxtra,  0,GridBagConstraints.RELATIVE, 2,1,
		    GridBagConstraints.EAST, lst_scanDirection);
	}
	AwtX.gridBagAdd(panxtra,  0,GridBagConstraints.RELATIVE, 2,1,
		GridBagConstraints.EAST, lst_subsample);
	AwtX.gridBagAdd(panxtra,  0,GridBagConstraints.RELATIVE, 2,1,
		GridBagConstraints.EAST, lst_binning);

	AwtX.gridBagAdd(panxtra,  0,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, ni_aoiLeft, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panxtra,  1,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, ni_aoiTop, MuiStyle.getScaledVerticalInsets(50));

	AwtX.gridBagAdd(panxtra,  0,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, ni_aoiWidth);
	AwtX.gridBagAdd(panxtra,  1,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.EAST, ni_aoiHeight);

	AwtX.gridBagAdd(panxtra,  0,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.WEST, on_aoiLeftCenter);
	AwtX.gridBagAdd(panxtra,  1,GridBagConstraints.RELATIVE, 1,1,
		GridBagConstraints.WEST, on_aoiTopCenter);
	//}}}

	card = new MuiCard(this, 589824);
	card.addCard(frases, "Chan.", "CamChan", "Communication", panport);
	card.addCard(frases, "Gain", "CamGain", "Gain & Offset", pngain);

	// Cards are identified by their first name. showAndTell and setMuiDisable compare the current
	// card name with "Chan." and switch to "Gain", so renaming either card means changing those
	// strings too.
	if (isMT9M031)
	card.addCard(frases, "ClrGain", "CamGain2", "White Balance", pangain);

	card.addCard(frases, "Timing", "CamTiming", "Timing & Trigger", pantime);
	card.addCard(frases, "AOI", "CamAOI", "Area of Interest", panxtra);
	card.addCard(frases, "AGC/AEC", "CamAGC",
		"Auto Gain & Exposure", new MuiScrollPanel(pan, 0, 3));
	card.addCard(frases, "Misc", "CamMisc",
		"Miscellaneous", new MuiScrollPanel(panmisc, 0, 3));
	card.addCard(frases, "Info", "CamInfo",
		"Information", new MuiScrollPanel(peninfo, 0, 3));
	// The register and chip-dope cards appear for the MT9M031 or when the modes string contains
	// EpixMode. The widgets exist in every case, so setMuiDisable works whether or not the cards
	// are shown.
	if (isMT9M031 || modesString.indexOf("EpixMode") >= 0)
	card.addCard(frases, "Regs", "CamRegs", panregs, "Chip Registers");

	if (isMT9M031 || modesString.indexOf("EpixMode") >= 0)
	card.addCard(frases, "Dope", "CamDope", pandope, "Chip Dope");

	//{{{  Flip between nothing or exposure & rate
	flp_panexp = new MuiFlip();
	// The flip is keyed by a boolean: false shows an empty panel and true shows the Exposure &
	// Rate box. setMuiDisable selects false only while the Chan. card is current.
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure & Rate", panexp,
	    3407872, 0.5));
	//}}}

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.NORTH, card);
	swingAdd(BorderLayout.CENTER, flp_panexp);
	swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
        //}}}

	if ((flags & NOSHOWANDTELL) == 0)
	    showAndTell();
    }
    //}}}

    /** Open the channel and, if open, leave the channel tab for the gain tab */
    public void showAndTell() {
	// Sensitivity is set before the channel is opened. After openChannel, the tab moves from Chan.
	// to Gain only if the channel is open or offline and the Chan. card is still current. An
	// IllegalArgumentException from the card lookup is swallowed, which leaves the current card as
	// it is.
	setMuiDisable(state);
	openChannel();
	try {
	    if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) {
		card.setCard("Gain");
		flp_panexp.setFlip(true);
	    }
	} catch (IllegalArgumentException bug) {
	}
    }

    //{{{  rs232open
//----------------------------------------------------------------------------
/** Extend to constrain the settings before opening */
@Override
synchronized void rs232open(
	SerialControlParms parms,
	boolean addListener)
{
    // The constraints run before the base class opens the channel, so the state is already
    // consistent at that point. The null hint applies every rule rather than favouring one edited
    // field.
    setStateConstraints(null, state);
    super.rs232open(parms, addListener);
}
    //}}}

    //{{{  harvestCameraSettings:  Copy settings from components to state
//----------------------------------------------------------------------------
/** Extend to skip components which are not saved */
@Override
protected void harvestCameraSettings(RefString rs, Object[] params)
{
    // Components listed here are skipped when settings are snapshotted: the short and long
    // exposure toggles, the two power-line toggles, the two AOI centering toggles, and the
    // channel, register and dope panels.
    Component harvestme[] = {
	on_microExposure,
	on_macroExposure,
	on_expMult50,
	on_expMult60,
	on_aoiLeftCenter,
	on_aoiTopCenter,
	panport,
	panregs,
	pandope
    };
    snapSettings(rs, params, flp_panexp, harvestme);
    try {
	// The loop has no end condition. getCardComponent throws IllegalArgumentException once i
	// passes the last card, and that exception is the normal way out. flp_panexp is snapshotted
	// separately before the loop because it is not on any card.
	for (int i = 0;; i++) {	// Until there are no more cards
	    snapSettings(rs, params, card.getCardComponent(i), harvestme);
	}
    } catch (IllegalArgumentException bug) {
    }
}
    //}}}

    //{{{  setMuiDisable:  Adjust GUI sensitivity according to settings
//----------------------------------------------------------------------------
/** Adjust GUI sensitivity according to settings */
@Override
protected void setMuiDisable(CameraState _state)
{
    // ga is true when the channel is open or offline; when it is false, every control below is
    // made inactive. Controls that an automatic mode sets are disabled while that mode is on, for
    // example Analog Gain under AAC and Digital Gain under AGC.
    SiliconVideo9M031State state = (SiliconVideo9M031State)_state;
    boolean ga = isChannelOpenOrOffline();
    isChannelOpen();

    ni_ID.setActive(false,  ga ? 3 : 0);
    ni_revision.setActive(false,  ga ? 3 : 0);
    ni_sensorTemp.setActive(false,  ga ? 3 : 0);
    ni_aegcMean.setActive(false, ga ? 3 : 0);

    txt_camMinMaxDope.setActive(ga,  0);

    ni_pixelClkFreq.setActive(ga,  0);
    btn_rawread.setActive(ga,  0);
    btn_rawdump.setActive(ga,  0);
    btn_rawwrite.setActive(ga,  0);

    ni_rawdata.setActive(ga,  0);
    ni_rawadrs.setActive(ga,  0);
    on_autoReadReg.setActive(ga,  0);
    on_autoRiteReg.setActive(ga,  0);
    
    on_frameRateMax.setActive(ga, 0);

    ni_analogGain.setActive(ga && state.aac == 0, ga ? 4 : 0);
    ni_gaingang.setActive(ga && state.agc == 0, ga ? 4 : 0);

    ni_aacMin.setActive(ga && state.aac != 0, 0);
    ni_offset.setActive(ga, 0);

    lst_testdata.setActive(ga,  0);

    // The color gains are editable only on a color head with color gains enabled and AGC off. AGC
    // read-back assigns one value to all four gains.
    ni_gainrgb[0].setActive(ga && state.isColor && state.enableColorGain != 0 && state.agc == 0, ga && state.isColor ? 4 : 0);
    ni_gainrgb[1].setActive(ga && state.isColor && state.enableColorGain != 0 && state.agc == 0, ga && state.isColor ? 4 : 0);
    ni_gainrgb[2].setActive(ga && state.isColor && state.enableColorGain != 0 && state.agc == 0, ga && state.isColor ? 4 : 0);
    ni_gainrgb[3].setActive(ga && state.isColor && state.enableColorGain != 0 && state.agc == 0, ga && state.isColor ? 4 : 0);

    ni_aegcTop.setActive(ga && state.aegcAoiMax == 0, ga ? 4 : 0);
    ni_aegcWidth.setActive(ga && state.aegcAoiMax == 0, ga ? 4 : 0);
    ni_aegcLeft.setActive(ga && state.aegcAoiMax == 0, ga ? 4 : 0);
    ni_aegcHeight.setActive(ga && state.aegcAoiMax == 0, ga ? 4 : 0);

    ni_aoiTop.setActive(ga && state.aoiTopCenter == 0, ga ? 4 : 0);
    ni_aoiWidth.setActive(ga, 0);
    ni_aoiLeft.setActive(ga && state.aoiLeftCenter == 0, ga ? 4 : 0);
    ni_aoiHeight.setActive(ga, 0);
    on_aoiLeftCenter.setActive(ga, 0);
    on_aoiTopCenter.setActive(ga, 0);

    on_aecMaxmax.setActive(ga,  0);
    on_aegcAoiMax.setActive(ga,  0);

    // AEC Maximum is editable only while AEC is on and AEC Max Max is off. Max Max makes
    // setStateConstraints and setMuiConstraints overwrite the maximum with the longest allowed
    // exposure.
    ni_aecMax.setActive(ga && state.aec != 0 && state.aecMaxmax == 0, ga && state.aec != 0 ? 4 : 0);
    ni_aecMin.setActive(ga && state.aec != 0, 0);
    ni_aecDarkThreshold.setActive(ga && state.aec != 0, 0);

    ni_aegcTarget.setActive(ga && state.aec != 0 || state.agc != 0 || state.aac != 0, 0);
    ni_aegcRate.setActive(ga && state.aec != 0 || state.agc != 0 || state.aac != 0, 0);

    lst_scanDirection.setActive(ga, 0);
    lst_subsample.setActive(ga, 0);
    lst_binning.setActive(ga, 0);
    ni_pixclkSlewRate.setActive(ga, 0);
    ni_pixclkPhase.setActive(ga, 0);
    ni_outputSlewRate.setActive(ga, 0);

    btn_camCommand[1].setActive(ga, 0);
    btn_camCommand[2].setActive(ga, 0);
    btn_camCommand[0].setActive(ga && state.aec != 0 || state.agc != 0 || state.aac != 0, 0);

    // Line and frame lengths are user inputs only on the MT9M031. On the SV9M031,
    // setStateConstraints derives them from the requested frame period, so the fields stay
    // inactive there.
    ni_hBlank.setActive(ga && isMT9M031, ga ? 4 : 0);
    ni_vBlank.setActive(ga && isMT9M031, ga ? 4 : 0);

    // Manual exposure is locked while AEC is on, because AEC chooses the exposure.
    ni_exposure.setActive(ga && state.aec == 0, ga ? 4 : 0);
    on_microExposure.setActive(ga && state.videoMode == 'c', 0);
    on_macroExposure.setActive(ga && state.videoMode == 'c', 0);
    // The free-run frame period is editable only on the SV9M031 in mode 'c' with Max Frame Rate
    // off, and the controlled-mode field only on the SV9M031 in mode 's'. The MT9M031 frame period
    // is computed in setStateConstraints and is never typed in.
    ni_framePeriod1.setActive(ga && !isMT9M031 && state.videoMode == 'c' && state.frameRateMax == 0, ga ? 4 : 0);
    ni_framePeriod2.setActive(ga && !isMT9M031 && state.videoMode =='s', ga ? 4 : 0);
    on_expMult50.setActive(ga, 0);
    on_expMult60.setActive(ga, 0);
    on_aec.setActive(ga, 0);
    // With agcWoutAec2 true, AGC and AAC stay available even while AEC is off. Only when both
    // agcWoutAec flags are false do they require AEC.
    on_agc.setActive(ga && (agcWoutAec || agcWoutAec2 || state.aec != 0), 0);
    on_aac.setActive(ga && (agcWoutAec || agcWoutAec2 || state.aec != 0), 0);
    lst_videoMode.setActive(ga, 0);
    lst_strobe.setActive(ga, 0);
    lst_rowNoiseCorrection.setActive(ga, 0);
    lst_columnCorrection.setActive(ga, 0);
    lst_blackLevelCorrection.setActive(ga, 0);

    //{{{  Change exposure/rate flip according to card configuration
    try {
	// The Exposure & Rate box is hidden only on the Chan. card. The try absorbs the
	// IllegalArgumentException that the card lookup can throw.
	flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
    } catch (IllegalArgumentException bug) {
    }
    //}}}
    //{{{  Change rate flip according to exposure
    try {
	// Long exposure hides both frame-period fields by selecting the empty key 32. Otherwise the
	// key is the video mode, and any mode other than 'c' maps to 's'.
	if (state.macroExposure != 0)
	    flp_frameperiod.setFlip(32);
	else
	    flp_frameperiod.setFlip(state.videoMode == 'c' ? 'c' : 's');
    } catch (IllegalArgumentException bug) {
    }
    //}}}

    super.setMuiDisable(state);

    // This activation comes after the superclass call, so it is the last one this method applies
    // to the Update Mean button; the button needs AEC on.
    btn_camStatus[1].setActive(ga && state.aec != 0, 0);
}
    //}}}

    //{{{  get & set user interface
//----------------------------------------------------------------------------
/** Get contents of the GUI fields into the state */
@Override
protected void getMuiInput(CameraState _state, Object source)
{
    // Every widget value is copied into the state on each call, whichever widget is the source.
    // The source matters only for the two values that are shared by two widgets: framePeriod and
    // expMult.
    SiliconVideo9M031State state = (SiliconVideo9M031State)_state;
    state.pixelClkFreq = ((RefDbl)ni_pixelClkFreq.getTheVar()).get();
    state.ID = ((RefInt)ni_ID.getTheVar()).get();
    state.revision = ((RefInt)ni_revision.getTheVar()).get();
    state.sensorTemp = ((RefDbl)ni_sensorTemp.getTheVar()).get();
    state.aegcMean = ((RefInt)ni_aegcMean.getTheVar()).get();

    state.analogGain = ((RefInt)ni_analogGain.getTheVar()).get();
    state.aacMin = ((RefInt)ni_aacMin.getTheVar()).get();
    state.gaingang = ((RefDbl)ni_gaingang.getTheVar()).get();
    state.offset = ((RefInt)ni_offset.getTheVar()).get();
    state.gainrgb[0] = ((RefDbl)ni_gainrgb[0].getTheVar()).get();
    state.gainrgb[1] = ((RefDbl)ni_gainrgb[1].getTheVar()).get();
    state.gainrgb[2] = ((RefDbl)ni_gainrgb[2].getTheVar()).get();
    state.gainrgb[3] = ((RefDbl)ni_gainrgb[3].getTheVar()).get();

    state.hBlank = ((RefInt)ni_hBlank.getTheVar()).get();
    state.vBlank = ((RefInt)ni_vBlank.getTheVar()).get();

    state.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
    state.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
    state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
    state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();

    state.aegcLeft = ((RefInt)ni_aegcLeft.getTheVar()).get();
    state.aegcWidth = ((RefInt)ni_aegcWidth.getTheVar()).get();
    state.aegcTop = ((RefInt)ni_aegcTop.getTheVar()).get();
    state.aegcHeight = ((RefInt)ni_aegcHeight.getTheVar()).get();

    state.outputSlewRate = ((RefInt)ni_outputSlewRate.getTheVar()).get();
    state.pixclkSlewRate = ((RefInt)ni_pixclkSlewRate.getTheVar()).get();
    state.pixclkPhase = ((RefInt)ni_pixclkPhase.getTheVar()).get();
    state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    state.aecMax = ((RefDbl)ni_aecMax.getTheVar()).get();
    state.aecMin = ((RefDbl)ni_aecMin.getTheVar()).get();

    state.frameRateMax = on_frameRateMax.getTheVar().get();
    state.aecMaxmax = on_aecMaxmax.getTheVar().get();
    state.aegcAoiMax = on_aegcAoiMax.getTheVar().get();
    state.autoReadReg = on_autoReadReg.getTheVar().get();
    state.autoRiteReg = on_autoRiteReg.getTheVar().get();
    state.microExposure = on_microExposure.getTheVar().get();
    state.macroExposure = on_macroExposure.getTheVar().get();
    state.enableColorGain = on_colorGain.getTheVar().get();

    state.testdata = lst_testdata.getTheVar().get();

    state.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
    state.aoiTopCenter = on_aoiTopCenter.getTheVar().get();

    state.binning = lst_binning.getTheVar().get();
    state.subsample = lst_subsample.getTheVar().get();
    state.scanDirection = lst_scanDirection.getTheVar().get();
    state.videoMode = lst_videoMode.getTheVar().get();
    state.strobe = lst_strobe.getTheVar().get();

    state.rowNoiseCorrection = lst_rowNoiseCorrection.getTheVar().get();
    state.columnCorrection = lst_columnCorrection.getTheVar().get();
    state.blackLevelCorrection = lst_blackLevelCorrection.getTheVar().get();

    state.aegcTarget = ((RefDbl)ni_aegcTarget.getTheVar()).get();
    state.aegcRate = ((RefDbl)ni_aegcRate.getTheVar()).get();

    state.aecDarkThreshold = ((RefInt)ni_aecDarkThreshold.getTheVar()).get();

    // Both frame-period fields hold state.framePeriod, but only the field the user edited has the
    // new value, so the event source decides which one to read. With any other source, the
    // free-run field is read.
    if (source == ni_framePeriod2)
	state.framePeriod = ((RefDbl)ni_framePeriod2.getTheVar()).get();
    else 
	state.framePeriod = ((RefDbl)ni_framePeriod1.getTheVar()).get();

    state.aec = on_aec.getTheVar().get();
    state.agc = on_agc.getTheVar().get();
    state.aac = on_aac.getTheVar().get();

    if (source == on_expMult50) {
	state.expMult = on_expMult50.getTheVar().get();
    }
    if (source == on_expMult60) {
	state.expMult = on_expMult60.getTheVar().get();
    }

    // After either power-line toggle changes expMult, both toggles are refreshed from the one
    // shared value so that they stay in agreement.
    if (source == on_expMult50 || source == on_expMult60) {
	on_expMult50.updateVar(state.expMult);
	on_expMult60.updateVar(state.expMult);
    }

    // The base class reads its own widgets last, after this class has filled every camera-specific
    // field.
    super.getMuiInput(_state, source);
}
//----------------------------------------------------------------------------
/** Set GUI fields from the state */
@Override
protected void setMuiInput(CameraState _state)
{
    // This is the reverse of getMuiInput: each widget is updated from the state. That includes
    // read-only fields such as the ID, temperature, image mean and dope text, and it covers both
    // frame-period fields and both power-line toggles from their shared values.
    SiliconVideo9M031State state = (SiliconVideo9M031State)_state;

    txt_camMinMaxDope.updateVar(state.camMinMaxDope);
    ni_pixelClkFreq.updateVar(state.pixelClkFreq);
    on_autoReadReg.updateVar(state.autoReadReg);
    on_autoRiteReg.updateVar(state.autoRiteReg);
    
    ni_ID.updateVar(state.ID);
    on_frameRateMax.updateVar(state.frameRateMax);

    ni_revision.updateVar(state.revision);
    ni_sensorTemp.updateVar(state.sensorTemp);
    ni_aegcMean.updateVar(state.aegcMean);

    ni_analogGain.updateVar(state.analogGain);
    ni_aacMin.updateVar(state.aacMin);
    ni_gaingang.updateVar(state.gaingang);
    ni_offset.updateVar(state.offset);
    ni_gainrgb[0].updateVar(state.gainrgb[0]);
    ni_gainrgb[1].updateVar(state.gainrgb[1]);
    ni_gainrgb[2].updateVar(state.gainrgb[2]);
    ni_gainrgb[3].updateVar(state.gainrgb[3]);
    on_colorGain.updateVar(state.enableColorGain);

    lst_testdata.updateVar(state.testdata);

    on_aoiLeftCenter.updateVar(state.aoiLeftCenter);
    on_aoiTopCenter.updateVar(state.aoiTopCenter);

    ni_aoiTop.updateVar(state.aoiTop);
    ni_aoiWidth.updateVar(state.aoiWidth);
    ni_aoiLeft.updateVar(state.aoiLeft);
    ni_aoiHeight.updateVar(state.aoiHeight);

    ni_aegcTop.updateVar(state.aegcTop);
    ni_aegcWidth.updateVar(state.aegcWidth);
    ni_aegcLeft.updateVar(state.aegcLeft);
    ni_aegcHeight.updateVar(state.aegcHeight);

    lst_binning.updateVar(state.binning);
    lst_subsample.updateVar(state.subsample);
    lst_scanDirection.updateVar(state.scanDirection);

    ni_outputSlewRate.updateVar(state.outputSlewRate);
    ni_pixclkSlewRate.updateVar(state.pixclkSlewRate);
    ni_pixclkPhase.updateVar(state.pixclkPhase);

    ni_hBlank.updateVar(state.hBlank);
    ni_vBlank.updateVar(state.vBlank);

    ni_aecMax.updateVar(state.aecMax);
    ni_aecMin.updateVar(state.aecMin);

    on_expMult50.updateVar(state.expMult);
    on_expMult60.updateVar(state.expMult);

    on_aecMaxmax.updateVar(state.aecMaxmax);
    on_aegcAoiMax.updateVar(state.aegcAoiMax);

    on_aec.updateVar(state.aec);
    on_agc.updateVar(state.agc);
    on_aac.updateVar(state.aac);

    ni_exposure.updateVar(state.exposure);
    ni_framePeriod1.updateVar(state.framePeriod);
    ni_framePeriod2.updateVar(state.framePeriod);
    on_microExposure.updateVar(state.microExposure);
    on_macroExposure.updateVar(state.macroExposure);

    lst_videoMode.updateVar(state.videoMode);
    lst_strobe.updateVar(state.strobe);

    ni_aegcTarget.updateVar(state.aegcTarget);
    ni_aecDarkThreshold.updateVar(state.aecDarkThreshold);
    ni_aegcRate.updateVar(state.aegcRate);

    lst_rowNoiseCorrection.updateVar(state.rowNoiseCorrection);
    lst_columnCorrection.updateVar(state.columnCorrection);
    lst_blackLevelCorrection.updateVar(state.blackLevelCorrection);

    super.setMuiInput(_state);
}
    //}}}

    //{{{  camReset
    //------------------------------------------------------------------------
    /** Reset the camera;  hard==true => hardware reset */
    @Override
    protected void camReset(boolean hard)
	throws SerialControlException
    {
	SiliconVideo9M031State state = (SiliconVideo9M031State)this.state;
	// This override only delegates to the base class. The camera-specific reinitialization is in
	// camInit, which camCommand code 1 calls.
	super.camReset(hard);
    }
    //}}}
    //{{{  updateCCDTemp:  Read the sensor temp and update the state
    //------------------------------------------------------------------------
    private void updateCCDTemp(SiliconVideo9M031State state)
	throws SerialControlException
    {
	int t_hot = query(0x30c6);		/* Calibration reading at 70 degrees C */
	int t_cold = query(0x30c8);		/* Calibration reading at 55 degrees C */
	int t_qnd = query(0x30b2);		/* Current reading */
	// The temperature is a linear interpolation between two calibration readings. f is degrees per
	// count, so the result is 55 + 15·(t_qnd − t_cold)/(t_hot − t_cold). For example, a cold
	// reading of 400, a hot reading of 460 and a current reading of 430 give 62.5 °C.
	double f = 15.0 / (t_hot - t_cold);
	state.sensorTemp = f*t_qnd + (55.0 - f*t_cold);
    }
    //}}}

    //{{{  camStatus
    //------------------------------------------------------------------------
    /** Retrieve the camera status & update internal variables */
    @Override
    protected void camStatus(
	OutputStream os,
	CameraState _state,
	int status)
	throws SerialControlException
    {
	SiliconVideo9M031State state = (SiliconVideo9M031State)_state;
	// Status 0 rereads the sensor temperature and status 1 rereads the AEC/AGC image mean from
	// 0x3152. Any other code goes only to the base class.
	if (status == 0) {
	    updateCCDTemp(state);
	}
	if (status == 1) {
	    state.aegcMean = query(0x3152);
	}
	super.camStatus(os, _state, status);
    }
    //}}}
    //{{{  camCommand
    //------------------------------------------------------------------------
    /** Issue a camera-specific command & update internal variables as needed */
    @Override
    protected int camCommand(
	OutputStream os,		// null if online
	CameraState _state,
	int cmdCode)
	throws SerialControlException
    {
	SiliconVideo9M031State state = (SiliconVideo9M031State)_state;

	// Code 0 copies the exposure and gains that the running AEC, AGC or AAC has chosen into the
	// state, reading only the values an enabled mode controls. The decoding is the same one
	// camUploadState uses when a mode is turned off.
	if (cmdCode == 0) {
	    if (state.aec != 0) {
		// Register 0x3164 is a count of lines, and one line lasts msllp milliseconds. For example,
		// 450 lines at 0.02222 ms per line is 10.0 ms.
		double msllp = infoLinePeriod(state) / 1000.0;
		state.exposure = query(0x3164) * msllp;
	    }
	    if (state.agc != 0 || state.aac != 0) {
		// Register 0x312a holds both gains. Bits 8 and 9 give the analog gain as a power of two,
		// and the low byte gives the digital gain with five fractional bits. For example, 0x0240
		// gives analog gain 1 << 2 = 4 and digital gain 0x40/32 = 2.0.
		int ab = query(0x312a);
		if (state.aac != 0) {
		    state.analogGain = (1 << ((ab & 0x300) >> 8));
		}
		if (state.agc != 0) {
		    // AGC drives a single gain, so the ganged gain and all four color gains receive the
		    // same dB value.
		    state.gainrgb[3] =
		    state.gainrgb[2] =
		    state.gainrgb[1] =
		    state.gainrgb[0] =
		    state.gaingang = MathX.gainToDBGain(IntX.fromFixedPoint(ab & 0xff, 5));
		}
	    }

	} else if (cmdCode == 2) {

	    //{{{  Recalibrate column correction
	    send(os, 0x3012, (short)0x0000);
	    // This sequence zeroes the two exposure registers, sets minimum line and frame lengths and
	    // a unity global gain, and then writes 0x30d4 twice. Each 0x30d4 write is bracketed by
	    // 0x301a writes of 0xd8 and then 0xdc, followed by pauses of 100 ms and 500 ms. The pauses
	    // happen even when the writes go to a stream.
	    send(os, 0x3014, (short)0x0000);
	    send(os, 0x300c, (short)state.MINHBLANK);
	    send(os, 0x300a, (short)state.MINVBLANK);
	    int rw305e_v = 0
		| (1 << 4)
		| (1 << 8)
		;
	    send(os, 0x305e, (short)IntX.toFixedPoint(1.0, 5));
	    send(os, 0x301a, (short)0xd8);
	    send(os, 0x30d4, (short)0x07);
	    send(os, 0x301a, (short)0xdc);
	    rs232.sleep(100);
	    send(os, 0x301a, (short)0xd8);
	    send(os, 0x30d4, (short)0x8007);
	    send(os, 0x301a, (short)0xdc);
	    rs232.sleep(500);
	    // A null old state makes camUploadState write every register group, which restores the
	    // exposure, timing and gains changed above. os is passed through, so offline both the
	    // calibration and the restore go into the same byte stream.
	    camUploadState(os, state, null);		// Restore all settings
	    //}}}

	} else if (cmdCode == 1) {

	    //{{{  re-init & restore all settings
	    camInit(null, true);
	    // camInit is run online (os null) with hw true. The whole state is then uploaded online
	    // with no previous state, so every register group is rewritten.
	    camUploadState(null, state, null);
	    //}}}

	}
	return 0;
    }
    //}}}
    //{{{  camInit
    //------------------------------------------------------------------------
    /** Initialize the sensor, its sequencer and its PLL */
    @Override
    protected void camInit(
	OutputStream os,		// null if online
	boolean hw)
	throws SerialControlException
    {
	SiliconVideo9M031State state = (SiliconVideo9M031State)this.state;
	// retry counts attempts at the whole initialization sequence. The writes inside the try pass 0
	// retries, so the first failure abandons the sequence and, online, restarts it from the first
	// write after a 10 ms pause.
	int retry = state.retries;

	while (true) {
	try {
	    send(os, 0x301a, (short)0xd9, 0);
	    // The pause is ceil(150000 / (MINCLOCK·1000/2)) ms, which is 150000 cycles of half the
	    // minimum pixel clock. With a 16 MHz minimum that is ceil(18.75) = 19 ms.
	    rs232.sleep(IntX.round(Math.ceil(150000.0 / (state.MINCLOCK * 1000.0 / 2.0))));
	    // 0x3088 is written once, and then the sequencer words are streamed to 0x3086 in array
	    // order. Every word goes to the same address, so the order of the array is the order the
	    // sensor receives them.
	    send(os, 0x3088, (short)0x8000, 0);
	    // Sequencer program, loaded word by word
	    short[] sequencer = {12839, 257, 3877, 2056, 551, 257, 2103, 9984, 312, 9985, 314, 9984, 293, 32, 15397, 64,
		    13351, 63, 9472, 8247, 9536, 16438, 9472, 16433, 9536, 16445, 25637, 8224, 15716, 9488, 4151,
		    9504, 8208, 9488, 4111, 9992, 2050, 9536, 16429, 9736, 10253, 5897, 9728, 10245, 9895, 10247,
		    9600, -32727, 5893, 9472, 16423, 8738, 5654, 10022, 9751, 13862, -23017, 806, -23529, 7976,
		    1318, 8232, 1061, 8224, 9984, 9765, 0, 5918, 9472, 1061, 32, 8471, 4635, 5891, 10022, 9751,
		    10280, 1303, 6694, 24599, -20955, 128, 9984, 9766, 6184, 46, 10792, 2078, 16679, 4112, 532,
		    24672, 2580, 24672, 2836, 24672, 3092, 24672, 3348, 24672, 535, 15380, 96, 2580, 96, 2836, 96,
		    3092, 96, 3348, 96, 2065, 9472, 4135, 16, 12143, 3902, 9472, 2087, 8, 12390, 12837, 8, 9984,
		    2096, 26161, 15716, 9480, 2109, -195, 10791, 2111, 11264};
	    for (int i = 0; i < sequencer.length; i++) {
		send(os, 0x3086, sequencer[i], 0);
	    }
	} catch (SerialControlException e) {
	    // Offline (os not null), failures are never retried. Online, the retries are shared across
	    // all restarts. Once they are used up, the error is rethrown with this control's message
	    // text.
	    if (os == null && retry > 0) {
		rs232.sleep(10);
		retry--;
		continue;
	    }
	    throw new SerialControlException(e.code,
		errorMessage(e.getMessage(), ""));
	}

	// These writes and the PLL writes use the normal per-write retry count and sit outside the
	// try, so a failure here propagates at once. 0x3040 is cleared, which camDownloadState reports
	// as the normal R/T scan direction.
	send(os, 0x30b4, (short)0x11);
	send(os, 0x3064, (short)0x1982);
	send(os, 0x3040, (short)0);

	//{{{  PLL dividers & multiplier per pixel clock
	int pllPreDiv = 0;
	int pllMult = 0;
	int pllVtSysDiv = 0;
	int pllVtPixDiv = 0;
	// These are the same three bands as in pllDope. The ranges share endpoints, so 32.0 and 60.0
	// fall in the first matching band. A clock outside 16 to 74.25 MHz leaves every value at 0,
	// and zeros are written.
	if (state.pixelClkFreq >= 16.0 && state.pixelClkFreq <= 32.0) {
	    pllPreDiv = 4;
	    pllMult = 192;
	    pllVtSysDiv = 2;
	    pllVtPixDiv = 12;
	} else if (state.pixelClkFreq >= 32.0 && state.pixelClkFreq <= 60.0) {
	    pllPreDiv = 4;
	    pllMult = 96;
	    pllVtSysDiv = 1;
	    pllVtPixDiv = 12;
	} else if (state.pixelClkFreq >= 60.0 && state.pixelClkFreq <= 74.25) {
	    pllPreDiv = 4;
	    pllMult = 56;
	    pllVtSysDiv = 1;
	    pllVtPixDiv = 7;
	}
	// The four PLL values are written in this order, followed by a 2 ms pause before the base
	// class initialization.
	send(os, 0x302a, (short)pllVtPixDiv);
	send(os, 0x302c, (short)pllVtSysDiv);
	send(os, 0x302e, (short)pllPreDiv);
	send(os, 0x3030, (short)pllMult);
	rs232.sleep(2);
	//}}}

	super.camInit(os, hw);
	// This return is the only normal exit from the while loop. A second pass happens only through
	// the continue in the catch.
	return;
	}
    }
    //}}}

    //{{{  getExposureLimits
    /**
     * Compute the min & max exposure into exposure[], and the min &
     * max frame period into period[].
     */
    private void getExposureLimits(SiliconVideo9M031State state, double[] exposure, double[] period) {
	// llp is the current line period in ms. The frame-period limits are computed on a clone, so
	// the real state is untouched. The longest period uses the maximum line and frame lengths, and
	// the shortest uses the minimums from minLineLength and minFrameLength.
	double llp = infoLinePeriod(state) / 1000.0;
	SiliconVideo9M031State thecopy = (SiliconVideo9M031State)state.clone();
	thecopy.hBlank = state.MAXHBLANK;
	thecopy.vBlank = state.MAXVBLANK;
	period[1] = 1000.0 / infoFrameRate(thecopy);
	thecopy.hBlank = minLineLength(state);
	thecopy.vBlank = minFrameLength(state);
	period[0] = 1000.0 / infoFrameRate(thecopy);
	// The shortest exposure is one line, or three lines in controlled mode. The longest is the
	// current frame period, capped at the longest allowed period.
	exposure[0] = 1.0 * llp;
	if (state.videoMode == 's') {
	    exposure[0] = 3.0 * llp;
	}
	exposure[1] = 1000.0 / infoFrameRate(state);
	exposure[1] = Math.min(exposure[1], period[1]);
	if (state.microExposure != 0) {
	    exposure[0] = 1.0 * llp;
	    // Short exposure allows from one line up to one line plus hBlank − 750 pixel clocks. For
	    // example, hBlank 1650 at 74.25 MHz gives 0.02222 + 900/74250 ≈ 0.03434 ms.
	    exposure[1] = 1.0 * llp + (state.hBlank - 750) / (state.pixelClkFreq * 1000.0);
	}
	if (state.macroExposure != 0) {
	    // Long exposure allows 65535 lines, the largest 16-bit count. At 0.02222 ms per line that
	    // is about 1456 ms, far beyond one frame, which is why the frame-period fields are hidden
	    // then.
	    exposure[1] = 65535.0 * llp;
	}
	if (state.frameRateMax != 0 && state.videoMode == 'c') {
	    // With Max Frame Rate on in free-run, the longest period is set equal to the shortest,
	    // which pins the frame period to its minimum.
	    period[1] = period[0];
	}
    }
    //}}}

    //{{{  minLineLength, minFrameLength:  for frame rate calculations
    private int minLineLength(SiliconVideo9M031State state) {
	// The minimum line length is 1650 pixel clocks for every state. setStateConstraints raises
	// hBlank to at least this value.
	int baseClock = 1650;

	return baseClock;
    }

    private int minFrameLength(SiliconVideo9M031State state) {
	// The minimum frame length is the visible rows after vertical subsampling plus 26 lines. For
	// example, 960 rows with 1×2 subsampling give 22 + 480 + 4 = 506. Every subsample list item
	// has a lower byte of at least 1, so the division is defined for list values.
	int subVert = (state.subsample & 0x00ff) >> 0;
	return 22 + state.aoiHeight/subVert + 4;
    }
    //}}}

    //{{{  muiAction
    //------------------------------------------------------------------------
    @Override
    public void muiAction(
	Object source,
	Object ar_type,
	Object event)
    {
	SiliconVideo9M031State state = (SiliconVideo9M031State)this.state;
	// A card change only re-evaluates sensitivity and flips. The register buttons act on the
	// camera at once and bypass the state. Plain address or data entries wait for a button unless
	// the matching Auto toggle is on. Every other source is read into the state and passed to the
	// base class.
	if (source == card) {
	    setMuiDisable(state);	// To adjust to new exp/rates

	} else if (source == btn_rawdump) {
	    try {
		// Dumps registers 0x3000 through 0x31fe in steps of 2, which is 256 registers, logging
		// each one. A failed read posts the error and ends the dump at that register.
		for (int adr = 0x3000; adr < 0x3200; adr += 2) {
		    short[] data = new short[1];
		    data[0] = (short)query(adr);
		    logIoctlDump((short)adr, data);
		}
	    } catch (SerialControlException ouch) {
		MuiSystem.theErrorLog.post(this, ouch);
	    }

	} else if (source == btn_rawread ||
	    (source == ni_rawadrs && state.autoReadReg != 0))
	{
	    try {
		// Reads online and shows the unsigned 16-bit value; the state is not changed.
		ni_rawdata.updateVar(query(((RefInt)ni_rawadrs.getTheVar()).get()));
	    } catch (SerialControlException ouch) {
		MuiSystem.theErrorLog.post(this, ouch);
	    }

	} else if (source == btn_rawwrite
	    || (source == ni_rawdata && state.autoRiteReg != 0))
	{
	    try {
		// Writes online with os null, so the normal retry count applies. The short cast keeps the
		// low 16 bits, and the field's 0xffff limit already stays within them.
		send(null,
		    ((RefInt)ni_rawadrs.getTheVar()).get(),
		    (short)((RefInt)ni_rawdata.getTheVar()).get());
	    } catch (SerialControlException ouch) {
		MuiSystem.theErrorLog.post(this, ouch);
	    }

	} else if (source == ni_rawdata || source == ni_rawadrs) {
	    /* Ignore until read or write is requested */

	} else {
	    // Non-input sources such as buttons skip reading the widgets and go straight to the base
	    // handler.
	    if (source instanceof MuiInput) {
		getMuiInput(source);
	    }
	    super.muiAction1(source, ar_type);
	}
    }
    //}}}

    //{{{  get & set state
    //------------------------------------------------------------------------
    /** Replace the state according to parameters, synchronizing the Gui */
    public void setState(SiliconVideo9M031State _state)
    {
	// An equal incoming state returns early, so no GUI resynchronization happens.
	if (state.equals(_state)) {
	    return;
	}
	_state.copy(_state, state);
	super.setCameraState(state);
    }

    /** @return a clone of the current camera state */
    public SiliconVideo9M031State getState() {
	return (SiliconVideo9M031State)state.clone();
    }
    //}}}

    //{{{  exposure limits
    double infoLinePeriod(CameraState _state) {
	SiliconVideo9M031State state = (SiliconVideo9M031State)_state;
	// This is the line period in microseconds: hBlank (the line length in pixel clocks) divided by
	// the pixel clock in MHz. Callers divide by 1000 to get ms; for example, 1650 / 74.25 = 22.22
	// µs.
	return state.hBlank / state.pixelClkFreq;
    }
    double infoFrameRate(CameraState _state) {
	SiliconVideo9M031State state = (SiliconVideo9M031State)_state;
	// Only vertical subsampling shortens the frame here; binning is not taken into account.
	int subv = (state.subsample & 0x00ff) >> 0;	/* Vertical subsampling */

	double t5 =        6.0 / state.pixelClkFreq;
	double t6b =       6.0 / state.pixelClkFreq;
	double clk_h =     state.aoiWidth / state.pixelClkFreq;	// Visible pixel read-out time
	double row_h =     (state.hBlank - state.aoiWidth) / state.pixelClkFreq;
	double line_p =    state.hBlank / state.pixelClkFreq;	// Line period
	// frame_h is the time of the blanking rows: the frame length minus the visible rows,
	// multiplied by the line period.
	double frame_h =   (state.vBlank - state.aoiHeight/subv) * line_p;
	// In controlled mode the blanking is at least 31 + subv lines. For example, vBlank 986 with
	// 960 visible rows and subv 1 gives max(32, 26) = 32 lines.
	if (state.videoMode == 's') {
	    double frame_min = Math.max(25, state.vBlank - state.aoiHeight/subv) * line_p;
	    frame_h = Math.max(31 + subv,
			state.vBlank - state.aoiHeight/subv) * line_p;
	}

	// The denominator is the frame time in µs: blanking plus visible rows, minus one line's
	// horizontal blanking, plus 12 clocks. For example, hBlank 1650, vBlank 986, width 1280 and
	// height 960 at 74.25 MHz in free-run give 21911.1 − 4.98 + 0.16 ≈ 21906.3 µs, which is about
	// 45.65 frames per second.
	return 1e6 / (frame_h + ((state.aoiHeight/subv) * line_p - row_h + t5 + t6b));
    }
    //}}}

    //{{{  setStateConstraints
    /**
     * Constrain the settable values in the state according to
     * internal consistency and inter-variable dependencies.
     * @param hint The component which was edited, or null.
     * @param _state The state to be constrained.
     */
    @Override
    protected void setStateConstraints(Object hint, CameraState _state) {
	SiliconVideo9M031State state = (SiliconVideo9M031State)_state;

	// Each conflict is resolved in favour of the setting named by hint. Here a power-line multiple
	// and short exposure cannot both be on. Editing short exposure clears expMult, and any other
	// hint, including null, clears short exposure.
	if (state.microExposure != 0 && state.expMult != 0) {
	    if (hint == on_microExposure)
		state.expMult = 0;
	    else
		state.microExposure = 0;
	}
	// Short exposure cannot coexist with any automatic mode. Choosing short exposure turns all
	// three modes off, and any other hint turns short exposure off.
	if (state.microExposure != 0 && (state.aec != 0 || state.aac != 0 || state.agc != 0)) {
	    if (hint == on_microExposure) {
		state.aac = 0;
		state.agc = 0;
		state.aec = 0;
	    } else
		state.microExposure = 0;
	}
	// 0x101 is the disabled value in both lists. If both are enabled, editing subsample disables
	// binning, and any other hint, including null, disables subsampling.
	if ((state.binning != 0x101 && state.subsample != 0x101)) {
	    if (hint == lst_subsample)
		state.binning = 0x101;
	    else
		state.subsample = 0x101;
	}
	// AEC and binning exclude each other. Turning on AEC disables binning, and any other hint
	// turns AEC off.
	if (state.aec != 0 && state.binning != 0x101) {
	    if (hint == on_aec)
		state.binning = 0x101;
	    else
		state.aec = 0;
	}

	// With agcWoutAec2 at its initial value of true, this has no effect; it clears AGC and AAC
	// only if both flags are false and AEC is off.
	if (!agcWoutAec && !agcWoutAec2 && state.aec == 0) {
	    state.aac = 0;
	    state.agc = 0;
	}

	// AEC Max Max takes the upper limit of the AEC Maximum widget's current constraint, which
	// setMuiConstraints sets to the longest exposure.
	if (state.aecMaxmax != 0) {
	    state.aecMax = ((MoiConstraintDblTime)ni_aecMax.getConstraints()).getMaxValue();
	}
	// A minimum above the maximum is resolved by moving the bound that was not edited. With Max
	// Max on, the maximum is pinned, so the minimum follows it.
	if (state.aecMin > state.aecMax) {
	    if (state.aecMaxmax != 0) {
		state.aecMin = state.aecMax;
	    } else if (hint == ni_aecMin) {
		state.aecMax = state.aecMin;
	    } else {
		state.aecMin = state.aecMax;
	    }
	}

	// Controlled mode cannot use short or long exposure. Both are cleared before the short/long
	// conflict check below.
	if (state.videoMode == 's') {
	    state.macroExposure = 0;
	    state.microExposure = 0;
	}

	if (state.microExposure != 0 && state.macroExposure != 0) {
	    if (hint == on_microExposure)
		state.macroExposure = 0;
	    else
		state.microExposure = 0;
	}

	//{{{  Color or Monochrome
	if (!state.isColor) {
	    // A monochrome head has a single digital gain, so all four color gains copy the ganged
	    // value before the gain rules below run.
	    state.gainrgb[3] =
	    state.gainrgb[2] =
	    state.gainrgb[1] =
	    state.gainrgb[0] = state.gaingang;
	}
	//}}}

	//{{{  handle digital gain
	if (hint == ni_gaingang && hint != null) {
	    // Editing the ganged gain passes true, and the block below passes false, to
	    // DoubleX.setGangValuesAsMin. Both calls use the dB range of linear gains 1 to 7.96875.
	    state.gaingang = DoubleX.setGangValuesAsMin(
		state.gaingang,
		state.gainrgb,
		MathX.gainToDBGain(1.0),
		MathX.gainToDBGain(8 - 1/32.0),
		true);
	}

	/*
	 * Determine the gang as the min of the color gains.
	 */
	if (hint == ni_gainrgb[0]
	    || hint == ni_gainrgb[1]
	    || hint == ni_gainrgb[2]
	    || hint == ni_gainrgb[3]
	    || hint == null)
	{
	    state.gaingang = DoubleX.setGangValuesAsMin(
		state.gaingang,
		state.gainrgb,
		MathX.gainToDBGain(1.0),
		MathX.gainToDBGain(8 - 1/32.0),
		false);
	}
	// The gang is recomputed after the rounding because the rounded color gains can have a
	// different minimum.
	if (!showInfiniteGain) {
	    for (int i = 4; --i >= 0;) {
		state.gainrgb[i] = IntX.fromFixedPoint(
		    IntX.toFixedPoint(state.gainrgb[i], 5), 5);
	    }
	    state.gaingang = DoubleX.setGangValuesAsMin(
		state.gaingang,
		state.gainrgb,
		MathX.gainToDBGain(1.0),
		MathX.gainToDBGain(8 - 1/32.0),
		false);
	}
	//}}}

	//{{{  AOI
    	final int subdivH = Math.max((state.subsample & 0x00ff) >> 0, (state.binning & 0x00ff) >> 0);
    	// subdivH is the larger lower byte (vertical factor) of subsample and binning, and subdivV
    	// is the larger upper byte (horizontal factor). The loop below uses subdivV for widths and
    	// subdivH for heights. For example, binning 0x202 gives 2 for both.
    	final int subdivV = Math.max((state.subsample & 0xff00) >> 8, (state.binning & 0xff00) >> 8);

	// Pass 0 fixes only the overflow caused by the edited field: an edited top shrinks the height,
	// an edited height moves the top, and likewise for left and width. Pass 1 applies every rule,
	// which catches overflows left by the first pass. For example, with a 960-row maximum, setting
	// Top to 200 with a height of 900 gives a height of 760.
	for (int pass = 0; pass < 2; pass++) {
	    state.aoiWidth = Math.max(state.aoiWidth, Math.max(subdivV, state.MINWIDTH));
	    state.aoiHeight = Math.max(state.aoiHeight, Math.max(subdivH, state.MINHEIGHT));
	    if (hint == ni_aoiTop || pass > 0)
		if (state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
		    state.aoiHeight = state.MAXHEIGHT - state.aoiTop;
	    if (hint == ni_aoiHeight || pass > 0)
		if (state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
		    state.aoiTop = state.MAXHEIGHT - state.aoiHeight;
	    if (hint == ni_aoiLeft || pass > 0)
		if (state.aoiLeft + state.aoiWidth > state.MAXWIDTH)
		    state.aoiWidth = state.MAXWIDTH - state.aoiLeft;
	    if (hint == ni_aoiWidth || pass > 0)
		if (state.aoiLeft + state.aoiWidth > state.MAXWIDTH)
		    state.aoiLeft = state.MAXWIDTH - state.aoiWidth;
	    // Sizes are rounded down to a multiple of the subdivision factor, but never below one
	    // factor. For example, width 1279 with a factor of 2 becomes 1278.
	    state.aoiWidth = Math.max(subdivV, (state.aoiWidth / subdivV) * subdivV);
	    state.aoiHeight = Math.max(subdivH, (state.aoiHeight / subdivH) * subdivH);
	}
	// Centering overrides any entered left or top. For example, a maximum of 1280 with width 640
	// gives left 320, which is then rounded down to a multiple of MODWIDTH.
	if (state.aoiLeftCenter != 0) {
	    state.aoiLeft = (state.MAXWIDTH - state.aoiWidth) / 2;
	    state.aoiLeft = state.MODWIDTH * (state.aoiLeft / state.MODWIDTH);
	}
	if (state.aoiTopCenter != 0) {
	    state.aoiTop = (state.MAXHEIGHT - state.aoiHeight) / 2;
	    state.aoiTop = state.MODHEIGHT * (state.aoiTop / state.MODHEIGHT);
	}
	//}}}

	//{{{ Frame sizes
	state.hBlank = Math.max(state.hBlank, minLineLength(state));
	// Line and frame lengths are raised to their minimums here but never lowered. The SV9M031
	// branch below may then reassign them from the frame period.
	state.vBlank = Math.max(state.vBlank, minFrameLength(state));
	//}}}

	//{{{  AEC/AGC AOI
	if (state.aegcAoiMax != 0) {
	    // With AEC/AGC AOI Max on, the measurement window copies the image AOI, with each value
	    // rounded down to an even number.
	    state.aegcWidth = state.aoiWidth & ~1;
	    state.aegcHeight = state.aoiHeight & ~1;
	    state.aegcLeft = state.aoiLeft & ~1;
	    state.aegcTop = state.aoiTop & ~1;
	}

	// This is the same two-pass overflow repair as for the image AOI, checked against the full
	// sensor size. All four values are kept even on every pass.
	for (int pass = 0; pass < 2; pass++) {
	    state.aegcWidth &= ~1;
	    state.aegcHeight &= ~1;
	    state.aegcLeft &= ~1;
	    state.aegcTop &= ~1;
	    if (hint == ni_aegcTop || pass > 0)
		if (state.aegcTop + state.aegcHeight > state.MAXHEIGHT)
		    state.aegcHeight = state.MAXHEIGHT - state.aegcTop;
	    if (hint == ni_aegcHeight || pass > 0)
		if (state.aegcTop + state.aegcHeight > state.MAXHEIGHT)
		    state.aegcTop = state.MAXHEIGHT - state.aegcHeight;
	    if (hint == ni_aegcLeft || pass > 0)
		if (state.aegcLeft + state.aegcWidth > state.MAXWIDTH)
		    state.aegcWidth = state.MAXWIDTH - state.aegcLeft;
	    if (hint == ni_aegcWidth || pass > 0)
		if (state.aegcLeft + state.aegcWidth > state.MAXWIDTH)
		    state.aegcLeft = state.MAXWIDTH - state.aegcWidth;
	}
	//}}}

	//{{{  Exposure/rate
	for (int pass = 0; pass < 2; pass++) {
	    //{{{  adjust exposure
	    if (state.expMult != 0) {
		// There are two passes because the exposure limits depend on the line and frame lengths
		// that the frame-rate step sets. The second pass repeats the exposure adjustment with the
		// settled timing.
		double[] period = { 0, 0 };
		double[] exp = { 0, 0 };
		getExposureLimits(state, exp, period);
		// The exposure is adjusted to a multiple of half the power-line period, 1000/(2·expMult)
		// ms, within the current exposure limits. For example, 60 gives steps of 8.333 ms.
		state.exposure = adjustToMultipleOfPeriod(
		    state.exposure, 1000.0 / (state.expMult*2),
		    exp[0], exp[1],
		    0.01);
	    }
	    //}}}

	    //{{{  adjust frame rate
	    if (isSV9M031) {
		// In SV9M031 free-run, the requested frame period becomes lengths. The frame length in
		// lines is the period divided by the line period at minimum line length, and never less
		// than the minimum frame length. For example, 33.333 ms at 0.02222 ms per line asks for
		// 1500 lines.
		if (state.videoMode == 'c') {
		    //{{{  Free-Run:  Get desired rate, & adjust line & frame lengths to make it happen
		    int minLength = minLineLength(state);
		    int minFramePeriod = minFrameLength(state);
		    SiliconVideo9M031State thecopy = (SiliconVideo9M031State)state.clone();
		    thecopy.hBlank = minLength;
		    double llp = infoLinePeriod(thecopy) / 1000.0;
		    int desiredFrameLength = Math.max(minFramePeriod, IntX.round(state.framePeriod/llp));
		    if (desiredFrameLength <= state.MAXVBLANK) {
			/*
			 * The minimum line length suffices;
			 * extend just the frame length.
			 */
			state.vBlank = desiredFrameLength;
			state.hBlank = minLength;
		    } else {
			/*
			 * The frame length is maxed out;  use the
			 * maximum line length.
			 */
			state.hBlank = state.MAXHBLANK;
			// At the maximum line length the period is divided again, and the result is clamped
			// between the minimum frame length and MAXVBLANK. Periods beyond that range therefore
			// settle at the nearest reachable length.
			double llpMax = infoLinePeriod(state) / 1000.0;
			state.vBlank = Math.min(state.MAXVBLANK,
				Math.max(minFramePeriod, IntX.round(state.framePeriod/llpMax)));
		    }
		    //}}}
		} else {
		    // In controlled mode the SV9M031 runs at the minimum line and frame lengths.
		    state.vBlank = minFrameLength(state);
		    state.hBlank = minLineLength(state);
		}
	    } else
	    if (isMT9M031) {
		// The MT9M031 works the other way round: hBlank and vBlank are inputs, and the frame
		// period shown is derived from them, in ms.
		state.framePeriod = 1000.0 / infoFrameRate(state);
	    }
	    //}}}
	}

	//{{{  Constrain AEC limits to whole lines, with min below max
	if (agcWoutAec2) {
	    // The AEC limits are kept as whole lines. For example, at 0.02222 ms per line a 10 ms
	    // maximum becomes 450 lines. If the minimum also rounds to 450, it becomes 449. If that is
	    // below the floor taken from ni_aecMin's lower limit, the minimum becomes the floor and
	    // the maximum the floor plus one.
	    double llp = infoLinePeriod(state) / 1000.0;
	    int iemax = IntX.round(state.aecMax / llp);
	    int iemin = IntX.round(state.aecMin / llp);

	    if (iemin >= iemax) {
		int iefloor = IntX.round(
			((MoiConstraintDblTime)ni_aecMin.getConstraints()).getMinValue()
			/ llp);
		iemin = iemax - 1;
		if (iemin < iefloor) {
		    iemin = iefloor;
		    iemax = iemin + 1;
		}
	    }
	    // The rounded line counts are converted back to ms, so the state holds exactly the values
	    // camUploadState will divide back into lines.
	    state.aecMax = iemax * llp;
	    state.aecMin = iemin * llp;
	}
	//}}}
	//}}}

	super.setStateConstraints(hint, state);
    }
    //}}}

    //{{{  setMuiConstraints
    @Override
    protected void setMuiConstraints(Object hint, CameraState _state) {
	SiliconVideo9M031State state = (SiliconVideo9M031State)_state;

	if (hint == null || hint == on_colorGain) {
	    // When color gains are disabled, the gang's upper limit is lowered by the difference
	    // between the largest color gain and the gang. For example, a gang of 6 dB with a largest
	    // color gain of 9 dB lowers the limit by 3 dB.
	    double gangVsColorDisparityDB = MathX.max(state.gainrgb) - state.gaingang;
	    ni_gaingang.setConstraints(
		new MoiConstraintDbl(
		    MathX.gainToDBGain(1.0),
		    MathX.gainToDBGain(8 - 1/32.0)
			- (state.enableColorGain == 0 ? gangVsColorDisparityDB : 0.0)));
	}

	if (hint == null ||
	    hint.equals(on_expMult50) ||
	    hint.equals(on_expMult60))
	{
	    // With a power-line multiple on, the exposure increment becomes half a power-line period,
	    // 10 ms or 8.333 ms. The instanceof checks replace the increment only when its type has to
	    // change.
	    if (state.expMult != 0) {
		if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime)) {
    		    ni_exposure.setIncDec(
			new MoiIncDecDblTime(1000.0 / (state.expMult*2)));
		}
	    } else {
		if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
		    ni_exposure.setIncDec(new MoiIncDecDbl(1.0));
	    }
	}

	// Any change that can move the timing recomputes the frame-period and exposure limits and
	// clamps the state's values into them.
	if (hint == null
	    || hint.equals(on_expMult50)
	    || hint.equals(on_expMult60)
	    || hint.equals(ni_exposure)
	    || hint.equals(lst_videoMode)
	    || hint.equals(ni_hBlank)
	    || hint.equals(ni_vBlank)
	    || hint.equals(on_aecMaxmax)
	    || hint.equals(on_microExposure)
	    || hint.equals(on_macroExposure)
	    || hint.equals(ni_pixelClkFreq)
	    || hint.equals(ni_framePeriod1)
	    || hint.equals(on_frameRateMax)
	    || hint.equals(ni_framePeriod2)
	    || hint.equals(lst_subsample)
	    || hint.equals(lst_binning)
	    || hint.equals(ni_aoiWidth)
	    || hint.equals(ni_aoiHeight)
	    )
	{
    	    double[] period = { 0, 0 };
    	    double[] exp = { 0, 0 };
	    getExposureLimits(state, exp, period);

	    //{{{  Adjust frame period limits
	    ni_framePeriod1.setConstraintsAndFix(
		    new MoiConstraintDblTime(
			period[0], period[1],
			'i', 3999));
	    // Both frame-period fields get the same limits because they show the same
	    // state.framePeriod.
	    ni_framePeriod2.setConstraintsAndFix(
		    new MoiConstraintDblTime(
			period[0], period[1],
			'i', 3999));
	    // The state is clamped as well as the widgets, because the state is what camUploadState
	    // writes.
	    state.framePeriod = Math.min(period[1],
		    Math.max(period[0], state.framePeriod));
	    //}}}

	    //{{{ set constraints on exposure
	    if (state.macroExposure == 0) {
    		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
    			exp[0], exp[1]));
	    } else {
    		// Long exposure passes an extra 'g' option to the constraint; the limits themselves
    		// are the same as in the other branch.
    		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(
    			exp[0], exp[1], 'g'));
	    }
	    state.exposure = Math.min(exp[1],
		    Math.max(exp[0], state.exposure));
	    // When a power-line multiple is selected, the exposure slider's ticks use half a
	    // power-line period as the spacing hint; otherwise the hint is 0.
	    ni_exposure.getScrollPot().setTicksHeuristic(
		    exp[0], exp[1],
		    0,
		    ni_exposure.getSuffixForPot(),
		    ni_exposure.getStr(),
		    ni_exposure.getConstraints(),
		    state.expMult == 0 ? 0.0 : (1000.0 / (state.expMult*2)),
    		    0.0,
    		    2);
	    //}}}

	    state.aecMin = Math.min(exp[1],
		    Math.max(exp[0], state.aecMin));
	    // The AEC limits are clamped into the manual exposure range, and Max Max then pins the
	    // maximum to the longest exposure.
	    state.aecMax = Math.min(exp[1],
		    Math.max(exp[0], state.aecMax));
	    if (state.aecMaxmax != 0)
		state.aecMax = exp[1];

	    ni_aecMin.setConstraintsAndFix(new MoiConstraintDblTime(
		    exp[0], exp[1]));
	    ni_aecMax.setConstraintsAndFix(new MoiConstraintDblTime(
		    exp[0], exp[1]));
	}

	if (hint == null || hint.equals(on_aec)
	    || hint.equals(lst_binning) || hint.equals(lst_subsample))
	{
	    // bindown is the vertical factor (lower byte) and bindiv the horizontal factor (upper
	    // byte). Width steps use the larger of bindiv and MODWIDTH, and height steps use the
	    // larger of bindown and MODHEIGHT.
	    final int bindown = Math.max((state.subsample & 0x00ff) >> 0, (state.binning & 0x00ff) >> 0);
	    final int bindiv = Math.max((state.subsample & 0xff00) >> 8, (state.binning & 0xff00) >> 8);
	    //{{{  aoi width limits
	    ni_aoiWidth.setConstraints(
		new MoiConstraintLongMod(
		    state.MINWIDTH, state.MAXWIDTH,
		    Math.max(bindiv, state.MODWIDTH)));
	    ni_aoiWidth.setIncDec(
		new MoiIncDecLong(
		    Math.max(bindiv, state.MODWIDTH)));
	    //}}}
	    //{{{  aoi height limits
	    ni_aoiHeight.setConstraints(
		new MoiConstraintLongMod(
		    state.MINHEIGHT, state.MAXHEIGHT,
		    Math.max(bindown, state.MODHEIGHT)));
	    ni_aoiHeight.setIncDec(
		new MoiIncDecLong(
		    Math.max(bindown, state.MODHEIGHT)));
	    //}}}
	}

	if (hint == null
	    || hint.equals(lst_subsample)
	    || hint.equals(lst_binning))
	{
	    final int bindiv =
		    Math.max((state.subsample & 0xff00) >> 8, (state.binning & 0xff00) >> 8);
	    // On a null hint or a subsample or binning change, left and width use basemink =
	    // lcm(MODWIDTH, 2·bindiv), replacing the width constraint set just above. For example,
	    // MODWIDTH 2 with bindiv 2 gives lcm(2, 4) = 4, so the left edge can go up to MAXWIDTH −
	    // 4.
	    int basemink = IntX.lcm(state.MODWIDTH, bindiv * 2);
	    ni_aoiLeft.setConstraints(
		new MoiConstraintLongMod(
		    0, state.MAXWIDTH - basemink,
		    basemink));
	    ni_aoiLeft.setIncDec(
		new MoiIncDecLong(
		    basemink));
	    ni_aoiWidth.setConstraints(
		new MoiConstraintLongMod(
		    basemink, state.MAXWIDTH,
		    basemink));
	    ni_aoiWidth.setIncDec(
		new MoiIncDecLong(
		    basemink));
	}

	super.setMuiConstraints(hint, state);
    }
    //}}}

    //{{{  shared camera state
    //----------------------------------------------------------------------------
    /** Download silicon ID to the state */
    @Override
    protected void camDownloadID(CameraState _state)
	throws SerialControlException
    {
	SiliconVideo9M031State state = (SiliconVideo9M031State)_state;

	// The ID, revision and dope text are cleared first, so a failed read leaves zeros and empty
	// text rather than values from an earlier camera.
	state.ID = 0;
	state.revision = 0;
	state.camMinMaxDope = "";
	
	// Read failures in this block are swallowed. The ID checks only post messages and never stop
	// the download.
	try {
	    state.ID = query(0x0000);
	    state.revision = query(0x300e);
	    // The upper byte of the ID must be 0x24. An ID of 0 gets the camera-head message, and any
	    // other mismatch gets a generic bad-response message naming the chip version.
	    if ((state.ID & 0xff00) != 0x2400) {
		if (state.ID == 0) {
    		    MuiSystem.theErrorLog.post(this,
    			new SerialControlException(
    			-15,
    			errorMessage(
    			    mesgBadChipVersion,
    			    Integer.toString(state.ID, 16))));
		} else {
    		    MuiSystem.theErrorLog.post(this,
    			new SerialControlException(
    			-15,
    			errorMessage(
    			    SerialControlException.mesgBadResponse,
    			    "Chip Version",
    			    Integer.toString(state.ID, 16))));
		}
	    }

	    updateCCDTemp(state);

	    state.aegcMean = query(0x3152);

	} catch (SerialControlException ignoreit) {
	}

	// These reads are outside the try, so on the MT9M031 any read failure leaves the method before
	// the base class download runs.
	if (isMT9M031) {
	    //{{{  get all the minimums & maximums
	    float _min_ext_clk_freq_mhz = Float.intBitsToFloat(
		query(0x1100) << 16 |
		query(0x1102) & 0xffff);
	    // Each float is built from two registers, the first as the high 16 bits and the second as
	    // the low 16 bits, and then reinterpreted with Float.intBitsToFloat; & binds before |, so
	    // only the low word is masked. For example, 0x4248 and 0x0000 give 0x42480000, which is
	    // 50.0.
	    float _max_ext_clk_freq_mhz =  Float.intBitsToFloat(
		query(0x1104) << 16 |
		query(0x1106) & 0xffff);

	    float _min_pll_ip_freq_mhz =  Float.intBitsToFloat(
		query(0x110c) << 16 |
		query(0x110e) & 0xffff);
	    float _max_pll_ip_freq_mhz =  Float.intBitsToFloat(
		query(0x1110) << 16 |
		query(0x1112) & 0xffff);

	    float _min_pll_op_freq_mhz =  Float.intBitsToFloat(
		query(0x1118) << 16 |
		query(0x111a) & 0xffff);
	    float _max_pll_op_freq_mhz =  Float.intBitsToFloat(
		query(0x111c) << 16 |
		query(0x111e) & 0xffff);

	    float _min_vt_sys_clk_freq_mhz =  Float.intBitsToFloat(
		query(0x1124) << 16 |
		query(0x1126) & 0xffff);
	    float _max_vt_sys_clk_freq_mhz =  Float.intBitsToFloat(
		query(0x1128) << 16 |
		query(0x112a) & 0xffff);

	    float _min_vt_pix_clk_freq_mhz =  Float.intBitsToFloat(
		query(0x112c) << 16 |
		query(0x112e) & 0xffff);
	    float _max_vt_pix_clk_freq_mhz =  Float.intBitsToFloat(
		query(0x1130) << 16 |
		query(0x1132) & 0xffff);

	    // The divider and multiplier bounds are each a single 16-bit register.
	    int _min_pre_pll_clk_div = query(0x1108);
	    int _max_pre_pll_clk_div = query(0x110a);

	    int _min_pll_multiplier = query(0x1114);
	    int _max_pll_multiplier = query(0x1116);

	    int _min_vt_sys_clk_div = query(0x1120);
	    int _max_vt_sys_clk_div = query(0x1122);

	    int _min_vt_pix_clk_div = query(0x1134);
	    int _max_vt_pix_clk_div = query(0x1136);

	    // The dope text is rebuilt from the camera's bounds here, and the computed values are
	    // appended to it further down.
	    state.camMinMaxDope =
		"min_vt_sys_clk_freq=" + _min_vt_sys_clk_freq_mhz + "\n" +
		"max_vt_sys_clk_freq=" + _max_vt_sys_clk_freq_mhz + "\n" +
		"min_vt_pix_clk_freq=" + _min_vt_pix_clk_freq_mhz + "\n" +
		"max_vt_pix_clk_freq=" + _max_vt_pix_clk_freq_mhz + "\n" +
		"min_pll_op_freq=" + _min_pll_op_freq_mhz + "\n" +
		"max_pll_op_freq=" + _max_pll_op_freq_mhz + "\n" +
		"min_pll_ip_freq=" + _min_pll_ip_freq_mhz + "\n" +
		"max_pll_ip_freq=" + _max_pll_ip_freq_mhz + "\n" +
		"min_ext_clk_freq=" + _min_ext_clk_freq_mhz + "\n" +
		"max_ext_clk_freq=" + _max_ext_clk_freq_mhz + "\n" +
		"min_pre_pll_clk_div=" + _min_pre_pll_clk_div + "\n" +
		"max_pre_pll_clk_div=" + _max_pre_pll_clk_div + "\n" +
		"min_pll_multiplier=" + _min_pll_multiplier + "\n" +
		"max_pll_multiplier=" + _max_pll_multiplier + "\n" +
		"min_vt_sys_clk_div=" + _min_vt_sys_clk_div + "\n" +
		"max_vt_sys_clk_div=" + _max_vt_sys_clk_div + "\n" +
		"min_vt_pix_clk_div=" + _min_vt_pix_clk_div + "\n" +
		"max_vt_pix_clk_div=" + _max_vt_pix_clk_div + "\n";
	    //}}}
	    //{{{  verify our PLL settings against the camera's bounds
	    short[] dividers = new short[7];
	    // pllDope fills dividers in the order pixel divider, system divider, pre-divider,
	    // multiplier. Each value is checked against the camera's bounds, and an out-of-range value
	    // only posts an error.
	    pllDope(state.pixelClkFreq, dividers, 0);
	    int _vt_pix_clk_div = dividers[0];
	    int _vt_sys_clk_div = dividers[1];
	    int _pre_pll_clk_div = dividers[2];
	    int _pll_multiplier = dividers[3];

    	    if (_vt_pix_clk_div < _min_vt_pix_clk_div ||
    		_vt_pix_clk_div > _max_vt_pix_clk_div)
    	    {
    		MuiSystem.theErrorLog.postError(this,
			new Frase("PLL vt_pix_clk_div (" + _vt_pix_clk_div + ") out of bounds."));
    	    }
    	    if (_vt_sys_clk_div < _min_vt_sys_clk_div ||
    		_vt_sys_clk_div > _max_vt_sys_clk_div)
    	    {
    		MuiSystem.theErrorLog.postError(this,
			new Frase("PLL vt_sys_clk_div (" + _vt_sys_clk_div + ") out of bounds."));
    	    }
    	    if (_pre_pll_clk_div < _min_pre_pll_clk_div ||
    		_pre_pll_clk_div > _max_pre_pll_clk_div)
    	    {
    		MuiSystem.theErrorLog.postError(this,
			new Frase("PLL pre_pll_clk_div (" + _pre_pll_clk_div +") out of bounds."));
    	    }
    	    if (_pll_multiplier < _min_pll_multiplier ||
    		_pll_multiplier > _max_pll_multiplier)
    	    {
    		MuiSystem.theErrorLog.postError(this,
			new Frase("PLL pll_multiplier (" + _pll_multiplier + ") out of bounds."));
    	    }

	    // Verify the attainable frequencies
	    double ht_ext_clk_freq = pllDope(state.pixelClkFreq, null, PLL_EXT_CLK);
	    // The frequencies that pllDope derives from the pixel clock are checked the same way, each
	    // posting its own error.
	    if (ht_ext_clk_freq < _min_ext_clk_freq_mhz || ht_ext_clk_freq > _max_ext_clk_freq_mhz) {
		MuiSystem.theErrorLog.postError(this,
		    new Frase("PLL ext_clk_freq (" + ht_ext_clk_freq + ") out of bounds."));
	    }
	    double ht_pll_ip_freq = pllDope(state.pixelClkFreq, null, PLL_IP_CLK);
	    if (ht_pll_ip_freq < _min_pll_ip_freq_mhz || ht_pll_ip_freq > _max_pll_ip_freq_mhz) {
		MuiSystem.theErrorLog.postError(this,
		    new Frase("PLL pll_ip_freq (" + ht_pll_ip_freq + ") out of bounds."));
	    }
	    double ht_pll_op_freq = pllDope(state.pixelClkFreq, null, PLL_OP_CLK);
	    if (ht_pll_op_freq < _min_pll_op_freq_mhz || ht_pll_op_freq > _max_pll_op_freq_mhz) {
		MuiSystem.theErrorLog.postError(this,
		    new Frase("PLL pll_op_freq (" + ht_pll_op_freq + ") out of bounds."));
	    }
	    double ht_vt_sys_clk_freq = pllDope(state.pixelClkFreq, null, PLL_VT_SYS_CLK);
	    if (ht_vt_sys_clk_freq < _min_vt_sys_clk_freq_mhz ||
		ht_vt_sys_clk_freq > _max_vt_sys_clk_freq_mhz)
	    {
		MuiSystem.theErrorLog.postError(this,
		    new Frase("PLL vt_sys_clk_freq (" + ht_vt_sys_clk_freq + ") out of bounds."));
	    }
	    double ht_vt_pix_clk_freq = pllDope(state.pixelClkFreq, null, PLL_VT_PIX_CLK);
	    if (ht_vt_pix_clk_freq < _min_vt_pix_clk_freq_mhz ||
		ht_vt_pix_clk_freq > _max_vt_pix_clk_freq_mhz)
	    {
		MuiSystem.theErrorLog.postError(this,
		    new Frase("PLL vt_pix_clk_freq (" + ht_vt_pix_clk_freq + ") out of bounds."));
	    }

	    state.camMinMaxDope +=
		"vt_pix_clk_div=" + _vt_pix_clk_div + "\n" +
		"vt_sys_clk_div=" + _vt_sys_clk_div + "\n" +
		"pre_pll_clk_div=" + _pre_pll_clk_div + "\n" +
		"pll_multiplier=" + _pll_multiplier + "\n" +
		"ext_clk_freq=" + ht_ext_clk_freq + "\n" +
		"pll_ip_freq=" + ht_pll_ip_freq + "\n" +
		"pll_op_freq=" + ht_pll_op_freq + "\n" +
		"vt_sys_clk_freq=" + ht_vt_sys_clk_freq + "\n" +
		"vt_pix_clk_freq=" + ht_vt_pix_clk_freq + "\n";
	    //}}}
	}
	super.camDownloadID(state);
    }
    //----------------------------------------------------------------------------
    /** Set settings to hardware.  Can be called online or offline */
    @Override
    protected int camUploadState(
	OutputStream os,		// null if online
	CameraState _state,
	CameraState old)
	    throws SerialControlException
    {
	SiliconVideo9M031State state = (SiliconVideo9M031State)_state;
	// A null old state means every register group is written. Otherwise each group is written only
	// when a state field it depends on differs from old.
	SiliconVideo9M031State outofdate =
	    (SiliconVideo9M031State)old;

	/*
	 * Before the first change, register 0x301a is written with
	 * holdCode;  after all changes it is written with the
	 * resuming value.
	 */
	int deferred = 0;
	// For example, in controlled mode holdCode becomes (0x80dc | 0x100) & ~4 = 0x81d8, and the
	// resume value 0xdc becomes 0x1d8. Bit 0x100 is the bit camDownloadState reads back as
	// controlled mode.
	int holdCode = 0x80dc;
	if (state.videoMode != 'c') {
	    holdCode = (holdCode | 0x100) & ~4;
	}

	//{{{  Scan direction
	if (isMT9M031 && (outofdate == null || state.scanDirection != outofdate.scanDirection)) {
	    // deferred makes the hold write happen at most once, before the first group that has a
	    // change. Groups with no change never send it, and the test-data group writes without it.
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
	    int code = 0;
	    // The lower byte holds the vertical direction and the upper byte the horizontal one. 'B'
	    // sets 0x8000 and 'L' sets 0x4000, the same bits camDownloadState decodes.
	    if ((state.scanDirection & 0xff) == 'B') {
		code |= 0x8000;
	    }
	    if ((state.scanDirection >> 8) == 'L') {
		code |= 0x4000;
	    }
	    send(os, 0x3040, (short)code);
	}
	//}}}

	//{{{  AGC & AEC Mode
	if (outofdate == null ||
	    state.aec != outofdate.aec ||
	    state.agc != outofdate.agc ||
	    state.aac != outofdate.aac)
	{
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }

	    int aecSetting = 0;
	    if (state.aec != 0) {
		aecSetting |= 0x1;
	    }
	    // With agcWoutAec2 on, bit 0x1 is set whenever any automatic mode is on, so AGC or AAC
	    // alone runs the chip's automatic mode. The manual exposure is then imposed by the equal
	    // minimum and maximum written in the Exposure group.
	    if (agcWoutAec2 && (state.aec != 0 || state.agc != 0 || state.aac != 0)) {
		aecSetting |= 0x1;
	    }
	    if (state.agc != 0) {
		aecSetting |= 0x10;
	    }
	    if (state.aac != 0) {
		aecSetting |= 0x2;
	    }
	    // aacMin's code is shifted left by 5. camDownloadState reads it back as 1 << ((code >> 5)
	    // & 3).
	    send(os, 0x3100, (short)(aecSetting | MathX.ilog2a(state.aacMin) << 5));

	    // Readback needs a live camera (os null) and a previous state to tell that a mode has just
	    // been turned off. Offline, or on a full upload, nothing is read.
	    if (readbackAecAgc && os == null && outofdate != null) {
		if (state.aec == 0 && outofdate.aec != 0) {
		    // AEC just went off;  keep its last exposure
		    double msllp = infoLinePeriod(state) / 1000.0;
		    state.exposure = query(0x3164) * msllp;
		}
		if ((state.agc == 0 && outofdate.agc != 0) ||
		    (state.aac == 0 && outofdate.aac != 0)) {
		    // AGC just went off;  keep its last gains
		    int ab = query(0x312a);
		    if (state.agc == 0 && outofdate.agc != 0) {
			state.gainrgb[3] =
			state.gainrgb[2] =
			state.gainrgb[1] =
			state.gainrgb[0] =
			state.gaingang = MathX.gainToDBGain(IntX.fromFixedPoint(ab & 0xff, 5));
		    }
		    if (state.aac == 0 && outofdate.aac != 0) {
			state.analogGain = (1 << ((ab & 0x300) >> 8));
		    }
		}
	    }
	}
	//}}}

	//{{{  Offset
	if (outofdate == null || state.offset != outofdate.offset) {
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
	    send(os, 0x301e, (short)(state.offset));
	}
	//}}}

	//{{{  Digital Gain
	if (outofdate == null ||
	    state.gaingang != outofdate.gaingang ||
	    state.gainrgb[0] != outofdate.gainrgb[0] ||
	    state.gainrgb[1] != outofdate.gainrgb[1] ||
	    state.gainrgb[2] != outofdate.gainrgb[2] ||
	    state.gainrgb[3] != outofdate.gainrgb[3])
	{
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
	    // The gains are compared after conversion to register units, so color gains that differ
	    // only below the register's resolution still take the single-register path.
	    int greenRGain = IntX.toFixedPoint(MathX.dBGainToGain(state.gainrgb[3]), 5);
	    int blueGain = IntX.toFixedPoint(MathX.dBGainToGain(state.gainrgb[1]), 5);
	    int redGain = IntX.toFixedPoint(MathX.dBGainToGain(state.gainrgb[2]), 5);
	    int greenBGain = IntX.toFixedPoint(MathX.dBGainToGain(state.gainrgb[0]), 5);
	    if (greenRGain == blueGain &&
		greenRGain == redGain &&
		greenRGain == greenBGain)
	    {
		// One register sets all four gains
		send(os, 0x305e, (short)greenRGain);
	    } else {
		// Otherwise each color goes to its own register: GreenR to 0x3056, Blue to 0x3058, Red to
		// 0x305a and GreenB to 0x305c.
		send(os, 0x3056, (short)greenRGain);
		send(os, 0x3058, (short)blueGain);
		send(os, 0x305a, (short)redGain);
		send(os, 0x305c, (short)greenBGain);
	    }
	}
	//}}}

	//{{{  Analog Gain
	if (outofdate == null ||
	    state.analogGain != outofdate.analogGain ||
	    state.isColor != outofdate.isColor ||
	    state.binning != outofdate.binning ||
	    state.subsample != outofdate.subsample)
	{
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
	    // This word carries the monochrome flag 0x80 and the analog gain code shifted left by both
	    // 4 and 8. Binning and subsampling changes also trigger a rewrite.
	    int monoBit = 0;
	    if (!state.isColor) {
		monoBit |= 0x80;
	    }
	    int analogGainCode = MathX.ilog2a(state.analogGain);
	    send(os, 0x30b0, (short)(monoBit | analogGainCode << 4 | analogGainCode << 8 | 0));
	}
	//}}}

	//{{{  Test Data
	if (outofdate == null || state.testdata != outofdate.testdata) {
	    // Solid Color first loads four fixed color values. The mode value itself is always
	    // written, including 0 to turn test data off.
	    if (state.testdata == 0x01) {
		send(os, 0x3074, (short)0x03ff);
		send(os, 0x3078, (short)0x03ff);
		send(os, 0x3072, (short)0x07ff);
		send(os, 0x3076, (short)0x0fff);
	    }
	    send(os, 0x3070, (short)(state.testdata));
	}
	//}}}

	//{{{  Slew Rates & Pixel Clock Phase
	if (outofdate == null ||
	    state.isColor != outofdate.isColor ||
	    state.outputSlewRate != outofdate.outputSlewRate ||
	    state.pixclkSlewRate != outofdate.pixclkSlewRate ||
	    state.pixclkPhase != outofdate.pixclkPhase ||
	    state.binning != outofdate.binning ||
	    state.subsample != outofdate.subsample)
	{
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
	    // Output slew rate goes to bits 13 to 15 and pixel-clock slew rate to bits 10 to 12, each
	    // 0 to 7. The phase is shifted left by 4 into 0x3028. camDownloadState masks the same
	    // fields.
	    int f1 =
		0
		|  (state.outputSlewRate << 13)
		|  (state.pixclkSlewRate << 10)
		;
	    if (state.binning == 0x101 && state.subsample == 0x101 || state.isColor) {
	    }
	    send(os, 0x306e, (short)f1);
	    send(os, 0x3028, (short)(state.pixclkPhase << 4));
	}
	//}}}

	//{{{  Line & frame lengths
	if (outofdate == null || state.vBlank != outofdate.vBlank || state.hBlank != outofdate.hBlank) {
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
	    // Line length goes to 0x300c and frame length to 0x300a, the same pair that camCommand
	    // code 2 sets to the minimums during calibration.
	    send(os, 0x300c, (short)state.hBlank);
	    send(os, 0x300a, (short)state.vBlank);
	}
	//}}}

	//{{{  AOI, binning & subsampling
	if (outofdate == null ||
	    state.binning != outofdate.binning ||
	    state.subsample != outofdate.subsample ||
	    state.aoiLeft != outofdate.aoiLeft ||
	    state.aoiTop != outofdate.aoiTop ||
	    state.aoiWidth != outofdate.aoiWidth ||
	    state.aoiHeight != outofdate.aoiHeight)
	{
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
	    send(os, 0x3004, (short)state.aoiLeft);
	    send(os, 0x3002, (short)state.aoiTop);
	    // The end registers are inclusive, hence the − 1: left 0 with width 1280 gives a right
	    // edge of 1279.
	    send(os, 0x3008, (short)(state.aoiLeft + state.aoiWidth - 1));
	    send(os, 0x3006, (short)(state.aoiTop + state.aoiHeight - 1));
	    // Binning 0x201 writes 0x11 and 0x202 writes 0x22; any other value writes 0, which
	    // camDownloadState maps back to 0x101.
	    int binCode = 0;
	    switch (state.binning) {
		case 0x201:
		    binCode |= 0x11;
		    break;
		case 0x202:
		    binCode |= 0x22;
		    break;
		default:
		    break;
	    }
	    send(os, 0x3032, (short)binCode);
	    // The vertical subsampling factor n is written as 2n − 1, so 1×4 writes 7 and disabled
	    // writes 1.
	    send(os, 0x30a6, (short)((state.subsample & 0xff) * 2 - 1));
	}
	//}}}

	//{{{  AEC/AGC parameters
	if (outofdate == null ||
	    state.pixelClkFreq != outofdate.pixelClkFreq ||
	    state.hBlank != outofdate.hBlank ||
	    state.aec != outofdate.aec ||
	    state.agc != outofdate.agc ||
	    state.aac != outofdate.aac ||
	    state.aacMin != outofdate.aacMin ||
	    state.aecMin != outofdate.aecMin ||
	    state.aecMax != outofdate.aecMax ||
	    state.aegcRate != outofdate.aegcRate ||
	    state.aegcTarget !=  outofdate.aegcTarget ||
	    state.embeddedData != outofdate.embeddedData ||
	    state.aecDarkThreshold != outofdate.aecDarkThreshold)
	{
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }

	    // The AEC limits are written as whole lines. setStateConstraints has already made them
	    // whole multiples of the line period, so this rounding only removes floating-point
	    // residue.
	    if (state.aec != 0) {
		double llp = infoLinePeriod(state) / 1000.0;
		send(os, 0x311c, (short)IntX.round(state.aecMax / llp));
		send(os, 0x311e, (short)IntX.round(state.aecMin / llp));
	    } else if (agcWoutAec2 && state.agc == 0 && state.aac != 0) {
	    }
	    if (state.aec != 0 ||
		(agcWoutAec2 && (state.agc != 0 || state.aac != 0))) {
	    	// The target percentage is scaled to 0–2047 and the rate to units of 1/256. For
	    	// example, 40 % gives round(818.8) = 819, and a rate of 1.0 gives 256.
	    	send(os, 0x3102, (short)IntX.round(state.aegcTarget * 2047.0 / 100.0));
	    	send(os, 0x3110, (short)IntX.round(state.aegcRate * 256.0));
	    }
	}
	//}}}

	//{{{  AEC/AGC AOI
	if (outofdate == null ||
	    state.aec != outofdate.aec ||
	    state.aegcLeft != outofdate.aegcLeft ||
	    state.aegcTop != outofdate.aegcTop ||
	    state.aegcWidth != outofdate.aegcWidth ||
	    state.aegcHeight != outofdate.aegcHeight ||
	    state.aoiLeft != outofdate.aoiLeft ||
	    state.aoiTop != outofdate.aoiTop ||
	    state.aoiWidth != outofdate.aoiWidth ||
	    state.aoiHeight != outofdate.aoiHeight ||
	    state.binning != outofdate.binning ||
	    state.subsample != outofdate.subsample)
	{
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
    	    int vindex, hindex;

	    // The measurement window is given relative to the image AOI and mirrored when the scan is
	    // reversed. vindex is measured from the left edge and hindex from the top.
	    vindex = Math.max(0, state.aegcLeft - state.aoiLeft);
	    hindex = Math.max(0, state.aegcTop - state.aoiTop);
	    if ((state.scanDirection & 0x00ff) == 'B') {
		hindex = state.aoiHeight - hindex;
	    }
	    if ((state.scanDirection >> 8) == 'L') {
		vindex = state.aoiWidth - vindex;
	    }

    	    final int bindown = Math.max((state.subsample & 0x00ff) >> 0, (state.binning & 0x00ff) >> 0);
    	    final int bindiv = Math.max((state.subsample & 0xff00) >> 8, (state.binning & 0xff00) >> 8);
	    // Offsets and sizes are divided by the horizontal (bindiv) or vertical (bindown) factor
	    // and made even. For example, aegcLeft 200 with aoiLeft 0 and 2×2 binning writes 100.
	    send(os, 0x3140, (short)(vindex/bindiv & ~1));
	    send(os, 0x3142, (short)(hindex/bindown & ~1));
	    send(os, 0x3144, (short)(state.aegcWidth/bindiv & ~1));
	    send(os, 0x3146, (short)(state.aegcHeight/bindown & ~1));
	}
	//}}}

	//{{{  Exposure
	if (outofdate == null ||
	    state.videoMode != outofdate.videoMode ||
	    state.pixelClkFreq != outofdate.pixelClkFreq ||
	    state.hBlank != outofdate.hBlank ||
	    state.exposure != outofdate.exposure ||
	    state.agc != outofdate.agc && agcWoutAec2 ||
	    state.aac != outofdate.aac && agcWoutAec2 ||
	    state.aec != outofdate.aec && agcWoutAec2)
	{
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }

	    // ie is the exposure in lines; for example, 10 ms at 0.02222 ms per line is 450.
	    double llp = infoLinePeriod(state) / 1000.0;
	    double ie = state.exposure / llp;

	    // There are four encodings, tried in order. AGC or AAC without AEC uses equal AEC limits.
	    // Short exposure in free-run uses whole lines plus pixel clocks. Otherwise, outside mode
	    // 's', a line longer than 1500 clocks allows half-line steps. Everything else uses whole
	    // lines.
	    if (state.aec == 0 && (state.agc != 0 || state.aac != 0)) {
		// Manual exposure as equal AEC min & max
		send(os, 0x311c, (short)IntX.round(ie));
		send(os, 0x311e, (short)IntX.round(ie));
	    } else
	    if (state.videoMode == 'c' && state.microExposure != 0) {
		// Whole lines plus fine pixel clocks
		int il = (int)ie;
		// The remainder after whole lines is converted to pixel clocks. For example, 0.06 ms at
		// 0.02222 ms per line is 2 lines plus 0.015556 ms, which is 1155 clocks at 74.25 MHz.
		int ic = IntX.round((state.exposure - il * llp) * (state.pixelClkFreq*1000.0));
		send(os, 0x3012, (short)il);
		send(os, 0x3014, (short)ic);
	    } else
	    if (state.videoMode != 's' && (state.hBlank / 2) < (state.hBlank - 750)) {
		// Half line resolution
		int iq2 = IntX.round(ie * 2.0);
		// The exposure is rounded to half lines, and an odd count adds half a line length as pixel
		// clocks. For example, ie 10.4 gives 21 half lines, which is 10 lines plus hBlank/2 = 825
		// clocks when hBlank is 1650.
		send(os, 0x3012, (short)(iq2 / 2));
		if ((iq2 & 0x1) != 0) {
		    send(os, 0x3014, (short)(state.hBlank / 2));
		} else {
		    send(os, 0x3014, (short)0);
		}
	    } else {
		send(os, 0x3012, (short)IntX.round(ie));
		send(os, 0x3014, (short)0);
	    }
	}
	//}}}

	//{{{  Strobe
	if (outofdate == null || state.strobe != outofdate.strobe) {
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
	    // A disabled strobe writes 0. Enabled sets 0x100, and Inverted adds 0x80.
	    int code = 0;
	    if (state.strobe != 0) {
		code |= 0x100;
		if (state.strobe == 'i') {
		    code |= 0x80;
		}
	    }
	    send(os, 0x3046, (short)code);
	}
	//}}}

	//{{{  Correction Settings
	if (outofdate == null ||
	    state.rowNoiseCorrection != outofdate.rowNoiseCorrection ||
	    state.columnCorrection != outofdate.columnCorrection ||
	    state.blackLevelCorrection != outofdate.blackLevelCorrection
	    ) {
	    if (deferred == 0) {
		send(os, 0x301a, (short)holdCode);
		deferred = 1;
	    }
	    // Column correction sets 0x8000 (Normal) or 0xc000 (Double) on top of the base value 0x7.
	    // camDownloadState maps 0x4000 back to disabled.
	    int codewd = 0x7;
	    switch (state.columnCorrection) {
		case 1:
		    codewd |= 0x8000;
		    break;
		case 2:
		    codewd |= 0xc000;
		    break;
		default:
		    break;
	    }
	    send(os, 0x30d4, (short)codewd);

	    // Row noise correction clears 0x400 from 0x0404 when disabled, and black level correction
	    // sets 0x8000 over 0x0c00 when disabled.
	    int rowCode = 0x0404;
	    if (state.rowNoiseCorrection == 0) {
		rowCode &= ~0x400;
	    }
	    send(os, 0x3044, (short)rowCode);

	    int ccode = 0x0c00;
	    if (state.blackLevelCorrection == 0) {
		ccode |= 0x8000;		/* Disable */
	    }
	    send(os, 0x30ea, (short)ccode);
	}
	//}}}

	if ((outofdate == null || state.videoMode != outofdate.videoMode) && deferred == 0) {
	    // A mode change alone still needs the hold and resume pair, because the mode lives in bit
	    // 0x100 of the resume write to 0x301a.
	    send(os, 0x301a, (short)holdCode);
	    deferred = 1;
	}

	//{{{  resume operation
	if (deferred != 0) {
	    // The resume write carries the mode: 0xdc in free-run and 0x1d8 otherwise. It is skipped
	    // when no group changed.
	    int resumeCode = 0xdc;
	    if (state.videoMode != 'c') {
		resumeCode = (resumeCode | 0x100) & ~4;
	    }
	    send(os, 0x301a, (short)resumeCode);
	}
	//}}}
	
	return super.camUploadState(os, state, outofdate);
    }

    //------------------------------------------------------------------------
    private void send(
	OutputStream os,
	int reg,
	short data)
	throws SerialControlException
    {
	// The short form uses the state's retry count. camInit uses the long form with 0 to turn off
	// per-write retries.
	send(os, reg, data, ((SiliconVideo9M031State)state).retries);
    }
    private void send(
	OutputStream os,
	int reg,
	short data,
	int retry)
	throws SerialControlException
    {
	SiliconVideo9M031State state = (SiliconVideo9M031State)this.state;
	// Offline (os not null), the write becomes four big-endian bytes, address then data, with no
	// logging and no retry. This is the same record layout that query(overlay, reg) parses.
	if (os != null) {
	    try {
		os.write((byte)(reg >> 8));
		os.write((byte)(reg >> 0));
		os.write((byte)(data >> 8));
		os.write((byte)(data >> 0));
		return;
	    } catch (IOException ouch) {
		throw new SerialControlException(
		    -22,
		    errorMessage(
			SerialControlException.mesgIO, ouch.getMessage(), ""));
	    }
	}
	// Online, the write is logged and then sent. Each failure waits 10 ms and retries until retry
	// reaches 0, and then the error is rethrown with this control's message text.
	while (true) {
	    try {
		short[] datum = new short[1];
		datum[0] = data;
		logIoctlWrite ((short)reg, datum);
		rs232.ioctlwrite(reg, datum);
		return;
	    } catch (SerialControlException ouch) {
		// Retry after a short pause
		if (os == null && retry > 0) {
		    rs232.sleep(10);
		    retry--;
		} else {
		    throw new SerialControlException(
			ouch.code,
			errorMessage(
			    ouch.getMessage(), ""));
		}
	    }
	}
    }

    //------------------------------------------------------------------------
    private int query(int reg)
	throws SerialControlException
    {
	// Reads also retry with a 10 ms pause, using the state's retry count. The result is masked to
	// 0–65535, so a register value of 0x8000 or more is not returned as negative.
	int retry = ((SiliconVideo9M031State)state).retries;
	while (true) {
	    try {
		short[] datum = new short[1];
		rs232.ioctlread(reg, datum);
		logIoctlRead ((short)reg, datum);
		return (datum[0] & 0xffff);
	    } catch (SerialControlException ouch) {
		// Retry after a short pause
		if (retry > 0) {
		    rs232.sleep(10);
		    retry--;
		} else {
		    throw new SerialControlException(
			ouch.code,
			errorMessage(
			    ouch.getMessage(), "", ""));
		}
	    }
	}
    }

    /**
     * Read a register from the camera, or, if overlay isn't null,
     * from the byte array of address & data pairs.
     */
    private int query(
	Object overlay,
	int reg)
	throws SerialControlException
    {
	if (overlay == null) {
	    return query(reg);
	} else {
	    byte[] data = (byte[])overlay;
	    int word = -1;
	    // Records are four bytes: a big-endian address followed by big-endian data. The bound i +
	    // 3 < length skips a trailing partial record. Every record is scanned, so a later record
	    // for the same address overrides an earlier one.
	    for (int i = 0; (i + 1)+2 < data.length; i += 4) {
		int adrs = (((data[i + 0]&0xff) << 8) | (data[i + 1]&0xff));
		if (adrs == reg) {
		    word = (((data[i + 2]&0xff) << 8) | (data[i + 3]&0xff));
		}
	    }
	    if (word >= 0) {
		return word;
	    }
	    // A missing register has a default only where a fallback exists. A per-color gain falls
	    // back to the global gain register 0x305e, and 0x3040 defaults to 0, the normal scan. Any
	    // other missing register throws code −23.
	    switch (reg) {
		// The per-color gains default to the global gain
		case 0x3056:
		case 0x3058:
		case 0x305a:
		case 0x305c:
		    return query(overlay, 0x305e);
		case 0x3040:
		    return 0;
		default:
		    throw new SerialControlException(
		      -23,
		      "Register " + Integer.toString(reg, 16) + " not specified");
	    }
	}
    }
    //----------------------------------------------------------------------------
    /** Retrieve hardware settings and commit to the state */
    @Override
    protected void camDownloadState(CameraState _state)
	    throws SerialControlException
    {
	// The live form passes a null overlay, so every read goes to the camera.
	camDownloadState(null, _state);
    }
    //----------------------------------------------------------------------------
    /** Retrieve hardware settings and commit to the state */
    private void camDownloadState(
	Object overlay,
	CameraState _state)
	    throws SerialControlException
    {
	// Each block reverses one camUploadState encoding. Order matters: line length and the AOI are
	// read before the AEC/AGC window and the exposure, which are scaled with them. The pixel clock
	// is not read from the camera but taken from the state.
	SiliconVideo9M031State state = (SiliconVideo9M031State)_state;

	//{{{  Offset
	{
	    int code = query(overlay, 0x301e);
	    state.offset = code;
	}
	//}}}

	//{{{  Digital Gains
	state.gainrgb[3] = MathX.gainToDBGain(IntX.fromFixedPoint(query(overlay, 0x3056), 5));
	// Each color register is decoded from five fractional bits to dB, and the gang is then set
	// from those values as in setStateConstraints.
	state.gainrgb[1] = MathX.gainToDBGain(IntX.fromFixedPoint(query(overlay, 0x3058), 5));
	state.gainrgb[2] = MathX.gainToDBGain(IntX.fromFixedPoint(query(overlay, 0x305a), 5));
	state.gainrgb[0] = MathX.gainToDBGain(IntX.fromFixedPoint(query(overlay, 0x305c), 5));
	state.gaingang = DoubleX.setGangValuesAsMin(
	    state.gaingang,
	    state.gainrgb,
	    MathX.gainToDBGain(1.0),
	    MathX.gainToDBGain(8 - 1/32.0),
	    false);
	//}}}

	//{{{  Analog Gain
	{
	    int code = query(overlay, 0x30b0);
	    // Only bits 4 and 5 are decoded, giving 1, 2, 4 or 8.
	    state.analogGain = (1 << ((code >> 4) & 0x3));
	}
	//}}}

	//{{{  Test Data
	state.testdata = query(overlay, 0x3070);
	//}}}

	int code;

	//{{{  Slew Rates & Pixel Clock Phase
	code = query(overlay, 0x306e);
	// Both slew rates are masked to three bits, matching their 0–7 ranges.
	state.outputSlewRate = (code >> 13) & 0x7;
	state.pixclkSlewRate = (code >> 10) & 0x7;

	state.pixclkPhase = (query(overlay, 0x3028) >> 4) & 0x7;
	//}}}

	//{{{  Line & frame lengths
	state.hBlank = query(overlay, 0x300c);
	state.vBlank = query(overlay, 0x300a);
	//}}}

	//{{{  AOI
	int aoileft = query(overlay, 0x3004);
	int aoitop = query(overlay, 0x3002);
	state.aoiLeft = aoileft;
	state.aoiTop = aoitop;
	state.aoiWidth = query(overlay, 0x3008) - aoileft + 1;
	state.aoiHeight = query(overlay, 0x3006) - aoitop + 1;
	// An unrecognized binning code leaves state.binning as it was.
	switch (query(overlay, 0x3032)) {
	    case 0x0000: state.binning = 0x101; break;
	    case 0x0011: state.binning = 0x201; break;
	    case 0x0022: state.binning = 0x202; break;
	    default: break;
	}
	// This is the inverse of 2n − 1: a register value of 7 gives n = 4, so subsample becomes
	// 0x104.
	state.subsample = 0x100 + ((query(overlay, 0x30a6)+1)/2);

	int scanDir = query(overlay, 0x3040);
	// Bits 0x8000 and 0x4000 become 'B' or 'T' in the lower byte and 'L' or 'R' in the upper byte.
	state.scanDirection =
	    ((scanDir & 0x8000) != 0 ? 'B' : 'T') |
	    (((scanDir & 0x4000) != 0 ? 'L' : 'R') << 8)
	    ;
	//}}}

	//{{{  AGC AOI
	{
	    final int bindown = Math.max((state.subsample & 0x00ff) >> 0, (state.binning & 0x00ff) >> 0);
	    final int bindiv = Math.max((state.subsample & 0xff00) >> 8, (state.binning & 0xff00) >> 8);
	    // This is the inverse of the upload: counts are multiplied back by the bin factors,
	    // mirrored for reversed scans and offset by the AOI origin. The even rounding done on
	    // upload is not undone.
	    int vindex = query(overlay, 0x3140) * bindiv;
	    int hindex = query(overlay, 0x3142) * bindown;
	    state.aegcWidth = query(overlay, 0x3144) * bindiv;
	    state.aegcHeight = query(overlay, 0x3146) * bindown;

	    if ((state.scanDirection & 0x00ff) == 'B') {
		hindex = state.aoiHeight - hindex;
	    }
	    if ((state.scanDirection >> 8) == 'L') {
		vindex = state.aoiWidth - vindex;
	    }

	    state.aegcLeft = vindex + state.aoiLeft;
	    state.aegcTop = hindex + state.aoiTop;
	}
	//}}}

	//{{{  Strobe
	code = query(overlay, 0x3046);
	// 0x80 without 0x100 counts as disabled.
	switch (code & 0x0180) {
	    case 0x0000:
	    case 0x0080: state.strobe = 0; break;
	    case 0x0100: state.strobe = 'e'; break;
	    case 0x0180: state.strobe = 'i'; break;
	    default: break;
	}
	//}}}

	//{{{  Correction Settings
	code = query(overlay, 0x30d4);
	// 0x4000 alone counts as disabled, since the upload only ever sets 0x8000 or 0xc000.
	switch (code & 0xc000) {
	    case 0x0000:
	    case 0x4000:
		state.columnCorrection = 0;
	    break;
	    case 0x8000:
		state.columnCorrection = 1;
	    break;
	    case 0xc000:
		state.columnCorrection = 2;
	    break;
	    default:
	    break;
	}
	code = query(overlay, 0x3044);
	state.rowNoiseCorrection = (code & 0x0400) != 0 ? 1 : 0;

	code = query(overlay, 0x30ea);
	state.blackLevelCorrection = (code & 0x8000) != 0 ? 0 : 1;
	//}}}

	//{{{  Mode (free-run or slave)
	code = query(overlay, 0x301a);
	// Bit 0x100 of 0x301a clear means free-run 'c', and set means controlled 's', matching the
	// hold and resume values.
	state.videoMode = ((code & 0x100) == 0) ? 'c' : 's';
	//}}}

	//{{{  AEC/AGC
	int aegcCode = query(overlay, 0x3100);
	// AEC's enable bit 0x1 is also set when only AGC or AAC runs under agcWoutAec2, so it is kept
	// in aecOn and resolved further down.
	final boolean aecOn = (aegcCode & 0x1) != 0;
	state.agc = (aegcCode & 0x10) != 0 ? 1 : 0;
	state.aac = (aegcCode & 0x2) != 0 ? 1 : 0;
	state.aacMin = (1 << ((aegcCode >> 5) & 0x3));

	// llp uses the hBlank just read and the state's own pixel clock.
	double llp = infoLinePeriod(state) / 1000.0;
	// Equal AEC min & max mean a manual exposure under AGC
	boolean manualExposure = false;
	// Failures here, such as a register missing from an overlay, are ignored and leave the target,
	// rate and limits unchanged.
	try {
	    state.aegcTarget = 100 * query(overlay, 0x3102) / 2047.0;
	    state.aegcRate = query(overlay, 0x3110) / 256.0;
	    double aecMax = query(overlay, 0x311c) * llp;
	    double aecMin = query(overlay, 0x311e) * llp;
	    // Equal limits are how camUploadState encodes manual exposure under AGC or AAC, so they
	    // are not stored as AEC limits and AEC is reported off.
	    if (aecMin == aecMax) {
		manualExposure = true;
	    } else {
		state.aecMax = aecMax;
		state.aecMin = aecMin;
	    }
	} catch (SerialControlException ignored) {
	}
	state.aec = manualExposure ? 0 : (aecOn ? 1 : 0);
	//}}}

	//{{{  Exposure
	if (aecOn && manualExposure) {
	    // In that manual mode the exposure is the shared limit. Otherwise it is whole lines from
	    // 0x3012 plus pixel clocks from 0x3014; for example, 10 lines and 825 clocks at hBlank
	    // 1650 and 74.25 MHz give 0.2222 + 0.0111 = 0.2333 ms.
	    state.exposure = query(overlay, 0x311c) * llp;
	} else {
	    state.exposure =
		query(overlay, 0x3012) * llp
		+ query(overlay, 0x3014) / (state.pixelClkFreq*1000.0)
		;
	}

	// The frame period is derived, in ms, from the timing just read.
	state.framePeriod = 1000.0 / infoFrameRate(state);
	//}}}

	super.camDownloadState(state);
    }

    //------------------------------------------------------------------------
    @Override
    protected boolean camUploadDataStream(byte[] data)
	throws SerialControlException
    {
	// This control produces no data-stream upload and always returns false.
	return false;
    }
    /** Retrieve hardware settings from a byte array of register address & data pairs.*/
    @Override
    protected boolean camDownloadDataStream(byte[] data, CameraState _state)
	throws SerialControlException
    {
	// The byte array is parsed as register records through the overlay form of camDownloadState,
	// and success is reported. A missing register outside the AEC target, rate and limits block
	// throws instead.
	camDownloadState(data, _state);
	return true;
    }

    //}}}

    //{{{  Utility Functions
    protected final int PLL_EXT_CLK = 1;
    /**
     * Codes other than these make pllDope return 0.0.
     */
    protected final int PLL_IP_CLK = 2;
    protected final int PLL_OP_CLK = 3;
    protected final int PLL_VT_SYS_CLK = 4;
    protected final int PLL_VT_PIX_CLK = 6;

    /**
     * Compute the PLL settings for a pixel clock frequency, storing
     * the vt_pix_clk_div, vt_sys_clk_div, pre_pll_clk_div and
     * pll_multiplier into ar_dividers (if not null), and returning
     * the clock frequency selected by code (or 0).
     */
    protected double pllDope(double pixClkFreq, short[] ar_dividers, int code)
    {
	final int vtpixdivF;
	final int vtsysdivF;
	final int preplldivF;
	final int m1F;

	// Each band fixes a pre-divider, multiplier, system divider and pixel divider. The chain is
	// ext = pix/2, ip = ext/pre, op = ip·mult, sys = op/sysdiv and vtpix = sys/pixdiv. For
	// example, 74.25 MHz gives 37.125, 9.28125, 519.75, 519.75 and 74.25, so the chain returns the
	// requested clock.
	if (pixClkFreq >= 16.0 && pixClkFreq <= 32.0) {
	    preplldivF = 4;
	    m1F = 192;
	    vtsysdivF = 2;
	    vtpixdivF = 12;
	} else
	if (pixClkFreq >= 32.0 && pixClkFreq <= 60.0) {
	    preplldivF = 4;
	    m1F = 96;
	    vtsysdivF = 1;
	    vtpixdivF = 12;
	} else
	if (pixClkFreq >= 60.0 && pixClkFreq <= 74.25) {
	    preplldivF = 4;
	    m1F = 56;
	    vtsysdivF = 1;
	    vtpixdivF = 7;
	} else {
	    // Outside the bands every factor is 0. In floating point the input clock then divides to
	    // infinity, and the later products become NaN.
	    vtpixdivF = 0;
	    vtsysdivF = 0;
	    preplldivF = 0;
	    m1F = 0;
	}
	if (ar_dividers != null) {
	    ar_dividers[0] = (short)vtpixdivF;
	    ar_dividers[1] = (short)vtsysdivF;
	    ar_dividers[2] = (short)preplldivF;
	    ar_dividers[3] = (short)m1F;
	}

	double result = 0.0;
	// All values are in MHz. For example, 24 MHz gives 12, 3, 576, 288 and 24, and 48 MHz gives
	// 24, 6, 576, 576 and 48.
	double ht_extclk = pixClkFreq/2.0;	/* In MHz */
	double ht_pllip = ht_extclk / preplldivF;
	double ht_pllop = ht_pllip * m1F;
	double ht_vtsysclk = ht_pllop / vtsysdivF;
	double ht_vtpixclk = ht_vtsysclk / vtpixdivF;

	// The selected stage is returned, or 0.0 for an unknown code; the divider array is filled
	// regardless of code.
	switch (code) {
	    case PLL_EXT_CLK:
		result = ht_extclk;
	    break;
	    case PLL_IP_CLK:
		result = ht_pllip;
	    break;
	    case PLL_OP_CLK:
		result = ht_pllop;
	    break;
	    case PLL_VT_SYS_CLK:
		result = ht_vtsysclk;
	    break;
	    case PLL_VT_PIX_CLK:
		result = ht_vtpixclk;
	    break;
	    default:
	    break;
	}

	return result;
    }
    //}}}

}
