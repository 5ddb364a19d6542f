/*
 * Builds and runs the adjustment window for CMV2000/CMV4000 and SV2000 camera submodels on a PIXCI
 * frame grabber. It keeps three states in step: adjstate, which the widgets edit; camstate, the
 * modeled camera; and the grabber's Kpxvidstate. widgetsToCameraAndFormat and
 * cameraToFormatAndWidgets run the forward mapping into bit format, dimensions and the PRINC, prin
 * and exsync registers, with prinExsyncCalc turning exposure and frame rate into 16-bit clock
 * counts. formatToCameraAndWidgets runs the reverse mapping, and all three finish with framemode.
 * Per-unit state outlives the window through the shared keeper: the constructor clones from it and
 * dispose writes back, while nested panels supply canned white balance presets and an auto gain
 * and exposure loop.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**	A GUI for adjusting the parameters of CMV SiliconVideoTM cameras.
	The CMV camera parameters are modeled and nominally set using {@link
	SiliconVideoCMV2000State SiliconVideoCMV2000State}.
*/

class PIXCIDXXSVCMV2000Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
//============
{
/**
 * Shared per-unit store, indexed by getUnitID(), for adjstate, camera, serial, AGC and white
 * balance parameters. The constructor starts from it, and dispose refreshes it so the next window
 * for the same unit resumes where this one stopped.
 */
final PIXCIDXXSVCMV2000Parms keeper = PIXCIDXXSVCMV2000Parms.keeper;

/**	Selects adjstate.bits. */
MuiListInput lst_bits;
/**
 * Bound to adjstate.bitpack. It offers On only on fpgaCL2E1Series models, and setMuiDisable keeps
 * it active only while the bit depth isn't 8.
 */
MuiListInput lst_bitpack;
/**
 * Two Camera Model lists are bound to the same adjstate.cameraAndPixelFormat, one on the Capture -
 * Resolution card and one on the Processing card. getMuiInput takes the value from whichever list
 * reported, and setMuiInput pushes the shared value back into both.
 */
MuiListInput lst_cameramodel1;
MuiListInput lst_cameramodel2;
/**
 * Trigger input codes: 110 None, 43 Rising Edge, 45 Falling Edge, 98 Snap Button. They are
 * translated to and from PRINC bits in the two mapping methods.
 */
MuiListInput lst_triginput;

/**
 * Trigger mode codes: 115 Single Shot, 99 Continuous and, on fpgaCL2E1Series models only, 23 Cont.
 * TrigStart.
 */
MuiDoxInput dox_trigmode;

MuiNumInput ni_framerate;	// Camera frame rate.
MuiNumInput ni_framerate2;	// Camera frame rate.
/**
 * Edits the same adjstate.framerate as the two frame-rate inputs, under the same bounds.
 * flp_framerate shows it in place of ni_framerate for single-shot and edge-triggered modes.
 */
MuiNumInput ni_trigerate;

/**
 * Holds ni_framerate under code 102 and ni_trigerate under code 116 in one slot of the trigger
 * box. setMuiDisable chooses which of the two is shown.
 */
MuiFlip flp_framerate;

/**
 * The constructor also assigns this object to captadjparms, so the base panel and this class work
 * on one adjustment state.
 */
PIXCIDXXSVCMV2000State adjstate;
/**
 * Also stored in the base field camctrl. It supplies infoFrameRate, the serial upload stream and
 * the AGC limits used throughout.
 */
SiliconVideoCMV2000Control pan_camctrl;

int submodel;	// Camera submodel code.
/**
 * Frame grabber model code. It gates the bit packing and Cont. TrigStart options through
 * fpgaCL2E1Series and is the model for default-state lookups when the camera model changes.
 */
int model;

/**
 * card holds the top-level tabs, and card0 holds the Buf, Res and Trig sub-cards inside card's
 * Capt tab. setMuiDisable switches both to reveal the trigger sub-card.
 */
MuiCard card;
MuiCard card0;
/**
 * Help button. muiAction opens the hint page when this button reports tag 512.
 */
MuiStdBtn btn_std;
/**
 * Kept as a field because snapExsyncParameters hands this box to snapParameters.
 */
MuiBoxN box_trig;

/**	Constructor.
	@param parent  The application's main window.
	@param pxlib  The PIXCI&reg; imaging library.
	@param imageobj  The group of PIXCI&reg; units and associated image buffers to adjust,
		or <b>null</b>.
	@param imagevorker  The thread which captures to <i>imageobj</i> buffers.
	@param options  Processing options.
	@param model  The frame grabber model code.
	@param submodel  The camera submodel code.
	@param title  The camera control panel's title.
*/

public PIXCIDXXSVCMV2000Adjust(MuiFrame parent, Kpxlib pxlib,
		VideoImageObj imageobj,  ImageVorkerVideo imagevorker,
		int options, int model, int submodel, String title)
//************
{
// Bit 0x100 is always added to the options passed to the base panel. In the given options, bit 1
// asks for fresh default states instead of the keeper's, and bit 0x40 defers show-and-tell and
// hooks to the caller.
super(parent, pxlib, imageobj, imagevorker, true, options		// XCAPCaptureAdjustPanel
		| 0x100);
// Stored for widgetsToCameraAndFormat, which maps it to its mono or color counterpart when the
// camera model changes.
this.submodel = submodel;
this.model = model;
// Unless bit 1 of options asks for defaults, a clone of the keeper's saved adjstate is used. Edits
// therefore stay out of the keeper until dispose writes them back.
if ((options & 1)==0  &&  keeper.adjstate[getUnitID()] != null)
	captadjparms =  adjstate =
		(PIXCIDXXSVCMV2000State)keeper.adjstate[getUnitID()].clone();
else
	captadjparms =  adjstate =
		new PIXCIDXXSVCMV2000State(submodel);

// {The keepers.}
if ((options & 1)!=0  ||  keeper.camstate[getUnitID()] == null)
	keeper.camstate[getUnitID()] =
		new SiliconVideoCMV2000State(cameraName(submodel));
if ((options & 4)==0  &&  keeper.i2cparm[getUnitID()] != null)
	;
// Whatever the options, the keeper's serial parameters are replaced by a new object built with
// whether a unit image object exists.
keeper.i2cparm[getUnitID()] =
	new KxclibSPISerialControlParms(imageobj != null);
// AGC parameters are created only when defaults are asked for or none are saved, so saved AGC
// settings otherwise carry over.
if ((options & 1)!=0  ||  keeper.agcparm[getUnitID()] == null)
	keeper.agcparm[getUnitID()] =
		new PIXCIDXXSVCMV2000AGCParms();


// {Scratch.}
camstate =
	(SiliconVideoCMV2000State)keeper.camstate[getUnitID()].clone();

// Phrase table for this class, passed to every label and tip below.
MoiFrases frases =
	new MoiFrases(getClass());

// Device info may be null. It is only used to enable Cont. TrigStart when the FPGA level is at
// least 0x25.
Kxcdevinfo devinfo = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());

// {Capture - Resolution panel}
lst_bits = new MuiListInput(this,
	new RefIntVar(adjstate.bits),
	frases, "Bit Depth", MuiStyle.intWidth, true, 32);
// Item values are the bit counts themselves, so adjstate.bits holds 8 or 10 directly.
lst_bits.addItem(frases, "8 Bits",   8);
lst_bits.addItem(frases, "10 Bits",  10);
lst_bits.fixVar();
lst_bits.setTip(frases, "Capture 10 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

// {Capture - Resolution panel}
lst_bitpack = new MuiListInput(this,
	new RefIntVar(adjstate.bitpack),
	frases, "Bit Packing", MuiStyle.intWidth, true, 32);
lst_bitpack.addItem(frases, "Off", 0x0);
// Packing On is offered only where bitdepthToFormat also applies packed memory formats.
if (fpgaCL2E1Series(model))
	lst_bitpack.addItem(frases, "On",  0x1);
lst_bitpack.fixVar();
lst_bitpack.setTip(frases, "With a Bit Depth of 10: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

// {Capture - Resolution panel}
lst_cameramodel1 = new MuiListInput(this,
	new RefIntVar(adjstate.cameraAndPixelFormat),
	frases, "Camera Model", MuiStyle.intWidth, true, 32);

// {Processing panel}
lst_cameramodel2 = new MuiListInput(this,
	new RefIntVar(adjstate.cameraAndPixelFormat),
	frases, "Camera Model", MuiStyle.intWidth, true, 32);

// {Capture - Resolution and Processing panels}
lst_cameramodel1.addItem(frases, "Monochrome", 1);
lst_cameramodel2.addItem(frases, "Monochrome", 1);
// Color entries exist only for color submodels, so on a mono submodel both lists hold just
// Monochrome (1).
if (isColor(submodel)) {
	lst_cameramodel1.addItem(frases, "Color", 67);
	lst_cameramodel2.addItem(frases, "Color", 67);
}
lst_cameramodel1.fixVar();
lst_cameramodel2.fixVar();

// {Capture - Trigger panel: Frame rates.}
ni_framerate =
	new MuiNumInput(this,
		frases, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(adjstate.minFrameRate, adjstate.maxFrameRate),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			786438, 262144, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
		// {webTranslator:OFF}
ni_framerate.setTip(frases, "In Continuous mode where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
		// {webTranslator:ON}

ni_framerate2 =
	new MuiNumInput(this,
		frases, "Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(adjstate.minFrameRate, adjstate.maxFrameRate),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			786438, 262144, 262144),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth, -1069481984);
// Created only to be handed to the camera control for SV submodels; for other submodels it is
// still updated and constrained but not laid out here.
ni_framerate2.setTip(frases, "The camera's frame period or frame rate in Continuous mode.  A longer frame period (slower frame rate) allows for a longer exposure.");

dox_trigmode =
	new MuiDoxInput(this,
		new RefIntVar(adjstate.trigmode),
		-1, true, 131072);
dox_trigmode.addItem(frases, "Single Shot", 115,
	true);
dox_trigmode.addItem(frases, "Continuous", 99,
	true);
// Cont. TrigStart is listed on fpgaCL2E1Series models and enabled when no device info is known or
// the FPGA level is 0x25 or higher.
if (fpgaCL2E1Series(model))
	dox_trigmode.addItem(frases, "Cont. TrigStart",
		23, devinfo==null || devinfo.fpgalevel >= 0x25);
dox_trigmode.fixVar();
		// {webTranslator:OFF}
dox_trigmode.setTip(frases, "Whether or not the frame grabber is to continuously generate periodic exposure pulses.");
		// {webTranslator:ON}

lst_triginput =
	new MuiListInput(this,
		new RefIntVar(adjstate.triginput),
		frases, "Trigger Input", MuiStyle.intWidth, true, 32);
// Each code here must match a case in widgetsToCameraAndFormat's PRINC switch and in the reverse
// decoding, or the selection won't round-trip.
lst_triginput.addItem(frases, "None", 110);
lst_triginput.addItem(frases, "Rising Edge" , 43);
lst_triginput.addItem(frases, "Falling Edge", 45);
lst_triginput.addItem(frases, "Snap Button", "Button", 98);
lst_triginput.fixVar();
lst_triginput.setTip(frases, "How each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

// Same variable and bounds as the frame-rate inputs; only the display format arguments differ.
ni_trigerate =
	new MuiNumInput(this,
		frases, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(adjstate.minFrameRate, adjstate.maxFrameRate),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			786528, 32, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952);
ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

// Tag 512 is the value muiAction checks to open the help page.
btn_std = new MuiStdBtn(this, 512, 64);

flp_framerate = new MuiFlip();
// Codes 102 and 116 must match the values setMuiDisable passes to setFlip.
flp_framerate.addFlip(102,    ni_framerate);
flp_framerate.addFlip(116,   ni_trigerate);

// Additional Capture panel items.
addBayerSharpenWidget(frases);
// The second argument is true only for monochrome submodels.
addOrientWidget(frases, !isColor(submodel));
addBayerAlgWidget(frases);

// {The Controls}
camctrl =
	pan_camctrl =
	new SiliconVideoCMV2000Control(this, (SiliconVideoCMV2000State)camstate,
		keeper.i2cparm[getUnitID()], title, cameraName(submodel),
		(imageobj==null)
		? new KxclibSPISerialControl(pxlib, 0x0,
			pxlib != null ? pxlib.modelName(model) : "", 7, 8, true, "CMV2000")
		: new KxclibSPISerialControl(pxlib, imageobj.getUnitBit(),
			pxlib != null ? pxlib.modelName(model) : "", 7, 8, true, "CMV2000"),
		"",
		    ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0)
		  | ((isSV(submodel)) ? 16384 : 0),
		isSV(submodel) ? ni_framerate2 : null);

// {Auto Gain panel.}
pan_agc =
	new AGCPanel(this, (SiliconVideoCMV2000State)camstate,
		pan_camctrl, keeper.agcparm[getUnitID()],
		keeper.i2cparm[getUnitID()]);

// With null every framerate and camera model branch runs, so adjstate reflects all widgets before
// setMuiDisable reads it.
getMuiInput(null);	// Harvest initial muiinput values, for later setMuiDisable().

// Runs before card and card0 exist, which is why setMuiDisable checks them for null before
// switching tabs.
setMuiDisable(camstate);


// Rows in order: the frame-rate flip, trigger input, then trigger mode.
box_trig =
	new MuiBoxN(frases, "Capture - Trigger", new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_trig, 1,-1, 1,1, 	GridBagConstraints.EAST, flp_framerate);
AwtX.gridBagAdd(box_trig, 1,-1, 2,1,	GridBagConstraints.EAST, lst_triginput);
AwtX.gridBagAdd(box_trig, 1,-1, 2,1,	GridBagConstraints.EAST, dox_trigmode,
		MuiStyle.getScaledVerticalInsets(50));


// Bit packing gets a row only on fpgaCL2E1Series models; btn_aoiall and btn_aoisub come from the
// base panel.
MuiBoxN box_res =
	new MuiBoxN(frases, "Capture - Resolution", new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_res, 0,-1, 1,1,	GridBagConstraints.EAST, lst_bits);
if (fpgaCL2E1Series(model))
	AwtX.gridBagAdd(box_res, 0,-1, 1,1,	GridBagConstraints.EAST, lst_bitpack);
AwtX.gridBagAdd(box_res, 0,-1, 1,1,	GridBagConstraints.EAST, lst_cameramodel1);
AwtX.gridBagAdd(box_res, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
		MuiStyle.getScaledVerticalInsets());
AwtX.gridBagAdd(box_res, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,  btn_aoisub);


// Holds the second Camera Model list with orientation, sharpening and Bayer algorithm widgets.
MuiBoxN box_proc =
	new MuiBoxN(frases, "Processing", new GridBagLayout(), 3407872);
AwtX.gridBagAdd(box_proc, 0,-1, 1,1,	GridBagConstraints.EAST, lst_cameramodel2);
AwtX.gridBagAdd(box_proc, 0,-1, 1,1,	GridBagConstraints.EAST, lst_orient);
AwtX.gridBagAdd(box_proc, 0,-1, 1,1,	GridBagConstraints.EAST, ni_sharpen);
AwtX.gridBagAdd(box_proc, 0,-1, 1,1,	GridBagConstraints.EAST, lst_bayeralg);


// ***** Card layout panel
card0 =
	new MuiCard(393216);
// Buf, Res and Trig sub-cards. setMuiDisable selects Trig by name, so the names must stay in step.
card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
card0.addCard(frases, "Res",  "Capt Res",  box_res);
card0.addCard(frases, "Trig", "Capt Trig", box_trig);

// Top-level tabs. setMuiDisable selects Capt and toggles Clr by these names.
card =
	new MuiCard(1310720);
// The Capt tab shows card0 together with the base panel's box_live.
card.addCard(frases, "Capt",
	new MuiBorderPanel(null, null, new MuiInsetPanel(card0, 4, 0, 0, 0),
		null, box_live));
// The Color tab exists only for color submodels. Otherwise pan_whitebalance2 stays null and
// dispose saves no white balance. Option 0x40 is added to 0x209 for SV submodels.
if (isColor(submodel))
	card.addCard(frases, "Clr", "Color", new MuiBox1(frases, "Color & White Balance",
		(pan_whitebalance2 =
			new WhiteBalanceCMV2000Panel(pan_camctrl,
				pxlib, imageobj, imagevorker,
				keeper.wbparm[getUnitID()],
				0x209 | ((isSV(submodel)) ? 64 : 0)))));
card.addCard(frases, "Proc", box_proc);
card.addCard(frases, "Agc", new MuiBox1(frases, "Auto Gain & Exposure Control", pan_agc));
// Both branches create the gain and offset panel into pan_goc; the compiled version only selects
// the tab name and box title.
if (XXAP.getCompiledVersion() >= 38) {
	card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases, "Flat Field Correction",
		pan_goc =
			new PIXCIDXXGainOffsetPanel(pxlib,
				imageobj, imagevorker)));
} else {
	card.addCard(frases, "Norm", new MuiBox1(frases, "Pixel Normalization",
		pan_goc =
			new PIXCIDXXGainOffsetPanel(pxlib,
				imageobj, imagevorker)));
}
// Preset tab showing the base panel's saved-settings panel.
card.addCard(frases, "Preset", pan_saved);

// *****  Final overall layout

swingSetLayout(new BorderLayout());

// SV submodels get the activity canvas and help button under the camera control; others get the
// camera control alone.
if (isSV(submodel))
	swingAdd(BorderLayout.EAST, new MuiBox1(title,
		new MuiBorderPanel(null, null, pan_camctrl, null,
			new MuiBorderPanel(null, null, pan_camctrl.getActivityCanvas(), btn_std, null))));
else
	swingAdd(BorderLayout.EAST,
		new MuiBox1(title, pan_camctrl));

// The center title is the board name when no unit image object exists, otherwise the configured
// model name for the unit.
swingAdd(BorderLayout.CENTER, new MuiBox1(
	(imageobj==null)
		? pxlib.getBoardName()
		: pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true),
	card));

pack();

setDefaultLocation();

setVisible(true);

// With option 0x40 hooks are not started here, leaving setHooks to the caller.
if ((options & 0x40)==0)
	setHooks();
}



/**
 * Starts show-and-tell only when option 0x40 was given, then lets the base panel turn on its
 * hooks.
 */
@Override protected void setHooks()
//******************************
{
// {turn on Show n' Tell?}
if (((_options & 0x40) !=0)
		&& pan_camctrl instanceof SiliconVideoCMV2000Control)
	pan_camctrl.showAndTell();

super.setHooks();	// {turn on hooks}
}


/**
 * Writes the window's current states back to the keeper for this unit before the base panel
 * disposes. A camera state of another type is ignored, and adjstate is cloned so the saved copy no
 * longer shares the live object.
 */
@Override
public void dispose()
//*******************
{
// {Current v scratch.}
if (pan_camctrl != null) {
	try {
		keeper.camstate[getUnitID()] =
			(SiliconVideoCMV2000State)pan_camctrl.getCameraState();
	} catch (ClassCastException ex) {
		// {Ignored.}
	}
	keeper.adjstate[getUnitID()] =
		(PIXCIDXXSVCMV2000State)adjstate.clone();

	// Serial parameters are saved back only when the control is an RS232-style control.
	if (pan_camctrl instanceof CameraControlRS232) {
		keeper.i2cparm[getUnitID()] = (KxclibSPISerialControlParms)
				pan_camctrl.getRS232Parms();
	}
}

// {Current v scratch.}
if (pan_whitebalance2 != null)
	keeper.wbparm[getUnitID()] =
		pan_whitebalance2.getParmsCopy();

// {Current v scratch.}
if (pan_agc != null)
	keeper.agcparm[getUnitID()] =
		(PIXCIDXXSVCMV2000AGCParms)pan_agc.getParmsCopy();

// Runs last, after every state has been read from the panels.
super.dispose();
}



public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }


@Override
protected void snapExsyncParameters(RefString ret, Object args[])
//***************************************************
{
// Snapshots the parameters shown in the trigger box.
snapParameters(ret, args, box_trig);
}



// ===== MuiInputee

/**	Harvests changes from MUI input widgets into
	<a href="#adjstate">state</a> and others.
	@param src  The reporting MUI widget.
*/

@Override void getMuiInput(Object src)
//************************************
{

// Trigger, bit depth and packing are always read. Frame rate and camera model are read only from
// the reporting widget, so an untouched twin can't overwrite the edit.
adjstate.triginput = lst_triginput.getTheVar().get();
adjstate.trigmode = dox_trigmode.getTheVar().get();

// All three inputs write adjstate.framerate. With src null all three run in order, so
// ni_framerate2's value is the one kept.
if (src==null  ||  src==ni_framerate)
	adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
if (src==null  ||  src==ni_trigerate)
	adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
if (src==null  ||  src==ni_framerate2)
	adjstate.framerate = ((RefDbl)ni_framerate2.getTheVar()).get();

adjstate.bitpack = lst_bitpack.getTheVar().get();
adjstate.bits = lst_bits.getTheVar().get();

// With src null both lists run and lst_cameramodel2's value is kept.
if (src==null  ||  src==lst_cameramodel1)
	adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
if (src==null  ||  src==lst_cameramodel2)
	adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();

super.getMuiInput(src);
}



/**	Propagates changes in <a href="#adjstate">state</a>, etc. to MUI input widgets.
*/

@Override void setMuiInput()
//**************************
{
// One adjstate value feeds both camera model lists and all three frame-rate inputs, keeping the
// twins in step.
lst_bits.updateVar(adjstate.bits);
lst_bitpack.updateVar(adjstate.bitpack);
lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
ni_framerate.updateVar(adjstate.framerate);
ni_trigerate.updateVar(adjstate.framerate);
ni_framerate2.updateVar(adjstate.framerate);
lst_triginput.updateVar(adjstate.triginput);
dox_trigmode.updateVar(adjstate.trigmode);

super.setMuiInput();
}




/**	Enables/disables MUI widgets.

	@param cs  The camera state.
	@param pxstate  The PIXCI&reg; state.
*/

@Override void setMuiDisable(CameraState cs, Kpxvidstate pxstate)
{
SiliconVideoCMV2000State ccs = (SiliconVideoCMV2000State)cs;

// Packing only matters above 8 bits, so the list is active only when bits isn't 8.
lst_bitpack.setActive((adjstate.bits != 8), 0);

// Sharpening and Bayer algorithm apply only to the Color format, code 67.
ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0);
lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);

