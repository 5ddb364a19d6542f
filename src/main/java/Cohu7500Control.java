/*
 * Serial-port control panel for one camera model: Swing widgets bound to a Cohu7500State, a
 * framing layer that builds checksummed command and query packets, and the upload and download
 * logic that maps state fields to camera commands. User edits flow through muiAction into
 * getMuiInput and then state. setMuiConstraints recomputes exposure ranges from the operating
 * mode, and camUploadState sends only fields that differ from the previous state, each through xmt
 * and xmt1 with retries. camDownloadID and camDownloadState read the camera through query and
 * query1 and decode fixed-position ASCII digits back into state, which setMuiInput shows again.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Widgets hold camera codes as ints: single characters for LED, shutter and sync, and IntX.CC
 * pairs for the exposure mode. The upload and download switches below must use the same codes.
 */
class Cohu7500Control extends CameraControlRS232 {
    /**
     * Tab container for the Port, Gain, Mode and Stat panels; its current card name decides
     * whether the exposure box is shown.
     */
    MuiCard card;
    MuiFlip flp_panexp;					// exposure panel
    MuiTextInput txt_firmwareDate, txt_firmwareRev;
    MuiListInput lst_led;
    MuiListInput lst_shutter;
    MuiListInput lst_expmode,lst_syncmode;
    MuiNumInput ni_gain, ni_offset;
    MuiNumInput ni_frameexposure, ni_shutter;
    MuiListInput lst_discharge;
    /**
     * Switches between the low-speed panel (key 'F') and the high-speed panel (key 'S') inside the
     * exposure box, keyed by the shutter mode.
     */
    MuiFlip flp_exp;                    
    String cameraModel;
    /**
     * Standard ASCII framing and reply codes used by every packet: STX opens a frame, ETX closes
     * it, and the camera answers commands with a single ACK or NAK byte.
     */
    static final int STX = 2;
    static final int ETX = 3;
    static final int ACK = 6;
    static final int NAK = 21;

    /**
     * Builds every widget, seeds state from the widget values, lays out the cards, applies the
     * initial constraints and, unless NOSHOWANDTELL is set in flags, opens the port.
     */
    public Cohu7500Control(MuiInputee inputee, Cohu7500State state, SerialControlParms parms, String cameraName,
		    String cameraModel, SerialControl serial, int flags) {
	super(inputee, state, cameraName, parms, 14525, "", serial);
	this.cameraModel = cameraModel;

	// fixups specific to this camera type
	parms.bits = 8;
    
	parms.parity = 110;
	parms.stopbits = 10;
	parms.flow = 0;
	pck_rs232parm.setParms(parms);

	final MoiFrases frases = new MoiFrases(getClass());
	String tipInfo = "Identification, as reported by the camera.";
	String tipStat = "Status, as reported by the camera.";
	String tipNote = "See the Cohu camera's manual for more information.";
	String tipMode = "Adjustment of the camera's operating mode.";

	lst_discharge =
	    new MuiListInput(this, new RefIntVar(state.forceDischarge), frases, "Sensor", MuiStyle.intWidth, true, 0);
	lst_discharge.addItem(frases, "Discharge Disabled", 0);
	lst_discharge.addItem(frases, "Discharge Enabled", 1);
	lst_discharge.fixVar();
	lst_discharge.setTip(frases, tipMode + "  " + tipNote);

	txt_firmwareDate = new MuiTextInput(this, frases, "Firmware Date",
					    new RefStringVar(state.firmwareDate), MuiStyle.intWidth, false, 3);
	txt_firmwareRev = new MuiTextInput(this, frases, "Firmware Rev.",
					   new RefStringVar(state.firmwareRev), MuiStyle.intWidth, false, 3);
	txt_firmwareDate.setTip(frases, tipInfo + "  " + tipNote);
	txt_firmwareRev.setTip(frases, tipInfo + "  " + tipNote);
    
	lst_led =
	    new MuiListInput(this, new RefIntVar(state.led), frases, "LED", MuiStyle.intWidth, true, 0);
	lst_led.addItem(frases, "Off", 0);
	// The stored value is the character code itself, so Red is 'r', which camUploadState maps to
	// LED command value 2 and camDownloadState decodes from reply digit '2'.
	lst_led.addItem(frases, "Red", (int) 'r');
	lst_led.addItem(frases, "Green", (int) 'g');
	lst_led.fixVar();
	lst_led.setTip(frases, tipMode + "  " + tipNote);

	lst_shutter =
	    new MuiListInput(this, new RefIntVar(state.shutterMode), frases, "Shutter", MuiStyle.intWidth,
			     true, 0);
	lst_shutter.addItem(frases, "None", 0);
    lst_shutter.addItem(frases, "Low Speed", (int) 'l');
	lst_shutter.addItem(frases, "High Speed", (int) 'h');
	lst_shutter.fixVar();
	lst_shutter.setTip(frases, tipMode + "  " + tipNote);
    
	// Low-speed exposure in milliseconds spans 1 to 120 frame periods: at 24 fps that is 41.67 to
	// 5000 ms, and at 12 fps it is 83.33 to 10000 ms. setMuiConstraints recomputes the range when
	// the mode changes.
	ni_frameexposure = new MuiNumInput(
		this,
		frases,
		"Shutter",
		"Low Speed Shutter",
		new RefDblVar(state.integratePeriod),
		new MoiConstraintDblTime(1000.0 / infoFrameRate(state), (120 * 1000.0) / infoFrameRate(state),
					 'i', 121),
					 new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 4, 2),
					 new MoiIncDecDbl(4 * infoLinePeriod(state)),
					 MuiStyle.intWidth, -732889088);
	ni_frameexposure.setTip(frases, tipMode + "  " + tipNote);

