/*
 * Builds a capture-adjust panel for one frame-grabber unit and a set of camera submodels. It keeps
 * three views of the same settings in step: the camera state held by a RaptorOspreyControl, the
 * local adjust state (bit depth, packing and trigger settings), and the grabber's video format in
 * Kpxvidstate. The constructor restores per-unit state from the shared static keeper and builds
 * the widgets and layout, and dispose writes that state back for the next instance. Each
 * overridden format and AOI hook adds submodel-specific fields and then delegates to the
 * superclass. exportCameraToFormat and downloadFormatToCamera move the camera's serial upload
 * stream into and out of the format's control bytes, and inner classes add an AGC loop and a
 * white-balance mode table.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Capture-adjust panel whose widgets, layout and format mapping depend on the model and submodel
 * codes given at construction; it also acts as the input listener for its own widgets.
 */
class PIXCIDXXRaptorOspreyAdjust extends XCAPCaptureAdjustPanel implements MuiInputee {

// Accumulate raptor's camera state between instances of this object.
final PIXCIDXXRaptorOspreyParms keeper;

MuiListInput lst_videoMode;		// initiation + readout
MuiNumInput ni_exposure;
MuiNumInput ni_framerate;
/**
 * Bound to adjstate.framerate, the same field as ni_framerate, so both widgets show and edit one
 * value.
 */
MuiNumInput ni_trigerate;
MuiListInput lst_triginput;             // trigger input : none, rising, falling
MuiListInput lst_trigstyle;             // trigger mode : counted, continuous
MuiDoxInput dox_trigmode;               // trigger mode : single, continuous
/**
 * Holds ni_framerate under key 102 and ni_trigerate under key 116, so only one of the two rate
 * widgets is shown at a time.
 */
MuiFlip flp_framerate;

/**
 * Local adjust state for this instance; the constructor either makes a new one or clones the
 * keeper's, and captadjparms refers to the same object.
 */
PIXCIDXXRaptorOspreyState adjstate = null;

// Pass through variables and owned components.
RaptorOspreyControl pan_camctrl;
/**
 * Outer tabs: Capt, Clr when white balance exists, Preset, Agc when the AGC panel exists, and
 * Norm.
 */
MuiCard card;
/**
 * Nested inside the Capt tab, with the Buf, Res and Trig pages.
 */
MuiCard card0;

// Other look-up parameters.
int model;
/**
 * Submodel code; it chooses which widgets, video-mode entries, format fields and camera name
 * apply.
 */
int submodel;

MuiListInput lst_bitpack;
MuiListInput lst_bits;
/**
 * Created only for three submodels and null otherwise; its 512 event opens the connections dialog
 * in muiAction.
 */
MuiStdBtn btn_std;
/**
 * Cached connections dialog; muiAction reads and writes it under synchronized(this) and clears it
 * when the dialog reports itself as the action source.
 */
MuiDialog dlg_tip;
/**
 * Trigger box; besides the layout, it is handed to snapParameters by snapExsyncParameters.
 */
MuiBoxN box_trig;


/**
 *  Create a panel to review and adjust the Raptor/Osprey frame grabber and
 *  camera parameters.
 */
public PIXCIDXXRaptorOspreyAdjust(MuiFrame parentframe, final Kpxlib pxlib,
	VideoImageObj imageobj, ImageVorkerVideo imagevorker,
	int options, int model, int submodel, String camtitle
	)
{
	// Option bit 0x100 is always added to the caller's options before they reach the superclass.
	super(parentframe, pxlib, imageobj, imagevorker, true,
            options|0x100);

	this.model = model;
	this.submodel = submodel;
	
	// The keeper is one shared object whose arrays are indexed by getUnitID(), so each unit keeps
	// its own state across panel instances.
	keeper = PIXCIDXXRaptorOspreyParms.keeper;

	// Keeper state, from previous instances, stowed by unit id.
	if ((options & 1) != 0
		|| keeper.camstate[getUnitID()] == null
		) {
		// Options bit 1 discards any kept camera state; a new state is also made when none has
		// been kept yet for this unit.
		keeper.camstate[getUnitID()]
			= new RaptorOspreyState(cameraName(this.submodel));
	}
	// Same rule for the adjust state: new on bit 1 or when none is kept, otherwise a clone of the
	// kept one, which dispose replaces on close.
	if ((options & 1) != 0
		|| keeper.adjstate[getUnitID()] == null
		) {
		adjstate
			= new PIXCIDXXRaptorOspreyState(submodel);
		captadjparms = adjstate;
	}
	else {
		adjstate
			= (PIXCIDXXRaptorOspreyState) keeper.adjstate[getUnitID()]
				.clone();
		captadjparms = adjstate;
	}
	// Kept link parameters are reused unless options bit 4 is set. They are reopened when an image
	// object exists and ctrlmode is not OFFLINE. Otherwise new parameters are made, told whether an
	// image object exists.
	if ((options & 4) == 0 && keeper.camlinkparm[getUnitID()] != null) {
		if (imageobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
			keeper.camlinkparm[getUnitID()].open = 1;
		}
	}
	else {
		// Reached when options bit 4 is set or nothing is kept; the flag tells the new parameters
		// whether an image object exists.
		keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj != null);
	}

	// AGC parameters follow the same bit-1-or-missing rule as the camera state.
	if ((options & 1) != 0
		|| keeper.agcparm[getUnitID()] == null
		) {
		keeper.agcparm[getUnitID()]
			= new PIXCIDXXRaptorOspreyAGCParms();
	}

	// The panel works on a clone of the kept camera state; dispose stores the control's current
	// state back into the keeper.
	camstate = (RaptorOspreyState) keeper.camstate[getUnitID()].clone();
	// Without an image object the control gets null link parameters and a null serial control. The
	// option string may carry "EpixMode" plus the customized register keyword, and options bit
	// 0x40 adds NOSHOWANDTELL.
	camctrl = pan_camctrl = new RaptorOspreyControl(this, (RaptorOspreyState) camstate,
		imageobj == null
			? nullPxlibCameraLinkSerialControlParms()
			: keeper.camlinkparm[getUnitID()],
		camtitle,
		cameraName(submodel),
		imageobj == null 
			? nullPxlibCameraLinkSerialControl()
			: new KxclibCamLinkSerialControl(pxlib, getUnitID()),
		(XXAP.okObscureEPIX()? "EpixMode": "")
			+ ","
			// Show registers, etc:
			+ XXAP.keywordCustomized("Raptor:Registers")
			,
		((options&0x40) != 0? CameraControlPanel.NOSHOWANDTELL: 0)
			| 0x4000
		);

	// No AGC panel for submodel 16266; the boolean passed last is true only for the six listed
	// submodels.
	if (submodel != 16266) {
		pan_agc = new AGCPanel(this, (RaptorOspreyState) camstate, pan_camctrl,
			keeper.agcparm[getUnitID()],
			submodel == 16134
			|| submodel == 16137
			|| submodel == 16259
			|| submodel == 16136
			|| submodel == 16139
			|| submodel == 16144
			);
	}

	MoiFrases frases = new MoiFrases(getClass());
	Kxcdevinfo kxcdevinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

	// Bound to the camera state's videoMode; its entries are filled later by setMuiConfiguration,
	// and a selection is forwarded to the camera control in muiAction.
	lst_videoMode = new MuiListInput(this, new RefIntVar(
		((RaptorOspreyState) camstate).videoMode),
		frases, "Camera Trigger Mode", MuiStyle.intWidth,
		true, 32);
	lst_videoMode.fixVar();
	lst_videoMode.setTip(frases,
		"Camera's operating mode; a duplicate of the Readout Mode control"
		+ " for convenience. See the Raptor Photonic camera's manual for"
		+ " more information.");

