import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.Serializable;

/**
 * Adjust panel that overrides the base panel's format, widget, AOI and camera-upload hooks. Values
 * 0x63 and 0x73 of `videoMode` are the two camera modes, and the same two values are reused for
 * the continuous and single-shot trigger modes.
 */
class PIXCIDXXSVLupa300Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
//-----------------------------------------------------------------------------

final PIXCIDXXSVLupa300Parms
	keeper = PIXCIDXXSVLupa300Parms.keeper;

/**
 * Bound to `camstate.videoMode`, not `adjstate`. `muiAction` forwards each change to the camera
 * panel's own video-mode list instead of reading it through `getMuiInput`.
 */
MuiListInput
	lst_videoMode;
/**
 * Both lists edit the same `adjstate.cameraAndPixelFormat`. One sits in the Res card and the other
 * in the Proc card, so `getMuiInput` reads only the list that fired, and `setMuiInput` refreshes
 * both.
 */
MuiListInput
	lst_cameramodel1, lst_cameramodel2;
/**
 * `ni_framerate` and `ni_trigerate` are both bound to `adjstate.framerate`, and `flp_framerate`
 * shows only one of them at a time.
 */
MuiNumInput
	ni_exposure, ni_framerate, ni_trigerate;
MuiListInput
	lst_triginput, lst_strobepolarity, lst_bitpack;
MuiDoxInput
	dox_trigmode;
/**
 * Shows `ni_framerate` under key 0x66 or `ni_trigerate` under key 0x74. `setMuiDisable` picks the
 * key from the trigger settings.
 */
MuiFlip
	flp_framerate;
MuiListInput
	lst_bits;
/**
 * The same object is also stored in `captadjparms`, so base-class code and this class work on one
 * shared parameter set.
 */
PIXCIDXXSVLupa300State
	adjstate;
/**
 * Also stored in the base field `camctrl`. Many methods here call it without a null check, so it
 * must exist before any hook runs.
 */
SiliconVideoLupa300Control
	pan_camctrl;
/**
 * Selects labels, layout, color support and vertical offset through `isSV` and `isColor`. Only the
 * four values listed in those switches are recognised.
 */
int
	submodel;
/**
 * Passed to `fpgaCL2E1Series`, which switches the count period from 2 to 1024 pixel clocks and
 * enables bit packing.
 */
int
	model;
/**
 * Outer card stack. `card0` is nested inside its "Capt" card, and `setMuiDisable` switches both to
 * reach the trigger box.
 */
MuiCard
	card;
MuiCard
	card0;
/**
 * Help button, placed only in the layout for SV submodels; `muiAction` handles its operation 512.
 */
MuiStdBtn
	btn_std; 
/**
 * Kept as a field because `snapExsyncParameters` passes it to the base snapshot.
 */
MuiBoxN
	box_trig;

//-----------------------------------------------------------------------------

