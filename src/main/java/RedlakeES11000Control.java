/*
 * Builds a card panel that edits one head of a Redlake ES camera's state and moves that state over
 * a serial line. Its inputs are bound to the per-head arrays at the index head0 picks. getMuiInput
 * copies the input values into the state, setMuiInput copies the state back into the inputs, and
 * setStateConstraints clamps every head to limits read from the head's property text. Uploads go
 * through camUploadState, send and send1, and downloads through camDownloadState and queryD. Both
 * paths use exchange, which clears the receive queue, writes one line and waits for one reply
 * ended by CR/LF. The constructor forces the serial settings before showAndTell opens the port.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
* RedlakeES11000Control is a panel
* that shows <b>RedlakeES11000State</b> data
* and supports the per-head controls
* of the Redlake ES series cameras over a serial link.
* <p>
* It talks to the camera as the Megaplus ES controls do: ASCII lines ended by CR/LF, a command and
* its arguments joined by spaces, and a reply line ended by CR/LF. The command names are those the
* state names for its per-head fields (main_head_gain, main_head_brightness, main_head_exposure,
* main_head_temperature, hairs, shutter_on, clock_speed, defect_ram, norm_ram). A command carries
* the head number (1 for the first head) and then the value, e.g. "main_head_gain 1 2.5"; a query
* is the name followed by '?' and the head number, e.g. "main_head_gain? 1". The fields with no
* known command are kept in the state and not sent.
* </p>
*
* @see RedlakeES11000State
*/
class RedlakeES11000Control extends CameraControlRS232 {
	/**
	 * Kept as passed to the constructor and not read anywhere else in this class.
	 */
	String cameraModel;
	/**
	 * Holds the Port, Gain, Mode and Status pages. showAndTell looks up the "Port" and "Gain"
	 * names, and harvestCameraSettings walks the pages by index.
	 */
	MuiCard card;
	MuiNumInput ni_gain;
	MuiNumInput ni_bright;
	MuiNumInput ni_exposure;
	MuiNumInput ni_temp;
	MuiOnInput on_hairs;
	MuiOnInput on_shutterOn;
	MuiOnInput on_defect;
	MuiOnInput on_normal;
	MuiListInput lst_clockSpeed;

	/**
	 * Appended to every command, both in exchange and when send1 writes to a stream.
	 */
	String xmtCmndEol = "\r\n";
	/**
	 * The reply is cut at the first occurrence of this text in exchange, so it must match what
	 * rcvHasCRNL waits for.
	 */
	String rcvEol = "\r\n";

	/**
	 * Limits used while the camera has given no range in the head's properties.
	 */
	static final double MINGAIN = 0.0, MAXGAIN = 36.0, ATOMGAIN = 0.1;
	static final double MINEXPOSURE = 0.001, MAXEXPOSURE = 5000.0, ATOMEXPOSURE = 0.001;
	static final double MINBRIGHT = 0.0, MAXBRIGHT = 4095.0, ATOMBRIGHT = 1.0;

