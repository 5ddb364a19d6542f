/*
 * Runs the capture adjustment dialog for four camera submodels, two monochrome and two color, and
 * keeps three stores in step: the widgets, the camera state held by SiliconVideo1310Control, and
 * the frame grabber format in Kpxvidstate. Per-unit state in keeper is cloned when the panel is
 * built and written back on dispose. getMuiInput copies widget values into adjstate.
 * widgetsToCameraAndFormat, cameraToFormatAndWidgets and formatToCameraAndWidgets translate
 * between adjstate, the camera state and the format's PRINC trigger bits, exsync and prin counts
 * and video dimensions, and each calls framemode to set the field periodicity. Inner classes add a
 * color panel that searches the camera's four color gains and analog offset from snapped images, a
 * thread that runs that search on the middle of the image, and an AGC panel that steps gain and
 * exposure toward a target intensity.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

/**
 * Capture adjustment panel for one frame grabber unit. Every saved structure in keeper is indexed
 * by getUnitID(), and camstate, adjstate and the widgets are kept consistent by the overridden
 * conversion methods below.
 */
class PIXCIDXXSV1310Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
// saved parameters, per unit
	final PIXCIDXXSV1310Parms keeper = PIXCIDXXSV1310Parms.keeper;

// current values for user interface setting
	MuiListInput lst_videoMode, lst_cameramodel1, lst_cameramodel2;
	/**
	 * Both inputs edit adjstate.framerate. flp_framerate shows one of them: ni_framerate for
	 * continuous triggering and ni_trigerate for edge triggering.
	 */
	MuiNumInput ni_framerate, ni_trigerate;
	MuiListInput lst_triginput, lst_strobeoutput, lst_bits, lst_test;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;
	/**
	 * Working copy of the capture parameters, also stored in the inherited captadjparms. It
	 * reaches keeper.adjstate only as a clone made in dispose.
	 */
	PIXCIDXXSV1310State adjstate;

	/**
	 * Camera control panel, also stored in the inherited camctrl. It owns the camera state that
	 * the conversion methods read and write.
	 */
	SiliconVideo1310Control pan_camctrl;

	/**
	 * Configured model and submodel. The submodel decides color support, where the strobe list
	 * goes, whether AGC exists and the camera name. Both are used to build a default format when
	 * the camera model list changes.
	 */
	int model;
	int submodel;

	/**
	 * Main tab set. setMuiDisable uses it to disable the Clr tab and to bring the Capt tab
	 * forward. card0 holds the Capt sub-tabs, including Trig.
	 */
	MuiCard card;
	MuiCard card0;
	MuiStdBtn btn_std;
	/**
	 * Kept as a field so snapExsyncParameters can pass the trigger widgets on.
	 */
	MuiBoxN box_trig;
	
	/**
	 * Restores or creates the per-unit state, builds the widgets and tabs, creates the camera
	 * control and the optional AGC and color panels, then shows the window. Bit 0 of options
	 * discards the saved adjust, camera and AGC state. Bit 0x40 postpones hook setup to the
	 * setHooks override.
	 */
	public PIXCIDXXSV1310Adjust(MuiFrame xcapConf, Kpxlib som,
								VideoImageObj image, ImageVorkerVideo imagevorker,
								int options,
								int conf_model, int conf_submodel,
								String mesgLabel)
	{
		super(xcapConf, som, image, imagevorker, true, options | 0x100);

		// Both fields must be set before adjstate is built and before isSV and cameraName are
		// called below.
		submodel = conf_submodel;
		model = conf_model;

		// Saved state is cloned so that widget edits do not reach keeper before dispose saves
		// them.
		if ((options & 1) == 0
					&& keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXSV1310State) keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXSV1310State(submodel);

		// Camera state in keeper is replaced only when options bit 0 is set or nothing is saved
		// yet. The panel then works on a clone of it.
		if ((options&1) != 0
			|| keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new SiliconVideo1310State();

		if ((options&4) == 0
				&& keeper.i2cparm[getUnitID()] != null) {}
		// A fresh serial control parameter set is stored for the unit on every construction. It is
		// built from whether an image object was given.
		keeper.i2cparm[getUnitID()] = new KxclibI2CSerialControlParms(image != null);

		if ((options&1) != 0
			|| keeper.agcparm[getUnitID()] == null)
			keeper.agcparm[getUnitID()] = new PIXCIDXXSV1310AGCParms();

		// camstate is a private copy. dispose writes the control panel's state back to keeper
		// instead.
		camstate = (SiliconVideo1310State)keeper.camstate[getUnitID()].clone();
//
// Widget declarations.  Some of the constraints will be reset as soon
// as we get the camctrl's range on camera frame rate, but put down
// reasonable defaults for now.

		MoiFrases	frases = new MoiFrases(getClass());

		// Bound to the camera state, not to adjstate. 'c' is Free-Run and 's' is Controlled, and
		// the format methods test these codes.
		lst_videoMode = new MuiListInput(this, new RefIntVar(((SiliconVideo1310State) camstate).videoMode),
						frases, "Camera Video Mode", MuiStyle.intWidth, true, 32);
		lst_videoMode.addItem(frases, "Free-Run", 'c');
		lst_videoMode.addItem(frases, "Controlled", 's');
		lst_videoMode.fixVar();
		lst_videoMode.setTip(frases, "In Free-Run mode the camera exposure and read-out is free-running."
									+  "  Otherwise, exposure and read-out are controlled by the frame"
									+" grabber, with the option of triggering.");

		// Two lists on the same variable, one for the Res tab and one for the Proc tab. 1 is
		// Monochrome and 67 is Color, the value setMuiDisable and widgetsToCameraAndFormat test.
		lst_cameramodel1 = new MuiListInput(this,
							new RefIntVar(adjstate.cameraAndPixelFormat),
							frases, "Camera Model", MuiStyle.intWidth,
							true, 32);

		lst_cameramodel2 = new MuiListInput(this,
							new RefIntVar(adjstate.cameraAndPixelFormat),
							frases, "Camera Model", MuiStyle.intWidth,
							true, 32);
		lst_cameramodel1.addItem(frases, "Monochrome", 1);
		lst_cameramodel2.addItem(frases, "Monochrome", 1);
		// Only the two color submodels, 7938 and 32774, offer the Color entry. The others can only
		// choose Monochrome.
		if (conf_submodel == 7938
				|| conf_submodel == 32774)
		{
			lst_cameramodel1.addItem(frases, "Color", 67);
			lst_cameramodel2.addItem(frases, "Color", 67);
		}
		lst_cameramodel1.fixVar();
		lst_cameramodel2.fixVar();

		// Trigger mode codes are 's' for single shot and 'c' for continuous, as decoded from and
		// encoded into PRINC.
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
						-1, true, 131072);
		dox_trigmode.addItem(frases, "Single Shot", 's', true);
		dox_trigmode.addItem(frases, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases, "In the camera's Controlled mode, trigger automatically and repeatedly.", 'c');
		dox_trigmode.setTip(frases, "In the camera's Controlled mode, allow triggering a single video field.", 's');

		lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
						frases, "Bit Depth", MuiStyle.intWidth, true, 32);
		lst_bits.addItem(frases, "8 Bits", 8);
		lst_bits.addItem(frases, "10 Bits", 10);
		lst_bits.fixVar();
		lst_bits.setTip(frases, "Capture 10 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

		// The codes 'n', '+', '-' and 'b' are mapped to PRINC bits 0, 1 and 4 in
		// widgetsToCameraAndFormat.
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
						frases, "Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(frases, "None", 'n');
		lst_triginput.addItem(frases, "Rising Edge", '+');
		lst_triginput.addItem(frases, "Falling Edge", '-');
		lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(frases, "In the camera's Controlled mode, trigger by either: clicking the Snap button, on the rising edge of the trigger input, or on the falling edge of the trigger input.");

		// For submodels where isSV is true, this list is handed to the camera control panel below
		// instead of being placed in the trigger box.
		lst_strobeoutput = new MuiListInput(this, new RefIntVar(adjstate.strobe),
						frases, "Strobe Output", MuiStyle.intWidth, true,
							isSV(conf_submodel) ? 0 : 32);
		lst_strobeoutput.addItem(frases, "Negative Pulse", 'n');
		lst_strobeoutput.addItem(frases, "Positive Pulse", 'p');
		lst_strobeoutput.fixVar();

		// The 0.005 to 15 range only holds until setMuiConstraints replaces it with limits derived
		// from the camera's minimum frame period.
		ni_framerate = new MuiNumInput(this,
				frases, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005, 15.0),
				new MoiStrDblFreq('f', 2, MuiStyle.intWidth, 262150, 262144, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth, 0xc0410020);
		ni_framerate.setTip(frases, "The camera's frame rate, or frame period, when the camera is in Controlled mode and Continuous mode.");

		// Same variable and range as ni_framerate, differing only in its display options, so the
		// same value can be shown as a retrigger period.
		ni_trigerate = new MuiNumInput(this,
				frases, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005, 15.0),
				new MoiStrDblFreq('f', 2, MuiStyle.intWidth, 262240, 32, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth, 0xc0410020);
		ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		// muiAction handles event 512 from this button by opening the help page.
		btn_std = new MuiStdBtn(this, 512, 64);

		addBayerSharpenWidget(frases);
		addBayerAlgWidget(frases);

		// Key 'f' shows the frame rate input and key 't' the retrigger input. setMuiDisable picks
		// the key.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// With no image object the serial control uses unit bit 0. The strobe list and flag 16384
		// are passed only when isSV is true. NOSHOWANDTELL is set when options bit 0x40 postpones
		// setup.
		camctrl = pan_camctrl = new SiliconVideo1310Control(this,
								(SiliconVideo1310State) camstate,
								keeper.i2cparm[getUnitID()], 
								mesgLabel, cameraName(conf_submodel),
								image == null
									? new KxclibI2CSerialControl(som, 0,
													som != null ? som.modelName(conf_model) : "",
													102)
									: new KxclibI2CSerialControl(som,
													image.getUnitBit(),
													som != null ? som.modelName(conf_model) : "",
													102),
								isSV(conf_submodel) ? lst_strobeoutput : null /* control output */,
								((options&0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0)
								|	(isSV(conf_submodel) ? 16384 : 0) /* camctrl flags */);
		// AGC exists only for submodels 32773 and 32774. Elsewhere pan_agc stays null, and each
		// use below checks for that.
		if (conf_submodel == 32773
					|| conf_submodel == 32774)
		{
			pan_agc = new AGCPanel(this,
								(SiliconVideo1310State) camstate,
								pan_camctrl,
								keeper.agcparm[getUnitID()],
								keeper.i2cparm[getUnitID()]);
		}

		// Widget values are copied into adjstate before the enable rules, which read adjstate,
		// run. card is still null here, so setMuiDisable skips its tab handling.
		getMuiInput(null);
		setMuiDisable(camstate);

// setup the tabbed panel boxes
		box_trig = new MuiBoxN(frases, "Capture - Trigger",
					new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoMode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
		if (!isSV(conf_submodel))
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_strobeoutput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		if (lst_test != null)
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_test);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
						dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN	box_res = new MuiBoxN(frases, "Capture - Resolution",
									new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel1);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		MuiBoxN	box_proc = new MuiBoxN(frases, "Processing",	new GridBagLayout(),
													3407872);
		AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel2);
		AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		AwtX.gridBagAdd(box_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);

		// Sub-tabs of the Capt tab. setMuiDisable selects Trig by this name.
		card0 = new MuiCard(393216); {
			card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
			card0.addCard(frases, "Res", "Capt Res", box_res);
			card0.addCard(frases, "Trig", "Capt Trig", box_trig);
		}

		// The Capt tab pairs the sub-tabs with the live video box. Tab names are the keys later
		// passed to setCard and setDisabledAndUnset.
		card = new MuiCard(1310720); {
			card.addCard(frases, "Capt", new MuiBorderPanel(
						null,
						null,
						new MuiInsetPanel(card0, 4, 0, 0, 0),
						null,
						box_live));

			card.addCard(frases, "Proc", box_proc);

			// The Clr tab and its white balance panel exist only for the two color submodels.
			// setMuiDisable disables the tab unless Color is chosen.
			if (conf_submodel == 7938
					|| conf_submodel == 32774)
			{
				pan_whitebalance2 = new WhiteBalance2Panel(
					pan_camctrl, som, image, imagevorker,
					keeper.wbparm[getUnitID()],
					0x229 | (isSV(conf_submodel) ? 64 : 0));
				card.addCard(frases, "Clr", "Color",
					new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));
			}
			if (pan_agc != null)
				card.addCard(frases, "Agc", new MuiBox1(frases,
									"Auto Gain & Exposure  Control",
									pan_agc));
			// The tab label depends on the compiled library version. The gain and offset panel is
			// the same in both cases.
			if (XXAP.getCompiledVersion() >= 38)
				card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases,
									"Flat Field Correction",
									pan_goc = new PIXCIDXXGainOffsetPanel(som, image, imagevorker)));
			else
				card.addCard(frases, "Norm", new MuiBox1(frases,
									"Pixel Normalization",
									pan_goc = new PIXCIDXXGainOffsetPanel(som, image, imagevorker)));
			card.addCard(frases, "Preset", pan_saved);
		}

		swingSetLayout(new BorderLayout());
		// Where isSV is true, the camera control is shown with its activity canvas and the help
		// button. Otherwise the control is shown alone.
		if (isSV(conf_submodel))
			swingAdd("East",
				new MuiBox1(mesgLabel,
					new MuiBorderPanel(null, null,
						pan_camctrl,
						null,
						new MuiBorderPanel(null, null,
							pan_camctrl.getActivityCanvas(),
							btn_std,
							null))));
		else
			swingAdd("East", new MuiBox1(mesgLabel, pan_camctrl));
		// With no image object the board name titles the center box. Otherwise the model name
		// configured for the image's unit does.
		swingAdd("Center", new MuiBox1(image == null
				? som.getBoardName()
				: som.modelName(som.getConfModel(image.getUnitID()), true),
				card));
		pack();
		setDefaultLocation();
		setVisible(true);

		// Without options bit 0x40, hooks are installed now. With the bit set, the setHooks
		// override installs them later, after showAndTell.
		if ((options & 0x40) == 0)
			super.setHooks();

	}

	/**
	 * When options bit 0x40 postponed setup, the camera control's showAndTell runs before the
	 * inherited hooks are installed.
	 */
	@Override
	protected void setHooks() {
		if ((_options&0x40) != 0
					&& pan_camctrl instanceof SiliconVideo1310Control)
		{
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	}

//
// Saves the state in the keeper and disposes the camera control.
@Override
public void dispose() {
	// save the parms in the keeper
	if (pan_camctrl != null) {
		// A ClassCastException here leaves the previously saved camera state in keeper.
		try {
			keeper.camstate[getUnitID()] = (SiliconVideo1310State) pan_camctrl.getCameraState();
		}
		catch (ClassCastException e) {}
		// A clone is saved so that later changes to this panel's adjstate cannot alter keeper.
		keeper.adjstate[getUnitID()] = (PIXCIDXXSV1310State) adjstate.clone();
		// Serial parameters are saved only when the control is a CameraControlRS232. Otherwise
		// keeper keeps the set stored by the constructor.
		if (pan_camctrl instanceof CameraControlRS232)
			keeper.i2cparm[getUnitID()] = (KxclibI2CSerialControlParms)
					((CameraControlRS232) pan_camctrl).getRS232Parms();
	}
	// The control is disposed only after its camera state has been read above.
	if (pan_camctrl != null)
		pan_camctrl.dispose();
	if (pan_whitebalance2 != null)
		keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	if (pan_agc != null)
		keeper.agcparm[getUnitID()] = (PIXCIDXXSV1310AGCParms) pan_agc.getParmsCopy();

	super.dispose();
}

public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
}


