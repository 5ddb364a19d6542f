/*
 * Builds and runs the capture-adjustment dialog for one family of cameras on a frame grabber. It
 * keeps three views in step: the widget values, the camera state held by the camera control panel,
 * and the grabber's video format state. Widget edits go through muiAction and getMuiInput into
 * adjstate, and widgetsToCameraAndFormat then encodes trigger, strobe, bit depth and timing into
 * the format's PRINC, prin and exsync fields. formatToCameraAndWidgets decodes those fields back
 * into adjstate and the camera state. Per-unit settings live in the shared keeper arrays: they are
 * cloned in at construction and written back in dispose. Inner classes add an auto gain/exposure
 * loop, a threaded white-balance run and a white-balance panel that searches color gains through
 * repeated snaps.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.util.Vector;

class PIXCIDXXSV2112Adjust extends XCAPCaptureAdjustPanel
	implements MuiInputee {


	/**
	 * Shared per-unit store. Its adjstate, camstate, i2cparm, agcparm and wbparm arrays are
	 * indexed by getUnitID(). The constructor clones saved entries out of it and dispose writes
	 * the edited copies back, so a closed and reopened dialog resumes with the same settings.
	 */
	final PIXCIDXXSV2112Parms keeper = PIXCIDXXSV2112Parms.keeper;
	/**
	 * Working capture settings. The constructor assigns this same object to the inherited
	 * captadjparms, so base-class code and this class read and write one instance. keeper.adjstate
	 * is replaced only in dispose.
	 */
	PIXCIDXXSV2112State adjstate;
	/**
	 * Same object as the inherited camctrl, held with its concrete type so that its frame-mode
	 * list, gain widgets and min/max/atom state queries can be reached without casts.
	 */
	SiliconVideo2112Control pan_camctrl;
	/**
	 * Model code passed to initStateCopy when the camera model list changes. The value 0x34 also
	 * selects Bayer phase 1.
	 */
	int model;
	/**
	 * Must be one of the twelve values listed in isSV. The constructor calls isSV, so any other
	 * value makes construction throw IllegalArgumentException.
	 */
	int submodel;

	MuiListInput lst_frameMode;
	/**
	 * Two lists bound to the same cameraAndPixelFormat value, one placed on the Res tab and one on
	 * Proc. getMuiInput reads whichever list fired, and setMuiInput refreshes both so they show
	 * the same choice.
	 */
	MuiListInput lst_cameramodel1;
	MuiListInput lst_cameramodel2;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate. flp_framerate shows only one of
	 * them, chosen in setMuiDisable, so the same number appears either as a frame rate or as a
	 * retrigger period.
	 */
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;

	MuiListInput lst_triginput;
	MuiListInput lst_strobeoutput;
	MuiListInput lst_bits;
	MuiListInput lst_test;
	MuiDoxInput dox_trigmode;

	MuiCard card;
	MuiFlip flp_framerate;
	MuiCard card0;
	MuiStdBtn btn_std;
	MuiBoxN box_trig;

	/**
	 * XORed with the format's Bayer phase argument when scanDirection is translated to and from
	 * the format, for the first submodel group handled in formatToCameraAndWidgets and
	 * cameraToFormatAndWidgets.
	 */
	int sv2112BayerPhase = 0;

/**
****************************************************************
**/
public PIXCIDXXSV2112Adjust (MuiFrame frame, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, int options, int model, int submodel, String title) {
	// The base receives the options with 0x100 added. Option bits this class tests: 1 discards
	// kept state and starts fresh; 0x40 defers hook setup to setHooks and marks the camera panel
	// NOSHOWANDTELL.
	super(frame, pxlib, imageobj, imagevorker, true, options | 0x100);
	this.submodel = submodel;
	this.model = model;

	// State
	if ((options & 1) == 0
		&& keeper.adjstate[this.getUnitID()] != null) {
		// Cloned so that edits in this dialog reach the keeper's copy only when dispose stores
		// them.
		captadjparms = adjstate = (PIXCIDXXSV2112State) keeper.adjstate[this.getUnitID()].clone();
	} else {
		captadjparms = adjstate = new PIXCIDXXSV2112State(submodel);
	}

	// Camera state is reset when option bit 1 is set or when nothing was kept for this unit.
	// Otherwise the kept state is cloned further down.
	if ((options & 1) != 0
		|| keeper.camstate[this.getUnitID()] == null) {
		keeper.camstate[this.getUnitID()] = new SiliconVideo2112State();
	}

	if ((options & 4) == 0
		&& keeper.i2cparm[getUnitID()] != null) {}
	// The serial-control parameter object is created anew on each construction. Its flag records
	// whether an image object was supplied.
	keeper.i2cparm[getUnitID()] = new KxclibI2CSerialControlParms(imageobj != null);

	if ((options & 1) != 0
		|| keeper.agcparm[this.getUnitID()] == null) {
		keeper.agcparm[this.getUnitID()] = new PIXCIDXXSV2112AGCParms();
	}

	// Clone of the kept camera state. The camera panel built below works on this copy, and dispose
	// puts the panel's state back into the keeper.
	camstate = (SiliconVideo2112State)  keeper.camstate[this.getUnitID()].clone();
	// Only model 0x34 uses phase 1. The value is XORed with the format's phase when scanDirection
	// is derived.
	sv2112BayerPhase = 0; if (model == 0x34) sv2112BayerPhase = 1;

	// Phrase table used for every widget label and tip below. The camera control panel created
	// next uses serial unit 0 when there is no image object and the image object's unit bit
	// otherwise. It receives flag 16384 for the submodels isSV accepts.
	MoiFrases mf = new MoiFrases(this.getClass());

	// Camera control
	camctrl = pan_camctrl = new SiliconVideo2112Control(this, (SiliconVideo2112State) camstate,
		keeper.i2cparm[getUnitID()],
		title, cameraName(submodel),
		imageobj == null
			? new KxclibI2CSerialControl(
				pxlib, 0,
				pxlib != null ? pxlib.modelName(model) : "",
				96)
			: new KxclibI2CSerialControl(
				pxlib, imageobj.getUnitBit(),
				pxlib != null ? pxlib.modelName(model) : "",
				96),
		(((options & 0x40) != 0)
			? CameraControlPanel.NOSHOWANDTELL
			: 0)
		| (isSV(submodel)
			? 16384
			: 0)
	);
	// Only the four submodels accepted by isSV get an AGC panel. For the others pan_agc stays
	// null, so the Agc card is not added and setMuiDisable and dispose skip it.
	if (submodel == 0x8001
			|| submodel == 0x8002
			|| submodel == 0x8003
			|| submodel == 0x8004) {
		pan_agc = new AGCPanel(this, (SiliconVideo2112State) camstate, pan_camctrl, keeper.agcparm[getUnitID()], keeper.i2cparm[getUnitID()]);
	}

	// Bound to the camera state's frameMode, not to adjstate. muiAction forwards each change to
	// the camera panel's own frame-mode list so the two stay consistent.
	lst_frameMode = new MuiListInput(this, new RefIntVar(((SiliconVideo2112State) camstate).frameMode),
		mf, "Camera Frame Mode",
		MuiStyle.intWidth,
		true,
		32
	);
	lst_frameMode.addItem(mf, "Video", 118);
	// Both branches add the value 115; only the label differs by submodel family. The 118/115 pair
	// is what setMuiDisable, cameraToFormatAndWidgets and prinExsyncCalc test.
	if (isSV(submodel)) {
		lst_frameMode.addItem(mf, "Controlled", 115);
	} else {
		lst_frameMode.addItem(mf, "Still", 115);
	}
	lst_frameMode.fixVar();
	lst_frameMode.setTip(
		mf, 
		"In Video mode the camera exposure and read-out is free-running.  Otherwise, exposure and read-out are controlled by the frame grabber, with the option of triggering.");

// Tab 'Capt'
	dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
		-1,
		true,
		131072
	);
	// Values 115 and 99 are the trigmode codes used throughout. widgetsToCameraAndFormat turns 99
	// into PRINC bit 0x02, and formatToCameraAndWidgets decodes that bit back into 99 or 115.
	dox_trigmode.addItem(mf, "Single Shot", 115, true);
	dox_trigmode.addItem(mf, "Continuous",  99, true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(
		mf, 
		"In the camera's Controlled mode, trigger automatically and repeatedly.",
		99);
	dox_trigmode.setTip(
		mf, 
		"In the camera's Controlled mode, allow triggering a single video field.",
		115);

// Tab 'Res'
	lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
		mf, "Bit Depth",
		MuiStyle.intWidth,
		true,
		32
	);
	// widgetsToCameraAndFormat writes this value into both pixbits entries. Any value above 8
	// switches the format to two bytes per pixel.
	lst_bits.addItem(mf, "8 Bits", 8);
	lst_bits.addItem(mf, "10 Bits", 10);
	lst_bits.fixVar();
	lst_bits.setTip(
		mf,
		"Capture 10 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

	lst_cameramodel1 = new MuiListInput(this, new RefIntVar(adjstate.cameraAndPixelFormat), mf, "Camera Model",
		MuiStyle.intWidth, true, 32);
	lst_cameramodel2 = new MuiListInput(this, new RefIntVar(adjstate.cameraAndPixelFormat), mf, "Camera Model",
		MuiStyle.intWidth, true, 32);
	lst_cameramodel1.addItem(mf, "Monochrome", 1);
	lst_cameramodel2.addItem(mf, "Monochrome", 1);
	// The Color entry (value 67) is offered only for these six color submodels. The same six
	// values decide whether the white balance panel and its Clr card are built.
	if (submodel == 0x8002
			|| submodel == 0x8004
			|| submodel == 0x1702
			|| submodel == 0x1704
			|| submodel == 0x1706
			|| submodel == 0x1708) {
		lst_cameramodel1.addItem(mf, "Color", 67);
		lst_cameramodel2.addItem(mf, "Color", 67);
	}
	lst_cameramodel1.fixVar();
	lst_cameramodel2.fixVar();

	lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
		mf, "Trigger Input",
		MuiStyle.intWidth,
		true,
		32
	);
	// The codes map onto PRINC bits. 110 clears 0x01; 43 sets 0x01 and clears 0x10; 45 sets both.
	// Choosing 43 or 45 also forces trigmode to 99 in widgetsToCameraAndFormat.
	lst_triginput.addItem(mf, "None", 110);
	lst_triginput.addItem(mf, "Rising Edge", 43);
	lst_triginput.addItem(mf, "Falling Edge", 45);
	lst_triginput.fixVar();
	lst_triginput.setTip(
		mf, 
		"In the camera's Controlled mode, trigger by either: clicking the Snap button (None), on the rising edge of the trigger input, or on the falling edge of the trigger input.");

	lst_strobeoutput = new MuiListInput(this, new RefIntVar(adjstate.strobe),
		mf, "Strobe Output",
		MuiStyle.intWidth,
		true,
		32
	);
	// 110 sets PRINC bit 0x20 and 112 clears it. formatToCameraAndWidgets applies the reverse
	// mapping.
	lst_strobeoutput.addItem(mf, "Negative Pulse", 110);
	lst_strobeoutput.addItem(mf, "Positive Pulse", 112);
	lst_strobeoutput.fixVar();

	// The initial range of 1/200 Hz to 15 Hz is replaced by setMuiConstraints with limits derived
	// from the exposure, the AOI height and the pixel clock.
	ni_framerate = new MuiNumInput(this, mf, "Controlled Frame Rate",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(1./200., 15.),
		new MoiStrDblFreq(102, 2,
			MuiStyle.intWidth, 262150,
			262144, 262144),
		new MoiIncDecDbl(
			1., // incr
			1., // decr
			5,
			4),
		MuiStyle.intWidth,
		-1069481952
	);
	ni_framerate.setTip(
		mf, 
		"The camera's frame rate, or frame period, when the camera is in Controlled mode and Continuous mode.");

	// Bound to the same framerate value as ni_framerate but with different string-format flags, so
	// the period view and the rate view cannot hold different numbers.
	ni_trigerate = new MuiNumInput(this, mf, "Min. Retrigger Period",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(1./200., 15.),
		new MoiStrDblFreq(102, 2,
			MuiStyle.intWidth, 262240,
			32, 262144),
		new MoiIncDecDbl(
			1., // incr
			1., // decr
			5,
			4),
		MuiStyle.intWidth,
		-1069481952
	);
	ni_trigerate.setTip(
		mf, 
		"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

	// Exposure is held in milliseconds, because prinExsyncCalc divides it by 1000 to get seconds.
	// The upper bound works out to 65536 × 4 × 128 / 16000 = 2097.152 ms; the lower bound is 0.016
	// ms.
	ni_exposure = new MuiNumInput(this, mf, "Controlled Exposure",
		null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(.016, Math.pow(2., 16.) *4. *Math.pow(2.,7.) /16000.0),
		new MoiStrDblTime(102, 3,
			MuiStyle.intWidth,
			15, 
			2, 
			2),
		new MoiIncDecDbl(.01),
		MuiStyle.intWidth,
		-1069481952
	);
	ni_exposure.setTip(
		mf, 
		"The camera's exposure (shutter) period, when the camera is in Controlled mode.");

	// Standard button whose action 512 opens the help page in muiAction. It is placed on screen
	// only for the isSV submodels.
	btn_std = new MuiStdBtn(this, 512, 64);

	// Without the orientation widget the orientation is forced to 0. The Res and Proc boxes below
	// repeat the same test before placing lst_orient.
	if (XXAP.okObscureRD())
		addOrientWidget(mf);
	else adjstate.orient = 0;

	// These inherited helpers create ni_sharpen and lst_bayeralg, which setMuiDisable and the Res
	// and Proc boxes use below.
	addBayerSharpenWidget(mf);
	addBayerAlgWidget(mf);

	// Keys 102 (frame rate) and 116 (retrigger period) are the two faces setMuiDisable chooses
	// between.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);

	// Pulls the initial widget values into adjstate and computes enabled states once, before any
	// box or card exists, so the first display already reflects them.
	getMuiInput(null);
	setMuiDisable(camstate);

	// Each widget takes its own row in column 0, aligned right. The trigger mode box gets extra
	// vertical inset.
	box_trig = new MuiBoxN(mf, "Capture - Trigger", new GridBagLayout(),
		3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_frameMode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	if (lst_test != null)
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_test);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
		MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_strobe = new MuiBoxN(mf, "Capture - Strobe", new GridBagLayout(),
		3407872);
	AwtX.gridBagAdd(box_strobe, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeoutput);

	MuiBoxN box_res = new MuiBoxN(mf, "Capture - Resolution",
		new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel1);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
	if (XXAP.okObscureRD())
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
		MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	MuiBoxN box_proc = new MuiBoxN(mf, "Processing",
		new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel2);
	if (XXAP.okObscureRD())
		AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
	AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);

	// Inner tab set placed inside the Capt card. setMuiDisable looks up the names Capt and Trig to
	// bring the trigger tab forward.
	card0 = new MuiCard(393216);
	card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
	card0.addCard(mf, "Res", "Capt Res", box_res);
	card0.addCard(mf, "Trig", "Capt Trig", box_trig);
	card0.addCard(mf, "Strobe", "Capt Strobe", box_strobe);

	card = new MuiCard(1310720);
	card.addCard(mf, "Capt",
		new MuiBorderPanel(null, null,
			new MuiInsetPanel(card0, 4, 0, 0, 0),
			null, box_live));
	card.addCard(mf, "Proc", box_proc);

	// Color submodels get the white balance panel. Option 8 is added for all of them except
	// 0x1706.
	if (submodel == 0x8002
			|| submodel == 0x8004
			|| submodel == 0x1702
			|| submodel == 0x1704
			|| submodel == 0x1706
			|| submodel == 0x1708) {
		pan_whitebalance2 = new WhiteBalance2Panel(
			pan_camctrl, pxlib, imageobj, imagevorker, submodel,
			keeper.wbparm[getUnitID()],
			0x201
			| ((submodel != 0x1706)
				? 8
				: 0));
		card.addCard(mf, "Clr", "Color",
			new MuiBox1(mf, "Color & White Balance", pan_whitebalance2));
	}
	// The AGC card exists only when the constructor built pan_agc.
	if (pan_agc != null) {
		card.addCard(mf, "Agc", new MuiBox1(mf, "Auto Gain & Exposure  Control", pan_agc));
	}
	// When the compiled version is 38 or later, the gain/offset panel gets a two-name tab and a
	// flat-field title; older versions label it normalization. Both branches build the same panel,
	// with flag 32 when okObscureRD is true.
	if (XXAP.getCompiledVersion() >= 38) {
		card.addCard(mf, "Ffc", "Ffc\0Norm",
			new MuiBox1(mf, "Flat Field Correction",
				pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, imageobj, imagevorker,
					XXAP.okObscureRD() ? 32 : 0)));
	} else {
		card.addCard(mf, "Norm", new MuiBox1(mf, "Pixel Normalization",
			pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, imageobj, imagevorker,
				XXAP.okObscureRD() ? 32 : 0)));
	}
	card.addCard(mf, "Preset", pan_saved);

	this.swingSetLayout(new BorderLayout());

	// The title comes from the board name when there is no image object, and otherwise from the
	// configured model of the image object's unit. pxlib must be non-null here.
	this.swingAdd(BorderLayout.CENTER,
		new MuiBox1(imageobj == null
			? pxlib.getBoardName()
			: pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true),
		card));
	// For the isSV submodels the camera panel is wrapped together with its activity canvas and the
	// help button. Other submodels show the bare panel.
	if (isSV(submodel)) {
		this.swingAdd(BorderLayout.EAST, new MuiBox1(title,
			new MuiBorderPanel(null, null, pan_camctrl, null,
				new MuiBorderPanel(null, null, pan_camctrl.getActivityCanvas(), btn_std, null))));
	} else {
		this.swingAdd(BorderLayout.EAST, new MuiBox1(title,
			pan_camctrl));
	}
	this.pack();
	this.setDefaultLocation();
	this.setVisible(true);

	// With option 0x40 the base hooks are not set here. They are left to a later setHooks call,
	// which first runs the camera panel's showAndTell.
	if ((options & 0x40) == 0) {
		super.setHooks();
	}
}
/**
****************************************************************
**/
protected void setHooks() {
	// showAndTell runs only when option 0x40 was given, the same case in which the constructor
	// skipped the base hooks.
	if ((_options & 0x40) != 0
			&& pan_camctrl instanceof SiliconVideo2112Control) {
		pan_camctrl.showAndTell();
	}
	super.setHooks();
}
/**
****************************************************************
**/
public void dispose() {
	// Camera, adjust and serial parameters are saved to the keeper before the camera panel is
	// disposed, because the camera state is read from that panel. A ClassCastException leaves the
	// previously kept camera state in place.
	if (pan_camctrl != null) {
		try {
			keeper.camstate[this.getUnitID()]
				= (SiliconVideo2112State)
				pan_camctrl.getCameraState();
		} catch (ClassCastException ce) {}

		keeper.adjstate[this.getUnitID()]
			= (PIXCIDXXSV2112State) adjstate.clone();

		// Serial parameters are kept only when the panel is a CameraControlRS232.
		if (pan_camctrl instanceof CameraControlRS232) {
			keeper.i2cparm[this.getUnitID()]
				= (KxclibI2CSerialControlParms)
				pan_camctrl.getRS232Parms();
		}
	}
	if (pan_camctrl != null) {
		pan_camctrl.dispose();
	}
	// White balance and AGC parameters are stored as copies taken from their panels, and only when
	// those panels exist.
	if (pan_whitebalance2 != null) {
		keeper.wbparm[this.getUnitID()]
			= pan_whitebalance2.getParmsCopy();
	}
	if (pan_agc != null) {
		keeper.agcparm[this.getUnitID()]
			= (PIXCIDXXSV2112AGCParms)
			pan_agc.getParmsCopy();
	}

	super.dispose();
}
/**
****************************************************************
**/
public static int getAdjustPanelType ()
	{ return (TYPECAMERACUSTOM); }
