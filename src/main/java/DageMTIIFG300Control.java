/*
 * Drives a camera over RS-232 through a Swing panel of cards, with numeric and list inputs seeded
 * from a DageMTIIFG300State. It overrides hooks of CameraControlRS232, and each override finishes
 * by calling the base version. Together these hooks move values between the widgets, the state
 * object and the device. Uploads send one to three byte commands through xmt, which either writes
 * to a given stream or, on the live channel, sends byte by byte and waits for each echo.
 * Downloads, resets and closes go through query, which sends one byte and waits for a reply of a
 * set length. Both paths take their timeout and retry counts from the shared state object.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class DageMTIIFG300Control extends CameraControlRS232 {

    /*------------------------------------------------------------------------------------------*\
	** Interface Elements
	\*------------------------------------------------------------------------------------------*/

    MuiCard			card;

    /**
     * Each numeric input holds its own variable, seeded from the state passed to the constructor
     * and read back into a state by getMuiInput; gate time uses an int variable, the other three
     * doubles.
     */
    MuiNumInput		ni_gain, ni_blacklevel, ni_enhance, ni_gatetime;
    /**
     * Item values are character codes: 108, 112 and 116 are 'l', 'p' and 't' for output, and 99,
     * 115 and 120 are 'c', 's' and 'x' for gate mode, the same codes camUploadState and
     * camDownloadState use.
     */
    MuiListInput	lst_videooutput, lst_gatemode;
    MuiOnBtnInput	on_activate;
    /**
     * Pressing it sends camActivate directly from muiAction rather than through a state upload.
     */
    MuiButton		btn_activate;

    /*------------------------------------------------------------------------------------------*\
	** Constructors
	\*------------------------------------------------------------------------------------------*/

    public DageMTIIFG300Control (MuiInputee host, DageMTIIFG300State state, SerialControlParms rs232parms, String name, String title, String url, int flags) {
        super(host, state, name, rs232parms, 14527, "");
        // The fixed 9600 baud, 8 data bits and 'n' parity replace whatever the caller put in
        // rs232parms.
        rs232parms.baud = 9600; rs232parms.bits = 8;
        rs232parms.parity = 'n'; rs232parms.stopbits = 10; rs232parms.flow = 0;
        // These fields were changed after super() had already been given the object, so the port
        // picker gets the updated parms here.
        pck_rs232parm.setParms(rs232parms);

        MoiFrases frases = new MoiFrases(this.getClass());

        final String tip_ident = "Identification, as reported by the camera.";
        final String tip_stat = "Status, as reported by the camera.";
        final String tip_others = "See the Dage-MTI camera's manual for more information.";
        final String tip_default = "Adjustment of the camera's operating mode.";

        /* gain */

        ni_gain = new MuiNumInput (this, frases, "Gain", null,
                new RefDblVar(state.gain),
                new MoiConstraintDbl(-6, 12, 'i', 256),
                new MoiStrDbl(102, 2, MuiStyle.intWidth),
                new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
        // The -6 to 12 dB limits set above are the same end points camUploadState and
        // camDownloadState use to map gain onto 0 to 255.
        ni_gain.setUnits(frases, "dB");
        ni_gain.setTip(frases, tip_default + "  " + tip_others);

        /* black level */

        ni_blacklevel = new MuiNumInput (this, frases, "Black Level", null,
                new RefDblVar(state.blacklevel),
                new MoiConstraintDbl(-50, 50, 'i', 256),
                new MoiStrDbl(102, 2, MuiStyle.intWidth),
                new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
        // Black level is limited to -50 to 50 %, and the upload mapping runs backwards: +50 %
        // becomes register value 0 and -50 % becomes 255.
        ni_blacklevel.setUnits(frases, "%");
        ni_blacklevel.setTip(frases, tip_default + "  " + tip_others);

        /* video enhance */

        ni_enhance = new MuiNumInput (this, frases, "Enhance", null,
                new RefDblVar(state.enhance),
                new MoiConstraintDbl(0, 18),
                new MoiStrDbl(102, 2, MuiStyle.intWidth),
                new MoiIncDecDbl(1), MuiStyle.intWidth, -1069481984);
        // Enhance is limited to 0 to 18 dB, the span mapped onto 0 to 255 when uploading.
        ni_enhance.setUnits(frases, "dB");
        ni_enhance.setTip(frases, tip_default + "  " + tip_others);

        /* gate time */

        ni_gatetime = new MuiNumInput (this, frases, "Gate Time", null,
                new RefIntVar(state.gatetime),
                new MoiConstraintLong(1, 6400, 'i', 6400),
                new MoiStrLong(10),
                new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
        // Gate time runs from 1 to 6400 frames. Uploads split it as gatetime / 128 and gatetime %
        // 128, so 6400 is sent as 50 and 0.
        ni_gatetime.setUnits(frases, "Frames");
        ni_gatetime.setTip(frases, tip_default + "  " + tip_others);

        /* video output */

        lst_videooutput = new MuiListInput(this, new RefIntVar (state.videooutput), frases, "Video Output", MuiStyle.intWidth, true, 0);
        lst_videooutput.addItem(frases, "Live", 108);
        lst_videooutput.addItem(frases, "Process", 112);
        lst_videooutput.addItem(frases, "Test", 116);
        lst_videooutput.fixVar();
        lst_videooutput.setTip(frases, tip_default + "  " + tip_others);

        /* gate mode */

        lst_gatemode = new MuiListInput(this, new RefIntVar (state.gatemode), frases, "Gate Mode", MuiStyle.intWidth, true, 0);
        lst_gatemode.addItem(frases, "Continuous", 99);
        lst_gatemode.addItem(frases, "Single", 115);
        lst_gatemode.addItem(frases, "External", 120);
        lst_gatemode.fixVar();
        lst_gatemode.setTip(frases, tip_default + "  " + tip_others);

        /* activate */

        btn_activate = new MuiButton (this, frases, "Activate", MuiStyle.intWidth, 32768);
        btn_activate.setTip(frases, tip_default + "  " + tip_others);

        /* pull the initial values back from the inputs */

        getMuiInput (state, null);

        /*------------------------------------------------------------------------------------------*\
		** Panels
		\*------------------------------------------------------------------------------------------*/

        MuiPanel pan_rs232 = new MuiPanel(new GridBagLayout());
        // Communication card: the port, control mode, retries, logging and export widgets all come
        // from the base class. Each is placed on the next row (gridy -1, i.e. RELATIVE) and
        // right-aligned.
        AwtX.gridBagAdd (pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd (pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd (pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
        AwtX.gridBagAdd (pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd (pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

        // Wraps the hint text to 7/4 of an integer field's width, giving one label per wrapped
        // line.
        Frase[] fhints = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldSize(MuiStyle.intWidth * 7 / 4, MuiStyle.hintFont()).width, frases.fhint("Note: Assumes camera is IFG Host #1!"));
        // Only the first hint line gets vertical insets, separating the note from the controls
        // above; the remaining lines sit flush beneath it.
        for (int ii = 0; ii < fhints.length; ii++) AwtX.gridBagAdd(pan_rs232, 0, -1, 1, 1, GridBagConstraints.EAST, new MuiLabel(fhints[ii], MuiStyle.hintFont()), ii == 0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0,0,0,0));

        // Each numeric input is followed on the next row by its scroll pot, which fills the row
        // horizontally.
        MuiPanel pan_gain = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_blacklevel);
        AwtX.gridBagAdd (pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_blacklevel.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd (pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
        AwtX.gridBagAdd (pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd (pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gatetime);
        AwtX.gridBagAdd (pan_gain, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gatetime.getScrollPot(), new Insets(0, 0, 0, 0));

        MuiPanel pan_mode = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, ni_enhance);
        AwtX.gridBagAdd (pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_gatemode);
        AwtX.gridBagAdd (pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videooutput);
        // The activate button gets scaled vertical insets to set it apart from the list inputs.
        AwtX.gridBagAdd (pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, btn_activate, MuiStyle.getScaledVerticalInsets());

        // Save and load buttons may be null. The status card is only added below when at least one
        // exists, so this panel is never shown empty.
        MuiPanel pan_stat = new MuiPanel (new GridBagLayout());
        if (btn_save != null) AwtX.gridBagAdd (pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        if (btn_load != null) AwtX.gridBagAdd (pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

        /*------------------------------------------------------------------------------------------*\
		** Card
		\*------------------------------------------------------------------------------------------*/

        card = new MuiCard (589824);
        // Card names such as "Port" and "Gain" are the ones showAndTell compares against and
        // selects.
        card.addCard(frases, "Port", "CamPort", pan_rs232, "Communication");
        card.addCard(frases, "Gain", "CamGain", pan_gain, "Gain & Offset");
        card.addCard(frases, "Mode", "CamMode", pan_mode, "Timing & Mode");
        if (btn_save != null || btn_load != null) card.addCard(frases, "Stat", "CamStat", pan_stat, "Status");

        /*------------------------------------------------------------------------------------------*\
		** Layout
		\*------------------------------------------------------------------------------------------*/

        this.swingSetLayout (new BorderLayout());
        this.swingAdd (BorderLayout.CENTER, card);
        // pan_status comes from the base class; the wait loops in xmt1 and query1 tickle it while
        // polling.
        this.swingAdd (BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

        // Passing NOSHOWANDTELL in flags skips opening the port here, leaving showAndTell to be
        // called later.
        if ((flags & NOSHOWANDTELL) == 0) this.showAndTell();
    }

    /**
     * Sets the enabled states, then opens the port. If the channel is then open or offline and the
     * Port card is still showing, the view moves to the Gain card. An IllegalArgumentException
     * from the card calls is ignored.
     */
    public void showAndTell() {
        this.setMuiDisable(state);
        this.rs232open(true);
        try { if (this.isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Gain"); } catch (IllegalArgumentException exception) {}		// non-critical
    }

    /*------------------------------------------------------------------------------------------*\
	** Framework
	\*------------------------------------------------------------------------------------------*/

    protected void harvestCameraSettings (RefString rs, Object[] params) {
        // Calls snapSettings on each card component from index 1 upward. The otherwise endless
        // loop ends only when getCardComponent throws IllegalArgumentException past the last card.
        try { for (int ii = 1; true; ii++) snapSettings (rs, params, card.getCardComponent(ii)); }
        catch (IllegalArgumentException exception) {}
    }

    protected void setMuiDisable (CameraState state) {
        DageMTIIFG300State	substate = (DageMTIIFG300State)state;
        boolean	flag_connection = this.isChannelOpenOrOffline();
        boolean	flag_connected = this.isChannelOpen();

        // Every camera input needs a channel that is open or offline. Gate time and Activate are
        // also disabled while gate mode is 120, the 'x' code for External.
        ni_gatetime.setActive((flag_connection && (substate.gatemode != 120)), 0);
        ni_gain.setActive(flag_connection, 0);
        ni_blacklevel.setActive(flag_connection, 0);
        ni_enhance.setActive(flag_connection, 0);
        lst_videooutput.setActive(flag_connection, 0);
        lst_gatemode.setActive(flag_connection, 0);
        btn_activate.setActive((flag_connection && (substate.gatemode != 120)), 0);

        super.setMuiDisable(substate);
    }

    protected void getMuiInput (CameraState state, Object source) {
        DageMTIIFG300State substate = (DageMTIIFG300State)state;
        // Copies the widgets' current values into the state. Each numeric variable is cast to
        // RefDbl or RefInt to match the variable it was built with, so changing that pairing
        // breaks the cast.
        substate.videooutput = lst_videooutput.getTheVar().get();
        substate.gatemode = lst_gatemode.getTheVar().get();
        substate.gain = ((RefDbl)ni_gain.getTheVar()).get();
        substate.blacklevel = ((RefDbl)ni_blacklevel.getTheVar()).get();
        substate.enhance = ((RefDbl)ni_enhance.getTheVar()).get();
        substate.gatetime = ((RefInt)ni_gatetime.getTheVar()).get();
        super.getMuiInput(substate, source);
    }

    protected void setMuiInput (CameraState state) {
        DageMTIIFG300State	substate = (DageMTIIFG300State)state;
        // Reverse of getMuiInput: pushes state values into the widgets before the base class
        // updates its own inputs.
        ni_gatetime.updateVar (substate.gatetime);
        ni_gain.updateVar (substate.gain);
        ni_blacklevel.updateVar (substate.blacklevel);
        ni_enhance.updateVar (substate.enhance);
        lst_videooutput.updateVar(substate.videooutput);
        lst_gatemode.updateVar(substate.gatemode);
        super.setMuiInput(substate);
    }

    protected void setStateConstraints (Object source, CameraState state) {
        // Adds no constraints of its own; the cast only requires state to be a DageMTIIFG300State.
        super.setStateConstraints(source, (DageMTIIFG300State)state);
    }

    /*------------------------------------------------------------------------------------------*\
	** Control
	\*------------------------------------------------------------------------------------------*/

    /** Reset the camera, then let the base class do its reset. */

    protected void camReset (boolean hard) throws SerialControlException {
        // Sends camReset and waits for a 10-byte reply. Any failure, including running out of
        // retries, is swallowed so the base reset always runs.
        try { query(camReset, 10); } catch (SerialControlException s) {}
        super.camReset(hard);
    }

    public void dispose() {
        // camNoProg is only sent while the channel is open. Its 1-byte reply is awaited, but
        // errors are ignored so disposal continues.
        if (this.isChannelOpen()) try { query(camNoProg, 1); } catch (SerialControlException s) {}
        super.dispose();
    }

    protected void camClose(OutputStream rs232out, CameraState state, boolean reset) throws SerialControlException {
        DageMTIIFG300State	substate = (DageMTIIFG300State)state;
        // query ignores rs232out and always talks to the live channel. Failures are ignored so the
        // base close still runs.
        try { query(camNoProg, 1); } catch (SerialControlException s) {}
        super.camClose(rs232out, substate, reset);
    }

    /** Send the specified state to the camera. */

    protected int camUploadState (OutputStream rs232out, CameraState sstate, CameraState cstate) throws SerialControlException {
        // With constraints null every setting is sent. Otherwise only fields that differ from
        // constraints are sent, in the order gain, black level, enhance, output, gate.
        DageMTIIFG300State	state = (DageMTIIFG300State)sstate;
        DageMTIIFG300State	constraints = (DageMTIIFG300State)cstate;

        /*------------------------------------------------------------------------------------------*\
		** Anything that changed?
		\*------------------------------------------------------------------------------------------*/

        /* gain, -6 to +12 dB mapped onto 0 to 255 */

        if ((constraints == null) || (state.gain != constraints.gain)) {
            // The 0 to 255 value is sent in two parts: its top two bits are added to the command
            // byte and its low six bits form the parameter. For 12 dB the value is 255, sent as
            // camGain + 3 with parameter 63; camGain + 3 stays below camBlack, so the ranges never
            // overlap.
            int gain = IntX.round(MathX.interpolateYtoX(state.gain, 0, 255, -6, 12));		// in dB
            xmt(rs232out, camGain + gain / 64, gain % 64, -1);
        }

        /* black level, +50 to -50 % mapped onto 0 to 255 */

        if ((constraints == null) || (state.blacklevel != constraints.blacklevel)) {
            // The mapping is reversed: -50 % gives 255, sent as camBlack + 3 and 63, and +50 %
            // gives 0, sent as camBlack and 0.
            int blacklevel = IntX.round(MathX.interpolateYtoX(state.blacklevel, 0, 255, 50, -50));	// in % (and backwards)
            xmt(rs232out, camBlack + blacklevel / 64, blacklevel % 64, -1);
        }

        /* video enhancement, 0 to +18 dB mapped onto 0 to 255 */

        if ((constraints == null) || (state.enhance != constraints.enhance)) {
            // 18 dB gives 255, sent as camEnhance + 3 and 63, using the same split as gain.
            int	enhance = IntX.round(MathX.interpolateYtoX(state.enhance, 0, 255, 0, 18));		// in dB
            xmt(rs232out, camEnhance + enhance / 64, enhance % 64, -1);
        }

        /* destination */

        if ((constraints == null) || (state.videooutput != constraints.videooutput)) {
            // Any value other than 'l' or 'p' falls through to camTest.
            if (state.videooutput == 'l') xmt(rs232out, camLive, -1, -1);
            else if (state.videooutput == 'p') xmt(rs232out, camProcess, -1, -1);
            else xmt(rs232out, camTest, -1, -1);
        }

        /* gate */

        if ((constraints == null) || (state.gatemode != constraints.gatemode) || (state.gatetime != constraints.gatetime)) {
            // Gate time is sent whenever either gate field changes, and always before the mode
            // command. It is split into a quotient and remainder of 128, so 10 frames goes as 0
            // and 10. Any mode other than 'c' or 's' sends camExt.
            xmt(rs232out, camGatemode, state.gatetime / 128, state.gatetime % 128);
            if (state.gatemode == 'c') xmt(rs232out, camCont, -1, -1);
            else if (state.gatemode == 's') xmt(rs232out, camSingle, -1, -1);
            else xmt(rs232out, camExt, -1, -1);
        }

        return super.camUploadState(rs232out, state, constraints);
    }

    /** Send a command. */

    private void xmt (OutputStream rs232out, int command, int parm0, int parm1) throws SerialControlException {
        // Retries come from state.retries and are only spent on the live channel, i.e. when
        // rs232out is null. Once they run out, or when writing to a stream, codes of -15 or lower
        // are rethrown; this covers the -15, -20 and -22 thrown in this class. Higher codes are
        // posted to the error log and the command is dropped.
        int	retries = state.retries;
        do
            try { xmt1(rs232out, command, parm0, parm1); return; }
            catch (SerialControlException exception) {
                if ((rs232out == null) && (retries > 0)) retries--;		// retries only on the live channel
                else if (exception.code <= -15) throw exception;
                else { MuiSystem.theErrorLog.post(this, exception); return; }
            }
        while (true);
    }

    private void xmt1 (OutputStream rs232out, int command, int parm0, int parm1) throws SerialControlException {
        // The message is 1 byte plus one per non-negative parameter, so -1 marks a parameter as
        // absent. parm1 is written to msg[2], so a caller passing parm1 must also pass parm0.
        int	cnt = 1 + (parm0 >= 0 ? 1 : 0) + (parm1 >= 0 ? 1 : 0);
        byte[] msg = new byte[cnt];
        msg[0] = (byte)command;
        if (parm0 >= 0) msg[1] = (byte)parm0;
        if (parm1 >= 0) msg[2] = (byte)parm1;

        // With an output stream the whole message is written at once and no reply is read. An
        // IOException becomes code -22.
        if (rs232out != null) try { rs232out.write(msg); return; }
        catch (IOException exception) { throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, exception.getMessage())); }

        /* send byte by byte, waiting for each echo */

        for (int ii = 0; ii < msg.length; ii++) {
            // On the live channel, stale input is drained and each byte is sent alone. The loop
            // then waits up to state.timeout ms for an echo, or for two bytes of data after the
            // third byte.
            byte[]	cmsg = new byte[] {msg[ii]};
            long		start;

            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(cmsg);
            logXmt(cmsg);

            for (start = System.currentTimeMillis(); (start + state.timeout) > System.currentTimeMillis(); ) {
                rs232.rcvPollAndQueue();
                rs232.rcvMergeElements();
                if (rs232.rcvHasData() >= 1 + (ii == 2 ? 1 : 0)) break;
                // Polls every 10 ms for the first 100 ms, then every 25 ms.
                rs232.sleep(((System.currentTimeMillis() - start) < 100) ? 10 : 25);
                if (pan_status != null) pan_status.tickle();
            }

            rs232.rcvMergeElements();
            // Only the presence of a reply is checked, not its content. The first queued element
            // is logged and removed before the next byte is sent.
            if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage (SerialControlException.mesgNoResponse, msg));
            logRcv(rs232.rcvQueueElementAt(0));
            rs232.rcvQueueRemoveElementAt(0);
        }
    }

    /** Read the camera's settings into the specified state. */

    protected void camDownloadState (CameraState sstate) throws SerialControlException {
        DageMTIIFG300State state = (DageMTIIFG300State)sstate;
        // query1 rejects replies shorter than 10 bytes. Bytes 0 to 2 carry gain, black level and
        // enhance on the 0 to 255 scale and are mapped back with the upload's end points, so 255
        // reads as 12 dB, -50 % and 18 dB.
        byte[] response = query(camDownload, 10);

        state.gain = MathX.interpolateXtoY(response[0] & 255, 0, 255, -6, 12);															// in dB
        state.blacklevel = MathX.interpolateXtoY(response[1] & 255, 0, 255, 50, -50);																// in %
        state.enhance = MathX.interpolateXtoY(response[2] & 255, 0, 255, 0, 18);																	// in dB

        // Bits 2 and 3 of byte 7 select the output; the value 12 matches no case and leaves
        // videooutput unchanged.
        switch (response[7] & 12) {
            case 0: state.videooutput = 't'; break;
            case 4: state.videooutput = 'l'; break;
            case 8: state.videooutput = 'p'; break;
        }

        // Bits 3 and 4 of byte 6 give the gate mode; the value 24 matches no case and leaves
        // gatemode unchanged.
        switch (response[6] & 24) {
            case 0: state.gatemode = 'c'; break;
            case 8: state.gatemode = 's'; break;
            case 16: state.gatemode = 'x'; break;
        }

        // Bit 6 of the same byte is the activate flag.
        switch (response[6] & 64) {
            case 0: state.activate = 0; break;
            case 64: state.activate = 1; break;
        }

        // Gate time comes back as a big-endian 16-bit value in bytes 4 and 5, unlike the split by
        // 128 used to send it. For example, bytes 0x19 and 0x00 read as 6400.
        state.gatetime = ((response[4] & 255) << 8) | (response[5] & 255);

        super.camDownloadState(state);
    }

    /** Send a query to the camera. */

    private byte[] query (int cmd, int rcvlength) throws SerialControlException {
        // Any failure is retried up to state.retries more times, so the default of 2 allows three
        // attempts; the last exception is rethrown.
        int	retries = state.retries;
        do
            try { return query1(cmd, rcvlength); }
            catch (SerialControlException exception) { if (retries > 0) retries--; else throw exception; }
        while (true);
    }

    private byte[] query1 (int cmd, int rcvlength) throws SerialControlException {
        // Sends one command byte after clearing the receive queue, waits until rcvlength bytes are
        // buffered or state.timeout ms pass, then returns the first queued reply. No reply gives
        // code -20; a shorter reply gives -15.
        byte[] cmsg = new byte[] {(byte)cmd};
        long	start;

        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(cmsg);
        logXmt(cmsg);

        for (start = System.currentTimeMillis(); (start + state.timeout) > System.currentTimeMillis(); ) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvHasData() >= rcvlength) break;
            rs232.sleep(((System.currentTimeMillis() - start) < 100) ? 10 : 25);
            if (pan_status != null) pan_status.tickle();
        }

        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmsg));

        byte[] response = rs232.rcvQueueElementAt(0);
        logRcv(response);
        rs232.rcvQueueRemoveElementAt(0);

        if (response.length < rcvlength) throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmsg, response));

        return response;
    }

    /*------------------------------------------------------------------------------------------*\
	** Events
	\*------------------------------------------------------------------------------------------*/

    public void muiAction (Object source, Object parm1, Object parm2) {

        /*------------------------------------------------------------------------------------------*\
		** Camera stuff
		\*------------------------------------------------------------------------------------------*/

        if (source.equals(btn_activate)) {
            // Activate goes straight to the live channel with no retries, and failures are
            // dropped. Returning here keeps the press out of base class handling.
            try { xmt1(null, camActivate, -1, -1); }
            catch (SerialControlException exception) {}
            return;
        }

        /*------------------------------------------------------------------------------------------*\
		** Base class stuff
		\*------------------------------------------------------------------------------------------*/

        if (source instanceof MuiInput) getMuiInput(source);
        // Any input change first updates the state from that widget, then the base class handles
        // the event.
        super.muiAction1(source, parm1);
    }

    /*------------------------------------------------------------------------------------------*\
	** Exports
	\*------------------------------------------------------------------------------------------*/

    public void setState(DageMTIIFG300State state) {
        // Does nothing if the new state equals the current one. Otherwise it copies the fields
        // into this control's own state object rather than keeping the caller's, then hands that
        // object to the base class.
        if (this.state.equals(state)) return;
        state.copy(state, this.state);
        super.setCameraState(this.state);
    }

    public DageMTIIFG300State getState() {
        // Returns a clone rather than the live state object.
        return (DageMTIIFG300State)state.clone();
    }

    /*------------------------------------------------------------------------------------------*\
	** Constants
	\*------------------------------------------------------------------------------------------*/

    private static final int	camExt = 0x5A;
    /**
     * Commands sent with no parameter bytes.
     */
    private static final int	camSingle = 0x59;
    private static final int	camCont = 0x58;
    private static final int	camLive = 0x5B;
    private static final int	camProcess = 0x5C;
    private static final int	camTest = 0x5D;
    private static final int	camActivate = 0x5E;
    private static final int	camNoProg = 0xBF;

    /**
     * Base bytes for two-part values: the upload adds value / 64 (0 to 3) to camGain, camBlack and
     * camEnhance. Their spacing of 4 keeps those codes apart.
     */
    private static final int	camGain = 0x40;
    private static final int	camBlack = 0x44;
    private static final int	camEnhance = 0x48;
    private static final int	camGatemode = 0x50;

    /**
     * Both are sent through query, which expects a 10-byte reply for each.
     */
    private static final int	camReset = 0xD9;
    private static final int	camDownload = 0xD8;
}