/**
 * Passes the trigger box and the video mode list to the inherited snapshot of exsync parameters.
 */
@Override
protected void snapExsyncParameters(RefString ret, Object []args) {
	snapParameters(ret, args, box_trig, lst_videoMode);
}


@Override
void getMuiInput(Object src) {

	// Copies each widget's variable into adjstate. The base class then reads its own widgets.
	adjstate.bits = lst_bits.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.strobe = lst_strobeoutput.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();

	// The two model lists sit on different tabs but share cameraAndPixelFormat. Only the widget
	// just changed is read, and with src null the Proc tab list wins.
	if (src == null || src == lst_cameramodel1)
		adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();
	if (src == null || src == lst_cameramodel2)
		adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();

	// Likewise, with src null the retrigger widget's value wins.
	if (src == null || src == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (src == null || src == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(src);
}

/**
 * Reverse of getMuiInput: pushes adjstate, and the video mode from camstate, into the widgets.
 * Both frame rate inputs receive the same value.
 */
@Override
void setMuiInput() {
	lst_videoMode.updateVar(((SiliconVideo1310State) camstate).videoMode);
	lst_bits.updateVar(adjstate.bits);
	lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
	lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_strobeoutput.updateVar(adjstate.strobe);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);

	super.setMuiInput();
}

/**
 * Enables widgets from camstate and adjstate, and brings the trigger tab forward when any trigger
 * control becomes usable.
 */
@Override
void setMuiDisable(CameraState incamstate, Kpxvidstate outvidstate) {

	SiliconVideo1310State camstate = (SiliconVideo1310State) incamstate;

	// The video mode can be changed only with the camera channel open or offline, because
	// muiAction forwards the change to the camera control.
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

	// Sharpening, the Bayer algorithm and the Clr tab apply only when the camera model is Color
	// (67).
	ni_sharpen.setActive(adjstate.cameraAndPixelFormat == 67, 0);
	lst_bayeralg.setActive(adjstate.cameraAndPixelFormat == 67, 0);
	// The Clr tab is added only for the two color submodels, and an IllegalArgumentException from
	// this call is ignored. card is null during construction.
	try {
		if (card != null)
			card.setDisabledAndUnset(adjstate.cameraAndPixelFormat == 67, "Clr");
	}
	catch (IllegalArgumentException e) {}

	// The previous enable states are recorded so that a change from inactive to active can be
	// detected below.
	boolean olddoxtrigmode = dox_trigmode.getActive();
	boolean oldlsttriginput = lst_triginput.getActive();
	boolean oldlststrobeoutput = lst_strobeoutput.getActive();
	boolean oldframerate = ni_framerate.getActive();
	boolean oldtrigrate = ni_trigerate.getActive();

	// Trigger mode and trigger input apply only in Controlled mode ('s'). The strobe list also
	// needs a nonzero strobeMode.
	dox_trigmode.setActive(camstate.videoMode == 's', 0);
	lst_triginput.setActive(camstate.videoMode == 's', 0);
	lst_strobeoutput.setActive(camstate.videoMode == 's' && camstate.strobeMode != 0, 0);

	// The rate input applies to continuous triggering with no trigger input. The retrigger period
	// applies to single shot with an edge trigger.
	ni_framerate.setActive(camstate.videoMode == 's' && adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0);
	ni_trigerate.setActive(camstate.videoMode == 's' && adjstate.trigmode == 's' &&
				(adjstate.triginput == '+' || adjstate.triginput == '-'), 0);

	// The whole OR chain is the ternary's condition. The result is 't' in Controlled single shot
	// or whenever an edge trigger is chosen, and 'f' otherwise, for example Free-Run with input
	// 'n'.
	flp_framerate.setFlip((camstate.videoMode == 's' && adjstate.trigmode == 's') ||
							adjstate.triginput == '+' || adjstate.triginput == '-'
							? 't'
							: 'f');

	// Example: switching from Free-Run to Controlled activates dox_trigmode, so the Capt tab and
	// its Trig sub-tab are shown. Both tab sets must exist, which is not yet so during
	// construction.
	if ((!olddoxtrigmode && dox_trigmode.getActive()) ||
			(!oldlsttriginput && lst_triginput.getActive()) ||
			(!oldlststrobeoutput && lst_strobeoutput.getActive()) ||
			(!oldframerate && ni_framerate.getActive()) ||
			(!oldtrigrate && ni_trigerate.getActive())) 
	{
		try {
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		}
		catch (IllegalArgumentException e) {}
	}

	// AGC follows the same channel rule as the video mode list.
	if (pan_agc != null)
		pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());

	super.setMuiDisable(incamstate, outvidstate);
}

/**
  Establishes constraints on MuiInput widgets, after the camera has
  been queried for its state.
  <p>
  In/out incamstate: the current camera state, used to get min, max, and atomic values.
  In outvidstate: the current vid format.
 */
@Override
void setMuiConstraints(CameraState incamstate, Kpxvidstate outvidstate) {

	SiliconVideo1310State		camstate = (SiliconVideo1310State) incamstate;
	// minfps depends on the current exsync count and PRINC scale bits, so these constraints follow
	// the format.
	double						minfps = minfps(camstate, outvidstate);

	// Example: a minimum frame period of 50 gives a maximum rate of 1000 / 50 = 20.
	adjstate.maxframerate = 1000.0 / SiliconVideo1310Control.infoSFRSMinFramePeriod(camstate);
	// Both inputs get the same range because they edit the same value.
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, adjstate.maxframerate));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, adjstate.maxframerate));
	// Clamps the stored rate into the new range. With minfps 0.58, a maximum of 20 and a stored
	// 25, the result is 20.
	adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(minfps, adjstate.framerate));

	super.setMuiConstraints(incamstate, outvidstate);
}


/**
  Sets the camera state and the Widgets to reflect the format.
 */
@Override
void formatToCameraAndWidgets(CameraState incamstate, Kpxvidstate outvidstate) {

	// Reads the format back into camstate and adjstate. This is the inverse of
	// cameraToFormatAndWidgets and widgetsToCameraAndFormat.
	SiliconVideo1310State		camstate = (SiliconVideo1310State) incamstate;

// Restore the camera video mode recorded in the format, if it is a known one.

	if (outvidstate.vidformat.fgcamdope[0] != 0
			&& lst_videoMode.hasItem(outvidstate.vidformat.fgcamdope[0]))
		camstate.videoMode = outvidstate.vidformat.fgcamdope[0];

// The pixel clock may be fractional.
	if (outvidstate.vidformat.as.pixelclkfreq[0] != 0
			&& outvidstate.vidformat.as.pixelclkfreq[1] != 0)
		camstate.pixelClkFreq = (double) outvidstate.vidformat.as.pixelclkfreq[0] / outvidstate.vidformat.as.pixelclkfreq[1];

	// Bit 0 of bp.arg[1] sets the high byte of readoutDirection: 'R' when the bit is clear, 'L'
	// when set. The low byte is kept. cameraToFormatAndWidgets writes the same bit back.
	camstate.readoutDirection = ((outvidstate.vidimage.bp.arg[1] & 1) == 0
							?	('R' << 8)
							:	('L' << 8))
						|	(camstate.readoutDirection & 0xff);


	// subsample holds the row factor in bits 0 to 3 and the column factor in bits 8 to 11.
	// Example: aoiHeight 1024 with subsample 0x202 gives 512 rows.
	int		newvvidro = camstate.aoiHeight / (camstate.subsample & 0xf)
								;
	int		newvpixro = camstate.aoiWidth / (camstate.subsample >> 8 & 0xf)
								;

	// The format height excludes the rows counted by stupidFudgeForMissingPixelClock, so they are
	// subtracted before comparing.
	if (newvvidro - stupidFudgeForMissingPixelClock(outvidstate, camstate) != outvidstate.vidformat.yviddim[1]
		|| newvpixro != outvidstate.vidformat.xviddim[1])
	{
// Frame dimensions don't match the AOI: reset sub-sampling to 1x1
// and recompute the video dimensions.
		camstate.subsample = 0x101;

		// With subsample 0x101 the dimensions equal the AOI, for example 1280 by 1024, less the
		// fudge rows in height.
		outvidstate.vidformat.xviddim[1] = camstate.aoiWidth / (camstate.subsample >> 8 & 15);
		outvidstate.vidformat.yviddim[1] = camstate.aoiHeight / (camstate.subsample & 15)
									- stupidFudgeForMissingPixelClock(outvidstate, camstate);
	}

	// The second entry of the pixbits pair becomes the bit depth. widgetsToCameraAndFormat writes
	// the same depth to both entries.
	adjstate.bits = outvidstate.vidformat.dat.pixbits[0][0][1];

	// PRINC bit 5 gives strobe polarity, 'n' when set and 'p' when clear, mirroring
	// widgetsToCameraAndFormat.
	switch (outvidstate.xcdxxformat.PRINC & 0x20) {
	case 0:
		adjstate.strobe = 'p';
		break;
	case 0x20:
		adjstate.strobe = 'n';
		break;
	}

	// Decodes PRINC bits 0, 1 and 4 as widgetsToCameraAndFormat encodes them. Bit 0 means an edge
	// trigger, with bit 4 choosing the falling edge. Bit 1 alone means continuous with no input.
	// Neither bit 0 nor bit 1 means the Snap button.
	switch (outvidstate.xcdxxformat.PRINC & 0x13) {
	case 0:
	case 0x10:
		adjstate.triginput = 'b';
		adjstate.trigmode = 's';
		break;
	case 0x1:
	case 0x3:
		adjstate.triginput = '+';
		adjstate.trigmode = 's';
		break;
	case 0x2:
	case 0x12:
		adjstate.triginput = 'n';
		adjstate.trigmode = 'c';
		break;
	case 0x11:
	case 0x13:
		adjstate.triginput = '-';
		adjstate.trigmode = 's';
		break;
	}

	// Without a pixel clock the rate cannot be derived, and adjstate.framerate is left as it was.
	if (camstate.pixelClkFreq != 0) {
		double p = 2.0 / (camstate.pixelClkFreq * 1e6); // two pixel clock periods, in seconds
		int exsync = outvidstate.xcdxxformat.exsync & 0xffff;
		int prin = outvidstate.xcdxxformat.prin & 0xffff;
		// bits13 is the power-of-two scale in PRINC bits 7 to 9, which prinExsyncCalc applied to
		// both counts.
		int bits13 = (outvidstate.xcdxxformat.PRINC & 0x380) >> 7;
		// Example: at 10 MHz, p is 2e-7 s. exsync 6250, prin 56250 and bits13 5 give (6250 +
		// 56250) * 2e-7 * 32 = 0.4 s, so the rate is 2.5 frames per second.
		double exsyncsiz = exsync * p * Math.pow(2,bits13);
		double prinsiz = prin * p * Math.pow(2,bits13);

		if ((exsyncsiz + prinsiz) != 0 ) {
			adjstate.framerate = 1 / (exsyncsiz + prinsiz);
		}
	}
	// framemode must run after the trigger mode is decoded, since it reads adjstate.trigmode.
	framemode(outvidstate);

	super.formatToCameraAndWidgets(incamstate, outvidstate);
}

