/*
 * Extends the shared Uniq class-1 camera control with a Vref setting and, for the UC900DS and
 * UP900DS models, a binning choice that replaces the speed list. The constructor binds the new
 * widgets to the Uniq600CLState and lays out the inherited and new widgets on four cards, Port,
 * Gain, Mode and Misc. An exposure box below the cards is shown whenever a card other than Port is
 * selected. Values move from widgets to state in getMuiInput and back in setMuiInput, and
 * setStateConstraints keeps them consistent. camUploadState sends them to the camera, while
 * camDownloadState and parseRP read them back. For the DS models, speed and binning are derived
 * from each other, in one direction when setting constraints and in the other when downloading.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

//////////////////////////////////////////////////////////////////////////////////////////////
class Uniq900CLControl extends UniqClass1Control {
    /**
     * Switch bound to state.vset; while it is zero the Vref field is disabled and camUploadState
     * sends no Vref command.
     */
    MuiOnInput on_vset;
    /**
     * Vref value bound to state.vref, limited to 0..4095, shown in decimal and stepped by 1,
     * although parseRP reads it from the camera reply as hexadecimal.
     */
    MuiNumInput ni_vref;
    /**
     * Binning choice bound to state.binning, holding 0x0101 for "Disabled" and 0x0202 for "2×2";
     * it is placed on the Mode card only for UC900DS and UP900DS.
     */
    MuiListInput lst_binning;

    /**
     * Java runs the superclass constructor first, so this class's own widget fields are still null
     * during it; the null checks in setMuiDisable, getMuiInput and setMuiInput cover any call made
     * before they are assigned here.
     */
    public Uniq900CLControl(MuiInputee      parent,
                            Uniq600CLState  state,
                            SerialControlParms par,
                            String          port,
                            String          model,
                            SerialControl   sc,
                            int             style) {
        super(parent, state, par, port, model, sc, style);
        final MoiFrases frases = new MoiFrases(getClass());
        final String idTip = "Identification, as reported by the camera.";
        final String statusTip = "Status, as reported by the camera.";
        final String manualTip = "See the Uniq camera's manual for more information.";
        final String modeTip = "Adjustment of the camera's operating mode.";

        // Each RefIntVar starts from the matching state field, so the new widgets open showing the
        // values passed in.
        on_vset = new MuiOnInput(this,
                                 new RefIntVar(state.vset),
                                 -1, 1,
                                 frases, "Set Vref/Vtop", true, true, 48);

        ni_vref = new MuiNumInput(this,
                                  frases,
                                  "Vref", null,
                                  new RefIntVar(state.vref),
                                  new MoiConstraintLong(0L, 4095L),
                                  new MoiStrLong(10),
                                  new MoiIncDecLong(1L),
                                  MuiStyle.intWidth, -1069481984);
        ni_vref.setTip(frases, modeTip + "  " + manualTip);

        lst_binning = new MuiListInput(this,
                                       new RefIntVar(state.binning),
                                       frases, "Binning", MuiStyle.intWidth, true, 0);
        lst_binning.addItem(frases, "Disabled", 0x0101);
        lst_binning.addItem(frases, "2\u00d72", 0x0202);
        lst_binning.fixVar();
        lst_binning.setTip(frases, modeTip + "  " + manualTip);

        // Copies widget values into state before enable states are worked out, so that the
        // state.vset read by setMuiDisable matches the switch.
        getMuiInput(state, null        );
        setMuiDisable(state);
//_________________________________________________________________________________________________
        MuiPanel pan = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
        AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,         MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,  MuiStyle.getScaledVerticalInsets(25));
//_________________________________________________________________________________________________
        MuiPanel pan2 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cammode);
        // DS models show binning in place of speed, because setStateConstraints derives speed from
        // binning for UP900DS and fixes both for UC models.
        if (model.equals("UC900DS") || model.equals("UP900DS"))
            AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binning);
        else
            AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_speed);
//_________________________________________________________________________________________________
        MuiPanel pan3 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_NMNSshutter);
        MuiPanel pan4 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AMNSshutter);
        MuiPanel pan5 = new MuiPanel(new GridBagLayout());
        // The DS shutter lists may be null; pan5 and pan6 then stay empty but are still added to
        // flp_exp, so all four keys exist.
        if(lst_NMDSshutter != null)
            AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_NMDSshutter);
        MuiPanel pan6 = new MuiPanel(new GridBagLayout());
        if(lst_AMDSshutter != null)
            AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AMDSshutter);

        flp_exp = new MuiFlip();
        flp_exp.addFlip("NMNS", pan3);
        flp_exp.addFlip("AMNS", pan4);
        flp_exp.addFlip("NMDS", pan5);
        flp_exp.addFlip("AMDS", pan6);