// Enable/disable "active" cards.
try {
	// Passes whether Color (67) is chosen for the Clr tab. Any IllegalArgumentException, for
	// example with no Clr tab on a mono submodel, is ignored.
	if (card != null)
		card.setDisabledAndUnset(
			adjstate.cameraAndPixelFormat == 67,
			"Clr");
} catch (IllegalArgumentException ex) {
}

// Force change in card display with changes in visibility of some input parameters.
boolean wasSingleShot = ni_framerate.getActive();
// Prior activity is recorded so that only widgets turning on switch the visible card.
boolean wasTriginput = lst_triginput.getActive();
boolean	wasTrigmode = dox_trigmode.getActive();
boolean wasTrigrate = ni_trigerate.getActive();
// Both frame-rate inputs are active only in Continuous (99) with trigger input None (110).
ni_framerate.setActive(
	(adjstate.trigmode == 99
	  &&  adjstate.triginput == 110),
	0
);
ni_framerate2.setActive(
	(adjstate.trigmode == 99
	  &&  adjstate.triginput == 110),
	0
);
lst_triginput.setActive(true, 0);
dox_trigmode.setActive(true, 0);
// Active only in Single Shot (115) with a rising or falling edge input.
ni_trigerate.setActive(
	(adjstate.trigmode == 115
	  &&  (adjstate.triginput == 43
	    ||  adjstate.triginput == 45)),
	0
);
// Continuous with None gives 102, showing ni_framerate. Single Shot or any edge input gives 116:
// trigmode 115 with triginput 43 shows the retrigger period, and so does Cont. TrigStart with an
// edge.
flp_framerate.setFlip
	( adjstate.trigmode != 115
	  &&  adjstate.triginput != 43
	  &&  adjstate.triginput != 45
	  ? 102
	  : 116
	);