/**
  Sets the PIXCI frame grabber's format and the Widgets to reflect
  the camera's state.
 */
@Override
void cameraToFormatAndWidgets(CameraState incamstate, Kpxvidstate outvidstate) {
	SiliconVideo1310State		camstate = (SiliconVideo1310State) incamstate;

	// The pixel clock is stored in the format as a ratio over 1000. Example: 40.5 becomes 40500 /
	// 1000.
	int pixelClkFreq1000 = IntX.round(camstate.pixelClkFreq * 1000.0);
	int pixelClkFreq1000d = 1000;
	// Live video is aborted before the clock ratios change. Nothing is aborted when both ratios
	// already match or when there is no image worker.
	if ((outvidstate.vidformat.is.pixelclkfreq[0] != pixelClkFreq1000
				|| outvidstate.vidformat.is.pixelclkfreq[1] != pixelClkFreq1000d
				|| outvidstate.vidformat.as.pixelclkfreq[0] != pixelClkFreq1000
				|| outvidstate.vidformat.as.pixelclkfreq[1] != pixelClkFreq1000d)
			&& imagevorker != null)
	{
		ImageVorkerVideoControl				vidctrl = imagevorker.getVideoControl();

		if (vidctrl != null)
			vidctrl.goAbortLive(false);
	}
	outvidstate.vidformat.is.pixelclkfreq[0] = pixelClkFreq1000;
	outvidstate.vidformat.is.pixelclkfreq[1] = pixelClkFreq1000d;
	outvidstate.vidformat.as.pixelclkfreq[0] = pixelClkFreq1000;
	outvidstate.vidformat.as.pixelclkfreq[1] = pixelClkFreq1000d;

	// Video dimensions are the AOI divided by the column and row subsample factors, less the fudge
	// rows in height.
	outvidstate.vidformat.xviddim[1] = camstate.aoiWidth / (camstate.subsample >> 8 & 15);
	outvidstate.vidformat.yviddim[1] = camstate.aoiHeight / (camstate.subsample & 15)
								- stupidFudgeForMissingPixelClock(outvidstate, camstate);

	// bp.arg[1] is rebuilt as 2, with bit 0 set for any horizontal readout direction other than
	// 'R'.
	outvidstate.vidimage.bp.arg[1] = 2;
	if ((camstate.readoutDirection >> 8 & 255) != 'R')
		outvidstate.vidimage.bp.arg[1] |= 1;

// Free-run mode: no triggering.
	if (camstate.videoMode == 'c') {
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		// Free-Run clears trigger bits 0 and 1 and the Controlled bit 3, and uses hoffset 2.
		// adjstate is set to single shot with no input, so the widgets show no trigger.
		outvidstate.xcdxxformat.PRINC &= ~0x03;
		outvidstate.xcdxxformat.PRINC &= ~8;
		outvidstate.vidformat.is.hoffset = 2;
	}
	else {
		// Bit 3 marks Controlled mode. framemode and widgetsToCameraAndFormat rely on it.
		outvidstate.xcdxxformat.PRINC |= 8;
		outvidstate.vidformat.is.hoffset = 0;
	}

	// Exsync and prin are recomputed from exposure and rate before framemode reads the final PRINC
	// bits.
	prinExsyncCalc(incamstate, outvidstate);

	framemode(outvidstate);

	// The video mode is stored in the format so that formatToCameraAndWidgets can restore it.
	outvidstate.vidformat.fgcamdope[0] = camstate.videoMode;
	super.cameraToFormatAndWidgets(incamstate, outvidstate);
}

/**
  Sets the camera's state and the format to reflect the widgets.
  <p>
  In/out incamstate: the current camera contol parms.
  In/out outvidstate: the current vid format.
  In fred: specifies the widget that was just changed by the user; null if don't know.
 */
@Override
void widgetsToCameraAndFormat(CameraState incamstate, Kpxvidstate outvidstate, Object src) {
	// Writes the widget values, already copied into adjstate, into the format. src names the
	// widget just changed and decides which of two conflicting settings gives way.
	SiliconVideo1310State		camstate = (SiliconVideo1310State) incamstate;

	// Only a change of camera model reloads defaults. A default format is built for the monochrome
	// or color submodel paired with this one, and its pixel layout, color space, data layout and
	// offsets are copied.
	if ((src == lst_cameramodel1 || src == lst_cameramodel2)
				&& pxlib != null)
	{
		try {
			Kpxvidstate				tmpvidstate = new Kpxvidstate();
			Kpxdevinfo				tmpconf = new Kpxdevinfo();
			tmpconf.model = model;

			// An unknown submodel makes monoModelOf or colorModelOf throw
			// IllegalArgumentException, which the catch below does not handle.
			switch (adjstate.cameraAndPixelFormat) {
			case	1:
				camstate.isColor = false;
				camstate.subsampleMode = 'm';
				tmpconf.submodel = monoModelOf(submodel);
				break;
			case	67:
				camstate.isColor = true;
				camstate.subsampleMode = 'b';
				tmpconf.submodel = colorModelOf(submodel);
				break;
			}

			pxlib.initStateCopy(0, 0, tmpvidstate, tmpconf,
							"default", 31232);
			outvidstate.vidimage.bp = tmpvidstate.vidimage.bp;
			// The Bayer algorithm setting follows the default taken from the new format.
			captadjparms.bayeralg = outvidstate.vidimage.bp.arg[0];
			outvidstate.vidimage.cs = tmpvidstate.vidimage.cs;
			outvidstate.vidformat.dat = tmpvidstate.vidformat.dat;
			outvidstate.vidformat.xvidoffset = tmpvidstate.vidformat.xvidoffset;
			outvidstate.vidformat.yvidoffset = tmpvidstate.vidformat.yvidoffset;
		}
		catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		}
	}

	// Both entries of the pixbits pair receive the chosen depth.
	outvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	outvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;

	// Depths above 8, such as 10, use pixmems 2 and a value of 2 in the dimension entries. 8 bits
	// uses pixmems 1 and a value of 4.
	if (adjstate.bits > 8) {
		outvidstate.vidformat.dat.pixmems[0] = 2;
		outvidstate.vidformat.xviddim[3] = 2;
		outvidstate.vidformat.xdatdim[3] = 2;
	}
	else {
		outvidstate.vidformat.dat.pixmems[0] = 1;
		outvidstate.vidformat.xviddim[3] = 4;
		outvidstate.vidformat.xdatdim[3] = 4;
	}

	// Only bit 3, the Controlled flag set by cameraToFormatAndWidgets, survives. The trigger and
	// strobe bits are rebuilt below, and the scale bits by prinExsyncCalc.
	outvidstate.xcdxxformat.PRINC &= 8;	// clear all but bit 3
	outvidstate.xcdxxformat.prin = 0;
	outvidstate.xcdxxformat.PRINC |= 0x800;

	// Single shot without a trigger input: switch to continuous if the
	// trigger input was just changed, else to the Snap button.
	if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
		// src tells which widget the user just touched, so the other setting is the one that
		// gives way.
		if (src == lst_triginput)
			adjstate.trigmode = 'c';
		else
			adjstate.triginput = 'b';
	}

	// Continuous mode is only used without a trigger input.
	if (src == lst_triginput && pxlib != null) {
		// Choosing any trigger input forces single shot.
		if (adjstate.triginput != 'n')
			adjstate.trigmode = 's';
	}
	// Choosing continuous removes the trigger input.
	if (src == dox_trigmode && pxlib != null) {
		if (adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
	}

	// Bit 1 with bit 0 clear is what formatToCameraAndWidgets decodes as continuous with no input.
	if (adjstate.trigmode == 'c')
			outvidstate.xcdxxformat.PRINC |= 0x2;			// free-run mode for continuous mode

	switch (adjstate.strobe) {
	case 'n':
		outvidstate.xcdxxformat.PRINC |= 0x20;
		break;
	case 'p':
		outvidstate.xcdxxformat.PRINC &= ~0x20;
		break;
	}

	// '+' sets bits 0 and 1, '-' also sets bit 4, 'b' clears bits 0 and 1, and 'n' clears bit 0
	// only. Example: '-' gives low bits 0x13, which decodes back as single shot on the falling
	// edge.
	switch (adjstate.triginput) {
	case '+':
		outvidstate.xcdxxformat.PRINC |= 0x01;
		outvidstate.xcdxxformat.PRINC &= ~0x10;
		outvidstate.xcdxxformat.PRINC |= 0x02;		// free-run exsync for single-shot mode
		break;
	case '-':
		outvidstate.xcdxxformat.PRINC |= 0x01;
		outvidstate.xcdxxformat.PRINC |= 0x10;
		outvidstate.xcdxxformat.PRINC |= 0x02;		// free-run exsync for single-shot mode
		break;
	case 'b':
		outvidstate.xcdxxformat.PRINC &= ~0x01;
		outvidstate.xcdxxformat.PRINC &= ~0x02;		// trigger mode for single-shot mode
		break;
	case 'n':
		outvidstate.xcdxxformat.PRINC &= ~0x01;
		break;
	}

	// prinExsyncCalc may change adjstate.framerate. framemode needs the finished trigger bits.
	prinExsyncCalc(incamstate, outvidstate);
	framemode(outvidstate);
	// The height is recomputed because PRINC bit 1, which decides the fudge rows, may have changed
	// above.
	outvidstate.vidformat.yviddim[1] = camstate.aoiHeight / (camstate.subsample & 15)
							- stupidFudgeForMissingPixelClock(outvidstate, camstate);

	super.widgetsToCameraAndFormat(incamstate, outvidstate, src);
}

/**
	Calculates PRIN and EXSYNC.
	In/out incamstate: the current camera state.
	In outvidstate: the new vid format state.
 */
