/*
 * Builds a tabbed control panel for a serial pan-tilt unit and turns its settings into framed
 * serial commands. Each input is bound to a field of a SagebrushGimbalV2State: getMuiInput copies
 * edited values into the state, and setMuiInput pushes state values back into the controls.
 * camUploadState compares new and old state and sends only the speed or position commands whose
 * inputs changed. The camDownload methods and camCommand send commands through xmt or query, which
 * add a header and checksum, wait for an ACK or NAK, and retry on failure. Unless the
 * NOSHOWANDTELL flag is set, the constructor ends by calling showAndTell, which sets which
 * controls are enabled and opens the port.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

/** Remote control panel for the Sagebrush Technology Pan Tilt Gimbal (V2.0).
 * <p>
 * This is the control GUI for an oddball camera platform manufactured by 
 * Sagebrush Technology.  All this creature does is point and shoot...
 * not a typical camera actually, but cameras are mounted to it.
 * Basically it's a pan-tilt mechanism that interfaces to a serial port. */

class SagebrushGimbalV2Control extends CameraControlRS232
{
	/**
	 * Holds the panels built in the constructor, one per tab.
	 */
	MuiCard card;

	/**
	 * Read-only identity fields; camDownloadID fills the state they show, and setMuiDisable never
	 * makes them editable.
	 */
	MuiTextInput txt_name;
	MuiTextInput txt_serial;
	MuiTextInput txt_protocol;

	/**
	 * Angle inputs whose range is set in radians through MathX.toRadians, so the state holds these
	 * angles in radians.
	 */
	MuiNumInput ni_azimuth;
	MuiNumInput ni_elevation;

	/**
	 * Speeds in degrees per second, limited to 0 to 99.99; they are sent as hundredths, so 99.99
	 * becomes 9999.
	 */
	MuiNumInput ni_azSpeed;
	MuiNumInput ni_elSpeed;

	/**
	 * Shows the rate decoded by baudFromCode; 0 means the reported code matched no known rate.
	 */
	MuiNumInput ni_maxbaud;

	/**
	 * Limits in degrees, from -180 to 180; a change to any of them makes camUploadState resend the
	 * position command.
	 */
	MuiNumInput ni_azCwLimit;
	MuiNumInput ni_azCCwLimit;

	MuiNumInput ni_elCwLimit;
	MuiNumInput ni_elCCwLimit;