	// Two choices keyed 's' and 'c' for the trigger mode stored in adjstate.trigmode.
	dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
		-1,
		true, 0x00020000);
	dox_trigmode.addItem(frases, "Single Shot", 's', true);
	dox_trigmode.addItem(frases, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(frases,
		"In camera modes where initiation of each exposure is controlled"
		+ " externally (to the camera), whether the frame grabber is"
		+ " to continuously generate periodic exposure pulses.");

	lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
		frases, "Trigger Input", MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(frases, "None", 'n');
	lst_triginput.addItem(frases, "Rising Edge", '+');
	lst_triginput.addItem(frases, "Falling Edge", '-');
	lst_triginput.fixVar();
	lst_triginput.setTip(frases,
		"In camera modes where initiation of each exposure is controlled"
		+ " externally (to the camera), how each single exposure is to"
		+ " be triggered: By clicking Snap (no external trigger), the"
		+ " rising edge of an external trigger, or the falling edge of an"
		+ " external trigger.");

	// The item values are the chars '~' and 'N'; framemode compares trigstyle with 78, the value
	// of 'N' used by the Counted item.
	lst_trigstyle = new MuiListInput(this,
		new RefIntVar(adjstate.trigstyle),
		frases, "Trigger Role", MuiStyle.intWidth, true,
		32);
	lst_trigstyle.addItem(frases, "Continuous", '~');
	lst_trigstyle.addItem(frases, "Counted", 'N');
	lst_trigstyle.fixVar();

	// Exposure limits run from about 0.0328 to 2^16*2^7/30.49, which evaluates to about 275,127.
	ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(
			0.03279763857002296,
			Math.pow(2.0, 16.0)
				*Math.pow(2.0, 7.0)
				*1.0
				/30.49),
		new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2),
		new MoiIncDecDbl(10.0),
		MuiStyle.intWidth, -1069481952
		);
	ni_exposure.setTip(frases,
		"In camera modes where the duration of each exposure is controlled"
		+ " externally (to the camera) and by the frame grabber, the duration"
		+ " of the exposure pulses.");

	ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
		null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.005, 15.0),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952
		);
	ni_framerate.setTip(frases,
		"In camera modes where the initiation of each exposure is controlled"
		+ " externally (to the camera) and where the frame grabber is generating"
		+ " periodic exposure pulses, the period, or rate, of the exposure pulses."
		);

	// This widget has the same range as ni_framerate but a different display format, and it is
	// shown in place of it through flp_framerate.
	ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period",
		null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.005, 15.0),
		new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 32, 262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth, -1069481952
		);

	lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
		frases, "Bit Packing", MuiStyle.intWidth, true, 32);
	lst_bitpack.addItem(frases, "Off", 0);
	// The "On" packing item is offered only for fpgaCL2E1Series models whose device info is
	// missing or reports fpgalevel 2 or more.
	if (fpgaCL2E1Series(model) && (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)) {
		lst_bitpack.addItem(frases, "On", 1);
	}
	lst_bitpack.fixVar();
	lst_bitpack.setTip(frases,
		"Select unpacked, Off, for faster display rates and processing;"
		+ " select On for a smaller frame buffer, more frame buffers in a"
		+ " given amount of memory, and smaller and more efficient video to"
		+ " disk files.");

	lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
		frases, "Bit Depth", MuiStyle.intWidth, true, 32);

	lst_bits.addItem(frases, "8 Bits", 8);
	lst_bits.addItem(frases, "12 Bits", 12);
	lst_bits.fixVar();
	lst_bits.setTip(frases,
		"Capture 12 bits per pixel value for higher dynamic range,"
		+ " 8 bits for smaller saved image sizes and reduced PCI bus"
		+ " overhead."
		);

	// btn_std stays null for other submodels and is still passed into the east layout below.
	if (submodel == 16134
	     || submodel == 16137
	     || submodel == 16259
		 ) {
		btn_std = new MuiStdBtn(this, 512, 64);
	}

	// The orientation widget is optional; lst_orient is checked for null before it is laid out.
	addOrientWidget(frases);

	// Frame rate widget for free run, retrigger period widget for triggered.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);

	// Only these color submodels get a white-balance panel and Bayer widgets; a null
	// pan_whitebalance2 later drops the Clr tab and skips saving its parameters in dispose.
	if (
		   submodel == 16137
		|| submodel == 16139
		|| submodel == 16141
		|| submodel == 16142
		) {
		pan_whitebalance2 = new WhiteBalancePanel(null, pxlib, imageobj,
			imagevorker, keeper.wbparm[getUnitID()],
			577
			);
		addBayerSharpenWidget(frases);
		addBayerAlgWidget(frases);
	}

	// Order matters: the video-mode list is filled first, then getMuiInput(null) copies every
	// widget value into adjstate, and only then are widgets enabled or disabled from the camera
	// state.
	setMuiConfiguration(camstate);
	getMuiInput(null);
	setMuiDisable(camstate);


	box_trig = new MuiBoxN(frases,
		"Capture - Trigger",
		new GridBagLayout(), 3407872
		);
	AwtX.gridBagAdd(box_trig,
                0, GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                lst_videoMode
		);
	AwtX.gridBagAdd(box_trig,
                0, GridBagConstraints.RELATIVE, 1, 1,
                GridBagConstraints.EAST,
                lst_trigstyle
		);

	MuiBoxN resBox = new MuiBoxN(frases,
		"Capture - Resolution",
		new GridBagLayout(), 3407872
		);
	
	// Bit depth, and packing on fpgaCL2E1Series models, appear only for the six submodels whose
	// format hooks also handle bits and packing.
	if (submodel == 16134
		 || submodel == 16259
		 || submodel == 16137
		 || submodel == 16136
		 || submodel == 16139
		 || submodel == 16144
		) {
		AwtX.gridBagAdd(resBox,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_bits
			);
		if (fpgaCL2E1Series(model)) {
			AwtX.gridBagAdd(resBox,
				0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				lst_bitpack
				);
		}
	}
	if (lst_orient != null) {
		AwtX.gridBagAdd(resBox,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_orient
			);
	}
	if (lst_bayeralg != null) {
		AwtX.gridBagAdd(resBox,
			0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			lst_bayeralg
			);
	}

	AwtX.gridBagAdd(resBox,
		0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL, btn_aoiall,
		MuiStyle.getScaledVerticalInsets()
		);
	AwtX.gridBagAdd(resBox,
		0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL, btn_aoisub
		);
	addPreliminaryWarning(new MuiBoxN(frases,
		"Note",
		new GridBagLayout(), 3407872)
		);

	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Res", "Capt Res", resBox);
	card0.addCard(frases, "Trig", "Capt Trig", box_trig);

	card = new MuiCard(1310720);
	// The Capt tab shows the nested card0 above the live box.
	card.addCard(frases, "Capt", new MuiBorderPanel(
		null, null, new MuiInsetPanel(card0, 4, 0, 0, 0), null,
		box_live));
	if (pan_whitebalance2 != null) card.addCard(frases, "Clr", "Color",
		new MuiBox1(frases, "Color & White Balance",
		pan_whitebalance2));

	card.addCard(frases, "Preset", pan_saved);
	if (pan_agc != null) card.addCard(frases, "Agc", new MuiBox1(frases,
		"Auto Gain & Exposure Control", pan_agc));

	card.addCard(frases, "Norm", new MuiBox1(frases,
		"Pixel Normalization", pan_goc
		= new PIXCIDXXGainOffsetPanel(pxlib, imageobj, imagevorker, PIXCIDXXGainOffsetPanel.NOTINLITE)
		));

	// The camera control, its activity canvas and the optional btn_std go east, and the tabbed
	// card goes in the center.
	swingSetLayout(new BorderLayout());
	swingAdd("East",
		new MuiBox1(camtitle, 
			new MuiBorderPanel(null, null,
				pan_camctrl, null,
				new MuiBorderPanel(null, null,
					pan_camctrl.getActivityCanvas(),
					btn_std,
					null)
				)
			)
		);
	// The box title is the board name when there is no image object, else the model name of the
	// image's configured unit.
	swingAdd("Center",
		new MuiBox1(imageobj == null
			? pxlib.getBoardName()
			: pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true),
			card));

	pack();
	setDefaultLocation();

	setVisible(true);

	// With options bit 0x40 the hooks are not set here; a later setHooks call first runs
	// showAndTell and then sets them.
	if ((options&0x40) == 0) super.setHooks();
}

@Override
protected void setHooks() {
	// Runs showAndTell only when the panel was built with bit 0x40, which also suppressed
	// show-and-tell in the control's flags.
	if ((_options&0x40) != 0 && pan_camctrl instanceof RaptorOspreyControl) {
		pan_camctrl.showAndTell();
	}
	super.setHooks();
}

/**
 *  Stow the camera, link, adjust, AGC and white balance state for the next
 *  instance, then dispose.
 */
