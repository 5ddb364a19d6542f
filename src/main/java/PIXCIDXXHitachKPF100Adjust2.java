/*
 * Builds and runs a capture-adjust window for one camera unit. It converts between three forms:
 * the camera switch settings (HitachiKPF100Settings), the panel's trigger state in adjstate, and
 * the frame-grabber registers in vidstate.xcdxxformat. Those registers are the exsync and prin
 * counts and the PRINC flag bits. The constructor restores both states from the per-unit keeper
 * arrays, and dispose writes them back. formatToCameraAndWidgets decodes the registers into the
 * state. cameraToFormatAndWidgets and widgetsToCameraAndFormat encode integration and period into
 * 16-bit counts of 80e-6 s with an optional power-of-two divider, call framemode, then delegate to
 * the superclass.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXHitachKPF100Adjust2 extends XCAPCaptureAdjustPanel implements
		MuiInputee {
	/**
	 * Trigger state, also published as captadjparms. It holds integration in seconds, framerate in
	 * Hz, trigger as 'n', '+' or '-', and mode as 's' or 'c'.
	 */
	PIXCIDXXHitachKPF100State adjstate;

	HitachiKPF100Switches pan_camctrl;

	MuiNumInput ni_integrationtime;

	MuiListInput lst_triggerinput;

	MuiDoxInput dox_mode;

	MuiNumInput ni_framerate;

	/**
	 * Edits the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the two
	 * at a time.
	 */
	MuiNumInput ni_trigerate;

	MuiStdBtn btn_std;

	MuiFlip flp_framerate;

	/**
	 * Outer page set; setMuiDisable selects its "Capt" page by name, together with card0's "Trig"
	 * page.
	 */
	MuiCard card;

	MuiCard card0;

	String camtitle;

	/**
	 * 515 selects the KP-F100C label, the white balance card, the Bayer widgets and a voffset of 2
	 * under fd.
	 */
	int submodel;

	/**
	 * Info dialog, or null when none is open; read and written only inside synchronized(this) in
	 * muiAction.
	 */
	MuiDialog dlg_info;

	public PIXCIDXXHitachKPF100Adjust2(MuiFrame mframe, Kpxlib kpxlib,
			VideoImageObj ximgobj, ImageVorkerVideo imgvwvideorgb, int options,
			int submodel, String camtitle) {
		super(mframe, kpxlib, ximgobj, imgvwvideorgb, true, options);
		this.adjstate = null;
		this.camtitle = camtitle;
		this.submodel = submodel;

		// Options bit 1 discards saved settings: a new camera state and a new adjstate are made
		// instead of reusing the keeper's entries.
		if ((options & 1) != 0
				|| PIXCIDXXHitachKPF100Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXHitachKPF100Parms.keeper.camstate[getUnitID()] = new HitachiKPF100Settings();
		if ((options & 1) == 0
				&& PIXCIDXXHitachKPF100Parms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXHitachKPF100State) (PIXCIDXXHitachKPF100Parms.keeper.adjstate[getUnitID()])
					.clone();
		else
			captadjparms = adjstate = new PIXCIDXXHitachKPF100State();

		// Apply saved camera parameters
		camstate = (HitachiKPF100Settings) PIXCIDXXHitachKPF100Parms.keeper.camstate[getUnitID()]
				.clone();

		// The control panel works on the clone of the saved camera state; dispose writes its state
		// back to the keeper. Options bit 0x40 passes NOSHOWANDTELL.
		camctrl = pan_camctrl = new HitachiKPF100Switches(this,
				(HitachiKPF100Settings) camstate, camtitle,
				submodel == 515 ? "KP-F100C"
						: "KP-F100", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		// Trigger widgets
		MoiFrases trans = new MoiFrases(getClass());
		// Each widget's variable is seeded from adjstate, so adjstate must be assigned before any
		// widget is built.
		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.mode), -1,
				true, 131072);
		dox_mode.add(trans, "Single Shot", 's', true);
		dox_mode.add(trans, "Continuous", 'c', true);
		dox_mode
				.setTip(
						trans,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this, new RefIntVar(
				adjstate.trigger), trans, "Trigger Input",
				MuiStyle1.intWidth, true, 0x20);
		lst_triggerinput.addItem(trans, "None", 'n');
		lst_triggerinput.addItem(trans, "Rising Edge", '+');
		lst_triggerinput.addItem(trans, "Falling Edge", '-');
		lst_triggerinput
				.setTip(
						trans,
						"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

		// Integration is limited to 80e-6 s through 1200 s and steps by 0.0008 s.
		ni_integrationtime = new MuiNumInput(this, trans,
				"Controlled Integration", null, new RefDblVar(
						adjstate.integration), new MoiConstraintDblTime(80e-6,
						1200), new MoiStrDblTime(
						102,
						3,
						MuiStyle1.intWidth,
						7,
						4,
						4), new MoiIncDecDbl(
						0.0008), MuiStyle1.intWidth,
				4259872);
		ni_integrationtime
				.setTip(
						trans,
						"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

		// Rate runs from 1/1200 Hz, a 20-minute period, to 12 Hz here; setConstraints later allows
		// 24 Hz when neither rm nor fd is set.
		ni_framerate = new MuiNumInput(
				this,
				trans,
				"Controlled Frame Rate",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(1 / (20.0 * 60), 12),
				new MoiStrDblFreq(
						102,
						3,
						MuiStyle1.intWidth,
						786438,
						262144,
						262144),
				new MoiIncDecDbl(1), MuiStyle1.intWidth,
				4259872);

		ni_framerate
				.setTip(
						trans,
						"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Bound to the same adjstate.framerate and the same limits as ni_framerate, but steps by
		// 0.1.
		ni_trigerate = new MuiNumInput(this, trans, "Min. Retrigger Period",
				null, new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(1 / (20.0 * 60), 12),
				new MoiStrDblFreq(102,
						3, MuiStyle1.intWidth,
						786528,
						64,
						262144), new MoiIncDecDbl(
						0.1), MuiStyle1.intWidth, 4259872);
		ni_trigerate
				.setTip(
						trans,
						"The minimum period after application of one trigger during which any additional triggers are ignored.");

		btn_std = new MuiStdBtn(this, 4194816, 64);

		// Create KP-F100C WhiteBalance2Panel if applicable
		if (submodel == 515){
				// Only submodel 515 gets the white balance panel and the Bayer widgets. The null
				// checks at the Color card and in dispose cover the other submodels.
				pan_whitebalance2 = 
					new WhiteBalance2Panel(this, null, kpxlib, ximgobj, 
							imgvwvideorgb, PIXCIDXXHitachKPF100Parms.keeper.wbparm[getUnitID()],
							513);
			
			addBayerSharpenWidget(trans);
			addBayerAlgWidget(trans);
		}

		// 'f' shows the free-running rate and 't' shows the retrigger period; setMuiDisable picks
		// the key from the trigger.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Copies the initial widget values into adjstate, then sets which widgets are active. This
		// runs before card and card0 exist, which is why setMuiDisable checks them for null.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN bx_capture = new MuiBoxN(trans, "Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(bx_capture, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_integrationtime);
		AwtX.gridBagAdd(bx_capture, 0, -1, 1, 1, GridBagConstraints.EAST,
				flp_framerate);
		AwtX.gridBagAdd(bx_capture, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_triggerinput);
		AwtX.gridBagAdd(bx_capture, 0, -1, 1, 1, GridBagConstraints.EAST,
				dox_mode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN bx_resolution = new MuiBoxN(trans, "Resolution",
				new GridBagLayout(), 3407872);
		if (ni_sharpen != null)
			AwtX.gridBagAdd(bx_resolution, 0, -1, 1, 1, GridBagConstraints.EAST,
					ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(bx_resolution, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_bayeralg);
		AwtX.gridBagAdd(bx_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(bx_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_aoisub);

		// card0 pages are addressed by name; setMuiDisable brings "Trig" forward when a trigger
		// widget becomes usable.
		card0 = new MuiCard(393216);
		card0.addCard(trans, "Buf", "Capt Buf", box_bufs);
		card0.addCard(trans, "Res", "Capt Res", bx_resolution);
		card0.addCard(trans, "Trig", "Capt Trig", bx_capture);

		card = new MuiCard(1310720);
		card.addCard(trans, "Capt", new MuiBox1(trans, "Capture",
				new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(trans, "Preset", pan_saved);
		if (pan_whitebalance2 != null) {
			card.addCard(trans, "Color", new MuiBox1(trans,
					"Color & White Balance", pan_whitebalance2));
		}
		swingSetLayout(new BorderLayout());
		// The title is the board name when there is no image object, otherwise the configured
		// model name for that unit.
		swingAdd("Center", new MuiBox1(ximgobj == null ? kpxlib.getBoardName()
				: kpxlib.modelName(kpxlib.getConfModel(ximgobj.getUnitID()), true),
				card));
		swingAdd("East", new MuiBox1(camtitle,
				new MuiBorderPanel(null, pan_camctrl, null, null,
						new MuiBox1(btn_std, 3407872))));

		// Layout is completed and shown before super.setHooks is called.
		pack();
		setVisible(true);
		super.setHooks();
	}

	public void dispose() {
		// Saves only when the camera panel exists. A ClassCastException from getCameraState leaves
		// the keeper's previous camera state in place, but adjstate is still stored as a clone.
		if (pan_camctrl != null) {
			try {
				PIXCIDXXHitachKPF100Parms.keeper.camstate[getUnitID()] = (HitachiKPF100Settings) ((pan_camctrl)
						.getCameraState());
			} catch (ClassCastException cce) {
			}
			PIXCIDXXHitachKPF100Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXHitachKPF100State) adjstate
					.clone();
		}

		// Disposed only after its state has been read above.
		if (pan_camctrl != null)
			pan_camctrl.dispose();

		// Save KP-F100C white balance parameters if applicable
		if (pan_whitebalance2 != null)
			PIXCIDXXHitachKPF100Parms.keeper.wbparm[getUnitID()]
					= pan_whitebalance2.getParmsCopy();

		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * Pulls widget values into adjstate. Both rate widgets write adjstate.framerate: for a
	 * specific src only the matching widget is read, and for src null ni_trigerate is read last
	 * and wins.
	 */
	void getMuiInput(Object src) {
		adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
		adjstate.trigger = lst_triggerinput.getTheVar().get();
		adjstate.mode = dox_mode.getTheVar().get();
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

		super.getMuiInput(src);
	}

	/**
	 * Both rate widgets get the same framerate, so whichever one the flip shows is current.
	 */
	void setMuiInput() {
		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.trigger);
		dox_mode.updateVar(adjstate.mode);

		super.setMuiInput();
	}

	void setMuiDisable(CameraState cs, Kpxvidstate vidstate) {
		HitachiKPF100Settings hcs = (HitachiKPF100Settings) cs;
		// Active flags are recorded before the update so that widgets which have just been enabled
		// can be detected below.
		boolean was_int = ni_integrationtime.getActive();
		boolean was_frm = ni_framerate.getActive();
		boolean was_tlst = lst_triggerinput.getActive();
		boolean was_mlst = dox_mode.getActive();
		boolean was_retrigger = ni_trigerate.getActive();

		ni_integrationtime.setActive(hcs.fd, 3);
		// The free-running rate applies only with fd set, continuous mode and no external trigger.
		// For example, trigger '+' disables it and enables ni_trigerate instead.
		ni_framerate.setActive(hcs.fd && adjstate.mode == 'c'
				&& adjstate.trigger == 'n', 0);
		lst_triggerinput.setActive(hcs.fd, 0);
		dox_mode.setActive(hcs.fd, 0);
		ni_trigerate.setActive(adjstate.trigger == '+' || adjstate.trigger == '-',
				0);
		flp_framerate.setFlip(adjstate.trigger == '+' || adjstate.trigger == '-'
				? 't' : 'f');
		// Show the trigger card when a widget has just become active
		if (!was_int && ni_integrationtime.getActive() || !was_frm
				&& ni_framerate.getActive() || !was_tlst
				&& lst_triggerinput.getActive() || !was_mlst
				&& dox_mode.getActive() || !was_retrigger
				&& ni_trigerate.getActive())
			try {
				// card and card0 are still null during the constructor's call. An
				// IllegalArgumentException from setCard is ignored and the page stays as it was.
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException iae) {
			}
		super.setMuiDisable(cs, vidstate);
	}

	/**
	 * With rm or fd set the top rate is 12 Hz, otherwise 24 Hz. adjstate.framerate is clamped into
	 * the same range; for example, 20 Hz becomes 12 Hz when fd is set.
	 */
	void setConstraints(CameraState cs, Kpxvidstate vidstate) {
		HitachiKPF100Settings hcs = (HitachiKPF100Settings) cs;
		double lof = 1 / (20.0 * 60);
		double hif = (hcs.rm || hcs.fd) ? 12 : 24;
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(lof, hif));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(lof, hif));

		adjstate.framerate = Math.min(hif, Math.max(lof, adjstate.framerate));
	}

	void formatToCameraAndWidgets(CameraState cs, Kpxvidstate vidstate) {
		HitachiKPF100Settings hcs = (HitachiKPF100Settings) cs;

		// triga is set for mode 1 or 2 with fd, and trigb only for mode 2 with fd, so triga
		// without trigb means mode 1 with fd.
		hcs.triga = (hcs.mode == 1 || hcs.mode
				== 2)
				&& hcs.fd;
		hcs.trigb = hcs.mode == 2 && hcs.fd;

		// More than 512 lines in yviddim[1] means rm.
		if (vidstate.vidformat.yviddim[1] <= 512)
			hcs.rm = false;
		else
			hcs.rm = true;

		double exposure;
		double framerate;

		// The masks read the registers as unsigned 16-bit values, so a stored (short) -1 decodes
		// as 65535.
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		int prin = vidstate.xcdxxformat.prin & 0xffff;
		// Without PRINC bit 0x40 each count is 80e-6 s. With it, counts are scaled by 2^(1+div),
		// where div comes from PRINC bits 7–9. For example, div 3 and prin 46867 give 46867 ×
		// 80e-6 × 16 ≈ 60 s.
		if ((vidstate.xcdxxformat.PRINC & 0x40) == 0) {
			exposure = exsync * 80e-6 + 0.00024000000000000003;
			framerate = prin * 80e-6;
		} else {
			int div = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
			exposure = exsync * 80e-6 * (1 << (1 + div)) + 0.00024000000000000003;
			framerate = prin * 80e-6 * (1 << (1 + div));
		}
		// Rate is one over exposure plus the prin period. For example, unscaled exsync 122 and
		// prin 1128 give exposure 0.01 s and 1/(0.01 + 0.09024) ≈ 9.98 Hz.
		adjstate.framerate = 1 / (exposure + framerate);


		// Exposure comes from the sda switch table instead of exsync in two cases: when triga is
		// set without trigb, or when fd is off in mode 2. sda0 is the high bit; sda0 with sda2
		// gives 5, or 1/2000 s.
		if (hcs.triga && !hcs.trigb || (!hcs.triga && !hcs.trigb && !hcs.fd &&
				hcs.mode == 2)) {
			switch (sdabits(hcs)) {
			case 0x0:
				exposure = 1 / 30.0;
				break;
			case 0x1:
				exposure = 1 / 60.0;
				break;
			case 0x2:
				exposure = 1 / 125.0;
				break;
			case 0x3:
				exposure = 1 / 250.0;
				break;
			case 0x4:
				exposure = 1 / 1000.0;
				break;
			case 0x5:
				exposure = 1 / 2000.0;
				break;
			case 0x6:
				exposure = 1 / 4000.0;
				break;
			case 0x7:
				exposure = 1 / 10000.0;
				break;
			}
		}
		adjstate.integration = exposure;

		// PRINC bit 0x1 enables the trigger and bit 0x10 picks the falling edge; 0x10 alone still
		// decodes as no trigger.
		switch ((vidstate.xcdxxformat.PRINC & 0x11)) {
		case 0x00:
		case 0x10:
			adjstate.trigger = 'n';
			break;
		case 0x01:
			adjstate.trigger = '+';
			break;
		case 0x11:
			adjstate.trigger = '-';
			break;
		}
		// PRINC bit 0x2 set means continuous, clear means single shot.
		adjstate.mode = (vidstate.xcdxxformat.PRINC & 0x2) == 0 ? 's' : 'c';

		// On the first decode only, camera mode and fd are derived from whether exsync is nonzero,
		// and the sda switches are cleared. Later decodes update fd alone. Without fd they replace
		// integration with the fixed 1/24 s, or 1/12 s when rm is set.
		if (adjstate.setonce == false) {
			adjstate.setonce = true;
			hcs.sda0 = false;
			hcs.sda1 = false;
			hcs.sda2 = false;
			if ((vidstate.xcdxxformat.exsync & 0xffff) != 0) {
				hcs.mode = 2;
				hcs.fd = true;
			} else {
				hcs.mode = 1;
				hcs.fd = false;
			}
		} else {
			if ((vidstate.xcdxxformat.exsync & 0xffff) != 0)
				hcs.fd = true;
			else
				hcs.fd = false;
			if (hcs.fd == false) {
				if (!hcs.rm)
					adjstate.integration = 1 / 24.0;
				else
					adjstate.integration = 1 / 12.0;
			}
		}


		framemode(cs, vidstate);

		super.formatToCameraAndWidgets(cs, vidstate);
	}

	/**
	 * Encodes the camera settings into the video format and the grabber registers. The fd branch
	 * uses the same count encoding as widgetsToCameraAndFormat.
	 */
	void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate vidstate) {
		HitachiKPF100Settings hcs = (HitachiKPF100Settings) cs;

		hcs.triga = (hcs.mode == 1 || hcs.mode
				== 2)
				&& hcs.fd;
		hcs.trigb = hcs.mode == 2 && hcs.fd;

		// Taken before adjstate.integration may be overwritten below, so the fd branch still
		// encodes the value the user set.
		double sh80e6 = adjstate.integration - 0.00024000000000000003;

		vidstate.vidformat.pixelwidth[0] = 1;
		vidstate.vidformat.pixelheight[0] = 1;
		vidstate.vidformat.pixelwidth[1] = 1;
		vidstate.vidformat.pixelheight[1] = 1;
		double exposure;
		// rm or fd gives 1024 lines at 1/12 s. Otherwise the format uses 512 lines with
		// pixelheight[0] of 2 and 1/24 s.
		if (hcs.rm || hcs.fd) {
			vidstate.vidformat.yviddim[1] = 1024;
			exposure = 1 / 12.0;
		} else {
			vidstate.vidformat.yviddim[1] = 512;
			vidstate.vidformat.pixelheight[0] = 2;
			exposure = 1 / 24.0;
		}
		vidstate.vidformat.is.voffset = 0x2;
		if (!hcs.triga && !hcs.trigb && !hcs.fd &&
				hcs.mode == 2) {
			switch (sdabits(hcs)) {
			case 0x0:
				exposure = 1 / 30.0;
				break;
			case 0x1:
				exposure = 1 / 60.0;
				break;
			case 0x2:
				exposure = 1 / 125.0;
				break;
			case 0x3:
				exposure = 1 / 250.0;
				break;
			case 0x4:
				exposure = 1 / 1000.0;
				break;
			case 0x5:
				exposure = 1 / 2000.0;
				break;
			case 0x6:
				exposure = 1 / 4000.0;
				break;
			case 0x7:
				exposure = 1 / 10000.0;
				break;
			}
		}
		if (!hcs.fd)
			adjstate.integration = exposure;
		// voffset is 1 under fd except for submodel 515, which keeps 2.
		if (hcs.fd) {
			vidstate.vidformat.is.voffset = 0x1;
			if (submodel == 515)
				vidstate.vidformat.is.voffset = 0x2;
			double exp = Math.max(0, sh80e6);
			double framerate = adjstate.framerate;
			if (hcs.triga && !hcs.trigb) {
				switch (sdabits(hcs)) {
				case 0x0:
					exp = 1 / 30.0;
					break;
				case 0x1:
					exp = 1 / 60.0;
					break;
				case 0x2:
					exp = 1 / 125.0;
					break;
				case 0x3:
					exp = 1 / 250.0;
					break;
				case 0x4:
					exp = 1 / 1000.0;
					break;
				case 0x5:
					exp = 1 / 2000.0;
					break;
				case 0x6:
					exp = 1 / 4000.0;
					break;
				case 0x7:
					exp = 1 / 10000.0;
					break;
				}
			}
			// prin is the part of the period left after the exposure, never negative; exp and prin
			// are then converted to 80e-6 s counts.
			double prin = Math.max(0, 1 / framerate - exp);
			exp = exp / 80e-6;
			prin = prin / 80e-6;

			// Halve both counts until they fit the 16-bit registers
			int xi = -1;
			// Both counts are halved together until each fits in 16 bits; xi stays -1 when no
			// divider is needed.
			while (xi <= 7 && (!(exp <= 0xffff) || !(prin <= 0xffff))) {
				exp = exp / 2;
				prin = prin / 2;
				xi++;
			}

			// The minimum prin is 522 counts, doubled to 1044 when rm or fd is set, which always
			// holds inside this fd branch. With a divider, both floors shrink by 2^(1+xi), rounded
			// up.
			int base = 522;
			if (hcs.rm | hcs.fd)
				base = 522 * 2;

			if (xi < 0) {
				vidstate.xcdxxformat.PRINC &= ~0x40;
				prin = Math.max(base, prin);
				exp = Math.max(1, exp);
			} else {
				vidstate.xcdxxformat.PRINC |= 0x40;
				xi = Math.min(xi, 0x7);
				vidstate.xcdxxformat.PRINC &= ~0x380;
				vidstate.xcdxxformat.PRINC |= xi << 7;
				prin = Math.max(Math.ceil((double) base / (1 << (1 + xi))), prin);
				exp = Math.max(Math.ceil((double) 6 / (1 << (1 + xi))), exp);
			}
			// xcdxxformat{exsync,prin} is a u_int16 field.
			// (double) (short)0xffff == -1.
			// (double) (unsigned short) 0xffff == 6.5535e+04
			exp = Math.max(exp, 1);
			prin = Math.max(prin, 1);
			vidstate.xcdxxformat.exsync = (short) exp;
			vidstate.xcdxxformat.prin = (short) prin;

			// The reported rate is recomputed from the stored counts, so it reflects rounding and
			// clamping rather than the requested rate.
			if ((vidstate.xcdxxformat.PRINC & 0x40) == 0) {
				exposure = exp * 80e-6 + 0.00024000000000000003;
				framerate = prin * 80e-6;
			} else {
				int div = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
				exposure = exp * 80e-6 * (1 << (1 + div)) + 0.00024000000000000003;
				framerate = prin * 80e-6 * (1 << (1 + div));
			}
			framerate = 1 / (exposure + framerate);
			vidstate.vidformat.is.framerate = IntX.doubleToRatio(framerate,
					1073741824, 0);

			switch (adjstate.mode) {
			case 'c':
				vidstate.xcdxxformat.PRINC |= 0x2;
				break;
			case 's':
				vidstate.xcdxxformat.PRINC &= ~0x2;
				break;
			}
		} else {
			// Without fd, external exposure is turned off: exsync becomes zero, the trigger and
			// continuous bits are cleared, and adjstate is reset to no trigger, single shot and
			// zero integration.
			vidstate.xcdxxformat.exsync = 0;
			adjstate.integration = 0;
			adjstate.trigger = 'n';
			adjstate.mode = 's';
			vidstate.xcdxxformat.PRINC &= ~0x1;
			vidstate.xcdxxformat.PRINC &= ~0x2;
		}

		framemode(cs, vidstate);

		super.cameraToFormatAndWidgets(cs, vidstate);
	}

	void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vidstate,
			Object src) {
		HitachiKPF100Settings hcs = (HitachiKPF100Settings) cs;

		// Any trigger input forces continuous mode
		if (adjstate.trigger != 'n') {
			adjstate.mode = 'c';
		}
		if (adjstate.mode == 'c') {
			vidstate.xcdxxformat.PRINC |= 0x2;
		}

		hcs.triga = (hcs.mode == 1 || hcs.mode
				== 2)
				&& hcs.fd;
		hcs.trigb = hcs.mode == 2 && hcs.fd;
		// Removes the 0.00024 s that decoding adds back; integrations shorter than that encode as
		// zero and are later raised to the minimum count.
		double exp = Math.max(0, adjstate.integration - 0.00024000000000000003);
		double framerate = adjstate.framerate;
		if (hcs.triga && !hcs.trigb) {
			switch (sdabits(hcs)) {
			case 0x0:
				exp = 1 / 30.0;
				break;
			case 0x1:
				exp = 1 / 60.0;
				break;
			case 0x2:
				exp = 1 / 125.0;
				break;
			case 0x3:
				exp = 1 / 250.0;
				break;
			case 0x4:
				exp = 1 / 1000.0;
				break;
			case 0x5:
				exp = 1 / 2000.0;
				break;
			case 0x6:
				exp = 1 / 4000.0;
				break;
			case 0x7:
				exp = 1 / 10000.0;
				break;
			}
		}
		// A change to integration resets the rate to the widget's current maximum. prin then falls
		// to its floor, and the period becomes as short as the new exposure allows.
		if (src == ni_integrationtime)
			framerate = adjstate.framerate
				= ((MoiConstraintDbl)ni_framerate.getConstraints()).getMaxValue();
		// Example: integration 0.01 s at 10 Hz gives exp 0.00976 s and prin 0.09024 s, which
		// become 122 and 1128 counts. Both fit without a divider, and prin stays above the 1044
		// floor.
		double prin = Math.max(0, 1 / framerate - exp);
		exp = exp / 80e-6;
		prin = prin / 80e-6;

		// Halve both counts until they fit the 16-bit registers
		int xi = -1;
		// Each halving raises xi. At 1/1200 Hz, prin is about 15,000,000 counts and needs 8
		// halvings to reach about 58,594. That makes xi 7, the largest value the three-bit field
		// at PRINC bits 7–9 holds.
		while (xi <= 7 && (!(exp <= 0xffff) || !(prin <= 0xffff))) {
			exp = exp / 2;
			prin = prin / 2;
			xi++;
		}

		int base = 522;
		if (hcs.rm | hcs.fd)
			base = 522 * 2;

		if (xi < 0) {
			vidstate.xcdxxformat.PRINC &= ~0x40;
			prin = Math.max(base, prin);
			exp = Math.max(1, exp);
		} else {
			vidstate.xcdxxformat.PRINC |= 0x40;
			xi = Math.min(xi, 0x7);
			vidstate.xcdxxformat.PRINC &= ~0x380;
			vidstate.xcdxxformat.PRINC |= xi << 7;
			// The floors scale with the divider; for example, at xi 3 the 1044 floor becomes
			// ceil(1044/16) = 66 and the exposure floor becomes ceil(6/16) = 1.
			prin = Math.max(Math.ceil((double) base / (1 << (1 + xi))), prin);
			exp = Math.max(Math.ceil((double) 6 / (1 << (1 + xi))), exp);
		}
		// xcdxxformat{exsync,prin} is a u_int16 field.
		// (double) (short)0xffff == -1.
		// (double) (unsigned short) 0xffff == 6.5535e+04
		exp = Math.max(exp, 1);
		prin = Math.max(prin, 1);
		
		vidstate.xcdxxformat.exsync = (short) exp;
		vidstate.xcdxxformat.prin = (short) prin;

		double exposure, framerate_;
		if ((vidstate.xcdxxformat.PRINC & 0x40) == 0) {
			exposure = exp * 80e-6 + 0.00024000000000000003;
			framerate_ = prin * 80e-6;
		} else {
			int div = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
			exposure = exp * 80e-6 * (1 << (1 + div)) + 0.00024000000000000003;
			framerate_ = prin * 80e-6 * (1 << (1 + div));
		}
		framerate_ = 1 / (exposure + framerate_);
		// The achieved rate, taken from the stored counts after rounding and clamping, is the one
		// written to the format.
		vidstate.vidformat.is.framerate = IntX.doubleToRatio(framerate_,
				1073741824, 0);

		// '+' sets the trigger bit with bit 0x10 clear, and '-' sets both; 'n' clears only the
		// trigger bit, and formatToCameraAndWidgets ignores 0x10 in that case.
		switch (adjstate.trigger) {
		case 'n':
			vidstate.xcdxxformat.PRINC &= ~0x1;
			break;
		case '+':
			vidstate.xcdxxformat.PRINC |= 0x1;
			vidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case '-':
			vidstate.xcdxxformat.PRINC |= 0x1;
			vidstate.xcdxxformat.PRINC |= 0x10;
			break;
		}
		switch (adjstate.mode) {
		case 'c':
			vidstate.xcdxxformat.PRINC |= 0x2;
			break;
		case 's':
			vidstate.xcdxxformat.PRINC &= ~0x2;
			break;
		}

		// Unlike cameraToFormatAndWidgets, this path always sets PRINC bits 0x4 and 0x8.
		vidstate.xcdxxformat.PRINC |= 0xc;

		framemode(cs, vidstate);

		super.widgetsToCameraAndFormat(cs, vidstate, src);
	}

	/**
	 * Field periodicity is 2 for a triggered single shot with fd, 1 for continuous with fd, and 4
	 * for other fd cases. When fd is off the final check forces 1, overriding the choice above.
	 */
	private void framemode(CameraState cs, Kpxvidstate vidstate) {
		HitachiKPF100Settings hcs = (HitachiKPF100Settings) cs;
		if ((vidstate.xcdxxformat.PRINC & 0x1) != 0
				&& (vidstate.xcdxxformat.PRINC & 0x2) == 0 && hcs.fd) {
			vidstate.vidformat.is.fieldperiodicity = 2;
		} else if ((vidstate.xcdxxformat.PRINC & 0x2) != 0 && hcs.fd) {
			vidstate.vidformat.is.fieldperiodicity = 1;
		} else {
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
		if (hcs.fd == false)
			vidstate.vidformat.is.fieldperiodicity = 1;
	}

	/**
	 * Packs sda0, sda1 and sda2 into an index from 0 to 7 for the exposure tables; only sda1 set
	 * gives 2, or 1/125 s.
	 */
	private int sdabits(HitachiKPF100Settings hcs) {
		return (hcs.sda0 ? 4 : 0) | (hcs.sda1 ? 2 : 0) | (hcs.sda2 ? 1 : 0);
	}

	public void muiAction(Object src, Object act, Object extra) {
		synchronized (this) {
			// The dialog reports its own closing through this callback. Clearing dlg_info makes
			// the next info request build a new dialog.
			if (src instanceof MuiDialog && src == dlg_info) { // Just closed
				dlg_info = null;
				return;
			}
		}

		// Action 4194304 reshows an open info dialog or builds one, and 512 calls
		// mesgAdjustSketch. Both return without reaching the superclass handler.
		if (src.equals(btn_std) && act instanceof Integer) {
			switch (((Integer) act).intValue()) {
			case 4194304:
				synchronized (this) {
					if (dlg_info != null)
						dlg_info.setVisible(true);
					else
						dlg_info = MuiDialog.makeMuiDialog(
								getMuiWindow(), this, camtitle, false,
								new MuiScrollPanel(new HitachiKPF100Description()));
				}
				return;

			case 512:
				mesgAdjustSketch();
			
				return;
			}
		}

		// Other input widgets refresh adjstate, passing the source so that only the matching rate
		// widget is read.
		if (src instanceof MuiInput)
			getMuiInput(src);

		super.muiAction1(src, act);
	}

	/**
	 * White balance panel with the KP-F100C presets.
	 */
	static class WhiteBalance2Panel 
			extends PIXCIDXXWhiteBalance3Panel {
		private final PIXCIDXXHitachKPF100Adjust2 adjustPanel;
		
		public WhiteBalance2Panel(PIXCIDXXHitachKPF100Adjust2 parentPanel,
				CameraControlPanel ccp, Kpxlib kpxlib, 
				VideoImageObj imgobj, ImageVorkerVideo imgvw,
				PIXCIDXXWhiteBalanceParms wbp,
				int options) {

				super(ccp, kpxlib, imgobj, imgvw, wbp, options);
			adjustPanel = parentPanel;
		}
		
		/**
		 * Set the white balance preset values for the given row.
		 */
		protected boolean enumModeParms(int row,
				PIXCIDXXWhiteBalanceParms.WBC wbcparm) {
			// indexToTriplet packs the pattern, the LUT position and the Bayer pattern as bytes 2,
			// 1 and 0; -1 marks a row with no preset and is reported as false.
			if (indexToTriplet(row) == -1)
				return false;
			int patternval = (indexToTriplet(row) >> 16) & 0xff;
			int BmpLut_position = (indexToTriplet(row) >> 8) & 0xff;
			int Bayer_pattern = (indexToTriplet(row) >> 0) & 0xff;

			wbcparm.vidimage = new Kpxvidimage();

			// The Bayer byte sets bp.arg[0] only when options bit 0x200 is clear. Bayer values
			// outside 0–4 leave the new Kpxvidimage's value unchanged.
			if ((options & 0x200) == 0) {
				switch (Bayer_pattern) {
				case 0:
					wbcparm.vidimage.bp.arg[0] = 0x1b;
					break;
				case 1:
					wbcparm.vidimage.bp.arg[0] = 0x33;
					break;
				case 2:
					wbcparm.vidimage.bp.arg[0] = 0x0f;
					break;
				case 3:
					wbcparm.vidimage.bp.arg[0] = 0x12;
					break;
				case 4:
					wbcparm.vidimage.bp.arg[0] = 0x00;
					break;
				}
			}

			// The preset number is patternval × _ncqmodes() + BmpLut_position. Presets 3, 5 and 7
			// use cs.mode 1 with a color matrix; 2, 4 and 6 use cs.mode 0, each with its own
			// references; any other number turns white balance off.
			switch (patternval * _ncqmodes() + BmpLut_position) {
			case 3:
				wbcparm.vidimage.cs.mode = 1;
				wbcparm.vidimage.cs.order = 1;
				wbcparm.vidimage.wb.mode = 3;
				wbcparm.vidimage.wb.brightreference[0][0] = 3333;
				wbcparm.vidimage.wb.brightreference[0][1] = 4528;
				wbcparm.vidimage.wb.brightreference[0][2] = 3826;
				wbcparm.vidimage.wb.brighttarget[0][0] = 4122;
				wbcparm.vidimage.wb.brighttarget[0][1] = 4090;
				wbcparm.vidimage.wb.brighttarget[0][2] = 4026;
				wbcparm.vidimage.wb.darkreference[0][0] = 0;
				wbcparm.vidimage.wb.gamma[0][0] = 1000;
				wbcparm.ccintorgb[1][1] = 0.9885836680639676;
				wbcparm.ccintorgb[1][2] = 0.21253331156559463;
				wbcparm.ccintorgb[1][3] = -0.08408481954030256;
				wbcparm.ccintorgb[1][4] = 0;
				wbcparm.ccintorgb[2][1] = -0.0787752513499894;
				wbcparm.ccintorgb[2][2] = 1.0992950087117457;
				wbcparm.ccintorgb[2][3] = -0.14251879233814527;
				wbcparm.ccintorgb[2][4] = 0;
				wbcparm.ccintorgb[3][1] = 0.1153442271518796;
				wbcparm.ccintorgb[3][2] = -0.31383578320938577;
				wbcparm.ccintorgb[3][3] = 1.5197268288746042;
				wbcparm.ccintorgb[3][4] = 0;
				break;

			case 2:
				wbcparm.vidimage.cs.mode = 0;
				wbcparm.vidimage.cs.order = 1;
				wbcparm.vidimage.wb.mode = 3;
				wbcparm.vidimage.wb.brightreference[0][0] = 3333;
				wbcparm.vidimage.wb.brightreference[0][1] = 4528;
				wbcparm.vidimage.wb.brightreference[0][2] = 3826;
				wbcparm.vidimage.wb.brighttarget[0][0] = 4122;
				wbcparm.vidimage.wb.brighttarget[0][1] = 4090;
				wbcparm.vidimage.wb.brighttarget[0][2] = 4026;
				wbcparm.vidimage.wb.darkreference[0][0] = 0;
				wbcparm.vidimage.wb.gamma[0][0] = 1000;
				break;

			case 5:
				wbcparm.vidimage.cs.mode = 1;
				wbcparm.vidimage.cs.order = 1;
				wbcparm.vidimage.wb.mode = 3;
				wbcparm.vidimage.wb.brightreference[0][0] = 2879;
				wbcparm.vidimage.wb.brightreference[0][1] = 4946;
				wbcparm.vidimage.wb.brightreference[0][2] = 3187;
				wbcparm.vidimage.wb.brighttarget[0][0] = 4108;
				wbcparm.vidimage.wb.brighttarget[0][1] = 4140;
				wbcparm.vidimage.wb.brighttarget[0][2] = 4076;
				wbcparm.vidimage.wb.darkreference[0][0] = 0;
				wbcparm.vidimage.wb.gamma[0][0] = 1000;
				wbcparm.ccintorgb[1][1] = 0.9885836680639676;
				wbcparm.ccintorgb[1][2] = 0.21253331156559463;
				wbcparm.ccintorgb[1][3] = -0.08408481954030256;
				wbcparm.ccintorgb[1][4] = 0;
				wbcparm.ccintorgb[2][1] = -0.0787752513499894;
				wbcparm.ccintorgb[2][2] = 1.0992950087117457;
				wbcparm.ccintorgb[2][3] = -0.14251879233814527;
				wbcparm.ccintorgb[2][4] = 0;
				wbcparm.ccintorgb[3][1] = 0.1153442271518796;
				wbcparm.ccintorgb[3][2] = -0.31383578320938577;
				wbcparm.ccintorgb[3][3] = 1.5197268288746042;
				wbcparm.ccintorgb[3][4] = 0;
				break;

			case 4:
				wbcparm.vidimage.cs.mode = 0;
				wbcparm.vidimage.cs.order = 1;
				wbcparm.vidimage.wb.mode = 3;
				wbcparm.vidimage.wb.brightreference[0][0] = 2416;
				wbcparm.vidimage.wb.brightreference[0][1] = 5162;
				wbcparm.vidimage.wb.brightreference[0][2] = 2613;
				wbcparm.vidimage.wb.brighttarget[0][0] = 4072;
				wbcparm.vidimage.wb.brighttarget[0][1] = 4040;
				wbcparm.vidimage.wb.brighttarget[0][2] = 4104;
				wbcparm.vidimage.wb.darkreference[0][0] = 0;
				wbcparm.vidimage.wb.gamma[0][0] = 1000;
				break;

			case 7:
				wbcparm.vidimage.cs.mode = 1;
				wbcparm.vidimage.cs.order = 1;
				wbcparm.vidimage.wb.mode = 3;
				wbcparm.vidimage.wb.brightreference[0][0] = 4558;
				wbcparm.vidimage.wb.brightreference[0][1] = 4181;
				wbcparm.vidimage.wb.brightreference[0][2] = 2439;
				wbcparm.vidimage.wb.brighttarget[0][0] = 4070;
				wbcparm.vidimage.wb.brighttarget[0][1] = 4102;
				wbcparm.vidimage.wb.brighttarget[0][2] = 4166;
				wbcparm.vidimage.wb.darkreference[0][0] = 0;
				wbcparm.vidimage.wb.gamma[0][0] = 1000;
				wbcparm.ccintorgb[1][1] = 0.9885836680639676;
				wbcparm.ccintorgb[1][2] = 0.21253331156559463;
				wbcparm.ccintorgb[1][3] = -0.08408481954030256;
				wbcparm.ccintorgb[1][4] = 0;
				wbcparm.ccintorgb[2][1] = -0.0787752513499894;
				wbcparm.ccintorgb[2][2] = 1.0992950087117457;
				wbcparm.ccintorgb[2][3] = -0.14251879233814527;
				wbcparm.ccintorgb[2][4] = 0;
				wbcparm.ccintorgb[3][1] = 0.1153442271518796;
				wbcparm.ccintorgb[3][2] = -0.31383578320938577;
				wbcparm.ccintorgb[3][3] = 1.5197268288746042;
				wbcparm.ccintorgb[3][4] = 0;
				break;

			case 6:
				wbcparm.vidimage.cs.mode = 0;
				wbcparm.vidimage.cs.order = 1;
				wbcparm.vidimage.wb.mode = 3;
				wbcparm.vidimage.wb.brightreference[0][0] = 3940;
				wbcparm.vidimage.wb.brightreference[0][1] = 4511;
				wbcparm.vidimage.wb.brightreference[0][2] = 1992;
				wbcparm.vidimage.wb.brighttarget[0][0] = 4072;
				wbcparm.vidimage.wb.brighttarget[0][1] = 4040;
				wbcparm.vidimage.wb.brighttarget[0][2] = 4104;
				wbcparm.vidimage.wb.darkreference[0][0] = 0;
				wbcparm.vidimage.wb.gamma[0][0] = 1000;
				break;

			default:
				wbcparm.vidimage.wb.gamma[0][0] = 1000;
				wbcparm.vidimage.cs.mode = 0;
				wbcparm.vidimage.cs.order = 1;
				wbcparm.vidimage.wb.mode = 0;
				break;
			}

			// cs.mode 0 replaces whatever ccintorgb held with identity before the copy, so
			// even-numbered presets and the default carry no matrix into csintorgb.
			if (wbcparm.vidimage.cs.mode == 0)
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbcparm.ccintorgb);
			LinearAlgebra.copy(wbcparm.ccintorgb, wbcparm.csintorgb);
			wbcparm.saturation = 100;

			// Row 0 bright values are copied to row 1. Channel 0's gamma and dark reference are
			// spread to all three channels of both rows; for ci 0 the bright entries copy onto
			// themselves.
			for (int ci = 0; ci < 2; ci++) {
				wbcparm.vidimage.wb.gamma[ci][2] = 
					wbcparm.vidimage.wb.gamma[ci][1] = 
					wbcparm.vidimage.wb.gamma[ci][0] = 
					wbcparm.vidimage.wb.gamma[0][0];
				wbcparm.vidimage.wb.darkreference[ci][2] = 
					wbcparm.vidimage.wb.darkreference[ci][1] = 
					wbcparm.vidimage.wb.darkreference[ci][0] = 
					wbcparm.vidimage.wb.darkreference[0][0];
				wbcparm.vidimage.wb.brighttarget[ci][0] = 
						wbcparm.vidimage.wb.brighttarget[0][0];
				wbcparm.vidimage.wb.brighttarget[ci][1] = 
						wbcparm.vidimage.wb.brighttarget[0][1];
				wbcparm.vidimage.wb.brighttarget[ci][2] = 
						wbcparm.vidimage.wb.brighttarget[0][2];
				wbcparm.vidimage.wb.brightreference[ci][0] = 
						wbcparm.vidimage.wb.brightreference[0][0];
				wbcparm.vidimage.wb.brightreference[ci][1] = 
						wbcparm.vidimage.wb.brightreference[0][1];
				wbcparm.vidimage.wb.brightreference[ci][2] = 
						wbcparm.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	}
}
