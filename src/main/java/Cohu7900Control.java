/*
 * Builds a tabbed control panel for a serial-controlled camera and translates between its
 * on-screen inputs, a Cohu7900State, and the camera's text command protocol. The constructor binds
 * each input to a state field, arranges the inputs into cards plus a flip panel for exposure,
 * syncs the state and, unless told not to, opens the port. On an edit, getMuiInput copies the
 * inputs into the state, and setStateConstraints and setMuiConstraints clamp the values and
 * recompute the ranges. camUploadState sends only the command groups whose fields differ from the
 * last uploaded state, and camDownloadState parses query replies back into the state. Every
 * exposure limit derives from infoLinePeriod and infoFrameRate, and the frame rate depends on
 * aoiHeight.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * User interface panel for the camera.
 */

class Cohu7900Control extends CohuClass1Control {

    // Layout.
    MuiCard card;
    /**
     * Keyed by a boolean: false shows an empty panel and true shows the exposure box;
     * setMuiDisable sets it true whenever the current card is not "Port".
     */
    MuiFlip flp_panexp;
    /**
     * Keyed by the exposureMode code: 102 shows the frame-period input, 108 the line-period input
     * and 120 an empty panel.
     */
    MuiFlip flp_exp;

    // Mui inputs.

    MuiNumInput ni_aoiTop;		// "Readout Top"
    /**
     * Both readout values are kept at multiples of 4, and top plus height stays within 2048 rows.
     */
    MuiNumInput ni_aoiHeight;		// "Readout Height"

    /**
     * List inputs store the integer code paired with each item, not its position in the list.
     */
    MuiListInput lst_captureMode;	// "Capture Mode"
    MuiListInput lst_exposureMode;	// "Exposure Mode"
    MuiListInput lst_trigger;		// "Trigger"

    /**
     * Both exposure periods are in milliseconds.
     */
    MuiNumInput ni_expLinePeriod;	// "Line Exposure"
    MuiNumInput ni_expFramePeriod;	// "Frame Exposure"

    /**
     * The ganged gain, kept equal to the lower of gain1 and gain2.
     */
    MuiNumInput ni_gain;		// "Gain"
    MuiNumInput ni_gain1;		// "Gain, Chan. 1"
    MuiNumInput ni_gain2;		// "Gain, Chan. 2"
    /**
     * The ganged offset, kept equal to the lower of offset1 and offset2.
     */
    MuiNumInput ni_offset;		// "Offset"
    MuiNumInput ni_offset1;		// "Offset, Chan. 1"
    MuiNumInput ni_offset2;		// "Offset, Chan. 2"

    /**
     * Constructor for the <code>Cohu7900State</code> instance being
     * edited.
     */

    public Cohu7900Control (
	MuiInputee inputee,
	Cohu7900State state,
	SerialControlParms parms,
	String path,
	String packagePath,
	SerialControl serialControl,
	int options)
    {
	// The panels below place inherited controls such as pck_rs232parm, lst_ctrlmode, btn_save and
	// pan_status.
	super (inputee, state, parms, path, packagePath, serialControl);

	MoiFrases f = new MoiFrases (this.getClass ());

	String mesgOperatingMode = "Adjustment of the camera's operating mode.";
	String mesgSeeManual = "See the Cohu camera's manual for more information.";

	// Specify the tool-tip text for the static information.

	String mesgInfo = "Identification, as reported by the camera.";
	String mesgStatus = "Status, as reported by the camera.";

	// Scalar inputs.

	lst_captureMode = new MuiListInput (
	    this,
	    new RefIntVar (state.captureMode),
	    f,
	    "Capture Mode",
	    MuiStyle.intWidth,
	    true,
	    0);
	// camUploadState sends "C1" for 18 and "C0" for 99, and camDownloadState maps the camera's 1
	// and 0 back to these codes.
	lst_captureMode.addItem (f, "Continuous", 99);
	lst_captureMode.addItem (f, "Snap Async.", 18);
	lst_captureMode.fixVar ();
	lst_captureMode.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);

	// Top ranges from 0 to 1648 (2048-400) in steps of 4, so a minimum 400-row readout always fits
	// below it; for example, 1648 + 400 = 2048.
	ni_aoiTop = new MuiNumInput (
	    this,
	    f,
	    "Readout Top",
	    null,
	    new RefIntVar (state.aoiTop),
	    new MoiConstraintLongMod (0,
		2048-400,
		4),
	    new MoiStrLong (10),
	    new MoiIncDecLong (4),
	    MuiStyle.intWidth,
	    -1069481984);

