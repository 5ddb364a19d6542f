/*
 * Builds a tabbed RS-232 control panel for a camera and translates between a HitachiKPF520WCLState
 * object and the camera's serial register commands. The constructor binds one widget to each state
 * field, lays the widgets out on cards, and calls showAndTell unless the 8192 flag bit is set.
 * getMuiInput, setMuiInput and setMuiDisable move values between the widgets and the state, and
 * enable each control according to the mode fields. camUploadState writes only the changed fields
 * through xmt, which retries xmt1; xmt1 frames each command for xmt2. camDownloadState reads every
 * register back through query, which sends a read frame, checks and parses the reply, and
 * acknowledges it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera-specific subclass. It supplies the widgets, the state-to-register mapping and the
 * framing, and leaves port handling, logging, presets and status to CameraControlRS232.
 */
class HitachiKPF520WCLControl extends CameraControlRS232 {
    /**
     * ASCII control codes. STX and ETX bracket every command frame, and in live mode the camera
     * must answer each write with a single ACK or NAK byte.
     */
    static final int STX = 0x02;
    static final int ETX = 0x03;
    static final int ACK = 0x06;
    static final int NAK = 0x15;

    /**
     * Tab container. Code elsewhere in the class tests getCurrentCardName against "Port", and
     * harvestCameraSettings walks its components by index.
     */
    MuiCard card;
    /**
     * Shows an empty panel under the Port tab (key false) and the shutter box under every other
     * tab (key true), switched in setMuiDisable and showAndTell.
     */
    MuiFlip flp_panexp;
    /**
     * Switches between the variable-shutter panel (key 118, 'v') and the preset-shutter panel (key
     * 112, 'p') by state.shutterMode. No panel is registered for 'o'.
     */
    MuiFlip flp_exp;

    MuiNumInput ni_noisecancel;
    MuiNumInput ni_blacklevel;
    MuiNumInput ni_blacklevel2;
    MuiNumInput ni_sharplevel;
    MuiNumInput ni_gamma;
    MuiNumInput ni_gain;
    MuiNumInput ni_gain2;
    MuiNumInput ni_shutter;
    MuiNumInput ni_temp;

    /**
     * Most list widgets store character codes such as 'm', 'a' or 'f' as item values, and
     * camUploadState and camDownloadState map those to and from the camera's numeric codes.
     */
    MuiListInput lst_readout;
    MuiListInput lst_spotmode;
    MuiListInput lst_sharpmode;
    MuiListInput lst_testpattern;
    MuiListInput lst_databit;
    MuiListInput lst_gammamode;
    MuiListInput lst_presetShutter;
    MuiListInput lst_trigSource;
    MuiListInput lst_trigMode;
    MuiListInput lst_trigPolarity;
    /**
     * The constructor does not assign this field, so it stays null unless set elsewhere; every use
     * tests it for null and falls back to dox_shutterMode.
     */
    MuiListInput lst_shutterMode;
    MuiListInput lst_outputSignal;
    MuiListInput lst_balancemode;
    MuiNumInput ni_aoiHeight;
    MuiNumInput ni_aoiTop;
    /**
     * Item values pack 256 plus the row factor in the low byte, and setStateConstraints and
     * camUploadState read only binning & 255.
     */
    MuiListInput lst_binning;

    MuiOnInput on_knee;
    MuiNumInput ni_kneePoint;
    MuiNumInput ni_kneeSlope;

    MuiDoxInput dox_hd;
    MuiDoxInput dox_vd;
    MuiDoxInput dox_shutterMode;
    String cameraModel;

