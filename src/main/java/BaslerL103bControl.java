import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.io.OutputStream;

/** Control panel for a Basler L 103b line-scan camera. */

class BaslerL103bControl extends BaslerClass1Control
{

    MuiCard card;
    /**
     * Holds a blank panel under the false key and the Exposure & Rate box under the true key;
     * showAndTell and setMuiDisable show the box only when a tab other than Port is selected.
     */
    MuiFlip flp_panexp;           // Picks blank panel or exposure panel

    /**
     * Selected value is one of the codes 264, 266, 520 or 522; camUploadState_2 and
     * camDownloadState translate them to and from register values 0, 2, 1 and 3.
     */
    MuiListInput lst_outputMode;
    /**
     * Holds one of five IntX.CC codes; setMuiDisable and setStateConstraints test the same codes,
     * so a new mode needs matching changes in all of those places and in the upload and download
     * switches.
     */
    MuiListInput lst_expMode;

    /**
     * Exposure and line period are kept in the same unit that setStateConstraints compares with
     * infoMinLinePeriod divided by 1e3.
     */
    MuiNumInput ni_exposure;
    MuiNumInput ni_period;

    MuiListInput lst_digitalShift;

    /**
     * AOI left and width together must fit the sensor width chosen by is2048; setStateConstraints
     * enforces this after each edit.
     */
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiWidth;

// Gain controls
    MuiNumInput ni_gain;
    MuiNumInput ni_offset;
    MuiNumInput ni_offsetbalance;
    MuiListInput lst_testimage;

    /**
     * Reference gains are read-only values filled by camDownloadID; they correct every gain
     * conversion in gain and gain1.
     */
    MuiNumInput ni_refgainevn;
    MuiNumInput ni_refgainodd;

//----------------------------------------------------------

    boolean isL101b = false;   // define just one of these...
    /**
     * The model flags select the gain formula and gain range, and the minimum line period; exactly
     * one of them is expected to be true.
     */
    boolean isL103b = true;
    boolean isL104b = false;
    /**
     * The AOI limits and setStateConstraints test only is2048, while infoMinExsyncPeriod tests
     * only is1024, so both flags must be changed together.
     */
    boolean is1024 = false;    // sensor width, 1024 or 2048 pixels
    boolean is2048 = true;

    //-------------------------------------------------------------------
    // Constructor

    public BaslerL103bControl(
        MuiInputee input, BaslerL103bState initState, SerialControlParms parms, String panel_id, String bigTip, SerialControl serialControl)
    {
        // The superclass call comes first because the widgets built below, such as btn_camStatus,
        // pck_rs232parm and the info text fields, are used here without being created in this
        // constructor.
        super(input, initState, parms, panel_id, bigTip, serialControl);

        MoiFrases mystrings = new MoiFrases(getClass());

        // Default tip strings.
        String deviceTip = "Identification, as reported by the camera.";
        String statusTip = "Status, as reported by the camera.";
        String assistTip = "See the Basler camera's manual for more information.";
        String controlTip = "Adjustment of the camera's operating mode.";

        // Slot 0 of the inherited status-button array is used; it is placed on the Status tab
        // further down.
        btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this, mystrings, "Update Status", 0, 32832);
        btn_camStatus[0].setTip(mystrings, statusTip + " " + assistTip);

        // Each list widget is bound to a RefIntVar seeded from initState, and fixVar is called
        // only after every item has been added.
        lst_outputMode = new MuiListInput(this, new RefIntVar(initState.outputMode),
                                          mystrings, "Output Mode", MuiStyle1.intWidth, true, 0);
        lst_outputMode.addItem(mystrings, "8 Bit 1 Chan.", 264);
        lst_outputMode.addItem(mystrings, "10 Bit 1 Chan.", 266);
        lst_outputMode.addItem(mystrings, "8 Bit 2 Chan.", 520);
        lst_outputMode.addItem(mystrings, "10 Bit 2 Chan.", 522);
        lst_outputMode.fixVar();
        lst_outputMode.setTip(mystrings, controlTip + " " + assistTip);

