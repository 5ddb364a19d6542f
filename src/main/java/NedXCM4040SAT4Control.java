import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

class NedXCM4040SAT4Control extends CameraControlRS232 {
    MuiCard card;
    MuiFlip flp_panexp, flp_panoffs;
    MuiTextInput txt_type, txt_ver, txt_serial, txt_sensor, txt_checkcode;
    MuiNumInput ni_analogGain, ni_digitalGain, ni_digitalOffset8, ni_digitalOffset10, ni_correctionLevel;
    MuiListInput lst_testPattern;
    MuiListInput lst_outputLog;
    MuiListInput lst_outputBits;
    MuiListInput lst_scanDirection;
    MuiListInput lst_exposureMode;
    MuiListInput lst_correctionMode;
    MuiNumInput ni_exposure, ni_lineperiod;
    MuiOnInput on_useLineperiod;

    String cameraModel;
    SerialControl rs232;
    final byte EOT = (byte)4;        // End of Transmission (Ctrl-D)
    final byte RST = 0x3e;

    double[] analogGain4040List = {
        1, 1.13, 1.28, 1.44, 1.63, 1.84, 2.08, 2.29, 2.59, 2.92, 3.31, 3.74, 4.23, 4.74, 5.4, 6.1, 6.89, 7.78, 8.79, 9.93, 11.22
    };

    double[] analogGainList = analogGain4040List;