/**
****************************************************************
**/
protected void snapExsyncParameters (RefString str, Object objs[]) {
	// Hands the trigger box and the frame-mode list to the base snapParameters.
	snapParameters(str, objs, box_trig, lst_frameMode);
}
/**
****************************************************************
**/
void getMuiInput (Object obj) {
	// The scalar settings are always read. The four guarded reads take only the widget that fired,
	// because the two camera-model lists share one value and both rate widgets write framerate.
	// With obj null all of them are read, so lst_cameramodel2 and ni_trigerate, read last, win.
	adjstate.bits = lst_bits.getTheVar().get();
	adjstate.strobe = lst_strobeoutput.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	if (obj == null || obj == lst_cameramodel1) {
		adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
	}
	if (obj == null || obj == lst_cameramodel2) {
		adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();
	}
	if (obj == null || obj == ni_framerate) {
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	}
	if (obj == null || obj == ni_trigerate) {
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	}

	super.getMuiInput(obj);
}
/**
****************************************************************
**/
void setMuiInput () {
	// Mirror of getMuiInput. The frame mode comes from the camera state and everything else from
	// adjstate; shared values are pushed into both widgets of each pair.
	lst_frameMode.updateVar(((SiliconVideo2112State) camstate).frameMode);
	lst_bits.updateVar(adjstate.bits);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_strobeoutput.updateVar(adjstate.strobe);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);
	lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
	lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
	super.setMuiInput();
}
/**
****************************************************************
**/
void setMuiDisable (CameraState cstate, Kpxvidstate vstate) {
	// Enabled states come from the camera state's frame mode and from adjstate, so the trigger
	// settings shown are only as current as the last getMuiInput.
	SiliconVideo2112State pstate = (SiliconVideo2112State) cstate;

	// The frame mode can be changed only while the camera channel is open or the panel is offline.
	lst_frameMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

	// Sharpening and the Bayer algorithm are enabled only for the color format 67.
	ni_sharpen.setActive(
			adjstate.cameraAndPixelFormat
				== 67
		, 0);
	lst_bayeralg.setActive(
			adjstate.cameraAndPixelFormat
				== 67
		, 0);
	// card is null until the constructor builds it, so the first call skips this step. An
	// IllegalArgumentException from the card lookup is ignored.
	try {
		if (card != null)
		card.setDisabledAndUnset(
			adjstate.cameraAndPixelFormat
				== 67
			, "Clr");
	} catch (IllegalArgumentException ie) {}

	// Active states before this update. They are compared afterwards to detect widgets that have
	// just become enabled.
	boolean ntrig = dox_trigmode.getActive();
	boolean ntrig1 = lst_triginput.getActive();
	boolean ntrig2 = lst_strobeoutput.getActive();
	boolean ntrig3 = ni_exposure.getActive();
	boolean ntrig4 = ni_framerate.getActive();
	boolean ntrig5 = ni_trigerate.getActive();

	// The trigger mode, trigger input, strobe and exposure controls require frame mode 115; in
	// mode 118 they are disabled.
	dox_trigmode.setActive(
			pstate.frameMode
				== 115
		, 0);
	lst_triginput.setActive(
			pstate.frameMode 
				== 115
		, 0);
	lst_strobeoutput.setActive(
			pstate.frameMode 
				== 115
		, 0);
	ni_exposure.setActive(
			pstate.frameMode 
				== 115
		, 0);
	// The frame rate is editable only in mode 115 with no trigger input and continuous mode. For
	// example, mode 115 with input 43 and trigmode 99 disables it and enables the retrigger period
	// instead.
	ni_framerate.setActive(
			(pstate.frameMode 
				== 115)
			&& (adjstate.triginput 
				== 110)
			&& (adjstate.trigmode 
				== 99)
		, 0);
	// The retrigger period is editable in frame mode 115 single shot, or with an edge trigger.
	ni_trigerate.setActive(
			(pstate.frameMode 
				== 115)
			&& (adjstate.trigmode 
				== 115)
			|| (adjstate.triginput 
				== 43)
			|| (adjstate.triginput 
				== 45)
		, 0);
	// Uses the same condition as the retrigger widget. Single shot in mode 115, or any edge
	// trigger, shows face 116; everything else shows 102. Because && binds before ||, an edge
	// trigger selects 116 even in frame mode 118.
	flp_framerate.setFlip(
			((pstate.frameMode 
				== 115)
			&& (adjstate.trigmode 
				== 115))
			|| (adjstate.triginput
			== 43)
			|| (adjstate.triginput
			== 45)
				? 116
				: 102);
	// Show the trigger card when any of its widgets became active
	if ((!ntrig && dox_trigmode.getActive())
		|| (!ntrig1 && lst_triginput.getActive())
		|| (!ntrig2 && lst_strobeoutput.getActive())
		|| (!ntrig3 && ni_exposure.getActive())
		|| (!ntrig4 && ni_framerate.getActive())
		|| (!ntrig5 && ni_trigerate.getActive())) {
		// Switches to Capt and then Trig so that newly enabled controls are visible. Both cards
		// must exist, and lookup failures are ignored.
		try {
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		} catch (IllegalArgumentException ie) {}
	}
	
	// The AGC panel follows the channel state in the same way as the frame-mode list.
	if (pan_agc != null) {
		pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
	}

	super.setMuiDisable(cstate, vstate);
}
/**
****************************************************************
**/
void setMuiConstraints (CameraState cstate, Kpxvidstate vstate) {
	SiliconVideo2112State pstate
		= (SiliconVideo2112State) cstate;
	// Mfps is one over exposure time plus readout time. With exposure 10 ms, minrnl 1024,
	// linepulses 1664 and pixelClkFreq 48: 0.010 + 1024×1664/(48×2,000,000) ≈ 0.010 + 0.01775 =
	// 0.02775 s, so Mfps ≈ 36.0 Hz. mfps comes from minfps. minrnl and linepulses are set by
	// cameraToFormatAndWidgets.
	double mfps = minfps(cstate, vstate), 
		Mfps = 1. /
			(adjstate.exposure /1000.
			+ adjstate.minrnl
				* adjstate.linepulses
				/ (pstate.pixelClkFreq * 2000000.));
	ni_framerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(mfps, Mfps));
	ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(mfps, Mfps));
	// Clamps with max first and min second, so if mfps exceeds Mfps the result is Mfps.
	adjstate.framerate = Math.min(Mfps, Math.max(mfps, adjstate.framerate));
		
	super.setMuiConstraints(cstate, vstate);
}
/**
****************************************************************
**/
void formatToCameraAndWidgets (CameraState cstate, Kpxvidstate vstate) {
	SiliconVideo2112State pstate
		= (SiliconVideo2112State) cstate;

	// The frame mode is restored from fgcamdope[0], which cameraToFormatAndWidgets writes. This
	// happens only when the value is nonzero and is one of the list's items.
	if (vstate.vidformat.fgcamdope[0] != 0
			&& lst_frameMode.hasItem(vstate.vidformat.fgcamdope[0])) {
		pstate.frameMode = vstate.vidformat.fgcamdope[0];
	}

	// The low nibble of decimation is the factor. For example, yviddim[1] of 512 with decimation 2
	// gives aoiHeight 1024, the inverse of the division in cameraToFormatAndWidgets.
	pstate.aoiHeight = vstate.vidformat.yviddim[1]
		* (pstate.decimation & 0x0f);
	pstate.aoiWidth = vstate.vidformat.xviddim[1]
		* (pstate.decimation & 0x0f);

	// The clock in MHz is the numerator over the denominator, e.g. 48000/1000 = 48.0. It is
	// skipped when either part is 0, which avoids dividing by zero or wiping a known clock.
	if (vstate.vidformat.as.pixelclkfreq[0] != 0
			&& vstate.vidformat.as.pixelclkfreq[1] != 0) {
		pstate.pixelClkFreq = vstate.vidformat.as.pixelclkfreq[0]
			/ (double) vstate.vidformat.as.pixelclkfreq[1];
	}

// TRIGGERING
	if ((vstate.xcdxxformat.PRINC
			& 0x02) == 0)
		adjstate.trigmode = 115;
	else adjstate.trigmode = 99;

	// Bit 0x02 clear decodes (in the lines above) to single shot 115, and set decodes to
	// continuous 99. Bit 0x20 set decodes to strobe 110 and clear to 112, reversing
	// widgetsToCameraAndFormat.
	switch (vstate.xcdxxformat.PRINC
			& 0x20) {
	case 0:
		adjstate.strobe = 112;
		break;
	case 0x20:
		adjstate.strobe = 110;
		break;
	}

	// Only bits 0x01 and 0x10 are examined. Without 0x01 there is no trigger input and 0x10 alone
	// is ignored; 0x01 alone gives 43, and both together give 45.
	switch (vstate.xcdxxformat.PRINC
			& 0x11) {
	case 0:
	case 0x10:
		adjstate.triginput = 110;
		break;
	case 0x01:
		adjstate.triginput = 43;
		break;
	case 0x11:
		adjstate.triginput = 45;
		break;
	}

// EXPOSURE AND FRAMERATE
	if (pstate.pixelClkFreq != 0.) {
		// One count spans two pixel clocks, so at 48 MHz the period is about 41.67 ns. exsync and
		// prin are shorts, so masking with 0xffff reads them as unsigned 0–65535.
		double period = 2. / (pstate.pixelClkFreq * 1000000.);
		int exsync = ((int) vstate.xcdxxformat.exsync) & 0x0000ffff;
		int prin = ((int) vstate.xcdxxformat.prin) & 0x0000ffff;
		// Bits 7–9 hold the power-of-two prescaler that prinExsyncCalc writes. Example at 48 MHz
		// with exsync 15000, prin 53300 and dec 4: 15000×41.67 ns×16 = 10 ms plus 53300×41.67
		// ns×16 ≈ 35.5 ms, giving a frame rate of about 21.96 Hz.
		int dec = (vstate.xcdxxformat.PRINC
			& 0x380) >> 7;
		double exposurePeriod = (double) exsync * period
			* Math.pow(2., (double) dec);
		double readPeriod = (double) prin * period
			* Math.pow(2., (double) dec);
		
		// A zero total leaves the previous framerate unchanged.
		if (exposurePeriod + readPeriod == 0.0) {
		} else adjstate.framerate = 1.
			/ (exposurePeriod + readPeriod);
	}
	// Field periodicity is recomputed from the decoded PRINC bits.
	framemode(vstate);

	// Scan direction: horizontal in the high byte, vertical in the low byte
	if (submodel == 0x8001
			|| submodel == 0x1701
			|| submodel == 0x1705
			|| submodel == 0x1707 
			|| submodel == 0x8002
			|| submodel == 0x1702
			|| submodel == 0x1706
			|| submodel == 0x1708) {
		// The format's phase is XORed with sv2112BayerPhase. Bit 0 selects high byte 0x4C (19456)
		// or 0x52 (20992), and bit 1 selects low byte 66 or 84. For example, arg 3 with base 1
		// gives 2, which yields 0x5200 | 66. cameraToFormatAndWidgets reverses this.
		int phase = vstate.vidimage.bp.arg[1] ^ sv2112BayerPhase;
		pstate.scanDirection
			= (((phase & 0x01) != 0)
				? 19456
				: 20992)
			| (((phase & 0x02) != 0)
				? 66
				: 84);
	}
	if (submodel == 0x8003
			|| submodel == 0x1703 
			|| submodel == 0x8004
			|| submodel == 0x1704) {
		// This group starts from phase 1 without sv2112BayerPhase, so bit 0 is tested inverted: a
		// clear bit 0 gives 0x4C00.
		pstate.scanDirection
			= ((vstate.vidimage.bp.arg[1] & 0x01) != 0x01
				? 19456
				: 20992)
			| ((vstate.vidimage.bp.arg[1] & 0x02) != 0
				? 66
				: 84);
	}

// BIT DEPTH
	adjstate.bits = vstate.vidformat.dat.pixbits[0][0][1];

	super.formatToCameraAndWidgets(cstate, vstate);
}
/**
****************************************************************
**/
void cameraToFormatAndWidgets (CameraState cstate, Kpxvidstate vstate) {
	SiliconVideo2112State pstate
		= (SiliconVideo2112State) cstate;
	Kxcdxxformat fmtx = (Kxcdxxformat) vstate.xcdxxformat.clone();
	int pxlclkin2000ths = 0;

	// The white balance panel sees each camera state change before the format is rebuilt.
	if (pan_whitebalance2 != null) {
		pan_whitebalance2.cameraStateChanged(cstate);
	}

// TRIGGERING
	if (pstate.frameMode == 118) {
		adjstate.trigmode = 115;
		adjstate.triginput = 110;

		vstate.xcdxxformat.PRINC &= ~3;

		vstate.xcdxxformat.PRINC &= ~0x40;
	}

// ROI
	adjstate.minrnl = pstate.aoiHeight;
	switch (pstate.decimation & 0x0f) {
	case 1:
		adjstate.linepulses = 1664.;
		adjstate.minrnl /= 1; break;
	case 2:
		adjstate.linepulses = 960.;
		adjstate.minrnl /= 2; break;
	case 4:
		adjstate.linepulses = 608.;
		adjstate.minrnl /= 4; break;
	case 8:
		adjstate.linepulses = 432.;
		adjstate.minrnl /= 8; break;
	}


// EXPOSURE AND FRAMERATE
	prinExsyncCalc(cstate, vstate);

// PIXEL CLOCK FREQUENCY
	pxlclkin2000ths = IntX.round(pstate.pixelClkFreq *1000.);
	int den2000ths = 1000;
	// A change in either the is or the as ratio stops live video first, when a video control
	// exists, before the new clock is written.
	if (vstate.vidformat.is.pixelclkfreq[0] != pxlclkin2000ths
		|| vstate.vidformat.is.pixelclkfreq[1] != den2000ths
		|| vstate.vidformat.as.pixelclkfreq[0] != pxlclkin2000ths
		|| vstate.vidformat.as.pixelclkfreq[1] != den2000ths) {
		if (imagevorker != null) {
			ImageVorkerVideoControl vc = imagevorker.getVideoControl();
			if (vc != null) {
				vc.goAbortLive(false);
			}
		}
	}
	vstate.vidformat.is.pixelclkfreq[0] = pxlclkin2000ths;
	vstate.vidformat.is.pixelclkfreq[1] = den2000ths;

	vstate.vidformat.as.pixelclkfreq[0] = pxlclkin2000ths;
	vstate.vidformat.as.pixelclkfreq[1] = den2000ths;
	
// ROI
	vstate.vidformat.yviddim[1] = pstate.aoiHeight
		/(pstate.decimation & 0x0f);
	vstate.vidformat.xviddim[1] = pstate.aoiWidth
		/(pstate.decimation & 0x0f);

	vstate.vidformat.ydatdim[1] = pstate.aoiHeight
		/(pstate.decimation & 0x0f);
	vstate.vidformat.xdatdim[1] = pstate.aoiWidth
		/(pstate.decimation & 0x0f);

	// In mode 115 the vertical sample counts are pinned to height − 1 and the set-max flags are
	// cleared. Otherwise, if the counts already equal height − 1, the flags are set so the counts
	// follow the maximum.
	if (pstate.frameMode == 115) {
		vstate.vidres.y.datsamples = vstate.vidformat.yviddim[1]-1;
		vstate.vidres.y.vidsamples = vstate.vidformat.yviddim[1]-1;
		vstate.vidres.y.setmaxdatsamples = 0;
		vstate.vidres.y.setmaxvidsamples = 0;
	} else if (vstate.vidres.y.datsamples == vstate.vidformat.yviddim[1]-1
		&& vstate.vidres.y.vidsamples == vstate.vidformat.yviddim[1]-1) {
		vstate.vidres.y.setmaxdatsamples = 1;
		vstate.vidres.y.setmaxvidsamples = 1;
	}

	if (submodel == 0x8001
			|| submodel == 0x1701
			|| submodel == 0x1705
			|| submodel == 0x1707
			|| submodel == 0x8002
			|| submodel == 0x1702
			|| submodel == 0x1706
			|| submodel == 0x1708) {
		// Reverse of formatToCameraAndWidgets. It starts from sv2112BayerPhase, flips bit 0 when
		// the high byte is 76 (0x4C), and flips bit 1 when the low byte is 66.
		vstate.vidimage.bp.arg[1] = sv2112BayerPhase;

			if ((pstate.scanDirection >> 8 & 0xff)
				== 76) {
				vstate.vidimage.bp.arg[1] ^= 0x01;
			}
			if ((pstate.scanDirection >> 0 & 0xff)
				== 66) {
				vstate.vidimage.bp.arg[1] ^= 0x02;
			}
	}

	if (submodel == 0x8003
			|| submodel == 0x1703
			|| submodel == 0x8004
			|| submodel == 0x1704) {
		// This group starts from phase 1, matching its inverted bit-0 decoding.
		vstate.vidimage.bp.arg[1] = 1;

			if ((pstate.scanDirection >> 8 & 0xff)
				== 76) {
				vstate.vidimage.bp.arg[1] ^= 0x01;
			}
			if ((pstate.scanDirection >> 0 & 0xff)
				== 66) {
				vstate.vidimage.bp.arg[1] ^= 0x02;
			}
	}

	// Stored so that formatToCameraAndWidgets can restore the frame mode from the format.
	vstate.vidformat.fgcamdope[0] = pstate.frameMode;
	super.cameraToFormatAndWidgets(cstate, vstate);
}
/**
****************************************************************
**/
void widgetsToCameraAndFormat (CameraState cstate, Kpxvidstate vstate, Object obj) {
	SiliconVideo2112State pstate
		= (SiliconVideo2112State) cstate;

	// A camera-model change fetches the library's default state for the mono or color submodel.
	// Its Bayer, color-space, data-format and offset settings are copied into the format, and the
	// Bayer algorithm follows the new bp.arg[0]. A library error is posted and the steps below
	// still run.
	if ((obj == lst_cameramodel1 || obj == lst_cameramodel2) && pxlib != null) {
		try {
			Kpxvidstate vstate1 = new Kpxvidstate();
			Kpxdevinfo gotModel = new Kpxdevinfo();
			gotModel.model = model;
			switch (adjstate.cameraAndPixelFormat) {
			case 1:
				pstate.isColor = false;
				pstate.decimationMode = 109;
				gotModel.submodel = monoModelOf(submodel);
				break;
			case 67:
				pstate.isColor = true;
				pstate.decimationMode = 99;
				gotModel.submodel = colorModelOf(submodel);
				break;
			}
			pxlib.initStateCopy(0, 0, vstate1,
				gotModel, "default", 31232);
			vstate.vidimage.bp = vstate1.vidimage.bp;
			captadjparms.bayeralg = vstate.vidimage.bp.arg[0];
			vstate.vidimage.cs = vstate1.vidimage.cs;
			vstate.vidformat.dat = vstate1.vidformat.dat;
			vstate.vidformat.xvidoffset = vstate1.vidformat.xvidoffset;
			vstate.vidformat.yvidoffset = vstate1.vidformat.yvidoffset;
		} catch (JpxerrnoException pe) {
			ErrLog.post(this, pe);
		}
	}

	// Both pixbits entries get the bit depth. For example, 10 bits gives pixmems 2 and
	// xviddim[3]/xdatdim[3] 2, while 8 bits gives 1 and 4.
	vstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	vstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
	if (adjstate.bits > 8) {
		vstate.vidformat.dat.pixmems[0] = 2;
		vstate.vidformat.xviddim[3] = 2;
		vstate.vidformat.xdatdim[3] = 2;
	} else {
		vstate.vidformat.dat.pixmems[0] = 1;
		vstate.vidformat.xviddim[3] = 4;
		vstate.vidformat.xdatdim[3] = 4;
	}

	// PRINC and prin are rebuilt from zero on every call, with bit 0x800 set. The remaining bits
	// then depend only on adjstate and prinExsyncCalc.
	vstate.xcdxxformat.PRINC = 0;
	vstate.xcdxxformat.prin = 0;
	vstate.xcdxxformat.PRINC |= 0x800;

	// Any edge trigger forces continuous mode, so PRINC bit 0x02 is set as well.
	if (adjstate.triginput
		!= 110) {
		adjstate.trigmode
			= 99;
	}
	if (adjstate.trigmode
		== 99) {
		vstate.xcdxxformat.PRINC |= 0x02;
	} 

	// Runs after the mode bit is set. prinExsyncCalc reads trigmode and triginput from adjstate,
	// and in PRINC it changes only bits 0x40 and 0x380.
	prinExsyncCalc(cstate, vstate);

	switch (adjstate.strobe) {
	case 110:
		vstate.xcdxxformat.PRINC
			|= 0x20;
		break;
	case 112:
		vstate.xcdxxformat.PRINC
			&= ~0x20;
		break;
	}

	switch (adjstate.triginput) {
	case 43:
		vstate.xcdxxformat.PRINC |= 0x01;
		vstate.xcdxxformat.PRINC &= ~0x10;
		break;
	case 45:
		vstate.xcdxxformat.PRINC |= 0x01;
		vstate.xcdxxformat.PRINC |= 0x10;
		break;
	case 110:
		vstate.xcdxxformat.PRINC &= ~0x01;
		break;
	}

	super.widgetsToCameraAndFormat(cstate, vstate, obj);
}
/**
****************************************************************
**/
protected void formatToVideoControl (Kpxvidstate vstate, ImageVorkerVideoControl vc) {
	// Live video is aborted only when it is running and the control reports live modes as
	// unsupported.
	if (vc.isLive() && !vc.areLiveModesSupported()) {
		vc.goAbortLive(false);
	}
}
/**
****************************************************************
**/
protected void prinExsyncCalc (CameraState cstate, Kpxvidstate vstate) {
	// Turns the exposure (ms) and target frame rate into 16-bit exsync and prin counts plus a
	// 3-bit prescaler in PRINC bits 7–9. Outside mode 115 both counts end up as 1 and the
	// prescaler as 0.
	SiliconVideo2112State pstate
		= (SiliconVideo2112State) cstate;

// EXPOSURE AND FRAMERATE
	vstate.xcdxxformat.PRINC
		&= ~0x380;
	vstate.xcdxxformat.prin
		&= ~0xffff;
	vstate.xcdxxformat.EXSYNC
		&= ~0;
	vstate.xcdxxformat.exsync
		&= ~0xffff;

	double exposure_lines = 1.;
	double frame_lines = 1.;
	int PRINCF1decimate7 = 0;

	if (pstate.frameMode == 115) {

	// Seconds per count, i.e. two pixel clocks; 48 MHz gives 41.67 ns, the value used in the
	// example below.
	double period = 2. / (pstate.pixelClkFreq * 1000000.);
	double exposureperiod = adjstate.exposure /1000.;
	int dec = 0;

	vstate.xcdxxformat.PRINC |= 0x40;

	// Example: 10 ms exposure gives 240000 counts. A 30 Hz target gives 800000 counts per frame,
	// leaving 560000 after exposure. With minrnl 1024 and linepulses 1664 the readout floor is
	// 1025×832 = 852800, so frame_lines becomes 852800.
	exposure_lines = exposureperiod / period;
	frame_lines = Math.max(
		1. / (period * adjstate.framerate) - exposure_lines,
		(adjstate.minrnl+1) * adjstate.linepulses / 2.);
	// The frame rate is rewritten to what the counts actually give. In the example that is
	// 1/((852800+240000)×41.67 ns) ≈ 21.96 Hz, so the widget shows the achievable rate.
	adjstate.framerate = 1. / ((frame_lines + exposure_lines) * period);

	// Both counts are halved until they fit in 16 bits, at most 7 times. The example needs 4
	// halvings, reaching 15000 and 53300, so dec is 4 and PRINC gets 4<<7 = 512.
	while (dec < 7 && ((int) exposure_lines > 65535 || (int) frame_lines > 65535)) {
		exposure_lines /= 2.;
		frame_lines /= 2.;
		dec++;
	}
	// If the counts still exceed 65535 after 7 halvings, they are clamped, which shortens the
	// times actually programmed.
	if (dec >= 7) {
		dec = 7; 

		exposure_lines = Math.min(exposure_lines, 65535.);
		frame_lines = Math.min(frame_lines, 65535.);
	}
	PRINCF1decimate7 = (dec << 7);

	}
	// Both counts are at least 1 in every mode.
	frame_lines = Math.max(frame_lines, 1.);
	exposure_lines = Math.max(exposure_lines, 1.);
	// Values above 32767 become negative shorts. Readers mask them with 0xffff to recover the
	// count.
	vstate.xcdxxformat.exsync
		= (short) IntX.round(exposure_lines); 
	vstate.xcdxxformat.prin
		= (short) IntX.round(frame_lines); 
	vstate.xcdxxformat.PRINC |= PRINCF1decimate7;

	// Single shot with no trigger input replaces the rate with maxframerate and sets prin to 1.
	if (pstate.frameMode == 115
			&& adjstate.trigmode
				== 115
			&& adjstate.triginput
				== 110) {

		adjstate.framerate = adjstate.maxframerate;
		vstate.xcdxxformat.prin = 1;
	}

	// The rate is stored as a ratio whose terms are limited to 1<<30.
	vstate.vidformat.is.framerate = 
			IntX.doubleToRatio(
				adjstate.framerate, 1 << 30, 0);
	framemode(vstate);
}
/**
****************************************************************
**/
private double minfps (CameraState cstate, Kpxvidstate vstate) {
	// Lowest frame rate for the current exsync and prescaler combined with the longest readout,
	// 65535 counts at prescale 128. Example at 48 MHz with exsync 15000 and dec 4: 10 ms +
	// 65535×128×41.67 ns ≈ 349.5 ms, about 2.78 Hz.
	SiliconVideo2112State pstate
		= (SiliconVideo2112State) cstate;

	// Fallback of 0.2 µs when the clock is unknown, the same period a 10 MHz clock gives.
	double period = .2E-6;
	if (pstate.pixelClkFreq != 0.) {
		period = 2. / (pstate.pixelClkFreq * 1000000.);
	}
	int exsync = ((int) vstate.xcdxxformat.exsync)
		& 0xffff;
	int dec = (vstate.xcdxxformat.PRINC
		& 0x380) >> 7;
	int s1 = (vstate.xcdxxformat.PRINC & 0x40) >> 6;

	return 1. / ((double) exsync * period * Math.pow(2.,(double) dec)
		+ (Math.pow(2., 16.) - 1.) * period * Math.pow(2., 7.));
}
/**
****************************************************************
**/
private void framemode (Kpxvidstate vstate) {

	// With bit 0x40 set: a trigger input without continuous mode gives 2, continuous mode gives 1,
	// and anything else gives 4. With 0x40 clear, the override below sets 1.
	if ((vstate.xcdxxformat.PRINC & 0x01) != 0
		&& (vstate.xcdxxformat.PRINC & 0x02) == 0
		&& (vstate.xcdxxformat.PRINC & 0x40) != 0) {
		vstate.vidformat.is.fieldperiodicity = 2;
	} else if ((vstate.xcdxxformat.PRINC & 0x02) != 0
			&& (vstate.xcdxxformat.PRINC & 0x40) != 0) {
		vstate.vidformat.is.fieldperiodicity = 1;
	} else {
		vstate.vidformat.is.fieldperiodicity = 4;
	}

	if ((vstate.xcdxxformat.PRINC & 0x40) == 0) {
		vstate.vidformat.is.fieldperiodicity = 1;
	}
}
/**
****************************************************************
**/
protected void exportCameraToFormat (CameraState cstate, Kpxvidstate vstate) {
	// Appends the camera panel's upload stream after the first cntlcntinit bytes of cntldata8 and
	// records its length in cntlcntadj; downloadFormatToCamera reads that region back. Timeout and
	// retries are raised to at least what the panel needs (retries plus one) and are never
	// lowered.
	if (pan_camctrl == null) return;
	try {
		int init = vstate.camcntl.cntlcntinit;
		byte adjcam[] = pan_camctrl.getUploadDataStream();
		byte data[] = new byte[init +adjcam.length];
		System.arraycopy(vstate.camcntl.cntldata8, 0, data, 0, init);
		System.arraycopy(adjcam, 0, data, init, adjcam.length);
		vstate.camcntl.cntldata8 = data;
		vstate.camcntl.cntlcntadj = adjcam.length;
		vstate.camcntl.cntlrcvtout = Math.max(
			vstate.camcntl.cntlrcvtout,
			pan_camctrl.getUploadDataTimeout()); 
		vstate.camcntl.cntlretries = Math.max(
			vstate.camcntl.cntlretries,
			pan_camctrl.getUploadDataRetries() +1); 
	} catch (SerialControlException se) {
		ErrLog.post(this, se);
	}
}
/**
****************************************************************
**/
void downloadFormatToCamera (CameraState cstate, Kpxcamcntl cntl) {
	// Acts only in cntlmode 2 with a nonzero adjust length. It takes cntlcntadj bytes starting at
	// cntlcntinit, the region exportCameraToFormat filled.
	if (pan_camctrl == null) return;
	if (cntl.cntlmode == 2
			&& cntl.cntlcntadj != 0) {
		try {
			byte data[] = new byte[cntl.cntlcntadj];
			System.arraycopy(cntl.cntldata8, cntl.cntlcntinit, data, 0, data.length);
			pan_camctrl.setUploadDataStream(data);
		} catch (SerialControlException se) {
			ErrLog.post(this, se);
		}
	}
}
/**
****************************************************************
**/
private String cameraName (int sub) {
	// An unlisted submodel returns an empty string.
	switch (sub) {
	case 0x1701: return ("ZR2112");
	case 0x1702: return ("ZR2112C");
	case 0x1703: return ("ZR32212"); 
	case 0x1704: return ("ZR32212C");
	case 0x1705: return ("ZR32312");
	case 0x1706: return ("ZR32312C");
	case 0x1707: return ("ZR32316");
	case 0x1708: return ("ZR32316C");

	case 0x8001: return ("SV2112");
	case 0x8002: return ("SV2112C");
	case 0x8003: return ("SV32212");
	case 0x8004: return ("SV32212C"); 
	}
	return ("");
}
/**
****************************************************************
**/
private boolean isSV (int sub) {
	// An unlisted submodel throws IllegalArgumentException, so every caller depends on submodel
	// being one of these twelve.
	switch (sub) {
	case 0x1701: return (false); 
	case 0x1702: return (false); 
	case 0x1703: return (false); 
	case 0x1704: return (false); 
	case 0x1705: return (false); 
	case 0x1706: return (false); 
	case 0x1707: return (false); 
	case 0x1708: return (false); 

	case 0x8001: return (true); 
	case 0x8002: return (true); 
	case 0x8003: return (true); 
	case 0x8004: return (true); 
	}
	throw new IllegalArgumentException();
}
/**
****************************************************************
** Derivation of monochrome model submodel number.
**/
private int monoModelOf (int submodel) {
	// Each color submodel maps to the odd-numbered value just before it, e.g. 0x1706 to 0x1705;
	// mono submodels map to themselves.
	switch (submodel) {
	case 0x1701: return (0x1701);
	case 0x1702: return (0x1701);
	case 0x1703: return (0x1703); 
	case 0x1704: return (0x1703);
	case 0x1705: return (0x1705); 
	case 0x1706: return (0x1705);
	case 0x1707: return (0x1707); 
	case 0x1708: return (0x1707);

	case 0x8001: return (0x8001);
	case 0x8002: return (0x8001);
	case 0x8003: return (0x8003);
	case 0x8004: return (0x8003);
	}
	throw new IllegalArgumentException();
}
/**
****************************************************************
** Derivation of color model submodel number.
**/
private int colorModelOf (int submodel) {
	// Counterpart of monoModelOf: each mono submodel maps to the even value after it, e.g. 0x1705
	// to 0x1706.
	switch (submodel) {
	case 0x1701: return (0x1702);
	case 0x1702: return (0x1702);
	case 0x1703: return (0x1704); 
	case 0x1704: return (0x1704);
	case 0x1705: return (0x1706); 
	case 0x1706: return (0x1706);
	case 0x1707: return (0x1708); 
	case 0x1708: return (0x1708);

	case 0x8001: return (0x8002);
	case 0x8002: return (0x8002);
	case 0x8003: return (0x8004);
	case 0x8004: return (0x8004);
	}
	throw new IllegalArgumentException();
}
/**
****************************************************************
**/
public void muiAction (Object obj, Object arg, Object arg1) {
	// The frame mode belongs to the camera panel. The value is pushed into that panel's list, its
	// own action handler runs, and base handling is skipped.
	if (obj == lst_frameMode) {
		pan_camctrl.lst_frameMode.updateVar(lst_frameMode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_frameMode,
			null, null);
		return;
	} else if (obj.equals(btn_std)
			&& (arg instanceof Integer)) {
		// Action 512 opens the help page. Any other argument from this button falls through to the
		// checks below.
		switch ((Integer) arg) {
		case 512:
			JEditorX.browseHTML(this, XXAP.theMainFrameApparent,
				XXAP.getHelpPath("sv2112hint.htm"));
			return;
		}
	}

	// The white balance button is recognised by its script label. Calibration starts on a separate
	// WhiteBalance thread, and only when a white balance panel exists.
	if (arg instanceof MuiButton
			&& ((MuiButton) arg).getScriptLabel0().equals("White Bal.")) {
		if (pan_whitebalance2 != null) {

			new WhiteBalance(
				this, imageobj, imagevorker,
				pan_camctrl, (MuiButton) arg,
				XxapIpr.aJpxabortNotPopon(getMuiWindow())).start();
		}

	} else if (arg instanceof String
			&& ((String) arg).equals("Camera Reset")) {

		// Camera reset needs an image object. It applies the state three times, in this order:
		// with PRINC 0x02 and EXSYNC bit 4 set, then with bit 4 cleared, then with the original
		// PRINC restored. Each round is defined and applied before the next.
		if (imageobj != null) { 
			try {
				Kpxvidstate vstate = new Kpxvidstate();
				pxlib.getState(0, 31232 +imageobj.getDefineState(), vstate);

				short PRINCFsave = vstate.xcdxxformat.PRINC;
				vstate.xcdxxformat.PRINC |= 0x02; 
				vstate.xcdxxformat.EXSYNC |= 4;
				pxlib.defineState(0, 31232 +imageobj.getDefineState(), vstate);
				pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0, 31232 +imageobj.getDefineState(), null);
				vstate.xcdxxformat.EXSYNC &= ~4;
				pxlib.defineState(0, 31232 +imageobj.getDefineState(), vstate);
				pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0, 31232 +imageobj.getDefineState(), null);
				vstate.xcdxxformat.PRINC = PRINCFsave;
				pxlib.defineState(0, 31232 +imageobj.getDefineState(), vstate);
				pxlib.setVideoAdjust(imageobj.getVideoControlMap(), 0, 31232 +imageobj.getDefineState(), null);

			} catch (JpxerrnoException pe) {
				ErrLog.post(this, pe);
			}
		}

	} else {
		// For the remaining events the widget values are read into adjstate first, and then the
		// base muiAction1 runs.
		if (obj instanceof MuiInput) {
			getMuiInput(obj);
		}
		super.muiAction1(obj, arg);
	}
}
/**
****************************************************************
** Set the camera's AOI from the selected window, or to full
** resolution if no window is given.
**/
protected void aoiToWidgetsAndCameraAndFormat (
	CameraState cstate, Kpxvidstate vstate,
	Jpxywindow jpxdim, Jpxywindow jpxnmdim, Jpxywindow jpxrdim
) {

	SiliconVideo2112State pstate
		= (SiliconVideo2112State) cstate;
	SiliconVideo2112State minstate = pan_camctrl.getMinState(pstate);
	SiliconVideo2112State maxstate = pan_camctrl.getMaxState(pstate);
	SiliconVideo2112State atomstate = pan_camctrl.getAtomState(pstate);

	// The same low-nibble decimation factor is used for both axes.
	int xdec = pstate.decimation & 0x0f;
	int ydec = pstate.decimation & 0x0f;

	// A null window selects the full sensor and sets all set-max flags.
	if (jpxrdim == null) {
		// Switch to full
		pstate.aoiLeft = 0;
		pstate.aoiTop = 0;
		pstate.aoiWidth = maxstate.aoiWidth;
		pstate.aoiHeight = maxstate.aoiHeight;
		vstate.vidres.x.setmaxdatsamples = 1;
		vstate.vidres.x.setmaxvidsamples = 1;
		vstate.vidres.y.setmaxdatsamples = 1;
		vstate.vidres.y.setmaxvidsamples = 1;
	} else {
		// Edges are snapped down to multiples of lcm(atom size, format divisor). Example: atom
		// width 8 and xdatdim[3] 4 give 8; with decimation 1, nwx 101 and width 203 give left 96
		// and width 200. Width never drops below one step.
		int minexcord = atomstate.aoiWidth;
		int minywid = atomstate.aoiHeight;
		int minxwid = IntX.lcm(minexcord,
			Math.max(1, vstate.vidformat.xdatdim[3]));
		int minywid1 = IntX.lcm(minywid,
			Math.max(1, vstate.vidformat.ydatdim[3]));

		pstate.aoiLeft
			= minxwid *(xdec * jpxrdim.nwx /minxwid);
		pstate.aoiTop
			= minywid1 *(ydec * jpxrdim.nwy /minywid1);
		pstate.aoiWidth
			= ((Math.max(minxwid, minxwid *(xdec * jpxrdim.xdim() /minxwid))));
		pstate.aoiHeight
			= ((Math.max(minywid1, minywid1 *(ydec * jpxrdim.ydim() /minywid1))));

		// Mirror
		if (pstate.scanDirection >> 8
				!= 82) {
			// Mirrored when the high byte is not 82: left = max width − left − width, e.g. 1280 −
			// 96 − 200 = 984.
			pstate.aoiLeft = maxstate.aoiWidth - pstate.aoiLeft - pstate.aoiWidth;
		}
		if ((pstate.scanDirection & 0xff)
				!= 84) {
			// The vertical counterpart applies when the low byte is not 84.
			pstate.aoiTop = maxstate.aoiHeight - pstate.aoiTop - pstate.aoiHeight;
		}
		pstate.aoiLeftCenter = 0;
		pstate.aoiTopCenter = 0;
	}

	// Video dimensions are the AOI divided by the decimation, e.g. 1024/2 = 512.
	vstate.vidformat.yviddim[1] = pstate.aoiHeight/ydec; 
	vstate.vidformat.xviddim[1] = pstate.aoiWidth/xdec; 
}
/**
****************************************************************
**/
protected boolean isCaptureSubEnabled (CameraState cstate, Kpxvidstate vstate) {
	SiliconVideo2112State pstate
		= (SiliconVideo2112State) cstate;

	// Sub-window capture is enabled only at the full AOI, and isCaptureAllEnabled returns the
	// opposite.
	if (pstate.aoiWidth == pan_camctrl.infoMaxWidth(pstate)
			&& pstate.aoiHeight == pan_camctrl.infoMaxHeight(pstate))
		return (true); else return (false);
}
/**
****************************************************************
**/
protected boolean isCaptureAllEnabled (CameraState cstate, Kpxvidstate vstate) {
	SiliconVideo2112State pstate
		= (SiliconVideo2112State) cstate;

	if (pstate.aoiWidth == pan_camctrl.infoMaxWidth(pstate)
			&& pstate.aoiHeight == pan_camctrl.infoMaxHeight(pstate))
		return (false); else return (true);
}
/**
****************************************************************
** Runs the camera white balance calibration in its own thread.
**/
class WhiteBalance extends Thread {

