/*
 * Controls a family of serial cameras over RS-232. The constructor picks a model by substring
 * match on cameraModel, then sets that model's sensor limits and code ranges. It builds tabbed
 * Swing inputs bound to a HitachiKPF200SCLState and shows only the inputs that model uses.
 * getMuiInput and setMuiInput copy values between the widgets and the state, while
 * setStateConstraints and setMuiConstraints keep the area of interest inside the sensor height.
 * camUploadState sends each register group only when it differs from the previous state, as
 * 18-byte ASCII-hex frames built by xmt1 and acknowledged in xmt2. camDownloadDataStream parses
 * stored frames back into state, and the model flags and max codes set in the constructor steer
 * every later method.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Overrides the hooks of CameraControlRS232; the field state used throughout is inherited, and
 * every override casts it, or the state it is given, to HitachiKPF200SCLState, so it must hold
 * that type.
 */
class HitachiKPF200SCLControl extends CameraControlRS232 {

// GUI...

    MuiCard card;
    /**
     * Has two pages: false shows an empty panel and true shows the Shutter box; setMuiDisable
     * picks true whenever the current card is not Port.
     */
    MuiFlip flp_panexp;

    /**
     * Holds gain in dB as a double; only gain() turns it into the register code at upload, and
     * gain1() turns a downloaded code back into dB.
     */
    MuiNumInput ni_gain;
    /**
     * Sent raw to register 0x17 on FD202 and FD140 only, the same address other models use for
     * black level.
     */
    MuiNumInput ni_brightness;
    /**
     * The range is 0..maxBlackLevel, so for FD202 and FD140, which never set maxBlackLevel, it is
     * 0..0; those models also never show this input.
     */
    MuiNumInput ni_blackLevel;

    /**
     * AOI height and top count rows; their ranges come from MAXHEIGHT in the constructor, and only
     * the F80 path rebuilds them later in setMuiConstraints.
     */
    MuiNumInput ni_aoiHeight;
    MuiNumInput ni_aoiTop;
    /**
     * Holds 0 or 1; both directions of the serial link invert it with ^1, so hd 0 goes out as 1 on
     * register 0x16 and vice versa.
     */
    MuiDoxInput dox_hd;
    MuiDoxInput dox_vd;
    /**
     * Holds 8, 10 or 12 bits; upload maps 8 to 0, 10 to 1 and any other value to 2 on register
     * 0x14.
     */
    MuiListInput lst_databit;
    /**
     * Both polarity lists store the char codes 'n' and 'p'; upload sends 'p' as 0 and anything
     * else as 1, and download maps 0 back to 'p'.
     */
    MuiListInput lst_trigaPolarity;
    MuiListInput lst_trigbPolarity;
    /**
     * Holds 0 or 1 and is sent unchanged to register 0x02, only for F39, F30, FR30, F80 and F200.
     */
    MuiListInput lst_hdReset;
    /**
     * Stores one of the char codes 'n', 'f', 't', 'r' or 'v', which upload maps to 0, 1, 2, 3 and
     * 4 on register 0x04.
     */
    MuiListInput lst_videoMode;
    MuiListInput lst_trigSource;
    MuiListInput lst_outputSignal;
    /**
     * Holds the value shutter1 yields for a register code; shutter() encodes it back, and the
     * input is editable only in video modes 'n' and 'f'.
     */
    MuiNumInput ni_shutterSpeed;

    // FD202 ...
    MuiOnInput  on_gamma;
    /**
     * Each on_ toggle holds 0 or 1 and gates its level inputs in setMuiDisable; at upload the
     * toggle and its levels go out together as one group.
     */
    MuiOnInput  on_sharp;
    MuiOnInput  on_knee;
    MuiOnInput  on_pb;
    MuiOnInput  on_cv;
    /**
     * The paint-black levels are 0..255, sent to registers 0x3F..0x41 after the on flag at 0x3E,
     * on FD202 and FD140 only.
     */
    MuiNumInput ni_pbred;
    MuiNumInput ni_pbgrn;
    MuiNumInput ni_pbblu;
    MuiNumInput ni_gamma;
    MuiNumInput ni_sharp;
    MuiNumInput ni_kneePoint;
    MuiNumInput ni_kneeSlope;
    /**
     * The colour-masking saturation and hue pairs go to registers 0x32..0x3D in red, cyan, green,
     * magenta, blue, yellow order, after cvOn at 0x31.
     */
    MuiNumInput ni_cvredsat;
    MuiNumInput ni_cvredhue;
    MuiNumInput ni_cvcynsat;
    MuiNumInput ni_cvcynhue;
    MuiNumInput ni_cvgrnsat;
    MuiNumInput ni_cvgrnhue;
    MuiNumInput ni_cvmagsat;
    MuiNumInput ni_cvmaghue;
    MuiNumInput ni_cvblusat;
    MuiNumInput ni_cvbluhue;
    MuiNumInput ni_cvyelsat;
    MuiNumInput ni_cvyelhue;
    /**
     * The ALC level is 0..255 on register 0x26, enabled only while lst_alc (0..3, sent on 0x0B) is
     * nonzero.
     */
    MuiNumInput ni_alc;
    MuiListInput lst_alc;
    /**
     * Stores 'a' or 'm'; upload sends 'a' as 0 and anything else as 2, and the red and blue gains
     * are editable only for 'm'.
     */
    MuiListInput lst_white;

    // F500 ...
    MuiListInput lst_binning;
    /**
     * Stores 'b' or 'm'; upload sends 'b' as 0 and anything else as 1 on register 0x12, for F500
     * and FR500.
     */
    MuiListInput lst_config;

    /**
     * Sent raw to registers 0x2A and 0x2B together with the white mode on 0x29.
     */
    MuiNumInput ni_redGain;
    MuiNumInput ni_blueGain;

// Parms...

    String cameraModel;
    /**
     * The constructor sets at most one of these; when no model substring matches, all stay false,
     * so no model-specific register is ever sent.
     */
    boolean
        isF200 = false,
        isF30 = false,
        isFR30 = false,
        isFB30 = false,
        isF31 = false,
        isFR31 = false,
        isF80 = false,
        isF500 = false,
        isFD202 = false,
        isFD140 = false,
        isF39 = false,
        isF230 = false,
        isFR500 = false;
    /**
     * These bound the gain and shutter input ranges through gain1 and shutter1; maxBlackLevel
     * bounds the black level input, and any value a branch does not set stays 0.
     */
    int maxGainCode,maxBlackLevel,maxShutterCode;

// State & Control...

    final static int
        STX = 0x02,
        ETX = 0x03,
        ACK = 0x06,
        NAK = 0x15;

// Parms...