//_________________________________________________________________________________________________
        MuiPanel pan7 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
        AwtX.gridBagAdd(pan7, 0, -1, 1, 1, GridBagConstraints.EAST,
                      GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
        MuiPanel pan8 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan8, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_rawgain);
        AwtX.gridBagAdd(pan8, 0, -1, 1, 1, GridBagConstraints.EAST,
                      GridBagConstraints.HORIZONTAL, ni_rawgain.getScrollPot(), new Insets(0,0,0,0));
        flp_gain = new MuiFlip();
        flp_gain.addFlip(99, pan7);
        flp_gain.addFlip(114,  pan8);
        dox_gainmode.setLayout(new GridLayout(1, 0));

        MuiPanel pan9 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan9, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_gain);
        AwtX.gridBagAdd(pan9, 0, -1, 1, 1, GridBagConstraints.EAST, dox_gainmode);
//_________________________________________________________________________________________________
        MuiPanel pan10 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, on_vset);
        AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vref);

        AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets(50));
        if(btn_save != null) AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        if(btn_load != null) AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
//_________________________________________________________________________________________________
        int s0 = 0x90000;

        // Card order is Port, Gain, Mode, Misc; showAndTell and setMuiDisable look cards up by
        // these names.
        card = new MuiCard(this, s0);
        card.addCard(frases, "Port",      "CamPort", pan, "Communication");
        card.addCard(frases, "Gain",      "CamGain", pan9, "Gain");
        card.addCard(frases, "Mode",      "CamMode", pan2, "Timing & Mode");
        card.addCard(frases, "Misc",      "CamMisc", pan10, "Miscellaneous");


        // The false page is an empty panel and the true page holds the exposure box; setMuiDisable
        // flips to true whenever the current card is not "Port".
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true,
                new MuiBox1(frases, "Exposure", flp_exp, 3407872, 0.5));

        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));
        setMuiConstraints(null, state);

        // With the NOSHOWANDTELL bit set in style, the panel is built but the serial link is not
        // opened here.
        if ((style & NOSHOWANDTELL) == 0)
            showAndTell();
    }

    //_________________________________________________________________________________________________
    public void showAndTell() {
        // Refreshes enable states, then opens the link. If the channel is open or offline and the
        // Port card is still current, it moves to the Gain card and reveals the exposure box. An
        // IllegalArgumentException from the card lookup is ignored, so the view stays as it is.
        setMuiDisable(state);
        rs232open(true);
        try { if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
                flp_panexp.setFlip(true); }
        } catch (IllegalArgumentException fatalerror) { }
    }

//_________________________________________________________________________________________________
    protected void harvestCameraSettings(RefString rs, Object[] params)
    {
        // Snapshots the exposure box first, then each card component from index 1 upward. The loop
        // ends at the first index for which getCardComponent throws IllegalArgumentException.
        snapSettings(rs, params, flp_panexp);
        for (int i = 1;; i++)
            try { snapSettings(rs, params, card.getCardComponent(i)); }
            catch (IllegalArgumentException fatal) { break; }
    }    //_________________________________________________________________________________________________
        protected void setMuiDisable(CameraState s) {
        final Uniq600CLState state = (Uniq600CLState)s;
        // Computed once and reused for every new widget, so all of them follow the same channel
        // state.
        final boolean chAvailable = isChannelOpenOrOffline();
        isChannelOpen();
        if (on_vset != null)
            on_vset.setActive(chAvailable, 0);
        if (ni_vref != null)
            ni_vref.setActive(state.vset != 0 && chAvailable, 0);
        if (lst_binning != null)
            lst_binning.setActive(chAvailable, 0);
        // Hides the exposure box on the Port card; a failed card lookup leaves the flip unchanged.
        try { if (flp_panexp != null)
            flp_panexp.setFlip(! card.getCurrentCardName().equals("Port")); }
        catch (IllegalArgumentException fatalerror) { }
        // The superclass handles its own widgets after this class's widgets are set.
        super.setMuiDisable(state);
    }

    //_________________________________________________________________________________________________
    protected void getMuiInput(CameraState s, Object arg) {
        // Reads the widget variables into state; each field is read only when its widget exists.
        Uniq600CLState state = (Uniq600CLState)s;
        if (ni_vref != null)
            state.vref = ((RefInt)ni_vref.getTheVar()).get();
        if (on_vset != null)
            state.vset = on_vset.getTheVar().get();
        if (lst_binning != null)
            state.binning = lst_binning.getTheVar().get();
        super.getMuiInput(state, arg);
    }
