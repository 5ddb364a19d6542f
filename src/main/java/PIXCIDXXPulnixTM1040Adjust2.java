/*
 * Builds a capture-adjustment window for one board unit and keeps three forms of the same settings
 * in step: the widget values in adjstate, the camera state owned by the camera control panel, and
 * the bit-packed kpxcamcard.initialargs words plus kpxformat fields. The constructor restores
 * per-unit state from the static keeper arrays indexed by getUnitID(), and dispose writes it back.
 * widgetsToCameraAndFormat and cameraToFormatAndWidgets encode settings into initialargs through
 * ratecalc, and formatToCameraAndWidgets decodes them back into adjstate; all three finish in
 * framemode. getMuiInput and setMuiInput copy between widgets and adjstate, and setMuiDisable
 * enables widgets by shutter mode and trigger input.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTM1040Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate, and flp_framerate shows
	 * only one of them at a time.
	 */
	MuiNumInput ni_exposure, ni_framerate, ni_trigerate;
	MuiListInput lst_triggerinput, lst_triggermode;
	MuiDoxInput dox_mode;

	MuiFlip flp_framerate;

	PIXCIDXXPulnixTM1040State adjstate = null; /* my copy of static parms */
	PulnixTM1040Control pan_camctrl; /* object with camera configuration panel */

	/**
	 * card holds the "Capt" and "Preset" pages and card0 the "Buf", "Res" and "Trig" pages;
	 * setMuiDisable selects pages by these names.
	 */
	MuiCard card, card0;

	String camtitle;
	/**
	 * model decides in cameraToFormatAndWidgets whether pixcistep comes from the line rate or from
	 * the camera clock.
	 */
	int model, submodel;

	/**
	 * Stock widget, creates an "about" dialog.
	 * <p>
	 */
	MuiStdBtn btn_std;
	/**
	 * Holds the open About dialog, or null when none is open; muiAction reads and writes it only
	 * inside synchronized(this).
	 */
	MuiDialog dlg_info;

	/*
	 * Constructor.
	 * <p>
	 */
	public PIXCIDXXPulnixTM1040Adjust2(MuiFrame frame, Kpxlib kpxlib, VideoImageObj vo, ImageVorkerVideo ivv, int acflags, int model, int submodel,
			String camtitle) {
		super(frame, kpxlib, vo, ivv, true, acflags);
		this.camtitle = camtitle;
		this.submodel = submodel;
		this.model = model;

		/* flag 1 resets the camera and adjust state, flag 4 the serial link settings */
		if((acflags & 1) != 0 || PIXCIDXXPulnixTM1040Parms.keeper.camstate[getUnitID()] == null) {
			PIXCIDXXPulnixTM1040Parms.keeper.camstate[getUnitID()] = new PulnixTM1040State();
		}
		// Saved adjustment state is reused unless flag 1 is set; the panel edits what clone()
		// returns, and only dispose stores adjstate back into the keeper.
		if((acflags & 1) == 0 && PIXCIDXXPulnixTM1040Parms.keeper.adjstate[getUnitID()] != null) {
			captadjparms = adjstate = (PIXCIDXXPulnixTM1040State) PIXCIDXXPulnixTM1040Parms.keeper.adjstate[getUnitID()].clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXPulnixTM1040State();
		}
		if((acflags & 4) != 0 || PIXCIDXXPulnixTM1040Parms.keeper.rs232parm[getUnitID()] == null) {
			PIXCIDXXPulnixTM1040Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		}
		camstate = (PulnixTM1040State) PIXCIDXXPulnixTM1040Parms.keeper.camstate[getUnitID()].clone();

		// camctrl (used by the base class) and pan_camctrl name the same control; acflags bit 0x40
		// becomes NOSHOWANDTELL.
		camctrl = pan_camctrl = new PulnixTM1040Control(this, (PulnixTM1040State) camstate, PIXCIDXXPulnixTM1040Parms.keeper.rs232parm[getUnitID()],
				((acflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000);

		MoiFrases fr = new MoiFrases(getClass());

		// The item characters are the values stored in adjstate.videomode, and they match the 'n',
		// 'a' and 'i' written by formatToCameraAndWidgets.
		lst_triggermode = new MuiListInput(this, new RefIntVar(adjstate.videomode), fr, "Trigger Mode", MuiStyle1.intWidth, true, 32);
		lst_triggermode.addItem(fr, "Normal", 'n');
		lst_triggermode.addItem(fr, "Asynchronous", 'a');
		lst_triggermode.addItem(fr, "Integrating", 'i');
		lst_triggermode.fixVar();

		// Stores 's' or 'c' in adjstate.trigmode; in widgetsToCameraAndFormat, 'c' sets the 2 bit
		// of initialargs[0].
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
		dox_mode.add(fr, "Single Shot", 's', true);
		dox_mode.add(fr, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(fr, "In camera modes where initiation of each exposure is controlled" + " externally (to the camera), whether the imaging board is to"
				+ " continuously generate periodic exposure pulses.");

		// The stored characters 'n', '+' and '-' map in widgetsToCameraAndFormat to the 1 and 0x10
		// bits of initialargs[0].
		lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), fr, "Trigger Input", MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(fr, "None", 'n');
		lst_triggerinput.addItem(fr, "Rising Edge", '+');
		lst_triggerinput.addItem(fr, "Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(fr, "In camera modes where initiation of each exposure is controlled" + " externally (to the camera), how each single exposure is to be"
				+ " triggered: By clicking Snap (no external trigger), the rising" + " edge of an external trigger, or the falling edge of an external"
				+ " trigger.");

		// Exposure is held in milliseconds, because ratecalc divides it by 1000 to get seconds;
		// setConstraints, when called, replaces this range with one derived from pixcistep.
		ni_exposure = new MuiNumInput(this, fr, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(2.0 / 63, Math.pow(2, 16) * Math.pow(2, 7) * 1 / 31.5), new MoiStrDblTime(102,
						3, MuiStyle1.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle1.intWidth,
				-1069481952);
		ni_exposure.setTip(fr, "In camera modes where the duration of each exposure is controlled" + " externally (to the camera) and"
				+ " by the imaging board, the duration of the exposure pulses.");

		ni_framerate = new MuiNumInput(this, fr, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(1 / 200.0, 30),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1),
				MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(fr, "In camera modes where the initiation of each exposure is controlled" + " externally (to the camera)"
				+ " and where the imaging board is generating periodic exposure pulses," + " the period, or rate, of the exposure pulses.");

		// Shares adjstate.framerate with ni_framerate, so the retrigger period and the frame rate
		// are one stored value shown two ways.
		ni_trigerate = new MuiNumInput(this, fr, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(1 / 200.0, 30),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786528, 64, 262144), new MoiIncDecDbl(.1),
				MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(fr, "The minimum period after application of one trigger during which" + " any additional triggers are ignored.");

		btn_std = new MuiStdBtn(this, 4194304, 64);

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Reads every widget, both rate widgets included, into adjstate before the enables are
		// first computed.
		getMuiInput(null);
		setMuiDisable(camstate);

		/* create overall displays */
		MuiBoxN capturebox = new MuiBoxN(fr, "Trigger", new GridBagLayout(), 3407872);

		AwtX.gridBagAdd(capturebox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(capturebox, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(capturebox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
		// The trigger-mode list is laid out only when okObscureRD allows it, and setMuiDisable
		// keeps it disabled in every case.
		if(XXAP.okObscureRD()) {
			AwtX.gridBagAdd(capturebox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggermode);
		}
		AwtX.gridBagAdd(capturebox, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN captureres = new MuiBoxN(fr, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(captureres, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(captureres, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fr, "Res", "Capt Res", captureres);
		card0.addCard(fr, "Trig", "Capt Trig", capturebox);

		card = new MuiCard(1310720);
		card.addCard(fr, "Capt", new MuiBox1(fr, "Capture", new MuiBorderPanel(
				null, null, card0, null, box_live
		)));
		card.addCard(fr, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());
		// With no video object the title is the board name; otherwise it is the model configured
		// for that unit.
		swingAdd("West", new MuiBox1(vo == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(vo.getUnitID()), true), card));
		swingAdd("Center", new MuiBox1(camtitle, new MuiBorderPanel(
				null, null, pan_camctrl, null,
				new MuiBorderPanel(null, null, new MuiBox1(pan_camctrl.getActivityCanvas()),
						new MuiBox1(btn_std),
						null)
		)));

		pack();
		setVisible(true);
		super.setHooks();
	}

	public void dispose() {
		if(pan_camctrl != null) {
			try {
				// If the control returns some other CameraState type, the cast fails and the
				// keeper keeps its earlier camera state.
				PIXCIDXXPulnixTM1040Parms.keeper.camstate[getUnitID()] = (PulnixTM1040State) pan_camctrl.getCameraState();
			} catch(ClassCastException ex) {
			}
			// The settings are saved before pan_camctrl.dispose runs, while the control can still
			// report them.
			PIXCIDXXPulnixTM1040Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
			PIXCIDXXPulnixTM1040Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM1040State) adjstate.clone();
		}
		if(pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/*
	 * Read the MUI's and record their values in the object frame.
	 * <p>
	 */
	void getMuiInput(Object source) {
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.videomode = lst_triggermode.getTheVar().get();
		adjstate.trigmode = dox_mode.getTheVar().get();

		// When source is null both branches run and ni_trigerate's value is written last;
		// otherwise only the widget that fired writes framerate, so the hidden twin cannot
		// overwrite it.
		if(source == null || source == ni_framerate) {
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		}
		if(source == null || source == ni_trigerate) {
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		}

		super.getMuiInput(source);
	}

	/*
	 * Set all MUI states from a parm set.
	 * <p>
	 */
	void setMuiInput() {
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		// Both rate widgets receive the same framerate, so the hidden one is already current when
		// the flip changes.
		ni_trigerate.updateVar(adjstate.framerate);

		lst_triggerinput.updateVar(adjstate.triginput);
		lst_triggermode.updateVar(adjstate.videomode);
		dox_mode.updateVar(adjstate.trigmode);

		super.setMuiInput();
	}

	/*
	 * Set the exposure constraints from the board's pixel step
	 * and clamp the exposure accordingly.
	 * <p>
	 */
	void setConstraints(CameraState acs, Jxcformat kpxformat, Jpxcamcard kpxcamcard, Jpxvidmode kpxvidmode) {
		PulnixTM1040State camstate = (PulnixTM1040State) acs;

		// Bounds are in milliseconds: the minimum is two pulse steps and the maximum is a full
		// 16-bit count at the largest divisor, 2^7; with pixcistep 1e-6 s this gives 0.002 ms to
		// 8388.608 ms.
		double minexptime = 2000.0 * adjstate.pixcistep;
		double maxexptime = Math.pow(2, 16) * Math.pow(2, 7) * 1 * 1000 * adjstate.pixcistep;

		MoiConstraintDblTime exp_cstr = new MoiConstraintDblTime(minexptime, maxexptime);

		ni_exposure.setConstraintsAndFix(exp_cstr);
		// The current exposure is clamped into the new range, so a smaller pixcistep cannot leave
		// it out of bounds.
		adjstate.exposure = Math.min(maxexptime, Math.max(minexptime, adjstate.exposure));
	}

	/*
	 * Set the enables on the MUI input fields
	 * after any routines with enable side effects.
	 * <p>
	 */
	void setMuiDisable(CameraState acs, Jxcformat kpxformat, Jpxcamcard kpxcamcard, Jpxvidmode kpxvidmode) {
		PulnixTM1040State camstate = (PulnixTM1040State) acs;
		// The earlier enable states are kept so that newly enabled widgets can be detected below.
		boolean lst_t = lst_triggerinput.getActive();
		boolean ni_f = ni_framerate.getActive();
		boolean ni_e = ni_exposure.getActive();
		boolean dox_m = dox_mode.getActive();
		boolean ni_r = ni_trigerate.getActive();
		boolean chopen = pan_camctrl.isChannelOpenOrOffline();

		lst_triggerinput.setActive(chopen && (camstate.shutterMode == 'A' || camstate.shutterMode == 'P'), 0);
		// The frame rate can be edited only with no trigger input and with the continuous bit (2)
		// set in initialargs[0].
		ni_framerate.setActive(chopen && (camstate.shutterMode == 'A' || camstate.shutterMode == 'P') && adjstate.triginput == 'n' &&
				(kpxcamcard.initialargs[0] & 2) != 0, 0);
		ni_exposure.setActive(chopen && camstate.shutterMode == 'P', 0);

		dox_mode.setActive(chopen && (camstate.shutterMode == 'A' || camstate.shutterMode == 'P'), 0);

		lst_triggermode.setActive(false, 0);
		// The retrigger period depends only on an edge trigger being chosen, not on whether the
		// channel is open.
		ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
		flp_framerate.setFlip((adjstate.triginput == '+' || adjstate.triginput == '-') ? 't' : 'f');

		// When any widget has just become enabled, the Capture page and its Trig tab are shown so
		// the user sees the new fields; a missing page name is ignored.
		if((!lst_t && lst_triggerinput.getActive()) || (!ni_f && ni_framerate.getActive()) || (!ni_e && ni_exposure.getActive())
				|| (!dox_m && dox_mode.getActive()) || (!ni_r && ni_trigerate.getActive())) {
			try {
				if(card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch(IllegalArgumentException ex) {
			}
		}

		super.setMuiDisable(acs, kpxformat, kpxcamcard, kpxvidmode);
	}

	/*
	 * Derive the widget values from the current KPX format and camera state.
	 * <p>
	 */
	void formatToCameraAndWidgets(CameraState acs, Jxcformat kpxformat, Jpxcamcard kpxcamcard, Jpxvidmode kpxvidmode, Jpxvidparm kpxvidparm) {
		PulnixTM1040State camstate = (PulnixTM1040State) acs;
		int irpershute, cpershute;
		double irpersframe, cpersframe;
		int pulsedivisor;
		double interrupttime;

		// The rest of this method decodes the bits written by the encoders: 2 means continuous, a
		// clear 8 means asynchronous, and 0x4000 means integrating, which takes precedence over
		// the other two.
		if((kpxcamcard.initialargs[0] & 2) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';

		if((kpxcamcard.initialargs[0] & 8) == 0) {
			adjstate.videomode = 'a';
		} else {
			adjstate.videomode = 'n';
		}

		if((kpxcamcard.initialargs[0] & 0x4000) != 0) {
			adjstate.videomode = 'i';
		}

		// The upper halves hold the two pulse counts that ratecalc packs, and bits 7 to 9 hold the
		// divisor exponent.
		irpershute = ((kpxcamcard.initialargs[1] >> 16) & 0xFFFF);
		cpershute = ((kpxcamcard.initialargs[0] >> 16) & 0xFFFF);
		pulsedivisor = (kpxcamcard.initialargs[0] & 0x380) >> 7;
		irpersframe = (double) irpershute * adjstate.pixcistep * Math.pow(2, pulsedivisor);
		cpersframe = (double) cpershute * adjstate.pixcistep * Math.pow(2, pulsedivisor);
		interrupttime = irpersframe + cpersframe;

		// For example, 10000 exposure pulses plus 23333 period pulses at pixcistep 1e-6 s with
		// divisor 0 give 0.0333 s, so 30 frames per second.
		adjstate.framerate = 1 / interrupttime;

		// This default is one frame period in milliseconds and is kept whenever no shutter mode
		// below applies.
		adjstate.exposure = (1000 / adjstate.maxframerate);

		// shutterSpeed characters '1' to '9' select fixed times of 1/60 s to 1/16000 s, converted
		// to milliseconds; '0' means a full frame period.
		if(camstate.shutterMode == 'M') {
			switch(camstate.shutterSpeed)
			{	
			case '0' :
				adjstate.exposure = (1000 / adjstate.maxframerate);
				break;

			case '1' :
				adjstate.exposure = ((double) 1 / 60) * 1000;
				break;

			case '2':
				adjstate.exposure = ((double) 1 / 125) * 1000;
				break;

			case '3':
				adjstate.exposure = ((double) 1 / 250) * 1000;
				break;

			case '4':
				adjstate.exposure = ((double) 1 / 500) * 1000;
				break;

			case '5':
				adjstate.exposure = ((double) 1 / 1000) * 1000;
				break;

			case '6':
				adjstate.exposure = ((double) 1 / 2000) * 1000;
				break;

			case '7':
				adjstate.exposure = ((double) 1 / 4000) * 1000;
				break;

			case '8':
				adjstate.exposure = ((double) 1 / 8000) * 1000;
				break;

			case '9':
				adjstate.exposure = ((double) 1 / 16000) * 1000;
				break;
			}

		}	

		// Same table as the 'M' case, except that '1' is absent and so leaves the default.
		if(camstate.shutterMode == 'A') {
			switch(camstate.shutterSpeed)
			{
			case '0' :
				adjstate.exposure = (1000 / adjstate.maxframerate);
				break;

			case '2':
				adjstate.exposure = ((double) 1 / 125) * 1000;
				break;

			case '3':
				adjstate.exposure = ((double) 1 / 250) * 1000;
				break;

			case '4':
				adjstate.exposure = ((double) 1 / 500) * 1000;
				break;

			case '5':
				adjstate.exposure = ((double) 1 / 1000) * 1000;
				break;

			case '6':
				adjstate.exposure = ((double) 1 / 2000) * 1000;
				break;

			case '7':
				adjstate.exposure = ((double) 1 / 4000) * 1000;
				break;

			case '8':
				adjstate.exposure = ((double) 1 / 8000) * 1000;
				break;

			case '9':
				adjstate.exposure = ((double) 1 / 16000) * 1000;
				break;
			}

		}	

		// In 'X' mode the camera's own exposure value is used unchanged.
		if((camstate.shutterMode == 'X')) {
			adjstate.exposure = camstate.exposure;

		}

		// In 'P' mode the exposure is the time of the exposure pulse count, converted to
		// milliseconds.
		if(camstate.shutterMode == 'P')
			adjstate.exposure = irpersframe * 1000;

		if((kpxcamcard.initialargs[0] & 0x4000) != 0 && camstate.shutterSpeed == '0')
			adjstate.exposure = irpersframe * 1000;

		// Periodic continuous mode with bit 8 set and no integrating bit runs at the camera's
		// maximum frame rate, not at the rate decoded above.
		if(	(kpxformat.pxform.periodic == 1) && 
				(kpxcamcard.initialargs[0] & 0x4000) == 0 &&
				(kpxcamcard.initialargs[0] & 8) != 0)
			adjstate.framerate = adjstate.maxframerate;

		// Bit 1 selects an external trigger and 0x10 chooses the falling edge; with bit 1 clear
		// the edge bit is ignored.
		switch(kpxcamcard.initialargs[0] & 0x11) {
		case 0:
		case 0x10:
			adjstate.triginput = 'n' ;
			break;
		case 0x01:
			adjstate.triginput = '+' ;
			break;
		case 0x11:
			adjstate.triginput = '-' ;
			break;
		}

		framemode(camstate, kpxformat, kpxcamcard);
	}

	/*
	 * Set the KPX format and widget values from the camera state.
	 * <p>
	 */
	void cameraToFormatAndWidgets(CameraState acs, Jxcformat kpxformat, Jpxcamcard kpxcamcard, Jpxvidmode kpxvidmode, Jpxvidparm kpxvidparm) { 
		PulnixTM1040State camstate = (PulnixTM1040State) acs;
		// pixcistep is the pulse step in seconds that ratecalc and formatToCameraAndWidgets use to
		// convert between times and counts.
		adjstate.pixcistep = 1 / adjstate.maxlinerate;

		if( fpgaCL2E1Series(model) ) adjstate.pixcistep = 1024 / adjstate.camclock;

		// Shutter modes 'M' and 'X' never use board triggering, so trigger input and trigger mode
		// are reset and the trigger and continuous bits are cleared.
		if(	(camstate.shutterMode == 'M') || (camstate.shutterMode == 'X')) {
			adjstate.videomode = 'n' ;
			kpxcamcard.initialargs[0] |= 8;
			adjstate.triginput = 'n';
			adjstate.trigmode = 's';
			kpxcamcard.initialargs[0] &= ~3;
		}

		// Unlike widgetsToCameraAndFormat, this method edits the existing initialargs in place and
		// does not zero them first.
		kpxcamcard.initialargs[0] |= 4;
		kpxcamcard.initialargs[1] &= ~3;

		// Modes 'A' and 'P' use asynchronous video; the low two bits of initialargs[1] are set, as
		// in widgetsToCameraAndFormat.
		if( (camstate.shutterMode == 'A') || (camstate.shutterMode == 'P') ) {
			adjstate.videomode = 'a';
			kpxcamcard.initialargs[0] &= ~8;
			kpxcamcard.initialargs[1] |= 1;
			kpxcamcard.initialargs[1] |= 2;

			camstate.freezeMode = 0;
		}

		// 48 is the character code of '0', so integrating mode survives only at shutter speed '0'.
		if((adjstate.videomode == 'i') && (camstate.shutterSpeed != 48))
			adjstate.videomode = 'n';

		// In 'P' mode there is no table, and the exposure keeps its widget value.
		if(camstate.shutterMode == 'M') {
			switch(camstate.shutterSpeed)
			{

			case '0' :
				adjstate.exposure = (1000 / adjstate.maxframerate);
				break;

			case '1' :
				adjstate.exposure = ((double) 1 / 60) * 1000;
				break;

			case '2':
				adjstate.exposure = ((double) 1 / 125) * 1000;
				break;

			case '3':
				adjstate.exposure = ((double) 1 / 250) * 1000;
				break;

			case '4':
				adjstate.exposure = ((double) 1 / 500) * 1000;
				break;

			case '5':
				adjstate.exposure = ((double) 1 / 1000) * 1000;
				break;

			case '6':
				adjstate.exposure = ((double) 1 / 2000) * 1000;
				break;

			case '7':
				adjstate.exposure = ((double) 1 / 4000) * 1000;
				break;

			case '8':
				adjstate.exposure = ((double) 1 / 8000) * 1000;
				break;

			case '9':
				adjstate.exposure = ((double) 1 / 16000) * 1000;
				break;
			}
		}	

		if(camstate.shutterMode == 'A') {
			switch(camstate.shutterSpeed)
			{
			case '0' :
				adjstate.exposure = (1000 / adjstate.maxframerate);
				break;

			case '2':
				adjstate.exposure = ((double) 1 / 125) * 1000;
				break;

			case '3':
				adjstate.exposure = ((double) 1 / 250) * 1000;
				break;

			case '4':
				adjstate.exposure = ((double) 1 / 500) * 1000;
				break;

			case '5':
				adjstate.exposure = ((double) 1 / 1000) * 1000;
				break;

			case '6':
				adjstate.exposure = ((double) 1 / 2000) * 1000;
				break;

			case '7':
				adjstate.exposure = ((double) 1 / 4000) * 1000;
				break;

			case '8':
				adjstate.exposure = ((double) 1 / 8000) * 1000;
				break;

			case '9':
				adjstate.exposure = ((double) 1 / 16000) * 1000;
				break;
			}

		}	

		if((camstate.shutterMode == 'X')) {
			adjstate.exposure = camstate.exposure;

		}

		// ratecalc runs after the exposure is set so that the pulse counts reflect it.
		ratecalc(camstate, kpxformat, kpxcamcard);
		framemode(camstate, kpxformat, kpxcamcard);

		// These bits are set after framemode has run; bit 8 is already set in these modes, so
		// periodic is 1 either way.
		if((camstate.shutterMode == 'M') || (camstate.shutterMode == 'X')) {
			kpxcamcard.initialargs[0] |= 2;

			kpxcamcard.initialargs[0] |= 0x8000000;
		}
	}

	/*
	 * Set the camera card arguments and KPX format from the widget values.
	 * <p>
	 */
	void widgetsToCameraAndFormat(CameraState acs, Jxcformat kpxformat, Jpxcamcard kpxcamcard, Jpxvidmode kpxvidmode, Jpxvidparm kpxvidparm,
			Object source) {
		PulnixTM1040State camstate = (PulnixTM1040State) acs;
		// Both words are rebuilt from zero, so each bit below comes only from adjstate and
		// camstate.
		kpxcamcard.initialargs[0] = 0;
		kpxcamcard.initialargs[1] = 0;

		kpxcamcard.initialargs[0] |= 4;
		kpxcamcard.initialargs[0] |= 0x40;

		if( (camstate.shutterMode == 'A') || (camstate.shutterMode == 'P')) {
			kpxcamcard.initialargs[1] |= 1;
			kpxcamcard.initialargs[1] |= 2;
		}

		// Any external trigger input forces continuous trigger mode.
		if(adjstate.triginput != 'n') {
			adjstate.trigmode = 'c';
		}

		if(adjstate.trigmode == 'c') {
			kpxcamcard.initialargs[0] |= 2;
		}

		if(	(camstate.shutterMode == 'M') || (camstate.shutterMode == 'X')) {
			kpxcamcard.initialargs[0] |= 8;
		}

		// 48 is the code of '0': integrating mode is allowed only at shutter speed '0', and it
		// sets bits 8 and 0x4000 together.
		if ((adjstate.videomode == 'i') && (camstate.shutterSpeed != 48))
			adjstate.videomode = 'n';

		if(adjstate.videomode == 'i') {
			kpxcamcard.initialargs[0] |= 8;
			kpxcamcard.initialargs[0] |= 0x4000;
		}

		// After an exposure edit the maximum frame rate is requested, and ratecalc lowers it to
		// the fastest period that fits the new exposure.
		if( source == ni_exposure) {
			adjstate.framerate = adjstate.maxframerate;
		}

		ratecalc(camstate, kpxformat, kpxcamcard);

		// The trigger bits are set after ratecalc because ratecalc's mask keeps bits 0 to 6 and 10
		// to 15.
		switch(adjstate.triginput) {

		case '+':
			kpxcamcard.initialargs[0] |= 1;
			kpxcamcard.initialargs[0] &= ~0x10;
			break;

		case '-':
			kpxcamcard.initialargs[0] |= 1;
			kpxcamcard.initialargs[0] |= 0x10;
			break;	

		case 'n':
			kpxcamcard.initialargs[0] &= ~1;
			break;
		}

		// The frame rate is stored as fields per 10 seconds, so it is kept to tenths; 30 fps gives
		// 300.
		kpxformat.pxform.vbfields = (int) (adjstate.framerate * 10);
		kpxformat.pxform.vbsecs = 10;

		// For example, vbfields 300 gives 2 * ceil(0.33) = 2, and vbfields 5 gives 40; the max(1,
		// ...) guards against rates below 0.1 that truncate to zero.
		kpxformat.timeout = 2 * (int) Math.ceil(100.0 / (double) Math.max(1, kpxformat.pxform.vbfields));
		framemode(camstate, kpxformat, kpxcamcard);
	}

	/*
	 * Compute the exposure and period pulse counts and the pulse divisor
	 * from the requested exposure and frame rate.
	 * <p>
	 */
	private void ratecalc(CameraState acs, Jxcformat kpxformat, Jpxcamcard kpxcamcard) {	
		PulnixTM1040State camstate = (PulnixTM1040State) acs;
		// The masks clear the period count (bits 16 to 31) and divisor bits 7 to 9 of
		// initialargs[0], and the exposure count in the upper half of initialargs[1].
		kpxcamcard.initialargs[0] &= 0xFC7F;
		kpxcamcard.initialargs[1] &= 0xFFFF;

		double caps = 1;
		double lines = 1;
		int pulsedivisor = 0;

		if( (camstate.shutterMode == 'A') || (camstate.shutterMode == 'P') ) {
			// Exposure is converted from milliseconds to seconds.
			double pextime = (adjstate.exposure / 1000);
			double pixcistep = adjstate.pixcistep;

			/* integrating mode: round the exposure up to whole frame periods */
			if(adjstate.videomode == 'i') {
				// For example, with maxframerate 30 and exposure 50 ms, 0.05 s is rounded up to
				// two frame times, about 0.0667 s.
				double frametime = (double) 1 / adjstate.maxframerate;
				pextime = Math.ceil(pextime / frametime) * frametime;
				if(pextime < frametime)
					pextime = frametime;
			}

			// caps is the exposure as a count of pixcistep pulses; for 10 ms at 1e-6 s that is
			// 10000.
			caps = Math.max(pextime, 0) / adjstate.pixcistep;
			// lines is the rest of the requested period, never below 1050 pulses: at 30 fps and
			// 1e-6 s it is 33333 - 10000 = 23333, so the fastest rate with 10000 exposure pulses
			// is about 90.5 fps.
			lines = Math.max((double) 1 / (adjstate.pixcistep * adjstate.framerate) - caps, 1050);

			// Shutter mode 'A' needs at least two exposure pulses, which matches the lower bound
			// in setConstraints.
			if(camstate.shutterMode == 'A')
				caps = Math.max(caps, 2);

			// The achieved rate is computed from the unscaled counts, because the decoder
			// multiplies the stored counts by 2^divisor again.
			adjstate.framerate = (double) 1 / ((lines + caps) * adjstate.pixcistep);
			// Both counts are halved together until both fit 16 bits; for example, 100000 and
			// 100000 become 50000 and 50000 with divisor 1.
			while ( ((int) caps > 0xFFFF || (int) lines > 0xFFFF) && pulsedivisor < 7 ) {
				caps /= 2.0;
				lines /= 2.0;
				pulsedivisor ++;
			}
			// The divisor stops at 7, the most the three divisor bits can hold, and counts still
			// too large are clipped to 16 bits.
			if(pulsedivisor >= 7)
			{
				/* still too big! */
				pulsedivisor = 7;
				caps = Math.min(caps, 0xFFFF);
				lines = Math.min(lines, 0xFFFF);
			}
		}
		// Modes other than 'A' and 'P' skip the calculation above and store counts of 1 with
		// divisor 0.
		lines = Math.max(lines, 1);
		caps = Math.max(caps, 1);

		kpxcamcard.initialargs[1] |= ((int) caps) << 16;
		kpxcamcard.initialargs[0] |= ((int) lines) << 16;

		kpxcamcard.initialargs[0] |= pulsedivisor << 7;
	}

	/*
	 * Choose the periodic mode from the trigger, continuous and interrupt bits.
	 * <p>
	 */
	private void framemode(CameraState acs, Jxcformat kpxformat, Jpxcamcard kpxcamcard) {
		// An external trigger without continuous mode or bit 8 gives periodic 2; continuous mode
		// without bit 8 gives 1; any other case gives 4.
		if((kpxcamcard.initialargs[0] & 1) != 0 && 
				(kpxcamcard.initialargs[0] & 2) == 0 &&
				(kpxcamcard.initialargs[0] & 8)==0) {
			kpxformat.pxform.periodic = 2;
		}	else	if(	((kpxcamcard.initialargs[0] & 2) != 0) &&
				(kpxcamcard.initialargs[0] & 8)==0) {
			kpxformat.pxform.periodic = 1;
		}			else	{	
			kpxformat.pxform.periodic = 4;	
		}

		// Bit 8 overrides the choice above, so periodic is 4 only when bits 0, 1 and 8 are all
		// clear.
		if((kpxcamcard.initialargs[0] & 8)!=0) {
			kpxformat.pxform.periodic = 1;
		}				
	}

	public void muiAction(Object source, Object state, Object extra) {
		// When the About dialog closes, the reference is dropped so the next About press builds a
		// new dialog.
		synchronized(this) {
			if(source instanceof MuiDialog) {
				if(source == dlg_info) {
					dlg_info = null;
					return;
				}
			}
		}

		if(source.equals(btn_std)) {
			if(state instanceof Integer) {
				switch(((Integer) state).intValue()) {
				case 4194304: /* about */
					synchronized(this) {
						// An existing About dialog is shown again rather than a second one being
						// created.
						if(dlg_info != null)
							dlg_info.setVisible(true);
						else
							dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this, camtitle, false, new MuiScrollPanel(
									new PulnixTM1040Description()
							));
					}

					return;
				}
			}
		}

		// Input widgets update adjstate before the base class handles the action, so the base sees
		// the new values.
		if(source instanceof MuiInput) {
			getMuiInput(source);
		}
		super.muiAction1(source, state);
	}
}
