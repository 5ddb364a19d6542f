/*
 * Drives a two-band camera over a serial link from a tabbed Swing panel whose widgets mirror a
 * DrsDualBandState. Edits flow from the widgets into the state through getMuiInput. camUploadState
 * then turns each changed field into a short text command; send writes each command and waits for
 * the camera to echo it back. query and its parsers read status bits and sensor registers.
 * setMuiInput pushes state values back into the widgets, and setMuiDisable turns controls on or
 * off depending on whether the channel is open and which wavelength is selected.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Overrides the state hooks of the RS-232 camera base class. Each hook casts the generic
 * CameraState to DrsDualBandState, so passing any other state type fails with a
 * ClassCastException.
 */
class DrsDualBand2Control extends CameraControlRS232
{
    /**
     * Kept as fields so that harvestCameraSettings can leave the port and register panels out of
     * settings snapshots.
     */
    MuiPanel  panport, panregs;
    /**
     * Has two faces: false is an empty panel and true is the Exposure box. setMuiDisable shows the
     * exposure face on every card except Port.
     */
    MuiFlip   flp_panexp;
    MuiCard   card;

    MuiOnInput on_testPattern;

    /**
     * The raw register address (0..255) and data (0..65535) are shown in hex and used only by
     * muiAction. They are never copied into the camera state.
     */
    MuiNumInput ni_rawadrs, ni_rawdata;
    MuiButton   btn_rawread, btn_rawwrite, btn_rawdump;
    /**
     * When these are on, entering an address reads that register at once, and entering data writes
     * it at once, with no button press.
     */
    MuiOnInput  on_autoReadReg, on_autoRiteReg;

    /**
     * Holds the status word read with the BIT query, one checkbox per bit. It is display-only;
     * getMuiInput never reads it back into the state.
     */
    MuiGOnInput gon_status;
    MuiDoxInput dox_wavelength, dox_aperture;
    MuiNumInput ni_mwExposure, ni_lwExposure;

    /**
     * Divisor in integrationDn. With it, one DN step lasts _usPerDn/10 µs, which is 1.6 µs for LW
     * (16) and 40 µs for MW (400).
     */
    final double FPACLK =  10.0;

////////////
//
//  PUBLIC INTERFACE.
//
////////////

