/*
 * Builds a tabbed settings panel for one camera model family and drives the camera over a serial
 * link with a line-based text protocol in which each command ends in a carriage return and is
 * acknowledged with OK. The constructor creates every control bound to a field of a
 * SonyXCLCG510State, lays the controls out on nested cards and, unless a flag suppresses it, calls
 * showAndTell. Values move in separate steps: getMuiInput copies controls into the state,
 * setStateConstraints repairs conflicting values, camUploadState sends only what differs from a
 * previous state, camDownloadState reads everything back, and setMuiInput and setMuiDisable
 * refresh the values shown and which controls are enabled. All serial traffic goes through send,
 * query and queryInt into comm, which flushes, transmits, waits for the acknowledgement and turns
 * error replies into SerialControlException; when an OutputStream is given, commands are written
 * to it instead and nothing is read back.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;


// ************************************************************************************************************
// ****************************************** Camera-specific Control *****************************************
// ************************************************************************************************************

class SonyXCLCG510Control extends CameraControlRS232
{

	/**
	 * Top-level card stack once the constructor finishes; showAndTell, setMuiDisable,
	 * harvestCameraSettings and muiAction all read its current card name or components.
	 */
	MuiCard card;
	/**
	 * Holds two faces: an empty panel and the Exposure & Rate box; it shows the box whenever the
	 * current top card is not "Port".
	 */
	MuiFlip flp_panexp;
	MuiFlip flp_exp;

	/**
	 * Model name given to the constructor; its text decides the isCG510, isSG1240 and isColor
	 * flags and is passed to the state's fixForModel.
	 */
	String cameraModel;

// static info
	MuiTextInput txt_version, txt_vendor, txt_model, txt_manufacturer, txt_id, txt_userid;
	/**
	 * Read-only sensor geometry and temperature fields filled by camDownloadID and camStatus,
	 * never sent to the camera.
	 */
	MuiNumInput ni_temp, ni_sensorWidth, ni_sensorHeight, ni_sensorTap;
	/**
	 * List controls store the code the camera command needs, or a code translated on upload;
	 * lst_subsample holds the two binning factors packed one per byte.
	 */
	MuiListInput lst_ledMode, lst_scanDirection, lst_pixelDepth, lst_clTap, lst_clClock, lst_subsample, lst_testchart;
// dynamic info
	MuiNumInput ni_trigCount, ni_frameCount, ni_htime;
	/**
	 * Shows the three input-pin bits assembled by camStatus mode 1.
	 */
	MuiGOnInput gon_gpi;
// aoi
	MuiNumInput ni_aoiTop, ni_aoiWidth, ni_aoiLeft, ni_aoiHeight; 
// timing & trigger
	MuiNumInput ni_exposure, ni_frameRate, ni_trigDelay,  ni_gain;
	/**
	 * Two-state switches that store 0 or 1; the 1 is sent doubled as AE 2 or AGC 2 for the two
	 * auto modes, while afr is sent as it is.
	 */
	MuiOnInput on_aec, on_agc, on_afr;
	/**
	 * These lists store character codes ('c'/'s', 'v'/'w', 'p'/'n', 'o'/'f') or packed letter
	 * codes, translated to numbers in camUploadState and back in camDownloadState.
	 */
	MuiListInput lst_trigCntl, lst_expMode, lst_trigPolarity, lst_trigFast, lst_trigSource;
// auto ranging
	MuiNumInput ni_aecUpper, ni_aecLower, ni_aecSpeed, ni_agcLevel, ni_agcSpeed, ni_agcLower, ni_agcUpper;
// gpio and lookup table
	MuiListInput lst_gpoMode[], lst_lutEnable, lst_lutLoadType, lst_lutLoadEnable;
	/**
	 * One invert switch per output line, parallel to lst_gpoMode; both arrays are created with
	 * three entries in the constructor and index 0, 1, 2 maps to output pins 4, 6, 9.
	 */
	MuiOnInput on_gpoInvert[];
	/**
	 * Gamma and threshold feed the lookup-table upload; the defect threshold is sent just before a
	 * defect detection command.
	 */
	MuiNumInput ni_lutLoadGamma, ni_lutThreshold, ni_defectThreshold;
// corrections, filter, color, startup sets
	MuiListInput lst_shadingMode, lst_defectMode, lst_filtermode;
	/**
	 * Nine coefficients of a 3 by 3 filter kernel stored row by row, so index j*3+i is row j,
	 * column i.
	 */
	MuiNumInput ni_filtercoef[] = new MuiNumInput[9];
	/**
	 * Red, green and blue fine gains, used only on color models.
	 */
	MuiNumInput ni_rgbGain[] = new MuiNumInput[3];
	/**
	 * One switch for the default set plus one per user set, so its length is 1 + NEEPROM.
	 */
	MuiOnInput on_activeStartup[];
// misc
	MuiOnInput on_saveEepromAsDefault;
	/**
	 * Free text sent to the camera exactly as typed when its action fires; the reply is discarded.
	 */
	MuiTextInput txt_rawcommand;

	/**
	 * Number of user sets; sets the row count of the EEPROM card and the load and save button
	 * arrays used with indices 0 to NEEPROM-1.
	 */
	final int NEEPROM = 16;
	/**
	 * Set from the model name; picks the clock list, the shortest shutter and the highest gain.
	 */
	boolean isCG510 = false;
	/**
	 * Set from the model name; its clock list has three rates and changing between multi-tap modes
	 * goes through a one-tap reset in camUploadState.
	 */
	boolean isSG1240 = false;
	/**
	 * True when the model name ends in "C"; binning is then fixed to none, 24 bit RGB is offered,
	 * and the white-balance card and RGB gains appear.
	 */
	boolean isColor = false;



