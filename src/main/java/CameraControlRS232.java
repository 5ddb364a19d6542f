/*
 * Runs a camera control panel over a serial link: it holds a SerialControl (the one passed in, or
 * a new RS232SerialControl), an optional port-parameter panel, and four numeric inputs (timeout,
 * retries, pause, throttle) whose values are copied into the shared CameraState. When the port
 * panel fires an action, rs232search reads its parameters and then closes the link, opens one
 * port, or tries each listed port in turn. Opening always closes the link first, drops deltastate
 * and refreshes the UI limits, then hands off to the base class to read the camera state. Many
 * link-touching methods synchronize on the panel, and every error message is prefixed with the
 * camera title and, where known, the port name.
 */
import java.io.OutputStream;

class CameraControlRS232 extends CameraControlPanel {
    /**
     * The serial link, set once in the constructor to the supplied link or a new
     * RS232SerialControl.
     */
    protected SerialControl rs232;
    /**
     * Stays null when the panel is built with otherPortFlags -1. setMuiDisable checks for that,
     * but closeChannel, baudChannel, rs232search, rs232open and getRS232Parms read it directly, so
     * they expect the panel to exist.
     */
    protected RS232ParmPanel pck_rs232parm;
    /**
     * Translated text that rs232search posts when no listed port opens.
     */
    protected String mesgCantFind;
    protected MuiNumInput ni_timeout;
    protected MuiNumInput ni_retries;
    protected MuiNumInput ni_pause;
    protected MuiNumInput ni_throttle;

    /**
     * Delegates with a null link, so a new RS232SerialControl is created.
     */
    public CameraControlRS232(MuiInputee notifee, CameraState initstate, String cameraSystem,
                            SerialControlParms parms, int otherPortFlags, String baseName) {
        this(notifee, initstate, cameraSystem, parms, otherPortFlags, baseName, null);
    }

    /**
     * A non-null rs232_mock replaces the real serial link, so the panel can run against any
     * SerialControl.
     */
    public CameraControlRS232(MuiInputee notifee, CameraState initstate, String cameraSystem,
                            SerialControlParms parms, int otherPortFlags, String baseName,
                            SerialControl rs232_mock) {
        super(notifee, initstate, cameraSystem, baseName, parms.guiLabel(), parms.guiScriptLabel());
        if (rs232_mock != null) {
            rs232 = rs232_mock;
        } else {
            rs232 = new RS232SerialControl();
        }
        // Refreshes the port list held in parms before the parameter panel is built from them.
        parms.updatePortList(false);
        // -1 means no port configuration panel
        if (otherPortFlags != -1) {
            pck_rs232parm = new RS232ParmPanel(this, parms, otherPortFlags | 0x200);
        }
        MoiFrases icanWrite = new MoiFrases(this.getClass());
        mesgCantFind = icanWrite.error("Can't find on any serial port.");
        // Timeout is a double bound to initstate.timeout, limited to 1 through 60000 and stepped
        // by 1.
        ni_timeout = new MuiNumInput(this, icanWrite,
                                     parms.guiLabel() + " Timeout",
                                     parms.guiScriptLabel() + " Timeout",
                                     new RefDblVar(initstate.timeout),
                                     new MoiConstraintDblTime(1.0, 60000.0),
                                     new MoiStrDblTime(102, 3, MuiStyle.intWidth,
                                                       1.0, 6, 4, 2),
                                     new MoiIncDecDbl(1.0),
                                     MuiStyle.intWidth,
                                     4259840);
        // Retries is an integer limited to 0 through 100, stepped by 1.
        ni_retries = new MuiNumInput(this, icanWrite,
                                     parms.guiLabel() + " Retries",
                                     parms.guiScriptLabel() + " Retries",
                                     new RefIntVar(initstate.retries),
                                     new MoiConstraintLong(0L, 100L),
                                     new MoiStrLong(10),
                                     new MoiIncDecLong(1L),
                                     MuiStyle.intWidth,
                                     4259840);
        // Pause is limited to 0 through 5000 and stepped by 0.1, though getMyMuiInput stores it in
        // the state as an int.
        ni_pause = new MuiNumInput(this, icanWrite,
                                   parms.guiLabel() + " Pause",
                                   parms.guiScriptLabel() + " Pause",
                                   new RefDblVar(initstate.pause),
                                   new MoiConstraintDblTime(0.0, 5000.0),
                                   new MoiStrDblTime(102, 3, MuiStyle.intWidth,
                                                     1.0, 6, 4, 2),
                                   new MoiIncDecDbl(0.1),
                                   MuiStyle.intWidth,
                                   4259840);
        // Throttle is limited to 0 through 1000000 and shown with units of cps; the tip text says
        // 0 means no delay between characters.
        ni_throttle = new MuiNumInput(this, icanWrite,
                                      parms.guiLabel() + " Throttle",
                                      parms.guiScriptLabel() + " Throttle",
                                      new RefIntVar(initstate.throttle),
                                      new MoiConstraintLong(0L, 1000000L),
                                      new MoiStrLong(10),
                                      new MoiIncDecLong(1L),
                                      MuiStyle.intWidth,
                                      4259840);
        ni_throttle.setUnits(icanWrite, "cps");
        // Writes the four widget values back into initstate so the state matches what the inputs
        // hold.
        getMyMuiInput(initstate, null);
        // default for tips
        setTipsUsingNoun("camera");
    }