// Only a transition from inactive to active jumps to the trigger sub-card, so widgets that stay
// active don't keep pulling the view there.
if (
	(!wasSingleShot && ni_framerate.getActive())
||
	(!wasTriginput && lst_triginput.getActive())
||
	(!wasTrigmode && dox_trigmode.getActive())
||
	(!wasTrigrate && ni_trigerate.getActive())
) {
	// Show the trigger card when one of its widgets becomes active.
	try {
		// Null during the constructor's first call, before the cards are built; unknown card names
		// are ignored by the catch.
		if (card != null  &&  card0 != null) {
			card.setCard("Capt");
			card0.setCard("Trig");
		}
	} catch (IllegalArgumentException ex) {
	}
}

// AGC can act only while the camera's control channel is open or offline.
if (pan_agc != null)
	// {active only when the camera channel is open or offline.}
	pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());

super.setMuiDisable(cs, pxstate);
}




/**	Revises constraints to MUI input widgets.

	@param cs  The camera state.
	@param pxstate  The PIXCI&reg; state.
*/

@Override void setMuiConstraints(CameraState cs, Kpxvidstate pxstate)
//*********************************************************************
{
SiliconVideoCMV2000State ccs =
	(SiliconVideoCMV2000State)cs;

// The floor scales with frames per trigger; for example a minFrameRate of 1 with framespertrigger
// 2 gives 2.
double minframerate = adjstate.minFrameRate  * (double)pxstate.vidformat.is.framespertrigger;

// {Maximum rate as reported by the camera control.}
double maxframerate =
	pan_camctrl.infoFrameRate(ccs);

// All three inputs share one variable, so all three get identical bounds.
ni_framerate.setConstraintsAndFix(
	new MoiConstraintDblFreq(minframerate, maxframerate));
ni_trigerate.setConstraintsAndFix(
	new MoiConstraintDblFreq(minframerate, maxframerate));
ni_framerate2.setConstraintsAndFix(
	new MoiConstraintDblFreq(minframerate, maxframerate));

// Constrain input.
adjstate.framerate =
	Math.min(maxframerate,
		Math.max(minframerate,
			adjstate.framerate));

// adjstate.framerate is already clamped into the new range before the base class runs. For
// example, a maximum of 340 turns a rate of 500 into 340; if the minimum exceeds the maximum, the
// maximum wins.
super.setMuiConstraints(cs, pxstate);
}




/**	From the current PIXCI&reg; state
	<i>pxstate</i>, update the camera state <i>cs</i>, the related
	<a HREF="#adjstate">adjstate</a>
	parameters, and their respective MUI widgets.
*/

@Override void formatToCameraAndWidgets(CameraState cs, Kpxvidstate pxstate)
//***************************************************************************
{
// Reverse mapping from grabber format to camera and adjstate. The pixel clock pair is copied only
// when both parts are non-zero; for example 48000/1000 gives 48.0.
SiliconVideoCMV2000State ccs =
	(SiliconVideoCMV2000State)cs;

// {basic.}
if (pxstate.vidformat.as.pixelclkfreq[0] != 0  &&  pxstate.vidformat.as.pixelclkfreq[1] != 0)
	ccs.pixelClkFreq =
		(double)pxstate.vidformat.as.pixelclkfreq[0]  /  pxstate.vidformat.as.pixelclkfreq[1];


// {HDR: two frames sequentially.}
if (pxstate.vidformat.is.framespertrigger == 1)
	{if (ccs.hdrMode == 102)
		ccs.hdrMode = 0;
	}
else if (pxstate.vidformat.is.framespertrigger == 2)
	{ccs.hdrMode = 102;
	// Two frames per trigger forces HDR mode 102 with a count of 2. One frame resets a previous
	// 102 to 0 but leaves other HDR modes, and other counts change nothing.
	ccs.hdrFrameCount = 2;
	}

// Bit depth comes from the second pixbits entry; bitdepthToFormat writes the same value to both.
adjstate.bits =
		pxstate.vidformat.dat.pixbits[0][0][1];
		// Packing is recovered only above 8 bits. pixmems 4101 or 4099, the packed codes
		// bitdepthToFormat writes, mean bitpack 1; at 8 bits bitpack keeps its old value.
		if (pxstate.vidformat.dat.pixbits[0][0][1] > 8)
			if ((pxstate.vidformat.dat.pixmems[0] == 4101)
			 || (pxstate.vidformat.dat.pixmems[0] == 4099))
				adjstate.bitpack = 1;
			else
				adjstate.bitpack = 0;
// Packs the horizontal factor into the high byte and the vertical into the low byte; for example a
// pixel width of 2 and height of 2 give 0x0202.
ccs.subsample =
		(pxstate.vidformat.pixelwidth[0] << 8) |
		(pxstate.vidformat.pixelheight[0] & 0xff);
// Sensor width equals captured width times the horizontal factor, so 1024 captured at factor 2
// gives 2048.
ccs.aoiWidth =
	pxstate.vidformat.xviddim[1]
	*
	(ccs.subsample >> 8);
// The regions are reset to one only when their summed height disagrees with captured height times
// the vertical factor, so a matching multi-region layout survives.
int aoiheight = ccs.aoiHeight[0];
for (int i=1; i < ccs.aoiN; i++)
	aoiheight += ccs.aoiHeight[i];
if (aoiheight != pxstate.vidformat.yviddim[1] * (ccs.subsample&0xff)) {
	ccs.aoiHeight[0] =
		pxstate.vidformat.yviddim[1]
		*
		(ccs.subsample & 0xff);
	ccs.aoiN = 1;
}

// Only the high byte of scanDirection changes; the low byte, which the AOI code tests for 'T', is
// kept.
if (pxstate.vidimage.mt.arg[0] == '0')
	ccs.scanDirection = (ccs.scanDirection & 0xff) | ('R' << 8);
else
	ccs.scanDirection = (ccs.scanDirection & 0xff) | ('L' << 8);

// Period of one count at four pixels per clock; a pixel clock of 40 gives 4/(40e6) = 1e-7.
double pixelperiod =
	(4.0) / (ccs.pixelClkFreq * 1e6);

// The low 16 bits of exsync and prin are the high and low time counts, and PRINC bits 7-9 hold the
// power-of-two multiplier written by prinExsyncCalc.
int exsyncHTL =
	(pxstate.xcdxxformat.exsync & 0xffff );
int prinLTL =
	(pxstate.xcdxxformat.prin & 0xffff );
int prinMultiplier = 
	(pxstate.xcdxxformat.PRINC & 0x0380) >> 7;
// For example, exsync 1000 at a period of 1e-7 with multiplier 0 gives an exposure of 1e-4.
double exposure =
	exsyncHTL * pixelperiod *
	Math.pow(2, prinMultiplier );
double intrapulse =
	prinLTL * pixelperiod *
	Math.pow(2, prinMultiplier );
// One period is exposure plus gap, scaled by frames per trigger: 1e-4 plus 9e-4 gives 1000, or
// 2000 with two frames per trigger.
double estframerate = 1 / (exposure + intrapulse) * pxstate.vidformat.is.framespertrigger;

adjstate.framerate =
	estframerate;

	// EXSYNC bit 0x40 is set only for Cont. TrigStart by the forward mapping; within that mode
	// PRINC bit 0x10 marks the falling edge.
	if ((pxstate.xcdxxformat.EXSYNC & 0x40) == 0x40 ) {
		switch (pxstate.xcdxxformat.PRINC & 0x10) {
			case 0x00:
				adjstate.triginput = 43;
				break;
			case 0x10:
				adjstate.triginput = 45;
				break;
			}
		adjstate.trigmode = 23;
	} else {
		// Decodes the patterns the forward mapping writes: 0x03 rising and 0x13 falling single
		// shot, 0x02 Continuous with None, 0x00 Snap. Each case also accepts the pattern with the
		// other of bits 0 and 4 toggled.
		switch (pxstate.xcdxxformat.PRINC & 0x13) {
			case 0x00:
			case 0x10:
				adjstate.triginput = 98;
				adjstate.trigmode = 115;
				break;
			case 0x01:
			case 0x03:
				adjstate.triginput = 43;
				adjstate.trigmode = 115;
				break;
			case 0x02:
			case 0x12:
				adjstate.triginput = 110;
				adjstate.trigmode = 99;
				break;
			case 0x11:
			case 0x13:
				adjstate.triginput = 45;
				adjstate.trigmode = 115;
				break;
		}
	}
// Recomputes field periodicity from the decoded trigger mode and the PRINC bits just read.
framemode(pxstate);

super.formatToCameraAndWidgets(cs, pxstate);
}