@Override
public void dispose() {

	if (pan_camctrl != null) {
		// Snap any camera state and stow for next instance of this.
		try {
			// A state of another class raises ClassCastException, which is ignored, so the keeper
			// keeps its previous camera state.
			keeper.camstate[getUnitID()] = (RaptorOspreyState) pan_camctrl.getCameraState();
		}
		catch (ClassCastException e) {}
		// The link parameters replace the kept ones only when both have the same runtime class, so
		// parameters of another class never overwrite them.
		if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
			keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
		}
		// A clone of adjstate is kept, so later changes to this instance's object do not reach the
		// keeper.
		keeper.adjstate[getUnitID()] = (PIXCIDXXRaptorOspreyState) adjstate.clone();
	}
	// The control is disposed only after its state and link parameters have been read.
	if (pan_camctrl != null) { pan_camctrl.dispose(); }
	// AGC and white-balance parameters are stored as copies taken from their panels, when those
	// panels exist.
	if (pan_agc != null) {
		keeper.agcparm[getUnitID()] =
			(PIXCIDXXRaptorOspreyAGCParms) pan_agc.getParmsCopy();
	}
	if (pan_whitebalance2 != null) {
		keeper.wbparm[getUnitID()] =
			pan_whitebalance2.getParmsCopy();
	}

	super.dispose();
}

/**
 *  Returns a code indicating the type of capture adjust panel.
 */
public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
}

@Override
protected void snapExsyncParameters(RefString ret, Object[] args) {
	// The trigger box and the video-mode list are the widgets snapped for exsync parameters.
	snapParameters(ret, args, box_trig, lst_videoMode);
}

@Override
void getMuiInput(Object source) {

	// Copies every local widget value into adjstate before the superclass reads its own widgets.
	adjstate.bits = lst_bits.getTheVar().get();
	adjstate.bitpack = lst_bitpack.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.trigstyle = lst_trigstyle.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	// framerate comes from whichever rate widget raised the event; with a null source both are
	// read, and ni_trigerate's value stands because it is read second.
	if (source == null || source == ni_framerate) {
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	}
	if (source == null || source == ni_trigerate) {
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	}
	super.getMuiInput(source);
}

@Override
void setMuiInput() {
	
	// The reverse of getMuiInput: pushes adjstate and the camera's videoMode back into the
	// widgets, and both rate widgets show adjstate.framerate.
	lst_bitpack.updateVar(adjstate.bitpack);
	lst_bits.updateVar(adjstate.bits);
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	lst_trigstyle.updateVar(adjstate.trigstyle);
	dox_trigmode.updateVar(adjstate.trigmode);
	lst_videoMode.updateVar(((RaptorOspreyState) camstate).videoMode);

	super.setMuiInput();
}

@Override
void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;
	super.setMuiConstraints(camstate, vidstate);
}

@Override
void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;
	// This should be set according to some innate capability of the camera.
	lst_bits.setActive(true, 0);
	// The video-mode list can be used only while the camera control channel is open or offline.
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

	// adjstate.bitpack == 0 case is always available.
	lst_bitpack.setActive(adjstate.bits != 8, 0);

	// The trigger role does not apply to free run.
	lst_trigstyle.setActive(
		(raptorOspreyState.videoMode&0xff) != 99, 0
		);

	// The AGC panel follows the same open-or-offline rule.
	if (pan_agc != null) pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
	super.setMuiDisable(camstate, vidstate);
}

/**
 *  Rebuild the local video mode list, per submodel, whenever its size
 *  differs from the camera control's video mode list.
 */
void setMuiConfiguration(CameraState camstate) {
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;

	// The list is rebuilt only when its entry count differs from the camera control's list. For
	// example, on the first call the local list is empty while the control's holds four entries,
	// so it is rebuilt.
	if (lst_videoMode.getItemCount()
		!= pan_camctrl.lst_videoMode.getItemCount()
		) {
		MoiFrases frases = new MoiFrases(getClass());
		lst_videoMode.removeAll();
		// Submodels in none of the three groups below are left with an empty list after removeAll.
		if (submodel == 16134
			|| submodel == 16259
			|| submodel == 16137
			|| submodel == 16136
			|| submodel == 16139
			|| submodel == 16144
			|| submodel == 16143
			|| submodel == 16262
			|| submodel == 16263
			|| submodel == 16289
			|| submodel == 16272
			|| submodel == 16285
			|| submodel == 16146
			|| submodel == 16261
		) {
			lst_videoMode.addItem(frases, "Live - ITR",
				IntX.CC(105, 99)
				);
			lst_videoMode.addItem(frases, "Live - FFR",
				IntX.CC(102, 99)
				);
			lst_videoMode.addItem(frases, "Ext. Triggered",
				IntX.CC(120, 115)
				);
			lst_videoMode.addItem(frases, "Btn. Triggered",
				IntX.CC(98, 115)
				);
		}
		if (submodel == 16135
			|| submodel == 16141
			|| submodel == 16140
			|| submodel == 16142
			) {
			// The isKingfisherVersion2 case gets the same four modes as the first group; otherwise
			// one "Live" entry replaces the two live variants and the same two triggered modes
			// follow.
			if (pan_camctrl.isKingfisherVersion2(raptorOspreyState)) {
				lst_videoMode.addItem(frases, "Live - ITR",
					IntX.CC(105, 99)
					);
				lst_videoMode.addItem(frases, "Live - FFR",
					IntX.CC(102, 99)
					);
				lst_videoMode.addItem(frases, "Ext. Triggered",
					IntX.CC(120, 115)
					);
				lst_videoMode.addItem(frases, "Btn. Triggered",
					IntX.CC(98, 115)
					);
			}
			else {
				lst_videoMode.addItem(frases, "Live",
					IntX.CC(102, 99)
					);
				lst_videoMode.addItem(frases, "Ext. Triggered",
					IntX.CC(120, 115)
					);
				lst_videoMode.addItem(frases, "Btn. Triggered",
					IntX.CC(98, 115)
					);
			}
		}
		// Submodel 16266 gets its own two live codes and only the external trigger mode.
		if (submodel == 16266) {
			lst_videoMode.addItem(frases, "Live - ITR",
				IntX.CC(116, 99)
				);
			lst_videoMode.addItem(frases, "Live - IWR",
				IntX.CC(119, 99)
				);
			lst_videoMode.addItem(frases, "Ext. Triggered",
				IntX.CC(120, 115)
				);
		}
	}
}

/**
 *  Update the camera state and widgets to match the video format.
 */
@Override
void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;

	// Carry the format's subsampling into the camera state: width factor in
	// the high byte, height factor in the low byte; 0xff in the low byte
	// means the height is taken from the format.
	if (vidstate.vidformat.pixelwidth[1] == 1
	     && vidstate.vidformat.pixelheight[1] == 1
	     ) {
		// The width factor goes in the high byte and the height factor in the low byte; for
		// example, 2 by 2 subsampling gives 0x0202. If pixelwidth[1] is neither 1 nor 3, the
		// camera's existing subsample is kept.
		raptorOspreyState.subsample = vidstate.vidformat.pixelwidth[0]<<8
			| (vidstate.vidformat.pixelheight[0] & 0xff)<<0;
	}
	if (vidstate.vidformat.pixelwidth[1] == 3
	     && vidstate.vidformat.pixelheight[1] == 3
	     ) {
		// Mode 3 marks full-height binning: a width factor of 2 gives 0x02ff.
		raptorOspreyState.subsample = vidstate.vidformat.pixelwidth[0]<<8
			| 0xff<<0;
	}
	int subHeight = (raptorOspreyState.subsample&0x00ff)>>0;
	if (subHeight == 0xff) {
		// For 0xff the height factor is taken back from the format, which cameraToFormatAndWidgets
		// sets to the whole AOI height.
		subHeight = vidstate.vidformat.pixelheight[0];
	}
	int subWidth = (raptorOspreyState.subsample&0xff00)>>8;

	// The AOI is the captured size times the factors; for example, 512 rows with a factor of 2
	// gives aoiHeight 1024.
	raptorOspreyState.aoiHeight = vidstate.vidformat.yviddim[1] * subHeight;
	raptorOspreyState.aoiWidth = vidstate.vidformat.xviddim[1] * subWidth;

	if (submodel == 16134
		|| submodel == 16259
		|| submodel == 16137
		|| submodel == 16136
		|| submodel == 16139
		|| submodel == 16144
		) {
		// Bit depth is read from the format only for the six submodels that show the bits widget.
		adjstate.bits = vidstate.vidformat.dat.pixbits[0][0][0];
		// Packing is refreshed only above 8 bits and is read from flag 0x1000, which the packed
		// layout 0x1003 written in widgetsToCameraAndFormat carries.
		if (adjstate.bits > 8) {
			adjstate.bitpack = (vidstate.vidformat.dat.pixmems[0]
				&0x1000) != 0? 1: 0;
		}
	}

	// The field periodicity is set before the superclass sees the format.
	framemode(raptorOspreyState, vidstate);
	super.formatToCameraAndWidgets(camstate, vidstate);
}

