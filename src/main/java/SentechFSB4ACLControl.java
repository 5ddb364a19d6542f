/*
 * Builds a serial control panel for a Sentech line-scan camera and translates between a
 * SentechFSB4ACLState and the camera's text command set. The constructor forces the port settings,
 * creates one input widget per state field, runs the state through the constraint methods, and
 * lays the widgets out on tabbed cards. User edits flow through muiAction into getMuiInput and the
 * base class. camUploadState then turns changed fields into "name=value" commands via send, and
 * camDownloadState reads them back through query and queryInt. Every exchange ends in query1,
 * which either writes to a supplied stream or does a timed request and reply over the port.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class SentechFSB4ACLControl extends CameraControlRS232
{
    public					SentechFSB4ACLControl
    (
	MuiInputee			parent,
	SentechFSB4ACLState		state_i,
	SerialControlParms		portparm,
	String				portTip,
	String				model,
	SerialControl			theSerialControl,
	int				flags
    )
    {
	// The base class is given the port panel and serial control, and the rest of the constructor
	// relies on it to supply pck_rs232parm, lst_ctrlmode, ni_retries, lst_logging,
	// btn_exportCommands and pan_status.
	super(parent, state_i, portTip, portparm, 14525, "", theSerialControl);
	this.cameraModel = model;

	/* Force the port settings this camera uses. */

	portparm.baud = 9600;
	portparm.bits = 8;
	portparm.parity = 110;
	portparm.stopbits = 10;
	portparm.flow = 0;
	// The forced values are pushed into the port panel so it shows what will actually be used,
	// whatever the caller passed in.
	pck_rs232parm.setParms(portparm);

	// f and f1 are the same object; f labels the widgets and f1 their tips.
	MoiFrases f = new MoiFrases(getClass()),
		  f1 = f;
	String manual = "See the Sentech camera's manual for more information.",
	       idtip = "Identification, as reported by the camera.",
	       stattip = "Status, as reported by the camera.",
	       moda = "Adjustment of the camera's operating mode.";

	// The three identification fields are bound to the state's strings and are filled by
	// camDownloadID; setMuiDisable never makes them editable.
	txt_model = new MuiTextInput
	(
	    this,
	    f,
	    "Model",
	    new RefStringVar(state_i.model),
	    MuiStyle.intWidth,
	    false,
	    3
	);

	txt_version = new MuiTextInput
	(
	    this,
	    f,
	    "Version",
	    new RefStringVar(state_i.version),
	    MuiStyle.intWidth,
	    false,
	    3
	);

	txt_revision = new MuiTextInput
	(
	    this,
	    f,
	    "Revision",
	    new RefStringVar(state_i.revision),
	    MuiStyle.intWidth,
	    false,
	    3
	);

	txt_model.setTip(f1, idtip+"  "+manual);
	txt_version.setTip(f1, idtip+"  "+manual);
	txt_revision.setTip(f1, idtip+"  "+manual);

	lst_sync = new MuiListInput
	(
	    this,
	    new RefIntVar(state_i.sync),
	    f,
	    "Sync",
	    MuiStyle.intWidth,
	    true,
	    0
	);

	// Item values are the char codes 'i' and 'e', so state.sync holds 105 or 101, and those
	// integers are what setMuiDisable, setStateConstraints and the upload and download mappings
	// compare against.
	lst_sync.addItem(f, "Internal", 'i');
	lst_sync.addItem(f, "External", 'e');
	lst_sync.fixVar();

	lst_sync.setTip(f1, moda+"  "+manual);

	lst_expmode = new MuiListInput
	(
	    this,
	    new RefIntVar(state_i.expmode),
	    f,
	    "Exposure Control",
	    MuiStyle.intWidth,
	    true,
	    0
	);

	// As with sync, state.expmode stores char codes 108, 102 or 112, and camUploadState maps them
	// to inmd 0, 1 and 2 in that order.
	lst_expmode.addItem(f, "Line Cycle", 'l');
	lst_expmode.addItem(f, "Fixed Time", 'f');
	lst_expmode.addItem(f, "Pulse Width", 'p');
	lst_expmode.fixVar();

	lst_expmode.setTip(f1, moda+"  "+manual);

	lst_testpattern = new MuiListInput
	(
	    this,
	    new RefIntVar(state_i.testpattern),
	    f,
	    "Test Pattern",
	    MuiStyle.intWidth,
	    true,
	    0
	);

	lst_testpattern.addItem(f, "Disabled", 0);
	lst_testpattern.addItem(f, "#1", 1);
	lst_testpattern.addItem(f, "#2", 2);
	lst_testpattern.addItem(f, "#3", 3);
	lst_testpattern.fixVar();

	lst_testpattern.setTip(f1, moda+"  "+manual);

	// The 0..65535 range matches the 16 bits that camUploadState splits across the intu and intl
	// commands.
	ni_exposure = new MuiNumInput
	(
	    this,
	    f,
	    "Exposure",
	    null,
	    new RefIntVar(state_i.exposure),
	    new MoiConstraintLong(0, 65535),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    -732889088
	);

	ni_exposure.setTip(f1, moda+"  "+manual);

	on_gainB = new MuiOnInput
	(
	    this,
	    new RefIntVar(state_i.gainB),
	    -1,
	    1,
	    f,
	    "Gain B Mode",
	    true,
	    true,
	    48
	);
	on_gainB.setTip(f1, moda+"  "+manual);

	on_antiB = new MuiOnInput
	(
	    this,
	    new RefIntVar(state_i.antiB),
	    -1,
	    1,
	    f,
	    "Anti Bloomming Mode",
	    true,
	    true,
	    48
	);
	on_antiB.setTip(f1, moda+"  "+manual);

	lst_cltap = new MuiListInput
	(
	    this,
	    new RefIntVar(state_i.cltap),
	    f,
	    "Data Rate",
	    MuiStyle.intWidth,
	    true,
	    0
	);

	// These four values are the only cltap values camUploadState and camDownloadState know; each
	// one maps to an opck index from 0 to 3 in this listed order.
	lst_cltap.addItem(f, "85 MHz 4 Tap", 1109);
	lst_cltap.addItem(f, "50 MHz 4 Tap", 1074);
	lst_cltap.addItem(f, "85 MHz 2 Tap", 597);
	lst_cltap.addItem(f, "50 MHz 2 Tap", 562);
	lst_cltap.fixVar();

	lst_cltap.setTip(f1, moda+"  "+manual);

	// Bound to the same state.cltap value as lst_cltap, and its items reuse the same four values,
	// so it simply shows the line rate that goes with the chosen data rate. It is never made
	// active and gets no fixVar call.
	lst_maxrate = new MuiListInput
	(
	    this,
	    new RefIntVar(state_i.cltap),
	    f,
	    "Max Line Rate",
	    MuiStyle.intWidth,
	    false,
	    Integer.MIN_VALUE
	);

	lst_maxrate.addItem(f, "75 kHz", 1109);
	lst_maxrate.addItem(f, "46 kHz", 1074);
	lst_maxrate.addItem(f, "39 kHz", 597);
	lst_maxrate.addItem(f, "23 kHz", 562);

	lst_maxrate.setTip(f1, moda+"  "+manual);

	// Black and grey targets are limited to 0..255 and are sent as-is with ffto and fftg.
	ni_blacktarget = new MuiNumInput
	(
	    this,
	    f,
	    "Black Level Target",
	    null,
	    new RefIntVar(state_i.blacktarget),
	    new MoiConstraintLong(0, 255),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    -1069481984
	);

	ni_blacktarget.setTip(f1, moda+"  "+manual);

	ni_greytarget = new MuiNumInput
	(
	    this,
	    f,
	    "Grey Level Target",
	    null,
	    new RefIntVar(state_i.greytarget),
	    new MoiConstraintLong(0, 255),
	    new MoiStrLong(10),
	    new MoiIncDecLong(1),
	    MuiStyle.intWidth,
	    -1069481984
	);

	ni_greytarget.setTip(f1, moda+"  "+manual);

	btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, f, "Save Settings", 0, 64);
	btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, f, "Load Settings", 0, 64);
	btn_loadEeprom[0].setTip(f1, moda+"  "+manual);
	btn_saveEeprom[0].setTip(f1, moda+"  "+manual);

	// Bound to a fresh variable rather than to the state, so the unlock starts off and is not part
	// of uploaded or harvested settings.
	on_saveEepromEnable = new MuiOnInput
	(
	    this,
	    new RefIntVar(0),
	    -1,
	    1,
	    f,
	    "Unlock Saves",
	    true,
	    true,
	    48
	);
	on_saveEepromEnable.setTip(f1, "A write-protect for the Save Power-up Settings button, "+
				       "preventing unintentional modification of previously saved settings.");

	btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, f, "Load Factory Defaults");
	btn_camPresets[0].setTip(f1, moda+"  "+manual);

	lst_shademode = new MuiListInput
	(
	    this,
	    new RefIntVar(state_i.shademode),
	    f,
	    "Shade Control",
	    MuiStyle.intWidth,
	    true,
	    0
	);

	lst_shademode.addItem(f, "Off", 0);
	lst_shademode.addItem(f, "On", 1);
	lst_shademode.fixVar();

	lst_shademode.setTip(f1, moda+"  "+manual);

	// Command indexes 0 and 1 select the extra ffmd commands that camCommand sends before handing
	// off to the base class.
	btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, f, "Auto Shade Offset - Black Target", MuiStyle.intWidth, 32832);
	btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, f, "Auto Shade Gain - Grey Target", MuiStyle.intWidth, 32832);

	btn_camCommand[0].setTip(f1, moda+"  "+manual);
	btn_camCommand[1].setTip(f1, moda+"  "+manual);

	// Runs only after every widget exists, because getMuiInput reads each of them; the state is
	// then brought within the constraints before the first display.
	getMuiInput(state_i, null);
	setMuiConstraints(null, state_i);
	setStateConstraints(null, state_i);

	MuiPanel p;

	p = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_retries);
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(p, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

	MuiPanel pp;

	pp = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(pp, 0, GridBagConstraints.RELATIVE, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure,
						  new Insets(0,0,0,0));
	AwtX.gridBagAdd(pp, 0, GridBagConstraints.RELATIVE, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
						  ni_exposure.getScrollPot(), new Insets(0,0,0,0));

	MuiPanel gainPanel = new MuiPanel(new GridBagLayout());

	MuiPanel modePanel = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(modePanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_sync);
	AwtX.gridBagAdd(modePanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_expmode);
	AwtX.gridBagAdd(modePanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_cltap);
	AwtX.gridBagAdd(modePanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_maxrate);

	MuiPanel shadePanel = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(shadePanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_shademode);
	AwtX.gridBagAdd(shadePanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_blacktarget);
	AwtX.gridBagAdd(shadePanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, ni_greytarget);

	AwtX.gridBagAdd(modePanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(25));
	AwtX.gridBagAdd(modePanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, btn_camCommand[1]);

	MuiPanel idPanel = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(idPanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
	AwtX.gridBagAdd(idPanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_version);
	AwtX.gridBagAdd(idPanel, 0, -1, 1, 1, GridBagConstraints.EAST, txt_revision);

	MuiPanel c = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(c, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[0]);
	AwtX.gridBagAdd(c, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
	AwtX.gridBagAdd(c, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
	AwtX.gridBagAdd(c, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

	MuiPanel miscPanel = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(miscPanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, lst_testpattern);
	AwtX.gridBagAdd(miscPanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, on_gainB);
	AwtX.gridBagAdd(miscPanel, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST, on_antiB);

	// Card order matters: the Port card is index 0, which harvestCameraSettings skips and which
	// showAndTell and setMuiDisable test for by name.
	card = new MuiCard(this, 589824);

	card.addCard(f, "Port", "CamPort", p, "Communication");
	card.addCard(f, "Gain", "CamGain", gainPanel, "Gain");
	card.addCard(f, "Mode", "CamMode", modePanel, "Mode");
	card.addCard(f, "Shade", "CamAOI", shadePanel, "Shading");
	card.addCard(f, "EEPROM", "CamEEPROM", c, "EEPROM");
	card.addCard(f, "Misc", "CamMisc", miscPanel, "Miscellaneous");

	// Flip false shows an empty panel and true shows the exposure box; the box is shown whenever a
	// card other than Port is selected.
	flp_panexp = new MuiFlip();
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(f, "Exposure", pp, 3407872, 0.5));

	swingSetLayout(new BorderLayout());
	swingAdd("North", card);
	swingAdd("Center", flp_panexp);
	swingAdd("South", new MuiBox1(pan_status, 3407872));

	// When bit 0x2000 of flags is set, showAndTell is skipped and the port is not opened
	// here.
	if (!((flags & NOSHOWANDTELL) != 0))
	    showAndTell();
    }

    /**
     * Opens the port and, if the channel is usable while the Port card is still showing, moves the
     * user on to the Gain card with the exposure box visible. A missing card name is ignored by
     * catching IllegalArgumentException.
     */
    public void				showAndTell
    (
    )
    {
	setMuiDisable(state);
	rs232open(true);

	try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
	     { card.setCard("Gain");
	       flp_panexp.setFlip(true);
	     }
	} catch (IllegalArgumentException e) {}
    }

    /**
     * Collects the current settings into rs for saving or export. It snaps the exposure panel
     * first, then every card from index 1 onward, and uses IllegalArgumentException from
     * getCardComponent as the end-of-list signal. The unlock toggle is passed as an exclusion each
     * time.
     */
    protected void			harvestCameraSettings
    (
	RefString			rs,
	Object[]			params
    )
    {
	Component c;
	Component ex[] = new Component[] { on_saveEepromEnable };
	snapSettings(rs, params, flp_panexp, ex);

	/* Walk the cards after the port card until the card list runs out. */
	int i=1;
	try
	{ while (true)
	  { c = card.getCardComponent(i);
	    snapSettings(rs, params, c, ex);
	    i++;
	  }
	}
	catch (IllegalArgumentException e) {}
	return;
    }

    /**
     * Enables widgets from the channel state and current settings. Exposure is editable only with
     * External sync (101) and Fixed Time (102). The shade targets and both auto-shade buttons need
     * shade mode 1, the "On" item.
     */
    protected void			setMuiDisable
    (
	CameraState			state_i
    )
    {
	SentechFSB4ACLState		state = (SentechFSB4ACLState)state_i;
	boolean xon  = isChannelOpenOrOffline();
	boolean xon1 = isChannelOpen();

	txt_model.setActive(false, xon?3:0);
	txt_version.setActive(false, xon?3:0);
	txt_revision.setActive(false, xon?3:0);

	lst_sync.setActive(xon, 0);
	lst_expmode.setActive(xon, 0);
	lst_testpattern.setActive(xon, 0);
	ni_exposure.setActive(xon &&
				 state.sync==101 &&
				 state.expmode==102
			      , 0);
	ni_blacktarget.setActive(xon && state.shademode==1, 0);
	ni_greytarget.setActive(xon && state.shademode==1, 0);
	on_gainB.setActive(xon, 0);
	on_antiB.setActive(xon, 0);
	lst_cltap.setActive(xon, 0);
	lst_shademode.setActive(xon, 0);
	lst_maxrate.setActive(false, xon?3:0);
	btn_camCommand[0].setActive(xon && state.shademode==1, 0);
	btn_camCommand[1].setActive(xon && state.shademode==1, 0);

	// Keeps the exposure box hidden while the Port card is shown, matching the rule used by
	// showAndTell.
	try { flp_panexp.setFlip(!(card.getCurrentCardName()).equals("Port"));
	} catch (IllegalArgumentException e) {}

        super.setMuiDisable(state);
    }

    /**
     * Internal sync (105) cannot be paired with Pulse Width (112). If the user just changed sync,
     * exposure mode falls back to Line Cycle (108); for any other source, sync is forced to
     * External (101).
     */
    protected void			setStateConstraints
    (
	Object				source,
	CameraState			state_i
    )
    {
	SentechFSB4ACLState		state = (SentechFSB4ACLState)state_i;

	/* Internal sync can't be combined with pulse width exposure. */
	if (state.sync==105 &&
	    state.expmode==112)
	{
	    if (source==lst_sync)
		state.expmode = 108;
	    else
		state.sync = 101;
	}
	super.setStateConstraints(source, state);
    }

    protected void			setMuiConfiguration
    (
	CameraState			state_i,
	boolean				serial
    )
    {
	SentechFSB4ACLState		state = (SentechFSB4ACLState)state_i;

	super.setMuiConfiguration(state, serial);
    }

    /*	camCommand
	=========

	Send out the command given.

	    OutputStream str;	the stream to use, or null to send over the port
	    CameraState st;	current settings for this command's parameters
	    int cmd;		the command

	Returns the new state code of the command.
    */
    protected int			camCommand
    (
	OutputStream			str,
	CameraState			st,
	int				cmd
    )
	throws				SerialControlException
    {
	SentechFSB4ACLState state = (SentechFSB4ACLState) st;

	/* Send extra fluff before command. */
        if (cmd==0)
	{
	    send(str, "ffmd", 6);
	    send(str, "ffmd", state.shademode);
	}

        if (cmd==1)
	{
	    send(str, "ffmd", 5);
	    send(str, "ffmd", state.shademode);
	}

	/* Send the command. */
	super.camCommand(str, state, cmd);

	// Reports 100 whenever the base call returns without throwing.
	return 100;
    }

    /*	camPreset
	=========

	Load in a preset.

	    OutputStream str;	the stream to use
	    CameraState st;	current settings for this command's parameters
	    int preset;		the preset
    */
    protected void			camPreset
    (
	OutputStream			str,
	CameraState			st,
	int				preset
    )
	throws				SerialControlException
    {
	SentechFSB4ACLState state = (SentechFSB4ACLState) st;

	/* Send extra fluff before load. */

	send(str, "cmin", -1);

	/* Send the load. */
	super.camPreset(str, state, preset);
    }

    /*	camEeprom
	=========

	Save or load an EEPROM set.

	    OutputStream str;	the stream to use
	    CameraState st;	current settings for this command's parameters
	    int task;		the EEPROM task
	    int slot;		the EEPROM slot
    */
    protected int			camEeprom
    (
	OutputStream			str,
	CameraState			st,
	int				task,
	int				slot
    )
	throws				SerialControlException
    {
	SentechFSB4ACLState state = (SentechFSB4ACLState) st;

	/* Send extra fluff before load. */

	if (task==108)
	    send(str, "cmld", -1);

	if (task==115)
	    send(str, "cmsv", -1);

	/* Send the task. */
	super.camEeprom(str, state, task, slot);

	return 0;
    }

    /**
     * Copies every editable widget's current value into the state, leaving the read-only
     * identification fields and the max-rate display alone.
     */
    protected void			getMuiInput
    (
	CameraState			state_i,
	Object				source
    )
    {
	SentechFSB4ACLState		state = (SentechFSB4ACLState)state_i;

	state.sync = lst_sync.getTheVar().get();
	state.expmode = lst_expmode.getTheVar().get();
	state.testpattern = lst_testpattern.getTheVar().get();

	state.cltap = lst_cltap.getTheVar().get();
	state.shademode = lst_shademode.getTheVar().get();
	state.gainB = on_gainB.getTheVar().get();
	state.antiB = on_antiB.getTheVar().get();
	state.exposure = ((RefInt)ni_exposure.getTheVar()).get();
	state.blacktarget = ((RefInt)ni_blacktarget.getTheVar()).get();
	state.greytarget =  ((RefInt)ni_greytarget.getTheVar()).get();

	super.getMuiInput(state, source);
    }

    protected void			setMuiInput
    (
	CameraState			state_i
    )
    {
	SentechFSB4ACLState		state = (SentechFSB4ACLState)state_i;

	txt_model.updateVar(state.model);
	txt_version.updateVar(state.version);
	txt_revision.updateVar(state.revision);

	lst_sync.updateVar(state.sync);
	lst_expmode.updateVar(state.expmode);
	lst_testpattern.updateVar(state.testpattern);
	ni_exposure.updateVar(state.exposure);
	ni_blacktarget.updateVar(state.blacktarget);
	ni_greytarget.updateVar(state.greytarget);

	on_gainB.updateVar(state.gainB);
	on_antiB.updateVar(state.antiB);
	lst_cltap.updateVar(state.cltap);
	lst_shademode.updateVar(state.shademode);

	// The max-rate display follows state.cltap, so it changes whenever the data rate does.
	lst_maxrate.updateVar(state.cltap);

	super.setMuiInput(state);
    }

    /**
     * Sends only the fields that differ from oldstate, or all of them when oldstate is null. Some
     * commands are grouped: gainB and antiB go together if either changed, and shade mode goes out
     * with both targets.
     */
    protected int			camUploadState
    (
	OutputStream upld,
	CameraState state_i,
	CameraState oldstate_i
    )
	throws SerialControlException
    {
	SentechFSB4ACLState state = (SentechFSB4ACLState)state_i,
			oldstate = (SentechFSB4ACLState)oldstate_i;

	if (oldstate==null || state.sync != oldstate.sync)
	    send(upld, "limd", state.sync==105 ? 2 : 1);

	if (oldstate==null || state.expmode != oldstate.expmode)
	    send(upld, "inmd", state.expmode==108 ? 0 :
		 (state.expmode==102 ? 1 : 2));

	if (oldstate==null || state.exposure != oldstate.exposure)
	{
	    // The exposure is split into bytes, e.g. 1000 = 0x03E8 gives intu=3 and intl=232;
	    // camDownloadState rebuilds (3<<8)|232 = 1000.
	    send(upld, "intu", (state.exposure>>8)&0xff);
	    send(upld, "intl", (state.exposure>>0)&0xff);
	}

	if (oldstate==null || state.testpattern != oldstate.testpattern)
	    send(upld, "tsmd", state.testpattern);

	if (oldstate==null || state.gainB != oldstate.gainB || state.antiB != oldstate.antiB)
	{
	    send(upld, "gbdt", state.gainB);
	    send(upld, "abmd", state.antiB);
	}

	// A cltap value outside the four known ones sends no opck command at all.
	if (oldstate==null || state.cltap != oldstate.cltap)
	{
	    if (state.cltap==1109)
		send(upld, "opck", 0);

	    if (state.cltap==1074)
		send(upld, "opck", 1);

	    if (state.cltap==597)
		send(upld, "opck", 2);

	    if (state.cltap==562)
		send(upld, "opck", 3);
	}

	if (oldstate==null || state.shademode != oldstate.shademode || state.blacktarget != oldstate.blacktarget || state.greytarget !=  oldstate.greytarget)
	{
	    send(upld, "ffmd", state.shademode);
	    send(upld, "ffto", state.blacktarget);
	    send(upld, "fftg", state.greytarget);
	}

	return super.camUploadState(upld, state, oldstate);
    }

    /**
     * Sends cmd, adding "=data" only when data is non-negative, and requires an "OK" reply in any
     * letter case. With a stream, or once retries run out, errors with codes above -15 (the -8 and
     * -5 refusals) are posted to the error log and dropped. Codes of -15 and below (bad response,
     * no response, I/O) are thrown.
     */
    protected void			send
    (
	OutputStream str,
	String cmd,
	int data
    )
	throws SerialControlException
    {
	if (data>=0)
	    cmd += "="+Integer.toString(data);

	int retries = state.retries;

	while (true)
	{ try
	  { String res = query1(str, cmd);

	    if (!res.toUpperCase().equals("OK"))
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, res));
	    return;
	  }
	  catch (SerialControlException e)
	  { if (str!=null || retries<=0)
	    { if (e.code>-15)
		MuiSystem.theErrorLog.post(this, e);
	      else
		throw e;
	      return;
	    }
	    retries--;
	  }
	}
    }

    protected void			camDownloadID
    (
	CameraState			state_i
    )
	throws SerialControlException
    {
	// Blanking all three first means that if a later query throws, the fields not yet read stay
	// empty rather than keeping values from another camera.
	SentechFSB4ACLState		state = (SentechFSB4ACLState)state_i;

	state.version =
	    state.model =
	    state.revision = "";

	state.version = query("fivr");
	state.model = query("cmmo");
	state.revision = query("fpvr");

	super.camDownloadID(state);
    }

    protected void			camDownloadState
    (
	CameraState			state_i
    )
    	throws				SerialControlException
    {
	SentechFSB4ACLState		state = (SentechFSB4ACLState)state_i;

	// Any limd reply other than 2 is read as External sync.
	state.sync = queryInt("limd")==2 ? 105 : 101;

	// An inmd or opck reply outside the known range leaves that state field unchanged.
	switch (queryInt("inmd"))
	{ case 0: state.expmode = 108; break;
	  case 1: state.expmode = 102; break;
	  case 2: state.expmode = 112; break;
	}

	state.exposure = ((queryInt("intu")&0xff)<<8)|((queryInt("intl")&0xff)<<0);
	state.testpattern = queryInt("tsmd");
	state.gainB = queryInt("gbdt");
	state.antiB = queryInt("abmd");

	switch (queryInt("opck"))
	{ case 0: state.cltap = 1109; break;
	  case 1: state.cltap = 1074; break;
	  case 2: state.cltap = 597; break;
	  case 3: state.cltap = 562; break;
	}

	state.blacktarget = queryInt("ffto");
	state.greytarget = queryInt("fftg");
	state.shademode = queryInt("ffmd");

	super.camDownloadState(state);
    }

    /**
     * Parses the reply as a decimal long and then narrows it to int; a non-numeric reply becomes a
     * bad-response error with code -15.
     */
    protected int			queryInt
    (
	String				what
    )
	throws				SerialControlException
    {

	String result = query(what);
	try
	{
	    return (int)Long.parseLong(result, 10);
	}

	catch (NumberFormatException e)
	{
	    throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, what, result));
	}
    }

    /**
     * Always queries over the port by appending "?". It retries on any SerialControlException, so
     * it makes up to state.retries + 1 attempts and rethrows the last error.
     */
    protected String			query
    (
	String				what
    )
	throws				SerialControlException
    {
	for (int retry = state.retries; ; )
	{ try
	  { return query1(null, what+"?");
	  }
	  catch (SerialControlException e)
	  { if (retry>0)
		retry--;
	    else
		throw e;
	  }
	}
    }

    protected String			query1
    (
	OutputStream			str,
	String				what
    )
	throws				SerialControlException
    {
        // When exporting to a stream, the command plus CR is written and "OK" is returned without
        // reading anything, so send's reply check always passes.
        if (str!=null)
	{
	    try
	    { str.write(StringX.getLowBytes(what+"\r"));
	    }
	    catch (IOException e)
	    { throw new SerialControlException(-22,
					       errorMessage(SerialControlException.mesgIO, e.getMessage()));
	    }
	    return "OK";
	}
        else
	{
	    // Pending received data is polled and discarded before transmitting, so stale bytes cannot
	    // be taken as this command's reply.
	    rs232.rcvPollAndQueue();
	    rs232.rcvQueueRemoveAllElements();
	    rs232.xmt(StringX.getLowBytes(what+"\r"));
	    logXmt(what+"\r");

	    // Polls until a CR arrives or state.timeout ms pass. It sleeps 10 ms during the first 100
	    // ms and 25 ms after that, and tickles the status panel so it shows activity.
	    for (long t0=System.currentTimeMillis(); t0+state.timeout>System.currentTimeMillis(); )
	    {
		rs232.rcvPollAndQueue();
		rs232.rcvMergeElements();

		if (rs232.rcvHasCR())
		    break;

		int pause = (System.currentTimeMillis()-t0)<100 ?
		    10 :
		    25;

		rs232.sleep(pause);
		if (pan_status!=null)
		    pan_status.tickle();
	    }

	    rs232.rcvMergeElements();

	    // Only the first queued element is used as the reply; it must end in CR, which is stripped
	    // before the NG and NE checks.
	    if (rs232.rcvQueueSize()==0)
		throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, what));

	    String rcv = new String(rs232.rcvQueueElementAt(0));
	    rs232.rcvQueueRemoveElementAt(0);

	    logRcv(rcv);

	    if (!rcv.endsWith("\r"))
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, what, rcv));

	    rcv = rcv.substring(0, rcv.length()-1);

	    // NG and NE, in any case, are the camera's refusals and map to codes -8 and -5, which send
	    // logs instead of throwing.
	    if (rcv.toUpperCase().equals("NG"))
		throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, what, rcv));

	    if (rcv.toUpperCase().equals("NE"))
		throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, what, rcv));

	    return rcv;
	}
    }

    public void				muiAction
    (
	Object				source,
	Object				event,
	Object				userdat
    )
    {
	// Switching cards changes no settings; it only re-evaluates enables and the exposure box.
	if (source==card)
	{   setMuiDisable(state);
	    return;
	}

	if (source instanceof MuiInput)
	    getMuiInput(source);

	/* Propogate the event... */
	muiAction1(source, userdat);
    }

    public void				muiAction1
    (
	Object				source,
	Object				userdat
    )
    {
	super.muiAction1(source, userdat);
    }

    /**
     * Does nothing when the incoming state equals the current one; otherwise it copies the values
     * and hands the state to the base class.
     */
    public void				setState
    (
	SentechFSB4ACLState		thestate
    )
    {
	if (state.equals(thestate))
	    return;
	thestate.copy(thestate, state);
	super.setCameraState(state);
    }

    public SentechFSB4ACLState		getState
    (
    )
    {
	// Returns a clone, so callers cannot alter the panel's state through the result.
	return (SentechFSB4ACLState)state.clone();
    }

    MuiCard				card;
    MuiFlip				flp_panexp;

    MuiTextInput			txt_model;
    MuiTextInput			txt_version;
    MuiTextInput			txt_revision;
    MuiListInput			lst_sync;
    MuiListInput			lst_expmode;
    MuiListInput			lst_testpattern;
    MuiListInput			lst_maxrate;
    MuiListInput			lst_cltap;
    MuiListInput			lst_shademode;
    MuiOnInput				on_gainB;
    MuiOnInput				on_antiB;
    MuiNumInput				ni_exposure;
    MuiNumInput				ni_blacktarget;
    MuiNumInput				ni_greytarget;
    /**
     * Holds the model string passed to the constructor.
     */
    String				cameraModel;

}
