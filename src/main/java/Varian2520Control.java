/*
 * Builds a tabbed control panel for a detector reached over a serial line and runs its command
 * protocol. Widgets are bound to fields of the state object: getMuiInput copies the two editable
 * values (mode number and handshake flag) into the state, and setMuiInput pushes every state field
 * back into its widget. Each command goes out as '@', a three-letter group id, optional arguments
 * and CR, and query accepts only an ACK reply that echoes the id followed by '0'. GSI fills the
 * identification fields and GMD fills the selected mode's details. Uploads send SLM and SHS only
 * when values change, and closing sends CLL. A model string containing "4030" switches both the
 * mode-card layout and the GMD reply parser, and the static helpers decode the semicolon-separated
 * replies.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * is2520 and is4030 are set once in the constructor and read later, so the layout built there and
 * the parser used in camDownloadState always agree on the model.
 */
class Varian2520Control extends CameraControlRS232
{
    /**
     * Tabbed container for the panels. showAndTell reads and changes its current card name, and
     * harvestCameraSettings walks its components by index.
     */
    MuiCard		card;

    /**
     * Display-only version strings, each bound to the matching state string and refreshed by
     * setMuiInput.
     */
    MuiTextInput	txt_versMotherboard;
    MuiTextInput	txt_versSystemSoftware;
    MuiTextInput	txt_versGlobalControlBoard;
    MuiTextInput	txt_versGlobalControlBoardFirmware;
    MuiTextInput	txt_versReceptor;
    MuiTextInput	txt_versReceptorFirmware;

    MuiTextInput	txt_versIPSBoard;
    MuiTextInput	txt_versVideoBoard;
    MuiTextInput	txt_versVideoBoardFirmware;
    MuiTextInput	txt_infoSysDescription;
    MuiTextInput	txt_modeDescription;
    MuiTextInput	txt_modeUserSync;
    /**
     * Identification numbers decoded from the GSI reply in camDownloadID. setMuiDisable never
     * makes them editable.
     */
    MuiNumInput		ni_infoNumModes;
    MuiNumInput		ni_infoDefaultMode;
    MuiNumInput		ni_infoMaxLines;
    MuiNumInput		ni_infoMaxColumns;
    MuiNumInput		ni_infoMaxPixel;
    MuiNumInput		ni_infoHasVideo;
    MuiNumInput		ni_infoStartupMode;
    MuiNumInput		ni_infoNumAsics;
    MuiNumInput		ni_infoReceptorType;

    /**
     * The only editable mode field. Its value selects the mode that GMD reads, SLM sets and OFC
     * calibrates.
     */
    MuiNumInput		ni_modeNumber;
    /**
     * Status of the selected mode, filled from the GMD reply and never editable.
     */
    MuiNumInput		ni_modeAcqType;
    MuiNumInput		ni_modeFrameRate;
    MuiNumInput		ni_modeMaxFrameRate;
    MuiNumInput		ni_modeAnalogGain;
    MuiNumInput		ni_modeLinesPerFrame;
    MuiNumInput		ni_modeColumnsPerFrame;
    MuiNumInput		ni_modeLinesPerPixel;
    MuiNumInput		ni_modeColumnsPerPixel;
    MuiTextInput	txt_modeDCDS;
    /**
     * On/off control whose value decides the second SHS argument in camUploadState.
     */
    MuiOnBtnInput	on_handshakePrepare;

    /**
     * Exactly one of these flags is true after construction. The defaults select the 2520
     * behaviour.
     */
    boolean		is2520 = true;
    boolean		is4030 = false;

