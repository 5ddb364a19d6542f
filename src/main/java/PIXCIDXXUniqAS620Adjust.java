/*
 * Builds a capture-adjustment window for one camera model on one frame-grabber unit, and converts
 * settings between three forms: widget values, the panel's adjstate together with the camera
 * state, and the grabber format in Kpxvidstate. The PRINC and EXSYNC bit fields and the prin and
 * exsync divisors in that format hold the trigger settings. The constructor restores or creates
 * per-unit state from the shared keeper, then builds the serial camera control, the widgets and
 * the tabbed layout, and shows the window. Widget events pass through muiAction and getMuiInput.
 * The conversion overrides share bitdepthToFormat, setexp, ratecalc and framemode, and each ends
 * by calling its base-class version. dispose writes the camera state, link parameters and adjstate
 * back into the keeper arrays, indexed by getUnitID(), so a later panel on the same unit starts
 * from them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Receives its own widgets' events through muiAction, as their MuiInputee.
 */
class PIXCIDXXUniqAS620Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	/**
	 * Shared holder whose camstate, adjstate and camlinkparm arrays are indexed by unit id and
	 * outlive this panel; the constructor reads them and dispose writes them.
	 */
	final PIXCIDXXUniqAS620Parms keeper = PIXCIDXXUniqAS620Parms.keeper;

	MuiListInput lst_cammode;

	MuiNumInput ni_exposure, ni_framerate, ni_trigerate;
	MuiListInput lst_triginput, lst_bitpack;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;

	/**
	 * Also stored into the inherited captadjparms, so the base class and this class work on the
	 * same object.
	 */
	PIXCIDXXUniqAS620State adjstate = null;
	CameraControlRS232 pan_camctrl;
	String camtitle;
	/**
	 * model chooses the fpgaCL2E1Series branches for bit packing; submodel only selects the camera
	 * name.
	 */
	int model, submodel;

	/**
	 * card holds the Capt, Preset and Ffc pages and card0 the tabs inside Capt; both stay null
	 * until late in the constructor, so setMuiDisable checks them before switching tabs.
	 */
	MuiCard card, card0;
	MuiStdBtn btn_std;
	/**
	 * Null while no tip dialog exists; every read and write of it happens inside
	 * synchronized(this).
	 */
	MuiDialog dlg_tip;
	Frase mesgTip;
	MuiBoxN box_trig;

	/*
	 * CONSTRUCTOR
	 */
	public PIXCIDXXUniqAS620Adjust(MuiFrame frame, Kpxlib pxlib,
			VideoImageObj vid, ImageVorkerVideo vis, int options, int model,
			int submodel, String camtitle) {
		super(frame, pxlib, vid, vis, true, options);

		this.camtitle = camtitle;
		this.model = model;
		this.submodel = submodel;

		/* get persistent data if available, etc.
		 */
		if ((options & 1) != 0
				|| keeper.camstate[getUnitID()] == null) {
			keeper.camstate[getUnitID()] = new UniqAS620State();
		}
		// The same bit also discards kept adjustments; otherwise the panel edits a clone, and the
		// keeper is only updated in dispose.
		if ((options & 1) == 0
				&& keeper.adjstate[getUnitID()] != null) {
			captadjparms = adjstate = (PIXCIDXXUniqAS620State) keeper.adjstate[getUnitID()]
					.clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXUniqAS620State();
		}

		// Option bit 4, or a unit with no kept link parameters, creates new parameters instead of
		// reusing them.
		if ((options & 4) == 0
				&& keeper.camlinkparm[getUnitID()] != null) {
			/* reuse the kept link parameters, marking the link to be
			 * opened unless the camera control mode is 'o'
			 */
			if (vid != null && keeper.camstate[getUnitID()].ctrlmode != 'o') {
				keeper.camlinkparm[getUnitID()].open = 1;
			}
		} else {
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
					vid != null);
		}
		// The camera control gets this clone, not the keeper's object, so its changes reach the
		// keeper only through dispose.
		camstate = (UniqAS620State) keeper.camstate[getUnitID()].clone();

		// Without a video object the control gets null serial parameters and a null serial
		// channel; option 0x40 passes NOSHOWANDTELL, and setHooks then calls showAndTell itself.
		camctrl = pan_camctrl = new UniqAS620Control(this,
				(UniqAS620State) camstate,
				(vid == null ? nullPxlibCameraLinkSerialControlParms()
						: keeper.camlinkparm[getUnitID()]), camtitle,
				cameraName(submodel),
				(vid == null ? nullPxlibCameraLinkSerialControl()
						: new KxclibCamLinkSerialControl(pxlib, getUnitID())),
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL
						: 0);
		MoiFrases frases = new MoiFrases(getClass());

		// Text for the tip dialog that the standard button's tip command opens in muiAction.
		mesgTip = frases
				.ftext("The camera manufacturer has not yet specified allowable or suggested limits for the Controlled Frame Rate.  Image quality will be affected if the Controlled Frame Rate is too large.  Reduce the Controlled Frame Rate as needed for acceptable image quality.");

		// get the device information if available
		Kxcdevinfo devinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

		// camera mode list widget
		lst_cammode = new MuiListInput(this,
				new RefIntVar(((UniqAS620State) camstate).mode), frases,
				"Camera Mode", MuiStyle.intWidth, true, 32);
		lst_cammode.addItem(frases, "Normal", 'n');
		lst_cammode.addItem(frases, "Async.", 'a');
		lst_cammode.addItem(frases, "Pulse Width", 'p');
		lst_cammode.fixVar();
		lst_cammode
				.setTip(
						frases,
						"Camera's operating mode; a duplicate of the camera's Mode control for convenience. See the Uniq camera's manual for more information.");

		// Trigger Mode Widget
		dox_trigmode = new MuiDoxInput(this,
				new RefIntVar(adjstate.trigmode), -1,
				true, 131072);
		dox_trigmode.addItem(frases, "Single Shot", 's', true);
		dox_trigmode.addItem(frases, "Continuous", 'c', true);
		// Offered as active only when device info exists and reports a revision level of 3 or
		// more.
		dox_trigmode.addItem(frases, "Cont. TrigStart", 0x17,
				devinfo != null && devinfo.revlevel >= 3);
		dox_trigmode.fixVarActive();
		dox_trigmode
				.setTip(
						frases,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		// Trigger Input Widget
		lst_triginput = new MuiListInput(this, new RefIntVar(
				adjstate.triginput), frases, "Trigger Input",
				MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(frases, "None", 'n');
		lst_triginput.addItem(frases, "Rising Edge", '+');
		lst_triginput.addItem(frases, "Falling Edge", '-');
		lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triginput.fixVar();
		lst_triginput
				.setTip(
						frases,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

		// Exposure Time Widget
		ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure",
				null, new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(
						(1.0) * adjstate.linetime * 1000.0,
						Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0)
								* adjstate.linetime * 1000.0),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				-1069481952);
		ni_exposure
				.setTip(
						frases,
						"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		// Frame Rate Widget
		ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005,
						15.0),
				new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438,
						262144, 262144), new MoiIncDecDbl(1.0,
						1.0, 5, 4), MuiStyle.intWidth,
				-1069481952);
		ni_framerate
				.setTip(
						frases,
						"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Shares adjstate.framerate with ni_framerate; flp_framerate shows this widget in its
		// place when the trigger input is an edge.
		ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005,
						15.0), new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
						786528, 0x20, 262144), new MoiIncDecDbl(
						1.0, 1.0, 5, 4), MuiStyle.intWidth,
				-1069481952);
		ni_trigerate
				.setTip(
						frases,
						"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		// Pixel packing widget
		lst_bitpack = new MuiListInput(this,
				new RefIntVar(adjstate.bitpack), frases, "Bit Packing",
				MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(frases, "Off", 0x0);
		// Packing "On" is offered only on the FPGA series, and then only if device info is absent
		// or reports an FPGA level of at least 2.
		if (fpgaCL2E1Series(model)
				&& (devinfo == null || devinfo.fpgalevel >= 2)) {
			lst_bitpack.addItem(frases, "On", 0x1);
		}
		lst_bitpack.fixVar();
		lst_bitpack
				.setTip(
						frases,
						"With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

		// standard lower buttons
		btn_std = new MuiStdBtn(this, 134217728, 64);

		// set orientation requests
		addOrientWidget(frases, true);

		// Keys 102 and 116 are the values setMuiDisable passes to setFlip to choose which
		// frame-rate widget is visible.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

		// auxiliary initialization
		getMuiInput(null);
		setMuiDisable(camstate);

		// assemble widgets
		box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
				lst_cammode);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,
				ni_exposure);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,
				flp_framerate);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,
				lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
				dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(box_trig, 0, 2, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);

		MuiBoxN box_res = new MuiBoxN(frases, "Resolution",
				new GridBagLayout(), 3407872);
		// The bit packing list is placed only on the FPGA series, the only one where
		// bitdepthToFormat uses bitpack.
		if (fpgaCL2E1Series(model)) {
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_bitpack);
		}
		// ni_sharpen and lst_bayeralg are inherited and may be null, so each is added only if it
		// exists.
		if ((ni_sharpen != null)) {
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
					ni_sharpen);
		}
		if (lst_bayeralg != null) {
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_bayeralg);
		}
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_orient);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoisub);

		MuiBoxN box1 = new MuiBoxN(frases, "Note", new GridBagLayout(),
				3407872);
		addPreliminaryWarning(box1);

		card0 = new MuiCard(393216);
		// Option bit 2 leaves out the "!!" tab that carries the preliminary warning.
		if ((options & 2) == 0) {
			card0.addCard(frases, "!!", "Capt !!", box1);
		}
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", box_res);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

		// PAGES: Capture, Preset and Flat Field Correction
		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
				new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);
		pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, vid, vis, 2);
		card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(frases,
				"Flat Field Correction", pan_goc));

		/*
		 * ASSEMBLE THE WHOLE
		 */
		swingSetLayout(new BorderLayout());
		// The title is the board name when there is no video object, otherwise the model name
		// configured for the video's unit.
		swingAdd("Center", new MuiBox1(
				(vid == null ? pxlib.getBoardName() : pxlib.modelName(pxlib
						.getConfModel(vid.getUnitID()), true)), card));
		swingAdd("East", new MuiBox1(camtitle, pan_camctrl));

		// display
		pack();
		setDefaultLocation();
		setVisible(true);
		// With bit 0x40 clear the base hooks are installed here directly, bypassing this class's
		// setHooks and its showAndTell; with it set, hooks are left for a later setHooks call.
		if ((options & 0x40) == 0) {
			super.setHooks();
		}

	}

	/***
	 * Adds the hooks; with option bit 0x40 set, the camera control first
	 * shows its state.
	 ***/
	protected void setHooks() {
		if ((_options & 0x40) != 0
				&& pan_camctrl instanceof UniqAS620Control) {
			((UniqAS620Control) pan_camctrl).showAndTell();
		}
		super.setHooks();
	}

	/**
	 * Saves state before disposing the control, since the state is read from the control; nothing
	 * is saved if the control was never created.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				// If the control returns some other state type the cast fails silently, and the
				// keeper keeps its earlier state.
				keeper.camstate[getUnitID()] = (UniqAS620State) pan_camctrl
						.getCameraState();
			} catch (ClassCastException cce) {
			}
			// Link parameters are stored back only when their class matches the kept one, so the
			// null placeholder used without video never replaces real kept parameters.
			if (pan_camctrl
					.getRS232Parms()
					.getClass()
					.getName()
					.equals(
							keeper.camlinkparm[getUnitID()].getClass()
									.getName())) {
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl
						.getRS232Parms();
			}
			keeper.adjstate[getUnitID()] = (PIXCIDXXUniqAS620State) adjstate
					.clone();
		}
		if (pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		super.dispose();
	}

	/**
	 * Reports this panel as a custom camera panel type.
	 */
	static public int getAdjustPanelType() {
		return (TYPECAMERACUSTOM);
	}

	/*
	 * GENERAL methods
	 */

	/***
	 * Snaps the trigger parameters, from the trigger box and camera mode.
	 ***/
	protected void snapExsyncParameters(RefString ret, Object[] args) {
		snapParameters(ret, args, box_trig, lst_cammode);
	}

	/***
	 * Grabs adjustment information from the interface widgets
	 ***/
	void getMuiInput(Object src) {
		// Copies each widget's value into adjstate; the two frame-rate widgets share one field, so
		// only the widget that fired is read, unless src is null.
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		if (src == null || src == ni_framerate) {
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		// With src == null both widgets are read and this one is read last, so its value wins.
		if (src == null || src == ni_trigerate) {
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}
		super.getMuiInput(src);
	}

	/***
	 * Sets the interface widgets with new adjusted information
	 ***/
	void setMuiInput() {
		// Pushes adjstate back into the widgets; both frame-rate widgets get the same value
		// because they share one field.
		lst_bitpack.updateVar(adjstate.bitpack);
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);

		lst_cammode.updateVar(((UniqAS620State) camstate).mode);
		super.setMuiInput();
	}

	/***
	 ***/
	void setMuiConstraints(CameraState cst, Kpxvidstate vst) {
		// Rebuilds the exposure and rate bounds from the current timing; with pixcistep = 1024/6e7
		// s (about 17.07 µs), the exposure maximum nx is 2^23 × 17.07 µs ≈ 143165.6 ms.
		UniqAS620State cstate = (UniqAS620State) cst;

		/* update all the widgets with sensible bounds
		 */
		double nn, nx, fn, fx;
		nn = 1.0 * adjstate.linetime * 1000.0;
		nx = Math.pow(2.0, 16.0)
				* Math.pow(2.0, 7.0)
				* adjstate.pixcistep
				* 1000.0;
		fn = 0.005;
		fx = adjstate.maxframerate;

		// exposure time and frame rate constraints
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(nn, nx));
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(fn, fx));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(fn, fx));
		// Clamps the stored values as well, so adjstate is already in range before the widgets are
		// read again.
		adjstate.exposure = Math.min(nx, Math.max(nn, adjstate.exposure));
		adjstate.framerate = Math.min(fx, Math.max(fn, adjstate.framerate));

		// let the parent finish...
		super.setMuiConstraints(cst, vst);
	}

	void setMuiDisable(CameraState cst, Kpxvidstate vst) {
		UniqAS620State cstate = (UniqAS620State) cst;

		// ...only if opened.
		lst_cammode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// bit packing optimization for video memory
		lst_bitpack.setActive(cstate.bitdepth != 8, 0);

		// store current trigger states to reset the tabbed panel...
		boolean a1 = dox_trigmode.getActive();
		boolean a2 = lst_triginput.getActive();
		boolean a3 = ni_framerate.getActive();
		boolean a4 = ni_exposure.getActive();
		boolean a5 = ni_trigerate.getActive();

		// trigger widgets depend on the camera mode and trigger settings
		dox_trigmode.setActive((cstate.mode == 'a' || cstate.mode == 'p'), 0);
		lst_triginput.setActive((cstate.mode == 'a' || cstate.mode == 'p'), 0);
		ni_framerate.setActive((cstate.mode == 'a' || cstate.mode == 'p')
				&& adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0);
		ni_exposure.setActive((cstate.mode == 'p'), 0);
		ni_trigerate.setActive(
				(adjstate.triginput == '+' || adjstate.triginput == '-'),
				0);
		// Shows the frame-rate widget (102) unless the input is '+' or '-', in which case it shows
		// the retrigger-period widget (116).
		flp_framerate
				.setFlip((adjstate.triginput != '+' && adjstate.triginput != '-' ? 102
						: 116));

		// if any trigger widget became active, switch to the trigger tabbed panel
		if ((!a1 && dox_trigmode.getActive())
				|| (!a2 && lst_triginput.getActive())
				|| (!a3 && ni_framerate.getActive())
				|| (!a4 && ni_exposure.getActive())
				|| (!a5 && ni_trigerate.getActive())) {
			// An IllegalArgumentException from setCard is ignored, so a failed tab switch leaves
			// the current tab showing.
			try {
				if ((card != null) && (card0 != null)) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException ile) {
			}
		}

		// let the parent finish the job...
		super.setMuiDisable(cst, vst);
	}

	/***
	 * Private methods
	 ***/

	private void bitdepthToFormat(UniqAS620State cstate, Kpxvidstate vst) {
		// Writes the bit depth into both pixbits entries, then chooses the memory layout; packed
		// codes are used only on the FPGA series with bitpack 1 at depth 10 or 12.
		vst.vidformat.dat.pixbits[0][0][0] = vst.vidformat.dat.pixbits[0][0][1] = cstate.bitdepth;
		if ((vst.vidformat.dat.pixbits[0][0][0]) > 8) {
			// special packing for CL2E on 10 or 12 bits
			if (fpgaCL2E1Series(model)
					&& adjstate.bitpack == 1 && cstate.bitdepth == 10) {
				// 4101 and 4099 both include bit 0x1000, which formatToCameraAndWidgets tests to
				// recover bitpack = 1.
				vst.vidformat.dat.pixmems[0] = 4101;
				vst.vidformat.xviddim[3] = 4;
				vst.vidformat.xdatdim[3] = 4;
			} else if (fpgaCL2E1Series(model)
					&& adjstate.bitpack == 1 && cstate.bitdepth == 12) {
				vst.vidformat.dat.pixmems[0] = 4099;
				vst.vidformat.xviddim[3] = 2;
				vst.vidformat.xdatdim[3] = 2;
			} else if (fpgaCL2E1Series(model)) {
				vst.vidformat.dat.pixmems[0] = 2;
				vst.vidformat.xviddim[3] = 2;
				vst.vidformat.xdatdim[3] = 2;
				
			} else {
				vst.vidformat.dat.pixmems[0] = 2050;
				vst.vidformat.xviddim[3] = 2;
				vst.vidformat.xdatdim[3] = 2;
			}
		} else {
			// At 8 bits or less, bitpack is ignored and the same layout is used on every model.
			vst.vidformat.dat.pixmems[0] = 1;
			vst.vidformat.xviddim[3] = 4;
			vst.vidformat.xdatdim[3] = 4;
		}
	}

	/***
	 * Updates the camera's state and all interface widgets with the vst data.
	 ***/
	void formatToCameraAndWidgets(CameraState cst, Kpxvidstate vst) {
		// Reverses cameraToFormatAndWidgets and widgetsToCameraAndFormat, rebuilding camera and
		// adjustment state from a loaded format.
		UniqAS620State cstate = (UniqAS620State) cst;

		cstate.bitdepth = vst.vidformat.dat.pixbits[0][0][0];
		if ((vst.vidformat.dat.pixbits[0][0][0]) > 8) {
			// Packing is recovered only above 8 bits; at 8 bits the previous bitpack value stays.
			adjstate.bitpack = ((vst.vidformat.dat.pixmems[0] & 0x1000) != 0) ? 1
					: 0;
		}

		// Maps the height back to the speed codes of cameraToFormatAndWidgets; any other height
		// leaves speed unchanged, and if several tests match, the last one wins.
		if (vst.vidformat.yviddim[1] == cstate.MAXHEIGHT)
			cstate.speed = 1;
		if (vst.vidformat.yviddim[1] == 200)
			cstate.speed = 2;
		if (vst.vidformat.yviddim[1] == 246)
			cstate.speed = 3;
		if (vst.vidformat.yviddim[1] == 80)
			cstate.speed = 4;

		// Exposure Time
		setexp(cst, vst);

		/* Extension
		 */
		if ((vst.xcdxxformat.EXSYNC & 0x40) == 0x40) {
			switch (vst.xcdxxformat.PRINC
					& 0x10) {
				case 0:
					adjstate.triginput = '+';
					break;
				case 0x10:
					adjstate.triginput = '-';
					break;
				default:
			}
			adjstate.trigmode = 0x17;
		} else {
			// Under mask 0x13, bit 0x01 enables an external trigger, 0x02 means continuous and
			// 0x10 the falling edge; for example 0x13 decodes to '-' with mode 's', and 0x12 to
			// 'n' with mode 'c'.
			switch (vst.xcdxxformat.PRINC
					& 0x13) {
				case 0:
				case 0x10:
					adjstate.triginput = 'b';
					adjstate.trigmode = 's';
					break;

				case 0x01:
				case 0x03:
					adjstate.triginput = '+';
					adjstate.trigmode = 's';
					break;

				case 0x02:
				case 0x12:
					adjstate.triginput = 'n';
					adjstate.trigmode = 'c';
					break;

				case 0x11:
				case 0x13:
					adjstate.triginput = '-';
					adjstate.trigmode = 's';
					break;

				default:

			}
		}

		// set some global variables to proper modes
		framemode(vst);

		// finish with the base class and transfer interface parameters into
		// camera structure
		super.formatToCameraAndWidgets(cst, vst);
	}

	/***
	 * Updates vst with the parameters that must be set in the PIXCI frame
	 * grabber from the camera's state, and sets the interface widgets.
	 ***/
	void cameraToFormatAndWidgets(CameraState cst, Kpxvidstate vst) {
		UniqAS620State cstate = (UniqAS620State) cst;

		/* Pixel format.
		 */
		bitdepthToFormat(cstate, vst);
		// Speed codes 1 to 4 set the video size and horizontal offset; any other code leaves them
		// as they are.
		switch (cstate.speed) {
			case 1:
				vst.vidformat.xviddim[1] = cstate.MAXWIDTH;
				vst.vidformat.yviddim[1] = cstate.MAXHEIGHT;
				vst.vidformat.is.hoffset = 6;
				break;
			case 2:
				vst.vidformat.xviddim[1] = 640;
				vst.vidformat.yviddim[1] = 200;
				vst.vidformat.is.hoffset = 6;
				break;
			case 3:
				vst.vidformat.xviddim[1] = 320;
				vst.vidformat.yviddim[1] = 246;
				vst.vidformat.is.hoffset = 0;
				break;
			case 4:
				vst.vidformat.xviddim[1] = 320;
				vst.vidformat.yviddim[1] = 80;
				vst.vidformat.is.hoffset = 12;
				break;
			default:
		}

		/* Extension
		 */
		vst.xcdxxformat.PRINC |= (0x04);
		vst.xcdxxformat.EXSYNC &= ~(0x140);
		vst.xcdxxformat.EXSYNC |= (0x80);
		// Normal mode runs without grabber triggering, so the trigger fields are reset and PRINC
		// bits 0x803 are cleared.
		if (cstate.mode == 'n') {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vst.xcdxxformat.PRINC &= ~(0x803);
		}

		/* set camera video parameters */
		vst.vidformat.pixelwidth[0] = vst.vidformat.pixelheight[0] = 1;
		vst.vidformat.pixelwidth[1] = vst.vidformat.pixelheight[1] = 1;

		/* determine camera parameters */
		if (fpgaCL2E1Series(model)) {
			// 60 MHz clock; one divisor step is 1024 clocks, about 17.07 µs, and the minimum
			// readout is 2068 line times.
			adjstate.camclock = 6.0E7;
			adjstate.pixcistep = (1024.0) / adjstate.camclock;
			adjstate.minrnl = 2068.0 * adjstate.linetime;
		} else {
			adjstate.camclock = 6.0E7;
			adjstate.pixcistep = (1024.0) / adjstate.camclock;
			adjstate.minrnl = 2068.0 * adjstate.linetime;
		}
		// This cap also becomes the frame-rate widgets' upper bound in setMuiConstraints.
		adjstate.maxframerate = 15.0;

		// Exposure Time
		setexp(cst, vst);

		// Frame Rate
		ratecalc(cst, vst);

		// set some global variables to proper modes
		framemode(vst);

		// finish with the base class
		super.cameraToFormatAndWidgets(cst, vst);
	}

	/***
	 ***/
	void widgetsToCameraAndFormat(CameraState cst, Kpxvidstate vst, Object src) {
		UniqAS620State cstate = (UniqAS620State) cst;
		bitdepthToFormat(cstate, vst);

		/* Extension
		 */
		vst.xcdxxformat.PRINC &= 0x20;
		vst.xcdxxformat.prin = 0;
		vst.xcdxxformat.PRINC |= (0x04);

		vst.xcdxxformat.EXSYNC &= ~(0x100);
		vst.xcdxxformat.EXSYNC |= (0x80);
		// Single shot with no input is not a valid pair; choosing None switches to continuous, and
		// any other change switches the input to the snap button.
		if ((adjstate.trigmode == 's')
				&& (adjstate.triginput == 'n')) {
			if (src == lst_triginput) {
				adjstate.trigmode = 'c';
			} else {
				adjstate.triginput = 'b';
			}
		}
		if (adjstate.trigmode == 'c')
			vst.xcdxxformat.PRINC |= 0x02;

		// After an exposure change the rate resets to the maximum, so ratecalc then yields the
		// fastest rate the new exposure allows.
		if (src == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;

		/* trigger - though a much simplified interface */
		if (src == lst_triginput && pxlib != null) {
			if (adjstate.triginput != 'n')
				adjstate.trigmode = 's';
		}

		// Choosing continuous removes any trigger input.
		if (src == dox_trigmode && pxlib != null) {
			if (adjstate.trigmode == 'c')
				adjstate.triginput = 'n';
		}
		// The trigger input decides the final trigger mode. Edge inputs force single shot unless
		// trigger-start is chosen, the button forces single shot, and None forces continuous.
		switch (adjstate.triginput) {
			case '+':
				if (adjstate.trigmode != 0x17)
					adjstate.trigmode = 's';
				vst.xcdxxformat.PRINC |= 0x01;
				vst.xcdxxformat.PRINC &= ~0x10;
				vst.xcdxxformat.PRINC |= 0x02;
				if (adjstate.trigmode == 0x17)
					vst.xcdxxformat.EXSYNC |= (0x40);
				else
					vst.xcdxxformat.EXSYNC &= ~(0x40);
				break;
			case '-':
				if (adjstate.trigmode != 0x17)
					adjstate.trigmode = 's';
				vst.xcdxxformat.PRINC |= 0x01;
				vst.xcdxxformat.PRINC |= 0x10;
				vst.xcdxxformat.PRINC |= 0x02;
				if (adjstate.trigmode == 0x17)
					vst.xcdxxformat.EXSYNC |= (0x40);
				else
					vst.xcdxxformat.EXSYNC &= ~(0x40);
				break;
			case 'b':
				adjstate.trigmode = 's';
				vst.xcdxxformat.PRINC &= ~(0x01);
				vst.xcdxxformat.PRINC &= ~(0x02);
				vst.xcdxxformat.EXSYNC &= ~(0x40);
				break;
			case 'n':
				adjstate.trigmode = 'c';
				vst.xcdxxformat.PRINC &= ~(0x01);
				vst.xcdxxformat.PRINC |= 0x02;
				vst.xcdxxformat.EXSYNC &= ~(0x40);
				break;
			default:
		}

		/* trigger - continuous with trigger start */
		if (src == lst_triginput && pxlib != null
				&& adjstate.trigmode == 0x17) {
			switch (adjstate.triginput) {
				case '+':
					vst.xcdxxformat.PRINC &= ~(0x10);
					vst.xcdxxformat.EXSYNC |= (0x40);
					break;
				case '-':
					vst.xcdxxformat.PRINC |= (0x10);
					vst.xcdxxformat.EXSYNC |= (0x40);
					break;
				case 'b':
					adjstate.trigmode = 's';
					vst.xcdxxformat.PRINC &= ~(0x01);
					vst.xcdxxformat.PRINC &= ~(0x02);
					vst.xcdxxformat.EXSYNC &= ~(0x40);
					break;
				case 'n':
					adjstate.trigmode = 'c';
					vst.xcdxxformat.PRINC &= ~(0x01);
					vst.xcdxxformat.PRINC |= 0x02;
					vst.xcdxxformat.EXSYNC &= ~(0x40);
					break;
				default:

			}
		}

		// After a trigger mode change the input is adjusted to match: 0x17 keeps the edge and sets
		// or clears polarity bit 0x10, 'c' forces no input and 's' forces the snap button.
		if (src == dox_trigmode && pxlib != null) {
			if (adjstate.triginput == '-') {
				switch (adjstate.trigmode) {
					case 0x17:
						vst.xcdxxformat.EXSYNC |= (0x40);
						vst.xcdxxformat.PRINC |= (0x10);
						break;
					case 'c':
						adjstate.triginput = 'n';
						vst.xcdxxformat.PRINC &= ~(0x01);
						vst.xcdxxformat.PRINC |= 0x02;
						vst.xcdxxformat.EXSYNC &= ~(0x40);
						break;
					case 's':
						adjstate.triginput = 'b';
						vst.xcdxxformat.PRINC &= ~(0x01);
						vst.xcdxxformat.PRINC &= ~(0x02);
						vst.xcdxxformat.EXSYNC &= ~(0x40);
						break;
					default:

				}
			} else {
				switch (adjstate.trigmode) {
					case 0x17:
						vst.xcdxxformat.EXSYNC |= (0x40);
						vst.xcdxxformat.PRINC &= ~(0x10);
						break;
					case 'c':
						adjstate.triginput = 'n';
						vst.xcdxxformat.PRINC &= ~(0x01);
						vst.xcdxxformat.PRINC |= 0x02;
						vst.xcdxxformat.EXSYNC &= ~(0x40);
						break;
					case 's':
						adjstate.triginput = 'b';
						vst.xcdxxformat.PRINC &= ~(0x01);
						vst.xcdxxformat.PRINC &= ~(0x02);
						vst.xcdxxformat.EXSYNC &= ~(0x40);
						break;
					default:

				}
			}
		}

		// Frame Rate must go after triggering changes above.
		ratecalc(cst, vst);

		// set some global variables to proper modes
		framemode(vst);

		// transfer the rest into the camera structure
		super.widgetsToCameraAndFormat(cst, vst, src);
	}

	/***
	 ***/
	private void ratecalc(CameraState cst, Kpxvidstate vst) {
		// Encodes the exposure and frame period as two 16-bit divisors with a shared power-of-two
		// prescale, and stores the rate they actually achieve back into adjstate.
		UniqAS620State cstate = (UniqAS620State) cst;

		/* Clear the divisor fields.
		 */
		vst.xcdxxformat.PRINC &= ~(0x3c0);
		vst.xcdxxformat.prin &= ~(0xFFFF);
		vst.xcdxxformat.EXSYNC &= ~(0);
		vst.xcdxxformat.exsync &= ~(0xFFFF);

		/* Exposure Time and Frame Rate.
		 */
		double prinm, exsyncm;
		int i, d;
		prinm = exsyncm = 1;
		i = d = 0;
		// Only modes 'p' and 'a' use grabber-generated pulses; bit 0x800 marks this for framemode
		// and setexp.
		if (cstate.mode == 'p' || cstate.mode == 'a') {
			vst.xcdxxformat.PRINC |= (0x800);

			double tex, treadout, pp, np;
			// Exposure is converted from ms to seconds and kept at least one line time; readout
			// takes the rest of the period and is kept at least minrnl. With 10 ms, 15 Hz, a 10 µs
			// line time and a 17.07 µs step, pp ≈ 585.9 and np ≈ 3320.3, and the period stays at
			// 15 Hz.
			tex = adjstate.exposure / 1000.0;
			tex = Math.max(adjstate.linetime, tex);
			treadout = Math.max(1.0 / adjstate.framerate - tex, adjstate.minrnl);
			pp = tex / adjstate.pixcistep;
			np = treadout / adjstate.pixcistep;

			adjstate.framerate = 1.0 / ((np + pp) * adjstate.pixcistep);

			// adjust pp and np for maximum allowed values
			if (((int) pp > 0xFFFF) | ((int) np > 0xFFFF)) {
				d = 1;
				pp = pp / 2;
				np = np / 2;
			}
			for (; (i < 7) && (((int) pp > 0xFFFF) | ((int) np > 0xFFFF)); i++) {
				pp = pp / 2;
				np = np / 2;
			}
			// After the first halving plus at most seven more, any value still above 0xFFFF is
			// capped there.
			pp = Math.min(pp, 0xFFFF);
			np = Math.min(np, 0xFFFF);
			exsyncm = pp;
			prinm = np;
		}
		// Outside modes 'p' and 'a', both divisors are 1 with no prescale.
		prinm = Math.max(prinm, 1);
		exsyncm = Math.max(exsyncm, 1);
		// Values up to 0xFFFF go in through a short cast; setexp masks them with 0xFFFF to read
		// them back as unsigned.
		vst.xcdxxformat.exsync = (((short) IntX.round(exsyncm)));
		vst.xcdxxformat.prin = (((short) IntX.round(prinm)));
		vst.xcdxxformat.PRINC |= (i << 7);
		vst.xcdxxformat.PRINC |= (d << 6);

		// finally, note the adjusted frame rate
		vst.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,
				1 << 30, 0);
	}

	/***
	 ***/
	private void setexp(CameraState cst, Kpxvidstate vst) {
		// Inverse of ratecalc: the period is (pp + np) steps times 2^ds, doubled again when bit 6
		// is set; mode 'n' changes nothing.
		UniqAS620State cstate = (UniqAS620State) cst;
		if (cstate.mode == 'p' || cstate.mode == 'a') {
			int pp = vst.xcdxxformat.exsync & 0xFFFF;
			int np = vst.xcdxxformat.prin & 0xFFFF;
			int ds = (vst.xcdxxformat.PRINC & 0x380) >> 7;
			int hdsi = (vst.xcdxxformat.PRINC & 0x40) >> 6;

			double tex, treadout;
			tex = pp * adjstate.pixcistep * Math.pow(2, ds);
			treadout = np * adjstate.pixcistep * Math.pow(2, ds);
			if (hdsi == 1) {
				tex = pp * adjstate.pixcistep * Math.pow(2, ds + 1);
				treadout = np * adjstate.pixcistep * Math.pow(2, ds + 1);
			}
			adjstate.framerate = 1.0 / (tex + treadout);
			// 1/15 s, in milliseconds
			adjstate.exposure = 66.66666666666667;
			if (cstate.mode == 'p')
				adjstate.exposure = tex * 1000.0;
		}
	}

	/***
	 ***/
	private void framemode(Kpxvidstate vst) {
		// The first matching test sets fieldperiodicity: pulses off gives 1, trigger-start gives
		// 32, an external trigger gives 8 in continuous mode or 2 in single shot, and no trigger
		// gives 1 or 4; if nothing matches, the value is left unchanged.
		if ((vst.xcdxxformat.PRINC & 0x800) == 0) {
			vst.vidformat.is.fieldperiodicity = 1;
		} else if ((vst.xcdxxformat.EXSYNC & 0x40) == 0x40) {
			vst.vidformat.is.fieldperiodicity = 32;
		} else if (((vst.xcdxxformat.PRINC & 0x801) == 0x801)
				&& adjstate.trigmode == 'c') {
			vst.vidformat.is.fieldperiodicity = 8;
		} else if (((vst.xcdxxformat.PRINC & 0x801) == 0x801)
				&& adjstate.trigmode == 's') {
			vst.vidformat.is.fieldperiodicity = 2;
		} else if ((vst.xcdxxformat.PRINC & 0x803) == 0x802) {
			vst.vidformat.is.fieldperiodicity = 1;
		} else if ((vst.xcdxxformat.PRINC & 0x803) == 0x800) {
			vst.vidformat.is.fieldperiodicity = 4;
		}

	}

	/**
	 ** CAMERA CONTROL IMPLEMENTATION
	 **/
	protected void exportCameraToFormat(CameraState cstate, Kpxvidstate vst) {
		// Appends the camera control's upload bytes after the reset, transmit, receive and init
		// data already in cntldata8, and records their count in cntlcntadj so
		// downloadFormatToCamera can slice them out again.
		if (pan_camctrl == null)
			return;

		/* register
		 */
		try {
			//
			// Camera Control
			//
			// copy the uploads to the board
			int len = vst.camcntl.cntlcntreset + vst.camcntl.cntlcntxmteot
					+ vst.camcntl.cntlcntrcveot + vst.camcntl.cntlcntinit;
			byte[] uploads = pan_camctrl.getUploadDataStream();
			byte[] stream = new byte[len + uploads.length];
			// cntldata8 must already hold at least len bytes, or arraycopy throws; anything stored
			// beyond len is dropped.
			System.arraycopy(vst.camcntl.cntldata8, 0, stream, 0, len);
			System.arraycopy(uploads, 0, stream, len, uploads.length);
			vst.camcntl.cntldata8 = stream;
			vst.camcntl.cntlcntadj = uploads.length;

			// allow at least the camera control's response timeout for the
			// uploaded commands
			vst.camcntl.cntlrcvtout = Math.max(vst.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());

			// allow at least one more than the camera control's retries for
			// the uploaded commands
			vst.camcntl.cntlretries = Math.max(vst.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);

			/** Override the baud rate with the camera control's current rate.
			 **/
			SerialControlParms params = pan_camctrl.getRS232Parms();
			// Stores ten times the control's current baud rate; if the control has no parameters,
			// the existing value stays.
			if (params != null)
				vst.camcntl.cntlparms[0] = params.baud * 10;
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	/** 
	 */
	void downloadFormatToCamera(CameraState cstate, Kpxcamcntl cntl) {
		// Acts only in control mode 4 with a nonzero upload count, and reads the bytes after the
		// same prefix length that exportCameraToFormat used.
		UniqAS620State s = (UniqAS620State) cstate;
		if (cntl.cntlmode != 4
				|| cntl.cntlcntadj == 0)
			return;

		try {
			byte[] uploads = new byte[cntl.cntlcntadj];
			System
					.arraycopy(
							cntl.cntldata8,
							cntl.cntlcntreset + cntl.cntlcntxmteot
									+ cntl.cntlcntrcveot + cntl.cntlcntinit,
							uploads, 0, uploads.length);
			pan_camctrl.setUploadDataStream(uploads);
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	/***
	 ***/
	public void muiAction(Object source, Object what, Object how) {

		/* lst_cammode action: pass through the value
		 */
		if (source == lst_cammode) {
			if (pan_camctrl instanceof UniqAS620Control) {
				((UniqAS620Control) pan_camctrl).lst_cammode.updateVar(lst_cammode
						.getTheVar().get());
				((UniqAS620Control) pan_camctrl).muiAction(
						((UniqAS620Control) pan_camctrl).lst_cammode, null,
						null);
			}
			return;
		}

		/* dialog closing
		 */
		synchronized (this) {
			// A closed tip dialog is forgotten, so the next tip request builds a new one.
			if (source instanceof MuiDialog && source == dlg_tip) {
				dlg_tip = null;
				return;
			}
		}

		/* Begin catching what
		 */
		if (source.equals(btn_std) && what instanceof Integer) {
			int cmd = ((Integer) what).intValue();

			switch (cmd) {
				/* Tip button: show the tip dialog.
				 */
				case 134217728:
					// An existing tip dialog is shown again; otherwise the text is wrapped to half
					// the screen work width and a dialog titled after the parent window is built.
					synchronized (this) {
						if (dlg_tip != null) {
							dlg_tip.setVisible(true);
						} else {
							Frase mesgs[];
							mesgs = Frase
									.roff(
											MuiStyle.largeLabelFont(),
											MuiAWT.getScreenWorkWidth() / 2,
											mesgTip);
							dlg_tip = MuiMesgDialog
									.makeMuiMesgDialog(MuiWindowX
											.parentMuiWindowOf(this), this,
											false, new Frase(
													MuiWindowX
															.parentMuiWindowOf(this)
															.getTitle()),
											MuiWindowX
													.parentMuiWindowOf(this)
													.getScriptTitle(), mesgs,
											MuiStyle.largeLabelFont());
						}
					}
					return;

				default:
			}
		}

		/* If coming from child panels, also capture input
		 */
		if (source instanceof MuiInput)
			getMuiInput(source);

		/* continue with other parents
		 */
		super.muiAction1(source, what);
	}

	/**
	 * Only submodel 4920 has a name; any other gives an empty string, which is passed to the
	 * camera control.
	 */
	private String cameraName(int submodel) {
		String cam = "";
		switch (submodel) {
			case 4920:
				cam = "AS620";
				break;
		}
		return (cam);
	}

	/**
	 * Returns false for every submodel.
	 */
	private boolean isColor(int submodel) {
		boolean iscolor = false;
		switch (submodel) {
			case 4920:
				iscolor = false;
				break;
		}
		return (iscolor);
	}

}