    /**
     * Builds every widget over a RefIntVar or RefDblVar holding a state field, sets shared tips,
     * assembles the cards and the shutter box, and opens the port last unless bit 8192 of flags is
     * set.
     */
    public HitachiKPF520WCLControl(MuiInputee theFrame, HitachiKPF520WCLState state, SerialControlParms serialParms, String portName, String cameramodel, SerialControl serialControl, int flags) {
        super(theFrame, state, portName, serialParms, 0x38bf, "", serialControl);
        cameraModel = cameramodel;
        // These lines overwrite whatever serial settings the caller passed, so this camera always
        // runs at 115200 baud, 8 data bits, no parity and no flow control.
        serialParms.baud = 115200;
        serialParms.bits = 8;
        serialParms.parity = 'n';
        serialParms.stopbits = 10;
        serialParms.flow = 0;
        // Pushes the overridden parameters into the port panel so that it displays the settings
        // actually used.
        pck_rs232parm.setParms(serialParms);

        final MoiFrases frases = new MoiFrases(getClass());
        final String str_ID = "Identification, as reported by the camera.";
        final String str_status = "Status, as reported by the camera.";
        final String str_MANUAL = "See the Hitachi camera\'s manual for more information.";
        final String str_MODE = "Adjustment of the camera\'s operating mode.";

        // Read-only temperature display. setMuiDisable always sets it inactive, and its value
        // comes only from camDownloadID.
        ni_temp = new MuiNumInput(this, frases, "Temperature", (String)null, new RefDblVar(state.temp), (MoiConstraint)null, new MoiStrDblTemp(1, MuiStyle.intWidth, 1), (MoiIncDec)null, MuiStyle.intWidth, false, 3);
        ni_temp.setTip(frases, str_status + "  " + str_MANUAL);
        btn_camUpdateID = new MuiButton(this, frases, "Update Status", MuiStyle.intWidth, 32832);
        btn_camUpdateID.setTip(frases, str_status + "  " + str_MANUAL);

        // Off is 0, Manual is 'm' (109) and Automatic is 'a' (97). setMuiDisable and
        // camUploadState compare against 109 and 97 numerically, so these codes must stay in step
        // with those checks.
        lst_balancemode = new MuiListInput(this, new RefIntVar(state.balancemode), frases, "Balance Mode", MuiStyle.intWidth, true, 0);
        lst_balancemode.addItem(frases, "Off", 0);
        lst_balancemode.addItem(frases, "Manual", (int)'m');
        lst_balancemode.addItem(frases, "Automatic", (int)'a');
        lst_balancemode.fixVar();
        lst_balancemode.setTip(frases, str_MODE + "  " + str_MANUAL);

        lst_outputSignal = new MuiListInput(this, new RefIntVar(state.outputSignal), frases, "Output Signal", MuiStyle.intWidth, true, 0);
        lst_outputSignal.addItem(frases, "Off", 0);
        lst_outputSignal.addItem(frases, "Flash", (int)'f');
        lst_outputSignal.addItem(frases, "VD", (int)'v');
        lst_outputSignal.fixVar();
        lst_outputSignal.setTip(frases, str_MODE + "  " + str_MANUAL);

        // The 0..255 range matches the single-byte parameter that camUploadState sends with
        // command 0x63.
        ni_noisecancel = new MuiNumInput(this, frases, "Noise Cancel Level", (String)null, new RefIntVar(state.noisecancel), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        ni_noisecancel.setTip(frases, str_MODE + "  " + str_MANUAL);
        ni_sharplevel = new MuiNumInput(this, frases, "Sharp Level", (String)null, new RefIntVar(state.sharplevel), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        ni_sharplevel.setTip(frases, str_MODE + "  " + str_MANUAL);
        ni_blacklevel = new MuiNumInput(this, frases, "Black Level", (String)null, new RefIntVar(state.blacklevel), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
        ni_blacklevel.setTip(frases, str_MODE + "  " + str_MANUAL);
        // The right black level is signed. Upload adds 128, so -128..127 becomes the register
        // range 0..255, and download subtracts 128 again.
        ni_blacklevel2 = new MuiNumInput(this, frases, "Right Black Level", (String)null, new RefIntVar(state.blacklevel2), new MoiConstraintLong(-128, 127), new MoiStrLong(10, 0L, false, 0, 0, 0, true), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        ni_blacklevel2.setTip(frases, str_MODE + "  " + str_MANUAL);

        // 'r' is sent as 0 and any other value as 1 with command 24. Download maps 0 back to 'r'
        // and 1 to 'c'.
        lst_readout = new MuiListInput(this, new RefIntVar(state.readout), frases, "Output Order", MuiStyle.intWidth, true, 0);
        lst_readout.addItem(frases, "Raw CCD", (int)'r');
        lst_readout.addItem(frases, "Corrected", (int)'c');
        lst_readout.fixVar();
        lst_readout.setTip(frases, str_MODE + "  " + str_MANUAL);

        lst_sharpmode = new MuiListInput(this, new RefIntVar(state.sharpmode), frases, "Sharp Mode", MuiStyle.intWidth, true, 0);
        lst_sharpmode.addItem(frases, "Disabled", 0);
        lst_sharpmode.addItem(frases, "Enabled", 1);
        lst_sharpmode.fixVar();
        lst_sharpmode.setTip(frases, str_MODE + "  " + str_MANUAL);

        // Values 0..3 go to the camera unchanged with command 0x50.
        lst_testpattern = new MuiListInput(this, new RefIntVar(state.testpattern), frases, "Test Pattern", MuiStyle.intWidth, true, 0);
        lst_testpattern.addItem(frases, "Off", 0);
        lst_testpattern.addItem(frases, "H Ramp", 1);
        lst_testpattern.addItem(frases, "v Ramp", 2);
        lst_testpattern.addItem(frases, "H-V Ramp", 3);
        lst_testpattern.fixVar();
        lst_testpattern.setTip(frases, str_MODE + "  " + str_MANUAL);

        // Upload divides by 0.035728968… and rounds, so the upper limit 18.0074 dB becomes
        // register 504, and 6.0 dB becomes 167.9, rounded to 168, sent as a two-byte value.
        ni_gain = new MuiNumInput(this, frases, "Gain", (String)null, new RefDblVar(state.gain), (MoiConstraint)new MoiConstraintDbl(0.0, 18.0074), new MoiStrDbl('f', 1, MuiStyle.intWidth), (MoiIncDec)new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
        ni_gain.setUnits(frases, "dB");
        ni_gain.setTip(frases, str_MODE + "  " + str_MANUAL);
        // Upload computes (gain2 + 1.1456) / 0.0358, so -1.1456 dB gives 0, 0 dB gives 32 and
        // +1.1456 dB gives 64. Download inverts this as raw × 0.0358 − 1.1456.
        ni_gain2 = new MuiNumInput(this, frases, "Right Gain", (String)null, new RefDblVar(state.gain2), (MoiConstraint)new MoiConstraintDbl(-1.1456, 1.1456), new MoiStrDbl('f', 1, MuiStyle.intWidth, 0.0, true), (MoiIncDec)new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
        ni_gain2.setUnits(frases, "dB");
        ni_gain2.setTip(frases, str_MODE + "  " + str_MANUAL);

        lst_gammamode = new MuiListInput(this, new RefIntVar(state.gammamode), frases, "Gamma Correction", MuiStyle.intWidth, true, 0);
        lst_gammamode.addItem(frases, "Off", 0);
        lst_gammamode.addItem(frases, "Linear", 1);
        lst_gammamode.addItem(frases, "S-Shaped", 2);
        lst_gammamode.fixVar();
        lst_gammamode.setTip(frases, str_MODE + "  " + str_MANUAL);

        ni_gamma = new MuiNumInput(this, frases, "Gamma Level", (String)null, new RefIntVar(state.gamma), new MoiConstraintLong(0, 255), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        ni_gamma.setTip(frases, str_MODE + "  " + str_MANUAL);

        // camUploadState multiplies this value by 1000 before splitting it into exponent and
        // mantissa. The range 0.01..10000 therefore maps to 10..10,000,000, which keeps the
        // exponent in 0..6.
        ni_shutter = new MuiNumInput(this, frases, "Shutter", (String)null, new RefDblVar(state.shutter), new MoiConstraintDblTime(10.0E-3, 10000.0), new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, -732889088);
        ni_shutter.setTip(frases, str_MODE + "  " + str_MANUAL);

        // Preset codes 1..8 are sent directly as the command-8 value, because camUploadState
        // reserves 0 for shutter off and 255 for variable shutter.
        lst_presetShutter = new MuiListInput(this, new RefIntVar(state.presetShutter), frases, "Preset Shutter", MuiStyle.intWidth, true, 0);
        lst_presetShutter.addItem(frases, "1/18 sec.", 1);
        lst_presetShutter.addItem(frases, "1/60 sec.", 2);
        lst_presetShutter.addItem(frases, "1/100 sec.", 3);
        lst_presetShutter.addItem(frases, "1/2500 sec.", 4);
        lst_presetShutter.addItem(frases, "1/1000 sec.", 5);
        lst_presetShutter.addItem(frases, "1/2000 sec.", 6);
        lst_presetShutter.addItem(frases, "1/10000 sec.", 7);
        lst_presetShutter.addItem(frases, "1/50000 sec.", 8);
        lst_presetShutter.fixVar();
        lst_presetShutter.setTip(frases, str_MODE + "  " + str_MANUAL);

        // On upload, 'n' becomes 0, 'f' becomes 1, '1' becomes 2 and any other code, such as 'v',
        // becomes 4 with command 4. Download reverses the mapping.
        lst_trigMode = new MuiListInput(this, new RefIntVar(state.trigMode), frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
        lst_trigMode.addItem(frases, "Normal", (int)'n');
        lst_trigMode.addItem(frases, "One Trigger", (int)'1');
        lst_trigMode.addItem(frases, "Fix Shutter", (int)'f');
        lst_trigMode.addItem(frases, "VD Control", (int)'v');
        lst_trigMode.fixVar();
        lst_trigMode.setTip(frases, str_MODE + "  " + str_MANUAL);
        // Polarity and source are sent as 0 for 'p' and 'c' respectively and as 1 otherwise.
        // setMuiDisable greys both out in Normal trigger mode.
        lst_trigPolarity = new MuiListInput(this, new RefIntVar(state.trigPolarity), frases, "Trigger Polarity", MuiStyle.intWidth, true, 0);
        lst_trigPolarity.addItem(frases, "Positive", (int)'p');
        lst_trigPolarity.addItem(frases, "Negative", (int)'n');
        lst_trigPolarity.fixVar();
        lst_trigPolarity.setTip(frases, str_MODE + "  " + str_MANUAL);
        lst_trigSource = new MuiListInput(this, new RefIntVar(state.trigSource), frases, "Trigger Source", MuiStyle.intWidth, true, 0);
        lst_trigSource.addItem(frases, "CC1", (int)'c');
        lst_trigSource.addItem(frases, "12 Pin", (int)'p');
        lst_trigSource.fixVar();
        lst_trigSource.setTip(frases, str_MODE + "  " + str_MANUAL);

        // Shutter mode radio set. Its values 'o' (111), 'p' (112) and 'v' (118) select the branch
        // in camUploadState and the panel in flp_exp.
        dox_shutterMode = new MuiDoxInput(this, new RefIntVar(state.shutterMode), -1, true, 131072);
        dox_shutterMode.addItem(frases, "Off", (int)'o', true);
        dox_shutterMode.addItem(frases, "Preset", (int)'p', true);
        dox_shutterMode.addItem(frases, "Variable", (int)'v', true);
        dox_shutterMode.fixVar();
        dox_shutterMode.setTip(frases, str_MODE + "  " + str_MANUAL);

        // The bit depths 8, 10 and 12 are sent as 0, 1 and 2 with command 0x14. Any other value
        // would also be sent as 2.
        lst_databit = new MuiListInput(this, new RefIntVar(state.databit), frases, "Data", MuiStyle.intWidth, true, 0);
        lst_databit.addItem(frases, "8 Bit", 8);
        lst_databit.addItem(frases, "10 Bit", 10);
        lst_databit.addItem(frases, "12 Bit", 12);
        lst_databit.fixVar();
        lst_databit.setTip(frases, str_MODE + "  " + str_MANUAL);

        // The HD and VD selections are passed to the camera unchanged, HD with command 22 and VD
        // with command 21.
        dox_hd = new MuiDoxInput(this, new RefIntVar(state.hd), -1, true, 0x30);
        dox_hd.addItem(frases, "HD", 0, true);
        dox_hd.addItem(frases, "LVAL", 1, true);
        dox_hd.addItem(frases, "LVAL2", 2, true);
        dox_hd.fixVar();
        dox_hd.setTip(frases, str_MODE + "  " + str_MANUAL);

        dox_vd = new MuiDoxInput(this, new RefIntVar(state.vd), -1, true, 0x30);
        dox_vd.addItem(frases, "VD", 0, true);
        dox_vd.addItem(frases, "FVAL", 1, true);
        dox_vd.fixVar();
        dox_vd.setTip(frases, str_MODE + "  " + str_MANUAL);

        // Preset button 0 leads to camPreset, which sends command 69 with value 1 before the
        // superclass handles the preset.
        btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, frases, "Load Factory Defaults", 0, 64);
        btn_camPresets[0].setTip(frases, str_MODE + "  " + str_MANUAL);

        // 257 is 0x101 and 258 is 0x102. Upload sends the low byte minus 1 (0 or 1), and download
        // rebuilds the value as raw + 1 | 256.
        lst_binning = new MuiListInput(this, new RefIntVar(state.binning), frases, "Binning", MuiStyle.intWidth, true, 0);
        lst_binning.addItem(frases, "1 × 1", 257);
        lst_binning.addItem(frases, "1 × 2", 258);
        lst_binning.fixVar();
        lst_binning.setTip(frases, str_MODE + "  " + str_MANUAL);
        lst_spotmode = new MuiListInput(this, new RefIntVar(state.spotmode), frases, "Spot Correction", MuiStyle.intWidth, true, 0);
        lst_spotmode.addItem(frases, "Disabled", 0);
        lst_spotmode.addItem(frases, "Enabled", 1);
        lst_spotmode.fixVar();
        lst_spotmode.setTip(frases, str_MODE + "  " + str_MANUAL);

        // Both AOI limits are fixed from state.MAXHEIGHT when the widgets are built.
        // setStateConstraints enforces the joint rule that aoiTop + aoiHeight must not exceed
        // MAXHEIGHT.
        ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", (String)null, new RefIntVar(state.aoiTop), new MoiConstraintLong(0, state.MAXHEIGHT - 1), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", (String)null, new RefIntVar(state.aoiHeight), new MoiConstraintLong(1, state.MAXHEIGHT), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        ni_aoiTop.setTip(frases, str_MODE + "  " + str_MANUAL);
        ni_aoiHeight.setTip(frases, str_MODE + "  " + str_MANUAL);

        on_knee = new MuiOnInput(this, new RefIntVar(state.kneeOn), -1, 1, frases, "Knee", true, true, 0x30);
        // Point 0..32 and slope 0..159 are sent as single bytes with commands 67 and 68. They are
        // editable only while on_knee is nonzero.
        ni_kneePoint = new MuiNumInput(this, frases, "Knee Point", (String)null, new RefIntVar(state.kneePoint), new MoiConstraintLong(0, 32), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        ni_kneeSlope = new MuiNumInput(this, frases, "Knee Slope", (String)null, new RefIntVar(state.kneeSlope), new MoiConstraintLong(0, 159), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481984);
        on_knee.setTip(frases, str_MODE + "  " + str_MANUAL);
        ni_kneePoint.setTip(frases, str_MODE + "  " + str_MANUAL);
        ni_kneeSlope.setTip(frases, str_MODE + "  " + str_MANUAL);

        // Reads the freshly built widgets back into state before the layout is assembled, passing
        // a null source on to the superclass.
        getMuiInput(state, (Object)null);

        // Communication tab: serial parameters, control mode, logging and command export, each
        // right-aligned in its own row.
        MuiPanel pan_port = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_port, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_mode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigMode);
        AwtX.gridBagAdd(pan_mode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigSource);
        AwtX.gridBagAdd(pan_mode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigPolarity);
        AwtX.gridBagAdd(pan_mode, 0, -1, 2, 1, GridBagConstraints.EAST, lst_outputSignal);
        // A one-row GridLayout places the radio choices side by side instead of stacking them.
        dox_vd.setLayout(new GridLayout(1, 0));
        dox_hd.setLayout(new GridLayout(1, 0));
        AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, dox_vd);
        AwtX.gridBagAdd(pan_mode, 0, -1, 1, 1, GridBagConstraints.EAST, dox_hd);
        MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
        // Each numeric input is followed by its scroll pot, which stretches horizontally across
        // the panel width.
        AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain);
        AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot());
        AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_blacklevel);
        AwtX.gridBagAdd(pan_gain, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_blacklevel.getScrollPot());

        MuiPanel pan_bal = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_bal, 0, -1, 2, 1, GridBagConstraints.EAST, lst_balancemode);
        AwtX.gridBagAdd(pan_bal, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_gain2);
        AwtX.gridBagAdd(pan_bal, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_blacklevel2);

        MuiPanel pan_shtadv = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_shtadv, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_shutter);
        AwtX.gridBagAdd(pan_shtadv, 0, -1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_shutter.getScrollPot());
        MuiPanel pan_shtpre = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_shtpre, 0, -1, 2, 1, GridBagConstraints.EAST, lst_presetShutter);

        // Registered under the character codes of 'v' and 'p', so setFlip(state.shutterMode) can
        // select a panel directly from the mode.
        flp_exp = new MuiFlip();
        flp_exp.addFlip(118, pan_shtadv);
        flp_exp.addFlip(112, pan_shtpre);

        MuiPanel pan_expose = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_expose, 0, -1, 2, 1, GridBagConstraints.EAST, flp_exp);
        // Whichever shutter-mode control exists is placed under the exposure panels. With
        // lst_shutterMode null, this is the radio set laid out in one row.
        if (lst_shutterMode != null)
        {
            AwtX.gridBagAdd(pan_expose, 0, -1, 2, 1, GridBagConstraints.EAST, lst_shutterMode);
        }
        else
        {
            dox_shutterMode.setLayout(new GridLayout(1, 0));
            AwtX.gridBagAdd(pan_expose, 0, -1, 2, 1, GridBagConstraints.EAST, dox_shutterMode);
        }

