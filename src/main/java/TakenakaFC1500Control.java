/*
 * Builds the control panel for a Takenaka FC1500 camera and moves settings between its widgets, a
 * TakenakaFC1500State and the camera's serial link. The constructor creates one input per state
 * field, groups them onto four cards plus a flip panel for exposure, and unless told otherwise
 * ends with showAndTell, which opens the serial channel. getMuiInput and setMuiInput copy values
 * between widgets and state, while setStateConstraints and setMuiConstraints keep binning,
 * decimation and shutter period consistent. camDownloadState reads the camera with the RS, RG and
 * RA queries, and camUploadState writes only the command groups whose fields differ from a cached
 * state.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

class TakenakaFC1500Control extends TakenakaClass1Control {

	MuiCard card;
	/**
	 * Shows either an empty panel or the Exposure box; showAndTell and setMuiDisable choose which
	 * from the current card.
	 */
	MuiFlip flp_panexp;

	MuiListInput lst_shutterMode, lst_shutterRange;
	MuiListInput lst_binning, lst_decimation;
	MuiNumInput ni_shutterPeriod, ni_gain;
	MuiNumInput ni_whiteclip, ni_setup, ni_offset;
	MuiOnInput on_fixedad;

	//----------------------------------------------------------------

	public TakenakaFC1500Control(MuiInputee parent,
		TakenakaFC1500State inputState,
		SerialControlParms parms, String camName,
		String camSpec, int camFlags) {

		super(parent, inputState, parms, camName, camSpec);

		MoiFrases frases = new MoiFrases(getClass());
		String mesgID = "Identification, as reported by the camera.";
		String mesgST = "Status, as reported by the camera.";
		String mesgPO = "See the Takenaka camera's manual for more information.";
		String mesgCM = "Adjustment of the camera's operating mode.";

		// Items store the character code of the mode letter, the same letter parseRS reads and
		// camUploadState sends.
		lst_shutterMode = new MuiListInput(this,
			new RefIntVar(inputState.shutterMode), frases, "Shutter Mode",
			MuiStyle.intWidth, true, 0);
		lst_shutterMode.addItem(frases, "Internal", (int) 'M');
		lst_shutterMode.addItem(frases, "Async Reset", (int) 'A');
		lst_shutterMode.fixVar();
		lst_shutterMode.setTip(frases, mesgCM + "  " + mesgPO);

		lst_shutterRange = new MuiListInput(this,
			new RefIntVar(inputState.shutterRange), frases, "Shutter Range",
			MuiStyle.intWidth, true, 0);
		// Only the 'H' range is offered here, although parseRS also accepts 'L' from the camera
		// and the period math handles both.
		lst_shutterRange.addItem(frases, "High Speed", (int) 'H');
		lst_shutterRange.fixVar();
		lst_shutterRange.setTip(frases, mesgCM + "  " + mesgPO);

		// These limits are provisional: setMuiConstraints replaces them with a range derived from
		// the line or frame period.
		ni_shutterPeriod = new MuiNumInput(this, frases, "Shutter/Exposure", null,
			new RefDblVar(inputState.shutterPeriod),
			new MoiConstraintDblTime(1.0, 10000.0, 'i', 65536),
			new MoiStrDblTime(102, 3,
				MuiStyle.intWidth, 6, 2, 2),
			new MoiIncDecDbl(10.0),
			MuiStyle.intWidth, -732889088);
		ni_shutterPeriod.setTip(frases, mesgCM + "  " + mesgPO);

		ni_gain = new MuiNumInput(this, frases, "Gain", null,
			new RefIntVar(inputState.gain),
			new MoiConstraintLong(0, 255, 'i', 256),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, -732889088);
		ni_gain.setTip(frases, mesgCM + "  " + mesgPO);

		ni_whiteclip = new MuiNumInput(this, frases, "White Clip", null,
			new RefIntVar(inputState.whiteclip),
			new MoiConstraintLong(0, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, -1069481984);
		ni_whiteclip.setTip(frases, mesgCM + "  " + mesgPO);

		ni_setup = new MuiNumInput(this, frases, "Set Up",
			null, new RefIntVar(inputState.setup),
			new MoiConstraintLong(0, 255),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, -1069481984);
		ni_setup.setTip(frases, mesgCM + "  " + mesgPO);

		ni_offset = new MuiNumInput(this, frases, "Offset",
			null, new RefIntVar(inputState.offset),
			new MoiConstraintLong(0, 255, 'i', 256),
			new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle.intWidth, -732889088);
		ni_offset.setTip(frases, mesgCM + "  " + mesgPO);

		lst_decimation = new MuiListInput(this,
			new RefIntVar(inputState.decimation), frases, "Decimation",
			MuiStyle.intWidth, true, 0);
		// Values pack the first factor into the high byte and the second into the low byte, so 1 ×
		// 1 is 257 and 1 × 4 is 260; infoFramePeriod, parseRS and camUploadState test these packed
		// numbers.
		lst_decimation.addItem(frases, "1 \u00d7 1", (1 << 8) | 1);
		lst_decimation.addItem(frases, "1 \u00d7 4", (1 << 8) | 4);
		lst_decimation.fixVar();
		lst_decimation.setTip(frases, mesgCM + "  " + mesgPO);

		lst_binning = new MuiListInput(this,
			new RefIntVar(inputState.binning), frases, "Binning",
			MuiStyle.intWidth, true, 0);
		// 1 × 2 packs to 258, which camUploadState sends as scan letter D.
		lst_binning.addItem(frases, "1 \u00d7 1", (1 << 8) | 1);
		lst_binning.addItem(frases, "1 \u00d7 2", (1 << 8) | 2);
		lst_binning.fixVar();
		lst_binning.setTip(frases, mesgCM + "  " + mesgPO);

		// Copies the freshly built widget values into inputState before the panels are laid out.
		getMuiInput(inputState, null);
		MuiPanel pan_comm = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1,
			GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_logging,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_comm, 0, -1, 1, 1,
			GridBagConstraints.EAST, btn_exportCommands,
			MuiStyle.getScaledVerticalInsets(25));

		MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1,
			GridBagConstraints.EAST, ni_shutterPeriod,
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_exposure, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_shutterPeriod.getScrollPot(),
			new Insets(0, 0, 0, 0));

		MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1,
			GridBagConstraints.EAST, ni_gain,
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_gain.getScrollPot(),
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1,
			GridBagConstraints.EAST, ni_offset,
			new Insets(0, 0, 0, 0));
		AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_offset.getScrollPot(),
			new Insets(0, 0, 0, 0));

		MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_shutterMode);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_decimation);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_binning);
		AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_shutterRange);

		MuiPanel pan_stat = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan_stat, 0, -1, 1, 1,
			GridBagConstraints.EAST, txt_version);
		// The inherited load and save buttons may be absent, so each is added only when present.
		if (btn_load != null) {
			AwtX.gridBagAdd(pan_stat, 0, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_load);
		}
		if (btn_save != null) {
			AwtX.gridBagAdd(pan_stat, 0, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				btn_save);
		}
		card = new MuiCard(this, 589824);
		
		// The first argument is the card name that showAndTell and setMuiDisable compare against,
		// such as Port.
		card.addCard(frases, "Port", "CamPort", pan_comm, "Communication");
		card.addCard(frases, "Gain", "CamGain", pan_gain, "Gain & Offset");
		card.addCard(frases, "Mode", "CamMode", pan_mode, "Timing & Mode");
		card.addCard(frases, "Stat", "CamStat", pan_stat, "Status");

		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false, new MuiPanel());
		flp_panexp.addFlip(true, new MuiBox1(frases,
			"Exposure", pan_exposure, 3407872, 0.5));

		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		swingAdd("Center", flp_panexp);
		// The status box is left out when bit 0x4000 of camFlags is set.
		if ((camFlags & 0x4000) == 0) {
			swingAdd("South", new MuiBox1(pan_status, 3407872));
		}
		// With NOSHOWANDTELL set, the serial channel is not opened and no card is switched here.
		if ((camFlags & NOSHOWANDTELL) == 0) {
			showAndTell();
		}
	}

	//----------------------------------------------------------------

	protected void harvestCameraSettings(RefString mesg, Object[] cmds) {
		// Collects settings from the exposure panel first, then from each card starting at index
		// 1; the loop ends when getCardComponent throws IllegalArgumentException for an index past
		// the last card.
		snapSettings(mesg, cmds, flp_panexp);
		int cx = 1;
		try {
			while (true) {
				snapSettings(mesg, cmds, card.getCardComponent(cx++));
			}
		} catch (IllegalArgumentException iax) {
		}
	}

	//----------------------------------------------------------------

	public void showAndTell() {
		// Refreshes which inputs are enabled, then opens the serial port; if the channel is usable
		// or offline and the Port card is still showing, it moves to the Gain card and reveals the
		// Exposure box. An IllegalArgumentException from the card lookup is ignored.
		setMuiDisable(state);
		rs232open(true);
		try {
			if (isChannelOpenOrOffline() &&
				card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException ix) {
		}
	}

	//----------------------------------------------------------------

	public void muiAction(Object actor, Object arg1, Object arg2) {
		// A card switch only needs the enabled state and the exposure flip refreshed, so it
		// returns before any input is read.
		if (actor == card) {
			setMuiDisable(state);
			return;
		}
		// An input widget has its value copied into state before the superclass handles the
		// action.
		if (actor instanceof MuiInput) {
			getMuiInput(actor);
		}
		super.muiAction1(actor, arg1);
	}

	//----------------------------------------------------------------

	static double infoLinePeriod(TakenakaFC1500State state) {
		// Constant and independent of state; it is the unit of one shutter count in range H.
		return (0.06146109791870373);
	}

	static double infoFramePeriod(TakenakaFC1500State state) {
		// Depends only on decimation: 257 (1 × 1) and 260 (1 × 4) have fixed values, and any other
		// value throws IllegalArgumentException, which then reaches setMuiConstraints, parseRS or
		// camUploadState whenever the range is not H.
		if (state.decimation == 257)
			return (65.45606928341947);
		else if (state.decimation == 260)
			return (17.270568515155748);
		else
			throw new IllegalArgumentException();
	}

	//----------------------------------------------------------------

	protected void setMuiConstraints(Object actor, CameraState inputState) {
		TakenakaFC1500State state = (TakenakaFC1500State) inputState;
		// The shutter counts in line periods in range H and in frame periods otherwise, from 1 to
		// 2047 units. For range H that is about 0.0615 to 125.81, so the default period of 100.0
		// passes unchanged.
		double framePeriod = (state.shutterRange == 'H' ?
			infoLinePeriod(state) : infoFramePeriod(state));
		ni_shutterPeriod.setConstraintsAndFix(new MoiConstraintDblTime(
			framePeriod, framePeriod * 2047.0, 'i', 2048));
		// Clamps the stored period into the same range, so the state stays inside the new limits
		// even if the widget held a value outside them.
		state.shutterPeriod =
			Math.min(framePeriod * 2047.0,
				Math.max(framePeriod, state.shutterPeriod));
		super.setMuiConstraints(actor, inputState);

	}

	//----------------------------------------------------------------

	protected void setStateConstraints(Object actor, CameraState inputState) {
		TakenakaFC1500State state = (TakenakaFC1500State) inputState;
		// Binning and decimation may not both differ from 1 × 1 (257). Whichever one the user
		// changed wins, and the other is reset to 257. With a null actor both checks run in order,
		// so binning is kept and decimation is reset.
		if (actor == null || actor.equals(lst_binning)) {
			if (state.binning != 257 && state.decimation != 257) {
				state.decimation = 257;
			}
		}
		if (actor == null || actor.equals(lst_decimation)) {
			if (state.decimation != 257 && state.binning != 257) {
				state.binning = 257;
			}
		}
		super.setStateConstraints(actor, state);
	}

	//----------------------------------------------------------------

	protected void setMuiDisable(CameraState inputState) {
		TakenakaFC1500State state = (TakenakaFC1500State) inputState;
		// Every camera input is active only while the serial channel is open or offline.
		boolean isrs232 = isChannelOpenOrOffline();
		isChannelOpen();
		lst_shutterMode.setActive(isrs232, 0);
		lst_shutterRange.setActive(isrs232, 0);
		ni_shutterPeriod.setActive(isrs232, 0);
		ni_gain.setActive(isrs232, 0);
		ni_whiteclip.setActive(isrs232, 0);
		ni_setup.setActive(isrs232, 0);
		ni_offset.setActive(isrs232, 0);
		lst_decimation.setActive(isrs232, 0);
		lst_binning.setActive(isrs232, 0);

		// The Exposure box is shown on every card except Port; a failed card-name lookup leaves
		// the flip as it was.
		try {
			flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
		} catch (IllegalArgumentException ix) {
		}
		super.setMuiDisable(state);
	}

	//----------------------------------------------------------------

	protected void getMuiInput(CameraState inputState, Object actor) {
		TakenakaFC1500State state = (TakenakaFC1500State) inputState;

		// Widgets are read only once lst_shutterMode exists; earlier calls pass the state straight
		// to the superclass.
		if (lst_shutterMode != null) {
			state.shutterMode = lst_shutterMode.getTheVar().get();
			state.shutterRange = lst_shutterRange.getTheVar().get();
			state.decimation = lst_decimation.getTheVar().get();
			state.binning = lst_binning.getTheVar().get();
			// The casts match the RefDblVar and RefIntVar holders given to each numeric input in
			// the constructor.
			state.shutterPeriod = ((RefDbl) ni_shutterPeriod.getTheVar()).get();
			state.gain = ((RefInt) ni_gain.getTheVar()).get();
			state.whiteclip = ((RefInt) ni_whiteclip.getTheVar()).get();
			state.setup = ((RefInt) ni_setup.getTheVar()).get();
			state.offset = ((RefInt) ni_offset.getTheVar()).get();
		}
		super.getMuiInput(state, actor);
	}

	//----------------------------------------------------------------

	protected void setMuiInput(CameraState inputState) {
		TakenakaFC1500State state = (TakenakaFC1500State) inputState;
		// Pushes each state field into its widget, the reverse of getMuiInput.
		lst_shutterMode.updateVar(state.shutterMode);
		lst_shutterRange.updateVar(state.shutterRange);
		lst_decimation.updateVar(state.decimation);
		lst_binning.updateVar(state.binning);
		ni_shutterPeriod.updateVar(state.shutterPeriod);
		ni_gain.updateVar(state.gain);
		ni_whiteclip.updateVar(state.whiteclip);
		ni_setup.updateVar(state.setup);
		ni_offset.updateVar(state.offset);
		super.setMuiInput(state);
	}

	//----------------------------------------------------------------

	protected void camReset(boolean hard) throws SerialControlException {
		super.camReset(hard);
	}

	//----------------------------------------------------------------

	protected void camDownloadID(CameraState inputState) throws SerialControlException {
		TakenakaFC1500State state = (TakenakaFC1500State) inputState;
		super.camDownloadID(state);
	}

	//----------------------------------------------------------------

	protected void camDownloadState(CameraState inputState) throws SerialControlException {
		TakenakaFC1500State state = (TakenakaFC1500State) inputState;
		try {
			// If any reply fails to parse, a SerialControlException ends the download before the
			// later queries and the superclass step.
			parseRS("RS", query("RS"), state);
			parseRG("RG", query("RG"), state);
			parseRA("RA", query("RA"), state);
		} catch (SerialControlException sx) {
			throw sx;
		}
		super.camDownloadState(state);
	}

	//----------------------------------------------------------------

	private void parseRS(String cmmd, String rply, TakenakaFC1500State state)
		throws SerialControlException {
		parse: {
			try {
				if (rply.length() == 7 &&
					(rply.charAt(0) == 'A' || rply.charAt(0) == 'M')) {
					// Fields are written as each character is accepted, so a reply rejected at a
					// later character leaves the earlier fields already changed.
					state.shutterMode = rply.charAt(0);
					if (rply.charAt(1) == 'H' || rply.charAt(1) == 'L') {
						state.shutterRange = rply.charAt(1);
					} else {
						break parse;
					}
					// Decimation is set here, before the period is computed, because
					// infoFramePeriod for range L reads it.
					switch (rply.charAt(2)) {
						case 'N':
							state.decimation = 257;
							state.binning = 257;
							break;
						case 'F':
							state.decimation = 260;
							state.binning = 257;
							break;
						case 'D':
							state.decimation = 257;
							state.binning = 258;
							break;
						default:
							break parse;
					}
					switch (rply.charAt(3)) {
						case 'I':
						case 'S':
							break;
						default:
							// For example, MHN0010 gives count 0x10 = 16 and a period of 16 ×
							// 0.06146 ≈ 0.983.
							int amount = Integer.parseInt(rply.substring(3, 7), 16);
							if (state.shutterRange == 'H') {
								state.shutterPeriod = amount * infoLinePeriod(state);
							} else {
								state.shutterPeriod = amount * infoFramePeriod(state);
							}
					}
					return;
				}
			} catch (NumberFormatException nfx) {
			}
		}
		// Reached through break parse or a hex error: any reply that does not match the format
		// throws, with the command and reply in the message.
		throw new SerialControlException(-13,
			errorMessage(SerialControlException.mesgUnknown, cmmd + "=" + rply));
	}

	//----------------------------------------------------------------

	private void parseRG(String cmmd, String rply, TakenakaFC1500State state)
		throws SerialControlException {
		try {
			// A 12-character reply in the layout the G command writes: gain in hex at positions 0
			// and 1, offset at 8 and 9, and the rest ignored.
			if (rply.length() == 12) {
				state.gain = Integer.parseInt(rply.substring(0, 2), 16);
				state.offset = Integer.parseInt(rply.substring(8, 10), 16);
				return;
			}
		} catch (NumberFormatException nfx) {
		}
		throw new SerialControlException(-13,
			errorMessage(SerialControlException.mesgUnknown, cmmd + "=" + rply));
	}

	//----------------------------------------------------------------

	private void parseRA(String cmmd, String rply, TakenakaFC1500State state)
		throws SerialControlException {
		try {
			// A 5-character reply with setup in hex at positions 0 and 1 and white clip at 2 and
			// 3, the same order the A command sends.
			if (rply.length() == 5) {
				state.setup =
					Integer.parseInt(rply.substring(0, 2), 16);
				state.whiteclip =
					Integer.parseInt(rply.substring(2, 4), 16);
				return;
			}
		} catch (NumberFormatException nfx) {
		}
		throw new SerialControlException(-13,
			errorMessage(SerialControlException.mesgUnknown, cmmd + "=" + rply));
	}

	//----------------------------------------------------------------

	protected int camUploadState(OutputStream ostr, CameraState inputState,
		CameraState cacheState) throws SerialControlException {

		TakenakaFC1500State state = (TakenakaFC1500State) inputState;
		TakenakaFC1500State cache = (TakenakaFC1500State) cacheState;
		String cmmd;
		// With no cache every group is sent; otherwise a group is sent only when one of its fields
		// changed. Each command is followed by a pause of 66 through rs232.sleep.
		if (cache == null
			|| state.whiteclip != cache.whiteclip
			|| state.setup != cache.setup) {
			cmmd = "A" + toHex(state.setup, 2) + toHex(state.whiteclip, 2);
			send(ostr, cmmd + ".");
			rs232.sleep(66);
		}
		if (cache == null
			|| state.gain != cache.gain
			|| state.offset != cache.offset) {
			// Builds the 12-character field layout that parseRG reads back: gain in the first two
			// places, dots as fillers, and offset at places 8 and 9.
			cmmd = "G" + toHex(state.gain, 2) + "." + ".";
			cmmd += ("...." + toHex(state.offset, 2) + "..");
			send(ostr, cmmd);
			rs232.sleep(66);
		}
		if (cache == null
			|| state.shutterMode != cache.shutterMode
			|| state.shutterRange != cache.shutterRange
			|| state.shutterPeriod != cache.shutterPeriod
			|| state.decimation != cache.decimation
			|| state.binning != cache.binning) {
			int shutterTime;
			if (state.shutterRange == 'H') {
				double lineTime = infoLinePeriod(state);
				// The period becomes a count of line or frame periods: with the default 100.0 in
				// range H, 100 / 0.06146 ≈ 1627.04, rounded to 1627 and sent as four hex digits
				// (0x65B).
				shutterTime = IntX.round(state.shutterPeriod / lineTime);
			} else {
				double lineTime = infoFramePeriod(state);
				shutterTime = IntX.round(state.shutterPeriod / lineTime);
			}

			cmmd = "S" + ctos(state.shutterMode) + ctos(state.shutterRange);
			// The scan letter is the inverse of parseRS: F for 1 × 4 decimation, else D for 1 × 2
			// binning, else N.
			cmmd += (state.decimation == 260 ? 'F' :
				(state.binning == 258 ? 'D' : 'N'));
			cmmd += toHex(shutterTime, 4);
			send(ostr, cmmd);
			rs232.sleep(66);
		}
		return (super.camUploadState(ostr, state, cache));
	}
}