//============================================ SonyXCLCG510Control()
// constructor
public SonyXCLCG510Control(
	MuiInputee theInputee, SonyXCLCG510State theState, 
	SerialControlParms serialParms, String comNumName,
	String modelName,
	SerialControl theSerialControl,
	int flags
)
{
	// The protocol constants handed to the superclass are fixed for this model family.
	super(theInputee, theState, comNumName, serialParms, 0x38BD, "", theSerialControl);

	cameraModel = modelName;
	// The link settings are forced here, overriding whatever the caller put in serialParms, and
	// are then pushed to the port parameter panel so it shows them.
	serialParms.baud = 38400;
	serialParms.bits = 8;
	serialParms.parity = 'n';
	serialParms.stopbits = 10;
	serialParms.flow = 0;
	pck_rs232parm.setParms(serialParms);
	// Runs before any control below reads the state's MAXWIDTH, MINWIDTH, MODWIDTH and height
	// limits, so those limits are the model's when the AOI constraints are built.
	theState.fixForModel(cameraModel);

	// indexOf matches anywhere in the name, so a name holding both substrings sets both flags and
	// both clock lists get filled.
	if (cameraModel.indexOf("CG510") >= 0) isCG510  = true;
	if (cameraModel.indexOf("SG1240") >= 0) isSG1240  = true;
	if (cameraModel.endsWith("C"))
	{
		isColor = true;
		// 257 is 0x0101, one in each byte, which is the "Disabled" binning item; color models keep
		// this value because binning is neither shown as editable nor sent for them.
		theState.subsample = 257;
	}

//---- define gui components

	MoiFrases frases = new MoiFrases(getClass());
	// These four tip texts are shared by most controls below, often joined with two spaces.
	String tipId = "Identification, as reported by the camera.";
	String tipStatus = "Status, as reported by the camera.";
	String tipManual =  "See the Sony camera's manual for more information.";
	String tipMode = "Adjustment of the camera's operating mode.";

// static information

	txt_version = new MuiTextInput(this, frases,
		"Version",
		null,
		new RefStringVar(theState.version),
		new MoiStrTextHex(1,97),
		MuiStyle.intWidth, false, 3); 

	// Every identification field uses the same formatter and width and is display-only;
	// setMuiDisable keeps them inactive.
	txt_vendor = new MuiTextInput(this, frases,
		"Vendor",
		null,
		new RefStringVar(theState.vendor),
		new MoiStrTextHex(1,97),
		MuiStyle.intWidth, false, 3); 

	txt_model = new MuiTextInput(this, frases,
		"Model",
		null,
		new RefStringVar(theState.model),
		new MoiStrTextHex(1,97),
		MuiStyle.intWidth, false, 3); 

	txt_manufacturer = new MuiTextInput(this, frases,
		"Manufacturer",
		null,
		new RefStringVar(theState.manufacturer),
		new MoiStrTextHex(1,97),
		MuiStyle.intWidth, false, 3); 

	txt_id = new MuiTextInput(this, frases,
		"ID",
		null,
		new RefStringVar(theState.id),
		new MoiStrTextHex(1,97),
		MuiStyle.intWidth, false, 3); 

	txt_userid = new MuiTextInput(this, frases,
		"User ID",
		null,
		new RefStringVar(theState.userid),
		new MoiStrTextHex(1,97),
		MuiStyle.intWidth, false, 3); 

	// Sensor geometry is only displayed, so no constraint or step object is supplied.
	ni_sensorWidth = new MuiNumInput(this, 
		frases, "Sensor Width", null,
		new RefIntVar(theState.sensorWidth),
		null,
		new MoiStrLong(10),
		null,
		MuiStyle.intWidth, false, 3
	);

	ni_sensorHeight = new MuiNumInput(this,
		frases, "Sensor Height", null,
		new RefIntVar(theState.sensorHeight),
		null,
		new MoiStrLong(10), 
		null,
		MuiStyle.intWidth, false, 3
	);

	ni_sensorTap = new MuiNumInput(this, 
		frases, "Sensor Tap", null,
		new RefIntVar(theState.sensorTap),
		null,
		new MoiStrLong(10), 
		null,
		MuiStyle.intWidth, false, 3
	);

	// Temperature is held as a double but filled from an integer query, so it shows whole degrees.
	ni_temp = new MuiNumInput(this,
		frases, "Temperature", null,
		new RefDblVar(theState.temp), 
		null,
		new MoiStrDblTemp(1, MuiStyle.intWidth, 1),
		null,
		MuiStyle.intWidth, false, 3
	);

// dynamic information

	ni_trigCount = new MuiNumInput(this, 
		frases, "Trigger Count", null,
		new RefIntVar(theState.trigCount), 
		null,
		new MoiStrLong(10),
		null,
		MuiStyle.intWidth, false, 3
	);

	ni_frameCount = new MuiNumInput(this, 
		frases, "Frame Count", null, 
		new RefIntVar(theState.frameCount), 
		null,
		new MoiStrLong(10),
		null,
		MuiStyle.intWidth, false, 3
	);

	// The HTIME reply is divided by 10 in camStatus before it lands here.
	ni_htime = new MuiNumInput(this,
		frases, "H Period", null,
		new RefDblVar(theState.htime), 
		null,
		new MoiStrDblTime(102,3,MuiStyle.intWidth,67,1,1), 
		null,
		MuiStyle.intWidth, false, 3
	);

	// Each item is a bit mask into gpiBits; the masks 0x800, 0x400 and 0x080 match the bits 11, 10
	// and 7 that camStatus builds from the GPI 11, GPI 10 and GPI 7 queries.
	gon_gpi = new MuiGOnInput(this, new RefIntVar(theState.gpiBits), false, 0); 
	gon_gpi.addItem(frases, "GPI1", 0x800, 0x800, false);
	gon_gpi.addItem(frases, "GPI2", 0x400, 0x400, false);
	gon_gpi.addItem(frases, "GPI3", 0x080, 0x080, false);

	txt_version.setTip(frases, tipId);
	txt_vendor.setTip(frases, tipId);
	txt_model.setTip(frases, tipId);
	txt_manufacturer.setTip(frases, tipId);
	txt_id.setTip(frases, tipId);
	txt_userid.setTip(frases, tipId);
	ni_sensorWidth.setTip(frases, tipId);
	ni_sensorHeight.setTip(frases, tipId);
	ni_sensorTap.setTip(frases, tipId);
	ni_temp.setTip(frases, tipStatus);
	ni_trigCount.setTip(frases, tipStatus);
	ni_frameCount.setTip(frases, tipStatus);
	ni_htime.setTip(frases, tipStatus);
	gon_gpi.setTip(frases, tipStatus); 

// aoi and data rate

	lst_ledMode = new MuiListInput(this,  new RefIntVar(theState.ledMode), frases, "LED Mode", MuiStyle.intWidth, true, 0);
	lst_ledMode.addItem(frases, "Off", 0);
	lst_ledMode.addItem(frases, "On", 1);
	lst_ledMode.addItem(frases, "GPIO1", 2);
	lst_ledMode.addItem(frases, "GPIO2", 3);
	lst_ledMode.addItem(frases, "GPIO3", 4);
	lst_ledMode.addItem(frases, "GPIO4", 5);
	// fixVar is called after the items are added so the bound value can be settled against the
	// item list.
	lst_ledMode.fixVar();
	lst_ledMode.setTip(frases, tipMode + "  " + tipManual);

	// Left may range from 0 up to the maximum width minus the minimum width, in steps of MODWIDTH,
	// so that a minimum-width window always fits.
	ni_aoiLeft = new MuiNumInput(this,
		frases, "AOI Left", null,
		new RefIntVar(theState.aoiLeft), 
		new MoiConstraintLongMod(0, theState.MAXWIDTH - theState.MINWIDTH, theState.MODWIDTH),
		new MoiStrLong(10),
		new MoiIncDecLong(theState.MODWIDTH),
		MuiStyle.intWidth, -1069481984
	);

	// Width is bounded by the model's minimum and maximum and stepped by MODWIDTH;
	// setStateConstraints further rounds it to the horizontal binning factor.
	ni_aoiWidth = new MuiNumInput(this, 
		frases, "AOI Width", null,
		new RefIntVar(theState.aoiWidth), 
		new MoiConstraintLongMod(theState.MINWIDTH, theState.MAXWIDTH, theState.MODWIDTH),
		new MoiStrLong(10),
		new MoiIncDecLong(theState.MODWIDTH),
		MuiStyle.intWidth, -1069481984
	);

	// Top and height mirror left and width using the height limits and MODHEIGHT.
	ni_aoiTop = new MuiNumInput(this, 
		frases, "AOI Top", null,
		new RefIntVar(theState.aoiTop), 
		new MoiConstraintLongMod(0, theState.MAXHEIGHT - theState.MINHEIGHT, theState.MODHEIGHT),
		new MoiStrLong(10), 
		new MoiIncDecLong(theState.MODHEIGHT),
		MuiStyle.intWidth, -1069481984
	);

	ni_aoiHeight = new MuiNumInput(this,
		frases, "AOI Height", null,
		new RefIntVar(theState.aoiHeight),  
		new MoiConstraintLongMod(theState.MINHEIGHT, theState.MAXHEIGHT, theState.MODHEIGHT), 
		new MoiStrLong(10), 
		new MoiIncDecLong(theState.MODHEIGHT),
		MuiStyle.intWidth, -1069481984
	);

	ni_aoiLeft.setTip(frases, tipMode + "  " + tipManual);
	ni_aoiTop.setTip(frases, tipMode + "  " + tipManual);
	ni_aoiWidth.setTip(frases, tipMode + "  " + tipManual);
	ni_aoiHeight.setTip(frases, tipMode + "  " + tipManual);

	// Each value packs the vertical factor in the low byte and the horizontal factor in the high
	// byte: 514 is 0x0202 (2 and 2), 258 is 0x0102 (low byte 2, high byte 1), 513 is 0x0201 (low
	// byte 1, high byte 2).
	lst_subsample = new MuiListInput(this, new RefIntVar(theState.subsample), frases, "Binning", MuiStyle.intWidth, true, 0);
	lst_subsample.addItem(frases, "Disabled", 257);
	lst_subsample.addItem(frases, "2\u00D72", 514);
	lst_subsample.addItem(frases, "1\u00D72", 258);
	lst_subsample.addItem(frases, "2\u00D71", 513);
	lst_subsample.fixVar();
	lst_subsample.setTip(frases, tipMode + "  " + tipManual);

	lst_scanDirection = new MuiListInput(this, new RefIntVar(theState.scanDirection), frases, "Scan Direction", MuiStyle.intWidth, true, 0);
	// The first letter selects horizontal direction and the second vertical; camUploadState reads
	// the first from the high byte and the second from the low byte to build REVX and REVY.
	lst_scanDirection.addItem(frases, "L-R/T-B", IntX.CC('L','T'));
	lst_scanDirection.addItem(frases, "L-R/B-T", IntX.CC('L','B'));
	lst_scanDirection.addItem(frases, "R-L/T-B", IntX.CC('R','T'));
	lst_scanDirection.addItem(frases, "R-L/B-T", IntX.CC('R','B'));
	lst_scanDirection.fixVar();
	lst_scanDirection.setTip(frases, tipMode + "  " + tipManual);

	lst_pixelDepth = new MuiListInput(this, new RefIntVar(theState.pixelDepth), frases, "Pixel Depth", MuiStyle.intWidth, true, 0);
	// Color models add 24 bit RGB; setStateConstraints ties that depth to 3 taps.
	if (!isColor)
	{
		lst_pixelDepth.addItem(frases, "8 bit", 8);
		lst_pixelDepth.addItem(frases, "10 bit", 10);
		lst_pixelDepth.addItem(frases, "12 bit", 12);
	}
	if (isColor)
	{
		lst_pixelDepth.addItem(frases, "8 bit Raw", 8);
		lst_pixelDepth.addItem(frases, "10 bit Raw", 10);
		lst_pixelDepth.addItem(frases, "12 bit Raw", 12);
		lst_pixelDepth.addItem(frases, "24 bit RGB", 24);
	}
	lst_pixelDepth.fixVar();
	lst_pixelDepth.setTip(frases, tipMode + "  " + tipManual);

	lst_clTap = new MuiListInput(this, new RefIntVar(theState.clTap), frases, "Camera Link Taps", MuiStyle.intWidth, true, 0);
	lst_clTap.addItem(frases, "1 tap", 1);
	lst_clTap.addItem(frases, "2 tap", 2);
	lst_clTap.addItem(frases, "3 tap", 3);
	lst_clTap.fixVar();
	lst_clTap.setTip(frases, tipMode + "  " + tipManual);

	lst_clClock = new MuiListInput(this, new RefIntVar(theState.clClock), frases, "Camera Link Clock", MuiStyle.intWidth, true, 0);
	// A model matching neither flag gets an empty clock list.
	if (isCG510)
	{
		lst_clClock.addItem(frases, "75 MHz", 75);
		lst_clClock.addItem(frases, "45 MHz", 45);
	}
	if (isSG1240)
	{
		lst_clClock.addItem(frases, "85 MHz", 85);
		lst_clClock.addItem(frases, "65 MHz", 65);
		lst_clClock.addItem(frases, "45 MHz", 45);
	}
	lst_clClock.fixVar();
	lst_clClock.setTip(frases, tipMode + "  " + tipManual);

	lst_testchart = new MuiListInput(this, new RefIntVar(theState.testchart), frases, "Test Chart", MuiStyle.intWidth, true, 0);
	lst_testchart.addItem(frases, "Disabled", 0);
	lst_testchart.addItem(frases, "Chart #1", 1);
	lst_testchart.fixVar();
	lst_testchart.setTip(frases, tipMode + "  " + tipManual);

// timing and trigger controls

	ni_exposure = new MuiNumInput(this,
		frases, "Shutter", null,
		new RefDblVar(theState.exposure), 
		new MoiConstraintDblTime(isCG510 ? 0.001 : 0.1, 60000, 'g'),
		new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2), 
		new MoiIncDecDbl(1),
		MuiStyle.intWidth, -732889088
	);
	ni_exposure.setTip(frases, tipMode + "  " + tipManual);

	// Gain is sent as tenths, so 6.3 dB goes out as GAIN-FINE 63; the upper bound depends on the
	// model.
	ni_gain = new MuiNumInput(this,
		frases, "Gain", null,
		new RefDblVar(theState.gain), 
		new MoiConstraintDbl(-1.0, isCG510 ? 27 : 40),
		new MoiStrDbl(102,1,MuiStyle.intWidth), 
		new MoiIncDecDbl(0.1),
		MuiStyle.intWidth, -732889088
	);
	ni_gain.setUnits(frases, "dB");
	ni_gain.setTip(frases, tipMode + "  " + tipManual);

	// The switch stores 1 when on and -1 is passed as its other value; camUploadState and
	// setMuiDisable test these fields against 0 and 1.
	on_aec = new MuiOnInput(this, new RefIntVar(theState.aecMode), -1,1, frases, "Auto", "Auto Exp. Control", true, true, 48);
	on_aec.setTip(frases, tipMode + "  " + tipManual);

	on_agc = new MuiOnInput(this, new RefIntVar(theState.agcMode), -1,1, frases, "Auto", "Auto Gain Control", true, true, 48);
	on_agc.setTip(frases, tipMode + "  " + tipManual);

	on_afr = new MuiOnInput(this, new RefIntVar(theState.afrMode), -1,1, frases, "Max", "Max Frame Rate", true, true, 48);
	on_afr.setTip(frases, tipMode + "  " + tipManual);

	// Values are packed letter codes; camUploadState maps each to a numeric TRG-SRC code, for
	// example GPI1 to 11 and CC1 to 101.
	lst_trigSource = new MuiListInput(this, new RefIntVar(theState.trigSource), frases, "Trigger Source", MuiStyle.intWidth, true, 32);
	lst_trigSource.addItem(frases, "DC Connector GPI1", IntX.CCCC('G','P','I','1'));
	lst_trigSource.addItem(frases, "DC Connector GPI2", IntX.CCCC('G','P','I','2'));
	lst_trigSource.addItem(frases, "DC Connector GPI3", IntX.CCCC('G','P','I','3'));
	lst_trigSource.addItem(frases, "Camera Link CC1", IntX.CCC('C','C','1'));
	lst_trigSource.addItem(frases, "Camera Link CC2", IntX.CCC('C','C','2'));
	lst_trigSource.addItem(frases, "Camera Link CC3", IntX.CCC('C','C','3'));
	lst_trigSource.addItem(frases, "Camera Link CC4", IntX.CCC('C','C','4'));
	lst_trigSource.addItem(frases, "TRG-SOFT", IntX.CCCC('S','O','F','T'));
	lst_trigSource.addItem(frases, "GPI1 OR GPI2 OR GPI3", IntX.CCCC('G','P','I','X'));
	lst_trigSource.fixVar();
	lst_trigSource.setTip(frases, tipMode + "  " + tipManual);

	lst_trigPolarity = new MuiListInput(this, new RefIntVar(theState.trigPolarity), frases, "Trigger Polarity", MuiStyle.intWidth,true, 0);
	lst_trigPolarity.addItem(frases, "Positive", 'p');
	lst_trigPolarity.addItem(frases, "Negative", 'n');
	lst_trigPolarity.fixVar();
	lst_trigPolarity.setTip(frases, tipMode + "  " + tipManual);

	lst_trigCntl = new MuiListInput(this, new RefIntVar(theState.trigCntl), frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
	lst_trigCntl.addItem(frases, "Free run", 'c');
	lst_trigCntl.addItem(frases, "Trigger", 's');
	lst_trigCntl.fixVar();
	lst_trigCntl.setTip(frases, tipMode + "  " + tipManual);

	lst_expMode = new MuiListInput(this, new RefIntVar(theState.expMode), frases, "Exposure Mode", MuiStyle.intWidth, true, 0);
	lst_expMode.addItem(frases, "Shutter Value", 'v');
	lst_expMode.addItem(frases, "Trigger Width", 'w');
	lst_expMode.fixVar();
	lst_expMode.setTip(frases, tipMode + "  " + tipManual);

	// Delay is multiplied by 1000 and rounded for TRG-DLY, so 1.5 becomes 1500.
	ni_trigDelay = new MuiNumInput(this,
		frases, "Trigger Delay", null,
		new RefDblVar(theState.trigDelay), 
		new MoiConstraintDblTime(0, 4000, 'g'),
		new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2), 
		new MoiIncDecDbl(1),
		MuiStyle.intWidth, -1069481984
	);
	ni_trigDelay.setTip(frases, tipMode + "  " + tipManual);

	lst_trigFast = new MuiListInput(this, new RefIntVar(theState.trigFast), frases, "Trigger Fast", MuiStyle.intWidth, true, 32);
	lst_trigFast.addItem(frases, "Overlap Exposure/Readout", 'o');
	lst_trigFast.addItem(frases, "Immediate Triggering", 'f');
	lst_trigFast.fixVar();
	lst_trigFast.setTip(frases, tipMode + "  " + tipManual);

	// Sent as FRAMERATE multiplied by 1000000 and rounded, and read back divided by the same
	// factor; only used while auto frame rate is off and the camera runs free.
	ni_frameRate = new MuiNumInput(this, 
		frases, "Frame Rate", null,
		new RefDblVar(theState.frameRate),
		new MoiConstraintDblFreq(0.48359747316896395, 16000.0),
		new MoiStrDblFreq(102,3,MuiStyle.intWidth, 262147,1<<18,1<<18),
		new MoiIncDecDbl(1),
		MuiStyle.intWidth, -1069477888
	);

	// Status button 0 reads counters and temperature through camStatus mode 0; button 1, created
	// later, reads the input pins with mode 1.
	btn_camStatus[0] = new CameraControlPanel.CamStatusButton(
		0, this, frases,
		"Update Status", MuiStyle.intWidth, 64
	);
	btn_camStatus[0].setTip(frases, tipStatus);

	btn_reset = new MuiButton(this, 
		frases, "Restart Camera", 0, 64
	);
	btn_reset.setTip(frases, tipMode + "  " + tipManual);