	/**
	 * The fixed numbers passed to super and to the input constructors are handed on unchanged and
	 * are not read by this class.
	 */
	public RedlakeES11000Control(MuiInputee inputee, RedlakeES11000State state, SerialControlParms parms, String portName, String cameraModel, SerialControl serial, int flags) {
		super(inputee, state, portName, parms, 14527, "", serial);

		this.cameraModel = cameraModel;

		// As for the Megaplus ES controls, these settings overwrite the caller's parms.
		parms.baud = 9600;
		parms.bits = 8;
		parms.parity = 110;
		parms.stopbits = 10;
		parms.flow = 0;
		// Pushes the forced values into the port settings control, so that control shows what will
		// be used rather than the caller's settings.
		pck_rs232parm.setParms(parms);

		// Phrases for labels and tips are looked up per class, so every input below takes this
		// frases object.
		MoiFrases frases = new MoiFrases(getClass());

		String _status = "Status, as reported by the camera.";
		String _manual = "See the Redlake MASD camera's manual for more information.";
		String _mode = "Adjustment of the camera's operating mode.";

		// The inputs show and set the first head; an upload sends every head's values.
		int h = head0(state);
		// Each input starts from the state's value for head h, wrapped in its own variable. Later
		// edits reach the state only through getMuiInput.
		ni_gain = new MuiNumInput(this, frases, "Gain", null, new RefDblVar(state.headGain[h]), new MoiConstraintDbl(MINGAIN, MAXGAIN), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(ATOMGAIN), MuiStyle.intWidth, -732889088);
		ni_gain.setTip(frases, _mode + "  " + _manual);
		ni_gain.setUnits(frases, "dB");
		ni_bright = new MuiNumInput(this, frases, "Brightness", null, new RefDblVar(state.headBright[h]), new MoiConstraintDbl(MINBRIGHT, MAXBRIGHT), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(ATOMBRIGHT), MuiStyle.intWidth, -732889088);
		ni_bright.setTip(frases, _mode + "  " + _manual);
		ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state.headExposure[h]), new MoiConstraintDblTime(MINEXPOSURE, MAXEXPOSURE), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
		ni_exposure.setTip(frases, _mode + "  " + _manual);
		// Has no constraint and no step, because the temperature only shows a value read from the
		// camera. setMuiDisable keeps it inactive.
		ni_temp = new MuiNumInput(this, frases, "Camera Temp.", null, new RefDblVar(state.headTemp[h]), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, 3);
		ni_temp.setTip(frases, _status + "  " + _manual);
		on_hairs = new MuiOnInput(this, new RefIntVar(state.headHairs[h]), -1, 1, frases, "Cross Hairs", true, true, 48);
		on_hairs.setTip(frases, _mode + "  " + _manual);
		on_shutterOn = new MuiOnInput(this, new RefIntVar(state.headShutterOn[h]), -1, 1, frases, "Shutter", true, true, 48);
		on_shutterOn.setTip(frases, _mode + "  " + _manual);
		on_defect = new MuiOnInput(this, new RefIntVar(state.headDefect[h]), -1, 1, frases, "Defect Correction", true, true, 48);
		on_defect.setTip(frases, _mode + "  " + _manual);
		on_normal = new MuiOnInput(this, new RefIntVar(state.headNormal[h]), -1, 1, frases, "Normalization", true, true, 48);
		on_normal.setTip(frases, _mode + "  " + _manual);
		// Items 0, 1 and 2 are the clock_speed values written by camUploadState. fixVar is called
		// only after every item has been added.
		lst_clockSpeed = new MuiListInput(this, new RefIntVar(state.headClockSpeed[h]), frases, "Clock Speed", MuiStyle.intWidth, true, 0);
		lst_clockSpeed.addItem(frases, "0", 0);
		lst_clockSpeed.addItem(frases, "1", 1);
		lst_clockSpeed.addItem(frases, "2", 2);
		lst_clockSpeed.fixVar();
		lst_clockSpeed.setTip(frases, _mode + "  " + _manual);

		// Copies the initial input values back into state.
		getMuiInput(state, null);

