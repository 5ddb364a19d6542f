/*
 * Builds and runs a capture-adjustment panel that maps a camera's settings to and from a
 * frame-grabber format and board arguments. Per-unit state is kept in the static arrays of
 * PIXCIDXXDalsaECParms.keeper. The constructor clones that state into working copies, and dispose
 * writes it back. The widgets are bound to the fields of adjstate: getMuiInput copies widget
 * values into it and setMuiInput pushes them back. widgetsToCameraAndFormat and ratecalc pack
 * adjstate into bit fields of scard.initialargs, with exposure and blanking as 16-bit tick counts
 * and a power-of-two scaler, and formatToCameraAndWidgets decodes the same fields back into
 * adjstate.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Widget events reach muiAction through MuiInputee. adjstate is also assigned to the inherited
 * captadjparms, so the base class and this panel share one parameter object.
 */
class PIXCIDXXDalsaECAdjust2 extends XCAPCaptureAdjust2
		implements MuiInputee {

	MuiListInput lst_syncmode;
	/**
	 * The numeric inputs show exposure in milliseconds, line rate in Hz and the two clocks in MHz.
	 */
	MuiNumInput ni_linerate, ni_exposure, ni_clktocam, ni_camsclk, ni_ydim;
	MuiListInput lst_triggerinput, lst_vertinput, lst_cameraclock;
	MuiListInput lst_triggermode, lst_binning, lst_gain, lst_speed,
		lst_direction;

	/**
	 * Working copy of the adjustment parameters. It is cloned from the kept copy or created fresh,
	 * and it is cloned back into the keeper on dispose.
	 */
	PIXCIDXXDalsaECState adjstate;
	/**
	 * Selects the sensor constants in the constructor. Only 339, 340 and 341 get past the
	 * constructor's switch.
	 */
	int submodel;
	/**
	 * The same object is stored in the inherited camctrl.
	 */
	DalsaEC11Control pan_camctrl;

	/**
	 * The tab containers stay null until late in the constructor. setMuiDisable checks for null
	 * because it runs before they are built.
	 */
	MuiCard card, card0;

	/**
	 * Steps run in order: restore or create the kept state, set the sensor constants, create the
	 * control panel, build the widgets, sync adjstate from them, set which widgets are enabled,
	 * lay out, show, and finally install the base-class hooks.
	 */
	public PIXCIDXXDalsaECAdjust2 (MuiFrame frame, Kpxlib xclib,
			VideoImageObj vidobj, ImageVorkerVideo vidimgv,
			int options, int submodel, String cardname) {
		super(frame, xclib, vidobj, vidimgv, true, options);

		this.submodel = submodel;

		// Bit 1 of options discards any kept camera state, and a unit with no kept state also
		// starts fresh.
		if (((options & 1) != 0) ||
				PIXCIDXXDalsaECParms.keeper.camstate[getUnitID()]
				== null) {
			PIXCIDXXDalsaECParms.keeper.camstate[getUnitID()] =
				new DalsaEC11State();
		}
		// A kept adjstate is cloned, so edits in this panel reach the keeper only when dispose
		// stores them.
		if (((options & 1) == 0) &&
				PIXCIDXXDalsaECParms.keeper.adjstate[getUnitID()]
				!= null) {
			adjstate = (PIXCIDXXDalsaECState)
				PIXCIDXXDalsaECParms.keeper.adjstate[getUnitID()]
					.clone();
			captadjparms = adjstate;
		} else {
			adjstate = new PIXCIDXXDalsaECState();
			captadjparms = adjstate;
		}
		// Bit 4 of options resets all three serial parameter sets; each is also created on
		// first use for the unit.
		if (((options & 4) != 0) ||
				PIXCIDXXDalsaECParms.keeper.rs232parm[getUnitID()]
				== null) {
			PIXCIDXXDalsaECParms.keeper.rs232parm[getUnitID()] =
				new RS232SerialControlParms();
		}
		if (((options & 4) != 0) ||
				PIXCIDXXDalsaECParms.keeper.camlinkparm[getUnitID()]
				== null) {
			// The argument tells the parameter set whether a video object exists.
			PIXCIDXXDalsaECParms.keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(
					vidobj != null);
		}
		if (((options & 4) != 0) ||
				PIXCIDXXDalsaECParms.keeper.clserparm[getUnitID()]
				== null) {
			PIXCIDXXDalsaECParms.keeper.clserparm[getUnitID()] =
				new CamLinkCOMSerialControlParms("EPX", 8);
		}

		// The panel edits a clone, and dispose stores whatever state the control panel then
		// reports.
		camstate = (DalsaEC11State)
			PIXCIDXXDalsaECParms.keeper.camstate[getUnitID()]
				.clone();

		String cameraLabel = "";

		// Worked numbers for 40 MHz: lineratemin is 1/(33554432+54), which times camclock gives a
		// line-rate floor of about 1.19 Hz. expmax is 33554432 ticks, which is 33554432*1000/40e6,
		// about 838.86 ms of exposure.
		switch (submodel) {

		case 339 :
			// camclock is in Hz and clktocam in MHz. The three cases differ only in pixperchannel
			// (512, 1024, 2048), lineratemax and the label.
			adjstate.camclock = 40.0e6;
			adjstate.clktocam = 40.0;
			adjstate.trt = 0;
			adjstate.tbl = 50.0;
			adjstate.pixperchannel = 512;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = adjstate.pixperchannel;
			adjstate.lineratemin = 1 / (4 * 128 *
				(double) 65536 + 54.0);
			adjstate.lineratemax = 64100;
			adjstate.expmax = 4 * 128 *
				(double) 65536; // needs doubles to prevent overflow
			adjstate.bin = 0;
			adjstate.channels = 1;
			adjstate.gainop = 0;
			adjstate.speedop = 0;
			adjstate.direc = 1;
			cameraLabel = "EC-11-05H40";
			break;

		case 340 :
			adjstate.camclock = 40.0e6;
			adjstate.clktocam = 40.0;
			adjstate.trt = 0;
			adjstate.tbl = 50.0;
			adjstate.pixperchannel = 1024;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = adjstate.pixperchannel;
			adjstate.lineratemin = 1 / (4 * 128 *
				(double) 65536 + 54.0);
			adjstate.lineratemax = 34800;
			adjstate.expmax = 4 * 128 *
				(double) 65536; // needs doubles to prevent overflow
			adjstate.bin = 0;
			adjstate.channels = 1;
			adjstate.gainop = 0;
			adjstate.speedop = 0;
			adjstate.direc = 1;
			cameraLabel = "EC-11-01K40";
			break;

		case 341 :
			adjstate.camclock = 40.0e6;
			adjstate.clktocam = 40.0;
			adjstate.trt = 0;
			adjstate.tbl = 50.0;
			adjstate.pixperchannel = 2048;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = adjstate.pixperchannel;
			adjstate.lineratemin = 1 / (4 * 128 *
				(double) 65536 + 54.0);
			adjstate.lineratemax = 17400;
			adjstate.expmax = 4 * 128 *
				(double) 65536; // needs doubles to prevent overflow
			adjstate.bin = 0;
			adjstate.channels = 1;
			adjstate.gainop = 0;
			adjstate.speedop = 0;
			adjstate.direc = 1;
			cameraLabel = "EC-11-02K40";
			break;

		default :
			throw new IllegalArgumentException();

		}

		if (submodel == 382) {
			// With no video object the serial path uses the COM-style parameters and control.
			// Otherwise it uses the library's Camera Link parameters and control. Option bit 0x40
			// passes the NOSHOWANDTELL flag.
			camctrl = pan_camctrl = new DalsaEC11Control(this,
				(DalsaEC11State) camstate,
				(vidobj == null)
					? PIXCIDXXDalsaECParms.keeper
						.clserparm[getUnitID()]
					: PIXCIDXXDalsaECParms.keeper
						.camlinkparm[getUnitID()],
				cardname, cameraLabel,
				(vidobj == null)
					? new CamLinkCOMSerialControl("EPX", 8)
					: new KxclibCamLinkSerialControl(xclib,
						getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		} else {
			// This branch uses the unit's plain serial parameters and passes null as the serial
			// control object.
			camctrl = pan_camctrl = new DalsaEC11Control(this,
				(DalsaEC11State) camstate,
				PIXCIDXXDalsaECParms.keeper
					.rs232parm[getUnitID()],
				cardname, cameraLabel, null, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
		}

		MoiFrases mf = new MoiFrases(getClass());

		// Bound to camstate.syncmode, not to adjstate. muiAction forwards changes to the control
		// panel's own sync-mode list.
		lst_syncmode = new MuiListInput(this,
			new RefIntVar(((DalsaEC11State) camstate).syncmode),
			mf, "Camera Sync Mode",
			MuiStyle1.intWidth, true, 32);
		lst_syncmode.addItem(mf, "Internal", 105);
		lst_syncmode.addItem(mf, "External", 101);
		lst_syncmode.fixVar();
		lst_syncmode.setTip(mf,
			"Camera's operating mode; a duplicate of the "
				+ "Shutter Mode control for convenience. "
				+ "See the Dalsa camera's manual for more "
				+ "information.");

		// The three values match the decoding of initialargs[0] bits 0 and 4 in
		// formatToCameraAndWidgets: 110 means both are clear, 43 sets bit 0 only, and 45 sets
		// both.
		lst_triggerinput = new MuiListInput(this,
			new RefIntVar(adjstate.triginput), mf,
			"H Trigger Input",
			MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(mf, "None", 110);
		lst_triggerinput.addItem(mf, "Rising Edge", 43);
		lst_triggerinput.addItem(mf, "Falling Edge", 45);
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(mf,
			"In camera modes where initiation of each line "
			+ "exposure is controlled externally (to the "
			+ "camera), how each single exposure is to be "
			+ "initiated: periodically by the imaging board, "
			+ "by the rising edge of an H Valid signal, or "
			+ "the falling edge of an H Valid signal.");

		// Value 109 corresponds to bit 0x8000 of initialargs[0] being set, and 115 to it being
		// clear.
		lst_vertinput = new MuiListInput(this,
			new RefIntVar(adjstate.vertinput), mf, "V Drive",
			MuiStyle1.intWidth, true, 32);
		lst_vertinput.addItem(mf, "Mastered", 109);
		lst_vertinput.addItem(mf, "Slaved", 115);
		lst_vertinput.fixVar();
		lst_vertinput.setTip(mf,
			"When each group of lines is captured as an image: "
			+ "periodically, or when the Frame Valid signal "
			+ "is asserted.");

		// Value 99 enables ni_clktocam and sets bit 0x800, which makes ratecalc derive the clock
		// from form.hclkfreq.
		lst_cameraclock = new MuiListInput(this,
			new RefIntVar(adjstate.drvcamclock), mf,
			"Clock Source",
			MuiStyle1.intWidth, true, 32);
		lst_cameraclock.addItem(mf, "Internal", 105);
		lst_cameraclock.addItem(mf, "ICD2053B (opt)", 99);
		lst_cameraclock.fixVar();

		// Value 112 corresponds to bit 0x4 of initialargs[1] and widens the exposure lower bound
		// in setMuiConstraints.
		lst_triggermode = new MuiListInput(this,
			new RefIntVar(adjstate.trigprin), mf, "Trigger Mode",
			MuiStyle1.intWidth, true, 32);
		lst_triggermode.addItem(mf, "PRIN Disabled", 101);
		lst_triggermode.addItem(mf, "PRIN Enabled", 112);
		lst_triggermode.fixVar();
		lst_triggermode.setTip(mf,
			"PRIN Disabled mode forces the camera to expose "
			+ "the sensor continuously. PRIN Enabled mode "
			+ "enables exposure control of the sensor.");

		lst_binning = new MuiListInput(this,
			new RefIntVar(adjstate.binning), mf, "Pixel Binning",
			MuiStyle1.intWidth, true, 32);
		lst_binning.addItem(mf, "On", 110);
		lst_binning.addItem(mf, "Off", 102);
		lst_binning.fixVar();

		lst_gain = new MuiListInput(this,
			new RefIntVar(adjstate.gain), mf, "Gain",
			MuiStyle1.intWidth, true, 32);
		lst_gain.addItem(mf, "1", 1);
		lst_gain.addItem(mf, "2", 2);
		lst_gain.addItem(mf, "4", 4);
		lst_gain.addItem(mf, "8", 8);
		lst_gain.fixVar();

		// Value 2 halves camclock in ratecalc.
		lst_speed = new MuiListInput(this,
			new RefIntVar(adjstate.speed), mf, "Divide Camera Freq. by",
			MuiStyle1.intWidth, true, 32);
		lst_speed.addItem(mf, "1", 1);
		lst_speed.addItem(mf, "2", 2);
		lst_speed.fixVar();

		lst_direction = new MuiListInput(this,
			new RefIntVar(adjstate.direction), mf, "Bidirectional Option",
			MuiStyle1.intWidth, true, 32);
		lst_direction.addItem(mf, "Forward", 102);
		lst_direction.addItem(mf, "Reverse", 114);
		lst_direction.fixVar();

		// The lower bound is lineratemin*camclock, about 1.19 Hz at 40 MHz. setMuiDisable keeps
		// this field inactive, so it displays the rate that ratecalc and the decoder compute.
		ni_linerate = new MuiNumInput(this,  mf,
			"Controlled Line Rate", null,
			new RefDblVar(adjstate.linerate),
			new MoiConstraintDblFreq(adjstate.lineratemin *
				adjstate.camclock, adjstate.lineratemax),
			new MoiStrDblFreq(102, 3,
				MuiStyle1.intWidth,
				786438,
				262144, 262144),
			new MoiIncDecDbl(100.0),
			MuiStyle1.intWidth, -1069481952);
		ni_linerate.setTip(mf,
			"In camera modes where the initiation of each "
			+ "exposure is controlled externally (to the "
			+ "camera) and where the imaging board is "
			+ "generating periodic exposure pulses, "
			+ "the period, or rate, of the exposure pulses.");

		// The upper bound converts expmax ticks to milliseconds: 838.86 ms at 40 MHz.
		// setMuiConstraints later replaces this range.
		ni_exposure = new MuiNumInput(this, mf,
			"Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(adjstate.expmin,
				adjstate.expmax * 1000.0 / adjstate.camclock),
			new MoiStrDblTime(102, 3,
				MuiStyle1.intWidth, 7, 2, 2),
			new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
			-1069481952);
		ni_exposure.setTip(mf,
			"In camera modes where the duration of each "
			+ "exposure is controlled externally (to the "
			+ "camera) and by the imaging board, the duration "
			+ "of the exposure pulses.");

		// ratecalc turns this value into form.hclkfreq = clktocam*1000*channels. For example, 40
		// MHz on one channel gives 40000.
		ni_clktocam = new MuiNumInput(this, mf, "Clock to Camera",
			null, new RefDblVar(adjstate.clktocam),
			new MoiConstraintDblFreq(1.0, 40.0),
			new MoiStrDblFreq(102, 3,
				MuiStyle1.intWidth, 1<<20, 1<<20, 1<<20),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth, -1069481952);
			
		// Display-only: setMuiDisable always makes it inactive.
		ni_camsclk = new MuiNumInput(this, mf, "Camera's Clock is:",
			null, new RefDblVar(adjstate.camsclk),
			new MoiConstraintDblFreq(1.0, 40.0),
			new MoiStrDblFreq(102, 3,
				MuiStyle1.intWidth, 1<<20, 1<<20, 1<<20),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth, -1069481952);

		// The value becomes vp.y.samples, so any count from 1 to Integer.MAX_VALUE is accepted
		// here.
		ni_ydim = new MuiNumInput(this, mf, "Lines per Image",
			null, new RefIntVar(adjstate.ydim),
			new MoiConstraintLong(1L, 2147483647L),
			new MoiStrLong(10), new MoiIncDecLong(1L),
			MuiStyle1.intWidth,
			4259872);
		ni_ydim.setTip(mf, "The number of consecutive "
			+ "camera lines that are collected and thus "
			+ "the height of the image.");

		// A null source syncs every widget value into adjstate before the enable rules read it.
		// card and card0 are still null here, so no tab switch happens.
		getMuiInput(null);
		setMuiDisable(camstate);

		//  Layout the Adjust panel

		MuiBoxN box_exp = new MuiBoxN(mf, "Exposure & Rate",
			new GridBagLayout(), 3407872);
		MuiBoxN box_clk = new MuiBoxN(mf, "Clock",
			new GridBagLayout(), 3407872);
		// For the listed submodels the exposure box omits the trigger-mode list and the clock box
		// gains the direction list. The other branch does the reverse.
		if ((submodel == 339)
				|| (submodel == 340)
				|| (submodel == 382)
				|| (submodel == 341)) {
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 2, GridBagConstraints.EAST,
				lst_syncmode);
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, ni_linerate);
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, ni_exposure);
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_triggerinput);
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_vertinput);

			AwtX.gridBagAdd(box_clk, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_cameraclock);
			AwtX.gridBagAdd(box_clk, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, ni_clktocam);
			AwtX.gridBagAdd(box_clk, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, ni_camsclk);
			AwtX.gridBagAdd(box_clk, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_direction);

		} else {

			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 2, GridBagConstraints.EAST, lst_syncmode);
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, ni_linerate);
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, ni_exposure);
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_triggermode);
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_triggerinput);
			AwtX.gridBagAdd(
				box_exp, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_vertinput);
			AwtX.gridBagAdd(
				box_clk, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, lst_cameraclock);
			AwtX.gridBagAdd(
				box_clk, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, ni_clktocam);
			AwtX.gridBagAdd(
				box_clk, 0, GridBagConstraints.RELATIVE,
				1, 1, GridBagConstraints.EAST, ni_camsclk);

		}

		MuiBoxN box_res = new MuiBoxN(mf, "Resolution",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(
			box_res, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST, ni_ydim);

		// box_bufs, box_live and pan_saved are taken from the base class.
		card0 = new MuiCard(393216);
		card0.addCard(mf, "Buf",
			"Capt Buf", box_bufs);
		card0.addCard(mf, "Exp",
			"Capt Exp", box_exp);
		card0.addCard(mf, "Clk",
			"Capt Clk", box_clk);
		card0.addCard(mf, "Res",
			"Capt Res", box_res);

		card = new MuiCard(1310720);
		card.addCard(mf, "Capt",
			new MuiBox1(mf, "Capture", new MuiBorderPanel(
				null, null, card0, null, box_live)));
		card.addCard(mf, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBox1(cardname, pan_camctrl));
		// The tab column is titled with the board name when there is no video object, otherwise
		// with the configured model name.
		swingAdd("West", new MuiBox1(vidobj == null
			? xclib.getBoardName(): xclib.modelName(
				xclib.getConfModel(vidobj.getUnitID()), true),
			card));

		pack();
		setVisible(true);

		// Runs last so that the hooks see fully built widgets.
		super.setHooks();
	}

	/**
	 * Everything is saved to the keeper only when a control panel exists. A camera state of
	 * another type raises ClassCastException, which is ignored, so the kept camera state stays as
	 * it was.
	 */
	public void dispose () {
		if (pan_camctrl != null) {
			try {
				PIXCIDXXDalsaECParms.keeper.camstate
					[getUnitID()] = (DalsaEC11State)
						pan_camctrl.getCameraState();
			} catch (ClassCastException cce) {
			}
			// The panel's serial parameters are stored into whichever of the three kept slots
			// holds an object of the same class. Each slot is compared by class name.
			if (pan_camctrl.getRS232Parms().getClass().getName()
					.equals(PIXCIDXXDalsaECParms
						.keeper.rs232parm[getUnitID()]
						.getClass().getName())) {
				PIXCIDXXDalsaECParms.keeper.rs232parm
					[getUnitID()] = (RS232SerialControlParms)
						pan_camctrl.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName()
					.equals(PIXCIDXXDalsaECParms
						.keeper.camlinkparm[getUnitID()]
						.getClass().getName())) {
				PIXCIDXXDalsaECParms.keeper.camlinkparm
					[getUnitID()] = (KxclibCamLinkSerialControlParms)
						pan_camctrl.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName()
					.equals(PIXCIDXXDalsaECParms
						.keeper.clserparm[getUnitID()]
						.getClass().getName())) {
				PIXCIDXXDalsaECParms.keeper.clserparm
					[getUnitID()] = (CamLinkCOMSerialControlParms)
						pan_camctrl.getRS232Parms();
			}
			// A clone is stored so that the keeper does not share this panel's object.
			PIXCIDXXDalsaECParms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXDalsaECState) adjstate.clone();
		}

		if (pan_camctrl != null) {
			// Runs after the saves above, because they read state from the control panel.
			pan_camctrl.dispose();
		}

		super.dispose();

	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * Copies each bound variable into adjstate. Sync mode is not copied because it lives in
	 * camstate.
	 */
	void getMuiInput (Object source) {
		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.clktocam = ((RefDbl) ni_clktocam.getTheVar()).get();
		adjstate.camsclk = ((RefDbl) ni_camsclk.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.drvcamclock = lst_cameraclock.getTheVar().get();
		adjstate.trigprin = lst_triggermode.getTheVar().get();
		adjstate.binning = lst_binning.getTheVar().get();
		adjstate.direction = lst_direction.getTheVar().get();
		adjstate.gain = lst_gain.getTheVar().get();
		adjstate.speed = lst_speed.getTheVar().get();

		super.getMuiInput(source);
	}

	/**
	 * The reverse of getMuiInput, and it also pushes camstate.syncmode into its list.
	 */
	void setMuiInput () {
		lst_syncmode.updateVar(((DalsaEC11State) camstate).syncmode);
		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		ni_clktocam.updateVar(adjstate.clktocam);
		ni_camsclk.updateVar(adjstate.camsclk);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		lst_cameraclock.updateVar(adjstate.drvcamclock);
		lst_triggermode.updateVar(adjstate.trigprin);
		lst_binning.updateVar(adjstate.binning);
		lst_direction.updateVar(adjstate.direction);
		lst_gain.updateVar(adjstate.gain);
		lst_speed.updateVar(adjstate.speed);

		super.setMuiInput();
	}

	/**
	 * Records the active flags of five widgets before recomputing them. If any of them goes from
	 * inactive to active, the Capture and Exposure tabs are shown. An IllegalArgumentException
	 * from setCard is ignored.
	 */
	void setMuiDisable (CameraState csss, Jxcformat form,
			Jpxcamcard scard, Jpxvidmode vm) {
		DalsaEC11State css = (DalsaEC11State) csss;

		lst_syncmode.setActive(
			pan_camctrl.isChannelOpenOrOffline(), 0);

		boolean act_linerate = ni_linerate.getActive();
		boolean act_exposure = ni_exposure.getActive();
		boolean act_trigin = lst_triggerinput.getActive();
		boolean act_trigmode = lst_triggermode.getActive();
		boolean act_camsclk = ni_camsclk.getActive();

		ni_clktocam.setActive(adjstate.drvcamclock == 99, 0);
		ni_linerate.setActive(false, 3);
		// Exposure is editable only in sync mode 101, and then only when triginput is 110 or
		// trigprin is 112. Example: syncmode 101, triginput 43 and trigprin 101 leave it inactive.
		ni_exposure.setActive((((adjstate.trigprin == 112) &&
			(adjstate.triginput != 110))
			|| adjstate.triginput == 110)
			&& css.syncmode == 101,
				 0);
		lst_triggerinput.setActive(
			css.syncmode == 101, 0);
		lst_triggermode.setActive
				(!((submodel == 348)
			|| (submodel == 349)), 
					0);
		lst_binning.setActive(adjstate.bin == 1, 0);
		lst_direction.setActive(adjstate.direc == 1, 0);
		lst_gain.setActive(adjstate.gainop == 1, 0);
		lst_speed.setActive(adjstate.speedop == 1, 0);
		ni_camsclk.setActive(false, 3);
		// This later call on lst_direction, based on scandirection, decides its final state over
		// the direc test above.
		lst_direction.setActive(css.scandirection == 101, 0);

		if (!act_linerate && ni_linerate.getActive()
				|| !act_exposure && ni_exposure.getActive()
				|| !act_trigin && lst_triggerinput.getActive()
				|| !act_trigmode && lst_triggermode.getActive()
				|| !act_camsclk && ni_camsclk.getActive()) try {
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Exp");
			}
		} catch (IllegalArgumentException iae) {
		}

		super.setMuiDisable(csss, form, scard, vm);
	}

	/**
	 * Sets the exposure range in milliseconds and clamps the current exposure into it. With
	 * trigprin 112 the minimum is tbl*1000/camclock, so 50*1000/40e6 gives 0.00125 ms. The maximum
	 * at 40 MHz is 838.86 ms. The three initialargs entries are always set to the same fixed
	 * values.
	 */
	void setMuiConstraints(CameraState csss, Jxcformat form,
			Jpxcamcard scard, Jpxvidmode vm) {
		double mini, maxi;

		if (adjstate.trigprin == 112) {
			mini = adjstate.tbl * 1000.0 / adjstate.camclock;
			maxi = adjstate.expmax * 1000.0 / adjstate.camclock;
		} else {
			mini = adjstate.expmin;
			maxi = adjstate.expmax * 1000.0 / adjstate.camclock;
		}

		ni_exposure.setConstraintsAndFix(
			new MoiConstraintDblTime(mini, maxi));
		adjstate.exposure = Math.min(maxi,
			Math.max(mini, adjstate.exposure));

		scard.initialargs[8] = 1;
		scard.initialargs[9] = 0xffff;
		scard.initialargs[10] = 1;
	}

	/**
	 * Decodes the board arguments back into adjstate, the inverse of widgetsToCameraAndFormat and
	 * ratecalc.
	 */
	void formatToCameraAndWidgets(CameraState csss, Jxcformat form,
			Jpxcamcard scard, Jpxvidmode vm, Jpxvidparm vp) {
		DalsaEC11State css = (DalsaEC11State) csss;
		double tbl = adjstate.trt / adjstate.camclock;
		double trt = adjstate.linevalid / adjstate.camclock;
		if ((css.binning & 0xf) != 0) {
			trt /= (css.binning & 0xf);
		}

		// The local tbl comes from adjstate.trt. With trt 0 and lineratemax 64100, expmin is
		// 1000/64100, about 0.0156 ms.
		adjstate.expmin = (1.0/adjstate.lineratemax - tbl) * 1000.0;

		// trigger
		switch (scard.initialargs[0] & 0x11) {
			case 0 :
			case 16 : {
				adjstate.triginput = 110;
				break;
			}
			case 1 : {
				adjstate.triginput = 43;
				break;
			}
			case 17 : {
				adjstate.triginput = 45;
				break;
			}
		}

		// vertical
		switch (scard.initialargs[0] & 0x8000) {
			case 0 : {
				adjstate.vertinput = 115;
				break;
			}
			case 0x8000 : {
				adjstate.vertinput = 109;
				break;
			}
		}

		// drivecamclock
		switch (scard.initialargs[0] & 0x800) {
			case 0 : {
				adjstate.drvcamclock = 105;
				break;
			}
			case 0x800 : {
				adjstate.drvcamclock = 99;
				break;
			}
		}

		// trigmode
		switch (scard.initialargs[1] & 4) {
			case 0 : {
				adjstate.trigprin = 101;
				break;
			}
			case 4 : {
				adjstate.trigprin = 112;
				break;
			}
		}

		// binning
		switch (scard.initialargs[0] & 0x400) {
			case 0 : {
				adjstate.binning = 102;
				break;
			}
			case 0x400 : {
				adjstate.binning = 110;
				break;
			}
		}

		// direction
		switch (scard.initialargs[1] & 4) {
			case 0 : {
				adjstate.direction = 102;
				break;
			}
			case 4 : {
				adjstate.direction = 114;
				break;
			}
		}

		// speed
		switch (scard.initialargs[1] & 0x10) {
			case 0 : {
				adjstate.speed = 2;
				break;
			}
			case 0x10 : {
				adjstate.speed = 1;
				break;
			}
		}

		// standard rate calculations

		double clocker = adjstate.camclock;

		// form.hclkfreq is clktocam*1000*channels, as ratecalc wrote it. For example, 40000 on one
		// channel gives a clocker of 40e6 Hz and a clktocam of 40. It is then halved for speed 2
		// and again for binning.
		if (adjstate.drvcamclock == 99) {
			clocker = form.hclkfreq * 1000.0 / adjstate.channels;
			adjstate.clktocam = form.hclkfreq / (1000.0*adjstate.channels);
			if (adjstate.speed == 2) {
				clocker /= 2.0;
			}
			if (adjstate.binning == 110) {
				clocker /= 2.0;
			}
		}

		// One tick is four clock cycles: 4/40e6 = 100 ns.
		double camtick = (double) 4 / clocker;

		int offplus = 4;

		if (adjstate.trigprin == 112) {
			offplus = 5;
		}

		// The exposure count sits in the upper 16 bits of initialargs[1], plus an offset of 4, or
		// 5 with trigprin 112. Example: count 995 with offset 5 and scaler 0 gives 1000 ticks,
		// which is 100 µs.
		double uexposure = (camtick *
			(offplus + ((scard.initialargs[1] >> 16) & 0xffff)));
		// Scaler bits 7-9 of initialargs[0] multiply both intervals by 2^scalerexp. The blanking
		// count is in the upper 16 bits of initialargs[0].
		int scalerexp = (scard.initialargs[0] & 0x380)
			>> 7;
		int hblank = (scard.initialargs[0] >> 16) & 0xffff;

		uexposure = uexposure * Math.pow(2, scalerexp);
		double ulinerate = (camtick * hblank) * Math.pow(2, scalerexp);
		adjstate.exposure = uexposure * 1000.0;
		// The line period is exposure plus blanking. For example, 100 µs plus 100 ticks (10 µs)
		// gives about 9090.9 Hz.
		adjstate.linerate = 1 / (uexposure + ulinerate);

		framemode(csss, form, scard);

		// Exposure is floored at 0.001 ms, the same floor that ratecalc applies.
		adjstate.exposure = Math.max(0.001, adjstate.exposure);
		adjstate.ydim = vp.y.samples;
	}

	/**
	 * Applies camera state to the format. Outside sync mode 101, bits 0 and 1 of initialargs[0]
	 * are cleared and the trigger input is forced to 110. In sync mode 101, bit 1 is set.
	 */
	void cameraToFormatAndWidgets(CameraState csss, Jxcformat form,
			Jpxcamcard scard, Jpxvidmode vm, Jpxvidparm vp) {
		DalsaEC11State css = (DalsaEC11State) csss;

		if (css.syncmode != 101) {
			adjstate.triginput = 110;
			scard.initialargs[0] &= ~3;
		} else {
			scard.initialargs[0] |= 2;
		}

		form.pxform.xdim = adjstate.pixperchannel * adjstate.channels;

		// Binning value 2 in the low nibble halves the image width and camclock and sets 0x400.
		// Value 1 clears 0x400. Any other value changes neither.
		switch (css.binning & 0xf) {
			case 1 : {
				adjstate.binning = 102;
				scard.initialargs[0] &= 
					~0x400;
				break;
			}
			case 2 : {
				adjstate.binning = 110;
				scard.initialargs[0] |=
					0x400;
				form.pxform.xdim = (adjstate.pixperchannel * adjstate.channels) / 2;
				adjstate.camclock /= 2;
				break;
			}
		}

		switch (css.rclk) {
			case 10 : {
				adjstate.lineratemax = 17391.304347826088;
				break;
			}
		}

		ratecalc(csss, form, scard);
	}

	/**
	 * Rebuilds initialargs[0] and [1] from zero, so bits not set below end up clear. trigprin is
	 * forced to 101 before encoding.
	 */
	void widgetsToCameraAndFormat(CameraState csss, Jxcformat form,
			Jpxcamcard scard, Jpxvidmode vm, Jpxvidparm vp, Object source) {
		DalsaEC11State css = (DalsaEC11State) csss;

		scard.initialargs[0] = 0;
		scard.initialargs[1] = 0;

		// fixed control bits
		scard.initialargs[0] |= 0x2;
		scard.initialargs[0] |= 0x4;
		scard.initialargs[0] |= 0x1000;
		scard.initialargs[0] |= 0x8000;

		adjstate.trigprin = 101;

		// When exposure is the edited widget, the line rate is set to its maximum, so ratecalc
		// uses the shortest period and the blanking follows from the exposure.
		if (source == ni_exposure) {
			adjstate.linerate = adjstate.lineratemax;
		}

		ratecalc(csss, form, scard);

		switch (adjstate.triginput) {
			case 43 : {
				scard.initialargs[0] |= 0x1;
				scard.initialargs[0] &= ~0x10;
				break;
			}
			case 45 : {
				scard.initialargs[0] |= 0x1;
				scard.initialargs[0] |= 0x10;
				break;
			}
			case 110 : {
				scard.initialargs[0] &= ~0x1;
				break;
			}
		}

		switch (adjstate.vertinput) {
			case 109 : {
				scard.initialargs[0] |= 0x8000;
				break;
			}
			case 115 : {
				scard.initialargs[0] &= ~0x8000;
				break;
			}
		}

		switch (adjstate.drvcamclock) {
			case 99 : {
				scard.initialargs[0] |= 0x800;
				break;
			}
			case 105 : {
				scard.initialargs[0] &= ~0x800;
				break;
			}
		}

		switch (adjstate.trigprin) {
			case 101 : {
				scard.initialargs[0] &= ~0x8;
				scard.initialargs[1] &= ~0x4;
				break;
			}
			case 112 : {
				scard.initialargs[0] &= ~0x8;
				scard.initialargs[1] |= 0x4;
				break;
			}
		}

		switch (adjstate.binning) {
			case 102 : {
				scard.initialargs[0] &= ~0x400;
				break;
			}
			case 110 : {
				scard.initialargs[0] |= 0x400;
				break;
			}
		}

		// Speed 1 sets bit 0x10. Any value other than 0 or 1 leaves the bit as cleared at the
		// start.
		switch (adjstate.speed) {
			case 0 : {
				scard.initialargs[1] &= ~0x10;
				break;
			}
			case 1 : {
				scard.initialargs[1] |= 0x10;
				break;
			}
		}

		// The direction bit is written only for the listed submodels.
		if ((submodel == 339)
				|| (submodel == 340)
				|| (submodel == 382)
				|| (submodel == 341)) {
			switch (adjstate.direction) {
				case 102 : {
					scard.initialargs[1] &= ~0x4;
					break;
				}
				case 114 : {
					scard.initialargs[1] |= 0x4;
					break;
				}
			}
		}

		framemode(csss, form, scard);

		vp.y.samples = adjstate.ydim;
	}


	/**
	 * Converts exposure in ms and line rate in Hz into tick counts and a scaler, and writes them
	 * into the board arguments. It also sets camclock from css.rclk in MHz, halved for speed 2;
	 * for example, rclk 40 with speed 2 gives 20e6.
	 */
	private void ratecalc (CameraState csss, Jxcformat form,
			Jpxcamcard scard) {
		DalsaEC11State css = (DalsaEC11State) csss;

		// clear the upper halves and the scaler bits 7-9 before recomputing them
		scard.initialargs[0] &= 0xfc7f;
		scard.initialargs[1] &= 0xffff;

		adjstate.exposure = Math.max(0.001, adjstate.exposure);

		adjstate.camclock = (double) css.rclk * 1e6;

		if (adjstate.speed == 2) {
			adjstate.camclock /= 2.0;
		}

		double clocker = adjstate.camclock;

		form.hclkfreq = (int) (adjstate.clktocam * 1000
			* adjstate.channels);

		if (adjstate.drvcamclock == 99) {
			clocker = form.hclkfreq * 1000.0 / adjstate.channels;
			adjstate.camclock = form.hclkfreq * 1000.0 / adjstate.channels;
			if (adjstate.speed == 2) {
				clocker /= 2.0;
				adjstate.camclock /= 2.0;
			}
			if (adjstate.binning == 110) {
				clocker /= 2.0;
				adjstate.camclock /= 2.0;
			}
		}

		double tbl = adjstate.trt / adjstate.camclock;
		// The local trt covers the valid pixels plus adjstate.tbl. For example, (512+50)/40e6 is
		// 14.05 µs, and binning divides it by the binning factor.
		double trt = (adjstate.linevalid + adjstate.tbl)
			/ adjstate.camclock;

		if ((css.binning & 0xf) != 0) {
			trt /= (css.binning & 0xf);
		}

		adjstate.expmin = (1.0 / adjstate.lineratemax - tbl) * 1000.0;

		double camtick = (double) 4 / clocker;

		double texposure = adjstate.exposure / 1000.0;
		double tperiod = 0;

		{
		// Blanking fills the rest of the line period, but is never less than the local tbl, and
		// the period is never shorter than trt. Example at 100 ns ticks: exposure 0.1 ms at 5000
		// Hz gives a 200 µs period, so blanking is 100 µs and both counts are 1000.
		double uhblank = Math.max(tbl, Math.max(trt,
			1 / adjstate.linerate) - texposure);
		int offplus = 5;

		double td1 = (uhblank / camtick);
		double td2 = ((texposure / camtick));
		uhblank = Math.max(1,  td1);
		texposure = Math.max(1, td2);

		int scalerexp = 0;

		// halve both counts until they fit into 16 bits
		while ((scalerexp < 7) && (((int) texposure > 65535) ||
				((int) uhblank > 65535))) {
			texposure = texposure / 2.0;
			uhblank = uhblank / 2.0;
			scalerexp++;
		}

		// The scaler field has 3 bits, so after 7 halvings it stays at 7 and both counts are
		// capped at 65535.
		if (scalerexp >= 7) {
			scalerexp = 7;
			texposure = Math.min(texposure, (double) 65535);
			uhblank = Math.min(uhblank, (double) 65535);
		}

		// The offset is removed here and added back by the decoder. For example, a count of 995 is
		// stored for 1000 ticks.
		texposure = texposure - offplus;

		// With an external trigger the blanking count becomes 1, and with trigprin 101 the
		// exposure count becomes 1 as well.
		if (adjstate.triginput != 110) {
			uhblank = 1;
			if 
				((adjstate.trigprin
				== 101)) {
				texposure = 1;
			}
		}

		// The cast applies before the shift, so each count, at least 1, lands in the upper 16
		// bits.
		scard.initialargs[1] |= (int) Math.max(1.0, texposure) << 16;
		scard.initialargs[0] |= scalerexp << 7;
		scard.initialargs[0] |= (int) Math.max(1.0, uhblank) << 16;

		}

		// vbfields is the number of images per 100 seconds. For example, 5000 Hz with 1000 lines
		// gives 500, and the timeout is 2*ceil(1000/500) = 4. Math.max prevents division by zero
		// when vbfields is 0.
		form.pxform.vbfields = (int)
			(100.0 * adjstate.linerate / form.pxform.ydim);
		form.pxform.vbsecs = 100;
		form.timeout = 2 *
			(int) Math.ceil((double) 1000 / (double) Math.max(1, form.pxform.vbfields));
	}

	/**
	 * Leaves periodic at 1 whether or not trigger bit 0 is set.
	 */
	private void framemode (CameraState csss, Jxcformat form,
			Jpxcamcard scard) {
		form.pxform.periodic = 1;

		if ((scard.initialargs[0] & 1)
				!= 0) {
			form.pxform.periodic = 1;
		}
	}

	/**
	 * A sync-mode change is forwarded to the control panel's list and handler, then the method
	 * returns without copying widgets, because that value lives in camstate. Other inputs update
	 * adjstate before the base class handles the event.
	 */
	public void muiAction (Object source, Object value, Object extra) {
		if (source == lst_syncmode) {
			pan_camctrl.lst_syncmode.updateVar(
				lst_syncmode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_syncmode, null);
			return;
		}
		if (source instanceof MuiInput) {
			getMuiInput(source);
		}
		super.muiAction1(source, value);
	}

}