public PIXCIDXXSVLupa300Adjust (
	MuiFrame frame,
	Kpxlib pxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	int options,
	int model,
	int submodel,
	String guitype)
{
	// Passes the caller's options through with bit 0x100 added. The checks on `options` below use
	// the parameter, not the field.
	super(frame, pxlib, imageobj, imagevorker, true,
		options | 0x100);

	this.submodel = submodel;
	this.model = model;

	// Option bit 1 forces fresh defaults. Otherwise the window edits a clone of the keeper's copy,
	// so `keeper` changes only when `dispose` stores the result back.
	if (((options & 1) != 0) || (keeper.adjstate[getUnitID()] == null))
		captadjparms = adjstate
			= new PIXCIDXXSVLupa300State(submodel);
	else
		captadjparms = adjstate = (PIXCIDXXSVLupa300State) 
			keeper.adjstate[getUnitID()].clone();
	if (((options & 1) != 0) || (keeper.camstate[getUnitID()] == null))
		keeper.camstate[getUnitID()] = new SiliconVideoLupa300State();
	if (((options & 4) == 0) && (keeper.i2cparm[getUnitID()] != null))
		;
	// The serial parameters are replaced on every construction, with a flag set when an image
	// object is present. `dispose` may later overwrite them with the camera panel's parameters.
	keeper.i2cparm[getUnitID()] = new KxclibSPISerialControlParms
		(imageobj != null);
	// AEC parameters follow the same reset-or-keep rule as the other states and are handed to
	// `AGCPanel` below.
	if (((options & 1) != 0) || (keeper.agcparm[getUnitID()] == null))
		keeper.agcparm[getUnitID()] = new PIXCIDXXSVLupa300AGCParms();

	camstate = (SiliconVideoLupa300State) keeper.camstate[getUnitID()].clone();

	MoiFrases frases = new MoiFrases(this.getClass());

	/*
	 * Create display widgets.
	 */
	lst_videoMode = new MuiListInput(this,
		new RefIntVar(((SiliconVideoLupa300State) camstate).videoMode),
		frases,
		"Camera Video Mode",
		MuiStyle.intWidth,
		true, 32);
	// SV submodels label the two modes Free-run and Controlled; others label them Master and
	// Slave. The stored values are the same, so the rest of the code tests only 0x63 and 0x73.
	if (isSV(submodel)) {
		lst_videoMode.addItem(frases, "Free-run", 0x63);
		lst_videoMode.addItem(frases, "Controlled", 0x73);
		lst_videoMode.setTip(frases, "In Free-Run mode the camera exposure and read-out" +
			" is free-running.  Otherwise, exposure and read-out are controlled by the" +
			" frame grabber, with the option of triggering.");
	}
	else {
		lst_videoMode.addItem(frases, "Master", 0x63);
		lst_videoMode.addItem(frases, "Slave", 0x73);
		lst_videoMode.setTip(frases, "In Master mode the camera exposure and read-out" +
			" is free-running.  Otherwise, exposure and read-out are controlled by the" +
			" frame grabber, with the option of triggering.");
	}
	lst_videoMode.fixVar();

	// Items are single shot 0x73 and continuous 0x63. `widgetsToCameraAndFormat` sets PRINC bit
	// 0x2 for continuous and ties this choice to the trigger input.
	dox_trigmode = new MuiDoxInput
		(this,
		new RefIntVar(adjstate.trigmode),
		-1, true, 131072);
	dox_trigmode.addItem(frases, "Single Shot", 0x73, true);
	dox_trigmode.addItem(frases, "Continuous", 0x63, true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure" +
		" is controlled externally (to the camera), whether the frame grabber is" +
		" to continuously generate periodic exposure pulses.");

	// Exposure is entered in milliseconds, the unit `prinExsyncCalc` divides by 1000. The upper
	// bound has the shape 2^16 × 2^7 / 30.49, about 275,126, which matches a full 16-bit exsync
	// count at the largest prescale exponent of 7.
	ni_exposure = new MuiNumInput(this,
		frases,
		"Controlled Exposure",
		null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(
			0.03279763857002296, 
			Math.pow(2.0, 16) * Math.pow(2.0, 7) * 1 / 30.49),
		new MoiStrDblTime(102, 3,
			MuiStyle.intWidth,
			15, 2, 2),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481952);
	ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is" +
		" controlled externally (to the camera) and by the" +
		" frame grabber, the duration of the exposure pulses.");

	// Item values 0x6E (None), 0x2B (Rising), 0x2D (Falling) and 0x62 (Snap) are decoded from and
	// encoded into PRINC bits 0x1, 0x2 and 0x10.
	lst_triginput = new MuiListInput
		(this,
		new RefIntVar(adjstate.triginput),
		frases,
		"Trigger Input",
		MuiStyle.intWidth,
		true, 32);
	lst_triginput.addItem(frases, "None", 0x6E);
	lst_triginput.addItem(frases, "Rising Edge", 0x2B);
	lst_triginput.addItem(frases, "Falling Edge", 0x2D);
	// This item carries an extra short label, "Button", alongside its display name.
	lst_triginput.addItem(frases, "Snap Button", "Button", 0x62);
	lst_triginput.fixVar();
	lst_triginput.setTip(frases, "In camera modes where initiation of each exposure is" +
		" controlled externally (to the camera), how each single exposure is" +
		" to be triggered: By clicking Snap (no external trigger)," +
		" the rising edge of an external trigger, or the falling edge" +
		" of an external trigger.");

	// Negative 0x6E sets PRINC bit 0x20 and positive 0x70 clears it, in
	// `widgetsToCameraAndFormat`. `formatToCameraAndWidgets` reads the same bit back.
	lst_strobepolarity = new MuiListInput(this,
		new RefIntVar(adjstate.strobepolarity),
		frases,
		"Strobe Polarity",
		MuiStyle.intWidth,
		true, 0);
	lst_strobepolarity.addItem(frases, "Negative Pulse", 0x6E);
	lst_strobepolarity.addItem(frases, "Positive Pulse", 0x70);
	lst_strobepolarity.fixVar();
	lst_strobepolarity.setTip(frases, "Select inverting or not inverting the strobe.");

	// These starting limits are replaced by `setMuiConstraints`, which installs 0.005 up to
	// `adjstate.maxframerate` and clamps the stored rate.
	ni_framerate = new MuiNumInput(this,
		frases,
		"Controlled Frame Rate",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.002012072434607646, 
			1.0 / adjstate.maxframerate),
		new MoiStrDblFreq(102, 3,
			MuiStyle.intWidth, 
			786438,
			262144, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth,
		-1069481952);
	ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure" +
		" is controlled externally (to the camera) and where the" +
		" frame grabber is generating periodic exposure pulses," +
		" the period, or rate, of the exposure pulses.");

	// Writes the same `framerate` field as `ni_framerate`. Only the label and the display options
	// differ, so the field means a retrigger period when a single-shot edge trigger is in use.
	ni_trigerate = new MuiNumInput(this,
		frases,
		"Min. Retrigger Period",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.002012072434607646, 
			1.0 / adjstate.maxframerate),
		new MoiStrDblFreq(102, 3,
			MuiStyle.intWidth,
			786528, 32, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth,
		-1069481952);
	ni_trigerate.setTip(frases, "The minimum period after application of one trigger" +
		" during which any additional triggers to" +
		" the frame grabber are ignored.");

	lst_cameramodel1 = new MuiListInput
		(this,
		new RefIntVar(adjstate.cameraAndPixelFormat),
		frases,
		"Camera Model",
		MuiStyle.intWidth,
		true, 32);
	lst_cameramodel2 = new MuiListInput
		(this,
		new RefIntVar(adjstate.cameraAndPixelFormat),
		frases,
		"Camera Model",
		MuiStyle.intWidth,
		true, 32);
	lst_cameramodel1.addItem(frases, "Monochrome", 1);
	lst_cameramodel2.addItem(frases, "Monochrome", 1);
	// Only color submodels get the 'C' item. That value enables sharpening, Bayer algorithm and
	// the Clr card, and it selects `colorModelOf` when format defaults are reloaded.
	if (isColor(submodel)) {
		lst_cameramodel1.addItem(frases, "Color", 'C');
		lst_cameramodel2.addItem(frases, "Color", 'C');
	}
	lst_cameramodel1.fixVar();
	lst_cameramodel2.fixVar();

	lst_bits = new MuiListInput(this,
		new RefIntVar(adjstate.bits),
		frases,
		"Bit Depth",
		MuiStyle.intWidth,
		true, 32);
	// Selecting 10 bits makes `widgetsToCameraAndFormat` use two-byte pixels, or the packed layout
	// if bit packing is on.
	lst_bits.addItem(frases, "8 Bits", 8);
	lst_bits.addItem(frases, "10 Bits", 10);
	lst_bits.fixVar();
	lst_bits.setTip(frases,
		"Capture 10 bits per pixel value for higher dynamic range," +
		" 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

	lst_bitpack = new MuiListInput(this,
		new RefIntVar(adjstate.bitpack),
		frases,
		"Bit Packing",
		MuiStyle.intWidth,
		true, 32);
	// "On" exists only for `fpgaCL2E1Series` models. The encoder also requires that model and 10
	// bits before it selects the packed layout.
	lst_bitpack.addItem(frases, "Off", 0);
	if (fpgaCL2E1Series(model))
		lst_bitpack.addItem(frases, "On", 1);
	lst_bitpack.fixVar();
	lst_bitpack.setTip(frases,
		"With a Bit Depth of 10: Select unpacked, Off," +
		" for faster display rates and processing;" +
		" select On for a smaller frame buffer, more frame buffers in" +
		" a given amount of memory, and smaller and more efficient" +
		" video to disk files.");

	// Operation 512 opens the help page in `muiAction`.
	btn_std = new MuiStdBtn(this, 512, 64);

	// These base-class helpers run before the layout code, which places `ni_sharpen`,
	// `lst_bayeralg` and `lst_orient`. Orientation is enabled by the flag only for mono submodels.
	addBayerSharpenWidget(frases);

	addOrientWidget(frases, !isColor(submodel));

	addBayerAlgWidget(frases);

	// The keys 0x66 and 0x74 added here are the ones `setMuiDisable` passes to `setFlip`.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(0x66, ni_framerate);
	flp_framerate.addFlip(0x74, ni_trigerate);

	// ------------------------------------------------------------------------
	// Camera control panel.
	// ------------------------------------------------------------------------
	camctrl
		= pan_camctrl = new SiliconVideoLupa300Control(
			this,
			(SiliconVideoLupa300State) camstate,
			keeper.i2cparm[getUnitID()],
			guitype,
			cameraName(submodel),
			imageobj == null ?
				new KxclibSPISerialControl(
					pxlib, 
					0,
					pxlib != null ? pxlib.modelName(model) : "",
					4,
					12,
					true) :
				new KxclibSPISerialControl(
					pxlib,
					imageobj.getUnitBit(), 
					pxlib != null ? pxlib.modelName(model) : "",
					4,
					12,
					true),
			XXAP.okObscureEPIX() ? "EpixMode" : "",
			((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0)
			| (isSV(submodel) ? 16384 : 0));

	// ------------------------------------------------------------------------
	// Automatic Exposure Control panel.
	// ------------------------------------------------------------------------
	pan_agc = new AGCPanel(
		this,
		(SiliconVideoLupa300State) camstate,
		pan_camctrl,
		keeper.agcparm[getUnitID()],
		keeper.i2cparm[getUnitID()],
		submodel);

	// ------------------------------------------------------------------------
	// MUI input and constraints.
	// ------------------------------------------------------------------------
	getMuiInput(null);
	// Runs after `getMuiInput(null)` has loaded every widget into `adjstate`, so the first
	// enable/disable pass sees the initial values.
	setMuiDisable(camstate);

	// ------------------------------------------------------------------------
	// Constructor layout.
	// ------------------------------------------------------------------------

	/*
	 * Construct the card panel boxes, one per card.
	 */
	box_trig = new MuiBoxN(frases,
		"Capture - Trigger",
		new GridBagLayout(), 3407872);
	// Trigger card rows in order: mode, exposure, the framerate/retrigger flip, trigger input,
	// then trigger mode with extra vertical spacing.
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		lst_videoMode);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		dox_trigmode,
		MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_res
		= new MuiBoxN(frases, "Capture - Resolution",
			new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		lst_bits);
	if (fpgaCL2E1Series(model))
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			lst_bitpack);
	// The model list, sharpen, Bayer and orientation widgets are also added to the Proc box below.
	// The Res box uses `lst_cameramodel1` and the Proc box uses `lst_cameramodel2`.
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		lst_cameramodel1);
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		ni_sharpen);
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		lst_bayeralg);
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		lst_orient);
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL,
		btn_aoiall,
		MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL,
		btn_aoisub);


	MuiBoxN box_proc
		= new MuiBoxN(frases, "Processing",
			new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_proc, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		lst_cameramodel2);
	AwtX.gridBagAdd(box_proc, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		lst_orient);
	AwtX.gridBagAdd(box_proc, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		ni_sharpen);
	AwtX.gridBagAdd(box_proc, 0, GridBagConstraints.RELATIVE, 1, 1,
		GridBagConstraints.EAST,
		lst_bayeralg);

	/*
	 * Add remaining panels to the Card panel.
	 */
	card0 = new MuiCard(393216);
	// `box_bufs` comes from the base class; the Trig card name is the one `setMuiDisable` selects.
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Res", "Capt Res", box_res);
	card0.addCard(frases, "Trig", "Capt Trig", box_trig);

	card = new MuiCard(1310720);
	// The Capt card wraps the nested `card0`, with `box_live` in the bottom slot of the border
	// panel.
	card.addCard(frases, "Capt",
		new MuiBorderPanel(null, null,
			new MuiInsetPanel(card0, 4, 0, 0, 0), null,
			box_live));
	card.addCard(frases, "Proc", box_proc);
	// From compiled version 38 the correction card is named "Ffc" with an extra "Norm" label.
	// Otherwise it is named "Norm". Both branches create `pan_goc` the same way.
	if (XXAP.getCompiledVersion() >= 38)
		card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases, "Flat Field Correction",
			pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, imageobj, imagevorker, 4)));
	else
		card.addCard(frases, "Norm", new MuiBox1(frases, "Pixel Normalization",
			pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, imageobj, imagevorker, 4)));
	// The Clr card exists only for submodels 15106 and 32792, the two that `isColor` reports as
	// color. This is why `setMuiDisable` catches `IllegalArgumentException` when it addresses
	// "Clr".
	if (submodel == 15106 || submodel == 32792) {
		pan_whitebalance2 = new WhiteBalanceLupa300Panel(
			pan_camctrl, pxlib, imageobj, imagevorker,
			keeper.wbparm[getUnitID()],
			0x201 | (isSV(submodel) ? 64 : 0));
		card.addCard(frases, "Clr", "Color",
			new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));
	}
	card.addCard(frases, "Aec", new MuiBox1(frases, "Auto Exposure Control", pan_agc));
	card.addCard(frases, "Preset", pan_saved);

	// ------------------------------------------------------------------------
	// Connect all layout pieces to frame.
	// ------------------------------------------------------------------------
	swingSetLayout(new BorderLayout());

	// SV submodels get the camera panel with its activity canvas and the help button beneath it.
	// Other submodels get the camera panel alone.
	if (isSV(submodel))
		swingAdd("East",
			new MuiBox1(guitype, 
				new MuiBorderPanel(null, null,
					pan_camctrl,
					null,
					new MuiBorderPanel(null, null,
						pan_camctrl.getActivityCanvas(), btn_std, null))));
	else
		swingAdd("East",
			new MuiBox1(guitype, pan_camctrl));
	// With no image object the title is the board name; otherwise it is the model name of the
	// unit's configured model.
	swingAdd("Center",
		new MuiBox1(imageobj == null ? pxlib.getBoardName() :
			pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true),
				card));

	pack();
	setDefaultLocation();
	setVisible(true);

	// With option bit 0x40 clear, hooks are set immediately. With the bit set, the camera panel
	// was built with `NOSHOWANDTELL`, and `setHooks` calls its `showAndTell` when it is invoked
	// later.
	if ((options & 0x40) == 0)
		setHooks();
}
//-----------------------------------------------------------------------------

protected void setHooks () {
	// Reached only through a later call, because the constructor calls `setHooks` only when bit
	// 0x40 is clear.
	if ((_options & 0x40) != 0) {
		if (pan_camctrl instanceof SiliconVideoLupa300Control)
			pan_camctrl.showAndTell();
	}

	super.setHooks();
}
//-----------------------------------------------------------------------------

