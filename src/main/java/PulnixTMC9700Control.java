/*
 * Builds a four-card control panel for a camera driven over an RS-232 line, and maps values
 * between its widgets, a state object and framed serial commands. Each widget is bound to a state
 * field. getMuiInput and setMuiInput copy values in each direction, and setMuiDisable enables
 * widgets by channel status and by the chosen shutter and white-balance modes. camUploadState
 * compares the new state with the old one and sends a command only for changed fields, or for
 * every field when there is no old state. It sends through send/send1, which frame each command
 * with STX/ETX and expect an ACK. camDownloadID and camDownloadState use query to read the version
 * string and one 18-hex-digit status reply, which parse decodes into the state.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Relies on inherited members such as rs232, state, pan_status, pck_rs232parm and the logging
 * helpers, all used here but not declared in this class.
 */
class PulnixTMC9700Control extends CameraControlRS232 {

    MuiCard card;
    MuiListInput lst_gamma;
    MuiListInput lst_interlace;
    MuiListInput lst_whitemode;
    MuiListInput lst_freezemode;
    MuiListInput lst_shuttermode;
    MuiListInput lst_manualshutter;
    MuiListInput lst_asyncshutter;
    MuiOnInput on_edgeenhance;
    MuiButton btn_whitebalance;
    MuiTextInput txt_version;

    MuiNumInput ni_finegain;
    MuiNumInput ni_coarsegain;
    MuiNumInput ni_grngain;
    MuiNumInput ni_bluoffset;
    MuiNumInput ni_redoffset;

    /**
     * ASCII framing codes: every outgoing frame is STX + body + ETX, and the second character of a
     * reply is ACK or NAK.
     */
    final static String STX = "\002";
    final static String ETX = "\003";
    final static String ACK = "\006";
    final static String NAK = "\025";

//------------------------------------------------------------------------------

