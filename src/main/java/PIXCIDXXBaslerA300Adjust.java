/*
 * Builds and runs a capture-adjustment panel for one frame-grabber unit driving a camera from the
 * BaslerA300 family. It pairs a camera-control panel with trigger, rate, exposure and resolution
 * widgets, plus a white-balance panel on some submodels. The widget values live in adjstate. The
 * inherited framework calls the conversion methods: widgetsToCameraAndFormat and
 * cameraToFormatAndWidgets turn adjstate and camstate into the vidstate PRINC, exsync and prin
 * registers through ratecalc, and formatToCameraAndWidgets recovers them. Per-unit states and
 * serial parameters are cloned out of the shared keeper on construction and written back in
 * dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerA300Adjust extends XCAPCaptureAdjustPanel
	    implements MuiInputee {

	/**
	 * Shared per-unit store, indexed by getUnitID(), that carries camera state, adjust state,
	 * serial parameters and white-balance parameters from one panel instance to the next.
	 */
	final PIXCIDXXBaslerA300Parms keeper =
	    PIXCIDXXBaslerA300Parms.keeper;
	MuiDoxInput		dox_trigmode;
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate, and flp_framerate shows
	 * only one of them at a time.
	 */
	MuiNumInput		ni_framerate;		/* Controlled */
	MuiNumInput		ni_exposure;		/* Controlled */
	MuiNumInput		ni_trigerate;		/* Minimum */
	MuiListInput		lst_triginput;
	MuiListInput		lst_expMode;
	MuiFlip			flp_framerate;

	/**
	 * Model code chosen by the caller; setModelAndWidgets and camPanelModelToName accept only 2349
	 * through 2358 and throw IllegalArgumentException for anything else.
	 */
	int			submodel;
	PIXCIDXXBaslerA300State	adjstate = null;

	CameraControlRS232	pan_camctrl;

	/**
	 * The card and card0 fields stay null until near the end of the constructor, so setMuiDisable
	 * checks them before switching cards.
	 */
	MuiCard			card;
	MuiCard			card0;
	MuiBoxN			box_trig;


	/**
	 * Construction order matters: saved or fresh states come first, then the control panel, then
	 * the widgets, then the model limits, which need ni_framerate and ni_trigerate to exist, then
	 * the enable rules and layout. Option bit 0x01 discards saved camera and adjust state, bit
	 * 0x04 discards saved serial parameters, and bit 0x40 defers hook installation and the
	 * show-and-tell step.
	 */
	public			PIXCIDXXBaslerA300Adjust(
				    MuiFrame		frame,
				    Kpxlib		pxlib,
				    VideoImageObj	image,
				    ImageVorkerVideo	vorker,
				    int			options,
				    int			submodel,
				    String		dxname
				) {
	    super(frame, pxlib, image, vorker, true, options); {
		MoiFrases		frases;

		this.submodel = submodel;
		// A fresh camera state is made when bit 0x01 is set or when nothing has been saved yet, so
		// keeper.camstate is never null after this point; the clone further down relies on that.
		if ((options & 0x01) != 0 ||
		    keeper.camstate[getUnitID()] == null) {
		    keeper.camstate[getUnitID()] = new BaslerA300State();
		}

		// The saved adjust state is cloned rather than shared, so edits affect the keeper only
		// once dispose writes them back.
		if ((options & 0x01) == 0 &&
		    keeper.adjstate[getUnitID()] != null) {
		    captadjparms = adjstate = (PIXCIDXXBaslerA300State)
			keeper.adjstate[getUnitID()].clone();
		} else {
		    captadjparms = adjstate = new PIXCIDXXBaslerA300State();
		}

		// Bit 0x04 or a missing entry recreates the serial-port parameters, much as camstate is
		// handled above.
		if ((options & 0x04) != 0 ||
		    keeper.rs232parm[getUnitID()] == null) {
		    keeper.rs232parm[getUnitID()] =
			new RS232SerialControlParms();
		}
		if ((options & 0x04) == 0 &&
		    keeper.camlinkparm[getUnitID()] != null) {
		    // Reused Camera Link parameters are reopened when there is an image, unless the saved
		    // ctrlmode is OFFLINE.
		    if (image != null &&
			keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
			keeper.camlinkparm[getUnitID()].open = 1;
		    }
		} else {
		    keeper.camlinkparm[getUnitID()] =
			new KxclibCamLinkSerialControlParms(
				image != null);
		}

		// The panel edits a clone of the shared camera state; dispose stores the control panel's
		// state back into the keeper.
		camstate = (BaslerA300State)
		    keeper.camstate[getUnitID()].clone();
		// Submodels 2349 to 2352 drive the camera through the saved RS232 parameters. Every other
		// submodel goes through the grabber's Camera Link serial channel, or through the nullPxlib
		// objects when no image is open.
		if (submodel == 2350 ||
		    submodel == 2349 ||	/* Mono version of Color */
		    submodel == 2352 ||
		    submodel == 2351) {	/* Mono version of Color */
		    camctrl = pan_camctrl = new BaslerA300Control(
			this,
			(BaslerA300State) camstate,
			keeper.rs232parm[getUnitID()],
			dxname,
			camPanelModelToName(submodel),
			null,
			(options & 0x40) != 0
			    ? CameraControlPanel.NOSHOWANDTELL
			    : 0
		    );
		} else {
		    camctrl = pan_camctrl = new BaslerA300Control(
			this,
			(BaslerA300State) camstate,
			(image == null)
			    ? nullPxlibCameraLinkSerialControlParms()
			    : keeper.camlinkparm[getUnitID()],
			dxname,
			camPanelModelToName(submodel),
			(image == null)
			    ? nullPxlibCameraLinkSerialControl()
			    : new KxclibCamLinkSerialControl(pxlib,
				(image != null) ? image.getUnitID() : 0),
			(options & 0x40) != 0
			    ? CameraControlPanel.NOSHOWANDTELL
			    : 0
		    );
		}

	        // Every widget is given this as its listener, so each change reaches muiAction.
	        frases = new MoiFrases(getClass()); {

		    // Mirrors the control panel's exposure-mode list. It binds to camstate.expMode, while
		    // the other widgets here bind to adjstate fields.
		    lst_expMode = new MuiListInput(
			this,
			new RefIntVar(((BaslerA300State)camstate).expMode),
			frases,
			"Camera Exp. Mode",
			MuiStyle.intWidth,
			true,
			32
		    );
		    lst_expMode.addItem(frases, "Free Run Prog.",
			    IntX.CC('p', 'f'));
		    lst_expMode.addItem(frases, "ExSync Level",
			    IntX.CC('l', 'x'));
		    lst_expMode.addItem(frases, "ExSync Prog.",
			    IntX.CC('p', 'x'));

		    lst_expMode.fixVar();
		    lst_expMode.setTip(frases,
			    "Camera's operating mode; a duplicate of the"+
			    " Exposure Mode control for convenience."+
			    " See the Basler camera's manual for more"+
			    " information.");



		    // Items are keyed by char: 's' and 'c' are the trigmode values that setMuiDisable,
		    // widgetsToCameraAndFormat and framemode test.
		    dox_trigmode = new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072
		    );
		    dox_trigmode.addItem(frases, "Single Shot", 's', true);
		    dox_trigmode.addItem(frases, "Continuous", 'c', true);
		    dox_trigmode.fixVar();
		    dox_trigmode.setTip(frases,
			    "In camera modes where initiation of each"+
			    " exposure is controlled externally (to the"+
			    " camera), whether the frame grabber is to"+
			    " continuously generate periodic exposure"+
			    " pulses.");

		    // The char keys 'n', '+', '-' and 'b' are the triginput values that
		    // widgetsToCameraAndFormat translates into PRINC bits 0x01, 0x02 and 0x10.
		    lst_triginput = new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			frases,
			"Trigger Input",
			MuiStyle.intWidth,
			true,
			32
		    );
		    lst_triginput.addItem(frases, "None", 'n');
		    lst_triginput.addItem(frases, "Rising Edge", '+');
		    lst_triginput.addItem(frases, "Falling Edge", '-');
		    lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
		    lst_triginput.fixVar();
		    lst_triginput.setTip(frases,
			    "In camera modes where initiation of each"+
			    " exposure is controlled externally (to the"+
			    " camera), how each single exposure is to be"+
			    " triggered: By clicking Snap (no external"+
			    " trigger), the rising edge of an external"+
			    " trigger, or the falling edge of an external"+
			    " trigger.");



		    // Frequency limits of 0.003 to 80 are only initial values; setModelAndWidgets replaces
		    // them per submodel.
		    ni_framerate = new MuiNumInput(
			this,
			frases,
			"Controlled Frame Rate",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.003, 80.0),
			new MoiStrDblFreq(
			    'f',
			    3,
			    MuiStyle.intWidth,
			    0x0C0006,
			    0x040000,
			    0x040000
			),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952
		    );
		    ni_framerate.setTip(frases,
			    "In camera modes where the initiation of each"+
			    " exposure is controlled externally (to the"+
			    " camera) and where the frame grabber is"+
			    " generating periodic exposure pulses, the"+
			    " period, or rate, of the exposure pulses.");

		    // Shares adjstate.framerate with ni_framerate but has its own display options;
		    // flp_framerate shows this one while the trigger input is an edge.
		    ni_trigerate = new MuiNumInput(
			this,
			frases,
			"Min. Retrigger Period",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.003, 80.0),
			new MoiStrDblFreq(
			    'f',
			    3,
			    MuiStyle.intWidth,
			    0x0C0060,
			    32,
			    0x040000
			),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952
		    );

		    ni_trigerate.setTip(frases,
			    "The minimum period after application of one"+
			    " trigger during which any additional triggers to"+
			    " the frame grabber are ignored.");

		    // Exposure is held in microseconds. The upper limit works out to 4·2^7·2^16/62.5 =
		    // 536870.912.
		    ni_exposure = new MuiNumInput(
			this,
			frases,
			"Controlled Exposure",
			null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
			    0.064,
			    (4.0*Math.pow(2.0, 7.0)*Math.pow(2.0, 16.0))/62.5
			),
			new MoiStrDblTime(
			    'f',
			    3,
			    MuiStyle.intWidth,
			    0x00000F,
			    1,
			    1
			),
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth,
			-1069481952
		    );
		    ni_exposure.setTip(frases,
			    "In camera modes where the duration of each"+
			    " exposure is controlled externally (to the"+
			    " camera) and by the frame grabber, the duration"+
			    " of the exposure pulses.");


		    // Only these five submodels get the white-balance panel and the sharpen and Bayer
		    // widgets; the other submodels leave pan_whitebalance2 null, which the layout and
		    // dispose check.
		    if (submodel == 2350 ||
		        submodel == 2352 ||
		        submodel == 2354 ||
		        submodel == 2356 ||
		        submodel == 2358) {
			pan_whitebalance2 = new WhiteBalance2Panel(
			    pan_camctrl, pxlib, image, vorker,
			    keeper.wbparm[getUnitID()],
			    513
			);
		        addBayerSharpenWidget(frases);
		        addBayerAlgWidget(frases);
		    }


		    // setMuiDisable picks the face: 't' for an edge trigger input, 'f' otherwise.
		    flp_framerate = new MuiFlip();
		    flp_framerate.addFlip('f', ni_framerate);
		    flp_framerate.addFlip('t', ni_trigerate);

		    // Must run after the rate widgets exist, because it sets their constraints and clamps
		    // adjstate.framerate to the submodel's limit.
		    setModelAndWidgets();

		    // Passing null copies every widget into adjstate before the first enable pass reads
		    // it.
		    getMuiInput(null);
		    setMuiDisable(camstate);
	    // Widgets stack one per row in adding order (gridy -1), right-aligned.
	    box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
		3407872); {
		AwtX.gridBagAdd(box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			lst_expMode);
		AwtX.gridBagAdd(box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));
	    }
    {
	MuiBoxN box_capt_res = new MuiBoxN(frases, "Resolution",
	    new GridBagLayout(), 3407872); {
		// The sharpen and Bayer widgets are added only when present, which depends on the submodel
		// branch above.
		if (ni_sharpen != null) {
		    AwtX.gridBagAdd(box_capt_res,
			    0,
			    -1,
			    1,
			    1,
			    GridBagConstraints.EAST,
			    ni_sharpen);
		}
		if (lst_bayeralg != null) {
		    AwtX.gridBagAdd(box_capt_res,
			    0,
			    -1,
			    1,
			    1,
			    GridBagConstraints.EAST,
			    lst_bayeralg);
		}
		AwtX.gridBagAdd(box_capt_res,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_capt_res,
			0,
			-1,
			1,
			1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoisub);
	}

	// card0 holds the capture sub-pages; setMuiDisable selects its "Trig" page by this name.
	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Res", "Capt Res", box_capt_res);
	card0.addCard(frases, "Trig", "Capt Trig", box_trig);
    }

	    // Top-level pages. The name "Capt" must match the name setMuiDisable uses to reveal newly
	    // enabled trigger controls.
	    card = new MuiCard(1310720);
	    card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
		new MuiBorderPanel(null, null, card0, null, box_live)
	    ));
	    card.addCard(frases, "Preset", pan_saved);
	    if (pan_whitebalance2 != null) {
		card.addCard(
			frases,
			"Color",
			new MuiBox1(frases, "White Balance", pan_whitebalance2)
		);
	    }

		}
		// The camera-control panel sits on the east side; the centre box is titled with the
		// configured model name when an image exists, or the board name otherwise.
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.EAST,
			new MuiBox1(dxname, pan_camctrl));
		swingAdd(BorderLayout.CENTER,
			new MuiBox1(
			    (image != null)
				? pxlib.modelName(
				    pxlib.getConfModel(image.getUnitID()),
				    true
				) : pxlib.getBoardName(),
			    card));

		pack();
		setDefaultLocation();
		setVisible(true);
		// With bit 0x40 set, hooks are not installed here and are left to a later setHooks call,
		// which then also runs showAndTell.
		if ((options & 0x40) == 0) {
		    super.setHooks();
		}
	    }
	}

	/**
	 * Runs showAndTell on the control panel only when bit 0x40 deferred it at construction, then
	 * installs the inherited hooks.
	 */
	protected void		setHooks() {
	    if ((_options & 0x40) != 0 &&
	        pan_camctrl instanceof BaslerA300Control) {
		((BaslerA300Control) pan_camctrl).showAndTell();
	    }
	    super.setHooks();
	}

	/**
	 * Writes the working states back into the keeper so the next panel for this unit resumes from
	 * them. This has to happen before pan_camctrl.dispose().
	 */
	public void		dispose() {
	    if (pan_camctrl != null) {
		try {
		    // If the control panel's state is not a BaslerA300State, the earlier keeper entry is
		    // kept.
		    keeper.camstate[getUnitID()] = (BaslerA300State)
			pan_camctrl.getCameraState();
		} catch (ClassCastException e) { }
		// The control panel's parameters are stored only into the keeper slot whose class name
		// matches, the RS232 slot or the Camera Link slot, so the cast that follows cannot fail.
		if (pan_camctrl.getRS232Parms()
		        .getClass().getName().equals(
			keeper.rs232parm[getUnitID()]
			    .getClass().getName())) {
		    keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)
			pan_camctrl.getRS232Parms();
		}
		if (pan_camctrl.getRS232Parms()
			.getClass().getName().equals(
				keeper.camlinkparm[getUnitID()]
					.getClass().getName())) {
		    keeper.camlinkparm[getUnitID()] =
			(KxclibCamLinkSerialControlParms)
			    pan_camctrl.getRS232Parms();
		}
		// Stores a clone so the keeper does not share this panel's live adjstate.
		keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerA300State)
		    adjstate.clone();
	    }
	    if (pan_camctrl != null) {
		pan_camctrl.dispose();
	    }
	    if (pan_whitebalance2 != null) {
		keeper.wbparm[getUnitID()] = pan_whitebalance2
		    .getParmsCopy();
	    }
	    super.dispose();
	}

	public static int	getAdjustPanelType() {
	    return TYPECAMERACUSTOM;
	}

	/**
	 * Collects the trigger box contents together with the exposure-mode list for the inherited
	 * snapParameters.
	 */
	protected void		snapExsyncParameters(
				    RefString		ret,
				    Object[]		args
				) {
	    snapParameters(ret, args,
			    box_trig,
			    lst_expMode);
	}

	/**
	 * Copies widget values into adjstate. The framerate field is taken only from the widget that
	 * fired, or from both when source is null, as in the constructor's first call.
	 */
	void			getMuiInput(
				    Object		source
				) {
	    adjstate.trigmode = dox_trigmode.getTheVar().get();
	    adjstate.triginput = lst_triginput.getTheVar().get();
	    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar())
		.get();
	    if (source == null || source == ni_framerate) {
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	    }
	    if (source == null || source == ni_trigerate) {
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	    }
	    super.getMuiInput(source);
	}

	/**
	 * Reverse of getMuiInput. Exposure mode comes from camstate, and both rate widgets show the
	 * same adjstate.framerate.
	 */
	void			setMuiInput() {
	    lst_expMode.updateVar(
		((BaslerA300State) camstate).expMode
	    );
	    dox_trigmode.updateVar(adjstate.trigmode);
	    ni_framerate.updateVar(adjstate.framerate);
	    ni_trigerate.updateVar(adjstate.framerate);
	    ni_exposure.updateVar(adjstate.exposure);
	    lst_triginput.updateVar(adjstate.triginput);
	    super.setMuiInput();
	}

	/**
	 * Applies enable rules from the current exposure mode and trigger settings. When a rule newly
	 * enables any trigger-page control, the panel brings that page forward.
	 */
	void			setMuiDisable(
				    CameraState		camstate,
				    Kpxvidstate		vidstate
				) {
	    BaslerA300State st = (BaslerA300State) camstate;
	    boolean a;
	    boolean f1;
	    boolean f2;
	    boolean f3;
	    boolean f4;
	    boolean l;

	    // Keeps the previous active flags so that controls which go from inactive to active can be
	    // detected below.
	    lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	    a = dox_trigmode.getActive();
	    f1 = ni_framerate.getActive();
	    f2 = ni_exposure.getActive();
	    f3 = lst_triginput.getActive();
	    f4 = ni_trigerate.getActive();
	    l = pan_camctrl.isChannelOpenOrOffline();
	    // In the 'p','f' mode ("Free Run Prog.") the trigger mode and trigger input are disabled,
	    // which matches the forced values in cameraToFormatAndWidgets.
	    dox_trigmode.setActive(
		(l && st.expMode != IntX.CC('p', 'f')), 0);
	    // The controlled frame rate applies only to continuous mode with no trigger input and
	    // outside free run, for example trigmode 'c', triginput 'n'.
	    ni_framerate.setActive(
		(l && adjstate.triginput == 'n' &&
		    adjstate.trigmode == 'c' &&
		    st.expMode != IntX.CC('p', 'f')), 0);
	    // Exposure is editable only in the 'l','x' mode ("ExSync Level"), where the grabber pulse
	    // width sets the exposure.
	    ni_exposure.setActive(
		(l && st.expMode == IntX.CC('l', 'x')), 0);
	    lst_triginput.setActive(
		(l && st.expMode != IntX.CC('p', 'f')), 0);
	    // Unlike the other rules, this one does not depend on the channel being open.
	    ni_trigerate.setActive(
		(adjstate.triginput == '+' || adjstate.triginput == '-'), 0);
	    flp_framerate.setFlip(
		(adjstate.triginput == '+' || adjstate.triginput == '-')
		    ? 't' : 'f');

	    // If any control became active in this pass, show Capt/Trig so the user sees it. An
	    // unknown card name throws IllegalArgumentException, which is ignored.
	    if ((!a && dox_trigmode.getActive()) ||
	        (!f1 && ni_framerate.getActive()) ||
	        (!f2 && ni_exposure.getActive()) ||
	        (!f3 && lst_triginput.getActive()) ||
	        (!f4 && ni_trigerate.getActive())) {
		try {
		    if (card != null && card0 != null) {
			card.setCard("Capt"); card0.setCard("Trig");
		    }
		} catch (IllegalArgumentException e) { }
	    }
	    super.setMuiDisable(camstate, vidstate);
	}

	/**
	 * A change to the exposure-mode list is forwarded to the control panel's own list and handler,
	 * so camera state changes in one place only. Every other MuiInput is copied into adjstate
	 * before the inherited handling.
	 */
	public void		muiAction(
				    Object		caller,
				    Object		reason,
				    Object		arg) {
	    if (caller == lst_expMode) {
		((BaslerA300Control) pan_camctrl)
		    .lst_expMode.updateVar(
			lst_expMode.getTheVar().get()
		    );
		((BaslerA300Control) pan_camctrl)
		    .muiAction(((BaslerA300Control) pan_camctrl)
			    .lst_expMode, null, null);
	    } else {
		if (caller instanceof MuiInput) {
		    getMuiInput(caller);
		}
		super.muiAction1(caller, reason);
	    }
	}

	/**
	 * Sets the pixel-clock value and rate limits for the submodel and clamps adjstate.framerate
	 * into range; for example, 100 becomes 30 on 2357 or 2358. It is re-run before every timing
	 * conversion so camclock tracks the current outputMode.
	 */
	private void		setModelAndWidgets() {
	    BaslerA300State st = (BaslerA300State) camstate;

	    switch (submodel) {
	    case 2349:
	    case 2350:
		    adjstate.camclock = 1.8e7;
		    ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 80.0));
		    ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 80.0));
		    // Clamping keeps ratecalc from getting a rate the widget would refuse.
		    adjstate.framerate = Math.min(80.0,
			Math.max(0.003, adjstate.framerate));
		break;
	    case 2351:
	    case 2352:
		    adjstate.camclock = 1.8e7;
		    ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 80.0));
		    ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 80.0));
		    adjstate.framerate = Math.min(80.0,
			Math.max(0.003, adjstate.framerate));
		break;
	    case 2353:
	    case 2354:
		    adjstate.camclock = 1.8e7;
		    ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 80.0));
		    ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 80.0));
		    adjstate.framerate = Math.min(80.0,
			Math.max(0.003, adjstate.framerate));
		break;
	    case 2355:
	    case 2356:
		    adjstate.camclock = 1.8e7;
		    ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 80.0));
		    ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 80.0));
		    adjstate.framerate = Math.min(80.0,
			Math.max(0.003, adjstate.framerate));
		break;
	    case 2357:	// A201b-30fps
	    case 2358:	// A201bc-30fps
		    adjstate.camclock = 2.1e7;
		    ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 30.0));
		    ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.003, 30.0));
		    adjstate.framerate = Math.min(30.0,
			Math.max(0.003, adjstate.framerate));
		    // On 2357 and 2358 the clock also depends on outputMode bits 0x0F00: 0x0100 gives
		    // 4.2e7, 0x0200 gives 2.1e7, and other values keep the 2.1e7 set above.
		    switch (st.outputMode & 0x0F00) {
		    case 0x0100:	// 4:4:4
			adjstate.camclock = 4.2e7;
		    break;
		    case 0x0200:	// 4:2:2
			adjstate.camclock = 2.1e7;
		    break;
		    }
		break;
	    // The constructor calls this method, so an unsupported submodel makes construction fail.
	    default:
		// Unknown and unimplemented model
		throw new IllegalArgumentException();
	    }
	}

	void			setMuiConstraints(
				    CameraState		camstate,
				    Kpxvidstate		vidstate
				) {
	    BaslerA300State st = (BaslerA300State) camstate;

	    super.setMuiConstraints(camstate, vidstate);
	}

	/**
	 * Inverse of ratecalc: it rebuilds exposure, frame rate, trigger mode and trigger input in
	 * adjstate from the vidstate registers, then copies the AOI size into camstate.
	 */
	void			formatToCameraAndWidgets(
				    CameraState		camstate,
				    Kpxvidstate		vidstate
				) {
	    BaslerA300State st = (BaslerA300State) camstate;
	    double tick;
	    double texp;
	    double tframe;	// Period time
	    int xpdel;
	    int xframe;
	    int shift;

	    setModelAndWidgets();

	    // One count lasts 1024 clocks. At 1.8e7 that is about 56.889 µs.
	    tick = 1024.0/adjstate.camclock; // Camera clock timing
	    // Only the low 16 bits of each count are used, matching what ratecalc writes.
	    xpdel = vidstate.xcdxxformat.exsync & 0xFFFF;
	    xframe = vidstate.xcdxxformat.prin & 0xFFFF;
	    // The exponent sits in PRINC bits 7 to 9, so shift is 0 to 7 and each count is scaled by
	    // 2^shift.
	    shift = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
	    // For example, exsync 176, prin 44, shift 0 at 1.8e7 gives texp ≈ 10.012 ms and tframe ≈
	    // 2.503 ms, so framerate ≈ 1/(0.012516 + trt).
	    texp = xpdel*tick*Math.pow(2,shift);
	    tframe = xframe*tick*Math.pow(2,shift);

	    // Exposure in microseconds
	    adjstate.exposure = texp*1e6;

	    // Frame rate.
	    adjstate.framerate = 1.0/
		(texp + tframe + adjstate.trt);

	    // In the camera-programmed modes, exposure comes from camstate (scaled by 1e3 into
	    // microseconds) and not from the grabber counts.
	    if (st.expMode == IntX.CC('p', 'x')) {
		adjstate.exposure = st.exposure*1e3;
	    }
	    if (st.expMode == IntX.CC('p', 'f')) {
		adjstate.exposure = st.exposure*1e3;
		// A zero camera period leaves the rate computed from the counts, which avoids dividing by
		// zero.
		if (st.period != 0.0) {
		    adjstate.framerate = 1.0/st.period;
		}
		// The PRINC decoding below can still replace this triginput when the register bits match
		// one of its cases.
		adjstate.triginput = 'n';
	    }
	    // Trigger mode and (actual PRINC) trigger input
	    switch (vidstate.xcdxxformat.PRINC & 0x13) {
	    case 0x00:	// Snap button.
	    case 0x10:	// Snap button.
		    adjstate.triginput = 'b'; adjstate.trigmode = 's';
	        break;
	    case 0x01:	// Trigger (on rising edge).
	    case 0x03:	// Trigger (on rising edge).
		    adjstate.triginput = '+'; adjstate.trigmode = 's';
	        break;
	    case 0x02:	// Continuous.
	    case 0x12:	// Continuous.
		    adjstate.triginput = 'n'; adjstate.trigmode = 'c';
	        break;
	    case 0x11:	// Trigger (on falling edge).
	    case 0x13:	// Trigger (on falling edge).
		    adjstate.triginput = '-'; adjstate.trigmode = 's';
	        break;
	    default:
	        break;
	    }

	    // Recomputes field periodicity from the decoded trigger mode before the inherited
	    // conversion runs.
	    framemode(vidstate);
	    st.aoiHeight = vidstate.vidformat.yviddim[1];
	    st.aoiWidth = vidstate.vidformat.xviddim[1];
	    super.formatToCameraAndWidgets(camstate, vidstate);
	}

	/**
	 * Pushes camera state into the video format: pixel bits and packing from the low nibble of
	 * outputMode, pixels per clock from bits 0x0F00, and the AOI size. It then either computes
	 * grabber timing or, in free run, turns grabber triggering off.
	 */
	void			cameraToFormatAndWidgets(
				    CameraState		camstate,
				    Kpxvidstate		vidstate
				) {
	    BaslerA300State st = (BaslerA300State) camstate;

	    // pixbits takes the low nibble of outputMode as given; only the values 0x08 and 0x0A
	    // change the memory and dimension fields below.
	    vidstate.vidformat.dat.pixbits[0][0][0]
		    = st.outputMode & 0x0F;
	    vidstate.vidformat.dat.pixbits[0][0][1]
		    = st.outputMode & 0x0F;
	    switch (st.outputMode & 0x0F) {
	    case 0x08:
		vidstate.vidformat.dat.pixmems[0] = 1;
		vidstate.vidformat.xviddim[3] =
		    4;
		vidstate.vidformat.xdatdim[3] =
		    4;
	        break;
	    case 0x0A:
		vidstate.vidformat.dat.pixmems[0] = 2;
		vidstate.vidformat.xviddim[3] =
		    2;
		vidstate.vidformat.xdatdim[3] =
		    2;
	        break;
	    default:
	        break;
	    }

	    switch (st.outputMode & 0x0F00) {
	    case 0x0100:	// 4:4:4
		    vidstate.vidformat.is.pixelsperclock = 1;
	        break;
	    case 0x0200:	// 4:2:2
		    vidstate.vidformat.is.pixelsperclock = 2;
	        break;
	    default:
	        break;
	    }

	    vidstate.vidformat.yviddim[1]
		    = st.aoiHeight;
	    vidstate.vidformat.xviddim[1]
		    = st.aoiWidth;

	    // Converts the camera's 'p','x' exposure into microseconds before ratecalc uses it.
	    if (st.expMode == IntX.CC('p', 'x')) {
		adjstate.exposure = st.exposure*1e3;
	    }
	    if (st.expMode != IntX.CC('p', 'f')) {
		ratecalc(st, vidstate);
	    } else {
		// In free run the camera times itself, so the grabber is put in single-shot mode with no
		// trigger (bits 0x01 and 0x02 cleared) and both counts are set to 1.
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		vidstate.xcdxxformat.PRINC &= ~0x01;
		vidstate.xcdxxformat.PRINC &= ~0x02;
		vidstate.xcdxxformat.exsync = 1;
		vidstate.xcdxxformat.prin = 1;
	    }

	    // Bit 0x40 is cleared on every call, whatever the mode.
	    vidstate.xcdxxformat.PRINC &= ~0x40;
	    framemode(vidstate);
	}

	/**
	 * Rebuilds PRINC from scratch using the widget values and the widget that changed, then
	 * derives the counts and field periodicity. Bits 0x04 and 0x08 are always set.
	 */
	void			widgetsToCameraAndFormat(
				    CameraState		camstate,
				    Kpxvidstate		vidstate,
				    Object		caller
				) {
	    BaslerA300State st = (BaslerA300State) camstate;

	    vidstate.xcdxxformat.PRINC = 0x00;	// Reset from previous.
	    vidstate.xcdxxformat.EXSYNC = 0x00;	// Reset from previous.

	    vidstate.xcdxxformat.PRINC |= 0x04;
	    vidstate.xcdxxformat.PRINC |= 0x08;

	    // Choosing an edge or button input forces single shot, and choosing continuous forces no
	    // input, so the two widgets never disagree. This happens only when pxlib is present.
	    if (caller == lst_triginput && pxlib != null &&
		adjstate.triginput != 'n') {
		adjstate.trigmode = 's';
	    }
	    if (caller == dox_trigmode && pxlib != null &&
		adjstate.trigmode == 'c') {
		adjstate.triginput = 'n';
	    }

	    // Continuous trigger mode
	    if (adjstate.trigmode == 'c') {
		vidstate.xcdxxformat.PRINC |= 0x02;
	    }

	    // After an exposure edit the rate goes back to its maximum. ratecalc then gives the
	    // shortest period that fits: at 80 Hz with 20000 µs, 1/80 − 0.02 < 0, so the period count
	    // clamps to 1.
	    if (caller == ni_exposure) {
		adjstate.framerate = ((MoiConstraintDbl)
		    ni_framerate.getConstraints()).getMaxValue();
	    }

	    // Write trigger input and trigger polarity.
	    switch (adjstate.triginput) {
	    // An edge trigger sets bits 0x03 and uses 0x10 for polarity; formatToCameraAndWidgets
	    // decodes 0x03 as rising and 0x13 as falling.
	    case '+':	    // Trigger on rising edge
		    vidstate.xcdxxformat.PRINC |= 0x02;
		    vidstate.xcdxxformat.PRINC |= 0x01;
		    vidstate.xcdxxformat.PRINC &= ~0x10;
	        break;
	    case '-':	    // Trigger on falling edge
		    vidstate.xcdxxformat.PRINC |= 0x02;
		    vidstate.xcdxxformat.PRINC |= 0x01;
		    vidstate.xcdxxformat.PRINC |= 0x10;
	        break;
	    case 'b':	    // Trigger off button
		    vidstate.xcdxxformat.PRINC &= ~0x01;
		    vidstate.xcdxxformat.PRINC &= ~0x02;
	        break;
	    case 'n':	    // No trigger input
		    vidstate.xcdxxformat.PRINC &= ~0x01;
	        break;
	    default:
	        break;
	    }

	    // Adjust exposure and frame period times.
	    ratecalc(st, vidstate);

	    // Determine capture field type and period.
	    framemode(vidstate);

	    super.widgetsToCameraAndFormat(camstate, vidstate, caller);
	}

	/**
	 * Calculate Basler A300-compatible EXSYNC and PRIN values
	 * for the supplied camera settings and write them to vidstate.
	 */
	private void		ratecalc(
				    CameraState		camstate,
				    Kpxvidstate		vidstate
				) {
	    BaslerA300State st = (BaslerA300State) camstate;
	    double tick;
	    double texp;
	    double tframe;	// Period time
	    int shift;
	    double xpdel;
	    double xframe;

	    // Counts are zeroed first so no stale value survives if setModelAndWidgets throws.
	    vidstate.xcdxxformat.prin = 0;	// Reset from previous.
	    vidstate.xcdxxformat.exsync = 0;	// Reset from previous.

	    // Refreshes camclock, and clamps framerate, before the tick is computed.
	    setModelAndWidgets();

	    // Exposure in µs and the rate in Hz become counts of 1024 clocks. For example, 10000 µs at
	    // 80 Hz with trt 0 and clock 1.8e7 gives about 175.8 and 43.9, written as 176 and 44 with
	    // shift 0.
	    tick = 1024.0/adjstate.camclock; // Camera clock timing

	    // Exposure is in microseconds.
	    texp = adjstate.exposure/1e6;			// sec
	    // The period left after the exposure and trt is floored at zero when the exposure is
	    // longer than the frame period.
	    tframe = Math.max(0,
		1/adjstate.framerate -
			adjstate.trt -
			texp);	// sec

	    // Use the smallest exponent for which both counts
	    // fit in 16 bits.
	    xpdel = texp/tick;
	    xframe = tframe/tick;
	    shift = 0;
	    // Both counts are halved together and the exponent raised until both fit. For example, 5 s
	    // of exposure gives about 87890.6 counts, which halves to 43945.3 with shift 1.
	    while ((shift < 7) &&
		    ((int) xpdel > 0xFFFF ||
		        (int) xframe > 0xFFFF)) {
		xpdel /= 2;
		xframe /= 2;
		shift++;
	    }
	    // The exponent is a 3-bit field (PRINC bits 7-9, values 0..7), so at 7 the counts still
	    // too large are clamped to 0xFFFF.
	    if (shift >= 8 - 1) {
		shift = 8 - 1;
		xpdel = Math.min(xpdel, 0xFFFF);
		xframe = Math.min(xframe, 0xFFFF);
	    }
	    // With a trigger input the grabber does not time frames itself, so the period count is set
	    // to its minimum.
	    if (adjstate.triginput != 'n') {
		xframe = 1;
	    }

	    // Counts are kept at 1 or more, so zero exposure or zero period still gives a valid
	    // register value.
	    xpdel = Math.max(1, xpdel);
	    xframe = Math.max(1, xframe);

	    // Set period time exponent
	    vidstate.xcdxxformat.PRINC &= ~0x0380;
	    // Only the exponent field is replaced; the trigger bits set by the caller stay as they
	    // are.
	    vidstate.xcdxxformat.PRINC |= shift << 7;

	    // Write exposure (PIXCI exsync)
	    vidstate.xcdxxformat.exsync = (short)
		IntX.round(xpdel);

	    // Write frame rate and period (PIXCI prin)
	    vidstate.xcdxxformat.prin = (short)
		IntX.round(xframe);
	}


	/**
	 * Set the capture field periodicity from the trigger settings.
	 */
	private void		framemode(
				    Kpxvidstate		vidstate
				) {
	    // Reads the trigger bits of PRINC together with adjstate.trigmode. Triggered continuous
	    // gives 8, triggered single shot 2, untriggered continuous 1 and untriggered button 4;
	    // free run always gives 1.
	    BaslerA300State st = (BaslerA300State) camstate;

	    // Combinations that match no branch leave fieldperiodicity as it was.
	    if (((vidstate.xcdxxformat.PRINC & 0x01) == 0x01) &&
		    adjstate.trigmode == 'c' &&
		    st.expMode != IntX.CC('p', 'f')) {
		vidstate.vidformat.is.fieldperiodicity = 8;

	    } else if (((vidstate.xcdxxformat.PRINC & 0x01) == 0x01) &&
		    adjstate.trigmode == 's' &&
		    st.expMode != IntX.CC('p', 'f')) {
		vidstate.vidformat.is.fieldperiodicity = 2;

	    } else if (((vidstate.xcdxxformat.PRINC & 0x03) == 0x02) &&
		    st.expMode != IntX.CC('p', 'f')) {
		vidstate.vidformat.is.fieldperiodicity = 1;

	    } else if (((vidstate.xcdxxformat.PRINC & 0x03) == 0x00) &&
		    st.expMode != IntX.CC('p', 'f')) {
		vidstate.vidformat.is.fieldperiodicity = 4;
	    }

	if (st.expMode == IntX.CC('p', 'f')) {
	    vidstate.vidformat.is.fieldperiodicity = 1;
	}

    }


	/**
	 * Write the camera state, format state, and widgets
	 * to match the specified capture rectangle.
	 */
	protected void		aoiToWidgetsAndCameraAndFormat(
				    CameraState		octcamstate,
				    Kpxvidstate		vidstate,
				    Jpxywindow		vr,
				    Jpxywindow		vn,
				    Jpxywindow		va
				) {
	    // Snaps the requested window to AOI steps. A null va selects the full sensor, and the
	    // result goes through cameraToFormatAndWidgets.
	    BaslerA300State st = (BaslerA300State) octcamstate;

	    ((BaslerA300Control) pan_camctrl).getMinState();
	    // The maximum state gives the full-sensor size and the atom state gives the AOI step
	    // sizes.
	    BaslerA300State maxstate =
		((BaslerA300Control) pan_camctrl).getMaxState();
	    BaslerA300State atomstate =
		((BaslerA300Control) pan_camctrl).getAtomState();

	    if (va == null) {
		st.aoiLeft = 0;
		st.aoiTop = 0;
		st.aoiWidth = maxstate.aoiWidth;
		st.aoiHeight = maxstate.aoiHeight;

		// The full-AOI case also sets the four setmax*samples fields of vidres to 3.
		vidstate.vidres.x.setmaxdatsamples = 3;
		vidstate.vidres.x.setmaxvidsamples = 3;
		vidstate.vidres.y.setmaxdatsamples = 3;
		vidstate.vidres.y.setmaxvidsamples = 3;
	    } else {
		// Absolute 0-based positions. Constrain to AOI atoms
		// and the pixels in the capture buf covered by va.
		int alx = IntX.lcm(atomstate.aoiWidth,
		    Math.max(1, vidstate.vidformat.xdatdim[3]));
		// The step is the lcm of the camera AOI step and the buffer's xdatdim/ydatdim[3]. For
		// example, steps of 4 and 2 give 4, so nwx 13 becomes left 12 and xdim 101 becomes width
		// 100.
		int aty = IntX.lcm(atomstate.aoiHeight,
		    Math.max(1, vidstate.vidformat.ydatdim[3]));
		st.aoiLeft = alx*(va.nwx/alx);
		st.aoiTop = aty*(va.nwy/aty);
		// The size never drops below one step, so xdim 3 with step 4 gives width 4 and not 0.
		st.aoiWidth = Math.max(alx, alx*(va.xdim()/alx));
		st.aoiHeight = Math.max(aty, aty*(va.ydim()/aty));
	    }

	    ((BaslerA300Control) pan_camctrl)
		.setStateConstraints(null, st);

	    // Lets the control panel adjust the AOI to its limits, then rebuilds the format from the
	    // adjusted state.
	    cameraToFormatAndWidgets(st, vidstate);
	}

	/**
	 * Return true if the specified camera setting has the
	 * full AOI, false if not.
	 */
	protected boolean	isCaptureSubEnabled(
				    CameraState		octcamstate,
				    Kpxvidstate		vidstate
				) {
	    // true only when both width and height equal the full-sensor size; isCaptureAllEnabled
	    // returns the opposite.
	    BaslerA300State st = (BaslerA300State) octcamstate;
	    BaslerA300State maxstate =
		((BaslerA300Control) pan_camctrl).getMaxState();

	    if (st.aoiWidth == maxstate.aoiWidth &&
		st.aoiHeight == maxstate.aoiHeight) {
		return true;
	    }
	    return false;
	}

	/**
	 * Return true if the specified camera setting has less
	 * than the full AOI, false if not.
	 */
	protected boolean	isCaptureAllEnabled(
				    CameraState		octcamstate,
				    Kpxvidstate		vidstate
				) {
	    BaslerA300State st = (BaslerA300State) octcamstate;
	    BaslerA300State maxstate =
		((BaslerA300Control) pan_camctrl).getMaxState();

	    if (st.aoiWidth == maxstate.aoiWidth &&
		st.aoiHeight == maxstate.aoiHeight) {
		return false;
	    }
	    return true;
	}

	/**
	 * Append the camera upload data stream from camctrl to the
	 * camera control data of vidstate, and copy the serial port
	 * parameters.
	 */
	protected void		exportCameraToFormat(
				    CameraState		camstate,
				    Kpxvidstate		vidstate
				) {
	    // Keeps the first cnt bytes of cntldata8, which are the reset, transmit-EOT, receive-EOT
	    // and init sections, and puts the camera's length-prefixed upload stream after them.
	    // cntlcntadj records that stream's length so downloadFormatToCamera can find it again.
	    if (pan_camctrl == null) {
		return;
	    }

	    try {
		int cnt = vidstate.camcntl.cntlcntreset +
		    vidstate.camcntl.cntlcntxmteot +
		    vidstate.camcntl.cntlcntrcveot +
		    vidstate.camcntl.cntlcntinit;
		byte[] data;
		data = pan_camctrl.getUploadDataStream(
		    CameraControlRS232.STREAMFORMAT_LENGTHDATA);
		byte[] newdata = new byte[cnt + data.length];
		System.arraycopy(vidstate.camcntl.cntldata8, 0,
		    newdata, 0, cnt);
		System.arraycopy(data, 0, newdata, cnt, data.length);
		vidstate.camcntl.cntldata8 = newdata;
		vidstate.camcntl.cntlcntadj = data.length;

		// Timeout and retry counts are only raised, never lowered. Retries gets one more than the
		// control panel asks for.
		vidstate.camcntl.cntlrcvtout = Math.max(
		    vidstate.camcntl.cntlrcvtout,
		    pan_camctrl.getUploadDataTimeout());
		vidstate.camcntl.cntlretries = Math.max(
		    vidstate.camcntl.cntlretries,
		    pan_camctrl.getUploadDataRetries()
			+ 1);

		// cntlparms[0] receives ten times the baud rate.
		SerialControlParms sp = pan_camctrl.getRS232Parms();
		if (sp != null) {
		    vidstate.camcntl.cntlparms[0]
			    = sp.baud*10;
		}
	    } catch (SerialControlException e) {
		ErrLog.post(this, e);
	    }
	}

	/**
	 * Copy the camera data stream from camcntl to camctrl.
	 */
	void			downloadFormatToCamera(
				    CameraState		camstate,
				    Kpxcamcntl		camcntl
				) {
	    // Reads the stream back only when cntlmode is 4 and exportCameraToFormat recorded a
	    // nonzero length. It starts at the same offset, the sum of the four earlier section
	    // counts.
	    if (camcntl.cntlmode == 4 &&
		    camcntl.cntlcntadj != 0) try {
		byte[] data = new byte[camcntl.cntlcntadj];
		System.arraycopy(camcntl.cntldata8,
		    camcntl.cntlcntreset +
			camcntl.cntlcntxmteot +
			camcntl.cntlcntrcveot +
			camcntl.cntlcntinit,
		    data, 0,
		    data.length);
		pan_camctrl.setUploadDataStream(data);
	    } catch (SerialControlException e) {
		ErrLog.post(this, e);
	    }
	}


	/**
	 * Maps each accepted submodel to the name shown on the control panel; each name is used by two
	 * codes, and any other code throws.
	 */
	static String		camPanelModelToName(
				    int			model
				) {
	    switch (model) {
	    case 2349:		return "A301b";	// Mono version of Color
	    case 2353:		return "A301b";	// Mono version of Color
	    case 2350:		return "A301bc";
	    case 2354:		return "A301bc";
	    case 2351:		return "A302b"; // Mono version of Color
	    case 2355:		return "A302b"; // Mono version of Color
	    case 2352:		return "A302bc";
	    case 2356:		return "A302bc";
	    case 2357:		return "A201b";
	    case 2358:		return "A201bc";
	    default:		throw new IllegalArgumentException();
	    }
	}

	/**
	 * White-balance panel that lists preset colour settings for the colour submodels.
	 */
	class			WhiteBalance2Panel
				    extends PIXCIDXXWhiteBalance3Panel {
	    public		WhiteBalance2Panel(
				    CameraControlPanel	ccp,
				    Kpxlib		pxlib,
				    VideoImageObj	image,
				    ImageVorkerVideo	vorker,
				    PIXCIDXXWhiteBalanceParms wbparms,
				    int			options
				) {
		super(ccp, pxlib, image, vorker, wbparms, options | 0);
	    }

	    protected String	nameOfStdFilter() {
		return "B&W 486";
	    }

	    /**
	     * Fills wbc for preset index r and returns false when indexToTriplet(r) is −1, which ends
	     * the enumeration. The triplet packs filter type in bits 16 to 23, dark mode in bits 8 to
	     * 15 and output mode in bits 0 to 7.
	     */
	    protected boolean	enumModeParms(
				    int			r,
				    PIXCIDXXWhiteBalanceParms.WBC wbc
				) {
		if (indexToTriplet(r) == -1) {
		    return false;
		}
		int filttype =
		    (indexToTriplet(r) >> 16) & 0xFF;
		int fulldark =
		    (indexToTriplet(r) >> 8) & 0xFF;
		int outputmode =
		    (indexToTriplet(r) >> 0) & 0xFF;

		wbc.vidimage = new Kpxvidimage();

		// Without option bit 0x200, the output mode picks bp.arg[0]; output modes above 4 leave it
		// as the new Kpxvidimage holds it.
		if ((options & 0x200) == 0) {
		    switch (outputmode) {
		    case 0:
			wbc.vidimage.bp.arg[0] =
			    27;
		    break;
		    case 1:
			wbc.vidimage.bp.arg[0] =
			    51;
		    break;
		    case 2:
			wbc.vidimage.bp.arg[0] =
			    15;
		    break;
		    case 3:
			wbc.vidimage.bp.arg[0] =
			    18;
		    break;
		    case 4:
			wbc.vidimage.bp.arg[0] =
			    0;
		    break;
		    default:
		    break;
		    }
		}

		// Presets are chosen by filttype·_ncqmodes()+fulldark. Each even key (2, 4, 6) has cs.mode
		// 0 and saturation 100; the odd key after it repeats the same reference levels with
		// cs.mode 1, saturation 110 and a 1.1 saturation matrix.
		switch (filttype*_ncqmodes()+fulldark) {
		case 0x02: {
		    wbc.vidimage.wb.brighttarget[0][0] =
			180;
		    wbc.vidimage.wb.brightreference[0][0] =
			180;
		    wbc.vidimage.wb.darkreference[0][0] =
			0;
		    wbc.vidimage.wb.brightreference[0][1] =
			141;
		    wbc.vidimage.wb.brightreference[0][2] =
			95;
		    wbc.vidimage.wb.gamma[0][0] =
			1000;
		    wbc.saturation =
			100;
		    wbc.vidimage.wb.mode =
			 3;
		    wbc.vidimage.cs.mode =
		        0;
		    wbc.vidimage.cs.order =
			1;
		    } break;
		case 0x03: {
		    wbc.vidimage.wb.brighttarget[0][0] =
			180;
		    wbc.vidimage.wb.brightreference[0][0] =
			180;
		    wbc.vidimage.wb.darkreference[0][0] =
			0;
		    wbc.vidimage.wb.brightreference[0][1] =
			141;
		    wbc.vidimage.wb.brightreference[0][2] =
			95;
		    wbc.vidimage.wb.gamma[0][0] =
			1000;
		    setSaturationAndBrightness(
			wbc.csintorgb, 1.1, 1.0);
		    wbc.saturation =
			110;
		    wbc.vidimage.wb.mode =
			3;
		    wbc.vidimage.cs.mode =
		        1;
		    wbc.vidimage.cs.order =
			1;
		    } break;
		case 0x04: {
		    wbc.vidimage.wb.brighttarget[0][0] =
			220;
		    wbc.vidimage.wb.brightreference[0][0] =
			191;
		    wbc.vidimage.wb.brightreference[0][1] =
			220;
		    wbc.vidimage.wb.brightreference[0][2] =
			112;
		    wbc.vidimage.wb.gamma[0][0] =
			1000;
		    wbc.saturation =
			100;
		    wbc.vidimage.wb.mode =
			3;
		    wbc.vidimage.cs.mode =
		        0;
		    wbc.vidimage.cs.order =
			1;
		    } break;
		case 0x05: {
		    wbc.vidimage.wb.brighttarget[0][0] =
			220;
		    wbc.vidimage.wb.brightreference[0][0] =
			191;
		    wbc.vidimage.wb.brightreference[0][1] =
			220;
		    wbc.vidimage.wb.brightreference[0][2] =
			112;
		    wbc.vidimage.wb.gamma[0][0] =
			1000;
		    setSaturationAndBrightness(
			wbc.csintorgb, 1.1, 1.0);
		    wbc.saturation =
			110;
		    wbc.vidimage.wb.mode =
			3;
		    wbc.vidimage.cs.mode =
		        1;
		    wbc.vidimage.cs.order =
			1;
		    } break;
		case 0x06: {
		    wbc.vidimage.wb.brighttarget[0][0] =
			222;
		    wbc.vidimage.wb.brightreference[0][0] =
			222;
		    wbc.vidimage.wb.darkreference[0][0] =
			0;
		    wbc.vidimage.wb.brightreference[0][1] =
			127;
		    wbc.vidimage.wb.brightreference[0][2] =
			80;
		    wbc.vidimage.wb.gamma[0][0] =
			1000;
		    wbc.saturation =
			100;
		    wbc.vidimage.wb.mode = 
			3;
		    wbc.vidimage.cs.mode =
		        0;
		    wbc.vidimage.cs.order =
			1;
		    } break;
		case 0x07: {
		    wbc.vidimage.wb.brighttarget[0][0] =
			222;
		    wbc.vidimage.wb.brightreference[0][0] =
			222;
		    wbc.vidimage.wb.darkreference[0][0] =
			0;
		    wbc.vidimage.wb.brightreference[0][1] =
			127;
		    wbc.vidimage.wb.brightreference[0][2] =
			80;
		    wbc.vidimage.wb.gamma[0][0] =
			1000;
		    setSaturationAndBrightness(
			wbc.csintorgb, 1.1, 1.0);
		    wbc.saturation =
			110;
		    wbc.vidimage.wb.mode =
			3;
		    wbc.vidimage.cs.mode =
		        1;
		    wbc.vidimage.cs.order =
			1;
		    } break;
		// Unlisted keys turn white balance off (wb.mode 0) and keep neutral gamma and saturation.
		default: {
		    wbc.vidimage.cs.mode =
		        0;
		    wbc.vidimage.cs.order =
			1;
		    wbc.vidimage.wb.mode =
			0;
		    wbc.vidimage.wb.gamma[0][0] =
			1000;
		    wbc.saturation =
			100;
		    } break;
		}
		// The colour-correction matrix is the identity unless colour space mode is on and
		// saturation is exactly 100, in which case it copies csintorgb.
		if (wbc.vidimage.cs.mode ==
		    0) {
		    setIdentity(wbc.ccintorgb);
		} else if (wbc.saturation != 100) {
		    setIdentity(wbc.ccintorgb);
		} else {
		    LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
		}

		// Only band 0 channel 0 values were set above. This loop copies gamma, dark reference and
		// bright target to all three channels of bands 0 and 1, and copies bright reference
		// channel by channel from band 0.
		for (int band = 0; band < 2; band++) {
		    wbc.vidimage.wb.gamma[band][0] =
		    wbc.vidimage.wb.gamma[band][1] =
		    wbc.vidimage.wb.gamma[band][2] =
			wbc.vidimage.wb.gamma[0][0];
		    wbc.vidimage.wb.darkreference[band][0] =
		    wbc.vidimage.wb.darkreference[band][1] =
		    wbc.vidimage.wb.darkreference[band][2] =
			wbc.vidimage.wb.darkreference[0][0];
		    wbc.vidimage.wb.brighttarget[band][0] =
		    wbc.vidimage.wb.brighttarget[band][1] =
		    wbc.vidimage.wb.brighttarget[band][2] =
			wbc.vidimage.wb.brighttarget[0][0];
		    wbc.vidimage.wb.brightreference[band][0] =
			wbc.vidimage.wb.brightreference[0][0];
		    wbc.vidimage.wb.brightreference[band][1] =
			wbc.vidimage.wb.brightreference[0][1];
		    wbc.vidimage.wb.brightreference[band][2] =
			wbc.vidimage.wb.brightreference[0][2];
		}

		return true;
	    }
	}
}