public void dispose () {
	// Saves state only while the camera panel exists. A state of the wrong type is ignored, so the
	// keeper keeps its previous camera state.
	if (pan_camctrl != null) {
		try {
			keeper.camstate[getUnitID()] = (SiliconVideoLupa300State)
				pan_camctrl.getCameraState();
		}
		catch (ClassCastException e) {
		}
		// A clone is stored so that later use of this window's `adjstate` cannot change the saved
		// copy.
		keeper.adjstate[getUnitID()] = (PIXCIDXXSVLupa300State) adjstate.clone();
		// Serial parameters are read back only from an RS-232 style control panel; other panel
		// types leave the parameters set in the constructor.
		if (pan_camctrl instanceof CameraControlRS232) 
			keeper.i2cparm[getUnitID()]
				= 
				((KxclibSPISerialControlParms) pan_camctrl.getRS232Parms());
	}
	// Disposed only after its camera state and parameters have been read, since they are taken
	// from the live panel.
	if (pan_camctrl != null)
		pan_camctrl.dispose();

	// Only color submodels create this panel; the keeper's white-balance entry is left as is
	// otherwise.
	if (pan_whitebalance2 != null)
		keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	if (pan_agc != null) 
		keeper.agcparm[getUnitID()] = (PIXCIDXXSVLupa300AGCParms)
			pan_agc.getParmsCopy();

	super.dispose();
}
//-----------------------------------------------------------------------------

static public int getAdjustPanelType () {
	return (TYPECAMERACUSTOM);
}
//-----------------------------------------------------------------------------

protected void snapExsyncParameters (
	RefString ret,
	Object args[])
{
	// Delegates to the base snapshot using the trigger box and the video-mode list.
	super.snapParameters(ret, args,
		box_trig, lst_videoMode);
}
//-----------------------------------------------------------------------------

void getMuiInput (Object from) {
	// Fields edited by only one widget are copied on every call. The paired fields below are
	// copied only from the widget that fired.
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.bits = lst_bits.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	// With `from == null`, both branches of each pair run, so the second widget wins. For example,
	// framerate ends up taken from `ni_trigerate`, which is safe because `setMuiInput` keeps each
	// pair equal.
	if (from == null || from == lst_cameramodel1)
		adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
	if (from == null || from == lst_cameramodel2)
		adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();
	if (from == null || from == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (from == null || from == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	super.getMuiInput(from);
}
//-----------------------------------------------------------------------------

void setMuiInput () {
	// Pushes stored values back into the widgets and gives both members of each pair the same
	// value, so whichever is visible stays correct.
	lst_videoMode.updateVar(((SiliconVideoLupa300State) camstate).videoMode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	if (lst_strobepolarity != null)
		lst_strobepolarity.updateVar(adjstate.strobepolarity);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);
	ni_exposure.updateVar(adjstate.exposure);
	lst_bits.updateVar(adjstate.bits);
	lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
	lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
	lst_bitpack.updateVar(adjstate.bitpack);
	super.setMuiInput();
}
//-----------------------------------------------------------------------------

void setMuiDisable (CameraState state, Kpxvidstate camfmt) {
	SiliconVideoLupa300State svstate = (SiliconVideoLupa300State) state;
	// The video mode can change only while the camera channel is open or offline.
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	// Sharpening, Bayer algorithm and the Clr card are enabled only for the color pixel format
	// 'C'.
	ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 'C', 0);
	lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 'C', 0);
	// Packing applies only to pixels wider than 8 bits.
	lst_bitpack.setActive(adjstate.bits != 8, 0);
	try {
		// The exception is caught because mono submodels have no "Clr" card.
		if (card != null)
			card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 'C',
				"Clr"); 
	} catch (IllegalArgumentException e) {
	}

	// The previous states are recorded so that only a widget that has just become active triggers
	// the card switch below, not every refresh.
	boolean exposureWasActive = ni_exposure.getActive();
	boolean framerateWasActive = ni_framerate.getActive();
	boolean triginputWasActive = lst_triginput.getActive();
	boolean trigmodeWasActive = dox_trigmode.getActive();
	boolean trigerateWasActive = ni_trigerate.getActive();

	// Trigger rules: everything requires controlled mode 0x73. The frame rate applies only to
	// continuous mode with no trigger input; the retrigger period applies only to single shot with
	// a rising or falling edge. Example: controlled, continuous, None activates exposure,
	// framerate, input and mode, and leaves the retrigger period inactive.
	ni_exposure.setActive(svstate.videoMode == 0x73, 0);
	ni_framerate.setActive((svstate.videoMode == 0x73
		&& (adjstate.trigmode == 0x63)
		&& (adjstate.triginput == 0x6E)), 0);
	lst_triginput.setActive(svstate.videoMode == 0x73, 0);
	dox_trigmode.setActive(svstate.videoMode == 0x73, 0);
	ni_trigerate.setActive((svstate.videoMode == 0x73
		&& (adjstate.trigmode == 0x73)
		&& ((adjstate.triginput == 0x2B)
			|| (adjstate.triginput == 0x2D))), 0);

	// The retrigger period is shown for controlled single shot or for any edge input. The edge
	// test is outside the mode test, so free-run with Rising still shows the retrigger field,
	// though inactive.
	flp_framerate.setFlip(((svstate.videoMode == 0x73)
			&& (adjstate.trigmode == 0x73)) 
		|| ((adjstate.triginput == 0x2B)
			|| (adjstate.triginput == 0x2D))
		? 0x74 : 0x66);

	// Strobe polarity is active outside free-run only when the camera channel is usable.
	if (lst_strobepolarity != null)
		lst_strobepolarity.setActive(svstate.videoMode != 0x63
			&& pan_camctrl.isChannelOpenOrOffline(), 0);

	// if any trigger widget became active, show the trigger card
	if ((!exposureWasActive && ni_exposure.getActive())
			|| (!framerateWasActive && ni_framerate.getActive())
			|| (!triginputWasActive && lst_triginput.getActive())
			|| (!trigmodeWasActive && dox_trigmode.getActive())
			|| (!trigerateWasActive && ni_trigerate.getActive())) {
		// Card names may be missing, so a failed switch is ignored rather than aborting the
		// update.
		try { if (card != null && card0 != null)
			{ card.setCard("Capt"); card0.setCard("Trig"); } }
		catch (IllegalArgumentException ex) {}
	}

	// AEC needs camera access, so it follows the channel state.
	if (pan_agc != null)
		pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
	super.setMuiDisable(state, camfmt);
}
//------------------------------------------------------------------------------

void setMuiConstraints (CameraState state, Kpxvidstate camfmt) {
	SiliconVideoLupa300State svstate = (SiliconVideoLupa300State) state;
	double framratemin = 0.005;
	// The rate is clamped into the new limits. For example, with a maximum of 100 a stored 0.001
	// becomes 0.005, and a stored 250 becomes 100.
	double framratemax = adjstate.maxframerate;
	ni_framerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(framratemin, framratemax));
	ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(framratemin, framratemax));
	adjstate.framerate = Math.min(framratemax,
		Math.max(framratemin, adjstate.framerate));
	super.setMuiConstraints(state, camfmt);
}
//-----------------------------------------------------------------------------

void formatToCameraAndWidgets (CameraState state, Kpxvidstate camfmt) {
	SiliconVideoLupa300State svstate = (SiliconVideoLupa300State) state;

	// The video mode is taken from the format only when it is nonzero and is one of the list's
	// values; otherwise the camera's current mode is kept.
	if (camfmt.vidformat.fgcamdope[0] != 0 && lst_videoMode.hasItem(camfmt.vidformat.fgcamdope[0]))
		svstate.videoMode = camfmt.vidformat.fgcamdope[0];
	// The clock is stored as a ratio. For example, 40500/1000 gives 40.5, which later code
	// multiplies by 1E6, so `pixelClkFreq` is in MHz.
	if (camfmt.vidformat.as.pixelclkfreq[0] != 0 && camfmt.vidformat.as.pixelclkfreq[1] != 0)
		svstate.pixelClkFreq = (double) camfmt.vidformat.as.pixelclkfreq[0]
			  / (double) camfmt.vidformat.as.pixelclkfreq[1];

	// Subsampling packs x into the high byte and y into the low byte, so factors 2 and 2 give
	// 0x0202. It is updated only when both pixel-size denominators are 1.
	if (camfmt.vidformat.pixelwidth[1] == 1 && camfmt.vidformat.pixelheight[1] == 1)
		svstate.subsample = camfmt.vidformat.pixelwidth[0] << 8
			| (camfmt.vidformat.pixelheight[0] & 0xff);
	// The camera AOI is the captured size times the subsample factor. For example, 640 captured
	// rows at y factor 2 give `aoiHeight` 1280.
	svstate.aoiHeight = camfmt.vidformat.yviddim[1] 
		* (svstate.subsample & 0xff);
	svstate.aoiWidth = camfmt.vidformat.xviddim[1]
		* (svstate.subsample >> 8);

	// Bit packing is read back from pixmems bit 0x1000 only for wide pixels. The packed value 4101
	// (0x1005) set by `widgetsToCameraAndFormat` has that bit set.
	adjstate.bits = camfmt.vidformat.dat.pixbits[0][0][1];
	if (camfmt.vidformat.dat.pixbits[0][0][1] > 8)
		adjstate.bitpack = (camfmt.vidformat.dat.pixmems[0] & 0x1000) != 0 ? 1 : 0;

	// Bit 2 of arg[1] chooses the low byte and bit 1 chooses the high byte.
	// `cameraToFormatAndWidgets` performs the exact reverse mapping.
	svstate.scanDirection = ((camfmt.vidimage.bp.arg[1]
		& 2)
			== 0 ? 0x0054 : 0x0042) // TB
		| ((camfmt.vidimage.bp.arg[1]
			& 1)
				== 0 ? 0x5200 : 0x4C00); // RL

	// Only bit 0x20 is tested, so the default branch cannot be reached.
	switch (camfmt.xcdxxformat.PRINC & 0x20) {
	case 0:	adjstate.strobepolarity = 0x70; break;
	case 0x20: adjstate.strobepolarity = 0x6E; break;
	default: break;
	}

	// All eight combinations of bits 0x1, 0x2 and 0x10 are covered. They match the encoder: Rising
	// writes 0x03, Falling 0x13, None with continuous 0x02, and Snap clears 0x1 and 0x2. For
	// example, 0x11 decodes as Falling, single shot.
	switch (camfmt.xcdxxformat.PRINC & 0x13) {
	case 0x00: case 0x10:
		adjstate.triginput = 0x62; adjstate.trigmode = 0x73; break;
	case 0x01: case 0x03:
		adjstate.triginput = 0x2B; adjstate.trigmode = 0x73; break;
	case 0x02: case 0x12:
		adjstate.triginput = 0x6E; adjstate.trigmode = 0x63; break;
	case 0x11: case 0x13:
		adjstate.triginput = 0x2D; adjstate.trigmode = 0x73; break;
	}

	// Each count is Ts seconds: 2 clocks, or 1024 clocks on `fpgaCL2E1Series` models. For example,
	// at 40 MHz Ts is 50 ns, and exsync 1000 plus prin 19000 with np 0 give 50 µs exposure (0.05
	// ms) and 1/(1 ms) = 1000 fps.
	if (svstate.pixelClkFreq != 0) {
		double Ts = 2. / (svstate.pixelClkFreq * 1E6);

		if (fpgaCL2E1Series(model)) 
			Ts = 1024. / (svstate.pixelClkFreq * 1E6);

		int e = camfmt.xcdxxformat.exsync & 0xFFFF;
		int p = camfmt.xcdxxformat.prin & 0xFFFF;
		// The prescale exponent lives in PRINC bits 7–9 and multiplies both counts by 2^np.
		int np = ((camfmt.xcdxxformat.PRINC & 0x0380) >> 7);// 0000 0011 1000 0000
		double Te = e*Ts * Math.pow(2., np);
		double Tp = p*Ts * Math.pow(2., np);
		// Both counts read back as zero leaves the stored frame rate unchanged instead of dividing
		// by zero.
		if (Te + Tp != 0)
			adjstate.framerate = 1. / (Te + Tp);
		adjstate.exposure = Te*1E3; // msec
	}
	super.formatToCameraAndWidgets(state, camfmt);
}
//-----------------------------------------------------------------------------