    public DrsDualBand2Control(MuiInputee owner, DrsDualBandState state, SerialControlParms serialControlParms, String title, String cnam, SerialControl serialControl, String revFile, int flags, MuiComponent auxComponent)
    {
        super(owner, state, title, serialControlParms, 14527, "NoMinUpDown,NoFullUpDown", serialControl);

        // These serial settings overwrite whatever the caller passed. They are set before
        // pck_rs232parm.setParms so the port panel shows the values actually used.
        serialControlParms.baud      = 57600;
        serialControlParms.bits      =   8;
        serialControlParms.parity    = 'n';
        serialControlParms.stopbits  =  10;
        serialControlParms.flow      =   0;

        pck_rs232parm.setParms(serialControlParms);

        // Runs before any widget is built, because each widget copies its starting value out of
        // the state fields.
        state.fixForModel(cnam);

        MoiFrases frases = new MoiFrases(getClass());

      // CREATE THE MUI COMPONENTS.

        String tip_id       = "Identification, as reported by the camera.";
        String tip_status   = "Status, as reported by the camera.";
        String tip_extreme  = "See the DRS DualBand camera's manual for more information.";
        String tip_mode = "Adjustment of the camera's operating mode.";

        // RefIntVar receives a copy of the primitive field. After this point the widget and the
        // state are kept in step only through getMuiInput and setMuiInput, not through a shared
        // reference.
        on_testPattern    = new MuiOnInput(this,      new RefIntVar(state.testPattern), -1, 1,  frases, "Test Pattern", null, true,  true, 48);

        btn_rawread         = new MuiButton(this, frases, "Read Register",  MuiStyle.intWidth,  32832);
        btn_rawwrite        = new MuiButton(this, frases, "Write Register", MuiStyle.intWidth,  32832);
        btn_rawdump         = new MuiButton(this, frases, "Dump Registers", MuiStyle.intWidth,  32832);

        // Entries are limited to 0..255 and shown in hex. For example, typing 26 displays as 1A,
        // and querySensor turns it into the command "RSR 1A".
        ni_rawadrs              = new MuiNumInput(this, frases, "Sensor Register Adrs", null, new RefIntVar(0),
                                                  new MoiConstraintLong(0L, 255L), new MoiStrLong(16, 255L, true), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_rawdata              = new MuiNumInput(this, frases, "Sensor Register Data", null, new RefIntVar(0),
                                                  new MoiConstraintLong(0L, 65535L), new MoiStrLong(16, 65535L, true), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);

        on_autoReadReg    = new MuiOnInput(this,      new RefIntVar(state.autoReadReg), -1, 1,  frases, "Auto", "Auto Read upon Adrs Entry", true,  true, 16);
        on_autoRiteReg    = new MuiOnInput(this,      new RefIntVar(state.autoRiteReg), -1, 1,  frases, "Auto", "Auto Write upon Data Entry", true,  true, 16);

                on_autoReadReg.setTip(frases, "Auto Read upon entry of Register Adrs");
                on_autoRiteReg.setTip(frases, "Auto Write upon entry of Register Data");

        // Item i stands for bit 1<<i of the status word. For example, FAST_SYNC_ERROR is at index
        // 6, so its bit is 0x40.
        String[] statusSel = { "AD1_OFA",  "AD2_OFA", "AD3_OFA", "AD4_OFA", "AUTO_CMD_CRC_FAIL", "ULD_CRC_FAIL", "FAST_SYNC_ERROR", "AUTO_CFG_BUSY"  };
        gon_status = new MuiGOnInput(this, new RefIntVar(state.status),  true, 131120);
                        for (int bit=0; bit<statusSel.length; bit++)
                            gon_status.addItem(frases, statusSel[bit], 1<<bit, 1<<bit, true);    // one status bit per item

                        gon_status.setTip(frases, tip_status + "  " + tip_extreme);

        // Values 0 (LW), 1 (MW) and 2 (both) are sent unchanged as "WVL n". The same values decide
        // which exposure inputs are enabled and which exposure commands are sent.
        dox_wavelength  = new MuiDoxInput(this, new RefIntVar(state.wavelength), -1, true, 131120);
                        dox_wavelength.addItem(frases, "Wavelength LW",    "Wavelength LW",    0,    true);
                        dox_wavelength.addItem(frases, "MW",               "Wavelength MW",    1,    true);
                        dox_wavelength.addItem(frases, "LW+MW",            "Wavelength LW+MW", 2,    true);
                        dox_wavelength.fixVar();
                        dox_wavelength.setTip(frases, tip_mode + "  " + tip_extreme);

        // The aperture is stored as 119 or 110. camUploadState sends VAM 0 for 119 and VAM 1 for
        // any other value.
        dox_aperture  = new MuiDoxInput(this,   new RefIntVar(state.aperture), -1, true, 131120);
                        dox_aperture.addItem(frases, "Aperture Wide",      "Aperture Wide",    119,   true);      // VAM 0
                        dox_aperture.addItem(frases, "Narrow",             "Aperture Narrow",  110,   true);      // VAM 1
                        dox_aperture.fixVar();
                        dox_aperture.setTip(frases, tip_mode + "  " + tip_extreme);

        // The range matches integrationDn with 400 per DN: 40 µs × 255 DN × 4 = 40800 µs, which is
        // 40.8 ms. The lower bound of 0.040 is one DN at scale 1.
        ni_mwExposure  = new MuiNumInput(this, frases, "MW Exposure", null, new RefDblVar(state.mwExposure),
                                                  new MoiConstraintDblTime(0.040, 40.800), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
                                               new MoiIncDecDbl(1.), MuiStyle.intWidth, -732889088);

        // The range matches integrationDn with 16 per DN: 1.6 µs × 255 × 4 = 1632 µs, which is
        // 1.632 ms. The lower bound of 0.0016 is one DN at scale 1.
        ni_lwExposure  = new MuiNumInput(this, frases, "LW Exposure", null, new RefDblVar(state.lwExposure),
                                                  new MoiConstraintDblTime(0.0016, 1.632), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
                                               new MoiIncDecDbl(1.), MuiStyle.intWidth, -732889088);
                                                                                   ni_lwExposure.setTip(frases, tip_mode + "  " + tip_extreme);
                                                                                    ni_mwExposure.setTip(frases, tip_mode + "  " + tip_extreme);

        // Pressing this button makes the base class run camStatus, which refreshes the status bits
        // shown on the Status card.
        btn_camStatus[0] = new CamStatusButton(0, this, frases, "Update Status",  MuiStyle.intWidth, 64);
                                                          btn_camStatus[0].setTip(frases, tip_status + "  " + tip_extreme);

      // ADD CALLBACKS, MAP STATE VARIABLES TO MUI COMPONENT VARIABLES, AND SET INITIAL GUI SETTINGS.

        getMuiInput(state, null);
        setStateConstraints(null, state);
        setMuiConstraints(null, state);

      // ADD COMPONENTS TO CONTAINER.

        //
        // Port Subpanel.
        //

        panport = new MuiPanel (new GridBagLayout());
        // Each call with -1 as the row appends the component on a new row below the previous one.
        AwtX.gridBagAdd(panport, 0,-1, 1,1,   GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(panport, 0,-1, 1,1,   GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(panport, 0,-1, 1,1,   GridBagConstraints.EAST, ni_timeout);
        AwtX.gridBagAdd(panport, 0,-1, 1,1,   GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(panport, 0,-1, 1,1,   GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        {   String instructions = "Hint: Camera may require 2+ minutes delay after power-up before sufficiently cool for imaging!";
            MuiPanel pan_extra = new MuiPanel(new GridBagLayout());
            Frase[] frasii = Frase.roff(MuiStyle.hintFont(), MuiStyle.getFieldWidth(8 * MuiStyle.intWidth / 4, MuiStyle.inputFont()), Frase.format(frases.fhint(instructions), new Frase(serialControlParms.guiLabel())));
            for (int i=0; i<frasii.length; i++)
                AwtX.gridBagAdd(pan_extra, 0,-1, 1,1,   GridBagConstraints.WEST, new MuiLabel(frasii[i], MuiStyle.hintFont()));
            AwtX.gridBagAdd(panport, 0, -1,     1,frasii.length,   GridBagConstraints.EAST, pan_extra, MuiStyle.getScaledVerticalInsets());
        }

        //
        // Mode Subpanel.
        //

        MuiPanel pan_gstatus = new MuiPanel(new GridBagLayout());
                 AwtX.gridBagAdd(pan_gstatus, 0, -1,     2, 1,   GridBagConstraints.EAST, gon_status);
        MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
                 AwtX.gridBagAdd(pan_mode, 0, -1,     3, 1,   GridBagConstraints.CENTER, on_testPattern);
                 AwtX.gridBagAdd(pan_mode, 0, -1,     3, 1,   GridBagConstraints.CENTER, dox_wavelength, MuiStyle.getScaledVerticalInsets(75));
                 AwtX.gridBagAdd(pan_mode, 0, -1,     3, 1,   GridBagConstraints.CENTER, dox_aperture,   MuiStyle.getScaledVerticalInsets(75));

        //
        // Register Subpanel.
        //

        panregs = new MuiPanel(new GridBagLayout());
        MuiPanel pan_controls = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panregs, 0, -1,      3, 1, 0.0, 0.0,     GridBagConstraints.EAST, ni_rawadrs);
        AwtX.gridBagAdd(panregs, 0, -1,      3, 1, 0.0, 0.0,     GridBagConstraints.EAST, ni_rawdata);
        AwtX.gridBagAdd(pan_controls, 0, -1,     2, 1, 0.0,0.0,     GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());   AwtX.gridBagAdd(pan_controls, 2,-1,     1, 1, 0.0,0.0, GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_controls, 0, -1,     2, 1, 0.0,0.0,     GridBagConstraints.EAST, btn_rawwrite);AwtX.gridBagAdd(pan_controls, 2,-1,     1, 1, 0.0,0.0, GridBagConstraints.EAST, on_autoRiteReg);
        AwtX.gridBagAdd(pan_controls, 0, -1,     2, 1, 0.0,0.0,     GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(panregs, 0, -1,      3, 3, 1.0, 0.0,     GridBagConstraints.EAST, pan_controls);

        //
        // Optional auxiliary component, e.g. image processor.
        //

        MuiPanel pan_proc = null;
        // The Proc card is added only when an auxiliary component is supplied.
        if (auxComponent != null)
            {pan_proc = new MuiPanel(new GridBagLayout());
             AwtX.gridBagAdd(pan_proc, 0,-1,    1,1,   GridBagConstraints.CENTER, auxComponent); }

        //
        // Exposure Subpanel.
        //

                MuiPanel pan_exposure = new MuiPanel(new GridBagLayout());
                                // Switches the two selectors to FlowLayout. The selectors
                                // themselves are placed on the Mode card, not in pan_exposure.
                                dox_wavelength.setLayout(new FlowLayout());
                                dox_aperture.setLayout(new FlowLayout());
                // Each exposure input is followed by its scroll pot. The pot alone is stretched
                // horizontally to fill the box width.
                AwtX.gridBagAdd(pan_exposure, 0,-1, 2,1,  1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_mwExposure, new Insets(0, 0, 0, 0));
                AwtX.gridBagAdd(pan_exposure, 0,-1, 2,1,  1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, ni_mwExposure.getScrollPot(), new Insets(0, 0, 0, 0));
                AwtX.gridBagAdd(pan_exposure, 0,-1, 2,1,  1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_lwExposure, new Insets(0, 0, 0, 0));
                AwtX.gridBagAdd(pan_exposure, 0,-1, 2,1,  1.0,0.0, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL, ni_lwExposure.getScrollPot(), new Insets(0, 0, 0, 0));


        //
        // Card.
        //


        card = new MuiCard(this, 589824);
        new MuiCard(this, 917504);

            // Cards are added in order Port, Mode, optional Proc, Status, Regs. showAndTell and
            // setMuiDisable look cards up by the names "Port" and "Mode".
            card.addCard(frases, "Port", "CamPort",    panport, "Communication");
            card.addCard(frases, "Mode", "CamMode",  pan_mode, "Mode");

            if (pan_proc != null)
                card.addCard(frases, "Proc", "CamProc",    pan_proc, "Process");

            // The Status card puts the bit list in a scroll panel, with the Update Status button
            // in the border panel's last slot.
            card.addCard(frases, "Status", "CamStatus",    new MuiBorderPanel(null,null,new MuiScrollPanel(pan_gstatus, 0, 3), null, btn_camStatus[0]), "Status");
            card.addCard(frases, "Regs", "CamRegs",  panregs, "Sensor Registers");

            flp_panexp = new MuiFlip();
            flp_panexp.addFlip(false, new MuiPanel());
            // Face true holds the Exposure box. setFlip(true) shows it, and setFlip(false) shows
            // the empty panel.
            flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", pan_exposure, 3407872, 0.5));

        swingSetLayout(new BorderLayout());

        swingAdd(BorderLayout.CENTER, card);
        // The south area stacks the exposure flip above the shared status panel.
        swingAdd(BorderLayout.SOUTH, new MuiBorderPanel(flp_panexp, null,null,null, new MuiBox1(pan_status, 3407872)));

        // With NOSHOWANDTELL set in flags, the caller must call showAndTell itself to open the
        // channel and enable the controls.
        if ((flags & NOSHOWANDTELL) ==0)
            showAndTell();

        }


    /**
     * Enables controls for the current channel state, then opens the channel. If it is open or
     * offline while the Port card is showing, it switches to the Mode card and shows the exposure
     * box.
     */
    public void showAndTell()
        {
        setMuiDisable(state);
        openChannel();
        try {
             // A failed card-name lookup throws IllegalArgumentException. It is ignored, so the
             // card and flip stay as they were.
             if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
                   {
                    card.setCard("Mode");
                    flp_panexp.setFlip(true);
                    } } catch (IllegalArgumentException ugh) { }

        }

    /**
     * Snapshots the exposure box, then every card from index 1 upward. The port panel, the
     * register panel and the save-EEPROM control are excluded, since they are not camera imaging
     * settings.
     */
    protected void harvestCameraSettings(RefString rs, Object[] params)
        {
        Component[] exclude = new Component[] { on_saveEepromEnable, panport, panregs };
        snapSettings(rs, params, flp_panexp, exclude);

        try {
             // The loop has no bound. It ends only when getCardComponent throws
             // IllegalArgumentException past the last card.
             for (int card_index = 1;true;card_index++)
                  snapSettings(rs, params, card.getCardComponent(card_index), exclude);
                  }
        catch (IllegalArgumentException ugh) { }    // past the last card

        }

    /**
     * Enables controls only while the channel is open or offline, then hands the rest to the base
     * class.
     */
    protected void setMuiDisable (CameraState _state)
        {
        DrsDualBandState state = (DrsDualBandState) _state;

        boolean open  = isChannelOpenOrOffline();
        boolean online = isChannelOpen();

        on_testPattern.setActive(open,    0);

        ni_rawdata.setActive(open,  0);
        ni_rawadrs.setActive(open,  0);
        on_autoReadReg.setActive(open,  0);
        on_autoRiteReg.setActive(open,  0);

        btn_rawread.setActive(open,  0);
        btn_rawwrite.setActive(open,  0);
        btn_rawdump.setActive(open,  0);

        // The status list is always inactive for user input; only its second argument depends on
        // whether the channel is open.
        gon_status.setActive(false, open ? 3 : 0);

        dox_wavelength.setActive(open,  0);
        dox_aperture.setActive(open,  0);
        // LW exposure is enabled for wavelength 0 or 2, and MW exposure for 1 or 2, matching the
        // LWT/MWT commands sent in camUploadState.
        ni_lwExposure.setActive(open && (state.wavelength == 0 || state.wavelength == 2),  0);
        ni_mwExposure.setActive(open && (state.wavelength == 1 || state.wavelength == 2),  0);

        try {
             // Recomputed on every call, so changing cards, which calls this through muiAction,
             // hides the exposure box on the Port card.
             flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
             } catch (IllegalArgumentException ugh) { }

        super.setMuiDisable(state);
        }

    /**
     * Reads test pattern, wavelength, aperture and both exposures from the widgets. Status and the
     * raw register fields are not read.
     */
    protected void getMuiInput (CameraState _state, Object source)
        {
        DrsDualBandState state = (DrsDualBandState) _state;
        state.testPattern       = on_testPattern.getTheVar().get();
        state.wavelength    = dox_wavelength.getTheVar().get();
        state.aperture      = dox_aperture.getTheVar().get();

        // The exposure widgets were built on RefDblVar, so their variables are cast to RefDbl to
        // read the double value.
        state.mwExposure         = ((RefDbl) ni_mwExposure.getTheVar()).get();
        state.lwExposure         = ((RefDbl) ni_lwExposure.getTheVar()).get();

        super.getMuiInput(state, source);
        }

    protected void setMuiInput (CameraState _state)
        {
        DrsDualBandState state = (DrsDualBandState) _state;
        // The clone is refilled with the current widget values, so the comparisons below update
        // only widgets whose value differs from the state. This avoids redundant updates.
        DrsDualBandState guistate = (DrsDualBandState) state.clone();
            getMuiInput(guistate, null);     // current GUI values, to update only what differs

        if (state.testPattern    != guistate.testPattern)         on_testPattern.updateVar(state.testPattern);
        if (state.wavelength != guistate.wavelength)      dox_wavelength.updateVar(state.wavelength);
        if (state.aperture   != guistate.aperture)        dox_aperture.updateVar(state.aperture);
        if (state.mwExposure      != guistate.mwExposure)           ni_mwExposure.updateVar(state.mwExposure);
        if (state.lwExposure      != guistate.lwExposure)           ni_lwExposure.updateVar(state.lwExposure);

        // Status has no GUI-side copy to compare against, so it is always pushed.
        gon_status.updateVar(state.status);

        super.setMuiInput(state);
        }

    // change/adjust Mui constraints to accomodate state variability, if any
    protected void setMuiConstraints(Object source, CameraState _state)
        {
        super.setMuiConstraints(source, (DrsDualBandState) _state);
        }

    // change/adjust CameraState constraints to accomodate GUI variability, if any
    protected void setStateConstraints (Object source, CameraState _state)
        {
        super.setStateConstraints(source, (DrsDualBandState) _state);      // constrain parent state
        }

    protected void camDownloadID (CameraState _state) throws SerialControlException
        {
        DrsDualBandState state = (DrsDualBandState) _state;
        // Status is zeroed first, so if the BIT query throws, the state is left showing no bits
        // set.
        state.status = 0;
        camStatus(null, state, 0);
        super.camDownloadID(state);
        }

    protected void camStatus (OutputStream output_stream, CameraState _state, int statusMode) throws SerialControlException
        {
        DrsDualBandState state = (DrsDualBandState) _state;
        // Only status mode 0 queries the camera. The BIT reply is parsed as hex, so a reply of
        // "BIT 0041" gives 0x41, meaning AD1_OFA and FAST_SYNC_ERROR.
        if (statusMode==0)
            state.status = queryInt("BIT", 16);

        super.camStatus(output_stream, state, statusMode);
        }

    /**
     * Sends only commands whose state fields differ from prevstate. A null prevstate sends
     * everything. When an output stream is given, the commands are written to it instead of the
     * port, and no reply is read.
     */
    protected int camUploadState(OutputStream output_stream, CameraState _state, CameraState _prevstate) throws SerialControlException
        {
        DrsDualBandState state = (DrsDualBandState) _state;
        DrsDualBandState prevstate = (DrsDualBandState) _prevstate;

        if (prevstate == null || state.testPattern !=  prevstate.testPattern)
            {
            try {
                 // Turning the test pattern off (0) waits at least 5000 ms for the echo, even when
                 // state.timeout is shorter.
                 send(output_stream, "TPG " + state.testPattern, state.testPattern==0 ? Math.max(5000, state.timeout) : state.timeout);
                  }
            catch (SerialControlException ce) {
                 if (ce.code != -12)
                       throw ce;
                 MuiSystem.theErrorLog.post(this, ce);
                 state.testPattern = 1;
                 }
            // After the test pattern is switched to 0, prevstate becomes null, so every later
            // command in this upload is sent again.
            if (state.testPattern == 0)
                prevstate=null;
            }

        // Wavelength is also resent whenever the test pattern changed, not only when the
        // wavelength itself changed.
        if (prevstate == null || state.testPattern !=    prevstate.testPattern || state.wavelength !=    prevstate.wavelength)
                                        send(output_stream, "WVL " + state.wavelength);

        if (prevstate == null || state.aperture != prevstate.aperture)
            send(output_stream, "VAM " + ((state.aperture==119) ? 0 : 1));      // Aperature Motor: 0 Wide, 1 Narrow

        if (prevstate == null || state.wavelength != prevstate.wavelength || state.mwExposure != prevstate.mwExposure || state.lwExposure != prevstate.lwExposure)
            {
            // Exposures are in ms and are converted to µs. lw and mw each hold {scale 1..4, DN
            // 0..255}.
            int[] lw = integrationDn(state.lwExposure * 1.e3, 16);
            int[] mw = integrationDn(state.mwExposure * 1.e3, 400);

            // A DN is sent only for a band that the selected wavelength uses. MUL is sent in every
            // case and carries both scales.
            if (state.wavelength == 0 || state.wavelength == 2)
                send(output_stream, "LWT " + IntX.toUpperCaseHex(lw[1], 2));

            if (state.wavelength == 1 || state.wavelength == 2)
                send(output_stream, "MWT " + IntX.toUpperCaseHex(mw[1], 2));

            // For example, an LW scale of 4 and an MW scale of 2 give (3<<2)|1 = 13, which is sent
            // as "MUL 0D".
            send(output_stream, "MUL " + IntX.toUpperCaseHex(((lw[0]-1) << 2) | (mw[0]-1), 2));          // LW multiplier in bits 2-3, MW in bits 0-1
            }

        return super.camUploadState (output_stream, state, prevstate);
        }

    protected void camDownloadState(CameraState _state) throws SerialControlException
        {
        DrsDualBandState state = (DrsDualBandState) _state;
        super.camDownloadState(state);
        }

    /**
     * Uses the current state timeout.
     */
    private void send(OutputStream output_stream, String command) throws SerialControlException
        {
        send(output_stream, command, state.timeout);
        }
    /**
     * Writes one CR-terminated command. With a live port it then requires an echo of the command;
     * any other reply throws. Errors are -20 for no reply, -15 for a bad reply, -12 for not cool
     * and -6 for ERR.
     */
    private void send(OutputStream output_stream, String command, int timeout) throws SerialControlException
        {
        // In export mode the command is written to the stream and the method returns at once,
        // without waiting for a reply.
        if (output_stream != null)
            {try {
                   output_stream.write(StringX.getLowBytes(command + "\r"));
                   return;
                  }
            catch (IOException ioe) {throw new SerialControlException(-22,  errorMessage(SerialControlException.mesgIO, ioe.getMessage())); }
            }

        // Drains any bytes still queued, so a stale reply cannot be taken as this command's echo.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();

        rs232.xmt(StringX.getLowBytes(command + "\r"));
        logXmt(command + "\r");
        long tstart = System.currentTimeMillis();
        // Polls until the received data ends in LF or CR, or until the timeout in ms runs out.
        while (tstart + timeout > System.currentTimeMillis())
            {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvEndsWith(StringX.getLowBytes("\n")))
                break;                  // COMPLETE RESPONSE, CR delimeted
            if (rs232.rcvEndsWith(StringX.getLowBytes("\r")))
                break;
            // Sleeps 2 ms between polls during the first 100 ms, then 10 ms, and tickles the
            // status panel on each pass.
            rs232.sleep(System.currentTimeMillis() - tstart < 100 ? 2 : 10);
            if (pan_status != null)
                pan_status.tickle();
            }

        rs232.rcvMergeElements();

        // Reaching the timeout with nothing received is reported as no response. Partial data
        // still goes on to the checks below.
        if (rs232.rcvQueueSize() == 0)
            throw new SerialControlException(-20,  errorMessage(SerialControlException.mesgNoResponse, command));

        byte[] response = rs232.rcvQueueElementAt(0);
        logRcv(response);
        rs232.rcvQueueRemoveElementAt(0);

        String str = new String(response);
        String substr = str;
        if (substr.endsWith("\n"))
             substr = substr.substring(0, substr.length()-1);
        if (substr.endsWith("\r"))
             substr = substr.substring(0, substr.length()-1);

        // If neither LF nor CR was stripped, the reply is unterminated and rejected as bad.
        if (substr.length() == str.length())
            throw new SerialControlException(-15,  errorMessage(SerialControlException.mesgBadResponse, command, str));

        String upper = substr.toUpperCase().trim();
        // The reply is upper-cased and compared with the command as given, so a command containing
        // lower case could never match its echo.
        if (upper.equals(command))
            return;     // echoed properly

        else if (command.startsWith("TPG") && (upper.equals("TPG ON") || upper.equals("TPG OFF")))
            return;     // echoed properly

        else if (upper.indexOf("NOT COOL") >= 0 || upper.indexOf("UNCOOLED") >= 0)
            throw new SerialControlException(-12,  errorMessage(SerialControlException.mesgNackNotCool, command, str));
        else if (upper.equals("ERR") || upper.startsWith("ERR:"))
            throw new SerialControlException(-6,  errorMessage(SerialControlException.mesgNackError, command, str));
        else
            throw new SerialControlException(-15,  errorMessage(SerialControlException.mesgBadResponse, command, str));
    }

    /**
     * Performs the same exchange as send but always uses the port and state.timeout. It returns
     * the reply upper-cased and trimmed, and throws -6 only for ERR replies.
     */
    private String query(String command) throws SerialControlException
        {
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();

        rs232.xmt(StringX.getLowBytes(command + "\r"));
        logXmt(command + "\r");
        long tstart = System.currentTimeMillis();
        while (tstart + state.timeout > System.currentTimeMillis())
            {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if (rs232.rcvEndsWith(StringX.getLowBytes("\n")))
                break;                  // COMPLETE RESPONSE, CR delimeted
            if (rs232.rcvEndsWith(StringX.getLowBytes("\r")))
                break;
            rs232.sleep(System.currentTimeMillis() - tstart < 100 ? 2 : 10);
            if (pan_status != null)
                pan_status.tickle();
            }

        rs232.rcvMergeElements();

        if (rs232.rcvQueueSize() == 0)
            throw new SerialControlException(-20,  errorMessage(SerialControlException.mesgNoResponse, command));

        byte[] response = rs232.rcvQueueElementAt(0);
        logRcv(response);
        rs232.rcvQueueRemoveElementAt(0);

        String str = new String(response);
        String substr = str;
        if (substr.endsWith("\n"))
             substr = substr.substring(0, substr.length()-1);
        if (substr.endsWith("\r"))
             substr = substr.substring(0, substr.length()-1);

        if (substr.length() == str.length())
            throw new SerialControlException(-15,  errorMessage(SerialControlException.mesgBadResponse, command, str));

        String upper = substr.toUpperCase().trim();
        if (   upper.equals("ERR") || upper.startsWith("ERR:"))
            throw new SerialControlException(-6,  errorMessage(SerialControlException.mesgNackError, command, str));
        else
            return upper;

        }

    /**
     * Requires the reply to begin with the command, then returns the first space-separated token
     * that parses in the given radix. For example, "BIT X 1F" skips X and returns 31. If no token
     * parses, it throws -15.
     */
    private int queryInt(String command, int radix) throws SerialControlException
        {
        String ret, resret = query(command);
        if (resret.startsWith(command))
            {ret = resret.substring(command.length()).trim();
             while (ret.length() > 0)
                {   String arg0 = ret;
                    if (arg0.indexOf(" ") > 0) arg0 = arg0.substring(0, arg0.indexOf(" "));
                    ret = ret.substring(arg0.length()).trim();
                    try {return (Integer.parseInt(arg0, radix));  }
                    catch (NumberFormatException nfe) { }
                    }
             }

        throw new SerialControlException(-15,  errorMessage(SerialControlException.mesgBadResponse, command, resret));
        }

    /**
     * Uses the command itself as the reply prefix that must match.
     */
    private double queryDbl(String command) throws SerialControlException   { return queryDbl(command, command); }

    /**
     * The token lets the expected reply prefix differ from the command sent. Parsing then works as
     * in queryInt, but with Double.parseDouble.
     */
    private double queryDbl(String command, String token) throws SerialControlException
        {
        String ret, resret = query(command);
        if (resret.startsWith(token))
            {ret = resret.substring(token.length()).trim();
             while (ret.length() > 0)
                {   String arg0 = ret;
                    if (arg0.indexOf(" ") > 0) arg0 = arg0.substring(0, arg0.indexOf(" "));
                    ret = ret.substring(arg0.length()).trim();
                    try {return (Double.parseDouble(arg0));  }
                    catch (NumberFormatException nfe) { }
                    }
             }

        throw new SerialControlException(-15,  errorMessage(SerialControlException.mesgBadResponse, command, resret));
        }

    // Finds the DN count (0..255) and multiplier (1..4) whose integration time best matches the requested one.
    private int[] /*scale, dn*/ integrationDn(double _integrationUs, int _usPerDn)   // in us
        {
        // The huge starting error ensures the first try (DN 0, scale 1) is always accepted. As a
        // result the returned scale is never 0, and lw[0]-1 in camUploadState is never negative.
        double dbg_accuracy=9.99e101;
        int mw_scale=0, mw_dn=0;
        // DN is the outer loop and scale the inner, and only a strictly better match replaces the
        // current one. Ties therefore keep the smallest DN.
        for (int mw_dn_try=0; mw_dn_try<=0xffL; mw_dn_try++)      // next subintegration
            for (int num_mw_try=1; num_mw_try<=4; num_mw_try++)                  // try number of sub
                {double _integrationUs_try = _usPerDn * mw_dn_try * num_mw_try / FPACLK;
                if (Math.abs(_integrationUs - _integrationUs_try) < dbg_accuracy)
                    {mw_scale = num_mw_try; mw_dn = mw_dn_try;
                     dbg_accuracy = Math.abs(_integrationUs - _integrationUs_try);
                     }
                }

        int[] answer = { mw_scale, mw_dn };
        return answer;
        }

    protected void sendSensor(int reg, int data) throws SerialControlException
        {
        // Register and data go out as two and four hex digits. For example, register 26 with data
        // 255 sends "WSR 1A 00FF".
        send(null, "WSR " + IntX.toUpperCaseHex(reg,2) + " " + IntX.toUpperCaseHex(data,4));
        }

    // Reads one sensor register.
    protected int querySensor(int reg) throws SerialControlException
        {
        // The reply must begin with "RSR" and the address. For example, "RSR 1A 00FF" returns 255,
        // masked to 16 bits.
        String token = "RSR " + IntX.toUpperCaseHex(reg,2);
        String resret = query(token);

        try {
             if (resret.startsWith(token))
                 return Integer.parseInt(resret.substring(token.length()).trim(), 16)  & 0xffff;
             } catch (NumberFormatException nfe) { }

        throw new SerialControlException(-15,  errorMessage(SerialControlException.mesgBadResponse, token, resret));
        }

//////////////
//
//  LISTENER INTERFACE.
//
//////////////

    public void muiAction (Object source, Object help, Object help2)              // action from contained panel
        {
        DrsDualBandState state = (DrsDualBandState) this.state;

        // A card change only re-runs setMuiDisable, which moves the exposure flip.
        if (source == card)
            {setMuiDisable(state);
             }
        else if (source == btn_rawdump)
            {
            try {
                 if (pan_status != null)
                     pan_status.setState(pan_status.DOWNLOADING);

                 // Reads all 256 registers in order and logs each one as a single-value dump. The
                 // first failure stops the loop and is posted to the error log.
                 for (int reg=0x0; reg<=0xffL; reg++)
                     logIoctlDump((byte) reg, new short[] { (short) querySensor(reg) });
                 }
            catch (SerialControlException ce) {
                 MuiSystem.theErrorLog.post(this, ce);
                 }
            finally
                 {
                 // The status panel returns to CONNECTED only while the channel is still open or
                 // offline.
                 if (isChannelOpenOrOffline())
                     if (pan_status != null)
                         pan_status.setState(pan_status.CONNECTED);
                 }
            }

        else if (source == btn_rawread || (source == ni_rawadrs && state.autoReadReg!=0))
            {
            try {
                 // The value read replaces the data field, so a following auto-write entry starts
                 // from the current register value.
                 int reg_data = querySensor(((RefInt) ni_rawadrs.getTheVar()).get());
                 ni_rawdata.updateVar(reg_data);
                 }
            catch (SerialControlException ce) {
                 MuiSystem.theErrorLog.post(this, ce);
                 }
            }

        else if (source == btn_rawwrite || (source == ni_rawdata && state.autoRiteReg!=0))
            {
            try {
                 // The data is narrowed to short before being passed as the int argument.
                 sendSensor(((RefInt) ni_rawadrs.getTheVar()).get(), (short) ((RefInt) ni_rawdata.getTheVar()).get());
                 }
            catch (SerialControlException ce) {
                 MuiSystem.theErrorLog.post(this, ce);
                 }
            }

        else if (source == ni_rawdata || source == ni_rawadrs)
            {
            // register entry without auto read/write: nothing to do
            }

        else
            {
            // Any other input widget first copies its value into the state. The base class then
            // handles the action, including buttons such as Update Status.
            if (source instanceof MuiInput)
                getMuiInput(source);
            super.muiAction1(source, help);
            }
        }



    public void setState(DrsDualBandState state)
        {
        // Does nothing when the new state equals the current one. Otherwise it copies the given
        // state into this.state and applies it through the base class.
        if (this.state.equals(state)) return;
        state.copy(state, this.state);
        super.setCameraState(this.state);
        }
    /**
     * Returns a clone, so callers cannot change the live state.
     */
    public DrsDualBandState getState() { return (DrsDualBandState) state.clone(); }

    /**
     * Atom and minimum states both use 0.16 ms MW and 0.0064 ms LW. These are four times the input
     * minimums: 4×0.04 and 4×0.0016.
     */
    public DrsDualBandState getAtomState(DrsDualBandState state) {  state=(DrsDualBandState) state.clone();
                                                                    state.mwExposure = 0.16 ;
                                                                    state.lwExposure = 0.0064 ;
                                                                    return(state); }
    public DrsDualBandState getMinState(DrsDualBandState state)  {  state=(DrsDualBandState) state.clone();
                                                                    state.mwExposure = 0.16 ;
                                                                    state.lwExposure = 0.0064 ;

                                                            return(state); }
    /**
     * These are the input maximums: 40.8 ms MW and 1.632 ms LW, the largest times that
     * integrationDn can reach (255 DN at scale 4).
     */
    public DrsDualBandState getMaxState(DrsDualBandState state)  {   state=(DrsDualBandState) state.clone();
                                                                     state.mwExposure = 40.8 ;
                                                                     state.lwExposure = 1.632 ;

                                                             return(state); }
    } // class DrsDualBand2Control
