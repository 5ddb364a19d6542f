/*
 * Builds and runs a control panel for SV9M021 and MT9M021 sensor cameras, and maps each setting
 * between panel widgets, a SiliconVideo9M021State and the sensor's 16-bit registers. The
 * constructor binds every widget to a state field and lays the widgets out on cards. It then runs
 * getMuiInput, setStateConstraints and setMuiConstraints in that order: widget values are copied
 * into the state, the state is normalized against sensor limits, and widget ranges are recomputed
 * from the result, while setMuiDisable decides which widgets are editable. camUploadState_2
 * compares a new state with the old one and writes only the changed register groups, either live
 * over the serial channel or as 4-byte records into a stream. camDownloadState reverses that
 * mapping from live queries or from such a record dump. Exposure and frame-period limits all rest
 * on infoLinePeriod and infoFrameRate, which derive timing from line length, frame length, pixel
 * clock and AOI.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera control panel for SV9M021 and MT9M021 sensor cameras, providing the interface
 * between the UI and the serial (register) control channel.
 */

class SiliconVideo9M021Control extends CameraControlRS232
{
	/**
	 * Model string given to the constructor; only its contents are tested, for "SV9M021",
	 * "MT9M021" and a trailing "C", and only there.
	 */
	String		cameraModel;
	/**
	 * Serial channel for every live register read and write (ioctlread, ioctlwrite) and for the
	 * sleep calls between steps; it is the same object handed to the base constructor.
	 */
	SerialControl rs232;

	/**
	 * Card stack holding the panels; whether its current card is named "Chan." decides whether the
	 * exposure box below it is shown.
	 */
	MuiCard		card;

	/**
	 * flp_panexp switches between an empty panel (false) and the exposure box (true);
	 * flp_frameperiod is keyed by video mode 99 or 115, plus ' ' for the empty page used while
	 * long exposure is on.
	 */
	MuiFlip		flp_panexp,	flp_frameperiod;
	/**
	 * ID, revision, temperature and AEC/AGC mean are display-only and filled from register
	 * queries; ni_rawadrs and ni_rawdata hold the address and value for the raw register card and
	 * are bound to no state field.
	 */
	MuiNumInput	ni_ID, ni_revision, ni_sensorTemp, ni_aegcMean,
	ni_pixelClkFreq, ni_rawadrs, ni_rawdata;
	MuiTextAreaInput			txt_camMinMaxDope;
	MuiButton		btn_rawread, btn_rawwrite, btn_rawdump;
	MuiOnInput	on_autoReadReg, on_autoRiteReg,
	on_aecMaxmax, on_aec, on_agc, on_aac, on_aegcAoiMax, on_embeddedData;
	MuiNumInput	ni_aecMax, ni_aecMin;
	/**
	 * Per-channel digital gains in dB, indexed 0 GreenB, 1 Blue, 2 Red, 3 GreenR as named in the
	 * constructor; ni_gaingang is one gain reconciled with all four through
	 * DoubleX.setGangValuesAsMin.
	 */
	MuiNumInput	ni_gainrgb[] = new MuiNumInput[4], ni_gaingang;
	MuiNumInput	ni_analogGain, ni_aacMin, ni_offset;
	MuiListInput  lst_testdata, lst_subsample, lst_binning, lst_scanDirection;
	MuiOnInput	on_colorGain;
	MuiNumInput	ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
	MuiNumInput	ni_aegcTop, ni_aegcWidth, ni_aegcLeft, ni_aegcHeight;
	MuiListInput  lst_videoMode, lst_strobe;
	MuiOnInput	on_aoiLeftCenter, on_aoiTopCenter;
	MuiNumInput	ni_outputSlewRate, ni_pixclkSlewRate, ni_pixclkPhase;
	MuiNumInput	ni_hBlank, ni_vBlank;
	MuiOnInput	on_microExposure, on_macroExposure;
	MuiOnInput	on_expMult50, on_expMult60;
	MuiNumInput	ni_exposure, ni_framePeriod1, ni_framePeriod2;
	MuiNumInput	ni_aegcTarget, ni_aegcRate;
	MuiListInput  lst_rowNoiseCorrection, lst_columnCorrection, lst_blackLevelCorrection;
	/**
	 * Set once in the constructor from the model string; when neither is true, every
	 * model-specific branch (video mode entries, frame-period derivation, color gain placement) is
	 * skipped.
	 */
	boolean isMT9M021 = false;
	boolean isSV9M021 = false;

	/**
	 * Message template that receives the ID in hexadecimal when the ID query returns 0.
	 */
	String		mesgBadChipVersion;

	/**
	 * Register address for each digital gain channel in gainrgb index order: GreenB 12380, Blue
	 * 12376, Red 12378, GreenR 12374, the same pairing camUploadState_2 and camDownloadState use
	 * for those indices.
	 */
	int gainregs[] = new int[]{
			12380,
			12376,
			12378,
			12374,
	};

	/**
	 * While true, the requantization block in setStateConstraints is skipped, so the dB gains may
	 * hold values between register steps.
	 */
	boolean		showInfiniteGain	= true;



