/*
 * Drives a camera over a serial link from a tabbed control panel. It keeps the camera's settings
 * in a JaiCVM4State and maps them to widget values and to camera register codes. The two-stage
 * constructor creates the widgets first, then lays them out and calls showAndTell. UI edits are
 * read back into the state by getMuiInput and limited by setStateConstraints. Uploads send only
 * the fields that differ between two states, through xmt and xmt1. Downloads read each register
 * with query1, and both use 21-byte STX/ETX frames with a CRC16, preceded by ENQ and answered by
 * ACK or NAK.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class JaiCVM4Control extends CameraControlRS232 {	/* JaiCVM4Control.java */



/**
 * Framing and handshake bytes: each request is sent as ENQ then a frame that starts with STX and
 * holds ETX at index 18, and the camera answers with ACK or NAK in the first received byte.
 */
static final int STX = 0x02;
static final int ETX = 0x03;
static final int ENQ = 0x05;
static final int ACK = 0x06;
static final int NAK = 0x15;



/**
 * Tab container for the Port, Gain, Mode and Misc panels; its current card name decides whether
 * flp_panexp shows the exposure box.
 */
MuiCard		card;
/**
 * Two-way flip: false shows an empty panel, true shows the boxed exposure panel holding the
 * shutter list.
 */
MuiFlip		flp_panexp;

MuiNumInput	ni_gain;
MuiNumInput	ni_whiteLevel;
MuiNumInput ni_blackLevel;

MuiOnInput	on_smearReduction;
MuiListInput lst_enableOutputPolarity;
MuiListInput lst_triggerPolarity;
MuiListInput lst_partialScan;
MuiListInput lst_shutter;
MuiListInput lst_trigger;
MuiListInput lst_triggerSelection;
MuiOnInput	on_frameDelayReadout;

String	cameraModel;



/**
 * Runs the widget-creating constructor first, because the panels built here need those widgets to
 * exist already.
 */
