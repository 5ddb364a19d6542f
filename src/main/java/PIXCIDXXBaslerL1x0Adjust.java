/*
 * Builds and runs the capture-adjust dialog for a family of line-scan camera submodels. It keeps
 * three views of the same settings in step: the dialog widgets, the adjstate record, and the frame
 * grabber's packed control words in jpcc.initialargs together with the format jxt. getMuiInput
 * copies widgets into adjstate and setMuiInput copies the other way; widgetsToCameraAndFormat
 * packs adjstate into the control words, formatToCameraAndWidgets unpacks them, and
 * cameraToFormatAndWidgets repacks them after the camera mode changes. ratecalc turns microsecond
 * exposure and line rate into 16-bit tick counts that share one power-of-two shift, and framemode
 * derives the capture periodicity from the control bits. Per-unit state lives in the shared keeper
 * arrays: the constructor restores or resets it according to bits of capts, and dispose saves it
 * back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL1x0Adjust extends XCAPCaptureAdjust2 implements MuiInputee  {
	/**
	 * Shared per-unit store indexed by getUnitID(). The constructor reads camstate, adjstate and
	 * rs232parm from it and dispose writes them back, so settings outlive one dialog instance.
	 */
	final PIXCIDXXBaslerL1x0Parms keeper= PIXCIDXXBaslerL1x0Parms.keeper;
	MuiDoxInput dox_linemode;
	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_ydim;
	MuiListInput lst_triginput;
	MuiListInput lst_vertinput;
	/**
	 * Picks the camera variant in initModelAndWidgets. A value outside the listed cases makes the
	 * constructor throw IllegalArgumentException.
	 */
	int submodel;
	{
		adjstate= null;
	}
	/**
	 * Working parameter record that the widgets are bound to; it is the same object as the
	 * inherited captadjparms.
	 */
	PIXCIDXXBaslerL1x0State adjstate;
	/**
	 * Same object as the inherited camctrl. setMuiDisable dereferences it, so it has to be
	 * assigned before the first enable pass.
	 */
	CameraControlRS232 pan_camctrl;
	{
		cammodel= "";
	}
	/**
	 * Set by initModelAndWidgets to the family name and handed to the camera control panel.
	 */
	String cammodel;
	/**
	 * Outer card holding Capt and Preset, with card0 holding Buf, Trig and Res inside it. Both
	 * stay null until near the end of the constructor, which is why setMuiDisable checks them.
	 */
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;

	public PIXCIDXXBaslerL1x0Adjust(MuiFrame std, Kpxlib kpxlib, VideoImageObj vvio, ImageVorkerVideo ivv,
			int capts, int submodel, String camtitle) {
		super(std, kpxlib, vvio, ivv, true, capts);

		this.submodel= submodel;

		// Bit 1 of capts discards any saved camera state, and a unit seen for the first time also
		// gets a new one. The same bit also chooses a fresh adjstate below instead of a clone of
		// the saved one.
		if ((capts&1) != 0
				||keeper.camstate[getUnitID()] == null) {
			keeper.camstate[getUnitID()]= new BaslerL1x0State();
		}
		if ((capts&1) == 0
				&& keeper.adjstate[getUnitID()] != null) {
			// Editing a clone keeps the keeper copy unchanged until dispose stores the result.
			captadjparms= adjstate= (PIXCIDXXBaslerL1x0State)keeper.adjstate[getUnitID()].clone();
		}
		else {
			captadjparms= adjstate= new PIXCIDXXBaslerL1x0State();
		}
		// Bit 4 of capts resets the serial-port parameters; otherwise the saved ones are reused.
		if ((capts&4) != 0
				||keeper.rs232parm[getUnitID()] == null)
			keeper.rs232parm[getUnitID()]= new RS232SerialControlParms();
		// Cloned for the same reason as adjstate; dispose replaces the keeper copy with the
		// panel's own state.
		camstate= (BaslerL1x0State)keeper.camstate[getUnitID()].clone();

		MoiFrases fr= new MoiFrases(getClass());

		dox_linemode= new MuiDoxInput(this, new RefIntVar(adjstate.linemode), -1, true, 131072);
		dox_linemode.addItem(fr, "Snap Sync @ Counter", 'c', true);
		dox_linemode.addItem(fr, "Snap Async @ Counter", 's', true);
		dox_linemode.fixVar();
		dox_linemode.setTip(fr, "In Mastered mode, upon clicking Snap: wait for the current counter of 'Lines per Image' to expire before starting to capture, or start capturing immediately. The 'Async' feature may not be available on older frame grabbers, with no indication via software as to whether the feature is actually available.");
		lst_triginput= new MuiListInput(this, new RefIntVar(adjstate.triginput), fr, "H Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(fr, "None", 'n');
		lst_triginput.addItem(fr, "Rising Edge", '+');
		lst_triginput.addItem(fr, "Falling Edge", '-');
		lst_triginput.fixVar();
		lst_triginput.setTip(fr, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");
		lst_vertinput= new MuiListInput(this, new RefIntVar(adjstate.vertinput), fr, "V Drive", MuiStyle.intWidth, true, 32);
		lst_vertinput.addItem(fr, "Mastered", 'm');
		lst_vertinput.addItem(fr, "Slaved", 's');
		lst_vertinput.fixVar();
		lst_vertinput.setTip(fr, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");
		// These constraints are replaced for each submodel by initModelAndWidgets before the
		// dialog is shown.
		ni_linerate= new MuiNumInput(this, fr, "Controlled Line Rate", null,
				new RefDblVar(adjstate.linerate), new MoiConstraintDblFreq(0.003,58000), new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
		ni_linerate.setTip(fr, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
		ni_exposure= new MuiNumInput(this, fr, "Controlled Exposure", null,
				new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(0.064,4.*Math.pow(2.,7.)*Math.pow(2.,16.)/62.5), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 1, 1), new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip(fr, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
		ni_ydim= new MuiNumInput(this, fr, "Lines per Image", null, new RefIntVar(adjstate.ydim), new MoiConstraintLong(1L, (long)Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4259872);
		ni_ydim.setTip(fr, "The number of consecutive camera lines that are collected and thus the height of the image.");

		// Must run before the control panel is built, because it sets cammodel for it. It also
		// sets camclock and trt, which ratecalc and formatToCameraAndWidgets divide by.
		initModelAndWidgets();

		// With bit 0x40 of capts the panel is built with NOSHOWANDTELL, and the hooks are not
		// installed at the end of this constructor.
		camctrl= pan_camctrl= new BaslerL1x0Control(this, (BaslerL1x0State)camstate, keeper.rs232parm[getUnitID()], camtitle, cammodel, (capts&0x40) != 0? CameraControlPanel.NOSHOWANDTELL: 0);
		// Loads the widgets' starting values into adjstate before the first enable/disable pass.
		getMuiInput(null);
		setMuiDisable(camstate);

		{
			box_trig= new MuiBoxN(fr, "Timing & Trigger", new GridBagLayout(), 3407872);
			AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, ni_linerate);
			AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure);
			AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, lst_triginput);
			AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, lst_vertinput);
			AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST, dox_linemode, MuiStyle.getScaledVerticalInsets(50));

			MuiBoxN box= new MuiBoxN(fr, "Resolution", new GridBagLayout(), 3407872);
			AwtX.gridBagAdd(box, 0,-1, 1,1, GridBagConstraints.EAST, ni_ydim);

			card0= new MuiCard(393216);
			card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
			card0.addCard(fr, "Trig", "Capt Trig", box_trig);
			card0.addCard(fr, "Res", "Capt Res", box);
		}
		card= new MuiCard(1310720);
		card.addCard(fr, "Capt", new MuiBox1(fr, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(fr, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBox1(camtitle, pan_camctrl));
		// The title shows the configured board model when a video object is given, and the generic
		// board name otherwise.
		swingAdd("West", new MuiBox1(vvio == null? kpxlib.getBoardName(): kpxlib.modelName(kpxlib.getConfModel(vvio.getUnitID()), true), card));

		pack();
		setDefaultLocation();
		setVisible(true);

		if ((capts&0x40) == 0)
			super.setHooks();
	}

	/**
	 * When option bit 0x40 is set, runs the camera panel's show-and-tell before installing the
	 * normal hooks.
	 */
	protected void setHooks() {
		if ((_options&0x40) != 0
				&&pan_camctrl instanceof BaslerL1x0Control)
			((BaslerL1x0Control)pan_camctrl).showAndTell();
		super.setHooks();
	}

	/**
	 * Saves camera, serial and adjust state into keeper under this unit, so the next dialog for
	 * the unit can restore it.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				// If the panel reports a state of another class, the cast fails and the previously
				// saved camera state stays in place.
				keeper.camstate[getUnitID()]= (BaslerL1x0State)pan_camctrl.getCameraState();
			}
			catch (ClassCastException ignore) {
			}
			keeper.rs232parm[getUnitID()]= (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			// A clone is stored so that later changes to this adjstate object cannot reach the
			// saved copy.
			keeper.adjstate[getUnitID()]= (PIXCIDXXBaslerL1x0State)adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}
	
	/**
	 * Snapshots the parameters shown in the Timing & Trigger box.
	 */
	protected void snapExsyncParameters(RefString ret, Object[] args) {
		snapParameters(ret, args, box_trig);
	}
	/**
	 * Copies every widget value into adjstate, then lets the superclass collect its own inputs.
	 */
	void getMuiInput(Object arg) {
		adjstate.linemode= dox_linemode.getTheVar().get();
		adjstate.triginput= lst_triginput.getTheVar().get();
		adjstate.vertinput= lst_vertinput.getTheVar().get();
		adjstate.linerate= ((RefDbl)ni_linerate.getTheVar()).get();
		adjstate.exposure= ((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.ydim= ((RefInt)ni_ydim.getTheVar()).get();

		super.getMuiInput(arg);
	}
	void setMuiInput() {
		ni_ydim.updateVar(adjstate.ydim);
		dox_linemode.updateVar(adjstate.linemode);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		
		super.setMuiInput();
	}
	/**
	 * Sets the trigger widgets' enabled states from adjstate and the camera's modeETCM, then
	 * brings the Trig card forward if any of them has just turned on.
	 */
	void setMuiDisable(CameraState cs, Jxcformat jxt, Jpxcamcard jpcc, Jpxvidmode jpvm) {
		BaslerL1x0State bcs=  (BaslerL1x0State)cs;

		boolean wasvis0= dox_linemode.getActive();
		boolean wasvis1= ni_linerate.getActive();
		boolean wasvis2= ni_exposure.getActive();
		boolean wasvis3= lst_triginput.getActive();
		boolean inactive= !pan_camctrl.isChannelOpenOrOffline();
		boolean link= adjstate.vertinput == 'm';

		// 'dox_linemode' enabled iff 'link'
		// 'ni_linerate' enabled iff !'inactive' && 'triginput' is 'n' && 'modeETCM' isn't one of the CC(102, ...) modes
		// 'ni_exposure' enabled iff !'inactive' && 'modeETCM' is 'l'
		// 'lst_triginput' enabled iff !'inactive' && 'modeETCM' isn't one of the CC(102, ...) modes
		dox_linemode.setActive(link, 0);
		ni_linerate.setActive(!inactive
				 && adjstate.triginput == 'n'
				 && bcs.modeETCM != IntX.CC(102, 101)
				 && bcs.modeETCM != IntX.CC(102, 'p')
				 && bcs.modeETCM != IntX.CC(102, 't')
				, 0);
		ni_exposure.setActive(!inactive
				 && bcs.modeETCM == 'l'
				, 0);
		lst_triginput.setActive(!inactive
				 && bcs.modeETCM != IntX.CC(102, 101)
				 && bcs.modeETCM != IntX.CC(102, 'p')
				 && bcs.modeETCM != IntX.CC(102, 't')
				, 0);

		// Only an inactive-to-active change moves the view. Plain refreshes leave the visible card
		// alone, but newly usable controls are shown.
		if ((!wasvis0 && dox_linemode.getActive())
				||(!wasvis1 && ni_linerate.getActive())
				||(!wasvis2 && ni_exposure.getActive())
				||(!wasvis3 && lst_triginput.getActive())) {
			// An IllegalArgumentException from setCard is ignored so the pass still reaches the
			// superclass.
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (IllegalArgumentException ignore) {
			}
		}
		
		super.setMuiDisable(cs, jxt, jpcc, jpvm);
	}

	/**
	 * Sets the exposure and line-rate limits, pixels per channel, camera clock and trt for the
	 * submodel. For example, 2305 allows exposures up to 2^16*2^7*4/20 = 1677721.6 µs, which is
	 * about a full 16-bit count at shift 7 with a tick of 4/20e6 s = 0.2 µs; 0.2 µs is also its
	 * minimum. Its trt is 56/20e6 s = 2.8 µs.
	 */
	private void initModelAndWidgets() {
		switch (submodel) {
		case 2305:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,Math.pow(2.,16.)*Math.pow(2.,7.)*4./20.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,18800.0));
			adjstate.pixperchanel= 1024;
			adjstate.camclock= 20e6;
			adjstate.trt= 56/adjstate.camclock;
		    break;
		// The variants alternate between these settings; the paired ones use half the clock and 28
		// rather than 56 clocks for trt.
		case 2306:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,Math.pow(2.,16.)*Math.pow(2.,7.)*2./10.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,18800.0));
			adjstate.pixperchanel= 512;
			adjstate.camclock= 10e6;
			adjstate.trt= 28/adjstate.camclock;
		    break;
		case 2307:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,Math.pow(2.,16.)*Math.pow(2.,7.)*4./20.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,9600.0));
			adjstate.pixperchanel= 2048;
			adjstate.camclock= 20e6;
			adjstate.trt= 56/adjstate.camclock;
		    break;
		case 2308:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,Math.pow(2.,16.)*Math.pow(2.,7.)*2./10.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,9600.0));
			adjstate.pixperchanel= 1024;
			adjstate.camclock= 10e6;
			adjstate.trt= 28/adjstate.camclock;
		    break;
		case 2309:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,Math.pow(2.,16.)*Math.pow(2.,7.)*4./32.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,30200.0));
			adjstate.pixperchanel= 1024;
			adjstate.camclock= 32e6;
			adjstate.trt= 56/adjstate.camclock;
			break;
		case 2310:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,Math.pow(2.,16.)*Math.pow(2.,7.)*2./16.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,30200.0));
			adjstate.pixperchanel= 512;
			adjstate.camclock= 16e6;
			adjstate.trt= 28/adjstate.camclock;
			break;
		case 2311:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,Math.pow(2.,16.)*Math.pow(2.,7.)*4./32.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,15300.0));
			adjstate.pixperchanel= 2048;
			adjstate.camclock= 32e6;
			adjstate.trt= 56/adjstate.camclock;
			break;
		case 2312:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,Math.pow(2.,16.)*Math.pow(2.,7.)*2./16.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,15300.0));
			adjstate.pixperchanel= 1024;
			adjstate.camclock= 16e6;
			adjstate.trt= 28/adjstate.camclock;
			break;
		case 2317:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.064,Math.pow(2.,16.)*Math.pow(2.,7.)*4./62.5));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,58000.0));
			adjstate.pixperchanel= 1024;
			adjstate.camclock= 62.5e6;
			adjstate.trt= 56/adjstate.camclock;
		    break;
		case 2318:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.064,Math.pow(2.,16.)*Math.pow(2.,7.)*2./31.25));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,58000.0));
			adjstate.pixperchanel= 512;
			adjstate.camclock= 31.25e6;
			adjstate.trt= 28/adjstate.camclock;
		    break;
		case 2319:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.064,Math.pow(2.,16.)*Math.pow(2.,7.)*4./62.5));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,29500.0));
			adjstate.pixperchanel= 2048;
			adjstate.camclock= 62.5e6;
			adjstate.trt= 56/adjstate.camclock;
		    break;
		case 2320:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.064,Math.pow(2.,16.)*Math.pow(2.,7.)*2./31.25));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,29500.0));
			adjstate.pixperchanel= 1024;
			adjstate.camclock= 31.25e6;
			adjstate.trt= 28/adjstate.camclock;
		    break;
		case 2322:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,Math.pow(2.,16.)*Math.pow(2.,7.)*4./40.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,36000.0));
			adjstate.pixperchanel= 1024;
			adjstate.camclock= 40e6;
			adjstate.trt= 56/adjstate.camclock;
		    break;
		case 2324:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,Math.pow(2.,16.)*Math.pow(2.,7.)*2./20.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,36000.0));
			adjstate.pixperchanel= 512;
			adjstate.camclock= 20e6;
			adjstate.trt= 28/adjstate.camclock;
		    break;
		case 2325:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,Math.pow(2.,16.)*Math.pow(2.,7.)*4./40.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,18000.0));
			adjstate.pixperchanel= 2048;
			adjstate.camclock= 40e6;
			adjstate.trt= 56/adjstate.camclock;
		    break;
		case 2326:	cammodel= "L1x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,Math.pow(2.,16.)*Math.pow(2.,7.)*2./20.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,18000.0));
			adjstate.pixperchanel= 1024;
			adjstate.camclock= 20e6;
			adjstate.trt= 28/adjstate.camclock;
		    break;
		case 2327:	cammodel= "L2x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,Math.pow(2.,16.)*Math.pow(2.,7.)*4./20.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,4800.0));
			adjstate.pixperchanel= 4096;
			adjstate.camclock= 20e6;
			adjstate.trt= 56/adjstate.camclock;
		    break;
		case 2328:	cammodel= "L2x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.2,Math.pow(2.,16.)*Math.pow(2.,7.)*2./10.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,4800.0));
			adjstate.pixperchanel= 2048;
			adjstate.camclock= 10e6;
			adjstate.trt= 28/adjstate.camclock;
		    break;
		case 2329:	cammodel= "L2x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,Math.pow(2.,16.)*Math.pow(2.,7.)*4./32.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,7400.0));
			adjstate.pixperchanel= 4096;
			adjstate.camclock= 32e6;
			adjstate.trt= 56/adjstate.camclock;
			break;
		case 2330:	cammodel= "L2x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.125,Math.pow(2.,16.)*Math.pow(2.,7.)*2./16.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,7400.0));
			adjstate.pixperchanel= 2048;
			adjstate.camclock= 16e6;
			adjstate.trt= 28/adjstate.camclock;
			break;
		case 2331:	cammodel= "L2x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,Math.pow(2.,16.)*Math.pow(2.,7.)*4./40.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,9600.0));
			adjstate.pixperchanel= 4096;
			adjstate.camclock= 40e6;
			adjstate.trt= 56/adjstate.camclock;
		    break;
		case 2332:	cammodel= "L2x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,Math.pow(2.,16.)*Math.pow(2.,7.)*2./20.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0010,9600.0));
			adjstate.pixperchanel= 2048;
			adjstate.camclock= 20e6;
			adjstate.trt= 28/adjstate.camclock;
		    break;
		case 2333:	cammodel= "L2x0";
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.1,Math.pow(2.,16.)*Math.pow(2.,7.)*4./40.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.0005,9600.0));
			adjstate.pixperchanel= 2098;
			adjstate.camclock= 40e6;
			adjstate.trt= 56/adjstate.camclock;
		    break;
		// Throws before the control panel or layout is built.
		default:	throw new IllegalArgumentException();
		}
	}
	/**
	 * Unpacks the control words into adjstate. The exposure count sits in bits 16-31 of
	 * initialargs[1], the blank count in bits 16-31 of initialargs[0], and the shift in bits 7-9
	 * of initialargs[0].
	 */
	void formatToCameraAndWidgets(CameraState cs, Jxcformat jxt, Jpxcamcard jpcc, Jpxvidmode jpvm, Jpxvidparm jpvp) {
		BaslerL1x0State bcs=  (BaslerL1x0State)cs;

		double tick= 4. / adjstate.camclock;
		int exp= (jpcc.initialargs[1]>>16)&0xffff;
		int blank= (jpcc.initialargs[0]>>16)&0xffff;
		int shift= (jpcc.initialargs[0]&0x0380)>>7;
		// Example with camclock 20e6: tick = 0.2 µs. With exp 1000, blank 3000 and shift 0, exps =
		// 200 µs and blanks = 600 µs.
		double exps= exp*tick*Math.pow(2., shift);
		double blanks= blank*tick*Math.pow(2., shift);
		
		adjstate.exposure= exps*1e6;
		// The line period adds trt. Continuing the example, 1/(200+600+2.8 µs) ≈ 1245.6 Hz.
		adjstate.linerate= 1./(exps+blanks+adjstate.trt);
		
		// In mode 'e' the reported exposure is the whole line period in µs, about 802.8 µs in the
		// example.
		if (bcs.modeETCM == 'e')
			adjstate.exposure= 1e6 / adjstate.linerate;

		if (bcs.modeETCM == 'p')
			adjstate.exposure= bcs.exposure;
		
		// These modes take their timing from the camera state. A lineperiod of 0 keeps the rate
		// computed from the counts.
		if (bcs.modeETCM == IntX.CC(102, 101)
			 || bcs.modeETCM == IntX.CC(102, 'p')
			 || bcs.modeETCM == IntX.CC(102, 't')
			) {
			adjstate.exposure= bcs.exposure;
			if (bcs.lineperiod != 0.0)
				adjstate.linerate= 1./bcs.lineperiod;
			adjstate.triginput= 'n';
		}

		framemode(cs, jxt, jpcc);

		switch (jpcc.initialargs[0]&0x8000) {
		case 0x0000:	adjstate.vertinput= 's'; break;
		case 0x8000:	adjstate.vertinput= 'm'; break;
		}

		// Bit 0x1 enables the trigger input and bit 0x10 selects the falling edge. With 0x1 clear,
		// 0x10 is ignored.
		switch (jpcc.initialargs[0]&0x11) {
		case 0x0000:	/* fall */
		case 0x0010:	adjstate.triginput= 'n'; break;
		case 0x0001:	adjstate.triginput= '+'; break;
		case 0x0011:	adjstate.triginput= '-'; break;
		}

		// Async linemode is reported only in mastered mode with bit 0x200 of initialargs[2] set.
		adjstate.linemode= 'c';
		if (adjstate.vertinput == 'm') {
			if ((jpcc.initialargs[2]&0x200) != 0)
				adjstate.linemode= 's';
		}

		adjstate.ydim= jpvp.y.samples;

		return;
	}
	/**
	 * Repacks the counts and frame mode after the camera mode changes, keeping the widget values
	 * except those the mode overrides.
	 */
	void cameraToFormatAndWidgets(CameraState cs, Jxcformat jxt, Jpxcamcard jpcc, Jpxvidmode jpvm, Jpxvidparm jpvp) {
		BaslerL1x0State bcs=  (BaslerL1x0State)cs;

		if (bcs.modeETCM == 'e')
			adjstate.exposure= 0.;

		if (bcs.modeETCM == 'p')
			adjstate.exposure= bcs.exposure;
		
		if (bcs.modeETCM == IntX.CC(102, 101)
			 || bcs.modeETCM == IntX.CC(102, 'p')
			 || bcs.modeETCM == IntX.CC(102, 't')
					) {
			adjstate.triginput= 'n';
			// Only the trigger-enable bit is cleared here, and framemode is not rerun on this
			// path.
			jpcc.initialargs[0] &= ~0x1;
		}
		else {
			ratecalc(bcs, jxt, jpcc);
			framemode(cs, jxt, jpcc);
		}
	}
	/**
	 * Rebuilds the control words from zero, so earlier counts or flags cannot carry over.
	 */
	void widgetsToCameraAndFormat(CameraState cs, Jxcformat jxt, Jpxcamcard jpcc, Jpxvidmode jpvm, Jpxvidparm jpvp, Object arg) {
		BaslerL1x0State bcs=  (BaslerL1x0State)cs;

		jpcc.initialargs[0]= 0x0000;
		jpcc.initialargs[1]= 0x0000;
		// Bits 0x2 and 0x4 are always set here and nothing below clears them, so framemode ends
		// with periodic 1 or 257.
		jpcc.initialargs[0] |= 0x0002;
		jpcc.initialargs[0] |= 0x0004;
		jpcc.initialargs[0] |= 0x0008;
		jpcc.initialargs[0] |= 0x1000;
		jpcc.initialargs[0] |= 0x8000;

		// In mode 'e' the exposure count falls to 0 and ratecalc raises it to 1. The blank then
		// takes the rest of the line period.
		if (bcs.modeETCM == 'e')
			adjstate.exposure= 0.;

		if (bcs.modeETCM == IntX.CC(102, 101)
			 || bcs.modeETCM == IntX.CC(102, 'p')
			 || bcs.modeETCM == IntX.CC(102, 't')
				) {
			adjstate.triginput= 'n';
		}
		else {
			// After an exposure edit the line rate is pushed to its maximum, which usually makes
			// the blank 0. For 2305 at 18800 Hz the period is about 53.2 µs, so a 200 µs exposure
			// gives a blank of 0, which is clamped to one count.
			if (arg == ni_exposure)
				adjstate.linerate= ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();

			ratecalc(cs, jxt, jpcc);
		}

		// Same bit layout that formatToCameraAndWidgets decodes. Because of the reset above, 'n'
		// leaves 0x10 clear.
		switch (adjstate.triginput) {
		case '+':	jpcc.initialargs[0] |= 0x0001;
			jpcc.initialargs[0] &= ~0x0010;
			break;
		case '-':	jpcc.initialargs[0] |= 0x0001;
			jpcc.initialargs[0] |= 0x0010;
			break;
		case 'n':	jpcc.initialargs[0] &= ~0x0001;
			break;
		}

		switch (adjstate.vertinput) {
		case 'm':	jpcc.initialargs[0] |= 0x8000;
			break;
		case 's':	jpcc.initialargs[0] &= ~0x8000;
			break;
		}

		// The async flag is written only when mastered, which matches the decoding in
		// formatToCameraAndWidgets.
		jpcc.initialargs[2]= 0;
		if ((jpcc.initialargs[0]&0x8000) != 0
			 && adjstate.linemode == 's') {
			jpcc.initialargs[2]= 0x0200;
		}

		framemode(cs, jxt, jpcc);

        jpvp.y.samples= adjstate.ydim;

        return;
	}

	/**
	 * Requires camclock and trt from initModelAndWidgets, and a nonzero linerate. It leaves
	 * adjstate unchanged and writes only the counts, the shift and the jxt timing.
	 */
	private void ratecalc(CameraState cs, Jxcformat jxt, Jpxcamcard jpcc) {
		BaslerL1x0State bcs=  (BaslerL1x0State)cs;

		// Drop the old counts and shift and keep the low control bits.
		jpcc.initialargs[0] &= 0x0000fc7f;
		jpcc.initialargs[1] &= 0x0000ffff;

		// Example with camclock 20e6, a 200 µs exposure and 1000 Hz: exp = 1000 counts and blanks
		// = 1000-2.8-200 = 797.2 µs, so blank = 3986 counts at shift 0. A 20000 µs exposure gives
		// 100000 counts, which needs shift 1 to become 50000.
		double tick= 4. / adjstate.camclock;
		double exps= adjstate.exposure / 1e6;
		double blanks= Math.max(0.,
				1./adjstate.linerate - adjstate.trt-exps);
		double exp= exps / tick;
		double blank= blanks / tick;
		int shift= 0;

		// halve the counts until both fit in 16 bits, up to a shift of 7
		for (; shift <= 7
				 && ((int)exp > 0xffff || (int)blank > 0xffff); shift += 1) {
			exp /= 2;
			blank /= 2;
		}

		// A shift of 8 means the counts still overflow at the largest shift, so the last halving is
		// undone and they are clamped to 65535 at shift 7.
		if (shift >= 8) {
			shift= 7;
			exp= Math.min(exp*2, 65535.);
			blank= Math.min(blank*2, 65535.);
		}

		// Under an external trigger the blank is a single count, since the edge starts each line.
		if (adjstate.triginput != 'n')
			blank= 1;
		// Neither count is ever written as 0.
		exp= Math.max(1., exp);
		blank= Math.max(1., blank);

		jpcc.initialargs[1] |= ((int)exp)<<16;
		jpcc.initialargs[0] |= shift<<7;
		jpcc.initialargs[0] |= ((int)blank)<<16;

		// Gives images per 100 seconds. For example, 1000 Hz over pxform.ydim 1000 gives vbfields
		// 100, so timeout = 2*ceil(1000/100) = 20.
		jxt.pxform.vbfields= (int)(100.*adjstate.linerate / jxt.pxform.ydim);
		jxt.pxform.vbsecs= 100;
		// The Math.max guard stops a division by zero when vbfields rounds down to 0.
		jxt.timeout= 2*(int)Math.ceil(1e3/Math.max(1, jxt.pxform.vbfields));
	}

	/**
	 * Trigger enabled (0x1) with 0x2 clear and 0x4 set gives periodic 2. With 0x2 and 0x4 both set
	 * it is 1, or 257 when async bit 0x200 of initialargs[2] is set. Any other combination gives
	 * 4.
	 */
	private void framemode(CameraState cs, Jxcformat jxt, Jpxcamcard jpcc) {
		if ((jpcc.initialargs[0]&0x0001) != 0
			 && (jpcc.initialargs[0]&0x0002) == 0
			 && (jpcc.initialargs[0]&0x0004) != 0) {
			jxt.pxform.periodic= 2;
		}
		else if ((jpcc.initialargs[0]&0x0002) != 0
			 && (jpcc.initialargs[0]&0x0004) != 0) {
			jxt.pxform.periodic= 1;
			if ((jpcc.initialargs[2]&0x0200) != 0)
				jxt.pxform.periodic= 257;
		}
		else {
			jxt.pxform.periodic= 4;
		}
	}

	/**
	 * For input widgets, adjstate is refreshed first, and the widget is passed on as the arg
	 * before the superclass handles the action.
	 */
	public void muiAction(Object tag0, Object arg1, Object arg2) {
		if (tag0 instanceof MuiInput)
			getMuiInput(tag0);
		super.muiAction1(tag0, arg1);
	}
}
