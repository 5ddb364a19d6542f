/*
 * Builds and runs a capture-adjust window for one camera unit, and keeps the camera state, the
 * grabber's video format and the on-screen controls in step. Settings live in per-unit arrays on a
 * shared keeper: the constructor copies them in (or makes fresh ones, depending on option bits),
 * and dispose copies them back. Trigger mode, trigger input, exposure and rate become bits and
 * 16-bit counts in the grabber's PRINC, exsync and prin fields, through ratecalc and framemode.
 * formatToCameraAndWidgets turns those counts back into exposure and rate. The AOI methods align
 * the selected window to subsampling and data-width multiples before writing the format's
 * dimensions.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXIntevacMicrovistaAdjust extends 
		XCAPCaptureAdjustPanel implements MuiInputee {
	final PIXCIDXXIntevacMicrovistaParms keeper =
			PIXCIDXXIntevacMicrovistaParms.keeper;
	MuiListInput lst_videoMode;
	MuiListInput lst_videoTiming;

	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiDoxInput dox_trigmode;
	MuiListInput lst_bitpack;
	MuiFlip flp_framerate;
	/**
	 * Adjust-side settings (trigger, exposure, rate, bit packing, clock). The same object is
	 * handed to the superclass as captadjparms, so both sides read and write one instance.
	 */
	PIXCIDXXIntevacMicrovistaState adjstate = null;

	CameraControlRS232 pan_camctrl;
	MuiCard topCard;
	MuiCard captCard;
	int model;
	int submodel;
	MuiBoxN box_trig;

	public PIXCIDXXIntevacMicrovistaAdjust (
			MuiFrame mf, Kpxlib pxlib,
			VideoImageObj theObj, ImageVorkerVideo theVorker,
			int options, int model, int submodel, String title)
	{
		super (mf, pxlib, theObj, theVorker, true, options);
		this.model = model;
		this.submodel = submodel;

		// Option bit 1, or a unit with no kept camera state, starts the camera state afresh.
		if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new IntevacMicrovistaState ();

		// Without option bit 1, the kept adjust state is cloned so edits stay local until dispose
		// writes them back; otherwise a fresh state is built for this submodel.
		if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate =
					(PIXCIDXXIntevacMicrovistaState)
					keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate =
					new PIXCIDXXIntevacMicrovistaState (submodel);

		// Option bit 4, or no kept serial parameters, makes a fresh set. Otherwise the kept set is
		// reused and marked open, unless the kept control mode is OFFLINE.
		if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
			keeper.camlinkparm[getUnitID()] =
					new KxclibCamLinkSerialControlParms (theObj != null);
		}
		else {
			if (theObj != null)
				if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
					keeper.camlinkparm[getUnitID()].open = 1;
		}
		// The panel works on a clone of the kept camera state; the keeper's copy is replaced only
		// in dispose.
		camstate = (IntevacMicrovistaState)
				keeper.camstate[getUnitID()].clone();
		// With no image object, the control gets placeholder serial parameters and a placeholder
		// serial link instead of a live one for this unit. Option bit 0x40 passes NOSHOWANDTELL,
		// which pairs with the deferred showAndTell in setHooks.
		camctrl = pan_camctrl = new IntevacMicrovistaControl (this,
				(IntevacMicrovistaState) camstate,
				(theObj == null)? nullPxlibCameraLinkSerialControlParms():
					keeper.camlinkparm[getUnitID()],
				title, "",
				(theObj == null)? nullPxlibCameraLinkSerialControl():
					new KxclibCamLinkSerialControl (pxlib, getUnitID()),
				(XXAP.okObscureEPIX ())? "EpixMode": "",
				((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0);

		final MoiFrases fz = new MoiFrases (getClass());
		Kxcdevinfo kxcdevinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());
		// Mirrors the control panel's own video-timing list: 99 is Free-Run and 120 is Genlock,
		// the value the enable and frame-mode logic test against.
		lst_videoTiming = new MuiListInput (
			this, new RefIntVar (((IntevacMicrovistaState) camstate).videoTiming),
			fz, "Camera Video Timing", MuiStyle.intWidth, true, 32);
		lst_videoTiming.addItem (fz, "Free-Run", 99);
		lst_videoTiming.addItem (fz, "Genlock", 120);
		lst_videoTiming.fixVar();
		lst_videoTiming.setTip (fz, "Camera's operating mode; a duplicate of the Readout Mode control for convenience. See the Raptor Photonic camera's manual for more information.");
		dox_trigmode = new MuiDoxInput (this, new RefIntVar (
				adjstate.trigmode), -1, true, 131072);
		dox_trigmode.addItem (fz, "Single Shot", 's', true);
		dox_trigmode.addItem (fz, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip (fz, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");
		lst_triginput = new MuiListInput (
				this, new RefIntVar (adjstate.triginput), fz, "Trigger Input",
				MuiStyle.intWidth, true, 32);
		lst_triginput.addItem (fz, "None", 'n');
		lst_triginput.addItem (fz, "Rising Edge", '+');
		lst_triginput.addItem (fz, "Falling Edge", '-');
		lst_triginput.fixVar();
		lst_triginput.setTip (fz, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");
		// The first bound is replaced in setMuiConstraints. The upper limit's 2^16·2^7 matches a
		// full 16-bit count times ratecalc's largest prescale of 128.
		ni_exposure = new MuiNumInput (this,
				fz, "Controlled Exposure", null,
				new RefDblVar (adjstate.exposure),
				new MoiConstraintDblTime (
						0.03279763857002296,
						Math.pow (2.0, 16.0) * Math.pow (2.0, 7.0) * 1.0 / 30.49),
				new MoiStrDblTime ('f', 3, MuiStyle.intWidth, 15, 2, 2),
				new MoiIncDecDbl (10.0),
				MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip (fz, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
		ni_framerate = new MuiNumInput (this,
				fz, "Controlled Frame Rate", null,
				new RefDblVar (adjstate.framerate),
				new MoiConstraintDblFreq (0.005, 500.0),
				new MoiStrDblFreq ('f', 3, MuiStyle.intWidth, 0xC0006, 0x40000, 0x40000),
				new MoiIncDecDbl (1.0, 1.0, 5, 4),
				MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip (fz, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
		// Bound to the same framerate field as ni_framerate; flp_framerate shows only one of the
		// two at a time.
		ni_trigerate = new MuiNumInput (this,
				fz, "Min. Retrigger Period", null,
				new RefDblVar (adjstate.framerate),
				new MoiConstraintDblFreq (0.005, 15.0),
				new MoiStrDblFreq ('f', 3, MuiStyle.intWidth, 0xC0060, 0x20, 0x40000),
				new MoiIncDecDbl (1.0, 1.0, 5, 4),
				MuiStyle.intWidth, -1069481952);
		lst_bitpack = new MuiListInput (this, new RefIntVar (
				adjstate.bitpack), fz,
				"Bit Packing", MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem (fz, "Off", 0);
		// On is offered only on that FPGA series, and only when the device info is absent or
		// reports level 2 or above.
		if (fpgaCL2E1Series (model))
			if (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)
				lst_bitpack.addItem (fz, "On", 1);
		lst_bitpack.fixVar();
		lst_bitpack.setTip (fz, "Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
		addOrientWidget (fz, true);
		
		flp_framerate = new MuiFlip ();
		flp_framerate.addFlip ('f', ni_framerate);
		flp_framerate.addFlip ('t', ni_trigerate);
		// Loads the initial widget values into adjstate before the first enable pass reads them.
		getMuiInput (null);
		setMuiDisable (camstate);

		box_trig = new MuiBoxN (fz, "Trigger", new GridBagLayout (), 3407872);
		AwtX.gridBagAdd  (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videoTiming);
		AwtX.gridBagAdd  (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd  (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd  (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
				MuiStyle.getScaledVerticalInsets (50));

		MuiBoxN box_res = new MuiBoxN (fz, "Resolution", new GridBagLayout(), 3407872);
		if (fpgaCL2E1Series (model))
			AwtX.gridBagAdd  (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
		if (lst_orient != null)
			AwtX.gridBagAdd  (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
		AwtX.gridBagAdd  (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
				MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd  (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
		addPreliminaryWarning (new MuiBoxN (fz, "Note", new GridBagLayout(), 3407872));
		captCard = new MuiCard (393216);
		captCard.addCard (fz, "Buf", "Capt Buf", box_bufs);
		captCard.addCard (fz, "Res", "Capt Res", box_res);
		captCard.addCard (fz, "Trig", "Capt Trig", box_trig);
		topCard = new MuiCard (1310720);
		topCard.addCard (fz, "Capt",
				new MuiBox1 (fz, "Capture",
				new MuiBorderPanel (null, null, captCard, null, box_live)));
		topCard.addCard (fz, "Preset", pan_saved);
		swingSetLayout (new BorderLayout ());
		swingAdd ("East", new MuiBox1 (title, pan_camctrl));
		swingAdd ("Center", new MuiBox1 ((theObj == null)?
				pxlib.getBoardName():
				pxlib.modelName (pxlib.getConfModel (theObj.getUnitID()), true),
				topCard));
		pack ();
		setDefaultLocation ();
		setVisible (true);

		// When bit 0x40 is set, hooks are not installed here; the overriding setHooks then runs
		// showAndTell first.
		if ((options & 0x40) == 0)
			super.setHooks ();
	}

	protected void setHooks ()
	{
		if ((_options & 0x40) != 0)
			if (pan_camctrl instanceof IntevacMicrovistaControl)
				((IntevacMicrovistaControl) pan_camctrl).showAndTell ();

		super.setHooks ();
	}

	public void dispose ()
	{
		// State is saved before the control panel is disposed, because it is read from that panel.
		if (pan_camctrl != null) {
			try {
				keeper.camstate[getUnitID()] = (IntevacMicrovistaState) pan_camctrl.getCameraState ();
			} catch (ClassCastException e) {

			}
			// The serial parameters are kept only if they are the same class as the kept set, so
			// placeholder parameters from a panel without an image object never replace real ones.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals (
					keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] =
					(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()] =
					(PIXCIDXXIntevacMicrovistaState) adjstate.clone();
		}

		if (pan_camctrl != null)
			pan_camctrl.dispose ();

		super.dispose ();
	}

	public static int getAdjustPanelType ()
	{
		return TYPECAMERACUSTOM;
	}
	protected void snapExsyncParameters (RefString ret, Object[] args)
	{
		snapParameters (ret, args, box_trig, lst_videoTiming);
	}

	/**
	 * Copies widget values into adjstate. A source of null reads every widget; both rate widgets
	 * then write framerate, and the retrigger value, read last, wins.
	 */
	void getMuiInput (Object source)
	{
		adjstate.bitpack = lst_bitpack.getTheVar().get ();
		adjstate.trigmode = dox_trigmode.getTheVar().get ();
		adjstate.triginput = lst_triginput.getTheVar().get ();

		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get ();
		if (source == null || source == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get ();
		if (source == null || source == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get ();

		super.getMuiInput (source);
	}
	/**
	 * Reverse of getMuiInput: pushes adjstate into the widgets, giving both rate widgets the same
	 * framerate.
	 */
	void setMuiInput ()
	{
		lst_bitpack.updateVar (adjstate.bitpack);
		ni_exposure.updateVar (adjstate.exposure);
		ni_framerate.updateVar (adjstate.framerate);
		ni_trigerate.updateVar (adjstate.framerate);
		lst_triginput.updateVar (adjstate.triginput);
		dox_trigmode.updateVar (adjstate.trigmode);

		lst_videoTiming.updateVar (((IntevacMicrovistaState) camstate).videoTiming);

		super.setMuiInput ();
	}
	/**
	 * Derives exposure bounds from camclock and the rate bounds from 0.005 to
	 * adjstate.maxframerate, applies them to the widgets, and clamps adjstate to them. An exposure
	 * below the minimum is raised to it, one above the maximum lowered.
	 */
	void setMuiConstraints (CameraState camstate, Kpxvidstate kpxvidstate)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) camstate;

		double minexposure = 2000 * (1024.0/adjstate.camclock);
		double maxexposure = 0x10000 * 128 * 1e3 * (1024.0/adjstate.camclock);
		double minframerate = 0.005;
		double maxframerate = adjstate.maxframerate;

		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (
			minexposure, maxexposure));
		ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq (
			minframerate, maxframerate));
		ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq (
			minframerate, maxframerate));

		adjstate.exposure = Math.min (maxexposure, Math.max (
				minexposure, adjstate.exposure));
		adjstate.framerate = Math.min (maxframerate,Math.max (
			minframerate, adjstate.framerate));

		super.setMuiConstraints (camstate, kpxvidstate);
	}
	/**
	 * Trigger input and the controlled rate are usable only under Genlock (120) with the serial
	 * channel open or offline. The rate also needs no trigger input and continuous mode. The
	 * retrigger period is active only with an edge trigger.
	 */
	void setMuiDisable (CameraState camstate, Kpxvidstate kpxvidstate)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) camstate;

		lst_videoTiming.setActive (pan_camctrl.isChannelOpenOrOffline(), 0);
		lst_bitpack.setActive (true, 0);

		boolean wasTriginput = lst_triginput.getActive();
		boolean wasFramerate = ni_framerate.getActive();
		boolean wasExposure = ni_exposure.getActive();
		boolean wasTrigmode = dox_trigmode.getActive();
		boolean wasTrigerate = ni_trigerate.getActive();
		boolean channelOk = pan_camctrl.isChannelOpenOrOffline();

		lst_triginput.setActive (channelOk && state.videoTiming == 120, 0);

		ni_framerate.setActive (channelOk && state.videoTiming == 120 &&
				adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0);

		dox_trigmode.setActive (state.videoTiming == 120, 0);

		ni_trigerate.setActive ((adjstate.triginput == '-' ||
				adjstate.triginput == '+'), 0);

		// Edge triggers show the retrigger-period widget; every other input shows the frame-rate
		// widget.
		flp_framerate.setFlip ((adjstate.triginput != '-' &&	adjstate.triginput != '+')? 'f': 't');

		// Bring the trigger tab forward when a trigger control becomes active.
		if ((!wasTriginput && lst_triginput.getActive()) ||
				(!wasFramerate && ni_framerate.getActive()) ||
				(!wasExposure && ni_exposure.getActive()) ||
				(!wasTrigmode && dox_trigmode.getActive()) ||
				(!wasTrigerate && ni_trigerate.getActive()))
			try {
				// Card switching errors are swallowed, so a missing card name never blocks the
				// enable pass.
				if (topCard != null && captCard != null) {
					topCard.setCard ("Capt");
					captCard.setCard ("Trig");
				}
			} catch (IllegalArgumentException e) {

			}

		super.setMuiDisable (camstate, kpxvidstate);
	}

	/**
	 * Reads the grabber format back into camera and adjust state, the inverse of
	 * widgetsToCameraAndFormat and ratecalc.
	 */
	void formatToCameraAndWidgets (CameraState camstate, Kpxvidstate kpxvidstate)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) camstate;

		// subsample packs the horizontal factor in the high byte and the vertical in the low byte,
		// so 2 across and 1 down is 0x0201. It is updated only when the second pixel factors are
		// both 1.
		if (kpxvidstate.vidformat.pixelwidth[1] == 1 &&
				kpxvidstate.vidformat.pixelheight[1] == 1)
			state.subsample =
				(kpxvidstate.vidformat.pixelwidth[0] << 8) |
				(kpxvidstate.vidformat.pixelheight[0] & 0xff);

		state.aoiHeight = kpxvidstate.vidformat.yviddim[1] *
				(state.subsample & 0xff);
		state.aoiWidth = kpxvidstate.vidformat.xviddim[1] *
				(state.subsample >> 8);

		// Bit 0x1000 in pixmems marks packing. 4101 (0x1005), written when packing is on, has it;
		// 2 does not.
		adjstate.bitpack =
				((kpxvidstate.vidformat.dat.pixmems[0] & 0x1000) != 0)? 1: 0;

		if ((kpxvidstate.xcdxxformat.PRINC & 2) == 0)
			adjstate.trigmode = 's';
		else adjstate.trigmode = 'c';

		final double NANOSEC_PER_PIXCLOCK = 1024.0/adjstate.camclock;
		final int exsync = kpxvidstate.xcdxxformat.exsync & 0xffff;
		final int prin = kpxvidstate.xcdxxformat.prin & 0xffff;

		// Counts are scaled by the prescale in PRINC bits 7–9. With exsync 500, prin 500, prescale
		// field 1 and 1024/camclock of 1e-5, exsyncrate is 0.01, framerate is 1/0.02 = 50 and
		// exposure is 10.
		final double exsyncrate =
				exsync * NANOSEC_PER_PIXCLOCK * Math.pow (2, (kpxvidstate.xcdxxformat.PRINC &
				0x380) >> 7);
		final double prinrate =
				prin * NANOSEC_PER_PIXCLOCK * Math.pow (2, (kpxvidstate.xcdxxformat.PRINC &
				0x380) >> 7);

		adjstate.framerate = 1/(exsyncrate + prinrate);
		adjstate.exposure = exsyncrate * 1000;
		// All eight values of bits 0x01, 0x02 and 0x10 have a case, so this sets triginput and
		// trigmode every time. Bit 0x01 is an edge trigger, with 0x10 selecting falling. Bit 0x02
		// alone is continuous with no input. Neither bit gives 'b'.
		switch (kpxvidstate.xcdxxformat.PRINC & 0x13) {
			case 0x00:
			case 0x10:
				adjstate.triginput = 'b';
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
			case 0x01:
			case 0x03:
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
		}
		framemode (kpxvidstate);

		super.formatToCameraAndWidgets (camstate, kpxvidstate);
	}
	/**
	 * Rebuilds format dimensions and pixel factors from the camera's AOI and subsample. Free-Run
	 * forces no trigger input and skips ratecalc; Genlock recomputes the counts.
	 */
	void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate kpxvidstate)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) camstate;

		kpxvidstate.vidformat.yviddim[1] = state.aoiHeight / (state.subsample & 0xff);
		kpxvidstate.vidformat.xviddim[1] = state.aoiWidth / (state.subsample >> 8);

		kpxvidstate.vidformat.pixelwidth[0] = state.subsample >> 8;
		kpxvidstate.vidformat.pixelwidth[1] = 1;
		kpxvidstate.vidformat.pixelheight[0] = state.subsample & 0xff;
		kpxvidstate.vidformat.pixelheight[1] = 1;

		adjstate.maxframerate = 5000;
		if (adjstate.trigmode == 's') {
			adjstate.trigmode = 'c';
			kpxvidstate.xcdxxformat.PRINC |= 2;
		}
		if (state.videoTiming == 99) {
			adjstate.triginput = 'n';
			adjstate.trigmode = 's';
		} else {
			ratecalc (camstate, kpxvidstate);
		}
		framemode (kpxvidstate);

		super.cameraToFormatAndWidgets (camstate, kpxvidstate);
	}
	/**
	 * Writes the widgets into the format: pixel packing, then PRINC trigger bits from scratch,
	 * then counts via ratecalc, then the rate ratio and frame mode.
	 */
	void widgetsToCameraAndFormat (
			CameraState camstate, Kpxvidstate kpxvidstate, Object source)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) camstate;

		if (fpgaCL2E1Series (model) && adjstate.bitpack != 0) {
			kpxvidstate.vidformat.dat.pixmems[0] = 4101;
			kpxvidstate.vidformat.xviddim[3] = 2;
			kpxvidstate.vidformat.xdatdim[3] = 2;
		} else {
			kpxvidstate.vidformat.dat.pixmems[0] = 2;
			kpxvidstate.vidformat.xviddim[3] = 2;
			kpxvidstate.vidformat.xdatdim[3] = 2;
		}

		// PRINC and EXSYNC are cleared so every trigger bit below is rebuilt from adjstate alone.
		kpxvidstate.xcdxxformat.PRINC = 0;
		kpxvidstate.xcdxxformat.EXSYNC = 0;

		// Single shot is folded into continuous here, and any trigger input also forces
		// continuous.
		if (adjstate.trigmode == 's')
			adjstate.trigmode = 'c';
		if (adjstate.triginput != 'n')
			adjstate.trigmode = 'c';

		if (adjstate.trigmode == 'c')
			kpxvidstate.xcdxxformat.PRINC |= 2;

		// Choosing continuous on the trigger-mode control itself drops any trigger input back to
		// none.
		if (source == dox_trigmode && pxlib != null)
			if (adjstate.trigmode == 'c')
				adjstate.triginput = 'n';

		// An exposure edit asks for the highest rate. ratecalc then finds the low phase negative,
		// sets prin to 1 clock and lowers framerate to 1/((1 + exsync)·1024/camclock).
		if (source == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;

		switch (adjstate.triginput) {
			case '+':
				kpxvidstate.xcdxxformat.PRINC |= 2;
				kpxvidstate.xcdxxformat.PRINC |= 0x01;
				kpxvidstate.xcdxxformat.PRINC &= ~0x10;
				break;
			case '-':
				kpxvidstate.xcdxxformat.PRINC |= 2;
				kpxvidstate.xcdxxformat.PRINC |= 0x01;
				kpxvidstate.xcdxxformat.PRINC |= 0x10;
				break;
			case 'b':
				kpxvidstate.xcdxxformat.PRINC &= ~0x01;
				kpxvidstate.xcdxxformat.PRINC &= ~2;
				break;
			case 'n':
				kpxvidstate.xcdxxformat.PRINC &= ~0x01;
				break;
		}
		ratecalc (camstate, kpxvidstate);

		// The computed rate is stored as a ratio with a denominator of 2^30.
		kpxvidstate.vidformat.is.framerate = IntX.doubleToRatio (adjstate.framerate, 1 << 30, 0);
		framemode (kpxvidstate);

		super.widgetsToCameraAndFormat (camstate, kpxvidstate, source);
	}
	/**
	 * Converts exposure and framerate into prescaled 16-bit exsync and prin counts. It also
	 * rewrites framerate to the rate those counts give before scaling.
	 */
	private void ratecalc (CameraState camstate, Kpxvidstate kpxvidstate)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) camstate;

		// Old prescale bits and both counts are cleared first, so results from an earlier call
		// never mix into this one.
		kpxvidstate.xcdxxformat.PRINC &= ~0x3c0;
		kpxvidstate.xcdxxformat.prin &= ~0xffff;
		kpxvidstate.xcdxxformat.EXSYNC &= ~0xffff;
		kpxvidstate.xcdxxformat.exsync &= ~0xffff;

		final double NANOSEC_PER_PIXCLOCK = 1024.0/adjstate.camclock;
		final double MINHIGH = 1;
		final double MINLOW = 1;

		// Example with 1024/camclock of 1e-5: exposure 10 gives 1000 clocks. Framerate 50 gives a
		// period of 2000 clocks, so tlow is 1000 and framerate stays 50.
		final double texposure = adjstate.exposure/1e3/NANOSEC_PER_PIXCLOCK;
		final double tlow = 1/(NANOSEC_PER_PIXCLOCK * adjstate.framerate) - texposure;

		// The exsync phase carries the exposure and the prin phase the rest of the period.
		double exsync = texposure;
		double prin = Math.max (tlow, MINLOW);
		adjstate.framerate = 1/((prin + exsync) * NANOSEC_PER_PIXCLOCK);

		int ratio = 0;
		// Each halving doubles the prescale. A phase of 100000 clocks needs one halving to 50000
		// (ratio 1) to fit 16 bits. After 7 halvings the counts are
		// clipped instead.
		while (ratio < 7 && ((int) prin > 0xffff || (int) exsync > 0xffff)) {
			prin /= 2;
			exsync /= 2;
			ratio += 1;
		}
		prin = Math.min (prin, 0xffff);
		exsync = Math.min (exsync, 0xffff);

		// With a trigger input the low phase is held at one clock, after the rate was already
		// computed from the unclipped period.
		if (adjstate.triginput != 'n')
			prin = 1;

		prin = Math.max (prin, MINLOW);
		exsync = Math.max (exsync, MINHIGH);

		// The halving count goes into PRINC bits 7–9, where formatToCameraAndWidgets reads it back
		// as a power of two.
		kpxvidstate.xcdxxformat.PRINC |= ratio << 7;
		kpxvidstate.xcdxxformat.exsync = (short) IntX.round (exsync);
		kpxvidstate.xcdxxformat.prin = (short) IntX.round (prin);
	}
	/**
	 * Sets field periodicity. Anything but Genlock gives 1; under Genlock an edge trigger gives 8
	 * in continuous mode and 2 in single shot. Continuous without a trigger gives 1, and neither
	 * bit gives 4.
	 */
	private void framemode (Kpxvidstate kpxvidstate)
	{
		if (((IntevacMicrovistaState) camstate).videoTiming != 120)
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		else if ((kpxvidstate.xcdxxformat.PRINC & 0x01) == 0x01 && adjstate.trigmode == 'c')
			kpxvidstate.vidformat.is.fieldperiodicity = 8;
		else if ((kpxvidstate.xcdxxformat.PRINC & 0x01) == 0x01 && adjstate.trigmode == 's')
			kpxvidstate.vidformat.is.fieldperiodicity = 2;
		else if ((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0x02)
			kpxvidstate.vidformat.is.fieldperiodicity = 1;
		else if ((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0x00)
			kpxvidstate.vidformat.is.fieldperiodicity = 4;
		else kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}

	/**
	 * A timing change is forwarded to the control panel's list and its action, then returns
	 * without the usual input read or superclass handling.
	 */
	public void muiAction (Object source, Object event, Object info)
	{
		if (source == lst_videoTiming) {
			if (pan_camctrl instanceof IntevacMicrovistaControl) {
				((IntevacMicrovistaControl) pan_camctrl).lst_videoTiming.
						updateVar (lst_videoTiming.getTheVar().get());
				((IntevacMicrovistaControl) pan_camctrl).muiAction (
						((IntevacMicrovistaControl) pan_camctrl).lst_videoTiming,
						null, null);
			}
			return;
		}
		if (source instanceof MuiInput)
			getMuiInput (source);
		super.muiAction1 (source, event);
	}
	/**
	 * A null window selects the full sensor. Otherwise window coordinates, scaled by the subsample
	 * factor, are rounded down to multiples of the lcm of subsample, MODWIDTH or MODHEIGHT, and
	 * the data width.
	 */
	protected void aoiToWidgetsAndCameraAndFormat (
			CameraState camstate, Kpxvidstate kpxvidstate,
			Jpxywindow zoomWindow,
			Jpxywindow slideWindow,
			Jpxywindow selectWindow)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) camstate;

		final int xsub = state.subsample >> 8;
		final int ysub = state.subsample & 0xff;

		if (selectWindow == null) {
			state.aoiLeft = 0;
			state.aoiTop = 0;
			state.aoiWidth = state.MAXWIDTH;
			state.aoiHeight = state.MAXHEIGHT;
		} else {
			final int xalign = IntX.lcm (
					IntX.lcm (xsub, state.MODWIDTH),
					Math.max (1, kpxvidstate.vidformat.xdatdim[3]));
			final int yalign = IntX.lcm (
					IntX.lcm (ysub, state.MODHEIGHT),
					Math.max (1, kpxvidstate.vidformat.ydatdim[3]));

			// With xsub 2 and an alignment of 4, nwx 101 gives 202, rounded down to 200. Width is
			// never less than one alignment unit.
			state.aoiLeft = xalign * ((xsub * selectWindow.nwx)/xalign);
			state.aoiTop = yalign * ((ysub * selectWindow.nwy)/yalign);
			state.aoiWidth = Math.max (xalign, xalign *
					((xsub * selectWindow.xdim())/xalign));
			state.aoiHeight = Math.max (yalign, yalign *
					((ysub * selectWindow.ydim())/yalign));
		}

		// The maximum-sample settings are all forced to 3 before the new dimensions are written.
		kpxvidstate.vidres.x.setmaxdatsamples =
				kpxvidstate.vidres.x.setmaxvidsamples =
				kpxvidstate.vidres.y.setmaxdatsamples =
				kpxvidstate.vidres.y.setmaxvidsamples = 3;
		kpxvidstate.vidformat.yviddim[1] = state.aoiHeight/ysub;
		kpxvidstate.vidformat.xviddim[1] = state.aoiWidth/xsub;
		((IntevacMicrovistaControl) pan_camctrl).setStateConstraints (
				((IntevacMicrovistaControl) pan_camctrl).ni_aoiHeight, state);
	}
	/**
	 * True only when the captured samples cover the whole sensor at the current subsampling, i.e.
	 * a smaller capture can be chosen.
	 */
	protected boolean isCaptureSubEnabled (
			CameraState camstate, Kpxvidstate kpxvidstate)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) camstate;

		final int xsub = state.subsample >> 8;
		final int ysub = state.subsample & 0xff;

			if (kpxvidstate.vidres.x.vidsamples != state.MAXWIDTH/xsub ||
					kpxvidstate.vidres.x.datsamples != state.MAXWIDTH/xsub ||
					kpxvidstate.vidres.y.vidsamples != state.MAXHEIGHT/ysub ||
					kpxvidstate.vidres.y.datsamples != state.MAXHEIGHT/ysub)
				return false;
			else return true;
	}
	/**
	 * False while the resolution differs from the format dimensions; otherwise true only when the
	 * capture is smaller than the full sensor.
	 */
	protected boolean isCaptureAllEnabled (
			CameraState camstate, Kpxvidstate kpxvidstate)
	{
		IntevacMicrovistaState state = (IntevacMicrovistaState) camstate;

		final int xsub = state.subsample >> 8;
		final int ysub = state.subsample & 0xff;

		if (kpxvidstate.vidres.x.vidsamples != kpxvidstate.vidformat.xviddim[1] ||
				kpxvidstate.vidres.y.vidsamples != kpxvidstate.vidformat.yviddim[1])
			return false;
		else {
				if (kpxvidstate.vidres.x.vidsamples != state.MAXWIDTH/xsub ||
						kpxvidstate.vidres.x.datsamples != state.MAXWIDTH/xsub ||
						kpxvidstate.vidres.y.vidsamples != state.MAXHEIGHT/ysub ||
						kpxvidstate.vidres.y.datsamples != state.MAXHEIGHT/ysub)
				return true;
			else return false;
		}
	}
}