	/**
	 * A reply counts as an acknowledgement or a refusal only by its first byte, checked in xmt1
	 * and query1.
	 */
	final int ACK = 0x06;
	final int NAK = 0x15;
	final int SOM = 0xF8;
	/**
	 * query1 treats a two-byte reply whose second byte is this value as a rejected command.
	 */
	final int NIC = 0x3F;

/** Controlling constructor.
 * @param inputee organiser of controls.
 * @param state to use initially to enable GUI controls.
 * @param parms suggestion for how to setup the serial port (preferrable not final vals).
 * @param rsp 232 port to use for serial data transmission or null to select in real time.
 * @param what not used here.
 * @param flags style flags; with 0x2000 set the GUI is not shown until showAndTell() is called. */
	public SagebrushGimbalV2Control(MuiInputee inputee, SagebrushGimbalV2State state, SerialControlParms parms, String rsp, String what, int flags)
	{
	super(inputee, state, rsp, parms, 14525, "YesLoad,YesSave,NonCameraActivityStyle");

	super.setTipsUsingNoun("device");

	// These assignments overwrite fields of the caller's parms object in place, so the caller's
	// suggested values are replaced before pck_rs232parm receives them.
	parms.baud		= 9600;
	parms.bits		= 8;
	parms.parity	= 110;
	parms.stopbits	= 10;
	parms.flow		= 0;
	pck_rs232parm.setParms(parms);
	// Passed to every control below so that labels, units and tips are looked up for this class.
	MoiFrases ui = new MoiFrases(getClass());

	final String t0 = "Identification, as reported by the gimbal.";
	final String t1 = "Status, as reported by the gimbal.";
	final String t2 = "See the Sagebrush Pan-Tilt Gimbal User Manual for more information.";
	final String t3 = "Adjustment of the gimbal's operating mode.";

	txt_name = new MuiTextInput(this, ui, "Device Name", new RefStringVar(state.name),
		MuiStyle.intWidth, false, 3);
	txt_serial = new MuiTextInput(this, ui, "Serial #", new RefStringVar(state.serial),
		MuiStyle.intWidth, false, 3);
	txt_protocol = new MuiTextInput(this, ui, "Protocol Revision", new RefStringVar(state.protocol),
		MuiStyle.intWidth, false, 3);

	txt_name.setTip(ui, t0 + " " + t2);
	txt_serial.setTip(ui, t0 + " " + t2);
	txt_protocol.setTip(ui, t0 + " " + t2);

	ni_maxbaud = new MuiNumInput(
		this,
		ui,
		"Max Baud Rate",
		null,
		new RefIntVar(state.maxbaud),
		null,
		new MoiStrLong(10),
		null,
		MuiStyle.intWidth,
		false,
		3);
	ni_maxbaud.setTip(ui, t0 + " " + t2);

	ni_azSpeed = new MuiNumInput(
		this,
		ui,
		"Azimuth Speed",
		null,
		new RefDblVar(state.azSpeed),
		new MoiConstraintDbl(0.0, +99.99),
		new MoiStrDbl(102, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481984);

	ni_elSpeed = new MuiNumInput(
		this,
		ui,
		"Elevation Speed",
		null,
		new RefDblVar(state.elSpeed),
		new MoiConstraintDbl(0.0, +99.99),
		new MoiStrDbl(102, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481984);

	ni_azSpeed.setUnits(ui, "degrees/sec");
	ni_elSpeed.setUnits(ui, "degrees/sec");

	ni_azSpeed.setTip(ui, t3 + " " + t2);
	ni_elSpeed.setTip(ui, t3 + " " + t2);

	// The range is toRadians(0) up to toRadians(359.999999), which is just under 2π.
	// camUploadState later maps values above π to negative angles.
	ni_azimuth = new MuiNumInput(
		this,
		ui,
		"Azimuth",
		null,
		new RefDblVar(state.azimuth),
		new MoiConstraintDblAngle(MathX.toRadians(-180.0+180), MathX.toRadians(+179.999999+180)),
		new MoiStrDblAngle(2, MuiStyle.intWidth, true, false),
		new MoiIncDecDblAngle(MathX.toRadians(1.0)),
		MuiStyle.intWidth,
		-732889088);

	ni_azimuth.setTip(ui, t3 + " " + t2);

	ni_elevation = new MuiNumInput(
		this,
		ui,
		"Elevation",
		null,
		new RefDblVar(state.elevation),
		new MoiConstraintDblAngle(MathX.toRadians(-180.0+180), MathX.toRadians(+179.999999+180)),
		new MoiStrDblAngle(2, MuiStyle.intWidth, true, false),
		new MoiIncDecDblAngle(MathX.toRadians(1.0)),
		MuiStyle.intWidth,
		-732889088);

	ni_elevation.setTip(ui, t3 + " " + t2);

	ni_elCwLimit = new MuiNumInput(
		this,
		ui,
		"Elevation CW Limit",
		null,
		new RefDblVar(state.elCwLimit),
		new MoiConstraintDbl(-180.0, +180.0),
		new MoiStrDbl(102, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481984);

	ni_elCCwLimit = new MuiNumInput(
		this,
		ui,
		"Elevation CCW Limit",
		null,
		new RefDblVar(state.elCCwLimit),
		new MoiConstraintDbl(-180.0, +180.0),
		new MoiStrDbl(102, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481984);

	ni_azCwLimit = new MuiNumInput(
		this,
		ui,
		"Azimuth CW Limit",
		null,
		new RefDblVar(state.azCwLimit),
		new MoiConstraintDbl(-180.0, +180.0),
		new MoiStrDbl(102, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481984);

	ni_azCCwLimit = new MuiNumInput(
		this,
		ui,
		"Azimuth CCW Limit",
		null,
		new RefDblVar(state.azCCwLimit),
		new MoiConstraintDbl(-180.0, +180.0),
		new MoiStrDbl(102, 1, MuiStyle.intWidth),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481984);

	ni_elCwLimit.setUnits(ui, "degrees");
	ni_elCCwLimit.setUnits(ui, "degrees");
	ni_azCwLimit.setUnits(ui, "degrees");
	ni_azCCwLimit.setUnits(ui, "degrees");

	ni_elCwLimit.setTip(ui, t3 + " " + t2);
	ni_elCCwLimit.setTip(ui, t3 + " " + t2);
	ni_azCwLimit.setTip(ui, t3 + " " + t2);
	ni_azCCwLimit.setTip(ui, t3 + " " + t2);

	// These array indices are the command numbers handled by the switch in camCommand.
	btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, ui, "Go Home", MuiStyle.intWidth, 32832);
	btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, ui, "Halt", MuiStyle.intWidth, 32832);
	btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, ui, "Go Home @ Max Speed", MuiStyle.intWidth, 32832);
	btn_camCommand[3] = new CameraControlPanel.CamCommandButton(3, this, ui, "Read Position", MuiStyle.intWidth, 32832);

	btn_camCommand[0].setTip(ui, t3 + " " + t2);
	btn_camCommand[1].setTip(ui, t3 + " " + t2);
	btn_camCommand[2].setTip(ui, t3 + " " + t2);
	btn_camCommand[3].setTip(ui, t3 + " " + t2);

	// Copies the initial control values into the state before any panel exists.
	getMuiInput(state, null);

	//----------------------------------------------------------------------------------------

	MuiPanel p1 = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);

	AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

	//--------------------

	MuiPanel p2 = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_elevation);
	// Each angle input is followed by its scroll pot, which is stretched across the full column
	// width.
	AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_elevation.getScrollPot(), new Insets(0, 0, 0, 0));

	AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_azimuth, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_azimuth.getScrollPot(), new Insets(0, 0, 0, 0));

	// The buttons are stacked in the order 0, 2, 1, 3, so screen order differs from command
	// number.
	AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[2], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[1], MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camCommand[3], MuiStyle.getScaledVerticalInsets(50));

	//--------------------

	MuiPanel p3 = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(p3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_azSpeed);
	AwtX.gridBagAdd(p3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_elSpeed);

	//--------------------

	MuiPanel p4 = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(p4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_name);

	AwtX.gridBagAdd(p4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
	AwtX.gridBagAdd(p4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_protocol);

	//--------------------

	MuiPanel p5 = new MuiPanel(new GridBagLayout());

	// Either button may be null; the Misc tab further down is added only if at least one of them
	// exists.
	if (super.btn_save != null)
		AwtX.gridBagAdd(p5, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, super.btn_save);
	if (super.btn_load != null)
		AwtX.gridBagAdd(p5, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, super.btn_load);

	//--------------------

	card = new MuiCard(589824);

	card.addCard(ui, "Port", "CamPort", p1, "Communication");
	card.addCard(ui, "Ctrl", "CamCtrl", p2, "Control");
	card.addCard(ui, "Ctrl2", "CamCtrl2", p3, "Control 2");

	card.addCard(ui, "Info", "CamInfo", p4, "Information");

	if (super.btn_save != null || super.btn_load != null)
		card.addCard(ui, "Misc", "CamMisc", p5, "Miscellaneous");

	//----------------------------------------------------------------------------------------

	swingSetLayout(new BorderLayout());
	swingAdd("Center", card);
	// pan_status is also tickled while xmt1 and query1 wait for a reply.
	swingAdd("South", new MuiBox1(pan_status, 3407872));

	// When the flag is set, the caller must call showAndTell later, or no control is enabled and
	// the port stays closed.
	if ((flags & NOSHOWANDTELL) == 0)
		showAndTell();
	}

/** Causes this GUI to be acutally displayed. */
	public void showAndTell()
	{
	// Enables controls for the current channel state before the port is opened.
	setMuiDisable(state);
	rs232open(true);
	}
	
