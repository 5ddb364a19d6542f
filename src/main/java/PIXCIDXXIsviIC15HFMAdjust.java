/*
 * Builds the camera-adjustment window for one camera family and keeps three pieces of state in
 * step: the camera state owned by the IsviIC15HFMControl panel (camstate), this panel's trigger,
 * timing, packing and tap settings (adjstate), and the grabber's video format (Kpxvidstate). The
 * constructor restores both states from the shared keeper arrays, indexed by unit ID, and builds
 * widgets bound to adjstate fields; dispose writes them back. cameraToFormatAndWidgets and
 * widgetsToCameraAndFormat push settings into the format through bitdepthToFormat, ratecalc and
 * framemode. formatToCameraAndWidgets decodes the PRINC, EXSYNC, exsync and prin fields back into
 * settings. The inner WhiteBalancePanel adds color modes and a bisection search that snaps frames
 * to tune the camera's RGB gains.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXIsviIC15HFMAdjust extends XCAPCaptureAdjustPanel implements
		MuiInputee, CameraIoctl
{
	//////////////////////////////////////////////////////////////////////

	final PIXCIDXXIsviIC15HFMParms keeper = PIXCIDXXIsviIC15HFMParms.keeper;

	/**
	 * Panel-side settings; the constructor also assigns this object to captadjparms, so the
	 * superclass works on the same instance.
	 */
	PIXCIDXXIsviIC15HFMState adjstate = null;

	IsviIC15HFMControl pan_camctrl;

	/**
	 * model selects grabber features through fpgaCL2E1Series and fgCLMode; submodel keeps the
	 * constructor's cameraType.
	 */
	int model;
	int submodel;
	String camtitle;

	MuiNumInput ni_integrationtime;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiDoxInput dox_trigmode;

	MuiListInput lst_sensorMode;
	MuiListInput lst_tapcorrect;
	MuiListInput lst_bitpack;

	/**
	 * Both card stacks are kept as fields so setMuiDisable can bring the Trig card forward; it
	 * checks them for null because it first runs before they are built.
	 */
	MuiCard card0;
	MuiCard card;

	/**
	 * Kept as a field because snapExsyncParameters passes this group on.
	 */
	MuiBoxN box_trig;

	//////////////////////////////////////////////////////////////////////

	public PIXCIDXXIsviIC15HFMAdjust(MuiFrame f, Kpxlib plib,
			VideoImageObj vidobj, ImageVorkerVideo imagevorker, int options,
			int model, int cameraType, String camtitle)
	{
		super(f, plib, vidobj, imagevorker, true, options);

		this.camtitle = camtitle;
		this.model = model;
		this.submodel = cameraType;

		//////////////////////////////////////////////////////////////////////

		if (((options & 1) != 0)
				|| keeper.camstate[getUnitID()] == null)
		{
			// Option bit 1 forces a fresh camera state; otherwise a state is created only when
			// this unit has none yet.
			keeper.camstate[getUnitID()] = new IsviIC15HFMState(
					cameraName(cameraType));
		}

		if ((options & 1) == 0
				&& keeper.adjstate[getUnitID()] != null)
		{
			// Works on a copy of the saved settings, so edits made here reach keeper only through
			// dispose. Option bit 1, or no saved copy, starts from defaults.
			captadjparms = adjstate = (PIXCIDXXIsviIC15HFMState) keeper.adjstate[getUnitID()]
					.clone();
		}
		else
			captadjparms = adjstate = new PIXCIDXXIsviIC15HFMState();

		if ((options & 4) != 0
				|| keeper.camlinkparm[getUnitID()] == null)
		{
			// Option bit 4, or a missing entry, creates new serial-link parameters; the argument
			// tells them whether a video object exists.
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
					vidobj != null);
		}
		else if (vidobj != null)
		{
			if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			{
				// When existing parameters are reused and the camera was not left OFFLINE, the
				// link is marked open so the control panel starts connected.
				keeper.camlinkparm[getUnitID()].open = 1;
				// possible conflict with external application
			}
		}

		//////////////////////////////////////////////////////////////////////

		camstate = (IsviIC15HFMState) keeper.camstate[getUnitID()]
				.clone();
		// Runs before the control panel is built, so the panel starts from a clOutput whose
		// pixels-per-clock the grabber's CL mode allows.
		setCameraConstraints(camstate);

		MoiFrases frases = new MoiFrases(getClass());

		//////////////////////////////////////////////////////////////////////

		Kxcdevinfo kxcdevinfo = ((Kxclib) plib).getKxcdevinfo(getUnitID());

		// Shown by the 512 action of btn_std in muiAction, which lays out the dialog text on first
		// use.
		mesgTip = frases.ftext("The camera manufacturer has not yet "
				+ "specified allowable or suggested limits for the "
				+ "Controlled Frame Rate.  If the Controlled Frame "
				+ "Rate is too large, Image quality will be affected, "
				+ "or the camera will stop outputting video.  After "
				+ "using an excessive Controlled Frame Rate, early "
				+ "versions of the camera may require switching to "
				+ "'Live - Rolling' mode to restore operation.");

		// Without a video object, the panel gets serial parameters and control from the null
		// factory methods and does not use the grabber. Option 0x40 passes NOSHOWANDTELL, and
		// showAndTell then runs from the setHooks override.
		camctrl = pan_camctrl = new IsviIC15HFMControl(this,
				(IsviIC15HFMState) camstate,
				(vidobj == null) ? nullPxlibCameraLinkSerialControlParms()
						: keeper.camlinkparm[getUnitID()], camtitle,
				cameraName(cameraType),
				(vidobj == null) ? nullPxlibCameraLinkSerialControl()
						: new KxclibCamLinkSerialControl(plib, getUnitID()),
				"",
				(options & 0x40) != 0
						? CameraControlPanel.NOSHOWANDTELL : 0, this);

		/////////////////////////////////////////////////////////////////////

		lst_sensorMode = new MuiListInput(this, new RefIntVar(
				((IsviIC15HFMState) camstate).sensorMode), frases,
				"Camera Sensor Mode", MuiStyle.intWidth, true, 32);
		// Item values are two-character codes from IntX.CC; setMuiDisable and the conversion
		// methods test sensorMode against CC('x','s'), the External Sync item.
		lst_sensorMode.addItem(frases, "Live - Rolling", IntX.CC('f',
				'o'));
		lst_sensorMode.addItem(frases, "Free Run", IntX.CC('f', 'r'));
		lst_sensorMode.addItem(frases, "External Sync", IntX.CC('x',
				's'));
		lst_sensorMode.fixVar();
		lst_sensorMode
				.setTip(
						frases,
						"Camera's operating mode; a duplicate of the Sensor Mode control for convenience. See the ISVI camera's manual for more information.");

		/////////////////////////////////////////////////////////////////////

		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
		dox_trigmode.addItem(frases, "Single Shot", 's', true);
		dox_trigmode.addItem(frases, "Continuous", 'c', true);
		if (fpgaCL2E1Series(model))
		{
			// Value 23 is Cont. TrigStart, which the conversion methods map to EXSYNC bit 0x40. It
			// is offered only on fpgaCL2E1Series models, and enabled when device info is absent or
			// fpgalevel is at least 37.
			dox_trigmode.addItem(frases, "Cont. TrigStart", 23, kxcdevinfo ==
					null || kxcdevinfo.fpgalevel >= 37);
		}
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases,
				"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		/////////////////////////////////////////////////////////////////////

		lst_triginput = new MuiListInput(this, new RefIntVar(
				adjstate.triginput), frases, "Trigger Input",
				MuiStyle.intWidth, true, 32);
		// The character values are what widgetsToCameraAndFormat switches on to set PRINC bits
		// 0x1, 0x2 and 0x10.
		lst_triginput.addItem(frases, "None", 'n');
		lst_triginput.addItem(frases, "Rising Edge", '+');
		lst_triginput.addItem(frases, "Falling Edge", '-');
		lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triginput.fixVar();
		lst_triginput
				.setTip(frases,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single "
								+ "exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the "
								+ "falling edge of an external trigger, or by clicking Snap.");

		//////////////////////////////////////////////////////////////////////

		ni_integrationtime = new MuiNumInput(
				this,
				frases,
				"Controlled Integration",
				null,
				new RefDblVar(adjstate.integration),
				new MoiConstraintDblTime(
						adjstate.pixcistep,
						(1.0 * (1 << 16)) * (1 << 7) * adjstate.pixcistep),
				new MoiStrDblTime('f', 3, MuiStyle.intWidth, 15, 2, 2),
				new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481952);
		// The starting range runs from one pixcistep to 2^16 * 2^7 = 8388608 steps. That matches
		// the 16-bit count with up to 7 shifts used by ratecalc; setMuiConstraints later replaces
		// it with a range derived from camclock.
		ni_integrationtime
				.setTip(
						frases,
						"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame "
								+ "grabber, the duration of the exposure pulses.");

		/////////////////////////////////////////////////////////////////////

		ni_framerate = new MuiNumInput(
				this,
				frases,
				"Controlled Frame Rate",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.002012072434607646,
						adjstate.maxframerate), new MoiStrDblFreq('f', 3,
						MuiStyle.intWidth, 786438,
						262144, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
				-1069481952);
		// ni_framerate and ni_trigerate both bind to adjstate.framerate; flp_framerate shows only
		// one of them, chosen in setMuiDisable from the trigger input.
		ni_framerate
				.setTip(
						frases,
						"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the "
								+ "frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Same variable and range as ni_framerate; it is shown in its place when a rising or
		// falling external edge is selected.
		ni_trigerate = new MuiNumInput(
				this,
				frases,
				"Min. Retrigger Period",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.002012072434607646,
						adjstate.maxframerate), new MoiStrDblFreq('f', 3,
						MuiStyle.intWidth, 786528,
						32, 262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
				-1069481952);
		ni_trigerate
				.setTip(
						frases,
						"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		/////////////////////////////////////////////////////////////////////

		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
				frases, "Bit Packing", MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(frases, "Off", 0);
		// Packing On is listed only on fpgaCL2E1Series models whose fpgalevel is 2 or more, or
		// unknown; elsewhere the list holds only Off.
		if (fpgaCL2E1Series(model) && (kxcdevinfo == null ||
        kxcdevinfo.fpgalevel >= 2))
    {
		lst_bitpack.addItem(frases, "On", 1);
    }
		lst_bitpack.fixVar();
		lst_bitpack
				.setTip(
						frases,
						"With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a "
								+ "smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

		//////////////////////////////////////////////////////////////////////

		btn_std = new MuiStdBtn(this, 512, 64);

		//////////////////////////////////////////////////////////////////////

		lst_tapcorrect = new MuiListInput(this, new RefIntVar(
				adjstate.tapcorrect), frases, "Pixel Order Correction",
				MuiStyle.intWidth, true, 32);
		lst_tapcorrect.addItem(frases, "Disabled", 0);
		// A nonzero choice is written to vidimage.mt.arg[0] with mt.mode 1 by
		// widgetsToCameraAndFormat, and read back from there by formatToCameraAndWidgets; 0 turns
		// the multi-tap mode off.
		lst_tapcorrect.addItem(frases, "64-46-64-46",
				56);

		/////////////////////////////////////////////////////////////////////

		flp_framerate = new MuiFlip();
		// The keys 'f' and 't' are the ones setMuiDisable passes to setFlip.
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		/////////////////////////////////////////////////////////////////////

		if (cameraType == 17666 || cameraType ==
    17668 || cameraType ==
    17670 || cameraType ==
    17672)
		{
			// Only these four camera types get the color card and the Bayer widgets; the
			// Resolution layout below adds each Bayer widget only when it is non-null.
			pan_whitebalance2 = new WhiteBalancePanel(
					pan_camctrl,
					plib,
					vidobj,
					imagevorker,
					keeper.wbparm[getUnitID()],
					513);

			addBayerSharpenWidget(frases);
			addBayerAlgWidget(frases);
			addBayerPhaseWidget(frases, false);
		}

		//////////////////////////////////////////////////////////////////////

		getMuiInput(null);
		// getMuiInput(null) on the line above first copies every widget into adjstate, so the
		// enable rules here test current values.
		setMuiDisable(camstate);

		box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
				lst_sensorMode);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
				ni_integrationtime);
		AwtX.gridBagAdd(box_trig, 1, -1, 1, 1, GridBagConstraints.EAST,
				flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
				lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST,
				dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
		// btn_std sits in column 2 beside the trigger rows; its 512 action opens the frame-rate
		// note.
		AwtX.gridBagAdd(box_trig, 0, 2, 1, 1, GridBagConstraints.SOUTHWEST,
				btn_std);

		MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
				3407872);
		// The bit-packing row appears only on fpgaCL2E1Series models, the only ones that can list
		// On.
		if (fpgaCL2E1Series(model))
		{
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
					GridBagConstraints.EAST, lst_bitpack);
		}
		if (ni_sharpen != null)
		{
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
					GridBagConstraints.EAST, ni_sharpen);
		}
		if (lst_bayeralg != null)
		{
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
					GridBagConstraints.EAST, lst_bayeralg);
		}
		if (lst_bayerphase != null)
		{
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
					GridBagConstraints.EAST, lst_bayerphase);
		}

		AwtX.gridBagAdd(box_res, 0, -1, 2, 1, GridBagConstraints.EAST,
				lst_tapcorrect);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoisub);

		addPreliminaryWarning(new MuiBoxN(frases, "Note", new GridBagLayout(),
				3407872));

		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", box_res);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);

		// The capture card combines the Buf, Res and Trig cards with box_live; setMuiDisable
		// selects "Capt" and then "Trig" by these names.
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
				new MuiBorderPanel(null, null, card0,
						null, box_live)));

		// Color & White Balance is present only for the four color camera types handled above.
		if (pan_whitebalance2 != null)
		{
			card.addCard(frases, "Clr", "Color", new MuiBox1(
					frases, "Color & White Balance",
					pan_whitebalance2));
		}
		card.addCard(frases, "Preset", pan_saved);

		card.addCard(frases, "Ffc", "Ffc\0Norm", new MuiBox1(
				frases, "Flat Field Correction",
				(pan_goc = new PIXCIDXXGainOffsetPanel(plib,
						vidobj, imagevorker, PIXCIDXXGainOffsetPanel.NOTINLITE))));

		//////////////////////////////////////////////////////////////////////

		swingSetLayout(new BorderLayout());
		swingAdd("East", new MuiBox1(camtitle, pan_camctrl));
		// Without a video object the title uses the board name; otherwise it uses the configured
		// model name for the unit.
		swingAdd("Center", new MuiBox1((vidobj == null)
				? plib.getBoardName()
				: plib
						.modelName(plib.getConfModel(vidobj.getUnitID()), true),
				card));

		//////////////////////////////////////////////////////////////////////

		pack();

		setDefaultLocation();
		// Shown before hooks are installed; with option 0x40 the hooks are left to the setHooks
		// override.
		setVisible(true);

		// When 0x40 is clear, this calls the superclass directly and skips the override below, so
		// showAndTell does not run.
		if ((options & 0x40) == 0) super.setHooks();
	}

	@Override
	protected void setHooks()
	{
		// Only with option 0x40 does showAndTell run, after the window exists and before the
		// superclass hooks are set.
		if (((_options & 0x40) != 0)
				&& pan_camctrl instanceof IsviIC15HFMControl)
		{
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	}

	@Override
	public void dispose()
	{
		if (pan_camctrl != null)
		{
			try
			{
				// Saves the control panel's current camera state for the next window on this unit;
				// a state of another class leaves keeper's entry unchanged.
				keeper.camstate[getUnitID()] = (IsviIC15HFMState) pan_camctrl
						.getCameraState();
			}
			catch (ClassCastException cce)
			{
			}

			// The class-name comparison replaces keeper's link parameters only when the panel
			// holds parameters of the same class as the stored ones.
			if (pan_camctrl.getRS232Parms()
					.getClass().getName().equals((keeper.camlinkparm[getUnitID()])
					.getClass().getName()))
			{
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl
						.getRS232Parms();
			}

			// Stores a copy, so later use of adjstate cannot alter the saved settings.
			keeper.adjstate[getUnitID()] = (PIXCIDXXIsviIC15HFMState) adjstate
					.clone();
		}
		// The control panel is disposed only after its state and link parameters have been read
		// above.
		if (pan_camctrl != null) pan_camctrl.dispose();
		if (pan_whitebalance2 != null)
		{
			// White-balance parameters are saved before super.dispose.
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		}

		super.dispose();
	}

	///////////////////////////////////////////////////////////////////

	public static int getAdjustPanelType()
	{
		return TYPECAMERACUSTOM;
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	protected void snapExsyncParameters(RefString ret, Object[] args)
	{
		// Exsync snapshots cover the trigger group plus the sensor-mode list, which sits inside
		// that group.
		snapParameters(ret, args, box_trig, lst_sensorMode);
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	void getMuiInput(Object obj)
	{
		// Copies widget values into adjstate. obj names the widget that changed, and only the two
		// frame-rate inputs depend on it.
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.tapcorrect = lst_tapcorrect.getTheVar().get();

		// Both inputs share adjstate.framerate, so only the one that changed is read. When obj is
		// null both are read, and ni_trigerate's value is kept because it runs last.
		if (obj == null || obj == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (obj == null || obj == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

		super.getMuiInput(obj);
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	void setMuiInput()
	{
		// Inverse of getMuiInput: pushes adjstate, and the camera's sensor mode, back into the
		// widgets before the superclass refreshes its own.
		lst_sensorMode.updateVar(((IsviIC15HFMState) camstate).sensorMode);
		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		lst_bitpack.updateVar(adjstate.bitpack);
		dox_trigmode.updateVar(adjstate.trigmode);
		lst_tapcorrect.updateVar(adjstate.tapcorrect);
		super.setMuiInput();
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	void setMuiDisable(CameraState cs, Kpxvidstate vs)
	{
		// Computes which controls are usable for the current camera state and trigger settings,
		// then lets the superclass apply its own rules.
		IsviIC15HFMState camstate = (IsviIC15HFMState) cs;

		// The sensor-mode mirror is usable only while the control panel's channel is open or the
		// panel is offline.
		lst_sensorMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		// Packing applies only to deeper pixels, so the list is disabled when the low byte of
		// clOutput (bits per pixel) is 8.
		lst_bitpack.setActive((camstate.clOutput & 0xff)
				!= 8, 0);

		// The previous enable states are recorded so that a control that has just become active
		// can be brought into view below.
		boolean conti = ni_integrationtime.getActive();
		boolean confr = ni_framerate.getActive();
		boolean contrig = lst_triginput.getActive();
		boolean contcap = dox_trigmode.getActive();
		boolean confrt2 = ni_trigerate.getActive();

		ni_integrationtime.setActive(false, 0);

		// Example: External Sync, trigSource 105, Continuous and input None enables this rate.
		// Switching the input to Rising Edge disables it and enables ni_trigerate instead.
		ni_framerate
				.setActive(
						camstate.sensorMode == IntX.CC('x', 's')
								&& adjstate.trigmode == 'c'
								&& camstate.trigSource == 105
								&& adjstate.triginput == 'n', 0);
		lst_triginput.setActive(camstate.sensorMode == IntX.CC('x', 's')
				&& camstate.trigSource == 105, 0);
		dox_trigmode.setActive(camstate.sensorMode == IntX.CC('x', 's')
				&& camstate.trigSource == 105, 0);
		ni_trigerate.setActive(adjstate.triginput == '+'
				|| adjstate.triginput == '-', 0);

		// Shows the retrigger period for an edge input and the frame rate otherwise; both edit the
		// same value.
		flp_framerate.setFlip(adjstate.triginput == '+'
				|| adjstate.triginput == '-' ? 't' : 'f');

		// Fires only on a change from inactive to active, so the window jumps to the Trig card
		// when the user's change unlocks trigger controls, not on every refresh.
		if ((!conti && ni_integrationtime.getActive())
				|| (!confr && ni_framerate.getActive())
				|| (!contrig && lst_triginput.getActive())
				|| (!contcap && dox_trigmode.getActive())
				|| (!confrt2 && ni_trigerate.getActive()))
		{
			try
			{
				if (card != null && card0 != null)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (IllegalArgumentException iae)
			{
				// card does not have 'Trig'
			}
		}

		super.setMuiDisable(cs, vs);
	}

	@Override
	public void cameraIoctl(String macro, String sarg1, String label,
			String filter)
	{
		// Only the AbortVideoCapture macro is acted on; it stops live video without waiting. Any
		// other macro is ignored.
		if (macro.equals("AbortVideoCapture") && imagevorker != null)
		{
			ImageVorkerVideoControl ivvc = imagevorker.getVideoControl();
			if (ivvc != null) ivvc
					.goAbortLive(false);
		}
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	void setMuiConstraints(CameraState cs, Kpxvidstate vs)
	{
		IsviIC15HFMState camstate = (IsviIC15HFMState) cs;

		// The limits come from the tick period x = 1024/camclock seconds, in milliseconds: 2 ticks
		// up to 2^16 * 2^7 ticks. Example: camclock 10240000 gives x = 0.0001, so 0.2 ms to
		// 838860.8 ms.
		double confMin = 1000.0 * 2 * (1024.0 / adjstate.camclock);
		double confMax = 1000.0 * (1 << 16) * (1 << 7) * (1024.0 / adjstate.camclock);
		double framermin = 0.005;
		double framermax = 5000.0;

		ni_integrationtime.setConstraintsAndFix(new MoiConstraintDblTime(
				confMin, confMax));

		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(framermin,
				framermax));

		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(framermin,
				framermax));
		// Clamps adjstate as well, because ratecalc reads adjstate directly rather than the
		// widgets.
		adjstate.integration = Math.min(confMax, Math.max(confMin,
				adjstate.integration));
		adjstate.framerate = Math.min(framermax, Math.max(framermin,
				adjstate.framerate));

		super.setMuiConstraints(cs, vs);
	}

	private void bitdepthToFormat(IsviIC15HFMState camstate, Kpxvidstate vs)
	{
		// The low byte of clOutput is the bit depth, and the bits above it are the pixels per
		// clock. Example: 0x20A gives 10 bits and 2 pixels per clock.
		vs.vidformat.dat.pixbits[0][0][0] = camstate.clOutput & 0xff;
		vs.vidformat.dat.pixbits[0][0][1] = camstate.clOutput & 0xff;

		// 10 and 12 bits share the unpacked settings; the packed settings apply only on
		// fpgaCL2E1Series models with bitpack 1. Other depths leave the memory fields as they
		// were.
		switch(camstate.clOutput & 0xff)
		{
			case 12 :
			case 10 :
			vs.vidformat.dat.pixmems[0] = 2050;
			vs.vidformat.xviddim[3] = 2;
			vs.vidformat.xdatdim[3] = 2;
			if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && 
                (camstate.clOutput & 0xff) == 10)
			{
				vs.vidformat.dat.pixmems[0] = 0x1005;
				vs.vidformat.xviddim[3] = 4;
				vs.vidformat.xdatdim[3] = 4;
			}
			else if (fpgaCL2E1Series(model) && adjstate.bitpack == 1 && (camstate.clOutput
					& 0xff) == 12)
			{
				vs.vidformat.dat.pixmems[0] = 0x1003;
				vs.vidformat.xviddim[3] = 2;
				vs.vidformat.xdatdim[3] = 2;
			}
			break;

			case 8 :
    			vs.vidformat.dat.pixmems[0] = 1;
    			vs.vidformat.xviddim[3] = 4;
    			vs.vidformat.xdatdim[3] = 4;
			break;

			default:
			break;
		}
		// Dimension index 0 follows index 3, which the depth switch above has just chosen.
		vs.vidformat.xviddim[0] = vs.vidformat.xviddim[3];
		vs.vidformat.xdatdim[0] = vs.vidformat.xdatdim[3];

		vs.vidformat.is.pixelsperclock = camstate.clOutput >> 8;
		// Both at 257 maps the AOI one to one. Any other combination halves both dimensions, with
		// a pixel aspect of 2 when subsample is 514 and 4 otherwise.
		if (camstate.subsample == 257
				&& camstate.binning == 257)
		{
			vs.vidformat.yviddim[1] = camstate.aoiHeight;
			vs.vidformat.ydatdim[1] = camstate.aoiHeight;
			vs.vidformat.xviddim[1] = camstate.aoiWidth;
			vs.vidformat.xdatdim[1] = camstate.aoiWidth;
			vs.vidformat.pixelwidth[0] = 1;
			vs.vidformat.pixelheight[0] = 1;
		}
		else
		{
			vs.vidformat.yviddim[1] = camstate.aoiHeight / 2;
			vs.vidformat.ydatdim[1] = camstate.aoiHeight / 2;
			vs.vidformat.xviddim[1] = camstate.aoiWidth / 2;
			vs.vidformat.xdatdim[1] = camstate.aoiWidth / 2;

			if (camstate.subsample == 514)
			{
				vs.vidformat.pixelwidth[0] = 2;
				vs.vidformat.pixelheight[0] = 2;
			}
			else
			{
				vs.vidformat.pixelwidth[0] = 4;
				vs.vidformat.pixelheight[0] = 4;
			}
		}
		vs.vidformat.pixelwidth[1] = 1;
		vs.vidformat.pixelheight[1] = 1;

    // At 10 pixels per clock, bit 0x10 of CLCCSEhi is set and the width is cut to a multiple of
    // 10, for example 1924 to 1920; at any other rate the bit is cleared.
    if ((camstate.clOutput >> 8) == 10)
    {
        vs.xcdxxformat.CLCCSEhi |= 0x10;

        vs.vidformat.xviddim[3] = 10;
        vs.vidformat.xdatdim[3] = 10;
        vs.vidformat.xviddim[1] = 10 * (vs.vidformat.xviddim[1] / 10);
        vs.vidformat.xdatdim[1] = 10 * (vs.vidformat.xdatdim[1] / 10);
        vs.vidformat.xviddim[0] = 10;
        vs.vidformat.xdatdim[0] = 10;
    }
    else
        vs.xcdxxformat.CLCCSEhi &= 0xffffffef;
	}

	@Override
	void formatToCameraAndWidgets(CameraState cs, Kpxvidstate vs)
	{
		IsviIC15HFMState camstate = (IsviIC15HFMState) cs;

		int excalc, prin;

		// Reads the format back into camstate and adjstate, mirroring cameraToFormatAndWidgets and
		// widgetsToCameraAndFormat, and rebuilds clOutput from pixels per clock and bit depth.
		if (vs.vidimage.mt.mode == 0)
			adjstate.tapcorrect = 0;
		else
			adjstate.tapcorrect = vs.vidimage.mt.arg[0];

		// Start defaults
		camstate.clOutput = (vs.vidformat.is.pixelsperclock << 8)
				| vs.vidformat.dat.pixbits[0][0][0];
		// Packing is read from bit 0x1000 of pixmems, which the packed cases of bitdepthToFormat
		// set; at 8 bits the previous bitpack value is kept.
		if (vs.vidformat.dat.pixbits[0][0][0] > 8) adjstate.bitpack = (vs.vidformat.dat.pixmems[0] &
    0x1000) != 0 ? 1 : 0;
		// Reverses the pixel-aspect choice in bitdepthToFormat: aspect 2 means subsample 514 and
		// aspect 4 means binning 514, and each doubles the AOI back to full size.
		if (vs.vidformat.pixelwidth[0] == 1)
		{
			camstate.subsample = 257;
			camstate.binning = 257;
			camstate.aoiHeight = vs.vidformat.ydatdim[1];
			camstate.aoiWidth = vs.vidformat.xdatdim[1];
		}
		else if (vs.vidformat.pixelwidth[0] == 2)
		{
			camstate.subsample = 514;
			camstate.binning = 257;
			camstate.aoiHeight = vs.vidformat.ydatdim[1] * 2;
			camstate.aoiWidth = vs.vidformat.xdatdim[1] * 2;
		}
		else
		{
			camstate.subsample = 257;
			camstate.binning = 514;
			camstate.aoiHeight = vs.vidformat.ydatdim[1] * 2;
			camstate.aoiWidth = vs.vidformat.xdatdim[1] * 2;
		}
		//
		// Find continuous mode...
		//
		if ((vs.xcdxxformat.PRINC & 2) == 0) adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c'; // Continuous will be modified later on...
		//
		//
		//
		if ((vs.xcdxxformat.PRINC & 4) == 0) camstate.trigPolarity = 104;
		else
			camstate.trigPolarity = 108;
		//
		// Find integration & rate...
		//

		double x = 1024.0 / adjstate.camclock;
		// The 0xFFFF masks recover counts above 32767 that ratecalc stored through a short cast.
		excalc = vs.xcdxxformat.exsync & 0xFFFF;
		prin = vs.xcdxxformat.prin & 0xFFFF;
		int shift = (vs.xcdxxformat.PRINC & 0x380) >> 7;

		// Each count is in ticks of x scaled by 2^shift from PRINC bits 7–9. Example: exsync 100,
		// prin 100, shift 0 and x = 0.0001 give 0.01 s each, so the frame rate is 1/(0.01 + 0.01)
		// = 50.
		double y = excalc * x * Math.pow(2.0, shift);
		double z = prin * x * Math.pow(2.0, shift);

		adjstate.framerate = 1.0 / (y + z);
		adjstate.integration = y * 1000;
		adjstate.integration = camstate.exposure;
		//
		// External triggered start mode?
		//

		if ((vs.xcdxxformat.EXSYNC & 0x40) == 0x40)
		{
			// External trigger polarity
			switch(vs.xcdxxformat.PRINC & 0x10)
			{
				// External trigger...
				case 0 :
				adjstate.triginput = '+';
				break;
				case 0x10 :
				adjstate.triginput = '-';
				break;
			}
			// EXSYNC bit 0x40 is set only by widgetsToCameraAndFormat for mode 23, so finding it
			// selects Cont. TrigStart, with PRINC bit 0x10 giving the edge.
			adjstate.trigmode = 23; // modify to Cont. Start-Trigger
		}
		else
		{
			// Decodes the trigger bits written by widgetsToCameraAndFormat: 0x1 enables the
			// external input, 0x2 continuous and 0x10 the falling edge. All eight combinations are
			// listed. Edge codes decode to Continuous when 0x2 is set, else to Single Shot; 0 and
			// 16 mean the Snap button, 2 and 18 continuous with no input.
			switch(vs.xcdxxformat.PRINC & 0x13)
			{
				// Cap button (snap)
				case 0 :
				case 16 :
				adjstate.triginput = 'b';
				adjstate.trigmode = 's'; // modify to single shot
				break;
				// External trigger...
				case 1 :
				case 3 :
				adjstate.triginput = '+';
				adjstate.trigmode = (vs.xcdxxformat.PRINC & 2) != 0 ? 'c' : 's';
				break;
				case 17 :
				case 19 :

				adjstate.triginput = '-';
				adjstate.trigmode = (vs.xcdxxformat.PRINC & 2) != 0 ? 'c' : 's';
				break;
				case 2 :
				case 18 :
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			}
		}
		// The field periodicity is recomputed from the decoded settings before the superclass
		// updates its widgets.
		framemode(vs);
		super.formatToCameraAndWidgets(cs, vs);
	}

	protected void setCameraConstraints(CameraState cs)
	{
		IsviIC15HFMState camstate = (IsviIC15HFMState) cs;

		// Lowers pixels per clock to what the grabber's CL mode allows, one step at a time. Both
		// tests run in order, so with neither mode bit 0x80A becomes 0x40A and then 0x20A in a
		// single call.
		if ((this.fgCLMode(model) & 4) == 0 && (camstate.clOutput & 0xf00) ==
    2048)
		{
			camstate.clOutput = (camstate.clOutput & 0xff) | 0x400;
		}

		if ((this.fgCLMode(model) & 2) == 0 && (camstate.clOutput & 0xf00) ==
    1024)
		{
			camstate.clOutput = (camstate.clOutput & 0xff) | 0x200;
		}
	}

	@Override
	void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate vs)
	{
		IsviIC15HFMState camstate = (IsviIC15HFMState) cs;

		setCameraConstraints(camstate);

		bitdepthToFormat(camstate, vs);
		// A mirrored camera sets bp.arg[1], which the white calibration later passes to
		// getColorAverages to shift the Bayer phases.
		vs.vidimage.bp.arg[1] = (camstate.mirror == 0)
				? 0
				: 1;
		// The rate ceiling is fixed here and matches the 5000 used by setMuiConstraints.
		adjstate.maxframerate = 5000.0;

		// PRINC bit 0x4 tracks trigPolarity 108, the same test widgetsToCameraAndFormat makes and
		// formatToCameraAndWidgets reverses.
		vs.xcdxxformat.PRINC &= ~4;
		if (camstate.trigPolarity == 108)
			vs.xcdxxformat.PRINC |= 4;

		// Grabber timing is used only in External Sync with trigSource 105. Otherwise bit 0x8 is
		// set, the trigger bits are cleared and the settings fall back to no input and Single
		// Shot.
		if (camstate.sensorMode == IntX.CC('x', 's')
				&& camstate.trigSource == 105)
		{
			vs.xcdxxformat.PRINC &= ~8;
			ratecalc(camstate, vs);
		}
		else
		{
			vs.xcdxxformat.PRINC |= 8;
			adjstate.triginput = 'n';
			adjstate.trigmode = 's';
			vs.xcdxxformat.PRINC &= ~3;
		}
		framemode(vs);
		super.cameraToFormatAndWidgets(cs, vs);
	}

	@Override
	void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vs,
			Object muiinputobject)
	{
		IsviIC15HFMState camstate = (IsviIC15HFMState) cs;

		// Disabling Multi Tap algorithm for default case...
		if (adjstate.tapcorrect == 0)
			vs.vidimage.mt.mode = 0;
		else
		{
			// A nonzero tap correction enables multi-tap mode 1 with the selected order as its
			// argument.
			vs.vidimage.mt.mode = 1;
			vs.vidimage.mt.arg[0] = adjstate.tapcorrect;
		}

		bitdepthToFormat(camstate, vs);
		vs.vidformat.is.pixelsperclock = (camstate.clOutput >> 8);
		//
		// Clear the registers...
		//
		vs.xcdxxformat.PRINC = 0;
		// PRINC and EXSYNC are rebuilt from adjstate and camstate on each call, so no other bit
		// from the previous format survives.
		vs.xcdxxformat.EXSYNC = 0;
		//
		// An external trigger edge selects continuous mode
		//
		if (muiinputobject == lst_triginput && (adjstate.triginput == '+' ||
    adjstate.triginput == '-') && adjstate.trigmode != 23)
			adjstate.trigmode = 'c';
		//
		// Continuous & Cap button exclude each other
		//
		if (muiinputobject == dox_trigmode && pxlib != null)
		{
			// Picking a mode resets the input to match: Continuous gets None and Single Shot gets
			// the Snap button. This happens only when pxlib is present.
			if (adjstate.trigmode == 'c') adjstate.triginput = 'n';
			if (adjstate.trigmode == 's') adjstate.triginput = 'b';
		}

		if (adjstate.trigmode == 'c') vs.xcdxxformat.PRINC |= 2;
		//
		// Software Trigger polarity
		//
		vs.xcdxxformat.PRINC &= ~4;
		if (camstate.trigPolarity == 108)
			vs.xcdxxformat.PRINC |= 4;
		//
		// Setup trigger input unless in Cont. TrigStart mode
		//
		if (adjstate.trigmode != 23)
		{
			// Round trip example: choosing Rising Edge under Single Shot first switches to
			// Continuous, then sets bits 0x1 and 0x2 with 0x10 clear. PRINC & 0x13 is then 3,
			// which formatToCameraAndWidgets decodes back to Rising Edge and Continuous.
			switch(adjstate.triginput)
			{
				case 'b' :
				vs.xcdxxformat.PRINC &= ~(1 |
              2);
				break;
				case '+' :
				vs.xcdxxformat.PRINC |= 2;
				vs.xcdxxformat.PRINC |= 1;
				vs.xcdxxformat.PRINC &= ~0x10;
				break;
				case '-' :
				vs.xcdxxformat.PRINC |= 2;
				vs.xcdxxformat.PRINC |= 1;
				vs.xcdxxformat.PRINC |= 0x10;
				break;
				case 'n' :
				vs.xcdxxformat.PRINC &= ~1;
				/* No trigger source */ break;
			}
			// Leaving Cont. TrigStart clears the EXSYNC flag that formatToCameraAndWidgets tests
			// first.
			vs.xcdxxformat.EXSYNC &= ~0x40;
		}
		else
		{
			// Enable External triggered start
			vs.xcdxxformat.EXSYNC |= 0x40;
			// Cont. TrigStart always runs continuous; the falling edge is still recorded in bit
			// 0x10 for the decoder.
			vs.xcdxxformat.PRINC |= 2;

			if (adjstate.triginput == '-') vs.xcdxxformat.PRINC |= 0x10;
		}

		// ratecalc must follow the trigger bits because it reads triginput and trigmode, and its
		// EXSYNC mask leaves bit 0x40 intact.
		ratecalc(camstate, vs);
		vs.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
		// framemode comes last because it reads the PRINC bits just written.
		framemode(vs);
		super.widgetsToCameraAndFormat(cs, vs, muiinputobject);
	}

	/**
	 * Converts adjstate.integration (ms) and adjstate.framerate into 16-bit tick counts exsync and
	 * prin plus a shared power-of-two shift, and corrects adjstate.framerate to the rate those
	 * counts give.
	 */
	private void ratecalc(CameraState cs, Kpxvidstate vs)
	{
		IsviIC15HFMState camstate = (IsviIC15HFMState) cs;

		int tgttot = (1 << 16) - 1;
		int preset = 0;
		int shift = 0;
		// integration time
		vs.xcdxxformat.PRINC &= ~0x3c0;
		vs.xcdxxformat.prin &= ~(0xFFFF);
		// The mask 0xffbf spares bit 0x40, so the Cont. TrigStart flag set by the caller survives.
		vs.xcdxxformat.EXSYNC &=  ~0xffbf;
		vs.xcdxxformat.exsync &= ~(0xFFFF);

		double integ, frep, x;

		//
		// Use time of one space for calculation..
		//
		double scale1 = 1;
		double scale2 = 1;
		x = 1024.0 / adjstate.camclock;

		integ = adjstate.integration / 1000.0;

		// In External Sync with expSource 119 and trigSource 105, the camera's own exposure
		// setting replaces the panel's integration time.
		if (camstate.sensorMode == IntX.CC('x', 's')
				&&
        camstate.expSource == 119
				&& camstate.trigSource == 105)
		{
			integ = camstate.exposure / 1000.0;
		}

		frep = integ / x;

		// The gap after the exposure is at least one tick. Example with x = 0.0001: integration 10
		// ms is 100 ticks, and 50 Hz gives 200 − 100 = 100 ticks. At 200 Hz the gap would be
		// negative, so it is forced to 1 and the rate becomes 1/(101 * 0.0001) ≈ 99 Hz.
		frep = Math.max((1.0 / (x * adjstate.framerate)) - frep, 1);

		adjstate.framerate = 1.0 / ((frep + integ / x) * x);

		// integration in units of the clock period
		integ = integ / x;

		// Halves both counts together until each fits 16 bits, at most 7 times. Example: 100000
		// ticks becomes 50000 with shift 1.
		while (shift < 7)
		{
			// calculate shift...
			if (((int) (integ) > tgttot) || ((int) (frep) > tgttot))
			{
				integ /= 2;
				frep /= 2;
				shift++;
			}
			else break;
		}

		// After 7 shifts the counts are clipped to 65535 rather than shifted further.
		frep = Math.min(frep - preset, tgttot);
		integ = Math.min(integ, tgttot);
		//
		// External trigger->simple mode
		//
		if ((adjstate.triginput == '+' || adjstate.triginput == '-') &&
        adjstate.trigmode != 23)
			frep = 1;

		vs.xcdxxformat.PRINC &= ~0x380;
		vs.xcdxxformat.PRINC |= (shift << 7);
		// The casts keep the low 16 bits; values above 32767 become negative shorts, which
		// formatToCameraAndWidgets masks back.
		vs.xcdxxformat.exsync = (short) IntX.round(integ);
		vs.xcdxxformat.prin = (short) IntX.round(frep);
	}

	private void framemode(Kpxvidstate vs)
	{
		// Uses the field camstate, not a parameter, so it reflects whatever state the window
		// currently holds.
		IsviIC15HFMState camstate = (IsviIC15HFMState) this.camstate;

		if ((camstate.sensorMode) == IntX.CC('x', 's')
				&& (camstate.trigSource) == 105)
		{
			// Trigger mode
			if (((vs.xcdxxformat.PRINC & 1) == 1)
					&& ((adjstate.trigmode == 'c') || (adjstate.trigmode == 23)))
			{
				// An external input with Continuous or Cont. TrigStart gives periodicity 8, and an
				// external input with Single Shot gives 2. Without the input, continuous alone
				// (PRINC & 3 == 2) gives 1, and neither bit gives 4. Any mode other than External
				// Sync with trigSource 105 gives 1.
				vs.vidformat.is.fieldperiodicity = 8;
			}
			else if (((vs.xcdxxformat.PRINC & 1) == 1)
					&& (adjstate.trigmode == 's'))
			{
				vs.vidformat.is.fieldperiodicity = 2;
			}
			else if ((vs.xcdxxformat.PRINC & 3) == 2)
			{
				vs.vidformat.is.fieldperiodicity = 1;
			}
			else if ((vs.xcdxxformat.PRINC & 3) == 0)
			{
				vs.vidformat.is.fieldperiodicity = 4;
			}
			else
				vs.vidformat.is.fieldperiodicity = 1;
		}
		else
			vs.vidformat.is.fieldperiodicity = 1;
	}

	private String cameraName(int cameraType)
	{
		String cameraTitle = "";

		// Types 17669–17672 map to the same names as 17665–17668; any other type yields an empty
		// name.
		switch(cameraType)
		{
			case 17665 :
			cameraTitle = "IC-M15HFM";
			break;
			case 17667 :
			cameraTitle = "IC-M25HFM";
			break;
			case 17666 :
			cameraTitle = "IC-C15HFM";
			break;
			case 17668 :
			cameraTitle = "IC-C25HFM";
			break;
			case 17669 :
			cameraTitle = "IC-M15HFM";
			break;
			case 17671 :
			cameraTitle = "IC-M25HFM";
			break;
			case 17670 :
			cameraTitle = "IC-C15HFM";
			break;
			case 17672 :
			cameraTitle = "IC-C25HFM";
		}
		return cameraTitle;
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	protected void exportCameraToFormat(CameraState cs, Kpxvidstate vs)
	{
		if (pan_camctrl == null) return;

		try
		{
			// Existing control data consists of four counted sections; the camera's upload stream
			// is appended after them.
			int cntlcnt = vs.camcntl.cntlcntreset + vs.camcntl.cntlcntxmteot +
          vs.camcntl.cntlcntrcveot + vs.camcntl.cntlcntinit;

			byte[] hmm = pan_camctrl
					.getUploadDataStream(IsviIC15HFMControl.STREAMFORMAT_LENGTHDATA);

			byte[] data8 = new byte[cntlcnt + hmm.length];

			System.arraycopy(vs.camcntl.cntldata8, 0, data8, 0, cntlcnt);
			System.arraycopy(hmm, 0, data8, cntlcnt, hmm.length);

			vs.camcntl.cntldata8 = data8;

			// cntlcntadj records the appended length, so downloadFormatToCamera can find those
			// bytes at the same offset.
			vs.camcntl.cntlcntadj = hmm.length;

			// Timeout, pause and retries are only ever raised, so the needs of earlier sections
			// are kept; retries gets one more than the panel reports.
			vs.camcntl.cntlrcvtout = Math.max(vs.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			vs.camcntl.cntlretries = Math.max(vs.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);
			vs.camcntl.cntlpause = Math.max(vs.camcntl.cntlpause,
					pan_camctrl.getUploadDataPause());

			SerialControlParms scp = pan_camctrl.getRS232Parms();
			if (scp != null)
			{
				// The serial baud rate is stored times ten in the first parameter slot.
				vs.camcntl.cntlparms[0] = scp.baud * 10;
			}
		}
		catch (SerialControlException sce)
		{
			ErrLog.post(this, sce);
		}
	}

	@Override
	void downloadFormatToCamera(CameraState cs, Kpxcamcntl cc)
	{
		// Only control mode 4 with a nonzero appended length carries a stream. It is copied from
		// just after the four counted sections, the offset exportCameraToFormat wrote it at.
		if (cc.cntlmode == 4 && cc.cntlcntadj != 0)
		{
			try
			{
				byte[] hmm = new byte[cc.cntlcntadj];

				System.arraycopy(cc.cntldata8, cc.cntlcntreset + cc.cntlcntxmteot + cc.cntlcntrcveot + cc.cntlcntinit, hmm, 0, hmm.length);

				pan_camctrl.setUploadDataStream(hmm);
			}
			catch (SerialControlException sce)
			{
				ErrLog.post(this, sce);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	public void muiAction(Object invoker, Object message, Object arg)
	{
    
		// The sensor-mode mirror forwards its value to the control panel's own list and replays
		// the action there, so the camera is changed only through that panel.
		if (invoker == lst_sensorMode)
		{
			pan_camctrl.lst_sensorMode.updateVar(lst_sensorMode.getTheVar()
					.get());
			pan_camctrl.muiAction(pan_camctrl.lst_sensorMode, null, null);
		}
		else
		{
			synchronized(this)
			{
				// A closing tip dialog reports back here; clearing the field under the same lock
				// lets the next button press build a new dialog.
				if (invoker instanceof MuiDialog && invoker == dlg_tip)
				{
					dlg_tip = null;
					return;
				}
			}

			if (invoker.equals(btn_std) && (message instanceof Integer))
			{
				switch(((Integer) message).intValue())
				{
					// Action 512 reuses the open tip dialog, or lays out mesgTip to half the
					// screen work width and creates one.
					case 512 :
					synchronized(this)
					{
						if (dlg_tip != null) dlg_tip.setVisible(true);
						else
						{
							Frase texts[] = Frase.roff(MuiStyle.largeLabelFont(),
									MuiAWT.getScreenWorkWidth() / 2, mesgTip);
							dlg_tip = MuiMesgDialog
									.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this),

									this, false, new Frase(
											MuiWindowX.parentMuiWindowOf(this).getTitle()),

									MuiWindowX.parentMuiWindowOf(this)
											.getScriptTitle(), texts,
											MuiStyle.largeLabelFont());
						}
					}
					return;
				}
			}

			// Widget changes reach adjstate before muiAction1 runs, so the superclass converts
			// current values.
			if (invoker instanceof MuiInput)
			{
				getMuiInput(invoker);
			}
			super.muiAction1(invoker, message);

		}
	}

	////////////////////////////////////////////////////////////////////////////

	MuiDialog dlg_tip;

	Frase mesgTip;

	///////////////////////////////////////////////////////////////////////

	MuiListInput lst_triginput;
	MuiStdBtn btn_std;
	MuiFlip flp_framerate;

	/**
	 * White-balance panel for the color types, offering two correction modes and a camera-side
	 * white calibration that changes the camera's RGB gains rather than image processing only.
	 */
	class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel
	{

		//////////////////////////////////////////////////////////////////////

		public WhiteBalancePanel(CameraControlPanel camctrl, Kpxlib plib,
				VideoImageObj imageobj, ImageVorkerVideo imagevorker,
				PIXCIDXXWhiteBalanceParms wb, int options)
		{
			// The flags 0x1000 and 8 are always added to the options given by the caller.
			super(camctrl, plib, imageobj, imagevorker, wb, options
					| 0x1000 | 8);
		}

		@Override
		protected void colorBalanceHelp(MuiFrame f, Frase title, String caption)
		{
			MoiFrases frases = new MoiFrases(getClass());
			Frase frase[] = Frase.roff(MuiStyle.largeLabelFont(),
					MuiAWT.getScreenWorkWidth() / 2, frases.ftext("For most common illumination conditions:\na) Choose one of the color qualities, trading quality for speed,\nb) Cover lens and do 'Adjust Black Balance',\nc) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.\nd) Optionally, point the camera at a Macbeth chart and do 'Advanced Color Space Calibration'."));

			new MuiMesgDialog(f, title, caption, frase, MuiStyle
					.largeLabelFont());
		}

		// Color correction modes
		@Override
		protected String[] _ctmodes()
		{
			return new String[]
			{
					"Uncorrected", "Corrected"
			};
		}

		// Number of ct modes
		@Override
		protected int _nctmodes()
		{
			return 2;
		}

		@Override
		protected String nameOfStdFilter()
		{
			return null;
		}

		@Override
		protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			// indexToTriplet packs three byte fields; −1 ends the enumeration. The bytes j and i
			// choose the color mode, and k the Bayer setting.
			if (indexToTriplet(index) == -1) return false;
			int j = (indexToTriplet(index) >> 16) & 0xff;
			int i = (indexToTriplet(index) >> 8) & 0xff;
			int k = (indexToTriplet(index) >> 0) & 0xff;

			wbc.vidimage = new Kpxvidimage();

			// The Bayer argument depends on k only when option 0x200 is clear; otherwise bp.arg[0]
			// keeps its initial value.
			if ((options & 0x200) == 0)
			{
				switch(k)
				{
					case 1 :
					wbc.vidimage.bp.arg[0] = 51;
					break;
					case 2 :
					wbc.vidimage.bp.arg[0] = 15;
					break;
					case 3 :
					wbc.vidimage.bp.arg[0] = 18;
					break;
					case 4 :
					wbc.vidimage.bp.arg[0] = 0;
					break;
					case 0 :
					wbc.vidimage.bp.arg[0] = 27;
					break;
				} // of Switch
			} // of loadPat

			wbc.vidimage.cs.mode = 0;

			// With j * _ncqmodes() + i equal to 3, case 3 falls into case 2 after setting cs.mode
			// 1, so both get the same white-balance mode 3 and the identity matrix with a small
			// blue offset.
			switch((j * _ncqmodes() + i))
			{
				case 3 :
				// Full color Matrix
				wbc.vidimage.cs.mode = 1;
				// Automatic Matrix from White Balance:
				case 2 :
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

				wbc.ccintorgb[1][1] = 1.0; // r = r
				wbc.ccintorgb[1][2] = 0.0; // + g
				wbc.ccintorgb[1][3] = 0.0; // + b

				wbc.ccintorgb[1][4] = 0.0; // + 0

				wbc.ccintorgb[2][1] = 0.0; // g = r
				wbc.ccintorgb[2][2] = 1.0; // + g
				wbc.ccintorgb[2][3] = 0.0; // + b
				wbc.ccintorgb[2][4] = 0.0;

				wbc.ccintorgb[3][1] = 0.0; // b = r
				wbc.ccintorgb[3][2] = 0.0; // + g
				wbc.ccintorgb[3][3] = 1.0; // + b
				wbc.ccintorgb[3][4] = 0.0015;

				wbc.saturation = 100;
				break;
				default :
				wbc.vidimage.cs.mode = 0;
				wbc.vidimage.cs.order = 1;
				wbc.vidimage.wb.mode = 0;

				wbc.vidimage.wb.gamma[0][0] = 1000;
				wbc.saturation = 100;
				// All other combinations get no white balance, with gamma 1000 and saturation 100.
				setIdentity(wbc.ccintorgb);
				break;
			} // of Switch

			// With white balance on, the color-space matrix starts as a copy of the correction
			// matrix.
			if (wbc.vidimage.wb.mode != 0) LinearAlgebra
					.copy(wbc.ccintorgb, wbc.csintorgb);

			// Copies channel 0 of row 0 to channels 1 and 2, and row 0 to row 1, so every channel
			// and both rows share the same gamma, dark, target and reference values.
			for (int n = 0; n < 2; n++)
			{
				wbc.vidimage.wb.gamma[n][1] = wbc.vidimage.wb.gamma[n][2] =
						(wbc.vidimage.wb.gamma[n][0] =
								wbc.vidimage.wb.gamma[0][0]);

				wbc.vidimage.wb.darkreference[n][1] = wbc.vidimage.wb.darkreference[n][2] =
						(wbc.vidimage.wb.darkreference[n][0] =
								wbc.vidimage.wb.darkreference[0][0]);

				wbc.vidimage.wb.brighttarget[n][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[n][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[n][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[n][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[n][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[n][2] = wbc.vidimage.wb.brightreference[0][2];
			}

			return true;
		}

		@Override
		protected void cameraWhiteCalibrate(VideoImageObj imageobj,
				Jpxabort jpxabort, Jpxywindow jpxrect, CameraControlPanel ccp,
				int options)
		{
			// Requires this family's control panel and an open or offline channel; otherwise it
			// posts an error naming the serial port and returns before touching the image.
			if (!(ccp instanceof IsviIC15HFMControl)) return;
			
			if (!PIXCIDXXIsviIC15HFMAdjust.this.pan_camctrl.isChannelOpenOrOffline())
			{
				ErrLog.postError(this, Frase.format(mesgCameraWhite232, new Frase(PIXCIDXXIsviIC15HFMAdjust.this.pan_camctrl
            .getRS232Parms().guiLabel())));
				return;
			}
			
			IsviIC15HFMControl camctrl = (IsviIC15HFMControl) ccp;

			IsviIC15HFMState isviIC15HFMState = camctrl.getState();

			Jpximage jpximage = null;
			Jpximage jpximage2 = null;
			Object access = null;
			try
			{
				access = imageobj.startAccess();

				if (jpxabort != null && jpxabort.abortfunc(0, 0) != 0);

				Jpximagedata snapshot = imageobj.getImageData();
				Kpxvidstate vidstate = new Kpxvidstate();
				pxlib.getState(0, 31232 + imageobj.getDefineState(),
						vidstate);

				jpximage = new Jpximage(14);

				// Images with more than one pixie use a different color argument (33 instead of 1)
				// to initPximage; both read the current buffer + 1.
				if (snapshot.pixies > 1)
				{
					pxlib.initPximage(imageobj.getUnitBit(), jpximage,
							33, 0, 31232
									+ imageobj.getDefineState(), imagevorker.getCurrentBuffer() + 1,
							0);
				}
				else
				{
					pxlib.initPximage(imageobj.getUnitBit(), jpximage,
							1,
							0,
							31232 + imageobj.getDefineState(),
							imagevorker.getCurrentBuffer() + 1, 0);
				}

				// Clearing bit 0 keeps the window on even coordinates, so the 2×2 phases used by
				// getColorAverages line up with the same Bayer positions for any rectangle.
				jpximage.wind.nwx = jpxrect.nwx & 0xFFFFFFFE;
				jpximage.wind.sex = jpxrect.sex & 0xFFFFFFFE;
				jpximage.wind.nwy = jpxrect.nwy & 0xFFFFFFFE;
				jpximage.wind.sey = jpxrect.sey & 0xFFFFFFFE;

				jpximage.xwind(jpximage.wind, 115);

				// A window under 2×2 holds no complete Bayer cell, so the calibration stops with
				// an error.
				if (jpximage.wind.xdim() < 2 || jpximage.wind.ydim() < 2)
				{
					ErrLog.postErrorECS(0, this, mesgWhiteAOISmall);
					return;
				}

				// The minimum, maximum and step states give the gain search bounds and its
				// stopping width.
				IsviIC15HFMState curstate = camctrl.getMinState(isviIC15HFMState);
				IsviIC15HFMState maxstate = camctrl.getMaxState(isviIC15HFMState);
				IsviIC15HFMState accstate = camctrl.getAtomState(isviIC15HFMState);

				jpximage2 = new Jpximage();

        
				// reset camctrl to make shure they are in the neutral state
				isviIC15HFMState.wbRGB[0] = isviIC15HFMState.wbRGB[1] =
						isviIC15HFMState.wbRGB[2] = 1.0;

				// Gains are reset to 1.0 before the first snap, so the intensity check and the
				// brightness target come from an unbalanced image.
				camctrl.setState(isviIC15HFMState);
        
				if (!snap(jpxabort, imagevorker, true, vidstate))
        {
             return;
        }
				double[] wbavg = getColorAverages(jpximage, jpximage2,
						vidstate.vidimage.bp.arg[1]);
        
				adjustBlackValues(wbavg, vidstate.vidimage);

				// The first image must fall between 10% and 90% of full scale; later snaps use a
				// 0% lower bound.
				if (!checkIntensity(this, getColorAveragesRGB(wbavg),
						(1 << snapshot.i_bitsused) - 1, 10, 90)) return;


				// Brightness target
				double lim = brightTargetValue(97, wbavg[1], (wbavg[0] + wbavg[3]) / 2.0,
						wbavg[2], (1 << snapshot.i_bitsused) - 1);

				// curstate has now min values for wbRGB, maxstate has max values
				double[] min = curstate.wbRGB.clone();
				// Each channel is bisected between its own min and max gain, starting from the
				// camera's limits.
				double[] max = maxstate.wbRGB.clone();
				double[] x;

				int count, stop;
				// The abort function gets the step count and ceil(log2(max − min)) of the red
				// range as the expected total.
				for (count = 0; jpxabort == null ||
          jpxabort.abortfunc(count, (int) Math.ceil(
          MathX.log2(maxstate.wbRGB[0] - curstate.wbRGB[0]))) == 0; count++)
				{
					stop = 0;
					for (int k = 0; k < 3; k++)
					{
						// Example: a range of 1 to 4 with step 0.01 stops once the width is at
						// most 0.0025; 3/2^11 qualifies and 3/2^10 does not, so about eleven
						// narrowings are needed.
						isviIC15HFMState.wbRGB[k] = 0.5 * (max[k] + min[k]);

						// The search stops only when all three ranges are narrow; until then every
						// channel keeps bisecting, even one already narrow.
						if (max[k] - min[k] <= .25 * accstate.wbRGB[k])
						{
							if (++stop == 3) break;
						}
					}
          
					// We got the range...
					if (stop == 3) break;

					camctrl.setCameraState(isviIC15HFMState);
					if (!snap(jpxabort, imagevorker, true, vidstate)) return;
        
					wbavg = getColorAverages(jpximage, jpximage2,
							vidstate.vidimage.bp.arg[1]);

          
					adjustBlackValues(wbavg, vidstate.vidimage);

					if (!checkIntensity(this, getColorAveragesRGB(wbavg),
							(1 << snapshot.i_bitsused) - 1, 0, 90)) return;

					x = getColorAveragesRGB(wbavg);

					// if is lesser than preset, then
					// decrease range. Otherwise increase
          for (int k = 0; k < 3; k++)
					{
						// A channel still darker than the target moves its lower bound up,
						// otherwise its upper bound comes down, so each gain converges on the
						// level that reaches lim.
						if (x[k] < lim) min[k] = isviIC15HFMState.wbRGB[k];
						else
              max[k] = isviIC15HFMState.wbRGB[k];
					}
				}

				// The final midpoints are applied and one more snap is taken, with the third
				// argument false.
				camctrl.setCameraState(isviIC15HFMState);
				snap(jpxabort, imagevorker, false, vidstate);
			} // of Try
			catch (JpxerrnoException jpx)
			{
				ErrLog.post(this, jpx);
			}
			finally
			{
				// The images are released and access ended on every exit, including the early
				// returns.
				if (jpximage != null) jpximage.destruct();
				if (jpximage2 != null) jpximage2.destruct();
				imageobj.endAccess(access);

				PIXCIDXXIsviIC15HFMAdjust.this.exportCameraToFormat(isviIC15HFMState); 
          
			}
		} // of CameraWhiteCalibrate

		/**
		 * Splits the image into its four 2×2 phases and returns the mean of each. Each phase is
		 * decimated by 2 in both axes, with mirror bits flipping the x and y phase; the
		 * mass-center zeroth moment divided by pixel count gives the mean.
		 */
		private double[] getColorAverages(Jpximage jpximage, Jpximage jpximage2, int mir)
				throws JpxerrnoException
		{
			double wbavg[] =
			{
					0.0, 0.0, 0.0, 0.0
			};
			double mom0[] =
			{
				0.0
			};
			double momx[] =
			{
				0.0
			};
			double momy[] =
			{
				0.0
			};
			int element;

			// Example with mir 0: element 0 takes x phase 1, y phase 0; element 3 takes x phase 0,
			// y phase 1.
			for (element = 0; element < 4; element++)
			{
				mom0[0] = 0.0;
				momx[0] = 0.0;
				momy[0] = 0.0;

				// Get Gr, Gb Bay pixels...
				jpximage2.pximage_decimate(jpximage, 0, 2, 2,
						(((element & 1)) ^ 1) ^ (mir & 1), (((element & 2) >> 1)) ^ ((mir & 2) >> 1));

				Jpxipl.pxip8_masscenter(null, jpximage2, mom0, momx, momy);
				wbavg[element] = mom0[0] / (jpximage2.wind.xdim() * jpximage2.wind.ydim());
			} // of Tap

			return wbavg;
		}

		/**
		 * Returns red, the mean of the two greens, then blue, from the G, R, B, G order.
		 */
		private double[] getColorAveragesRGB(double[] wbavg)
		{
			return new double[]
			{
					wbavg[1], (wbavg[0] + wbavg[3]) / 2.0, wbavg[2]
			};
		}

		private void adjustBlackValues(double wbavg[], Kpxvidimage vidimage)
		{
			// Order: G, R, B, G
			Jpximagedata snapshot = imageobj.getImageData();

			// Each average is corrected with its own channel's black level: index 0 is red, 1
			// green and 2 blue, clipped to the bit depth in use.
			wbavg[0] = adjustBlackValue(wbavg[0], vidimage, 1,
					IntX.mask(snapshot.i_bitsused));
			wbavg[1] = adjustBlackValue(wbavg[1], vidimage, 0,
					IntX.mask(snapshot.i_bitsused));
			wbavg[2] = adjustBlackValue(wbavg[2], vidimage, 2,
					IntX.mask(snapshot.i_bitsused));
			wbavg[3] = adjustBlackValue(wbavg[3], vidimage, 1,
					IntX.mask(snapshot.i_bitsused));
		}

	}

}