    public PulnixTMC9700Control(MuiInputee inputee, PulnixTMC9700State newstate, SerialControlParms newparms, int _mui_bits) {
        super(inputee, newstate, "Pulnix " + "TMC-9700", newparms, 14527, "");

        // These fixed serial settings overwrite whatever newparms carried, then are pushed into
        // the port-parameter panel so the panel shows what the port will use.
        newparms.baud = 9600;
        newparms.bits = 8;
        newparms.parity = 110;
        newparms.stopbits = 20;
        newparms.flow = 0;
        pck_rs232parm.setParms(newparms);

        MoiFrases frases = new MoiFrases(getClass());

        String port_tip0 = "Identification, as reported by the camera.";
        String port_tip1 = "Status, as reported by the camera.";
        String port_tip2 = "See the Pulnix camera's manual for more information.";
        String port_tip3 = "Adjustment of the camera's operating mode.";


        // List items carry character codes that are stored as their int values in the state.
        // Choosing "Async" stores 'a' (97), which setMuiDisable, camUploadState and parse all
        // compare against.
        lst_shuttermode = new MuiListInput(this, new RefIntVar(newstate.shuttermode), frases, "Shutter Mode", MuiStyle.intWidth, true, 0);
        lst_shuttermode.addItem(frases, "Manual", 'i');
        lst_shuttermode.addItem(frases, "Async", 'a');
        lst_shuttermode.fixVar();
        lst_shuttermode.setTip(frases, port_tip3 + "  " + port_tip2);

        // The codes are '0'..'9' plus 'S'. The selected code is sent unchanged as the single
        // character after "NM", so a code's meaning depends on its list.
        lst_manualshutter = new MuiListInput(this, new RefIntVar(newstate.manualshutter), frases, "Manual Shutter", MuiStyle.intWidth, true, 0);
        lst_manualshutter.addItem(frases, "No Shutter", '0');
        lst_manualshutter.addItem(frases, "1/60", '1');
        lst_manualshutter.addItem(frases, "1/125", '2');
        lst_manualshutter.addItem(frases, "1/250", '3');
        lst_manualshutter.addItem(frases, "1/500", '4');
        lst_manualshutter.addItem(frases, "1/1000", '5');
        lst_manualshutter.addItem(frases, "1/2000", '6');
        lst_manualshutter.addItem(frases, "1/4000", '7');
        lst_manualshutter.addItem(frases, "1/8000", '8');
        lst_manualshutter.addItem(frases, "1/16,000", '9');
        lst_manualshutter.addItem(frases, "Switch Set", 'S');
        lst_manualshutter.fixVar();
        lst_manualshutter.setTip(frases, port_tip3 + "  " + port_tip2);

        // Uses the same codes as the manual list but with a different speed for each digit. Here
        // the code is sent after "NA".
        lst_asyncshutter = new MuiListInput(this, new RefIntVar(newstate.asyncshutter), frases, "Async Shutter", MuiStyle.intWidth, true, 0);
        lst_asyncshutter.addItem(frases, "No Shutter", '0');
        lst_asyncshutter.addItem(frases, "1/16,000", '1');
        lst_asyncshutter.addItem(frases, "1/8000", '2');
        lst_asyncshutter.addItem(frases, "1/4000", '3');
        lst_asyncshutter.addItem(frases, "1/2000", '4');
        lst_asyncshutter.addItem(frases, "1/1000", '5');
        lst_asyncshutter.addItem(frases, "1/500", '6');
        lst_asyncshutter.addItem(frases, "1/250", '7');
        lst_asyncshutter.addItem(frases, "1/125", '8');
        lst_asyncshutter.addItem(frases, "Pulse Ctrl", '9');
        lst_asyncshutter.addItem(frases, "Switch Set", 'S');
        lst_asyncshutter.fixVar();
        lst_asyncshutter.setTip(frases, port_tip3 + "  " + port_tip2);

        // Unlike the other lists, this one stores plain 0 and 1. camUploadState sends P1 only for
        // 1, and parse sets 0 when status bit 0x08 is set.
        lst_freezemode = new MuiListInput(this, new RefIntVar(newstate.freezemode), frases, "Run Mode", MuiStyle.intWidth, true, 0);
        lst_freezemode.addItem(frases, "Real Time", 0);
        lst_freezemode.addItem(frases, "Freeze Mode", 1);
        lst_freezemode.fixVar();
        lst_freezemode.setTip(frases, port_tip3 + "  " + port_tip2);

        lst_whitemode = new MuiListInput(this, new RefIntVar(newstate.whitemode), frases, "White Balance", MuiStyle.intWidth, true, 0);
        lst_whitemode.addItem(frases, "Auto", 'a');
        lst_whitemode.addItem(frases, "Manual", 'm');
        lst_whitemode.fixVar();
        lst_whitemode.setTip(frases, port_tip3 + "  " + port_tip2);

        // camUploadState sends U1 only when the stored value is exactly 1, and any other value
        // sends U0. parse stores 1 or 0 from bit 0x80 of the fourth status byte.
        on_edgeenhance = new MuiOnInput(this, new RefIntVar(newstate.edgeenhance), -1, 1, frases, "Edge Enhance", true, true, 0x30);
        on_edgeenhance.setTip(frases, port_tip3 + "  " + port_tip2);

        // '-' uploads as K0 and 'd' as K1. parse restores 'd' when status bit 0x40 is set.
        lst_gamma = new MuiListInput(this, new RefIntVar(newstate.gamma), frases, "Gamma", MuiStyle.intWidth, true, 0);
        lst_gamma.addItem(frases, "0.45", '-');
        lst_gamma.addItem(frases, "1.00", 'd');
        lst_gamma.fixVar();
        lst_gamma.setTip(frases, port_tip3 + "  " + port_tip2);

        // 'p' uploads as O1 and 'i' as O0. parse sets 'i' when status bit 0x10 is set, otherwise
        // 'p'.
        lst_interlace = new MuiListInput(this, new RefIntVar(newstate.scanmode), frases, "Scan Mode", MuiStyle.intWidth, true, 0);
        lst_interlace.addItem(frases, "Interlaced", 'i');
        lst_interlace.addItem(frases, "Progressive", 'p');
        lst_interlace.fixVar();
        lst_interlace.setTip(frases, port_tip3 + "  " + port_tip2);

        // Read-only display, filled only by camDownloadID through setMuiInput.
        txt_version = new MuiTextInput(this, frases, "Version", new RefStringVar(newstate.version), MuiStyle.intWidth, false, 3);
        txt_version.setTip(frases, port_tip0 + "  " + port_tip2);

        // Fine and coarse gain are unsigned 0–255, so each always fits the two hex digits it gets
        // in the G command.
        ni_finegain = new MuiNumInput(this, frases, "Fine Gain", null, new RefIntVar(newstate.finegain), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong((long) 1), MuiStyle.intWidth, -1069481984);
        ni_finegain.setTip(frases, port_tip3 + "  " + port_tip2);

        ni_coarsegain = new MuiNumInput(this, frases, "Coarse Gain", null, new RefIntVar(newstate.coarsegain), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong((long) 1), MuiStyle.intWidth, -1069481984);
        ni_coarsegain.setTip(frases, port_tip3 + "  " + port_tip2);

        // The green gain and the two offsets are signed -128..127. Upload masks them to the low
        // byte, so -1 goes out as FF, and parse casts them back through byte.
        ni_grngain = new MuiNumInput(this, frases, "Green Gain", null, new RefIntVar(newstate.grngain), new MoiConstraintLong(-128L, 127L), new MoiStrLong(10), new MoiIncDecLong((long) 1), MuiStyle.intWidth, -1069481984);
        ni_grngain.setTip(frases, port_tip3 + "  " + port_tip2);

        ni_bluoffset = new MuiNumInput(this, frases, "Blue/Grn Offset", null, new RefIntVar(newstate.blugrnoffset), new MoiConstraintLong(-128L, 127L), new MoiStrLong(10), new MoiIncDecLong((long) 1), MuiStyle.intWidth, -1069481984);
        ni_bluoffset.setTip(frases, port_tip3 + "  " + port_tip2);

        ni_redoffset = new MuiNumInput(this, frases, "Red/Grn Offset", null, new RefIntVar(newstate.redgrnoffset), new MoiConstraintLong(-128L, 127L), new MoiStrLong(10), new MoiIncDecLong((long) 1), MuiStyle.intWidth, -1069481984);
        ni_redoffset.setTip(frases, port_tip3 + "  " + port_tip2);

        // The button is not tied to any state field. muiAction sends its command to the camera at
        // once.
        btn_whitebalance = new MuiButton(this, frases, "White Balance", MuiStyle.intWidth, 32768);
        btn_whitebalance.setTip(frases, port_tip3 + "  " + port_tip2);

// Make widgets visible and update card panel.

        getMuiInput(newstate, null);

        // The Port card holds only inherited widgets: serial parameters, control mode, logging and
        // command export.
        MuiPanel pan0A = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan0A, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan0A, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan0A, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan0A, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

        MuiPanel pan1A = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan1A, 0, -1, 1, 1, GridBagConstraints.EAST, lst_gamma);
        AwtX.gridBagAdd(pan1A, 0, -1, 1, 1, GridBagConstraints.EAST, lst_interlace);
        AwtX.gridBagAdd(pan1A, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shuttermode);
        AwtX.gridBagAdd(pan1A, 0, -1, 1, 1, GridBagConstraints.EAST, lst_manualshutter);
        AwtX.gridBagAdd(pan1A, 0, -1, 1, 1, GridBagConstraints.EAST, lst_asyncshutter);
        AwtX.gridBagAdd(pan1A, 0, -1, 1, 1, GridBagConstraints.EAST, lst_freezemode);
        AwtX.gridBagAdd(pan1A, 0, -1, 1, 1, GridBagConstraints.EAST, ni_finegain);
        AwtX.gridBagAdd(pan1A, 0, -1, 1, 1, GridBagConstraints.EAST, ni_coarsegain);
        AwtX.gridBagAdd(pan1A, 0, -1, 1, 1, GridBagConstraints.EAST, on_edgeenhance);