	// Height ranges from 400 to the full 2048 rows, in steps of 4.
	ni_aoiHeight = new MuiNumInput (
	    this,
	    f,
	    "Readout Height",
	    null,
	    new RefIntVar (state.aoiHeight),
	    new MoiConstraintLongMod (400,
		2048,
		4),
	    new MoiStrLong (10),
	    new MoiIncDecLong (4),
	    MuiStyle.intWidth,
	    -1069481984);
	ni_aoiTop.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);
	ni_aoiHeight.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);

	lst_exposureMode = new MuiListInput (
	    this,
	    new RefIntVar (state.exposureMode),
	    f,
	    "Exposure Mode",
	    MuiStyle.intWidth,
	    true,
	    0);
	// These codes select the panel shown by flp_exp and the E command that camUploadState sends.
	lst_exposureMode.addItem (f, "External", 120);
	lst_exposureMode.addItem (f, "High Speed", 108);
	lst_exposureMode.addItem (f, "Low Speed", 102);
	lst_exposureMode.fixVar ();
	lst_exposureMode.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);

	// The range runs from one frame time to 65000 frames, with a step of one frame. With aoiHeight
	// 2048, a frame takes 2048*0.05615 + 16*0.003 = 115.0432 ms, so the maximum is about 7,477,808
	// ms. setMuiConstraints replaces this range whenever the readout changes.
	ni_expFramePeriod = new MuiNumInput (
	    this,
	    f,
	    "Shutter",
	    "Frame Exposure",
	    new RefDblVar (state.expFramePeriod),
	    new MoiConstraintDblTime (
		1000. / infoFrameRate (state),
		1000. * 65000 / infoFrameRate (state),
		'i',
		5000),
	    new MoiStrDblTime (
		102,
		3,
		MuiStyle.intWidth,
		7,
		4,
		2),
	    new MoiIncDecDbl (1000. / infoFrameRate (state)),
	    MuiStyle.intWidth,
	    -732889088);
	ni_expFramePeriod.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);

	// The initial range runs from one line (0.05615 ms) to 65000 lines (3649.75 ms); the
	// setMuiConstraints call at the end of the constructor narrows the maximum to one frame time.
	ni_expLinePeriod = new MuiNumInput (
	    this,
	    f,
	    "Shutter",
	    "Line Exposure",
	    new RefDblVar (state.expLinePeriod),
	    new MoiConstraintDblTime (
		infoLinePeriod (state),
		65000. * infoLinePeriod (state),
		'i',
		5000),
	    new MoiStrDblTime (
		102,
		3,
		MuiStyle.intWidth,
		7,
		2,
		2),
	    new MoiIncDecDbl (infoLinePeriod (state)),
	    MuiStyle.intWidth,
	    -732889088);
	ni_expLinePeriod.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);

	lst_trigger = new MuiListInput (
	    this,
	    new RefIntVar (state.trigger),
	    f,
	    "Trigger",
	    MuiStyle.intWidth,
	    true,
	    0);
	// camUploadState sends "T1,1" for 115 and "T1,0" for any other value.
	lst_trigger.addItem (f, "End of Snap", 101);
	lst_trigger.addItem (f, "Start of Snap", 115);
	lst_trigger.fixVar ();
	lst_trigger.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);

	// Numeric inputs.

	ni_gain = new MuiNumInput (
	    this,
	    f,
	    "Gain",
	    null,
	    new RefIntVar (state.gain),
	    new MoiConstraintLong (
		0,
		320,
		'i',
		321),
	    new MoiStrLong (10),
	    new MoiIncDecLong (5),
	    MuiStyle.intWidth,
	    -732889088);

	ni_gain1 = new MuiNumInput (
	    this,
	    f,
	    "Gain, Chan. 1",
	    null,
	    new RefIntVar (state.gain1),
	    new MoiConstraintLong (
		0,
		320,
		'i',
		321),
	    new MoiStrLong (10),
	    new MoiIncDecLong (5),
	    MuiStyle.intWidth,
	    -1069481984);

	ni_gain2 = new MuiNumInput (
	    this,
	    f,
	    "Gain, Chan. 2",
	    null,
	    new RefIntVar (state.gain2),
	    new MoiConstraintLong (
		0,
		320,
		'i',
		321),
	    new MoiStrLong (10),
	    new MoiIncDecLong (5),
	    MuiStyle.intWidth,
	    -1069481984);
	// Moving the ganged gain shifts both channels together; setStateConstraints keeps the spread
	// between them.
	ni_gain.setTip (f, "Adjust both of the camera's channel 1 and 2 gain values 'ganged' together.");
	ni_gain1.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);
	ni_gain2.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);

	ni_offset = new MuiNumInput (
	    this,
	    f,
	    "Offset",
	    null,
	    new RefIntVar (state.offset),
	    new MoiConstraintLong (
		0,
		1023,
		'i',
		1024),
	    new MoiStrLong (10),
	    new MoiIncDecLong (5),
	    MuiStyle.intWidth,
	    -732889088);

	ni_offset1 = new MuiNumInput (
	    this,
	    f,
	    "Offset, Chan. 1",
	    null,
	    new RefIntVar (state.offset1),
	    new MoiConstraintLong (
		0,
		1023,
		'i',
		1024),
	    new MoiStrLong (10),
	    new MoiIncDecLong (5),
	    MuiStyle.intWidth,
	    -1069481984);

	ni_offset2 = new MuiNumInput (
	    this,
	    f,
	    "Offset, Chan. 2",
	    null,
	    new RefIntVar (state.offset2),
	    new MoiConstraintLong (
		0,
		1023,
		'i',
		1024),
	    new MoiStrLong (10),
	    new MoiIncDecLong (5),
	    MuiStyle.intWidth,
	    -1069481984);
	// The offsets use the same ganging as gain, but over the range 0..1023.
	ni_offset.setTip (f, "Adjust both of the camera's channel 1 and 2 offset values 'ganged' together.");
	ni_offset1.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);
	ni_offset2.setTip (f, mesgOperatingMode + "  " + mesgSeeManual);

	// Copy the MUI inputs into the state.

	getMuiInput (state, null);