    /**
     * Protocol framing bytes: ACK opens an accepted reply, NAK opens a rejected one, and CR ends
     * every command and reply.
     */
    final static byte ACK = (byte)6;
    final static byte CR  = (byte)13;
    final static byte NAK = (byte)21;


/**
 * Forces fixed port settings, creates and tips every widget, syncs the state from the widgets,
 * builds the cards, and finally opens the port unless the hints ask it not to.
 */
public Varian2520Control(MuiInputee o, Varian2520State vs, SerialControlParms parms, String portname, String model, int hints)
{
super(o, vs, portname, parms, 14527, "");
super.setTipsUsingNoun("PaxScan");
// Any model string containing "4030" anywhere selects the 4030 behaviour, and every other string
// keeps the 2520 defaults. A null model throws NullPointerException here.
if (model.indexOf("4030") >= 0) { is2520 = false; is4030 = true; }

//// Force default serial port communications parameters.

parms.baud = 38400;
// These assignments overwrite the caller's parms object itself rather than a copy. The same object
// is then handed to the port-settings widget, so it shows the forced values.
parms.bits = 8;
parms.parity = 110;
parms.stopbits = 10;
parms.flow = 0;
pck_rs232parm.setParms(parms);

// Phrase source shared by every label, tip and hint below.
MoiFrases   fe = new MoiFrases(getClass());

// Every tip is one of the first three strings, then two spaces, then the shared pointer to the
// manual.
final String
    tip_id     = "Identification, as reported by the PaxScan.",
    tip_status = "Status, as reported by the PaxScan.",
    tip_doc    = "See the PaxScan's manual for more information.",
    tip_ctrl   = "Adjustment of the PaxScan's operating mode.";

// Each field wraps the current state value in a fresh reference variable. Later values arrive
// through setMuiInput's updateVar calls, not through these wrappers.
txt_versMotherboard = new MuiTextInput(this, fe, "Motherboard", new RefStringVar(vs.versMotherboard), MuiStyle.intWidth, false, 43);
txt_versSystemSoftware = new MuiTextInput(this, fe, "System Software", new RefStringVar(vs.versSystemSoftware), MuiStyle.intWidth, false, 43);
txt_versGlobalControlBoard = new MuiTextInput(this, fe, "Global Control Board", new RefStringVar(vs.versGlobalControlBoard), MuiStyle.intWidth, false, 43);
txt_versGlobalControlBoardFirmware = new MuiTextInput(this, fe, "Global Control Board Firmware", new RefStringVar(vs.versGlobalControlBoardFirmware), MuiStyle.intWidth, false, 43);
txt_versReceptor = new MuiTextInput(this, fe, "Receptor", new RefStringVar(vs.versReceptor), MuiStyle.intWidth, false, 43);
txt_versReceptorFirmware = new MuiTextInput(this, fe, "Receptor Firmware", new RefStringVar(vs.versReceptorFirmware), MuiStyle.intWidth, false, 43);
txt_versIPSBoard = new MuiTextInput(this, fe, "IPS Board", new RefStringVar(vs.versIPSBoard), MuiStyle.intWidth, false, 43);
txt_versVideoBoard = new MuiTextInput(this, fe, "Video Board", new RefStringVar(vs.versVideoBoard), MuiStyle.intWidth, false, 43);
txt_versVideoBoardFirmware = new MuiTextInput(this, fe, "Video Board Firmware", new RefStringVar(vs.versVideoBoardFirmware), MuiStyle.intWidth, false, 43);

txt_infoSysDescription = new MuiTextInput(this, fe, "System Description", new RefStringVar(vs.infoSysDescription), MuiStyle.intWidth, false, 11);

// Info fields get no constraint and no increment object, unlike ni_modeNumber, which is the only
// numeric field with both.
ni_infoNumModes = new MuiNumInput(this, fe, "Number of Modes", null, new RefIntVar(vs.infoNumModes), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_infoDefaultMode = new MuiNumInput(this, fe, "Default Mode", null, new RefIntVar(vs.infoDefaultMode), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_infoMaxLines = new MuiNumInput(this, fe, "Max Lines", null, new RefIntVar(vs.infoMaxLines), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_infoMaxColumns = new MuiNumInput(this, fe, "Max Columns", null, new RefIntVar(vs.infoMaxColumns), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_infoMaxPixel = new MuiNumInput(this, fe, "Max Pixel Value", null, new RefIntVar(vs.infoMaxPixel), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_infoHasVideo = new MuiNumInput(this, fe, "Has Video", null, new RefIntVar(vs.infoHasVideo), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_infoStartupMode = new MuiNumInput(this, fe, "Startup Mode", null, new RefIntVar(vs.infoStartupMode), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_infoNumAsics = new MuiNumInput(this, fe, "Number of ASICS", null, new RefIntVar(vs.infoNumAsics), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_infoReceptorType = new MuiNumInput(this, fe, "Receptor Type", null, new RefIntVar(vs.infoReceptorType), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);

// Starts with range 0..0 and step 1. setMuiConstraints widens the upper bound to infoNumModes-1
// once identification is known.
ni_modeNumber = new MuiNumInput(this, fe, "Current Mode", null, new RefIntVar(vs.modeNumber), new MoiConstraintLong(0L, 0L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
ni_modeAcqType = new MuiNumInput(this, fe, "Acquisition Type", null, new RefIntVar(vs.modeAcqType), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
// Rates and gain use double variables because camDownloadState divides the raw integers by 1000.0,
// so a raw 7500 shows as 7.5.
ni_modeFrameRate = new MuiNumInput(this, fe, "Frame Rate", null, new RefDblVar(vs.modeFrameRate), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), null, MuiStyle.intWidth, 11);
ni_modeMaxFrameRate = new MuiNumInput(this, fe, "Max Frame Rate", null, new RefDblVar(vs.modeMaxFrameRate), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), null, MuiStyle.intWidth, 11);
ni_modeAnalogGain = new MuiNumInput(this, fe, "Analog Gain", null, new RefDblVar(vs.modeAnalogGain), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), null, MuiStyle.intWidth, 11);
ni_modeLinesPerFrame = new MuiNumInput(this, fe, "Lines per Frame", null, new RefIntVar(vs.modeLinesPerFrame), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_modeColumnsPerFrame = new MuiNumInput(this, fe, "Columns per Frame", null, new RefIntVar(vs.modeColumnsPerFrame), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_modeLinesPerPixel = new MuiNumInput(this, fe, "Lines per Pixel", null, new RefIntVar(vs.modeLinesPerPixel), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
ni_modeColumnsPerPixel = new MuiNumInput(this, fe, "Columns per Pixel", null, new RefIntVar(vs.modeColumnsPerPixel), null, new MoiStrLong(10), null, MuiStyle.intWidth, 11);
txt_modeDescription = new MuiTextInput(this, fe, "Description", new RefStringVar(vs.modeDescription), MuiStyle.intWidth, false, 11);
txt_modeUserSync = new MuiTextInput(this, fe, "User Sync", new RefStringVar(vs.modeUserSync), MuiStyle.intWidth, false, 11);
txt_modeDCDS = new MuiTextInput(this, fe, "DCDS Enabled", new RefStringVar(vs.modeDCDS), MuiStyle.intWidth, false, 11);

on_handshakePrepare = new MuiOnBtnInput(this, new RefIntVar(vs.handshakePrepare), -1, 1, fe, "Handshake: PREPARE", true, true, 48);

// Identification fields get the identification tip, ni_modeNumber and the handshake control get
// the adjustment tip, and the remaining mode fields get the status tip.
txt_versMotherboard.setTip(fe, tip_id + "  " + tip_doc);
txt_versSystemSoftware.setTip(fe, tip_id + "  " + tip_doc);
txt_versGlobalControlBoard.setTip(fe, tip_id + "  " + tip_doc);
txt_versGlobalControlBoardFirmware.setTip(fe, tip_id + "  " + tip_doc);
txt_versReceptor.setTip(fe, tip_id + "  " + tip_doc);
txt_versReceptorFirmware.setTip(fe, tip_id + "  " + tip_doc);
txt_versIPSBoard.setTip(fe, tip_id + "  " + tip_doc);
txt_versVideoBoard.setTip(fe, tip_id + "  " + tip_doc);
txt_versVideoBoardFirmware.setTip(fe, tip_id + "  " + tip_doc);
txt_infoSysDescription.setTip(fe, tip_id + "  " + tip_doc);

ni_infoNumModes.setTip(fe, tip_id + "  " + tip_doc);
ni_infoDefaultMode.setTip(fe, tip_id + "  " + tip_doc);
ni_infoMaxLines.setTip(fe, tip_id + "  " + tip_doc);
ni_infoMaxColumns.setTip(fe, tip_id + "  " + tip_doc);
ni_infoMaxPixel.setTip(fe, tip_id + "  " + tip_doc);
ni_infoHasVideo.setTip(fe, tip_id + "  " + tip_doc);
ni_infoStartupMode.setTip(fe, tip_id + "  " + tip_doc);
ni_infoNumAsics.setTip(fe, tip_id + "  " + tip_doc);
ni_infoReceptorType.setTip(fe, tip_id + "  " + tip_doc);

ni_modeNumber.setTip(fe, tip_ctrl + "  " + tip_doc);
ni_modeAcqType.setTip(fe, tip_status + "  " + tip_doc);
ni_modeFrameRate.setTip(fe, tip_status + "  " + tip_doc);
ni_modeMaxFrameRate.setTip(fe, tip_status + "  " + tip_doc);
ni_modeAnalogGain.setTip(fe, tip_status + "  " + tip_doc);
ni_modeLinesPerFrame.setTip(fe, tip_status + "  " + tip_doc);
ni_modeColumnsPerFrame.setTip(fe, tip_status + "  " + tip_doc);
ni_modeLinesPerPixel.setTip(fe, tip_status + "  " + tip_doc);
ni_modeColumnsPerPixel.setTip(fe, tip_status + "  " + tip_doc);
txt_modeDescription.setTip(fe, tip_status + "  " + tip_doc);
txt_modeUserSync.setTip(fe, tip_status + "  " + tip_doc);
txt_modeDCDS.setTip(fe, tip_status + "  " + tip_doc);

on_handshakePrepare.setTip(fe, tip_ctrl + "  " + tip_doc);

// Command number 0 matches case 0 in camCommand, which sends OFC with the current mode number.
btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, fe, "Offset Cal.", 0, MuiStyle.intWidth);
btn_camCommand[0].setTip(fe, tip_ctrl + "  " + tip_doc);

// Reads the widgets back into the state once, so the state's modeNumber and handshakePrepare match
// what the widgets show before anything is sent.
getMuiInput(vs, null);


MuiPanel pan1 = new MuiPanel(new GridBagLayout());
AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pause);
AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
// Wraps the hint into lines no wider than 7/4 of a number field. Only the first line gets a top
// inset, so the wrapped lines stay together.
Frase f1[] = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldSize(MuiStyle.intWidth*7/4, MuiStyle.hintFont()).width, fe.fhint("Hint: Connect to 'Serial 2' of the PaxScan Command Processor!"));
for (int i = 0; i < f1.length; i++) AwtX.gridBagAdd(pan1, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(f1[i], MuiStyle.hintFont()), i == 0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0));

MuiPanel pan2 = new MuiPanel(new GridBagLayout());
AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, on_handshakePrepare);
// The calibration button stretches horizontally and sits below a larger vertical gap.
AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(200));

MuiPanel pan3 = new MuiPanel(new GridBagLayout());
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeNumber);
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeAcqType, MuiStyle.getScaledVerticalInsets(50));
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeFrameRate);
// Max frame rate and user sync are laid out only for the 4030, because only the 4030 branch of
// camDownloadState fills them.
if (is4030)
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeMaxFrameRate);
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeAnalogGain);
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeLinesPerFrame);
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeColumnsPerFrame);
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeLinesPerPixel);
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_modeColumnsPerPixel);
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modeDCDS);
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modeDescription);
if (is4030)
AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_modeUserSync);