    /**
     * Sets the tips of the four serial inputs using the noun n, then lets the base class set its
     * own tips. Each input is null-checked, so this can run before an input exists.
     */
    protected void setTipsUsingNoun(String n) {
        MoiFrases i18n = new MoiFrases(this.getClass());
        if (ni_timeout != null) {
            ni_timeout.setTip(i18n,
                              // serial port device, eg. camera
                              "The minimum period of time to wait for a response from the " + n +
                              " before concluding that a command failed.");
        }
        if (ni_retries != null) {
            ni_retries.setTip(i18n,
                              // serial port device, eg. camera
                              "The number of times a failed " + n + " command should be retried.");
        }
        if (ni_pause != null) {
            ni_pause.setTip(i18n,
                            // serial port device, eg. camera
                            "The minimum period of time to wait after issuing one command before issuing another " + n +
                            " command.");
        }
        if (ni_throttle != null) {
            ni_throttle.setTip(i18n,
                              // serial port device, eg. projector, trakball
                              "If not 0, insert delay between characters so that the burst data rate isn't faster" +
                              " than 'throttle'. Typically used with a " + n +
                              " that expects commands to be typed interactively, at a typist's speed.");
        }
        super.setTipsUsingNoun(n);
    }

    /**
     * Closes the camera state only when the link is open. A SerialControlException is logged, not
     * thrown, so the link is still destructed and base disposal still runs.
     */
    public void dispose() {
        synchronized (this) {
            if (isChannelOpen()) {
                try {
                    camClose(null, state, true);
                } catch (SerialControlException ex) {
                    MuiSystem.theErrorLog.post(this, ex);
                }
            }
        }
        synchronized (this) {
            if (rs232 != null) {
                rs232.destruct();
            }
        }
        super.dispose();
    }

    /**
     * Destructs the link when the object is collected, even if dispose already did so.
     */
    protected void finalize() throws Throwable {
        if (rs232 != null) {
            rs232.destruct();
        }
        super.finalize();
    }

    public boolean isChannelOpen() {
        return rs232.isOpen();
    }

    /**
     * Offline mode counts as open here, so muiAction1 shows CONNECTED for an offline camera.
     */
    public boolean isChannelOpenOrOffline() {
        return rs232.isOpen() || state.ctrlmode == CameraState.OFFLINE;
    }

    public boolean isChannelOffline() {
        return state.ctrlmode == CameraState.OFFLINE;
    }

    /**
     * Closes in base-then-link order, then sets the panel's open field to 0 so the panel shows the
     * port as closed, and drops deltastate.
     */
    public synchronized void closeChannel() {
        super.closeChannel();

        rs232.close();

        SerialControlParms rsp = pck_rs232parm.getParms();
        rsp.open = 0;
        pck_rs232parm.setParms(rsp);

        deltastate = null;
    }

    public synchronized void openChannel() {
        rs232open(true);
    }