/**	Converts bit depth into PIXCI&reg; format parts.
	@param ccs  The current camera state.
	@param pxstate  The current PIXCI&reg; state, with parts revised according to
		the bit depth.
*/

private void bitdepthToFormat(SiliconVideoCMV2000State ccs, Kpxvidstate pxstate)
{
// Both pixbits entries get the same depth, which the reverse mapping reads back from the second.
pxstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
pxstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
// 8 bits uses pixmems 1 with 4 in dimension slot 3. 10 or 12 bits uses 2050 with 2. Any other
// depth leaves pixmems and both dimensions unchanged.
if (adjstate.bits == 8)
	{
	pxstate.vidformat.dat.pixmems[0] = 1;
	pxstate.vidformat.xviddim[3] = 4;
	pxstate.vidformat.xdatdim[3] = 4;
	}
else if (adjstate.bits == 10 || adjstate.bits == 12 )
	{
	pxstate.vidformat.dat.pixmems[0] = 2050;
	pxstate.vidformat.xviddim[3] = 2;
	pxstate.vidformat.xdatdim[3] = 2;
	// Packing only on fpgaCL2E1Series models with bitpack 1: 10 bits becomes 4101 with 4, 12 bits
	// becomes 4099 with 2.
	if (fpgaCL2E1Series(model)) {
		if ((adjstate.bitpack == 1) && (adjstate.bits == 10)) {
			pxstate.vidformat.dat.pixmems[0] = 4101;
			pxstate.vidformat.xviddim[3] = 4;
			pxstate.vidformat.xdatdim[3] = 4;
		} else if ((adjstate.bitpack == 1) && (adjstate.bits == 12)) {
			pxstate.vidformat.dat.pixmems[0] = 4099;
			pxstate.vidformat.xviddim[3] = 2;
			pxstate.vidformat.xdatdim[3] = 2;
		}						
	}
	}
}




/**	From the current modeled camera state <i>cs</i>, update the
	<a HREF="#pxstate">pxstate</a>
	parameters and the respective MUI widgets.
*/

@Override void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate pxstate)
//***************************************************************************
{
SiliconVideoCMV2000State ccs =
	(SiliconVideoCMV2000State)cs;

// The clock is stored in thousandths over 1000, so 48.5 becomes 48500/1000 and finer digits are
// rounded away.
pxstate.vidformat.is.pixelclkfreq[0] = IntX.round(ccs.pixelClkFreq * 1000.0);
pxstate.vidformat.is.pixelclkfreq[1] = 1000;
pxstate.vidformat.as.pixelclkfreq[0] = IntX.round(ccs.pixelClkFreq * 1000.0);
pxstate.vidformat.as.pixelclkfreq[1] = 1000;
// Bit format comes first so the dimension and register steps below see the new pixmems.
bitdepthToFormat(ccs, pxstate);
// Both factors must be non-zero, since the heights and widths below are divided by them.
int ssx = (ccs.subsample >> 8);
int ssy = (ccs.subsample &0xff);
// Captured height is the summed region heights over the vertical factor; for example 1088 at
// factor 2 gives 544.
int roiheight = ccs.aoiHeight[0];
for (int i=1; i < ccs.aoiN; i++) {
	roiheight += ccs.aoiHeight[i];
}
pxstate.vidformat.yviddim[1] = roiheight / ssy;

pxstate.vidformat.xviddim[1] = ccs.aoiWidth / ssx;
pxstate.vidformat.pixelwidth[0] = ssx;
pxstate.vidformat.pixelwidth[1] = 1;
pxstate.vidformat.pixelheight[0] = ssy;
pxstate.vidformat.pixelheight[1] = 1;

// Inverse of the reverse mapping: 'R' in the high byte writes '0', anything else writes '1'.
if ((ccs.scanDirection >> 8 ) == 'R' )
	pxstate.vidimage.mt.arg[0] = '0';
else
	pxstate.vidimage.mt.arg[0] = '1';

// These three camera fields are set to the same values on every forward mapping.
ccs.outputMode          = 0x0010;
ccs.bitMode             = 0x000a;
ccs.adcResolution       = 0x000a;

// Two frames per trigger only for HDR mode 102 with a count of 2, mirroring
// formatToCameraAndWidgets.
pxstate.vidformat.is.framespertrigger =
	( ccs.hdrMode == 102 &&
		ccs.hdrFrameCount == 2 )
	? 2
	: 1;

// Registers are computed before framemode, which reads PRINC.
prinExsyncCalc(cs, pxstate);
framemode(pxstate);
super.cameraToFormatAndWidgets(cs, pxstate);
}







/**	From the current MUI and
	<a HREF="#adjstate">adjstate</a>
	parameters, changed with respect to prior configuration
	<i>src</i>, update the
	<a HREF="#pxstate">pxstate</a>
	parameters based upon
	<i>cs</i>
	(forward mapping).
*/

@Override void widgetsToCameraAndFormat
	(CameraState cs, Kpxvidstate pxstate, Object src)
//**********************************
{
SiliconVideoCMV2000State ccs =
	(SiliconVideoCMV2000State)cs;

// {On change of camera color model, import the default state of the
//  corresponding mono or color submodel, except dimensions.}
if ((src==lst_cameramodel1  ||  src==lst_cameramodel2)  &&  pxlib != null) {
	// initStateCopy fills a scratch state with the library defaults for the counterpart submodel.
	// Only Bayer pattern, color space, data format and offsets are taken, as object references. A
	// JpxerrnoException is logged and the mapping continues; an unknown submodel's
	// IllegalArgumentException isn't caught here.
	try {
		Kpxvidstate fromkpx = new Kpxvidstate();
		Kpxdevinfo devinfo = new Kpxdevinfo();
		devinfo.model = model;
		// With a format other than 1 or 67, devinfo.submodel keeps its initial value.
		switch (adjstate.cameraAndPixelFormat) {
		case 1:
			devinfo.submodel = monoModelOf(submodel);
			break;
		case 67:
			devinfo.submodel = colorModelOf(submodel);
			break;
		}
		pxlib.initStateCopy(
			0, 0, fromkpx,
			devinfo,
			"default",
			31232
		);

		pxstate.vidimage.bp = fromkpx.vidimage.bp;
		captadjparms.bayeralg = pxstate.vidimage.bp.arg[0];
		pxstate.vidimage.cs = fromkpx.vidimage.cs;

		// {Adjust: Pick up revised format.}
		pxstate.vidformat.dat	= fromkpx.vidformat.dat;

		pxstate.vidformat.xvidoffset	= fromkpx.vidformat.xvidoffset;
		pxstate.vidformat.yvidoffset	= fromkpx.vidformat.yvidoffset;
		} catch (JpxerrnoException ex) {
			ErrLog.post(this, ex);
		}
	}

// Bit depth changed..
if (adjstate.bits == 12) {
	// A 12-bit depth is folded to 10 before the format is built.
	adjstate.bits = 10;
}

// 8 pixels per clock at 8 bits, 4 at 10 bits.
pxstate.vidformat.is.pixelsperclock = 8;
if (adjstate.bits == 12 || adjstate.bits == 10) {
	pxstate.vidformat.is.pixelsperclock = 4;
}

bitdepthToFormat(ccs, pxstate);

// PRINC is rebuilt from scratch on every call with 0x800 set, and prin's low 16 bits are cleared.
// Trigger and multiplier bits are then added below and in prinExsyncCalc.
pxstate.xcdxxformat.PRINC = 0;
pxstate.xcdxxformat.prin &= ~0xffff;
pxstate.xcdxxformat.PRINC |= 0x800;

// Choosing an edge input outside Cont. TrigStart switches the mode to Continuous.
if (src==lst_triginput
		&&  (adjstate.triginput == 43
		  || adjstate.triginput == 45)) {
	if (adjstate.trigmode != 23) {
		adjstate.trigmode = 99;
		}
}

// Choosing Continuous resets the input to None, and Single Shot resets it to Snap Button.
if (src==dox_trigmode && pxlib != null) {
	if (adjstate.trigmode == 99)
		adjstate.triginput = 110;
	if (adjstate.trigmode == 115)
		adjstate.triginput = 98;
}

// Continuous sets PRINC bit 1; the switch below may set it again or clear it.
if (adjstate.trigmode == 99)
	pxstate.xcdxxformat.PRINC |= 0b10;

// Rising sets bits 0 and 1 and clears 0x10, while Falling sets all three. Snap clears bits 0 and
// 1, and None clears only bit 0, keeping Continuous's bit 1. For example, Continuous with None
// yields 0x802.
if (adjstate.trigmode != 23) {
	switch (adjstate.triginput) {
		case 43:
			pxstate.xcdxxformat.PRINC |= 0b10;
			pxstate.xcdxxformat.PRINC |= 0b01;
			pxstate.xcdxxformat.PRINC &= ~0b10000;
			break;
		case 45:
			pxstate.xcdxxformat.PRINC |= 0b10;
			pxstate.xcdxxformat.PRINC |= 0b01;
			pxstate.xcdxxformat.PRINC |= 0b10000;
			break;
		case 98:
			pxstate.xcdxxformat.PRINC &= ~0b1;
			pxstate.xcdxxformat.PRINC &= ~0b10;
			break;
		case 110:
			pxstate.xcdxxformat.PRINC &= ~0b1;
			break;
	}
	pxstate.xcdxxformat.EXSYNC &= ~0x40;
} else {
	// Cont. TrigStart is marked by EXSYNC bit 0x40 and PRINC bit 1, plus 0x10 for a falling edge.
	pxstate.xcdxxformat.EXSYNC |= 0x40;
	pxstate.xcdxxformat.PRINC |= 0b10;
	if (adjstate.triginput == 45)
		pxstate.xcdxxformat.PRINC |= (0b10 | 1 << 4);
}

// Register counts are computed after the trigger bits, and framemode last because it reads them.
prinExsyncCalc(cs, pxstate);

framemode(pxstate);	
super.widgetsToCameraAndFormat(cs, pxstate, src);
}


/**	Computes suitable pxstate PRINC, prin, and exsync for the
	current exposure and frame rate of the camera state.
	@param cs  The camera state.
	@param pxstate  The current PIXCI&reg; state, with parts revised according to
		state
*/