// auto exposure/gain

	ni_agcLevel = new MuiNumInput(this, 
		frases, "AGC Level", null, 
		new RefIntVar(theState.agcLevel),
		new MoiConstraintLong(0, 16383),
		new MoiStrLong(10), 
		new MoiIncDecLong(1),
		MuiStyle.intWidth, -1069481984
	);
	ni_agcLevel.setTip(frases, tipMode + "  " + tipManual);

	ni_agcSpeed = new MuiNumInput(this, 
		frases, "AGC Speed", null, 
		new RefIntVar(theState.agcSpeed), 
		new MoiConstraintLong(1, 256),
		new MoiStrLong(10), 
		new MoiIncDecLong(1),
		MuiStyle.intWidth, -1069481984
	);
	ni_agcSpeed.setTip(frases, tipMode + "  " + tipManual);

	// Limits are whole decibels; setStateConstraints swaps lower and upper if they cross.
	ni_agcUpper = new MuiNumInput(this, 
		frases, "AGC Upper Limit", null, 
		new RefDblVar(theState.agcUpper), 
		new MoiConstraintDbl(0, 18), 
		new MoiStrDbl(102,0,MuiStyle.intWidth), 
		new MoiIncDecDbl(1),
		MuiStyle.intWidth, -732889088
	);
	ni_agcUpper.setUnits(frases, "dB");
	ni_agcUpper.setTip(frases, tipMode + "  " + tipManual);

	ni_agcLower = new MuiNumInput(this, 
		frases, "AGC Lower Limit", null, 
		new RefDblVar(theState.agcLower), 
		new MoiConstraintDbl(0, 18), 
		new MoiStrDbl(102,0,MuiStyle.intWidth), 
		new MoiIncDecDbl(1),
		MuiStyle.intWidth, -732889088
	);
	ni_agcLower.setUnits(frases, "dB");
	ni_agcLower.setTip(frases, tipMode + "  " + tipManual);

	ni_aecSpeed = new MuiNumInput(this, 
		frases, "AEC Speed", null, 
		new RefIntVar(theState.aecSpeed), 
		new MoiConstraintLong(1,256),
		new MoiStrLong(10), 
		new MoiIncDecLong(1),
		MuiStyle.intWidth, -1069481984
	);
	ni_aecSpeed.setTip(frases, tipMode + "  " + tipManual);

	// AEC limits use the same scaling as the shutter: multiplied by 1000 before being sent as
	// AE-UPPER and AE-LOWER.
	ni_aecLower = new MuiNumInput(this, 
		frases, "AEC Lower", null, 
		new RefDblVar(theState.aecLower), 
		new MoiConstraintDblTime(0.001, 60000, 'g'),
		new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2), 
		new MoiIncDecDbl(1),
		MuiStyle.intWidth, -1069481984
	);
	ni_aecLower.setTip(frases, tipMode + "  " + tipManual);

	ni_aecUpper = new MuiNumInput(this, 
		frases, "AEC Upper", null, 
		new RefDblVar(theState.aecUpper), 
		new MoiConstraintDblTime(0.001, 60000, 'g'),
		new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2), 
		new MoiIncDecDbl(1),
		MuiStyle.intWidth, -1069481984
	);
	ni_aecUpper.setTip(frases, tipMode + "  " + tipManual);

// general purpose i/o

	lst_gpoMode = new MuiListInput[3];
	on_gpoInvert = new MuiOnInput[3];
	// Labels number the outputs 1 to 3 while the loop index runs 0 to 2.
	for (int mui = 0; mui < lst_gpoMode.length; ++mui)
	{
		lst_gpoMode[mui] = new MuiListInput(this, new RefIntVar(theState.gpoMode[mui]), frases, "GPO" + (mui + 1) + " Signal", MuiStyle.intWidth, true, 32);
		// Item values 0 to 9 are sent unchanged as the GPO-SRC argument.
		lst_gpoMode[mui].addItem(frases, "Exposure", 0);
		lst_gpoMode[mui].addItem(frases, "Strobe Control", 1);
		lst_gpoMode[mui].addItem(frases, "LVAL", 2);
		lst_gpoMode[mui].addItem(frases, "FVAL", 3);
		lst_gpoMode[mui].addItem(frases, "Sensor Readout", 4);
		lst_gpoMode[mui].addItem(frases, "Trigger", 5);
		lst_gpoMode[mui].addItem(frases, "Pulse Generator", 6);
		lst_gpoMode[mui].addItem(frases, "User 1", 7);
		lst_gpoMode[mui].addItem(frases, "User 2", 8);
		lst_gpoMode[mui].addItem(frases, "User 3", 9);
		lst_gpoMode[mui].fixVar();
		lst_gpoMode[mui].setTip(frases, tipMode + "  " + tipManual);

		on_gpoInvert[mui] = new MuiOnInput(this, new RefIntVar(theState.gpoInvert[mui]), -1, 1, frases, "Invert", "GPO" + (mui + 1) + " Invert", true, true, 48);
		on_gpoInvert[mui].setTip(frases, tipMode + "  " + tipManual);
	}

	// Binarization (2) enables the threshold field and Arbitrary (4) enables the gamma loading
	// fields in setMuiDisable.
	lst_lutEnable = new MuiListInput(this, new RefIntVar(theState.lutEnable), frases, "Lookup Table", MuiStyle.intWidth, true, 0);
	lst_lutEnable.addItem(frases, "Disabled", 0);
	lst_lutEnable.addItem(frases, "Reverse", 1);
	lst_lutEnable.addItem(frases, "Binarization", 2);
	lst_lutEnable.addItem(frases, "Arbitrary", 4);
	lst_lutEnable.fixVar();
	lst_lutEnable.setTip(frases, tipMode + "  " + tipManual);
	lst_lutEnable.setTip(frases, tipMode + "  " + tipManual);

	lst_lutLoadType = new MuiListInput(this, new RefIntVar(theState.lutLoadType), frases, "LUT Arbitrary Type", MuiStyle.intWidth, true, 0);
	lst_lutLoadType.addItem(frases, "Gamma", 'g');
	// Bit 0x80 marks the inverted curve; setMuiDisable masks it off with 0x7f so both types count
	// as gamma, and camUploadState subtracts each table entry from 4095 when it is set.
	lst_lutLoadType.addItem(frases, "Gamma Invert", 'g' | 0x80);
	lst_lutLoadType.fixVar();
	lst_lutLoadType.setTip(frases, "Select the 'arbitrary' lookup table mapping.");

	lst_lutLoadEnable = new MuiListInput(this, new RefIntVar(theState.lutLoadEnable), frases, "LUT Arbitrary Loading", MuiStyle.intWidth, true, 0);
	lst_lutLoadEnable.addItem(frases, "Disabled", 0);
	lst_lutLoadEnable.addItem(frases, "Enabled", 1);
	lst_lutLoadEnable.fixVar();
	lst_lutLoadEnable.setTip(frases, "Enable loading the 'arbitrary' lookup table mapping.");

	// Gamma between 0.1 and 10 shapes the 4096-entry table built in camUploadState.
	ni_lutLoadGamma = new MuiNumInput(this, frases, "LUT Gamma", null,
		new RefDblVar(theState.lutLoadGamma),
		new MoiConstraintDbl(0.1, 10),
		new MoiStrDbl(102, 3, MuiStyle.intWidth),
		new MoiIncDecDbl(0.1),
		MuiStyle.intWidth * 4/8, -1069481984
	);
	ni_lutLoadGamma.setTip(frases, "Gamma value for 'arbitrary' gamma lookup table.");

	// 0xFFF keeps the binarization threshold within 12 bits, 0 to 4095.
	ni_lutThreshold = new MuiNumInput(this, 
		frases, "LUT Threshold", null, 
		new RefIntVar(theState.lutThreshold), 
		new MoiConstraintLong(0, 0xFFF), 
		new MoiStrLong(10), 
		new MoiIncDecLong(1),
		MuiStyle.intWidth, -1069481984
	);
	ni_lutThreshold.setTip(frases, tipMode + "  " + tipManual);

	// Sent as DEFECT-THRESHOLD just before each defect detection in camCommand.
	ni_defectThreshold = new MuiNumInput(this, 
		frases, "Defect Threshold", null, 
		new RefIntVar(theState.defectThreshold), 
		new MoiConstraintLong(0, 0x3fff), 
		new MoiStrLong(10), 
		new MoiIncDecLong(1), 
		MuiStyle.intWidth, -1069481984
	);
	ni_defectThreshold.setTip(frases, tipMode + "  " + tipManual);

// filter coefficients

	lst_filtermode = new MuiListInput(this, new RefIntVar(theState.filtermode), frases, "Filter Mode", MuiStyle.intWidth, true, 0);
	lst_filtermode.addItem(frases, "Off", 0);
	lst_filtermode.addItem(frases, "On", 1);
	lst_filtermode.setTip(frases, tipMode + "  " + tipManual);
	lst_filtermode.fixVar();

	for (int mui = 0; mui < ni_filtercoef.length; ++mui)
	{
		// The short label is row then column and the long name is column then row: index 5 gets
		// label "12" and name "Filter Coef21". The bound of 15.998046875 times the upload scale of
		// 512 is 8191.
		ni_filtercoef[mui] = new MuiNumInput(this,
			frases, mui / 3 + "" + mui % 3, "Filter Coef" + (mui % 3) + (mui / 3),
			new RefDblVar(theState.filtercoef[mui]),
			new MoiConstraintDbl(-15.998046875, 15.998046875), 
			new MoiStrDbl(102, 3, MuiStyle.intWidth),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth * 3/8, -1069481984
		);
		ni_filtercoef[mui].setTip(frases, tipMode + "  " + tipManual);
	}

// startup settings

	on_activeStartup = new MuiOnInput[1 + NEEPROM];

	// Every startup switch is bound to the same activeStartup value and differs only in the number
	// it stands for: 0 for the default set, i+1 for user set i+1.
	on_activeStartup[0] = new MuiOnInput(this, new RefIntVar(theState.activeStartup), -1, 0, frases, "Startup", "Startup Set 0", true, true, 48);
	on_activeStartup[0].setTip(frases, tipMode + "  " + tipManual);

	for (int i = 0; i < NEEPROM; i++)
	{
		// Button index i stands for user set i+1; camEeprom adds the 1 when building USERSET
		// commands.
		btn_loadEeprom[i] = new CameraControlPanel.CamLoadEepromButton(
			i, this, frases,
			"Load", "Load User Set " + (i + 1), 0, 64
		);
		btn_saveEeprom[i] = new CameraControlPanel.CamSaveEepromButton(
			i, this, frases,
			"Save", "Save User Set " + (i + 1), 0, 64
		);
		btn_loadEeprom[i].setTip(frases, tipMode + "  " + tipManual);
		btn_saveEeprom[i].setTip(frases, tipMode + "  " + tipManual);

		on_activeStartup[1 + i] = new MuiOnInput(this, new RefIntVar(theState.activeStartup), -1, i+1, frases, "Startup", "Sartup Set " + (i + 1), true, true, 48);
		on_activeStartup[1 + i].setTip(frases, tipMode + "  " + tipManual);
	}

	// Neither switch is bound to a state field and both start at 0, so saves stay locked and
	// saving does not change the startup set until the user turns them on.
	on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1,1, frases, "Unlock Saves", true, true, 48);
	on_saveEepromEnable.setTip(frases, "A write-protect for the Save User Set buttons, preventing unintentional modification of previously saved settings.");

	on_saveEepromAsDefault = new MuiOnInput(this, new RefIntVar(0), -1,1, frases, "Set Startup upon Save", true, true, 48);
	on_saveEepromAsDefault.setTip(frases, "The Save User Set buttons also change the start (at power-on) set.");

	// Preset index 0 loads the default set and index 1 restores factory defaults; camPreset keys
	// on these indices.
	btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(
		0, this, frases,
		"Load", "Load Default Set", 0, 64
	);
	btn_camPresets[1] = new CameraControlPanel.CamPresetsButton(
		1, this, frases,
		"Load Factory Defaults", MuiStyle.intWidth, 32832
	);

// miscellaneous

	lst_shadingMode = new MuiListInput(this, new RefIntVar(theState.shadingMode), frases, "Shading Corrections", MuiStyle.intWidth, true, 0);
	lst_shadingMode.addItem(frases, "Disabled", 0);
	lst_shadingMode.addItem(frases, "Enabled", 1);
	lst_shadingMode.setTip(frases, tipMode + "  " + tipManual);
	lst_shadingMode.fixVar();

	lst_defectMode = new MuiListInput(this, new RefIntVar(theState.defectMode), frases, "Defect Corrections", MuiStyle.intWidth, true, 0);
	lst_defectMode.addItem(frases, "Disabled", 0);
	lst_defectMode.addItem(frases, "Enabled", 1);
	lst_defectMode.setTip(frases, tipMode + "  " + tipManual);
	lst_defectMode.fixVar();

	// Command button indices 0 to 4 match the cases in camCommand; 0 to 3 run detections that
	// camCommand polls until they finish.
	btn_camCommand[0] = new CameraControlPanel.CamCommandButton(
		0, this, frases, "Defect Detection - Clear", 0, 32832
	);
	btn_camCommand[0].setTip(frases, tipMode + "  " + tipManual);

	btn_camCommand[1] = new CameraControlPanel.CamCommandButton(
		1, this, frases, "Defect Detection - Opaque", 0, 32832
	);
	btn_camCommand[1].setTip(frases, tipMode + "  " + tipManual);

	btn_camCommand[2] = new CameraControlPanel.CamCommandButton(
		2, this, frases, "Shading Detection - Peak", 0, 32832
	);
	btn_camCommand[2].setTip(frases, tipMode + "  " + tipManual);

	btn_camCommand[3] = new CameraControlPanel.CamCommandButton(
		3, this, frases, "Shading Detection - Ave", 0, 32832
	);
	btn_camCommand[3].setTip(frases, tipMode + "  " + tipManual);

// color

	btn_camCommand[4] = new CameraControlPanel.CamCommandButton(
		4, this, frases, "White Balance", 0, 32832
	);
	btn_camCommand[4].setTip(frases, tipMode + "  " + tipManual);