@Override
protected void prinExsyncCalc(CameraState incamstate, Kpxvidstate outvidstate) {
	SiliconVideo1310State		camstate = (SiliconVideo1310State) incamstate; 
	double	exsyncsiz, prinsiz;
	double	prinfrac, exsyncfrac;
	int		bits13;

	// The scale field in bits 7 to 9 and both 16-bit counts are cleared before being recomputed.
	outvidstate.xcdxxformat.PRINC &= ~0x380;	// clear bits13
	// Clear previous set PRIN and EXSYNC values.
	outvidstate.xcdxxformat.prin &= ~0xffff;
	outvidstate.xcdxxformat.EXSYNC &= ~0x0;
	outvidstate.xcdxxformat.exsync &= ~0xffff;

	// Outside Controlled mode, or without a pixel clock, both counts stay 1 and there is no scale.
	exsyncsiz = 1.0;
	prinsiz = 1.0;
	bits13 = 0;
    if(camstate.videoMode == 's' && camstate.pixelClkFreq != 0)
    {
		double p = 2.0 / (camstate.pixelClkFreq * 1e6); // two pixel clock periods, in seconds
		// Exposure is in milliseconds and pixelClkFreq in MHz, as the conversions imply. Example:
		// 10 MHz gives p = 2e-7 s, and 40 ms gives exsyncsiz = 0.04 / 2e-7 = 200000.
		exsyncsiz = camstate.exposure / 1000.0 / p;

		adjstate.maxframerate = 1000.0 / SiliconVideo1310Control.infoSFRSMinFramePeriod(camstate);
		adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxframerate);
		// The rest of the frame period goes to prin, but never less than half the frame's pixel
		// count. Example: at 2.5 frames per second, 1 / (2e-7 * 2.5) = 2000000, so prin is
		// 1800000, which is above 1280 * 1024 / 2 = 655360.
		prinsiz = Math.max(1.0 / (p * adjstate.framerate) - exsyncsiz,
						camstate.frameHeight * camstate.frameWidth / 2.0);
		// The rate is recomputed from the counts actually used, so raising prin lowers it. In the
		// example it stays 2.5.
		adjstate.framerate = 1.0 / ((prinsiz + exsyncsiz) * p);

		// Scale both counts down by powers of two until they fit in 16 bits.
		while (bits13 < 7 && ((int) exsyncsiz > 65535 || (int) prinsiz > 65535)) {
			exsyncsiz /= 2.0;
			prinsiz /= 2.0;
			bits13++;
		}
		// The loop stops bits13 at 7, the largest value the three-bit field at PRINC bits 7 to 9
		// can hold, and counts still too large are clipped to 16 bits.
		// Example from above: 200000 and 1800000 halve five times to 6250 and 56250, so bits13 =
		// 5.
		if (bits13 >= 7) {
			bits13 = 7;
			exsyncsiz = Math.min(exsyncsiz, 65535.0);
			prinsiz = Math.min(prinsiz, 65535.0);
		}
	}
	// Counts below 1 are raised to 1 before rounding. The (short) casts keep the low 16 bits,
	// which minfps and formatToCameraAndWidgets read back with & 0xffff.
	prinfrac = Math.max(prinsiz, 1.0);
	exsyncfrac = Math.max(exsyncsiz, 1.0);
	outvidstate.xcdxxformat.exsync = (short) IntX.round(exsyncfrac);
	outvidstate.xcdxxformat.prin = (short) IntX.round(prinfrac);
	// The scale written here is read back by minfps and formatToCameraAndWidgets.
	outvidstate.xcdxxformat.PRINC |= bits13 << 7;

	// Snap button triggering in Controlled mode uses prin 1 and reports the maximum rate.
	if(camstate.videoMode == 's' && adjstate.trigmode == 's' && adjstate.triginput == 'b') {
		adjstate.framerate = adjstate.maxframerate;
		outvidstate.xcdxxformat.prin = 1;
	}

	outvidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,
		1073741824, 0);
}

/**
  Returns the slowest frame rate achieveable with this format's
  exsync and pixel clock rate.
  In incamstate: the proposed camera state parameters for the format.
  In outvidstate: vid format for which to determine slowest frame rate.
  Returns minimum frame rate.
 */
private double minfps(CameraState incamstate, Kpxvidstate outvidstate) {

	SiliconVideo1310State		camstate = (SiliconVideo1310State) incamstate;
	double						pixClockPeriod;

	// Used when the pixel clock is unknown. It equals two periods of a 10 MHz clock, the same form
	// as the computed value.
	pixClockPeriod = .0000002;	// default: 10 MHz pixel clock
	if (camstate.pixelClkFreq != 0)
		pixClockPeriod = 2.0 / (camstate.pixelClkFreq * 1e6); // two pixel clock periods

	// exsync and the scale are read as prinExsyncCalc wrote them.
	int exsync = outvidstate.xcdxxformat.exsync & 0xffff;
	int bits13 = (outvidstate.xcdxxformat.PRINC & 0x380) >> 7;
	int bits6 = (outvidstate.xcdxxformat.PRINC & 0x40) >> 6; 
	// The slowest rate pairs the current exsync with the largest prin, 65535, at the largest
	// scale, 2^7. Example: p 2e-7, exsync 6250 and bits13 5 give 0.04 + 1.677696 s, about 0.58
	// frames per second.
	return 1 / (exsync * pixClockPeriod * Math.pow(2,bits13) +
		((Math.pow(2, 16.0) - 1.0) * pixClockPeriod * Math.pow(2, 7.0)
		));
}

/**
 * Sets the field periodicity from PRINC bits 0, 1 and 3 and adjstate.trigmode, so callers must set
 * those first.
 */
private void framemode(Kpxvidstate vidstate) {

	// With bits 0 and 3 set (edge trigger in Controlled mode), continuous gives 8 and single shot
	// gives 2. Any other trigmode leaves the periodicity unchanged.
	if ((vidstate.xcdxxformat.PRINC & 0x9) == 0x9 && adjstate.trigmode == 'c') {
		vidstate.vidformat.is.fieldperiodicity = 8;
	}
	else if ((vidstate.xcdxxformat.PRINC & 0x9) == 0x9 && adjstate.trigmode == 's') {
		vidstate.vidformat.is.fieldperiodicity = 2;
	}
	else if ((vidstate.xcdxxformat.PRINC & 0xb) == 0xa) {
		vidstate.vidformat.is.fieldperiodicity = 1;
	}
	else if ((vidstate.xcdxxformat.PRINC & 0xb) == 0x8) {
		vidstate.vidformat.is.fieldperiodicity = 4;
	}
	// Without bit 3, that is Free-Run, the periodicity is 1.
	if ((vidstate.xcdxxformat.PRINC & 0x8) == 0) {
		vidstate.vidformat.is.fieldperiodicity = 1;
	}
}

// Returns the number of rows to subtract from the video height in
// Controlled mode when exsync is not free-running.
private int stupidFudgeForMissingPixelClock(Kpxvidstate vidstate, SiliconVideo1310State camstate) {
	// Two rows are removed in Controlled mode when PRINC bit 1 is clear, for example with Snap
	// button triggering; otherwise none. Every calculation of the video height here subtracts
	// this.
	return (vidstate.xcdxxformat.PRINC & 2) == 0 && camstate.videoMode == 's' ? 2 : 0;
}

/**
 * Checks the video mode list, the help button, the white balance button and the camera reset
 * request in turn. Anything else goes to getMuiInput and the base handler.
 */
@Override
public void muiAction(Object source, Object event, Object ref) {

	// The video mode belongs to the camera control panel, so the value is copied into its own list
	// and its handler runs. The base handler is not called.
	if (source == lst_videoMode) {
// Forward the change to the camera control panel.
		pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
		pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
		return;
	}

	if (source.equals(btn_std) && event instanceof Integer)
	switch ((Integer) event) {
	case 512:
		JEditorX.browseHTML(this, XXAP.theMainFrameApparent,
						XXAP.getHelpPath("sv1310hint.htm"));
		return;
	default:
		break;
	}

	// White balance runs on a separate thread that disables the button until it finishes.
	if (event instanceof MuiButton && ((MuiButton) event).getScriptLabel0().equals("White Bal."))
	{
		WhiteBalance				whitebalance = new WhiteBalance(
				this, imageobj, imagevorker,
				pan_camctrl,
				(MuiButton) event,
				XxapIpr.aJpxabortNotPopon(getMuiWindow()));
		whitebalance.start();
		return;
	}

	// Camera Reset applies the format three times: with PRINC bit 1 and EXSYNC bit 2 set, then
	// with EXSYNC bit 2 cleared, then with the saved PRINC restored. This way bit 2 is set and
	// then cleared.
	if (event instanceof String && ((String) event).equals("Camera Reset")) {
		if (imageobj != null) {
			try {
				Kpxvidstate vidstate2 = new Kpxvidstate();
				pxlib.getState(0,
					31232 + imageobj.getDefineState(),
					vidstate2);
				short saveprinc = vidstate2.xcdxxformat.PRINC;
				vidstate2.xcdxxformat.PRINC |= 0x02;
				vidstate2.xcdxxformat.EXSYNC |= 0x04;		// reset camera
				pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate2);
				pxlib.setVideoAdjust(imageobj.getVideoControlMap(),
					0,
					31232 + imageobj.getDefineState(), null);
				vidstate2.xcdxxformat.EXSYNC &= ~0x04;
				pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate2);
				pxlib.setVideoAdjust(imageobj.getVideoControlMap(),
					0,
					31232 + imageobj.getDefineState(), null);
				vidstate2.xcdxxformat.PRINC = saveprinc;
				pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate2);
				pxlib.setVideoAdjust(imageobj.getVideoControlMap(),
					0,
					31232 + imageobj.getDefineState(), null);
			}
			catch (JpxerrnoException e) {
				ErrLog.post(this, e);
			}
		}
		return;
	}

	// Input widgets update adjstate first so that the base handler sees current values.
	if (source instanceof MuiInput)
		getMuiInput(source);
	super.muiAction1(source, event);
}

///////////////////////////////////////////////////////////////////////////////
/**
  Exports the actual camera settings to the Capture Parameters.
  <p>
  In/out incamstate: the current camera state.
  In outvidstate: the current vid format.
 */
@Override
protected void exportCameraToFormat(CameraState incamstate, Kpxvidstate outvidstate) {
	// Appends the camera control's upload stream after the first cntlcntinit bytes of the format's
	// control data.
	if (pan_camctrl == null)
		return;
	try {
		int		cntlcntinit = outvidstate.camcntl.cntlcntinit;
		byte[]	newcntldata8 = pan_camctrl.getUploadDataStream();
		// Example: 10 existing bytes and a 6-byte stream give a 16-byte array with cntlcntadj 6.
		// downloadFormatToCamera extracts those 6 bytes again.
		byte[]	cnt = new byte[cntlcntinit + newcntldata8.length];

		System.arraycopy(outvidstate.camcntl.cntldata8, 0, cnt, 0, cntlcntinit);
		System.arraycopy(newcntldata8, 0, cnt, cntlcntinit, newcntldata8.length);
		outvidstate.camcntl.cntldata8 = cnt;

		outvidstate.camcntl.cntlcntadj = newcntldata8.length;
		// Timeout and retries only grow, to at least what the camera control reports, with retries
		// getting one extra.
		outvidstate.camcntl.cntlrcvtout = Math.max(outvidstate.camcntl.cntlrcvtout,
							pan_camctrl.getUploadDataTimeout());
		outvidstate.camcntl.cntlretries = Math.max(outvidstate.camcntl.cntlretries,
							pan_camctrl.getUploadDataRetries() + 1);
	}
	catch (SerialControlException e) {
		ErrLog.post(this, e);
	}
}

/**
  Sends the camera control data stored in the capture format to the camera.
  <p>
  In/out incamstate: the current camera state.
  In outcamcntl: the capture-related data.
 */
@Override
void downloadFormatToCamera(CameraState incamstate, Kpxcamcntl outcamcntl) {
	// Sends the stored camera bytes only when cntlmode is 2 and a nonzero count was appended.
	if (pan_camctrl == null)
		return;
	if (outcamcntl.cntlmode != 2
		|| outcamcntl.cntlcntadj == 0)
		return;

	try {
		byte[]	newcntldata8 = new byte[outcamcntl.cntlcntadj];

		// The bytes start at cntlcntinit, where exportCameraToFormat placed them.
		System.arraycopy(outcamcntl.cntldata8, outcamcntl.cntlcntinit, newcntldata8, 0, newcntldata8.length);
		pan_camctrl.setUploadDataStream(newcntldata8);
	}
	catch (SerialControlException e) {
		ErrLog.post(this, e);
	}
}

/**
 * Unknown submodels yield an empty name.
 */
private String cameraName(int submodel) {
	switch (submodel) {
	case	7937:
		return	"KAC1310";
	case	7938:
		return	"KAC1310C";
	case	32773:
		return	"SV1310";
	case	32774:
		return	"SV1310C";
	default:
		return	"";
	}
}

/**
 * Maps each submodel to the monochrome member of its pair; colorModelOf maps to the color member.
 * Both throw IllegalArgumentException for any other submodel.
 */
private int monoModelOf(int submodel) {
	switch (submodel) {
	case	7937:
		return	7937;
	case	7938:
		return	7937;
	case	32773:
		return	32773;
	case	32774:
		return	32773;
	default:
		throw	new IllegalArgumentException();
	}
}

private int colorModelOf(int submodel) {
	switch (submodel) {
	case	7937:
		return	7938;
	case	7938:
		return	7938;
	case	32773:
		return	32774;
	case	32774:
		return	32774;
	default:
		throw	new IllegalArgumentException();
	}
}

/**
 * True only for 32773 and 32774.
 */