protected void videoConfig (ImageObj obj) {
	SiliconVideoLupa300State svstate
		= (SiliconVideoLupa300State) camstate;
	// The base configuration runs first; a pending camera re-initialisation is then done by
	// closing and reopening the camera state.
	super.videoConfig(obj);
	if (adjstate.camReInit != 0) {
		if (pan_camctrl.isChannelOpen()) {
			pan_camctrl.closeCameraState(true);
			pan_camctrl.openCameraState(true);
		}
		// The request is cleared even when the channel was closed, so a re-initialisation is never
		// retried later.
		adjstate.camReInit = 0;
	}
}
//-----------------------------------------------------------------------------

void cameraToFormatAndWidgets (CameraState state, Kpxvidstate camfmt) {
	SiliconVideoLupa300State svstate = (SiliconVideoLupa300State) state;

	// The clock is written as a ratio over 1000. For example, 40.5 MHz becomes 40500/1000, and any
	// rounding difference against either stored ratio counts as a clock change.
	int pcf_n
		= IntX.round(svstate.pixelClkFreq * 1000);
	int pcf_d
		= 1000;

	// If we have a change in the base clock...
	if (camfmt.vidformat.is.pixelclkfreq[0] != pcf_n
		|| camfmt.vidformat.is.pixelclkfreq[1] != pcf_d
		|| camfmt.vidformat.as.pixelclkfreq[0] != pcf_n
		|| camfmt.vidformat.as.pixelclkfreq[1] != pcf_d) {

		// if in live, abort live
		if (imagevorker != null) {
			// A clock change aborts live video and sets `camReInit`, which `videoConfig` acts on
			// after the new format is applied.
			ImageVorkerVideoControl vidcontrol = imagevorker.getVideoControl();
			if (vidcontrol != null)
				vidcontrol.goAbortLive(false);
		}
		// signal that camera re-init is needed
		adjstate.camReInit += 1;
	}
	camfmt.vidformat.is.pixelclkfreq[0] = pcf_n;
	camfmt.vidformat.is.pixelclkfreq[1] = pcf_d;
	camfmt.vidformat.as.pixelclkfreq[0] = pcf_n;
	camfmt.vidformat.as.pixelclkfreq[1] = pcf_d;

	// The AOI is divided by the subsample factors, the inverse of `formatToCameraAndWidgets`. For
	// example, 1280 wide at x factor 2 gives 640.
	camfmt.vidformat.yviddim[1] = svstate.aoiHeight / (svstate.subsample & 0x00ff);
	camfmt.vidformat.xviddim[1] = svstate.aoiWidth / (svstate.subsample >> 8);

	camfmt.vidformat.pixelwidth[0] = svstate.subsample >> 8;
	camfmt.vidformat.pixelwidth[1] = 1;
	camfmt.vidformat.pixelheight[0] = svstate.subsample & 0x00ff;
	camfmt.vidformat.pixelheight[1] = 1;

	// Inverse of the mapping in `formatToCameraAndWidgets`: a low byte other than 0x54 sets bit 2,
	// and a high byte other than 0x52 sets bit 1.
	camfmt.vidimage.bp.arg[1] = (svstate.scanDirection & 0x00ff) == 0x0054 ?
		0 : 2;
	camfmt.vidimage.bp.arg[1] |= svstate.scanDirection >> 8 == 0x0052 ?
		0 : 1;

	// For SV submodels the vertical offset is 0, 2 or 4: plus 2 in controlled mode and plus 2 when
	// `pixelClkGran` is not 3.
	if (isSV(submodel)) {
		camfmt.vidformat.is.voffset = 0;
		if (svstate.videoMode == 0x73)
			camfmt.vidformat.is.voffset += 2;

		if (svstate.pixelClkGran != 3) 
			camfmt.vidformat.is.voffset += 2;
	}

	// Free-run forces single shot with no trigger input and clears the trigger bits 0x3, the
	// 0xC000 bits and 0x4. Controlled mode clears only 0x4.
	if (svstate.videoMode == 0x63) {
		adjstate.trigmode = 0x73;
		adjstate.triginput = 0x6E;
		camfmt.xcdxxformat.PRINC &= ~0x0003;
		camfmt.xcdxxformat.PRINC &= ~0xC000;
		camfmt.xcdxxformat.PRINC &= ~0x0004;
	}
	else {
		camfmt.xcdxxformat.PRINC &= ~0x0004;
	}

	// Counts are recomputed first because `framemode` reads the PRINC trigger bits that are now
	// final.
	prinExsyncCalc(state, camfmt);
	framemode(camfmt);

	camfmt.vidformat.fgcamdope[0] = svstate.videoMode;

	super.cameraToFormatAndWidgets(state, camfmt);
}
//-----------------------------------------------------------------------------

void widgetsToCameraAndFormat (CameraState state, Kpxvidstate camfmt, Object from) {
	SiliconVideoLupa300State svstate = (SiliconVideoLupa300State) state;

	// A model change reloads default Bayer, color-space, data-format and offset settings for the
	// mono or color variant of this submodel. A library error is logged, and the rest of the
	// method still runs.
	if ((from == lst_cameramodel1 || from == lst_cameramodel2)
			&& pxlib != null) {
		try {
			// Reset bayer pattern, color space and data format
			// for the selected camera model
			Kpxvidstate fmt = new Kpxvidstate();
			Kpxdevinfo devinfo = new Kpxdevinfo();
			devinfo.model = model;
			// Only values 1 and 'C' set a submodel. The mapping helpers throw
			// `IllegalArgumentException` for unknown submodels, and the catch here does not handle
			// it.
			switch (adjstate.cameraAndPixelFormat) {
			case 1:
				svstate.isColor = false;
				devinfo.submodel = 
					monoModelOf(submodel);
				break;
			case 'C':
				svstate.isColor = true;
				devinfo.submodel = 
					colorModelOf(submodel);
				break;
			}
			// set back to default
			pxlib.initStateCopy(0, 0, fmt,
				devinfo,
				"default", 0x7A00);
			camfmt.vidimage.bp = fmt.vidimage.bp;
			captadjparms.bayeralg = camfmt.vidimage.bp.arg[0];
			camfmt.vidimage.cs = fmt.vidimage.cs;

			camfmt.vidformat.dat = fmt.vidformat.dat;

			camfmt.vidformat.xvidoffset = fmt.vidformat.xvidoffset;
			camfmt.vidformat.yvidoffset = fmt.vidformat.yvidoffset;
		} catch (JpxerrnoException e) { ErrLog.post(this, e); }
	}
	// Wide pixels use pixmems 2 with dimension factor 2. Packed 10-bit on `fpgaCL2E1Series` models
	// uses 4101 with factor 4. 8-bit pixels use pixmems 1 with factor 4.
	camfmt.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	camfmt.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
	if (adjstate.bits > 8) {
		camfmt.vidformat.dat.pixmems[0] = 2;
		camfmt.vidformat.xviddim[3] = 2;
		camfmt.vidformat.xdatdim[3] = 2;
		if (fpgaCL2E1Series(model) && adjstate.bitpack == 1
				&& adjstate.bits == 10) {
			camfmt.vidformat.dat.pixmems[0] = 4101;
			camfmt.vidformat.xviddim[3] = 4;
			camfmt.vidformat.xdatdim[3] = 4;
		}
	}
	else {
		camfmt.vidformat.dat.pixmems[0] = 1;
		camfmt.vidformat.xviddim[3] = 4;
		camfmt.vidformat.xdatdim[3] = 4;
	}

	camfmt.xcdxxformat.PRINC &= 0x800;
	camfmt.xcdxxformat.prin = 0;
	camfmt.xcdxxformat.PRINC |= 0x800;

	if (svstate.videoMode == 0x73) {	// Controlled mode
		camfmt.xcdxxformat.PRINC &= ~0x0004;
	}

	// Single shot with no input cannot fire. If the user just picked None, the mode becomes
	// continuous; otherwise the input becomes Snap (0x62).
	if (adjstate.trigmode == 0x73 && adjstate.triginput == 0x6E) {
		if (from == lst_triginput)
			adjstate.trigmode = 0x63;
		else
			adjstate.triginput = 0x62;
	}
	// Picking any real trigger input switches to single shot.
	if (from == lst_triginput && pxlib != null) {
			if (adjstate.triginput != 0x6E)
				adjstate.trigmode = 0x73;
	}
	// Picking continuous drops the trigger input to None.
	if (from == dox_trigmode && pxlib != null) {
			if (adjstate.trigmode == 0x63)
				adjstate.triginput = 0x6E;
	}

	if (adjstate.trigmode == 0x63) 
		camfmt.xcdxxformat.PRINC |= 0x0002;
	switch (adjstate.strobepolarity) {
	case 0x6E: camfmt.xcdxxformat.PRINC |= 0x0020; break;
	case 0x70: camfmt.xcdxxformat.PRINC &= ~0x0020; break;
	}

	// Resulting low bits: Snap clears 0x1 and 0x2, Rising gives 0x03, Falling 0x13 and None leaves
	// 0x2 as set by the mode. These are the patterns decoded in `formatToCameraAndWidgets`.
	switch (adjstate.triginput) {
	case 0x62: camfmt.xcdxxformat.PRINC &= ~0x0001;
		camfmt.xcdxxformat.PRINC &= ~0x0002; break;
	case 0x2B: camfmt.xcdxxformat.PRINC |= 0x0001;
		camfmt.xcdxxformat.PRINC &= ~0x0010;
		camfmt.xcdxxformat.PRINC |= 0x0002; break;
	case 0x6E: camfmt.xcdxxformat.PRINC &= ~0x0001; break;
	case 0x2D: camfmt.xcdxxformat.PRINC |= 0x0001;
		camfmt.xcdxxformat.PRINC |= 0x0010;
		camfmt.xcdxxformat.PRINC |= 0x0002; break;
	}

	// Counts and frame mode are recomputed after the PRINC bits are final, as in
	// `cameraToFormatAndWidgets`.
	prinExsyncCalc(state, camfmt);
	framemode(camfmt);

	super.widgetsToCameraAndFormat(state, camfmt, from);
}
//----------------------------------------------------------------------------x