MuiPanel pan4 = new MuiPanel(new GridBagLayout());
AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versMotherboard);
AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versSystemSoftware);
AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versGlobalControlBoard);
AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versGlobalControlBoardFirmware);
AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versReceptor);
AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versReceptorFirmware);
AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versIPSBoard);
AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versVideoBoard);
AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_versVideoBoardFirmware);

MuiPanel pan5 = new MuiPanel(new GridBagLayout());
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, txt_infoSysDescription);
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoNumModes);
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoDefaultMode);
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoMaxLines);
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoMaxColumns);
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoMaxPixel);
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoHasVideo);
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoStartupMode);
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoNumAsics);
AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, ni_infoReceptorType);

// The Opt card is added only when at least one of the save and load buttons exists, so an empty
// panel is never shown.
MuiPanel pan6 = new MuiPanel(new GridBagLayout());
if (btn_save != null) AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
if (btn_load != null) AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

// Cards are added in the order Port, Mode, Ctrl, Info, Opt. harvestCameraSettings relies on index
// order when it starts at 1.
card = new MuiCard(589824);
card.addCard(fe, "Port", pan1, "");
card.addCard(fe, "Mode", pan3, "");
card.addCard(fe, "Ctrl", pan2, "");
card.addCard(fe, "Info", pan5, "");
if (btn_save != null || btn_load != null) 	card.addCard(fe, "Opt", pan6, "");