@Override protected void prinExsyncCalc
	(CameraState cs, Kpxvidstate pxstate)
//*****************************************
{
SiliconVideoCMV2000State ccs =
	(SiliconVideoCMV2000State)cs;

// Clears the multiplier in PRINC bits 7-9 and the low 16 bits of prin and exsync before they are
// recomputed.
pxstate.xcdxxformat.PRINC &= ~(0b111 << 7 ); // multiplier
pxstate.xcdxxformat.prin &= ~(0xffff); // LTL
pxstate.xcdxxformat.EXSYNC &= ~(0x000); // unchanged
pxstate.xcdxxformat.exsync &= ~(0xffff); // HTL

// {Use the rate reported by the camera control.}
adjstate.maxFrameRate = 	pan_camctrl.infoFrameRate( ccs );
// The rate is first capped at the maximum the camera control reports for the current camera state.
adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxFrameRate);

int mult = 0;

// Count period, the same formula formatToCameraAndWidgets uses for the reverse mapping.
double pixelperiod =
	(4) / (ccs.pixelClkFreq * 1e6);
	
// ccs.exposure is scaled by 1/1000 into the unit of pixelperiod.
double exposure = ccs.exposure / 1000.0 ;
// The gap is one frame period minus exposure, floored at 0; a rate of 100 with one frame and
// exposure 0.004 gives 0.006.
double intrapulse = Math.max(0, (1 / (adjstate.framerate / pxstate.vidformat.is.framespertrigger ) - (exposure )));

double exposureclk = exposure / pixelperiod;
double intrapulseclk = Math.max(0, intrapulse / pixelperiod);

// Halves both counts together until both fit 16 bits or the multiplier reaches 7; an exposure of
// 200000 counts needs multiplier 2 (100000, then 50000).
while( ( mult < 7 ) 
	&& ( !( exposureclk <= 0xffff ) || !( intrapulseclk <= 0xffff ) ) ) {
	mult++;
	exposureclk = exposureclk / 2; 
	intrapulseclk  = intrapulseclk / 2;
}

// Counts still too large after seven halvings are clamped at 0xffff.
exposureclk = Math.min(exposureclk, 0xffff);
intrapulseclk = Math.min(intrapulseclk, 0xffff);
	
// An edge trigger outside Cont. TrigStart gets a gap of one count.
if ((adjstate.triginput == 43 
  ||  adjstate.triginput == 45)
	&& adjstate.trigmode != 23 )  
		intrapulseclk = 1;

// Neither count may be below one.
intrapulseclk = Math.max(intrapulseclk, 1);		// no less than minimum.
exposureclk 	= Math.max(exposureclk, 1); // no less than minimum.

// The short cast keeps the low 16 bits, so a count of 0xffff is stored as -1.
pxstate.xcdxxformat.PRINC |= mult << 7;;
pxstate.xcdxxformat.exsync = (short) IntX.round(exposureclk);
pxstate.xcdxxformat.prin = (short) IntX.round(intrapulseclk);

// Snap Button in Single Shot reports the camera's maximum rate times frames per trigger, with a
// gap of one count.
if (adjstate.trigmode == 115  &&  adjstate.triginput == 98) {
	// {Snap button: rate is the camera's maximum.}
	adjstate.framerate = adjstate.maxFrameRate * pxstate.vidformat.is.framespertrigger;
	pxstate.xcdxxformat.prin = 1;
} 

// For example, 1000 plus 9000 counts at 1e-7 gives 1000, doubled with two frames per trigger.
pxstate.vidformat.is.framerate = IntX.doubleToRatio(
((double)1 / ( exposureclk*pixelperiod + intrapulseclk*pixelperiod )) * pxstate.vidformat.is.framespertrigger, 1073741824, 0);
}


/**
 * Bit 0 with Continuous or TrigStart gives 8, and bit 0 with Single Shot gives 2. Bit 1 alone
 * gives 1, and neither bit gives 4. Bit 0 with any other mode leaves the value unchanged.
 */
private void framemode (Kpxvidstate pxstate) 
{
	SiliconVideoCMV2000State ccs =
		(SiliconVideoCMV2000State)camstate;
		if (
			((pxstate.xcdxxformat.PRINC & 0b01 ) == 1)
			&& 	((adjstate.trigmode == 99)
				||	(adjstate.trigmode == 23))	
			) { 			
		pxstate.vidformat.is.fieldperiodicity = 8; 
	} else if (((pxstate.xcdxxformat.PRINC & 0b01 ) == 1)
			&& (adjstate.trigmode == 115)) { 	
			pxstate.vidformat.is.fieldperiodicity = 2; 
	} else if ((pxstate.xcdxxformat.PRINC & 0b11 ) == 0b10) { 	// trigger repeat.
			pxstate.vidformat.is.fieldperiodicity = 1; 
	} else if ((pxstate.xcdxxformat.PRINC & 0b11 ) == 0b00) {
			pxstate.vidformat.is.fieldperiodicity = 4;
	}
}



/**
 * Always adds one option bit to those passed for the AOI graphic window.
 */
@Override protected long aoiGraphicWindowOptions
	(long options)
//*****************************************
{
return
	(options | 0x80000000000000L);
}



/**	Transfers from aoi MUI widgets to the pxstate and camera.
	@param cs  The camera state.
	@param pxstate  The current PIXCI&reg; state, with parts revised according to
		state
	@param cvrt1  A window.
	@param cvrtL1  A window.
	@param cvrta  The desired AOI, or <b>null</b> for the full AOI.
*/

@Override
protected void aoiToWidgetsAndCameraAndFormat
	(CameraState cs, Kpxvidstate pxstate, Jpxywindow cvrt1, Jpxywindow cvrtL1, Jpxywindow cvrta)
//************************************************************************************
{
SiliconVideoCMV2000State ccs =
	(SiliconVideoCMV2000State)cs;

// The vertical subsample factor is the low byte of subsample.
int aoiscale = (ccs.subsample & 0xff);
// A null window restores the full sensor as a single region.
if (cvrta == null) {
	ccs.aoiLeft = 0;
	ccs.aoiTop[0] = 0;
	ccs.aoiWidth = ccs.MAXWIDTH;
	ccs.aoiHeight[0] = ccs.MAXHEIGHT;
	ccs.aoiN = 1;
} else {
	// Only the vertical AOI can change; left and width stay at the full sensor.
	ccs.aoiLeft = 0;											// Fixed
	ccs.aoiWidth = ccs.MAXWIDTH;								// Fixed
	// Step is the lcm of the factor and ydatdim[3], at least 1. Top and height round down to
	// multiples, height at least one step: factor 2 with dim 4 gives step 4, and nwy 101 gives
	// 202, so top 200.
	int aoistep = Math.max(1, pxstate.vidformat.ydatdim[3]);
	aoistep = IntX.lcm(aoiscale, aoistep);
	ccs.aoiTop[0] = aoistep * ((aoiscale * cvrta.nwy) / aoistep);
	ccs.aoiHeight[0] = Math.max(
		aoistep,
		aoistep * ((aoiscale * cvrta.ydim()) / aoistep)
	);
	// Unless the low byte is 'T', top is measured from the other edge: 1088 - 200 - 400 gives 488.
	if ((ccs.scanDirection & 0xff) != 'T')
		ccs.aoiTop[0] = ccs.MAXHEIGHT - ccs.aoiTop[0] - ccs.aoiHeight[0];		// inverted.
	ccs.aoiN = 1;
}

pxstate.vidres.x.setmaxdatsamples = 3;
pxstate.vidres.x.setmaxvidsamples = 3;
pxstate.vidres.y.setmaxdatsamples = 3;
pxstate.vidres.y.setmaxvidsamples = 3;

// Captured height is the region height over the factor.
pxstate.vidformat.yviddim[1] = ccs.aoiHeight[0] / aoiscale;

// Revalidates the camera control's height input against the new region.
pan_camctrl.setStateConstraints( pan_camctrl.ni_aoiHeight[0], ccs);
}



/**	Return an indication of whether the current <i>pxstate</i>
	allows capture of a partial AOI.
	@param cs  The camera state.
	@param pxstate  The current PIXCI&reg; state.
	@return whether capture of a partial AOI enabled.
*/

@Override
protected boolean isCaptureSubEnabled(CameraState cs, Kpxvidstate pxstate)
//************************************************************
{
SiliconVideoCMV2000State ccs =
	(SiliconVideoCMV2000State)cs;

// True only while both sample counts equal the full height over the factor, for example 544 for
// 1088 at factor 2.
int aoiscale = (ccs.subsample & 0xff);
return	pxstate.vidres.y.vidsamples	== ccs.MAXHEIGHT / aoiscale
	&&	pxstate.vidres.y.datsamples	== ccs.MAXHEIGHT / aoiscale;
}



/**	Return an indication of whether the current <i>pxstate</i>
	allows capture of the full AOI.

	@param cs  The camera state.
	@param pxstate  The current PIXCI&reg; state.
	@return whether capture of the full AOI enabled.
*/

@Override
protected boolean isCaptureAllEnabled(CameraState cs, Kpxvidstate pxstate)
//************************************************************
{
SiliconVideoCMV2000State ccs =
	(SiliconVideoCMV2000State)cs;

int aoiscale = (ccs.subsample & 0xff);
// HDR mode 105 treats the vertical factor as 2. The result is true when the capture matches the
// format's dimensions but isn't already the full height.
if (ccs.hdrMode == 105)
	aoiscale = 2;

return	pxstate.vidres.x.vidsamples	== pxstate.vidformat.xviddim[1]
	&&	pxstate.vidres.y.vidsamples	== pxstate.vidformat.yviddim[1]

	&&	(pxstate.vidres.y.vidsamples != ccs.MAXHEIGHT / aoiscale
	  ||  pxstate.vidres.y.datsamples != ccs.MAXHEIGHT / aoiscale);
}




@Override
public void muiAction(Object target, Object vartag, Object ivar)
{
// The help button returns before any harvest; other tags fall through to the normal path.
if (target.equals(btn_std)
			&&  vartag instanceof Integer)
	switch (((Integer)vartag).intValue()) {
	case 512:
		{
		JEditorX.browseHTML(this, XXAP.theMainFrameApparent,
			XXAP.getHelpPath("sv2kshint.htm"));
		}
		return;
	default:
		break;
	}

// Input widgets are harvested into adjstate before the base panel acts on the change.
if (target instanceof MuiInput)
	getMuiInput(target);

super.muiAction1(target, vartag);
}








/**
 * Only submodels 32819 and 32820 count as SV; unknown codes give false.
 */