        lst_expMode = new MuiListInput(this, new RefIntVar(initState.expMode),
                                       mystrings, "Exposure Mode", MuiStyle1.intWidth, true, 0);
        // The item values are the same codes that camUploadState_2 maps to register 0xa0 values 0,
        // 2, 4, 5 and 6.
        lst_expMode.addItem(mystrings, "Free Run Prog.", IntX.CC('p', 'f'));
        lst_expMode.addItem(mystrings, "Free Run Edge", IntX.CC('e', 'f'));
        lst_expMode.addItem(mystrings, "EXSYNC Level", IntX.CC('l', 'x'));
        lst_expMode.addItem(mystrings, "EXSYNC Prog.", IntX.CC('p', 'x'));
        lst_expMode.addItem(mystrings, "EXSYNC Edge", IntX.CC('e', 'x'));
        lst_expMode.fixVar();
        lst_expMode.setTip(mystrings, controlTip + " " + assistTip);

        lst_digitalShift = new MuiListInput(this, new RefIntVar(initState.digitalShift),
                                            mystrings, "Digital Gain", MuiStyle1.intWidth, true, 0);
        lst_digitalShift.addItem(mystrings, "0 Bits", 0);
        lst_digitalShift.addItem(mystrings, "1 Bit", 1);
        lst_digitalShift.addItem(mystrings, "2 Bits", 2);
        lst_digitalShift.addItem(mystrings, "3 Bits", 3);
        lst_digitalShift.fixVar();
        lst_digitalShift.setTip(mystrings, controlTip + " " + assistTip);

