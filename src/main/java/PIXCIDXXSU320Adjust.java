/*
 * Builds a camera adjustment window for one of four submodel codes and keeps capture settings in a
 * PIXCIDXXSU320State and camera settings in a SensorsUnlimited320Settings. Per-unit state lives in
 * the shared PIXCIDXXSU320Parms.keeper arrays: the constructor loads clones from there and dispose
 * writes results back. getMuiInput copies widget values into adjstate and setMuiInput pushes them
 * back to the widgets. Three conversion methods translate between adjstate, the camera settings
 * and the grabber words jpxcamcard.initialargs[0..1] and jxcformat.pxform, with ratecalc packing
 * frame timing counts into those words. setMuiDisable enables the trigger widgets according to the
 * chosen control mode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSU320Adjust extends XCAPCaptureAdjust2 implements
		MuiInputee {

	/**
	 * Shared per-unit store indexed by getUnitID(); it carries settings from one window to the
	 * next for the same unit.
	 */
	final PIXCIDXXSU320Parms keeper = PIXCIDXXSU320Parms.keeper;

	MuiDoxInput dox_trigmode;
	MuiDoxInput dox_control;

	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;

	MuiListInput lst_triginput;

	MuiFlip flp_framerate;

	MuiStdBtn btn_std;

	/**
	 * The constructor also assigns this object to the superclass field captadjparms, so both refer
	 * to the same state.
	 */
	PIXCIDXXSU320State adjstate = null;

	SensorsUnlimited320Switches pan_camctrl320;
	SensorsUnlimited640Switches pan_camctrl640;
	SensorsUnlimited320MControl pan_camctrl320M;
	
	MuiCard card;
	MuiCard card0;
	
	/**
	 * Selects which camera control panel is built; only 3329, 3330, 3331 and 3333 are accepted.
	 */
	int submodel;
	MuiBoxN box_trig;
	
	public PIXCIDXXSU320Adjust(
		MuiFrame frame,
		Kpxlib kpxlib,
		VideoImageObj camera,
		ImageVorkerVideo imagevorker,
		int options,
		int submodel,
		String cameraclass) {
		super(frame, kpxlib, camera, imagevorker, true, options);
		this.submodel = submodel;
		// Option bit 1 discards the saved camera settings, and the same bit below discards the
		// saved adjust state; a missing entry is created fresh either way.
		if (((options & 1) != 0)
			|| (keeper.camstate[getUnitID()] == null))
			keeper.camstate[getUnitID()] = new SensorsUnlimited320Settings();
		// Option bit 4 resets the serial control parameters.
		if (((options & 4) != 0)
			|| (keeper.rs232parm[getUnitID()] == null))
			keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		if (((options & 1) == 0)
			&& (keeper.adjstate[getUnitID()] != null))
			captadjparms = adjstate =
				(PIXCIDXXSU320State) keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXSU320State();
		// The window edits a clone; the keeper entry is replaced only in dispose.
		camstate = (SensorsUnlimited320Settings) keeper.camstate[getUnitID()].clone();

		adjstate.frameratemax = 29.8;
		adjstate.camclock = 33.0e6;
		adjstate.expmin = 0.127;
		adjstate.expmax = 16.3;
		// 67108864 is 8 × 65536 × 128, so this is the rate whose period is the largest count
		// ratecalc can pack: 65536 ticks of 8 clock cycles at prescale 7. That gives 33e6 /
		// 67108864 ≈ 0.49 Hz, a period of about 2.03 s.
		adjstate.frameratemin = adjstate.camclock / 67108864.0;
		adjstate.framevalid = 1.0 / adjstate.frameratemax;

		// Any other submodel throws IllegalArgumentException before any widget is built.
		switch (this.submodel) {
			default :
				throw new IllegalArgumentException();
			case 3329 :
			case 3330 :
				camctrl =
					pan_camctrl320 =
						new SensorsUnlimited320Switches(
							this,
							(SensorsUnlimited320Settings) camstate);
				break;
			case 3331 :
				camctrl =
					pan_camctrl640 =
						new SensorsUnlimited640Switches(
							this,
							(SensorsUnlimited320Settings) camstate);
				break;
			// With option 0x40 this panel gets NOSHOWANDTELL, and the overridden setHooks calls
			// showAndTell later instead.
			case 3333 :
				camctrl =
					pan_camctrl320M =
						new SensorsUnlimited320MControl(
							this,
							(SensorsUnlimited320Settings) camstate,
							keeper.rs232parm[getUnitID()],
							cameraclass,
							"",
							null,
							(options & 0x40) != 0
								? CameraControlPanel.NOSHOWANDTELL
								: 0);
				break;
		}

		MoiFrases myfrases = new MoiFrases(getClass());

		// The item values (115 Single Shot, 99 Continuous; 102 Free Run, 99 Controlled; 110, 43,
		// 45 for the trigger input) are the codes stored in adjstate and tested by the conversion
		// and disable methods.
		dox_trigmode =
			new MuiDoxInput(
				this,
				new RefIntVar(adjstate.trigmode),
				-1,
				true,
				131072);
		dox_trigmode.addItem(
			myfrases,
			"Single Shot",
			115,
			true);
		dox_trigmode.addItem(
			myfrases,
			"Continuous",
			99,
			true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(
			myfrases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		dox_control =
			new MuiDoxInput(
				this,
				new RefIntVar(adjstate.control),
				-1,
				true,
				0);
		dox_control.addItem(
			myfrases,
			"Free Run",
			102,
			true);
		dox_control.addItem(
			myfrases,
			"Controlled",
			99,
			true);
		dox_control.fixVar();

		lst_triginput =
			new MuiListInput(
				this,
				new RefIntVar(adjstate.triginput),
				myfrases,
				"Trigger Input",
				MuiStyle.intWidth,
				true,
				32);
		lst_triginput.addItem(
			myfrases,
			"None",
			110);
		lst_triginput.addItem(
			myfrases,
			"Rising Edge",
			43);
		lst_triginput.addItem(
			myfrases,
			"Falling Edge",
			45);
		lst_triginput.fixVar();
		lst_triginput.setTip(
			myfrases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");
		

		ni_framerate =
			new MuiNumInput(
				this,
				myfrases,
				"Controlled Frame Rate",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax),
				new MoiStrDblFreq(
					102,
					3,
					MuiStyle.intWidth,
					786438,
					262144,
					262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth,
				-1069481952);
		ni_framerate.setTip(
			myfrases,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Bound to the same adjstate.framerate as ni_framerate and given the same limits;
		// flp_framerate shows only one of the two at a time.
		ni_trigerate =
			new MuiNumInput(
				this,
				myfrases,
				"Min. Retrigger Period",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(adjstate.frameratemin, adjstate.frameratemax),
				new MoiStrDblFreq(
					102,
					3,
					MuiStyle.intWidth,
					786528,
					32,
					262144),
				new MoiIncDecDbl(1.0, 1.0, 5, 4),
				MuiStyle.intWidth,
				-1069481952);
		ni_trigerate.setTip(
			myfrases,
			"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		ni_exposure =
			new MuiNumInput(
				this,
				myfrases,
				"Controlled Exposure",
				null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(adjstate.expmin, adjstate.expmax),
				new MoiStrDblTime(
					102,
					3,
					MuiStyle.intWidth,
					15,
					2,
					2),
				new MoiIncDecDbl(0.1),
				MuiStyle.intWidth,
				false,
				-1073741781);
		ni_exposure.setTip(
			myfrases,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");


		btn_std =
			new MuiStdBtn(
				this,
				512,
				64);

		// the trigger-period input replaces the frame-rate input when an external trigger is used
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(
			102,
			ni_framerate);
		flp_framerate.addFlip(
			116,
			ni_trigerate);

		// Reads every widget into adjstate before the enable logic runs; with a null source the
		// retrigger value is read last, so it is the one that sets framerate.
		getMuiInput(null);
		// Runs before card and card0 exist, which is why setMuiDisable checks them for null before
		// switching cards.
		setMuiDisable(camstate);

		box_trig =
			new MuiBoxN(
				myfrases,
				"Trigger",
				new GridBagLayout(),
				3407872);
		// A gridy of -1 is GridBagConstraints.RELATIVE, so each widget goes in column 0 on the row
		// below the previous one.
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(
			box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(
			box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_control, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_res =
			new MuiBoxN(
				myfrases,
				"Resolution",
				new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);	
		
		// card0 holds the capture tabs, and card wraps it with the live box and adds the preset
		// tab; setMuiDisable selects "Capt" and "Trig" by these names.
		card0 = new MuiCard(393216);
		card0.addCard(myfrases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(myfrases, "Res", "Capt Res", box_res);
		card0.addCard(myfrases, "Trig", "Capt Trig", box_trig);
		card = new MuiCard(1310720);
		card.addCard(
			myfrases,
			"Capt",
			new MuiBox1(
				myfrases,
				"Capture",
				new MuiBorderPanel(
					null, null, card0, null, box_live)));
		card.addCard(myfrases, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		
		swingAdd(
			BorderLayout.WEST,
				new MuiBox1(
					camera == null
						? kpxlib.getBoardName()
						: kpxlib.modelName(kpxlib.getConfModel(camera.getUnitID()), true),
					card));
		// The centre shows whichever camera panel the submodel switch created.
		swingAdd(
			BorderLayout.CENTER,
				new MuiBox1(
					cameraclass,
					new MuiBorderPanel(
						null,
						pan_camctrl320 != null
							? pan_camctrl320
							: pan_camctrl640 != null
							? pan_camctrl640
							: pan_camctrl320M,
						null, null, btn_std)));
		pack();
		setDefaultLocation();
		setVisible(true);
		// With option 0x40 the hooks are left to the overridden setHooks.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	protected void setHooks() {
		// instanceof also rules out null, so the other submodels go straight to super.setHooks.
		if (((_options & 0x40) != 0)
			&& (pan_camctrl320M instanceof SensorsUnlimited320MControl))
			pan_camctrl320M.showAndTell();
		super.setHooks();
	}

	public void dispose() {
		// For each panel that exists, the panel's camera state and a clone of adjstate are saved
		// to keeper. A state of another class raises ClassCastException, which is ignored, and the
		// earlier keeper entry stays in place.
		if (pan_camctrl320 != null) {
			try {
				keeper.camstate[getUnitID()] =
					(SensorsUnlimited320Settings) pan_camctrl320.getCameraState();
			} catch (ClassCastException cce) {
			}
			keeper.adjstate[getUnitID()] = (PIXCIDXXSU320State) adjstate.clone();
		}
		if (pan_camctrl640 != null) {
			try {
				keeper.camstate[getUnitID()] =
					(SensorsUnlimited320Settings) pan_camctrl640.getCameraState();
			} catch (ClassCastException cce) {
			}
			keeper.adjstate[getUnitID()] = (PIXCIDXXSU320State) adjstate.clone();
		}
		if (pan_camctrl320M != null) {
			try {
				keeper.camstate[getUnitID()] =
					(SensorsUnlimited320Settings) pan_camctrl320M.getCameraState();
			} catch (ClassCastException cce) {
			}
			keeper.adjstate[getUnitID()] = (PIXCIDXXSU320State) adjstate.clone();
			// Serial parameters are stored back only when they are of the same class as the entry
			// already in keeper.
			if (pan_camctrl320M
				.getRS232Parms()
				.getClass()
				.getName()
				.equals(keeper.rs232parm[getUnitID()].getClass().getName()))
				keeper.rs232parm[getUnitID()] =
					(RS232SerialControlParms) pan_camctrl320M.getRS232Parms();
		}
		// Panels are disposed only after their state has been read.
		if (pan_camctrl320 != null)
			pan_camctrl320.dispose();
		if (pan_camctrl640 != null)
			pan_camctrl640.dispose();
		if (pan_camctrl320M != null)
			pan_camctrl320M.dispose();
		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	protected void snapExsyncParameters(RefString ret, Object[] args) {
		// Passes the trigger box as the group whose parameters are snapped.
		snapParameters(ret, args, box_trig);
	}

	/**
	 * Both period inputs write adjstate.framerate. A specific source updates it only from that
	 * widget, so the input the user touched decides the rate.
	 */
	void getMuiInput(Object source) {
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		adjstate.control = dox_control.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		if ((source == null) || (source == ni_framerate))
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if ((source == null) || (source == ni_trigerate))
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(source);
	}

	void setMuiInput() {
		dox_trigmode.updateVar(adjstate.trigmode);
		dox_control.updateVar(adjstate.control);
		// Both rate widgets get the same value, which keeps the flipped-out one in step.
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

	void setMuiDisable(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode) {
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) camstate;
		// The previous active flags feed the card-switch test below.
		boolean trigmodeWasActive = dox_trigmode.getActive();
		boolean framerateWasActive = ni_framerate.getActive();
		boolean exposureWasActive = ni_exposure.getActive();
		boolean triginputWasActive = lst_triginput.getActive();
		boolean trigerateWasActive = ni_trigerate.getActive();
		// Trigger mode, frame rate and trigger input are editable only when control is not Free
		// Run (102); exposure is never editable here.
		dox_trigmode.setActive(
			adjstate.control != 102,
			0);
		ni_framerate.setActive(
			adjstate.control != 102,
			3);
		ni_exposure.setActive(
			false,
			3);
		lst_triginput.setActive(
			adjstate.control != 102,
			0);
		// The retrigger period is editable only for edge triggering (43 or 45).
		ni_trigerate.setActive(
			adjstate.triginput == 43
				|| adjstate.triginput == 45,
			0);
		// The flip shows ni_trigerate (116) for edge triggering and ni_framerate (102) otherwise.
		flp_framerate.setFlip(
			(adjstate.triginput == 43
				|| adjstate.triginput == 45)
				? 116
				: 102);
		// bring the trigger card forward when one of its inputs has just become active
		if ((!trigmodeWasActive && dox_trigmode.getActive())
			|| (!framerateWasActive && ni_framerate.getActive())
			|| (!exposureWasActive && ni_exposure.getActive())
			|| (!triginputWasActive && lst_triginput.getActive())
			|| (!trigerateWasActive && ni_trigerate.getActive()))
		{ try { if(card != null && card0 != null) {
			// An IllegalArgumentException from setCard is swallowed, and the current card stays.
			card.setCard("Capt");
			card0.setCard("Trig");
		} } catch(IllegalArgumentException iae) {} }
		super.setMuiDisable(camstate, jxcformat, jpxcamcard, jpxvidmode);
	}

	void setMuiConstraints(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode) {
		// The cast throws ClassCastException for any other settings class; otherwise this only
		// delegates.
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) camstate;
		super.setMuiConstraints(camstate, jxcformat, jpxcamcard, jpxvidmode);
	}

	void formatToCameraAndWidgets(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm) {
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) camstate;

		// Decodes the grabber words. Bits 0 and 2 both set give periodic 2, bits 1 and 2 give 1,
		// and anything else gives 4; when bit 2 is clear, the next test makes it 1 in every case.
		if ((jpxcamcard.initialargs[0] & 1) != 0
			&& (jpxcamcard.initialargs[0] & 4) != 0)
			jxcformat.pxform.periodic = 2;
		else if (
			(jpxcamcard.initialargs[0] & 2) != 0
				&& (jpxcamcard.initialargs[0] & 4) != 0)
			jxcformat.pxform.periodic = 1;
		else
			jxcformat.pxform.periodic = 4;
		if ((jpxcamcard.initialargs[0] & 4) == 0)
			jxcformat.pxform.periodic = 1;

		// Bit 1 clear means Single Shot (115) and bit 1 set means Continuous (99).
		if ((jpxcamcard.initialargs[0] & 2) == 0)
			adjstate.trigmode = 115;
		else
			adjstate.trigmode = 99;
		// Bit 2 clear gives Free Run with Single Shot; bit 2 set gives Controlled.
		if ((jpxcamcard.initialargs[0] & 4) == 0
			&& jxcformat.pxform.periodic == 1) {
			adjstate.control = 102;
			adjstate.trigmode = 115;
		} else {
			adjstate.control = 99;

		}

		// Reverses ratecalc. One tick is 8 clock cycles, about 242.4 ns at 33e6. The upper half of
		// word 1 is the blank count, the upper half of word 0 the frame count, and bits 7-9 the
		// prescale. Example: counts 241 and 34364 at prescale 2 give 1 / (34605 × 242.4 ns × 4) ≈
		// 29.80 Hz.
		double clockrate = 8.0 / adjstate.camclock;
		int period1 = (jpxcamcard.initialargs[1] >> 16) & 0xffff;
		int period2 = (jpxcamcard.initialargs[0] >> 16) & 0xffff;
		int prescale = (jpxcamcard.initialargs[0] & 0x0380) >> 7;
		double periodmin = period1 * clockrate * Math.pow(2.0, prescale);
		double periodpls = period2 * clockrate * Math.pow(2.0, prescale);
		adjstate.framerate = 1.0 / (periodpls + periodmin);
		adjstate.framerate = 1.0 / (periodmin + periodpls);
		// Free Run ignores the stored counts and reports the maximum rate.
		if (adjstate.control == 102)
			adjstate.framerate = adjstate.frameratemax;

		// Bits 0 and 4 select the input: bit 0 clear is None, bit 0 alone is Rising Edge, and both
		// bits set is Falling Edge.
		switch (jpxcamcard.initialargs[0] & 0x11) {
			case 0 :
			case 16 :
				adjstate.triginput = 110;
				break;
			case 1 :
				adjstate.triginput = 43;
				break;
			case 17 :
				adjstate.triginput = 45;
				break;
		}

	}

	void cameraToFormatAndWidgets(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm) {
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) camstate;

		state.format = 110;
		// Camera intext 105 means Free Run, which clears the grabber control and trigger bits.
		if (state.intext == 105) {
			adjstate.control = 102;
			jpxcamcard.initialargs[0] &= ~1;
			jpxcamcard.initialargs[0] &= ~4;
			jpxcamcard.initialargs[1] &= ~1;
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			jxcformat.pxform.periodic = 1;
		} else {
			adjstate.control = 99;
			// Otherwise the mode is Controlled and bit 2 is set. Single Shot uses periodic 4 and
			// clears bit 0 of word 1; Continuous uses periodic 1 and sets that bit.
			jpxcamcard.initialargs[0] |= 4;
			if (adjstate.trigmode == 115) {
				jxcformat.pxform.periodic = 4;
				jpxcamcard.initialargs[1] &= ~1;
			} else {
				jxcformat.pxform.periodic = 1;
				jpxcamcard.initialargs[1] |= 1;
			}
		}
		adjstate.exposure = 127.0 / 1000.0;
		// Submodel 3333 takes the exposure from the integration value divided by 1000. The others
		// map the exposure code: 0-7 and 8-15 give the same doubling series from 0.127 to 16.256,
		// and any other code gives 0.127.
		if(submodel == 3333) {
			adjstate.exposure = ((double)state.integration) / 1000.0;
		} else {
			switch (state.exposure) {
				case 0 :
				case 8 :
				default :
					adjstate.exposure = 0.127;
					break;
				case 1 :
				case 9 :
					adjstate.exposure = 0.254;
					break;
				case 2 :
				case 10 :
					adjstate.exposure = 0.508;
					break;
				case 3 :
				case 11 :
					adjstate.exposure = 1.016;
					break;
				case 4 :
				case 12 :
					adjstate.exposure = 2.032;
					break;
				case 5 :
				case 13 :
					adjstate.exposure = 4.064;
					break;
				case 6 :
				case 14 :
					adjstate.exposure = 8.128;
					break;
				case 7 :
				case 15 :
					adjstate.exposure = 16.256;
					break;
			}
		}

		// Clears the upper half of word 1 so that the blank count ratecalc ORs in does not merge
		// with an older one.
		jpxcamcard.initialargs[1] &= 0xffff;
		ratecalc(camstate, jxcformat, jpxcamcard);

	}

	void widgetsToCameraAndFormat(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm,
		Object change) {
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) camstate;

		// Free Run sets camera intext 105 and any other mode sets 101.
		if (adjstate.control == 102)
			state.intext = 105;
		else
			state.intext = 101;

		// Both words are rebuilt from zero. Bit 1 starts set and is cleared below only for
		// Controlled Single Shot.
		jpxcamcard.initialargs[0] = 0;
		jpxcamcard.initialargs[1] = 0;
		jpxcamcard.initialargs[0] |= 2;

		jxcformat.pxform.periodic = 1;
		// Free Run forces Single Shot and no trigger input, so the Controlled and trigger-input
		// tests below all fail.
		if (adjstate.control == 102) {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;

		}
		if ((adjstate.control == 99)
			&& (adjstate.trigmode == 99))
			jpxcamcard.initialargs[1] |= 1;
		if ((adjstate.trigmode == 115)
			&& (adjstate.control == 99))
			jpxcamcard.initialargs[0] &= ~2;

		// Changing the exposure resets the rate to the maximum.
		if (change == ni_exposure)
			adjstate.framerate = adjstate.frameratemax;

		ratecalc(camstate, jxcformat, jpxcamcard);

		// Applied after ratecalc. Controlled Single Shot gives periodic 4, and any trigger input
		// overrides that with periodic 2 and sets bit 1 again.
		if ((adjstate.control != 102) && adjstate.trigmode == 115)
			jxcformat.pxform.periodic = 4;
		if ((adjstate.control != 102) && adjstate.triginput != 110) {
			jxcformat.pxform.periodic = 2;
			jpxcamcard.initialargs[0] |= 2;
		}

		// Example: 29.8 Hz gives vbfields 298, vbsecs 10 and timeout 2 × ceil(100/298) = 2. At the
		// 0.49 Hz minimum, vbfields is 4 and timeout is 2 × 25 = 50.
		jxcformat.pxform.vbfields = (int) (10.0 * adjstate.framerate);
		jxcformat.pxform.vbsecs = 10;
		jxcformat.timeout =
			2 * (int) Math.ceil(1E2 / (double) jxcformat.pxform.vbfields);

		// Bit 0 enables a trigger input and bit 4 chooses the falling edge, matching the decoding
		// in formatToCameraAndWidgets.
		switch (adjstate.triginput) {
			case 110 :
				jpxcamcard.initialargs[0] &= ~1;
				break;
			case 43 :
				jpxcamcard.initialargs[0] |= 1;
				jpxcamcard.initialargs[0] &= ~0x10;
				break;
			case 45 :
				jpxcamcard.initialargs[0] |= 1;
				jpxcamcard.initialargs[0] |= 0x10;
				break;
			default :
				break;
		}

	}

	void ratecalc(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard) {
		SensorsUnlimited320Settings state = (SensorsUnlimited320Settings) camstate;

		// In Free Run no timing is computed, so both counts stay 1 with prescale 0.
		double framecount = 1.0;
		double blankcount = 1.0;
		int prescale = 0;
		if (adjstate.control != 102) {
			jpxcamcard.initialargs[0] |= 4;
			double clockrate = 8.0 / adjstate.camclock;
			double framerate = 1.0 / adjstate.framerate;
			// A fixed 234e-6 s goes to the blank count and the rest of the frame period to the
			// frame count, both in ticks of 8 clock cycles. Example at 29.8 Hz: the 33.557 ms
			// period gives a frame count of about 137457 and a blank count of about 965; two
			// halvings give 34364 and 241 at prescale 2.
			double exposrate = 234.0 * 1.0e-6;
			framecount = (framerate - exposrate) / clockrate;
			blankcount = exposrate / clockrate;
			if (blankcount < 1.0)
				blankcount = 1.0;
			if (framecount < 1.0)
				framecount = 1.0;
			// halve both counts per prescale step until they fit in 16 bits
			while (prescale <= 7
				&& ((int) blankcount > 0xffff || (int) framecount > 0xffff)) {
				blankcount /= 2.0;
				framecount /= 2.0;
				prescale++;
			}
			// Prescale reaches 8 only when the counts overflowed 16 bits at prescale 7. It is
			// capped at 7 to fit the three-bit field, and the counts are clamped to 65535.
			if (prescale >= 8) {
				prescale = 7;
				blankcount = Math.min(blankcount, 65535.0);
				framecount = Math.min(framecount, 65535.0);
			}
			if (blankcount < 1.0)
				blankcount = 1.0;
			if (framecount < 1.0)
				framecount = 1.0;
		}
		// The fields are ORed in, not assigned. Bits 7-9 and the upper half of word 0 are cleared
		// first, so the old prescale and count do not merge with the new ones.
		jpxcamcard.initialargs[1] |= ((int) blankcount) << 16;
		jpxcamcard.initialargs[0] &= 0xfc7f;
		jpxcamcard.initialargs[0] |= prescale << 7;
		jpxcamcard.initialargs[0] |= ((int) framecount) << 16;

	}

	public void muiAction(
		Object source,
		Object action1,
		Object action2) {
		// Button action 512 opens the sketch message and returns, without reading inputs or
		// passing the action on.
		if (source.equals(btn_std) && action1 instanceof Integer) {
			switch (((Integer) action1).intValue()) {
				case 512 :
					mesgAdjustSketch();
					return;
			}
		}

		// Any other input widget's value is copied into adjstate before the superclass handles the
		// action.
		if (source instanceof MuiInput)
			getMuiInput(source);

		super.muiAction1(source, action1);

	}

}