public JaiCVM4Control (MuiInputee inputee, JaiCVM4State state, SerialControlParms parms,
		String cameraName, String cameraModel, SerialControl serialControl, int flags) {

 this(false, inputee, state, parms, cameraName, cameraModel, serialControl);

	drawInterface: {

	// The constructor forces this binning value into the caller's state object.
	state.binning = 257;

	MoiFrases frases = new MoiFrases(getClass());

		/* make cards
		 */
	MuiPanel pan_com = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_com, 0,-1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(pan_com, 0,-1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(pan_com, 0,-1, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pan_com, 0,-1, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		/* hints
		 */
	Frase [] hintLines = Frase.roff(MuiStyle.hintFont(),
		 MuiStyle.getFieldSize(MuiStyle.intWidth*7/4, MuiStyle.hintFont()).width,
		 frases.fhint("Hint: Set camera's 'RS-232C' switch (SW1-10) to 'ON'!"));
	// Splits the RS-232 switch hint into lines that fit the field width; only the first line gets
	// vertical spacing above it, so the lines stack as one paragraph.
	for (int i = 0; i < hintLines.length; ++i) {
		 MuiLabel hintLabel = new MuiLabel(hintLines[i], MuiStyle.hintFont());
		AwtX.gridBagAdd(pan_com, 0,-1, 1,1, GridBagConstraints.EAST, hintLabel,
		 (i == 0) ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0));
	 }

	MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, ni_gain);
	AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
	AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, ni_whiteLevel);
	AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_whiteLevel.getScrollPot(),  new Insets(0, 0, 0, 0));
	AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, ni_blackLevel);
	AwtX.gridBagAdd(pan_gain, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_blackLevel.getScrollPot(),  new Insets(0, 0, 0, 0));

	MuiPanel pan_exp = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_exp, 0,-1, 1,1, GridBagConstraints.EAST, lst_shutter);

	MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_trigger);
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_partialScan);
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_triggerSelection);
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_triggerPolarity);
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, lst_enableOutputPolarity);
	AwtX.gridBagAdd(pan_mode, 0,-1, 1,1, GridBagConstraints.EAST, on_smearReduction);

	MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
	// Save and load buttons may be null, and the Misc card is added only when at least one of them
	// exists.
	if (btn_save != null) AwtX.gridBagAdd(pan_misc, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,  btn_save);
	if (btn_load != null) AwtX.gridBagAdd(pan_misc, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,  btn_load);

	card = new MuiCard(this, 589824);
	card.addCard(frases, "Port", "CamPort", pan_com, "Communication");

	card.addCard(frases, "Gain", "CamGain", pan_gain, "Gain & Offset");
	card.addCard(frases, "Mode", "CamMode", pan_mode, "Trigger & Output");
	if (btn_save != null || btn_load != null)  card.addCard(frases, "Misc", "CamMisc", pan_misc, "Miscellaneous");

	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", pan_exp, 3407872, 0.5));

	this.swingSetLayout(new BorderLayout());
	this.swingAdd("North", card);
	this.swingAdd("Center", flp_panexp);
	this.swingAdd("South", new MuiBox1(pan_status, 3407872));

	// Unless the caller passes NOSHOWANDTELL, the port is opened and the first card is chosen
	// right away.
	if ((flags & NOSHOWANDTELL) == 0) showAndTell();

	} //drawInterface
}
public JaiCVM4Control (boolean dummy, MuiInputee inputee, JaiCVM4State state, SerialControlParms parms,
		String cameraName, String cameraModel, SerialControl serialControl) {	/* initialize -- NB: called BEFORE showAndTell() */

 // The parms object passed in is changed in place: its serial settings are overwritten with fixed
 // values before they are handed to the RS-232 parameter picker.
 super(inputee, state, cameraName, parms,
 14525, "", serialControl);

 this.cameraModel = cameraModel;


 	parms.baud = 9600;
 	parms.bits = 8;
 	parms.parity = 110;
 	parms.stopbits = 10;
 	parms.flow = 0;

	pck_rs232parm.setParms(parms);

	initialize: {

	MoiFrases frases = new MoiFrases(getClass());
	final String infoTip = "Identification, as reported by the camera.";
	final String statusTip = "Status, as reported by the camera.";
	final String manualTip = "See the Jai camera's manual for more information.";
	final String mode = "Adjustment of the camera's operating mode.";

		/* operating mode input
		 */
	lst_triggerSelection = new MuiListInput(this,
		 new RefIntVar(state.triggerSelection), frases, "Trigger Selection", MuiStyle.intWidth, true, 0);
	 // Each list stores the code given here, not its position. The same codes are translated to
	 // camera values in myCamUploadState and back in camDownloadState, so a new item must be added
	 // in all three places.
	 lst_triggerSelection.addItem(frases, "Hirose",	72);
	 lst_triggerSelection.addItem(frases, "LVDS/CL",	76);
	lst_triggerSelection.fixVar();
	lst_triggerSelection.setTip(frases, mode+"  "+manualTip);


	lst_trigger = new MuiListInput(this,
		 new RefIntVar (state.trigger), frases, "Trigger", MuiStyle.intWidth, true, 0);
	 lst_trigger.addItem(frases, "Continuous",		99);
	 lst_trigger.addItem(frases, "Edge Pre-Select",	101);
	 lst_trigger.addItem(frases, "Pulse Width",		112);
	lst_trigger.fixVar();
	lst_trigger.setTip(frases, mode+"  "+manualTip);

	on_frameDelayReadout = new MuiOnInput(this,
		 new RefIntVar (state.frameDelayReadout), -1, 1,
		 frases, "Frame Delay Readout", true, true, 48);
	 on_frameDelayReadout.setTip(frases, mode+"  "+manualTip);

	lst_partialScan = new MuiListInput(this,
		 new RefIntVar (state.partialScan), frases, "Partial Scan", MuiStyle.intWidth, true, 0);
	 // In each partial-scan code the low 16 bits hold the row count, for example 83886592 & 0xFFFF
	 // = 512. setStateConstraints compares these low bits with 250, 512 and 1024.
	 lst_partialScan.addItem(frases, "1280 \u00d7 1024", 83887104);
	 lst_partialScan.addItem(frases, "1280 \u00d7 512",	 83886592);
	 lst_partialScan.addItem(frases, "1280 \u00d7 250",	 83886330);
	 lst_partialScan.addItem(frases, "1280 \u00d7 130",	 83886210);
	lst_partialScan.fixVar();
	lst_partialScan.setTip(frases, mode+"  "+manualTip);

	lst_enableOutputPolarity = new MuiListInput(this,
		 new RefIntVar (state.enableOutputPolarity), frases, "ENABLE Polarity", MuiStyle.intWidth, true, 0);
	 lst_enableOutputPolarity.addItem(frases, "Positive", 80);
	 lst_enableOutputPolarity.addItem(frases, "Negative", 78);
	lst_enableOutputPolarity.fixVar();
	lst_enableOutputPolarity.setTip(frases, mode+"  "+manualTip);

	lst_triggerPolarity = new MuiListInput(this,
		 new RefIntVar (state.triggerPolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
	 lst_triggerPolarity.addItem(frases, "Positive",	80);
	 lst_triggerPolarity.addItem(frases, "Negative",	78);
	lst_triggerPolarity.fixVar();
	lst_triggerPolarity.setTip(frases, mode+"  "+manualTip);


	// Gain and the two level inputs are limited to 0 to 255. query1 returns one byte masked with
	// 255, so a downloaded value always falls in that range.
	ni_gain = new MuiNumInput(this, frases, "Gain", null,
		 new RefIntVar(state.gain), new MoiConstraintLong(0, 255, 'i', 256), new MoiStrLong(10),
		 new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
	ni_gain.setTip(frases, mode+"  "+manualTip);

	ni_whiteLevel = new MuiNumInput(this, frases, "White Level", null,
		 new RefIntVar(state.whiteLevel), new MoiConstraintLong(0, 255, 'i', 256), new MoiStrLong(10),
		 new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
	ni_whiteLevel.setTip(frases, mode+"  "+manualTip);

	ni_blackLevel = new MuiNumInput(this, frases, "Black Level", null,
		 new RefIntVar(state.blackLevel), new MoiConstraintLong(0, 255, 'i', 256), new MoiStrLong(10),
		 new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
	ni_blackLevel.setTip(frases, mode+"  "+manualTip);

	on_smearReduction = new MuiOnInput(this, new RefIntVar(state.smearReduction),
		 -1, 1,
		 frases, "Smear Reduction", true, true, 48);
	 on_smearReduction.setTip(frases, mode+"  "+manualTip);

	on_frameDelayReadout = new MuiOnInput(this, new RefIntVar(state.frameDelayReadout),
		 -1, 1,
		 frases, "Frame Delay Readout", true, true, 48);
	 on_frameDelayReadout.setTip(frases, mode+"  "+manualTip);

	lst_shutter = new MuiListInput(this,
		 new RefIntVar (state.shutter), frases, "Shutter", MuiStyle.intWidth, true, 0);
	 lst_shutter.addItem(frases, "1/24",	24);
	 lst_shutter.addItem(frases, "1/50",	50);
	 lst_shutter.addItem(frases, "1/100",	100);
	 lst_shutter.addItem(frases, "1/200",	200);
	 lst_shutter.addItem(frases, "1/400",	400);
	 lst_shutter.addItem(frases, "1/800",	800);
	 lst_shutter.addItem(frases, "1/1500",	1500);
	 lst_shutter.addItem(frases, "1/3000",	3000);
	 lst_shutter.addItem(frases, "1/5000",	5000);
	 lst_shutter.addItem(frases, "1/10000",	10000);
	lst_shutter.fixVar();
	lst_shutter.setTip(frases, mode+"  "+manualTip);

	// Copies the widgets' initial values back into state, so state matches what the widgets
	// actually accepted after fixVar.
	getMuiInput(state, null);
	 } //initialize
}
/**
 * Enables or disables the inputs for the current channel state, then opens the port. If the port
 * is open or offline and the Port tab is still showing, it moves to the Gain tab and shows the
 * exposure box. An IllegalArgumentException from the card lookup is ignored.
 */
public void showAndTell () {

	setMuiDisable(state);


	rs232open(true);

	try {
	if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
		card.setCard("Gain");
		flp_panexp.setFlip(true);
	}
	}
	catch (IllegalArgumentException ignore) {}
}



// ==================================================
//	User interface
// ==================================================


@Override
protected void setMuiDisable (CameraState st) {	/* JaiCVM4Control.java */

 // Most inputs are enabled only when the channel is open or offline. Gain is also enabled only
 // when state.gainpot is 0.
 JaiCVM4State state = (JaiCVM4State)st;
 boolean isChannelOpenOrOffline = isChannelOpenOrOffline();
 boolean isChannelOpen = isChannelOpen();

	ni_gain.setActive(isChannelOpenOrOffline && state.gainpot == 0, 0);
	ni_whiteLevel.setActive(isChannelOpenOrOffline, 0);
	ni_blackLevel.setActive(isChannelOpenOrOffline, 0);
	on_smearReduction.setActive(isChannelOpenOrOffline, 0);
	on_frameDelayReadout.setActive(isChannelOpenOrOffline, 0);
	lst_triggerSelection.setActive(isChannelOpenOrOffline, 0);
	lst_partialScan.setActive(isChannelOpenOrOffline, 0);
	lst_trigger.setActive(isChannelOpenOrOffline, 0);
	lst_shutter.setActive(isChannelOpenOrOffline, 0);

	// Both polarity lists are always passed false here; only their second argument changes, 3 when
	// the channel is open or offline and 0 otherwise.
	lst_enableOutputPolarity.setActive(false, (isChannelOpenOrOffline)? 3:0);
	lst_triggerPolarity.setActive(false, (isChannelOpenOrOffline)? 3:0);

	try {
	 // The exposure box is hidden only while the Port card is showing. If the card name cannot be
	 // read, the flip state is left as it is.
	 String curnam = card.getCurrentCardName();
	 flp_panexp.setFlip(!curnam.equals("Port"));
	}
	catch (IllegalArgumentException ignore) {}

 super.setMuiDisable(state);
}
@Override
protected void getMuiInput (CameraState st, Object src) {	/* JaiCVM4Control.java */

 // Reads each widget's current variable into the matching state field, then lets the superclass
 // read its own inputs. setMuiInput does the reverse.
 JaiCVM4State state = (JaiCVM4State)st;

	state.gain = ((RefInt) ni_gain.getTheVar()).get();
	state.whiteLevel = ((RefInt) ni_whiteLevel.getTheVar()).get();
	state.blackLevel = ((RefInt) ni_blackLevel.getTheVar()).get();
	state.smearReduction = on_smearReduction.getTheVar().get();
	state.frameDelayReadout = on_frameDelayReadout.getTheVar().get();
	state.enableOutputPolarity = lst_enableOutputPolarity.getTheVar().get();
	state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
	state.triggerSelection = lst_triggerSelection.getTheVar().get();
	state.partialScan = lst_partialScan.getTheVar().get();
	state.trigger = lst_trigger.getTheVar().get();
	state.shutter = lst_shutter.getTheVar().get();

 super.getMuiInput(state, src);
}
@Override
protected void setMuiInput (CameraState st) {	/* JaiCVM4Control.java */

 JaiCVM4State state = (JaiCVM4State)st;

	ni_gain.updateVar(state.gain);
	ni_whiteLevel.updateVar(state.whiteLevel);
	ni_blackLevel.updateVar(state.blackLevel);
	on_smearReduction.updateVar(state.smearReduction);
	on_frameDelayReadout.updateVar(state.frameDelayReadout);
	lst_enableOutputPolarity.updateVar(state.enableOutputPolarity);
	lst_triggerPolarity.updateVar(state.triggerPolarity);
	lst_triggerSelection.updateVar(state.triggerSelection);
	lst_partialScan.updateVar(state.partialScan);
	lst_trigger.updateVar(state.trigger);
	lst_shutter.updateVar(state.shutter);

 super.setMuiInput(state);
}
@Override
protected void setStateConstraints (Object from, CameraState st) {	/* JaiCVM4Control.java */

 JaiCVM4State state = (JaiCVM4State)st;

	// A null source (a full recheck) or a partial-scan change raises the minimum shutter for small
	// windows. For 512 rows the shutter becomes at least 50, for 250 rows at least 100, and for
	// 130 rows at least 200.
	if (from == null || from.equals(lst_partialScan)) {
		if (state.partialScan == 83886592 && state.shutter < 50) state.shutter = 50;
		if (state.partialScan == 83886330 && state.shutter < 100) state.shutter = 100;
		if (state.partialScan == 83886210 && state.shutter < 200) state.shutter = 200;
	}
	if (from != null && from.equals(lst_shutter)) {
		// After a shutter change, the scan window is enlarged until it allows that shutter. The
		// three tests run top to bottom so each can feed the next. Example: shutter 24 with 130
		// rows gives 250 from the first test, then 512 from the second, then 1024 from the third.
		if (state.shutter < 200 && (state.partialScan & 0xFFFF) < 250) state.partialScan = 83886330;
		if (state.shutter < 100 && (state.partialScan & 0xFFFF) < 512) state.partialScan = 83886592;
		if (state.shutter < 50 && (state.partialScan & 0xFFFF) < 1024) state.partialScan = 83887104;
	}

	// Choosing the LVDS/CL trigger source (76) forces ENABLE polarity to Positive (80).
	if (state.triggerSelection == 76) state.enableOutputPolarity = 80;

 super.setStateConstraints(from, state);
}




// ==================================================
//	Snapshot
// ==================================================


@Override
protected int camUploadState (OutputStream os, CameraState topBefore, CameraState botBefore) throws SerialControlException {

	// Sends this camera's changed registers before the superclass handles its own part of the
	// upload.
	myCamUploadState(os, topBefore, botBefore);
 return super.camUploadState(os, topBefore, botBefore);
}
protected void myCamUploadState (OutputStream os, CameraState topBefore, CameraState botBefore) throws SerialControlException {	/* JaiCVM4Control.java */

 // Each register is sent only when top differs from bot, or for every field when bot is null.
 // Example: a gain change alone produces one xmt to 0x1201.
 JaiCVM4State top = (JaiCVM4State) topBefore;
 JaiCVM4State bot = (JaiCVM4State) botBefore;
 int val;

	if (bot == null || top.gain != bot.gain) xmt(os, 0x1201, top.gain, 1);
	if (bot == null || top.whiteLevel != bot.whiteLevel) xmt(os, 0x4001, top.whiteLevel, 1);
	if (bot == null || top.blackLevel != bot.blackLevel) xmt(os, 0x4011, top.blackLevel, 1);
	// Smear reduction is sent inverted (1 becomes 0), matching the ^ 1 applied again in
	// camDownloadState.
	if (bot == null || top.smearReduction != bot.smearReduction) xmt(os, 0x4E00, top.smearReduction^1, 1);
	if (bot == null || top.enableOutputPolarity != bot.enableOutputPolarity) xmt(os, 0x4E01, top.enableOutputPolarity == 80 ? 0 : 1, 1);
	if (bot == null || top.frameDelayReadout != bot.frameDelayReadout) xmt(os, 0x4403, top.frameDelayReadout, 1);
	if (bot == null || top.partialScan != bot.partialScan) {
		// The row-count code is turned into index 0 to 3; an unknown code sends 0, the full
		// 1024-row window.
		switch (top.partialScan) {
			case 83887104:	val = 0;	break;
			case 83886592:	val = 1;	break;
			case 83886330:	val = 2;	break;
			case 83886210:	val = 3;	break;
			default:						val = 0;
		}
		xmt(os, 0x3A00, val, 1);
	}
	if (bot == null || top.trigger != bot.trigger) {
		// otherVal holds the swapped code; it is not sent
		switch (top.trigger) {
			case 99:
				{ int otherVal = 0x20; val = 0x50; break; }
			case 100:
				{ int otherVal = 0x50; val = 0x20; break; }
			case 101:
				{ int otherVal = 0x30; val = 0x40; break; }
			case 112:
				{ int otherVal = 0x40; val = 0x30; break; }
			default:
				val = 0;
		}
		xmt(os, 0x4400, val, 1);
	}
	if (bot == null || top.triggerPolarity != bot.triggerPolarity) xmt(os, 0x4401, top.triggerPolarity == 80 ? 0 : 1, 1);
	if (bot == null || top.triggerSelection != bot.triggerSelection) xmt(os, 0x4402, top.triggerSelection == 72 ? 0 : 1, 1);
	if (bot == null || top.shutter != bot.shutter) {
		// The shutter denominator is turned into index 0 to 9 in list order; an unknown value
		// sends 0, the 1/24 setting.
		switch (top.shutter) {
			case 24:	val = 0;	break;
			case 50:	val = 1;	break;
			case 100:	val = 2;	break;
			case 200:	val = 3;	break;
			case 400:	val = 4;	break;
			case 800:	val = 5;	break;
			case 1500:	val = 6;	break;
			case 3000:	val = 7;	break;
			case 5000:	val = 8;	break;
			case 10000:	val = 9;	break;
 			default:	val = 0;
		}
		xmt(os, 0x3800, val, 1);
	}
}
protected void xmt (OutputStream os, int cmd, int val, int sizeofval) throws SerialControlException {	/* JaiCVM4Control.java */

 // Retries up to state.retries extra times, but only over RS-232 (os is null); a stream write is
 // never retried. Once retries run out, errors with a code above -15 (such as -6 or -8) are logged
 // and swallowed. When logging is on, every error except -20 (no response) is also logged and
 // swallowed; all others are thrown. Example: code -15 with logging off is thrown.
 int tries = state.retries;

 retry:
 do {
	try { xmt1(os, cmd, val, sizeofval); return;
	} catch (SerialControlException e) {
		if (os == null && tries > 0) { tries--; continue retry; }
		if (e.code > -15 || (state.logging != 0 && e.code != -20)) {
			MuiSystem.theErrorLog.post(this, e);
			return;
		} else throw e;
	}
 } while (true);
}
protected void xmt1 (OutputStream os, int cmd, int val, int sizeofval) throws SerialControlException {	/* JaiCVM4Control.java */

byte[] enq = {ENQ};
 // Write frame: index 3 holds 32, indexes 4 and 5 hold the command high byte then low byte, and
 // indexes 6 to 9 hold the value least significant byte first. The CRC16 covers the first 19 bytes
 // and is stored low byte first in indexes 19 and 20.
 byte[] outbuf = {
	/*  0 */ STX, 0, 0, 32, (byte)(cmd >> 8), (byte)(cmd >> 0),
	/*  6 */ /*Dat*/ (byte)(val >> 0), (byte)(val >> 8), (byte)(val >> 16), (byte)(val >> 24),
	/* 10 */ 0, 0, 0, 0, 0, 0, 0, 0,
	/* 18 */ ETX, 0, 0
 };
 int crc = MuiPeer.crc16(outbuf, outbuf.length-2);
 outbuf[19] = (byte)(crc >> 0);
 outbuf[20] = (byte)(crc >> 8);

	/* send enq and frame, retrieve ack
	 */

	if (os != null) try {	// through intf
		// When writing to a stream, ENQ and the frame are sent with no reply read; an IOException
		// becomes code -22.
		os.write(enq);
		os.write(outbuf);
	}
	catch (IOException e) {
		throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
	}
	else {	// through RS232
		// Stale input is drained first so the first queued element is this command's reply.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(enq);
		rs232.xmt(outbuf);
		logXmt(enq); logXmt(outbuf);
			long start = System.currentTimeMillis();
			// Polls until at least 22 bytes (ACK plus a 21-byte frame) arrive or state.timeout
			// milliseconds pass. It sleeps 10 ms for the first 100 ms and 25 ms after that,
			// nudging the status panel on each pass.
			while (start + state.timeout > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if (rs232.rcvHasData() >= 22) break;	// ack + 21-byte frame
				 rs232.sleep((System.currentTimeMillis() - start < 100)? 10 : 25);
				if (pan_status != null) pan_status.tickle();
			}
			rs232.rcvMergeElements();
		// Nothing received gives -20. Otherwise only the first byte of the reply is checked: NAK
		// gives -6, and anything other than ACK gives -15.
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, outbuf));
		// process ack response
		byte[] response = rs232.rcvQueueElementAt(0); logRcv(response);
		rs232.rcvQueueRemoveElementAt(0);
		if (response[0+0] == NAK) throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, enq));
		if (response[0+0] != ACK) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, enq, response));
	}
}
/**
 * Sends raw bytes and, over RS-232, waits for any data. The reply must be exactly one byte: NAK
 * gives -8, and a longer reply or a non-ACK byte gives -15.
 */
