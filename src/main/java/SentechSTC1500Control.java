/*
 * Presents a serial control panel for the camera and moves values between its widgets, a
 * SentechSTC1500State and byte frames on the port. Widget changes reach muiAction, which copies
 * them into the state through getMuiInput, and setMuiInput pushes state back into the widgets.
 * camUploadState turns changed fields into framed writes built by send1. camDownloadID reads the
 * firmware through query1, which clears the receive queue, transmits a query and waits for an
 * 8-byte reply. send and query log failures with codes above -10 and rethrow the rest, so only
 * those abort an upload or download.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.io.IOException;
import java.io.OutputStream;

class SentechSTC1500Control extends CameraControlRS232 {

    // GUI elements
    MuiCard card;
    MuiNumInput ni_firmware;
    MuiNumInput ni_shutter;
    MuiDoxInput dox_ctrl;
    /**
     * Two-sided panel: the false side is an empty Panel and the true side is the exposure box
     * holding ni_shutter and its scroll pot; showAndTell and setMuiDisable choose the side.
     */
    MuiFlip flp_panexp;
    String cameraModel;

    public SentechSTC1500Control(MuiInputee notifee, SentechSTC1500State cs,
            SerialControlParms serialParms, String mesg, String model,
            SerialControl serialControl) {
        super(notifee, cs, mesg, serialParms, 190, "", serialControl);
        cameraModel = model;
        // These assignments overwrite whatever the caller put in serialParms, so after
        // construction it holds 9600 baud, 8 data bits, no parity and flow value 0.
        serialParms.baud = 9600;
        serialParms.bits = 8;
        serialParms.parity = 'n';
        serialParms.stopbits = 20;
        serialParms.flow = 0;
        MoiFrases frases = new MoiFrases(getClass());
        String info =
                "Identification, as reported by the camera.";
        String rqst =
                "Status, as reported by the camera.";
        String manual =
                "See the Sentech camera's manual for more information.";
        String mody =
                "Adjustment of the camera's operating mode.";

        ni_firmware = new MuiNumInput(this, frases, "Firmare",
                null, new RefIntVar(cs.firmware),
                null,
                new MoiStrLong(16), null, MuiStyle1.intWidth, false, 3);
        ni_firmware.setTip(frases, info + " " + manual);

        dox_ctrl = new MuiDoxInput(this, new RefIntVar(cs.ctrl), -1, true,
                48);
        // The chars 's' and 'd' become the int values held in cs.ctrl; setMuiDisable and
        // camUploadState test ctrl against 's'.
        dox_ctrl.add(frases, "Control via Serial", 's', true);
        dox_ctrl.add(frases, "Control via DIP Switches", 'd', true);
        dox_ctrl.fixVar();
        dox_ctrl.setTip(frases, mody + " " + manual);

       
        ni_shutter = new MuiNumInput(this, frases, "Shutter",
                null, new RefDblVar(cs.shutter),
                new MoiConstraintDblTime(133.95948329321968, 0.5678093339747924, 2048),
                new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
                -732889088);
        ni_shutter.setTip(frases, mody + " " + manual);

        // Reads dox_ctrl and ni_shutter back into state so it matches the widgets' starting
        // values; this has to come after both are built, or their fields are still null.
        getMuiInput(null);

        // A gridy of -1 is GridBagConstraints.RELATIVE, so each control added here goes below the
        // previous one in column 0; the picker, lists and button are inherited fields.
        Panel p_port = new Panel(new GridBagLayout());
        AwtX.gridBagAdd(p_port, 0, -1, 1, 1,
                GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(p_port, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(p_port, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(p_port, 0, -1, 1, 1,
                GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        Panel p_panexp = new Panel(new GridBagLayout());
        AwtX.gridBagAdd(p_panexp, 0, -1, 2, 1, 1.0, 1.0,
                GridBagConstraints.EAST, 
                GridBagConstraints.NONE, ni_shutter);
        AwtX.gridBagAdd(p_panexp, 0, -1, 2, 1, 1.0, 1.0,
                GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, ni_shutter.getScrollPot(), new Insets(0, 0, 0, 0));

        Panel p_mode = new Panel(new GridBagLayout());
        AwtX.gridBagAdd(p_mode, 0, -1, 2, 1, GridBagConstraints.EAST, dox_ctrl);
        // The Gain and Misc cards get empty panels; only Port, Mode, Info and the exposure box
        // carry controls.
        Panel p_gain = new Panel(new GridBagLayout());
        Panel p_info = new Panel(new GridBagLayout());
        AwtX.gridBagAdd(p_info, 0, -1, 2, 1, GridBagConstraints.EAST, ni_firmware);
        Panel p_misc = new Panel(new GridBagLayout());
        // The card named "Port" is tested by showAndTell and setMuiDisable, so renaming it changes
        // which card hides the exposure box.
        card = new MuiCard(this, 589824);
        card.addCard(frases, "Port", "CamPort", p_port, "Communication");
        card.addCard(frases, "Gain", "CamGain", p_gain, "Gain");
        card.addCard(frases, "Mode", "CamMode", p_mode, "Mode");
        card.addCard(frases, "Info", "CamInfo", p_info, "Information");
        card.addCard(frases, "Misc", "CamMisc", p_misc, "Miscellaneous");

        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new Panel());
        flp_panexp. addFlip(true, new MuiBox1(frases, "Exposure & Rate", p_panexp, 3407872, 0.5));
        
        setLayout(new BorderLayout());
        add("North", card);
        add("Center", flp_panexp);
        add("South", new MuiBox1(pan_status, 3538944));
        // Called last because it uses card and flp_panexp, which exist only from this point.
        showAndTell();
    }

    public void showAndTell() {
        // Applies the enable rules from setMuiDisable before the port is tried.
        setMuiDisable(state); // initially not enabled

        // attempt to automatically open serial port connection
        rs232open(true);
        
        // when port is open, show User I/O
        try {
            // The view jumps to Gain and shows the exposure box only when the channel is usable
            // and the Port card is still current; an IllegalArgumentException from the card lookup
            // leaves the view as it is.
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        }
        catch (IllegalArgumentException e) { }
    }

    protected void setMuiDisable(CameraState cs) {
        SentechSTC1500State sstate = (SentechSTC1500State) cs;
        // Every active flag below depends on online, so no camera input is editable while the
        // channel is neither open nor offline.
        boolean online = isChannelOpenOrOffline();
        isChannelOpen();
        // The firmware field is never editable; only its second argument follows online, 3 when
        // usable and 0 otherwise.
        ni_firmware.setActive(false, online ? 3 : 0);
        dox_ctrl.setActive(online, 0);
        // Shutter is editable only in serial control mode; with ctrl 'd' it stays inactive even
        // when online.
        ni_shutter.setActive(online && sstate.ctrl == 's', 0);
        try {
            // The exposure box shows on every card except Port.
            flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
        }
        catch (IllegalArgumentException e) { }
        super.setMuiDisable(sstate);
    }

    protected void camPreset(OutputStream rs232, CameraState cs, int ipreset) throws SerialControlException {
        super.camPreset(rs232, state, ipreset);
    }

    protected int camEeprom(OutputStream rs232, CameraState cs, int iparm, int value) throws SerialControlException {
        return super.camEeprom(rs232, state, iparm, value);
    }

    protected void setStateConstraints(Object source, CameraState cs) {
        super.setStateConstraints(source, (SentechSTC1500State) cs);
    }
    
    protected void setMuiConstraints(Object source, CameraState cs) {
        SentechSTC1500State sstate = (SentechSTC1500State) cs;
        super.setMuiConstraints(source, cs);
        
    }
    
    protected void getMuiInput(Object obj) {
        SentechSTC1500State sstate = (SentechSTC1500State) state;
        // ctrl comes back as the char code picked in dox_ctrl (for example 's' is 115), and
        // shutter comes from the widget's RefDbl.
        sstate.ctrl = dox_ctrl.getTheVar().get();
        sstate.shutter = ((RefDbl) ni_shutter.getTheVar()).get();
        super.getMuiInput(obj);
    }

    protected void setMuiInput(CameraState state) {
        SentechSTC1500State sstate = (SentechSTC1500State) state;
        // This is the reverse of getMuiInput: state values replace what the three widgets show,
        // and then the base class updates its own widgets.
        ni_firmware.updateVar(sstate.firmware);
        dox_ctrl.updateVar(sstate.ctrl);
        ni_shutter.updateVar(sstate.shutter);
        super.setMuiInput(state);
    }

    /**
     * With oldState null every setting is sent. Otherwise only the fields that differ from oldState are
     * sent.
     */
    protected int camUploadState(OutputStream rs232, CameraState cs, CameraState oldState) throws SerialControlException {
        SentechSTC1500State sstate = (SentechSTC1500State) cs;
        SentechSTC1500State ostate = (SentechSTC1500State) oldState;
        // Command 96 carries one payload byte: 1 when ctrl is 's', 0 for any other value.
        if (oldState == null || sstate.ctrl != ostate.ctrl)
            send(rs232, 96, 1, sstate.ctrl == 's' ? 0x0001 : 0x0000);
        // Command 191 carries two bytes. For shutter 0.1 the formula gives 1068 - (0.1 - 0.000443)
        // * 7999 = 1068 - 796.36 = 271.64, which rounds to 272 and goes out as 0x01 0x10. Any
        // nonzero difference in the double counts as a change.
        if (oldState == null || sstate.shutter != ostate.shutter)
            // map the exposure time onto the camera's shutter register value
            send(rs232, 191, 2, IntX.round(1068.0 - (sstate.shutter - 0.0004427937070214231) * 7999.0));
        // The base class uploads its own fields with the same new and old pair, and its result is
        // returned unchanged.
        return super.camUploadState(rs232, sstate, ostate);
    }

    protected void send(OutputStream rs232, int command, int length, int argument) throws SerialControlException {
        try {
            send1(rs232, command, length, argument);
        }
        catch (SerialControlException e) {
            // Codes of -10 and below, such as the -15 I/O failure from send1, are rethrown to the
            // caller; higher codes are only posted to the error log, and execution goes on.
            if (e.code <= -10)
                throw e;
            MuiSystem.theErrorLog.post(e);
        }
    }
    
    protected  void send1(OutputStream rs232, int command, int length, int argument) throws SerialControlException {
        // Frame layout: 0x02, command, 0x80, length, the payload, a checksum byte, then 0x03. That
        // makes 7 bytes for length 1 and 8 bytes for length 2, the only lengths camUploadState
        // passes.
        byte[] message = new byte[6 + length];
        message[0] = 2;
        message[1] = (byte) command;
        message[2] = -128;
        message[3] = (byte) (length);
        if (length == 1) {
            message[4] = (byte) argument;
        } else {
            // Two-byte payloads go high byte first; each cast keeps only the low 8 bits of its
            // shift.
            message[4] = (byte) (argument >> 8);
            message[5] = (byte) (argument >> 0);
        }
        // The checksum is the byte-wrapped sum of everything between the start byte and the
        // checksum slot. For command 96, length 1 and payload 1 it is 0x60 + 0x80 + 0x01 + 0x01 =
        // 0xE2.
        for (int i = 1; i < message.length - 2; i++)
            message[message.length - 2] += message[i]; // checksum
        message[message.length - 1] = 3;
        // With a null stream the frame is built and dropped, and no exception is raised.
        if (rs232 != null) {
            try {
                rs232.write(message);
            }
            catch (IOException e) {
                throw new SerialControlException(-15,
                        errorMessage(SerialControlException.mesgIO, e.getMessage()));
            }
        }
    }
    
    protected void camDownloadID(CameraState cs) throws SerialControlException {
        SentechSTC1500State sstate = (SentechSTC1500State) cs;
        sstate.firmware = 0;
        // firmware is zeroed first so that it stays 0 if query throws; query itself also returns 0
        // for the failures it only logs.
        sstate.firmware = query(16);
        super.camDownloadID(sstate);
    }

    protected void camDownloadState(CameraState cs) throws SerialControlException {
        SentechSTC1500State sstate = (SentechSTC1500State) cs;
        super.camDownloadState(sstate);
    }

    protected int query(int command) throws SerialControlException {
        try {
            return query1(command);
        }
        catch (SerialControlException e) {
            // Same policy as send: a failure above -10 is logged and returned as 0, the same value
            // as a real zero reading.
            if (e.code <= -10)
                throw e;
            MuiSystem.theErrorLog.post(e);
            return 0;
        }
    }
    
    protected int query1(int command) throws SerialControlException {

        // build a query without payload
        byte[] query = new byte[6];
        // Six bytes: 0x02, command, two zero bytes, checksum and 0x03. For command 16 the checksum
        // is 16, because the zeros add nothing.
        query[0] = 2;
        query[1] = (byte) command;
        query[2] = 0;
        query[3] = (byte) 0;

        for (int loop=1; loop<4; query[query.length-2] += query[loop++]); // calculate checksum 
        query[query.length-1] = 3;

        // cancel any bitrotten junk in the rcv queue
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();

        // transmit the query
        rs232.xmt(query);
        logXmt(query);

        // wait for a reply
        for (long now0 = System.currentTimeMillis();
        now0 + state.timeout > System.currentTimeMillis();) {
            // Polls until at least 8 bytes are merged in the receive queue or state.timeout
            // milliseconds pass; a shorter reply ends the wait only by timeout.
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvHasData() >= 8)
                break;
            // Sleeps 10 ms during the first 100 ms of waiting and 25 ms after that, so a fast
            // reply is picked up quickly.
            rs232.sleep(System.currentTimeMillis() - now0 < 100 ? 10 : 25);
        }
    rs232.rcvMergeElements();
    // An empty queue after the wait means nothing arrived; code -13 makes query rethrow.
    if (rs232.rcvQueueSize() == 0)
        throw new SerialControlException(-13,
                    errorMessage(SerialControlException.mesgNoResponse, query));

    // pull the reply out of the rcv queue
    byte[] array = rs232.rcvQueueElementAt(0);
    rs232.rcvQueueRemoveElementAt(0);
    logRcv(array);

    // A reply is accepted only if it is 8 bytes long and framed by 0x02 and 0x03. Bytes 4 and 5
    // form a big-endian unsigned value, so 0x01 and 0x2C give 300.
    if (   array.length == 8
        && array[0] == 2
        && array[7] == 3)
        return (array[4] & 0xff) << 8 | (array[5] & 0xff);
    else
        throw new SerialControlException(-10,
                   errorMessage(SerialControlException.mesgBadResponse, query, array));
    }
    
    // handle GUI events for all MuiInputs
    public void muiAction(Object gui, Object var, Object extra) {
        // Only MuiInput sources refresh state from the widgets; events from any other source go
        // straight to muiAction1.
        if (gui instanceof MuiInput)
            getMuiInput(gui);
        muiAction1(gui, var);
    }

    public void muiAction1(Object gui, Object var) {
        super.muiAction1(gui, var);
    }

    public void setState(SentechSTC1500State cs) {
        // An equal state returns early and skips setCameraState. Otherwise the fields of cs are
        // copied onto the held state object, and this method keeps no reference to cs.
        if (state.equals(cs))
            return; // no change
        cs.copy(cs, state);
        super.setCameraState(state);
    }
    
    public SentechSTC1500State getState() {
        // Returns the result of state.clone() rather than the held state object itself.
        return (SentechSTC1500State)state.clone();
    }
    
}