@Override
void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;

	// Keeps the video-mode list matched to the camera control's list each time the camera state is
	// pushed into the format.
	setMuiConfiguration(raptorOspreyState);

	// Pixels per clock; the width granularity is a multiple of it.
	int pixelsperclock = 1;
	if (submodel == 16134
		|| submodel == 16259
		|| submodel == 16137
		|| submodel == 16136
		|| submodel == 16139
		|| submodel == 16144
		) {
		// Two pixels per clock only when subsample is 0x101, that is, no subsampling on either
		// axis; any other value gives one.
		vidstate.vidformat.is.pixelsperclock
			= raptorOspreyState.subsample == 0x101? 2: 1;
		pixelsperclock = raptorOspreyState.subsample == 0x101? 2: 1;
	}

	int pixelmode = 1;
        int subHeight = (raptorOspreyState.subsample&0x00ff)>>0;
	if (subHeight == 0xff) {
		// Height is fully as programmed.
		subHeight = raptorOspreyState.aoiHeight;
		// pixelmode 3 marks the full-height case that formatToCameraAndWidgets recognizes;
		// otherwise it stays 1.
		pixelmode |= 2;
	}
        int subWidth = (raptorOspreyState.subsample&0xff00)>>8;

	// Requires nonzero factors, or the integer division throws. For example, aoiHeight 1024 with
	// factor 2 gives 512 rows, while with 0xff the factor becomes 1024 and the format has one row.
	vidstate.vidformat.ydatdim[1] = vidstate.vidformat.yviddim[1] = raptorOspreyState.aoiHeight/subHeight;
	vidstate.vidformat.xviddim[1] = vidstate.vidformat.xdatdim[1] = raptorOspreyState.aoiWidth/subWidth;

	vidstate.vidformat.pixelwidth[0] = subWidth;
	vidstate.vidformat.pixelwidth[1] = pixelmode;
	vidstate.vidformat.pixelheight[0] = subHeight;
	vidstate.vidformat.pixelheight[1] = pixelmode;

	// The width granularity is the lcm of the existing granularity, at least 1, and pixels per
	// clock; for example, 1 and 2 give 2.
	int lcm = IntX.lcm(Math.max(1, vidstate.vidformat.xviddim[0]), pixelsperclock);
	vidstate.vidformat.xdatdim[3] = lcm;
	vidstate.vidformat.xdatdim[0] = lcm;
	vidstate.vidformat.xviddim[3] = lcm;
	vidstate.vidformat.xviddim[0] = lcm;

	// framemode runs here as well, so both directions of mapping set the same periodicity.
	framemode(raptorOspreyState, vidstate);
	super.cameraToFormatAndWidgets(camstate, vidstate);
}

/**
 *  Adjust the state data and vidstate to match the widgets.
 */
@Override
void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
	Object source)
{
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;


	if (
		   submodel == 16134
		|| submodel == 16259
		|| submodel == 16137
		|| submodel == 16136
		|| submodel == 16139
		|| submodel == 16144
		) {
		// Both entries of the first pixbits row get the chosen depth.
		vidstate.vidformat.dat.pixbits[0][0][0] =
		vidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		// Above 8 bits pixels take 2 memory units with a width granularity of 2; packing changes
		// only the memory layout code to 0x1003.
		if (adjstate.bits > 8) {
			vidstate.vidformat.dat.pixmems[0] = 2;
			vidstate.vidformat.xdatdim[3]
				= vidstate.vidformat.xviddim[3] = 2;

			if (fpgaCL2E1Series(model)
				&& adjstate.bitpack != 0
				) {
				// Packed pixels.
				vidstate.vidformat.dat.pixmems[0] = 0x1003;
				vidstate.vidformat.xdatdim[3]
					= vidstate.vidformat.xviddim[3] = 2;
			}
		}
		else {
			// 8-bit pixels take 1 memory unit, and the width granularity becomes 4.
			vidstate.vidformat.dat.pixmems[0] = 1;
			vidstate.vidformat.xdatdim[3]
				= vidstate.vidformat.xviddim[3] = 4;
		}
	}
	super.widgetsToCameraAndFormat(camstate, vidstate, source);
}

private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;
}

/**
 *  Set the format's field periodicity according to the camera's video mode
 *  and the trigger role.
 */
private void framemode(CameraState camstate, Kpxvidstate vidstate) {

	// Periodicity 1 when the video mode's low byte is 99, 2 for the Counted role (78), and 8
	// otherwise.
	if ((((RaptorOspreyState) camstate).videoMode&0xff)
		 == 99
		) {
		vidstate.vidformat.is.fieldperiodicity = 1;
	}
	else if (adjstate.trigstyle == 78) {
		vidstate.vidformat.is.fieldperiodicity = 2;
	}
	else {
		vidstate.vidformat.is.fieldperiodicity = 8;
	}
}

/**
 * {@inheritDoc}
 */
@Override
public void muiAction(Object source, Object event, Object details) {
	if (source == lst_videoMode) {
		if (pan_camctrl instanceof RaptorOspreyControl) {
			// A selection here is copied into the camera control's own list, and that control's
			// action handler is then run as if its list had changed; return skips local handling.
			pan_camctrl.lst_videoMode.updateVar(
				lst_videoMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
		}
		return;
	}
	synchronized(this) {
		// A closing dialog reports itself as the source; clearing the cache makes the next button
		// press build a new one.
		if (source instanceof MuiDialog && source == dlg_tip) {
			dlg_tip = null;	
			return;
		}
	}

	if (source.equals(btn_std) && event instanceof Integer) {
		switch ((int) ((Integer) event)) {
		// Event 512 from btn_std reuses a cached dialog if present, otherwise builds one; the lock
		// keeps this consistent with the clearing above.
		case 512: synchronized(this) {
			if (dlg_tip != null) {
				dlg_tip.setVisible(true);
			}
			else {
				MoiFrases frases = new MoiFrases(getClass());
				MuiCard card = PIXCIInfoDialog.makePIXCIInfoPanel(null,
					model, submodel, true);
				String connTitle = PIXCI.submodelNameDecorated(model, submodel,
					false, false);
				// Keeps only the text after the first tab; for example "A\tB" becomes "B".
				if (connTitle.indexOf("\t") >= 0) {
					connTitle = connTitle.substring(connTitle.indexOf("\t")+1);
				}
				card.addCard(frases, connTitle,
					new MuiBox1(frases,
					connTitle + " Connections",
					new RaptorOspreySwitches((double) 2)
					));

				// Dialog flags are 0x64, plus 512 when the GUI uses explicit close buttons.
				dlg_tip = MuiDialog.makeMuiDialog(
					MuiWindowX.parentMuiWindowOf(this), this, frases,
					MuiWindowX.parentMuiWindowOf(this).getFraseTitle(),
					MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
					"Connections", 0x64
						| (XXAP.guiExplicitCloseButton()
							? 512: 0
							),
					card);
			}
			}	return;
		}
	}
	// Other input widgets are read into adjstate before the superclass handles the action.
	if (source instanceof MuiInput) getMuiInput(source);
	super.muiAction1(source, event);
}


/**
 *  Update the camera's AOI and the video format from the requested window;
 *  a null request selects the full sensor.
 */
@Override
protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate,
	Kpxvidstate vidstate, Jpxywindow camlim, Jpxywindow camrep, Jpxywindow camreq
	)
{
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;

	if (submodel == 16135
		|| submodel == 16140
		|| submodel == 16141
		|| submodel == 16142
		) {
		// For the isKingfisherVersion1 case the superclass's generic AOI handling is used
		// unchanged.
		if (pan_camctrl.isKingfisherVersion1(raptorOspreyState)) {
			super.aoiToWidgetsAndCameraAndFormat(camstate, vidstate,
				camlim, camrep, camreq);
			return;
		}
	}
	// A 0xff height factor is replaced by the AOI height, as in cameraToFormatAndWidgets.
	int subwidth = raptorOspreyState.subsample>>8;

        int subheight = raptorOspreyState.subsample&0xff;
	if (subheight == 0xff) {
		subheight = raptorOspreyState.aoiHeight;
	}

	// A null request selects the whole sensor at the origin.
	if (camreq == null) {
		raptorOspreyState.aoiLeft = 0;
		raptorOspreyState.aoiTop = 0;
		raptorOspreyState.aoiWidth = raptorOspreyState.MAXWIDTH;
		raptorOspreyState.aoiHeight = raptorOspreyState.MAXHEIGHT;
	}
	else {
		int xinterlace = 1;
		// The step is the lcm of the subsample factor and the format granularity (at least 1); for
		// example, factor 2 and xdatdim[3] 4 give 4.
		int xstretch = IntX.lcm(
			IntX.lcm(subwidth, xinterlace),
			Math.max(1, vidstate.vidformat.xdatdim[3])
			);
		int yinterlace = 1;
		int ystretch = IntX.lcm(
			IntX.lcm(subheight, yinterlace),
			Math.max(1, vidstate.vidformat.ydatdim[3])
			);

		// Positions are scaled to sensor pixels and rounded down to the step; for example, step 4,
		// factor 2 and nwx 101 give 4*(202/4) = 200.
		raptorOspreyState.aoiLeft = xstretch
			*(subwidth*camreq.nwx/xstretch);
		raptorOspreyState.aoiTop = ystretch
			*(subheight*camreq.nwy/ystretch);

		// Sizes round down the same way but never below one step; for example, width 300 gives
		// 4*(600/4) = 600.
		raptorOspreyState.aoiWidth = Math.max(
			xstretch, xstretch
				*(subwidth*camreq.xdim()/xstretch)
			);
		raptorOspreyState.aoiHeight = Math.max(
			ystretch, ystretch
				*(subheight*camreq.ydim()/ystretch)
			);
	}

	// The value 3 is written into all four resolution limit fields before the external format is
	// rewritten below.
	vidstate.vidres.x.setmaxdatsamples = 3;
	vidstate.vidres.x.setmaxvidsamples = 3;
	vidstate.vidres.y.setmaxdatsamples = 3;
	vidstate.vidres.y.setmaxvidsamples = 3;

	// Write external format.
	vidstate.vidformat.yviddim[1] = raptorOspreyState.aoiHeight / subheight;
	vidstate.vidformat.xviddim[1] = raptorOspreyState.aoiWidth / subwidth;

	// The control recomputes its constraints, passing its AOI height widget.
	pan_camctrl.setStateConstraints(
		pan_camctrl.ni_aoiHeight,
		raptorOspreyState
		);
}

