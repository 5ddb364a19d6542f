/*
 * Builds a tabbed control panel for one camera model on a serial link and keeps the on-screen
 * widgets, a Cohu7700State and the camera in step. Widget edits flow through getMuiInput into the
 * state. setStateConstraints and setMuiConstraints then repair the state and the widget limits.
 * camUploadState sends the settings that differ from the previous state as short text commands.
 * camDownloadState parses query replies back into the state, and setMuiInput pushes state values
 * into the widgets. Timing limits come from infoLinePeriod and infoFrameRate, and the frame rate
 * depends on the AOI fields.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Adds gain, offset, mode, exposure, trigger and AOI widgets to the class-1 control; each override
 * handles its own fields and then calls the superclass version.
 */
class Cohu7700Control extends CohuClass1Control {

	/**
	 * Tab container; the name of its current card decides whether the exposure box is shown.
	 */
	MuiCard card;
	/**
	 * Keyed by boolean: false shows an empty panel, true shows the boxed exposure flip.
	 */
	MuiFlip flp_panexp;
	MuiNumInput ni_gain;
	MuiNumInput ni_offset;
	MuiListInput lst_captureMode;
	MuiListInput lst_exposureMode;
	MuiListInput lst_trigger;
	MuiNumInput ni_expLinePeriod;
	MuiNumInput ni_expFramePeriod;
	MuiNumInput ni_aoiTop;
	MuiNumInput ni_aoiHeight;
	/**
	 * Keyed by exposure mode code: 102 shows the frame-exposure panel, 108 the line-exposure
	 * panel, and 120 an empty panel.
	 */
	MuiFlip flp_exp;

	public Cohu7700Control(MuiInputee inputee, Cohu7700State js, SerialControlParms sp,
			String audFileCmd, String audFileStat, SerialControl rs232obj, int flags) {
		super(inputee, js, sp, audFileCmd, audFileStat, rs232obj);
		MoiFrases cmu = new MoiFrases(getClass());

		String toolTip1 = "Identification, as reported by the camera.";
		String toolTip2 = "Status, as reported by the camera.";
		String toolTip3 = "See the Cohu camera's manual for more information.";
		String toolTip4 = "Adjustment of the camera's operating mode.";

		// gain & offset...

		ni_gain = new MuiNumInput(this, cmu, "Gain", null, new RefIntVar(js.gain),
				new MoiConstraintLong(0L, 320L, 'i', 321), new MoiStrLong(10),
				new MoiIncDecLong(5), MuiStyle.intWidth, -732889088);
		ni_gain.setTip(cmu, toolTip4 + "  " + toolTip3);
		// Offset is an integer range of 0 to 1023 and gain one of 0 to 320; both step by 5.
		ni_offset = new MuiNumInput(this, cmu, "Offset", null, new RefIntVar(js.offset),
				new MoiConstraintLong(0L, 1023L, 'i', 1024), new MoiStrLong(10),
				new MoiIncDecLong(5), MuiStyle.intWidth, -732889088);
		ni_offset.setTip(cmu, toolTip4 + "  " + toolTip3);

		// capture mode...

		lst_captureMode = new MuiListInput(this, new RefIntVar(js.captureMode), cmu, "Capture Mode",
				MuiStyle.intWidth, true, 0);
		// These item values are the codes stored in captureMode everywhere else in the class: 99
		// continuous, 18 asynchronous snap, 0 synchronous snap.
		lst_captureMode.addItem(cmu, "Continuous", 99);
		lst_captureMode.addItem(cmu, "Snap - Async.", 18);
		lst_captureMode.addItem(cmu, "Snap - Synch.", 0);
		lst_captureMode.fixVar();
		lst_captureMode.setTip(cmu, toolTip4 + "  " + toolTip3);

		// integration mode, period (shutter)...

		lst_exposureMode = new MuiListInput(this, new RefIntVar(js.exposureMode), cmu, "Exposure Mode",
				MuiStyle.intWidth, true, 0);
		// The codes 120, 108 and 102 also key flp_exp and choose which command camUploadState
		// builds.
		lst_exposureMode.addItem(cmu, "External", 120);
		lst_exposureMode.addItem(cmu, "High Speed", 108);
		lst_exposureMode.addItem(cmu, "Low Speed", 102);
		lst_exposureMode.fixVar();
		lst_exposureMode.setTip(cmu, toolTip4 + "  " + toolTip3);

		// Frame exposure runs from one frame period to 65000 frame periods and steps by one frame
		// period; at full frame that is 1008 * 0.0331 = 33.3648 up to about 2,168,712.
		ni_expFramePeriod = new MuiNumInput(this, cmu, "Shutter", "Frame Exposure",
				new RefDblVar(js.expFramePeriod),
				new MoiConstraintDblTime(1000.0/infoFrameRate(js), 65000.0*1000.0/infoFrameRate(js), 'i', 5000),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 4, 2), new MoiIncDecDbl(1000.0/infoFrameRate(js)),
				MuiStyle.intWidth, -732889088);
		ni_expFramePeriod.setTip(cmu, toolTip4 + "  " + toolTip3);
		// Line exposure starts at one line period, 1324 / 40000 = 0.0331, and steps by that
		// amount; setMuiConstraints later narrows the upper bound from 65000 line periods to one
		// frame period.
		ni_expLinePeriod = new MuiNumInput(this, cmu, "Shutter", "Line Exposure",
				new RefDblVar(js.expLinePeriod),
				new MoiConstraintDblTime(infoLinePeriod(js), 65000.0*infoLinePeriod(js), 'i', 5000),
				new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(infoLinePeriod(js)),
				MuiStyle.intWidth, -732889088);
		ni_expLinePeriod.setTip(cmu, toolTip4 + "  " + toolTip3);

