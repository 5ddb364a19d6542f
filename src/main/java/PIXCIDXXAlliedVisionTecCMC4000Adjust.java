/*
 * Builds the capture adjustment panel for one frame-grabber unit and one camera model, and embeds
 * a camera control panel that reaches the camera over a serial channel. The constructor first
 * restores or resets the unit's camera, adjustment and serial settings in the shared
 * PIXCIDXXAlliedVisionTecCMC4000Parms keeper. It then builds the trigger, exposure and frame-rate
 * widgets inside nested cards, and registers hooks unless option 0x40 is set. getMuiInput copies
 * widget values into adjstate, and setMuiInput copies them back. On each format or widget change,
 * the camera panel's upload bytes are appended to the video state's serial control data, and
 * downloadFormatToCamera extracts them again. dispose writes everything back to the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

// ====================================================================


/**
	PIXCI(R) DX2/SV2+/DX4 capture controls and adjustments panel for
	Allied Vision Technologies C-4000 series cameras.
*/
class PIXCIDXXAlliedVisionTecCMC4000Adjust extends XCAPCaptureAdjustPanel implements MuiInputee{
	MuiListInput		lst_exposureMode;
	MuiNumInput			ni_exposure; /* fixed exposure */
	MuiNumInput			ni_framerate; /* fixed free-run framerate */
	MuiNumInput			ni_trigerate; /* fixed trigger frame rate */
	MuiListInput		lst_triggerinput;
	MuiDoxInput			dox_mode;
	/**
	 * Holds the two frame-rate inputs under the keys 'f' and 't' and displays one of them; both
	 * inputs edit the same adjstate.framerate.
	 */
	MuiFlip				flp_framerate;
	int					submodel;
	int					model;
	/**
	 * The constructor also assigns this object to the inherited captadjparms, so this panel and
	 * its base class share one adjustment state.
	 */
	PIXCIDXXAlliedVisionTecCMC4000State	adjstate;
	/**
	 * The same object as the inherited camctrl, kept under its concrete type so that
	 * camera-specific members such as lst_exposureMode can be reached.
	 */
	AlliedVisionTecCMC4000Control pan_camctrl;
    /**
     * The outer card holds a Capture box, which wraps card0, and the Preset panel; card0 holds the
     * Note, Buf, Res and Trig pages.
     */
    MuiCard card;
	MuiCard card0;
// ---------------------------------------------------------------------
/**
	Create panel.

	@param	options MuiPanel options.
	@param	camlinkconfig camera model.
	@param	submodel camera submodel.
	@param	title title of the camera control box.
*/
public PIXCIDXXAlliedVisionTecCMC4000Adjust(
	MuiFrame frame,
	Kpxlib pxd,
	VideoImageObj vdo,
	ImageVorkerVideo vw,
	int options,
	int camlinkconfig,
	int submodel,
	String title)
{
	// getUnitID is first used after this call, and every keeper array is indexed by it.
	super(frame, pxd, vdo, vw, true, options);

	this.submodel = submodel;
	this.model = camlinkconfig;

	/* reset or create saved camera state: */
	if ((options & 1) != 0
	|| PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.camstate[getUnitID()] == null)
		PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.camstate[getUnitID()] = new AlliedVisionTecCMC4000State();

	/* restore saved adjustment state, unless reset: */
	if ((options & 1) == 0
	&& PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.adjstate[getUnitID()] != null)
		captadjparms =
		adjstate = (PIXCIDXXAlliedVisionTecCMC4000State) PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.adjstate[getUnitID()].clone();
	else
		captadjparms =
		adjstate = new PIXCIDXXAlliedVisionTecCMC4000State();

	/* */
	if ((options & 4) != 0
	|| PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.rs232parm[getUnitID()] == null)
		PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	/* */
	if ((options & 4) != 0
	|| PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.camlinkparm[getUnitID()] == null)
		PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.camlinkparm[getUnitID()] =
		new KxclibCamLinkSerialControlParms(vdo != null);
	/* */
	if ((options & 4) != 0
	|| PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.clserparm[getUnitID()] == null)
		PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.clserparm[getUnitID()] =
		new CamLinkCOMSerialControlParms("EPX", 8);

	// This clone is never null, because the slot was created above whenever it was empty or option
	// bit 1 asked for a reset; the keeper's copy stays untouched until dispose.
	camstate = (AlliedVisionTecCMC4000State) PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.camstate[getUnitID()].clone();
	// When vdo is null, the COM-port serial control and its parameters are used; otherwise the
	// board's own serial link for this unit is used. With option 0x40, NOSHOWANDTELL is passed, so
	// showing is left to setHooks.
	camctrl = pan_camctrl = new AlliedVisionTecCMC4000Control(
		this,
		(AlliedVisionTecCMC4000State) camstate,
		vdo == null
		? PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.clserparm[getUnitID()]
		: PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.camlinkparm[getUnitID()],
		title, "",
		vdo == null
		? new CamLinkCOMSerialControl("EPX", 8)
		: new KxclibCamLinkSerialControl(pxd, getUnitID()),
		(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	// Supplies the translated text for this class's labels and tips.
	MoiFrases frases = new MoiFrases(getClass());

	((Kxclib) pxd).getKxcdevinfo(getUnitID());

	/* -----------------------------------------------
	Camera acquisition mode, mirrored to the camera control panel
	 *-----------------------------------------------*/
	lst_exposureMode =
	/**/new MuiListInput(this,
	/**/	new RefIntVar(((AlliedVisionTecCMC4000State) camstate).exposureMode),
	/**/		frases, "Camera Acquisition Mode", MuiStyle1.intWidth, true,
	/**/		32);
	/**/	lst_exposureMode.addItem(frases, "Continuous", 0x63);
	/**/	lst_exposureMode.addItem(frases, "IOD", IntX.CC(120, 119));
	/**/	lst_exposureMode.addItem(frases, "IOD w. Exp.", IntX.CC(120, 112));
	/**/	lst_exposureMode.addItem(frases, "IOD w. Exp. & Rate", IntX.CC(120, 226));
	lst_exposureMode.fixVar();
	/**/lst_exposureMode.setTip(frases
	/**/,("Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Allied Vision Technologies camera's manual for more information."));

	/* -----------------------------------------------
	Trigger mode
	 *-----------------------------------------------*/
	/**/dox_mode = new MuiDoxInput(this,
	/**/	new RefIntVar(adjstate.mode), -1, true,
	/**/	131072);
	/**/dox_mode.add(frases, "Single Shot", 's', true);
	/**/dox_mode.add(frases, "Continuous", 'c', true);
	/**/dox_mode.fixVar();
	/**/dox_mode.setTip(frases,
	/**/	("In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses."));

	/* -----------------------------------------------
	Trigger input
	 *-----------------------------------------------*/
	lst_triggerinput =
	/**/new MuiListInput(this,
	/**/	new RefIntVar(adjstate.trigger),
	/**/		frases, "Trigger Input", MuiStyle1.intWidth, true,
	/**/		32);
	/**/	lst_triggerinput.addItem(frases, "None", 'n');
	/**/	lst_triggerinput.addItem(frases, "Rising Edge", (int) '+');
	/**/	lst_triggerinput.addItem(frases, "Falling Edge", (int) '-');
	/**/	lst_triggerinput.addItem(frases, "Snap Button", "Button", (int) 'b');
	lst_triggerinput.fixVar();
	/**/lst_triggerinput.setTip(frases
	/**/,("In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger."));

	/* -----------------------------------------------
	Exposure pulse duration
	 *-----------------------------------------------*/
	/**/ni_exposure =
	/**/	new MuiNumInput(this,
	/**/		frases, "Controlled Exposure", null,
	/**/		new RefDblVar(adjstate.exposure),
	/**/		new MoiConstraintDblTime(25.6, 1024.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 40.0),
	/**/		new MoiStrDblTime(
	/**/			102, 3,
	/**/			MuiStyle1.intWidth,
	/**/			15,
	/**/			2, 1
			),
	/**/		new MoiIncDecDbl(10.000), MuiStyle1.intWidth,
	/**/		-1069481952);
	/**/ni_exposure.setTip(frases,	("In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses."));

	/* -----------------------------------------------
	Controlled frame rate
	 *-----------------------------------------------*/
	/**/ni_framerate =
	/**/	new MuiNumInput(this,
	/**/		frases, "Controlled Frame Rate", null,
	/**/		new RefDblVar(adjstate.framerate),
	/**/		new MoiConstraintDblFreq(1/200.0, 15.000),
	/**/		new MoiStrDblFreq(
	/**/			102, 3,
	/**/			MuiStyle1.intWidth,
	/**/			786438,
	/**/			262144, 262144
			),
	/**/		new MoiIncDecDbl(1.000), MuiStyle1.intWidth,
	/**/		-1069481952);
	/**/ni_framerate.setTip(frases,
	/**/	("In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses."));

	/**/ni_trigerate =
	/**/	new MuiNumInput(this,
	/**/		frases, "Min. Retrigger Period", null,
	/**/		new RefDblVar(adjstate.framerate),
	/**/		new MoiConstraintDblFreq(1/200.0, 15.000),
	/**/		new MoiStrDblFreq(
	/**/			102, 3,
	/**/			MuiStyle1.intWidth,
	/**/			786528,
	/**/			64, 262144
			),
	/**/		new MoiIncDecDbl(0.010), MuiStyle1.intWidth,
	/**/		-1069481952);

	/**/flp_framerate = new MuiFlip();
	/**/flp_framerate.addFlip('f', ni_framerate);
	/**/flp_framerate.addFlip('t', ni_trigerate);

	// Runs only after every widget exists, because with a null source it reads all of them into
	// adjstate, both frame-rate inputs included.
	getMuiInput(null);			/* input Mui data */
	setMuiDisable(camstate);	/* disable unconnected Mui items */

	/**/MuiBoxN trigBox =
	/**/	new MuiBoxN(
	/**/		frases, "Trigger",
	/**/		new GridBagLayout(),
	/**/		 3407872);
	/**/	AwtX.gridBagAdd(trigBox, 0, -1, 2,2, GridBagConstraints.EAST, lst_exposureMode);
	/**/	AwtX.gridBagAdd(trigBox, 1, -1, 1,1, GridBagConstraints.EAST, ni_exposure);
	/**/	AwtX.gridBagAdd(trigBox, 1, -1, 1,1, GridBagConstraints.EAST, flp_framerate);
	/**/	AwtX.gridBagAdd(trigBox, 1, -1, 1,1, GridBagConstraints.EAST, lst_triggerinput);
	/**/	AwtX.gridBagAdd(trigBox, 0, -1, 2,1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

	/**/MuiBoxN geoBox =
	/**/	new MuiBoxN(
	/**/		frases, "Resolution",
	/**/		new GridBagLayout(),
	/**/		3407872);
	/**/	if (ni_sharpen != null)
	/**/	AwtX.gridBagAdd(geoBox, 0, -1, 1,1, GridBagConstraints.EAST, ni_sharpen);
	/**/	if (lst_bayeralg != null)
	/**/	AwtX.gridBagAdd(geoBox, 0, -1, 1,1, GridBagConstraints.EAST, lst_bayeralg);
	/**/	AwtX.gridBagAdd(geoBox, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	/**/	AwtX.gridBagAdd(geoBox, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	/**/MuiBoxN noteBox =
	/**/	new MuiBoxN(frases, ("Note"),
	/**/		new GridBagLayout(),
	/**/		 3407872);
	// The Note page is added to card0 only when option bit 2 is clear; otherwise this box is never
	// shown.
	addPreliminaryWarning(noteBox);

	/**/card0 = new MuiCard(393216);
	/**/if ((options & 2) == 0) {
	/**/	card0.addCard(frases, "!!", "Capt !!", noteBox);
	/**/}
	/**/	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	/**/	card0.addCard(frases, "Res", "Capt Res", geoBox);
	/**/	card0.addCard(frases, "Trig", "Capt Trig", trigBox);

    /**/card = new MuiCard(1310720);
    /**/card.addCard(frases, "Capt",
    /**/	new MuiBox1(frases, "Capture",
	/**/		new MuiBorderPanel(null, null, card0, null, box_live)));
    /**/card.addCard(frases, "Preset", pan_saved);

	/**/	swingSetLayout(new BorderLayout());
	/**/	swingAdd("East",
	/**/		new MuiBox1(title, pan_camctrl));
	/**/	swingAdd("Center",
	/**/		new MuiBox1(
				(vdo == null)
				? pxd.getBoardName()
				: pxd.modelName(pxd.getConfModel(vdo.getUnitID()), true),
	/**/			card));

	// Packing, placement and display follow the whole layout, so the window is sized to its final
	// content.
	pack();
	setDefaultLocation();
	setVisible(true);

	// With option 0x40 set, hook registration is left to a later call of the overridden setHooks.
	if ((options & 0x40) == 0)
	super.setHooks();
}
// ---------------------------------------------------------------------
/**
	Set dialogs, buttons and other objects associated with actions provided
	by this class.
*/
protected void setHooks() {
	// With 0x40 set, the camera panel was built with NOSHOWANDTELL, so it is shown here, before
	// the base hooks are set.
	if ((_options & 0x40) != 0
	&& pan_camctrl instanceof AlliedVisionTecCMC4000Control) {
	/**/	pan_camctrl.showAndTell();
	}

	super.setHooks();
}

// ---------------------------------------------------------------------
/**
	Remove dialogs, buttons and other objects associated with actions provided
	by this class.
*/
public void dispose() {
	// Saves the unit's settings to the keeper while the camera panel still exists. If the camera
	// state is of another class, the old saved state is kept. Each of the three serial-parameter
	// slots is overwritten only when the class of the panel's current parameters matches the class
	// of that slot's object, so only the kind of channel in use is updated.
	if (pan_camctrl != null) {
	/**/	try {
	/**/	PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.camstate[getUnitID()] = (AlliedVisionTecCMC4000State) pan_camctrl.getCameraState();
	/**/	} catch (ClassCastException e) {}
	/**/	if (pan_camctrl.getRS232Parms().getClass().getName()
	/**/		.equals(PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
	/**/	PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
	/**/	if (pan_camctrl.getRS232Parms().getClass().getName()
	/**/		.equals(PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
	/**/	PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
	/**/	if (pan_camctrl.getRS232Parms().getClass().getName()
	/**/		.equals(PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.clserparm[getUnitID()].getClass().getName()))
	/**/	PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
		// Stores a clone, so changes made to adjstate after this point cannot alter the saved
		// copy.
		PIXCIDXXAlliedVisionTecCMC4000Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXAlliedVisionTecCMC4000State) adjstate.clone();
	}

	// The camera panel is disposed only after its state and parameters have been read above.
	if (pan_camctrl != null) {
		pan_camctrl.dispose();
	}

	// Runs last, after this class's own saving and cleanup.
	super.dispose();
	}

// ---------------------------------------------------------------------
/**
	Get adjustment panel type for this board's current adjustment panel.
	Overrides XCAPCaptureAdjustPanel.
*/
public static int getAdjustPanelType() {
	// Reports the custom camera panel type, where PIXCIDXXAdjust reports TYPEDEFAULT.
	return TYPECAMERACUSTOM;
}

// overrides:

	void getMuiInput(Object src){
/**/	adjstate.mode = dox_mode.getTheVar().get();
/**/	adjstate.trigger = lst_triggerinput.getTheVar().get();
/**/	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
/**/	if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
/**/	if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	// Both frame rate widgets feed adjstate.framerate. With src null both are read, and the
	// retrigger widget, read last, wins. A src naming one of them reads only that one.
	super.getMuiInput(src);
	}

	/**
	 * Both frame-rate inputs get the same adjstate.framerate. The mode list is loaded from the
	 * camera state rather than from adjstate, so it shows what the camera panel holds.
	 */
	void setMuiInput() {
		/**/	lst_exposureMode.updateVar(((AlliedVisionTecCMC4000State) camstate).exposureMode);
		/**/	ni_exposure.updateVar(adjstate.exposure);
		/**/	ni_framerate.updateVar(adjstate.framerate);
		/**/	ni_trigerate.updateVar(adjstate.framerate);

		lst_triggerinput.updateVar(adjstate.trigger);
		/**/	dox_mode.updateVar(adjstate.mode);

	/**/	super.setMuiInput();
	}

	/**
	 * The mirrored mode list is active only while the camera panel reports its channel as open or
	 * offline.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate){
		/**/	AlliedVisionTecCMC4000State myQS = (AlliedVisionTecCMC4000State) camstate;
		lst_exposureMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		super.setMuiDisable(camstate, vidstate);
	}

	/**
	Apply constraints to Mui items.
	*/
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
		/**/	AlliedVisionTecCMC4000State myQS = (AlliedVisionTecCMC4000State) camstate;
		super.setMuiConstraints(camstate, vidstate);
	}

	/**
		Handle action request for Mui item.
	*/
	public void muiAction(Object input, Object event, Object extra){
		// A choice in the mirrored mode list is copied into the camera panel's own list and then
		// handled by that panel. The early return keeps the choice out of adjstate and away from
		// the base action handler.
		if (input == lst_exposureMode) {
			pan_camctrl.lst_exposureMode.updateVar(lst_exposureMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_exposureMode, null);
			return;
		}
	/**/	if (input instanceof MuiInput)
	/**/		getMuiInput(input);

		// Any other input was first read with itself as the source, so moving one frame-rate input
		// cannot overwrite framerate with the value of the other input.
		super.muiAction1(input, event);
	}

	/**
	 * Derives camera settings from the video format. For example, a pixelheight[0] of 2 and a
	 * yviddim[1] of 1000 give an aoiHeight of 2000. clMode becomes 'd' when boardspercamera is 2
	 * and 's' otherwise.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate){
		AlliedVisionTecCMC4000State myQS = (AlliedVisionTecCMC4000State) camstate;

		int subsample = vidstate.vidformat.pixelwidth[0];
		int prescalev = vidstate.vidformat.pixelheight[0];
		myQS.subsample = vidstate.vidformat.pixelheight[0];

/**/	myQS.aoiHeight = prescalev * vidstate.vidformat.yviddim[1];
/**/	myQS.clMode =
/**/			vidstate.vidformat.boardspercamera == 2
/**/			? (int) 'd'
/**/			: (int) 's';

		// The base class runs before uploadCameraToFormat, so the upload bytes are appended only
		// after the base class has updated camstate and vidstate.
		framemode(vidstate);
		super.formatToCameraAndWidgets(camstate, vidstate);
		uploadCameraToFormat(camstate, vidstate);
	}

	/**
	 * The steps run in the same order as in formatToCameraAndWidgets, with ratecalc first, and the
	 * serial upload is appended last.
	 */
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object src){
		/**/	AlliedVisionTecCMC4000State myQS = (AlliedVisionTecCMC4000State) camstate;

		ratecalc(camstate, vidstate);
		framemode(vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, src);
		uploadCameraToFormat(camstate, vidstate);
	}

	private void ratecalc(CameraState camstate, Kpxvidstate vidstate){
	}

	private void framemode(Kpxvidstate vidstate){
		AlliedVisionTecCMC4000State camstateqs = (AlliedVisionTecCMC4000State) camstate;
	}

	/** upload all serial control loaded via upload registers */
	private void uploadCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {
		// Without a camera panel there is no upload stream, so the serial control data is left as
		// it is.
		if (pan_camctrl == null)
			return;
	/**/ try {

		// Counts the bytes of the reset, transmit-EOT, receive-EOT and init segments at the front
		// of cntldata8. Only these bytes are kept, and any earlier upload bytes after them are
		// replaced. For example, counts of 4, 1, 1 and 10 give 16 bytes; a 20-byte upload then
		// makes a 36-byte array with cntlcntadj set to 20.
		int initcntl = vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot + vidstate.camcntl.cntlcntrcveot
		/**/	 + vidstate.camcntl.cntlcntinit;
		byte uploadcntl[] = pan_camctrl.getUploadDataStream();
		byte data1[] = new byte[initcntl + uploadcntl.length];
		System.arraycopy(vidstate.camcntl.cntldata8, 0, data1, 0, initcntl);
		System.arraycopy(uploadcntl, 0, data1, initcntl, uploadcntl.length);

		vidstate.camcntl.cntldata8 = data1;
		vidstate.camcntl.cntlcntadj = uploadcntl.length;
		// The receive timeout and the retry count are only ever raised. The retry count becomes at
		// least the upload's own retry count plus one.
		vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
		/**/ pan_camctrl.getUploadDataTimeout());
		vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
		/**/ pan_camctrl.getUploadDataRetries() + 1);
	/**/ } catch (SerialControlException e) {
	/**/	ErrLog.post(this, e);
		}
	}

	/** download all serial control loaded via upload registers */
	void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
		// Only control mode 4 with a non-empty upload segment carries bytes to hand back.
		if (camcntl.cntlmode != 4
		|| camcntl.cntlcntadj == 0)
			return;

	/**/ try {
		// Reverses the upload step: it copies the cntlcntadj bytes that follow the four leading
		// segments. With the example above, that is 20 bytes starting at offset 16.
		byte uploadcntl[] = new byte[camcntl.cntlcntadj];
		System.arraycopy(camcntl.cntldata8,
		/**/camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit, uploadcntl, 0,
		/**/uploadcntl.length);
		pan_camctrl.setUploadDataStream(uploadcntl);
	/**/ } catch (SerialControlException e) {
	/**/	ErrLog.post(this, e);
		}
	}

	/** Return true if current AOI format corresponds to full frame AOI for camera */
	protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate vidstate){
		// True only when both AOI dimensions equal the camera's maximum, that is, at full frame.
		AlliedVisionTecCMC4000State camstatev = (AlliedVisionTecCMC4000State) camstate;
		return camstatev.aoiWidth == camstatev.MAXWIDTH
		&& camstatev.aoiHeight == camstatev.MAXHEIGHT;
	}

	/** Return true unless current AOI format corresponds to full frame AOI for camera */
	protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate vidstate){
		// Always the opposite of isCaptureSubEnabled, so exactly one of the two returns true.
		AlliedVisionTecCMC4000State camstatev = (AlliedVisionTecCMC4000State) camstate;
		return camstatev.aoiWidth == camstatev.MAXWIDTH
		&& camstatev.aoiHeight == camstatev.MAXHEIGHT ? false : true;
	}

// ====================================================================
}