    public HitachiKPF200SCLControl(MuiInputee inputee,HitachiKPF200SCLState state,SerialControlParms parmsx,String title0,String cameraModel,SerialControl serial,int flags) {
        super(inputee,state,title0,parmsx,14527,"NoMinUpDown,NoFullUpDown",serial);
        this.cameraModel = cameraModel;

// Port settings...

        parmsx.baud = 9600;
        // These overwrite whatever port settings parmsx held on every construction; setParms then
        // copies them into the port panel.
        parmsx.bits = 8;
        parmsx.parity = 110;
        parmsx.stopbits = 10;
        parmsx.flow = 0;
        pck_rs232parm.setParms(parmsx);

// Camera settings...

        if( cameraModel.indexOf("F200") >= 0 ) {
            // The first matching substring wins, so the branch order decides the model when a name
            // holds more than one token. When nothing matches, MAXWIDTH and MAXHEIGHT keep the
            // state's values, and the gain and shutter ranges shrink to the single value at code
            // 0.
            isF200 = true;
            state.MAXWIDTH  = 1628;
            state.MAXHEIGHT = 1236;
            maxGainCode = 462;
            maxBlackLevel = 31;
            maxShutterCode = 929;

        } else if( cameraModel.indexOf("F30") >= 0 ) {
            isF30 = true;
            state.MAXWIDTH  = 659;
            state.MAXHEIGHT = 494;
            maxGainCode = 462;
            maxBlackLevel = 31;
            maxShutterCode = 787;

        } else if( cameraModel.indexOf("FR30") >= 0 ) {
            isFR30 = true;
            state.MAXWIDTH  = 659;
            state.MAXHEIGHT = 494;
            maxGainCode = 462;
            maxBlackLevel = 31;
            maxShutterCode = 787;

        } else if( cameraModel.indexOf("F80") >= 0 ) {
            isF80 = true;
            // The vd default is reset only when the saved state was made for another model; vd 1
            // gives 779 rows and vd 0 gives 766, and setStateConstraints and setMuiConstraints
            // repeat this rule when vd changes.
            if( ! state.forCameraModel.equals(cameraModel) )
                state.vd = 1;
            state.MAXWIDTH  = 1034;
            state.MAXHEIGHT = (state.vd==1 ? 779 : 766);
            maxGainCode = 462;
            maxBlackLevel = 31;
            maxShutterCode = 818;

        } else if( cameraModel.indexOf("FD202") >= 0 ) {
            isFD202 = true;
            state.MAXWIDTH  = 1620;
            state.MAXHEIGHT = 1220;
            // FD202 leaves maxBlackLevel unset, so it stays at its default 0; brightness takes the
            // place of black level for this model.
            maxGainCode = 503;
            maxShutterCode = 1536;

        } else if( cameraModel.indexOf("FD140") >= 0 ) {
            isFD140 = true;
            // A state made for another model starts with hd 0, which gives a width of 1360; hd 1
            // would give 1318.
            if( ! state.forCameraModel.equals(cameraModel) )
                state.hd = 0;
            state.MAXWIDTH  = (state.hd==1 ? 1318 : 1360);
            state.MAXHEIGHT = 1024;
            maxGainCode = 503;
            maxShutterCode = 1536;

        } else if( cameraModel.indexOf("F500") >= 0 ) {
            isF500 = true;
            state.MAXWIDTH  = 2448;
            state.MAXHEIGHT = 2050;
            maxGainCode = 503;
            maxBlackLevel = 63;
            maxShutterCode = 1536;

        } else if( cameraModel.indexOf("FR500") >= 0 ) {
            isFR500 = true;
            state.MAXWIDTH  = 2448;
            state.MAXHEIGHT = 2050;
            maxGainCode = 503;
            maxBlackLevel = 63;
            maxShutterCode = 1536;
            // FR500 forces binning to 257 and hd to 1 on every construction, overriding any saved
            // values.
            state.binning = 1|0x100;
            state.hd = 1;

        } else if( cameraModel.indexOf("F39") >= 0 ) {
            isF39 = true;
            state.MAXWIDTH  = 659;
            state.MAXHEIGHT = 494;
            maxGainCode = 462;
            maxBlackLevel = 31;
            maxShutterCode = 770;

        } else if( (cameraModel.indexOf("F230") >= 0) || (cameraModel.indexOf("FR230") >= 0) ) {
            isF230 = true;
            // A state made for another model starts with vd 0; hdReset is forced to 1 regardless
            // of the saved state.
            if( ! state.forCameraModel.equals(cameraModel) )
                state.vd = 0;
            state.MAXWIDTH  = 1628;
            state.MAXHEIGHT = 1236;
            maxGainCode = 462;
            maxBlackLevel = 31;
            maxShutterCode = 834;
            state.hdReset = 1;

        } else if( cameraModel.indexOf("FB30") >= 0 ) {
            isFB30 = true;
            state.MAXWIDTH  = 659;
            state.MAXHEIGHT = 494;
            maxGainCode = 300;
            maxBlackLevel = 32;
            maxShutterCode = 786;
            state.hdReset = 1;

        } else if( cameraModel.indexOf("F31") >= 0 ) {
            isF31 = true;
            // Width follows the hd value already in the state, which is not reset here;
            // setStateConstraints recomputes it whenever hd changes.
            state.MAXWIDTH  = (state.hd==1 ? 640 : 658);
            state.MAXHEIGHT = 494;
            maxGainCode = 336;
            maxBlackLevel = 32;
            maxShutterCode = 720;
            state.hdReset = 1;

        } else if( cameraModel.indexOf("FR31") >= 0 ) {
            isFR31 = true;
            state.MAXWIDTH  = (state.hd==1 ? 640 : 658);
            state.MAXHEIGHT = 494;
            maxGainCode = 336;
            maxBlackLevel = 32;
            maxShutterCode = 720;
            state.hdReset = 1;
        }

        // Runs after the model branches so MAXHEIGHT is current; a state made for another model
        // starts with full-height scanning from row 0.
        if( ! state.forCameraModel.equals(cameraModel) ) {
            state.aoiHeight = state.MAXHEIGHT;
            state.aoiTop = 0;
        }

// GUI...

        MoiFrases frases = new MoiFrases(getClass());
        String tipCurrent = "Identification, as reported by the camera.";
        String tipStats = "Status, as reported by the camera.";
        String tipHitachi = "See the Hitachi camera's manual for more information.";
        String tipAdjust = "Adjustment of the camera's operating mode.";

// Inputs (Gain)...

        ni_gain =
        new MuiNumInput(this,frases,"Gain",null,
            new RefDblVar(state.gain),new MoiConstraintDbl(gain1(0),gain1(maxGainCode)),
            new MoiStrDbl(102,2,MuiStyle.intWidth),new MoiIncDecDbl(1.0),
            MuiStyle.intWidth,-732889088);
        // The range is gain1(0)..gain1(maxGainCode), for example 0 to 18.5 dB for FD202 with 503
        // codes, or 0 to 18.48 dB for F200 with 462 codes.
        ni_gain.setUnits(frases, "dB");
        ni_gain.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_brightness =
        new MuiNumInput(this,frases,"Brightness",null,new RefIntVar(state.brightness),
            new MoiConstraintLong(0,255),new MoiStrLong(10),new MoiIncDecLong(1),
            MuiStyle.intWidth,-732889088);
        // The 0..255 range matches the two hex digits the upload frame carries for register 0x17.
        ni_brightness.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (Misc)...

        ni_blackLevel =
        new MuiNumInput(this,frases,"Black Level",null,new RefIntVar(state.blackLevel),
            new MoiConstraintLong(0,maxBlackLevel),new MoiStrLong(10),new MoiIncDecLong(1),
            MuiStyle.intWidth,-732889088);
        ni_blackLevel.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (Area of Interest)...

        ni_aoiTop =
        new MuiNumInput(this,frases,"AOI Top",null,new RefIntVar(state.aoiTop),
            new MoiConstraintLong(0,state.MAXHEIGHT-1),new MoiStrLong(10),new MoiIncDecLong(1),
            MuiStyle.intWidth,-1069481984);
        ni_aoiHeight =
        new MuiNumInput(this,frases,"AOI Height",null,new RefIntVar(state.aoiHeight),
            new MoiConstraintLong(1,state.MAXHEIGHT),new MoiStrLong(10),new MoiIncDecLong(1),
            MuiStyle.intWidth,-1069481984);
        // Top runs 0..MAXHEIGHT-1 and height 1..MAXHEIGHT, so for F200 that is 0..1235 and
        // 1..1236; the sum of the two is clamped later in setStateConstraints.
        ni_aoiTop.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_aoiHeight.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (Data & Shutter)...

        dox_hd = new MuiDoxInput(this,new RefIntVar(state.hd),-1,true,48);
        // Item values 0 and 1 are the raw hd values, and the VD and FVAL items below map to vd the
        // same way.
        dox_hd.addItem(frases,"HD",0,true);
        dox_hd.addItem(frases,"LVAL",1,true);
        dox_hd.fixVar();
        dox_hd.setTip(frases,tipAdjust + "  " + tipHitachi);
        dox_vd = new MuiDoxInput(this,new RefIntVar(state.vd),-1,true,48);
        dox_vd.addItem(frases,"VD",0,true);
        dox_vd.addItem(frases,"FVAL",1,true);
        dox_vd.fixVar();
        dox_vd.setTip(frases,tipAdjust + "  " + tipHitachi);

        lst_databit = new MuiListInput(this,new RefIntVar(state.databit),
            frases,"Data",MuiStyle.intWidth,true,0);
        // Each model group gets its own list; if no model flag is set the list stays empty.
        if( isFD202 | isFD140 ) {
            lst_databit.addItem(frases,"8/24 Bit Base" ,8);
            lst_databit.addItem(frases,"10/30 Bit Medium" ,10);
            lst_databit.addItem(frases,"12/36 Bit Medium" ,12);
        } else if( isF500 | isFR500 ) {
            lst_databit.addItem(frases,"8 Bit" ,8);
            lst_databit.addItem(frases,"10 Bit" ,10);
            lst_databit.addItem(frases,"12 Bit" ,12);
        } else if( isF200 | isF30 | isFR30 | isF31 | isFR31 | isFB30 | isF80 | isF39 | isF230 ) {
            lst_databit.addItem(frases,"8 Bit" ,8);
            lst_databit.addItem(frases,"10 Bit" ,10);
        }
        lst_databit.fixVar();
        lst_databit.setTip(frases,tipAdjust + "  " + tipHitachi);

        // Only the label changes by model; every model stores the same 'n' and 'p' codes.
        lst_trigaPolarity = new MuiListInput(this,new RefIntVar(state.trigaPolarity),
            frases,(isFD202 | isFD140 | isF500| isFR500| isF39 | isF230 ? "Trigger Polarity" : "Trigger A Polarity"),MuiStyle.intWidth,true,0);
        lst_trigaPolarity.addItem(frases,"Negative" ,(int)'n');
        lst_trigaPolarity.addItem(frases,"Positive" ,(int)'p');
        lst_trigaPolarity.fixVar();
        lst_trigaPolarity.setTip(frases,tipAdjust + "  " + tipHitachi);

        lst_trigbPolarity = new MuiListInput(this,new RefIntVar(state.trigbPolarity),
            frases,"Trigger B Polarity",MuiStyle.intWidth,true,0);
        lst_trigbPolarity.addItem(frases,"Negative" ,(int)'n');
        lst_trigbPolarity.addItem(frases,"Positive" ,(int)'p');
        lst_trigbPolarity.fixVar();
        lst_trigbPolarity.setTip(frases,tipAdjust + "  " + tipHitachi);

        lst_trigSource = new MuiListInput(this,new RefIntVar(state.trigSource),
	    frases,"Trigger Source",MuiStyle.intWidth,true,0);
        // Upload sends 'c' as 0 and anything else as 1 on register 0x05, and download maps 0 back
        // to 'c'.
        lst_trigSource.addItem(frases,"CC1" ,(int)'c');
        lst_trigSource.addItem(frases,"12 Pin" ,(int)'p');
        lst_trigSource.fixVar();
        lst_trigSource.setTip(frases,tipAdjust + "  " + tipHitachi);

        lst_outputSignal = new MuiListInput(this,new RefIntVar(state.outputSignal),
            frases,"Output Signal",MuiStyle.intWidth,true,0);
        // Off is 0, not a char code; upload maps 'f' to 1, 'v' to 2 and anything else to 0 on
        // register 0x06.
        lst_outputSignal.addItem(frases,"Off" ,0);
        lst_outputSignal.addItem(frases,"Flash" ,(int)'f');
        lst_outputSignal.addItem(frases,"VD" ,(int)'v');
        lst_outputSignal.fixVar();
        lst_outputSignal.setTip(frases,tipAdjust + "  " + tipHitachi);

        lst_hdReset = new MuiListInput(this,new RefIntVar(state.hdReset),
            frases,"HD Reset",MuiStyle.intWidth,true,0);
    	lst_hdReset.addItem(frases,"Non-Reset" ,0);
        lst_hdReset.addItem(frases,"Reset" ,1);
        lst_hdReset.fixVar();
        lst_hdReset.setTip(frases,tipAdjust + "  " + tipHitachi);

        lst_videoMode = new MuiListInput(this,new RefIntVar(state.videoMode),
            frases,"Video Mode",MuiStyle.intWidth,true,0);
        // Normal, Fixed and 1 Trigger are offered to every model, while the two items below are
        // added only for the listed models.
        lst_videoMode.addItem(frases,"Normal" ,(int)'n');
        lst_videoMode.addItem(frases,"Fixed" ,(int)'f');
        lst_videoMode.addItem(frases,"1 Trigger" ,(int)'t');
        if( isF80 | isF30 | isFR30 | isF200 | isF39 )
            lst_videoMode.addItem(frases,"Reset Control" ,(int)'r');
        if( isF200 || isF30 || isFR30 || isF80 || isF500 | isFR500 || isFD202 || isFD140 || isF39 || isF230 )
            lst_videoMode.addItem(frases,"VD Control" ,(int)'v');
        lst_videoMode.fixVar();
        lst_videoMode.setTip(frases,tipAdjust + "  " + tipHitachi);

        ni_shutterSpeed =
        new MuiNumInput(this,frases,"Shutter Speed",null,
            new RefDblVar(state.shutterSpeed),new MoiConstraintDblTime(shutter1(0),shutter1(maxShutterCode)),
            new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),new MoiIncDecDbl(1.0),
            MuiStyle.intWidth,-1069481984);
        // For F200, maxShutterCode 929 (0x3A1) gives shutter1 = 10^4 × (1 + 161×9/256) / 1000 ≈
        // 66.6 at the top of the range, and code 0 gives 0.01 at the bottom.
        ni_shutterSpeed.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (Gamma)...

        on_gamma =
        new MuiOnInput(this,new RefIntVar(state.gammaOn),-1,1,frases,"Gamma",
            true,true,48);
        ni_gamma =
        new MuiNumInput(this,frases,"Gamma",
            "Gamma Level",new RefIntVar(state.gamma),
            new MoiConstraintLong(0,255),new MoiStrLong(10),new MoiIncDecLong(1),
            MuiStyle.intWidth,-1069481984);
        // Gamma on (0x23) and level (0x24) are always sent as a pair when either changes.
        on_gamma.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_gamma.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (Sharpness)...