		// Port page built from the serial controls that the base class owns: port settings,
		// control mode, timeout, logging and command export.
		MuiPanel mps_port = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mps_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(mps_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(mps_port, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
		AwtX.gridBagAdd(mps_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(mps_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel mps_gain = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mps_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
		// The scroll control of each number input sits in the row below it and fills the width
		// with weight 1.0.
		AwtX.gridBagAdd(mps_gain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot());
		AwtX.gridBagAdd(mps_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bright);
		AwtX.gridBagAdd(mps_gain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_bright.getScrollPot());
		AwtX.gridBagAdd(mps_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(mps_gain, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot());

		MuiPanel mps_mode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mps_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_clockSpeed);
		AwtX.gridBagAdd(mps_mode, 0, -1, 1, 1, GridBagConstraints.EAST, on_shutterOn);
		AwtX.gridBagAdd(mps_mode, 0, -1, 1, 1, GridBagConstraints.EAST, on_defect);
		AwtX.gridBagAdd(mps_mode, 0, -1, 1, 1, GridBagConstraints.EAST, on_normal);
		AwtX.gridBagAdd(mps_mode, 0, -1, 1, 1, GridBagConstraints.EAST, on_hairs);

		MuiPanel mps_status = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(mps_status, 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp);

		// Page names given here are the keys that showAndTell passes to getCurrentCardName and
		// setCard.
		card = new MuiCard(this, 589824);
		card.addCard(frases, "Port", "CamPort", mps_port, "Communication");
		card.addCard(frases, "Gain", "CamGain", mps_gain, "Gain & Exposure");
		card.addCard(frases, "Mode", "CamMode", mps_mode, "Timing & Mode");
		card.addCard(frases, "Status", "CamStatus", mps_status, "Status");

		swingSetLayout(new BorderLayout());
		swingAdd("North", card);
		// pan_status is the same status panel that camReset and exchange tickle while they wait.
		swingAdd("South", new MuiBox1(pan_status, 3407872));

		// When flag bit 0x2000 is set, the port is not opened here and showAndTell is left to the
		// caller.
		if ((flags & NOSHOWANDTELL) == 0) showAndTell();
	}

	/**
	 * The head the inputs show: firstHead, kept within the per-head arrays.
	 */
	private static int head0(RedlakeES11000State state) {
		// Clamps firstHead into 0..MAXHEADS-1. For example, a firstHead of -1 gives 0, and a
		// firstHead of MAXHEADS gives MAXHEADS-1, so the array lookups in the input methods stay
		// in range.
		return Math.max(0, Math.min(RedlakeES11000State.MAXHEADS - 1, state.firstHead));
	}

	/**
	 * Clamps the state first, so the inputs and any upload begin within the limits. Then it sets
	 * which inputs are active and opens the port.
	 */
	public void showAndTell() {
		setStateConstraints(null, state);
		setMuiDisable(state);
		rs232open(true);
		// When the port opened, or the panel is offline, and the Port page is on show, the panel
		// moves to the Gain page. An IllegalArgumentException from the card calls only skips this
		// step.
		try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Gain"); } catch (IllegalArgumentException unused) { }
	}

	/**
	 * Snaps the page at each index, starting from 1, until getCardComponent throws
	 * IllegalArgumentException. That exception is the only way the loop ends, and it is then
	 * swallowed.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		try {
			for (int i = 1; ; i++) snapSettings(rs, params, card.getCardComponent(i));
		}
		catch (IllegalArgumentException unused) { }
	}

	protected void setMuiDisable(CameraState _state) {
		// Every editable input follows the channel state: active when the port is open or the
		// panel is offline, inactive otherwise.
		boolean isThere = isChannelOpenOrOffline();
		ni_gain.setActive(isThere, 0);
		ni_bright.setActive(isThere, 0);
		ni_exposure.setActive(isThere, 0);
		// The temperature stays inactive either way; only its second argument changes with the
		// channel state.
		ni_temp.setActive(false, isThere ? 3 : 0);
		on_hairs.setActive(isThere, 0);
		on_shutterOn.setActive(isThere, 0);
		on_defect.setActive(isThere, 0);
		on_normal.setActive(isThere, 0);
		lst_clockSpeed.setActive(isThere, 0);
		super.setMuiDisable(_state);
	}

	protected void getMuiInput(CameraState _state, Object _param) {
		RedlakeES11000State state = (RedlakeES11000State)_state;
		// Only the shown head is written. Other heads keep their values unless the common exposure
		// below overwrites them.
		int h = head0(state);
		state.headGain[h] = ((RefDbl)ni_gain.getTheVar()).get();
		state.headBright[h] = ((RefDbl)ni_bright.getTheVar()).get();
		state.headExposure[h] = ((RefDbl)ni_exposure.getTheVar()).get();
		state.headHairs[h] = on_hairs.getTheVar().get();
		state.headShutterOn[h] = on_shutterOn.getTheVar().get();
		state.headDefect[h] = on_defect.getTheVar().get();
		state.headNormal[h] = on_normal.getTheVar().get();
		state.headClockSpeed[h] = lst_clockSpeed.getTheVar().get();
		// With one exposure for all heads, the first head's exposure is given to the others.
		if (state.commonHeadExposure != 0)
			for (int i = 0; i < state.infoHeads && i < RedlakeES11000State.MAXHEADS; i++) state.headExposure[i] = state.headExposure[h];
		// The base class runs after the per-head fields have been stored.
		super.getMuiInput(state, _param);
	}

	protected void setMuiInput(CameraState _state) {
		RedlakeES11000State state = (RedlakeES11000State)_state;
		// The reverse of getMuiInput: it reads the same head index, so the inputs show the head
		// that getMuiInput writes.
		int h = head0(state);
		ni_gain.updateVar(state.headGain[h]);
		ni_bright.updateVar(state.headBright[h]);
		ni_exposure.updateVar(state.headExposure[h]);
		// Temperature only flows from state to input, because getMuiInput never copies it back.
		ni_temp.updateVar(state.headTemp[h]);
		on_hairs.updateVar(state.headHairs[h]);
		on_shutterOn.updateVar(state.headShutterOn[h]);
		on_defect.updateVar(state.headDefect[h]);
		on_normal.updateVar(state.headNormal[h]);
		lst_clockSpeed.updateVar(state.headClockSpeed[h]);
		super.setMuiInput(state);
	}

	/**
	 * Keeps each head's gain, brightness and exposure within the head's limits.
	 */
	protected void setStateConstraints(Object info, CameraState _state) {
		RedlakeES11000State state = (RedlakeES11000State)_state;
		// Both limit states are built from the property text of each head, so a head with no text
		// gets the class defaults, e.g. gain 0.0 to 36.0.
		RedlakeES11000State min = getMinState(state);
		RedlakeES11000State max = getMaxState(state);
		for (int i = 0; i < RedlakeES11000State.MAXHEADS; i++) {
			// The maximum is applied first and the minimum last. If the property text gives min 5
			// and max 3, a value of 10 becomes min(3,10)=3 and then max(5,3)=5.
			state.headGain[i] = Math.max(min.headGain[i], Math.min(max.headGain[i], state.headGain[i]));
			state.headBright[i] = Math.max(min.headBright[i], Math.min(max.headBright[i], state.headBright[i]));
			state.headExposure[i] = Math.max(min.headExposure[i], Math.min(max.headExposure[i], state.headExposure[i]));
		}
		super.setStateConstraints(info, state);
	}

	/**
	 * Reads the numbers out of a head's property text, in order: minimum, maximum, step. Missing
	 * numbers are left 0 and counted by the return value.
	 */
	private static int parseProps(String props, double[] dope) {
		int n = 0;
		if (props == null) return 0;
		// Spaces, commas, semicolons, colons, slashes, brackets and parentheses all separate
		// numbers. For example, "[0, 36] step 0.1" splits into "", "0", "36", "step" and "0.1".
		String[] parts = props.trim().split("[\\s,;:/\\[\\]()]+");
		for (int k = 0; k < parts.length && n < dope.length; k++) {
			// Pieces that do not parse are skipped without using a slot. In the example above, the
			// result is dope = {0, 36, 0.1} with n = 3.
			try { dope[n] = Double.parseDouble(parts[k]); n++; }
			catch (NumberFormatException e) { }
		}
		// The count is never more than dope.length, because the loop stops once every slot is
		// filled.
		return n;
	}

	/**
	 * Gives entry index of the head's range from its properties, or dflt when they give none.
	 */
	private static double fromProps(String props, int index, double dflt) {
		double[] dope = new double[3];
		// An entry exists only when more than index numbers were read. With the text "5", index 0
		// gives 5, while index 1 gives 1 > 1 false and so dflt.
		return parseProps(props, dope) > index ? dope[index] : dflt;
	}

	public RedlakeES11000State getMinState() { return getMinState((RedlakeES11000State)state); }
	public RedlakeES11000State getMaxState() { return getMaxState((RedlakeES11000State)state); }
	public RedlakeES11000State getAtomState() { return getAtomState((RedlakeES11000State)state); }

	public RedlakeES11000State getMinState(RedlakeES11000State state) {
		// The clone carries every field except the three per-head values replaced below, so the
		// result can be compared with the state field by field.
		RedlakeES11000State s = (RedlakeES11000State)state.clone();
		for (int i = 0; i < RedlakeES11000State.MAXHEADS; i++) {
			s.headGain[i] = fromProps(state.headGainProps[i], 0, MINGAIN);
			s.headBright[i] = fromProps(state.headBrightProps[i], 0, MINBRIGHT);
			s.headExposure[i] = fromProps(state.headExpProps[i], 0, MINEXPOSURE);
		}
		return s;
	}

	public RedlakeES11000State getMaxState(RedlakeES11000State state) {
		// Same as getMinState, but with the second number of the property text and the MAX
		// defaults.
		RedlakeES11000State s = (RedlakeES11000State)state.clone();
		for (int i = 0; i < RedlakeES11000State.MAXHEADS; i++) {
			s.headGain[i] = fromProps(state.headGainProps[i], 1, MAXGAIN);
			s.headBright[i] = fromProps(state.headBrightProps[i], 1, MAXBRIGHT);
			s.headExposure[i] = fromProps(state.headExpProps[i], 1, MAXEXPOSURE);
		}
		return s;
	}

	public RedlakeES11000State getAtomState(RedlakeES11000State state) {
		// Takes the third number, the step, with the ATOM defaults, e.g. 0.1 dB for gain when no
		// step is given.
		RedlakeES11000State s = (RedlakeES11000State)state.clone();
		for (int i = 0; i < RedlakeES11000State.MAXHEADS; i++) {
			s.headGain[i] = fromProps(state.headGainProps[i], 2, ATOMGAIN);
			s.headBright[i] = fromProps(state.headBrightProps[i], 2, ATOMBRIGHT);
			s.headExposure[i] = fromProps(state.headExpProps[i], 2, ATOMEXPOSURE);
		}
		return s;
	}

	protected void camReset(boolean hard) throws SerialControlException {
		// Sends an empty line and waits about 500 ms for a CR/LF; no reply is not an error here.
		rs232.xmt(StringX.getLowBytes("\r\n"));
		logXmt("\r\n");
		// 20 rounds of a 25 ms sleep give the wait of about 500 ms. The loop leaves early once a
		// CR/LF has arrived.
		for (int k = 0; k < 20; k++) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCRNL()) break;
			rs232.sleep(25); if (pan_status != null) pan_status.tickle();
		}
		super.camReset(hard);
	}

	protected int camUploadState(OutputStream out, CameraState _state, CameraState _old) throws SerialControlException {
		RedlakeES11000State s = (RedlakeES11000State)_state;
		RedlakeES11000State o = (RedlakeES11000State)_old;
		// With no old state every head's values are sent, else only those that differ.
		for (int i = 0; i < s.infoHeads && i < RedlakeES11000State.MAXHEADS; i++) {
			// Heads are numbered from 1 on the wire, while the arrays start at 0.
			String head = Integer.toString(i + 1);
			// Doubles are compared exactly and written with Java's default conversion. Values from
			// 0.001 up to 5000, the default limits, come out in plain decimal such as "0.001" or
			// "2.5".
			if (o == null || s.headGain[i] != o.headGain[i]) send(out, "main_head_gain " + head + " " + s.headGain[i]);
			if (o == null || s.headBright[i] != o.headBright[i]) send(out, "main_head_brightness " + head + " " + s.headBright[i]);
			if (o == null || s.headExposure[i] != o.headExposure[i]) send(out, "main_head_exposure " + head + " " + s.headExposure[i]);
			if (o == null || s.headHairs[i] != o.headHairs[i]) send(out, "hairs " + head + " " + s.headHairs[i]);
			if (o == null || s.headShutterOn[i] != o.headShutterOn[i]) send(out, "shutter_on " + head + " " + s.headShutterOn[i]);
			if (o == null || s.headClockSpeed[i] != o.headClockSpeed[i]) send(out, "clock_speed " + head + " " + s.headClockSpeed[i]);
			if (o == null || s.headDefect[i] != o.headDefect[i]) send(out, "defect_ram " + head + " " + s.headDefect[i]);
			if (o == null || s.headNormal[i] != o.headNormal[i]) send(out, "norm_ram " + head + " " + s.headNormal[i]);
		}
		// The base class is called after every per-head command has been sent, and its return
		// value is passed on.
		return super.camUploadState(out, s, o);
	}

	protected void camDownloadID(CameraState _state) throws SerialControlException {
		RedlakeES11000State state = (RedlakeES11000State)_state;
		for (int i = 0; i < state.infoHeads && i < RedlakeES11000State.MAXHEADS; i++) {
			// Only the temperature is read here. A failure other than no response (-20) leaves
			// that head's temperature as it was and goes on to the next head.
			try { state.headTemp[i] = queryD("main_head_temperature", i); }
			catch (SerialControlException e) { if (e.code == -20) throw e; }
		}
		super.camDownloadID(state);
	}

	protected void camDownloadState(CameraState _state) throws SerialControlException {
		RedlakeES11000State state = (RedlakeES11000State)_state;
		// A read the camera refuses leaves its field unchanged; no response is thrown.
		for (int i = 0; i < state.infoHeads && i < RedlakeES11000State.MAXHEADS; i++) {
			// The switch puts each of the nine reads in its own try, so one refused query does not
			// skip the queries after it.
			for (int k = 0; k < 9; k++) {
				try {
					switch (k) {
						case 0: state.headGain[i] = queryD("main_head_gain", i); break;
						case 1: state.headBright[i] = queryD("main_head_brightness", i); break;
						case 2: state.headExposure[i] = queryD("main_head_exposure", i); break;
						case 3: state.headTemp[i] = queryD("main_head_temperature", i); break;
						// The switch settings are read as numbers and cut to int. A reply of 1.0
						// stores 1.
						case 4: state.headHairs[i] = (int)queryD("hairs", i); break;
						case 5: state.headShutterOn[i] = (int)queryD("shutter_on", i); break;
						case 6: state.headClockSpeed[i] = (int)queryD("clock_speed", i); break;
						case 7: state.headDefect[i] = (int)queryD("defect_ram", i); break;
						case 8: state.headNormal[i] = (int)queryD("norm_ram", i); break;
					}
				}
				catch (SerialControlException e) { if (e.code == -20) throw e; }
			}
		}
		super.camDownloadState(state);
	}

	/**
	 * Sends a command and posts, rather than throws, the errors that need not stop the upload: as
	 * in the Megaplus control, no response (-20) is always thrown, and -15 and -22 are thrown when
	 * logging is off.
	 */
	void send(OutputStream out, String cmnd) throws SerialControlException {
		// Waits at least 500 ms for a reply: a state timeout of 200 still gives 500.
		try { send1(out, cmnd, Math.max(state.timeout, 500)); }
		catch (SerialControlException ex) {
			// The && binds before the ||. So -5 and -8 are always posted, -20 is always thrown,
			// and with logging on every other code except -20 is posted.
			if (ex.code > -15 || state.logging != 0 && ex.code != -20) MuiSystem.theErrorLog.post(this, ex); else throw ex;
		}
	}

	void send1(OutputStream out, String cmnd, int timeout) throws SerialControlException {
		// With a stream, only the command and its EOL are written; no reply is awaited.
		if (out != null) {
			try { out.write(StringX.getLowBytes(cmnd)); out.write(StringX.getLowBytes(xmtCmndEol)); }
			catch (IOException e) {
				// A stream write failure is reported as -22, which send throws when logging is
				// off.
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
			return;
		}
		String reply = exchange(cmnd, timeout);
		// Upper-cased and stripped of spaces before matching, so "ok" and "O K" both count as OK.
		String s_ba = StringX.toNoSpace(reply.toUpperCase());
		// An empty line acknowledges the command; error text is a NACK.
		if (s_ba.length() == 0 || s_ba.startsWith("OK")) return;
		if (s_ba.indexOf("E-") >= 0 || s_ba.indexOf("ERROR") >= 0) {
			// A reply of "Error: -arg" becomes "ERROR:-ARG", which contains "-ARG" and gives the
			// range error -5 rather than -8.
			if (s_ba.indexOf("-ARG") >= 0) throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cmnd, reply));
			throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, cmnd, reply));
		}
		// Any non-empty reply that is neither OK nor error text ends here as -15.
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmnd, reply));
	}

	/**
	 * Sends one line and returns the first reply line without its CR/LF.
	 */
	private String exchange(String cmnd, int timeout) throws SerialControlException {
		// Cleared so bytes left from an earlier exchange are not read as this command's reply.
		rs232.rcvPollAndQueue();
		// Whatever has already arrived is polled in first and then dropped, so the queue holds
		// only bytes that come after this command is sent.
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(StringX.getLowBytes(cmnd + xmtCmndEol));
		logXmt(cmnd + xmtCmndEol);

		long now0 = System.currentTimeMillis();
		// Polls every 10 ms for the first 100 ms and every 25 ms after that, until a CR/LF arrives
		// or the timeout runs out.
		while (now0 + timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasCRNL()) break;
			rs232.sleep(System.currentTimeMillis() - now0 < 100 ? 10 : 25); if (pan_status != null) pan_status.tickle();
		}

		// Merged once more after the loop, so bytes that arrived in the last round are in the
		// first element too.
		rs232.rcvMergeElements();
		// Only an empty queue is treated as no response. A partial line without CR/LF is still
		// returned as the reply.
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmnd));
		byte[] ba = rs232.rcvQueueElementAt(0);
		logRcv(ba);
		rs232.rcvQueueRemoveElementAt(0);
		String s = new String(ba);
		// Anything after the first CR/LF in the element is dropped along with it.
		if (s.indexOf(rcvEol) >= 0) s = s.substring(0, s.indexOf(rcvEol));
		return s.trim();
	}

	/**
	 * Queries one head's value: the last number in the reply line.
	 */
	private double queryD(String name, int head) throws SerialControlException {
		// The head is 0-based here and sent 1-based, so head 0 is sent as "gain? 1".
		String cmnd = name + "? " + (head + 1);
		String reply = exchange(cmnd, Math.max(state.timeout, 500));
		// Scans from the end, so a reply of "GAIN = 2.5" yields 2.5.
		String[] parts = reply.split("[\\s=,:]+");
		for (int k = parts.length - 1; k >= 0; k--) {
			try { return Double.parseDouble(parts[k]); }
			catch (NumberFormatException e) { }
		}
		// Only a reply with no number at all reaches the error checks. Error text then gives -8,
		// and anything else -15.
		String s_ba = reply.toUpperCase();
		if (s_ba.indexOf("E-") >= 0 || s_ba.indexOf("ERROR") >= 0)
			throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, cmnd, reply));
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmnd, reply));
	}

	public void muiAction(Object source, Object action, Object details) {
		// Changing pages only re-checks which inputs are active; no value is read from the inputs.
		if (source == card) { setMuiDisable(state); return; }
		// Input changes are copied to the state before muiAction1 acts on them.
		if (source instanceof MuiInput) getMuiInput(source);
		muiAction1(source, action);
	}

	public void setState(RedlakeES11000State _state) {
		// An equal state returns at once, so setCameraState does not run again for a state that is
		// unchanged.
		if (this.state.equals(_state)) return;
		// Copies into the panel's own state object instead of keeping the caller's, so later
		// changes by the caller do not reach the panel.
		_state.copy(_state, this.state);
		super.setCameraState(this.state);
	}

	/**
	 * Returns a clone(), so changing it does not change this panel's state.
	 */
	public RedlakeES11000State getState() { return (RedlakeES11000State)this.state.clone(); }
}
