/*
 * Builds the settings panel for a family of serial-controlled sensor cameras, and translates its
 * state to and from on-chip register writes and reads. The constructor reads the model string once
 * into is* flags. Those flags decide which widgets exist, which tabs show them, the sensor size,
 * the gain range and which register encoding camUploadState and camDownloadState use. Every widget
 * is bound to a field of a shared SiliconVideo2112State: getMuiInput copies widget values into it,
 * setStateConstraints normalises it (gain ganging, AOI bounds and centring, exposure multiples),
 * setMuiConstraints narrows widget ranges to what the state allows, and setMuiInput writes the
 * state back to the widgets. Register traffic goes through the send and query helpers, which write
 * address/value byte pairs to an output stream when one is given and otherwise use ioctl calls on
 * the serial control.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Fields for inputs a model does not use stay null: fi_initFile, ni_gaingang, ni_extLineTime and
 * some ni_gainrgb entries. The get, set, disable and constraint methods therefore null-check them
 * before use.
 */
class SiliconVideo2112Control extends CameraControlRS232
{
/**
 * Tabbed container; whether its current card is "Chan." decides if the exposure box is shown.
 */
MuiCard card;
/**
 * Flips between an empty panel (false) and the boxed exposure controls (true).
 */
MuiFlip flp_panexp;
/**
 * panport holds the serial settings and panregs the raw register tools; harvestCameraSettings
 * leaves both out of the snapshot.
 */
MuiPanel panport, panregs; /* tabs in 'card' */

/* all inputs capable of changing state */
MuiFileInput		fi_initFile;
/**
 * List inputs store the value of the chosen item, such as 118 for Video or 257 for Disabled
 * decimation, in the bound state field.
 */
MuiListInput		lst_frameMode, lst_scanDirection, lst_decimation, lst_testRamp, lst_pixelRegistration,
			lst_decimationMode;
MuiNumInput		ni_id, ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight;
/**
 * on_expMult50 and on_expMult60 both feed state.expMult, and getMuiInput refreshes both after
 * either changes so the pair reflects the one stored value.
 */
MuiOnInput		on_rgbGainLock, on_opticalBlack, on_expMult50, on_expMult60, on_aoiLeftCenter, on_aoiTopCenter,
			on_autoExtendedLine,on_enforceMinExtLine,on_colorGain;
/**
 * Indices of ni_gainrgb follow state.gainrgb: 0 red, 1 green or GreenR, 2 blue, 3 GreenB.
 * Single-gain sensors create only index 0, and the 2112 creates no index 3.
 */
MuiNumInput		ni_gainrgb[]=new MuiNumInput[4], ni_exposure, ni_gaingang,ni_pixelClkFreq,ni_extLineTime;
/**
 * Raw register address and data, each limited to 0..255 and bound to fresh RefIntVars rather than
 * to the state.
 */
MuiNumInput		ni_rawadrs, ni_rawdata;
MuiButton btn_rawread, btn_rawwrite, btn_whitebalance, btn_rgbGainLock;
MuiOnInput		on_autoReadReg, on_autoRiteReg;
/**
 * Kept as passed in; later code consults only the is* flags derived from it.
 */
String cameraModel;
/**
 * Set by substring tests in the constructor: the SV or ZR substring plus a sensor digit group.
 * is1Gain marks the 32312 and 32316, which have one gain value. A model matching no group leaves
 * every flag false, and infoMaxWidth and infoMaxHeight then return 0.
 */
boolean isSV2112=false,isSV32212=false,isSV32312=false,isSV32316=false,isZR2112=false,isZR32212=false,isZR32312=false,is1Gain=false,isZR32316=false;

/**
 * Derives the model flags, forces state fields the model cannot support, builds all widgets and
 * tabs, and calls showAndTell unless NOSHOWANDTELL is set in UseFlags. The state fixes come before
 * widget creation because each widget's RefVar is initialised from the state when it is built.
 */
public SiliconVideo2112Control(
				MuiInputee			Notifee,		// callback
				SiliconVideo2112State		state,			// camera state, with settings and requirements.
				SerialControlParms		ChanParm,		// serial channel parameters
				String				initRequest,		// default serial parm string
                                String cameraModel,
				SerialControl			sc,
				int				UseFlags
				)
{
	super(Notifee, state, initRequest, ChanParm, 14399,
		"NotifyBeforeUpdate,SiliconVideoActivityStyle,NoHexLog,NoAsciiLog,YaI2cLog", sc);

	this.cameraModel = cameraModel;
	// Kept for the ioctl reads and writes that query and send make when no output stream is given.
	this.rs232 = sc;

        // indexOf matches anywhere in the string, so both SV and ZR spellings of a model enter the
        // same digit-group block.
        if(cameraModel.indexOf("2112") >= 0)
        {
		isSV2112 = cameraModel.indexOf("SV") >= 0;
		isZR2112 = cameraModel.indexOf("ZR") >= 0;
		// The 2112 decimation list has no 8×8 item (2056), so a saved 8×8 falls back to 4×4
		// (1028).
		if(state.decimation==2056)
            		state.decimation = 1028;
		// Pixel registration starts on for the 2112. Extended line time and optical black are
		// zeroed because only 32xxx layouts show them.
		state.pixelRegistration = 1;
		state.extendedLineTime = 0;
		state.opticalBlack = 0;
        }

        if(cameraModel.indexOf("32212") >= 0)
        {
		isSV32212 = cameraModel.indexOf("SV") >= 0;
		isZR32212 = cameraModel.indexOf("ZR") >= 0;
		state.opticalBlack = 0;
		state.autoExtendedLine = 0;
        }

        if(cameraModel.indexOf("32312") >= 0)
        {
		isSV32312 = cameraModel.indexOf("SV") >= 0;
		isZR32312 = cameraModel.indexOf("ZR") >= 0;

		// Single-gain sensors span 0..12 dB, so all four channels take gainrgb[0] capped at 12;
		// for example, 13.5 becomes 12.
		state.gainrgb[3]=state.gainrgb[2]=state.gainrgb[1]=state.gainrgb[0]=Math.min(12,state.gainrgb[0]);
		is1Gain  = true;
        }

        if(cameraModel.indexOf("32316") >= 0)
        {
		isSV32316 = cameraModel.indexOf("SV") >= 0;
		isZR32316 = cameraModel.indexOf("ZR") >= 0;

		state.gainrgb[3]=state.gainrgb[2]=state.gainrgb[1]=state.gainrgb[0]=Math.min(12,state.gainrgb[0]);
		is1Gain  = true;
		if(isSV32316)
			state.enforceMinExtLine=1;
        }

        // A trailing "C" marks a colour model. Colour 32xxx sensors lose the 8×8 item, and the
        // decimation mode is forced to the Color item (99) or the Monochrome item (109).
        if(cameraModel.endsWith("C"))
        {
		state.isColor = true;
		if((isSV32212 == true  || isZR32212 == true ||
			isSV32312 == true || isZR32312 == true ||
			isSV32316 == true || isZR32316 == true) && state.decimation==2056)
            		state.decimation = 1028;
		state.decimationMode = 99;
        }
        else
        {
		state.isColor = false;
		state.decimationMode = 109;
        }

	// Monochrome models and ZR single-gain models keep every channel gain equal to the ganged
	// gain.
	if(!state.isColor || isZR32312 || isZR32316)
		state.gainrgb[3]=state.gainrgb[2]=state.gainrgb[1]=state.gainrgb[0]=state.gaingang;
	// The R=G=B lock always starts off.
	state.rgbGainLock=0;
        // SV models never use optical black or automatic extended line.
        if(isSV2112 || isSV32212 || isSV32312 || isSV32316)
        {
		state.opticalBlack = 0;
		state.autoExtendedLine = 0;
        }

        MoiFrases frases = new MoiFrases(getClass());

        // Only ZR models get the register override file; on SV models fi_initFile stays null.
        if(isZR2112 == true  || isZR32212 == true || isZR32312 == true || isZR32316 == true)
        {
        fi_initFile = new MuiFileInput(this,
                                       null,
                                       new RefStringVar(state.initFile),
                                       frases, "Reg Init Override File", null,
                                       frases, "Reg Init Override File", true, MuiStyle.intWidth, 32, 0,
                                       327680, ".reg", MuiSystem.theDefaultDirectory);
	fi_initFile.setTip(frases, "Override the standard chip register initializations by the contents of the specified file.");
        }

	// The on-values 50 and 60 are stored in state.expMult and later turned into a step of
	// 1000/(2*expMult): 10 for 50, about 8.33 for 60.
	on_expMult50 = new MuiOnInput(this,
		new RefIntVar(state.expMult),
		-1,
		50,
		frases, "Exp. Mult. of 1/50", "Exp. Mult. of 1/50",
		true, true, 48);

	on_expMult60 = new MuiOnInput(this,
		new RefIntVar(state.expMult),
		-1,
		60,
		frases, "of 1/60", "Exp. Mult. of 1/60",
		true, true, 48);

	on_expMult50.setTip(frases, "Force the exposure to be a multiple of half of 1/50 seconds (i.e. power line frequency in Europe and other locations) so as to avoid imaging artifacts when using AC powered lighting.");
	on_expMult60.setTip(frases, "Force the exposure to be a multiple of half of 1/60 seconds (i.e. power line frequency in the U.S. and other locations) so as to avoid imaging artifacts when using AC powered lighting.");

	lst_frameMode = new MuiListInput(this,
		new RefIntVar(state.frameMode),
		frases, "Frame Mode", MuiStyle.intWidth, true, 0);
		lst_frameMode.addItem(frases, "Video", 118);
	// Value 115 is labelled Controlled on SV models and Still on ZR models, while 118 is Video on
	// both. setMuiDisable enables exposure only for 118.
	if(isSV2112 == true  || isSV32212 == true || isSV32312 || isSV32316)
		lst_frameMode.addItem(frases, "Controlled", 115);
	else
		lst_frameMode.addItem(frases, "Still", 115);
		lst_frameMode.fixVar();
	lst_frameMode.setTip(frases, "In Video mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");

	ni_id = new MuiNumInput(this, frases, "Identification",
		null, new RefIntVar(state.id), null, new MoiStrLong(16), null,
		MuiStyle.intWidth, false, 11);
	ni_id.setTip(frases, "A sensor chip version ID code, of interest to Technical Support.");

	// Left and top start with MoiConstraintLongOdd and a step of 2; width and height start with
	// MoiConstraintLongMod and a step of 1. setMuiConstraints replaces all four once the
	// decimation factor is known.
	ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left",
		null, new RefIntVar(state.aoiLeft),
		new MoiConstraintLongOdd(0, infoMaxWidth(state), false), new MoiStrLong(10), new MoiIncDecLong(2),
		MuiStyle.intWidth, -1069481984);
	ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width",
		null, new RefIntVar(state.aoiWidth),
		new MoiConstraintLongMod(1, infoMaxWidth(state), 1), new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth, -1069481984);
	ni_aoiTop = new MuiNumInput(this, frases, "AOI Top",
		null, new RefIntVar(state.aoiTop),
		new MoiConstraintLongOdd(0, infoMaxHeight(state), false), new MoiStrLong(10), new MoiIncDecLong(2),
		MuiStyle.intWidth, -1069481984);
	ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height",
		null, new RefIntVar(state.aoiHeight),
		new MoiConstraintLongMod(1, infoMaxHeight(state), 1), new MoiStrLong(10), new MoiIncDecLong(1),
		MuiStyle.intWidth, -1069481984);
	ni_aoiLeft.setTip(frases, "The left edge of the area of interest.");
	ni_aoiWidth.setTip(frases, "The width of the area of interest.  Capturing fewer columns decreases the image size.");
	ni_aoiTop.setTip(frases, "The top edge of the area of interest.");
	ni_aoiHeight.setTip(frases, "The height of the area of interest.  Capturing fewer lines increases the frame rate and decreases the image size.");

	lst_testRamp = new MuiListInput(this,
		new RefIntVar(state.testRamp),
		frases, "Test Ramp", MuiStyle.intWidth, true, 0);
	lst_testRamp.addItem(frases, "On", 1);
	lst_testRamp.addItem(frases, "Off", 0);
		lst_testRamp.fixVar();
	lst_testRamp.setTip(frases, "Set camera to generate a synthetic test image, instead of a real image.  If the test image can be captured and displayed but real images are always black, check the exposure setting, the lens (iris) setting, and whether there is sufficient illumination.");

	lst_pixelRegistration = new MuiListInput(this,
		new RefIntVar(state.pixelRegistration),
		frases, "Pixel Registration", MuiStyle.intWidth, true, 0);
	lst_pixelRegistration.addItem(frases, "On", 1);
	lst_pixelRegistration.addItem(frases, "Off", 0);
		lst_pixelRegistration.fixVar();

	on_rgbGainLock = new MuiOnBtnInput(this, new RefIntVar(state.rgbGainLock), -1, 1,
		frases, "Gain R=G=B",
		true, true, 48);

	btn_whitebalance = new MuiButton(this, frases, "White Bal.",
		0, 64);
	btn_whitebalance.setTip(frases, "Adjust red, blue, and green gain so as yield equal valued pixels based on white target in view of camera.");

	btn_rgbGainLock = new MuiButton(this, frases, "Gain R=G=B",
		0, 64);
	btn_rgbGainLock.setTip(frases, "Set red, blue, and green gain settings to the same value.");

	lst_scanDirection = new MuiListInput(this,
		new RefIntVar(state.scanDirection),
		frases, "Scan Direction", MuiStyle.intWidth, true, 0);
	// The value of each scan-direction item is matched item by item in the upload and download
	// encoders, so these four must stay in step with them.
	lst_scanDirection.addItem(frases, "R-L/T-B", IntX.CC(76, 84));
	lst_scanDirection.addItem(frases, "L-R/T-B", IntX.CC(82, 84));
	lst_scanDirection.addItem(frases, "R-L/B-T", IntX.CC(76, 66));
	lst_scanDirection.addItem(frases, "L-R/B-T", IntX.CC(82, 66));
	lst_scanDirection.fixVar();

	lst_scanDirection.setTip(frases, "Invert and/or mirror the captured image, left to right and top to bottom. R-L/T-B is the normal default.");

	// Item values are Disabled 257, 2×2 514, 4×4 1028 and 8×8 2056. Their low four bits (1, 2, 4,
	// 8) are the divisor used in line-period and AOI arithmetic throughout.
	lst_decimation = new MuiListInput(this, 
		new RefIntVar(state.decimation),
		frases, "Decimation", MuiStyle.intWidth, true, 0);
	lst_decimation.addItem(frases, "Disabled", 257);
	if(isSV2112 || isZR2112)
	{
		lst_decimation.addItem(frases, "2 \u00d7 2", 514);
		lst_decimation.addItem(frases, "4 \u00d7 4", 1028);
		lst_decimation.setTip(frases, "Subsample the selected AOI, producing an image of lower resolution and smaller size at higher frame rate.");
	}
	if(isSV32212 || isZR32212 || isSV32312 || isZR32312 || isSV32316 || isZR32316)
	{
		lst_decimation.addItem(frases, "2 \u00d7 2", 514);
		lst_decimation.addItem(frases, "4 \u00d7 4", 1028);
		// 8×8 is offered only to monochrome 32xxx models, matching the downgrade in
		// setStateConstraints.
		if(state.isColor == false)
			lst_decimation.addItem(frases, "8 \u00d7 8", 2056);
	}
	lst_decimation.fixVar();

	// Single-gain sensors get one 0..12 dB input bound to gainrgb[0] and no ganged input.
	if(isSV32312 || isZR32312 || isSV32316 || isZR32316)
	{
		ni_gainrgb[0]=new MuiNumInput(this, frases,
			"Gain", null, new RefDblVar(state.gainrgb[0]),
			new MoiConstraintDbl(0.0, 12.0, 'i', 15),
			new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0),
			MuiStyle.intWidth, -732889088);
		ni_gainrgb[0].setUnits(frases, "dB");
	}
	else
	{
		// Multi-gain models get a ganged gain plus per-channel gains, all 0..14 dB; the channel
		// inputs step by 0.2 and the ganged one by 1.0.
		ni_gaingang = new MuiNumInput(this, frases, "Gain", "Gain",
		new RefDblVar(state.gaingang),
		new MoiConstraintDbl(0.0, 14.0, 'i', 64), new MoiStrDbl(102, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_gaingang.setTip(frases, "Increased gain allows capturing dark scenes, but at the expense of slightly decreased image quality due to increased random noise.  Whenever possible, increase illumination or increase exposure instead of increasing gain.");

		ni_gainrgb[0]=new MuiNumInput(this, frases,
			"Gain, Red", null, new RefDblVar(state.gainrgb[0]),
			new MoiConstraintDbl(0.0, 14.0, 'i', 64),
			new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.2),
			MuiStyle.intWidth, -464453632);
		ni_gainrgb[2]=new MuiNumInput(this, frases,
			"Gain, Blue", null, new RefDblVar(state.gainrgb[2]),
			new MoiConstraintDbl(0.0, 14.0, 'i', 64),
			new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.2),
			MuiStyle.intWidth, -464453632);

		// The 2112 has one green channel; 32212-style sensors have two, GreenR in index 1 and
		// GreenB in index 3.
		if(isSV2112 || isZR2112)
		{
			ni_gainrgb[1]=new MuiNumInput(this, frases,
				"Gain, Green", null, new RefDblVar(state.gainrgb[1]),
				new MoiConstraintDbl(0.0, 14.0, 'i', 64),
				new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.2),
				MuiStyle.intWidth, -464453632);
		}
		else
		{
			ni_gainrgb[1]=new MuiNumInput(this, frases,
				"Gain, GreenR", null, new RefDblVar(state.gainrgb[1]),
				new MoiConstraintDbl(0.0, 14.0, 'i', 64),
				new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.2),
				MuiStyle.intWidth, -464453632);
			ni_gainrgb[3]=new MuiNumInput(this, frases,
				"Gain, GreenB", null, new RefDblVar(state.gainrgb[3]),
				new MoiConstraintDbl(0.0, 14.0, 'i', 64),
				new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(0.2),
				MuiStyle.intWidth, -464453632);
		}

		ni_gaingang.setUnits(frases, "dB");
		ni_gainrgb[0].setUnits(frases, "dB");
		ni_gainrgb[1].setUnits(frases, "dB");
		ni_gainrgb[2].setUnits(frases, "dB");
		if(ni_gainrgb[3] != null)
			ni_gainrgb[3].setUnits(frases, "dB");
	}

	// The initial range of 0..200 is replaced in setMuiConstraints by one line period up to the
	// frame's readout time.
	ni_exposure = new MuiNumInput(this, frases, "Exposure",
		null, new RefDblVar(state.exposure),
		new MoiConstraintDblTime(0, 200, 'i', 2048), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth, -967770112);
	ni_exposure.setTip(frases, "The camera's exposure period (shutter speed) in Video mode.  When using AC powered lighting, set to a multiple of half of the power line's period (i.e. a multiple of 8.3 msec in the U.S. and Japan, 10.0 msec in Europe) to avoid uneven exposures.");

	// Only 32xxx sensors get extended line time; setMuiConstraints resets its range from the pixel
	// clock.
	if(isSV32212 || isZR32212 || isSV32312 || isZR32312 || isSV32316 || isZR32316)
	{
		ni_extLineTime = new MuiNumInput(this, frases, "Extended H",
			null, new RefDblVar(state.extendedLineTime),
			new MoiConstraintDblTime(0.0, 0.000255),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3, 1, 1),
			new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
		ni_extLineTime.setTip(frases, "Lengthen the line time (H) by the specified amount, allowing longer exposures at the expense of a slower frame rate.");

	}

	ni_pixelClkFreq = new MuiNumInput(this, frases, "Pixel Clock",
		null, new RefDblVar(state.pixelClkFreq),
		new MoiConstraintDblFreq(1.0, 100.0),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 1572864, 1048576, 1048576), new MoiIncDecDbl(1.0),
		MuiStyle.intWidth, -1069481984);
	ni_pixelClkFreq.setTip(frases, "A faster pixel clock increases the frame rate, but with reduced image quality (fixed pattern noise).  A slower pixel clock increases the allowable exposure periods for longer integration and greater sensitivity.  A faster pixel clock also minimizes blur due to the camera's rolling shutter when capturing images of moving objects.");

	btn_reset = new MuiButton(this, frases, "Reset Camera", 
		MuiStyle.intWidth, 32832);
	btn_reset.setTip(frases, "After disconnecting and reconnecting the camera while powered on (not recommended),a reset may be needed to ensure proper operation.");

	btn_rawread = new MuiButton(this, frases, "Read Register");
	btn_rawwrite = new MuiButton(this, frases, "Write Register");
	// Raw register inputs are bound to fresh RefIntVars, so their values never reach uploads or
	// saved state.
	ni_rawadrs = new MuiNumInput(this, frases, "Register Adrs",
		null, new RefIntVar(0), new MoiConstraintLong(0, 255L),
		new MoiStrLong(16, 255L, true), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
	ni_rawdata = new MuiNumInput(this, frases, "Register Data",
		null, new RefIntVar(0), new MoiConstraintLong(0, 255L),
		new MoiStrLong(16, 255L, true), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);

	on_autoReadReg = new MuiOnInput(this, new RefIntVar(state.autoReadReg), -1, 1,
		frases, "Auto Read upon Adrs Entry",
		true, true, 48);
	on_autoRiteReg = new MuiOnInput(this, new RefIntVar(state.autoRiteReg), -1, 1,
		frases, "Auto Write upon Data Entry",
		true, true, 48);
	on_opticalBlack = new MuiOnInput(this, new RefIntVar(state.opticalBlack), -1, 1,
		frases, "Capture Optical Black",
		true, true, 48);

	// On 32xxx sensors these items map to bit 0 of register 0x07: 1 for Monochrome (109), 0 for
	// Color (99).
	lst_decimationMode = new MuiListInput(this,
                                              new RefIntVar(state.decimationMode),
                                              frases,
						"Decimation Mode", MuiStyle.intWidth, true, 0);
	lst_decimationMode.addItem(frases, "Monochrome", 109);
	lst_decimationMode.addItem(frases, "Color", 99);
	lst_decimationMode.fixVar();

	lst_decimationMode.setTip(frases, "Select Monochrome to decimate by selecting individual pixels evenly across the sensor, select Color to decimate by selecting groups of four pixels evenly across the sensor.");

	// When on, exposure beyond the frame's readout time is produced by lengthening each line; see
	// the autoExtendedLine branch of camUploadState32212.
	on_autoExtendedLine = new MuiOnInput(this, new RefIntVar(state.autoExtendedLine), -1, 1,
		frases, "Extended H via Exposure Control",
		"Extended Line via Exposure Control",
		true, true, 48);
	on_autoExtendedLine.setTip(frases, "If selected, the Exposure control provides a wider range of exposures, with higher exposures automatically setting the Extended H and slowing the frame rate; the Extended H control can't be adjusted directly.  Otherwise, the Exposure control provides the range of exposures available at the current frame rate and current Extended H; the Extended H can be manually adjusted to modify the frame rate and range of the Exposure control.");

	on_enforceMinExtLine = new MuiOnInput(this, new RefIntVar(state.enforceMinExtLine), -1, 1,
		frases, "Enforce Minimum Extended H",null,
		true, true, 48);
	on_enforceMinExtLine.setTip(frases, "If selected, the recommended minimum Extended H is enforced.");

	on_colorGain = new MuiOnInput(this, new RefIntVar(state.enableColorGain), -1, 1,
		frases, "Color Gains",
		true, true, 48);


	// While centring is on, setStateConstraints recomputes the offset and setMuiDisable greys out
	// the matching offset input.
	on_aoiLeftCenter = new MuiOnInput(this, new RefIntVar(state.aoiLeftCenter), -1, 1,
		frases, "Center  Aoi L-R", "Center Aoi Width/Left",
		true, true, 48);
	on_aoiLeftCenter.setTip(frases, "Whenever the AOI Width is set to less than maximum, automatically center the AOI within the camera's field of view.");


	on_aoiTopCenter = new MuiOnInput(this, new RefIntVar(state.aoiTopCenter), -1, 1,
		frases, "Aoi T-B", "Center Aoi Height/Top",
		true, true, 48);
	on_aoiTopCenter.setTip(frases, "Whenever the AOI Height is set to less than maximum, automatically center the AOI within the camera's field of view.");

/* must do after handles allocated */

	getMuiInput(state, null);
	// Widget values were just copied into the state, and are now normalised so the panel starts
	// consistent. Both steps dereference every always-created widget, so they must follow widget
	// creation.
	setStateConstraints(null, state);


/* initialize all panels */

	panport = new MuiPanel(new GridBagLayout());
	// Communication tab holds the serial parameters, control mode and logging widgets inherited
	// from the base class.
	AwtX.gridBagAdd(panport, 0, -1, 1, 1,
		GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(panport, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(panport, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_logging);

	MuiPanel panset;	// Gain tab panel

	// Exposure box: the numeric input and its scroll pot span two columns, with the two
	// mains-multiple toggles side by side below.
	MuiPanel panexp = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure);
	AwtX.gridBagAdd(panexp, 0, -1, 2, 1, 1.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
	AwtX.gridBagAdd(panexp, 0, -1, 1, 1,
		GridBagConstraints.EAST, GridBagConstraints.NONE, on_expMult50);
	AwtX.gridBagAdd(panexp, 1, -1, 1, 1,
		GridBagConstraints.WEST, GridBagConstraints.NONE, on_expMult60);
	
	MuiPanel panmisc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panmisc, 0, -1, 1, 1,
		GridBagConstraints.EAST, btn_reset);
	AwtX.gridBagAdd(panmisc, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_testRamp, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(panmisc, 0, -1, 1, 1,
		GridBagConstraints.EAST, ni_id);

	panset = new MuiPanel(new GridBagLayout());

	Component orig_gain=null;
	// SV2112 and SV32212 show only the ganged gain on the Gain tab. For colour models the
	// per-channel gains go on the Misc tab, and GreenB appears only on the 32212.
	if(isSV2112 || isSV32212)
	{
		AwtX.gridBagAdd(panset, 0, -1, 1, 1,
			1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gaingang);
		AwtX.gridBagAdd(panset, 0, -1, 1, 1,
			1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0, 0, 0, 0));
		if(state.isColor)
		{
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1,
						1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1,
						1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1,
						1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
			if(isSV32212)
			AwtX.gridBagAdd(panmisc, 0, -1, 1, 1,
						1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);
		}
	}

        // ZR2112 and ZR32212 put the ganged and per-channel gains on the Gain tab, with the R=G=B
        // and White Bal. buttons below.
        if(isZR2112 == true || isZR32212)
        {
		AwtX.gridBagAdd(panset, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gaingang);
		AwtX.gridBagAdd(panset, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panset, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0], MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panset, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[1]);
		AwtX.gridBagAdd(panset, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[2]);
		if(isZR32212)
			AwtX.gridBagAdd(panset, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[3]);
		AwtX.gridBagAdd(panset, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_rgbGainLock, MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panset, 1, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_whitebalance, MuiStyle.getScaledVerticalInsets(25));

        }

	// Single-gain sensors show just gainrgb[0] and its scroll pot.
	if(isSV32312 || isZR32312 || isSV32316 || isZR32316)
        {
		AwtX.gridBagAdd(panset, 0, -1, 2, 1,
						1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gainrgb[0]);
		AwtX.gridBagAdd(panset, 0, -1, 2, 1,
						1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gainrgb[0].getScrollPot(), new Insets(0, 0, 0, 0));
	}

        MuiPanel panimg = new MuiPanel(new GridBagLayout());	// panel containing AoIs

        MuiPanel panother = new MuiPanel(new GridBagLayout());	// other settings panel

        // 2112 layouts have no decimation mode or extended line; pixel registration is shown only
        // on the ZR model.
        if(isSV2112 == true  || isZR2112 == true)
	{
		AwtX.gridBagAdd(panother, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_frameMode);

	/* map variables into panels, must do after handles */
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_scanDirection);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_decimation);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_aoiHeight);

		AwtX.gridBagAdd(panother, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_pixelClkFreq);
		if(isZR2112 == true )
		AwtX.gridBagAdd(panother, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_pixelRegistration);
	}

        // 32xxx layouts add decimation mode and extended line. 32312/32316 also show optical black
        // and auto extended line, and only the ZR32316 shows the minimum-extended-line toggle.
        if(isSV32212 || isZR32212 || isSV32312 || isZR32312 || isSV32316 || isZR32316)
        {
		AwtX.gridBagAdd(panother, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_frameMode);
	/* map variables into panels, must do after handles */
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_scanDirection);

		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_decimation);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, lst_decimationMode);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panimg, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_aoiHeight);

		AwtX.gridBagAdd(panother, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_extLineTime);
		AwtX.gridBagAdd(panother, 0, -1, 2, 1,
			GridBagConstraints.EAST, ni_pixelClkFreq);
		if(isSV32312 || isZR32312 || isSV32316 || isZR32316)
		{
			AwtX.gridBagAdd(panother, 0, -1, 2, 1,
				GridBagConstraints.EAST, on_opticalBlack);
			AwtX.gridBagAdd(panother, 0, -1, 2, 1,
				GridBagConstraints.EAST, on_autoExtendedLine);
			if(isZR32316)
				AwtX.gridBagAdd(panother, 0, -1, 2, 1,
					GridBagConstraints.EAST, on_enforceMinExtLine);
		}

	}

	// Every model gets the centring toggles on the AOI tab.
	AwtX.gridBagAdd(panimg, 0, -1, 1, 1,
		GridBagConstraints.WEST, on_aoiLeftCenter);
	AwtX.gridBagAdd(panimg, 1, -1, 1, 1,
		GridBagConstraints.WEST, on_aoiTopCenter);

	panregs= new MuiPanel(new GridBagLayout());
	boolean initInput=false;
	// Only ZR models get a register tab, holding the override file and the raw read/write tools.
	if(isZR2112 == true || isZR32212 == true || isZR32312 == true || isZR32316  == true)
	{

	/* on-chip Register Setup file */
	AwtX.gridBagAdd(panregs, 0, -1, 2, 1,
		GridBagConstraints.EAST, fi_initFile);

	/* direct register access */
	AwtX.gridBagAdd(panregs, 0, -1, 2, 1,
		GridBagConstraints.EAST, ni_rawadrs, MuiStyle.getScaledVerticalInsets(100));
	AwtX.gridBagAdd(panregs, 0, -1, 2, 1,
		GridBagConstraints.EAST, ni_rawdata);
	AwtX.gridBagAdd(panregs, 0, -1, 1, 1,
		GridBagConstraints.EAST, btn_rawwrite, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(panregs, 1, -1, 1, 1,
		GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(panregs, 0, -1, 2, 1,
		GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(panregs, 0, -1, 2, 1,
		GridBagConstraints.EAST, on_autoRiteReg);
	initInput=true;
        }

	// The order of addCard calls sets the card indices that harvestCameraSettings walks.
	card = new MuiCard(this, 589824);
	card.addCard(frases, "Chan.", "CamChan", panport, "Communication");
	card.addCard(frases, "Gain", "CamGain", panset, "Gain");
	if(orig_gain!=null)
	card.addCard(frases, "Gain2", "CamGain2", orig_gain, "White Balance");
	card.addCard(frases, "Timing", "CamTiming", panother, "Timing & Trigger");
	card.addCard(frases, "AOI", "CamAOI", panimg, "Area of Interest & Readout");
	card.addCard(frases, "Misc", "CamMisc", panmisc, "Miscellaneous");

	if(initInput)
	card.addCard(frases, "Regs", "CamRegs", panregs, "Chip Registers");

/* install lower panel with exposure control */

	flp_panexp = new MuiFlip();
	// The false side is an empty panel, so the exposure box can be hidden while the communication
	// tab is showing.
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", panexp, 3407872, 0.5));

/* install complete panel */

	swingSetLayout(new BorderLayout());
	// Tabs go on top, the exposure box in the middle, and the base class's status panel at the
	// bottom.
	swingAdd(BorderLayout.NORTH, card);
	swingAdd(BorderLayout.CENTER, flp_panexp);
	swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

/* establish initial state of panel */
	if((UseFlags & NOSHOWANDTELL) == 0)
		showAndTell();
}

/**
 * Applies enable states and opens the serial channel. If the channel is open (or offline) while
 * the communication tab is showing, it moves to the Gain tab and reveals the exposure box. Card
 * lookups that throw IllegalArgumentException are ignored.
 */
public void showAndTell()
{
	setMuiDisable(state);
	openChannel();
	try
	{
		if(!isChannelOpenOrOffline() || !card.getCurrentCardName().equals("Chan."))
			return;

		card.setCard("Gain");
		flp_panexp.setFlip(true);
	}
	catch(IllegalArgumentException e) { /* ignore */ }
}

/**
 * Collects a settings snapshot from the exposure box and each tab, skipping the mains-multiple
 * toggles, the centring toggles and the port and register panels.
 */
protected void harvestCameraSettings(RefString rs, Object[] params)
{
	Component[] dont_tag =
	{
		on_expMult50,
		on_expMult60,
				
		on_aoiLeftCenter,
		on_aoiTopCenter,
		panport,  panregs /* comm hardware specific */
	};
	snapSettings(rs, params, flp_panexp, dont_tag);
	try
	{
		// No tab count is queried; the loop ends when getCardComponent throws
		// IllegalArgumentException past the last card.
		for(int i = 0; true; ++i)
			snapSettings(rs, params, card.getCardComponent(i), dont_tag);
	}
	catch(IllegalArgumentException e) { /* done with card i/o filter */ }
}

/**
 * Enables widgets only while the channel is open or offline, then narrows that by state-dependent
 * rules.
 */
protected void setMuiDisable(CameraState state)
{
SiliconVideo2112State  locstate = (SiliconVideo2112State) state;
boolean lock;

	lock=isChannelOpenOrOffline();
	isChannelOpen();

	lst_frameMode.setActive(lock, 0);
	lst_scanDirection.setActive(lock, 0);
	lst_decimation.setActive(lock, 0);
	lst_decimationMode.setActive(lock, 0);

	// ni_id is never editable; only its second argument changes with the channel.
	ni_id.setActive(false, lock ? 0x03 : 0x00);
	// An offset is editable only while its centring toggle is off.
	ni_aoiTop.setActive(lock && locstate.aoiTopCenter == 0 ? true : false, lock ? 0x04 : 0x00);
	ni_aoiWidth.setActive(lock, 0);
	ni_aoiLeft.setActive(lock && locstate.aoiLeftCenter == 0 ? true : false, lock ? 0x04 : 0x00);
	ni_aoiHeight.setActive(lock, 0);

	lst_testRamp.setActive(lock, 0);
	// Gain lock needs a colour model; the R=G=B button and the channel inputs also need the Color
	// Gains toggle on.
	on_rgbGainLock.setActive(lock && locstate.isColor ? true : false, 0);
        btn_rgbGainLock.setActive(lock && locstate.isColor && locstate.enableColorGain != 0, 0);
	lst_pixelRegistration.setActive(lock, 0);
	// Exposure and its mains multiples are editable only in Video mode (118).
	ni_exposure.setActive(lock && locstate.frameMode == 118, 0);
	on_expMult50.setActive(lock && locstate.frameMode == 118, 0);
	on_expMult60.setActive(lock && locstate.frameMode == 118, 0);
	ni_pixelClkFreq.setActive(lock, 0);
	on_aoiLeftCenter.setActive(lock, 0);
	on_aoiTopCenter.setActive(lock, 0);
	btn_rawread.setActive(lock, 0);
	btn_rawwrite.setActive(lock, 0);
	ni_rawdata.setActive(lock, 0);
	ni_rawadrs.setActive(lock, 0);
	on_autoReadReg.setActive(lock, 0);
	on_autoRiteReg.setActive(lock, 0);

	on_colorGain.setActive(lock, 0);

	// The override file stays editable without a channel, because it is read only in camInit.
	if(fi_initFile != null)
	fi_initFile.setActive(true, 0);

	// gainrgb[0] is also the single gain of 32312/32316, so is1Gain keeps it active whatever the
	// colour settings.
	if(ni_gainrgb[0] != null)
	ni_gainrgb[0].setActive(lock &&
		( (locstate.isColor && locstate.enableColorGain != 0) || is1Gain), 0);
	if(ni_gainrgb[1] != null)
	ni_gainrgb[1].setActive(lock &&
		locstate.isColor && (locstate.enableColorGain != 0), 0);
	if(ni_gainrgb[2] != null)
	ni_gainrgb[2].setActive(lock &&
		locstate.isColor && (locstate.enableColorGain != 0), 0);
	if(ni_gainrgb[3] != null)
	ni_gainrgb[3].setActive(lock &&
		locstate.isColor && (locstate.enableColorGain != 0), 0);
	if(ni_gaingang != null)
	ni_gaingang.setActive(lock, 0);

	// Manual extended line is locked while autoExtendedLine computes it during upload.
	if(ni_extLineTime != null)
	ni_extLineTime.setActive(lock && locstate.autoExtendedLine == 0, 0);
	if(on_opticalBlack != null)
	on_opticalBlack.setActive(lock, 0);
	if(on_autoExtendedLine != null)
	on_autoExtendedLine.setActive(lock, 0);
	if(on_enforceMinExtLine != null)
	on_enforceMinExtLine.setActive(lock, 0);

	// The test of getAppear() and the setActive call run under the button's lock. The button is
	// re-enabled only when bit 0 of getAppear() is clear, and is disabled outright without a
	// channel or on a monochrome model.
	synchronized(btn_whitebalance)
	{ 
    	    if(lock && locstate.isColor)
	    {
                if((btn_whitebalance.getAppear() & 1) == 0)
    		btn_whitebalance.setActive(true, 0);
	    }
            else
                btn_whitebalance.setActive(false, 0);
	}

	// Hides the exposure box on the communication tab.
	try { flp_panexp.setFlip(!card.getCurrentCardName().equals("Chan.")); }
	catch(IllegalArgumentException e) { /* ignore */ }

	super.setMuiDisable(locstate);
}

/**
 * Copies every widget's current value into the state, reading the optional widgets only when they
 * exist.
 */
protected void getMuiInput(CameraState state, Object sourceWidget)
{
SiliconVideo2112State locstate = (SiliconVideo2112State) state;
	locstate.frameMode = lst_frameMode.getTheVar().get();
	locstate.scanDirection = lst_scanDirection.getTheVar().get();
	locstate.decimation = lst_decimation.getTheVar().get();
	locstate.decimationMode = lst_decimationMode.getTheVar().get();

	locstate.rgbGainLock = on_rgbGainLock.getTheVar().get();
	locstate.autoReadReg = on_autoReadReg.getTheVar().get();
	locstate.autoRiteReg = on_autoRiteReg.getTheVar().get();
	locstate.enableColorGain = on_colorGain.getTheVar().get();
	locstate.testRamp = lst_testRamp.getTheVar().get();
	locstate.pixelRegistration = lst_pixelRegistration.getTheVar().get();
	locstate.aoiLeftCenter = on_aoiLeftCenter.getTheVar().get();
	locstate.aoiTopCenter = on_aoiTopCenter.getTheVar().get();

	locstate.id = ((RefInt)ni_id.getTheVar()).get();
	locstate.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
	locstate.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
	locstate.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
	locstate.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();


	locstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	locstate.pixelClkFreq = ((RefDbl) ni_pixelClkFreq.getTheVar()).get();

	if(fi_initFile != null)
	locstate.initFile = fi_initFile.getTheVar().get();

	if(ni_gainrgb[0] != null)
	locstate.gainrgb[0] = ((RefDbl) ni_gainrgb[0].getTheVar()).get();

	if(ni_gainrgb[1] != null)
	locstate.gainrgb[1] = ((RefDbl) ni_gainrgb[1].getTheVar()).get();
	if(ni_gainrgb[2] != null)
	locstate.gainrgb[2] = ((RefDbl) ni_gainrgb[2].getTheVar()).get();
	if(ni_gainrgb[3] != null)
	locstate.gainrgb[3] = ((RefDbl) ni_gainrgb[3].getTheVar()).get();
	if(ni_gaingang != null)
	locstate.gaingang = ((RefDbl) ni_gaingang.getTheVar()).get();

	if(ni_extLineTime != null)
	locstate.extendedLineTime = ((RefDbl) ni_extLineTime.getTheVar()).get();

	if(on_opticalBlack != null)
	locstate.opticalBlack = on_opticalBlack.getTheVar().get();

	if(on_autoExtendedLine != null)
	locstate.autoExtendedLine = on_autoExtendedLine.getTheVar().get();

	if(on_enforceMinExtLine != null)
	locstate.enforceMinExtLine = on_enforceMinExtLine.getTheVar().get();

	// Only the toggle that fired sets expMult, so the other's value cannot overwrite it; both are
	// then refreshed from the result.
	if(sourceWidget == on_expMult50) locstate.expMult = on_expMult50.getTheVar().get();
	if(sourceWidget == on_expMult60) locstate.expMult = on_expMult60.getTheVar().get();
	if(sourceWidget == on_expMult50 || sourceWidget == on_expMult60)
	{
		on_expMult50.updateVar(locstate.expMult);
		on_expMult60.updateVar(locstate.expMult);
	}

	super.getMuiInput(locstate, sourceWidget);
}

/**
 * Reverse of getMuiInput: pushes each state field into its widget, then lets the base class update
 * its own widgets.
 */
protected void setMuiInput(CameraState state)
{
SiliconVideo2112State locstate = (SiliconVideo2112State) state;

	lst_frameMode.updateVar(locstate.frameMode);
	lst_scanDirection.updateVar(locstate.scanDirection);
	lst_decimation.updateVar(locstate.decimation);
	lst_decimationMode.updateVar(locstate.decimationMode);

        ni_id.updateVar(locstate.id);
        ni_aoiTop.updateVar(locstate.aoiTop);
        ni_aoiWidth.updateVar(locstate.aoiWidth);
        ni_aoiLeft.updateVar(locstate.aoiLeft);
        ni_aoiHeight.updateVar(locstate.aoiHeight);
	on_rgbGainLock.updateVar(locstate.rgbGainLock);
	lst_testRamp.updateVar(locstate.testRamp);
	lst_pixelRegistration.updateVar(locstate.pixelRegistration);
	ni_exposure.updateVar(locstate.exposure);
	ni_pixelClkFreq.updateVar(locstate.pixelClkFreq);

	on_expMult50.updateVar(locstate.expMult);
	on_expMult60.updateVar(locstate.expMult);
	on_autoReadReg.updateVar(locstate.autoReadReg);
	on_autoRiteReg.updateVar(locstate.autoRiteReg);
	on_colorGain.updateVar(locstate.enableColorGain);

	on_aoiLeftCenter.updateVar(locstate.aoiLeftCenter);
	on_aoiTopCenter.updateVar(locstate.aoiTopCenter);
	if(fi_initFile != null)
	fi_initFile.updateVar(locstate.initFile);

	if(ni_gainrgb[0] != null)
	ni_gainrgb[0].updateVar(locstate.gainrgb[0]);
	if(ni_gainrgb[1] != null)
	ni_gainrgb[1].updateVar(locstate.gainrgb[1]);
	if(ni_gainrgb[2] != null)
	ni_gainrgb[2].updateVar(locstate.gainrgb[2]);
	if(ni_gainrgb[3] != null)
	ni_gainrgb[3].updateVar(locstate.gainrgb[3]);
	if(ni_gaingang != null)
	ni_gaingang.updateVar(locstate.gaingang);

	if(ni_extLineTime != null)  
	ni_extLineTime.updateVar(locstate.extendedLineTime);
	if(on_opticalBlack != null)
	on_opticalBlack.updateVar(locstate.opticalBlack);
	if(on_autoExtendedLine != null)  
	on_autoExtendedLine.updateVar(locstate.autoExtendedLine);
	if(on_enforceMinExtLine != null)
	on_enforceMinExtLine.updateVar(locstate.enforceMinExtLine);

	super.setMuiInput(locstate);
}

/**
 * Normalises the state after an edit made through source. A null source means a full pass, as made
 * by the constructor and camResetToState.
 */
protected void setStateConstraints(Object source, CameraState state)
{
SiliconVideo2112State locstate = (SiliconVideo2112State) state;

/* color 32xxx sensors have no 8x8 decimation; monochrome cameras have only one gain setting */
	if(locstate.isColor && (isSV32212 || isZR32212 || isSV32312 || isZR32312 || isSV32316 || isZR32316) &&
		locstate.decimation == 2056)
		locstate.decimation = 1028;
	// On single-gain sensors, an edit of the gain input also sets gaingang, which the next
	// statement then copies into all four channels.
	if(is1Gain && source == ni_gainrgb[0])
		locstate.gaingang=locstate.gainrgb[0];
	// Monochrome models and ZR single-gain models keep every channel equal to gaingang.
	if(!locstate.isColor || isZR32312 || isZR32316)
		locstate.gainrgb[3]=locstate.gainrgb[2]=locstate.gainrgb[1]=locstate.gainrgb[0]=locstate.gaingang;

	 // With the lock on, the channel just edited is copied to the other three. A change of the
	 // lock itself, or a full pass, levels all four to their minimum; for example, {4, 6, 5, 5}
	 // becomes {4, 4, 4, 4}.
	 if(locstate.rgbGainLock != 0)
	{
		if (source == ni_gainrgb[0] && ni_gainrgb[0] != null) locstate.gainrgb[3]=locstate.gainrgb[2]=locstate.gainrgb[1]=locstate.gainrgb[0];
		if (source == ni_gainrgb[1] && ni_gainrgb[1] != null) locstate.gainrgb[3]=locstate.gainrgb[2]=locstate.gainrgb[0]=locstate.gainrgb[1];
		if (source == ni_gainrgb[2] && ni_gainrgb[2] != null) locstate.gainrgb[3]=locstate.gainrgb[1]=locstate.gainrgb[0]=locstate.gainrgb[2];
		if (source == ni_gainrgb[3] && ni_gainrgb[3] != null) locstate.gainrgb[2]=locstate.gainrgb[1]=locstate.gainrgb[0]=locstate.gainrgb[3];

		if (source == on_rgbGainLock  || source == null)
			locstate.gainrgb[3]=locstate.gainrgb[2]=locstate.gainrgb[1]=locstate.gainrgb[0]=MathX.min(locstate.gainrgb);
	}

	// Multi-gain models reconcile gaingang with the channels through DoubleX.setGangValuesAsMin
	// over 0..14. The last argument is true only when the ganged input itself changed.
	if(isSV2112 || isSV32212 || isZR2112 || isZR32212)
	{
		if (source == ni_gaingang && ni_gaingang != null)
			locstate.gaingang=DoubleX.setGangValuesAsMin(locstate.gaingang, locstate.gainrgb, 0 , 14, true);
		if (source == ni_gainrgb[0] || source == ni_gainrgb[1] || source == ni_gainrgb[2] || source == ni_gainrgb[3] || source == null)
			locstate.gaingang=DoubleX.setGangValuesAsMin(locstate.gaingang, locstate.gainrgb, 0 , 14, false);
	}


        int sensor_height = infoMaxHeight(locstate);
        int sensor_width =  infoMaxWidth(locstate);
        // The low nibble of decimation is 1, 2, 4 or 8, so the factor is 8, 4, 2 or 1 for
        // Disabled, 2×2, 4×4 and 8×8. The factor serves as the minimum AOI size and the size step.
        int decimationFactor = 8 / (locstate.decimation & 0x0f);

	// Toggling optical black resets the AOI to the full sensor, whose size itself depends on
	// optical black.
	if (source == on_opticalBlack)
	{	locstate.aoiTop = locstate.aoiLeft = 0;
		locstate.aoiHeight = sensor_height;
		locstate.aoiWidth = sensor_width;
        }

/* force AoI settings to conform to the sensor */

        locstate.aoiLeft = Math.max(0, locstate.aoiLeft);
        locstate.aoiHeight = Math.max(0, locstate.aoiHeight);

	// If the top was edited, the height shrinks to fit (never below the factor); otherwise the top
	// moves up so the height is kept. For example, with a 968-row sensor, top 100 and height 968:
	// editing the top gives height 868, while editing the height gives top 0.
	if (source == ni_aoiTop && locstate.aoiTop + locstate.aoiHeight > sensor_height)
		locstate.aoiHeight = Math.max(decimationFactor, sensor_height - locstate.aoiTop);
	if (locstate.aoiTop + locstate.aoiHeight > sensor_height)
		locstate.aoiTop = Math.max(0, sensor_height - locstate.aoiHeight);

	// The same rule applies horizontally. On a 1288-wide sensor with factor 4, left 1000 and width
	// 400: editing the left gives width 288, while editing the width gives left 888.
	if (source == ni_aoiLeft && locstate.aoiLeft + locstate.aoiWidth > sensor_width)
		locstate.aoiWidth = Math.max(decimationFactor, sensor_width - locstate.aoiLeft);
	if (locstate.aoiLeft + locstate.aoiWidth > sensor_width)
		locstate.aoiLeft = Math.max(0, sensor_width - locstate.aoiWidth);

/* image width/height must be multiple of decimation factor */
        locstate.aoiWidth = (locstate.aoiWidth / decimationFactor) * decimationFactor;
        // Truncates to a multiple of the factor; for example, 290 with factor 4 becomes 288.
        locstate.aoiHeight = (locstate.aoiHeight / decimationFactor) * decimationFactor;

	// Centred offsets are rounded down to even: (1288 - 1284) / 2 = 2 stays 2, and (968 - 965) / 2
	// = 1 becomes 0.
	int LEFT_MOD = 2, TOP_MOD = 2;
	if (locstate.aoiLeftCenter != 0)
	{
		locstate.aoiLeft = (sensor_width - locstate.aoiWidth) / 2;
		locstate.aoiLeft = (locstate.aoiLeft / LEFT_MOD) * LEFT_MOD;
	}

	if (locstate.aoiTopCenter != 0)
	{
		locstate.aoiTop = (sensor_height - locstate.aoiHeight) / 2;
		locstate.aoiTop = (locstate.aoiTop / TOP_MOD) * TOP_MOD;
	}

	if(locstate.enforceMinExtLine != 0)
	{
		double min_extline;
		switch(locstate.decimation)
		{
		case 257:	min_extline = 20; break;
		case 514:	min_extline = 14; break;
		case 1028:	min_extline = 10; break;
		case 2056:	min_extline = 9; break;
		default: min_extline =0; break;
		}
		// Raises extendedLineTime to at least 16 divided by the pixel clock, which is one step of
		// register 0x05 in the upload encoding.
		locstate.extendedLineTime=Math.max(locstate.extendedLineTime,16.0/locstate.pixelClkFreq);
	}

        // Snaps exposure to a multiple of half the mains period, 10 for 50 or about 8.33 for 60,
        // within the exposure input's constraints.
        if(locstate.expMult != 0)
            locstate.exposure = adjustToMultipleOfPeriod(locstate.exposure, 1000.0 / (locstate.expMult * 2), ni_exposure.getConstraints());

	super.setStateConstraints(source, locstate);
}

/**
 * Largest gain over the channels a model uses: three for the 2112, four for the 32212, gainrgb[0]
 * alone for single-gain sensors, and 0 for an unmatched model.
 */
private double gainmax(SiliconVideo2112State locstate)
{
    if(isSV2112 == true || isZR2112 == true)
    	return Math.max(locstate.gainrgb[0], Math.max(locstate.gainrgb[1], locstate.gainrgb[2]));
    if(isSV32212 == true || isZR32212 == true)
    	return Math.max(locstate.gainrgb[0], Math.max(locstate.gainrgb[1], Math.max(locstate.gainrgb[2],locstate.gainrgb[3])));
    if(isSV32312 == true || isZR32312 == true || isSV32316 == true || isZR32316 == true)
    	return (locstate.gainrgb[0]);
    return 0;
}

/**
 * Resets widget ranges from the state and clamps the state into them. The gang range and exposure
 * step are reset only for the inputs named, while the extended line, exposure and AOI ranges are
 * recomputed on every call.
 */
protected void setMuiConstraints(Object changedInput, CameraState state)
{
SiliconVideo2112State locstate = (SiliconVideo2112State) state;



	if((changedInput == null || changedInput == on_colorGain) && ni_gaingang != null)
	{
		// With colour gains off, the ganged range shrinks by the current spread so no channel can
		// pass the top. For example, gains {2, 3, 2, 2} with gang 2 give 0..13 on a 14 dB sensor.
		double gaindiff=MathX.max(locstate.gainrgb)-locstate.gaingang;
		if(isSV32312 || isZR32312 || isSV32316 || isZR32316)
			ni_gaingang.setConstraints(new MoiConstraintDbl(0, 12 - (locstate.enableColorGain==0?gaindiff:0), 'i', 15));
		else
			ni_gaingang.setConstraints(new MoiConstraintDbl(0, 14 - (locstate.enableColorGain==0?gaindiff:0), 'i', 64));
	}

	// A mains multiple turns the exposure step into the half-period step; with no multiple, the
	// step goes back to a plain 1.
	if(changedInput == null || changedInput.equals(on_expMult50) || changedInput.equals(on_expMult60))
	{
		if(locstate.expMult != 0)
		{
			if(!(ni_exposure.getIncDec() instanceof MoiIncDecDblTime))
			    ni_exposure.setIncDec(new MoiIncDecDblTime(1000.0 / (locstate.expMult * 2)));
		}
		else
		{
			if(ni_exposure.getIncDec() instanceof MoiIncDecDblTime)
			    ni_exposure.setIncDec(new MoiIncDecDbl(1));
		}

	}
	if(ni_extLineTime != null)
	{
		// Register 0x05 holds extendedLineTime*freq/16 in one byte, so the top is 255*16 = 4080
		// clocks; at a pixel clock of 40 that is 102.
		ni_extLineTime.setConstraintsAndFix(new MoiConstraintDblTime(0/locstate.pixelClkFreq,
							Math.min(4095, 255*16)/locstate.pixelClkFreq));
		locstate.extendedLineTime = Math.min(4080/locstate.pixelClkFreq,
			Math.max(0/locstate.pixelClkFreq, locstate.extendedLineTime));
	}

	// The longest exposure is the per-line period times the AOI lines, divided by the decimation
	// divisor. 32312/32316 count one or two rows fewer, but at least 1. One line period is the
	// shortest exposure.
	int decimationFactor = 8 / (locstate.decimation & 0x0f);
	int aoi_height = locstate.aoiHeight;

	if(isSV32312 || isZR32312)
	{
		aoi_height=aoi_height-2;
		aoi_height=Math.max(aoi_height, 1);
	}

	if(isSV32316 || isZR32316)
	{
		aoi_height=aoi_height-1;
		aoi_height=Math.max(aoi_height, 1);
	}

	// Worked example: decimation 257, pixel clock 40 and no extended line give a line period of
	// 1664/40 = 41.6, or 0.0416 after dividing by 1000. 968 lines then give a maximum of about
	// 40.27 and a minimum of 0.0416.
	double	linePeriod = (((double)aoi_height)*(infoLinePeriod(locstate)/ 1000.0))/((double)(locstate.decimation & 0x0f));
	double 	minLinePeriod = 1.0*(infoLinePeriod(locstate)/ 1000.0);

	// With auto extended line, the maximum uses the line period with the full 4080-clock
	// extension, widening the range, while the minimum uses the bare period.
	if(locstate.autoExtendedLine == 1)
	{
		linePeriod = (((double)aoi_height)*(infoLinePeriod(locstate,true)/1000.0))/((double)(locstate.decimation & 0x0f));
		minLinePeriod = 1.0*(infoLinePeriod(locstate,false)/1000.0);
	}
	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minLinePeriod, linePeriod, 'i', 2048));
 	locstate.exposure=Math.min(linePeriod, Math.max(minLinePeriod, locstate.exposure));

	// Tick spacing on the pot follows the mains half-period when one is set, otherwise none is
	// passed.
	ni_exposure.getScrollPot().setTicksHeuristic(minLinePeriod, linePeriod, 0, ni_exposure.getSuffixForPot(), ni_exposure.getStr(), ni_exposure.getConstraints(), 
		locstate.expMult == 0 ? 0.0 : 1000.0 / (locstate.expMult * 2), 0,2);

	// AOI size limits and steps follow the decimation factor; offsets may reach the sensor size
	// less one factor.
	ni_aoiWidth.setConstraintsAndFix(new MoiConstraintLongMod(decimationFactor, infoMaxWidth(locstate), decimationFactor));
	ni_aoiHeight.setConstraintsAndFix(new MoiConstraintLongMod(decimationFactor, infoMaxHeight(locstate), decimationFactor));
	locstate.aoiWidth = Math.min(infoMaxWidth(locstate), Math.max(decimationFactor, locstate.aoiWidth));
	locstate.aoiHeight = Math.min(infoMaxHeight(locstate), Math.max(decimationFactor, locstate.aoiHeight));
	ni_aoiWidth.setIncDec(new MoiIncDecLong(decimationFactor));
	ni_aoiHeight.setIncDec(new MoiIncDecLong(decimationFactor));

        ni_aoiLeft.setConstraintsAndFix(new MoiConstraintLong(0, infoMaxWidth(locstate) - decimationFactor));
        ni_aoiTop.setConstraintsAndFix(new MoiConstraintLong(0, infoMaxHeight(locstate) - decimationFactor));
        locstate.aoiLeft = Math.min(infoMaxWidth(locstate) - decimationFactor, Math.max(0, locstate.aoiLeft));
        locstate.aoiTop = Math.min(infoMaxHeight(locstate) - decimationFactor, Math.max(0, locstate.aoiTop));

	super.setMuiConstraints(changedInput, locstate);
}