	PIXCIDXXSV2112Adjust s;
	SiliconVideo2112State camState;
	VideoImageObj imageobj;
	ImageVorkerVideo imagevorker;
	SiliconVideo2112Control camCtrl;
	MuiButton btn;
	Jpxabort abort;

/**
****************************************************************
**/
public WhiteBalance (PIXCIDXXSV2112Adjust s, VideoImageObj imageobj, ImageVorkerVideo imagevorker,
		SiliconVideo2112Control camCtrl, MuiButton btn, Jpxabort abort) {
	// Runs in the process thread group under a prefixed name. camState is captured at construction
	// time.
	super(MuiSystem.theProcessThreadGroup(), null,
		MuiSystem.theThreadNamePrefix + "-PIXCIDXXSV2112Adjust.WhiteBalance");
	this.s = s;
	this.camCtrl = camCtrl;
	this.imageobj = imageobj;
	this.imagevorker = imagevorker;
	camState = camCtrl.getState();
	this.btn = btn;
	this.abort = abort;
}
/**
****************************************************************
**/
public void run () {
	try {
		// An abort window titled after the parent window is opened and the button is disabled for
		// the run. The finally block undoes both even when calibration throws.
		if (abort != null) {
			abort.startProcessing(MuiWindowX.parentMuiWindowOf(s) != null
				? MuiWindowX.parentMuiWindowOf(s).getTitle() : null);
		}
		if (btn != null) {
			btn.setActive(false, 1);
		}
		// Calibrate on the central third of the image
		Jpxywindow imdim = imageobj.getImdim();
		// Example: sex 1279 gives nwx 426 and sex 852, and y is treated the same way. The window
		// is modified in place.
		imdim.nwx = imdim.sex * 1 / 3;
		imdim.sex = imdim.sex * 2 / 3;
		imdim.nwy = imdim.sey * 1 / 3;
		imdim.sey = imdim.sey * 2 / 3;
		((WhiteBalance2Panel) PIXCIDXXSV2112Adjust.this.pan_whitebalance2)
			.cameraWhiteCalibrate(imageobj, abort, imdim, camCtrl, 0);
	} finally {
		if (abort != null) {
			abort.endProcessing();
		}
		if (btn != null) {
			btn.setActive(true, 0);
		}
	}
}
}
/**
****************************************************************
**/
class AGCPanel extends PIXCIDXXAGCPanel {

