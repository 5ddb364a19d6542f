import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Capture &amp; adjust dialog with generic Camera Link camera configuration controls.
 */
class PIXCIDXXGenericCameraLinkAdjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
final PIXCIDXXGenericCameraLinkParms keeper = PIXCIDXXGenericCameraLinkParms.keeper;
MuiListInput lst_clconfig;
MuiListInput lst_cconfigs;
MuiListInput lst_cconfigx;
MuiListInput lst_aconfig;
MuiListInput lst_bconfigs;
MuiListInput lst_bconfigx;
MuiListInput lst_mconfigs;
MuiListInput lst_mconfigx;
MuiListInput lst_fconfigs;
MuiListInput lst_fconfigx;
MuiListInput lst_econfig;
MuiListInput lst_scanclass;
MuiListInput lst_videomode;
MuiListInput lst_bayerPhase;
MuiListInput lst_triginput;
MuiListInput lst_vertinput;
MuiListInput lst_horzinput;
MuiListInput lst_tapcorrect;
MuiListInput lst_testpattern;
MuiDoxInput dox_areamode;
MuiDoxInput dox_linemode;
MuiListInput lst_bitpack;
MuiListInput lst_dvaluse;
MuiListInput lst_expPolarity;
MuiListInput lst_trigin;
MuiListInput lst_trigpol;
MuiNumInput ni_hres;
MuiNumInput ni_vres;
MuiNumInput ni_lineydim;
MuiNumInput ni_lval;
MuiNumInput ni_fval;
MuiNumInput ni_hoffset;
MuiNumInput ni_voffset;
MuiNumInput ni_camclock;
MuiNumInput ni_exposure;
MuiNumInput ni_framerate;
MuiNumInput ni_trigframerate;
MuiOnInput on_xconfig;
MuiFlip flp_framerate;
MuiFlip flp_linerate;
MuiFlip flp_cconfig;
MuiFlip flp_fconfig;
MuiFlip flp_mconfig;
MuiFlip flp_bconfig;
MuiFlip flp_triginput;
MuiNumInput ni_linerate;
MuiNumInput ni_triglinerate;
MuiFlip flp_framelinerate;
MuiFlip flp_arealinemode;
MuiFlip flp_warnings;
MuiFlip flp_tips;
MuiStdBtn btn_std;
MuiButton btn_driverassist;
MuiButton btn_tapanimate1;
MuiButton btn_tapanimate2;
MuiButton btn_tapdescribe;
PIXCIDXXGenericCameraLinkState adjstate;
CameraControlPanel pan_camctrl;
MultiTapAnimationPanel cnv_tap;
MuiCard card;
MuiCard card0;
MuiCard camcard;
int submodel;
int model;
Frase mesgTipHelp;
Frase mesgCL1;
Frase mesgTipMonoBayer;
Frase mesgTipMonoBayerRGB;
Frase mesgTipTapN;
Frase mesgTipTapNN;
Frase mesgTipGrpN;
Frase mesgTipBit8;
Frase mesgTipXdim;
Frase mesgTipXdimConv;
Frase mesgBitConv;
Frase mesg2TapOrYlace;
Frase mesgNatural;
Frase mesgReorder_X;
Frase mesgReorder_Y;
Frase mesgReorder_X_Y;
Frase mesgReorder_XY;
Frase mesgReorder02;
Frase mesgReorder03;
Frase mesgReorderConv;
Frase mesgWarnTap;
Frase mesgWarnTapCorrect;
Frase mesgWarnCLMode;
MuiBoxN box_trig;
Kxcdevinfo info;

/**
 * At most one of these flags is set by the constructor, and the old flag is set only alongside the
 * pusher flag.
 */
boolean isCLGrabber = false;
boolean isCLPusher = false;
boolean isLVDSGrabber = false;
boolean isEB1tgOld = false;

boolean newGCLStyle = true;

public
PIXCIDXXGenericCameraLinkAdjust(
MuiFrame frame,
Kpxlib brdlib,
VideoImageObj imgobj,
ImageVorkerVideo imgvor,
int flags,
int model,
int submodel,
String released)
{
super(frame, brdlib, imgobj, imgvor, true, flags, model);
this.submodel = submodel;
this.model = model;
info = ((Kxclib) brdlib).getKxcdevinfo(getUnitID());

// The "OldGenericCameraLink" check comes second, so when both customizations are present the old
// style wins. With neither present the field keeps its default of true.
if (XXAP.okCustomized("NewGenericCameraLink")) {
	newGCLStyle = true;
}
if (XXAP.okCustomized("OldGenericCameraLink")) {
	newGCLStyle = false;
}

// The model number sets exactly one of the three kind flags. 52 is the LVDS grabber, 66 and 81 are
// Camera Link pushers, and every other model is treated as a Camera Link grabber. Later code
// branches on these flags and assumes only one is true.
if (model == 52) {
	isLVDSGrabber = true;
}
else if ((model != 66)
	&& (model != 81))
{
	isCLGrabber = true;
}
else {
	isCLPusher = true;
	// A pusher is marked old only for model 66 with known device info whose fpgalevel is below 66.
	// When info is null, model 66 is treated as current.
	if ((model == 66)
		&& (info != null) && (info.fpgalevel < 66))
	{
		isEB1tgOld = true;
	}
}

String temp;

// Flags bit 1 clear and a kept state for this unit means the dialog works on a clone, not the kept
// object. Bit 1 set, or no kept state, starts from a fresh default state.
if (((flags & 1) == 0)
	&& (keeper.adjstate[getUnitID()] != null))
{
	captadjparms = adjstate = (PIXCIDXXGenericCameraLinkState)
		keeper.adjstate[getUnitID()].clone();
}
else {
	captadjparms = adjstate = new PIXCIDXXGenericCameraLinkState();
}

// Flags bit 4 forces fresh serial parameters for both the RS-232 and Camera Link serial sets;
// either set is also created when missing. Bit 1, which also governs the adjust state above,
// resets the white balance and ACE parameters.
if (((flags & 4) != 0)
	|| (keeper.rs232parm[getUnitID()] == null))
{
	keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
}
if (((flags & 4) != 0)
	|| (keeper.camlinkparm[getUnitID()] == null))
{
	keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
		(imgobj != null));
}
if (((flags & 1) != 0)
	|| (keeper.wbparm[getUnitID()] == null))
{
	keeper.wbparm[getUnitID()] = new PIXCIDXXWhiteBalanceParms(true);
}
if (((flags & 1) != 0)
	|| (keeper.aceparm[getUnitID()] == null))
{
	keeper.aceparm[getUnitID()] = new PIXCIDXXACEParms();
}

// These overrides run after the saved or default state is loaded and before any control is built,
// so they win over restored values. Old pushers never show the non-standard toggle (see the
// on_xconfig layout below), so xconfig is pinned to 0 for them.
if (isCLPusher) {
	if (isEB1tgOld) {
		adjstate.xconfig = 0;
	}
	captadjparms.sharpen = 0;
}
// The LVDS grabber gets no Data Valid control (it is skipped below), so dvaluse is fixed at 0.
// xconfig is set to 1 because LVDS lays out the non-standard colour list directly, without a flip.
if (isLVDSGrabber) {
	adjstate.dvaluse = 0;
	adjstate.xconfig = 1;
}

MoiFrases frases = new MoiFrases(getClass());

mesgTipHelp = frases.ftext(
	"For many cameras, {2} offers convenient, integrated, camera-specific controls as an alternative to these generic controls."
	+ " To activate integrated, camera-specific controls for a particular camera: click {1}, {1} Open/Close, Close, Camera & Format,"
	+ " select the desired camera from the list, click OK and Open.  After the {2} is opened, check the title bar of the displayed"
	+ " Capture & Adjust dialog to verify selection of the desired camera model.\n\n"
	+ "Check www.camera-vendor.example for up-to-date information on camera support!\n\n\n"
	+ "Alternately, use these generic camera configuration controls to describe the camera's video data configuration."
	+ "  These controls do not change the camera's configuration; instead, {2} configures the {0} to match the camera"
	+ " configuration described by these controls.  (Click {1}, {1} Open/Close, Close, Camera & Format, and select Generic"
	+ " Camera Link, click OK and Open to restore these generic controls.)\n\n"
	+ "Many cameras can be configured via software provided by the camera manufacturer, often called a 'Camera Control Utility'"
	+ " or 'Camera Control Application'.\n"
	+ "Under Windows:\n"
	+ "\t\fa) Download and install the utility program as per the camera manufacturer's instructions,\n"
	+ "\f\t\fb) Install the {0} CameraLink Serial DLL via the 'Driver Assistant',\n"
	+ "\f\t\fc) Follow the camera manufacturer's instructions in running the utility program and selecting clserEPX.dll"
	+ " to communicate with the camera.\n"
	+ "\fSome camera manufacturer's software do not support CameraLink DLLs; alternately:\n"
	+ "\t\fa) Download and install the utility program as per the camera manufacturer's instructions,\n"
	+ "\f\t\fb) Install the {0} Serial (COM Port) Driver via the 'Driver Assistant' - the Message Log reports the assigned COM port,\n"
	+ "\f\t\fc) Follow the camera manufacturer's instructions in running the utility program and selecting the appropriate"
	+ " COM port to communicate with the camera.\n"
	+ "\fUnder Linux:\n"
	+ "\t\fa) Download and install the utility program as per the camera manufacturer's instructions,\n"
	+ "\f\t\fb) Compile and install the optional {1} Serial (TTY) Driver via the 'Driver Assistant',\n"
	+ "\f\t\fc) Follow the camera manufacturer's instructions in running the utility program and selecting /dev/ttySPIXCI0"
	+ " for the first {0}, /dev/ttySPIXCI1 for the second, etc., to communicate with the camera.\n"
	+ "\fAfter using the camera manufacturer's software to set the camera's video and data modes, change these camera"
	+ " configuration controls to match!\n\n"
	+ "Some camera manufacturers do not provide a 'Camera Control Utility', instead describing camera commands to be sent"
	+ " via a 'terminal' communication program: click {1}, {1} Serial Terminal for {2}'s easy-to-use terminal feature.\n\n"
	+ "The {0} and {2} will be ready for image capture after these configuration controls match the camera's actual configuration!");