protected void prinExsyncCalc (CameraState state, Kpxvidstate camfmt) {
	SiliconVideoLupa300State svstate = (SiliconVideoLupa300State) state;
	// The prescale bits and both counts are cleared so that each result is written fresh.
	camfmt.xcdxxformat.PRINC &= ~0x0380;
	camfmt.xcdxxformat.prin &= ~0xFFFF;
	camfmt.xcdxxformat.EXSYNC &= ~0x000;
	camfmt.xcdxxformat.exsync &= ~0xFFFF;
	// Free-run, or a zero pixel clock, leaves both counts at 1 and np at 0.
	double e = 1;
	double p = 1;
	double min = 1.;
	int np = 0;

	if ((svstate.videoMode != 0x63) 
			&& svstate.pixelClkFreq != 0) {
	
		double Ts = 2. / (svstate.pixelClkFreq * 1E6);
	
		if (fpgaCL2E1Series(model))
			Ts = 1024. / (svstate.pixelClkFreq * 1E6); // CL2E1

		// The frame rate is capped at what the camera panel reports as possible for the current
		// camera state.
		adjstate.maxframerate = pan_camctrl.infoFrameRate(svstate);
		adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);

		// The default exposure is half the period, so 100 fps gives 5 ms. Controlled mode uses the
		// entered exposure in milliseconds instead.
		double exposure = 1 / (2*adjstate.framerate);

		if (svstate.videoMode == 0x73) {
			// exposure is used for controlled exposure time
			exposure = (adjstate.exposure) / 1000.;
		}
		e = exposure / Ts;

		// The period left after the exposure becomes prin, at least 1 count, and the rate is
		// recomputed from e + p. For example, with Ts 50 ns, 1000 fps and 2 ms exposure, e is
		// 40000 and p is 1, so the rate drops to about 499.99.
		p = Math.max((1 / (Ts * adjstate.framerate)) - e, min);
		adjstate.framerate = 1 / ((e + p) * Ts); 

		// scale down until both fit in 16 bits
		while (np < 7 && ((int) e > 65535 || (int) p > 65535)) {
			e /= 2;
			p /= 2;
			np ++;
		}
		p = Math.min(p, 65535);
		e = Math.min(e, 65535);
	}
	// prin and exsync must not be zero
	p = Math.max(p, 1);
	e = Math.max(e, 1);

	// The counts are stored as short, so 65535 becomes -1. Readers mask with 0xFFFF to recover
	// 65535.
	camfmt.xcdxxformat.exsync = (short) IntX.round(e);
	camfmt.xcdxxformat.prin = (short) IntX.round(p);
	// np goes into bits 7–9, the same 0x380 field that is cleared above and read back in
	// `formatToCameraAndWidgets`.
	camfmt.xcdxxformat.PRINC |= (np << 7);

	// Controlled single shot on the snap button reports the maximum rate and uses the smallest
	// prin.
	if ((svstate.videoMode == 0x73)
			&& (adjstate.trigmode == 0x73)
			&& (adjstate.triginput == 0x62)) {
		adjstate.framerate = adjstate.maxframerate;
		camfmt.xcdxxformat.prin = 1;
	}
	
	// In free-run the rate is whatever the camera panel reports, not the value derived from
	// counts.
	if (svstate.videoMode == 0x63)
		adjstate.framerate = pan_camctrl.infoFrameRate(svstate);

	// The final rate is stored in the format as a ratio produced by `IntX.doubleToRatio` with
	// limit 1073741824 (2^30).
	camfmt.vidformat.is.framerate = IntX.doubleToRatio(
		adjstate.framerate, 1073741824, 0);
}
//-----------------------------------------------------------------------------

private double minfps (CameraState state, Kpxvidstate camfmt) {
	// Returns the lowest rate reachable with the current exsync: the longest prin (65535 counts at
	// prescale 2^7) is added to the exposure time. With the default Ts of 2e-7 and exsync 1 at np
	// 0, the period is about 1.6777 s, or about 0.596 fps.
	SiliconVideoLupa300State svstate
		= (SiliconVideoLupa300State) state;
	double Ts = 2e-07;
	if (svstate.pixelClkFreq != 0) {
		Ts = 2. / (svstate.pixelClkFreq * 1E6);
	
		if (fpgaCL2E1Series(model)) 
			Ts = 1024. / (svstate.pixelClkFreq * 1E6);
	}

	int e = camfmt.xcdxxformat.exsync & 0xFFFF;
	int np = ((camfmt.xcdxxformat.PRINC & 0x0380) >> 7);// 0000 0011 1000 0000
	int cmin = (camfmt.xcdxxformat.PRINC & 0x0040) >> 6;//0000 0000 0100 0000
	double mins =
		e*Ts * Math.pow(2., np) + (Math.pow(2., 16)-1)*Ts * Math.pow(2., 7);

	return 1 / mins;
}
//-----------------------------------------------------------------------------

private void framemode (Kpxvidstate camfmt) {
	SiliconVideoLupa300State svstate
		= (SiliconVideoLupa300State) camstate;
	// Free-run always uses periodicity 1.
	if (svstate.videoMode == 0x63) {
		camfmt.vidformat.is.fieldperiodicity = 1;
		return;
	}

	// External trigger with continuous mode gives 8 and external trigger with single shot gives 2.
	// Otherwise low PRINC bits 2 (continuous, no input) give 1, and 0 (snap) give 4. Any other
	// pattern leaves the value unchanged.
	if (((camfmt.xcdxxformat.PRINC & 0x1) == 1) // external trigger
			&& adjstate.trigmode == 0x63
			&& svstate.videoMode != 0x63) {
		camfmt.vidformat.is.fieldperiodicity = 8;
	}
	else if (((camfmt.xcdxxformat.PRINC & 0x1) == 1) // external trigger
			&& adjstate.trigmode == 0x73
			&& svstate.videoMode != 0x63)
		camfmt.vidformat.is.fieldperiodicity = 2;
	else if (((camfmt.xcdxxformat.PRINC & 0x0003) == 2)
			&& svstate.videoMode != 0x63)
		camfmt.vidformat.is.fieldperiodicity = 1;
	else if (((camfmt.xcdxxformat.PRINC & 0x0003) == 0)
			&& svstate.videoMode != 0x63)
		camfmt.vidformat.is.fieldperiodicity = 4;
}
//-----------------------------------------------------------------------------

public void muiAction(Object object, Object operation, Object data) {
	// The video mode is handed to the camera panel's own list and action handler, which own the
	// camera's mode. The base handler is not called for it.
	if (object == lst_videoMode) {
		pan_camctrl.lst_videoMode.updateVar(
			lst_videoMode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_videoMode,
			null, null);
		return;
	}
	if (object.equals(btn_std) && operation instanceof Integer) {
		switch (((Integer) operation).intValue()) {
		case 512:
			JEditorX.browseHTML(this,
				XXAP.theMainFrameApparent,
				XXAP.getHelpPath("sv643hint.htm"));
			return;
		}
	}
	// Input widgets refresh `adjstate` from the widget that fired before the base handler runs.
	if (object instanceof MuiInput)
		getMuiInput(object);
	super.muiAction1(object, operation);
}
//------------------------------------------------------------------------------

protected void exportCameraToFormat (
	CameraState state,
	Kpxvidstate camfmt)
{
	if (pan_camctrl == null)
		return;
	try {
		// The camera panel's upload data is appended after the first `cntlcntinit` bytes, and
		// `cntlcntadj` records its length. For example, 10 initial bytes plus 24 give a 34-byte
		// array; any old bytes past the initial ones are dropped.
		int size = camfmt.camcntl.cntlcntinit;
		byte data[] = pan_camctrl.getUploadDataStream();
		byte stream[] = new byte[size + data.length];
		System.arraycopy(camfmt.camcntl.cntldata8, 0, stream, 0, size);
		System.arraycopy(data, 0, stream, size, data.length);
		camfmt.camcntl.cntldata8 = stream;
		camfmt.camcntl.cntlcntadj = data.length;
	} catch (SerialControlException e) {ErrLog.post(this, e);}
}
//-----------------------------------------------------------------------------