@Override
protected boolean isCaptureSubEnabled(CameraState camstate,
	Kpxvidstate vidstate)
{
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;

	if (submodel == 16135
		|| submodel == 16140
		|| submodel == 16141
		|| submodel == 16142
		) {
		if (pan_camctrl.isKingfisherVersion1(raptorOspreyState)) {
			return super.isCaptureSubEnabled(camstate, vidstate);
		}
	}
        int subwidth = raptorOspreyState.subsample>>8;
	int subheight = raptorOspreyState.subsample&0xff;
	if (subheight == 0xff) {
		subheight = raptorOspreyState.aoiHeight;
	}

	// True only when both video and data samples equal the full sensor divided by the subsample
	// factors; for example, MAXWIDTH 2048 with factor 2 needs 1024 samples across.
	if (vidstate.vidres.x.vidsamples == raptorOspreyState.MAXWIDTH/subwidth
	     && vidstate.vidres.x.datsamples == raptorOspreyState.MAXWIDTH/subwidth
	     && vidstate.vidres.y.vidsamples == raptorOspreyState.MAXHEIGHT/subheight
	     && vidstate.vidres.y.datsamples == raptorOspreyState.MAXHEIGHT/subheight
	     ) {
		return true;
	}
	return false;
}

@Override
protected boolean isCaptureAllEnabled(CameraState camstate,
	Kpxvidstate vidstate)
{
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;

	if (submodel == 16135
		|| submodel == 16140
		|| submodel == 16141
		|| submodel == 16142
		) {
		if (pan_camctrl.isKingfisherVersion1(raptorOspreyState)) {
			return super.isCaptureAllEnabled(camstate, vidstate);
		}
	}
        int subwidth = raptorOspreyState.subsample>>8;
	int subheight = raptorOspreyState.subsample&0xff;
	if (subheight == 0xff) {
		subheight = raptorOspreyState.aoiHeight;
	}

	// False when the resolution differs from the format's captured size.
	if (vidstate.vidres.x.vidsamples != vidstate.vidformat.xviddim[1]
	     || vidstate.vidres.y.vidsamples != vidstate.vidformat.yviddim[1]
	     ) {
		return false;
	}
	// Also false when already at the full subsampled sensor size, so it is true only for a
	// matching, smaller window.
	if (vidstate.vidres.x.vidsamples == raptorOspreyState.MAXWIDTH/subwidth
	     && vidstate.vidres.x.datsamples == raptorOspreyState.MAXWIDTH/subwidth
	     && vidstate.vidres.y.vidsamples == raptorOspreyState.MAXHEIGHT/subheight
	     && vidstate.vidres.y.datsamples == raptorOspreyState.MAXHEIGHT/subheight
	     ) {
		return false;
	}
	return true;
}

@Override
protected void exportCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {
	RaptorOspreyState raptorOspreyState = (RaptorOspreyState) camstate;
	// Without a camera control the format is left unchanged.
	if (pan_camctrl == null) return;

	// Append the operating mode and the camera's upload stream to the
	// camera control data.
	try {
		// Five-byte operating-mode block; with checksums enabled the third byte is replaced, and
		// the last byte is then filled below.
		byte[] opmodestream = new byte[] {
			4, 79,
			18,
			80,
			0,
			};
		// The upload stream is requested in the length-prefixed stream format.
		byte[] adjstream = pan_camctrl.getUploadDataStream(
			RaptorOspreyControl.STREAMFORMAT_LENGTHDATA
			);
		byte tail[] = new byte[] {
			80,
			0,
			};
		// Without checksums only the first tail byte is written and the control options are 12;
		// with checksums both bytes are written and options are 13.
		int tailD = 1;
		int options = 12;
		if (raptorOspreyState.chksum) {
                	opmodestream[2] = 82;
                	tailD = tail.length;
                	options = 13;
                }
		// Check byte over the command bytes.
		opmodestream[4] = (byte) (
			opmodestream[1] ^ opmodestream[2] ^ opmodestream[3]
			);
		// rstl is the length of the reset and transmit-EOT prefix, which is kept as it stands.
		int rstl = vidstate.camcntl.cntlcntreset
			+ vidstate.camcntl.cntlcntxmteot;
		// The layout is prefix, tail bytes, op-mode block, then adjust stream; for example, rstl
		// 6, tailD 1, 5 and 20 give 32 bytes.
		byte[] newcntldata = new byte[rstl + tailD
			+ opmodestream.length + adjstream.length];
		System.arraycopy(vidstate.camcntl.cntldata8, 0, newcntldata, 0, rstl);
		System.arraycopy(tail, 0, newcntldata, rstl, tailD);
		System.arraycopy(opmodestream, 0, newcntldata,
			rstl + tailD, opmodestream.length
			);
		System.arraycopy(adjstream, 0, newcntldata,
			rstl + tailD + opmodestream.length, adjstream.length
			);
		// The recorded counts let later readers, such as downloadFormatToCamera, find each
		// section.
		vidstate.camcntl.cntlcntrcveot = tailD;
		vidstate.camcntl.cntlcntinit = opmodestream.length;
		vidstate.camcntl.cntlcntadj = adjstream.length;
		vidstate.camcntl.cntloptions = options;
		vidstate.camcntl.cntldata8 = newcntldata;

		// A second pass keeps everything up to the end of the op-mode block and appends a freshly
		// requested adjust stream.
		int rstlADJ = vidstate.camcntl.cntlcntreset
			+ vidstate.camcntl.cntlcntxmteot
			+ vidstate.camcntl.cntlcntrcveot
			+ vidstate.camcntl.cntlcntinit;
		adjstream = pan_camctrl.getUploadDataStream(
			RaptorOspreyControl.STREAMFORMAT_LENGTHDATA);
		newcntldata = new byte[rstlADJ + adjstream.length];
		System.arraycopy(vidstate.camcntl.cntldata8, 0, newcntldata, 0, rstlADJ);
		System.arraycopy(adjstream, 0, newcntldata, rstlADJ, adjstream.length);
		vidstate.camcntl.cntldata8 = newcntldata;
		vidstate.camcntl.cntlcntadj = adjstream.length;

		// Keep any longer timeout and larger retry count already present.
		vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
			pan_camctrl.getUploadDataTimeout());
		// Retries use one more than the control asks for, unless the format already has more.
		vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
			pan_camctrl.getUploadDataRetries()+1);

		SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
		if (rs232parms != null) {
			// cntlparms[0] is set to ten times the baud rate.
			vidstate.camcntl.cntlparms[0] = 10*rs232parms.baud;
		}
	}
	catch (SerialControlException e) {
		// Serial errors are posted to the error log; sections already written stay in place.
		ErrLog.post(this, e);
	}
}