private boolean isSV(int submodel) {
	switch (submodel) {
		case 17409:
			return false;
		case 17410:
			return false;
		case 17411:
			return false;
		case 17412:
			return false;
		case 32819:
			return true;
		case 32820:
			return true;
		default:
			return false;
	}
}

/**
 * 17410, 17412 and 32820 are color; unknown codes give false.
 */
private boolean isColor(int submodel) {
	switch (submodel) {
		case 17409:
			return false;
		case 17410:
			return true;
		case 17411:
			return false;
		case 17412:
			return true;
		case 32819:
			return false;
		case 32820:
			return true;
		default:
			return false;
	}
}

/**
 * CMV submodels map to 17409 and SV ones to 32819; an unknown code throws
 * IllegalArgumentException.
 */
private int monoModelOf(int submodel) {

	switch (submodel) {
		case 17409:
			return 17409;
		case 17410:
			return 17409;
		case 17411:
			return 17409;
		case 17412:
			return 17409;
		case 32819:
			return 32819;
		case 32820:
			return 32819;
		default:
			throw new IllegalArgumentException();
	}
}

/**
 * CMV submodels map to 17410 and SV ones to 32820; an unknown code throws
 * IllegalArgumentException.
 */
private int colorModelOf(int submodel) {

	switch (submodel) {
		case 17409:
			return 17410;
		case 17410:
			return 17410;
		case 17411:
			return 17410;
		case 17412:
			return 17410;
		case 32819:
			return 32820;
		case 32820:
			return 32820;
		default:
			throw new IllegalArgumentException();
	}
}

/**
 * Unknown submodels get an empty name.
 */
private String cameraName(int submodel) {
	switch (submodel) {
		case 17409:
			return "CMV2000";
		case 17410:
			return "CMV2000C";
		case 17411:
			return "CMV4000";
		case 17412:
			return "CMV4000C";
		case 32819:
			return "SV2000";
		case 32820:
			return "SV2000C";
		default:
			return "";
	}
}



/**	Export the current camera's state into the {@link Kpxcamcntl Kpxcamcntl} control.*/

@Override
protected void exportCameraToFormat(CameraState cs, Kpxvidstate pxstate)
// *********************************************************************
{
// Without a camera control the format keeps its control data.
if (pan_camctrl == null)
	return;

try {
	// Keeps the first cntlcntinit bytes, drops anything after them and appends the upload stream.
	// For example, 10 initial bytes plus 6 upload bytes give 16 bytes with cntlcntadj 6. A serial
	// error is logged before the format changes.
	int cntlcntinit = pxstate.camcntl.cntlcntinit;
	byte[] upload = pan_camctrl.getUploadDataStream();
	byte[] combined = new byte[cntlcntinit + upload.length];
	System.arraycopy(pxstate.camcntl.cntldata8, 0, combined, 0, cntlcntinit);
	System.arraycopy(upload, 0, combined, cntlcntinit, upload.length);
	pxstate.camcntl.cntldata8 = combined;
	pxstate.camcntl.cntlcntadj = upload.length;
} catch (SerialControlException ex) {
	ErrLog.post(this, ex);
}
}



/**	Download the camera's state from a {@link Kpxcamcntl Kpxcamcntl} control.
	@param cs  The camera state.
	@param pxcamcntl  The PIXCI&reg; control.
*/

@Override
void downloadFormatToCamera(CameraState cs, Kpxcamcntl pxcamcntl)
// *************************************************
{
// Inverse of exportCameraToFormat. Only when cntlmode is 5 and adjusted bytes exist, the bytes
// after cntlcntinit are sent back to the camera control.
if (pan_camctrl == null)
	return;

// Upload the adjusted control data, if any, to the camera.
if (pxcamcntl.cntlmode == 5  &&  pxcamcntl.cntlcntadj != 0) {
	try {
		byte[] b = new byte[pxcamcntl.cntlcntadj];
		System.arraycopy(pxcamcntl.cntldata8, pxcamcntl.cntlcntinit, b, 0, b.length);
		pan_camctrl.setUploadDataStream(b);
	} catch (SerialControlException ex) {
		ErrLog.post(this, ex);
	}
	return;
}
}


// ===== White Balance panel


/**	A white balance panel for the SiliconVideo<sup><font size=-2>TM</font></sup>
	CMV cameras, with preset color corrections.
*/

class WhiteBalanceCMV2000Panel
	extends PIXCIDXXWhiteBalance3Panel
//============
{

public WhiteBalanceCMV2000Panel(CameraControlPanel pan_camctrl,
				Kpxlib pxlib, VideoImageObj imageobj,  ImageVorkerVideo imagevorker,
				PIXCIDXXWhiteBalanceParms parm, int options)
//*****************************
// Constructor.
{
// Bit 0x1000 is always added to the given options.
super(pan_camctrl, pxlib, imageobj, imagevorker, parm, (options | 0x1000));
}



/**	Camera specific routine to generate canned white balance data
	for a mode index.

	<p>Designed for override.
*/

@Override
protected boolean enumModeParms(int modeindex, PIXCIDXXWhiteBalanceParms.WBC wbc)
//******************
{
// A triplet of -1 means the index has no preset, so false is returned and wbc is left untouched.
if (indexToTriplet(modeindex) == -1)
	return	false;

// The triplet packs three byte fields, unpacked to select the Bayer pattern and the preset below.
int hdrmode 	= (indexToTriplet(modeindex) >> 16 ) & 0xff;
int ctemp			= (indexToTriplet(modeindex) >>  8 ) & 0xff;
int bayerpat 	= (indexToTriplet(modeindex) >>  0 ) & 0xff;

wbc.vidimage = new Kpxvidimage();

// The Bayer pattern is set only when option bit 0x200 is clear; values outside 0-4 leave it unset.
if ((options & 0x200)==0)
	switch (bayerpat) {
	case 0:
		wbc.vidimage.bp.arg[0] = '\033';
		break;
	case 1:
		wbc.vidimage.bp.arg[0] = '3';
		break;
	case 2:
		wbc.vidimage.bp.arg[0] = '\017';
		break;
	case 3:
		wbc.vidimage.bp.arg[0] = '\022';
		break;
	case 4:
		wbc.vidimage.bp.arg[0] = '\000';
		break;
	}

// -----------------------------------------------------------------------------

wbc.vidimage.cs.mode = 0;
// Odd cases 3, 5 and 7 set cs.mode 1 and fall through to the settings of 2, 4 and 6. Any other
// selector gets the identity matrix and neutral saturation.
switch ( hdrmode * _ncqmodes()	+ ctemp) {

default	:
	wbc.vidimage.cs.mode = 0;
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 0;
	wbc.vidimage.wb.gamma[0][0] = 1000;
	wbc.saturation = 100;	// 100% neutral.
	setIdentity(wbc.ccintorgb);
	break;

case 3	:
	wbc.vidimage.cs.mode = 1;
case 2	:
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 3;
	wbc.vidimage.wb.brightreference[0][0] =	3184;
	wbc.vidimage.wb.brightreference[0][1] =	4662;
	wbc.vidimage.wb.brightreference[0][2] =	3610;
	wbc.vidimage.wb.brighttarget[0][0] =	4069;
	wbc.vidimage.wb.brighttarget[0][1] =	4101;
	wbc.vidimage.wb.brighttarget[0][2] =	4165;
	wbc.vidimage.wb.darkreference[0][0] =	0;
	wbc.vidimage.wb.gamma[0][0] = 1000;

	// Rows and columns 1-3 hold the color matrix, and column 4 is zero in every preset.
	wbc.ccintorgb[1][1]		=	1.08447265625;
	wbc.ccintorgb[1][2]		=	0.000244140625;
	wbc.ccintorgb[1][3]		=	-0.1064453125;
	wbc.ccintorgb[1][4]		=	0;
	wbc.ccintorgb[2][1]		=	-0.316162109375;
	wbc.ccintorgb[2][2]		=	1.770263671875;
	wbc.ccintorgb[2][3]		=	-0.434326171875;
	wbc.ccintorgb[2][4]		=	0;
	wbc.ccintorgb[3][1]		=	0.0009765625;
	wbc.ccintorgb[3][2]		=	-0.860595703125;
	wbc.ccintorgb[3][3]		=	1.814453125;
	wbc.ccintorgb[3][4]		=	0;

	wbc.saturation = 100;
	break;

case 5	:
	wbc.vidimage.cs.mode = 1;
case 4	:
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 3;
	wbc.vidimage.wb.brightreference[0][0] =	3647;
	wbc.vidimage.wb.brightreference[0][1] =	4679;
	wbc.vidimage.wb.brightreference[0][2] =	2475;
	wbc.vidimage.wb.brighttarget[0][0] =	4100;
	wbc.vidimage.wb.brighttarget[0][1] =	4132;
	wbc.vidimage.wb.brighttarget[0][2] =	4068;
	wbc.vidimage.wb.darkreference[0][0] =	0;
	wbc.vidimage.wb.gamma[0][0] = 1000;

	wbc.ccintorgb[1][1]		=	1.182861328125;
	wbc.ccintorgb[1][2]		=	-0.152099609375;
	wbc.ccintorgb[1][3]		=	-0.046875;
	wbc.ccintorgb[1][4]		=	0;
	wbc.ccintorgb[2][1]		=	-0.555908203125;
	wbc.ccintorgb[2][2]		=	1.789794921875;
	wbc.ccintorgb[2][3]		=	-0.22021484375;
	wbc.ccintorgb[2][4]		=	0;
	wbc.ccintorgb[3][1]		=	-0.065185546875;
	wbc.ccintorgb[3][2]		=	-1.246337890625;
	wbc.ccintorgb[3][3]		=	2.2822265625;
	wbc.ccintorgb[3][4]		=	0;
	
	wbc.saturation = 100;
	break;

case 7	:
	wbc.vidimage.cs.mode = 1;
case 6	:
	wbc.vidimage.cs.order = 1;
	wbc.vidimage.wb.mode = 3;
	wbc.vidimage.wb.brightreference[0][0] =	4408;
	wbc.vidimage.wb.brightreference[0][1] =	4325;
	wbc.vidimage.wb.brightreference[0][2] =	2255;
	wbc.vidimage.wb.brighttarget[0][0] =	4088;
	wbc.vidimage.wb.brighttarget[0][1] =	4120;
	wbc.vidimage.wb.brighttarget[0][2] =	4184;
	wbc.vidimage.wb.darkreference[0][0] =	0;
	wbc.vidimage.wb.gamma[0][0] = 1000;

	wbc.ccintorgb[1][1]		=	0.70556640625;
	wbc.ccintorgb[1][2]		=	0.30712890625;
	wbc.ccintorgb[1][3]		=	-0.181396484375;
	wbc.ccintorgb[1][4]		=	0;
	wbc.ccintorgb[2][1]		=	-0.451416015625;
	wbc.ccintorgb[2][2]		=	1.573974609375;
	wbc.ccintorgb[2][3]		=	-0.257568359375;
	wbc.ccintorgb[2][4]		=	0;
	wbc.ccintorgb[3][1]		=	-0.188232421875;
	wbc.ccintorgb[3][2]		=	-1.526611328125;
	wbc.ccintorgb[3][3]		=	2.5;
	wbc.ccintorgb[3][4]		=	0;
	
	wbc.saturation = 100;
	break;

	}

// Copied only for presets that set a white balance mode; the default case keeps identity only in
// ccintorgb.
if (wbc.vidimage.wb.mode != 0)
	LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

// Gamma and dark reference from channel 0, and the bright values of row 0, are copied across all
// channels of rows 0 and 1.
for (int i=0; i < 2; i++) {
	wbc.vidimage.wb.gamma[i][2]		= wbc.vidimage.wb.gamma[0][0];
	wbc.vidimage.wb.gamma[i][1]		= wbc.vidimage.wb.gamma[0][0];
	wbc.vidimage.wb.gamma[i][0]		= wbc.vidimage.wb.gamma[0][0];
	wbc.vidimage.wb.darkreference[i][2]	= wbc.vidimage.wb.darkreference[0][0];
	wbc.vidimage.wb.darkreference[i][1]	= wbc.vidimage.wb.darkreference[0][0];
	wbc.vidimage.wb.darkreference[i][0]	= wbc.vidimage.wb.darkreference[0][0];
	wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];
	wbc.vidimage.wb.brighttarget[i][1] = wbc.vidimage.wb.brighttarget[0][1];
	wbc.vidimage.wb.brighttarget[i][2] = wbc.vidimage.wb.brighttarget[0][2];
	wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
	wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
	wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
	}

return	true;
}




}
// End of white balance panel.




