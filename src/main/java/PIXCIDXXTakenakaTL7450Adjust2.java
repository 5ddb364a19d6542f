/*
 * Builds a capture-adjust panel for a line-scan camera and converts between a private
 * PIXCIDXXTakenakaTL7450State and the board's xcdxxformat registers. Widget edits reach adjstate
 * through getMuiInput. widgetsToCameraAndFormat then packs the state into PRINC, MWETS and the
 * 16-bit exsync/prin tick counts, using ratecalc for the timing. formatToCameraAndWidgets decodes
 * the same registers back into the state, and framemode derives fieldperiodicity from the final
 * PRINC and MWETS bits in both directions. dispose stores a clone of the state in
 * PIXCIDXXTakenakaTL7450Parms.keeper under the panel's unit ID.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXTakenakaTL7450Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

	MuiDoxInput dox_mode;
	MuiNumInput ni_camclock;
	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_ydim;
	MuiListInput lst_triggerinput;
	MuiListInput lst_vertinput;
	MuiListInput lst_expcontrol;
	/**
	 * Working state for the widgets; the constructor assigns the same object to the inherited
	 * captadjparms, so both names refer to one instance.
	 */
	PIXCIDXXTakenakaTL7450State adjstate = null;
	/**
	 * Chooses the line-rate range and sensor sizes in initModelAndWidgets, and whether btn_std is
	 * created.
	 */
	int submodel;
	MuiCard card, card0;
	/**
	 * Tip dialog opened by btn_std; set back to null when the dialog reports an action, so the
	 * next press builds a fresh one.
	 */
	MuiDialog dlg_tip;
	MuiStdBtn btn_std;

	public PIXCIDXXTakenakaTL7450Adjust2(MuiFrame muiframe, Kpxlib kpx,
		VideoImageObj siobj, ImageVorkerVideo vvp, int options, int submodel,
		String boardhelpstr)
	{
		super(muiframe, kpx, siobj, vvp, true, options);
		this.submodel = submodel;
		// With options bit 0 clear and a saved state for this unit, edit a clone so the saved copy
		// stays unchanged until dispose stores its own clone; otherwise start from the field
		// defaults.
		if ((options & 1) == 0
			&& PIXCIDXXTakenakaTL7450Parms.keeper.adjstate[getUnitID()] != null)
		{
			captadjparms = adjstate =
				(PIXCIDXXTakenakaTL7450State)PIXCIDXXTakenakaTL7450Parms.keeper
					.adjstate[getUnitID()].clone();
		}
		else {
			captadjparms = adjstate = new PIXCIDXXTakenakaTL7450State();
		}

		// Only six submodel codes are accepted; any other code throws IllegalArgumentException
		// before any widget is built.
		switch (submodel) {
		case 2565:
		case 11013:
		case 2566:
		case 11014:
		case 2567:
		case 11015:
		{
			MoiFrases frases = new MoiFrases(getClass());

			mesgTip = frases
				.ftext("The camera manufacturer has not yet specified allowable or suggested limits for the Controlled Line Rate.  Image quality will be affected if the Controlled Line Rate is too large.  Reduce the Controlled Line Rate as needed for acceptable image quality.");

			dox_mode =
				new MuiDoxInput(this, new RefIntVar(adjstate.linemode), -1, true,
					131072);
			dox_mode.add(frases, "Snap Sync @ Counter", 'c', true);
			dox_mode.add(frases, "Snap Async @ Counter", 's', true);
			dox_mode.fixVar();
			dox_mode.setTip(frases,
				"In Mastered mode, upon clicking Snap: wait for the current counter of 'Lines per Image' to expire before starting to capture, or start capturing immediately. The 'Async' feature may not be available on older imaging boards, with no indication via software as to whether the feature is actually available.");

			lst_triggerinput =
				new MuiListInput(this, new RefIntVar(adjstate.triginput), frases,
					"Trigger Input", MuiStyle1.intWidth, true,
					32);
			lst_triggerinput.addItem(frases, "None", 'n');
			lst_triggerinput.addItem(frases, "Rising Edge", '+');
			lst_triggerinput.addItem(frases, "Falling Edge", '-');
			lst_triggerinput.fixVar();
			lst_triggerinput
				.setTip(
					frases,
					"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the imaging board, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

			// The bounds scale with camclock as read here: with camclock 40 they run from 1/40 =
			// 0.025 to 2^16·2^7/40 = 209715.2, in the microsecond units that ratecalc divides by
			// 1e6.
			ni_exposure =
				new MuiNumInput(this, frases, "Controlled Exposure", null,
					new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(
						1. / adjstate.camclock, Math.pow(2, 16) * Math.pow(2, 7)
							/ adjstate.camclock),
					new MoiStrDblTime(102, 3, MuiStyle1.intWidth,
						7, 1,
						1), new MoiIncDecDbl(1),
					MuiStyle1.intWidth, -1069481952);
			ni_exposure
				.setTip(
					frases,
					"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
			lst_expcontrol =
				new MuiListInput(this, new RefIntVar(adjstate.expcontrol),
					frases, "Exposure Control", MuiStyle1.intWidth, true,
					32);
			lst_expcontrol.addItem(frases, "Enabled", 'e');
			lst_expcontrol.addItem(frases, "Disabled", 'd');
			lst_expcontrol.fixVar();
			lst_expcontrol
				.setTip(
					frases,
					"When Enabled, exposure control is implemented by sending the camera a pair of control pulses; the interval between pulses is set by Controlled Exposure. The maximum line rate is decreased when this option is Enabled.");
			lst_vertinput =
				new MuiListInput(this, new RefIntVar(adjstate.vertinput), frases,
					"V Drive", MuiStyle1.intWidth, true, 32);
			lst_vertinput.addItem(frases, "Mastered", 'm');
			lst_vertinput.addItem(frases, "Slaved", 's');
			lst_vertinput.fixVar();
			lst_vertinput
				.setTip(
					frases,
					"Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

			ni_camclock =
				new MuiNumInput(this, frases, "Camera Clock Is:", null,
					new RefDblVar(adjstate.camclock),
					new MoiConstraintDblFreq(1, 100), new MoiStrDblFreq(102,
						3, MuiStyle1.intWidth, 1048576,
						1048576, 1048576),
					new MoiIncDecDbl(20), MuiStyle1.intWidth, -1069481952);
			ni_camclock
				.setTip(
					frases,
					"The camera's current pixel clock frequency. This does not change the frequency, but must be set to advise software of the camera's current frequency.");

			ni_linerate =
				new MuiNumInput(
					this,
					frases,
					"Controlled Line Rate",
					null,
					new RefDblVar(adjstate.linerate),
					new MoiConstraintDblFreq(0.003, 18000),
					new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
						786438, 262144,
						262144), new MoiIncDecDbl(10),
					MuiStyle1.intWidth, -1069481952);
			ni_linerate
				.setTip(
					frases,
					"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

			ni_ydim =
				new MuiNumInput(this, frases, "Lines per Image", null,
					new RefIntVar(adjstate.ydim), new MoiConstraintLong(
						1, (1 << 31) - 1), new MoiStrLong(10),
					new MoiIncDecLong(1), MuiStyle1.intWidth,
		       4259872);
			ni_ydim
				.setTip(frases,
					"The number of consecutive camera lines that are collected and thus the height of the image.");

			// Only the second code of each case pair gets the tip button; for the other codes
			// btn_std stays null, and both the layout and muiAction check for that.
			if (submodel == 11013 || submodel == 11014 || submodel == 11015)
			{
				btn_std = new MuiStdBtn(this, 512, 64);
			}

			// Must run after ni_linerate exists because it replaces that widget's constraints; it
			// also overwrites camclock, pixperchanel and sensorsize in adjstate, including any
			// restored values.
			initModelAndWidgets();
			// A null source pulls every widget's current value into adjstate before the enable
			// states are computed.
			getMuiInput(null);
			setMuiDisable(camstate);

			MuiBoxN pan_frameratewt =
				new MuiBoxN(frases, "Exposure & Rate", new GridBagLayout(),
					3407872);
			AwtX.gridBagAdd(pan_frameratewt, 1, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_exposure);
			AwtX.gridBagAdd(pan_frameratewt, 1, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_linerate);
			AwtX.gridBagAdd(pan_frameratewt, 1, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_triggerinput);
			AwtX.gridBagAdd(pan_frameratewt, 1, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_vertinput);
			AwtX.gridBagAdd(pan_frameratewt, 1, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, lst_expcontrol);
			AwtX.gridBagAdd(pan_frameratewt, 1, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST, ni_camclock);
			AwtX.gridBagAdd(pan_frameratewt, 0, GridBagConstraints.RELATIVE,
				2, 1, GridBagConstraints.EAST, dox_mode, MuiStyle
					.getScaledVerticalInsets(50));
			if (btn_std != null) {
				AwtX.gridBagAdd(pan_frameratewt, 0,
					1, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);
			}

			MuiBoxN pan_samples =
				new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
			{
				AwtX.gridBagAdd(pan_samples, 0, GridBagConstraints.RELATIVE, 1, 1,
					GridBagConstraints.EAST, ni_ydim);
			}

			// card0 holds the Buf, Exp and Res pages and sits inside the Capt page of card;
			// setMuiDisable switches pages by these names.
			card0 = new MuiCard(393216);
			card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
			card0.addCard(frases, "Exp", "Capt Exp", pan_frameratewt);
			card0.addCard(frases, "Res", "Capt Res", pan_samples);
			card = new MuiCard(1310720);
			card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
				new MuiBorderPanel(null, null, card0, null, box_live)));
			card.addCard(frases, "Preset", pan_saved);

			swingSetLayout(new BorderLayout());
			swingAdd(BorderLayout.WEST, new MuiBox1(siobj == null
				? kpx.getBoardName() : kpx.modelName(kpx.getConfModel(siobj
				.getUnitID()), true), card));

			pack();
			setVisible(true);
			super.setHooks();
			break;
		}
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Stores a clone rather than adjstate itself, so the kept snapshot is a separate object from
	 * the working state, then lets the superclass tear down.
	 */
	public void dispose() {
		PIXCIDXXTakenakaTL7450Parms.keeper.adjstate[getUnitID()] =
			(PIXCIDXXTakenakaTL7450State) adjstate.clone();
		super.dispose();
	}

	public static int getAdjustPanelType() {
		return TYPECAMERACUSTOM;
	}

	/**
	 * muiAction calls this with the widget that fired and the constructor calls it with null;
	 * adjstate is filled first so the superclass sees current values.
	 */
	void getMuiInput(Object mui) {

		adjstate.linemode = dox_mode.getTheVar().get();

		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();

		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.camclock = ((RefDbl) ni_camclock.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.expcontrol = lst_expcontrol.getTheVar().get();

		super.getMuiInput(mui);
	}

	/**
	 * Reverse of getMuiInput: pushes adjstate into every widget, then lets the superclass refresh
	 * its own widgets.
	 */
	void setMuiInput() {
		ni_ydim.updateVar(adjstate.ydim);
		dox_mode.updateVar(adjstate.linemode);

		ni_exposure.updateVar(adjstate.exposure);
		ni_linerate.updateVar(adjstate.linerate);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		lst_expcontrol.updateVar(adjstate.expcontrol);

		ni_camclock.updateVar(adjstate.camclock);
		super.setMuiInput();
	}

	/**
	 * Each submodel pair shares one setup: the same line-rate range and camclock 40, differing
	 * only in pixperchanel and sensorsize. sensorsize sets ratecalc's minimum row time; for
	 * example, 7664 gives 3832 clocks, which is 95.8 µs at 40 MHz.
	 */
	private void initModelAndWidgets() {

		switch (submodel) {
		case 2565:
		case 11013:
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(250.0,
				7518.796992481202));
			adjstate.pixperchanel = 7448;
			adjstate.camclock = 40.;
			adjstate.sensorsize = 7664;
			break;
		case 2566:
		case 11014:
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(250.0,
				7518.796992481202));
			adjstate.pixperchanel = 5148;
			adjstate.camclock = 40.;
			adjstate.sensorsize = 5364;
			break;
		case 2567:
		case 11015:
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(250.0,
				7518.796992481202));
			adjstate.pixperchanel = 2048;
			adjstate.camclock = 40.;
			adjstate.sensorsize = 2262;
			break;
		default:
			throw new IllegalArgumentException();
		}

	}

	/**
	 * Enables dox_mode only when V Drive is 'm', Controlled Exposure only when expcontrol is 'e',
	 * and the line rate only when the trigger input is 'n'; the trigger list is always enabled.
	 * The earlier active flags are read first so that a control that has just turned on can be
	 * detected.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
		boolean linerate = ni_linerate.getActive();
		boolean triginput = lst_triggerinput.getActive();
		boolean exposure = ni_exposure.getActive();
		dox_mode.getActive();
		dox_mode.setActive(adjstate.vertinput == 'm', 0);
		ni_exposure.setActive(adjstate.expcontrol == 'e', 0);
		ni_linerate.setActive(adjstate.triginput == 'n', 0);
		lst_triggerinput.setActive(true, 0);
		// When a control has just turned on, try to bring its page forward. The null check skips
		// this until the cards exist, and an IllegalArgumentException from setCard is ignored so
		// the superclass update still runs.
		if ((!linerate && ni_linerate.getActive())
			|| (!triginput && lst_triggerinput.getActive())
			|| (!exposure && ni_exposure.getActive())
			|| (!linerate && dox_mode.getActive()))
		{
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (IllegalArgumentException ie) {
			}
		}

		super.setMuiDisable(camstate, vidstate);

	}

	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
		super.setMuiConstraints(camstate, vidstate);
	}

	/**
	 * Decodes the board registers into adjstate as the inverse of ratecalc: both tick counts are
	 * scaled by the tick period and 2^multiplier, giving exposure in microseconds and line rate as
	 * the reciprocal of the full line period.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		adjstate.linemode = 'c';
		// PRINC bits 7-9 hold the period multiplier exponent
		int PRINPeriodMultiplier =
			(vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		// Each tick is four camera clocks: at camclock 40 this is 4/40e6 s = 100 ns.
		double clockPeriod = 4. / (adjstate.camclock * 1000000.);
		// Masking with 0xFFFF reads the counts as unsigned: ratecalc stores 50000 as the short
		// -15536, and -15536 & 0xFFFF gives 50000 again.
		int exSyncTics =
			((int) vidstate.xcdxxformat.exsync) & ((1 << 16) - 1);
		int prTics = ((int) vidstate.xcdxxformat.prin) & ((1 << 16) - 1);

		double exSyncSecs =
			((double) exSyncTics) * clockPeriod
				* Math.pow(2., (double) PRINPeriodMultiplier);
		double prSecs =
			((double) prTics) * clockPeriod
				* Math.pow(2, (double) PRINPeriodMultiplier);

		// Trace: exsync 1000, prin 1000, multiplier 0 and camclock 40 give exSyncSecs 1e-4, so
		// exposure is 100 and linerate is 1/(2e-4) = 5000.
		adjstate.exposure = exSyncSecs * 1000000.0;
		adjstate.linerate = 1. / (exSyncSecs + prSecs);

		// Camera Mode Bits
		switch (vidstate.xcdxxformat.PRINC & 0x8000) {
		case 0:
			adjstate.vertinput = 's';
			break;
		case 0x8000:
			adjstate.vertinput = 'm';
			break;
		default:
			break;
		}

		// Trigger Bits
		switch (vidstate.xcdxxformat.PRINC & 0x11)
		{
		case 0:
		case 0x10:
			adjstate.triginput = 'n';
			break;
		case 0x01:
			adjstate.triginput = '+';
			break;
		case 0x11:
			adjstate.triginput = '-';
			break;
		default:
			break;
		}

		// An async snap is recognised only in mastered mode, mirroring the encoder, which sets
		// MWETS 0x200 only when PRINC 0x8000 is set.
		if (adjstate.vertinput == 'm'
			&& (vidstate.xcdxxformat.MWETS & 0x200) != 0)
			adjstate.linemode = 's';

		adjstate.ydim = vidstate.vidres.y.datsamples;

		framemode(vidstate);
		super.formatToCameraAndWidgets(camstate, vidstate);
	}

	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		super.cameraToFormatAndWidgets(camstate, vidstate);
	}

	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
		Object mui)
	{
		// PRINC is rebuilt from zero on each call, so every bit comes from adjstate; none of the
		// fixed bits set next fall in bits 7-9, which stay clear for the multiplier that ratecalc
		// ORs in.
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0;

		vidstate.xcdxxformat.PRINC |= 0x02;
		vidstate.xcdxxformat.PRINC |= 0x04;
		vidstate.xcdxxformat.PRINC |= 0x08;
		vidstate.xcdxxformat.PRINC |= 0x40;
		vidstate.xcdxxformat.PRINC |= 0x1000;
		vidstate.xcdxxformat.PRINC |= 0x8000;
		vidstate.xcdxxformat.PRINC &= ~0x4000;
		if (adjstate.expcontrol == 'e') {
			vidstate.xcdxxformat.PRINC |= 0x2000;
		}

		// Keeps exposure and line rate consistent depending on which widget changed. With exposure
		// control disabled, a new line rate sets exposure to half the period (5000 gives 100). A
		// new exposure sets the line rate to its reciprocal (100 gives 10000).
		if (mui == ni_linerate && adjstate.expcontrol == 'd') {
			adjstate.exposure = 1000000. / adjstate.linerate / 2.;
		}
		if (mui == ni_exposure) {
			adjstate.linerate = 1000000. / adjstate.exposure;
		}

		// Runs before the trigger and V Drive bits are applied; it only ORs bits 7-9 into PRINC,
		// so the bits written afterwards are unaffected.
		ratecalc(camstate, vidstate);

		switch (adjstate.triginput) {
		case '+':
			vidstate.xcdxxformat.PRINC |= 0x01;
			vidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case '-':
			vidstate.xcdxxformat.PRINC |= 0x01;
			vidstate.xcdxxformat.PRINC |= 0x10;
			break;
		case 'n':
			vidstate.xcdxxformat.PRINC &= ~0x01;
			break;
		default:
			break;
		}

		switch (adjstate.vertinput) {
		case 'm':
			vidstate.xcdxxformat.PRINC |= 0x8000;
			break;
		case 's':
			vidstate.xcdxxformat.PRINC &= ~0x8000;
			break;
		default:
			break;
		}

		// MWETS is also rebuilt from zero; it gets 0x200 only for an async snap in mastered mode,
		// which also zeroes voffset.
		vidstate.xcdxxformat.MWETS = 0;
		if ((vidstate.xcdxxformat.PRINC & 0x8000) != 0) {
		if (adjstate.linemode == 's') {
			vidstate.xcdxxformat.MWETS = 0x200;
			vidstate.vidformat.is.voffset = 0;
			}
		}

		vidstate.vidres.y.datsamples = adjstate.ydim;
		vidstate.vidres.y.vidsamples = adjstate.ydim;

		// Called after PRINC and MWETS are final; since 0x02 and 0x04 are always set here,
		// fieldperiodicity comes out as 1, or as 257 when MWETS has 0x200.
		framemode(vidstate);

		super.widgetsToCameraAndFormat(camstate, vidstate, mui);
	}

	/**
	 * Converts exposure in microseconds and line rate in Hz into 16-bit exsync and prin tick
	 * counts that share one power-of-two multiplier. Each period has a floor of rowTime. With the
	 * defaults (camclock 40, sensorsize 7664, exposure 100, linerate 5000) the tick is 100 ns,
	 * rowTime is 95.8 µs and prSecs is max(95.8, 200-100) = 100 µs, so exsync is 1000, prin is
	 * 1000 and the multiplier is 0.
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;

		int setupTime = adjstate.sensorsize / 2;
		int PRINPeriodMultiplier;
		double clockPeriod = 4 / (adjstate.camclock * 1000000.);
		double rowTime = setupTime / (adjstate.camclock * 1000000.);
		double exSyncSecs = adjstate.exposure / 1000000.;
		double prSecs =
			Math.max(rowTime, ((double) 1 / adjstate.linerate) - exSyncSecs);
		double maxPrTics, maxExSyncTics;
		maxExSyncTics = Math.max(rowTime, exSyncSecs) / clockPeriod;
		maxPrTics = prSecs / clockPeriod;

		// halve the tick counts until both fit in 16 bits
		for (PRINPeriodMultiplier = 0; PRINPeriodMultiplier < 7
			&& ((int) maxExSyncTics > ((1 << 16) - 1)
				|| (int) maxPrTics > ((1 << 16) - 1)); ++PRINPeriodMultiplier)
		{
			// Both counts share the multiplier, so the larger one decides: an exposure of 10000
			// needs 100000 ticks, which one halving brings to 50000 with multiplier 1.
			maxExSyncTics /= 2;
			maxPrTics /= 2;
		}
		// After seven halvings the counts are clamped to 65535, so longer periods are shortened to
		// the maximum rather than wrapped.
		if (PRINPeriodMultiplier >= 7) {
			PRINPeriodMultiplier = 7;
			maxExSyncTics = Math.min(maxExSyncTics, (double) ((1 << 16) - 1));
			maxPrTics = Math.min(maxPrTics, (double) ((1 << 16) - 1));
		}
		// 110 is 'n'; when any trigger edge is selected, the prin count is forced to 1.
		if (adjstate.triginput != 110) {
			maxPrTics = 1;
		}

		maxExSyncTics = Math.max(1, maxExSyncTics);
		maxPrTics = Math.max(1, maxPrTics);

		vidstate.xcdxxformat.PRINC |=
			PRINPeriodMultiplier << 7;
		// The short cast stores counts above 32767 as negative values; formatToCameraAndWidgets
		// masks them back to unsigned.
		vidstate.xcdxxformat.exsync = (short) maxExSyncTics;
		vidstate.xcdxxformat.prin = (short) maxPrTics;

	}

	/**
	 * fieldperiodicity is 2 when PRINC has 0x01 and 0x04 set with 0x02 clear, 1 when both 0x02 and
	 * 0x04 are set (257 if MWETS also has 0x200), and 4 otherwise.
	 */
	private void framemode(Kpxvidstate vidstate) {
		if ((vidstate.xcdxxformat.PRINC & 0x01) != 0
			&& (vidstate.xcdxxformat.PRINC & 0x02) == 0
			&& (vidstate.xcdxxformat.PRINC & 0x04) != 0)
		{
			vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if ((vidstate.xcdxxformat.PRINC & 0x02) != 0
			&& (vidstate.xcdxxformat.PRINC & 0x04) != 0)
		{
			vidstate.vidformat.is.fieldperiodicity = 1;
			if ((vidstate.xcdxxformat.MWETS & 0x200) != 0) {
				vidstate.vidformat.is.fieldperiodicity = 257;
			}
		}
		else {
			vidstate.vidformat.is.fieldperiodicity = 4;
		}
	}

	/**
	 * A report from the tip dialog only clears dlg_tip. A btn_std press with event 512 shows the
	 * existing dialog, or builds one from mesgTip wrapped at half the screen width, and returns
	 * without calling the superclass. Any other input widget refreshes adjstate before muiAction1
	 * runs.
	 */
	public void muiAction(Object source, Object event, Object extra) {

		// dlg_tip is read and replaced only inside synchronized (this) blocks.
		synchronized (this) {

			if (source instanceof MuiDialog && source == dlg_tip) {
				dlg_tip = null;
				return;
			}
		}

		if (btn_std != null && source.equals(btn_std)
			&& event instanceof Integer)
		{
			switch (((Integer)event).intValue()) {
			case 512:
				synchronized (this) {
					if (dlg_tip != null) {
						dlg_tip.setVisible(true);
					}
					else {
						Frase[] frases =
							Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.screenSize.width / 2, mesgTip);
						dlg_tip =
							MuiMesgDialog.makeMuiMesgDialog(MuiDialog
								.parentMuiWindowOf(this), this, false, new Frase(
								MuiDialog.parentMuiWindowOf(this).getTitle()),
								MuiDialog.parentMuiWindowOf(this)
									.getScriptTitle(), frases,
								MuiStyle.largeLabelFont());
					}
				}
				return;
			}
		}

		if (source instanceof MuiInput) {
			getMuiInput(source);
		}

		super.muiAction1(source, event);
	}

	/**
	 * Set in the constructor and shown in the dialog that btn_std opens.
	 */
	Frase mesgTip;
}