/** Disable non-applicable GUI controls.  The incoming state can effect this.
 * @param state from which to interpret which controls should be enabled. */
	protected void setMuiDisable(CameraState state)
	{
	SagebrushGimbalV2State st = (SagebrushGimbalV2State) state;

	// Every editable control below is enabled only when this is true.
	final boolean camOpen = isChannelOpenOrOffline();
	isChannelOpen();

	// The first argument is always false, so these fields stay read-only; only the second argument
	// changes with the channel state.
	ni_maxbaud.setActive(false, camOpen ? 3 : 0);

	txt_name.setActive(false, camOpen ? 3 : 0);
	txt_serial.setActive(false, camOpen ? 3 : 0);
	txt_protocol.setActive(false, camOpen ? 3 : 0);

	ni_azimuth.setActive(camOpen, 0);
	ni_elevation.setActive(camOpen, 0);

	btn_camCommand[0].setActive(camOpen, 0);
	btn_camCommand[1].setActive(camOpen, 0);
	btn_camCommand[2].setActive(camOpen, 0);
	btn_camCommand[3].setActive(camOpen, 0);

	ni_azSpeed.setActive(camOpen, 0);
	ni_elSpeed.setActive(camOpen, 0);

	ni_elCwLimit.setActive(camOpen, 0);
	ni_elCCwLimit.setActive(camOpen, 0);

	ni_azCwLimit.setActive(camOpen, 0);
	ni_azCCwLimit.setActive(camOpen, 0);

	// The base class then handles the controls it owns.
	super.setMuiDisable(st);
	}

/** Get data from MUI controls and display directly in the corresponding state variables.
 * Be sure to fetch state from MUI before use. */
	protected void getMuiInput(CameraState state, Object source)
	{
	SagebrushGimbalV2State st = (SagebrushGimbalV2State) state;

	// Only editable values are copied back into the state; the identity fields and max baud only
	// flow from state to controls, in setMuiInput.
	st.azimuth = ((RefDbl) ni_azimuth.getTheVar()).get();
	st.elevation = ((RefDbl) ni_elevation.getTheVar()).get();

	st.azSpeed = ((RefDbl) ni_azSpeed.getTheVar()).get();
	st.elSpeed = ((RefDbl) ni_elSpeed.getTheVar()).get();

	st.elCwLimit = ((RefDbl) ni_elCwLimit.getTheVar()).get();
	st.elCCwLimit = ((RefDbl) ni_elCCwLimit.getTheVar()).get();

	st.azCwLimit = ((RefDbl) ni_azCwLimit.getTheVar()).get();
	st.azCCwLimit = ((RefDbl) ni_azCCwLimit.getTheVar()).get();

	super.getMuiInput(state, source);
	}

/** Put state into MUI controls. */
	protected void setMuiInput(CameraState state)
	{
	SagebrushGimbalV2State st = (SagebrushGimbalV2State) state;

	// This is the reverse of getMuiInput and also covers the read-only fields.
	ni_maxbaud.updateVar(st.maxbaud);
	txt_name.updateVar(st.name);
	txt_serial.updateVar(st.serial);
	txt_protocol.updateVar(st.protocol);

	ni_azimuth.updateVar(st.azimuth);
	ni_elevation.updateVar(st.elevation);

	ni_azSpeed.updateVar(st.azSpeed);
	ni_elSpeed.updateVar(st.elSpeed);

	ni_elCwLimit.updateVar(st.elCwLimit);
	ni_elCCwLimit.updateVar(st.elCCwLimit);

	ni_azCwLimit.updateVar(st.azCwLimit);
	ni_azCCwLimit.updateVar(st.azCCwLimit);

	super.setMuiInput(state);
	}