/* ------------------------------------------------------------------------------------------------------------- */
/* ---------------------------------------------- Camera Control --------------------------------------------- */
/* ------------------------------------------------------------------------------------------------------------- */

/*
 * Camera Reset
 */
protected void camReset(boolean hard) throws SerialControlException
{
	// The host is notified before the base class performs the reset.
	if(notifee != null) notifee.muiAction(this, "Camera Reset", null);
	super.camReset(hard);
}

/**
 * Restores geometry, timing, mode and ganged gain from a fresh state; channel gains are reset only
 * when Color Gains is on. setStateConstraints then re-applies model rules, such as the 8×8
 * downgrade and lock levelling, before the base class proceeds.
 */
protected void camResetToState(CameraState state) throws SerialControlException
{
SiliconVideo2112State locstate = (SiliconVideo2112State) state;

	if(notifee != null) notifee.muiAction(this, "Camera Reset", null);
	SiliconVideo2112State default_constraints = new SiliconVideo2112State();
	locstate.frameMode = default_constraints.frameMode;
	locstate.aoiLeft = default_constraints.aoiLeft;
	locstate.aoiTop = default_constraints.aoiTop;
	locstate.aoiWidth = default_constraints.aoiWidth;
	locstate.aoiHeight = default_constraints.aoiHeight;
	locstate.testRamp = default_constraints.testRamp;
	locstate.pixelRegistration = default_constraints.pixelRegistration;
	locstate.scanDirection = default_constraints.scanDirection;
	locstate.decimation = default_constraints.decimation;
	locstate.gaingang = default_constraints.gaingang;
	locstate.exposure = default_constraints.exposure;
	locstate.extendedLineTime = default_constraints.extendedLineTime;
	locstate.opticalBlack = default_constraints.opticalBlack;
	locstate.decimationMode = default_constraints.decimationMode;
	locstate.pixelClkFreq = default_constraints.pixelClkFreq;
	locstate.rgbGainLock = default_constraints.rgbGainLock;
	if(locstate.enableColorGain != 0)
	{
		locstate.gainrgb[0]=default_constraints.gainrgb[0];
		locstate.gainrgb[1]=default_constraints.gainrgb[1];
		locstate.gainrgb[2]=default_constraints.gainrgb[2];
		locstate.gainrgb[3]=default_constraints.gainrgb[3];
	}
	setStateConstraints(null, locstate); /* ensure consistency */
	super.camResetToState(locstate);
}

