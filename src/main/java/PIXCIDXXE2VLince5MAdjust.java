/*
 * Builds the capture-settings window for one frame grabber unit driving a Lince 5M camera. It
 * translates between three views of the same settings: the widget values in adjstate, the camera
 * state owned by the embedded camera control panel, and the grabber's Kpxvidstate video format.
 * The constructor restores or creates per-unit state in the shared keeper, builds the widgets and
 * lays them out in tabbed cards, and dispose writes that state back. cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat both pass through bitdepthToFormat, ratecalc and framemode before
 * calling the superclass, and formatToCameraAndWidgets decodes the same fields back into widget
 * values. Exposure and frame period are stored in the format as 16-bit tick counts plus a
 * power-of-two divider in PRINC bits 7 to 9.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
	An <tt>AdjustPanel</tt> for configuring video capture for the
	e2v Lince 5M camera.
*/
class PIXCIDXXE2VLince5MAdjust
	extends XCAPCaptureAdjustPanel implements MuiInputee {
	/**
	 * Shared per-unit store, indexed by getUnitID(), that outlives each panel: the constructor
	 * reads camstate, adjstate, camlinkparm and wbparm from it, and dispose writes them back.
	 */
	final PIXCIDXXE2VLince5MParms keeper
		= PIXCIDXXE2VLince5MParms.keeper;


	/////////////   internal variables

	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate; ///< framerate but has a different label.
	MuiListInput lst_trigMode,
		lst_triginput, lst_bitpack;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;

	/**
	 * Widget-side settings: trigger generation and input, exposure, frame rate and bit packing. It
	 * is also assigned to captadjparms, so both names refer to one object.
	 */
	PIXCIDXXE2VLince5MState adjstate = null;
	E2VLince5MControl pan_camctrl;
	String camtitle;
	int model, submodel;
	/**
	 * card is the outer tab set and card0 the inner capture tabs. setMuiDisable switches both to
	 * reach the trigger tab, and it runs once before they are assigned.
	 */
	MuiCard card, card0;
	MuiBoxN box_trig;
	Kxcdevinfo info;
	MuiStdBtn btn_std;
	/**
	 * Tip dialog opened by btn_std; it is null when none exists, and it is read and written under
	 * synchronized(this) in muiAction.
	 */
	MuiDialog dlg_tip;
	Frase mesgTip;


	/////////////   public methods

	/**
		Creates a panel for configuring video capture for the
		e2v Lince 5M camera.

		@param parent	The panel's parent.
		@param libx		The frame grabber library.
		@param obj		The video image that the panel is to adjust;
						may be <tt>null</tt>.
		@param vorker	The video worker used by the panel.
		@param options	Option flags.
		@param model	Frame grabber model code.
		@param submodel	Frame grabber submodel code.
		@param camtitle	A string to label the camera control panel
						that is to be opened.
	*/
	public PIXCIDXXE2VLince5MAdjust(
		MuiFrame parent,
		Kpxlib libx, VideoImageObj obj, ImageVorkerVideo vorker,
		int options,
		int model, int submodel,
		String camtitle
	) {
		super(parent, libx, obj, vorker, true, options);
		this.camtitle = camtitle;
		this.submodel = submodel;
		this.model = model;
		// ensure state keepers exist
		if (
			(options & 1) != 0
			||  keeper.camstate[getUnitID()] == null
		) keeper.camstate[getUnitID()] =
			new E2VLince5MState();
		// Option bit 1 discards any saved widget state. Otherwise a clone of the saved adjstate is
		// edited, so changes reach the keeper only through dispose.
		if (
			(options & 1) == 0
			&&  keeper.adjstate[getUnitID()] != null
		) captadjparms = adjstate = (PIXCIDXXE2VLince5MState)
			keeper.adjstate[getUnitID()].clone();
		else captadjparms = adjstate = new PIXCIDXXE2VLince5MState();
		// Option bit 4 forces fresh serial link parameters. When the saved ones are kept, open is
		// set to 1 if an image object exists and the saved camera state is not OFFLINE.
		if (
			(options & 4) == 0
			&&  keeper.camlinkparm[getUnitID()] != null
		) {
			if (obj != null
				&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE
			) keeper.camlinkparm[getUnitID()].open = 1;
		}
		else keeper.camlinkparm[getUnitID()] =
			new KxclibCamLinkSerialControlParms(obj != null);

		// Working copy of the camera state; modelToCamera adjusts its pixels-per-clock for the
		// grabber model before the control panel receives it.
		camstate = (E2VLince5MState)	keeper.camstate[getUnitID()].clone();
		info = ((Kxclib) libx).getKxcdevinfo(getUnitID());
		modelToCamera(camstate);

		// Without an image object, the objects returned by the nullPxlib factory methods are
		// passed instead of serial parameters and control bound to this unit. Option 0x40 passes
		// NOSHOWANDTELL, and the setHooks override then calls showAndTell.
		camctrl = pan_camctrl =
			new E2VLince5MControl(this,
				(E2VLince5MState) camstate,
				obj == null ? nullPxlibCameraLinkSerialControlParms() :
					keeper.camlinkparm[getUnitID()],
				camtitle, cameraName(submodel),
					obj == null ? nullPxlibCameraLinkSerialControl() :
					new KxclibCamLinkSerialControl(libx, getUnitID()), 
				"",
				(options & 0x40) != 0
					? CameraControlPanel.NOSHOWANDTELL : 0
			);

		MoiFrases frases = new MoiFrases(this.getClass());
		mesgTip = frases.ftext("Consult the camera manufacturer for allowable values of Controlled Frame Rate and Controlled Exposure.");
		// Bound to the trigger mode in camstate rather than adjstate; muiAction forwards its
		// changes to the control panel's own list.
		lst_trigMode = new MuiListInput(this, new RefIntVar(
			((E2VLince5MState)camstate).trigMode),
			frases, "Camera Trigger Mode", MuiStyle.intWidth,
			true, 32);
		// Item values are tested elsewhere: 102 (Continuous) disables the trigger controls, and
		// IntX.CC(120, 112) (Pulse Width) is the only mode that enables exposure.
		lst_trigMode.addItem(frases, "Continuous",
			102);
		lst_trigMode.addItem(frases, "Pulse Width",
			IntX.CC(120, 112));
		lst_trigMode.addItem(frases, "Single Edge",
			IntX.CC(120, 101));
		lst_trigMode.fixVar();
		lst_trigMode.setTip(frases, "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the e2v camera's manual for more information.");

		// Single Shot stores 115 and Continuous stores 99, the trigmode values that
		// widgetsToCameraAndFormat and framemode test.
		dox_trigmode = new MuiDoxInput(this,
			new RefIntVar(adjstate.trigmode),
			-1, true, 131072);
		dox_trigmode.addItem(frases, "Single Shot",
			115, true);
		dox_trigmode.addItem(frases, "Continuous",
			99, true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		lst_triginput  = new MuiListInput(this,
			new RefIntVar(adjstate.triginput),
			frases, "Trigger Input",
			MuiStyle.intWidth, true, 32);
		// Items store chars: 'n' is 110, '+' is 43, '-' is 45 and 'b' is 98, the integers compared
		// against triginput in the rest of the class.
		lst_triginput.addItem(frases, "None", 'n');
		lst_triginput.addItem(frases, "Rising Edge", '+');
		lst_triginput.addItem(frases, "Falling Edge", '-');
		lst_triginput.addItem(frases, "Snap Button", 'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(frases, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

		double clkrate = pan_camctrl.infoClkRate((E2VLince5MState)
			camstate)
			;
		// Limits span 1 to 2^16 ticks at the coarsest divider 2^7, each tick being 1024 clocks.
		// With infoClkRate 100, that is 10.24 to about 8.59e7 in adjstate.exposure units.
		ni_exposure = new MuiNumInput(this, frases,
			"Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				1024./clkrate,
				1024.*Math.pow(2., 7.)*
				Math.pow(2., 16.)/clkrate),
			new MoiStrDblTime(
				'f', 3, MuiStyle.intWidth, 0xf, 1, 1),
			new MoiIncDecDbl(1.),
			MuiStyle.intWidth,
			-1069481952);
		ni_exposure.setTip(frases, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		// ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one
		// of them, chosen by triginput in setMuiDisable.
		ni_framerate = new MuiNumInput(this, frases,
			"Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.003, 500.),
			new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
				0xc0006, 256*1024, 256*1024),
			new MoiIncDecDbl(1., 1., 5, 4),
			MuiStyle.intWidth,
			-1069481952);
		ni_framerate.setTip(frases, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
		
		ni_trigerate = new MuiNumInput(this, frases,
			"Min. Retrigger Period", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.003, 500.),
			new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
				0xc0060, 32, 256*1024),
			new MoiIncDecDbl(1., 1., 5, 4),
			MuiStyle.intWidth,
			-1069481952);
		ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
			frases, "Bit Packing", MuiStyle.intWidth, true,
			32);
		lst_bitpack.addItem(frases, "Off", 0);
		// Packing On is offered only on CL2E1-series grabbers; elsewhere Off is the only item, and
		// the Resolution box leaves the control out.
		if ( fpgaCL2E1Series(model) )
			lst_bitpack.addItem(frases, "On", 1);
		lst_bitpack.fixVar();
		lst_bitpack.setTip(frases, "With bit depth of 10 or 12 (except 20/3 tap mode): Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
		btn_std = new MuiStdBtn(
			this,
			134217728,
			64
		);

		// Flip keys 102 and 116 show the frame rate and retrigger fields respectively;
		// setMuiDisable picks 116 when triginput is '+' or '-'.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(
			102, ni_framerate);
		flp_framerate.addFlip(
			116, ni_trigerate);

		// color camera models
		if ( 
			submodel == 13829
			|| submodel == 13831
		) {
			// The same two submodels that cameraName labels "-C" get a white balance panel and the
			// Bayer widgets; the layout adds those widgets only when they are non-null.
			pan_whitebalance2 = new WhiteBalancePanel(null,
				libx, obj,
				vorker,
				keeper.wbparm[getUnitID()],
				513);
					
			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
		}

		getMuiInput(null); // sets adjstate from widgets
		// Runs before the cards are built, so card and card0 are still null and setMuiDisable's
		// null check skips the tab switch.
		setMuiDisable(camstate);

		/////////////   layout

		box_trig = new MuiBoxN(frases, "Trigger",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2, 1,
			GridBagConstraints.EAST,
			lst_trigMode);
		AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			ni_exposure);
		AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2,  1,
			GridBagConstraints.EAST,
			dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(box_trig, 0, 2, 1,  1,
			GridBagConstraints.SOUTHWEST, btn_std);

		MuiBoxN box_res = new MuiBoxN(frases, "Resolution",
			new GridBagLayout(), 3407872);
		if ( fpgaCL2E1Series(model) )
			AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_bitpack);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_bayeralg);
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);

		MuiBoxN noteBox = new MuiBoxN(frases, "Note",
			new GridBagLayout(), 3407872);
		addPreliminaryWarning(noteBox);

		// Option bit 2 leaves out the Note tab.
		card0 = new MuiCard(393216);
		if ((options & 2) == 0)
			card0.addCard(frases, "!!", "Capt !!", noteBox);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", box_res);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live) ));
		card.addCard(frases, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
			card.addCard(frases, "Color",
				new MuiBox1(frases, "Color & White Balance",
				pan_whitebalance2));

		this.swingSetLayout(new BorderLayout());
		// The left box is titled with the board name when there is no image object, otherwise with
		// the configured model's name; the camera control panel fills the center.
		this.swingAdd(BorderLayout.WEST, new MuiBox1(
			obj == null ?
				libx.getBoardName() :
				libx.modelName(libx.getConfModel(obj.getUnitID()), true),
			card));
		this.swingAdd(BorderLayout.CENTER,
			new MuiBox1(camtitle, pan_camctrl));
		pack();
		setDefaultLocation();
		setVisible(true);
		// With option 0x40, the superclass hooks are not set here; the setHooks override sets them
		// later and calls showAndTell first.
		if ( (options & 0x40) == 0 )
			super.setHooks();
	}

	@Override
	protected void setHooks() {
		// showAndTell runs only when the constructor suppressed it with option 0x40.
		if (
			(_options & 0x40) != 0
			&& pan_camctrl instanceof E2VLince5MControl
		)
			pan_camctrl.showAndTell();
		super.setHooks();
	}

	/**
		Saves the panel's states to the keeper and disposes of the panel.
	*/
	@Override
	public void dispose() {
		// State is saved only while the control panel exists. A ClassCastException leaves the
		// saved camera state unchanged, and serial parameters are stored only if their class
		// matches the keeper's entry.
		if (pan_camctrl != null) {
			try {
				keeper.camstate[getUnitID()] = (E2VLince5MState) pan_camctrl.getCameraState();
			}
			catch (ClassCastException e) {}
			if ( 
				pan_camctrl.getRS232Parms().getClass().getName().equals(
					keeper.camlinkparm[getUnitID()].getClass().getName()
				)
			)
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms) 
					pan_camctrl.getRS232Parms();
			// A clone is stored rather than adjstate itself.
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXE2VLince5MState) adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		// White balance parameters are saved after the control panel is disposed and before the
		// superclass dispose runs.
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()]
				= pan_whitebalance2.getParmsCopy();
		super.dispose();

	}


	/**
		Returns the adjust panel type of this class.
	*/
	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	@Override
	protected void snapExsyncParameters(
		RefString ret, Object[] args) {
		// Snapshot parameters are gathered from the widgets in the Trigger box.
		snapParameters(ret, args, box_trig);
	}


	/**
	 * Replaces the low byte of clMode (pixels per clock, as formatToCameraAndWidgets packs it) and
	 * keeps the bit depth in the high byte. The two tests run in order, so if fgCLMode lacks both
	 * bits 4 and 2, the result is 2.
	 */
	protected void modelToCamera(CameraState camstate) {
		E2VLince5MState e2vstate =
			(E2VLince5MState) camstate;
		if ((fgCLMode(model) & 4) == 0)
			e2vstate.clMode = (e2vstate.clMode & 0xff00) |	4;
		if ((fgCLMode(model) & 2) == 0)
			e2vstate.clMode = (e2vstate.clMode & 0xff00) |	2;
	}


	@Override
	void getMuiInput(Object ui) {
		// Every widget except the two frame rate fields is read on each call, whatever the source.
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		// Both fields write adjstate.framerate. An event updates it only from its own source, but
		// when ui is null both run, and the retrigger field's value wins because it is read last.
		if (ui == null || ui == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (ui == null || ui == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(ui);
	}


	@Override
	void setMuiInput() {
		// Both frame rate fields are loaded from the one adjstate.framerate.
		lst_bitpack.updateVar(adjstate.bitpack);
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
		// lst_trigMode is loaded from the camera state, not from adjstate.
		lst_trigMode.updateVar((((E2VLince5MState)camstate).trigMode));
		super.setMuiInput();
	}


	@Override
	void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;
		super.setMuiConstraints(camstate, kpxvidstate);
	}


	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;

		lst_trigMode.setActive(pan_camctrl.isChannelOpenOrOffline(),
		   0);
		// Packing is disabled when the bit depth in the clMode high byte is 8.
		lst_bitpack.setActive( e2vstate.clMode >>  8 != 8, 0);

		// Records the prior enable states, so the tab switch below fires only when a control
		// changes from inactive to active.
		boolean st9  = dox_trigmode.getActive();
		boolean st10 = lst_triginput.getActive();
		boolean sta  = ni_framerate.getActive();
		boolean stb  = ni_exposure.getActive();
		boolean stc = ni_trigerate.getActive();

		pan_camctrl.isChannelOpenOrOffline();
		// Trigger controls need the camera out of Continuous (102) with trigSource 99. Frame rate
		// additionally needs input None ('n') with Continuous generation (99), and exposure needs
		// Pulse Width.
		dox_trigmode.setActive(
			e2vstate.trigMode != 102
			&&  e2vstate.trigSource == 99,
			0);
		ni_framerate.setActive(
			e2vstate.trigMode != 102
			&&  e2vstate.trigSource == 99
			&&  adjstate.triginput == 110
			&&  adjstate.trigmode == 99,
			0);
		ni_exposure.setActive(
			e2vstate.trigMode ==
				IntX.CC(120, 112)
			&&  e2vstate.trigSource == 99,
			0);
		lst_triginput.setActive(
			e2vstate.trigMode != 102
			&&  e2vstate.trigSource == 99,
			0);
		// The retrigger field and the flip page depend only on the input being '+' or '-'.
		ni_trigerate.setActive(
			adjstate.triginput == 43
			|| adjstate.triginput == 45,
			0);
		flp_framerate.setFlip(
			adjstate.triginput == 43
			|| adjstate.triginput == 45
			? 116
			: 102);
		// switch to the trigger tab when a trigger control becomes active
		if (
			(!st9  && dox_trigmode.getActive())
			|| (!st10 && lst_triginput.getActive())
			|| (!sta  && ni_framerate.getActive())
			|| (!stb  && ni_exposure.getActive())
			|| (!stc && ni_trigerate.getActive())
		) try {
			// The switch is skipped during the constructor's call, before the cards exist; an
			// IllegalArgumentException from setCard is ignored.
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		}
		catch (IllegalArgumentException e2) {}

		super.setMuiDisable(camstate, kpxvidstate);
	}


	@Override
	void formatToCameraAndWidgets(CameraState camstate,
		Kpxvidstate kpxvidstate) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;
		// Pixels per clock go in the low byte and bit depth in the high byte; for example, 10 bits
		// at 2 per clock gives 0x0A02.
		e2vstate.clMode = kpxvidstate.vidformat.is.pixelsperclock |
			(kpxvidstate.vidformat.dat.pixbits[0][0][1] << 8);

		// Packing is decoded only for depths above 8. The two packed memory formats are the ones
		// bitdepthToFormat writes for packed 10 and 12 bits.
		if (kpxvidstate.vidformat.dat.pixbits[0][0][1] > 8) {
			if (
				kpxvidstate.vidformat.dat.pixmems[0] == 0x1005
				||  kpxvidstate.vidformat.dat.pixmems[0] == 0x1003)
				adjstate.bitpack = 1;
			else
				adjstate.bitpack = 0;
		}

		int ph = kpxvidstate.vidformat.pixelwidth[0];
		int pv = kpxvidstate.vidformat.pixelheight[0];

		// always explicitly set actual resolution
		e2vstate.aoiHeight = kpxvidstate.vidformat.yviddim[1]*pv;
		// Width is the format width times the horizontal pixel size; for example, 1280 columns at
		// pixelwidth 2 give 2560.
		e2vstate.aoiWidth = kpxvidstate.vidformat.xviddim[1]*ph;

		// Horizontal pixel size goes in the high byte and vertical in the low, the layout
		// cameraToFormatAndWidgets reads.
		e2vstate.subsample = ph<<8 | pv;

		// now frame rate
		double clkinc = 1024./(pan_camctrl.infoClkRate(e2vstate) * 1e6);
		// Inverse of ratecalc: ticks times clkinc times 2^divider. With clkinc 10.24e-6, exsync
		// 24, prin 48804 and divider 2, exposure is about 0.00098 and the period about 2.0, so
		// framerate is about 0.5.
		int exsync = (kpxvidstate.xcdxxformat.exsync & 0xffff);
		int prin = (kpxvidstate.xcdxxformat.prin & 0xffff);
		int princ = (kpxvidstate.xcdxxformat.PRINC & 0x380)>> 7;
		double exposure = exsync*clkinc*Math.pow(2., princ);
		double othertime = prin*clkinc*Math.pow(2., princ);
		adjstate.exposure = exposure*1e6;
		adjstate.framerate = 1./(exposure + othertime);

		// trigger modes
		if ((kpxvidstate.xcdxxformat.EXSYNC & 0x40) == 0x40) {
			// EXSYNC bit 0x40 marks trigmode 23 as written by widgetsToCameraAndFormat; there,
			// PRINC bit 0x10 alone chooses '-' over '+'.
			switch (kpxvidstate.xcdxxformat.PRINC & 0x10) {
			case 0x00:
				adjstate.triginput = 43;
				break;
			case 0x10:
				adjstate.triginput = 45;
				break;
			}
			adjstate.trigmode = 23;
		}
		else {
			// Decodes PRINC bits 0, 1 and 4 as widgetsToCameraAndFormat writes them: 0x13 or 0x11
			// is '-', 0x03 or 0x01 is '+' (both Single Shot), 0x02 or 0x12 is None with
			// Continuous, and 0x00 or 0x10 is Snap Button.
			switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {
			case 0x00:
			case 0x10:
				adjstate.triginput = 98;
				adjstate.trigmode = 115;
				break;
			case 0x03:
			case 0x01:
				adjstate.triginput = 43;
				adjstate.trigmode = 115;
				break;
			case 0x12:
			case 0x02:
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

		super.formatToCameraAndWidgets(camstate, kpxvidstate);
	}

	
	private void bitdepthToFormat(int bitdepth, int clmode, int bitpack,
		Kpxvidstate kpxvidstate) {
		kpxvidstate.vidformat.dat.pixbits[0][0][0] = bitdepth;
		kpxvidstate.vidformat.dat.pixbits[0][0][1] = bitdepth;
		// Only depths 8, 10 and 12 set the memory format and xviddim[3]; other depths leave them
		// unchanged. On CL2E1 grabbers with bitpack 1, packed 10 bits uses 0x1005 with 4, and
		// packed 12 bits uses 0x1003 with 2.
		switch (bitdepth) {
		case 8:
			kpxvidstate.vidformat.dat.pixmems[0] = 0x1;
			kpxvidstate.vidformat.xviddim[3] = 4;
			kpxvidstate.vidformat.xdatdim[3] = kpxvidstate.vidformat.xviddim[3];
			break;
		case 10:
		case 12:
      		kpxvidstate.vidformat.dat.pixmems[0] = 0x2;
			kpxvidstate.vidformat.xviddim[3] = 2;
			kpxvidstate.vidformat.xdatdim[3] = kpxvidstate.vidformat.xviddim[3];
			if (fpgaCL2E1Series(model) && bitpack == 1
				&& bitdepth == 10
			) {
	      		kpxvidstate.vidformat.dat.pixmems[0] = 0x1005;
				kpxvidstate.vidformat.xviddim[3] = 4;
				kpxvidstate.vidformat.xdatdim[3] = kpxvidstate.vidformat.xviddim[3];
			}
			else if (fpgaCL2E1Series(model) && bitpack == 1
				&& bitdepth == 12
			) {
	      		kpxvidstate.vidformat.dat.pixmems[0] = 0x1003;
				kpxvidstate.vidformat.xviddim[3] = 2;
				kpxvidstate.vidformat.xdatdim[3] = kpxvidstate.vidformat.xviddim[3];
			}
			break;
		}
		kpxvidstate.vidformat.is.pixelsperclock = clmode;
		kpxvidstate.vidformat.xdatdim[0] =
			kpxvidstate.vidformat.xviddim[3];
		kpxvidstate.vidformat.xviddim[0] =
			kpxvidstate.vidformat.xdatdim[3];
	}


	@Override
	void cameraToFormatAndWidgets(CameraState camstate,
		Kpxvidstate kpxvidstate) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;
		modelToCamera(e2vstate);
		bitdepthToFormat((e2vstate.clMode>>8), (e2vstate.clMode&0xff), adjstate.bitpack,
			kpxvidstate);

		// Binning comes from the subsample high byte (horizontal) and low byte (vertical), floored
		// at 1. For example, aoiWidth 2560 with subsample 0x0202 gives 1280 plus darkColumns.
		int binsnop = Math.max(1, e2vstate.subsample>>8);
		int vbinsnop = Math.max(1, e2vstate.subsample&0xff);
		kpxvidstate.vidformat.xdatdim[1] = kpxvidstate.vidformat.xviddim[1] =
			e2vstate.aoiWidth/binsnop + e2vstate.darkColumns;
		kpxvidstate.vidformat.ydatdim[1] = kpxvidstate.vidformat.yviddim[1] =
			e2vstate.aoiHeight/vbinsnop;
		kpxvidstate.vidformat.pixelwidth [0] = binsnop;
		kpxvidstate.vidformat.pixelheight[0] = vbinsnop;
		 
		// Flag 1 is always set, 2 is added with dark columns and 4 with binning; both axes get the
		// same value.
		kpxvidstate.vidformat.pixelwidth[1] =
			kpxvidstate.vidformat.pixelheight[1] = 1
			| (e2vstate.darkColumns == 0 ? 0 : 2)
			| (e2vstate.binning == 0 ? 0 : 4);
		adjstate.maxframerate = 5000.;

		// PRINC bit 2 is set here and again in widgetsToCameraAndFormat.
		kpxvidstate.xcdxxformat.PRINC |= 0x4;

		// Outside camera-triggered configurations, the widgets are reset to Single Shot with input
		// None, and PRINC bits 0 and 1 are cleared.
		if (
			e2vstate.trigMode != 102
			&&  e2vstate.trigSource == 99)
			ratecalc(camstate, kpxvidstate);
		else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			kpxvidstate.xcdxxformat.PRINC &= ~0x01;
			kpxvidstate.xcdxxformat.PRINC &= ~0x02;
			kpxvidstate.xcdxxformat.exsync = 0x01;
			kpxvidstate.xcdxxformat.prin = 0x01;
		}

		kpxvidstate.xcdxxformat.PRINC &= ~0x40;

		// ratecalc derives exsync, prin and the divider from adjstate, and framemode then reads
		// the final PRINC bits, so this order matters.
		ratecalc(e2vstate, kpxvidstate);
		framemode(kpxvidstate);
		super.cameraToFormatAndWidgets(camstate, kpxvidstate);
	}


	@Override
	void widgetsToCameraAndFormat(CameraState camstate,
		Kpxvidstate kpxvidstate, Object ui) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;
		modelToCamera(e2vstate);
		bitdepthToFormat((e2vstate.clMode>>8), (e2vstate.clMode&0xff), adjstate.bitpack,
			kpxvidstate);

		// Both registers are rebuilt from zero out of adjstate, so bits from an earlier
		// configuration never carry over.
		kpxvidstate.xcdxxformat.PRINC = kpxvidstate.xcdxxformat.EXSYNC = 0;

		// Choosing an edge input switches generation to Continuous unless trigmode is 23, and
		// choosing generation resets the input to None or Snap Button. These run before the bits
		// below are derived from them.
		if (
			ui == lst_triginput
			&& (adjstate.triginput == 43
				|| adjstate.triginput == 45
			) && adjstate.trigmode != 23
		)
			adjstate.trigmode = 99;
		if (ui == dox_trigmode && pxlib != null) {
			if (adjstate.trigmode == 99)
				adjstate.triginput = 110;
			if (adjstate.trigmode == 115)
				adjstate.triginput = 98;
		}

		// '+' sets bits 0 and 1, '-' also sets bit 4, 'b' clears bits 0 and 1, and 'n' clears bit
		// 0, keeping bit 1 from trigmode 99. For example, '-' with Single Shot gives 0x17, which
		// decodes back via 0x17 & 0x13 = 0x13.
		if (adjstate.trigmode == 99)
			kpxvidstate.xcdxxformat.PRINC |= 0x2;
		kpxvidstate.xcdxxformat.PRINC |= 0x4;

	   	if (adjstate.trigmode != 23) {
			switch (adjstate.triginput) {
			case 43:
				kpxvidstate.xcdxxformat.PRINC |= 0x2;
				kpxvidstate.xcdxxformat.PRINC |= 0x1;
				kpxvidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			case 45:
				kpxvidstate.xcdxxformat.PRINC |= 0x2;
				kpxvidstate.xcdxxformat.PRINC |= 0x1;
				kpxvidstate.xcdxxformat.PRINC |= 0x10;
				break;
			case 98:
				kpxvidstate.xcdxxformat.PRINC &= ~0x01;
				kpxvidstate.xcdxxformat.PRINC &= ~0x02;
				break;
			case 110:
				kpxvidstate.xcdxxformat.PRINC &= ~0x01;
				break;
			}
			kpxvidstate.xcdxxformat.EXSYNC &= ~0x40;
		}
		else {
			// Mode 23 is marked by EXSYNC bit 0x40 and sets PRINC bit 1, adding bit 4 for '-'.
			kpxvidstate.xcdxxformat.EXSYNC |= 0x40;
			kpxvidstate.xcdxxformat.PRINC |= 0x2;
			if (adjstate.triginput == 45)
				kpxvidstate.xcdxxformat.PRINC |= 0x10;
		} 
		
		// Rates and field periodicity are computed after the trigger bits, because framemode reads
		// them.
		ratecalc( camstate, kpxvidstate);
		framemode(kpxvidstate);

		super.widgetsToCameraAndFormat(camstate, kpxvidstate, ui);
	}

	/**
	 * Converts adjstate.exposure and framerate into tick counts. Each tick is clkinc, that is 1024
	 * clocks at infoClkRate times 1e6, and adjstate.exposure is 1e6 times the value used here.
	 */
	private void ratecalc(
		CameraState camstate, Kpxvidstate kpxvidstate
	) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;
		double clkinc = 1024./(pan_camctrl.infoClkRate(e2vstate) * 1e6);
		// Exposure is floored at 200 in adjstate units, and the remainder of the period is floored
		// at 325 ticks.
		double exposure = Math.max(adjstate.exposure/1e6,  200./1e6);
		double prin = 1/adjstate.framerate - exposure;
		// Example: infoClkRate 100 gives clkinc 10.24e-6. Exposure 1000 gives 97.66 ticks, and
		// framerate 10 leaves 0.099, which is 9668 ticks; both fit with divider 0.
		double exptics = exposure/clkinc;
		double otherticks = Math.max(325., prin/clkinc);
		int lti = 0;

		// keep the tick counts within 16 bits by halving them
		// and raising the clock divider in PRINC bits 7 to 9
		while (lti < 7 && ((int)exptics > 65535 || (int)otherticks > 65535)) {
			exptics /= 2.;
			otherticks /= 2.;
			lti ++;
		}
		// With framerate 0.5, the remainder is 195215 ticks; two halvings give 48804, with 24
		// exposure ticks and divider 2. If seven halvings still exceed 65535, both counts clamp at
		// 65535.
		otherticks = Math.min(otherticks, 65535.);
		exptics = Math.min(exptics, 65535.);
		// With an edge input outside mode 23, the remainder is set to one tick whatever the frame
		// rate.
		if (
			(adjstate.triginput == 43
				|| adjstate.triginput == 45
			) && adjstate.trigmode != 23
		)
			otherticks = 1.;
		// Floors at one tick so that neither register is written as zero, for example when
		// exposure ticks halve below one.
		exptics = Math.max(1., exptics);
		otherticks = Math.max(1., otherticks);
		// The older divider in PRINC bits 7 to 9 is cleared before the new one is ORed in.
		kpxvidstate.xcdxxformat.PRINC &= ~0x380;
		// The halving count, 0 to 7, goes into bits 7 to 9; the short cast keeps 16 bits, which
		// readers take back unsigned with & 0xffff.
		kpxvidstate.xcdxxformat.PRINC |= (lti << 7);
		kpxvidstate.xcdxxformat.exsync = (short) IntX.round(exptics);
		kpxvidstate.xcdxxformat.prin = (short) IntX.round(otherticks);

	}


	/**
	 * Lowest rate reachable with the current exposure: exposure plus the longest other time, 65535
	 * ticks at divider 2^7. With clkinc 10.24e-6, that other time is about 85.9, so the result is
	 * under 0.0117.
	 */
	private double minfps(
		CameraState camstate, Kpxvidstate kpxvidstate
	) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;
		double clkinc = 1024./(pan_camctrl.infoClkRate(e2vstate) * 1e6);
		int exsync = (kpxvidstate.xcdxxformat.exsync & 0xffff);
		int princ = (kpxvidstate.xcdxxformat.PRINC & 0x380)>> 7;
		int priningcontinuous = (kpxvidstate.xcdxxformat.PRINC & 0x40)>> 6;
		double exposure = exsync*clkinc*Math.pow(2., princ);
		double othertime = (Math.pow(2., 16.) - 1)*clkinc*Math.pow(2., 7.);
		return 1/(exposure + othertime);
	}


	/**
	 * Outside camera-triggered configurations, the periodicity is 1; inside, it follows PRINC bits
	 * 0 and 1 and trigmode, tested in order. If bit 0 is set and trigmode is neither 99 nor 115,
	 * no branch matches and the value is left unchanged.
	 */
	private void framemode(Kpxvidstate kpxvidstate) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;
		if (
			e2vstate.trigMode != 102
			&&  e2vstate.trigSource == 99) {
			if ((kpxvidstate.xcdxxformat.PRINC&0x1) == 1
				&& adjstate.trigmode == 99)
				kpxvidstate.vidformat.is.fieldperiodicity =
					8;

			else if ((kpxvidstate.xcdxxformat.PRINC&0x1) == 1
			 	&& adjstate.trigmode == 115)
				kpxvidstate.vidformat.is.fieldperiodicity =
					2;

			else if ((kpxvidstate.xcdxxformat.PRINC&0x3) == 0x2)
				kpxvidstate.vidformat.is.fieldperiodicity =
					1;
			else if ((kpxvidstate.xcdxxformat.PRINC&0x3) == 0x0)
				kpxvidstate.vidformat.is.fieldperiodicity =
					4;
		}
		else 
			kpxvidstate.vidformat.is.fieldperiodicity =
				1;
	}


	/*
	 * Sets the camera's area of interest from the selected window
	 * (or the full frame if none is selected), aligned to the camera's
	 * and the format's granularity, and updates the video format to match.
	 */
	@Override
	protected void aoiToWidgetsAndCameraAndFormat(
		CameraState camstate, Kpxvidstate kpxvidstate,
		Jpxywindow nwView, Jpxywindow dView, Jpxywindow sezView
	) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;

		// With no selected window, the AOI covers the full sensor.
		if (sezView == null) {
			e2vstate.aoiLeft = 0;
			e2vstate.aoiTop  = 0;
			e2vstate.aoiWidth = e2vstate.MAXWIDTH;
			e2vstate.aoiHeight = e2vstate.MAXHEIGHT;
		}

		else {
			 // The origin is rounded down to a multiple of lcm(MODWIDTH, xdatdim[3]), and the size
			 // rounded down but kept at least one step. For example, with step 16, nwx 37 becomes
			 // 32, width 100 becomes 96, and width 10 becomes 16.
			 int dimx = IntX.lcm(
			 	e2vstate.MODWIDTH,
			 	Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
			 int dimy = IntX.lcm(
			 	e2vstate.MODHEIGHT,
			 	Math.max(1, kpxvidstate.vidformat.ydatdim[3]));
			 e2vstate.aoiLeft = dimx*(sezView.nwx/dimx);
			 e2vstate.aoiTop  = dimy*(sezView.nwy/dimy);
			 e2vstate.aoiWidth = Math.max(dimx, dimx*(sezView.xdim()/dimx));
			 e2vstate.aoiHeight = Math.max(dimy, dimy*(sezView.ydim()/dimy));
		}

		// update state
		kpxvidstate.vidres.x.setmaxdatsamples =
			kpxvidstate.vidres.x.setmaxvidsamples = 3;
		kpxvidstate.vidres.y.setmaxdatsamples =
			kpxvidstate.vidres.y.setmaxvidsamples = 3;

		kpxvidstate.vidformat.yviddim[1] = e2vstate.aoiHeight;
		kpxvidstate.vidformat.xviddim[1] = e2vstate.aoiWidth;

		// The control panel's constraints are refreshed against the new AOI.
		pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, e2vstate);
	}


	// returns true to enable Capture Subimage button
	@Override
	protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate kpxvidstate) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;
		// Enabled only when both video and data samples equal the full sensor size;
		// isCaptureAllEnabled returns exactly the opposite.
		if (
			kpxvidstate.vidres.x.vidsamples == e2vstate.MAXWIDTH
			&&	kpxvidstate.vidres.x.datsamples == e2vstate.MAXWIDTH
			&&  	kpxvidstate.vidres.y.vidsamples == e2vstate.MAXHEIGHT
			&&	kpxvidstate.vidres.y.datsamples == e2vstate.MAXHEIGHT
		)
			return true;
		return false;
	}


	@Override
	protected boolean isCaptureAllEnabled(CameraState camstate,
		Kpxvidstate kpxvidstate) {
		E2VLince5MState e2vstate = (E2VLince5MState) camstate;
		if (
			kpxvidstate.vidres.x.vidsamples == e2vstate.MAXWIDTH
			&&	kpxvidstate.vidres.x.datsamples == e2vstate.MAXWIDTH
			&&  	kpxvidstate.vidres.y.vidsamples == e2vstate.MAXHEIGHT
			&&	kpxvidstate.vidres.y.datsamples == e2vstate.MAXHEIGHT
		)
			return false;
		return true;
	}


	@Override
	public void muiAction(Object source, Object arg1, Object arg2) {
		synchronized (this) {
			// An action from the tip dialog only clears dlg_tip, so the next tip press builds a
			// new dialog.
			if (source instanceof MuiDialog && source == dlg_tip) {
				dlg_tip = null;
				return;
			}
		}
		/////////////   standard buttons
		if ( source.equals(btn_std) ) {
			if ( arg1 instanceof Integer )
				switch ( ((Integer)  arg1).intValue() ) {
				// Shows the existing tip dialog again, or wraps mesgTip to half the screen work
				// width and builds a dialog titled after the parent window.
				case 134217728:
					synchronized(this) {
						if (dlg_tip != null)
							dlg_tip.setVisible(true);
						else {
							Frase[] heps = Frase.roff(MuiStyle
								.largeLabelFont(),
								MuiAWT
								.getScreenWorkWidth()/2, mesgTip);
							dlg_tip = 
								MuiMesgDialog
								.makeMuiMesgDialog(
									
									MuiWindowX
									.parentMuiWindowOf(this),
									this, false, 
									new Frase(MuiWindowX
										.parentMuiWindowOf(this)
										.getTitle()),
									MuiWindowX
										.parentMuiWindowOf(this)
										.getScriptTitle(),
									heps,
									MuiStyle.largeLabelFont()
								);
						}
					}
					return;
				}
		}
		if (source == lst_trigMode) {
			// Copies the value into the control panel's own trigger mode list and runs that
			// panel's action for it; adjstate is not touched.
			pan_camctrl.lst_trigMode.updateVar(lst_trigMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_trigMode,
				null, null);
			return;
		}

		/////////////   fields
		if (source instanceof MuiInput)
			getMuiInput(source);
		// Input widgets first refresh adjstate through getMuiInput with their own source, then
		// muiAction1 runs.
		super.muiAction1(source, arg1);
	}


	/** Return the camera model name. */
	private String cameraName(int submodel)
		{
			// Submodels 13829 and 13831, the color models in the constructor, get the "-C" name;
			// unknown submodels get an empty string.
			switch (submodel) {
			case 13829: return "Lince5M-C";
			case 13831: return "Lince5M-C";
			case 13828: return
				"Lince5M";
			case 13830:
				return "Lince5M";
			default: return "";
			}
		}

	
	class WhiteBalancePanel
		extends PIXCIDXXWhiteBalance3Panel {
		public WhiteBalancePanel(CameraControlPanel parent,
			Kpxlib libx, VideoImageObj videoObj, ImageVorkerVideo vorker,
			PIXCIDXXWhiteBalanceParms parms, int options) {
			// Flag 0x1000 is added to the caller's options.
			super(parent, libx, videoObj, vorker, parms,
				options | 0x1000);
		}
		/**
		 * Wraps the help text to half the screen work width and shows it in a new dialog with the
		 * given title and script.
		 */
		@Override
		protected void colorBalanceHelp(MuiFrame parent,
			Frase title, String script) {
			MoiFrases frases = new MoiFrases(this.getClass());
			Frase[] heps = Frase.roff(MuiStyle.largeLabelFont(), 
				MuiAWT.getScreenWorkWidth()/2,
				frases.ftext(
						"For most common illumination conditions:" + "\n"
					+	"a) Choose one of the color qualities, trading quality for speed," + "\n"
					+	"b) Cover lens and do 'Adjust Black Balance'," + "\n"
					+	"c) Point camera at white target, but preferably a target not using"
					+ " fluorescent brighteners, and do 'Adjust White Balance'." + "\n"
					+	"d) Optionally, point the camera at a Macbeth chart and do 'Advanced Color Space Calibration'."
				)
			);
			new MuiMesgDialog(parent, title,
				script, heps, MuiStyle.largeLabelFont());
		}
		/**
		 * Two names, matching the count _nctmodes returns.
		 */
		@Override
		protected String[] _ctmodes() {
			return new String[] {
				"Uncorrected", "Corrected"
			};
		}
		@Override
		protected int _nctmodes() {
			return 2;
		}
		@Override
		protected String nameOfStdFilter() {
			return null;
		}
		@Override
		protected boolean enumModeParms(int modendx,
			PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			 // indexToTriplet packs illuminant, quality and pattern in bits 16 to 23, 8 to 15 and
			 // 0 to 7; -1 ends the enumeration with false.
			 if (indexToTriplet(modendx) == -1)
				 return false;

			int illum = (indexToTriplet(modendx)>>16) & 0xff;
			int qual  = (indexToTriplet(modendx)>>8) & 0xff;
			int pat = (indexToTriplet(modendx)>>0) & 0xff;
			wbc.vidimage = new Kpxvidimage();
			// Option 0x200 skips setting bp.arg[0] from the pattern; patterns outside 0 to 4 leave
			// it unset.
			if ((options & 0x200) == 0)
				switch(pat) {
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
					wbc.vidimage.bp.arg[0] =
						0;
					break;
				}
			wbc.vidimage.cs.mode = 0;
			// The index is illum times the quality count plus qual. Case 3 has no break, so it
			// sets cs.mode bit 0 and then takes all of case 2's settings; any other index gets
			// white balance mode 0 and an identity matrix.
			switch (illum*_ncqmodes() + qual) {
				case 3:
					wbc.vidimage.cs.mode = (1<<0);
				case 2:
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = ((1<<0)|(1<<1));
					wbc.vidimage.wb.brightreference[0][0] = 1000;
					wbc.vidimage.wb.brightreference[0][1] = 1000;
					wbc.vidimage.wb.brightreference[0][2] = 1000;
					wbc.vidimage.wb.brighttarget[0][0] = 1000;
					wbc.vidimage.wb.brighttarget[0][1] = 1000;
					wbc.vidimage.wb.brighttarget[0][2] = 1000;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.ccintorgb[1][1] = 1.0; wbc.ccintorgb[1][2] = 0.0; wbc.ccintorgb[1][3] = 0.0; wbc.ccintorgb[1][4] = 0.0; 
					wbc.ccintorgb[2][1] = 0.0; wbc.ccintorgb[2][2] = 1.0; wbc.ccintorgb[2][3] = 0.0; wbc.ccintorgb[2][4] = 0.0; 
					wbc.ccintorgb[3][1] = 0.0; wbc.ccintorgb[3][2] = 0.0; wbc.ccintorgb[3][3] = 1.0; wbc.ccintorgb[3][4] = 0.0015; 
					wbc.saturation = 100;
					break;
				default:
					wbc.vidimage.cs.mode = ((0<<0));
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = ((0<<0)|(0<<1));
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					setIdentity(wbc.ccintorgb);
					break;
				}
			// The color space matrix is copied only when white balance is on, that is, for indexes
			// 2 and 3.
			if (wbc.vidimage.wb.mode != 0)
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

			// match channels
			for (int l1 = 0; l1 < 2; l1++) {
				// Spreads row 0 into rows 0 and 1: gamma and dark reference copy channel 0 to
				// channels 0 to 2, and bright target and reference copy each channel. Index 2, for
				// example, gives gamma 1000 and dark reference 0 in all six entries.
				wbc.vidimage.wb.gamma[l1][2] =
					wbc.vidimage.wb.gamma[l1][1] =
					wbc.vidimage.wb.gamma[l1][0] =
					wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[l1][2] =
					wbc.vidimage.wb.darkreference[l1][1] =
					wbc.vidimage.wb.darkreference[l1][0] =
					wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[l1][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[l1][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[l1][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[l1][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[l1][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[l1][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	}
}