        // The upper limit 1048.5759375 times 1e3 divided by 0.0625 is 16777215, the largest value
        // that fits the 3-byte register written in camUploadState_2; the lower limit 1/8000.0 maps
        // to 2 counts.
        ni_exposure = new MuiNumInput(this, mystrings, "Exposure", null,
                                      new RefDblVar(initState.exposure),
                                      new MoiConstraintDblTime(1/8000.0, 1048.5759375, 1048575),
                                      new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2),
                                      new MoiIncDecDbl(10.0),
                                      MuiStyle1.intWidth, -732889088);
        ni_exposure.setTip(mystrings, controlTip + " " + assistTip);
        // Uses the same limits as exposure because the line period is uploaded as period minus
        // exposure in another 3-byte register of the same resolution.
        ni_period = new MuiNumInput(this, mystrings, "Line Period", null,
                                    new RefDblVar(initState.period),
                                    new MoiConstraintDblTime(1/8000.0, 1048.5759375, 1048575),
                                    new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 0x20007, 2, 2),
                                    new MoiIncDecDbl(10.0),
                                    MuiStyle1.intWidth, -732889088);
        ni_period.setTip(mystrings, controlTip + " " + assistTip);

        // With is2048 true the left edge may run from 0 to 2047, stepping by 2.
        ni_aoiLeft =  new MuiNumInput(this, mystrings, "AOI Left", null,
                                      new RefIntVar(initState.aoiLeft),
                                      new MoiConstraintLongOdd(0L, (is2048 ? 2048 : 1024) - 1, false),
                                      new MoiStrLong(10), new MoiIncDecLong(2L),
                                      MuiStyle1.intWidth, -1069481984);
        // Width runs from 1 up to the full sensor width; the sum with aoiLeft is trimmed later in
        // setStateConstraints.
        ni_aoiWidth =  new MuiNumInput(this, mystrings, "AOI Width", null,
                                       new RefIntVar(initState.aoiWidth),
                                       new MoiConstraintLong(1L, (is2048 ? 2048L : 1024L)),
                                       new MoiStrLong(10), new MoiIncDecLong(2L),
                                       MuiStyle1.intWidth, -1069481984);
        ni_aoiLeft.setTip(mystrings, controlTip + " " + assistTip);
        ni_aoiWidth.setTip(mystrings, controlTip + " " + assistTip);

        // Gain & Offset Tab
        ni_gain = new MuiNumInput(this, mystrings, "Gain", null,
                                  new RefDblVar(initState.gain),
                                  new MoiConstraintDbl(0.0, (isL104b ? 29.986: 36.2142), (isL104b ? 320: 1024)),
                                  new MoiStrDbl(102, 1, MuiStyle1.intWidth),
                                  new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -732889088);
        // The upper limit 36.2142 dB divided by 0.0354 is exactly 1023, the top of the register
        // range in gain; for L104b 29.986 divided by 0.094 is 319, matching its own clamp.
        ni_gain.setUnits(mystrings, "dB");
        ni_gain.setTip(mystrings, controlTip + " " + assistTip);
        // Offset is limited to the 0 to 1023 range that camUploadState_2 also clamps the two
        // offset registers to.
        ni_offset = new MuiNumInput(this, mystrings, "Offset", null,
                                    new RefIntVar(initState.offset),
                                    new MoiConstraintLong(0L, 1023L, 1024),
                                    new MoiStrLong(10), new MoiIncDecLong(1L),
                                    MuiStyle1.intWidth, -732889088);
        ni_offset.setTip(mystrings, controlTip + " " + assistTip);
        // Balance is split between the even and odd offset registers on upload, so it may be
        // negative down to -1023.
        ni_offsetbalance =  new MuiNumInput(this, mystrings, "Offset Balance", null,
                                            new RefIntVar(initState.offsetbalance),
                                            new MoiConstraintLong (-1023L, 1023L),
                                            new MoiStrLong(10), new MoiIncDecLong(1L),
                                            MuiStyle1.intWidth, -1069481984);
        ni_offsetbalance.setTip(mystrings, controlTip + " " + assistTip);
        lst_testimage = new MuiListInput(this, new RefIntVar(initState.testimage), 
                                         mystrings, "Test Image", MuiStyle1.intWidth, true, 0);
        lst_testimage.addItem(mystrings, "Off", 0);
        lst_testimage.addItem(mystrings, "Gradient", 1);
        lst_testimage.fixVar();
        lst_testimage.setTip(mystrings, controlTip + " " + assistTip);

        // Built without a constraint or increment object and inactive, so the field only displays
        // the value read from the camera.
        ni_refgainevn = new MuiNumInput(this, mystrings, "Ref. Gain, Even", null,
                                        new RefDblVar(initState.refgainevn),
                                        null, new MoiStrDbl(102, 1, MuiStyle1.intWidth),
                                        null, MuiStyle1.intWidth, false, 0);
        ni_refgainodd = new MuiNumInput(this, mystrings, "Ref. Gain, Odd", null,
                                        new RefDblVar(initState.refgainodd),
                                        null, new MoiStrDbl(102, 1, MuiStyle1.intWidth),
                                        null, MuiStyle1.intWidth, false, 0);
        ni_refgainevn.setTip(mystrings, deviceTip + " " + assistTip);
        ni_refgainodd.setTip(mystrings, deviceTip + " " + assistTip);

        // final tasks
        getMuiInput(null);
        // State is first filled from the widgets, then clamped, then the widget limits are set
        // from that state, so the panel starts in a consistent state.
        setStateConstraints(null, initState);
        setMuiConstraints(null, initState);

        //----------------------------Assemble layout

        //  Port Tab
        Panel pan_port = new Panel(new GridBagLayout());
        // Each gridBagAdd call with row -1 stacks the component under the previous one in a single
        // column.
        AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        pck_rs232parm);
        AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        lst_ctrlmode);
        AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
 
        //    Gain & Offsets
        Panel pan_gain = new Panel(new GridBagLayout());              
        // Each numeric input is followed by its scroll pot, which is stretched horizontally while
        // the input keeps its natural size.
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.NONE, ni_gain);
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot());

        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.NONE, ni_offset);                                               
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot());
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        ni_offsetbalance, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_gain, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        lst_digitalShift);

        Panel pan_exp = new Panel(new GridBagLayout());
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.NONE, ni_exposure, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot());
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.NONE, ni_period);
        AwtX.gridBagAdd(pan_exp, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.HORIZONTAL, ni_period.getScrollPot());

        Panel pan_mode = new Panel(new GridBagLayout());
        AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        lst_expMode, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        lst_outputMode);
        AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        lst_testimage);

        Panel pan_aoi = new Panel(new GridBagLayout());
        AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        ni_aoiWidth);
        AwtX.gridBagAdd(pan_aoi, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        ni_aoiLeft);
        
        // The Status tab mixes the status readout, the read-only reference gains and the status,
        // reset, save and load buttons.
        Panel pan_statusL = new Panel(new GridBagLayout());
        AwtX.gridBagAdd(pan_statusL, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        ni_camstatus);
        AwtX.gridBagAdd(pan_statusL, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        ni_refgainevn);
        AwtX.gridBagAdd(pan_statusL, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        ni_refgainodd);
        AwtX.gridBagAdd(pan_statusL, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        btn_camStatus[0], MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_statusL, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                        btn_reset, MuiStyle.getScaledVerticalInsets());
        // Save and load buttons are only added when the superclass created them.
        if (btn_save != null)
            AwtX.gridBagAdd(pan_statusL, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                            GridBagConstraints.HORIZONTAL, btn_save);
        if (btn_load != null)
            AwtX.gridBagAdd(pan_statusL, 0, -1, 1, 1, GridBagConstraints.NORTHEAST,
                            GridBagConstraints.HORIZONTAL, btn_load);

        //   Info Tab
        Panel pan_info = new Panel(new GridBagLayout());
        AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, txt_vendor);
        AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, txt_model);
        AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, txt_id);
        AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, txt_serial);
        AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, txt_ctrlFirmware);
        AwtX.gridBagAdd(pan_info, 0, -1, 1, 1, GridBagConstraints.NORTHEAST, txt_fpgaFirmware);

        // Tab names such as Port and Gain are the names that showAndTell and setMuiDisable compare
        // with getCurrentCardName.
        card = new MuiCard(this, 589824);
        card.addCard(mystrings, "Port", "CamPort", pan_port, "Communication");
        card.addCard(mystrings, "Gain", "CamGain", pan_gain, "Gain & Offset");
        card.addCard(mystrings, "Mode", "CamMode", pan_mode, "Timing & Mode");
        card.addCard(mystrings, "Aoi", "CamAOI", pan_aoi, "AOI & Output");
        card.addCard(mystrings, "Stat", "CamStat", pan_statusL, "Status");
        card.addCard(mystrings, "Info", "CamInfo", new MuiScrollPanel(pan_info, 0, 3),
                     "Information");

        // The blank panel is registered under false so the Port tab shows no exposure controls
        // beneath it.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new Panel());
        flp_panexp.addFlip(true, new MuiBox1(mystrings, "Exposure & Rate", pan_exp, 
                                             3407872, 0.5));
        // set up the complete display
        setLayout(new BorderLayout());
        // The tabs sit at the top, the exposure box fills the centre and the superclass status
        // panel is at the bottom.
        add("North", card);
        add("Center", flp_panexp);
        add("South", new MuiBox1(pan_status, 3538944));
        // Run once at the end of construction to set widget states and try to open the port.
        showAndTell();
    }

    //------------------------------------------------------------------------------
    // Update which widgets are active, open the port and leave the Port tab
    // once the channel can be used.

    public void showAndTell()
    {
        // Enables are refreshed before the port opens, using the state built in the constructor.
        setMuiDisable(state);
        rs232open(true);
        try {
            // Once the channel is usable the view moves from Port to Gain, but only if the user is
            // still on Port, so a chosen tab is kept.
            if (isChannelOpenOrOffline()) {
                if (card.getCurrentCardName().equals("Port")) {
                    card.setCard("Gain");
                    flp_panexp.setFlip(true);
                }
            }
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    //---------------------------------------------------------------------

    /** Set up the active state of all of the widgets. Widgets are disabled
        while the channel is closed. */
    protected void setMuiDisable(CameraState state)
    {
        // The cast requires the shared state to be a BaslerL103bState.
        BaslerL103bState lstate = (BaslerL103bState) state;
        boolean cho = isChannelOpenOrOffline();
        isChannelOpen();
        // Every camera setting is greyed out while the channel is neither open nor offline.
        ni_gain.setActive(cho, 0);           // Enable access
        ni_offset.setActive(cho, 0);
        ni_offsetbalance.setActive(cho, 0);
        ni_aoiWidth.setActive(cho, 0);
        ni_aoiLeft.setActive(cho, 0);

        lst_expMode.setActive(cho, 0);
        lst_outputMode.setActive(cho, 0);
        lst_testimage.setActive(cho, 0);
        lst_digitalShift.setActive(cho, 0);
        // Exposure is editable only in the two free-run modes and in EXSYNC Prog.; in EXSYNC Level
        // and EXSYNC Edge the widget stays disabled.
        ni_exposure.setActive(cho &&(
                                lstate.expMode == IntX.CC('p', 'f')
                                || lstate.expMode == IntX.CC('e', 'f')
                                || lstate.expMode == IntX.CC('p', 'x'))
                              , 0);
        // Line period is editable only in the two free-run modes, the same modes in which
        // setStateConstraints checks period against exposure.
        ni_period.setActive(cho && (lstate.expMode == IntX.CC('p', 'f')
                                    || lstate.expMode == IntX.CC('e', 'f')), 0);
        // The reference gains stay inactive in every case; only their second argument changes with
        // the channel state.
        ni_refgainevn.setActive(false, cho ? 3 : 0); // These can be read
        ni_refgainodd.setActive(false, cho ? 3 : 0);
        try {
            // Called on every tab change through muiAction, so the exposure box disappears on the
            // Port tab and returns on any other tab; an IllegalArgumentException from the card
            // lookup is ignored.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException e) {
            // ignore
        }
        // The superclass handles its own widgets after this class's widgets.
        super.setMuiDisable(lstate);
    }

    //----------------------------------------------------------------------
    /** Copy the widget values into the state */
    protected void getMuiInput(Object src)
    {
        BaslerL103bState lstate = (BaslerL103bState) state;
        // Skipped until the widgets have been built.
        if (lst_outputMode != null) {
            // List widgets return plain ints, while numeric widgets must be cast to RefDbl or
            // RefInt according to the variable they were built with.
            lstate.outputMode = lst_outputMode.getTheVar().get();
            lstate.expMode = lst_expMode.getTheVar().get();
            lstate.digitalShift = lst_digitalShift.getTheVar().get();
            lstate.testimage = lst_testimage.getTheVar().get();
            // The reference gains are not copied back because their widgets are display-only and
            // their values come from the camera.
            lstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
            lstate.period = ((RefDbl) ni_period.getTheVar()).get();
            lstate.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
            lstate.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
            lstate.gain = ((RefDbl) ni_gain.getTheVar()).get();
            lstate.offset = ((RefInt)ni_offset.getTheVar()).get();
            lstate.offsetbalance = ((RefInt)ni_offsetbalance.getTheVar()).get();
        }
        // Runs even when the widgets are not yet built, so the superclass still copies its own
        // widget values.
        super.getMuiInput(src);
    }

    /** Copy the state into the widgets */
    protected void setMuiInput(CameraState state)
    {
        // This is the reverse of getMuiInput, and it also pushes the reference gains to their
        // display widgets.
        BaslerL103bState lstate = (BaslerL103bState) state;
        ni_gain.updateVar(lstate.gain);
        ni_offset.updateVar(lstate.offset);
        ni_offsetbalance.updateVar(lstate.offsetbalance);
        ni_aoiWidth.updateVar(lstate.aoiWidth);
        ni_aoiLeft.updateVar(lstate.aoiLeft);
        lst_expMode.updateVar(lstate.expMode);
        lst_outputMode.updateVar(lstate.outputMode);
        lst_testimage.updateVar(lstate.testimage);
        lst_digitalShift.updateVar(lstate.digitalShift);
        ni_exposure.updateVar(lstate.exposure);
        ni_period.updateVar(lstate.period);
        ni_refgainevn.updateVar(lstate.refgainevn);
        ni_refgainodd.updateVar(lstate.refgainodd);
        // Called last so the superclass widgets are updated after this class's widgets.
        super.setMuiInput(state);
    }

    /**
     * Adjusts the state after an edit; src names the widget that changed, or is null when the call
     * is not tied to one widget.
     */
    protected void setStateConstraints(Object src, CameraState state)
    {
        BaslerL103bState lstate = (BaslerL103bState) state;
        // Follows is2048 only, giving 2048 or 1024.
        int apparentchipsize = (is2048? 2048: 1024);
        // When the left edge was edited and the AOI overruns, the left edge is pulled back, for
        // example left 1500 with width 1000 on 2048 becomes left 1048.
        if (src == ni_aoiLeft &&
            lstate.aoiLeft + lstate.aoiWidth > apparentchipsize) lstate.aoiLeft = apparentchipsize - lstate.aoiWidth;
        // When the width was edited the width gives way instead, so left 1500 with width 1000
        // becomes width 548.
        if (src == ni_aoiWidth &&
            lstate.aoiLeft + lstate.aoiWidth > apparentchipsize) lstate.aoiWidth = apparentchipsize - lstate.aoiLeft;
        // Covers other sources, including null, by moving the left edge; width is at most the
        // sensor width, so the result is never negative.
        if (lstate.aoiLeft + lstate.aoiWidth > apparentchipsize) lstate.aoiLeft = apparentchipsize - lstate.aoiWidth;
        // The period and exposure rules apply only in the two free-run modes; in EXSYNC modes both
        // values are left as entered.
        if (lstate.expMode == IntX.CC('p', 'f') || lstate.expMode == IntX.CC('e', 'f')) {
            // infoMinLinePeriod is scaled by 1/1e3 into the period unit, so with the shown flags
            // the lowest period is 52.4/1e3 = 0.0524.
            if (lstate.period < infoMinLinePeriod(lstate)/1e3)
                lstate.period = infoMinLinePeriod(lstate)/1e3;
            // Exposure must stay at least 0.001 below the period, because the period register
            // holds period minus exposure.
            if (lstate.exposure >= lstate.period - 1/1e3) {
                // The field being edited wins: exposure edited to 1.5 with period 1.0 lifts the
                // period to 1.501, while a period edited to 1.0 pulls exposure down to 0.999.
                if (src == ni_exposure) lstate.period = lstate.exposure + 1/1e3;
                else lstate.exposure = lstate.period - 1/1e3;
            }
        }
        // Passes the same src on so the superclass can apply its own rules.
        super.setStateConstraints(src, lstate);
    }

    protected void setMuiConstraints(Object src, CameraState state)
    {
        BaslerL103bState lstate = (BaslerL103bState) state;
        // No limits of its own are set; the superclass does all the work.
        super.setMuiConstraints(src, lstate);    
    }
     
    //-------------------------------------------------------------------------

    /** Read the camera status register */
    protected void camStatus(OutputStream log, CameraState state, int mode)
        throws SerialControlException
    {
        ((BaslerL103bState) state).camstatus = queryInt(0x43, 2);
    }

    /** Read ID parameters from serial camera */
    protected void camDownloadID(CameraState state)
        throws SerialControlException
    {
        // Reference gains are stored in this state and used by gain and gain1 on later uploads and
        // downloads.
        BaslerL103bState lstate = (BaslerL103bState) state;
        // Common identification is read first; an exception from it passes straight up and the
        // reference gains are not read.
        super.camDownloadID(state);
        try {
            // unique to this camera
            byte[] buf = queryByte(8, 8);
            // The eight returned bytes hold odd then even reference gain, each little-endian with
            // 16 fractional bits, so bytes 0, 0x80, 1, 0 give 0.5 + 1 = 1.5.
            lstate.refgainodd = (buf[0] & 0xff)/65536.0 + (buf[1] & 0xff)/256.0
                + (buf[2] & 0xff)*1.0 + (buf[3] & 0xff)*256.0;
            // Same layout as the odd gain, taken from bytes 4 to 7.
            lstate.refgainevn = (buf[4] & 0xff)/65536.0 + (buf[5] & 0xff)/256.0
                + (buf[6] & 0xff)*1.0 + (buf[7] & 0xff)*256.0;
            }
        catch (SerialControlException e) {
            // Errors with code -10 or lower abort the download, while other codes are logged and
            // the reference gains keep their previous values.
            if (e.code <= -10) throw e;
            MuiSystem.theErrorLog.post(e);
        }
    }

    // Converts a gain in dB to the gain register value, corrected by the reference gain
    private double gain(double x, double refgain) {
        // Both L101b and L103b use the curve below, otherwise the linear L104b rule is used.
        if (isL101b || isL103b) {
            // The reference gain is turned into dB and added, so the requested gain is measured
            // from the camera's reference point.
            double dB = x + 20*MathX.log10((658+refgain)/(658-refgain));
            // Below 18.1248 dB the register is 658(p-1)/(p+1) with p = 10^(dB/20), and above it
            // the scale is linear at 0.0354 dB per step; at the switch both branches give about
            // 512, and 0 dB gives 0.
            return
                Math.min(1023.0, dB<18.1248 ? (658.*MathX.pow10(dB/20)-658)/(1+MathX.pow10(dB/20)) : dB/0.0354);
        }
        else {
            // Linear rule at 0.094 dB per step, offset by the reference gain and capped at 319.
            return
                Math.min(319.0, (0.094*refgain + x)/0.094);
        }
    }

    // Converts a gain register value back to dB, corrected by the reference gain
    private double gain1(double x, double refgain) {
        // This is the inverse of gain, so a register value read back gives the dB value that was
        // uploaded.
        if( isL101b || isL103b) {
            double gain1 = (x*0.0354);
            // Undoes the low branch of gain, where p = (658+x)/(658-x).
            double gain2 = 20*MathX.log10((658+x)/(658-x));
            // The reference correction is taken off both candidates so the result is relative to
            // the reference point.
            gain1 -= 20*MathX.log10((658+refgain)/(658-refgain));
            gain2 -= 20*MathX.log10((658+refgain)/(658-refgain));
            // Register 512 splits the two branches, matching the 18.1248 dB switch point in gain.
            return (x < 512 ? gain2 : gain1);
        } else
            return 0.094*x - 0.094*refgain;
    }

    /**
     * Only changed settings are sent by comparing against last; a null last sends every setting.
     */
    protected void camUploadState_2(OutputStream data_ostream, CameraState state, CameraState last)
         throws SerialControlException
    {
        BaslerL103bState lstate = (BaslerL103bState) state;
        BaslerL103bState ostate = (BaslerL103bState) last;
        // The output-mode code is mapped to register 0xc0 values 0, 2, 1 and 3; any other code
        // sends nothing.
        if (ostate == null || lstate.outputMode != ostate.outputMode) switch(lstate.outputMode) {
            case 264: xmt(data_ostream, 0xc0, 0, 1); break;
            case 266: xmt(data_ostream, 0xc0, 2, 1); break;
            case 520: xmt(data_ostream, 0xc0, 1, 1); break;
            case 522: xmt(data_ostream, 0xc0, 3, 1); break;
        }
		// Exposure modes go to register 0xa0 as 0, 2, 6, 4 and 5, the inverse of the table in
		// camDownloadState.
		if (ostate == null || lstate.expMode != ostate.expMode) {
            if(lstate.expMode == IntX.CC('p', 'f')) xmt(data_ostream, 0xa0, 0, 1);
            if(lstate.expMode == IntX.CC('e', 'f')) xmt(data_ostream, 0xa0, 2, 1);
            if(lstate.expMode == IntX.CC('e', 'x')) xmt(data_ostream, 0xa0, 6, 1);
            if(lstate.expMode == IntX.CC('l', 'x')) xmt(data_ostream, 0xa0, 4, 1);
            if(lstate.expMode == IntX.CC('p', 'x')) xmt(data_ostream, 0xa0, 5, 1);
        }
        // Exposure and period are sent together because the second register depends on both
        // values.
        if (ostate == null || lstate.exposure != ostate.exposure || lstate.period != ostate.period) {
            // Register units are 0.0625 of the scaled value, so exposure 0.5 sends 8000.
            xmt(data_ostream, 0xa6, IntX.round((lstate.exposure*1e3)/0.0625), 3);
            // Period goes out as the time left after exposure, so period 1.0 with exposure 0.5
            // also sends 8000.
            xmt(data_ostream, 0xa7, IntX.round(((lstate.period-lstate.exposure)*1e3)/0.0625), 3);
        }
        if (ostate == null || lstate.digitalShift != ostate.digitalShift) {
            xmt(data_ostream, 0xa5, lstate.digitalShift, 1);
        }
        // Left edge and width are sent as a pair, since setStateConstraints may change either one
        // to fit the sensor.
        if (ostate == null || lstate.aoiLeft != ostate.aoiLeft || lstate.aoiWidth != ostate.aoiWidth) {
            xmt(data_ostream, 0xa9, lstate.aoiLeft, 2);
            xmt(data_ostream, 0xab, lstate.aoiWidth, 2);
        }
        // Gain is re-sent when a reference gain changes, because both register values include that
        // correction.
        if (ostate == null || lstate.gain != ostate.gain ||
            lstate.refgainevn != ostate.refgainevn || lstate.refgainodd != ostate.refgainodd) {
            // The even register 0x82 uses the even reference gain, and the odd register 0x80 uses
            // the odd one.
            xmt(data_ostream, 0x82, IntX.round(gain(lstate.gain, lstate.refgainevn)), 2);
            xmt(data_ostream, 0x80, IntX.round(gain(lstate.gain, lstate.refgainodd)), 2);
        }
        if (ostate == null || lstate.offset != ostate.offset || lstate.offsetbalance != ostate.offsetbalance) {
            // The balance is split so the two registers differ by roughly the balance, each one
            // clamped to 0..1023; Java integer division rounds toward zero.
            xmt(data_ostream, 0x86, Math.max(0, Math.min(1023, lstate.offset
                                                           - (lstate.offsetbalance
                                                              + MathX.unit(lstate.offsetbalance))/2)), 2);
            // The 0x84 register gets offset plus half the balance, so the reading a1 - a2 in
            // camDownloadState gives back the balance.
            xmt(data_ostream, 0x84, Math.max(0, Math.min(1023, lstate.offset
                                                           + (lstate.offsetbalance + 0)/2)), 2);
        }
        if (ostate == null || lstate.testimage != ostate.testimage) {
            xmt(data_ostream, 0xa1, lstate.testimage, 1);
        }
        // Superclass settings are sent after this camera's settings.
        super.camUploadState(data_ostream, lstate, ostate);
    }

    protected void camDownloadState(CameraState state)
        throws SerialControlException
    {
        // Any SerialControlException from a query ends the download before the superclass step.
        BaslerL103bState lstate = (BaslerL103bState) state;
        try {
            // Unknown register values leave the field unchanged instead of setting an invalid
            // code.
            switch(queryInt(0xc0, 1)) {
            case 0: lstate.outputMode = 264; break;
            case 1: lstate.outputMode = 520; break;
            case 2: lstate.outputMode = 266; break;
            case 3: lstate.outputMode = 522; break;
            }
            // The value 1 and values above 6 have no case, so they leave expMode as it was.
            switch(queryInt(0xa0, 1)) {
            case 0: lstate.expMode = IntX.CC('p', 'f'); break;
            case 2: lstate.expMode = IntX.CC('e', 'f'); break;
            case 4: lstate.expMode = IntX.CC('l', 'x'); break;
            case 5: lstate.expMode = IntX.CC('p', 'x'); break;
            case 6: lstate.expMode = IntX.CC('e', 'x'); break;
            }
            // The reverse of the upload scaling, so a count of 8000 reads back as 0.5.
            lstate.exposure = queryInt(0xa6, 3)*0.0625/1e3;
            // The period register holds only the time after exposure, so exposure is added back.
            lstate.period = lstate.exposure + queryInt(0xa7, 3)*0.0625/1e3;
            lstate.digitalShift = queryInt(0xa5, 1);
            lstate.aoiLeft = queryInt(0xa9, 2);
            lstate.aoiWidth = queryInt(0xab, 2);
            lstate.testimage = queryInt(0xa1, 1);
            // a1 is the 0x84 register and a2 the 0x86 register from the split in camUploadState_2.
            int a1 = queryInt(0x84, 2), a2 = queryInt(0x86, 2);
            lstate.offsetbalance = a1 - a2;
            // For an even balance the midpoint is used, so a1 = 510 and a2 = 500 give balance 10
            // and offset 505; an odd balance adds a half step signed by MathX.unit before
            // rounding.
            lstate.offset = IntX.round((a1 + a2)/2.0 + MathX.unit(lstate.offsetbalance)*(IntX.isOdd(lstate.offsetbalance)?1:0)/2.0);
            // The even and odd registers are converted with their own reference gains and averaged
            // into a single gain value.
            lstate.gain = (gain1(queryInt(0x82, 2), lstate.refgainevn) + gain1(queryInt(0x80, 2), lstate.refgainodd))/2;
        }
        catch (SerialControlException e) {
            throw e;
        }
        // The superclass reads its own settings only after all of these queries succeed.
        super.camDownloadState(lstate);
    }


    // ----------------------------------------------------- Actions
  
    // Callback from lower level classes
    public void muiAction(Object source, Object param, Object extra)
    {
        // A tab change only refreshes enables and the exposure box flip; it does not touch the
        // state.
        if (source == card) setMuiDisable(state); // handle tabs
        else {
            // Widget values are copied into the state before the superclass handles the action, so
            // the superclass sees the new values.
            if (source instanceof MuiInput) getMuiInput(source);
            super.muiAction1(source, param);
        }
    }

//------------------------------------------------------------------------------

    double infoMinExsyncPeriod(BaslerL103bState s)
    {
        // The minimum depends on the model flag and on is1024; with the shown flags (L103b, is1024
        // false) it is 52.4.
        if (isL101b)  return is1024 ? 53.8 : 105.3;
        else if (isL103b) return is1024 ? 26.8 : 52.4;
        else if (isL104b) return is1024 ? 17.1 : 34.3;
        // Gives 0 when no model flag is set, which turns off the lower bound on the period in
        // setStateConstraints.
        return 0;
    }
    double infoMinLinePeriod(BaslerL103bState s)
    {
        // The line-period minimum is the same as the EXSYNC minimum; setStateConstraints divides
        // it by 1e3.
        return infoMinExsyncPeriod(s);
    }
}