/**
 * Serial control used for register ioctl access; set from the constructor's sc argument.
 */
SerialControl rs232;

/**
 *	Optionally processes external initFile for on-chip register settings, otherwise sends the
 *	default register settings, then runs super.
 */
protected void camInit(OutputStream dst_uart, boolean logWhoAsks) throws SerialControlException
{
SiliconVideo2112State locstate = (SiliconVideo2112State) state;
	// The override file applies only to ZR models with a non-empty path, and then replaces the
	// default tables entirely.
	if((isZR2112 == true || isZR32212 == true || isZR32312 == true || isZR32316 == true) && locstate.initFile.length() > 0)
	{
		FileInputStream srcinit = null;
		try
		{
			srcinit = new FileInputStream(locstate.initFile);

			StreamTokenizer16 input = new StreamTokenizer16(srcinit);
			input.parseNumbersAsWord(true);
			input.eolIsSignificant(true);
			input.slashStarComments(true);

			/* each line holds a register address followed by its value */
			try
			{
	            		int xtoken=-1, ytoken=-1, xconvert, t;
	            		while(-1 != (t = input.nextToken()))
				{
	                		// At each end of line, a pair is sent only if both an address and a
	                		// value were seen; a line with one number is dropped.
	                		if(t ==  10 /* TT_EOL */)
					{
						if(xtoken >= 0 && ytoken >= 0)
						 send(dst_uart, xtoken, (byte) ytoken);
	                    			xtoken = ytoken = -1;
	                		}

	                		if(t == -3 /* StreamTokenizer.TT_WORD */)
	                		{
					// Words that are not numbers are skipped without disturbing the pair being
					// collected.
					try
					{ xconvert = Integer.decode(input.sval).intValue(); }
					catch(NumberFormatException e)
					{ continue; }

					// Numbers after the second on a line are ignored.
					if(xtoken == -1)
				        	xtoken = xconvert;
					else if(ytoken == -1)
				        	ytoken = xconvert;
				}
				}

			}
	        	catch(IOException e)
			{ }
		}
		catch (IOException e)
		{ MuiSystem.theErrorLog.postFile(this, e, locstate.initFile); }
		finally
		{
			// The stream is closed even when parsing throws. Open errors go to the error log, and
			// read errors end parsing quietly.
			if(srcinit != null)
			{
				try
				{ srcinit.close(); }
				catch(IOException e) { }
			}
		}
	}

	else
	{
		// Default tables are address/value byte pairs sent in order by the pair-sending send
		// overload; in Java, values above 127 appear as negative bytes.
		if(isSV2112 || isZR2112)
		{
            		send(dst_uart, 0, new byte[]{
				1, 49, 2, 3, 3, 3, 4, 0, 5, 0, 6, 0, 7, 0, 8, -95, 9, -127, 18, 4, 19, -2, 20, 0, 21, 0,
				22, 0, 32, -128, 33, 0, 34, 0, -128, 1, -127, 0, -126, 10, -125, 12, -122, 2, -121, 31, -120, 1,
				-119, 7, -118, 31, -117, 12, -116, 3, -115, 31, -114, 8, -113, 31, -112, 10, -111, 17, -110, 8,
				-109, 31, -108, 6, -107, 10, -106, 31, -105, 1, -104, 15, -103, 0, -102, 31, -101, 2, -100, 15, -97,
				7, -96, 31, -95, 1, -94, 10, -93, 15, -92, 23, -91, 0, -90, 31, -89, 15, -88, 10, -87, 15, -86, 23,
				-85, 2, -84, 31, -83, 7, -82, 0, -81, 3, -80, 23, -77, 12, -76, 31, -75, 0, -74, 0, -73, 0, -72, 0,
				-71, 0, -70, 0, -69, 0, -68, 1});
		}

		if(isSV32212 || isZR32212)
		{
			send(dst_uart, 0, new byte[]{
				1, 0, 2, 0, 3, 1, 4, 0, 5, 0, 7, 0, 8, 0, 9, 0, 10, 0, 11, 0, 12, 5, 13, 8, 14, 3, 15,
				-56, 16, 3, 17, -56, 18, 0, 19, 0, 20, 0, 21, 0, 1, 3, 6, 1});
		}

		if(isSV32312 || isZR32312)
		{
			// Two candidate tables exist for this sensor; which one is sent depends on the value
			// read back from register 0x00.
			byte[] init_a = {1, 3, 2, 0, 3, 0, 4, 0, 5, 0, 6, 1, 7, 1, 8, 0, 9, 0, 10, 0, 11, 0, 12, 5, 13, 8, 14, 3, 15,
				-24, 16, 2, 17, -18, 18, 0, 112, 47, 113, 2, 114, 9, -128, 13, -127, 10, -126, 1, -125, 6, -124, 8,
				-123, 12, -122, 7, -119, 10, -118, 15, -117, 7, -116, 15, -115, 8, -114, 13, -113, 0, -112, 15,
				-111, 15, -110, 15, -109, 15, -108, 15, -107, 1, -106, 0, -105, 10, -104, 15};
			byte[] init_b = {1, 3, 2, 0, 3, 0, 4, 0, 5, 3, 6, 1, 7, 0, 8, 0, 9, 0, 10, 0, 11, 0, 12, 5, 13, 8, 14, 3, 15,
				-24, 16, 2, 17, -18, 18, 0, 112, 43, 113, 2, 114, 9, -128, 13, -127, 10, -126, 1, -125, 6, -124, 8,
				-123, 12, -122, 7, -119, 1, -118, 15, -117, 7, -116, 15, -115, 8, -114, 13, -113, 0, -112, 15, -111,
				1, -110, 0, -109, 2, -108, 0, -107, 2, -106, 1, -105, 3, -104, 8};
			/* the register set depends on the sensor chip ID */
			if(query(0x00) == 57)
				send(dst_uart, 0, init_a);
			else
				send(dst_uart, 0, init_b);
		}

		if(isSV32316 || isZR32316)
		{
			send(dst_uart, 0, new byte[]{
				1, 3, 2, 0, 3, 16, 4, 0, 5, 20, 6, 1, 7, 0, 8, 0, 9, 0, 10, 0, 11, 0, 12, 6, 13, 72, 14,
				4, 15, -40, 16, 2, 17, -18, 18, 0, 112, 7, 113, 55, 114, 9, -128, 13, -127, 10, -126, 1, -125, 6,
				-124, 8, -123, 12, -122, 7, -119, 15, -118, 15, -117, 8, -116, 0, -115, 8, -114, 11, -113, 0, -112,
				15, -111, 1, -110, 0, -109, 2, -108, 0, -107, 1, -106, 0, -105, 5, -104, 7});
		}
	}


/* run the base class version after sending register init codes */

	super.camInit(dst_uart, logWhoAsks);
}