void downloadFormatToCamera (
	CameraState state,
	Kpxcamcntl camcntl)
{
	if (pan_camctrl == null)
		return;
	// Only control mode 5 with a nonzero appended length is handled. The slice taken is exactly
	// the region `exportCameraToFormat` appended.
	if (camcntl.cntlmode == 5) {
		if (camcntl.cntlcntadj != 0)
		try {
			byte stream[] = new byte[camcntl.cntlcntadj];
			System.arraycopy(camcntl.cntldata8, camcntl.cntlcntinit,
				stream, 0, stream.length);
			pan_camctrl.setUploadDataStream(stream);
		} catch (SerialControlException e) {ErrLog.post(this, e);}
	}
}
//-----------------------------------------------------------------------------

private String cameraName (int submodel) {
	// Unknown submodels return an empty name.
	switch (submodel) {
	case 15105:	return ("CSLupa300");
	case 15106: return ("CSLupa300C");
	case 32791: return ("SVLupa300");
	case 32792: return ("SVLupa300C");
	default: break;
	}
	return ("");
}
//-----------------------------------------------------------------------------

private int monoModelOf (int submodel) {
	// Maps either variant of a pair to its mono member and throws for anything else.
	// `colorModelOf` does the same for the color member.
	switch (submodel) {
	case 15105: return (15105);
	case 15106: return (15105);
	case 32791: return (32791);
	case 32792: return (32791);
	default: break;
	}
	throw new IllegalArgumentException();
}
//-----------------------------------------------------------------------------

private int colorModelOf (int submodel) {
	switch (submodel) {
	case 15105: return (15106);
	case 15106: return (15106);
	case 32791: return (32792);
	case 32792: return (32792);
	default: break;
	}
	throw new IllegalArgumentException();
}
//-----------------------------------------------------------------------------

private boolean isSV (int submodel) {
	// Submodels 32791 and 32792 are SV; all others, including unknown ones, are not.
	switch (submodel) {
	case 15105: return (false);
	case 15106: return (false);
	case 32791: return (true);
	case 32792: return (true);
	default: break;
	}
	return (false);
}
//-----------------------------------------------------------------------------

private boolean isColor (int submodel) {
	// Submodels 15106 and 32792 are color; unknown ones are treated as mono.
	switch (submodel) {
	case 15105: return (false);
	case 15106: return (true);
	case 32791: return (false);
	case 32792: return (true);
	default: break;
	}
	return (false);
}
//-----------------------------------------------------------------------------

class WhiteBalanceLupa300Panel extends PIXCIDXXWhiteBalance3Panel {

	/**
	 * Adds option bit 0x1000 to whatever the caller passes; this window passes 0x201, plus 64 for
	 * SV submodels.
	 */
	public WhiteBalanceLupa300Panel(
			CameraControlPanel cntlpan,
			Kpxlib pxlib,
			VideoImageObj imageobj,
			ImageVorkerVideo imagevorker,
			PIXCIDXXWhiteBalanceParms wbparms,
			int options) {
		super(cntlpan, pxlib, imageobj, imagevorker, wbparms,
			options | 0x1000);
	}

	protected boolean enumModeParms (
		int which,
		PIXCIDXXWhiteBalanceParms.WBC wbc)
	{
		// The three mode indices are bytes 2, 1 and 0 of the packed value. For example, 0x010203
		// gives triplet 1, white-balance 2 and algorithm 3.
		if (indexToTriplet(which) == -1) return false;

		/*
		 * Get our mode triplet.
		 */
		int
			indext = (indexToTriplet(which) >> 16) & 0xFF,	// triplet
			indexw = (indexToTriplet(which) >> 8) & 0xFF,	// white balance
			indexa = (indexToTriplet(which) >> 0) & 0xFF;	// algorithm
		wbc.vidimage = new Kpxvidimage();

		// The Bayer argument is chosen from the algorithm index only while options bit 0x200 is
		// clear; indices above 4 leave it at its default.
		if ((options & 0x200) == 0)
		switch (indexa) {
			case 0: wbc.vidimage.bp.arg[0] = 0x1B; break;
			case 1: wbc.vidimage.bp.arg[0] = 0x33; break;
			case 2: wbc.vidimage.bp.arg[0] = 0x0F; break;
			case 3: wbc.vidimage.bp.arg[0] = 0x12; break;
			case 4: wbc.vidimage.bp.arg[0] = 0x00; break;
		}

		wbc.vidimage.cs.mode = 0;

		// Mode pairs 2/3, 4/5 and 6/7 share one white-balance and color-correction preset each.
		// The odd member falls through after setting `cs.mode` to 1. Every other index gets an
		// identity matrix with white balance off.
		switch (indext * _ncqmodes() + indexw) {
		case 3:
			wbc.vidimage.cs.mode = 1;
			// falls through
		case 2:
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			wbc.vidimage.wb.brightreference[0][0] = 3184;
			wbc.vidimage.wb.brightreference[0][1] = 4662;
			wbc.vidimage.wb.brightreference[0][2] = 3610;
			wbc.vidimage.wb.brighttarget[0][0] = 4069;
			wbc.vidimage.wb.brighttarget[0][1] = 4101;
			wbc.vidimage.wb.brighttarget[0][2] = 4165;

			wbc.vidimage.wb.darkreference[0][0] = 0;

			wbc.vidimage.wb.gamma[0][0] = 1000;

			wbc.ccintorgb[1][1] = 1.08447265625;
			wbc.ccintorgb[1][2] = 0.000244140625;
			wbc.ccintorgb[1][3] = -0.1064453125;
			wbc.ccintorgb[1][4] = 0.0;

			wbc.ccintorgb[2][1] = -0.316162109375;
			wbc.ccintorgb[2][2] = 1.770263671875;
			wbc.ccintorgb[2][3] = -0.434326171875;
			wbc.ccintorgb[2][4] = 0.0;

			wbc.ccintorgb[3][1] = 0.0009765625;
			wbc.ccintorgb[3][2] = -0.860595703125;		
			wbc.ccintorgb[3][3] = 1.814453125;
			wbc.ccintorgb[3][4] = 0.0;
			wbc.saturation = 100; 
			break;
		case 5:
			wbc.vidimage.cs.mode = 1;
			// falls through
		case 4:
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			wbc.vidimage.wb.brightreference[0][0] = 3647;
			wbc.vidimage.wb.brightreference[0][1] = 4679;
			wbc.vidimage.wb.brightreference[0][2] = 2475;
			wbc.vidimage.wb.brighttarget[0][0] = 4100;
			wbc.vidimage.wb.brighttarget[0][1] = 4132;
			wbc.vidimage.wb.brighttarget[0][2] = 4068;

			wbc.vidimage.wb.darkreference[0][0] = 0;

			wbc.vidimage.wb.gamma[0][0] = 1000;

			wbc.ccintorgb[1][1] = 1.182861328125;
			wbc.ccintorgb[1][2] = -0.152099609375;
			wbc.ccintorgb[1][3] = -0.046875;
			wbc.ccintorgb[1][4] = 0.0;

			wbc.ccintorgb[2][1] = -0.555908203125;
			wbc.ccintorgb[2][2] = 1.789794921875;
			wbc.ccintorgb[2][3] = -0.22021484375;
			wbc.ccintorgb[2][4] = 0.0;

			wbc.ccintorgb[3][1] = -0.065185546875;
			wbc.ccintorgb[3][2] = -1.246337890625;
			wbc.ccintorgb[3][3] = 2.2822265625;
			wbc.ccintorgb[3][4] = 0.0;
			wbc.saturation = 100; 
			break;
		case 7:
			wbc.vidimage.cs.mode = 1;
			// falls through
		case 6:
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			wbc.vidimage.wb.brightreference[0][0] = 4408;
			wbc.vidimage.wb.brightreference[0][1] = 4325;
			wbc.vidimage.wb.brightreference[0][2] = 2255;
			wbc.vidimage.wb.brighttarget[0][0] = 4088;
			wbc.vidimage.wb.brighttarget[0][1] = 4120;
			wbc.vidimage.wb.brighttarget[0][2] = 4184;

			wbc.vidimage.wb.darkreference[0][0] = 0;

			wbc.vidimage.wb.gamma[0][0] = 1000;

			wbc.ccintorgb[1][1] = 0.70556640625;
			wbc.ccintorgb[1][2] = 0.30712890625;
			wbc.ccintorgb[1][3] = -0.181396484375;
			wbc.ccintorgb[1][4] = 0.0;

			wbc.ccintorgb[2][1] = -0.451416015625;
			wbc.ccintorgb[2][2] = 1.573974609375;
			wbc.ccintorgb[2][3] = -0.257568359375;
			wbc.ccintorgb[2][4] = 0.0;

			wbc.ccintorgb[3][1] = -0.188232421875;
			wbc.ccintorgb[3][2] = -1.526611328125;
			wbc.ccintorgb[3][3] = 2.5;
			wbc.ccintorgb[3][4] = 0.0;
			wbc.saturation = 100; 
			break;

		default:
			wbc.vidimage.cs.mode = 0;
			wbc.vidimage.cs.order = 1;

			wbc.vidimage.wb.mode = 0;

			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.saturation = 100; 

			setIdentity(wbc.ccintorgb); 

			break;
		}

		// The correction matrix is copied to `csintorgb` only when white balance is on.
		if (wbc.vidimage.wb.mode != 0)
			LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

		// Row 0 values are copied to rows 0 and 1. Gamma and dark reference are also spread across
		// all three components, so each case above sets only one entry.
		for (int i = 0; i < 2; i++) {
			wbc.vidimage.wb.gamma[i][0]
				= wbc.vidimage.wb.gamma[i][1]
				= wbc.vidimage.wb.gamma[i][2]
				= wbc.vidimage.wb.gamma[0][0];
			wbc.vidimage.wb.darkreference[i][0]
				= wbc.vidimage.wb.darkreference[i][1]
				= wbc.vidimage.wb.darkreference[i][2]
				= wbc.vidimage.wb.darkreference[0][0];
			wbc.vidimage.wb.brighttarget[i][0]
				= wbc.vidimage.wb.brighttarget[0][0];
			wbc.vidimage.wb.brighttarget[i][1]
				= wbc.vidimage.wb.brighttarget[0][1];
			wbc.vidimage.wb.brighttarget[i][2]
				= wbc.vidimage.wb.brighttarget[0][2];
			wbc.vidimage.wb.brightreference[i][0]
				= wbc.vidimage.wb.brightreference[0][0];
			wbc.vidimage.wb.brightreference[i][1]
				= wbc.vidimage.wb.brightreference[0][1];
			wbc.vidimage.wb.brightreference[i][2]
				= wbc.vidimage.wb.brightreference[0][2];
		}

		return (true);
	}
}
//-----------------------------------------------------------------------------