mesgCL1 = frases.fhint(
	"Some Color Configuration and Base Configuration controls may not be appropriate for the current imaging card.\n"
	+ "The imaging card is customized for one or several cameras; these controls are generic and cover all cameras.\n");
mesgTipMonoBayer = frases.fhint("Only supports monochrome and bayer format cameras.");
mesgTipMonoBayerRGB = frases.fhint("Supports monochrome, bayer, and RGB/BGR format cameras.");
mesgTipTapN = frases.fhint("For {0} tap sensors (independent of the number of Camera Link taps).");
mesgTipTapNN = frases.fhint("For {0} tap or {1} tap sensors (independent of the number of Camera Link taps).");
mesgTipBit8 = frases.fhint("Only suppports 8 bit cameras.");
mesgTipXdim = frases.fhint("Typically used with a Horizontal Resolution which is a multiple of {0}.");
mesgTipXdimConv = frases.fhint("Typically used with a Camera Link horizontal resolution which is a multiple of {0}.");
mesgBitConv = frases.fhint("Expects Camera Link format of {0} bits; produces {1} bit image pixels.");
mesg2TapOrYlace = frases.fhint("For two tap or line interlaced cameras.");
mesgReorder_X = frases.fhint("Reorders pixels within each line; line order within the image is unaffected.");
mesgReorder_Y = frases.fhint("Reorders lines within the image; pixel order within each line is unaffected.");
mesgReorder_X_Y = frases.fhint("Reorders pixels with each line and reorders lines within the image.");
mesgReorder_XY = frases.fhint("Reorders pixels across lines and columns.");
mesgReorder02 = frases.fhint(
	"Reorders pixels across lines and columns; the camera outputs each sensor line as two lines of pixel data.");
mesgReorder03 = frases.fhint(
	"Reorders pixels across lines and columns; the camera outputs each pair of sensor lines as one line of pixel data.");
mesgReorderConv = frases.fhint(
	"Reorders bits and pixels; the camera outputs raw bits masquerading as Camera Link pixel values.");
mesgNatural = frases.fhint(
	"No reordering of pixels; the camera outputs pixels in left-to-right and top-to-bottom order.");
mesgTipGrpN = frases.fhint("For sensors which are divided into {0} pixel groups.");
mesgWarnTap = frases.fhint(
	"Warning: Combination of taps, color space, and resolution yields fractional number of clocks per line!");
mesgWarnTapCorrect = frases.fhint(
	"Warning: Combination of pixel order correction and resolution yields fractional number of pixels per line!");
mesgWarnCLMode = frases.fhint(
	"Warning: The frame grabber does not support the selected Camera Link mode!");

camstate = new CameraState();
camctrl = pan_camctrl = new CameraControlPanel(
	null,
	camstate,
	"",
	(isCLPusher ? "CameraTg" : ""),
	"",
	"");

// xtra is empty for pushers. Tips that append it then end in two spaces, and the stand-alone tips
// for lst_clconfig and lst_scanclass are skipped.
String xtra = "Informs software of the current camera configuration - does not change the camera's configuration!";
if (isCLPusher) {
	xtra = "";
}
// Pushers accept a clock of only 20 to 85; grabbers accept 1 to 1000. The label depends on both
// the style and the kind.
ni_camclock = new MuiNumInput(
	this,
	frases,
	(newGCLStyle
		? (isLVDSGrabber ? "LVDS Clock" : "Camera Link Clock")
		: "Pixel Clock"),
	null,
	new RefDblVar(adjstate.camclock),
	(isCLPusher
		? new MoiConstraintDbl(20., 85.)
		: new MoiConstraintDbl(1., 1000.)),
	new MoiStrDblFreq(102,
		3, MuiStyle.intWidth,
		1572864, 1048576, 1048576),
	new MoiIncDecDbl(1.0),
	MuiStyle.intWidth, -1069481984);
if (isCLPusher) {
	ni_camclock.setTip(frases, ("The Camera Link clock frequency."));
}
else {
	ni_camclock.setTip(frases, (xtra
		+ "  The clock frequency is only used by software in "
		+ "Controlled mode, and only in conjunction with "
		+ "Controlled Frame Rate and/or Controlled Exposure."));
}

ni_framerate = new MuiNumInput(
	this,
	frases,
	"Controlled Frame Rate",
	null,
	new RefDblVar(adjstate.framerate),
	new MoiConstraintDblFreq(0.001, 5E06),
	new MoiStrDblFreq(102,
		3, MuiStyle.intWidth,
		786438, 262144, 262144),
	new MoiIncDecDbl(1.0, 1.0, 5, 4),
	MuiStyle.intWidth, -1069481952);
ni_framerate.setTip(frases, (
	"The camera's frame rate, or frame period, when the camera"
	+ " is in Controlled mode and Controlled Continuous,"
	+ " below, is selected.  Accuracy of the Controlled Frame"
	+ " Rate is dependent on entering the correct value for"
	+ " the camera's clock frequency."));

ni_exposure = new MuiNumInput(
	this,
	frases,
	"Controlled Exposure",
	null,
	new RefDblVar(adjstate.exposure),
	new MoiConstraintDblTime(0.001, 1E100),
	new MoiStrDblTime(102,
		3, MuiStyle.intWidth,
		15, 2, 2),
	new MoiIncDecDbl(10.0),
	MuiStyle.intWidth, -1069481952);
ni_exposure.setTip(frases, (
	"The camera's exposure period, when the camera"
	+ " is in Controlled mode with its exposure controlled "
	+ "by the trigger pulse width.  Accuracy of the "
	+ "Controlled Exposure is dependent on entering the "
	+ "correct value for the camera's clock frequency."));

lst_expPolarity = new MuiListInput(
	this,
	new RefIntVar(adjstate.expPolarity),
	frases,
	"Exposure Polarity",
	"Controlled Exposure Polarity",
	MuiStyle.intWidth, true, 32);
lst_expPolarity.addItem(
	frases, "Positive", 112);
lst_expPolarity.addItem(
	frases, "Negative", 110);
lst_expPolarity.fixVar();
lst_expPolarity.setTip(frases, (
	"The polarity of the exposure/trigger signal"
	+ " required when the camera is in Controlled mode "
	+ "with its exposure controlled by trigger pulse width."));

// This shares adjstate.framerate with ni_framerate. flp_framerate shows only one of them at a time
// ('f' or 't'), so both edit the same value.
ni_trigframerate = new MuiNumInput(
	this,
	frases,
	"Min. Retrigger Period",
	"Min. Retrigger Frame Period",
	new RefDblVar(adjstate.framerate),
	new MoiConstraintDblFreq(0.005, 5E06),
	new MoiStrDblFreq(102,
		2, MuiStyle.intWidth,
		262240, 32, 262144),
	new MoiIncDecDbl(0.01),
	MuiStyle.intWidth, -1069481952);

ni_trigframerate.setTip(frases, (
	"The minimum period after application of one trigger "
	+ "during which any additional triggers to the frame grabber "
	+ "are ignored."));

ni_linerate = new MuiNumInput(
	this,
	frases,
	"Controlled Line Rate",
	null,
	new RefDblVar(adjstate.linerate),
	new MoiConstraintDblFreq(0.003, 7.63E06),
	new MoiStrDblFreq(102,
		3, MuiStyle.intWidth,
		786438, 262144, 262144),
	new MoiIncDecDbl(10.0),
	MuiStyle.intWidth, -1069481952);
ni_linerate.setTip(frases, (
	"The camera's line rate, or line period, when the camera"
	+ " is in Controlled mode and Controlled Continuous,"
	+ " below, is selected."));

// This shares adjstate.linerate with ni_linerate, and flp_linerate picks which one is shown.
ni_triglinerate = new MuiNumInput(
	this,
	frases,
	"Min. Retrigger Period",
	"Min. Retrigger Line Period",
	new RefDblVar(adjstate.linerate),
	new MoiConstraintDblFreq(0.005, 5E06),
	new MoiStrDblFreq(102,
		2, MuiStyle.intWidth,
		262240, 32, 262144),
	new MoiIncDecDbl(0.01),
	MuiStyle.intWidth, -1069481952);