/**
 * Must send the data stream directly to the serial output!!!
 */
protected boolean camUploadDataStream(byte[] rs232cmd_array) throws SerialControlException
{
	// Sends consecutive address/value pairs through the ioctl path, ignoring a trailing odd byte,
	// and always returns true.
	for (int i = 0; i + 1 < rs232cmd_array.length; i += 2)
		send(null, (rs232cmd_array[i + 0] & 0xff), rs232cmd_array[i + 1]);
	return true;
}

/**
 * Encodes only the register groups whose fields differ from deltastate, or all of them when
 * deltastate is null, then lets the base class upload its own fields.
 */
protected int camUploadState(OutputStream dst_uart, CameraState state, CameraState deltastate) throws SerialControlException
{

	if(isSV32212 || isZR32212 || isSV32312 || isZR32312 || isSV32316 || isZR32316)
		camUploadState32212(dst_uart, state, deltastate);

	if(isSV2112 || isZR2112)
		camUploadState2112(dst_uart, state, deltastate);

	return super.camUploadState(dst_uart, this.state, deltastate);
}
/**
 * Register encoding shared by the 32212, 32312 and 32316. Each block is guarded by the state
 * fields it encodes.
 */
private void camUploadState32212(OutputStream dst_uart, CameraState state, CameraState deltastate) throws SerialControlException
{
SiliconVideo2112State locstate = (SiliconVideo2112State) state;
SiliconVideo2112State locdeltastate = (SiliconVideo2112State) deltastate;
boolean fromNull= (locdeltastate == null);
byte readoutMode;


// set readout mode
if(fromNull || 
	locstate.scanDirection != locdeltastate.scanDirection
|| locstate.decimation != locdeltastate.decimation 
|| locstate.decimationMode != locdeltastate.decimationMode 
|| locstate.frameMode != locdeltastate.frameMode)
{
	// The readout writes are bracketed by writes to register 0x01, whose values differ by sensor.
	// The frame-mode write to 0x06 comes before 0x07 on 32312/32316 and after it on the 32212.
	if(isSV32212 || isZR32212)
		send(dst_uart, 0x01,(byte) 0x00);

	if(isSV32312 || isZR32312 || isSV32316 || isZR32316)
	{
		send(dst_uart, 0x01,(byte) 0x02);
		send(dst_uart, 0x06,(byte) (locstate.frameMode == 115 ? 0x00:0x01));
	}

	 // Register 0x07 bits: 0x10 for the two R-L items, 0x20 for the two B-T items, 0x04/0x08/0x0c
	 // for 2×2/4×4/8×8, and bit 0 for Monochrome. For example, L-R/B-T at 4×4 in Color gives 0x20
	 // | 0x08 = 0x28.
	 readoutMode=(byte)(
		(locstate.scanDirection == IntX.CC(76, 84) ||
		 locstate.scanDirection == IntX.CC(76, 66) ?  0x10 : 0x00) |

		(locstate.scanDirection == IntX.CC(76, 84) ||
		 locstate.scanDirection == IntX.CC(82, 84) ?  0x00 : 0x20) |

		(locstate.decimation == 2056   ?  0x0c :
		 locstate.decimation == 1028   ?  0x08 :
		 locstate.decimation == 514    ?  0x04 :
						  0x00));
	send(dst_uart, 0x07, (byte) (readoutMode | (locstate.decimationMode == 99 ? 0x00 : 0x01)));
	if(isSV32212 || isZR32212)
	{
		send(dst_uart, 0x01,(byte) 0x03);
		send(dst_uart, 0x06,(byte) (locstate.frameMode == 115 ? 0x00:0x01));
	}
	if(isSV32312 || isZR32312 || isSV32316 || isZR32316)
		send(dst_uart, 0x01,(byte) 0x03);
}

if(fromNull || 
	     locstate.aoiLeft != locdeltastate.aoiLeft
	|| locstate.aoiWidth != locdeltastate.aoiWidth
	|| locstate.aoiTop != locdeltastate.aoiTop
	|| locstate.aoiHeight != locdeltastate.aoiHeight)
{
	// Without optical black, 32312/32316 shift the top row down by 16; camDownloadState32212
	// subtracts the same 16.
	byte ZR_corrector=0;
	if((isZR32312 || isSV32312 || isZR32316 || isSV32316) && (locstate.opticalBlack == 0))
		ZR_corrector= 16;

	// Each 16-bit value is sent as a high byte then a low byte; for example, left 700 gives 0x02
	// and 0xbc.
	send(dst_uart, 0x08, (byte) (locstate.aoiLeft >> 8));
	send(dst_uart, 0x09, (byte) (locstate.aoiLeft & 0xff));
	send(dst_uart, 0x0a, (byte) ((locstate.aoiTop+ZR_corrector) >> 8));
	send(dst_uart, 0x0b, (byte) ((locstate.aoiTop+ZR_corrector) & 0xff));
	send(dst_uart, 0x0c, (byte) (locstate.aoiWidth >> 8));
	send(dst_uart, 0x0d, (byte) (locstate.aoiWidth & 0xff));
	send(dst_uart, 0x0e, (byte) (locstate.aoiHeight >> 8));
	send(dst_uart, 0x0f, (byte) (locstate.aoiHeight & 0xff));
}

if(fromNull || 
locstate.gaingang != locdeltastate.gaingang ||
locstate.gainrgb[0] != locdeltastate.gainrgb[0] ||
locstate.gainrgb[1] != locdeltastate.gainrgb[1] ||
locstate.gainrgb[2] != locdeltastate.gainrgb[2] ||
locstate.gainrgb[3] != locdeltastate.gainrgb[3])
{
        // Gains in dB are turned into register codes by gainInterpolation1 and rounded. On the
        // 32212, registers 0x12 to 0x15 take red, GreenR, GreenB and blue.
        send(dst_uart, 0x12, (byte) (IntX.round(gainInterpolation1(locstate.gainrgb[0]))));
	if(isSV32212 || isZR32212)
	{
        	send(dst_uart, 0x13, (byte) (IntX.round(gainInterpolation1(locstate.gainrgb[1]))));
        	send(dst_uart, 0x14, (byte) (IntX.round(gainInterpolation1(locstate.gainrgb[3]))));
        	send(dst_uart, 0x15, (byte) (IntX.round(gainInterpolation1(locstate.gainrgb[2]))));
	}
}

if(fromNull ||
locstate.exposure != locdeltastate.exposure
|| locstate.aoiHeight != locdeltastate.aoiHeight
|| locstate.decimation != locdeltastate.decimation
|| locstate.pixelClkFreq != locdeltastate.pixelClkFreq
|| locstate.extendedLineTime != locdeltastate.extendedLineTime
|| locstate.autoExtendedLine != locdeltastate.autoExtendedLine)
{
	double exposure=locstate.exposure;

	// With auto extended line, the part of the exposure beyond the frame's readout time becomes
	// extendedLineTime (stored back into the state), and only the remainder is counted in lines.
	if(locstate.autoExtendedLine == 1)
	{
		double linePeriod=(((double)(locstate.aoiHeight)*(infoLinePeriod(locstate,false)/1000.0))/((double)(locstate.decimation & 0x0f)));
		locstate.extendedLineTime = Math.max(0,locstate.exposure-linePeriod);
		exposure=locstate.exposure-locstate.extendedLineTime;
	}

	// The line count is truncated and goes to registers 0x10/0x11. Register 0x05 gets
	// extendedLineTime in units of 16 pixel clocks, also truncated.
	int integrate_lines = (int)(exposure/(infoLinePeriod(locstate) / 1000.0));

	send(dst_uart, 0x10, (byte) (integrate_lines >> 8));
	send(dst_uart, 0x11, (byte) (integrate_lines & 0xff));
	send(dst_uart, 0x05, (byte) (int) (locstate.extendedLineTime*locstate.pixelClkFreq/16.0));

}
// Test ramp sets bit 0x02 of register 0x04.
if(fromNull || locstate.testRamp != locdeltastate.testRamp)
	send(dst_uart, 0x04, locstate.testRamp == 0 ? (byte) 0x00 : (byte) 0x02); /* test ramp mode - test patterns */
        
}	// END  private void camUploadState32212

