/*
 * Presents a capture-adjustment window for a line camera and keeps three copies of its settings in
 * step: the widget values in adjstate, the camera state owned by the camera-control panel, and the
 * board format in a Kpxvidstate. widgetsToCameraAndFormat packs widget values into PRINC bits and,
 * through ratecalc, into the exsync and prin counts. formatToCameraAndWidgets decodes the same
 * bits back, and cameraToFormatAndWidgets reacts to camera changes; each ends by copying the
 * control's upload bytes into the format, which downloadFormatToCamera reads back. Per-unit
 * settings outlive the window in PIXCIDXXReticonYD5000Parms.keeper: the constructor loads them and
 * dispose saves them. The nested white-balance panel supplies colour presets and runs a gain
 * search that snaps images to balance the channels.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

/**
 * Widget values live in adjstate, except the exposure mode, which lives in the camera state;
 * lst_expmode is the only widget bound to camstate.
 */
class PIXCIDXXReticonYD5000Adjust2
extends XCAPCaptureAdjustPanel implements MuiInputee {

	/**
	 * Working copy of the adjustment settings, also held as the base class's captadjparms; it is
	 * cloned back into the keeper only in dispose.
	 */
	PIXCIDXXReticonYD5000State adjstate = null;

	MuiListInput lst_expmode;
	MuiListInput lst_triggerinput;
	MuiListInput lst_vertinput;
	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_ydim;

	/**
	 * Model code from the caller; setModelAndWidgets accepts only 1808 to 1811 and throws for any
	 * other.
	 */
	int submodel;

	/**
	 * Same object as the base class's camctrl; it owns the camera state and the serial channel.
	 */
	CameraControlRS232 pan_camctrl;
	
	/**
	 * Outer tab set holding Capture, Preset and Color; it stays null until late in the
	 * constructor, which setMuiDisable checks for.
	 */
	MuiCard mainCard;
	MuiCard captureCard;
	
	public
	PIXCIDXXReticonYD5000Adjust2(
		MuiFrame winvo,
		Kpxlib pxlib,
		VideoImageObj videoimageobj,
		ImageVorkerVideo imagevorker,
		int dflags,
		int submodel,
		String camname
	) {
		super(winvo, pxlib, videoimageobj, imagevorker, true, dflags);

		this.submodel = submodel;

		// Bit 1 of dflags discards any saved camera state; otherwise a state left by an earlier
		// window for this unit is reused.
		if ((dflags & 1) != 0 || PIXCIDXXReticonYD5000Parms.keeper.camstate[getUnitID()] == null) {
			PIXCIDXXReticonYD5000Parms.keeper.camstate[getUnitID()] = new ReticonYD5000State();
		}
		// Without bit 1, editing starts from a clone of the saved adjustment state, so the keeper
		// copy changes only when dispose writes it back.
		if ((dflags & 1) == 0 && PIXCIDXXReticonYD5000Parms.keeper.adjstate[getUnitID()] != null) {
			captadjparms = adjstate = (PIXCIDXXReticonYD5000State) PIXCIDXXReticonYD5000Parms.keeper.adjstate[getUnitID()].clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXReticonYD5000State();
		}
		// Bit 4 recreates all three saved serial parameter sets; each slot is also created if it
		// was never filled.
		if ((dflags & 4) != 0 || PIXCIDXXReticonYD5000Parms.keeper.rs232parm[getUnitID()] == null) {
			PIXCIDXXReticonYD5000Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		}
		if ((dflags & 4) != 0 || PIXCIDXXReticonYD5000Parms.keeper.camlinkparm[getUnitID()] == null) {
			PIXCIDXXReticonYD5000Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(videoimageobj != null);
		}
		if ((dflags & 4) != 0 || PIXCIDXXReticonYD5000Parms.keeper.clserparm[getUnitID()] == null) {
			PIXCIDXXReticonYD5000Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);
		}
		// The control works on a clone; dispose copies its state back into the keeper.
		camstate = (ReticonYD5000State) PIXCIDXXReticonYD5000Parms.keeper.camstate[getUnitID()].clone();

		// Without a video image object the channel uses CamLinkCOMSerialControl with clserparm;
		// with one it uses KxclibCamLinkCOMSerialControl with camlinkparm. Bit 0x40 of dflags
		// selects NOSHOWANDTELL.
		camctrl =
		pan_camctrl =
		new ReticonYD5000Control(
			this,
			(ReticonYD5000State) camstate,
			(videoimageobj == null)
				? (RS232SerialControlParms) PIXCIDXXReticonYD5000Parms.keeper.clserparm[getUnitID()]
				: (RS232SerialControlParms) PIXCIDXXReticonYD5000Parms.keeper.camlinkparm[getUnitID()],
			camname,
			"",
			(videoimageobj == null) ?
			(SerialControl) new CamLinkCOMSerialControl("EPX", 8) :
			(SerialControl) new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (dflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
		);

		MoiFrases rb = new MoiFrases(getClass());

		//create components

		lst_expmode =
		new MuiListInput(
			this,
			new RefIntVar(((ReticonYD5000State) camstate).expmode),
			rb,
			"Camera Exp. Mode",
			MuiStyle1.intWidth,
			true,
			32
		);
		// These item values are the ones camstate.expmode is tested against elsewhere: 77 for
		// Master and 83 for Slave.
		lst_expmode.addItem(rb, "Master", 77);
		lst_expmode.addItem(rb, "Slave ", 83);
		lst_expmode.fixVar();
		lst_expmode.setTip(
			rb,
			"Camera's operating mode; a duplicate of the Exposure Mode control for convenience."
			+ " See the PerkinElmer (Reticon) camera's manual for more information."
		);
		
		lst_triggerinput =
		new MuiListInput(
			this,
			new RefIntVar(adjstate.triginput),
			rb,
			"H Trigger Input",
			MuiStyle1.intWidth,
			true,
			32
		);
		// 110 means no edge trigger; widgetsToCameraAndFormat turns 43 into PRINC bit 0 set with
		// bit 4 clear, and 45 into both bits set.
		lst_triggerinput.addItem(rb, "None", 110);
		lst_triggerinput.addItem(rb, "Rising Edge", 43);
		lst_triggerinput.addItem(rb, "Falling Edge", 45);
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(
			rb,
			"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal."
		);
		
		lst_vertinput =
		new MuiListInput(
			this,
			new RefIntVar(adjstate.vertinput),
			rb,
			"V Drive",
			MuiStyle1.intWidth,
			true,
			32
		);
		// When the format is built, 109 sets PRINC bit 15 and 115 clears it.
		lst_vertinput.addItem(rb, "Mastered", 109);
		lst_vertinput.addItem(rb, "Slaved", 115);
		lst_vertinput.fixVar();
		lst_vertinput.setTip(
			rb,
			"Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted."
		);
		
		// This starting range is replaced in setMuiConstraints by 100 up to the model's maximum
		// line rate.
		ni_linerate =
		new MuiNumInput(
			this,
			rb,
			"Controlled Line Rate",
			null,
			new RefDblVar(adjstate.linerate),
			new MoiConstraintDblFreq(0.003, 30000.0),
			new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
			new MoiIncDecDbl(10.0),
			MuiStyle1.intWidth,
			-1069481952
		);
		ni_linerate.setTip(
			rb,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
		);
		
		// The upper bound evaluates to 4 × 128 × 65536 / 62.5 = 536870.912. Exposure is held in
		// microseconds, since formatToCameraAndWidgets scales seconds by 1e6.
		ni_exposure =
		new MuiNumInput(
			this,
			rb,
			"Controlled Exposure",
			null,
			new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(
				0.064,
				4.0 * Math.pow(2, 7) * Math.pow(2, 16) / 62.5
			),
			new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 1, 1),
			new MoiIncDecDbl(1.0),
			MuiStyle1.intWidth,
			-1069481952
		);
		ni_exposure.setTip(
			rb,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses."
		);

		// Allowed range is 1 to Integer.MAX_VALUE; the value becomes both datsamples and
		// vidsamples of the vertical resolution.
		ni_ydim =
		new MuiNumInput(
			this,
			rb,
			"Lines per Image",
			null,
			new RefIntVar(adjstate.ydim),
			new MoiConstraintLong(1, Integer.MAX_VALUE),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle1.intWidth,
			4259872
		);
		ni_ydim.setTip(
			rb,
			"The number of consecutive camera lines that are collected and thus the height of the image."
		);

		// The method body is empty; model limits are applied later by setMuiConstraints.
		initModelAndWidgets();

		//call getMuiInput() for all PixCIDXX-defined inputs (TheVar's already)

		getMuiInput(null);
		// Runs before mainCard and captureCard are built; the override below checks both for null
		// before switching tabs.
		setMuiDisable(camstate);

		//build window's contents

		MuiBoxN timingBox = new MuiBoxN(rb, "Timing & Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(timingBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expmode);
		AwtX.gridBagAdd(timingBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd(timingBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(timingBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);

		MuiBoxN resolutionBox = new MuiBoxN(rb, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(resolutionBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

		captureCard =
		new MuiCard(393216);
		// box_bufs and box_live come from the base class. The card names "Capt" and "Trig" are the
		// ones setMuiDisable switches to.
		captureCard.addCard(rb, "Buf", "Capt Buf", box_bufs);
		captureCard.addCard(rb, "Trig", "Capt Trig", timingBox);
		captureCard.addCard(rb, "Res", "Capt Res", resolutionBox);

		mainCard =
		new MuiCard(1310720);
		mainCard.addCard(rb, "Capt", new MuiBox1(rb, "Capture", new MuiBorderPanel(null, null, captureCard, null, box_live)));
		mainCard.addCard(rb, "Preset", pan_saved);
		{
			// The white-balance panel gets the camera-control panel, so its presets and
			// calibration act on this camera's gains, and it starts from this unit's saved
			// parameters.
			pan_whitebalance2 =
			new WhiteBalance2Panel(
				this,
				pan_camctrl,
				pxlib,
				videoimageobj,
				imagevorker,
				PIXCIDXXReticonYD5000Parms.keeper.wbparm[getUnitID()],
				1
			);
			mainCard.addCard(rb, "Color", new MuiBox1(rb, "Color & White Balance", pan_whitebalance2));
		}

		//pack Mui controls

		swingSetLayout(new BorderLayout());
		swingAdd("East", new MuiBox1(camname, pan_camctrl));
		swingAdd(
			"Center",
			new MuiBox1(
				(videoimageobj == null) ?
				pxlib.getBoardName() :
				pxlib.modelName(
					pxlib.getConfModel(videoimageobj.getUnitID()),
					true
				),
				mainCard
			)
		);
		pack();
		setVisible(true);

		// Base-class hooks are set last, once every widget and card exists.
		super.setHooks();
	}
	
	@Override
	public void dispose() {
		// Saves the unit's settings into the keeper before the control is disposed, so the next
		// window for this unit starts from them.
		if (pan_camctrl != null) {
			try {
				// A state of another type is ignored, which leaves the saved camera state
				// unchanged.
				PIXCIDXXReticonYD5000Parms.keeper.camstate[getUnitID()] = (ReticonYD5000State) pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
			}
			// The control's serial parameters go back into whichever keeper slot holds an object
			// of the same class, so each channel kind keeps its own settings.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXReticonYD5000Parms.keeper.rs232parm[getUnitID()].getClass().getName())) {
				PIXCIDXXReticonYD5000Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXReticonYD5000Parms.keeper.camlinkparm[getUnitID()].getClass().getName())) {
				PIXCIDXXReticonYD5000Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXReticonYD5000Parms.keeper.clserparm[getUnitID()].getClass().getName())) {
				PIXCIDXXReticonYD5000Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
			}
			PIXCIDXXReticonYD5000Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXReticonYD5000State) adjstate.clone();
		}
		if (pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		if (pan_whitebalance2 != null) {
			PIXCIDXXReticonYD5000Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
		}
		super.dispose();
	}

	public static
	int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}
	
	/**
	 * Copies the trigger, V drive, line rate and lines widgets into adjstate before the base class
	 * reads its own widgets.
	 */
	void getMuiInput(Object src) {
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
		super.getMuiInput(src);
	}
	/**
	 * Refreshes the exposure-mode list from the camera state and the other widgets from adjstate.
	 */
	void setMuiInput() {
		lst_expmode.updateVar(((ReticonYD5000State) camstate).expmode);
		ni_linerate.updateVar(adjstate.linerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		ni_ydim.updateVar(adjstate.ydim);
		super.setMuiInput();

	}
	/**
	 * Line rate is editable only in slave mode with no edge trigger, when the board times each
	 * line. The trigger list is editable only in slave mode, and exposure is never editable. Both
	 * editable cases also need an open or offline channel.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
		ReticonYD5000State camstate1 = (ReticonYD5000State) camstate;
		boolean linerate_active = ni_linerate.getActive();
		boolean exposure_active = ni_exposure.getActive();
		boolean trigger_active = lst_triggerinput.getActive();
		boolean channelready = pan_camctrl.isChannelOpenOrOffline();
	
		ni_linerate.setActive(
			channelready &&
			adjstate.triginput == 110 &&
			camstate1.expmode == 83,
			0
		);
		ni_exposure.setActive(false, 0);
		lst_triggerinput.setActive(
			channelready &&
			camstate1.expmode == 83,
			0
		);
		// When a control turns from inactive to active, the Capture tab and its Trig page are
		// brought forward so the newly enabled field is visible. A missing card name raises
		// IllegalArgumentException, which is ignored.
		if (false == linerate_active && ni_linerate.getActive() ||
			false == exposure_active && ni_exposure.getActive() ||
			false == trigger_active && lst_triggerinput.getActive()) {
			try {
				if (mainCard != null && captureCard != null) {
					mainCard.setCard("Capt");
					captureCard.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
			}
		}
		super.setMuiDisable(camstate, kpxvidstate);
	}
	
	private
	void setModelAndWidgets() {
		ReticonYD5000State camstate = (ReticonYD5000State) this.camstate;
		// Each submodel fixes the model's top line rate and pixels per channel; for example, 1809
		// allows 10810 lines per second.
		switch (submodel) {
		case 1808:
			{
				adjstate.maxlinerate = 21500.;
				adjstate.pixperchanel = 3072;
			}
			break;
		case 1809:
			{
				adjstate.maxlinerate = 10810.;
				adjstate.pixperchanel = 6144;
			}
			break;
		case 1810:
			{
				adjstate.maxlinerate = 5000.;
				adjstate.pixperchanel = 12288;
			}
			break;
		case 1811:
			{
				adjstate.maxlinerate = 4882.;
				adjstate.pixperchanel = 18432;
			}
			break;
		default:
			// An unknown submodel aborts setMuiConstraints with this exception.
			throw new IllegalArgumentException();
		}
	}
	void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
		this.setModelAndWidgets();

		//restrict widgets' input ranges based on the model's maximum line rate
		{
			// The lower bound here is 100, not the 0.003 used at construction. adjstate.linerate
			// is then clamped into [100, maxlinerate]; for 1810, 20000 becomes 5000 and 40 becomes
			// 100.
			ni_linerate.setConstraintsAndFix(
				new MoiConstraintDblFreq(100, adjstate.maxlinerate)
			);
		}

		//update widgets with immediately-acceptable values

		adjstate.linerate = Math.min(adjstate.maxlinerate, Math.max(100, adjstate.linerate));

		super.setMuiConstraints(camstate, kpxvidstate);
	}
	private
	void initModelAndWidgets() {
	}
	
	/**
	 * Reads the board format back into widget values, inverting ratecalc, and then sets the frame
	 * rate, V drive, trigger, lines and line shift.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate pxlibstate) {
		ReticonYD5000State camstate1 = (ReticonYD5000State) camstate;
		//convert data format to camera
		{
			// One count lasts 4 / camclock. exsync and prin are masked to 16 bits because ratecalc
			// stores them through a short, so 40000 reads back as 40000 rather than a negative
			// value. With n from PRINC bits 7 to 9, exposure = exsync × etime × 2^n, and the line
			// period is exposure plus prin × etime × 2^n.
			double etime = 4.0 / adjstate.camclock;
			int exsync = 0xffff & pxlibstate.xcdxxformat.exsync;
			int prin = 0xffff & pxlibstate.xcdxxformat.prin;
			int n = (0x380 & pxlibstate.xcdxxformat.PRINC) >> 7;
			double exptime = exsync * etime * Math.pow(2, n);
			double cycletime = prin * etime * Math.pow(2, n);

			adjstate.exposure = (exptime * 1e6);
			adjstate.linerate = (1 / (exptime + cycletime));
		}

		// In master mode the camera times the lines, so no edge trigger applies.
		if (camstate1.expmode == 77/*'M'*/) {
			adjstate.triginput = 110;
		}

		framemode(pxlibstate);
		
		// Inverse of the V drive switch in widgetsToCameraAndFormat.
		switch (pxlibstate.xcdxxformat.PRINC & 0x8000) {
		case 0x0000:
			adjstate.vertinput = 115;
			break;
		case 0x8000:
			adjstate.vertinput = 109;
			break;
		}

		// Bit 0 enables an edge trigger and bit 4 picks the falling edge; bit 4 alone counts as no
		// trigger.
		switch (pxlibstate.xcdxxformat.PRINC & (0x01 | 0x10)) {
		case 0x00:
		case 0x10:
			adjstate.triginput = 110;
			break;
		case 0x01:
			adjstate.triginput = 43;	//rising edge
			break;
		case (0x01 | 0x10):
			adjstate.triginput = 45;	//falling edge
			break;
		}

		adjstate.ydim = pxlibstate.vidres.y.datsamples;

		adjstate.lineshift = pxlibstate.vidimage.sc.arg[1];

		super.formatToCameraAndWidgets(camstate, pxlibstate);

		// Refreshes the camera-control bytes in the format after the base class has run.
		this.uploadCameraToFormat(camstate, pxlibstate);
	}
	/**
	 * In slave mode, PRINC bit 1 is set and the counts and frame rate are recomputed from
	 * adjstate. In master mode, bits 0 and 1 are cleared and the edge trigger is dropped.
	 */
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate pxlibstate) {
		ReticonYD5000State camstate1 = (ReticonYD5000State) camstate;
		//convert data from camera
		if (camstate1.expmode == 83/*'S'*/) {
			pxlibstate.xcdxxformat.PRINC |= 2;

			ratecalc(camstate, pxlibstate);
			framemode(pxlibstate);
		} else {
			adjstate.triginput = 110;

			pxlibstate.xcdxxformat.PRINC &= ~0x01;
			pxlibstate.xcdxxformat.PRINC &= ~0x02;
		}
		super.cameraToFormatAndWidgets(camstate, pxlibstate);
		this.uploadCameraToFormat(camstate, pxlibstate);
	}
	/**
	 * Rebuilds PRINC from scratch on each call. It is zeroed, the fixed bits 1, 2, 3, 6, 12 and 15
	 * are set, and then the timing, trigger and V drive bits are added on top.
	 */
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate pxlibstate, Object src) {
		ReticonYD5000State camstate1 = (ReticonYD5000State) camstate;
		{
			pxlibstate.xcdxxformat.PRINC =
			0;
			pxlibstate.xcdxxformat.EXSYNC =
			0;

			pxlibstate.xcdxxformat.PRINC |= (1 << 1);
			pxlibstate.xcdxxformat.PRINC |= (1 << 2);
			pxlibstate.xcdxxformat.PRINC |= (1 << 3);
			pxlibstate.xcdxxformat.PRINC |= (1 << 6);
			pxlibstate.xcdxxformat.PRINC |= (1 << 12);
			pxlibstate.xcdxxformat.PRINC |= (1 << 15);
		}
		// After an exposure edit, an enormous line rate makes 1 / linerate about 0. If ratecalc
		// sees that value, cycletime becomes 0 and the line period is the exposure plus the
		// minimum 15-count gap.
		if (src == ni_exposure) {
			adjstate.linerate = 9.99e101;
			ni_linerate.updateVar();
		}
		// A line-rate edit caps the exposure at one line period in microseconds; at 1000 lines/s
		// the cap is 1000, so an exposure of 1500 becomes 1000.
		if (src == ni_linerate) {
			//resolve any conflicting (with exposure) user-entered widget values
			double minexposure = 1e6 / adjstate.linerate;
			adjstate.exposure = Math.min(minexposure, adjstate.exposure);
		}

		//set timing bits
		if (camstate1.expmode == 83/*'S'*/) {
			// Only slave mode computes counts; master mode leaves exsync and prin as they were and
			// forces no trigger.
			ratecalc(camstate, pxlibstate);
		} else {
			adjstate.triginput = 110;
		}

		framemode(pxlibstate);

		switch (adjstate.triginput) {
		case 43:	//rising edge
			{
				pxlibstate.xcdxxformat.PRINC |= (1 << 0);
				pxlibstate.xcdxxformat.PRINC &= ~(1 << 4);
			}
			break;
		case 45:	//falling edge
			{
				pxlibstate.xcdxxformat.PRINC |= (1 << 0);
				pxlibstate.xcdxxformat.PRINC |= (1 << 4);
			}
			break;
		case 110:
			{
				pxlibstate.xcdxxformat.PRINC &= ~(1 << 0);
			}
			break;
		}

		switch (adjstate.vertinput) {
		case 109:
			pxlibstate.xcdxxformat.PRINC |= (1 << 15);
			break;
		case 115:
			pxlibstate.xcdxxformat.PRINC &= ~(1 << 15);
			break;
		}
		// Lines per image sets both the data and video sample counts of the vertical resolution.
		pxlibstate.vidres.y.datsamples =
		pxlibstate.vidres.y.vidsamples = adjstate.ydim;

		// lineshift passes through unchanged; formatToCameraAndWidgets reads it from the same
		// slot.
		pxlibstate.vidimage.sc.arg[1] = adjstate.lineshift;
		
		super.widgetsToCameraAndFormat(camstate, pxlibstate, src);

		this.uploadCameraToFormat(camstate, pxlibstate);
	}
	/**
	 * Converts the adjstate exposure (µs) and line rate into 16-bit counts that share a
	 * power-of-two prescaler n in PRINC bits 7 to 9. For example, with etime 1e-7 s, exposure 1000
	 * at 500 lines/s gives both counts 10000 with n 0. Exposure 20000 at 25 lines/s gives 200000
	 * for both, which is halved twice to 50000 with n 2.
	 */
	private
	void ratecalc(
		CameraState camstate,
		Kpxvidstate pxlibstate
	) {
		ReticonYD5000State camstate1 = (ReticonYD5000State) camstate;
		pxlibstate.xcdxxformat.prin =
		pxlibstate.xcdxxformat.exsync =
		0;
		int n = 0;
		
		double etime = 4.0 / adjstate.camclock;
		double exptime = adjstate.exposure / 1e6;
		double cycletime = Math.max(0, 1 / adjstate.linerate - exptime);
		double exp = exptime / etime;
		double rate = cycletime / etime;
		// The gap is kept at 15 counts or more by taking the shortfall from the exposure, which
		// keeps their sum; exp 100 with rate 10 becomes 95 with 15.
		if (rate < 15) {
			exp -= 15 - rate;
			rate = 15;
		}
		//halve both counts per prescaler step until they fit in 16 bits
		while (n < 7 && ((int) exp > 0xffff || (int) rate > 0xffff)) {
			exp /= 2;
			rate /= 2;
			n++;
		}
		// The loop stops with n at 7, the top of the prescaler field, and counts still too large
		// are clamped to 16 bits.
		if (n >= 7) {
			n = 7;
			exp = Math.min(exp, 0xffff);
			rate = Math.min(rate, 0xffff);
		}
		// With an edge trigger, the gap count is forced to 1.
		if (adjstate.triginput != 110) {
			rate = 1;
		}

		// Both counts end at 1 or more, even when the 15-count step drove the exposure negative.
		exp = Math.max(1, exp);
		rate = Math.max(1, rate);

		// Clears the old prescaler field before inserting n. The (short) casts keep the low 16
		// bits, which readers mask back with 0xffff.
		pxlibstate.xcdxxformat.PRINC &= ~0x380;
		pxlibstate.xcdxxformat.PRINC |= (n << 7);
		pxlibstate.xcdxxformat.exsync = (short) exp;
		pxlibstate.xcdxxformat.prin = (short) rate;
	}

	/**
	 * Sets the board's expected frame rate as lines per second over lines per frame, counting
	 * voffset as extra lines. At 1000 lines/s with 990 lines and voffset 10, that is 1 frame/s. In
	 * master mode the model's maximum line rate is used instead.
	 */
	private 
	void framemode(Kpxvidstate pxlibstate) {
		ReticonYD5000State camstate = (ReticonYD5000State) this.camstate;
		{
			int hb = pxlibstate.vidformat.is.voffset;

			//slaved by imaging board
			double framerate = adjstate.linerate / (adjstate.ydim + hb);
			if (camstate.expmode == 77/*'M'*/) {
				//mastered by camera
				framerate = adjstate.maxlinerate / (adjstate.ydim + hb);
			}

			pxlibstate.vidformat.is.framerate = IntX.doubleToRatio(framerate, 1073741824, 0);
			pxlibstate.vidformat.is.fieldperiodicity = 1;
			if ((pxlibstate.xcdxxformat.PRINC & (1 << 0)) != 0) {
				pxlibstate.vidformat.is.fieldperiodicity = 1;
			}
		}
	}

	/**
	 * Places the control's upload bytes in cntldata8 after the cntlcntreset, cntlcntxmteot,
	 * cntlcntrcveot and cntlcntinit byte counts, and records their length in cntlcntadj. Timeout
	 * and retries are only ever raised, and retries ends at least one above the control's value. A
	 * stream too long for the buffer raises ArrayIndexOutOfBoundsException, which is reported as
	 * mesgCamDataNotFit.
	 */
	private
	void uploadCameraToFormat(CameraState camstate_modified, Kpxvidstate pxlibstate) {
		try {
			byte[] bytes = pan_camctrl.getUploadDataStream();
			System.arraycopy(
				bytes,
				0,
				pxlibstate.camcntl.cntldata8,
				pxlibstate.camcntl.cntlcntreset + pxlibstate.camcntl.cntlcntxmteot + pxlibstate.camcntl.cntlcntrcveot + pxlibstate.camcntl.cntlcntinit,
				bytes.length
			);
			pxlibstate.camcntl.cntlcntadj = bytes.length;
			pxlibstate.camcntl.cntlrcvtout = Math.max(pxlibstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
			pxlibstate.camcntl.cntlretries = Math.max(pxlibstate.camcntl.cntlretries, 1 + pan_camctrl.getUploadDataRetries());
			pxlibstate.camcntl.cntlthrottle = pan_camctrl.getUploadDataThrottle();
		} catch (ArrayIndexOutOfBoundsException e) {
			ErrLog.postError((Component) this, mesgCamDataNotFit);
		} catch (SerialControlException e) {
			ErrLog.post((Component) this, e);
		}
	}
	/**
	 * Inverse of uploadCameraToFormat: it reads the same slice back into the control, but only
	 * when cntlmode is 4 and the slice is not empty.
	 */
	void downloadFormatToCamera(CameraState camstate_modified, Kpxcamcntl camcntl) {
		if (camcntl.cntlmode != 4
		|| camcntl.cntlcntadj == 0) {
			return;
		}
		try {
			byte[] bytes = new byte[camcntl.cntlcntadj];
			System.arraycopy(
				camcntl.cntldata8,
				camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit,
				bytes,
				0,
				bytes.length
			);
			
			pan_camctrl.setUploadDataStream(bytes);
		} catch (SerialControlException e) {
			ErrLog.post((Component) this, e);
		}
	}
	public void muiAction(
		Object widget,
		Object opaque,
		Object extra
	) {
		// The panel's exposure-mode list mirrors the control's own list. Its value is copied there
		// and the control handles the change, so this panel does nothing further.
		if (widget == lst_expmode) {	//forward to the camera control's own exposure mode list
			((ReticonYD5000Control) pan_camctrl).lst_expmode.updateVar(
				lst_expmode.getTheVar().get()
			);
			pan_camctrl.muiAction(
				((ReticonYD5000Control) pan_camctrl).lst_expmode,
				null
			);
			return;
		}
		// Other inputs refresh adjstate first, so muiAction1 works on current values.
		if (widget instanceof MuiInput) {
			getMuiInput(widget);
		}
		super.muiAction1(widget, opaque);
	}
	
	/**
	 * Panel for the Color tab; owner gives it this window's camera-control panel and unit ID.
	 */
	static
	class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel {
		private final PIXCIDXXReticonYD5000Adjust2 owner;

		public
		WhiteBalance2Panel(
			PIXCIDXXReticonYD5000Adjust2 owner,
			CameraControlPanel camctrl,
			Kpxlib pxlib,
			VideoImageObj imageobj,
			ImageVorkerVideo imagevorker,
			PIXCIDXXWhiteBalanceParms parms,
			int flags
		) {
			// Flags 0x10 and 8 are always added to the caller's flags.
			super(
				camctrl,
				pxlib,
				imageobj,
				imagevorker,
				parms,
				(flags | 0x10 | 8)
			);
			this.owner = owner;
		}

		protected
		String[] _sqmodes() {
			String[] sq = {"N/A"};
			return sq;
		}
		protected 
		int _nsqmodes() {
			return 1;
		}
		protected
		String[] _ctmodes() {
			String[] ct = {"Uncorrected", "6000\u00b0K"};
			return ct;
		}
		protected
		int _nctmodes() {
			return 2;
		}
		protected String nameOfStdFilter() {
			return null;
		}
		/**
		 * Builds the camera state for preset index k. indexToTriplet packs three byte indices, and
		 * cqspec = ccbase × _ncqmodes() + cqbase. Only cqspec 2 and 3 have a preset: gains 4, 4
		 * and 0, zero offsets, and colour gain off. Other indices, and a -1 result, give null.
		 */
		protected
		CameraState enumModeCamera(int k) {
			ReticonYD5000State camstate = new ReticonYD5000State();

			if (indexToTriplet(k) == -1) {
				return null;
			}

			int ccbase = (0xff & (indexToTriplet(k) >> 16));
			int cqbase = (0xff & (indexToTriplet(k) >> 8));
			int sqbase = (0xff & (indexToTriplet(k) >> 0));

			int cqspec = (ccbase * _ncqmodes()) + cqbase;
			switch (cqspec) {
			case 2:
			case 3:
				{
					camstate.gain[0] = 4.0;
					camstate.gain[1] = 4.0;
					camstate.gain[2] = 0.0;
					camstate.offset[0] = 0.0;
					camstate.offset[1] = 0.0;
					camstate.offset[2] = 0.0;
					camstate.enableColorGain = 0;
					return camstate;
				}
				
			default:
				return null;
			}
		}
		/**
		 * Applies a preset to the control's live state. A null preset while colour gain is off
		 * turns colour gain on with all gains and offsets zero. Preset values are stored on top of
		 * the gang values, so with gaingang 2 a preset gain[0] of 1 becomes 3. If the live values
		 * already match, nothing is sent.
		 */
		protected
		boolean setCameraMode(CameraState camstate, CameraControlPanel camctrl, boolean force) {
			if (camctrl == null) {
				return false;
			}
			if (!(camctrl instanceof ReticonYD5000Control)) {
				return false;
			}
			CameraControlPanel camctrl_specific = (ReticonYD5000Control) camctrl;
			ReticonYD5000State camprev = (ReticonYD5000State) ((ReticonYD5000Control) camctrl_specific).getTheState();

			if (camstate == null && camprev.enableColorGain == 0) {
				{
					camprev.enableColorGain = 1;
					camprev.gain[0] = 0;
					camprev.gain[1] = 0;
					camprev.gain[2] = 0;
					camprev.offset[0] = 0;
					camprev.offset[1] = 0;
					camprev.offset[2] = 0;
				}
				{
					// Constraints for both gang inputs are recomputed from the updated state
					// before it goes to the camera.
					this.camctrl.setStateConstraints(((ReticonYD5000Control) this.camctrl).ni_gaingang, camprev);
					this.camctrl.setStateConstraints(((ReticonYD5000Control) this.camctrl).ni_offsetgang, camprev);
					camctrl_specific.setCameraState(camprev);
				}
				return true;
			}

			if (camstate instanceof ReticonYD5000State) {
				ReticonYD5000State camstate1 = (ReticonYD5000State) camstate;

				if (camprev.gain[0] - camprev.gaingang == camstate1.gain[0] &&
				camprev.gain[1] - camprev.gaingang == camstate1.gain[1] &&
				camprev.gain[2] - camprev.gaingang == camstate1.gain[2] &&
				camprev.offset[0] - camprev.offsetgang == camstate1.offset[0] &&
				camprev.offset[1] - camprev.offsetgang == camstate1.offset[1] &&
				camprev.offset[2] - camprev.offsetgang == camstate1.offset[2] &&
				camprev.enableColorGain == camstate1.enableColorGain) {
					return true;
				}

				camprev.gain[0] = camstate1.gain[0] + camprev.gaingang;
				camprev.gain[1] = camstate1.gain[1] + camprev.gaingang;
				camprev.gain[2] = camstate1.gain[2] + camprev.gaingang;
				camprev.offset[0] = camstate1.offset[0] + camprev.offsetgang;
				camprev.offset[1] = camstate1.offset[1] + camprev.offsetgang;
				camprev.offset[2] = camstate1.offset[2] + camprev.offsetgang;
				camprev.enableColorGain = camstate1.enableColorGain;


				{
					this.camctrl.setStateConstraints(((ReticonYD5000Control) this.camctrl).ni_gaingang, camprev);
					this.camctrl.setStateConstraints(((ReticonYD5000Control) this.camctrl).ni_offsetgang, camprev);
					camctrl_specific.setCameraState(camprev);
				}
				return true;
			}

			return false;
		}
		/**
		 * Treats two states as the same mode when gains and offsets agree within 0.05, after each
		 * state's own base value from DoubleX.setGangValuesAsMin is subtracted. Two nulls match; a
		 * single null, or a state of another type, does not.
		 */
		protected
		boolean compareCameraMode(CameraControlPanel camctrl, CameraState a, CameraState b) {
			boolean same = false;
			if (!(camctrl instanceof ReticonYD5000Control)) {
				return false;
			}
			ReticonYD5000Control camctrl_specific = (ReticonYD5000Control) camctrl;
			if (a == null && b == null) {
				same = true;
			} else if (a != null && b != null) {
				try {
					ReticonYD5000State a1 = (ReticonYD5000State) a;
					ReticonYD5000State b1 = (ReticonYD5000State) b;
					
					double again = DoubleX.setGangValuesAsMin(0., a1.gain, 0., 0., false);
					double bgain = DoubleX.setGangValuesAsMin(0., b1.gain, 0., 0., false);
					double aoffset = DoubleX.setGangValuesAsMin(0., a1.offset, 0., 0., false);
					double boffset = DoubleX.setGangValuesAsMin(0., b1.offset, 0., 0., false);
					if (Math.abs(a1.gain[0] - again - (b1.gain[0] - bgain)) < 5e-2 &&
					Math.abs(a1.gain[1] - again - (b1.gain[1] - bgain)) < 5e-2 &&
					Math.abs(a1.gain[2] - again - (b1.gain[2] - bgain)) < 5e-2 &&
					Math.abs(a1.offset[0] - aoffset - (b1.offset[0] - boffset)) < 5e-2 &&
					Math.abs(a1.offset[1] - aoffset - (b1.offset[1] - boffset)) < 5e-2 &&
					Math.abs(a1.offset[2] - aoffset - (b1.offset[2] - boffset)) < 5e-2) {
						same = true;
					}
				} catch (ClassCastException e) {
				}
			}
			return same;
		}

		/**
		 * Fills the white-balance and colour-matrix parameters for preset k. cqspec 3 sets cs.mode
		 * 3 and then continues into the cqspec 2 case. For cqspec 2, cs.mode stays 0, so the
		 * matrix written there is replaced by identity below. Other indices get no white balance
		 * and gamma 1000.
		 */
		protected
		boolean enumModeParms(int k, PIXCIDXXWhiteBalanceParms.WBC p2) {
			boolean defined = true;
			if (indexToTriplet(k) == -1) {
				return false;
			}

			int ccbase = (0xff & (indexToTriplet(k) >> 16));
			int cqbase = (0xff & (indexToTriplet(k) >> 8));
			int sqbase = (0xff & (indexToTriplet(k) >> 0));

			int cqspec = (ccbase * _ncqmodes()) + cqbase;

			p2.vidimage = new Kpxvidimage();
			p2.vidimage.cs.mode = 0;

			switch (cqspec) {
			case 3:
				p2.vidimage.cs.mode = 3;
				//fall through
			case 2:
				p2.vidimage.cs.order = 1;
				
				p2.vidimage.wb.mode = 3;

				{
					p2.vidimage.wb.brightreference[0][0] = 3434;
					p2.vidimage.wb.brightreference[0][1] = 4319;
					p2.vidimage.wb.brightreference[0][2] = 4401;
				}
				{
					p2.vidimage.wb.brighttarget[0][0] = 4096;
					p2.vidimage.wb.brighttarget[0][1] = 4064;
					p2.vidimage.wb.brighttarget[0][2] = 4000;
				}

				p2.vidimage.wb.darkreference[0][0] = 0;

				p2.vidimage.wb.gamma[0][0] = 1000;

				{
					p2.ccintorgb[1][1] = 0.7655900716781616;
					p2.ccintorgb[1][2] = 0.26967236399650574;
					p2.ccintorgb[1][3] = -0.054338280111551285;
					p2.ccintorgb[1][4] = 0.0;
					p2.ccintorgb[2][1] = -0.05812981352210045;
					p2.ccintorgb[2][2] = 1.0961908102035522;
					p2.ccintorgb[2][3] = -0.03274564817547798;
					p2.ccintorgb[2][4] = 0.0;
					p2.ccintorgb[3][1] = 0.0175571721047163;
					p2.ccintorgb[3][2] = -0.16684848070144653;
					p2.ccintorgb[3][3] = 1.1719542741775513;
					p2.ccintorgb[3][4] = 0.0;
				}
				p2.saturation = 100;

				break;
			
			default:
				p2.vidimage.cs.mode = 0;
				p2.vidimage.cs.order = 1;

				p2.vidimage.wb.mode = 0;

				p2.vidimage.wb.gamma[0][0] = 1000;

				p2.saturation = 100;
				break;
			}

			// With cs.mode 0 or a saturation other than 100, ccintorgb becomes identity; otherwise
			// LinearAlgebra.copy is applied between ccintorgb and csintorgb.
			if (p2.vidimage.cs.mode == 0) {
				PIXCIDXXWhiteBalance2Panel.setIdentity(p2.ccintorgb);
			} else if (p2.saturation != 100) {
				PIXCIDXXWhiteBalance2Panel.setIdentity(p2.ccintorgb);
			} else {
				LinearAlgebra.copy(p2.ccintorgb, p2.csintorgb);
			}
			// Rows 0 and 1 both take the row-0 settings. Gamma and dark reference copy their
			// [0][0] value into all three columns, while the targets and references keep their
			// per-column values.
			for (int row = 0; row < 2; row++) {
				p2.vidimage.wb.gamma[row][2] =
				p2.vidimage.wb.gamma[row][1] =
				p2.vidimage.wb.gamma[row][0] =
				p2.vidimage.wb.gamma[0][0];

				p2.vidimage.wb.darkreference[row][2] =
				p2.vidimage.wb.darkreference[row][1] =
				p2.vidimage.wb.darkreference[row][0] =
				p2.vidimage.wb.darkreference[0][0];

				p2.vidimage.wb.brighttarget[row][0] =
				p2.vidimage.wb.brighttarget[0][0];
				p2.vidimage.wb.brighttarget[row][1] =
				p2.vidimage.wb.brighttarget[0][1];
				p2.vidimage.wb.brighttarget[row][2] =
				p2.vidimage.wb.brighttarget[0][2];

				p2.vidimage.wb.brightreference[row][0] =
				p2.vidimage.wb.brightreference[0][0];
				p2.vidimage.wb.brightreference[row][1] =
				p2.vidimage.wb.brightreference[0][1];
				p2.vidimage.wb.brightreference[row][2] =
				p2.vidimage.wb.brightreference[0][2];
			}

			return defined;
		}
		/**
		 * Calibrates the gains by snapping images through imagevorker. It zeroes the gains, then
		 * raises each non-brightest channel in atom steps until it passes the brightest, keeping
		 * the closest gain. Next it tries the 124 neighbours of that result (5 × 5 × 5 less the
		 * centre, within ±2 steps) in random order, keeping the gains with the lowest getSqrDiff.
		 */
		protected
		void cameraWhiteCalibrate(VideoImageObj imageobj, Jpxabort z, Jpxywindow web, CameraControlPanel camctrl, int options) {
			if (!(camctrl instanceof ReticonYD5000Control)) {
				return;
			}
			// Calibration needs the serial channel; the error message names the saved RS-232
			// parameters' GUI name.
			if (!owner.pan_camctrl.isChannelOpenOrOffline()) {
				ErrLog.postError((Component) this, Frase.format(PIXCIDXXWhiteBalance2Panel.mesgCameraWhite232, new Frase(PIXCIDXXReticonYD5000Parms.keeper.rs232parm[owner.getUnitID()].guiName())));
				return;
			}
			ReticonYD5000Control camctrl_spec = (ReticonYD5000Control) camctrl;
			ReticonYD5000State end = camctrl_spec.getState();
			Jpximage imagestore = null;
			Object lock = null;
			try {
				int navg = -4;
				int intensitylo = 10;
				int intensityhi = 90;

				// The finally block releases access and frees the image on every return path.
				lock = imageobj.startAccess();
				if (z != null) {
					if (z.abortfunc(0, 0) != 0) {
						;
					}
				}
				Jpximagedata realimagedata = imageobj.getImageData();
				Kpxvidstate pxlibstate = new Kpxvidstate();

				// Reads the current format, sets its cs and wb modes to 0, and defines it under an
				// id 16 above the current one, so calibration images are measured uncorrected.
				pxlib.getState(
					0,
					31232 + imageobj.getDefineState(),
					pxlibstate
				);

				pxlibstate.vidimage.cs.mode = 0;
				pxlibstate.vidimage.wb.mode = 0;

				pxlib.defineState(
					0,
					31232 + imageobj.getDefineState() + 16,
					pxlibstate
				);

				imagestore = new Jpximage(8);
				pxlib.initPximage(
					imageobj.getUnitBit(),
					imagestore,
					67,
					0,
					31232 + imageobj.getDefineState() + 16,
					imagevorker.getCurrentBuffer() + 1,
					0
				);
				// Colour averages need a window of at least 2 by 2.
				if (imagestore.wind.xdim() < 2 ||
				imagestore.wind.ydim() < 2) {
					ErrLog.postErrorECS(0, this, PIXCIDXXWhiteBalance2Panel.mesgWhiteAOISmall);
					return;
				}

				//camera's gain limits and gain step
				ReticonYD5000State beg = camctrl_spec.getMinState(end);
				// end1 and step hold the highest gains and the gain increments; beg holds the
				// lowest.
				ReticonYD5000State end1 = camctrl_spec.getMaxState(end);
				ReticonYD5000State step = camctrl_spec.getAtomState(end);

				//set camera to initial value
				{
					end.gain[0] =
					end.gain[1] =
					end.gain[2] = (
						0
					);
					end.gaingang = 0;
					camctrl_spec.setState(end);
				}

				// Each snap is followed by averaging and a checkIntensity test against 10 and 90
				// with the maximum pixel value (1 << i_bitsused) - 1, which is 255 for 8 bits; a
				// failed test ends the calibration.
				if (!snap(z, imagevorker, true, pxlibstate)) {
					return;
				}
				double[] avg = PIXCIDXXWhiteBalance2Panel.getColorAverages(imagestore);

				//ensure camera is in range
				if (!PIXCIDXXWhiteBalance2Panel.checkIntensity(this, avg, (1 << realimagedata.i_bitsused) - 1, intensitylo, intensityhi)) {
					return;
				}

				//balance by stepping up each channel's gain toward the brightest channel
				{
					// Finds the brightest channel; the other channels are raised toward it.
					double gchmax = -1;
					int chmax = 0;
					for (int k2 = 0; k2 < 3; k2++) {
						if (avg[k2] > gchmax) {
							gchmax = avg[k2];
							chmax = k2;
						}
					}
					for (int k2 = 0; k2 < 3; k2++) {
						if (z != null) {
							z.abortfunc(k2 + 1, navg);
						}
						if (k2 == chmax) {
							continue;
						}
						double bestgain = end.gain[k2];
						double bestdiff = avg[chmax] - avg[k2];
						// Loops until abortfunc reports an abort, the channel overtakes the
						// brightest, or its gain reaches the maximum. Progress is k3 out of the
						// maximum gain over the step. The gain with the smallest gap is restored
						// afterwards.
						for (int k3 = 0; z == null || z.abortfunc(k3, IntX.round(end1.gain[0] / step.gain[0])) == 0; k3++) {
							end.gain[k2] += step.gain[k2];
							end.gaingang = (
								0
							);
							camctrl_spec.setCameraState(end);

							if (!snap(z, imagevorker, true, pxlibstate)) {
								return;
							}

							double[] avg5 = PIXCIDXXWhiteBalance2Panel.getColorAverages(imagestore);

							if (!PIXCIDXXWhiteBalance2Panel.checkIntensity(this, avg5, (1 << realimagedata.i_bitsused) - 1, intensitylo, intensityhi)) {
								return;
							}

							if (Math.abs(avg5[chmax] - avg5[k2]) < Math.abs(bestdiff)) {
								bestgain = end.gain[k2];
								bestdiff = avg5[chmax] - avg5[k2];
							}
							if (avg5[chmax] - avg5[k2] < 0 ||
							end.gain[k2] == end1.gain[k2]) {
								break;
							}
						}
						end.gain[k2] = bestgain;
					}
				}

				camctrl_spec.setCameraState(end);
				if (z != null) {
					z.abortfunc(4, navg);
				}

				{
					//neighboring gain offsets, visited in random order
					Vector sparse = new Vector();
					// Inserting each offset at a random index from 0 to the current size shuffles
					// the 124 offsets. IntX.round of a value below the size never exceeds the
					// size.
					for (int kx = -2; kx <= 2; kx++) {
						for (int ky = -2; ky <= 2; ky++) {
							for (int kz = -2; kz <= 2; kz++) {
								if (kx == 0 && ky == 0 && kz == 0) {
									continue;
								}
								sparse.insertElementAt(new int[] {kx, ky, kz}, IntX.round(Math.random() * sparse.size()));
							}
						}
					}

					double[] bestavg = {
						-1.e6, -1.e6, -1.e6, -1.e6,
					};

					//center of the area to search
					double[] center = end.gain.clone();
					//best gains found so far
					double[] gain = end.gain.clone();

					//search the 3-d (r-g-b) neighborhood of the center
					{
						int totalsamples = sparse.size();
						// The progress reported to abortfunc is the number of offsets used so far.
						while (sparse.size() > 0 &&
						(z == null || z.abortfunc(totalsamples - sparse.size(), totalsamples) == 0)) {
							int[] ijk = (int []) sparse.elementAt(0);
							sparse.removeElementAt(0);
						
							boolean bad = false;
							// An offset that puts any channel outside the minimum or maximum gain
							// is skipped without a snap. end.gain is rebuilt from center every
							// time, so a rejected, partly written offset leaves no trace.
							for (int k2 = 0; k2 < 3; k2++) {
								ReticonYD5000State nil = new ReticonYD5000State();
								end.gain[k2] =
								center[k2] +
								step.gain[k2] * ijk[k2];

								//keep in camera's promised constraints
								if (end.gain[k2] < beg.gain[k2] ||
								end.gain[k2] > end1.gain[k2]) {
									bad = true;
									break;
								}
							}
							if (bad) {
								continue;
							}

							camctrl_spec.setCameraState(end);

							if (!snap(z, imagevorker, true, pxlibstate)) {
								return;
							}

							double[] avg1 = PIXCIDXXWhiteBalance2Panel.getColorAverages(imagestore);

							if (!PIXCIDXXWhiteBalance2Panel.checkIntensity(this, avg1, (1 << realimagedata.i_bitsused) - 1, intensitylo, intensityhi)) {
								return;
							}

							// Keeps the sample whose averages give the lowest getSqrDiff; bestavg
							// starts as a placeholder of -1e6 values.
							if (PIXCIDXXWhiteBalance2Panel.getSqrDiff(avg1) < PIXCIDXXWhiteBalance2Panel.getSqrDiff(bestavg)) {
								bestavg = avg1.clone();
								gain = end.gain.clone();
							}
						}
					}
					end.gain[0] = gain[0];
					end.gain[1] = gain[1];
					end.gain[2] = gain[2];
				}
				camctrl_spec.setCameraState(end);
				// A final snap with the chosen gains; its result is not checked.
				snap(z, imagevorker, false, pxlibstate);
			} catch (JpxerrnoException e) {
				ErrLog.post((Component) this, (Exception) e);
			} finally {
				// Runs even after an early return or a JpxerrnoException.
				if (imagestore != null) {
					imagestore.destruct();
					imagestore = null;
				}
				imageobj.endAccess(lock);
			}
		}
	}
}
