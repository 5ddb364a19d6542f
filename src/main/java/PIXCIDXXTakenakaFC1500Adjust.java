/*
 * Builds and runs a capture adjustment window for one frame-grabber unit, pairing a camera control
 * panel with trigger, rate, resolution and buffer controls. Per-unit state lives in the shared
 * keeper arrays: the constructor seeds or clones it, and dispose writes it back. Widget edits flow
 * through getMuiInput into adjstate, and widgetsToCameraAndFormat then encodes the trigger choice
 * and rate into the PRINC, exsync and prin fields of the video state. formatToCameraAndWidgets
 * decodes those fields back into adjstate. Both directions call the ratecalc and framemode
 * helpers, and setMuiDisable enables controls from the shutter mode and trigger input.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
*	PIXCIDX XCAP Adjust for Takenaka FC-1500 series cameras.
*/

class PIXCIDXXTakenakaFC1500Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
	/**
	 * A single shared instance whose camstate, adjstate and rs232parm arrays are indexed by
	 * getUnitID(), so settings outlive one panel and are picked up when a panel for the same unit
	 * is opened again.
	 */
	final PIXCIDXXTakenakaFC1500Parms keeper = PIXCIDXXTakenakaFC1500Parms.keeper;
	MuiListInput lst_shutterMode;
	MuiDoxInput dox_trigmode;	//trigger and acquisition mode
	MuiNumInput ni_framerate;	//continuous
	MuiNumInput ni_trigerate;	//external trigger
	MuiListInput lst_triginput;
	/**
	 * Shows ni_framerate under key 102 or ni_trigerate under key 116; setMuiDisable picks the key
	 * from the trigger input.
	 */
	MuiFlip flp_framerate;	//combined ni_framerate/ni_trigerate
	int submodel;		//subdevnum
	/**
	 * Holds trigmode ('s' or 'c'), triginput ('n', '+', '-' or 'b'), framerate and hperiod; the
	 * constructor also hands it to the base class as captadjparms.
	 */
	PIXCIDXXTakenakaFC1500State adjstate = null;
	TakenakaFC1500Control pan_camctrl;
	MuiCard card;
	MuiCard card0;
	String camtitle;
	MuiStdBtn btn_std;
	MuiDialog dlg_info;
	MuiBoxN box_trig;

	public PIXCIDXXTakenakaFC1500Adjust(MuiFrame muif, Kpxlib kpxl, VideoImageObj vimo, ImageVorkerVideo ivv, int options, int fgsubdev, String camtitle) {
		super(muif, kpxl, vimo, ivv, true, options);
		submodel = fgsubdev;
		this.camtitle = camtitle;
		// With option bit 1 set, any saved state is discarded. Otherwise the saved adjstate is
		// cloned, so edits reach keeper only when dispose runs.
		if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new TakenakaFC1500State();
		if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
			adjstate = (PIXCIDXXTakenakaFC1500State)keeper.adjstate[getUnitID()].clone();
		else
			adjstate = new PIXCIDXXTakenakaFC1500State();
		captadjparms = adjstate;
		if ((options & 4) != 0 || keeper.rs232parm[getUnitID()] == null)
			keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		// A working copy; dispose stores the control panel's camera state back into keeper.
		camstate = (TakenakaFC1500State)keeper.camstate[getUnitID()].clone();

		//cameracontrol panel
		switch (fgsubdev) {
		// Only subdevice 0xa0c is accepted; any other value throws before any widget is built.
		case 0xa0c:
			camctrl = pan_camctrl = new TakenakaFC1500Control(this, (TakenakaFC1500State)camstate, keeper.rs232parm[getUnitID()], camtitle, "", ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000);
			break;
		default:
			throw new IllegalArgumentException();
		}

		//capture
		MoiFrases mf_trig = new MoiFrases(getClass());
		//shutter mode
		lst_shutterMode = new MuiListInput(this, new RefIntVar(((TakenakaFC1500State)camstate).shutterMode), mf_trig, "Camera Shutter Mode", MuiStyle.intWidth, true, 32);
		// 'M' and 'A' are the stored values; wherever shutterMode is 'M', the trigger controls are
		// disabled and trigger bits are cleared.
		lst_shutterMode.addItem(mf_trig, "Internal", 'M');
		lst_shutterMode.addItem(mf_trig, "Async Reset", 'A');
		lst_shutterMode.fixVar();
		lst_shutterMode.setTip(mf_trig, "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Takenaka camera's manual for more information.");

		//single shot or continuous
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
		dox_trigmode.addItem(mf_trig, "Single Shot", 's', true);
		dox_trigmode.addItem(mf_trig, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(mf_trig, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

		//trigger input
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), mf_trig, "Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(mf_trig, "None", 'n');
		lst_triginput.addItem(mf_trig, "Rising Edge", '+');
		lst_triginput.addItem(mf_trig, "Falling Edge", '-');
		lst_triginput.addItem(mf_trig, "Snap Button", "Button", 'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(mf_trig, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

		//continuous only
		ni_framerate = new MuiNumInput(this, mf_trig, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.001, 15.00), new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip(mf_trig, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		//external trigger only
		ni_trigerate = new MuiNumInput(this, mf_trig, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.001, 15.00), new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786528, 32, 262144), new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
		ni_trigerate.setTip(mf_trig, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		// The action code 4194304 is the one muiAction tests to open the description dialog.
		btn_std = new MuiStdBtn(this, 4194304, 64);
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102, ni_framerate);	//Continuous
		flp_framerate.addFlip(116, ni_trigerate);	//external trigger
		//end capture

		getMuiInput(null);
		setMuiDisable(camstate);

		//trigger box
		box_trig = new MuiBoxN(mf_trig, "Trigger", new GridBagLayout(), 3407872);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
			AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));
		//Resolution buttons
		MuiBoxN mbn_res = new MuiBoxN(mf_trig, "Resolution", new GridBagLayout(), 3407872);
			AwtX.gridBagAdd(mbn_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(mbn_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
		// setMuiDisable switches to the cards named "Capt" and "Trig", so those names must stay as
		// they are here.
		card0 = new MuiCard(393216);
			card0.addCard(mf_trig, "Buf", "Capt Buf", box_bufs);
			card0.addCard(mf_trig, "Res", "Capt Res", mbn_res);
			card0.addCard(mf_trig, "Trig", "Capt Trig", box_trig);
		card = new MuiCard(1310720);
			card.addCard(mf_trig, "Capt", new MuiBox1(mf_trig, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
			card.addCard(mf_trig, "Preset", pan_saved);

		//verylastly, put it all together...
		swingSetLayout(new BorderLayout());
		swingAdd("West", new MuiBox1(vimo==null ? kpxl.getBoardName() : kpxl.modelName(kpxl.getConfModel(vimo.getUnitID()), true), card));
		swingAdd("Center", new MuiBox1(camtitle, new MuiBorderPanel(null, null, pan_camctrl, null, new MuiBorderPanel(null, null, new MuiBox1(pan_camctrl.getActivityCanvas()), new MuiBox1(btn_std), null))));
		pack();
		setDefaultLocation();
		setVisible(true);
		// When option bit 0x40 is set, the control was built with NOSHOWANDTELL and hooks are left
		// to the setHooks override, which first calls showAndTell.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	@Override
	protected void setHooks() {
		if ((_options & 0x40) != 0 && pan_camctrl instanceof TakenakaFC1500Control)
			pan_camctrl.showAndTell();
		super.setHooks();
	}

	@Override
	public void dispose() {
		if (pan_camctrl != null) {
			// If the cast fails, the state saved earlier in keeper is kept.
			try { keeper.camstate[getUnitID()] = (TakenakaFC1500State)pan_camctrl.getCameraState(); }
			catch (ClassCastException e) {}
			keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			// Stored as a clone, so the saved copy no longer shares an object with this panel.
			keeper.adjstate[getUnitID()] = (PIXCIDXXTakenakaFC1500State)adjstate.clone();
		}
		if (pan_camctrl != null) {
			pan_camctrl.dispose();
		}
		super.dispose();
	}

	public static int getAdjustPanelType() {return TYPECAMERACUSTOM;}

		//subpanel stuff
	@Override
	protected void snapExsyncParameters(RefString ret, Object[] args) {
		// Snapshots the trigger box together with the shutter mode list.
		snapParameters(ret, args, box_trig, lst_shutterMode);
		//end subpanel
	}

		//MuiInputee implementation
	@Override
	void getMuiInput(Object evtsrc) {
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		// Both inputs write the same field. With a null source, meaning a full refresh,
		// ni_trigerate is read last and its value wins.
		if (evtsrc == null || evtsrc == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (evtsrc == null || evtsrc == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		//end subpanels
		super.getMuiInput(evtsrc);
	}
	@Override
	void setMuiInput() {
		lst_shutterMode.updateVar(((TakenakaFC1500State)camstate).shutterMode);
		// The one framerate is pushed into both inputs, so they stay equal whichever one is shown.
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
		//end subpanels
		super.setMuiInput();
	}

	@Override
	void setMuiDisable(CameraState xcamstate, Kpxvidstate kpvs) {
		TakenakaFC1500State camstate = (TakenakaFC1500State)xcamstate;
		//begin subpanels
		lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		// Remembers the prior active states so the check below can detect a control that has just
		// become enabled.
		final boolean dox_trigmode_actprev = dox_trigmode.getActive(), ni_framerate_actprev = ni_framerate.getActive(), lst_triginput_actprev = lst_triginput.getActive(), ni_trigerate_actprev = ni_trigerate.getActive();
		final boolean worth_triggering = pan_camctrl.isChannelOpenOrOffline();
		dox_trigmode.setActive(worth_triggering && camstate.shutterMode != 'M', 0);
		// The rate is editable only when running continuously with no trigger input, while
		// shutterMode is not 'M' and the channel is open or offline.
		ni_framerate.setActive(worth_triggering && adjstate.triginput == 'n' && adjstate.trigmode == 'c' && camstate.shutterMode != 'M', 0);
		lst_triginput.setActive(worth_triggering && camstate.shutterMode != 'M', 0);
		// Depends only on an edge trigger being chosen, not on the channel or the shutter mode.
		ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
		flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 116 : 102);
		// When any trigger control changes from disabled to enabled, the Capture/Trigger cards are
		// brought forward so the user sees it. A failing setCard is ignored.
		if (!dox_trigmode_actprev && dox_trigmode.getActive() || !ni_framerate_actprev && ni_framerate.getActive() || !lst_triginput_actprev && lst_triginput.getActive() || !ni_trigerate_actprev && ni_trigerate.getActive()) {	//was disabled, now enabled
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {}	//passive
		}
			//end subpanels
		super.setMuiDisable(xcamstate, kpvs);
	}

	@Override
	void setMuiConstraints(CameraState xcamstate, Kpxvidstate kpvs) {
		TakenakaFC1500State camstate = (TakenakaFC1500State)xcamstate;
		//begin subpanels
			//is the below really camstate-dependent?
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, 15.00));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, 15.00));

		// Clamps the stored rate into the constraint range, for example 20 becomes 15 and 0
		// becomes 0.001, so ratecalc's 1.0/framerate stays finite.
		adjstate.framerate = Math.min(15.00, Math.max(0.001, adjstate.framerate));
			//end subpanels
		super.setMuiConstraints(xcamstate, kpvs);
	}

	@Override
	void formatToCameraAndWidgets(CameraState xcamstate, Kpxvidstate kpvs) {
		TakenakaFC1500State camstate = (TakenakaFC1500State)xcamstate;
		//begin subpanels
		final int exsync_rising_edge_delay = (kpvs.xcdxxformat.exsync & 0xffff), exsync_falling_edge_delay = (kpvs.xcdxxformat.prin & 0xffff);
		final double exsync_pulse_duration, prin_duration;
		if ((kpvs.xcdxxformat.PRINC & 0x40) == 0) {
			exsync_pulse_duration = exsync_rising_edge_delay*adjstate.hperiod;
			prin_duration = exsync_falling_edge_delay*adjstate.hperiod;
		} else {
			// Bits 7–9 hold the halving count from ratecalc. A value of 4 gives a multiplier of
			// 2^5 = 32, which undoes ratecalc's five halvings.
			final int divmult = (kpvs.xcdxxformat.PRINC & 0x380)>>7;
			exsync_pulse_duration = exsync_rising_edge_delay*adjstate.hperiod*Math.pow(2, divmult+1);
			prin_duration = exsync_falling_edge_delay*adjstate.hperiod*Math.pow(2, divmult+1);
		}
		// For example, with exsync 157, prin 1443 and no divider, (157+1443)×6.2509e-5 ≈ 0.1 s, so
		// framerate ≈ 10.
		adjstate.framerate = 1.0/(exsync_pulse_duration + prin_duration);
		if (camstate.shutterMode == 'M')
			adjstate.triginput = 'n';
		// Decodes bits 0, 1 and 4 the way widgetsToCameraAndFormat encodes them: '+' gives 3, '-'
		// gives 19, continuous without input gives 2 and the button gives 0. All eight
		// combinations are mapped.
		switch (kpvs.xcdxxformat.PRINC & 0x13) {
		case 0:
		case 16:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 1:
		case 3:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 2:
		case 18:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 17:
		case 19:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		}
		framemode(kpvs);
			//end subpanels
		super.formatToCameraAndWidgets(xcamstate, kpvs);
	}
	@Override
	void cameraToFormatAndWidgets(CameraState xcamstate, Kpxvidstate kpvs) {
		TakenakaFC1500State camstate = (TakenakaFC1500State)xcamstate;
		//begin subpanels
		kpvs.vidformat.yviddim[1] = adjstate.maxlinframe/((camstate.binning & 0x00f)>>0);
		kpvs.vidformat.xviddim[1] = adjstate.maxpixline/((camstate.binning & 0xf00)>>8);
		kpvs.vidformat.pixelwidth[0] = kpvs.vidformat.pixelheight[0] = 1;
		kpvs.vidformat.pixelwidth[1] = kpvs.vidformat.pixelheight[1] = 1;
		kpvs.vidformat.pixelwidth[0] = (camstate.binning & 0xf00)>>8;
		kpvs.vidformat.pixelheight[0] = (camstate.binning & 0x00f)>>0;
		kpvs.vidformat.is.voffset = 8;
		// 260 has a low nibble of 4, so the line count is divided by 4, pixelheight becomes 4 and
		// voffset is 0 instead of 8.
		if (camstate.decimation == 260) {
			kpvs.vidformat.yviddim[1] = adjstate.maxlinframe/((camstate.decimation & 0x00f)>>0);
			kpvs.vidformat.pixelwidth[0] = kpvs.vidformat.pixelheight[0] = 1;
			kpvs.vidformat.pixelheight[0] = (camstate.decimation & 0x00f)>>0;
			kpvs.vidformat.is.voffset = 0;
		}
		// A fixed line period in seconds; ratecalc and formatToCameraAndWidgets use it to convert
		// times to counts and back.
		adjstate.hperiod = 6.250873026959072e-05;
		if (camstate.shutterMode != 'M')
			ratecalc(xcamstate, kpvs);
		else {
			// In shutter mode 'M', external triggering is switched off: bits 0 and 1 are cleared
			// and both counts are set to 1.
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			kpvs.xcdxxformat.PRINC &= ~1;
			kpvs.xcdxxformat.PRINC &= ~2;
			kpvs.xcdxxformat.exsync = kpvs.xcdxxformat.prin = 1;
		}
		framemode(kpvs);
			//end subpanels
		super.cameraToFormatAndWidgets(xcamstate, kpvs);
	}
	@Override
	void widgetsToCameraAndFormat(CameraState xcamstate, Kpxvidstate kpvs, Object evtsrc) {
		TakenakaFC1500State camstate = (TakenakaFC1500State)xcamstate;
		//begin subpanels
		kpvs.xcdxxformat.PRINC = 0;
		kpvs.xcdxxformat.EXSYNC = 0;
		// Choosing a trigger input forces single shot, and choosing continuous forces input none,
		// but only for the widget that changed.
		if (evtsrc == lst_triginput && pxlib != null && adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (evtsrc == dox_trigmode && pxlib != null && adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
		switch (adjstate.trigmode) {
			case 'c': kpvs.xcdxxformat.PRINC |= 2; break;
		}
		switch (adjstate.triginput) {
			// Edge triggers set bits 0 and 1, and bit 4 selects the falling edge; the snap button
			// clears bits 0 and 1.
			case '+': kpvs.xcdxxformat.PRINC |= 2; kpvs.xcdxxformat.PRINC |= 1; kpvs.xcdxxformat.PRINC &= ~0x10; break;
			case '-': kpvs.xcdxxformat.PRINC |= 2; kpvs.xcdxxformat.PRINC |= 1; kpvs.xcdxxformat.PRINC |= 0x10; break;
			case 'n': kpvs.xcdxxformat.PRINC &= ~1; break;
			case 'b': kpvs.xcdxxformat.PRINC &= ~1; kpvs.xcdxxformat.PRINC &= ~2; break;
		}
		// ratecalc runs after the trigger bits because it ORs its divider and fixed bits into
		// PRINC.
		ratecalc(xcamstate, kpvs);
		framemode(kpvs);
			//end subpanels
		super.widgetsToCameraAndFormat(xcamstate, kpvs, evtsrc);
	}

	/**
	 * Converts shutterPeriod and framerate into the exsync and prin counts, adding a power-of-two
	 * divider to PRINC when the counts exceed 16 bits.
	 */
	private void ratecalc(CameraState xcamstate, Kpxvidstate kpvs) {
		TakenakaFC1500State camstate = (TakenakaFC1500State)xcamstate;
		kpvs.xcdxxformat.prin = kpvs.xcdxxformat.exsync = 0;
		double exposuretime, triggerperiod, pintime, exsynctime;
		// For example, shutterPeriod 10 gives 0.01 − 3×6.2509e-5 ≈ 0.009813. At framerate 10 the
		// period left is 0.1 − 0.009813 ≈ 0.090187, which gives counts of about 157 and 1443.
		exposuretime = Math.max(0, camstate.shutterPeriod/1000.0 - 3.0*adjstate.hperiod);
		triggerperiod = Math.max(0, 1.0/adjstate.framerate - exposuretime);
		pintime = exposuretime/adjstate.hperiod;	//+
		exsynctime = triggerperiod/adjstate.hperiod;	//-
		int scaledby;
		//halve both counts until they fit the 16 bit counters
		for (scaledby = -1; scaledby <= 7 && !(pintime <= 65535 && exsynctime <= 65535); scaledby++) {
			pintime /= 2.00;
			exsynctime /= 2.00;
		}
		// Without a divider, the period count is at least rnl and the exposure count at least 2.
		if (scaledby < 0) {
			kpvs.xcdxxformat.PRINC &= ~0x40;
			exsynctime = Math.max(adjstate.rnl, exsynctime);
			pintime = Math.max(2.0, pintime);
		} else {
			kpvs.xcdxxformat.PRINC |= 0x40;
			kpvs.xcdxxformat.PRINC &= ~0x380;
			kpvs.xcdxxformat.PRINC |= (Math.min(scaledby, 7))<<7;
			// rnl is divided by the same 2^(scaledby+1) and rounded up, so the minimum holds after
			// scaling.
			exsynctime = Math.max(Math.ceil(adjstate.rnl/Math.pow(2.0, Math.min(scaledby, 7) + 1)), exsynctime);
			pintime = Math.max(1.0, pintime);
		}
		exsynctime = Math.max(exsynctime, 1.0);
		pintime = Math.max(pintime, 1.0);
		// exsync receives the exposure count and prin the remaining period count; both are at
		// least 1.
		kpvs.xcdxxformat.exsync = (short)IntX.round(pintime);
		kpvs.xcdxxformat.prin = (short)IntX.round(exsynctime);
		kpvs.xcdxxformat.PRINC |= 0xc;
	}
	/**
	 * Sets fieldperiodicity from the trigger bits and trigmode: 8 for edge plus continuous, 2 for
	 * edge plus single, 1 for continuous without input, 4 for none. Shutter mode 'M' always gives
	 * 1.
	 */
	private void framemode(Kpxvidstate kpvs) {
		final TakenakaFC1500State camstate = (TakenakaFC1500State)this.camstate;
		if ((kpvs.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 'c' && camstate.shutterMode != 'M')
			kpvs.vidformat.is.fieldperiodicity = 8;
		else if ((kpvs.xcdxxformat.PRINC & 1) == 1 && adjstate.trigmode == 's' && camstate.shutterMode != 'M')
			kpvs.vidformat.is.fieldperiodicity = 2;
		else if ((kpvs.xcdxxformat.PRINC & 3) == 2 && camstate.shutterMode != 'M')
			kpvs.vidformat.is.fieldperiodicity = 1;
		else if ((kpvs.xcdxxformat.PRINC & 3) == 0 && camstate.shutterMode != 'M')
			kpvs.vidformat.is.fieldperiodicity = 4;
		if (camstate.shutterMode == 'M')
			kpvs.vidformat.is.fieldperiodicity = 1;
	}

	@Override
	public void muiAction(Object evtsrc, Object arg1, Object arg2) {
		if (evtsrc == lst_shutterMode) {
			// The shutter list mirrors the control panel's own list, so the change is forwarded
			// and handled there rather than here.
			pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null, null);
			return;
		} else {
			synchronized (this) {
				// Closing the dialog clears the reference under the lock, so the next button click
				// builds a new one.
				if (evtsrc instanceof MuiDialog && evtsrc == dlg_info) {
					dlg_info = null;
					return;
				}
			}
			if (evtsrc.equals(btn_std) && arg1 instanceof Integer) {
				final int action = ((Integer)arg1).intValue();
				switch (action) {
				case 4194304:
					synchronized(this) {
						if (dlg_info != null)
							dlg_info.setVisible(true);
						else
							dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this, camtitle, false, 0x64 | (XXAP.guiExplicitCloseButton() ? 512 : 0), new MuiScrollPanel(new TakenakaFC1500Description()));
					}
					return;
				default: break;
				}
			}
			// Other inputs update adjstate before the base class applies the change.
			if (evtsrc instanceof MuiInput)
				getMuiInput(evtsrc);
			super.muiAction1(evtsrc, arg1);
		}
	}

}