/**
 * 2112 encoding: one mode register 0x01, AOI offsets as 16-bit pairs, sizes in units of 8, three
 * gain registers, and an exposure count that includes readout lines.
 */
private void camUploadState2112(OutputStream dst_uart, CameraState state, CameraState deltastate) throws SerialControlException
{
SiliconVideo2112State locstate = (SiliconVideo2112State) state;
SiliconVideo2112State locdeltastate = (SiliconVideo2112State) deltastate;
boolean fromNull= (locdeltastate == null);

// Register 0x01 bits: 0x80 test ramp, 0x20 pixel registration, 0x10 for the L-R items, 0x08 for
// the B-T items, 0x01 for any frame mode other than 115, and 0x02/0x06 for 2×2/4×4.
byte	action = (byte)((locstate.testRamp == 0 ? 0x00 : 0x80) |
		(locstate.pixelRegistration == 0 ? 0x00 : 0x20) |
		(locstate.scanDirection == IntX.CC(76, 84) ||
		  locstate.scanDirection == IntX.CC(76, 66) ? 0x00 : 0x10) |
		(locstate.scanDirection == IntX.CC(76, 84) ||
		  locstate.scanDirection == IntX.CC(82, 84) ? 0x00 : 0x08) |
		(locstate.frameMode == 115 ? 0x00 : 0x01) |
		(locstate.decimation == 1028 ? 0x06
		  : (locstate.decimation == 514 ? 0x02 : 0x00)));

/* set readout mode */
	if (fromNull ||
	    locstate.frameMode != locdeltastate.frameMode
	|| locstate.testRamp != locdeltastate.testRamp
	|| locstate.pixelRegistration != locdeltastate.pixelRegistration
	|| locstate.scanDirection != locdeltastate.scanDirection
	|| locstate.decimation != locdeltastate.decimation)
		send(dst_uart, 0x01, action);

	if (fromNull ||
		locstate.aoiLeft != locdeltastate.aoiLeft
	|| locstate.aoiWidth != locdeltastate.aoiWidth
	|| locstate.aoiTop != locdeltastate.aoiTop
	|| locstate.aoiHeight != locdeltastate.aoiHeight
	|| locstate.decimation != locdeltastate.decimation)
	{
        	send(dst_uart, 0x04, (byte) (locstate.aoiLeft >> 8));
        	send(dst_uart, 0x05, (byte) (locstate.aoiLeft & 0xff));
        	send(dst_uart, 0x06, (byte) (locstate.aoiTop >> 8));
        	send(dst_uart, 0x07, (byte) (locstate.aoiTop & 0xff));
        	// Sizes are sent divided by 8, so a size that is not a multiple of 8 is truncated;
        	// 1288 becomes 161.
        	send(dst_uart, 0x08, (byte) (locstate.aoiWidth / 8));
        	send(dst_uart, 0x09, (byte) (locstate.aoiHeight / 8));
        } 

	if (fromNull ||
	  locstate.gaingang != locdeltastate.gaingang ||
	  locstate.gainrgb[0] != locdeltastate.gainrgb[0] ||
	  locstate.gainrgb[1] != locdeltastate.gainrgb[1] ||
	  locstate.gainrgb[2] != locdeltastate.gainrgb[2])
	{
		send(dst_uart, 0x14, (byte) (IntX.round(gainInterpolation1(locstate.gainrgb[0]))));
		send(dst_uart, 0x15, (byte) (IntX.round(gainInterpolation1(locstate.gainrgb[1]))));
		send(dst_uart, 0x16, (byte) (IntX.round(gainInterpolation1(locstate.gainrgb[2]))));
	}

	if (fromNull ||
	  locstate.exposure != locdeltastate.exposure
	  || locstate.aoiHeight != locdeltastate.aoiHeight
	  || locstate.decimation != locdeltastate.decimation
	  || locstate.pixelClkFreq != locdeltastate.pixelClkFreq)
	{
		// The exposure count adds 2047 minus the decimated AOI lines. For example, height 512 at
		// 2×2 gives 1791, and an exposure of 10 with a line period of 41.6 adds 240, sending 2031.
		int readout_lines = (2047 - locstate.aoiHeight / (locstate.decimation & 0x0f)); // lines of readout
		int integrate_lines = (int)(locstate.exposure / (infoLinePeriod(locstate) / 1000.0)) + readout_lines;

		send(dst_uart, 0x12, (byte) (integrate_lines >> 8));
		send(dst_uart, 0x13, (byte) (integrate_lines & 0xff));
        }
}