//----------------------------------------------------------------------------------------

	protected void camReset(boolean hard)
		throws SerialControlException
	{
	SagebrushGimbalV2State st = (SagebrushGimbalV2State) state;

	// The rates are then set to 4500, which is 45.0 degrees per second in hundredths.
	xmt(null, "STF");
	xmt(null, "SPF");

	xmt(null, "RP" + IntX.toString(IntX.round(45.0*100), 10, 4));
	xmt(null, "RT" + IntX.toString(IntX.round(45.0*100), 10, 4));

	xmt(null, "HV");
	// Waits 15000 ms after the last command before reading the position back into the state.
	rs232.sleep(15000);

	camDownloadPosition(st);
	}

	protected void camDownloadID(CameraState state)
		throws SerialControlException
	{
	SagebrushGimbalV2State st = (SagebrushGimbalV2State) state;

	// These are cleared first, so if the query throws, the fields are left empty or zero rather
	// than keeping old values.
	st.name = "";
	st.serial = "";
	st.protocol = "";
	st.maxbaud = 0;

	// The result holds the 6 header bytes followed by the 44 data bytes, 50 bytes in all.
	byte [] reply = query("D?", 44);

	// query returns the six header bytes first, so data begins at offset 6. Max baud is data bytes
	// 0-1, its code in two hex digits, protocol is bytes 2-3, name is bytes 4-23 and serial is
	// bytes 24-43, ending at offset 50 = 6 + 44. Digits other than hex give a code of no rate.
	st.maxbaud = baudFromCode(Character.digit(reply[6], 16) << 4 | Character.digit(reply[7], 16));
	// This is the String(byte[], hibyte, offset, count) constructor: with hibyte 0, each byte
	// becomes one char. Offset 8 with a count of 2 is data bytes 2 and 3.
	st.protocol = new String(reply, 0, 8, 2);

	int b0, b1;
	b0 = 0+10;	b1 = b0+20;
	st.name = new String(reply, 0, b0, b1-b0);

	b0 = b1;	b1 = b0+20;
	st.serial = new String(reply, 0, b0, b1-b0);

	super.camDownloadID(st);
	}

/* Maps the gimbal's baud codes 0xC0 through 0xC7 to baud rates. */
	private int baudFromCode(int code)
	{
	switch (code) {
	case 0xC0:	return 1200;
	case 0xC1:	return 2400;
	case 0xC2:	return 4800;
	case 0xC3:	return 9600;
	case 0xC4:	return 19200;
	case 0xC5:	return 38400;
	case 0xC6:	return 57600;
	case 0xC7:	return 115200;
	default:	return 0;
	  }
	}

	/**
	 * This is the inverse of baudFromCode; any rate not listed gives 0.
	 */
	private int codeFromBaud(int baud)
	{
	switch (baud) {
	case 1200:	return 0xC0;
	case 2400:	return 0xC1;
	case 4800:	return 0xC2;
	case 9600:	return 0xC3;
	case 19200:	return 0xC4;
	case 38400:	return 0xC5;
	case 57600:	return 0xC6;
	case 115200:	return 0xC7;
	default:	return 0;
	  }
	}

/** Execute the selected command on the camera.
 * Halting the unit also takes a snapshot of the current position. */
	protected int camCommand(OutputStream oss, CameraState state, int command)
		throws SerialControlException
	{
	SagebrushGimbalV2State st = (SagebrushGimbalV2State) state;
	switch (command) {
	// Sets the state to zero at once instead of reading the position from the unit.
	case 0:	// go home
		xmt(oss, "HO");
		st.azimuth = 0;
		st.elevation = 0;
		break;
	case 1:	// halt
		xmt(oss, "HA");
		// Waits 250 ms after the halt before reading the position into the state.
		rs232.sleep(250);
		camDownloadPosition(st);
		break;
	case 2:	// go home @ speed
		// Sets both rates to 45.00 degrees per second and sends the home command. It then restores
		// the user's speeds, so 12.5 degrees per second goes back as 1250.
		xmt(null, "RP" + IntX.toString(IntX.round(45.0*100), 10, 4));
		xmt(null, "RT" + IntX.toString(IntX.round(45.0*100), 10, 4));
		xmt(oss, "HO");
		xmt(oss, "RP" + IntX.toString(IntX.round(st.azSpeed*100), 10, 4));
		xmt(oss, "RT" + IntX.toString(IntX.round(st.elSpeed*100), 10, 4));
		st.azimuth = 0;
		st.elevation = 0;
		break;
	// Refreshes the state only; the caller must call setMuiInput to show the result.
	case 3:	// read position
		camDownloadPosition(st);
		break;
	  }
	return 100;
	}

	private static final char[] hexUpperCaseDigit = 
		{
		'0','1','2','3','4','5','6','7',
		'8','9','A','B','C','D','E','F'
		};