swingSetLayout(new BorderLayout());
swingAdd("Center", card);
swingAdd("South", new MuiBox1(pan_status, 3407872));
// Callers that set the NOSHOWANDTELL bit must call showAndTell themselves to open the port.
if ((hints&NOSHOWANDTELL) == 0) showAndTell();
}

/**
 * Sets widget enablement for the current link state, opens the port, and moves from the Port card
 * to the Mode card only when the channel opened and the user is still on Port.
 */
public void showAndTell()
{
setMuiDisable(state);
rs232open(true);
try {
    // IllegalArgumentException from the card lookup or switch is ignored, so a failed card change
    // never stops the panel from showing.
    if (isChannelOpen() && card.getCurrentCardName().equals("Port")) card.setCard("Mode");
    } catch (IllegalArgumentException e) {}
}

/**
 * Snapshots each card component from index 1 upward. The loop ends only when an
 * IllegalArgumentException is thrown, which normally means the index ran past the last card; one
 * thrown inside snapSettings also ends it early.
 */
protected void harvestCameraSettings(RefString rs, Object[] ro)
{
try { for (int i = 1; true; ++i) snapSettings(rs, ro, card.getCardComponent(i)); }
catch (IllegalArgumentException e) {}
}

/*----------------------------------------------------------------------------
Tell the PaxScan to close the link if the channel is open; errors are ignored.
----------------------------------------------------------------------------*/
public void dispose()
{
Varian2520State vs = (Varian2520State)state;

try { if (isChannelOpen()) send(null, "CLL", ""); }
catch (SerialControlException e) {}

// Always reached, because any failure of CLL is caught above.
super.dispose();
}

/**
 * The cast raises ClassCastException for any other state type before the base class sees it.
 */
protected void setStateConstraints(Object source, CameraState vs) { super.setStateConstraints(source, (Varian2520State)vs); }
/**
 * When source is null (a full refresh) or the mode-count field changed, the mode range becomes
 * 0..max(0, infoNumModes-1) and modeNumber is clamped into it. Example: infoNumModes 4 and
 * modeNumber 7 give range 0..3 and modeNumber 3; infoNumModes 0 gives range 0..0 and modeNumber 0.
 */
protected void setMuiConstraints(Object source, CameraState ovs)
{
Varian2520State vs = (Varian2520State)ovs;
if (source == null || source == ni_infoNumModes)
    {
    ni_modeNumber.setConstraintsAndFix(new MoiConstraintLong(0L, Math.max(0, vs.infoNumModes-1)));
    vs.modeNumber = Math.min(Math.max(0, vs.infoNumModes-1), Math.max(0, vs.modeNumber));
    }
super.setMuiConstraints(source, vs);
}
/**
 * Identification and status widgets stay inactive in every case, and only their second argument
 * follows the link: 3 when the channel is open or offline, 0 otherwise. The mode number, handshake
 * control and calibration button are active exactly when the link is usable.
 */
protected void setMuiDisable(CameraState ovs)
{
Varian2520State vs = (Varian2520State)ovs;

boolean q1 = isChannelOpenOrOffline();
isChannelOpen();

int infodis = q1 ? 3 : 0;
txt_versMotherboard.setActive(false, infodis);
txt_versSystemSoftware.setActive(false, infodis);
txt_versGlobalControlBoard.setActive(false, infodis);
txt_versGlobalControlBoardFirmware.setActive(false, infodis);
txt_versReceptor.setActive(false, infodis);
txt_versReceptorFirmware.setActive(false, infodis);
txt_versIPSBoard.setActive(false, infodis);
txt_versVideoBoard.setActive(false, infodis);
txt_versVideoBoardFirmware.setActive(false, infodis);
txt_infoSysDescription.setActive(false, infodis);
ni_infoNumModes.setActive(false, infodis);
ni_infoDefaultMode.setActive(false, infodis);
ni_infoMaxLines.setActive(false, infodis);
ni_infoMaxColumns.setActive(false, infodis);
ni_infoMaxPixel.setActive(false, infodis);
ni_infoHasVideo.setActive(false, infodis);
ni_infoStartupMode.setActive(false, infodis);
ni_infoNumAsics.setActive(false, infodis);
ni_infoReceptorType.setActive(false, infodis);

ni_modeNumber.setActive(q1, 0);
on_handshakePrepare.setActive(q1, 0);

int statdis = q1 ? 3 : 0;
ni_modeAcqType.setActive(false, statdis);
ni_modeFrameRate.setActive(false, statdis);
ni_modeMaxFrameRate.setActive(false, statdis);
ni_modeAnalogGain.setActive(false, statdis);
ni_modeLinesPerFrame.setActive(false, statdis);
ni_modeColumnsPerFrame.setActive(false, statdis);
ni_modeLinesPerPixel.setActive(false, statdis);
ni_modeColumnsPerPixel.setActive(false, statdis);
txt_modeDCDS.setActive(false, statdis);
txt_modeDescription.setActive(false, statdis);
txt_modeUserSync.setActive(false, statdis);

btn_camCommand[0].setActive(q1, 0);

super.setMuiDisable(vs);
}
/**
 * Copies only the two user-editable values into the state. Every other field travels from the
 * device into the state and never back from the widgets.
 */
