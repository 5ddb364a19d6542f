/*
 * Builds and runs a capture-adjust window for a line-scan camera. It pairs a serial camera-control
 * panel with grabber-side trigger, line-rate, exposure and image-height widgets. Per-unit state
 * lives in the shared keeper: it is cloned in when the window opens and written back in dispose.
 * The overridden conversion hooks translate in both directions between the camera's sync mode,
 * adjstate and the grabber's PRINC, exsync and prin registers. ratecalc encodes a time as a 16-bit
 * count with a power-of-two prescale, and formatToCameraAndWidgets decodes it.
 * exportCameraToFormat and downloadFormatToCamera append the camera's upload bytes to the
 * grabber's serial control block and read them back out.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXAtmelAviivaM4Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	/**
	 * Shared per-unit store of camera state, adjust state and serial parameters, indexed by
	 * getUnitID(); it survives between openings of this window.
	 */
	final PIXCIDXXAtmelAviivaM4Parms keeper = PIXCIDXXAtmelAviivaM4Parms.keeper;

	PIXCIDXXAtmelAviivaM4State adjstate = null;
	CameraControlRS232 pan_camctrl;
    MuiListInput lst_syncMode, lst_triggermode;
	MuiNumInput ni_linerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_ydim;
    MuiListInput lst_triginput;
	MuiListInput lst_vertinput;
	int submodel;
    MuiCard card, card0;
	MuiBoxN box_trig;

	public PIXCIDXXAtmelAviivaM4Adjust(
		MuiFrame parent,
		Kpxlib klib,
		VideoImageObj vobj,
		ImageVorkerVideo ivw,
		int options,
		int submodel,
		String title) {
		super(parent, klib, vobj, ivw, true, options);

		this.submodel = submodel;
		// Option bit 0x1 forces a fresh camera state and, through the next test, a fresh adjust
		// state; otherwise saved copies are reused.
		if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new AtmelAviivaM4State();
		if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXAtmelAviivaM4State) keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXAtmelAviivaM4State();
		// Option bit 0x4, or no saved serial parameters, creates new ones; otherwise a live,
		// non-offline unit has its saved channel marked open again.
		if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
			keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vobj != null);
		}
		else if (vobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) {
			keeper.camlinkparm[getUnitID()].open = 1;
		}

	    camstate = (AtmelAviivaM4State) keeper.camstate[getUnitID()].clone();
		// With no video object the control panel gets null serial parms and control objects, so it
		// can run without hardware.
		camctrl = pan_camctrl =
			new AtmelAviivaM4Control(
				this,
				(AtmelAviivaM4State) camstate,
				vobj != null ? keeper.camlinkparm[getUnitID()] : nullPxlibCameraLinkSerialControlParms(),
				title,
				"",
				vobj != null ? new KxclibCamLinkSerialControl(klib, getUnitID()) : nullPxlibCameraLinkSerialControl(),
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases fmtr = new MoiFrases(this.getClass());

	    // Bound to the camera state's syncMode rather than adjstate; muiAction keeps the control
	    // panel's own copy of this list in step.
	    lst_syncMode = new MuiListInput(this, new RefIntVar(((AtmelAviivaM4State) camstate).syncMode), fmtr, "Camera Sync Mode", MuiStyle.intWidth, true, 32);
		lst_syncMode.addItem(fmtr, "Free-run",						102);
		lst_syncMode.addItem(fmtr, "Triggered Prog.",		IntX.CC(116, 112));
		lst_syncMode.addItem(fmtr, "ITC 1 Signal",			IntX.CC(73, 49));
		lst_syncMode.addItem(fmtr, "ITC 2 Signal",			IntX.CC(73, 50));
		lst_syncMode.addItem(fmtr, "Ext.Trig.Readout",	IntX.CC(116, 114));
		lst_syncMode.fixVar();
		lst_syncMode.setTip(fmtr, "Camera's operating mode; a duplicate of the Sync Mode control for convenience. See the Atmel camera's manual for more information.");

		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), fmtr, "H Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput.addItem(fmtr, "None",							110);
		lst_triginput.addItem(fmtr, "Rising Edge",			43);
		lst_triginput.addItem(fmtr, "Falling Edge", 		45);
		lst_triginput.fixVar();
		lst_triginput.setTip(fmtr, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

		lst_vertinput = new MuiListInput(this, new RefIntVar(adjstate.vertinput), fmtr, "V Drive", MuiStyle.intWidth, true, 32);
		lst_vertinput.addItem(fmtr, "Mastered",					109);
		lst_vertinput.addItem(fmtr, "Slaved",						115);
		lst_vertinput.fixVar();
		lst_vertinput.setTip(fmtr, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

		// The upper limit here is provisional; setMuiConstraints replaces it with the submodel's
		// maxlinerate.
		ni_linerate = new MuiNumInput(this, fmtr, "Controlled Line Rate", null, new RefDblVar(adjstate.linerate),
			new MoiConstraintDblFreq(0.003, 58000.0), // constrained in terms of maximum line rate; later
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481952);
		ni_linerate.setTip(fmtr, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		ni_exposure = new MuiNumInput(this, fmtr, "Controlled Exposure", null, new RefDblVar(adjstate.exposure),
			new MoiConstraintDblTime(0.064, (4./*µsec*/)*Math.pow(2, 7)*Math.pow(2, 16)/62.5), // constrained in terms of camera clock; later
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 1, 1), new MoiIncDecDbl(10.0), MuiStyle.intWidth, -1069481952);
		ni_exposure.setTip(fmtr,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		ni_ydim = new MuiNumInput(this, fmtr, "Lines per Image", null, new RefIntVar(adjstate.ydim),
			new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 4259872);
		ni_ydim.setTip(fmtr, "The number of consecutive camera lines that are collected and thus the height of the image.");

		// Seeds adjstate from the widget variables before setMuiDisable reads triginput from it.
		this.getMuiInput(null);
		this.setMuiDisable(camstate);
		box_trig = new MuiBoxN(fmtr, "Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncMode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);

		MuiBoxN box_res = new MuiBoxN(fmtr, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);

		card0 = new MuiCard(393216);
		card0.addCard(fmtr, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fmtr, "Trig", "Capt Trig", box_trig);
		card0.addCard(fmtr, "Res", "Capt Res", box_res);
		card = new MuiCard(1310720);
		// Capture card shows the Buf/Trig/Res sub-cards; setMuiDisable selects the "Capt" and
		// "Trig" names used here.
		card.addCard(fmtr, "Capt", new MuiBox1(fmtr, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(fmtr, "Preset", pan_saved);
		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBox1(title, pan_camctrl));
		swingAdd("West", new MuiBox1(vobj == null ? klib.getBoardName() : klib.modelName(klib.getConfModel(vobj.getUnitID()), true), card));

		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);

		// With option bit 0x40 set, hooks are not installed here; the setHooks override installs
		// them after running the control panel's showAndTell.
		if ((options & 0x40) == 0)
			super.setHooks();
	}

	@Override
	protected void setHooks() {
		if ((_options & 0x40) != 0 && pan_camctrl instanceof AtmelAviivaM4Control)
			((AtmelAviivaM4Control) pan_camctrl).showAndTell();
		super.setHooks();
	}

	@Override
	public void dispose() {
		// Copies state back into the keeper so the next window for this unit starts from it; a
		// camera state of another type is ignored.
		if (pan_camctrl != null) {
			try {
				keeper.camstate[getUnitID()] = (AtmelAviivaM4State) pan_camctrl.getCameraState();
			} catch (ClassCastException e) { }
			// Serial parms are stored only when their class matches the kept one, so the null
			// parms of an offline panel never replace real ones.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()] = (PIXCIDXXAtmelAviivaM4State) adjstate.clone();
		}
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	}

	public static int getAdjustPanelType() {
	    return TYPECAMERACUSTOM;
    }

	@Override
	protected void snapExsyncParameters(RefString ret, Object[] args) {
        // Snapshots use the trigger box and the sync-mode list as the parameters that define the
        // external sync setup.
        super.snapParameters(ret, args, box_trig, lst_syncMode);
    }

	@Override
	void getMuiInput(Object source) {
		// Copies every widget value into adjstate; setMuiInput is the reverse direction.
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
		super.getMuiInput(source);
	}

	@Override
	void setMuiInput() {
		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triginput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		lst_syncMode.updateVar(((AtmelAviivaM4State) camstate).syncMode);
		super.setMuiInput();
	}

	@Override
	void setMuiDisable(CameraState _state, Kpxvidstate vidstate) {
		AtmelAviivaM4State state = (AtmelAviivaM4State) _state;

		// The sync-mode list needs only an open or offline channel; the other widgets also depend
		// on the mode.
		lst_syncMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

		// Remembers the previous active flags so the code below can detect widgets that just
		// became active.
		boolean keepLineRate = ni_linerate.getActive();
		boolean keepExpT = ni_exposure.getActive();
		boolean keepTrig = lst_triginput.getActive();
		boolean channelOpen = pan_camctrl.isChannelOpenOrOffline();

		// Line rate is editable only when the grabber paces lines: trigger input "None" and any
		// mode other than "Free-run".
		ni_linerate.setActive(
			channelOpen && adjstate.triginput == 110 && state.syncMode != 102,
			0);
		// Exposure is editable only in the "ITC 1 Signal" mode.
		ni_exposure.setActive(
			channelOpen && state.syncMode == IntX.CC(73, 49),	0);
		lst_triginput.setActive(
			channelOpen && state.syncMode != 102, 0);

		// If certain components become active then bring the associated panel to the front that
		// emphasizes that component.

		if ((!keepLineRate && ni_linerate.getActive()) || (!keepExpT && ni_exposure.getActive()) || (!keepTrig && lst_triginput.getActive()))
			try {
				// The cards may still be unbuilt while the constructor runs; an unknown card name
				// is ignored.
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) { }  // ignore
		super.setMuiDisable(state, vidstate);
	}

	@Override
	public void muiAction(Object source, Object code, Object arg) {
        // Pushes the new value into the control panel's list and fires its action, as if the user
        // had changed it there.
        if (source == lst_syncMode && pan_camctrl instanceof AtmelAviivaM4Control) {   // mirror the sync mode into the camera-control copy
           ((AtmelAviivaM4Control) pan_camctrl).lst_syncMode.updateVar(lst_syncMode.getTheVar().get());
           ((AtmelAviivaM4Control) pan_camctrl).muiAction(((AtmelAviivaM4Control) pan_camctrl).lst_syncMode, null, null);
        }
		if (source instanceof MuiInput)
			this.getMuiInput(source);
		super.muiAction1(source, code);
	}

	@Override
	void setMuiConstraints(CameraState state, Kpxvidstate vidstate) {
		AtmelAviivaM4State atmstate = (AtmelAviivaM4State) state;
		// Max exposure in µs is 2^16 counts × 2^7 prescale × (4 / camclock) s; at 40 MHz that is
		// 8388608 × 0.1 µs = 838860.8 µs.
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(1.,
			Math.pow(2, 16)*Math.pow(2, 7)*4.e6/adjstate.camclock)); // constrain in terms of maximum exposure time
		ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001, adjstate.maxlinerate));
		super.setMuiConstraints(atmstate, vidstate);
	}

	@Override
	void formatToCameraAndWidgets(CameraState _state, Kpxvidstate vidstate) {
		AtmelAviivaM4State atmstate = (AtmelAviivaM4State) _state;

		// One grabber count lasts 4 camera clocks; at 40 MHz clkper is 1e-7 s.
		double clkper = 4./adjstate.camclock; // seconds
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		int prin = vidstate.xcdxxformat.prin & 0xffff;
		// Bits 7–9 of PRINC hold the power-of-two prescale that ratecalc stored.
		int princ = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		// Decodes what ratecalc encoded, e.g. exsync 50000 with princ 2 at 40 MHz gives 50000 ×
		// 1e-7 × 4 = 0.02 s.
		double texp = exsync*clkper*Math.pow(2, princ);
		double tready = prin*clkper*Math.pow(2, princ);

		adjstate.exposure = (texp)*1.0e6;
		// Line period is exposure plus ready time plus the readout time trt.
		adjstate.linerate = 1./((texp) + (tready) + adjstate.trt);

		// Control panel (sync mode, exposure time) corrections
		if (atmstate.syncMode == IntX.CC(116, 112)) // controlled exposure
			adjstate.exposure = atmstate.exposure*1000;
		if (atmstate.syncMode == 102) {
			adjstate.exposure = atmstate.exposure*1000;
			adjstate.triginput = 110;
		}

		framemode(vidstate);

		// PRINC bit 0x8000 set means "Mastered"; clear means "Slaved".
		switch (vidstate.xcdxxformat.PRINC & 0x8000) {
			case 0x0:		adjstate.vertinput = 115; break;
			case 0x8000:	adjstate.vertinput = 109; break;
		}
		// Bit 0x1 enables the external edge and bit 0x10 selects falling; with 0x1 clear the input
		// is "None" whatever 0x10 holds.
		switch (vidstate.xcdxxformat.PRINC & 0x11) {
			case 0x01:		adjstate.triginput = 43; break;
			case 0x11:		adjstate.triginput = 45; break;
			case 0x00:
			case 0x10:		adjstate.triginput = 110; break;
		}
		adjstate.ydim = vidstate.vidres.y.datsamples;

		super.formatToCameraAndWidgets(atmstate, vidstate);
	}

	@Override
	void cameraToFormatAndWidgets(CameraState _state, Kpxvidstate vidstate) {
		AtmelAviivaM4State atmstate = (AtmelAviivaM4State) _state;

		// control panel corrections
		atmstate.outputNumb = 516;
		// These two camera settings are forced to fixed values before each download.
		atmstate.clkSource = 105;

		// Each supported submodel fixes camclock and maxlinerate; any other value throws, so the
		// panel works only with these three.
		switch (submodel) {
			case 8725:
				adjstate.camclock = 40.e6;
		        adjstate.maxlinerate = 18761.72607879925;
		        break;
			case 8726:
				adjstate.camclock = 40.e6;
		        adjstate.maxlinerate = 24691.35802469136;
		        break;
			case 8727:
				adjstate.camclock = 30.e6;
		        adjstate.maxlinerate = 50761.42131979696;
		        break;
			default:
				throw new IllegalArgumentException();
		}

		// "ITC 2 Signal" is folded into "ITC 1 Signal" before the camera state is used.
		if (atmstate.syncMode == IntX.CC(73, 50))
			atmstate.syncMode = IntX.CC(73, 49);
		if (atmstate.syncMode == IntX.CC(116, 112)) // controlled exposure
			adjstate.exposure = atmstate.exposure*1000;
		if (atmstate.syncMode == IntX.CC(116, 114))
			adjstate.exposure = 0;

		// Both pixbits entries take the camera's output bit depth; depths other than 8, 10 or 12
		// leave pixmems and the dimensions unchanged.
		vidstate.vidformat.dat.pixbits[0][0][0] = atmstate.outputForm;	// default assume equal bits.
		vidstate.vidformat.dat.pixbits[0][0][1] = atmstate.outputForm;
		switch (atmstate.outputForm) {
			case 8:		vidstate.vidformat.dat.pixmems[0] = 1;
						vidstate.vidformat.xviddim[3] =
						vidstate.vidformat.xdatdim[3] = 4;
						break;
			case 10:
			case 12:	vidstate.vidformat.dat.pixmems[0] = 2;
						vidstate.vidformat.xviddim[3] =
						vidstate.vidformat.xdatdim[3] = 2;
						break;
		}

		// Non-free-run modes need the grabber to generate or accept line pulses; the prescale bits
		// are cleared first because ratecalc ORs its new value in.
		if (atmstate.syncMode != 102) {
			vidstate.xcdxxformat.PRINC |= 0x0002;
			vidstate.xcdxxformat.PRINC |= 0x0004;
			vidstate.xcdxxformat.PRINC |= 0x0008;
			vidstate.xcdxxformat.PRINC |= 0x0040;
			vidstate.xcdxxformat.PRINC |= 0x1000;
			vidstate.xcdxxformat.PRINC |= 0x8000;
			vidstate.xcdxxformat.PRINC &= ~0x380;
			ratecalc(atmstate, vidstate);

			framemode(vidstate);
		}
		else {
			// In "Free-run" the external trigger enable and bit 0x2 are cleared and minimal counts
			// of 1 are set, since the camera times itself.
			adjstate.triginput = 110;
			vidstate.xcdxxformat.PRINC &= ~0x1;
			vidstate.xcdxxformat.PRINC &= ~0x2;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}

		super.cameraToFormatAndWidgets(atmstate, vidstate);
	}

	@Override
	void widgetsToCameraAndFormat(CameraState _state, Kpxvidstate vidstate, Object source) {
		AtmelAviivaM4State atmstate = (AtmelAviivaM4State) _state;

		// Rebuilds PRINC from zero on every widget change, so no bit from an earlier setting
		// survives.
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;

		vidstate.xcdxxformat.PRINC |= 0x0002;
		vidstate.xcdxxformat.PRINC |= 0x0004;
		vidstate.xcdxxformat.PRINC |= 0x0008;
		vidstate.xcdxxformat.PRINC |= 0x0040;
		vidstate.xcdxxformat.PRINC |= 0x1000;
		vidstate.xcdxxformat.PRINC |= 0x8000;

		if (atmstate.syncMode != 102) {
			// A new exposure moves the line rate to its current maximum, so ratecalc gets the
			// shortest period that leaves room for it.
			if (source == ni_exposure) {
				MoiConstraintDbl linerate = (MoiConstraintDbl) ni_linerate.getConstraints();
				adjstate.linerate = linerate.getMaxValue();
			}
			ratecalc(atmstate, vidstate);

			framemode(vidstate);
		}
		else
			adjstate.triginput = 110;

		// The trigger-input choice overrides the 0x1/0x10 bits; "None" clears only the enable bit.
		switch (adjstate.triginput) {
			case 110:		vidstate.xcdxxformat.PRINC &= ~0x0001; break;
			case 43:		vidstate.xcdxxformat.PRINC |= 0x0001;
															vidstate.xcdxxformat.PRINC &= ~0x10; break;
			case 45:	vidstate.xcdxxformat.PRINC |= 0x0001;
															vidstate.xcdxxformat.PRINC |= 0x10; break;
		}

		// Bit 0x8000 was set above; "Slaved" clears it again.
		switch (adjstate.vertinput) {
			case 109:	vidstate.xcdxxformat.PRINC |= 0x8000; break;
			case 115:		vidstate.xcdxxformat.PRINC &= ~0x8000; break;
		}

		vidstate.vidres.y.datsamples =
			vidstate.vidres.y.vidsamples = adjstate.ydim;

		super.widgetsToCameraAndFormat(atmstate, vidstate, source);
	}

	private void ratecalc(CameraState _state, Kpxvidstate vidstate) {
		AtmelAviivaM4State atmstate = (AtmelAviivaM4State) _state;

		// Zeros both counts before they are recalculated; the prescale bits are expected to be
		// cleared by the caller.
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;

		double clkper = 4./adjstate.camclock;
		double texp = adjstate.exposure/1.0e6;
		// The remaining part of the line period goes to ready time, never negative, e.g. 1000 Hz,
		// 100 µs exposure and trt 0 give 900 µs.
		double tready = Math.max(0., 1./adjstate.linerate - /*frame readout time*/adjstate.trt - /*exposure time*/texp);
		// In the "Triggered Prog." mode the ready time is at least 5 µs.
		if (atmstate.syncMode == IntX.CC(116, 112))	// controlled exposure mode?
			tready = Math.max(5e-6, tready);
		double tclocks = texp/clkper;
		double tprin = tready/clkper;
		int princ = 0;
		// scale both counts down by powers of two until they fit in 16 bits
		while (princ < 7 && ((int) tclocks > 0xffff || (int) tprin > 0xffff)) {
			tclocks /= 2;
			tprin /= 2;
			princ++;
		}
		// After seven halvings anything still above 16 bits is clipped to 0xffff, which caps
		// exposure and period.
		if (princ >= 7) {
			princ = 7;
			tclocks = Math.min(tclocks, 0xffff);
			tprin = Math.min(tprin, 0xffff);
		}

		// With an external edge, the period comes from the trigger, so the ready count is set to
		// the minimum.
		if (adjstate.triginput != 110) // externally controlled
			tprin = 1;

		// Counts below 2 are raised to 2, so a zero ready time still programs a short gap.
		tclocks = Math.max(2, tclocks);
		tprin = Math.max(2, tprin);

		vidstate.xcdxxformat.PRINC |= princ << 7;
		vidstate.xcdxxformat.exsync = (short) IntX.round(tclocks);
		vidstate.xcdxxformat.prin = (short) IntX.round(tprin);
	}

	private void framemode(Kpxvidstate vidstate) {
		vidstate.vidformat.is.fieldperiodicity = 1;
		if ((vidstate.xcdxxformat.PRINC & 0x01) != 0) // external trigger
			vidstate.vidformat.is.fieldperiodicity = 1;
	}

	@Override
	protected void exportCameraToFormat(CameraState state, Kpxvidstate kpxvidstate) {
		if (pan_camctrl == null)
			return;
		try {
			// Length of the grabber's own leading part of cntldata8: reset, transmit-EOT,
			// receive-EOT and init sequences.
			int instatlen = kpxvidstate.camcntl.cntlcntreset + kpxvidstate.camcntl.cntlcntxmteot + kpxvidstate.camcntl.cntlcntrcveot + kpxvidstate.camcntl.cntlcntinit;
			byte[] data = pan_camctrl.getUploadDataStream(); // appended to 'cntldata8'
			// The new block keeps those leading bytes and appends the camera's upload stream after
			// them; any older tail is dropped.
			byte[] data8 = new byte[instatlen + data.length];
			System.arraycopy(kpxvidstate.camcntl.cntldata8, 0, data8, 0, instatlen);
			System.arraycopy(data, 0, data8, instatlen, data.length);
			kpxvidstate.camcntl.cntldata8 = data8;
			// cntlcntadj records the appended length so downloadFormatToCamera can find and
			// extract exactly these bytes.
			kpxvidstate.camcntl.cntlcntadj = data.length;
			kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
			// Timeout and retries are only raised, never lowered, so settings already in camcntl
			// stay in force.
			kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
			SerialControlParms cparms = pan_camctrl.getRS232Parms();
			if (cparms != null)
				kpxvidstate.camcntl.cntlparms[0] = cparms.baud*10;
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
		}
	}

	@Override
	void downloadFormatToCamera(CameraState state, final Kpxcamcntl camcntl) {
		// Acts only in control mode 4 and when an appended segment exists; otherwise the camera is
		// left untouched.
		if (camcntl.cntlmode != 4 || camcntl.cntlcntadj == 0)
			return;

		try {
			byte[] data8 = new byte[camcntl.cntlcntadj];
			// Takes the segment from the same offset at which exportCameraToFormat appended it.
			System.arraycopy(camcntl.cntldata8, camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit, data8, 0, data8.length);
			pan_camctrl.setUploadDataStream(data8);
		} catch (SerialControlException e) {
			ErrLog.post(this, e);
			return;
		}
	}

}