// Camera communication.

	MuiPanel panComm = new MuiPanel (
	    new GridBagLayout ());
	// Components are added in display order, one call per row in column 0.
	AwtX.gridBagAdd (
	    panComm,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    pck_rs232parm);
	AwtX.gridBagAdd (
	    panComm,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    lst_ctrlmode);
	AwtX.gridBagAdd (
	    panComm,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    ni_retries);
	AwtX.gridBagAdd (
	    panComm,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    lst_logging,
	    MuiStyle.getScaledVerticalInsets (50));
	AwtX.gridBagAdd (
	    panComm,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    btn_exportCommands,
	    MuiStyle.getScaledVerticalInsets (25));

// Collapsible and interchangeable panels for exposure.

	MuiPanel panExpFrame = new MuiPanel (
	    new GridBagLayout ());
	// The period input is not stretched, while its scroll pot fills the row horizontally.
	AwtX.gridBagAdd (
	    panExpFrame,
	    0, -1, 1, 1,
	    1., 0.,
	    GridBagConstraints.EAST,
	    GridBagConstraints.NONE,
	    ni_expFramePeriod,
	    new Insets (0, 0, 0, 0));
	AwtX.gridBagAdd (
	    panExpFrame,
	    0, -1, 1, 1,
	    1., 0.,
	    GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL,
	    ni_expFramePeriod.getScrollPot (),
	    new Insets (0, 0, 0, 0));

	MuiPanel panExpLine = new MuiPanel (
	    new GridBagLayout ());
	AwtX.gridBagAdd (
	    panExpLine,
	    0, -1, 1, 1,
	    1., 0.,
	    GridBagConstraints.EAST,
	    GridBagConstraints.NONE,
	    ni_expLinePeriod,
	    new Insets (0, 0, 0, 0));
	AwtX.gridBagAdd (
	    panExpLine,
	    0, -1, 1, 1,
	    1., 0.,
	    GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL,
	    ni_expLinePeriod.getScrollPot (),
	    new Insets (0, 0, 0, 0));

	// Because the keys equal the exposureMode codes, setMuiConstraints can pass s.exposureMode to
	// setFlip directly.
	flp_exp = new MuiFlip ();
	flp_exp.addFlip (
	    102,
	    panExpFrame);
	flp_exp.addFlip (
	    108,
	    panExpLine);
	flp_exp.addFlip (
	    120,
	    new MuiPanel ());

// Gain & Offset.

	MuiPanel panGO = new MuiPanel (
	    new GridBagLayout ());
	AwtX.gridBagAdd (
	    panGO,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    ni_gain1);
	AwtX.gridBagAdd (
	    panGO,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    ni_gain2);
	AwtX.gridBagAdd (
	    panGO,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    ni_offset1);
	AwtX.gridBagAdd (
	    panGO,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    ni_offset2);

	// Holds the ganged gain and offset with their scroll pots, and is combined below with a scroll
	// panel holding the four per-channel inputs.
	MuiPanel panGO1 = new MuiPanel (
	    new GridBagLayout ());
	AwtX.gridBagAdd (
	    panGO1,
	    0, -1, 1, 1,
	    1., 1.,
	    GridBagConstraints.EAST,
	    ni_gain);
	AwtX.gridBagAdd (
	    panGO1,
	    0, -1, 1, 1,
	    1., 1.,
	    GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL,
	    ni_gain.getScrollPot (),
	    new Insets (0, 0, 0, 0));
	AwtX.gridBagAdd (
	    panGO1,
	    0, -1, 1, 1,
	    1., 1.,
	    GridBagConstraints.EAST,
	    ni_offset);
	AwtX.gridBagAdd (
	    panGO1,
	    0, -1, 1, 1,
	    1., 1.,
	    GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL,
	    ni_offset.getScrollPot (),
	    new Insets (0, 0, 0, 0));