        on_sharp =
        new MuiOnInput(this,new RefIntVar(state.sharpOn),-1,1,frases,"Sharpness",
            true,true,48);
        ni_sharp =
        new MuiNumInput(this,frases,"Sharpness",
            "Sharpness Level",new RefIntVar(state.sharp),
            new MoiConstraintLong(0,255),new MoiStrLong(10),new MoiIncDecLong(1),
            MuiStyle.intWidth,-1069481984);
        on_sharp.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_sharp.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (ALC)...

        lst_alc = new MuiListInput(this,new RefIntVar(state.alcOn),
            frases,"ALC",MuiStyle.intWidth,true,0);
        // The ALC mode values 0..3 are sent raw to register 0x0B; download stores the raw value
        // back.
        lst_alc.addItem(frases,"Off" ,0);
        lst_alc.addItem(frases,"AGC" ,1);
        lst_alc.addItem(frases,"AES" ,2);
        lst_alc.addItem(frases,"AGC&AES" ,3);
        lst_alc.fixVar();
        ni_alc =
        new MuiNumInput(this,frases,"ALC",null,
            new RefIntVar(state.alc),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
        lst_alc.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_alc.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (Knee)...

        on_knee =
        new MuiOnInput(this,new RefIntVar(state.kneeOn),-1,1,frases,"Knee",
            true,true,48);
        ni_kneePoint =
        new MuiNumInput(this,frases,"Knee Point",null,
            new RefIntVar(state.kneePoint),new MoiConstraintLong(0,32),new MoiStrLong(10),
            new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
        ni_kneeSlope =
        new MuiNumInput(this,frases,"Knee Slope",null,
            new RefIntVar(state.kneeSlope),new MoiConstraintLong(0,159),new MoiStrLong(10),
            new MoiIncDecLong(1),MuiStyle.intWidth,-1069481984);
        // Knee point runs 0..32 and slope 0..159; both go out after the on flag, at 0x43 and 0x44.
        on_knee.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_kneePoint.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_kneeSlope.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (White)...

        lst_white = new MuiListInput(this,new RefIntVar(state.whiteOn),frases,"White Balance",MuiStyle.intWidth,true,0);
        // Download maps register 0x29 value 0 to 'a' and 2 to 'm'; any other value leaves whiteOn
        // unchanged.
        lst_white.addItem(frases,"Auto" ,(int)'a');
        lst_white.addItem(frases,"Manual" ,(int)'m');
        lst_white.fixVar();
        ni_redGain =
        new MuiNumInput(this,frases,"Red Gain",null,
            new RefIntVar(state.redGain),new MoiConstraintLong(0,255),new MoiStrLong(10),new MoiIncDecLong(1),
            MuiStyle.intWidth,-1069481984);
        ni_blueGain =
        new MuiNumInput(this,frases,"Blue Gain",null,
            new RefIntVar(state.blueGain),new MoiConstraintLong(0,255),new MoiStrLong(10),new MoiIncDecLong(1),
            MuiStyle.intWidth,-1069481984);
        lst_white.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_redGain.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_blueGain.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (Paint Black)...

        on_pb =
        new MuiOnInput(this,new RefIntVar(state.pbOn),-1,1,frases,"Paint Black",
            true,true,48);
        ni_pbred =
        new MuiNumInput(this,frases,"Red Black",null,
            new RefIntVar(state.pbred),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_pbgrn =
        new MuiNumInput(this,frases,"Green Black",null,
            new RefIntVar(state.pbgrn),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_pbblu =
        new MuiNumInput(this,frases,"Blue Black",null,
            new RefIntVar(state.pbblu),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        // The three paint-black levels are narrower inputs, at 5/8 of the standard width, like the
        // masking inputs below.
        on_pb.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_pbred.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_pbgrn.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_pbblu.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (Color Masking)...

        on_cv =
        new MuiOnInput(this,new RefIntVar(state.cvOn),-1,1,frases,"Masking",
            true,true,48);
        ni_cvredsat =
        new MuiNumInput(this,frases,"Red Sat. Masking",null,
            new RefIntVar(state.cvredsat),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvredhue =
        new MuiNumInput(this,frases,"Red Hue Masking",null,
            new RefIntVar(state.cvredhue),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvblusat =
        new MuiNumInput(this,frases,"Blue Sat. Masking",null,
            new RefIntVar(state.cvblusat),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvbluhue =
        new MuiNumInput(this,frases,"Blue Hue Masking",null,
            new RefIntVar(state.cvbluhue),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvgrnsat =
        new MuiNumInput(this,frases,"Green Sat. Masking",null,
            new RefIntVar(state.cvgrnsat),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvgrnhue =
        new MuiNumInput(this,frases,"Green Hue Masking",null,
            new RefIntVar(state.cvgrnhue),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvcynsat =
        new MuiNumInput(this,frases,"Cyan Sat. Masking",null,
            new RefIntVar(state.cvcynsat),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvcynhue =
        new MuiNumInput(this,frases,"Cyan Hue Masking",null,
            new RefIntVar(state.cvcynhue),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvmagsat =
        new MuiNumInput(this,frases,"Magenta Sat. Masking",null,
            new RefIntVar(state.cvmagsat),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvmaghue =
        new MuiNumInput(this,frases,"Magenta Hue Masking",null,
            new RefIntVar(state.cvmaghue),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvyelsat =
        new MuiNumInput(this,frases,"Yellow Sat. Masking",null,
            new RefIntVar(state.cvyelsat),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        ni_cvyelhue =
        new MuiNumInput(this,frases,"Yellow Hue Masking",null,
            new RefIntVar(state.cvyelhue),new MoiConstraintLong(0,255),
            new MoiStrLong(10),new MoiIncDecLong(1),MuiStyle.intWidth*5/8,-1069481984);
        // The twelve masking inputs are sent as one block whenever cvOn or any one of them
        // changes.
        on_cv.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvredsat.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvredhue.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvcynsat.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvcynhue.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvgrnsat.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvgrnhue.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvmagsat.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvmaghue.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvblusat.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvbluhue.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvyelsat.setTip(frases,tipAdjust + "  " + tipHitachi);
        ni_cvyelhue.setTip(frases,tipAdjust + "  " + tipHitachi);

// Inputs (EEPROM)...

        {
            // Only EEPROM slot 0 is created; the unlock toggle is bound to a fresh RefIntVar(0),
            // not to state, so it starts locked on every construction and harvestCameraSettings
            // leaves it out.
            int eeprom = 0;
            btn_saveEeprom[eeprom] = new CamSaveEepromButton(eeprom,this,frases,"Save to EEPROM",0,64);
            btn_saveEeprom[eeprom].setTip(frases,tipAdjust + "  " + tipHitachi);
            on_saveEepromEnable = new MuiOnInput(this,new RefIntVar(0),-1,1,frases,"Unlock Saves",true,true,48);
            on_saveEepromEnable.setTip(frases,"A write-protect for the Save User Page buttons, preventing unintentional modification of previously saved settings.");
        }

// Inputs (Misc)...

        lst_binning = new MuiListInput(this,new RefIntVar(state.binning),frases,"Binning",MuiStyle.intWidth,true,0);
        // The binning items are the raw stored values 257 and 258; upload compares against 1|0x100
        // to pick 0 or 1.
        lst_binning.addItem(frases,"Disabled",1|0x100);
        lst_binning.addItem(frases,"1\u00d72",2|0x100);
        lst_binning.fixVar();
        lst_binning.setTip(frases,tipAdjust + "  " + tipHitachi);

        lst_config = new MuiListInput(this,new RefIntVar(state.config),frases,"Configuration",MuiStyle.intWidth,true,0);
        // The items store the char codes 'b' and 'm', which upload and download map to 0 and 1 on
        // register 0x12.
        lst_config.addItem(frases,"Base" ,(int)'b');
        lst_config.addItem(frases,"Medium" ,(int)'m');
        lst_config.fixVar();
        lst_config.setTip(frases,tipAdjust + "  " + tipHitachi);

// Set variables from camera's state...

        getMuiInput(state,null);
        setStateConstraints(null,state);

// Pack 'em...

        MuiPanel panel = new MuiPanel(new GridBagLayout());
        int anchor = GridBagConstraints.EAST;
        // The Port card holds the serial parameters, control mode, retries, logging and export
        // button, all fields of the base class.
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,pck_rs232parm);
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,lst_ctrlmode);
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,ni_retries);
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,lst_logging,MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));
        MuiPanel com_panel = panel;

        panel = new MuiPanel(new GridBagLayout());
        // Black level is shown for every model except FD202 and FD140, which show brightness
        // instead; each number input gets its scroll control on the next row.
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,ni_gain);
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,GridBagConstraints.HORIZONTAL,ni_gain.getScrollPot(),new Insets(0,0,0,0));
        if( isF30 | isFR30 | isF31 | isFR31 | isFB30 | isF80 | isF200 | isF500 | isFR500 | isF39 | isF230) {
            AwtX.gridBagAdd(panel,0,-1,1,1,anchor,ni_blackLevel);
            AwtX.gridBagAdd(panel,0,-1,1,1,anchor,GridBagConstraints.HORIZONTAL,ni_blackLevel.getScrollPot(),new Insets(0,0,0,0));
        }
        if( isFD202 | isFD140 ) {
            AwtX.gridBagAdd(panel,0,-1,1,1,anchor,ni_brightness);
            AwtX.gridBagAdd(panel,0,-1,1,1,anchor,GridBagConstraints.HORIZONTAL,ni_brightness.getScrollPot(),new Insets(0,0,0,0));
        }
        MuiPanel gain_panel = panel;

        panel = new MuiPanel(new GridBagLayout());
        // The shutter panel is not a card; it sits in flp_panexp below the tabs.
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,ni_shutterSpeed);
        MuiPanel exp_panel = panel;

        panel = new MuiPanel(new GridBagLayout());
        // HD Reset is listed here for FB30, F31 and FR31 too, but setMuiDisable keeps it inactive
        // for those three.
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,lst_videoMode);
        if( isF30 | isFR30 | isF31 | isFR31 | isFB30 | isF80 | isF200 | isF39 ) {
            AwtX.gridBagAdd(panel,0,-1,1,1,anchor,lst_hdReset);
        }
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,lst_trigaPolarity);
        if( isF30 | isFR30 | isF80 | isF200 ) {
            AwtX.gridBagAdd(panel,0,-1,1,1,anchor,lst_trigbPolarity);
        }

        if( isFD202 | isFD140 | isF500 | isFR500 ) {
            AwtX.gridBagAdd(panel,0,-1,1,1,anchor,lst_trigSource);
            AwtX.gridBagAdd(panel,0,-1,1,1,anchor,lst_outputSignal);
        }
        // A GridLayout with one row and any number of columns lays the two radio options side by
        // side.
        dox_vd.setLayout(new GridLayout(1,0));
        dox_hd.setLayout(new GridLayout(1,0));
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,dox_vd);
        AwtX.gridBagAdd(panel,0,-1,1,1,anchor,dox_hd);
        MuiPanel mod_panel = panel;

        MuiPanel panelA = new MuiPanel(new GridBagLayout());
        MuiPanel panelB = new MuiPanel(new GridBagLayout());
        // These processing and colour panels are filled, and added as cards, only for FD202 and
        // FD140; for other models they stay empty and are dropped.
        if( isFD202 | isFD140 ) {

            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,on_gamma);
            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,ni_gamma);

            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,on_sharp,MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,ni_sharp);

            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,lst_alc,MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,ni_alc);

            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,on_knee,MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,ni_kneePoint);
            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,ni_kneeSlope);

            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,on_pb,MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_pbred);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_pbgrn);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_pbblu);

            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,on_cv,MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvredsat);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvredhue);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvcynsat);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvcynhue);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvgrnsat);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvgrnhue);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvmagsat);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvmaghue);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvblusat);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvbluhue);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvyelsat);
            AwtX.gridBagAdd(panelB,0,-1,1,1,anchor,ni_cvyelhue);
        }

        MuiPanel gain_a_panel = panelA;
        MuiPanel gain_b_panel = panelB;

        panelA = new MuiPanel(new GridBagLayout());
        // The white-balance panel is built for every model but becomes a card only for FD202 and
        // FD140.
        AwtX.gridBagAdd(panelA,0,-1,2,1,anchor,lst_white);
        AwtX.gridBagAdd(panelA,0,-1,2,1,anchor,ni_redGain);
        AwtX.gridBagAdd(panelA,0,-1,2,1,anchor,ni_blueGain);
        MuiPanel gain_c_panel = panelA;

        panelA = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panelA,0,-1,2,1,anchor,ni_aoiTop);
        AwtX.gridBagAdd(panelA,0,-1,2,1,anchor,ni_aoiHeight);
        if( isF500 | isFB30 | isF31 | isFR31 ) {
            AwtX.gridBagAdd(panelA,0,-1,2,1,anchor,lst_binning);
        }
        AwtX.gridBagAdd(panelA,0,-1,2,1,anchor,lst_databit);
        if( isF500 | isFR500 ) {
            AwtX.gridBagAdd(panelA,0,-1,2,1,anchor,lst_config);
        }
        panelB = new MuiPanel(new GridBagLayout());
        {
            // Frase.roff wraps the note to 7/4 of the standard input width, and each resulting
            // line becomes its own label.
            Frase note0[] = Frase.roff(MuiStyle.hintFont(),MuiStyle.getFieldSize(MuiStyle.intWidth*7/4,MuiStyle.hintFont()).width,
                Frase.format(frases.fhint("Note: On some cameras, the partial scan feature (i.e. 'AOI Height') may only work correctly only when VD, or when FVAL, is selected.")));
            for( int i=0; i<note0.length; i++ )
                AwtX.gridBagAdd(panelB,0,-1,1,1,GridBagConstraints.WEST,new MuiLabel(note0[i],MuiStyle.hintFont()));
        }
        AwtX.gridBagAdd(panelA,0,-1,1,2,0.0,0.0,anchor,GridBagConstraints.NONE,panelB,MuiStyle.getScaledVerticalInsets());
        MuiPanel aoi_panel = panelA;

        panelA = new MuiPanel(new GridBagLayout());
        // The base class decides whether save and load buttons exist, so either may be null and is
        // then skipped.
        if( btn_save != null )
            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,GridBagConstraints.HORIZONTAL,btn_save);
        if( btn_load != null )
            AwtX.gridBagAdd(panelA,0,-1,1,1,anchor,GridBagConstraints.HORIZONTAL,btn_load);

        AwtX.gridBagAdd(panelA,0,-1,2,1,anchor,GridBagConstraints.NONE,btn_saveEeprom[0],MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(panelA,0,-1,4,1,GridBagConstraints.WEST,GridBagConstraints.NONE,on_saveEepromEnable);
        MuiPanel misc_panel1 = panelA;

        // The add order fixes the card indexes that harvestCameraSettings walks: Port comes first
        // and Misc last.
        card = new MuiCard(this,589824);
        card.addCard(frases,"Port","CamPort",com_panel,"Communication");
        card.addCard(frases,"Gain","CamGain",gain_panel,"Gain & Offset");
        card.addCard(frases,"Mode","CamMode",mod_panel,"Video & Trigger Mode");
        if( isFD202 | isFD140 ) {
            card.addCard(frases,"Proc.","CamProc",gain_a_panel,"Processing");
            card.addCard(frases,"White","CamWhite",gain_c_panel,"White Balance");
            card.addCard(frases,"Color","CamColorMask",new MuiScrollPanel(gain_b_panel,0,3),"Color Masking");
        }
        card.addCard(frases,"AOI","CamAOI",aoi_panel,"Area of Interest & Bits");
        card.addCard(frases,"Misc","CamMisc",misc_panel1,"Miscellaneous");

        // The false page is an empty panel, so the shutter box is hidden while the Port card is
        // shown.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false,new MuiPanel());
        flp_panexp.addFlip(true,new MuiBox1(frases,"Shutter",exp_panel, 3407872, .5));

        // The tabs go at the top, the shutter flip in the centre and the status pane at the
        // bottom.
        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.NORTH,card);
        swingAdd(BorderLayout.CENTER,flp_panexp);
        swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status, 3407872));