	/**
	 * Owning adjust panel; its pxlib, imageobj and imagevorker are handed to the base.
	 */
	protected PIXCIDXXSV2112Adjust adjust;
	protected SiliconVideo2112State cam_state; // target
	protected SiliconVideo2112Control cam_ctrl; // camera
	protected PIXCIDXXSV2112AGCParms parms;
	protected SerialControlParms i2cparms;

	protected MuiFlip flp_parms;
	protected MuiFlip flp_btn;

	protected MuiButton btn_advanced;
	protected MuiButton btn_standard;

	protected MuiNumInput ni_minexp;
	protected MuiNumInput ni_maxexp;
	protected MuiNumInput ni_mingain;
	protected MuiNumInput ni_maxgain;
	protected MuiGOnInput gon_control;

/**
****************************************************************
**/
public AGCPanel (PIXCIDXXSV2112Adjust adjust, SiliconVideo2112State state, SiliconVideo2112Control control,
		PIXCIDXXSV2112AGCParms keptparms, SerialControlParms i2cparms) {
	// Uses the kept parameters when given, otherwise a copy from the keeper. super.parms is then
	// cast back below.
	super(adjust.pxlib, adjust.imageobj, adjust.imagevorker, control,
		keptparms != null ? keptparms : (PIXCIDXXSV2112AGCParms)
			PIXCIDXXSV2112AGCParms.getKeeperCopy(),
		2);

	this.adjust = adjust;
	this.cam_state = state;
	this.cam_ctrl = control;
	this.i2cparms = i2cparms;
	parms = (PIXCIDXXSV2112AGCParms) super.parms;

	MoiFrases mf = new MoiFrases(this.getClass());
	// Gain limits run from 0 to Float.MAX_VALUE. run1 clamps the gain by these and then by the
	// camera's own limits.
	ni_mingain = new MuiNumInput(
		this, mf, "Min Gain",
		"AGC Min Gain",
		new RefDblVar(parms.mingain),
		new MoiConstraintDbl(0., Float.MAX_VALUE),
		new MoiStrDbl(103, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.),
		MuiStyle.intWidth *6/8,
		1078001696);
	ni_maxgain = new MuiNumInput(
		this, mf,
		"Max Gain",
		"AGC Max Gain",
		new RefDblVar(parms.maxgain),
		new MoiConstraintDbl(0., Float.MAX_VALUE),
		new MoiStrDbl(103, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.),
		MuiStyle.intWidth *6/8,
		1078001696);
	ni_maxgain.setTip(
		mf, 
		"Maximum value of gain set by AGC when the current image is too dark." );
	ni_mingain.setTip(
		mf, 
		"Minimum value of gain set by AGC when the current image is too bright.");

	// Exposure limits share units with the camera state's exposure, which run1 compares them
	// against.
	ni_minexp = new MuiNumInput(
		this, mf,
		"Min Exposure",
		"AGC Min Exposure",
		new RefDblVar(parms.minexp),
		new MoiConstraintDblTime(0., Float.MAX_VALUE),
		new MoiStrDblTime(103, 1,
			MuiStyle.intWidth,
 			7, 
			2, 
			2),
		new MoiIncDecDbl(1.),
		MuiStyle.intWidth *6/8,
		1078001696);
	ni_maxexp = new MuiNumInput(
		this, mf, "Max Exposure",
		"AGC Max Exposure",
		new RefDblVar(parms.maxexp),
		new MoiConstraintDblTime(0., Float.MAX_VALUE),
		new MoiStrDblTime(103, 1,
			MuiStyle.intWidth,
 			7, 
			2, 
			2),
		new MoiIncDecDbl(1.),
		MuiStyle.intWidth *6/8,
		1078001696);
	ni_maxexp.setTip(
		mf, 
		"Maximum value of exposure set by AGC when the current image is too dark."  );
	ni_minexp.setTip(
		mf, 
		"Minimum value of exposure set by AGC when the current image is too bright.");

	// Two check items carrying the GAIN and EXPOSURE bits. parms.control is their OR, and run1
	// tests each bit separately.
	gon_control = new MuiGOnInput(
		this, new RefIntVar(parms.control), true,
		131120);
	gon_control.addItem(mf, "AGC Adjusts Gain", "AGC Adjusts Gain", PIXCIDXXSV2112AGCParms.GAIN, PIXCIDXXSV2112AGCParms.GAIN, true);
	gon_control.addItem(mf, "AGC Adjusts Exp.", "AGC Adjusts Exposure", PIXCIDXXSV2112AGCParms.EXPOSURE, PIXCIDXXSV2112AGCParms.EXPOSURE, true);
	gon_control.setTip(
		mf, "AGC will operate by adjusting the camera\'s gain.", PIXCIDXXSV2112AGCParms.GAIN, PIXCIDXXSV2112AGCParms.GAIN);
	gon_control.setTip(
		mf, "AGC will operate by adjusting the camera\'s exposure.", PIXCIDXXSV2112AGCParms.EXPOSURE, PIXCIDXXSV2112AGCParms.EXPOSURE);

	// getMuiInput and setMuiDisable guard on ni_mingain, so these widgets are read only once they
	// exist.
	getMuiInput(null);
	btn_advanced = new MuiButton(this, mf, "Advanced >>", "AGC Advanced",
		MuiStyle.intWidth, 
		64);
	btn_standard = new MuiButton(this, mf, "<< Standard", "AGC Standard",
		MuiStyle.intWidth, 
		64);

	MuiPanel adv = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_statistic);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_target);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_hysteresis);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_aoisample);

	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_accelerator);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatetime);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatefield);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_mingain);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_maxgain);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_minexp);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_maxexp);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_ignorewhite);
	AwtX.gridBagAdd(adv, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_whitetint);
	AwtX.gridBagAdd(adv, 1, -1, 1, 1, GridBagConstraints.CENTER, on_showlaststat);
	AwtX.gridBagAdd(adv, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_laststat);

	MuiBoxN top = new MuiBoxN(mf, "", new GridBagLayout(),
		3473408);
	AwtX.gridBagAdd(top, 0, -1, 1, 1, GridBagConstraints.CENTER,
		on_mode,
		MuiStyle.getScaledVerticalInsets(0, 75));

	MuiBoxN std = new MuiBoxN(mf, "", new GridBagLayout(),
		3473408);
	AwtX.gridBagAdd(std, 0, -1, 1, 1, GridBagConstraints.CENTER,
		GridBagConstraints.NONE,
		lst_statistic2);
	AwtX.gridBagAdd(std, 0, -1, 1, 1, GridBagConstraints.CENTER,
		GridBagConstraints.NONE,
		ni_target2);
	AwtX.gridBagAdd(std, 0, -1, 1, 1, GridBagConstraints.CENTER,
		gon_control,
		MuiStyle.getScaledVerticalInsets(50));

	// The two flips are set opposite each other: the standard parameters show with the Advanced
	// button, and vice versa; muiAction swaps them.
	flp_btn = new MuiFlip();
	flp_btn.add("a", btn_advanced);
	flp_btn.add("s", btn_standard);

	flp_parms = new MuiFlip();
	flp_parms.add("s", std);
	flp_parms.add("a", new MuiScrollPanel(adv, 0, 3));

	this.swingSetLayout(new BorderLayout());
	this.swingAdd("North", top);
	this.swingAdd("Center", flp_parms);
	this.swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));

	// Enabled states are computed, then the base hooks are set at once. The overriding setHooks is
	// empty, so showAndTell calls the base version directly.
	this.setMuiDisable();

	super.setHooks();
}
/**
****************************************************************
**/
public void showAndTell () {
	super.setHooks();
}
/**
****************************************************************
**/
protected void setHooks() {}
/**
****************************************************************
**/
public void dispose () {
	// The parameters go to the keeper before the base dispose runs.
	PIXCIDXXSV2112AGCParms.setKeeper(parms);
	super.dispose();
}
/**
****************************************************************
**/
protected void finalize () throws Throwable {
	super.finalize();
}
/**
****************************************************************
**/
public void setMuiDisable () {
	// The gain limits are active only when control has the GAIN bit, and the exposure limits only
	// with the EXPOSURE bit. All of them follow the panel's active flag.
	if (ni_mingain != null) {
		gon_control.setActive(active, 0);
		ni_mingain.setActive(active && (
				((parms.control
				& PIXCIDXXSV2112AGCParms.GAIN) != 0)
			), 0);
		ni_maxgain.setActive(active && (
				((parms.control
				& PIXCIDXXSV2112AGCParms.GAIN) != 0)
			), 0);
		ni_minexp.setActive(active && (
				((parms.control
				& PIXCIDXXSV2112AGCParms.EXPOSURE) != 0)
			), 0);
		ni_maxexp.setActive(active && (
				((parms.control
				& PIXCIDXXSV2112AGCParms.EXPOSURE) != 0)
			), 0);
	}
	super.setMuiDisable();
}
/**
****************************************************************
**/
protected void getMuiInput (Object obj) {
	if (ni_mingain != null) {
		parms.mingain = ((RefDbl) ni_mingain.getTheVar()).get();
		parms.maxgain = ((RefDbl) ni_maxgain.getTheVar()).get();
		parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
		parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();
		parms.control = gon_control.getTheVar().get();
	}
	super.getMuiInput(obj);
}
/**
****************************************************************
**/
public void muiAction (Object obj, Object arg, Object arg1) {
	if (obj.equals(btn_advanced)) {
		flp_parms.setFlip("a");
		flp_btn.setFlip("s");
	} else if (obj.equals(btn_standard)) {
		flp_parms.setFlip("s");
		flp_btn.setFlip("a");
	} else if (obj.equals(on_mode)) {
		// Turning AGC on without an open channel posts an error, resets the switch to 0 and
		// returns without calling setOnOff.
		if (on_mode.getTheVar().get() == 1
				&& !cam_ctrl.isChannelOpenOrOffline()) {
			ErrLog.postError(this,
				Frase.format(mesgNeeds232, new Frase(i2cparms.guiLabel())));
			on_mode.updateVar(0);
			return;
		}
		setOnOff(on_mode.getTheVar().get() == 1, true);
		setMuiDisable();
	} else super.muiAction(obj, arg, null);
}
/**
****************************************************************
** The maximum/minimum value of lighting parameters is derived
** from the respective maximum and minimum parameter values
** and muiconstraints.
**/
public void run1 (double dis, double pv, double delta, double ratio) {
	// Acts only when pv and dis differ by more than delta. The direction is ±1 and is multiplied
	// by max(1, 2×ratio) for errors over 1/16, 1/8 and 1/4; an error of 0.3 with ratio 1 gives 8.
	// Darkening moves gain first, brightening moves exposure first, and the other is used when the
	// first moved less than one atom step.
	if (Math.abs(pv -dis) > delta) {

		SiliconVideo2112State minstate = cam_ctrl.getMinState(cam_state);
		SiliconVideo2112State maxstate = cam_ctrl.getMaxState(cam_state);
		SiliconVideo2112State atomstate = cam_ctrl.getAtomState(cam_state);

		double newgain = cam_state.gaingang;
		double newexp = cam_state.exposure;
		double adjust = (pv < dis) ? -1. : 1.;
		if (Math.abs(pv -dis) > .06250) adjust *= Math.max(1., 2.*ratio);
		if (Math.abs(pv -dis) > .12500) adjust *= Math.max(1., 2.*ratio);
		if (Math.abs(pv -dis) > .25000) adjust *= Math.max(1., 2.*ratio);
		// Reduce brightness
		if (adjust < 0.) {
			// Reduce gain to minimum
			if ((parms.control & PIXCIDXXSV2112AGCParms.GAIN) != 0) {
				// Gain step = adjust × atom + adjust × 2% of the headroom to the camera maximum,
				// clamped to the AGC limits and then the camera limits. Example: gain 10, max 30,
				// atom 1, adjust −2 gives 10 − 2 − 0.8 = 7.2.
				newgain = Math.max(minstate.gaingang, Math.min(maxstate.gaingang, 
					Math.max(parms.mingain, Math.min(parms.maxgain,
						newgain +adjust *atomstate.gaingang + (maxstate.gaingang - newgain) *.02 *adjust
						))));
				} 
			if (Math.abs(newgain -cam_state.gaingang) < atomstate.gaingang) {
				// If insufficient, reduce exposure to minimum
				if ((parms.control & PIXCIDXXSV2112AGCParms.EXPOSURE) != 0) {
					// With expMult nonzero the exposure moves by one atom. Otherwise it moves by
					// max(atom, 2.5% of exposure) × |adjust|; for example 40 ms with atom 0.1 and
					// adjust −2 becomes 38 ms.
					if (cam_state.expMult != 0) {
						newexp = newexp -atomstate.exposure;
					} else newexp = newexp -Math.max(atomstate.exposure, newexp *.02500) *-adjust;
					newexp = Math.max(minstate.exposure, Math.min(maxstate.exposure,
						Math.max(parms.minexp, Math.min(parms.maxexp,
							newexp
						))));
					} 
				}
		// Increase brightness
		} else {
			// Increase exposure to maximum
			if ((parms.control & PIXCIDXXSV2112AGCParms.EXPOSURE) != 0) {
				if (cam_state.expMult != 0) {
					newexp = newexp +atomstate.exposure;
				} else newexp = newexp +Math.max(atomstate.exposure, newexp *.02500) *adjust;
				newexp = Math.max(minstate.exposure, Math.min(maxstate.exposure,
					Math.max(parms.minexp, Math.min(parms.maxexp,
						newexp
					))));
				}
			// Gain is raised only when exposure moved less than one atom step, e.g. because it is
			// already at a limit.
			if (Math.abs(newexp -cam_state.exposure) < atomstate.exposure) {
				// If insufficient, increase gain to maximum
				if ((parms.control & PIXCIDXXSV2112AGCParms.GAIN) != 0) {
					newgain = Math.max(minstate.gaingang, Math.min(maxstate.gaingang, 
						Math.max(parms.mingain, Math.min(parms.maxgain,
							newgain +adjust *atomstate.gaingang + (maxstate.gaingang - newgain) *.02 *adjust
							)))); 
					} 
				}
			}
		// If either changed by more than one increment then update the camera
		if (Math.abs(newgain -cam_state.gaingang) >= atomstate.gaingang *2.
				|| Math.abs(newexp -cam_state.exposure) >= atomstate.exposure
				|| (cam_state.expMult != 0
					&& newexp != cam_state.exposure)) {

			// The camera is written only when the gain moves by at least two atoms, the exposure
			// by at least one, or any exposure change under expMult. Constraints are applied
			// before the state is sent with flag 102.
			cam_state.gaingang = newgain;
			cam_state.exposure = newexp;
			cam_ctrl.setStateConstraints(cam_ctrl.ni_gaingang, cam_state);
			cam_ctrl.setCameraState(cam_state, 102);
		}

		}
}
}