// Mode.

	MuiPanel panMode = new MuiPanel (
	    new GridBagLayout ());
	AwtX.gridBagAdd (
	    panMode,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    lst_captureMode);
	AwtX.gridBagAdd (
	    panMode,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    lst_exposureMode);
	AwtX.gridBagAdd (
	    panMode,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    lst_trigger);

// AOI.

	MuiPanel panAOI = new MuiPanel (
	    new GridBagLayout ());
	AwtX.gridBagAdd (
	    panAOI,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    ni_aoiTop);
	AwtX.gridBagAdd (
	    panAOI,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    ni_aoiHeight);

// Status.

	MuiPanel panStat = new MuiPanel (
	    new GridBagLayout ());
	AwtX.gridBagAdd (
	    panStat,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    txt_firmwareDate);
	AwtX.gridBagAdd (
	    panStat,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    txt_firmwareRev);

// Miscellaneous.

	MuiPanel panMisc = new MuiPanel (
	    new GridBagLayout ());
	AwtX.gridBagAdd (
	    panMisc,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    btn_camPresets[0]);
	// btn_save and btn_load can be null, so they are added only when present.
	if (btn_save != null) AwtX.gridBagAdd (
	    panMisc,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL,
	    btn_save);
	if (btn_load != null) AwtX.gridBagAdd (
	    panMisc,
	    0, -1, 1, 1,
	    GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL,
	    btn_load);