// Go.

        if( (flags & NOSHOWANDTELL) == 0 )
            showAndTell();
    }

// Show 'n' tell...

    public void showAndTell() {
        // Inputs are disabled before the port opens so they reflect the closed state. If the
        // channel then opens, or is offline, while Port is showing, the view moves to Gain and
        // reveals the shutter box; an unknown card name throws IllegalArgumentException, which is
        // ignored.
        setMuiDisable(state);
        rs232open(true);
        try {
            if( isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port") ) {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        } catch( IllegalArgumentException e ) {
            ;
        }
    }

// Hitachi GUI...

    @Override
    protected void harvestCameraSettings(RefString rs,Object params[]) {
        // Snapshots the shutter flip first, then each card from index 1 onward until
        // getCardComponent throws IllegalArgumentException past the last one; the unlock toggle is
        // excluded from every snapshot.
        Component exCompsIgnored[] = {on_saveEepromEnable};
        snapSettings(rs,params,flp_panexp,exCompsIgnored);
        try {
            for( int i=1; true; i++ )
                snapSettings(rs,params,card.getCardComponent(i),exCompsIgnored);
        } catch( IllegalArgumentException e ) {
            return;
        }
    }

    @Override
    protected void setMuiDisable(CameraState camstate0) {
        HitachiKPF200SCLState camstate = (HitachiKPF200SCLState)camstate0;
        // isOne is true when the port is open or the control is offline, and it gates every input;
        // the isChannelOpen() result on the next line is not used.
        boolean isOne = isChannelOpenOrOffline();
        isChannelOpen();

        lst_databit.setActive(isOne,0);
        lst_videoMode.setActive(isOne,0);
        ni_aoiTop.setActive(isOne,0);
        ni_aoiHeight.setActive(isOne,0);
        ni_blackLevel.setActive(isOne,0);
        ni_brightness.setActive(isOne,0);
        ni_gain.setActive(isOne,0);
        dox_vd.setActive(isOne,0);
        dox_hd.setActive(isOne,0);
        // Shutter is editable only in Normal or Fixed video mode; in trigger, reset or VD modes it
        // stays inactive.
        ni_shutterSpeed.setActive(isOne &&
            (camstate.videoMode==(int)'n' || camstate.videoMode==(int)'f'),0);

        // For FB30, F31 and FR31, HD Reset is always inactive, with a second argument of 3 when
        // the link is up and 0 when it is not.
        if( isFB30 | isF31 | isFR31 ) {
            lst_hdReset.setActive(false,            isOne ? 3 : 0);
        } else {
            lst_hdReset.setActive(isOne,            0);
        }
        lst_trigaPolarity.setActive(isOne,          0);
        lst_trigbPolarity.setActive(isOne,          0);

        lst_trigSource.setActive(isOne,             0);
        lst_outputSignal.setActive(isOne,           0);

        lst_binning.setActive(isOne,                0);
        lst_config.setActive(isOne,                 0);
        on_gamma.setActive(isOne,                   0);
        // Each level input needs both a usable link and its on toggle, or list, to be nonzero; the
        // state is read here, so the state must already be current before this is called.
        ni_gamma.setActive(isOne && camstate.gammaOn!=0,0);
        on_sharp.setActive(isOne,                   0);
        ni_sharp.setActive(isOne && camstate.sharpOn!=0,0);
        lst_alc.setActive(isOne,                   0);
        ni_alc.setActive(isOne && camstate.alcOn!=0,0);
        on_knee.setActive(isOne,                    0);
        ni_kneePoint.setActive(isOne && camstate.kneeOn!=0,0);
        ni_kneeSlope.setActive(isOne && camstate.kneeOn!=0,0);
        lst_white.setActive(isOne,                   0);
        // The red and blue gains are editable only when white balance is manual ('m'), not when it
        // is automatic.
        ni_redGain.setActive(isOne && camstate.whiteOn==(int)'m',0);
        ni_blueGain.setActive(isOne && camstate.whiteOn==(int)'m',0);
        on_pb.setActive(isOne,                      0);
        ni_pbred.setActive(isOne && camstate.pbOn!=0,0);
        ni_pbgrn.setActive(isOne && camstate.pbOn!=0,0);
        ni_pbblu.setActive(isOne && camstate.pbOn!=0,0);
        on_cv.setActive(isOne,                    0);
        ni_cvredsat.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvredhue.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvcynsat.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvcynhue.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvgrnsat.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvgrnhue.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvmagsat.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvmaghue.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvblusat.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvbluhue.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvyelsat.setActive(isOne && camstate.cvOn!=0,0);
        ni_cvyelhue.setActive(isOne && camstate.cvOn!=0,0);
        try {
            // Any card except Port reveals the shutter box; a missing card name throws
            // IllegalArgumentException, which is ignored.
            flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
        } catch( IllegalArgumentException e ) {
            ;
        }
        // The base class runs last, after all the local enable states are set.
        super.setMuiDisable(camstate);
    }

    @Override
    protected void getMuiInput(CameraState camstate0,Object onlyThisPan) {
        HitachiKPF200SCLState camstate = (HitachiKPF200SCLState)camstate0;

        // The list, toggle and radio values are read through getTheVar().get() as ints; any field
        // added to the state must be copied here and in setMuiInput, or edits and reloads will not
        // reach it.
        camstate.videoMode = lst_videoMode.getTheVar().get();
        camstate.hdReset = lst_hdReset.getTheVar().get();
        camstate.trigaPolarity = lst_trigaPolarity.getTheVar().get();
        camstate.trigbPolarity = lst_trigbPolarity.getTheVar().get();
        camstate.trigSource = lst_trigSource.getTheVar().get();
        camstate.outputSignal = lst_outputSignal.getTheVar().get();
        camstate.databit = lst_databit.getTheVar().get();
        camstate.gammaOn = on_gamma.getTheVar().get();
        camstate.sharpOn = on_sharp.getTheVar().get();
        camstate.kneeOn = on_knee.getTheVar().get();
        camstate.alcOn = lst_alc.getTheVar().get();
        camstate.whiteOn = lst_white.getTheVar().get();
        camstate.binning = lst_binning.getTheVar().get();
        camstate.config = lst_config.getTheVar().get();
        camstate.vd = dox_vd.getTheVar().get();
        camstate.hd = dox_hd.getTheVar().get();
        camstate.pbOn = on_pb.getTheVar().get();
        camstate.cvOn = on_cv.getTheVar().get();

        // The number inputs are cast to RefInt, except gain and shutter, which were bound to
        // RefDblVar in the constructor and so are cast to RefDbl.
        camstate.blackLevel = ((RefInt) ni_blackLevel.getTheVar()).get();
        camstate.brightness = ((RefInt) ni_brightness.getTheVar()).get();
        camstate.shutterSpeed = ((RefDbl) ni_shutterSpeed.getTheVar()).get();
        camstate.gain = ((RefDbl) ni_gain.getTheVar()).get();
        camstate.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
        camstate.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
        camstate.gamma = ((RefInt) ni_gamma.getTheVar()).get();
        camstate.sharp = ((RefInt) ni_sharp.getTheVar()).get();
        camstate.kneeSlope = ((RefInt) ni_kneeSlope.getTheVar()).get();
        camstate.kneePoint = ((RefInt) ni_kneePoint.getTheVar()).get();
        camstate.alc = ((RefInt) ni_alc.getTheVar()).get();
        camstate.redGain = ((RefInt) ni_redGain.getTheVar()).get();
        camstate.blueGain = ((RefInt) ni_blueGain.getTheVar()).get();
        camstate.pbred = ((RefInt) ni_pbred.getTheVar()).get();
        camstate.pbgrn = ((RefInt) ni_pbgrn.getTheVar()).get();
        camstate.pbblu = ((RefInt) ni_pbblu.getTheVar()).get();
        camstate.cvredsat = ((RefInt) ni_cvredsat.getTheVar()).get();
        camstate.cvredhue = ((RefInt) ni_cvredhue.getTheVar()).get();
        camstate.cvcynsat = ((RefInt) ni_cvcynsat.getTheVar()).get();
        camstate.cvcynhue = ((RefInt) ni_cvcynhue.getTheVar()).get();
        camstate.cvgrnsat = ((RefInt) ni_cvgrnsat.getTheVar()).get();
        camstate.cvgrnhue = ((RefInt) ni_cvgrnhue.getTheVar()).get();
        camstate.cvmagsat = ((RefInt) ni_cvmagsat.getTheVar()).get();
        camstate.cvmaghue = ((RefInt) ni_cvmaghue.getTheVar()).get();
        camstate.cvblusat = ((RefInt) ni_cvblusat.getTheVar()).get();
        camstate.cvbluhue = ((RefInt) ni_cvbluhue.getTheVar()).get();
        camstate.cvyelsat = ((RefInt) ni_cvyelsat.getTheVar()).get();
        camstate.cvyelhue = ((RefInt) ni_cvyelhue.getTheVar()).get();
        // The base class gets the filled state and onlyThisPan after every local field is copied.
        super.getMuiInput(camstate,onlyThisPan);
    }

    @Override
    protected void setMuiInput(CameraState camstate0) {
        HitachiKPF200SCLState camstate = (HitachiKPF200SCLState)camstate0;

        // This mirrors getMuiInput in the other direction, pushing each state field into its
        // widget; the base setMuiInput runs last.
        lst_databit.updateVar(camstate.databit);
        lst_videoMode.updateVar(camstate.videoMode);
        ni_blackLevel.updateVar(camstate.blackLevel);
        ni_brightness.updateVar(camstate.brightness);
        ni_gain.updateVar(camstate.gain);
        ni_shutterSpeed.updateVar(camstate.shutterSpeed);
        lst_hdReset.updateVar(camstate.hdReset);
        lst_trigaPolarity.updateVar(camstate.trigaPolarity);
        lst_trigbPolarity.updateVar(camstate.trigbPolarity);
        lst_trigSource.updateVar(camstate.trigSource);
        lst_outputSignal.updateVar(camstate.outputSignal);
        lst_binning.updateVar(camstate.binning);
        lst_config.updateVar(camstate.config);
        ni_aoiTop.updateVar(camstate.aoiTop);
        ni_aoiHeight.updateVar(camstate.aoiHeight);
        ni_gamma.updateVar(camstate.gamma);
        on_gamma.updateVar(camstate.gammaOn);
        ni_sharp.updateVar(camstate.sharp);
        ni_kneeSlope.updateVar(camstate.kneeSlope);
        ni_kneePoint.updateVar(camstate.kneePoint);
        ni_alc.updateVar(camstate.alc);

        on_sharp.updateVar(camstate.sharpOn);
        on_knee.updateVar(camstate.kneeOn);
        lst_alc.updateVar(camstate.alcOn);
        dox_hd.updateVar(camstate.hd);
        dox_vd.updateVar(camstate.vd);
        lst_white.updateVar(camstate.whiteOn);
        ni_redGain.updateVar(camstate.redGain);
        ni_blueGain.updateVar(camstate.blueGain);
        on_pb.updateVar(camstate.pbOn);
        ni_pbred.updateVar(camstate.pbred);
        ni_pbgrn.updateVar(camstate.pbgrn);
        ni_pbblu.updateVar(camstate.pbblu);

        on_cv.updateVar(camstate.cvOn);
        ni_cvredsat.updateVar(camstate.cvredsat);
        ni_cvredhue.updateVar(camstate.cvredhue);
        ni_cvcynsat.updateVar(camstate.cvcynsat);
        ni_cvcynhue.updateVar(camstate.cvcynhue);
        ni_cvgrnsat.updateVar(camstate.cvgrnsat);
        ni_cvgrnhue.updateVar(camstate.cvgrnhue);
        ni_cvmagsat.updateVar(camstate.cvmagsat);
        ni_cvmaghue.updateVar(camstate.cvmaghue);
        ni_cvblusat.updateVar(camstate.cvblusat);
        ni_cvbluhue.updateVar(camstate.cvbluhue);
        ni_cvyelsat.updateVar(camstate.cvyelsat);
        ni_cvyelhue.updateVar(camstate.cvyelhue);

        super.setMuiInput(camstate);
    }

    @Override
    protected void setStateConstraints(Object from,CameraState camstate0) {
        HitachiKPF200SCLState camstate = (HitachiKPF200SCLState)camstate0;
        // FD140 width follows hd here in the same way as in the constructor: 1318 for LVAL and
        // 1360 for HD.
        if( cameraModel.indexOf("FD140") >= 0 )
            camstate.MAXWIDTH = (camstate.hd==1 ? 1318 : 1360);
        // F31, FR31 and FD140 width follows hd here as in the constructor. Only MAXWIDTH changes;
        // no width constraint on an input is rebuilt.
        if( cameraModel.indexOf("F31") >= 0 || cameraModel.indexOf("FR31") >= 0 )
            camstate.MAXWIDTH = (camstate.hd==1 ? 640 : 658);
        // F80 height follows vd: 779 for FVAL and 766 for VD. A change made from the vd radio also
        // resets the AOI height to the new full height.
        if( cameraModel.indexOf("F80") >= 0 ) {
            camstate.MAXHEIGHT = (camstate.vd==1 ? 779 : 766);
            if( from == dox_vd )
                camstate.aoiHeight = camstate.MAXHEIGHT;
        }
        // Which value gives way depends on the source: editing top shrinks the height, while
        // editing height, changing vd, or a null source moves the top. For example, with MAXHEIGHT
        // 1236, top 1000 and height 500, an edit to top gives height 236, and an edit to height
        // gives top 736.
        if( from == ni_aoiTop
                && camstate.aoiTop + camstate.aoiHeight > camstate.MAXHEIGHT )
            camstate.aoiHeight = camstate.MAXHEIGHT - camstate.aoiTop;
        if( (from == ni_aoiHeight || from == null || from == dox_vd)
                && camstate.aoiTop + camstate.aoiHeight > camstate.MAXHEIGHT )
            camstate.aoiTop = camstate.MAXHEIGHT - camstate.aoiHeight;

        super.setStateConstraints(from,camstate);
    }

    @Override
    protected void setMuiConstraints(Object from,CameraState camstate0) {
        HitachiKPF200SCLState camstate = (HitachiKPF200SCLState)camstate0;
        // Only F80 rebuilds the AOI input ranges, since only its height changes with vd; both
        // values are then clamped, so height 779 becomes 766 when vd goes to 0.
        if( cameraModel.indexOf("F80") >= 0 ) {
            camstate.MAXHEIGHT = (camstate.vd==1 ? 779 : 766);
            ni_aoiTop.setConstraintsAndFix(new MoiConstraintLong(0,camstate.MAXHEIGHT-1));
            ni_aoiHeight.setConstraintsAndFix(new MoiConstraintLong(1,camstate.MAXHEIGHT));
            camstate.aoiTop = Math.min(camstate.MAXHEIGHT-1,Math.max(0,camstate.aoiTop));
            camstate.aoiHeight = Math.min(camstate.MAXHEIGHT,Math.max(1,camstate.aoiHeight));
        }

        super.setMuiConstraints(from,camstate);
    }

// EEPROM...

    @Override
    protected int camEeprom(OutputStream opt,CameraState state0,int bankId,int rwi) throws SerialControlException {

// Sync-up...

        if( bankId=='s' )
            camUploadState(opt,state0,null,true);

// Default...

        super.camEeprom(opt,state,bankId,rwi);
        // For bank 's' the whole state was first sent with sync set and no previous state, so
        // every register group went out; the base camEeprom then runs, and 0 is returned
        // regardless.
        return 0;
    }

// Camera values <==> Hitachi values...

    private double shutter1(int code) {
        // The upper bits of the code give a power of ten and the low byte a mantissa from 1 up to
        // just under 10, in steps of 9/256. For example, code 512 (0x200) gives 10^3 × 1.0 / 1000
        // = 1.0, and code 0 gives 10 × 1 / 1000 = 0.01.
        return MathX.pow10((code>>8)+1) * (1.0 + ((double)(code&0xFF))*9.0/256.0) / 1000.0;
	}

    private int shutter(double ms) {
        // This inverts shutter1: the value is scaled by 1000, the decade is taken from log10, and
        // the remainder of the mantissa is truncated to a byte. For example, 1.0 becomes 1000,
        // log10 is 3, so exp is 2, and the mantissa is (1000/1000 − 1) × 256/9 = 0, giving code
        // 0x200.
        ms *= 1000.0;
        // A value below 0.01 gives a log10 below 1, which makes exp negative; the input range
        // starting at shutter1(0) keeps values at or above 0.01.
        int exp = (int)MathX.log10(ms) - 1;
        return (exp<<8) |
            (int)(((ms/MathX.pow10(exp+1))-1.0)*256.0/9.0);
    }

    private double gain1(int code) {
        // Most models map codes linearly from 0..max onto 0..top dB; for example FD202 code 503
        // gives 18.5 dB, and FB30 code 150 gives 6.0 dB.
        if( isFD202 | isFD140 )
            return MathX.interpolateXtoY(code,0,503,0,18.5);
         else if( isF500 | isFR500 )
            return MathX.interpolateXtoY(code,0,503,0,18.0);
         else if( isF39 | isF230)
            return MathX.interpolateXtoY(code,0,462,0,18.5);
         else if( isFB30 ) {
            return MathX.interpolateXtoY(code,0,300,0,12.0);
        } else if( isF31 | isFR31 )
            return MathX.interpolateXtoY(code,0,336,0,12.02);
        else if( isF200 | isF30 | isFR30 | isF80 ) {
            // F200, F30, FR30 and F80 use one-dB segments of 25 codes each, apart from 375..409,
            // which spans 34 codes, and 450..462, which spans 12 codes for 0.48 dB. For example,
            // code 392 gives 15 + 17/34 = 15.5 dB.
            if( code <= 25 )
                return MathX.interpolateXtoY(code,0,25,0,1);
            if( code <= 50 )
                return MathX.interpolateXtoY(code,25,50,1,2);
            if( code <= 75 )
                return MathX.interpolateXtoY(code,50,75,2,3);
            if( code <= 100 )
                return MathX.interpolateXtoY(code,75,100,3,4);
            if( code <= 125 )
                return MathX.interpolateXtoY(code,100,125,4,5);
            if( code <= 150 )
                return MathX.interpolateXtoY(code,125,150,5,6);
            if( code <= 175 )
                return MathX.interpolateXtoY(code,150,175,6,7);
            if( code <= 200 )
                return MathX.interpolateXtoY(code,175,200,7,8);
            if( code <= 225 )
                return MathX.interpolateXtoY(code,200,225,8,9);
            if( code <= 250 )
                return MathX.interpolateXtoY(code,225,250,9,10);
            if( code <= 275 )
                return MathX.interpolateXtoY(code,250,275,10,11);
            if( code <= 300 )
                return MathX.interpolateXtoY(code,275,300,11,12);
            if( code <= 325 )
                return MathX.interpolateXtoY(code,300,325,12,13);
            if( code <= 350 )
                return MathX.interpolateXtoY(code,325,350,13,14);
            if( code <= 375 )
                return MathX.interpolateXtoY(code,350,375,14,15);
            if( code <= 409 )
                return MathX.interpolateXtoY(code,375,409,15,16);
            if( code <= 425 )
                return MathX.interpolateXtoY(code,409,425,16,17);
            if( code <= 450 )
                return MathX.interpolateXtoY(code,425,450,17,18);
            if( code <= 462 )
                return MathX.interpolateXtoY(code,450,462,18,18.48);
        }
        // Codes above 462 on the segmented models, or any code when no model flag is set, fall
        // through to 0 dB.
        return 0.0;
    }

    private int gain(double db) {
        // Each branch inverts the matching gain1 branch and rounds to the nearest code; for
        // example, 9.25 dB on FD202 gives round(9.25 × 503 / 18.5) = round(251.5).
        if( isFD202 | isFD140 )
            return IntX.round(MathX.interpolateYtoX(db,0,503,0,18.5));
        else if( isF500 | isFR500 )
            return IntX.round(MathX.interpolateYtoX(db,0,503,0,18.0));
        else if( isF39 | isF230 )
            return IntX.round(MathX.interpolateYtoX(db,0,462,0,18.5));
        else if( isFB30 ) {
            return IntX.round(MathX.interpolateYtoX(db,0,300,0,12.0));
        } else if( isF31 | isFR31 )
            return IntX.round(MathX.interpolateYtoX(db,0,336,0,12.02));
        else if( isF200 | isF30 | isFR30 | isF80 ) {
            // The segment is picked by dB so the same breakpoints as gain1 apply; for example,
            // 15.5 dB falls in the 375..409 segment and gives code 392.
            if( db <= 1 )
                return IntX.round(MathX.interpolateYtoX(db,0,25,0,1));
            if( db <= 2 )
                return IntX.round(MathX.interpolateYtoX(db,25,50,1,2));
            if( db <= 3 )
                return IntX.round(MathX.interpolateYtoX(db,50,75,2,3));
            if( db <= 4 )
                return IntX.round(MathX.interpolateYtoX(db,75,100,3,4));
            if( db <= 5 )
                return IntX.round(MathX.interpolateYtoX(db,100,125,4,5));
            if( db <= 6 )
                return IntX.round(MathX.interpolateYtoX(db,125,150,5,6));
            if( db <= 7 )
                return IntX.round(MathX.interpolateYtoX(db,150,175,6,7));
            if( db <= 8 )
                return IntX.round(MathX.interpolateYtoX(db,175,200,7,8));
            if( db <= 9 )
                return IntX.round(MathX.interpolateYtoX(db,200,225,8,9));
            if( db <= 10 )
                return IntX.round(MathX.interpolateYtoX(db,225,250,9,10));
            if( db <= 11 )
                return IntX.round(MathX.interpolateYtoX(db,250,275,10,11));
            if( db <= 12 )
                return IntX.round(MathX.interpolateYtoX(db,275,300,11,12));
            if( db <= 13 )
                return IntX.round(MathX.interpolateYtoX(db,300,325,12,13));
            if( db <= 14 )
                return IntX.round(MathX.interpolateYtoX(db,325,350,13,14));
            if( db <= 15 )
                return IntX.round(MathX.interpolateYtoX(db,350,375,14,15));
            if( db <= 16 )
                return IntX.round(MathX.interpolateYtoX(db,375,409,15,16));
            if( db  <= 17 )
                return IntX.round(MathX.interpolateYtoX(db,409,425,16,17));
            if( db <= 18 )
                return IntX.round(MathX.interpolateYtoX(db,425,450,17,18));
            if( db <= 18.48 )
                return IntX.round(MathX.interpolateYtoX(db,450,462,18,18.48));
        }
        // dB above 18.48 on the segmented models, or any dB with no model flag, is sent as code 0.
        return 0;
    }

// Get state...

    @Override
    protected void camReset(boolean hard) throws SerialControlException {
        // The same single byte 5 also opens every frame in xmt1; the 100 ms sleep comes before the
        // base reset runs.
        byte xmt1[] = { 5 };
        rs232.xmt(xmt1);
        logXmt(xmt1);
        rs232.sleep(100);
        super.camReset(hard);
    }

// Put state...

    @Override
    protected int camUploadState(OutputStream opx,CameraState statex,CameraState laststatex) throws SerialControlException {
        // The register writes here use no sync flag and compare against the given last state; the
        // base upload that follows gets the fields state and deltastate.
        camUploadState(opx,statex,laststatex,false);
        return super.camUploadState(opx,state,deltastate);
    }

    private void camUploadState(OutputStream opx,CameraState statex,CameraState laststatex,boolean sync) throws SerialControlException {
        HitachiKPF200SCLState state = (HitachiKPF200SCLState)statex;
        // A null laststate sends every group. Otherwise a group goes out only when one of its
        // fields differs, and the group's registers are then sent together in the order shown.
        // Gain goes to 0x0C as four hex digits of its code, and data bits to 0x14 as 0, 1 or 2.
        HitachiKPF200SCLState laststate = (HitachiKPF200SCLState)laststatex;

// Gain...

        if( laststate==null || state.gain!=laststate.gain )
            xmt(opx,sync,0x0C,4,gain(state.gain));

// Data...

        if( laststate==null || state.databit!=laststate.databit )
            xmt(opx,sync,0x14,2,(state.databit==8)?0: (state.databit==10)?1 : 2);

// AOI...

        if( laststate==null || state.aoiTop!=laststate.aoiTop || state.aoiHeight!=laststate.aoiHeight ) {
            // Full height selects full scan with 0 on 0x1E and sends no top or height, so a
            // nonzero top is dropped; otherwise partial scan sends top+1 and height+1. For
            // example, top 10 goes out as 11, in the digits 000B.
            if( state.aoiHeight == state.MAXHEIGHT )
                // Full scan...
                xmt(opx,sync,0x1E,2,0);
            else {
                xmt(opx,sync,0x1E,2,1);
                xmt(opx,sync,0x1F,4,(state.aoiTop)+1);
                xmt(opx,sync,0x20,4,(state.aoiHeight)+1);
            }
        }

// VD & HD Control...

		if( laststate==null || state.hd!=laststate.hd || state.vd!=laststate.vd ) {
			// Both registers are sent whenever either value changes, each inverted, so LVAL (hd 1)
			// is written as 0.
			xmt(opx,sync,0x16,2,state.hd^1);
			xmt(opx,sync,0x15,2,state.vd^1);
		}

// Specials...

        if( isF500 | isFR500 ) {
            // Black level is written to 0x17 as two hex digits, so values above 255 would not fit;
            // the constructor caps this at 63 for these models.
            if( laststate==null || state.blackLevel!=laststate.blackLevel )
                xmt(opx,sync,0x17,2,state.blackLevel);

			if( laststate==null || state.trigaPolarity!=laststate.trigaPolarity)
				xmt(opx,sync,0xf,2,state.trigaPolarity==(int)'p'?0 : 1);	

			if( laststate==null || state.trigSource!=laststate.trigSource)
				xmt(opx,sync,0x5,2,state.trigSource==(int)'c'?0 : 1);		
	
			if( laststate==null || state.outputSignal!=laststate.outputSignal)
				xmt(opx,sync,0x6,2,state.outputSignal==(int)'f'?1 : state.outputSignal==(int)'v' ? 2 : 0);
				
			// Binning is written only for F500; FR500 skips it, having forced binning to 257 in
			// the constructor.
			if( !isF500 ) {} //-- do nothing
			else if( laststate==null || state.binning!=laststate.binning )
				xmt(opx,sync,0x13,2,state.binning==(1|0x100) ? 0: 1);

			if( laststate==null || state.config!=laststate.config )
				xmt(opx,sync,0x12,2,state.config==(int)'b' ? 0: 1);

        }

        // F230 sends only black level and trigger polarity here; its hdReset, forced to 1 in the
        // constructor, is never written.
        if( isF230 ) {
            if( laststate==null || state.blackLevel!=laststate.blackLevel )
                xmt(opx,sync,0x17,2,state.blackLevel);

            if( laststate==null || state.trigaPolarity!=laststate.trigaPolarity)
                xmt(opx,sync,0xf,2,state.trigaPolarity==(int)'p' ? 0 : 1);
        }
        // F39 adds hdReset on 0x02 to the same black level and polarity registers.
        if( isF39 ) {
            if( laststate==null || state.blackLevel!=laststate.blackLevel )
                xmt(opx,sync,0x17,2,state.blackLevel);

            if( laststate==null || state.trigaPolarity!=laststate.trigaPolarity)
                xmt(opx,sync,0xf,2,state.trigaPolarity==(int)'p' ? 0 : 1);

            if( laststate==null || state.hdReset!=laststate.hdReset )
                xmt(opx,sync,0x2,2,state.hdReset);
        }
        if( isF30 | isFR30 | isF80 | isF200 ) {
            if( laststate==null || state.blackLevel!=laststate.blackLevel )
                xmt(opx,sync,0x17,2,state.blackLevel);

            // Both polarities go out whenever either changes, A on 0x0F and B on 0x10.
            if( laststate==null || state.trigaPolarity!=laststate.trigaPolarity
                    || state.trigbPolarity!=laststate.trigbPolarity ) {
                xmt(opx,sync,0xf,2,state.trigaPolarity==(int)'p' ? 0 : 1);
                xmt(opx,sync,0x10,2,state.trigbPolarity==(int)'p' ? 0 : 1);
            }

            if( laststate==null || state.hdReset!=laststate.hdReset )
                xmt(opx,sync,0x2,2,state.hdReset);
        }

        // FB30, F31 and FR31 send binning even though setMuiDisable never greys it and only F500,
        // FB30, F31 and FR31 show it.
        if( isFB30 | isF31 | isFR31 ) {
            if( laststate==null || state.blackLevel!=laststate.blackLevel )
                xmt(opx,sync,0x17,2,state.blackLevel);

            if( laststate==null || state.trigaPolarity!=laststate.trigaPolarity)
                xmt(opx,sync,0xf,2,state.trigaPolarity==(int)'p' ? 0 : 1);
            
            if( laststate==null || state.binning!=laststate.binning)
                xmt(opx,sync,0x13,2,state.binning==(1|0x100) ? 0 : 1);
        }

        if( isFD202 | isFD140 ) {
            // Brightness uses the 0x17 register that other models use for black level.
            if( laststate==null || state.brightness!=laststate.brightness )
                xmt(opx,sync,0x17,2,state.brightness);

			if( laststate==null || state.trigSource!=laststate.trigSource)
				xmt(opx,sync,0x5,2,state.trigSource==(int)'c'?0 : 1);	

			if( laststate==null || state.outputSignal!=laststate.outputSignal)
				xmt(opx,sync,0x6,2,state.outputSignal==(int)'f'?1 : state.outputSignal==(int)'v' ? 2 : 0);

			// Each on flag and its levels are resent as a unit, so changing one level also
			// rewrites the on flag.
			if( laststate==null || state.gammaOn!=laststate.gammaOn || state.gamma!=laststate.gamma) {
			   xmt(opx,sync,0x23,2,state.gammaOn);
			   xmt(opx,sync,0x24,2,state.gamma);
			}

		   if( laststate==null || state.pbOn!=laststate.pbOn || state.pbred!=laststate.pbred
                || state.pbgrn!=laststate.pbgrn || state.pbblu!=laststate.pbblu) {
			   xmt(opx,sync,0x3E,2,state.pbOn);
			   xmt(opx,sync,0x3F,2,state.pbred);
			   xmt(opx,sync,0x40,2,state.pbgrn);
			   xmt(opx,sync,0x41,2,state.pbblu);
		   }

			// Any single masking change resends all thirteen registers, one acknowledged frame
			// each.
			if( laststate==null || state.cvOn!=laststate.cvOn
			  || state.cvredsat!=laststate.cvredsat
			  || state.cvredhue!=laststate.cvredhue
			  || state.cvcynsat!=laststate.cvcynsat
			  || state.cvcynhue!=laststate.cvcynhue
			  || state.cvgrnsat!=laststate.cvgrnsat
			  || state.cvgrnhue!=laststate.cvgrnhue
			  || state.cvmagsat!=laststate.cvmagsat
			  || state.cvmaghue!=laststate.cvmaghue
			  || state.cvblusat!=laststate.cvblusat
			  || state.cvbluhue!=laststate.cvbluhue
			  || state.cvyelsat!=laststate.cvyelsat
			  || state.cvyelhue!=laststate.cvyelhue) {
				xmt(opx,sync,0x31,2,state.cvOn);
				xmt(opx,sync,0x32,2,state.cvredsat);
				xmt(opx,sync,0x33,2,state.cvredhue);
				xmt(opx,sync,0x34,2,state.cvcynsat);
				xmt(opx,sync,0x35,2,state.cvcynhue);
				xmt(opx,sync,0x36,2,state.cvgrnsat);
				xmt(opx,sync,0x37,2,state.cvgrnhue);
				xmt(opx,sync,0x38,2,state.cvmagsat);
				xmt(opx,sync,0x39,2,state.cvmaghue);
				xmt(opx,sync,0x3A,2,state.cvblusat);
				xmt(opx,sync,0x3B,2,state.cvbluhue);
				xmt(opx,sync,0x3C,2,state.cvyelsat);
				xmt(opx,sync,0x3D,2,state.cvyelhue);
			}

			if( laststate==null || state.sharpOn!=laststate.sharpOn || state.sharp!=laststate.sharp ) {
				xmt(opx,sync,0x27,2,state.sharpOn);
				xmt(opx,sync,0x28,2,state.sharp);
			}

			if( laststate==null || state.alcOn!=laststate.alcOn || state.alc!=laststate.alc ) {
				xmt(opx,sync,0x0B,2,state.alcOn);
				xmt(opx,sync,0x26,2,state.alc);
			}

			if( laststate==null || state.kneeOn!=laststate.kneeOn || state.kneeSlope!=laststate.kneeSlope
                || state.kneePoint!=laststate.kneePoint ) {
				xmt(opx,sync,0x42,2,state.kneeOn);
				xmt(opx,sync,0x43,2,state.kneePoint);
				xmt(opx,sync,0x44,2,state.kneeSlope);
			}
			if( laststate==null || state.trigaPolarity!=laststate.trigaPolarity)
				xmt(opx,sync,0xf,2,state.trigaPolarity==(int)'p'?0 : 1);

			if( laststate==null || state.whiteOn!=laststate.whiteOn || state.redGain!=laststate.redGain
                || state.blueGain!=laststate.blueGain ) {
                // Auto is written as 0 and manual as 2, matching the two values download accepts.
                xmt(opx,sync,0x29,2,state.whiteOn==(int)'a'?0 : 2);
                xmt(opx,sync,0x2A,2,state.redGain);
                xmt(opx,sync,0x2B,2,state.blueGain);
			}
		}

// Video Mode...

        if( laststate==null || state.videoMode!=laststate.videoMode ) {
            // Mode codes: 't' is 2, 'n' is 0, 'f' is 1, 'r' is 3, 'v' is 4; any other stored value
            // sends nothing.
            switch( state.videoMode ) {

                case (int) 't':
                    xmt(opx,sync,0x04,2,2);
                    break;
                case (int) 'n':
                    xmt(opx,sync,0x04,2,0);
                    break;
                case (int) 'f':
                    xmt(opx,sync,0x04,2,1);
                    break;
                case (int) 'r':
                    xmt(opx,sync,0x04,2,3);
                    break;
                case (int) 'v':
                    xmt(opx,sync,0x04,2,4);
                    break;
                default:
                    break;
            }
        }

// Shutter...

        if( laststate==null || state.shutterSpeed!=laststate.shutterSpeed ) {
            // 0xFF is written to 0x08 before the four-digit shutter code goes to 0x11, and the two
            // are always sent in that order.
            xmt(opx,sync,0x08,2,0xFF);
            xmt(opx,sync,0x11,4,shutter(state.shutterSpeed));
        }

    }

    /**
     * Writing to an OutputStream never retries; on the live port, state.retries 2 allows three
     * attempts with 500 ms pauses between them before the last exception is thrown.
     */
    private void xmt(OutputStream opx,boolean sync,int addr,int len, int ival) throws SerialControlException {
        int nmsgs = state.retries;
        while( true ) {
            try {
                xmt1(opx,sync,addr,len,ival);
                break;
            } catch( SerialControlException e ) {
                if( opx != null || nmsgs <= 0 )
                    throw e;
            }
            rs232.sleep(500);
            nmsgs--;
        }
    }

    private void xmt1(OutputStream opx,boolean sync,int addr,int len,int ival) throws SerialControlException {
		// Each frame is preceded by a lone byte 5, sent and acknowledged through xmt2 on its own,
		// so a live write makes two exchanges.
		xmt2(opx,new byte[]{ 5 });

        // The layout is 0 STX, 1 '0', 2 the sync flag, 3..6 "FF01", 7..8 the address in hex, 9..14
        // the value digits padded with '0', 15 ETX, and 16..17 the checksum.
        byte xmt[] = new byte[18];
        xmt[ 0] = STX;
        xmt[ 1] = '0';
        // Byte 2 is '1' only for the EEPROM sync upload and '0' for normal deltas.
        xmt[ 2] = (byte)(sync ? '1' : '0');
        xmt[ 3] = 'F';
        xmt[ 4] = 'F';
        xmt[ 5] = '0';
        xmt[ 6] = '1';
        // The address is written as two hex digits, so only addresses up to 0xFF fit; for example,
        // 0x1E gives '1' and 'E'.
        xmt[ 7] = (byte)IntX.toUpperCaseHex(addr>>4);
        xmt[ 8] = (byte)IntX.toUpperCaseHex(addr>>0);
        xmt[ 9] = '0';
        xmt[10] = '0';
        xmt[11] = '0';
        xmt[12] = '0';
        xmt[13] = '0';
        xmt[14] = '0';
	    // Value digits are left-aligned from byte 9, most significant first, and the unused
	    // trailing bytes stay '0'. For example, len 2 with value 1 gives "01" followed by "0000",
	    // and a len outside 1..4 leaves all six as '0'.
	    if( len == 1 ) {
            xmt[ 9] = (byte)IntX.toUpperCaseHex(ival>>0);
		} else if( len == 2 ) {
            xmt[ 9] = (byte)IntX.toUpperCaseHex(ival>>4);
            xmt[10] = (byte)IntX.toUpperCaseHex(ival>>0);
		} else if( len == 3 ) {
            xmt[ 9] = (byte)IntX.toUpperCaseHex(ival>>8);
            xmt[10] = (byte)IntX.toUpperCaseHex(ival>>4);
            xmt[11] = (byte)IntX.toUpperCaseHex(ival>>0);
		} else if( len == 4 ) {
            xmt[ 9] = (byte)IntX.toUpperCaseHex(ival>>12);
            xmt[10] = (byte)IntX.toUpperCaseHex(ival>>8);
            xmt[11] = (byte)IntX.toUpperCaseHex(ival>>4);
            xmt[12] = (byte)IntX.toUpperCaseHex(ival>>0);
        }
        xmt[15] = ETX;
        // The checksum starts at 0xFF and subtracts bytes 0 through 15, STX to ETX; its two digits
        // come from sum>>4 and sum>>0 in the same way as the address digits.
        int sum = 0xFF;
        for( int i=0; i<16; i++ )
            sum -= xmt[i];
        xmt[16] = (byte)IntX.toUpperCaseHex(sum>>4);
        xmt[17] = (byte)IntX.toUpperCaseHex(sum>>0);

        xmt2(opx,xmt);
    }

    private void xmt2(OutputStream opx,byte[] xmt) throws SerialControlException {
        // With a stream the frame is only written, and any IOException becomes code -22; no reply
        // is read, which is how command export works without a camera.
        if( opx != null )
            try {
                opx.write(xmt);
            } catch( IOException e ) {
                throw new SerialControlException(-22,errorMessage(SerialControlException.mesgIO,e.getMessage()));
            }
         else {
            // Pending input is drained and discarded before sending, so a stale byte cannot be
            // taken as this frame's reply.
            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(xmt);
            logXmt(xmt);
            long stime = System.currentTimeMillis();
            // Polling continues until data arrives or state.timeout ms pass, sleeping 10 ms during
            // the first 100 ms and 25 ms after; the status pane is tickled on each pass.
            while( stime + state.timeout > System.currentTimeMillis() ) {
                rs232.rcvPollAndQueue();
                rs232.rcvMergeElements();
                if( rs232.rcvHasData() > 0 )
                    break;
                rs232.sleep(System.currentTimeMillis() - stime < 100 ? 10 : 25);
                if( pan_status != null )
                    pan_status.tickle();
            }
    
            rs232.rcvMergeElements();
            // No reply within the timeout raises -20; only the first queued element is examined
            // and removed.
            if( rs232.rcvQueueSize() == 0 )
                throw new SerialControlException(-20,errorMessage(SerialControlException.mesgNoResponse,xmt));
    
            byte rcv[] = rs232.rcvQueueElementAt(0);
            logRcv(rcv);
    
            rs232.rcvQueueRemoveElementAt(0);
            // The reply must be exactly one byte: NAK raises -8, any other byte except ACK raises
            // -15, and ACK returns normally.
            if( rcv.length != 1 )
                throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,xmt,rcv));
    
            if( rcv[0] == NAK )
                throw new SerialControlException(-8,errorMessage(SerialControlException.mesgNackBadUse,xmt,rcv));
    
            if( rcv[0] != ACK )
                throw new SerialControlException(-15,errorMessage(SerialControlException.mesgBadResponse,xmt,rcv));
        }
    }

