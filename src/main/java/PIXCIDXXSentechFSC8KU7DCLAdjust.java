/*
 * Builds the capture-adjust window for a line-scan camera on one frame-grabber unit. It keeps
 * three views of one setup in step: the widget values held in adjstate, the camera state owned by
 * the camera control panel, and the grabber's video format record (Kpxvidstate). The constructor
 * restores per-unit state from the static keeper arrays, builds the widgets, cards and nested
 * panels, and dispose writes the edited state back. formatToCameraAndWidgets and
 * cameraToFormatAndWidgets fill adjstate, and widgetsToCameraAndFormat fills the format. ratecalc
 * encodes exposure and line period as tick counts with a shared prescaler in PRINC bits 7-9, and
 * formatToCameraAndWidgets decodes them. A nested panel supplies the color-correction presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSentechFSC8KU7DCLAdjust extends
	XCAPCaptureAdjustPanel
	implements MuiInputee {

		/**
		 * Per-unit store indexed by getUnitID() that outlives this panel; the constructor reads
		 * from it and dispose writes to it.
		 */
		final PIXCIDXXSentechFSC8KU7DCLParms keeper =
			PIXCIDXXSentechFSC8KU7DCLParms.keeper;
	MuiListInput	lst_syncMode;
	MuiNumInput	ni_linerate;
	MuiNumInput	ni_exposure;
	MuiNumInput ni_ydim;
	MuiListInput	lst_triginput;
	MuiListInput	lst_vertinput;
	MuiDoxInput	dox_linemode;
	MuiListInput	lst_bitpack;
	/**
	 * model is tested through fpgaCL2E1Series and fgCLMode to pick grabber-specific options;
	 * submodel only selects the camera name string.
	 */
	int submodel, model;
			
	/**
	 * Working copy of the widget-side settings, also assigned to captadjparms so the superclass
	 * works on the same object.
	 */
	PIXCIDXXSentechFSC8KU7DCLState adjstate = null;
	SentechFSC8KU7DCLControl pan_camctrl;
	/**
	 * card is the top-level card set and card0 is nested inside its "Capt" page; setMuiDisable
	 * selects pages by these names.
	 */
	MuiCard card, card0;
	MuiBoxN	box_trig;

	public PIXCIDXXSentechFSC8KU7DCLAdjust(MuiFrame self,
	Kpxlib kxclib, VideoImageObj videoimageobj,
	ImageVorkerVideo	imagevorker, int options,
	int model, int submodel, String	name) {
	super(self, kxclib, videoimageobj, imagevorker,
		true, options );
		this.submodel = submodel;
		this.model = model;
		/*
		 * CONFIGURE THE CAMERA STACK
		 */
		if ( (options & 0x1L) != 0
		|| keeper.camstate[getUnitID()] == null )
			keeper.camstate[getUnitID()] =
				new SentechFSC8KU7DCLState(
				cameraName(submodel) );
		// The panel edits a clone, so the keeper's copy changes only when dispose stores a new
		// clone.
		if ( (options & 0x1L) != 0
		|| keeper.adjstate[getUnitID()] == null )
			this.captadjparms = this.adjstate =
				new PIXCIDXXSentechFSC8KU7DCLState();
		else
			this.captadjparms = this.adjstate =
				(PIXCIDXXSentechFSC8KU7DCLState)
				keeper.adjstate[getUnitID()].clone();
		// Option bit 0x4 resets the serial parameters; the flag passed says whether a video object
		// exists.
		if ( (options & 0x4L) != 0
		|| keeper.camlinkparm[getUnitID()] == null )
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(
				videoimageobj != null );
		// The camera state is likewise a clone of the stored one.
		this.camstate = (SentechFSC8KU7DCLState)
			 keeper.camstate[getUnitID()].clone(); 
		// This constructor assigns pan_camctrl only below, so this call computes the constrained
		// taps but does not write them into outputMode yet.
		setCameraConstraints(this.camstate);
		/*
		 * Camera control panel; serial control only if
		 * videoimageobj != null.
		 */
		this.camctrl = this.pan_camctrl =
			new SentechFSC8KU7DCLControl(
			this,
			(SentechFSC8KU7DCLState)this.camstate,
			videoimageobj == null
			? nullPxlibCameraLinkSerialControlParms()
			: keeper.camlinkparm[getUnitID()],
			name,
			cameraName(submodel),
			videoimageobj == null
			? nullPxlibCameraLinkSerialControl()
			: new KxclibCamLinkSerialControl(
				kxclib,
				videoimageobj == null ? 0 :
				videoimageobj.getUnitID()
				),
			(options & 0x40L) != 0x0L
			? CameraControlPanel.NOSHOWANDTELL : 0);
		/*
		 * CONFIGURE THIS PANEL
		 */
		MoiFrases frases = new MoiFrases(this.getClass());
		Kxcdevinfo	kxcdevinfo
			= ((Kxclib) kxclib).getKxcdevinfo(getUnitID());
		// Bound to the camera state's syncMode rather than to adjstate, and mirrors the control
		// panel's own sync-mode widget; muiAction forwards changes there. The codes 105 and 120
		// are the values that setMuiDisable and the conversion methods test.
		this.lst_syncMode = new MuiListInput (this,
			new RefIntVar( ((SentechFSC8KU7DCLState)
			this.camstate).syncMode),
			frases, "Camera Sync Mode",
			MuiStyle.intWidth,
			true,
			32 );
			this.lst_syncMode.addItem(frases, "Internal",
				105);
			this.lst_syncMode.addItem(frases, "External",
				120);
		this.lst_syncMode.fixVar();
		this.lst_syncMode.setTip( frases,
			"Camera's operating mode; " +
			"a duplicate of the Sync Mode control for " +
			"convenience. " +
			"See the Sentech camera's manual " +
			"for more information." );
		// The codes 110, 43 and 45 are the ones widgetsToCameraAndFormat maps onto PRINC bits 0x1
		// and 0x10.
		this.lst_triginput = new MuiListInput (this,
			new RefIntVar(this.adjstate.triginput),
			frases, "H Trigger Input",
			MuiStyle.intWidth,
			true,
			32 );
			this.lst_triginput.addItem(frases, "None",
				110);
			this.lst_triginput.addItem(frases, "Rising Edge",
				43);
			this.lst_triginput.addItem(frases, "Falling Edge",
				45);
		this.lst_triginput.fixVar();
		this.lst_triginput.setTip( frases,
			"In camera modes where initiation of each line " +
			"exposure is controlled externally (to the camera), " +
			"how each single exposure is to be initiated: " +
			"periodically by the frame grabber, " +
			"by the rising edge of an H Valid signal, " +
			"or the falling edge of an H Valid signal." );
		// Mastered (109) sets PRINC bit 0x8000 in widgetsToCameraAndFormat and Slaved (115) clears
		// it.
		this.lst_vertinput = new MuiListInput (this,
			new RefIntVar(this.adjstate.vertinput),
			frases, "V Drive",
			MuiStyle.intWidth, true,
			32 );
			this.lst_vertinput.addItem(frases, "Mastered",
				109);
			this.lst_vertinput.addItem(frases, "Slaved",
				115);
		this.lst_vertinput.fixVar();
		this.lst_vertinput.setTip( frases,
			"Whether each group of lines is captured " +
			"as an image: periodically, " +
			"or only when the Frame Valid signal is asserted." );
		// This starting range holds only until setMuiConstraints replaces it with limits from the
		// camera's maximum line rate.
		this.ni_linerate = new MuiNumInput(this,
			frases, "Controlled Line Rate",
			null,
			new RefDblVar(this.adjstate.linerate),
			new MoiConstraintDblFreq(0.003, 58000.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
			786438, 262144, 262144), 
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth, -1069481952);
		this.ni_linerate.setTip( frases,
			"In camera modes where the initiation of each " +
			"exposure is controlled externally (to the camera) " +
			"and where the frame grabber is generating " +
			"periodic exposure pulses, " +
			"the period, or rate, of the exposure pulses." );
		// These bounds equal the ones in setMuiConstraints with camclock fixed at 30,000,000. They
		// run from one 4-clock tick, 4/30 ≈ 0.133 µs, to 65536 ticks at the largest prescaler 2^7,
		// 4·128·65536/30 ≈ 1,118,481 µs.
		this.ni_exposure = new MuiNumInput(this,
			frases, "Controlled Exposure",
			null,
			new RefDblVar(this.adjstate.exposure),
			new MoiConstraintDblTime(4.0/30.0,
			4.0 * Math.pow(2.0, 7.0)
			* Math.pow(2.0, 16.0) / 30.0),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth,
			15, 1, 1), 
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth, -1069481952);
		this.ni_exposure.setTip( frases,
			"In camera modes where the duration of each " +
			"exposure is controlled externally (to the camera) " +
			"and by the frame grabber, " +
			"the duration of the exposure pulses." );
		// ydim goes into both vidres.y.datsamples and vidsamples of the format.
		this.ni_ydim = new MuiNumInput(this,
			frases, "Lines per Image",
			null,
			new RefIntVar(this.adjstate.ydim),
			new MoiConstraintLong(1L, Integer.MAX_VALUE),
			new MoiStrLong(10), 
			new MoiIncDecLong(1L),
			MuiStyle.intWidth, 4259872);
		this.ni_ydim.setTip( frases,
			"The number of consecutive camera lines that are " +
			"collected and thus the height of the image.");
		// In Mastered mode, Async (115) is encoded as MWETS bit 0x200 and decoded back from it.
		this.dox_linemode = new MuiDoxInput(this,
			new RefIntVar(this.adjstate.linemode),
			-1, true,
			131072 );
		this.dox_linemode.addItem(frases, "Snap Sync @ Counter",
			99, true);
		this.dox_linemode.addItem(frases, "Snap Async @ Counter",
			115, true);
		this.dox_linemode.fixVar();
		if(fpgaCL2E1Series(this.model))
			this.dox_linemode.setTip( frases,
				"In Mastered mode, upon clicking Snap: " +
				"wait for the current counter of " +
				"'Lines per Image' to expire before " +
				"starting to capture, " +
				"or start capturing immediately.");
		else
			this.dox_linemode.setTip( frases,
				"In Mastered mode, upon clicking Snap: " +
				"wait for the current counter of " +
				"'Lines per Image' to expire before " +
				"starting to capture, " +
				"or start capturing immediately. " +
				"The 'Async' feature may not be available " +
				"on older frame grabbers, " +
				"with no indication via software as to " +
				"whether the feature is actually available.");
		// Off (0) is always listed, but On (1) only for CL2E1-series grabbers whose FPGA level is
		// at least 2, or when no device info is available.
		this.lst_bitpack = new MuiListInput (this,
			new RefIntVar(this.adjstate.bitpack),
			frases, "Bit Packing",
			MuiStyle.intWidth,
			true,
			32 );
			this.lst_bitpack.addItem(frases, "Off",
				0);
			if(fpgaCL2E1Series(model)
			&& (kxcdevinfo == null
				|| kxcdevinfo.fpgalevel >= 2))
			this.lst_bitpack.addItem(frases, "On",
				1);
		this.lst_bitpack.fixVar();
		this.lst_bitpack.setTip( frases,
			"With a bit depth of 10: " +
			"Select unpacked, Off, " +
			"for faster display rates and processing; " +
			"select On for " +
			"a smaller frame buffer, " +
			"more frame buffers in a given amount of memory, " +
			"and smaller and more efficient " +
			"video to disk files." );
		/*
		 * Image Orient
		 */
		this.addOrientWidget(frases, false);
		/*
		 * WhiteBalance2Panel
		 */
		this.pan_whitebalance2 = new WhiteBalance2Panel(
				this.pan_camctrl,
				kxclib,
				videoimageobj,
				imagevorker,
				keeper.wbparm[getUnitID()],
				513);
		// Pulls the widgets' initial values into adjstate, so it matches the widgets before the
		// enable states are worked out.
		this.getMuiInput(null);
		this.setMuiDisable(this.camstate);
		/*
		 * Assemble and Layout
		 */
		this.box_trig = new MuiBoxN(frases,
			"Timing & Trigger",
			new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(this.box_trig,
			0, -1, 1, 1, GridBagConstraints.WEST,
			this.lst_syncMode);
		AwtX.gridBagAdd(this.box_trig,
			0, -1, 1, 1, GridBagConstraints.WEST,
			this.ni_linerate);
		AwtX.gridBagAdd(this.box_trig,
			0, -1, 1, 1, GridBagConstraints.WEST,
			this.ni_exposure);
		AwtX.gridBagAdd(this.box_trig,
			0, -1, 1, 1, GridBagConstraints.WEST,
			this.lst_triginput);
		AwtX.gridBagAdd(this.box_trig,
			0, -1, 1, 1, GridBagConstraints.WEST,
			this.lst_vertinput);
		AwtX.gridBagAdd(this.box_trig,
			0, -1, 1, 1, GridBagConstraints.WEST,
			this.dox_linemode);
		/*
		 * Resolution box
		 */
		MuiBoxN resbox = new MuiBoxN(frases, "Resolution",
			new GridBagLayout(),
			3407872);
		// The bit-packing list is laid out only for CL2E1-series grabbers; other models never show
		// it.
		if ( fpgaCL2E1Series(this.model) ) {
			AwtX.gridBagAdd(resbox,
				0, -1, 1, 1, GridBagConstraints.WEST,
				this.lst_bitpack);
		}
		AwtX.gridBagAdd(resbox,
			0, -1, 1, 1, GridBagConstraints.WEST,
			this.ni_ydim);
		// addOrientWidget may leave lst_orient null, and then no orientation row is added.
		if ( this.lst_orient != null ) {
		AwtX.gridBagAdd(resbox,
			0, -1, 1, 1, GridBagConstraints.WEST,
			this.lst_orient);
		}
		/*
		 * PREVIEW and WARNING labels
		 */
		this.addPreliminaryWarning(
			new MuiBoxN(frases, "Note",
			new GridBagLayout(),
			3407872));
		/*
		 * MAIN and COLOR panels are cards
		 */
		this.card0 = new MuiCard(393216);
		this.card0.addCard( frases, "Buf", "Capt Buf",
				this.box_bufs);
		this.card0.addCard( frases, "Trig", "Capt Trig",
				this.box_trig);
		this.card0.addCard( frases, "Res", "Capt Res",
				resbox);
		this.card = new MuiCard(
			1310720);
		this.card.addCard( frases, "Capt",
			new MuiBox1(frases, "Capture",
				new MuiBorderPanel(
				null, null,
				this.card0, null,
				this.box_live)));
		this.card.addCard( frases, "Preset",
				this.pan_saved);
		// The color page is added only when a white-balance panel exists.
		if ( this.pan_whitebalance2 != null )
			this.card.addCard( frases, "Color",
				new MuiBox1(frases, "Color & White Balance",
				this.pan_whitebalance2
				));
		/*
		 * LAYOUT this panel
		 */
		this.swingSetLayout(new BorderLayout());
		this.swingAdd("Center",
			new MuiBox1(name, this.pan_camctrl)
			);
		/*
		 * VERTICAL ROW OF PANELS
		 */
		this.swingAdd("West",
			new MuiBox1(
			videoimageobj == null
			? kxclib.getBoardName()
			: kxclib.modelName(
				kxclib.getConfModel(
				videoimageobj.getUnitID()), true),
			this.card));
		this.pack();
		this.setDefaultLocation();
		/* Go ahead and put everyone on screen */
		this.setVisible(true);
		/*
		 * With option 0x40 the hooks are set later,
		 * by setHooks().
		 */
		if ( (options & 0x40) == 0 )
			super.setHooks();
	}

	/** Redefined if hooks are in sub panels */
	protected void setHooks() {
		// With option 0x40 the show-and-tell skipped at construction runs here before the hooks
		// are set; instanceof also rules out a null pan_camctrl.
		if ((this._options & 0x40) != 0x0
		&& this.pan_camctrl instanceof
		SentechFSC8KU7DCLControl )
			this.pan_camctrl
				.showAndTell();
		super.setHooks();
	}

	/**
	 * State is read from pan_camctrl before it is disposed. A ClassCastException leaves the stored
	 * camera state as it was.
	 */
	public void dispose() {
		if (this.pan_camctrl != null) {
			try {
			keeper.camstate[this.getUnitID()] = (SentechFSC8KU7DCLState)
				this.pan_camctrl.getCameraState(); 
		      	} catch(ClassCastException e) {
			}
			SerialControlParms serialParms =  
			this.pan_camctrl.getRS232Parms();
			// Serial parms are stored only when their runtime class matches the stored entry's,
			// which keeps the cast below from failing.
			if (serialParms.getClass().getName().equals(keeper.camlinkparm[this.getUnitID()].getClass().getName())) {
			keeper.camlinkparm[this.getUnitID()] =  (KxclibCamLinkSerialControlParms)
				this.pan_camctrl.getRS232Parms();
								}
			 keeper.adjstate[this.getUnitID()] = (PIXCIDXXSentechFSC8KU7DCLState)
				this.adjstate.clone();
		}
		if (this.pan_camctrl != null)
			this.pan_camctrl.dispose();
		// A copy of the white-balance parameters is kept per unit for the next panel.
		if (this.pan_whitebalance2 != null) {
			keeper.wbparm[this.getUnitID()] = 
			this.pan_whitebalance2
			.getParmsCopy();
		}
		super.dispose();
	}

	/*
	 * AdjustPanel protocol
	 */

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}
	/* Need to redefine if content, layout different
	 * from type standard
	 */
	protected void snapExsyncParameters(
		RefString ret,
		Object [] args) {
		// The trigger snapshot covers the "Timing & Trigger" box together with the sync-mode
		// widget.
		this.snapParameters( ret, args, 
				this.box_trig, this.lst_syncMode );
	}

	/**
	  Copy the widgets' settings into adjstate.
	 */
	void getMuiInput(Object mui) {
	// Reads each widget's bound variable into adjstate. syncMode is left out, since it lives in
	// the camera state and muiAction sends it to the control panel.
	this.adjstate.bitpack = (
		this.lst_bitpack.getTheVar()).get();
	this.adjstate.triginput = (
		this.lst_triginput.getTheVar()).get();
	this.adjstate.vertinput = (
		this.lst_vertinput.getTheVar()).get();
	this.adjstate.linemode = (
		this.dox_linemode.getTheVar()).get();
	this.adjstate.linerate = ((RefDbl)
		this.ni_linerate.getTheVar()).get();
	this.adjstate.exposure = ((RefDbl)
		this.ni_exposure.getTheVar()).get();
	this.adjstate.ydim =  ((RefInt)
		this.ni_ydim.getTheVar()).get();
	super.getMuiInput(mui);
	}

	/**
	  Refresh this panel's display.
	 */
	void setMuiInput() {
	// The reverse of getMuiInput: sync mode is shown from the camera state and every other widget
	// from adjstate.
	this.lst_syncMode.updateVar((( SentechFSC8KU7DCLState)
		this.camstate).syncMode);
	this.ni_ydim.updateVar(this.adjstate.ydim);
	this.ni_linerate.updateVar(this.adjstate.linerate);
	this.ni_exposure.updateVar(this.adjstate.exposure);
	this.lst_triginput.updateVar(this.adjstate.triginput);
	this.lst_vertinput.updateVar(this.adjstate.vertinput);
	this.dox_linemode.updateVar(this.adjstate.linemode);
	this.lst_bitpack.updateVar(this.adjstate.bitpack);
	super.setMuiInput();
	}

	/**
	  Disable controls that don't apply for this camera
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
	SentechFSC8KU7DCLState
		mycamstate = (SentechFSC8KU7DCLState) camstate;
	// Sync mode is editable only while the control channel is open or offline; bit packing only
	// when the bit depth is not 8.
	this.lst_syncMode
		.setActive(this.pan_camctrl
			.isChannelOpenOrOffline(),
			0);
	this.lst_bitpack
		.setActive(mycamstate.bits != 8, 0);
	// The old active flags are recorded so that only a change from inactive to active switches the
	// visible card.
	boolean oldlinerate = this.ni_linerate.getActive();
	boolean oldexposure = this.ni_exposure.getActive();
	boolean oldtriginput = this.lst_triginput.getActive();
	boolean oldlinemode = this.dox_linemode.getActive();
	boolean oldvertinput = this.lst_vertinput.getActive();
	boolean live = this.pan_camctrl.isChannelOpenOrOffline();
	// The line rate is editable only when the grabber times the lines (trigger None) and the
	// camera is in External sync.
	this.ni_linerate
		.setActive(
		live
		&& this.adjstate.triginput == 110
		&& mycamstate.syncMode == 120,
		0);
	// Exposure additionally requires the camera's expMode to be 112.
	this.ni_exposure
		.setActive(
		( live
		&& mycamstate.syncMode == 120)
		&&
		 mycamstate.expMode
			 == 112,
		0);
	this.lst_triginput
		.setActive((live 
			&& mycamstate.syncMode
			== 120),
		0);
	// The snap line mode matters only in Mastered vertical mode.
	this.dox_linemode
		.setActive((live
			 && this.adjstate.vertinput
				 == 109),
		0);
	/*
	 * Bring up the trigger card if widgets became active
	 */
	if ( (!oldlinerate && this.ni_linerate.getActive())
	|| (!oldexposure && this.ni_exposure.getActive())
	|| (!oldtriginput && this.lst_triginput.getActive())
	|| (!oldlinemode && this.dox_linemode.getActive())
	|| (!oldvertinput && this.lst_vertinput.getActive()) ) {
		// The constructor calls setMuiDisable before it creates card and card0, hence the null
		// checks. An IllegalArgumentException from setCard is ignored, so a missing page does not
		// stop the update.
		try {
		if ( this.card != null && this.card0 != null ) {
			this.card.setCard("Capt");
			this.card0.setCard("Trig");
		} } catch (IllegalArgumentException e) {
		}
	}
	super.setMuiDisable(camstate, kpxvidstate);
	}

	/*
	 * Users of this object get events via this method.
	 */
	public void muiAction(Object obj, Object arg, Object extra) {
		// Any input widget event first copies all widget values into adjstate.
		if (obj instanceof MuiInput) {
			this.getMuiInput(obj);
		}
		// A sync-mode change is pushed into the control panel's own widget, and that panel's
		// action is fired so the camera handles it. The return skips muiAction1 for this widget.
		if (obj == this.lst_syncMode) {
			this.pan_camctrl.lst_syncMode.updateVar(
			(
				this.lst_syncMode.getTheVar()).get());
			this.pan_camctrl
			 	.muiAction(
			this.pan_camctrl.lst_syncMode, null, null);
			 return;
		}
		super.muiAction1(obj, arg);
	}

	/*
	 * utils
	 */
	/**
	 Restrict camstate's output mode taps to those the
	 frame grabber model supports.
	 */
	protected void setCameraConstraints(CameraState camstate) {
	SentechFSC8KU7DCLState
		mycamstate = (SentechFSC8KU7DCLState) camstate;
	// Taps are held in outputMode bits 24-27. For 8- or 10-bit data, 6 taps drop to 3 when
	// fgCLMode lacks bit 4, and 4 taps drop to 2 when it lacks bit 2. Other bit depths are left as
	// they are.
	int camOutputMode = (mycamstate.outputMode >> 24)
				& 0xF;
	if ( (fgCLMode(this.model) & 4) == 0) {
		if (mycamstate.bits == 8 &&
		camOutputMode == 6)
			camOutputMode = 3;
		if (mycamstate.bits == 10 &&
		camOutputMode == 6)
			camOutputMode = 3;
	}
	if ( (fgCLMode(this.model) & 2) == 0) {
		if (mycamstate.bits == 8 &&
		camOutputMode == 4)
			camOutputMode = 2;
		if (mycamstate.bits == 10 &&
		camOutputMode == 4)
			camOutputMode = 2;
	}
	// Only this nibble is replaced. Bit 0x10000000 marks a mode the control panel does not list.
	if ( this.pan_camctrl != null ) {
		mycamstate.outputMode = 
			(mycamstate.outputMode & 0xF0FFFFFF)
			| (camOutputMode << 24);
		if ( !this.pan_camctrl.hasOutputMode(
			mycamstate.outputMode) ) {
			mycamstate.outputMode |= 0x10000000;
		}
	}
	}

	/**
	 * Match user setup to Pixci XCD-XX,
	 * just bitdepth stuff, not lineperiod and exposure
	 */
	private void bitdepthToFormat(
	SentechFSC8KU7DCLState camstate,
	Kpxvidstate kpxvidstate) {
	// Both pixbits entries take the camera bit depth. 8 bits and 10/12 bits each get their own
	// pixmems and dims. Any other depth leaves them untouched.
	kpxvidstate.vidformat.dat.pixbits[0][0][0] = camstate.bits;
	kpxvidstate.vidformat.dat.pixbits[0][0][1] = camstate.bits;
	switch (camstate.bits) {
	case 8:
		kpxvidstate.vidformat.dat.pixmems[0]
			= 1;
		kpxvidstate.vidformat.xviddim[0] = 4;
		kpxvidstate.vidformat.xdatdim[0] = 4;
		kpxvidstate.vidformat.xviddim[3] = 4;
		kpxvidstate.vidformat.xdatdim[3] = 4;
		break;
	case 10:
	case 12:
		kpxvidstate.vidformat.dat.pixmems[0]
			= 2050;
		kpxvidstate.vidformat.xviddim[0] = 4;
		kpxvidstate.vidformat.xdatdim[0] = 4;
		kpxvidstate.vidformat.xviddim[3] = 2;
		kpxvidstate.vidformat.xdatdim[3] = 2;
		// Packed layouts are chosen only on CL2E1-series grabbers with bit packing On, and depend
		// on the low nibble of outputMode being 10 or 12.
		if ( fpgaCL2E1Series(this.model)
		&& this.adjstate.bitpack
		== 1 ) {
			if ( (camstate.outputMode & 0xF)
			== 10 ) {
				kpxvidstate.vidformat.dat.pixmems[0]
				= 4101;
				kpxvidstate.vidformat.xviddim[3] = 4;
				kpxvidstate.vidformat.xdatdim[3] = 4;
			}
			else if ( (camstate.outputMode & 0xF)
			== 12 ) {
				kpxvidstate.vidformat.dat.pixmems[0]
				= 4099;
				kpxvidstate.vidformat.xviddim[3] = 2;
				kpxvidstate.vidformat.xdatdim[3] = 2;
			}
		}
		break;
	default:
		break;
	}
	return;
	}

	/**
	  Set widget ranges for the camera's current state.
	 */
	void setMuiConstraints(CameraState camstate,
	Kpxvidstate kpxvidstate) {
	SentechFSC8KU7DCLState
		mycamstate = (SentechFSC8KU7DCLState) camstate;
	double linerate;
	// The line-rate ceiling is the control panel's maximum scaled by 1000, and the floor is 0.001.
	linerate = this.pan_camctrl.infoMaxLineRate(mycamstate)
		* 1000.;

	this.ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(
		3.0 / 3000.0, linerate));
	// Exposure spans one tick (4 camera clocks) up to 65536·128 ticks, in µs. For example,
	// camclock 40,000,000 gives 0.1 µs to 838,860.8 µs.
	this.ni_exposure.setConstraintsAndFix(
		new MoiConstraintDblTime((double)
		4L * 1000000L /
		this.adjstate.camclock,
		Math.pow(2.0, 16.0)
		* Math.pow(2.0, 7.0)
		* 4L * 1000000L /
		this.adjstate.camclock)
		);
	super.setMuiConstraints(camstate, kpxvidstate);
	}

	/**
	  Update camstate and adjstate from kpxvidstate;
	  kpxvidstate carries ydim as vidres.y.datsamples.
	 */
	void formatToCameraAndWidgets(CameraState camstate,
	Kpxvidstate kpxvidstate) {
	SentechFSC8KU7DCLState
		mycamstate = (SentechFSC8KU7DCLState) camstate;
	// The reverse of widgetsToCameraAndFormat and cameraToFormatAndWidgets: line count and bit
	// depth are read back from the format.
	this.adjstate.ydim
		= kpxvidstate.vidres.y.datsamples;
	mycamstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][0];

	// A zero fgcamdope keeps the current outputMode; otherwise the mode stored by
	// cameraToFormatAndWidgets is restored.
	if (kpxvidstate.vidformat.fgcamdope[0]
	!= 0)
		mycamstate.outputMode
			= kpxvidstate.vidformat.fgcamdope[0]; 
	// Modes 'C', 'D' and 'L' halve the width that cameraToFormatAndWidgets doubled, e.g. 4096 back
	// to 2048. Other characters leave aoiWidth unchanged.
	switch(mycamstate.outputMode >> 8 & 0xFF) {
	case '1': case '2':
		mycamstate.aoiWidth =
			kpxvidstate.vidformat.xdatdim[1]; 
		break; 
	case 'C': case 'D': case 'L':
		mycamstate.aoiWidth = (int)
			(kpxvidstate.vidformat.xdatdim[1] / 2L); 
		break; 
	}
	final double period = 4.0 / this.adjstate.camclock;
	// The counts are stored as shorts, so masking with 0xFFFF reads them as unsigned, e.g. a
	// stored -25536 becomes 40000.
	int exsync = (int)
		((long) kpxvidstate.xcdxxformat.exsync
		& 0xFFFFL);
	int prin = (int)
		((long) kpxvidstate.xcdxxformat.prin
		& 0xFFFFL);

	int tickprescaler = 
		((kpxvidstate.xcdxxformat.PRINC
		 & 0x380)
		>> 7);
	// Worked decode: period 100 ns, prescaler 0, exsync 10000 and prin 10000 give 1 ms each, so
	// exposure is 1000 µs and line rate is 1/(2 ms) = 500.
	double linetime = (double) prin
		* period * Math.pow(2.0, tickprescaler);
	double exposetime = (double) exsync
		* period * Math.pow(2.0, tickprescaler);
	this.adjstate.exposure = exposetime * 1000000.;
	this.adjstate.linerate = 1.0 / (linetime + exposetime);
	// In External sync, expMode 108 makes the exposure fill the whole line period, and expMode 102
	// takes the exposure from the camera, scaled by 1000.
	if ( ((SentechFSC8KU7DCLState)
	camstate).syncMode == 120
	&& ((SentechFSC8KU7DCLState) camstate).expMode == 
	108 ) {
		this.adjstate.exposure = 1000000. / this.adjstate.linerate ;
	}
	if ( ((SentechFSC8KU7DCLState)
	camstate).syncMode == 120
	&& ((SentechFSC8KU7DCLState) camstate).expMode == 
	102 ) {
		this.adjstate.exposure = ((SentechFSC8KU7DCLState)
		camstate).exposure * 1000.;
	}
	// In Internal sync the camera's values win. A zero lineperiod keeps the rate decoded from the
	// grabber; lineperiod 0.002 gives 1/(1000·0.002) = 0.5.
	if ( ((SentechFSC8KU7DCLState)
	camstate).syncMode == 105 ) {
		this.adjstate.exposure = ((SentechFSC8KU7DCLState)
		camstate).exposure * 1000.;
		if ( ((SentechFSC8KU7DCLState)
		camstate).lineperiod != 0.0 )
			this.adjstate.linerate = 1.0 / (1000.0 *
			((SentechFSC8KU7DCLState)
			camstate).lineperiod);
		this.adjstate.triginput = 110;
	}
	// PRINC bit 0x1 enables the edge trigger and bit 0x10 selects falling rather than rising. Only
	// when bit 0x1 is clear is triginput forced to None, overriding nothing set above.
	switch (kpxvidstate.xcdxxformat.PRINC
	& 0x11 ) {
	case 0x00:
	case 0x10:
		this.adjstate.triginput
			= 110;
		break;
	case 0x01:
		this.adjstate.triginput
			= 43;
		break;
	case 0x11:
		this.adjstate.triginput
			= 45;
		break;
 	default:
		break;
	}
	this.framemode(kpxvidstate);
	switch (kpxvidstate.xcdxxformat.PRINC
	& 0x8000) {
	case 0:
		this.adjstate.vertinput
			= 115;
		break;
	case 0x8000:
		this.adjstate.vertinput
			= 109;
		break;
 	default:
		break;
	}
	// Line mode defaults to Sync (99) and becomes Async (115) only when Mastered with MWETS bit
	// 0x200 set.
	this.adjstate.linemode =
		99;
	if ( this.adjstate.vertinput
	== 109
	&& (kpxvidstate.xcdxxformat.MWETS
	& 0x200)
	!= 0 )
		this.adjstate.linemode =
			115;
	super.formatToCameraAndWidgets(camstate, kpxvidstate);
	}

	/**
	  Update kpxvidstate and adjstate from camstate.
	 */
	void cameraToFormatAndWidgets(CameraState camstate,
	Kpxvidstate kpxvidstate) {
	SentechFSC8KU7DCLState
		mycamstate = (SentechFSC8KU7DCLState) camstate;
	// Applies the grabber's tap limits before anything is derived from outputMode.
	this.setCameraConstraints(mycamstate);
	kpxvidstate.vidformat.xdatdim[1] = mycamstate.aoiWidth; 
	kpxvidstate.vidformat.xviddim[1] = mycamstate.aoiWidth; 
	/*
	 * CAMERA -> this.pan_camctrl, defaults
	 */
	this.bitdepthToFormat(mycamstate, kpxvidstate);
	/*
	 * CAMERA -> kpxvidstate.vidimage and this.pan_camctrl
	 * outputMode aoi
	 */
	int taps = mycamstate.outputMode
	>> 24 & 0xF;
	// Six taps become three. An 'R' mode is rebuilt whole through IntX.CCCC with the log2 of half
	// the maximum width; otherwise only the taps nibble is rewritten, and an unsupported result is
	// flagged with 0x10000000.
	if ( taps == 6 ) {
		if ( ((mycamstate.outputMode >> 8) & 0xFF) == 'R' ) {
			taps = 3;
			mycamstate.outputMode = IntX.CCCC(19, 50, 49,
				MathX.ilog2e(mycamstate.MAXWIDTH / 2));
			} else {
			taps = 3;
			mycamstate.outputMode = 
			(mycamstate.outputMode & 0xF0FFFFFF)
			| (taps << 24);
			if ( !this.pan_camctrl
			.hasOutputMode(mycamstate.outputMode) ) {
				mycamstate.outputMode |= 0x10000000;
			}
		}
	}
	// 'D' is kept only with two taps and otherwise becomes 'C'. A top byte of '2' is rewritten to
	// '4' together with 'C', and the mask clears both bytes before they are set.
	if ( ((mycamstate.outputMode >> 8) & 0xFF) == 'D' ) {
		if ( taps != 2 ) {
			mycamstate.outputMode = 
				(mycamstate.outputMode & 0xFFFF00FF) |
				('C' << 8);
		}
		if ( ((mycamstate.outputMode
		>> 24) & 0xFF) == '2' ) {
			mycamstate.outputMode = 
				(mycamstate.outputMode & 0x00FF00FF) |
				('C' << 8) |
				('4' << 24);
		}
	}
	// Each mode character sets its own pixel-clock counts, pixhints and bp/mt image processing.
	// Unknown characters leave the format as it was.
	switch(mycamstate.outputMode >> 8 & 0xFF) {
	case '1': case '2':
		kpxvidstate.vidformat.is.pixelsperclock = 1;
		kpxvidstate.vidformat.is.pixiesperclock = 4;
		kpxvidstate.vidformat.dat.pixhints[0]
		= 36;
		kpxvidstate.vidimage.bp.mode
		= 0;
		kpxvidstate.vidimage.mt.mode
		= 0;
		kpxvidstate.vidimage.mt.arg[0]
		= 0;
		if ( taps == 6 ) {
			kpxvidstate.vidimage.mt.mode
			= 1;
			kpxvidstate.vidimage.mt.arg[0]
			= 4;
		}
		// camlinkconfig is zero except for 10-bit data in modes '1' and '2'.
		kpxvidstate.vidformat.camlinkconfig = 0; 
		if ( mycamstate.bits == 10 )
			kpxvidstate.vidformat.camlinkconfig =
				16945;
		break;
	case 'C':
		kpxvidstate.vidformat.is.pixelsperclock = 0;
		kpxvidstate.vidformat.is.pixiesperclock = taps;
		kpxvidstate.vidformat.dat.pixhints[0]
		= 98;
		kpxvidstate.vidimage.bp.mode
		= 0;
		kpxvidstate.vidimage.mt.mode
		= 0;
		kpxvidstate.vidimage.mt.arg[0]
		= 0;
		if ( taps == 8 ) {
			kpxvidstate.vidimage.mt.mode
			= 1;
			kpxvidstate.vidimage.mt.arg[0]
			= 16388;
		}
		// The format width is twice aoiWidth here; formatToCameraAndWidgets halves it back.
		kpxvidstate.vidformat.xdatdim[1] = mycamstate.aoiWidth * 2; 
		kpxvidstate.vidformat.xviddim[1] = mycamstate.aoiWidth * 2; 
		break;
	case 'D':
		kpxvidstate.vidformat.is.pixelsperclock = 0;
		kpxvidstate.vidformat.is.pixiesperclock = taps;
		kpxvidstate.vidformat.dat.pixhints[0]
		= 98;
		kpxvidstate.vidimage.bp.mode
		= 0;
		kpxvidstate.vidimage.mt.mode
		= 0;
		kpxvidstate.vidimage.mt.arg[0]
		= 0;
		kpxvidstate.vidformat.xdatdim[1] = mycamstate.aoiWidth * 2; 
		kpxvidstate.vidformat.xviddim[1] = mycamstate.aoiWidth * 2; 
		break;
	case 'L':
		kpxvidstate.vidformat.is.pixelsperclock = taps;
		kpxvidstate.vidformat.is.pixiesperclock = 0;
		kpxvidstate.vidformat.dat.pixhints[0]
		= 33;
		kpxvidstate.vidimage.bp.mode
		= 13;
		kpxvidstate.vidimage.bp.arg[0]
		= 27;
		kpxvidstate.vidimage.bp.arg[1]
		= 0x2;
		kpxvidstate.vidimage.mt.mode
		= 0;
		kpxvidstate.vidimage.mt.arg[0]
		= 0;
		kpxvidstate.vidformat.xdatdim[1] = mycamstate.aoiWidth * 2; 
		kpxvidstate.vidformat.xviddim[1] = mycamstate.aoiWidth * 2; 
		break;
	default:
		break;
	}
	/*
	 * CAMERA -> kpxvidstate.vidformat
	 */
	kpxvidstate.vidformat.fgcamdope[0]
		= mycamstate.outputMode;
	/*
	 * CAMERA -> this.pan_camctrl 
	 */
	this.adjstate.camclock = (double) (((
		(mycamstate.outputMode >> 16) & 0xFFL)
		* 1000000L));
	if ( ((SentechFSC8KU7DCLState)
	camstate).syncMode == 105 ) {
		this.adjstate.exposure = ((SentechFSC8KU7DCLState)
		camstate).exposure * 1000.;
	}
	// In External sync the counts are recomputed. Otherwise the trigger is set to None, PRINC bits
	// 0 and 1 are cleared and both counts are set to 1.
	if ( ((SentechFSC8KU7DCLState)
	camstate).syncMode == 120 ) {
		this.ratecalc(
			camstate,
			kpxvidstate);
		this.framemode(kpxvidstate);
	} else {
		this.adjstate.triginput = 110;
		kpxvidstate.xcdxxformat.PRINC &=
			~1; 
		kpxvidstate.xcdxxformat.PRINC &=
			~2; 
		kpxvidstate.xcdxxformat.exsync = 1; 
		kpxvidstate.xcdxxformat.prin = 1; 
	}
	super.cameraToFormatAndWidgets(camstate, kpxvidstate);
	}

	void widgetsToCameraAndFormat(CameraState camstate,
	Kpxvidstate kpxvidstate,
	Object	mui) {
	SentechFSC8KU7DCLState
		mycamstate = (SentechFSC8KU7DCLState) camstate;
	// PRINC is rebuilt from a fixed base (2|8|0x40|0x1000|0x8000), so stale trigger, edge and
	// prescaler bits never carry over; ratecalc then adds the prescaler.
	this.bitdepthToFormat(mycamstate, kpxvidstate);
	/* see formatToCamera...() */
	kpxvidstate.xcdxxformat.PRINC = 0;
	kpxvidstate.xcdxxformat.EXSYNC = 0;
	kpxvidstate.xcdxxformat.PRINC |=
		2;
	kpxvidstate.xcdxxformat.PRINC |=
		8;
	kpxvidstate.xcdxxformat.PRINC |=
		0x40;
	kpxvidstate.xcdxxformat.PRINC |=
		0x1000;
	kpxvidstate.xcdxxformat.PRINC |=
		0x8000;
	// With expMode 108, exposure and line rate are reciprocals, and whichever widget was edited
	// drives the other; exposure 2000 µs gives line rate 500.
	if ( mycamstate.syncMode
	== 120
	&& mycamstate.expMode ==
	108 ) {
		if ( mui == this.ni_exposure ) {
			this.adjstate.linerate = 1000000.0 /
				this.adjstate.exposure;
		}
		if ( mui == this.ni_linerate ) {
			this.adjstate.exposure = 1000000.0 /
				this.adjstate.linerate; 
		}
	}
	// With expMode 102 the line rate is capped so the period is at least the exposure; exposure
	// 2000 µs caps the rate at 500.
	if ( mycamstate.syncMode
	== 120
	&& mycamstate.expMode ==
	102 ) {
		this.adjstate.linerate = Math.min(
			this.adjstate.linerate,
			1000000.0 / this.adjstate.exposure);
	}
	if ( mycamstate.syncMode
	!= 105 ) {
		// Editing exposure pushes the line rate to its upper bound, leaving ratecalc to fit the
		// period around the new exposure.
		if ( mui == this.ni_exposure ) {
			 this.adjstate.linerate =
			 ((MoiConstraintDbl)
				this.ni_linerate.getConstraints())
				.getMaxValue();
		}
		this.ratecalc(camstate, kpxvidstate);
		this.framemode(kpxvidstate);
	} else {
		this.adjstate.triginput = 110;
	}
	// None clears the trigger-enable bit; Rising sets it and clears 0x10; Falling sets both.
	switch (adjstate.triginput) {
	case 110:
		kpxvidstate.xcdxxformat.PRINC &=
			~1; 
		break;
	case 43:
		kpxvidstate.xcdxxformat.PRINC |=
			1; 
		kpxvidstate.xcdxxformat.PRINC &=
			~0x10; 
		break;
	case 45:
		kpxvidstate.xcdxxformat.PRINC |=
			1; 
		kpxvidstate.xcdxxformat.PRINC |=
			0x10; 
		break;
	}
	kpxvidstate.xcdxxformat.MWETS = 0;
	// MWETS is cleared first, so only Async in Mastered mode sets bit 0x200 (512); on CL2E1-series
	// grabbers voffset is also zeroed then.
	if ( this.adjstate.vertinput
	== 109
	&& this.adjstate.linemode
	== 115 ) {
		kpxvidstate.xcdxxformat.MWETS =
			512;
		if (fpgaCL2E1Series(this.model))
			kpxvidstate.vidformat.is.voffset = 0; 
	}
	// The line count from the widget becomes the image height in both data and video samples.
	kpxvidstate.vidres.y.datsamples = this.adjstate.ydim;
	kpxvidstate.vidres.y.vidsamples = this.adjstate.ydim;
	// Slaved clears the 0x8000 bit that the fixed base set.
	switch (this.adjstate.vertinput) {
	case 109:
		kpxvidstate.xcdxxformat.PRINC |=
			0x8000;
		break;
	case 115:
		kpxvidstate.xcdxxformat.PRINC &=
			~0x8000; 
		break;
	}
	super.widgetsToCameraAndFormat(camstate, kpxvidstate, mui);
	return;
	} /* method */

	/**
	 * Turns adjstate's exposure (µs) and line rate into exsync and prin tick counts. Example: tick
	 * 100 ns, exposure 1000 µs and line rate 500 give exposetime 1 ms, linetime 2−1 = 1 ms, and
	 * 10000 ticks each.
	 */
	private void ratecalc(CameraState camstate,
		Kpxvidstate kpxvidstate) {
		SentechFSC8KU7DCLState
		mycamstate = (SentechFSC8KU7DCLState) camstate;
		kpxvidstate.xcdxxformat.prin = 0;
		kpxvidstate.xcdxxformat.exsync = 0;
		/* Counts of 4 camera clocks, with a prescaler of
		 * up to 2^7 when a count exceeds 65535.
		 */
		int tickprescaler = 0;
		final double period = 4.0 / this.adjstate.camclock; 
		// The gap between exposures never goes below 1.04 µs, even when the exposure fills the
		// period.
		final double MIN_BLOCK_TIME = 1.04e-06;
		double exposetime = adjstate.exposure / 1000000.;
		double linetime = Math.max(MIN_BLOCK_TIME,
			(1.0 / adjstate.linerate) - exposetime);
		// expMode 108 gives the exposure all of the period but the minimum gap; line rate 500
		// gives an exposure of 1998.96 µs.
		if ( mycamstate.syncMode == 120
		&& mycamstate.expMode ==
		108 ) {
			double readouttime = 1.0 / adjstate.linerate;
			linetime = MIN_BLOCK_TIME;
			exposetime = readouttime - linetime;
		}
		// expMode 102 keeps the requested exposure even when it exceeds the period; the gap then
		// stays at the minimum.
		if ( mycamstate.syncMode == 120
		&& mycamstate.expMode ==
		102 ) {
			double readouttime = 1.0 / adjstate.linerate;
			double desired_exposure = adjstate.exposure / 1000000.;
			linetime = Math.max(MIN_BLOCK_TIME,
				readouttime - exposetime);
			exposetime = Math.max(desired_exposure,
				readouttime - linetime);
		}
		double rawexsync = exposetime / period; 
		double rawprin = linetime / period; 
		// Both counts are halved together until they fit 16 bits. For example, exsync 200,000 goes
		// to 100,000 and then 50,000, with prescaler 2. After seven halvings the min below clamps
		// them at 65535.
		while ( tickprescaler < 7
		&& (   ((int) rawexsync > 65535)
			|| ((int) rawprin > 65535)
			) ) {
			rawexsync /= 2.0; 
			rawprin /= 2.0; 
			tickprescaler += 1;
		}
		rawprin = Math.min(rawprin, 65535.);
		rawexsync = Math.min(rawexsync, 65535.);
		// With an edge trigger the period comes from the H Valid signal, so prin is set to 1.
		if ( adjstate.triginput ==
		43
		|| adjstate.triginput ==
		45 )
			rawprin = 1;
		rawexsync = Math.max(1., rawexsync);
		rawprin = Math.max(1., rawprin);
		// The prescaler replaces whatever was in PRINC bits 7-9.
		kpxvidstate.xcdxxformat.PRINC &=
			~0x380;
		kpxvidstate.xcdxxformat.PRINC |=
			tickprescaler << 7;
		// Counts above 32767 wrap to negative shorts, and formatToCameraAndWidgets reads them back
		// through the 0xFFFF mask.
		kpxvidstate.xcdxxformat.exsync =
			(short) IntX.round(rawexsync);
		kpxvidstate.xcdxxformat.prin =
			(short) IntX.round(rawprin); 
	}

	private void framemode(Kpxvidstate kpxvidstate) {
		// Called after the PRINC trigger bits are settled.
		kpxvidstate.vidformat.is.fieldperiodicity
			= 1;
		if ( (kpxvidstate.xcdxxformat.PRINC &
		1) != 0 )
			kpxvidstate.vidformat.is.fieldperiodicity =
				1;
	}

	/* Camera model name for a submodel */
	private String cameraName(int submodel) {
		// Submodels not listed here give an empty name.
		switch (submodel) {
		case 11039:
		case 11042:
			return "FS-C2KU7DCL";
		case 11040:
		case 11037:
			return "FS-C4KU7DCL";
		case 11038:
		case 11041:
			return "FS-C8KU7DCL";
		}
		return "";
	}

	protected void exportCameraToFormat(CameraState camstate,
	Kpxvidstate kpxvidstate) {
	if ( this.pan_camctrl == null ) {
		return;
	}
	try {
		// cntldata8 starts with the reset, transmit-EOT, receive-EOT and init sections in that
		// order, and bybl is their total length.
		int bybl = kpxvidstate.camcntl.cntlcntreset
			+ kpxvidstate.camcntl.cntlcntxmteot 
			+ kpxvidstate.camcntl.cntlcntrcveot 
			+ kpxvidstate.camcntl.cntlcntinit; 
		byte [] adj = this.pan_camctrl
			.getUploadDataStream(
			SentechFSC8KU7DCLControl.STREAMFORMAT_LENGTHDATA);
		// Whatever followed those sections is replaced by the control panel's upload stream. For
		// example, bybl 12 and a 20-byte stream give 32 bytes with cntlcntadj 20.
		byte [] cat = new byte[bybl + adj.length];
		System.arraycopy(kpxvidstate.camcntl.cntldata8, 0,
			cat, 0, bybl);
		System.arraycopy(adj, 0,
			cat, bybl, adj.length);
		kpxvidstate.camcntl.cntldata8 = cat;
		kpxvidstate.camcntl.cntlcntadj = adj.length; 
		// The timeout and retries only ever grow, to at least what the control panel needs, with
		// one extra retry.
		kpxvidstate.camcntl.cntlrcvtout =
			Math.max(kpxvidstate.camcntl.cntlrcvtout,
		this.pan_camctrl.getUploadDataTimeout());
		kpxvidstate.camcntl.cntlretries =
			Math.max(kpxvidstate.camcntl.cntlretries,
		this.pan_camctrl.getUploadDataRetries() + 1);
		SerialControlParms comm = this.pan_camctrl
			.getRS232Parms();
		// The first control parameter is the baud rate times 10.
		if ( comm != null ) {
			kpxvidstate.camcntl.cntlparms[0] =
				comm.baud * 10; 
		}
	} catch(SerialControlException e) {
		// If fetching the stream throws, it is logged and camcntl is left untouched.
		ErrLog.post(this, e);
	}
	}

	void downloadFormatToCamera(CameraState camstate,
			Kpxcamcntl kpxcamcntl) {
	// Acts only in control mode 4 with a non-empty adjust section, and reads that section back
	// from the layout exportCameraToFormat wrote. For example, bybl 12 and cntlcntadj 20 take
	// bytes 12-31.
	if ( kpxcamcntl.cntlmode
	== 4
	&& kpxcamcntl.cntlcntadj != 0 ) {
		try {
		byte [] adj = new byte[kpxcamcntl.cntlcntadj];
		int bybl = kpxcamcntl.cntlcntreset
			+ kpxcamcntl.cntlcntxmteot
			+ kpxcamcntl.cntlcntrcveot
			+ kpxcamcntl.cntlcntinit;
		System.arraycopy(kpxcamcntl.cntldata8, bybl,
			adj, 0, adj.length);
			this.pan_camctrl.setUploadDataStream(adj);
		} catch(SerialControlException e) {
			ErrLog.post(this, e);
		}
		return;
	}
	}

	
	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

		public WhiteBalance2Panel (
		CameraControlPanel pan_camctrl,
		Kpxlib kxclib, VideoImageObj videoimageobj,
		ImageVorkerVideo imagevorker,
		PIXCIDXXWhiteBalanceParms stdparms,
		int options) {
		// Option bit 0x1000 is always added. The 513 passed by the outer constructor also carries
		// 0x200 and 0x1.
		super(pan_camctrl, kxclib, videoimageobj,
			imagevorker,
			stdparms, options | 0x1000);
		}

		protected void colorBalanceHelp(MuiFrame self,
		Frase help, String label) {
			MoiFrases frases = new MoiFrases(this.getClass());
			// The help text is wrapped to half the screen's work width.
			Frase [] hlp= Frase.roff(MuiStyle.largeLabelFont(),
				MuiAWT.getScreenWorkWidth() / 2,
				frases.ftext(
				"For most common illumination conditions:\n" +
				"a) Choose one of the predefined color qualities, " +
					"trading quality for speed,\n" +
				"b) Cover lens and do 'Adjust Black Balance',\n" +
				"c) Point camera at white target, " +
					"but preferably a target not using " +
					"fluorescent brighteners, " +
					"and do 'Adjust White Balance'.\n" +
				"d) Optionally, point the camera at a " +
					"Macbeth chart and do " +
					"'Advanced Color Space Calibration'."
				));
			new MuiMesgDialog(self,
				help, label, hlp, MuiStyle.largeLabelFont());
		}
			
		/**
		 * Two color-correction mode names, matching the count _nctmodes returns.
		 */
		protected String [] _ctmodes() {
			String [] s =
				{ "Uncorrected", "Corrected" };
			return s;
		}
	
		protected int _nctmodes() {
			return 2;
		}

		protected String nameOfStdFilter() {
			return null;
		}

		protected boolean enumModeParms(int mode,
			PIXCIDXXWhiteBalanceParms.WBC wbc) {
			// The mode index maps to a packed triplet, and -1 means no such mode. 0x010203 unpacks
			// to arrangement 1, quality 2 and ct 3.
			if ( indexToTriplet(mode) == -1 )
				return false;
			int pixarrangement = (int)
				(((long) indexToTriplet(mode)
				 >> 16) & ((long) 0xFF));
			int colorquality = (int)
				(((long) indexToTriplet(mode)
				 >> 8) & ((long) 0xFF));
			int ct = (int)
				(((long) indexToTriplet(mode)
				 >> 0) & ((long) 0xFF));
			wbc.vidimage = new Kpxvidimage();
			// Skipped when options contain 0x200, which holds for the 513 the outer constructor
			// passes; bp.arg[0] is then left as a new Kpxvidimage has it.
			if ( (this.options & 0x200)
			== 0 ) {
				switch (ct) {
					case 0:
						wbc.vidimage.bp.arg[0]
							= 27;
						break;
					case 1:
						wbc.vidimage.bp.arg[0]
							= 51;
						break;
					case 2:
						wbc.vidimage.bp.arg[0]
							= 15;
						break;
					case 3:
						wbc.vidimage.bp.arg[0]
							= 18;
						break;
					case 4:
						wbc.vidimage.bp.arg[0]
							= 0;
						break;
				}
			}
	
			wbc.vidimage.cs.mode
				= 0;
			// The preset index is arrangement × _ncqmodes() + quality. Index 3 enables cs.mode and
			// then takes index 2's settings.
			switch (pixarrangement
			* _ncqmodes()
			+ colorquality) {
			case 3:
				wbc.vidimage.cs.mode
					= 1;
				/* falls through */
			case 2:
				wbc.vidimage.cs.order
					= 1;
				wbc.vidimage.wb.mode
					= 3; 
				wbc.vidimage.wb.brightreference[0][0] = 1000;
				wbc.vidimage.wb.brightreference[0][1] = 1000;
				wbc.vidimage.wb.brightreference[0][2] = 1000;
				wbc.vidimage.wb.brighttarget[0][0] = 1000;
				wbc.vidimage.wb.brighttarget[0][1] = 1000;
				wbc.vidimage.wb.brighttarget[0][2] = 1000;
				wbc.vidimage.wb.darkreference[0][0] = 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
			
				// A near-identity correction matrix, with a small offset term in row 3.
				wbc.ccintorgb[1][1] = 1.0;
				wbc.ccintorgb[1][2] = 0.0;
				wbc.ccintorgb[1][3] = 0.0;
				wbc.ccintorgb[1][4] = 0.0;
				wbc.ccintorgb[2][1] = 0.0;
				wbc.ccintorgb[2][2] = 1.0;
				wbc.ccintorgb[2][3] = 0.0;
				wbc.ccintorgb[2][4] = 0.0;
				wbc.ccintorgb[3][1] = 0.0;
				wbc.ccintorgb[3][2] = 0.0;
				wbc.ccintorgb[3][3] = 1.0;
				wbc.ccintorgb[3][4] = 0.0015;

				wbc.saturation = 100;
				break;
			// Any other preset applies no white balance and an identity matrix.
			default:
				wbc.vidimage.cs.mode
					= 0;
				wbc.vidimage.cs.order
					= 1;
				wbc.vidimage.wb.mode
					= 0;
				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				setIdentity(wbc.ccintorgb);
				break;
			}
			/* With white balance applied, start the color space
			 * matrix from the color correction matrix. */
			if (wbc.vidimage.wb.mode !=
			0) {
				// When white balance is on, the color space matrix starts from the correction
				// matrix.
				LinearAlgebra.copy(wbc.ccintorgb,
					wbc.csintorgb);
			}
			/* Replicate channel 0 settings to all channels. */
			for (int chan = 0; chan < 2; ++chan) {
				wbc.vidimage.wb.gamma[chan][2]
					= wbc.vidimage.wb.gamma[chan][1] =
					wbc.vidimage.wb.gamma[chan][0] =
					wbc.vidimage.wb.gamma[0][0] ;
				wbc.vidimage.wb.darkreference[chan][2]
					= wbc.vidimage.wb.darkreference[chan][1] =
					wbc.vidimage.wb.darkreference[chan][0] =
					wbc.vidimage.wb.darkreference[0][0] ;
				wbc.vidimage.wb.brighttarget[chan][0]
					= wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[chan][1]
					= wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[chan][2]
					= wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[chan][0]
					= wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[chan][1]
					= wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[chan][2]
					= wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	}
}