protected void getMuiInput(CameraState ovs, Object src)
{
Varian2520State vs = (Varian2520State)ovs;

// The cast assumes the mode field holds an integer reference, which its RefIntVar from the
// constructor provides.
vs.modeNumber = ((RefInt)ni_modeNumber.getTheVar()).get();

vs.handshakePrepare = on_handshakePrepare.getTheVar().get();

super.getMuiInput(ovs, src);
}
/**
 * Pushes every state field into its widget, including the 4030-only fields that the 2520 layout
 * never shows.
 */
protected void setMuiInput(CameraState ovs)
{
Varian2520State vs = (Varian2520State)ovs;

txt_versMotherboard.updateVar(vs.versMotherboard);
txt_versSystemSoftware.updateVar(vs.versSystemSoftware);
txt_versGlobalControlBoard.updateVar(vs.versGlobalControlBoard);
txt_versGlobalControlBoardFirmware.updateVar(vs.versGlobalControlBoardFirmware);
txt_versReceptor.updateVar(vs.versReceptor);
txt_versReceptorFirmware.updateVar(vs.versReceptorFirmware);
txt_versIPSBoard.updateVar(vs.versIPSBoard);
txt_versVideoBoard.updateVar(vs.versVideoBoard);
txt_versVideoBoardFirmware.updateVar(vs.versVideoBoardFirmware);
txt_infoSysDescription.updateVar(vs.infoSysDescription);
ni_infoNumModes.updateVar(vs.infoNumModes);
ni_infoDefaultMode.updateVar(vs.infoDefaultMode);
ni_infoMaxLines.updateVar(vs.infoMaxLines);
ni_infoMaxColumns.updateVar(vs.infoMaxColumns);
ni_infoMaxPixel.updateVar(vs.infoMaxPixel);
ni_infoHasVideo.updateVar(vs.infoHasVideo);
ni_infoStartupMode.updateVar(vs.infoStartupMode);
ni_infoNumAsics.updateVar(vs.infoNumAsics);
ni_infoReceptorType.updateVar(vs.infoReceptorType);

ni_modeNumber.updateVar(vs.modeNumber);
on_handshakePrepare.updateVar(vs.handshakePrepare);
ni_modeAcqType.updateVar(vs.modeAcqType);
ni_modeFrameRate.updateVar(vs.modeFrameRate);
ni_modeMaxFrameRate.updateVar(vs.modeMaxFrameRate);
ni_modeAnalogGain.updateVar(vs.modeAnalogGain);
ni_modeLinesPerFrame.updateVar(vs.modeLinesPerFrame);
ni_modeColumnsPerFrame.updateVar(vs.modeColumnsPerFrame);
ni_modeLinesPerPixel.updateVar(vs.modeLinesPerPixel);
ni_modeColumnsPerPixel.updateVar(vs.modeColumnsPerPixel);
txt_modeDCDS.updateVar(vs.modeDCDS);
txt_modeDescription.updateVar(vs.modeDescription);
txt_modeUserSync.updateVar(vs.modeUserSync);

super.setMuiInput(vs);
}

/**
 * Clears stale input first so an old reply cannot be mistaken for the OPL answer. The reply is
 * never read or checked. After the pause, the queue is cleared again so the OPL answer cannot be
 * taken as the reply to the next query.
 */
protected void camReset(boolean hard)
    throws SerialControlException
{
//// Send OPL and discard whatever comes back.

rs232.rcvPollAndQueue();
rs232.rcvQueueRemoveAllElements();
rs232.xmt(StringX.getLowBytes("@OPL" + (char)CR));
logXmt("@OPL" + (char)CR);
stupidpause();
rs232.rcvPollAndQueue();
rs232.rcvQueueRemoveAllElements();

super.camReset(hard);
}

/**
 * Only command 0 sends anything, and any other number is silently ignored. The return value is
 * always 100.
 */
protected int camCommand(OutputStream os, CameraState ovs, int comnum)
    throws SerialControlException
{
Varian2520State vs = (Varian2520State)ovs;

switch (comnum) {
    case 0: send(os, "OFC", Integer.toString(vs.modeNumber)); break;
    }

return 100;
}

/**
 * A failed CLL is swallowed so the base class still closes the channel.
 */