    /**
     * Reopens the same port at a new baud rate and writes that rate into the panel first. On
     * failure it logs error -21 and runs the base close. On success it does not call
     * openCameraState, unlike rs232open.
     */
    public synchronized void baudChannel(int baud) {
        rs232.close();

        SerialControlParms rsp = pck_rs232parm.getParms();
        rsp.baud = baud;
        pck_rs232parm.setParms(rsp);

        boolean isOpen = rs232.open(rsp);
        if (!isOpen) {
            MuiSystem.theErrorLog.post(this,
                    new SerialControlException(-21,
                    StringX.format(SerialControlException.mesgNoPort, rsp.portName())));
            deltastate = null;
            super.closeChannel();
            return;
        }
    }

    /**
     * Adds the port name and xTcs in front of the message unless the format is the very mesgIO
     * object (compared by reference) or the port name is empty. For example, with port "COM1" and
     * mesgNoPort, the result is "COM1" + xTcs + mesgCameraTitle + xTcs + the formatted text.
     */
    private String errorMessage1(String format, String arg1, String arg2, String arg3) {
        String s = "";
        if (format != SerialControlException.mesgIO && rs232.portName().length() > 0) {
            s = rs232.portName() + xTcs;
        }
        return s + mesgCameraTitle + xTcs + StringX.format(format, arg1, arg2, arg3);
    }

    /**
     * In these overloads, string arguments pass through formatCtrl and byte arrays through
     * IntX.toUpperCaseHexSlashes, while a null argument stays null.
     */
    public String errorMessage(String format, String arg1, String arg2) {
        return errorMessage1(format, arg1 != null ? formatCtrl(arg1) : null, arg2 != null ? formatCtrl(arg2) : null, null);
    }

    /**
     * arg3 is joined to the first argument in parentheses; for example, arg1 "AB" and arg3 "x"
     * give formatCtrl("AB") + " (x) ".
     */
    public String errorMessage(String format, String arg1, String arg2, String arg3) {
        return errorMessage1(format, (arg1 != null ? formatCtrl(arg1) : null) + (arg3 != null ? " (" + arg3 + ") " : ""), arg2 != null ? formatCtrl(arg2) : null, null);
    }

    /**
     * Same as the string form with arg3, but the first two arguments are shown as hex.
     */
    public String errorMessage(String format, byte[] arg1, byte[] arg2, String arg3) {
        return errorMessage1(format, (arg1 != null ? IntX.toUpperCaseHexSlashes(arg1) : null) + (arg3 != null ? " (" + arg3 + ") " : ""), arg2 != null ? IntX.toUpperCaseHexSlashes(arg2) : null, null);
    }

    public String errorMessage(String format, byte[] arg1, byte[] arg2) {
        return errorMessage1(format, arg1 != null ? IntX.toUpperCaseHexSlashes(arg1) : null, arg2 != null ? IntX.toUpperCaseHexSlashes(arg2) : null, null);
    }

    public String errorMessage(String format, byte[] arg1, byte[] arg2, byte[] arg3) {
        return errorMessage1(format, arg1 != null ? IntX.toUpperCaseHexSlashes(arg1) : null, arg2 != null ? IntX.toUpperCaseHexSlashes(arg2) : null, arg3 != null ? IntX.toUpperCaseHexSlashes(arg3) : null);
    }

    /**
     * The second format argument is the empty string, not null.
     */
    public String errorMessage(String format, byte[] arg1) {
        return errorMessage1(format, arg1 != null ? IntX.toUpperCaseHexSlashes(arg1) : null, "", null);
    }

    public String errorMessage(String format, String arg1, byte[] arg2) {
        return errorMessage1(format, arg1 != null ? formatCtrl(arg1) : null, arg2 != null ? IntX.toUpperCaseHexSlashes(arg2) : null, null);
    }

    public String errorMessage(String format) {
        return errorMessage1(format, "", "", null);
    }

    public String errorMessage(String format, String arg1) {
        return errorMessage1(format, arg1 != null ? formatCtrl(arg1) : null, "", null);
    }

    /**
     * Copies input-widget values into state before dispatching, so the handlers below see current
     * values.
     */
    public void muiAction(Object source, Object info, Object arg) {
        if (source instanceof MuiInput) {
            getMuiInput(source);
        }
        muiAction1(source, info);
    }