// Send/rcv data stream...

    @Override
    protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
        // No data stream is sent; every call returns false.
        return false;
    }

    @Override
    protected boolean camDownloadDataStream(byte[] data,CameraState statex) throws SerialControlException {
        // The data is read as 21-byte records: a 1 marker, one unchecked byte, the length 18, then
        // an 18-byte frame shaped like those xmt1 builds. Parsing stops at the first record that
        // does not start with 1, has fewer than 21 bytes left, or has a length other than 18.
        HitachiKPF200SCLState state = (HitachiKPF200SCLState)statex;
        for( int i=0; i<data.length && data.length-i >= 21 && (data[i] & 0xFF)==1; i+=19 ) {
            // The 2 skipped here plus the 19 added by the loop step make 21 per record, so i lands
            // on the length byte and the frame begins at i+1.
            i += 2;
            if( (data[i] & 0xFF) != 18 )
                break;
            // The address comes from frame bytes 7..8, as xmt1 writes it; the value digits are
            // read from byte 9, with val2 taking two digits and val4 taking four.
            int addr = (Character.digit((char)(data[i+1+7]&0xFF),16)<<4) | (Character.digit((char)(data[i+1+8]&0xFF),16)<<0);
            int val = (Character.digit((char)(data[i+1+9]&0xFF),16)<<0);
            int val2 = (Character.digit((char)(data[i+1+9]&0xFF),16)<<4) | (Character.digit((char)(data[i+1+10]&0xFF),16)<<0);
            int val3 = (Character.digit((char)(data[i+1+9]&0xFF),16)<<8) | (Character.digit((char)(data[i+1+10]&0xFF),16)<<4) | (Character.digit((char)(data[i+1+11]&0xFF),16)<<0);
            int val4 = (Character.digit((char)(data[i+1+9]&0xFF),16)<<12) | (Character.digit((char)(data[i+1+10]&0xFF),16)<<8) | (Character.digit((char)(data[i+1+11]&0xFF),16)<<4) | (Character.digit((char)(data[i+1+12]&0xFF),16)<<0);
            // These registers are shared by all models; the model-specific switches below run
            // after this one for the same address.
            switch( addr ) {
                case 0x04:
                    switch( val2 ) {
                        case 2:
                            state.videoMode = (int) 't'; break;
                        case 0:
                            state.videoMode = (int) 'n'; break;
                        case 1:
                            state.videoMode = (int) 'f'; break;
                        case 3:
                            state.videoMode = (int) 'r'; break;
                        case 4:
                            state.videoMode = (int) 'v'; break;
                    }
                    break;
                case 0x0C:
                    state.gain = gain1(val4);
                     break;
                case 0x11:
                    state.shutterSpeed = shutter1(val4);
                     break;
                case 0x14:
                    switch( val2 ) {
                        case 0:
                            state.databit = 8; break;
                        case 1:
                            state.databit = 10; break;
                        case 2:
                            state.databit = 12; break;
                    }
                     break;
				case 0x15:
				    // vd and hd are stored inverted, undoing the ^1 applied on upload.
				    state.vd = val2^1;
                     break;
				case 0x16:
				     state.hd = val2^1;
                     break;
                case 0x1E:
                    // Only full scan, value 0, changes state here; partial scan leaves the AOI to
                    // the 0x1F and 0x20 records.
                    if( val2==0 ) {
                        // full-scan
                        state.aoiTop = 0;
                        state.aoiHeight = state.MAXHEIGHT;
                    }
                    break;
                // Top and height are stored one less than sent, undoing the +1 on upload and
                // clamped at 0, so 000B gives 10.
                case 0x1F: state.aoiTop = Math.max(0,val4-1); break;
                case 0x20: state.aoiHeight = Math.max(0,val4-1); break;
            }

			// Each model block accepts only the addresses that model uploads; other addresses in
			// the stream are ignored.
			if( isF500 | isFR500 ) {
				switch(addr) {

					case 5:
						state.trigSource = ((val2==0) ? (int)'c' : (int)'p');
						break;
					case 6:
						switch ( val2 ) {
							case 0:
								state.outputSignal = 0;
								break;
							case 1:
								state.outputSignal = (int)'f';
								break;
							case 2:
								state.outputSignal = (int)'v';
								break;
						}
						break;
					case 0x0F:
						state.trigaPolarity = ((val2==0) ? (int)'p' :(int)'n');
						break;
					case 0x12:
						state.config = ((val2==0) ? (int)'b' : (int)'m');
						break;
					case 0x13:
						state.binning = ((val2==0) ? 1|0x100 : 2|0x100);
						break;
					case 0x17:
						state.blackLevel = val2;
						break;
				}
			}
			// Two-digit values are stored raw for hdReset and black level, while polarity maps 0
			// to 'p' and any other value to 'n'.
			if( isF39 ) {
				switch(addr) {
					case 0x02:
						state.hdReset = val2;
						break;
					case 0x0F:
						state.trigaPolarity = ((val2==0) ? (int)'p' :(int)'n');
						break;
					case 0x17:
						state.blackLevel = val2;
						break;
				}
			}
			if( isF230 ) {
				switch(addr) {
					case 0x0F:
						state.trigaPolarity = ((val2==0) ? (int)'p' :(int)'n');
						break;
					case 0x17:
						state.blackLevel = val2;
						break;
				}
			}
			if( isF30 | isFR30 | isF80 | isF200 ) {
				switch(addr) {
					case 0x02:
						state.hdReset = val2;
						break;
					case 0x0F:
						state.trigaPolarity = ((val2==0) ? (int)'p' :(int)'n');
						break;
					case 0x10:
						state.trigbPolarity = ((val2==0) ? (int)'p' : (int)'n');
						break;
					case 0x17:
						state.blackLevel = val2;
						break;
				}
			}	
			if( isFB30 | isF31 | isFR31 ) {
            switch(addr) {
						case 0x0F:
						state.trigaPolarity = ((val2==0) ? (int)'p' :(int)'n');
						break;
					case 0x13:
						state.binning = ((val2==0) ? 1|0x100 : 2|0x100);
						break;
					case 0x17:
						state.blackLevel = val2;
						break;
				}
			}		
			// Most FD202 and FD140 registers are stored as the raw two-digit value; only output
			// signal and white mode translate codes, and an unknown code leaves the field
			// unchanged.
			if( isFD202 | isFD140 ) {
				switch(addr) {
					case 0x05:
						state.trigSource = (val2==0) ? (int)'c' : (int)'p';
						break;
					case 0x06:
						switch( val2 ) {
							case 0:
								state.outputSignal = 0;
								break;
							case 1:
								state.outputSignal = (int)'f';
								break;
							case 2:
								state.outputSignal = (int)'v';
								break;
						}
						break;
					case 0x0B:
						state.alcOn = val2;
						break;

					case 0x0F:
						state.trigaPolarity = (val2==0) ? (int)'p' :(int)'n';
						break;
					case 0x17:
						state.brightness = val2;
						break;
					case 0x23:
						state.gammaOn = val2;
						break;
					case 0x24:
						state.gamma = val2;
						break;
					case 0x26:
						state.alc = val2;
						break;
					case 0x27:
						state.sharpOn = val2;
						break;
					case 0x28:
						state.sharp = val2;
						break;
					case 0x29:
						switch( val2 ) {
							case 0:
								state.whiteOn = (int)'a';
								break;
							case 2:
								state.whiteOn = (int)'m';
								break;
						}
						break;
					case 0x2A:
						state.redGain = val2;
						break;
					case 0x2B:
						state.blueGain = val2;
						break;
					case 0x31:
						state.cvOn = val2;
						break;
					case 0x32:
						state.cvredsat = val2;
						break;
					case 0x33:
						state.cvredhue = val2;
						break;
					case 0x34:
						state.cvcynsat = val2;
						break;
					case 0x35:
						state.cvcynhue = val2;
						break;
					case 0x36:
						state.cvgrnsat = val2;
						break;
					case 0x37:
						state.cvgrnhue = val2;
						break;
					case 0x38:
						state.cvmagsat = val2;
						break;
					case 0x39:
						state.cvmaghue = val2;
						break;
					case 0x3A:
						state.cvblusat = val2;
						break;
					case 0x3B:
						state.cvbluhue = val2;
						break;
					case 0x3C:
						state.cvyelsat = val2;
						break;
					case 0x3D:
						state.cvyelhue = val2;
						break;
					case 0x3E:
						state.pbOn = val2;
						break;
					case 0x3F:
						state.pbred = val2;
						break;
					case 0x40:
						state.pbgrn = val2;
						break;
					case 0x41:
						state.pbblu = val2;
						break;
					case 0x42:
						state.kneeOn = val2;
						break;
					case 0x43:
						state.kneePoint = val2;
						break;
					case 0x44:
						state.kneeSlope = val2;
						break;
				}
            }
        }
        // Returns true even when no record was parsed.
        return true;
    }

// Gotta...

    @Override
    public void muiAction(Object source,Object event,Object obj) {
        // A card switch only refreshes the enable states and the shutter box, without reading
        // inputs or sending to the camera.
        if( source == card ) {
            setMuiDisable(state);
            return;
        }
        // Input changes are first read into state through the one-argument getMuiInput, then the
        // base class handles the event.
        if( source instanceof MuiInput )
            getMuiInput(source);
        super.muiAction1(source,event);
    }

// Set state...

    public void setState(HitachiKPF200SCLState state0) {
        // An equal state does nothing; otherwise copy is called with state0 and the field state,
        // and the field state is passed to setCameraState.
        if( state.equals(state0) )
            return;
        state0.copy(state0,state);
        super.setCameraState(state);
    }

// Get state...

    public HitachiKPF200SCLState getState() {
        // Callers get a clone, so changes to it do not reach this control until passed back
        // through setState.
        return (HitachiKPF200SCLState) state.clone();
    }
}