// update dynamic information

	btn_camStatus[1] = new CameraControlPanel.CamStatusButton(
		1, this, frases,
		"Update GPI", MuiStyle.intWidth, 32832
	);
	btn_camStatus[1].setTip(frases, tipStatus + "  " + tipManual);

// color fine gains

	String[] col = {"Red", "Green", "Blue"};
	for (int mui = 0; mui < ni_rgbGain.length; ++mui)
	{
		ni_rgbGain[mui] = new MuiNumInput(this,
			frases, col[mui] + " Fine Gain", null,
			new RefIntVar(theState.rgbGain[mui]),
			new MoiConstraintLong(256, 4095),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, -1069481984
		);
		ni_rgbGain[mui].setTip(frases, tipMode + "  " + tipManual);
	}

// special commands

	txt_rawcommand = new MuiTextInput(this, frases,
		"Special Command", null,
		new RefStringVar(""), 
		MuiStyle.intWidth, true, 0
	); 
	txt_rawcommand.setTip(frases, "For use only as advised by Sony or Acme Imaging Technical Support.");

	// Copies every control's starting value into the state before the panel is assembled, so state
	// and controls agree from the start.
	getMuiInput(theState, null);

//---- assemble panel

// "Port" card

	MuiPanel panPort = new MuiPanel(new GridBagLayout());
	// Each row uses GridBagConstraints.RELATIVE for y, so rows stack in the order of these calls.
	AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_timeout);
	AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50)); 
	AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25)); 


// "AOI" card

	MuiPanel panProc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panProc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, ni_aoiLeft);
	AwtX.gridBagAdd(panProc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, ni_aoiTop);
	AwtX.gridBagAdd(panProc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, ni_aoiWidth);
	AwtX.gridBagAdd(panProc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, ni_aoiHeight);
	AwtX.gridBagAdd(panProc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, lst_subsample);
	AwtX.gridBagAdd(panProc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, lst_scanDirection);

// "Gain" card

	MuiPanel panGain = new MuiPanel(new GridBagLayout());
	// The toggle and its value share a row, and the value's slider spans both columns beneath.
	AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, on_agc);
	AwtX.gridBagAdd(panGain, 1, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain, new Insets(0, 0, 0, 0));
	AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 2,1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));

// "Exposure & Rate" box

	MuiPanel panExp = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panExp, 0, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, on_afr);
	AwtX.gridBagAdd(panExp, 1, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_frameRate);
	AwtX.gridBagAdd(panExp, 0, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, on_aec);
	AwtX.gridBagAdd(panExp, 1, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure);
	AwtX.gridBagAdd(panExp, 0, GridBagConstraints.RELATIVE, 2,1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

// "Timing & Trigger" card

	MuiPanel panTiming = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panTiming, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_trigCntl);
	AwtX.gridBagAdd(panTiming, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_trigPolarity);
	AwtX.gridBagAdd(panTiming, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_expMode);
	AwtX.gridBagAdd(panTiming, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_trigDelay);
	AwtX.gridBagAdd(panTiming, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_trigFast);
	AwtX.gridBagAdd(panTiming, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_trigSource);

// "White Balance" card

	MuiPanel panColor = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panColor, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_camCommand[4]);
	AwtX.gridBagAdd(panColor, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_rgbGain[0], MuiStyle.getScaledVerticalInsets(100));
	AwtX.gridBagAdd(panColor, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_rgbGain[1]);
	AwtX.gridBagAdd(panColor, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_rgbGain[2]);

// "Data" card

	MuiPanel panData = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panData, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_clTap);
	AwtX.gridBagAdd(panData, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_clClock);
	AwtX.gridBagAdd(panData, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, lst_pixelDepth);
	AwtX.gridBagAdd(panData, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_testchart);

// "GPIO" card

	MuiPanel panGPIO = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panGPIO, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, lst_gpoMode[0]);
	AwtX.gridBagAdd(panGPIO, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, lst_gpoMode[1]);
	AwtX.gridBagAdd(panGPIO, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, lst_gpoMode[2]);
	// Invert switches sit in column 2 on their own rows after the three lists, since each call
	// starts a new relative row.
	AwtX.gridBagAdd(panGPIO, 2, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, on_gpoInvert[0]);
	AwtX.gridBagAdd(panGPIO, 2, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, on_gpoInvert[1]);
	AwtX.gridBagAdd(panGPIO, 2, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, on_gpoInvert[2]);
	AwtX.gridBagAdd(panGPIO, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, gon_gpi, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panGPIO, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, btn_camStatus[1], MuiStyle.getScaledVerticalInsets(50));
	// The pin indicators are arranged in a single row.
	gon_gpi.setLayout(new GridLayout(1,0)); 

// "Misc" card

	MuiPanel panEtc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panEtc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_ledMode); 
	AwtX.gridBagAdd(panEtc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_camPresets[1], MuiStyle.getScaledVerticalInsets(150));
	AwtX.gridBagAdd(panEtc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, txt_rawcommand, MuiStyle.getScaledVerticalInsets(100));
	AwtX.gridBagAdd(panEtc, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets(100));


// "Status" card

	MuiPanel panStatus = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panStatus, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_trigCount);
	AwtX.gridBagAdd(panStatus, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_frameCount);
	AwtX.gridBagAdd(panStatus, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_htime);
	AwtX.gridBagAdd(panStatus, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_temp);
	AwtX.gridBagAdd(panStatus, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_camStatus[0]);

// "Info" card

	MuiPanel panInfo = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, txt_version);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, txt_vendor);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, txt_model);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, txt_manufacturer);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, txt_id);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, txt_userid);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_sensorWidth);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_sensorHeight);
	AwtX.gridBagAdd(panInfo, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_sensorTap);

// "AGC" card

	MuiPanel panAGC = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panAGC, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_agcLevel);
	AwtX.gridBagAdd(panAGC, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_agcSpeed);
	AwtX.gridBagAdd(panAGC, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_agcLower);
	AwtX.gridBagAdd(panAGC, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_agcUpper);

// "AEC" card

	MuiPanel panAEC = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panAEC, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aecSpeed);
	AwtX.gridBagAdd(panAEC, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aecLower);
	AwtX.gridBagAdd(panAEC, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_aecUpper);

// "Lookup Table" card

	MuiPanel panLut = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panLut, 0, GridBagConstraints.RELATIVE, 2,1, 1.0, 0.0, GridBagConstraints.EAST, lst_lutEnable);
	AwtX.gridBagAdd(panLut, 0, GridBagConstraints.RELATIVE, 2,1, 1.0, 0.0, GridBagConstraints.EAST, ni_lutThreshold);
	AwtX.gridBagAdd(panLut, 0, GridBagConstraints.RELATIVE, 2,1, 1.0, 0.0, GridBagConstraints.EAST, lst_lutLoadEnable);
	AwtX.gridBagAdd(panLut, 0, GridBagConstraints.RELATIVE, 2,1, 1.0, 0.0, GridBagConstraints.EAST, lst_lutLoadType, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panLut, 0, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_lutLoadGamma, MuiStyle.getScaledVerticalInsets(50));

// "Filter" card

	MuiPanel panFilter = new MuiPanel(new GridBagLayout());
	// Three calls per row at x 0, 1 and 2 lay the nine coefficients out as a 3 by 3 grid matching
	// their row-major index.
	AwtX.gridBagAdd(panFilter, 0, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_filtercoef[0]);
	AwtX.gridBagAdd(panFilter, 1, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_filtercoef[1]);
	AwtX.gridBagAdd(panFilter, 2, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_filtercoef[2]);
	AwtX.gridBagAdd(panFilter, 0, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_filtercoef[3]);
	AwtX.gridBagAdd(panFilter, 1, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_filtercoef[4]);
	AwtX.gridBagAdd(panFilter, 2, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_filtercoef[5]);
	AwtX.gridBagAdd(panFilter, 0, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_filtercoef[6]);
	AwtX.gridBagAdd(panFilter, 1, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_filtercoef[7]);
	AwtX.gridBagAdd(panFilter, 2, GridBagConstraints.RELATIVE, 1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_filtercoef[8]);

	MuiPanel panFilterGroup = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panFilterGroup, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_filtermode);
	AwtX.gridBagAdd(panFilterGroup, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, new Label(""));
	AwtX.gridBagAdd(panFilterGroup, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, new Label("Filter Coefficients"));
	AwtX.gridBagAdd(panFilterGroup, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, new MuiScrollPanel(panFilter, 0, 0)); 

// "EEPROM" card

	MuiPanel panCommands = new MuiPanel(new GridBagLayout());
	MuiPanel panEram = new MuiPanel(new GridBagLayout());
	// Row for the default set, followed by one row per user set with label, load, save and startup
	// switch.
	AwtX.gridBagAdd(panEram, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE, new MuiLabel(frases, "Default Set", MuiStyle.labelFont()));
	AwtX.gridBagAdd(panEram, 1, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camPresets[0]);
	AwtX.gridBagAdd(panEram, 3, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Label(""));
	AwtX.gridBagAdd(panEram, 4, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_activeStartup[0]);
	for (int i = 0; i < NEEPROM; i++)
	{
		AwtX.gridBagAdd(panEram, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, new MuiLabel(frases, "User Set " + (i + 1), MuiStyle.labelFont()));
		AwtX.gridBagAdd(panEram, 1, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_loadEeprom[i]);
		AwtX.gridBagAdd(panEram, 3, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[i]);
		AwtX.gridBagAdd(panEram, 4, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_activeStartup[1 + i]);
	}

	// The unlock and set-startup switches sit under the scrolling set list in the EEPROM card's
	// bottom slot.
	AwtX.gridBagAdd(panCommands, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable, MuiStyle.getScaledVerticalInsets(25));
	AwtX.gridBagAdd(panCommands, 2, GridBagConstraints.RELATIVE, 3,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromAsDefault, MuiStyle.getScaledVerticalInsets(25));

// "Corrections" card

	MuiPanel panMisc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, lst_shadingMode);
	AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, lst_defectMode);
	AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[3], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.EAST, ni_defectThreshold);
	AwtX.gridBagAdd(panMisc, 0, GridBagConstraints.RELATIVE, 2,1, GridBagConstraints.WEST, new MuiLabel(frases, "Only with C.L.Taps = 1 !", MuiStyle.hintFont(), MuiStyle.notehighlightColor));

// card groups

//---- card of cards... data, geometry, gain, timing, processing, etc

	MuiCard card = new MuiCard(this, 917504);
	// This local card shadows the field of the same name and only holds the EEPROM, Misc, Stat and
	// Info cards; the field is assigned the top-level stack further down.
	card.addCard(frases, "EEPROM", "CamEEPROM", new MuiBorderPanel(null, null,
		new MuiScrollPanel(panEram, 0, 2),
		null,
		panCommands
	), "EEPROM");
	card.addCard(frases, "Misc", "CamMisc", panEtc, "Miscellaneous");
	card.addCard(frases, "Stat", "CamStat", panStatus, "Status");
	card.addCard(frases, "Info", "CamInfo", new MuiScrollPanel(panInfo, 0, 3), "Information");

	MuiCard card1 = new MuiCard(this, 917504); 
	// The white-balance card exists only for color models.
	if (isColor)  card1.addCard(frases, "Color", "CamColor", panColor, "White Balance");
	card1.addCard(frases, "Filter", "CamFilter", panFilterGroup, "Filter");
	card1.addCard(frases, "Correct", "CamCorrect", panMisc, "Corrections");
	card1.addCard(frases, "LUT", "CamLUT", panLut, "Lookup Table");

	MuiCard card2 = new MuiCard(this, 917504);
	card2.addCard(frases, "Gain", "CamGain", panGain, "Gain");
	card2.addCard(frases, "AGC", "CamAGC", panAGC, "Auto Gain");
	card2.addCard(frases, "AEC", "CamAEC", panAEC, "Auto Exposure");

	MuiCard card3 = new MuiCard(this, 917504);
	card3.addCard(frases, "Data", "CamData", panData, "Data");
	card3.addCard(frases, "AOI", "CamAOI", panProc, "Area of Interest");

	MuiCard card4 = new MuiCard(this, 917504);
	card4.addCard(frases, "Timing", "CamTiming", panTiming, "Timing & Trigger");
	card4.addCard(frases, "GPIO", "CamGPIO", panGPIO, "General Purpose I/O");

	// The first card added here is "Port", which showAndTell and setMuiDisable test by name to
	// decide whether to switch away and whether to show the exposure box.
	this.card = new MuiCard(this, 65536);
	this.card.addCard(frases, "Port", "CamPort", panPort, "Communication");
	this.card.addCard(frases, "Gain&Exp", "CamGainEtc", card2, "");
	this.card.addCard(frases, "Timing", "CamTimingEtc", card4, "");
	this.card.addCard(frases, "Data", "CamDataEtc", card3, "");
	this.card.addCard(frases, "Proc", "CamProcEtc", card1, "");
	this.card.addCard(frases, "Etc", "CamEtc", card, "");

// main layout

	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	// true shows the Exposure & Rate box and false an empty panel.
	flp_panexp.addFlip(true,  new MuiBox1(frases, "Exposure & Rate", panExp, 3407872, 0.5)); 

	// Cards go on top, the exposure box in the middle and the status panel at the bottom.
	swingSetLayout(new BorderLayout());
	swingAdd("North", this.card);
	swingAdd("Center", flp_panexp);
	swingAdd("South", new MuiBox1(pan_status, 3407872));

	// Callers can pass NOSHOWANDTELL to build the panel without opening the serial port.
	if ((flags & NOSHOWANDTELL) == 0) showAndTell();
}



