/*
 * Builds the RS-232 control panel for two line-scan camera families, chosen by the model string
 * "L1x0" or "L2x0". The constructor creates input widgets bound to the camera state, places them
 * on tabbed cards, and opens the port unless told not to. getMuiInput copies widget values into
 * the state, setMuiInput copies state back into the widgets, and setMuiDisable enables each input
 * according to the connection and the chosen modes. camUploadState turns changed fields into short
 * ASCII commands with fixed-width hex arguments, sent to the port or written to a stream.
 * camDownloadID and camDownloadState query the camera and decode its hex replies back into the
 * state.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Gain and offset can be set as raw register values or as percentages of the lo..hi range that the
 * camera reports for each odd or even channel.
 */
class BaslerL1x0Control extends CameraControlRS232 {

    /**
     * Tab deck holding every panel; showAndTell switches its visible card and
     * harvestCameraSettings walks it by index.
     */
    MuiCard card;

    /**
     * Percentage inputs (0..100, step 5), used only when the gain and offset choice is 1; the
     * upload maps them onto the camera's lo..hi range.
     */
    MuiNumInput ni_percoddgain;
    MuiNumInput ni_percevngain;
    MuiNumInput ni_percoddoffs;
    MuiNumInput ni_percevnoffs;
    /**
     * Raw register inputs (0..4095, step 1), enabled only when the gain and offset choice is 2,
     * and overwritten from the percentages on upload when it is 1.
     */
    MuiNumInput ni_oddgain;
    MuiNumInput ni_evngain;
    MuiNumInput ni_oddoffs;
    MuiNumInput ni_evnoffs;
    /**
     * Display-only limits read from the camera by camDownloadID; getMuiInput never reads them
     * back, so the camera alone sets them.
     */
    MuiNumInput ni_oddgainlo;
    MuiNumInput ni_evngainlo;
    MuiNumInput ni_oddoffslo;
    MuiNumInput ni_evnoffslo;
    MuiNumInput ni_oddgainhi;
    MuiNumInput ni_evngainhi;
    MuiNumInput ni_oddoffshi;
    MuiNumInput ni_evnoffshi;

    MuiNumInput ni_exposure;
    MuiNumInput ni_lineperiod;
    MuiListInput lst_setgainoffs;
    MuiListInput lst_ETCM;
    MuiListInput lst_EC;
    MuiListInput lst_outputs;

    MuiTextInput txt_model;
    MuiTextInput txt_sn;
    MuiTextInput txt_id;

    /**
     * Either "L1x0" or "L2x0"; any other string builds neither model's mode or timing widgets, and
     * the upload and download then send no mode or timing commands.
     */
    String cameraModel;