ni_triglinerate.setTip(frases, (
	"The minimum period after application of one trigger "
	+ "during which any additional triggers to the frame grabber "
	+ "are ignored."));

lst_triginput = new MuiListInput(
	this,
	new RefIntVar(adjstate.triginput),
	frases,
	"Trigger Input",
	MuiStyle.intWidth, true, 32);
lst_triginput.addItem(
	frases, "None", 110);
lst_triginput.addItem(
	frases, "Rising Edge", 43);
lst_triginput.addItem(
	frases, "Falling Edge", 45);
lst_triginput.addItem(
	frases, "Snap Button", "Button", 98);
lst_triginput.fixVar();
lst_triginput.setTip(frases, (
	"In camera modes where initiation of each exposure is"
	+ " controlled externally (relative to the camera),"
	+ " how each single exposure is to be triggered:"
	+ " By clicking Snap (no external trigger), the rising edge of"
	+ " an external trigger, or the falling edge of an external trigger."));

// This is bound to the same triginput field as lst_triginput, but it has no Snap Button item (98).
// Only one of the two is shown, through flp_triginput.
lst_horzinput = new MuiListInput(
	this,
	new RefIntVar(adjstate.triginput),
	frases,
	"H Trigger Input",
	MuiStyle.intWidth, true, 32);
lst_horzinput.addItem(
	frases, "None", 110);
lst_horzinput.addItem(
	frases, "Rising Edge", 43);
lst_horzinput.addItem(
	frases, "Falling Edge", 45);
lst_horzinput.fixVar();
lst_horzinput.setTip(frases, (
	"In camera modes where initiation of each line exposure is"
	+ " controlled externally (to the camera),"
	+ " how each single exposure is to be initiated: periodically"
	+ " by the frame grabber, by the rising edge of an H Valid signal,"
	+ " or the falling edge of an H Valid signal."));

lst_vertinput = new MuiListInput(
	this,
	new RefIntVar(adjstate.vertinput),
	frases,
	"V Drive",
	MuiStyle.intWidth, true, 32);
lst_vertinput.addItem(
	frases, "Mastered", 109);
lst_vertinput.addItem(
	frases, "Slaved", 115);
lst_vertinput.fixVar();
lst_vertinput.setTip(frases, (
	"Whether each group of lines is captured as an image: "
	+ "periodically, or only when the "
	+ "Frame Valid signal is asserted."));

lst_bitpack = new MuiListInput(
	this,
	new RefIntVar(adjstate.bitpack),
	frases,
	"Bit Packing",
	MuiStyle.intWidth, true, 32);
lst_bitpack.addItem(
	frases, "Off", 0);
// Bit packing "On" is offered only on fpgaCL2E1Series models with fpgalevel 2 or more. A null info
// is treated as capable, as in the other fpgalevel checks.
if (fpgaCL2E1Series(model)
	&& ((info == null) || (info.fpgalevel >= 2)))
{
	lst_bitpack.addItem(
		frases, "On", 1);
}
lst_bitpack.fixVar();
lst_bitpack.setTip(frases, (
	"With a bit depth of 10, 12, or 14: Select unpacked, Off,"
	+ " for faster display rates and processing; select packed, On,"
	+ " for a smaller frame buffer, more frame buffers in a"
	+ " given amount of memory, and smaller and more efficient"
	+ " video to disk files. Selecting packed reduces the"
	+ " required PCI bandwidth, and might allow capturing"
	+ " images & video where unpacked fails due to"
	+ " insufficient PCI bandwidth. (Some frame grabber"
	+ " revision levels do not support 14 bit packing.)"));

// On LVDS lst_dvaluse is never built and stays null; the resolution box checks for null before
// adding it. Value 1 means assert or use DVAL, and 0 means fixed or ignore.
if (!isLVDSGrabber) {
	lst_dvaluse = new MuiListInput(
		this,
		new RefIntVar(adjstate.dvaluse),
		frases,
		"Data Valid Signal",
		MuiStyle.intWidth, true, 0);
	if (isCLPusher) {
		lst_dvaluse.addItem(
			frases, "Assert DVAL", 1);
		lst_dvaluse.addItem(
			frases, "Fixed DVAL", 0);
	}
	else {
		lst_dvaluse.addItem(
			frases, "Use DVAL", 1);
		// Ignore DVAL (0) is offered only on the CL2E1 series, so other grabbers have just Use
		// DVAL.
		if (fpgaCL2E1Series(model)) {
			lst_dvaluse.addItem(
				frases, "Ignore DVAL", 0);
		}
	}
	lst_dvaluse.fixVar();
	if (isCLGrabber) {
		lst_dvaluse.setTip(frases, (
			"Some cameras may provide a Data VALid signal"
			+ " to indicate which pixels within each line are to be"
			+ " captured, other cameras do not."
			+ "Selecting use of DVAL with a camera that does not"
			+ " assert DVAL will result in the wrong values being"
			+ " captured, or result in no pixels captured (leaving"
			+ " frame buffer contents unchanged)."
			+ "  Ignoring DVAL when the camera asserts DVAL"
			+ " might result in extra pixel values being captured."
			+ " The correct Horizontal Offset is dependent on"
			+ " whether DVAL is used or not."
			+ "  DVAL is not available in 80-Bit modes."
			));
	}
}

dox_areamode = new MuiDoxInput(
	this,
	new RefIntVar(adjstate.areamode),
	-1,
	true,
	131072);
dox_areamode.addItem(
	frases, "Single Shot", 115, true);
dox_areamode.addItem(
	frases, "Continuous", 99, true);
// The final flag of "Cont. TrigStart" is true only on grabbers, never on pushers, and only with
// fpgalevel 37 or more or unknown info. On other series the item is not added at all.
if (fpgaCL2E1Series(model)) {
	dox_areamode.addItem(
		frases, "Cont. TrigStart", 23,
		((info == null)
			|| (info.fpgalevel >= 37))
		&& (isCLGrabber || isLVDSGrabber));
}
dox_areamode.fixVar();
dox_areamode.setTip(frases, (
	"In camera modes where initiation of each exposure is"
	+ " controlled externally (relative to the camera),"
	+ " whether the frame grabber is to continuously"
	+ " generate periodic exposure pulses."));

dox_linemode = new MuiDoxInput(
	this,
	new RefIntVar(adjstate.linemode),
	-1,
	true,
	131072);
dox_linemode.addItem(
	frases, "Snap Sync @ Counter", 99, true);
dox_linemode.addItem(
	frases, "Snap Async @ Counter", 115, true);
dox_linemode.fixVar();
if (fpgaCL2E1Series(model)) {
	dox_linemode.setTip(frases, (
		"In Mastered mode, upon clicking Snap: wait for the"
		+ " current counter of 'Lines per Image' to expire before"
		+ " starting to capture, or start capturing immediately."));
}
else {
	dox_linemode.setTip(frases, (
		"In Mastered mode, upon clicking Snap: wait for the"
		+ " current counter of 'Lines per Image' to expire before"
		+ " starting to capture, or start capturing immediately."
		+ " The 'Async' feature may not be available on older"
		+ " frame grabbers, with no indication via software as"
		+ " to whether the feature is actually available."));
}