protected void camClose(OutputStream os, CameraState ovs, boolean resetState)
    throws SerialControlException
{
Varian2520State vs = (Varian2520State)ovs;

try { send(os, "CLL", ""); } catch (SerialControlException e) {}

super.camClose(os, vs, resetState);
}

/**
 * A null previous state sends both commands, SLM first and then SHS. Otherwise each is sent only
 * if its value changed. Any nonzero handshakePrepare sends "0;1" and zero sends "0;0".
 */
protected int camUploadState(OutputStream os, CameraState ovs, CameraState oovs)
    throws SerialControlException
{
Varian2520State vs  = (Varian2520State)ovs;
Varian2520State ovs2 = (Varian2520State)oovs;			///// ovs2 is old state or null;

if (ovs2 == null || vs.modeNumber != ovs2.modeNumber) send(os, "SLM", Integer.toString(vs.modeNumber));
if (ovs2 == null || vs.handshakePrepare != ovs2.handshakePrepare) send(os, "SHS", vs.handshakePrepare != 0 ? "0;1" : "0;0");

return super.camUploadState(os, vs, ovs2);
}

/**
 * Retries only when talking to the device, never when writing to a stream. With state.retries 2,
 * failures one and two retry and failure three gives up, so there are retries+1 attempts. On
 * giving up, codes of -15 or lower (bad reply, no reply, I/O) are rethrown, while higher codes
 * such as -6 for a rejected command are logged and send returns normally.
 */
private void send(OutputStream os, String gid, String cid)
    throws SerialControlException
{
for (int retries = state.retries; true; )
    {
    try { send1(os, gid, cid); return; }
    catch (SerialControlException e) {
	if (os != null || retries-- <= 0)
	    {
	    if (e.code <= -15) throw e;
	    else { MuiSystem.theErrorLog.post(this, e); return; }
	    }
	}
	
    }
}
/**
 * With a stream, writes the framed command there instead of contacting the device, and turns an
 * IOException into code -22. Without one, the reply payload from query is discarded.
 */
private void send1(OutputStream os, String gid, String vars)
    throws SerialControlException
{
if (os != null)
    {
    try { os.write(StringX.getLowBytes('@' + gid + vars + (char)CR)); }
    catch (IOException e) { throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage())); }
    }
else
    {
    query(gid, vars);		//// Throws SerialControlException if response is bad.
    }
}

/*
*	Returns field seq of a semicolon separated list; a negative seq counts
*	from the end.
*********************************************************************************/
static int parseInt(String s, int seq)
    throws NumberFormatException
{
// Prefixing ';' gives every field, including the first, a delimiter in front. A string that
// already starts with ';' is left as is, so its first field is the text after that ';'.
if (s.length() > 0 && s.charAt(0) != ';') s = ";" + s;

int i1, i2, na, seq0;

na = 0; seq0 = seq;
if (seq < 0) { // negative seq: count backward from end of semicolon separated string
	i1 = 0;
	while ((i1 = s.indexOf(';', i1+1)) >= 0) na++;
	// This is na + seq + 1. For ";5;2;768", na is 2, so seq -1 gives field 2 ("768"), seq -3 gives
	// field 0 ("5"), and seq -4 gives -1 and throws.
	seq0 = na - -seq + 1;
	if (seq0 < 0) throw new NumberFormatException();
	}

i1 = 0; i2 = 0; na = seq0;
// Each pass moves i1 to the next ';'. Running out of delimiters throws NumberFormatException, the
// helpers' single signal for a malformed reply. Example: for ";5;2;768", seq 1 stops at index 2
// and reads "2".
while (na-- > 0) { i1 = s.indexOf(';', i1+1); if (i1 < 0) throw new NumberFormatException(); }
i2 = s.indexOf(';', i1+1); if (i2 < 0) i2 = s.length();

// Integer.parseInt also throws NumberFormatException, for example on an empty field between two
// semicolons.
return Integer.parseInt(s.substring(i1+1, i2));
}

/*********************************************************************************
*	Decodes a string packed four characters per field (most significant byte
*	first), starting at field seq and ending at the first zero byte.
*********************************************************************************/
static String parseStr(String s, int seq)
    throws NumberFormatException
{
if (s.length() > 0 && s.charAt(0) != ';') s = ";" + s;

String S = "";
int i1, i2, na;

i1 = 0; i2 = 0; na = seq;
while (na-- > 0) { i1 = s.indexOf(';', i1+1); if (i1 < 0) throw new NumberFormatException(); }
for (;;)
    {
    i2 = s.indexOf(';', i1+1); if (i2 < 0) i2 = s.length();

    String S0 = s.substring(i1+1, i2);
    // Only the low 32 bits are used, split into four bytes from the most significant down.
    long B = Long.parseLong(S0);
    byte b[] = new byte[4];
    b[0] = (byte)(B>>24); b[1] = (byte)(B>>16); b[2] = (byte)(B>>8); b[3] = (byte)(B>>0);
    for (na = 0; na < b.length && b[na] != 0; na++);
    // A field whose first byte is zero ends the string with what has been gathered so far.
    // Example: "1094861636;1157627904" decodes as "ABCD" from 0x41424344, then "E" from
    // 0x45000000, and stops there.
    if (na == 0) return S;
    S += new String(b, 0, na);
    // A field with fewer than four nonzero leading bytes also ends the string, so the terminator
    // can sit inside the last field.
    if (na < b.length) return S;

    // Four full characters with no field after them means the string was never terminated, which
    // is treated as malformed.
    if (i2 >= s.length()) throw new NumberFormatException();
    i1 = i2;
    }
}