        MuiPanel pan_data = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_data, 0, -1, 1, 1, GridBagConstraints.EAST, lst_databit);
        AwtX.gridBagAdd(pan_data, 0, -1, 1, 1, GridBagConstraints.EAST, lst_testpattern);
        AwtX.gridBagAdd(pan_data, 0, -1, 1, 1, GridBagConstraints.EAST, lst_readout);
        AwtX.gridBagAdd(pan_data, 0, -1, 1, 1, GridBagConstraints.EAST, lst_gammamode);
        AwtX.gridBagAdd(pan_data, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gamma);

        MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiTop);
        AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, ni_aoiHeight);
        AwtX.gridBagAdd(pan_aoi, 0, -1, 2, 1, GridBagConstraints.EAST, lst_binning);

        MuiPanel pan_stat = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, ni_temp);
        AwtX.gridBagAdd(pan_stat, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

        MuiPanel pan_proc = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_sharpmode);
        AwtX.gridBagAdd(pan_proc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharplevel);
        AwtX.gridBagAdd(pan_proc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_noisecancel);
        AwtX.gridBagAdd(pan_proc, 0, -1, 1, 1, GridBagConstraints.EAST, lst_spotmode);
        AwtX.gridBagAdd(pan_proc, 0, -1, 1, 1, GridBagConstraints.EAST, on_knee, MuiStyle.getScaledVerticalInsets(25));
        AwtX.gridBagAdd(pan_proc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_kneePoint);
        AwtX.gridBagAdd(pan_proc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_kneeSlope);

        MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());
        // Save and load buttons come from the superclass and are added only when they exist.
        if (btn_save != null)
        {
            AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        }
        if (btn_load != null)
        {
            AwtX.gridBagAdd(pan_misc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        }

        // Card order fixes the component indices that harvestCameraSettings walks, starting at
        // index 1.
        card = new MuiCard((MuiInputee)this, 589824);
        card.addCard(frases, "Port", "CamPort", pan_port, "Communication");
        card.addCard(frases, "Gain", "CamGain", pan_gain, "Gain & Black Level");
        card.addCard(frases, "Bal.", "CamBal", pan_bal, "Black Balance");
        card.addCard(frases, "Mode", "CamMode", pan_mode, "Video & Trigger Mode");
        card.addCard(frases, "Data", "CamData", pan_data, "Data");
        card.addCard(frases, "Proc.", "CamProc", pan_proc, "Processing");
        card.addCard(frases, "AOI", "CamAOI", pan_aoi, "Area of Interest");
        card.addCard(frases, "Misc", "CamMisc", pan_misc, "Miscellaneous");
        card.addCard(frases, "Stat", "CamStat", pan_stat, "Status");

        // Key false holds an empty placeholder and key true holds the boxed shutter controls. The
        // panel starts hidden until a non-Port tab is shown.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(frases, "Shutter", pan_expose, 3407872, 0.5));

        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));
        // Callers that set bit 8192 must call showAndTell themselves, or the port is never opened
        // and the controls are never enabled.
        if ((flags & 8192) == 0)
        {
            showAndTell();
        }
    }

    /**
     * Sets the enable states, opens the port, then leaves the Port tab for Gain and shows the
     * shutter box if the channel is usable. A card-name lookup that throws
     * IllegalArgumentException is ignored.
     */
    public void showAndTell()
    {
        setMuiDisable(state);
        rs232open(true);
        try
        {
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port"))
            {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        }
        catch (IllegalArgumentException iae) {}
    }

    /**
     * Snapshots the shutter box, then each card component from index 1 upward. The loop's only
     * exit is the IllegalArgumentException thrown for the first index past the last card.
     */
    @Override
    protected void harvestCameraSettings(RefString mesg_, Object[] params)
    {
        snapSettings(mesg_, params, flp_panexp);
        for (int j = 1;; ++j)
        {
            try
            {
                snapSettings(mesg_, params, card.getCardComponent(j));
            }
            catch (IllegalArgumentException argE)
            {
                break;
            }
        }
    }

    /**
     * Enables each widget from canEdit and the state's mode fields, so dependent controls follow
     * their selectors. After that, it switches the flip panels and lets the superclass handle its
     * own controls.
     */
    @Override
    protected void setMuiDisable(CameraState genericState)
    {
        HitachiKPF520WCLState state = (HitachiKPF520WCLState)genericState;
        boolean canEdit = isChannelOpenOrOffline();
        boolean live = isChannelOpen();
        // The temperature field is always inactive. Only its second argument, 3 or 0, changes with
        // the channel state.
        ni_temp.setActive(false, canEdit ? 3 : 0);
        dox_vd.setActive(canEdit, 0);
        dox_hd.setActive(canEdit, 0);
        ni_aoiTop.setActive(canEdit, 0);
        ni_aoiHeight.setActive(canEdit, 0);
        lst_sharpmode.setActive(canEdit, 0);
        lst_spotmode.setActive(canEdit, 0);
        lst_readout.setActive(canEdit, 0);
        lst_binning.setActive(canEdit, 0);
        lst_testpattern.setActive(canEdit, 0);
        lst_databit.setActive(canEdit, 0);
        ni_sharplevel.setActive(canEdit && state.sharpmode != 0, 0);
        ni_blacklevel.setActive(canEdit, 0);
        // The right gain and right black level are sent only in Manual balance mode (109, 'm'), so
        // they are editable only then.
        ni_blacklevel2.setActive(canEdit && state.balancemode == 109, 0);
        lst_outputSignal.setActive(canEdit, 0);
        lst_balancemode.setActive(canEdit, 0);
        // Noise cancel is editable only in One Trigger ('1') or Fix Shutter ('f') trigger mode.
        ni_noisecancel.setActive(canEdit && (state.trigMode == '1' || state.trigMode == 'f'), 0);
        ni_gain.setActive(canEdit, 0);
        ni_gain2.setActive(canEdit && state.balancemode == 109, 0);
        // The variable shutter value needs shutter mode 'v' and the preset list needs mode 'p'.
        // Both also require trigger mode 'f' or 'n', the same condition that gates the
        // shutter-mode control below.
        ni_shutter.setActive(canEdit && state.shutterMode == 'v' && (state.trigMode == 'f' || state.trigMode == 'n'), 0);
        lst_presetShutter.setActive(canEdit && state.shutterMode == 'p' && (state.trigMode == 'f' || state.trigMode == 'n'), 0);
        lst_gammamode.setActive(canEdit, 0);
        ni_gamma.setActive(canEdit && state.gammamode != 0, 0);
        if (lst_shutterMode != null)
        {
            lst_shutterMode.setActive(canEdit && (state.trigMode == 'f' || state.trigMode == 'n'), 0);
        }
        else
        {
            dox_shutterMode.setActive(canEdit && (state.trigMode == 'f' || state.trigMode == 'n'), 0);
        }
        lst_trigMode.setActive(canEdit, 0);
        lst_trigPolarity.setActive(canEdit && state.trigMode != 'n', 0);
        lst_trigSource.setActive(canEdit && state.trigMode != 'n', 0);
        on_knee.setActive(canEdit, 0);
        ni_kneePoint.setActive(canEdit && state.kneeOn != 0, 0);
        ni_kneeSlope.setActive(canEdit && state.kneeOn != 0, 0);
        try
        {
            // Shows the shutter box on every tab except Port. An exception from the card lookup
            // leaves the flip as it was.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        }
        catch (IllegalArgumentException iae) {}
        try
        {
            // Selects the shutter panel by mode character. A mode without a registered panel, such
            // as 'o', throws IllegalArgumentException, which is caught here.
            flp_exp.setFlip(state.shutterMode);
        }
        catch (IllegalArgumentException iae) {}
        super.setMuiDisable(state);
    }

    /**
     * Copies every widget's backing variable into the matching state field. Numeric inputs are
     * cast to RefInt or RefDbl to match how they were built, and the superclass runs last.
     */
    @Override
    protected void getMuiInput(CameraState genericState, Object obj)
    {
        HitachiKPF520WCLState state = (HitachiKPF520WCLState)genericState;
        state.gamma = ((RefInt)ni_gamma.getTheVar()).get();
        state.sharplevel = ((RefInt)ni_sharplevel.getTheVar()).get();
        state.blacklevel = ((RefInt)ni_blacklevel.getTheVar()).get();
        state.blacklevel2 = ((RefInt)ni_blacklevel2.getTheVar()).get();
        state.noisecancel = ((RefInt)ni_noisecancel.getTheVar()).get();
        state.gain = ((RefDbl)ni_gain.getTheVar()).get();
        state.gain2 = ((RefDbl)ni_gain2.getTheVar()).get();
        state.shutter = ((RefDbl)ni_shutter.getTheVar()).get();
        state.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
        state.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
        state.kneeSlope = ((RefInt)ni_kneeSlope.getTheVar()).get();
        state.kneePoint = ((RefInt)ni_kneePoint.getTheVar()).get();
        state.testpattern = lst_testpattern.getTheVar().get();
        state.databit = lst_databit.getTheVar().get();
        state.sharpmode = lst_sharpmode.getTheVar().get();
        state.spotmode = lst_spotmode.getTheVar().get();
        state.readout = lst_readout.getTheVar().get();
        state.binning = lst_binning.getTheVar().get();
        state.presetShutter = lst_presetShutter.getTheVar().get();
        state.gammamode = lst_gammamode.getTheVar().get();
        // Takes the shutter mode from whichever shutter-mode widget exists, matching the choice
        // made in the constructor layout.
        if (lst_shutterMode != null)
        {
            state.shutterMode = lst_shutterMode.getTheVar().get();
        }
        else
        {
            state.shutterMode = dox_shutterMode.getTheVar().get();
        }
        state.trigMode = lst_trigMode.getTheVar().get();
        state.trigSource = lst_trigSource.getTheVar().get();
        state.trigPolarity = lst_trigPolarity.getTheVar().get();
        state.outputSignal = lst_outputSignal.getTheVar().get();
        state.balancemode = lst_balancemode.getTheVar().get();
        state.vd = dox_vd.getTheVar().get();
        state.hd = dox_hd.getTheVar().get();
        state.kneeOn = on_knee.getTheVar().get();
        super.getMuiInput(state, obj);
    }

    /**
     * Reverse of getMuiInput: pushes each state field into its widget, including the read-only
     * temperature, and then calls the superclass.
     */
    @Override
    protected void setMuiInput(CameraState genericState)
    {
        HitachiKPF520WCLState state = (HitachiKPF520WCLState)genericState;
        ni_temp.updateVar(state.temp);
        ni_gamma.updateVar(state.gamma);
        ni_aoiTop.updateVar(state.aoiTop);
        ni_aoiHeight.updateVar(state.aoiHeight);
        ni_sharplevel.updateVar(state.sharplevel);
        ni_blacklevel.updateVar(state.blacklevel);
        ni_blacklevel2.updateVar(state.blacklevel2);
        ni_noisecancel.updateVar(state.noisecancel);
        lst_sharpmode.updateVar(state.sharpmode);
        lst_spotmode.updateVar(state.spotmode);
        lst_readout.updateVar(state.readout);
        lst_binning.updateVar(state.binning);
        lst_testpattern.updateVar(state.testpattern);
        lst_databit.updateVar(state.databit);
        ni_gain.updateVar(state.gain);
        ni_gain2.updateVar(state.gain2);
        ni_shutter.updateVar(state.shutter);
        lst_presetShutter.updateVar(state.presetShutter);
        lst_gammamode.updateVar(state.gammamode);
        if (lst_shutterMode != null)
        {
            lst_shutterMode.updateVar(state.shutterMode);
        }
        else
        {
            dox_shutterMode.updateVar(state.shutterMode);
        }
        lst_trigMode.updateVar(state.trigMode);
        lst_trigSource.updateVar(state.trigSource);
        lst_trigPolarity.updateVar(state.trigPolarity);
        lst_outputSignal.updateVar(state.outputSignal);
        lst_balancemode.updateVar(state.balancemode);
        dox_hd.updateVar(state.hd);
        dox_vd.updateVar(state.vd);
        ni_kneeSlope.updateVar(state.kneeSlope);
        ni_kneePoint.updateVar(state.kneePoint);
        on_knee.updateVar(state.kneeOn);
        super.setMuiInput(state);
    }

    /**
     * Keeps the AOI height a multiple of the binning factor and the window inside MAXHEIGHT. The
     * source widget decides whether height or top gives way: editing top shrinks height, while
     * editing height, VD or a null source moves top.
     */
    @Override
    protected void setStateConstraints(Object obj, CameraState genericState)
    {
        HitachiKPF520WCLState state = (HitachiKPF520WCLState)genericState;
        // The low byte of binning is the row factor, 1 for 257 and 2 for 258. It serves as both
        // the rounding step and the minimum height.
        int max = state.binning & 255;
        // Two passes are needed because shrinking the height in pass 0 can leave it off the
        // binning step. For example, with factor 2 and an odd MAXHEIGHT − aoiTop, pass 0 makes the
        // height odd and pass 1 rounds it down to even.
        for (int pass = 0; pass < 2; ++pass)
        {
            // Integer division rounds down to the step, with a floor of one step: with factor 2,
            // height 7 becomes 6 and height 1 becomes 2.
            state.aoiHeight = Math.max(max, state.aoiHeight / max * max);
            if (obj == ni_aoiTop && state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
            {
                state.aoiHeight = state.MAXHEIGHT - state.aoiTop;
            }
            if (obj == ni_aoiHeight || obj == null || obj == dox_vd)
            {
                if (state.aoiTop + state.aoiHeight > state.MAXHEIGHT)
                {
                    state.aoiTop = state.MAXHEIGHT - state.aoiHeight;
                }
            }
        }
        super.setStateConstraints(obj, state);
    }

    /**
     * Reads the temperature register and adds 12, so a raw reading of 28 becomes 40.0.
     */
    @Override
    protected void camDownloadID(CameraState genericState) throws SerialControlException
    {
        HitachiKPF520WCLState state = (HitachiKPF520WCLState)genericState;
        // Zeroing first means that if query throws, state.temp is left at 0.0 rather than at an
        // earlier reading.
        state.temp = 0.0;
        state.temp = (double) query(0x62, 1) + 12;
        super.camDownloadID(state);
    }

    /**
     * Sends command 69 with value 1 and logs a failure instead of throwing it, so the superclass
     * preset still runs. The superclass receives the held state field, not genericState.
     */
    @Override
    protected void camPreset(OutputStream ontoCamera, CameraState genericState, int which) throws SerialControlException
    {
        try
        {
            this.xmt(ontoCamera, 69, 1, 1);
        }
        catch (SerialControlException sCE)
        {
            MuiSystem.theErrorLog.post(this, sCE);
        }
        super.camPreset(ontoCamera, this.state, which);
    }

    @Override
    protected void camReset(boolean hard) throws SerialControlException
    {
        super.camReset(hard);
    }

/**
 * Sends one block of commands for each group of fields that differs from fromState. A null
 * fromState sends every block, which amounts to a full upload. Write command numbers match the
 * read numbers in camDownloadState, so each setting round-trips through the same register.
 */
@Override
protected int camUploadState(OutputStream ontoCamera, CameraState genericState, CameraState fromState)         throws SerialControlException
{
    int message;
    HitachiKPF520WCLState state = (HitachiKPF520WCLState)genericState;
    HitachiKPF520WCLState delta = (HitachiKPF520WCLState)fromState;
    message = 0;
    if (delta == null || state.blacklevel != delta.blacklevel)
    {
        xmt(ontoCamera, 0x17, 1, state.blacklevel);
    }
    // Sharp mode is sent first, and the level only while sharpening is enabled. A level change
    // alone therefore resends the mode as well.
    if (delta == null || state.sharplevel != delta.sharplevel || state.sharpmode != delta.sharpmode)
    {
        xmt(ontoCamera, 0x27, 1, state.sharpmode);
        if (state.sharpmode != 0)
        {
            xmt(ontoCamera, 0x28, 1, state.sharplevel);
        }
    }
    if (delta == null || state.noisecancel != delta.noisecancel)
    {
        xmt(ontoCamera, 0x63, 1, state.noisecancel);
    }
    if (delta == null || state.sharplevel != delta.sharplevel || state.testpattern != delta.testpattern)
    {
        xmt(ontoCamera, 0x50, 1, state.testpattern);
    }
    if (delta == null || state.gain != delta.gain)
    {
        // Converts dB to register steps of 0.035728968… dB and rounds. For example, 6.0 dB gives
        // 168.
        xmt(ontoCamera, 0xc, 2, IntX.round(state.gain / 0.035728968253968256D));
    }
    if (delta == null || state.databit != delta.databit)
    {
        xmt(ontoCamera, 0x14, 1, state.databit == 8 ? 0 : state.databit != 10 ? 2 : 1);
    }
    if (delta == null || state.outputSignal != delta.outputSignal)
    {
        // 'f' (102) becomes 1, 'v' (118) becomes 2 and anything else becomes 0.
        xmt(ontoCamera, 6, 1, state.outputSignal == 102 ? 1 : state.outputSignal != 118 ? 0 : 2);
    }
    if (delta == null || state.balancemode != delta.balancemode || state.blacklevel2 != delta.blacklevel2 || state.gain2 != delta.gain2)
    {
        // Balance mode 'm' is sent as 1, 'a' as 2 and anything else as 0. Right gain and black
        // level follow only in manual mode, as 0..64 and 0..255 respectively.
        xmt(ontoCamera, 0x46, 1, state.balancemode == 109 ? 1 : state.balancemode != 97 ? 0 : 2);
        if (state.balancemode == 109)
        {
            xmt(ontoCamera, 0x48, 1, IntX.round((state.gain2 + 1.1456D) / 0.0358D));
            xmt(ontoCamera, 0x4a, 1, state.blacklevel2 + 128);
        }
    }
    if (delta == null || state.shutterMode != delta.shutterMode || state.presetShutter != delta.presetShutter || state.shutter != delta.shutter)
    {
        // Command 8 carries 0 for shutter off, the preset code 1..8, or 255 for variable shutter.
        // Variable shutter also sends the time itself with command 17.
        if (state.shutterMode == 111)
        {
            xmt(ontoCamera, 8, 1, 0);
        }
        if (state.shutterMode == 112)
        {
            xmt(ontoCamera, 8, 1, state.presetShutter);
        }
        if (state.shutterMode == 118)
        {
            xmt(ontoCamera, 8, 1, 255);

            // exponent in the high byte, mantissa scaled to 0..255 in the low byte
            double shutter_us = state.shutter * 1000.0D;
            // For example, 16.7 becomes 16700; its base-10 log is 4.22, truncated to 4, so power
            // is 3. The mantissa is (16700 / 10^4 − 1) × 256 / 9 = 19.06, truncated to 19, so 3 <<
            // 8 | 19 = 787 is sent. Download turns 787 back into 10^4 × (1 + 19 × 9 / 256) / 1000
            // ≈ 16.68.
            int power = (int) MathX.log10(shutter_us) - 1;
            int mant = (int) ((shutter_us / Math.pow(10.0, power + 1) - 1.0D) * 256D / 9D);
            xmt(ontoCamera, 17, 2, power << 8 | mant);
        }
    }
    if (delta == null || state.trigMode != delta.trigMode || state.trigSource != delta.trigSource || state.trigPolarity != delta.trigPolarity)
    {
        xmt(ontoCamera, 15, 1, state.trigPolarity == 112 ? 0 : 1);
        xmt(ontoCamera, 5, 1, state.trigSource == 99 ? 0 : 1);
        // Normal 'n' (110) becomes 0, Fix Shutter 'f' (102) becomes 1, One Trigger '1' (49)
        // becomes 2, and any other code becomes 4. Polarity and source are sent before the mode.
        xmt(ontoCamera, 4, 1, state.trigMode == 110 ? 0 : state.trigMode != 102 ? state.trigMode != 49 ? 4 : 2 : 1);
    }
    if (delta == null || state.gamma != delta.gamma || state.gammamode != delta.gammamode)
    {
        // Gamma mode is sent first, and the level only when correction is on. This mirrors the
        // sharpness block.
        xmt(ontoCamera, 35, 1, state.gammamode);
        if (state.gammamode != 0)
        {
            xmt(ontoCamera, 36, 1, state.gamma);
        }
    }
    if (delta == null || state.hd != delta.hd || state.vd != delta.vd)
    {
        xmt(ontoCamera, 22, 1, state.hd);
        xmt(ontoCamera, 21, 1, state.vd);
    }
    if (delta == null || state.readout != delta.readout)
    {
        xmt(ontoCamera, 24, 1, state.readout == 114 ? 0 : 1);
    }
    if (delta == null || state.binning != delta.binning)
    {
        // Sends the row factor minus 1, so 257 becomes 0 and 258 becomes 1.
        xmt(ontoCamera, 19, 1, (state.binning & 255) - 1);
    }
    if (delta == null || state.spotmode != delta.spotmode)
    {
        xmt(ontoCamera, 75, 1, state.spotmode);
    }
    if (delta == null || state.aoiTop != delta.aoiTop || state.aoiHeight != delta.aoiHeight)
    {
        // A full-height window turns the AOI off with command 30 = 0. Otherwise the AOI is enabled
        // and top and height are each sent plus 1: top 0 with height 240 is sent as 1 and 241.
        if (state.aoiHeight == state.MAXHEIGHT)
        {
            xmt(ontoCamera, 30, 1, 0);
        }
        else
        {
            xmt(ontoCamera, 30, 1, 1);
            xmt(ontoCamera, 31, 2, state.aoiTop + 1);
            xmt(ontoCamera, 32, 2, state.aoiHeight + 1);
        }
    }
    if (delta == null || state.kneeOn != delta.kneeOn || state.kneeSlope != delta.kneeSlope || state.kneePoint != delta.kneePoint)
    {
        xmt(ontoCamera, 66, 1, state.kneeOn);
        xmt(ontoCamera, 67, 1, state.kneePoint);
        xmt(ontoCamera, 68, 1, state.kneeSlope);
    }
    // The superclass uploads its own settings, and its result becomes this method's return value.
    message = super.camUploadState(ontoCamera, state, delta);
    return message;
}

/**
 * Queries each register and converts it back into state units and character codes. Switches
 * without a default leave a field unchanged when the camera reports a code they do not list. A
 * query failure throws and stops the download partway.
 */
@Override
protected void camDownloadState(CameraState state)         throws SerialControlException
{
    HitachiKPF520WCLState cameraState = (HitachiKPF520WCLState)state;
    cameraState.blacklevel = query(23, 1);
    cameraState.sharpmode = query(39, 1);
    cameraState.sharplevel = query(40, 1);
    // Raw register steps times 0.035728968… dB. For example, raw 168 gives 6.0 dB.
    cameraState.gain = (double)query(12, 2) * 0.035728968253968256D;
    switch(query(20, 1))
    {
        case 0:
            cameraState.databit = 8;
            break;
        case 1:
            cameraState.databit = 10;
            break;
        case 2:
            cameraState.databit = 12;
            break;
    }
    switch(query(6, 1))
    {
        case 0:
            cameraState.outputSignal = 0;
            break;
        case 1:
            cameraState.outputSignal = 102;
            break;
        case 2:
            cameraState.outputSignal = 118;
            break;
    }
    switch(query(70, 1))
    {
        case 0:
            cameraState.balancemode = 0;
            break;
        case 1:
            cameraState.balancemode = 109;
            break;
        case 2:
            cameraState.balancemode = 97;
            break;
    }
    cameraState.gain2 = (double)query(72, 1) * 0.0358D - 1.1456D;
    cameraState.blacklevel2 = query(74, 1) - 128;
    // Command 8 decides the shutter mode: 0 means off, 255 means variable (whose time is then read
    // from command 17), and any other value is kept as the preset code.
    int shutctl = query(8, 1);
    if(shutctl == 0)
    {
        cameraState.shutterMode = 111;
    } else
    if(shutctl == 255)
    {
        cameraState.shutterMode = 118;
        int shutter_c = query(17, 2);
        // The high byte is the exponent and the low byte the mantissa: 10^(exponent + 1) × (1 +
        // mantissa × 9 / 256) / 1000, the inverse of the upload encoding.
        cameraState.shutter = MathX.pow10((shutter_c >> 8) + 1) * (1.0D + (double)(shutter_c & 255) * 9D / 256D) / 1000D;
    } else
    {
        cameraState.shutterMode = 112;
        cameraState.presetShutter = shutctl;
    }
    switch(query(15, 1))
    {
        case 0:
            cameraState.trigPolarity = 112;
            break;
        case 1:
            cameraState.trigPolarity = 110;
            break;
    }
    switch(query(5, 1))
    {
        case 0:
            cameraState.trigSource = 99;
            break;
        case 1:
            cameraState.trigSource = 112;
            break;
    }
    switch(query(4, 1))
    {
        case 0:
            cameraState.trigMode = 110;
            break;
        case 1:
            cameraState.trigMode = 102;
            break;
        case 2:
            cameraState.trigMode = 49;
            break;
        case 4:
            cameraState.trigMode = 118;
            break;
    }
    cameraState.gammamode = query(35, 1);
    cameraState.gamma = query(36, 1);
    cameraState.hd = query(22, 1);
    cameraState.vd = query(21, 1);
    switch(query(24, 1))
    {
        case 0:
            cameraState.readout = 114;
            break;
        case 1:
            cameraState.readout = 99;
            break;
    }
    // Addition binds tighter than |, so raw 1 becomes 2 | 256 = 258, the 1 × 2 binning item.
    cameraState.binning = query(19, 1) + 1 | 256;
    cameraState.spotmode = query(75, 1);
    // With the AOI off, the height is set to full and aoiTop keeps its previous value. Otherwise
    // both values are read as 1-based and shifted down, with a raw 0 clamped to 0.
    if(query(30, 1) == 0)
    {
        cameraState.aoiHeight = cameraState.MAXHEIGHT;
    } else
    {
        cameraState.aoiTop = Math.max(0, query(31, 2) - 1);
        cameraState.aoiHeight = Math.max(0, query(32, 2) - 1);
    }
    cameraState.kneeOn = query(66, 1);
    cameraState.kneePoint = query(67, 1);
    cameraState.kneeSlope = query(68, 1);
    super.camDownloadState(cameraState);
}

/**
 * Wraps xmt1 with retries. Only live writes (a null ontoCamera) are retried, up to state.retries
 * extra attempts, so retries = 2 allows three tries. When retries run out or the command went to a
 * stream, codes at or below -15 (bad response, no response, I/O) are thrown. Higher codes, such as
 * -8 for NAK, are logged, and that command is skipped.
 */
private void xmt(OutputStream ontoCamera, int cmd, int size, int value)     throws SerialControlException
{
    int repeats = state.retries;
retry: 
    do
    {
        try
        {
            xmt1(ontoCamera, cmd, size, value);
            break retry;
        }
        catch(SerialControlException sCE)
        {
            if(ontoCamera != null || repeats <= 0)
            {
                if(sCE.code <= -15)
                {
                    throw sCE;
                }
                MuiSystem.theErrorLog.post(this, sCE);
                break;
            }
            repeats--;
        }
    } while (true);
}

/**
 * Sends an ENQ byte, then an 18-byte frame: STX, six fixed header bytes, the command as two
 * uppercase hex digits at bytes 7..8, and the parameter as hex digits from byte 9 padded to byte
 * 14. ETX sits at byte 15 and a two-digit checksum at bytes 16..17. For example, command 0x17 with
 * value 200 (0xC8) puts digits 1,7 at bytes 7..8 and C,8 at bytes 9..10.
 */
private void xmt1(OutputStream ontoCamera, int cmd, int cmdsize,         int paramval)         throws SerialControlException
{
    byte sendit[] = new byte[1];
    sendit[0] = 5; //ENQ
    // In live mode this ENQ is a separate exchange: xmt2 must receive an ACK for it before the
    // frame goes out, and any error here aborts the command.
    xmt2(ontoCamera, sendit);
    byte mesg[] = new byte[18]; 
    mesg[0] = STX;
    mesg[1] = 48;
    mesg[2] = 49;
    mesg[3] = 70;
    mesg[4] = 70;
    mesg[5] = 48;
    mesg[6] = 49;
    mesg[7] = (byte)IntX.toUpperCaseHex(cmd >> 4);
    mesg[8] = (byte)IntX.toUpperCaseHex(cmd >> 0);
    mesg[14] = 48;
    mesg[13] = 48;
    mesg[12] = 48;
    mesg[11] = 48;
    mesg[10] = 48;
    mesg[9] = 48;
    // A one-byte parameter uses two digits and a two-byte parameter uses four, most significant
    // first. Any other size leaves the parameter field as padding.
    if(cmdsize == 1)
    {
        mesg[9] = (byte)IntX.toUpperCaseHex(paramval >> 4);
        mesg[10] = (byte)IntX.toUpperCaseHex(paramval >> 0);
    }
    if(cmdsize == 2)
    {
        mesg[9] = (byte)IntX.toUpperCaseHex(paramval >> 12);
        mesg[10] = (byte)IntX.toUpperCaseHex(paramval >> 8);
        mesg[11] = (byte)IntX.toUpperCaseHex(paramval >> 4);
        mesg[12] = (byte)IntX.toUpperCaseHex(paramval >> 0);
    }
    mesg[15] = ETX;
    // checksum: 255 minus the sum of the first 16 bytes
    int checksum = 255;
 
    for(int i = 0; i < 16; i++)
    {
    checksum -= mesg[i];
}

// The checksum is written as two hex digits, most significant nibble first, at bytes 16..17.
mesg[16] = (byte)IntX.toUpperCaseHex(checksum >> 4);
        mesg[17] = (byte)IntX.toUpperCaseHex(checksum >> 0);
        xmt2(ontoCamera, mesg);
    }

/**
 * With a stream, only writes the bytes and turns an IOException into code -22. Live, it clears the
 * receive queue, sends, and polls until data arrives or state.timeout ms pass. It sleeps 10 ms per
 * poll for the first 100 ms and 25 ms after. The reply must be exactly one byte: NAK gives -8 and
 * anything other than ACK gives -15.
 */
private void xmt2(OutputStream ontoCamera, byte mesg[])
        throws SerialControlException
    {
        byte response[];
        if(ontoCamera != null)
        {
            try
            {
                ontoCamera.write(mesg);
            }
            catch(IOException e)
            {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
            }
        } else
        {
            rs232.rcvPollAndQueue();
            // Clearing stale input before sending ensures the first queued element afterwards is
            // the reply to this message.
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(mesg);
            logXmt(mesg);
            long moment = System.currentTimeMillis();
            while(moment + state.timeout > System.currentTimeMillis())
            {
                rs232.rcvPollAndQueue();
                rs232.rcvMergeElements();
                if(rs232.rcvHasData() > 0)
                    break;
                rs232.sleep(System.currentTimeMillis() - moment >= 100L ? 25 : 10);
                if(pan_status != null)
                    pan_status.tickle();
            }

            rs232.rcvMergeElements();
            // No data before the timeout gives code -20, which xmt rethrows once retries run out.
            if(rs232.rcvQueueSize() == 0)
                throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, mesg));
            response = rs232.rcvQueueElementAt(0);
            logRcv(response);
            rs232.rcvQueueRemoveElementAt(0);
            if(response.length != 1)
                throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, mesg, response));
            if (response[0] == NAK)
                throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, mesg, response));
            if(response[0] != '\006')
                throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, mesg, response));
        }
    }

    /**
     * Reads one register. It always talks to the live port, even when uploads go to a stream. It
     * sends ENQ, then a read frame whose header differs from xmt1's, with an empty parameter
     * field. The reply is ACK, STX, four hex digits and ETX at byte 8, at least 11 bytes, and it
     * is acknowledged with ACK.
     */
    private int query(int which, int size)
        throws SerialControlException
    {
        int substitute = 0;

        byte sendit[] = new byte[1];
        sendit[0] = 5; //ENQ
        xmt2(null, sendit);

        byte mesg[] = new byte[18];
        mesg[0] = STX;
        mesg[1] = 48;
        mesg[2] = 48;
        mesg[3] = 70;
        mesg[4] = 70;
        mesg[5] = 56;
        mesg[6] = 49;
        // Register numbers are masked to one nibble per digit, so only the low 8 bits of which are
        // sent.
        mesg[7] = (byte)IntX.toUpperCaseHex(which >> 4 & 0xf);
        mesg[8] = (byte)IntX.toUpperCaseHex(which >> 0 & 0xf);
        mesg[9] = 48;
        mesg[10] = 48;
        mesg[11] = 48;
        mesg[12] = 48;
        mesg[13] = 48;
        mesg[14] = 48;
        mesg[15] = ETX;

        int checksum = 255;
        for(int i = 0; i < 16; i++)
        {
            checksum -= mesg[i];
        }

        mesg[16] = (byte)IntX.toUpperCaseHex(checksum >> 4);
        mesg[17] = (byte)IntX.toUpperCaseHex(checksum >> 0);
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(mesg);
        logXmt(mesg);
        long moment = System.currentTimeMillis();
        while(moment + state.timeout > System.currentTimeMillis())
        {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            // Waits for 11 buffered bytes, the shortest reply the checks below accept, or for the
            // timeout.
            if(rs232.rcvHasData() >= 11)
                break;
            rs232.sleep(System.currentTimeMillis() - moment >= 100L ? 25 : 10);
            if(pan_status != null)
            {
                pan_status.tickle();
            }
        }
        rs232.rcvMergeElements();
        if(rs232.rcvQueueSize() == 0)
        {
            throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, Integer.toString(which, 16)));
        }
        byte response[] = rs232.rcvQueueElementAt(0);
        logRcv(response);
        // A NAK reply longer than one byte gives code -8. A lone NAK byte is shorter than 11
        // bytes, so it fails the format check below with -15 instead.
        if(response.length > 1 && (response[0] == NAK) )
        {
            throw new SerialControlException(-8, errorMessage(SerialControlException.mesgNackBadUse, mesg, response));
        }
        if(response.length < 11 || response[0] != 6 || response[1] != 2 || (response[8] != ETX) )
        {
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, mesg, response));
        }
        byte reply[] = 
        {
            6
        };
        // Acknowledges the data reply. The 50 ms pause gives the camera time before the next
        // request.
        rs232.xmt(reply);
        logXmt(reply);
        rs232.sleep(50);
        // Bytes 2..5 of the reply are four hex digits. Character.digit returns -1 for a non-hex
        // byte, which the check below rejects.
        int sub[] = {
            Character.digit((char)(response[2] & 255), 16),
            Character.digit((char)(response[3] & 255), 16),
            Character.digit((char)(response[4] & 255), 16),
            Character.digit((char)(response[5] & 255), 16)
        };
        if(sub[0] < 0 || sub[1] < 0 || sub[2] < 0 || sub[3] < 0)
        {
            throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, mesg, response));
        }
        // Size 1 uses only the first two digits and size 2 uses all four. For example, digits
        // 0,1,F,4 give 0x01 = 1 or 0x01F4 = 500. Any other size returns 0.
        if(size == 1)
        {
            substitute = sub[1] << 0 | sub[0] << 4;
        } else
        if(size == 2)
        {
            substitute = sub[3] << 0 | sub[2] << 4 | sub[1] << 8 | sub[0] << 12;
        }
        return substitute;
    }

