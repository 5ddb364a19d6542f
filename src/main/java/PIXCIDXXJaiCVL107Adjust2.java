/*
 * Drives the capture-adjust panel for a line-scan camera on an imaging board, keeping widget
 * values, a serial camera-control panel and the board's video format in step. Board-side settings
 * live in adjstate and camera-side settings in camstate. Both are cloned from the static
 * PIXCIDXXJaiCVL107Parms.keeper in the constructor and cloned back in dispose. Three translation
 * paths connect them. widgetsToCameraAndFormat encodes widgets into PRINC bits and counters,
 * cameraToFormatAndWidgets applies camera state, and formatToCameraAndWidgets decodes counters
 * back into adjstate. Each path ends with the superclass call and then uploadCameraToFormat, which
 * copies the camera's command stream into the format.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXJaiCVL107Adjust2 extends XCAPCaptureAdjustPanel
		implements MuiInputee {

	MuiListInput lst_triggerOrigin;
	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_ydim;
	MuiListInput lst_triggerinput;
	MuiListInput lst_vertinput;

	/**
	 * Same object as the inherited captadjparms, so the superclass sees every change made here.
	 * Because it is a clone, the keeper's copy changes only in dispose.
	 */
	PIXCIDXXJaiCVL107State adjstate;
	JaiCVL107Control pan_camctrl;

	int submodel;

	/**
	 * card holds the top-level tabs and card0 the capture sub-tabs. setMuiDisable selects tabs by
	 * the names added in the constructor, so renaming a tab must be done in both places.
	 */
	MuiCard card, card0;

	public PIXCIDXXJaiCVL107Adjust2(MuiFrame mf, Kpxlib kpxlib,
			VideoImageObj vio, ImageVorkerVideo video, int flags,
			int submodel, String strName) {
		super(mf, kpxlib, vio, video, true, flags);

		// Flag bit 1 discards the saved adjstate and camstate for this unit, and bit 4 discards
		// the three saved serial parameter sets. Otherwise the keeper's entries at getUnitID() are
		// reused, or created when null.
		this.submodel = submodel;

		/*
		 * Keep track of saved parameters.
		 */
		if ((flags & 1) == 0
				&& PIXCIDXXJaiCVL107Parms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXJaiCVL107State) PIXCIDXXJaiCVL107Parms.keeper.adjstate[getUnitID()]
					.clone();
		else
			captadjparms = adjstate = new PIXCIDXXJaiCVL107State(submodel);

		/*
		 * Initial default for camstate.
		 */
		if ((flags & 1) != 0
				|| PIXCIDXXJaiCVL107Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXJaiCVL107Parms.keeper.camstate[getUnitID()] = new JaiCVL107State();

		/*
		 * Initial defaults for rxtxparms.
		 */
		if ((flags & 4) != 0
				|| PIXCIDXXJaiCVL107Parms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXJaiCVL107Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		// camlinkparm serves the board's Camera Link serial when a video object exists; clserparm,
		// below, serves the COM path used when vio is null.
		if ((flags & 4) != 0
				|| PIXCIDXXJaiCVL107Parms.keeper.camlinkparm[getUnitID()] == null)
			PIXCIDXXJaiCVL107Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(
					vio != null);
		if ((flags & 4) != 0
				|| PIXCIDXXJaiCVL107Parms.keeper.clserparm[getUnitID()] == null)
			PIXCIDXXJaiCVL107Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms(
					"EPX", 8);

		/*
		 * Copy local
		 */
		camstate = (JaiCVL107State) PIXCIDXXJaiCVL107Parms.keeper.camstate[getUnitID()]
				.clone();
		// The serial link depends on vio: null picks a COM serial control with clserparm,
		// otherwise the board's Camera Link serial on this unit with camlinkparm. camctrl and
		// pan_camctrl refer to the same panel, and flag bit 0x40 passes NOSHOWANDTELL to it.
		camctrl = pan_camctrl = new JaiCVL107Control(
				this,
				(JaiCVL107State) camstate,
				(vio == null
						? PIXCIDXXJaiCVL107Parms.keeper.clserparm[getUnitID()]
						: PIXCIDXXJaiCVL107Parms.keeper.camlinkparm[getUnitID()]),
				strName,
				"",
				((vio == null) ? new CamLinkCOMSerialControl("EPX", 8)
						: new KxclibCamLinkSerialControl(kpxlib, getUnitID())),
				"NoRestartCont,NoBurstEPS,No10BitDualChan", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases mf2 = new MoiFrases(getClass());

		// Trigger origin
		lst_triggerOrigin = new MuiListInput(this, new RefIntVar(
				((JaiCVL107State) camstate).triggerOrigin), mf2,
				"Camera Trigger Origin", MuiStyle1.intWidth, true,
				32);
		// The int given to addItem is what the bound variable holds, so elsewhere 105 means
		// Internal Clock and 120 means External.
		lst_triggerOrigin.addItem(mf2, "Internal Clock",
				105);
		lst_triggerOrigin.addItem(mf2, "External",
				120);
		lst_triggerOrigin.fixVar();
		lst_triggerOrigin
				.setTip(
						mf2,
						"Camera's operating mode; a duplicate of the Trigger Origin control for convenience. See the Jai camera's manual for more information.");

		// trigger input
		lst_triggerinput = new MuiListInput(this,
				new RefIntVar(adjstate.triginput), mf2, "H Trigger Input",
				MuiStyle1.intWidth, true, 32);
		// 110, 43 and 45 are the values that ratecalc, setMuiDisable and the PRINC encoders test
		// for None, Rising Edge and Falling Edge.
		lst_triggerinput.addItem(mf2, "None",
				110);
		lst_triggerinput.addItem(mf2, "Rising Edge",
				43);
		lst_triggerinput.addItem(mf2, "Falling Edge",
				45);
		lst_triggerinput.fixVar();
		lst_triggerinput
				.setTip(
						mf2,
						"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

		// V drive
		lst_vertinput = new MuiListInput(this,
				new RefIntVar(adjstate.vert), mf2, "V Drive",
				MuiStyle1.intWidth, true, 32);
		// Mastered (109) sets PRINC bit 0x8000 in widgetsToCameraAndFormat; Slaved (115) clears
		// it.
		lst_vertinput.addItem(mf2, "Mastered",
				109);
		lst_vertinput.addItem(mf2, "Slaved",
				115);
		lst_vertinput.fixVar();
		lst_vertinput
				.setTip(
						mf2,
						"Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

		// controlled line rate
		ni_linerate = new MuiNumInput(this, mf2, "Controlled Line Rate", null,
				new RefDblVar(adjstate.linerate), new MoiConstraintDblFreq(
						0.003, 58000.),
				new MoiStrDblFreq(102, 3,
						MuiStyle1.intWidth,
						786438,
						262144,
						262144), new MoiIncDecDbl(
						1.), MuiStyle1.intWidth, -1069481952);
		// The widget accepts 0.003 Hz to 58000 Hz, but ratecalc further caps the rate at
		// adjstate.maxlinerate (19047 Hz by default) before computing counters.
		ni_linerate
				.setTip(
						mf2,
						"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// exposure
		ni_exposure = new MuiNumInput(
				this,
				mf2,
				"Controlled Exposure",
				null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(4. / 30.,
						4. * Math.pow(2, 7)
								* Math.pow(2, 16)
								/ 30.),
				new MoiStrDblTime(102, 3,
						MuiStyle1.intWidth, 7, 1, 1),
				new MoiIncDecDbl(10.), MuiStyle1.intWidth,
				-1069481952);
		// The bounds above are built from the same numbers ratecalc uses: a minimum count of 4, a
		// scale of up to 2^7 and a 16-bit count.
		ni_exposure
				.setTip(
						mf2,
						"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

		// Lines per image
		ni_ydim = new MuiNumInput(this, mf2, "Lines per Image", null,
				new RefIntVar(adjstate.ydim), new MoiConstraintLong(1, 0x7fffffff),
				new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle1.intWidth,
				4259872);
		// widgetsToCameraAndFormat copies this into both the video and data y sample counts; the
		// constraint allows 1 up to Integer.MAX_VALUE.
		ni_ydim.setTip(mf2,
				"The number of consecutive camera lines that are collected and thus the height of the image.");

		// Both calls need every widget already built: getMuiInput reads each one into adjstate,
		// and the disable logic tests several of them.
		getMuiInput(null);
		setMuiDisable(camstate);

		// Trigger setup panel
		MuiBoxN box_trig = new MuiBoxN(mf2, "Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triggerOrigin);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_linerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triggerinput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_vertinput);

		// Resolution panel
		MuiBoxN box_other = new MuiBoxN(mf2, "Resolution", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box_other, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

		// box_bufs, box_live, pan_saved and pan_whitebalance2 are not declared in this class and
		// come from the superclass.
		card0 = new MuiCard(393216);
		card0.addCard(mf2, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mf2, "Res", "Capt Res", box_other);
		card0.addCard(mf2, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(
				mf2,
				"Capt",
				new MuiBox1(mf2, "Capture", new MuiBorderPanel(null, null,
						card0, null, box_live)));
		card.addCard(mf2, "Preset", pan_saved);
		// The colour tab is added only when the superclass built a white-balance panel.
		if (pan_whitebalance2 != null)
			card.addCard(mf2, "Color", new MuiBox1(mf2, "Color & White Balance",
					pan_whitebalance2));

		// Layout!
		{
			swingSetLayout(new BorderLayout());
			swingAdd("Center", new MuiBox1(strName, pan_camctrl));
			// The west box is titled with the board name when there is no video object, otherwise
			// with the model name of the unit's configured model.
			swingAdd("West", new MuiBox1((vio == null ? kpxlib.getBoardName()
					: kpxlib.modelName(kpxlib.getConfModel(vio.getUnitID()),
							true)), card));
			pack();
			setVisible(true);
		}

		// Hooks are set only after every widget and the camera panel exist and the window is
		// shown.
		super.setHooks();
	}

	/**
	 * Saves this unit's state into the keeper before disposing the camera panel, because the saved
	 * values are read from that panel. Nothing is saved if the panel was never made.
	 */
	public void dispose() {
		if (pan_camctrl != null) {

			try {
				// A camera state of another class throws ClassCastException, which is ignored, so
				// the keeper keeps its previous camstate.
				PIXCIDXXJaiCVL107Parms.keeper.camstate[getUnitID()] = (JaiCVL107State) pan_camctrl
						.getCameraState();
			} catch (ClassCastException e) {
			}

			// Each of the three slots is overwritten only when its stored object's class name
			// equals that of the panel's current serial parameters, so only the slot for the
			// transport in use is updated.
			if (pan_camctrl
					.getRS232Parms()
					.getClass()
					.getName()
					.equals(PIXCIDXXJaiCVL107Parms.keeper.rs232parm[getUnitID()]
							.getClass().getName()))
				PIXCIDXXJaiCVL107Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl
						.getRS232Parms();
			if (pan_camctrl
					.getRS232Parms()
					.getClass()
					.getName()
					.equals(PIXCIDXXJaiCVL107Parms.keeper.camlinkparm[getUnitID()]
							.getClass().getName()))
				PIXCIDXXJaiCVL107Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl
						.getRS232Parms();
			if (pan_camctrl
					.getRS232Parms()
					.getClass()
					.getName()
					.equals(PIXCIDXXJaiCVL107Parms.keeper.clserparm[getUnitID()]
							.getClass().getName()))
				PIXCIDXXJaiCVL107Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl
						.getRS232Parms();

			// Stored as a clone, so the keeper holds its own copy apart from this panel's
			// adjstate.
			PIXCIDXXJaiCVL107Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXJaiCVL107State) adjstate
					.clone();
		}

		if (pan_camctrl != null)
			pan_camctrl.dispose();

		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * Copies the current widget values into adjstate before the superclass handles the rest.
	 * triggerOrigin is left out because muiAction forwards it to the camera panel, which holds
	 * camstate.
	 */
	void getMuiInput(Object which) {
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.vert = lst_vertinput.getTheVar().get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();

		super.getMuiInput(which);
	}

	/**
	 * Reverse of getMuiInput: pushes adjstate and camstate's triggerOrigin back into the widgets.
	 */
	void setMuiInput() {
		lst_triggerOrigin.updateVar(((JaiCVL107State) camstate).triggerOrigin);
		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vert);

		super.setMuiInput();
	}

	void setMuiDisable(CameraState camstate, Kpxvidstate capstate) {
		JaiCVL107State jaicvl107state = (JaiCVL107State) camstate;

		// Trigger origin is editable whenever the serial channel is open or offline, whatever the
		// other settings are.
		lst_triggerOrigin.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// enable/disable based on globally accessible state
		boolean savedin;
		boolean savedout;
		boolean savedtrig;
		// Active states are recorded before the update so that a control that has just become
		// active can be revealed below.
		savedin = ni_linerate.getActive();
		savedout = ni_exposure.getActive();
		savedtrig = lst_triggerinput.getActive();
		// Line rate is adjustable only with External origin (120), camera triggerInput 76 and
		// board trigger input None (110), where the board generates periodic pulses. Exposure
		// requires triggerMode 119 instead of the None test. The trigger-input list needs only the
		// origin and triggerInput tests.
		ni_linerate
				.setActive(
						pan_camctrl.isChannelOpenOrOffline()
								&& adjstate.triginput == 110
								&& jaicvl107state.triggerInput == 76
								&& jaicvl107state.triggerOrigin == 120,
						0);
		ni_exposure
				.setActive(
						pan_camctrl.isChannelOpenOrOffline()
								&& jaicvl107state.triggerMode == 119
								&& jaicvl107state.triggerInput == 76
								&& jaicvl107state.triggerOrigin == 120,
						0);
		lst_triggerinput
				.setActive(
						pan_camctrl.isChannelOpenOrOffline()
								&& jaicvl107state.triggerInput == 76
								&& jaicvl107state.triggerOrigin == 120,
						0);
		// If any of the three went from inactive to active, the Capture tab and its Trig sub-tab
		// are brought forward. card and card0 are null until the constructor builds them. An
		// unknown tab name throws IllegalArgumentException, which is ignored.
		if ((!savedin && ni_linerate.getActive())
				|| (!savedout && ni_exposure.getActive())
				|| (!savedtrig && lst_triggerinput.getActive())) {
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
			}
		}

		super.setMuiDisable(camstate, capstate);
	} /* setMuiDisable */

	/**
	 * Adds no constraints of its own; the cast only requires a JaiCVL107State.
	 */
	void setMuiConstraints(CameraState camstate, Kpxvidstate capstate) {
		JaiCVL107State jaicvl107state = (JaiCVL107State) camstate;

		super.setMuiConstraints(camstate, capstate);
	} /* setConstraints */

	/**
	 * Decodes the board's counters back into adjstate. Each tick is 4/camclock seconds times
	 * 2^prinscale, where prinscale is PRINC bits 7–9. Example at 40 MHz (100 ns tick): exsync
	 * 1000, prin 9000 and scale 0 give a 100 µs exposure, stored in microseconds, and a line rate
	 * of 1/(0.1 ms + 0.9 ms) = 1000 Hz.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate capstate) {
		JaiCVL107State jaicvl107state = (JaiCVL107State) camstate;
		double resolution;
		double expose;
		double readout;
		int exsync, prin, prinscale;

		// Exposure/readout
		resolution = 4. / adjstate.camclock;
		// Masked to 16 bits so a counter stored as a negative short reads back as its unsigned
		// value.
		exsync = capstate.xcdxxformat.exsync & 0xFFFF;
		prin = capstate.xcdxxformat.prin & 0xFFFF;
		prinscale = (capstate.xcdxxformat.PRINC & 0x380) >> 7;
		expose = exsync * resolution * Math.pow(2, prinscale);
		readout = prin * resolution * Math.pow(2, prinscale);
		adjstate.exposure = expose * 1e6;
		adjstate.linerate = 1 / (expose + readout);

		// Trigger input
		switch (capstate.xcdxxformat.PRINC & 0x11) {
		case 0:
		case 16:
			adjstate.triginput = 110;
			break;
		case 1:
			adjstate.triginput = 43;
			break;
		case 17:
			adjstate.triginput = 45;
			break;
		}

		// Mode
		// Frame mode only.
		framemode(capstate);

		super.formatToCameraAndWidgets(camstate, capstate);
		uploadCameraToFormat(camstate, capstate);
	} /* formatToCameraAndWidgets */

	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate capstate) {
		JaiCVL107State jaicvl107state = (JaiCVL107State) camstate;

		capstate.vidformat.fgcamdope[0] = jaicvl107state.triggerMode;
		// Per-component bits are total bits over three, e.g. 24 gives 8 and 30 gives 10.
		capstate.vidformat.dat.pixbits[0][0][0] = jaicvl107state.bits / 3;
		capstate.vidformat.dat.pixbits[0][0][1] = jaicvl107state.bits / 3;
		capstate.vidformat.camlinkconfig = 0;
		// Only 24 and 30 bits change the memory and x-dimension fields; any other value leaves
		// them as they were, with camlinkconfig reset to 0.
		switch (jaicvl107state.bits) {
		case 24:
			capstate.vidformat.dat.pixmems[0] = 1;
			capstate.vidformat.xviddim[3] = 4;
			capstate.vidformat.xdatdim[3] = 4;
			break;
		case 30:
			capstate.vidformat.dat.pixmems[0] = 2;
			capstate.vidformat.xviddim[3] = 2;
			capstate.vidformat.xdatdim[3] = 2;
			capstate.vidformat.camlinkconfig = 16945;
			break;
		}

		// Acquisition mode
		capstate.xcdxxformat.PRINC |= 4;
		if (jaicvl107state.triggerPolarity == 80) {
			capstate.xcdxxformat.PRINC &= ~4;
		}
		// External origin recomputes the counters from adjstate. Internal clock forces the board
		// trigger input to None, clears PRINC bits 0 and 1 and sets both counters to 1.
		if (jaicvl107state.triggerOrigin == 120) {
			ratecalc(camstate, capstate);
			framemode(capstate);
		} else {
			adjstate.triginput = 110;
			capstate.xcdxxformat.PRINC &= ~1;
			capstate.xcdxxformat.PRINC &= ~2;
			capstate.xcdxxformat.exsync = 1;
			capstate.xcdxxformat.prin = 1;
		}
		capstate.xcdxxformat.PRINC |= 0x40;

		// Frame mode only.
		framemode(capstate);

		// y
		capstate.vidformat.xviddim[1] = 2048;
		if (jaicvl107state.binning == 258)
			capstate.vidformat.xviddim[1] = 1024;

		super.cameraToFormatAndWidgets(camstate, capstate);
		uploadCameraToFormat(camstate, capstate);
	} /* cameraToFormatAndWidgets */

	void widgetsToCameraAndFormat(CameraState camstate,
			Kpxvidstate capstate, Object which) {
		JaiCVL107State jaicvl107state = (JaiCVL107State) camstate;

		// PRINC and EXSYNC start from zero, so every mode bit is rebuilt from the current widgets
		// and camera state.
		capstate.xcdxxformat.PRINC = 0;
		capstate.xcdxxformat.EXSYNC = 0;
		capstate.xcdxxformat.PRINC |= 0x1000;

		// Acquisition mode
		capstate.xcdxxformat.PRINC |= 4;
		if (jaicvl107state.triggerPolarity == 80) {
			capstate.xcdxxformat.PRINC &= ~4;
		}
		// None clears bit 0; Rising sets bit 0 and clears bit 4; Falling sets both. Any other
		// value leaves both bits zero from the reset above.
		switch (adjstate.triginput) {
		case 43:
			capstate.xcdxxformat.PRINC |= 1;
			capstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case 45:
			capstate.xcdxxformat.PRINC |= 1;
			capstate.xcdxxformat.PRINC |= 0x10;
			break;
		case 110:
			capstate.xcdxxformat.PRINC &= ~1;
			break;
		}
		switch (adjstate.vert) {
		case 109:
			capstate.xcdxxformat.PRINC |= 0x8000;
			break;
		case 115:
			capstate.xcdxxformat.PRINC &= ~0x8000;
			break;
		}

		// y
		capstate.vidres.y.datsamples = adjstate.ydim;
		capstate.vidres.y.vidsamples = adjstate.ydim;

		// Exposure/readout
		ratecalc(camstate, capstate);

		// Frame mode only.
		framemode(capstate);

		super.widgetsToCameraAndFormat(camstate, capstate, which);
		uploadCameraToFormat(camstate, capstate);
	} /* widgetsToCameraAndFormat */

	/**
	 * Turns adjstate.exposure (µs) and linerate (Hz) into the exsync and prin counters plus a
	 * shared power-of-two scale in PRINC bits 7–9, and sets the origin and polarity bits. Readout
	 * fills the rest of each line period, so an exposure longer than the period gives a negative
	 * readout, which the minimum of 4 counts then lifts.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate capstate) {
		JaiCVL107State jaicvl107state = (JaiCVL107State) camstate;
		double resolution;
		double expose;
		double readout;
		int prinscale;
		double exsync, prin;

		// Counters are cleared first; bit 1 ends up set only for External origin.
		capstate.xcdxxformat.prin = 0;
		capstate.xcdxxformat.exsync = 0;
		capstate.xcdxxformat.PRINC |= 0x1000;
		capstate.xcdxxformat.PRINC &= ~2;
		if (jaicvl107state.triggerOrigin == 120)
			capstate.xcdxxformat.PRINC |= 2;
		capstate.xcdxxformat.PRINC |= 4;
		if (jaicvl107state.triggerPolarity == 80) {
			capstate.xcdxxformat.PRINC &= ~4;
		}

		// Compute desired scale, exposure, and readout counters.
		resolution = 4. / adjstate.camclock;
		// Example with defaults: 100 µs is 1e-4 s, and 1000 Hz leaves 9e-4 s of readout. At 100 ns
		// per tick that is exsync 1000 and prin 9000, at scale 0.
		expose = adjstate.exposure / 1e6;
		// The capped rate is written back into adjstate, so later reads of adjstate see the cap.
		adjstate.linerate = Math.min(adjstate.linerate, adjstate.maxlinerate);
		readout = 1. / adjstate.linerate - expose;
		exsync = expose / resolution;
		prin = readout / resolution;
		prinscale = 0;

		// Reduce exposure and readout counters to legal ranges.
		exsync = Math.max(4, exsync);
		prin = Math.max(4, prin);
		// Both counters are halved together so their ratio is kept. Example: 100 µs at 10 Hz gives
		// exsync 1000 and prin 999000. Four halvings give 62.5 and 62437.5 at scale 4, stored as
		// 62 and 62437.
		while (prinscale < 7
				&& (((int) exsync > 65535 | (int) prin > 65535))) {
			exsync /= 2;
			prin /= 2;
			prinscale += 1;
		}
		// If the counters still don't fit at scale 7, the scale is pinned at 7 and both counters
		// are clamped to 65535.
		if (prinscale >= 7) {
			prinscale = 7;
			exsync = Math.min(exsync, 65535);
			prin = Math.min(prin, 65535);
		}
		// Only None has the board pacing lines, so in edge modes the readout count is set to 1.
		if (adjstate.triginput != 110)
			prin = 1;

		// Program resolution.
		// Ensure that each exsync and prin is at least one.
		capstate.xcdxxformat.PRINC &= ~0x380;
		// prinscale is at most 7, and 7 << 7 = 0x380 exactly fills the field cleared above.
		capstate.xcdxxformat.PRINC |= prinscale << 7;
		// Values up to 65535 fit 16 bits. As a short they may be negative, which
		// formatToCameraAndWidgets undoes with & 0xFFFF.
		capstate.xcdxxformat.exsync = (short) (int) Math.max(1, exsync);
		capstate.xcdxxformat.prin = (short) (int) Math.max(1, prin);

	} /* ratecalc */

	/**
	 * Sets one field per frame; both branches assign 1, so PRINC bit 0 does not change the result.
	 */
	private void framemode(Kpxvidstate capstate) {
		capstate.vidformat.is.fieldperiodicity = 1;
		if ((capstate.xcdxxformat.PRINC & 1) != 0) {
			capstate.vidformat.is.fieldperiodicity = 1;
		}
	}

	public void muiAction(Object src, Object dat, Object extra) {
		// The camera panel holds trigger origin. The value is copied into that panel's own list
		// and its action fires there, and adjstate is not updated here.
		if (src == lst_triggerOrigin) {
			pan_camctrl.lst_triggerOrigin.updateVar(lst_triggerOrigin
					.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_triggerOrigin, null);
			return;
		}

		// Any other input widget first refreshes adjstate, then the superclass's muiAction1
		// processes the event.
		if (src instanceof MuiInput)
			getMuiInput(src);

		super.muiAction1(src, dat);
	}

	/**
	 * Copies the camera panel's upload byte stream into cntldata8 right after the reset,
	 * transmit-EOT, receive-EOT and init sections, and records its length in cntlcntadj. Timeout
	 * and retries are only raised, and retries become at least one more than the panel asks for.
	 */
	private void uploadCameraToFormat(CameraState camstate,
			Kpxvidstate capstate) {
		try {
			byte temp[] = pan_camctrl.getUploadDataStream();
			// If the stream does not fit, arraycopy throws before cntlcntadj is set, so the
			// previous length stays and an error is posted.
			System.arraycopy(temp, 0, capstate.camcntl.cntldata8,
					capstate.camcntl.cntlcntreset
							+ capstate.camcntl.cntlcntxmteot
							+ capstate.camcntl.cntlcntrcveot
							+ capstate.camcntl.cntlcntinit, temp.length);
			capstate.camcntl.cntlcntadj = temp.length;
			capstate.camcntl.cntlrcvtout = Math.max(
					capstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			capstate.camcntl.cntlretries = Math.max(
					capstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);
		} catch (ArrayIndexOutOfBoundsException me) {
			ErrLog.postError((Component) this, mesgCamDataNotFit);
		} catch (SerialControlException me) {
			ErrLog.post((Component) this, me);
		}
	}

	/**
	 * Reverse of uploadCameraToFormat, reading from the same offset, so the two must agree on the
	 * section layout. It runs only for control mode 4 with a nonempty adjust section, and the
	 * bytes become the panel's upload stream.
	 */
	void downloadFormatToCamera(CameraState camstate,
			Kpxcamcntl capstatecam) {
		if (capstatecam.cntlmode != 4)
			return;
		if (capstatecam.cntlcntadj == 0)
			return;

		try {
			byte temp[] = new byte[capstatecam.cntlcntadj];
			System.arraycopy(capstatecam.cntldata8,
					capstatecam.cntlcntreset + capstatecam.cntlcntxmteot
							+ capstatecam.cntlcntrcveot
							+ capstatecam.cntlcntinit, temp, 0, temp.length);
			pan_camctrl.setUploadDataStream(temp);
		} catch (SerialControlException me) {
			ErrLog.post((Component) this, me);
		}
	}

} /* PIXCIDXXJaiCVL107Adjust2 */