/*
*	As above, but stops at a zero field; seqa[0] is advanced past the fields read.
*/
static String parseStr(String s, int[] seqa)
    throws NumberFormatException
{
if (s.length() > 0 && s.charAt(0) != ';') s = ";" + s;

String S = "";
int i1, i2, na;

i1 = 0; i2 = 0; na = seqa[0];
while (na-- > 0) { i1 = s.indexOf(';', i1+1); if (i1 < 0) throw new NumberFormatException(); }
for (;;)
    {
    i2 = s.indexOf(';', i1+1); if (i2 < 0) i2 = s.length();

    String S0 = s.substring(i1+1, i2);
    long B = Long.parseLong(S0); ++seqa[0];
    // Unlike the seq version, only an all-zero field ends the string, and a short field such as
    // 0x45000000 just appends "E" and reading continues. The zero field is counted, so
    // "1094861636;1157627904;0;7" with seqa {0} returns "ABCDE", leaves seqa[0] at 3, and the next
    // parseInt call reads 7.
    if (B == 0) return S;
    byte b[] = new byte[4];
    b[0] = (byte)(B>>24); b[1] = (byte)(B>>16); b[2] = (byte)(B>>8); b[3] = (byte)(B>>0);
    for (na = 0; na < b.length && b[na] != 0; na++);
    S += new String(b, 0, na);

    if (i2 >= s.length()) throw new NumberFormatException();
    i1 = i2;
    }
}
/**
 * Same as parseInt with a non-negative index, but it reads at seqa[0] and advances the cursor for
 * the next call.
 */
static int parseInt(String s, int[] seqa)
    throws NumberFormatException
{
if (s.length() > 0 && s.charAt(0) != ';') s = ";" + s;

int i1, i2, na;

i1 = 0; i2 = 0; na = seqa[0];
while (na-- > 0) { i1 = s.indexOf(';', i1+1); if (i1 < 0) throw new NumberFormatException(); }
i2 = s.indexOf(';', i1+1); if (i2 < 0) i2 = s.length();

// The cursor advances before parsing, so it has already moved past the field even when the parse
// throws.
++seqa[0];
return Integer.parseInt(s.substring(i1+1, i2));
}

/**
 * Clears every identification field before querying, so a failed GSI leaves blanks and zeros
 * rather than values from an earlier device.
 */
protected void camDownloadID(CameraState ovs)
    throws SerialControlException
{
Varian2520State vs = (Varian2520State)ovs;

vs.versMotherboard = "";
vs.versSystemSoftware = "";
vs.versGlobalControlBoard = "";
vs.versGlobalControlBoardFirmware = "";
vs.versReceptor = "";
vs.versReceptorFirmware = "";
vs.versIPSBoard = "";
vs.versVideoBoard = "";
vs.versVideoBoardFirmware = "";

vs.infoSysDescription = "";
vs.infoNumModes = 0;
vs.infoDefaultMode = 0;
vs.infoMaxLines = 0;
vs.infoMaxColumns = 0;
vs.infoMaxPixel = 0;
vs.infoHasVideo = 0;
vs.infoStartupMode = 0;
vs.infoNumAsics = 0;
vs.infoReceptorType = 0;

String resp = query("GSI", "");

try
    {
    // Layout: six integers, a packed string from field 6, then three trailing integers read from
    // the end because the string's length varies. A parse failure keeps the fields already set and
    // is reported as code -15.
    vs.infoNumModes = parseInt(resp, 0);
    vs.infoDefaultMode = parseInt(resp, 1);
    vs.infoMaxLines = parseInt(resp, 2);
    vs.infoMaxColumns = parseInt(resp, 3);
    vs.infoMaxPixel = parseInt(resp, 4);
    vs.infoHasVideo = parseInt(resp, 5);
    vs.infoSysDescription = parseStr(resp, 6);
    vs.infoStartupMode = parseInt(resp, -3);
    vs.infoNumAsics = parseInt(resp, -2);
    vs.infoReceptorType = parseInt(resp, -1);
    }
catch (NumberFormatException e) { throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "GSI", resp)); }

super.camDownloadID(vs);
}

/**
 * Reads the details of the mode held in the state's modeNumber, so the mode must be chosen before
 * this call.
 */