/**
****************************************************************
**/
class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

	/**
	 * Selects the calibration tables and turns camera-gain modes off for 0x1706 and 0x1708.
	 */
	protected int submodel;
/**
****************************************************************
**/
public WhiteBalance2Panel (CameraControlPanel camctrl, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker,
	int submodel, PIXCIDXXWhiteBalanceParms parms, int options
) {
	// Adds 64 for the isSV submodels and always 0x1000. The outer isSV throws for unlisted
	// submodels.
	super(camctrl, pxlib, imageobj, imagevorker, parms,
		options | (PIXCIDXXSV2112Adjust.this.isSV(submodel) ? 64 : 0)
			| 0x1000);
	this.submodel = submodel;
}
/**
****************************************************************
**/
protected String nameOfStdFilter () { return ("Sunex IRC30"); }
/**
****************************************************************
**/
protected boolean enumModeParms (int ienum, PIXCIDXXWhiteBalanceParms.WBC state) {
	// Enumeration ends when indexToTriplet returns −1. Otherwise light, intensity and filter are
	// packed in bits 16–23, 8–15 and 0–7.
	if (indexToTriplet(ienum) == -1) return (false);
	int ilight = (indexToTriplet(ienum) >> 16) & 0xff;
	int iintensity = (indexToTriplet(ienum) >> 8) & 0xff;
	int ifilter = (indexToTriplet(ienum) >> 0) & 0xff;

	state.vidimage = new Kpxvidimage();

	// The filter sets the Bayer algorithm only when option 0x200 is clear. The adjust panel
	// constructs this panel with 0x201, so the switch is skipped there.
	if ((options & 0x200) == 0) {
		switch (ifilter) {
		case 0:
			state.vidimage.bp.arg[0] = 27;
			break;
		case 1:
			state.vidimage.bp.arg[0] = 51;
			break;
		case 2:
			state.vidimage.bp.arg[0] = 15;
			break;
		case 3:
			state.vidimage.bp.arg[0] = 18;
			break;
		case 4:
			state.vidimage.bp.arg[0] = 0;
			break;
		}
	}
	// In the labelled block each switch is keyed by light × _ncqmodes() + intensity. Keys 4–7 and
	// default leave through break modes. Keys 2 and 3 use a plain break and reach the shared
	// settings after the switch, and odd keys 5 and 7 set cs.mode 1 before falling into 4 and 6.
	modes: {
	if (submodel != 0x1706
			&& submodel != 0x1708) {

	state.vidimage.cs.mode = 0;

	switch (ilight *_ncqmodes()
			+iintensity) {
	case 2:
		break;
	case 3:
		state.vidimage.cs.mode = 1;
		break;
	case 5:
		state.vidimage.cs.mode = 1;
	case 4:
		state.vidimage.cs.order = 1;
		state.vidimage.wb.mode = 3;
		state.vidimage.wb.brightreference
			[0][0] = 3551;
		state.vidimage.wb.brightreference
			[0][1] = 4449;
		state.vidimage.wb.brightreference
			[0][2] = 4151;
		state.vidimage.wb.brighttarget
			[0][0] = 4116;
		state.vidimage.wb.brighttarget
			[0][1] = 4148;
		state.vidimage.wb.brighttarget
			[0][2] = 4212;
		state.vidimage.wb.darkreference
			[0][0] = 54;
		state.vidimage.wb.darkreference
			[0][1] = 46;
		state.vidimage.wb.darkreference
			[0][2] = 68;
		state.vidimage.wb.gamma
			[0][0] = 1000;
		state.ccintorgb[1][1] = 0.8359629147248208;
				state.ccintorgb[1][2] = 0.16585797273418165;
				state.ccintorgb[1][3] = -0.023751274106794958;
				state.ccintorgb[1][4] = 0.;
		state.ccintorgb[2][1] = -0.24361012238285382;
				state.ccintorgb[2][2] = 1.509158753954761;
				state.ccintorgb[2][3] = -0.2553580919575403;
				state.ccintorgb[2][4] = 0.;
		state.ccintorgb[3][1] = 0.10389666282108094;
				state.ccintorgb[3][2] = -0.6548386440836055;
				state.ccintorgb[3][3] = 1.5559891602422593;
				state.ccintorgb[3][4] = 0.;
		state.saturation = 100;

		break modes;
	case 7:
		state.vidimage.cs.mode = 1;
	case 6:
		state.vidimage.cs.order = 1;
		state.vidimage.wb.mode = 3;

		state.vidimage.wb.brightreference
			[0][2] = 4535;
		state.vidimage.wb.brightreference
			[0][1] = 3898;
		state.vidimage.wb.brightreference
			[0][0] = 4103;
		state.vidimage.wb.brighttarget
			[0][0] = 4098;
		state.vidimage.wb.brighttarget
			[0][1] = 4130;
		state.vidimage.wb.brighttarget
			[0][2] = 4066;
		state.vidimage.wb.darkreference
			[0][0] = 51;
		state.vidimage.wb.darkreference
			[0][1] = 46;
		state.vidimage.wb.darkreference
			[0][2] = 73;
		state.vidimage.wb.gamma
			[0][0] = 1000;
		state.ccintorgb[1][1] = 0.8359629147248208;
				state.ccintorgb[1][2] = 0.16585797273418165;
				state.ccintorgb[1][3] = -0.023751274106794958;
				state.ccintorgb[1][4] = 0.;
		state.ccintorgb[2][1] = -0.24361012238285382;
				state.ccintorgb[2][2] = 1.509158753954761;
				state.ccintorgb[2][3] = -0.2553580919575403;
				state.ccintorgb[2][4] = 0.;
		state.ccintorgb[3][1] = 0.10389666282108094;
				state.ccintorgb[3][2] = -0.6548386440836055;
				state.ccintorgb[3][3] = 1.5559891602422593;
				state.ccintorgb[3][4] = 0.;
		state.saturation = 100;

		break modes;
	default:
		state.vidimage.cs.mode = 0;
		state.vidimage.cs.order = 1;
		state.vidimage.wb.mode = 0;
		state.vidimage.wb.gamma
			[0][0] = 1000;
		state.saturation = 100;

		setIdentity(state.ccintorgb);
		break modes;
		}

	// Reached only for keys 2 and 3.
	state.vidimage.cs.order = 1;
	state.vidimage.wb.mode = 3;
	state.vidimage.wb.brightreference
		[0][0] = 3826;
	state.vidimage.wb.brightreference
		[0][1] = 4122;
	state.vidimage.wb.brightreference
		[0][2] = 4207;
	state.vidimage.wb.brighttarget
		[0][0] = 4074;
	state.vidimage.wb.brighttarget
		[0][1] = 4042;
	state.vidimage.wb.brighttarget
		[0][2] = 3978;
	state.vidimage.wb.darkreference
		[0][0] = 56;
	state.vidimage.wb.darkreference
		[0][1] = 46;
	state.vidimage.wb.darkreference
		[0][2] = 63;
	state.vidimage.wb.gamma
		[0][0] = 1000;
	state.ccintorgb[1][1] = 0.8359629147248208;
			state.ccintorgb[1][2] = 0.16585797273418165;
			state.ccintorgb[1][3] = -0.023751274106794958;
			state.ccintorgb[1][4] = 0.;
	state.ccintorgb[2][1] = -0.24361012238285382;
			state.ccintorgb[2][2] = 1.509158753954761;
			state.ccintorgb[2][3] = -0.2553580919575403;
			state.ccintorgb[2][4] = 0.;
	state.ccintorgb[3][1] = 0.10389666282108094;
			state.ccintorgb[3][2] = -0.6548386440836055;
			state.ccintorgb[3][3] = 1.5559891602422593;
			state.ccintorgb[3][4] = 0.;
	state.saturation = 100;

	} else {

	// 0x1706 and 0x1708 follow the same key structure with their own constants.
	state.vidimage.cs.mode = 0;

	switch (ilight *_ncqmodes()
			+iintensity) {
	case 2:
		break;
	case 3:
		state.vidimage.cs.mode = 1;
		break;
	case 5:
		state.vidimage.cs.mode = 1;
	case 4:
		state.vidimage.cs.order = 1;
		state.vidimage.wb.mode = 3;
		state.vidimage.wb.brightreference
			[0][0] = 465;
		state.vidimage.wb.brightreference
			[0][1] = 703;
		state.vidimage.wb.brightreference
			[0][2] = 313;
		state.vidimage.wb.brighttarget
			[0][0] = 703;
		state.vidimage.wb.brighttarget
			[0][1] = 703;
		state.vidimage.wb.brighttarget
			[0][2] = 703;
		state.vidimage.wb.darkreference
			[0][0] = 32;
		state.vidimage.wb.darkreference
			[0][1] = 32;
		state.vidimage.wb.darkreference
			[0][2] = 32;
		state.vidimage.wb.gamma
			[0][0] = 1000;
		state.ccintorgb[1][1] = 0.859619140625;
				state.ccintorgb[1][2] = -0.008056640625;
				state.ccintorgb[1][3] = 0.135986328125;
				state.ccintorgb[1][4] = 0.;
		state.ccintorgb[2][1] = -0.174072265625;
				state.ccintorgb[2][2] = 1.180419921875;
				state.ccintorgb[2][3] = -0.054931640625;
				state.ccintorgb[2][4] = 0.;
		state.ccintorgb[3][1] = 0.104736328125;
				state.ccintorgb[3][2] = -0.678955078125;
				state.ccintorgb[3][3] = 1.498291015625;
				state.ccintorgb[3][4] = 0.;
		state.saturation = 100;

		break modes;
	case 7:
		state.vidimage.cs.mode = 1;
	case 6:
		state.vidimage.cs.order = 1;
		state.vidimage.wb.mode = 3;

		state.vidimage.wb.brightreference
			[0][0] = 222;
		state.vidimage.wb.brightreference
			[0][1] = 127;
		state.vidimage.wb.brightreference
			[0][2] = 80;
		state.vidimage.wb.brighttarget
			[0][0] = 222;
		state.vidimage.wb.brighttarget
			[0][1] = 222;
		state.vidimage.wb.brighttarget
			[0][2] = 222;
		state.vidimage.wb.darkreference
			[0][0] = 32;
		state.vidimage.wb.darkreference
			[0][1] = 32;
		state.vidimage.wb.darkreference
			[0][2] = 32;
		state.vidimage.wb.gamma
			[0][0] = 1000;
		state.ccintorgb[1][1] = 0.859619140625;
				state.ccintorgb[1][2] = -0.008056640625;
				state.ccintorgb[1][3] = 0.135986328125;
				state.ccintorgb[1][4] = 0.;
		state.ccintorgb[2][1] = -0.174072265625;
				state.ccintorgb[2][2] = 1.180419921875;
				state.ccintorgb[2][3] = -0.054931640625;
				state.ccintorgb[2][4] = 0.;
		state.ccintorgb[3][1] = 0.104736328125;
				state.ccintorgb[3][2] = -0.678955078125;
				state.ccintorgb[3][3] = 1.498291015625;
				state.ccintorgb[3][4] = 0.;
		state.saturation = 100;

		break modes;
	default:
		state.vidimage.cs.mode = 0;
		state.vidimage.cs.order = 1;
		state.vidimage.wb.mode = 0;
		state.vidimage.wb.gamma
			[0][0] = 1000;
		state.saturation = 100;

		setIdentity(state.ccintorgb);
		break modes;
	}

	state.vidimage.cs.order = 1;
	state.vidimage.wb.mode = 3;
	state.vidimage.wb.brightreference
		[0][0] = 180;
	state.vidimage.wb.brightreference
		[0][1] = 141;
	state.vidimage.wb.brightreference
		[0][2] = 95;
	state.vidimage.wb.brighttarget
		[0][0] = 180;
	state.vidimage.wb.brighttarget
		[0][1] = 180;
	state.vidimage.wb.brighttarget
		[0][2] = 180;
	state.vidimage.wb.darkreference
		[0][0] = 32;
	state.vidimage.wb.darkreference
		[0][1] = 32;
	state.vidimage.wb.darkreference
		[0][2] = 32;
	state.vidimage.wb.gamma
		[0][0] = 1000;
	state.ccintorgb[1][1] = 0.859619140625;
			state.ccintorgb[1][2] = -0.008056640625;
			state.ccintorgb[1][3] = 0.135986328125;
			state.ccintorgb[1][4] = 0.;
	state.ccintorgb[2][1] = -0.174072265625;
			state.ccintorgb[2][2] = 1.180419921875;
			state.ccintorgb[2][3] = -0.054931640625;
			state.ccintorgb[2][4] = 0.;
	state.ccintorgb[3][1] = 0.104736328125;
			state.ccintorgb[3][2] = -0.678955078125;
			state.ccintorgb[3][3] = 1.498291015625;
			state.ccintorgb[3][4] = 0.;
	state.saturation = 100;
	}
	}

	// csintorgb receives ccintorgb only when white balance mode is nonzero; the default case
	// leaves it.
	if (state.vidimage.wb.mode
		!= 0) {
			LinearAlgebra.copy(
				state.ccintorgb, state.csintorgb);
	}

	// Copy the first channel's settings to both channels
	for (int ich = 0; ich < 2; ich++) {
		// For ich 0 these are self-copies, and ich 1 receives channel 0's values. The gamma value
		// is spread to all three colors of both channels.
		state.vidimage.wb.gamma
			[ich][0] = state.vidimage.wb.gamma
			[ich][1] = state.vidimage.wb.gamma
			[ich][2] = state.vidimage.wb.gamma
			[0][0];
		state.vidimage.wb.darkreference
			[ich][0] = state.vidimage.wb.darkreference
			[0][0];
		state.vidimage.wb.darkreference
			[ich][1] = state.vidimage.wb.darkreference
			[0][1];
		state.vidimage.wb.darkreference
			[ich][2] = state.vidimage.wb.darkreference
			[0][2];
		state.vidimage.wb.brighttarget
			[ich][0] = state.vidimage.wb.brighttarget
			[0][0];
		state.vidimage.wb.brighttarget
			[ich][1] = state.vidimage.wb.brighttarget
			[0][1];
		state.vidimage.wb.brighttarget
			[ich][2] = state.vidimage.wb.brighttarget
			[0][2];
		state.vidimage.wb.brightreference
			[ich][0] = state.vidimage.wb.brightreference
			[0][0];
		state.vidimage.wb.brightreference
			[ich][1] = state.vidimage.wb.brightreference
			[0][1];
		state.vidimage.wb.brightreference
			[ich][2] = state.vidimage.wb.brightreference
			[0][2];
	}

	return (true);
}
/**
****************************************************************
**/
protected CameraState enumModeCamera (int ienum) {
	// Camera gains apply only to submodels other than 0x1706 and 0x1708. Keys 0, 1 and anything
	// outside 0–7 return null, which means no camera change.
	if (submodel != 0x1706
		&& submodel != 0x1708) {
		SiliconVideo2112State result = new SiliconVideo2112State();
		if (indexToTriplet(ienum) == -1) return (null);
		int ilight = (indexToTriplet(ienum) >> 16) & 0xff;
		int iintensity = (indexToTriplet(ienum) >> 8) & 0xff;
		int ifilter = (indexToTriplet(ienum) >> 0) & 0xff;

	switch (ilight *_ncqmodes()
			+iintensity) {
	case 0: case 1:
		return (null);
	case 2: case 3:
		result.gainrgb[0] = 3.1;
		result.gainrgb[1] = .9;
		result.gainrgb[2] = 5.3;
		result.gainrgb[3] = .9;
		result.enableColorGain = 0x00 | 0x00;
		break;
	case 4: case 5:
		result.gainrgb[0] = 2.7;
		result.gainrgb[1] = .9;
		result.gainrgb[2] = 6.4;
		result.gainrgb[3] = .9;
		result.enableColorGain = 0x00 | 0x00;
		break;
	case 6: case 7:
		result.gainrgb[0] = 1.9;
		result.gainrgb[1] = .9;
		result.gainrgb[2] = 7.3;
		result.gainrgb[3] = .9;
		result.gainrgb[0] = 2.0;
		result.enableColorGain = 0x00 | 0x00;
		break;
	default:
		return (null);
		}
		return (result);
	}
	return (null);
}
/**
****************************************************************
**/
protected boolean setCameraMode (CameraState newstate, CameraControlPanel panel, boolean now) {

	// 0x1706, 0x1708 and panels of another type return false. A null newstate when color gain is
	// already enabled also returns false.
	if (submodel != 0x1706
		&& submodel != 0x1708) {

		if (panel == null) return (false);
		if (!(panel instanceof SiliconVideo2112Control)) return (false);
		SiliconVideo2112Control sc = (SiliconVideo2112Control) panel;
		SiliconVideo2112State cstate = (SiliconVideo2112State) sc.getTheState();

		// With a null newstate and color gain off, the gains are enabled at zero, constraints
		// reapplied, the camera set and the format exported.
		if (newstate == null
				&& cstate.enableColorGain == 0x00) {

		cstate.enableColorGain = 0x01 | 0x00;
		cstate.gainrgb[0] = 0.;
		cstate.gainrgb[1] = 0.;
		cstate.gainrgb[2] = 0.;
		cstate.gainrgb[3] = 0.;
		camctrl.setStateConstraints(
			((SiliconVideo2112Control) camctrl).ni_gaingang
			, cstate);
		camctrl.setMuiConstraints(
			((SiliconVideo2112Control) camctrl).on_colorGain
			, cstate);
		sc.setCameraState(cstate);
		PIXCIDXXSV2112Adjust.this.exportCameraToFormat(cstate);
		return (true);

		} else if (newstate instanceof SiliconVideo2112State) {
		// Requested gains are offsets added to the current gaingang before being sent. The early
		// return skips the camera update when the test on all four channels and the enable flag
		// holds.
		SiliconVideo2112State sumstate = (SiliconVideo2112State) newstate;
		if (cstate.gainrgb[0]
				== sumstate.gainrgb[0] -cstate.gaingang
			&& cstate.gainrgb[1]
				== sumstate.gainrgb[1] -cstate.gaingang
			&& cstate.gainrgb[2]
				== sumstate.gainrgb[2] -cstate.gaingang
			&& cstate.gainrgb[3]
				== sumstate.gainrgb[3] -cstate.gaingang
			&& cstate.enableColorGain
				== sumstate.enableColorGain
			) return (true);

		cstate.gainrgb[0] = sumstate.gainrgb[0] +cstate.gaingang;
		cstate.gainrgb[1] = sumstate.gainrgb[1] +cstate.gaingang;
		cstate.gainrgb[2] = sumstate.gainrgb[2] +cstate.gaingang;
		cstate.gainrgb[3] = sumstate.gainrgb[3] +cstate.gaingang;
		cstate.enableColorGain = sumstate.enableColorGain;
		camctrl.setStateConstraints(
			((SiliconVideo2112Control) camctrl).ni_gaingang
			, cstate);
		camctrl.setMuiConstraints(
			((SiliconVideo2112Control) camctrl).on_colorGain
			, cstate);
		sc.setCameraState(cstate);
		PIXCIDXXSV2112Adjust.this.exportCameraToFormat(cstate);
		return (true);
		}
		return (false);
	 }
	 return (false);
}
/**
****************************************************************
**/
protected boolean compareCameraMode (CameraControlPanel camctrl, CameraState state0, CameraState state1) {

	// Two states match if every gain differs by less than a quarter of channel 0's atom step. They
	// also match if, after subtracting each state's DoubleX.setGangValuesAsMin value, the offsets
	// agree within that tolerance. Mismatched types give false.
	if (submodel != 0x1706
		&& submodel != 0x1708) {
	if (!(camctrl instanceof SiliconVideo2112Control)) return (false);
	SiliconVideo2112Control sc = (SiliconVideo2112Control) camctrl;
	if (state0 == null && state1 == null) return (true);
	if (state0 == null || state1 == null) return (false);

	try {
		SiliconVideo2112State cstate0 = (SiliconVideo2112State) state0;
		SiliconVideo2112State cstate1 = (SiliconVideo2112State) state1;

		// Homogeneous RGB

		SiliconVideo2112State atomstate = sc.getAtomState(cstate0);

		if (Math.abs(cstate0.gainrgb[0]
				- cstate1.gainrgb[0])
			< atomstate.gainrgb[0] /4.
			&& Math.abs(cstate0.gainrgb[1]
				- cstate1.gainrgb[1])
			< atomstate.gainrgb[0] /4.
			&& Math.abs(cstate0.gainrgb[2]
				- cstate1.gainrgb[2])
			< atomstate.gainrgb[0] /4.
			&& Math.abs(cstate0.gainrgb[3]
				- cstate1.gainrgb[3])
			< atomstate.gainrgb[0] /4.) return (true);

		// Differences
		double mincomb0 = DoubleX.setGangValuesAsMin(0., cstate0.gainrgb, 0., 0., false);
		double mincomb1 = DoubleX.setGangValuesAsMin(0., cstate1.gainrgb, 0., 0., false);
		if (Math.abs(cstate0.gainrgb[0]
				- mincomb0
			- (cstate1.gainrgb[0] - mincomb1))
			< atomstate.gainrgb[0] /4.
			&& Math.abs(cstate0.gainrgb[1]
				- mincomb0
			- (cstate1.gainrgb[1] - mincomb1))
			< atomstate.gainrgb[0] /4.
			&& Math.abs(cstate0.gainrgb[2]
				- mincomb0
			- (cstate1.gainrgb[2] - mincomb1))
			< atomstate.gainrgb[0] /4.
			&& Math.abs(cstate0.gainrgb[3]
				- mincomb0
			- (cstate1.gainrgb[3] - mincomb1))
			< atomstate.gainrgb[0] /4.) return (true);

	} catch (ClassCastException cc) {}
	return (false);

	}
	return (false);
}
/**
****************************************************************
** Compute and load new color gain settings to camera to
** improve white balance.
**
** Operation requires an open camera control channel.
**/
protected void cameraWhiteCalibrate (VideoImageObj imageobj,
		Jpxabort abort, Jpxywindow jpxywindow, CameraControlPanel camctrl, int options
) {
	// Requires the camera panel's channel to be open or offline; otherwise an error naming its
	// serial parameters is posted and nothing runs.
	if (!(camctrl instanceof SiliconVideo2112Control)) return;
	if (!PIXCIDXXSV2112Adjust.this.pan_camctrl.isChannelOpenOrOffline()) {
		ErrLog.postError(this,
			Frase.format(mesgCameraWhite232,
			new Frase(PIXCIDXXSV2112Adjust.this.pan_camctrl.getRS232Parms().guiLabel())));
		return;
	}

	final SiliconVideo2112Control ccamctrl = (SiliconVideo2112Control) camctrl;
	SiliconVideo2112State basestate = ccamctrl.getState();

	Jpximage jpxbase = null;
	Jpximage jpxcalib = null;
	Object oldmode = null;

	try {

	// startAccess is balanced by endAccess in finally, also on the early returns; the two images
	// are destructed there too.
	oldmode = imageobj.startAccess();

	if (abort != null && abort.abortfunc(0, 0) != 0) {}
	Jpximagedata idat = imageobj.getImageData(); 
		Kpxvidstate basexfmt = new Kpxvidstate();
		pxlib.getState(0,
			31232 +imageobj.getDefineState(), basexfmt);

		jpxbase = new Jpximage(14); 
		// Code 33 is used for multi-pixie image data and code 1 otherwise, both over the current
		// buffer plus one.
		if (idat.pixies > 1) { 
			pxlib.initPximage(imageobj.getUnitBit(), jpxbase, 33,
				0,
				31232 +imageobj.getDefineState(),
				imagevorker.getCurrentBuffer()
					+1,
				0); 
		} else {
			pxlib.initPximage(imageobj.getUnitBit(), jpxbase, 1,
				0,
				31232 +imageobj.getDefineState(),
				imagevorker.getCurrentBuffer()
				+1,
				0); 
		}

// Window corners are rounded down to even values so that each 2×2 Bayer cell is whole and the
// offsets in getColorAverages line up with the phase.
jpxbase.wind.nwx = jpxywindow.nwx & ~1;
jpxbase.wind.sex = jpxywindow.sex & ~1;
jpxbase.wind.nwy = jpxywindow.nwy & ~1;
jpxbase.wind.sey = jpxywindow.sey & ~1;

		jpxbase.xwind(jpxbase.wind, 115);
		// After clipping, the window must be at least 2×2; otherwise an error is posted and
		// calibration stops.
		if (jpxbase.wind.xdim() < 2 || jpxbase.wind.ydim() < 2) {
			ErrLog.postErrorECS(0, this, mesgWhiteAOISmall);
			return;
		}

	SiliconVideo2112State minstate = ccamctrl.getMinState(basestate);
	SiliconVideo2112State maxstate = ccamctrl.getMaxState(basestate);
	SiliconVideo2112State atomstate = ccamctrl.getAtomState(basestate);

		jpxcalib = new Jpximage();

// Measuring starts from twice the smallest gain step on all four channels.
basestate.gainrgb[0]
=basestate.gainrgb[1]
=basestate.gainrgb[2]
=basestate.gainrgb[3]
=(atomstate.gainrgb[0]
 *2.);	
		ccamctrl.setState(basestate);
			if (!snap(
				abort, imagevorker, true, basexfmt) // snap w/ new states
				) return;

	double colorYields[] = getColorAverages(jpxbase, jpxcalib, basexfmt.vidimage.bp.arg[1]);
	adjustBlackValues(colorYields, basexfmt.vidimage);
	
		double normalBases[] = new double[4];
		for (int ich = 0; ich < 4; ich++) {
			// Gains are treated as decibels, so each yield is divided by 10^(gain/20). A gain of 2
			// gives ×1.259, so a yield of 100 becomes 79.4.
			normalBases[ich] = colorYields[ich] /Math.sqrt(Math.pow(10.,basestate.gainrgb[ich] /10.));
		}

		// Calibration stops when intensities fall outside the 20 and 80 limits relative to the
		// full-scale value (1<<bits) − 1.
		if (!checkIntensity(
			this, normalBases,
			(1 << idat.i_bitsused) -1,
			20, 80)) return;

	double chYield = (colorYields[0] +colorYields[1] +colorYields[2] +colorYields[3]) /4.;
	double chYieldMin = Math.min(colorYields[0],
		Math.min(colorYields[1],
		Math.min(colorYields[2], colorYields[3])));
	double chYieldMax = Math.max(colorYields[0],
		Math.max(colorYields[1],
		Math.max(colorYields[2], colorYields[3])));
	// Tries the mean, then the minimum, then the maximum yield as target. The first target for
	// which all four gains fit the camera limits wins; trial 3 falls back to the minimum gains.
	// Each gain is 20·log10(target/base); target 100 with base 79.4 gives about 2.0 dB.
	search:
	for (int itrial = 0; itrial < 4; itrial++) {
		double target = 0.;
		switch (itrial) {
		case 0: target = chYield; break; // mean
		case 1: target = chYieldMin; break;
		case 2: target = chYieldMax; break;
		case 3:
			basestate.gainrgb[0] = minstate.gainrgb[0];
			basestate.gainrgb[1] = minstate.gainrgb[1];
			basestate.gainrgb[2] = minstate.gainrgb[2];
			basestate.gainrgb[3] = minstate.gainrgb[3];
			break search;
			}
		double newgain[] = {0.,0.,0.,0.};
		for (int ich = 0; ich < 4; ich++) {
			double farneed = (target) / (normalBases[ich]);
			newgain[ich] = 10.0 *MathX.log10(MathX.sqr(farneed));
			if (newgain[ich] < minstate.gainrgb[ich]
					|| newgain[ich] > maxstate.gainrgb[ich]) continue search;
		}

			basestate.gainrgb[0] = newgain[0];
			basestate.gainrgb[1] = newgain[1];
			basestate.gainrgb[2] = newgain[2];
			basestate.gainrgb[3] = newgain[3];
			break;
	} 
		ccamctrl.setState(basestate);

// Try all gain steps of -2..2 per channel, in random order
int in = 624;
// There are 5^4 = 625 combinations; leaving out all-zero gives 624, matching in. Inserting each at
// a random index shuffles the list, and in is the progress total passed to abortfunc.
Vector orders = new Vector();
for (int i0 = -2; i0 <= 2; i0++) {
for (int i1 = -2; i1 <= 2; i1++) {
for (int i2 = -2; i2 <= 2; i2++) {
for (int i3 = -2; i3 <= 2; i3++) {
	if (i0 == 0 && i1 == 0 && i2 == 0 && i3 == 0) continue;
	orders.insertElementAt(new int[]{i0,i1,i2,i3}, IntX.round(Math.random() *orders.size()));
}
}
}
}
// Each trial offsets the fixed starting gains, not the previous trial, by −2..2 atom steps per
// channel. A trial with any channel outside the camera limits is skipped.
double bestcolorYields[] = colorYields.clone();
double currentgain[] = basestate.gainrgb.clone();
double bestgain[] = basestate.gainrgb.clone();
in: while (orders.size() > 0
		&& (abort == null || abort.abortfunc(in -orders.size(), in) == 0)) {
	int order[] = (int[]) orders.elementAt(0);
	orders.removeElementAt(0);
	for (int ich = 0; ich < 4; ich++) {
		double trial = currentgain[ich] +atomstate.gainrgb[ich] *order[ich];
		if (trial < minstate.gainrgb[ich]
				|| trial > maxstate.gainrgb[ich]) continue in;
		basestate.gainrgb[ich] = trial;
	}

	ccamctrl.setState(basestate);
		if (!snap(
			abort, imagevorker, true, basexfmt) // snap w/ new states
			) return;
	double trialcolorYields[] = getColorAverages(jpxbase, jpxcalib, basexfmt.vidimage.bp.arg[1]);
	adjustBlackValues(trialcolorYields, basexfmt.vidimage);

		if (!checkIntensity(
			this, trialcolorYields,
			(1 << idat.i_bitsused) -1,
			20, 80)) return;

	// The trial with the smaller getSqrDiff is kept; the first measurement is the initial best.
	if (getSqrDiff(trialcolorYields) < getSqrDiff(bestcolorYields)) {
		bestcolorYields = trialcolorYields.clone();
		bestgain = basestate.gainrgb.clone();
	}
}

			// The best gains are applied and one last snap is taken with flag false. An abort ends
			// the loop early and the best gains found so far are kept.
			basestate.gainrgb[0] = bestgain[0];
			basestate.gainrgb[1] = bestgain[1];
			basestate.gainrgb[2] = bestgain[2];
			basestate.gainrgb[3] = bestgain[3];
	ccamctrl.setState(basestate);
	snap(
		abort, imagevorker, false, basexfmt);

	} catch (JpxerrnoException pe) {
		// Library errors are posted, and the finally block still releases the images and the
		// access.
		ErrLog.post(this, pe);
	} finally {
		if (jpxbase != null) jpxbase.destruct();
		if (jpxcalib != null) jpxcalib.destruct();
		imageobj.endAccess(oldmode);
	}
}
/**
**/
private double[] getColorAverages (Jpximage jpxbase, Jpximage jpxcalib, int phase)
	throws JpxerrnoException {
	// For each channel the image is decimated by 2 with offsets (ich bit 0 XOR phase bit 0, ich
	// bit 1 XOR phase bit 1). The mass-center sum divided by the pixel count gives the mean; for
	// example phase 1 and ich 2 give offsets 1 and 1.
	double colorYield[] = {0.,0.,0.,0.};
	for (int ich = 0; ich < 4; ich++) {
		double[] samplevalues = new double[]{0.};
		double[] samplexcords = new double[]{0.}; 
		double[] sampleycords = new double[]{0.}; 
		jpxcalib.pximage_decimate(jpxbase, 0
			, 2, 2, (ich &1) ^(phase &1), ((ich &2) >>1) ^((phase &2) >>1));
		Jpxipl.pxip8_masscenter(null, jpxcalib, samplevalues,
		 	samplexcords, sampleycords); 
		colorYield[ich] = samplevalues[0] /(jpxcalib.wind.xdim() * jpxcalib.wind.ydim());
	}

	// Entries 2 and 3 are swapped after sampling. For the four listed submodels, entries 1 and 3
	// are replaced by their average.
	double r = colorYield[2]; colorYield[2] = colorYield[3]; colorYield[3] = r;
	if (submodel == 0x8001
			|| submodel == 0x8002
			|| submodel == 0x1701
			|| submodel == 0x1702) { 
		colorYield[1] = colorYield[3]
				= (colorYield[1]
					+ colorYield[3]) /2.;
	}

	return (colorYield);
}
/**
**/
private void adjustBlackValues (double[] colorYields, Kpxvidimage vidimage) {
	// Each yield is corrected by the black level of its channel in vidimage, using a mask of the
	// image data's used bits.
	Jpximagedata idat = imageobj.getImageData(); 
	colorYields[0] = adjustBlackValue(colorYields[0], vidimage, 0, IntX.mask(idat.i_bitsused));
	colorYields[1] = adjustBlackValue(colorYields[1], vidimage, 1, IntX.mask(idat.i_bitsused));
	colorYields[2] = adjustBlackValue(colorYields[2], vidimage, 2, IntX.mask(idat.i_bitsused));
	colorYields[3] = adjustBlackValue(colorYields[3], vidimage, 1, IntX.mask(idat.i_bitsused));
}
}
}