// On LVDS only lst_aconfig is built. lst_clconfig, the base, medium, full and 80-bit lists, and
// their flips stay null, which is why the layout below tests each one before adding it.
if (isLVDSGrabber) {
	temp = (newGCLStyle) ? " tap" : "";
	lst_aconfig = new MuiListInput(
		this,
		new RefIntVar(adjstate.aconfig),
		frases,
		"Data Configuration",
		MuiStyle.intWidth, true, 0);
	lst_aconfig.addItem(
		frases,
		"8 bit \u00d7 1"+temp,
		67585);
	lst_aconfig.addItem(
		frases,
		"8 bit \u00d7 2"+temp,
		67586);
	lst_aconfig.addItem(
		frases,
		"8 bit \u00d7 3"+temp,
		67587);
	lst_aconfig.addItem(
		frases,
		"8 bit \u00d7 4"+temp,
		67588);
	lst_aconfig.addItem(
		frases,
		"10 bit \u00d7 1"+temp,
		68097);
	lst_aconfig.addItem(
		frases,
		"10 bit \u00d7 2"+temp,
		68098);
	lst_aconfig.addItem(
		frases,
		"12 bit \u00d7 1"+temp,
		68609);
	lst_aconfig.addItem(
		frases,
		"12 bit \u00d7 2"+temp,
		68610);
	lst_aconfig.addItem(
		frases,
		"14 bit \u00d7 1"+temp,
		69121);
	lst_aconfig.addItem(
		frases,
		"14 bit \u00d7 2"+temp,
		69122);
	lst_aconfig.addItem(
		frases,
		"16 bit \u00d7 1"+temp,
		69633);
	lst_aconfig.addItem(
		frases,
		"16 bit \u00d7 2"+temp,
		69634);
	lst_aconfig.setTip(frases, (
		"The camera's bit depth - number of bits per value"
		+" (pixel or pixel component) and number of values per"
		+" clock cycle.  "
		+ xtra));
}
else {			/* traditional CameraLink frame grabber form */
	lst_clconfig = new MuiListInput(
		this,
		new RefIntVar(adjstate.clconfig),
		frases,
		"Camera Link",
		"Camera Link Configuration",
		MuiStyle.intWidth, true, 0);
	// Bits 1, 2, 4 and 8 of fgCLMode gate Base, Medium, Full and 80-Bit. The list always holds all
	// four entries; unsupported ones are added as undefined items rather than left out.
	if (((fgCLMode(model) & 1) != 0)) {
		lst_clconfig.addItem(
			frases, "Base", 98);
	}
	else {
		lst_clconfig.addUndefinedItem(
			frases, "Base", 98);
	}
	if (((fgCLMode(model) & 2) != 0)) {
		lst_clconfig.addItem(
			frases, "Medium", 109);
	}
	else {
		lst_clconfig.addUndefinedItem(
			frases, "Medium", 109);
	}
	if (((fgCLMode(model) & 4) != 0)) {
		lst_clconfig.addItem(
			frases, "Full", 102);
	}
	else {
		lst_clconfig.addUndefinedItem(
			frases, "Full", 102);
	}
	if (((fgCLMode(model) & 8) != 0)) {
		lst_clconfig.addItem(
			frases, "80-Bit", 101);
	}
	else {
		lst_clconfig.addUndefinedItem(
			frases, "80-Bit", 101);
	}
	lst_clconfig.fixVar();
	if (xtra.length() > 0) {
		lst_clconfig.setTip(frases, xtra);
	}
	temp = (newGCLStyle) ? " tap" : "";
	lst_bconfigs = new MuiListInput(
		this,
		new RefIntVar(adjstate.bconfig),
		frases,
		"Base Configuration",
		MuiStyle.intWidth, true, 0);
	lst_bconfigx = new MuiListInput(
		this,
		new RefIntVar(adjstate.bconfig),
		frases,
		"Base Configuration",
		"Base Configuration Non-Standard",
		MuiStyle.intWidth, true, 0);
	// For pushers the base lists drop "8 bit × 3" on old units. The tip omits xtra, because xtra
	// is empty for pushers anyway.
	if (isCLPusher) {
		lst_bconfigs.addItem(
			frases,
			"8 bit \u00d7 1"+temp,
			67585);
		lst_bconfigs.addItem(
			frases,
			"8 bit \u00d7 2"+temp,
			67586);
		if (!isEB1tgOld) {
			lst_bconfigs.addItem(
				frases,
				"8 bit \u00d7 3"+temp,
				67587);
		}
		lst_bconfigs.addItem(
			frases,
			"10 bit \u00d7 1"+temp,
			68097);
		lst_bconfigs.addItem(
			frases,
			"10 bit \u00d7 2"+temp,
			68098);
		lst_bconfigs.addItem(
			frases,
			"12 bit \u00d7 1"+temp,
			68609);
		lst_bconfigs.addItem(
			frases,
			"12 bit \u00d7 2"+temp,
			68610);
		lst_bconfigs.addItem(
			frases,
			"14 bit \u00d7 1"+temp,
			69121);
		lst_bconfigs.addItem(
			frases,
			"16 bit \u00d7 1"+temp,
			69633);
		lst_bconfigs.setTip(frases, (
			"The Camera Link bit depth - number of bits per value"
			+" (pixel or pixel component) and number of values per"
			+" clock cycle."));
		lst_bconfigs.fixVar();
		lst_bconfigx.addItem(
			frases,
			"8 bit \u00d7 1"+temp,
			67585);
		lst_bconfigx.addItem(
			frases,
			"8 bit \u00d7 2"+temp,
			67586);
		if (!isEB1tgOld) {
			lst_bconfigx.addItem(
				frases,
				"8 bit \u00d7 3"+temp,
				67587);
		}
		// 67588 is also the value of "8 bit × 4" in the medium and LVDS lists. It does not clash
		// here, because this list writes bconfig and those write mconfig or aconfig.
		lst_bconfigx.addItem(
			frases,
			"8 bit \u00d7 3+1"+temp,
			67588);
		lst_bconfigx.addItem(
			frases,
			"10 bit \u00d7 1"+temp,
			68097);
		lst_bconfigx.addItem(
			frases,
			"10 bit \u00d7 2"+temp,
			68098);
		lst_bconfigx.addItem(
			frases,
			"12 bit \u00d7 1"+temp,
			68609);
		lst_bconfigx.addItem(
			frases,
			"12 bit \u00d7 2"+temp,
			68610);
		lst_bconfigx.addItem(
			frases,
			"14 bit \u00d7 1"+temp,
			69121);
		lst_bconfigx.addItem(
			frases,
			"16 bit \u00d7 1"+temp,
			69633);
		lst_bconfigx.setTip(frases, (
			"The Camera Link bit depth - number of bits per value"
			+" (pixel or pixel component) and number of values per"
			+" clock cycle."));
		// Passing an item value gives that single entry its own tip, overriding the list tip set
		// just above.
		lst_bconfigx.setTip(frases, (
			"For Camera Link format of 8 bits per value and 3 "
			+"values per clock cycle; with memory format of 3 "
			+"values plus pad."
			),
			67588);
		lst_bconfigx.fixVar();
	}
	else {
		lst_bconfigs.addItem(
			frases,
			"8 bit \u00d7 1"+temp,
			67585);
		lst_bconfigs.addItem(
			frases,
			"8 bit \u00d7 2"+temp,
			67586);
		lst_bconfigs.addItem(
			frases,
			"8 bit \u00d7 3"+temp,
			67587);
		lst_bconfigs.addItem(
			frases,
			"10 bit \u00d7 1"+temp,
			68097);
		lst_bconfigs.addItem(
			frases,
			"10 bit \u00d7 2"+temp,
			68098);
		lst_bconfigs.addItem(
			frases,
			"12 bit \u00d7 1"+temp,
			68609);
		lst_bconfigs.addItem(
			frases,
			"12 bit \u00d7 2"+temp,
			68610);
		lst_bconfigs.addItem(
			frases,
			"14 bit \u00d7 1"+temp,
			69121);
		lst_bconfigs.addItem(
			frases,
			"16 bit \u00d7 1"+temp,
			69633);
		lst_bconfigs.setTip(frases, (
			"The camera's bit depth - number of bits per value"
			+" (pixel or pixel component) and number of values per"
			+" clock cycle.  "
			+ xtra));
		lst_bconfigs.fixVar();
		lst_bconfigx.addItem(
			frases,
			"8 bit \u00d7 1"+temp,
			67585);
		lst_bconfigx.addItem(
			frases,
			"8 bit \u00d7 2"+temp,
			67586);
		lst_bconfigx.addItem(
			frases,
			"8 bit \u00d7 3"+temp,
			67587);
		lst_bconfigx.addItem(
			frases,
			"8 bit \u00d7 3+1"+temp,
			67588);
		lst_bconfigx.addItem(
			frases,
			"10 bit \u00d7 1"+temp,
			68097);
		lst_bconfigx.addItem(
			frases,
			"10 bit \u00d7 2"+temp,
			68098);
		lst_bconfigx.addItem(
			frases,
			"12 bit \u00d7 1"+temp,
			68609);
		lst_bconfigx.addItem(
			frases,
			"12 bit \u00d7 2"+temp,
			68610);
		lst_bconfigx.addItem(
			frases,
			"14 bit \u00d7 1"+temp,
			69121);
		lst_bconfigx.addItem(
			frases,
			"16 bit \u00d7 1"+temp,
			69633);
		lst_bconfigx.setTip(frases, (
			"The camera's bit depth - number of bits per value"
			+" (pixel or pixel component) and number of values per"
			+" clock cycle.  "
			+ xtra));
		lst_bconfigx.setTip(frases, (
			"For camera format of 8 bits per value and 3 "
			+"values per clock cycle; with memory format of 3 "
			+"values plus pad.  "
			+ xtra),
			67588);
		lst_bconfigx.fixVar();
	}

	lst_mconfigs = new MuiListInput(
		this,
		new RefIntVar(adjstate.mconfig),
		frases,
		"Medium Configuration",
		MuiStyle.intWidth, true, 0);
	lst_mconfigs.addItem(
		frases,
		"8 bit \u00d7 4"+temp,
		67588);
	lst_mconfigs.addItem(
		frases,
		"10 bit \u00d7 3"+temp,
		68099);
	lst_mconfigs.addItem(
		frases,
		"10 bit \u00d7 4"+temp,
		68100);
	lst_mconfigs.addItem(
		frases,
		"12 bit \u00d7 3"+temp,
		68611);
	lst_mconfigs.addItem(
		frases,
		"12 bit \u00d7 4"+temp,
		68612);
	lst_mconfigs.fixVar();
	lst_mconfigs.setTip(frases, (
		"The camera's bit depth - number of bits per value"
		+" (pixel or pixel component) and number of values per"
		+" clock cycle.  "
		+ xtra));
	lst_mconfigx = new MuiListInput(
		this,
		new RefIntVar(adjstate.mconfig),
		frases,
		"Medium Configuration",
		"Medium Configuration Non-Standard",
		MuiStyle.intWidth, true, 0);
	lst_mconfigx.addItem(
		frases,
		"8 bit \u00d7 4"+temp,
		67588);
	// The "8 bit × 6" medium entry needs both the CL2E1 series and fpgalevel 78 or more, or an
	// unknown level.
	if (fpgaCL2E1Series(model)
		&& ((info == null) || (info.fpgalevel >= 78)))
	{
		lst_mconfigx.addItem(
			frases,
			"8 bit \u00d7 6"+temp,
			67590);
	}
	lst_mconfigx.addItem(
		frases,
		"10 bit \u00d7 3"+temp,
		68099);
	lst_mconfigx.addItem(
		frases,
		"10 bit \u00d7 4"+temp,
		68100);
	lst_mconfigx.addItem(
		frases,
		"12 bit \u00d7 3"+temp,
		68611);
	lst_mconfigx.addItem(
		frases,
		"12 bit \u00d7 4"+temp,
		68612);
	lst_mconfigx.addItem(
		frases,
		"14 bit \u00d7 2"+temp,
		69122);
	lst_mconfigx.addItem(
		frases,
		"16 bit \u00d7 2"+temp,
		69634);
	lst_mconfigx.fixVar();
	lst_mconfigx.setTip(frases, (
		"The camera's bit depth - number of bits per value"
		+" (pixel or pixel component) and number of values per"
		+" clock cycle.  "
		+ xtra));

	lst_fconfigs = new MuiListInput(
		this,
		new RefIntVar(adjstate.fconfig),
		frases,
		"Full Configuration",
		MuiStyle.intWidth, true, 0);
	lst_fconfigaddFullConfigurationItems(frases);
	lst_fconfigs.fixVar();
	lst_fconfigs.setTip(frases, (
		"The camera's bit depth - number of bits per value"
		+" (pixel or pixel component) and number of values per"
		+" clock cycle.  "
		+ xtra));
	lst_fconfigx = new MuiListInput(
		this,
		new RefIntVar(adjstate.fconfig),
		frases,
		"Full Configuration",
		"Full Configuration Non-Standard",
		MuiStyle.intWidth, true, 0);
	lst_fconfigxaddFullConfigurationItems(frases);
	lst_fconfigx.fixVar();
	lst_fconfigx.setTip(frases, (
		"The camera's bit depth - number of bits per value"
		+" (pixel or pixel component) and number of values per"
		+" clock cycle.  "
		+ xtra));

	lst_econfig = new MuiListInput(
		this,
		new RefIntVar(adjstate.econfig),
		frases,
		"80-Bit Configuration",
		MuiStyle.intWidth, true, 0);
	lst_econfig.addItem(
		frases,
		"8 bit \u00d7 10"+temp,
		67594);
	// The "10 bit × 8" entry is gated only on fpgalevel 56 or more, or unknown info; it does not
	// depend on the model series.
	if ((info == null) || (info.fpgalevel >= 56))
	{
		lst_econfig.addItem(
			frases,
			"10 bit \u00d7 8"+temp,
			68104);
	}
	lst_econfig.addItem(
		frases,
		"16 bit \u00d7 5"+temp,
		69637);
	lst_econfig.fixVar();
	lst_econfig.setTip(frases, (
		"The camera's bit depth - number of bits per value"
		+" (pixel or pixel component) and number of values per"
		+" clock cycle.  "
		+ xtra));

	// Each flip pairs a standard list ('s') with a non-standard list ('x'). Both lists are bound
	// to the same state field, so switching between them does not lose the selection.
	flp_fconfig = new MuiFlip();
	flp_fconfig.addFlip((int) 's', lst_fconfigs);
	flp_fconfig.addFlip((int) 'x', lst_fconfigx);

	flp_mconfig = new MuiFlip();
	flp_mconfig.addFlip((int) 's', lst_mconfigs);
	flp_mconfig.addFlip((int) 'x', lst_mconfigx);

	flp_bconfig = new MuiFlip();
	flp_bconfig.addFlip((int) 's', lst_bconfigs);
	flp_bconfig.addFlip((int) 'x', lst_bconfigx);
} /* end-if LVDS-else-CameraLink frame grabber */