    /**
     * The model string decides which widgets exist, so every model-specific field may be null, and
     * each later use checks for that.
     */
    public BaslerL1x0Control(MuiInputee _owner, BaslerL1x0State state,
            SerialControlParms parms, String portDefault, String model, int options) {
        super(_owner, state, portDefault, parms, 14527, "");
        cameraModel = model;
        // These serial settings are written into the caller's parms object before the parameter
        // widget reads them, so the port widget shows them from the start.
        parms.baud = 9600;
        parms.bits = 8;
        parms.parity = 110;
        parms.stopbits = 10;
        parms.flow = 0;
        pck_rs232parm.setParms(parms);

	MoiFrases f = new MoiFrases(getClass());
        String tipId = "Identification, as reported by the camera.";
        String tipStatus = "Status, as reported by the camera.";
        String tipBasler = "See the Basler camera's manual for "
          + "more information.";
        String tipMode = "Adjustment of the camera's operating mode.";

	// The three identity fields are filled from camDownloadID and setMuiDisable keeps them
	// inactive, so a user can never edit them.
	txt_model = new MuiTextInput(this, f, "Model",
          new RefStringVar(state.theModel), MuiStyle.intWidth, false,
          3);
	txt_sn = new MuiTextInput(this, f, "Serial Number",
          new RefStringVar(state.theSN), MuiStyle.intWidth, false,
          3);
	txt_id = new MuiTextInput(this, f, "ID",
          new RefStringVar(state.theID), MuiStyle.intWidth, false,
          3);
        txt_model.setTip(f, tipId + "  " + tipBasler);
        txt_sn.setTip(f, tipId + "  " + tipBasler);
        txt_id.setTip(f, tipId + "  " + tipBasler);

        // L1x0 offers four trigger modes, each stored as the character code of its command letter,
        // which camUploadState turns into the low two bits of the mode byte.
        if (cameraModel.equals("L1x0")) {
            lst_ETCM = new MuiListInput(this,
              new RefIntVar(state.modeETCM), f, "Control Mode",
              MuiStyle.intWidth, true, 0);
            lst_ETCM.addItem(f, "Edge Controlled",
              101);  // 'e'
            lst_ETCM.addItem(f, "Programmable",
              112);  // 'p'
            lst_ETCM.addItem(f, "Level Controlled",
              108);  // 'l'
            lst_ETCM.addItem(f, "Test Pattern",
              116);  // 't'
            lst_ETCM.fixVar();
            // The free-run codes exist only in the L2x0 list, so a state loaded with one of them
            // falls back to edge controlled, which this list can show.
            if (state.modeETCM == IntX.CC(102, 101)
            || state.modeETCM == IntX.CC(102, 112)
            || state.modeETCM == IntX.CC(102, 116)) {
                state.modeETCM = 101;  // 'e'
            }
            lst_ETCM.setTip(f, tipMode + "  " + tipBasler);

            lst_EC = new MuiListInput(this,
              new RefIntVar(state.modeEC), f, "Extended Clamping",
              MuiStyle.intWidth, true, 0);
            lst_EC.addItem(f, "Off", 0);
            lst_EC.addItem(f, "On",  1);
            lst_EC.fixVar();
            lst_EC.setTip(f, tipMode + "  " + tipBasler);

            // L1x0 exposure tops out at 131070, which is 65535 steps of the coarsest scale of 2.0
            // used by camUploadState.
            ni_exposure = new MuiNumInput(this, f, "Exposure Period",
              null, new RefDblVar(state.exposure),
              new MoiConstraintDblTime(
                0.125, 131070.0, 'i', 4096),
              new MoiStrDblTime(102, 3, MuiStyle.intWidth,
                7, 2, 1),
              new MoiIncDecDbl(100.0), MuiStyle.intWidth, -732889088);
            ni_exposure.setTip(f, tipMode + "  " + tipBasler);
        }

        // L2x0 adds three free-run modes and a separate line period; both times share the range
        // 0.125..8.38848E06, which is 65535 ticks of the coarsest tick, 128.
        if (cameraModel.equals("L2x0")) {
            lst_ETCM = new MuiListInput(this,
              new RefIntVar(state.modeETCM), f, "Control Mode",
              MuiStyle.intWidth, true, 0);
            lst_ETCM.addItem(f, "EXSYNC Edge Ctrl.",
              101); // 'e'
            lst_ETCM.addItem(f, "EXSYNC Prog.",
              112); // 'p'
            lst_ETCM.addItem(f, "EXSYNC Level Ctrl.",
              108); // 'l'
            lst_ETCM.addItem(f, "Test Pattern",
              116); // 't'
            // The free-run codes are built with IntX.CC; the L2x0 encode and decode switches must
            // map the same values, or the mode is sent as edge controlled.
            lst_ETCM.addItem(f, "Free Run Edge Ctrl.",
              IntX.CC(102, 101));
            lst_ETCM.addItem(f, "Free Run Prog.",
              IntX.CC(102, 112));
            lst_ETCM.addItem(f, "Free Run Pattern",
              IntX.CC(102, 116));
            lst_ETCM.fixVar();
            lst_ETCM.setTip(f, tipMode + "  " + tipBasler);

            ni_exposure = new MuiNumInput(this, f, "Exposure Period",
              null, new RefDblVar(state.exposure),
              new MoiConstraintDblTime(
                0.125, 8.38848E06, 'i', 4096),
              new MoiStrDblTime(102, 3, MuiStyle.intWidth,
                7, 2, 1),
              new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
            ni_exposure.setTip(f, tipMode + "  " + tipBasler);

            // Line period has the same range as exposure because camUploadState picks one tick
            // size from the larger of the two.
            ni_lineperiod = new MuiNumInput(this, f, "Line Period",
              null, new RefDblVar(state.lineperiod),
              new MoiConstraintDblTime(
                0.125, 8.38848E06, 'i', 4096),
              new MoiStrDblTime(102, 3, MuiStyle.intWidth,
                131079, 2, 1),
              new MoiIncDecDbl(100.0), MuiStyle.intWidth, -732889088);
            ni_lineperiod.setTip(f, tipMode + "  " + tipBasler);

            // Output mode is stored as 1 or 2 and sent as 00 or 02 by the ":o" command.
            lst_outputs = new MuiListInput(this,
              new RefIntVar(state.outputs), f, "Output Mode",
              MuiStyle.intWidth, true, 0);
            lst_outputs.addItem(f, "Single Output", 1);
            lst_outputs.addItem(f, "Dual Output",   2);
            lst_outputs.fixVar();
            lst_outputs.setTip(f, tipMode + "  " + tipBasler);
        }

        // 0 leaves gain and offset alone, 1 sends values derived from the percentages, and 2 sends
        // the raw inputs as they stand.
        lst_setgainoffs = new MuiListInput(this,
          new RefIntVar(state.setgainoffs), f, "Set Gain&Offset",
          MuiStyle.intWidth, true, 0);
        lst_setgainoffs.addItem(f, "No",        0);
        lst_setgainoffs.addItem(f, "Yes",       1);
        lst_setgainoffs.addItem(f, "Yes, Raw",  2);
        lst_setgainoffs.fixVar();
        lst_setgainoffs.setTip(f, tipMode + "  " + tipBasler);

        // All four percentage inputs share one constraint and step, so changing the range here
        // does not change the rounding in camUploadState.
        ni_percoddgain = new MuiNumInput(this, f, "Gain, Odd",
          null, new RefIntVar(state.percoddgain),
          new MoiConstraintLong(0L, 100L),
          new MoiStrLong(10), new MoiIncDecLong(5L),
          MuiStyle.intWidth, -1069481984);
        ni_percevngain = new MuiNumInput(this, f, "Gain, Even",
          null, new RefIntVar(state.percevngain),
          new MoiConstraintLong(0L, 100L),
          new MoiStrLong(10), new MoiIncDecLong(5L),
          MuiStyle.intWidth, -1069481984);
        ni_percoddoffs = new MuiNumInput(this, f, "Offset, Odd",
          null, new RefIntVar(state.percoddoffs),
          new MoiConstraintLong(0L, 100L),
          new MoiStrLong(10), new MoiIncDecLong(5L),
          MuiStyle.intWidth, -1069481984);
        ni_percevnoffs = new MuiNumInput(this, f, "Offset, Even",
          null, new RefIntVar(state.percevnoffs),
          new MoiConstraintLong(0L, 100L),
          new MoiStrLong(10), new MoiIncDecLong(5L),
          MuiStyle.intWidth, -1069481984);
        ni_percoddgain.setTip(f, tipMode + "  " + tipBasler);
        ni_percevngain.setTip(f, tipMode + "  " + tipBasler);
        ni_percoddoffs.setTip(f, tipMode + "  " + tipBasler);
        ni_percevnoffs.setTip(f, tipMode + "  " + tipBasler);

        // Each raw input is grouped with its read-only lo and hi fields, built without a
        // constraint or step because the user never edits them.
        ni_oddgain = new MuiNumInput(this, f, "Raw Gain, Odd",
          null, new RefIntVar(state.oddgain),
          new MoiConstraintLong(0L, 4095L),
          new MoiStrLong(10), new MoiIncDecLong(1L),
          MuiStyle.intWidth, -1069481984);
        // The display-only fields use a shorter constructor with no null label argument,
        // constraint or step.
        ni_oddgainlo = new MuiNumInput(this, f, "Raw Gain Lo, Odd",
          new RefIntVar(state.oddgainlo),
          new MoiStrLong(10), MuiStyle.intWidth, 11);
        ni_oddgainhi = new MuiNumInput(this, f, "Raw Gain Hi, Odd",
          new RefIntVar(state.oddgainhi),
          new MoiStrLong(10), MuiStyle.intWidth, 11);
        ni_oddgain.setTip(f, tipMode + "  " + tipBasler);
        ni_oddgainlo.setTip(f, tipStatus + "  " + tipBasler);
        ni_oddgainhi.setTip(f, tipStatus + "  " + tipBasler);

        ni_evngain = new MuiNumInput(this, f, "Raw Gain, Even",
          null, new RefIntVar(state.evngain),
          new MoiConstraintLong(0L, 4095L),
          new MoiStrLong(10), new MoiIncDecLong(1L),
          MuiStyle.intWidth, -1069481984);
        ni_evngainlo = new MuiNumInput(this, f, "Raw Gain Lo, Even",
          new RefIntVar(state.evngainlo),
          new MoiStrLong(10), MuiStyle.intWidth, 11);
        ni_evngainhi = new MuiNumInput(this, f, "Raw Gain Hi, Even",
          new RefIntVar(state.evngainhi),
          new MoiStrLong(10), MuiStyle.intWidth, 11);
        ni_evngain.setTip(f, tipMode + "  " + tipBasler);
        ni_evngainlo.setTip(f, tipStatus + "  " + tipBasler);
        ni_evngainhi.setTip(f, tipStatus + "  " + tipBasler);

        ni_oddoffs = new MuiNumInput(this, f, "Raw Offset, Odd",
          null, new RefIntVar(state.oddoffs),
          new MoiConstraintLong(0L, 4095L),
          new MoiStrLong(10), new MoiIncDecLong(1L),
          MuiStyle.intWidth, -1069481984);
        ni_oddoffslo = new MuiNumInput(this, f, "Raw Offset Lo, Odd",
          new RefIntVar(state.oddoffslo),
          new MoiStrLong(10), MuiStyle.intWidth, 11);
        ni_oddoffshi = new MuiNumInput(this, f, "Raw Offset Hi, Odd",
          new RefIntVar(state.oddoffshi),
          new MoiStrLong(10), MuiStyle.intWidth, 11);
        ni_oddoffs.setTip(f, tipMode + "  " + tipBasler);
        ni_oddoffslo.setTip(f, tipStatus + "  " + tipBasler);
        ni_oddoffshi.setTip(f, tipStatus + "  " + tipBasler);

        ni_evnoffs = new MuiNumInput(this, f, "Raw Offset, Even",
          null, new RefIntVar(state.evnoffs),
          new MoiConstraintLong(0L, 4095L),
          new MoiStrLong(10), new MoiIncDecLong(1L),
          MuiStyle.intWidth, -1069481984);
        ni_evnoffslo = new MuiNumInput(this, f, "Raw Offset Lo, Even",
          new RefIntVar(state.evnoffslo),
          new MoiStrLong(10), MuiStyle.intWidth, 11);
        ni_evnoffshi = new MuiNumInput(this, f, "Raw Offset Hi, Even",
          new RefIntVar(state.evnoffshi),
          new MoiStrLong(10), MuiStyle.intWidth, 11);
        ni_evnoffs.setTip(f, tipMode + "  " + tipBasler);
        ni_evnoffslo.setTip(f, tipStatus + "  " + tipBasler);
        ni_evnoffshi.setTip(f, tipStatus + "  " + tipBasler);

        // Pulls the widgets' starting values into the state before layout, so the state matches
        // what is shown even before any user action.
        getMuiInput(state, null);

        MuiPanel p;
        p = new MuiPanel(new GridBagLayout());
        // The port panel stacks the inherited serial, control mode, logging and export widgets in
        // one column, each added with row -1.
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, lst_logging,
          MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, btn_exportCommands,
          MuiStyle.getScaledVerticalInsets(25));
        MuiPanel pan_comm = p;

        // Each model-specific widget is added only if this model created it, so an L1x0 panel has
        // no line period or output row.
        p = new MuiPanel(new GridBagLayout());
        if (ni_exposure != null) {
            AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_exposure);
            AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
              ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));
        }
        if (ni_lineperiod != null) {
            AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_lineperiod);
            AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
              ni_lineperiod.getScrollPot(), new Insets(0, 0, 0, 0));
        }
        if (lst_ETCM != null) {
            AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, lst_ETCM, MuiStyle.getScaledVerticalInsets());
        }
        if (lst_EC != null) {
            AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, lst_EC, MuiStyle.getScaledVerticalInsets());
        }
        if (lst_outputs != null) {
            AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, lst_outputs);
        }
        MuiPanel pan_mode = p;

        // The percentage panel and the raw panel are separate cards; setMuiDisable enables only
        // one group at a time.
        p = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, lst_setgainoffs);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_percoddgain);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_percevngain);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_percoddoffs);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_percevnoffs);
        MuiPanel pan_gain = p;

        p = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_oddgain);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_evngain);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_oddoffs);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_evnoffs);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_oddgainlo);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_oddgainhi);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_evngainlo);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_evngainhi);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_oddoffslo);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_oddoffshi);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_evnoffslo);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, ni_evnoffshi);
        MuiPanel pan_gain2 = p;

        // Save and load buttons come from the superclass and may be absent; the Misc card is added
        // further down only if at least one exists.
        p = new MuiPanel(new GridBagLayout());
        if (btn_save != null) {
            AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
              btn_save);
        }
        if (btn_load != null) {
            AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
              btn_load);
        }
        MuiPanel pan_misc = p;

        p = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, txt_model);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, txt_sn);
        AwtX.gridBagAdd(p, 0,-1, 1,1, GridBagConstraints.EAST, txt_id);
        MuiPanel pan_id = p;

        // The first argument of each addCard is the name that setCard and getCurrentCardName use,
        // such as "Port" and "Gain" in showAndTell.
        card = new MuiCard(589824);
        card.addCard(f, "Port", "CamPort", pan_comm,
                    "Communication");
        card.addCard(f, "Exp", "CamMode", pan_mode,
                    "Exposure & Timing & Mode");
        card.addCard(f, "Gain", "CamGain", pan_gain,
                    "Gain & Offset");
        card.addCard(f, "Gain2", "CamGain2",
                    new MuiScrollPanel(pan_gain2,
                              0, 3), "Gain & Offset");
        // Skipping the Misc card shifts the index of the Info card, which harvestCameraSettings
        // handles because it walks indices until one fails.
        if (btn_load != null || btn_save != null) {
            card.addCard(f, "Misc", "CamMisc", pan_misc,
                    "Miscellaneous");
        }
        card.addCard(f, "Info", "CamInfo",
                    new MuiScrollPanel(pan_id,
                              0, 3), "Information");

        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.CENTER, card);

        // The status panel sits below the cards; the reply wait loops tickle it while they poll
        // the port.
        swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

        // With NOSHOWANDTELL set, the port stays closed and the widgets keep the state they were
        // built in until showAndTell is called.
        if ((options & NOSHOWANDTELL) == 0) {
            showAndTell();
        }
    }

    /**
     * Enables the widgets first, then opens the port, then moves off the Port card to the Gain
     * card once a channel is usable.
     */
    public void showAndTell() {
        setMuiDisable(state);
        rs232open(true);
        try {
            // The card switch is only a convenience, so an IllegalArgumentException from the card
            // lookup is ignored rather than stopping the opening of the port.
            if (isChannelOpenOrOffline()
            && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * snapSettings gets the same rs and params for every card, starting at index 1.
     */
    @Override
    protected void harvestCameraSettings(RefString rs, Object params[]) {
        // Walks the cards until getCardComponent runs past the last one.
        try {
            for (int i = 1; ; i++) {
                snapSettings(rs, params, card.getCardComponent(i));
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Recomputes every widget's enabled state from the connection and the chosen modes; it must be
     * rerun when any mode field in the state changes.
     */
    @Override
    protected void setMuiDisable(CameraState state_) {
        BaslerL1x0State state = (BaslerL1x0State)state_;

        // Offline counts as connected here, so the inputs stay editable when commands go to a
        // stream instead of the port.
        boolean conn = isChannelOpenOrOffline();
        isChannelOpen();

        if (lst_ETCM != null) {
            lst_ETCM.setActive(conn, 0);
        }
        if (lst_EC != null) {
            lst_EC.setActive(conn, 0);
        }
        if (lst_outputs != null) {
            lst_outputs.setActive(conn, 0);
        }

        // Percentage inputs are live only when the gain and offset choice is 1; with choice 0
        // neither group is active.
        ni_percoddgain.setActive(
          conn && state.setgainoffs == 1,
          0);
        ni_percevngain.setActive(
          conn && state.setgainoffs == 1,
          0);
        ni_percoddoffs.setActive(
          conn && state.setgainoffs == 1,
          0);
        ni_percevnoffs.setActive(
          conn && state.setgainoffs == 1,
          0);
        // Raw inputs are live only when the choice is 2, so their stored values are sent exactly
        // as typed.
        ni_oddgain.setActive(
          conn && state.setgainoffs == 2,
          0);
        ni_evngain.setActive(
          conn && state.setgainoffs == 2,
          0);
        ni_oddoffs.setActive(
          conn && state.setgainoffs == 2,
          0);
        ni_evnoffs.setActive(
          conn && state.setgainoffs == 2,
          0);

        // The times matter only in the programmable modes, plain or free-run, so exposure and line
        // period are disabled in every other mode.
        if (ni_exposure != null) {
            ni_exposure.setActive(
              conn && (state.modeETCM == 112
                    || state.modeETCM == IntX.CC(102, 112)),
              0);
        }
        if (ni_lineperiod != null) {
            ni_lineperiod.setActive(
              conn && (state.modeETCM == 112
                    || state.modeETCM == IntX.CC(102, 112)),
              0);
        }
        lst_setgainoffs.setActive(conn, 0);

        // Identity and limit fields are never editable; the second argument is 3 when connected
        // and 0 when not.
        txt_model.setActive(false, conn ? 3 : 0);
        txt_sn.setActive(false, conn ? 3 : 0);
        txt_id.setActive(false, conn ? 3 : 0);
        ni_oddgainlo.setActive(false, conn ? 3 : 0);
        ni_oddgainhi.setActive(false, conn ? 3 : 0);
        ni_evngainlo.setActive(false, conn ? 3 : 0);
        ni_evngainhi.setActive(false, conn ? 3 : 0);
        ni_oddoffslo.setActive(false, conn ? 3 : 0);
        ni_oddoffshi.setActive(false, conn ? 3 : 0);
        ni_evnoffslo.setActive(false, conn ? 3 : 0);
        ni_evnoffshi.setActive(false, conn ? 3 : 0);

        // The superclass handles the inherited port, logging and button widgets after these.
        super.setMuiDisable(state);
    }

    /**
     * Reads each widget that exists into the matching state field; fields of widgets this model
     * lacks keep their old values.
     */
    @Override
    protected void getMuiInput(CameraState state_, Object source) {
        BaslerL1x0State state = (BaslerL1x0State)state_;

        // Each check is needed because the mode, clamping, output and timing widgets exist for
        // only one model.
        if (lst_ETCM != null) {
            state.modeETCM = lst_ETCM.getTheVar().get();
        }
        if (lst_EC != null) {
            state.modeEC = lst_EC.getTheVar().get();
        }
        if (lst_outputs != null) {
            state.outputs = lst_outputs.getTheVar().get();
        }
        if (ni_exposure != null) {
            state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
        }
        if (ni_lineperiod != null) {
            state.lineperiod = ((RefDbl)ni_lineperiod.getTheVar()).get();
        }

        // Gain, offset and the choice between them are common to both models and always present.
        state.setgainoffs = lst_setgainoffs.getTheVar().get();
        state.percoddgain = ((RefInt)ni_percoddgain.getTheVar()).get();
        state.percevngain = ((RefInt)ni_percevngain.getTheVar()).get();
        state.percoddoffs = ((RefInt)ni_percoddoffs.getTheVar()).get();
        state.percevnoffs = ((RefInt)ni_percevnoffs.getTheVar()).get();
        state.oddgain = ((RefInt)ni_oddgain.getTheVar()).get();
        state.evngain = ((RefInt)ni_evngain.getTheVar()).get();
        state.oddoffs = ((RefInt)ni_oddoffs.getTheVar()).get();
        state.evnoffs = ((RefInt)ni_evnoffs.getTheVar()).get();

        super.getMuiInput(state, source);
    }

    /**
     * The reverse of getMuiInput, and it also pushes the camera-supplied limits and identity
     * strings, which getMuiInput never reads.
     */
    @Override
    protected void setMuiInput(CameraState state_) {
        BaslerL1x0State state = (BaslerL1x0State)state_;

        ni_percoddgain.updateVar(state.percoddgain);
        ni_percevngain.updateVar(state.percevngain);
        ni_percoddoffs.updateVar(state.percoddoffs);
        ni_percevnoffs.updateVar(state.percevnoffs);
        ni_oddgain.updateVar(state.oddgain);
        ni_evngain.updateVar(state.evngain);
        ni_oddoffs.updateVar(state.oddoffs);
        ni_evnoffs.updateVar(state.evnoffs);

        // Limits are pushed so the lo and hi fields show the values camDownloadID last read.
        ni_oddgainlo.updateVar(state.oddgainlo);
        ni_evngainlo.updateVar(state.evngainlo);
        ni_oddoffslo.updateVar(state.oddoffslo);
        ni_evnoffslo.updateVar(state.evnoffslo);
        ni_oddgainhi.updateVar(state.oddgainhi);
        ni_evngainhi.updateVar(state.evngainhi);
        ni_oddoffshi.updateVar(state.oddoffshi);
        ni_evnoffshi.updateVar(state.evnoffshi);

        if (ni_exposure != null) {
            ni_exposure.updateVar(state.exposure);
        }
        if (ni_lineperiod != null) {
            ni_lineperiod.updateVar(state.lineperiod);
        }
        if (lst_ETCM != null) {
            lst_ETCM.updateVar(state.modeETCM);
        }
        if (lst_EC != null) {
            lst_EC.updateVar(state.modeEC);
        }
        if (lst_outputs != null) {
            lst_outputs.updateVar(state.outputs);
        }

        lst_setgainoffs.updateVar(state.setgainoffs);

        txt_model.updateVar(state.theModel);
        txt_sn.updateVar(state.theSN);
        txt_id.updateVar(state.theID);

        super.setMuiInput(state);
    }

    /**
     * The reset command goes straight to the port without waiting for a reply, then the 250 pause
     * gives the camera time before the superclass continues the reset.
     */
    @Override
    protected void camReset(boolean hard) throws SerialControlException {
        rs232.xmt(StringX.getLowBytes(":c2\r"));  // 'c'
        logXmt(":c2\r");
        rs232.sleep(250);
        super.camReset(hard);
    }

    /**
     * Sends only what differs from oldstate; a null oldstate sends everything for this model.
     */
    @Override
    protected int camUploadState(OutputStream os,
                CameraState newstate, CameraState oldstate) throws SerialControlException {
        BaslerL1x0State a = (BaslerL1x0State)newstate;
        BaslerL1x0State b = (BaslerL1x0State)oldstate;

        // Maps each percentage onto the lo..hi range, rounded to nearest: lo 100, hi 300 and 37
        // percent give 37*200 = 7400, plus 50 is 7450, divided by 100 is 74, so raw 174.
        if (a.setgainoffs == 1) {
            a.oddgain = a.oddgainlo
              + (a.percoddgain * (a.oddgainhi - a.oddgainlo) + 50)/100;
            a.evngain = a.evngainlo
              + (a.percevngain * (a.evngainhi - a.evngainlo) + 50)/100;
            a.oddoffs = a.oddoffslo
              + (a.percoddoffs * (a.oddoffshi - a.oddoffslo) + 50)/100;
            a.evnoffs = a.evnoffslo
              + (a.percevnoffs * (a.evnoffshi - a.evnoffslo) + 50)/100;
        }

        // The raw fields were just overwritten when the choice is 1, so this comparison sees the
        // derived values and resends only on a real change.
        if (b == null
        || a.setgainoffs != b.setgainoffs
        || a.oddgain != b.oddgain
        || a.evngain != b.evngain
        || a.oddoffs != b.oddoffs
        || a.evnoffs != b.evnoffs) {
            // Choice 0 sends nothing; otherwise the commands go in the order odd gain d0, even
            // gain d2, odd offset d1, even offset d3, each three hex digits with short sleeps
            // around them.
            if (a.setgainoffs != 0) {
                rs232.sleep(5);
                xmt(os, ":d0" + toHex(a.oddgain, 3));  // 'd'
                rs232.sleep(5);
                xmt(os, ":d2" + toHex(a.evngain, 3));  // 'd'
                rs232.sleep(5);
                xmt(os, ":d1" + toHex(a.oddoffs, 3));  // 'd'
                rs232.sleep(5);
                xmt(os, ":d3" + toHex(a.evnoffs, 3));  // 'd'
                rs232.sleep(5);
            }
        }

        // The camera takes 00 for single and 02 for dual output; camDownloadState reads anything
        // but 2 back as single.
        if (cameraModel.equals("L2x0")) {
            if (b == null
            || a.outputs != b.outputs) {
                xmt(os, ":o" + toHex(a.outputs == 1 ? 0 : 2, 2));  // 'o'
            }
        }

        if (cameraModel.equals("L1x0")) {
            if (b == null
            || a.exposure != b.exposure
            || a.modeEC != b.modeEC
            || a.modeETCM != b.modeETCM) {
                // A scale is chosen so the count fits 16 bits, and the scale is stored in bits 4
                // and 5 of the mode byte.
                int exposureVal;  //time exposure value
                int value;        //main mode value: 'x'

                //Find the multiplier that keeps the exposure value
                //within the range of an unsigned short
                if (a.exposure <= 16383.75) {
                    // Example: exposure 20000 is above 16383.75, so scale 0.5 gives 40000 (hex
                    // 9c40) with mode bits 16; clamping on and programmable make the byte 16|4|2 =
                    // 0x16.
                    exposureVal =
                        (int)(a.exposure / 0.25);
                    value = 0;
                } else if (a.exposure <= 32767.5) {
                    exposureVal = (int)(a.exposure
                        / 0.5);
                    value = 16;
                } else if (a.exposure <= 65535.0) {
                    exposureVal = (int)(a.exposure
                        / 1.0);
                    value = 32;
                } else {
                    exposureVal = (int)(a.exposure
                        / 2.0);
                    value = 48;
                }

                // Bit 2 of the mode byte carries extended clamping; camDownloadState tests the
                // same bit.
                if (a.modeEC != 0) {
                    value |= 4;
                }

                // A mode code outside these four leaves the low bits 0, the same as edge
                // controlled.
                switch (a.modeETCM) {
                case 101:  // 'e'
                    value |= 0;
                    break;
                case 108:  // 'l'
                    value |= 1;
                    break;
                case 112:  // 'p'
                    value |= 2;
                    break;
                case 116:  // 't'
                    value |= 3;
                    break;
                }
                // The exposure count is sent before the mode byte that holds its scale.
                xmt(os, ":t" + toHex(exposureVal, 4));  // 't'
                xmt(os, ":x" + toHex(value, 2));  // 'x'
            }
        }

        // On L2x0 the mode byte is sent only when the mode changes, and the times are sent
        // separately below.
        if (cameraModel.equals("L2x0")) {
            if (b == null
            || a.modeETCM != b.modeETCM) {
                // The free-run cases set bit 3 plus the low bits of the matching trigger mode; the
                // list offers no free-run level mode, so 9 is never sent.
                int value = 0;
                switch (a.modeETCM) {
                case 101:  // 'e'
                    value |= 0;
                    break;
                case 108:  // 'l'
                    value |= 1;
                    break;
                case 112:  // 'p'
                    value |= 2;
                    break;
                case 116:  // 't'
                    value |= 3;
                    break;
                case 26213:  // free run, 'e'
                    value |= 8;
                    break;
                case 26224:  // free run, 'p'
                    value |= 0xa;
                    break;
                case 26228:  // free run, 't'
                    value |= 0xb;
                    break;
                }
                xmt(os, ":x" + toHex(value, 2));  // 'x'
            }

            if (b == null
            || a.exposure != b.exposure
            || a.lineperiod != b.lineperiod) {
                double tick1;
                int value;
                // Exposure and line period must share one tick, so it is chosen from the larger of
                // the two so that both counts fit 16 bits.
                double larger = Math.max(a.exposure, a.lineperiod);
                if (larger <= 8191.875) {
                    tick1 = 0.125;
                    value = 0;
                } else if (larger <= 65535.0) {
                    tick1 = 1.0;
                    value = 1;
                } else if (larger <= 524280.0) {
                    tick1 = 8.0;
                    value = 2;
                } else if (larger <= 2.09712E06) {
                    tick1 = 32.0;
                    value = 3;
                } else {
                    tick1 = 128.0;
                    value = 4;
                }
                // The tick index goes in bits 16 and up, sent as five hex digits. Example:
                // exposure 10000 with line period 50000 picks tick 1.0, index 1, so ":t12710" and
                // ":pc350".
                value = (value << 16)
                  | Math.min(0x0000ffff, (int)(a.exposure / tick1));
                xmt(os, ":t" + toHex(value, 5));  // 't'
                // The line period count uses the same tick and is capped at 0xffff like the
                // exposure.
                xmt(os, ":p" + toHex(Math.min(0x0000ffff, (int)(a.lineperiod / tick1)), 4));
            }
        }

        // The superclass gets the same states for whatever upload it adds.
        return super.camUploadState(os, a, b);
    }

    /**
     * Lowercase digits, so every hex argument sent to the camera is lowercase.
     */
    private static char hexDigit[] = {'0','1','2','3','4','5','6','7',
                                      '8','9','a','b','c','d','e','f'};
    /**
     * Builds exactly len digits from the low end of val, most significant first: toHex(40000, 4)
     * gives "9c40", and digits above len are dropped, so toHex(0x12345, 4) gives "2345".
     */
    private String toHex(int val, int len) {
        String str = "";
        while (len-- > 0) {
            str = new String(hexDigit, val & 0xf, 1) + str;
            val >>= 4;
        }
        return str;
    }

    /**
     * Codes of -15 or below (bad reply, no reply, I/O failure) abort the upload; milder codes are
     * posted to the error log and the next command still runs.
     */
    private void xmt(OutputStream os, String str) throws SerialControlException {
        try {
            xmtToStreamOrPort(os, str);
        } catch (SerialControlException e) {
            if (e.code <= -15) {
                throw e;
            } else {
                MuiSystem.theErrorLog.post(this, e);
            }
        }
    }

    /**
     * With a stream, each command plus a carriage return is written and no reply is expected;
     * without one, it is sent to the port and must be answered by a lone carriage return.
     */
    private void xmtToStreamOrPort(OutputStream os, String str) throws SerialControlException {
        if (os != null) {
            try {
                os.write(StringX.getLowBytes(str));
                os.write(StringX.getLowBytes("\r"));
            } catch (IOException e) {
                throw new SerialControlException(
                    -22,
                    errorMessage(SerialControlException.mesgIO,
                                 e.getMessage()));
            }
        } else {
            // Pending input is drained first so an old reply is not taken as the answer to this
            // command.
            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();  //just in case
            rs232.xmt(StringX.getLowBytes(str + "\r"));
            logXmt(str + "\r");

            // Waits at most 20 rounds of 50 for a carriage return, merging received pieces each
            // round and tickling the status panel so it shows activity.
            for (int i = 0; i < 20; i++) {
                rs232.rcvMergeElements();
                if (rs232.rcvHasCR(1)) {
                    break;
                }
                rs232.sleep(50);
                if (pan_status != null) {
                    pan_status.tickle();
                }
            }
            // One more merge catches bytes that arrived after the last wait; an empty queue then
            // means no reply at all (code -20).
            rs232.rcvMergeElements();
            if (rs232.rcvQueueSize() == 0) {
                throw new SerialControlException(
                    -20,
                    errorMessage(SerialControlException.mesgNoResponse,
                                 str));
            }
            byte resp[] = rs232.rcvQueueElementAt(0);
            logRcv(resp);
            rs232.rcvQueueRemoveElementAt(0);

            // Any reply other than a single carriage return is treated as a refusal and raised as
            // code -15, which xmt always passes on.
            if (!(resp.length == 1 && resp[0] == '\r')) {
                throw new SerialControlException(
                    -15,
                    errorMessage(SerialControlException.mesgBadResponse,
                                 str, new String(resp)));
            }
        }
    }

    //============================================================
    //==
    //==--  ID and STATE  ----------------------------------------
    //==
    //============================================================

    private int queryInt(String str) throws SerialControlException {
        // Parses the reply as hex; a reply that is not hex, including an empty one, becomes a
        // bad-reply error (-15), while milder serial errors are logged and give 0.
        String mesg = "";
        int result;
        try {
            mesg = query(str);
            result = Integer.parseInt(mesg, 16);
        } catch (SerialControlException e) {
            if (e.code <= -15) {
                throw e;
            } else {
                MuiSystem.theErrorLog.post(this, e);
                result = 0;
            }
        } catch (NumberFormatException e) {
            throw new SerialControlException(
                -15,
                errorMessage(SerialControlException.mesgBadResponse,
                     str, mesg));
        }
        return result;
    }

    /**
     * Same error split as queryInt, but a mild error yields an empty string instead of 0.
     */
    private String queryStr(String str) throws SerialControlException {
        String mesg = "";
        try {
            mesg = query(str);
        } catch (SerialControlException e) {
            if (e.code <= -15) {
                throw e;
            } else {
                MuiSystem.theErrorLog.post(this, e);
                mesg = "";
            }
        }
        return mesg;
    }

    //==-------------------------------------------------------------

    private int nonZeroDivisor(int num) {
        //an empty or inverted 'hi' - 'lo' range is replaced by a large divisor
        return (num <= 0) ? 1000000 : num;
    }

    /**
     * Clears the identity strings first so a failed query leaves them blank instead of showing an
     * earlier camera's values.
     */
    @Override
    protected void camDownloadID(CameraState astate) throws SerialControlException {
        BaslerL1x0State a = (BaslerL1x0State)astate;
        a.theModel = "";
        a.theSN = "";
        a.theID = "";

        try {
            a.theModel = queryStr(":?0");
            a.theSN = queryStr(":?1");
            a.theID = queryStr(":?2");

            // Limits use the same channel numbers as the d commands: 0 odd gain, 2 even gain, 1
            // odd offset, 3 even offset. camDownloadState needs them to compute the percentages.
            a.oddgainlo = queryInt(":l0");
            a.oddgainhi = queryInt(":h0");
            a.evngainlo = queryInt(":l2");
            a.evngainhi = queryInt(":h2");
            a.oddoffslo = queryInt(":l1");
            a.oddoffshi = queryInt(":h1");
            a.evnoffslo = queryInt(":l3");
            a.evnoffshi = queryInt(":h3");
        } catch (SerialControlException e) {
            throw e;
        }
        super.camDownloadID(a);
    }

    /**
     * Reads the raw registers, derives the percentages from them, then decodes the model's mode
     * byte and timing counts.
     */
    @Override
    protected void camDownloadState(CameraState astate) throws SerialControlException {
        BaslerL1x0State a = (BaslerL1x0State)astate;
        try {
            a.oddgain = queryInt(":d0");
            a.evngain = queryInt(":d2");
            a.oddoffs = queryInt(":d1");
            a.evnoffs = queryInt(":d3");

            // Integer division truncates, unlike the rounding used on upload: lo 100, hi 300 and
            // raw 174 give 7400/200 = 37, but raw 173 gives 36. An empty range makes the divisor
            // 1000000, so raw values up to 4095 give 0.
            a.percoddgain =
              100 * (a.oddgain - a.oddgainlo)
                  / nonZeroDivisor(a.oddgainhi - a.oddgainlo);
            a.percevngain =
              100 * (a.evngain - a.evngainlo)
                  / nonZeroDivisor(a.evngainhi - a.evngainlo);
            a.percoddoffs =
              100 * (a.oddoffs - a.oddoffslo)
                  / nonZeroDivisor(a.oddoffshi - a.oddoffslo);
            a.percevnoffs =
              100 * (a.evnoffs - a.evnoffslo)
                  / nonZeroDivisor(a.evnoffshi - a.evnoffslo);


            // Decodes the same byte layout camUploadState builds: bits 0 and 1 the trigger mode,
            // bit 2 clamping, bits 4 and 5 the exposure scale.
            if (cameraModel.equals("L1x0")) {
                int   x = queryInt(":x");
                int   t = queryInt(":t");

                switch (x & 3) {
                case 0:
                    a.modeETCM = 101;  // 'e'
                    break;
                case 1:
                    a.modeETCM = 108;  // 'l'
                    break;
                case 2:
                    a.modeETCM = 112;  // 'p'
                    break;
                case 3:
                    a.modeETCM = 116;  // 't'
                    break;
                }
                a.modeEC = ((x & 4) != 0)
                  ? 1 : 0;

                // Example: x = 0x16 and t = 40000 give scale 0.5, so exposure 20000, with clamping
                // on and mode programmable.
                switch (x & 0x30) {
                case 0:
                    a.exposure = t * 0.25;
                    break;
                case 16:
                    a.exposure = t * 0.5;
                    break;
                case 32:
                    a.exposure = t * 1.0;
                    break;
                case 48:
                    a.exposure = t * 2.0;
                    break;
                }
            }

            // The L2x0 mode is in the low four bits; any value not listed leaves modeETCM as it
            // was.
            if (cameraModel.equals("L2x0")) {
                int   x = queryInt(":x");
                int   t = queryInt(":t");
                int   p = queryInt(":p");

                switch (x & 0xf) {
                case 0:
                    a.modeETCM = 101;  // 'e'
                    break;
                case 1:
                    a.modeETCM = 108;  // 'l'
                    break;
                case 2:
                    a.modeETCM = 112;  // 'p'
                    break;
                case 3:
                    a.modeETCM = 116;  // 't'
                    break;
                case 8:
                    a.modeETCM = IntX.CC(102, 101);
                    break;
                case 10:
                    a.modeETCM = IntX.CC(102, 112);
                    break;
                case 11:
                    a.modeETCM = IntX.CC(102, 116);
                    break;
                }
                // The tick index comes from bits 16 and up of the ":t" reply; an index above 4
                // leaves the tick at 0, so both times decode as 0.
                double tick1 = 0.0;
                switch (t >> 16) {
                case 0:
                    tick1 = 0.125;
                    break;
                case 1:
                    tick1 = 1.0;
                    break;
                case 2:
                    tick1 = 8.0;
                    break;
                case 3:
                    tick1 = 32.0;
                    break;
                case 4:
                    tick1 = 128.0;
                    break;
                }
                // Only the low 16 bits are counts, so the index bits do not leak into the times;
                // the line period uses the same tick as the exposure.
                a.exposure = (t & 0xffff) * tick1;
                a.lineperiod = (p & 0xffff) * tick1;

                // Any reply other than 2, including a logged failure that yields 0, reads as
                // single output.
                a.outputs = (queryInt(":o") == 2) ? 2 : 1;
            }
        } catch (SerialControlException e) {
            throw e;
        }
        super.camDownloadState(a);
    }

    /**
     * Sends a query the same way as the port path of xmtToStreamOrPort, but returns the reply text
     * up to its first carriage return instead of requiring an empty reply.
     */
    private String query(String str) throws SerialControlException {
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();  //just in case
        rs232.xmt(StringX.getLowBytes(str + "\r"));
        logXmt(str + "\r");

        // Same wait as for commands: up to 20 rounds of 50, stopping at the first carriage return.
        for (int i = 0; i < 20; i++) {
            rs232.rcvMergeElements();
            if (rs232.rcvHasCR(1)) {
                break;
            }
            rs232.sleep(50);
            if (pan_status != null) {
                pan_status.tickle();
            }
        }
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                -20,
                errorMessage(SerialControlException.mesgNoResponse,
                             str));
        }
        byte resp[] = rs232.rcvQueueElementAt(0);
        logRcv(resp);
        rs232.rcvQueueRemoveElementAt(0);

        // A reply with no carriage return (the wait ran out after some bytes arrived) is returned
        // whole.
        String mesg = new String(resp);
        if (mesg.indexOf("\r") >= 0) {
            mesg = mesg.substring(0, mesg.indexOf("\r"));
        }
        return mesg;
    }

    //============================================================
    //==
    //==--  Mui  -------------------------------------------------
    //==
    //============================================================

    @Override
    public void muiAction(Object w, Object data, Object extra) {
        // Widget events update the state from the inputs before the inherited handling runs.
        if (w instanceof MuiInput) {
            getMuiInput(w);
        }
        super.muiAction1(w, data);
    }

    /**
     * Does nothing when the given state equals the held one; otherwise it calls copy with both
     * states and hands the held state to setCameraState.
     */
    public void setState(BaslerL1x0State astate) {
        if (!state.equals(astate)) {
            astate.copy(astate, state);
            super.setCameraState(state);
        }
    }
    /**
     * Callers get the result of clone(), cast to this model's state type, rather than the held
     * object itself.
     */
    public BaslerL1x0State getState() {
        return (BaslerL1x0State)state.clone();
    }

}
