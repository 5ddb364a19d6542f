/*
 * Builds a Swing control panel for a Dalsa camera and keeps a DalsaSA1M30State in step with both
 * the controls and the camera over a serial line. The constructor creates list and number inputs
 * bound to the state's fields. It lays them out on six cards plus a flip panel for exposure and
 * rate, then calls showAndTell unless frameFlags carries NOSHOWANDTELL. User changes arrive in
 * muiAction and are copied into the state by getMuiInput. setStateConstraints and
 * setMuiConstraints then tie exposure, frame rate, exposure control and gains together, using the
 * tables in infoLinePeriod and infoMaxFrameRate. camUploadState writes only changed settings as
 * text commands, and camDownloadState reads the camera's gcp reply back into the state through
 * parseGCP.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

class DalsaSA1M30Control extends DalsaClass1Control {

    /**
     * Holds the six cards (Port, Gain, Mode, Info, Misc, Stats). Its current card name decides
     * whether the exposure and rate panel is shown.
     */
    MuiCard card;
    /**
     * Shows an empty panel while the Port card is current, and the exposure and rate box on any
     * other card; setMuiDisable and showAndTell switch it.
     */
    MuiFlip flp_panexp;

    MuiListInput lst_testpattern;
    MuiListInput lst_imageflip;
    MuiListInput lst_binning;
    MuiListInput lst_digitalgain;
    MuiListInput lst_exposurecntl;
    MuiListInput lst_exposuremode;
    MuiListInput lst_datamode;
    MuiListInput lst_outputmode;

    MuiNumInput ni_exposure;
    /**
     * One fine gain input per tap. Index 1 is only active on a 1M60 with two-tap output; elsewhere
     * it is kept equal to index 0.
     */
    MuiNumInput[] ni_gain = new MuiNumInput[2];
    MuiNumInput ni_gaingang;
    MuiNumInput ni_framerate;
    MuiNumInput ni_pretrigger;

    /**
     * Both flags are set in the constructor from the model string and never change afterwards.
     * They gate the left/right list items, the second tap gain, and the sos and ssg 2 commands.
     */
    boolean is1M30 = false;
    boolean is1M60 = false;

    public DalsaSA1M30Control(MuiInputee inputee, DalsaSA1M30State theState, SerialControlParms theRS232Parms, String theWindowName,
            String theCameraModel, SerialControl serialControl, int frameFlags) {

        super(inputee, theState, theRS232Parms, theWindowName, theCameraModel, "", serialControl);

        // A plain substring test, so any model name containing "1M30" or "1M60" sets the matching
        // flag.
        if (theCameraModel.indexOf("1M30") >= 0) {
            is1M30 = true;
        }
        if (theCameraModel.indexOf("1M60") >= 0) {
            is1M60 = true;
        }

        MoiFrases phrases = new MoiFrases(getClass());

        String deviceTip = "Identification, as reported by the camera.";
        String ctrlTip = "Status, as reported by the camera.";
        String manualTip = "See the Dalsa camera's manual for more information.";
        String tip = "Adjustment of the camera's operating mode.";


        // Creates and initializes the variables and their controls.

        //
        // timing
        //

        ni_framerate = new MuiNumInput(this, phrases, "Frame Rate", null,
                new RefDblVar(theState.framerate),
                new MoiConstraintDblFreq(1d, 9999d, 'i', 2048),
                new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786435, 262144, 262144),
                new MoiIncDecDbl(1d), MuiStyle.intWidth, -732889088);

        // The 1 to 9999 range given above applies only until setMuiConstraints runs with a null
        // origin or a binning, mode, output or exposure control change. At that point it is
        // replaced by 1 up to the rounded result of infoMaxFrameRate.
        ni_framerate.setTip(phrases, tip + "  " + manualTip);

        //
        // test pattern
        //

        // left and right side test patterns are offered only on the 1M60
        lst_testpattern = new MuiListInput(this, new RefIntVar(theState.testpattern),
                phrases, "Test Pattern", MuiStyle.intWidth, true, 0);

        // Item values are the side code that camUploadState packs into the low two bits of the svm
        // command: 0 off, 1 left, 2 right, 3 both.
        lst_testpattern.addItem(phrases, "Off", 0);
        if (is1M60) {
            lst_testpattern.addItem(phrases, "Left Side", 1);
            lst_testpattern.addItem(phrases, "Right Side", 2);
        }
        lst_testpattern.addItem(phrases, "Both Sides", 3);

        lst_testpattern.fixVar();
        lst_testpattern.setTip(phrases, tip + "  " + manualTip);

        //
        // image flip
        //

        // left and right side image flips are offered only on the 1M60
        lst_imageflip = new MuiListInput(this, new RefIntVar(theState.imageflip),
                phrases, "Image Flip", MuiStyle.intWidth, true, 0);

        // The same 0 to 3 side codes as the test pattern, but camUploadState shifts this one left
        // by two bits in svm.
        lst_imageflip.addItem(phrases, "Off", 0);
        if (is1M60) {
            lst_imageflip.addItem(phrases, "Left Side", 1);
            lst_imageflip.addItem(phrases, "Right Side", 2);
        }
        lst_imageflip.addItem(phrases, "Both Sides", 3);

        lst_imageflip.fixVar();
        lst_imageflip.setTip(phrases, tip + "  " + manualTip);

        //
        // binning
        //

        lst_binning = new MuiListInput(this, new RefIntVar(theState.binning), phrases, "Binning",
                MuiStyle.intWidth, true, 0);

        // Each binning value keeps the first factor in the high byte and the second in the low
        // byte. For example, "2×4" is 2<<8|4 = 516, which camUploadState sends as "sbm 2 4".
        // infoLinePeriod reads the high byte and infoMaxFrameRate reads the low byte.
        lst_binning.addItem(phrases, "Disabled", 1<<8|1<<0);
        lst_binning.addItem(phrases, "2 " + '\u00D7' + " 2", 2<<8|2<<0);
        lst_binning.addItem(phrases, "4 " + '\u00D7' + " 4", 4<<8|4<<0);
        lst_binning.addItem(phrases, "8 " + '\u00D7' + " 8", 8<<8|8<<0);
        lst_binning.addItem(phrases, "1" + '\u00D7' + "2", 1<<8|2<<0);
        lst_binning.addItem(phrases, "1" + '\u00D7' + "4", 1<<8|4<<0);
        lst_binning.addItem(phrases, "1" + '\u00D7' + "8", 1<<8|8<<0);
        lst_binning.addItem(phrases, "2" + '\u00D7' + "1", 2<<8|1<<0);
        lst_binning.addItem(phrases, "2" + '\u00D7' + "4", 2<<8|4<<0);
        lst_binning.addItem(phrases, "2" + '\u00D7' + "8", 2<<8|8<<0);
        lst_binning.addItem(phrases, "4" + '\u00D7' + "1", 4<<8|1<<0);
        lst_binning.addItem(phrases, "4" + '\u00D7' + "2", 4<<8|2<<0);
        lst_binning.addItem(phrases, "4" + '\u00D7' + "8", 4<<8|8<<0);
        lst_binning.addItem(phrases, "8" + '\u00D7' + "1", 8<<8|1<<0);
        lst_binning.addItem(phrases, "8" + '\u00D7' + "2", 8<<8|2<<0);
        lst_binning.addItem(phrases, "8" + '\u00D7' + "4", 8<<8|4<<0);

        lst_binning.fixVar();
        lst_binning.setTip(phrases, tip + "  " + manualTip);

        //
        // exposure
        //

        lst_exposuremode = new MuiListInput(this, new RefIntVar(theState.exposuremode), phrases, "Exposure Mode",
                MuiStyle.intWidth, true, 0);
        // The exposure mode values are compared throughout the class, and camUploadState maps them
        // to sem numbers in this order: 2, 3, 4, 6 and 7. parseGCP maps the same numbers back.
        lst_exposuremode.addItem(phrases, "Prog. Rate & Exp.", IntX.CC(112, 112));
        lst_exposuremode.addItem(phrases, "Ext. Sync, Max Exp.", IntX.CC(120, 109));
        lst_exposuremode.addItem(phrases, "Smart Sync & Exp.", IntX.CC(120, 115));
        lst_exposuremode.addItem(phrases, "Ext. Sync, Prog. Exp.", IntX.CC(120, 112));
        lst_exposuremode.addItem(phrases, "Prog. Rate, Max Exp.", IntX.CC(112, 80));
        lst_exposuremode.fixVar();
        lst_exposuremode.setTip(phrases, tip + "  " + manualTip);

        // Exposure control is only user-settable in the second exposure mode (sem 3).
        // setStateConstraints forces it to 1 for sem 2, 4 and 6 and to 0 for sem 7.
        lst_exposurecntl = new MuiListInput(this, new RefIntVar(theState.exposurecntl), phrases, "Exposure Control",
                MuiStyle.intWidth, true, 0);
        lst_exposurecntl.addItem(phrases, "Disabled", 0);
        lst_exposurecntl.addItem(phrases, "Enabled", 1);
        lst_exposurecntl.fixVar();
        lst_exposurecntl.setTip(phrases, tip + "  " + manualTip);

        // The 0.068 to 1000 range is only initial. setMuiConstraints replaces the lower bound with
        // infoLinePeriod for the current binning and tap count. Exposure is held in the unit that
        // camUploadState multiplies by 1000 before sending with set.
        ni_exposure = new MuiNumInput(this, phrases, "Exposure Period", null,
                new RefDblVar(theState.exposure),
                new MoiConstraintDblTime(0.068, 1000d, 'i', 8192),
                new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
                new MoiIncDecDbl(1d), MuiStyle.intWidth, -732889088);
        ni_exposure.setTip(phrases, tip + "  " + manualTip);

        //
        // gain
        //


        for (int i=0; i<2; i++) {
            // Each tap gain is limited to 0..4095, the same bounds that setStateConstraints and
            // parseGCP pass for the gang computation.
            ni_gain[i] = new MuiNumInput(this, phrases, "Fine Gain, Tap " + (i+1), null,
                    new RefIntVar(theState.gain[i]),
                    new MoiConstraintLong(0L, 4095L),
                    new MoiStrLong(10),
                    new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
            ni_gain[i].setTip(phrases, tip + "  " + manualTip);
        }

        // The gang value uses the same 0..4095 range as the tap gains. setStateConstraints keeps
        // it related to them through IntX.setGangValuesAsMin.
        ni_gaingang = new MuiNumInput(this, phrases, "Fine Gain Gang", null, new RefIntVar(theState.gaingang),
                new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        ni_gaingang.setTip(phrases, tip + "  " + manualTip);

        // Pretrigger is limited to 0..15 and is sent unchanged with the sp command.
        ni_pretrigger = new MuiNumInput(this, phrases, "Pretrigger", null, new RefIntVar(theState.pretrigger),
                new MoiConstraintLong(0L, 15L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_pretrigger.setTip(phrases, tip + "  " + manualTip);


        //
        // operation
        //

        lst_digitalgain = new MuiListInput(this, new RefIntVar(theState.digitalgain), phrases, "Digital Gain",
                MuiStyle.intWidth, true, 0);
        // The item value is the gain factor itself. camUploadState turns it into the gm argument
        // with MathX.ilog2e, and parseGCP reads it back from the 1X, 2X or 4X text.
        lst_digitalgain.addItem(phrases, "1" + '\u00D7', 1);
        lst_digitalgain.addItem(phrases, "2" + '\u00D7', 2);
        lst_digitalgain.addItem(phrases, "4" + '\u00D7', 4);
        lst_digitalgain.fixVar();
        lst_digitalgain.setTip(phrases, tip + "  " + manualTip);


        //
        // output
        //

        lst_datamode = new MuiListInput(this, new RefIntVar(theState.datamode), phrases, "Data Mode",
                MuiStyle.intWidth, true, 0);
        // The values are bit depths, sent directly as "oms 8", "oms 10" or "oms 12", and read back
        // from the DATAMODE line.
        lst_datamode.addItem(phrases, "8 Bits", 8);
        lst_datamode.addItem(phrases, "10 Bits", 10);
        lst_datamode.addItem(phrases, "12 Bits", 12);
        lst_datamode.fixVar();
        lst_datamode.setTip(phrases, tip + "  " + manualTip);

        lst_outputmode = new MuiListInput(this, new RefIntVar(theState.outputmode), phrases, "Output Mode",
                MuiStyle.intWidth, true, 0);
        // The value is the tap count. camUploadState sends it minus one with sos, so two taps
        // become "sos 1". infoLinePeriod treats any value other than 1 as two taps.
        lst_outputmode.addItem(phrases, "1 Tap", 1);
        if (is1M60) {
            lst_outputmode.addItem(phrases, "2 Taps", 2);
        }
        lst_outputmode.fixVar();
        lst_outputmode.setTip(phrases,tip + "  " + manualTip);


        // Copies the freshly built controls' values into the state, so the state matches what the
        // lists and fields show before anything is laid out or uploaded.
        getMuiInput(theState, null);


        //
        // assemble gui
        //

        // port

        MuiPanel p0 = new MuiPanel(new GridBagLayout());
        // The Port card holds the serial parameters, the control mode and logging lists, and the
        // export button, all of which are fields of the base class.
        AwtX.gridBagAdd(p0, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(p0, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(p0, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(p0, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

        // mode

        MuiPanel p1 = new MuiPanel(new GridBagLayout());

        AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_exposuremode);
        AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_exposurecntl);
        AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pretrigger);

        AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_datamode);
        AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputmode);
        AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);

        // Only the first entry of the base class's preset buttons is placed, at the bottom of the
        // Mode card.
        AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

        // flip

        MuiPanel p2a = new MuiPanel(new GridBagLayout());
        // This panel is not a card. It goes inside the flip so frame rate and exposure, each with
        // its scroll pot below, stay visible under whichever non-Port card is current.
        AwtX.gridBagAdd(p2a, 0, -1, 1, 1, GridBagConstraints.EAST, ni_framerate, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(p2a, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_framerate.getScrollPot(), new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(p2a, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
        AwtX.gridBagAdd(p2a, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

        // gain

        MuiPanel p2 = new MuiPanel(new GridBagLayout());

        AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gaingang);
        AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gaingang.getScrollPot(),  new Insets(0, 0, 0, 0));
        AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[0]);
        AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain[1]);
        AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_digitalgain);

        // information

        MuiPanel p3 = new MuiPanel(new GridBagLayout());

        AwtX.gridBagAdd(p3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
        AwtX.gridBagAdd(p3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
        AwtX.gridBagAdd(p3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_sensorserial);
        AwtX.gridBagAdd(p3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_firmware);
        AwtX.gridBagAdd(p3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_dsp);
        AwtX.gridBagAdd(p3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_FPGA);

        MuiPanel p4 = new MuiPanel(new GridBagLayout());

        AwtX.gridBagAdd(p4, 0, -1, 1, 1, GridBagConstraints.EAST, txt_temp);
        AwtX.gridBagAdd(p4, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets(75));

        // misc

        MuiPanel p5 = new MuiPanel(new GridBagLayout());

        AwtX.gridBagAdd(p5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testpattern);
        AwtX.gridBagAdd(p5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_imageflip);
        // The save and load buttons are added only if the base class created them.
        if (btn_save != null) {
            AwtX.gridBagAdd(p5, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        }
        if (btn_load != null) {
            AwtX.gridBagAdd(p5, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        }


        // the cards

        card = new MuiCard(this, 589824);


        // Port is added first; showAndTell relies on it being the current card at startup to
        // decide whether to switch to Gain.
        card.addCard(phrases, "Port", "CamPort", p0, "Communication");
        card.addCard(phrases, "Gain", "CamGain", p2, "Gain");
        card.addCard(phrases, "Mode", "CamMode", p1, "Timing & Mode");
        card.addCard(phrases, "Info", "CamInfo", p3, "Information");
        card.addCard(phrases, "Misc", "CamMisc", p5, "Miscellaneous");
        card.addCard(phrases, "Stats", "CamStats", p4, "Statistics");

        // the flips: an empty panel when off, the exposure & rate box when on

        flp_panexp = new MuiFlip();
        // The false flip is an empty panel, used while the Port card is current.
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(phrases, "Exposure & Rate", p2a, 3407872, 0.5));

        // The cards go at the top, the exposure and rate flip in the middle, and the base class's
        // status panel at the bottom.
        this.swingSetLayout(new BorderLayout());
        this.swingAdd(BorderLayout.NORTH, card);
        this.swingAdd(BorderLayout.CENTER, flp_panexp);
        this.swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

        // With NOSHOWANDTELL set, the caller is responsible for calling showAndTell later. Until
        // then, the disable states are not applied and the port is not opened.
        if ((frameFlags & NOSHOWANDTELL) == 0) {
            showAndTell();
        }
    }

    /**
     * Runs after construction, or on demand when NOSHOWANDTELL suppressed it. The disable states
     * are set before the port is opened, so the controls reflect the channel status the state had
     * up to this point.
     */
    public void showAndTell() {
        // sets the muis disable status
        // opens the serial port
        setMuiDisable(state);
        this.rs232open(true);

        try {
            // move from the Port card to the Gain card once the channel is usable
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                // The card and the flip are switched together so the exposure and rate box appears
                // with the Gain card. If the card name lookup throws IllegalArgumentException, the
                // view stays as it was.
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Records the flip panel's settings, then those of each card component, starting at index 1
     * and stopping at the first index that getCardComponent rejects with IllegalArgumentException.
     */
    @Override
    protected void harvestCameraSettings(RefString rs, Object[] params) {
        snapSettings(rs, params, this.flp_panexp);
        for (int i=1; ; i++) {
            try {
                snapSettings(rs, params, card.getCardComponent(i));
            } catch (IllegalArgumentException e) {
                break;
            }
        }
    }

    @Override
    protected void camReset(boolean hard) throws SerialControlException {
        super.camReset(hard);
        // Sent after the base reset has run. The command is both transmitted and logged, so the
        // export log matches what went over the line.
        rs232.xmt(StringX.getLowBytes("snm 1\r"));
        logXmt("snm 1\r");

        // give the camera time to answer, then discard its reply
        rs232.sleep(250);
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
    }

    /**
     * Enables each control only when the channel is open or offline, and for mode-bound controls
     * only in the exposure modes whose commands camUploadState actually sends. Frame rate is
     * enabled for the sem 2 and sem 7 modes (the two that send ssf). Exposure is enabled for sem 2
     * and sem 6 (the two that send set). Exposure control is enabled only for sem 3 (the only one
     * that sends sec).
     */
    @Override
    protected void setMuiDisable(CameraState theState) {
        DalsaSA1M30State dalsaState = (DalsaSA1M30State)theState;
        boolean portOnline = isChannelOpenOrOffline();

        boolean isPortOpen = isChannelOpen();
        
        ni_framerate.setActive(portOnline &&
                (dalsaState.exposuremode == IntX.CC(112, 112) || dalsaState.exposuremode == IntX.CC(112, 80)), 0);

        lst_testpattern.setActive(portOnline, 0);
        lst_imageflip.setActive(portOnline, 0);
        lst_binning.setActive(portOnline, 0);
        lst_exposuremode.setActive(portOnline, 0);
        lst_exposurecntl.setActive(portOnline && dalsaState.exposuremode == IntX.CC(120, 109), portOnline ? 4 : 0);
        ni_exposure.setActive(portOnline && (dalsaState.exposuremode == IntX.CC(112, 112) || dalsaState.exposuremode == IntX.CC(120, 112)), 0);
        lst_datamode.setActive(portOnline, 0);
        lst_outputmode.setActive(portOnline, 0);
        lst_digitalgain.setActive(portOnline, 0);

        ni_gain[0].setActive(portOnline, 0);
        // The second tap gain needs all three conditions: the port online, a 1M60 model, and
        // two-tap output. Otherwise it just mirrors tap 1.
        ni_gain[1].setActive(portOnline && is1M60 && dalsaState.outputmode == 2, 0);
        ni_gaingang.setActive(portOnline, 0);
        ni_pretrigger.setActive(portOnline, 0);
        
        try {
            // Hides the exposure and rate box on the Port card and shows it on every other card; a
            // failed card lookup leaves the flip unchanged.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException e) {
        }

        super.setMuiDisable(dalsaState);
    }

    /**
     * Pulls every control's current value into the state, then lets the base class do the same for
     * its own controls.
     */
    @Override
    protected void getMuiInput(CameraState theState, Object source) {
        DalsaSA1M30State dalsaState = (DalsaSA1M30State)theState;
        // The list fields are null until the constructor has built them, so the copy is skipped
        // when this runs earlier; the base class part still runs.
        if (lst_testpattern != null) {
            dalsaState.testpattern = lst_testpattern.getTheVar().get();
            dalsaState.imageflip = lst_imageflip.getTheVar().get();
            dalsaState.digitalgain = lst_digitalgain.getTheVar().get();
            dalsaState.binning = lst_binning.getTheVar().get();

            dalsaState.exposuremode = lst_exposuremode.getTheVar().get();
            dalsaState.exposurecntl = lst_exposurecntl.getTheVar().get();
            dalsaState.exposure = ((RefDbl)ni_exposure.getTheVar()).get();

            dalsaState.gain[0] = ((RefInt)ni_gain[0].getTheVar()).get();
            dalsaState.gain[1] = ((RefInt)ni_gain[1].getTheVar()).get();
            dalsaState.gaingang = ((RefInt)ni_gaingang.getTheVar()).get();
            dalsaState.pretrigger = ((RefInt)ni_pretrigger.getTheVar()).get();

            dalsaState.framerate = ((RefDbl)ni_framerate.getTheVar()).get();

            dalsaState.datamode = lst_datamode.getTheVar().get();
            dalsaState.outputmode = lst_outputmode.getTheVar().get();
        }
        super.getMuiInput(theState, source);
    }

    /**
     * Pushes each state field back into its control, the reverse of getMuiInput. This is used
     * after constraints or a download have changed the state.
     */
    @Override
    protected void setMuiInput(CameraState theState) {
        DalsaSA1M30State dalsaState = (DalsaSA1M30State)theState;

        lst_imageflip.updateVar(dalsaState.imageflip);
        lst_digitalgain.updateVar(dalsaState.digitalgain);
        lst_binning.updateVar(dalsaState.binning);

        lst_exposuremode.updateVar(dalsaState.exposuremode);
        lst_exposurecntl.updateVar(dalsaState.exposurecntl);
        lst_testpattern.updateVar(dalsaState.testpattern);
        ni_exposure.updateVar(dalsaState.exposure);
        ni_gain[0].updateVar(dalsaState.gain[0]);
        ni_gain[1].updateVar(dalsaState.gain[1]);
        ni_gaingang.updateVar(dalsaState.gaingang);
        ni_pretrigger.updateVar(dalsaState.pretrigger);
        lst_datamode.updateVar(dalsaState.datamode);
        lst_outputmode.updateVar(dalsaState.outputmode);
        ni_framerate.updateVar(dalsaState.framerate);

        super.setMuiInput(theState);
    }

    /**
     * Constraint ranges are rebuilt only on a full pass (null origin) or when the origin is one of
     * the inputs that feed infoLinePeriod or infoMaxFrameRate. Exposure mode is included because
     * setStateConstraints derives exposure control from it.
     */
    @Override
    protected void setMuiConstraints(Object theOrigin, CameraState theState) {
        DalsaSA1M30State dalsaState = (DalsaSA1M30State)theState;

        if (theOrigin == null || theOrigin == lst_binning 
                || theOrigin == lst_exposuremode || theOrigin == lst_outputmode || theOrigin == lst_exposurecntl) {
            // The shortest exposure is one line period for the current binning and tap count. For
            // example, 4× vertical binning with one tap gives 33.575/1000 = 0.033575.
            double minExp = infoLinePeriod(dalsaState);
            double maxExp = 1000d;
            ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minExp, maxExp, 'i', 1000));
            // The state value is clamped into the new range by hand as well, so the state and the
            // control agree even if the old value was outside it.
            dalsaState.exposure = Math.min(maxExp, Math.max(minExp, dalsaState.exposure));
            double minRate = 1d;
            // The maximum rate comes from the binning, tap count and exposure control table in
            // infoMaxFrameRate, rounded with IntX.round, because the camera takes the rate as an
            // integer in ssf.
            double maxRate = IntX.round(infoMaxFrameRate(dalsaState));
            ni_framerate.setConstraintsAndFix(new MoiConstraintDblTime(minRate, maxRate, 'i', 1000));
            dalsaState.framerate = Math.min(maxRate, Math.max(minRate, dalsaState.framerate));
        }

        super.setMuiConstraints(theOrigin, dalsaState);
    }

    /**
     * Keeps exposure control, frame rate, exposure and gains consistent with each other. Which
     * side gives way depends on theOrigin: a frame rate change shortens the exposure, while an
     * exposure change lowers the frame rate.
     */
    @Override
    protected void setStateConstraints(Object theOrigin, CameraState theState) {
        DalsaSA1M30State dalsaState = (DalsaSA1M30State)theState;

        // The sem 2, 4 and 6 modes always run with exposure control on, and sem 7 always runs with
        // it off. Only sem 3 leaves the user's choice in place.
        if (dalsaState.exposuremode == IntX.CC(112, 112)
            || dalsaState.exposuremode == IntX.CC(120, 115)
            || dalsaState.exposuremode == IntX.CC(120, 112)) {
            dalsaState.exposurecntl = 1;
        }
        if (dalsaState.exposuremode == IntX.CC(112, 80)) {
            dalsaState.exposurecntl = 0;
        }
        
        double lp = infoLinePeriod(dalsaState);

        // Capping happens before rounding, so the rate stays an integer no greater than the
        // rounded table maximum.
        dalsaState.framerate = Math.min(IntX.round(infoMaxFrameRate(dalsaState)), dalsaState.framerate);
        dalsaState.framerate = IntX.round(dalsaState.framerate);

        // The exposure can never be shorter than one line period.
        dalsaState.exposure = Math.max(lp, dalsaState.exposure);
        if (theOrigin == null || theOrigin == ni_framerate) {
            // After a frame rate change, the exposure is cut to fit one frame. For example, with a
            // rate of 30 and an exposure of 50, the exposure becomes 1000/30 ≈ 33.33.
            dalsaState.exposure = Math.min(dalsaState.exposure, 1000d/dalsaState.framerate);
        }
        if (theOrigin == null || theOrigin == ni_exposure) {
            // After an exposure change, the rate drops so that one frame can hold the exposure.
            // For example, with an exposure of 50 and a rate of 30, the rate becomes
            // round(1000/50) = 20 and the exposure stays 50. On a null origin both blocks run; the
            // first has already fitted the exposure, so the rate is unchanged.
            dalsaState.framerate = IntX.round(1000d / Math.max(dalsaState.exposure, 1000d/dalsaState.framerate));
            dalsaState.exposure = Math.min(dalsaState.exposure, 1000d/dalsaState.framerate);
        }

        if (is1M30) {
            // On the 1M30, the second tap always follows the first.
            dalsaState.gain[1] = dalsaState.gain[0];
        }

        // The flag passed to IntX.setGangValuesAsMin is true when the gang control itself was
        // changed. It is false when a tap changed or on a full pass; the same false form is used
        // after parsing a download.
        if (theOrigin == ni_gaingang && theOrigin != null) {
            dalsaState.gaingang = IntX.setGangValuesAsMin(dalsaState.gaingang, dalsaState.gain, 0, 4095, true);
        }
        if (theOrigin == ni_gain[0] || theOrigin == ni_gain[1] || theOrigin == null) {
            dalsaState.gaingang = IntX.setGangValuesAsMin(dalsaState.gaingang, dalsaState.gain, 0, 4095, false);
        }

        super.setStateConstraints(theOrigin, dalsaState);
    }

    /**
     * Every command number falls to the default branch and returns 100.
     */
    @Override
    protected int camCommand(OutputStream theStream, CameraState theState, int theCommand) throws SerialControlException {
        DalsaSA1M30State dalsaState = (DalsaSA1M30State)theState;
        switch (theCommand) {
        default:
            return 100;
        }
    }

    /**
     * Sends each group of settings only on the first upload (a null departing state) or when a
     * field in that group differs from the departing state. After that, the base class uploads its
     * own part.
     */
    @Override
    protected int camUploadState(OutputStream theStream, CameraState theState, CameraState theDepartingState) throws SerialControlException {
        DalsaSA1M30State stateI = (DalsaSA1M30State)theState;
        DalsaSA1M30State stateD = (DalsaSA1M30State)theDepartingState;

        if (stateD == null || stateI.testpattern != stateD.testpattern || stateI.imageflip != stateD.imageflip) {
            // Flip and test pattern share one command: flip is shifted left by two bits and added
            // to the pattern. For example, flip both (3) with left test (1) gives 12 + 1 = 13, so
            // the command is "svm 13".
            send(theStream, "svm " + Integer.toString((stateI.imageflip<<2)+stateI.testpattern), 0);
        }

        if (stateD == null || stateI.binning != stateD.binning) {
            // The high byte and the low byte of the binning become the two sbm arguments.
            send(theStream, "sbm " + Integer.toString(stateI.binning>>8) + " " + Integer.toString(stateI.binning&0xFF), 0);
        }

        if (stateD == null || stateI.pretrigger != stateD.pretrigger) {
            send(theStream, "sp " + Integer.toString(stateI.pretrigger), 0);
        }

        if (stateD == null || stateI.datamode != stateD.datamode) {
            send(theStream, "oms " + stateI.datamode, 0);
        }
        if (stateD == null || stateI.outputmode != stateD.outputmode) {
            // output segmentation is only set on the 1M60
            if (is1M60) { send(theStream, "sos " + (stateI.outputmode - 1), 0); }
        }

        // A change to any of the four linked fields resends the mode command followed by the rate
        // and exposure commands that apply to that mode.
        if (stateD == null || stateI.exposuremode != stateD.exposuremode 
                || stateI.exposurecntl != stateD.exposurecntl 
                || stateI.framerate != stateD.framerate
                || stateI.exposure != stateD.exposure) {
            if (stateI.exposuremode == IntX.CC(112, 112)) {send(theStream, "sem 2", 0);}
            if (stateI.exposuremode == IntX.CC(112, 80)) {send(theStream, "sem 7", 0);}
            if (stateI.exposuremode == IntX.CC(120, 109)) {send(theStream, "sem 3", 0); send(theStream, "sec " + Integer.toString(stateI.exposurecntl), 0);}
            if (stateI.exposuremode == IntX.CC(120, 115)) {send(theStream, "sem 4", 0);}
            if (stateI.exposuremode == IntX.CC(120, 112)) {send(theStream, "sem 6", 0);}
            if (stateI.exposuremode == IntX.CC(112, 112) || stateI.exposuremode == IntX.CC(112, 80)) {send(theStream, "ssf " + Integer.toString(IntX.round(stateI.framerate)), 0);}
            // The exposure is multiplied by 1000 and formatted with three decimals by
            // MuiPeer.doubleToFF. parseGCP divides the EXPOSURETIME value by 1000 to get back to
            // the state's unit.
            if (stateI.exposuremode == IntX.CC(112, 112) || stateI.exposuremode == IntX.CC(120, 112)) {send(theStream, "set " + MuiPeer.doubleToFF(stateI.exposure*1000d, 3), 0);}
        }

        if (stateD == null || stateI.digitalgain != stateD.digitalgain) {
            send(theStream, "gm " + MathX.ilog2e(stateI.digitalgain), 0);
        }
        // Both tap gains are resent if either tap or the gang changed. Tap 2 is sent only on a
        // 1M60.
        if (stateD == null || stateI.gain[0] != stateD.gain[0] || stateI.gain[1] != stateD.gain[1] || stateI.gaingang != stateD.gaingang) {
            send(theStream, "ssg 1 " + stateI.gain[0], 0);
            if (is1M60) { send(theStream, "ssg 2 " + stateI.gain[1], 0); }
        }

        return super.camUploadState(theStream, stateI, stateD);
    }

    @Override
    protected void camDownloadID(CameraState theState) throws SerialControlException {
        DalsaSA1M30State dalsaState = (DalsaSA1M30State)theState;
        super.camDownloadID(dalsaState);
    }

    /**
     * Asks the camera for its settings with gcp, passing 2500 to query, and parses the returned
     * lines into the state before the base class reads its part.
     */
    @Override
    protected void camDownloadState(CameraState theState) throws SerialControlException {
        DalsaSA1M30State dalsaState = (DalsaSA1M30State)theState;

        String[] errors = query("gcp", 2500);
        parseGCP(errors, dalsaState);

        super.camDownloadState(dalsaState);
    }

    /**
     * Matches each reply line in upper-cased form through StringX.toNoSpace. Some fields (network
     * id, data mode, exposure time, sync frequency, output configuration) take their value from
     * the raw line instead. A recognized line moves on to the next line. Any other line posts an
     * unknown-response error (-13) and parsing continues. A NumberFormatException aborts the whole
     * parse with a bad-response exception (-15).
     */
    private void parseGCP(String[] theErrors, DalsaSA1M30State theState) throws SerialControlException {
        for (int i=0; i<theErrors.length; i++) {
            try {
                String errorLine = StringX.toNoSpace(theErrors[i].toUpperCase());

                if (errorLine.equals("")) {
                    continue;
                }
                // recognized lines go on to the next line; anything else is reported below
                switch (errorLine.charAt(0)) {
                case 'B':
                    if (errorLine.startsWith("BINNING")) {
                        String errorLine2 = stripThruColon(errorLine);
                        int errorLinePos = errorLine2.indexOf('X');
                        if (errorLinePos >= 0) {
                            // For example, a value of "2X4" becomes 2<<8|4 = 516, the same
                            // encoding the binning list uses. Without an X, the binning is left
                            // unchanged.
                            theState.binning = Integer.parseInt(errorLine2.substring(0, errorLinePos)) << 8 
                                              | Integer.parseInt(errorLine2.substring(errorLinePos + 1)) << 0;
                        }
                        continue;
                    }
                    break;
                case 'C':
                    if (errorLine.startsWith("CAMERAMODELNO")) {
                        continue;
                    } else if (errorLine.startsWith("CAMERASERIALNO")) {
                        continue;
                    } else if (errorLine.startsWith("CAMERAFIRMWARE")) {
                        continue;
                    } else if (errorLine.startsWith("CAMERANETWORKID")) {
                        // The raw line is used here, so the network id keeps its original case and
                        // spacing apart from trimming.
                        theState.networkid = stripThruColon(theErrors[i]).trim();
                        continue;
                    }
                    break;
                case 'D':
                    if (errorLine.startsWith("DSPDESIGNREV")) {
                        continue;
                    } else if (errorLine.startsWith("DATAMODE")) {
                        theState.datamode = Integer.parseInt(stripAfterSpace(stripThruColon(theErrors[i])));
                        continue;
                    }
                    break;
                case 'E':
                    if (errorLine.startsWith("EXPOSURECONTROL")) {
                        String errorLine2 = stripThruColon(errorLine);
                        if (errorLine2.startsWith("DISABLED")) {
                            theState.exposurecntl = 0;
                            continue;
                        } else if (errorLine2.startsWith("ENABLED")) {
                            theState.exposurecntl = 1;
                            continue;
                        }
                    } else if (errorLine.startsWith("EXPOSURETIME")) {
                        // Only the first token after the colon counts. "EXTERNAL" leaves the
                        // exposure as it was, and any other token must parse as a number or the
                        // parse aborts.
                        StringTokenizer stok = new StringTokenizer(stripThruColon(theErrors[i]));
                        if (stok.hasMoreTokens()) {
                            String token = stok.nextToken();
                            if (!token.equalsIgnoreCase("EXTERNAL")) {
                                theState.exposure = Double.valueOf(token) / 1000d;
                            }
                        }
                        continue;
                    } else if (errorLine.startsWith("EXPOSUREMODE")) {
                        // The sem numbers map back to the same mode values camUploadState sends
                        // them from. Any other number leaves the mode unchanged.
                        switch (Integer.parseInt(stripThruColon(errorLine))) {
                        case 2:
                            theState.exposuremode = IntX.CC(112, 112);
                            break;
                        case 3:
                            theState.exposuremode = IntX.CC(120, 109);
                            break;
                        case 4:
                            theState.exposuremode = IntX.CC(120, 115);
                            break;
                        case 6:
                            theState.exposuremode = IntX.CC(120, 112);
                            break;
                        case 7:
                            theState.exposuremode = IntX.CC(112, 80);
                            break;
                        default:
                        }
                        continue;
                    }
                    break;
                case 'F':
                    if (errorLine.startsWith("FIRMWAREDESIGNREV")) {
                        continue;
                    }
                    break;
                case 'G':
                    if (errorLine.startsWith("GAINMODE")) {
                        String errorLine2 = stripThruColon(errorLine);
                        if (errorLine2.startsWith("1X")) {
                            theState.digitalgain = 1;
                            continue;
                        } else if (errorLine2.startsWith("2X")) {
                            theState.digitalgain = 2;
                            continue;
                        } else if (errorLine2.startsWith("4X")) {
                            theState.digitalgain = 4;
                            continue;
                        }
                    } else if (errorLine.startsWith("GENERALCAMERASETTINGS")) {
                        continue;
                    }
                    break;
                case 'N':
                    if (errorLine.startsWith("NETWORKMESSAGEMODE")) {
                        continue;
                    }
                    break;
                case 'O':
                    if (errorLine.startsWith("OUTPUTCONFIGURATION")) {
                        theState.outputmode = Integer.parseInt(stripAfterSpace(stripThruColon(theErrors[i])));
                        continue;
                    } else if (errorLine.startsWith("OTHERCAMERASETTINGS")) {
                        continue;
                    }
                    break;
                case 'P':
                    if (errorLine.startsWith("PRETRIGGER")) {
                        theState.pretrigger = Integer.parseInt(stripThruColon(errorLine));
                        continue;
                    }
                    break;
                case 'S':
                    if (errorLine.startsWith("SENSORSERIALNO")) {
                        continue;
                    } else if (errorLine.startsWith("SYNCFREQUENCY")) {
                        // An EXTERNAL sync keeps the current frame rate. Otherwise the text before
                        // the first space is parsed as the rate.
                        String errorLine2 = stripThruColon(theErrors[i]);
                        if (errorLine2.toUpperCase().indexOf("EXTERNAL") < 0) {
                            theState.framerate = Double.valueOf(stripAfterSpace(errorLine2));
                        }
                        continue;
                    }
                    break;
                case 'T':
                    if (errorLine.startsWith("TAP1GAIN")) {
                        theState.gain[0] = Integer.parseInt(stripThruColon(errorLine)); 
                        continue;
                    } else if (errorLine.startsWith("TAP2GAIN")) {
                        theState.gain[1] = Integer.parseInt(stripThruColon(errorLine)); 
                        continue;
                    }
                    break;

                case 'V':
                    if (errorLine.startsWith("VIDEOMODE")) {
                        // The value is split at its first comma, and each half is read on its own.
                        // In each half, NORMAL resets both pattern and flip to 0. The side code is
                        // 1 for LEFT, 2 for RIGHT and 3 for BOTH; if several words appear, the
                        // later check wins. The code goes to imageflip if FLIP appears and to
                        // testpattern if TEST appears. For example, a half with FLIP and LEFT sets
                        // imageflip to 1.
                        String[] errorLine2 = new String[] {stripThruColon(errorLine), ""};
                        int errorLine2Pos = errorLine2[0].indexOf(",");
                        if (errorLine2Pos >= 0) {
                            errorLine2[1] = errorLine2[0].substring(errorLine2Pos+1);
                            errorLine2[0] = errorLine2[0].substring(0, errorLine2Pos);
                        }
                        for (int j=0;  j<2;  j++) {
                            if (errorLine2[j].indexOf("NORMAL") >= 0) {
                                theState.testpattern = 0;
                                theState.imageflip = 0;
                            }
                            int val = 0;
                            if (errorLine2[j].indexOf("LEFT") >= 0) {
                                val = 1;
                            }
                            if (errorLine2[j].indexOf("RIGHT") >= 0) {
                                val = 2;
                            }
                            if (errorLine2[j].indexOf("BOTH") >= 0) {
                                val = 3;
                            }
                            if (errorLine2[j].indexOf("FLIP") >= 0) {
                                theState.imageflip = val;
                            }
                            if (errorLine2[j].indexOf("TEST") >= 0) {
                                theState.testpattern = val;
                            }
                        }
                        continue;
                    }
                    break;
                default:
                    break;
                }
                MuiSystem.theErrorLog.post(this,
                        new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, theErrors[i])));
            } catch (NumberFormatException nfe) {
                throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, theErrors[i]));
            }
        }

        // With one tap or on a 1M30, the camera's tap 2 value is not used, so it is copied from
        // tap 1. The gang is then rebuilt from the parsed taps.
        if (is1M30 || theState.outputmode == 1) {
            theState.gain[1] = theState.gain[0];
        }
        theState.gaingang = IntX.setGangValuesAsMin(theState.gaingang, theState.gain, 0, 4095, false);
    }

    /**
     * A card switch only needs the disable states and the flip recomputed. Any other MuiInput is
     * first copied into the state, and then every non-card event goes to the base class's
     * muiAction1.
     */
    @Override
    public void muiAction(Object theSource, Object theMessage, Object theExtra) {
        if (theSource == card) {
            setMuiDisable(state);
        } else {
            if (theSource instanceof MuiInput) {
                getMuiInput(theSource);
            }
            super.muiAction1(theSource, theMessage);
        }
    } 

    /**
     * Returns the minimum exposure for the binning's high byte, in the state's exposure unit (the
     * table value divided by 1000). Any output mode other than 1 uses the two-tap figure. A high
     * byte other than 1, 2, 4 or 8 gives 0.
     */
    static double infoLinePeriod(DalsaSA1M30State theState) {
        double infoLinePeriod = 0d;
        // first value for one tap, second for two taps
        switch (theState.binning & 0xFF00) {
        case 1<<8:
            infoLinePeriod = theState.outputmode == 1 ? 29.275d : 15.625d;
            break;
        case 2<<8:
            infoLinePeriod = theState.outputmode == 1 ? 30.575d : 16.825d;
            break;
        case 4<<8:
            infoLinePeriod = theState.outputmode == 1 ? 33.575d : 19.4d;
            break;
        case 8<<8:
            infoLinePeriod = theState.outputmode == 1 ? 38.4d : 24.8d;
            break;
        }
        return infoLinePeriod/1000d;
    }

    /*
     * key: low byte of the binning, bit 16 set when exposure control is
     * enabled, bit 17 set for two-tap output
     */

    static double infoMaxFrameRate(DalsaSA1M30State theState) {
        double infoMaxFrameRate = 0d;
        // For example, low byte 4 with two taps and exposure control enabled gives 4 | 1<<17 |
        // 1<<16 = 0x030004, which is 156.865. A key missing from the table returns 0.
        switch ((theState.binning & 0xFF)
                | (theState.outputmode == 2 ? 1<<17 : 0)
                | (theState.exposurecntl == 1 ? 1<<16 : 0)) {
        case 0x000001:
            infoMaxFrameRate = 31.932d;
            break;
        case 0x000002:
            infoMaxFrameRate = 58.846d;
            break;
        case 0x000004:
            infoMaxFrameRate = 100.660d;
            break;
        case 0x000008:
            infoMaxFrameRate = 159.890d;
            break;
        case 0x010001:
            infoMaxFrameRate = 31.903d;
            break;
        case 0x010002:
            infoMaxFrameRate = 58.745d;
            break;
        case 0x010004:
            infoMaxFrameRate = 100.336d;
            break;
        case 0x010008:
            infoMaxFrameRate = 158.949d;
            break;
        case 0x020001:
            // 2 taps
            infoMaxFrameRate = 59.792d;
            break;
        case 0x020002:
            // 2 taps
            infoMaxFrameRate = 102.984d;
            break;
        case 0x020004:
            // 2 taps
            infoMaxFrameRate = 159.241d;
            break;
        case 0x020008:
            // 2 taps
            infoMaxFrameRate = 223.464d;
            break;
        case 0x030001:
            // 2 taps
            infoMaxFrameRate = 57.626d;
            break;
        case 0x030002:
            // 2 taps
            infoMaxFrameRate = 100.312d;
            break;
        case 0x030004:
            // 2 taps
            infoMaxFrameRate = 156.865d;
            break;
        case 0x030008:
            // 2 taps
            infoMaxFrameRate = 220.415d;
            break;
        }
        return infoMaxFrameRate;
    }
}
