import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;

/************************************************************************/
/*									*/
/*	   	PIXCIDXXGenericCameraLinkAdjust				*/
/*									*/
/************************************************************************/

/**
 * Capture &amp; adjust dialog with generic Camera Link camera configuration controls.
 */
class PIXCIDXXGenericCameraLinkAdjust
		extends XCAPCaptureAdjustPanel
		implements MuiInputee {

	/**
	 * Shared per-unit store that outlives each dialog: arrays indexed by getUnitID() hold the last
	 * adjust state and the serial control, white balance and ACE parameters. The constructor reads
	 * or refills them, and dispose writes them back.
	 */
	final PIXCIDXXGenericCameraLinkParms keeper = PIXCIDXXGenericCameraLinkParms.keeper;

	/**
	 * Each list is bound to one int field of adjstate. The pairs whose names end in s and x
	 * (standard and non-standard) share one field and sit in a MuiFlip, so only one of a pair
	 * shows at a time, picked by adjstate.xconfig.
	 */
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
	/**
	 * Option boxes for the area-scan trigger mode and the line-scan snap mode; only one shows at a
	 * time, through flp_arealinemode.
	 */
	MuiDoxInput  dox_areamode;
	MuiDoxInput  dox_linemode;
    /**
     * Bit packing list; its On item exists only on boards that support packing, so Off may be the
     * only choice.
     */
    MuiListInput lst_bitpack;
	MuiListInput lst_dvaluse;
	MuiListInput lst_expPolarity;
	MuiListInput lst_trigin;
	MuiListInput lst_trigpol;

	/**
	 * Numeric inputs; lval and fval hold derived values that the format conversion code computes
	 * and setMuiDisable keeps inactive.
	 */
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
	/**
	 * Checkbox for the non-standard configuration lists; it is created only in the new style, so
	 * it stays null when newGCLStyle is false and every use checks for null.
	 */
	MuiOnInput  on_xconfig;
	/**
	 * Each flip shows one of several widgets by key: the rate flips use 'f' for the controlled
	 * rate and 't' for the minimum retrigger period, the config flips use 's' and 'x', and
	 * flp_triginput uses the scan class value 2 or 1.
	 */
	MuiFlip     flp_framerate;
	MuiFlip     flp_linerate;
	MuiFlip     flp_cconfig;
	MuiFlip     flp_fconfig;
	MuiFlip     flp_mconfig;
	MuiFlip     flp_bconfig;
	MuiFlip     flp_triginput;
	MuiNumInput ni_linerate;
	MuiNumInput ni_triglinerate;
	/**
	 * Outer flips keyed 'a' for area scan and 'l' for line scan; setMuiConstraints picks the key
	 * from adjstate.scanclass.
	 */
	MuiFlip     flp_framelinerate;
	MuiFlip     flp_arealinemode;
	/**
	 * flp_warnings is keyed by the warning codes 48 to 51, and flp_tips by a boolean that is true
	 * while the Configure camera card is showing.
	 */
	MuiFlip     flp_warnings;
	MuiFlip     flp_tips;

	/**
	 * btn_std reports 512 for its help press, which muiAction answers with the help dialog; both
	 * buttons are placed only for Camera Link grabbers.
	 */
	MuiStdBtn  btn_std;
	MuiButton  btn_driverassist;
	/**
	 * Buttons that start the tap animation forward (1) or backward (2), or show the text
	 * description on cnv_tap; setMuiDisable enables them only when tapDope returns a specification
	 * or description for the current correction.
	 */
	MuiButton  btn_tapanimate1;
	MuiButton  btn_tapanimate2;
	MuiButton  btn_tapdescribe;


	/**
	 * The working state; the constructor stores the same object in the inherited captadjparms, so
	 * both names see every change.
	 */
	PIXCIDXXGenericCameraLinkState adjstate;

	/**
	 * Also stored in the inherited camctrl field; its activity canvas is placed under the camera
	 * cards.
	 */
	CameraControlPanel pan_camctrl;
	MultiTapAnimationPanel cnv_tap;

	/**
	 * card holds the capture and processing cards, card0 holds the buffer, resolution and trigger
	 * sub-cards of the capture card, and camcard holds the camera description cards; camcard gets
	 * this as its event target, so switching cards reaches muiAction.
	 */
	MuiCard card;
	MuiCard card0;
	MuiCard camcard;

	/**
	 * Board model and submodel as passed to the constructor; setHooks builds a default format from
	 * them, and the fpga series checks and fsmDivisor test them.
	 */
	int submodel;
	int model;

	/**
	 * Help dialog, built on first use and cleared when it reports closing; both happen under
	 * synchronized(this) in muiAction.
	 */
	MuiDialog dlg_tip;
	/**
	 * Translated messages built once in the constructor; tapDope combines the reorder heads and
	 * tips into descriptions, and the warning texts fill the panels of flp_warnings.
	 */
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
	Frase mesgReorder_X;		// rearrange: X only
	Frase mesgReorder_Y;		// rearrange: Y only
	Frase mesgReorder_X_Y;
	Frase mesgReorder_XY;		// rearrange: X and Y
	Frase mesgReorder02;		// rearrange: X from odd and even lines
	Frase mesgReorder03;
	Frase mesgReorderConv;		// rearrange: X bit conversion
	Frase mesgWarnTap;
	Frase mesgWarnTapCorrect;
	Frase mesgWarnCLMode;
	/**
	 * Current warning code and the key used for flp_warnings: 0x30 means none, 0x31 a fractional
	 * number of clocks per line, 0x32 a fractional number of pixels after pixel order correction.
	 * Both format conversions reset it to 0x30 before testing, and setMuiDisable shows 0x33
	 * instead whenever the selected Camera Link mode is unsupported.
	 */
	int   warnings = 0x30;

	/**
	 * Kept as a field because snapExsyncParameters passes this trigger box on.
	 */
	MuiBoxN box_trig;

	/**
	 * Device information for this unit, possibly null; the firmware level tests below treat null
	 * as new enough, so every optional item is offered when it is missing.
	 */
	Kxcdevinfo info;

	/**
	 * At most one of these flags is set by the constructor, and the old flag is set only alongside the
	 * pusher flag.
	 *
	 * Every new panel starts with the four device flags false and newGCLStyle true; code reading
	 * them before they are assigned sees these values.
	 */
	boolean isCLGrabber 	  = false;
	boolean isCLPusher      = false;
	boolean isLVDSGrabber   = false;
	boolean isEB1tgOld      = false;
	/**
	 * Selects between the two styles of widgets and format encoding used throughout; it stays true
	 * unless the OldGenericCameraLink customization is present.
	 */
	boolean newGCLStyle     = true;

/**
 * Builds the dialog. Bit 1 of flags asks for a fresh adjust state and fresh white balance and ACE
 * parameters instead of the ones kept for this unit; bit 4 asks for fresh serial control
 * parameters. The device kind is fixed first because the state defaults, item lists and layout all
 * depend on it, and setHooks runs last, after every widget exists.
 */
public
PIXCIDXXGenericCameraLinkAdjust(
MuiFrame frame,
Kpxlib brdlib,
VideoImageObj imgobj,
ImageVorkerVideo imgvor,
int flags,
int model,
int submodel,
String camtitle)
{
super(frame, brdlib, imgobj, imgvor, true, flags, model);
this.submodel = submodel;
this.model = model;
// The cast assumes brdlib is a Kxclib; info may come back null, which the firmware tests below
// allow for.
info = ((Kxclib) brdlib).getKxcdevinfo(getUnitID());

// OldGenericCameraLink is tested second, so it wins when both customizations are present.
if (XXAP.okCustomized("NewGenericCameraLink")) {
	newGCLStyle = true;
}
if (XXAP.okCustomized("OldGenericCameraLink")) {
	newGCLStyle = false;
}

// Exactly one device kind is set: model 52 is treated as the LVDS grabber, models 66 and 81 as the
// Camera Link output board, and every other model as a Camera Link grabber.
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
	// Model 66 with a known firmware level below 66 gets the reduced option set: no 8 bit × 3 base
	// mode, no non-standard toggle, and a Bayer test pattern instead of Black.
	if ((model == 66)
		&& (info != null) && (info.fpgalevel < 66))
	{
		isEB1tgOld = true;
	}
}

String temp;

// With bit 1 clear and a state saved by an earlier dialog for this unit, the dialog works on the
// object clone() returns, so the kept entry is replaced only when dispose stores the state again.
if (((flags & 1) == 0)
	&& (keeper.adjstate[getUnitID()] != null))
{
	captadjparms = adjstate = (PIXCIDXXGenericCameraLinkState)
		keeper.adjstate[getUnitID()].clone();
}
else {
	captadjparms = adjstate = new PIXCIDXXGenericCameraLinkState();
}

// Serial parameters are replaced on bit 4 or when none exist yet; the Camera Link serial
// parameters are told whether an image object exists.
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
// White balance and ACE parameters follow bit 1, the same bit that discards the saved adjust
// state.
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

// The output board keeps sharpening at 0, and the reduced board also keeps the standard
// configuration lists, since it never shows the non-standard toggle.
if (isCLPusher) {
	if (isEB1tgOld) {
		adjstate.xconfig = 0;
	}
	captadjparms.sharpen = 0;
}
// The LVDS grabber has no DVAL list and no color flip, so DVAL is set off and xconfig set to 1,
// which keeps the full color list active.
if (isLVDSGrabber) {
	adjstate.dvaluse = 0;
	adjstate.xconfig = 1;
}

MoiFrases frases = new MoiFrases(getClass());

// {0}, {1} and {2} are filled in muiAction with the board name and noun, the board name, and the
// software name, in that order.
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
// Posted by widgetsToCameraAndFormat when a D2X CL1 series board changes its configuration or
// trigger mode.
mesgCL1 = frases.fhint(
	"Some Color Configuration and Base Configuration controls may not be appropriate for the current imaging card.\n"
	+ "The imaging card is customized for one or several cameras; these controls are generic and cover all cameras.\n");
mesgTipMonoBayer = frases.fhint("Only supports monochrome and bayer format cameras.");
mesgTipMonoBayerRGB = frases.fhint("Supports monochrome, bayer, and RGB/BGR format cameras.");
// The placeholders of these hints receive tap counts, multiples and bit depths as strings from
// tapDope.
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

// The camera control panel shares camstate; the output board passes "CameraTg", the other kinds an
// empty string.
camstate = new CameraState();
camctrl = pan_camctrl = new CameraControlPanel(
	null,
	camstate,
	"",
	(isCLPusher ? "CameraTg" : ""),
	"",
	"");

// Appended to most tips to stress that these controls only describe the camera; the output board
// gets no such note.
String xtra = "Informs software of the current camera configuration - does not change the camera's configuration!";
if (isCLPusher) {
	xtra = "";
}
// The RefDblVar receives the field's value, not the field, because Java passes a double by value;
// the widget therefore holds its own copy, which getMuiInput copies back into adjstate and
// setMuiInput refreshes. The clock is in MHz, since the timing code multiplies it by 1e6; the
// output board accepts 20 to 85, the others 1 to 1000.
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

// Shares adjstate.framerate with ni_trigframerate; flp_framerate shows one of them, and
// getMuiInput copies only from the widget that fired, or from both in order when called with null,
// so the retrigger widget wins then.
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

// Exposure is kept in milliseconds: the timing decode stores t1*1000, and ratecalc divides by 1e3
// to get seconds.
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

// Values 112 ('p') and 110 ('n'); widgetsToCameraAndFormat sets PRINC bit 2 only for 'n', and
// formatToCameraAndWidgets reads the same bit back.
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

// Same field as ni_framerate but with a lower limit of 0.005 and two digits; setMuiDisable makes
// it the active one whenever triggers or single shots start each exposure.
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

// Line-scan counterpart of ni_framerate, stored in adjstate.linerate; ratecalc uses it instead of
// the frame rate when scanclass is 1.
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

// Line-scan counterpart of ni_trigframerate, sharing adjstate.linerate with ni_linerate.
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

// Item values are the characters 'n', '+', '-' and 'b' (110, 43, 45, 98), which
// widgetsToCameraAndFormat switches on to set PRINC bits 0, 1 and 4.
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

// Shares adjstate.triginput with lst_triginput but has no Button item; setStateConstraints turns a
// Button choice into None when the camera is line scan, the case in which this list is shown.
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

// 'm' (109) sets PRINC bit 15 for line scan and 's' (115) clears it; formatToCameraAndWidgets maps
// the bit back.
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

// Off is 0 and On is 1; On is offered only on CL2E1 series boards whose firmware level is at least
// 2 or unknown.
lst_bitpack = new MuiListInput(
	this,
	new RefIntVar(adjstate.bitpack),
	frases,
	"Bit Packing",
	MuiStyle.intWidth, true, 32);
lst_bitpack.addItem(
	frases, "Off", 0);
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

// The LVDS grabber gets no DVAL list, so lst_dvaluse stays null and every later use checks for it.
if (!isLVDSGrabber) {
	lst_dvaluse = new MuiListInput(
		this,
		new RefIntVar(adjstate.dvaluse),
		frases,
		"Data Valid Signal",
		MuiStyle.intWidth, true, 0);
	// The output board offers assert (1) or fixed (0); a grabber offers use (1), and ignore (0)
	// only on CL2E1 series boards. On CL2E1 series boards, 1 outside 80-bit mode clears bit 4 of
	// CLCCSEhi and anything else sets it.
	if (isCLPusher) {
		lst_dvaluse.addItem(
			frases, "Assert DVAL", 1);
		lst_dvaluse.addItem(
			frases, "Fixed DVAL", 0);
	}
	else {
		lst_dvaluse.addItem(
			frases, "Use DVAL", 1);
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

// Items 's' (115) single shot, 'c' (99) continuous and 0x17 (23) continuous with trigger start;
// widgetsToCameraAndFormat turns the last two into single shot whenever fsmDivisor returns 0.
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
// The trigger start item is added on CL2E1 series boards but enabled only on grabbers with
// firmware level 37 or later, or unknown.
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

// 'c' (99) makes a snap wait for the line counter and 's' (115) starts at once; in mastered line
// scan, 's' sets MWETS to 512.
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

// Config codes pack 0x10000, the bits per value shifted left by 8, and the values per clock: 67585
// is 0x10801, 8 bits × 1, and 69634 is 0x11002, 16 bits × 2. The " tap" suffix is added only in
// the new style.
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
	// Mode item values are the characters 'b', 'm', 'f' and 'e' (98, 109, 102, 101). Bits 1, 2, 4
	// and 8 of fgCLMode(model) say whether Base, Medium, Full and 80-Bit are supported; an
	// unsupported mode is added through addUndefinedItem instead, and while it is selected
	// clconfigSupported makes setMuiDisable show warning 51.
	lst_clconfig = new MuiListInput(
		this,
		new RefIntVar(adjstate.clconfig),
		frases,
		"Camera Link",
		"Camera Link Configuration",
		MuiStyle.intWidth, true, 0);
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
	// Both base lists store into adjstate.bconfig; the x list adds the 8 bit × 3+1 layout and is
	// shown when adjstate.xconfig is nonzero.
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
	if (isCLPusher) {
		lst_bconfigs.addItem(
			frases,
			"8 bit \u00d7 1"+temp,
			67585);
		lst_bconfigs.addItem(
			frases,
			"8 bit \u00d7 2"+temp,
			67586);
		// Not offered on the reduced output board.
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
		// 67588 is 0x10804, the same code as Medium 8 bit × 4; here it is offered as a Base
		// layout, and formatToCameraAndWidgets decodes 0x10804 into this Base item, with xconfig
		// 1, only when Medium is unsupported.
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

	// Medium standard list: 8 × 4, 10 × 3 and 10 × 4, 12 × 3 and 12 × 4; in the new style,
	// setStateConstraints replaces any other mconfig by 0x10804 while the standard lists are in
	// use.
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
	// 8 bit × 6 only on CL2E1 series boards with firmware level 78 or later, or unknown.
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
	// 14 × 2 and 16 × 2 exist only in the non-standard Medium list; formatToCameraAndWidgets sets
	// xconfig 1 when it decodes them.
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

	// Items come from lst_fconfigaddFullConfigurationItems, which tests this field, so the list
	// must be assigned before that call.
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

	// 80-Bit list: 8 × 10, 16 × 5 and, on firmware level 56 or later or unknown, 10 × 8.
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

	// setMuiDisable flips these to 's' when xconfig is 0 and to 'x' otherwise.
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


// The low four bits of a color value count values per pixel: Grey 1, Bayer 33 (0x21) 1, RGB 3, BGR
// 67 (0x43) 3, RGB+Pad 4, BGR+Pad 36 (0x24) 4, UYVY 18 (0x12) 2; the format code uses this nibble
// for the LVAL count and the packing interleave.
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
// In the new style the standard list has only Grey, Bayer and RGB; the non-standard list adds BGR,
// padded and UYVY formats.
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
	// Old style: RGB24, RGB30 and RGB36 are 'a', 'b' and 'c' (97, 98, 99), which
	// widgetsToCameraAndFormat turns into Base 8, 10 or 12 bit × 1 with four values per pixel; the
	// non-standard list stays empty because xconfig is then forced to 0.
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

// The LVDS layout places lst_cconfigx directly, so no flip is built for it.
if (!isLVDSGrabber) {
	flp_cconfig = new MuiFlip();
	flp_cconfig.addFlip((int) 's', lst_cconfigs);
	flp_cconfig.addFlip((int) 'x', lst_cconfigx);
}

// The old style always uses the standard lists, so on_xconfig is never created.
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

// Area scan is 2 and line scan 1; formatToCameraAndWidgets treats a scan class of 0 as area scan.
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

// Free-run is 'f' (102) and Controlled 'c' (99); controlled mode runs ratecalc to turn rate and
// exposure into counter values.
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

// Phases 0 to 3 go into vidimage.bp.arg[1] when the color configuration is Bayer.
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

// The upper limit 16777216 is 2 to the 24th.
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

// 1<<31 overflows to Integer.MIN_VALUE, so (1<<31)-1 wraps round to Integer.MAX_VALUE, 2147483647.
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

// The output board labels these as blanking and the grabbers as offsets; both kinds write
// vidformat.is.hoffset and voffset.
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

// Item labels give the low byte in hexadecimal and any upper bits as a suffix: "#13" is 19 (0x13),
// "#20" is 32 (0x20), "#04.1" is 16388 (0x4004) and "#-19" is 32793 (0x8019). tapDope switches on
// the same values.
lst_tapcorrect = new MuiListInput(
	this,
	new RefIntVar(adjstate.tapcorrect),
	frases,
	(isCLPusher ? "Pixel Readout" : "Pixel Order Correction"),
	MuiStyle.intWidth, true, 
		(isCLPusher ? 32 : 0));
// Value 0 means no reordering; only its label depends on the board kind.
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
// "#04.1" to "#04.D" keep the low byte 4 and add upper bits; tapDope gives each its own mapping.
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

// "etaminA" is the backward animation, which walks the camera grid instead of the sensor grid.
btn_tapanimate1 = new MuiButton(this, frases, "Animate", "Pixel Order Correction Animate", 0, 64);
btn_tapanimate2 = new MuiButton(this, frases, "etaminA", "Pixel Order Correction etaminA", 0, 64);
btn_tapdescribe = new MuiButton(this, frases, "Describe", "Pixel Order Correction Describe", 0, 64);

btn_std = new MuiStdBtn(this, 512, 64);
btn_driverassist = new MuiButton(this,
	frases, "Driver Assistant", MuiStyle.intWidth,
	32832);

// The reduced output board offers value 3 where the others offer 4; widgetsToCameraAndFormat
// writes the value to the TEST register only for the output boards and model 66.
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

// Source values 0 to 4 go into bits 4 to 6 of CLCCSE on the output board, and polarity '-' sets
// bit 7.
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

// Keys match flp_framerate: 'f' for the controlled rate and 't' for the retrigger period.
flp_linerate = new MuiFlip();
flp_linerate.addFlip((int) 'f', ni_linerate);
flp_linerate.addFlip((int) 't', ni_triglinerate);

flp_framerate = new MuiFlip();
flp_framerate.addFlip((int) 'f', ni_framerate);
flp_framerate.addFlip((int) 't', ni_trigframerate);

// Keyed by scan class, so setMuiDisable flips with adjstate.scanclass directly: 2 shows the frame
// trigger list, 1 the horizontal one.
flp_triginput = new MuiFlip();
flp_triginput.addFlip(2, lst_triginput);
flp_triginput.addFlip(1, lst_horzinput);

// Copies every widget into adjstate before the first enabling pass; with null the later member of
// each shared pair is copied last and wins, though both start from the same field value.
getMuiInput(null);
setMuiDisable(camstate);

// White balance panel working on this unit's kept parameters.
pan_whitebalance2 = new WhiteBalancePanel(
	null,
	brdlib,
	imgobj,
	imgvor,
	keeper.wbparm[getUnitID()],
	513);

cnv_tap = new MultiTapAnimationPanel();

// Only grabbers get an ACE panel; for the output board pan_ace stays null, and dispose and the Ace
// card test for that.
if (isCLGrabber || isLVDSGrabber) {
	pan_ace = new PIXCIDXXACEPanel(
		brdlib,
		imgobj,
		imgvor,
		keeper.aceparm[getUnitID()],
		0);
}

flp_warnings = new MuiFlip();

// Each warning is wrapped to twice the standard input width and shown as one label per line in the
// warning color.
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
// Keys 48 to 51 are the characters '0' to '3', matching the low digit of the warning codes 0x30 to
// 0x33; key 48 shows an empty panel.
flp_warnings.addFlip(48, new MuiPanel());
flp_warnings.addFlip(49, pan_warn);
flp_warnings.addFlip(50, pan_warn2);
flp_warnings.addFlip(51, pan_warn3);

flp_framelinerate = new MuiFlip();
flp_framelinerate.addFlip('a', flp_framerate);
flp_framelinerate.addFlip('l', flp_linerate);

flp_arealinemode = new MuiFlip();
flp_arealinemode.addFlip('a', dox_areamode);
flp_arealinemode.addFlip('l', dox_linemode);

// Only Camera Link grabbers place the help and driver assistant buttons; other boards get an empty
// panel.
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

// Column of configuration selectors; null checks guard the lists that exist only for some board
// kinds.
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
	// Medium, Full and 80-Bit selectors are placed only on CL2E1 series boards and only for the
	// modes fgCLMode reports; otherwise they are created but never placed.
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
		// The reduced output board never shows the non-standard toggle, matching the xconfig of 0
		// the constructor set for it.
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
// DVAL sits with the resolution controls because it decides whether the horizontal offset input is
// active.
if (lst_dvaluse != null) {
	AwtX.gridBagAdd(box_res, 0, -1,  1, 1, GridBagConstraints.EAST,
		lst_dvaluse, MuiStyle.getScaledVerticalInsets(50));
}
AwtX.gridBagAdd(box_res, 0, -1,  1, 1, GridBagConstraints.EAST,
	ni_hoffset);
AwtX.gridBagAdd(box_res, 0, -1,  1, 1, GridBagConstraints.EAST,
	ni_voffset);
// The warning panels appear under the resolution rows, spanning four rows.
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
// The derived LVAL and FVAL counts are placed only in the new style.
if (newGCLStyle) {
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lval);
	AwtX.gridBagAdd(box_mode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_fval);
}

MuiBoxN box_tap = new MuiBoxN(frases, (isCLPusher ? "Pixel Readout Reorder" :
	"Camera MutiTap Correction"),
	new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_tap, 0, -1, 2, 1, GridBagConstraints.EAST,
	lst_tapcorrect, MuiStyle.getScaledVerticalInsets(25));
// Previous and next buttons are added only when the list provides them.
if (lst_tapcorrect.getNextButton() != null) {
	AwtX.gridBagAdd(box_tap, 0, -1, 2, 1, GridBagConstraints.EAST,
		new MuiFlowPanel(lst_tapcorrect.getPrevButton(), lst_tapcorrect.getNextButton()));
}
// The animation canvas takes the spare space, with weights of 1.0, over eight rows.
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
// The output board adds a note under the test pattern; the text differs for the reduced board.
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
	AwtX.gridBagAdd(box_pixel, 0, -1, 1, notephrases.length,
		GridBagConstraints.EAST,
		temppan2, MuiStyle.getScaledVerticalInsets());
}

box_trig = new MuiBoxN(frases, "Trigger",
	new GridBagLayout(), 3407872);
// Grabbers get rate, exposure, polarity, trigger input and V drive; the output board gets only
// rate and trigger input. Every kind gets the area or line mode flip.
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

// Sub-cards of the capture card; the resolution sub-card exists only for grabbers.
card0 = new MuiCard(393216);
card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
if (isCLGrabber || isLVDSGrabber) {
	card0.addCard(frases, "Res", "Capt Res", box_trigres);
}
card0.addCard(frases, "Trig", "Capt Trig", box_trig);

// Grabbers get capture, processing, color, flat field or normalization and optional ACE cards; the
// output board gets a single Flash & Stream card. setMuiDisable selects "Capt" or "Stream" by the
// same rule.
card = new MuiCard(1310720);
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

	// XXAP.getCompiledVersion() of 38 or more selects the flat field card; its panel options add
	// 64 when a customization check passes.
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
card.addCard(frases, "Preset", pan_saved);

// camcard is built with this as its event target; muiAction reruns setMuiDisable on its events so
// the tip buttons follow the shown card.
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

// Camera cards go east with the warnings, tips and activity canvas below them, and the capture
// cards fill the centre; only the titles differ between board kinds.
swingSetLayout(new BorderLayout());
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

// pack sizes the window from the widgets before it is placed and shown; setHooks runs last, so
// format data loaded there reaches widgets that already exist.
pack();

setDefaultLocation();
setVisible(true);

setHooks();
}

    @Override
    protected void setHooks( )
    {
	// Runs only without an image object: builds a default video state for this model and submodel
	// and loads it into adjstate and the widgets; a library error leaves the constructed state as
	// it is. The superclass hook runs in either case.
	if( imageobj == null && pxlib != null ){
	    try {
		Kpxvidstate kpxvidstate;
		Kpxdevinfo kpxdevinfo;

		kpxvidstate = new Kpxvidstate( );
		kpxdevinfo = new Kpxdevinfo( );

		kpxdevinfo.model = model;
		kpxdevinfo.submodel = submodel;

		// The device info carries only model and submodel; the rest of the video state comes from
		// the library's "default" format.
		pxlib.initStateCopy( 0, 0, kpxvidstate, kpxdevinfo, "default",
							31232 );


		formatToCameraAndWidgets( camstate, kpxvidstate );
	    }
	    catch( JpxerrnoException e ) { }
	}

	super.setHooks( );
    }


    /**
     * Standard Full list: 8 × 8 always, plus 14 × 4 and 16 × 4 in the old style only; in the new
     * style those two appear only in the non-standard list.
     */
    protected void lst_fconfigaddFullConfigurationItems( MoiFrases frases )
    {
	if( lst_fconfigs != null ){
	    String str = newGCLStyle ? " tap" : "";

	    lst_fconfigs.addItem( frases, "8 bit " + "\u00d7 8" + str,  67592 );

	    if( !newGCLStyle ){
		lst_fconfigs.addItem( frases, "14 bit " + "\u00d7 4" + str,
						69124  );
		lst_fconfigs.addItem( frases, "16 bit " + "\u00d7 4" + str,
						69636  );
	    }
	} 
    }

    /**
     * Non-standard Full list: 8 × 8, 14 × 4 and 16 × 4 in both styles.
     */
    protected void lst_fconfigxaddFullConfigurationItems( MoiFrases frases )
    {
	if( lst_fconfigx != null ){
	    String str = newGCLStyle ? " tap" : "";

	    lst_fconfigx.addItem( frases, "8 bit " + "\u00d7 8" + str,  67592 );
	    lst_fconfigx.addItem( frases, "14 bit " + "\u00d7 4" + str, 69124 );
	    lst_fconfigx.addItem( frases, "16 bit " + "\u00d7 4" + str, 69636 );
	} 
    }


    /**
     * Stores a clone of the working state and copies of the white balance and ACE parameters for
     * this unit, so the next dialog on the unit resumes from them unless its flags ask for fresh
     * ones; the superclass then closes the dialog.
     */
    @Override
    public void dispose( )
    {
	keeper.adjstate[ getUnitID( ) ] = (PIXCIDXXGenericCameraLinkState)
						    adjstate.clone( );

	if( pan_whitebalance2 != null )
	    keeper.wbparm[ getUnitID( ) ] = pan_whitebalance2.getParmsCopy( );

	if( pan_ace != null )
	    keeper.aceparm[ getUnitID( ) ] = pan_ace.getParmsCopy( );

	super.dispose( );
    }

    public static int getAdjustPanelType( ) { return TYPECAMERAGENERIC; }

    @Override
    protected void snapExsyncParameters( RefString ret, Object[] args )
    {
	// The external sync parameters for a snap come from the widgets in the trigger box.
	snapParameters( ret, args, box_trig );
    }

    /**
     * Copies widget values into adjstate. obj names the widget that fired, or null for all; fields
     * bound to a single widget are always copied, while a field shared by two widgets is copied
     * only from the one that fired, so the hidden twin's older value cannot overwrite the change.
     * Lists that exist only for some board kinds are checked for null.
     */
    @Override
    void getMuiInput( Object obj )
    {
	if( lst_clconfig != null )
	    adjstate.clconfig = lst_clconfig.getTheVar( ).get( );

	if( lst_aconfig != null )
	    adjstate.aconfig = lst_aconfig.getTheVar( ).get( );

	if( lst_econfig != null )
	    adjstate.econfig = lst_econfig.getTheVar( ).get( );

	if( lst_dvaluse != null )
	    adjstate.dvaluse = lst_dvaluse.getTheVar( ).get( );

	if( on_xconfig != null )
	    adjstate.xconfig = on_xconfig.getTheVar( ).get( );

	adjstate.bayerPhase = lst_bayerPhase.getTheVar( ).get( );

	adjstate.scanclass = lst_scanclass.getTheVar( ).get( );

	adjstate.videomode = lst_videomode.getTheVar( ).get( );

	adjstate.tapcorrect = lst_tapcorrect.getTheVar( ).get( );

	adjstate.testpattern = lst_testpattern.getTheVar( ).get( );

	adjstate.vertinput = lst_vertinput.getTheVar( ).get( );

	adjstate.bitpack = lst_bitpack.getTheVar( ).get( );

	adjstate.expPolarity = lst_expPolarity.getTheVar( ).get( );

	adjstate.areamode = dox_areamode.getTheVar( ).get( );

	adjstate.linemode = dox_linemode.getTheVar( ).get( );

	adjstate.trigin = lst_trigin.getTheVar( ).get( );

	adjstate.trigpol = lst_trigpol.getTheVar( ).get( );

	// Numeric widgets hold RefInt or RefDbl values matching the field type, so these casts follow
	// the constructor's bindings.
	adjstate.hres = ((RefInt) ni_hres.getTheVar( )).get( );

	adjstate.vres = ((RefInt) ni_vres.getTheVar( )).get( );

	adjstate.ydim = ((RefInt) ni_lineydim.getTheVar( )).get( );

	adjstate.hoffset = ((RefInt) ni_hoffset.getTheVar( )).get( );

	adjstate.voffset = ((RefInt) ni_voffset.getTheVar( )).get( );

	adjstate.camclock = ((RefDbl) ni_camclock.getTheVar( )).get( );

	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar( )).get( );

	adjstate.lval = ((RefInt) ni_lval.getTheVar( )).get( );

	adjstate.fval = ((RefInt) ni_fval.getTheVar( )).get( );

	// With obj null both twins are read in order, so the retrigger period, the non-standard list
	// and the horizontal trigger list win; setMuiInput writes both twins from one field, so they
	// normally agree.
	if( obj == null || obj == ni_framerate ){
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar( )).get( );
	}

	if( obj == null || obj == ni_trigframerate ){
	    adjstate.framerate = ((RefDbl) ni_trigframerate.getTheVar( ))
								.get( );
	}

	if( obj == null || obj == ni_linerate ){
	    adjstate.linerate = ((RefDbl) ni_linerate.getTheVar( )).get( );
	}

	if( obj == null || obj == ni_triglinerate ){
	    adjstate.linerate = ((RefDbl) ni_triglinerate.getTheVar( ))
								.get( );
	}

	if( obj == null || obj == lst_cconfigs ){
	    adjstate.cconfig = lst_cconfigs.getTheVar( ).get( );
	}

	if( obj == null || obj == lst_cconfigx ){
	    adjstate.cconfig = lst_cconfigx.getTheVar( ).get( );
	}

	if( lst_fconfigs != null && (obj == null || obj == lst_fconfigs) ){
	    adjstate.fconfig = lst_fconfigs.getTheVar( ).get( );
	}

	if( lst_fconfigx != null && (obj == null || obj == lst_fconfigx) ){
	    adjstate.fconfig = lst_fconfigx.getTheVar( ).get( );
	}

	if( lst_mconfigs != null && (obj == null || obj == lst_mconfigs) ){
	    adjstate.mconfig = lst_mconfigs.getTheVar( ).get( );
	}

	if( lst_mconfigx != null && (obj == null || obj == lst_mconfigx) ){
	    adjstate.mconfig = lst_mconfigx.getTheVar( ).get( );
	}

	if( lst_bconfigs != null && (obj == null || obj == lst_bconfigs) ){
	    adjstate.bconfig = lst_bconfigs.getTheVar( ).get( );
	}

	if( lst_bconfigx != null && (obj == null || obj == lst_bconfigx) ){
	    adjstate.bconfig = lst_bconfigx.getTheVar( ).get( );
	}

	if( obj == null || obj == lst_triginput ){
	    adjstate.triginput = lst_triginput.getTheVar( ).get( );
	}

	if( obj == null || obj == lst_horzinput ){
	    adjstate.triginput = lst_horzinput.getTheVar( ).get( );
	}

	// The superclass then copies its own widgets.
	super.getMuiInput( obj );
    }

    /**
     * Pushes adjstate back into every widget; both twins of each shared field receive the same
     * value, keeping the hidden one in step for when its flip is shown.
     */
    @Override
    void setMuiInput( )
    {
	lst_bayerPhase.updateVar( adjstate.bayerPhase );

	lst_videomode.updateVar( adjstate.videomode );

	lst_tapcorrect.updateVar( adjstate.tapcorrect );

	lst_testpattern.updateVar( adjstate.testpattern );

	lst_triginput.updateVar( adjstate.triginput );

	lst_horzinput.updateVar( adjstate.triginput );

	lst_vertinput.updateVar( adjstate.vertinput );

	dox_areamode.updateVar( adjstate.areamode );

	dox_linemode.updateVar( adjstate.linemode );

	lst_bitpack.updateVar( adjstate.bitpack );

	lst_expPolarity.updateVar( adjstate.expPolarity );

	lst_scanclass.updateVar( adjstate.scanclass );

	if( lst_dvaluse != null )
	    lst_dvaluse.updateVar( adjstate.dvaluse );

	if( lst_clconfig != null )
	    lst_clconfig.updateVar( adjstate.clconfig );

	if( lst_aconfig != null )
	    lst_aconfig.updateVar( adjstate.aconfig );

	if( lst_mconfigs != null )
	    lst_mconfigs.updateVar( adjstate.mconfig );

	if( lst_mconfigx != null )
	    lst_mconfigx.updateVar( adjstate.mconfig );

	if( lst_bconfigs != null )
	    lst_bconfigs.updateVar( adjstate.bconfig );

	if( lst_bconfigx != null )
	    lst_bconfigx.updateVar( adjstate.bconfig );

	if( lst_fconfigs != null )
	    lst_fconfigs.updateVar( adjstate.fconfig );

	if( lst_fconfigx != null )
	    lst_fconfigx.updateVar( adjstate.fconfig );

	if( lst_econfig != null )
	    lst_econfig.updateVar( adjstate.econfig );

	if( on_xconfig != null )
	    on_xconfig.updateVar( adjstate.xconfig );

	lst_cconfigs.updateVar( adjstate.cconfig );

	lst_cconfigx.updateVar( adjstate.cconfig );

	ni_hres.updateVar( adjstate.hres );

	ni_vres.updateVar( adjstate.vres );

	ni_lineydim.updateVar( adjstate.ydim );

	ni_hoffset.updateVar( adjstate.hoffset );

	ni_voffset.updateVar( adjstate.voffset );

	ni_framerate.updateVar( adjstate.framerate );

	ni_trigframerate.updateVar( adjstate.framerate );

	ni_linerate.updateVar( adjstate.linerate );

	ni_triglinerate.updateVar( adjstate.linerate );

	ni_camclock.updateVar( adjstate.camclock );

	lst_trigin.updateVar( adjstate.trigin );

	lst_trigpol.updateVar( adjstate.trigpol );

	ni_exposure.updateVar( adjstate.exposure );

	ni_lval.updateVar( adjstate.lval );

	ni_fval.updateVar( adjstate.fval );

	super.setMuiInput( );
    }

	/**
	 * Enables, flips and switches cards from adjstate and the library format kst. Config lists
	 * follow the selected mode, Bayer controls follow cconfig 33, line and area controls follow
	 * scanclass, and trigger controls follow timing mode, area mode and trigger input. When any
	 * trigger control becomes active during this call, the capture and trigger cards are brought
	 * forward.
	 */
	@Override
	void setMuiDisable (CameraState s,Kpxvidstate kst) {

		if (lst_bconfigs != null) {
			// A mode's lists are active only while that mode is selected: 'b', 'm', 'f' or 'e'.
			lst_bconfigs.setActive (adjstate.clconfig == 'b', 0);
		}
		if (lst_bconfigx != null) {
			lst_bconfigx.setActive (adjstate.clconfig == 'b', 0);
		}
		if (lst_mconfigs != null) {
			lst_mconfigs.setActive (adjstate.clconfig == 'm', 0);
		}
		if (lst_mconfigx != null) {
			lst_mconfigx.setActive (adjstate.clconfig == 'm', 0);
		}

		if (lst_fconfigs != null) {
			lst_fconfigs.setActive (adjstate.clconfig == 'f', 0);
		}
		if (lst_fconfigx != null) {
			lst_fconfigx.setActive (adjstate.clconfig == 'f', 0);
		}

		if (lst_econfig != null) {
			lst_econfig.setActive (adjstate.clconfig == 'e', 0);
		}

		if (lst_aconfig != null) {
			lst_aconfig.setActive (true, 0);
		}

		// The standard color list is active with xconfig 0 and the non-standard one otherwise,
		// matching the flips set below.
		lst_cconfigs.setActive (adjstate.xconfig == 0, 0);
		lst_cconfigx.setActive (adjstate.xconfig != 0, 0);

		// Sharpen, Bayer algorithm and phase apply only to Bayer color, value 33.
		ni_sharpen.setActive (adjstate.cconfig == 33, 0);
		lst_bayeralg.setActive (adjstate.cconfig == 33, 0);
		lst_bayerPhase.setActive (adjstate.cconfig == 33, 0);

		ni_lineydim.setActive (adjstate.scanclass == 1, 0);
		ni_vres.setActive (adjstate.scanclass == 2, 0);

		ni_linerate.setActive (adjstate.scanclass == 1, 0);
		ni_framerate.setActive (adjstate.scanclass == 2, 0);

		dox_areamode.setActive (adjstate.scanclass == 2, 0);
		dox_linemode.setActive (adjstate.scanclass == 1, 0);

		// Camera Link grabbers can set the horizontal offset only when DVAL is ignored or the mode
		// is 80-bit, the same cases in which setStateConstraints leaves hoffset alone; the output
		// board and LVDS grabber can always set it.
		if (isCLPusher) ni_hoffset.setActive (true, 4);
		else if (isLVDSGrabber) ni_hoffset.setActive (true, 4);
		else ni_hoffset.setActive (adjstate.dvaluse == 0 || adjstate.clconfig == 'e', 4);
		ni_voffset.setActive (true, 0);

		if (lst_dvaluse != null) {
			lst_dvaluse.setActive (adjstate.clconfig != 'e', 0);
		}
		// Packing is offered for 10 or 12 bit pixels in the old style, judged by
		// adjstate.bitdepth, or 10, 12 or 14 bit pixels in the new style, judged by the format's
		// pixbits, and only on CL2E1 series boards.
		if (!newGCLStyle) {
		lst_bitpack.setActive ((adjstate.bitdepth == 10 || adjstate.bitdepth==12)
			&& fpgaCL2E1Series(model), 0);
		} else {
		lst_bitpack.setActive ((kst.vidformat.dat.pixbits[0][0][1] == 10
			|| kst.vidformat.dat.pixbits[0][0][1] == 12
			|| kst.vidformat.dat.pixbits[0][0][1] == 14)
			&& fpgaCL2E1Series(model), 0);
		}

		// tapDope fills only the spec and description here; the animation buttons need a nonempty
		// spec and the describe button a nonempty description.
		String[] anim = new String [1];
		Frase[] dscrb = new Frase[1];
		Jpxyd jdim = new Jpxyd();
		tapDope (adjstate.tapcorrect, anim, dscrb, null, null, jdim);
		btn_tapanimate1.setActive (anim[0] != null && anim[0].length() > 0, 0);
		btn_tapanimate2.setActive (anim[0] != null && anim[0].length() > 0, 0);
		btn_tapdescribe.setActive (dscrb[0] != null && dscrb[0].length() > 0, 0);

		if (flp_cconfig != null) {
			flp_cconfig.setFlip (adjstate.xconfig==0 ? 's' : 'x');
		}
		if (flp_fconfig != null) {
			flp_fconfig.setFlip (adjstate.xconfig==0 ? 's' : 'x');
		}
		if (flp_mconfig != null) {
			flp_mconfig.setFlip (adjstate.xconfig==0 ? 's' : 'x');
		}
		if (flp_bconfig != null) {
			flp_bconfig.setFlip (adjstate.xconfig==0 ? 's' : 'x');
		}
		// FVAL is shown inactive with style 3, except in line scan where style 0 is used; LVAL
		// always uses style 3.
		ni_fval.setActive (false, adjstate.scanclass == 1 ? 0 : 3);
		ni_lval.setActive (false, 3);
		// Trigger source and polarity apply only to the output board in controlled mode; the clock
		// applies to the output board always and to grabbers in controlled mode.
		lst_trigin.setActive (isCLPusher && adjstate.videomode == 99, 0);
		lst_trigpol.setActive (isCLPusher && adjstate.videomode == 99, 0);
		ni_camclock.setActive (isCLPusher || adjstate.videomode == 99, 0);

		// Active states are sampled here, after the scan class pass above and before the finer
		// rules below, and the test further down compares against these samples.
		boolean activ0 = ni_framerate.getActive ();
		boolean activ1 = ni_linerate.getActive ();
		boolean activ2 = lst_triginput.getActive ();
		boolean activ3 = lst_horzinput.getActive ();
		boolean activ4 = dox_areamode.getActive ();
		boolean activ5 = dox_linemode.getActive ();
		boolean activ6 = ni_trigframerate.getActive ();
		boolean activ7 = ni_triglinerate.getActive ();
		boolean activ8 = ni_exposure.getActive ();
		boolean activ9 = lst_expPolarity.getActive ();
		boolean activ10 = lst_vertinput.getActive ();

		// Controlled area scan in continuous or trigger start mode uses the frame rate.
		ni_framerate.setActive (adjstate.scanclass  ==2
			&& adjstate.videomode ==99
			&& (adjstate.areamode ==99
			|| adjstate.areamode ==23) ,0);
		// Java binds && before ||, so the retrigger period is active in area scan when controlled
		// single shot is chosen or when a rising or falling edge trigger is set.
		ni_trigframerate.setActive (adjstate.scanclass  ==2
			&& (adjstate.videomode ==99 && adjstate.areamode ==115 
			|| adjstate.triginput ==43 || adjstate.triginput ==45)
			,0);
		ni_triglinerate.setActive (adjstate.scanclass  ==1
			&& (adjstate.videomode ==99 && adjstate.areamode ==115 
			|| adjstate.triginput ==43 || adjstate.triginput ==45)
			,0);
		// The flip shows the retrigger period whenever triggers or single shots start exposures,
		// even where the retrigger widget itself is inactive.
		flp_framerate.setFlip ((adjstate.videomode ==99 && adjstate.areamode ==115
			|| adjstate.triginput ==43 || adjstate.triginput ==45)
			? 't' : 'f');
		// Controlled line scan without an edge trigger uses the line rate.
		ni_linerate.setActive (adjstate.scanclass  ==1
			&& adjstate.videomode ==99
			&& adjstate.triginput !=45
			&& adjstate.triginput !=43
			,0);
		flp_linerate.setFlip ((adjstate.videomode ==99 && adjstate.areamode ==115
			|| adjstate.triginput ==43 || adjstate.triginput ==45)
			? 't' : 'f');

		lst_triginput.setActive (adjstate.videomode ==99
			&& adjstate.scanclass  ==2,0);
		lst_horzinput.setActive (adjstate.videomode ==99
			&& adjstate.scanclass  ==1,0);
		dox_areamode.setActive (adjstate.scanclass  ==2
			&& adjstate.videomode ==99 ,0);
		// Snap sync or async applies only to mastered line scan.
		dox_linemode.setActive (adjstate.scanclass  ==1
			&& adjstate.vertinput ==109 ,0);
		lst_vertinput.setActive (adjstate.scanclass  ==1,0);

		ni_exposure.setActive (adjstate.videomode ==99, 0);
		lst_expPolarity.setActive (adjstate.videomode ==99,0);
		// Keys 2 and 1 of flp_triginput select the area or line trigger list.
		flp_triginput.setFlip (adjstate.scanclass);
 
 		// Bring the capture and trigger cards forward when a trigger widget has just become active.
 		if (!activ0 && ni_framerate.getActive ()||
 		!activ1 && ni_linerate.getActive () ||
 		!activ2 && lst_triginput.getActive () ||
 		!activ3 && lst_horzinput.getActive () ||
 		!activ4 && dox_areamode.getActive () ||
 		!activ5 && dox_linemode.getActive () ||
 		!activ6 && ni_trigframerate.getActive () ||
 		!activ7 && ni_triglinerate.getActive () ||
 		!activ8 && ni_exposure.getActive () ||
 		!activ9 && lst_expPolarity.getActive () ||
 		!activ10 && lst_vertinput.getActive ()) {

 		// An IllegalArgumentException from setCard is ignored so the rest of the update still
 		// runs.
 		try {
 			if (card != null && card0 != null) {
				if (isCLGrabber || isLVDSGrabber) {
					// Grabbers have a "Capt" card and the output board a "Stream" card, as built
					// in the constructor.
					card.setCard ("Capt");
				}
				if (isCLPusher) {
					card.setCard ("Stream");
				}
 				card0.setCard ("Trig");
 			}
 		} catch (IllegalArgumentException e) { }
 	}

 	try {
 		if (card != null) {
 			// setDisabledAndUnset receives true when the color configuration is Bayer (33).
 			card.setDisabledAndUnset (adjstate.cconfig == 33, "Clr");
 		}
 	} catch (IllegalArgumentException e) { }

 	if (flp_warnings != null) {
 		// An unsupported Camera Link mode shows warning 51 ('3'); otherwise the code left by the
 		// last format conversion is shown.
 		flp_warnings.setFlip (!clconfigSupported (adjstate.clconfig) ? 51 : warnings);
 	}

 	try {
 		if (camcard != null) {
 			// The tip buttons show only while the Configure camera card is current; muiAction
 			// calls this method when camcard changes.
 			flp_tips.setFlip (camcard.getCurrentCardName ().equals ("Configure"));
 		}
 	} catch (IllegalArgumentException e) { }

		super.setMuiDisable (s, kst);

	}

	// The configuration word of the currently selected Camera Link mode.
	int clconfig () {
		// Returns the config word of the active mode; for example clconfig 'm' with mconfig
		// 0x10a04 gives 0x10a04, whose second byte is 10 bits and low byte 4 values per clock. The
		// LVDS grabber always uses aconfig, and an unrecognized mode gives 0.
		if (isLVDSGrabber) return adjstate.aconfig;
		if (adjstate.clconfig == 'b') return adjstate.bconfig;
		if (adjstate.clconfig == 'm') return adjstate.mconfig;
		if (adjstate.clconfig == 'f') return adjstate.fconfig;
		if (adjstate.clconfig == 'e') return adjstate.econfig;
		return 0;
	}

	/**
	 * Repairs combinations the lists allow separately but the format cannot hold; o is the widget
	 * that changed, or null. Where the repair depends on o, the widget just edited keeps its value
	 * and the other setting moves.
	 */
	@Override
	void setStateConstraints (Object o) {

		// A line-scan camera cannot use the Button trigger, which lst_horzinput does not list, so
		// it becomes None.
		if (adjstate.scanclass == 1 &&
				adjstate.triginput == 98) {
			adjstate.triginput = 110;
		}

		// Grabbers using DVAL outside 80-bit mode have hoffset zeroed; setMuiDisable disables its
		// input in the same cases.
		if (!isCLPusher) {
			if (adjstate.dvaluse == 1 && adjstate.clconfig != 'e') {
				adjstate.hoffset = 0;
			}
		}
		// 10 bit × 8 in 80-bit mode (0x10a08) is always packed.
		if (adjstate.clconfig == 'e' && adjstate.econfig == 0x10a08) {
			adjstate.bitpack = 1;
		}


		// Old style: RGB24, RGB30 and RGB36 exist only as Base modes. Picking one of them forces
		// Base, while picking a non-Base mode with one of them selected falls back to Grey.
		if (!newGCLStyle) {
		if ((o == null || o == lst_cconfigs)
			&& (adjstate.cconfig==97 || adjstate.cconfig==98 || adjstate.cconfig==99)) {
			adjstate.clconfig = 'b';
		}

		if (lst_clconfig != null && (o == null || o == lst_clconfig)
			&& adjstate.clconfig != 'b'
			&& (adjstate.cconfig==97 || adjstate.cconfig==98 || adjstate.cconfig==99)) {
			adjstate.cconfig = 1;
		}
		}

		// New style with standard lists: values left over from the non-standard lists fall back to
		// RGB, Full 8 × 8 and Medium 8 × 4.
		if (newGCLStyle && adjstate.xconfig == 0
			&& !lst_cconfigs.hasItem (adjstate.cconfig)) {
			adjstate.cconfig = 3;
		}

		if (newGCLStyle && lst_fconfigs != null && adjstate.xconfig == 0
			&& !lst_fconfigs.hasItem (adjstate.fconfig)) {
			adjstate.fconfig = 0x10808;
		}
		if (newGCLStyle && lst_mconfigs != null && adjstate.xconfig == 0
			&& !lst_mconfigs.hasItem (adjstate.mconfig)) {
			adjstate.mconfig = 0x10804;
		}

		// With the standard lists, RGB needs 8 bit × 3, 10 bit × 4 or 12 bit × 4. When the color
		// list changed, the Camera Link mode moves to fit: within Medium to four values per clock,
		// into Medium 10 × 4 if Medium exists, or else into Base 8 × 3; when anything else
		// changed, the color falls back to Grey.
		if (newGCLStyle
			&& adjstate.xconfig == 0
			&& adjstate.cconfig == 3
			&& ((clconfig () & 0xff) != 3
			|| (clconfig () >> 8 & 0xff) != 8)
			&& ((clconfig () & 0xff) != 4
			|| (clconfig () >> 8 & 0xff) != 10)
			&& ((clconfig () & 0xff) != 4
			|| (clconfig () >> 8 & 0xff) != 12)) {
			if (o == lst_cconfigs) {
				if (adjstate.clconfig != 'b' && (fgCLMode (model) & 0x2) != 0) {
					if (adjstate.clconfig == 'm') {
						// Medium 10 and 12 bit words keep their depth and end with four values per
						// clock, e.g. 0x10c03 becomes 0x10c04; Medium 8 bit words become 0x10a04.
						if ((clconfig () >> 8 & 0xff) == 10 || (clconfig () >> 8 & 0xff) == 12) {
							adjstate.mconfig = (adjstate.mconfig & ~0xff) | 3;
							adjstate.mconfig = (adjstate.mconfig & ~0xff) | 4;
						} else {
							adjstate.mconfig = 0x10a03;
							adjstate.mconfig = 0x10a04;
						}
					} else {
						adjstate.clconfig = 'm';
						adjstate.mconfig = 0x10a03;
						adjstate.mconfig = 0x10a04;
					}
				} else {
					// Without Medium, or from Base, RGB is placed in Base 8 bit × 3 (0x10803).
					adjstate.clconfig = 'b';
					adjstate.bconfig = 0x10803;
				}
			} else {
				adjstate.cconfig = 1;
			}
		}

		// In the new style, Medium 12 bit × 3 always becomes 12 bit × 4 (0x10c04).
		if (newGCLStyle && adjstate.clconfig == 'm' && adjstate.mconfig == 0x10c03) {
		    adjstate.mconfig = 0x10c04;
		}

		// Color values 18 (UYVY) and 34 limit the depth: above 10 bits, Base and Medium keep their
		// values per clock but drop to 10 bits, Full drops to 8 bits, and 80-bit becomes 8 × 10;
		// for example Base 0x10c02 becomes 0x10a02.
		if (newGCLStyle
			&& (adjstate.cconfig == 18
			|| adjstate.cconfig == 34)
			&& (clconfig () >> 8 & 0xff) > 10) {
			if (adjstate.clconfig == 'b') {
				adjstate.bconfig = (adjstate.bconfig & ~0xff00) | (10 << 8);
			}
			if (adjstate.clconfig == 'm') {
				adjstate.mconfig = (adjstate.mconfig & ~0xff00) | (10 << 8);
			}
			if (adjstate.clconfig == 'f') {
				adjstate.fconfig = (adjstate.fconfig & ~0xff00) | (8 << 8);
			}
			if (adjstate.clconfig == 'e') {
				adjstate.econfig = 0x1080a;
			}
		}

		super.setStateConstraints (o);

	}

	@Override
	void setMuiConstraints (CameraState s,Kpxvidstate kst) {

		// The counter step used by ratecalc and the timing decode comes from fsmDivisor: 1024 in
		// area scan, 4 in line scan, or 0 on boards without one.
		adjstate.pixcistepfactor = fsmDivisor ();

		// Shows the frame or line rate and the area or line mode widgets to match the scan class.
		if (adjstate.scanclass == 2) {
			flp_framelinerate.setFlip ('a');
			flp_arealinemode.setFlip ('a');
		};
		
		if (adjstate.scanclass == 1) {
			flp_framelinerate.setFlip ('l');
			flp_arealinemode.setFlip ('l');
		};

		super.setMuiConstraints (s, kst);

	}

	@Override
	void cameraToFormatAndWidgets (CameraState s,Kpxvidstate kst) {

		// Adds nothing to the superclass on this path.
		super.cameraToFormatAndWidgets (s, kst);

	}

  /**
   * Decodes a library video state into adjstate: scan class, offsets, Camera Link mode and config
   * word, packing, color, pixel order correction, derived LVAL and FVAL with warnings, clock,
   * timing mode and trigger counters, DVAL, test pattern and trigger source. The old and new
   * styles decode size and configuration differently, and framemode and the superclass run last,
   * on the decoded state.
   */
  @Override
  void formatToCameraAndWidgets(CameraState state,
                                Kpxvidstate kpxvidstate) {
    // A scan class of 0 in the format is treated as area scan (2).
    if (kpxvidstate.vidformat.is.scanclass == 0)
      adjstate.scanclass = 2;
    else
      adjstate.scanclass = kpxvidstate.vidformat.is.scanclass;
    // The old style takes the sizes straight from the format; the new style derives them below,
    // once the pixel order correction is known.
    if (!newGCLStyle) {
    if (adjstate.scanclass == 2)
      adjstate.vres = kpxvidstate.vidformat.yviddim[1];
    if (adjstate.scanclass == 1)
      adjstate.ydim = kpxvidstate.vidres.y.datsamples;
    adjstate.hres = kpxvidstate.vidformat.xviddim[1];
    }
    adjstate.hoffset = kpxvidstate.vidformat.is.hoffset;
    adjstate.voffset = kpxvidstate.vidformat.is.voffset;

    // Config codes are 0x10000 | bits-per-pixel << 8 | pixels-per-clock.
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      // In the old style this rule and those below match bits per pixel and pixels per clock,
      // mostly only for Grey (0x01) or Bayer (0x21) as previously set, and select Base (0x62,
      // 'b'), Medium (0x6d), Full (0x66) or 80-bit (0x65) with its config word; here 8 bits at 1
      // pixel per clock gives bconfig 0x10801.
      adjstate.bconfig = 1 << 16 | 8 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 8;
    }
    // RGB24 ('a', 0x61), and likewise RGB30 and RGB36 below, force Base × 1 at their depth and
    // also write pixbits and pixelsperclock back into the format being decoded.
    if (!newGCLStyle && (adjstate.cconfig == 0x61)) {
      adjstate.bconfig = 1 << 16 | 8 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 8;
      kpxvidstate.vidformat.dat.pixbits[0][0][1] = 8;
      kpxvidstate.vidformat.is.pixelsperclock = 1;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 2) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 8 << 8 | 2;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 3)) {
      adjstate.bconfig = 1 << 16 | 8 << 8 | 3;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 10 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 10;
    }
    if (!newGCLStyle && (adjstate.cconfig == 0x62)) {
      adjstate.bconfig = 1 << 16 | 10 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 10;
      kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
      kpxvidstate.vidformat.is.pixelsperclock = 1;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 2) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 10 << 8 | 2;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 10;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 12 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 12;
    }
    if (!newGCLStyle && (adjstate.cconfig == 0x63)) {
      adjstate.bconfig = 1 << 16 | 12 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 12;
      kpxvidstate.vidformat.dat.pixbits[0][0][1] = 12;
      kpxvidstate.vidformat.is.pixelsperclock = 1;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 2) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 12 << 8 | 2;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 12;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 14) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 14 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 14;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 16) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 1) &&
        ((adjstate.cconfig == 0x01) ||
         (adjstate.cconfig == 0x21))) {
      adjstate.bconfig = 1 << 16 | 16 << 8 | 1;
      adjstate.clconfig = 0x62;
      adjstate.bitdepth = 16;
    }
    // Four values per clock at 8, 10 or 12 bits decode as Medium, eight 8 bit values as Full, ten
    // 8 bit, eight 10 bit or five 16 bit values as 80-bit, and four 16 bit values as Full.
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 4)) {
      adjstate.mconfig = 1 << 16 | 8 << 8 | 4;
      adjstate.clconfig = 0x6d;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 4)) {
      adjstate.mconfig = 1 << 16 | 10 << 8 | 4;
      adjstate.clconfig = 0x6d;
      adjstate.bitdepth = 10;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 4)) {
      adjstate.mconfig = 1 << 16 | 12 << 8 | 4;
      adjstate.clconfig = 0x6d;
      adjstate.bitdepth = 12;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 8)) {
      adjstate.fconfig = 1 << 16 | 8 << 8 | 8;
      adjstate.clconfig = 0x66;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 10)) {
      adjstate.econfig = 1 << 16 | 8 << 8 | 10;
      adjstate.clconfig = 0x65;
      adjstate.bitdepth = 8;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 8)) {
      adjstate.econfig = 1 << 16 | 10 << 8 | 8;
      adjstate.clconfig = 0x65;
      adjstate.bitdepth = 10;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 16) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 5)) {
      adjstate.econfig = 1 << 16 | 16 << 8 | 5;
      adjstate.clconfig = 0x65;
      adjstate.bitdepth = 16;
    }
    if (!newGCLStyle && (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 16) &&
        (kpxvidstate.vidformat.is.pixelsperclock == 4)) {
      adjstate.fconfig = 1 << 16 | 16 << 8 | 4;
      adjstate.clconfig = 0x66;
      adjstate.bitdepth = 16;
    }

    if (newGCLStyle) {
      int pixBits = kpxvidstate.vidformat.dat.pixbits[0][0][1];
      // The key rebuilds a config word from the format: pixelsperclock times pixiesperclock gives
      // the values per clock, each counted as at least 1. For example 8 bits with 1 pixel of 3
      // values gives 0x10803, Base 8 × 3, and 8 bits with 2 pixels gives 0x10802. Keys not listed
      // leave the mode unchanged, and aconfig follows each mode's own field so the LVDS list
      // agrees.
      switch (0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock)) {
        case 0x10801:
        case 0x10802:
        case 0x10803:
        case 0x10a01:
        case 0x10a02:
        case 0x10c01:
        case 0x10c02:
        case 0x10e01:
        case 0x11001:
          adjstate.clconfig = 0x62;
          adjstate.aconfig = adjstate.bconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
        // 8 × 4 is Medium where Medium exists; otherwise it is the non-standard Base 8 × 3+1
        // layout, so xconfig switches to the non-standard lists.
        case 0x10804:
          if ((fgCLMode(model) & 2) == 0) {
            adjstate.clconfig = 0x62;
            adjstate.aconfig = adjstate.bconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
            adjstate.xconfig = 1;
          } else {
            adjstate.clconfig = 0x6d;
            adjstate.aconfig = adjstate.mconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          }
          break;
        case 0x10806:
        case 0x10a03:
        case 0x10a04:
        case 0x10c03:
        case 0x10c04:
          adjstate.clconfig = 0x6d;
          adjstate.aconfig = adjstate.mconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
        case 0x10808:
          adjstate.clconfig = 0x66;
          adjstate.aconfig = adjstate.fconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
        case 0x1080a:
        case 0x10a08:
        case 0x11005:
          adjstate.clconfig = 0x65;
          adjstate.aconfig = adjstate.econfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
        // 0x10e02, 0x10e04 and 0x11002 exist only in non-standard lists, so xconfig switches to 1
        // for them.
        case 0x10e02:
          adjstate.clconfig = 0x6d;
          adjstate.aconfig = adjstate.mconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          adjstate.xconfig = 1;
          break;
        case 0x10e04:
          adjstate.clconfig = 0x66;
          adjstate.aconfig = adjstate.fconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          adjstate.xconfig = 1;
          break;
        case 0x11002:
          adjstate.clconfig = 0x6d;
          adjstate.aconfig = adjstate.mconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          adjstate.xconfig = 1;
          break;
        case 0x11004:
          adjstate.clconfig = 0x66;
          adjstate.aconfig = adjstate.fconfig = 0x10000 | pixBits << 8 | Math.max(1,kpxvidstate.vidformat.is.pixelsperclock)*Math.max(1,kpxvidstate.vidformat.is.pixiesperclock);
          break;
      }
    }
    // For 10, 12 and 14 bit pixels, bit 0x1000 of pixmems is read as packing; other depths keep
    // the previous setting.
    if ((kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) || (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) || (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 14))
      adjstate.bitpack = ((kpxvidstate.vidformat.dat.pixmems[0] & 0x1000) != 0) ? 1 : 0;

    // Old style color: with four values per pixel, hint 36 with a Base × 1 word marks RGB24, RGB30
    // or RGB36 ('a', 'b', 'c'); otherwise hint 33 is Bayer, with its phase, and hint 1 Grey.
    if (!newGCLStyle) {
    if (kpxvidstate.vidformat.is.pixiesperclock == 4) {
      if ((kpxvidstate.vidformat.dat.pixhints[0] == 36) &&
          (adjstate.bconfig == 0x10801))
        adjstate.cconfig = 0x61;
      else if ((kpxvidstate.vidformat.dat.pixhints[0] == 36) &&
          (adjstate.bconfig == 0x10a01))
        adjstate.cconfig = 0x62;
      else if ((kpxvidstate.vidformat.dat.pixhints[0] == 36) &&
          (adjstate.bconfig == 0x10c01))
        adjstate.cconfig = 0x63;
      else if (kpxvidstate.vidformat.dat.pixhints[0] == 33) {
        adjstate.cconfig = 0x21;
        adjstate.bayerPhase = kpxvidstate.vidimage.bp.arg[1];
      } else if (kpxvidstate.vidformat.dat.pixhints[0] == 1)
        adjstate.cconfig = 0x01;
     }
    else {
      if (kpxvidstate.vidformat.dat.pixhints[0] == 33) {
        adjstate.cconfig = 0x21;
        adjstate.bayerPhase = kpxvidstate.vidimage.bp.arg[1];
      } else
        adjstate.cconfig = 0x01;
    }
    }
    else {
    // The new style takes the color value straight from the hint; a hint outside the standard list
    // switches xconfig further down.
    adjstate.cconfig = kpxvidstate.vidformat.dat.pixhints[0];
    if (kpxvidstate.vidformat.dat.pixhints[0] == 33) {
      adjstate.bayerPhase = kpxvidstate.vidimage.bp.arg[1];
    }
    }


    // A correction mode of 0 means none; otherwise its first argument is the tapcorrect value.
    if (kpxvidstate.vidimage.mt.mode == 0)
      adjstate.tapcorrect = 0;
    else
      adjstate.tapcorrect = kpxvidstate.vidimage.mt.arg[0];

    if (newGCLStyle) {
      //Derived:
      warnings = 0x0030;
      // lval counts clocks per line as data width times values per pixel over values per clock:
      // 1280 RGB pixels in Base 8 × 3 give 1280 × 3 / 3 = 1280, 1280 Grey pixels in 8 × 2 give
      // 640, and 1279 Grey pixels in 8 × 2 give 639.5, truncated to 639 with warning 0x31.
      int clc = clconfig() & 0xff;
      int pixie_bits = (adjstate.cconfig & 0xf);
      int xdat = kpxvidstate.vidformat.xdatdim[1];
      int ydat = kpxvidstate.vidformat.ydatdim[1];
      adjstate.lval = (xdat * pixie_bits) / clc;
      adjstate.fval = ydat;
      if ((double)(xdat * pixie_bits) / (double)clc != (double)adjstate.lval)
        warnings = 0x0031;
      // The pixel order correction scales the camera's data size to the displayed size; for mode
      // #02 (xd 2.0, yd 0.5) a 1024 × 960 data frame gives hres 2048 and vres 480. A result that
      // does not scale back exactly sets warning 0x32, which here replaces 0x31.
      if (adjstate.tapcorrect != 0) {
        Jpxyd dope = new Jpxyd();
        Jpxy dummy1 = new Jpxy(), dummy2 = new Jpxy();
        tapDope(adjstate.tapcorrect, null, null, dummy1, dummy2, dope);
        xdat = IntX.round(xdat*dope.xd);
        ydat = IntX.round(ydat*dope.yd);
        if (xdat != (xdat/dope.xd)*dope.xd || ydat != (ydat/dope.yd)*dope.yd)
          warnings = 0x0032;
      }
      adjstate.hres = xdat;
      adjstate.vres = ydat;
      // In line scan the image height comes from the number of data samples.
      if (adjstate.scanclass == 1)
        adjstate.ydim = kpxvidstate.vidres.y.datsamples;
    }
    // The clock is stored as a fraction of integers and read only when numerator and denominator
    // are both nonzero, otherwise keeping its value; the output board uses the as group, grabbers
    // the is group.
    if (isCLPusher) {
      if (kpxvidstate.vidformat.as.pixelclkfreq[0] != 0) {
        if (kpxvidstate.vidformat.as.pixelclkfreq[1] != 0)
          adjstate.camclock = (double)kpxvidstate.vidformat.as.pixelclkfreq[0] / (double)kpxvidstate.vidformat.as.pixelclkfreq[1];
      }
    } else {
    if (kpxvidstate.vidformat.is.pixelclkfreq[0] != 0) {
      if (kpxvidstate.vidformat.is.pixelclkfreq[1] != 0)
        adjstate.camclock = (double)kpxvidstate.vidformat.is.pixelclkfreq[0] / (double)kpxvidstate.vidformat.is.pixelclkfreq[1];
    }
    }
    // Output board: PRINC bit 1 set, bit 0 clear and both counters zero mean free-run ('f', 0x66),
    // exactly as widgetsToCameraAndFormat writes it, and then no timing is decoded; anything else
    // is controlled. Grabbers become controlled when bit 1 is set and otherwise keep their mode.
    boolean setTimings = true;
    if (isCLPusher) {
      if (((kpxvidstate.xcdxxformat.PRINC & 2) != 0) &&
          ((kpxvidstate.xcdxxformat.PRINC & 1) == 0) &&
          (kpxvidstate.xcdxxformat.exsync == 0) &&
          (kpxvidstate.xcdxxformat.prin == 0)) {
        adjstate.videomode = 0x66;
        setTimings = false;
      } else {
        adjstate.videomode = 0x63;
      }
    } else {
      if ((kpxvidstate.xcdxxformat.PRINC & 2) != 0) {
        adjstate.videomode = 0x63;
      }
    }
    if (setTimings) {
    // Exposure and period times derived from the exsync/prin counts and the prescaler.
    double basetime = (double)adjstate.pixcistepfactor / (adjstate.camclock * 1000000);
    int exsync = kpxvidstate.xcdxxformat.exsync & 0x0000ffff;
    int prin = kpxvidstate.xcdxxformat.prin & 0x0000ffff;
    int PSC = (kpxvidstate.xcdxxformat.PRINC & 0x00000380) >> 7;
    // Each count is in steps of pixcistepfactor clocks, scaled by 2 to the power PSC from PRINC
    // bits 7 to 9. At 40 MHz with a step of 1024 the base time is 25.6 µs; exsync 100 and prin 290
    // with PSC 0 give t1 = 2.56 ms and t2 = 7.424 ms, so the rate is 1 / 9.984 ms, about 100.16
    // Hz, and the exposure 2.56 ms.
    double t1 = basetime * exsync * Math.pow(2,PSC);
    double t2 = basetime * prin * Math.pow(2,PSC);
    // The exposure and remaining counts together make one period, so the rate applies to frames in
    // area scan and lines in line scan.
    if (adjstate.scanclass == 2)
      adjstate.framerate = 1/(t1+t2);
    if (adjstate.scanclass == 1)
      adjstate.linerate = 1/(t1+t2);
    adjstate.exposure = t1*1000;
    // In line scan PRINC bit 15 selects mastered ('m', 0x6d) when set and slaved ('s', 0x73) when
    // clear.
    if (adjstate.scanclass == 1) {
    switch (kpxvidstate.xcdxxformat.PRINC & 0x00008000) {
      case 0x00000000: adjstate.vertinput = 0x73;
      break;
      case 0x00008000: adjstate.vertinput = 0x6d;
      break;
    }
    }
    // EXSYNC bit 6 marks trigger start (0x17), with PRINC bit 4 choosing the falling edge.
    // Otherwise PRINC bits 0, 1 and 4 decode as: bits 0 and 1 clear mean None and continuous in
    // line scan but Button and single shot in area scan; bit 0 without 4 is a rising edge; bit 1
    // without 0 is None and continuous; bit 0 with 4 is a falling edge.
    if ((kpxvidstate.xcdxxformat.EXSYNC & 0x40) == 0x40) {
      switch (kpxvidstate.xcdxxformat.PRINC & 0x00000010) {
        case 0x00000000: adjstate.triginput = '+';
        break;
        case 0x00000010: adjstate.triginput = '-';
        break;
      }
      adjstate.areamode = 23;
    } else {
      switch (kpxvidstate.xcdxxformat.PRINC & 0x00000013) {
        case 0x00000000:
        case 0x00000010:
          if (adjstate.scanclass == 1) {
            adjstate.triginput = 0x6e;
            adjstate.areamode = 0x63;
          } else {
            adjstate.triginput = 0x62;
            adjstate.areamode = 0x73;
          }
        break;
        case 0x00000001:
        case 0x00000003:
          adjstate.triginput = '+';
          adjstate.areamode = 0x73;
        break;
        case 0x00000002:
        case 0x00000012:
          adjstate.triginput = 0x6e;
          adjstate.areamode = 0x63;
        break;
        case 0x00000011:
        case 0x00000013:
          adjstate.triginput = '-';
          adjstate.areamode = 0x73;
        break;
      }
    }

    // Line-scan snaps wait for the counter ('c') unless the camera is mastered and MWETS has bit
    // 0x200, which decodes as async ('s').
    if (adjstate.scanclass == 1) {
      adjstate.linemode = 0x63;
      if ((adjstate.vertinput == 0x6d) &&
          ((kpxvidstate.xcdxxformat.MWETS & 0x00000200) != 0))
        adjstate.linemode = 0x73;
    }

    // PRINC bit 2 decodes as negative exposure polarity.
    adjstate.expPolarity = 0x70;
    if ((kpxvidstate.xcdxxformat.PRINC & 0x00000004) != 0) {
      adjstate.expPolarity = 0x6e;
    }
    }  // setTimings

    String[] av = new String[1];
    Frase[ ] af = new Frase[1];
    // Refreshes the animation canvas from the decoded correction: with a spec it shows the
    // animation, without one it switches to the description.
    tapDope(adjstate.tapcorrect, av, af, null, null, null);
    // cnv only uses permute|descrip if permute|descrip.length() > 0:
    cnv_tap.setPermutation (av[0], av[0].length() > 0);
    cnv_tap.setDescription(af[0], av[0].length() == 0);


    // Bit 4 of CLCCSEhi set means DVAL is off, so the bit is inverted; 80-bit mode, the LVDS
    // grabber and non-CL2E1 boards keep their previous value.
    if ((isCLGrabber || isCLPusher) &&
        fpgaCL2E1Series(model) &&
        adjstate.clconfig != 0x65)
    {
      adjstate.dvaluse = (kpxvidstate.xcdxxformat.CLCCSEhi & 0x10) >> 4;
      adjstate.dvaluse ^= 1;
    }

    // The test pattern register applies to the output board and model 66.
    if (isCLPusher || (model == 66)) {
      adjstate.testpattern = kpxvidstate.xcdxxformat.TEST;
    }

    if (isCLPusher) {
      // Trigger source comes from CLCCSE bits 4 to 6, polarity from bit 7, set meaning falling
      // ('-').
      adjstate.trigin = (kpxvidstate.xcdxxformat.CLCCSE & 0x70) >> 4;
      adjstate.trigpol = ((kpxvidstate.xcdxxformat.CLCCSE & 0x80) != 0) ? '-' : '+';
    }

    // A decoded color, Full or Medium value missing from its standard list switches to the
    // non-standard lists, and so does a Base value missing from the standard Base list on boards
    // without Medium, so the decoded value has an item to show.
    if (newGCLStyle) {
      //Check if wrong lconfigs:
      if ((lst_fconfigs != null) && (lst_mconfigs != null) && (lst_cconfigs != null) && ((!lst_cconfigs.hasItem(adjstate.cconfig)) || (!lst_fconfigs.hasItem(adjstate.fconfig)) || (!lst_mconfigs.hasItem(adjstate.mconfig)))) {
        adjstate.xconfig = 1;
      }
      if (((fgCLMode(model) & 2) == 0) && (lst_bconfigs != null) && (!lst_bconfigs.hasItem(adjstate.bconfig))) {
        adjstate.xconfig = 1;
      }
    }

    // Field periodicity follows the decoded timing and trigger modes before the superclass
    // finishes.
    framemode(kpxvidstate);

    super.formatToCameraAndWidgets(state,kpxvidstate);
  }

    /**
     * Encodes adjstate into the library video state: sizes, offsets, bit depth and memory format,
     * values per clock, color hints and YUV matrices, packing interleave, pixel order correction,
     * PRINC and EXSYNC trigger bits, counters, clock, polarity and test pattern. whoInvoked is the
     * widget that changed, and some steps run only for particular widgets. A few adjstate fields,
     * such as area mode and trigger input, are also adjusted here.
     */
    @Override
    void widgetsToCameraAndFormat(CameraState state, Kpxvidstate kpxvidstate, Object whoInvoked) {
        // On D2X CL1 series boards any change to a configuration or trigger mode selector posts
        // the customization advice.
        if (fpgaD2XCL1Series(model))
        {
            if ((whoInvoked == lst_clconfig)
                    || (whoInvoked == lst_cconfigs)
                    || (whoInvoked == lst_bconfigs)
                    || (whoInvoked == lst_bconfigx)
                    || (whoInvoked == lst_mconfigs)
                    || (whoInvoked == lst_mconfigx)
                    || (whoInvoked == lst_fconfigs)
                    || (whoInvoked == lst_fconfigx)
                    || (whoInvoked == lst_econfig)
                    || (whoInvoked == dox_areamode)
                    || (whoInvoked == dox_linemode)) {
                ErrLog.postAdviseECS(0, this, mesgCL1);
            }
        }
        // With no counter step (fsmDivisor 0), continuous and trigger start area modes fall back
        // to single shot.
        if ((fsmDivisor() == 0)
                && ((adjstate.areamode == 'c')
                        || (adjstate.areamode == 0x17))) {
            adjstate.areamode = 's';
        }
        kpxvidstate.vidformat.is.scanclass = adjstate.scanclass;
        // The old style copies the sizes directly; the new style derives them after pixel order
        // correction further down.
        if (!newGCLStyle) {
            if (adjstate.scanclass == 2) {
                kpxvidstate.vidformat.yviddim[1] = adjstate.vres;
                kpxvidstate.vidformat.ydatdim[1] = adjstate.vres;
            }

            if (adjstate.scanclass == 1) {
                kpxvidstate.vidres.y.datsamples = adjstate.ydim;
                kpxvidstate.vidres.y.vidsamples = adjstate.ydim;
                kpxvidstate.vidformat.yviddim[1] = adjstate.ydim;
                kpxvidstate.vidformat.ydatdim[1] = adjstate.ydim;
            }

            kpxvidstate.vidformat.xviddim[1] = adjstate.hres;
            kpxvidstate.vidformat.xdatdim[1] = adjstate.hres;
            kpxvidstate.vidformat.pixelwidth[0] = 1;
            kpxvidstate.vidformat.pixelheight[0] = 1;
        }
        kpxvidstate.vidformat.is.hoffset = adjstate.hoffset;
        kpxvidstate.vidformat.is.voffset = adjstate.voffset;

        // Old style RGB24, RGB30 and RGB36 ('a', 'b', 'c') become Base 8, 10 or 12 bit × 1 before
        // the depth table below reads bconfig.
        if (!newGCLStyle) {
            if (adjstate.cconfig == 'a') {
                adjstate.bconfig = 0x10801;
                adjstate.clconfig = 'b';
                adjstate.bitdepth = 8;
                kpxvidstate.vidformat.dat.pixbits[0][0][1] = 8;
                kpxvidstate.vidformat.is.pixelsperclock = 1;
            }

            if (adjstate.cconfig == 'b') {
                adjstate.bconfig = 0x10a01;
                adjstate.clconfig = 'b';
                adjstate.bitdepth = 10;
                kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
                kpxvidstate.vidformat.is.pixelsperclock = 1;
            }

            if (adjstate.cconfig == 'c') {
                adjstate.bconfig = 0x10c01;
                adjstate.clconfig = 'b';
                adjstate.bitdepth = 12;
                kpxvidstate.vidformat.dat.pixbits[0][0][1] = 12;
                kpxvidstate.vidformat.is.pixelsperclock = 1;
            }
        }

        if (!newGCLStyle) {
            // My default settings BEFORE below so below takes priority
            kpxvidstate.vidformat.dat.pixbits[0][0][0] = 8;
            kpxvidstate.vidformat.dat.pixbits[0][0][1] = 8;
            adjstate.bitdepth = 8;

            // The table sets pixbits and bitdepth from the config word; each match overrides the
            // default of 8 set just above.
            if (adjstate.clconfig == 'b')
            {
                if ((adjstate.bconfig == 0x10a01)
                        || (adjstate.bconfig == 0x10a02)) {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 10;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
                    adjstate.bitdepth = 10;
                }
            }

            if (adjstate.clconfig == 'm')
            {
                if ((adjstate.mconfig == 0x30a03)
                        || (adjstate.mconfig == 0x10a03)
                        || (adjstate.mconfig == 0x10a04)) {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 10;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
                    adjstate.bitdepth = 10;
                }
            }

            if (adjstate.clconfig == 'b')
            {
                if ((adjstate.bconfig == 0x10c01)
                        || (adjstate.bconfig == 0x10c02)) {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 12;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 12;
                    adjstate.bitdepth = 12;
                }
            }

            if (adjstate.clconfig == 'm')
            {
                if ((adjstate.mconfig == 0x10c03)
                        || (adjstate.mconfig == 0x10c04)) {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 12;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 12;
                    adjstate.bitdepth = 12;
                }
            }

            if (adjstate.clconfig == 'b')
            {
                if (adjstate.bconfig == 0x10e01)
                {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 14;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 14;
                    adjstate.bitdepth = 14;
                }
            }

            if (adjstate.clconfig == 'b')
            {
                if (adjstate.bconfig == 0x11001)
                {
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 16;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 16;
                    adjstate.bitdepth = 16;
                }
            }

            // Above 8 is ALWAYS 16 bit output

            kpxvidstate.vidformat.dat.pixmems[0] = 2;

            // Memory width is 2 above 8 bits and 1 at 8 bits, with the 8 bit config words below
            // forced back to 1 and the 80-bit 10 and 16 bit and Full 14 and 16 bit words set to 2
            // along with their depths.
            if (adjstate.bitdepth == 8) {
                kpxvidstate.vidformat.dat.pixmems[0] = 1;
            }

            if (adjstate.clconfig == 'b')
            {
                if ((adjstate.bconfig == 0x10801)
                        || (adjstate.bconfig == 0x10801)
                        || (adjstate.bconfig == 0x10802)
                        || (adjstate.bconfig == 0x10803)) {
                    kpxvidstate.vidformat.dat.pixmems[0] = 1;
                }
            }

            if (adjstate.clconfig == 'm')
            {
                if (adjstate.mconfig == 0x10804) {
                    kpxvidstate.vidformat.dat.pixmems[0] = 1;
                }
            }

            if (adjstate.clconfig == 'f')
            {
                if (adjstate.fconfig == 0x10808)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 1;
                }
            }

            if (adjstate.clconfig == 'e')
            {
                if (adjstate.econfig == 0x1080a)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 1;
                }
            }

            if (adjstate.clconfig == 'e')
            {
                if (adjstate.econfig == 0x10a08)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 2;
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 10;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 10;
                    adjstate.bitdepth = 10;
                }
            }

            if (adjstate.clconfig == 'e')
            {
                if (adjstate.econfig == 0x11005)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 2;
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 16;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 16;
                    adjstate.bitdepth = 16;
                }
            }

            if (adjstate.clconfig == 'f')
            {
                if (adjstate.fconfig == 0x11004)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 2;
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 16;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 16;
                    adjstate.bitdepth = 16;
                }
            }

            if (adjstate.clconfig == 'f')
            {
                if (adjstate.fconfig == 0x10e04)
                {
                    kpxvidstate.vidformat.dat.pixmems[0] = 2;
                    kpxvidstate.vidformat.dat.pixbits[0][0][0] = 14;
                    kpxvidstate.vidformat.dat.pixbits[0][0][1] = 14;
                    adjstate.bitdepth = 14;
                }
            }

            // On CL2E1 series boards packing replaces the memory format: 0x1005 for 10 bits,
            // 0x1003 for 12 bits.
            if (fpgaCL2E1Series(model) && (adjstate.bitpack == 1) && (adjstate.bitdepth == 10)) // E1 Only
            {
                kpxvidstate.vidformat.dat.pixmems[0] = 0x1005;
            } else if (fpgaCL2E1Series(model) && (adjstate.bitpack == 1) && (adjstate.bitdepth == 12)) // E1 Only
            {
                kpxvidstate.vidformat.dat.pixmems[0] = 0x1003;
            }
        } else              // newGCLStyle
        {
            // bit depth comes from the second byte of the camera link configuration
            kpxvidstate.vidformat.dat.pixbits[0][0][0] = (clconfig() >> 8) & 0xFF;
            kpxvidstate.vidformat.dat.pixbits[0][0][1] = (clconfig() >> 8) & 0xFF;

            // For example Medium 0x10c04 gives 12 bits and memory width 2.
            if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8) {
                kpxvidstate.vidformat.dat.pixmems[0] = 1;
            } else {
                kpxvidstate.vidformat.dat.pixmems[0] = 2;
            }

            if (fpgaCL2E1Series(model)) // E1 Only
            {
                // On CL2E1 series boards, 8 bit × 3 marks the memory format with 0x400; 10 bit × 3
                // always uses 0x1004, other 10 bit layouts 0x1005 when packed; 12 and 14 bits use
                // 0x1003 and 0x1007 when packed or at three values per clock.
                // formatToCameraAndWidgets reads bit 0x1000 back as packing.
                if (((clconfig() & 0xFF) == 0x03)
                        && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 8)) {
                    kpxvidstate.vidformat.dat.pixmems[0] |= 0x400;
                }

                if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 10) {
                    if ((clconfig() & 0xFF) == 0x03)
                    {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x1004;
                    } else if (adjstate.bitpack == 1) {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x1005;
                    }
                }

                if ((adjstate.bitpack == 1)
                        || ((clconfig() & 0xFF) == 0x03))
                {
                    if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 12) {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x1003;
                    }

                    if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 14) {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x1007;
                    }
                }
            }                                                               // E1 Only

            // The 14 bit × 2 and × 4 layouts add 0x800.
            if ((clconfig() == 0x10E02) || (clconfig() == 0x10e04)) {
                kpxvidstate.vidformat.dat.pixmems[0] |= 0x800;
            }
        }

        if (fpgaCL2E1Series(model)) // E1 Only
        {
            // The inverse of the DVAL decode: using DVAL outside 80-bit mode clears bit 4,
            // anything else sets it.
            if ((adjstate.dvaluse == 1)
                    && (adjstate.clconfig != 'e')) {
                kpxvidstate.xcdxxformat.CLCCSEhi &= ~0x0010;
            } else {
                kpxvidstate.xcdxxformat.CLCCSEhi |= 0x0010;
            }
        }

        if (isCLPusher) {
            // Keeps all other bits and replaces bits 4 to 6 with the source and bit 7 with the
            // polarity; source 3 with '-' gives 0x30 | 0x80 = 0xB0 in bits 4 to 7.
            kpxvidstate.xcdxxformat.CLCCSE =
                    (short)((kpxvidstate.xcdxxformat.CLCCSE & ~0xF0)
                            | (adjstate.trigin & 0x07) << 4
                            | (adjstate.trigpol == '+' ? 0x0 : 0x0080));
        }

        // Old style table of pixels per clock by config word.
        if (!newGCLStyle) {
            if ((adjstate.clconfig == 'b')) {
                if ((adjstate.bconfig == 0x10801)
                        || (adjstate.bconfig == 0x10a01)
                        || (adjstate.bconfig == 0x10c01)
                        || (adjstate.bconfig == 0x10e01)
                        || (adjstate.bconfig == 0x11001)
                        || (adjstate.bconfig == 0x10801)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 1;
                }
            }

            if ((adjstate.clconfig == 'm')) {
                if ((adjstate.mconfig == 0x30a03)
                        || (adjstate.mconfig == 0x30c03)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 1;
                }
            }

            if ((adjstate.clconfig == 'b')) {
                if ((adjstate.bconfig == 0x10802)
                        || (adjstate.bconfig == 0x10a02)
                        || (adjstate.bconfig == 0x10c02)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 2;
                }
            }

            if ((adjstate.clconfig == 'b')) {
                if ((adjstate.bconfig == 0x10803)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 3;
                }
            }

            if ((adjstate.clconfig == 'm')) {
                if (adjstate.mconfig == 0x10804
                        || adjstate.mconfig == 0x10a03
                        || adjstate.mconfig == 0x10a04
                        || adjstate.mconfig == 0x10c03
                        || adjstate.mconfig == 0x10c04) {
                    kpxvidstate.vidformat.is.pixelsperclock = 4;
                }
            }

            if ((adjstate.clconfig == 'f')) {
                if ((adjstate.fconfig == 0x10808)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 8;
                }
            }

            if ((adjstate.clconfig == 'e')) {
                if ((adjstate.econfig == 0x1080a)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 10;
                }
            }

            if ((adjstate.clconfig == 'e')) {
                if ((adjstate.econfig == 0x10a08)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 8;
                }
            }

            if ((adjstate.clconfig == 'e')) {
                if ((adjstate.econfig == 0x11005)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 5;
                }
            }

            if ((adjstate.clconfig == 'f')) {
                if ((adjstate.fconfig == 0x11004)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 4;
                }
            }

            if ((adjstate.clconfig == 'f')) {
                if ((adjstate.fconfig == 0x10e04)) {
                    kpxvidstate.vidformat.is.pixelsperclock = 4;
                }
            }
        } else             // newGCLStyle
        {
            // New style: for RGB, BGR, padded and YUV formats one pixel per clock carries the
            // mode's values per clock as components, while Grey and Bayer carry that many
            // single-value pixels. RGB 8 × 3 gives 1 pixel of 3 values and Grey 8 × 2 gives 2
            // pixels of 1 value; formatToCameraAndWidgets multiplies the two back into the config
            // word.
            if ((adjstate.cconfig != 0x21)
                    && (adjstate.cconfig != 1))
            {
                kpxvidstate.vidformat.is.pixiesperclock = clconfig() & 0xFF;
                kpxvidstate.vidformat.is.pixelsperclock = 1;
            } else {
                kpxvidstate.vidformat.is.pixiesperclock = 1;
                kpxvidstate.vidformat.is.pixelsperclock = clconfig() & 0xFF;
            }
        }

        // Hint 1 (Grey) by default; Bayer sets hint 33 and its phase.
        kpxvidstate.vidformat.dat.pixhints[0] = 1;

        if (adjstate.cconfig == 0x21) {
            kpxvidstate.vidformat.dat.pixhints[0] = 33;

            kpxvidstate.vidimage.bp.arg[1] = adjstate.bayerPhase;
        }

        // Old style RGB24/30/36: hint 36 with four values per pixel, plus a camlinkconfig word
        // when the depth is above 8 bits.
        if (!newGCLStyle) {
            if ((adjstate.cconfig == 'a') || (adjstate.cconfig == 'b') || (adjstate.cconfig == 'c')) {
                kpxvidstate.vidformat.dat.pixhints[0] = 36;

                kpxvidstate.vidformat.is.pixiesperclock = 4;

                if (kpxvidstate.vidformat.dat.pixbits[0][0][0] != 8) {
                    kpxvidstate.vidformat.camlinkconfig = 0x4231;
                }
            }
        } else              // newGCLStyle
        {
            // New style padded, RGB, BGR and YUV values pass straight through as the hint.
            if (adjstate.cconfig == 0x24
                    || adjstate.cconfig == 0x04) {
                kpxvidstate.vidformat.dat.pixhints[0] = adjstate.cconfig;
            }

            if (adjstate.cconfig == 0x43
                    || adjstate.cconfig == 0x03) {
                kpxvidstate.vidformat.dat.pixhints[0] = adjstate.cconfig;
                // Unpacked RGB or BGR with the 8 bit × 3 memory format (0x401) or plain 8 bit
                // memory (1) switches to memory format 0x100C, except at eight values per clock.
                if (kpxvidstate.vidformat.is.pixiesperclock != 8) {
                    if (kpxvidstate.vidformat.dat.pixmems[0] == 0x401
                            || kpxvidstate.vidformat.dat.pixmems[0] == 1) {
                        kpxvidstate.vidformat.dat.pixmems[0] = 0x100C;
                    }
                }
            }

            // YUV hints also load conversion matrices, but only when a configuration selector
            // changed; other changes leave the matrices in the state as they are.
            if (adjstate.cconfig == 0x22
                    || adjstate.cconfig == 0x42
                    || adjstate.cconfig == 0x12
                    || adjstate.cconfig == 0x32) {
                kpxvidstate.vidformat.dat.pixhints[0] = adjstate.cconfig;

                // set up the yuv <-> rgb conversion matrices
                if ((whoInvoked == lst_cconfigs)
                        || (whoInvoked == lst_cconfigx)
                        || (whoInvoked == lst_clconfig)
                        || (whoInvoked == lst_bconfigs)
                        || (whoInvoked == lst_bconfigx)
                        || (whoInvoked == lst_mconfigs)
                        || (whoInvoked == lst_mconfigx)
                        || (whoInvoked == lst_fconfigs)
                        || (whoInvoked == lst_fconfigx)
                        || (whoInvoked == lst_econfig)) {
                    // Rows of coefficients with a fourth offset column; only the first three
                    // columns are copied as scaled integers, and the offsets are derived from the
                    // bit depth below.
                    float[][] irgb =
                    {
                        {1.0f, 1.400f, 0.000f, -179.200f},
                        {1.0f, -0.716f, -0.342f, 135.424f},
                        {1.0f, 0.000f, 1.774f, -227.072f}
                    };
                    float[][] fyqv =
                    {
                        {0.300f, 0.586f, 0.113f, 0.000f},
                        {0.500f, -0.419f, -0.081f, 128.000f},
                        {-0.169f, -0.331f, 0.500f, 128f}
                    };
                    int i, j;
                    int bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];

                    // Fixed-point scale: 256 for up to 8 bits, 4096 above.
                    if (bits <= 8) {
                        kpxvidstate.vidimage.cs.scale = 256;
                    } else {
                        kpxvidstate.vidimage.cs.scale = 4096;
                    }

                    for (j = 0; j < 3; j++) {
                        for (i = 0; i < 3; i++) {
                            kpxvidstate.vidimage.cs.intorgb[j][i] = (int)(irgb[j][i] * kpxvidstate.vidimage.cs.scale);
                            kpxvidstate.vidimage.cs.fromrgb[j][i] = (int)(fyqv[j][i] * kpxvidstate.vidimage.cs.scale);
                        }

                        // Each row's offset recenters the two chroma inputs at half the value
                        // range: for 8 bits and scale 256, row 0 gives -(1.4 + 0) × 128 × 256 =
                        // -45875.2, cast to -45875. The output offsets of rows 1 and 2 are 128 ×
                        // 256 = 32768 for 8 bits.
                        kpxvidstate.vidimage.cs.intorgb[j][3] = (int)(-(irgb[j][1] + irgb[j][2]) * ((1 << bits) / 2) * kpxvidstate.vidimage.cs.scale);
                        if (j >= 1) {
                            kpxvidstate.vidimage.cs.fromrgb[j][3] = (1 << bits) / 2 * kpxvidstate.vidimage.cs.scale;
                        }
                    }
                }
            }
        }              // end newGCLStyle

        // default interleave
        kpxvidstate.vidformat.xdatdim[3] = kpxvidstate.vidformat.xviddim[3] = 1;
        // Default interleave of 1 in x; the packed memory formats below replace it with a common
        // multiple of the values per pixel and the packing group.
        kpxvidstate.vidformat.xdatdim[0] = kpxvidstate.vidformat.xviddim[0] = 1;

        // packed modes interleave over a multiple of the taps
        if ((kpxvidstate.vidformat.dat.pixmems[0] == 0x1005)
                && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 10)) {
            // For example, 10 bit packed RGB gives lcm(3, 4) = 12 and Grey gives lcm(1, 4) = 4.
            int yintr = adjstate.cconfig & 0x0F;
            kpxvidstate.vidformat.xdatdim[3] = kpxvidstate.vidformat.xviddim[3] = IntX.lcm(yintr, 4);
            kpxvidstate.vidformat.xdatdim[0] = kpxvidstate.vidformat.xviddim[0] = kpxvidstate.vidformat.xdatdim[3];
        }

        // 12 bit packing groups by 2: RGB gives lcm(3, 2) = 6 and Grey gives 2.
        if ((kpxvidstate.vidformat.dat.pixmems[0] == 0x1003)
                && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 12)) {
            int yintr = adjstate.cconfig & 0x0F;
            kpxvidstate.vidformat.xdatdim[3] =
                kpxvidstate.vidformat.xviddim[3] =
                    IntX.lcm(yintr, 2);

            kpxvidstate.vidformat.xdatdim[0] =
                kpxvidstate.vidformat.xviddim[0] =
                    kpxvidstate.vidformat.xdatdim[3];
        }

        // 14 bit packing groups by 4, like 10 bit.
        if ((kpxvidstate.vidformat.dat.pixmems[0] == 0x1007)
                && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 14)) {
            int yintr = adjstate.cconfig & 0x0F;
            kpxvidstate.vidformat.xdatdim[3] =
                kpxvidstate.vidformat.xviddim[3] =
                    IntX.lcm(yintr, 4);

            kpxvidstate.vidformat.xdatdim[0] =
                kpxvidstate.vidformat.xviddim[0] =
                    kpxvidstate.vidformat.xdatdim[3];
        }

        // 10 bit at three values per clock groups by 3: Grey gives lcm(1, 3) = 3 and RGB also 3.
        if ((kpxvidstate.vidformat.dat.pixmems[0] == 0x1004)
                && (kpxvidstate.vidformat.dat.pixbits[0][0][0] == 10)) {
            int yintr = adjstate.cconfig & 0x0F;
            kpxvidstate.vidformat.xdatdim[3] =
                kpxvidstate.vidformat.xviddim[3] =
                    IntX.lcm(yintr, 3);

            kpxvidstate.vidformat.xdatdim[0] =
                kpxvidstate.vidformat.xviddim[0] =
                    kpxvidstate.vidformat.xdatdim[3];
        }

        // Mode 1 with the tapcorrect value as argument; formatToCameraAndWidgets decodes the same
        // pair.
        if (adjstate.tapcorrect == 0) {
            kpxvidstate.vidimage.mt.mode = 0;
        } else
        {
            kpxvidstate.vidimage.mt.mode = 1;
            kpxvidstate.vidimage.mt.arg[0] = adjstate.tapcorrect;
        }

        if (newGCLStyle) {
            warnings = 0x30;

            // The inverse of the decode: the displayed size is divided by the correction scale to
            // get the data size, then LVAL is data width times values per pixel over values per
            // clock. hres 2048 and vres 480 with #02 give 1024 × 960 data, and Grey 8 × 2 then
            // gives lval 512.
            int pxi = (clconfig() & 0xFF);
            int lil = adjstate.cconfig & 0x0F;

            int hres = adjstate.hres;
            int vres = adjstate.vres;

            if (adjstate.tapcorrect != 0) {
                Jpxyd tap = new Jpxyd();
                Jpxy panoff = new Jpxy();
                Jpxy panres = new Jpxy();
                tapDope(adjstate.tapcorrect, null, null, panoff, panres, tap);

                hres = IntX.round(adjstate.hres / tap.xd);
                vres = IntX.round(adjstate.vres / tap.yd);
                // A size that does not divide exactly sets warning 0x32; a fractional clock count
                // then sets 0x31, which replaces it here.
                if ((hres != (adjstate.hres / tap.xd)) || (vres != (adjstate.vres / tap.yd))) {
                    warnings = 0x32;
                }
            }

            adjstate.lval = (hres * lil) / pxi;
            adjstate.fval = vres;

            if ((double)(hres * lil) / pxi != adjstate.lval) {
                warnings = 0x31;
            }

            // In line scan the image height is ydim lines instead of vres.
            if (adjstate.scanclass == 1) {
                kpxvidstate.vidres.y.datsamples = adjstate.ydim;
                kpxvidstate.vidres.y.vidsamples = adjstate.ydim;
                vres = adjstate.ydim;
            }

            // The format's video and data sizes are both set to the data size.
            kpxvidstate.vidformat.xviddim[1] = hres;
            kpxvidstate.vidformat.xdatdim[1] = hres;
            kpxvidstate.vidformat.yviddim[1] = vres;
            kpxvidstate.vidformat.ydatdim[1] = vres;
            kpxvidstate.vidformat.pixelwidth[0] = 1;
            kpxvidstate.vidformat.pixelheight[0] = 1;
        }

        // Trigger and scan bits are encoded on every call.
        if (true)
        {
            // Choosing any trigger other than None through either trigger list sets single shot.
            if (((whoInvoked == lst_triginput) || (whoInvoked == lst_horzinput)) && (adjstate.triginput != 'n')) {
                adjstate.areamode = 's';
            }

            // Bit 1 is cleared first and set again only by the cases that need it; continuous mode
            // also forces the trigger to None.
            kpxvidstate.xcdxxformat.PRINC &= ~(1 << 1);
            if (adjstate.areamode == 'c') {
                adjstate.triginput = 'n';
                kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
            }

            // Trigger start sets EXSYNC bit 6 and PRINC bit 1; the edge switch below is skipped in
            // this mode.
            if (adjstate.areamode == 0x17) {
                kpxvidstate.xcdxxformat.EXSYNC |= (1 << 6);
                kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
            }

            if (adjstate.areamode != 0x17) {
                // Rising edge sets bits 1 and 0 and clears 4; falling sets 1, 0 and 4; Button
                // clears 0 and 1; None clears only 0, leaving bit 1 as continuous mode set it.
                switch (adjstate.triginput) {
                    case '+':
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 0);
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 4);
                        break;

                    case '-':
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 0);
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 4);
                        break;

                    case 'b':
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 1);
                        break;

                    case 'n':
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
                        break;
                }
                kpxvidstate.xcdxxformat.EXSYNC &= ~(1 << 6);
            }

            // Area scan clears the line-scan bits 6, 12 and 15.
            if (adjstate.scanclass == 2) {
                kpxvidstate.xcdxxformat.PRINC &= ~((1 << 6) | (1 << 12) | (1 << 15));
            }

            // Line scan sets bit 15 when mastered, always sets bits 12 and 6, and sets bit 1 only
            // in controlled mode.
            if (adjstate.scanclass == 1) {
                switch (adjstate.vertinput) {
                    case 'm':
                        kpxvidstate.xcdxxformat.PRINC |= (1 << 15);
                        break;

                    case 's':
                        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 15);
                        break;
                }

                kpxvidstate.xcdxxformat.PRINC |= (1 << 12);
                kpxvidstate.xcdxxformat.PRINC |= (1 << 6);
                kpxvidstate.xcdxxformat.PRINC &= ~(1 << 1);

                if (adjstate.videomode == 'c') {
                    kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
                }
            }
        }

        // Controlled mode computes the counters from rate and exposure. Free-run writes fixed
        // values: on the output board bit 1 with zero counters, the pattern decoded back as
        // free-run, and on grabbers single shot with both counters 1953.
        if (adjstate.videomode == 'c') {
            ratecalc(state, kpxvidstate);
        } else if (isCLPusher) {
            kpxvidstate.xcdxxformat.PRINC |= (1 << 1);
            kpxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
            kpxvidstate.xcdxxformat.exsync = 0;
            kpxvidstate.xcdxxformat.prin = 0;

            adjstate.areamode = 'c';
            adjstate.triginput = 'n';
        } else {
            adjstate.areamode = 's';
            adjstate.triginput = 'n';

            kpxvidstate.xcdxxformat.PRINC &= ~(1 << 0);
            kpxvidstate.xcdxxformat.PRINC &= ~(1 << 1);
            kpxvidstate.xcdxxformat.exsync = 1953;
            kpxvidstate.xcdxxformat.prin = 1953;
        }

        // MWETS 512 is written only for mastered line scan with linemode 's', and on CL2E1 series
        // boards the vertical offset is then zeroed.
        kpxvidstate.xcdxxformat.MWETS = 0;
        if ((kpxvidstate.xcdxxformat.PRINC & (1 << 15)) != 0 && adjstate.linemode == 's') {
            kpxvidstate.xcdxxformat.MWETS = 512;
            if (fpgaCL2E1Series(model)) {
                kpxvidstate.vidformat.is.voffset = 0;
            }
        }

        // pixel clock frequency in kHz over 1000
        if (isCLPusher) {
            // For example 40.5 MHz is written as 40500 / 1000, the fraction
            // formatToCameraAndWidgets divides back; the cast drops digits beyond the third
            // decimal.
            kpxvidstate.vidformat.as.pixelclkfreq[0] = (int)(adjstate.camclock * 1000.0);
            kpxvidstate.vidformat.as.pixelclkfreq[1] = 1000;
        } else {
            kpxvidstate.vidformat.is.pixelclkfreq[0] = (int)(adjstate.camclock * 1000.0);
            kpxvidstate.vidformat.is.pixelclkfreq[1] = 1000;
        }

        // PRINC bit 2 is cleared and set again only for negative exposure polarity.
        kpxvidstate.xcdxxformat.PRINC &= ~(1 << 2);
        if (adjstate.expPolarity == 'n') {
            kpxvidstate.xcdxxformat.PRINC |= (1 << 2);
        }

        // Same boards as the test pattern decode.
        if (isCLPusher || model == 66) {
            kpxvidstate.xcdxxformat.TEST = (short)adjstate.testpattern;
        }

        // update the tap arrangement display
        String[] ss = new String[1];
        Frase[] frases = new Frase[1];
        tapDope(adjstate.tapcorrect, ss, frases, null, null, null);
        cnv_tap.setPermutation(ss[0], ss[0].length() > 0);
        cnv_tap.setDescription(frases[0], ss[0].length() == 0);

        // Field periodicity is derived from the bits just written, before the superclass finishes.
        framemode(kpxvidstate);
        super.widgetsToCameraAndFormat(state, kpxvidstate, whoInvoked);
    }

	/**
	 * White balance panel for generic cameras: it offers a single uncorrected mode and no standard
	 * filter, and fills each enumerated combination with neutral color settings.
	 */
	class WhiteBalancePanel
		extends
			PIXCIDXXWhiteBalance3Panel
	{

	public WhiteBalancePanel(
		CameraControlPanel root,
		Kpxlib kpxlib,
		VideoImageObj vidimobj,
		ImageVorkerVideo vidimwork,
	    PIXCIDXXWhiteBalanceParms parms, 
		int options)
	{
		// Adds option 0x1000 to the caller's options.
		super(root, kpxlib, vidimobj, vidimwork, parms, options | 0x1000);
	}

	// Defined to provide corrections modes for the camera.
	@Override
	protected String[]
		_ctmodes()
	{
		// One correction mode, matching _nctmodes.
		return new String[]
		{
			"Uncorrected",
		};
	}

	// Defined to provide number of corrections modes for the camera.
	@Override
	protected int
		_nctmodes()
	{
		return 1;
	}

	// Defined to provide name of filter.
	@Override
	protected String
		nameOfStdFilter()
	{
		return null;
	}

	// Returns true if at supported combination of rgb, color mode, filter rgb.
	@Override
	protected boolean
		enumModeParms(
			int	indx,
			PIXCIDXXWhiteBalanceParms.WBC wbc)
	{
		if (indexToTriplet(indx) == -1) // outside family
		{
			return false;
		}

		// indexToTriplet packs three bytes: the filter minor index in bits 16 to 23, the filter
		// major index in bits 8 to 15 and the Bayer arrangement in bits 0 to 7.
		int filtermin = (indexToTriplet(indx) >> 16) & 0XFF;
		int filtermaj = (indexToTriplet(indx) >> 8) & 0XFF;
		int bayermaj = (indexToTriplet(indx) >> 0) & 0XFF;

		wbc.vidimage = new Kpxvidimage();

		// The Bayer arrangement is set only when option 0x200 is clear; indexes 0 to 4 give 27,
		// 51, 15, 18 and 0, and any other index leaves it unset.
		if ((options & 0x200) == 0)
		{
			// Bayer pattern arrangement
			switch (bayermaj)
			{
				case 0: wbc.vidimage.bp.arg[0] = 27;
					break;

				case 1: wbc.vidimage.bp.arg[0] = 51;
					break;

				case 2: wbc.vidimage.bp.arg[0] = 15;
					break;

				case 3: wbc.vidimage.bp.arg[0] = 18;
					break;

				case 4: wbc.vidimage.bp.arg[0] = 0;
					break;
			}
		}
		
		wbc.vidimage.cs.mode = 0;
			
		// Every filter combination reaches the same settings: color space mode 0, order 1, white
		// balance mode 0, gamma 1000, saturation 100 and an identity correction matrix.
		switch (filtermin * _ncqmodes() + filtermaj)
		{
			case 0: // RGB
			case 1:
			case 2:

			default:
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;
				wbc.vidimage.wb.gamma[0][0] = 1 * 1000;
				wbc.saturation = 100;

				setIdentity(wbc.ccintorgb);
				if (wbc.vidimage.wb.mode != 0)
					LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

				// Copies the row 0 gamma, dark reference, bright target and bright reference
				// values into rows 0 and 1.
				for (int i = 0; i < 2; i += 1)
				{
					wbc.vidimage.wb.gamma[i][0] =
					wbc.vidimage.wb.gamma[i][1] =
					wbc.vidimage.wb.gamma[i][2] =
						wbc.vidimage.wb.gamma[0][0];

					wbc.vidimage.wb.darkreference[i][0] =
					wbc.vidimage.wb.darkreference[i][1] =
					wbc.vidimage.wb.darkreference[i][2] =
						wbc.vidimage.wb.darkreference[0][0];

					wbc.vidimage.wb.brighttarget[i][0] =
						wbc.vidimage.wb.brighttarget[0][0];
					wbc.vidimage.wb.brighttarget[i][1] =
						wbc.vidimage.wb.brighttarget[0][1];
					wbc.vidimage.wb.brighttarget[i][2] =
						wbc.vidimage.wb.brighttarget[0][2];

					wbc.vidimage.wb.brightreference[i][0] =
						wbc.vidimage.wb.brightreference[0][0];
					wbc.vidimage.wb.brightreference[i][1] =
						wbc.vidimage.wb.brightreference[0][1];
					wbc.vidimage.wb.brightreference[i][2] =
						wbc.vidimage.wb.brightreference[0][2];
				}
		}

		// Every combination inside the family is accepted.
		return true;
	}

	} // WhiteBalancePanel

	/**
	 * Sets the field periodicity from timing mode, area mode and PRINC bits 0 and 1: free-run
	 * gives 1; in controlled mode bit 0 with continuous or trigger start gives 8, bit 0 with
	 * single shot 2, bit 1 without bit 0 gives 1, and both clear give 4. Other combinations leave
	 * the value unchanged.
	 */
	private void
		framemode(
			Kpxvidstate	vidstate)
	{
		if (adjstate.videomode == 102)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if (((vidstate.xcdxxformat.PRINC & 1) == 1) &&
			(adjstate.areamode == 99 ||
			adjstate.areamode == 23
			) &&
			adjstate.videomode == 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 8;
		}
		else if (
			((vidstate.xcdxxformat.PRINC & 1) == 1)
			 &&
			adjstate.areamode == 115 &&
			adjstate.videomode == 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if (
			((vidstate.xcdxxformat.PRINC & 3) == 2)
			 &&
			adjstate.videomode == 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if (
			((vidstate.xcdxxformat.PRINC & 3) == 0)
			 &&
			adjstate.videomode == 99)
		{
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	}

	/* Calculate exposure timing. */
	private void
		ratecalc(
			CameraState		camstate,
			Kpxvidstate		vidstate)
	{
		// Turns rate and exposure into the two 16 bit counters and the prescaler: exsync counts
		// the exposure and prin the rest of the period, in steps of pixcistepfactor clocks. For
		// 100 Hz, 2.56 ms, 40 MHz and a step of 1024, the step is 25.6 µs, fac is 100 and efac
		// 290.625, rounded to about 291; formatToCameraAndWidgets decodes t1 + t2 back into the
		// period.
		double t;
		double dt;
		double e;
		double efac;
		double fac;
		double tfp;
		int i;

		// Counters and prescaler bits 7 to 9 are cleared first so results from the previous call
		// cannot mix in.
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;
		vidstate.xcdxxformat.PRINC &= ~(7 << 7);


		/* Pixel clock period in seconds. */
		t = adjstate.pixcistepfactor / (adjstate.camclock * 1.0e6);

		/* Total Frame Period in seconds. */
		tfp = 1.0 / adjstate.framerate;
		// Line scan uses the line rate for the period.
		if (adjstate.scanclass == 1)
		{
			// Line Period in seconds.
			tfp = 1.0 / adjstate.linerate;
		}

		/* Interval Available for Integration in seconds. */
		dt = tfp;
		// The available interval is never negative; an exposure longer than the period makes efac
		// negative, which is raised to 1 below.
		if (dt < 0.0)
			dt = 0.0;

		/* Integration Period in Seconds. */
		e = adjstate.exposure / 1.0e3; 
		
		/* Frame-limited Exposure Count. */
		efac = (dt - e) / t; 

		/* Exposure Count. */
		fac = e / t; 

		/* Adjust to Fit 16 Bit */
		for (i = 0; i < 7; i += 1)
		{
			// Halves both counts until each fits in 16 bits, at most seven times; i ends as the
			// number of halvings and becomes the prescaler power. An exposure of 10 s at 25.6 µs
			// steps is 390625 counts, halved three times to about 48828, so the prescaler is 3 and
			// decodes as 2 to the 3rd, 8.
			if ((int) fac > 65535 || (int) efac > 65535)
			{
				fac = fac / 2;
				efac = efac / 2;
			}
			else
			{
				break;
			}
		}
		// Counts still too large after seven halvings are capped at 65535, and counts below 1 are
		// raised to 1.
		if (efac > 65535)
			efac = 65535;
		if (fac > 65535)
			fac = 65535;

		if (fac < 1)
			fac = 1;
		if (efac < 1)
			efac = 1;

		// i is at most 7, so it fits the three prescaler bits that the decode reads through mask
		// 0x380.
		vidstate.xcdxxformat.PRINC |= i << 7;
		vidstate.xcdxxformat.exsync = (short) IntX.round( fac);
		vidstate.xcdxxformat.prin = (short) IntX.round( efac);
	}

	/* Calculate camera FSM divisor. */
	private int
		fsmDivisor()
	{
		// CL2E1 series boards count in steps of 1024 clocks in area scan and 4 in line scan; D2X
		// CL1 series boards do the same only for the "CL1BSLR" fpga code. Everything else returns
		// 0, which turns continuous area modes into single shot.
		if (fpgaCL2E1Series( model))
		{
			int div = 1024;
			if (adjstate.scanclass == 1)
				div = 4;
			return div;
		}
		
		if (fpgaD2XCL1Series( model))
		{
			String fpgacode = PIXCI.fpgaCode( model, submodel);
			if (fpgacode == null || fpgacode.length() == 0)
				return 0;

			if (fpgacode.equals( "CL1BSLR"))
			{
				int div = 1024;
				if (adjstate.scanclass == 1)
					div = 4;
				return div;
			}
		}

		return 0;
	}

	/**
	 * Handles the driver assistant, the help dialog closing, camera card changes, tap animation
	 * and description, and help; any other input widget is copied into adjstate before the
	 * superclass handles the event.
	 */
	@Override
	public void
		muiAction(
			Object	object,
			Object	p,
			Object	v)
	{
		if (object == this.btn_driverassist)
		{
			// The driver assistant opens with option 320 on Windows and 384 on Linux.
			if (WinPeer.isWindows())
				new XCLIBOpenDriverAssist(MuiDialog.parentMuiFrameOf( this), null, pxlib, 320, true);
			if (WinPeer.isLinux())
				new XCLIBOpenDriverAssist(MuiDialog.parentMuiFrameOf( this), null, pxlib, 384, true);
			return;
		}
		/* Tip dialog closed. */
		synchronized( this)
		{
			// Closing the help dialog clears the field, so the next help press builds a new one.
			if (object instanceof MuiDialog && object == this.dlg_tip)
			{
				this.dlg_tip = null;
				return;
			}
		}
		// Changing the camera card reruns the enabling pass so the tip buttons follow the
		// Configure card.
		if (object.equals( this.camcard))
		{
			setMuiDisable( camstate);
			return;
		}
		if (object.equals( this.btn_tapanimate1))
		{
			this.cnv_tap.animate( 1);
			return;
		}
		if (object.equals( this.btn_tapanimate2))
		{
			this.cnv_tap.animate( 2);
			return;
		}
		if (object.equals( this.btn_tapdescribe))
		{
			this.cnv_tap.describe();
			return;
		}
		if (object.equals( this.btn_std) && p instanceof Integer)
		{
			switch (((Integer) p).intValue())
			{
				// The help dialog is built once, with the text wrapped to half the screen work
				// width and its placeholders filled, and is reshown while it stays open.
				case 512: // help
					synchronized( this)
					{
						if (this.dlg_tip != null)
							this.dlg_tip.setVisible( true);
						else
						{
							Frase frases[] = Frase.roff( MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth() / 2, 
								Frase.format( this.mesgTipHelp,
								new Frase( pxlib.getBoardNameAndNoun()),
								new Frase( pxlib.getBoardName()),
								new Frase( XXAP.getSoftN())
								));

							this.dlg_tip = 
								MuiMesgDialog.makeMuiMesgDialog(
								MuiWindowX.parentMuiWindowOf( this), // MuiFrame
								this, // MuiEvents
								false, // block
								new Frase( MuiWindowX.parentMuiWindowOf( this).getTitle()), // headline frase
								MuiWindowX.parentMuiWindowOf( this).getScriptTitle(), // headline str
								frases,
								MuiStyle.largeLabelFont() // font
								);
						}
					}
					return;
			}
		}
		// Input widgets are copied into adjstate before the superclass handles the event, so its
		// processing sees the new value.
		if (object instanceof MuiInput)
			getMuiInput( object);

		/* Not Matched => Not Us. */
		super.muiAction1( object, p);
	}

    /**
     * Look up the reorder specification, description, offset, step and scale of a tap mode;
     * each non-null output receives its result in element 0 or in its fields.
     */
    void tapDope(int index, String[] copySpec, Frase[] copyHead, Jpxy copyOffset, Jpxy copyStep, Jpxyd copyScale) {
        // Defaults for unknown modes: empty spec and no head, so the describe button stays
        // disabled and the canvas gets a null description; scale 1 and zero step and offset.
        String spec = "";
        Frase head = null;
        Frase tip1 = null;
        Frase tip2 = null;
        Frase tip3 = null;
        Frase tip4 = null;
        Jpxy offset = new Jpxy();
        Jpxy step = new Jpxy();
        Jpxyd scale = new Jpxyd(1.0, 1.0);
        // modes:
        switch (index) {
        // A spec gives XDIM and YDIM, the sensor grid drawn in the lower half of cnv_tap, and
        // optionally IXDIM and IYDIM, the camera grid in the upper half; X= and Y= give, for each
        // sensor position x, y, the camera output position it comes from, with xdim and ydim
        // standing for XDIM and YDIM. Without IXDIM or IYDIM the camera grid is sized from the
        // largest result.
        case 0:
            // no reordering:
            spec = "XDIM=8;YDIM=4;" + "X=x;Y=y;";
            head = mesgNatural;
            break;
        // With xdim 16, sensor columns 0 to 7 come from camera columns 0, 2, ..., 14 and columns 8
        // to 15 from 15, 13, ..., 1, so the two taps read inward from both ends.
        case 1:
            // simple reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)<(xdim/2), ((x)*2), (xdim-1-(x))*2+1 );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            offset.x = 0;
            offset.y = 0;
            step.x = 2;
            step.y = 0;
            break;
        // Sensor (3, 1) comes from camera (1, 3): each sensor line arrives as two camera lines, so
        // the camera grid is 4 × 8 and the scale 2.0 wide by 0.5 high.
        case 2:
            // simple reorder for CFA:
            spec = "XDIM=8;YDIM=4;" + "X=((x)/2);Y=(((y)*2)+((x)&1));";
            head = mesgReorder02;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 2;
            scale.xd = 2.0;
            scale.yd = 0.5;
            break;
        // The converse of case 2: two sensor lines arrive as one camera line, so the scale is 0.5
        // by 2.0.
        case 3:
            // simple reorder for CFA:
            spec = "XDIM=4;YDIM=8;" + "X=(((x)*2)+((y)&1));Y=((y)/2);";
            head = mesgReorder03;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        // Sensor columns 0 to 7 come from even camera columns and 8 to 15 from odd ones, so the
        // camera alternates halves: camera 0 is sensor 0 and camera 1 is sensor 8.
        case 4:
            // reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)<(xdim/2), ((x)*2), 1+(((x)-(xdim/2))*2) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        // The line is mirrored: sensor column 0 comes from camera column 15.
        case 5:
            // reverse the pixels of a x2 tap region:
            spec = "XDIM=16;YDIM=4;" + "X=((xdim)-1-(x));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("2"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        case 6:
            // reorder to even and odd:
            spec = "XDIM=8;YDIM=8;X=x;Y=ifel( ((y)&1), ( ((ydim)/2)+((y)/2) ), ((y)/2) );";
            head = mesgReorder_Y;
            tip1 = mesg2TapOrYlace;
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 2;
            break;
        case 7:
            // four-wide, line rolling pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=((x)/(XDIM/4))+(((x)%(XDIM/4))*4);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        case 8:
            // four-wide, line rolling "paired" pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=ifel(((x)<xdim/2), (((x)&~1)*2)+((x)&1), (xdim-1)-(((((x)-xdim/2)&~1)*2)+(((x)&1)~1)) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        case 19:
            // four-wide, line rolling pixel reorder, each group reversed
            spec = "XDIM=16;YDIM=4;" + "X=ifel((x)<((2*xdim)/4)," + "ifel((x)<((1*xdim)/4), ((0)+((((xdim/4)-1)-(x))*4))," + " ((1)+((((xdim/4)-1+((1*xdim)/4))-(x))*4)) ),"
                    + "ifel((x)<((3*xdim)/4), ((2)+((((xdim/4)-1+((2*xdim)/4))-(x))*4))," + " ((3)+((((xdim/4)-1+((3*xdim)/4))-(x))*4)) )" + " );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        case 21:
            // reorder the pixels to odd and even, each group reversed:
            spec = "XDIM=16;YDIM=4;" + "X=ifel(((x)&1), ((xdim/2)-1-((x)/2)), (xdim/2)+((x)/2));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        case 22:
            // reorder the pixels to center:
            spec = "XDIM=4;YDIM=8;" + "X=x;Y=ifel((y)<(ydim/2), ((y)*2)+(ydim&1), (ydim-1-(y))*2+1-(ydim&1));";
            head = mesgReorder_Y;
            tip1 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 0;
            break;
        // IXDIM 20 fixes a camera line of 20 for 16 sensor pixels: sensor 0 to 7 come from camera
        // 0 to 7 and sensor 8 to 15 from camera 10 to 17, so camera columns 8, 9, 18 and 19 map to
        // no sensor pixel and the scale is 16 / 20 = 0.8.
        case 23:
            spec = "XDIM=16;YDIM=4;IXDIM=20;IYDIM=4;" + "X=(10*((x)/8)+((x)&7));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("10"));
            tip2 = mesgTipMonoBayer;
            step.x = 10;
            step.y = 0;
            scale.xd = 0.8;
            scale.yd = 1.0;
            break;
        case 24:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;" + "X=ifel((y)<(ydim/2)," + "ifel((x)<(xdim/2), 0+((x)*4), 1+(((x)-(xdim/2))*4))," + "ifel((x)<(xdim/2), 2+((x)*4), 3+(((x)-(xdim/2))*4) ));"
                    + "Y=ifel((y)<(ydim/2), (y), (y)-(ydim/2));";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapNN, new Frase("2"), new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        // Three taps: sensor 0 to 3 come from camera 0, 3, 6 and 9, sensor 4 from camera 1 and
        // sensor 8 from camera 2.
        case 25:
            // 12-wide, line rolling pixel reorder
            spec = "XDIM=12;YDIM=4;" + "X=ifel( (x)<(xdim/3), ((x)*3), ifel( (x)<((xdim*2)/3), 1+(((x)-(xdim/3))*3), "
                    + "2+(((x)-((xdim*2)/3))*3) ));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("3"));
            tip2 = Frase.format(mesgTipXdim, new Frase("3"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 3;
            step.y = 0;
            break;
        case 32:
            // reorder the pixels to top and bottom:
            spec = "XDIM=4;YDIM=8;" + "X=(((x)*2)+ifel((y)<(ydim/2),0,1));Y=ifel((y)<(ydim/2),(y), (ydim-1-(y)));";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 33:
            // four-wide, line rolling pixel reorder + two-wide even-odd tap reorder
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)<(xdim/2),"
                    + "ifel( (x)<((xdim*1)/4), ((x)*2), 1+(((x)-((xdim*1)/4))*2) ),"
                    + "ifel( (x)<((xdim*3)/4), (xdim/2)+((x-(xdim/2))*2)," + " (xdim/2)+1+(((x)-((xdim*3)/4))*2) ) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        case 34:
            // three-wide, line rolling pixel reorder with every other group reversed
            spec = "XDIM=36;YDIM=4;"
                    + "X=ifel( "
                    + "(ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) < (xdim/3),"
                    + "((ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) * 3)," + "ifel( "
                    + "(ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) < ((xdim*2)/3),"
                    + "1+(( (ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) -(xdim/3))*3),"
                    + "2+(( (ifel( ((x)/(xdim/18))&1, (xdim/18)*((x)/(xdim/18))+(xdim/18)-1-((x)%(xdim/18)), "
                    + "(x))) -((xdim*2)/3))*3) ));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("3"));
            tip2 = Frase.format(mesgTipXdim, new Frase("18"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 18;
            step.y = 0;
            break;
        case 35:
            // reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)&1, (xdim-(x)), (x));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        case 36:
            // reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x)<xdim/2, (x), xdim-1-((x)-(xdim/2)));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;

        // Sensor x comes from camera 2x on a 16 wide camera grid, giving a scale of 0.5.
        case 37:
            // simple reorder for CFA; stretch out for conversion:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=8;" + "X=x*2;"
                    + "Y=ifel((y)<(ydim/2), ((y)*2)+(ydim&1), (ydim-1-(y))*2+1-(ydim&1));";
            head = (new Frase(""));
            tip1 = Frase.format(mesgTipXdim, new Frase("2"));
            tip2 = mesgTipMonoBayer;
            tip3 = Frase.format(mesgBitConv, new Frase("8"), new Frase("16"));
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 1.0;
            break;

        // Bit conversion modes have no spec, so only their description is shown and the animation
        // buttons stay disabled.
        case 38:
        case 16422:
        case 32806:
            // bizarre 5-bit to 12-bit scaled integer conversion & reorder:
            spec = "";
            head = mesgReorderConv;
            tip1 = Frase.format(mesgTipXdimConv, new Frase("5"));
            tip2 = Frase.format(mesgBitConv, new Frase("16"), new Frase("12"));
            tip3 = mesgTipMonoBayer;
            step.x = 5;
            step.y = 0;
            break;
        case 39:
            // simple reorder for CFA; stretch out for conversion;
            spec = "XDIM=4;YDIM=4;IXDIM=16;IYDIM=4;" + "X=(4*(x));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("4"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            scale.xd = 0.25;
            scale.yd = 1.0;
            break;
        case 41:
            // eight-wide, line rolling pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=((x)/(XDIM/8))+(((x)%(XDIM/8))*8);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8"));
            tip2 = Frase.format(mesgTipXdim, new Frase("8"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        case 48:
            // 4-byte pixel sixteen-wide, fancy line rolling reorder
            spec = "XDIM=32;YDIM=4;" + "X=((x)/(XDIM/16))+(((x)%(XDIM/16))*16);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("16"));
            tip2 = Frase.format(mesgTipXdim, new Frase("16"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 16;
            step.y = 0;
            break;
        case 49:
            // 4-byte pixel sixteen-wide, fancy reverse line rolling reorder
            spec = "XDIM=32;YDIM=4;" + "X=(((16-1)-((x)/(XDIM/16))))+(((x)%(XDIM/16))*16);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("16"));
            tip2 = Frase.format(mesgTipXdim, new Frase("16"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 16;
            step.y = 0;
            break;
        case 50:
            // 2-byte pixel eight-wide, fancy line rolling pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=((x)/(XDIM/8))+(((x)%(XDIM/8))*8);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8"));
            tip2 = Frase.format(mesgTipXdim, new Frase("8"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        case 51:
            // 2-byte pixel eight-wide, fancy reverse line rolling pixel reorder
            spec = "XDIM=16;YDIM=4;" + "X=(((8-1)-((x)/(XDIM/8))))+(((x)%(XDIM/8))*8);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8"));
            tip2 = Frase.format(mesgTipXdim, new Frase("8"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        case 52:
            // fancy reorder and mirror top and bottom of prism:
            spec = "XDIM=4;YDIM=8;" + "X=x;Y=ifel((y)<(ydim/2), (ydim)-2-((y)*2), 1+((y)-(ydim/2))*2);";
            head = mesgReorder_Y;
            tip1 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 0;
            break;
        case 53:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;"
                    + "X=ifel((x)<(xdim/2), ifel((y)<(ydim/2), (x)*4, (x)*4+2), ifel((y)<(ydim/2), (xdim-1-(x))*4+1, (xdim-1-(x))*4+3));"
                    + "Y=ifel((y)<(ydim/2), (y)/1, (ydim-1-(y))/1));";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 54:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=4;" + "X=(x)~1;Y=y;";
            head = mesgReorder_X;
            tip1 = mesgTipMonoBayerRGB;
            step.x = 0;
            step.y = 0;
            break;
        case 55:
            // eight-wide, line rolling pixel reorder in two halves
            spec = "XDIM=64;YDIM=4;X= (((x)%(XDIM/16))*(8*2)) + (((x)%(XDIM/2))/(XDIM/16)) + 8*((x)/(XDIM/2));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8" + "\u00d7" + "2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("16"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        // Odd groups of 64 are reversed: sensor 64 comes from camera 127 and sensor 127 from
        // camera 64.
        case 56:
            // every other group of 64 pixels reversed
            spec = "XDIM=256;YDIM=4;" + "X=ifel( ((x/64)&1)==0, x, (64-1)-(x%64)+64*(x/64) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipGrpN, new Frase("64"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 64;
            step.y = 0;
            break;
        case 57:
            // 10-wide, line rolling pixel reorder
            spec = "XDIM=20;YDIM=4;" + "X=((((x)/(XDIM/10))))+(((x)%(XDIM/10))*10);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("10"));
            tip2 = Frase.format(mesgTipXdim, new Frase("10"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 10;
            step.y = 0;
            break;
        case 65:
            // 5-wide, line rolling pixel reorder
            spec = "XDIM=30;YDIM=4;" + "X=((((x)/(XDIM/5))))+(((x)%(XDIM/5))*5);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("5"));
            tip2 = Frase.format(mesgTipXdim, new Frase("5"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 5;
            step.y = 0;
            break;
        case 66:
            // bizarre 6-bit to 12-bit scaled integer conversion & reorder:
            spec = "";
            head = mesgReorderConv;
            tip1 = Frase.format(mesgTipXdimConv, new Frase("6"));
            tip2 = Frase.format(mesgBitConv, new Frase("8"), new Frase("12"));
            tip3 = mesgTipMonoBayer;
            step.x = 6;
            step.y = 0;
            break;
        case 68:
            // line rolling pixel reorder with pairs of pixels
            spec = "XDIM=16;YDIM=4;" + "X= ((((x)/2)/(XDIM/2/4))+((((x)/2)%(XDIM/2/4))*4))*2+((x)&1);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("8"));
            tip2 = Frase.format(mesgTipXdim, new Frase("8"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 8;
            step.y = 0;
            break;
        case 8231:
            // reorder the pixels to even and odd:
            spec = "XDIM=4;YDIM=4;IXDIM=8;IYDIM=4;" + "X=(2*(x));Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("2"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 1.0;
            break;
        case 12327:
            // reorder the pixels to even and odd:
            spec = "XDIM=4;YDIM=4;IXDIM=8;IYDIM=4;" + "X=(2*(x)+1);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipXdim, new Frase("2"));
            tip2 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 1.0;
            break;
        case 16388:
            // reorder the pixels to even and odd:
            spec = "XDIM=16;YDIM=4;" + "X=ifel( (x/2)<(xdim/4), ((x/2)*2)*2+(x&1), (1+(((x/2)-(xdim/4))*2))*2+(x&1) );Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            break;
        case 16416:
            // reorder pixel pairs from top and bottom halves:
            spec = "XDIM=8;YDIM=8;" + "X=((((x)/2)*4)+((x)&1)+ifel((y)<(ydim/2),0,2));"
                    + "Y=ifel((y)<(ydim/2),(y), (ydim-1-(y)));";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("?"));
            tip2 = Frase.format(mesgTipXdim, new Frase("?"));
            tip3 = mesgTipMonoBayer;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 16437:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;"
                    + "X=ifel((x)<(xdim/2), ifel((y)<(ydim/2), ((xdim/2)-((x)+1))*4, ((xdim/2)-((x)+1))*4+2), ifel((y)<(ydim/2), ((x)-(xdim/2))*4+1, ((x)-(xdim/2))*4+3));"
                    + "Y=ifel((y)<(ydim/2), (ydim/2)-((y)+1), (y)-(ydim/2) );";

            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 16448:
            // simple reorder for CFA:
            spec = "XDIM=4;YDIM=8;" + "X=ifel((y)&1, (x)+(XDIM), (x));Y=((y)/2);";
            head = mesgReorder03;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 32772:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;" + "X=ifel( (y)<(ydim/2), ((x)*2), 1+((x)*2) );"
                    + "Y=ifel( (y)<(ydim/2), ((y)), y-(ydim/2) );";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        // Sensor x comes from camera (x mod 3) × 4 + x / 3 with xdim 12: sensor 1 from camera 4
        // and sensor 3 from camera 1.
        case 32793:
            // reorder the pixels to even and odd:
            spec = "XDIM=12;YDIM=4;" + "X=((x)%3)*(xdim/3)+((x)/3);Y=y;";
            head = mesgReorder_X;
            tip1 = Frase.format(mesgTipTapN, new Frase("3"));
            tip2 = Frase.format(mesgTipXdim, new Frase("3"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 3;
            step.y = 0;
            break;
        case 32821:
            // simple reorder for CFA; stretch out for conversion:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;"
                    + "X=ifel((x)<(xdim/2), ifel((y)<(ydim/2), (x)*4, (x)*4+2), ifel((y)<(ydim/2), (xdim-1-(x))*4+1, (xdim-1-(x))*4+3));"
                    + "Y=ifel((y)<(ydim/2), (ydim/2)-((y)+1), (y)-(ydim/2) );";

            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("4"));
            tip2 = Frase.format(mesgTipXdim, new Frase("4"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 4;
            step.y = 0;
            scale.xd = 0.5;
            scale.yd = 2.0;
            break;
        case 36868:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;" + "X=ifel( (y)<(ydim/2), ((x)*2), 1+((x)*2) );"
                    + "Y=ifel( (y)<(ydim/2), ((ydim/2-1)-(y)), (ydim/2-1)-(y-(ydim/2)) );";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        case 40964:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;" + "X=ifel( (y)<(ydim/2), 1+((x)*2), ((x)*2) );"
                    + "Y=ifel( (y)<(ydim/2), (y), (y)-(ydim/2) );";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
           break;
        case 45060:
            // reorder the pixels to even and odd:
            spec = "XDIM=8;YDIM=8;IXDIM=16;IYDIM=4;" + "X=ifel( (y)<(ydim/2), 1+((x)*2), ((x)*2) );"
                    + "Y=ifel( (y)<(ydim/2), ((ydim/2-1)-(y)), (ydim/2-1)-(y-(ydim/2)) );";
            head = mesgReorder_XY;
            tip1 = Frase.format(mesgTipTapN, new Frase("2"));
            tip2 = Frase.format(mesgTipXdim, new Frase("2"));
            tip3 = mesgTipMonoBayerRGB;
            step.x = 2;
            step.y = 0;
            break;
        default:
            break;
        }

        // Each output is filled only when its argument is non-null, element 0 for the arrays.
        if (copySpec != null) {
            copySpec[0] = spec;
        }
        // The description joins the head with each tip that is set, in order, separated by
        // Frase.ss(); a null head gives a null description.
        if (copyHead != null) {
            if (head == null) {
                copyHead[0] = null;
            }
            else if (tip1 == null) {
                copyHead[0] = (head);
            }
            else if (tip2 == null) {
                copyHead[0] = (Frase.cats(head, Frase.ss(), tip1));
            }
            else if (tip3 == null) {
                copyHead[0] = (Frase.cats(head, Frase.ss(), tip1, Frase.ss(), tip2));
            }
            else if (tip4 == null) {
                copyHead[0] = (Frase.cats(head, Frase.ss(), tip1, Frase.ss(), tip2, Frase.ss(), tip3));
            }
            else {
                copyHead[0] = (Frase.cats(head, Frase.ss(), tip1, Frase.ss(), tip2, Frase.ss(), tip3, Frase.ss(), tip4));
            }
        }
        if (copyOffset != null) {
            copyOffset.x = offset.x;
            copyOffset.y = offset.y;
        }
        if (copyStep != null) {
            copyStep.x = step.x;
            copyStep.y = step.y;
        }
        if (copyScale != null) {
            copyScale.xd = scale.xd;
            copyScale.yd = scale.yd;
        }

    } // end tapDope(...)

	// Checks the requested camera link configuration against the mode bits of the model
	protected boolean clconfigSupported(int value) {
		// The LVDS grabber has no Camera Link mode and always passes; otherwise 'e', 'f', 'm' and
		// 'b' need bits 8, 4, 2 and 1 of fgCLMode, and any other value passes.
		if (isLVDSGrabber)
			return true;

		if (value == 101)
			if ((fgCLMode(model) & 8) == 0)
				return false;
		if (value == 102)
			if ((fgCLMode(model) & 4) == 0)
				return false;
		if (value == 109)
			if ((fgCLMode(model) & 2) == 0)
				return false;
		if (value == 98)
			if ((fgCLMode(model) & 1) == 0)
				return false;
		return true;
	}

	/**
	 * Canvas that draws a pixel reorder: the camera grid in the upper half and the sensor grid in
	 * the lower half, with a trail of recently visited cells. A daemon thread walks one grid to
	 * animate, mouse clicks and drags pick cells, and in describe mode it shows wrapped text
	 * instead.
	 */
	class MultiTapAnimationPanel extends MuiCanvas implements
			MouseListener, MouseMotionListener, Runnable {

		/**
		 * Margin in pixels around each grid.
		 */
		final int pad = 4;
		
		protected String xexp, yexp;
		/**
		 * The o dimensions are the sensor grid (XDIM, YDIM) and the i dimensions the camera grid;
		 * -1 or 0 marks the lack of a valid spec.
		 */
		protected int oxdim, oydim, ixdim, iydim;
		/**
		 * Indexed by ox + oy × oxdim, giving the camera column and line for each sensor cell.
		 */
		protected int[] xmap, ymap;
		protected Font font;
		protected FontMetrics fm;
		protected Frase mesgCamera;
		protected Frase mesgSensor;
		protected int fontheight, fontDescent, fontAscent;
		/**
		 * Trail of the last four sensor cells, newest first; guarded by synchronized(this), since
		 * the animation thread writes it while paint reads it.
		 */
		protected int[] oxfingers, oyfingers;
		public MultiTapAnimationPanel() {
			oxdim = -1;
			oydim = -1;
			ixdim = -1;
			iydim = -1;
			xexp = "";
			yexp = "";
			xmap = new int[0];
			ymap = new int[0];
			oxfingers = new int[] { 0, 0, 0, 0 };
			oyfingers = new int[] { 0, 0, 0, 0 };
			font = MuiStyle.dividerFont();
			fm = this.getFontMetrics(MuiStyle.dividerFont());
			fontheight = 0;
			
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
			fontDescent = fm.getMaxDescent();
			fontAscent = fm.getAscent();
			
			MoiFrases frase = new MoiFrases(this.getClass());
			mesgCamera = frase
					.ftext("Camera's Output & Camera Link Format");
			mesgSensor = frase
					.ftext("Sensor Faceplate & Image Display");
			// The output board's grid titles leave out the camera.
			if (isCLPusher) {
				mesgCamera = frase
						.ftext("Camera Link Format");
				mesgSensor = frase
						.ftext("Sensor Faceplate");
			}
		}
		
		/**
		 * The animation thread is stopped before the canvas goes away.
		 */
		public void dispose() {
			stopp();
			super.dispose();
		}

		protected void finalize() throws Throwable {
			stopp();
			super.finalize();
		}

		/**
		 * Signals the thread to stop, interrupts its sleep and waits for it to end; the wait is
		 * skipped when called from that thread, which would otherwise join itself.
		 */
		private void stopp() {
			Thread t;
			if ((t = thrd) != null && t != Thread.currentThread()) {
				try {
					thrdflag = true;
					t.interrupt();
					t.join();
				} catch (InterruptedException ex) {
				}
			}
			synchronized (this) {
				thrd = null;
			}
		}

		/**
		 * Switches to the description and repaints; a running animation keeps moving the trail but
		 * is not drawn.
		 */
		public void describe() {
			mode = 'd';
			repaint();
		}

		/**
		 * Starts a walk only when none is running, in direction 1 over sensor cells or 2 over
		 * camera cells.
		 */
		public void animate(int direction) {
			synchronized (this) {
				if (thrd != null)
					return; // something is already running
				mode = 'a';
				this.direction = direction;
				thrdflag = false;
				thrd = new Thread(MuiSystem.theDaemonThreadGroup, this,
						MuiSystem.theThreadNamePrefix + "-TapAnimationPanel");
				thrd.setDaemon(true); // prevents this thread from preventing
										// system shutdown
				thrd.start();
			}
		}

		/**
		 * thrdflag and thrd are volatile because the animation thread reads them while the event
		 * thread sets them.
		 */
		protected volatile boolean thrdflag = false;
		protected volatile Thread thrd = null;
		int direction = 0;
		char mode = 'a';// a = animate, d = describe
		Frase description = new Frase("");

		/**
		 * Sets the trail to 0, -1, -2 and -3; the negative cells index outside xmap, so paint
		 * skips them and only cell (0, 0) is drawn at first. Entry 1 gives index -1 + -1 × 16 =
		 * -17 with oxdim 16.
		 */
		private void clearFingers() {
			synchronized (this) {
				for (int i = oxfingers.length - 1; i >= 0; i--) {
					oxfingers[i] = -i;
					oyfingers[i] = -i;
				}
			}
		}

		/**
		 * Moves every entry one place older, dropping the oldest; the caller then writes the
		 * newest into entry 0.
		 */
		private void shiftFingers() {
			synchronized (this) {
				for (int i = oxfingers.length - 1; i > 0; i--) {
					oxfingers[i] = oxfingers[i - 1];
					oyfingers[i] = oyfingers[i - 1];
				}
			}
		}

		/**
		 * Disables the three buttons while walking, then visits cells one by one in row order at
		 * the lowest priority. A zero grid dimension raises ArithmeticException in the modulo,
		 * which ends the walk, and the buttons are enabled again at the end.
		 */
		public void run() {
			btn_tapanimate1.setActive(false, 0);
			btn_tapanimate2.setActive(false, 0);
			btn_tapdescribe.setActive(false, 0);
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			for (int i = 0; !thrdflag; i++) {
				if (direction == 1) {
					try {
						showOfinger(i % oxdim, (i / oxdim) % oydim);
					} catch (ArithmeticException ex) {
						break;
					}
					if (i >= oxdim * oydim - 1)
						break;
				}
				if (direction == 2) {
					try {
						showIfinger(i % ixdim, (i / ixdim) % iydim);
					} catch (ArithmeticException ex) {
						break;
					} catch (ArrayIndexOutOfBoundsException ex) {
						break;
					}
					if (i >= ixdim * iydim - 1)
						break;
				}
				// Sleeps ceil(4000 / camera cell count) ms, so walking the camera grid takes about
				// four seconds; a 16 × 4 grid sleeps 63 ms per cell. An interrupt from stopp just
				// ends the sleep, and the flag then ends the loop.
				try {
					Thread.sleep((int) Math
							.ceil(4000.0 / (ixdim * iydim)));
				} catch (InterruptedException ie) {
				}
			}
			synchronized (this) {
				thrd = null;
			}
			btn_tapanimate1.setActive(true, 0);
			btn_tapanimate2.setActive(true, 0);
			btn_tapdescribe.setActive(true, 0);
		}

		/**
		 * Stores the description; switchMode forces describe mode, and the repaint happens only
		 * when describe mode is current.
		 */
		public void setDescription(Frase description, boolean switchMode) {
			this.description = description;
			if (switchMode)
				mode = 'd';
			if (mode == 'd')
				repaint();
		}

		/**
		 * Parses a tapDope spec, split at ';', into the sensor and camera dimensions and the two
		 * expressions, stopping any running animation first, then evaluates the expressions for
		 * every sensor cell into xmap and ymap. A bad number marks the spec invalid and repaints;
		 * an empty spec leaves the dimensions invalid, which paint shows as a blank canvas.
		 */
		public void setPermutation(String permutation, boolean ifd1) {
			StringTokenizer st = new StringTokenizer(permutation, ";", false);
			this.oxdim = oydim = -1;
			this.iydim = ixdim = 0;
			this.xexp = "";
			this.yexp = "";
			stopp();
			try {
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if (token.startsWith("XDIM="))
						this.oxdim = Integer.parseInt(token.substring(5));
					if (token.startsWith("YDIM="))
						this.oydim = Integer.parseInt(token.substring(5));
					if (token.startsWith("IXDIM="))
						this.ixdim = Integer.parseInt(token.substring(6));
					if (token.startsWith("IYDIM="))
						this.iydim = Integer.parseInt(token.substring(6));
					if (token.startsWith("X="))
						this.xexp = token.substring(2);
					if (token.startsWith("Y="))
						this.yexp = token.substring(2);
				}
			} catch (NumberFormatException nfe) {
				this.oydim = oxdim = -1;
				repaint();
				return;
			}
			// Camera dimensions given in the spec are kept; otherwise they grow to one past the
			// largest value the expressions return.
			boolean ixfixed = ixdim > 0;
			boolean iyfixed = iydim > 0;
			if (oxdim >= 0 && oydim >= 0) {
				xmap = new int[(oxdim) * (oydim)];
				ymap = new int[(oxdim) * (oydim)];
				for (int ox = 0; ox < oxdim; ox++)
					for (int oy = 0; oy < oydim; oy++) {
						int ix = eval(xexp, ox, oy);
						int iy = eval(yexp, ox, oy);
						if (!ixfixed)
							ixdim = Math.max(ixdim, ix + 1);
						if (!iyfixed)
							iydim = Math.max(iydim, iy + 1);
						xmap[ox + oy * oxdim] = ix;
						ymap[ox + oy * oxdim] = iy;
					}
			}
			// The trail restarts at (0, 0) for the new mapping.
			clearFingers();
			if (mode == 'a')
				repaint();
		}

		/**
		 * Paints directly without clearing first, since paint covers the whole area from an
		 * offscreen image; a frozen display is left as it is.
		 */
		public void update(Graphics g) {
			if (MuiAWT.isDisplayFrozen())
				return;
			paint(g);
		}

		/**
		 * Draws into an offscreen image and copies it at once. The canvas must be wider than 8
		 * pixels and each half taller than 8 plus the font height, or nothing is drawn.
		 */
		public void paint(Graphics gx) {
			if (MuiAWT.isDisplayFrozen())
				return;
			Dimension size = getSize();
			if (size.width <= 8 || size.height / 2 <= 8 + fontAscent + fontDescent)
				return;
			Graphics g = null;
			try {
				Image buf = createImage(size.width, size.height);
				if (buf == null)
					return;
				g = buf.getGraphics();
				g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.backColor : getBackground());
				g.fillRect(0, 0, size.width, size.height);
				if (mode == 'a') {
					if (oxdim <= 0 || oydim <= 0 || ixdim <= 0 || iydim <= 0) {
						gx.drawImage(buf, 0, 0, null);
						return;
					}
					// Each grid gets half the height less padding and the title line; cells are
					// width / dim pixels, filled one pixel larger to close gaps.
					int height = size.height / 2 - pad * 2 - fontAscent - fontDescent;
					int width = size.width - pad * 2;
					int left = pad, top = pad + fontAscent + fontDescent;
					int[] ox, oy;
					// The trail is copied under the lock so the thread cannot change it halfway
					// through a frame.
					synchronized (this) {
						ox = oxfingers.clone();
						oy = oyfingers.clone();
					}
					g.setFont(font);
					g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor : getForeground());
					g.drawString(mesgCamera.toString(), left, top - fontDescent);
					g.drawString(mesgSensor.toString(), left, top - fontDescent + size.height / 2);
					// Older trail cells fade: the colour weights are (length - i) / length and (i
					// + 2) / length, 1.0 and 0.5 for the newest of four.
					for (int i = 0; i < ox.length; i++) {
						try {
							int ix = xmap[ox[i] + oy[i] * oxdim];
							int iy = ymap[ox[i] + oy[i] * oxdim];
							if (!MuiStyle.accessibleDefaultColors)
								g.setColor(ColorX.average(
										MuiStyle.activityhighlightColor,
										MuiStyle.backColor,
										(double) (ox.length - i) / ox.length,
										(double) (i + 2) / ox.length));
							else
								g.setColor(ColorX.average(getForeground(),
										getBackground(),
										(double) (ox.length - i) / ox.length,
										(double) (i + 2) / ox.length));

							// Each trail cell is marked twice: at its camera position in the upper
							// grid and its sensor position in the lower grid.
							g.fillRect(left + ix * width / ixdim, top + iy
									* height / iydim, width / ixdim + 1,
									height / iydim + 1);
							g.fillRect(left + ox[i] * width / oxdim, top + oy[i]
									* height / oydim + size.height / 2, width / oxdim
									+ 1, height / oydim + 1);
						} catch (ArrayIndexOutOfBoundsException ebugny) {
						}
					}
					g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor
							: getForeground());
					// Grid lines are drawn only when cells are at least about two pixels wide, so
					// dense grids show as solid areas.
					if (ixdim <= width / 2)
						for (int i = 0; i < ixdim + 1; i++)
							g.drawLine(left + i * width / ixdim, top + 0 * height
									/ iydim, left + i * width / ixdim, top + iydim
									* height / iydim - 1);
					if (iydim <= height / 2)
						for (int i = 0; i < iydim + 1; i++)
							g.drawLine(left + 0 * width / ixdim, top + i * height
									/ iydim, left + ixdim * width / ixdim - 1, top
									+ i * height / iydim);
					if (oxdim <= width / 2)
						for (int i = 0; i < oxdim + 1; i++)
							g.drawLine(left + i * width / oxdim, top + 0 * height
									/ oydim + size.height / 2, left + i * width
									/ oxdim, top + oydim * height / oydim - 1
									+ size.height / 2);
					if (oydim <= height / 2)
						for (int i = 0; i < oydim + 1; i++)
							g.drawLine(left + 0 * width / oxdim, top + i * height
									/ oydim + size.height / 2, left + oxdim * width
									/ oxdim - 1, top + i * height / oydim
									+ size.height / 2);
					// The coordinates of the newest cell are written at the bottom left of each
					// grid over a cleared strip, camera coordinates above and sensor coordinates
					// below.
					try {
						int ix = xmap[ox[0] + oy[0] * oxdim];
						int iy = ymap[ox[0] + oy[0] * oxdim];
						String ifingers = "  " + ix + ", " + iy + " ";
						String ofingers = "  " + ox[0] + ", " + oy[0] + " ";
						g
								.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.backColor
										: getBackground());
						g.fillRect(left, top - fontAscent - fontDescent + height,
								fm.stringWidth(ifingers), fontAscent);
						g.fillRect(left, top - fontAscent - fontDescent + height
								+ size.height / 2, fm.stringWidth(ofingers),
								fontAscent);
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor
								: getForeground());
						g.drawString(ifingers, left, top - fontDescent + height);
						g.drawString(ofingers, left, top - fontDescent + height
								+ size.height / 2);
					} catch (ArrayIndexOutOfBoundsException ebugny) {
					}
					g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor
							: getForeground());
					g.drawRect(left + 0 * width / oxdim - 1, top + 0 * height
							/ oydim - 1 + size.height / 2, oxdim * width / oxdim,
							oydim * height / oydim);
					g.drawRect(left + 0 * width / ixdim - 1, top + 0 * height
							/ iydim - 1, ixdim * width / ixdim, iydim * height
							/ iydim);
					gx.drawImage(buf, 0, 0, null);
				}
				// Describe mode wraps the description to the canvas width and draws one line per
				// row, with baselines at 2, 3, 4 ... times the line height.
				if (mode == 'd') {
					Frase description = this.description;
					if (description != null) {
						g.setColor(!MuiStyle.accessibleDefaultColors ? MuiStyle.foreColor
								: getForeground());
						g.setFont(MuiStyle.largeMesgFont());
						Frase[] ws = Frase.roff(MuiStyle.largeMesgFont(),
								size.width, description);
						FontMetrics fm = this.getFontMetrics(MuiStyle.largeMesgFont());
						for (int i = 0; i < ws.length; i++)
							g.drawString(ws[i].toString(), 0, (2 + i)
									* fm.getHeight());
					}
					gx.drawImage(buf, 0, 0, null);
				}
			} finally {
				// The offscreen graphics are released on every path out of the try.
				if (g != null)
					g.dispose();
			}
		}

		/**
		 * Finds the first sensor cell mapped to camera cell (ix, iy) and makes it the newest trail
		 * entry; a camera cell that no sensor cell maps to leaves the trail unchanged.
		 */
		private void showIfinger(int ix, int iy) throws ArrayIndexOutOfBoundsException {
			for (int ox = 0; ox < oxdim; ox++)
				for (int oy = 0; oy < oydim; oy++)
					if (xmap[ox + oy * oxdim] == ix && ymap[ox + oy * oxdim] == iy) {
						if (ox != oxfingers[0] || oy != oyfingers[0]) {
							synchronized (this) {
								shiftFingers();
								oxfingers[0] = ox;
								oyfingers[0] = oy;
							}
							repaint();
						}
						return;
					}
		}

		/**
		 * Adds sensor cell (ox, oy) to the trail unless it is already the newest.
		 */
		private void showOfinger(int ox, int oy) throws ArrayIndexOutOfBoundsException {
				if (ox != oxfingers[0] || oy != oyfingers[0]) {
					synchronized (this) {
						shiftFingers();
						oxfingers[0] = ox;
						oyfingers[0] = oy;
					}
					repaint();
			}
		}

		/**
		 * Evaluates a spec expression for one sensor cell, with x, y, xdim and ydim bound to the
		 * cell and the sensor grid size; a parse or evaluation error leaves the result at -1.
		 */
		private int eval(String exp, int x, int y) {
			String[] names = new String[] { "x", "y", "xdim", "ydim", null };
			RefFlintVar[] values = new RefFlintVar[] {
				new RefFlintVar(x), new RefFlintVar(y),
				new RefFlintVar(oxdim), new RefFlintVar(oydim), null };
			RefFlintVar result = new RefFlintVar(-1L);
			try {
				Jpxipl2.algexpfton(exp, result, names, values,
						MuiStyle.atonumFormat);
			} catch (JpxerrnoException je) {
			}
			return (int) result.getLong();
		}

		/**
		 * Maps a click to a cell: the lower half picks a sensor cell, the upper half a camera
		 * cell. With width 400 and oxdim 16, a click 100 pixels in picks column 100 × 16 / 400 =
		 * 4, and a click on the right edge gives 16, clamped to 15.
		 */
		public void mouseClicked(MouseEvent evt) {
			Dimension size = getSize();
			Point p = evt.getPoint();
			int height = size.height / 2 - pad * 2 - fontAscent - fontDescent;
			int width = size.width - pad * 2;
			int left = pad, top = pad + fontAscent + fontDescent;
			if (p.x >= left && p.x <= left + width && p.y >= top + size.height / 2
					&& p.y <= top + height + size.height / 2) {
				showOfinger(Math.min(oxdim - 1,
						(p.x - left) * oxdim / width), Math.min(oydim - 1, (p.y
						- size.height / 2 - top)
						* oydim / height));
			} else if (p.x >= left && p.x <= left + width && p.y >= top
					&& p.y <= top + height) {
				try {
					showIfinger(Math.min(ixdim - 1, (p.x - left) * ixdim
							/ width), Math.min(iydim - 1, (p.y - top) * iydim
							/ height));
				} catch (ArrayIndexOutOfBoundsException ebugny) {
				}
			}
		}

		public void mousePressed(MouseEvent evt) {
		}

		public void mouseReleased(MouseEvent evt) {
		}

		public void mouseEntered(MouseEvent evt) {
		}

		public void mouseExited(MouseEvent evt) {
		}

		public void mouseMoved(MouseEvent evt) {
		}

		/**
		 * Dragging updates the cell as a click does, so the mouse can be swept across a grid.
		 */
		public void mouseDragged(MouseEvent evt) {
			mouseClicked(evt);
		}
	}
}

/////////////////////////////////// EOF /////////////////////////////////////////
