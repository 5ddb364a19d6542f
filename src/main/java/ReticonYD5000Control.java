/*
 * Builds a tabbed control panel for an RS-232 camera and translates between a ReticonYD5000State
 * and the camera's text command set. The constructor forces the serial settings, creates widgets
 * bound to state fields, and groups them into five cards. setMuiInput and getMuiInput copy values
 * between widgets and state, and setStateConstraints keeps the gang gain and offset in step with
 * the three per-color values. camUploadState sends only the changed fields through send and send1,
 * either to an export stream or to the port, and each port command waits for a reply ending in CR
 * LF ':'. camDownloadID and camDownloadState use query and query1 to read replies back into state,
 * and camDownloadDataStream rebuilds state from an exported command stream.
 */
import java.awt.Component;
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;

/**
 * The state object, serial channel rs232, retry, timeout and throttle settings, and the shared
 * port widgets used here all come from CameraControlRS232.
 */
class ReticonYD5000Control extends CameraControlRS232 {
    
    /**
     * Holds the five panels in the order they are added below; showAndTell switches from Port to
     * Gain, and harvestCameraSettings walks the cards by index from 1.
     */
    MuiCard card;
    
    MuiListInput lst_expmode;
    /**
     * Index 0, 1 and 2 are red, green and blue, matching state.gain, state.offset and the R, G and
     * B command prefixes.
     */
    MuiNumInput[] ni_gain = new MuiNumInput[3];
    MuiNumInput[] ni_offset = new MuiNumInput[3];
    /**
     * The gang widgets hold one shared value for all three colors; setStateConstraints and the
     * download methods recompute them from the per-color arrays.
     */
    MuiNumInput ni_gaingang;
    MuiNumInput ni_offsetgang;
    MuiNumInput ni_delay;
    
    /**
     * Display-only: setMuiDisable always passes false as the active flag, and setMuiInput fills
     * these widgets from camDownloadID results.
     */
    MuiTextInput txt_id;
    MuiTextInput txt_sn;
    
    /**
     * When state.enableColorGain is 0, setMuiDisable turns off the six per-color gain and offset
     * widgets.
     */
    MuiOnInput on_colorGain;
    