        MuiPanel pan2A = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan2A, 0, -1, 1, 1, GridBagConstraints.EAST, lst_whitemode);
        AwtX.gridBagAdd(pan2A, 0, -1, 1, 1, GridBagConstraints.EAST, ni_grngain);
        AwtX.gridBagAdd(pan2A, 0, -1, 1, 1, GridBagConstraints.EAST, ni_bluoffset);
        AwtX.gridBagAdd(pan2A, 0, -1, 1, 1, GridBagConstraints.EAST, ni_redoffset);
        AwtX.gridBagAdd(pan2A, 0, -1, 1, 1, GridBagConstraints.EAST, btn_whitebalance, MuiStyle.getScaledVerticalInsets());

        MuiPanel pan3A = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan3A, 0, -1, 1, 1, GridBagConstraints.EAST, txt_version);
        // The save and load buttons are inherited and may be null, so each one is added only when
        // present.
        if (btn_save != null) {
            AwtX.gridBagAdd(pan3A, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        }
        if (btn_load != null) {
            AwtX.gridBagAdd(pan3A, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        }

        // Card names matter: showAndTell looks up "Port" and switches to "Ctrl", and
        // harvestCameraSettings indexes cards from position 1. Reordering or renaming cards
        // changes both.
        card = new MuiCard(589824);
        card.addCard(frases, "Port", "CamPort", pan0A, "Communication");
        card.addCard(frases, "Ctrl", "CamCtrl", pan1A, "Shutter & Gain");
        card.addCard(frases, "White", "CamWhite", pan2A, "White Balance");
        card.addCard(frases, "Stat", "CamStat", pan3A, "Status");

        this.setLayout(new BorderLayout());
        this.add("Center", card);
        // The status box is left out when this bit of _mui_bits is set. When NOSHOWANDTELL is set,
        // showAndTell is not run here, so the caller must run it later for widgets to be enabled
        // and the port opened.
        if ((_mui_bits & 0x4000) == 0)
            this.add("South", new MuiBox1(pan_status, 3538944));
        if ((_mui_bits & NOSHOWANDTELL) == 0)
            showAndTell();
    }

//------------------------------------------------------------------------------

    public void showAndTell() {
        // Widgets are enabled or disabled from the current state before the port is opened.
        setMuiDisable(state);
        rs232open(true);
        try {
            // Moves off the Port card once the channel is usable, so the user lands on the
            // controls. An IllegalArgumentException from the card lookup is ignored and the card
            // stays as it is.
            if (isChannelOpenOrOffline())
                if (card.getCurrentCardName().equals("Port"))
                    card.setCard("Ctrl");
        }
        catch(IllegalArgumentException e) {}
    }

//------------------------------------------------------------------------------

    // Snaps every card after the first; getCardComponent throws past the last card.
    @Override
    protected void harvestCameraSettings(RefString rs, Object[] params) {

        // The loop has no bound and ends only through the exception. An IllegalArgumentException
        // thrown inside snapSettings also ends it silently, so the remaining cards are skipped.
        try {
            for (int j = 1; ; j++)
                snapSettings(rs, params, card.getCardComponent(j));
        }
        catch(IllegalArgumentException e) {}
    }

//------------------------------------------------------------------------------
// StateWrapper class must set constraints on individual State settings.

    @Override
    protected void setStateConstraints(Object source, CameraState state) {
        // The casts add no constraints of their own. A state of any other class fails here with
        // ClassCastException.
        super.setStateConstraints(source, (PulnixTMC9700State)state);
    }

    @Override
    protected void setMuiConstraints(Object source, CameraState state) {
        super.setMuiConstraints(source, (PulnixTMC9700State)state);
    }

//------------------------------------------------------------------------------
// StateWrapper class must disable individual elements in MUI.

    @Override
    protected void setMuiDisable(CameraState newstate) {
        PulnixTMC9700State state = (PulnixTMC9700State)newstate;
        // enable1 is true when the channel is open or in offline mode, and it gates every control
        // below.
        boolean enable1 = isChannelOpenOrOffline();
        isChannelOpen();

        // The version field is never editable. Only its second argument changes with enable1.
        txt_version.setActive(false, enable1 ? 3 : 0);
        lst_gamma.setActive(enable1, 0);
        lst_interlace.setActive(enable1, 0);
        lst_shuttermode.setActive(enable1, 0);
        // While enable1 holds, at most one shutter list is active: 'a' enables the async list and
        // 'i' enables the manual list.
        lst_asyncshutter.setActive(
                enable1 && state.shuttermode == 'a', 0);
        lst_manualshutter.setActive(
                enable1 && state.shuttermode == 'i', 0);
        lst_freezemode.setActive(enable1, 0);
        lst_whitemode.setActive(enable1, 0);
        on_edgeenhance.setActive(enable1, 0);
        ni_finegain.setActive(enable1, 0);
        ni_coarsegain.setActive(enable1, 0);
        // The numeric balance fields are active only in manual mode 'm', and the one-shot button
        // only in auto mode 'a'. This matches camUploadState, which sends W values only in manual
        // mode.
        ni_grngain.setActive(
                enable1 && state.whitemode == 'm', 0);
        ni_bluoffset.setActive(
                enable1 && state.whitemode == 'm', 0);
        ni_redoffset.setActive(
                enable1 && state.whitemode == 'm', 0);
        btn_whitebalance.setActive(
                enable1 && state.whitemode == 'a', 0);

        // The superclass runs after this class's widgets are set, so it can override them.
        super.setMuiDisable(state);
    }

//------------------------------------------------------------------------------
// StateWrapper class must map MUI inputs to its State variables.

    @Override
    protected void getMuiInput(CameraState newstate, Object muiinput) {
        // Number inputs are cast to RefInt, while list and on/off inputs are read directly. The
        // version is not read, because the user cannot edit it.
        PulnixTMC9700State state = (PulnixTMC9700State)newstate;

        state.gamma = lst_gamma.getTheVar().get();
        state.scanmode = lst_interlace.getTheVar().get();
        state.whitemode = lst_whitemode.getTheVar().get();
        state.freezemode = lst_freezemode.getTheVar().get();
        state.shuttermode = lst_shuttermode.getTheVar().get();
        state.manualshutter = lst_manualshutter.getTheVar().get();
        state.asyncshutter = lst_asyncshutter.getTheVar().get();
        state.edgeenhance = on_edgeenhance.getTheVar().get();

        state.finegain = ((RefInt)ni_finegain.getTheVar()).get();
        state.coarsegain = ((RefInt)ni_coarsegain.getTheVar()).get();
        state.grngain = ((RefInt)ni_grngain.getTheVar()).get();
        state.blugrnoffset = ((RefInt)ni_bluoffset.getTheVar()).get();
        state.redgrnoffset = ((RefInt)ni_redoffset.getTheVar()).get();

        // Subclass fields are filled before the superclass handles its own inputs.
        super.getMuiInput(state, muiinput);
    }

//------------------------------------------------------------------------------
// StateWrapper class must map its State variables to MUI.

    @Override
    protected void setMuiInput(CameraState newstate) {
        PulnixTMC9700State state = (PulnixTMC9700State)newstate;

        // Pushes every state field into its widget, including the read-only version.
        lst_gamma.updateVar(state.gamma);
        lst_interlace.updateVar(state.scanmode);
        lst_whitemode.updateVar(state.whitemode);
        lst_freezemode.updateVar(state.freezemode);
        lst_shuttermode.updateVar(state.shuttermode);
        lst_manualshutter.updateVar(state.manualshutter);
        lst_asyncshutter.updateVar(state.asyncshutter);
        on_edgeenhance.updateVar(state.edgeenhance);

        txt_version.updateVar(state.version);

        ni_finegain.updateVar(state.finegain);
        ni_coarsegain.updateVar(state.coarsegain);
        ni_grngain.updateVar(state.grngain);
        ni_bluoffset.updateVar(state.blugrnoffset);
        ni_redoffset.updateVar(state.redgrnoffset);

        super.setMuiInput(state);
    }

//------------------------------------------------------------------------------
// StateWrapper class must compare states and transmit changes to device.

    @Override
    protected int camUploadState(
            OutputStream stream, CameraState newinstate, CameraState oldinstate)
            throws SerialControlException {
        // With a null oldstate every block below fires, which sends the full configuration. The W
        // block is the exception: it still sends only in manual mode.
        PulnixTMC9700State newstate = (PulnixTMC9700State)newinstate;
        PulnixTMC9700State oldstate = (PulnixTMC9700State)oldinstate;

// Transmit the command.

        if (oldstate == null || newstate.gamma != oldstate.gamma)
            send(stream, "K" + (newstate.gamma == 'd' ? "1" : "0"));
        // Each block compares only the fields its command carries, so unchanged settings produce
        // no serial traffic.
        if (oldstate == null || newstate.edgeenhance != oldstate.edgeenhance)
            send(stream, "U" + (newstate.edgeenhance == 1 ? "1" : "0"));
        if (oldstate == null || newstate.scanmode != oldstate.scanmode)
            send(stream, "O" + (newstate.scanmode == 'p' ? "1" : "0"));

        if (oldstate == null || newstate.freezemode != oldstate.freezemode)
            send(stream, "P" + (newstate.freezemode == 1 ? "1" : "0"));
        // Both gains travel in one command, so a change to either one resends both. Example:
        // finegain 16 and coarsegain 200 give "G10C8".
        if (oldstate == null ||
                newstate.finegain != oldstate.finegain
                || newstate.coarsegain != oldstate.coarsegain)
            send(stream, "G" + toHex(newstate.finegain, 2) + toHex(newstate.coarsegain, 2));
        // The E variant goes out only when whitemode is 'm'. Switching to auto sends nothing from
        // here. Example: grngain -1, blugrnoffset 5 and redgrnoffset -128 give "WEFF0580".
        if (oldstate == null ||
                newstate.whitemode != oldstate.whitemode
                || newstate.grngain != oldstate.grngain
                || newstate.blugrnoffset != oldstate.blugrnoffset
                || newstate.redgrnoffset != oldstate.redgrnoffset)
            if (newstate.whitemode == 'm')
                send(stream, "W" + "E" + toHex((newstate.grngain & 0Xff), 2)
                + toHex((newstate.blugrnoffset & 0Xff), 2) + toHex((newstate.redgrnoffset & 0Xff), 2));

        // Any mode other than 'a' takes the manual branch. The stored code itself becomes the last
        // character. Example: shuttermode 'i' with manualshutter '5' sends "NM5", and async 'S'
        // sends "NAS".
        if (oldstate == null ||
                newstate.shuttermode != oldstate.shuttermode
                || newstate.asyncshutter != oldstate.asyncshutter
                || newstate.manualshutter != oldstate.manualshutter) {
            char[] t = new char[1];
            if (newstate.shuttermode == 'a') {
                t[0] = (char)newstate.asyncshutter;
                send(stream, "NA" + new String(t));
            }
            else {
                t[0] = (char)newstate.manualshutter;
                send(stream, "NM" + new String(t));
            }
        }

        // The superclass may send further commands, and its return value is passed back unchanged.
        return super.camUploadState(stream, newstate, oldstate);
    }

    /**
     * Formats val as num uppercase hex digits, clamped to IntX.mask(4 * num) and left-padded with
     * '0'. Example: toHex(10, 2) gives "a", which is padded to "0a" and returned as "0A". Callers
     * mask signed values to a byte before calling.
     */
    private String toHex(int val, int num) {
        String str = Integer.toString(Math.min(val, IntX.mask(4 * num)), 16);
        while (str.length() < num)
            str = '0' + str;
        return str.toUpperCase();
    }

//------------------------------------------------------------------------------
// Transmits command to camera (or writes it to the given stream) and checks the
// acknowledgement. Throws SerialControlException if an error occurs; send()
// only logs the less severe errors.

    private void send(OutputStream stream, String command) throws SerialControlException {
        // Errors coded -15 or lower propagate and stop the upload; in this file those are a bad
        // response (-15), no response (-20) and I/O failure (-22). NAK (-8) and unknown replies
        // (-13) are only posted to the error log, so the remaining commands are still sent.
        try {
            send1(stream, command);
        }
        catch(SerialControlException excp) {
            if (excp.code <= -15)
                throw excp;
            else
                MuiSystem.theErrorLog.post(this, excp);
        }
    }

    private void send1(OutputStream stream, String command) throws SerialControlException {

// Transmit the command.

        if (stream != null) {
            // When a stream is given, the framed command is only written to it and no
            // acknowledgement is read. An IOException becomes code -22.
            try {
                command = STX + command + ETX;
                stream.write(StringX.getLowBytes(command));
            }
            catch(IOException excp) {
                String mesgStripped = errorMessage(SerialControlException.mesgIO, excp.getMessage());
                throw new SerialControlException(-22, mesgStripped);
            }
        }

        else {
            // Pending input is polled and then discarded before transmitting, so stale bytes are
            // not taken as this command's reply.
            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(StringX.getLowBytes(STX + command + ETX));
            logXmt(STX + command + ETX);

            // Polls up to 20 times with 25 ms sleeps, about half a second in total, and stops as
            // soon as an ETX byte has arrived. pan_status.tickle is called on each wait.
            for (int i = 0; i < 20; i++) {
                rs232.rcvPollAndQueue();
                rs232.rcvMergeElements();
                if (rs232.rcvHasByte(StringX.getLowBytes(ETX)[0]))
                    break;
                rs232.sleep(25);
                if (pan_status != null)
                    pan_status.tickle();
            }
            // Merges once more after the loop so bytes that arrived late are included. Only the
            // first queue element is examined, and it is then removed.
            rs232.rcvMergeElements();

            int size = rs232.rcvQueueSize();
            if (size == 0)
                throw new SerialControlException(-20,
                        errorMessage(SerialControlException.mesgNoResponse, command));
            byte[] bytes = rs232.rcvQueueElementAt(0);
            logRcv(bytes);
            rs232.rcvQueueRemoveElementAt(0);
            String response = new String(bytes);

            // The minimum of 3 covers STX, one status byte and ETX. Any bytes between the status
            // byte and ETX are ignored, so STX ACK ETX counts as success.
            if (response.length() < 3 || !response.substring(0, 1).equals(STX)
                    || !response.substring(response.length() - 1, response.length()).equals(ETX))
                throw new SerialControlException(-15,
                        errorMessage(SerialControlException.mesgBadResponse, command, response));

            else if (response.substring(1, 2).equals(NAK))
                throw new SerialControlException(-8,
                        errorMessage(SerialControlException.mesgNackBadUse, command, response));
            else if (response.substring(1, 2).equals(ACK))
                ;
            else
                throw new SerialControlException(-13,
                        errorMessage(SerialControlException.mesgUnknown, command, response));
        }
    }

//------------------------------------------------------------------------------
// Downloads ID from camera.

    @Override
    protected void camDownloadID(CameraState newstate) throws SerialControlException {
        PulnixTMC9700State state = (PulnixTMC9700State)newstate;

        // The version is cleared first, so if the query fails it is left empty rather than stale.
        state.version = "";
        state.version = query1("V");
        super.camDownloadID(state);
    }

//------------------------------------------------------------------------------
// Downloads state from camera.

    @Override
    protected void camDownloadState(CameraState newstate) throws SerialControlException {
        PulnixTMC9700State state = (PulnixTMC9700State)newstate;

        try {
            // Status is read with a single Q query, and its data part is decoded by parse.
            parse("Q", query1("Q"), state);
        }
        catch(SerialControlException excp) {
            throw excp;
        }

        super.camDownloadState(state);
    }

    private void parse(String command, String response, PulnixTMC9700State state) throws SerialControlException {

        try {
            // The data must be exactly 18 hex digits, nine bytes. Any other length, or a non-hex
            // pair, falls through to the -13 throw, whose message reads command "=" response.
            if (response.length() != 18)
                ;
            else {
                state.finegain = Integer.parseInt(response.substring(0, 2), 16);
                state.coarsegain = Integer.parseInt(response.substring(2, 4), 16);

                // Settings byte example: "D0" is 0xD0. Bit 0x80 is set, so the mode is async 'a'.
                // Bit 0x40 is set, so gamma is 'd'. Bit 0x10 is set, so the scan is interlaced
                // 'i'. Bit 0x08 is clear, so freezemode becomes 1.
                int settings = Integer.parseInt(response.substring(4, 6), 16);
                state.gamma = (settings & 0X40) != 0 ? 'd' : '-';
                state.scanmode = (settings & 0X10) != 0 ? 'i' : 'p';
                state.freezemode = (settings & 0X08) != 0 ? 0 : 1;
                state.edgeenhance = (Integer.parseInt(response.substring(6, 8), 16) & 0X80) != 0 ? 1 : 0;
                // A shutterSet of 0 maps to 'S'. Otherwise the shutter number becomes its digit
                // character, so shutter 3 stores '3'. Only the list for the current mode is
                // updated, and the other keeps its previous value.
                int shutter = Integer.parseInt(response.substring(8, 10), 16);
                int shutterSet = Integer.parseInt(response.substring(10, 12), 16);
                state.shuttermode = (settings & 0X80) != 0 ? 'a' : 'i';
                if (state.shuttermode == 'a')
                    state.asyncshutter = shutterSet == 0 ? 'S' : shutter + '0';
                else
                    state.manualshutter = shutterSet == 0 ? 'S' : shutter + '0';

                // The byte cast sign-extends, so "FF" becomes -1 and "80" becomes -128, matching
                // the -128..127 widget range.
                state.grngain = (byte)Integer.parseInt(response.substring(12, 14), 16);
                state.blugrnoffset = (byte)Integer.parseInt(response.substring(14, 16), 16);
                state.redgrnoffset = (byte)Integer.parseInt(response.substring(16, 18), 16);
                return;
            }
        }
        catch(NumberFormatException excp) {}

        throw new SerialControlException(-13,
                errorMessage(SerialControlException.mesgUnknown, command + "=" + response));
    }

//------------------------------------------------------------------------------
// Sends query command to camera and returns the data that follows the echoed
// command in its acknowledgement. Throws SerialControlException if there is no
// response, a NAK, or a response that is malformed or does not echo the command.

    private String query1(String command) throws SerialControlException {
        try {
            return query(command);
        }
        catch(SerialControlException excp) {
            throw excp;
        }
    }

    /**
     * Differs from send1 by waiting 50 ms per poll, about one second at most, and by requiring the
     * reply to echo the command after the ACK.
     */
    private String query(String command) throws SerialControlException {

// Transmit the command.

        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(StringX.getLowBytes(STX + command + ETX));
        logXmt(STX + command + ETX);

// Wait for the response terminated by ETX.

        for (int i = 0; i < 20; i++) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvHasByte(StringX.getLowBytes(ETX)[0]))
                break;
            rs232.sleep(50);
            if (pan_status != null)
                pan_status.tickle();
        }
        rs232.rcvMergeElements();

        int size = rs232.rcvQueueSize();
        if (size == 0)
            throw new SerialControlException(-20,
                    errorMessage(SerialControlException.mesgNoResponse, command));
        byte[] bytes = rs232.rcvQueueElementAt(0);
        logRcv(bytes);
        rs232.rcvQueueRemoveElementAt(0);
        String response = new String(bytes);

        // Example: query "V" needs at least STX, ACK, "V" and ETX, so 3 + 1 characters. It returns
        // the characters between the echoed "V" and ETX, which may be empty.
        if (response.length() < 3 + command.length()
                || !response.substring(0, 1).equals(STX)
                || !response.substring(response.length() - 1, response.length()).equals(ETX))
            throw new SerialControlException(-15,
                    errorMessage(SerialControlException.mesgBadResponse, command, response));

        else if (response.substring(1, 2).equals(NAK))
            throw new SerialControlException(-8,
                    errorMessage(SerialControlException.mesgNackBadUse, command, response));
        else if (!response.substring(1, 2).equals(ACK)
                || !command.equals(response.substring(2, 2 + command.length())))
            throw new SerialControlException(-13,
                    errorMessage(SerialControlException.mesgUnknown, command, response));

        else
            return response.substring(2 + command.length(), response.length() - 1);
    }