// Both colour lists are built for every kind. LVDS places lst_cconfigx directly, and the others
// choose between the two through flp_cconfig. In old style only lst_cconfigs receives items.
lst_cconfigs = new MuiListInput(
	this,
	new RefIntVar(adjstate.cconfig),
	frases,
	"Color Configuration",
	MuiStyle.intWidth, true, 0);
lst_cconfigx = new MuiListInput(
	this,
	new RefIntVar(adjstate.cconfig),
	frases,
	"Color Configuration",
	"Color Configuration Non-Standard",
	MuiStyle.intWidth, true, 0);
if (newGCLStyle) {
	lst_cconfigs.addItem(
		frases, "Grey Level", 1);
	lst_cconfigs.addItem(
		frases,"Bayer Color", 33);
	lst_cconfigs.addItem(
		frases, "RGB Color", 3);
	lst_cconfigx.addItem(
		frases, "Grey Level", 1);
	lst_cconfigx.addItem(
		frases,"Bayer Color", 33);
	lst_cconfigx.addItem(
		frases, "RGB Color", 3);
	lst_cconfigx.addItem(
		frases, "BGR Color", 67);
	lst_cconfigx.addItem(
		frases, "RGB+Pad Color", 4);
	lst_cconfigx.addItem(
		frases, "BGR+Pad Color", 36);
	lst_cconfigx.addItem(
		frases, "UYVY Color", 18);
}
else {
	lst_cconfigs.addItem(
		frases, "Grey Level", 1);
	lst_cconfigs.addItem(
		frases, "RGB24 Color", 97);
	lst_cconfigs.addItem(
		frases, "RGB30 Color", 98);
	lst_cconfigs.addItem(
		frases, "RGB36 Color", 99);
	lst_cconfigs.addItem(
		frases,"Bayer Color", 33);
}
lst_cconfigs.fixVar();
lst_cconfigx.fixVar();
lst_cconfigs.setTip(frases, (
	"The interpretation of the camera's pixel values.  "
	+ xtra));
lst_cconfigx.setTip(frases, (
	"The interpretation of the camera's pixel values.  "
	+ xtra));

if (!isLVDSGrabber) {
	flp_cconfig = new MuiFlip();
	flp_cconfig.addFlip((int) 's', lst_cconfigs);
	flp_cconfig.addFlip((int) 'x', lst_cconfigx);
}

// This runs after the LVDS override above, so in old style xconfig ends at 0 even on LVDS. No
// on_xconfig control exists in that style, and on_xconfig stays null.
if (!newGCLStyle) {
	adjstate.xconfig = 0;
}
else {
	on_xconfig = new MuiOnInput(
		this,
		new RefIntVar(adjstate.xconfig),
		-1,
		1,
		frases,
		"Non-Std Configuration Options",
		null,
		true,
		true,
		48);
	on_xconfig.setTip(frases, (
		"Show options for configurations which are not, "
		+ "explicitly, supported by the Camera Link specification."));
}

lst_scanclass = new MuiListInput(
	this,
	new RefIntVar(adjstate.scanclass),
	frases,
	"Camera Scan",
	MuiStyle.intWidth, true, 0);
lst_scanclass.addItem(
	frases,"Area Scan", 2);
lst_scanclass.addItem(
	frases,"Line Scan", 1);
lst_scanclass.fixVar();
if (xtra.length() > 0) {
	lst_scanclass.setTip(frases, xtra);
}

lst_videomode = new MuiListInput(
	this,
	new RefIntVar(adjstate.videomode),
	frases,
	"Timing Mode",
	MuiStyle.intWidth, true, 0);
lst_videomode.addItem(
	frases, "Free-run", 102);
lst_videomode.addItem(
	frases, "Controlled", 99);
lst_videomode.fixVar();
lst_videomode.setTip(frases, (
	"Free-Run Mode: The camera continuously and autonomously"
	+" exposes the sensor and outputs pixel values; may also"
	+" be called Free-Run Video Mode, Continuous (Video) Mode,"
	+" Internal Sync (Video) Mode, Auto (Video) Mode, or Live (Video) Mode."
	+ "\n\nControlled Mode: The camera exposes the sensor and outputs"
	+" pixel values only upon an external trigger or command; may also be"
	+" called Controlled (Video) Mode, Frame on Demand Mode,"
	+" Triggered (Video) Mode, External Triggered (Video) Mode,"
	+" External Sync (Video) Mode, Single Shot (Video) Mode,"
	+" Controlled (Video) Mode, or Async Shutter (Video) Mode.  "
	+ xtra));

lst_bayerPhase = new MuiListInput(
	this,
	new RefIntVar(adjstate.bayerPhase),
	frases,
	"Bayer Phase",
	MuiStyle.intWidth, true, 32);
lst_bayerPhase.addItem(
	frases, "Red Start", 0);
lst_bayerPhase.addItem(
	frases, "Grn-Red Start", 1);
lst_bayerPhase.addItem(
	frases, "Grn-Blue Start", 2);
lst_bayerPhase.addItem(
	frases, "Blue Start", 3);
lst_bayerPhase.fixVar();
lst_bayerPhase.setTip(frases, (
	"For Bayer color configuration, the 'color' of the first value"
	+ " output by the camera.  "
	+ xtra));