@Override
void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
	// Acts only in control mode 4 and only when the format holds adjust bytes.
	if (camcntl.cntlmode != 4 || camcntl.cntlcntadj == 0) return;

	try {
		// Copies the op-mode block and the adjust stream, which start after the reset,
		// transmit-EOT and receive-EOT sections laid out by exportCameraToFormat, and hands them
		// to the control as one upload stream.
		byte[] adjstream = new byte[camcntl.cntlcntadj + camcntl.cntlcntinit];
		System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset
			+ camcntl.cntlcntxmteot
			+ camcntl.cntlcntrcveot, adjstream, 0, adjstream.length);
		pan_camctrl.setUploadDataStream(adjstream);
	}
	catch (SerialControlException e) {
		ErrLog.post(this, e);
	}
}

/**
 * Maps submodel codes to the names given to new camera states and to the control; unlisted codes
 * get an empty name.
 */
private String cameraName(int submodel) {
	switch (submodel) {
	case 16134: return "Osprey";
	case 16135: return "Kingfisher674";
	case 16136: return "Cygnet2K";
	case 16137: return "OspreyRGB";
	case 16139: return "Cygnet2KRGB";
	case 16140: return "Kingfisher694";
	case 16141: return "Kingfisher674RGB";
	case 16142: return "Kingfisher694RGB";
	case 16143: return "EagleV42-40";
	case 16144: return "Cygnet4K";
	case 16146: return "Hobby";
	case 16259: return "IRIS";
	case 16261: return "Toucan";
	case 16262: return "EagleX42-10";
	case 16263: return "EagleX42-40";
	case 16266: return "Kestrel";
	case 16272: return "EagleX47-10";
	case 16285: return "EagleV47-10";
	case 16289: return "BaldEagleX42-40";
	}
	return "";
}

/**
 * AGC panel that reads the camera state's gain and exposure, steps one of them per update within
 * user and camera limits, and writes the result through the camera control.
 */
class AGCPanel extends PIXCIDXXAGCPanel {

	protected PIXCIDXXRaptorOspreyAdjust adjust;
	protected RaptorOspreyState cam_state;
	protected RaptorOspreyControl cam_ctrl;

	protected PIXCIDXXRaptorOspreyAGCParms parms;
	protected MuiFlip flp_parms;
	protected MuiFlip flp_btn;

	protected MuiButton btn_advanced;
	protected MuiButton btn_standard;

	protected MuiGOnInput gon_control;
	protected MuiNumInput ni_minexp;
	protected MuiNumInput ni_maxexp;
	protected MuiNumInput ni_mingain;
	protected MuiNumInput ni_maxgain;
	protected MuiListInput lst_priority;

	public AGCPanel(
		PIXCIDXXRaptorOspreyAdjust adjust,
		RaptorOspreyState cam_state,
		RaptorOspreyControl cam_ctrl,
		PIXCIDXXRaptorOspreyAGCParms agcparms,
		boolean iris
		) {
		// Without given parameters, a copy of the kept AGC parameters is used.
		super(adjust.pxlib, adjust.imageobj, adjust.imagevorker, cam_ctrl,
			(agcparms != null?
			agcparms:
			(PIXCIDXXRaptorOspreyAGCParms) (PIXCIDXXRaptorOspreyAGCParms.getKeeperCopy())));

		this.adjust = adjust;
		this.cam_state = cam_state;
		this.cam_ctrl = cam_ctrl;
		// parms and super.parms refer to the same object, so superclass code sees every change
		// made here.
		this.parms = (PIXCIDXXRaptorOspreyAGCParms) super.parms;

		MoiFrases frases = new MoiFrases(getClass());
	
		// Priority and control codes: 1 for gain, 2 for exposure.
		lst_priority = new MuiListInput(this, new RefIntVar(parms.priority),
			frases, "AGC Adjust Priority",
			"AGC Adjust Priority",
			MuiStyle.intWidth, true, 32
			);
		// The low byte names what is adjusted first and the next byte what is adjusted second;
		// with GAIN 1 and EXPOSURE 2 this gives 0x201.
		lst_priority.addItem(frases, "Gain/Exp.",
			(PIXCIDXXRaptorOspreyAGCParms.GAIN|PIXCIDXXRaptorOspreyAGCParms.EXPOSURE<<8));
		lst_priority.addItem(frases, "Exp./Gain",
			(PIXCIDXXRaptorOspreyAGCParms.EXPOSURE|PIXCIDXXRaptorOspreyAGCParms.GAIN<<8));
		lst_priority.fixVar();
		lst_priority.setTip(frases,
			"For an image which is too dark, whether the gain or the"
			+ " exposure is adjusted first.  The opposite is done for"
			+ " images which are too bright.");
	
		gon_control = new MuiGOnInput(this, new RefIntVar(parms.control),
			true, 131120
			);
		gon_control.addItem(
			frases, "AGC Adjusts Gain", "AGC Adjusts Gain",
			PIXCIDXXRaptorOspreyAGCParms.GAIN,
			PIXCIDXXRaptorOspreyAGCParms.GAIN,
			iris
			);
		gon_control.addItem(
			frases, "AGC Adjusts Exp.", "AGC Adjusts Exposure",
			PIXCIDXXRaptorOspreyAGCParms.EXPOSURE,
			PIXCIDXXRaptorOspreyAGCParms.EXPOSURE,
			true
			);
		gon_control.setTip(frases,
			"AGC will operate by adjusting the camera's gain.",
			PIXCIDXXRaptorOspreyAGCParms.GAIN,
			PIXCIDXXRaptorOspreyAGCParms.GAIN
			);
		gon_control.setTip(frases,
			"AGC will operate by adjusting the camera's exposure.",
			PIXCIDXXRaptorOspreyAGCParms.EXPOSURE,
			PIXCIDXXRaptorOspreyAGCParms.EXPOSURE
			);
	
		ni_mingain = new MuiNumInput(this, frases, "Min Gain",
			"AGC Min Gain",
			new RefDblVar(parms.mingain),
			new MoiConstraintDbl(0, Float.MAX_VALUE),
			new MoiStrDbl(103, 1, MuiStyle.intWidth),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth*6/8,
			1078001696
			);
		ni_maxgain = new MuiNumInput(this, frases, "Max Gain",
			"AGC Max Gain",
			new RefDblVar(parms.maxgain),
			new MoiConstraintDbl(0, Float.MAX_VALUE),
			new MoiStrDbl(103, 1, MuiStyle.intWidth),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth*6/8,
			1078001696
			);
		ni_maxgain.setTip(frases, "Maximum value of gain set by AGC"
			+ " when the current image is too dark.");
		ni_mingain.setTip(frases, "Minimum value of gain set by AGC"
			+ " when the current image is too bright.");
	
		ni_minexp = new MuiNumInput(this, frases, "Min Exposure",
			"AGC Min Exposure",
			new RefDblVar(parms.minexp),
			new MoiConstraintDblTime(0, Float.MAX_VALUE),
			new MoiStrDblTime(103, 1, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth*6/8,
			1078001696
			);
		ni_maxexp = new MuiNumInput(this, frases, "Max Exposure",
			"AGC Max Exposure",
			new RefDblVar(parms.maxexp),
			new MoiConstraintDblTime(0, Float.MAX_VALUE),
			new MoiStrDblTime(103, 1, MuiStyle.intWidth, 7, 2, 2),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth*6/8,
			1078001696
			);
		ni_maxexp.setTip(frases, "Maximum value of exposure set by AGC"
			+ " when the current image is too dark.");
		ni_minexp.setTip(frases, "Minimum value of exposure set by AGC"
			+ " when the current image is too bright.");
	
		// Loads parms from the new widgets before the layout is built.
		getMuiInput(null);
	
		btn_advanced = new MuiButton(this, frases, "Advanced >>",
			"AGC Advanced", MuiStyle.intWidth, 64);
		btn_standard = new MuiButton(this, frases, "<< Standard",
			"AGC Standard", MuiStyle.intWidth, 64);
	
		MuiPanel pan_adv = new MuiPanel(
			new GridBagLayout()
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			lst_statistic
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_target
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			lst_hysteresis
			);
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			lst_aoisample
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_accelerator
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_updatetime
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_updatefield
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_mingain
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_maxgain
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_minexp
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_maxexp
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			lst_ignorewhite
			);
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.CENTER,
			ni_whitetint
			);
	