//============================================ showAndTell()
// make controls visible

public void showAndTell()
{
	// Sets enabling first, then opens the port; if the link is usable and the Port card is
	// showing, it moves to the Gain card and reveals the exposure box. An IllegalArgumentException
	// from the card calls leaves the current card as it is.
	setMuiDisable(state);
	rs232open(true);

	try 
	{
		if (isChannelOpenOrOffline())
		if (card.getCurrentCardName().equals("Port"))
		{
			card.setCard("Gain");
			flp_panexp.setFlip(true);
		}
	}
	catch (IllegalArgumentException iae) {}
}



//============================================ harvestCameraSettings()
// collect the current settings of all cards

@Override
protected void harvestCameraSettings(RefString plainText, Object[] table)
{
	// These two switches are passed with every card to snapSettings; neither is bound to the
	// state.
	Component mui[] = {
		on_saveEepromEnable, 
		on_saveEepromAsDefault
	};
	// The exposure box is snapped on its own because it is not on any card.
	snapSettings(plainText, table, flp_panexp);
	try 
	{
		for (int i = 1; true; i++) 
		{
			snapSettings(plainText, table, card.getCardComponent(i), mui);
		}
	}
	catch (IllegalArgumentException iae) {}	// thrown by getCardComponent() past the last card
}



//============================================ camEeprom() 
// load or save EEPROM

@Override
protected int camEeprom(OutputStream os, CameraState theState, int ope, int njp)
	 throws SerialControlException
{
	// njp is zero-based and the camera's user sets start at 1, so njp 0 becomes USERSET-LOAD 1.
	SonyXCLCG510State state = (SonyXCLCG510State) theState;

	if (ope == 'l') send(os, "USERSET-LOAD "+ (njp+1) );
	if (ope == 's') 
	{
		// Saving gets a fixed 2000 ms timeout instead of the state's timeout.
		send(os, "USERSET-SAVE "+ (njp+1), 2000);
		// When the set-startup switch is on, the saved set becomes the power-on set and
		// activeStartup is read back from the camera, which also makes the matching startup switch
		// show as selected.
		if (on_saveEepromAsDefault.getTheVar().get() != 0)
		{
			send(os, "USERSET-DEFAULT "+ (njp+1));
			state.activeStartup = queryInt("USERSET-DEFAULT");
			
		}
	}
	super.camEeprom(os, state, ope, njp);
	return 0;
}



//============================================ camPreset() 
// load preset

@Override
protected void camPreset(OutputStream os, CameraState theState, int preset) throws SerialControlException
{
	SonyXCLCG510State state = (SonyXCLCG510State) theState;
	// Preset 0 loads set 0, the default set; any other number sends nothing here before the
	// superclass call.
	if (preset == 0)
	{
		send(os, "USERSET-LOAD 0");
	}
	if (preset == 1)
	{
		// Factory reset is given 70 seconds to answer.
		send(os, "FACTORY-DEFAULT", 70 * 1000);
	}

	super.camPreset(os, state, preset);
}



//============================================ camCommand() 
// do a command button command

@Override
protected int camCommand(OutputStream os, CameraState theState, int command) throws SerialControlException
{
	SonyXCLCG510State state = (SonyXCLCG510State) theState;
	String s = null;

	// Cases 0 to 3 leave the command name in s so the loop below can poll it; case 4 returns at
	// once with 100 and no polling.
	switch(command)
	{
		case 0: 
		{
			// The threshold is sent first so detection uses the value currently in the state.
			send(os, "DEFECT-THRESHOLD " + state.defectThreshold);
			s = "DEFECT-DETECTION"; 
			send(os, s + " 1");
			break;
		}
		case 1: 
		{
			send(os, "DEFECT-THRESHOLD " + state.defectThreshold);
			s = "DEFECT-DETECTION"; 
			send(os, s + " 2");
			break;
		}
		case 2: 
		{
			s = "SHADING-DETECTION"; 
			send(os, s + " 1");
			break;
		}
		case 3: 
		{
			s = "SHADING-DETECTION"; 
			send(os, s + " 2");
			break;
		}
		case 4: 
		{
			send(os, "WHITEBALANCE-AUTO 1");
			return 100;
		}
		default:
	}

	// Polls the command name as a query every 50 ms until the camera answers 0; the deadline is
	// timeout times 10 ms, so a timeout of 500 allows 5 seconds, after which a busy exception
	// (-18) is thrown.
	if (s != null)
	{
		long t1 = System.currentTimeMillis();		// wait for completion
		while ((t1 + state.timeout * 10) > System.currentTimeMillis())
		{
			if (queryInt(s) == 0) return 0;
			rs232.sleep(50);
			if (pan_status != null) pan_status.tickle();
		}
		throw new SerialControlException(-18, errorMessage(SerialControlException.mesgBusyResponse, s, ""));
	}
	return 0;
}



//============================================ setMuiDisable() 

@Override
protected void setMuiDisable(CameraState theState)
{
	// Recomputes which controls accept input from the link status and the current state, then
	// defers to the superclass.
	SonyXCLCG510State state = (SonyXCLCG510State) theState;
	boolean isOpenOffline = isChannelOpenOrOffline();
	boolean isOpen = isChannelOpen();
	// Startup switches may only be changed on a live link with saves unlocked; on_saveEepromEnable
	// may still be null here, in which case only the link matters.
	boolean muiSaveOK = isOpen && (on_saveEepromEnable == null || on_saveEepromEnable.getTheVar().get() != 0);

	// Identification and status fields are never editable; only their second argument changes with
	// the link state.
	txt_version.setActive(false, isOpenOffline ? 3 : 0);
	txt_vendor.setActive(false, isOpenOffline ? 3 : 0);
	txt_model.setActive(false, isOpenOffline ? 3 : 0);
	txt_manufacturer.setActive(false, isOpenOffline ? 3 : 0);
	txt_id.setActive(false, isOpenOffline ? 3 : 0);
	txt_userid.setActive(false, isOpenOffline ? 3 : 0);
	ni_sensorWidth.setActive(false, isOpenOffline ? 3 : 0);
	ni_sensorHeight.setActive(false, isOpenOffline ? 3 : 0);
	ni_sensorTap.setActive(false, isOpenOffline ? 3 : 0);
	ni_trigCount.setActive(false, isOpenOffline ? 3 : 0);
	ni_frameCount.setActive(false, isOpenOffline ? 3 : 0);
	ni_htime.setActive(false, isOpenOffline ? 3 : 0);
	gon_gpi.setActive(false, isOpenOffline ? 3 : 0);
	ni_temp.setActive(false, isOpenOffline ? 3 : 0);
	for (int z = 0; z < on_activeStartup.length; z++) on_activeStartup[z].setActive(false, muiSaveOK ? 3 : 0);
	// Shutter is editable only with auto exposure off, and then only when running free or when the
	// shutter value (not trigger width) sets exposure.
	ni_exposure.setActive((isOpenOffline && state.aecMode == 0) && (state.trigCntl == 'c' || state.expMode == 'v'), 0);
	ni_frameRate.setActive((isOpenOffline && state.afrMode == 0) && state.trigCntl == 'c', 0);		// trigCntl == 'c'  Free run 
	ni_gain.setActive(isOpenOffline && state.agcMode == 0, 0);

	btn_reset.setActive(isOpenOffline, 0);
	lst_scanDirection.setActive(isOpenOffline, 0);
	lst_ledMode.setActive(isOpenOffline, 0);
	lst_testchart.setActive(isOpenOffline, 0);

	ni_aoiTop.setActive(isOpenOffline, 0);
	ni_aoiWidth.setActive(isOpenOffline, 0);
	ni_aoiLeft.setActive(isOpenOffline, 0);
	ni_aoiHeight.setActive(isOpenOffline, 0);

	// Binning stays fixed on color models.
	lst_subsample.setActive(isOpenOffline && !isColor, 0);
	lst_pixelDepth.setActive(isOpenOffline, 0);
	lst_clClock.setActive(isOpenOffline, 0);
	lst_clTap.setActive(isOpenOffline, 0);

	// Auto gain and auto exposure settings are editable only while the matching auto mode is on,
	// mirroring the upload, which sends them only then.
	ni_agcLevel.setActive(isOpenOffline && (state.agcMode == 1), 0);
	ni_agcSpeed.setActive(isOpenOffline && (state.agcMode == 1), 0);
	ni_agcLower.setActive(isOpenOffline && (state.agcMode == 1), 0);
	ni_agcUpper.setActive(isOpenOffline && (state.agcMode == 1), 0);

	ni_aecSpeed.setActive(isOpenOffline && (state.aecMode == 1), 0);
	ni_aecLower.setActive(isOpenOffline && (state.aecMode == 1), 0);
	ni_aecUpper.setActive(isOpenOffline && (state.aecMode == 1), 0);

	// Trigger details matter only in triggered mode ('s').
	lst_trigFast.setActive(isOpenOffline && (state.trigCntl == 's'),  0);
	lst_trigSource.setActive(isOpenOffline && (state.trigCntl == 's'),  0);
	lst_trigPolarity.setActive(isOpenOffline && (state.trigCntl == 's'),  0);

	lst_trigCntl.setActive(isOpenOffline, 0);
	lst_expMode.setActive(isOpenOffline && (state.trigCntl == 's'), 0);	// exp mode
	ni_trigDelay.setActive(isOpenOffline && (state.trigCntl == 's'), 0);

	on_aec.setActive(isOpenOffline, 0);
	on_agc.setActive(isOpenOffline, 0);
	on_afr.setActive(isOpenOffline && (state.trigCntl == 'c'), 0);

	btn_camStatus[0].setActive(isOpenOffline, 0);
	btn_camStatus[1].setActive(isOpenOffline, 0);
	lst_gpoMode[0].setActive(isOpenOffline, 0);
	lst_gpoMode[1].setActive(isOpenOffline, 0);
	lst_gpoMode[2].setActive(isOpenOffline, 0);
	on_gpoInvert[0].setActive(isOpenOffline, 0);
	on_gpoInvert[1].setActive(isOpenOffline, 0);
	on_gpoInvert[2].setActive(isOpenOffline, 0);

	txt_rawcommand.setActive(isOpenOffline, 0);

	lst_lutEnable.setActive(isOpenOffline, 0);
	lst_lutLoadType.setActive(isOpenOffline && (state.lutEnable == 4), 0);
	lst_lutLoadEnable.setActive(isOpenOffline && (state.lutEnable == 4), 0);
	// Gamma is editable only for arbitrary tables (4) whose type, with the invert bit 0x80 masked
	// off, is 'g'.
	ni_lutLoadGamma.setActive(isOpenOffline && (state.lutEnable == 4) && ((state.lutLoadType & 0x7f) == 'g'), 0);
	ni_lutThreshold.setActive(isOpenOffline && (state.lutEnable == 2), 0);
	// Defect threshold and the four detection buttons need exactly one Camera Link tap.
	ni_defectThreshold.setActive(isOpenOffline && (state.clTap == 1), 0);

	lst_filtermode.setActive(isOpenOffline, 0);
	lst_shadingMode.setActive(isOpenOffline, 0);
	lst_defectMode.setActive(isOpenOffline, 0);
	btn_camCommand[0].setActive(isOpenOffline && (state.clTap == 1), 0);
	btn_camCommand[1].setActive(isOpenOffline && (state.clTap == 1), 0);
	btn_camCommand[2].setActive(isOpenOffline && (state.clTap == 1), 0);
	btn_camCommand[3].setActive(isOpenOffline && (state.clTap == 1), 0);

	btn_camCommand[4].setActive(isOpenOffline && (isColor), 0);
	for (int z = 0; z < ni_filtercoef.length; z++) ni_filtercoef[z].setActive(isOpenOffline && (state.filtermode != 0), 0);

	// Set-startup-on-save requires a real link, not offline mode.
	on_saveEepromAsDefault.setActive(isOpenOffline && (state.ctrlmode != CameraState.OFFLINE), 0);

	for(int z = 0; z < ni_rgbGain.length; z++) ni_rgbGain[z].setActive(isOpenOffline && (isColor), 0);

	// Showing the exposure box depends on the current top card; a failing card lookup leaves the
	// box as it is.
	try { flp_panexp.setFlip(!card.getCurrentCardName().equals("Port")); }
	catch (IllegalArgumentException exc) {}

	super.setMuiDisable(state);
}



//============================================ getMuiInput()
// update state from the gui