//------------------------------------------------------------------------------

    public void setState(PulnixTMC9700State newnewstate) {
        // An equal state returns early, so nothing is copied or re-pushed. Otherwise the values
        // are copied into the held state object, which is then handed to setCameraState.
        if (state.equals(newnewstate))
            return;
        newnewstate.copy(newnewstate, state);
        super.setCameraState(state);
    }

    public PulnixTMC9700State getState() {
        // A clone is returned rather than the held state object itself.
        return (PulnixTMC9700State)state.clone();
    }

//------------------------------------------------------------------------------

    @Override
    public void muiAction(Object muiinput, Object newobject, Object oldobject) {
        // Widget inputs first refresh the state from the widgets, so the mode checks that follow
        // see the new selection.
        if (muiinput instanceof MuiInput)
            getMuiInput(muiinput);
        // The button sends "WI" straight to the serial line (null stream), and a failure is
        // logged, not thrown. muiAction1 is then called with lst_gamma as the source in place of
        // the button.
        if (muiinput.equals(btn_whitebalance)) {
            try {
                send(null, "W" + "I");
            }
            catch(SerialControlException excp) {
                MuiSystem.theErrorLog.post(this, excp);
            }
            super.muiAction1(lst_gamma, newobject);
        }
        else
            super.muiAction1(muiinput, newobject);
    }
}