	/**
	 * Refreshes enablement and opens the channel; when the channel is usable and the communication
	 * card is showing, it moves to the Gain card and shows the exposure box. An
	 * IllegalArgumentException from the card or flip widgets is ignored and leaves the current
	 * card as it was.
	 */
	public void showAndTell()
	{
	setMuiDisable(state);
	openChannel();
	try {
	if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Chan.")) {
	card.setCard("Gain");
	flp_panexp.setFlip(true);
	}
	} catch (IllegalArgumentException ex) {}
	}

	
	public SiliconVideo9M021Control(MuiInputee inputee, SiliconVideo9M021State _state, SerialControlParms parms, String title, String _cameraModel, SerialControl cntl, String hints, int flags)
	{
	// _state must already carry the model limits (MINWIDTH, MAXHBLANK, MODWIDTH and the like),
	// because the constraint objects built below read them here.
	super(inputee, _state, title, parms, 0x383f, "NotifyBeforeUpdate,SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog", cntl);

	cameraModel = _cameraModel;
	rs232 = cntl;
	// Model detection is by substring anywhere in the name, and a trailing "C" marks a color
	// model, which decides whether color gains are editable and how the color bits are written on
	// upload.
	isSV9M021 = cameraModel.indexOf("SV9M021") >= 0;
	isMT9M021 = cameraModel.indexOf("MT9M021") >= 0;

	if (cameraModel.endsWith("C"))
		_state.isColor = true; else
		_state.isColor = false;

	// For SV9M021 the embedded-data flag is forced off and scan direction set to the normal
	// L-R/T-B value, whatever the incoming state held; the scan-direction list is only laid out
	// for MT9M021.
	if (isSV9M021) {
		_state.embeddedData   = 0;
		_state.scanDirection  = IntX.CC('R','T');
	}

	// frases is passed to every widget together with its label and tip text, and also builds the
	// bad chip version message.
	MoiFrases frases = new MoiFrases(getClass());
	String sensorNote = "See the Aptina chip's data sheet for more information.";
	String modeNote   = "Adjustment of the camera's operating mode.";
	mesgBadChipVersion  = frases.error("Invalid sensor ID ({0}). Camera head connected?");

	// setMuiDisable always passes false as the first setActive argument for these displays, so
	// they show only what setMuiInput writes into them.
	ni_ID			= new MuiNumInput(this, frases, "Sensor Version",	 null,	new RefIntVar(_state.ID), null,			new MoiStrLong(16),		null, MuiStyle1.intWidth, false, 3);
		ni_ID.setTip(frases		, "A sensor chip version ID code, of interest to Technical Support.");
	ni_revision		= new MuiNumInput(this, frases, "Sensor Revision",	 null,	new RefIntVar(_state.ID), null,			new MoiStrLong(16),		null, MuiStyle1.intWidth, false, 3);
		ni_revision.setTip(frases	, "A sensor chip revision code, of interest to Technical Support.");
	ni_sensorTemp	= new MuiNumInput(this, frases, "Sensor Temperature",null,	new RefDblVar(_state.sensorTemp),null,	new MoiStrDblTemp(1, MuiStyle1.intWidth, 1),null, MuiStyle1.intWidth, false, 3);
		ni_sensorTemp.setTip(frases, "The sensor's current temperature.");

	ni_aegcMean		= new MuiNumInput(this, frases, "AEC/AGC Image Mean",null,	new RefIntVar(_state.aegcMean),  null,		new MoiStrLong(10),		null, MuiStyle1.intWidth, false, 35);
		ni_revision.setTip(frases	, "A sensor chip revision code, of interest to Technical Support.");

	txt_camMinMaxDope				= new MuiTextAreaInput (this, frases, "Camera Min/Max Dope", null, new RefStringVar(_state.camMinMaxDope), 10, MuiStyle1.intWidth * 2, false,  35);

	// infoLinePeriod divides hBlank by this value and documents the result in microseconds, so the
	// clock is in MHz; camInit and pllDope choose a PLL row for clocks from 16 to 74.25.
	ni_pixelClkFreq	= new MuiNumInput(this, frases, "Pixel Clock",		 null,	new RefDblVar(_state.pixelClkFreq), new MoiConstraintDblFreq(_state.MINCLOCK, _state.MAXCLOCK), new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 1572864, 1048576, 1048576), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481984);
		ni_pixelClkFreq.setTip(frases, "A faster pixel clock increases the allowable frame rate, but with reduced image quality (fixed pattern noise).  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.");

	// Index i ties each widget to _state.gainrgb[i] and, on upload, to the register at the same
	// index in gainregs.
	for (int i = 0; i < 4; i++) {
	String[] names = new String[]{"GreenB", "Blue", "Red", "GreenR"};
	// Limits are in dB: gainToDBGain(1.0) is 0 dB and gainToDBGain(7.96875) is about 18.03 dB,
	// where 7.96875 is 255/32.
	ni_gainrgb[i]	= new MuiNumInput(this, frases, "Digital "+names[i]+" Gain", null, new RefDblVar(_state.gainrgb[i]), new MoiConstraintDbl( gainToDBGain(1.0), gainToDBGain(7.96875)), new MoiStrDbl(102, 1, MuiStyle1.intWidth), new MoiIncDecDbl(3.0), MuiStyle1.intWidth, -532611072);
		ni_gainrgb[i].setUnits(frases, "dB");
	}

	ni_gaingang		= new MuiNumInput(this, frases, "Digital Gain", null, new RefDblVar(_state.gaingang), new MoiConstraintDbl( gainToDBGain(1.0), gainToDBGain(7.96875)), new MoiStrDbl(102, 1, MuiStyle1.intWidth), new MoiIncDecDbl(3.0), MuiStyle1.intWidth, -732889088);
		ni_gaingang.setUnits(frases, "dB");
		ni_gaingang.setTip(frases, "Increased gain allows capturing dark scenes, but at the expense of slightly decreased image quality due to increased random noise.  Whenever possible, increase illumination or increase exposure instead of increasing gain.");

	// Analog gain is a power of two from 1 to 8; camUploadState_2 sends MathX.ilog2a of it and
	// camDownloadState rebuilds it as 1 << (field & 3), so 8 goes out as 3 and comes back as 8.
	ni_analogGain	= new MuiNumInput(this, frases, "Analog Gain", null, new RefIntVar(_state.analogGain), new MoiConstraintLongBit(1L, 8L), new MoiStrLong(10), new MoiIncDecLongBit(), MuiStyle1.intWidth, -1069481984);
		ni_analogGain.setUnits(frases, "x");
		ni_analogGain.setTip(frases, "Increased gain allows capturing dark scenes, but at the expense of slightly decreased image quality due to increased random noise.  Whenever possible, increase illumination or increase exposure instead of increasing gain.");

	ni_aacMin		= new MuiNumInput(this, frases, "AGC Analog Gain Min", null, new RefIntVar(_state.aacMin), new MoiConstraintLongBit(1L, 8L), new MoiStrLong(10), new MoiIncDecLongBit(), MuiStyle1.intWidth, -1069481952);
		ni_aacMin.setUnits(frases, "x");
		ni_aacMin.setTip(frases, "The minimum value of Analog Gain settable by Automatic Gain Control (AGC).");

	// Card: Regs:  Raw Communication to Register
	btn_rawread		 	= new MuiButton(this, frases, "Read Register", MuiStyle1.intWidth, 65600);
	btn_rawwrite 	 	= new MuiButton(this, frases, "Write Register", MuiStyle1.intWidth, 65600);
	btn_rawdump	  	 	= new MuiButton(this, frases, "Dump Registers", MuiStyle1.intWidth, 65600);
	// The address accepts only even values from 0 to 0xFFFF, shown in hexadecimal and stepped by
	// 2, matching the step-2 walk of the raw dump in muiAction.
	ni_rawadrs			= new MuiNumInput(this, frases, "Register Adrs", null, new RefIntVar(0), new MoiConstraintLongMod(0L,0x0000FFFFL,2L), new MoiStrLong(16, 0x0000FFFFL, true), new MoiIncDecLong(2L), MuiStyle1.intWidth, -1069481984);
	ni_rawdata			= new MuiNumInput(this, frases, "Register Data", null, new RefIntVar(0), new MoiConstraintLong(0L,0x0000FFFFL), new MoiStrLong(16, 0x0000FFFFL, true), new MoiIncDecLong(1L), MuiStyle1.intWidth, -1069481984);
	// With autoReadReg on, entering an address reads that register at once; with autoRiteReg on,
	// entering data writes it; muiAction handles both cases.
	on_autoReadReg		= new MuiOnInput(this, new RefIntVar(_state.autoReadReg), -1, 1, frases, "Auto", "Auto Read upon Adrs Entry", true, true, 48);
	on_autoRiteReg		= new MuiOnInput(this, new RefIntVar(_state.autoRiteReg), -1, 1, frases, "Auto", "Auto Write upon Data Entry", true, true, 48);
		on_autoReadReg.setTip(frases, "Auto read upon Adrs entry.");
		on_autoRiteReg.setTip(frases, "Auto write upon Data entry.");

	// The chosen value is written unchanged to register 12400; value 1 also makes camUploadState_2
	// load four fixed values into the neighboring registers first.
	lst_testdata =  new MuiListInput(this, new RefIntVar(_state.testdata), frases, "Test Data"				, MuiStyle1.intWidth, true, 0x0);
	lst_testdata.addItem(frases, "Disabled", 0x0000);				
	lst_testdata.addItem(frases, "Solid Color", 0x0001);
	lst_testdata.addItem(frases, "100% Color Bar", 0x0002);
	lst_testdata.addItem(frases, "Faded Color Bar", 0x0003);
	lst_testdata.addItem(frases, "Walking 1's", 0x0100);
	lst_testdata.fixVar();
		lst_testdata.setTip(frases, "Set camera to generate a synthetic test image, instead of a real image.  If the test image can be captured and displayed but real images are always black, check the exposure setting, the lens (iris) setting, and whether there is sufficient illumination.");

	// Its value feeds state.enableColorGain, which setMuiDisable uses to enable the four color
	// gains and setMuiConstraints uses to lower the gang gain's ceiling.
	on_colorGain	= new MuiOnInput(this, new RefIntVar(_state.enableColorGain), -1, 1, frases, "Color Gains", true, true, 48);

	// Card: AOI
	ni_aoiLeft		= new MuiNumInput(this, frases, "AOI  Left"	 , "AOI Left"						, new RefIntVar(_state.aoiLeft  ), new MoiConstraintLongMod(0L, _state.MAXWIDTH-_state.MINWIDTH, _state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(_state.MODWIDTH), MuiStyle1.intWidth*4/8, -1069481984);
	// AOI inputs step in MODWIDTH and MODHEIGHT units and Left runs 0 to MAXWIDTH-MINWIDTH;
	// setMuiConstraints replaces these ranges once binning and subsampling are known.
	ni_aoiWidth		= new MuiNumInput(this, frases, "Width"	 , "AOI Width"							, new RefIntVar(_state.aoiWidth ), new MoiConstraintLongMod(_state.MINWIDTH, _state.MAXWIDTH, _state.MODWIDTH), new MoiStrLong(10), new MoiIncDecLong(_state.MODWIDTH), MuiStyle1.intWidth*4/8, -1069481984);
	ni_aoiTop		= new MuiNumInput(this, frases, "Top"  , "AOI Top"								, new RefIntVar(_state.aoiTop   ), new MoiConstraintLongMod(0L, _state.MAXHEIGHT-_state.MINHEIGHT, _state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(_state.MODHEIGHT), MuiStyle1.intWidth*4/8, -1069481984);
	ni_aoiHeight	= new MuiNumInput(this, frases, "Height", "AOI Height"							, new RefIntVar(_state.aoiHeight), new MoiConstraintLongMod(_state.MINHEIGHT, _state.MAXHEIGHT, _state.MODHEIGHT), new MoiStrLong(10), new MoiIncDecLong(_state.MODHEIGHT), MuiStyle1.intWidth*4/8, -1069481984);
		ni_aoiLeft.setTip(frases,	"The left edge of the area of interest.");
		ni_aoiTop.setTip(frases,	"The top edge of the area of interest.");
		ni_aoiWidth.setTip(frases,	"The width of the area of interest.  Capturing fewer columns decreases the image size.");
		ni_aoiHeight.setTip(frases,	"The height of the area of interest.  Capturing fewer lines decreases the image size and allows a faster frame rate.");

	// While a center toggle is on, setStateConstraints computes the matching Left or Top and
	// setMuiDisable greys out that input.
	on_aoiLeftCenter = new MuiOnInput(this, new RefIntVar(_state.aoiLeftCenter), -1, 1, frases, "Center  AOI Width", "Center AOI Width/Left"   , true, true, 48);
		on_aoiLeftCenter.setTip(frases, "Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");
	on_aoiTopCenter = new MuiOnInput(this, new RefIntVar(_state.aoiTopCenter), -1, 1, frases,  "AOI Top", "Center AOI Height/Top"    , true, true, 48);
		on_aoiTopCenter.setTip(frases, "Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");

	// Each value packs two letters: camDownloadState puts 'T' or 'B' in the low byte and 'R' or
	// 'L' in the high byte, and camUploadState_2 tests those same bytes.
	lst_scanDirection =  new MuiListInput(this, new RefIntVar(_state.scanDirection), frases, "Scan Direction"				, MuiStyle1.intWidth, true,	 0);
	lst_scanDirection.addItem(frases,"L-R/T-B", IntX.CC('R', 'T'));
	lst_scanDirection.addItem(frases,"L-R/B-T", IntX.CC('R', 'B'));
	lst_scanDirection.addItem(frases,"R-L/T-B", IntX.CC('L', 'T'));
	lst_scanDirection.addItem(frases,"R-L/B-T", IntX.CC('L', 'B'));
	lst_scanDirection.fixVar();
		lst_scanDirection.setTip(frases, "Change orientation of the captured image.  L-R/T-B is the normal default.");
	// Values are 256 + n: the high byte (1) is the horizontal factor and the low byte n the
	// vertical one, as unpacked into horizBin and vertBin throughout; 257 means no subsampling.
	lst_subsample =  new MuiListInput(this, new RefIntVar(_state.subsample), frases, "Subsample"				, MuiStyle1.intWidth, true,	 0);
	lst_subsample.addItem(frases,"Disabled", 256+(1));
	lst_subsample.addItem(frases,"1\u00d72", 256+(2));
	lst_subsample.addItem(frases,"1\u00d74", 256+(4));
	lst_subsample.addItem(frases,"1\u00d78", 256+(8));
	lst_subsample.addItem(frases,"1\u00d716", 256+(16));
	lst_subsample.addItem(frases,"1\u00d732", 256+(32));
	lst_subsample.addItem(frases,"1\u00d764", 256+(64));
	lst_subsample.fixVar();
		lst_subsample.setTip(frases, "Subsample the selected AOI, producing an image of lower resolution, smaller size, and a faster frame rate.");

	// 2×1 is 513 (horizontal 2, vertical 1) and 2×2 is 514; camUploadState_2 maps them to bits
	// 0x11 and 0x22, and setStateConstraints keeps binning off whenever subsampling or AEC is on.
	lst_binning =  new MuiListInput(this, new RefIntVar(_state.binning), frases, "Binning"				, MuiStyle1.intWidth, true,	 0);
	lst_binning.addItem(frases,"Disabled", 256+(1));
	lst_binning.addItem(frases,"2\u00d71", 256+256+(1));
	lst_binning.addItem(frases,"2\u00d72", 256+256+(2));
	lst_binning.fixVar();
		lst_binning.setTip(frases, "Bin within the selected AOI, producing an image of lower noise, lower resolution, smaller size, and a faster frame rate.");

	// Three-bit fields, 0 to 7; camUploadState_2 shifts them to bits 13, 10 and 4 of their
	// registers, and camDownloadState masks them back with & 7.
	ni_outputSlewRate  = new MuiNumInput(this, frases, "Output Slew Rate"	, null, new RefIntVar(_state.outputSlewRate ), new MoiConstraintLong(0L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -1069481984);
	ni_pixclkSlewRate  = new MuiNumInput(this, frases, "PixClk Slew Rate"	, null, new RefIntVar(_state.pixclkSlewRate), new MoiConstraintLong(0L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -1069481984);
	ni_pixclkPhase	   = new MuiNumInput(this, frases, "PixClk Phase"		, null, new RefIntVar(_state.pixclkPhase  ), new MoiConstraintLong(0L, 7L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -1069481984);
		ni_outputSlewRate.setTip(frases,  modeNote + "  " + sensorNote);
		ni_pixclkSlewRate.setTip(frases,  modeNote + "  " + sensorNote);
		ni_pixclkPhase.setTip(frases,     modeNote + "  " + sensorNote);
	
	btn_reset = new MuiButton(this, frases, "Reset Camera", MuiStyle1.intWidth, 65600);
		btn_reset.setTip(frases, "After disconnecting and reconnecting the camera while powered on (not recommended),"
		+ "a reset may be needed to ensure proper operation.");
	// Line length (hBlank) steps by MODHBLANK and frame length (vBlank) by 1; setMuiDisable lets
	// the user edit them only on MT9M021, because for SV9M021 setStateConstraints derives both
	// from the requested frame period.
	ni_hBlank	  = new MuiNumInput(this, frases, "Line Length", null, 	new RefIntVar(_state.hBlank), new MoiConstraintLongMod(_state.MINHBLANK, _state.MAXHBLANK, _state.MODHBLANK), new MoiStrLong(10), new MoiIncDecLong(_state.MODHBLANK), MuiStyle1.intWidth, isMT9M021 ? 4259840 : 8);
	ni_vBlank	  = new MuiNumInput(this, frases, "Frame Length", null, new RefIntVar(_state.vBlank), new MoiConstraintLong(_state.MINVBLANK, _state.MAXVBLANK), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, isMT9M021 ? 4259840 : 8);
	if (isMT9M021){
		ni_hBlank.setTip(frases,  modeNote + "  " + sensorNote);
		ni_vBlank.setTip(frases,  modeNote + "  " + sensorNote);
	} else {
		ni_hBlank.setTip(frases,  "An internal camera parameter, of interest to Technical Support.");
		ni_vBlank.setTip(frases,  "An internal camera parameter, of interest to Technical Support.");
	}

	// Short and long exposure exclude each other and setStateConstraints clears both in video mode
	// 115; each one changes the range getExposureLimits returns.
	on_microExposure= new MuiOnInput(this,  new RefIntVar(_state.microExposure),-1, 1, frases, "Enable Short Exposure", true, true, 48);
		on_microExposure.setTip(frases, "Alter the range of the Exposure control to allow only short exposures, but with finer granularity.");
	on_macroExposure= new MuiOnInput(this,  new RefIntVar(_state.macroExposure),-1, 1, frases, "Enable Long Exposure", true, true, 48);
		on_macroExposure.setTip(frases, "Alter the range of the Exposure control to allow exposures which lengthen the frame period;  otherwise, the allowable exposure is limited by the "
			+ ((isSV9M021)?"selected Frame Rate (i.e. frame period)."  :"Frame Period."));

	// Exposure is in milliseconds, as framePeriod is 1000 over a rate in Hz; the initial 0 to 200
	// range is replaced by getExposureLimits' result in setMuiConstraints.
	ni_exposure		  = new MuiNumInput(this, frases, "Exposure"				, null, new RefDblVar(_state.exposure	), new MoiConstraintDblTime(0.0, 200.0), new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7,       2, 2), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -967770112);  
	ni_exposure.setTip(frases,    "The camera's exposure period (shutter speed).  When using AC powered lighting, set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec in the U.S. and other locations using 60 Hz, 10.0 msec in Europe and other locations using 50 Hz) to avoid uneven exposures.");

	// Both inputs edit state.framePeriod; the flip shows framePeriod1 in mode 99 and framePeriod2
	// (SV9M021 only) in mode 115, and getMuiInput reads whichever one raised the event.
	ni_framePeriod1	  = new MuiNumInput(this, frases, (isSV9M021)?"Frame Rate":"Frame Period", "Frame Period"				, new RefDblVar(_state.framePeriod	), new MoiConstraintDblTime(0.010, 40.0, 4000-1), new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 131075, 131072, 2), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069477888);  
	ni_framePeriod2   = new MuiNumInput(this, frases, "Max Exposure"				, null, new RefDblVar(_state.framePeriod	), new MoiConstraintDblTime(0.010, 40.0, 4000-1), new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 131075, 2, 2), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069477888);  
    if (isMT9M021){
        ni_framePeriod1.setTip(frases,    "The camera's frame period or frame rate in Free-Run mode, "
			+ " as computed from the camera's operating parameters.");
        ni_framePeriod2.setTip(frases,    "The camera's frame period or frame rate in Free-Run mode, "
			+ " as computed from the camera's operating parameters.");   
    }else{
	ni_framePeriod1.setTip(frases,    "The camera's frame period or frame rate in Free-Run mode.  A longer frame period (slower frame rate) allows for a longer exposure.");
	ni_framePeriod2.setTip(frases,    "The camera's frame period.  A longer frame period allows for a longer exposure.");
    }

	// Both models store 99 for the free-running entry and 115 for the board-controlled one, and
	// the rest of the code tests only these two numbers; for any other model the list stays empty.
	lst_videoMode =  new MuiListInput(this, new RefIntVar(_state.videoMode), frases,    "Video Mode"				, MuiStyle1.intWidth, true,	 0);
	if (isSV9M021){
	lst_videoMode.addItem(frases,"Free-run", 99);
	lst_videoMode.addItem(frases,"Controlled", 115);
	lst_videoMode.setTip(frases,
		"In Free-Run mode the camera exposure and read-out is free-running.  Otherwise, "
		+ "exposure and read-out are controlled by the imaging board, with the option of triggering.");
	}else if (isMT9M021){
    lst_videoMode.addItem(frases,"Master", 99);
	lst_videoMode.addItem(frases,"Trigger", 115);
	lst_videoMode.setTip(frases,
		"In Master mode the camera exposure and read-out is free-running.  Otherwise, "
		+ "exposure and read-out are controlled by the imaging board, with the option of triggering.");
	}
	lst_videoMode.fixVar();

	// Both toggles write the shared state.expMult with on-values 50 and 60; a non-zero expMult
	// makes setStateConstraints align exposure to 1000/(2·expMult) ms, 10 ms for 50 and about
	// 8.333 ms for 60.
	on_expMult50 = new MuiOnInput(this, new RefIntVar(_state.expMult), -1,	50, frases, "Exp. Mult. of 1/50", "Exp. Mult. of 1/50", true, true, 48);
	on_expMult60 = new MuiOnInput(this, new RefIntVar(_state.expMult), -1,	60, frases, "of 1/60", "Exp. Mult. of 1/60", true, true, 48);
		on_expMult50.setTip(frases, "Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
		on_expMult60.setTip(frases, "Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S. and other locations) so as to avoid imaging artifacts when using AC powered lighting.");

	// AGC and AAC work only under AEC: setStateConstraints clears both whenever aec is 0, and
	// setMuiDisable greys their toggles.
	on_aec			= new MuiOnInput(this, new RefIntVar(_state.aec), -1,	1, frases, "Auto", "Auto Exp. Control", true, true, 48);
		on_aec.setTip(frases, "Enable automatic exposure control (AEC).");
	on_agc			= new MuiOnInput(this, new RefIntVar(_state.agc), -1,	1, frases, "Auto", "Auto Digital Gain Control", true, true, 48);
		on_agc.setTip(frases, "Enable automatic digital gain control (AGC).  AGC is only available when automatic exposure control (AEC) is enabled.");
	on_aac			= new MuiOnInput(this, new RefIntVar(_state.aac), -1,	1, frases, "Auto", "Auto Analog Gain Control", true, true, 48);
		on_aac.setTip(frases, "Enable automatic analog gain control (AGC).  AGC is only available when automatic exposure control (AEC) is enabled.");

	// The index is the code camCommand_2 receives: 0 reads back automatic exposure and gain, 1
	// resets, 2 runs the column correction calibration.
	btn_camCommand[0]		= new CameraControlPanel.CamCommandButton(0, this, frases, "Download Settings"    , "Download AGC/AEC Settings", MuiStyle1.intWidth, 65600);
		btn_camCommand[0].setTip(frases, "Retrieve and display the camera's current AGC/AEC settings.");
	btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, frases, "Column Correction Calibration", MuiStyle1.intWidth, 65600);
		btn_camCommand[2].setTip(frases, "Recalibrate the column correction coefficients.");
	btn_camCommand[1]				= new CameraControlPanel.CamCommandButton(1, this, frases, "Reset Camera", MuiStyle1.intWidth, 65600);
		btn_camCommand[1].setTip(frases, "After disconnecting and reconnecting the camera while powered on (not recommended),"
			+ "a reset may be needed to ensure proper operation.");

	// Values 0, 'e' and 'i' become register bits 0, 0x100 and 0x180 in camUploadState_2.
	lst_strobe =  new MuiListInput(this, new RefIntVar(_state.strobe), frases, "Strobe Mode"				, MuiStyle1.intWidth, true,	 0);
	lst_strobe.addItem(frases,"Disabled", 0);
	lst_strobe.addItem(frases,"Enabled", 'e');
	lst_strobe.addItem(frases,"Inverted", 'i');
	lst_strobe.fixVar();
		lst_strobe.setTip(frases, "Enable the strobe output signal to be active during the entire exposure, and optionally inverted.");

	
	// Offset and target brightness share the range 0 to 2047 (16*128-1) and are sent to the sensor
	// unscaled.
	ni_offset		= new MuiNumInput(this, frases, "Offset", null, new RefIntVar(_state.offset), new MoiConstraintLong(0L, 16*128-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -732889088);
		ni_offset.setTip(frases, "Adjust the pixel offset, or black level.");
		
	ni_aegcTarget  = new MuiNumInput(this, frases, "AEC/AGC Target Brightness", null, new RefIntVar(_state.aegcTarget), new MoiConstraintLong(0L, 16*128-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle1.intWidth, -1069481952);
		ni_aegcTarget.setTip(frases, "The average pixel value which the AEC and AGC strives to achieve.");

	// AEC limits are in ms; setMuiConstraints clamps both into the current exposure range and pins
	// aecMax to its top while aecMaxmax is set.
	ni_aecMax		= new MuiNumInput(this, frases, "AEC Maximum", null, new RefDblVar(_state.aecMax), new MoiConstraintDblTime(0.0, 99999.0), new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_aecMax.setTip(frases, "The maximum value of Exposure settable by the Automatic Exposure Control (AEC).");
	ni_aecMin		= new MuiNumInput(this, frases, "AEC Minimum", null, new RefDblVar(_state.aecMin), new MoiConstraintDblTime(0.0, 99999.0), new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_aecMin.setTip(frases, "The minimum value of Exposure settable by the Automatic Exposure Control (AEC).");
	on_aecMaxmax	= new MuiOnInput(this, new RefIntVar(_state.aecMaxmax), -1, 1, frases,  "Max", "AEC Max Max", true, true, 48);
		on_aecMaxmax.setTip(frases, "Force the AEC Maximum to the maximum allowable value, dependent on the current Frame Rate and other settings.");

	// The rate is sent as round(rate·256), so 1.0 becomes 256 and the upper limit 2.0 becomes 512.
	ni_aegcRate 	 = new MuiNumInput(this, frases, "AEC/AGC Rate", null, new RefDblVar(_state.aegcRate), new MoiConstraintDbl(0.1, 2.0), new MoiStrDbl(102, 3, MuiStyle1.intWidth), new MoiIncDecDbl(0.01), MuiStyle1.intWidth, -1069481952);
		ni_aegcRate.setTip(frases, "The rate at which AEC & AGC adjust the Exposure & Gain so as to approach the target pixel intensity."
						+  "  Higher values cause quicker & larger adjustments; values greater than 1.0 may cause overshoot of the target.");

	// Window values step by 2 because setStateConstraints clears bit 0 of each, and the upload
	// again rounds to even values after dividing by the bin factor.
	ni_aegcLeft		= new MuiNumInput(this, frases, "AEC/AGC AOI  Left", "AEC/AGC AOI Left", new RefIntVar(_state.aegcLeft  ), new MoiConstraintLongMod(0L, _state.MAXWIDTH-2,2L), new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle1.intWidth*4/8, -1069481952);
	ni_aegcWidth	= new MuiNumInput(this, frases, "Width", "AEC/AGC AOI Width", new RefIntVar(_state.aegcWidth ), new MoiConstraintLongMod(_state.MINWIDTH, _state.MAXWIDTH,2L), new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle1.intWidth*4/8, -1069481952);
	ni_aegcTop		= new MuiNumInput(this, frases, "Top", "AEC/AGC AOI Top", new RefIntVar(_state.aegcTop	 ), new MoiConstraintLongMod(0L, _state.MAXHEIGHT-2,2L), new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle1.intWidth*4/8, -1069481952);
	ni_aegcHeight	= new MuiNumInput(this, frases, "Height", "AEC/AGC AOI Height", new RefIntVar(_state.aegcHeight), new MoiConstraintLongMod(_state.MINHEIGHT, _state.MAXHEIGHT,2L), new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle1.intWidth*4/8, -1069481952);
		ni_aegcLeft.setTip(frases,		"The left edge of the area of interest used to evaluate image intensity for AEC/AGC.");
		ni_aegcTop.setTip(frases,		"The top edge of the area of interest used to evaluate image intensity for AEC/AGC..");
		ni_aegcWidth.setTip(frases,		"The width of the area of interest used to evaluate image intensity for AEC/AGC.");
		ni_aegcHeight.setTip(frases,	"The height of the area of interest used to evaluate image intensity for AEC/AGC.");
	on_aegcAoiMax = new MuiOnInput(this, new RefIntVar(_state.aegcAoiMax), -1,	1, frases,  "AEC/AGC AOI Max", true, true, 48);
		on_aegcAoiMax.setTip(frases, "Force the AEC/AGC AOI to cover the entire image.");

	// The index is the code camStatus receives: 0 reads the temperature, 1 reads the AEC/AGC image
	// mean.
	btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, frases,    "Update Temp.", MuiStyle1.intWidth, 64);
	btn_camStatus[1] = new CameraControlPanel.CamStatusButton(1, this, frases,      "Update Mean", MuiStyle1.intWidth, 64);

	// Card: "Misc"
	lst_rowNoiseCorrection =  new MuiListInput(this, new RefIntVar(_state.rowNoiseCorrection), frases, "Row Noise Correction"				, MuiStyle1.intWidth, true,	 0);
	lst_rowNoiseCorrection.addItem(frases,"Disabled", 0);
	lst_rowNoiseCorrection.addItem(frases,"Enabled", 1);
	lst_rowNoiseCorrection.fixVar();

	// Values 0, 1 and 2 add no bits, 0x8000 and 0xc000 to the correction register in
	// camUploadState_2.
	lst_columnCorrection =  new MuiListInput(this, new RefIntVar(_state.columnCorrection), frases, "Column Correction"				, MuiStyle1.intWidth, true,	 0);
	lst_columnCorrection.addItem(frases,"Disabled", 0);
	lst_columnCorrection.addItem(frases,"Normal Range", 1);
	lst_columnCorrection.addItem(frases,"Double Range", 2);
	lst_columnCorrection.fixVar();

	lst_blackLevelCorrection =  new MuiListInput(this, new RefIntVar(_state.blackLevelCorrection), frases, "Black Level Correction"				, MuiStyle1.intWidth, true,	 0);
	lst_blackLevelCorrection.addItem(frases,"Disabled", 0);
	lst_blackLevelCorrection.addItem(frases,"Enabled", 1);
	lst_blackLevelCorrection.fixVar();

	// Initialize state and constraints from the inputs
	
	getMuiInput(_state, null);
	// Order matters: getMuiInput has just copied the new widgets' values into _state,
	// setStateConstraints normalizes them, and setMuiConstraints sizes widget ranges from the
	// normalized values; obj null means no single control is favored.
	setStateConstraints(null, _state);
	setMuiConstraints(null, _state);



	// Assemble interface panel from menu items

	MuiPanel pan_chan = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_chan, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(pan_chan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(pan_chan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging);

	MuiPanel pan_timing = new MuiPanel(new GridBagLayout());
	// Pages: 99 shows framePeriod1; 115 shows framePeriod2 for SV9M021 or an empty panel
	// otherwise; ' ' is the empty page setMuiDisable picks while long exposure is on.
	flp_frameperiod = new MuiFlip();
	flp_frameperiod.addFlip(99, ni_framePeriod1);
	if (isSV9M021){
		flp_frameperiod.addFlip(115,   ni_framePeriod2);
	} else
	flp_frameperiod.addFlip(115, new MuiPanel()); 
	flp_frameperiod.addFlip(' ', new MuiPanel());
	AwtX.gridBagAdd(pan_timing, 0, -1, 3, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, flp_frameperiod);
	AwtX.gridBagAdd(pan_timing, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, on_aec);
	AwtX.gridBagAdd(pan_timing, 1, -1, 2, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure, new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_timing, 0, -1, 3, 1,1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_timing, 1, -1, 1, 1,
		1.0, 1.0, GridBagConstraints.EAST, on_expMult50);
	AwtX.gridBagAdd(pan_timing, 2, -1, 1, 1,
		1.0, 1.0, GridBagConstraints.EAST, on_expMult60);

	MuiPanel pan_trig = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
	AwtX.gridBagAdd(pan_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobe);
	AwtX.gridBagAdd(pan_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pixelClkFreq);
	AwtX.gridBagAdd(pan_trig, 0, -1, 2, 1, GridBagConstraints.EAST, on_macroExposure);
	AwtX.gridBagAdd(pan_trig, 0, -1, 2, 1, GridBagConstraints.EAST, on_microExposure);
	AwtX.gridBagAdd(pan_trig, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(50));

	MuiPanel pan_info = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ID);
	AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_revision);
	AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sensorTemp);
	AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[0], MuiStyle.getScaledVerticalInsets(50));

	MuiPanel pan_colors = new MuiPanel(new GridBagLayout());
	// On MT9M021 the four color gains get their own White Balance card; on SV9M021 the same
	// widgets go on the Misc card instead.
	if(isMT9M021){
	AwtX.gridBagAdd(pan_colors, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
	AwtX.gridBagAdd(pan_colors, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
	AwtX.gridBagAdd(pan_colors, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
	AwtX.gridBagAdd(pan_colors, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);
	}
	
	MuiPanel pan_dope = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_dope, 0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, txt_camMinMaxDope);
	
	MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
	if(isSV9M021){
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);
	}
	
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hBlank);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vBlank);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testdata);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_rowNoiseCorrection);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_columnCorrection);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_blackLevelCorrection);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_pixclkSlewRate);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_outputSlewRate);
	AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_pixclkPhase);
	if (isMT9M021 && on_embeddedData != null)
		AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, on_embeddedData);
	
	MuiPanel pan_AGC = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_AGC, 1, -1, 1, 1, GridBagConstraints.WEST,on_aecMaxmax, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_AGC, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecMax);
	AwtX.gridBagAdd(pan_AGC, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aecMin);
	AwtX.gridBagAdd(pan_AGC, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aacMin);
	AwtX.gridBagAdd(pan_AGC, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aegcTarget);
	AwtX.gridBagAdd(pan_AGC, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aegcRate); 
	
	MuiPanel pan_AGCAOI = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_AGCAOI,  0, -1, 1, 1, GridBagConstraints.EAST, ni_aegcLeft, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_AGCAOI,  2, -1, 1, 1, GridBagConstraints.EAST, ni_aegcTop, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_AGCAOI,  1, -1, 1, 1, GridBagConstraints.EAST, new Label(" "));
	AwtX.gridBagAdd(pan_AGCAOI,  0, -1, 1, 1, GridBagConstraints.EAST, ni_aegcWidth);
	AwtX.gridBagAdd(pan_AGCAOI,  2, -1, 1, 1, GridBagConstraints.EAST, ni_aegcHeight);
	AwtX.gridBagAdd(pan_AGCAOI,  0, -1, 2, 1, GridBagConstraints.CENTER, on_aegcAoiMax);
	AwtX.gridBagAdd(pan_AGC,  0, -1, 2, 1, GridBagConstraints.EAST, pan_AGCAOI);
	
	// The AEC/AGC mean display and its update button are only laid out for MT9M021.
	if (isMT9M021){
		AwtX.gridBagAdd(pan_AGC,  0, -1, 1, 1, GridBagConstraints.EAST, ni_aegcMean);
		AwtX.gridBagAdd(pan_AGC,  0, -1, 1, 1, GridBagConstraints.EAST, btn_camStatus[1], MuiStyle.getScaledVerticalInsets(50));
	}
	
	MuiPanel pan_AGC2 = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_AGC2, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiScrollPanel(pan_AGC, 0, 0));
	AwtX.gridBagAdd(pan_AGC2, 0, -1, 1, 1, GridBagConstraints.CENTER, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
	
	MuiPanel pan_regs = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_regs, 0, -1, 2, 1, GridBagConstraints.EAST, ni_rawadrs);
	AwtX.gridBagAdd(pan_regs, 0, -1, 2, 1, GridBagConstraints.EAST, ni_rawdata);
	AwtX.gridBagAdd(pan_regs, 1, -1, 1, 1, GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pan_regs, 1, -1, 1, 1, GridBagConstraints.EAST, btn_rawwrite);
	AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1, GridBagConstraints.EAST, on_autoRiteReg);
	AwtX.gridBagAdd(pan_regs, 1, -1, 1, 1, GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());

	MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, on_aac);
	AwtX.gridBagAdd(pan_gain, 1, -1, 1, 1, GridBagConstraints.EAST, ni_analogGain);
	AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, on_agc);
	AwtX.gridBagAdd(pan_gain, 1, -1, 1, 1, GridBagConstraints.EAST, ni_gaingang);
	AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_gain, 1, -1, 1, 1,GridBagConstraints.EAST,ni_offset);
    AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1,1.0,0.0,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0,0,0,0));

	MuiPanel pan_dimens = new MuiPanel(new GridBagLayout());
	if (isMT9M021){
	AwtX.gridBagAdd(pan_dimens, 0, -1, 2, 1, GridBagConstraints.EAST, lst_scanDirection);
	}
	AwtX.gridBagAdd(pan_dimens, 0, -1, 2, 1, GridBagConstraints.EAST, lst_subsample);
	AwtX.gridBagAdd(pan_dimens, 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning);
	AwtX.gridBagAdd(pan_dimens,  0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_dimens,  1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_dimens,  0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
	AwtX.gridBagAdd(pan_dimens,  1, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
	AwtX.gridBagAdd(pan_dimens,  0, -1, 1, 1, GridBagConstraints.WEST, on_aoiLeftCenter);
	AwtX.gridBagAdd(pan_dimens,  1, -1, 1, 1, GridBagConstraints.WEST, on_aoiTopCenter);

	// Assemble cards into control panel

	card = new MuiCard(this, 589824);
	// The card names given here, "Chan." above all, are what showAndTell and setMuiDisable compare
	// against.
	card.addCard(frases,  "Chan.",	"CamChan",	"Communication",	pan_chan);
	card.addCard(frases,  "Gain",	"CamGain",	"Gain & Offset",	pan_gain);
	if(isMT9M021)
		card.addCard(frases,  "ClrGain",	"CamGain2",	"White Balance",	pan_colors);
	card.addCard(frases,  "Timing",	"CamTiming",	"Timing & Trigger",	pan_trig);
	card.addCard(frases,  "AOI",	"CamAOI",	"Area of Interest",	pan_dimens);
	card.addCard(frases,  "AGC/AEC",	"CamAGC",	"Auto Gain & Exposure",	new MuiScrollPanel(pan_AGC2, 0, 3));
	card.addCard(frases,  "Misc",	"CamMisc",	"Miscellaneous",	new MuiScrollPanel(pan_misc, 0, 3));
	card.addCard(frases,  "Info",	"CamInfo",	"Information",	new MuiScrollPanel(pan_info, 0, 3));
	// Raw register access and the PLL dope cards appear for MT9M021, or for any model when hints
	// contains "EpixMode".
	if(isMT9M021 || hints.indexOf("EpixMode")>=0)
		card.addCard(frases,  "Regs",	"CamRegs",	pan_regs, "Chip Registers");
	if(isMT9M021 || hints.indexOf("EpixMode")>=0)
		card.addCard(frases,  "Dope",	"CamDope",	pan_dope, "Chip Dope");

	// The exposure box sits below the cards and is flipped to the empty page while the
	// communication card is current.
	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true , new MuiBox1(frases, "Exposure & Rate", pan_timing, 3407872, 0.5));

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.NORTH, card);
	swingAdd(BorderLayout.CENTER, flp_panexp);
	swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3538944));


	// Setting NOSHOWANDTELL in flags lets a caller defer opening the channel and refreshing the
	// panel.
	if ((flags & NOSHOWANDTELL) == 0)
		showAndTell();
	}


	synchronized void rs232open(SerialControlParms parms, boolean flag)
	{
	// Normalizes the shared state before the base class opens the channel, so the open path
	// already sees values that satisfy setStateConstraints.
	setStateConstraints(null, state);
	super.rs232open(parms, flag);
	}


	/**
	 * Configure drawn UI according to current operating modes.
	 */
	protected void setMuiDisable(CameraState _state)
	{
	// connected is true for an open or offline channel. The second setActive argument is 3 for the
	// display-only fields, 4 for inputs that a mode (automatic control, centering, model) has
	// disabled while connected, and 0 otherwise.
	SiliconVideo9M021State state = (SiliconVideo9M021State) _state;
	boolean connected = isChannelOpenOrOffline();
	isChannelOpen();
	ni_ID				.setActive(false, connected ? 3 : 0);
	ni_revision			.setActive(false, connected ? 3 : 0);
	ni_sensorTemp		.setActive(false, connected ? 3 : 0);
	ni_aegcMean			.setActive(false, connected ? 3 : 0);
	txt_camMinMaxDope	.setActive(connected?true:false, 0);

	ni_pixelClkFreq		.setActive(connected?true:false, 0);
	btn_rawread			.setActive(connected?true:false, 0);
	btn_rawdump			.setActive(connected?true:false, 0);
	btn_rawwrite		.setActive(connected?true:false, 0);
	ni_rawdata			.setActive(connected?true:false, 0);
	ni_rawadrs			.setActive(connected?true:false, 0);
	on_autoReadReg		.setActive(connected?true:false, 0);
	on_autoRiteReg		.setActive(connected?true:false, 0);
	// Manual gains lock while their automatic control is on; camUploadState_2 reads the camera's
	// chosen values back when that control is switched off.
	ni_analogGain		.setActive(connected && state.aac==0 ?true:false, connected ? 4 : 0);
	ni_gaingang			.setActive(connected && state.agc==0 ?true:false, connected ? 4 : 0);
	ni_aacMin			.setActive(connected ?true:false, 0);
	ni_offset			.setActive(connected ?true:false, 0);

	lst_testdata		.setActive(connected?true:false, 0);
	// Color gains need a color model, color gains enabled and AGC off; on a mono model their
	// second argument stays 0 even when connected.
	ni_gainrgb[0]		.setActive(connected && state.isColor && state.enableColorGain!=0 && state.agc==0 ?true:false, connected && state.isColor ? 4 : 0);
	ni_gainrgb[1]		.setActive(connected && state.isColor && state.enableColorGain!=0 && state.agc==0 ?true:false, connected && state.isColor ? 4 : 0);
	ni_gainrgb[2]		.setActive(connected && state.isColor && state.enableColorGain!=0 && state.agc==0 ?true:false, connected && state.isColor ? 4 : 0);
	ni_gainrgb[3]		.setActive(connected && state.isColor && state.enableColorGain!=0 && state.agc==0 ?true:false, connected && state.isColor ? 4 : 0);
	ni_aegcTop			.setActive(connected ?true:false, 0);
	ni_aegcWidth		.setActive(connected ?true:false, 0);
	ni_aegcLeft			.setActive(connected ?true:false, 0);
	ni_aegcHeight		.setActive(connected ?true:false, 0);

	// While centering is on, setStateConstraints computes Top or Left, so that input is locked.
	ni_aoiTop			.setActive(connected && state.aoiTopCenter ==0?true:false, connected ? 4 : 0);
	ni_aoiWidth			.setActive(connected ?true:false, 0);
	ni_aoiLeft			.setActive(connected && state.aoiLeftCenter==0?true:false, connected ? 4 : 0);
	ni_aoiHeight		.setActive(connected ?true:false, 0);
	on_aoiLeftCenter	.setActive(connected ?true:false, 0);
	on_aoiTopCenter		.setActive(connected ?true:false, 0);
	on_aecMaxmax		.setActive(connected ?true:false, 0);
	on_aegcAoiMax		.setActive(connected?true:false, 0);
	ni_aecMax			.setActive(connected && state.aecMaxmax==0?true:false, connected ? 4 : 0);
	ni_aecMin			.setActive(connected?true:false, 0);
	lst_scanDirection	.setActive(connected?true:false, 0);
	lst_subsample		.setActive(connected?true:false, 0);
	lst_binning			.setActive(connected?true:false, 0);
	ni_pixclkSlewRate	.setActive(connected?true:false, 0);
	ni_pixclkPhase		.setActive(connected?true:false, 0);
	ni_outputSlewRate	.setActive(connected?true:false, 0);

	// Reading back automatic settings is enabled only while AEC is on, matching camCommand_2 code
	// 0, which reads the exposure the camera chose.
	btn_camCommand[0]	.setActive(connected && state.aec!=0 ?true:false, 0);
	btn_camCommand[1]	.setActive(connected?true:false, 0);
	btn_camCommand[2]	.setActive(connected?true:false, 0);
	ni_hBlank			.setActive(connected && isMT9M021 ?true:false, connected ? 4 : 0);
	ni_vBlank			.setActive(connected && isMT9M021?true:false, connected ? 4 : 0);
	ni_exposure			.setActive(connected && state.aec==0 ?true:false, connected  ? 4 : 0);
    // Short and long exposure toggles work only in mode 99, in line with setStateConstraints
    // clearing both in mode 115.
    on_microExposure	.setActive(connected && state.videoMode==99?true:false  , 0);
	on_macroExposure	.setActive(connected && state.videoMode==99?true:false , 0);
	// The frame period is editable only on non-MT9M021 models and only in the mode whose flip page
	// shows it; for MT9M021 setStateConstraints derives it from hBlank and vBlank.
	ni_framePeriod1		.setActive(connected && !isMT9M021 && state.videoMode==99?true:false, connected  ? 4 : 0);
	ni_framePeriod2		.setActive(connected && !isMT9M021 && state.videoMode==115?true:false, connected  ? 4 : 0);

	on_expMult50		.setActive(connected?true:false, 0);
	on_expMult60		.setActive(connected?true:false, 0);
	on_aec				.setActive(connected ?true:false, 0);
		on_agc			.setActive(connected && state.aec!=0 ?true:false, 0);
		on_aac			.setActive(connected && state.aec!=0 ?true:false, 0);
	lst_videoMode		.setActive(connected ?true:false, 0);
	lst_strobe			.setActive(connected ?true:false, 0);
	ni_aegcTarget		.setActive(connected ?true:false, 0);
	ni_aegcRate			.setActive(connected ?true:false, 0);
	
	lst_rowNoiseCorrection   .setActive(connected ? true:false, 0);
	lst_columnCorrection     .setActive(connected ? true:false, 0);
	lst_blackLevelCorrection .setActive(connected ? true:false, 0);

    try {
	// The exposure box is hidden on the communication card, the same rule showAndTell applies when
	// it leaves that card.
	flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan."));
	} catch (IllegalArgumentException ex) {}

	try {
	// Long exposure may reach 65535 lines, beyond the frame period, so the frame period page is
	// blanked; otherwise the page follows the video mode.
	if (state.macroExposure != 0)
		flp_frameperiod.setFlip(' ');
		else flp_frameperiod.setFlip(state.videoMode==99?99:115);
	} catch (IllegalArgumentException ex) {}
 
	super.setMuiDisable(state);

	// Placed after super.setMuiDisable so this is the last setting applied to the mean update
	// button.
	btn_camStatus[1].setActive(connected && state.aec!=0 ?true:false, 0);
	}


	protected void getMuiInput(CameraState _state, Object obj)
	{
	// Copies every bound widget into state; obj is the control that raised the event, or null.
	// Only framePeriod and expMult depend on obj, because two widgets share each of those fields.
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;

	state.pixelClkFreq			  = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();
	state.ID					  = ((RefInt) ni_ID.getTheVar()).get();
	state.revision				  = ((RefInt) ni_revision.getTheVar()).get();
	state.sensorTemp			  = ((RefDbl) ni_sensorTemp.getTheVar()).get();
	state.aegcMean				  = ((RefInt) ni_aegcMean.getTheVar()).get();
	state.analogGain			  = ((RefInt) ni_analogGain.getTheVar()).get();
	state.aacMin				  = ((RefInt) ni_aacMin.getTheVar()).get();
	state.gaingang				  = ((RefDbl) ni_gaingang.getTheVar()).get();
	state.offset				  = ((RefInt) ni_offset.getTheVar()).get();
	state.gainrgb[0]			  = ((RefDbl) ni_gainrgb[0].getTheVar()).get();
	state.gainrgb[1]			  = ((RefDbl) ni_gainrgb[1].getTheVar()).get();
	state.gainrgb[2]			  = ((RefDbl) ni_gainrgb[2].getTheVar()).get();
	state.gainrgb[3]			  = ((RefDbl) ni_gainrgb[3].getTheVar()).get();
	state.hBlank				  = ((RefInt) ni_hBlank.getTheVar()).get();
	state.vBlank			  = ((RefInt) ni_vBlank.getTheVar()).get();

	state.aoiLeft				  = ((RefInt) ni_aoiLeft.getTheVar()).get();
	state.aoiWidth				  = ((RefInt) ni_aoiWidth.getTheVar()).get();
	state.aoiTop				  = ((RefInt) ni_aoiTop.getTheVar()).get();
	state.aoiHeight				  = ((RefInt) ni_aoiHeight.getTheVar()).get();
	
	state.aegcLeft				  = ((RefInt) ni_aegcLeft.getTheVar()).get();
	state.aegcWidth				  = ((RefInt) ni_aegcWidth.getTheVar()).get();
	state.aegcTop				  = ((RefInt) ni_aegcTop.getTheVar()).get();
	state.aegcHeight			  = ((RefInt) ni_aegcHeight.getTheVar()).get();

	state.outputSlewRate		  = ((RefInt) ni_outputSlewRate.getTheVar()).get();
	state.pixclkSlewRate		  = ((RefInt) ni_pixclkSlewRate.getTheVar()).get();
	state.pixclkPhase			  = ((RefInt) ni_pixclkPhase.getTheVar()).get();

	state.exposure				  = ((RefDbl) ni_exposure.getTheVar()).get();
	state.aecMax				  = ((RefDbl) ni_aecMax.getTheVar()).get();
	state.aecMin				  = ((RefDbl) ni_aecMin.getTheVar()).get();
	
	state.aecMaxmax				  = on_aecMaxmax.getTheVar().get();
	state.aegcAoiMax			  = on_aegcAoiMax.getTheVar().get();
	state.autoReadReg			  = on_autoReadReg.getTheVar().get();
	state.autoRiteReg			  = on_autoRiteReg.getTheVar().get();
	state.microExposure			  = on_microExposure.getTheVar().get();
	state.macroExposure			  = on_macroExposure.getTheVar().get();
	state.enableColorGain		  = on_colorGain.getTheVar().get();

	state.testdata			      = lst_testdata.getTheVar().get();
	state.aoiLeftCenter			  = on_aoiLeftCenter.getTheVar().get();
	state.aoiTopCenter			  = on_aoiTopCenter.getTheVar().get();
	state.binning                 = lst_binning.getTheVar().get();
	state.subsample               = lst_subsample.getTheVar().get();
	state.scanDirection           = lst_scanDirection.getTheVar().get();
	state.videoMode               = lst_videoMode.getTheVar().get();
	state.strobe                  = lst_strobe.getTheVar().get();
	state.rowNoiseCorrection      = lst_rowNoiseCorrection.getTheVar().get();
	state.columnCorrection        = lst_columnCorrection.getTheVar().get();
	state.blackLevelCorrection    = lst_blackLevelCorrection.getTheVar().get();

	state.aegcTarget        	  = ((RefInt) ni_aegcTarget.getTheVar()).get();
	state.aegcRate                = ((RefDbl) ni_aegcRate.getTheVar()).get();
	// Reading only the input that raised the event keeps the other input's stale copy of
	// framePeriod from overwriting the new value.
	if (obj == ni_framePeriod2)
	state.framePeriod             = ((RefDbl) ni_framePeriod2.getTheVar()).get();
	else state.framePeriod             = ((RefDbl) ni_framePeriod1.getTheVar()).get();
	
	state.aec                = on_aec.getTheVar().get();
	state.agc                = on_agc.getTheVar().get();
	state.aac                = on_aac.getTheVar().get();
	
	// Only the toggle that was clicked writes expMult; both toggles are then reloaded from it so
	// the other one shows the new choice.
	if (obj == on_expMult50)
	state.expMult                 = on_expMult50.getTheVar().get();
	if (obj == on_expMult60)
	state.expMult                 = on_expMult60.getTheVar().get();
	if (obj == on_expMult50 || obj == on_expMult60) {
	on_expMult50.updateVar(state.expMult);
	on_expMult60.updateVar(state.expMult);
	}

	super.getMuiInput(_state, obj);
	}


	protected void setMuiInput(CameraState _state)
	{
	// The reverse of getMuiInput: every state field goes back into its widget, with expMult loaded
	// into both toggles and framePeriod into both inputs.
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;

	txt_camMinMaxDope.updateVar(       state.camMinMaxDope);
	ni_pixelClkFreq.updateVar(         state.pixelClkFreq);
	on_autoReadReg.updateVar(          state.autoReadReg);
	on_autoRiteReg.updateVar(          state.autoRiteReg);
	
	ni_ID.updateVar(         state.ID);
	ni_revision.updateVar(          state.revision);
	ni_sensorTemp.updateVar(          state.sensorTemp);
	ni_aegcMean.updateVar(          state.aegcMean);

	ni_analogGain.updateVar(           state.analogGain);
	ni_aacMin.updateVar(           state.aacMin);
	ni_gaingang.updateVar(             state.gaingang);
	ni_offset.updateVar(             state.offset);
	ni_gainrgb[0].updateVar(           state.gainrgb[0]);
	ni_gainrgb[1].updateVar(           state.gainrgb[1]);
	ni_gainrgb[2].updateVar(           state.gainrgb[2]);
	ni_gainrgb[3].updateVar(           state.gainrgb[3]);

	on_colorGain.updateVar(            state.enableColorGain);
	lst_testdata.updateVar(            state.testdata);
	
	on_aoiLeftCenter.updateVar(        state.aoiLeftCenter);
	on_aoiTopCenter.updateVar(         state.aoiTopCenter);
	ni_aoiTop.updateVar(               state.aoiTop);
	ni_aoiWidth.updateVar(             state.aoiWidth);
	ni_aoiLeft.updateVar(              state.aoiLeft);
	ni_aoiHeight.updateVar(            state.aoiHeight);
	
	ni_aegcTop.updateVar(               state.aegcTop);
	ni_aegcWidth.updateVar(             state.aegcWidth);
	ni_aegcLeft.updateVar(              state.aegcLeft);
	ni_aegcHeight.updateVar(            state.aegcHeight);

	lst_binning.updateVar(              state.binning);
	lst_subsample.updateVar(            state.subsample);
	lst_scanDirection.updateVar(        state.scanDirection);

	ni_outputSlewRate.updateVar(       state.outputSlewRate);
	ni_pixclkSlewRate.updateVar(       state.pixclkSlewRate);
	ni_pixclkPhase.updateVar(          state.pixclkPhase);

	ni_hBlank.updateVar(               state.hBlank);
	ni_vBlank.updateVar(               state.vBlank);

	ni_aecMax.updateVar(               state.aecMax);
	ni_aecMin.updateVar(               state.aecMin);
	on_expMult50.updateVar(            state.expMult);
	on_expMult60.updateVar(            state.expMult);
	on_aecMaxmax.updateVar(            state.aecMaxmax);
	on_aegcAoiMax.updateVar(           state.aegcAoiMax);
	on_aec.updateVar(                  state.aec);
	on_agc.updateVar(                  state.agc);
	on_aac.updateVar(                  state.aac);
	ni_exposure.updateVar(             state.exposure);
	ni_framePeriod1.updateVar(         state.framePeriod);
	ni_framePeriod2.updateVar(         state.framePeriod);
	on_microExposure.updateVar(        state.microExposure);
	on_macroExposure.updateVar(        state.macroExposure);
	lst_videoMode.updateVar(           state.videoMode);
	lst_strobe.updateVar(              state.strobe);

	ni_aegcTarget.updateVar(           state.aegcTarget);
	ni_aegcRate.updateVar(             state.aegcRate);
	lst_rowNoiseCorrection   .updateVar(		state.rowNoiseCorrection);
	lst_columnCorrection     .updateVar(		state.columnCorrection);
	lst_blackLevelCorrection .updateVar(		state.blackLevelCorrection);

	super.setMuiInput(state);
	}



	/**
	 * Reset the camera.
	 * A full reset rewrites the config bits of both sensors and re-uploads the current state.
	 */
	protected void camReset(boolean full)
	throws SerialControlException
	{
	SiliconVideo9M021State	state;

	state = (SiliconVideo9M021State)this.state;
	// A full reset writes register 12314 twice, with 0xd8 plus 1 and then plus 2, plus 4 in mode
	// 99; write failures are ignored so the full state upload still runs, live because os is null.
	if (full) {
	try{
	for (int sensor = 0; sensor < 2; sensor++){
	short[] master= {(short)(0xd8
	|(state.videoMode==99?4:0)
	|(sensor==0?1:2))};

	logIoctlWrite((short)12314, master);
	rs232.ioctlwrite(12314, master);
	}
	}catch(SerialControlException ex){}
	
	camUploadState_2(null, state, null);
	}
	super.camReset(full);
	}

	/**
	 * Read the sensor temperature (celsius) into the state.
	 */
	private void updateCCDTemp(SiliconVideo9M021State state) throws SerialControlException
	{
	int min, max, temp;
	double slope;
	
	// Converts the raw reading linearly so that a reading equal to the value at 12488 maps to 55
	// and one equal to the value at 12486 maps to 70, 15 degrees higher.
	max = query(12486);
	min = query(12488);
	temp   = query(12466);
	
	// linear calibration between the two reference readings
	slope = 15.0 / (max - min);
	// Example: min 500 and max 600 give slope 0.15, and a reading of 550 gives 0.15·550 + (55 −
	// 75) = 62.5.
	state.sensorTemp =     slope*temp + (55.0 - slope*min);
	}

	protected void camStatus(OutputStream os, CameraState _state, int code)
	throws SerialControlException
	{
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;

	// Codes match the btn_camStatus indices; any other code reaches only the base class.
	switch (code) {
	case 0:
	updateCCDTemp(state);
	break;
	case 1:
	state.aegcMean = query(12626);
	break;
	}

	super.camStatus(os, _state, code);
	}

	protected boolean camCommand_2(OutputStream os, CameraState _state, int code)
	throws SerialControlException
	{
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;

	// Handles the btn_camCommand codes and returns false for each of them and for any unknown
	// code.
	switch (code) {
	case 0:
	
	// Get the readings of exposure and gain from camera.
	{
		// Line period in ms, as register 12644 counts exposure in lines: 1000 lines at a 0.02222
		// ms line give 22.22 ms.
		double clockPeriod = infoLinePeriod(state) / (double) 1000;
		state.exposure        =  query(12644) * clockPeriod;
		if (state.agc!=0 || state.aac!=0){
			// One register carries both gains: bits 8–9 hold the analog exponent and the low byte
			// the digital gain. Example: 0x0240 gives analog 1 << 2 = 4 and digital byte 0x40.
			int color_gain_r = query(12586);
			
			if (state.aac!=0){
			state.analogGain = 1 << ((color_gain_r & 0x300) >> 8);
	}
	if (state.agc!=0){
	// The one digital reading becomes the gang gain and all four channel gains, in dB.
	state.gaingang = state.gainrgb[3] = state.gainrgb[2] = state.gainrgb[1] = state.gainrgb[0]= gainToDBGain(IntX.fromFixedPoint((color_gain_r & 0xff), 5));
	}

	}
	}
	return false;

	case 2:
	// Calibration zeroes both exposure registers, sets minimum line and frame length and unity
	// global gain, then toggles 12314 between 216 (0xd8) and 220 (0xdc) around writes to 12500. As
	// a short, -32761 is 0x8007, the value camUploadState_2 writes for normal-range column
	// correction. The full upload afterwards restores the user's settings.
	send(os, 12306, (short) 0); 
	send(os, 12308,(short) 0); 
	send(os, 12300,(short) state.MINHBLANK); 
	send(os, 12298,(short) state.MINVBLANK); 

	int regvalue = 0; 
	regvalue |= 0x10;
	regvalue |= 0x100;

	send(os, 12382, (short) IntX.toFixedPoint(1.0, 5));
	send(os, 12314						, (short) 216);
	send(os, 12500, (short) 7);
	send(os, 12314						, (short) 220);
	rs232.sleep(100); 
	send(os, 12314						, (short) 216);
	send(os, 12500, (short) -32761);
	send(os, 12314						, (short) 220);
	rs232.sleep(500); 
	
	// Upload existing mode and parameters to camera.
	camUploadState_2(os, state, null);
	return false;

	case 1:
		
	// The reset writes 0xd9 then 0xda to 12314 through os; camInit and the full upload then run
	// with a null stream, so they go live over the channel.
	for (int sensor = 0; sensor < 2; sensor++){
	send(os
	, 12314
	, (short)(0xd8
	|(sensor==0?1:2)));
	}
	camInit(null,true);
	camUploadState_2(null, state, null);
	return false;
	}
	return false;
	}

	protected void camInit(OutputStream os, boolean power)
	throws SerialControlException
	{
	SiliconVideo9M021State state;

	state = (SiliconVideo9M021State)this.state;
	send(os, 12468, (short)17);
	send(os, 12314														, (short)216);
	send(os, 12388, (short)6530);
	send(os, 12352														, (short)0);

	// Same clock table as pllDope, written as divm, theta, mult, phi to 12330 through 12336. The
	// two tables must stay in step because camDownloadID checks pllDope's values against the
	// sensor's reported limits. Outside 16 to 74.25 all four stay 0, and at exactly 32.0 or 60.0
	// the earlier range wins.
	int mult = 0;
	int phi = 0;
	int theta = 0;
	int divm = 0;
	if (state.pixelClkFreq>=16.0 && state.pixelClkFreq<=32.0){
		mult  = 4;
		phi   = 192; 
		theta = 2; 
		divm  = 12;
	}else if (state.pixelClkFreq>=32.0 && state.pixelClkFreq<=60.0){
		mult  = 4;
		phi   = 96; 
		theta = 1; 
		divm  = 12;
	}else if (state.pixelClkFreq>=60.0 && state.pixelClkFreq<=74.25){
		mult  = 4;
		phi   = 56; 
		theta = 1; 
		divm  = 7;
	}
	send(os, 12330			, (short)divm);
	send(os, 12332		, (short)theta);
	send(os, 12334	, (short)mult);
	send(os, 12336			, (short)phi);
	// A short pause after the PLL writes, before the base class continues initialization.
	rs232.sleep(2);
		
	super.camInit(os, power);
	}


	/**
	 * Compute the allowable exposure range and frame period range for the given state.
	 */
	private void getExposureLimits(SiliconVideo9M021State state, double[] exposureLimits, double[] periodLimits)
	{
	// Fills periodLimits with the shortest and longest frame period in ms, and exposureLimits with
	// the shortest and longest exposure. The shortest period uses minimum line and frame lengths
	// and the longest uses MAXHBLANK and MAXVBLANK, both on a clone so state is untouched.
	double clockPeriod = infoLinePeriod(state) / 1000.0;
	SiliconVideo9M021State limitState = (SiliconVideo9M021State)state.clone();
	limitState.hBlank = state.MAXHBLANK;
	limitState.vBlank = state.MAXVBLANK;
	periodLimits[1] = 1000.0 / infoFrameRate(limitState);
	limitState.hBlank = minLineLength(state);
	limitState.vBlank = minFrameLength(state);
	periodLimits[0] = 1000.0 / infoFrameRate(limitState);
	// Minimum exposure is one line, or three in mode 115; the maximum is the current frame period,
	// but never above the longest possible period.
	exposureLimits[0] = 1.0 * clockPeriod;
	if (state.videoMode == 115)
		exposureLimits[0] = 3.0 * clockPeriod;
	exposureLimits[1] = 1000.0 / infoFrameRate(state);
	exposureLimits[1] = Math.min(exposureLimits[1], periodLimits[1]);
	// Short exposure allows one line plus part of the line in pixel clocks. Example: hBlank 1650
	// at 74.25 MHz gives a 0.02222 ms line plus 900/74250 ≈ 0.01212 ms, so the range is 0.02222 to
	// 0.03434 ms.
	if (state.microExposure != 0) {
		exposureLimits[0] = 1.0 * clockPeriod;
		exposureLimits[1] = 1.0 * clockPeriod + (state.hBlank - 750) / (state.pixelClkFreq * 1000.0);
	}
	// Long exposure lifts the ceiling to 65535 lines, the largest 16-bit count; at a 0.02222 ms
	// line that is about 1456 ms.
	if (state.macroExposure != 0)
		exposureLimits[1] = 65535.0 * clockPeriod;
	}


	protected void setStateConstraints(Object obj, CameraState _state)
	{
	// Normalizes state in place. obj names the control just changed, so that when two settings
	// conflict the other one gives way; obj null means initialization.
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;

	// Short exposure cannot coexist with an exposure multiple: turning on short exposure clears
	// expMult, and any other change clears short exposure.
	if (state.microExposure != 0 && state.expMult != 0) {
	if (obj == on_microExposure)
		state.expMult = 0;
	else state.microExposure = 0;
	}
	// Binning and subsampling exclude each other, 257 being the off value for both; the list just
	// changed keeps its choice.
	if (state.binning != 257 && state.subsample != 257) {
	if (obj == lst_subsample)
		state.binning = 257;
	else state.subsample = 257;
	}
	// AEC and binning exclude each other too: turning on AEC turns binning off, and any other
	// change turns AEC off.
	if (state.aec != 0 && state.binning != 257) {
	if (obj == on_aec)
		state.binning = 257;
	else state.aec = 0;
	}
	// Automatic gain needs automatic exposure, so both gain modes drop with it.
	if (state.aec == 0) {
	state.aac = 0;
	state.agc = 0;
	}
	// Example: aecMin 30 and aecMax 20 with aecMaxmax off. Editing aecMin raises aecMax to 30,
	// while editing anything else lowers aecMin to 20; with aecMaxmax on, aecMax stays and aecMin
	// gives way.
	if (state.aecMin > state.aecMax) {
	if (state.aecMaxmax != 0)
		state.aecMin = state.aecMax;
	else if (obj == ni_aecMin)
		state.aecMax = state.aecMin;
	else state.aecMin = state.aecMax;
	}
	if (state.videoMode == 115) {
	state.macroExposure = 0;
	state.microExposure = 0;
	}
	if (state.microExposure != 0 && state.macroExposure != 0) {
	if (obj == on_microExposure)
		state.macroExposure = 0;
	else state.microExposure = 0;
	}
	// A mono model has one effective gain, so all four channels copy the gang value.
	if (!state.isColor)
	state.gainrgb[3] = state.gainrgb[2] = state.gainrgb[1] = state.gainrgb[0] = state.gaingang;
	// The gang and channel gains are reconciled by DoubleX.setGangValuesAsMin within 0 to 18.03
	// dB: with true when the gang input changed, and with false when a channel changed or on
	// initialization.
	if (obj == ni_gaingang && obj != null)
	state.gaingang = DoubleX.setGangValuesAsMin(state.gaingang, state.gainrgb, gainToDBGain(1.0), gainToDBGain(7.96875), true);
	if (obj == ni_gainrgb[0] || obj == ni_gainrgb[1] || obj == ni_gainrgb[2] || obj == ni_gainrgb[3] || obj == null)
	state.gaingang = DoubleX.setGangValuesAsMin(state.gaingang, state.gainrgb, gainToDBGain(1.0), gainToDBGain(7.96875), false);
	// Rounds each channel through the fixed-point form the registers use and reconciles the gang
	// value again; it is skipped while showInfiniteGain is true.
	if (!showInfiniteGain) {
	state.gainrgb[3] = IntX.fromFixedPoint(IntX.toFixedPoint(state.gainrgb[3], 5), 5);
	state.gainrgb[1] = IntX.fromFixedPoint(IntX.toFixedPoint(state.gainrgb[1], 5), 5);
	state.gainrgb[2] = IntX.fromFixedPoint(IntX.toFixedPoint(state.gainrgb[2], 5), 5);
	state.gainrgb[0] = IntX.fromFixedPoint(IntX.toFixedPoint(state.gainrgb[0], 5), 5);
	state.gaingang = DoubleX.setGangValuesAsMin(state.gaingang, state.gainrgb, gainToDBGain(1.0), gainToDBGain(7.96875), false);
	}

	// Bin factors per direction are the larger of the subsample and binning factors. Example:
	// binning 514 gives 2 and 2; subsample 260 gives vertical 4 and horizontal 1.
	int vertBin  = Math.max((state.subsample&0xFF)>>0, (state.binning&0xFF)>>0);
	int horizBin = Math.max((state.subsample&0xFF00)>>8, (state.binning&0xFF00)>>8);
	// Two passes. The first pulls back only the edge tied to the control just edited, so editing
	// Top shrinks Height and editing Height moves Top; the second pass (i > 0) applies all four
	// adjustments. Each pass ends by rounding the size down to a bin multiple.
	for (int i = 0; i < 2; i++) {
	state.aoiWidth  = Math.max(state.aoiWidth,  Math.max(horizBin, state.MINWIDTH));
	state.aoiHeight = Math.max(state.aoiHeight, Math.max(vertBin,  state.MINHEIGHT));
	if ((obj == ni_aoiTop || i > 0) && state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
		state.aoiHeight = state.MAXHEIGHT - state.aoiTop;
	if ((obj == ni_aoiHeight || i > 0) && state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
		state.aoiTop = state.MAXHEIGHT - state.aoiHeight;
	if ((obj == ni_aoiLeft || i > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH)
		state.aoiWidth = state.MAXWIDTH - state.aoiLeft;
	if ((obj == ni_aoiWidth || i > 0) && state.aoiLeft + state.aoiWidth > state.MAXWIDTH)
		state.aoiLeft = state.MAXWIDTH - state.aoiWidth;
	// Example: width 1283 with horizBin 2 becomes 1282; the outer max keeps at least one bin.
	state.aoiWidth  = Math.max(horizBin, state.aoiWidth / horizBin * horizBin);
	state.aoiHeight = Math.max(vertBin,  state.aoiHeight / vertBin * vertBin);
	}
	// Centering rounds down to the step. Example: with MAXWIDTH 1280, width 1002 and MODWIDTH 4,
	// (1280 − 1002)/2 = 139 becomes 136.
	if (state.aoiLeftCenter != 0) {
	state.aoiLeft = (state.MAXWIDTH - state.aoiWidth) / 2;
	state.aoiLeft = state.MODWIDTH * (state.aoiLeft / state.MODWIDTH);
	}
	if (state.aoiTopCenter != 0) {
	state.aoiTop = (state.MAXHEIGHT - state.aoiHeight) / 2;
	state.aoiTop = state.MODHEIGHT * (state.aoiTop / state.MODHEIGHT);
	}
	// Line and frame length may not fall below their minimums, and the frame minimum grows with
	// AOI height.
	state.hBlank = Math.max(state.hBlank, minLineLength(state));
	state.vBlank = Math.max(state.vBlank, minFrameLength(state));

	// With aegcAoiMax on, the AEC/AGC window copies the AOI, rounded down to even values.
	if (state.aegcAoiMax != 0) {
	state.aegcWidth  = state.aoiWidth  & ~1;
	state.aegcHeight = state.aoiHeight & ~1;
	state.aegcLeft   = state.aoiLeft   & ~1;
	state.aegcTop    = state.aoiTop    & ~1;
	}
	// The same two-pass edge handling as for the AOI, against the full sensor, with every value
	// kept even.
	for (int i = 0; i < 2; i++) {
	state.aegcWidth  &= ~1;
	state.aegcHeight &= ~1;
	state.aegcLeft   &= ~1;
	state.aegcTop    &= ~1;
	if ((obj == ni_aegcTop || i > 0) && state.aegcTop + state.aegcHeight > state.MAXHEIGHT)
		state.aegcHeight = state.MAXHEIGHT - state.aegcTop;
	if ((obj == ni_aegcHeight || i > 0) && state.aegcTop + state.aegcHeight > state.MAXHEIGHT)
		state.aegcTop = state.MAXHEIGHT - state.aegcHeight;
	if ((obj == ni_aegcLeft || i > 0) && state.aegcLeft + state.aegcWidth > state.MAXWIDTH)
		state.aegcWidth = state.MAXWIDTH - state.aegcLeft;
	if ((obj == ni_aegcWidth || i > 0) && state.aegcLeft + state.aegcWidth > state.MAXWIDTH)
		state.aegcLeft = state.MAXWIDTH - state.aegcWidth;
	}

	// Runs twice because the exposure range depends on hBlank and vBlank, which the SV9M021 branch
	// changes afterwards; the second pass aligns exposure against the updated timing.
	for (int i = 0; i < 2; i++) {
	if (state.expMult != 0) {
		double[] periodLimits   = {0.0, 0.0};
		double[] exposureLimits = {0.0, 0.0};
		getExposureLimits(state, exposureLimits, periodLimits);
		// The step passed to adjustToMultipleOfPeriod is 1000/(2·expMult) ms, about 8.333 ms for
		// 60, together with the exposure limits and 0.01.
		state.exposure = adjustToMultipleOfPeriod(state.exposure, 1000.0 / (state.expMult * 2), exposureLimits[0], exposureLimits[1], 0.01);
	}
	if (isSV9M021) {
		// derive line and frame length from the requested frame period
		int minLine  = minLineLength(state);
		int minFrame = minFrameLength(state);
		SiliconVideo9M021State minState = (SiliconVideo9M021State)state.clone();
		minState.hBlank = minLine;
		double clockPeriod = infoLinePeriod(minState) / 1000.0;
		// Example: a 33.33 ms period with a 0.02222 ms minimum line gives 1500 lines. If that fits
		// MAXVBLANK the minimum line length is kept; otherwise the line stretches to MAXHBLANK and
		// the count is recomputed and clamped to MAXVBLANK.
		int lines = Math.max(minFrame, IntX.round(state.framePeriod / clockPeriod));
		if (lines <= state.MAXVBLANK) {
			state.vBlank = lines;
			state.hBlank = minLine;
		} else {
			state.hBlank = state.MAXHBLANK;
			double maxClockPeriod = infoLinePeriod(state) / 1000.0;
			state.vBlank = Math.min(state.MAXVBLANK, Math.max(minFrame, IntX.round(state.framePeriod / maxClockPeriod)));
		}
	} else if (isMT9M021) {
		// MT9M021 runs the other way: the frame period is an output computed from the current
		// hBlank, vBlank and AOI.
		state.framePeriod = 1000.0 / infoFrameRate(state);
	}
	}
	super.setStateConstraints(obj, state);
	}


	protected void setMuiConstraints(Object obj, CameraState _state)
	{
	// Recomputes widget ranges from the normalized state; each block runs on initialization (obj
	// null) or when one of the controls it depends on changed.
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;

	if (obj == null || obj == on_colorGain) {
	// Without color gains, the gang gain's ceiling drops by how far the highest channel sits above
	// it. Example: gang 3 dB with a 5 dB channel gives a 2 dB excess and an upper limit of about
	// 16.03 dB.
	double excess = MathX.max(state.gainrgb) - state.gaingang;
	ni_gaingang.setConstraints(new MoiConstraintDbl(gainToDBGain(1.0),
		gainToDBGain(7.96875) - (state.enableColorGain == 0 ? excess : 0.0)));
	}
	if (obj == null || obj.equals(on_expMult50) || obj.equals(on_expMult60)) {
	// With a multiple on, the exposure's step becomes a time step of 1000/(2·expMult) ms; with it
	// off, the step returns to 1.0. The step object is only replaced when its kind has to change.
	if (state.expMult != 0) {
		if (!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
			ni_exposure.setIncDec(new MoiIncDecDblTime(1000.0 / (state.expMult * 2)));
	} else if (ni_exposure.getIncDec() instanceof MoiIncDecDblTime) {
		ni_exposure.setIncDec(new MoiIncDecDbl(1.0));
	}
	}
	if (obj == null || obj.equals(on_expMult50) || obj.equals(on_expMult60) || obj.equals(ni_exposure)
		|| obj.equals(lst_videoMode) || obj.equals(ni_hBlank) || obj.equals(ni_vBlank) || obj.equals(on_aecMaxmax)
		|| obj.equals(on_microExposure) || obj.equals(on_macroExposure) || obj.equals(ni_pixelClkFreq)
		|| obj.equals(ni_framePeriod1) || obj.equals(ni_framePeriod2) || obj.equals(lst_subsample)
		|| obj.equals(lst_binning) || obj.equals(ni_aoiWidth) || obj.equals(ni_aoiHeight)) {
	// Any control that moves the timing reruns getExposureLimits: both frame period inputs and the
	// exposure take the new ranges, and the state values are clamped into them. Long exposure
	// switches the exposure to the SCROLOG constraint option.
	double[] periodLimits   = {0.0, 0.0};
	double[] exposureLimits = {0.0, 0.0};
	getExposureLimits(state, exposureLimits, periodLimits);
	ni_framePeriod1.setConstraintsAndFix(new MoiConstraintDblTime(periodLimits[0], periodLimits[1], 3999));
	ni_framePeriod2.setConstraintsAndFix(new MoiConstraintDblTime(periodLimits[0], periodLimits[1], 3999));
	state.framePeriod = Math.min(periodLimits[1], Math.max(periodLimits[0], state.framePeriod));
	if (state.macroExposure == 0)
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(exposureLimits[0], exposureLimits[1]));
	else ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(exposureLimits[0], exposureLimits[1], MoiConstraint.SCROLOG));
	state.exposure = Math.min(exposureLimits[1], Math.max(exposureLimits[0], state.exposure));
	// Scroll ticks span the exposure range, with the exposure multiple as tick period when one is
	// set and 0.0 otherwise.
	ni_exposure.getScrollPot().setTicksHeuristic(exposureLimits[0], exposureLimits[1], 0, ni_exposure.getSuffixForPot(), ni_exposure.getStr(),
		ni_exposure.getConstraints(), state.expMult == 0 ? 0.0 : 1000.0 / (state.expMult * 2), 0.0);
	// AEC limits are clamped into the same exposure range, and aecMax is pinned to its top while
	// aecMaxmax is set.
	state.aecMin = Math.min(exposureLimits[1], Math.max(exposureLimits[0], state.aecMin));
	state.aecMax = Math.min(exposureLimits[1], Math.max(exposureLimits[0], state.aecMax));
	if (state.aecMaxmax != 0)
		state.aecMax = exposureLimits[1];
	ni_aecMin.setConstraintsAndFix(new MoiConstraintDblTime(exposureLimits[0], exposureLimits[1]));
	ni_aecMax.setConstraintsAndFix(new MoiConstraintDblTime(exposureLimits[0], exposureLimits[1]));
	}
	if (obj == null || obj.equals(on_aec) || obj.equals(lst_binning) || obj.equals(lst_subsample)) {
	// AOI size steps by the larger of the bin factor and the model step in each direction.
	int vertBin  = Math.max((state.subsample&0xFF)>>0, (state.binning&0xFF)>>0);
	int horizBin = Math.max((state.subsample&0xFF00)>>8, (state.binning&0xFF00)>>8);
	ni_aoiWidth.setConstraints(new MoiConstraintLongMod(state.MINWIDTH, state.MAXWIDTH, Math.max(horizBin, state.MODWIDTH)));
	ni_aoiWidth.setIncDec(new MoiIncDecLong(Math.max(horizBin, state.MODWIDTH)));
	ni_aoiHeight.setConstraints(new MoiConstraintLongMod(state.MINHEIGHT, state.MAXHEIGHT, Math.max(vertBin, state.MODHEIGHT)));
	ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(vertBin, state.MODHEIGHT)));
	}
	if (obj == null || obj.equals(lst_subsample) || obj.equals(lst_binning)) {
	// Runs after the previous block for subsample or binning changes and replaces its width
	// constraint: Left and Width step by lcm(MODWIDTH, 2·horizBin). Example: MODWIDTH 4 with 2×1
	// binning gives lcm(4, 4) = 4; MODWIDTH 6 would give 12.
	int horizBin = Math.max((state.subsample&0xFF00)>>8, (state.binning&0xFF00)>>8);
	int lcm = IntX.lcm(state.MODWIDTH, horizBin * 2);
	ni_aoiLeft.setConstraints(new MoiConstraintLongMod(0L, state.MAXWIDTH - lcm, lcm));
	ni_aoiLeft.setIncDec(new MoiIncDecLong(lcm));
	ni_aoiWidth.setConstraints(new MoiConstraintLongMod(lcm, state.MAXWIDTH, lcm));
	ni_aoiWidth.setIncDec(new MoiIncDecLong(lcm));
	}
	super.setMuiConstraints(obj, state);
	}


	/**
	 * Read the sensor identification, temperature, and (for MT9M021) the PLL limits,
	 * checking the PLL settings for the current pixel clock against those limits.
	 */
	protected void camDownloadID(CameraState _state)
	throws SerialControlException
	{
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;
	// ID, revision and dope are cleared first, so failed reads leave zeros and an empty string; a
	// query failure inside the try ends it silently and skips the later reads there.
	state.ID = 0;
	state.revision = 0;
	state.camMinMaxDope = "";
	try {
	state.ID = query(0);
	state.revision = query(12302);
	// An ID whose high byte is not 0x24 is posted as an error with the ID in hexadecimal, using
	// the bad chip version message for 0 and a bad-response message otherwise; reading continues
	// either way.
	if ((state.ID & 0xff00) != 0x2400) {
		if (state.ID == 0)
			MuiSystem.theErrorLog.post(this, new SerialControlException(-13,
				errorMessage(mesgBadChipVersion, Integer.toString(state.ID, 16))));
		else
			MuiSystem.theErrorLog.post(this, new SerialControlException(-13,
				errorMessage(SerialControlException.mesgBadResponse, "Chip Version", Integer.toString(state.ID, 16))));
	}
	updateCCDTemp(state);
	state.aegcMean = query(12626);
	} catch (SerialControlException ex) {}

	if (isMT9M021) {
	// Each limit spans two registers. Precedence makes the expression (high << 16) | (low &
	// 0xffff), and Float.intBitsToFloat reads those 32 bits as an IEEE float. These queries sit
	// outside the try, so a failure here propagates to the caller.
	float minExtClkFreq   = Float.intBitsToFloat(query(4352) << 16 | query(4354) & 0xffff);
	float maxExtClkFreq   = Float.intBitsToFloat(query(4356) << 16 | query(4358) & 0xffff);
	float minPllIpFreq    = Float.intBitsToFloat(query(4364) << 16 | query(4366) & 0xffff);
	float maxPllIpFreq    = Float.intBitsToFloat(query(4368) << 16 | query(4370) & 0xffff);
	float minPllOpFreq    = Float.intBitsToFloat(query(4376) << 16 | query(4378) & 0xffff);
	float maxPllOpFreq    = Float.intBitsToFloat(query(4380) << 16 | query(4382) & 0xffff);
	float minVtSysClkFreq = Float.intBitsToFloat(query(4388) << 16 | query(4390) & 0xffff);
	float maxVtSysClkFreq = Float.intBitsToFloat(query(4392) << 16 | query(4394) & 0xffff);
	float minVtPixClkFreq = Float.intBitsToFloat(query(4396) << 16 | query(4398) & 0xffff);
	float maxVtPixClkFreq = Float.intBitsToFloat(query(4400) << 16 | query(4402) & 0xffff);
	int minPrePllClkDiv  = query(4360);
	int maxPrePllClkDiv  = query(4362);
	int minPllMultiplier = query(4372);
	int maxPllMultiplier = query(4374);
	int minVtSysClkDiv   = query(4384);
	int maxVtSysClkDiv   = query(4386);
	int minVtPixClkDiv   = query(4404);
	int maxVtPixClkDiv   = query(4406);
	state.camMinMaxDope = "min_vt_sys_clk_freq=" + minVtSysClkFreq + "\n"
		+ "max_vt_sys_clk_freq=" + maxVtSysClkFreq + "\n"
		+ "min_vt_pix_clk_freq=" + minVtPixClkFreq + "\n"
		+ "max_vt_pix_clk_freq=" + maxVtPixClkFreq + "\n"
		+ "min_pll_op_freq=" + minPllOpFreq + "\n"
		+ "max_pll_op_freq=" + maxPllOpFreq + "\n"
		+ "min_pll_ip_freq=" + minPllIpFreq + "\n"
		+ "max_pll_ip_freq=" + maxPllIpFreq + "\n"
		+ "min_ext_clk_freq=" + minExtClkFreq + "\n"
		+ "max_ext_clk_freq=" + maxExtClkFreq + "\n"
		+ "min_pre_pll_clk_div=" + minPrePllClkDiv + "\n"
		+ "max_pre_pll_clk_div=" + maxPrePllClkDiv + "\n"
		+ "min_pll_multiplier=" + minPllMultiplier + "\n"
		+ "max_pll_multiplier=" + maxPllMultiplier + "\n"
		+ "min_vt_sys_clk_div=" + minVtSysClkDiv + "\n"
		+ "max_vt_sys_clk_div=" + maxVtSysClkDiv + "\n"
		+ "min_vt_pix_clk_div=" + minVtPixClkDiv + "\n"
		+ "max_vt_pix_clk_div=" + maxVtPixClkDiv + "\n";

	// pllDope fills the first four of seven entries in the order divm, theta, mult, phi, read here
	// as vt_pix_clk_div, vt_sys_clk_div, pre_pll_clk_div and pll_multiplier.
	short[] divisors = new short[7];
	pllDope(state.pixelClkFreq, divisors, 0);
	short vtPixClkDiv   = divisors[0];
	short vtSysClkDiv   = divisors[1];
	short prePllClkDiv  = divisors[2];
	short pllMultiplier = divisors[3];
	// Divisors or clocks out of the sensor's reported bounds are posted as errors, but the
	// download continues.
	if (vtPixClkDiv < minVtPixClkDiv || vtPixClkDiv > maxVtPixClkDiv)
		MuiSystem.theErrorLog.postError(this, new Frase("PLL vt_pix_clk_div (" + vtPixClkDiv + ") out of bounds."));
	if (vtSysClkDiv < minVtSysClkDiv || vtSysClkDiv > maxVtSysClkDiv)
		MuiSystem.theErrorLog.postError(this, new Frase("PLL vt_sys_clk_div (" + vtSysClkDiv + ") out of bounds."));
	if (prePllClkDiv < minPrePllClkDiv || prePllClkDiv > maxPrePllClkDiv)
		MuiSystem.theErrorLog.postError(this, new Frase("PLL pre_pll_clk_div (" + prePllClkDiv + ") out of bounds."));
	if (pllMultiplier < minPllMultiplier || pllMultiplier > maxPllMultiplier)
		MuiSystem.theErrorLog.postError(this, new Frase("PLL pll_multiplier (" + pllMultiplier + ") out of bounds."));
	double extClk = pllDope(state.pixelClkFreq, null, PLL_EXT_CLK);
	if (extClk < minExtClkFreq || extClk > maxExtClkFreq)
		MuiSystem.theErrorLog.postError(this, new Frase("PLL ext_clk_freq (" + extClk + ") out of bounds."));
	double ipClk = pllDope(state.pixelClkFreq, null, PLL_IP_CLK);
	if (ipClk < minPllIpFreq || ipClk > maxPllIpFreq)
		MuiSystem.theErrorLog.postError(this, new Frase("PLL pll_ip_freq (" + ipClk + ") out of bounds."));
	double opClk = pllDope(state.pixelClkFreq, null, PLL_OP_CLK);
	if (opClk < minPllOpFreq || opClk > maxPllOpFreq)
		MuiSystem.theErrorLog.postError(this, new Frase("PLL pll_op_freq (" + opClk + ") out of bounds."));
	double vtSysClk = pllDope(state.pixelClkFreq, null, PLL_VT_SYS_CLK);
	if (vtSysClk < minVtSysClkFreq || vtSysClk > maxVtSysClkFreq)
		MuiSystem.theErrorLog.postError(this, new Frase("PLL vt_sys_clk_freq (" + vtSysClk + ") out of bounds."));
	double vtPixClk = pllDope(state.pixelClkFreq, null, PLL_VT_PIX_CLK);
	if (vtPixClk < minVtPixClkFreq || vtPixClk > maxVtPixClkFreq)
		MuiSystem.theErrorLog.postError(this, new Frase("PLL vt_pix_clk_freq (" + vtPixClk + ") out of bounds."));
	// The computed PLL values are appended after the sensor's limits, so the Dope card shows both
	// for comparison.
	state.camMinMaxDope = state.camMinMaxDope
		+ "vt_pix_clk_div=" + vtPixClkDiv + "\n"
		+ "vt_sys_clk_div=" + vtSysClkDiv + "\n"
		+ "pre_pll_clk_div=" + prePllClkDiv + "\n"
		+ "pll_multiplier=" + pllMultiplier + "\n"
		+ "ext_clk_freq=" + extClk + "\n"
		+ "pll_ip_freq=" + ipClk + "\n"
		+ "pll_op_freq=" + opClk + "\n"
		+ "vt_sys_clk_freq=" + vtSysClk + "\n"
		+ "vt_pix_clk_freq=" + vtPixClk + "\n";
	}
	super.camDownloadID(state);
	}


	/**
	 * Selectors for pllDope's what argument; any other value, 5 included, makes it return 0.0.
	 */
	protected final int			PLL_EXT_CLK		= 1;
	protected final int			PLL_IP_CLK		= 2;
	protected final int			PLL_OP_CLK		= 3;
	protected final int			PLL_VT_SYS_CLK	= 4;
	protected final int			PLL_VT_PIX_CLK	= 6;

	protected double pllDope(double clk, short[] divisors, int what)
	{
	// Returns one clock from the chain ext = clk/2, ip = ext/mult, op = ip·phi, sys = op/theta,
	// pix = sys/divm. Each table row makes pix equal clk: for 74.25, ext 37.125, ip 9.28125, op
	// 519.75, sys 519.75 and pix 74.25.
	int divm  = 0;
	int theta = 0;
	int mult  = 0;
	int phi   = 0;
	if (clk>=16.0 && clk<=32.0){
		mult  = 4;
		phi   = 192; 
		theta = 2; 
		divm  = 12;
	}else if (clk>=32.0 && clk<=60.0){
		mult  = 4;
		phi   = 96; 
		theta = 1; 
		divm  = 12;
	}else if (clk>=60.0 && clk<=74.25){
		mult  = 4;
		phi   = 56; 
		theta = 1; 
		divm  = 7;
	}
	// divisors may be null when only a clock is wanted, as in camDownloadID's frequency checks.
	if (divisors != null) {
		divisors[0] = (short)divm;
		divisors[1] = (short)theta;
		divisors[2] = (short)mult;
		divisors[3] = (short)phi;
	}

	// normalized calculated output clocks
	double extClk    = clk / 2.0;
	double ipClk     = extClk  / mult;
	double opClk     = ipClk   * phi;
	double vtSysClk  = opClk   / theta;
	double vtPixClk  = vtSysClk/ divm;
	switch(what) {
	case PLL_EXT_CLK   : return extClk  ;
	case PLL_IP_CLK    : return ipClk   ;
	case PLL_OP_CLK    : return opClk   ;
	case PLL_VT_SYS_CLK: return vtSysClk;
	case PLL_VT_PIX_CLK: return vtPixClk;
	}
	return 0.0;
	}

	protected void camUploadState_2(OutputStream os, CameraState _newState, CameraState _oldState)
	throws SerialControlException
	{
	// Writes only the register groups whose inputs differ from oldState; a null oldState writes
	// them all. A non-null os collects 4-byte records through send instead of writing live.
	SiliconVideo9M021State newState = (SiliconVideo9M021State)_newState;
	SiliconVideo9M021State oldState = (SiliconVideo9M021State)_oldState;
	boolean			   changed = false;
	// 0x80dc, and outside mode 99 with bit 0x100 set and bit 4 cleared. The first changed group
	// writes it to 12314 once, guarded by changed; the closing write sends 220 (0xdc) adjusted the
	// same way, that is the same value without bit 0x8000.
	int	avoidResetFlag = 0x80dc;

	if (newState.videoMode!=99){
	avoidResetFlag = (avoidResetFlag | 0x100) & ~4;
	}

	// Scan direction is only written for MT9M021; 'B' in the low byte sets 0x8000 and 'L' in the
	// high byte sets 0x4000, the bits camDownloadState decodes.
	if (isMT9M021 && (oldState == null || newState.scanDirection != oldState.scanDirection)) {
	if (! changed) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}
	int v = 0;
	if ((newState.scanDirection &0xFF) == 'B') v |= 0x8000;
	if ((newState.scanDirection >>8)   == 'L') v |= 0x4000;
	send(os, 12352 , (short)v);
	}
	if (oldState == null
		|| newState.aec != oldState.aec
		|| newState.agc != oldState.agc
		|| newState.aac != oldState.aac) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}
	int bits  = 0;
	if (newState.aec!=0)
	bits |= 1;
	if (newState.agc!=0)
	bits |= 0x10;
	if (newState.aac!=0)
	bits |= 2;

	// Example: aacMin 4 gives MathX.ilog2a(4) shifted to bit 5; camDownloadState inverts it as 1
	// << ((value >> 5) & 3).
	int value = MathX.ilog2a(newState.aacMin)<< 5;
	send(os, 12544, (short)(bits|value));    

	// Only on a live upload with a previous state: when AEC, AGC or AAC is switched off, the
	// values the camera chose are read back, so the manual settings start from them instead of
	// stale ones.
	if (os==null && oldState != null) {
	if (newState.aec==0 && oldState.aec!=0){
	double clockPeriod = infoLinePeriod(newState) / (double) 1000;
	newState.exposure        =  query(12644) * clockPeriod;
	}
	
	if (newState.agc==0 && oldState.agc != 0 || newState.aac==0 && oldState.aac != 0) {
	int color_gain_r = query(12586);
	if (newState.agc==0 && oldState.agc != 0)
	newState.gaingang = newState.gainrgb[3] = newState.gainrgb[2] = newState.gainrgb[1] = newState.gainrgb[0]= gainToDBGain(IntX.fromFixedPoint((color_gain_r & 0xff), 5));
	if (newState.aac==0 && oldState.aac != 0)
	newState.analogGain = 1 << ((color_gain_r & 0x300) >> 8);
	}
	}
	}

	if (oldState == null || newState.offset != oldState.offset) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}
	send(os, 12318, (short)newState.offset);
	}
	
	if (oldState == null || newState.gaingang != oldState.gaingang
		 || newState.gainrgb[0] != oldState.gainrgb[0]
		 || newState.gainrgb[1] != oldState.gainrgb[1]
		 || newState.gainrgb[2] != oldState.gainrgb[2]
		 || newState.gainrgb[3] != oldState.gainrgb[3]) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}

    // Channel gains go from dB to linear to fixed point with scale 5. If all four match, one write
    // to 12382 is enough, otherwise each channel register is written; query(Object, int) mirrors
    // this by falling back to 12382.
    int grGain = IntX.toFixedPoint(dBGainToGain(newState.gainrgb[3]), 5);
    int gbGain = IntX.toFixedPoint(dBGainToGain(newState.gainrgb[1]), 5);
    int rGain = IntX.toFixedPoint(dBGainToGain(newState.gainrgb[2]), 5);
    int bGain = IntX.toFixedPoint(dBGainToGain(newState.gainrgb[0]), 5);
	if (gbGain==grGain &&
		rGain==grGain  &&
		bGain==grGain)
	send(os, 12382, (short)grGain);
	else{
	send(os, 12374, (short)grGain);
	send(os, 12376, (short)gbGain);
	send(os, 12378 , (short)rGain);
	send(os, 12380 , (short)bGain);
	}
	}

	if (oldState == null || newState.analogGain != oldState.analogGain
		 || newState.isColor != oldState.isColor
         || newState.binning != oldState.binning
         || newState.subsample != oldState.subsample
		 ) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}

	// Mono models set 0x80; the analog gain exponent goes into bits 4 and 8. Example: gain 4 puts
	// 2 in both fields, and camDownloadState reads back only (value >> 4) & 3.
	int bits = 0;
	if (! newState.isColor)
	bits |= 0x80;

	int gain = MathX.ilog2a(newState.analogGain);
	send(os, 12464,    (short)(bits| (gain<<4)  | (gain<<8) | 0) );
	}

	if (oldState == null || newState.testdata != oldState.testdata){
	// For test pattern 1, four fixed values are loaded before the pattern register is written.
	if (newState.testdata==1){
	send(os, 12404, (short)1023);
	send(os, 12408, (short)1023);
	send(os, 12402, (short)2047);
	send(os, 12406, (short)4095);
	}
	send(os, 12400, (short)newState.testdata);
	}

	if (oldState == null || newState.isColor != oldState.isColor
		 || newState.outputSlewRate != oldState.outputSlewRate
		 || newState.pixclkSlewRate != oldState.pixclkSlewRate
		 || newState.pixclkPhase != oldState.pixclkPhase
         || newState.binning != oldState.binning
         || newState.subsample != oldState.subsample
		 ) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}
	// Slew rates occupy bits 13–15 and 10–12, and color models add 0x10; the clock phase goes to
	// bits 4–6 of its own register.
	int bits = 0x0000;
	int value = 0x0
	| newState.outputSlewRate<<13
	| newState.pixclkSlewRate<<10;

	if (newState.isColor)
	bits |= 0x10;

	send(os, 12398, (short)(bits | value));

	send(os, 12328, (short)(newState.pixclkPhase<<4));
	}
    
	if (oldState == null || newState.vBlank != oldState.vBlank || newState.hBlank != oldState.hBlank) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}
	send(os, 12300,(short) newState.hBlank); 
	send(os, 12298	 ,(short) newState.vBlank); 
	}
		
	if (oldState == null || newState.binning != oldState.binning
		 || newState.subsample != oldState.subsample
		 || newState.aoiLeft != oldState.aoiLeft
		 || newState.aoiTop != oldState.aoiTop
		 || newState.aoiWidth != oldState.aoiWidth
		 || newState.aoiHeight != oldState.aoiHeight ) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}
	// The end coordinates are inclusive. Example: left 0 and width 1280 send 1279, and
	// camDownloadState restores width as end − left + 1.
	send(os, 12292,				(short)newState.aoiLeft);
	send(os, 12290,				(short)newState.aoiTop);
		
	send(os, 12296,					(short)(newState.aoiLeft + newState.aoiWidth - 1)); 
	send(os, 12294,				(short)(newState.aoiTop  + newState.aoiHeight - 1));
	int bits = 0;
	switch (newState.binning) {
	case 513: bits |= 0x11; break;
	case 514: bits |= 0x22; break;
	default: break;
	}
	send(os, 12338, (short)bits);

	// Only the vertical subsample factor is sent, as 2n − 1: 1 gives 1, 4 gives 7, 64 gives 127;
	// camDownloadState inverts it with ((v + 1) >> 1) + 0x100.
	int value = (newState.subsample&0xFF)*2-1;
	send(os, 12454			, (short)value);
	}

	if (oldState == null || newState.pixelClkFreq != oldState.pixelClkFreq
		 || newState.hBlank != oldState.hBlank
		 || newState.aec != oldState.aec
		 || newState.agc != oldState.agc
		 || newState.aac != oldState.aac
		 || newState.aacMin != oldState.aacMin
		 || newState.aecMin != oldState.aecMin
		 || newState.aecMax != oldState.aecMax
		 || newState.aegcRate != oldState.aegcRate
		 || newState.aegcTarget != oldState.aegcTarget
		 || newState.embeddedData != oldState.embeddedData) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}
	// Automatic exposure parameters are only sent while AEC is on. Limits go in lines, round(ms /
	// line period), and the rate goes in 1/256 units.
	if (newState.aec!=0){
	send(os, 12546, (short)newState.aegcTarget);
	double clockPeriod = infoLinePeriod(newState) / 1000.0;
	send(os, 12572, (short)IntX.round(newState.aecMax / clockPeriod));
	send(os, 12574, (short)IntX.round(newState.aecMin / clockPeriod));
	send(os, 12560, (short)IntX.round(newState.aegcRate * 256.0));
	}
	}	
		
	if (oldState == null || newState.aec != oldState.aec
		 || newState.aegcLeft != oldState.aegcLeft
		 || newState.aegcTop != oldState.aegcTop
		 || newState.aegcWidth != oldState.aegcWidth
		 || newState.aegcHeight != oldState.aegcHeight
         || newState.aoiLeft != oldState.aoiLeft
         || newState.aoiTop != oldState.aoiTop
         || newState.aoiWidth != oldState.aoiWidth
         || newState.aoiHeight != oldState.aoiHeight
         || newState.binning != oldState.binning
         || newState.subsample != oldState.subsample
         ) {
	if (!changed) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}
	// The window is sent relative to the AOI, mirrored for reversed scan, and in binned units.
	// Example: aegcLeft 100 with aoiLeft 40 gives 60, and horizBin 2 sends 30.
	int left = Math.max(0, newState.aegcLeft - newState.aoiLeft);
	int top  = Math.max(0, newState.aegcTop  - newState.aoiTop );
	   
	if ((newState.scanDirection &0xFF) == 'B') top  = newState.aoiHeight - top;
	if ((newState.scanDirection >>8)   == 'L') left = newState.aoiWidth  - left;

	int vertBin  = Math.max((newState.subsample&0xFF)>>0, (newState.binning&0xFF)>>0);
	int horizBin = Math.max((newState.subsample&0xFF00)>>8, (newState.binning&0xFF00)>>8);
		
	send(os, 12608,   (short)((left/horizBin) & ~1)); // & ~1 rounds down to an even value
	send(os, 12610,    (short)((top /vertBin ) & ~1)); // & ~1 rounds down to an even value
	send(os, 12612,  (short)((newState.aegcWidth /horizBin) & ~1)); // & ~1 rounds down to an even value
	send(os, 12614, (short)((newState.aegcHeight/vertBin ) & ~1)); // & ~1 rounds down to an even value
	}

	if (oldState == null || newState.videoMode != oldState.videoMode
		 || newState.pixelClkFreq != oldState.pixelClkFreq
		 || newState.hBlank != oldState.hBlank
		 || newState.exposure != oldState.exposure) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	}
	// Exposure is split between a line count register (12306) and a second register (12308) for
	// the remainder, in one of three ways.
	double clockPeriod  = infoLinePeriod(newState)  / (double) 1000; // line period in msec
	double lines = newState.exposure / clockPeriod;
       
	// Short exposure sends whole lines plus the rest in pixel clocks. Example: 0.03 ms with a
	// 0.02222 ms line gives 1 line, and 0.00778 ms × 74250 ≈ 578 clocks.
	if (newState.videoMode==99 && newState.microExposure != 0) {
	int exturnExposure   = (int)lines;
	int micromicroExposure  = IntX.round((newState.exposure  - exturnExposure*clockPeriod)
		* (newState.pixelClkFreq*1000.0));
	send(os, 12306,    (short)exturnExposure);
	send(os, 12308, (short)micromicroExposure);
	} else if (newState.videoMode!=115 && newState.hBlank/2 < newState.hBlank-750) {
	int x = IntX.round(lines * 2.0); // in units of half a line
	send(os, 12306, (short)(x/2));
	if ((x&1)!=0)
	send(os, 12308 , (short)(newState.hBlank/2));
	else send(os, 12308	 ,(short)0);
	} else {
	// Otherwise exposure is rounded to whole lines and the second register is zeroed.
	send(os, 12306, (short)IntX.round(lines));
	send(os, 12308 , (short)0);
	}
	}
		
	if (oldState == null || newState.strobe != oldState.strobe) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	} 
	// 0x100 enables the strobe and 0x80 inverts it; camDownloadState reads 0x80 alone as disabled.
	int bits = 0;
	if (newState.strobe!=0) {
	bits |= 0x100;
	if (newState.strobe=='i') 
	bits |= 0x80;
	}
	send(os, 12358 		,(short)(0x0000|bits));
	}

	if (oldState == null || newState.rowNoiseCorrection != oldState.rowNoiseCorrection
		 || newState.columnCorrection != oldState.columnCorrection
		 || newState.blackLevelCorrection != oldState.blackLevelCorrection) {
	if (changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	} 

	// Base value 7 plus 0x8000 or 0xc000 for column correction range. Row noise correction clears
	// 0x400 from 0x0404 when off, and black level correction sets 0x8000 on 0x0c00 when off, the
	// inverted sense camDownloadState also uses.
	int bits = 7;
	switch(newState.columnCorrection) {
	default:
	case 0: break;
	case 1: bits |= 0x8000; break;
	case 2: bits |= 0xc000; break;
	}
	send(os, 12500, (short)(0x0000|bits));
	int bits2 = 0x0404; 
	if (newState.rowNoiseCorrection == 0)
		bits2 &= ~0x400;
	send(os, 12356						,(short)(bits2));
	int bits3 = 0x0c00; 
	if (newState.blackLevelCorrection == 0)
		bits3 |= 0x8000;
	send(os, 12522						,(short)(bits3));
	}
		
	// A video mode change alone still needs the opening write, so that the closing write below,
	// which carries the new mode bits, happens.
	if ((oldState == null || newState.videoMode != oldState.videoMode)
		 && changed == false) {
	send(os, 12314, (short)avoidResetFlag);
	changed = true;
	} 

	// The closing write ends every upload that changed anything; mode 99 keeps bit 4, other modes
	// swap it for 0x100, as camDownloadState expects when it reads the mode back.
	if (changed==true){
	int i = 220;
	if (newState.videoMode!=99)
	i = (i | 0x100) & ~4;
	send(os, 12314, (short)(i));
	}
	super.camUploadState(os, newState, oldState);
	}


	/**
	 * Write a camera register, either to the given stream or directly over the control channel.
	 */
	private void send(OutputStream os, int regAdrs, short data)
	throws SerialControlException
	{
	SiliconVideo9M021State state;

	state = (SiliconVideo9M021State)this.state;
	// With os, the register goes out as four big-endian bytes (address high, low, data high, low),
	// the layout query(Object, int) parses, and nothing reaches the camera.
	if (os != null) {
	try {
	os.write((byte)(regAdrs>>8));
	os.write((byte)(regAdrs>>0));
	os.write((byte)(data>>8));
	os.write((byte)(data>>0));
	return;
	} catch (IOException ex) {
	throw new SerialControlException(-18
	, errorMessage(SerialControlException.mesgIO
	, ex.getMessage()
	, ""));
	}
	}
	// Without os, the write is tried up to retries + 1 times with a sleep between tries, and the
	// last failure is rethrown with its code.
	int acks = state.retries;
	while (true) {
	try {
	short[] msg = {data};
	logIoctlWrite((short)regAdrs, msg);
	rs232.ioctlwrite(regAdrs, msg);
	return;
	} catch (SerialControlException ex) {
	if (os == null && acks > 0) {
	rs232.sleep(10);
	--acks;
	continue;
	} else {
	throw new SerialControlException(ex.code
	, errorMessage(ex.getMessage(), ""));
	}
	}
	}
	}


	/**
	 * Read a camera register and return the result.
	 */
	private int query(int adrs)
	throws SerialControlException
	{
	// Failed reads are retried the same way as send's live writes, up to retries + 1 attempts in
	// all.
	int acks = ((SiliconVideo9M021State)state).retries;
	while (true) {
	try {
	short[] msg = new short[]{0};
	rs232.ioctlread( adrs, msg);
	logIoctlRead(   (short)adrs, msg);
	// The result is unsigned 16-bit: a short of -1 becomes 65535.
	return ((int)msg[0]) & 0x0000ffff;
	} catch (SerialControlException ex) {
	if (acks > 0) {
	rs232.sleep(10);
	--acks;
	continue;
	} else {
	throw new SerialControlException(ex.code
	, errorMessage(ex.getMessage(), "", ""));
	}
	}
	}
	}


	/**
	 * Interrogate the raw register writes contained in a previously read register dump
	 * to determine the value of a requested register.  If no register dump is available,
	 * resort to a direct query.
	 * @param _dump {byte[] rawInstrs}
	 * @param adrs Register address to retrieve
	 */
	private int query(Object _dump, int adrs)
	throws SerialControlException
	{
	// A null dump reads live; otherwise the dump is scanned as the 4-byte records send produces.
	byte[] dump = (byte[])_dump;
	if (dump == null) {
	return query(adrs);
	}
	// interrogate register dump looking for last write
	int data = -1;
	// Only whole records are read, so a trailing partial record is ignored; the last write to adrs
	// wins, and -1 can mean not found because every value found is 0 to 65535.
	int n = dump.length;
	for (int i = 0; i+3 < n; i+=4) {
	int a = ((dump[i+0]&0x000000FF)<<8) | ((dump[i+1]&0x000000FF)<<0);
	if (a == adrs) {
	data = ((dump[i+2]&0x000000FF)<<8) | ((dump[i+3]&0x000000FF)<<0);
	}
	}
	if (data >= 0) {
	return data;
	}
	// individual color gains fall back to the global gain register
	if (   adrs == 12374
		|| adrs == 12376
		|| adrs == 12378 
		|| adrs == 12380 
	) {
	// 12382 is not in the fallback list, so this recursion stops after one step.
	return query(dump, 12382);
	}
	// Any other register missing from the dump raises error -19 with the address in hexadecimal.
	throw new SerialControlException(-19
	, "Register " + Integer.toString(adrs, 16) + " not specified"
	);
	}


	protected void camDownloadState(CameraState _state)
	throws SerialControlException
	{
	camDownloadState(null, _state);
	}


	/**
	 * Reconfigure the camera's state to match the camera itself.
	 */
	private void camDownloadState(Object _dump, CameraState _state)
	throws SerialControlException
	{
	// Order matters: binning and subsampling come before the AEC/AGC window, AOI and scan
	// direction before the window is mirrored, and hBlank before clockPeriod. pixelClkFreq is not
	// read back, so the line period uses the state's current clock.
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;
	int value;

	// Get param from register dump or query.  Do not simply reset the state variables to their
	// initialized values, as this would lose track of user-specified settings which
	// are not stored in the camera.

	state.offset      =  query(_dump, 12318);
	// Each channel register is read in gainregs pairing and converted to dB, then the gang value
	// is reconciled from the four channels.
	state.gainrgb[3]       =  gainToDBGain(IntX.fromFixedPoint(query(_dump, 12374), 5));
	state.gainrgb[1]       =  gainToDBGain(IntX.fromFixedPoint(query(_dump, 12376), 5));
	state.gainrgb[2]       =  gainToDBGain(IntX.fromFixedPoint(query(_dump, 12378), 5));
	state.gainrgb[0]       =  gainToDBGain(IntX.fromFixedPoint(query(_dump, 12380), 5));
	state.gaingang = DoubleX.setGangValuesAsMin(state.gaingang, state.gainrgb, gainToDBGain(1.0), gainToDBGain(7.96875), false);

	state.analogGain  = 1 << ((query(_dump, 12464) >>4) & 3);

	state.testdata     =  query(_dump, 12400);

	value = query(_dump, 12398);
	state.outputSlewRate    =  (value >> 13) & 7;
	state.pixclkSlewRate    =  (value >> 10) & 7;
	state.pixclkPhase       = (query(_dump, 12328) >>4) & 7;
	state.hBlank      = query(_dump, 12300);
	state.vBlank      = query(_dump, 12298);
	
	
	int left     = query(_dump, 12292);
	int top   = query(_dump, 12290);
	state.aoiLeft  = left;
	state.aoiTop = top;
	// Example: end 1279 with left 0 gives width 1280.
	state.aoiWidth  = query(_dump, 12296)-left+1;
	state.aoiHeight = query(_dump, 12294)-top+1;

	// A binning field other than 0, 0x11 or 0x22 leaves state.binning as it was.
	switch (query(_dump, 12338)){
	case 0	   : state.binning    = 257; break;
	case 0x11: state.binning    = 513; break;
	case 0x22: state.binning    = 514; break;
	default: break;
	}
	// Example: 7 becomes (8 >> 1) + 0x100 = 260, vertical 4 and horizontal 1.
	state.subsample = ((query(_dump, 12454)+1)>>1) + 0x100;

	int scan = query(_dump, 12352);
	// The low byte holds 'T' or 'B' and the high byte 'R' or 'L', the packing camUploadState_2
	// tests.
	state.scanDirection = (((scan&0x8000) != 0) ? 'B':'T')
		| ((((scan&0x4000) != 0) ? 'L':'R')<<8);


	value = query(_dump, 12544);
	state.aec   =(value & 1)		    != 0 ? 1:0;
	state.agc   =(value & 0x10)		    != 0 ? 1:0;
	state.aac   =(value & 2)    != 0 ? 1:0;

	// The automatic gain minimum comes from bits 5–6 as a power of two, the inverse of the upload.
	state.aacMin =1<< ((value>>5)&3);
	state.aegcTarget =query(_dump, 12546);
	// Line period in ms; the AEC limits are converted from lines, and the rate from 1/256 units.
	double clockPeriod = infoLinePeriod(state) / 1000.0;
	state.aecMax = query(_dump, 12572) * clockPeriod;
	state.aecMin = query(_dump, 12574) * clockPeriod;
	state.aegcRate = query(_dump, 12560) / 256.0;

	int vertBin   = Math.max((state.subsample&0xFF)>>0, (state.binning&0xFF)>>0);
	int horizBin  = Math.max((state.subsample&0xFF00)>>8, (state.binning&0xFF00)>>8);
	
	// The window is scaled from binned units back to sensor pixels, then mirrored for reversed
	// scan and offset by the AOI origin.
	left  = query(_dump, 12608) * horizBin;
	top   = query(_dump, 12610) * vertBin;
	state.aegcWidth  = query(_dump, 12612) * horizBin;
	state.aegcHeight = query(_dump, 12614) * vertBin;

	if ((state.scanDirection &0xFF) == 'B') top  = state.aoiHeight - top;
	if ((state.scanDirection >>8)   == 'L') left = state.aoiWidth  - left; 
	state.aegcLeft = left+state.aoiLeft;
	state.aegcTop  =  top+state.aoiTop;

	// Only bits 0x100 and 0x180 are examined; 0x80 alone counts as disabled.
	switch(query(_dump, 12358) & 0x180){
	case 0:
	case 0x80	: state.strobe=0; break;
	case 0x100	: state.strobe='e'; break; // positive
	case 0x180	: state.strobe='i'; break; // negative
	default: break;
	}

	switch(query(_dump, 12500)&0xc000){
	case 0:
	case 0x4000: state.columnCorrection = 0; break;
	case 0x8000: state.columnCorrection = 1; break;
	case 0xc000: state.columnCorrection = 2; break;
	default: break;
	}

	state.rowNoiseCorrection = (query(_dump, 12356)&0x400) != 0 ? 1 : 0;
	state.blackLevelCorrection = (query(_dump, 12522)&0x8000) != 0 ? 0 : 1;
	// Bit 0x100 set means mode 115, the bit the closing upload write sets outside mode 99.
	state.videoMode = (query(_dump, 12314) & 0x100) == 0 ? 99 : 115;
	// Whole lines plus pixel clocks converted to ms; in half-line mode the second register holds
	// hBlank/2 clocks, which converts back to exactly half a line.
	state.exposure   = query(_dump, 12306)*clockPeriod
		+ query(_dump, 12308)/(state.pixelClkFreq*1000.0);

	// The frame period is derived from the timing just read rather than stored on the camera.
	state.framePeriod = 1000.0/infoFrameRate(state);

	super.camDownloadState(state);
	}


	/**
	 * Upload parameters to camera.
	 * @return true if parameters were actually uploaded
	 */
	protected boolean camUploadDataStream(byte[]dataStream)
	throws SerialControlException
	{
	// Always reports that nothing was uploaded by this path.
	return false; 
	}


	/**
	 * Download parameters from camera.
	 * @return true if parameters were actually downloaded
	 */
	protected boolean camDownloadDataStream(byte[]dataStream, CameraState _state)
	throws SerialControlException
	{
	// dataStream is parsed as the 4-byte register records that send produces.
	camDownloadState(dataStream, _state);
	return true;
	}


	
	/**
	 * Minimum line period.
	 * @return Minimum line period in hBlank units.
	 */
	private int minLineLength(SiliconVideo9M021State state)
	{
	// The minimum line length is 1650 regardless of state.
	return 1650;
	}

	/**
	 * Minimum frame period (lines).
	 * @return Minimum frame period in lines (aka vBlanks)
	 */
	private int minFrameLength(SiliconVideo9M021State state)
	{
	// Example: AOI height 720 with vertical factor 2 gives 22 + 360 + 4 = 386 lines.
	int vertBin  = Math.max((state.subsample&0xFF)>>0, (state.binning&0xFF)>>0);
	return 22 
	+ state.aoiHeight/vertBin 
	+ 4;
	}


	public void muiAction(Object obj, Object arg, Object extra)
	{
	SiliconVideo9M021State state = (SiliconVideo9M021State)this.state;

	// Switching cards only refreshes enablement, which also shows or hides the exposure box.
	if (obj == card) {
	setMuiDisable(state);
	return;
	}
	if (obj == btn_rawdump) {
	try {
	// Logs 256 registers, 12288 to 12798 in steps of 2; the first failed read posts an error and
	// ends the dump.
	for (int adrs = 12288; adrs < 12800; adrs += 2)
		logIoctlDump((short)adrs, new short[]{(short)query(adrs)});
	} catch (SerialControlException ex) {
	MuiSystem.theErrorLog.post(this, ex);
	}
	return;
	}
	// The result is shown in ni_rawdata; failures go to the error log instead of propagating.
	if (obj == btn_rawread || (obj == ni_rawadrs && state.autoReadReg != 0)) {
	try {
	ni_rawdata.updateVar(query(((RefInt) ni_rawadrs.getTheVar()).get()));
	} catch (SerialControlException ex) {
	MuiSystem.theErrorLog.post(this, ex);
	}
	return;
	}
	if (obj == btn_rawwrite || (obj == ni_rawdata && state.autoRiteReg != 0)) {
	try {
	// Data is cast to short, so 0xFFFF goes out as -1, the same 16 bits.
	send(null, ((RefInt) ni_rawadrs.getTheVar()).get(), (short)((RefInt) ni_rawdata.getTheVar()).get());
	} catch (SerialControlException ex) {
	MuiSystem.theErrorLog.post(this, ex);
	}
	return;
	}
	// The raw register inputs never feed the camera state; every other control is read into it and
	// passed on to the base handler.
	if (obj != ni_rawdata && obj != ni_rawadrs) {
	if (obj instanceof MuiInput)
		getMuiInput(obj);
	super.muiAction1(obj, arg);
	}
	}


	private double dBGainToGain(double dB)
	{
	// Inverse of gainToDBGain. Example: 6.02 dB gives about 2.0.
	return MathX.pow10(dB / 20.0);
	}

	private double gainToDBGain(double gain)
	{
	// Example: gain 2.0 gives about 6.02 dB, and 1.0 gives 0 dB.
	return 20.0 * MathX.log10(gain);
	}


	public void setState(SiliconVideo9M021State state)
	{
	// An equal state is ignored; otherwise the given values are handed to copy together with the
	// panel's own state, which then goes through setCameraState.
	if (this.state.equals(state))
		return;
	state.copy(state, this.state);
	super.setCameraState(this.state);
	}

	public SiliconVideo9M021State getState()
	{
	// Returns a clone rather than the live state object the widgets are bound to.
	return (SiliconVideo9M021State)state.clone();
	}


	/**
	 * @return Line period in microseconds.
	 */
	double infoLinePeriod(CameraState _state)
	{
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;
	// Example: hBlank 1650 at 74.25 MHz gives about 22.22 µs per line.
	return state.hBlank / state.pixelClkFreq;
	}

	double infoFrameRate(CameraState _state)
	{
	SiliconVideo9M021State state = (SiliconVideo9M021State)_state;
	// The frame time in µs is vBlank lines, minus the blanking part of one line, plus 12 clocks of
	// overhead; in mode 115 the vertical blank is at least 25 µs.
	double startOverhead = 6.0 / state.pixelClkFreq;
	double endOverhead   = 6.0 / state.pixelClkFreq;
	double activeTime    = state.aoiWidth / state.pixelClkFreq;
	double hBlankTime    = (state.hBlank - state.aoiWidth) / state.pixelClkFreq;
	double rowTime       = state.hBlank / state.pixelClkFreq;
	double vBlankTime    = (state.vBlank - state.aoiHeight) * rowTime;
	if (state.videoMode == 115)
		vBlankTime = Math.max(25.0, vBlankTime);
	// Example: hBlank 1650, vBlank 750, width 1280, height 720 at 74.25 MHz give 16666.7 − 4.98 +
	// 0.16 ≈ 16661.8 µs, about 60.02 frames per second.
	return 1E06 / (vBlankTime + (state.aoiHeight * rowTime - hBlankTime + startOverhead + endOverhead));
	}
	}