    /**
     * If the NOSHOWANDTELL bit is set in flags, the constructor skips showAndTell and leaves the
     * port closed.
     */
    public ReticonYD5000Control(MuiInputee owner, ReticonYD5000State state,  
            SerialControlParms parms,
            String driverClass, String cameraInfo, 
            SerialControl serialControl, int flags) {
        super(owner, state, driverClass, parms, 14527, "", serialControl);
        
        // Force the serial parameters into known settings.
        parms.baud = 9600;
        parms.bits = 8;
        parms.parity = 'n';
        parms.stopbits = 10;
        parms.flow = 0;
        pck_rs232parm.setParms(parms);
        
        // Create widgets.
        MoiFrases frz = new MoiFrases(getClass());
        final String DIRECTIONS_1_DETAILS =
            "See the PerkinElmer (Reticon) camera's manual for more information.";
        txt_id = new MuiTextInput(this, frz, "Identification", 
            new RefStringVar(state.id), MuiStyle.intWidth, false, 11);
        final String DESC_ID = 
            "Identification, as reported by the camera.";
        txt_id.setTip(frz, DESC_ID + "  " + DIRECTIONS_1_DETAILS);
        txt_sn = new MuiTextInput(this, frz, "Serial Number", 
            new RefStringVar(state.sn), MuiStyle.intWidth, false, 11);
        txt_sn.setTip(frz, DESC_ID + "  " + DIRECTIONS_1_DETAILS);
        lst_expmode = new MuiListInput(this, new RefIntVar(state.expmode), 
            frz, "Timing Mode", MuiStyle.intWidth, true, 0);
        // The chars 'M' and 'S' are what end up in state.expmode; camUploadState sends M1 for 'M'
        // and M2 for anything else.
        lst_expmode.addItem(frz, "Master", 'M');
        lst_expmode.addItem(frz, "Slave", 'S');
        lst_expmode.fixVar();
        final String DESC_EXPMODE = 
            "Adjustment of the camera's operating mode.";
        lst_expmode.setTip(frz, DESC_EXPMODE
            + "  " + DIRECTIONS_1_DETAILS);
        final String[] COLOR = { "Red", "Green", "Blue" };
        for (int jj = 0; jj < 3; jj++) {
            // Gain runs from 0 to 15.875 dB in 0.125 steps, which is 127 steps; camUploadState
            // sends gain/0.125, so 15.875 is sent as 127.
            ni_gain[jj] =
                new MuiNumInput(this, frz, COLOR[jj] + " Gain", null,
                new RefDblVar(state.gain[jj]),
                new MoiConstraintDbl(0, 15.875),
                new MoiStrDbl('f', 2, MuiStyle.intWidth),
                new MoiIncDecDbl(0.125), MuiStyle.intWidth,
                -1069481984);
            ni_gain[jj].setUnits(frz, "dB");
            ni_gain[jj].setTip(frz, DESC_EXPMODE
                + "  " + DIRECTIONS_1_DETAILS);
            // Offset runs from 0 to 63.5 in 0.5 steps, also 127 steps; camUploadState sends
            // offset/0.5, so 63.5 is sent as 127.
            ni_offset[jj] =
                new MuiNumInput(this, frz, COLOR[jj] + " Offset", null,
                new RefDblVar(state.offset[jj]),
                new MoiConstraintDbl(0, 63.5),
                new MoiStrDbl('f', 2, MuiStyle.intWidth),
                new MoiIncDecDbl(0.5), MuiStyle.intWidth,
                -1069481984);
            ni_offset[jj].setTip(frz, DESC_EXPMODE
                + "  " + DIRECTIONS_1_DETAILS);
        }
        ni_gaingang =
            new MuiNumInput(this, frz, "Gain", null,
            new RefDblVar(state.gaingang),
            new MoiConstraintDbl(0, 15.875),
            new MoiStrDbl('f', 2, MuiStyle.intWidth),
            new MoiIncDecDbl(0.125), MuiStyle.intWidth, 
            -732889088);
        ni_gaingang.setUnits(frz, "dB");
        ni_gaingang.setTip(frz, DESC_EXPMODE
            + "  " + DIRECTIONS_1_DETAILS);
        ni_offsetgang =
            new MuiNumInput(this, frz, "Offset", null,
            new RefDblVar(state.offsetgang),
            new MoiConstraintDbl(0, 63.5),
            new MoiStrDbl('f', 2, MuiStyle.intWidth),
            new MoiIncDecDbl(0.5), MuiStyle.intWidth, 
            -732889088);
        ni_offsetgang.setTip(frz, DESC_EXPMODE
            + "  " + DIRECTIONS_1_DETAILS);
        // The delay is a signed value from -15 to 15; camDownloadState turns the camera's raw byte
        // back into this signed range.
        ni_delay =
            new MuiNumInput(this, frz, "Video Delay", null,
            new RefIntVar(state.delay),
            new MoiConstraintLong(-15, 15),
            new MoiStrLong(10),
            new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        ni_delay.setTip(frz, DESC_EXPMODE
            + "  " + DIRECTIONS_1_DETAILS);
        on_colorGain =
            new MuiOnInput(this, new RefIntVar(state.enableColorGain), 
            -1, 1, frz, "Color Gains", true, true, 48);
            
        // Runs only after every widget exists, because getMuiInput reads each of them into state.
        getMuiInput(state, null);
            
        // Assemble panels.
        MuiPanel pan_Port = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1,
            GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_throttle);
        AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_logging, 
            MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_Port, 0, -1, 1, 1,
            GridBagConstraints.EAST, btn_exportCommands, 
            MuiStyle.getScaledVerticalInsets(25));
        