    /**
     * A port-panel action is handled fully here and returns without calling the base class. Any
     * other source falls through to the base handler, after the offline handling for the
     * control-mode list.
     */
    public void muiAction1(Object source, Object info) {
        if (source.equals(pck_rs232parm)) {
            try {
                if (pan_status != null) {
                    pan_status.setState(pan_status.CONNECTING);
                }
                rs232search();
            } finally {
                // Runs in finally, so the status never stays CONNECTING even if the search throws.
                if (isChannelOpenOrOffline()) {
                    if (pan_status != null) {
                        pan_status.setState(pan_status.CONNECTED);
                    }
                } else {
                    if (pan_status != null) {
                        pan_status.setState(pan_status.UNCONNECTED);
                    }
                }
            }
            setMuiDisable(state);
            if (notifee != null) {
                notifee.muiAction(this, state, null);
            }
            return;
        } else if (source.equals(lst_ctrlmode)) {
            // Switching to offline closes the channel, runs the offline init, and rebuilds
            // configuration, limits and enabling for the new mode.
            synchronized (this) {
                if (state.ctrlmode == CameraState.OFFLINE) {
            		if (isChannelOpenOrOffline()) {
                		closeChannel();
                	}
                    camInitOffline(state);
                    setMuiConfiguration(state, false);
                    setMuiConstraints(null, state);
                    setMuiDisable(state);
                } else {
                    setMuiDisable(state);
                }
            }
        }
        // everything is then handled by the base class as well
        super.muiAction1(source, info);
    }

    /**
     * Acts on the panel's open value: 0 closes, a positive value opens the chosen port and reports
     * errors, and -1 scans every listed port. Any other negative value does nothing.
     */
    synchronized void rs232search() {

        SerialControlParms rsp = pck_rs232parm.getParms();

        if (rsp.open == 0) {
            closeChannel();

        } else if (rsp.open > 0) {
                    rs232open(rsp, true);

                    // A failed open is written back as open 0 so the panel does not show a port
                    // that isn't open.
                    if (!rs232.isOpen()) {
                        rsp.open = 0;
                        pck_rs232parm.setParms(rsp);
                    }

        } else if (rsp.open == -1) {
            // try every port until one opens
            String[] ports = rsp.guiPorts(false);
            // Each candidate is stored in the panel as port with open 1 and tried without
            // reporting errors. The loop stops at the first port that opens, leaving it selected.
            for (int i = 0; i < ports.length; i++) {
                rsp.port = ports[i];
                rsp.open = 1;
                pck_rs232parm.setParms(rsp);

                rs232open(rsp, false);
                if (rs232.isOpen()) {
                    break;
                }
            }
            // If no port opened, the panel is reset to the default port with open 0, and a single
            // error is posted instead of one per port.
            if (!rs232.isOpen()) {
                rsp.open = 0;
                rsp.port = rsp.guiDefaultPort();
                pck_rs232parm.setParms(rsp);

                MuiSystem.theErrorLog.postError(this, new Frase(mesgCameraTitle + xTcs + mesgCantFind));
            }
        }
    }

    /**
     * Opens with the panel's current parameters and marks the panel closed if the open fails.
     */
    synchronized void rs232open(boolean reportErrors) {
        SerialControlParms rsp = pck_rs232parm.getParms();
        rs232open(rsp, reportErrors);
        if (!rs232.isOpen()) {
            rsp.open = 0;
            pck_rs232parm.setParms(rsp);
        }
    }

    synchronized void rs232open(SerialControlParms rsp) {
        rs232open(rsp, true);
    }

    /**
     * Closes any open link and clears deltastate before opening, and refreshes constraints and
     * enabling while closed. The base class reads the camera state only if the port opens; with
     * reportErrors false a failure is silent.
     */
    synchronized void rs232open(SerialControlParms rsp, boolean reportErrors) {
        rs232.close();
        deltastate = null;
        setMuiConstraints(null, state);
        setMuiDisable(state);

        boolean isOpen = rs232.open(rsp);
        if (!isOpen) {
            if (reportErrors) {
                MuiSystem.theErrorLog.post(this,
                        new SerialControlException(-21,
                        StringX.format(SerialControlException.mesgNoPort, rs232.portName())));
            }
            return;
        }

        super.openCameraState(reportErrors);
    }

    protected void setMuiConstraints(Object source, CameraState state) {
        super.setMuiConstraints(source, state);
    }

    protected void setMuiConfiguration(CameraState state, boolean full) {
        super.setMuiConfiguration(state, full);
    }

