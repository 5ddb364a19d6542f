/*
 * Builds a capture-adjust panel that pairs a serial camera control panel with frame-grabber
 * trigger, exposure and frame-rate widgets. It converts between three forms of the same settings:
 * widget values in adjstate, the camera's state in camstate, and the grabber format in Kpxvidstate
 * (PRINC/EXSYNC bits, exsync/prin counts, vidformat dimensions). The constructor restores or
 * creates per-unit state in the shared keeper, and dispose writes it back.
 * formatToCameraAndWidgets decodes grabber settings. cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat encode them, using ratecalc to turn times into 16-bit counts with a
 * power-of-two prescaler and framemode to pick field periodicity. exportCameraToFormat and
 * downloadFormatToCamera store the camera's serial upload stream in, and retrieve it from, the
 * grabber's control data.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPCOEdgeAdjust extends XCAPCaptureAdjustPanel implements
	MuiInputee {

	/**
	 * Shared per-unit store: camstate, adjstate and camlinkparm are arrays indexed by getUnitID(),
	 * so settings outlive any one panel instance.
	 */
	final PIXCIDXXPCOEdgeParms	keeper = PIXCIDXXPCOEdgeParms.keeper;

	// Widgets

	MuiListInput		lst_trigMode;

	MuiNumInput		ni_exposure;
	/**
	 * ni_framerate and ni_trigerate edit the same adjstate.framerate, and flp_framerate shows only
	 * one of them at a time.
	 */
	MuiNumInput		ni_framerate;
	MuiNumInput		ni_trigerate;
	MuiListInput		lst_triginput;
	MuiDoxInput		dox_trigmode;
	MuiFlip			flp_framerate;

	// CAMERA STATE and PARAMETERS

	PIXCIDXXPCOEdgeState	adjstate		= null;

	// PAN_CAMCTRL

	CameraControlRS232	pan_camctrl;

	/**
	 * card holds the "Capt" and "Preset" pages, and card0 sits inside "Capt" with the note, buffer
	 * and trigger pages; setMuiDisable switches both to reach the trigger page.
	 */
	MuiCard		card;
	MuiCard		card0;

	int				model;
	int				submodel;

	MuiBoxN			box_trig;

	/**
	 * Option bits used here: 1 forces fresh camera and adjust state, 2 omits the note page, 4
	 * forces new serial parameters, and 0x40 suppresses show-and-tell and leaves setHooks to the
	 * override. A null vidimage means offline.
	 */
	public PIXCIDXXPCOEdgeAdjust(MuiFrame frame,
		Kpxlib kpxlib, VideoImageObj vidimage, ImageVorkerVideo vidws,
		int options,
		int model, int submodel, String camtitle) {
		super(frame, kpxlib, vidimage, vidws, true,
			options | 0x100);

		this.model = model;
		this.submodel = submodel;

		// Capture very "nearly" complete memory of parameters used

		if ((options & 1) != 0
		|| keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new PCOEdgeState();

		// The panel edits a clone of the kept adjust state, so the keeper copy changes only when
		// dispose stores it back. captadjparms and adjstate refer to the same object.
		if ((options & 1) == 0
		&& keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXPCOEdgeState)
				keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXPCOEdgeState(submodel);

		// Host PC Serial Control

		if ((options & 4) == 0
		&& keeper.camlinkparm[getUnitID()] != null) {
			// Existing serial parms are reused and marked open when online, unless camera control
			// mode is OFFLINE.
			if (vidimage != null
			&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
				keeper.camlinkparm[getUnitID()].open = 1;
		} else
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(vidimage != null);

		// Panel is a local version (camstate) of the global dynamic
		// camera state (parms)

		camstate = (PCOEdgeState) keeper.camstate[getUnitID()].clone();

		// Create the control panel even when offline; null serial
		// control parms and channel are passed in that case

		camctrl = pan_camctrl = new PCOEdgeControl(this,
			(PCOEdgeState) camstate,
			vidimage == null
				? nullPxlibCameraLinkSerialControlParms()
				: keeper.camlinkparm[getUnitID()],
			camtitle, "",
			vidimage == null
				? nullPxlibCameraLinkSerialControl()
				: new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
			(options & 0x40) != 0
				? CameraControlPanel.NOSHOWANDTELL
				: 0);

		// Start building adjust panel widgets

		MoiFrases mf = new MoiFrases(getClass());

		// A null xcdevinfo is tolerated: the trigger-start choice below is then enabled without
		// checking the FPGA level.
		Kxcdevinfo xcdevinfo = ((Kxclib) kpxlib).getKxcdevinfo(getUnitID());

		// Triggering
		lst_trigMode = new MuiListInput(this,
			new RefIntVar(((PCOEdgeState)camstate).trigMode), mf,
			"Camera Trigger Mode", MuiStyle.intWidth,
			true, 32);
			// These items carry camera trigger-mode codes that setMuiDisable and framemode compare
			// against camst.trigMode; muiAction forwards any change to the control panel rather
			// than into adjstate.
			lst_trigMode.addItem(mf, "Ext - Pulse Width Exp.", 
				IntX.CC(112, 115));
			lst_trigMode.addItem(mf, "Ext - Program Exp.",
				IntX.CC(120, 115));
			lst_trigMode.addItem(mf, "Auto", 99);
			lst_trigMode.fixVar();
			lst_trigMode.setTip(mf,
				"Camera's operating mode; a duplicate of the "
				+ "Readout Mode control for convenience. See the "
				+ "PCO Edge camera's manual for more information.");

		// The item values 115, 99 and 23 are the adjstate.trigmode codes tested throughout this
		// file for single shot, continuous and continuous trigger-start.
		dox_trigmode = new MuiDoxInput(this,
			new RefIntVar(adjstate.trigmode), -1,
			true, 131072);
		dox_trigmode.addItem(mf,
			"Single Shot", 115,
			true);
		dox_trigmode.addItem(mf,
			"Continuous", 99,
			true);
		// The trigger-start entry exists only for fpgaCL2E1Series models, and is enabled only when
		// device info is missing or its fpgalevel is at least 37.
		if (fpgaCL2E1Series(model))
			dox_trigmode.addItem(mf,
				"Cont. TrigStart", 23,
				xcdevinfo == null
				|| xcdevinfo.fpgalevel
					>= 37);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(mf,
			"In camera modes where initiation of each exposure is "
			+ "controlled externally (to the camera), whether the "
			+ "frame grabber is to continuously generate periodic "
			+ "exposure pulses.");

		// Item values are character codes: 'n' is 110, '+' is 43, '-' is 45 and 'b' is 98. The
		// rest of the file compares adjstate.triginput against these numbers.
		lst_triginput = new MuiListInput(this,
			new RefIntVar(adjstate.triginput), mf,
			"Trigger Input", MuiStyle.intWidth,
			true, 32);
			lst_triginput.addItem(mf,
				"None", ((int) 'n'));
			lst_triginput.addItem(mf,
				"Rising Edge", ((int) '+'));
			lst_triginput.addItem(mf,
				"Falling Edge", ((int) '-'));
			lst_triginput.addItem(mf,
				"Snap Button", "Button", ((int) 'b'));
			lst_triginput.fixVar();
			lst_triginput.setTip(mf,
				"In camera modes where initiation of each exposure is "
				+ "controlled externally (to the camera), how each "
				+ "single exposure is to be triggered: By clicking "
				+ "Snap (no external trigger), the rising edge of "
				+ "an external trigger, or the falling edge of an "
				+ "external trigger.");

		// Exposure and frame rate controlled by the frame grabber
		ni_exposure = new MuiNumInput(this, mf,
			"Controlled Exposure",
			null, new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				25.6,1024.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)/40.0),
			new MoiStrDblTime(
				102, 3, MuiStyle.intWidth,
				15,
				2,
				1),
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth,
			-1069481952);
		// Exposure is kept in microseconds. The starting range matches the setMuiConstraints
		// formula for a 40 MHz clock: 1024/40 gives 25.6 us, and 1024*2^7*2^16/40 gives about
		// 214748364.8 us. setMuiConstraints replaces this range once the real clock is known.
		ni_exposure.setTip(mf,
			"In camera modes where the duration of each exposure is "
			+ "controlled externally (to the camera) and by the frame "
			+ "grabber, the duration of the exposure pulses.");

		// Starts limited to 1/200 to 15 Hz; setMuiConstraints later sets the limits to minfps
		// through adjstate.maxframerate.
		ni_framerate = new MuiNumInput(this, mf, "Controlled Frame Rate",
			null, new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(1/200.0, 15.0),
			new MoiStrDblFreq(
				102, 3, MuiStyle.intWidth,
				786438,
				262144,
				262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952);
		ni_framerate.setTip(mf,
			"In camera modes where the initiation of each exposure "
			+ "is controlled externally (to the camera) and where the "
			+ "frame grabber is generating periodic exposure pulses, "
			+ "the period, or rate, of the exposure pulses.");

		// Shares the frame-rate variable and starting range with ni_framerate but uses its own
		// display format; it is shown in place of ni_framerate for edge-triggered input.
		ni_trigerate = new MuiNumInput(this, mf, "Min. Retrigger Period",
			null, new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(1/200.0, 15.0),
			new MoiStrDblFreq(
				102, 3, MuiStyle.intWidth,
				786528,
				32,
				262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952);

		// Key 102 shows ni_framerate and key 116 shows ni_trigerate; setMuiDisable picks 116 when
		// the trigger input is a rising or falling edge.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);
		
		// With a null source, every widget is read into adjstate before activation states are
		// first set and the layout is built.
		getMuiInput(null);
		setMuiDisable(camstate);

		box_trig = new MuiBoxN(mf, "Capture - Trigger",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_trigMode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
			GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
			GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
			GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(
				50));
		new MuiBoxN(mf,"Capture - Resolution", new GridBagLayout(), 3407872);

		MuiBoxN box_note = new MuiBoxN(mf, "Note", new GridBagLayout(), 3407872);
		addPreliminaryWarning(box_note);

		// Instantiate the feature card with the cards being different
		// feature panels

		card0 = new MuiCard(393216);

		// Option bit 2 leaves out the note page, so card0 then begins with the buffer page.
		if ((options & 2) == 0)
			card0.addCard(mf, "!!", "Capt !!", box_note);

		card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mf, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		// The "Capt" page stacks card0, inset by 4 at the top, above the superclass's live-video
		// box.
		card.addCard(mf, "Capt", new MuiBorderPanel(
			null, null, new MuiInsetPanel(card0, 4, 0, 0, 0), null,
			box_live));
		card.addCard(mf, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());

		swingAdd(BorderLayout.EAST,
			new MuiBox1(camtitle, pan_camctrl));
		// When offline, the centre box is titled with the board name, because no vidimage unit
		// exists to look up the configured model.
		swingAdd(BorderLayout.CENTER,
			new MuiBox1(vidimage == null ? kpxlib.getBoardName()
				: kpxlib.modelName(
					kpxlib.getConfModel(vidimage.getUnitID()), true),
				card));

		pack();
		setDefaultLocation();
		setVisible(true);
		
		// When bit 0x40 is set, hooks are not installed here; the setHooks override runs
		// show-and-tell first when it is called later.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	/**
	 * Runs the control panel's show-and-tell only when the panel was built with NOSHOWANDTELL
	 * (option 0x40), then installs the superclass hooks.
	 */
	protected void setHooks() {
		if ((_options & 0x40) != 0
		&& pan_camctrl instanceof PCOEdgeControl)
			((PCOEdgeControl) pan_camctrl).showAndTell();
		super.setHooks();
	}

	/**
	Store parameters used, during execution, to reinitialize the GUI panel. */
	public void dispose() {
		// The three saves run only when a control panel exists. A camera state of another type
		// raises ClassCastException and leaves the kept state unchanged.
		if (pan_camctrl != null) {
			try { keeper.camstate[getUnitID()] = (PCOEdgeState)
				pan_camctrl.getCameraState(); }
			catch (ClassCastException e) {}
			// Serial parameters are stored only when they have the same runtime class as the kept
			// ones, because the keeper slot is typed KxclibCamLinkSerialControlParms and the cast
			// would otherwise fail.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
			keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXPCOEdgeState) adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	}

	public static int getAdjustPanelType() {
		return (TYPECAMERACUSTOM);
	}

	// INTERFACE METHODS

	/**
	Snap the trigger panel's parameters. */
	protected void snapExsyncParameters(RefString ret, Object[] args) {
		// Snapshots the trigger box's widgets, together with lst_trigMode.
		snapParameters(ret, args, box_trig, lst_trigMode);
	}

	/**
	 * src is the widget that changed; null reads every widget.
	 */
	void getMuiInput(Object src) {
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		// Both rate widgets write adjstate.framerate; a single source reads only its own widget,
		// and with src null the ni_trigerate value is kept.
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}

	/**
	 * Writes adjstate and camstate back into the widgets. Both rate widgets receive the same
	 * framerate value.
	 */
	void setMuiInput() {
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
		lst_trigMode.updateVar(((PCOEdgeState) camstate).trigMode);
		super.setMuiInput();
	}

	/**
	 * The frame rate is clamped into [minfps, maxframerate]. The exposure range follows the camera
	 * clock: at camclock 40e6, minexp = 1024/40 = 25.6 us and maxexp = 1024*128*65536/40, about
	 * 214748364.8 us. These are the limits ratecalc can express.
	 */
	void setMuiConstraints(CameraState c, Kpxvidstate state) {
		PCOEdgeState camst = (PCOEdgeState)c;

		double minfps = minfps(c, state);

		adjstate.framerate = Math.min(adjstate.maxframerate,
			Math.max(minfps, adjstate.framerate));
		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minfps, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minfps, adjstate.maxframerate));

		double minexp = 1024.0 / (adjstate.camclock/1e6);
		double maxexp = 1024.0*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)
			/ (adjstate.camclock/1e6);
		ni_exposure.setConstraintsAndFix(
			new MoiConstraintDblTime(minexp, maxexp));
		adjstate.exposure = Math.max(minexp, Math.min(maxexp,
			adjstate.exposure));
		super.setMuiConstraints(c, state);
	}

	/**
	 * Activation depends on camst.trigMode and bit 0 of camst.ccLines. Each widget's earlier
	 * active state is recorded first, so that a widget becoming newly active can bring the trigger
	 * page forward.
	 */
	void setMuiDisable(CameraState c, Kpxvidstate state) {
		PCOEdgeState camst = (PCOEdgeState)c;

		lst_trigMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);

		boolean dox_trigmodeact = dox_trigmode.getActive();
		boolean ni_framerateact = ni_framerate.getActive();
		boolean ni_exposureact = ni_exposure.getActive();
		boolean lst_triginputact = lst_triginput.getActive();
		boolean ni_trigerateact = ni_trigerate.getActive();

		boolean online = pan_camctrl.isChannelOpenOrOffline();

		// Grabber trigger mode applies only in the two external camera modes, and only when
		// ccLines bit 0 is set.
		dox_trigmode.setActive(
			((camst.trigMode == IntX.CC(112, 115)
			|| camst.trigMode == IntX.CC(120, 115))
			&& (camst.ccLines&0x1) == 0x1), 0);
		// The frame-rate widget also requires continuous mode (99) with no trigger input (110,
		// 'n').
		ni_framerate.setActive( adjstate.trigmode == 99
			&& adjstate.triginput == 110
			&& ((camst.trigMode == IntX.CC(112, 115)
			|| camst.trigMode == IntX.CC(120, 115))
			&& (camst.ccLines&0x1) == 0x1 ), 0);
		// Exposure is editable only in the mode listed as "Ext - Pulse Width Exp." because only
		// there does the grabber pulse width set the exposure.
		ni_exposure.setActive(camst.trigMode == IntX.CC(112, 115) &&
			(camst.ccLines&0x1) == 0x1, 0 );
		lst_triginput.setActive((camst.trigMode == IntX.CC(112, 115)
			|| camst.trigMode == IntX.CC(120, 115))
			&& (camst.ccLines&0x1) == 0x1, 0 );
		// Unlike the other widgets, the retrigger period depends only on an edge input (43 or 45),
		// not on the camera mode.
		ni_trigerate.setActive(
			adjstate.triginput == 43 ||
			adjstate.triginput == 45,
			0);
		flp_framerate.setFlip(
			adjstate.triginput == 43 ||
			adjstate.triginput == 45
				? 116 : 102);

		// Show the trigger card when a trigger widget becomes active
		if (!dox_trigmodeact && dox_trigmode.getActive()
		|| !ni_framerateact && ni_framerate.getActive()
		|| !ni_exposureact && ni_exposure.getActive()
		|| !lst_triginputact && lst_triginput.getActive()
		|| !ni_trigerateact && ni_trigerate.getActive()) {
			// A missing "Capt" or "Trig" page makes setCard throw IllegalArgumentException, which
			// is ignored; option bit 2 removes only the note page.
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
				// card lacks the requested panel
			}
		}

		super.setMuiDisable(c,state);
	}

	/**
	 * Decodes the grabber format into camera fields and adjstate. Formats 1, 2, 3 and 5 are
	 * recognised from pixels-per-clock, bit depth and the mt mode/argument.
	 */
	void formatToCameraAndWidgets(CameraState c, Kpxvidstate state) {

		PCOEdgeState camst = (PCOEdgeState)c;

		// Infer dataformat from compatible parms

		if (state.vidformat.is.pixelsperclock==1
		&& state.vidformat.dat.pixbits[0][0][1]==16)
			camst.dataFormat = 1;

		if (state.vidformat.is.pixelsperclock==2
		&& state.vidformat.dat.pixbits[0][0][1]==12)
			camst.dataFormat = 2;

		if (state.vidformat.is.pixelsperclock==3
		&& state.vidformat.dat.pixbits[0][0][1]==8)
			camst.dataFormat = 3;

		if (state.vidformat.is.pixelsperclock==5
		&& state.vidformat.dat.pixbits[0][0][1]==16
		&& state.vidimage.mt.mode == 1
		&& state.vidimage.mt.arg[0] == 22)
			camst.dataFormat = 5;

		// Format 7 is assigned only if the current format is not already 7, 9 or 10, so formats 9
		// and 10 survive the round trip through the grabber format.
		if (state.vidformat.is.pixelsperclock==5
		&& state.vidformat.dat.pixbits[0][0][1]==16
		&& state.vidimage.mt.mode == 1
		&& state.vidimage.mt.arg[0] == 38
		&&  camst.dataFormat != 7 
		&&  camst.dataFormat != 9
		&&  camst.dataFormat != 10)
			camst.dataFormat = 7;

		// Subsampling is read back only when both ratios have a denominator of 1.
		if (state.vidformat.pixelwidth[1]==1
		&& state.vidformat.pixelheight[1]==1) {
			camst.hsub = state.vidformat.pixelwidth[0];
			camst.vsub = state.vidformat.pixelheight[0];
		}

		// The AOI is the captured size times subsampling; for example, yviddim[1] 1024 with vsub 2
		// gives aoiHeight 2048.
		camst.aoiHeight
			= state.vidformat.yviddim[1]
			* camst.vsub;
		camst.aoiWidth
			= state.vidformat.xviddim[1]
			* camst.hsub;

		// Formats 7, 9 and 10 pack 12-bit data into 16-bit words, so the width is scaled by 16/12.
		// Multiplying before dividing keeps integers exact: 1920*16/12 = 2560, then times hsub.
		if (camst.dataFormat == 7 
		||  camst.dataFormat == 9
		||  camst.dataFormat == 10 )
			camst.aoiWidth = state.vidformat.xviddim[1]
				* 16
				/ 12
				* camst.hsub;

		// Infer prin and exsync from trigger parms

		double clock = 1024.0 / adjstate.camclock;
		// The counts are masked with 0xFFFF so that values at or above 0x8000, stored in a short,
		// read as unsigned.
		int exsync = (state.xcdxxformat.exsync & 0xFFFF);
		int prin = (state.xcdxxformat.prin & 0xFFFF);
		// PRINC bits 7 to 9 hold the prescaler power, 0 to 7, that ratecalc writes.
		int pow2 = ((state.xcdxxformat.PRINC & 0x380) >> 7);
		// Example at camclock 40e6: clock is 25.6 us per count; with exsync 100, prin 290 and pow
		// 0, exp is 2.56 ms and del is 7.424 ms, giving a frame rate of about 100.16 Hz.
		double exp = exsync*clock*Math.pow(2.0, pow2);
		double del = prin*clock*Math.pow(2.0, pow2);

		adjstate.exposure = exp*1e6;
		adjstate.framerate = 1.0/(exp+del);

		// EXSYNC bit 0x40 marks trigger-start mode (23), and PRINC bit 0x10 then selects the
		// falling edge.
		if ((state.xcdxxformat.EXSYNC & 0x40) == 0x40) {
			switch (state.xcdxxformat.PRINC & 0x10) {
				case (0x00): 
					adjstate.triginput = 43;
					break;
				case (0x10): 
					adjstate.triginput = 45;
			}

			adjstate.trigmode = 23;
		} else {
			// Otherwise PRINC bits 0, 1 and 4 give the input: bit 0 marks an edge (bit 4 falling),
			// bit 1 alone means continuous with no input, and neither bit means the snap button.
			switch (state.xcdxxformat.PRINC & 0x13) {
				case (0x00):
				case (0x10):
					adjstate.triginput = 98; 
					adjstate.trigmode = 115; 
					break;
				case (0x01):
				case (0x03):
					adjstate.triginput = 43; 
					adjstate.trigmode = 115; 
					break;
				case (0x02):
				case (0x12):
					adjstate.triginput = 110; 
					adjstate.trigmode = 99; 
					break;
				case (0x11):
				case (0x13):
					adjstate.triginput = 45; 
					adjstate.trigmode = 115; 
					break;
			}
		}
		
		// Runs after adjstate.trigmode is decoded, because framemode reads it.
		framemode(state);

		super.formatToCameraAndWidgets(c, state);
	}

	/**
	 * Encodes the camera state into the grabber format. hsub and vsub are divisors here, so they
	 * must be nonzero.
	 */
	void cameraToFormatAndWidgets(CameraState c, Kpxvidstate state) {

		PCOEdgeState camst = (PCOEdgeState)c;

		// Subsampling is applied to the AOI

		state.vidformat.yviddim[1] = camst.aoiHeight
			/ camst.vsub;
		state.vidformat.xviddim[1] =
			state.vidformat.xdatdim[1] =
			camst.aoiWidth
			/ camst.hsub;

		state.vidformat.pixelwidth[0] = camst.hsub;
		state.vidformat.pixelwidth[1] = 1;
		state.vidformat.pixelheight[0] = camst.vsub;
		state.vidformat.pixelheight[1] = 1;

		// Format is slaved to the current camera data format

		if (camst.dataFormat == 1) {
			state.vidimage.mt.mode = 0;
			state.vidformat.is.pixelsperclock = 1;
			state.vidformat.dat.pixbits[0][0][0] = 16;
			state.vidformat.dat.pixbits[0][0][1] = 16;
			state.vidformat.dat.pixmems[0] = 2;
			state.vidformat.xdatdim[0] = 2;
			state.vidformat.xviddim[0] = 2;
			state.vidformat.xviddim[3] = 2;
			state.vidformat.xdatdim[3] = 2;
		}

		if (camst.dataFormat == 2) {
			state.vidimage.mt.mode = 0;
			state.vidformat.is.pixelsperclock = 2;
			state.vidformat.dat.pixbits[0][0][0] = 12;
			state.vidformat.dat.pixbits[0][0][1] = 12;
			state.vidformat.dat.pixmems[0] = 2;
			state.vidformat.xdatdim[0] = 2;
			state.vidformat.xviddim[0] = 2;
			state.vidformat.xviddim[3] = 2;
			state.vidformat.xdatdim[3] = 2;
		}

		if (camst.dataFormat == 3) {
			state.vidimage.mt.mode = 0;
			state.vidformat.is.pixelsperclock = 3;
			state.vidformat.dat.pixbits[0][0][0] = 8;
			state.vidformat.dat.pixbits[0][0][1] = 8;
			state.vidformat.dat.pixmems[0] = 1;
			state.vidformat.xdatdim[0] = 4;
			state.vidformat.xviddim[0] = 4;
			state.vidformat.xviddim[3] = 4;
			state.vidformat.xdatdim[3] = 4;
		}

		if (camst.dataFormat == 5) {
			state.vidimage.mt.mode = 1;
			state.vidimage.mt.arg[0] = 22;
			state.vidformat.is.pixelsperclock = 5;
			state.vidformat.dat.pixbits[0][0][0] = 16;
			state.vidformat.dat.pixbits[0][0][1] = 16;
			state.vidformat.dat.pixmems[0] = 2;
			state.vidformat.xdatdim[0] = 2;
			state.vidformat.xviddim[0] = 2;
			state.vidformat.xviddim[3] = 2;
			state.vidformat.xdatdim[3] = 2;
		}

		// The packed 12-bit formats reduce the stored width by 12/16; for example, aoiWidth 2560
		// with hsub 1 gives 1920, overriding the width set above.
		if (camst.dataFormat == 7 
		||  camst.dataFormat == 9
		||  camst.dataFormat == 10 ) {
			state.vidimage.mt.mode = 1;
			state.vidimage.mt.arg[0] = 38;
			state.vidformat.is.pixelsperclock = 5;
			state.vidformat.dat.pixbits[0][0][0] = 16;
			state.vidformat.dat.pixbits[0][0][1] = 16;
			state.vidformat.dat.pixmems[0] = 2;
			state.vidformat.xdatdim[0] = 15;
			state.vidformat.xviddim[0] = 15;
			state.vidformat.xdatdim[3] = 15;
			state.vidformat.xviddim[3] = 15;
			// Dimensions scaled by 12/16
			state.vidformat.xdatdim[1] =
				state.vidformat.xviddim[1] = camst.aoiWidth
				/ camst.hsub * 12 / 16;
		}

		// Capture parameters

		adjstate.maxframerate = 30000.0;
		// camclock drives every count conversion in ratecalc, minfps and setMuiConstraints, so it
		// must be set before ratecalc runs below.
		adjstate.camclock = camst.pixelClock;

		// Outside the external modes, or without ccLines bit 0, the grabber is reset to single
		// shot with no input, counts of 1, and no trigger-start. Otherwise ratecalc recomputes
		// counts from adjstate.
		if (camst.trigMode != IntX.CC(112, 115)
			&& camst.trigMode != IntX.CC(120, 115)
			|| (camst.ccLines&0x1) != 0x1) {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			state.xcdxxformat.PRINC &= ~0x1;
			state.xcdxxformat.PRINC &= ~0x2;
			state.xcdxxformat.exsync = 1;
			state.xcdxxformat.prin = 1;
			state.xcdxxformat.EXSYNC &= ~0x40;
		} else {
			ratecalc(c,state);
		}

		state.xcdxxformat.PRINC &= ~0x40;
		framemode(state);

		super.cameraToFormatAndWidgets(c, state);
	}

	// Widgets parms to camera parms; harmonize new parameters with old

	void widgetsToCameraAndFormat(CameraState c, Kpxvidstate state,
	Object src) {

		// Encodes the widget choices into PRINC and EXSYNC, reconciling the mode and input when
		// one of them changes.
		PCOEdgeState camst = (PCOEdgeState)c;

		// Both registers are rebuilt from zero.
		state.xcdxxformat.PRINC = 0;
		// Because both registers restart at zero, the prescaler bits and every trigger bit come
		// only from the code below and ratecalc.
		state.xcdxxformat.EXSYNC = 0;

		// An edge trigger input implies continuous mode unless
		// already in triggered-start mode

		if (src == lst_triginput
		&& (adjstate.triginput == 43
		|| adjstate.triginput == 45)
		&& adjstate.trigmode != 23)
			adjstate.trigmode = 99;

		// When the mode is changed, pick the matching trigger input

		if (src == dox_trigmode && pxlib != null) {
			// The input follows a mode change only when pxlib is non-null: continuous takes no
			// input, and single shot takes the snap button.
			if (adjstate.trigmode == 99)
				adjstate.triginput = 110;
			if (adjstate.trigmode == 115)
				adjstate.triginput = 98;
		}

		if (adjstate.trigmode == 99)
			state.xcdxxformat.PRINC |= 0x2;


		// Continuous sets bit 1, and an edge input sets bits 0 and 1, with bit 4 for the falling
		// edge. The snap button clears bits 0 and 1, so it overrides continuous.
		if (adjstate.trigmode != 23) {
			switch (adjstate.triginput) {
				case 43: 
					state.xcdxxformat.PRINC |= 0x2;
					state.xcdxxformat.PRINC |= 0x1;
					state.xcdxxformat.PRINC &= ~0x10;
					break;
				case 45: 
					state.xcdxxformat.PRINC |= 0x2;
					state.xcdxxformat.PRINC |= 0x1;
					state.xcdxxformat.PRINC |= 0x10;
					break;
				case 110:
					state.xcdxxformat.PRINC &= ~0x1;
					break;
				case 98:
					state.xcdxxformat.PRINC &= ~0x1;
					state.xcdxxformat.PRINC &= ~0x2;
					break;
			}
			state.xcdxxformat.EXSYNC &= ~0x40;
		} else {
			// Trigger-start sets EXSYNC 0x40 plus the continuous bit; a falling-edge input adds
			// 0x10, and any other input means rising.
			state.xcdxxformat.EXSYNC |= 0x40;
			state.xcdxxformat.PRINC |= 0x2;
			if (adjstate.triginput == 45)
				state.xcdxxformat.PRINC |= 0x10;
		}

		// Counts are recomputed on every change, so exposure and rate are re-quantised even when
		// only the trigger mode changed.
		ratecalc(c,state);

		framemode(state);

		super.widgetsToCameraAndFormat(c, state, src);
	}

	// Calculate camera capture and timing parms from frame time and
	// exposure parms.

	private void ratecalc(CameraState c, Kpxvidstate state) {	
		// Example at camclock 40e6: exposure 2560 us and rate 100 Hz give exp 0.00256 s and period
		// 0.01 s, so dead time is 0.00744 s. In counts that is 100 and 290.625, so pow 0, exsync
		// 100, prin 291, and framerate stays 100 Hz.
		PCOEdgeState camst = (PCOEdgeState)c;

		double clock = 1024.0 / adjstate.camclock; // secs
		double exp = Math.max(adjstate.exposure/1e6, 0.0002);
		double del = 1.0/adjstate.framerate;

		// In this external mode the period is first raised to at least camst.delay/1000.
		if (camst.trigMode == IntX.CC(120, 115) && (camst.ccLines&0x1) == 0x1) {
			del = Math.max( del, camst.delay/1000 );
		}
		// If the exposure exceeds the period, the dead time goes negative, and the floor below
		// then sets it to 1 count.
		del -= exp; // deadtime
		exp /= clock;
		del /= clock; // deadtime

		// For frame exposures exceeding maximums, find the least
		// common power-of-two multiple

		int pow = 0;
		// Both counts are halved together until each fits in 16 bits, at most 7 times. For
		// example, 5 s is 195312.5 counts, which takes pow 2 (48828). Anything still too large
		// after pow 7 is clamped to 0xFFFF.
		while (pow < 7 && (((int) exp) > 0xFFFF || ((int) del) > 0xFFFF)) {
			exp /= 2;
			del /= 2;
			pow++;
		}
		del = Math.min(del, 0xFFFF); // hardware max
		exp = Math.min(exp, 0xFFFF); // hardware max

		// External edge trigger uses the minimal period
		if ((adjstate.triginput == 43 ||
		adjstate.triginput == 45)
		&& adjstate.trigmode != 23)
			del = 1;

		exp = Math.max(1, exp); // hardware min
		del = Math.max(1, del); // hardware min

		state.xcdxxformat.PRINC &= ~0x380;
		state.xcdxxformat.PRINC |= pow << 7;

		// A count of 0xFFFF stored as a short becomes -1; readers mask with 0xFFFF to recover it.
		state.xcdxxformat.exsync = (short) IntX.round(exp);
		state.xcdxxformat.prin = (short) IntX.round(del);

		// The rate is recomputed from the clamped, prescaled counts, so the widget shows what the
		// hardware will produce; the counts used are the unrounded ones.
		adjstate.framerate = 1.0/((exp*clock + del*clock)*Math.pow(2.0, pow));
		state.vidformat.is.framerate = IntX.doubleToRatio(
			adjstate.framerate, 0x40000000, 0);
	}

	/**
	Returns minimum achievable frame rate. */
	private double minfps(CameraState c, Kpxvidstate state) {

		// The slowest rate pairs the current exposure count with the largest dead time, 0xFFFF
		// counts at prescale 2^7. At camclock 40e6 that dead time is 65535*128*25.6 us, about
		// 214.7 s, so minfps is just under 0.00466 Hz.
		double clock = 1024.0 / adjstate.camclock; // secs
		int exsync = (state.xcdxxformat.exsync & 0xFFFF);

		int pow = ((state.xcdxxformat.PRINC & 0x380) >> 7);
		int rise = ((state.xcdxxformat.PRINC & 0x40) >> 6);

		double minexp = exsync*clock*Math.pow(2.0, pow);
		double mindel = clock*(Math.pow(2.0, 16.0)-1)
			*Math.pow(2.0, 7.0);
		double minper = minexp + mindel;

		return (1.0/minper);
	}


	// Set the field periodicity from the trigger configuration

	private void framemode(Kpxvidstate state) {
		// A camera trigMode of 99 forces periodicity 1. An edge input gives 8 in continuous mode
		// and 2 in single shot, continuous with no input gives 1, and the button (no bits) gives
		// 4. Trigger-start, having bit 1 without bit 0, also gives 1.
		if (((PCOEdgeState)camstate).trigMode == 99) {
			state.vidformat.is.fieldperiodicity = 0x1;
		} else if ((state.xcdxxformat.PRINC & 0x1) == 0x1 &&
		adjstate.trigmode == 99) {
			state.vidformat.is.fieldperiodicity = 0x8;
		} else if ((state.xcdxxformat.PRINC & 0x1) == 0x1 &&
		adjstate.trigmode == 115) {
			state.vidformat.is.fieldperiodicity = 0x2;
		} else if ((state.xcdxxformat.PRINC & 0x3) == 0x2) {
			state.vidformat.is.fieldperiodicity = 0x1;
		} else if ((state.xcdxxformat.PRINC & 0x3) == 0x0) {
			state.vidformat.is.fieldperiodicity = 0x4;
		} else {
			state.vidformat.is.fieldperiodicity = 0x1;
		}
	}

	/**
	 * Forwards trigger mode changes to the camera control panel;
	 * other inputs update the panel's state. */
	public void muiAction(Object src, Object srcfor, Object trigfor) {

		// Pass the trigger mode on to the camera control panel
		if (src == lst_trigMode) {
			// The control panel's own list is updated and its action invoked, so the camera
			// command goes through that panel. The early return keeps this choice out of adjstate
			// and away from the superclass.
			if (pan_camctrl instanceof PCOEdgeControl) {
				((PCOEdgeControl) pan_camctrl).lst_trigMode.updateVar(
				lst_trigMode.getTheVar().get());
				((PCOEdgeControl) pan_camctrl).muiAction(
					((PCOEdgeControl) pan_camctrl).lst_trigMode, null, null);
			}
			return;
		}

		// Processing of this-panel inputs?
		if (src instanceof MuiInput)
			getMuiInput(src);

		// muiAction1 carries the change on; getMuiInput has already refreshed adjstate for this
		// panel's inputs.
		super.muiAction1(src, srcfor);
	}


	// ########################################

	protected void exportCameraToFormat(CameraState c, Kpxvidstate state) {

		// cntldata8 is laid out as the reset, transmit-EOT, receive-EOT and init sections,
		// followed by this panel's upload stream. reset is the byte total of those four sections.
		if (pan_camctrl == null)
			return;
		try {

			// Length of the existing control data

			int reset = state.camcntl.cntlcntreset +
				state.camcntl.cntlcntxmteot +
				state.camcntl.cntlcntrcveot +
				state.camcntl.cntlcntinit;

			byte data[] = pan_camctrl.getUploadDataStream(
				CameraControlRS232.STREAMFORMAT_LENGTHDATA);

			// Append the upload stream after the existing control data

			byte newdata[] = new byte[reset + data.length];
			System.arraycopy(
				state.camcntl.cntldata8, 0, newdata, 0, reset);
			System.arraycopy(data, 0, newdata, reset, data.length);

			state.camcntl.cntldata8 = newdata;
			// cntlcntadj records the appended length, which downloadFormatToCamera uses to find
			// the stream again.
			state.camcntl.cntlcntadj = data.length;

			// The timeout and retry count are only ever raised, so needs set earlier are kept;
			// retries allows one attempt beyond the upload's own count.
			state.camcntl.cntlrcvtout = Math.max(
				state.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout());
			state.camcntl.cntlretries = Math.max(
				state.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries()+1);

			// Copy current RS232 parameters

			SerialControlParms cp = pan_camctrl.getRS232Parms();

			// The first control parameter holds ten times the baud rate, for example 1152000 for
			// 115200 baud.
			if (cp != null)
				state.camcntl.cntlparms[0] = cp.baud * 10;

		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	void downloadFormatToCamera(CameraState c, Kpxcamcntl cntl) {

		// Acts only for control mode 4 with a non-empty upload section. It reads that section from
		// the same offset exportCameraToFormat appended it at and hands it to the camera panel.
		if (cntl.cntlmode != 4
		|| cntl.cntlcntadj == 0)
			return;

		try {
			byte data[] = new byte[cntl.cntlcntadj];

			System.arraycopy(cntl.cntldata8, cntl.cntlcntreset +
				cntl.cntlcntxmteot +
				cntl.cntlcntrcveot +
				cntl.cntlcntinit,
				data, 0, data.length);

			pan_camctrl.setUploadDataStream(data);
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

}