ni_hres = new MuiNumInput(
	this,
	frases,
	"Horizontal Resolution",
	null,
	new RefIntVar(adjstate.hres),
	new MoiConstraintLong(1, 16777216),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle.intWidth, 4259840);

ni_vres = new MuiNumInput(
	this,
	frases,
	"Vertical Resolution",
	null,
	new RefIntVar(adjstate.vres),
	new MoiConstraintLong(1, 16777216),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle.intWidth, 4259840);

// The upper limit (1<<31)-1 is 2147483647, the largest int. Horizontal and vertical resolution
// stop at 16777216, which is 2^24.
ni_lineydim = new MuiNumInput(
	this,
	frases,
	"Line Scans per Image",
	"Lines per Image",
	new RefIntVar(adjstate.ydim),
	new MoiConstraintLong(1, (1<<31)-1),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle.intWidth, 4259872);
ni_lineydim.setTip(frases, (
	"For line-scan cameras, the number of consecutive"
	+" camera lines to be collected to create a 2-D image,"
	+" and thus the height of the image."));

ni_hres.setUnits(frases, "pixels/line");
ni_vres.setUnits(frases, "pixels/column");
if (isCLPusher) {
	ni_hres.setTip(frases, (
		"The Camera Link horizontal resolution - pixels per line.  "
		+ xtra));
	ni_vres.setTip(frases, (
		"The Camera Link vertical resolution - lines per column.  "
		+ xtra));
}
else {
	ni_hres.setTip(frases, (
		"The camera's horizontal resolution - pixels per line.  "
		+ xtra));
	ni_vres.setTip(frases, (
		"For area-scan cameras, the camera's vertical resolution"
		+" - lines per column.  "
		+ xtra));
}

// Lines 1249 to 1259 are built with no constraint and no step object, because they show derived
// values. For pushers ni_fval gets no tip.
ni_lval = new MuiNumInput(
	this,
	frases,
	"Clocks per LVAL",
	null,
	new RefIntVar(adjstate.lval),
	null,
	new MoiStrLong(10),
	null,
	MuiStyle.intWidth, false, 8);
ni_fval = new MuiNumInput(
	this,
	frases,
	"Lines per FVAL",
	null,
	new RefIntVar(adjstate.fval),
	null,
	new MoiStrLong(10),
	null,
	MuiStyle.intWidth, false, 8);
if (isCLPusher) {
	ni_lval.setTip(frases, (
		"When configured for two or more taps, the number of clocks"
		+" per Camera Link LVAL (Line VALid) differs from the"
		+" Horizontal Resolution.  This derived value may be compared"
		+" to the camera's timing information."));
}
else {
	ni_lval.setTip(frases, (
		"When configured for two or more taps, the number of data"
		+" clocks per Camera Link LVAL (Line VALid) differs from the"
		+" sensor's Horizontal Resolution.  For some area-scan"
		+" cameras, the number of pixels per Camera Link LVAL"
		+" (Line VALid) may differ from the sensor's Horizontal Resolution;"
		+" the selected MultiTap correction reorders pixels and lines."
		+"  This derived value may be compared to the"
		+" camera's timing information."));
	ni_fval.setTip(frases, (
		"For some area-scan cameras, the number of data lines"
		+" per Camera Link FVAL  (Frame VALid) may differ from the"
		+" sensor's Vertical Resolution; the selected MultiTap correction"
		+" reorders pixels and lines."
		+"  This derived value may be compared to the"
		+" camera's timing information."));
}

ni_hoffset = new MuiNumInput(
	this,
	frases,
	(isCLPusher ? "Horizontal Blanking" : "Horizontal Offset"),
	null,
	new RefIntVar(adjstate.hoffset),
	new MoiConstraintLong(0, 16777216),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle.intWidth, 4259840);

ni_voffset = new MuiNumInput(
	this,
	frases,
	(isCLPusher ? "Vertical Blanking" : "Vertical Offset"),
	null,
	new RefIntVar(adjstate.voffset),
	new MoiConstraintLong(0, 16777216),
	new MoiStrLong(10),
	new MoiIncDecLong(1),
	MuiStyle.intWidth, 4259840);

if (isCLPusher) {
	ni_hoffset.setTip(frases, (
		"The number of 'dead' or black pixels to be inserted"
		+" at the start (i.e. left) of the line."));
	ni_voffset.setTip(frases, (
		"The number of 'dead' or black lines to be inserted"
		+" at the start (i.e. top) of the image."));
}
else {
	ni_hoffset.setTip(frases, (
		"The number of 'dead' or black pixels to be skipped"
		+" and ignored at the start (i.e. left) of the line.  "
		+ xtra));
	ni_voffset.setTip(frases, (
		"The number of 'dead' or black lines to be skipped"
		+" and ignored at the start (i.e. top) of the image.  "
		+ xtra));
}

// The labels are not the stored values; for example "#13" stores 19, "#20" stores 32 and "#-19"
// stores 32793. Match entries by value, never by parsing the label.
lst_tapcorrect = new MuiListInput(
	this,
	new RefIntVar(adjstate.tapcorrect),
	frases,
	(isCLPusher ? "Pixel Readout" : "Pixel Order Correction"),
	MuiStyle.intWidth, true, 
		(isCLPusher ? 32 : 0));
// Value 0 is labelled Disabled on grabbers and L-R & T-B on pushers. Exactly one branch runs,
// because the kind flags are exclusive.
if (isCLGrabber || isLVDSGrabber) {
	lst_tapcorrect.addItem(
		frases, "Disabled", 0);
}
if (isCLPusher) {
	lst_tapcorrect.addItem(
		frases, "L-R & T-B", 0);
}
lst_tapcorrect.addItem(
	frases, "#01", 1);
lst_tapcorrect.addItem(
	frases, "#02", 2);
lst_tapcorrect.addItem(
	frases, "#03", 3);
lst_tapcorrect.addItem(
	frases, "#04", 4);
lst_tapcorrect.addItem(
	frases, "#04.1", 16388);
lst_tapcorrect.addItem(
	frases, "#04.A", 32772);
lst_tapcorrect.addItem(
	frases, "#04.B", 36868);
lst_tapcorrect.addItem(
	frases, "#04.C", 40964);
lst_tapcorrect.addItem(
	frases, "#04.D", 45060);
lst_tapcorrect.addItem(
	frases, "#05", 5);
lst_tapcorrect.addItem(
	frases, "#06", 6);
lst_tapcorrect.addItem(
	frases, "#07", 7);
lst_tapcorrect.addItem(
	frases, "#08", 8);
lst_tapcorrect.addItem(
	frases, "#13", 19);
lst_tapcorrect.addItem(
	frases, "#15", 21);
lst_tapcorrect.addItem(
	frases, "#16", 22);
lst_tapcorrect.addItem(
	frases, "#17", 23);
lst_tapcorrect.addItem(
	frases, "#18", 24);
lst_tapcorrect.addItem(
	frases, "#19", 25);
lst_tapcorrect.addItem(
	frases, "#-19", 32793);
lst_tapcorrect.addItem(
	frases, "#20", 32);
lst_tapcorrect.addItem(
	frases, "#21", 33);
lst_tapcorrect.addItem(
	frases, "#22", 34);
lst_tapcorrect.addItem(
	frases, "#23", 35);
lst_tapcorrect.addItem(
	frases, "#24", 36);
lst_tapcorrect.addItem(
	frases, "#26", 38);
lst_tapcorrect.addItem(
	frases, "#26.1", 16422);
lst_tapcorrect.addItem(
	frases, "#26.2", 32806);
lst_tapcorrect.addItem(
	frases, "#27", 39);
lst_tapcorrect.addItem(
	frases, "#27.2", 8231);
lst_tapcorrect.addItem(
	frases, "#27.3", 12327);
lst_tapcorrect.addItem(
	frases, "#29", 41);
lst_tapcorrect.addItem(
	frases, "#30", 48);
lst_tapcorrect.addItem(
	frases, "#31", 49);
lst_tapcorrect.addItem(
	frases, "#32", 50);
lst_tapcorrect.addItem(
	frases, "#33", 51);
lst_tapcorrect.addItem(
	frases, "#34", 52);
lst_tapcorrect.addItem(
	frases, "#35.0", 53);
lst_tapcorrect.addItem(
	frases, "#35.1", 16437);
lst_tapcorrect.addItem(
	frases, "#35.2", 32821);
lst_tapcorrect.addItem(
	frases, "#36", 54);
lst_tapcorrect.addItem(
	frases, "#37", 55);
lst_tapcorrect.addItem(
	frases, "#38", 56);
lst_tapcorrect.addItem(
	frases, "#39", 57);
lst_tapcorrect.addItem(
	frases, "#40.1", 16448);
lst_tapcorrect.addItem(
	frases, "#41", 65);
lst_tapcorrect.addItem(
	frases, "#42", 66);
lst_tapcorrect.addItem(
	frases, "#44", 68);
lst_tapcorrect.fixVar();
lst_tapcorrect.setTip(frases, (
	"Some cameras may not output pixels in left-to-right"
	+" or top-to-bottom order; the selected MultiTap Correction"
	+" reorders pixels and/or lines."));