    public NedXCM4040SAT4Control(MuiInputee ui, NedXCM4040SAT4State settings, SerialControlParms rs232parm, String model, String nedclass, SerialControl rs232, String devicename, int flags) {
        super(ui, settings, model, rs232parm, 14527, "", rs232);
        cameraModel = nedclass;
        this.rs232 = rs232;
        rs232parm.baud=9600; rs232parm.bits=8; rs232parm.parity=110; rs232parm.stopbits=10; rs232parm.flow=0;
        pck_rs232parm.setParms(rs232parm);
        settings.fixForModel(cameraModel);

        MoiFrases mui = new MoiFrases(getClass());
        String seemanual ="See the NED camera's manual for more information.";
        String tippick = "Adjustment of the camera's operating mode.";
        String tiptext = "Status, as reported by the camera.";
        String tipread = "Identification, as reported by the camera.";

        txt_type = new MuiTextInput(this, mui, "Type", new RefStringVar(settings.type), MuiStyle.intWidth, false, 3);
        txt_ver = new MuiTextInput(this, mui, "Version", new RefStringVar(settings.ver), MuiStyle.intWidth, false, 3);
        txt_serial = new MuiTextInput(this, mui, "Serial", new RefStringVar(settings.serial), MuiStyle.intWidth, false, 3);
        txt_sensor = new MuiTextInput(this, mui, "Sensor", new RefStringVar(settings.sensor), MuiStyle.intWidth, false, 3);
        txt_checkcode = new MuiTextInput(this, mui, "Check Code", new RefStringVar(settings.checkcode), MuiStyle.intWidth, false, 3);
        txt_type.setTip(mui, tipread+"  "+seemanual);
        txt_ver.setTip(mui, tipread+"  "+seemanual);
        txt_serial.setTip(mui, tipread+"  "+seemanual);
        txt_sensor.setTip(mui, tipread+"  "+seemanual);
        txt_checkcode.setTip(mui, tipread+"  "+seemanual);

            ni_digitalGain = new MuiNumInput(this, mui, "Digital Gain", (String)null, new RefDblVar(settings.digitalGain),
                new MoiConstraintDbl(1, 1023./512), new MoiStrDbl(102, 2, MuiStyle.intWidth), new MoiIncDecDbl(0.1), MuiStyle.intWidth, -732889088);
            ni_digitalGain.setTip(mui, tippick+"  "+seemanual);
            ni_digitalGain.setUnits(mui, "x");

            ni_analogGain = new MuiNumInput(this, mui, "Analog Gain", (String)null, new RefDblVar(settings.analogGain),
                new MoiConstraintDbl(analogGainList[0], analogGainList[analogGainList.length-1]), new MoiStrDbl(102, 2, MuiStyle.intWidth),
                new MoiIncDecDblList(analogGainList), MuiStyle.intWidth, -732889088);
            ni_analogGain.setTip(mui, tippick+"  "+seemanual);
            ni_analogGain.setUnits(mui, "x");

            ni_digitalOffset8 = new MuiNumInput(this, mui, "Digital Offset", "Digital Offset, 8 Bit", new RefIntVar(settings.digitalOffset8),
                new MoiConstraintLong(-15, 15), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
            ni_digitalOffset8.setTip(mui, tippick+"  "+seemanual);

            ni_digitalOffset10 = new MuiNumInput(this, mui, "Digital Offset", "Digital Offset, 10 Bit", new RefIntVar(settings.digitalOffset10),
                new MoiConstraintLong(-60, 60), new MoiStrLong(10), new MoiIncDecLong(4), MuiStyle.intWidth, -732889088);
            ni_digitalOffset10.setTip(mui, tippick+"  "+seemanual);

            lst_testPattern = new MuiListInput(this, new RefIntVar(settings.testPattern), mui, "Test Pattern", MuiStyle.intWidth, true, 0);
            lst_testPattern.addItem(mui, "Disabled", 0); lst_testPattern.addItem(mui, "Enabled", 1); lst_testPattern.fixVar();
            lst_testPattern.setTip(mui, tippick+"  "+seemanual);

            lst_scanDirection = new MuiListInput(this, new RefIntVar(settings.scanDirection), mui, "Scan Direction", MuiStyle.intWidth, true, 0);
            lst_scanDirection.addItem(mui, "Forward", 0); lst_scanDirection.addItem(mui, "Reversed", 1); lst_scanDirection.fixVar();
            lst_scanDirection.setTip(mui, tippick+"  "+seemanual);

            lst_outputBits = new MuiListInput(this, new RefIntVar(settings.outputBits), mui, "Output Bits", MuiStyle.intWidth, true, 0);
            lst_outputBits.addItem(mui, "8 bits", 8); lst_outputBits.addItem(mui, "10 bits", 10); lst_outputBits.fixVar();
            lst_outputBits.setTip(mui, tippick+"  "+seemanual);

            lst_outputLog = new MuiListInput(this, new RefIntVar(settings.outputLog), mui, "Output Linearity", MuiStyle.intWidth, true, 0);
            lst_outputLog.addItem(mui, "Linear", 0); lst_outputLog.addItem(mui, "Log", 1); lst_outputLog.fixVar();
            lst_outputLog.setTip(mui, tippick+"  "+seemanual);

            lst_exposureMode = new MuiListInput(this, new RefIntVar(settings.exposureMode), mui, "Exposure Mode", MuiStyle.intWidth, true, 0);
            lst_exposureMode.addItem(mui, "Free Run", 102);
            lst_exposureMode.addItem(mui, "Ext. Edge", IntX.CC(120, 101));
            lst_exposureMode.addItem(mui, "Ext. Level", IntX.CC(120, 108));
            lst_exposureMode.fixVar();
            lst_exposureMode.setTip(mui, tippick+"  "+seemanual);

            ni_exposure = new MuiNumInput(this, mui, "Exposure", (String) null, new RefDblVar(settings.exposure),
                new MoiConstraintDblTime(Math.max(settings.MINEXPOSURE, period(settings, 0x3d, 0)), Math.min(settings.MAXEXPOSURE, period(settings, 0x3ff, 11))), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
            ni_exposure.setTip(mui, tippick+"  "+seemanual);

            ni_lineperiod = new MuiNumInput(this, mui, "Line Period", (String) null, new RefDblVar(settings.lineperiod),
                new MoiConstraintDblTime(Math.max(settings.MINLINEPERIOD, Math.max(settings.MINEXPOSURE, period(settings, 0x3d, 0))), period(settings, 0x3ff, 11) + period(settings, 50, 11)), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1), MuiStyle.intWidth, -732889088);
            ni_lineperiod.setTip(mui, tippick+"  "+seemanual);

            lst_correctionMode = new MuiListInput(this, new RefIntVar(settings.correctionMode), mui, "Correction Mode", "Pixel Correction Mode", MuiStyle.intWidth, true, 0);
            lst_correctionMode.addItem(mui, "Disabled", 0); lst_correctionMode.addItem(mui, "Factory Correction", 1); lst_correctionMode.addItem(mui, "User Correction", 2); lst_correctionMode.fixVar();
            lst_correctionMode.setTip(mui, tippick+"  "+seemanual);

            ni_correctionLevel = new MuiNumInput(this, mui, "Correction Level", (String)null, new RefIntVar(settings.correctionLevel), 
                new MoiConstraintLong(0, 1023), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
            ni_correctionLevel.setTip(mui, tippick+"  "+seemanual);

            btn_camCommand[0] = new CamCommandButton(0, this, mui, "Extract Pixel Correction", 0, 0x8040);
            btn_camCommand[0].setTip(mui, tippick+"  "+seemanual);
            btn_camPresets[0] = new CamPresetsButton(0, this, mui, "Load Factory Settings");
            btn_camPresets[0].setTip(mui, tippick+"  "+seemanual);

            btn_saveEeprom[0] = new CamSaveEepromButton(0, this, mui, "Save Setup Data", 0, 64);
            btn_loadEeprom[0] = new CamLoadEepromButton(0, this, mui, "Load Setup Data", 0, 64);
            btn_loadEeprom[0].setTip(mui, tippick+"  "+seemanual);
            btn_saveEeprom[0].setTip(mui,  tippick+"  "+seemanual);
            on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1, mui, "Unlock Saves", true, true, 48);
            on_saveEepromEnable.setTip(mui, "A write-protect for the Save Power-up Settings button, preventing unintentional modification of previously saved settings.");

            on_useLineperiod = new MuiOnInput(this, new RefIntVar(settings.useLineperiod), -1, 1, mui, "Use", "Use Line Period", true, true, 48);
            on_useLineperiod.setTip(mui, "If not selected, the Line Period is set to the minimum value for the current Exposure.");

        getMuiInput(settings, null);
        setStateConstraints(null, settings);
        MuiPanel panport = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
            AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
            AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging);
            AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_timeout);
            AwtX.gridBagAdd(panport, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

        MuiPanel pansensor = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pansensor, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_digitalGain);
            AwtX.gridBagAdd(pansensor, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalGain.getScrollPot(), new Insets(0,0,0,0));
            AwtX.gridBagAdd(pansensor, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_analogGain);
            AwtX.gridBagAdd(pansensor, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_analogGain.getScrollPot(), new Insets(0,0,0,0));
        MuiPanel pan8b = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan8b, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_digitalOffset8);
            AwtX.gridBagAdd(pan8b, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalOffset8.getScrollPot(), new Insets(0,0,0,0));

        MuiPanel pan10b = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pan10b, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_digitalOffset10);
            AwtX.gridBagAdd(pan10b, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_digitalOffset10.getScrollPot(), new Insets(0,0,0,0));
        flp_panoffs = new MuiFlip();
            flp_panoffs.addFlip(8, pan8b); flp_panoffs.addFlip(10, pan10b);
        AwtX.gridBagAdd(pansensor, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_panoffs);

        MuiPanel panpick = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panpick, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_exposureMode);
            AwtX.gridBagAdd(panpick, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_outputBits);
            AwtX.gridBagAdd(panpick, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_outputLog);
            AwtX.gridBagAdd(panpick, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_scanDirection);

        MuiPanel panproc = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_testPattern);
            AwtX.gridBagAdd(panproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_correctionMode, MuiStyle.getScaledVerticalInsets(50));
            AwtX.gridBagAdd(panproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_correctionLevel);
            AwtX.gridBagAdd(panproc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_camCommand[0], MuiStyle.getScaledVerticalInsets(50));

        MuiPanel panexp = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panexp, 1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, on_useLineperiod);
            AwtX.gridBagAdd(panexp, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_lineperiod);
            AwtX.gridBagAdd(panexp, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, ni_exposure);
            AwtX.gridBagAdd(panexp, 0, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot(), new Insets(0,0,0,0));

        MuiPanel panread = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panread, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_type);
            AwtX.gridBagAdd(panread, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_ver);
            AwtX.gridBagAdd(panread, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_serial);
            AwtX.gridBagAdd(panread, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_sensor);
            AwtX.gridBagAdd(panread, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_checkcode);

        MuiPanel panpower = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panpower, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_loadEeprom[0]);
            AwtX.gridBagAdd(panpower, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_saveEeprom[0]);
            AwtX.gridBagAdd(panpower, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);
            AwtX.gridBagAdd(panpower, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets());

        card = new MuiCard(this, 589824);
        card.addCard(mui, "Port", "CamPort", panport, "Communication");
        card.addCard(mui, "Gain", "CamGain", pansensor, "Gain & Offset");
        card.addCard(mui, "Mode", "CamMode", panpick, "Timing & Data");
        card.addCard(mui, "Proc", "CamProc", panproc, "Processing");
        card.addCard(mui, "EEPROM", "CamEEPROM", panpower, "EEPROM");
        card.addCard(mui, "Info", "CamInfo", panread, "Info");

        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(mui, "Exposure & Rate", panexp, 3407872, 0.5));

        // Custom panel layout
        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));

        if ((flags & NOSHOWANDTELL) == 0) showAndTell();
    }

    public void showAndTell() {
        setMuiDisable(state);
        rs232open(true);
        try {
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) { card.setCard("Gain"); flp_panexp.setFlip(true); }
        } catch (IllegalArgumentException ex) {}
    }

    protected void harvestCameraSettings(RefString out, Object[] params) {
        Component[] ignoreComps = new Component[] { on_saveEepromEnable };
        snapSettings(out, params, flp_panexp, ignoreComps);
        try { for (int i=1; ; i++) snapSettings(out, params, card.getCardComponent(i), ignoreComps); }
        catch (IllegalArgumentException ex) { return; }
    }

    protected int camCommand(OutputStream rs232, CameraState statetmp, int command) throws SerialControlException {
        switch (command) {
            case 0: send(rs232, "wht", Integer.MIN_VALUE, Integer.MIN_VALUE, 10000); break;
        }
        return 0;
    }

    protected void camPreset(OutputStream rs232, CameraState statetmp, int switchval) throws SerialControlException {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State)statetmp;
        send(rs232, "rst", Integer.MIN_VALUE, Integer.MIN_VALUE, 5000);
        super.camPreset(rs232, state, switchval);
    }

    protected int camEeprom(OutputStream rs232, CameraState statetmp, int rom, int addr) throws SerialControlException {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State)statetmp;
        if (rom == 108) send(rs232, "rfd", Integer.MIN_VALUE, Integer.MIN_VALUE, 5000);
        if (rom == 115) send(rs232, "sav", Integer.MIN_VALUE, Integer.MIN_VALUE, 5000);
        super.camEeprom(rs232, state, rom, addr);
        return 0;
    }

    protected void setMuiDisable(CameraState statetmp) {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State)statetmp;
        boolean open = isChannelOpenOrOffline();
        isChannelOpen();

        txt_type.setActive(false, open ? 3 : 0);
        txt_ver.setActive(false, open ? 3 : 0);
        txt_serial.setActive(false, open ? 3 : 0);
        txt_sensor.setActive(false, open ? 3 : 0);
        txt_checkcode.setActive(false, open ? 3 : 0);

        ni_digitalGain.setActive(open, 0);
        ni_digitalOffset8.setActive(open, 0);
        ni_digitalOffset10.setActive(open, 0);
        ni_correctionLevel.setActive(open && state.correctionMode != 0, 0);
        ni_analogGain.setActive(open, 0);
        ni_exposure.setActive(open, 0);
        ni_lineperiod.setActive(open && state.useLineperiod == 1, 0);
        lst_testPattern.setActive(open, 0);
        lst_outputLog.setActive(open, 0);
        lst_outputBits.setActive(open, 0);
        lst_scanDirection.setActive(open, 0);
        lst_exposureMode.setActive(open, 0);
        lst_correctionMode.setActive(open, 0);
        btn_camCommand[0].setActive(open, 0);
        on_useLineperiod.setActive(open, 0);

        try { flp_panexp.setFlip(! card.getCurrentCardName().equals("Port")); }
        catch (IllegalArgumentException ex) {}
        try { flp_panoffs.setFlip(state.outputBits); }
        catch (IllegalArgumentException ex) {}
        super.setMuiDisable(state);
    }

    protected void getMuiInput(CameraState statetmp, Object source) {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State) statetmp;
        state.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
        state.lineperiod = ((RefDbl)ni_lineperiod.getTheVar()).get();
        state.digitalGain = ((RefDbl)ni_digitalGain.getTheVar()).get();
        state.analogGain = ((RefDbl)ni_analogGain.getTheVar()).get();
        state.correctionLevel = ((RefInt)ni_correctionLevel.getTheVar()).get();

        state.testPattern = lst_testPattern.getTheVar().get();
        state.outputLog = lst_outputLog.getTheVar().get();
        state.outputBits = lst_outputBits.getTheVar().get();
        state.scanDirection = lst_scanDirection.getTheVar().get();
        state.exposureMode = lst_exposureMode.getTheVar().get();
        state.correctionMode = lst_correctionMode.getTheVar().get();
        state.useLineperiod = on_useLineperiod.getTheVar().get();

        state.digitalOffset8 = ((RefInt)ni_digitalOffset8.getTheVar()).get();
        state.digitalOffset10 = ((RefInt)ni_digitalOffset10.getTheVar()).get();
        super.getMuiInput(statetmp, source);
    }

    protected void setMuiInput(CameraState statetmp) {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State)statetmp;
        txt_type.updateVar(state.type);
        txt_ver.updateVar(state.ver);
        txt_serial.updateVar(state.serial);
        txt_sensor.updateVar(state.sensor);
        txt_checkcode.updateVar(state.checkcode);
        ni_digitalGain.updateVar(state.digitalGain);
        ni_correctionLevel.updateVar(state.correctionLevel);
        ni_analogGain.updateVar(state.analogGain);
        ni_exposure.updateVar(state.exposure);
        ni_lineperiod.updateVar(state.lineperiod);
        lst_testPattern.updateVar(state.testPattern);
        lst_outputLog.updateVar(state.outputLog);
        lst_outputBits.updateVar(state.outputBits);
        lst_scanDirection.updateVar(state.scanDirection);
        lst_exposureMode.updateVar(state.exposureMode);
        lst_correctionMode.updateVar(state.correctionMode);
        ni_digitalOffset8.updateVar(state.digitalOffset8);
        ni_digitalOffset10.updateVar(state.digitalOffset10);
        on_useLineperiod.updateVar(state.useLineperiod);
        super.setMuiInput(statetmp);
    }

    protected void setStateConstraints(Object source, CameraState statetmp) {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State)statetmp;
        if (state.outputBits == 10) state.digitalOffset8 = state.digitalOffset10 / 4; else state.digitalOffset10 = state.digitalOffset8 * 4;

        if (state.useLineperiod == 0) // use exposure only
            state.lineperiod = state.exposure;
        else if (state.exposure > state.lineperiod) { // use both line period and exposure
            if (source == ni_lineperiod) state.exposure = state.lineperiod;
            else state.lineperiod = state.exposure;
        }
        if (testPeriod(state, state.exposure, state.lineperiod) < 0) {
            for (int i=11; i>=0; i--) { // try to find a more optimal period
                int eti = periodTicks(state, state.exposure, i); // ticks for the exposure
                if (eti >= 61 && eti <= 1023) { // valid range
                    double ivd = period(state, 50, i); // ivd in ms
                    state.lineperiod = Math.min(state.lineperiod, state.exposure + ivd);
                    break;
                }
            }
        }
        super.setStateConstraints(source, state);
    }

    private int testPeriod(NedXCM4040SAT4State state, double exp, double lp) {
        for (int i=0; i<=11; i++) {
            int txi = periodTicks(state, exp, i);
            int txd = periodTicks(state, lp - exp, i);
            if (txi >= 61 && txi <= 1023 && txd >= 0 && txd <= 50) return i;
        }
        return -1;
    }

    protected void setMuiConstraints(Object source, CameraState statetmp) {
        super.setMuiConstraints(source, (NedXCM4040SAT4State)statetmp);
    }

    protected void camDownloadID(CameraState statetmp) throws SerialControlException {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State)statetmp;
        state.type = ""; state.ver = ""; state.serial = ""; state.sensor = ""; state.checkcode = "";
        parseID(query("sta"), state);
        super.camDownloadID(state);
    }

    protected int camUploadState(OutputStream rs232, CameraState statetmp, CameraState prevtmp) throws SerialControlException {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State)statetmp;
        NedXCM4040SAT4State prev = (NedXCM4040SAT4State)prevtmp;
        if (prev == null || state.digitalGain != prev.digitalGain) send(rs232, "gdx", IntX.round(1023 - 1023/state.digitalGain), Integer.MIN_VALUE);
        if (prev == null || state.analogGain != prev.analogGain) send(rs232, "gax", DoubleX.indexOfNearestElement(state.analogGain, analogGainList), Integer.MIN_VALUE);
        if (prev == null || state.digitalOffset8 != prev.digitalOffset8) send(rs232, "odx", state.digitalOffset8, Integer.MIN_VALUE);

        if (prev == null || state.testPattern != prev.testPattern) send(rs232, "tpn", state.testPattern, Integer.MIN_VALUE);
        if (prev == null || state.scanDirection != prev.scanDirection) send(rs232, "rev", state.scanDirection, Integer.MIN_VALUE);
        if (prev == null || state.outputBits != prev.outputBits) send(rs232, "voa", state.outputBits == 8 ? 0 : 1, 0);
        if (prev == null || state.outputLog != prev.outputLog) send(rs232, "voc", state.outputLog, Integer.MIN_VALUE);
        if (prev == null || state.exposureMode != prev.exposureMode) send(rs232, "inm", state.exposureMode == 102 ? 0 : state.exposureMode == IntX.CC(120, 101) ? 1 : 2, Integer.MIN_VALUE);

        if (prev == null || state.exposure != prev.exposure || state.lineperiod != prev.lineperiod) {
            boolean sent = false;
            for (int et=0; et<=11; et++) {
                int eti = periodTicks(state, state.exposure, et);
                int txd = periodTicks(state, state.lineperiod - state.exposure, et);
                if (eti >= 61 && eti <= 1023 && txd >= 0 && txd <= 50) {
                    send(rs232, "int", et, eti); // e.g. int 4 129
                    send(rs232, "pad", txd, Integer.MIN_VALUE);
                    sent = true;
                    break;
                }
            }
            if (! sent) MuiSystem.theErrorLog.postError(this, new Frase(errorMessage("Can't compute exposure & line period coefficients")));
        }

        if (prev == null || state.correctionMode != prev.correctionMode || state.correctionLevel != prev.correctionLevel) send(rs232, "shc", state.correctionMode, state.correctionLevel);
        return super.camUploadState(rs232, state, prev);
    }

    protected void camDownloadState(CameraState statetmp) throws SerialControlException {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State)statetmp;
        parseCMD(query("sta"), state);
        super.camDownloadState(state);
    }

    private void send(OutputStream rs232, String cmd, int p1, int p2) throws SerialControlException {
        send(rs232, cmd, p1, p2, 0);
    }

    private void send(OutputStream rs232, String cmd, int p1, int p2, int timeout) throws SerialControlException {
        if (p1 != Integer.MIN_VALUE) cmd += " " + Integer.toString(p1);
        if (p2 != Integer.MIN_VALUE) cmd += " " + Integer.toString(p2);
        send(rs232, cmd, timeout);
    }

    private void send(OutputStream rs232, String cmd) throws SerialControlException { send(rs232, cmd, 0); }
    private void send(OutputStream stream, String cmd, int timeout) throws SerialControlException {
        cmd += "\r";
        if (stream != null) { // custom
            try { stream.write(StringX.getLowBytes(cmd)); }
            catch (IOException ex) { throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, ex.getMessage())); }
            return;
        }
        rs232.rcvQueueRemoveAllElements(); rs232.xmt(StringX.getLowBytes(cmd)); logXmt(cmd);
        long t0 = System.currentTimeMillis();
        while (t0+Math.max(timeout, state.timeout) > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue(); rs232.rcvMergeElements();
            if (rs232.rcvHasByte(EOT)) break;

            int waittime; // shorter waits during the first 100 ms, longer afterwards
            waittime = System.currentTimeMillis() - t0 < 100 ? 10 : 25;
            rs232.sleep(waittime);
            if (pan_status != null) pan_status.tickle();
        }
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));
        String response = new String(rs232.rcvQueueElementAt(0)); logRcv(response); rs232.rcvQueueRemoveElementAt(0);
        if (response.toUpperCase().startsWith(">OK")) return;
        if (response.toUpperCase().startsWith(">CMD ERR!")) throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, cmd, response));
        if (response.toUpperCase().startsWith(">VAL ERR!")) throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cmd, response));
        throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, cmd, response));
    }

    protected boolean camUploadDataStream(byte[] buf) throws SerialControlException {
        StringTokenizer st = new StringTokenizer(new String(buf), "\r", false);
        while (st.hasMoreTokens()) { send(null, st.nextToken()); }
        return true;
    }

    protected String[] query(String cmd) throws SerialControlException {
        rs232.rcvQueueRemoveAllElements(); rs232.xmt(StringX.getLowBytes(cmd+"\r"));  logXmt(cmd+"\r");
        long t0 = System.currentTimeMillis();

        while (t0+state.timeout > System.currentTimeMillis()) {
            rs232.rcvPollAndQueue(); rs232.rcvMergeElements();
            if (rs232.rcvHasByte(EOT)) break;
            int waittime; // shorter waits during the first 100 ms, longer afterwards
            if (System.currentTimeMillis()-t0 < 100) waittime = 10; else waittime = 25;
            rs232.sleep(waittime); // ms
            if (pan_status != null) pan_status.tickle();
        }
        rs232.rcvMergeElements();
        if (rs232.rcvQueueSize() == 0) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));
        String response = new String(rs232.rcvQueueElementAt(0)); logRcv(response); rs232.rcvQueueRemoveElementAt(0);
        if (response.toUpperCase().startsWith(">OK")) {
            response = response.substring(3);
            if (response.endsWith(StringX.fromChar('\u0004'))) response = response.substring(0, response.length()-1);
            String[] rets = new String[0];
            do {
                String line;
                int w = response.indexOf("\r");
                if (w < 0) { line = response; response=""; } else { line = response.substring(0,w); response = response.substring(w+1); }
                if (line.toUpperCase().startsWith(">"+cmd.toUpperCase())) continue;
                if (line.startsWith(">")) line = line.substring(1);
                String[] tmp = new String[rets.length+1];
                System.arraycopy(rets, 0, tmp, 0, rets.length);
                tmp[tmp.length-1] = line;
                rets = tmp;
            } while (response.length() > 0);
            return rets;
        }
        if (response.toUpperCase().startsWith(">CMD ERR!")) throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, cmd, response));
        if (response.toUpperCase().startsWith(">VAL ERR!")) throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cmd, response));
        throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, cmd, response));
    }


    private void parseID(String[] lines, NedXCM4040SAT4State state) throws SerialControlException {
        for (int i=0; i<lines.length; i++) {
            String line = lines[i].trim(); if (line.equals("")) continue;
            int next;
            while ((next=line.indexOf(" =")) >= 0) line = line.substring(0, next) + line.substring(next+1);
            if (line.toUpperCase().startsWith("TYPE=")) state.type = line.substring(5).trim();
            if (line.toUpperCase().startsWith("VER.=")) state.ver = line.substring(5).trim();
            if (line.toUpperCase().startsWith("VER=")) state.ver = line.substring(4).trim();
            if (line.toUpperCase().startsWith("VERSION=")) state.ver = line.substring(8).trim();
            if (line.toUpperCase().startsWith("SERIAL=")) state.serial = line.substring(7).trim();
            if (line.toUpperCase().startsWith("SENSOR=")) state.sensor = line.substring(7).trim();
            if (line.toUpperCase().startsWith("CHECK_CODE=")) state.checkcode = line.substring(11).trim();
            if (line.toUpperCase().startsWith("CHECKCODE=")) state.checkcode = line.substring(10).trim();
        }
    }

    private void parseCMD(String[] lines, NedXCM4040SAT4State state) throws SerialControlException {
        StringTokenizer st;
        int pi=-1, et=-1;
        for (int i=0; i<lines.length; i++) {
            try {
                String line = lines[i].trim(); if (line.equals("")) continue;
                if (line.indexOf('=') >= 0) continue;
                switch (line.charAt(0)) {
                    case 'c':
                        if (line.startsWith("cka")) {} // ignored
                        else break;
                        continue;
                    case 'g':
                        if (line.startsWith("gax")) {
                            int gaxi = Integer.parseInt(stripThruSpace(line));
                            if (gaxi >= 0 && gaxi < analogGainList.length) state.analogGain = analogGainList[gaxi];
                        }
                        else if (line.startsWith("gdx")) state.digitalGain = 1023 / (1023. - Integer.parseInt(stripThruSpace(line)));
                        else break;
                        continue;
                    case 'i':
                        if (line.startsWith("inm")) {
                            int inmi = Integer.parseInt(stripThruSpace(line));
                            if (inmi == 0) state.exposureMode = 102;
                            if (inmi == 1) state.exposureMode = IntX.CC(120, 101);
                            if (inmi == 2) state.exposureMode = IntX.CC(120, 108);
                        }
                        else if (line.startsWith("int")) {
                            st = new StringTokenizer(stripThruSpace(line), " ,");
                            if (st.hasMoreTokens()) et = Integer.parseInt(st.nextToken());
                            if (st.hasMoreTokens()) state.exposure = period(state, Integer.parseInt(st.nextToken()), et);
                        }
                        else break;
                        continue;
                    case 'o':
                        if (line.startsWith("odx")) { state.digitalOffset8 = Integer.parseInt(stripThruSpace(line)); state.digitalOffset10 = state.digitalOffset8*4; }
                        else break;
                        continue;
                    case 'p':
                        if (line.startsWith("pad")) { // line period increment
                            st = new StringTokenizer(stripThruSpace(line), " ,");
                            if (st.hasMoreTokens()) pi = Integer.parseInt(st.nextToken());
                        }
                        else break;
                        continue;
                    case 'r':
                        if (line.startsWith("rev")) state.scanDirection = Integer.parseInt(stripThruSpace(line));
                        else break;
                        continue;
                    case 's':
                        if (line.startsWith("shc")) {
                            st = new StringTokenizer(stripThruSpace(line), " ,");
                            if (st.hasMoreTokens()) state.correctionMode = Integer.parseInt(st.nextToken());
                            if (st.hasMoreTokens()) state.correctionLevel = Integer.parseInt(st.nextToken());
                        }
                        else break;
                        continue;
                    case 't':
                        if (line.startsWith("tpn")) state.testPattern = Integer.parseInt(stripThruSpace(line));
                        else break;
                        continue;
                    case 'v':
                        if (line.startsWith("voa")) {
                            st = new StringTokenizer(stripThruSpace(line), " ,");
                            if (st.hasMoreTokens()) { int wi=Integer.parseInt(st.nextToken()); if (wi==0) state.outputBits = 8; if (wi==1) state.outputBits = 10; }
                            if (st.hasMoreTokens()) {}
                        }
                        else if (line.startsWith("voc")) state.outputLog = Integer.parseInt(stripThruSpace(line));
                        else break;
                        continue;
                    default:
                        break;
                }
                // unrecognized setting
                MuiSystem.theErrorLog.post(this, new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, lines[i])));
            }
            catch (NumberFormatException ex) {
                throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, lines[i]));
            }
        }
        if (et >= 0 && pi >= 0) state.lineperiod = state.exposure + period(state, pi, et);
    }

    private String stripThruSpace(String line) {
        if (line.indexOf(' ') >= 0) line = line.substring(line.indexOf(' ')).trim(); // strip command token
        return line;
    }

    private double period(NedXCM4040SAT4State state, int value, int factor) { // values in millisec
        return 1000*value/(state.EXPCLK/(16.*Math.pow(2, factor)));
    }

    private int periodTicks(NedXCM4040SAT4State state, double value, int factor) { // value in msec, returned in ticks
        return IntX.round( value/1000. * (state.EXPCLK/(16.*Math.pow(2, factor))) );
    }

    //////////////////////////////////////////// Action-Performed Handler ////////////////////////////////////////////

    public void muiAction(Object source, Object event, Object extra) {
        NedXCM4040SAT4State state = (NedXCM4040SAT4State)this.state;
        if (source == card) { setMuiDisable(state); return; } // card selection
        if (source instanceof MuiInput) getMuiInput(source);
        super.muiAction1(source, event);
    }

    public void setState(NedXCM4040SAT4State stateIn) {
        if (state.equals(stateIn)) return;
        stateIn.copy(stateIn, (NedXCM4040SAT4State)state);
        super.setCameraState((NedXCM4040SAT4State)state);
    }

    public NedXCM4040SAT4State getState() { return (NedXCM4040SAT4State)state.clone(); }
}
