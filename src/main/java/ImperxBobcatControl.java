import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 *  Control panel for cameras of the Imperx Bobcat, Tiger and Cheetah series.
 *
 * <p> Title: ImperxBobcatControl </p>
 *
 * <p> Description: CameraControl interface to Imperx Bobcat series </p>
 */

class ImperxBobcatControl extends CameraControlRS232 {

    //////////////////////////////////////////////////////////////////////

    String options;

    //////////////////////////////////////////////////////////////////////

    MuiCard card;
    /**
     * Nested card sets shown inside card: gain and exposure, timing and triggering, output data,
     * and the I/O, EEPROM and info tabs.
     */
    MuiCard cardgain;
    MuiCard cardtiming;
    MuiCard carddata;
    MuiCard cardmisc;

    //////////////////////////////////////////////////////////////////////

    MuiFlip flp_panexp;

    //////////////////////////////////////////////////////////////////////

    MuiTextInput txt_firmwareRev;
    MuiTextInput txt_firmwareBuild;
    MuiTextInput txt_assPart;
    MuiTextInput txt_camSerial;
    MuiTextInput txt_ccdSerial;
    MuiTextInput txt_manuDate;
    MuiTextInput txt_camType;

    //////////////////////////////////////////////////////////////////////

    MuiNumInput ni_temp;
    MuiNumInput ni_minWidth;
    MuiNumInput ni_maxWidth;
    MuiNumInput ni_minHeight;
    MuiNumInput ni_maxHeight;
    MuiNumInput ni_minFramePeriod;
    MuiNumInput ni_minLinePeriod;
    MuiNumInput ni_minExposure;
    MuiNumInput ni_maxExposure;

    //////////////////////////////////////////////////////////////////////

    MuiListInput lst_testPattern;
    MuiListInput lst_bitDepth;
    MuiListInput lst_tapMode;
    MuiListInput lst_clMode;
    MuiListInput lst_adBits;
    MuiListInput lst_dataFormat;
    MuiListInput lst_bitShift;
    MuiListInput lst_negative;
    MuiListInput lst_cc1Polarity;
    MuiListInput lst_cc1Mapping;
    MuiListInput lst_cc2Polarity;
    MuiListInput lst_cc2Mapping;
    MuiListInput lst_in1Polarity;
    MuiListInput lst_in1Mapping;
    MuiListInput lst_in2Polarity;
    MuiListInput lst_in2Mapping;
    MuiListInput lst_out1Polarity;
    MuiListInput lst_out1Mapping;
    MuiListInput lst_out2Polarity;
    MuiListInput lst_out2Mapping;
    MuiListInput lst_clspPolarity;
    MuiListInput lst_clspMapping;
    MuiListInput lst_strobe1Select;
    MuiListInput lst_strobe2Select;
    MuiNumInput ni_strobe1Position;
    MuiNumInput ni_strobe2Position;
    MuiNumInput ni_strobeDuration;
    MuiNumInput ni_strobe2Duration;
    MuiListInput lst_scanMode;
    MuiListInput lst_binning;
    /**
     * Holds the two bin-mode flags, bit 0 for vertical and bit 8 for horizontal, in state.binMode.
     */
    MuiGOnInput gon_binMode;
    MuiListInput lst_fval;
    MuiListInput lst_lval;
    MuiListInput lst_expControl;
    MuiListInput lst_expLong;
    MuiNumInput ni_exposure;
    MuiListInput lst_speed;
    MuiListInput lst_trigInput;
    MuiListInput lst_trigEdge;
    MuiListInput lst_trigBounce;
    MuiListInput lst_trigOverlap;
    /**
     * A numeric debounce used by Tiger in place of lst_trigBounce.
     */
    MuiNumInput ni_trigBounce;
    MuiNumInput ni_trigGlitch;
    MuiListInput lst_trigMode;
    MuiListInput lst_trigStrobeEnable;
    MuiNumInput ni_trigFrames;
    MuiNumInput ni_trigPulses;
    MuiNumInput ni_trigExpDelay;
    MuiNumInput ni_trigStrobeDelay;
    MuiListInput lst_autoIris;
    MuiNumInput ni_digitalGain;
    MuiNumInput ni_digitalOffset;
    MuiNumInput ni_blackLevel;
    MuiOnInput on_blackMode;
    MuiListInput lst_preampGain1;
    MuiListInput lst_preampGain2;
    MuiListInput lst_preampGain3;
    MuiListInput lst_preampGain4;
    MuiNumInput ni_analogOffset0;
    MuiNumInput ni_analogOffset1;
    MuiNumInput ni_analogOffset2;
    MuiNumInput ni_analogOffset3;
    MuiNumInput ni_analogOffsetGang;
    MuiNumInput ni_analogGain0;
    MuiNumInput ni_analogGain1;
    MuiNumInput ni_analogGain2;
    MuiNumInput ni_analogGain3;
    MuiNumInput ni_analogGainGang;
    MuiListInput lst_enableBLC;
    MuiListInput lst_tapBalance;
    MuiListInput lst_wbBalance;
    MuiNumInput ni_wbRed;
    MuiNumInput ni_wbGrn;
    MuiNumInput ni_wbBlu;
    MuiListInput lst_aec;
    MuiListInput lst_agc;
    MuiOnInput on_aec;
    MuiOnInput on_agc;
    MuiListInput lst_aecSpeed;
    MuiListInput lst_agcSpeed;
    MuiNumInput ni_agcMaxGain;
    MuiNumInput ni_agcMinGain;
    MuiNumInput ni_aecMaxExp;
    MuiNumInput ni_aecMinExp;
    MuiNumInput ni_axcLumi;
    MuiListInput lst_axcLumiType;
    MuiListInput lst_framerateCtrl;
    MuiNumInput ni_aoiTop;
    MuiNumInput ni_aoiWidth;
    MuiNumInput ni_aoiLeft;
    MuiNumInput ni_aoiHeight;
    MuiListInput lst_enhance;
    MuiNumInput ni_enhanceX1;

    //////////////////////////////////////////////////////////////////////

    /**
     *  Class constructor.
     *
     *  @param  parent      owner of the inputs
     *  @param  state       control state
     *  @param  parms       default serial port parameters
     *  @param  portName    name of serial port
     *  @param  cameraModel camera model name
     *  @param  control     serial Control interface
     *  @param  options     String representing additional options
     *  @param  flags       construction flags  */