btn_tapanimate1 = new MuiButton(this, frases, "Animate", "Pixel Order Correction Animate", 0, 64);
btn_tapanimate2 = new MuiButton(this, frases, "etaminA", "Pixel Order Correction etaminA", 0, 64);
btn_tapdescribe = new MuiButton(this, frases, "Describe", "Pixel Order Correction Describe", 0, 64);

btn_std = new MuiStdBtn(this, 512, 64);
btn_driverassist = new MuiButton(this,
	frases, "Driver Assistant", MuiStyle.intWidth,
	32832);

lst_testpattern = new MuiListInput(
	this,
	new RefIntVar(adjstate.testpattern),
	frases,
	"Test Pattern",
	MuiStyle.intWidth, true, 32);
lst_testpattern.addItem(
	frases, "Moving Ramp", 1);
lst_testpattern.addItem(
	frases, "Static Ramp", 2);
// Old pushers get the Bayer pattern (3) in place of Black (4), so the two values never appear
// together.
if (isEB1tgOld) {
	lst_testpattern.addItem(
		frases, "Bayer (2-tap)", 3);
}
else {
	lst_testpattern.addItem(
		frases, "Black", 4);
}
lst_testpattern.fixVar();
lst_testpattern.setTip(frases, (
	"Select the test pattern to be generated."));

lst_trigin = new MuiListInput(
	this,
	new RefIntVar(adjstate.trigin),
	frases,
	"Trigger Source",
	MuiStyle.intWidth, true, 0);
lst_trigin.addItem(
	frases, "CC1", 1);
lst_trigin.addItem(
	frases, "CC2", 2);
lst_trigin.addItem(
	frases, "CC3", 3);
lst_trigin.addItem(
	frases, "CC4", 4);
lst_trigin.addItem(
	frases, "'TRG' Input", 0);
lst_trigin.fixVar();

lst_trigpol = new MuiListInput(
	this,
	new RefIntVar(adjstate.trigpol),
	frases,
	"Trigger Polarity",
	MuiStyle.intWidth, true, 0);
lst_trigpol.addItem(
	frases, "Rising Edge", 43);
lst_trigpol.addItem(
	frases, "Fallng Edge", 45);
lst_trigpol.fixVar();

addBayerSharpenWidget(frases);
addBayerAlgWidget(frases);
addOrientWidget(frases);

flp_linerate = new MuiFlip();
flp_linerate.addFlip((int) 'f', ni_linerate);
flp_linerate.addFlip((int) 't', ni_triglinerate);

flp_framerate = new MuiFlip();
flp_framerate.addFlip((int) 'f', ni_framerate);
flp_framerate.addFlip((int) 't', ni_trigframerate);

// The keys 2 and 1 are the same numbers lst_scanclass stores for Area Scan and Line Scan.
flp_triginput = new MuiFlip();
flp_triginput.addFlip(2, lst_triginput);
flp_triginput.addFlip(1, lst_horzinput);

getMuiInput(null);
setMuiDisable(camstate);

pan_whitebalance2 = new WhiteBalancePanel(
	null,
	brdlib,
	imgobj,
	imgvor,
	keeper.wbparm[getUnitID()],
	513);

cnv_tap = new MultiTapAnimationPanel();

// pan_ace is created only for grabbers and stays null on pushers; the ACE card is added only when
// it is non-null.
if (isCLGrabber || isLVDSGrabber) {
	pan_ace = new PIXCIDXXACEPanel(
		brdlib,
		imgobj,
		imgvor,
		keeper.aceparm[getUnitID()],
		0);
}

flp_warnings = new MuiFlip();

// Each warning is wrapped to a width of intWidth*8/4, twice intWidth, in the hint font. Each
// wrapped line then becomes its own label in the loops below.
Frase[] frphrases = Frase.roff(MuiStyle.hintFont(),
	MuiStyle.getFieldWidth(MuiStyle.intWidth*8/4, MuiStyle.hintFont()),
	Frase.format(mesgWarnTap));
Frase[] frphrases2 = Frase.roff(MuiStyle.hintFont(),
	MuiStyle.getFieldWidth(MuiStyle.intWidth*8/4, MuiStyle.hintFont()),
	Frase.format(mesgWarnTapCorrect));
Frase[] frphrases3 = Frase.roff(MuiStyle.hintFont(),
	MuiStyle.getFieldWidth(MuiStyle.intWidth*8/4, MuiStyle.hintFont()),
	Frase.format(mesgWarnCLMode));

MuiPanel pan_warn = new MuiPanel(new GridBagLayout());
MuiPanel pan_warn2 = new MuiPanel(new GridBagLayout());
MuiPanel pan_warn3 = new MuiPanel(new GridBagLayout());

for (int ii = 0; ii < frphrases.length; ii++) {
	AwtX.gridBagAdd(pan_warn, 0, -1, 1, 1,
		GridBagConstraints.WEST,
		new MuiLabel(frphrases[ii],
			MuiStyle.hintFont(),
			MuiStyle.warnhighlightColor));
}
for (int ii = 0; ii < frphrases2.length; ii++) {
	AwtX.gridBagAdd(pan_warn2, 0, -1, 1, 1,
		GridBagConstraints.WEST,
		new MuiLabel(frphrases2[ii],
			MuiStyle.hintFont(),
			MuiStyle.warnhighlightColor));
}
for (int ii = 0; ii < frphrases3.length; ii++) {
	AwtX.gridBagAdd(pan_warn3, 0, -1, 1, 1,
		GridBagConstraints.WEST,
		new MuiLabel(frphrases3[ii],
			MuiStyle.hintFont(),
			MuiStyle.warnhighlightColor));
}
// The flip keys 48 to 51 are the chars '0' to '3'. Key '0' shows an empty panel, and '1', '2' and
// '3' show the tap, pixel-order-correction and Camera Link mode warnings.
flp_warnings.addFlip(48, new MuiPanel());
flp_warnings.addFlip(49, pan_warn);
flp_warnings.addFlip(50, pan_warn2);
flp_warnings.addFlip(51, pan_warn3);

// The 'a' and 'l' keys pair the area controls (frame rate, area mode) against the line controls
// (line rate, line mode).
flp_framelinerate = new MuiFlip();
flp_framelinerate.addFlip('a', flp_framerate);
flp_framelinerate.addFlip('l', flp_linerate);

flp_arealinemode = new MuiFlip();
flp_arealinemode.addFlip('a', dox_areamode);
flp_arealinemode.addFlip('l', dox_linemode);

// For pushers and LVDS, temppan stays empty, so the true side of flp_tips shows nothing.
MuiPanel temppan = new MuiPanel(new GridBagLayout());
if (isCLGrabber) {
	AwtX.gridBagAdd(temppan, 0, -1, 1, 1, GridBagConstraints.WEST,
		btn_std);
	AwtX.gridBagAdd(temppan, 1, -1, 1, 1, GridBagConstraints.EAST,
		btn_driverassist);
}
flp_tips = new MuiFlip();
flp_tips.addFlip(true, temppan);
flp_tips.addFlip(false, new MuiPanel());

MuiPanel pan_configsel = new MuiPanel(new GridBagLayout());
if (isLVDSGrabber) {
	if (lst_aconfig != null) {
		AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_aconfig);
	}
	AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cconfigx);
}
else {
	if (lst_clconfig != null) {
		AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clconfig);
	}
	if (flp_bconfig != null) {
		AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST, flp_bconfig);
	}
	// Medium, Full and 80-Bit selectors appear only on the fpgaCL2E1Series models, and only when
	// the matching fgCLMode bit is set. The Camera Link list above still carries all four entries.
	if (fpgaCL2E1Series(model)) {
		if ((fgCLMode(model) & 2) != 0) {
			if (flp_mconfig != null) {
				AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST,
					flp_mconfig);
			}
		}
		if ((fgCLMode(model) & 4) != 0) {
			if (flp_fconfig != null) {
				AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST,
					flp_fconfig);
			}
		}
		if ((fgCLMode(model) & 8) != 0) {
			if (lst_econfig != null) {
				AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_econfig);
			}
		}
	}
	if (isCLPusher) {
		if ((flp_cconfig != null)) {
			AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST,
				flp_cconfig);
		}
		// Old pushers never show on_xconfig, which matches xconfig being forced to 0 for them
		// above.
		if ((!isEB1tgOld) && (on_xconfig != null)) {
			AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_xconfig);
		}
	}
	else {
		if (flp_cconfig != null) {
			AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST,
				flp_cconfig);
		}
		if (on_xconfig != null) {
			AwtX.gridBagAdd(pan_configsel, 0, -1, 1, 1, GridBagConstraints.EAST,
				on_xconfig);
		}
	}
}

MuiBoxN box_config = new MuiBoxN(frases, "Camera Configuration",
	new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_config, 0, -1, 1, 4, 0.0, 0.5, GridBagConstraints.EAST,
	pan_configsel);

MuiBoxN box_res = new MuiBoxN(frases, "Camera Resolution",
	new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
	lst_scanclass);
AwtX.gridBagAdd(box_res, 0, -1,  1, 1, GridBagConstraints.EAST,
	ni_hres);
AwtX.gridBagAdd(box_res, 0, -1,  1, 1, GridBagConstraints.EAST,
	ni_vres);