/**
 * Writes the raw bytes to the stream when one is given; otherwise hands them to the notifee
 * instead of the serial port.
 */
private void send(OutputStream dst_uart, byte[] rs232cmd_array) throws SerialControlException
{
	if(dst_uart != null)
	{
		try { dst_uart.write(rs232cmd_array); } catch (IOException e)
		{ throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage(), "")); }
		return;
	}

	notifee.muiAction(this, rs232cmd_array, null);
}

/**
 * Sends an array of address/value pairs in order; the array length must be even or reading the
 * last value fails.
 */
private void send(OutputStream dst_uart, int adrs, byte[] adrsVal_array) throws SerialControlException
{
	for(int i=0; i<adrsVal_array.length; i+=2)
		send(dst_uart, adrsVal_array[i], adrsVal_array[i+1]);
}


/**
 * With a stream, writes the address byte then the value byte. Without one, it logs the write and
 * sends the value to the address through rs232.ioctlwrite. Failures on either path surface as
 * SerialControlException, and the ioctl path keeps the original error code.
 */
private void send(OutputStream dst_uart, int adrs, byte val) throws SerialControlException
{
	if(dst_uart != null)
	{
		try
		{
			dst_uart.write((byte) adrs);
			dst_uart.write(val);
		} catch (IOException e) { throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage(), "")); }
        	return;
	}

	try
	{
		byte[] ioctlData = new byte[1];
		ioctlData[0] = val;
		logIoctlWrite((byte)adrs, ioctlData);
		rs232.ioctlwrite(adrs, ioctlData);
	}
	catch (SerialControlException e)
	{ throw new SerialControlException(e.code, errorMessage(e.getMessage(), "", "")); }
}