    public ImperxBobcatControl (MuiInputee parent, ImperxBobcatState state,
            SerialControlParms parms, String portName,
            String cameraModel, SerialControl control,
            String options, int flags) {
        // The superclass is constructed before cameraModel is examined. Nothing it sets up can see
        // the model flags or sizes assigned below.
        super(parent, state, portName, parms, 14525, "", control);

        // options is stored but not read anywhere in this constructor.
        this.cameraModel = cameraModel;
        this.options = options;

        // Model detection is a chain of independent substring tests with no else between them.
        // Every code found anywhere in cameraModel applies its block in turn. A name holding two
        // codes keeps the family and model flags of both, plus the sizes of whichever matching
        // block comes last. A name matching no code leaves isBobcat, isTiger and isCheetah all
        // false and the size fields at whatever the state already held. Every family-dependent
        // list below then gets only its shared items, and some, such as lst_testPattern and
        // lst_trigMode, get none. cameraModel must not be null, since indexOf is called on it
        // directly.
        if ( cameraModel.indexOf("B0610") >= 0 ) {
            isBobcat = isB0610 = true;
            // In every Bobcat block the visible pair is at least the active pair. Here 648 − 640 =
            // 8 extra columns and 488 − 480 = 8 extra rows. Only the ACT pair is copied into
            // MAXWIDTH and MAXHEIGHT further down.
            state.VISMAXWIDTH  = 648; state.VISMAXHEIGHT  = 488;
            state.ACTMAXWIDTH  = 640; state.ACTMAXHEIGHT  = 480;
            state.sensor = 107;
        }
        if ( cameraModel.indexOf("B0620") >= 0 ) {
            isBobcat = isB0620 = true;
            state.VISMAXWIDTH  = 648; state.VISMAXHEIGHT  = 488;
            state.ACTMAXWIDTH  = 640; state.ACTMAXHEIGHT  = 480;
            state.sensor = 107;
        }
        if ( cameraModel.indexOf("B1410") >= 0 ) {
            isBobcat = isB1410 = true;
            state.VISMAXWIDTH = 1392; state.VISMAXHEIGHT = 1040;
            state.ACTMAXWIDTH = 1360; state.ACTMAXHEIGHT = 1024;
            state.sensor = 115;
        }
        if ( cameraModel.indexOf("B1610") >= 0 ) {
            isBobcat = isB1610 = true;
            state.VISMAXWIDTH = 1628; state.VISMAXHEIGHT = 1236;
            state.ACTMAXWIDTH = 1620; state.ACTMAXHEIGHT = 1220;
            state.sensor = 115;
        }
        if (cameraModel.indexOf("B1620") >= 0) {
            isBobcat = isB1620 = true;
            state.VISMAXWIDTH  = 1608; state.VISMAXHEIGHT  = 1208;
            state.ACTMAXWIDTH  = 1600; state.ACTMAXHEIGHT  = 1200;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B1920") >= 0) {
            isBobcat = isB1920 = true;
            state.VISMAXWIDTH  = 1928; state.VISMAXHEIGHT  = 1084;
            state.ACTMAXWIDTH  = 1920; state.ACTMAXHEIGHT  = 1080;
            state.sensor = 107;
        }
        if ( cameraModel.indexOf("B2520") >= 0 ) {
            isBobcat = isB2520 = true;
            state.VISMAXWIDTH = 2456; state.VISMAXHEIGHT = 2058;
            state.ACTMAXWIDTH = 2448; state.ACTMAXHEIGHT = 2050;
            state.sensor = 115;
        }
        if (cameraModel.indexOf("B2020") >= 0) {
            isBobcat = isB2020 = true;
            state.VISMAXWIDTH  = 2056; state.VISMAXHEIGHT  = 2060;
            state.ACTMAXWIDTH  = 2048; state.ACTMAXHEIGHT  = 2048;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B4020") >= 0) {
            isBobcat = isB4020 = true;
            state.VISMAXWIDTH  = 4032; state.VISMAXHEIGHT  = 2688;
            state.ACTMAXWIDTH  = 4008; state.ACTMAXHEIGHT  = 2672;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B4820") >= 0) {
            isBobcat = isB4820 = true;
            state.VISMAXWIDTH  = 4904; state.VISMAXHEIGHT  = 3280;
            state.ACTMAXWIDTH  = 4872; state.ACTMAXHEIGHT  = 3248;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B1020") >= 0) {
            isBobcat = isB1020 = true;
            state.VISMAXWIDTH  = 1032; state.VISMAXHEIGHT  = 1032;
            state.ACTMAXWIDTH  = 1024; state.ACTMAXHEIGHT  = 1024;
            state.sensor = 107;
        }
        if ( cameraModel.indexOf("B1310") >= 0 ) {
            isBobcat = isB1310 = true;
            state.VISMAXWIDTH = 1296; state.VISMAXHEIGHT = 966;
            state.ACTMAXWIDTH = 1280; state.ACTMAXHEIGHT = 960;
            state.sensor = 115;
        }
        if (cameraModel.indexOf("B1320") >= 0) {
            isBobcat = isB1320 = true;
            state.VISMAXWIDTH  = 1320; state.VISMAXHEIGHT  = 736;
            state.ACTMAXWIDTH  = 1280; state.ACTMAXHEIGHT  = 720;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B1411") >= 0) {
            isBobcat = isB1411 = true;
            state.VISMAXWIDTH = 1392; state.VISMAXHEIGHT = 1040;
            state.ACTMAXWIDTH = 1360; state.ACTMAXHEIGHT = 1024;
            state.sensor = 115;
        }
        if (cameraModel.indexOf("B1621") >= 0) {
            isBobcat = isB1621 = true;
            state.VISMAXWIDTH  = 1632; state.VISMAXHEIGHT  = 1232;
            state.ACTMAXWIDTH  = 1600; state.ACTMAXHEIGHT  = 1200;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B1921") >= 0) {
            isBobcat = isB1921 = true;
            state.VISMAXWIDTH  = 1951; state.VISMAXHEIGHT  = 1112;
            state.ACTMAXWIDTH  = 1920; state.ACTMAXHEIGHT  = 1080;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B2320") >= 0) {
            isBobcat = isB2320 = true;
            state.VISMAXWIDTH  = 2352; state.VISMAXHEIGHT  = 1768;
            state.ACTMAXWIDTH  = 2336; state.ACTMAXHEIGHT  = 1752;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B3320") >= 0) {
            isBobcat = isB3320 = true;
            state.VISMAXWIDTH  = 3340; state.VISMAXHEIGHT  = 2496;
            state.ACTMAXWIDTH  = 3296; state.ACTMAXHEIGHT  = 2472;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B4821") >= 0) {
            isBobcat = isB4821 = true;
            state.VISMAXWIDTH  = 4920; state.VISMAXHEIGHT  = 3280;
            state.ACTMAXWIDTH  = 4896; state.ACTMAXHEIGHT  = 3264;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B6620") >= 0) {
            isBobcat = isB6620 = true;
            state.VISMAXWIDTH  = 6600; state.VISMAXHEIGHT  = 4400;
            state.ACTMAXWIDTH  = 6576; state.ACTMAXHEIGHT  = 4384;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B6640") >= 0) {
            isBobcat = isB6640 = true;
            state.VISMAXWIDTH  = 6600; state.VISMAXHEIGHT  = 4400;
            state.ACTMAXWIDTH  = 6576; state.ACTMAXHEIGHT  = 4384;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B3340") >= 0) {
            isBobcat = isB3340 = true;
            state.VISMAXWIDTH  = 3312; state.VISMAXHEIGHT  = 2488;
            state.ACTMAXWIDTH  = 3296; state.ACTMAXHEIGHT  = 2472;
            state.sensor = 107;
            // This is the only model that overrides state.retries; every other model keeps the
            // value already in state.
            state.retries = 3;
        }
        if (cameraModel.indexOf("B4841") >= 0) {
            isBobcat = isB4841 = true;
            state.VISMAXWIDTH  = 4920; state.VISMAXHEIGHT  = 3280;
            state.ACTMAXWIDTH  = 4896; state.ACTMAXHEIGHT  = 3264;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B2041") >= 0) {
            isBobcat = isB2041 = true;
            state.VISMAXWIDTH  = 2072; state.VISMAXHEIGHT  = 2072;
            state.ACTMAXWIDTH  = 2048; state.ACTMAXHEIGHT  = 2048;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B2340") >= 0) {
            isBobcat = isB2340 = true;
            state.VISMAXWIDTH  = 2352; state.VISMAXHEIGHT  = 1768;
            state.ACTMAXWIDTH  = 2336; state.ACTMAXHEIGHT  = 1752;
            state.sensor = 107;
        }
        if (cameraModel.indexOf("B1040") >= 0) {
            isBobcat = isB1040 = true;
            state.VISMAXWIDTH  = 1032; state.VISMAXHEIGHT  = 1032;
            state.ACTMAXWIDTH  = 1024; state.ACTMAXHEIGHT  = 1024;
            state.sensor = 107;
        }

        if ( cameraModel.indexOf("T2040") >= 0 ) {
            isTiger = isT2040 = true;
            state.VISMAXWIDTH  = 2072; state.VISMAXHEIGHT  = 2072;
            state.ACTMAXWIDTH  = 2072; state.ACTMAXHEIGHT  = 2072;
            // Tiger and Cheetah blocks set MAXEXPOSURE, which later bounds ni_exposure. Their
            // visible and active sizes are equal, so there is no margin between them.
            state.MAXEXPOSURE  = 33.;
            state.sensor = 0;
            // Tigers set has4Tap here because the tap-flag block below runs only for isBobcat.
            // They therefore see only quad tap in lst_tapMode.
            has4Tap = true;
        }
        if ( cameraModel.indexOf("T8810") >= 0 ) {
            isTiger = isT8810 = true;
            state.VISMAXWIDTH  = 8880; state.VISMAXHEIGHT  = 5292;
            state.ACTMAXWIDTH  = 8880; state.ACTMAXHEIGHT  = 5292;
            state.MAXEXPOSURE  = 285.;
            state.sensor = 0;
            has4Tap = true;
        }
        if ( cameraModel.indexOf("T8820") >= 0 ) {
            isTiger = isT8810 = true;
            state.VISMAXWIDTH  = 8880; state.VISMAXHEIGHT  = 5292;
            state.ACTMAXWIDTH  = 8880; state.ACTMAXHEIGHT  = 5292;
            state.MAXEXPOSURE  = 142.;
            state.sensor = 0;
            has4Tap = true;
        }
        if ( cameraModel.indexOf("C4120") >= 0 ) {
            isCheetah = isC4120 = true;
            state.VISMAXWIDTH  = 4112; state.VISMAXHEIGHT  = 4112;
            state.ACTMAXWIDTH  = 3008; state.ACTMAXHEIGHT  = 3008;
            state.VISMAXWIDTH  = 4112; state.VISMAXHEIGHT  = 3008;
            state.ACTMAXWIDTH  = 4112; state.ACTMAXHEIGHT  = 3008;
            // 76.92307692307692 is 1000/13; all three Cheetah blocks use it.
            state.MAXEXPOSURE  = 76.92307692307692;
            // 112 is the char code of 'p', the value of the "Internal Programmed" entry of
            // lst_expControl. This keeps the preset value among the list's items for every
            // Cheetah.
            state.expControl   = 112;  //control with software
            state.sensor = 0;
        }
        if ( cameraModel.indexOf("C2420") >= 0 ) {
            isCheetah = isC4220 = true;
            state.VISMAXWIDTH  = 2464; state.VISMAXHEIGHT  = 2056;
            state.ACTMAXWIDTH  = 2464; state.ACTMAXHEIGHT  = 2056;
            state.MAXEXPOSURE  = 76.92307692307692;
            state.expControl   = 112;  //control with software
            state.sensor = 0;
        }
        if ( cameraModel.indexOf("C4180") >= 0 ) {
            isCheetah = isC4180 = true;
            state.VISMAXWIDTH  = 4096; state.VISMAXHEIGHT  = 3072;
            state.ACTMAXWIDTH  = 4096; state.ACTMAXHEIGHT  = 3072;
            state.MAXEXPOSURE  = 76.92307692307692;
            state.expControl   = 112;  //control with software
            state.sensor = 0;
        }
        // The last three Bobcat blocks set no sensor value, so state.sensor keeps what it held
        // before construction. B3440 is the only Bobcat whose visible and active sizes are equal.
        if ( cameraModel.indexOf("B3440") >= 0 ) {
            isBobcat = isB3440 = true;
            state.VISMAXWIDTH  = 3388; state.VISMAXHEIGHT  = 2712;
            state.ACTMAXWIDTH  = 3388; state.ACTMAXHEIGHT  = 2712;
        }
        if ( cameraModel.indexOf("B2740") >= 0 ) {
            isBobcat = isB2740 = true;
            state.VISMAXWIDTH  = 2756; state.VISMAXHEIGHT  = 2208;
            state.ACTMAXWIDTH  = 2748; state.ACTMAXHEIGHT  = 2200;
        }
        if ( cameraModel.indexOf("B2720") >= 0 ) {
            isBobcat = isB2720 = true;
            state.VISMAXWIDTH  = 2756; state.VISMAXHEIGHT  = 2208;
            state.ACTMAXWIDTH  = 2748; state.ACTMAXHEIGHT  = 2200;
        }

        // These are taken from the ACT pair only after every model block has run, so they reflect
        // the last matching model. They must stay after the detection chain and before the AOI
        // inputs, whose constraints read MAXWIDTH and MAXHEIGHT once, when built. For a B0610 they
        // become 640 and 480.
        state.MAXWIDTH  = state.ACTMAXWIDTH;
        state.MAXHEIGHT = state.ACTMAXHEIGHT;

        // Tap and scan-mode capabilities are derived here for Bobcats only. Tigers already got
        // has4Tap in their own blocks. Cheetahs get no tap flag at all, so lst_tapMode is empty
        // for them, and it is placed only on Bobcat panels. A Bobcat missing from a list here
        // simply lacks that entry in lst_tapMode.
        if (isBobcat) {
        if (isB0610  |  isB0620 | isB1410 | isB1610 | isB1620 | isB1920
         |  isB2020 |  isB4820
         |  isB1020 | isB1310 | isB1320 | isB1411 | isB1621
         |  isB1921 | isB2320 | isB3320 | isB4821 | isB6620) {
            // B2520, B4020, B2720 and the quad-tap Bobcats are absent here, so they offer no
            // Single Tap entry.
            has1Tap = true;
        }
        // B0610 and B1610 are absent here and get single tap alone. B2720 is the only model with
        // dual tap alone.
        if (isB0620  |  isB1620 | isB1920 | isB2520 | isB2020 | isB4020
         |  isB4820
         |  isB1020 | isB1310 | isB1320 | isB1411 | isB1621
         |  isB1921 | isB2320 | isB3320 | isB4821 | isB6620 | isB2720) {
            has2Tap = true;
        }
        // These models get quad tap only. has4Tap also limits lst_dataFormat to interleaved
        // formats, shows pre-amp channels 3 and 4, and splits gain and offset into two cards.
        if (isB3340 | isB4841 | isB6640 | isB2041 | isB2340 | isB1040
         | isB3440 | isB2740 ) {
            has4Tap = true;
        }

        if (isB0610) {
            hasCenterPartial228 = true;
        }
        if (isB0620) {
            hasCenterPartial224 = true;
        }
        // These models, and B2720 below, add the Subsampled scan mode. B0610 and B0620 add Center
        // Partial instead. Every other model lists only Normal.
        if (isB1410 | isB1610 | isB2520 | isB1320 | isB1411) {
            hasSubsample2Of8 = true;
        }
        if (isB2720) {
            hasSubsample2Of8 = true;
        }
        }

        // Color is decided only by a trailing "C" on the model name, independent of which model
        // block matched. A color camera starts binning at 0x0101, the value of the "Disabled"
        // binning entry, so the list opens on an existing item.
        if (cameraModel.endsWith("C")) {
            isColor = true;
            state.binning = 0x0101;
        } else {
            isMono = true;
        }

        // These serial settings replace whatever the caller passed in parms, for every model. They
        // come after the superclass call, and setParms then makes the port panel show the values
        // actually in force.
        parms.baud = 115200;
        parms.bits = 8;
        parms.parity = 110;
        parms.stopbits = 10;
        parms.flow = 0;
        pck_rs232parm.setParms(parms);  //update serial interface

        //////////////////////////////////////////////////////////////////

        MoiFrases frases = new MoiFrases(getClass());
        String tip;
        String tipId = "Identification, as reported by the camera.";
        String tipStatus = "Status, as reported by the camera.";
        String tipSee = "See the Imperx camera's manual for more information.";
        String tipAdjust = "Adjustment of the camera's operating mode.";

        //////////////////////////////////////////////////////////////////

        txt_firmwareRev = new MuiTextInput(this, frases, "Firmware Rev.",
            null, new RefStringVar(state.firmwareRev),
            new MoiStrTextHex(1, 97),
            MuiStyle.intWidth, false, 3);
        txt_firmwareBuild = new MuiTextInput(this, frases, "Firmware Build",
            null, new RefStringVar(state.firmwareBuild),
            new MoiStrTextHex(1, 97),
            MuiStyle.intWidth, false, 3);
        txt_assPart = new MuiTextInput(this, frases, "Assembly Part",
            null, new RefStringVar(state.assPart),
            new MoiStrTextHex(1, 97),
            MuiStyle.intWidth, false, 3);
        txt_camSerial = new MuiTextInput(this, frases, "Camera Serial",
            null, new RefStringVar(state.camSerial),
            new MoiStrTextHex(1, 97),
            MuiStyle.intWidth, false, 3);
        txt_ccdSerial = new MuiTextInput(this, frases, "CCD Serial",
            null, new RefStringVar(state.ccdSerial),
            new MoiStrTextHex(1, 97),
            MuiStyle.intWidth, false, 3);
        txt_manuDate = new MuiTextInput(this, frases, "Mfg. Date",
            null, new RefStringVar(state.manuDate),
            new MoiStrTextHex(1, 97),
            MuiStyle.intWidth, false, 3);
        txt_camType = new MuiTextInput(this, frases, "Camera Type",
            null, new RefStringVar(state.camType),
            new MoiStrTextHex(1, 97),
            MuiStyle.intWidth, false, 3);
        txt_firmwareRev.setTip(frases, tipId + tipSee);
        txt_firmwareBuild.setTip(frases, tipId + tipSee);
        txt_assPart.setTip(frases, tipId + tipSee);
        txt_camSerial.setTip(frases, tipId + tipSee);
        txt_ccdSerial.setTip(frases, tipId + tipSee);
        txt_manuDate.setTip(frases, tipId + tipSee);
        txt_camType.setTip(frases, tipId + tipSee);

        // The status inputs below pass null for constraint and step, unlike the adjustable inputs
        // further down.
        ni_temp = new MuiNumInput(this, frases, "Temperature",
            null, new RefDblVar(state.temp), null,
            new MoiStrDblTemp(2, MuiStyle.intWidth, 1, 1), null,
            MuiStyle.intWidth, false, 3);
        ni_temp.setTip(frases, tipStatus + "  " + tipSee);
        ni_minWidth = new MuiNumInput(this, frases, "Min. Horz. Frame Size",
            null, new RefIntVar(state.minWidth), null, new MoiStrLong(10),
            null, MuiStyle.intWidth, false, 3);
        ni_maxWidth = new MuiNumInput(this, frases, "Max. Horz. Frame Size",
            null, new RefIntVar(state.maxWidth), null, new MoiStrLong(10),
            null, MuiStyle.intWidth, false, 3);
        ni_minHeight = new MuiNumInput(this, frases, "Min. Vert. Frame Size",
            null, new RefIntVar(state.minHeight), null, new MoiStrLong(10),
            null, MuiStyle.intWidth, false, 3);
        ni_maxHeight = new MuiNumInput(this, frases, "Max. Vert. Frame Size",
            null, new RefIntVar(state.maxHeight), null, new MoiStrLong(10),
            null, MuiStyle.intWidth, false, 3);
        ni_minExposure = new MuiNumInput(this, frases, "Min. Exposure",
            null, new RefDblVar(state.minExposure), null,
            new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth, false,
            3);
        ni_maxExposure = new MuiNumInput(this, frases, "Max. Exposure",
            null, new RefDblVar(state.maxExposure), null,
            new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth, false,
            3);
        ni_minFramePeriod = new MuiNumInput(this, frases, "Min. Frame Time",
            null, new RefDblVar(state.minFramePeriod), null,
            new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 7, 2, 2), null, MuiStyle.intWidth, false,
            3);
        // Unlike the other limits here, the minimum line time is an integer count shown in pixels,
        // not a time.
        ni_minLinePeriod = new MuiNumInput(this, frases, "Min. Line Time",
            null, new RefIntVar(state.minLinePeriod), null,
            new MoiStrLong(10), null,
            MuiStyle.intWidth, false, 3);
        ni_minLinePeriod.setUnits(frases, "pixels");
        ni_minWidth.setTip(frases, tipStatus + "  " + tipSee);
        ni_maxWidth.setTip(frases, tipStatus + "  " + tipSee);
        ni_minHeight.setTip(frases, tipStatus + "  " + tipSee);
        ni_maxHeight.setTip(frases, tipStatus + "  " + tipSee);
        ni_minLinePeriod.setTip(frases, tipStatus + "  " + tipSee);
        ni_minExposure.setTip(frases, tipStatus + "  " + tipSee);
        ni_maxExposure.setTip(frases, tipStatus + "  " + tipSee);
        ni_minFramePeriod.setTip(frases, tipStatus + "  " + tipSee);

        //////////////////////////////////////////////////////////////////

        btn_camPresets[0] = new CameraControlPanel.CamPresetsButton(0, this, frases,
            "Load Factory Config", MuiStyle.intWidth, 32832);
        btn_camPresets[0].setTip(frases, tipAdjust + "  " + tipSee);
        btn_camPresets[1] = new CameraControlPanel.CamPresetsButton(0, this, frases,
            "Load MFG Default Gain", MuiStyle.intWidth, 32832);
        btn_camPresets[1].setTip(frases, tipAdjust + "  " + tipSee);

        //////////////////////////////////////////////////////////////////

        btn_loadEeprom[0] = new CameraControlPanel.CamLoadEepromButton(0, this, frases,
            "Load User Config 1", 0, 64);
        btn_loadEeprom[1] = new CameraControlPanel.CamLoadEepromButton(1, this, frases,
            "Load User Config 2", 0, 64);
        btn_loadEeprom[2] = new CameraControlPanel.CamLoadEepromButton(2, this, frases,
            "Load User Config 1", 0, 64);
        btn_loadEeprom[3] = new CameraControlPanel.CamLoadEepromButton(3, this, frases,
            "Load User Config 2", 0, 64);
        btn_saveEeprom[0] = new CameraControlPanel.CamSaveEepromButton(0, this, frases,
            "Save User Config 1", 0, 64);
        btn_saveEeprom[1] = new CameraControlPanel.CamSaveEepromButton(1, this, frases,
            "Save User Config 2", 0, 64);
        btn_saveEeprom[2] = new CameraControlPanel.CamSaveEepromButton(2, this, frases,
            "Save User Config 1", 0, 64);
        btn_saveEeprom[3] = new CameraControlPanel.CamSaveEepromButton(3, this, frases,
            "Save User Config 2", 0, 64);
        btn_loadEeprom[0].setTip(frases, tipAdjust + "  " + tipSee);
        btn_loadEeprom[1].setTip(frases, tipAdjust + "  " + tipSee);
        btn_loadEeprom[2].setTip(frases, tipAdjust + "  " + tipSee);
        btn_loadEeprom[3].setTip(frases, tipAdjust + "  " + tipSee);
        btn_saveEeprom[0].setTip(frases, tipAdjust + "  " + tipSee);
        btn_saveEeprom[1].setTip(frases, tipAdjust + "  " + tipSee);
        btn_saveEeprom[2].setTip(frases, tipAdjust + "  " + tipSee);
        btn_saveEeprom[3].setTip(frases, tipAdjust + "  " + tipSee);

