/*
 * Drives an RS-232 camera from a control panel: the constructor forces the serial settings, binds
 * each widget to a field of the shared state, lays the widgets out on cards, and then showAndTell
 * opens the port. Widget changes flow through muiAction into getMuiInput. camUploadState then
 * turns only the fields that differ from matchOld into write frames, passing them through xmt to
 * xmt1 and frame. Reads run the other way, from query through queryS and queryN into camDownloadID
 * and camDownloadState, and setMuiInput copies the results back to the widgets. Each exchange on
 * the port clears the receive queue, sends one frame and polls until a reply arrives or the
 * state's timeout runs out.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Control panel for the XMV camera over RS-232. It builds the widgets, moves values between them
 * and IllunisXMVState, and talks to the camera in the 13-byte hex-text frames of the Rmod control:
 * xmt sends writes and query sends reads. The registers are those of the Rmod control for the
 * fields the two states share; the XMV fields with no known register are kept in the state and
 * not sent.
 */
class IllunisXMVControl
    extends CameraControlRS232
{
    /**
     * Tabbed cards; showAndTell and setMuiDisable read its current card name, and
     * harvestCameraSettings walks it by index.
     */
    MuiCard card;
    /**
     * setMuiDisable sets this to false while the Port card is current and to true on any other
     * card; showAndTell also sets it to true when it leaves the Port card.
     */
    MuiFlip flp_panexp;
    String cameraModel;
    MuiNumInput ni_temp;
    MuiOnInput on_useInfoDim;
    MuiNumInput ni_infoPixels;
    MuiNumInput ni_infoLines;
    MuiNumInput ni_infoPixelsLVAL;
    MuiNumInput ni_infoLinesFVAL;
    MuiTextInput txt_model;
    MuiTextInput txt_revision;
    MuiTextInput txt_serial;
    MuiTextInput txt_firmware;
    MuiTextInput txt_sensorserial;
    MuiTextInput txt_fpgamajor;
    MuiTextInput txt_fpgaminor;
    MuiTextInput txt_clkrate;
    MuiListInput lst_bitWidth;
    MuiListInput lst_testPattern;
    MuiNumInput ni_dgain;
    MuiNumInput ni_doffs;
    MuiOnInput on_setdgain;
    MuiListInput lst_triggerMode;
    MuiNumInput ni_exposure;

    /**
     * Widgets are created before getMuiInput, and every card exists before showAndTell, since both
     * read widgets and card names; any reordering of the body has to keep that.
     */
    public IllunisXMVControl(MuiInputee parent, IllunisXMVState state, SerialControlParms parms, String preddevice, String cameraModel, SerialControl prefCtrl, String prefSelectControl, int bitFlags) {
        super(parent, state, preddevice, parms, 14525, "", prefCtrl);
        this.cameraModel = cameraModel;
        // These serial settings overwrite whatever the caller passed, before pck_rs232parm is
        // given them.
        parms.baud = 9600;
        parms.bits = 8;
        parms.parity = 'n';
        parms.stopbits = 10;
        parms.flow = 0;
        this.pck_rs232parm.setParms(parms);
        // One phrase source serves every label and tip below.
        MoiFrases frases = new MoiFrases(this.getClass());
        String TIP_IDENT = "Identification, as reported by the camera.";
        String TIP_STATUS = "Status, as reported by the camera.";
        String TIP_MANUAL = "See the Illunis camera's manual for more information.";
        String TIP_ADJUST = "Adjustment of the camera's operating mode.";
        // Camera temperature is display-only; camDownloadID fills it with the raw hex reading from
        // command 4 address 7, with no scaling in this class.
        this.ni_temp = new MuiNumInput(this, frases, "Camera Temp.", null, new RefDblVar(state.temp), null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), null, MuiStyle.intWidth, 3);
        this.ni_temp.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        // The identification fields are display-only: setMuiDisable gives setActive false whatever
        // the channel, and getMuiInput never reads them back. They change through camDownloadID
        // into state and through setMuiInput onto the screen.
        this.txt_model = new MuiTextInput(this, frases, "Model", new RefStringVar(state.model), MuiStyle.intWidth, false, 11);
        this.txt_revision = new MuiTextInput(this, frases, "Hardware Revision", new RefStringVar(state.revision), MuiStyle.intWidth, false, 11);
        this.txt_serial = new MuiTextInput(this, frases, "Camera Serial", new RefStringVar(state.serial), MuiStyle.intWidth, false, 11);
        this.txt_firmware = new MuiTextInput(this, frases, "Firmware", new RefStringVar(state.firmware), MuiStyle.intWidth, false, 11);
        this.txt_sensorserial = new MuiTextInput(this, frases, "Sensor Serial", new RefStringVar(state.sensorserial), MuiStyle.intWidth, false, 11);
        this.txt_fpgamajor = new MuiTextInput(this, frases, "FPGA Major", new RefStringVar(state.fpgamajor), MuiStyle.intWidth, false, 11);
        this.txt_fpgaminor = new MuiTextInput(this, frases, "FPGA Minor", new RefStringVar(state.fpgaminor), MuiStyle.intWidth, false, 11);
        this.txt_clkrate = new MuiTextInput(this, frases, "Clock Rate", new RefStringVar(state.clkrate), MuiStyle.intWidth, false, 11);
        this.txt_model.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_revision.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_serial.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_firmware.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_sensorserial.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_fpgamajor.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_fpgaminor.setTip(frases, TIP_IDENT + TIP_MANUAL);
        this.txt_clkrate.setTip(frases, TIP_IDENT + TIP_MANUAL);
        // useInfoDim is copied into state by getMuiInput, but camUploadState sends no frame for
        // it.
        this.on_useInfoDim = new MuiOnInput(this, new RefIntVar(state.useInfoDim), -1, 1, frases, "Configure capture from Raster ...", true, true, 48);
        this.on_useInfoDim.setTip(frases, "If unchecked, configure capture resolution based on binning & partial scan parameters.");
        // The raster inputs get no constraint or step object because they only display the four
        // values camDownloadID reads from command 4 address 27, data 0 to 3.
        this.ni_infoPixels = new MuiNumInput(this, frases, "Raster Pixels", null, new RefIntVar(state.infoPixels), null, new MoiStrLong(10), null, MuiStyle.intWidth, -1069481984);
        this.ni_infoPixelsLVAL = new MuiNumInput(this, frases, "Raster Pixels LVAL", null, new RefIntVar(state.infoPixelsLVAL), null, new MoiStrLong(10), null, MuiStyle.intWidth, -1069481984);
        this.ni_infoLines = new MuiNumInput(this, frases, "Raster Lines", null, new RefIntVar(state.infoLines), null, new MoiStrLong(10), null, MuiStyle.intWidth, -1069481984);
        this.ni_infoLinesFVAL = new MuiNumInput(this, frases, "Raster Lines FVAL", null, new RefIntVar(state.infoLinesFVAL), null, new MoiStrLong(10), null, MuiStyle.intWidth, -1069481984);
        this.ni_infoPixels.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.ni_infoPixelsLVAL.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.ni_infoLines.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.ni_infoLinesFVAL.setTip(frases, TIP_STATUS + "  " + TIP_MANUAL);
        this.btn_camUpdateID = new MuiButton(this, frases, "Update Status", MuiStyle.intWidth, 72);
        // The item values 8, 10 and 12 are exactly the cases camUploadState switches on; any other
        // value would upload no bit-width write.
        this.lst_bitWidth = new MuiListInput(this, new RefIntVar(state.bitWidth), frases, "Bit Width", MuiStyle.intWidth, true, 0);
        this.lst_bitWidth.addItem(frases, "8 Bits", 8);
        this.lst_bitWidth.addItem(frases, "10 Bits", 10);
        this.lst_bitWidth.addItem(frases, "12 Bits", 12);
        this.lst_bitWidth.fixVar();
        this.lst_bitWidth.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // The -255 bound keeps negative offsets within the 8 bits camDownloadState decodes.
        this.ni_doffs = new MuiNumInput(this, frases, "Digital Offset", null, new RefIntVar(state.doffs), new MoiConstraintLong(-255L, 256L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        this.ni_doffs.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // The bounds 1/4096 and 16 match the endpoints camUploadState maps onto 0..65535.
        this.ni_dgain = new MuiNumInput(this, frases, "Digital Gain", null, new RefDblVar(state.dgain), new MoiConstraintDbl(0.000244140625, 16.0), new MoiStrDbl(102, 3, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
        this.ni_dgain.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // When this flag is 0, setMuiDisable greys out gain and offset, and camUploadState sends
        // only the flag itself.
        this.on_setdgain = new MuiOnInput(this, new RefIntVar(state.setdgain), -1, 1, frases, "Enable Dig. Gain/Offset", true, true, 48);
        this.on_setdgain.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.lst_triggerMode = new MuiListInput(this, new RefIntVar(state.triggerMode), frases, "Exposure Mode", MuiStyle.intWidth, true, 0);
        // The item values are two-character codes from IntX.CC; camUploadState tests triggerMode
        // against the same two calls, so a new mode needs both an item here and a branch there.
        this.lst_triggerMode.addItem(frases, "Free-Run", IntX.CC('F', 'R'));
        this.lst_triggerMode.addItem(frases, "Trig. Programmed", IntX.CC('T', 'P'));
        this.lst_triggerMode.fixVar();
        this.lst_triggerMode.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern), frases, "Test Pattern", MuiStyle.intWidth, true, 0);
        // The chosen value 0, 1 or 2 is written unchanged to command 4 address 6.
        this.lst_testPattern.addItem(frases, "Normal Video", 0);
        this.lst_testPattern.addItem(frases, "Input  Pattern", 1);
        this.lst_testPattern.addItem(frases, "Output Pattern", 2);
        this.lst_testPattern.fixVar();
        this.lst_testPattern.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // Exposure is the only adjustable input kept off the cards; it sits in the flip box below
        // them.
        this.ni_exposure = new MuiNumInput(this, frases, "Exposure", "Exposure Free-Run", new RefDblVar(state.exposure), new MoiConstraintDblTime(0.001, 5000.0), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
        this.ni_exposure.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        this.btn_reset = new MuiButton(this, frases, "Reset Camera", MuiStyle.intWidth, 64);
        this.btn_reset.setTip(frases, TIP_ADJUST + "  " + TIP_MANUAL);
        // Copies the widget values into state once all widgets exist.
        this.getMuiInput(state, null);
        // The Port card holds only widgets inherited from the base class.
        MuiPanel panel1 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.pck_rs232parm);
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_ctrlmode);
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_timeout);
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, this.btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        // panel2 goes into the exposure box, not onto a card.
        MuiPanel panel2 = new MuiPanel(new GridBagLayout());
        // The number field and its slider share one column; the slider row has horizontal fill and
        // weight 1.0, so it stretches to the box width.
        AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, this.ni_exposure, MuiStyle.getScaledVerticalInsets(25));
        AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_exposure.getScrollPot());
        MuiPanel panel3 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_bitWidth);
        AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_testPattern);
        MuiPanel panel4 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST, this.lst_triggerMode);
        AwtX.gridBagAdd(panel4, 0, -1, 1, 1, GridBagConstraints.EAST, this.btn_reset, MuiStyle.getScaledVerticalInsets());
        MuiPanel panel6 = new MuiPanel(new GridBagLayout());
        // Gain and offset each get a field and a stretched slider, followed by the enable check
        // box that setMuiDisable uses to grey them out.
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_dgain);
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_dgain.getScrollPot());
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_doffs);
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, this.ni_doffs.getScrollPot());
        AwtX.gridBagAdd(panel6, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_setdgain);
        MuiPanel panel8 = new MuiPanel(new GridBagLayout());
        // The Status card holds the raster check box, the four raster readouts, the temperature
        // and the Update Status button.
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.on_useInfoDim);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoPixels);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoPixelsLVAL);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoLines);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_infoLinesFVAL);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.ni_temp, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, this.btn_camUpdateID, MuiStyle.getScaledVerticalInsets(50));
        // The identification fields, later wrapped in a scroll panel when added as the Info card.
        MuiPanel panel10 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_model);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_revision);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_clkrate);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_serial);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_sensorserial);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_firmware);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_fpgamajor);
        AwtX.gridBagAdd(panel10, 0, -1, 1, 1, GridBagConstraints.EAST, this.txt_fpgaminor);
        // The order of cards matters to harvestCameraSettings, which starts at index 1.
        this.card = new MuiCard(this, 589824);
        // Names such as "Port" and "Mode" are the strings that showAndTell and setMuiDisable
        // compare against and pass to setCard, so renaming one here breaks those lookups.
        this.card.addCard(frases, "Port", "CamPort", panel1, "Communication");
        this.card.addCard(frases, "Dig. Gain", "CamDigGain", "Digital Gain & Offset", panel6);
        this.card.addCard(frases, "Mode", "CamMode", "Timing & Mode", panel4);
        this.card.addCard(frases, "Output", "CamOutput", "Output", panel3);
        this.card.addCard(frases, "Info", "CamInfo", "Information", new MuiScrollPanel(panel10, 0, 3));
        this.card.addCard(frases, "Status", "CamStatus", "Status", panel8);
        // The flip has two faces: false is an empty panel and true is the exposure box.
        this.flp_panexp = new MuiFlip();
        this.flp_panexp.addFlip(false, new MuiPanel());
        this.flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", panel2, 3407872, 0.5));
        // The cards go on top, the exposure flip in the middle and the base class's status panel
        // at the bottom.
        this.swingSetLayout(new BorderLayout());
        this.swingAdd("North", this.card);
        this.swingAdd("Center", this.flp_panexp);
        this.swingAdd("South", new MuiBox1(this.pan_status, 3407872));
        // Bit 8192 in bitFlags skips showAndTell; the caller then calls it.
        if ((bitFlags & 8192) == 0) {
            this.showAndTell();
        }
    }

    /**
     * Applies constraints and enablement to the current state and opens the port. Once the channel
     * is usable it moves off the Port card and shows the exposure box.
     */
    public void showAndTell() {
        // Constraints and enablement are applied to the current state before the port is opened.
        this.setStateConstraints(null, this.state);
        this.setMuiDisable(this.state);
        this.rs232open(true);
        try {
            // The move to Mode happens only while the Port card is current, so a user already on
            // another card is not moved. An IllegalArgumentException from getCurrentCardName or
            // setCard leaves the card and flip as they are.
            if (this.isChannelOpenOrOffline() && this.card.getCurrentCardName().equals("Port")) {
                this.card.setCard("Mode");
                this.flp_panexp.setFlip(true);
            }
        }
        catch (IllegalArgumentException ex) {
        }
    }

    @Override
    protected void harvestCameraSettings(RefString camString, Object[] params) {
        // The exposure box is snapped separately because it is not on a card.
        this.snapSettings(camString, params, this.flp_panexp);
        // Index 0, the Port card, is skipped, so the communication widgets are not harvested. The
        // loop has no other exit, so it relies on getCardComponent throwing
        // IllegalArgumentException past the last card.
        int ii1 = 1;
        try {
            while (true) {
                this.snapSettings(camString, params, this.card.getCardComponent(ii1));
                ++ii1;
            }
        }
        catch (IllegalArgumentException ex) {
            return;
        }
    }

    @Override
    protected void camReset(boolean isHard) throws SerialControlException {
        // A hard reset sends the write command 4, address 255, data 0 straight to the port before
        // the base reset, while a soft reset does only the base reset. If xmt rethrows, the base
        // reset is not reached.
        if (isHard) {
            this.xmt(null, 4, 255, 0);
        }
        super.camReset(isHard);
    }

    @Override
    protected void setMuiDisable(CameraState state_bb) {
        IllunisXMVState state = (IllunisXMVState)state_bb;
        // Computed once, so every widget below is judged against the same channel state.
        boolean isOpenOrOffline = this.isChannelOpenOrOffline();
        // setActive is always given false here; only the second argument changes with the channel.
        this.ni_temp.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_model.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_revision.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_serial.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_firmware.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_sensorserial.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_fpgamajor.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_fpgaminor.setActive(false, isOpenOrOffline ? 3 : 0);
        this.txt_clkrate.setActive(false, isOpenOrOffline ? 3 : 0);
        this.on_useInfoDim.setActive(isOpenOrOffline, 0);
        this.ni_infoPixels.setActive(false, isOpenOrOffline ? 3 : 0);
        this.ni_infoPixelsLVAL.setActive(false, isOpenOrOffline ? 3 : 0);
        this.ni_infoLines.setActive(false, isOpenOrOffline ? 3 : 0);
        this.ni_infoLinesFVAL.setActive(false, isOpenOrOffline ? 3 : 0);
        this.lst_testPattern.setActive(isOpenOrOffline, 0);
        this.lst_bitWidth.setActive(isOpenOrOffline, 0);
        this.on_setdgain.setActive(isOpenOrOffline, 0);
        this.lst_triggerMode.setActive(isOpenOrOffline, 0);
        // Gain and offset follow the enable flag as well as the channel, matching camUploadState,
        // which sends them only when setdgain is nonzero.
        this.ni_dgain.setActive(isOpenOrOffline && state.setdgain != 0, 0);
        this.ni_doffs.setActive(isOpenOrOffline && state.setdgain != 0, 0);
        this.ni_exposure.setActive(isOpenOrOffline, 0);
        // The exposure box is hidden only on the Port card.
        try {
            this.flp_panexp.setFlip(!this.card.getCurrentCardName().equals("Port"));
        }
        catch (IllegalArgumentException ex) {
        }
        super.setMuiDisable(state);
    }

    /**
     * Copies the setting widgets into state before the base class handles them; the read-only info
     * fields are not copied back.
     */
    @Override
    protected void getMuiInput(CameraState state_bb, Object src) {
        // The cast throws ClassCastException for any state that is not an IllunisXMVState.
        IllunisXMVState state = (IllunisXMVState)state_bb;
        state.useInfoDim = this.on_useInfoDim.getTheVar().get();
        state.testPattern = this.lst_testPattern.getTheVar().get();
        state.bitWidth = this.lst_bitWidth.getTheVar().get();
        // Number inputs need a cast to RefDbl or RefInt before get, while list and check inputs
        // return their value directly.
        state.dgain = ((RefDbl)this.ni_dgain.getTheVar()).get();
        state.doffs = ((RefInt)this.ni_doffs.getTheVar()).get();
        state.setdgain = this.on_setdgain.getTheVar().get();
        state.triggerMode = this.lst_triggerMode.getTheVar().get();
        state.exposure = ((RefDbl)this.ni_exposure.getTheVar()).get();
        super.getMuiInput(state, src);
    }

    @Override
    protected void setMuiInput(CameraState state_bb) {
        IllunisXMVState state = (IllunisXMVState)state_bb;
        // Unlike getMuiInput, this also pushes the read-only fields, which is how downloaded
        // identification and status reach the screen.
        this.ni_temp.updateVar(state.temp);
        this.txt_model.updateVar(state.model);
        this.txt_revision.updateVar(state.revision);
        this.txt_serial.updateVar(state.serial);
        this.txt_firmware.updateVar(state.firmware);
        this.txt_sensorserial.updateVar(state.sensorserial);
        this.txt_fpgamajor.updateVar(state.fpgamajor);
        this.txt_fpgaminor.updateVar(state.fpgaminor);
        this.txt_clkrate.updateVar(state.clkrate);
        this.on_useInfoDim.updateVar(state.useInfoDim);
        this.ni_infoPixels.updateVar(state.infoPixels);
        this.ni_infoPixelsLVAL.updateVar(state.infoPixelsLVAL);
        this.ni_infoLines.updateVar(state.infoLines);
        this.ni_infoLinesFVAL.updateVar(state.infoLinesFVAL);
        this.lst_bitWidth.updateVar(state.bitWidth);
        this.lst_triggerMode.updateVar(state.triggerMode);
        this.ni_doffs.updateVar(state.doffs);
        this.ni_dgain.updateVar(state.dgain);
        this.on_setdgain.updateVar(state.setdgain);
        this.lst_testPattern.updateVar(state.testPattern);
        this.ni_exposure.updateVar(state.exposure);
        super.setMuiInput(state);
    }

    @Override
    protected void camDownloadID(CameraState state_bb) throws SerialControlException {
        IllunisXMVState state = (IllunisXMVState)state_bb;
        super.camDownloadID(state);
        state.temp = 0;
        state.model = "";
        state.revision = "";
        state.serial = "";
        state.firmware = "";
        state.sensorserial = "";
        state.fpgamajor = "";
        state.fpgaminor = "";
        state.clkrate = "";
        state.infoPixels = 0;
        state.infoPixelsLVAL = 0;
        state.infoLines = 0;
        state.infoLinesFVAL = 0;
        // Each read stands alone: a refused or failed one leaves its field cleared.
        for (int ii = 0; ii <= 12; ii++) {
            try {
                switch (ii) {
                    // Strings come from command 7 address 0, with data 0 to 7 picking the item;
                    // this numbering differs from the order on the Info card. Each string is the
                    // four characters queryS returns.
                    case 0: state.model = this.queryS(7, 0, 0); break;
                    case 1: state.revision = this.queryS(7, 0, 1); break;
                    case 2: state.serial = this.queryS(7, 0, 2); break;
                    case 3: state.firmware = this.queryS(7, 0, 3); break;
                    case 4: state.fpgamajor = this.queryS(7, 0, 4); break;
                    case 5: state.sensorserial = this.queryS(7, 0, 5); break;
                    case 6: state.clkrate = this.queryS(7, 0, 6); break;
                    case 7: state.fpgaminor = this.queryS(7, 0, 7); break;
                    // Numbers come from command 4 as raw hex values from 0 to 65535, with no
                    // scaling.
                    case 8: state.temp = this.queryN(4, 7, 0); break;
                    case 9: state.infoPixels = this.queryN(4, 27, 0); break;
                    case 10: state.infoPixelsLVAL = this.queryN(4, 27, 1); break;
                    case 11: state.infoLines = this.queryN(4, 27, 2); break;
                    case 12: state.infoLinesFVAL = this.queryN(4, 27, 3); break;
                }
            }
            catch (SerialControlException e) {
            }
        }
        super.camDownloadID(state);
    }

    @Override
    protected void stupidpause() {
        // xmt1 calls this before every write; query does not pause.
        super.stupidpause(50);
    }

    @Override
    protected int camUploadState(OutputStream script, CameraState state_bb, CameraState matchOld_bb) throws SerialControlException {
        IllunisXMVState state = (IllunisXMVState)state_bb;
        IllunisXMVState matchOld = (IllunisXMVState)matchOld_bb;
        // A null matchOld uploads every group; otherwise a group is sent only when one of its
        // fields differs.
        if (matchOld == null || state.bitWidth != matchOld.bitWidth) {
            // Bit width 8 takes two writes to address 13 (2, then 4), 10 takes one write of 1, and
            // 12 one write of 0; any other value sends nothing.
            switch (state.bitWidth) {
                case 8: {
                    this.xmt(script, 4, 13, 2);
                    this.xmt(script, 4, 13, 4);
                    break;
                }
                case 10: {
                    this.xmt(script, 4, 13, 1);
                    break;
                }
                case 12: {
                    this.xmt(script, 4, 13, 0);
                }
            }
        }
        // The enable flag goes first. Gain and offset are sent only while the flag is nonzero.
        if (matchOld == null || state.dgain != matchOld.dgain || state.doffs != matchOld.doffs || state.setdgain != matchOld.setdgain) {
            // The flag is written whenever any of the three fields changed, even if only gain or
            // offset moved while the flag is 0.
            this.xmt(script, 4, 56, state.setdgain);
            if (state.setdgain != 0) {
                // interpolateYtoX maps the gain range 1/4096 to 16 onto 0 to 65535, and
                // camDownloadState inverts it with interpolateXtoY on the same four numbers, so
                // the endpoints must change together.
                this.xmt(script, 4, 36, IntX.round(MathX.interpolateYtoX(state.dgain, 0.0, 65535.0, 1.0 / 4096.0, 16.0)));
                // The offset is sign-magnitude: -20 is sent as 0x8000 | 20.
                this.xmt(script, 4, 48, state.doffs < 0 ? 0x8000 | (-state.doffs & 0xFF) : state.doffs);
            }
        }
        if (matchOld == null || state.testPattern != matchOld.testPattern) {
            this.xmt(script, 4, 6, state.testPattern);
        }
        // As camDownloadState reads it: in thousandths to address 3 while that is below 65535,
        // otherwise rounded to whole units and sent to address 2.
        if (matchOld == null || state.exposure != matchOld.exposure) {
            // For example, 12.5 gives 12500, which is sent to address 3, while 70 gives 70000, so
            // 70 is sent to address 2. A value that rounds to exactly 65535 thousandths also takes
            // the address 2 path.
            if (IntX.round(state.exposure * 1000.0) < 65535) {
                this.xmt(script, 2, 3, IntX.round(state.exposure * 1000.0));
            } else {
                this.xmt(script, 2, 2, IntX.round(state.exposure));
            }
        }
        if (matchOld == null || state.triggerMode != matchOld.triggerMode) {
            // Free-Run writes 0 to command 4 address 3. Trig. Programmed writes 1 there and then
            // command 92 address 1 data 0. Any other code sends nothing.
            if (state.triggerMode == IntX.CC('F', 'R')) {
                this.xmt(script, 4, 3, 0);
            }
            if (state.triggerMode == IntX.CC('T', 'P')) {
                this.xmt(script, 4, 3, 1);
                this.xmt(script, 92, 1, 0);
            }
        }
        // The base upload runs last, and its result becomes this method's result.
        return super.camUploadState(script, state, matchOld);
    }

    @Override
    protected void camDownloadState(CameraState state_bb) throws SerialControlException {
        IllunisXMVState state = (IllunisXMVState)state_bb;
        // Fields not read below are left unchanged by this method.
        state.setdgain = this.queryN(4, 56);
        // This reads the same command 4 address 36 register that the upload writes, through the
        // inverse mapping.
        state.dgain = MathX.interpolateXtoY(this.queryN(4, 36), 0.0, 65535.0, 1.0 / 4096.0, 16.0);
        // For example, 0x8014 decodes to -20 and 0x0014 to 20. When bit 15 is set, only the low 8
        // bits count, so bits 8 to 14 are dropped.
        int camDoffs = this.queryN(4, 48);
        if ((camDoffs & 0x8000) == 0) {
            state.doffs = camDoffs;
        } else {
            state.doffs = -(camDoffs & 0xFF);
        }
        // Follows the upload split: a reading below 65535 is taken as thousandths from address 3,
        // otherwise the whole-unit value at address 2 is used.
        int camExp = this.queryN(2, 3);
        if (camExp < 65535) {
            state.exposure = (double)camExp / 1000.0;
        } else {
            state.exposure = this.queryN(2, 2);
        }
        super.camDownloadState(state);
    }

    /**
     * A card switch only recomputes enablement, which also shows or hides the exposure box. Input
     * events are copied into state before the base handler sees them.
     */
    @Override
    public void muiAction(Object source, Object event, Object callbackArg) {
        // Card changes reach neither getMuiInput nor muiAction1.
        if (source == this.card) {
            this.setMuiDisable(this.state);
        } else {
            if (source instanceof MuiInput) {
                this.getMuiInput(source);
            }
            super.muiAction1(source, event);
        }
    }

    /**
     * Error policy for writes. No response (-20) is always rethrown. Other codes of -15 or below
     * are rethrown only when logging is 0. Everything else is posted to the error log.
     */
    private void xmt(OutputStream script, int cmd, int adr, int data) throws SerialControlException {
        try {
            // The state's timeout bounds each write's wait for a reply.
            this.xmt1(script, cmd, adr, data, this.state.timeout);
        }
        catch (SerialControlException e) {
            // For example, a NACK (-8) is above -15 and is always posted. A bad response (-15) or
            // a script I/O error (-22) is thrown only when logging is 0, and no response (-20) is
            // thrown regardless.
            if (e.code <= -15 && (this.state.logging == 0 || e.code == -20)) {
                throw e;
            }
            MuiSystem.theErrorLog.post(this, e);
        }
    }

    /**
     * Builds the 13-byte frame: '{', request type ('w' to write, 'r' to read), cmd as 2 hex
     * digits, adr as 2, data as 4, a checksum of the two data bytes as 2, and '}'.
     */
    private byte[] frame(int type, int cmd, int adr, int data) {
        // For example, writing data 2 to command 4 address 13 gives {w040d0002fe}, with checksum
        // 256 - 0 - 2 = 254. Each toLowerCaseHex call gets the value shifted so the wanted digit
        // sits in the low four bits.
        byte[] bytes = new byte[13];
        bytes[0] = '{';
        bytes[1] = (byte)type;
        bytes[2] = (byte)IntX.toLowerCaseHex(cmd >> 4);
        bytes[3] = (byte)IntX.toLowerCaseHex(cmd >> 0);
        bytes[4] = (byte)IntX.toLowerCaseHex(adr >> 4);
        bytes[5] = (byte)IntX.toLowerCaseHex(adr >> 0);
        bytes[6] = (byte)IntX.toLowerCaseHex(data >> 12);
        bytes[7] = (byte)IntX.toLowerCaseHex(data >> 8);
        bytes[8] = (byte)IntX.toLowerCaseHex(data >> 4);
        bytes[9] = (byte)IntX.toLowerCaseHex(data >> 0);
        // Only the low byte of the checksum reaches the frame, and it makes the two data bytes and
        // the checksum sum to 0 modulo 256.
        int checksum = 256 - (data >> 8 & 0xFF) - (data >> 0 & 0xFF);
        bytes[10] = (byte)IntX.toLowerCaseHex(checksum >> 4);
        bytes[11] = (byte)IntX.toLowerCaseHex(checksum >> 0);
        bytes[12] = '}';
        return bytes;
    }

    /**
     * Sends one write frame and waits for the reply: '!' is success, '?' a NACK (-8), anything
     * else a bad response (-15). With a script stream the frame is only written there.
     */
    private void xmt1(OutputStream script, int cmd, int adr, int data, int timeout) throws SerialControlException {
        // The pause comes before the frame is built, so it also precedes script writes.
        this.stupidpause();
        byte[] bytes = this.frame('w', cmd, adr, data);
        // With a script, nothing goes to the port and no reply is awaited, so NACK and timeout
        // errors cannot occur here; only an I/O failure raises -22.
        if (script != null) {
            try {
                script.write(bytes);
            }
            catch (IOException e) {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
            }
            return;
        }
        // Anything already received is drained first, so an earlier reply is not read as this
        // one's.
        this.rs232.rcvPollAndQueue();
        this.rs232.rcvQueueRemoveAllElements();
        this.rs232.xmt(bytes);
        this.logXmt(new String(bytes));
        long t1 = System.currentTimeMillis();
        // Polls every 10 during the first 100 ms and every 25 after that, stopping as soon as any
        // data arrives.
        while (t1 + (long)timeout > System.currentTimeMillis()) {
            this.rs232.rcvPollAndQueue();
            this.rs232.rcvMergeElements();
            if (this.rs232.rcvHasData() >= 1) break;
            this.rs232.sleep(System.currentTimeMillis() - t1 < 100L ? 10 : 25);
            if (this.pan_status != null) this.pan_status.tickle();
        }
        this.rs232.rcvMergeElements();
        // An empty queue after the wait means no reply at all, code -20.
        if (this.rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, new String(bytes)));
        }
        // Only the first byte of the first queued element decides the result; that element is
        // logged and removed.
        byte[] nackmsg = this.rs232.rcvQueueElementAt(0);
        this.logRcv(new String(nackmsg));
        this.rs232.rcvQueueRemoveElementAt(0);
        if (nackmsg[0] == '?') {
            throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, new String(bytes)));
        }
        if (nackmsg[0] != '!') {
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, new String(bytes), new String(nackmsg)));
        }
    }

    /**
     * Sends a read frame and returns the four reply bytes at positions 7..10, packed big-endian
     * into an int. A valid reply is one byte longer than the request, begins with "!{" and ends
     * with '}'.
     */
    private int query(int cmd, int adr, int data) throws SerialControlException {
        // Reads skip stupidpause, unlike writes.
        byte[] bytes = this.frame('r', cmd, adr, data);
        this.rs232.rcvPollAndQueue();
        this.rs232.rcvQueueRemoveAllElements();
        this.rs232.xmt(bytes);
        this.logXmt(new String(bytes));
        long t1 = System.currentTimeMillis();
        // Unlike xmt1, the wait ends only when the whole 14-byte reply is in or the reply starts
        // with '?', so a short reply waits out the full timeout.
        while (t1 + (long)this.state.timeout > System.currentTimeMillis()) {
            this.rs232.rcvPollAndQueue();
            this.rs232.rcvMergeElements();
            if (this.rs232.rcvHasData() >= bytes.length + 1 || this.rs232.rcvStartsWith((byte)'?')) break;
            this.rs232.sleep(System.currentTimeMillis() - t1 < 100L ? 10 : 25);
            if (this.pan_status != null) this.pan_status.tickle();
        }
        this.rs232.rcvMergeElements();
        if (this.rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, new String(bytes)));
        }
        byte[] nackmsg = this.rs232.rcvQueueElementAt(0);
        this.logRcv(new String(nackmsg));
        // The reply is '!' followed by a frame, so indices 7 to 10 are that frame's four data
        // digits. They are packed as ASCII bytes, not converted, and the element stays in the
        // queue until the next call clears it.
        if (nackmsg.length == bytes.length + 1 && nackmsg[0] == '!' && nackmsg[1] == '{' && nackmsg[nackmsg.length - 1] == '}') {
            return (nackmsg[7] & 0xFF) << 24 | (nackmsg[8] & 0xFF) << 16 | (nackmsg[9] & 0xFF) << 8 | (nackmsg[10] & 0xFF) << 0;
        }
        // Any other shape is a NACK if it starts with '?', and a bad response otherwise.
        if (nackmsg[0] == '?') {
            throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, new String(bytes)));
        }
        throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, new String(bytes), new String(nackmsg)));
    }

    /**
     * The four reply bytes become a 4-character string.
     */
    private String queryS(int cmd, int adr, int data) throws SerialControlException {
        int number = this.query(cmd, adr, data);
        // Unpacks the int from query back into its four bytes, decoded with the platform default
        // charset.
        byte[] bytes = new byte[]{(byte)(number >> 24 & 0xFF), (byte)(number >> 16 & 0xFF), (byte)(number >> 8 & 0xFF), (byte)(number >> 0 & 0xFF)};
        return new String(bytes);
    }

    private int queryN(int cmd, int adr) throws SerialControlException {
        // Reads use data 0 unless the caller gives one.
        return this.queryN(cmd, adr, 0);
    }

    /**
     * Parses the four characters as hex; non-hex text raises -15.
     */
    private int queryN(int cmd, int adr, int data) throws SerialControlException {
        String hexString = this.queryS(cmd, adr, data);
        try {
            // For example, the digits 03e8 give 1000, and ffff gives 65535.
            return Integer.parseInt(hexString, 16);
        }
        catch (NumberFormatException e) {
            // The error text carries an empty request and the received characters.
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "", hexString));
        }
    }

    public void setState(IllunisXMVState state) {
        // An equal state returns early, so setCameraState is not called for an unchanged state.
        if (this.state.equals(state)) {
            return;
        }
        state.copy(state, this.state);
        super.setCameraState(this.state);
    }

    public IllunisXMVState getState() {
        // The caller receives a clone, not the panel's own state object.
        return (IllunisXMVState)this.state.clone();
    }
}