// ===== Auto Gain panel


/**	The Auto Gain & Exposure Control panel for
	the SiliconVideo<sup><font size=-2>TM</font></sup> series of cameras.
*/

class AGCPanel
	extends PIXCIDXXAGCPanel
//============
{
/**	The overall adjuster. */
protected PIXCIDXXSVCMV2000Adjust adjust;
/**	The camera state to effectively operate upon. */
protected SiliconVideoCMV2000State cam_state;
/**	The camera being controlled. */
protected SiliconVideoCMV2000Control cam_ctrl;
/**	Parameters to govern AGC operation. */
protected PIXCIDXXSVCMV2000AGCParms parms;
/**
 * Used only for the channel label in the error shown when AGC is switched on without an open
 * channel.
 */
protected SerialControlParms i2cparms;

/**	Mode and advanced/standard flips.*/
protected MuiFlip flp_parms;
/**
 * flp_btn shows whichever button leads to the other view, opposite to flp_parms.
 */
protected MuiFlip flp_btn;
protected MuiButton btn_advanced;
protected MuiButton btn_standard;

/*!	The current minimum gain.*/
protected MuiNumInput ni_mingain;
/*!	The current maximum gain.*/
protected MuiNumInput ni_maxgain;
/*!	The current minimum exposure.*/
protected MuiNumInput ni_minexp;
/*!	The current maximum exposure.*/
protected MuiNumInput ni_maxexp;

/**
 * Bits GAIN and EXPOSURE in parms.control say which quantities AGC may adjust.
 */
protected MuiGOnInput gon_control;

/**
 * The low byte of priority is the quantity tried first when brightening, and the next byte the one
 * tried first when darkening.
 */
protected MuiListInput lst_priority;



public AGCPanel(PIXCIDXXSVCMV2000Adjust adjust,
		SiliconVideoCMV2000State cam_state, SiliconVideoCMV2000Control cam_ctrl,
		PIXCIDXXSVCMV2000AGCParms parms, SerialControlParms i2cparms)
//*****************************************************************************
// Constructor.
{
// Null parms fall back to a copy from the AGC parameter keeper.
super(adjust.pxlib, adjust.imageobj, adjust.imagevorker, cam_ctrl, (parms != null) ? parms
	: (PIXCIDXXSVCMV2000AGCParms)PIXCIDXXSVCMV2000AGCParms
	.getKeeperCopy(), 2 );	
this.adjust = adjust;
this.cam_state = cam_state;
this.cam_ctrl = cam_ctrl;
this.i2cparms = i2cparms;
// Re-read from the base class so this field is the same object the base holds, whichever argument
// was chosen.
this.parms = (PIXCIDXXSVCMV2000AGCParms)super.parms;

MoiFrases frases = new MoiFrases(getClass());

lst_priority = new MuiListInput(this,
	new RefIntVar(this.parms.priority),
	frases,
	"AGC Adjust Priority", "AGC Adjust Priority",
	MuiStyle.intWidth, true, 32
);
// Each value packs the first quantity in the low byte and the second in the next byte.
lst_priority.addItem(
	frases,
	"Gain/Exp",
		PIXCIDXXSVCMV2000AGCParms.GAIN
	| (PIXCIDXXSVCMV2000AGCParms.EXPOSURE << 8)
);
lst_priority.addItem(
	frases,
	"Exp/Gain",
		PIXCIDXXSVCMV2000AGCParms.EXPOSURE
	| (PIXCIDXXSVCMV2000AGCParms.GAIN << 8)
);
// Both the brightening and darkening orders come from this one value; run1 reads its bytes in
// opposite orders.
lst_priority.fixVar();
lst_priority.setTip(frases, "For an image which is too dark, whether the gain or the integration is adjusted first.  The opposite is done for images which are too bright.");

ni_mingain =
	new MuiNumInput(this,
		frases, "Min Gain", "AGC Min Gain",
		new RefDblVar(this.parms.mingain),
		new MoiConstraintDbl(0, Float.MAX_VALUE),
		new MoiStrDbl(103, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0),
		(MuiStyle.intWidth * 6 / 8), 1078001696
	);
ni_maxgain =
	new MuiNumInput(this,
		frases, "Max Gain", "AGC Max Gain",
		new RefDblVar(this.parms.maxgain),
		new MoiConstraintDbl(0, Float.MAX_VALUE),
		new MoiStrDbl(103, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0),
		(MuiStyle.intWidth * 6 / 8), 1078001696
	);
// {webTranslator:OFF}
ni_maxgain.setTip(frases, "Maximum value of gain set by AGC when the current image is too dark.");
// Both limits bound what run1 may set, before the camera's own limits apply.
ni_mingain.setTip(frases, "Minimum value of gain set by AGC when the current image is too bright.");
// {webTranslator:ON}

ni_minexp =
	new MuiNumInput(this,
		frases, "Min Exposure", "AGC Min Exposure",
		new RefDblVar(this.parms.minexp),
		new MoiConstraintDblTime(0, Float.MAX_VALUE),
		new MoiStrDblTime(103, 1, MuiStyle.intWidth,
			7, 2, 2),
		new MoiIncDecDbl(1.0),
		(MuiStyle.intWidth * 6 / 8), 1078001696
	);
ni_maxexp =
	new MuiNumInput(this,
		frases, "Max Exposure", "AGC Max Exposure",
		new RefDblVar(this.parms.maxexp),
		new MoiConstraintDblTime(0, Float.MAX_VALUE),
		new MoiStrDblTime(103, 1, MuiStyle.intWidth,
			7, 2, 2),
		new MoiIncDecDbl(1.0),
		(MuiStyle.intWidth * 6 / 8), 1078001696
	);
// {webTranslator:OFF}
ni_maxexp.setTip(frases, "Maximum value of exposure set by AGC when the current image is too dark.");
// Both exposure limits are applied before the camera's minimum and maximum states.
ni_minexp.setTip(frases, "Minimum value of exposure set by AGC when the current image is too bright.");
// {webTranslator:ON}

gon_control =
	new MuiGOnInput(this,
		new RefIntVar(this.parms.control),
		true, 131120);
// Each item toggles its own bit of parms.control.
gon_control.addItem(frases, "AGC Adjusts Gain",   "AGC Adjusts Gain", 
	PIXCIDXXSVCMV2000AGCParms.GAIN, PIXCIDXXSVCMV2000AGCParms.GAIN, true);
gon_control.addItem(frases, "AGC Adjusts Exp.", "AGC Adjusts Exposure",
	PIXCIDXXSVCMV2000AGCParms.EXPOSURE, PIXCIDXXSVCMV2000AGCParms.EXPOSURE, true);
// {webTranslator:OFF}
gon_control.setTip(frases, "AGC will operate by adjusting the camera's gain.", 
	PIXCIDXXSVCMV2000AGCParms.GAIN, PIXCIDXXSVCMV2000AGCParms.GAIN);
// Tips are keyed by the same bit values as the items.
gon_control.setTip(frases, "AGC will operate by adjusting the camera's exposure.", 
	PIXCIDXXSVCMV2000AGCParms.EXPOSURE, PIXCIDXXSVCMV2000AGCParms.EXPOSURE);
// {webTranslator:ON}

// Harvest default control state from parms.
getMuiInput(null);


// Advanced/standard flip panel.
btn_advanced =	
	new MuiButton(this, frases, "Advanced >>", "AGC Advanced", MuiStyle.intWidth, 64);
btn_standard =	
	new MuiButton(this, frases, "<< Standard", "AGC Standard", MuiStyle.intWidth, 64);

MuiPanel advancedpanel =
	new MuiPanel(new GridBagLayout());
// Advanced view: base-panel widgets plus the gain and exposure limits.
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, lst_statistic);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, ni_target);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, lst_hysteresis);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, lst_aoisample);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, ni_accelerator);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, ni_updatetime);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, ni_updatefield);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, ni_mingain);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, ni_maxgain);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, ni_minexp);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, ni_maxexp);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, lst_ignorewhite);
AwtX.gridBagAdd(advancedpanel, 0,-1, 2,1,	GridBagConstraints.CENTER, ni_whitetint);
AwtX.gridBagAdd(advancedpanel, 1,-1, 1,1,	GridBagConstraints.CENTER, on_showlaststat);
AwtX.gridBagAdd(advancedpanel, 0,-1, 1,1,	GridBagConstraints.CENTER, ni_laststat);

MuiBoxN modepanel =
	new MuiBoxN(frases, "",
		new GridBagLayout(),
		3473408
	);
// The mode switch sits above whichever view the flips show.
AwtX.gridBagAdd(modepanel, 0,-1, 1,1,	GridBagConstraints.CENTER,
			on_mode,
			MuiStyle.getScaledVerticalInsets(0, 75));

MuiBoxN applypanel =
	new MuiBoxN(frases, "",
		new GridBagLayout(),
		3473408
	);
// Standard view: statistic, target, the control bits and priority.
AwtX.gridBagAdd(applypanel, 0,-1, 1,1,	GridBagConstraints.CENTER,
			GridBagConstraints.NONE, lst_statistic2);