/** Converts the low bits of the specified value to an upper-case hexidecimal String of given length.
 * @return given value formatted as hex. */
	public static final String toUpperCaseHexSigned(int v, int length)
	{
	// Fills the buffer from the right, one low nibble per character. For example, v=0x1A3 with
	// length 2 gives "A3" because the higher bits are dropped. The >> shift keeps the sign, so
	// v=-1 with length 4 gives "FFFF", and length 0 gives an empty string.
	char[] c = new char[length];
	while (length-- > 0) {
		c[length] = hexUpperCaseDigit[v & 0xF];
		v >>= 4;
		}
	return new String(c);
	}

	protected int camUploadState(OutputStream oss, CameraState state, CameraState oldState)
		throws SerialControlException
	{
	SagebrushGimbalV2State st = (SagebrushGimbalV2State) state;
	SagebrushGimbalV2State stOld = (SagebrushGimbalV2State) oldState;

	// A null old state forces both the speed commands and the position command to be sent.
	if (stOld == null || st.azSpeed != stOld.azSpeed || st.elSpeed != stOld.elSpeed) {
		xmt(oss, "RP" + IntX.toString(IntX.round(st.azSpeed*100), 10, 4));
		xmt(oss, "RT" + IntX.toString(IntX.round(st.elSpeed*100), 10, 4));
		}

	if (stOld == null || st.elCwLimit != stOld.elCwLimit || st.elCCwLimit != stOld.elCCwLimit
		|| st.azCwLimit != stOld.azCwLimit || st.azCCwLimit != stOld.azCCwLimit
		|| st.elevation != stOld.elevation
		|| st.azimuth != stOld.azimuth) {

		// angles above pi are wrapped back into the -pi..pi range
		double az = st.azimuth;
		// For az = 4.0: floor((4+π)/2π) = floor(1.137) = 1, so az becomes 4 − 2π ≈ -2.283. Values
		// from 0 to π are sent unchanged.
		if (az > +Math.PI) az -= 2*Math.PI * Math.floor((az + Math.PI)/(2*Math.PI));
		double el = st.elevation;
		if (el > +Math.PI) el -= 2*Math.PI * Math.floor((el + Math.PI)/(2*Math.PI));
		xmt(oss, "*mp" + MuiPeer.doubleToFF(az, 6) + ',' + MuiPeer.doubleToFF(el, 6));
		}

	return super.camUploadState(oss, st, stOld);
	}

	private void camDownloadPosition(SagebrushGimbalV2State st)
		throws SerialControlException
	{
	// N=0 makes query1 read the reply length from the reply's own header.
	byte [] reply = query("*mp?", 0);
	// The text after the 6 header bytes is expected to be "azimuth,elevation".
	String s = new String(reply, 0, 6, reply.length-6);

	// If there is no comma, or the comma is the first character, the state is left unchanged and
	// no error is raised.
	if (s.indexOf(',') > 0) {
		try	{
			String az = s.substring(0, s.indexOf(','));
			String el = s.substring(s.indexOf(',') + 1);
			st.azimuth = Double.parseDouble(az);
			st.elevation = Double.parseDouble(el);
			}
		catch (NumberFormatException e)
			{
			throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "mp?", new String(reply)));
			}
		}
	}

	protected void camDownloadState(CameraState state)
		throws SerialControlException
	{
	SagebrushGimbalV2State st = (SagebrushGimbalV2State) state;

	int b0, b1;
	byte [] reply;

	try	{
		// The reply holds two 4-character decimal fields in hundredths; for example "1250" gives
		// 12.5 and "0450" gives 4.5.
		reply = query("R?", 8);
		b0 = 0+6;
		b1 = b0+4;
		int az = Integer.parseInt(new String(reply, b0, b1-b0), 10);
		b0 = b1;
		b1 = b0+4;
		int el = Integer.parseInt(new String(reply, b0, b1-b0), 10);
		st.azSpeed = az/100.0;
		st.elSpeed = el/100.0;
		}
	catch (SerialControlException e)
		{
		// A serial failure is only logged, so the speeds keep their previous values. A field that
		// is not decimal digits throws NumberFormatException, which is not caught here.
		MuiSystem.theErrorLog.post(this, e);
		}

	super.camDownloadState(st);
	}

	private void xmt(OutputStream oss, String p)
		throws SerialControlException
	{
	// Makes up to retries+1 attempts; with state.retries at 2, xmt1 is tried at most three times.
	for (int ntry = state.retries;;) {
		try	{ xmt1(oss, p); break; }
		catch (SerialControlException e) {
			// xmt1 does not use oss, so oss only controls retrying here: a non-null oss rethrows
			// the first failure.
			if (oss != null || ntry <= 0)
				throw e;
			--ntry;
			}
		}
	}

	private void xmt1(OutputStream oss, String p)
		throws SerialControlException
	{
	// frame: header bytes, command length, command text, then a checksum over all but the first byte
	final int BASE = 6;
	// For "HA" the frame is 6 + 2 + 1 = 9 bytes.
	int omax = BASE + p.length()*1+1 /*checksum*/;

	byte [] ob = new byte[omax];
	int o = 0;
	ob[o++] = (byte) 0xF8;
	ob[o++] = (byte) 0xFF;
	ob[o++] = (byte) 0xFF;
	ob[o++] = (byte) 0xFF;
	ob[o++] = (byte) 0;
	ob[o++] = (byte) p.length();
	for (int ix = 0; ix < p.length(); ++ix) {
		ob[BASE + ix * 1 + 0] = (byte) p.charAt(ix);
		}

	// The sum is truncated to its low byte. For "HA": 3×0xFF + 0 + 2 + 0x48 + 0x41 = 904, and 904
	// mod 256 = 0x88.
	int X = 0;
	for (int ix = 1; ix < ob.length-1; ++ix) {
		X = X + (ob[ix] & 0xFF);
		}
	ob[ob.length - 1] = (byte) X;

	// Emptying the receive queue before sending means the reply check below only sees bytes that
	// arrive after this frame.
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(ob);

	logXmt(ob);

	long ms0;
	// Waits up to state.timeout ms, polling every 5 ms for the first 100 ms and every 25 ms after
	// that.
	for (ms0 = System.currentTimeMillis(); ms0 + state.timeout > System.currentTimeMillis(); ) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();

		if (rs232.rcvHasByte0((byte) NAK))
			break;

		if (rs232.rcvHasByte0((byte) ACK))
			break;

		rs232.sleep(System.currentTimeMillis() - ms0 < 100 ? 5 : 25);
		if (pan_status != null)
			pan_status.tickle();
		}

	rs232.rcvMergeElements();
	// Throws code -20 when no bytes arrived at all before the timeout.
	if (rs232.rcvQueueSize() <= 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, p));

	// Only the first queued reply is examined and removed.
	byte [] reply = rs232.rcvQueueElementAt(0);
	logRcv(reply);
	rs232.rcvQueueRemoveElementAt(0);

	// A NAK gives code -6; any other first byte that is not an ACK gives code -15.
	if ((reply[0] & 0xFF) == NAK) {
		throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, ob, reply));
		}

	if ((reply[0] & 0xFF) != ACK) {
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, ob, reply));
		}
	}

	private byte [] query(String p, int N)
		throws SerialControlException
	{
	// Unlike xmt, this always retries, for up to state.retries+1 attempts in total.
	for (int ntry = state.retries;;) {
		try	{ return(query1(p, N)); }
		catch (SerialControlException e) {
			if (ntry <= 0)
				throw e;
			--ntry;
			}
		}
	}

	private byte [] query1(String p, int N)
		throws SerialControlException
	{
	// frame: header bytes, command length, command text, then a checksum over all but the first byte
	final int BASE = 6;
	int omax = BASE + p.length()*1+1 /*checksum*/;

	byte [] ob = new byte[omax];
	int o = 0;
	ob[o++] = (byte) 0xF8;
	ob[o++] = (byte) 0xFF;
	ob[o++] = (byte) 0xFF;
	ob[o++] = (byte) 0xFF;
	ob[o++] = (byte) 0;
	ob[o++] = (byte) p.length();
	for (int ix = 0; ix < p.length(); ++ix) {
		ob[BASE + ix * 1 + 0] = (byte)p.charAt(ix);
		}

	int X = 0;
	for (int ix = 1; ix < ob.length-1; ++ix) {
		X = X + (ob[ix] & 0xFF);
		}
	ob[ob.length - 1] = (byte) X;

	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(ob);

	logXmt(ob);

	long ms0;
	for (ms0 = System.currentTimeMillis(); ms0 + state.timeout > System.currentTimeMillis(); ) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();

		if (rs232.rcvHasByte0((byte) NAK))
			break;

		if (rs232.rcvHasByte0((byte) ACK)) {
			// reply: ack byte, header bytes, N data bytes, checksum
			if (N > 0) {
				// For "D?" with N=44, the wait ends once 1+6+44+1 = 52 bytes are queued.
				if (rs232.rcvHasData() >= 1 + BASE + N + 1)
					break;
				}
			else if (N == 0) {
				// length unknown: read it from the reply's header
				if (rs232.rcvHasData() >= 1 + BASE) {
					rs232.rcvMergeElements();
					byte [] x = rs232.rcvQueueElementAt(0);
					// Index 6 of the received buffer is the sixth header byte, because index 0
					// holds the ACK. In the request frame, that same header position carries the
					// length.
					int n = (x[BASE] & 0xFF);
					if (rs232.rcvHasData() >= 1 + BASE + n + 1) {
						// Storing n in N lets the exact length check below accept this reply.
						N = n;
						break;
						}
					}
				}
			}

		rs232.sleep(System.currentTimeMillis() - ms0 < 100 ? 5 : 25);
		if (pan_status != null)
			pan_status.tickle();
		}

	rs232.rcvMergeElements();
	if (rs232.rcvQueueSize() <= 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, p));

	byte [] reply = rs232.rcvQueueElementAt(0);
	logRcv(reply);
	rs232.rcvQueueRemoveElementAt(0);

	if ((reply[0] & 0xFF) == NAK) {
		throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, ob, reply));
		}

	if ((reply[0] & 0xFF) != ACK) {
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, ob, reply));
		}

	// A two-byte reply of ACK followed by NIC means the unit rejected the command, giving code -9.
	if (reply.length == 2 && (reply[1] & 0xFF) == NIC) {
		throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, ob, reply));
		}

	// The reply must be exactly 1 + 6 + N + 1 bytes long, or code -15 is thrown.
	if (reply.length != 1 + BASE + N + 1 /*checksum*/) {
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, ob, reply));
		}

	// Returns the header and data bytes only, with the ACK and the trailing checksum removed.
	byte [] d = new byte[N+BASE];
	System.arraycopy(reply, 1, d, 0, d.length);
	return(d);
	}

	public void muiAction(Object source, Object action, Object prop)
	{
	// An input control's change is copied into the state before the base class handles the action;
	// prop is not used.
	if (source instanceof MuiInput)
		getMuiInput(source);
	super.muiAction1(source, action);
	}
	
/** Takes a copy of the specified state and applies it to this GUI. */
	public void setState(SagebrushGimbalV2State state)
	{
	// A state equal to the current one causes no work and no refresh.
	if (this.state.equals(state))
		return;
	// The argument is the source and this.state is the target of copy; setCameraState then applies
	// the updated state.
	state.copy(state, this.state);
	super.setCameraState(this.state);
	}

/** Returns a copy of the state being used by this GUI. */
	public SagebrushGimbalV2State getState()
	{
	// Returns a clone, so the caller gets a separate object rather than the panel's own state.
	return((SagebrushGimbalV2State) state.clone());
	}
}
