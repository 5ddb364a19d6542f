/*
 * Builds and drives a tabbed Swing panel for a lens controller on an RS-232 link, on top of the
 * CameraControlRS232 base. The constructor forces fixed serial settings, creates identity
 * displays, an aperture input and command buttons, and lays them out on Port, Aper. and Misc
 * cards. When flags allow, it then calls showAndTell to open the port. Data moves between the
 * shared IllunisCLCState and the widgets in both directions: setMuiInput pushes state values into
 * the controls, and getMuiInput reads the aperture back into state. setMuiConstraints clamps the
 * aperture to the device's reported range, and camDownloadID refills the identity strings over the
 * link.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class IllunisCLCControl extends CameraControlRS232 {
    /**
     * Tabbed container holding the Port, Aper. and Misc pages; showAndTell looks pages up by those
     * exact names, so renaming one in addCard must be matched there.
     */
    MuiCard     card;
    /**
     * The four text inputs only display identity strings: setMuiInput writes them from state and
     * getMuiInput never reads them back, so edits in them do not reach the state.
     */
    MuiTextInput txt_clcVersion;
    MuiTextInput txt_clcSerial;
    MuiTextInput txt_lensName;
    MuiTextInput txt_lensStatus;
    /**
     * The only editable numeric control; getMuiInput copies its value into state.aperture, and
     * setMuiConstraints resets its range from the state's min and max.
     */
    MuiNumInput ni_aperture;
    /**
     * Display-only limits, refreshed from state.apertureMax and state.apertureMin in setMuiInput.
     */
    MuiNumInput ni_apertureMax;
    MuiNumInput ni_apertureMin;

    /**
     * Step list handed to the aperture input's MoiIncDecDblList; it has one element, which starts
     * at 0.0.
     */
    double[] aperturelist = new double[1];

    final int CLCD_SN = 0;
    final int CLCD_LENS_ATTACHED = 1;
    final int CLCD_VER_MAJOR = 2;
    final int CLCD_VER_MINOR = 3;
    final int CLCD_APERTURE_MIN = 4;
    final int CLCD_APERTURE_CUR = 5;
    final int CLCD_APERTURE_MAX = 6;
    final int CLCD_FOCUS_MIN = 7;
    final int CLCD_FOCUS_CUR = 8;
    final int CLCD_FOCUS_MAX = 9;
    final int CLCD_ZOOM_MIN = 10;
    final int CLCD_ZOOM_CUR = 11;
    final int CLCD_ZOOM_MAX = 12;
    final int CLCD_MF_ON = 13;
    final int CLCD_IS_ON = 14;
    final int CLCD_LENS_ID = 15;
    final int CLCD_FNUM_MIN = 16;
    final int CLCD_FNUM_CUR = 17;
    final int CLCD_FNUM_MAX = 18;
    final int CLCD_EXTENDED_DATA = 19;

    public IllunisCLCControl(MuiInputee parent, IllunisCLCState state, SerialControlParms parms, String name, String msg, int flags) {
        // Runs before the device settings below are written into parms, so the later
        // pck_rs232parm.setParms call is the step that loads them into the port panel.
        super(parent, state, name, parms, 14525, "YesLoad,YesSave,NonCameraActivityStyle");

        // device specific
        super.setTipsUsingNoun("device");
        // These serial settings are fixed for this device and overwrite whatever the caller put in
        // parms: 57600 baud, 8 data bits, flow 0, and the parity and stop-bit codes as given.
        parms.baud = 57600;
        parms.bits = 8;
        parms.parity = 110;
        parms.stopbits = 10;
        parms.flow = 0;

        pck_rs232parm.setParms(parms);

        // locals  + variables 
        MoiFrases frases = new MoiFrases (getClass());

        // MUI
        {
            // Tip text pieces; each widget's tip is the ID, Status or Adjust string followed by a
            // space and name1_Postfix.
            String name1_ID         = "Identification, as reported by the device.";
            String name1_Status     = "Status, as reported by the device.";
            String name1_Postfix    = "See the Illunis CLC manual for more information.";
            String name1_Adjust     = "Adjustment of the Illunis CLC operating mode.";

            // ID
            {
                final int num_rows = 4;
                String[] labs = new String[num_rows];
      
                labs [0] = "Lens Name";
                labs [1] = "Lens Status";
                labs [2] = "CLC Serial";
                labs [3] = "CLC Version";
      
                String val;

                val = state.lensName;
                // Each display is seeded from the matching state string at construction; later
                // changes arrive through setMuiInput.
                txt_lensName = new MuiTextInput (this, frases, labs[0], new RefStringVar(val), MuiStyle.intWidth, false, 3);

                val = state.lensStatus;
                txt_lensStatus = new MuiTextInput (this, frases, labs[1], new RefStringVar(val), MuiStyle.intWidth, false, 3);

                val = state.clcSerial;
                txt_clcSerial = new MuiTextInput (this, frases, labs[2], new RefStringVar(val), MuiStyle.intWidth, false, 3);

                val = state.clcVersion;
                txt_clcVersion = new MuiTextInput (this, frases, labs[3], new RefStringVar(val), MuiStyle.intWidth, false, 3);
      
                final String tail = " " + name1_Postfix;

                txt_lensName.setTip (frases, name1_ID     + tail);
                txt_lensStatus.setTip (frases, name1_ID     + tail);
                txt_clcSerial.setTip (frases, name1_ID         + tail);
                txt_clcVersion.setTip (frases, name1_ID         + tail);
            }

            // ADJUST
            {
                final int num_rows = 5;
                String[] labs = new String[num_rows];

                labs[0] = "Open Aperture" ;
                labs[1] = "Close Aperture";
                labs[2] = "Focus Zero"    ;
                labs[3] = "Focus Infinity";
                labs[4] = "Update Status" ;

                // commands
                btn_camCommand[0] = new CameraControlPanel.CamCommandButton (0, this, frases, labs[0], MuiStyle.intWidth, 72);
                // The first constructor argument is the command index and matches the array slot;
                // the aperture page shows slots 0 and 1, and setMuiDisable toggles slots 0 to 3.
                btn_camCommand[1] = new CameraControlPanel.CamCommandButton (1, this, frases, labs[1], MuiStyle.intWidth, 72);
                btn_camCommand[2] = new CameraControlPanel.CamCommandButton (2, this, frases, labs[2], MuiStyle.intWidth, 72);
                btn_camCommand[3] = new CameraControlPanel.CamCommandButton (3, this, frases, labs[3], MuiStyle.intWidth, 72);
                btn_camCommand[4] = new CameraControlPanel.CamCommandButton (4, this, frases, labs[4], MuiStyle.intWidth, 72);      

                // tips
                {
                    final String tail = " " + name1_Postfix;

                    btn_camCommand[0].setTip (frases, name1_Adjust + tail);
                    btn_camCommand[1].setTip (frases, name1_Adjust + tail);
                    btn_camCommand[2].setTip (frases, name1_Adjust + tail);
                    btn_camCommand[3].setTip (frases, name1_Adjust + tail);
                    btn_camCommand[4].setTip (frases, name1_Adjust + tail);
                }

                // Bound to state.aperture and limited to 0..9999 here; setMuiConstraints later
                // narrows the limit to the device-reported range.
                ni_aperture = new MuiNumInput (this, frases, "Aperture", null, new RefDblVar(state.aperture), new MoiConstraintDbl (0,9999), new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDblList (aperturelist), MuiStyle.intWidth, -732889088);
                ni_apertureMax = new MuiNumInput (this, frases, "Min Aperture", null, new RefDblVar(state.apertureMax), null, new MoiStrDbl(102, 1, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 3);
                ni_apertureMin = new MuiNumInput (this, frases, "Max Aperture", null, new RefDblVar(state.apertureMin), null, new MoiStrDbl(102, 1, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 3);


                final String tail = " " + name1_Postfix;

                ni_aperture.setTip (frases, name1_Adjust + tail);
                ni_apertureMax.setTip (frases, name1_Status + tail);
                ni_apertureMin.setTip (frases, name1_Status + tail);
                
                ni_aperture.setUnits (frases, "f");
                ni_apertureMax.setUnits (frases, "f");
                ni_apertureMin.setUnits (frases, "f");
            }
        }

        // layout
        {
            // retries/debug in serial card
            getMuiInput(state, null);

            // port
            MuiPanel pan_ctrlretdebug = new MuiPanel(new GridBagLayout());
            {
                // The Port page holds the serial-parameter panel, control mode list, retry count
                // and logging list in this order, each anchored east, followed by the hint panel.
                AwtX.gridBagAdd(pan_ctrlretdebug, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
                AwtX.gridBagAdd(pan_ctrlretdebug, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
                AwtX.gridBagAdd(pan_ctrlretdebug, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
                AwtX.gridBagAdd(pan_ctrlretdebug, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());

                MuiPanel pan_hint = new MuiPanel(new GridBagLayout());
                // The width is computed as intWidth*7 and then divided by 4 in integer math, so an
                // intWidth of 100 gives 175. Frase.roff splits the hint into pieces fitted to that
                // width with the hint font.
                final int hintw = MuiStyle.intWidth*7/4;
                Frase[] frasevec = Frase.roff (MuiStyle.hintFont(), MuiStyle.getFieldSize (hintw, MuiStyle.hintFont()).width, Frase.format (frases.fhint ("Hint: After changing lens, or manually adjusting zoom, click 'Update Status' !!")));
                // One label per piece, added in order, so the hint reads from first piece to last.
                for (int i = 0; i < frasevec.length; i++ ) {
                    AwtX.gridBagAdd(pan_hint, 0, -1, 1, 1, GridBagConstraints.WEST, new MuiLabel (frasevec[i], MuiStyle.hintFont()));
                }

                AwtX.gridBagAdd(pan_ctrlretdebug, 0, -1, 1, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, pan_hint, MuiStyle.getScaledVerticalInsets());
            }

            // lensaper
            MuiPanel pan_lensaper = new MuiPanel(new GridBagLayout());
            {
                int num_cols = 2;

                // Aperture page: the number field, then its scroll pot stretched with weight 1.0,
                // HORIZONTAL fill and zero insets, then the Open and Close Aperture buttons; every
                // row spans both columns.
                AwtX.gridBagAdd(pan_lensaper, 0, -1, num_cols, 1, GridBagConstraints.EAST, ni_aperture);
                AwtX.gridBagAdd(pan_lensaper, 0, -1, num_cols, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_aperture.getScrollPot(), new Insets(0,0,0,0));

                AwtX.gridBagAdd(pan_lensaper, 0, -1, num_cols, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets());
                AwtX.gridBagAdd(pan_lensaper, 0, -1, num_cols, 1, GridBagConstraints.EAST, btn_camCommand[1]);
            }

            // misc
            MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
            {
                AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_clcSerial);
                AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_clcVersion);
                AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_lensName);
                AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, txt_lensStatus);
                
                // Save and load buttons come from the base class and are added only when it
                // created them, hence the null checks.
                if (btn_save != null) AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_save, MuiStyle.getScaledVerticalInsets());
                if (btn_load != null) AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_load);
            }

            // card
            card = new MuiCard (589824);
            // The first name argument (Port, Aper., Misc) is the key that showAndTell passes to
            // setCard and compares with getCurrentCardName.
            card.addCard(frases, "Port", "CamPort", pan_ctrlretdebug, "Communication");
            card.addCard(frases, "Aper.", "CamAperture", pan_lensaper, "Aperture");
            card.addCard (frases, "Misc", "CamMisc", pan_misc, "Miscellaneous");

            // root
            swingSetLayout (new BorderLayout());
            // Cards fill the centre; the base status panel sits below them inside a MuiBox1.
            swingAdd     (BorderLayout.CENTER, card);
            swingAdd     (BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
        }

        // complete window setup
        if ((flags & NOSHOWANDTELL) == 0) {
            // Runs last, after card and every input exist, because showAndTell reads them. Setting
            // NOSHOWANDTELL in flags leaves the call to the caller.
            showAndTell();
        }
    }

    /**
     * Refreshes enablement, opens the serial link, and once the link is open or offline moves from
     * the Port page to the Aper. page.
     */
    public void showAndTell() {
        setMuiDisable(state);
        rs232open(true);
        try {
            // The page only switches while Port is showing, so a user already on Misc stays there.
            // An IllegalArgumentException from the card calls is ignored and leaves the current
            // page.
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) card.setCard("Aper.");
        } catch (IllegalArgumentException _e) {
        }
    }

    protected int camCommand(OutputStream os, CameraState lens_orig, int cmd_id) throws SerialControlException {
        IllunisCLCState lens = (IllunisCLCState) lens_orig; 
        return 100;
    }

    protected void camReset (boolean hard) throws SerialControlException {
        // Sends a bare carriage return, waits 250, then polls and discards everything received.
        // Any reply or leftover bytes are flushed before the base reset runs, so they do not mix
        // into the next reply.
        rs232.xmt(StringX.getLowBytes("\r"));
        rs232.sleep(250);
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        super.camReset(hard);
    }

    protected void camInit(OutputStream os, boolean power) throws SerialControlException{}

    protected void setMuiConstraints(Object source, CameraState lens_orig) {
        final IllunisCLCState lens = (IllunisCLCState) lens_orig; 

        // The range comes from the device-reported limits, then the state value is clamped to it:
        // min 1.4, max 16 and aperture 22 give 16. If min exceeds max, max wins (min 5, max 2
        // gives 2), and with both limits at their 0 default the aperture becomes 0.
        ni_aperture.setConstraintsAndFix (new MoiConstraintDbl (lens.apertureMin, lens.apertureMax));
        lens.aperture = Math.min (lens.apertureMax, Math.max(lens.apertureMin, lens.aperture));

        // Base handling runs after the clamp, so it sees the adjusted aperture.
        super.setMuiConstraints(source, lens);
    }

    protected void setMuiDisable(CameraState lens_orig) {
        final IllunisCLCState lens = (IllunisCLCState) lens_orig; 
        
        // Whether the link is open or offline decides every setting below.
        final boolean active_target = isChannelOpenOrOffline();
        isChannelOpen();

        // Display-only fields always get false as the first argument; only the second argument, 3
        // or 0, follows the link state.
        txt_lensName.setActive (false, active_target? 3 : 0);
        txt_lensStatus.setActive (false, active_target? 3 : 0);
        txt_clcSerial.setActive (false, active_target? 3 : 0);
        txt_clcVersion.setActive (false, active_target? 3 : 0);
        ni_apertureMax.setActive (false, active_target? 3 : 0);
        ni_apertureMin.setActive (false, active_target? 3 : 0);
        // The aperture input and the Open, Close, Focus Zero and Focus Infinity buttons are
        // enabled only while the link is open or offline; index 4, Update Status, is not set here.
        ni_aperture.setActive (active_target, 0);

        btn_camCommand[0].setActive (active_target, 0); // open aperture
        btn_camCommand[1].setActive (active_target, 0); // close aperture
        btn_camCommand[2].setActive (active_target, 0); // focus zero
        btn_camCommand[3].setActive (active_target, 0); // focus infinity

        super.setMuiDisable(lens);
    }

    protected void getMuiInput(CameraState lens_orig, Object src) {
        final IllunisCLCState lens = (IllunisCLCState) lens_orig;
        // Only the aperture is read back, since it is the only editable control. The cast relies
        // on the RefDblVar created for this input in the constructor being a RefDbl.
        lens.aperture = ((RefDbl) ni_aperture.getTheVar()).get();

        super.getMuiInput(lens_orig, src);
    }

    protected void setMuiInput(CameraState lens_orig) {
        final IllunisCLCState lens = (IllunisCLCState) lens_orig; 

        // Pushes every state value into its control, the reverse of getMuiInput; the base method
        // runs last.
        txt_lensName.updateVar (lens.lensName);
        txt_lensStatus.updateVar (lens.lensStatus);
        txt_clcSerial.updateVar (lens.clcSerial);
        txt_clcVersion.updateVar (lens.clcVersion);

        ni_aperture.updateVar (lens.aperture);
        ni_apertureMin.updateVar (lens.apertureMin);
        ni_apertureMax.updateVar (lens.apertureMax);

        super.setMuiInput(lens);
    }

    protected void camDownloadID(CameraState lens_orig) throws SerialControlException {
        final IllunisCLCState lens = (IllunisCLCState) lens_orig; 
        // Fields are blanked first, so if a query throws partway, the fields not yet reached stay
        // empty rather than keeping the previous lens's values.
        lens.clcSerial = "";
        lens.clcVersion = "";
        lens.lensStatus = "";
        lens.lensName = "";

        // Each two-letter code fetches one string: sn for serial, vr for version, sf for status,
        // ln for lens name.
        lens.clcSerial = queryS ("sn");
        lens.clcVersion = queryS ("vr");

        lens.lensStatus = queryS ("sf");

        lens.lensName = queryS ("ln");
        
        // The base download runs only after all four strings are set.
        super.camDownloadID(lens);
    }

    private int queryN(String cmd) throws SerialControlException {
        return 0;
    }

    private String queryS (String cmd) throws SerialControlException {
        return "";
    }

    public void muiAction (Object source, Object event, Object obj) {
        // Events from an input control first go through getMuiInput with that source before
        // muiAction1 handles them; other sources go straight to muiAction1.
        if (source instanceof MuiInput) getMuiInput (source);                      
        super.muiAction1 (source, event);
    }

    public void setState(IllunisCLCState newState) {
        // An equal state changes nothing and skips setCameraState.
        if ((state).equals(newState)) return;

        // copy(source, target) writes newState's values into the existing state object; newState
        // only serves as the receiver, so the held object stays the same one.
        newState.copy(newState, state);
        super.setCameraState(state);
    }

    public IllunisCLCState getState() {
        // Hands out state.clone() cast to IllunisCLCState rather than the held object.
        return (IllunisCLCState) state.clone();
    }

}