protected void camDownloadState(CameraState ovs)
    throws SerialControlException
{
Varian2520State vs = (Varian2520State)ovs;

String query = Integer.toString(vs.modeNumber);
String resp = query("GMD", query);

try
    {
    if (is2520)
	{
	vs.modeAcqType = parseInt(resp, 0);
	// Rates and gain arrive as thousandths, so a raw 7500 becomes 7.5.
	vs.modeFrameRate = parseInt(resp, 1) / 1000.0;
	vs.modeAnalogGain = parseInt(resp, 2) / 1000.0;
	vs.modeLinesPerFrame = parseInt(resp, 3);
	vs.modeColumnsPerFrame = parseInt(resp, 4);
	vs.modeLinesPerPixel = parseInt(resp, 5);
	vs.modeColumnsPerPixel = parseInt(resp, 6);
	vs.modeDescription = parseStr(resp, 7);
	// The 2520 reads DCDS from the last field. 0 maps to "False", 1 to "True", and any other value
	// to "?".
	int nx = parseInt(resp, -1);
	vs.modeDCDS = nx == 0 ? "False" : nx == 1 ? "True" : "?";
	}

    if (is4030)
	{
	// The 4030 fields after the description follow its zero terminator, so one shared cursor has
	// to step through them in order.
	int[] seq = { 0 };
	vs.modeAcqType = parseInt(resp, seq);
	vs.modeFrameRate = parseInt(resp, seq) / 1000.0;
	vs.modeAnalogGain = parseInt(resp, seq) / 1000.0;
	vs.modeLinesPerFrame = parseInt(resp, seq);
	vs.modeColumnsPerFrame = parseInt(resp, seq);
	vs.modeLinesPerPixel = parseInt(resp, seq);
	vs.modeColumnsPerPixel = parseInt(resp, seq);
	// A failure in the description or the trailing fields marks them "?" or 0.0 and logs a -15
	// error, but keeps the seven numbers already read and does not throw. A failure in those first
	// seven reaches the outer catch and throws.
	try
	    {
	    vs.modeDescription = parseStr(resp, seq);
	    int nx1 = parseInt(resp, seq);
	    vs.modeMaxFrameRate = parseInt(resp, seq) / 1000.0;
	    int nx2 = parseInt(resp, seq);
	    vs.modeDCDS = nx1 == 0 ? "False" : nx1 == 1 ? "True" : "?";
	    vs.modeUserSync = nx2 == 0 ? "False" : nx2 == 1 ? "True" : "?";
	    } catch (NumberFormatException e) {
	    vs.modeDescription = "?";
	    vs.modeMaxFrameRate = 0.0;
	    vs.modeDCDS = "?";
	    vs.modeUserSync = "?";
	    MuiSystem.theErrorLog.post(this,
			new SerialControlException(
				-15,
				errorMessage(SerialControlException.mesgBadResponse, "GMD", resp)));
	    }
	}
    }
catch (NumberFormatException e) { throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "GMD", resp)); }

super.camDownloadState(vs);
}

/*****************************************************************************
	Sends @GID[CID]<CR> and expects <ACK>@GID0[RESP]<CR>; returns RESP.
*****************************************************************************/
private String query(String gid, String cid)
    throws SerialControlException
{
// Clears stale input so the first queued element after sending belongs to this command.
rs232.rcvPollAndQueue();
rs232.rcvQueueRemoveAllElements();
rs232.xmt(StringX.getLowBytes("@" + gid + cid + (char)CR));
logXmt("@" + gid + cid + (char)CR);

byte elem[] = null;

// Polls until a CR arrives or state.timeout milliseconds pass, sleeping 10 ms for the first 100 ms
// and 25 ms after that, and tickling the status panel so it shows activity.
for (long tstart = System.currentTimeMillis(); tstart+state.timeout > System.currentTimeMillis(); )
    {
    rs232.rcvPollAndQueue();
    rs232.rcvMergeElements();
    if (rs232.rcvHasCR(1)) break;
    rs232.sleep(System.currentTimeMillis() - tstart < 100 ? 10 : 25);
    if (pan_status != null) pan_status.tickle();
    }

// An extra pause and merge pick up bytes that arrive after the loop ends. An empty queue then
// means no reply at all (code -20).
stupidpause();
rs232.rcvMergeElements();
if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, gid + cid));

// Only the first queued element is judged, and it is logged and removed before any check.
elem = rs232.rcvQueueElementAt(0);
logRcv(elem);
rs232.rcvQueueRemoveElementAt(0);
if (elem.length >= 1 && elem[0] == NAK) throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, gid+cid, new String(elem)));
// Minimum length is ACK, '@', the id, one status digit and CR, so "GSI" needs at least 6 bytes.
if (elem.length >= 2+gid.length()+1+1 && elem[0] == ACK && elem[1] == '@' && elem[elem.length-1] == CR && gid.equals(new String(elem, 2, gid.length())))
    {
    // Status '0' means success. The payload runs from offset 2+id length+1 up to the CR: ACK
    // "@GSI0" "4;0" CR is 10 bytes, giving offset 6 and length 10-3-3-1 = 3, which is "4;0". Any
    // other status digit is a rejection with code -6.
    if (elem[2+gid.length()] == '0')
	{
	return new String(elem, 2+gid.length()+1, elem.length-3-gid.length()-1);
	}
    else throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, gid, new String(elem)));
    }
// Anything not starting with NAK or a matching ACK echo is reported as a bad reply (code -15).
throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, gid));
}

/**
 * Any event from an input widget first syncs that widget into the state, and then the base class
 * handles the event.
 */
public void muiAction(Object source, Object event, Object obj)
{

if (source instanceof MuiInput)
	{
	getMuiInput(source);
	}

super.muiAction1(source, event);
}

public void setState(Varian2520State newstate)
{
// An equal state returns early, so setCameraState is not called for it.
if (state.equals(newstate)) return;
newstate.copy(newstate, state);
super.setCameraState(state);
}

public Varian2520State getState()
{
// Hands back a clone rather than the held state object.
return (Varian2520State)state.clone();
}

}	//// End class.
