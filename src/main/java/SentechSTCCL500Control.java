/*
 * Builds a Swing panel for a camera driven over a serial line, and translates between its settings
 * object and the camera's numbered registers. The constructor creates input widgets bound to state
 * fields, lays them out on tabbed cards and a flip panel for exposure, and can then open the port
 * through showAndTell. User edits flow from the widgets into the state through getMuiInput, are
 * kept consistent by setStateConstraints and setMuiConfiguration, and are written out by
 * camUploadState. camDownloadState reads registers back with query and decodes the packed bit
 * fields into the same state fields. send and query wrap the single-attempt send1 and query1 with
 * a retry count taken from the shared state.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class SentechSTCCL500Control extends CameraControlRS232 {

    /**
     * Tabbed pages; the name of the current page ("Port" or another) decides whether the exposure
     * box is shown and which page showAndTell switches to.
     */
    MuiCard card;
    /**
     * Two-way flip: false shows an empty panel, true shows the boxed exposure controls.
     */
    MuiFlip flp_panexp;
    MuiListInput lst_powerIO;
    MuiTextInput txt_ioPin1;
    MuiTextInput txt_ioPin2;
    MuiTextInput txt_ioPin3;
    MuiTextInput txt_ioPin4;
    MuiListInput lst_testpattern;
    MuiListInput lst_mirror;
    MuiListInput lst_binning;
    MuiListInput lst_trigmode;
    MuiNumInput ni_trigdelay;
    MuiNumInput ni_exposure;
    MuiNumInput ni_clamp;
    MuiNumInput ni_gain;
    MuiOnInput on_expmode;
    MuiOnInput on_clampmode;
    MuiListInput lst_expstartmode;
    MuiListInput lst_trigpolarity;
    MuiListInput lst_functionmode;
    MuiListInput lst_trigresetmode;
    MuiListInput lst_trigcon;
    MuiListInput lst_bits;
    MuiNumInput ni_digitalgain;
    /**
     * Manual black-level inputs for state.digitalclamp[0] and [1], which are sent as two-byte
     * values to registers 106 and 108.
     */
    MuiNumInput[] ni_digitalclamp = new MuiNumInput[2];
    MuiNumInput ni_aoiHeight;
    MuiNumInput ni_aoiTop;
    
    String cameraModel;
    /**
     * Set only for model names ending in "C"; setMuiDisable enables the binning list only when
     * this is true.
     */
    boolean isColor = false;

    public SentechSTCCL500Control(
            MuiInputee aInputee,
            SentechSTCCL500State aState,
            SerialControlParms aParms,
            String portName,
            String cameraModel,
            SerialControl aScreen,
            int style) {
        // The state, port and screen go to the base class, which owns the shared state, the rs232
        // link and the communication widgets placed on the "Port" card below.
        super(aInputee, aState, portName, aParms, 14525, "", aScreen);
        this.cameraModel = cameraModel;
        // For a color model, binning starts at 257, the value of the "Disabled" entry in
        // lst_binning.
        if (this.cameraModel.endsWith("C")) {
            isColor = true;
            aState.binning = 257; // disabled
        }
        aParms.baud = 38400;
        // The later assignment wins, so the port is configured at 9600 baud, 8 data bits, parity
        // code 110 and flow 0. The parameter widget is then given these values.
        aParms.baud = 9600;
        aParms.bits = 8;
        aParms.parity = 110; // 'n'
        aParms.stopbits = 10+0;
        aParms.flow = 0;
        pck_rs232parm.setParms(aParms);

        MoiFrases lcl = new MoiFrases(getClass());
        String mn = "Identification, as reported by the camera.";
        String sn = "Status, as reported by the camera.";
        String mp = "See the Sentech camera's manual for more information.";
        // Every setting's tip below joins mt and mp with two spaces between them.
        String mt = "Adjustment of the camera's operating mode.";

// camera configuration
        lst_powerIO = new MuiListInput(this, new RefIntVar(aState.powerIO), lcl, "Power IO", MuiStyle.intWidth, true, 0);
            // Each list entry pairs a label with the integer stored in the state field. powerIO
            // values 1 and 7 have no entry here, though setStateConstraints still handles them.
            // The chosen value is sent unchanged to register 240.
            lst_powerIO.addItem(lcl, "Setting #0", 0);
            lst_powerIO.addItem(lcl, "Setting #2", 2);
            lst_powerIO.addItem(lcl, "Setting #3", 3);
            lst_powerIO.addItem(lcl, "Setting #4", 4);
            lst_powerIO.addItem(lcl, "Setting #5", 5);
            lst_powerIO.addItem(lcl, "Setting #6", 6);
            lst_powerIO.fixVar();
            lst_powerIO.setTip(lcl, mt + "  " + mp);
        // The four pin fields only display text. setStateConstraints fills it in from powerIO, and
        // setMuiDisable always passes false, so the user cannot edit them.
        txt_ioPin1 = new MuiTextInput(this, lcl, "- IO Pin 1", new RefStringVar(aState.ioPin1), MuiStyle.intWidth, true, 8);
        txt_ioPin2 = new MuiTextInput(this, lcl, "- IO Pin 2", new RefStringVar(aState.ioPin2), MuiStyle.intWidth, true, 8);
        txt_ioPin3 = new MuiTextInput(this, lcl, "- IO Pin 3", new RefStringVar(aState.ioPin3), MuiStyle.intWidth, true, 8);
        txt_ioPin4 = new MuiTextInput(this, lcl, "- IO Pin 4", new RefStringVar(aState.ioPin4), MuiStyle.intWidth, true, 8);
            txt_ioPin1.setTip(lcl, mt + "  " + mp);
            txt_ioPin2.setTip(lcl, mt + "  " + mp);
            txt_ioPin3.setTip(lcl, mt + "  " + mp);
            txt_ioPin4.setTip(lcl, mt + "  " + mp);
        lst_testpattern = new MuiListInput(this, new RefIntVar(aState.testpattern), lcl, "Test Pattern", MuiStyle.intWidth, true, 0);
            // The selected value is sent unchanged, as a single byte, with the register code 'x'.
            lst_testpattern.addItem(lcl, "Disabled", 0);
            lst_testpattern.addItem(lcl, "Gray Scale", 1);
            lst_testpattern.addItem(lcl, "Ramp Wave", 2);
            lst_testpattern.addItem(lcl, "100% White", 3);
            lst_testpattern.addItem(lcl, "White Clip", 4);
            lst_testpattern.addItem(lcl, "Color Bar", 5);
            lst_testpattern.addItem(lcl, "Black", 6);
            lst_testpattern.fixVar();
            lst_testpattern.setTip(lcl, mt + "  " + mp);
        lst_binning = new MuiListInput(this, new RefIntVar(aState.binning), lcl, "Binning", MuiStyle.intWidth, true, 0);
            // Binning 258 sets bit 16 of register 16, and 257 leaves that bit clear. Download maps
            // the bit back the same way.
            lst_binning.addItem(lcl, "Disabled", 257);
            lst_binning.addItem(lcl, "1"    +"\u00D7"+"2", 258);
            lst_binning.fixVar();
            lst_binning.setTip(lcl, mt + "  " + mp);
        lst_trigpolarity = new MuiListInput(this, new RefIntVar(aState.trigpolarity), lcl, "Trigger Polarity", MuiStyle.intWidth, true, 0);
            // Negative polarity (110) sets bit 64 of register 16, and positive leaves it clear.
            lst_trigpolarity.addItem(lcl, "Positive", 112); // 'p'
            lst_trigpolarity.addItem(lcl, "Negative", 110); // 'n'
            lst_trigpolarity.fixVar();
            lst_trigpolarity.setTip(lcl, mt + "  " + mp);
        lst_functionmode = new MuiListInput(this, new RefIntVar(aState.functionmode), lcl, "Function Mode", MuiStyle.intWidth, true, 0);
            // Upload encoding: continuous (110) sets bit 8 of register 17 and bit 128 of register
            // 16. Trigger (99) sets only bit 128. Trigger-auto (67) sets neither.
            lst_functionmode.addItem(lcl, "Continuous", 110); // 'n'
            lst_functionmode.addItem(lcl, "Trigger", 99); // 'c'
            lst_functionmode.addItem(lcl, "Trigger - Auto", 67); // 'C'
            lst_functionmode.fixVar();
            lst_functionmode.setTip(lcl, mt + "  " + mp);
        lst_trigmode = new MuiListInput(this, new RefIntVar(aState.trigmode), lcl, "Trigger Mode", MuiStyle.intWidth, true, 0);
            // Pulse width (112) sets bit 32 of register 16. It also disables the exposure controls
            // when the camera is in a trigger function mode.
            lst_trigmode.addItem(lcl, "Edge Preset", 101); // 'e'
            lst_trigmode.addItem(lcl, "Pulse Width", 112); // 'p'
            lst_trigmode.fixVar();
            lst_trigmode.setTip(lcl, mt + "  " + mp);
        lst_trigresetmode = new MuiListInput(this, new RefIntVar(aState.trigresetmode), lcl, "Trigger Reset Mode", MuiStyle.intWidth, true, 0);
            // V Reset (118) sets bit 1 of register 16, and Non Reset leaves it clear.
            lst_trigresetmode.addItem(lcl, "Non Reset", 110); // 'n'
            lst_trigresetmode.addItem(lcl, "V Reset", 118); // 'v'
            lst_trigresetmode.fixVar();
            lst_trigresetmode.setTip(lcl, mt + "  " + mp);
        // Each of these ranges holds on its own. setStateConstraints then keeps aoiTop + aoiHeight
        // within MAXHEIGHT.
        ni_aoiTop = new MuiNumInput(this, lcl, "AOI Top", null, new RefIntVar(aState.aoiTop), new MoiConstraintLong(0L, aState.MAXHEIGHT-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_aoiHeight = new MuiNumInput(this, lcl, "AOI Height", null, new RefIntVar(aState.aoiHeight), new MoiConstraintLong(1L, aState.MAXHEIGHT), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
            ni_aoiTop.setTip(lcl, mt + "  " + mp);
            ni_aoiHeight.setTip(lcl, mt + "  " + mp);
        lst_trigcon = new MuiListInput(this, new RefIntVar(aState.trigcon), lcl, "Trigger Input", MuiStyle.intWidth, true, 0);
            // Power/IO (104) sets bit 32 of register 18, and CC1 (99) leaves it clear.
            lst_trigcon.addItem(lcl, "CC1", 99);
            lst_trigcon.addItem(lcl, "Power/IO", 104);
            lst_trigcon.fixVar();
            lst_trigcon.setTip(lcl, mt + "  " + mp);
        lst_bits = new MuiListInput(this, new RefIntVar(aState.bits), lcl, "Video Out", MuiStyle.intWidth, true, 0);
            // 8 bits sets bit 64 of register 18, 12 bits sets bit 128, and 10 bits sets neither.
            lst_bits.addItem(lcl, "8 Bits", 8);
            lst_bits.addItem(lcl, "10 Bits", 10);
            lst_bits.addItem(lcl, "12 Bits", 12);
            lst_bits.fixVar();
            lst_bits.setTip(lcl, mt + "  " + mp);
        lst_expstartmode = new MuiListInput(this, new RefIntVar(aState.expstartmode), lcl, "Exposure Start", MuiStyle.intWidth, true, 0);
            // Reserved Trigger (116) sets bit 8 of register 18.
            lst_expstartmode.addItem(lcl, "Normal", 110); // 'n'
            lst_expstartmode.addItem(lcl, "Reserved Trigger", 116); // 't'
            lst_expstartmode.fixVar();
            lst_expstartmode.setTip(lcl, mt + "  " + mp);
        // The wide 0 to 99999 range is only a starting point. setMuiConfiguration replaces it with
        // the narrower range that one byte of register 40 can express.
        ni_trigdelay = new MuiNumInput(this, lcl, "Trigger Delay", null, new RefDblVar(aState.trigdelay), new MoiConstraintDblTime(0.0, 99999.0), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 3,1,1), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
            ni_trigdelay.setTip(lcl, mt + "  " + mp);
        // The range is replaced in setMuiConfiguration by the range that the line and clock counts
        // in registers 32 and 34 can express.
        ni_exposure = new MuiNumInput(this, lcl, "Exposure", null, new RefDblVar(aState.exposure), new MoiConstraintDblTime(0.0, 99999.0), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7,2,2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
            ni_exposure.setTip(lcl, mt + "  " + mp);

// image controls
        ni_digitalgain = new MuiNumInput(this, lcl, "Digital Gain", null, new RefIntVar(aState.digitalgain), new MoiConstraintLong(0L, 255L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
            // The value, from 0 to 255, is sent as one byte to register 49.
            ni_digitalgain.setUnits(lcl, "DN");
            ni_digitalgain.setTip(lcl, mt + "  " + mp);
        lst_mirror = new MuiListInput(this, new RefIntVar(aState.mirror), lcl, "Mirror Image", MuiStyle.intWidth, true, 0);
            lst_mirror.addItem(lcl, "Disabled", 0);
            lst_mirror.addItem(lcl, "Enabled", 1);
            lst_mirror.fixVar();
            lst_mirror.setTip(lcl, mt + "  " + mp);
        // The value, from 0 to 31, is sent as one byte to register 56.
        ni_clamp = new MuiNumInput(this, lcl, "Black Clamp", null, new RefIntVar(aState.clamp), new MoiConstraintLong(0L, 31L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
            ni_clamp.setTip(lcl, mt + "  " + mp);
        // The upper limit, 256 + 63/64 = 256.984375, is the largest value the encoding can hold.
        // The integer part minus 1 goes in register 48 (255) and the fraction in 64ths goes in
        // register 50 (63).
        ni_gain = new MuiNumInput(this, lcl, "Gain", null, new RefDblVar(aState.gain), new MoiConstraintDbl(1.0,(256+63/64.0)), new MoiStrDbl(102,1,MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
            ni_gain.setUnits(lcl, "\u00D7");
            ni_gain.setTip(lcl, mt + "  " + mp);
        // When this is off (expmode 0), upload writes zero to both exposure registers. Download
        // treats two zero registers as off.
        on_expmode = new MuiOnInput(this, new RefIntVar(aState.expmode), -1, 1, lcl, "Enable", "Enable Exposure", true, true, 48);
            on_expmode.setTip(lcl, mt + "  " + mp);
        // With auto clamp off (clampmode 0), the two manual clamp inputs are enabled and bit 4 of
        // register 104 is set.
        on_clampmode = new MuiOnInput(this, new RefIntVar(aState.clampmode), -1, 1, lcl, "Auto Digital Clamp", true, true, 48);
            on_clampmode.setTip(lcl, mt + "  " + mp);
        // Both inputs are limited to 0..1023 and are sent as two-byte values.
        ni_digitalclamp[0] = new MuiNumInput(this, lcl, "Digital Clamp, Left", null, new RefIntVar(aState.digitalclamp[0]), new MoiConstraintLong(0L, 1023L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        ni_digitalclamp[1] = new MuiNumInput(this, lcl, "Digital Clamp, Left", null, new RefIntVar(aState.digitalclamp[1]), new MoiConstraintLong(0L, 1023L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
            ni_digitalclamp[0].setTip(lcl, mt + "  " + mp);
            ni_digitalclamp[1].setTip(lcl, mt + "  " + mp);

// finish
        getMuiInput(aState, null);
        setMuiConstraints(null, aState);
        setStateConstraints(null, aState);

// cards
        MuiPanel pan, pan2, pan3, pan4, pan5, pan6, pan8, pan9;
        // The communication controls placed here are inherited from the base class.
        pan = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
            AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
            AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
            AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(pan, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        pan2 = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan2, 1, -1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposure);
            AwtX.gridBagAdd(pan2, 0, -1, 1, 1, GridBagConstraints.EAST, on_expmode);
            // The exposure slider spans both columns and stretches horizontally under the value
            // and the on/off switch.
            AwtX.gridBagAdd(pan2, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));
        pan3 = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan3, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
            AwtX.gridBagAdd(pan3, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
            AwtX.gridBagAdd(pan3, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_clamp);
            AwtX.gridBagAdd(pan3, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_clamp.getScrollPot(), new Insets(0,0,0,0));
        pan4 = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalgain, MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalclamp[0], MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, ni_digitalclamp[1]);
            AwtX.gridBagAdd(pan4, 0, -1, 1, 1, GridBagConstraints.EAST, on_clampmode);
        pan5 = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, lst_functionmode);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigpolarity);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigmode);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigresetmode);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigcon);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, ni_trigdelay);
            AwtX.gridBagAdd(pan5, 0, -1, 2, 1, GridBagConstraints.EAST, lst_expstartmode);
        pan6 = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan6, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
            AwtX.gridBagAdd(pan6, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
            AwtX.gridBagAdd(pan6, 0, -1, 2, 1, GridBagConstraints.EAST, lst_bits);
            AwtX.gridBagAdd(pan6, 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning);
            new MuiPanel(new GridBagLayout());
        pan8 = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan8, 0, -1, 2, 1, GridBagConstraints.EAST, lst_testpattern);
            AwtX.gridBagAdd(pan8, 0, -1, 2, 1, GridBagConstraints.EAST, lst_mirror);
        pan9 = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan9, 0, -1, 2, 1, GridBagConstraints.EAST, lst_powerIO);
            AwtX.gridBagAdd(pan9, 0, -1, 2, 1, GridBagConstraints.EAST, txt_ioPin2);
            AwtX.gridBagAdd(pan9, 0, -1, 2, 1, GridBagConstraints.EAST, txt_ioPin3);
            AwtX.gridBagAdd(pan9, 0, -1, 2, 1, GridBagConstraints.EAST, txt_ioPin4);
            AwtX.gridBagAdd(pan9, 0, -1, 2, 1, GridBagConstraints.EAST, txt_ioPin1);

        // The card names "Port" and "Gain" are looked up by name in showAndTell and setMuiDisable.
        // harvestCameraSettings walks the cards by index.
        card = new MuiCard(this, 589824);
            card.addCard(lcl, "Port", "CamPort", pan, "Communication");
            card.addCard(lcl, "Gain", "CamGain", pan3, "Gain & Clamp");
            card.addCard(lcl, "Gain2", "CamGain2", pan4, "Gain & Clamp");
            card.addCard(lcl, "Mode", "CamMode", pan5, "Mode");
            card.addCard(lcl, "AOI", "CamAOI", pan6, "Area of Interest");
            card.addCard(lcl, "I/O", "CamIO", pan9, "Power/IO Connector");
            card.addCard(lcl, "Misc", "CamMisc", pan8, "Miscellaneous");

// exposure flip
        flp_panexp = new MuiFlip();
            // Flip false is an empty placeholder, so the exposure box can be hidden while the Port
            // card is showing.
            flp_panexp.addFlip(false, new MuiPanel());
            flp_panexp.addFlip(true , new MuiBox1(lcl, "Exposure", pan2, 3407872, 0.5));

// main
        swingSetLayout(new BorderLayout());
            swingAdd("North", card);
            swingAdd("Center", flp_panexp);
            swingAdd("South", new MuiBox1(pan_status, 3407872));

// finish
        if ((style & NOSHOWANDTELL) == 0) {
            showAndTell();
        }
    }

    /**
     * Enablement is refreshed before the channel is opened. After a successful open, the view
     * moves from the Port card to the Gain card and reveals the exposure box. An
     * IllegalArgumentException from a card lookup is ignored.
     */
    public void showAndTell() {
        setMuiDisable(state);
    // Try to open the channel
        rs232open(true);
        try {
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        } catch (IllegalArgumentException ex) {
        }
    }

    //### Implementation of the CameraControl
    
    @Override
    protected void harvestCameraSettings(RefString rs, Object[] params) {
     // cards
        Component[] exceptions = new Component[] {
                on_expmode
            };
        // The exposure panel is captured first. Then cards are taken by increasing index, starting
        // at 1, until getCardComponent throws an IllegalArgumentException, which ends the loop.
        // on_expmode is excluded from every capture.
        snapSettings(rs, params, flp_panexp, exceptions);
        try {
            for (int i = 1; true; ++i) {
                Component c = card.getCardComponent(i);
                snapSettings(rs, params, c, exceptions);
            }
        } catch (IllegalArgumentException ex) {
        }
    }
        
    @Override
    protected void setMuiDisable(CameraState aState) {
        // Enablement depends on whether the channel is open (or offline) and on the current mode
        // fields. For example, functionmode 99 with trigmode 112 disables both the exposure switch
        // and the exposure value.
        SentechSTCCL500State s = (SentechSTCCL500State) aState;
        boolean open = isChannelOpenOrOffline();
        boolean isopen = isChannelOpen();

        // Only the second argument varies with the channel state. The first is always false, so
        // these fields stay read-only.
        txt_ioPin1.setActive(false, open ? 3 : 0);
        txt_ioPin2.setActive(false, open ? 3 : 0);
        txt_ioPin3.setActive(false, open ? 3 : 0);
        txt_ioPin4.setActive(false, open ? 3 : 0);
        lst_powerIO  .setActive(open, 0);

            ni_clamp   .setActive(open, 0);
            lst_testpattern.setActive(open, 0);
            lst_mirror .setActive(open, 0);
            // Binning is offered only on color models.
            lst_binning.setActive(open && isColor, 0);
            lst_functionmode.setActive(open, 0);
            // The trigger settings (polarity, mode, reset mode, input and delay) and the exposure
            // start mode are enabled only in trigger (99) or trigger-auto (67) function mode.
            lst_trigpolarity. setActive( open &&
                (s.functionmode == 99 || s.functionmode == 67),
                0);
            lst_trigmode.setActive( open &&
                (s.functionmode == 99 || s.functionmode == 67),
                0);
            lst_expstartmode. setActive( open &&
                (s.functionmode == 99 || s.functionmode == 67),
                0);
            // The exposure switch is enabled in continuous mode (110), or whenever trigger mode is
            // not pulse width (112).
            on_expmode  .setActive( open &&
                (s.functionmode == 110 || s.trigmode != 112),
                0);
            // The exposure value uses the same condition, and additionally requires exposure to be
            // switched on (expmode 1).
            ni_exposure  .setActive( open &&
                (s.functionmode == 110 || s.trigmode != 112) && s.expmode == 1,
                0);
            lst_trigresetmode.setActive( open &&
                (s.functionmode == 99 || s.functionmode == 67),
                0);
            lst_trigcon.setActive( open &&
                (s.functionmode == 99 || s.functionmode == 67),
                0);
            ni_trigdelay. setActive( open &&
                (s.functionmode == 99 || s.functionmode == 67),
                0);
            ni_aoiTop  .setActive( open, 0);
            ni_aoiHeight .setActive( open, 0);
            lst_bits .setActive( open, 0);
            ni_digitalgain    .setActive(open, 0);
            ni_gain    .setActive(open, 0);
            on_clampmode    .setActive(open, 0);
            // The manual clamps are editable only while auto digital clamp is off.
            ni_digitalclamp[0]    .setActive(open && s.clampmode == 0, 0);
            ni_digitalclamp[1]    .setActive(open && s.clampmode == 0, 0);

        try {
            // The exposure box is shown on every card except "Port".
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException ex) {}

        super.setMuiDisable(s);
    }


    protected void setStateConstraints(Object source, CameraState aState) {
        SentechSTCCL500State s = (SentechSTCCL500State) aState;
        // Editing the top shrinks the height, while editing the height (or a null source) moves
        // the top. For example, if MAXHEIGHT were 1000 with top 900 and height 200, a top edit
        // gives height 100, and a height edit gives top 800.
        if (source == ni_aoiTop && s.aoiTop + s.aoiHeight > s.MAXHEIGHT) {
            s.aoiHeight = s.MAXHEIGHT - s.aoiTop;
        }
        if (source == ni_aoiHeight || source == null) {
            if (s.aoiTop + s.aoiHeight > s.MAXHEIGHT) {
                s.aoiTop = s.MAXHEIGHT - s.aoiHeight;
            }
        }

        // pin descriptions for each Power/IO setting
        switch (s.powerIO) {
            // Cases 1 and 7 blank all four pins. A powerIO value without a case leaves the pin
            // text as it was.
            case 0:
                s.ioPin2 = "Trigger Input";
                s.ioPin3 = ""; s.ioPin4 = "";
                s.ioPin1 = "Trigger Output";
                break;
            case 1:
            case 7:
                s.ioPin2 = "";
                s.ioPin3 = ""; s.ioPin4 = "";
                s.ioPin1 = "";
                break;
            case 2:
                s.ioPin2 = "CC4 Output";
                s.ioPin3 = "CC3 Output";
                s.ioPin4 = "CC2 Output";
                s.ioPin1 = "CC1 Output";
                break;
            case 3:
                s.ioPin2 = "FVAL Output";
                s.ioPin3 = "SG Output";
                s.ioPin4 = "SUB Output";
                s.ioPin1 = "CC1 Output";
                break;
            case 4:
                s.ioPin2 = "FVAL Output";
                s.ioPin3 = "LVAL Output";
                s.ioPin4 = "Right Pixel MSB";
                s.ioPin1 = "Left Pixel MSB";
                break;
            case 5:
                s.ioPin2 = "HD Output";
                s.ioPin3 = "Exposure";
                s.ioPin4 = "Trigger Output";
                s.ioPin1 = "CC1 Output";
                break;
            case 6:
                s.ioPin2 = "VD Output";
                s.ioPin3 = "";
                s.ioPin4 = "";
                s.ioPin1 = "HD Output";
                break;
        }

        super.setStateConstraints(source, s);
    }

    protected void setMuiConfiguration(CameraState aState, boolean preserveInput) {
        SentechSTCCL500State s = (SentechSTCCL500State) aState;
        // The clock period is fixed at 1/64. The delay range is 2.0 to 255/64 + 2.0 = 5.984375,
        // matching the single byte that camUploadState sends to register 40.
        double clkp = infoClockPeriod(s);
        double amin = 0 * clkp + (2.0);
        double amax = 255* clkp + (2.0);
        ni_trigdelay.setConstraintsAndFix(new MoiConstraintDblTime(amin, amax));
        // The state value is clamped into the new range, so it never sits outside what the widget
        // accepts.
        s.trigdelay = Math.min(amax, Math.max(amin, s.trigdelay));

        // The line period is 1924 clocks, or 30.0625. The maximum exposure is (1923/64 + 4095 ×
        // 30.0625)/1000 = 123.135984375, which is 4095 lines plus 1923 leftover clocks, scaled
        // down by 1000 as camUploadState scales it back up.
        double linep = infoLinePeriod(s);
        amin = (0 * clkp + 0 * linep) / (1000.0);
        amax = (1923 * clkp + 4095*linep) / (1000.0);
        ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(amin, amax));
        s.exposure = Math.min(amax, Math.max(amin, s.exposure));

        super.setMuiConfiguration(aState, preserveInput);
    }

    protected void getMuiInput(CameraState aState, Object source) {
        SentechSTCCL500State s = (SentechSTCCL500State) aState;
// image settings
        s.digitalgain = ((RefInt) ni_digitalgain.getTheVar()).get();
        s.digitalclamp[0] = ((RefInt) ni_digitalclamp[0].getTheVar()).get();
        s.digitalclamp[1] = ((RefInt) ni_digitalclamp[1].getTheVar()).get();

        s.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
        s.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
        s.trigdelay = ((RefDbl) ni_trigdelay.getTheVar()).get();
        s.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
        s.clamp = ((RefInt) ni_clamp.getTheVar()).get();
        s.gain = ((RefDbl) ni_gain.getTheVar()).get();

        s.powerIO     = lst_powerIO.getTheVar().get();
        s.testpattern = lst_testpattern.getTheVar().get();

        s.mirror      = lst_mirror.getTheVar().get();
        s.binning     = lst_binning.getTheVar().get();
        s.trigpolarity = lst_trigpolarity.getTheVar().get();
        s.functionmode = lst_functionmode.getTheVar().get();
        s.trigmode    = lst_trigmode.getTheVar().get();
        s.expstartmode = lst_expstartmode.getTheVar().get();
        s.expmode     = on_expmode.getTheVar().get();
        s.trigresetmode = lst_trigresetmode.getTheVar().get();
        s.trigcon     = lst_trigcon.getTheVar().get();
        s.bits        = lst_bits.getTheVar().get();
        s.clampmode   = on_clampmode.getTheVar().get();

        super.getMuiInput(aState, source);
    }

    protected void setMuiInput(CameraState aState) {
        SentechSTCCL500State s = (SentechSTCCL500State) aState;
// image settings
        ni_gain.updateVar   (s.gain);
        ni_trigdelay.updateVar(s.trigdelay);
        ni_aoiTop.updateVar (s.aoiTop);
        ni_aoiHeight.updateVar(s.aoiHeight);
        lst_powerIO.updateVar(s.powerIO);
        txt_ioPin1.updateVar(s.ioPin1);
        txt_ioPin2.updateVar(s.ioPin2);
        txt_ioPin3.updateVar(s.ioPin3);
        txt_ioPin4.updateVar(s.ioPin4);

        ni_clamp    .updateVar(s.clamp);
        lst_testpattern.updateVar(s.testpattern);
        lst_mirror  .updateVar(s.mirror);
        lst_binning .updateVar(s.binning);
        lst_trigpolarity.updateVar(s.trigpolarity);
        lst_functionmode.updateVar(s.functionmode);
        lst_trigmode.updateVar(s.trigmode);
        lst_expstartmode.updateVar(s.expstartmode);
        on_expmode.updateVar(s.expmode);
        on_clampmode.updateVar(s.clampmode);
        ni_exposure.updateVar(s.exposure);
        lst_trigresetmode.updateVar(s.trigresetmode);
        lst_trigcon .updateVar(s.trigcon);
        lst_bits    .updateVar(s.bits);
        ni_digitalgain  .updateVar(s.digitalgain);
        ni_digitalclamp[0]  .updateVar(s.digitalclamp[0]);
        ni_digitalclamp[1]  .updateVar(s.digitalclamp[1]);

        super.setMuiInput(aState);
    }

    /**
     * Each block compares fields with earlierState and sends only the registers whose fields
     * changed. A null earlierState sends every register. The result is whatever the base class's
     * upload returns.
     */
    protected int camUploadState(OutputStream sideChannel, CameraState aState, CameraState earlierState) throws SerialControlException {
        SentechSTCCL500State s = (SentechSTCCL500State) aState;
        SentechSTCCL500State prev = (SentechSTCCL500State) earlierState;

        if (earlierState == null || s.testpattern != prev.testpattern) {
            send(sideChannel, 'x', 1, s.testpattern);
        }
        if (earlierState == null || s.powerIO != prev.powerIO) {
            send(sideChannel, 240, 1, s.powerIO);
        }

        // Registers 16, 17 and 18 pack bits from several fields, so a change in any one of these
        // fields rebuilds and resends all three.
        if (earlierState == null ||
                s.functionmode != prev.functionmode ||
                s.binning != prev.binning ||
                s.trigpolarity != prev.trigpolarity ||
                s.trigmode != prev.trigmode ||
                s.expstartmode != prev.expstartmode ||
                s.trigresetmode != prev.trigresetmode ||
                s.trigcon != prev.trigcon ||
                s.aoiHeight != prev.aoiHeight ||
                s.aoiTop != prev.aoiTop ||
                s.bits != prev.bits) {
            // Example: binning 258, polarity 110, trigmode 112, reset 118 and functionmode 99 give
            // v1 = 16|64|32|1|128 = 241.
            int v1, v2 , v3;
            v1 = v2 = v3 = 0;
            if (s.binning == 258) v1 |= 16;
            if (s.trigpolarity == 110) v1 |= 64;
            if (s.trigmode == 112) v1 |= 32;
            // Reset mode 110 leaves bit 0 clear and 118 sets it. Any other value adds nothing.
            switch (s.trigresetmode) {
                case 110: v1 |= 0; break;
                case 118: v1 |= 1; break;
            }
            if (s.functionmode == 110) { v2 |= 8; v1 |= 128; }
            else if (s.functionmode == 99) {       v1 |= 128; }
            // A partial AOI sets bit 8 of v1 and the low three bits of v2. Download reads the AOI
            // registers only when both are set, and otherwise reports top 0 and full height.
            if (s.aoiHeight != s.MAXHEIGHT) {       v1 |= 8; v2 |= 7; }
            if (s.trigcon == 104) v3 |= 32;
            if (s.bits == 8) v3 |= 64;
            if (s.bits == 12) v3 |= 128;
            if (s.expstartmode == 116) v3 |= 8;

            send(sideChannel, 16, 1, v1);
            send(sideChannel, 17, 1, v2);
            send(sideChannel, 18, 1, v3);
        }
        
        if (earlierState == null ||
                s.aoiHeight != prev.aoiHeight ||
                s.aoiTop != prev.aoiTop) {
            // Height is sent before top.
            send(sideChannel, 38, 2, s.aoiHeight);
            send(sideChannel, 36, 2, s.aoiTop);
        }

        if (earlierState == null || s.trigdelay != prev.trigdelay) {
            double clkp = infoClockPeriod(s);
            // The byte counts clocks beyond the fixed 2.0 offset. For example, a delay of 3.0
            // gives (3.0 - 2.0)/(1/64) = 64.
            send(sideChannel, 40, 1, IntX.round((s.trigdelay - 2.0) / clkp));
        }
        if (earlierState == null ||
                s.expmode != prev.expmode ||
                s.exposure != prev.exposure) {
            if (s.expmode == 0) {
                send(sideChannel, 32, 2, 0);
                send(sideChannel, 34, 2, 0);
            }
            else {
                double linep = infoLinePeriod(s);
                double clkp = infoClockPeriod(s);
                // Exposure is scaled by 1000 and split into whole lines (register 32, capped at
                // 4095) and leftover clocks (register 34). For example, exposure 1.0 gives
                // 1000/30.0625 → 33 lines, remainder 1000 - 992.0625 = 7.9375, which is 508
                // clocks. Download rebuilds this as (992.0625 + 508/64)/1000 = 1.0.
                double exp = s.exposure * 1000;
                send(sideChannel, 32, 2, (int) Math.min(4095.0, (exp/linep)));
                send(sideChannel, 34, 2, (int) ((exp - Math.min(4095,(int)(exp/linep))*linep)/clkp));
            }
        }
        
        if (earlierState == null ||
                s.digitalgain != prev.digitalgain) {
            send(sideChannel, 49, 1, s.digitalgain);
        }

        if (earlierState == null ||
                s.clampmode != prev.clampmode ||
                s.mirror != prev.mirror) {
            // Register 104 carries mirror in bit 16 and manual clamp (clampmode 0) in bit 4.
            int val = 0;
            if (s.mirror == 1) val |= 16;
            if (s.clampmode == 0) val |= 4;
            send(sideChannel, 104, 1, val);
        }

        if (earlierState == null ||
                s.clamp != prev.clamp) {
            send(sideChannel, 56, 1, s.clamp);
        }
        if (earlierState == null ||
                s.gain != prev.gain) {
            // For example, gain 2.5 sends 1 to register 48 and round(0.5 × 64) = 32 to register
            // 50. Download rebuilds 1 + 1 + 32/64 = 2.5.
            send(sideChannel, 48, 1, (int) Math.floor(s.gain - 1.0));
            // fractional gain in 1/64 steps
            send(sideChannel, 50, 1, IntX.round((s.gain - Math.floor(s.gain)) * 64.0));
        }

        if (earlierState == null ||
                s.digitalclamp[0] != prev.digitalclamp[0] ||
                s.digitalclamp[1] != prev.digitalclamp[1]) {
            // send1 lays out two-byte values low byte first.
            send(sideChannel, 106, 2, s.digitalclamp[0]);
            send(sideChannel, 108, 2, s.digitalclamp[1]);
        }
            
        return super.camUploadState(sideChannel, s, prev);
    }

    protected void send(OutputStream sideChannel, int code, int ndata, int val) throws SerialControlException {
        // Retries happen only on the live port (null sideChannel). For example, retries 2 allows
        // up to three attempts. After that, or with a side channel, codes of -15 and below (bad
        // response -15, no response -20, I/O -22) are thrown. Others, such as the NACK code -6,
        // are logged and the upload continues.
        int retrysLeft = state.retries;
        while (true) { // top of retry loop
            try {
                send1(sideChannel, code, ndata, val);
                break;
            }
            catch (SerialControlException ex) {
                if (sideChannel == null && retrysLeft > 0) {
                    --retrysLeft;
                }
                else {
                    // bad or missing responses and I/O errors are fatal, others are only logged
                    if (ex.code <= -15) {
                        throw ex;
                    }
                    MuiSystem.theErrorLog.post(this, ex);
                    break;
                }
            }
        } // bottom of retry loop
    }
    
    protected void send1(OutputStream sideChannel, int code, int ndata, int val) throws SerialControlException {
        // The frame is 02 02 code ndata data... 03, with data bytes taken low byte first. For
        // example, ndata 2 with value 0x1234 gives 02 02 code 02 34 12 03.
        byte[] request = new byte[5+ndata];
        request[0] = (byte) 02;
        request[1] = (byte) 02;
        request[2] = (byte) code;
        request[3] = (byte) ndata;
        for (int i = 0; i < ndata; ++i) {
            request[4+i] = (byte) val;
            val >>= 8;
        }
        request[request.length-1] = (byte) 03;

        // With a side channel, the frame is only written out and no reply is awaited.
        if (sideChannel != null) {
            try {
                sideChannel.write(request);
            }
            catch (IOException ex) {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage()));
            }

            return;
        }
        
        // Every path through the body returns or throws, so any repetition comes from send.
        while (true) { // top of retry loop
            rs232.rcvPollAndQueue();
            // Stale input is discarded before transmitting, so that the reply read below belongs
            // to this request.
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(request);
            logXmt(request);
            
            byte[] response;
            {
                long tout = System.currentTimeMillis();
                // The loop waits until at least 4 bytes arrive or state.timeout elapses. It polls
                // every 10 ms for the first 100 ms and every 25 ms after that, and nudges the
                // status panel on each pass.
                while (tout + state.timeout > System.currentTimeMillis()) {
                    rs232.rcvPollAndQueue();
                    rs232.rcvMergeElements();
                    if (rs232.rcvHasData() >= 4)        break;
                    rs232.sleep((System.currentTimeMillis() - tout < 100) ? 10 : 25);
                    if (pan_status != null) pan_status.tickle();
                }
                rs232.rcvMergeElements();
                // An empty queue after the wait means no reply, error code -20.
                if (rs232.rcvQueueSize() == 0) {
                    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, request));
                }
                response = rs232.rcvQueueElementAt(0);
                rs232.rcvQueueRemoveElementAt(0);
                logRcv(response);
            }

            //### Good response
            if (response.length == 4 && response[0] == (byte) 02 && response[3] == (byte) 03) {
                // A 4-byte frame starting with 02 and ending with 03 is an acknowledgement. A 1 at
                // index 2 is success, and any other value is reported as a NACK with code -6. Any
                // other frame shape gives code -15.
                if (response[2] == 1) return;
                else if (response[2] == 0x11) throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, request, response));
                else if (response[2] == 0x10) throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, request, response));
                else throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, request, response));
            }
            else throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, request, response));
        } // bottom of retry loop
    }
    
    protected void camDownloadID(CameraState aState) throws SerialControlException {
        SentechSTCCL500State s = (SentechSTCCL500State) aState;
       
        // This only delegates to the base class.
        super.camDownloadID(s);
    }

    protected void camDownloadState(CameraState aState) throws SerialControlException {
        SentechSTCCL500State s = (SentechSTCCL500State) aState;

        // Each query is retried on its own, so a single failing register aborts the rest of the
        // download only after its retries are used up.
        s.testpattern = query('x', 1);
        s.powerIO     = query(240, 1);

        int v1 = query(16, 1);
        int v2 = query(17, 1);
        int v3 = query(18, 1);
        s.trigmode = ((v1&32) != 0) ? 112 : 101;
        s.trigpolarity = ((v1&64) != 0) ? 110 : 112;
        s.binning = ((v1&16) != 0) ? 258 : 257;
        // Bits 192 of register 18 decode as: 0 gives 10 bits, 64 gives 8 bits, and 128 or 192
        // gives 12 bits.
        s.bits = ((v3&192) == 0) ? 10 : ((v3&192) == 64) ? 8 : 12;
        s.trigcon = ((v3&32) != 0) ? 104 : 99;
        // This follows the upload encoding in priority order: register 17 bit 8 means continuous,
        // then register 16 bit 128 means trigger, and otherwise trigger-auto.
        if      ((v2&8)!=0) s.functionmode = 110;
        else if ((v1&128)!=0) s.functionmode = 99;
        else s.functionmode = 67;
        // Low bits 0 and 1 map to the two reset modes. Any other value leaves trigresetmode
        // unchanged.
        switch (v1&7) {
            case 0: s.trigresetmode = 110; break;
            case 1: s.trigresetmode = 118; break;
        }
            s.expstartmode = ((v3&8)!=0) ? 116 : 110;
        if ((v1&8)!=0 && (v2&7)!=0) {
            s.aoiTop = query(36, 2);
            s.aoiHeight = query(38, 2);
        }
        else {
            s.aoiTop = 0;
            s.aoiHeight = s.MAXHEIGHT;
        }
        double clkp = infoClockPeriod(s);
        double linep = infoLinePeriod(s);
        // For example, a byte of 64 gives 64/64 + 2.0 = 3.0.
        s.trigdelay = query(40, 1) * clkp + 2.0;

        int expl = query(32, 2);
        int expc = query(34, 2);
        // Two zero registers mean exposure is off, and the stored exposure value is left as it
        // was.
        if (expl == 0 && expc == 0) {
            s.expmode = 0;
        }
        else {
            s.expmode = 1;
            s.exposure = (expl * linep + expc * clkp) / 1000.0;
        }

        s.digitalgain = query(49, 1);

        v1 = query(104, 1);
        s.mirror = ((v1&16) != 0) ? 1 : 0;
        // The bit is inverted: a set bit 4 means manual clamp, so clampmode becomes 0.
        s.clampmode = ((v1&4) != 0) ? 0 : 1;

        s.clamp = query(56, 1);
        // The integer part is register 48 plus 1, and the fraction is register 50 in 64ths.
        s.gain = 1 + query(48, 1)  + query(50, 1) / 64.0;

        s.digitalclamp[0] = query(106, 2);
        s.digitalclamp[1] = query(108, 2);
            
        super.camDownloadState(s);
    }

    protected int query(int code, int ndata) throws SerialControlException {
        // Unlike send, every exception is retried regardless of its code. For example, retries 2
        // allows three attempts before the last exception is thrown.
        int retrysLeft = state.retries;
        while (true) { // top of retry loop
            try {
                return query1(code, ndata);
            }
            catch (SerialControlException ex) {
                if (retrysLeft > 0) {
                    --retrysLeft;
                }
                else {
                    throw ex;
                }
            }
        } // bottom of retry loop
    }
    
    protected int query1(int code, int ndata) throws SerialControlException {
        // The read request is always 6 bytes: 02 00 code ndata 00 03. The reply is expected to be
        // 02, one byte, ndata data bytes, then 03.
        byte[] request = new byte[6];
        request[0] = (byte) 02;
        request[1] = (byte) 00;
        request[2] = (byte) code;
        request[3] = (byte) ndata;
        request[4] = (byte) 00;
        request[request.length-1] = (byte) 03;

        while (true) { // top of retry loop
            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(request);
            logXmt(request);
            byte[] response;
            {
                long tout = System.currentTimeMillis();
                while (tout + state.timeout > System.currentTimeMillis()) {
                    rs232.rcvPollAndQueue();
                    rs232.rcvMergeElements();
                    // The wait ends once the full reply length of 3 + ndata bytes has arrived, or
                    // on timeout.
                    if (rs232.rcvHasData() >= 1+1+ndata+1)        break;
                    rs232.sleep((System.currentTimeMillis() - tout < 100) ? 10 : 25);
                    if (pan_status != null) pan_status.tickle();
                }
                rs232.rcvMergeElements();
                if (rs232.rcvQueueSize() == 0) {
                    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, request));
                }
                response = rs232.rcvQueueElementAt(0);
                rs232.rcvQueueRemoveElementAt(0);
                logRcv(response);
            }

            if (response.length == 1+1+ndata+1 && response[0] == (byte) 02 && response[1+1+ndata] == (byte) 03) {
                // Data starts at index 2, low byte first. For example, a reply of 02 xx 34 12 03
                // with ndata 2 returns 0x1234 = 4660. An ndata other than 1 or 2 returns 0.
                if (ndata ==1) return (response[0+2]&0xff);
                else if (ndata == 2) return (response[0+2]&0xff) | ((response[0+3]&0xff)<<8);
                else return 0;
            }
            else throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, request, response));
        } // bottom of retry loop
    }

    protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
        int used = 0;
        // Each record is a length byte followed by a send1 frame: 02 02 code ndata data... 03,
        // with the length equal to 5 + ndata. For example, code 38 with value 256 is the record 07
        // 02 02 38 02 00 01 03, which is 8 bytes. Parsing stops at the first short or inconsistent
        // record, and the method returns true either way.
        while (used < data.length && data.length - used >= 7) {
            int plen = (data[used+0]&0xff);
            int pcode = (data[used+1+2]&0xff);
            int pndata = (data[used+1+3]&0xff);
            if (pndata < 1 || data.length - used < 6+pndata || 5+pndata != plen) return true;
            int val = 0;
            for (int i = 0; i < pndata; ++i) {
                val |= ((data[used+1+4+i]&0xff) << i*8);
            }
            // Each decoded setting goes through send on the live port, so the usual retries apply.
            send(null, pcode, pndata, val);
            used += 6+pndata;
        }
        return true;
    }
    
    //### Miscellaneous action
    
    public void muiAction(Object varOwner, Object detail, Object extra) {
        // A card change only needs enablement refreshed, which also flips the exposure box. A
        // widget change is read into the state first, then handled by muiAction1.
        if (varOwner == card) {
            setMuiDisable(state);
        }
        else {
            if (varOwner instanceof MuiInput) {
                getMuiInput(varOwner);
            }
            muiAction1(varOwner, detail);
        }
    }

    @Override
    public void muiAction1(Object varOwner, Object detail) {
        // This only delegates to the base class.
        super.muiAction1(varOwner, detail);
    }
    
    //### Public methods

    public void setState(SentechSTCCL500State aState) {
        // An equal state skips both the copy and the call to setCameraState.
        if (this.state.equals(aState)) return;
         aState.copy(aState, this.state);
        super.setCameraState(this.state);
    }
    
    public SentechSTCCL500State getState() {
        // Callers receive a clone, not the control's own state object.
        return (SentechSTCCL500State) this.state.clone();
   }

    //### Local


    double infoLinePeriod(CameraState aState) {
        // 1924 clocks per line, so 1924/64 = 30.0625. The clock period is 1/64 whatever the state
        // holds.
        return 1924 * infoClockPeriod(aState);
    }
    double infoClockPeriod(CameraState aState) {
        return 1/64.0;
    }
}