    /**
     * Timeout and pause are cast from double to int, so fractions are dropped (2.7 becomes 2). The
     * source argument is not used.
     */
    private void getMyMuiInput(CameraState state, Object source) {
        state.timeout = (int)((RefDbl)ni_timeout.getTheVar()).get();
        state.pause = (int)((RefDbl)ni_pause.getTheVar()).get();
        state.throttle = ((RefInt)ni_throttle.getTheVar()).get();
        state.retries = ((RefInt)ni_retries.getTheVar()).get();
    }

    protected void getMuiInput(CameraState state, Object source) {
        getMyMuiInput(state, source);
        super.getMuiInput(state, source);
    }

    /**
     * Fills this.state from the widgets and then calls the two-argument form, which copies them
     * again before the base class reads its own inputs.
     */
    protected void getMuiInput(Object source) {
        getMyMuiInput(this.state, source);
        getMuiInput(this.state, source);
    }

    /**
     * Pushes the state's serial settings into the widgets before the base class updates its own.
     */
    protected void setMuiInput(CameraState state) {
        ni_timeout.updateVar(state.timeout);
        ni_pause.updateVar(state.pause);
        ni_throttle.updateVar(state.throttle);
        ni_retries.updateVar(state.retries);

        super.setMuiInput(state);
    }

    /**
     * Each serial input and the port panel is enabled only while the UI is active and the mode is
     * not offline. The second argument is 3 when the UI is inactive but not offline, and 0
     * otherwise.
     */
    protected void setMuiDisable(CameraState state) {
        super.setMuiDisable(state);
        if (pck_rs232parm != null) {
            pck_rs232parm.setActive(uiActive && state.ctrlmode != CameraState.OFFLINE, !uiActive && state.ctrlmode != CameraState.OFFLINE ? 3 : 0);
        }
        if (ni_timeout != null) {
            ni_timeout.setActive(!isChannelOffline()&&uiActive, !isChannelOffline()&&!uiActive ? 3 : 0);
        }
        if (ni_pause != null) {
            ni_pause.setActive(!isChannelOffline()&&uiActive, !isChannelOffline()&&!uiActive ? 3 : 0);
        }
        if (ni_throttle != null) {
            ni_throttle.setActive(!isChannelOffline()&&uiActive, !isChannelOffline()&&!uiActive ? 3 : 0);
        }
        if (ni_retries != null) {
            ni_retries.setActive(!isChannelOffline()&&uiActive, !isChannelOffline()&&!uiActive ? 3 : 0);
        }
    }

    protected void setStateConstraints(Object source, CameraState state) {
        super.setStateConstraints(source, state);
    }

    /**
     * Empties the receive queue before the base reset, so the reset starts with no queued input.
     */
    protected void camReset(boolean hard) throws SerialControlException {
        rs232.rcvQueueRemoveAllElements();
        super.camReset(hard);
    }

    /**
     * Nothing at this level needs setting up for offline mode.
     */
    protected void camInitOffline(CameraState state) {
    }

    protected void camInit(OutputStream port, boolean power) throws SerialControlException {
        super.camInit(port, power);
    }

    protected void camPreset(OutputStream port, CameraState curstate, int preset) throws SerialControlException {
        super.camPreset(port, curstate, preset);
    }

    protected int camUploadState(OutputStream port, CameraState curstate, CameraState oldstate) throws SerialControlException {
        return super.camUploadState(port, curstate, oldstate);
    }

    protected void camDownloadID(CameraState curstate) throws SerialControlException {
        super.camDownloadID(curstate);
    }

    protected void camDownloadState(CameraState curstate) throws SerialControlException {
        super.camDownloadState(curstate);
    }

    public SerialControlParms getRS232Parms() {
        return pck_rs232parm.getParms();
    }

    /**
     * Waits for the pause value currently held in the state.
     */
    protected void stupidpause() {
        stupidpause(state.pause);
    }

    /**
     * A pause of 0 returns at once without touching the status panel. Otherwise the status shows
     * PAUSED during rs232.sleep(pause) and then returns to its previous value.
     */
    protected void stupidpause(int pause) {
        if (pause == 0) {
            return;
        }

        int oldstate = 0;
        if (pan_status != null) {
            oldstate = pan_status.getState();
            pan_status.setState(pan_status.PAUSED);
        }
        rs232.sleep(pause);
        if (pan_status != null) {
            pan_status.setState(oldstate);
        }
    }
}