AwtX.gridBagAdd(applypanel, 0,-1, 1,1,	GridBagConstraints.CENTER,
			GridBagConstraints.NONE, ni_target2);
AwtX.gridBagAdd(applypanel, 0,-1, 1,1,	GridBagConstraints.CENTER,
			gon_control,
			MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(applypanel, 0,-1, 1,1,	GridBagConstraints.CENTER,
			GridBagConstraints.NONE, lst_priority,
			MuiStyle.getScaledVerticalInsets(50));

// Keys "a" and "s" must match those used in muiAction.
flp_btn = new MuiFlip();
flp_btn.add("a", btn_advanced);
flp_btn.add("s", btn_standard);

flp_parms = new MuiFlip();
flp_parms.add("s", applypanel);
flp_parms.add("a",
	new MuiScrollPanel(advancedpanel, 0, 3));

swingSetLayout(new BorderLayout());
swingAdd(BorderLayout.NORTH,
	modepanel);
swingAdd(BorderLayout.CENTER,
	flp_parms);
swingAdd(BorderLayout.SOUTH,
	new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));

// Sets the widgets' initial enabled states before hooks start.
setMuiDisable();

// {part of constructor}
super.setHooks();
}




public void showAndTell()
//*********************
// Turns on hooks, end setup.
{
// The constructor already started hooks through the base; the overridden setHooks below does
// nothing, so base calls to it don't start them again.
super.setHooks();	// {turn on hooks}
}



// {Hooks are turned on by the constructor and showAndTell().}
@Override
protected void setHooks()
{
}



/**
 * Saves the latest parameters to the keeper for the next panel.
 */
@Override
public void dispose()
//*******************
{
// {Pass most recent parameters back to keeper.}
	PIXCIDXXSVCMV2000AGCParms.setKeeper(parms);
// The keeper is updated before the base class disposes.
super.dispose();
}



@Override
protected void finalize() throws Throwable
//***********************
{
super.finalize();
}



/**	Enables/disables the gain and exposure limit widgets. */

@Override
protected void setMuiDisable()
//***************************
{

// Before the widgets exist (ni_mingain still null), only the base class runs.
if (ni_mingain != null) {

	lst_priority.setActive(active, 0);
	gon_control.setActive(active, 0);

	// Limit widgets are active only for the quantity AGC is allowed to adjust.
	ni_mingain.setActive
		(active  &&  (parms.control & PIXCIDXXSVCMV2000AGCParms.GAIN) != 0, 0);
	ni_maxgain.setActive
		(active  &&  (parms.control & PIXCIDXXSVCMV2000AGCParms.GAIN) != 0, 0);
	ni_minexp.setActive
		(active  &&  (parms.control & PIXCIDXXSVCMV2000AGCParms.EXPOSURE) != 0, 0);
	ni_maxexp.setActive
		(active  &&  (parms.control & PIXCIDXXSVCMV2000AGCParms.EXPOSURE) != 0, 0);

	}

super.setMuiDisable();
}



/**	Harvests changes from MUI input widgets into other state.
	@param src  The reporting MUI widget.
*/

@Override
protected void getMuiInput(Object src)
//*************************************
{
// Skipped until the widgets exist, because the base constructor may harvest earlier.
if (ni_mingain != null) {
	parms.mingain	= ((RefDbl)ni_mingain.getTheVar	()).get();
	parms.maxgain	= ((RefDbl)ni_maxgain.getTheVar	()).get();
	parms.minexp	= ((RefDbl)ni_minexp.getTheVar	()).get();
	parms.maxexp	= ((RefDbl)ni_maxexp.getTheVar	()).get();
	parms.control = gon_control.getTheVar().get();
	parms.priority = lst_priority.getTheVar().get();
	}
super.getMuiInput(src);
}





/**	Execute some action requested by a node.

	@param target  The reporting object (e.g., typically a MUI Input or Output node).
	@param vartag  Optional auxiliary object associated with the action
		and/or how the action was invoked.
*/

@Override
public void muiAction(Object target, Object vartag, Object ivar)
//*******************************
{
// Each button flips the view and swaps to the opposite button.
if (target.equals(btn_advanced)) {
	flp_parms.setFlip("a");
	flp_btn.setFlip("s");
	}
else if (target.equals(btn_standard)) {
	flp_parms.setFlip("s");
	flp_btn.setFlip("a");
	}
else if (target.equals(on_mode)) {
	// {AGC needs an open camera channel.}			
	if (on_mode.getTheVar().get() == 1
	 &&  !cam_ctrl.isChannelOpenOrOffline()) {
		// Switching AGC on without an open or offline channel is refused, and the switch is reset
		// to 0.
		ErrLog.postError(this,
			Frase.format(mesgNeeds232, new Frase(i2cparms.guiLabel()))
		);
		on_mode.updateVar(0);
		return;
		}
	// setOnOff follows the switch, then the limit widgets are re-enabled to match.
	setOnOff
		(on_mode.getTheVar().get()
		  ==  1,
		 true
		);
	setMuiDisable();
	}
else
	super.muiAction(target, vartag, null);			
}



/**	Runs one iteration of AGC computation/control
	based upon the current measured quantities and parameters.
	@param statistic  The measured quantity upon which AGC operates.
	@param target  The AGC objective.
	@param threshold  The difference at which AGC takes no action.
	@param abscnts  The adjustment rate factor.
*/

@Override
public void run1
	(double statistic, double target, double threshold, double abscnts)
//************************************************************************************
{
// Inside the dead band nothing changes; target 128, statistic 125 and threshold 5 leave the camera
// alone.
if (Math.abs(target-statistic) > threshold) {
	// Adjust while not close to target.

	SiliconVideoCMV2000State minState, maxState, atomState;

	// The camera control supplies per-field minimum, maximum and smallest-step states for the
	// current camera state.
	minState = cam_ctrl.getMinState( cam_state );
	maxState = cam_ctrl.getMaxState( cam_state );
	atomState = cam_ctrl.getAtomState( cam_state );

	// The exposure atom is scaled 100 times before serving as step and tolerance below.
	atomState.exposure = atomState.exposure * 100.0;

	double newAnalogGain = cam_state.analogGain;
	double newExposure  = cam_state.exposure;

	// The offset is 0, so levelRatioZ is target/statistic, and 0 when the statistic is not
	// positive. Example: statistic 100 and target 150 give corr +1 and 1.5.
	double corr = (target < statistic) ? -1 : 1;
	double levelRatio = (statistic>0) ?  target / statistic : 0;
	double levelOffsetTarget = 0;
	double levelOffsetMeasurement = statistic - levelOffsetTarget;
	double levelRatioZ = (levelOffsetMeasurement>0) ? (target-levelOffsetTarget) / levelOffsetMeasurement : 0;

	int order;
	checkphases:
	for (int n=0; n<2; n++)
		{
		// Too dark (corr > 0) tries the low byte first, and too bright tries the high byte first.
		// With Gain/Exp, brightening adjusts gain first and darkening exposure first.
		order = (corr > 0) ? parms.priority >> (8*n): parms.priority >> (8*(1-n));
		switch (order & 0xff) {
			case PIXCIDXXSVCMV2000AGCParms.GAIN: {
				int mode = parms.control;
				if ( (mode & PIXCIDXXSVCMV2000AGCParms.GAIN) != 0) {
					if (levelRatioZ!=0  &&  abscnts!=0) {
						if (newAnalogGain > 0) {

							// Example: gain 4, ratio 1.5 and abscnts 0.5 give gaindelta 2 and gainstep
							// 0.75, so the gain moves by 0.75 in the direction of corr. If the
							// scaled step is under one atom while the raw one is not, a single
							// atom is used instead.
							double gaindelta = newAnalogGain
								* ((corr>0) ? levelRatioZ-1 : 1-levelRatioZ);

							double gainstep =
								gaindelta  *  (abscnts/2) + .25;

							if (Math.abs(gaindelta-newAnalogGain) >= atomState.analogGain
								  &&  Math.abs(gainstep-newAnalogGain) < atomState.analogGain)
								newAnalogGain += atomState.analogGain * corr;
							else
								newAnalogGain += gainstep * corr;
							}
						}
					// AGC limits apply first, then camera limits, so the camera's range wins on
					// conflict.
					newAnalogGain =
						Math.max(parms.mingain,
							Math.min(parms.maxgain, newAnalogGain));
					newAnalogGain =	Math.max(minState.analogGain,
							Math.min( maxState.analogGain, newAnalogGain));

					// A change of at least one atom ends the loop, leaving the second quantity
					// untried this round.
					if (Math.abs(newAnalogGain - cam_state.analogGain) >= atomState.analogGain*0.9999)
						break checkphases;
					}
				}
				break;

			case PIXCIDXXSVCMV2000AGCParms.EXPOSURE: {
				int mode = parms.control;
				if ( (mode & PIXCIDXXSVCMV2000AGCParms.EXPOSURE) != 0) {
					// Exposure is stepped only while expMult is 0; otherwise it is only clamped.
					if (levelRatioZ!=0  &&  abscnts!=0  &&  newExposure > 0  &&
							cam_state.expMult == 0) {
						double expdelta =
							(newExposure *
								((corr>0) ? levelRatioZ-1 : 1-levelRatioZ)
							);
						// No offset is added, unlike the gain step: exposure 10, ratio 1.5 and
						// abscnts 0.5 give delta 5 and step 1.25.
						double expstep = expdelta * (abscnts/2);
						if (Math.abs(expdelta-newExposure) >= atomState.exposure &&
							Math.abs(expstep-newExposure) < atomState.exposure )
							newExposure += atomState.exposure * corr;
						else							
							newExposure += expstep * corr;
						}
					newExposure =
						Math.max(parms.minexp,
							Math.min(parms.maxexp, newExposure));
					newExposure =
						Math.max( minState.exposure,
								Math.min( maxState.exposure, newExposure));
					if (Math.abs(newExposure - cam_state.exposure) >= atomState.exposure * .9999) {
						break checkphases;
  						}
					}
				}
				break;

			// An unknown priority byte ends the loop with nothing adjusted.
			default:
				// no change.
				break checkphases;
			}
		}

	// The camera is written only when a quantity moved by about one atom, or when expMult is
	// non-zero and clamping changed the exposure.
	if (Math.abs(newAnalogGain - cam_state.analogGain) >= atomState.analogGain*0.9999
			|| Math.abs(newExposure - cam_state.exposure) >= atomState.exposure*0.9999
			|| cam_state.expMult != 0 && newExposure != cam_state.exposure ) {
		// {Update matching configuration.}
		cam_state.analogGain = newAnalogGain;
		cam_state.exposure = newExposure;
		cam_ctrl.setCameraState(cam_state, 102);
		}
	}
}


}


}
// End of class.