/**
 * Splits a length-prefixed stream and sends each packet live through xmt2, which requires a
 * one-byte ACK for each. For example, bytes {1, x, 3, a, b, c} become packets [x] and [a, b, c].
 */
@Override
protected boolean camUploadDataStream(byte datastream[])
        throws SerialControlException
    {
        int i = 0; int packetSize;
        for(; i < datastream.length; i = i + 1 + packetSize)
        {
            packetSize = datastream[i + 0] & 255;
            // A final packet whose length byte runs past the end is dropped rather than sent
            // partly. The method returns true whether or not this happens.
            if(i + 1 + packetSize > datastream.length)
            {
                break;
            }
            byte packet[] = new byte[packetSize];
            System.arraycopy(datastream, i + 1, packet, 0, packet.length);
            xmt2(null, packet);
        }
        return true;
    }

    public void muiAction(Object source, Object arg1, Object arg2)
    {
        // Switching tabs only refreshes the enable states, which also shows or hides the shutter
        // box. Any other source is read into state when it is an input and then passed to the
        // superclass handler.
        if(source == card)
        {
            setMuiDisable(state);
        } else
        {
            if(source instanceof MuiInput)
            {
                getMuiInput(source);
            }
            super.muiAction1(source, arg1);
        }
    }

    /**
     * Does nothing when the given state equals the held one. Otherwise it calls copy(superstate,
     * state) and hands the held state to setCameraState.
     */
    public void setState(HitachiKPF520WCLState superstate)
    {
        if(!state.equals(superstate))
        {
            superstate.copy(superstate, state);
            super.setCameraState(state);
        }
    }

    /**
     * Returns a clone rather than the held state object itself.
     */
    public HitachiKPF520WCLState getState()
    {
        return (HitachiKPF520WCLState)state.clone();
    }
}