@Override
protected void getMuiInput(CameraState theState, Object source)
{
	SonyXCLCG510State state = (SonyXCLCG510State) theState;

	// List and switch controls are read through getTheVar().get() directly; numeric fields are
	// cast to RefInt or RefDbl, and the cast must match the RefIntVar or RefDblVar given at
	// construction or it fails at run time.
	state.ledMode = lst_ledMode.getTheVar().get();
	state.testchart = lst_testchart.getTheVar().get();
	state.pixelDepth = lst_pixelDepth.getTheVar().get();
	state.subsample = lst_subsample.getTheVar().get();
	state.clTap = lst_clTap.getTheVar().get();
	state.trigSource = lst_trigSource.getTheVar().get();
	state.trigPolarity = lst_trigPolarity.getTheVar().get();
	state.trigCntl = lst_trigCntl.getTheVar().get();
	state.trigFast = lst_trigFast.getTheVar().get();
	state.expMode = lst_expMode.getTheVar().get();
	state.clClock = lst_clClock.getTheVar().get();
	state.scanDirection = lst_scanDirection.getTheVar().get();
	state.gpoMode[0] = lst_gpoMode[0].getTheVar().get();
	state.gpoMode[1] = lst_gpoMode[1].getTheVar().get();
	state.gpoMode[2] = lst_gpoMode[2].getTheVar().get();
	state.lutEnable = lst_lutEnable.getTheVar().get();
	state.lutLoadType = lst_lutLoadType.getTheVar().get();
	state.lutLoadEnable = lst_lutLoadEnable.getTheVar().get();
	state.filtermode = lst_filtermode.getTheVar().get();
	state.shadingMode = lst_shadingMode.getTheVar().get();
	state.defectMode = lst_defectMode.getTheVar().get();
	state.gpoInvert[0] = on_gpoInvert[0].getTheVar().get();
	state.gpoInvert[1] = on_gpoInvert[1].getTheVar().get();
	state.gpoInvert[2] = on_gpoInvert[2].getTheVar().get();

	state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
	state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
	state.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
	state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
	state.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	state.frameRate = ((RefDbl) ni_frameRate.getTheVar()).get();
	state.gain = ((RefDbl) ni_gain.getTheVar()).get();
	state.trigDelay = ((RefDbl) ni_trigDelay.getTheVar()).get();
	state.agcLevel = ((RefInt) ni_agcLevel.getTheVar()).get();
	state.agcSpeed = ((RefInt) ni_agcSpeed.getTheVar()).get();
	state.agcLower = ((RefDbl) ni_agcLower.getTheVar()).get();
	state.agcUpper = ((RefDbl) ni_agcUpper.getTheVar()).get();
	state.aecSpeed = ((RefInt) ni_aecSpeed.getTheVar()).get();
	state.aecLower = ((RefDbl) ni_aecLower.getTheVar()).get();
	state.aecUpper = ((RefDbl) ni_aecUpper.getTheVar()).get();
	state.lutLoadGamma = ((RefDbl) ni_lutLoadGamma.getTheVar()).get();
	state.lutThreshold = ((RefInt) ni_lutThreshold.getTheVar()).get();
	state.defectThreshold = ((RefInt) ni_defectThreshold.getTheVar()).get();
	state.aecMode = on_aec.getTheVar().get();
	state.agcMode = on_agc.getTheVar().get();
	state.afrMode = on_afr.getTheVar().get();
	for (int z = 0; z < ni_filtercoef.length; z++) state.filtercoef[z] = ((RefDbl) ni_filtercoef[z].getTheVar()).get();
	for (int z = 0; z < ni_rgbGain.length; z++) state.rgbGain[z] = ((RefInt) ni_rgbGain[z].getTheVar()).get();

	// The superclass finishes the copy after this class's fields are set.
	super.getMuiInput(state, source);
}



//============================================ setMuiInput()
// update the gui from  state

@Override
protected void setMuiInput(CameraState theState)
{
	SonyXCLCG510State state = (SonyXCLCG510State) theState;

	// Pushes every state field into its control, including read-only identification and status
	// values.
	txt_version.updateVar(state.version);
	txt_vendor.updateVar(state.vendor);
	txt_model.updateVar(state.model);
	txt_manufacturer.updateVar(state.manufacturer);
	txt_id.updateVar(state.id);
	txt_userid.updateVar(state.userid);
	ni_sensorWidth.updateVar(state.sensorWidth);
	ni_sensorHeight.updateVar(state.sensorHeight);
	ni_sensorTap.updateVar(state.sensorTap);
	ni_trigCount.updateVar(state.trigCount);
	ni_frameCount.updateVar(state.frameCount);
	ni_htime.updateVar(state.htime);
	gon_gpi.updateVar(state.gpiBits);
	ni_temp.updateVar(state.temp);

	lst_ledMode.updateVar(state.ledMode);
	lst_testchart.updateVar(state.testchart);

	ni_aoiTop.updateVar(state.aoiTop); 
	ni_aoiWidth.updateVar(state.aoiWidth); 
	ni_aoiLeft.updateVar(state.aoiLeft); 
	ni_aoiHeight.updateVar(state.aoiHeight); 

	lst_pixelDepth.updateVar(state.pixelDepth);
	lst_subsample.updateVar(state.subsample);
	lst_clTap.updateVar(state.clTap);
	lst_trigSource.updateVar(state.trigSource);
	lst_trigPolarity.updateVar(state.trigPolarity);
	lst_trigCntl.updateVar(state.trigCntl);
	lst_trigFast.updateVar(state.trigFast);
	ni_trigDelay.updateVar(state.trigDelay);
	lst_expMode.updateVar(state.expMode);
	lst_clClock.updateVar(state.clClock);
	lst_scanDirection.updateVar(state.scanDirection);
	ni_exposure.updateVar(state.exposure);
	ni_frameRate.updateVar(state.frameRate);
	ni_gain.updateVar(state.gain);
	on_aec.updateVar(state.aecMode);
	on_agc.updateVar(state.agcMode);
	on_afr.updateVar(state.afrMode);

	ni_agcLevel.updateVar(state.agcLevel); 
	ni_agcSpeed.updateVar(state.agcSpeed); 
	ni_agcLower.updateVar(state.agcLower); 
	ni_agcUpper.updateVar(state.agcUpper); 

	ni_aecSpeed.updateVar(state.aecSpeed); 
	ni_aecLower.updateVar(state.aecLower); 
	ni_aecUpper.updateVar(state.aecUpper);

	lst_gpoMode[0].updateVar(state.gpoMode[0]);
	lst_gpoMode[1].updateVar(state.gpoMode[1]);
	lst_gpoMode[2].updateVar(state.gpoMode[2]);
	on_gpoInvert[0].updateVar(state.gpoInvert[0]);
	on_gpoInvert[1].updateVar(state.gpoInvert[1]);
	on_gpoInvert[2].updateVar(state.gpoInvert[2]);

	lst_lutEnable.updateVar(state.lutEnable);
	lst_lutLoadType.updateVar(state.lutLoadType);
	lst_lutLoadEnable.updateVar(state.lutLoadEnable);
	ni_lutLoadGamma.updateVar(state.lutLoadGamma);
	ni_lutThreshold.updateVar(state.lutThreshold);
	ni_defectThreshold.updateVar(state.defectThreshold);

	lst_filtermode.updateVar(state.filtermode);
	lst_defectMode.updateVar(state.defectMode);
	lst_shadingMode.updateVar(state.shadingMode);

	// All startup switches get the same activeStartup value; each one shows on only when it equals
	// its own set number.
	for (int z = 0; z < on_activeStartup.length; z++) on_activeStartup[z].updateVar(state.activeStartup);
	for (int z = 0; z < ni_filtercoef.length; z++) ni_filtercoef[z].updateVar(state.filtercoef[z]);
	for (int z = 0; z < ni_rgbGain.length; z++) ni_rgbGain[z].updateVar(state.rgbGain[z]);

	super.setMuiInput(state);
}



//============================================ setStateConstraints()
// adjust and balance settings

@Override
protected void setStateConstraints(Object source, CameraState theState)
{
	SonyXCLCG510State state = (SonyXCLCG510State) theState;
	int binx;
	int biny;
	double t;

// lower < upper

	if (state.agcUpper < state.agcLower) {t = state.agcUpper; state.agcUpper = state.agcLower; state.agcLower = t; }
	if (state.aecUpper < state.aecLower) {t = state.aecUpper; state.aecUpper = state.aecLower; state.aecLower = t; }

// buffer format/bandwidth constraints
// color  (pixelDepth == 24,  ClTap==3)

	if (isColor && state.pixelDepth == 24 && state.clTap != 3) {
		if (source == lst_clTap) state.pixelDepth = 8;
		else state.clTap = 3;
	}

// 3 taps only with 8 bit or 24 bit RGB

	if (state.clTap == 3 && state.pixelDepth >= 10 && state.pixelDepth != 24) {
		if (source == lst_clTap) state.pixelDepth = 8;
		else state.clTap = 2;
	}

// aoi constraints

	binx = (state.subsample & 0x00ff) >> 0;
	biny = (state.subsample & 0xff00) >> 8;

	// Pass 0 only moves the value the user did not just edit (editing top shrinks height, editing
	// height moves top); pass 1 applies all clamps again after rounding so the result fits.
	for (int pass = 0; pass < 2; pass += 1)		// iterate constraints
	{
		// Width and height never fall below one binning step.
		state.aoiWidth = Math.max(state.aoiWidth, Math.max(biny, 1));
		state.aoiHeight = Math.max(state.aoiHeight, Math.max(binx, 1));

		if ((source == ni_aoiTop || pass > 0) && (state.aoiTop + state.aoiHeight) > state.MAXHEIGHT)
		{
			state.aoiHeight = state.MAXHEIGHT - state.aoiTop;
		}
		if ((source == ni_aoiHeight || pass > 0) && (state.aoiTop + state.aoiHeight) > state.MAXHEIGHT)
		{
			state.aoiTop = state.MAXHEIGHT - state.aoiHeight;
		}
		if ((source == ni_aoiLeft || pass > 0) && (state.aoiLeft + state.aoiWidth) > state.MAXWIDTH)
		{
			state.aoiWidth = state.MAXWIDTH - state.aoiLeft;
		}
		if ((source == ni_aoiWidth || pass > 0) && (state.aoiLeft + state.aoiWidth) > state.MAXWIDTH)
		{
			state.aoiLeft = state.MAXWIDTH - state.aoiWidth;
		}
		// Rounds down to a multiple of the binning factor; with binx 2, height 501 becomes 500 and
		// top 33 becomes 32, but never below one step.
		state.aoiWidth = Math.max(biny, state.aoiWidth / biny * biny);		// discretize
		state.aoiHeight = Math.max(binx, state.aoiHeight / binx * binx);
		state.aoiLeft = (state.aoiLeft / biny * biny);
		state.aoiTop = (state.aoiTop / binx * binx);
	}

	super.setStateConstraints(source, state);
}



//============================================ camReset()
// reboot camera

@Override
protected void camReset(boolean hard) throws SerialControlException
{
	// A hard reset waits for the restart banner; a soft one only clears the receive queue.
	if (hard) sendReset(null, "RESET");
	else {		// soft reset: send a bare CR and discard whatever comes back
		rs232.xmt(StringX.getLowBytes("\r"));
		logXmt("\r");
		rs232.sleep(100);
		rs232.rcvPollAndQueue(); rs232.rcvQueueRemoveAllElements();
	}
	// Turns command echo off after either kind of reset; a failure here is ignored.
	try {send(null, "ECHO 0"); } catch (SerialControlException exc) {}
	super.camReset(hard);
}



//============================================ camStatus()
// upload dynamic status info from camera

@Override
protected void camStatus(OutputStream os, CameraState theState, int mode)
throws SerialControlException
{
	SonyXCLCG510State state = (SonyXCLCG510State) theState;

	// mode 0 reads the counters and temperature, and mode 1 reads the GPI pins. HTIME is optional,
	// so a model that rejects it keeps the previous value, and its reply is divided by 10.
	if (mode == 0)
	{
		state.temp = queryInt("TEMPERATURE");
		state.trigCount = queryInt("TRG-CNT");
		state.frameCount = queryInt("FRAME-COUNTER");
		try { state.htime = queryInt("HTIME") / 10.0; } catch (SerialControlException sce) {}
	}
	if (mode == 1)
	{
		// Each pin query is reduced to its lowest bit and shifted to the bit of the same number,
		// so pin 11 lands on 0x800, pin 10 on 0x400 and pin 7 on 0x080, matching the items of
		// gon_gpi.
		state.gpiBits = ((queryInt("GPI 7") & 0x1) << 7) |
			((queryInt("GPI 10") & 0x1) << 10) |
			((queryInt("GPI 11") & 0x1) << 11);
	}
}



//============================================ camDownloadID()
// upload ID and status info from camera

@Override
protected void camDownloadID(CameraState theState) throws SerialControlException
{
	SonyXCLCG510State state = (SonyXCLCG510State) theState;

	// Clears every identification and status field first, so if a query below throws, the fields
	// not yet read show blank or zero rather than values from an earlier camera.
	state.version = ""; 
	state.vendor  = ""; 
	state.model = ""; 
	state.manufacturer = ""; 
	state.id = ""; 
	state.userid = ""; 

	state.temp = 0;
	state.sensorWidth = 0;
	state.sensorHeight = 0;
	state.sensorTap = 0;
	state.trigCount = 0;
	state.frameCount = 0;
	state.htime = 0;
	state.gpiBits = 0;
	state.activeStartup = 0;

	state.version = query("VERSION");
	state.vendor  = query("VENDOR");
	state.model = query("MODEL");
	state.manufacturer = query("MANUFACTURER");
	state.id = query("ID");
	state.userid = query("USER-ID");

	state.sensorWidth = queryInt("SENSOR-WIDTH");
	state.sensorHeight = queryInt("SENSOR-HEIGHT");
	state.sensorTap = queryInt("SENSOR-TAP");
	state.activeStartup = queryInt("USERSET-DEFAULT");

	// Fills counters, temperature and pin bits using both status modes.
	camStatus(null, state, 0);
	camStatus(null, state, 1);
	super.camDownloadID(state);
}



