/*
 * Builds a capture-adjust window for one board unit that pairs a camera serial-control panel with
 * trigger and resolution widgets, and keeps three views in step: the widget values held in
 * adjstate, the camera state, and the video format's timing fields (exsync, prin and the PRINC
 * prescaler and trigger bits). widgetsToCameraAndFormat turns exposure and frame rate into
 * register counts through ratecalc, formatToCameraAndWidgets turns counts back into times, and
 * cameraToFormatAndWidgets applies camera changes. Each of these ends with framemode, the
 * superclass step and uploadCameraToFormat, which embeds the camera's upload stream in the
 * format's control data; downloadFormatToCamera reads that stream back. Settings outlive the
 * window through PIXCIDXXAtmelAtmosParms.keeper arrays indexed by unit id, read in the constructor
 * and written in dispose.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXAtmelAtmosAdjust2 extends XCAPCaptureAdjustPanel implements
		MuiInputee {

	MuiDoxInput dox_mode;
	MuiListInput lst_syncmode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiListInput lst_triggerinput;

	int model;
	int submodel;

	/**
	 * Widget-side trigger settings; the constructor also assigns it to captadjparms, so the
	 * superclass and this class share one object.
	 */
	PIXCIDXXAtmelAtmos1M60State adjstate = null;

	CameraControlRS232 pan_camctrl;

	/**
	 * Outer tab set (Capt, Preset); card0 is the inner set (Buf, Trig, Res) inside the Capt tab,
	 * and setMuiDisable switches both to reach the trigger box.
	 */
	MuiCard card;

	MuiCard card0;

	public PIXCIDXXAtmelAtmosAdjust2(MuiFrame master, Kpxlib pxlib,
			VideoImageObj Iobj, ImageVorkerVideo vorker, int options, int submod,
			String name) {
		super(master, pxlib, Iobj, vorker, true, options);
		submodel = submod;

		// Bit 1 of options discards the saved camera and adjust state. Bit 4 discards the saved
		// serial parameters.
		if ((options & 1) != 0
				|| PIXCIDXXAtmelAtmosParms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXAtmelAtmosParms.keeper.camstate[getUnitID()] = new AtmelAtmos1M60State();
		// Unless bit value 1 is set, the panel works on a clone of the kept adjust state, and the
		// keeper copy is replaced only when dispose stores a fresh clone.
		if ((options & 1) == 0
				&& PIXCIDXXAtmelAtmosParms.keeper.adjstate[getUnitID()] != null) {
			captadjparms = adjstate = (PIXCIDXXAtmelAtmos1M60State) PIXCIDXXAtmelAtmosParms.keeper.adjstate[getUnitID()]
					.clone();
		} else {
			captadjparms = adjstate = new PIXCIDXXAtmelAtmos1M60State();
		}
		if ((options & 4) != 0
				|| PIXCIDXXAtmelAtmosParms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXAtmelAtmosParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

		if ((options & 4) != 0
				|| PIXCIDXXAtmelAtmosParms.keeper.camlinkparm[getUnitID()] == null)
			PIXCIDXXAtmelAtmosParms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(
					Iobj != null);

		if ((options & 4) != 0
				|| PIXCIDXXAtmelAtmosParms.keeper.clserparm[getUnitID()] == null)
			PIXCIDXXAtmelAtmosParms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms(
					"EPX", 8);

		// The camera state is likewise a clone of the keeper entry, which was either kept or just
		// recreated above.
		camstate = (AtmelAtmos1M60State) PIXCIDXXAtmelAtmosParms.keeper.camstate[getUnitID()]
				.clone();
		// With no image object, the control uses the CamLinkCOMSerialControl on "EPX" and the
		// clserparm parameters; otherwise it uses the Kxclib control for this unit with
		// camlinkparm, and option bit 0x40 passes NOSHOWANDTELL.
		camctrl = pan_camctrl = new AtmelAtmos1M60Control(
				this,
				(AtmelAtmos1M60State) camstate,
				(Iobj == null ? (SerialControlParms) PIXCIDXXAtmelAtmosParms.keeper.clserparm[getUnitID()]
						: (SerialControlParms) PIXCIDXXAtmelAtmosParms.keeper.camlinkparm[getUnitID()]),
				name, cameraName(submod), Iobj == null ? new CamLinkCOMSerialControl(
						"EPX", 8)
						: new KxclibCamLinkCOMSerialControl(pxlib,
								getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases frases = new MoiFrases(getClass());

		lst_syncmode = new MuiListInput(this, new RefIntVar(
				((AtmelAtmos1M60State) camstate).syncmode), frases,
				"Synchronization Mode", MuiStyle1.intWidth, true,
				32);
		lst_syncmode.addItem(frases, "Free-run", 102);
		lst_syncmode.addItem(frases, "External Triggered", IntX.CC(120, 48));
		lst_syncmode.addItem(frases, "Ext Trig w/o Reset", IntX.CC(120, 114));
		lst_syncmode.addItem(frases, "Ext Trig ITC", IntX.CC(120, 105));

		lst_syncmode.fixVar();
		lst_syncmode.setTip(
				frases,
				"Camera's operating mode; a duplicate of the Synchronization Mode control for convenience. See the Atmel camera's manual for more information.");

		// Its items store 115 for Single Shot and 99 for Continuous in adjstate.trigmode; later
		// code tests these raw values.
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true, 0);
		dox_mode.add(frases, "Single Shot", 115, true);
		dox_mode.add(frases, "Continuous", 99, true);
		dox_mode.fixVar();
		dox_mode.setTip(
				frases,
				"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this, new RefIntVar(
				adjstate.triginput), frases, "Trigger Input",
				MuiStyle1.intWidth, true, 32);

		lst_triggerinput.addItem(frases, "None", 110);
		lst_triggerinput.addItem(frases, "Rising Edge", 43);
		lst_triggerinput.addItem(frases, "Falling Edge", 45);

		lst_triggerinput.fixVar();
		lst_triggerinput
				.setTip(frases,
						"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

		// Frame rate is bounded to 0.003 through 58000.0 and steps by 1.0 per increment.
		ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(0.003, 58000.0),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
						786438, 262144, 262144), new MoiIncDecDbl(1.0),
				MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(frases,
				"In camera modes where the initiation of each exposure is controlled externally (to the camera) " +
				"and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// The upper exposure bound is 4 * 2^7 * 2^16 / 62.5 = 536870.912; the lower bound is 0.064
		// and each step is 10.0.
		ni_exposure = new MuiNumInput(
				this,
				frases,
				"Controlled Exposure",
				null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(0.064, 4.0 * Math.pow(2.0, 7.0)
						* Math.pow(2.0, 16.0) / 62.5),
				new MoiStrDblTime(102, 3, MuiStyle1.intWidth,
						7, 1, 1),
				new MoiIncDecDbl(10.0), MuiStyle1.intWidth, -1069481952);
		ni_exposure.setTip(
				frases,
				"In camera modes where the duration of each exposure is controlled "
						+ "externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

		// Loads adjstate from the widgets first, because setMuiDisable reads adjstate.triginput and
		// adjstate.trigmode.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN box_trig = new MuiBoxN(frases, "Trigger",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_syncmode);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_exposure);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triggerinput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
				MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_res = new MuiBoxN(frases, "Resolution",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);
		card0.addCard(frases, "Res", "Capt Res", box_res);
		// The outer card holds the capture box (trigger/buffer/resolution tabs beside the live
		// box) and the saved-preset panel; it goes in the West region, with the camera control in
		// Center.
		card = new MuiCard(1310720);
		card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
				(new MuiBorderPanel(null, null, card0, null, box_live))));
		card.addCard(frases, "Preset", pan_saved);
		swingSetLayout(new BorderLayout());
		swingAdd("Center", new MuiBox1(name, pan_camctrl));
		swingAdd("West", new MuiBox1(
				(Iobj == null ? pxlib.getBoardName() : pxlib.modelName(
						pxlib.getConfModel(Iobj.getUnitID()), true)), card));
		pack();
		setVisible(true);

		super.setHooks();
	}

	/**
	 * Writes this window's state back to the keeper so the next panel for this unit can restore
	 * it, then disposes the control and the superclass.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				// A camera state of another type raises ClassCastException, which is swallowed, so
				// the keeper keeps its previous camera state.
				PIXCIDXXAtmelAtmosParms.keeper.camstate[getUnitID()] = (AtmelAtmos1M60State) pan_camctrl
						.getCameraState();
			} catch (ClassCastException ex) {
			}
			// Each of the three serial-parameter slots is replaced only when the control's current
			// parameter object has that slot's class name, so only the slot matching the serial
			// type in use is updated.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXAtmelAtmosParms.keeper.rs232parm[getUnitID()].getClass().getName()))
				PIXCIDXXAtmelAtmosParms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl
						.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXAtmelAtmosParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
				PIXCIDXXAtmelAtmosParms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkCOMSerialControlParms) pan_camctrl
						.getRS232Parms();
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXAtmelAtmosParms.keeper.clserparm[getUnitID()].getClass().getName()))
				PIXCIDXXAtmelAtmosParms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl
						.getRS232Parms();
			PIXCIDXXAtmelAtmosParms.keeper.adjstate[getUnitID()] = (PIXCIDXXAtmelAtmos1M60State) adjstate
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
	 * Copies the four trigger widget values into adjstate before the superclass reads its own
	 * inputs; setMuiInput does the reverse.
	 */
	void getMuiInput(Object src) {
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		super.getMuiInput(src);
	}

	void setMuiInput() {
		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);
		// The sync mode list shows the camera state's value, since this list mirrors the camera
		// panel's own control.
		lst_syncmode.updateVar(((AtmelAtmos1M60State) camstate).syncmode);
		super.setMuiInput();
	}

	/**
	 * Enables widgets from the channel state and the current modes. In free-run (syncmode 102) the
	 * mode, rate and trigger input are all inactive. Frame rate is editable only with trigger None
	 * (110) and Continuous (99), and exposure only in the mode listed as Ext Trig ITC.
	 */
	void setMuiDisable(CameraState camstate1, Kpxvidstate kxvstate) {
		AtmelAtmos1M60State new_camstate = (AtmelAtmos1M60State) camstate1;
		lst_syncmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		boolean old_ena = dox_mode.getActive();
		boolean old_evha = ni_framerate.getActive();
		boolean old_evvb = ni_exposure.getActive();
		boolean old_evvc = lst_triggerinput.getActive();
		boolean channelOpen = pan_camctrl.isChannelOpenOrOffline();

		dox_mode.setActive(channelOpen
				&& (new_camstate.syncmode != 102), 0);
		ni_framerate.setActive(channelOpen
				&& (adjstate.triginput == 110)
				&& (adjstate.trigmode == 99)
				&& (new_camstate.syncmode != 102), 0);
		ni_exposure.setActive(
				channelOpen
						&& (new_camstate.syncmode == IntX.CC(120, 105)), 0);
		lst_triggerinput.setActive(channelOpen
				&& (new_camstate.syncmode != 102), 0);

		// bring the trigger card forward when a control becomes enabled
		if ((!old_ena && dox_mode.getActive())
				|| (!old_evha && ni_framerate.getActive())
				|| (!old_evvb && ni_exposure.getActive())
				|| (!old_evvc && lst_triggerinput.getActive())) {
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException ex) {
			}
		}
		super.setMuiDisable(camstate1, kxvstate);
	}

	/**
	 * A sync-mode change here is pushed into the camera panel's own sync list, and that panel's
	 * action handler runs, so the command goes out through the camera control. Any input then
	 * refreshes adjstate before the superclass handles the event.
	 */
	public void muiAction(Object src, Object event, Object extra) {
		if (src == lst_syncmode
				&& pan_camctrl instanceof AtmelAtmos1M60Control) {
			((AtmelAtmos1M60Control) pan_camctrl).lst_syncmode
					.updateVar(lst_syncmode.getTheVar().get());
			((AtmelAtmos1M60Control) pan_camctrl).muiAction(
					((AtmelAtmos1M60Control) pan_camctrl).lst_syncmode, null);
		}
		if (src instanceof MuiInput)
			getMuiInput(src);
		super.muiAction1(src, event);
	}

	void setMuiConstraints(CameraState camstate1, Kpxvidstate kxvstate) {
		AtmelAtmos1M60State new_camstate = (AtmelAtmos1M60State) camstate1;

		super.setMuiConstraints(camstate1, kxvstate);

	}

	/**
	 * Derives widget values from the format's registers, the inverse of ratecalc.
	 */
	void formatToCameraAndWidgets(CameraState camstate1, Kpxvidstate kxvstate) {
		AtmelAtmos1M60State new_camstate = (AtmelAtmos1M60State) camstate1;

		// Time per count at prescaler 0; each prescaler step doubles it.
		double clk8presc = 1024d / adjstate.camclock;

		// The 0xffff masks read the short registers as unsigned, so a stored 65535 (which is -1 as
		// a short) comes back as 65535.
		int exsync = kxvstate.xcdxxformat.exsync & 0xffff;
		int prin = kxvstate.xcdxxformat.prin & 0xffff;
		int pres = (kxvstate.xcdxxformat.PRINC & 0x380) >> 7;
		// Example: exsync 1000 with pres 3 gives EX = 1000 * clk8presc * 8; exposure is EX times
		// 1e6, and framerate is the reciprocal of EX + PRIN + trt.
		double EX = exsync * clk8presc * Math.pow(2.0, pres);
		double PRIN = prin * clk8presc * Math.pow(2.0, pres);
		adjstate.exposure = EX * 1e6d;
		adjstate.framerate = 1.0 / (EX + PRIN + adjstate.trt);

		// In the two external-trigger modes the exposure comes from the camera's own exposure
		// times 1000 rather than from the registers.
		if ((new_camstate.syncmode == IntX.CC(120, 48))
				|| (new_camstate.syncmode == IntX.CC(120, 114))) {
			adjstate.exposure = new_camstate.exposure * (double) 1000;
		}

		if (new_camstate.syncmode == 102) {
			adjstate.exposure = new_camstate.exposure * (double) 1000;
			adjstate.triginput = 110;
		}

		// Decodes bits 0, 1 and 4 of PRINC. Bit 1 alone means Continuous with no trigger input,
		// bit 0 with bit 4 clear means rising edge, bit 0 with bit 4 set means falling edge. Cases
		// 1 and 17 leave both fields as they were.
		switch (kxvstate.xcdxxformat.PRINC & 0x13) {
		case 0:
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
		case 1:
			break;
		case 2:
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		case 3:
			adjstate.triginput = 43;
			adjstate.trigmode = 115;
			break;
		case 16:
			adjstate.triginput = 98;
			adjstate.trigmode = 115;
			break;
		case 17:
			break;
		case 18:
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		case 19:
			adjstate.triginput = 45;
			adjstate.trigmode = 115;
			break;
		}
		framemode(kxvstate);
		super.formatToCameraAndWidgets(camstate1, kxvstate);
		uploadCameraToFormat(camstate1, kxvstate);
	}

	void cameraToFormatAndWidgets(CameraState camstate1, Kpxvidstate kxvstate) {
		AtmelAtmos1M60State new_camstate = (AtmelAtmos1M60State) camstate1;

		if ((new_camstate.syncmode == IntX.CC(120, 48))
				|| (new_camstate.syncmode == IntX.CC(120, 114))) {
			adjstate.exposure = new_camstate.exposure * (double) 1000;
		}

		// Both pixbits entries take the camera output width. Output 8 gives 1 byte per pixel and a
		// dimension of 4 in xviddim[3] and xdatdim[3]; outputs 10 and 12 give 2 bytes and 2. Any
		// other width leaves these fields unchanged.
		kxvstate.vidformat.dat.pixbits[0][0][0] = new_camstate.outputformat;
		kxvstate.vidformat.dat.pixbits[0][0][1] = new_camstate.outputformat;
		switch (new_camstate.outputformat) {
		case 8:
			kxvstate.vidformat.dat.pixmems[0] = (byte) 1;
			kxvstate.vidformat.xviddim[3] = 4;
			kxvstate.vidformat.xdatdim[3] = 4;
			break;
		case 10:
		case 12:
			kxvstate.vidformat.dat.pixmems[0] = (byte) 2;
			kxvstate.vidformat.xviddim[3] = 2;
			kxvstate.vidformat.xdatdim[3] = 2;
			break;
		default:
			break;
		}

		if (new_camstate.syncmode != 102) {
			kxvstate.xcdxxformat.PRINC &= ~(0x07 << 7);
			ratecalc(camstate1, kxvstate);
		} else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			kxvstate.xcdxxformat.exsync = 1;
			kxvstate.xcdxxformat.prin = 1;

		}
		framemode(kxvstate);
		super.cameraToFormatAndWidgets(camstate1, kxvstate);
		uploadCameraToFormat(camstate1, kxvstate);

	}// cameraToFormat

	void widgetsToCameraAndFormat(CameraState camstate1, Kpxvidstate kxvstate,
			Object src) {

		AtmelAtmos1M60State new_camstate = (AtmelAtmos1M60State) camstate1;

		// PRINC and EXSYNC are rebuilt from adjstate on every call, so bits set by earlier calls
		// do not linger.
		kxvstate.xcdxxformat.PRINC = 0;
		kxvstate.xcdxxformat.EXSYNC = 0;

		// Choosing an edge trigger forces Single Shot, and choosing Continuous forces trigger
		// None, so the two settings never conflict after a user change.
		if ((src == lst_triggerinput) && (pxlib != null)
				&& (adjstate.triginput != 110))
			adjstate.trigmode = 115;

		if ((src == dox_mode) && (pxlib != null)
				&& (adjstate.trigmode == 99))
			adjstate.triginput = 110;

		if (adjstate.trigmode == 99)
			kxvstate.xcdxxformat.PRINC |= 2;

		if ((new_camstate.syncmode == IntX.CC(120, 48))
				|| (new_camstate.syncmode == IntX.CC(120, 114))) {
			adjstate.exposure = new_camstate.exposure * (double) 1000;
		}

		if (new_camstate.syncmode != 102) {
			// After an exposure edit the rate is set to its maximum, so ratecalc finds no room
			// left in the period and PRIN falls to its floor, leaving the shortest frame period
			// for the new exposure.
			if (src == ni_exposure) {
				adjstate.framerate = ((MoiConstraintDbl) ni_framerate
						.getConstraints()).getMaxValue();
			}
			ratecalc(camstate1, kxvstate);
		} else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
		}

		// Bit 0 marks edge triggering and bit 4 the falling edge; other triginput values leave
		// these bits as ratecalc and the steps above left them.
		switch (adjstate.triginput) {
		case 110:
			kxvstate.xcdxxformat.PRINC &= ~1;
			break;
		case 43:
			kxvstate.xcdxxformat.PRINC |= 1;
			kxvstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case 45:
			kxvstate.xcdxxformat.PRINC |= 1;
			kxvstate.xcdxxformat.PRINC |= 0x10;
			break;
		}
		framemode(kxvstate);
		super.widgetsToCameraAndFormat(camstate1, kxvstate, src);
		uploadCameraToFormat(camstate1, kxvstate);
	}// widgetsToCameraAndFormat

	/**
	 * Converts adjstate exposure and frame rate into exsync and prin counts plus a 3-bit prescaler
	 * in PRINC bits 7 to 9.
	 */
	private void ratecalc(CameraState camstate1, Kpxvidstate kxvstate) {
		AtmelAtmos1M60State new_camstate = (AtmelAtmos1M60State) camstate1;
		kxvstate.xcdxxformat.prin = 0;
		kxvstate.xcdxxformat.exsync = 0;

		double clk8presc = 1024d / adjstate.camclock;
		double EX = (adjstate.exposure) / 1e6;
		// PRIN is the part of the frame period left after trt and the exposure, never negative.
		// Example: framerate 100 gives a period of 0.01; with trt 0.0001 and EX 0.001 that leaves
		// 0.0089.
		double PRIN = Math.max(0.0, 1.0 / adjstate.framerate
				- adjstate.trt - EX);

		double EXf = (EX) / (clk8presc);
		double PRINf = (PRIN) / (clk8presc);

		// halve both counts until they fit in 16 bits, raising the prescaler up to 7
		int pres = 0;
		// Example: EXf 200000 halves to 100000 and then to 50000, ending with pres 2.
		while ((pres < 7) && ((((int) (EXf)) > 65535) || (((int) (PRINf)) > 65535))) 
		{
			EXf = EXf / (double) 2;
			PRINf = PRINf / (double) 2;
			pres++;
		}
		// The loop stops at pres 7, the most the prescaler field holds; counts still too large are
		// clamped to 65535.
		if (pres >= 7) {
			pres = 7;
			EXf = Math.min(EXf, 65535.0);
			PRINf = Math.min(PRINf, 65535.0);
		}

		// Edge-triggered modes do not use the periodic gap, so PRIN gets its minimum, which the
		// next lines raise to 2.
		if (adjstate.triginput != 110)
			PRINf = 1;

		// Both counts are at least 2, so tiny or zero times still produce a 2-count register
		// value.
		EXf = Math.max(2.0, EXf);
		PRINf = Math.max(2.0, PRINf);

		// ORs into PRINC bits 7 to 9, so those bits should be clear on entry.
		// widgetsToCameraAndFormat zeroes PRINC and cameraToFormatAndWidgets clears those bits
		// before calling here.
		kxvstate.xcdxxformat.PRINC |= pres << 7;
		// Counts up to 65535 are stored in shorts; values above 32767 wrap negative and are read
		// back unsigned by formatToCameraAndWidgets.
		kxvstate.xcdxxformat.exsync = (short) ((int) EXf);
		kxvstate.xcdxxformat.prin = (short) ((int) PRINf);
	}

	/**
	 * Chooses the field periodicity from sync mode, trigger bit 0, continuous bit 1 and
	 * adjstate.trigmode. Free-run always uses 1.
	 */
	private void framemode(Kpxvidstate kxvstate) {
		if (((AtmelAtmos1M60State) camstate).syncmode == 102) {
			kxvstate.vidformat.is.fieldperiodicity = 1;
		} else if (((kxvstate.xcdxxformat.PRINC & (short) 0x1) == 0x01)
				&& (adjstate.trigmode == 99)) {
			kxvstate.vidformat.is.fieldperiodicity = 8;
		} else if (((kxvstate.xcdxxformat.PRINC & (short) 0x1) == 0x01)
				&& (adjstate.trigmode == 115)) {
			kxvstate.vidformat.is.fieldperiodicity = 2;
		} else if ((kxvstate.xcdxxformat.PRINC & (short) 0x3) == 2) {
			kxvstate.vidformat.is.fieldperiodicity = 1;
		} else if ((kxvstate.xcdxxformat.PRINC & (short) 0x3) == 0) {
			kxvstate.vidformat.is.fieldperiodicity = 4;
		} else {
			kxvstate.vidformat.is.fieldperiodicity = 1;
		}
	}

	private void uploadCameraToFormat(CameraState camstate1,
			Kpxvidstate kxvstate) {
		try {
			byte[] data = pan_camctrl
					.getUploadDataStream(CameraControlPanel.STREAMFORMAT_LENGTHDATA);
			// The camera data is placed after the reset, transmit-EOT, receive-EOT and init
			// sections of cntldata8, and cntlcntadj records its length; downloadFormatToCamera
			// reads from the same offset.
			System.arraycopy(data, 0, kxvstate.camcntl.cntldata8,
					(kxvstate.camcntl.cntlcntreset
							+ kxvstate.camcntl.cntlcntxmteot
							+ kxvstate.camcntl.cntlcntrcveot + kxvstate.camcntl.cntlcntinit),
					data.length);
			kxvstate.camcntl.cntlcntadj = data.length;
			// Timeout and retries are only ever raised, to at least the control's upload timeout
			// and one more than its retry count.
			kxvstate.camcntl.cntlrcvtout = Math.max(kxvstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			kxvstate.camcntl.cntlretries = Math.max(kxvstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);
		} catch (ArrayIndexOutOfBoundsException ex) {
			ErrLog.postError((Component) this, mesgCamDataNotFit);
		} catch (SerialControlException ex) {
			ErrLog.post((Component) this, ex);
		}
	}

	void downloadFormatToCamera(CameraState new_camstate, Kpxcamcntl camcntl) {
		// Reads the stream back only when cntlmode is 4 and the format holds adjust data;
		// otherwise the camera is left alone.
		if ((camcntl.cntlmode == 4)
				&& (camcntl.cntlcntadj != 0)) {
			try {
				byte[] data = new byte[camcntl.cntlcntadj];
				System.arraycopy(
						camcntl.cntldata8,
						(camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit),
						data, 0, data.length);
				pan_camctrl.setUploadDataStream(data);
			} catch (SerialControlException ex) {
				ErrLog.post((Component) this, ex);
			}
		}
	}

	/**
	 * Maps the four submodel codes 8728 to 8731 to camera names; any other code gives an empty
	 * name.
	 */
	private String cameraName(int model) {
		switch (model) {
		case 8728:
			return "1M60";
		case 8729:
			return "2M60";
		case 8730:
			return "1M30";
		case 8731:
			return "2M30";
		}
		return "";
	}

	protected boolean isCaptureSubEnabled(CameraState camstate1,
			Kpxvidstate kxvstate) {
		AtmelAtmos1M60State new_camstate = (AtmelAtmos1M60State) camstate1;
		// Binning packs the horizontal factor in the upper byte and the vertical factor in the low
		// byte.
		int left = new_camstate.binning >> 8;
		int top = new_camstate.binning & 255;
		// True only when both video and data samples equal the full sensor size divided by the
		// binning in each axis.
		if ((kxvstate.vidres.x.vidsamples == new_camstate.MAXWIDTH / left)
				&& (kxvstate.vidres.x.datsamples == new_camstate.MAXWIDTH / left)
				&& (kxvstate.vidres.y.vidsamples == new_camstate.MAXHEIGHT / top)
				&& (kxvstate.vidres.y.datsamples == new_camstate.MAXHEIGHT / top))
			return true;
		else
			return false;
	}

	protected boolean isCaptureAllEnabled(CameraState camstate1,
			Kpxvidstate kxvstate) {
		AtmelAtmos1M60State new_camstate = (AtmelAtmos1M60State) camstate1;
		int left = new_camstate.binning >> 8;
		int top = new_camstate.binning & 255;
		// True when the resolution matches the format's viddim[1] sizes but is not the full binned
		// sensor, so the full-frame button applies only to a sub-window.
		if ((kxvstate.vidres.x.vidsamples == kxvstate.vidformat.xviddim[1])
				&& (kxvstate.vidres.y.vidsamples == kxvstate.vidformat.yviddim[1])) {
			if ((kxvstate.vidres.x.vidsamples == new_camstate.MAXWIDTH / left)
					&& (kxvstate.vidres.x.datsamples == new_camstate.MAXWIDTH / left)
					&& (kxvstate.vidres.y.vidsamples == new_camstate.MAXHEIGHT / top)
					&& (kxvstate.vidres.y.datsamples == new_camstate.MAXHEIGHT / top))
				return false;
			else
				return true;
		} else
			return false;

	}

	protected void aoiToWidgetsAndCameraAndFormat(CameraState camstate1,
			Kpxvidstate kxvstate, Jpxywindow oscr, Jpxywindow ndat, Jpxywindow nwin) {
		AtmelAtmos1M60State new_camstate = (AtmelAtmos1M60State) camstate1;
		int left = new_camstate.binning >> 8;
		int top = new_camstate.binning & 255;
		int checkx, checky;

		// No window means full sensor: origin 0,0 and MAXWIDTH by MAXHEIGHT.
		if (nwin == null) {
			new_camstate.aoiLeft = 0;
			new_camstate.aoiTop = 0;
			new_camstate.aoiWidth = new_camstate.MAXWIDTH;
			new_camstate.aoiHeight = new_camstate.MAXHEIGHT;
		} else {
			checkx = IntX.lcm(
					IntX.lcm(left, 1),
					Math.max(1,kxvstate.vidformat.xdatdim[3]));
			checky = IntX.lcm(
					IntX.lcm(top, 1),
					Math.max(1,kxvstate.vidformat.ydatdim[3]));
			// The binned origin is rounded down to a multiple of checkx. Example: checkx 4, left
			// 2, nwx 13 gives 26, then 6 * 4 = 24.
			new_camstate.aoiLeft = checkx
					* (left * nwin.nwx / checkx);
			new_camstate.aoiTop = checky
					* (top * nwin.nwy / checky);
			// Width and height are rounded down the same way but kept at least one step of checkx
			// or checky, so a window never collapses to zero.
			new_camstate.aoiWidth = Math.max(checkx, checkx * (left * nwin.xdim() / checkx));
			new_camstate.aoiHeight = Math.max(checky, checky * (top * nwin.ydim() / checky));
		}

		kxvstate.vidres.x.setmaxdatsamples = 3;
		kxvstate.vidres.x.setmaxvidsamples = 3;
		kxvstate.vidres.y.setmaxdatsamples = 3;
		kxvstate.vidres.y.setmaxvidsamples = 3;
		
		// The format's window size is the AOI in sensor pixels divided by the binning factors.
		kxvstate.vidformat.yviddim[1] = new_camstate.aoiHeight
				/ top;
		kxvstate.vidformat.xviddim[1] = new_camstate.aoiWidth
				/ left;
		
		((AtmelAtmos1M60Control) pan_camctrl).setStateConstraints(null,
				new_camstate);
		uploadCameraToFormat(camstate1, kxvstate);
	}

}