        MuiPanel pan_Timing = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_Timing, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_expmode);
        AwtX.gridBagAdd(pan_Timing, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_delay);
        
        MuiPanel pan_Gain = new MuiPanel(new GridBagLayout());
        // The gang widget and its scroll pot each span two columns, and the pot alone gets
        // horizontal weight so it stretches with the panel.
        AwtX.gridBagAdd(pan_Gain, 0, -1, 
            2, 1,    // span
            GridBagConstraints.EAST, ni_gaingang);
        AwtX.gridBagAdd(pan_Gain, 0, -1, 
            2, 1,    // span
            1.0, 0.0,    // horizontal expansion
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_gaingang.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(pan_Gain, 0, -1, 
            2, 1,    // span
            GridBagConstraints.EAST, ni_offsetgang);
        AwtX.gridBagAdd(pan_Gain, 0, -1, 
            2, 1,    // span
            1.0, 0.0,    // horizontal expansion
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_offsetgang.getScrollPot(), new Insets(0, 0, 0, 0));
        
        MuiPanel pan_Gain2 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_gain[0]);
        AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_gain[1]);
        AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_gain[2]);
        AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_offset[0]);
        AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_offset[1]);
        AwtX.gridBagAdd(pan_Gain2, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_offset[2]);
        
        MuiPanel pan_Stat = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_Stat, 0, -1, 1, 1,
            GridBagConstraints.EAST, txt_id);
        AwtX.gridBagAdd(pan_Stat, 0, -1, 1, 1,
            GridBagConstraints.EAST, txt_sn);
        // btn_save and btn_load are inherited and may be null, so each is placed only if it
        // exists.
        if (btn_save != null) {
            AwtX.gridBagAdd(pan_Stat, 0, -1, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        }
        if (btn_load != null) {
            AwtX.gridBagAdd(pan_Stat, 0, -1, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        }
            
        // Store panels in card.
        card = new MuiCard(589824);
        // Port is card index 0, so harvestCameraSettings, which starts at index 1, never snapshots
        // it.
        card.addCard(frz, "Port", "CamPort", pan_Port, "Communication");
        card.addCard(frz, "Gain", "CamGain", pan_Gain, "Gain & Offset");
        card.addCard(frz, "ClrGain", "CamGain2", pan_Gain2, "White Balance");
        card.addCard(frz, "Timing", "CamTiming", pan_Timing, "Timing");
        card.addCard(frz, "Stat", "CamStat", pan_Stat, "Status");
        
        // Lay out the user interface.
        swingSetLayout(new BorderLayout());
        swingAdd("Center", card);
        swingAdd("South", new MuiBox1(pan_status, 3407872));
        // Opening the port is left to the caller when the flag is set.
        if ((flags & NOSHOWANDTELL) == 0) {
            showAndTell();
        }
    }
        
    /**
     * Refreshes which widgets are enabled and opens the port; if the channel is usable and the
     * Port card is still showing, it moves on to the Gain card.
     */
    public void showAndTell() {
        setMuiDisable(state);
        rs232open(true);
        try {
            if (isChannelOpenOrOffline()
                    && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
            }
        }
        catch (IllegalArgumentException e) {
        }
    }
    
    /**
     * Snapshots each card from index 1 up; the loop has no exit test and ends only when
     * getCardComponent throws IllegalArgumentException past the last card. With the five cards
     * added in the constructor, cards 1 to 4 are visited.
     */
    protected void harvestCameraSettings(RefString rs, Object[] params) {
        int panelOffset = 1;
        Component guiDisplay;
        try {
            for (; ; panelOffset++) {
                guiDisplay = card.getCardComponent(panelOffset);
                snapSettings(rs, params, guiDisplay);
            }
        }
        catch (IllegalArgumentException e) {
        }
    }
    
    /**
     * An edit to a gang widget calls setGangValuesAsMin with final argument true, and an edit to
     * any per-color widget calls it with false; the result becomes the new gang value. A null
     * source runs both false branches, so both gangs are recomputed from the color arrays.
     */
    protected void setStateConstraints(Object source, CameraState stateRaw) {
        ReticonYD5000State state = (ReticonYD5000State)stateRaw;
        if (source == ni_gaingang && source != null) {
            state.gaingang = DoubleX.setGangValuesAsMin(
                state.gaingang, state.gain, 0, 15.875, true);
        }
        if (source == ni_gain[0] || source == ni_gain[1]
                || source == ni_gain[2] || source == null) {
            state.gaingang = DoubleX.setGangValuesAsMin(
                state.gaingang, state.gain, 0, 15.875, false);
        }
        if (source == ni_offsetgang && source != null) {
            state.offsetgang = DoubleX.setGangValuesAsMin(
                state.offsetgang, state.offset, 0, 63.5, true);
        }
        if (source == ni_offset[0] || source == ni_offset[1]
                || source == ni_offset[2] || source == null) {
            state.offsetgang = DoubleX.setGangValuesAsMin(
                state.offsetgang, state.offset, 0, 63.5, false);
        }
        super.setStateConstraints(source, state);
    }
    
    protected void setMuiConstraints(Object source, CameraState state) {
        super.setMuiConstraints(source, (ReticonYD5000State)state);
    }
    
    /**
     * Widgets are usable when the channel is open or offline; the per-color widgets also require
     * enableColorGain to be nonzero, while the gang pair, timing and the switch need only the
     * channel.
     */
    protected void setMuiDisable(CameraState stateRaw) {
        ReticonYD5000State state = (ReticonYD5000State)stateRaw;
        boolean active = isChannelOpenOrOffline();
        boolean online = isChannelOpen();
        lst_expmode.setActive(active, 0);
        ni_gain[0].setActive((active && state.enableColorGain != 0),
            active ? 4 : 0);
        ni_gain[1].setActive((active && state.enableColorGain != 0),
            active ? 4 : 0);
        ni_gain[2].setActive((active && state.enableColorGain != 0),
            active ? 4 : 0);
        ni_gaingang.setActive(active, 0);
        ni_offsetgang.setActive(active, 0);
        ni_offset[0].setActive((active && state.enableColorGain != 0),
            active ? 4 : 0);
        ni_offset[1].setActive((active && state.enableColorGain != 0),
            active ? 4 : 0);
        ni_offset[2].setActive((active && state.enableColorGain != 0),
            active ? 4 : 0);
        ni_delay.setActive(active, 0);
        // The id and serial fields are never editable, but their second argument still changes
        // with the channel state.
        txt_id.setActive(false, active
            ? 3 : 0);
        txt_sn.setActive(false, active
            ? 3 : 0);
        on_colorGain.setActive(active, 0);
        super.setMuiDisable(state);
    }
    
    /**
     * Copies every editable widget's variable into state, then lets the superclass read its own
     * widgets; id and sn are not read back because the user cannot edit them.
     */
    protected void getMuiInput(CameraState stateRaw, Object source) {        
        ReticonYD5000State state = (ReticonYD5000State)stateRaw;
        state.expmode = lst_expmode.getTheVar().get();
        state.enableColorGain = on_colorGain.getTheVar().get();
        state.gaingang = ((RefDbl)ni_gaingang.getTheVar()).get();
        state.gain[0] = ((RefDbl)ni_gain[0].getTheVar()).get();
        state.gain[1] = ((RefDbl)ni_gain[1].getTheVar()).get();
        state.gain[2] = ((RefDbl)ni_gain[2].getTheVar()).get();
        state.offsetgang = ((RefDbl)ni_offsetgang.getTheVar()).get();
        state.offset[0] = ((RefDbl)ni_offset[0].getTheVar()).get();
        state.offset[1] = ((RefDbl)ni_offset[1].getTheVar()).get();
        state.offset[2] = ((RefDbl)ni_offset[2].getTheVar()).get();
        state.delay = ((RefInt)ni_delay.getTheVar()).get();
        super.getMuiInput(state, source);
    }

    /**
     * The reverse of getMuiInput: pushes state into each widget, including the read-only id and
     * serial number, then the superclass widgets.
     */
    protected void setMuiInput(CameraState stateRaw) {
        ReticonYD5000State state = (ReticonYD5000State)stateRaw;
        lst_expmode.updateVar(state.expmode);
        ni_gaingang.updateVar(state.gaingang);
        ni_offsetgang.updateVar(state.offsetgang);
        ni_gain[0].updateVar(state.gain[0]);
        ni_gain[1].updateVar(state.gain[1]);
        ni_gain[2].updateVar(state.gain[2]);
        ni_offset[0].updateVar(state.offset[0]);
        ni_offset[1].updateVar(state.offset[1]);
        ni_offset[2].updateVar(state.offset[2]);
        ni_delay.updateVar(state.delay);
        txt_id.updateVar(state.id);
        txt_sn.updateVar(state.sn);
        on_colorGain.updateVar(state.enableColorGain);
        super.setMuiInput(state);
    }

    
    /**
     * Sends a bare carriage return, logs it, and waits 250 ms before the superclass reset runs.
     */
    protected void camReset(boolean hard) throws SerialControlException {
        rs232.xmt(StringX.getLowBytes("\r"));
        logXmt("\r");
        rs232.sleep(250);
        super.camReset(hard);
    }
    
    /**
     * With statePrevious null every group is sent; otherwise only the groups that changed are
     * sent. A change to any one color resends all three colors of that group. For example, gain
     * 2.5 dB becomes "RG 20" (2.5/0.125), offset 10.0 becomes "RO 20" (10.0/0.5), and delay -3 is
     * sent as "D -3".
     */
    protected int camUploadState(java.io.OutputStream out,
            CameraState stateRaw, CameraState statePrevious)
            throws SerialControlException {
        ReticonYD5000State state = (ReticonYD5000State)stateRaw;
        ReticonYD5000State spre = (ReticonYD5000State)statePrevious;
        
        // Send all parameter changes.
        if (spre == null || state.expmode != spre.expmode) {
            // 'M' maps to M1; every other value, including 'S', maps to M2.
            send(out, state.expmode == 'M' ? "M1" : "M2");
        }
        if (spre == null || state.gain[0] != spre.gain[0]
                || state.gain[1] != spre.gain[1]
                || state.gain[2] != spre.gain[2]) {
            send(out, "RG " + Integer.toString(
                IntX.round(state.gain[0] / 0.125)));
            send(out, "GG " + Integer.toString(
                IntX.round(state.gain[1] / 0.125)));
            send(out, "BG " + Integer.toString(
                IntX.round(state.gain[2] / 0.125)));
        }
        if (spre == null || state.offset[0] != spre.offset[0]
                || state.offset[1] != spre.offset[1]
                || state.offset[2] != spre.offset[2]) {
            send(out, "RO " + Integer.toString(
                IntX.round(state.offset[0] / 0.5)));
            send(out, "GO " + Integer.toString(
                IntX.round(state.offset[1] / 0.5)));
            send(out, "BO " + Integer.toString(
                IntX.round(state.offset[2] / 0.5)));
        }
        if (spre == null || state.delay != spre.delay) {
            send(out, "D " + Integer.toString(state.delay));
        }
        
        // Send the rest.
        return super.camUploadState(out, state, spre);
    }

    /**
     * With an export stream the first failure is final; with the port, up to state.retries extra
     * attempts are made, so retries of 2 allows 3 tries. A final failure with code -15 or lower is
     * rethrown, so -22 (I/O) and -20 (no reply) from send1 stop the upload, while -8 (bad command)
     * is posted to the error log and the command is skipped.
     */
    private void send(java.io.OutputStream out, String command) 
            throws SerialControlException {
        // Attempt "retries" number of times to send the data.
        int retries = state.retries;
        for (;;) {
            try {
                send1(out, command);
                break;
            }
            catch (SerialControlException e) {
                // Throw an error if no extra retries left.
                if (out != null || 0 >= retries) {
                    // Throw any serious errors, even now.
                    if (e.code <= -15) {
                        throw e;
                    }
                    // Log the message.
                    MuiSystem.theErrorLog.post(this, e);
                    break;
                }
                
                // Try again.
                retries--;
            }
        }
    }
    
    // Sends one command, either to the export stream or to the camera;
    // in the latter case the camera's reply is checked for an error.
    private void send1(java.io.OutputStream out, String command) 
            throws SerialControlException {
        // In export mode the command is written with its carriage return and no reply is awaited;
        // an IOException is rethrown as code -22.
        if (out != null) {
            // Send data across the stream.
            try {
                out.write(StringX.getLowBytes(command + "\r"));
            }
            catch (java.io.IOException e) {
                throw new SerialControlException(
                    -22, 
                    errorMessage(SerialControlException.mesgIO, e.getMessage()));
            }
        }
        else {
            // Empty the receive queue.
            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();
            
            // Send the string.
            String sOut = command + "\r";
            // A throttle of 0 sends at full speed; any other value is passed to xmtThrottled.
            if (state.throttle == 0) {
                rs232.xmt(StringX.getLowBytes(sOut));
            }
            else {
                rs232.xmtThrottled(StringX.getLowBytes(sOut), state.throttle);
            }
            logXmt(sOut);
            
            // Wait for the reply to arrive or time to expire.
            long lstart = System.currentTimeMillis();
            // Polls until the received data ends with CR LF ':' or state.timeout ms pass, sleeping
            // 5 ms for the first 100 ms and 25 ms after that. On timeout, whatever has arrived is
            // still checked below.
            while (lstart + state.timeout > System.currentTimeMillis()) {
                // Poll the port.
                rs232.rcvPollAndQueue();
                rs232.rcvMergeElements();
                
                // Break if a full reply has come in.
                if (rs232.rcvEndsWith(StringX.getLowBytes("\r\n:"))) {
                    break;
                }
                
                // Otherwise sleep.
                rs232.sleep(System.currentTimeMillis() - lstart < 100 
                    ? 5 : 25);
                if (pan_status != null) {
                    pan_status.tickle();
                }
            }
            rs232.rcvMergeElements();
            
            // Remove the reply from the queue.
            if (rs232.rcvQueueSize() == 0) {
                throw new SerialControlException(
                    -20,
                    errorMessage(SerialControlException.mesgNoResponse, command));
            }
            String sIn = new String(rs232.rcvQueueElementAt(0));
            logRcv(sIn);
            rs232.rcvQueueRemoveElementAt(0);
            
            // Convert to all one case.
            String sUpr = StringX.toNoSpace(sIn.toUpperCase());
            
            // Check for "BadCommand".
            if (sUpr.indexOf("BADCOMMAND") >= 0) {
                throw new SerialControlException(
                    -8,
                    errorMessage(SerialControlException.mesgNackBadUse, command));
            }
        }
    }
        
    /**
    Splits a reply into the pieces between delimiters.
    
    @param reply    return from the query
    @param delim    parsing delimiter
    @return         string array holding the pieces, in order
    */
    private String[] parseIntoLines(String reply, String delim) {
        // Example: "12\r\n34\r\n:" with delimiter "\r\n" gives ["12", "34", ":"]. A trailing
        // delimiter adds no empty piece, a leading one gives a first piece of "", and an empty
        // reply gives [""], so the result always has at least one element. The array grows by one
        // for each piece.
        String[] slines = new String[0];
        for (;;) {
            // Find the string before a linefeed, and the remainder of
            // the string.
            int ix = reply.indexOf(delim);
            String suse = "", snew = "";
            if (ix < 0) {
                suse = reply;
                snew = "";
            }
            else {
                suse = reply.substring(0, ix);
                snew = reply.substring(ix + delim.length());
            }
            
            // Add the string before the linefeed onto the end of the array.
            String[] sna = new String[slines.length + 1];
            System.arraycopy(slines, 0, sna, 0, slines.length);
            sna[sna.length - 1] = suse;
            slines = sna;
            
            // Or break because we're finished.
            reply = snew;
            if (reply.length() <= 0) {
                break;
            }
        }
        return slines;
    }
    /**
     * Pieces that do not parse as integers after trimming are dropped, so pieces "x", " 10", "32"
     * and ":" give [10, 32]. NumberFormatException is thrown only when fewer than expectedInts
     * values remain.
     */
    private int[] parseIntoInts(String v, String delim, int expectedInts) {
        // Attempt to parse the ints, one by one.
        String[] slines = parseIntoLines(v, delim);
        int[] vals = new int[0];
        for (int ii = 0; ii < slines.length; ii++) {
            // Parse one int.
            try {
                int val = Integer.parseInt(slines[ii].trim());
                
                // And add onto the end of the array.
                int[] va = new int[vals.length + 1];
                System.arraycopy(vals, 0, va, 0, vals.length);
                va[va.length - 1] = val;
                vals = va;
            }
            catch (NumberFormatException e) {
                // Keep going.
            }
        }
        if (vals.length < expectedInts) {
            throw new NumberFormatException();
        }
        return vals;
    }
    /**
     * id and sn are cleared first, so a reply that cannot be used leaves them empty rather than
     * stale. The id is the first line of the "?" reply that is neither empty nor "?" when spaces
     * are ignored, which can be the ':' line if nothing else came back. The serial number is the
     * first integer in the "s" reply.
     */
    protected void camDownloadID(CameraState stateRaw) 
            throws SerialControlException {
        ReticonYD5000State state = (ReticonYD5000State)stateRaw;
        state.id = "";
        state.sn = "";
        String responseAll = query("?");
        String[] lines = parseIntoLines(responseAll, "\r\n");
        for (int ii = 0; ii < lines.length; ii++) {
            if (lines[ii].length() == 0) {
                continue;
            }
            if (StringX.equalsIgnoreSpace(lines[ii], "?")) {
                continue;
            }
            state.id = lines[ii];
            break;
        }
        responseAll = query("s");
        try {
            int[] vals = parseIntoInts(responseAll, "\r\n", 1);
            String sn = Integer.toString(vals[0]);
            state.sn = sn;
        }
        catch (NumberFormatException e) {
        }
        super.camDownloadID(state);
    }
    /**
     * command is updated before each query so that a parse failure reports the query and reply
     * that failed, as code -15.
     */
    protected void camDownloadState(CameraState stateRaw) 
            throws SerialControlException {
        ReticonYD5000State state = (ReticonYD5000State)stateRaw;
        String command = "";
        String response = "";
        try {
            command = "d";
            response = query(command);
            int[] vals = parseIntoInts(response, "\r\n", 1);
            // The delay arrives as an unsigned byte; 5 stays 5, and 253 becomes 253 - 256 = -3.
            if (vals[0] < 128) {
                state.delay = vals[0];
            }
            else {
                state.delay = vals[0] - 256;
            }
            command = "r";
            response = query(command);
            vals = parseIntoInts(response, "\r\n", 2);
            // Each color reply gives the offset first and the gain second in device steps; for
            // example, [20, 40] gives offset 10.0 and gain 5.0.
            state.gain[0] = 0.125 * vals[1];
            state.offset[0] = 0.5 * vals[0];
            command = "g";
            response = query(command);
            vals = parseIntoInts(response, "\r\n", 2);
            state.gain[1] = 0.125 * vals[1];
            state.offset[1] = 0.5 * vals[0];
            command = "b";
            response = query(command);
            vals = parseIntoInts(response, "\r\n", 2);
            state.gain[2] = 0.125 * vals[1];
            state.offset[2] = 0.5 * vals[0];
        }
        catch (NumberFormatException e) {
            throw new SerialControlException(
                -15,
                errorMessage(SerialControlException.mesgBadResponse, command, response));
        }
        finally {
            // The finally block recomputes both gangs even when parsing failed partway, so they
            // match whichever per-color values were read.
            state.gaingang = DoubleX.setGangValuesAsMin(
                state.gaingang, state.gain, 0, 15.875, false);
            state.offsetgang = DoubleX.setGangValuesAsMin(
                state.offsetgang, state.offset, 0, 63.5, false);
        }
        super.camDownloadState(state);
    }

    /**
     * Unlike send, this always rethrows once state.retries extra attempts are used up; retries of
     * 2 means 3 tries in all.
     */
    private String query(String command) throws SerialControlException {
        // Attempt "retries" number of times to query the data.
        int retries = state.retries;
        for (;;) {
            try {
                return query1(command);
            }
            catch (SerialControlException e) {
                // Throw an error if no extra retries left.
                if (0 >= retries) {
                    throw e;
                }
                
                // Try again.
                retries--;
            }
        }
    }
    /**
     * Follows the same clear, send, wait and check steps as the port branch of send1, but returns
     * the raw reply text, including its line breaks, for parsing.
     */
    private String query1(String command) throws SerialControlException {
        // Empty the receive queue.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        
        // Send the string.
        String sOut = command + "\r";
        if (state.throttle == 0) {
            rs232.xmt(StringX.getLowBytes(sOut));
        }
        else {
            rs232.xmtThrottled(StringX.getLowBytes(sOut), state.throttle);
        }
        logXmt(sOut);
        
        // Wait for the reply to arrive or time to expire.
        long lstart = System.currentTimeMillis();
        while (lstart + state.timeout > System.currentTimeMillis()) {
            // Poll the port.
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            
            // Break if a full reply has come in.
            if (rs232.rcvEndsWith(StringX.getLowBytes("\r\n:"))) {
                break;
            }
            
            // Otherwise sleep.
            rs232.sleep(System.currentTimeMillis() - lstart < 100 
                ? 5 : 25);
            if (pan_status != null) {
                pan_status.tickle();
            }
        }
        rs232.rcvMergeElements();
        
        // Remove the old reply and return it to the user.
        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                -20,
                errorMessage(SerialControlException.mesgNoResponse, command));
        }
        String sIn = new String(rs232.rcvQueueElementAt(0));
        logRcv(sIn);
        rs232.rcvQueueRemoveElementAt(0);
        
        // Convert to all one case.
        String sUpr = StringX.toNoSpace(sIn.toUpperCase());
        
        // Check for "BadCommand".
        if (sUpr.indexOf("BADCOMMAND") >= 0) {
            throw new SerialControlException(
                -8,
                errorMessage(SerialControlException.mesgNackBadUse, command));
        }
        
        // Everything checked out.
        return sIn;
    }
    
    /**
     * Any event from a MuiInput first pulls widget values into state through the inherited
     * getMuiInput(source), then passes the event on to muiAction1.
     */
    public void muiAction(Object source, Object action, Object param) {
        if (source instanceof MuiInput) {
            getMuiInput(source);
        }
        super.muiAction1(source, action);
    }
    
    protected boolean camUploadDataStream(byte[] data) 
            throws SerialControlException {
        return false;
    }

    /**
     * Reads back command text in the format send1 exports, with commands separated by carriage
     * returns. "M1" and "M2" set the timing mode. Any line with a space must have an integer after
     * its first space, and its prefix picks the field: "RG 20" gives gain[0] = 2.5 and "BO 7"
     * gives offset[2] = 3.5. The delay is stored as written, with no 256 wrap.
     */
    protected boolean camDownloadDataStream(byte[] data, CameraState stateRaw) 
            throws SerialControlException {
        ReticonYD5000State state = (ReticonYD5000State)stateRaw;
        String sparse = new String(data);
        java.util.StringTokenizer tok = new java.util.StringTokenizer(sparse,
            "\r", false /*returnDelims*/);
        while (tok.hasMoreTokens()) {
            String cmdLine = tok.nextToken();
            try {
                if (cmdLine.startsWith("M1")) {
                    state.expmode = 'M';
                }
                if (cmdLine.startsWith("M2")) {
                    state.expmode = 'S';
                }
                // A line with a space but an unknown prefix is still parsed, and a non-integer
                // value throws code -14 naming that line.
                if (cmdLine.indexOf(' ') >= 0) {
                    String val = cmdLine.substring(cmdLine.indexOf(' ')).trim();
                    int ival = Integer.parseInt(val);
                    if (cmdLine.startsWith("RG")) {
                        state.gain[0] = 0.125 * ival;
                    }
                    if (cmdLine.startsWith("GG")) {
                        state.gain[1] = 0.125 * ival;
                    }
                    if (cmdLine.startsWith("BG")) {
                        state.gain[2] = 0.125 * ival;
                    }
                    if (cmdLine.startsWith("RO")) {
                        state.offset[0] = 0.5 * ival;
                    }
                    if (cmdLine.startsWith("GO")) {
                        state.offset[1] = 0.5 * ival;
                    }
                    if (cmdLine.startsWith("BO")) {
                        state.offset[2] = 0.5 * ival;
                    }
                    if (cmdLine.startsWith("D ")) {
                        state.delay = ival;
                    }
                }
            }
            catch (NumberFormatException e) {
                String rspns = cmdLine;
                throw new SerialControlException(
                    -14,
                    errorMessage(SerialControlException.mesgBadResponse,
                        "fmt", rspns));
            }
            finally {
                // Gangs are recomputed after every line, including one that throws, so state stays
                // consistent up to the failing command.
                state.gaingang = DoubleX.setGangValuesAsMin(
                    state.gaingang, state.gain, 0, 15.875, false);
                state.offsetgang = DoubleX.setGangValuesAsMin(
                    state.offsetgang, state.offset, 0, 63.5, false);
            }
        }
        return true;
    }

    /**
     * Returns early when the held state already equals newState, so setCameraState is called only
     * for a real change.
     */
    public void setState(ReticonYD5000State newState) {
        if (state.equals(newState)) {
            return;
        }
        newState.copy(newState, state);
        super.setCameraState(state);
    }
    /**
     * Hands out a clone rather than the held state object.
     */
    public ReticonYD5000State getState() {
        return (ReticonYD5000State)state.clone();
    }
    /**
     * Builds a fresh state whose per-color gain and offset are set to the widget lower limits;
     * other fields keep the defaults from ReticonYD5000State's constructor.
     */
    public ReticonYD5000State getMinState(ReticonYD5000State state0) {
        ReticonYD5000State state1 = new ReticonYD5000State();
        state1.gain[0] = state1.gain[1] = state1.gain[2] = 0;
        state1.offset[0] = state1.offset[1] = state1.offset[2] = 0;
        return state1;
    }
    /**
     * Per-color maximums match the widget constraints: gain 15.875 dB and offset 63.5.
     */
    public ReticonYD5000State getMaxState(ReticonYD5000State state0) {
        ReticonYD5000State state1 = new ReticonYD5000State();
        state1.gain[0] = state1.gain[1] = state1.gain[2] = 15.875;
        state1.offset[0] = state1.offset[1] = state1.offset[2] = 63.5;
        return state1;
    }
    /**
     * The smallest step for each color, 0.125 dB gain and 0.5 offset, which is also the unit
     * camUploadState divides by.
     */
    public ReticonYD5000State getAtomState(ReticonYD5000State state0) {
        ReticonYD5000State state1 = new ReticonYD5000State();
        state1.gain[0] = state1.gain[1] = state1.gain[2] = 0.125;
        state1.offset[0] = state1.offset[1] = state1.offset[2] = 0.5;
        return state1;
    }

}
