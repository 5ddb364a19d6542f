/*
 * Builds the control panel for a Uniq camera that adds no settings of its own beyond those of the
 * shared class-1 control. The constructor lays out the inherited widgets on Port, Gain, Mode and
 * Misc cards, with an exposure box shown whenever a card other than Port is selected, and can then
 * open the serial link. Most overrides only cast the state to Uniq600CLState and delegate to the
 * superclass. The model-specific parts are fixed shutter tables with no DS tables, and a
 * constraint that fixes speed and binning for models whose name starts with "UC".
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.OutputStream;

//////////////////////////////////////////////////////////////////////////////////////////////
class Uniq930CLControl extends UniqClass1Control {

    /**
     * The superclass constructor runs first, so the inherited widgets placed below, such as
     * lst_speed and the shutter lists, are referenced only after it returns.
     */
    public Uniq930CLControl(MuiInputee      parent,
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
        // Copies widget values into state before setMuiDisable reads it.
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
        // The speed list is always shown; unlike the 900 panel, no model here gets a binning list.
        AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_speed);
//_________________________________________________________________________________________________
        MuiPanel pan3 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_NMNSshutter);
        MuiPanel pan4 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AMNSshutter);
        MuiPanel pan5 = new MuiPanel(new GridBagLayout());
        // lst_NMDSshutter may be null, leaving pan5 empty, but pan5 is still added under "NMDS" so
        // flp_exp has all four keys.
        if(lst_NMDSshutter != null)
            AwtX.gridBagAdd(pan5, 0, -1, 1, 1, GridBagConstraints.EAST, lst_NMDSshutter);
        MuiPanel pan6 = new MuiPanel(new GridBagLayout());
        if(lst_AMDSshutter != null)
            AwtX.gridBagAdd(pan6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AMDSshutter);

        // The exposure pages are keyed by mode name; the page shown is chosen outside this
        // constructor.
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
        AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets(50));
        if(btn_save != null) AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        if(btn_load != null) AwtX.gridBagAdd(pan10, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
//_________________________________________________________________________________________________
        int s0 = 0x90000;

        // The card names "Port" and "Gain" are the strings showAndTell and setMuiDisable compare
        // against.
        card = new MuiCard(this, s0);
        card.addCard(frases, "Port",      "CamPort", pan, "Communication");
        card.addCard(frases, "Gain",      "CamGain", pan9, "Gain");
        card.addCard(frases, "Mode",      "CamMode", pan2, "Timing & Mode");
        card.addCard(frases, "Misc",      "CamMisc", pan10, "Miscellaneous");


        // The true page holds the exposure box and the false page is an empty panel; setMuiDisable
        // shows the box on every card except Port.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true,
                new MuiBox1(frases, "Exposure", flp_exp, 3407872, 0.5));

        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));
        setMuiConstraints(null, state);

        // When NOSHOWANDTELL is set in style, the link is not opened during construction.
        if ((style & NOSHOWANDTELL) == 0)
            showAndTell();
    }

    //_________________________________________________________________________________________________
    public void showAndTell() {
        // Opens the link after refreshing enable states; if the channel is usable and Port is
        // still current, it switches to Gain and shows the exposure box. A card lookup failure is
        // ignored.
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
        // Snapshots the exposure box, then card components from index 1 until getCardComponent
        // throws IllegalArgumentException.
        snapSettings(rs, params, flp_panexp);
        for (int i = 1;; i++)
            try { snapSettings(rs, params, card.getCardComponent(i)); }
            catch (IllegalArgumentException fatal) { break; }
    }    //_________________________________________________________________________________________________
        protected void setMuiDisable(CameraState s) {
        final Uniq600CLState state = (Uniq600CLState)s;
        isChannelOpenOrOffline();
        isChannelOpen();
        // Hides the exposure box on the Port card, then lets the superclass set its widgets'
        // enable states.
        try { if (flp_panexp != null)
            flp_panexp.setFlip(! card.getCurrentCardName().equals("Port")); }
        catch (IllegalArgumentException fatalerror) { }
        super.setMuiDisable(state);
    }

    //_________________________________________________________________________________________________
    protected void getMuiInput(CameraState s, Object arg) {
        // The cast throws ClassCastException for any state that is not a Uniq600CLState; the
        // fields themselves are read by the superclass.
        Uniq600CLState state = (Uniq600CLState)s;
        super.getMuiInput(state, arg);
    }
//_________________________________________________________________________________________________
    protected void setMuiInput(CameraState s) {
        Uniq600CLState state = (Uniq600CLState)s;
        super.setMuiInput(state);
    }
    //_________________________________________________________________________________________________
    protected void setStateConstraints(Object arg, CameraState s) {
        Uniq600CLState state = (Uniq600CLState) s;
        // Models starting with "UC" are forced to speed 1 and binning 0x0101 before the superclass
        // constraints apply.
        if (cameraModel.startsWith("UC")) { state.speed = 1; state.binning = 0x0101; }
        super.setStateConstraints(arg, state);
    }
    //_________________________________________________________________________________________________
    int[] NMNSShutter() {
        // One 16-entry table is used for every model this class handles.
        return new int[] { 30,60,120,240,500,1000,2000,4000,6000,8000,
                        10000,12000,15000,20000,31000, 62000 };

    }
    /**
     * Null for every model, so pan5 stays empty.
     */
    int[] NMDSShutter() {
        return null;
    }
    int[] AMNSShutter() {
        // Same as NMNSShutter without 60 and with -1 appended, still 16 entries.
        return new int[] { 30,120,240,500,1000,2000,4000,6000,8000,
                        10000,12000,15000,20000,31000, 62000, -1 };

    }
    /**
     * Null for every model, so pan6 stays empty.
     */
    int[] AMDSShutter() {
        return null;
    }

    //_________________________________________________________________________________________________
    protected int camUploadState(OutputStream out, CameraState s0, CameraState s1)
            throws SerialControlException
    {
        // The cast is the only work here; all upload commands come from the superclass.
        Uniq600CLState a=(Uniq600CLState)s0, b=(Uniq600CLState)s1;
        return super.camUploadState(out, a, b);
    }
    //_________________________________________________________________________________________________
    protected void camDownloadState(CameraState s) throws SerialControlException
    {
        // Downloads through the superclass only; unlike the 900 panel, binning is not derived from
        // speed here.
        Uniq600CLState a=(Uniq600CLState)s;
        super.camDownloadState(a);
    }
//_________________________________________________________________________________________________
    void parseRP(UniqClass1State s, String reply1) {
        // The whole reply is left to the superclass parser.
        final Uniq600CLState reply = (Uniq600CLState)s;
        super.parseRP(reply, reply1);

    }

    //_________________________________________________________________________________________________
    public void muiAction(Object component, Object tag, Object oldval) {
        // Card changes refresh the exposure flip and enable states. Other components are read into
        // state when they are MuiInputs and are then handed to muiAction1.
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