/* ------------------------------------------------------------------------------------------------------------- */
/* ---------------------------------------------- Camera Interface ------------------------------------------- */
/* ------------------------------------------------------------------------------------------------------------- */

protected void camDownloadID(CameraState state) throws SerialControlException 
{
	// id is cleared first, so a failed query leaves 0 rather than a stale value; the exception is
	// swallowed.
	SiliconVideo2112State locstate = (SiliconVideo2112State) state;
	locstate.id = 0;
	try { locstate.id = query(0x00); } catch(SerialControlException e) { }

	super.camDownloadID(locstate);
}

/**
 * Reads the model's registers into the state, then lets the base class read its own fields.
 */
protected void camDownloadState(CameraState state) throws SerialControlException
{

	if(isSV32212 || isZR32212 || isSV32312 || isZR32312 || isSV32316 || isZR32316)
		camDownloadState32212(state);

	if(isSV2112 || isZR2112)
		camDownloadState2112(state);


	super.camDownloadState(this.state);
}

/**
 * Inverse of camUploadState32212, decoding the same registers back into state fields.
 */
private void camDownloadState32212(CameraState state) throws SerialControlException
{

	SiliconVideo2112State locstate = (SiliconVideo2112State) state;

	locstate.testRamp = (query(0x04) & 0x02) == 0 ? 0 : 1;

	// The 32212 reads four channel gains and derives gaingang from them; single-gain sensors copy
	// register 0x12 into gaingang and all four channels.
	if(isSV32212 || isZR32212)
	{
		locstate.gainrgb[0]=gainInterpolation(query(0x12));
		locstate.gainrgb[1]=gainInterpolation(query(0x13));
		locstate.gainrgb[2]=gainInterpolation(query(0x15));
		locstate.gainrgb[3]=gainInterpolation(query(0x14));
		locstate.gaingang=DoubleX.setGangValuesAsMin(locstate.gaingang, locstate.gainrgb, 0 , 14, false);
	}

	else
	locstate.gainrgb[3]=locstate.gainrgb[2]=locstate.gainrgb[1]=locstate.gainrgb[0]=
	locstate.gaingang=gainInterpolation(query(0x12));

	// Bit 0 of register 0x06 clear means 115; set means 118.
	locstate.frameMode = (query(0x06) & 0x01) == 0 ? 115 : 118;

	// Offsets and sizes join a masked high byte with the low byte: 3 high bits for left and width,
	// 2 for top and height.
	locstate.aoiLeft = ((query(0x08) & 0x07) << 8) | query(0x09);
	locstate.aoiTop = ((query(0x0a) & 0x03) << 8) | query(0x0b);
	locstate.aoiWidth = ((query(0x0c) & 0x07) << 8) | query(0x0d);
	locstate.aoiHeight = ((query(0x0e) & 0x03) << 8) | query(0x0f);
	// Undoes the 16-row shift added on upload, never going below 0.
	if((isSV32312 || isZR32312 || isSV32316 || isZR32316) && (locstate.opticalBlack == 0))
		locstate.aoiTop = Math.max(0,locstate.aoiTop-16);

	byte flag = (byte) query(0x07);
	// Bits 0x0c give the decimation and bits 0x30 the scan direction, mirroring the upload
	// encoding.
	switch (flag & 0x0c)
	{
	case 0x00: locstate.decimation = 257; break;
	case 0x04: locstate.decimation = 514; break;
	case 0x08: locstate.decimation = 1028; break;
	case 0x0c: locstate.decimation = 2056; break;
	}
	switch (flag & 0x30)
	{
	case 0x00: locstate.scanDirection = IntX.CC(82, 84); break;
	case 0x10: locstate.scanDirection = IntX.CC(76, 84); break;
	case 0x20: locstate.scanDirection = IntX.CC(82, 66); break;
	case 0x30: locstate.scanDirection = IntX.CC(76, 66); break;
	}

	locstate.decimationMode =
		( flag & 0x01) == 0 ? 99 : 109;
	// Exposure is read as a line count and multiplied by the line period/1000 for the decimation
	// just decoded.
	locstate.exposure = (query(0x10) << 8) | query(0x11);
	locstate.exposure *= (infoLinePeriod(locstate) / 1000.0);  /*exposure defined in units of line time*/
	locstate.extendedLineTime=(query(0x05)*16/locstate.pixelClkFreq);
	// With auto extended line, the extension is added back, undoing the split made on upload.
	if(locstate.autoExtendedLine == 1)
		locstate.exposure+= locstate.extendedLineTime;
}

/**
 * Inverse of camUploadState2112, decoding the same registers back into state fields.
 */