private boolean isSV(int submodel) {
	switch (submodel) {
	case	7937:
		return	false;
	case	7938:
		return	false;
	case	32773:
		return	true;
	case	32774:
		return	true;
	default:
		return	false;
	}
}

		
/**
 * Sets the camera AOI from a selected image window, or to the full sensor when img2window is null.
 * It then updates the video dimensions and the camera constraints.
 */
@Override
protected void aoiToWidgetsAndCameraAndFormat(CameraState incamstate,
											Kpxvidstate outvidstate,
											Jpxywindow window, Jpxywindow window0,
											Jpxywindow img2window) {
	SiliconVideo1310State	camstate = (SiliconVideo1310State) incamstate;

	pan_camctrl.getMinState(camstate);
	SiliconVideo1310State	maxstate = pan_camctrl.getMaxState(camstate);
	SiliconVideo1310State	atomstate = pan_camctrl.getAtomState(camstate);
	int						nsp = (camstate.subsample >> 0) & 0xF;	// frame row subs. 4 bits.
	int						rsp = (camstate.subsample >> 8) & 0xF;	// row subs. 4 bits.

	// With no window, the AOI covers the camera's maximum and the format is told to use its
	// maximum samples.
	if (img2window == null) {
		camstate.aoiLeft = 0;
		camstate.aoiTop = 0;
		camstate.aoiWidth = maxstate.aoiWidth;
		camstate.aoiHeight = maxstate.aoiHeight;
		outvidstate.vidres.x.setmaxdatsamples = 1;
		outvidstate.vidres.x.setmaxvidsamples = 1;
		outvidstate.vidres.y.setmaxdatsamples = 1;
		outvidstate.vidres.y.setmaxvidsamples = 1;
	}
	else {
		int		dxatomstate, dyatomstate;

		// AOI edges and sizes are rounded down to a multiple of the camera's AOI step and of the
		// format's dimension entry. Example: a step of 8 with entry 4 gives 8.
		dxatomstate = IntX.lcm(atomstate.aoiWidth, Math.max(1, outvidstate.vidformat.xdatdim[3]));
		dyatomstate = IntX.lcm(atomstate.aoiHeight, Math.max(1, outvidstate.vidformat.ydatdim[3]));
		// Window coordinates are scaled back to sensor pixels by the subsample factors. Example:
		// nwx 101 with factor 1 gives aoiLeft 96, and a width of 203 gives 200, never less than
		// one step.
		camstate.aoiLeft = dxatomstate * ((rsp * img2window.nwx) / dxatomstate);
		camstate.aoiTop = dyatomstate * ((nsp * img2window.nwy) / dyatomstate);
		camstate.aoiWidth = Math.max(dxatomstate, dxatomstate * (rsp * img2window.xdim() / dxatomstate));
		camstate.aoiHeight = Math.max(dyatomstate, dyatomstate * ((nsp * img2window.ydim()) / dyatomstate));

		// Mirror the AOI position for reversed readout directions.
		if ((camstate.readoutDirection >> 8) != 'R')
			camstate.aoiLeft = 1280 - camstate.aoiLeft - camstate.aoiWidth;
		// Mirrors like the horizontal case, which maps aoiLeft 96 with width 200 to 1280 - 96 -
		// 200 = 984. Here the low byte is compared with 'T' and the sensor is taken as 1024 rows.
		if ((camstate.readoutDirection & 0xFF) != 'T')
			camstate.aoiTop = 1024 - camstate.aoiTop - camstate.aoiHeight;

		camstate.aoiLeftCenter = 0;
		camstate.aoiTopCenter = 0;
	}

	// Video dimensions follow the new AOI with the same subsampling.
	outvidstate.vidformat.xviddim[1] = camstate.aoiWidth / rsp;
	outvidstate.vidformat.yviddim[1] = camstate.aoiHeight / nsp
								- stupidFudgeForMissingPixelClock(outvidstate, camstate);
	pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, camstate);
}

/**
 * Returns true only when the AOI already equals the camera's maximum. isCaptureAllEnabled returns
 * the opposite.
 */
@Override
protected boolean isCaptureSubEnabled(CameraState incamstate, Kpxvidstate outvidstate) {
	SiliconVideo1310State	camstate = (SiliconVideo1310State) incamstate;
	SiliconVideo1310State	maxstate = pan_camctrl.getMaxState(camstate);

	if (camstate.aoiWidth == maxstate.aoiWidth
				&& camstate.aoiHeight == maxstate.aoiHeight)
	{
		return	true;
	}
	else {
		return	false;
	}
}

@Override
protected boolean isCaptureAllEnabled(CameraState incamstate, Kpxvidstate outvidstate) {
	SiliconVideo1310State	camstate = (SiliconVideo1310State) incamstate;
	SiliconVideo1310State	maxstate = pan_camctrl.getMaxState(camstate);

	if (camstate.aoiWidth == maxstate.aoiWidth
			&& camstate.aoiHeight == maxstate.aoiHeight)
	{
		return	false;
	}
	return	true;
}


///////////////////////////////////////////////////////////////////////////////
/**
  Background thread that runs the camera white balance.
 */

class WhiteBalance
		extends Thread
{
	VideoImageObj					imageobj;
	ImageVorkerVideo				imagevorker;
	PIXCIDXXSV1310Adjust			adjustPanel;
	SiliconVideo1310Control			camCtrl;
	SiliconVideo1310State			camState;
	MuiButton					btn;

	Jpxabort				abort;

	/**
	 * Takes the camera state once at construction. run calls the color panel's calibration.
	 */
	public WhiteBalance(PIXCIDXXSV1310Adjust adjustPanel,
					VideoImageObj image,
					ImageVorkerVideo imagevorker,
					SiliconVideo1310Control totalcamctrl,
					MuiButton btn, Jpxabort abort)
	{
		super(MuiSystem.theProcessThreadGroup(), null,
					MuiSystem.theThreadNamePrefix + "-PIXCIDXXSV1310Adjust" +
						"." + "WhiteBalance");
		this.adjustPanel = adjustPanel;
		camCtrl = totalcamctrl;
		imageobj = image;
		this.imagevorker = imagevorker;
		camState = totalcamctrl.getState();
		this.btn = btn;
		this.abort = abort;
	}

	@Override
	public void run() {
		try {
			// Abort progress is titled with the parent window's title when there is one.
			if (abort != null)
				abort.startProcessing(MuiWindowX.parentMuiWindowOf(adjustPanel) != null
												? MuiWindowX.parentMuiWindowOf(adjustPanel).getTitle()
												: null);

			// The button is disabled for the run and enabled again in finally, even if calibration
			// throws.
			if (btn != null)
				btn.setActive(false, 1);
			Jpxywindow					viewrect = imageobj.getImdim();
			// Measures the middle third of the image. Example: a window from 0 to 1280 becomes 426
			// to 853, and rows are cut the same way.
			viewrect.nwx = (viewrect.sex * 1) / 3;
			viewrect.sex = (viewrect.sex * 2) / 3;
			viewrect.nwy = (viewrect.sey * 1) / 3;
			viewrect.sey = (viewrect.sey * 2) / 3;
			((WhiteBalance2Panel) pan_whitebalance2).cameraWhiteCalibrate(imageobj,
							abort, viewrect, camCtrl, 0);
		}
		finally {
			if (abort != null)
				abort.endProcessing();
			if (btn != null)
				btn.setActive(true, 0);
		}
	}

}

/**
 * Color and white balance panel for the color submodels. It supplies per-mode processing settings
 * and camera gain presets, and calibrates the camera's four color gains and its analog offset.
 */