		// external trigger...

		lst_trigger = new MuiListInput(this, new RefIntVar(js.trigger), cmu, "Trigger",
				MuiStyle.intWidth, true, 0);
		// camUploadState sends code 115 as T1,1 and any other value as T1,0.
		lst_trigger.addItem(cmu, "End of Snap", 101);
		lst_trigger.addItem(cmu, "Start of Snap", 115);
		lst_trigger.fixVar();
		lst_trigger.setTip(cmu, toolTip4 + "  " + toolTip3);

		// AOI...

		ni_aoiTop = new MuiNumInput(this, cmu, "Readout Top", null, new RefIntVar(js.aoiTop),
				new MoiConstraintLongMod(0, 1000, 4), new MoiStrLong(10),
				new MoiIncDecLong(4), MuiStyle.intWidth, -1069481984);
		// Top runs from 0 to 1000 and height from 4 to MAXHEIGHT (1004), both in steps of 4;
		// setStateConstraints keeps their sum within MAXHEIGHT.
		ni_aoiHeight = new MuiNumInput(this, cmu, "Readout Height", null, new RefIntVar(js.aoiHeight),
				new MoiConstraintLongMod(4, js.MAXHEIGHT, 4), new MoiStrLong(10),
				new MoiIncDecLong(4), MuiStyle.intWidth, -1069481984);
		ni_aoiTop.setTip(cmu, toolTip4 + "  " + toolTip3);
		ni_aoiHeight.setTip(cmu, toolTip4 + "  " + toolTip3);

		// initialization...

		getMuiInput(js, null);

		// chassis...