private void camDownloadState2112(CameraState state) throws SerialControlException
{

	SiliconVideo2112State locstate = (SiliconVideo2112State) state;

	byte flag = (byte) query(0x01);
	locstate.testRamp = (flag & (1 << 7)) == 0 ? 0 : 1;
	locstate.pixelRegistration = (flag & (1 << 5)) == 0 ? 0 : 1;
	locstate.frameMode = (flag & 1) == 0 ? 115 : 118;

	switch (flag & 0x18)
	{
	case 0x00: locstate.scanDirection = IntX.CC(76, 84); break;
	case 0x08: locstate.scanDirection = IntX.CC(76, 66); break;
	case 0x10: locstate.scanDirection = IntX.CC(82, 84); break;
	case 0x18: locstate.scanDirection = IntX.CC(82, 66); break;
	}
	switch (flag & 0x06)
	{
	// Pattern 0x04 alone is not produced by the upload and is read as Disabled.
	case 0x00: case 0x04: locstate.decimation = 257; break;
	case 0x02: locstate.decimation = 514; break;
	case 0x06: locstate.decimation = 1028; break;
	}

	locstate.aoiLeft = (query(0x04) << 8) | query(0x05);
	locstate.aoiTop = (query(0x06) << 8) | query(0x07);

	// The size registers count units of 8.
	locstate.aoiWidth = query(0x08) * 8;
	locstate.aoiHeight = query(0x09) * 8;

        locstate.gainrgb[0]=gainInterpolation(query(0x14));
        locstate.gainrgb[1]=gainInterpolation(query(0x15));
        locstate.gainrgb[2]=gainInterpolation(query(0x16));
	// The 2112 has one green gain, which is mirrored into index 3.
	locstate.gainrgb[3]=locstate.gainrgb[1];
	locstate.gaingang=DoubleX.setGangValuesAsMin(locstate.gaingang, locstate.gainrgb, 0 , 14, false);

	locstate.exposure = (query(0x12) << 8) | query(0x13);
	// Removes the readout lines added on upload before converting to time, using the decimation
	// just decoded.
	locstate.exposure -= 2047 - locstate.aoiHeight / (locstate.decimation & 0x0f);
	locstate.exposure *= (infoLinePeriod(locstate) / 1000.0);  /*exposure defined in units of line time*/

}

/**
 * Reads one register through ioctl and returns it unsigned (0..255). Errors are rethrown with the
 * same code and the message passed through errorMessage.
 */
private int query(int adrs) throws SerialControlException 
{
	try 
	{
		byte[] ioctlData = new byte[1];
		ioctlData[0] = 0;
		rs232.ioctlread(adrs,ioctlData);
		logIoctlRead((byte)adrs, ioctlData);
		return ioctlData[0] & 0xff;
	}
	catch (SerialControlException e) 
	{ 
		throw new SerialControlException(e.code, errorMessage(e.getMessage(), "", ""));
	}	
}

/* ------------------------------------------------------------------------------------------------------------- */
/* ---------------------------------------------- Mui Controls ----------------------------------------------- */
/* ------------------------------------------------------------------------------------------------------------- */

public void muiAction(Object muiElement, Object param1, Object param2)
{
// Handles tab changes, raw register access, the gain-lock button and white balance here. Every
// other event is read into the state and passed to the base class.
SiliconVideo2112State locstate = (SiliconVideo2112State) this.state;

	if (muiElement == card)
		{ setMuiDisable(locstate); return; }

	// Reads on the button, or on address entry while Auto Read is on; the result is masked to a
	// byte and shown in the data input.
	if(muiElement == btn_rawread || (muiElement == ni_rawadrs && locstate.autoReadReg != 0))
	{
		try
		{ ni_rawdata.updateVar(query(((RefInt)ni_rawadrs.getTheVar()).get()) & 0xff); }
		catch (SerialControlException e)
		{ MuiSystem.theErrorLog.post(this, e); }
		return;
	}

	if(muiElement == btn_rawwrite || (muiElement == ni_rawdata && locstate.autoRiteReg != 0))
	{
		try
		{
			// The null stream sends the write straight through rs232.ioctlwrite.
			send(null, ((RefInt)ni_rawadrs.getTheVar()).get(), (byte) (((RefInt)ni_rawdata.getTheVar()).get() & 0xff));
		}
		catch (SerialControlException e)
		{ MuiSystem.theErrorLog.post(this, e); }
		return;
	}

	// Other raw-input events carry no state and stop here.
	if(muiElement == ni_rawdata || muiElement == ni_rawadrs)
		return;

	if(muiElement instanceof MuiInput)
		getMuiInput(muiElement);

	// R=G=B sets every channel to the ganged gain, then proceeds as an edit of gainrgb[0] so the
	// constraints run for that input.
	if(muiElement == btn_rgbGainLock)
	{
		locstate.gainrgb[3]=locstate.gainrgb[2]=locstate.gainrgb[1]=locstate.gainrgb[0]=locstate.gaingang;
		muiElement=ni_gainrgb[0];
	}

	// White balance clears the gain lock in both the state and its toggle, then goes to the
	// notifee; the base class never sees it.
	if(muiElement == btn_whitebalance)
	{
            on_rgbGainLock.updateVar(locstate.rgbGainLock=0);
            if (notifee != null)
	    		notifee.muiAction(this, muiElement, null);
            return;
	}
	super.muiAction1(muiElement, param1);
}

/**
 * Line period is the pixel clocks per line for each decimation (1664, 960, 608, 432) divided by
 * the pixel clock. 32xxx sensors add the full 4080-clock extension when has_extended is true, and
 * an unknown decimation gives 0.
 */
public double infoLinePeriod(CameraState state ,boolean has_extended) 
{
	SiliconVideo2112State locstate = (SiliconVideo2112State) state;
	double lpVar;

	switch (locstate.decimation) 
	{
		case 257:    lpVar = 1664/ locstate.pixelClkFreq; break;
		case 514:    lpVar =  960/ locstate.pixelClkFreq; break;
		case 1028:   lpVar =  608/ locstate.pixelClkFreq; break;
		case 2056:   lpVar =  432/ locstate.pixelClkFreq; break;
		default:     return 0.0;
	}
    	if((isZR32212 == true || isSV32212 == true || isZR32312 == true || isSV32312 == true || isZR32316 == true || isSV32316 == true) &&
		has_extended)
		lpVar+=(4080.0/locstate.pixelClkFreq);
	
	return lpVar;
}

/**
 * Bare line period plus the state's extendedLineTime on 32xxx sensors; this is the period used to
 * turn exposure into lines.
 */
public double infoLinePeriod(CameraState state)
{
SiliconVideo2112State locstate = (SiliconVideo2112State) state;

double lpVar=infoLinePeriod(locstate,false);

	if(isZR32212 == true || isSV32212 == true || isZR32312 == true || isSV32312 == true || isZR32316 == true || isSV32316 == true)
	lpVar+=locstate.extendedLineTime;

	 return lpVar;
}

/**
 * Maps a gain register code to dB: codes 0..15 span 0..12 dB on single-gain sensors, and codes
 * 0..63 span 0..14 dB otherwise.
 */
double gainInterpolation (double gain)
{
	if(isSV32312 || isZR32312 || isSV32316 || isZR32316)
		return MathX.interpolateXtoY(gain, 0 , 15,  0 , 12);
	else
		return MathX.interpolateXtoY(gain, 0 , 63,  0 , 14);
}

/**
 * Inverse of gainInterpolation, from dB back to an unrounded register code.
 */
double gainInterpolation1 (double gain)
{
	if(isSV32312 || isZR32312 || isSV32316 || isZR32316)
		return MathX.interpolateYtoX(gain, 0 , 15,  0 , 12);
	else
		return MathX.interpolateYtoX(gain, 0 , 63,  0 , 14);
}

/**
 * Lowest value per field: zero gains, the exposure input's minimum rounded up to a mains multiple
 * (falling back to the minimum if that overshoots the maximum), and one decimation factor of AOI
 * size.
 */
public SiliconVideo2112State getMinState(SiliconVideo2112State nominal)
{
SiliconVideo2112State minState = new SiliconVideo2112State();

	minState.gainrgb[3]=minState.gainrgb[2]=minState.gainrgb[1]=minState.gainrgb[0]=0;
	minState.gaingang=0;

	MoiConstraintDbl expConstraint = (MoiConstraintDbl) ni_exposure.getConstraints();
	minState.exposure = expConstraint.getMinValue();

	if(nominal.expMult != 0)
	{
		double mult = 1000.0 / (nominal.expMult * 2);
		// For example, a minimum of 0.0416 with a multiple of 10 gives 10.
		minState.exposure = mult * Math.ceil(minState.exposure / mult);
		if(minState.exposure > expConstraint.getMaxValue())
			minState.exposure = expConstraint.getMinValue();
	}

	minState.aoiWidth = minState.aoiHeight = 8 / (nominal.decimation & 0x0f);
	return minState;
}

/**
 * Highest value per field: 12 or 14 dB per channel, the ganged input's current maximum (or the
 * channel top when there is no ganged input), the exposure maximum rounded down to a mains
 * multiple, and the full sensor.
 */
public SiliconVideo2112State getMaxState(SiliconVideo2112State nominal)
{
SiliconVideo2112State maxState = new SiliconVideo2112State();

	maxState.gainrgb[3]=maxState.gainrgb[2]=maxState.gainrgb[1]=maxState.gainrgb[0]=(isSV32312 || isZR32312 || isSV32316 || isZR32316  ?12:14);
	/* single-gain sensors have no ganged gain input */
	maxState.gaingang = ni_gaingang != null
		? ((MoiConstraintDbl)ni_gaingang.getConstraints()).getMaxValue()
		: maxState.gainrgb[0];

	MoiConstraintDbl expConstraint = (MoiConstraintDbl) ni_exposure.getConstraints();
	maxState.exposure = expConstraint.getMaxValue();

	if(nominal.expMult != 0)
	{
		double mult = 1000.0 / (nominal.expMult * 2);
		// For example, a maximum of 40.27 with a multiple of 10 gives 40; a maximum below one
		// multiple falls back to the raw maximum.
		maxState.exposure = mult * Math.floor(maxState.exposure / mult);
		if(maxState.exposure < expConstraint.getMinValue())
			maxState.exposure = expConstraint.getMaxValue();
	}

	maxState.aoiWidth = infoMaxWidth(nominal);
	maxState.aoiHeight = infoMaxHeight(nominal);
	return maxState;
}

/**
 * Smallest step per field: one gain code (12/15 = 0.8 or 14/63 ≈ 0.22 dB), one mains half-period
 * or one line period/1000 of exposure, and one decimation factor of AOI size.
 */
public SiliconVideo2112State getAtomState(SiliconVideo2112State nominal)
{
SiliconVideo2112State atomState = new SiliconVideo2112State();
double atomgain=(isSV32312 || isZR32312 || isSV32316 || isZR32316  ? 12.0/15 : 14.0/63);

	atomState.gainrgb[3]=atomState.gainrgb[2]=atomState.gainrgb[1]=atomState.gainrgb[0]=atomgain;
	atomState.gaingang=atomgain;


	if(nominal.expMult != 0)
		atomState.exposure = 1000.0 / (nominal.expMult * 2);
	else
		atomState.exposure = infoLinePeriod(nominal) / 1000.0;

	atomState.aoiWidth = atomState.aoiHeight = 8 / (nominal.decimation & 0x0f);
	return atomState;
}

/**
 * Sensor width in pixels; optical black adds 16 columns on 32312/32316, and an unmatched model
 * gives 0.
 */
public int infoMaxWidth(SiliconVideo2112State locstate)
{
	if(isSV2112 == true || isZR2112 == true)
	return 1288;

	if(isSV32212 == true || isZR32212 == true)
	return 1288;

	if(isSV32312 || isZR32312)
		return (locstate.opticalBlack == 1 ? 1304 : 1288);

	if(isSV32316 || isZR32316)
		return (locstate.opticalBlack == 1 ? 1624 : 1608);

	return 0;

}

/**
 * Sensor height in rows; optical black adds 32 rows on 32312/32316, and an unmatched model gives
 * 0.
 */
public int infoMaxHeight(SiliconVideo2112State locstate)
{

	if(isSV2112 == true || isZR2112 == true)
	return 1032;

	if(isSV32212 == true || isZR32212 == true)
	return 968;

	if(isSV32312 == true || isZR32312 == true)
		return (locstate.opticalBlack == 1 ? 1000 : 968);

	if(isSV32316 == true || isZR32316 == true)
		return (locstate.opticalBlack == 1 ? 1240 : 1208);

	return 0;

}

/**
 * Ignores a state equal to the current one. Otherwise it copies the given state into this.state
 * through its copy method, then lets the base class apply it.
 */
public void setState(SiliconVideo2112State state)
	{
		if (this.state.equals(state))
			return;
		state.copy(state, (SiliconVideo2112State) this.state);
		super.setCameraState((SiliconVideo2112State) this.state);
}

public SiliconVideo2112State getState()
	{
		// Returns state.clone() rather than the live state object.
		return (SiliconVideo2112State)state.clone();
}

}