class WhiteBalance2Panel
		extends PIXCIDXXWhiteBalance3Panel
{

public WhiteBalance2Panel(CameraControlPanel camctrl,
					Kpxlib pxlib,
					VideoImageObj image, ImageVorkerVideo imagevorker,
					PIXCIDXXWhiteBalanceParms initparm, int options) {
	super(	camctrl,
			pxlib, image, imagevorker, initparm,
			options | 0x1000);
}

@Override
protected String nameOfStdFilter() {
	return	"Sunex IRC30";
}

/**
 * Fills wbc for the mode index, or returns false when indexToTriplet gives -1 for it.
 */
@Override
protected boolean enumModeParms(int indexed, PIXCIDXXWhiteBalanceParms.WBC wbc) {
	if (indexToTriplet(indexed) == -1)
		return	false;

	// The triplet packs two mode numbers and a Bayer choice into bytes 2, 1 and 0.
	int			m1 = (indexToTriplet(indexed) >> 16) & 255;
	int			m2 = (indexToTriplet(indexed) >> 8) & 255;
	int			bayer0 = (indexToTriplet(indexed) >> 0) & 255;

	wbc.vidimage = new Kpxvidimage();
	// Without option bit 0x200, a Bayer choice of 0 to 4 selects bp.arg[0]. Other values leave it
	// as created.
	if ((options & 0x200) == 0) {
		switch (bayer0) {
		case 0:
			wbc.vidimage.bp.arg[0] = 27;
			break;
		case 1:
			wbc.vidimage.bp.arg[0] = 51;
			break;
		case 2:
			wbc.vidimage.bp.arg[0] = 15;
			break;
		case 3:
			wbc.vidimage.bp.arg[0] = 18;
			break;
		case 4:
			wbc.vidimage.bp.arg[0] = 0;
			break;
		default:
			break;
		}
	}

	wbc.vidimage.cs.mode = 0;
	// m1 * _ncqmodes() + m2 is the combined mode number. Cases 3, 5 and 7 set cs.mode 1 and then
	// fall through into the settings shared with 2, 4 and 6.
	switch (m1 * _ncqmodes() + m2) {
	case	3:
	case	5:
	case	7:
		wbc.vidimage.cs.mode = 1;
	case	2:
	case	4:
	case	6:
		wbc.vidimage.cs.order = 1;
		wbc.vidimage.wb.mode = 3;
		wbc.vidimage.wb.brightreference[0][0] = 0;
		wbc.vidimage.wb.brightreference[0][1] = 0;
		wbc.vidimage.wb.brightreference[0][2] = 0;
		wbc.vidimage.wb.brighttarget[0][0] = 0;
		wbc.vidimage.wb.darkreference[0][0] = 0;
		wbc.vidimage.wb.gamma[0][0] = 1000;
		wbc.ccintorgb[1][1] = 1.4786687525187627;
		wbc.ccintorgb[1][2] = - 0.44880898670112335;
		wbc.ccintorgb[1][3] = - 0.08864778148639696;
		wbc.ccintorgb[1][4] = 0.0;
		wbc.ccintorgb[2][1] = - 0.5274706596790982;
		wbc.ccintorgb[2][2] = 1.956279910461153;
		wbc.ccintorgb[2][3] = - 0.4286754237749716;
		wbc.ccintorgb[2][4] = 0.0;
		wbc.ccintorgb[3][1] = - 0.3416699681920233;
		wbc.ccintorgb[3][2] = - 2.053241333334712;
		wbc.ccintorgb[3][3] = 3.548412180324912;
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
	// When white balance is enabled, the two color matrices are made equal.
	if (wbc.vidimage.wb.mode != 0)
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

	// For rows 0 and 1, gamma, dark reference and bright target take the row 0, column 0 value in
	// all three columns. Bright reference copies row 0 column by column.
	for (int i = 0; i < 2; i++) {
		wbc.vidimage.wb.gamma[i][2] =
		wbc.vidimage.wb.gamma[i][1] =
		wbc.vidimage.wb.gamma[i][0] = wbc.vidimage.wb.gamma[0][0];
		wbc.vidimage.wb.darkreference[i][2] =
		wbc.vidimage.wb.darkreference[i][1] =
		wbc.vidimage.wb.darkreference[i][0] =
	 		wbc.vidimage.wb.darkreference[0][0];
		wbc.vidimage.wb.brighttarget[i][2] =
		wbc.vidimage.wb.brighttarget[i][1] =
		wbc.vidimage.wb.brighttarget[i][0] =
	 		wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brightreference[i][0] =
	 		wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[i][1] =
	 		wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[i][2] =
	 		wbc.vidimage.wb.brightreference[0][2];
	}
	return true;
}

/**
 * Returns a camera state holding the gain preset for the combined mode, or null for modes without
 * one. Each odd number shares the preset of the even number below it.
 */
@Override
protected CameraState enumModeCamera(int indexed) {
	SiliconVideo1310State camstate = new SiliconVideo1310State();

	if (indexToTriplet(indexed) == -1)
		return null;

	int			m1 = (indexToTriplet(indexed) >> 16) & 255;
	int			m2 = (indexToTriplet(indexed) >> 8) & 255;
	int			bayer0 = (indexToTriplet(indexed) >> 0) & 255;

	switch (m1 * _ncqmodes() + m2) {
	case	4:
	case	5:
		camstate.colorGain[0] = 0.847;
		camstate.colorGain[1] = 1.000;
		camstate.colorGain[2] = 1.369;
		camstate.colorGain[3] = 0.826;
		camstate.enableColorGain = 0;
		break;
	case	6:
	case	7:
		camstate.colorGain[0] = 0.934;
		camstate.colorGain[1] = 0.826;
		camstate.colorGain[2] = 1.565;
		camstate.colorGain[3] = 0.934;
		camstate.enableColorGain = 0;
		break;
	case	2:
	case	3:
		camstate.colorGain[0] = 0.891;
		camstate.colorGain[1] = 1.021;
		camstate.colorGain[2] = 1.304;
		camstate.colorGain[3] = 0.869;
		camstate.enableColorGain = 0;
		break;
	default:
		return	null;
	}
	return camstate;
}

/**
  Compares the specified camera state with the given panel's camera,
  and if different conforms the camera to the specified state.
  <p>
  In incamstate: the desired camera state, or null.
  In camctrl: camera hardware.
  Returns false if the operation does not appear appropriate.
 */
@Override
protected boolean setCameraMode(CameraState incamstate, CameraControlPanel camctrl, boolean doUser) {

	if (camctrl == null)
		return	false;
	if (!(camctrl instanceof SiliconVideo1310Control))
		return	false;
	SiliconVideo1310Control	sv1310ctrl = (SiliconVideo1310Control) camctrl;
	SiliconVideo1310State	camstate1 = (SiliconVideo1310State) sv1310ctrl.getTheState(); 

	// With no target state and color gain disabled, color gain is enabled with all four gains zero
	// and exported. A null target with gain already enabled falls through and returns false.
	if (incamstate == null && camstate1.enableColorGain == 0) {
		camstate1.enableColorGain = 1;
		camstate1.colorGain[0] = camstate1.colorGain[1] = camstate1.colorGain[2] = camstate1.colorGain[3] = 0.0;
		sv1310ctrl.setCameraState(camstate1);
		PIXCIDXXSV1310Adjust.this.exportCameraToFormat(camstate1);
		return	true;
	}

	if (incamstate instanceof SiliconVideo1310State) {
		SiliconVideo1310State	camstate = (SiliconVideo1310State) incamstate;

		// Nothing is written when all four gains and the enable flag already match.
		if (camstate1.colorGain[0] == camstate.colorGain[0]
			&& camstate1.colorGain[1] == camstate.colorGain[1]
			&& camstate1.colorGain[2] == camstate.colorGain[2]
			&& camstate1.colorGain[3] == camstate.colorGain[3]
			&& camstate1.enableColorGain == camstate.enableColorGain)
		{
			return	true;
		}
		// Otherwise the gains are copied into the control's state, sent to the camera and exported
		// to the format.
		camstate1.colorGain[0] = camstate.colorGain[0];
		camstate1.colorGain[1] = camstate.colorGain[1];
		camstate1.colorGain[2] = camstate.colorGain[2];
		camstate1.colorGain[3] = camstate.colorGain[3];
		camstate1.enableColorGain = camstate.enableColorGain;
		sv1310ctrl.setCameraState(camstate1);
		PIXCIDXXSV1310Adjust.this.exportCameraToFormat(camstate1);
		return	true;
	}
	return	false;
}

/**
 * Two states match when every gain differs by less than a quarter of the channel 0 gain step.
 * Example: a step of 0.01 allows differences under 0.0025.
 */
@Override
protected boolean compareCameraMode(CameraControlPanel camctrl, CameraState camstate1, CameraState camstate2) {
	if (!(camctrl instanceof SiliconVideo1310Control))
		return	false;
	SiliconVideo1310Control	sv1310ctrl = (SiliconVideo1310Control) camctrl;

	// Two null states match, but one null state does not.
	if (camstate1 == null && camstate2 == null)
		return	true;
	if (camstate1 == null || camstate2 == null)
		return	false;

	try {
		SiliconVideo1310State	camstate1sv = (SiliconVideo1310State) camstate1;
		SiliconVideo1310State	camstate2sv = (SiliconVideo1310State) camstate2;
		SiliconVideo1310State	atomstate = sv1310ctrl.getAtomState(camstate1sv);

		if (Math.abs(camstate1sv.colorGain[0] - camstate2sv.colorGain[0]) < atomstate.colorGain[0] / 4.0
			&& Math.abs(camstate1sv.colorGain[1] - camstate2sv.colorGain[1]) < atomstate.colorGain[0] / 4.0
			&& Math.abs(camstate1sv.colorGain[2] - camstate2sv.colorGain[2]) < atomstate.colorGain[0] / 4.0
			&& Math.abs(camstate1sv.colorGain[3] - camstate2sv.colorGain[3]) < atomstate.colorGain[0] / 4.0)
		{
			return	true;
		}
	}
	catch (ClassCastException e) {
	}
	return	false;
}

/**
 * Adjust the current color gain to balance channels for the given window
 */
@Override
protected void cameraWhiteCalibrate(VideoImageObj image,
								Jpxabort abort,
								Jpxywindow viewrect, CameraControlPanel camctrl,
								int algorithm)
{
	if (!(camctrl instanceof SiliconVideo1310Control))
		return;
	// Calibration needs the camera channel open or offline. Otherwise an error naming the channel
	// is posted and nothing changes.
	if (!PIXCIDXXSV1310Adjust.this.pan_camctrl.isChannelOpenOrOffline()) {
		ErrLog.postError(this, Frase.format(
			mesgCameraWhite232,
			new Frase(PIXCIDXXSV1310Adjust.this.pan_camctrl.getRS232Parms().guiLabel())));
		return;
	}
	SiliconVideo1310Control	sv1310ctrl = (SiliconVideo1310Control) camctrl;
	SiliconVideo1310State	camstate0 = sv1310ctrl.getState();
	Jpximage				outimage0 = null;
	Jpximage				outimage1 = null;
	Object					imagedata = null;

	try {
		// Image access is held for the whole run and released in finally.
		imagedata = image.startAccess();

		if (abort != null && abort.abortfunc(0, 0) != 0) {}

		Jpximagedata					imagedata0 = image.getImageData();
		Kpxvidstate				vidstate0 = new Kpxvidstate();

		// The grabber state read here supplies bp.arg[1], which sets the Bayer phase of each color
		// sample.
		pxlib.getState(0, 31232 + image.getDefineState(), vidstate0);
		outimage0 = new Jpximage(14);
		if (imagedata0.pixies > 1)
			pxlib.initPximage(image.getUnitBit(), outimage0,
								33, 0,
								31232
									+ image.getDefineState(),
								imagevorker.getCurrentBuffer() + 1, 0);
		else
			pxlib.initPximage(image.getUnitBit(), outimage0,
								1, 0,
								31232
									+ image.getDefineState(),
								imagevorker.getCurrentBuffer() + 1, 0);
		// Clearing bit 0 makes every corner even, so 2 by 2 decimation in getColorAverages starts
		// on a whole Bayer cell. Example: 427 becomes 426.
		outimage0.wind.nwx = viewrect.nwx & -2;
		outimage0.wind.sex = viewrect.sex & -2;
		outimage0.wind.nwy = viewrect.nwy & -2;
		outimage0.wind.sey = viewrect.sey & -2;
		outimage0.xwind(outimage0.wind, 115);
		// At least two pixels each way are needed for one sample of every channel.
		if (outimage0.wind.xdim() < 2 || outimage0.wind.ydim() < 2) {
			ErrLog.postErrorECS(0, this, mesgWhiteAOISmall);
			return;
		}

		SiliconVideo1310State	minstate = sv1310ctrl.getMinState(camstate0);
		SiliconVideo1310State	maxstate = sv1310ctrl.getMaxState(camstate0);
		SiliconVideo1310State	atomstate = sv1310ctrl.getAtomState(camstate0);

		outimage1 = new Jpximage();

// Measure the channels with unity gains.
		camstate0.colorGain[0] = camstate0.colorGain[1] = camstate0.colorGain[2] = camstate0.colorGain[3] = 1.0;
		// Unity gains are set before the first measurement so that the averages reflect the
		// channels themselves.
		sv1310ctrl.setState(camstate0);
		// A failed snap ends calibration, but finally still exports camstate0.
		if (!snap(abort, imagevorker, true, vidstate0))
			return;
		double[]	fourcolor = getColorAverages(outimage0, outimage1, vidstate0.vidimage.bp.arg[1]);
		adjustBlackValues(fourcolor, vidstate0.vidimage);
		// Averages are checked against the bounds 20 and 80 together with the largest pixel value,
		// for example 1023 for 10 bits. A failed check ends calibration.
		if (!checkIntensity(this, fourcolor,
					(1 << imagedata0.i_bitsused) - 1, 20, 80))
		{
			return;
		}
		double	mean4 = (fourcolor[0] + fourcolor[1] + fourcolor[2] + fourcolor[3]) / 4.0;
		double	min4 = Math.min(fourcolor[0],
						Math.min(fourcolor[1], Math.min(fourcolor[2], fourcolor[3])));
		double	max4 = Math.max(fourcolor[0],
						Math.max(fourcolor[1], Math.max(fourcolor[2], fourcolor[3])));

// PASS 1: scale every channel to the mean, else the minimum, else the maximum,
// whichever first fits the gain range; else return to unity gains.

		int		pass = 0;
		// Example: averages 100, 120, 80 and 100 give mean 100 and gains 1, 0.833, 1.25 and 1. If
		// 1.25 exceeds the maximum, the minimum of 80 is tried as the target next.
		kPass1: while (true) {
			double	target = 0.0;

			switch (pass) {
			case 0:
				target = mean4;
				break;
			case 1:
				target = min4;
				break;
			case 2:
				target = max4;
				break;
			case 3:
				camstate0.colorGain[0] = camstate0.colorGain[1] = camstate0.colorGain[2] = camstate0.colorGain[3] = 1.0;
				break kPass1;
			default:
				break;
			}
			double[]	gains = { 0, 0, 0, 0 };
			for (int colorscan = 0; colorscan < 4; colorscan++) {
				gains[colorscan] = target / fourcolor[colorscan];
				// Any gain outside the camera's range moves on to the next target.
				if (gains[colorscan] < minstate.colorGain[colorscan] || gains[colorscan] > maxstate.colorGain[colorscan]) {
					pass++;
					continue kPass1;
				}
			}
			camstate0.colorGain[0] = gains[0];
			camstate0.colorGain[1] = gains[1];
			camstate0.colorGain[2] = gains[2];
			camstate0.colorGain[3] = gains[3];
			break;
		}
		// The pass 1 gains are sent to the camera, and pass 2 searches around them.
		sv1310ctrl.setCameraState(camstate0);

// Go optimize from here.  We make a vector of offsets in all dimensions, in random order.
// For each offset we look if it is in the valid region, and if so whether it beats the current minimum.

		Vector				vec = new Vector();

		// Each of the four offsets runs from -2 to 2, giving 5^4 = 625 vectors, or 624 without the
		// zero vector. That is the total used for abort progress. Inserting each at a random
		// position gives a random order.
		for (int k0 = - 2; k0 <= 2; k0++)
			for (int k1 = - 2; k1 <= 2; k1++)
				for (int k2 = - 2; k2 <= 2; k2++)
					for (int k3 = - 2; k3 <= 2; k3++) {
						if (k0 != 0 || k1 != 0 || k2 != 0 || k3 != 0)
							vec.insertElementAt(new int[] { k0, k1, k2, k3 },
						IntX.round(Math.random() * vec.size()));
					}

		// fourcolor0 holds the best averages so far, gain0 the pass 1 center, and best the gains
		// that produced fourcolor0.
		double[]		fourcolor0 = fourcolor.clone();
		double[]		gain0 = camstate0.colorGain.clone();
		double[]		best = camstate0.colorGain.clone();

		// Runs until every vector is tried or abort returns nonzero. Progress counts the vectors
		// already removed.
		kPass2: while (vec.size() > 0
				&& (abort == null || abort.abortfunc(624 - vec.size(), 624) == 0)) {
			int[]		offsets = (int[]) vec.elementAt(0);

			vec.removeElementAt(0);
			// Each candidate gain is the center plus the offset times that channel's gain step. A
			// channel out of range skips the vector, and the next accepted vector sets all four
			// channels again.
			for (int colorscan = 0; colorscan < 4; colorscan++) {
				double			colorgain = gain0[colorscan]
									+ atomstate.colorGain[colorscan] * offsets[colorscan];

				if (colorgain < minstate.colorGain[colorscan] || colorgain > maxstate.colorGain[colorscan])
					continue kPass2;
				camstate0.colorGain[colorscan] = colorgain;
			}
			sv1310ctrl.setCameraState(camstate0);
			if (!snap(abort, imagevorker, true, vidstate0))
				return;
			double[]	fourcolor1 = getColorAverages(outimage0, outimage1, vidstate0.vidimage.bp.arg[1]);
			adjustBlackValues(fourcolor1, vidstate0.vidimage);
			if (!checkIntensity(this, fourcolor1,
					(1 << imagedata0.i_bitsused) - 1, 20, 80))
			{
				return;
			}
			// A candidate is kept only if getSqrDiff of its averages is smaller than for the best
			// so far.
			if (getSqrDiff(fourcolor1) < getSqrDiff(fourcolor0)) {
				fourcolor0 = fourcolor1.clone();
				best = camstate0.colorGain.clone();
			}
		}
		// The best gains are applied and one final snap is taken.
		camstate0.colorGain[0] = best[0];
		camstate0.colorGain[1] = best[1];
		camstate0.colorGain[2] = best[2];
		camstate0.colorGain[3] = best[3];
		sv1310ctrl.setCameraState(camstate0);
		snap(abort, imagevorker, false, vidstate0);
	}
	catch (JpxerrnoException e) {
		ErrLog.post(this, e);
	}
	finally {
		if (outimage0 != null)
			outimage0.destruct();
		if (outimage1 != null)
			outimage1.destruct();
		image.endAccess(imagedata);

		// Exported on every exit, including early returns and errors, so the format holds whatever
		// gains camstate0 has at that point.
		PIXCIDXXSV1310Adjust.this.exportCameraToFormat(camstate0);

	}
}

/**
 * Returns the mean of each of the four Bayer positions within img0's window, with img1 receiving
 * each decimated view.
 */
private double[] getColorAverages(Jpximage img0, Jpximage img1, int patplane)
		throws JpxerrnoException
{
	double[]			fourcolor = { 0, 0, 0, 0 };

	// Each pass decimates by 2 both ways, at phases taken from bits 0 and 1 of colorscan, each
	// XORed with the matching bit of patplane. Example: patplane 0 gives phases (1, 0), (0, 0),
	// (1, 1) and (0, 1) for colorscans 0 to 3.
	for (int colorscan = 0; colorscan < 4; colorscan ++) {
		double[]			momt0sum = { 0 };
		double[]			xmassenter = { 0 };
		double[]			ymassenter = { 0 };
// Determine the average color channel intensity for each of 4 colors.
		img1.pximage_decimate(img0, 0, 2, 2, (~colorscan & 1) ^ patplane & 1, ((colorscan & 2) >> 1) ^ (patplane & 2) >> 1);
		Jpxipl.pxip8_masscenter(null, img1, momt0sum, xmassenter, ymassenter);
		// Moment zero is the pixel sum, so dividing by the window area gives the mean.
		fourcolor[colorscan] = momt0sum[0] / (img1.wind.xdim() * img1.wind.ydim());
	}
	return fourcolor;
}

/**
 * Channels 0 and 3 pass index 1 to adjustBlackValue, channel 1 passes index 0 and channel 2 passes
 * index 2, each with a mask of the used bit count.
 */
private void adjustBlackValues(double[] fourcolor, Kpxvidimage vidimage)
{
	Jpximagedata		imdata = imageobj.getImageData();
	fourcolor[0] = adjustBlackValue(fourcolor[0], vidimage, 1, IntX.mask(imdata.i_bitsused));
	fourcolor[1] = adjustBlackValue(fourcolor[1], vidimage, 0, IntX.mask(imdata.i_bitsused));
	fourcolor[2] = adjustBlackValue(fourcolor[2], vidimage, 2, IntX.mask(imdata.i_bitsused));
	fourcolor[3] = adjustBlackValue(fourcolor[3], vidimage, 1, IntX.mask(imdata.i_bitsused));
}

/**
 * Lowers the camera's analog offset until all color channels are black.
 */

@Override
protected void cameraBlackCalibrate(VideoImageObj image,
								Jpxabort abort,
								Jpxywindow viewrect, CameraControlPanel camctrl)
{
	if (!(camctrl instanceof SiliconVideo1310Control))
		return;
	if (!PIXCIDXXSV1310Adjust.this.pan_camctrl.isChannelOpenOrOffline()) {
		ErrLog.postError(this, Frase.format(
			mesgCameraBlack232,
			new Frase(PIXCIDXXSV1310Adjust.this.pan_camctrl.getRS232Parms().guiLabel())));
		return;
	}
	SiliconVideo1310Control	sv1310ctrl = (SiliconVideo1310Control) camctrl;
	SiliconVideo1310State	camstate0 = sv1310ctrl.getState();
	Jpximage				outimage0 = null;
	Jpximage				outimage1 = null;
	Object					imagedata = null;

	try {
		imagedata = image.startAccess();

		if (abort != null && abort.abortfunc(0, 0) != 0) {}

		Jpximagedata					imagedata0 = image.getImageData();
		Kpxvidstate				vidstate0 = new Kpxvidstate();

		pxlib.getState(0, 31232 + image.getDefineState(), vidstate0);

		outimage0 = new Jpximage(14);
		if (imagedata0.pixies > 1)
			pxlib.initPximage(image.getUnitBit(), outimage0,
								33, 0,
								31232
									+ image.getDefineState(),
								imagevorker.getCurrentBuffer() + 1, 0);
		else
			pxlib.initPximage(image.getUnitBit(), outimage0,
								1, 0,
								31232
									+ image.getDefineState(),
								imagevorker.getCurrentBuffer() + 1, 0);

		// As in white calibration, the window is aligned to even coordinates and must be at least
		// 2 by 2.
		outimage0.wind.nwx = viewrect.nwx & -2;
		outimage0.wind.sex = viewrect.sex & -2;
		outimage0.wind.nwy = viewrect.nwy & -2;
		outimage0.wind.sey = viewrect.sey & -2;
		outimage0.xwind(outimage0.wind, 115);
		if (outimage0.wind.xdim() < 2 || outimage0.wind.ydim() < 2) {
			ErrLog.postErrorECS(0, this, mesgBlackAOISmall);
			return;
		}

		SiliconVideo1310State	minstate = sv1310ctrl.getMinState(camstate0);
		SiliconVideo1310State	maxstate = sv1310ctrl.getMaxState(camstate0);
		SiliconVideo1310State	atomstate = sv1310ctrl.getAtomState(camstate0);

		outimage1 = new Jpximage();

		// Starts at the maximum offset and lowers it by one step per snap until some channel
		// averages 0.1 or less. Example: a maximum of 100, a minimum of 0 and a step of 5 allow up
		// to 20 tries.
		for (int analogOffset = maxstate.analogOffset;;) {
			// Reaching the minimum without a black channel posts a warning and returns without
			// calling setCameraState below, though finally still exports camstate0.
			if (analogOffset <= minstate.analogOffset) {
				ErrLog.postWarningECS(0, this, mesgBlackBright);
				return;
			}

			// Progress is the number of steps already taken, out of the whole range divided by the
			// step.
			if (abort != null && abort.abortfunc(IntX.round((maxstate.analogOffset - camstate0.analogOffset) / atomstate.analogOffset),
							IntX.round((maxstate.analogOffset - minstate.analogOffset) / atomstate.analogOffset)) != 0)
				break;
			camstate0.analogOffset = analogOffset;
			sv1310ctrl.setState(camstate0);
			if (!snap(abort, imagevorker, true, vidstate0))
				return;

			double[]	threecolortmp = getColorAverages(outimage0, outimage1, vidstate0.vidimage.bp.arg[1]);

			// One black channel is enough to stop, and the offset that produced it stays in
			// camstate0.
			if (threecolortmp[0] <= 0.1 || threecolortmp[1] <= 0.1 || threecolortmp[2] <= 0.1 || threecolortmp[3] <= 0.1)
				break;
			analogOffset -= atomstate.analogOffset;
		}
		// Reached only after a black channel is found or abort returns nonzero.
		sv1310ctrl.setCameraState(camstate0);
	}
	catch (JpxerrnoException e) {
		ErrLog.post(this, e);
	}
	finally {
		if (outimage0 != null)
			outimage0.destruct();
		if (outimage1 != null)
			outimage1.destruct();
		image.endAccess(imagedata);

		PIXCIDXXSV1310Adjust.this.exportCameraToFormat(camstate0);
	}
}


}

///////////////////////////////////////////////////////////////////////////////
/**
  Gain and Exposure control panel.  Automatically adjusts camera
  gain and exposure to maintain image at a target intensity.
 */

class AGCPanel
		extends PIXCIDXXAGCPanel
{

/**
 * Owning adjust panel, whose pxlib, image and worker are passed to the base class.
 */
protected PIXCIDXXSV1310Adjust			adjust;
/**
 * Camera state shared with the camera control. run1 reads gain, exposure, expMult and analogOffset
 * from it and writes the new gain and exposure back.
 */
protected SiliconVideo1310State			cam_state;
protected SiliconVideo1310Control		cam_ctrl;
/**
 * Same object as the base class parms, cast to the subclass type.
 */
protected PIXCIDXXSV1310AGCParms		parms;
protected SerialControlParms		i2cparms;
protected MuiFlip				flp_parms;
protected MuiFlip				flp_btn;
protected MuiButton				btn_advanced;
protected MuiButton				btn_standard;
protected MuiNumInput			ni_minexp, ni_maxexp;
protected MuiNumInput			ni_mingain, ni_maxgain;
protected MuiGOnInput			gon_control;
protected MuiListInput			lst_priority;

/**
 * Builds the simple and advanced views around the base AGC widgets plus gain, exposure, control
 * and priority inputs, then installs the hooks.
 */
public AGCPanel(PIXCIDXXSV1310Adjust adjust,
					SiliconVideo1310State cam_state, SiliconVideo1310Control cam_ctrl,
					PIXCIDXXSV1310AGCParms parms,
					SerialControlParms i2cparms)
{
	// Without given parms, the base class receives a copy of the parms saved in the keeper.
	super(adjust.pxlib, adjust.imageobj, adjust.imagevorker, cam_ctrl,
				parms != null ? parms : (PIXCIDXXSV1310AGCParms) PIXCIDXXSV1310AGCParms.getKeeperCopy(),
				2);
	this.adjust = adjust;
	this.cam_state = cam_state;
	this.cam_ctrl = cam_ctrl;
	this.i2cparms = i2cparms;

	this.parms = (PIXCIDXXSV1310AGCParms) super.parms;
	
	MoiFrases	frases = new MoiFrases(getClass());

	lst_priority = new MuiListInput(this, new RefIntVar(this.parms.priority), frases,
							"AGC Adjust Priority", "AGC Adjust Priority", MuiStyle.intWidth, true, 32);
	// low byte: adjusted first when too dark; 1 = gain, 2 = exposure
	lst_priority.addItem(frases, "Gain/Exp", PIXCIDXXSV1310AGCParms.GAIN | PIXCIDXXSV1310AGCParms.EXPOSURE << 8);
	// Exp/Gain swaps the bytes, so exposure is adjusted first when the image is too dark.
	lst_priority.addItem(frases, "Exp/Gain", PIXCIDXXSV1310AGCParms.EXPOSURE | PIXCIDXXSV1310AGCParms.GAIN << 8);
	lst_priority.fixVar();
	lst_priority.setTip(frases, "For an image which is too dark, whether the gain or the integration is adjusted first.  The opposite is done for images which are too bright.");

	// Gain and exposure limits are open up to Float.MAX_VALUE. run1 clamps to them first and then
	// to the camera's range.
	ni_mingain = new MuiNumInput(this, frases, "Min Gain", "AGC Min Gain",
				new RefDblVar(this.parms.mingain), new MoiConstraintDbl(0.0, Float.MAX_VALUE),
				new MoiStrDbl('g', 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6/8, 0x40410020);
	ni_maxgain = new MuiNumInput(this, frases, "Max Gain",	"AGC Max Gain",
				new RefDblVar(this.parms.maxgain), new MoiConstraintDbl(0.0, Float.MAX_VALUE),
				new MoiStrDbl('g', 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6/8, 0x40410020);
	ni_maxgain.setTip(frases, "Maximum value of gain set by AGC when the current image is too dark.");
	ni_mingain.setTip(frases, "Minimum value of gain set by AGC when the current image is too bright.");

	ni_minexp = new MuiNumInput(this, frases, "Min Exposure", "AGC Min Exposure",
				new RefDblVar(this.parms.minexp), new MoiConstraintDblTime(0.0, Float.MAX_VALUE),
				new MoiStrDblTime('g', 1, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6/8, 0x40410020);
	ni_maxexp = new MuiNumInput(this, frases, "Max Exposure",	"AGC Max Exposure",
				new RefDblVar(this.parms.maxexp), new MoiConstraintDblTime(0.0, Float.MAX_VALUE),
				new MoiStrDblTime('g', 1, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0),
				MuiStyle.intWidth * 6/8, 0x40410020);
	ni_maxexp.setTip(frases, "Maximum value of exposure set by AGC when the current image is too dark.");
	ni_minexp.setTip(frases, "Minimum value of exposure set by AGC when the current image is too bright.");

	// control is a bit set: the GAIN and EXPOSURE bits each let run1 adjust that quantity.
	gon_control = new MuiGOnInput(this, new RefIntVar(this.parms.control),
				true, 131120);
	gon_control.addItem(frases, "AGC Adjusts Gain", "AGC Adjusts Gain", PIXCIDXXSV1310AGCParms.GAIN, PIXCIDXXSV1310AGCParms.GAIN, true);
	gon_control.addItem(frases, "AGC Adjusts Exp.", "AGC Adjusts Exposure", PIXCIDXXSV1310AGCParms.EXPOSURE, PIXCIDXXSV1310AGCParms.EXPOSURE, true);
	gon_control.setTip(frases, "AGC will operate by adjusting the camera's gain.", PIXCIDXXSV1310AGCParms.GAIN, PIXCIDXXSV1310AGCParms.GAIN);
	gon_control.setTip(frases, "AGC will operate by adjusting the camera's exposure.", PIXCIDXXSV1310AGCParms.EXPOSURE, PIXCIDXXSV1310AGCParms.EXPOSURE);

	// The widgets exist now, so the override copies their values into parms.
	getMuiInput(null);

	btn_advanced = new MuiButton(this, frases, "Advanced >>", "AGC Advanced", MuiStyle.intWidth, 64);
	btn_standard = new MuiButton(this, frases, "<< Standard", "AGC Standard", MuiStyle.intWidth, 64);

	MuiPanel		panel_adv = new MuiPanel(
								new GridBagLayout());

	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								lst_statistic);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								ni_target);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								lst_hysteresis);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								lst_aoisample);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								ni_accelerator);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								ni_updatetime);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								ni_updatefield);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								ni_mingain);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								ni_maxgain);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								ni_minexp);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								ni_maxexp);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								lst_ignorewhite);
	AwtX.gridBagAdd(panel_adv, 0, -1, 2, 1, GridBagConstraints.CENTER,
								ni_whitetint);
	AwtX.gridBagAdd(panel_adv, 1, -1, 1, 1, GridBagConstraints.CENTER,
								on_showlaststat);
	AwtX.gridBagAdd(panel_adv, 0, -1, 1, 1, GridBagConstraints.CENTER,
							ni_laststat);

	MuiBoxN	panel_modes = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
	AwtX.gridBagAdd(panel_modes, 0, -1, 1, 1, GridBagConstraints.CENTER,
						on_mode, MuiStyle.getScaledVerticalInsets(0, 75));

	MuiBoxN	panel_simple = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
	AwtX.gridBagAdd(panel_simple, 0, -1, 1, 1, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, lst_statistic2);
	AwtX.gridBagAdd(panel_simple, 0, -1, 1, 1, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, ni_target2);
	AwtX.gridBagAdd(panel_simple, 0, -1, 1, 1, GridBagConstraints.CENTER,
						gon_control, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(panel_simple, 0, -1, 1, 1, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, lst_priority, MuiStyle.getScaledVerticalInsets(50));

	// The Advanced and Standard buttons share one place. muiAction keeps this flip opposite to the
	// parameter view.
	flp_btn = new MuiFlip();
	flp_btn.add("a", btn_advanced);
	flp_btn.add("s", btn_standard);

	flp_parms = new MuiFlip();
	flp_parms.add("s",	panel_simple);
	flp_parms.add("a", 	new MuiScrollPanel(panel_adv, 0, 3));

	swingSetLayout(new BorderLayout());
	swingAdd("North", panel_modes);
	swingAdd("Center", flp_parms);
	swingAdd("South", 
				new MuiBorderPanel(btn_aoi, null, null, null, flp_btn)
				);

	// Enables the limit inputs to match parms.control.
	setMuiDisable();

	// Called directly because the setHooks override below does nothing.
	super.setHooks();
}