        // The unlock switch wraps a fresh RefIntVar starting at 0 rather than a state field, so
        // its setting is not part of the camera state.
        on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1,
            frases, "Unlock Saves", true, true, 48);
        on_saveEepromEnable.setTip(frases,
            "A write-protect for the Save User Page buttons, " +
            "preventing unintentional modification of previously saved settings.");

        btn_reset = new MuiButton(this, frases, "Software Reset",
            MuiStyle.intWidth, 64);
        btn_reset.setTip(frases, tipAdjust + "  " + tipSee);

        //////////////////////////////////////////////////////////////////

        lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern),
            frases, "Test Pattern", MuiStyle.intWidth, true, 0);
        if (isBobcat) {
            lst_testPattern.addItem(frases, "None", 0x00);
            lst_testPattern.addItem(frases, "Black Image", 0x01);
            lst_testPattern.addItem(frases, "Grey Image", 0x02);
            lst_testPattern.addItem(frases, "White Image", 0x03);
            lst_testPattern.addItem(frases, "Horz. Ramp", 0x04);
            lst_testPattern.addItem(frases, "Vert. Ramp", 0x05);
            lst_testPattern.addItem(frases, "Moving Horz. Ramp", 0x06);
            lst_testPattern.addItem(frases, "Moving Vert. Ramp", 0x07);
            lst_testPattern.addItem(frases, "Gray Scale Bars", 0x08);
        }
        if (isTiger || isCheetah) {
            lst_testPattern.addItem(frases, "None", 0x00);
            lst_testPattern.addItem(frases, "BW Checkerboard", 0x01);
            lst_testPattern.addItem(frases, "Grey Image", 0x02);
            lst_testPattern.addItem(frases, "Tap Segmented", 0x03);
            lst_testPattern.addItem(frases, "Horz. Ramp", 0x04);
            lst_testPattern.addItem(frases, "Vert. Ramp", 0x05);
            lst_testPattern.addItem(frases, "H & V Ramp", 0x06);
            lst_testPattern.addItem(frases, "Moving H&V Ramp", 0x07);
            lst_testPattern.addItem(frases, "Gray Scale Bars", 0x08);
            lst_testPattern.addItem(frases, "Cross Overlay", 0x09);
        }
        // Every list calls fixVar only after its last addItem. New items belong above that call.
        lst_testPattern.fixVar();
        lst_testPattern.setTip(frases, tipAdjust + "  " + tipSee);

        lst_bitDepth = new MuiListInput(this, new RefIntVar(state.bitDepth),
            frases, "Bit Depth", MuiStyle.intWidth, true, 0);
        lst_bitDepth.addItem(frases, "8 Bit", 8);
        lst_bitDepth.addItem(frases, "10 Bit", 10);
        lst_bitDepth.addItem(frases, "12 Bit", 12);
        // 14-bit depth is offered only on Bobcats.
        if (isBobcat) {
            lst_bitDepth.addItem(frases, "14 Bit", 14);
        }
        lst_bitDepth.fixVar();
        lst_bitDepth.setTip(frases, tipAdjust + "  " + tipSee);

        lst_tapMode = new MuiListInput(this, new RefIntVar(state.tapMode),
            frases, "Tap Mode", MuiStyle.intWidth, true, 0);
        if (has1Tap) {
            lst_tapMode.addItem(frases, "Single Tap", 1);
        }
        if (has2Tap) {
            lst_tapMode.addItem(frases, "Dual Tap", 2);
        }
        if (has4Tap) {
            lst_tapMode.addItem(frases, "Quad Tap", 4);
        }
        lst_tapMode.fixVar();
        lst_tapMode.setTip(frases, tipAdjust + "  " + tipSee);

        lst_dataFormat = new MuiListInput(this, new RefIntVar(state.dataFormat),
            frases, "Data Format", MuiStyle.intWidth, true, 0);
        // Quad-tap models list only interleaved formats. "3 tap RGB" shares the 's' tag with the
        // sequential formats and differs from them only in the tap count.
        if (has4Tap) {
            lst_dataFormat.addItem(frases, "2 Tap Interleaved",
                IntX.CC(2, 'i'));
            lst_dataFormat.addItem(frases, "4 Tap Interleaved",
                IntX.CC(4, 'i'));
        } else {
            lst_dataFormat.addItem(frases, "1 Tap Single",
                IntX.CC(1, 's'));
            lst_dataFormat.addItem(frases, "2 Tap Interleaved",
                IntX.CC(2, 'i'));
            lst_dataFormat.addItem(frases, "2 Tap Sequential",
                IntX.CC(2, 's'));
            lst_dataFormat.addItem(frases, "3 tap RGB",
                IntX.CC(3, 's'));
        }
        lst_dataFormat.fixVar();
        lst_dataFormat.setTip(frases, tipAdjust + "  " + tipSee);

        lst_bitShift = new MuiListInput(this, new RefIntVar(state.bitShift),
            frases, "Bit Shift", MuiStyle.intWidth, true, 0);
        // Right shifts are coded as 8 plus the count; for example, "3 Bits Right" is 8 + 3 = 11.
        // The value 8 itself is never used. Bit 3 of the value therefore marks the direction and
        // the low three bits hold the amount, from 1 to 7.
        lst_bitShift.addItem(frases, "No Shift", 0);
        lst_bitShift.addItem(frases, "1 Bit Left", 1);
        lst_bitShift.addItem(frases, "2 Bits Left", 2);
        lst_bitShift.addItem(frases, "3 Bits Left", 3);
        lst_bitShift.addItem(frases, "4 Bits Left", 4);
        lst_bitShift.addItem(frases, "5 Bits Left", 5);
        lst_bitShift.addItem(frases, "6 Bits Left", 6);
        lst_bitShift.addItem(frases, "7 Bits Left", 7);
        lst_bitShift.addItem(frases, "1 Bit Right", 9);
        lst_bitShift.addItem(frases, "2 Bits Right", 10);
        lst_bitShift.addItem(frases, "3 Bits Right", 11);
        lst_bitShift.addItem(frases, "4 Bits Right", 12);
        lst_bitShift.addItem(frases, "5 Bits Right", 13);
        lst_bitShift.addItem(frases, "6 Bits Right", 14);
        lst_bitShift.addItem(frases, "7 Bits Right", 15);
        lst_bitShift.fixVar();
        lst_bitShift.setTip(frases, tipAdjust + "  " + tipSee);

        lst_negative = new MuiListInput(this, new RefIntVar(state.negative),
            frases, "Negative Image", MuiStyle.intWidth, true, 0);
        lst_negative.addItem(frases, "Disabled", 0);
        lst_negative.addItem(frases, "Enabled", 1);
        lst_negative.fixVar();
        lst_negative.setTip(frases, tipAdjust + "  " + tipSee);

        lst_cc1Polarity = new MuiListInput(this, new RefIntVar(state.cc1Polarity),
            frases, "CC1 Polarity", MuiStyle.intWidth, true, 0);
        // Polarity values are the characters '-' and '+', not 0 and 1. Every polarity list below
        // uses the same pair.
        lst_cc1Polarity.addItem(frases, "Active Low", '-');
        lst_cc1Polarity.addItem(frases, "Active High", '+');
        lst_cc1Polarity.fixVar();
        lst_cc1Polarity.setTip(frases, tipAdjust + "  " + tipSee);

        lst_cc2Polarity = new MuiListInput(this, new RefIntVar(state.cc2Polarity),
            frases, "CC2 Polarity", MuiStyle.intWidth, true, 0);
        lst_cc2Polarity.addItem(frases, "Active Low", '-');
        lst_cc2Polarity.addItem(frases, "Active High", '+');
        lst_cc2Polarity.fixVar();
        lst_cc2Polarity.setTip(frases, tipAdjust + "  " + tipSee);

        lst_in1Polarity = new MuiListInput(this, new RefIntVar(state.in1Polarity),
            frases, "IN1 Polarity", MuiStyle.intWidth, true, 0);
        lst_in1Polarity.addItem(frases, "Active Low", '-');
        lst_in1Polarity.addItem(frases, "Active High", '+');
        lst_in1Polarity.fixVar();
        lst_in1Polarity.setTip(frases, tipAdjust + "  " + tipSee);

        lst_in2Polarity = new MuiListInput(this, new RefIntVar(state.in2Polarity),
            frases, "IN2 Polarity", MuiStyle.intWidth, true, 0);
        lst_in2Polarity.addItem(frases, "Active Low", '-');
        lst_in2Polarity.addItem(frases, "Active High", '+');
        lst_in2Polarity.fixVar();
        lst_in2Polarity.setTip(frases, tipAdjust + "  " + tipSee);

        lst_out1Polarity = new MuiListInput(this, new RefIntVar(state.out1Polarity),
            frases, "OUT1 Polarity", MuiStyle.intWidth, true, 0);
        lst_out1Polarity.addItem(frases, "Active Low", '-');
        lst_out1Polarity.addItem(frases, "Active High", '+');
        lst_out1Polarity.fixVar();
        lst_out1Polarity.setTip(frases, tipAdjust + "  " + tipSee);

        lst_out2Polarity = new MuiListInput(this, new RefIntVar(state.out2Polarity),
            frases, "OUT2 Polarity", MuiStyle.intWidth, true, 0);
        lst_out2Polarity.addItem(frases, "Active Low", '-');
        lst_out2Polarity.addItem(frases, "Active High", '+');
        lst_out2Polarity.fixVar();
        lst_out2Polarity.setTip(frases, tipAdjust + "  " + tipSee);

        lst_clspPolarity = new MuiListInput(this, new RefIntVar(state.clspPolarity),
            frases, "CLSP Polarity", MuiStyle.intWidth, true, 0);
        lst_clspPolarity.addItem(frases, "Active Low", '-');
        lst_clspPolarity.addItem(frases, "Active High", '+');
        lst_clspPolarity.fixVar();
        lst_clspPolarity.setTip(frases, tipAdjust + "  " + tipSee);

        lst_cc1Mapping = new MuiListInput(this, new RefIntVar(state.cc1Mapping),
            frases, "CC1 Mapping", MuiStyle.intWidth, true, 0);
        // CC inputs use code 1 for Computer Trigger and skip 2. The IN inputs below use 2 for
        // External Trigger and skip 1. Codes 0 and 3 to 5 mean the same on both.
        lst_cc1Mapping.addItem(frases, "No Mapping", 0);
        lst_cc1Mapping.addItem(frases, "Computer Trigger", 1);
        lst_cc1Mapping.addItem(frases, "Exposure Control", 3);
        lst_cc1Mapping.addItem(frases, "H Sync", 4);
        lst_cc1Mapping.addItem(frases, "V Sync", 5);
        lst_cc1Mapping.fixVar();
        lst_cc1Mapping.setTip(frases, tipAdjust + "  " + tipSee);

        lst_cc2Mapping = new MuiListInput(this, new RefIntVar(state.cc2Mapping),
            frases, "CC2 Mapping", MuiStyle.intWidth, true, 0);
        lst_cc2Mapping.addItem(frases, "No Mapping", 0);
        lst_cc2Mapping.addItem(frases, "Computer Trigger", 1);
        lst_cc2Mapping.addItem(frases, "Exposure Control", 3);
        lst_cc2Mapping.addItem(frases, "H Sync", 4);
        lst_cc2Mapping.addItem(frases, "V Sync", 5);
        lst_cc2Mapping.fixVar();
        lst_cc2Mapping.setTip(frases, tipAdjust + "  " + tipSee);

        lst_in1Mapping = new MuiListInput(this, new RefIntVar(state.in1Mapping),
            frases, "IN1 Mapping", MuiStyle.intWidth, true, 0);
        lst_in1Mapping.addItem(frases, "No Mapping", 0);
        lst_in1Mapping.addItem(frases, "External Trigger", 2);
        lst_in1Mapping.addItem(frases, "Exposure Control", 3);
        lst_in1Mapping.addItem(frases, "H Sync", 4);
        lst_in1Mapping.addItem(frases, "V Sync", 5);
        lst_in1Mapping.fixVar();
        lst_in1Mapping.setTip(frases, tipAdjust + "  " + tipSee);

        lst_in2Mapping = new MuiListInput(this, new RefIntVar(state.in2Mapping),
            frases, "IN2 Mapping", MuiStyle.intWidth, true, 0);
        lst_in2Mapping.addItem(frases, "No Mapping", 0);
        lst_in2Mapping.addItem(frases, "External Trigger", 2);
        lst_in2Mapping.addItem(frases, "Exposure Control", 3);
        lst_in2Mapping.addItem(frases, "H Sync", 4);
        lst_in2Mapping.addItem(frases, "V Sync", 5);
        lst_in2Mapping.fixVar();
        lst_in2Mapping.setTip(frases, tipAdjust + "  " + tipSee);

        lst_out1Mapping = new MuiListInput(this, new RefIntVar(state.out1Mapping),
            frases, "OUT1 Mapping", MuiStyle.intWidth, true, 0);
        lst_out1Mapping.addItem(frases, "No Mapping", 0);
        lst_out1Mapping.addItem(frases, "Exposure Start", 1);
        lst_out1Mapping.addItem(frases, "Exposure End", 2);
        lst_out1Mapping.addItem(frases, "Mid Exposure", 3);
        lst_out1Mapping.addItem(frases, "Active Exp. Window", 4);
        lst_out1Mapping.addItem(frases, "H Sync", 5);
        lst_out1Mapping.addItem(frases, "V Sync", 6);
        lst_out1Mapping.addItem(frases, "Odd/Even Frame Flag", 7);
        lst_out1Mapping.addItem(frases, "Trigger Pulse Actual", 8);
        lst_out1Mapping.addItem(frases, "Trigger Pulse Delayed", 9);
        lst_out1Mapping.addItem(frases, "Camera Ready", 10);
        lst_out1Mapping.addItem(frases, "Pulse Generator", 11);
        lst_out1Mapping.addItem(frases, "Strobe #1", 12);
        lst_out1Mapping.addItem(frases, "Strobe #2", 13);
        // Codes 14 and 15 exist only on Tiger and Cheetah, and lst_clspMapping never gets them.
        if (isTiger || isCheetah) {
            lst_out1Mapping.addItem(frases, "Toggle OUT 1", 14);
            lst_out1Mapping.addItem(frases, "Frame Transfer Pulse", 15);
        }
        lst_out1Mapping.fixVar();
        lst_out1Mapping.setTip(frases, tipAdjust + "  " + tipSee);

        lst_out2Mapping = new MuiListInput(this, new RefIntVar(state.out2Mapping),
            frases, "OUT2 Mapping", MuiStyle.intWidth, true, 0);
        lst_out2Mapping.addItem(frases, "No Mapping", 0);
        lst_out2Mapping.addItem(frases, "Exposure Start", 1);
        lst_out2Mapping.addItem(frases, "Exposure End", 2);
        lst_out2Mapping.addItem(frases, "Mid Exposure", 3);
        lst_out2Mapping.addItem(frases, "Active Exp. Window", 4);
        lst_out2Mapping.addItem(frases, "H Sync", 5);
        lst_out2Mapping.addItem(frases, "V Sync", 6);
        lst_out2Mapping.addItem(frases, "Odd/Even Frame Flag", 7);
        lst_out2Mapping.addItem(frases, "Trigger Pulse Actual", 8);
        lst_out2Mapping.addItem(frases, "Trigger Pulse Delayed", 9);
        lst_out2Mapping.addItem(frases, "Camera Ready", 10);
        lst_out2Mapping.addItem(frases, "Pulse Generator", 11);
        lst_out2Mapping.addItem(frases, "Strobe #1", 12);
        lst_out2Mapping.addItem(frases, "Strobe #2", 13);
        if (isTiger || isCheetah) {
            lst_out2Mapping.addItem(frases, "Toggle OUT 1", 14);
            lst_out2Mapping.addItem(frases, "Frame Transfer Pulse", 15);
        }
        lst_out2Mapping.fixVar();
        lst_out2Mapping.setTip(frases, tipAdjust + "  " + tipSee);

        lst_clspMapping = new MuiListInput(this, new RefIntVar(state.clspMapping),
            frases, "CLSP Mapping", MuiStyle.intWidth, true, 0);
        lst_clspMapping.addItem(frases, "No Mapping", 0);
        lst_clspMapping.addItem(frases, "Exposure Start", 1);
        lst_clspMapping.addItem(frases, "Exposure End", 2);
        lst_clspMapping.addItem(frases, "Mid Exposure", 3);
        lst_clspMapping.addItem(frases, "Active Exp. Window", 4);
        lst_clspMapping.addItem(frases, "H Sync", 5);
        lst_clspMapping.addItem(frases, "V Sync", 6);
        lst_clspMapping.addItem(frases, "Odd/Even Frame Flag", 7);
        lst_clspMapping.addItem(frases, "Trigger Pulse Actual", 8);
        lst_clspMapping.addItem(frases, "Trigger Pulse Delayed", 9);
        lst_clspMapping.addItem(frases, "Camera Ready", 10);
        lst_clspMapping.addItem(frases, "Pulse Generator", 11);
        lst_clspMapping.addItem(frases, "Strobe #1", 12);
        lst_clspMapping.addItem(frases, "Strobe #2", 13);
        lst_clspMapping.fixVar();
        lst_clspMapping.setTip(frases, tipAdjust + "  " + tipSee);

        lst_strobe1Select = new MuiListInput(this, new RefIntVar(state.strobe1Select),
            frases, "Strobe 1 Select", MuiStyle.intWidth, true, 0);
        lst_strobe1Select.addItem(frases, "Disabled", 0);
        lst_strobe1Select.addItem(frases, "Each Frame", 1);
        lst_strobe1Select.addItem(frases, "Odd Frames", 2);
        lst_strobe1Select.addItem(frases, "Even Frames", 3);
        lst_strobe1Select.fixVar();
        lst_strobe1Select.setTip(frases, tipAdjust + "  " + tipSee);

        lst_strobe2Select = new MuiListInput(this, new RefIntVar(state.strobe2Select),
            frases, "Strobe 2 Select", MuiStyle.intWidth, true, 0);
        lst_strobe2Select.addItem(frases, "Disabled", 0);
        lst_strobe2Select.addItem(frases, "Each Frame", 1);
        lst_strobe2Select.addItem(frases, "Odd Frames", 2);
        lst_strobe2Select.addItem(frases, "Even Frames", 3);
        lst_strobe2Select.fixVar();
        lst_strobe2Select.setTip(frases, tipAdjust + "  " + tipSee);

        // The upper limit 16777.215 equals (2^24 − 1) / 1000. The strobe times, the frame time and
        // both AEC exposure limits share this bound.
        ni_strobe1Position = new MuiNumInput(this, frases, "Strobe 1 Position",
            null, new RefDblVar(state.strobe1Position),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102, 2, MuiStyle.intWidth,
            7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481984);
        ni_strobe1Position.setTip(frases, tipAdjust + "  " + tipSee);

        ni_strobe2Position = new MuiNumInput(this, frases, "Strobe 2 Position",
            null, new RefDblVar(state.strobe2Position),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102, 2, MuiStyle.intWidth,
            7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481984);
        ni_strobe2Position.setTip(frases, tipAdjust + "  " + tipSee);

        // A Cheetah, the only family that also shows ni_strobe2Duration, labels this one "Strobe 1
        // Duration". Other families show a single strobe duration.
        ni_strobeDuration = new MuiNumInput(this, frases,
            isCheetah ? "Strobe 1 Duration" : "Strobe Duration",
            null, new RefDblVar(state.strobeDuration),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102, 2, MuiStyle.intWidth,
            7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481984);
        ni_strobeDuration.setTip(frases, tipAdjust + "  " + tipSee);

        ni_strobe2Duration = new MuiNumInput(this, frases,
            "Strobe 2 Duration",
            null, new RefDblVar(state.strobe2Duration),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102, 2, MuiStyle.intWidth,
            7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481984);
        ni_strobe2Duration.setTip(frases, tipAdjust + "  " + tipSee);

        lst_scanMode = new MuiListInput(this, new RefIntVar(state.scanMode),
            frases, "Scan Mode", MuiStyle.intWidth, true, 0);
        lst_scanMode.addItem(frases, "Normal", 'n');
        // Both Center Partial flags lead to the same item, with stored value 'p'.
        if (hasCenterPartial224  |  hasCenterPartial228) {
            lst_scanMode.addItem(frases, "Center Partial", 'p');
        }
        if (hasSubsample2Of8) {
            lst_scanMode.addItem(frases, "Subsampled", 's');
        }
        lst_scanMode.fixVar();
        lst_scanMode.setTip(frases, tipAdjust + "  " + tipSee);

        // Each binning value packs two factors into one int, with the first factor shifted into
        // the high byte and the second in the low byte. For example, "2×4" is 2<<8 | 4 = 0x0204 =
        // 516. gon_binMode uses 0x0100 for horizontal and 1 for vertical, which is the same byte
        // order. Cheetah shows this list as "Decimation", but the encoding is the same.
        lst_binning = new MuiListInput(this, new RefIntVar(state.binning),
            frases, isCheetah ? "Decimation" : "Binning",
            MuiStyle.intWidth, true, 0);
        // 0x0101 is 1<<8 | 1, that is 1×1. This is why both symmetric loops start at index 1: the
        // pair is not listed twice. Color cameras also start state.binning at this value.
        lst_binning.addItem(frases, "Disabled", 0x0101);
        if (isBobcat) {
        int bins1[] = new int[] {1, 2, 3, 4, 8};

        for (int i = 1; i < bins1.length; i++) {  //symmetric binning
            lst_binning.addItem(frases,
                bins1[i] + "\u00d7" + bins1[i],
                bins1[i]<<8 | bins1[i]);
        }
        // The outer index stops one short of the end, so 8 is never the first factor here. 1×8 is
        // offered but 8×1 is not. With {1, 2, 3, 4, 8} the list ends with 1 disabled + 4 symmetric
        // + 4×4 asymmetric = 21 items.
        for (int i = 0; i < bins1.length - 1; i++) {
            //asymmetric binning
            for (int j = 0; j < bins1.length; j++) {
                if (i == j) {
                    continue;  //symmetric already done
                }
                lst_binning.addItem(frases,
                    bins1[i] + "\u00d7" + bins1[j],
                    bins1[i]<<8 | bins1[j]);
            }
        }
        }
        if (isTiger || isCheetah) {
        int bins1[] = new int[] {1, 2, 4};
        int bins2[] = new int[] {1, 2};
        int bins[] = isTiger ? bins1 : bins2;

        for (int i = 1; i < bins.length; i++) {  //symmetric binning
            lst_binning.addItem(frases,
                bins[i] + "\u00d7" + bins[i],
                bins[i]<<8 | bins[i]);
        }
        // Unlike the Bobcat loop, this one runs the first factor over the whole array, so both
        // orders of each pair appear. Tiger {1, 2, 4} gives 1 + 2 + 6 = 9 items. Cheetah {1, 2}
        // gives 1 + 1 + 2 = 4 items: Disabled, 2×2, 1×2 and 2×1.
        for (int i = 0; i < bins.length; i++) {
            //asymmetric binning
            for (int j = 0; j < bins.length; j++) {
                if (i == j) {
                    continue;  //symmetric already done
                }
                lst_binning.addItem(frases,
                    bins[i] + "\u00d7" + bins[j],
                    bins[i]<<8 | bins[j]);
            }
        }
        }
        lst_binning.fixVar();
        lst_binning.setTip(frases, tipAdjust + "  " + tipSee);

        // The two flags are bit 0 and bit 8 of state.binMode, matching the vertical and horizontal
        // bytes of the binning values. Each item passes its bit twice. The group is placed only
        // for Cheetah, with a FlowLayout set just before it is added.
        gon_binMode = new MuiGOnInput(this, new RefIntVar(state.binMode), true,
            131088);
        gon_binMode.addItem(frases, "w. Vert.", "w. Vert. Binning", 1, 1, true);
        gon_binMode.addItem(frases, "w. Horz. Binning", "w. Horz. Binning", 0x0100, 0x0100, true);
        gon_binMode.setTip(frases, tipAdjust + "  " + tipSee);

        lst_fval = new MuiListInput(this, new RefIntVar(state.fval),
            frases, "FVAL Control", MuiStyle.intWidth, true, 0);
        lst_fval.addItem(frases, "Active Lines", 'a');
        lst_fval.addItem(frases, "Visible Lines", 'v');
        lst_fval.fixVar();
        lst_fval.setTip(frases, tipAdjust + "  " + tipSee);

        lst_lval = new MuiListInput(this, new RefIntVar(state.lval),
            frases, "LVAL Control", MuiStyle.intWidth, true, 0);
        lst_lval.addItem(frases, "Active Pixels", 'a');
        lst_lval.addItem(frases, "Visible Pixels", 'v');
        lst_lval.fixVar();
        lst_lval.setTip(frases, tipAdjust + "  " + tipSee);

        lst_expControl = new MuiListInput(this, new RefIntVar(state.expControl),
            frases, "Exposure Control", MuiStyle.intWidth, true, 32);
        lst_expControl.addItem(frases, "Off", 'o');
        lst_expControl.addItem(frases, "Trig. Pulse Width", 'w');
        lst_expControl.addItem(frases, "Internal Programmed", 'p');
        if (isBobcat) {
            lst_expControl.addItem(frases, "External I/O", 'x');
        }
        lst_expControl.fixVar();
        lst_expControl.setTip(frases, tipAdjust + "  " + tipSee);

        lst_expLong = new MuiListInput(this, new RefIntVar(state.expLong),
            frases, "Long Exposure", MuiStyle.intWidth, true, 32);
        lst_expLong.addItem(frases, "Disabled", 0);
        lst_expLong.addItem(frases, "Enabled", 1);
        lst_expLong.fixVar();
        lst_expLong.setTip(frases, tipAdjust + "  " + tipSee);

        // The exposure range is chosen once, here, from MAXEXPOSURE as left by the model blocks. A
        // value of 0.0 gives 0 to 16777.215 with the 'g' option; any other value gives 0 up to
        // that value. For example, a T2040 gets 0 to 33 and each Cheetah gets 0 to 1000/13. Bobcat
        // blocks never set MAXEXPOSURE, so for them the choice rests on what the state held before
        // construction.
        ni_exposure = new MuiNumInput(this, frases, "Exposure",
            null, new RefDblVar(state.exposure),
            (state.MAXEXPOSURE == 0.0) ?
            new MoiConstraintDblTime(0.0, 16777.215, 'g') :
            new MoiConstraintDblTime(0.0, state.MAXEXPOSURE),
            new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -732889088);
        ni_exposure.setTip(frases, tipAdjust + "  " + tipSee);

        lst_speed = new MuiListInput(this, new RefIntVar(state.speed),
            frases, "Camera Speed", MuiStyle.intWidth, true, 32);
        lst_speed.addItem(frases, "Normal", 'n');
        lst_speed.addItem(frases, "Fast", 'f');
        lst_speed.fixVar();
        lst_speed.setTip(frases, tipAdjust + "  " + tipSee);

        lst_trigInput = new MuiListInput(this, new RefIntVar(state.trigInput),
            frases, "Trigger Input", MuiStyle.intWidth, true, 0);
        lst_trigInput.addItem(frases, "None - Free Run", IntX.CC('f', 'f'));
        lst_trigInput.addItem(frases, "External I/O", IntX.CC('x', 'x'));
        lst_trigInput.addItem(frases, "Internal Prog.", IntX.CC('p', 'x'));
        lst_trigInput.addItem(frases, "Camera Link", IntX.CC('c', 'x'));
        lst_trigInput.fixVar();
        lst_trigInput.setTip(frases, tipAdjust + "  " + tipSee);

        lst_trigEdge = new MuiListInput(this, new RefIntVar(state.trigEdge),
            frases, "Trigger Edge", MuiStyle.intWidth, true, 0);
        lst_trigEdge.addItem(frases, "Rising Edge", '+');
        lst_trigEdge.addItem(frases, "Falling Edge", '-');
        lst_trigEdge.fixVar();
        lst_trigEdge.setTip(frases, tipAdjust + "  " + tipSee);

        lst_trigBounce = new MuiListInput(this, new RefIntVar(state.trigBounce),
            frases, "Trigger Debounce", MuiStyle.intWidth, true, 0);
        // Debounce codes do not rise with duration. The list is ordered by time, so 0.1, 1.0 and
        // 10.0 msec take 0x01 to 0x03, while 0.01, 0.05, 0.5 and 5.0 msec take 0x04 to 0x07. Do
        // not sort these items by code, and do not assume that a larger code means a longer
        // debounce.
        lst_trigBounce.addItem(frases, "None", 0x00);
        lst_trigBounce.addItem(frases, "0.01 msec", 0x04);
        lst_trigBounce.addItem(frases, "0.05 msec", 0x05);
        lst_trigBounce.addItem(frases, "0.1 msec", 0x01);
        lst_trigBounce.addItem(frases, "0.5 msec", 0x06);
        lst_trigBounce.addItem(frases, "1.0 msec", 0x02);
        lst_trigBounce.addItem(frases, "5.0 msec", 0x07);
        lst_trigBounce.addItem(frases, "10.0 msec", 0x03);
        lst_trigBounce.fixVar();
        lst_trigBounce.setTip(frases, tipAdjust + "  " + tipSee);

        // Tiger uses this numeric debounce, and ni_trigGlitch, in place of lst_trigBounce, which
        // only Bobcats show. This input writes state.trigBounceD, a field separate from
        // state.trigBounce. The limit 65.535 equals (2^16 − 1) / 1000, the same bound as the two
        // trigger delays.
        ni_trigBounce = new MuiNumInput(this, frases, "Trigger Debounce",
            null, new RefDblVar(state.trigBounceD),
            new MoiConstraintDblTime(0.0, 65.535),
            new MoiStrDblTime(102, 2,
            MuiStyle.intWidth, 7, 2, 2),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
        ni_trigBounce.setTip(frases, tipAdjust + "  " + tipSee);

        ni_trigGlitch = new MuiNumInput(this, frases, "Trigger Deglitch",
            null, new RefDblVar(state.trigGlitch),
            new MoiConstraintDblTime(0.0, 65.535),
            new MoiStrDblTime(102, 2,
            MuiStyle.intWidth, 7, 2, 2),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
        ni_trigGlitch.setTip(frases, tipAdjust + "  " + tipSee);

        lst_trigOverlap = new MuiListInput(this, new RefIntVar(state.trigOverlap),
            frases, "Trigger Overlap", MuiStyle.intWidth, true, 0);
        lst_trigOverlap.addItem(frases, "Ignore next Trig.", 0);
        lst_trigOverlap.addItem(frases, "Accept after Exp.", 1);
        // "Accept" is added only for Tiger, the only family whose trigger tab shows this list at
        // all.
        if (isTiger) {
            lst_trigOverlap.addItem(frases, "Accept", 2);
        }
        lst_trigOverlap.fixVar();
        lst_trigOverlap.setTip(frases, tipAdjust + "  " + tipSee);

        lst_trigMode = new MuiListInput(this, new RefIntVar(state.trigMode),
            frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
        // Asynchronous is offered only on Bobcat, and Double only on Bobcat and Tiger, so Cheetah
        // lists Standard and Fast only.
        if (isBobcat) {
            lst_trigMode.addItem(frases, "Standard", 's');
            lst_trigMode.addItem(frases, "Fast", 'f');
            lst_trigMode.addItem(frases, "Double", 'd');
            lst_trigMode.addItem(frases, "Asynchronous", 'a');
        }
        if (isTiger || isCheetah) {
            lst_trigMode.addItem(frases, "Standard", 's');
            lst_trigMode.addItem(frases, "Fast", 'f');
            if (isTiger) {
                lst_trigMode.addItem(frases, "Double", 'd');
            }
        }
        lst_trigMode.fixVar();
        lst_trigMode.setTip(frases, tipAdjust + "  " + tipSee);

        lst_trigStrobeEnable = new MuiListInput(this, new RefIntVar(state.trigStrobeEnable),
            frases, "Trigger Strobe", MuiStyle.intWidth, true, 0);
        // These values are bit flags: 0x01 selects strobe 1, 0x02 selects strobe 2, and 0x03 =
        // 0x01 | 0x02 selects both.
        lst_trigStrobeEnable.addItem(frases, "No Strobe", 0x00);
        lst_trigStrobeEnable.addItem(frases, "Strobe #1", 0x01);
        lst_trigStrobeEnable.addItem(frases, "Strobe #2", 0x02);
        lst_trigStrobeEnable.addItem(frases, "Strobe #1 & #2", 0x03);
        lst_trigStrobeEnable.fixVar();
        lst_trigStrobeEnable.setTip(frases, tipAdjust + "  " + tipSee);

        ni_trigStrobeDelay = new MuiNumInput(this, frases, "Trig. Strobe Delay",
            null, new RefDblVar(state.trigStrobeDelay),
            new MoiConstraintDblTime(0.0, 65.535),
            new MoiStrDblTime(102, 2, MuiStyle.intWidth,
            7, 2, 2),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481984);
        ni_trigStrobeDelay.setTip(frases, tipAdjust + "  " + tipSee);

        ni_trigExpDelay = new MuiNumInput(this, frases, "Trig. Exposure Delay",
            null, new RefDblVar(state.trigExpDelay),
            new MoiConstraintDblTime(0.0, 65.535),
            new MoiStrDblTime(102, 2, MuiStyle.intWidth,
            7, 2, 2),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481984);
        ni_trigExpDelay.setTip(frases, tipAdjust + "  " + tipSee);

        // 65535 is 2^16 − 1, the top of both the frame count and the pulse count. Zero is allowed
        // for each.
        ni_trigFrames = new MuiNumInput(this, frases, "Frames per Trigger",
            null, new RefIntVar(state.trigFrames),
            new MoiConstraintLong(0L, 65535L),
            new MoiStrLong(10), new MoiIncDecLong(1L),
            MuiStyle.intWidth, -1069481984);
        ni_trigFrames.setTip(frases, tipAdjust + "  " + tipSee);

        ni_trigPulses = new MuiNumInput(this, frases, "Trigger Accumulation Pulses",
            null, new RefIntVar(state.trigPulses),
            new MoiConstraintLong(0L, 65535L),
            new MoiStrLong(10), new MoiIncDecLong(1L),
            MuiStyle.intWidth, -1069481984);
        ni_trigPulses.setTip(frases, tipAdjust + "  " + tipSee);

        //////////////////////////////////////////////////////////////////

        lst_autoIris = new MuiListInput(this, new RefIntVar(state.autoIris),
            frases, "Auto Iris Control", MuiStyle.intWidth, true, 0);
        // Here 0 selects Enabled and 1 selects Disabled, the reverse of the other on/off lists in
        // this panel. Any code reading state.autoIris must follow this list's order.
        lst_autoIris.addItem(frases, "Enabled", 0);
        lst_autoIris.addItem(frases, "Disabled", 1);
        lst_autoIris.fixVar();
        lst_autoIris.setTip(frases, tipAdjust + "  " + tipSee);

        // The range −511 to 511 is ±(2^9 − 1), symmetric around zero.
        ni_digitalOffset = new MuiNumInput(this, frases, "Digital Offset",
            null, new RefIntVar(state.digitalOffset),
            new MoiConstraintLong(-511L, 511L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -732889056);
        ni_digitalOffset.setTip(frases, tipAdjust + "  " + tipSee);

        // Tiger allows 0 to 4 times; Bobcat and Cheetah allow 1 to 3 times.
        ni_digitalGain = new MuiNumInput(this, frases, "Digital Gain",
            null, new RefDblVar(state.digitalGain),
            new MoiConstraintDbl(isTiger ? 0. : 1., isTiger ? 4. : 3.),
            new MoiStrDbl(102, 1, MuiStyle.intWidth),
            new MoiIncDecDbl(0.1), MuiStyle.intWidth,
            -732889056);
        ni_digitalGain.setTip(frases, tipAdjust + "  " + tipSee);
        ni_digitalGain.setUnits(frases, "x");

        ni_blackLevel = new MuiNumInput(this, frases, "Black Level",
            null, new RefIntVar(state.blackLevel),
            new MoiConstraintLong(0L, 255L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -732889056);
        ni_blackLevel.setTip(frases, tipAdjust + "  " + tipSee);

        on_blackMode = new MuiOnInput(this, new RefIntVar(state.blackMode),
            -1, 1, frases, "Auto", "Auto Black Level", true, true,
            48);
        on_blackMode.setTip(frases, tipAdjust + "  " + tipSee);

        lst_preampGain1 = new MuiListInput(this, new RefIntVar(state.preampGain1),
            frases, "Pre-Amp Gain Chan. 1", MuiStyle.intWidth, true, 32);
        lst_preampGain1.addItem(frases, "-3.0 dB", 0);
        lst_preampGain1.addItem(frases, "0.0 dB", 1);
        lst_preampGain1.addItem(frases, "+3.0 dB", 2);
        lst_preampGain1.addItem(frases, "+6.0 dB", 3);
        lst_preampGain1.fixVar();
        lst_preampGain1.setTip(frases, tipAdjust + "  " + tipSee);

        lst_preampGain2 = new MuiListInput(this, new RefIntVar(state.preampGain2),
            frases, "Pre-Amp Gain Chan. 2", MuiStyle.intWidth, true, 32);
        lst_preampGain2.addItem(frases, "-3.0 dB", 0);
        lst_preampGain2.addItem(frases, "0.0 dB", 1);
        lst_preampGain2.addItem(frases, "+3.0 dB", 2);
        lst_preampGain2.addItem(frases, "+6.0 dB", 3);
        lst_preampGain2.fixVar();
        lst_preampGain2.setTip(frases, tipAdjust + "  " + tipSee);

        lst_preampGain3 = new MuiListInput(this, new RefIntVar(state.preampGain3),
            frases, "Pre-Amp Gain Chan. 3", MuiStyle.intWidth, true, 32);
        lst_preampGain3.addItem(frases, "-3.0 dB", 0);
        lst_preampGain3.addItem(frases, "0.0 dB", 1);
        lst_preampGain3.addItem(frases, "+3.0 dB", 2);
        lst_preampGain3.addItem(frases, "+6.0 dB", 3);
        lst_preampGain3.fixVar();
        lst_preampGain3.setTip(frases, tipAdjust + "  " + tipSee);

        lst_preampGain4 = new MuiListInput(this, new RefIntVar(state.preampGain4),
            frases, "Pre-Amp Gain Chan. 4", MuiStyle.intWidth, true, 32);
        lst_preampGain4.addItem(frases, "-3.0 dB", 0);
        lst_preampGain4.addItem(frases, "0.0 dB", 1);
        lst_preampGain4.addItem(frases, "+3.0 dB", 2);
        lst_preampGain4.addItem(frases, "+6.0 dB", 3);
        lst_preampGain4.fixVar();
        lst_preampGain4.setTip(frases, tipAdjust + "  " + tipSee);

        // 1023 = 2^10 − 1 bounds each channel offset and the ganged offset alike.
        ni_analogOffset0 = new MuiNumInput(this, frases, "Analog Offset Chan. 1",
            null, new RefIntVar(state.analogOffset[0]),
            new MoiConstraintLong(0L, 1023L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_analogOffset1 = new MuiNumInput(this, frases, "Analog Offset Chan. 2",
            null, new RefIntVar(state.analogOffset[1]),
            new MoiConstraintLong(0L, 1023L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_analogOffset2 = new MuiNumInput(this, frases, "Analog Offset Chan. 3",
            null, new RefIntVar(state.analogOffset[2]),
            new MoiConstraintLong(0L, 1023L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_analogOffset3 = new MuiNumInput(this, frases, "Analog Offset Chan. 4",
            null, new RefIntVar(state.analogOffset[3]),
            new MoiConstraintLong(0L, 1023L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_analogOffsetGang = new MuiNumInput(this, frases, "Analog Offset Ganged",
            null, new RefIntVar(state.analogOffsetGang),
            new MoiConstraintLong(0L, 1023L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -732889088);
        ni_analogOffset0.setTip(frases, tipAdjust + "  " + tipSee);
        ni_analogOffset1.setTip(frases, tipAdjust + "  " + tipSee);
        ni_analogOffset2.setTip(frases, tipAdjust + "  " + tipSee);
        ni_analogOffset3.setTip(frases, tipAdjust + "  " + tipSee);
        ni_analogOffsetGang.setTip(frases,
            "Provides convenient adjustment of the camera's Analog Offset " +
            "Chan. N controls at the same time and by the same amount.");

        // The upper bound is 48.0 on Cheetah and 35.9073 elsewhere. Tiger shares the 35.9073 bound
        // with Bobcat, but the units set below are dB for Tiger and Cheetah and "x" for Bobcat.
        // The AGC limits further down follow the same rule.
        ni_analogGain0 = new MuiNumInput(this, frases, "Analog Gain Chan. 1",
            null, new RefDblVar(state.analogGain[0]),
            new MoiConstraintDbl(0.0, isCheetah ? 48.0 : 35.9073),
            new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
        ni_analogGain1 = new MuiNumInput(this, frases, "Analog Gain Chan. 2",
            null, new RefDblVar(state.analogGain[1]),
            new MoiConstraintDbl(0.0, isCheetah ? 48.0 : 35.9073),
            new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
        ni_analogGain2 = new MuiNumInput(this, frases, "Analog Gain Chan. 3",
            null, new RefDblVar(state.analogGain[2]),
            new MoiConstraintDbl(0.0, isCheetah ? 48.0 : 35.9073),
            new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
        ni_analogGain3 = new MuiNumInput(this, frases, "Analog Gain Chan. 4",
            null, new RefDblVar(state.analogGain[3]),
            new MoiConstraintDbl(0.0, isCheetah ? 48.0 : 35.9073),
            new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth, -1069481984);
        // Cheetah shows only this ganged input, because per-channel gains are placed only for
        // Bobcat and Tiger; that is why its label drops "Ganged". Only the Cheetah adds 32 to this
        // input's flag word.
        ni_analogGainGang = new MuiNumInput(this, frases,
            isCheetah ? "Analog Gain" : "Analog Gain Ganged",
            null, new RefDblVar(state.analogGainGang),
            new MoiConstraintDbl(0.0, isCheetah ? 48.0 : 35.9073),
            new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            0xd4510000 | (isCheetah ? 32 : 0));
        ni_analogGain0.setTip(frases, tipAdjust + "  " + tipSee);
        ni_analogGain1.setTip(frases, tipAdjust + "  " + tipSee);
        ni_analogGain2.setTip(frases, tipAdjust + "  " + tipSee);
        ni_analogGain3.setTip(frases, tipAdjust + "  " + tipSee);
        ni_analogGainGang.setTip(frases,
            "Provides convenient adjustment of the camera's Analog Gain " +
            "Chan. N controls at the same time and by the same amount.");
        ni_analogGain0.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");
        ni_analogGain1.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");
        ni_analogGain2.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");
        ni_analogGain3.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");
        ni_analogGainGang.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");

        lst_enableBLC = new MuiListInput(this, new RefIntVar(state.enableBLC),
            frases, "Black Level Correction", MuiStyle.intWidth, true, 32);
        lst_enableBLC.addItem(frases, "Disabled", 0);
        lst_enableBLC.addItem(frases, "Enabled", 1);
        lst_enableBLC.fixVar();
        lst_enableBLC.setTip(frases, tipAdjust + "  " + tipSee);

        lst_tapBalance = new MuiListInput(this, new RefIntVar(state.tapBalance),
            frases, "Tap Balance", MuiStyle.intWidth, true, 32);
        lst_tapBalance.addItem(frases, "Disabled", 0);
        lst_tapBalance.addItem(frases, "Auto - Dynamic", 1);
        if (isBobcat) {
            lst_tapBalance.addItem(frases, "Auto - Static", 3);
        }
        lst_tapBalance.fixVar();
        lst_tapBalance.setTip(frases, tipAdjust + "  " + tipSee);

        // Each command button's first argument equals its slot in btn_camCommand. Slot 0 balances
        // taps, 1 sits under the boot lists, 2 to 5 load LUTs and 6 runs white balance.
        btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this,
            frases, "Balance Taps Once", MuiStyle.intWidth,
            32832);
        btn_camCommand[0].setTip(frases, tipAdjust + "  " + tipSee);

        btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this,
            frases, "Set", "Update 'Boot From'",
            0, 32832);
        btn_camCommand[1].setTip(frases, tipAdjust + "  " + tipSee);

        btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this,
            frases, "Load LUT #1 w. Gamma", 0, 32832);
        btn_camCommand[3] = new CameraControlPanel.CamCommandButton(3, this,
            frases, "Load LUT #2 w. Gamma", 0, 32832);
        btn_camCommand[4] = new CameraControlPanel.CamCommandButton(4, this,
            frases, "Load LUT #1 w. f(C)", 0, 32832);
        btn_camCommand[5] = new CameraControlPanel.CamCommandButton(5, this,
            frases, "Load LUT #2 w. f(C)", 0, 32832);
        btn_camCommand[2].setTip(frases, "Load LUT #1 with a gamma curve.");
        btn_camCommand[3].setTip(frases, "Load LUT #2 with a gamma curve.");
        btn_camCommand[4].setTip(frases, "Load LUT #1 with a curve specified" +
            " by the mathematical expression, f(C).");
        btn_camCommand[5].setTip(frases, "Load LUT #2 with a curve specified" +
            " by the mathematical expression, f(C).");

        // lst_agc and on_agc are both built on state.agc. The list sits on the AxC tab for every
        // family, while the toggle appears only beside the Cheetah gain. lst_aec and on_aec pair
        // the same way around the exposure.
        lst_agc = new MuiListInput(this, new RefIntVar(state.agc),
            frases, "Auto Gain Control", MuiStyle.intWidth, true, 0);
        lst_agc.addItem(frases, "AGC Disabled", 0);
        lst_agc.addItem(frases, "AGC Enabled", 1);
        lst_agc.fixVar();
        lst_agc.setTip(frases, tipAdjust + "  " + tipSee);
        on_agc = new MuiOnInput(this, new RefIntVar(state.agc), -1, 1,
            frases, "Auto", "AGC", true, true, 48);
        on_agc.setTip(frases, tipAdjust + "  " + tipSee);

        lst_aec = new MuiListInput(this, new RefIntVar(state.aec),
            frases, "Auto Exp. Control", MuiStyle.intWidth, true, 0);
        lst_aec.addItem(frases, "AEC Disabled", 0);
        lst_aec.addItem(frases, "AEC Enabled", 1);
        lst_aec.fixVar();
        lst_aec.setTip(frases, tipAdjust + "  " + tipSee);
        on_aec = new MuiOnInput(this, new RefIntVar(state.aec), -1, 1,
            frases, "Auto", "AEC", true, true, 48);
        on_aec.setTip(frases, tipAdjust + "  " + tipSee);

        // Cheetah names this "AxC Speed" because lst_aecSpeed is placed only for Bobcats, leaving
        // this as the single speed list on a Cheetah. Tiger shows neither list.
        lst_agcSpeed = new MuiListInput(this, new RefIntVar(state.agcSpeed),
            frases, isCheetah ? "AxC Speed" : "AGC Speed",
            MuiStyle.intWidth, true, 0);
        lst_agcSpeed.addItem(frases, "x1", 0);
        lst_agcSpeed.addItem(frases, "x2", 1);
        lst_agcSpeed.addItem(frases, "x3", 2);
        lst_agcSpeed.addItem(frases, "x4", 3);
        lst_agcSpeed.fixVar();
        lst_agcSpeed.setTip(frases, tipAdjust + "  " + tipSee);

        lst_aecSpeed = new MuiListInput(this, new RefIntVar(state.aecSpeed),
            frases, "AEC Speed", MuiStyle.intWidth, true, 0);
        lst_aecSpeed.addItem(frases, "x1", 0);
        lst_aecSpeed.addItem(frases, "x2", 1);
        lst_aecSpeed.addItem(frases, "x3", 2);
        lst_aecSpeed.addItem(frases, "x4", 3);
        lst_aecSpeed.fixVar();
        lst_aecSpeed.setTip(frases, tipAdjust + "  " + tipSee);

        ni_agcMaxGain = new MuiNumInput(this, frases, "AGC Max Gain",
            null, new RefDblVar(state.agcMaxGain),
            new MoiConstraintDbl(0.0, isCheetah ? 48.0 : 35.9073),
            new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -732889088);
        ni_agcMaxGain.setTip(frases, tipAdjust + "  " + tipSee);
        ni_agcMaxGain.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");

        ni_agcMinGain = new MuiNumInput(this, frases, "AGC Min Gain",
            null, new RefDblVar(state.agcMinGain),
            new MoiConstraintDbl(0.0, isCheetah ? 48.0 : 35.9073),
            new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -732889088);
        ni_agcMinGain.setTip(frases, tipAdjust + "  " + tipSee);
        ni_agcMinGain.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");

        ni_aecMaxExp = new MuiNumInput(this, frases, "AEC Max Exp.",
            null, new RefDblVar(state.aecMaxExp),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0),
            MuiStyle.intWidth, -732889088);
        ni_aecMaxExp.setTip(frases, tipAdjust + "  " + tipSee);

        ni_aecMinExp = new MuiNumInput(this, frases, "AEC Min Exp.",
            null, new RefDblVar(state.aecMinExp),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0),
            MuiStyle.intWidth, -732889088);
        ni_aecMinExp.setTip(frases, tipAdjust + "  " + tipSee);

        lst_axcLumiType = new MuiListInput(this, new RefIntVar(state.axcLumiType),
            frases, "AxC Lumi. Mode", "AGC/AEC Luminance Mode",
            MuiStyle.intWidth, true, 0);
        lst_axcLumiType.addItem(frases, "Average Luminance", 0);
        lst_axcLumiType.addItem(frases, "Peak Luminance", 1);
        lst_axcLumiType.fixVar();
        lst_axcLumiType.setTip(frases, tipAdjust + "  " + tipSee);

        // The luminance target reaches 4095 = 2^12 − 1 on Tiger and Cheetah and 1023 = 2^10 − 1 on
        // Bobcat.
        ni_axcLumi = new MuiNumInput(this, frases, "AxC Luminance",
            "AGC/AEC Luminance", new RefIntVar(state.axcLumi),
            new MoiConstraintLong(0L, (isTiger | isCheetah) ? 4095L : 1023L),
            new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_axcLumi.setTip(frases, tipAdjust + "  " + tipSee);

        lst_framerateCtrl = new MuiListInput(this, new RefIntVar(state.framerateCtrl),
            frases, "Constant Frame Rate Ctrl", MuiStyle.intWidth, true, 32);
        lst_framerateCtrl.addItem(frases, "Disabled", 0);
        lst_framerateCtrl.addItem(frases, "Enabled", 1);
        lst_framerateCtrl.fixVar();
        lst_framerateCtrl.setTip(frases, tipAdjust + "  " + tipSee);

        // AOI bounds are fixed at construction from the sizes chosen above. For a B0610, left runs
        // from 0 to 639 and width from MINWIDTH to 640. Top and height follow the same rule with
        // 479 and 480. MINWIDTH and MINHEIGHT are read from the state as they stand, since no
        // model block sets them.
        ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left",
            null, new RefIntVar(state.aoiLeft),
            new MoiConstraintLong(0L, state.MAXWIDTH - 1),
            new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width",
            null, new RefIntVar(state.aoiWidth),
            new MoiConstraintLong(state.MINWIDTH, state.MAXWIDTH),
            new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_aoiTop = new MuiNumInput(this, frases, "AOI Top",
            null, new RefIntVar(state.aoiTop),
            new MoiConstraintLong(0L, state.MAXHEIGHT - 1),
            new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height",
            null, new RefIntVar(state.aoiHeight),
            new MoiConstraintLong(state.MINHEIGHT, state.MAXHEIGHT),
            new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_aoiLeft.setTip(frases, tipAdjust + "  " + tipSee);
        ni_aoiTop.setTip(frases, tipAdjust + "  " + tipSee);
        ni_aoiWidth.setTip(frases, tipAdjust + "  " + tipSee);
        ni_aoiHeight.setTip(frases, tipAdjust + "  " + tipSee);

        lst_enhance = new MuiListInput(this, new RefIntVar(state.enhance),
            frases, "Enhancement", MuiStyle.intWidth,
            true, 32);
        lst_enhance.addItem(frases, "Disabled", 0);
        lst_enhance.addItem(frases, "Single Threshold Binary", 1);
        lst_enhance.addItem(frases, "Dual Threshold Binary", 2);
        lst_enhance.addItem(frases, "Dual Threshold Gray Scale", 3);
        lst_enhance.addItem(frases, "Dual Threshold Contrast", 4);
        lst_enhance.addItem(frases, "Single Point Correction", 5);
        lst_enhance.addItem(frases, "Multi Point Correction", 6);
        lst_enhance.fixVar();
        lst_enhance.setTip(frases, tipAdjust + "  " + tipSee);

        ni_enhanceX1 = new MuiNumInput(this, frases,
            "Enhancement X1", null, new RefIntVar(state.enhanceX1),
            new MoiConstraintLong(0L, 4097L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_enhanceX2 = new MuiNumInput(this, frases,
            "Enhancement X2", null, new RefIntVar(state.enhanceX2),
            new MoiConstraintLong(0L, 4097L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_enhanceY1 = new MuiNumInput(this, frases,
            "Enhancement Y1", null, new RefIntVar(state.enhanceY1),
            new MoiConstraintLong(0L, 4097L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_enhanceY2 = new MuiNumInput(this, frases,
            "Enhancement Y2", null, new RefIntVar(state.enhanceY2),
            new MoiConstraintLong(0L, 4097L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_enhanceX1.setTip(frases, tipAdjust + "  " + tipSee);
        ni_enhanceX2.setTip(frases, tipAdjust + "  " + tipSee);
        ni_enhanceY1.setTip(frases, tipAdjust + "  " + tipSee);
        ni_enhanceY2.setTip(frases, tipAdjust + "  " + tipSee);

        lst_lutN = new MuiListInput(this, new RefIntVar(state.lutN),
            frases, "LUT Select", MuiStyle.intWidth, true, 0);
        lst_lutN.addItem(frases, "LUT #1", 0);
        lst_lutN.addItem(frases, "LUT #2", 1);
        if (isTiger || isCheetah) {
            lst_lutN.addItem(frases, "LUT #3", 2);
            lst_lutN.addItem(frases, "LUT #4", 3);
        }
        lst_lutN.fixVar();
        lst_lutN.setTip(frases, tipAdjust + "  " + tipSee);

        lst_enableAOI = new MuiListInput(this, new RefIntVar(state.enableAOI),
            frases, "AOI", MuiStyle.intWidth, true, 0);
        lst_enableAOI.addItem(frases, "AOI Disable", 0);
        lst_enableAOI.addItem(frases, "AOI Enable", 1);
        lst_enableAOI.fixVar();
        lst_enableAOI.setTip(frases, tipAdjust + "  " + tipSee);

        lst_enableLUT = new MuiListInput(this, new RefIntVar(state.enableLUT),
            frases, "Lookup Table", MuiStyle.intWidth, true, 0);
        lst_enableLUT.addItem(frases, "LUT Disable", 0);
        lst_enableLUT.addItem(frases, "LUT Enable", 1);
        lst_enableLUT.fixVar();
        lst_enableLUT.setTip(frases, tipAdjust + "  " + tipSee);

        lst_enableDPC = new MuiListInput(this, new RefIntVar(state.enableDPC),
            frases, "Defective Pixel Correction", MuiStyle.intWidth, true, 32);
        lst_enableDPC.addItem(frases, "DPC Disable", 0);
        lst_enableDPC.addItem(frases, "DPC Enable", 1);
        lst_enableDPC.fixVar();
        lst_enableDPC.setTip(frases, tipAdjust + "  " + tipSee);

        // The Tiger and Cheetah codes are not bit flags. "Static 1 & Dynamic" happens to be 1 | 2
        // = 3, but "Static 2 & Dynamic" is 5, not 4 | 2. Values 4 and 5 exist only on Tiger. On
        // Bobcat the list holds only 0 and 1, under HPC labels.
        lst_enableHPC = new MuiListInput(this, new RefIntVar(state.enableHPC),
            frases, isTiger | isCheetah ? "Bad Pixel Correction" : "Hot Pixel Correction",
            MuiStyle.intWidth, true, 32);
        if (isBobcat) {
            lst_enableHPC.addItem(frases, "HPC Disable", 0);
            lst_enableHPC.addItem(frases, "HPC Enable", 1);
        }
        if (isTiger || isCheetah) {
            lst_enableHPC.addItem(frases, "BPC Disable", 0);
            lst_enableHPC.addItem(frases, "Static 1", "Static 1 BPC Enable", 1);
            lst_enableHPC.addItem(frases, "Dynamic", "Dynamic BPC Enable", 2);
            lst_enableHPC.addItem(frases, "Static 1 & Dynamic", "Static 1 & Dynamic BPC Enable", 3);
            if (isTiger) {
                lst_enableHPC.addItem(frases, "Static 2", "Static 2 BPC Enable", 4);
                lst_enableHPC.addItem(frases, "Static 2 & Dynamic", "Static 2 & Dynamic BPC Enable", 5);
            }
        }
        lst_enableHPC.fixVar();
        lst_enableHPC.setTip(frases, tipAdjust + "  " + tipSee);

        lst_enableFFC = new MuiListInput(this, new RefIntVar(state.enableFFC),
            frases, "Flat Field Correction", MuiStyle.intWidth, true,
            isCheetah ? 32 : 0);
        lst_enableFFC.addItem(frases, "FFC Disable", 0);
        if (isBobcat) {
            lst_enableFFC.addItem(frases, "FFC Enable", 1);
        }
        if (isTiger || isCheetah) {
            lst_enableFFC.addItem(frases, "FFC 1 Enable", 1);
            lst_enableFFC.addItem(frases, "FFC 2 Enable", 2);
        }
        lst_enableFFC.fixVar();
        lst_enableFFC.setTip(frases, tipAdjust + "  " + tipSee);

        lst_enableVSC = new MuiListInput(this, new RefIntVar(state.enableVSC),
            frases, "Vertical Smear Field Correction", MuiStyle.intWidth, true, 32);
        lst_enableVSC.addItem(frases, "VSC Disable", 0);
        lst_enableVSC.addItem(frases, "VSC Enable", 1);
        lst_enableVSC.fixVar();
        lst_enableVSC.setTip(frases, tipAdjust + "  " + tipSee);

        // The threshold range 0 to 4095 matches the 0 to 4095 scale of C in the f(C) tip and the
        // white-balance levels. It is placed only for Tiger and Cheetah, under a DPC label.
        ni_hpcThreshold = new MuiNumInput(this, frases, "DPC Dynamic Threshold",
            null, new RefIntVar(state.hpcThreshold),
            new MoiConstraintLong(0L, 4095L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -732889056);
        ni_hpcThreshold.setTip(frases, tipAdjust + "  " + tipSee);

        on_frameTimeCtrl = new MuiOnInput(this, new RefIntVar(state.frameTimeCtrl),
            -1, 1, frases, "Frame Time Ctrl", true, true, 48);
        on_frameTimeCtrl.setTip(frases, tipAdjust + "  " + tipSee);
        on_lineTimeCtrl = new MuiOnInput(this, new RefIntVar(state.lineTimeCtrl),
            -1, 1, frases, "Line Time Ctrl", true, true, 48);
        on_lineTimeCtrl.setTip(frases, tipAdjust + "  " + tipSee);

        ni_frameTime = new MuiNumInput(this, frases, "Frame Time.",
            null, new RefDblVar(state.frameTime),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102,
                              3,
                              MuiStyle.intWidth, 7, 2, 2),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481952);
        ni_frameTime.setTip(frases, tipAdjust + "  " + tipSee);

        // 8191 = 2^13 − 1. Like the minimum line time, the line time is an integer shown in
        // pixels.
        ni_lineTime = new MuiNumInput(this, frases, "Line Time",
            null, new RefIntVar(state.lineTime),
            new MoiConstraintLong(0L, 8191L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481952);
        ni_lineTime.setTip(frases, tipAdjust + "  " + tipSee);
        ni_lineTime.setUnits(frases, "pixels");

        lst_bootFrom = new MuiListInput(this, new RefIntVar(state.bootFrom),
            frases, "Current 'Boot From'", MuiStyle.intWidth, true, 0);
        lst_bootFrom.addItem(frases, "Factory Config", 0);
        lst_bootFrom.addItem(frases, "User 1 Config", 1);
        lst_bootFrom.addItem(frases, "User 2 Config", 2);
        // User 3 and 4 exist only for Cheetah, in both the current and the set lists. The two
        // lists must offer the same entries.
        if (isCheetah) {
            lst_bootFrom.addItem(frases, "User 3 Config", 3);
            lst_bootFrom.addItem(frases, "User 4 Config", 4);
        }
        lst_bootFrom.fixVar();
        lst_bootFrom.setTip(frases, tipAdjust + "  " + tipSee);

        lst_bootSet = new MuiListInput(this, new RefIntVar(state.bootSet),
            frases, "Set 'Boot From'", MuiStyle.intWidth, true, 0);
        lst_bootSet.addItem(frases, "Factory Config", 0);
        lst_bootSet.addItem(frases, "User 1 Config", 1);
        lst_bootSet.addItem(frases, "User 2 Config", 2);
        if (isCheetah) {
            lst_bootSet.addItem(frases, "User 3 Config", 3);
            lst_bootSet.addItem(frases, "User 4 Config", 4);
        }
        lst_bootSet.fixVar();
        lst_bootSet.setTip(frases, tipAdjust + "  " + tipSee);

        ni_lutloadgamma = new MuiNumInput(this, frases, "LUT Load w. Gamma",
            null, new RefDblVar(state.lutloadgamma),
            new MoiConstraintDbl(0.01, 100.0), new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(0.05), MuiStyle.intWidth, -1069481984);
        tip = "Software generates LUT values based on a gamma curve; " +
              "gamma=1.0 yields an identity LUT.";
        ni_lutloadgamma.setTip(frases, tip);

        tip = "Software generates LUT values based on a mathematical expression, " +
              "using variable 'C' and value 0 for black, 4095 for white.  " +
              "For example, '4095-C' yields a complement or negative image.";
        txt_lutloadexp = new MuiTextInput(this, frases, "LUT Load w. f(C)",
            new RefStringVar(state.lutloadexp),
            MuiStyle.intWidth, true, 8);
        txt_lutloadexp.setTip(frases, tip);

        lst_mirror = new MuiListInput(this, new RefIntVar(state.mirror),
            frases, "Mirror", MuiStyle.intWidth, true, 0);
        lst_mirror.addItem(frases, "None", IntX.CC('t', 'l'));
        lst_mirror.addItem(frases, "Horizontal", IntX.CC('t', 'r'));
        // Vertical and combined mirroring are offered only on Cheetah; the other families list
        // None and Horizontal.
        if (isCheetah) {
            lst_mirror.addItem(frases, "Vertical", IntX.CC('b', 'l'));
            lst_mirror.addItem(frases, "Horz&Vert", IntX.CC('b', 'r'));
        }
        lst_mirror.fixVar();
        lst_mirror.setTip(frases, tipAdjust + "  " + tipSee);

        lst_wbBalance = new MuiListInput(this, new RefIntVar(state.wbBalance), frases, "White Balance",
            MuiStyle.intWidth, true, 0);
        // Code 1 is not used: Auto is 2 and Manual is 3. These inputs are built for every family,
        // but the white-balance card is added only for Cheetah.
        lst_wbBalance.addItem(frases, "Disabled", 0);
        lst_wbBalance.addItem(frases, "Auto", 2);
        lst_wbBalance.addItem(frases, "Manual", 3);
        lst_wbBalance.fixVar();
        lst_wbBalance.setTip(frases, tipAdjust + "  " + tipSee);

        btn_camCommand[6] = new CameraControlPanel.CamCommandButton(6, this,
            frases, "White Balance Once", MuiStyle.intWidth,
            32832);
        btn_camCommand[6].setTip(frases, tipAdjust + "  " + tipSee);

        ni_wbRed = new MuiNumInput(this, frases, "Red White Balance",
            null, new RefIntVar(state.wbRed), new MoiConstraintLong(0L, 4095L),
            new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_wbGrn = new MuiNumInput(this, frases, "Green White Balance",
            null, new RefIntVar(state.wbGrn), new MoiConstraintLong(0L, 4095L),
            new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_wbBlu = new MuiNumInput(this, frases, "Blue White Balance",
            null, new RefIntVar(state.wbBlu), new MoiConstraintLong(0L, 4095L),
            new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_wbRed.setTip(frases, tipAdjust + "  " + tipSee);
        ni_wbGrn.setTip(frases, tipAdjust + "  " + tipSee);
        ni_wbBlu.setTip(frases, tipAdjust + "  " + tipSee);

        //////////////////////////////////////////////////////////////////

        String tipDisable = "Disable sending serial commands for this parameter; " +
              "for sake of camera's that may not have this feature.";
        on_useClspPolarity = new MuiOnInput(this, new RefIntVar(state.useClspPolarity),
            -1, 1, frases, "Use", "Use CLSP Polarity", true, true, 0x10);
        on_useClspMapping = new MuiOnInput(this, new RefIntVar(state.useClspMapping),
            -1, 1, frases, "Use", "Use CLSP Mapping", true, true, 0x10);
        on_useFval        = new MuiOnInput(this, new RefIntVar(state.useFval),
            -1, 1, frases, "Use", "Use FVAL Control", true, true, 0x10);
        on_useLval        = new MuiOnInput(this, new RefIntVar(state.useLval),
            -1, 1, frases, "Use", "Use LVAL Control", true, true, 0x10);
        on_useAutoIris    = new MuiOnInput(this, new RefIntVar(state.useAutoIris),
            -1, 1, frases, "Use", "Use Auto Iris Control", true, true, 0x10);
        on_useCc1Polarity = new MuiOnInput(this, new RefIntVar(state.useCc1Polarity),
            -1, 1, frases, "Use", "Use CC1 Polarity", true, true, 0x10);
        on_useCc1Mapping  = new MuiOnInput(this, new RefIntVar(state.useCc1Mapping),
            -1, 1, frases, "Use", "Use CC1 Mapping", true, true, 0x10);
        on_useCc2Polarity = new MuiOnInput(this, new RefIntVar(state.useCc2Polarity),
            -1, 1, frases, "Use", "Use CC2 Polarity", true, true, 0x10);
        on_useCc2Mapping  = new MuiOnInput(this, new RefIntVar(state.useCc2Mapping),
            -1, 1, frases, "Use", "Use CC2 Mapping", true, true, 0x10);
        on_useIn1Polarity = new MuiOnInput(this, new RefIntVar(state.useIn1Polarity),
            -1, 1, frases, "Use", "Use IN1 Polarity", true, true, 0x10);
        on_useIn1Mapping  = new MuiOnInput(this, new RefIntVar(state.useIn1Mapping),
            -1, 1, frases, "Use", "Use IN1 Mapping", true, true, 0x10);
        on_useIn2Polarity = new MuiOnInput(this, new RefIntVar(state.useIn2Polarity),
            -1, 1, frases, "Use", "Use IN2 Polarity", true, true, 0x10);
        on_useIn2Mapping  = new MuiOnInput(this, new RefIntVar(state.useIn2Mapping),
            -1, 1, frases, "Use", "Use IN2 Mapping", true, true, 0x10);
        on_useOut1Polarity = new MuiOnInput(this, new RefIntVar(state.useOut1Polarity),
            -1, 1, frases, "Use", "Use OUT1 Polarity", true, true, 0x10);
        on_useOut1Mapping = new MuiOnInput(this, new RefIntVar(state.useOut1Mapping),
            -1, 1, frases, "Use", "Use OUT1 Mapping", true, true, 0x10);
        on_useOut2Polarity = new MuiOnInput(this, new RefIntVar(state.useOut2Polarity),
            -1, 1, frases, "Use", "Use OUT2 Polarity", true, true, 0x10);
        on_useOut2Mapping = new MuiOnInput(this, new RefIntVar(state.useOut2Mapping),
            -1, 1, frases, "Use", "Use OUT2 Mapping", true, true, 0x10);
        on_useStrobe1Select = new MuiOnInput(this, new RefIntVar(state.useStrobe1Select),
            -1, 1, frases, "Use", "Use Strobe 1 Select", true, true, 0x10);
        on_useStrobe2Select = new MuiOnInput(this, new RefIntVar(state.useStrobe2Select),
            -1, 1, frases, "Use", "Use Strobe 2 Select", true, true, 0x10);
        on_useStrobe1Position = new MuiOnInput(this, new RefIntVar(state.useStrobe1Position),
            -1, 1, frases, "Use", "Use Strobe 1 Position", true, true, 0x10);
        on_useStrobe2Position = new MuiOnInput(this, new RefIntVar(state.useStrobe2Position),
            -1, 1, frases, "Use", "Use Strobe 2 Position", true, true, 0x10);
        on_useStrobeDuration = new MuiOnInput(this, new RefIntVar(state.useStrobeDuration),
            -1, 1, frases, "Use",
            isCheetah ? "Use Strobe 1 Duration" : "Use Strobe Duration",
            true, true, 0x10);
        on_useStrobe2Duration = new MuiOnInput(this, new RefIntVar(state.useStrobeDuration),
            -1, 1, frases, "Use",
            "Use Strobe 2 Duration", true, true, 0x10);
        on_useClspPolarity.setTip(frases, tipDisable);
        on_useClspMapping.setTip(frases, tipDisable);
        on_useFval.setTip(frases, tipDisable);
        on_useLval.setTip(frases, tipDisable);
        on_useAutoIris.setTip(frases, tipDisable);
        on_useCc1Polarity.setTip(frases, tipDisable);
        on_useCc1Mapping.setTip(frases, tipDisable);
        on_useCc2Polarity.setTip(frases, tipDisable);
        on_useCc2Mapping.setTip(frases, tipDisable);
        on_useIn1Polarity.setTip(frases, tipDisable);
        on_useIn1Mapping.setTip(frases, tipDisable);
        on_useIn2Polarity.setTip(frases, tipDisable);
        on_useIn2Mapping.setTip(frases, tipDisable);
        on_useOut1Polarity.setTip(frases, tipDisable);
        on_useOut1Mapping.setTip(frases, tipDisable);
        on_useOut2Polarity.setTip(frases, tipDisable);
        on_useOut2Mapping.setTip(frases, tipDisable);
        on_useStrobe1Select.setTip(frases, tipDisable);
        on_useStrobe2Select.setTip(frases, tipDisable);
        on_useStrobeDuration.setTip(frases, tipDisable);
        on_useStrobe2Duration.setTip(frases, tipDisable);
        on_useStrobe1Position.setTip(frases, tipDisable);
        on_useStrobe2Position.setTip(frases, tipDisable);

        //////////////////////////////////////////////////////////////////

        lst_clMode = new MuiListInput(this, new RefIntVar(state.clMode),
            frases, "Camera Link", MuiStyle.intWidth, true, 0);
        // Base mode 'b' is Tiger only, and the two Base tap modes are Cheetah only; Medium, Full
        // and Deca are common to all. The list is placed only for Tiger and Cheetah, since Bobcats
        // use tap mode and data format instead.
        if (isTiger) {
            lst_clMode.addItem(frases, "Base Mode", 'b');
        }
        if (isCheetah) {
            lst_clMode.addItem(frases, "Base 2 Tap Mode", 196);
            lst_clMode.addItem(frases, "Base 3 Tap Mode", 294);
        }
        lst_clMode.addItem(frases, "Medium Mode", 'm');
        lst_clMode.addItem(frases, "Full Mode", 'f');
        lst_clMode.addItem(frases, "Deca Mode", 'd');
        lst_clMode.fixVar();
        lst_clMode.setTip(frases, tipAdjust + "  " + tipSee);

        //////////////////////////////////////////////////////////////////////////////

        btn_camStatus[0] = new CameraControlPanel.CamStatusButton(0, this,
            frases, "Update Temp.", MuiStyle.intWidth,
            64);
        btn_camStatus[0].setTip(frases, tipStatus);

        //////////////////////////////////////////////////////////////////////////////

        lst_adBits = new MuiListInput(this, new RefIntVar(state.adBits), frases,
            "A/D Bits", MuiStyle.intWidth, true, 0);
        lst_adBits.addItem(frases, "8 Bit", 8);
        lst_adBits.addItem(frases, "10 Bit", 10);
        lst_adBits.addItem(frases, "12 Bit", 12);
        lst_adBits.fixVar();
        lst_adBits.setTip(frases, tipAdjust + "  " + tipSee);

        // These three calls come after every input above has been created and before any input is
        // placed in a panel. A new input belongs above this point.
        getMuiInput(state, null);
        setStateConstraints(null, state);
        setMuiConstraints(null, state);

        //////////////////////////////////////////////////////////////////////////////

        MuiPanel pan_communication = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_communication, 0, -1, 1, 1,
            GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan_communication, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan_communication, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_retries);
        AwtX.gridBagAdd(pan_communication, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_logging,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pan_communication, 0, -1, 1, 1,
            GridBagConstraints.EAST, btn_exportCommands,
            MuiStyle.getScaledVerticalInsets(25));

        //////////////////////////////////////////////////////////////////////////////

        MuiPanel tab_cfgData = new MuiPanel(new GridBagLayout());
        // Bobcats set output through data format and tap mode, Tiger and Cheetah through
        // lst_clMode. A/D bits appear only for Cheetah.
        if (isBobcat) {
            AwtX.gridBagAdd(tab_cfgData, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_dataFormat);
            AwtX.gridBagAdd(tab_cfgData, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_tapMode);
        }
        if (isTiger || isCheetah) {
            AwtX.gridBagAdd(tab_cfgData, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_clMode);
        }
        AwtX.gridBagAdd(tab_cfgData, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_bitDepth);
        AwtX.gridBagAdd(tab_cfgData, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_bitShift);
        if (isCheetah) {
            AwtX.gridBagAdd(tab_cfgData, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_adBits);
        }
        AwtX.gridBagAdd(tab_cfgData, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_mirror);
        AwtX.gridBagAdd(tab_cfgData, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_negative);
        AwtX.gridBagAdd(tab_cfgData, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_testPattern);

        //////////////////////////////////////////////////////////////////////////////

        MuiPanel tab_cfgTiming = new MuiPanel(new GridBagLayout());
        if (isBobcat) {
            AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_speed);
        }
        AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_framerateCtrl);
        // Line-time controls are Bobcat only. Frame-time controls appear for Bobcat and Cheetah,
        // and none appear for Tiger.
        if (isBobcat) {
            AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
                GridBagConstraints.EAST, ni_lineTime);
            AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
                GridBagConstraints.EAST, on_lineTimeCtrl);
            AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
                GridBagConstraints.EAST, ni_frameTime);
            AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
                GridBagConstraints.EAST, on_frameTimeCtrl);
        }
        if (isCheetah) {
            AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
                GridBagConstraints.EAST, ni_frameTime);
            AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
                GridBagConstraints.EAST, on_frameTimeCtrl);
        }
        //////////////////////////////////////////////////////////////////////////////

        MuiPanel tab_cfgTrig = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_trigInput);
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_trigMode);
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_trigEdge);
        // Bobcat shows the list debounce. Tiger shows overlap plus numeric debounce and deglitch.
        // Cheetah shows none of these.
        if (isBobcat) {
            AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_trigBounce);
        }
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_trigStrobeEnable);
        if (isTiger) {
            AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_trigOverlap);
            AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
                GridBagConstraints.EAST, ni_trigBounce);
            AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
                GridBagConstraints.EAST, ni_trigGlitch);
        }
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_trigFrames);
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_trigExpDelay);
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_trigStrobeDelay);

        //////////////////////////////////////////////////////////////////////////////

        MuiPanel tab_viewInfo = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, txt_firmwareRev);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, txt_firmwareBuild);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, txt_assPart);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, txt_camSerial);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, txt_ccdSerial);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, txt_manuDate);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, txt_camType);

        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_minWidth);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_maxWidth);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_minHeight);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_maxHeight);

        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_minLinePeriod);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_minExposure);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_maxExposure);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_minFramePeriod);

        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_temp);
        AwtX.gridBagAdd(tab_viewInfo, 0, -1, 1, 1,
            GridBagConstraints.EAST, btn_camStatus[0]);

        //////////////////////////////////////////////////////////////////////////////

        MuiPanel tab_gain = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_gain, 1, -1, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            ni_exposure, new Insets(0, 0, 0, 0));
        // ni_exposure takes column 1 and its scroll pot spans two columns. Cheetah alone adds
        // on_aec in column 0.
        if (isCheetah) {
        AwtX.gridBagAdd(tab_gain, 0, -1, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            on_aec, new Insets(0, 0, 0, 0));
        }
        AwtX.gridBagAdd(tab_gain, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

        MuiPanel tab_exp = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_exp, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_expControl);
        if (isTiger | isCheetah) {
            AwtX.gridBagAdd(tab_exp, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_expLong);
        }

        MuiPanel tab_preamp = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_preamp, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_preampGain1);
        AwtX.gridBagAdd(tab_preamp, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_preampGain2,
            MuiStyle.getScaledVerticalInsets(50));
        // Channels 3 and 4 appear only with has4Tap. tab_preamp becomes a card only for Bobcats.
        if (has4Tap) {
        AwtX.gridBagAdd(tab_preamp, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_preampGain3,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_preamp, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_preampGain4,
            MuiStyle.getScaledVerticalInsets(50));
        }

        MuiPanel tab_gain2 = new MuiPanel(new GridBagLayout());
        MuiPanel tab_gainOffs = new MuiPanel(new GridBagLayout());
        // Per-channel gains and offsets are placed only for Bobcat and Tiger. The Cheetah gain
        // card shows just the ganged gain, the AGC toggle and the black level.
        if (isBobcat | isTiger) {
        AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogGain0);
        AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogGain1);
        if (has4Tap) {
            AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
                GridBagConstraints.EAST, ni_analogGain2);
            AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
                GridBagConstraints.EAST, ni_analogGain3);
        }
        }
        AwtX.gridBagAdd(tab_gain2, 1, -1, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST,
            ni_analogGainGang);
        if (isCheetah) {
        AwtX.gridBagAdd(tab_gain2, 0, -1, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST,
            on_agc);
        }
        AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_analogGainGang.getScrollPot());
        if (isBobcat | isTiger) {
        // Without has4Tap, the two channel offsets share tab_gain2 with the gains, and
        // tab_gainOffs stays empty and is never added as a card. With has4Tap, all four offsets
        // and the ganged offset move to tab_gainOffs, which then becomes the separate Offset card.
        if (!has4Tap) {
        AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogOffset0,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogOffset1);
        AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogOffsetGang);
        AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_analogOffsetGang.getScrollPot());
        } else {
        AwtX.gridBagAdd(tab_gainOffs, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogOffset0,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_gainOffs, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogOffset1);
        AwtX.gridBagAdd(tab_gainOffs, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogOffset2);
        AwtX.gridBagAdd(tab_gainOffs, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogOffset3);
        AwtX.gridBagAdd(tab_gainOffs, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, ni_analogOffsetGang);
        AwtX.gridBagAdd(tab_gainOffs, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_analogOffsetGang.getScrollPot());
        }
        }

        if (isCheetah) {
        AwtX.gridBagAdd(tab_gain2, 1, -1, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST,
            ni_blackLevel, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_gain2, 0, -1, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST,
            on_blackMode, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_gain2, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_blackLevel.getScrollPot());
        }

        //////////////////////////////////////////////////////////////////////////////

        MuiPanel tab_processing = new MuiPanel(new GridBagLayout());
        if (isBobcat) {
            AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_autoIris);
            // Row 0 puts the toggle beside lst_autoIris. This holds because lst_autoIris is the
            // first component of tab_processing, which is true only on Bobcats, the only family
            // that gets both.
            AwtX.gridBagAdd(tab_processing, 1, 0, 1, 1,
                GridBagConstraints.EAST, on_useAutoIris);
        }
        AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_aec);
        AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_agc);
        if (isBobcat) {
            AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_aecSpeed);
            AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_agcSpeed);
        }
        if (isCheetah) {
            AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_agcSpeed);
        }
        AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_agcMaxGain);
        if (isTiger || isCheetah) {
            AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
                GridBagConstraints.EAST, ni_agcMinGain);
        }
        AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_aecMaxExp);
        if (isTiger || isCheetah) {
            AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
                GridBagConstraints.EAST, ni_aecMinExp);
        }
        AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_axcLumi);
        AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_axcLumiType);

        MuiPanel tab_gainDigital = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_gainDigital, 0, -1, 2, 1,
            GridBagConstraints.EAST, ni_digitalGain,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_gainDigital, 0, -1, 2, 1,
            GridBagConstraints.EAST, ni_digitalOffset,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_gainDigital, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_enableBLC,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_gainDigital, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_tapBalance,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_gainDigital, 0, -1, 2, 1,
            GridBagConstraints.EAST, btn_camCommand[0],
            MuiStyle.getScaledVerticalInsets(25));

        MuiPanel tab_imageEnhance = new MuiPanel(new GridBagLayout());
        if (isBobcat) {
            AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
                GridBagConstraints.EAST, lst_enhance);
            AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
                GridBagConstraints.EAST, ni_enhanceX1);
            AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
                GridBagConstraints.EAST, ni_enhanceX2);
            AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
                GridBagConstraints.EAST, ni_enhanceY1);
            AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
                GridBagConstraints.EAST, ni_enhanceY2);
            AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
                GridBagConstraints.EAST, lst_enableDPC,
                MuiStyle.getScaledVerticalInsets(50));
        }
        if (isTiger) {
            AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
                GridBagConstraints.EAST, lst_enableVSC);
        }
        AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_enableHPC);
        if (isTiger | isCheetah) {
            AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
                GridBagConstraints.EAST, ni_hpcThreshold);
        }
        if (isTiger || isCheetah) {
            AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
                GridBagConstraints.EAST, lst_enableFFC);
        }
        AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_enableLUT);
        AwtX.gridBagAdd(tab_imageEnhance, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_lutN);

        MuiPanel tab_strobe = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_out1Polarity);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useOut1Polarity);
        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_out2Polarity);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useOut2Polarity);
        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_out1Mapping);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useOut1Mapping);
        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_out2Mapping);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useOut2Mapping);
        if (isBobcat) {
            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_cc1Mapping);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useCc1Mapping);
            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_cc2Mapping);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useCc2Mapping);
            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_in1Mapping);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useIn1Mapping);
            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_in2Mapping);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useIn2Mapping);
            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_clspMapping);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useClspMapping);

            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_cc1Polarity);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useCc1Polarity);
            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_cc2Polarity);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useCc2Polarity);
        }
        if (isBobcat) {
            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_in1Polarity);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useIn1Polarity);
            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_in2Polarity);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useIn2Polarity);
            AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_clspPolarity);
            AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
                GridBagConstraints.EAST, on_useClspPolarity);
        }

        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_strobe1Select);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useStrobe1Select);
        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_strobe2Select);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useStrobe2Select);
        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_strobe1Position);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useStrobe1Position);
        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_strobe2Position);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useStrobe2Position);
        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_strobeDuration);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useStrobeDuration);
        if (isCheetah) {
        AwtX.gridBagAdd(tab_strobe, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_strobe2Duration);
        AwtX.gridBagAdd(tab_strobe, 1, -1, 1, 1,
            GridBagConstraints.EAST, on_useStrobe2Duration);
        }

        MuiPanel tab_roi = new MuiPanel(new GridBagLayout());
        if (isBobcat) {
            AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_scanMode);
        }
        AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_binning);
        if (isCheetah) {
            gon_binMode.setLayout(new FlowLayout());
            AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
                GridBagConstraints.EAST, gon_binMode);
        }
        if (isBobcat | isCheetah) {
            AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_enableAOI);
        }

        AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_aoiLeft);
        AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_aoiTop);
        AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_aoiWidth);
        AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_aoiHeight);

        if (isBobcat) {
            AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_fval,
                MuiStyle.getScaledVerticalInsets(25));
            // Rows 7 and 8 are fixed numbers, not relative ones; they are meant to put the two Use
            // toggles beside lst_fval and lst_lval. For a Bobcat, seven components precede
            // lst_fval in tab_roi: scan mode, binning, AOI enable and the four AOI fields. Rows 0
            // to 6 hold them if each takes one row. Adding or removing a Bobcat row above lst_fval
            // moves it, so 7 and 8 must be changed with it.
            AwtX.gridBagAdd(tab_roi, 1, 7, 1, 1,
                GridBagConstraints.EAST, on_useFval,
                MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(tab_roi, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_lval);
            AwtX.gridBagAdd(tab_roi, 1, 8, 1, 1,
                GridBagConstraints.EAST, on_useLval);
        }

        //////////////////////////////////////////////////////////////////////////////

        MuiPanel tab_loadSave = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.EAST, 2, btn_camPresets[0]);
        if (isBobcat) {
            AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
                GridBagConstraints.EAST, 2, btn_camPresets[1]);
        }
        AwtX.gridBagAdd(tab_loadSave, 2, -1, 2, 1,
            GridBagConstraints.EAST, 0, btn_loadEeprom[0],
                MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(tab_loadSave, 2, -1, 2, 1,
            GridBagConstraints.EAST, 0, btn_loadEeprom[1]);
        if (isTiger) {
        AwtX.gridBagAdd(tab_loadSave, 2, -1, 2, 1,
            GridBagConstraints.EAST, 0, btn_loadEeprom[2]);
        AwtX.gridBagAdd(tab_loadSave, 2, -1, 2, 1,
            GridBagConstraints.EAST, 0, btn_loadEeprom[3]);
        }
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 2, 1,
            GridBagConstraints.EAST, 0, btn_saveEeprom[0],
            MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 2, 1,
            GridBagConstraints.EAST, 0, btn_saveEeprom[1]);
        if (isTiger) {
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 2, 1,
            GridBagConstraints.EAST, 0, btn_saveEeprom[2]);
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 2, 1,
            GridBagConstraints.EAST, 0, btn_saveEeprom[3]);
        }
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.WEST, 0, on_saveEepromEnable);

        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.EAST, 0, lst_bootFrom,
                MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.EAST, 0, lst_bootSet);
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.EAST, 0, btn_camCommand[1]);

        MuiPanel tab_eepromLUT = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_eepromLUT, 0, -1, 2, 1,
            GridBagConstraints.EAST, ni_lutloadgamma,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_eepromLUT, 0, -1, 2, 1,
            GridBagConstraints.EAST, btn_camCommand[2]);
        AwtX.gridBagAdd(tab_eepromLUT, 0, -1, 2, 1,
            GridBagConstraints.EAST, btn_camCommand[3]);

        AwtX.gridBagAdd(tab_eepromLUT, 0, -1, 2, 1,
            GridBagConstraints.EAST, txt_lutloadexp,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_eepromLUT, 0, -1, 2, 1,
            GridBagConstraints.EAST, btn_camCommand[4]);
        AwtX.gridBagAdd(tab_eepromLUT, 0, -1, 2, 1,
            GridBagConstraints.EAST, btn_camCommand[5]);

        MuiPanel tab_cfgWB = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_cfgWB, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_wbBalance);
        AwtX.gridBagAdd(tab_cfgWB, 0, -1, 2, 1,
            GridBagConstraints.EAST, ni_wbRed);
        AwtX.gridBagAdd(tab_cfgWB, 0, -1, 2, 1,
            GridBagConstraints.EAST, ni_wbGrn);
        AwtX.gridBagAdd(tab_cfgWB, 0, -1, 2, 1,
            GridBagConstraints.EAST, ni_wbBlu);
        AwtX.gridBagAdd(tab_cfgWB, 0, -1, 2, 1,
            GridBagConstraints.EAST, btn_camCommand[6],
            MuiStyle.getScaledVerticalInsets(50));

        MuiPanel tab_misc = new MuiPanel(new GridBagLayout());
        // btn_save and btn_load may be null and are placed only when present.
        if (btn_save != null) {
            AwtX.gridBagAdd(tab_misc, 0, -1, 4, 1,
                GridBagConstraints.EAST, 2, btn_save);
        }
        if (btn_load != null) {
            AwtX.gridBagAdd(tab_misc, 0, -1, 4, 1,
                GridBagConstraints.EAST, 2, btn_load);
        }
        AwtX.gridBagAdd(tab_misc, 0, -1, 4, 1,
            GridBagConstraints.EAST, btn_reset);

        //////////////////////////////////////////////////////////////////////////////

        cardgain = new MuiCard(this, 917504);
        // The Pre-Amp card is Bobcat only. has4Tap splits gain and offset into two cards;
        // otherwise one card is titled "Gain & Black" on Cheetah and "Gain & Offset" on the rest.
        if (isBobcat) {
        cardgain.addCard(frases, "PreGain", "CamGain0",
            "Gain", tab_preamp);
        }
        if (has4Tap) {
            cardgain.addCard(frases, "Gain", "CamGain", "Gain",
                tab_gain2);
            cardgain.addCard(frases, "Offset", "CamOffs", "Offset",
                tab_gainOffs);
        } else {
            cardgain.addCard(frases, "Gain", "CamGain",
                isCheetah ? "Gain & Black" : "Gain & Offset", tab_gain2);
        }
        // The digital gain card is left out for Cheetah.
        if (isBobcat | isTiger) {
        cardgain.addCard(frases, "DigGain", "CamGain2",
            "Digital Gain & Offset", tab_gainDigital);
        }
        cardgain.addCard(frases, "Exp", "CamExp", "Exposure",
            tab_exp);
        cardgain.addCard(frases, "AxC", "CamAxC", "AGC & AEC & AIC",
            tab_processing);

        //////////////////////////////////////////////////////////////////////////////

        cardtiming = new MuiCard(this, 917504);
        cardtiming.addCard(frases, "Timing", "CamTiming", "Timing",
            tab_cfgTiming);
        cardtiming.addCard(frases, "Trig", "CamTrig", "Triggering",
            tab_cfgTrig);

        //////////////////////////////////////////////////////////////////////////////

        carddata = new MuiCard(this, 917504);
        carddata.addCard(frases, "Data", "CamData",
            "Ouput Data", tab_cfgData);
        carddata.addCard(frases, "AOI", "CamAOI",
            "Area of Interest", tab_roi);
        carddata.addCard(frases, "Proc", "CamProc",
            "Processing", new MuiScrollPanel(tab_imageEnhance,
            0,
            3));
        // The white-balance card is Cheetah only.
        if (isCheetah) {
        carddata.addCard(frases, "WB", "CamWB",
            "White Balance", tab_cfgWB);
        }

        //////////////////////////////////////////////////////////////////////////////

        cardmisc = new MuiCard(this, 917504);
        cardmisc.addCard(frases, "I/O", "CamIO",
            "I/O Signals & Strobes",
            new MuiScrollPanel(tab_strobe,
            0,
            3));
        cardmisc.addCard(frases, "EEPROM", "CamEEPROM",
            "EEPROM", tab_loadSave);
        // The LUT card is added for Bobcat and Tiger only, so Cheetah has no LUT loading tab.
        if (isBobcat | isTiger) {
        cardmisc.addCard(frases, "LUT", "CamLUT",
            "LUT EEPROM", tab_eepromLUT);
        }
        cardmisc.addCard(frases, "Misc", "CamMisc",
            "Miscellaneous", tab_misc);
        cardmisc.addCard(frases, "Info", "CamInfo",
            "Information", new MuiScrollPanel(tab_viewInfo,
            0,
            3));

        //////////////////////////////////////////////////////////////////////////

        card = new MuiCard(this, 65536);
        // The top level holds the port box and four nested card sets, each built above with its
        // own tabs.
        card.addCard(frases, "Port", "CamPort",
            "Communication", new MuiBox1(frases,
            "Communication", pan_communication,
            3407872));
        card.addCard(frases, "Gain&Exp", "CamGainEtc", "", cardgain);
        card.addCard(frases, "Timing", "CamTimingEtc", "", cardtiming);
        card.addCard(frases, "Data", "CamDataEtc", "", carddata);
        card.addCard(frases, "Etc", "CamEtc", "", cardmisc);

        // The flip holds an empty panel under false and the exposure box under true. tab_gain is
        // placed nowhere else.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure",
            tab_gain, 3407872, 0.5));

        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));
        // If bit 0x2000 is set in flags, the panel is fully laid out, but showAndTell() is not
        // called here.
        if ((flags & 0x2000) == 0) {
            showAndTell();
        }
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
}