// Top-level 'card' with a subpanel for each category.

	card = new MuiCard (
		this,
		589824);
	// showAndTell and setMuiDisable compare the current card against the names "Port" and "Gain"
	// given here.
	card.addCard (f, "Port", "CamPort", panComm, "Communication");
	card.addCard (f, "Gain", "CamGain", new MuiBorderPanel (
	    panGO1,
	    null,
	    new MuiScrollPanel (
		panGO,
		0,
		3),
	    null,
	    null),
	    "Gain & Offset");
	card.addCard (f, "Mode", "CamMode", panMode, "Timing & Mode");
	card.addCard (f, "AOI", "CamAOI", panAOI, "Area of Interest");
	card.addCard (f, "Stat", "CamStat", panStat, "Status");
	card.addCard (f, "Misc", "CamMisc", panMisc, "Miscellaneous");

	flp_panexp = new MuiFlip ();
	flp_panexp.addFlip (false, new MuiPanel ());
	flp_panexp.addFlip (true, new MuiBox1 (
	    f,
	    "Exposure",
	    flp_exp,
	    3407872,
	    0.5));
	// The card tabs sit at the top, the exposure box in the center and the inherited status panel
	// at the bottom.
	swingSetLayout (new BorderLayout ());
	swingAdd (BorderLayout.NORTH, card);
	swingAdd (BorderLayout.CENTER, flp_panexp);
	swingAdd (BorderLayout.SOUTH, new MuiBox1 (
	    pan_status,
	    3407872));

	// A null argument recomputes both exposure ranges and selects the exposure panel for the
	// initial exposureMode.
	setMuiConstraints (null, state);
	// Setting the NOSHOWANDTELL bit in options lets a caller skip opening the port and switching
	// cards during construction.
	if ((options & NOSHOWANDTELL) == 0) showAndTell ();
    }

    /**
     * Updates the enabled state of the inputs, opens the port and, if the channel is usable while
     * the "Port" card is showing, moves to the "Gain" card and reveals the exposure box. An
     * IllegalArgumentException from the card calls is swallowed, which leaves the current card in
     * place.
     */
    public void showAndTell () {
	this.setMuiDisable (state);
	rs232open (true);
	try {
	    if ((isChannelOpenOrOffline ()) &&
	       (card.getCurrentCardName ().equals ("Port"))) {
		card.setCard ("Gain");
		flp_panexp.setFlip (true);
	    }		    
	} catch (IllegalArgumentException e) {
	}
    }

    @Override
    protected void harvestCameraSettings (
	RefString rs,
	Object [] params)
    {
	// Snapshots the exposure box first, then each card from index 1 upward. The loop has no bound
	// and ends only when getCardComponent throws IllegalArgumentException past the last card.
	snapSettings (rs, params, flp_panexp);
	int iPass = 1;
	try {
	    for (; ; ) {
		snapSettings (rs, params,
		    card.getCardComponent (iPass));
		iPass++;
	    }		    
	} catch (IllegalArgumentException e) {
	}
    }

    // Enable/disable inputs.

    @Override
    protected void setMuiDisable (CameraState state) {
	Cohu7900State s = (Cohu7900State) state;

	// Every camera input is enabled exactly when the channel is open or offline.
	boolean iav = isChannelOpenOrOffline ();
	boolean ia = isChannelOpen ();

	ni_gain.setActive (iav, 0);
	ni_gain1.setActive (iav, 0);
	ni_gain2.setActive (iav, 0);
	ni_offset.setActive (iav, 0);
	ni_offset1.setActive (iav, 0);
	ni_offset2.setActive (iav, 0);
	ni_aoiTop.setActive (iav, 0);
	ni_aoiHeight.setActive (iav, 0);
	lst_captureMode.setActive (iav, 0);
	lst_exposureMode.setActive (iav, 0);
	ni_expLinePeriod.setActive (iav, 0);
	ni_expFramePeriod.setActive (iav, 0);
	lst_trigger.setActive (iav, 0);

	// Keeps the exposure box hidden while the "Port" card is current; a failed card lookup leaves
	// it unchanged.
	try {
	if (flp_panexp != null) flp_panexp.setFlip (
	    !card.getCurrentCardName ().equals ("Port"));
	} catch (IllegalArgumentException e) {
	}

	super.setMuiDisable (s);
    }

    /**
     * Update the <code>Cohu7900State</code> of the <code>Cohu7900Control</code> given the
     * current MUI inputs.
     * <p>
     *
     * The <code>arg</code> indicates the <code>MuiInput</code> instance receiving the
     * latest user action, which may be null.
     */

    @Override
    protected void getMuiInput (
	CameraState state,
	Object arg)
    {
	// The null check on ni_aoiTop skips copying if the inputs have not been created yet; the base
	// class then receives the state either way.
	Cohu7900State s = (Cohu7900State) state;
	if (ni_aoiTop != null) {
	    s.aoiTop = ((RefInt) ni_aoiTop.getTheVar ()).get ();
	    s.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar ()).get ();
	    s.captureMode = lst_captureMode.getTheVar ().get ();
	    s.trigger = lst_trigger.getTheVar ().get ();
	    s.exposureMode = lst_exposureMode.getTheVar ().get ();
	    s.expFramePeriod = ((RefDbl) ni_expFramePeriod.getTheVar ()).get ();
	    s.expLinePeriod = ((RefDbl) ni_expLinePeriod.getTheVar ()).get ();
	    s.gain = ((RefInt) ni_gain.getTheVar ()).get ();
	    s.gain1 = ((RefInt) ni_gain1.getTheVar ()).get ();
	    s.gain2 = ((RefInt) ni_gain2.getTheVar ()).get ();
	    s.offset = ((RefInt) ni_offset.getTheVar ()).get ();
	    s.offset1 = ((RefInt) ni_offset1.getTheVar ()).get ();
	    s.offset2 = ((RefInt) ni_offset2.getTheVar ()).get ();
	}
	super.getMuiInput (s, arg);
    }

    @Override
    protected void setMuiInput (CameraState state) {
	// Reverse of getMuiInput: pushes each state field into its input, then lets the base class do
	// the same for its own inputs.
	Cohu7900State s = (Cohu7900State) state;
	ni_gain.updateVar (s.gain);
	ni_gain1.updateVar (s.gain1);
	ni_gain2.updateVar (s.gain2);
	ni_offset.updateVar (s.offset);
	ni_offset1.updateVar (s.offset1);
	ni_offset2.updateVar (s.offset2);
	ni_aoiHeight.updateVar (s.aoiHeight);
	ni_aoiTop.updateVar (s.aoiTop);
	lst_captureMode.updateVar (s.captureMode);
	lst_exposureMode.updateVar (s.exposureMode);
	ni_expLinePeriod.updateVar (s.expLinePeriod);
	ni_expFramePeriod.updateVar (s.expFramePeriod);
	lst_trigger.updateVar (s.trigger);
	super.setMuiInput (s);
    }

    // Update the constraints of MUI inputs based on the value of some
    // input.

    @Override
    protected void setMuiConstraints (Object arg, CameraState state) {
	// The frame rate depends on aoiHeight, so the exposure ranges are rebuilt on a null argument
	// or on an edit to AOI or capture mode. With aoiHeight 400, a frame takes 400*0.05615 +
	// 1664*0.003 = 27.452 ms, so line exposure spans 0.05615..27.452 ms and frame exposure spans
	// 27.452..1,784,380 ms.
	Cohu7900State s = (Cohu7900State) state;
	if (arg == null || arg.equals (ni_aoiHeight) || arg.equals (ni_aoiTop) || arg.equals (lst_captureMode)) {
	    double min = 1.0 * infoLinePeriod (s);
	    double max = 1000. / infoFrameRate (s);
	    ni_expLinePeriod.setConstraintsAndFix (
	       new MoiConstraintDblTime (
		min,
		max,
		'i',
		5000));
	    // Clamps the stored value into the new range; for example, a line period of 50 ms becomes
	    // 27.452 ms with the numbers above.
	    s.expLinePeriod = Math.min (max, Math.max (min, s.expLinePeriod));

	    min = 1000. / infoFrameRate (s);
	    max = 1000. * 65000 / infoFrameRate (s);
	    ni_expFramePeriod.setConstraintsAndFix (
	       new MoiConstraintDblTime (
		min,
		max,
		'i',
		5000));
	    s.expFramePeriod = Math.min (max, Math.max (min, s.expFramePeriod));
	}

	if ((arg == null) || arg.equals (lst_exposureMode)) {
	    // Shows the input that matches the selected exposure code.
	    flp_exp.setFlip (s.exposureMode);
	}

	super.setMuiConstraints (arg, s);
    }

    // Preset.

    @Override
    protected void camPreset (
	OutputStream presetStream,
	CameraState state,
	int preset)
	throws SerialControlException
    {
	// Sends "D" ahead of the base preset; a failure is posted to the error log instead of thrown,
	// so the base preset still runs.
	Cohu7900State s = (Cohu7900State) state;
	try {
	    xmt (presetStream, "D");
	} catch (SerialControlException e) {
	    MuiSystem.theErrorLog.post (this, e);
	}
	super.camPreset (presetStream, s, preset);
    }

    // Impose hardware constraints on the camera state (not the GUI)
    // as an aid to displaying the expected results.

    @Override
    protected void setStateConstraints (Object arg, CameraState state) {
	Cohu7900State s = (Cohu7900State) state;

	// Runs for a full pass (null) or for a capture-mode edit.
	if ((arg == null) || (arg == lst_captureMode)) {
	    // Capture mode 0 or 99 (labelled "Continuous") cannot keep exposure code 120 (labelled
	    // "External"), so it is switched to 108.
	    if (((s.captureMode == 0) ||
		(s.captureMode == 99)) &&
		(s.exposureMode == 120)) {
		s.exposureMode = 108;
	    }
	    // Capture mode 18 or 0 forces the full 2048-row readout.
	    if ((s.captureMode == 18) ||
		(s.captureMode == 0)) {
		s.aoiTop = 0;
		s.aoiHeight = 2048;
	    }
	}

	// Ganged gain, offset.

	if (arg == ni_gain) {
	    // Shifts both channels by the difference between the new ganged value and their old
	    // minimum, which keeps their spread. For example, gain1 100, gain2 120 and a new gain of
	    // 150 give 150 and 170.
	    int value = Math.min (s.gain1, s.gain2);
	    s.gain1 += s.gain-value;
	    s.gain2 += s.gain-value;
	    value = Math.min (s.gain1, s.gain2);
	    if (value < 0) {
		s.gain1 += -value;
		s.gain1 += -value;
	    }

	    // If the higher channel passes 320, both drop by the excess: a gain of 310 on a 20-step
	    // spread gives 310 and 330, which becomes 300 and 320.
	    value =  Math.max (s.gain1, s.gain2);
	    if (value > 320) {
		s.gain1 -= value-320;
		s.gain2 -= value-320;
	    }
	    // Recomputes the ganged value from the channels, so it can end lower than the value typed.
	    s.gain = Math.min (s.gain1, s.gain2);
	}

	if ((arg == ni_gain1) || (arg == ni_gain2) || (arg == null)) {
	    // Editing one channel, or a full pass, re-derives the ganged gain as the lower channel.
	    s.gain = Math.min (s.gain1, s.gain2);
	}

	if (arg == ni_offset) {
	    // Follows the same shift-then-clamp steps as gain, with the upper limit 1023.
	    int value = Math.min (s.offset1, s.offset2);
	    s.offset1 += s.offset-value;
	    s.offset2 += s.offset-value;
	    value = Math.min (s.offset1, s.offset2);
	    if (value < 0) {
		s.offset1 += -value;
		s.offset1 += -value;
	    }

	    value = Math.max (s.offset1, s.offset2);
	    if (value > 1023) {
		s.offset1 -= value-1023;
		s.offset2 -= value-1023;
	    }
	    s.offset = Math.min (s.offset1, s.offset2);
	}
	if ((arg == ni_offset1) || (arg == ni_offset2) || (arg == null)) {
	    s.offset = Math.min (s.offset1, s.offset2);
	}

	// The first pass fixes only the side that was edited; the second pass (i > 0) applies both
	// fixes again after the minimum height and rounding. For example, editing top to 1700 with
	// height 400 first cuts height to 348, then restores height to 400 and pulls top back to 1648.
	for (int i=0; i<2; i++) {

	    // Area of interest.

	    if ((arg == ni_aoiTop) || (i > 0)) {
		if (s.aoiTop+s.aoiHeight > 2048) {
		    s.aoiHeight = 2048-s.aoiTop;
		}
	    }

	    if ((arg == ni_aoiHeight) || (i > 0)) {
		if (s.aoiTop+s.aoiHeight > 2048) {
		    s.aoiTop = 2048-s.aoiHeight;
		}
	    }

	    // Height never goes below 400; if that overflows 2048, top gives way.
	    s.aoiHeight = Math.max (400, s.aoiHeight);
	    if (s.aoiTop+s.aoiHeight > 2048) {
		s.aoiTop = 2048-s.aoiHeight;
	    }
	    // Integer division rounds non-negative values down to a multiple of 4, so the rounding
	    // cannot push top plus height back over 2048.
	    s.aoiTop = ((s.aoiTop/4)*4);
	    s.aoiHeight = ((s.aoiHeight/4)*4);
	}

	super.setStateConstraints (arg, s);
    }

    /**
     * Reset.
     */

    @Override
    protected void camReset (boolean hard)
	throws SerialControlException
    {
	super.camReset (hard);
    }

    /**
     * Initialization sequence.  Sends "P3,1", ignoring any error,
     * before the base class initialization.
     */

    @Override
    protected void camInit (
	OutputStream initStream,
	boolean power)
	throws SerialControlException
    {
	try {
	    xmt (initStream, "P3,1");
	} catch (SerialControlException e) {
	}
	super.camInit (initStream, power);
    }

    /**
     * Upload state from the user interface.
     */

    @Override
    protected int camUploadState (
	OutputStream initStream,
	CameraState stateCur,
	CameraState stateLast)
	throws SerialControlException
    {
	// A null stateLast sends every group; otherwise a group is sent only when one of its fields
	// changed.
	Cohu7900State s = (Cohu7900State) stateCur;
	Cohu7900State sp = (Cohu7900State) stateLast;

	if ((sp == null) ||
	    (s.gain1 != sp.gain1) ||
	    (s.gain2 != sp.gain2) ||
	    (s.offset1 != sp.offset1) ||
	    (s.offset2 != sp.offset2)) {
	    // All four channel commands go out together when any channel value changes; the ganged
	    // gain and offset are never sent because they are derived.
	    xmt (initStream, "B0,"+s.offset1);
	    xmt (initStream, "B1,"+s.gain1);
	    xmt (initStream, "B2,"+s.offset2);
	    xmt (initStream, "B3,"+s.gain2);
	}

	if ((sp == null) ||
	    (s.aoiTop != sp.aoiTop) ||
	    (s.aoiHeight != sp.aoiHeight)) {
	    // Row numbers are sent offset by 8, and the bottom is sent as top + height + 8: top 0 with
	    // height 2048 gives "F0,8" and "F1,2056". camDownloadState removes the offset.
	    xmt (initStream, "F0,"+(s.aoiTop+8));
	    xmt (initStream, "F1,"+(s.aoiTop+s.aoiHeight+8));
	}

	if ((sp == null) ||
	    (s.captureMode != sp.captureMode)) {
	    // Capture mode 0 matches neither case and sends nothing.
	    switch (s.captureMode) {
	    case 18:
		xmt (initStream, "C1");
		break;
	    case 99:
		xmt (initStream, "C0");
		break;
	    }
	}

	if ((sp == null) ||
	    (s.exposureMode != sp.exposureMode) ||
	    (s.expLinePeriod != sp.expLinePeriod) ||
	    (s.expFramePeriod != sp.expFramePeriod)) {
	    // In frame mode (102), the period goes out as a line count ("E3") when that count is at
	    // most 65000, and otherwise as a frame count ("E1"). At aoiHeight 2048, 115.0432 ms gives
	    // 2048.85, sent as "E3,2049", while 5000 ms exceeds 65000 lines and is sent as "E1,43".
	    double period = infoLinePeriod (s);
	    switch (s.exposureMode) {
	    case 102:
		if (IntX.round (s.expFramePeriod/period) <= 65000) {
		    xmt (initStream, "E3,"+IntX.round (s.expFramePeriod/period));
		} else {
		    xmt (initStream, "E1,"+IntX.round (s.expFramePeriod*infoFrameRate (s)/1000.));
		}
		break;
	    case 108:
		// In line mode (108), the period always goes out as a line count; its range keeps it
		// within one frame.
		xmt (initStream, "E3,"+IntX.round (s.expLinePeriod/period));
		break;
	    case 120:
		xmt (initStream, "E0");
		break;
	    }
	}

	if ((sp == null) ||
	    (s.trigger != sp.trigger)) {
	    xmt (initStream, "T1,"+((s.trigger == 115) ? "1" : "0"));
	}
	// "T0" is sent on every upload, whether or not anything changed.
	xmt (initStream, "T0");

	// Returns whatever the base upload returns, after the base class has sent its own commands.
	int communications =
	    super.camUploadState (initStream, s, sp);

	return communications;
    }

    /**
     * Download the current camera state.
     */

    @Override
    protected void camDownloadState (CameraState state)
	throws SerialControlException
    {
	Cohu7900State s = (Cohu7900State) state;
	try {
	    byte [] response;

	    // The "b" reply lists offset2, gain2, offset1 and gain1 in that order, which differs from
	    // the order of the B0..B3 upload commands. A short reply leaves the missing fields
	    // unchanged.
	    response = query ("b");
	    StringTokenizer tokenizer =
		new StringTokenizer (new String (response), ",");
	    if (tokenizer.hasMoreTokens ()) s.offset2 =
		Integer.parseInt (tokenizer.nextToken ());
	    if (tokenizer.hasMoreTokens ()) s.gain2 =
		Integer.parseInt (tokenizer.nextToken ());
	    if (tokenizer.hasMoreTokens ()) s.offset1 =
		Integer.parseInt (tokenizer.nextToken ());
	    if (tokenizer.hasMoreTokens ()) s.gain1 =
		Integer.parseInt (tokenizer.nextToken ());
	    s.gain = Math.min (s.gain1, s.gain2);
	    s.offset = Math.min (s.offset1, s.offset2);

	    response = query ("f");
	    tokenizer =
		new StringTokenizer (new String (response), ",");
	    if (tokenizer.hasMoreTokens ()) {
		// Removes the offset of 8 added on upload, with a floor of 0.
		s.aoiTop = Math.max (0, Integer.parseInt (tokenizer.nextToken ())-8);
	    }
	    if (tokenizer.hasMoreTokens ()) {
		int bottom = Integer.parseInt (tokenizer.nextToken ());
		// A bottom of 0 means the full 2048 rows. For example, a reply of "8,2056" gives top 0 and
		// height 2048.
		if (bottom == 0) bottom = 2048; else bottom -= 8;
		s.aoiHeight = bottom-s.aoiTop;
	    }

	    response = query ("c");
	    tokenizer =
		new StringTokenizer (new String (response), ",");
	    if (tokenizer.hasMoreTokens ()) {
		// Maps the camera's 0 and 1 to the list codes 99 and 18; any other value leaves
		// captureMode as it was.
		switch (Integer.parseInt (tokenizer.nextToken ())) {
		case 0:
		    s.captureMode = 99;
		    break;
		case 1:
		    s.captureMode = 18;
		    break;
		}
	    }
	    if (tokenizer.hasMoreTokens ()) {
		// Shutter mode 0 means External; the other modes need a third token holding a count.
		int shutterMode = Integer.parseInt (tokenizer.nextToken ());
		if (shutterMode == 0) {
		    s.exposureMode = 120;
		} else if (tokenizer.hasMoreTokens ()) {
		    int value = Integer.parseInt (tokenizer.nextToken ());
		    double period = infoLinePeriod (s);
		    switch (shutterMode) {
		    case 1:
			// In mode 1 the count is in frames and is converted to milliseconds.
			s.expFramePeriod = value*1000./infoFrameRate (s);
			s.exposureMode = 102;
			break;
		    case 3:
			// In mode 3 the count is in lines. A time exactly equal to one frame sets both periods
			// and keeps the current mode; a longer time selects frame mode and a shorter one line
			// mode. For example, at aoiHeight 2048 a count of 100 gives 5.615 ms, which selects
			// 108.
			if (value*period == 1000./infoFrameRate (s)) {
			    s.expFramePeriod = value*period;
			    s.expLinePeriod = value*period;
			} else if (value*period > 1000./infoFrameRate (s)) {
			    s.expFramePeriod = value*period;
			    s.exposureMode = 102;
			} else {
			    s.expLinePeriod = value*period;
			    s.exposureMode = 108;
			}
			break;
		    }
		}
	    }
	} catch (NumberFormatException e) {
	    // A reply that is not a number becomes a bad-response SerialControlException with code
	    // -15, and the base download is then skipped.
	    throw new SerialControlException (
		-15,
		errorMessage (SerialControlException.mesgBadResponse, "", ""));
	} catch (SerialControlException e) {
	    throw e;
	}

	super.camDownloadState (s);
    }

    // Respond to user actions.

    @Override
    public void muiAction (
	Object source,
	Object arg1,
	Object arg2)
    {
	// A card switch only refreshes the enabled state and the exposure box visibility, and returns
	// without reaching the base handler.
	if (source == card) {
	    setMuiDisable (state);
	    return;
	} else if (source instanceof MuiInput) {
	    // Download from the GUI.
	    getMuiInput (source);
	}
	super.muiAction1 (source, arg1);
    }

    static double infoLinePeriod (Cohu7900State s) {
	// Returns a constant in milliseconds, whatever the state holds.
	return (0.05615);		// milliseconds
    }

    /**
     * Returns frames per second: each readout row costs 0.05615 ms and each of the remaining rows
     * up to 2064 costs 0.003 ms. For example, aoiHeight 2048 takes 115.0432 ms per frame, which is
     * about 8.69 fps.
     */
    static double infoFrameRate (Cohu7900State s) {
	return (1000./(
	    s.aoiHeight*0.05615+
	    (2064-s.aoiHeight)*0.003));
    }
}