	// High-speed shutter spans 1 to 1043 line periods of 0.0798 ms, so 0.0798 ms to about 83.23
	// ms.
	ni_shutter = new MuiNumInput(this, frases, "Shutter", "High Speed Shutter",
				     new RefDblVar(state.shutterPeriod),
				     new MoiConstraintDblTime(infoLinePeriod(state), 1043 * infoLinePeriod(state),
							      'i', 1043),
					     new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
					     new MoiIncDecDbl(4 * infoLinePeriod(state)),
					     MuiStyle.intWidth, -732889088);
	ni_shutter.setTip(frases, tipMode + "  " + tipNote);

	lst_syncmode = new MuiListInput(this, new RefIntVar(state.syncMode), frases,
					   "Sync Mode", MuiStyle.intWidth, true, 0);
	lst_syncmode.addItem(frases, "Internal", (int) 'i');
	lst_syncmode.addItem(frases, "External", (int) 'e');
	lst_syncmode.fixVar();
	lst_syncmode.setTip(frases, tipMode + "  " + tipNote);

	lst_expmode = new MuiListInput(this, new RefIntVar(state.operatingMode), frases,
					   "Exposure Mode", MuiStyle.intWidth, true, 0);
	lst_expmode.addItem(frases, "Cont. Dbl. Spd.", IntX.CC('C', 'D'));
	lst_expmode.addItem(frases, "Cont. Norm. Spd.", IntX.CC('C', 'N'));
	lst_expmode.addItem(frases, "Single Trig", IntX.CC('T', 'S'));
	lst_expmode.addItem(frases, "Pulse Width Trig", IntX.CC('T', 'W'));
	lst_expmode.addItem(frases, "Dual Trig", IntX.CC('T', 'D'));
	lst_expmode.fixVar();
	lst_expmode.setTip(frases, tipMode + "  " + tipNote);
	
	// Gain and offset take integers 0 to 299 and are sent as three decimal digits, which that
	// range fits.
	ni_gain = new MuiNumInput(this, frases, "Gain", null,
				  new RefIntVar(state.gain),
				  new MoiConstraintLong(0, 299,
							'i', 300),
							new MoiStrLong(10), new MoiIncDecLong(5),
							MuiStyle.intWidth, -732889088);
	ni_gain.setTip(frases, tipMode + "  " + tipNote);

	ni_offset = new MuiNumInput(this, frases, "Offset", null,
				    new RefIntVar(state.offset),
				    new MoiConstraintLong(0, 299,
							  'i', 300),
							  new MoiStrLong(10), new MoiIncDecLong(5),
							  MuiStyle.intWidth, -732889088);
	ni_offset.setTip(frases, tipMode + "  " + tipNote);

	btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(
		0,
		this,
		frases,
		"Load Factory Defaults",
		0, 0x0040);
	btn_camPresets[0].setTip(frases, tipMode + "  " + tipNote);
	// Copies the widgets' initial values into state before any panel is built, so later constraint
	// and disable logic reads consistent fields.
	getMuiInput(state, null);
	//
	// Construct the panels.
	MuiPanel p = null;
	final MuiPanel panCommu = p =
	    new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_retries);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_logging,
			MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, btn_exportCommands,
			MuiStyle.getScaledVerticalInsets(25));

	final MuiPanel panExpFrameRate = p =
	    new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(p,0,GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ni_frameexposure, new Insets(0, 0, 0, 0));
	AwtX.gridBagAdd(p,0,GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_frameexposure.getScrollPot(), new Insets(0, 0, 0, 0));

	final MuiPanel panFixedRate = p =
	    new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(p,0,GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			ni_shutter, new Insets(0, 0, 0, 0));
	AwtX.gridBagAdd(p,0,GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_shutter.getScrollPot(), new Insets(0, 0, 0, 0));

	// Only the panel matching the current shutter mode is visible, and setMuiConstraints picks it.
	flp_exp = new MuiFlip();
	flp_exp.addFlip((int) 'F', panExpFrameRate);
	flp_exp.addFlip((int) 'S', panFixedRate);

	final MuiPanel panGain = p =
	    new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, ni_gain);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, ni_offset,
			MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			ni_offset.getScrollPot(), new Insets(0, 0, 0, 0));

	MuiPanel panMode = p =
	    new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, lst_expmode);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, lst_led);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, lst_syncmode);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.EAST, lst_shutter);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			lst_discharge);


	MuiPanel panStat = p =
	    new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, txt_firmwareDate);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, txt_firmwareRev);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_camPresets[0],
			MuiStyle.getScaledVerticalInsets());
	// The save and load buttons come from the base class and are added only when it created them.
	if (btn_save != null) {
	    AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			    GridBagConstraints.EAST,
			    GridBagConstraints.HORIZONTAL,
			    btn_save);
	}
	if (btn_load != null) {
	    AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1, 1,
			    GridBagConstraints.EAST,
			    GridBagConstraints.HORIZONTAL,
			    btn_load);
	}

	card = new MuiCard(this, 589824);
	card.addCard(frases, "Port", "CamPort", panCommu, "Communication");
	card.addCard(frases, "Gain", "CamGain", panGain, "Gain & Offset");
	card.addCard(frases, "Mode", "CamMode", panMode, "Timing & Mode");
	card.addCard(frases, "Stat", "CamStat", panStat, "Status");

	flp_panexp = new MuiFlip();
	// Index false shows an empty panel while the Port card is current, and true shows the exposure
	// box.
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure",flp_exp, 3407872, 0.5));

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.NORTH, card);
	swingAdd(BorderLayout.CENTER, flp_panexp);
	swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
	// Passing a null source runs every constraint branch, which sets both exposure ranges and the
	// exposure panel flip once at startup.
	setMuiConstraints(null, state);

	if ((flags & NOSHOWANDTELL) == 0) {
	    showAndTell();
	}
    }


    /**
     * Greys out controls for the current port state, then opens the port. If the channel is usable
     * while the Port card is still showing, it jumps to the Gain card and reveals the exposure
     * box; an IllegalArgumentException in that step is ignored.
     */
    public void showAndTell() {
	setMuiDisable(state);

	// open the serial port; once it works, leave the port card
	rs232open(true);
	try {
	    if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
		card.setCard("Gain");
		flp_panexp.setFlip(true);
	    }
	} catch (IllegalArgumentException e) {
	}
    }

    /**
     * Snaps the exposure box, then each card component starting at index 1, and stops when
     * getCardComponent throws IllegalArgumentException, so whichever card holds index 0 is not
     * snapped.
     */
    @Override
    protected void harvestCameraSettings(RefString rs, Object[] params) {
	snapSettings(rs, params, flp_panexp);
	int i = 1;
	for (;;) {
	    try {
		snapSettings(rs, params, card.getCardComponent(i));
		i++;
	    } catch (IllegalArgumentException e) {
		break;
	    }
	}
    }

    //
    // ----------------------------------------------------------------------
    //
    @Override
    protected void setMuiConstraints(Object theSource, CameraState cstate) {
	// Frame rate depends on the operating mode, so the exposure ranges are rebuilt when the
	// shutter or exposure mode list changes, as well as on the initial null-source call.
	Cohu7500State state = (Cohu7500State) cstate;

	if (theSource == null
	    || theSource.equals(lst_shutter)
	    || theSource.equals(lst_expmode)) {
	    double periodLower;
	    double periodUpper;

	    periodLower = infoLinePeriod(state) * 1;
	    periodUpper = infoLinePeriod(state) * 1043;
	    ni_shutter.setConstraintsAndFix(new MoiConstraintDblTime(periodLower, periodUpper,
			    'i', 1043));
	    // Clamps the stored value into the new range, so a value valid at one frame rate cannot
	    // stay out of range after a mode change.
	    state.shutterPeriod = Math.min(periodUpper, Math.max(periodLower, state.shutterPeriod));

	    
	    int frame_interval_dim = 120;
	    // Lower bound is one frame period and upper bound 120 frame periods, in milliseconds: at
	    // 12 fps, 1000/12 = 83.33 ms and 120000/12 = 10000 ms.
	    periodLower = (double) 1000 /*msec/sec*/ / infoFrameRate(state);
	    periodUpper = (double) (frame_interval_dim*1000) /*msec/sec*/ * (double) 1 / infoFrameRate(state);
	    
	    ni_frameexposure.setConstraintsAndFix(new MoiConstraintDblTime(
				periodLower,
				periodUpper,
				'i', frame_interval_dim));
	    state.integratePeriod = Math.min(periodUpper, Math.max(periodLower, state.integratePeriod));
	}
	if (theSource == null
	    || theSource.equals(lst_shutter)) {
	    // A shutter mode of 0 (None) matches neither test and leaves the flip showing whichever
	    // panel it showed before.
	    if (state.shutterMode == 'h') {
		flp_exp.setFlip((int) 'S');
	    }
	    if (state.shutterMode == 'l') {
		flp_exp.setFlip((int) 'F');
	    }
	}
	super.setMuiConstraints(theSource, state);
    }

    //
    // ----------------------------------------------------------------------
    //
    @Override
    protected void setMuiDisable(CameraState cstate) {
	// Enables controls only when the port is open or offline; each exposure input is also tied to
	// its shutter mode, so at most one of the two is editable.
	Cohu7500State state = (Cohu7500State) cstate;
	boolean activePort = isChannelOpenOrOffline();
	isChannelOpen();

	// Firmware fields are display-only and are never made editable; only their second argument
	// follows the port state.
	txt_firmwareDate.setActive(false, activePort ? 3 : 0);
	txt_firmwareRev.setActive(false, activePort ? 3 : 0);

	lst_discharge.setActive(activePort, 0);
	lst_syncmode.setActive(activePort, 0);
	lst_led.setActive(activePort, 0);
	lst_expmode.setActive(activePort, 0);
	lst_shutter.setActive(activePort, 0);
	ni_gain.setActive(activePort, 0);
	ni_offset.setActive(activePort, 0);
	ni_frameexposure.setActive(activePort && (state.shutterMode == 'l'), 0);
	ni_shutter.setActive(activePort && (state.shutterMode == 'h'), 0);
	
	try {
	    // Shows the exposure box on every card except Port. The null check matters because the
	    // constructor's calls can reach this before flp_panexp is assigned, and an
	    // IllegalArgumentException from the card lookup is ignored.
	    if (flp_panexp != null) {
		flp_panexp.setFlip(
		    !card.getCurrentCardName().equals("Port"));
	    }
	} catch (IllegalArgumentException e) { }
	super.setMuiDisable(state);
    }

    //
    // ----------------------------------------------------------------------
    // CLASS	Cohu7500Control
    // METHOD	getMuiInput
    //
    // Take user control positions and store them in the program state.
    //
    @Override
    protected void getMuiInput(CameraState cstate, Object source) {
	Cohu7500State state = (Cohu7500State) cstate;

	state.forceDischarge = lst_discharge.getTheVar().get();
	state.led = lst_led.getTheVar().get();
	state.shutterMode = lst_shutter.getTheVar().get();
	state.syncMode = lst_syncmode.getTheVar().get();
	state.operatingMode = lst_expmode.getTheVar().get();
	// The numeric inputs return RefDbl or RefInt behind a general type, so each cast must match
	// the Ref variable type given to its constructor.
	state.integratePeriod = ((RefDbl) ni_frameexposure.getTheVar()).get();
	state.shutterPeriod = ((RefDbl) ni_shutter.getTheVar()).get();
	state.gain = ((RefInt) ni_gain.getTheVar()).get();
	state.offset = ((RefInt) ni_offset.getTheVar()).get();
	super.getMuiInput(state, source);
    }

    //
    // ----------------------------------------------------------------------
    // CLASS	Cohu7500Control
    // METHOD	setMuiInput
    //
    // Take state and show it to the user.  Inverse of getMuiInput().
    //
    @Override
    protected void setMuiInput(CameraState cstate) {
	Cohu7500State state = (Cohu7500State) cstate;

	// The order mirrors getMuiInput, but the firmware fields are pushed here only, since they come
	// from the camera and are never read back from the widgets.
	txt_firmwareDate.updateVar(state.firmwareDate);
	txt_firmwareRev.updateVar(state.firmwareRev);
	lst_discharge.updateVar(state.forceDischarge);
	lst_syncmode.updateVar(state.syncMode);
	lst_led.updateVar(state.led);
	lst_expmode.updateVar(state.operatingMode);
	lst_shutter.updateVar(state.shutterMode);
	ni_gain.updateVar(state.gain);
	ni_offset.updateVar(state.offset);
	ni_frameexposure.updateVar(state.integratePeriod);
	ni_shutter.updateVar(state.shutterPeriod);
	super.setMuiInput(state);
    }
    //
    // ----------------------------------------------------------------------
    //
    @Override
    protected void setStateConstraints(Object theSource, CameraState cstate) {
	// No camera-specific state limits; the cast only checks the state type before delegating.
	Cohu7500State state = (Cohu7500State) cstate;
	super.setStateConstraints(theSource, state);
    }

    //
    // ----------------------------------------------------------------------
    //
    @Override
    protected void camReset(boolean hard) throws SerialControlException {
		super.camReset(hard);
    }

    //
    // ----------------------------------------------------------------------
    //
    @Override
    protected void camPreset(OutputStream out, CameraState cstate, int preset) throws SerialControlException {
	Cohu7500State state = (Cohu7500State) cstate;
	xmt(out, "D", 0, 0);
	super.camPreset(out, state, preset);
    }

    //
    // ----------------------------------------------------------------------
    // CLASS	Cohu7500Control
    // METHOD	camUploadState
    //
    // The state has been updated;  upload the changes to the device.
    // State refers to the new state;  list refers to the device.
    //
    // THROWS
    //	SerialControlException		something went wrong talking to the camera
    // 
    @Override
    protected int camUploadState(OutputStream out, CameraState state, CameraState prev)
	throws SerialControlException {
	Cohu7500State newState = (Cohu7500State) state;
	Cohu7500State oldState = (Cohu7500State) prev;
	// A null prev means nothing is known about the camera, so every setting is sent.
	if (oldState == null || newState.operatingMode != oldState.operatingMode) {
	    if (newState.operatingMode == IntX.CC('C', 'D')) {
		xmt(out, "O", 0, 1);
	    }
	    else  if (newState.operatingMode == IntX.CC('C', 'N')) {
		xmt(out, "O", 1, 1);
	    }
	    else  if (newState.operatingMode == IntX.CC('T', 'S')) {
		xmt(out, "O", 1, 1);
		xmt(out, "O", 2, 1);
	    }
	    else  if (newState.operatingMode == IntX.CC('T', 'W')) {
		xmt(out, "O", 1, 1);
		xmt(out, "O", 3, 1);
	    }
	    else  if (newState.operatingMode == IntX.CC('T', 'D')) {
		xmt(out, "O", 1, 1);
		xmt(out, "O", 4, 1);
	    }
	}
	

	if (oldState == null || newState.syncMode != oldState.syncMode) {
	    // Sync 'i' sends Y0 and any other value sends Y1, matching the bit decoded from the third
	    // status digit in camDownloadState.
	    xmt(out, "Y", (newState.syncMode == 'i') ? 0 : 1, 1);
    }
	if (oldState == null || newState.forceDischarge != oldState.forceDischarge) {
	    xmt(out, "F", newState.forceDischarge, 1);
	}
	if (oldState == null || newState.shutterMode != oldState.shutterMode) {
	    // Shutter None sends C0, low speed C1, and any other value C2, matching the second status
	    // digit decoded on download.
	    xmt(out, "C",   (newState.shutterMode == 0)
			  ? 0
			  : (newState.shutterMode == 'l')
			    ? 1
			    : 2,
			  1);
	}
	if (oldState == null || newState.led != oldState.led) {
	    // LED off sends L0, green L1, and any other value L2, matching the fourth status digit,
	    // where '2' decodes to 'r'.
	    xmt(out, "L", (newState.led == 0)
			   ? 0
			   : (newState.led == 'g') 
			     ? 1 : 2, 1);
	}
	// All four timing values are resent together whenever any one of them differs from the previous
	// state.
	if (oldState == null || newState.gain != oldState.gain
	    || newState.offset != oldState.offset
	    || newState.shutterPeriod != oldState.shutterPeriod
	    || newState.integratePeriod != oldState.integratePeriod) {
	     xmt(out, "B", newState.offset, 3);
	     xmt(out, "G", newState.gain, 3);
	     // Converts milliseconds back to whole line periods and whole frames, truncating:
	     // integratePeriod 2000 ms at 12 fps gives 2000*12/1000 = 24, sent as "024".
	     xmt(out, "S", (int) (newState.shutterPeriod / infoLinePeriod(newState)),4);
	     xmt(out, "I",(int) (newState.integratePeriod * infoFrameRate(newState)/1000),3);
	 
	}
	return super.camUploadState(out, newState, oldState);
    }

    /**
     * Sends one command with retry. Retries happen only on the live port (out == null), up to
     * state.retries extra attempts. After that, errors with code above -15, such as the -8
     * bad-reply code, are posted to the error log and the upload continues. Codes -15 and below,
     * such as no response (-20) or an I/O failure (-22), are thrown.
     */
    private void xmt(OutputStream out, String ch, int value, int digits) throws SerialControlException {
	for (int retries = state.retries; ; ) {
	    try {
		xmt1(out, ch, value, digits);
		break;
	    } catch (SerialControlException e) {
		if (out == null && retries > 0) {
			retries--;
		} else if (e.code > -15) {
		    MuiSystem.theErrorLog.post(this, e);
		    break;
		} else {
		    throw e;
		}
	    }
	}
    }

    /**
     * Frame layout is STX, 255, 'c', the command letter, the value as zero-padded decimal digits,
     * a checksum byte and ETX, so its length is 6+digits. Digits above the requested width are
     * dropped: 1234 with 3 digits sends "234".
     */
    private void xmt1(OutputStream out, String ch, int value, int digits) throws SerialControlException {
	byte bb[] = new byte[6+digits];
	byte cks = 0;

	// STX, two fixed header bytes, command letter, decimal digits, checksum, ETX
	bb[0] = (byte) STX;
	bb[1] = (byte) 255;
	bb[2] = (byte) 'c';
	bb[3] = (byte) ch.charAt(0);
	for (int i = 0; i < digits; i++) {
	    // Fills the digits right to left, ending at index 3+digits, so the last digit sits just
	    // before the checksum.
	    bb[(bb.length-3) - i] = (byte) ((value %  10) + '0');
	    value = value /  10;
	}
	// XORs every byte from 255 through the last digit, then keeps the low nibble with the high bit
	// set. For "G" with value 42 in 3 digits: FF^63^47^30^34^32 = ED, giving checksum 0x8D.
	for (int i = 1; i < bb.length-2; i++) {
	    cks = (byte) (cks ^ bb[i]);
	}
	bb[bb.length-2] = (byte) (0x80 | (cks & 0x0f));
	bb[bb.length-1] = (byte) ETX;
	xmt1(out, ch, bb);
    }

    /**
     * With a stream given, the frame is only written and no reply is read. On the live port, stale
     * input is drained first so an old byte cannot be taken as this command's reply. The method
     * then waits up to state.timeout ms for any data, requires a reply of exactly one byte, and
     * accepts either ACK or NAK as a normal end.
     */
    private void xmt1(OutputStream out, String ch, byte[] bb) throws SerialControlException{
	if (out != null) {
	    try {
		out.write(bb);
	    } catch (IOException e) {
		throw new SerialControlException(
				    -22,
				    errorMessage(
					SerialControlException.mesgIO,
					e.getMessage()));
	    }
	    return;
	}
	
	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(bb);
	logXmt(bb);
	
	long startTime = System.currentTimeMillis();
	while ((startTime + state.timeout) > System.currentTimeMillis()) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
		// stop as soon as the camera answers
		if (rs232.rcvHasData() > 0) {
			break;
		} else {
			// sleep shorter wait time for cameras that reply instantly
			rs232.sleep((System.currentTimeMillis() - startTime) < 100 ? 10 : 25);
		}
		if (pan_status != null) {
			pan_status.tickle();
		}
	}
	rs232.rcvMergeElements();

	if (rs232.rcvQueueSize() == 0) {
	    throw new SerialControlException(-20,
					     errorMessage(
			SerialControlException.mesgNoResponse,
			ch));
	}
	 
	byte[] bb2 = rs232.rcvQueueElementAt(0);
	logRcv(bb2);
	rs232.rcvQueueRemoveElementAt(0);
	// A multi-byte reply is a bad response (-15), which xmt rethrows instead of logging.
	if (bb2.length != 1) {
		 throw new SerialControlException(-15,
						  errorMessage(
			SerialControlException.mesgBadResponse,
			ch,
			bb2));
	}
	if (bb2[0] != NAK && bb2[0] != ACK) {
		 throw new SerialControlException(-8,
						  errorMessage(
			SerialControlException.mesgNackBadUse,
			ch,
			bb2));
	}
	 
    }
    //
    // ----------------------------------------------------------------------
    //
    @Override
    protected void camDownloadID(CameraState cstate) throws SerialControlException {
	Cohu7500State state = (Cohu7500State) cstate;
	// Cleared first so that, if the query throws, the fields stay empty instead of keeping values
	// from an earlier camera.
	state.firmwareDate = "";
	state.firmwareRev = "";
	// The 12-byte payload holds an 8-character date followed by a 4-character revision.
	byte ii[] = query("r", 12);
	state.firmwareDate = new String(ii, 0, 8);
	state.firmwareRev = new String(ii, 8, 4);
	super.camDownloadID(state);
    }

    //
    // ----------------------------------------------------------------------
    //
    @Override
    protected void camDownloadState(CameraState cstate) throws SerialControlException {
	Cohu7500State state = (Cohu7500State) cstate;

	try {
	    // Each byte of the 5-byte status payload is an ASCII digit, and the fifth is not read. A
	    // digit outside the expected cases leaves its field unchanged.
	    byte[] jj = query("o", 5);
	    switch (jj[0]) {
	    case '0':
		state.operatingMode = IntX.CC('C', 'D');
		break;
	    case '1':
		state.operatingMode = IntX.CC('C', 'N');
		break;
	    case '2':
		state.operatingMode = IntX.CC('T', 'S');
		break;
	    case '3':
		state.operatingMode = IntX.CC('T', 'W');
		break;
		case '4':
		state.operatingMode = IntX.CC('T', 'D');
		break;
	    }

	    switch (jj[1]) {
	    case '0':
		state.shutterMode = 0;
		break;
	    case '1':
		state.shutterMode = 'l';
		break;
	    case '2':
		state.shutterMode = 'h';
		break;
	    }

	    // The third digit packs two settings: its low bit is discharge and its high bit selects
	    // external sync, so '3' means discharge enabled with external sync.
	    switch (jj[2]) {
	    case '0':
		state.forceDischarge = 0;
		state.syncMode = (int) 'i';
		break;
	    case '1':
		state.forceDischarge = 1;
		state.syncMode = (int) 'i';
		break;
	    case '2':
		state.forceDischarge = 0;
		state.syncMode = (int) 'e';
		break;
	    case '3':
		state.forceDischarge = 1;
		state.syncMode = (int) 'e';
		break;
	    }

	    switch (jj[3]) {
	    case '0':
		state.led = 0;
		break;
	    case '1':
		state.led = 'g';
		break;
	    case '2':
		state.led = 'r';
		break;
	    }


	    // The 13-byte payload holds the shutter count (4 digits), integration frames (3), gain (3)
	    // and offset (3). It is decoded after the operating mode because infoFrameRate reads that
	    // mode.
	    byte[] hh = query("s", 13);
	    state.gain = Integer.parseInt(new String(hh, 7, 3), 10);
	    state.offset = Integer.parseInt(new String(hh, 10, 3), 10);
	    //
	    // calculate shutter speed
	    //
	    state.shutterPeriod = Integer.parseInt(new String(hh, 0, 4), 10) * infoLinePeriod(state);
	    // Converts frames to milliseconds: 24 frames at 12 fps gives 24*1000/12 = 2000 ms.
	    state.integratePeriod =(Integer.parseInt(new String(hh, 4, 3), 10) * (double)1000/infoFrameRate(state));
	} catch (NumberFormatException e) {
	    throw new SerialControlException(-15,
					     errorMessage(
			 SerialControlException.mesgBadResponse,
			 "",
			 ""));	    
	}
	 catch (SerialControlException e) {
		throw e;
	}
	super.camDownloadState(state);
    }

    /**
     * Unlike xmt, every SerialControlException is retried, giving state.retries + 1 attempts in
     * all before the last error is thrown.
     */
    private byte[] query(String call, int nbytes) throws SerialControlException {
	for (int retries = state.retries; ; ) {
	    try {
		return query1(call, nbytes);
	    } catch (SerialControlException e) {
		if (retries > 0) {
		    retries--;
		} else {
		    throw e;
		}
	    }
	}
    }

    /**
     * Builds a 6-byte frame with no digits. The checksum loop includes bb[4] while it is still
     * zero, so it equals the XOR of bytes 1 to 3: for 'r', FF^63^72 = EE, giving checksum 0x8E.
     */
    private byte[] query1(String call, int nbytes) throws SerialControlException {
	byte bb[] = new byte[6];
	byte cks = 0;

	bb[0] = (byte) STX;
	bb[1] = (byte) 255;
	bb[2] = (byte) 'c';
	bb[3] = (byte) call.charAt(0);
	bb[5] = (byte) ETX;
	for (int i = 1; i <= 4; i++)
	    { cks = (byte) (cks ^ bb[i]); }
	bb[4] = (byte) (0x80 | (cks & 0x0f));

	rs232.rcvPollAndQueue();
	rs232.rcvQueueRemoveAllElements();
	rs232.xmt(bb);
	logXmt(bb);

	long startTime = System.currentTimeMillis();
	while ((startTime + state.timeout) > System.currentTimeMillis()) {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();
		// stop at the ETX or once a whole reply has arrived
		if (rs232.rcvHasByte((byte) ETX) || rs232.rcvHasData() >= (4+nbytes+1+1)) {
			break;
		} else {
			// sleep shorter wait time for cameras that reply instantly
			rs232.sleep((System.currentTimeMillis() - startTime) < 100 ? 10 : 25);
		}
		if (pan_status != null) {
			pan_status.tickle();
		}
	}
	rs232.rcvMergeElements();

	if (rs232.rcvQueueSize() == 0) {
	    throw new SerialControlException(-20,
					     errorMessage(
				SerialControlException.mesgNoResponse,
				call));
	}
	byte[] bb2 = rs232.rcvQueueElementAt(0);
	logRcv(bb2);
	rs232.rcvQueueRemoveElementAt(0);
	// The reply must start with STX, be at least header+payload+2 bytes long, echo the command
	// letter at index 3, and have ETX either as its last byte or right after the checksum
	// position.
	if ((bb2[0] != (byte) STX)
	    || (bb2.length < (4+nbytes+1+1))
	    || (bb2[3] != call.charAt(0))
	    || (bb2[bb2.length-1] != ETX && bb2[(4+nbytes+1)+1-1] != ETX)) {
		throw new SerialControlException(-15,
						 errorMessage(
			    SerialControlException.mesgBadResponse,
			    call,
			    bb2));
	}

	byte[] bb3 = new byte[nbytes];
	System.arraycopy(bb2, 1+3, bb3, 0, nbytes);

	// let trailing bytes arrive, then discard them
	rs232.sleep(25);
	rs232.rcvQueueRemoveAllElements();

	return bb3;
    }

    @Override
    public void muiAction(Object theSource, Object theMessage, Object theExtra) {

	// A card change only refreshes enabling, which shows or hides the exposure box. Input changes
	// are copied into state before the base class handles the action.
	if (theSource == card) {
	    setMuiDisable(state);
	} else {
	    if (theSource instanceof MuiInput) {
	    getMuiInput(theSource);	    }
	    super.muiAction1(theSource, theMessage);
	}


    }

    /**
     * Does nothing when the given state equals the current one; otherwise it copies the values
     * into the held state and passes that held object to setCameraState.
     */
    public void setState(Cohu7500State state){
    	if(!this.state.equals(state))
    	{
    		state.copy(state, ((Cohu7500State) this.state));
    		super.setCameraState(this.state);
    	}
    }
    /**
     * Returns a clone so callers cannot change the panel's state directly.
     */
    public Cohu7500State getState() {
    	return (Cohu7500State) state.clone();
    }
    //
    // ----------------------------------------------------------------------
    //
    static double infoLinePeriod(Cohu7500State state) {
	return 79.8 /*us*/ / 1000.0 /*us/msec*/;
    }

    //
    // ----------------------------------------------------------------------
    //

    static double infoFrameRate(Cohu7500State state) {
	if (state.operatingMode == IntX.CC('C', 'D')){
		return 24;
	}
	else  {
		return 12;
	}
    }
}
