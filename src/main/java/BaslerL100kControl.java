/*
 * Builds the control panel for one camera model family and moves its settings between the screen,
 * a BaslerL100kState and the camera's serial registers. The constructor reads model flags from the
 * model string and creates list and number inputs seeded from the initial state. It then lays the
 * inputs out on cards, with an exposure box below them. Edits travel through getMuiInput into the
 * state and are limited by setStateConstraints; camUploadState writes only changed fields with
 * xmt. camDownloadState reads the registers back, and setMuiInput copies the state into the
 * inputs. gain and gain1 convert dB to and from register counts, using reference gains read by
 * camDownloadID.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.OutputStream;

/**
 * The model flags below are set once in the constructor and choose the value ranges, the gain
 * formulas and the minimum periods used by every later method.
 */
class BaslerL100kControl extends BaslerClass1Control {

    MuiCard card;
    MuiFlip flp_panexp;
    MuiListInput lst_outputMode, lst_expMode, lst_digitalShift, lst_testimage, lst_shading;
    MuiNumInput ni_exposure, ni_period;
    MuiNumInput ni_aoiLeft, ni_aoiWidth;
    MuiNumInput ni_gain, ni_offset0, ni_offset1, ni_offsetgang;
    MuiNumInput ni_refgainevn, ni_refgainodd;

    /**
     * Set from the prefix of cameraModel, so at most one is true. When none is true,
     * infoMinExsyncPeriod returns 0, and gain and gain1 use the same linear formula as for L104.
     */
    boolean isL101k = false;
    boolean isL103k = false;
    boolean isL104k = false;
    /**
     * Found anywhere in the model string. Only is2048 selects the 2048-pixel AOI limits, so 1024
     * is used when neither flag is set; infoMinExsyncPeriod reads is1024 instead.
     */
    boolean is1024 = false;
    boolean is2048 = false;

