/*
 * Adjustment panel for one camera model on a frame grabber: it builds trigger, exposure, rate and
 * resolution widgets beside a camera control panel, and for submodel 1559 a color and white
 * balance panel. It converts settings three ways: between the widget state in adjstate, the camera
 * state (shutterMode, scanMode, shutter speeds) and the grabber format fields PRINC, EXSYNC,
 * exsync and prin. formatToCameraAndWidgets decodes those fields into adjstate.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat encode the other way, through ratecalc,
 * which fits periods into 16-bit counts with a 3-bit shift, and then framemode. The arrays in
 * keeper, indexed by unit ID, carry state between panel instances: the constructor works on clones
 * of them and dispose writes them back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTM6760Adjust extends XCAPCaptureAdjustPanel implements
		MuiInputee {

	/**
	 * Holder shared by every panel instance; each of its arrays is indexed by getUnitID(), so
	 * settings outlive one panel.
	 */
	final PIXCIDXXPulnixTM6760Parms keeper = PIXCIDXXPulnixTM6760Parms.keeper;

	/**
	 * Working copy of the capture settings; it is also stored in captadjparms, so the superclass
	 * and this class share one object.
	 */
	PIXCIDXXPulnixTM6760State adjstate = null;

	MuiListInput lst_triginput, lst_videomode, lst_shutterMode;

	MuiDoxInput dox_trigmode;

	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
	 * them at a time.
	 */
	MuiNumInput ni_exposure, ni_framerate, ni_trigerate;

	MuiFlip flp_framerate;

	PulnixClass1Control pan_camctrl;

	/**
	 * submodel 1559 adds the color panel and Bayer widgets; model picks the step size in
	 * cameraToFormatAndWidgets.
	 */
	int model, submodel;

	MuiCard card, card0;

	MuiStdBtn btn_std;
	
	String camtitle;

	MuiBoxN box_trig;

	public PIXCIDXXPulnixTM6760Adjust(MuiFrame fr, Kpxlib pxlib,
			VideoImageObj videoimg, ImageVorkerVideo videoportI, int options,
			int model, int submodel, String camtitle) {
		super(fr, pxlib, videoimg, videoportI, true, options);
		this.camtitle = camtitle;
		this.submodel = submodel;
		this.model = model;

		// Options value 1 forces a fresh camera state; otherwise the state kept for this unit is
		// reused, and one is created if none exists.
		if (((options & 1) != 0)
				|| keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new PulnixTM6760State();

		// A saved adjstate is cloned, so widget edits reach keeper only when dispose stores them.
		if (((options & 1) == 0)
				&& keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXPulnixTM6760State) keeper.adjstate[getUnitID()]
					.clone();
		else
			captadjparms = adjstate = new PIXCIDXXPulnixTM6760State();

		// Options bit 4 rebuilds the serial parms; reused ones are marked open again when there is
		// a video image, unless ctrlmode is OFFLINE.
		if (((options & 4) != 0)
				|| keeper.camlinkparm[getUnitID()] == null)
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
					videoimg != null);
		else if (videoimg != null
				&& keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID()].open = 1;

		// The camera state is cloned here too; dispose reads the control panel's state back into
		// keeper.
		camstate = (PulnixTM6760State) keeper.camstate[getUnitID()].clone();
		// Without a video image the control panel gets the superclass's null serial parms and
		// control. Options value 0x40 passes NOSHOWANDTELL, and setHooks then calls showAndTell
		// instead.
		camctrl = pan_camctrl = new PulnixTM6760Control(
				this,
				(PulnixTM6760State) camstate,
				(videoimg != null) ? keeper.camlinkparm[getUnitID()]
						: nullPxlibCameraLinkSerialControlParms(),
				camtitle,
				"TM6760",
				(videoimg != null) ? new KxclibCamLinkSerialControl(pxlib,
						getUnitID()) : nullPxlibCameraLinkSerialControl(),
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL
						: 0);

		MoiFrases fs = new MoiFrases(getClass());

		// Binds to the camera state's shutterMode, not to adjstate; the item values 77, 65 and 80
		// are the 'M', 'A' and 'P' modes tested throughout this class.
		lst_shutterMode = new MuiListInput(this, new RefIntVar(((PulnixTM6760State)camstate).shutterMode), fs,
				"Camera Shutter Mode", MuiStyle.intWidth, true,
				32);
		lst_shutterMode.addItem(fs, "Manual Shutter", 77);
		lst_shutterMode.addItem(fs, "Async Shutter", 65);
		lst_shutterMode.addItem(fs, "Pulse Width", 80);
		lst_shutterMode.fixVar();
		lst_shutterMode.setTip(fs, "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Pulnix camera's manual for more information.");
		
		// Values 110, 97 and 105 are the normal, async and integrating modes used by the format
		// code. setMuiDisable always disables this list, and it is laid out only when
		// XXAP.okObscureEPIX() is true.
		lst_videomode = new MuiListInput(this, new RefIntVar(adjstate.videomode),
				fs, "Trigger Mode", MuiStyle.intWidth, true,
				32);
		lst_videomode.addItem(fs, "Normal", 110);
		lst_videomode.addItem(fs, "Asynchronous", 97);
		lst_videomode.addItem(fs, "Integrating", 105);
		lst_videomode.fixVar();

		// Values 115 (single shot) and 99 (continuous) are written to and read from PRINC bit
		// value 2.
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
		dox_trigmode.addItem(fs, "Single Shot", 115, true);
		dox_trigmode.addItem(fs, "Continuous", 99, true);
		dox_trigmode.fixVar();
		dox_trigmode
				.setTip(fs,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		// Values 110 (none), 43 (rising), 45 (falling) and 98 (Snap Button) drive PRINC bits 1 and
		// 0x10 in widgetsToCameraAndFormat.
		lst_triginput = new MuiListInput(this,
				new RefIntVar(adjstate.triginput), fs, "Trigger Input",
				MuiStyle.intWidth, true, 32);
		lst_triginput
				.addItem(fs, "None", 110);
		lst_triginput.addItem(fs, "Rising Edge",
				43);
		lst_triginput.addItem(fs, "Falling Edge",
				45);
		lst_triginput.addItem(fs, "Snap Button",
				"Button", 98);
		lst_triginput.fixVar();
		lst_triginput
				.setTip(fs,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

		// These bounds hold only until setMuiConstraints replaces them with bounds built from
		// adjstate.pixcistep.
		ni_exposure = new MuiNumInput(
				this,
				fs,
				"Controlled Exposure",
				null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(0.03279763857002296, Math.pow(2,
						16)
						* Math.pow(2, 7)
						* 1.0
						/ 30.49),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15,
						2, 2),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
		ni_exposure
				.setTip(fs,
						"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		// Provisional range; setMuiConstraints resets it to minfps(vidstate) up to
		// adjstate.maxframerate.
		ni_framerate = new MuiNumInput(this, fs, "Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005,
						15.0),
				new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
						786438, 262144,
						262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth,
				-1069481952);
		ni_framerate
				.setTip(fs,
						"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Shares adjstate.framerate with ni_framerate, so both widgets always show the same value.
		ni_trigerate = new MuiNumInput(this, fs, "Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.005,
						15.0),
				new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
						786528, 32,
						262144), new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth, -1069481952);
		ni_trigerate
				.setTip(fs,
						"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		btn_std = new MuiStdBtn(this, 4194304, 64);

		// ni_sharpen and lst_bayeralg stay null unless this branch runs, so the layout below
		// checks them for null.
		if (submodel == 1559) {
			pan_whitebalance2 = new WhiteBalance2Panel(pan_camctrl, pxlib,
					videoimg, videoportI, keeper.wbparm[getUnitID()],
					513);
			addBayerSharpenWidget(fs);
			addBayerAlgWidget(fs);
		}

		// setMuiDisable picks key 116 (trigger period) for edge triggers and key 102 (frame rate)
		// otherwise.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);
		flp_framerate.addFlip(116, ni_trigerate);

		// Reads every widget into adjstate with a null source, then sets which widgets are enabled
		// before the layout is built.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN bn = new MuiBoxN(fs, "Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
		AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		if(XXAP.okObscureEPIX()) AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videomode);
		AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
				MuiStyle.getScaledVerticalInsets(50));
		// Kept so snapExsyncParameters can pass the trigger box.
		box_trig = bn;

		bn = new MuiBoxN(fs, "Resolution", new GridBagLayout(), 3407872);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
		AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle
						.getScaledVerticalInsets());
		AwtX.gridBagAdd(bn, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoisub);

		// The card names "Capt" and "Trig" must match the names setMuiDisable passes to setCard.
		card0 = new MuiCard(393216);
		card0.addCard(fs, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fs, "Res", "Capt Res", bn);
		card0.addCard(fs, "Trig", "Capt Trig", box_trig);

		MuiBorderPanel camconfigp = new MuiBorderPanel(null, null, card0, null,
				box_live);

		card = new MuiCard(1310720);
		card.addCard(fs, "Capt", new MuiBox1(fs, "Capture", camconfigp));
		card.addCard(fs, "Preset", pan_saved);
		if (pan_whitebalance2 != null)
			card.addCard(fs, "Color", new MuiBox1(fs, "Color & White Balance",
					pan_whitebalance2));

		swingSetLayout(new BorderLayout());
		// Titled with the board name when there is no video image, otherwise with the configured
		// model's name.
		swingAdd("Center", new MuiBox1(videoimg == null ? pxlib.getBoardName()
				: pxlib.modelName(
						pxlib.getConfModel(videoimg.getUnitID()),
						true), card));
		swingAdd("East", new MuiBox1(camtitle, pan_camctrl));
		pack();
		setDefaultLocation();
		setVisible(true);
		// With options value 0x40 the hooks are not set here; the setHooks override runs
		// showAndTell first and then sets them.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	protected void setHooks() {
		if ((_options & 0x40) != 0
				&& pan_camctrl instanceof PulnixTM6760Control)
			((PulnixTM6760Control) pan_camctrl).showAndTell();

		super.setHooks();
	}

	/**
	 * Writes state back to keeper before the control panel is disposed, since its state is read
	 * from that panel. A ClassCastException leaves the stored camera state as it was. Serial parms
	 * are stored only when their class matches the stored ones by name, so a null placeholder
	 * never replaces real parms.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				keeper.camstate[getUnitID()] = (PulnixTM6760State) pan_camctrl.getCameraState();
			} catch (ClassCastException c) {
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
					keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl
						.getRS232Parms();
			keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM6760State) adjstate
					.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();

		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	protected void snapExsyncParameters(RefString ret, Object[] args) {
		// Gives the superclass the trigger box and the shutter list for its snapshot.
		snapParameters(ret, args, box_trig, lst_shutterMode);
	}

	/**
	 * src names the widget that changed, and only that rate widget is read. With a null source
	 * both are read, and ni_trigerate is read last, so its value wins: framerate 10 then trigerate
	 * 12 leaves adjstate.framerate at 12.
	 */
	void getMuiInput(Object src) {
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.videomode = lst_videomode.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		
		super.getMuiInput(src);
	}

	void setMuiInput() {
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		// Both rate widgets get the same value, which keeps them in step with the shared field.
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		lst_videomode.updateVar(adjstate.videomode);
		dox_trigmode.updateVar(adjstate.trigmode);
		lst_shutterMode.updateVar(((PulnixTM6760State)camstate).shutterMode);
		super.setMuiInput();
	}

	/**
	 * Exposure is in milliseconds and pixcistep in seconds, so the bounds run from 2 steps to 2^23
	 * steps. With pixcistep 6.352029473416756e-05 that is about 0.127 ms up to about 532,850 ms.
	 */
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
		PulnixTM6760State m = (PulnixTM6760State) camstate;

		final double minCoarsePeriod = 2000 * adjstate.pixcistep, maxCoarsePeriod =
			Math.pow(2, 16)
					* Math.pow(2, 7)
					* 1000.0 * adjstate.pixcistep;
		// minreqfps is the rate at the longest period the registers hold, which depends on the
		// current exsync count.
		final double minreqfps = minfps(vidstate), masterfps = adjstate.maxframerate;

		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minCoarsePeriod,
				maxCoarsePeriod));
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minreqfps,
				masterfps));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minreqfps,
				masterfps));

		// Clamps the stored values too, so ratecalc never sees an exposure or rate outside the new
		// widget ranges.
		adjstate.exposure = Math
				.min(maxCoarsePeriod, Math.max(minCoarsePeriod,
						adjstate.exposure));
		adjstate.framerate = Math.min(masterfps, Math.max(minreqfps,
				adjstate.framerate));

		super.setMuiConstraints(camstate, vidstate);
	}

	/**
	 * Enabling follows shutterMode: 'M' (77) disables the trigger widgets, and exposure is enabled
	 * only in 'P' (80).
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
		PulnixTM6760State m = (PulnixTM6760State) camstate;

		lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Enabled states are captured before the changes below, so newly enabled widgets can be
		// detected.
		boolean
		        da6 = lst_triginput.getActive(), da7 = ni_framerate.getActive(), da8 = ni_exposure.getActive(), da9 = dox_trigmode
		                .getActive(), da10 = ni_trigerate.getActive();

		boolean osa = pan_camctrl.isChannelOpenOrOffline();

		lst_triginput
				.setActive(osa &&
						m.shutterMode != 77, 0);
		// The frame rate is editable only with no trigger input and the continuous bit (value 2)
		// set in PRINC.
		ni_framerate
				.setActive(osa
						&& m.shutterMode != 77
						&& adjstate.triginput == 110
						&& (vidstate.xcdxxformat.PRINC & 2) != 0, 0);
		ni_exposure.setActive(osa
				&& m.shutterMode == 80, 0);
		dox_trigmode.setActive(osa &&
				m.shutterMode != 77,
				   0);
		lst_videomode.setActive(false, 0);
		// Unlike the others, the retrigger period ignores whether the channel is open; it depends
		// only on an edge trigger being chosen.
		ni_trigerate.setActive(
				adjstate.triginput == 43
						|| adjstate.triginput == 45,
				0);

		// Edge triggers (43, 45) show the retrigger period; any other input shows the frame rate.
		flp_framerate.setFlip(adjstate.triginput != 43
				&& adjstate.triginput != 45 ? 102
				: 116);

		// automatically switch to the card presenting any newly enabled
		// widgets.
		if ((!da6 && lst_triginput.getActive()) || (!da7 && ni_framerate.getActive()) ||
				(!da8 && ni_exposure.getActive()) || (!da9 && dox_trigmode.getActive()) ||
					(!da10 && ni_trigerate.getActive()))
			try {
					// setCard may throw IllegalArgumentException; it is caught, so only the tab
					// switch is skipped.
					if (card != null && card0 != null) {
							card.setCard("Capt");
							card0.setCard("Trig");
							}
				} catch (IllegalArgumentException x) {
				}

		super.setMuiDisable(camstate, vidstate);

	}

	// convert camera and dxd configs to local config
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		PulnixTM6760State m = (PulnixTM6760State) camstate;

		// PRINC value 2 means continuous; the switch below can overwrite this choice.
		if ((vidstate.xcdxxformat.PRINC & 2) == 0)
			adjstate.trigmode = 115;
		else
			adjstate.trigmode = 99;

		// PRINC value 8 marks normal mode and value 0x4000 integrating mode, which takes
		// precedence.
		if ((vidstate.xcdxxformat.PRINC & 8) == 0)
			adjstate.videomode = 97;
		else
			adjstate.videomode = 110;
		if ((vidstate.xcdxxformat.PRINC & 0x4000) != 0)
			adjstate.videomode = 105;

		// exsync and prin are read as unsigned 16-bit counts, and the shift is PRINC bits 7 to 9.
		// Example: exsync 1000, prin 15000, shift 1 and pixcistep 6.352e-05 give periods of 0.127
		// s and 1.906 s, so the frame rate is about 0.492 per second.
		int EXSYNC = 0xffff & vidstate.xcdxxformat.exsync, PRIN = 0xffff & vidstate.xcdxxformat.prin, PRINC = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;

		final double exsyncperiod = EXSYNC * adjstate.pixcistep
				* Math.pow(2, PRINC), prinperiod = PRIN * adjstate.pixcistep
				* Math.pow(2, PRINC);

		adjstate.framerate = 1 / (exsyncperiod + prinperiod);
		// Defaults to one step in milliseconds; a nonzero 'A' or 'M' shutter speed replaces it, so
		// speed 500 gives 2.0 ms.
		adjstate.exposure = 1000.0 * adjstate.pixcistep;
		if (m.shutterMode == 65 || m.shutterMode == 77) // 'A' or 'M'
			if (shutterSpeed(m) != 0)
				adjstate.exposure = 1000.0 / shutterSpeed(m);
		if (m.shutterMode == 80) // 'P'
				adjstate.exposure = exsyncperiod * 1000.0;
		// In integrating mode with no shutter speed, the exposure is the exsync period.
		if ((vidstate.xcdxxformat.PRINC & 0x4000) != 0 && shutterSpeed(m) == 0)
			adjstate.exposure = exsyncperiod * 1000.0;

		// Bits 0, 1 and 4 of PRINC have only these eight combinations, so triginput and trigmode
		// are always set here. Cases 3 and 19 also read back as single shot.
		switch (vidstate.xcdxxformat.PRINC & 0x13) {
		case 0:
		case 16:
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
		case 1:
		case 3:
			adjstate.triginput = 43;
			adjstate.trigmode = 115;
			break;
		case 2:
		case 18:
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		case 17:
		case 19:
			adjstate.triginput = 45;
			adjstate.trigmode = 115;
			break;
		}

		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	// convert default local config to camera and dxd configs
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		// Per scan mode this sets line count, step size and top rate. Any scanMode not listed
		// keeps the 30:30 pixel aspect, pixcistep 6.352029473416756e-05 and the previous yviddim
		// and maxframerate.
		PulnixTM6760State m = (PulnixTM6760State) camstate;

		vidstate.vidformat.pixelwidth[0] = 30;
		vidstate.vidformat.pixelwidth[1] = 1;
		vidstate.vidformat.pixelheight[0] = 30;
		vidstate.vidformat.pixelheight[1] = 1;

		adjstate.pixcistep = 6.352029473416756e-05;
		switch (m.scanMode) {
		case (484):
			vidstate.vidformat.yviddim[1] = 484;
			adjstate.maxframerate = 30;
			break;

		case (242):
			vidstate.vidformat.yviddim[1] = 242;
			adjstate.pixcistep = 3.176014736708378e-05;
			adjstate.maxframerate = 120;
			vidstate.vidformat.pixelwidth[0] = 30;
			// Pixel height 60 against width 30 gives a 1:2 pixel aspect for the 242-line mode.
			vidstate.vidformat.pixelheight[0] = 60;
			break;

		case (66020):
			vidstate.vidformat.yviddim[1] = 484;
			adjstate.pixcistep = 3.176014736708378e-05;
			adjstate.maxframerate = 60;
			break;

		case (200):
			vidstate.vidformat.yviddim[1] = 200;
			adjstate.pixcistep = 3.176014736708378e-05;
			adjstate.maxframerate = 120;
			break;
		}

		// This model check overrides the step size for every scan mode.
		if (fpgaCL2E1Series(model)) {
			adjstate.pixcistep = 4.096e-05;
		}

		vidstate.xcdxxformat.EXSYNC |= 2; // always

		if (m.shutterMode == 77) // 'M'
		{
			// manual shutter: no external trigger, single shot
			adjstate.videomode = 110;
			vidstate.xcdxxformat.PRINC |= 8;
			adjstate.triginput = 110;
			adjstate.trigmode = 115;
			vidstate.xcdxxformat.PRINC &= ~3; // FIELDTRIG & FIELDSEQ
		}

		vidstate.xcdxxformat.PRINC |= 4; // REFRESH always

		// 'A' and 'P' run the camera asynchronously, so the normal-mode bit (value 8) is cleared.
		if (m.shutterMode == 65 || m.shutterMode == 80) // 'A' or 'P'
		{
			adjstate.videomode = 97; // ASYNC
			vidstate.xcdxxformat.PRINC &= ~8;
		}

		if (adjstate.videomode == 105)
		// video in integrating mode only if manual or asynch speed is 0.
		if (shutterSpeed(m) != 0)
			adjstate.videomode = 110;

		// ratecalculation (exposure time) depends on videomode being correct
		if (m.shutterMode == 65 || m.shutterMode == 77) // 'A' or 'M'
		if (shutterSpeed(m) != 0)
			adjstate.exposure = 1000.0 / shutterSpeed(m);

		// ratecalc reads videomode and shutterMode set above, and framemode reads the PRINC bits
		// ratecalc leaves, so this order matters.
		ratecalc(camstate, vidstate);

		framemode(vidstate);

		super.cameraToFormatAndWidgets(camstate, vidstate);

	}

	// convert local config to camera and dxd configs
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
			Object src) {
		PulnixTM6760State m = (PulnixTM6760State) camstate;

		// PRINC and EXSYNC are rebuilt from zero on each call, so only bits set below survive.
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;

		vidstate.xcdxxformat.PRINC |= 4; // REFRESH always
		vidstate.xcdxxformat.EXSYNC |= 2; // always
		vidstate.xcdxxformat.PRINC |= 64; // always
		// single shot without a trigger input: adjust whichever setting
		// the user did not just change
		if ((adjstate.trigmode == 115)
				&& (adjstate.triginput == 110)) {
			// Example: with single shot and no input, choosing None in the list turns on
			// continuous mode; any other change selects the Snap Button input instead.
			if (src == lst_triginput)
				adjstate.trigmode = 99;
			else
				adjstate.triginput = 98;
		}
		// choosing a trigger input selects single shot
		if (src == lst_triginput && pxlib != null)
			if (adjstate.triginput != 110)
				adjstate.trigmode = 115;

		// Choosing continuous clears the trigger input, so continuous and an external trigger
		// never stay selected together.
		if (src == dox_trigmode && pxlib != null)
			if (adjstate.trigmode == 99)
				adjstate.triginput = 110;

		if (adjstate.trigmode == 99)
			vidstate.xcdxxformat.PRINC |= 2; // continuous mode

		if (adjstate.videomode == 105)
		// video in integrating mode only if manual or asynch speed is 0.
		if (shutterSpeed(m) != 0)
			adjstate.videomode = 110;

		if (adjstate.videomode == 110)
			vidstate.xcdxxformat.PRINC |= 8; // normal mode
		if (adjstate.videomode == 105) {
			vidstate.xcdxxformat.PRINC |= 8;
			vidstate.xcdxxformat.PRINC |= 0x4000; // integrating mode
		}

		// Editing exposure resets the rate to the maximum, so ratecalc shrinks prin to the
		// shortest period left over after the exposure.
		if (src == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;
		// ratecalculation (exposure duration) depends on videomode being
		// correct
		ratecalc(camstate, vidstate);

		// Must follow ratecalc, which uses triginput but only touches the shift bits; edge inputs
		// and Snap Button clear bit 1.
		switch (adjstate.triginput) {
		case 43:
			vidstate.xcdxxformat.PRINC |= 1; // triggered mode
			vidstate.xcdxxformat.PRINC &= ~0x10; // rise edge
			vidstate.xcdxxformat.PRINC &= ~2;
			break;
		case 45:
			vidstate.xcdxxformat.PRINC |= 1; // triggered mode
			vidstate.xcdxxformat.PRINC |= 0x10; // fall edge
			vidstate.xcdxxformat.PRINC &= ~2;
			break;
		case 110:
			vidstate.xcdxxformat.PRINC &= ~1; // not triggered
			break;
		case 98:
			vidstate.xcdxxformat.PRINC &= ~1; // not triggered
			vidstate.xcdxxformat.PRINC &= ~2;
			break;
		}

		// Stores the rate after ratecalc has quantized it, so the format matches the register
		// counts.
		vidstate.vidformat.is.framerate = IntX.doubleToRatio(
				adjstate.framerate, 1 << 30, 0);

		// framemode runs last because it reads the finished PRINC bits and trigmode.
		framemode(vidstate);

		super.widgetsToCameraAndFormat(camstate, vidstate, src);
	}

	// calculate correct (quantized) rates, shifts, etc.
	// exposure duration calculation depends on videomode being correct
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
		PulnixTM6760State m = (PulnixTM6760State) camstate;

		int minprin = 1;
		int PRINC = 0;
		// Only the shift field (bits 7 to 9) and the low 16 bits of prin and exsync are cleared;
		// the other PRINC bits set by the caller are kept.
		vidstate.xcdxxformat.PRINC &= ~0x0380;

		vidstate.xcdxxformat.prin &= ~0xffff;

		vidstate.xcdxxformat.EXSYNC &= ~0;
		vidstate.xcdxxformat.exsync &= ~0xffff;

		double exsyncperiod = 1, prinperiod = 1;
		// With a manual shutter no periods are computed, and both counts end up as 1.
		if (m.shutterMode != 77) // 'M'
		{
			double maxfps = adjstate.maxframerate;
			adjstate.framerate = Math.min(adjstate.framerate, maxfps);

			// Exposure is kept in milliseconds and converted to seconds; periods below are counted
			// in pixcistep units.
			double exposure_time = adjstate.exposure / 1000.0;
			double extratime = adjstate.pixcistep;
			if (adjstate.videomode == 105) // integrating: round exposure up to whole steps
			{
				extratime = adjstate.pixcistep;
				exposure_time = Math
						.ceil(exposure_time / adjstate.pixcistep)
						* adjstate.pixcistep;
				if (exposure_time < extratime)
					exposure_time = extratime;
			}

			// Example: pixcistep 6.352029473416756e-05, exposure 10 ms and rate 30 give exsync
			// about 157.4 steps and a frame of about 524.8 steps, so prin is about 367.3 and the
			// rate stays 30.
			exsyncperiod = Math.max(exposure_time, 0) / adjstate.pixcistep;
			prinperiod = Math.max(1 / (adjstate.pixcistep * adjstate.framerate)
					- exsyncperiod, minprin);

			if (m.shutterMode == 65) // 'A'
			{
				// Async mode requires an exsync of at least 2 steps.
				exsyncperiod = Math.max(exsyncperiod, 2);
			}

			// The rate is recomputed from the counts, so a requested rate that is too high for the
			// exposure drops to what fits.
			adjstate.framerate = 1 / ((prinperiod + exsyncperiod) * adjstate.pixcistep);

			// halve both periods until they fit in 16 bits, up to a shift of 7
			while ((PRINC < 7)
					&& ((((int) exsyncperiod) > 0xffff)
							|| (((int) prinperiod) > 0xffff))) {
				// Example: exposure 10000 ms at the step above is about 157,430 steps; two
				// halvings give about 39,358 and shift 2, and prin of 1 becomes 0.25 and is raised
				// to 1 below.
				exsyncperiod /= 2;
				prinperiod /= 2;
				PRINC++;
			}

			// The loop stops at PRINC 7, the top of its 3-bit field; when a shift of 7 is not
			// enough, saturate both counts at 0xffff.
			if (PRINC >= 7) {
				PRINC = 7;
				exsyncperiod = Math.min(exsyncperiod, 0xffff);
				prinperiod = Math.min(prinperiod, 0xffff);
			}
		}

		// with a trigger input, use the shortest period after the exposure
		if (adjstate.triginput != 110)
			prinperiod = 1;

		// Both counts are at least 1, including after halving or on the manual path.
		prinperiod = Math.max(prinperiod, 1);
		exsyncperiod = Math.max(exsyncperiod, 1);

		// Counts up to 0xffff are stored in a short; readers here mask with 0xffff to recover them
		// unsigned.
		vidstate.xcdxxformat.exsync = (short) IntX.round(exsyncperiod);
		vidstate.xcdxxformat.prin = (short) IntX.round(prinperiod);
		vidstate.xcdxxformat.PRINC |= PRINC << 7;
	}

	// shutter speed of the current shutter mode
	private int shutterSpeed(PulnixTM6760State m) {
		if (m.shutterMode == 65)
			return m.AShutter;
		else if (m.shutterMode == 77)
			return m.MShutter;
		else
			return 0;
	}

	/**
	 * Frame rate when the exposure is added to the top rate's period; maxframerate 30 and exposure
	 * 10 ms give about 23.08.
	 */
	private double maxfps(Kpxvidstate vidstate) {
		PulnixTM6760State m = (PulnixTM6760State) camstate;
		return 1 / (1 / adjstate.maxframerate + adjstate.exposure
				/ 1000.0);
	}

	/**
	 * Rate at the longest frame the registers allow: the current exsync plus prin 65535 at shift
	 * 7. At pixcistep 6.352e-05 the prin part alone is about 532.8 s.
	 */
	private double minfps(Kpxvidstate vidstate) {
		PulnixTM6760State m = (PulnixTM6760State) camstate;
		int EXSYNC = 0xffff & vidstate.xcdxxformat.exsync, PRINC = (vidstate.xcdxxformat.PRINC & 0x0380) >> 7;
		final double delay = EXSYNC * adjstate.pixcistep * Math.pow(2, PRINC), maxp = (Math
				.pow(2, 16) - 1)
				* adjstate.pixcistep
				* Math.pow(2, 7);
		return 1 / (delay + maxp);
	}

	// determine correct mode
	private void framemode(Kpxvidstate vidstate) {
		// Mask 11 tests bits 1, 2 and 8, and mask 10 tests bits 2 and 8. Normal mode gives 1;
		// triggered gives 8 if continuous or 2 if single shot; untriggered continuous gives 1 and
		// untriggered single shot 4. When a triggered case has another trigmode, the field is left
		// unchanged.
		if ((vidstate.xcdxxformat.PRINC & 8) == 8)
			vidstate.vidformat.is.fieldperiodicity = 1;
		else if (((vidstate.xcdxxformat.PRINC & 11) == 1)
				&& adjstate.trigmode == 99)
			vidstate.vidformat.is.fieldperiodicity = 8;
		else if (((vidstate.xcdxxformat.PRINC & 11) == 1)
				&& adjstate.trigmode == 115)
			vidstate.vidformat.is.fieldperiodicity = 2;
		else if ((vidstate.xcdxxformat.PRINC & 10) == 2)
			vidstate.vidformat.is.fieldperiodicity = 1;
		else if ((vidstate.xcdxxformat.PRINC & 10) == 0)
			vidstate.vidformat.is.fieldperiodicity = 4;
	}

	class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

		public WhiteBalance2Panel(CameraControlPanel camctrl, Kpxlib pxlib,
				VideoImageObj videoimg, ImageVorkerVideo videoportI,
				PIXCIDXXWhiteBalanceParms wbparm, int options) {
			super(camctrl, pxlib, videoimg, videoportI, wbparm, options
					| 0);
		}

		/**
		 * A triplet of -1 ends the enumeration. Otherwise byte 0 picks bp.arg[0] unless options
		 * has value 0x200, and r times _ncqmodes() plus g picks the white balance preset.
		 */
		protected boolean enumModeParms(int index,
				PIXCIDXXWhiteBalanceParms.WBC m) {
			if (indexToTriplet(index) == -1)
				return false;
			final int r = 0xff & indexToTriplet(index) >> 16, g = 0xff & indexToTriplet(index) >> 8, b = 0xff & indexToTriplet(index);
			m.vidimage = new Kpxvidimage();

			if ((options & 0x200) == 0)
				switch (b) {
				case 0:
					m.vidimage.bp.arg[0] = 27;
					break;
				case 1:
					m.vidimage.bp.arg[0] = 51;
					break;
				case 2:
					m.vidimage.bp.arg[0] = 15;
					break;
				case 3:
					m.vidimage.bp.arg[0] = 18;
					break;
				case 4:
					m.vidimage.bp.arg[0] = 0;
					break;
				}

			// Odd cases 3, 5 and 7 repeat the preceding even case with color space mode 1 and
			// saturation 1.1 (110).
			switch (r * _ncqmodes() + g) {
			case 2:
				m.vidimage.wb.brightreference[0][0] = 222;
				m.vidimage.wb.brightreference[0][1] = 505;
				m.vidimage.wb.brightreference[0][2] = 531;
				m.vidimage.wb.brighttarget[0][0] = 531;
				m.vidimage.wb.darkreference[0][0] = 0;
				m.vidimage.wb.gamma[0][0] = 1000;
				m.saturation = 100;
				m.vidimage.cs.mode = 0;
				m.vidimage.cs.order = 1;
				m.vidimage.wb.mode = 3;
				break;

			case 3:
				m.vidimage.wb.brightreference[0][0] = 222;
				m.vidimage.wb.brightreference[0][1] = 505;
				m.vidimage.wb.brightreference[0][2] = 531;
				m.vidimage.wb.brighttarget[0][0] = 531;
				m.vidimage.wb.darkreference[0][0] = 0;
				m.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(m.csintorgb, 1.1, 1.0);
				m.saturation = 110;
				m.vidimage.cs.mode = 1;
				m.vidimage.cs.order = 1;
				m.vidimage.wb.mode = 3;
				break;

			case 4:
				m.vidimage.wb.brightreference[0][0] = 496;
				m.vidimage.wb.brightreference[0][1] = 818;
				m.vidimage.wb.brightreference[0][2] = 450;
				m.vidimage.wb.brighttarget[0][0] = 818;
				m.vidimage.wb.gamma[0][0] = 1000;
				m.saturation = 100;
				m.vidimage.cs.mode = 0;
				m.vidimage.cs.order = 1;
				m.vidimage.wb.mode = 3;
				break;

			case 5:
				m.vidimage.wb.brightreference[0][0] = 496;
				m.vidimage.wb.brightreference[0][1] = 818;
				m.vidimage.wb.brightreference[0][2] = 450;
				m.vidimage.wb.brighttarget[0][0] = 818;
				m.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(m.csintorgb, 1.1, 1.0);
				m.saturation = 110;
				m.vidimage.cs.mode = 1;
				m.vidimage.cs.order = 1;
				m.vidimage.wb.mode = 3;
				break;

			case 6:
				m.vidimage.wb.brightreference[0][0] = 1005;
				m.vidimage.wb.brightreference[0][1] = 967;
				m.vidimage.wb.brightreference[0][2] = 425;
				m.vidimage.wb.brighttarget[0][0] = 1006;
				m.vidimage.wb.darkreference[0][0] = 0;
				m.vidimage.wb.gamma[0][0] = 1000;
				m.saturation = 100;
				m.vidimage.cs.mode = 0;
				m.vidimage.cs.order = 1;
				m.vidimage.wb.mode = 3;
				break;

			case 7:
				m.vidimage.wb.brightreference[0][0] = 1005;
				m.vidimage.wb.brightreference[0][1] = 967;
				m.vidimage.wb.brightreference[0][2] = 425;
				m.vidimage.wb.brighttarget[0][0] = 1006;
				m.vidimage.wb.darkreference[0][0] = 0;
				m.vidimage.wb.gamma[0][0] = 1000;
				setSaturationAndBrightness(m.csintorgb, 1.1, 1.0);
				m.saturation = 110;
				m.vidimage.cs.mode = 1;
				m.vidimage.cs.order = 1;
				m.vidimage.wb.mode = 3;
				break;

			default:
				m.vidimage.cs.mode = 0;
				m.vidimage.cs.order = 1;
				m.vidimage.wb.mode = 0;
				m.vidimage.wb.gamma[0][0] = 1000;
				m.saturation = 100;
				break;
			}

			// The correction matrix is identity unless color space mode is nonzero and saturation
			// is exactly 100, in which case it copies csintorgb.
			if (m.vidimage.cs.mode == 0)
				setIdentity(m.ccintorgb);
			else if (m.saturation != 100)
				setIdentity(m.ccintorgb);
			else
				LinearAlgebra.copy(m.ccintorgb, m.csintorgb);

			// Copies channel 0's values across all three components for channels 0 and 1, so each
			// preset only needs to set channel 0.
			for (int chan = 0; chan < 2; chan++) {
				m.vidimage.wb.gamma[chan][0] = m.vidimage.wb.gamma[chan][1] = m.vidimage.wb.gamma[chan][2] = m.vidimage.wb.gamma[0][0];
				m.vidimage.wb.darkreference[chan][0] = m.vidimage.wb.darkreference[chan][1] = m.vidimage.wb.darkreference[chan][2] = m.vidimage.wb.darkreference[0][0];
				m.vidimage.wb.brighttarget[chan][0] = m.vidimage.wb.brighttarget[chan][1] = m.vidimage.wb.brighttarget[chan][2] = m.vidimage.wb.brighttarget[0][0];
				m.vidimage.wb.brightreference[chan][0] = m.vidimage.wb.brightreference[0][0];
				m.vidimage.wb.brightreference[chan][1] = m.vidimage.wb.brightreference[0][1];
				m.vidimage.wb.brightreference[chan][2] = m.vidimage.wb.brightreference[0][2];
			}

			return true;
		}

	}
	public void muiAction(Object invoker, Object arg, Object obj) {

		// The shutter list mirrors the control panel's own list; forwarding to that panel and
		// returning skips getMuiInput for this widget.
		if (invoker == lst_shutterMode) {
			pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get()); 
			pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null, null);
			return;
		} 
		// Passing the invoker as src makes getMuiInput read only the rate widget that changed.
		if (invoker instanceof MuiInput) getMuiInput(invoker);
		super.muiAction1(invoker, arg);
			
	}

}