class AGCPanel extends PIXCIDXXAGCPanel
	{
	/**
	 * Back reference to the enclosing window; the camera state and control are shared with it, not
	 * copied.
	 */
	protected PIXCIDXXSVLupa300Adjust
		adjust;
	protected SiliconVideoLupa300State
		cam_state;
	protected SiliconVideoLupa300Control
		cam_ctrl;
	protected PIXCIDXXSVLupa300AGCParms
		parms;
	protected SerialControlParms
		i2cparms;
	protected MuiFlip
		flp_parms;
	protected MuiFlip
		flp_btn;
	protected MuiButton
		btn_advanced;
	protected MuiButton
		btn_standard;
	protected MuiNumInput
		ni_minexp;
	protected MuiNumInput
		ni_maxexp;
		
//--------------------------------------------------------------------------x

	public AGCPanel (
		PIXCIDXXSVLupa300Adjust adjust,
		SiliconVideoLupa300State cam_state,
		SiliconVideoLupa300Control cam_ctrl,
		PIXCIDXXSVLupa300AGCParms parms,
		SerialControlParms i2cparms,
		int submodel)
		{
		// Uses the keeper's parameters when the window passes none. `this.parms` is then taken
		// back from the base, so both classes edit one object.
		super(adjust.pxlib, adjust.imageobj, adjust.imagevorker, cam_ctrl,
			parms != null ? parms :
				(PIXCIDXXSVLupa300AGCParms)
				PIXCIDXXSVLupa300AGCParms.getKeeperCopy(),
			2,
			"AEC", "Automatic Exposure Control");
		this.adjust = adjust;
		this.cam_state = cam_state;
		this.cam_ctrl = cam_ctrl;
		this.i2cparms = i2cparms;
		this.parms = (PIXCIDXXSVLupa300AGCParms) super.parms;

		MoiFrases frases = new MoiFrases(this.getClass());

		ni_minexp = new MuiNumInput(this,
			frases,
			"Min Exposure",
			"AEC Min Exposure",
			new RefDblVar(this.parms.minexp),
			new MoiConstraintDblTime(0.0, Float.MAX_VALUE),
			new MoiStrDblTime(102, 1,
			 	MuiStyle.intWidth,
				7, 2, 2),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth * 6/8,
			1078001696);

		ni_maxexp = new MuiNumInput(this,
			frases,
			"Max Exposure",
			"AEC Max Exposure",
			new RefDblVar(this.parms.maxexp),
			new MoiConstraintDblTime(0.0, Float.MAX_VALUE),
			new MoiStrDblTime(102, 1,
			 	MuiStyle.intWidth,
				7, 2, 2),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth * 6/8,
			1078001696);
		ni_maxexp.setTip(frases, "Maximum value of exposure set by AEC" +
			" when the current image is too dark.");
		ni_minexp.setTip(frases, "Minimum value of exposure set by AEC" +
			" when the current image is too bright.");

		// Called once both exposure limits exist. The null checks in `getMuiInput` and
		// `setMuiDisable` let those overrides also run before this point.
		getMuiInput(null);

		btn_advanced = new MuiButton(this,
			frases,
			"Advanced >>",
			"AEC Advanced",
			MuiStyle.intWidth,
			64);
		btn_standard = new MuiButton(this,
			frases,
			"<< Standard",
			"AEC Standard",
			MuiStyle.intWidth,
			64);

		MuiPanel pan_advanced
			= new MuiPanel(
			new GridBagLayout());

		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			lst_statistic);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_target);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			lst_hysteresis);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			lst_aoisample);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_accelerator);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_updatetime);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_updatefield);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_minexp);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_maxexp);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			lst_ignorewhite);
		AwtX.gridBagAdd(pan_advanced, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_whitetint);
		AwtX.gridBagAdd(pan_advanced,
			1, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			on_showlaststat);
		AwtX.gridBagAdd(pan_advanced,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			ni_laststat);

		MuiBoxN box_nix
			= new MuiBoxN(frases, "", new GridBagLayout(), 3473408);

		AwtX.gridBagAdd(box_nix, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			on_mode,
			MuiStyle.getScaledVerticalInsets(0, 75));

		MuiBoxN box_std
			= new MuiBoxN(frases, "",
				new GridBagLayout(), 3473408);
		AwtX.gridBagAdd(box_std, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			GridBagConstraints.NONE,
			lst_statistic2);
		AwtX.gridBagAdd(box_std, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			GridBagConstraints.NONE,
			ni_target2);

		// The flips are paired: showing the standard box shows the Advanced button, and the
		// reverse.
		flp_btn = new MuiFlip();
		flp_btn.add("a", btn_advanced);
		flp_btn.add("s", btn_standard);

		flp_parms = new MuiFlip();
		flp_parms.add("s", box_std);
		flp_parms.add("a", new MuiScrollPanel(pan_advanced,
			0,
			3));

		super.swingSetLayout(new BorderLayout());
		super.swingAdd("North", box_nix);
		super.swingAdd("Center", flp_parms);
		super.swingAdd("South",
			new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));
		// Base hooks are set here directly because this class's own `setHooks` is empty.
		setMuiDisable();
		super.setHooks();
		}
//--------------------------------------------------------------------------x

	public void showAndTell () {
		// Lets a caller set hooks later when the window was built without them.
		super.setHooks();
	}
//--------------------------------------------------------------------------x

	protected void setHooks () {
		/* hooks are set by the constructor and by showAndTell */
	}
//--------------------------------------------------------------------------x

	public void dispose () {
		// Parameters are handed to the keeper before the base disposes the panel.
		PIXCIDXXSVLupa300AGCParms.setKeeper(parms);
		super.dispose();
	}
//--------------------------------------------------------------------------x

	protected void finalize () throws Throwable {
		super.finalize();
	}
//--------------------------------------------------------------------------x

	public void setMuiDisable () {
		// The limits follow the base panel's `active` flag.
		if (ni_minexp != null) {
			ni_minexp.setActive(active, 0);
			ni_maxexp.setActive(active, 0);
		}
		super.setMuiDisable();
	}
//--------------------------------------------------------------------------x
	
	protected void getMuiInput (Object from) {
		if (ni_minexp != null) {
			parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
			parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();
		}
		super.getMuiInput(from);
	}
	//--------------------------------------------------------------------------x
	
	public void muiAction (Object from, Object op1, Object op2) {
		if (from.equals(btn_advanced)) {
			flp_parms.setFlip("a");
			flp_btn.setFlip("s");
			return;
		}
		if (from.equals(btn_standard)) {
			flp_parms.setFlip("s");
			flp_btn.setFlip("a");
			return;
		}
		// Turning AEC on without camera access posts an error naming the serial label and turns
		// the switch back off.
		if (from.equals(on_mode)) {
			if (on_mode.getTheVar().get() == 1
					&& !cam_ctrl.isChannelOpenOrOffline()) {
				ErrLog.postError(this,
					Frase.format(mesgNeeds232,
					new Frase(i2cparms.guiLabel())));
				on_mode.updateVar(0);
				return;
			}
			setOnOff((on_mode.getTheVar().get() == 1), true);
			setMuiDisable();
			return;
		}
		super.muiAction(from, op1, null);
	}
	//--------------------------------------------------------------------------x
	
	public void run1 (
		double value,
		double target,
		double hysteresis,
		double accelerator)
	{
		// Nothing is done while the measured value is within the hysteresis of the target.
		if (!(Math.abs(target - value) > hysteresis))
			return;
		SiliconVideoLupa300State
			minstate = cam_ctrl.getMinState(cam_state),
			maxstate = cam_ctrl.getMaxState(cam_state),
			atomstate = cam_ctrl.getAtomState(cam_state);
		Object modelstate = null;
		Object protostate = null;
		double curpath = cam_state.exposure;
		// Positive direction lengthens the exposure. `curcompl` is the change scaled by how far
		// the dose is from 1, and `proposepath` takes half of it times the accelerator.
		double direction = target < value ? -1 : +1;
		double curdose = value > 0. ? target / value
			: 0.;
		double offdose = 0.;
		double dose = value - offdose > 0. ? (target - offdose) / (value - offdose)
			: 0.;
		double curcompl = curpath * (
			(direction > 0. ? dose - 1. : 1. - dose));
		double proposepath =
			curcompl * (accelerator / 2.);
		double neededpath;
		// `&&` binds tighter than `||`, so the last two tests form one case. For example, value
		// 80, target 100, exposure 10, accelerator 2 and atom 0.01 give dose 1.25, a proposed step
		// of 2.5 and 12.5 as the result. A single atom step is used instead when any listed
		// condition holds.
		if ((dose == 0)
			|| (accelerator == 0)
			|| (curpath == 0)
			|| (cam_state.expMult != 0)
			|| (Math.abs(curcompl - curpath) >= atomstate.exposure)
			&& (Math.abs(proposepath - curpath) < atomstate.exposure))
			neededpath = curpath + direction * atomstate.exposure;
		else
			neededpath = curpath + direction * proposepath;
		
		// The result is clamped to the user's AEC limits first and then to the camera's own
		// limits, so the camera limits win.
		neededpath = Math.max(parms.minexp,
			Math.min(parms.maxexp, neededpath));

		neededpath = Math.max(minstate.exposure,
			Math.min(maxstate.exposure, neededpath));

		// The camera is written only when the change is at least about one atom step, or when
		// `expMult` is nonzero and the value differs.
		if (Math.abs(neededpath - cam_state.exposure) >= atomstate.exposure * 0.9999
				|| (cam_state.expMult != 0) && neededpath != cam_state.exposure) {
			cam_state.exposure = neededpath;
			cam_ctrl.setCameraState(cam_state, 102);
		}
	}
	//--------------------------------------------------------------------------x
		
} // EoC AGCPanel (PIXCIDXXSVLupa300Adjust)