private void xmt2 (OutputStream os, byte[] buf) throws SerialControlException {	/* JaiCVM4Control.java */

	/* send bytes, retrieve ack  */

	if (os != null) try {	// through intf
		os.write(buf);
	}
	catch (IOException e) {
		throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
	}
	else {	// through RS232
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(buf);
		logXmt(buf);
			long start = System.currentTimeMillis();
			while (start + state.timeout > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if (rs232.rcvHasData() > 0) break;
				 rs232.sleep((System.currentTimeMillis() - start < 100)? 10 : 25);
				if (pan_status != null) pan_status.tickle();
			}
			rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, buf));
		// process ack response
		byte[] response = rs232.rcvQueueElementAt(0); logRcv(response);
		rs232.rcvQueueRemoveElementAt(0);
		if (response.length != 1) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, buf, response));
		if (response[0+0] == NAK) throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, buf, response));
		if (response[0+0] != ACK) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, buf, response));
	}
}




// ==================================================
//	Download & Upload
// ==================================================


@Override
protected void camDownloadState (CameraState st) throws SerialControlException {	/* JaiCVM4Control.java */

 JaiCVM4State state = (JaiCVM4State)st;

	// Reads each register in turn with query1; any failure throws and stops the download before
	// the superclass runs.
	state.gain = query1(0x1201);
	state.whiteLevel = query1(0x4001);
	state.blackLevel = query1(0x4011);

	// An unknown shutter or scan index leaves the state field as it was.
	switch (query1(0x3800)) {
		case 0:	state.shutter = 24; break;
		case 1:	state.shutter = 50; break;
		case 2:	state.shutter = 100; break;
		case 3:	state.shutter = 200; break;
		case 4:	state.shutter = 400; break;
		case 5:	state.shutter = 800; break;
		case 6:	state.shutter = 1500; break;
		case 7:	state.shutter = 3000; break;
		case 8:	state.shutter = 5000; break;
		case 9:	state.shutter = 10000; break;
		default: break;
	}
	switch (query1(0x3A00)) {
		case 0:	state.partialScan = 83887104; break;
		case 1:	state.partialScan = 83886592; break;
		case 2:	state.partialScan = 83886330; break;
		case 3:	state.partialScan = 83886210; break;
		default: break;
	}

	// Each case ends with the second assignment, so 0x20 gives 100, 0x30 gives 112, 0x40 gives 101
	// and 0x50 gives 99. This reverses the mapping in myCamUploadState.
	switch (query1(0x4400)) {
		case 0x20:	state.trigger = 99;
				state.trigger = 100; break;
		case 0x30:	state.trigger = 101;
				state.trigger = 112; break;
		case 0x40:	state.trigger = 112;
				state.trigger = 101; break;
		case 0x50:	state.trigger = 100;
				state.trigger = 99; break;
		default: break;
	}
	state.triggerPolarity = query1(0x4401) == 0 ? 80 : 78;
	state.triggerSelection = query1(0x4402) == 0 ? 72 : 76;
	state.frameDelayReadout = query1(0x4403);

	state.smearReduction = query1(0x4E00) ^ 1;
	state.enableOutputPolarity = query1(0x4E01) == 0 ? 80 : 78;

 super.camDownloadState(state);
}
private int query1 (int cmd) throws SerialControlException {	/* JaiCVM4Control.java */

byte[] enq = {ENQ};
 // Read frame: the same layout as in xmt1, but index 3 holds 48 and the data bytes are zero.
 byte[] outbuf = {
	/*  0 */ STX, 0, 0, 48, (byte)(cmd >> 8), (byte)(cmd >> 0),
	/*   6*/ 0, 0, 0, 0,
	/* 10 */ 0, 0, 0, 0, 0, 0, 0, 0,
	/* 18 */ ETX, 0, 0
 };
 int crc = MuiPeer.crc16(outbuf, outbuf.length-2);
 outbuf[19] = (byte)(crc >> 0);
 outbuf[20] = (byte)(crc >> 8);

	/* send enq and frame, retrieve ack and response frame
	 */

		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(enq);
		rs232.xmt(outbuf);
		logXmt(enq); logXmt(outbuf);
			long start = System.currentTimeMillis();
			while (start + state.timeout > System.currentTimeMillis()) {
				rs232.rcvPollAndQueue();
				rs232.rcvMergeElements();
				if (rs232.rcvHasData() >= 22) break;	// ack + 21-byte frame
				 rs232.sleep((System.currentTimeMillis() - start < 100)? 10 : 25);
				if (pan_status != null) pan_status.tickle();
			}
			rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, outbuf));
		// process ack response
		byte[] response = rs232.rcvQueueElementAt(0); logRcv(response);
		rs232.rcvQueueRemoveElementAt(0);
		if (response[0+0] == NAK) throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, enq));
		// The reply must start with ACK and hold at least 22 bytes.
		if (response[0+0] != ACK || response.length < 22) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, enq, response));

 // The ACK byte comes first, so response index 7 is frame index 6, the low data byte, masked to 0
 // to 255.
 return (response[0+7] & 255);
}


@Override
public void muiAction (Object source, Object event, Object obj) {

	// Switching cards only refreshes which inputs are enabled and whether the exposure box shows;
	// it returns before muiAction1.
	if (source == card) { setMuiDisable(state); return; }
	else if (source instanceof MuiInput) getMuiInput(source);
 super.muiAction1(source, event);
}
public void setState (JaiCVM4State st) {
	// Does nothing when st equals the current state. Otherwise copy is called and the superclass
	// is given the current state.
	if (state.equals(st)) return;
 st.copy(st, state);
 super.setCameraState(state);
}
public JaiCVM4State getState () {
 // Returns a clone, not the live state object.
 return ((JaiCVM4State) state.clone());
}
} /* JaiCVM4Control.java */