		AwtX.gridBagAdd(pan_adv,
			1, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			on_showlaststat
			);
	
		AwtX.gridBagAdd(pan_adv,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			ni_laststat
			);
	
	
		MuiBoxN pan1 = new MuiBoxN(frases, "",
			new GridBagLayout(), 3473408);
		AwtX.gridBagAdd(pan1,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			on_mode,
			MuiStyle.getScaledVerticalInsets(0, 75)
			);
	
		MuiBoxN pan2 = new MuiBoxN(frases, "",
			new GridBagLayout(), 3473408);
		AwtX.gridBagAdd(pan2,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			GridBagConstraints.NONE, lst_statistic2
			);
		AwtX.gridBagAdd(pan2,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			GridBagConstraints.NONE, ni_target2
			);
		AwtX.gridBagAdd(pan2,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			gon_control, MuiStyle.getScaledVerticalInsets(50)
			);
		AwtX.gridBagAdd(pan2,
			0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.CENTER,
			GridBagConstraints.NONE, lst_priority,
			MuiStyle.getScaledVerticalInsets(50)
			);
	
		// The button flip shows the opposite of the parameter flip: Advanced beside the standard
		// view and Standard beside the advanced view.
		flp_btn = new MuiFlip();
		flp_btn.add("a", btn_advanced);
		flp_btn.add("s", btn_standard);
	
		flp_parms = new MuiFlip();
		flp_parms.add("s", pan2);
		flp_parms.add("a", new MuiScrollPanel(pan_adv, 0, 3));
	
		swingSetLayout(new BorderLayout());
		swingAdd("North", pan1);
		swingAdd("Center", flp_parms);
		swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));
	
		// Sets the initial enabled state once every widget exists.
		setMuiDisable();
	
		// Hooks are set through super directly because this class's setHooks override does
		// nothing.
		super.setHooks();
	}

	public void showAndTell() {
		super.setHooks();
	}

	@Override
	protected void setHooks() {
		// Hooks are set by the constructor and by showAndTell().
	}

	@Override
	public void dispose() {
		// The current parameters become the kept ones for later panels.
		PIXCIDXXRaptorOspreyAGCParms.setKeeper(parms);
		super.dispose();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 *  Enable or disable the controls according to whether AGC is active
	 *  and whether it adjusts gain or exposure.
	 */
	@Override
	public void setMuiDisable() {
		// The null check covers calls made before this constructor has created the widgets.
		if (gon_control != null) {
			lst_priority.setActive(active, 0);
			gon_control.setActive(active, 0);
			// Gain limits are usable only while AGC is active and its control includes GAIN; the
			// exposure limits below follow EXPOSURE in the same way.
			ni_mingain.setActive(
				active
				&& (parms.control
					&PIXCIDXXRaptorOspreyAGCParms.GAIN)
					!= 0,
				0
				);
			ni_maxgain.setActive(
				active
				&& (parms.control
					&PIXCIDXXRaptorOspreyAGCParms.GAIN)
					!= 0,
				0
				);
			ni_minexp.setActive(
				active
				&& (parms.control
					&PIXCIDXXRaptorOspreyAGCParms.EXPOSURE)
					!= 0,
				0
				);
			ni_maxexp.setActive(
				active
				&& (parms.control
					&PIXCIDXXRaptorOspreyAGCParms.EXPOSURE)
					!= 0,
				0
				);
		}
		super.setMuiDisable();
	}

	@Override
	protected void getMuiInput(Object source) {
		// Same guard as setMuiDisable; the widget values go into parms before the superclass reads
		// its own widgets.
		if (gon_control != null) {
			parms.control = gon_control.getTheVar().get();
			parms.mingain = ((RefDbl) ni_mingain.getTheVar()).get();
			parms.maxgain = ((RefDbl) ni_maxgain.getTheVar()).get();
			parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
			parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();
			parms.priority = lst_priority.getTheVar().get();
		}
		super.getMuiInput(source);
	}

	@Override
	public void muiAction(Object source, Object extra0, Object extra1) {
		if (source.equals(btn_advanced)) {
			flp_parms.setFlip("a");
			flp_btn.setFlip("s");
		}
		else if (source.equals(btn_standard)) {
			flp_parms.setFlip("s");
			flp_btn.setFlip("a");
		}
		else if (source.equals(on_mode)) {
			// Turning AGC on without an open or offline channel posts an error naming the serial
			// link and turns the switch back off.
			if (on_mode.getTheVar().get() == 1
				&& !cam_ctrl.isChannelOpenOrOffline()
				) {
				ErrLog.postError(this, Frase.format(mesgNeeds232,
					new Frase(PIXCIDXXRaptorOspreyAdjust.this.pan_camctrl.getRS232Parms().guiLabel())));
				on_mode.updateVar(0);
				return;
			}
			setOnOff(on_mode.getTheVar().get() == 1, true);
			setMuiDisable();
		}
		else {
			// Other sources go to the superclass with the third argument dropped.
			super.muiAction(source, extra0, null);
		}
	}

	/**
	 *  Initiate an AGC update of the gain and exposure parameters.
	 *
	 *  @param ref		AOI target, DN
	 *  @param cur		AOI measured, DN
	 *  @param tol		AOI measurement tolerance, DN
	 *  @param alpha	Update weight/velocity/speed, fraction of a change
	 */
	@Override
	public void run1(
		double  ref,
		double  cur,
		double  tol,
		double  alpha
		) {
		// Returns when the error is within tolerance; a NaN comparison is false, so NaN input also
		// returns.
		if (!(Math.abs(cur - ref) > tol)) return;
	
		// Camera limits and the smallest step ("atom") come from the control for the current
		// state.
		RaptorOspreyState min_state = cam_ctrl.getMinState(cam_state);
		RaptorOspreyState max_state = cam_ctrl.getMaxState(cam_state);
		RaptorOspreyState atom_state = cam_ctrl.getAtomState(cam_state);
	
		double gain = cam_state.gain;
		double exp = cam_state.exposure;

		double fraction_needed;
		// sign is -1 when the measured level is below the target and +1 otherwise.
		double sign = (cur < ref? -1.0: 1.0);

		double fraction_ratio = ref > 0.? cur/ref: 0.;

		// Nominal zero reference level.
		double ref_zero  = 0.;

		// Measured level as a fraction of the target.
		fraction_needed = ref - ref_zero > 0.
			? (cur - ref_zero) / (ref - ref_zero)
			: 0.;
	
		// At most two passes take the parameter codes from priority: low byte first when sign > 0,
		// high byte first otherwise. With 0x201 that is gain then exposure above target, and
		// exposure then gain below it; an unknown code ends the loop.
		CORRECT: {
			for (int priorityOrder = 0; priorityOrder < 2; priorityOrder++) {
				switch (0xff&(sign > 0? parms.priority>>(8*priorityOrder)
					: parms.priority>>(8*(1-priorityOrder)))) {
				case PIXCIDXXRaptorOspreyAGCParms.GAIN:
					if ((parms.control
						&PIXCIDXXRaptorOspreyAGCParms.GAIN) != 0)
					{
						// For example, gain 2, ref 100, cur 50 and alpha 0.5 give fraction_needed
						// 0.5, fraction_error 1 and derr 0.25, and with sign -1 a candidate of
						// 1.75.
						double fraction_error = gain*(sign > 0
							? fraction_needed - 1.
							: 1. - fraction_needed);
						double derr = alpha*.5*fraction_error;
						// Step by the weighted error, else by a multiple
						// of the atom.
						gain = fraction_needed != 0. && alpha != 0.
								&& gain != 0
								&& (!(Math.abs(fraction_error-gain) >= atom_state.gain)
								 || !(Math.abs(derr - gain) < atom_state.gain)
								 )
							? gain + derr*sign
							: gain + 100.*atom_state.gain*sign;

						// Clamped first to the user's AGC limits and then to the camera's limits.
						gain = Math.max(
							parms.mingain,
							Math.min(parms.maxgain, gain)
							);
						gain = Math.max(min_state.gain,
							Math.min(max_state.gain, gain)
							);

						// A change of about one atom ends the search, so at most one parameter
						// moves per call; a smaller change moves on to the next priority.
						if (Math.abs(gain - cam_state.gain)
							>= atom_state.gain*0.9999)
						{
							break CORRECT;
						}
					}
					break;
	
				case PIXCIDXXRaptorOspreyAGCParms.EXPOSURE:
					if ((parms.control
						&PIXCIDXXRaptorOspreyAGCParms.EXPOSURE) != 0)
					{
						double fraction_error = exp*(sign > 0
							? fraction_needed - 1.
							: 1. - fraction_needed);
						double derr = alpha*.5*fraction_error;
						// Step by the weighted error, else by a multiple
						// of the atom.
						exp = fraction_needed != 0. && alpha != 0.
								&& exp != 0
								&& (!(Math.abs(fraction_error-exp) >= atom_state.exposure)
								 || !(Math.abs(derr - exp) < atom_state.exposure)
								 )
							? exp + derr*sign
							: exp + 1000.*atom_state.exposure*sign;
						// Clamped first to the user's AGC limits and then to the camera's limits.
						exp = Math.max(
							parms.minexp,
							Math.min(parms.maxexp, exp)
							);
						exp = Math.max(min_state.exposure,
							Math.min(max_state.exposure, exp)
							);

						// Same stop rule as for gain, using the exposure atom.
						if (Math.abs(exp - cam_state.exposure)
							>= atom_state.exposure*0.9999)
						{
							break CORRECT;
						}
					}
					break;
	
				default:
					break CORRECT;
				}
			}
		}
		// The camera is written only when gain or exposure differs by at least one atom, using
		// setCameraState with code 102.
		if (Math.abs(gain - cam_state.gain) >= atom_state.gain
			|| Math.abs(exp - cam_state.exposure) >= atom_state.exposure
			)
		{
			cam_state.gain = gain;
			cam_state.exposure = exp;

			cam_ctrl.setCameraState(cam_state, 102);
		}
	}
}