if (lst_dvaluse != null) {
	AwtX.gridBagAdd(box_res, 0, -1,  1, 1, GridBagConstraints.EAST,
		lst_dvaluse, MuiStyle.getScaledVerticalInsets(50));
}
AwtX.gridBagAdd(box_res, 0, -1,  1, 1, GridBagConstraints.EAST,
	ni_hoffset);
AwtX.gridBagAdd(box_res, 0, -1,  1, 1, GridBagConstraints.EAST,
	ni_voffset);
AwtX.gridBagAdd(box_res, 0, -1,  1, 4, GridBagConstraints.EAST,
	flp_warnings, MuiStyle.getScaledVerticalInsets(100));

MuiBoxN box_mode = new MuiBoxN(frases, "Camera Mode & Timing",
	new GridBagLayout(), 3407872);
if (isCLPusher) {
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camclock);
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_videomode, MuiStyle.getScaledVerticalInsets(100));
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_trigin);
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_trigpol);
}
else {
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videomode);
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camclock);
}
if (newGCLStyle) {
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lval);
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fval);
}

MuiBoxN box_tap = new MuiBoxN(frases, (isCLPusher ? "Pixel Readout Reorder" :
	"Camera MutiTap Correction"),
	new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_tap, 0, -1, 2, 1, GridBagConstraints.EAST,
	lst_tapcorrect, MuiStyle.getScaledVerticalInsets(25));
// Previous and next buttons are laid out only when the list supplies a next button.
if (lst_tapcorrect.getNextButton() != null) {
	AwtX.gridBagAdd(box_tap, 0, -1, 2, 1, GridBagConstraints.EAST,
		new MuiFlowPanel(lst_tapcorrect.getPrevButton(), lst_tapcorrect.getNextButton()));
}
AwtX.gridBagAdd(box_tap, 0, -1, 2, 8, 1.0, 1.0, GridBagConstraints.EAST,
	GridBagConstraints.BOTH,
	cnv_tap);
AwtX.gridBagAdd(box_tap, 0, -1, 2, 1,
	GridBagConstraints.CENTER,
	new MuiFlowPanel(
		btn_tapanimate1, btn_tapanimate2, btn_tapdescribe));

MuiBoxN box_pixel = new MuiBoxN(frases, "Pixel Data",
	new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_pixel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_orient);
AwtX.gridBagAdd(box_pixel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_bayeralg);
AwtX.gridBagAdd(box_pixel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_bayerPhase);
AwtX.gridBagAdd(box_pixel, 0, -1, 2, 1, GridBagConstraints.EAST, lst_bitpack);
AwtX.gridBagAdd(box_pixel, 0, -1, 2, 1, GridBagConstraints.EAST,
	lst_testpattern, MuiStyle.getScaledVerticalInsets(75));
if (isCLPusher) {
	MuiPanel temppan2 = new MuiPanel(new GridBagLayout());
	Frase[] notephrases = null;
	if (isEB1tgOld) {
		notephrases = Frase.roff(MuiStyle.hintFont(),
			MuiStyle.getFieldWidth(MuiStyle.intWidth*6/4, MuiStyle.inputFont()),
			Frase.format(frases.fhint(
			"Note: The specified test pattern will be "
			+"generated on the Camera Link interface. The image in "
			+"the local viewer window may also be updated; the local image "
			+"is a side effect and not necessarily the same as the Camera "
			+"Link image.")
			));
	}
	else {
		notephrases = Frase.roff(MuiStyle.hintFont(),
			MuiStyle.getFieldWidth(MuiStyle.intWidth*6/4, MuiStyle.inputFont()),
			Frase.format(frases.fhint(
			"Note: A test pattern will be output when in free-run "
			+"mode and the contents of a frame buffer is not being "
			+"flashed or streamed.")
			));
	}
	for (int ii = 0; ii < notephrases.length; ii++) {
		AwtX.gridBagAdd(temppan2, 0, -1, 1, 1,
			GridBagConstraints.WEST, new MuiLabel(notephrases[ii],
			MuiStyle.hintFont()));
	}
	// The note panel spans one grid row per wrapped line of the note.
	AwtX.gridBagAdd(box_pixel, 0, -1, 1, notephrases.length,
		GridBagConstraints.EAST,
		temppan2, MuiStyle.getScaledVerticalInsets());
}

box_trig = new MuiBoxN(frases, "Trigger",
	new GridBagLayout(), 3407872);
if (isCLGrabber || isLVDSGrabber) {
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framelinerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expPolarity);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);
}
if (isCLPusher) {
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framelinerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_triginput);
}
AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
	flp_arealinemode, MuiStyle.getScaledVerticalInsets(50));

MuiBoxN box_trigres = new MuiBoxN(frases, "Resolution",
	new GridBagLayout(), 3407872);
if (isCLGrabber || isLVDSGrabber) {
	AwtX.gridBagAdd(box_trigres, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
	AwtX.gridBagAdd(box_trigres, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lineydim);
}

MuiBoxN box_trigproc = new MuiBoxN(frases, "Processing",
	new GridBagLayout(), 3407872);
if (isCLGrabber || isLVDSGrabber) {
	AwtX.gridBagAdd(box_trigproc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box_trigproc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
	AwtX.gridBagAdd(box_trigproc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
	AwtX.gridBagAdd(box_trigproc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayerPhase);
}

// The resolution card exists only for grabbers, since pushers have no line-scan resolution
// controls in it.
card0 = new MuiCard(393216);
card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
if (isCLGrabber || isLVDSGrabber) {
	card0.addCard(frases, "Res", "Capt Res", box_trigres);
}
card0.addCard(frases, "Trig", "Capt Trig", box_trig);

card = new MuiCard(1310720);
// Grabbers get capture, processing, colour, normalization and ACE cards; pushers get a single
// Flash & Stream card. Both reuse card0 and box_live.
if (isCLGrabber || isLVDSGrabber) {
	card.addCard(frases, "Capt",
		new MuiBox1(frases, "Capture",
			new MuiBorderPanel(
				null,
				null,
				card0,
				null,
				box_live)));
	card.addCard(frases, "Proc", box_trigproc);
	card.addCard(frases, "Clr", "Color",
		new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));

	// 0x22 equals 34, so both branches pass the same base flags. Only the newer branch can add 64
	// and uses the Flat Field title.
	if (XXAP.getCompiledVersion() >= 38) {
		card.addCard(frases, "Ffc",
			"Ffc\0Norm",
			new MuiBox1(frases, "Flat Field Correction",  pan_goc =
				new PIXCIDXXGainOffsetPanel(
					brdlib,
					imgobj,
					imgvor,
					0x22
					| (XXAP.okCustomized("user@customer.example")
						? 64
						: 0)
				)));
	}
	else {
		card.addCard(frases, "Norm",
			new MuiBox1(frases, "Pixel Normalization",
				pan_goc = new PIXCIDXXGainOffsetPanel(
					brdlib, imgobj, imgvor,
					34)));
	}

	if (pan_ace != null) {
		card.addCard(frases, "Ace",
			new MuiBox1(frases, "Auto Contrast Enhancement", pan_ace));
	}
}
if (isCLPusher) {
	card.addCard(frases, "Stream",
		new MuiBox1(frases, "Flash & Stream",
			new MuiBorderPanel(
				null,
				null,
				card0,
				null,
				box_live)));
}
// The preset card is added last for every kind.
card.addCard(frases, "Preset", pan_saved);

camcard = new MuiCard(this, 393216);
camcard.addCard(frases, "Configure", "Camera Configure", box_config);
camcard.addCard(frases, "Resolution", "Camera Resolution", box_res);
if (newGCLStyle) {
	camcard.addCard(frases, "Timing", "Camera Timing", box_mode);
}
else {
	camcard.addCard(frases, "Mode", "Camera Mode", box_mode);
}
if (isCLGrabber || isLVDSGrabber) {
	camcard.addCard(frases, "MultiTap", "Camera MultiTap Correction", box_tap);
}
if (isCLPusher) {
	camcard.addCard(frases, "Readout", "Pixel Readout Reorder", box_tap);
	camcard.addCard(frases, "Data", "Pixel Data", box_pixel);
}

swingSetLayout(new BorderLayout());
// Pushers use untitled boxes and no board name. Grabbers title the centre box with the board name,
// or the configured model name when an image object exists.
if (isCLPusher) {
	swingAdd("East", new MuiBox1(frases, "",
		new MuiBorderPanel(
			null,
			camcard,
			null,
			null,
			new MuiBorderPanel(
				flp_warnings, flp_tips, null,
				null,
				new MuiBox1(pan_camctrl.getActivityCanvas())
			))));
	swingAdd("Center", new MuiBox1(frases, "", card));
}
else {
	swingAdd("East", new MuiBox1(frases, "Camera",
		new MuiBorderPanel(
			null,
			camcard,
			null,
			null,
			new MuiBorderPanel(
				flp_warnings, flp_tips, null,
				null,
				new MuiBox1(pan_camctrl.getActivityCanvas())
			))));
	swingAdd("Center", new MuiBox1(
		(imgobj == null)
		? brdlib.getBoardName()
		: brdlib.modelName(brdlib.getConfModel(imgobj.getUnitID()), true),
		card));
}

pack();

setDefaultLocation();
setVisible(true);

setHooks();
}

}