//-----------------------------------------------------------------------------

protected void aoiToWidgetsAndCameraAndFormat (
	CameraState state,
	Kpxvidstate camfmt,
	Jpxywindow roiui,
	Jpxywindow user,
	Jpxywindow roisys)
{
	SiliconVideoLupa300State svstate
		= (SiliconVideoLupa300State) state;
	SiliconVideoLupa300State maxstate = pan_camctrl.getMaxState(svstate);
	int snx, sny;
	snx = svstate.subsample >> 8;
	sny = svstate.subsample & 0x00ff;

	// Without a region the camera AOI is reset to the full maximum size.
	if (roisys == null) {
		svstate.aoiLeft = 0;
		svstate.aoiTop = 0;
		svstate.aoiWidth = maxstate.aoiWidth;
		svstate.aoiHeight = maxstate.aoiHeight;
	}
	else {
		// Position and size are rounded down to a common step. For example, subsample 2, MODWIDTH
		// 8 and `xdatdim[3]` 4 give a step of 8, so left 101 becomes 200 and width 301 becomes
		// 600. The size never drops below one step.
		int stepx = IntX.lcm(IntX.lcm(snx, svstate.MODWIDTH),
			Math.max(1, camfmt.vidformat.xdatdim[3]));
		int stepy = IntX.lcm(IntX.lcm(sny, svstate.MODHEIGHT),
			Math.max(1, camfmt.vidformat.ydatdim[3]));
		svstate.aoiLeft = stepx * (snx * roisys.nwx / stepx);
		svstate.aoiTop = stepy * (sny * roisys.nwy / stepy);
		svstate.aoiWidth = Math.max(stepx, stepx * (snx * roisys.xdim() / stepx));
		svstate.aoiHeight = Math.max(stepy, stepy * (sny * roisys.ydim() / stepy));
		svstate.aoiLeftCenter = 0;
		svstate.aoiTopCenter = 0;
	}

	camfmt.vidres.x.setmaxdatsamples = 3;
	camfmt.vidres.x.setmaxvidsamples = 3;
	camfmt.vidres.y.setmaxdatsamples = 3;
	camfmt.vidres.y.setmaxvidsamples = 3;
	// Capture dimensions are the AOI divided by the subsample factors, matching
	// `cameraToFormatAndWidgets`.
	camfmt.vidformat.yviddim[1] = svstate.aoiHeight / sny;
	camfmt.vidformat.xviddim[1] = svstate.aoiWidth / snx;

	if (roisys != null) {
		if (svstate.aoiLeftCenter == 1 || svstate.aoiTopCenter == 1) {
			svstate.aoiLeftCenter = 0;
			svstate.aoiTopCenter = 0;
		}
		// Only an explicit region updates the camera panel widgets; in both cases the height
		// constraints are recomputed.
		pan_camctrl.setMuiInput(svstate);
	}

	pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, svstate);
}
//------------------------------------------------------------------------------

protected boolean isCaptureSubEnabled (
	CameraState state,
	Kpxvidstate camfmt)
{
	SiliconVideoLupa300State svstate
		= (SiliconVideoLupa300State) state;
	SiliconVideoLupa300State maxstate = pan_camctrl.getMaxState(svstate);

	int snx, sny;
	snx = svstate.subsample >> 8;
	sny = svstate.subsample & 0x00ff;

	// True when the capture resolution already equals the full sensor divided by the subsample
	// factors.
	if (camfmt.vidres.x.vidsamples == maxstate.aoiWidth / snx
			&& camfmt.vidres.x.datsamples == maxstate.aoiWidth / snx
			&& camfmt.vidres.y.vidsamples == maxstate.aoiHeight / sny
			&& camfmt.vidres.y.datsamples == maxstate.aoiHeight / sny)
		return (true);
	return (false);
}
//------------------------------------------------------------------------------

protected boolean isCaptureAllEnabled (
	CameraState state,
	Kpxvidstate camfmt)
{
	SiliconVideoLupa300State svstate
		= (SiliconVideoLupa300State) state;
	SiliconVideoLupa300State maxstate = pan_camctrl.getMaxState(svstate);

	int snx, sny;
	snx = svstate.subsample >> 8;
	sny = svstate.subsample & 0x00ff;

	// True when capture matches the format dimensions but is smaller than the full sensor, that
	// is, a sub-region is being captured.
	if (camfmt.vidres.x.vidsamples == camfmt.vidformat.xviddim[1]
		&& camfmt.vidres.y.vidsamples == camfmt.vidformat.yviddim[1]) {
		if (camfmt.vidres.x.vidsamples == maxstate.aoiWidth / snx
				&& camfmt.vidres.x.datsamples == maxstate.aoiWidth / snx
				&& camfmt.vidres.y.vidsamples == maxstate.aoiHeight / sny
				&& camfmt.vidres.y.datsamples == maxstate.aoiHeight / sny)
			return (false);
		return (true);
	}
	return (false);
}
//-----------------------------------------------------------------------------

class MoiIncDecDblExsyncPrinRate extends MoiIncDec implements Cloneable, Serializable {

	/**
	 * Step size in prin counts, returned by `theAdjustment` to be edited like any other variable.
	 */
	private RefLongVar
		incdecsteps = new RefLongVar(1L);	// step value
	
	public MoiIncDecDblExsyncPrinRate () {
		super();
	} 
//---------------------------------------------------------------------------

	public void doIncDec (MoiStr strfmt, Object oldrep, boolean inc)
		throws IllegalArgumentException
	{
		// Only reference values are supported.
		if (oldrep instanceof RefObj)
			doIncDec(strfmt, (RefObj) oldrep, inc);
		else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Rebuilds the counts as `prinExsyncCalc` does, moves prin by the step count and converts
	 * back. An increment shortens the period, so with Ts 50 ns, e and p both 10000 and step 1, the
	 * rate goes from 1000 to about 1000.05.
	 */
	synchronized public void doIncDec (MoiStr strfmt, RefObj oldrep, boolean inc)
		throws IllegalArgumentException
	{
		// get current framerate
		double framrate = getDblValue(oldrep);
		// get current period
		double Ts = 2e-07;
		if (((SiliconVideoLupa300State)
				camstate).pixelClkFreq != 0) {
			Ts = 2. / (((SiliconVideoLupa300State)
				camstate).pixelClkFreq * 1E6);
			
				if (fpgaCL2E1Series(model))
					Ts = 1024. / (((SiliconVideoLupa300State)
						camstate).pixelClkFreq * 1E6);
		}

		// get current exposure
		double exposure
			= (1 / (2*framrate));
		if (((SiliconVideoLupa300State)
				camstate).videoMode == 0x73) // controlled
			exposure = (adjstate.exposure) / 1000.;
		// get current prin and exsync
		double e = exposure / Ts;
		double p = (1 / (Ts * framrate)) - e;
		int np = 0;
		while (np < 7 && ((int) e > 65535 || (int) p > 65535)) {
			e /= 2;
			p /= 2;
			np ++;
		}

		long i = incdecsteps.get();
		if (!inc) {
			// Prin is kept between 0 and 65535 counts. Exposure counts do not change, so only the
			// gap between exposures moves.
			p = Math.min(65535., p + i);
		} else {
			p = Math.max(0., p - i);
		}
		exposure = e * Ts * (1 << np);
		p = p * Ts * (1 << np);
		if (exposure + p != 0) {
			framrate = 1. / (exposure + p);
		}
		setDblValue(oldrep, framrate);
	}

	public RefObj theAdjustment (MoiStr strfmt, Object oldrep) { return (incdecsteps); }

	public int adjustmentMode () { return (2); }

	/**
	 * The units shown are the step message, not a time or frequency.
	 */
	public String getUnits (MoiStr strfmt, Object oldrep) { return (xMesgSteps); }

	public Object clone () {
		// The dead throw satisfies the compiler so the catch block is legal.
		try { if (false) throw new CloneNotSupportedException(); 
			return ((MoiIncDecDblExsyncPrinRate) super.clone()); }
		catch (CloneNotSupportedException e) { throw new InternalError(); }
	}
} // EoC MoiIncDecDblExsyncPrinRate

/**
 * Returns the duration of one count using the same formula as `prinExsyncCalc`, falling back to
 * 2e-7 s when no pixel clock is known.
 */
protected double prinExsyncStep() {
	double Ts = 2e-07;
	if (((SiliconVideoLupa300State)
			camstate).pixelClkFreq != 0) {
		Ts = 2. / (((SiliconVideoLupa300State)
			camstate).pixelClkFreq * 1E6);
		
			if (fpgaCL2E1Series(model))
				Ts = 1024. / (((SiliconVideoLupa300State)
					camstate).pixelClkFreq * 1E6);
	}
	return(Ts);
}
//--------------------------------------------------------------------------x

} // EoC PIXCIDXXSVLupa300Adjust
