/*
 * Adjustment panel for a camera model whose submodel 8207 is named "AM-200CL". It keeps three
 * pieces of state in step: camera state (held by the serial camera control panel), adjustment
 * state (trigger, rate, exposure, bit packing), and the frame grabber's video format (PRINC/EXSYNC
 * bits, exsync/prin counts, image dimensions). formatToCameraAndWidgets parses a format into
 * camera and widget state; cameraToFormatAndWidgets and widgetsToCameraAndFormat go the other way,
 * each finishing with ratecalc and framemode. The static keeper holds per-unit state: the
 * constructor starts from clones of it and dispose writes the results back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXJaiAM200Adjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
	/**
	 * Per-unit arrays indexed by getUnitID(); they outlive this panel, so values written in
	 * dispose seed the next panel opened on the same unit.
	 */
	final PIXCIDXXJaiAM200Parms keeper = PIXCIDXXJaiAM200Parms.keeper;

	MuiListInput
	lst_triggerMode;
	MuiDoxInput
	dox_trigmode;
	MuiListInput
	lst_bitpack,
	lst_triginput;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
	 * them at a time.
	 */
	MuiNumInput
	ni_framerate,
	ni_exposure,
	ni_trigerate
	;
	MuiFlip
	flp_framerate;

	/**
	 * Also stored as the superclass's captadjparms, so both refer to the same object.
	 */
	PIXCIDXXJaiAM200State
	adjstate;
	JaiAM200Control
	pan_camctrl;

	int
	model,
	submodel;

	/**
	 * card holds the "Capt" and "Preset" pages; card0, nested inside "Capt", holds Buf/Res/Trig.
	 * setMuiDisable switches both to bring the trigger box forward.
	 */
	MuiCard
	card,
	card0;

	MuiStdBtn
	btn_std;
	/**
	 * Created on the first click of the tip button and reused afterwards; set back to null when
	 * the dialog reports to muiAction, so the next click builds a new one.
	 */
	MuiDialog
	dlg_tip;
	Frase
	mesgTip;

	MuiBoxN
	box_trig;

	public
	PIXCIDXXJaiAM200Adjust(
		MuiFrame						wmaster,
		Kpxlib							pxlib,
		VideoImageObj						vimg,
		ImageVorkerVideo					vworker,
		int							options,
		int							model,
		int							submodel,
		String							camunitname
	){
		super(wmaster, pxlib, vimg, vworker, true, options);
		this.model = model;
		this.submodel = submodel;

		// With option bit 1 clear and a kept adjustment state, the panel edits a clone of it, so
		// the kept copy changes only when dispose stores it back.
		if ((options & 1) == 0
		&& keeper.adjstate[getUnitID()] != null) {
			captadjparms = adjstate =
				(PIXCIDXXJaiAM200State) keeper.adjstate[getUnitID()].clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXJaiAM200State(submodel);
		}

		// Option bit 1 also discards any kept camera state. Without a kept one a fresh state is
		// created, so the clone below always has a source.
		if ((options & 1) != 0
		|| keeper.camstate[getUnitID()] == null) {
			keeper.camstate[getUnitID()] = new JaiAM200State();
		}

		// Option bit 2 forces new serial parameters. Otherwise the kept ones are reused, and they
		// are reopened only when there is video and ctrlmode is not OFFLINE.
		if ((options & 4) == 0
		&& keeper.camlinkparm[getUnitID()] != null) {
			if (vimg != null
			&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
				keeper.camlinkparm[getUnitID()].open = 1;
			}
		} else {
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms((vimg != null));
		}

		camstate = (JaiAM200State)
			keeper.camstate[getUnitID()].clone();
		// Without video (vimg null) the control gets placeholder serial parameters and a
		// placeholder serial control instead of the kept parameters and a real port for this unit.
		// Option 0x40 both passes NOSHOWANDTELL here and defers hooking to setHooks.
		camctrl = pan_camctrl = new JaiAM200Control(
			this,
			(JaiAM200State) camstate,
			(vimg == null)
				? nullPxlibCameraLinkSerialControlParms()
				: keeper.camlinkparm[getUnitID()],
			camunitname,
			cameraName(submodel),
			(vimg == null)
				? nullPxlibCameraLinkSerialControl()
				: new KxclibCamLinkSerialControl(pxlib, getUnitID()),
			fpgaD2XCL1Series(model)
				? "NoRestartCont,NoBurstEPS,No10BitDualChan"
				: "NoRestartCont,NoBurstEPS",
			((options & 0x40) != 0)
				? CameraControlPanel.NOSHOWANDTELL
				: 0
		);

		MoiFrases mrb = new MoiFrases(getClass());
		Kxcdevinfo dinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());

		mesgTip = mrb.ftext(
"Consult the camera manufacturer for allowable values of Controlled Frame Rate and Controlled Exposure."
		);

		// Bound to the camera state's triggerMode, not to adjstate; muiAction forwards changes to
		// the camera control's own list.
		lst_triggerMode = new MuiListInput(
			this,
			new RefIntVar(((JaiAM200State)camstate).triggerMode),
			mrb,
			"Camera Trigger Mode",
			MuiStyle.intWidth,
			true,
			32
		);
		lst_triggerMode.addItem(mrb, "Free-Run", 'c');
		lst_triggerMode.addItem(mrb, "Triggered", 't');
		lst_triggerMode.fixVar();
		lst_triggerMode.setTip(mrb,
"Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the Jai camera's manual for more information."
		);

		dox_trigmode	= new MuiDoxInput(
			this,
			new RefIntVar(adjstate.trigmode),
			-1,
			true,
			131072
		);
		dox_trigmode	.addItem(mrb, "Single Shot",  's', true);
		dox_trigmode	.addItem(mrb, "Continuous",   'c', true);
		// The third mode, code 23, exists only on CL2E1-series boards; its flag is false when the
		// device reports an fpgalevel below 37, and true when no device info is available.
		if (fpgaCL2E1Series(model)) {
			dox_trigmode	.addItem(mrb, "Cont. TrigStart", 23,
				(dinfo != null) && (dinfo.fpgalevel < 37) ? false : true
			);
		}
		dox_trigmode	.fixVar();
		dox_trigmode	.setTip(mrb,
"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses."
		);

		lst_triginput	= new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			mrb,
			"Trigger Input",
			MuiStyle.intWidth,
			true,
			32
		);
		lst_triginput.addItem(mrb, "None",        'n');
		lst_triginput.addItem(mrb, "Rising Edge", '+');
		lst_triginput.addItem(mrb, "Falling Edge", '-');
		lst_triginput.addItem(mrb, "Snap Button", "Button", 'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(mrb,
"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap."
		);

		// The limits 0.001..48 are only initial; setMuiConstraints replaces them with
		// minfps..maxframerate.
		ni_framerate	= new MuiNumInput(
			this,
			mrb,
			"Controlled Frame Rate",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.001,
				48.0
			),
			new MoiStrDblFreq(
				'f',
				3,
				MuiStyle.intWidth,
				786438,
				262144,
				262144
			),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952
		);
		ni_framerate.setTip(mrb,
"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
		);

		ni_trigerate	= new MuiNumInput(
			this,
			mrb,
			"Min. Retrigger Period",
			null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(
				0.001,
				48.0
			),
			new MoiStrDblFreq(
				'f',
				3,
				MuiStyle.intWidth,
				786528,
				32,
				262144
			),
			new MoiIncDecDbl(1.0, 1.0, 5, 4),
			MuiStyle.intWidth,
			-1069481952
		);
		ni_trigerate.setTip(mrb,
"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored."
		);

		// Exposure is in microseconds. The bounds match setMuiConstraints with a 40 MHz clock: one
		// count is 1024/40 = 25.6 us, and the maximum is 25.6 * 2^7 * 2^16 = 214748364.8 us, about
		// 215 s.
		ni_exposure	= new MuiNumInput(
			this,
			mrb,
			"Controlled Exposure",
			null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				25.6,
				1024.0 * Math.pow(2, 7) * Math.pow(2, 16) / 40.0
			),
			new MoiStrDblTime(
				'f',
				3,
				MuiStyle.intWidth,
				15,
				2,
				1
			),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,
			-1069481952
		);
		ni_exposure.setTip(mrb,
"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses."
		);

		lst_bitpack = new MuiListInput(
			this,
			new RefIntVar(adjstate.bitpack),
			mrb,
			"Bit Packing",
			MuiStyle.intWidth,
			true,
			32
		);
		lst_bitpack.addItem(mrb, "Off", 0);
		// "On" is offered only on CL2E1-series boards at fpgalevel 2 or above, or with unknown
		// device info; elsewhere the list holds "Off" alone.
		if (fpgaCL2E1Series(model)
		&& (dinfo == null || dinfo.fpgalevel >= 2)) {
			lst_bitpack.addItem(mrb, "On", 1);
		}
		lst_bitpack.fixVar();
		lst_bitpack.setTip(mrb,
"With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a"
	+" given amount of memory, and smaller and more efficient video to disk files."
		);

		// Code 134217728 is the one muiAction answers by showing the rate/exposure tip dialog.
		btn_std	= new MuiStdBtn(
			this, 134217728, 64
		);

		// Key 'f' shows the frame rate input and 't' the retrigger period; setMuiDisable picks 't'
		// for edge-triggered input.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Reads every widget into adjstate, with null meaning no particular source, before the
		// first enable pass reads adjstate.
		getMuiInput(null);
		setMuiDisable(camstate);

		box_trig = new MuiBoxN(
			mrb, "Trigger",
			new GridBagLayout(),
			3407872
		);
		AwtX.gridBagAdd(box_trig, 0, -1,
			2, 2,
			GridBagConstraints.EAST,
			lst_triggerMode
			);
		AwtX.gridBagAdd(box_trig, 1, -1,
			1, 1,
			GridBagConstraints.EAST,
			ni_exposure
			);
		AwtX.gridBagAdd(box_trig, 1, -1,
			1, 1,
			GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig, 1, -1,
			1, 1,
			GridBagConstraints.EAST,
			lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1,
			2, 1,
			GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50)
		);
		AwtX.gridBagAdd(box_trig, 0, 3,
			1, 1,
			GridBagConstraints.SOUTHWEST,
			btn_std
		);

		MuiBoxN box_res = new MuiBoxN(
			mrb, "Resolution",
			new GridBagLayout(),
			3407872
		);
		if (fpgaCL2E1Series(model)) {
			AwtX.gridBagAdd(box_res, 0, -1,
				1, 1,
				GridBagConstraints.EAST,
				lst_bitpack);
		}
		// ni_sharpen comes from the superclass and may be null, so it is added only when present.
		if (ni_sharpen != null) {
			AwtX.gridBagAdd(box_res, 0, -1,
				1, 1,
				GridBagConstraints.EAST,
				ni_sharpen);
		}
		AwtX.gridBagAdd(box_res, 0, -1,
			1, 1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoiall,
			MuiStyle.getScaledVerticalInsets()
		);
		AwtX.gridBagAdd(box_res, 0, -1,
			1, 1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_aoisub
		);

		addPreliminaryWarning(new MuiBoxN(
			mrb, "Note", new GridBagLayout(), 3407872
		));

		card0 = new MuiCard(393216);
		card0.addCard(mrb, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mrb, "Res", "Capt Res", box_res);
		card0.addCard(mrb, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(mrb, "Capt",
			new MuiBox1(mrb, "Capture",
				new MuiBorderPanel(
					null, null, card0, null, box_live
				)
			)
		);
		card.addCard(mrb, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
			swingAdd("East",
				new MuiBox1(camunitname, pan_camctrl));
			swingAdd("Center",
				new MuiBox1(
					(vimg == null)
						? pxlib.getBoardName()
						: pxlib.modelName(pxlib.getConfModel(vimg.getUnitID()), true),
					card
				)
			);
		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);

		// With option 0x40 the hooks are not set here; the overriding setHooks does it later,
		// after showAndTell.
		if ((options & 0x40) == 0) {
			super.setHooks();
		}
	}

	protected void
	setHooks(){
		// Only when NOSHOWANDTELL was passed does the camera control run showAndTell here, before
		// the superclass sets its hooks.
		if ((_options & 0x40) != 0
		&& pan_camctrl instanceof JaiAM200Control) {
			pan_camctrl.showAndTell();
		}

		super.setHooks();
	}

	public void
	dispose(){
		// State is read from the control before pan_camctrl.dispose runs. A camera state of
		// another class is skipped by catching the cast failure. Serial parameters are stored only
		// if their class matches the kept ones, so placeholder parameters from a video-less panel
		// never replace real ones.
		if (pan_camctrl != null) {
			try {
				keeper.camstate[getUnitID()] =
					(JaiAM200State) pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
			}
			if (pan_camctrl.getRS232Parms().getClass().getName()
			.equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms)
						pan_camctrl.getRS232Parms();
			}

			keeper.adjstate[getUnitID()] =
				(PIXCIDXXJaiAM200State) adjstate.clone();
		}
		if (pan_camctrl != null)
		{
			pan_camctrl.dispose();
		}
		super.dispose();
	}

	public static int
	getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	protected void
	snapExsyncParameters(RefString ret, Object[] args)
	{
		snapParameters(ret, args,
			box_trig,
			lst_triggerMode
		);
	}

	/**
	 * Both framerate widgets write the same field. With a specific widget only that one is read.
	 * With null, ni_framerate is read first and ni_trigerate overwrites it, so the retrigger
	 * widget's value wins.
	 */
	void
	getMuiInput(Object widget)
	{
		adjstate.bitpack	= lst_bitpack.getTheVar().get();
		adjstate.trigmode	= dox_trigmode.getTheVar().get();
		adjstate.triginput	= lst_triginput.getTheVar().get();
		adjstate.exposure	= ((RefDbl) ni_exposure.getTheVar()).get();
		if (widget == null || widget == ni_framerate) {
			adjstate.framerate	= ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if (widget == null || widget == ni_trigerate) {
			adjstate.framerate	= ((RefDbl) ni_trigerate.getTheVar()).get();
		}

		super.getMuiInput(widget);
	}

	void
	setMuiInput()
	{
		dox_trigmode	.updateVar(adjstate.trigmode);
		lst_triginput	.updateVar(adjstate.triginput);
		ni_framerate	.updateVar(adjstate.framerate);
		// Both framerate widgets are refreshed from the single framerate value, keeping them equal
		// after any format change.
		ni_trigerate	.updateVar(adjstate.framerate);
		ni_exposure	.updateVar(adjstate.exposure);
		lst_triggerMode.updateVar(((JaiAM200State)camstate).triggerMode);
		lst_bitpack.updateVar(adjstate.bitpack);

		super.setMuiInput();
	}

	void
	setMuiDisable(
		CameraState	cs,
		Kpxvidstate	vidstate
	){
		JaiAM200State jaistate = (JaiAM200State) cs;
		// The mirrored trigger mode list is editable only while the control's channel is open or
		// offline. Bit packing is offered only for depths other than 8, read from the low byte of
		// jaistate.bits.
		lst_triggerMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		// Bit packing is offered only for depths other than 8; the depth is the low byte of
		// jaistate.bits.
		lst_bitpack.setActive(((jaistate.bits & 0xff) == 8) ? false : true, 0);

		// Active flags are captured before recomputing, so the code below can tell which trigger
		// controls changed from inactive to active.
		boolean
		saved_dox_trigmode_active = dox_trigmode.getActive(),
		saved_ni_framerate_active = ni_framerate.getActive(),
		saved_ni_exposure_active = ni_exposure.getActive(),
		saved_lst_triginput_active = lst_triginput.getActive(),
		saved_ni_trigerate_active = ni_trigerate.getActive()
		;

		pan_camctrl.isChannelOpenOrOffline();

		// Grabber-side trigger controls apply only when the camera is not free-running ('c') and
		// triggerSource is 'c'. The frame rate additionally needs no trigger input and continuous
		// mode. The exposure additionally needs exposureMode 'w'.
		dox_trigmode.setActive(
			jaistate.triggerMode != 'c'
			&& jaistate.triggerSource == 'c',
		0);
		ni_framerate.setActive(
			jaistate.triggerMode != 'c'
			&& jaistate.triggerSource == 'c'
			&& adjstate.triginput == 'n'
			&& adjstate.trigmode == 'c',
		0);
		ni_exposure.setActive(
			jaistate.triggerMode != 'c'
			&& jaistate.triggerSource == 'c'
			&& jaistate.exposureMode == 'w',
		0);
		lst_triginput.setActive(
			jaistate.triggerMode != 'c'
			&& jaistate.triggerSource == 'c',
		0);
		// The retrigger period depends only on the input being an edge ('+' or '-'), not on the
		// camera's trigger mode.
		ni_trigerate.setActive(
			(	adjstate.triginput == '+'
				|| adjstate.triginput == '-'
			),
		0);
		flp_framerate.setFlip(
			(	adjstate.triginput == '+'
				|| adjstate.triginput == '-'
			)
				? 't'
				: 'f'
		);

		// show the trigger card when any of its controls became active
		if (
			(!saved_dox_trigmode_active && dox_trigmode.getActive())
			|| (!saved_ni_framerate_active && ni_framerate.getActive())
			|| (!saved_ni_exposure_active && ni_exposure.getActive())
			|| (!saved_lst_triginput_active && lst_triginput.getActive())
			|| (!saved_ni_trigerate_active && ni_trigerate.getActive())
		) try {
			// An IllegalArgumentException from switching cards is ignored, so the enable pass
			// still reaches super.setMuiDisable.
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		} catch (IllegalArgumentException ie) {
		}

		super.setMuiDisable(cs, vidstate);
	}

	void
	setMuiConstraints(CameraState cs, Kpxvidstate vstate)
	{
		JaiAM200State jaistate = (JaiAM200State) cs;

		// The order matters: the lower bound yields first, so if minfps ever exceeded maxframerate
		// the result would be maxframerate.
		double minfps = minfps(cs, vstate);
		adjstate.framerate = Math.min(
			adjstate.maxframerate, Math.max(minfps, adjstate.framerate)
		);
		ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minfps, adjstate.maxframerate)
		);
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(minfps, adjstate.maxframerate)
		);

		// One camera count is 1024 clock ticks. With camclock 80e6 (set for submodel 8207) that is
		// 12.8 us, and the upper bound is 12.8 * 2^7 * 2^16 = 107374182.4 us. The exposure is
		// clamped into that range after the widget limits change.
		double mintime = (1024 / (adjstate.camclock / 1e6));
		ni_exposure.setConstraintsAndFix(
			new MoiConstraintDblTime
			(	mintime
			,	1024 * Math.pow(2, 7) * Math.pow(2, 16) / (adjstate.camclock / 1e6)
		));
		adjstate.exposure = Math.max(
			mintime,
			Math.min(
				1024 * Math.pow(2, 7) * Math.pow(2, 16) / (adjstate.camclock / 1e6),
				adjstate.exposure
		));

		super.setMuiConstraints(cs, vstate);
	}

	void
	formatToCameraAndWidgets(CameraState cs, Kpxvidstate vstate)
	{
		JaiAM200State jaistate = (JaiAM200State) cs;

		// parse vstate

		jaistate.bits = vstate.vidformat.dat.pixbits[0][0][1] | 0x100;
		if (vstate.vidformat.dat.pixbits[0][0][1] > 8) {
			adjstate.bitpack =
				(vstate.vidformat.dat.pixmems[0] & 0x1000) != 0 ? 1 : 0;
		}

		int xbin = vstate.vidformat.pixelwidth[0], ybin = vstate.vidformat.pixelheight[0];
		// Binning packs horizontal into the high byte and vertical into the low byte; 2x1 gives
		// 0x0201. cameraToFormatAndWidgets unpacks it the same way.
		jaistate.binning = (xbin << 8) | ybin;

		jaistate.sensorTaps = vstate.vidformat.is.pixelsperclock;

		// Inverse of cameraToFormatAndWidgets' aoiHeight / ybin / taps. For example, 250 rows *
		// ybin 2 * 2 taps gives 1000.
		jaistate.aoiHeight =
			vstate.vidformat.ydatdim[1] * ybin * jaistate.sensorTaps;
		// aoiTop is rewritten only when it disagrees with voffset. A top of 10 gives voffset 6 +
		// 10/4 = 8, which matches on re-parse, so 10 survives instead of becoming 8.
		if (vstate.vidformat.is.voffset != 6 + jaistate.aoiTop / 4) {
			jaistate.aoiTop = (vstate.vidformat.is.voffset - 6) * 4;
		}
		jaistate.pivMode = vstate.vidformat.is.framespertrigger - 1;

		double unit_sec = 1024 / adjstate.camclock;
		// The counts are stored as short by ratecalc, so masking with 0xffff reads 32768..65535
		// back as positive. For example, at 12.8 us per count, exsync 1000 and prin 325 with shift
		// 0 give 12.8 ms + 4.16 ms, so a frame rate of about 58.96.
		int exsync = vstate.xcdxxformat.exsync & 0xffff;
		int prin = vstate.xcdxxformat.prin & 0xffff;
		int bitshift = (vstate.xcdxxformat.PRINC & 0x380) >> 7;
		double in_sec = exsync * unit_sec * Math.pow(2, bitshift);	//exposure time
		double intout_sec = prin * unit_sec * Math.pow(2, bitshift);	//rest of frame time

		adjstate.exposure = in_sec * 1E6;
		adjstate.framerate = 1.0 / (in_sec + intout_sec);
		// In exposure mode 'p' the exposure comes from the camera state, scaled by 1000, instead
		// of from the exsync count.
		if (jaistate.exposureMode == 'p') {
			adjstate.exposure = 1000.0 * jaistate.exposure;
		}

		// EXSYNC bit 0x40 marks mode 23, written by widgetsToCameraAndFormat; within it, PRINC bit
		// 0x10 picks the falling edge.
		if ((vstate.xcdxxformat.EXSYNC & 0x40) == 0x40) {
			switch (vstate.xcdxxformat.PRINC & 0x10) {
				case 0x00:
					adjstate.triginput = '+';
					break;

				case 0x10:
					adjstate.triginput = '-';
					break;
			}
			adjstate.trigmode = 23;
		} else {
			// With PRINC bit 0x1 clear, bit 0x2 chooses between Snap Button single shot (clear)
			// and continuous with no input (set). With bit 0x1 set, bit 0x10 picks the edge and
			// bit 0x2 the mode, continuous where an edge input put it.
			switch (vstate.xcdxxformat.PRINC & 19) {
				case 0:
				case 16:
					adjstate.triginput = 'b';
					adjstate.trigmode = 's';
					break;

				case 1:
				case 3:
					adjstate.triginput = '+';
					adjstate.trigmode = ((vstate.xcdxxformat.PRINC & 2) != 0) ? 'c' : 's';
					break;

				case 2:
				case 18:
					adjstate.triginput = 'n';
					adjstate.trigmode = 'c';
					break;

				case 17:
				case 19:
					adjstate.triginput = '-';
					adjstate.trigmode = ((vstate.xcdxxformat.PRINC & 2) != 0) ? 'c' : 's';
					break;
			}
		}

		// Recomputes fieldperiodicity from the PRINC bits and trigger fields that were just
		// parsed.
		framemode(vstate);

		super.formatToCameraAndWidgets(cs, vstate);
	}


	/**
	 * Writes depth, pixmems and the xviddim/xdatdim [3] entries from jaistate.bits. Depths 10 and
	 * 12 use the packed variants (0x1005 or 0x1003) only on CL2E1-series boards with bitpack 1.
	 * Depths other than 8, 10 and 12 leave pixmems and the dimensions untouched.
	 */
	private void
	bitdepthToFormat(JaiAM200State jaistate, Kpxvidstate vstate)
	{
		vstate.vidformat.dat.pixbits[0][0][0] = jaistate.bits & 0xff;
		vstate.vidformat.dat.pixbits[0][0][1] = jaistate.bits & 0xff;

		switch (jaistate.bits & 0xff) {
			case 8:
				vstate.vidformat.dat.pixmems[0] = 0x01;
				vstate.vidformat.xviddim[3] = 0x04;
				vstate.vidformat.xdatdim[3] = 0x04;
				break;

			case 10:
			case 12:
				vstate.vidformat.dat.pixmems[0] = 0x02;
				vstate.vidformat.xviddim[3] = 0x02;
				vstate.vidformat.xdatdim[3] = 0x02;

				if (fpgaCL2E1Series(model)
				&& adjstate.bitpack == 1
				&& (jaistate.bits & 0xff) == 10
				) {
					vstate.vidformat.dat.pixmems[0] = 0x1005;
					vstate.vidformat.xviddim[3] = 0x04;
					vstate.vidformat.xdatdim[3] = 0x04;
				} else if (fpgaCL2E1Series(model)
				&& adjstate.bitpack == 1
				&& (jaistate.bits & 0xff) == 12
				) {
					vstate.vidformat.dat.pixmems[0] = 0x1003;
					vstate.vidformat.xviddim[3] = 0x02;
					vstate.vidformat.xdatdim[3] = 0x02;
				}
				break;

			default:
				break;
		}
	}

	void
	cameraToFormatAndWidgets(CameraState cs, Kpxvidstate vstate)
	{
		JaiAM200State jaistate = (JaiAM200State) cs;

		bitdepthToFormat(jaistate, vstate);

		// parse cstate
		int xbin, ybin;
		xbin = jaistate.binning >> 8;
		ybin = jaistate.binning & 0xff;
		// Integer division truncates: aoiHeight 1000, ybin 2 and 2 taps give 250 rows. Width is
		// taps * MAXWIDTH / xbin.
		vstate.vidformat.yviddim[1] =
			vstate.vidformat.ydatdim[1] =
				jaistate.aoiHeight / ybin / jaistate.sensorTaps;
		vstate.vidformat.xviddim[1] =
			vstate.vidformat.xdatdim[1] =
				jaistate.sensorTaps * jaistate.MAXWIDTH / xbin;
		vstate.vidformat.pixelwidth[0]  = xbin;
		vstate.vidformat.pixelheight[0] = ybin;

		// A single tap selects mt mode 0 with argument 0; any other tap count selects mode 1 with
		// argument 32.
		vstate.vidimage.mt.mode =
		  (jaistate.sensorTaps == 1)
			?	0
			:	1;
		vstate.vidimage.mt.arg[0] =
		  (jaistate.sensorTaps == 1)
			?   0
			:   32;

		vstate.vidformat.is.pixelsperclock = jaistate.sensorTaps;
		vstate.vidformat.is.voffset = 6 + jaistate.aoiTop / 4;
		vstate.vidformat.is.framespertrigger = jaistate.pivMode + 1;

		// With two taps the X extent is recomputed at once, with no rectangles supplied.
		if (jaistate.sensorTaps == 2) {
			aoiToWidgetsAndCameraAndFormatX(cs, vstate, null, null, null);
		}

		// Only submodel 8207 sets the clock; other submodels keep whatever camclock adjstate
		// already holds.
		switch (submodel)
		{
		case 8207:
			adjstate.camclock = 80e6;
			break;
		}

		adjstate.maxframerate = 5000;
		// PRINC bit 0x4 is set unless the camera's trigger edge is '+'; widgetsToCameraAndFormat
		// applies the same rule.
		vstate.xcdxxformat.PRINC |= 0x0004;

		if (jaistate.triggerEdge == '+') {
			vstate.xcdxxformat.PRINC &= ~0x0004;
		}

		// In free-run the grabber trigger is forced to single shot with no input, bits 0x1 and 0x2
		// cleared, and both counts set to 1 instead of calculated.
		if (jaistate.triggerMode != 'c') {
			ratecalc(cs, vstate);
		} else {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vstate.xcdxxformat.PRINC &= ~0x0001;
			vstate.xcdxxformat.PRINC &= ~0x0002;
			vstate.xcdxxformat.exsync = 1;
			vstate.xcdxxformat.prin = 1;
		}

		vstate.xcdxxformat.PRINC &= ~0x0040;
		framemode(vstate);
		super.cameraToFormatAndWidgets(cs, vstate);
	}

	void
	widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vstate, Object widget)
	{
		JaiAM200State jaistate = (JaiAM200State) cs;

		bitdepthToFormat(jaistate, vstate);

		// PRINC and EXSYNC are rebuilt from zero on every call, so each bit below comes only from
		// the current adjstate.
		vstate.xcdxxformat.PRINC = 0;
		vstate.xcdxxformat.EXSYNC = 0;


		// Choosing an edge input switches to continuous, except in mode 23. Choosing a mode on
		// dox_trigmode resets the input: continuous to none, single shot to Snap Button.
		if (widget == lst_triginput
		&& (adjstate.triginput == '+'
		    || adjstate.triginput == '-')
		&& adjstate.trigmode != 23
		) {
			adjstate.trigmode = 'c';
		}

		if (widget != dox_trigmode
		|| pxlib == null
		) {
		} else if (adjstate.trigmode == 'c') {
			adjstate.triginput =  'n';
		} else if (adjstate.trigmode == 's') {
			adjstate.triginput =  'b';
		}

		if (adjstate.trigmode == 'c') {
			vstate.xcdxxformat.PRINC |= 0x0002;
		}

		vstate.xcdxxformat.PRINC |= 0x0004;
		if (jaistate.triggerEdge == '+') {
			vstate.xcdxxformat.PRINC &= ~0x0004;
		}
		// The bits written here decode back in formatToCameraAndWidgets. For example, '+' with bit
		// 0x4 set gives PRINC 0x7, and 0x7 & 19 = 3 reads back as '+' in continuous mode. Because
		// both edge inputs set 0x2, an edge input always reads back as continuous.
		if (adjstate.trigmode != 23) {
			switch (adjstate.triginput) {
				case 'n':
					vstate.xcdxxformat.PRINC	&= ~0x0001;
					break;

				case '+':
					vstate.xcdxxformat.PRINC	|= 0x0002;
					vstate.xcdxxformat.PRINC	|= 0x0001;
					vstate.xcdxxformat.PRINC	&= ~0x0010;
					break;

				case '-':
					vstate.xcdxxformat.PRINC	|= 0x0002;
					vstate.xcdxxformat.PRINC	|= 0x0001;
					vstate.xcdxxformat.PRINC	|= 0x0010;
					break;

				case 'b':
					vstate.xcdxxformat.PRINC	&= ~0x0001;
					vstate.xcdxxformat.PRINC	&= ~0x0002;
					break;
			}
			vstate.xcdxxformat.EXSYNC &= ~0x0040;
		} else {
			vstate.xcdxxformat.EXSYNC |= 0x0040;
			vstate.xcdxxformat.PRINC |= 0x0002;

			if (adjstate.triginput == '-') {
				vstate.xcdxxformat.PRINC |= 0x0010;
			}
		}

		// Runs on every path, so the exsync/prin counts and the shift bits always reflect the
		// current exposure and frame rate.
		ratecalc(cs, vstate);

		framemode(vstate);

		super.widgetsToCameraAndFormat(cs, vstate, widget);
	}

	private void
	ratecalc(
		CameraState cs,
		Kpxvidstate vstate
	){
		JaiAM200State jaistate = (JaiAM200State) cs;

		double unit_sec = 1024 / adjstate.camclock;		/* camera time unit second */
		// Exposure is at least 200 us and the rest of the frame at least 325 counts. At 12.8 us
		// per count, a 1 s exposure is 78125 counts; one halving gives 39062.5 with bitshift 1,
		// which fits. A frame rate of 0 makes prin infinite, ending at bitshift 7 with prin
		// clamped to 65535.
		double in_sec = Math.max(adjstate.exposure / 1e6, 200e-6);			/* desired exposure time */
		double intout_sec = 1 / adjstate.framerate - in_sec;		/* rest of the desired frame period */

		double exsync = in_sec / unit_sec;
		double prin = Math.max(325, intout_sec / unit_sec);
		// scale both counts down by powers of two until they fit 16 bits
		int bitshift = 0;
		while (bitshift < 7 && ((int)exsync > 65535 || (int)prin > 65535)) {
			exsync /= 2;
			prin /= 2;
			bitshift++;
		}
		prin = Math.min(prin, 65535);
		exsync = Math.min(exsync, 65535);

		// Edge-triggered non-23 modes set prin to 1, so the frame period is not set from the frame
		// rate.
		if ((adjstate.triginput == '+'
		    || adjstate.triginput == '-')
		&& adjstate.trigmode != 23) {
			prin = 1;
		}

		exsync = Math.max(1, exsync);
		prin = Math.max(1, prin);

		// Bits 0x380 are cleared before the shift is ORed in.
		vstate.xcdxxformat.PRINC &= ~0x0380;
		vstate.xcdxxformat.PRINC |= bitshift << 7;
		// Values up to 65535 are cast to short and may wrap negative; readers mask with 0xffff to
		// recover them.
		vstate.xcdxxformat.exsync = (short) IntX.round(exsync);
		vstate.xcdxxformat.prin = (short) IntX.round(prin);
	}

	private double
	minfps(
		CameraState cs,
		Kpxvidstate vstate
	){
		JaiAM200State jaistate = (JaiAM200State) cs;

		// The lowest rate is the current exposure plus the longest possible rest of frame: 65535
		// counts at shift 7. At 12.8 us per count with exsync 1000, that is 0.0128 + 107.37 s,
		// about 0.0093 fps.
		double unit_sec = 1024 / adjstate.camclock;		/* camera time unit second */
		int exsync = vstate.xcdxxformat.exsync & 0xffff;
		int bitshift = (vstate.xcdxxformat.PRINC & 0x380) >> 7;
		int xbit0 = (vstate.xcdxxformat.PRINC & 0x40) >> 6;

		double in_sec = exsync * unit_sec * Math.pow(2, bitshift);	/* exposure time */
		double intout_sec = (Math.pow(2, 16) - 1) * unit_sec * Math.pow(2, 7);	/* longest rest of frame time */

		return 1 / (in_sec + intout_sec);
	}

	private void
	framemode(Kpxvidstate vstate)
	{
		// Reads this.camstate rather than a parameter. The result is 1 for free-run, 8 for edge
		// input in continuous mode, 2 for edge input in single shot, 1 for continuous without
		// input, and 4 for Snap Button. When triggerSource is not 'c', a triggered camera leaves
		// the value unchanged.
		JaiAM200State jaistate = (JaiAM200State) this.camstate;
		if (jaistate.triggerMode == 'c') {
			vstate.vidformat.is.fieldperiodicity = 1;
		} else if ((vstate.xcdxxformat.PRINC & 0x0001) == 0x0001
		&& adjstate.trigmode == 'c'
		&& jaistate.triggerMode != 'c'
		&& jaistate.triggerSource == 'c') {
			vstate.vidformat.is.fieldperiodicity = 8;
		} else if ((vstate.xcdxxformat.PRINC & 0x0001) == 0x0001
		&& adjstate.trigmode == 's'
		&& jaistate.triggerMode != 'c'
		&& jaistate.triggerSource == 'c') {
			vstate.vidformat.is.fieldperiodicity = 2;
		} else if ((vstate.xcdxxformat.PRINC & 0x0003) == 0x0002
		&& jaistate.triggerMode != 'c'
		&& jaistate.triggerSource == 'c') {
			vstate.vidformat.is.fieldperiodicity = 1;
		} else if ((vstate.xcdxxformat.PRINC & 0x0003) == 0x0000
		&& jaistate.triggerMode != 'c'
		&& jaistate.triggerSource == 'c') {
			vstate.vidformat.is.fieldperiodicity = 4;
		}
	}

	public void
	muiAction(
		Object			source,
		Object			param1,
		Object			param2
	){
		synchronized (this) {
			if (source instanceof MuiDialog) {
				if (source == dlg_tip) {
					dlg_tip = null;
					return;
				}
			}
		}

		if (source.equals(btn_std)) {
			if (param1 instanceof Integer) {
				switch (((Integer) param1).intValue()) {
				case 134217728:
					synchronized (this) {
						if (dlg_tip != null) {
							dlg_tip.setVisible(true);
						} else {
							Frase[] starr = Frase.roff(
								MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth() / 2,
								mesgTip
							);
							String title;

							title = MuiWindowX.parentMuiWindowOf(this).getTitle();
							dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
								MuiWindowX.parentMuiWindowOf(this), this, false,
								new Frase(title),
								MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
								starr, MuiStyle.largeLabelFont()
							);
						}
					}
					return;
				}
			}
		}

		// The change is pushed into the camera control's own list and handled there. It returns
		// early, so the local adjstate and superclass action are skipped.
		if (source == this.lst_triggerMode) {
			// duplicate and overshadow input
			pan_camctrl.lst_triggerMode
				.updateVar(lst_triggerMode.getTheVar().get());
			pan_camctrl.muiAction(
				pan_camctrl.lst_triggerMode, null, null
			);
			return;
		}

		// Passing the source lets getMuiInput read only the framerate widget that actually
		// changed.
		if (source instanceof MuiInput) {
			getMuiInput(source);
		}
		super.muiAction1(source, param1);
	}

	protected void
	exportCameraToFormat(CameraState cs, Kpxvidstate vstate)
	{
		if (pan_camctrl == null) {
			return;
		}

		try {
			// The first prevcount bytes (reset, transmit-EOT, receive-EOT and init sections) are
			// kept and the adjustment stream is appended after them. For example, 4+2+2+10 kept
			// and 30 new bytes give a 48-byte array, with cntlcntadj 30. Timeout and retries are
			// only ever raised.
			int prevcount =
				vstate.camcntl.cntlcntreset
				+ vstate.camcntl.cntlcntxmteot
				+ vstate.camcntl.cntlcntrcveot
				+ vstate.camcntl.cntlcntinit;
			byte adj[] = pan_camctrl.getUploadDataStream();
			byte joint[] = new byte[prevcount + adj.length];

			System.arraycopy(
				vstate.camcntl.cntldata8, 0, joint, 0, prevcount
			);
			System.arraycopy(
				adj, 0, joint, prevcount, adj.length
			);

			vstate.camcntl.cntldata8 = joint;
			vstate.camcntl.cntlcntadj = adj.length;
			vstate.camcntl.cntlrcvtout = Math.max(
				vstate.camcntl.cntlrcvtout,
				pan_camctrl.getUploadDataTimeout()
			);
			vstate.camcntl.cntlretries = Math.max(
				vstate.camcntl.cntlretries,
				pan_camctrl.getUploadDataRetries() + 1
			);

			SerialControlParms p = pan_camctrl.getRS232Parms();
			if (p != null) {
				vstate.camcntl.cntlparms[0] = p.baud * 10;
			}
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	void
	downloadFormatToCamera(CameraState cs, Kpxcamcntl kpxcamcntl)
	{
		// Only when cntlmode is 4 and there is adjustment data are the bytes taken from the offset
		// where exportCameraToFormat appended them and handed back to the control. A serial
		// failure is logged, not thrown.
		if (kpxcamcntl.cntlmode == 4
		&& kpxcamcntl.cntlcntadj != 0) {
			try {
				byte[] adj = new byte[kpxcamcntl.cntlcntadj];
				System.arraycopy(
					kpxcamcntl.cntldata8,
					kpxcamcntl.cntlcntreset
					+ kpxcamcntl.cntlcntxmteot
					+ kpxcamcntl.cntlcntrcveot
					+ kpxcamcntl.cntlcntinit,
					adj, 0, adj.length
				);
				pan_camctrl.setUploadDataStream(adj);
			} catch (SerialControlException e) {
				ErrLog.post(this, e);
			}
			return;
		}
	}

	private String
	cameraName(int submodel)
	{
		String name;
		// Submodels other than 8207 get an empty name.
		switch (submodel) {
		case 8207:
			name = "AM-200CL";
			break;

		default:
			name = "";
			break;
		}
		return name;
	}

	protected void
	aoiToWidgetsAndCameraAndFormat(
		CameraState		cs,
		Kpxvidstate		vstate,
		Jpxywindow		rect,
		Jpxywindow		minrect,
		Jpxywindow		maxrect
	){
		JaiAM200State jaistate = (JaiAM200State) cs;

		int vbin = jaistate.binning & 0xff;

		// top and height are multiples of the vertical binning and of ydatdim[3]
		if (maxrect == null) {
			jaistate.aoiTop = 0;
			jaistate.aoiHeight = jaistate.MAXHEIGHT;
		} else {
			// Both values round down to multiples of mt2, and height is at least mt2. For example,
			// with vbin 2 and ydatdim[3] 3, mt2 = 6; nwy 10 gives top 6 * (20 / 6) = 18, and ydim
			// 101 gives height 198. With two taps the AOI is centered vertically instead of
			// keeping the requested top.
			int mvbin = vbin;

			int mt2 = IntX.lcm(
				mvbin,
				Math.max(1, vstate.vidformat.ydatdim[3])
			);

			jaistate.aoiTop    = mt2 * (vbin * maxrect.nwy / mt2);
			jaistate.aoiHeight = Math.max(mt2, mt2 * (vbin * maxrect.ydim() / mt2));

			if (jaistate.sensorTaps == 2) {
				jaistate.aoiTop = (jaistate.MAXHEIGHT - jaistate.aoiHeight) / 2;
			}
		}

		vstate.vidres.y.setmaxdatsamples = 3;
		vstate.vidres.y.setmaxvidsamples = 3;

		cameraToFormatAndWidgets(cs, vstate);

		// The rectangle limit goes to the X pass only for single-tap operation; with two taps it
		// gets null.
		aoiToWidgetsAndCameraAndFormatX(cs, vstate,
			rect,
			minrect,
			(jaistate.sensorTaps == 1) ? maxrect : null
		);
	}

	protected boolean
	isCaptureSubEnabled(
		CameraState cs, Kpxvidstate vstate
	){
		JaiAM200State jaistate = (JaiAM200State) cs;

		int vbin = jaistate.binning & 0xff;

		// Subwindow capture is allowed only when both video and data row counts equal the full
		// sensor height divided by binning and taps, that is, a full vertical AOI; the X check
		// then decides.
		if (vstate.vidres.y.vidsamples
		    != jaistate.MAXHEIGHT / vbin / jaistate.sensorTaps
		|| vstate.vidres.y.datsamples
		    != jaistate.MAXHEIGHT / vbin / jaistate.sensorTaps
		) return false;

		return isCaptureSubEnabledX(cs, vstate);
	}
}
