/*
 * Builds the adjustment panel for a camera, where the user picks single-shot or continuous pulses,
 * a trigger edge, a frame rate or retrigger period, and an exposure time. It converts between
 * three forms of the same settings: adjstate (the widget values), the camera settings object, and
 * the bit fields of jpcc.initialargs together with format.pxform. formatToCameraAndWidgets decodes
 * the bit fields into adjstate. widgetsToCameraAndFormat and cameraToFormatAndWidgets encode them
 * back through ratecalc and then framemode. Both states are copied from
 * PIXCIDXXKodak14Parms.keeper for each unit at construction and written back in dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXKodak14Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
	/**
	 * Widget-side values: trigmode holds 's' or 'c' and triginput holds 'n', '+' or '-' as
	 * character codes, exposure is in milliseconds and framerate is in frames per second.
	 */
	PIXCIDXXKodak14State adjstate = null;
	KodakMegaplus14Switches pan_camctrl;
	MuiStdBtn btn_std;
	MuiDoxInput dox_mode;
	MuiNumInput ni_framerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiFlip flp_framerate;
	MuiCard card, card0;

	// constructor

	public PIXCIDXXKodak14Adjust2(MuiFrame frame, Kpxlib kpxlib, VideoImageObj videoimgobj,
			ImageVorkerVideo imagevorker, int options, int paneltype, String title) {
		super(frame, kpxlib, videoimgobj, imagevorker, true, options);

		// initialize adjstate from parms if available

		if ((options & 1) == 0 && PIXCIDXXKodak14Parms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXKodak14State) PIXCIDXXKodak14Parms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXKodak14State();

		// initialize camstate either from parms or from defaults

		if ((options & 1) != 0
				|| PIXCIDXXKodak14Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXKodak14Parms.keeper.camstate[getUnitID()] = new KodakMegaplus14Settings();
		// Bit 0 of options selects fresh defaults for both states instead of the copies saved for
		// this unit; the saved entries are replaced only in dispose.
		camstate = (KodakMegaplus14Settings) PIXCIDXXKodak14Parms.keeper.camstate[getUnitID()].clone();

		// layout

		switch (paneltype) {
		// Only panel type 808 is accepted; any other value throws IllegalArgumentException before
		// setHooks runs. The limits set here bound the rate inputs below and the minimum rate
		// count in ratecalc.
		case 808:
			adjstate.frameratemax = 6.9;
			adjstate.linetime = 0.0001394;

			camctrl = pan_camctrl = new KodakMegaplus14Switches(this, (KodakMegaplus14Settings) camstate, title, "1.4");

			// Trigger parameters: mode, trigger input edge, frame rate or
			// retrigger period, exposure time

			MoiFrases frases = new MoiFrases(getClass());

			// RefIntVar receives the int value, not the field, so edits reach adjstate only when
			// getMuiInput reads them back.
			dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
			dox_mode.add(frases, "Single Shot", 's', true);
			dox_mode.add(frases, "Continuous", 'c', true);
			dox_mode.fixVar();
			dox_mode.setTip(frases, "In camera modes where initiation of each exposure is controlled"
					+ " externally (to the camera), whether the imaging board is to continuously"
					+ " generate periodic exposure pulses.");

			lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases, "Trigger Input",
					MuiStyle1.intWidth, true, 32);
			lst_triggerinput.addItem(frases, "None", 'n');
			lst_triggerinput.addItem(frases, "Rising Edge", '+');
			lst_triggerinput.addItem(frases, "Falling Edge", '-');
			lst_triggerinput.fixVar();
			lst_triggerinput
					.setTip(
							frases,
							"In camera modes where initiation of each exposure is controlled externally (to the camera),"
									+ " how each single exposure is to be triggered: By clicking Snap (no external trigger), the"
									+ " rising edge of an external trigger, or the falling edge of an external trigger.");

			// The frame-rate input and the retrigger-period input both bind to adjstate.framerate
			// within 0.002 to frameratemax (6.9 here); flp_framerate shows only one of them at a
			// time.
			ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null, new RefDblVar(
					adjstate.framerate), new MoiConstraintDblFreq(0.002, adjstate.frameratemax), new MoiStrDblFreq(
					102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
					new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
			ni_framerate.setTip(frases,
					"In camera modes where the initiation of each exposure is controlled"
							+ " externally (to the camera) and where the imaging board is generating"
							+ " periodic exposure pulses, the period, or rate, of the exposure pulses.");

			ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null, new RefDblVar(
					adjstate.framerate), new MoiConstraintDblFreq(0.002, adjstate.frameratemax), new MoiStrDblFreq(
					102, 3, MuiStyle1.intWidth, 786528, 64, 262144), new MoiIncDecDbl(0.1),
					MuiStyle1.intWidth, -1069481952);
			ni_trigerate.setTip(frases, "The minimum period after application of one trigger during which any"
					+ " additional triggers are ignored.");

			// The upper bound is 2^16 counts times the largest divisor 2^7 times 0.0512 ms, the
			// 512-cycle period of the default 10 MHz camclock, which is about 429497 ms and
			// matches the widest exposure ratecalc can pack.
			ni_exposure = new MuiNumInput(
					this,
					frases,
					"Controlled Exposure",
					null,
					new RefDblVar(adjstate.exposure),
					new MoiConstraintDblTime(adjstate.expmin, Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 0.0512),
					new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 6, 2, 2), new MoiIncDecDbl(1.0),
					MuiStyle1.intWidth, -1069481952);
			ni_exposure
					.setTip(
							frases,
							"In camera modes where the duration of each exposure is controlled externally (to the camera) and"
									+ " by the imaging board, the duration of the exposure pulses.");

			// std btns

			btn_std = new MuiStdBtn(this, 512, 64);

			// setMuiDisable chooses between keys 'f' and 't' from triginput.
			flp_framerate = new MuiFlip();
			flp_framerate.addFlip('f', ni_framerate);
			flp_framerate.addFlip('t', ni_trigerate);

			// capture (left) card

			getMuiInput(null);
			setMuiDisable(camstate);

			MuiBoxN trigBox = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
			AwtX.gridBagAdd(trigBox, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
			AwtX.gridBagAdd(trigBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
			AwtX.gridBagAdd(trigBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
			AwtX.gridBagAdd(trigBox, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

			MuiBoxN resBox = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
			AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_aoiall, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					btn_aoisub);

			card0 = new MuiCard(393216);
			card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
			card0.addCard(frases, "Res", "Capt Res", resBox);
			card0.addCard(frases, "Trig", "Capt Trig", trigBox);

			card = new MuiCard(1310720);
			card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null,
					box_live)));
			card.addCard(frases, "Preset", pan_saved);

			// layout

			swingSetLayout(new BorderLayout());
			swingAdd("Center", new MuiBox1(title, new MuiBorderPanel(null, pan_camctrl, null, null, btn_std)));
			swingAdd("West", new MuiBox1(videoimgobj == null ? kpxlib.getBoardName()
					: kpxlib.modelName(kpxlib.getConfModel(videoimgobj.getUnitID()), true), card));
			pack();
			setVisible(true);

			break;
		default:
			throw new IllegalArgumentException();
		}

		super.setHooks();
	}

	public void dispose() {
		// The settings return to the shared keeper; if getCameraState yields another type, the
		// cast fails and the previously saved settings stay.
		if (pan_camctrl != null) {
			try {
				KodakMegaplus14Settings settings = (KodakMegaplus14Settings) pan_camctrl.getCameraState();
				PIXCIDXXKodak14Parms.keeper.camstate[getUnitID()] = settings;
			} catch (ClassCastException e) {
			}

			PIXCIDXXKodak14Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXKodak14State) adjstate.clone();
		}

		if (pan_camctrl != null)
			pan_camctrl.dispose();

		super.dispose();
	}

	// get the paneltype constant for this kind of adjust panel

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	// get state of mode inputs and place in adjstate,
	// except get state of frame rate inputs only on selected source.

	void getMuiInput(Object source) {
		// With a null source every input is read, and ni_trigerate is read after ni_framerate, so
		// its value is the one adjstate.framerate keeps.
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();

		if (source == null || source == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (source == null || source == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

		super.getMuiInput(source);
	}

	void setMuiInput() {
		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);

		super.setMuiInput();
	}

	// enable/disable inputs depending upon contents of camstate and adjstate

	void setMuiDisable(CameraState camstate, Jxcformat format, Jpxcamcard jpcc, Jpxvidmode jpvm) {
		KodakMegaplus14Settings camsettings = (KodakMegaplus14Settings) camstate;

		// Activity before the update, compared afterwards to find inputs that have just become
		// active.
		boolean b0 = dox_mode.getActive();
		boolean b1 = ni_framerate.getActive();
		boolean b2 = ni_exposure.getActive();
		boolean b3 = lst_triggerinput.getActive();
		boolean b4 = ni_trigerate.getActive();

		// Mode and trigger input are editable except in camera modes CO and CS, which
		// cameraToFormatAndWidgets forces to single shot with no trigger input.
		dox_mode.setActive(
				camsettings.trigmode != IntX.CC('C', 'O')
						&& camsettings.trigmode != IntX.CC('C', 'S'), 0);

		// Frame rate applies only to continuous pulses without an external trigger, and only in
		// camera modes CD or TR, the two modes for which ratecalc computes rate counts.
		ni_framerate.setActive((adjstate.trigmode == 'c' && adjstate.triginput == 'n')
				&& (camsettings.trigmode == IntX.CC('C', 'D') || camsettings.trigmode == IntX.CC('T', 'R')), 0);

		ni_exposure.setActive(
				camsettings.trigmode == IntX.CC('C', 'D'), 0);

		lst_triggerinput.setActive(
				camsettings.trigmode != IntX.CC('C', 'O')
						&& camsettings.trigmode != IntX.CC('C', 'S'), 0);

		ni_trigerate.setActive(
				adjstate.triginput == '+' || adjstate.triginput == '-', 0);

		// Whenever an edge trigger is selected, the retrigger period takes the frame rate's slot.
		flp_framerate
				.setFlip(adjstate.triginput != '+' && adjstate.triginput != '-' ? 'f'
						: 't');

		// show the trigger card when an input becomes active

		if (!b0 && dox_mode.getActive() || !b1 && ni_framerate.getActive() || !b2 && ni_exposure.getActive() || !b3
				&& lst_triggerinput.getActive() || !b4 && ni_trigerate.getActive()) {
			// During the constructor's first call, card and card0 are still null, so no card
			// switch happens then.
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {
			}
		}

		super.setMuiDisable(camstate, format, jpcc, jpvm);
	}

	void setConstraints(CameraState camstate, Jxcformat format, Jpxcamcard jpcc, Jpxvidmode rfvm) {
		KodakMegaplus14Settings camsettings = (KodakMegaplus14Settings) camstate;
	}

	// set camera state and widget state from format

	void formatToCameraAndWidgets(CameraState camstate, Jxcformat format, Jpxcamcard jpcc, Jpxvidmode jpvm,
			Jpxvidparm jpvp) {
		KodakMegaplus14Settings camsettings = (KodakMegaplus14Settings) camstate;

		// " initialargs[0]     flags for use by camera board server

		if ((jpcc.initialargs[0] & 2) == 0)
			adjstate.trigmode = 's';
		else
			adjstate.trigmode = 'c';

		// initialargs[0]: approxrate in bits 31..16, divisor exponent in bits 9..7
		// initialargs[1]: exposenum in bits 31..16

		// fetch exposure, rate and divisor
		int overhead = 4;
		// The period of 512 camera clock cycles: 512 / 10,000,000 = 51.2 µs with the default
		// camclock.
		double camclockperiod = 512.0 / adjstate.camclock;
		// Adds back the overhead of 4 that ratecalc subtracted before packing.
		int exposenum = ((jpcc.initialargs[1] >> 16) & 0xffff) + overhead;
		int approxrate = ((jpcc.initialargs[0] >> 16) & 0xffff);
		int exptimediv = (jpcc.initialargs[0] & 0x0380) >> 7;
		// Times are in seconds; for example, a packed count of 15 plus 4 is 19, which at divisor
		// exponent 0 gives 19 × 51.2 µs ≈ 0.97 ms.
		double exptime = exposenum * camclockperiod * Math.pow(2, exptimediv);
		double rate = approxrate * camclockperiod * Math.pow(2, exptimediv);

		// exposure and rate to widgets

		adjstate.exposure = exptime * 1000;
		// The frame period is the exposure plus the rate interval; for example, 0.97 ms + 2831 ×
		// 51.2 µs ≈ 145.9 ms gives about 6.85 frames/s.
		adjstate.framerate = 1 / (exptime + rate);

		// with shutter on, each frame takes 15 ms longer

		if (camsettings.shutter == IntX.CC('O', 'N'))
			adjstate.framerate = 1 / (exptime + rate + 0.015);

		// in auto trig modes, reset the framerate state appropriately

		if ((jpcc.initialargs[0] & 2) == 0 && format.pxform.periodic == 1) {
			// When the periodic-pulse flag is clear yet periodic is 1, the camera mode becomes CS
			// and the displayed rate becomes frameratemax.
			camsettings.trigmode = IntX.CC('C', 'S');
			adjstate.framerate = adjstate.frameratemax;
			adjstate.trigmode = 's';
		}

		// external trigger transition target
		switch (jpcc.initialargs[0] & 0x11) {
		// Bit 0 enables the external trigger and bit 4 selects the falling edge; bit 4 alone still
		// reads as no trigger.
		case 0:
		case 0x10:
			adjstate.triginput = 'n';
			break;
		case 1:
			adjstate.triginput = '+';
			break;
		case 0x11:
			adjstate.triginput = '-';
			break;
		}

		framemode(camstate, format, jpcc);
	}

	// set format and widget state from camera state

	void cameraToFormatAndWidgets(CameraState camstate, Jxcformat format, Jpxcamcard jpcc, Jpxvidmode jpvm,
			Jpxvidparm jpvp) {
		KodakMegaplus14Settings camsettings = (KodakMegaplus14Settings) camstate;

		// internal trigger modes *always* override the trigger modes in adjstate

		if (camsettings.trigmode == IntX.CC('C', 'S') || camsettings.trigmode == IntX.CC('C', 'O')) {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			// Clears trigger enable (bit 0) and periodic pulses (bit 1).
			jpcc.initialargs[0] &= ~3;
		}

		// continuous mode sets the flag for periodic exposure pulses

		if (adjstate.trigmode == 'c' && camsettings.trigmode != IntX.CC('C', 'S'))
			jpcc.initialargs[0] |= 2;

		// clear flag 4
		jpcc.initialargs[0] &= ~4;

		// framemode must follow ratecalc, since it reads bit 3, which ratecalc sets, along with
		// bits 0 and 1 set above.
		ratecalc(camstate, format, jpcc);

		framemode(camstate, format, jpcc);
	}

	// update camera state & format from widgets.

	void widgetsToCameraAndFormat(CameraState camstate, Jxcformat format, Jpxcamcard jpcc, Jpxvidmode jpvm,
			Jpxvidparm jpvp, Object muiinput) {
		KodakMegaplus14Settings camsettings = (KodakMegaplus14Settings) camstate;

		// set in format and jpcc corresponding to adjstate values
		// " initialargs[0] flags for use by camera board server

		jpcc.initialargs[0] = 0x0000;
		// Rebuilding from zero drops every earlier bit, including the edge and the counts, so all
		// of them are recomputed below from adjstate.
		jpcc.initialargs[1] = 0;

		// an external trigger implies continuous mode

		if (adjstate.triginput != 'n')
			adjstate.trigmode = 'c';

		// set periodic pulse flag from mode

		if (adjstate.trigmode == 'c')
			jpcc.initialargs[0] |= 2;

		// support max framerate for long exposures

		if (muiinput == ni_exposure)
			adjstate.framerate = adjstate.frameratemax;

		// ratecalc reads adjstate.framerate, so the exposure-driven reset above must come first;
		// with framerate at frameratemax, the rate count lands on its minimum.
		ratecalc(camstate, format, jpcc);

		// set trigger enable and edge bits

		switch (adjstate.triginput) {
		// The edge choice maps to bit 0 (enable) and bit 4 (falling); 'n' clears only bit 0 and
		// leaves bit 4 as it is.
		case '+':
			jpcc.initialargs[0] |= 1;
			jpcc.initialargs[0] &= ~0x10;
			break;
		case '-':
			jpcc.initialargs[0] |= 1;
			jpcc.initialargs[0] |= 0x10;
			break;
		case 'n':
			jpcc.initialargs[0] &= ~1;
			break;
		}

		framemode(camstate, format, jpcc);
	}

	/**
	 * Turns the exposure and adjstate.framerate into 16-bit exposure and rate counts with a shared
	 * power-of-two divisor. In mode CD the exposure comes from adjstate, and in TR from the camera
	 * settings. Other camera modes leave the count fields cleared and report frameratemax.
	 */
	private void ratecalc(CameraState camstate, Jxcformat format, Jpxcamcard jpcc) {
		KodakMegaplus14Settings camsettings = (KodakMegaplus14Settings) camstate;

		// clear rate and exposure fields
		jpcc.initialargs[0] &= 0xfc77;
		jpcc.initialargs[1] &= 0xffff;

		// calc/set rate and exposure parms

		if (camsettings.trigmode == IntX.CC('T', 'R') || camsettings.trigmode == IntX.CC('C', 'D')) {
			jpcc.initialargs[0] |= 8;

			double camclockperiod = 512 / adjstate.camclock;
			double expolimproved = camsettings.exposure / 1000.0;
			if (camsettings.trigmode == IntX.CC('C', 'D'))
				expolimproved = adjstate.exposure / 1000.0;
			double exposenum = expolimproved / camclockperiod;
			// The rate count is the frame period minus the exposure, in clock periods, and is
			// never negative; at 15 fps with a 1 ms exposure, 1/(51.2 µs × 15) ≈ 1302.1, minus
			// 19.5, gives ≈ 1282.6.
			double approxrate = Math.max(0, 1 / (camclockperiod * adjstate.framerate) - exposenum);

			// scale down until both counts fit in 16 bits
			int exptimediv = 0;
			// Each halving doubles the divisor; after 7 halvings the counts are clipped to 65535
			// instead.
			while (exptimediv < 7
					&& ((int) exposenum > 65535 || (int) approxrate > 65535)) {
				exposenum /= 2;
				approxrate /= 2;
				exptimediv++;
			}
			if (exptimediv >= 7) {
				exptimediv = 7;
				exposenum = Math.min(exposenum, 65535);
				approxrate = Math.min(approxrate, 65535);
			}
			double rateminfrm = 1 / adjstate.frameratemax;
			// Raises the rate count so the frame period is never shorter than 1/frameratemax; at
			// 6.9 fps, 0.1449 s / 51.2 µs rounds up to 2831, which replaces 1282.6 in the example.
			if ((int) approxrate < Math.ceil(rateminfrm / (camclockperiod * Math.pow(2, exptimediv))))
				approxrate = Math.ceil(rateminfrm / (camclockperiod * Math.pow(2, exptimediv)));
			// The exposure floor is 8 clock periods, reduced by the divisor.
			if ((int) exposenum < Math.ceil(8.0 / Math.pow(2, exptimediv)))
				exposenum = Math.ceil(8.0 / Math.pow(2, exptimediv));

			int overhead = 4;
			// formatToCameraAndWidgets adds this 4-count overhead back when decoding.
			exposenum -= overhead;

			if (adjstate.triginput != 'n')
				approxrate = 1;

			// enforce minimum counts
			exposenum = Math.max(8.0, exposenum);
			approxrate = Math.max(1, approxrate);

			// pack counts and divisor into initialargs
			jpcc.initialargs[1] |= ((int) (exposenum)) << 16;
			jpcc.initialargs[0] |= (exptimediv) << 7;
			jpcc.initialargs[0] |= ((int) (approxrate)) << 16;

			// With vbsecs at 100, vbfields carries the rate in hundredths, so 15 fps gives 1500.
			format.pxform.vbfields = (int) (100 * adjstate.framerate);
		} else {
			format.pxform.vbfields = (int) (100 * adjstate.frameratemax);
		}
		format.pxform.vbsecs = 100;

		// The timeout is 2 × ceil(1000 / vbfields), so 1500 gives 2; max(1, …) keeps the divisor
		// nonzero when the rate rounds to 0.
		format.timeout = 2 * (int) Math.ceil(1000.0 / Math.max(1, format.pxform.vbfields));
	}

	/**
	 * Sets periodic to 2 for an external trigger without periodic pulses, and to 1 for periodic
	 * pulses or whenever bit 3 (rate counts in use) is clear; otherwise it sets 4.
	 */
	private void framemode(CameraState camstate, Jxcformat format, Jpxcamcard jpcc) {
		// external trigger without periodic pulses
		if ((jpcc.initialargs[0] & 1) != 0
				&& (jpcc.initialargs[0] & 2) == 0
				&& (jpcc.initialargs[0] & 8) != 0)
			format.pxform.periodic = 2;

		// periodic pulses
		else if ((jpcc.initialargs[0] & 2) != 0
				&& (jpcc.initialargs[0] & 8) != 0)
			format.pxform.periodic = 1;
		else
			format.pxform.periodic = 4;

		if ((jpcc.initialargs[0] & 8) == 0)
			format.pxform.periodic = 1;
	}

	public void muiAction(Object source, Object value, Object extra) {
		// Standard-button value 512 opens the adjust sketch and skips the generic handling below.
		if (source.equals(btn_std) && value instanceof Integer) {
			switch (((Integer) value).intValue()) {
			case 512:
				mesgAdjustSketch();
				return;
			default:
				break;
			}
		}

		if (source instanceof MuiInput)
			getMuiInput(source); // update adjstate from mui input

		super.muiAction1(source, value);
	}
}