/**
 * Installs the base hooks on request, bypassing the empty override.
 */
public void showAndTell() {
	super.setHooks();
}

@Override
protected void setHooks() {
}

/**
 * Saves parms to the keeper before the base class disposes.
 */
@Override
public void dispose() {
	PIXCIDXXSV1310AGCParms.setKeeper(parms);
	super.dispose();
}

@Override
protected void finalize() throws Throwable {
	super.finalize();
}

/**
 * The null check skips these widgets until the constructor has created them. Min and max inputs
 * are active only while AGC is active and control includes their bit.
 */
@Override
protected void setMuiDisable() {
	if (ni_mingain != null) {
		lst_priority.setActive(active, 0);
		gon_control.setActive(active, 0);
		ni_mingain.setActive(active && (parms.control & PIXCIDXXSV1310AGCParms.GAIN) != 0, 0);
		ni_maxgain.setActive(active && (parms.control & PIXCIDXXSV1310AGCParms.GAIN) != 0, 0);
		ni_minexp.setActive(active && (parms.control & PIXCIDXXSV1310AGCParms.EXPOSURE) != 0, 0);
		ni_maxexp.setActive(active && (parms.control & PIXCIDXXSV1310AGCParms.EXPOSURE) != 0, 0);
	}
	super.setMuiDisable();
}