//_________________________________________________________________________________________________
    protected void setMuiInput(CameraState s) {
        // Pushes state into the widgets, which is the reverse of getMuiInput.
        Uniq600CLState state = (Uniq600CLState)s;
        if (on_vset != null)
            on_vset.updateVar(state.vset);
        if (ni_vref != null)
            ni_vref.updateVar(state.vref);
        if (lst_binning != null)
            lst_binning.updateVar(state.binning);
        super.setMuiInput(state);
    }
    //_________________________________________________________________________________________________
    protected void setStateConstraints(Object arg, CameraState s) {
        Uniq600CLState state = (Uniq600CLState) s;
        // Every UC model is forced to speed 1 and binning 0x0101.
        if (cameraModel.startsWith("UC")) { state.speed = 1; state.binning = 0x0101; }
        // UP900DS derives speed from binning; for example, binning 0x0202 gives speed 2, and
        // camDownloadState turns speed 2 back into 0x0202.
        if (cameraModel.equals("UP900DS")) state.speed = (state.binning == 0x0101) ? 1 : 2;
        super.setStateConstraints(arg, state);
    }
    //_________________________________________________________________________________________________
    int[] NMNSShutter() {
        // Both branches return 16 entries; UC900DS and UP900DS get the first table and all other
        // models get the second.
        return (cameraModel.equals("UC900DS") || cameraModel.equals("UP900DS")) ?
                new int[] { 30,60,120,240,500,1000,2000,4000,6000,8000,
                        10000,12000,15000,20000,31000, 62000 }
                : new int[] { 15,  30,  60,  125,  250, 500,1000, 2000, 3000, 4000,
                        5000, 6000, 7500, 10000, 15000, 31000 };
    }
    int[] NMDSShutter() {
        // Only UC900DS and UP900DS get a 16-entry table; other models get null, which leaves pan5
        // empty.
        return (cameraModel.equals("UC900DS") || cameraModel.equals("UP900DS")) ?
                new int[] { 50, 100, 133, 210, 400, 860, 1700, 3500, 5000, 6500,
                        8700, 10000, 13000, 17000, 26000, 52000 }
                : null;
    }
    int[] AMNSShutter() {
        // Each table drops one early entry of the matching NMNS table (60 for DS models, 30 for
        // others) and ends with -1, keeping 16 entries.
        return (cameraModel.equals("UC900DS") || cameraModel.equals("UP900DS")) ?
                new int[] { 30,120,240,500,1000,2000,4000,6000,8000,
                        10000,12000,15000,20000,31000, 62000, -1 }
                : new int[] { 15,  60,  125,  250, 500,1000, 2000, 3000, 4000,
                        5000, 6000, 7500, 10000, 15000, 31000, -1 };
    }
    int[] AMDSShutter() {
        // For DS models this is the same table as AMNSShutter; other models get null, which leaves
        // pan6 empty.
        return (cameraModel.equals("UC900DS") || cameraModel.equals("UP900DS")) ?
                new int[] { 30,120,240,500,1000,2000,4000,6000,8000,
                        10000,12000,15000,20000,31000, 62000, -1 }
                : null;
    }

    //_________________________________________________________________________________________________
    protected int camUploadState(OutputStream out, CameraState s0, CameraState s1)
            throws SerialControlException
    {
        Uniq600CLState a=(Uniq600CLState)s0, b=(Uniq600CLState)s1;
        // Sends "bn" with Vref only when vset is non-zero and either there is no previous state b
        // or vset or vref has changed; for example, vref moving from 100 to 200 with vset 1 sends
        // it.
        if ((b == null || a.vset != b.vset || a.vref != b.vref) && a.vset != 0)
            xmt(out, "bn", a.vref, 3);
        // The Vref command is written before the superclass commands.
        return super.camUploadState(out, a, b);
    }
    //_________________________________________________________________________________________________
    protected void camDownloadState(CameraState s) throws SerialControlException
    {
        Uniq600CLState a=(Uniq600CLState)s;
        // The superclass runs first so that a.speed is filled before binning is derived from it:
        // speed 1 gives 0x0101 and any other speed gives 0x0202.
        super.camDownloadState(a);
        // get UC900DS/UP900DS binning from speed.
        if (cameraModel.equals("UC900DS") || cameraModel.equals("UP900DS"))
            a.binning = (a.speed == 1) ? 0x0101 : 0x0202;
    }
//_________________________________________________________________________________________________
    void parseRP(UniqClass1State s, String reply1) {
        final Uniq600CLState reply = (Uniq600CLState)s;
        // The superclass parses its own fields first; this method then scans the same reply for
        // Vref.
        super.parseRP(reply, reply1);
        try {
            final StringTokenizer t = new StringTokenizer(reply1);
            // Each "R" token followed by another token sets vref from that token as hexadecimal,
            // for example "R 0FF" gives 255. The last such pair wins, and a trailing "R" is
            // ignored.
            while (t.hasMoreTokens())
                if (t.nextToken().equals("R") && t.hasMoreTokens())
                    reply.vref = Integer.parseInt(t.nextToken(), 0x10);
        } catch (NumberFormatException e) {
            // A bad number posts an error instead of throwing; vref keeps any value set before the
            // failing token.
            MuiSystem.theErrorLog.post(this, new SerialControlException(
                    -15,
                    errorMessage(SerialControlException.mesgBadResponse,
                            "", reply1)));
        }
    }

    //_________________________________________________________________________________________________
    public void muiAction(Object component, Object tag, Object oldval) {
        // A card change only refreshes enable states and the exposure flip. Any other component is
        // read into state when it is a MuiInput, and is then passed to muiAction1.
        if (component == card)
            setMuiDisable(state);
        else {
            if (component instanceof MuiInput)
                getMuiInput(component);
            super.muiAction1(component, tag);
        }
    }
}
///////////////////////////////////////////////////////////////////////////////////////////