		MuiPanel panPort = new MuiPanel(new GridBagLayout());
		// The Port card holds only inherited widgets: serial parameters, control mode, retries,
		// logging and the export button.
		AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_retries);
		AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panPort, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));

		// Each exposure panel stacks its numeric field above its getScrollPot component, which is
		// stretched horizontally.
		MuiPanel panFTime = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panFTime, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, ni_expFramePeriod, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panFTime, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, ni_expFramePeriod.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel panLTime = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panLTime, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, ni_expLinePeriod, new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panLTime, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, ni_expLinePeriod.getScrollPot(), new Insets(0, 0, 0, 0));

		// The flip keys match the exposure mode codes, so setFlip(cjs.exposureMode) picks the
		// matching panel.
		flp_exp = new MuiFlip();
		flp_exp.addFlip(102, panFTime);
		flp_exp.addFlip(108, panLTime);
		flp_exp.addFlip(120, new MuiPanel());

		MuiPanel panGain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gain);
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_offset,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panGain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0, 0, 0, 0));

		MuiPanel panMode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_exposureMode);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_captureMode);
		AwtX.gridBagAdd(panMode, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_trigger);

		MuiPanel panAOI = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panAOI, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiTop);
		AwtX.gridBagAdd(panAOI, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);

		MuiPanel panStat = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panStat, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_firmwareDate);
		AwtX.gridBagAdd(panStat, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_firmwareRev);
		// The save and load buttons are added only when the superclass has created them.
		if (btn_save != null)
			AwtX.gridBagAdd(panStat, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load != null)
			AwtX.gridBagAdd(panStat, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL, btn_load);

		// showAndTell and setMuiDisable compare against these card names, for example Port.
		card = new MuiCard(this, 589824);
		card.addCard(cmu, "Port", "CamPort", panPort, "Communication");
		card.addCard(cmu, "Gain", "CamGain", panGain, "Gain & Offset");
		card.addCard(cmu, "Mode", "CamMode", panMode, "Timing & Mode");
		card.addCard(cmu, "AOI", "CamAOI", panAOI, "Area of Interest");
		card.addCard(cmu, "Stat", "CamStat", panStat, "Status");

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(cmu, "Exposure", flp_exp, 3407872, 0.5));

		// Tabs go at the top, the exposure box in the middle and the inherited status panel at the
		// bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		swingAdd("South", new MuiBox1(pan_status, 3407872));

		// Sets the timing limits and the exposure flip from the initial state; when the
		// NOSHOWANDTELL flag is set, the port is not opened here.
		setMuiConstraints(null, js);
		if ((flags & NOSHOWANDTELL) == 0)
			showAndTell();
	}

	/**
	 * Applies the enabled state, opens the serial port and, if the channel is then usable while
	 * the Port card is showing, moves to the Gain card and shows the exposure box; an
	 * IllegalArgumentException from the card calls is ignored.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		rs232open(true);
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * Snapshots the exposure flip first, then each card component from index 1 upward; it stops
	 * when getCardComponent throws IllegalArgumentException.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		snapSettings(rs, params, flp_panexp);

		// walk the cards until the card container runs out of them
		for (int i = 1; true; ++i)
			try {
				snapSettings(rs, params, card.getCardComponent(i));
			} catch (IllegalArgumentException e) {
				return;
			}
	}

	// disable all mui components that should not be activated...

	protected void setMuiDisable(CameraState state) {
		Cohu7700State cjs = (Cohu7700State)state;
		boolean cioo;
			cioo = isChannelOpenOrOffline();
		boolean cio = isChannelOpen();

		// Every camera widget is active only while the channel is open or offline.
		ni_gain.setActive(cioo,0);
		ni_offset.setActive(cioo,0);
		lst_captureMode.setActive(cioo,0);
		lst_exposureMode.setActive(cioo,0);
		ni_expLinePeriod.setActive(cioo,0);
		ni_expFramePeriod.setActive(cioo,0);
		lst_trigger.setActive(cioo,0);
		ni_aoiHeight.setActive(cioo,0);
		ni_aoiTop.setActive(cioo,0);

		try {
			// The exposure box is hidden on the Port card and shown on every other card.
			if (flp_panexp != null)
				flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException e) {}

		super.setMuiDisable(cjs);
	}

	// retrieve inputs from mui components...

	protected void getMuiInput(CameraState state, Object source) {
		Cohu7700State cjs = (Cohu7700State)state;
		// The camera fields are read only after lst_trigger has been assigned; before that, only
		// the superclass part runs.
		if (lst_trigger != null) {
			cjs.captureMode = lst_captureMode.getTheVar().get();
			cjs.exposureMode = lst_exposureMode.getTheVar().get();
			cjs.trigger = lst_trigger.getTheVar().get();
			cjs.expFramePeriod = ((RefDbl)ni_expFramePeriod.getTheVar()).get();
			cjs.expLinePeriod = ((RefDbl)ni_expLinePeriod.getTheVar()).get();
			cjs.gain = ((RefInt)ni_gain.getTheVar()).get();
			cjs.offset = ((RefInt)ni_offset.getTheVar()).get();
			cjs.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
			cjs.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		}
		super.getMuiInput(state, source);
	}

	// display inputs onto the mui components...

	protected void setMuiInput(CameraState state) {
		Cohu7700State cjs = (Cohu7700State)state;
		// This is the reverse of getMuiInput, writing each state field into its widget before the
		// superclass does the same for its own fields.
		ni_gain.updateVar(cjs.gain);
		ni_offset.updateVar(cjs.offset);
		lst_captureMode.updateVar(cjs.captureMode);
		lst_exposureMode.updateVar(cjs.exposureMode);
		ni_expLinePeriod.updateVar(cjs.expLinePeriod);
		ni_expFramePeriod.updateVar(cjs.expFramePeriod);
		lst_trigger.updateVar(cjs.trigger);
		ni_aoiHeight.updateVar(cjs.aoiHeight);
		ni_aoiTop.updateVar(cjs.aoiTop);

		super.setMuiInput(state);
	}

	// adjust mui constraints for consistency with existing state...

	protected void setMuiConstraints(Object src, CameraState state) {
		Cohu7700State cjs = (Cohu7700State)state;
		// Limits are rebuilt on a full refresh (src null) or when an AOI or mode widget changes,
		// because the frame rate behind them follows the AOI.
		if (src == null || src.equals(ni_aoiHeight) || src.equals(ni_aoiTop) ||
			src.equals(lst_captureMode) || src.equals(lst_exposureMode)) {

			// The limits depend on the frame rate, which depends on the AOI, so they are
			// recomputed when the AOI, capture mode or exposure mode changes. Line exposure runs from one line
			// period to one frame period. The state is clamped to the same range so it matches the
			// widget.
			double ltMin = 1.0*infoLinePeriod(cjs);
			// At full frame ltMax = 1000 / 29.97 ≈ 33.36, so line exposure spans 0.0331 to 33.36.
			double ltMax = 1000.0/infoFrameRate(cjs);
			ni_expLinePeriod.setConstraintsAndFix(new MoiConstraintDblTime(ltMin, ltMax, 'i', 5000));
			cjs.expLinePeriod = Math.min(ltMax, Math.max(ltMin, cjs.expLinePeriod));

			double ftMin = 1000.0 / infoFrameRate(cjs);
			double ftMax = 65000.0*1000.0/infoFrameRate(cjs);
			ni_expFramePeriod.setConstraintsAndFix(new MoiConstraintDblTime(ftMin, ftMax, 'i', 5000));
			cjs.expFramePeriod = Math.min(ftMax, Math.max(ftMin, cjs.expFramePeriod));
		}
		if ((src == null) || src.equals(lst_exposureMode)) {
			// Shows the exposure panel that matches the current mode code.
			flp_exp.setFlip(cjs.exposureMode);
		}
		super.setMuiConstraints(src, cjs);
	}

	// adjust state to conform to mui-irrepresentables...

	protected void setStateConstraints(Object src, CameraState state) {
		Cohu7700State cjs = (Cohu7700State)state;
		if (src == null || src == lst_captureMode) {
			// With continuous or synchronous snap capture, an external exposure setting is
			// replaced by high speed.
			if ((cjs.captureMode == 0 || cjs.captureMode == 99) &&
					cjs.exposureMode == 120)		// external invalid
				cjs.exposureMode = 108;			// to high speed

			// Both snap modes force the full-frame AOI.
			if (cjs.captureMode == 18 || cjs.captureMode == 0) {
				cjs.aoiTop = 0;
				cjs.aoiHeight = cjs.MAXHEIGHT;
			}
		}

		/* Top and height depend on each other: correcting one may push the other
		out of range, so the checks are made in two passes. */

		for (int i = 0; i < 2; i++) {

			// AOI: that the bottom line doesn't exceed the physical limit.

			if (src == ni_aoiTop || i > 0)
				if ((cjs.aoiTop + cjs.aoiHeight) > cjs.MAXHEIGHT)
					cjs.aoiHeight = cjs.MAXHEIGHT - cjs.aoiTop;

			// Example with MAXHEIGHT 1004, src ni_aoiTop, top 902 and height 200: the first check
			// cuts height to 102, rounding gives top 900 and height 100, and the second pass finds
			// 1000 within range.
			if (src == ni_aoiHeight || i > 0)
				if ((cjs.aoiTop + cjs.aoiHeight) > cjs.MAXHEIGHT)
					cjs.aoiTop = cjs.MAXHEIGHT - cjs.aoiHeight;
			// Height never goes below 4; if that lifts the sum above MAXHEIGHT, top is moved up
			// instead.
			cjs.aoiHeight = Math.max(4, cjs.aoiHeight);
			if ((cjs.aoiTop + cjs.aoiHeight) > cjs.MAXHEIGHT)
				cjs.aoiTop = cjs.MAXHEIGHT - cjs.aoiHeight;
			// Rounding down to multiples of 4 only shrinks the values, so the sum stays within
			// MAXHEIGHT (1004 is itself a multiple of 4).
			cjs.aoiTop = 4 * (cjs.aoiTop / 4);
			cjs.aoiHeight = 4 * (cjs.aoiHeight / 4);
		}
		// This runs after the AOI loop, so external exposure always ends in asynchronous snap with
		// a full-frame AOI.
		if (((src == null) || (src == lst_exposureMode)) &&
				(cjs.exposureMode == 120)) {			// ext. --> async. snap
			cjs.captureMode = 18;
			cjs.aoiTop = 0;
			cjs.aoiHeight = cjs.MAXHEIGHT;
		}

		super.setStateConstraints(src, cjs);
	}

	protected void camReset(boolean hard)
	throws SerialControlException {
		super.camReset(hard);
	}

	protected void camInit(OutputStream out, boolean power)
	throws SerialControlException {
		try {
			// Sends P3,1 before the superclass initialisation; a failure is swallowed so
			// initialisation still goes on.
			xmt(out, "P3,1");
		}
		catch(SerialControlException e) {};
		super.camInit(out, power);
	}

	/**
	 * Sends each setting group only when there is no old state (jsOld null) or one of the group's
	 * fields differs; with a null old state every group is sent.
	 */
	protected int camUploadState(OutputStream out, CameraState newstate, CameraState oldstate)
	throws SerialControlException {
		Cohu7700State js = (Cohu7700State)newstate;
		Cohu7700State jsOld = (Cohu7700State)oldstate;
		double infoLinePeriod;

	// capture mode...

		if ((jsOld == null) || (js.captureMode != jsOld.captureMode)) {
			// Capture codes other than 99, 18 and 0 send nothing.
			switch (js.captureMode) {
				case 99:
					xmt(out, "C0");
					break;
				case 18:
					xmt(out, "C1");
					break;
				case 0:
					xmt(out, "C2");
					break;
			}
		}

	// exposure mode...

		if ((jsOld == null) || (js.exposureMode != jsOld.exposureMode) ||
								(js.expLinePeriod !=jsOld.expLinePeriod) ||
								(js.expFramePeriod !=jsOld.expFramePeriod)) {
			infoLinePeriod = infoLinePeriod(js);
			switch (js.exposureMode) {
				case 102:
					// Low speed sends a count of line periods when it fits in 65000, for example
					// 10 / 0.0331 rounds to 302, giving E3,302; longer exposures are sent as a
					// count of frame periods with E1.
					if (IntX.round(js.expFramePeriod / infoLinePeriod) <= 65000L)
						xmt(out, "E3," + IntX.round(js.expFramePeriod / infoLinePeriod));
					else
						xmt(out, "E1," + IntX.round(js.expFramePeriod * infoFrameRate(js) / 1000.0));
					break;
				case 108:
					// High speed sends the line exposure as a count of line periods: 1.0 / 0.0331
					// rounds to 30, giving E3,30.
					xmt(out, "E3," + IntX.round(js.expLinePeriod / infoLinePeriod(js)));
					break;
				case 120: // external
					xmt(out, "E0");
					break;
			}
		}

	// AOI...

		if ((jsOld == null) || (js.aoiTop != jsOld.aoiTop) || (js.aoiHeight != jsOld.aoiHeight)) {
			// F1 carries the bottom line, top plus height: top 900 and height 100 send F0,900 and
			// F1,1000.
			xmt(out, "F0," + js.aoiTop);
			xmt(out, "F1," + (js.aoiTop + js.aoiHeight));
		}

	// gain & offset...

		if ((jsOld == null) || (js.gain != jsOld.gain) ||
								(js.offset != jsOld.offset)) {
			xmt(out, "B0," + js.offset);
			xmt(out, "B1," + js.gain);
		}

	// external trigger...

		if ((jsOld == null) || (js.trigger != jsOld.trigger))
			xmt(out, "T1," + (js.trigger == 115 ? "1" : "0"));
		// T0 is sent on every upload, whether or not any setting changed.
		xmt(out, "T0");

		return super.camUploadState(out, js, jsOld);
	}

	/**
	 * Reads offset and gain, the AOI and the capture mode from query replies; the other fields
	 * keep their current values.
	 */
	protected void camDownloadState(CameraState state)
	throws SerialControlException {
		Cohu7700State js = (Cohu7700State)state;
		byte[] res;
		StringTokenizer st;
		int h;
		try {

			res = query("b");
			st = new StringTokenizer(new String(res), ",");
			if (st.hasMoreTokens())
				js.offset = Integer.parseInt(st.nextToken());
			if (st.hasMoreTokens())
				js.gain = Integer.parseInt(st.nextToken());

			res = query("f");
			st = new StringTokenizer(new String(res), ",");
			if (st.hasMoreTokens())
				js.aoiTop = Integer.parseInt(st.nextToken());
			if (st.hasMoreTokens()) {
				h = Integer.parseInt(st.nextToken());
				// A bottom of 0 is read as MAXHEIGHT, so the height becomes MAXHEIGHT minus top,
				// the inverse of the F1 value sent on upload.
				if (h == 0)
					h = js.MAXHEIGHT;
				js.aoiHeight = h - js.aoiTop;
			}

			res = query("c");
			st = new StringTokenizer(new String(res), ",");
			if (st.hasMoreTokens())
				switch(Integer.parseInt(st.nextToken())) {
					case 0:
						js.captureMode = 99;
						break;
					case 1:
						js.captureMode = 18;
						break;
					case 2:
						js.captureMode = 0;
						break;
				}
		}

		catch (NumberFormatException e) {
			// A reply that is not a number is reported as a bad-response SerialControlException
			// with code -15.
			throw new SerialControlException(-15,
					errorMessage(SerialControlException.mesgBadResponse, "", ""));
		}
		catch (SerialControlException e) {
			throw e;
		}

		super.camDownloadState(js);
	}

	/**
	 * A card change only refreshes the enabled state and exposure box; an input widget event first
	 * copies widget values into the state before the superclass handles it.
	 */
	public void muiAction(Object src, Object event, Object arg) {
		if (src == card) {
			setMuiDisable(state);
			return;
		}
		if (src instanceof MuiInput)
			getMuiInput(src);
		super.muiAction1(src, event);
	}

	/**
	 * Computes the line period from the sensor width plus 320 over 40000: (1004 + 320) / 40000 =
	 * 0.0331.
	 */
	static double infoLinePeriod(Cohu7700State js) {
		return (js.MAXWIDTH+320) * (1.0/40000.0);
	}
	/**
	 * At full frame the rate is 1000 / (1008 * 0.0331) ≈ 29.97; for a partial AOI it uses the
	 * height plus a quarter of the skipped lines, for example height 500 gives 1000 / (0.0332 *
	 * (500 + 126)) ≈ 48.1.
	 */
	static double infoFrameRate(Cohu7700State js) {
		return (js.aoiTop == 0 && js.aoiHeight == js.MAXHEIGHT) ?
				(1000.0 / ((js.MAXHEIGHT+4) * infoLinePeriod(js))) :
				(1000.0 / (0.0332 * (js.aoiHeight + (js.MAXHEIGHT-js.aoiHeight)/4)));
	}

}