/**
 *  WhiteBalancePanel encapsulates the Raptor-Osprey-
 *  specific white balance information needed by
 *  PIXCIDXXWhiteBalance3Panel.
 */
class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel {
	public WhiteBalancePanel(CameraControlPanel camctrl,
		Kpxlib pxlib, VideoImageObj ivio, ImageVorkerVideo ivov,
		PIXCIDXXWhiteBalanceParms wbparms, int options
		) {
		// Option bit 0x1000 is always added for the superclass.
		super(camctrl, pxlib, ivio, ivov, wbparms,
			options|0x1000
			);
	}

	@Override
	protected void colorBalanceHelp(MuiFrame mf, Frase title, String parent) {
		MoiFrases frases = new MoiFrases(getClass());
		// The help text is wrapped to half the screen work width.
		Frase[] msg = Frase.roff(MuiStyle.largeLabelFont(),
			MuiAWT.getScreenWorkWidth()/2,
			frases.ftext(
				"For most common illumination conditions:\n"
				+ "a) Choose one of the color qualities, trading quality for speed,"
				+ "\n"
				+ "b) Cover lens and do 'Adjust Black Balance',\n"
				+ "c) Point camera at white target, but preferably a target not using fluorescent"
				+ " brighteners, and do 'Adjust White Balance'.\n"
				+ "d) Optionally, point the camera at a Macbeth chart and do 'Advanced Color Space"
				+ " Calibration'."
				)
			);

		new MuiMesgDialog(mf, title, parent, msg, MuiStyle.largeLabelFont());
	}

	@Override
	protected String[] _ctmodes() { return new String[] {
		"Uncorrected",
		"Corrected",
		};
	}
	@Override
	protected int _nctmodes() { return 2; }

	@Override
	protected String nameOfStdFilter() { return null; }

	@Override
	protected boolean enumModeParms(int k, PIXCIDXXWhiteBalanceParms.WBC wbc) {
		// indexToTriplet returns -1 for an index with no mode, and the enumeration stops there.
		if (indexToTriplet(k) == -1) return false;

		// The triplet is packed as three bytes; for example, 0x010203 gives cqmode 1, ctmode 2 and
		// limode 3.
		int cqmode = (indexToTriplet(k)>>16)&0xff;
		int ctmode = (indexToTriplet(k)>>8)&0xff;
		int limode = (indexToTriplet(k)>>0)&0xff;
		wbc.vidimage = new Kpxvidimage();

		// The limode mapping is skipped when options has bit 0x200; limode values above 4 leave
		// the argument untouched.
		if ((options&0x200) == 0) {
			switch (limode) {
			case 0: wbc.vidimage.bp.arg[0] = 27; break;
			case 1: wbc.vidimage.bp.arg[0] = 51; break;
			case 2: wbc.vidimage.bp.arg[0] = 15; break;
			case 3: wbc.vidimage.bp.arg[0] = 18; break;
			case 4: wbc.vidimage.bp.arg[0] = 0; break;
			default: break;
			}
		}

		wbc.vidimage.cs.mode = 0;
		// The case is _ncqmodes()*cqmode + ctmode; if _ncqmodes() returned 2, cqmode 1 with ctmode
		// 1 would select case 3, and unlisted values behave like case 0.
		switch (_ncqmodes()*cqmode + ctmode) {

		default:
		case 0:
			wbc.vidimage.cs.mode = 0;
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.saturation = 100;
			setIdentity(wbc.ccintorgb);
			break;

		case 1:
			wbc.vidimage.cs.mode = 0;
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;
			wbc.saturation = 100;
			setIdentity(wbc.ccintorgb);
			break;

		case 3:
			// Case 3 sets cs.mode 1 and then falls through into case 2's settings.
			wbc.vidimage.cs.mode = 1;
		case 2:
			wbc.vidimage.cs.order = 1;
			wbc.vidimage.wb.mode = 3;
			wbc.vidimage.wb.brightreference[0][0] = 1000;
			wbc.vidimage.wb.brightreference[0][1] = 1000;
			wbc.vidimage.wb.brightreference[0][2] = 1000;
			wbc.vidimage.wb.brighttarget[0][0] = 1000;
			wbc.vidimage.wb.brighttarget[0][1] = 1000;
			wbc.vidimage.wb.brighttarget[0][2] = 1000;
			wbc.vidimage.wb.darkreference[0][0] = 0;
			wbc.vidimage.wb.gamma[0][0] = 1000;

			wbc.ccintorgb[1][1] = 1.0000;
			wbc.ccintorgb[1][2] = 0.0000;
			wbc.ccintorgb[1][3] = 0.0000;
			wbc.ccintorgb[1][4] = 0.0000;
			wbc.ccintorgb[2][1] = 0.0000;
			wbc.ccintorgb[2][2] = 1.0000;
			wbc.ccintorgb[2][3] = 0.0000;
			wbc.ccintorgb[2][4] = 0.0000;
			wbc.ccintorgb[3][1] = 0.0000;
			wbc.ccintorgb[3][2] = 0.0000;
			wbc.ccintorgb[3][3] = 1.0000;
			wbc.ccintorgb[3][4] = 0.0015;

			wbc.saturation = 100;
			break;
		}
		// The color-space matrix copies the correction matrix only when a white-balance mode is
		// set.
		if (wbc.vidimage.wb.mode != 0) LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

		// Copies the channel-0 values of row 0 into all three channels of rows 0 and 1.
		for (int k2 = 0; k2 < 2; k2++) {
			wbc.vidimage.wb.gamma[k2][0] =
			wbc.vidimage.wb.gamma[k2][1] =
			wbc.vidimage.wb.gamma[k2][2] = wbc.vidimage.wb.gamma[0][0];

			wbc.vidimage.wb.darkreference[k2][0] =
			wbc.vidimage.wb.darkreference[k2][1] =
			wbc.vidimage.wb.darkreference[k2][2] = wbc.vidimage.wb.darkreference[0][0];

			wbc.vidimage.wb.brighttarget[k2][0] = wbc.vidimage.wb.brighttarget[0][0];
			wbc.vidimage.wb.brighttarget[k2][1] = wbc.vidimage.wb.brighttarget[0][1];
			wbc.vidimage.wb.brighttarget[k2][2] = wbc.vidimage.wb.brighttarget[0][2];

			wbc.vidimage.wb.brightreference[k2][0] = wbc.vidimage.wb.brightreference[0][0];
			wbc.vidimage.wb.brightreference[k2][1] = wbc.vidimage.wb.brightreference[0][1];
			wbc.vidimage.wb.brightreference[k2][2] = wbc.vidimage.wb.brightreference[0][2];
		}
		return true;
	}
}
}