//============================================ camUploadState()
// set camera state 

@Override
protected int camUploadState(OutputStream os, CameraState cgst1, CameraState pgst1)
throws SerialControlException
{
	SonyXCLCG510State cgst = (SonyXCLCG510State) cgst1;
	SonyXCLCG510State pgst = (SonyXCLCG510State) pgst1;
	// Set when scan direction, tap count or clock changes; those changes are followed by a camera
	// restart and a full resend.
	boolean newCL = false;

// to get some fixed or inter-dependent values down first
	if (pgst == null || cgst.scanDirection != pgst.scanDirection) {		// note 2 commands, horizontal and vertical control
		// A first letter of 'L' sends 0 and anything else 1; a second letter of 'T' sends 0 and
		// anything else 1.
		send(os, "REVX " + ((cgst.scanDirection >> 8) == 'L' ? 0 : 1));
		send(os, "REVY " + (((cgst.scanDirection & 0xFF) == 'T') ? 0 : 1));
		newCL = true;
	}
	if (pgst == null || cgst.clTap != pgst.clTap)
	{		
// on SG1240, pass through 1 tap when going between multi-tap modes
		if (isSG1240 && (cgst.clTap >= 2) && (pgst == null || pgst.clTap >= 2)) {
			send(os, "CL-TAP 1");
			sendReset(os, "RESET");
			try {
				// Echo is switched off only on the live link; when writing to a stream there is no
				// reply to handle.
				if (os == null) send(null, "ECHO 0");
			} catch (SerialControlException exc) {}
		}
		send(os, "CL-TAP " + cgst.clTap);									
		newCL = true;
	}
	if (pgst == null || cgst.clClock != pgst.clClock)															
	{
		send(os, "BASE-CLOCK " + cgst.clClock);
		newCL = true;
	}
	// After the restart, pgst is cleared so every remaining setting is sent again, since the
	// previous state no longer describes the camera.
	if (newCL)					// reset if anything changed
	{
		sendReset(os, "RESET");
		// switch echo off again after the reset
		try {
			if (os == null) send(null, "ECHO 0");
		} catch (SerialControlException exc) {}
		pgst = null;			// do all
	}

// the rest ....

	if (pgst == null || cgst.ledMode != pgst.ledMode)
	{
		send(os, "LED-MODE " + cgst.ledMode);
	}
	if (pgst == null || cgst.testchart != pgst.testchart)
	{
		send(os, "TESTCHART " + cgst.testchart);
	}
	if (
		pgst == null
		|| cgst.subsample != pgst.subsample
		|| cgst.aoiLeft != pgst.aoiLeft || cgst.aoiTop != pgst.aoiTop
		|| cgst.aoiWidth != pgst.aoiWidth || cgst.aoiHeight != pgst.aoiHeight
	)
	{
		// Binning is sent only for monochrome models; if the camera refuses, the state falls back
		// to no binning (257), though the window below still uses the factors already taken.
		int binx = (cgst.subsample & 0x00ff) >> 0;
		int biny = (cgst.subsample & 0xff00) >> 8;

		if (!isColor)
		{
			try {
				send(os, "VBIN " + binx);
				send(os, "HBIN " + biny);
			}
			catch (SerialControlException ctxt) {
				cgst.subsample = 257; 
			}
		}

		// First upload sets the whole window with one ROI command; later changes send the four
		// values one by one. All values are in binned pixels, so with biny 2 a width of 1024 is
		// sent as 512.
		if (pgst == null)		// use ROI on first upload
		{
			send(os, "ROI "
				+Integer.toString(cgst.aoiWidth/biny)+' '+Integer.toString(cgst.aoiHeight/binx)
				+' '
				+Integer.toString(cgst.aoiLeft/biny)+' '+Integer.toString(cgst.aoiTop/binx)
			);
		} else {						// fast update
			send(os, "WIDTH " + Integer.toString(cgst.aoiWidth/biny));
			send(os, "HEIGHT " + Integer.toString(cgst.aoiHeight/binx));
			send(os, "OFFSETX " + Integer.toString(cgst.aoiLeft/biny));
			send(os, "OFFSETY " + Integer.toString(cgst.aoiTop/binx));
		}
	}
	if (pgst == null || cgst.pixelDepth != pgst.pixelDepth)
	{	
		send(os, "PIXEL-DEPTH " + cgst.pixelDepth);							
	}	
	if (
		pgst == null
		|| cgst.exposure != pgst.exposure
		|| cgst.aecMode != pgst.aecMode
	)
	{
		// When auto exposure is being switched off on the live link, the camera's current EXP is
		// read first so the manual value continues from where automatic control left it.
		if (cgst.aecMode == 0 && pgst != null && pgst.aecMode != 0) {
			if (os == null) {
				cgst.exposure = queryInt("EXP") / 1000.0;		// this changes when ae is turned off, so capture latest
			}
		}
		// The 0 or 1 mode is doubled, giving AE 0 or AE 2; camDownloadState maps 2 back to 1.
		send(os, "AE " + (cgst.aecMode * 2));						
		if (cgst.aecMode == 0)
		{
			send(os, "EXP " + IntX.round(cgst.exposure * 1000.0));
		}
	}
	if (
		pgst == null
		|| cgst.gain != pgst.gain
		|| cgst.agcMode != pgst.agcMode
	)
	{
		// Same hand-over as exposure: the last automatic gain, in tenths, becomes the manual gain
		// when AGC is switched off.
		if (cgst.agcMode == 0 && pgst != null && pgst.agcMode != 0) {
			if (os == null) {
				cgst.gain = queryInt("GAIN-FINE") / 10.0;		// this changes when agc is turned off, so capture latest
			}
		}
		send(os, "AGC " + (cgst.agcMode * 2));						
		if (cgst.agcMode == 0)
		{
			send(os, "GAIN-FINE " + IntX.round(cgst.gain * 10));
		}
	}


// agc/aec limits
	if (
		(
			pgst == null
			|| cgst.agcMode != pgst.agcMode
			|| cgst.agcLevel != pgst.agcLevel
			|| cgst.agcSpeed != pgst.agcSpeed
			|| cgst.agcLower != pgst.agcLower
			|| cgst.agcUpper != pgst.agcUpper
		)
		&& cgst.agcMode != 0
	)
	{
		send(os, "AGC-LEVEL " + cgst.agcLevel);
		send(os, "AGC-SPEED " + cgst.agcSpeed);
		send(os, "AGC-UPPER " + IntX.round(cgst.agcUpper));			
		send(os, "AGC-LOWER " + IntX.round(cgst.agcLower));			
	}
	if (
		(
 			pgst == null
			|| cgst.aecMode != pgst.aecMode 
			|| cgst.aecSpeed != pgst.aecSpeed 
			|| cgst.aecLower != pgst.aecLower 
			|| cgst.aecUpper != pgst.aecUpper
		)
		&& cgst.aecMode != 0
	)
	{
		send(os, "AE-SPEED " + cgst.aecSpeed);
		send(os, "AE-UPPER " + IntX.round(cgst.aecUpper * 1000.0));
		send(os, "AE-LOWER " + IntX.round(cgst.aecLower * 1000.0));			
	}

// trigger
	if (pgst == null || cgst.trigSource != pgst.trigSource)
	{
		// Codes not listed leave val at -1 and send nothing.
		int val = -1;
		if (cgst.trigSource == IntX.CCCC('G','P','I','3')) val = 7;
		if (cgst.trigSource == IntX.CCCC('G','P','I','2')) val = 10;
		if (cgst.trigSource == IntX.CCCC('G','P','I','1')) val = 11;
		if (cgst.trigSource == IntX.CCC('C','C','1')) val = 101;
		if (cgst.trigSource == IntX.CCC('C','C','2')) val = 102;
		if (cgst.trigSource == IntX.CCC('C','C','3')) val = 103;
		if (cgst.trigSource == IntX.CCC('C','C','4')) val = 104;
		if (cgst.trigSource == IntX.CCCC('S','O','F','T')) val = 0;
		if (cgst.trigSource == IntX.CCCC('G','P','I','X')) val = 20;

		if (val >= 0)
		{
			send(os, "TRG-SRC " + val);
		}
	}
	if (pgst == null || cgst.trigPolarity != pgst.trigPolarity)
	{
		send(os, "TRG-POL " + ((cgst.trigPolarity == 'p') ? 1 : 0));				
	}
	if (pgst == null || cgst.trigCntl != pgst.trigCntl)
	{
		send(os, "TRG-MODE " + ((cgst.trigCntl == 's') ? 1 : 0));							
	}
	if (pgst == null || cgst.expMode != pgst.expMode)
	{
		send(os, "EXP-MODE " + ((cgst.expMode == 'w') ? 1 : 0));	
	}						
	if (pgst == null || cgst.trigDelay != pgst.trigDelay) 			
	{
		send(os, "TRG-DLY " + IntX.round(cgst.trigDelay * 1000.0));				
	}	
	if (pgst == null || cgst.trigFast != pgst.trigFast)
	{
		send(os, "TRG-FAST " + ((cgst.trigFast == 'o') ? 0 : 1));							
	}

	// FRAMERATE-AUTO gets the mode directly and the fixed rate is sent only when the mode is not
	// 1.
	if (
		pgst == null
		|| cgst.frameRate != pgst.frameRate
		|| cgst.afrMode != pgst.afrMode
	)
	{
		send(os, "FRAMERATE-AUTO " + cgst.afrMode);										
		if (cgst.afrMode != 1)
		{	
				send(os, "FRAMERATE " + IntX.round(1000000.0 * cgst.frameRate));		
		}																					
	}																						

// gpio outputs 4, 6, 9
	if (
		pgst == null
		|| cgst.gpoMode[0] != pgst.gpoMode[0]
		|| cgst.gpoMode[1] != pgst.gpoMode[1]
		|| cgst.gpoMode[2] != pgst.gpoMode[2]
		|| cgst.gpoInvert[0] != pgst.gpoInvert[0]
		|| cgst.gpoInvert[1] != pgst.gpoInvert[1]
		|| cgst.gpoInvert[2] != pgst.gpoInvert[2]
	)
	{
		send(os, "GPO-SRC 4 " + cgst.gpoMode[0]);										
		send(os, "GPO-SRC 6 " + cgst.gpoMode[1]);										
		send(os, "GPO-SRC 9 " + cgst.gpoMode[2]);										
		send(os, "GPO-INVERTER 4 " + cgst.gpoInvert[0]);										
		send(os, "GPO-INVERTER 6 " + cgst.gpoInvert[1]);										
		send(os, "GPO-INVERTER 9 " + cgst.gpoInvert[2]);										
	}																							

// lut, filter, corrections
	if (
		pgst == null 
		|| cgst.lutEnable != pgst.lutEnable
		|| cgst.lutLoadEnable != pgst.lutLoadEnable
		|| cgst.lutLoadType != pgst.lutLoadType
		|| cgst.lutLoadGamma != pgst.lutLoadGamma
		|| cgst.lutThreshold != pgst.lutThreshold
	)
	{
		// LUT-FORMAT always goes first so the threshold or table that follows applies to the
		// chosen format.
		send(os, "LUT-FORMAT " + cgst.lutEnable);
		if (cgst.lutEnable == 2)
		{
			send(os, "BINARIZATION " + cgst.lutThreshold);															
		}
		if (
			cgst.lutEnable == 4 
			&& cgst.lutLoadEnable != 0
			&& (cgst.lutLoadType == 'g' || cgst.lutLoadType == ('g' | 0x80))
		)
		{
			// Sends 4096 single-entry LUT commands, each round(i^g * 4095 / 4095^g) clamped to
			// 0..4095. With gamma 0.5, entry 1024 is 32 * 4095 / 63.99, about 2047.7, sent as
			// 2048, or 2047 for the inverted type.
			for (int i = 0; i < 4096; i++)
			{
				short v = (short) IntX.round(
					Math.max(0.0, Math.min(4095.0, Math.pow((double) i, cgst.lutLoadGamma) * 4095.0 / Math.pow(4095.0, cgst.lutLoadGamma)))
				);
				if (cgst.lutLoadType == ('g' | 0x80)) v = (short) (4095 - v);
				send(os, "LUT "+ i + " " + v);
			}
		}
	}

	if (
		pgst == null 
		|| cgst.filtermode != pgst.filtermode
		|| !Arrays.equals(cgst.filtercoef, pgst.filtercoef)
	)
	{
		send(os, "SP-FL " + cgst.filtermode);
		if (cgst.filtermode != 0)
		{
			// The address is two digits, column i then row j, from string concatenation: index 5
			// (row 1, column 2) is sent as SP-FL-VAL 21. Values are scaled by 512, so 1.0 is sent
			// as 512.
			for (int j = 0; j < 3; j++)
			{
				for (int i = 0; i < 3; i++)
				{
					send(os, "SP-FL-VAL " + i+j + " " +  IntX.round(512.0 * cgst.filtercoef[j * 3 + i]));
				}
			}
		}
	}
	if (pgst == null || cgst.shadingMode != pgst.shadingMode)
	{
		send(os, "SHADING-CORRECTION " + cgst.shadingMode);
	}
	if (pgst == null || cgst.defectMode != pgst.defectMode)
	{
		send(os, "DEFECT-CORRECTION " + cgst.defectMode);
	}
	// Fine gains go only to color models, and a rejection is ignored.
	if ((pgst == null || !Arrays.equals(cgst.rgbGain, pgst.rgbGain)) && isColor)
	{
		try {
			send(os, "RGAIN-FINE " + cgst.rgbGain[0]);
			send(os, "GGAIN-FINE " + cgst.rgbGain[1]);
			send(os, "BGAIN-FINE " + cgst.rgbGain[2]);
		} catch (SerialControlException exc) {}
	}

	return super.camUploadState(os, cgst, pgst);
}



