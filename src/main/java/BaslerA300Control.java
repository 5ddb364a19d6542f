/*
 * A camera control panel for three model families, selected from a model-ID prefix, that exchanges
 * settings with the camera as numbered registers over a serial link. The constructor builds list
 * and numeric widgets, each holding its own copy of a state field, fits the AOI and timing limits
 * to the model, and arranges the widgets on tabbed cards plus a flip panel for exposure and rate.
 * User edits flow from widget to state (getMuiInput), through the AOI and timing constraints, and
 * out as register writes (camUploadState). Downloads flow back from registers into the state
 * (camDownloadState, camDownloadID) and then into the widgets (setMuiInput). setMuiDisable decides
 * which widgets are active from the channel state and the exposure mode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class BaslerA300Control extends BaslerClass1Control
{
    /**
     * Tabbed container for the Port, Gain, Mode, AOI, Stat and Info sub-panels; its current card
     * name controls the flip below and the first switch made in showAndTell.
     */
    MuiCard card;
    /**
     * Two-page flip: an empty panel shown on the Port card and the boxed exposure/period panel
     * shown on every other card.
     */
    MuiFlip flp_panexp;
    MuiListInput lst_outputMode;
    MuiListInput lst_expMode;

    MuiNumInput ni_exposure;
    MuiNumInput ni_period;

    MuiListInput lst_digitalShift;

    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiHeight;

    MuiNumInput ni_gain;
    MuiNumInput ni_offset;
    MuiListInput lst_testimage;

    /**
     * Reference gain and offset values read from the camera by camDownloadID, shown read-only;
     * they set the raw register range that the 0–100 % gain and offset values map onto in both
     * directions.
     */
    MuiNumInput ni_refgainoddlo;
    MuiNumInput ni_refgainoddhi;
    MuiNumInput ni_refgainevnlo;
    MuiNumInput ni_refgainevnhi;
    MuiNumInput ni_refoffsoddlo;
    MuiNumInput ni_refoffsoddhi;
    MuiNumInput ni_refoffsevnlo;
    MuiNumInput ni_refoffsevnhi;

    /**
     * Minimum margins used by the timing limits: exposure must exceed OFFTIMER1 by MINTIMER1, and
     * in the free-run mode period must exceed exposure by MINTIMER2.
     */
    static final double MINTIMER1 = 0.001;
    static final double MINTIMER2 = 0.001;

    /**
     * Per-model timing values, overwritten in the constructor; a model ID that matches no known
     * prefix keeps these defaults, which equal the A302 values.
     */
    double MINTIMER12 = 16.66;
    /**
     * Offset that camUploadState subtracts from exposure before writing its register and that
     * camDownloadState adds back after reading it.
     */
    double OFFTIMER1  = 0.001;
    double MAXTIMER1  = 4000.0;

    /**
     * Sensor size in pixels for the chosen model; caps the AOI inputs and the AOI fit in
     * setStateConstraints.
     */
    int MAXWIDTH = 782;
    int MAXHEIGHT = 582;

    /**
     * At most one flag becomes true, since a model ID can begin with only one of the three
     * four-character prefixes; isA201 picks the output-mode register and the extra 1-channel
     * modes.
     */
    boolean isA301 = false;
    boolean isA302 = false;
    boolean isA201 = false;

    /**
     * The superclass is built first, then the model limits are chosen, because the AOI and timing
     * constraints created below read MAXWIDTH, MAXHEIGHT, MINTIMER12 and OFFTIMER1. Example: a
     * model ID beginning "A301" gives a 658 by 494 AOI range and a 12.5 minimum period.
     */
    public BaslerA300Control (MuiInputee inputee,
        BaslerA300State state,
        SerialControlParms portParms,
        String defaultPort,
        String modelID,
        SerialControl ctrl,
        int flags)
    {
        super (inputee, state, portParms, defaultPort, modelID, ctrl);

        //  Parse the model-id string to figure out what kind
        //  of camera we're controlling.  This affects min/max
        //  values for various controls.
        if (modelID.startsWith ("A301"))
        {
            isA301 = true;
            MAXWIDTH = 658;
            MAXHEIGHT = 494;
            MINTIMER12 = 12.5;
            OFFTIMER1  = 0.001;
        }

        if (modelID.startsWith ("A302"))
        {
            isA302 = true;
            MAXWIDTH = 782;
            MAXHEIGHT = 582;
            MINTIMER12 = 16.66;
            OFFTIMER1  = 0.001;
        }

        if (modelID.startsWith ("A201"))
        {
            isA201 = true;
            MAXWIDTH = 1008;
            MAXHEIGHT = 1018;
            MINTIMER12 = 33.3;
            OFFTIMER1  = 0.006;
        }


        // The stored AOI size is clipped to the sensor before the widgets copy it, so the width
        // and height inputs never start above their new maximum; for example a stored width of 782
        // becomes 658 on an A301.
        state.aoiHeight = Math.min (state.aoiHeight, MAXHEIGHT);
        state.aoiWidth = Math.min (state.aoiWidth, MAXWIDTH);

        //  Phrase table for this class.
        MoiFrases fc = new MoiFrases (getClass ());

        //  Common tip text.
        String id_tip = "Identification, as reported by the camera.";
        String sta_tip = "Status, as reported by the camera.";
        String spec_tip = "See the Basler camera's manual for more information.";
        String mode_tip = "Adjustment of the camera's operating mode.";

        //  Set up the list inputs.

        lst_outputMode = new MuiListInput (this, new RefIntVar (state.outputMode),
            fc, "Output Mode", MuiStyle.intWidth, true, 0);

        //  The 1-channel modes exist only on the A201.

        if (isA201)
            lst_outputMode.addItem (fc, "8 Bit 1 Chan.", 264);

        // The numbers stored for the output modes are the ones camUploadState and camDownloadState
        // switch on: 264, 520, 266 and 522 are the same values as 0x108, 0x208, 0x10A and 0x20A
        // there.
        lst_outputMode.addItem (fc, "8 Bit 2 Chan.", 520);

        if (isA201)
            lst_outputMode.addItem (fc, "10 Bit 1 Chan.", 266);

        lst_outputMode.addItem (fc, "10 Bit 2 Chan.", 522);

        lst_outputMode.fixVar ();
        lst_outputMode.setTip (fc,
            mode_tip + "  " + spec_tip);

        lst_expMode = new MuiListInput (this, new RefIntVar (state.expMode),
            fc, "Exposure Mode", MuiStyle.intWidth, true, 0);
        // These three values are compared directly in setMuiDisable, setStateConstraints and the
        // register code for 0xA0, which maps them to register values 0, 4 and 5 in this order.
        lst_expMode.addItem (fc, "Free Run Prog.", IntX.CC (112, 102));
        lst_expMode.addItem (fc, "ExSync Level", IntX.CC (108, 120));
        lst_expMode.addItem (fc, "ExSync Prog.", IntX.CC (112, 120));
        lst_expMode.fixVar ();
        lst_expMode.setTip (fc,
            mode_tip + "  " + spec_tip);

        lst_digitalShift = new MuiListInput (this, new RefIntVar (state.digitalShift),
            fc, "Digital Gain", MuiStyle.intWidth, true, 0);
        // The item value is sent unchanged to register 0xA5 as one byte, so the list offers
        // exactly the register values 0 to 3.
        lst_digitalShift.addItem (fc, "0 Bits", 0);
        lst_digitalShift.addItem (fc, "1 Bit", 1);
        lst_digitalShift.addItem (fc, "2 Bits", 2);
        lst_digitalShift.addItem (fc, "3 Bits", 3);
        lst_digitalShift.fixVar ();
        lst_digitalShift.setTip (fc,
            mode_tip + "  " + spec_tip);

        // Exposure and period carry placeholder limits here; the limits for this model are set in
        // setMuiConstraints during construction.
        ni_exposure = new MuiNumInput (this, fc, "Exposure", null, new RefDblVar (state.exposure),
            new MoiConstraintDblTime (0.001, 16777.215, 'i', 1048575),
            new MoiStrDblTime ('f', 3, MuiStyle.intWidth, 7, 2, 2),
            new MoiIncDecDbl (10.0), MuiStyle.intWidth, -732889088);
        ni_exposure.setTip (fc, mode_tip + "  " + spec_tip);

        ni_period = new MuiNumInput (this, fc, "Frame Period", null, new RefDblVar (state.period),
            new MoiConstraintDblTime (0.001, 16777.215, 'i', 1048575),
            new MoiStrDblTime ('f', 3, MuiStyle.intWidth, 131079, 2, 2),
            new MoiIncDecDbl (10.0), MuiStyle.intWidth, -732889088);
        ni_period.setTip (fc, mode_tip + "  " + spec_tip);

        // AOI inputs step by 2; left and top may reach two below the sensor size and width and
        // height start at 2, so a non-empty AOI of at least 2 pixels always fits.
        ni_aoiLeft = new MuiNumInput (this, fc, "AOI Left", null, new RefIntVar (state.aoiLeft),
            new MoiConstraintLongOdd (0L, MAXWIDTH - 2, false),
            new MoiStrLong (10),
            new MoiIncDecLong (2L), MuiStyle.intWidth, -1069481984);
        ni_aoiWidth = new MuiNumInput (this, fc, "AOI Width", null, new RefIntVar (state.aoiWidth),
            new MoiConstraintLongOdd (2L, MAXWIDTH, false),
            new MoiStrLong (10),
            new MoiIncDecLong (2L), MuiStyle.intWidth, -1069481984);
        ni_aoiTop = new MuiNumInput (this, fc, "AOI Top", null, new RefIntVar (state.aoiTop),
            new MoiConstraintLongOdd (0L, MAXHEIGHT - 2, false),
            new MoiStrLong (10),
            new MoiIncDecLong (2L), MuiStyle.intWidth, -1069481984);
        ni_aoiHeight = new MuiNumInput (this, fc, "AOI Height", null, new RefIntVar (state.aoiHeight),
            new MoiConstraintLongOdd (2L, MAXHEIGHT, false),
            new MoiStrLong (10),
            new MoiIncDecLong (2L), MuiStyle.intWidth, -1069481984);
        ni_aoiLeft.setTip (fc, mode_tip + "  " + spec_tip);
        ni_aoiTop.setTip (fc, mode_tip + "  " + spec_tip);
        ni_aoiWidth.setTip (fc, mode_tip + "  " + spec_tip);
        ni_aoiHeight.setTip (fc, mode_tip + "  " + spec_tip);

        // Gain and offset are percentages from 0 to 100; they are turned into raw register values
        // only at upload, through the reference ranges.
        ni_gain = new MuiNumInput (this, fc, "Gain", null, new RefDblVar (state.gain),
            new MoiConstraintDbl (0.0, 100.0, 'i', 320),
            new MoiStrDbl ('f', 1, MuiStyle.intWidth),
            new MoiIncDecDbl (1.0), MuiStyle.intWidth, -732889088);
        ni_gain.setUnits (fc, "%");
        ni_gain.setTip (fc, mode_tip + "  " + spec_tip);

        ni_offset = new MuiNumInput (this, fc, "Offset", null, new RefDblVar (state.offset),
            new MoiConstraintDbl (0.0, 100.0, 'i', 1024),
            new MoiStrDbl ('f', 1, MuiStyle.intWidth),
            new MoiIncDecDbl (1.0), MuiStyle.intWidth, -732889088);
        ni_offset.setUnits (fc, "%");
        ni_offset.setTip (fc, mode_tip + "  " + spec_tip);

        lst_testimage = new MuiListInput (this, new RefIntVar (state.testimage),
            fc, "Test Image", MuiStyle.intWidth, true, 0);
        lst_testimage.addItem (fc, "Off", 0);
        lst_testimage.addItem (fc, "Gradient", 1);
        lst_testimage.fixVar ();
        lst_testimage.setTip (fc,
            mode_tip + "  " + spec_tip);

        // These inputs are built with no constraint and no step object, so they display values
        // only; their values are set from the state by setMuiInput and are not copied back by
        // getMuiInput.
        ni_refgainoddlo = new MuiNumInput (this, fc, "Ref. Gain, Odd Low", null, new RefIntVar (state.refgainoddlo),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        ni_refgainoddhi = new MuiNumInput (this, fc, "Ref. Gain, Odd High", null, new RefIntVar (state.refgainoddhi),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        ni_refgainevnlo = new MuiNumInput (this, fc, "Ref. Gain, Even Low", null, new RefIntVar (state.refgainevnlo),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        ni_refgainevnhi = new MuiNumInput (this, fc, "Ref. Gain, Even High", null, new RefIntVar (state.refgainevnhi),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        ni_refoffsoddlo = new MuiNumInput (this, fc, "Ref. Offs, Odd Low", null, new RefIntVar (state.refoffsoddlo),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        ni_refoffsoddhi = new MuiNumInput (this, fc, "Ref. Offs, Odd High", null, new RefIntVar (state.refoffsoddhi),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        ni_refoffsevnlo = new MuiNumInput (this, fc, "Ref. Offs, Even Low", null, new RefIntVar (state.refoffsevnlo),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        ni_refoffsevnhi = new MuiNumInput (this, fc, "Ref. Offs, Even High", null, new RefIntVar (state.refoffsevnhi),
            null, new MoiStrLong (10), null, MuiStyle.intWidth, false, 3);
        ni_refgainoddlo.setTip (fc, id_tip + "  " + spec_tip);
        ni_refgainoddhi.setTip (fc, id_tip + "  " + spec_tip);
        ni_refgainevnlo.setTip (fc, id_tip + "  " + spec_tip);
        ni_refgainevnhi.setTip (fc, id_tip + "  " + spec_tip);
        ni_refoffsoddlo.setTip (fc, id_tip + "  " + spec_tip);
        ni_refoffsoddhi.setTip (fc, id_tip + "  " + spec_tip);
        ni_refoffsevnlo.setTip (fc, id_tip + "  " + spec_tip);
        ni_refoffsevnhi.setTip (fc, id_tip + "  " + spec_tip);



        // Order matters. Widget values are copied into the state first, then the state is
        // constrained, and then setMuiConstraints with a null source replaces the
        // placeholder exposure and period limits with this model's limits.
        getMuiInput (state, null);
        setStateConstraints (null, state);
        setMuiConstraints (null, state);

        //  Finally, construct the cards.

        MuiPanel p1 = new MuiPanel (new GridBagLayout ());
        // Each sub-panel stacks its widgets in one right-aligned column: x is 0 and y is -1 for
        // every entry.
        AwtX.gridBagAdd (p1, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd (p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd (p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging,
            MuiStyle.getScaledVerticalInsets (50));
        AwtX.gridBagAdd (p1, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands,
            MuiStyle.getScaledVerticalInsets (25));

        MuiPanel p3 = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (p3, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain);
        AwtX.gridBagAdd (p3, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot ());
        AwtX.gridBagAdd (p3, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_offset);
        AwtX.gridBagAdd (p3, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot ());
        AwtX.gridBagAdd (p3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_digitalShift);

        //  The exposure/rate fields go inside a flip, so they're gridded here.

        MuiPanel panexp = new MuiPanel (new GridBagLayout ());
        // Each numeric field is followed by its scroll control, which is stretched horizontally
        // while the field keeps its own size.
        AwtX.gridBagAdd (panexp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure,
            MuiStyle.getScaledVerticalInsets (25));
        AwtX.gridBagAdd (panexp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot ());
        AwtX.gridBagAdd (panexp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_period);
        AwtX.gridBagAdd (panexp, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_period.getScrollPot ());

        MuiPanel p6 = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (p6, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiWidth);
        AwtX.gridBagAdd (p6, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiLeft);
        AwtX.gridBagAdd (p6, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiHeight);
        AwtX.gridBagAdd (p6, 0, -1, 1, 1, GridBagConstraints.EAST, ni_aoiTop);

        MuiPanel p2 = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (p2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camstatus);
        AwtX.gridBagAdd (p2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID,
            MuiStyle.getScaledVerticalInsets ());
        AwtX.gridBagAdd (p2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset,
            MuiStyle.getScaledVerticalInsets ());
        if (btn_save != null)
            AwtX.gridBagAdd (p2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        if (btn_load != null)
            AwtX.gridBagAdd (p2, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);


        MuiPanel p4 = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (p4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expMode);
        AwtX.gridBagAdd (p4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_outputMode);
        AwtX.gridBagAdd (p4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testimage);

        paninfo = new MuiPanel (new GridBagLayout ());
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_vendor);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_model);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_id);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_serial);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ctrlFirmware);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, txt_fpgaFirmware);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_refgainoddlo);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_refgainoddhi);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_refgainevnlo);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_refgainevnhi);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_refoffsoddlo);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_refoffsoddhi);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_refoffsevnlo);
        AwtX.gridBagAdd (paninfo, 0, -1, 1, 1, GridBagConstraints.EAST, ni_refoffsevnhi);

        //  The sub-panels have been created.
        //  Now construct the card, adding the cards:

        card = new MuiCard (this, 589824);
        // The first argument pair names each card; "Port" and "Gain" are the names that
        // showAndTell and setMuiDisable compare against, so renaming a card here breaks those
        // checks.
        card.addCard (fc, "Port", "CamPort", p1, "Communication");
        card.addCard (fc, "Gain", "CamGain", p3, "Gain & Offset");
        card.addCard (fc, "Mode", "CamMode", p4, "Timing & Mode");
        card.addCard (fc, "AOI", "CamAOI", p6, "Area of Interest");
        card.addCard (fc, "Stat", "CamStat", p2, "Status");
        card.addCard (fc, "Info", "CamInfo", new MuiScrollPanel (paninfo, 0, 3), "Information");

        // The flip starts on the blank page; it shows the exposure panel once showAndTell or
        // setMuiDisable sees a card other than Port.
        flp_panexp = new MuiFlip ();
        flp_panexp.addFlip (false, new MuiPanel ());
        flp_panexp.addFlip (true, new MuiBox1 (fc, "Exposure & Rate", panexp, 3407872, 0.5));

        //  ...and finally, layout the display...

        swingSetLayout (new BorderLayout ());
        // The cards sit at the top, the exposure flip in the middle and the status panel at the
        // bottom of the border layout.
        swingAdd (BorderLayout.NORTH, card);
        swingAdd (BorderLayout.CENTER, flp_panexp);
        MuiBox1 p7 = new MuiBox1 (pan_status, 3407872);
        swingAdd (BorderLayout.SOUTH, p7);


        //  Open the port and show the initial card, unless flag bit 0x2000 inhibits it.

        if ((flags & NOSHOWANDTELL) == 0)
            showAndTell ();
    }




    /**
     * Widgets are enabled from the current state before the port is opened, and the display moves
     * to the Gain card only when the channel turned out open or offline and the Port card is still
     * showing.
     */
    public void showAndTell ()
    {
        setMuiDisable (state);
        rs232open (true);

        try {
            // With no braces, this condition guards the whole card-name test below, so a closed
            // channel leaves the Port card in view.
            if (isChannelOpenOrOffline ())

            //  Change the display from the Port card to the Gain card.

            if (card.getCurrentCardName ().equals ("Port"))
            {
                card.setCard ("Gain");
                flp_panexp.setFlip (true);
            }
        }
        catch (IllegalArgumentException ex)
        { //  Ignore.
        }
    }


    /**
     * Records settings from the flip panel and then from each card component from index 1 upward;
     * the loop has no count and ends only when getCardComponent throws IllegalArgumentException
     * for an index past the end.
     */
    @Override
    protected void harvestCameraSettings (
        RefString rs, Object[] params)
    {
        snapSettings (rs, params, flp_panexp);
        for (int n = 1; true; n++)
        {
            try {
                snapSettings (rs, params, card.getCardComponent (n));
            }
            catch (IllegalArgumentException ex)
            {   return;
            }
        }
    }






    //  setMuiDisable -- called to enable/disable Mui fields
    //  based on the current camera state.  (For instance, when the
    //  serial port is closed, all of these fields become inactive.)

    @Override
    protected void setMuiDisable (CameraState state)
    {
        // Every editable widget follows one flag: true when the channel is open or offline, so all
        // inputs go inactive when the port is closed.
        BaslerA300State a3state = (BaslerA300State) state;

        boolean chOpenOrOffline = isChannelOpenOrOffline ();

        isChannelOpen ();


        ni_gain.setActive (chOpenOrOffline, 0);
        ni_offset.setActive (chOpenOrOffline, 0);

        ni_aoiWidth.setActive (chOpenOrOffline, 0);
        ni_aoiLeft.setActive (chOpenOrOffline, 0);
        ni_aoiHeight.setActive (chOpenOrOffline, 0);
        ni_aoiTop.setActive (chOpenOrOffline, 0);

        lst_expMode.setActive (chOpenOrOffline, 0);
        lst_outputMode.setActive (chOpenOrOffline, 0);
        lst_testimage.setActive (chOpenOrOffline, 0);
        lst_digitalShift.setActive (chOpenOrOffline, 0);

        // Exposure is editable only in the modes labelled "Free Run Prog." and "ExSync Prog."; in
        // "ExSync Level" the widget is inactive.
        ni_exposure.setActive (chOpenOrOffline 
            && (a3state.expMode == IntX.CC (112, 102)
            || a3state.expMode == IntX.CC (112, 120)),
            0);
        // Period is editable only in the "Free Run Prog." mode, the only mode in which
        // setStateConstraints ties it to exposure.
        ni_period.setActive (chOpenOrOffline && a3state.expMode == IntX.CC (112, 102),
            0);

        // The reference fields are never editable; only the second argument changes, 3 while the
        // channel is open or offline and 0 otherwise.
        ni_refgainoddlo.setActive (false, chOpenOrOffline ? 3 : 0);
        ni_refgainoddhi.setActive (false, chOpenOrOffline ? 3 : 0);
        ni_refgainevnlo.setActive (false, chOpenOrOffline ? 3 : 0);
        ni_refgainevnhi.setActive (false, chOpenOrOffline ? 3 : 0);
        ni_refoffsoddlo.setActive (false, chOpenOrOffline ? 3 : 0);
        ni_refoffsoddhi.setActive (false, chOpenOrOffline ? 3 : 0);
        ni_refoffsevnlo.setActive (false, chOpenOrOffline ? 3 : 0);
        ni_refoffsevnhi.setActive (false, chOpenOrOffline ? 3 : 0);




        try {
            // The flip is kept in step with the card, so switching cards through muiAction shows
            // or hides the exposure panel.
            flp_panexp.setFlip (!card.getCurrentCardName ().equals ("Port"));
        }
        catch (IllegalArgumentException ex)
        { //  Ignore.
        }
        super.setMuiDisable (a3state);
    }






    //  getMuiInput -- called when a user input occurs,
    //  to transfer the value of the subject variable into the state.

    @Override
    protected void getMuiInput (CameraState state, Object source)
    {
        // Copies each editable widget's own variable back into the state; the reference fields are
        // left alone because the user cannot change them.
        BaslerA300State a3state = (BaslerA300State) state;

        //  If the inputs don't exist yet, no processing.
        if (lst_outputMode != null)
        {
            // Only lst_outputMode is tested, because all of these widgets are created before the
            // constructor's first getMuiInput call, so one being present implies the rest are.
            a3state.outputMode = lst_outputMode.getTheVar ().get ();
            a3state.expMode = lst_expMode.getTheVar ().get ();
            a3state.digitalShift = lst_digitalShift.getTheVar ().get ();
            a3state.testimage = lst_testimage.getTheVar ().get ();
            a3state.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
            a3state.period = ((RefDbl) ni_period.getTheVar ()).get ();
            a3state.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar ()).get ();
            a3state.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar ()).get ();
            a3state.aoiTop = ((RefInt) ni_aoiTop.getTheVar ()).get ();
            a3state.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar ()).get ();
            a3state.gain = ((RefDbl) ni_gain.getTheVar ()).get ();
            a3state.offset = ((RefDbl) ni_offset.getTheVar ()).get ();
        }

        super.getMuiInput (state, source);
    }








    //  setMuiInput operates when a downloaded value has been transferred to
    //  a state structure and now must be transferred to a Mui subject variable.
    //  The subject variables were created at constructor time.

    @Override
    protected void setMuiInput (CameraState state)
    {
        // Pushes a freshly downloaded state into every widget, including the read-only reference
        // fields, before the superclass updates its own widgets.
        BaslerA300State a3state = (BaslerA300State) state;

        ni_gain.updateVar (a3state.gain);
        ni_offset.updateVar (a3state.offset);

        ni_aoiHeight.updateVar (a3state.aoiHeight);
        ni_aoiTop.updateVar (a3state.aoiTop);
        ni_aoiWidth.updateVar (a3state.aoiWidth);
        ni_aoiLeft.updateVar (a3state.aoiLeft);

        lst_expMode.updateVar (a3state.expMode);
        lst_outputMode.updateVar (a3state.outputMode);
        lst_testimage.updateVar (a3state.testimage);
        lst_digitalShift.updateVar (a3state.digitalShift);

        ni_exposure.updateVar (a3state.exposure);
        ni_period.updateVar (a3state.period);

        ni_refgainoddlo.updateVar (a3state.refgainoddlo);
        ni_refgainoddhi.updateVar (a3state.refgainoddhi);
        ni_refgainevnlo.updateVar (a3state.refgainevnlo);
        ni_refgainevnhi.updateVar (a3state.refgainevnhi);
        ni_refoffsoddlo.updateVar (a3state.refoffsoddlo);
        ni_refoffsoddhi.updateVar (a3state.refoffsoddhi);
        ni_refoffsevnlo.updateVar (a3state.refoffsevnlo);
        ni_refoffsevnhi.updateVar (a3state.refoffsevnhi);

        super.setMuiInput (state);
    }









    //  setMuiConstraints:
    //  1)  When a sensitive field has changed, we adjust constraints
    //      on the exposure and period gadgets.
    //  2)  If the state values of those fields fall outside the constraints,
    //      change them to be inside the constraints.

    @Override
    protected void setMuiConstraints (Object source, CameraState state)
    {
        // Recomputes the exposure and period limits from the model fields only, so for a given
        // model each pass sets the same limits; the state values are then clamped into them.
        BaslerA300State a3state = (BaslerA300State) state;

        //  Change exposure/period only when they're likely to have changed...
        if (source == null || source == lst_expMode
                || source == ni_aoiHeight)
        {
            // Example for an A302 (OFFTIMER1 0.001, MINTIMER12 16.66): exposure 0.002 to 4000.001,
            // period 16.66 to 4000.002.
            double ex_min = OFFTIMER1 + MINTIMER1;
            double per_max = OFFTIMER1 + MAXTIMER1 + MINTIMER2;
            double per_min = MINTIMER12;
            double ex_max = per_max - MINTIMER2;

            double scale = 4096.0;

            // setConstraintsAndFix is applied to the widgets, but the state copy is clamped
            // separately below, since the widgets and the state hold separate values.
            ni_exposure.setConstraintsAndFix (
                new MoiConstraintDblTime (ex_min, ex_max, 'i', (int) scale));
            ni_period.setConstraintsAndFix (
                new MoiConstraintDblTime (per_min, per_max, 'i', (int) scale));
            // Clamping between min and max; for example an A201 exposure of 5000 becomes 4000.006
            // and a period of 10 becomes 33.3.
            a3state.exposure = Math.min (ex_max, Math.max (ex_min, a3state.exposure));
            a3state.period = Math.min (per_max, Math.max (per_min, a3state.period));
        }


        super.setMuiConstraints (source, a3state);
    }





    @Override
    protected void setStateConstraints (Object source, CameraState state)
    {
        BaslerA300State a3state = (BaslerA300State) state;

        // When the left edge was edited and the AOI overflows, the left edge gives way. Example on
        // 782 wide: left 700, width 100 becomes left 682.
        if (source == ni_aoiLeft
                && a3state.aoiLeft + a3state.aoiWidth > MAXWIDTH)
            a3state.aoiLeft = MAXWIDTH - a3state.aoiWidth;

        // When the width was edited instead, the width gives way. Example on 782 wide: left 700,
        // width 100 becomes width 82.
        if (source == ni_aoiWidth
                && a3state.aoiLeft + a3state.aoiWidth > MAXWIDTH)
            a3state.aoiWidth = MAXWIDTH - a3state.aoiLeft;

        // For any other change, including a null source, the left edge is shifted so the
        // AOI still fits.
        if (a3state.aoiLeft + a3state.aoiWidth > MAXWIDTH)
            a3state.aoiLeft = MAXWIDTH - a3state.aoiWidth;


        // The same fit for the vertical axis: an edited top moves back, an edited height shrinks,
        // and any other overflow moves the top up.
        if (source == ni_aoiTop
                && a3state.aoiTop + a3state.aoiHeight > MAXHEIGHT)
            a3state.aoiTop = MAXHEIGHT - a3state.aoiHeight;

        if (source == ni_aoiHeight
                && a3state.aoiTop + a3state.aoiHeight > MAXHEIGHT)
            a3state.aoiHeight = MAXHEIGHT - a3state.aoiTop;

        if (a3state.aoiTop + a3state.aoiHeight > MAXHEIGHT)
            a3state.aoiTop = MAXHEIGHT - a3state.aoiHeight;

        //  Keep exposure/period in a reasonable relationship.
        if (a3state.expMode == IntX.CC (112, 102))
        {
            // In free-run mode the period is raised to at least exposure plus MINTIMER2. Example:
            // exposure 20, period 18 gives period 20.001.
            if (source == null || source == ni_exposure)
                a3state.period = Math.max (a3state.exposure + MINTIMER2,
                    a3state.period);

            // With a null source both rules run in order, so the period is raised first and this
            // exposure cap, at period minus MINTIMER2, then holds with no further change.
            if (source == null || source == ni_period)
                a3state.exposure = Math.min (a3state.exposure,
                    a3state.period - MINTIMER2);
        }


        super.setStateConstraints (source, a3state);
    }






    @Override
    protected void camDownloadID (CameraState state)
        throws SerialControlException
    {
        // The superclass identification is downloaded first, then 16 bytes starting at register 8
        // give the eight reference values.
        BaslerA300State a3state = (BaslerA300State) state;
        super.camDownloadID (state);

        //  Attempt to get the refgain and refoffs values.
        //  Errors with a code above -15 are only logged.
        try {
            // If this query throws, no reference field changes, because the buffer is read into
            // the state only after the whole query succeeds.
            byte[] buf = queryByte (8, 16);
            // Each value is two bytes, low byte first, masked to stay unsigned. Example: bytes
            // 0x34 and 0x12 give 0x34 + 0x12*256 = 4660. The first eight bytes hold the low values
            // and the last eight the high ones, odd before even.
            a3state.refgainoddlo = (buf[0]&0xff) + (buf[1]&0xff)*256;
            a3state.refgainevnlo = (buf[2]&0xff) + (buf[3]&0xff)*256;
            a3state.refoffsoddlo = (buf[4]&0xff) + (buf[5]&0xff)*256;
            a3state.refoffsevnlo = (buf[6]&0xff) + (buf[7]&0xff)*256;

            a3state.refgainoddhi = (buf[8]&0xff) + (buf[9]&0xff)*256;
            a3state.refgainevnhi = (buf[10]&0xff) + (buf[11]&0xff)*256;
            a3state.refoffsoddhi = (buf[12]&0xff) + (buf[13]&0xff)*256;
            a3state.refoffsevnhi = (buf[14]&0xff) + (buf[15]&0xff)*256;
        }
        catch (SerialControlException ex)
        {   if (ex.code <= -15)
                throw ex;   //  It's fatal.  Throw it onwards.
            // Errors with codes above -15 are posted to the error log and the ID download still
            // counts as done.
            MuiSystem.theErrorLog.post (this, ex);  //  It's not fatal.
        }
    }



    /**
     * Maps a 0–100 percentage onto the raw range lo to hi. Example: 50 % with lo 100 and hi 300
     * gives 50*200/100 + 100 = 200.
     */
    private double gain (double g, double lo, double hi)
    {
        return g * (hi-lo)/100. + lo;
    }

    /**
     * Inverse of gain: maps a raw value back to a percentage. Example: 200 with lo 100 and hi 300
     * gives (200-100)*100/200 = 50.
     */
    private double gain1 (double g, double lo, double hi)
    {
        // Equal reference values would divide by zero, so the percentage is reported as 0 instead.
        if (hi-lo == 0)
            return 0.0;
        return (g - lo) * 100. / (hi - lo);
    }



    @Override
    protected int camUploadState (OutputStream port, CameraState state1, CameraState state2)
        throws SerialControlException
    {
        // Only fields that differ from prev are written; a null prev writes every register, which
        // sends the full state.
        BaslerA300State cur = (BaslerA300State) state1;
        BaslerA300State prev = (BaslerA300State) state2;

        if (prev == null || cur.outputMode != prev.outputMode)
        {
            // The A201 writes one of four values to register 0xC0; other models write 1 or 3 to
            // 0x95, and a 1-channel mode there sends nothing, since those modes are offered only
            // on the A201.
            if (isA201)
            switch (cur.outputMode)
            {
                case 0x108:
                    xmt (port, 0xC0, 0x00, 1);
                    break;
                case 0x10A:
                    xmt (port, 0xC0, 0x02, 1);
                    break;
                case 0x208:
                    xmt (port, 0xC0, 0x01, 1);
                    break;
                case 0x20A:
                    xmt (port, 0xC0, 0x03, 1);
                    break;
            }
            else    //  A301 and A302.
            switch (cur.outputMode)
            {
                case 0x208:
                    xmt (port, 0x95, 1, 1);
                    break;
                case 0x20A:
                    xmt (port, 0x95, 3, 1);
                    break;
            }
        }

        // A mode value outside the three listed items writes nothing to register 0xA0.
        if (prev == null || cur.expMode != prev.expMode)
        {
            if (cur.expMode == IntX.CC (112, 102))
                xmt (port, 0xA0, 0x00, 1);
            if (cur.expMode == IntX.CC (108, 120))
                xmt (port, 0xA0, 0x04, 1);
            if (cur.expMode == IntX.CC (112, 120))
                xmt (port, 0xA0, 0x05, 1);
        }


        //  AOI registers are 2 bytes wide.
        if (prev == null || cur.aoiLeft != prev.aoiLeft
                || cur.aoiWidth != prev.aoiWidth
                || cur.aoiTop != prev.aoiTop
                || cur.aoiHeight != prev.aoiHeight)
        {
            // All four AOI registers are rewritten when any one changes, each as a 2-byte value.
            xmt (port, 0xA9, cur.aoiLeft, 2);
            xmt (port, 0xAB, cur.aoiWidth, 2);
            xmt (port, 0xA8, cur.aoiTop, 2);
            xmt (port, 0xAA, cur.aoiHeight, 2);
        }

        //  The exposure value actually uploaded doesn't include
        //  the camera-specific OFFTIMER1.
        if (prev == null || cur.aoiHeight != prev.aoiHeight
            || cur.exposure != prev.exposure
            || cur.period != prev.period)
        {
            // Exposure goes out in thousandths after removing OFFTIMER1, as 3 bytes. Example on an
            // A201: 1.006 minus 0.006 times 1000 gives 1000.
            xmt (port, 0xA6,
                IntX.round ((cur.exposure - OFFTIMER1) * 1000.0), 3);
            // The period register holds the gap between period and exposure, not the period
            // itself. Example: period 40, exposure 25 gives 15000. These two writes also run when
            // the AOI height changes.
            xmt (port, 0xA7,
                IntX.round ((cur.period - cur.exposure) * 1000.0), 3);
        }

        if (prev == null || cur.digitalShift != prev.digitalShift)
            xmt (port, 0xA5, cur.digitalShift, 1);


        if (prev == null || cur.gain != prev.gain
            || cur.refgainoddlo != prev.refgainoddlo
            || cur.refgainoddhi != prev.refgainoddhi
            || cur.refgainevnlo != prev.refgainevnlo
            || cur.refgainevnhi != prev.refgainevnhi)
        {
            // One percentage sets both fields: the even-field register 0x82 gets it mapped through
            // the even reference range, the odd-field register 0x80 through the odd range; a
            // change to any of the four reference values also forces a rewrite.
            xmt (port, 0x82, IntX.round
                (gain (cur.gain, cur.refgainevnlo, cur.refgainevnhi)), 2);
            xmt (port, 0x80, IntX.round
                (gain (cur.gain, cur.refgainoddlo, cur.refgainoddhi)), 2);
        }

        if (prev == null || cur.offset != prev.offset
            || cur.refoffsoddlo != prev.refoffsoddlo
            || cur.refoffsoddhi != prev.refoffsoddhi
            || cur.refoffsevnlo != prev.refoffsevnlo
            || cur.refoffsevnhi != prev.refoffsevnhi)
        {
            // Offset uses the same scheme as gain: 0x86 takes the even-field value and 0x84 the
            // odd-field value.
            xmt (port, 0x86, IntX.round
                (gain (cur.offset, cur.refoffsevnlo, cur.refoffsevnhi)), 2);
            xmt (port, 0x84, IntX.round
                (gain (cur.offset, cur.refoffsoddlo, cur.refoffsoddhi)), 2);
        }

        if (prev == null || cur.testimage != prev.testimage)
            xmt (port, 0xA1, cur.testimage, 1);


        // The superclass writes its own settings and its result is returned unchanged.
        return super.camUploadState (port, cur, prev);
    }






    @Override
    protected void camDownloadState (CameraState state)
        throws SerialControlException
    {
        // Reads each register back into the state; a register value that matches no case leaves
        // the matching state field as it was.
        BaslerA300State a3state = (BaslerA300State) state;


        try {
            // The A201 reads 0x C0 values 0 to 3; other models read 0x95 and accept only 1 and 3.
            if (isA201)
            switch (queryInt (0xC0, 1))
            {
                case 0:
                    a3state.outputMode = 264;
                    break;
                case 1:
                    a3state.outputMode = 520;
                    break;
                case 2:
                    a3state.outputMode = 266;
                    break;
                case 3:
                    a3state.outputMode = 522;
                    break;
            }
            else
            switch (queryInt (0x95, 1))
            {
                //  A301/02 can't get 8 bit 1 channel.
                case 1:
                    a3state.outputMode = 520;
                    break;
                case 3:
                    a3state.outputMode = 522;
                    break;
            }

            // Register values 0, 4 and 5 map back to the same three mode values that
            // camUploadState sends.
            switch (queryInt (0xA0, 1))
            {
                case 0:
                    a3state.expMode = IntX.CC (112, 102);
                    break;
                case 4:
                    a3state.expMode = IntX.CC (108, 120);
                    break;
                case 5:
                    a3state.expMode = IntX.CC (112, 120);
                    break;
            }


            //  Timing parameters and AOI.
            a3state.exposure = OFFTIMER1 
                + (double) queryInt (0xA6, 3) / 1000.;
            // Period is rebuilt as exposure plus the gap register, the reverse of the upload.
            // Example: exposure 25 and a register of 15000 give 40.
            a3state.period = a3state.exposure
                + (double) queryInt (0xA7, 3) / 1000.;

            a3state.digitalShift = queryInt (0xA5, 1);

            a3state.aoiLeft = queryInt (0xA9, 2);
            a3state.aoiWidth = queryInt (0xAB, 2);
            a3state.aoiTop = queryInt (0xA8, 2);
            a3state.aoiHeight = queryInt (0xAA, 2);

            a3state.testimage = queryInt (0xA1, 1);

            //  Compute gain and offset from odd, even fields.

            double gain1 = gain1 (queryInt (0x82, 2), a3state.refgainevnlo, a3state.refgainevnhi);
            // The local named gain1 does not hide the method: Java keeps variable and method names
            // apart, so this call still reaches the method. The conversion uses the reference
            // values already held in the state, as filled by camDownloadID.
            double gain3 = gain1 (queryInt (0x80, 2), a3state.refgainoddlo, a3state.refgainoddhi);
            // The even and odd percentages are averaged into one value, so 40 and 60 read back as
            // 50; on the next upload both fields get that single value.
            a3state.gain = (gain1 + gain3) / 2.;
            double offs1 = gain1 (queryInt (0x86, 2), a3state.refoffsevnlo, a3state.refoffsevnhi);
            double offs3 =  gain1 (queryInt (0x84, 2), a3state.refoffsoddlo, a3state.refoffsoddhi);
            a3state.offset = (offs1 + offs3) / 2.;



        }
        catch (SerialControlException ex)
        {   throw ex;
        }

        //  Let the superclass do his stuff...
        super.camDownloadState (a3state);
    }




    //  BaslerA300Control.muiAction
    //  The events from the Mui objects are directed here.

    @Override
    public void muiAction (Object source, Object value, Object lock)
    {
        // A card switch only needs the widget enabling and the flip refreshed, so it returns
        // before any input handling.
        if (source == card)
        {
            setMuiDisable (state);
            return;
        }

        // Input widgets have their values harvested into the state before the superclass handles
        // the event.
        if (source instanceof MuiInput)
            getMuiInput (source);

        super.muiAction1 (source, value);
    }


    /**
     * Upper bounds for the AOI, matching the input limits: size equals the sensor and left or top
     * stops two short. Example on an A301: width 658, left 656.
     */
    public BaslerA300State getMaxState ()
    {
        BaslerA300State cur = (BaslerA300State) state;
        BaslerA300State max = new BaslerA300State ();
        max.aoiHeight = MAXHEIGHT;
        max.aoiWidth = MAXWIDTH;
        max.aoiTop = max.aoiHeight - 2;
        max.aoiLeft = max.aoiWidth - 2;
        return max;
    }

    /**
     * Lower bounds: a 2 by 2 AOI; the other fields keep the values a new state object starts with.
     */
    public BaslerA300State getMinState ()
    {
        BaslerA300State cur = (BaslerA300State) state;
        BaslerA300State min = new BaslerA300State ();
        min.aoiHeight = 2;
        min.aoiWidth = 2;
        return min;
    }

    /**
     * The smallest AOI step, 2 for each of the four values, matching the step of 2 used by the AOI
     * inputs.
     */
    public BaslerA300State getAtomState ()
    {
        BaslerA300State cur = (BaslerA300State) state;
        BaslerA300State atom = new BaslerA300State ();
        atom.aoiHeight = 2;
        atom.aoiWidth = 2;
        atom.aoiTop = 2;
        atom.aoiLeft = 2;
        return atom;
    }
}