/**
 * Same null check as setMuiDisable. The base class then reads its own widgets.
 */
@Override
protected void getMuiInput(Object what) {
	if (ni_mingain != null) {
		parms.mingain = ((RefDbl) ni_mingain.getTheVar()).get();
		parms.maxgain = ((RefDbl) ni_maxgain.getTheVar()).get();
		parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
		parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();
		parms.control = gon_control.getTheVar().get();
		parms.priority = lst_priority.getTheVar().get();
	}
	super.getMuiInput(what);
}

/**
 * Advanced and Standard flip the parameter view and the button together. The mode toggle needs an
 * open or offline channel: a refused switch-on is reset to 0 and an error is posted.
 */
@Override
public void muiAction(Object from, Object what, Object ref) {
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
	if (from.equals(this.on_mode)) {
		if (this.on_mode.getTheVar().get() == 1
				&& !((CameraControlPanel) cam_ctrl).isChannelOpenOrOffline())
		{
			ErrLog.postError(this, Frase.format(mesgNeeds232,
							new Frase(i2cparms.guiLabel())));
			this.on_mode.updateVar(0);
			return;
		}
		setOnOff(this.on_mode.getTheVar().get() == 1 ? true : false, true);
		this.setMuiDisable();
	}
	else {
		super.muiAction(from, what, null);
	}
}

/**
	Adjust gain and exposure for a received image.
	In statistic: the measured average intensity of the image.
	In target: the average intensity sought.
	In hysteresis: the statistic value delta from the target for which no corrective action
		is taken to avoid oscillations due to image averaging.
	In accelerator: scales the proportional correction; zero for single steps.
 */
@Override
public void run1(double statistic, double target, double hysteresis, double accelerator) {

	// No correction is made while the change stays within hysteresis.
	if (Math.abs(target - statistic) > hysteresis) {
		// Limits and step sizes come from the camera control for the current state.
		SiliconVideo1310State	minstate = cam_ctrl.getMinState(this.cam_state);
		SiliconVideo1310State	maxstate = cam_ctrl.getMaxState(this.cam_state);
		SiliconVideo1310State	atomstate = cam_ctrl.getAtomState(this.cam_state);
		double					gain = cam_state.gain;
		double					exposure = cam_state.exposure;
		// adjustsign is +1 when the image is too dark and -1 when it is too bright.
		double					adjustsign = target < statistic ? -1 : 1;
		double					sensfactor = statistic > 0 ? target / statistic : 0;
		// osfactor compares intensities above a dark level derived from analogOffset. When
		// statistic is at or below that level it is 0, and single steps are used instead.
		double					offsetdc = cam_state.analogOffset / 1000.0 * 300.0 * 0.0009775171065493646;
		double					osfactor = statistic - offsetdc > 0 ? (target - offsetdc) / (statistic - offsetdc) : 0;

		// At most two passes, in priority order: when too dark the low byte is read first, when
		// too bright the high byte. Example: Gain/Exp raises gain first when dark and lowers
		// exposure first when bright.
		kPriority: for (int pscan = 0; pscan < 2; pscan++) {
			switch (((adjustsign > 0 ? (parms.priority >> (pscan * 8)) : (parms.priority >> ((1 - pscan) * 8))) & 255)) {
			case	PIXCIDXXSV1310AGCParms.GAIN:
				if ((parms.control & PIXCIDXXSV1310AGCParms.GAIN) != 0) {
					double	newgain;

					// The proportional step needs a nonzero osfactor and accelerator and a
					// positive gain. Otherwise a single step of atomstate.gain is taken.
					if (osfactor != 0 && accelerator != 0 && gain > 0) {
						double	desiredgain = gain * (adjustsign > 0 ? osfactor - 1 : 1 - osfactor);
						// The proportional step is scaled by accelerator/2. Example: gain 4,
						// osfactor 1.5, accelerator 1 and adjustsign +1 give deltagain 1 and newgain
						// 5.
						double	deltagain = gain * (adjustsign > 0 ? osfactor - 1 : 1 - osfactor) * (accelerator / 2);

						// When the unscaled change is at least one step but the scaled delta lies
						// within one step of the current gain, exactly one step is taken instead.
						if (Math.abs(desiredgain - gain) >= atomstate.gain
								&& Math.abs(deltagain - gain) < atomstate.gain)
						{
							newgain = gain + atomstate.gain * adjustsign;
						}
						else {
							newgain = gain + deltagain * adjustsign;
						}
					}
					else {
						newgain = gain + atomstate.gain * adjustsign;
					}
					// User limits apply first and the camera range second, so the camera range
					// wins when the two conflict.
					gain = Math.max(parms.mingain, Math.min(parms.maxgain, newgain));
					gain = Math.max(minstate.gain, Math.min(maxstate.gain, gain));
					// A change of at least one step ends the search. Otherwise the other quantity
					// is tried.
					if (Math.abs(gain - cam_state.gain) >= atomstate.gain)
						break kPriority;
				}
				break;
			case	PIXCIDXXSV1310AGCParms.EXPOSURE:
				if ((parms.control & PIXCIDXXSV1310AGCParms.EXPOSURE) != 0) {
					double	newexp;

					// Exposure follows the same rules as gain, and also steps singly whenever
					// expMult is nonzero.
					if (osfactor != 0 && accelerator != 0 && exposure > 0 && cam_state.expMult == 0) {
						double	desiredexp = exposure * (adjustsign > 0 ? osfactor - 1 : 1 - osfactor);
						double	deltaexp = exposure * (adjustsign > 0 ? osfactor - 1 : 1 - osfactor) * (accelerator / 2);

						if (Math.abs(desiredexp - exposure) >= atomstate.exposure
									&& Math.abs(deltaexp - exposure) < atomstate.exposure)
						{
							newexp = exposure + atomstate.exposure * adjustsign;
						}
						else {
							newexp = exposure + deltaexp * adjustsign;
						}
					}
					else {
						newexp = exposure + atomstate.exposure * adjustsign;
					}
					exposure = Math.max(parms.minexp, Math.min(parms.maxexp, newexp));
					exposure = Math.max(minstate.exposure, Math.min(maxstate.exposure, exposure));
					if (Math.abs(exposure - cam_state.exposure) >= atomstate.exposure)
						break kPriority;
				}
				break;
			// A priority byte that is neither GAIN nor EXPOSURE stops the search.
			default:
				break kPriority;
			}
		}

		// The camera is written only when gain moved at least two steps, or exposure at least one
		// step, or exposure changed at all while expMult is nonzero.
		if (Math.abs(gain - cam_state.gain) >= atomstate.gain * 2
				|| Math.abs(exposure - cam_state.exposure) >= atomstate.exposure
				|| cam_state.expMult != 0 && exposure != cam_state.exposure)
		{
			cam_state.gain = gain;
			cam_state.exposure = exposure;
			this.cam_ctrl.setCameraState(cam_state, 102);
		}
	}


}

}

}