//============================================ camDownloadState()
// retrieve state from camera

@Override
protected void camDownloadState(CameraState theState)
throws SerialControlException
{
	SonyXCLCG510State state = (SonyXCLCG510State) theState;

	state.ledMode = queryInt("LED-MODE");
	state.testchart = queryInt("TESTCHART");
	// Binning is read first because window values come back in binned pixels; on color models the
	// factors come from the state without a query.
	int binx = (state.subsample & 0x00ff) >> 0;
	int biny = (state.subsample & 0xff00) >> 8;
	if (!isColor)
	{
		try {
			binx = queryInt("VBIN");
			biny = queryInt("HBIN");
			state.subsample = binx | (biny << 8);
		}
		catch (SerialControlException ctxt) {state.subsample = 257;}
	}
	// Multiplies back to sensor pixels, so HEIGHT 500 with binx 2 becomes 1000.
	state.aoiWidth = queryInt("WIDTH") * biny;
	state.aoiHeight = queryInt("HEIGHT") * binx;
	state.aoiLeft = queryInt("OFFSETX") * biny;
	state.aoiTop = queryInt("OFFSETY") * binx;
	// Rebuilds the packed two-letter code with the horizontal letter in the high byte, matching
	// the list item values.
	state.scanDirection = ((queryInt("REVX") != 0 ? 'R' : 'L') << 8) | ((queryInt("REVY") != 0 ? 'B' : 'T') << 0); 
	state.pixelDepth = queryInt("PIXEL-DEPTH");
	state.clTap = queryInt("CL-TAP");
	state.clClock = queryInt("BASE-CLOCK");

	// Any mode other than 2 counts as off.
	state.aecMode = (queryInt("AE") == 2 ? 1 : 0);
	state.agcMode = (queryInt("AGC") == 2 ? 1 : 0);
	state.exposure = queryInt("EXP") / 1000.0;
	state.gain = queryInt("GAIN-FINE") / 10.0;

	// An unlisted TRG-SRC code leaves trigSource unchanged.
	switch (queryInt("TRG-SRC"))
	{
		case 0: state.trigSource = IntX.CCCC('S','O','F','T'); break;
		case 7: state.trigSource = IntX.CCCC('G','P','I','3'); break;
		case 10: state.trigSource = IntX.CCCC('G','P','I','2'); break;
		case 11: state.trigSource = IntX.CCCC('G','P','I','1'); break;
		case 20: state.trigSource = IntX.CCCC('G','P','I','X'); break;
		case 101: state.trigSource = IntX.CCC('C','C','1'); break;
		case 102: state.trigSource = IntX.CCC('C','C','2'); break;
		case 103: state.trigSource = IntX.CCC('C','C','3'); break;
		case 104: state.trigSource = IntX.CCC('C','C','4'); break;
	}
	state.trigPolarity = (queryInt("TRG-POL") == 1 ? 'p' : 'n');
	state.trigCntl = (queryInt("TRG-MODE") == 1 ? 's' : 'c');
	state.expMode = (queryInt("EXP-MODE") == 1 ? 'w' : 'v');
	state.trigDelay = queryInt("TRG-DLY") / 1000.0;
	state.trigFast = (queryInt("TRG-FAST") == 1 ? 'f' : 'o');
	state.afrMode = queryInt("FRAMERATE-AUTO");
	state.frameRate = queryInt("FRAMERATE") / 1000000.0;
	state.agcLevel = queryInt("AGC-LEVEL");
	state.agcSpeed = queryInt("AGC-SPEED");
	// Limits come back as whole decibels, while the AEC limits are divided by 1000 to reverse the
	// upload scaling.
	state.agcUpper = queryInt("AGC-UPPER");
	state.agcLower = queryInt("AGC-LOWER");
	state.aecSpeed = queryInt("AE-SPEED");
	state.aecUpper = queryInt("AE-UPPER") / 1000.0;
	state.aecLower = queryInt("AE-LOWER") / 1000.0;
	state.gpoMode[0] = queryInt("GPO-SRC 4");
	state.gpoMode[1] = queryInt("GPO-SRC 6");
	state.gpoMode[2] = queryInt("GPO-SRC 9");
	state.gpoInvert[0] = queryInt("GPO-INVERTER 4");
	state.gpoInvert[1] = queryInt("GPO-INVERTER 6");
	state.gpoInvert[2] = queryInt("GPO-INVERTER 9");
	state.lutEnable = queryInt("LUT-FORMAT");
	state.lutThreshold = queryInt("BINARIZATION");
	state.filtermode = queryInt("SP-FL");
	for (int j = 0; j < 3; j++)
	{
		for (int i = 0; i < 3; i++)
		{
			// Uses the same column-then-row address as the upload and divides by 512, so 256 reads
			// back as 0.5.
			state.filtercoef[j * 3 + i] = queryInt("SP-FL-VAL " + i+j) / 512.0;
		}
	}
	state.shadingMode = queryInt("SHADING-CORRECTION");
	state.defectMode = queryInt("DEFECT-CORRECTION");
	if (isColor)
	{
		try {
			state.rgbGain[0] = queryInt("RGAIN-FINE");
			state.rgbGain[1] = queryInt("GGAIN-FINE");
			state.rgbGain[2] = queryInt("BGAIN-FINE");
		} catch (SerialControlException exc) {}
	}

	super.camDownloadState(state);
}



//============================================ camUploadDataStream()
//  send camera settings down as strings

@Override
protected boolean camUploadDataStream(byte data[]) throws SerialControlException
{
	// Each CR-terminated line is sent as one command on the live link. The loop stops at the first
	// empty line (a CR at the start), and any text after the last CR is not sent.
	String cgst = new String(data);
	int q;
	while ((q = cgst.indexOf("\r")) > 0)			// one command per CR-terminated line
	{
		send(null, cgst.substring(0, q));
		cgst = cgst.substring(q + 1, cgst.length());
	}
	return true;
}



//============================================ sendReset()
// send a RESET command and wait for the camera's restart banner

private void sendReset(OutputStream os, String command) throws SerialControlException
{
	// With a stream the command is only written; on the live link it waits in mode 'r' for the
	// restart banner for at least 15 seconds.
	if (os != null) {
		try	{os.write(StringX.getLowBytes(command + "\r"));}
		catch (IOException ioe) {
			throw new SerialControlException(-22,
				errorMessage(SerialControlException.mesgIO, ioe.getMessage())
			);
		}
	} else comm(command, 'r', Math.max(15000, state.timeout));
}



//============================================ send()
// the workers

private void send(OutputStream os, String command) throws SerialControlException
{
	// Uses the state's timeout; the three-argument form lets slow commands such as saves and
	// factory reset wait longer.
	send(os, command, state.timeout);
}

private void send(OutputStream os, String command, int tmout) throws SerialControlException
{
	// Writing to a stream records the command with its CR and reads nothing back; otherwise comm
	// waits for an OK in mode 's'.
	if (os != null) {
		try	{os.write(StringX.getLowBytes(command + "\r"));}
		catch (IOException ioe) {
			throw new SerialControlException(-22,
				errorMessage(SerialControlException.mesgIO, ioe.getMessage())
			);
		}
	}
	else comm(command, 's', tmout);
}

private String query(String command) throws SerialControlException
{
	// Tries once plus state.retries more times, so a retries value of 2 allows three attempts; the
	// last failure is thrown.
	int n = state.retries;	
	while (true)
	{
		try {return comm(command, 'q', state.timeout);}
		catch (SerialControlException sce) {
			if (!(n > 0)) throw sce;
			--n;
		}
	}
}

private double queryDbl(String command) throws SerialControlException
{
	String gotText = "";
	try {
		gotText = query(command);
		return Double.parseDouble(gotText);
	}
	catch (NumberFormatException e)
	{
		throw new SerialControlException(-15, 
			errorMessage(SerialControlException.mesgBadResponse, command, gotText));
	}
}

/**
 * Trims the reply before parsing, which removes the carriage return left at its start by comm; a
 * non-numeric reply becomes error -15 naming the command and text.
 */
private int queryInt(String command) throws SerialControlException
{
	String gotText = "";
	try {
		gotText = query(command);
		return Integer.parseInt(gotText.trim());
	}
	catch (NumberFormatException e)
	{
		throw new SerialControlException(-15, 
			errorMessage(SerialControlException.mesgBadResponse, command, gotText));
	}
}



//============================================ comm()
// signal in, response validated, out

private String comm(String command, int mode, int tmout) throws SerialControlException  
{			// all errors asserted here...

	// Clears anything left in the receive queue so the reply read below belongs to this command.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt((command + '\r').getBytes());
	logXmt(command + '\r');

	long t1 = System.currentTimeMillis();			// begin default timeout
	while (t1 + tmout > System.currentTimeMillis())
	{
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();

		// A query waits for CR OK CR and a set command for OK CR; a reset waits for OK CR plus a
		// banner containing CR SONY (any case) and a final CR. Polling sleeps 10 ms during the
		// first 100 ms, then 25 ms.
		if (rs232.rcvHasString(mode == 'q' ? "\rOK\r" : "OK\r")
	// the response to a RESET ends with "<cr>SONY...<cr>"
			&& (
				mode == 's' || mode == 'q'
				|| (rs232.rcvHasStringIgnoreCase("\rSONY") && rs232.rcvEndsWith((byte) '\r'))
			)
	)
			break;
		rs232.sleep((System.currentTimeMillis() - t1) < 100 ? 10 : 25);
		if (pan_status != null) pan_status.tickle();
	}

	// Reaching here does not mean the terminator arrived; a timeout falls through and the reply is
	// classified below.
	rs232.rcvMergeElements();

	// Only an empty queue counts as no response (-20); any partial reply is examined.
	int q = rs232.rcvQueueSize();
	if (q == 0) 
		throw new SerialControlException(-20, 
			errorMessage(SerialControlException.mesgNoResponse, command)
		);
	// After merging, element 0 holds the whole reply collected so far.
	byte serialCmd[] = rs232.rcvQueueElementAt(0);
	String s = new String(serialCmd);
	logRcv(s);

// strip an echoed command
	if (s.startsWith(command + '\r')) s = s.substring(command.length());

	// An OK ending for the current mode is accepted before any error check; otherwise syntax
	// errors give -7, invalid argument number -5, any other ERROR: -6, and anything else -15.
	if (mode == 'q' && s.endsWith("\rOK\r")) s = s.substring(0, s.length() - 4);
	else if (mode == 's' && s.endsWith("OK\r")) s = s.substring(0, s.length() - 3);
	else if (mode == 'r' && s.toUpperCase().indexOf("\rSONY") >= 0 && s.endsWith("\r")) s = "";

// error
	else if (s.toUpperCase().endsWith("SYNTAX ERROR\r"))
		throw new SerialControlException(-7, 
			errorMessage(SerialControlException.mesgNackBadSyntax, command, s)
		);
	else if (s.toUpperCase().endsWith("ERROR: Invalid argument number\r".toUpperCase()))
		throw new SerialControlException(-5, 
			errorMessage(SerialControlException.mesgNackRange, command, s)
		);
	else if (s.toUpperCase().indexOf("ERROR:") >= 0)
		throw new SerialControlException(-6, 
			errorMessage(SerialControlException.mesgNackError, command, s)
		);

// unrecognized response
	else throw new SerialControlException(-15, 
		errorMessage(SerialControlException.mesgBadResponse, command, s)
	);
	return s;
}



//============================================ muiAction(), muiAction1()
// action from framework and gui ...

@Override
public void muiAction(Object source, Object what, Object data)
{
	// Changing cards only needs the enabling and the exposure box refreshed.
	if (source == card) {
		setMuiDisable(state);
	}
	else if (source == txt_rawcommand)
	{
		// Empty text is ignored; a failing command is posted to the error log and nothing else
		// changes.
		String cmd = ((RefString) txt_rawcommand.getTheVar()).get();
		if (cmd.length() != 0) {
			try {send(null, cmd);}
			catch (SerialControlException sce) {
				 MuiSystem.theErrorLog.post(this, sce);
			}
		}
	}
	else {
		// Other inputs are read into the state before the superclass handles the action.
		if (source instanceof MuiInput) getMuiInput(source);
		super.muiAction1(source, what);
	}
}

@Override
public void muiAction1(Object source, Object what)
{
	super.muiAction1(source, what);
}



//============================================ setState(), getState()
// set and query state

public void setState(SonyXCLCG510State theState)
{
	// An equal state returns at once without copying or notifying the superclass.
	if (state.equals(theState)) return;
	theState.copy(theState, state);
	super.setCameraState(state);
}

public SonyXCLCG510State getState()
{
	// Returns a clone so callers cannot change the panel's state directly.
	return (SonyXCLCG510State) state.clone();
}



}