    public BaslerL100kControl (MuiInputee arg,
                               BaslerL100kState initState,
                               SerialControlParms parms,
                               String serialPort,
                               String cameraModel,
                               SerialControl sc,
                               int flags
    ) {
	super (arg, initState, parms, serialPort, cameraModel, sc);
        if (cameraModel.startsWith("L101")) {
            isL101k = true;
        }
        if (cameraModel.startsWith("L103")) {
            isL103k = true;
        }
        if (cameraModel.startsWith("L104")) {
            isL104k = true;
        }
        if (cameraModel.indexOf("1024") >= 0) {
            is1024 = true;
        }
        if (cameraModel.indexOf("2048") >= 0) {
            is2048 = true;
        }

        MoiFrases phr = new MoiFrases (this.getClass());
        String tipID = "Identification, as reported by the camera.";
        String tipStatus = "Status, as reported by the camera.";
        String  moreInfo = "See the Basler camera's manual for more information.";
        String tipAdjust = "Adjustment of the camera's operating mode.";

        // Each item value is a channel code plus the bit depth: 1<<8 = 256 means one channel and
        // 1<<9 = 512 means two. For example, "10 Bit 2 Chan." is 512+10 = 522, which
        // camUploadState writes to register 0xC0 as 3.
        lst_outputMode = new MuiListInput (this, new RefIntVar(initState.outputMode), 
                                           phr, "Output Mode", MuiStyle.intWidth, true, 0);
        lst_outputMode.addItem (phr, "8 Bit 1 Chan.", (1<<8)+8);
        lst_outputMode.addItem (phr, "10 Bit 1 Chan.", (1<<8)+10);
        lst_outputMode.addItem (phr, "8 Bit 2 Chan.", (1<<9)+8);
        lst_outputMode.addItem (phr, "10 Bit 2 Chan.", (1<<9)+10);
        lst_outputMode.fixVar();
        lst_outputMode.setTip (phr, tipAdjust+"  "+moreInfo);
        lst_expMode = new MuiListInput (this, new RefIntVar(initState.expMode), phr,
            "Exposure Mode", MuiStyle.intWidth, true, 0);
        // Items are identified by IntX.CC codes. The same codes are compared in setMuiDisable,
        // setStateConstraints, camUploadState and camDownloadState, so they must stay the same in
        // all five places.
        lst_expMode.addItem (phr, "Free Run Prog.", IntX.CC('p','f'));
        lst_expMode.addItem (phr, "Free Run Edge", IntX.CC('e','f'));
        lst_expMode.addItem (phr, "EXSYNC Level", IntX.CC('l','x'));
        lst_expMode.addItem (phr, "EXSYNC Prog.", IntX.CC('p','x'));
        lst_expMode.addItem (phr, "EXSYNC Edge", IntX.CC('e','x'));
        lst_expMode.fixVar();
        lst_expMode.setTip (phr, tipAdjust+"  "+moreInfo);
        lst_digitalShift = new MuiListInput (this, new RefIntVar(initState.digitalShift), phr,
            "Digital Gain", MuiStyle.intWidth, true, 0);
        // The item value is the shift count itself, which camUploadState writes unchanged to
        // register 0xa5.
        lst_digitalShift.addItem (phr, "0 Bits", 0);
        lst_digitalShift.addItem (phr, "1 Bit", 1);
        lst_digitalShift.addItem (phr, "2 Bits", 2);
        lst_digitalShift.addItem (phr, "3 Bits", 3);
        lst_digitalShift.fixVar();
        lst_digitalShift.setTip (phr, tipAdjust+"  "+moreInfo);

        // The range matches the 3-byte register. camUploadState scales by 1000/0.0625 = 16000, so
        // the top value 1048.5759375 becomes 16777215 (the largest 3-byte value) and the bottom
        // value 0.000125 becomes 2 counts.
        ni_exposure = new MuiNumInput (this, phr, "Exposure", null,
            new RefDblVar(initState.exposure),
            new MoiConstraintDblTime (0.000125, 1048.5759375, 'i',  (1<<20)-1),
            new MoiStrDblTime ('f', 3, MuiStyle.intWidth, 7, 2, 2),
            new MoiIncDecDbl (10.0), MuiStyle.intWidth, -732889088);
        ni_exposure.setTip (phr, tipAdjust+"  "+moreInfo);
        ni_period = new MuiNumInput (this, phr, "Line Period", null,
            new RefDblVar(initState.period),
            new MoiConstraintDblTime (0.000125, 1048.5759375, 'i', (1<<20)-1),
            new MoiStrDblTime ('f', 3, MuiStyle.intWidth, (1<<17)+7, 2, 2),
            new MoiIncDecDbl (10.0), MuiStyle.intWidth, -732889088);
        ni_period.setTip (phr, tipAdjust+"  "+moreInfo);
        // The upper limit is the last pixel index, 2047 or 1023. setStateConstraints also keeps
        // left plus width within the sensor width.
        ni_aoiLeft = new MuiNumInput (this, phr, "AOI Left", null,
            new RefIntVar(initState.aoiLeft),
            new MoiConstraintLongOdd (0, (is2048? 2048: 1024) - 1, false),
            new MoiStrLong (10), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984);
        ni_aoiWidth = new MuiNumInput (this, phr, "AOI Width", null,
            new RefIntVar(initState.aoiWidth),
            new MoiConstraintLong (1, is2048? 2048: 1024),
            new MoiStrLong (10), new MoiIncDecLong(2), MuiStyle.intWidth, -1069481984);
        ni_aoiLeft.setTip (phr, tipAdjust+"  "+moreInfo);
        ni_aoiWidth.setTip (phr, tipAdjust+"  "+moreInfo);
        // The dB limits equal the highest register count times the dB per count that gain uses:
        // 319 × 0.094 = 29.986 for L104, and 1023 × 0.0354 = 36.2142 for the other models.
        ni_gain = new MuiNumInput (this, phr, "Gain", null, new RefDblVar(initState.gain),
            new MoiConstraintDbl (0, isL104k ? 29.986 : 36.2142, 'i', isL104k ? 320 : 1024),
            new MoiStrDbl ('f', 1, MuiStyle.intWidth),
            new MoiIncDecDbl (1), MuiStyle.intWidth, -732889088);
        ni_gain.setUnits (phr, "dB");
        ni_gain.setTip (phr, tipAdjust+"  "+moreInfo);
        // offset[0] is labelled odd and goes to register 0x84; offset[1] is labelled even and goes
        // to 0x86. The range is 0..1023 on L104 and 0..255 otherwise, the same range
        // setStateConstraints passes to the gang logic.
        ni_offset0 = new MuiNumInput (this, phr,
            "Offset, Odd", null, new RefIntVar(initState.offset[0]),
            new MoiConstraintLong (0, isL104k ? 1023 : 255,
                'i', isL104k ? 1024 : 256),
            new MoiStrLong (10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        ni_offset1 = new MuiNumInput (this, phr,
            "Offset, Even", null, new RefIntVar(initState.offset[1]),
            new MoiConstraintLong (0, isL104k ? 1023 : 255,
                'i', isL104k ? 1024 : 256),
            new MoiStrLong (10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        // Holds a single value for both offsets. setStateConstraints keeps it linked to the offset
        // array through IntX.setGangValuesAsMin.
        ni_offsetgang = new MuiNumInput (this, phr,
            "Offset Gang", null, new RefIntVar(initState.offsetgang),
            new MoiConstraintLong (0, isL104k ? 1023 : 255,
                'i', isL104k ? 1024 : 256),
            new MoiStrLong (10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
        ni_offset0.setTip (phr, tipAdjust+"  "+moreInfo);
        ni_offset1.setTip (phr, tipAdjust+"  "+moreInfo);
        ni_offsetgang.setTip (phr, tipAdjust+"  "+moreInfo);
        lst_testimage = new MuiListInput (this, new RefIntVar(initState.testimage),
            phr, "Test Image", MuiStyle.intWidth, true, 0);
        lst_testimage.addItem (phr, "Off", 0);
        lst_testimage.addItem (phr, "Gradient", 1);
        lst_testimage.addItem (phr, "Moving Gradient", 2);
        lst_testimage.fixVar();
        lst_testimage.setTip (phr, tipAdjust+"  "+moreInfo);
        lst_shading = new MuiListInput (this, new RefIntVar(initState.shading),
                                        phr, "Shading Correction", MuiStyle.intWidth, true, 0);
        lst_shading.addItem (phr, "Off", 0);
        lst_shading.addItem (phr, "Test Image", 1);
        lst_shading.addItem (phr, "On", 2);
        lst_shading.fixVar();
        lst_shading.setTip (phr, tipAdjust+"  "+moreInfo);
        // Display-only: there is no constraint and no increment, and getMuiInput never reads these
        // fields back. Their values come from the camera in camDownloadID.
        ni_refgainevn = new MuiNumInput (this, phr, "Ref. Gain, Even", null,
                                         new RefDblVar(initState.refgainevn), null,
                                         new MoiStrDbl ('f', 1, MuiStyle.intWidth),
                                         null, MuiStyle.intWidth, false, 0);
        ni_refgainodd = new MuiNumInput (this, phr, "Ref. Gain, Odd", null,
                                         new RefDblVar(initState.refgainodd), null,
                                         new MoiStrDbl ('f', 1, MuiStyle.intWidth),
                                         null, MuiStyle.intWidth, false, 0);
        ni_refgainevn.setTip (phr, tipID+"  "+moreInfo);
        ni_refgainodd.setTip (phr, tipID+"  "+moreInfo);

        // This must come after every input exists, because getMuiInput reads all the inputs once
        // lst_outputMode is non-null. Clamping then runs with a null source, so every rule in
        // setStateConstraints applies.
        getMuiInput (initState, null);  // get varVar from scalars
        setStateConstraints (null, initState);  // don't allow out-of-bounds
        setMuiConstraints (null, initState);  // adjust GUI accordingly

        // The first card holds controls created by the base class: serial parameters, control
        // mode, logging and command export.
        MuiPanel pan_cam1 = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pan_cam1, 0, -1, 1,1, GridBagConstraints.EAST,
            pck_rs232parm);
        AwtX.gridBagAdd (pan_cam1, 0, -1, 1,1, GridBagConstraints.EAST,
            lst_ctrlmode);
        AwtX.gridBagAdd (pan_cam1, 0, -1, 1,1, GridBagConstraints.EAST,
            lst_logging, MuiStyle.getScaledVerticalInsets (50));
        AwtX.gridBagAdd (pan_cam1, 0, -1, 1,1, GridBagConstraints.EAST,
            btn_exportCommands, MuiStyle.getScaledVerticalInsets (25));

        MuiPanel pan_gain = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pan_gain, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.NONE, ni_gain);
        AwtX.gridBagAdd (pan_gain, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot());
        AwtX.gridBagAdd (pan_gain, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.NONE, ni_offsetgang);
        AwtX.gridBagAdd (pan_gain, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, ni_offsetgang.getScrollPot());
        AwtX.gridBagAdd (pan_gain, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.NONE, ni_offset0);
        AwtX.gridBagAdd (pan_gain, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.NONE, ni_offset1);
        AwtX.gridBagAdd (pan_gain, 0, -1, 1,1, GridBagConstraints.EAST,
            lst_digitalShift);

        MuiPanel pan_expose = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pan_expose, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.NONE, ni_exposure, 
            MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd (pan_expose, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot());
        AwtX.gridBagAdd (pan_expose, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.NONE, ni_period);
        AwtX.gridBagAdd (pan_expose, 0, -1, 1,1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, ni_period.getScrollPot());

        MuiPanel pan_modes = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pan_modes, 0, -1, 1,1, GridBagConstraints.EAST,
            lst_expMode, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd (pan_modes, 0, -1, 1,1, GridBagConstraints.EAST,
            lst_outputMode);
        AwtX.gridBagAdd (pan_modes, 0, -1, 1,1, GridBagConstraints.EAST,
            lst_testimage);
        AwtX.gridBagAdd (pan_modes, 0, -1, 1,1, GridBagConstraints.EAST,
            lst_shading);

        MuiPanel pan_aoi = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pan_aoi, 0, -1, 1,1, GridBagConstraints.EAST,
            ni_aoiWidth);
        AwtX.gridBagAdd (pan_aoi, 0, -1, 1,1, GridBagConstraints.EAST,
            ni_aoiLeft);

        MuiPanel pan_cam2 = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (pan_cam2, 0, -1, 1,1, GridBagConstraints.EAST,
            ni_camstatus);
        AwtX.gridBagAdd (pan_cam2, 0, -1, 1,1, GridBagConstraints.EAST,
            ni_refgainevn);
        AwtX.gridBagAdd (pan_cam2, 0, -1, 1,1, GridBagConstraints.EAST,
            ni_refgainodd);
        AwtX.gridBagAdd (pan_cam2, 0, -1, 1,1, GridBagConstraints.EAST,
            btn_camUpdateID, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd (pan_cam2, 0, -1, 1,1, GridBagConstraints.EAST,
            btn_reset, MuiStyle.getScaledVerticalInsets());
        // The save and load buttons may be null, so each is added only when present.
        if (btn_save != null) {
            AwtX.gridBagAdd (pan_cam2, 0, -1, 1,1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, btn_save);
        }
        if (btn_load != null) {
            AwtX.gridBagAdd (pan_cam2, 0, -1, 1,1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, btn_load);
        }

        paninfo = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (paninfo, 0, -1, 1,1, GridBagConstraints.EAST,
            txt_vendor);
        AwtX.gridBagAdd (paninfo, 0, -1, 1,1, GridBagConstraints.EAST,
            txt_model);
        AwtX.gridBagAdd (paninfo, 0, -1, 1,1, GridBagConstraints.EAST,
            txt_id);
        AwtX.gridBagAdd (paninfo, 0, -1, 1,1, GridBagConstraints.EAST,
            txt_serial);
        AwtX.gridBagAdd (paninfo, 0, -1, 1,1, GridBagConstraints.EAST,
            txt_ctrlFirmware);
        AwtX.gridBagAdd (paninfo, 0, -1, 1,1, GridBagConstraints.EAST,
            txt_fpgaFirmware);

	// The card names "Port" and "Gain" are also looked up by showAndTell and setMuiDisable, so
	// renaming a card here means changing those checks too.
	card = new MuiCard(this, 589824);
	card.addCard (phr, "Port", "CamPort", pan_cam1, "Communication");
	card.addCard (phr, "Gain", "CamGain", pan_gain, "Gain & Offset");
	card.addCard (phr, "Mode", "CamMode", pan_modes, "Timing & Mode");
	card.addCard (phr, "AOI", "CamAOI", pan_aoi, "Area of Interest & Output");
	card.addCard (phr, "Stat", "CamStat", pan_cam2, "Status");
	card.addCard (phr, "Info", "CamInfo", 
            new MuiScrollPanel (paninfo, 0, 3),
            "Information");

        // Flip false shows an empty panel and flip true shows the exposure box. setMuiDisable
        // shows the box on every card except "Port".
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip (false, new MuiPanel());
        flp_panexp.addFlip (true, new MuiBox1(phr, "Exposure & Rate",
            pan_expose, 3407872, 0.5));
	swingSetLayout (new BorderLayout());
	swingAdd ("North", card);
	swingAdd ("Center", flp_panexp);
	swingAdd ("South", new MuiBox1(pan_status, 3407872));

        // Callers that pass NOSHOWANDTELL must call showAndTell themselves to open the link and
        // refresh the enabled states.
        if ((flags & NOSHOWANDTELL) == 0) {
            showAndTell();
        }
    }

    /**
     * Updates the enabled states, then opens the serial link. If the link is usable while the Port
     * card is still showing, it moves to the Gain card and shows the exposure box. An
     * IllegalArgumentException from the card lookup is ignored, leaving the view unchanged.
     */
    public void showAndTell() {
        setMuiDisable (state);
        rs232open (true);
        try {
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                card.setCard ("Gain");
                flp_panexp.setFlip (true);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Go through all MUI panels, and retrieve their current states from
     * the camera in text form.
     */
    @Override
    protected void harvestCameraSettings (RefString rs,
                                          Object [] params) {
        // Snaps the exposure box first, then the cards from index 1 upward until getCardComponent
        // throws IllegalArgumentException. The card at index 0 is never snapped.
        snapSettings (rs, params, flp_panexp);
        try {
            int i=1;
            while (true) {  // iterate through the panels
                snapSettings (
                    rs, params, card.getCardComponent(i++));
            }
        } catch (IllegalArgumentException e) {
            // no more panels
        }
    }

    /**
     *  Set all the 'disable' fields. Overrides the base class to account
     *  for cameras that don't support something.
     */
    @Override
    protected void setMuiDisable (CameraState newstate) {
	BaslerL100kState locstate = (BaslerL100kState) newstate;
        // Every adjustable input follows this flag. Exposure and period also depend on the
        // exposure mode.
        boolean isEnabled = isChannelOpenOrOffline();
        isChannelOpen();

        ni_gain.setActive (isEnabled, 0);
        ni_offset0.setActive (isEnabled, 0);
        ni_offset1.setActive (isEnabled, 0);
        ni_offsetgang.setActive (isEnabled, 0);
        ni_aoiWidth.setActive (isEnabled, 0);
        ni_aoiLeft.setActive (isEnabled, 0);
        lst_expMode.setActive (isEnabled, 0);
        lst_outputMode.setActive (isEnabled, 0);
        lst_testimage.setActive (isEnabled, 0);
        lst_digitalShift.setActive (isEnabled, 0);
        lst_shading.setActive (isEnabled, 0);

        // Exposure can be edited only in Free Run Prog., Free Run Edge and EXSYNC Prog.; it is
        // inactive in EXSYNC Level and EXSYNC Edge.
        ni_exposure.setActive (isEnabled &&
                               (locstate.expMode == IntX.CC('p','f')
                                || locstate.expMode == IntX.CC('e','f')
                                || locstate.expMode == IntX.CC('p','x')),
                               0);
        // Period can be edited only in the two free-run modes. These are the same modes in which
        // setStateConstraints enforces the period rules.
        ni_period.setActive (isEnabled &&
                             (locstate.expMode == IntX.CC('p','f')
                              || locstate.expMode == IntX.CC('e','f')),
                             0);
        // The reference gains can never be edited; only the second argument changes with the
        // channel state.
        ni_refgainevn.setActive (false, isEnabled ? 3 : 0);
        ni_refgainodd.setActive (false, isEnabled ? 3 : 0);
        try {
            // Shows the exposure box on every card except "Port". The exception is thrown while
            // the card is not yet ready.
            flp_panexp.setFlip (!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException e) {
            // track 'card' until ready for 'showAndTell'.
        }
        super.setMuiDisable (locstate);
    }

    /**
     * Read all the MUI's for the current settings, and place them in a
     * state object.
     */
    @Override
    protected void getMuiInput (CameraState newstate, Object source)  {
	BaslerL100kState locstate = (BaslerL100kState) newstate;
	// All inputs are null until the constructor creates them, so while lst_outputMode is null only
	// the base class fields are collected.
	if (lst_outputMode != null) {
            locstate.outputMode = lst_outputMode.getTheVar().get();
            locstate.expMode = lst_expMode.getTheVar().get();
            locstate.digitalShift = lst_digitalShift.getTheVar().get();
	    locstate.testimage = lst_testimage.getTheVar().get();
	    locstate.shading = lst_shading.getTheVar().get();
            locstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
            locstate.period = ((RefDbl)ni_period.getTheVar()).get();
            locstate.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
            locstate.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
            locstate.gain = ((RefDbl)ni_gain.getTheVar()).get();
            locstate.offset[0] = ((RefInt)ni_offset0.getTheVar()).get();
            locstate.offset[1] = ((RefInt)ni_offset1.getTheVar()).get();
            locstate.offsetgang = ((RefInt)ni_offsetgang.getTheVar()).get();
	}
	super.getMuiInput (locstate, source);
    }

    /**
     * Set MUI fields to agree with cameraState.
     */
    @Override
    protected void setMuiInput  (CameraState newstate) {
	BaslerL100kState locstate = (BaslerL100kState) newstate;

        // Copies every field into the inputs, including the display-only reference gains, before
        // the base class updates its own inputs.
        ni_gain.updateVar (locstate.gain);
        ni_offset0.updateVar (locstate.offset[0]);
        ni_offset1.updateVar (locstate.offset[1]);
        ni_offsetgang.updateVar (locstate.offsetgang);
        ni_aoiWidth.updateVar (locstate.aoiWidth);
        ni_aoiLeft.updateVar (locstate.aoiLeft);

        lst_expMode.updateVar (locstate.expMode);
        lst_outputMode.updateVar (locstate.outputMode);
        lst_testimage.updateVar (locstate.testimage);
        lst_shading.updateVar (locstate.shading);

        lst_digitalShift.updateVar (locstate.digitalShift);
        ni_exposure.updateVar (locstate.exposure);
        ni_period.updateVar (locstate.period);

        ni_refgainevn.updateVar (locstate.refgainevn);
        ni_refgainodd.updateVar (locstate.refgainodd);

	super.setMuiInput (locstate);
    }

    /** 
     * Limit the user's settings, then call super to limit the camera.
     * @param source Layer which has been updated, or null.
     * @param fields Variable field values, as of User's latest change.
     */
    @Override
    protected void setStateConstraints (Object source, CameraState fields) {
        // Changes the state object in place. The source says which input was just edited, so the
        // rules know which value to keep.
        BaslerL100kState state = (BaslerL100kState)fields;

        int ImageWidth = is2048 ? 2048 : 1024;

        if (source == ni_aoiLeft && state.aoiLeft + state.aoiWidth > ImageWidth) {
            state.aoiLeft = ImageWidth - state.aoiWidth;
        }
        if (source == ni_aoiWidth && state.aoiLeft + state.aoiWidth > ImageWidth) {
            state.aoiWidth = ImageWidth - state.aoiLeft;
        }
        if (state.aoiLeft + state.aoiWidth > ImageWidth) {
            state.aoiLeft = ImageWidth - state.aoiWidth;
        }
        // These timing rules apply only in the free-run modes; in the EXSYNC modes exposure and
        // period are left untouched.
        if (state.expMode == IntX.CC('p','f')
            || state.expMode == IntX.CC('e','f'))
        {
            // The model table minimum is divided by 1000; for example, an L101 with 1024 pixels
            // has a floor of 53.3/1000 = 0.0533.
            if (state.period < infoMinLinePeriod(state)/1000.0) {
                state.period = infoMinLinePeriod(state)/1000.0;
            }
            // Keeps exposure at least 0.000125 below the period, and the edited value wins. With
            // exposure 0.2 and period 0.1, an exposure edit raises the period to 0.200125; any
            // other source lowers the exposure to 0.099875.
            if (state.exposure >= state.period - 0.000125) {
                if (source == ni_exposure) {
                    state.period = state.exposure + 0.000125;
                } else {
                    state.exposure = state.period - 0.000125;
                }
            }
            // Exposure has a floor of 0.000125. The period is then raised to whichever is larger,
            // the model minimum or exposure + 0.000125.
            if (state.exposure < 0.000125) {
                state.exposure = 0.000125;
                state.period = Math.max(infoMinLinePeriod(state)/1000.0,
                    state.exposure + 0.000125);
            }
            // The period is capped at the 3-byte register limit, and exposure is moved just below
            // it to keep the gap rule.
            if (state.period > 1048.5759375) {
                state.period = 1048.5759375;
                state.exposure = state.period - 0.000125;
            }
        }
        // follow gang constraints
        //
        if (source == ni_offsetgang
            && source != null)
        {
            state.offsetgang = IntX.setGangValuesAsMin (state.offsetgang,
                state.offset, 0, isL104k ? 1023 : 255, true);
        } 
        if (source == ni_offset0 || source == ni_offset1
            || source == null)
        {
            state.offsetgang = IntX.setGangValuesAsMin (state.offsetgang,
                state.offset, 0, isL104k ? 1023 : 255, false);
        }
        super.setStateConstraints (source, state);
    }

    /** 
     * Adjust a MUI according to its constraint.
     * @param source Layer which has been updated, or may need update.
     * @param state Updated variable fields (e.g. after user's latest change)
     */
    @Override
    protected void setMuiConstraints (Object source, CameraState state) {
        // Only casts and delegates; a state of any other class throws ClassCastException here.
        super.setMuiConstraints (source, (BaslerL100kState)state);
    }

    /**
     * Read the camera's ID values on the serial link, and update the
     * reference gains.
     * @throws SerialControlException If any error is fatal.
     */
    @Override
    protected void camDownloadID (CameraState newstate) throws SerialControlException {
        BaslerL100kState locstate = (BaslerL100kState) newstate;
        super.camDownloadID (locstate);
        try {
            // Reads 8 bytes: the first four are the odd-channel reference gain and the last four
            // the even-channel one. Each is byte0/65536 + byte1/256 + byte2 + byte3×256, with
            // &0xFF making each byte unsigned. For example, bytes 0x00,0x80,0x05,0x00 give 0.5 + 5
            // = 5.5.
            byte [] hex = queryByte (8, 8);
            locstate.refgainodd = (hex[0]&0xFF)/65536.0 + (hex[1]&0xFF)/256.0
                + (hex[2]&0xFF)*1.0 + (hex[3]&0xFF)*256;
            locstate.refgainevn = (hex[4]&0xFF)/65536.0 + (hex[5]&0xFF)/256.0
                + (hex[6]&0xFF)*1.0 + (hex[7]&0xFF)*256;
        } catch (SerialControlException e) {
            // Errors with a code above -15 are logged, and the reference gains keep their previous
            // values. Codes of -15 or lower are rethrown to the caller.
            if (e.code > -15) {
                MuiSystem.theErrorLog.post (this, e);
            } else {
                throw e;
            }
        }
    }

    /*
     * Converts requested gain, dB, to setting value.
     */
    private double gain (double dB, double refGain) {
        // gD is the reference gain expressed in dB, using the same curve that gain1 uses. The
        // requested dB are added to it before inverting the curve back to counts. With no
        // reference gain no correction is added: for example, 10 dB on an L104k gives 10/0.094 =
        // 106.4, which is sent as 106. The result is capped at the register maximum.
        if (isL101k || isL103k) {
            // For L101 and L103, dB follows 20·log10((658+g)/(658−g)) below 18.1248 dB and a
            // linear 0.0354 dB per count above it. 18.1248 = 512 × 0.0354, the count where gain1
            // switches formulas. With no reference gain, 6 dB gives 658×(1.9953−1)/(1+1.9953) ≈
            // 218.6 counts.
            double gD = 20.0*MathX.log10((658.0+refGain)/(658.0-refGain));
            double gC;
            double V = dB+gD;
            if (V < 18.1248) {
                gC = ((658.0*MathX.pow10(V/20.0) - 658.0)/(1+MathX.pow10(V/20.0)));
            } else {
                gC = V/0.0354;
            }
            // Capped at 1023, the highest count the gain input allows for these models.
            return Math.min (1023.0, gC);
        } else {
            // Used for L104 and for any model without a flag: 0.094 dB per count with the
            // reference added as 0.094×refGain, capped at 319.
            return Math.min (319.0, (0.094*refGain + dB)/0.094);
        }
    }
        
    /*
     * Converts gain from camera units to dB.
     */
    private double gain1 (double gC, double refGain) {
        // Counts below 512 use the log curve and counts of 512 or more use 0.0354 dB per count.
        // Both subtract the reference gain converted by the log curve. For example, 218.6 counts
        // with no reference give about 6 dB, the inverse of gain.
        if (isL101k || isL103k) {
            double V1 = 20.0*MathX.log10((658.0+gC)/(658.0-gC));
            double V2 = 20.0*MathX.log10((658.0+refGain)/(658.0-refGain));
            double gain1 = gC*0.0354 - V2;
            double gain2 = V1 - V2;
            if (gC < 512) {
                return gain2;
            } else {
                return gain1;
            }
        } else {
            // The linear inverse of gain's else branch; for example, 106 counts with no reference
            // give 9.964 dB.
            double V2 = 0.094*refGain;
            return (gC*0.094 - V2);
        }
    }

    /** 
     * Upload specified variables to camera, reporting only those
     * that failed.  Value set is arg when prev == null.  Otherwise,
     * send only fields that have changed from prev.
     * Assumes: channel is open.
     * @param arg State to send to camera.
     * @param prev Starting point, or null to forcibly send all CMD fields.
     * @throws SerialControlException 
     */
    @Override
    protected int camUploadState  (OutputStream ostr,
				   CameraState arg,
				   CameraState prev)
    throws SerialControlException {
	BaslerL100kState state = (BaslerL100kState) arg;
	BaslerL100kState lastState = (BaslerL100kState) prev;

	// With prev null, every group is sent; otherwise a group is sent only when one of its fields
	// changed. The output mode maps as 8-bit one channel → 0, 8-bit two channels → 1, 10-bit one
	// channel → 2, 10-bit two channels → 3. Any other value sends nothing.
	if (lastState == null
	    || state.outputMode != lastState.outputMode)
        {
            switch (state.outputMode) {
                case (1<<8)+8: xmt (ostr, 0xC0, 0, 1); break;
                case (1<<8)+10: xmt (ostr, 0xC0, 2, 1); break;
                case (1<<9)+8: xmt (ostr, 0xC0, 1, 1); break;
                case (1<<9)+10: xmt (ostr, 0xC0, 3, 1); break;
            }
	}
	// Mode codes are 0 for Free Run Prog., 2 for Free Run Edge, 4 for EXSYNC Level, 5 for EXSYNC
	// Prog. and 6 for EXSYNC Edge. An unlisted value sends nothing.
	if (lastState == null
	    || state.expMode != lastState.expMode)
        {
	    if (state.expMode == IntX.CC('p','f')) {
		xmt (ostr, 0xa0, 0, 1);
	    }
	    if (state.expMode == IntX.CC('e','f')) {
		xmt (ostr, 0xa0, 2, 1);
	    }
	    if (state.expMode == IntX.CC('e','x')) {
		xmt (ostr, 0xa0, 6, 1);
	    }
	    if (state.expMode == IntX.CC('l','x')) {
		xmt (ostr, 0xa0, 4, 1);
	    }
	    if (state.expMode == IntX.CC('p','x')) {
		xmt (ostr, 0xa0, 5, 1);
	    }
	}
	// Both registers are written when either value changes, because 0xa7 holds period minus
	// exposure, not the period. For example, exposure 0.05 and period 0.1 send 800 counts to each.
	if (lastState == null
	    || state.exposure != lastState.exposure
	    || state.period != lastState.period)
        {
	    xmt (ostr, 0xa6,
		 IntX.round(state.exposure*1000.0/0.0625), 3);
	    xmt (ostr, 0xa7,
		 IntX.round((state.period-state.exposure)*1000.0/0.0625), 3);
	}
	if (lastState == null
	    || state.digitalShift != lastState.digitalShift)
        {
	    xmt (ostr, 0xa5, state.digitalShift, 1);
	}
	// Left and width are always written as a pair.
	if (lastState == null
	    || state.aoiLeft != lastState.aoiLeft
	    || state.aoiWidth != lastState.aoiWidth)
        {
	    xmt (ostr, 0xa9, state.aoiLeft, 2);
	    xmt (ostr, 0xab, state.aoiWidth, 2);
	}
	// The same dB is converted twice, once with each channel's reference gain, so both channels
	// end up at the requested gain. A change in either reference also triggers a resend.
	if (lastState == null
	    || state.gain != lastState.gain
            || state.refgainevn != lastState.refgainevn
            || state.refgainodd != lastState.refgainodd)
        {
            xmt (ostr, 0x82, IntX.round(gain(state.gain, state.refgainevn)), 2);
            xmt (ostr, 0x80, IntX.round(gain(state.gain, state.refgainodd)), 2);
	}
	// The gang value has no register of its own; a change to it resends both offsets. The even
	// offset goes first.
	if (lastState == null
	    || state.offset[0] != lastState.offset[0]
	    || state.offset[1] != lastState.offset[1]
	    || state.offsetgang != lastState.offsetgang)
        {
	    xmt (ostr, 0x86, state.offset[1], 2);
	    xmt (ostr, 0x84, state.offset[0], 2);
	}
	if (lastState == null
	    || state.testimage != lastState.testimage
	    || state.shading != lastState.shading)
        {
	    // Test image and shading are written together whenever either changes.
	    xmt (ostr, 0xa1, state.testimage, 1);
	    xmt (ostr, 0x69, state.shading, 1);
	}
	return super.camUploadState (ostr, state, lastState);
    }

    /** 
     * Download specified variables from camera.  Assumes channel is
     * open.  Compensates for the reference gain values.
     * @throws SerialControlException.
     */
    @Override
    protected void camDownloadState  (CameraState newstate)
    throws SerialControlException {
	BaslerL100kState state = (BaslerL100kState) newstate;
	double gain;
	try {
            // The inverse of the upload mapping; any register value not listed leaves the field
            // unchanged. The same applies to the exposure mode below.
            switch (queryInt(0xC0, 1)) {
                case 0: state.outputMode = (1<<8)+8; break;
                case 1: state.outputMode = (1<<9)+8; break;
                case 2: state.outputMode = (1<<8)+10; break;
                case 3: state.outputMode = (1<<9)+10; break;
            }
	    switch (queryInt(0xa0, 1)) {
	    case 0: state.expMode = IntX.CC('p','f'); break;
	    case 2: state.expMode = IntX.CC('e','f'); break;
	    case 4: state.expMode = IntX.CC('l','x'); break;
	    case 5: state.expMode = IntX.CC('p','x'); break;
	    case 6: state.expMode = IntX.CC('e','x'); break;
	    }
	    // Exposure is counts × 0.0625/1000, so 800 counts give 0.05. The period adds the 0xa7
	    // count converted the same way.
	    state.exposure = queryInt(0xa6, 3)*0.0625/1000.0;
	    state.period = state.exposure +
		queryInt(0xa7, 3)*0.0625/1000.0;
	    state.digitalShift = queryInt(0xa5, 1);
	    state.aoiLeft = queryInt(0xa9, 2);
	    state.aoiWidth = queryInt(0xab, 2);
	    state.testimage = queryInt(0xa1, 1);
	    state.shading = queryInt(0x69, 1);
	    state.offset[0] = queryInt(0x84,2);
	    state.offset[1] = queryInt(0x86,2);
            // Recomputes the gang from the downloaded offsets, with the same false flag used for
            // null-source constraint checks.
            state.offsetgang = IntX.setGangValuesAsMin (state.offsetgang,
                state.offset, 0, isL104k ? 1023 : 255, false);
            // Converts each channel to dB after removing its reference gain, then stores the
            // average. It uses the reference gains the state already holds, which camDownloadID
            // fills in.
            gain = gain1(queryInt(0x82, 2), state.refgainevn)
                + gain1(queryInt(0x80, 2), state.refgainodd);
            state.gain = gain/2.0;
	} catch (SerialControlException e) {
	    throw e;
	}
	super.camDownloadState (state);
    }

    /** 
     * Execute UI interactions.
     */
    @Override
    public void muiAction (Object source, Object arg1, Object arg2) {
	// A card change only refreshes the enabled states and the exposure box, and it returns before
	// muiAction1 runs.
	if (source==card) {
	    setMuiDisable (state);
	    return;
	} else if (source instanceof MuiInput) {
	    // An edited input is first copied into the state through the one-argument getMuiInput,
	    // then handled by muiAction1.
	    getMuiInput (source);
	}
	super.muiAction1 (source, arg1);
    }

    /*
     * Reports minimum exsync period according to camera type.
     */
    double infoMinExsyncPeriod (BaslerL100kState state) {
        // The minimum period depends on the model and width. A model flag without is1024 gets the
        // larger value, and a model with no flag gets 0, so setStateConstraints then sets no
        // floor.
        if (isL101k) {
            return is1024 ? 53.3 : 104.3;
        } else if (isL103k) {
            return is1024 ? 28.0 : 53.3;
        } else if (isL104k) {
            return is1024 ? 17.1 : 34.2;
        }
        return 0;
    }

    /**
     * The line period minimum is the same as the EXSYNC minimum. setStateConstraints divides it by
     * 1000 before comparing it with the state's period.
     */
    double infoMinLinePeriod (BaslerL100kState state) {
        return infoMinExsyncPeriod (state);
    }
}
