/*
 * Builds the Swing control panel for a family of line-scan cameras reached over a serial register
 * protocol, and keeps a BaslerLSprintState in step with both the widgets and the camera. The
 * constructor sets model flags from the model string, builds every input bound to the state, and
 * lays the inputs out on cards. Edits arrive through muiAction, which copies widget values into
 * the state with getMuiInput. setStateConstraints and setMuiConstraints pull the state back inside
 * the limits the camera reported, setMuiDisable enables only the controls that apply to the
 * current modes, and setMuiInput writes the state back to the widgets. camDownloadID, camStatus,
 * camDownloadState and camUploadState read and write numbered camera addresses; camStatus(…,1)
 * fills the limit arrays, so until it runs every range stays at its built-in default.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

class BaslerLSprintControl extends BaslerClass2Control {
    /**
     * Tabbed holder for every panel; the name of its current card decides whether the exposure box
     * is shown, and harvestCameraSettings walks its cards by index.
     */
    MuiCard card;

    /**
     * Holds an empty panel under false and the Exposure & Rate box under true; setMuiDisable shows
     * the box on every card except Port.
     */
    MuiFlip flp_panexp;

    /**
     * Master gain in dB, bound to state.gain; its range is replaced for each bit depth in
     * setMuiConstraints.
     */
    MuiNumInput ni_gain;

    /**
     * Three colour gains labelled from nms at indices 0, 2 and 4 (Red, Green, Blue); they are laid
     * out and sent to the camera only on colour models.
     */
    MuiNumInput[] ni_rgbgain = new MuiNumInput[3];

    /**
     * Saturation for the six hues in nms order, each 0..255; active only while colour adjustment
     * is enabled.
     */
    MuiNumInput[] ni_rgbsat = new MuiNumInput[6];

    /**
     * Hue for the same six colours, 0..255, with the same enable rule as ni_rgbsat.
     */
    MuiNumInput[] ni_rgbhue = new MuiNumInput[6];

    /**
     * 0 disables and 1 enables colour adjustment; saturation and hue values are only written to
     * the camera while it is nonzero.
     */
    MuiListInput lst_rgbadjust;

    /**
     * Black level offset; its range changes with the bit depth in setMuiConstraints and it is
     * resent whenever the output mode changes.
     */
    MuiNumInput ni_offset;

    /**
     * Item values pack the channel count in the high byte and the bit depth in the low byte, so
     * 778 = 0x30A means 3 channels at 10 bits; other methods split them with >> 8 and & 0xff.
     */
    MuiListInput lst_outputMode;

    /**
     * Item values are MHz, 40 or 80; camUploadState turns them into the camera codes 6 and 14.
     */
    MuiListInput lst_clkSpeed;

    /**
     * Item values go to the camera unchanged, and camDownloadState reads them back without
     * translation.
     */
    MuiListInput lst_testimage;

    /**
     * When 0 the stamp limits are neither read, written nor editable.
     */
    MuiListInput lst_stamp;

    /**
     * The low byte is the camera's acquisition value and the high byte a group: 0x1nn and 0x2nn on
     * monochrome models, 0x3nn on colour models, so 784 = 0x310 is RGB. infoMaxLineRate also uses
     * the high byte as a line multiplier on monochrome models.
     */
    MuiListInput lst_acquisitionMode;

    /**
     * Item values are 1 and 2, while the camera holds the value minus one.
     */
    MuiListInput lst_binning;

    /**
     * Item values are IntX.CC two-character codes, compared by value in setMuiDisable,
     * setStateConstraints and camUploadState rather than by list position.
     */
    MuiListInput lst_expMode;

    /**
     * Stamp high threshold and, below, low limit; both ranges are narrowed per bit depth and both
     * are active only while the stamp is on.
     */
    MuiNumInput ni_highlimit;

    MuiNumInput ni_lowlimit;

    /**
     * Exposure time in milliseconds, the same scale as the limit arrays after their division by
     * 1000.
     */
    MuiNumInput ni_exposure;

    /**
     * When on, xmt reads the status after every checked write; when off, camUploadState reads it
     * once after the whole upload.
     */
    MuiOnInput on_chkErrorOften;

    /**
     * When on, xmt also polls after every checked write until the busy bit (mask 2) of the status
     * clears.
     */
    MuiOnInput on_waitDoneForAll;

    /**
     * Item values 0 to 3 go to the camera unchanged.
     */
    MuiListInput lst_shading;

    /**
     * Line period in milliseconds; its lower bound comes from infoMaxLineRate in
     * setMuiConstraints.
     */
    MuiNumInput ni_period;

    /**
     * Zero-based AOI left column for every mode except MODE_RGB; the camera holds it plus one.
     */
    MuiNumInput ni_aoiLeft;

    /**
     * AOI width for every mode except MODE_RGB, bounded by the aoiwidthdope limits.
     */
    MuiNumInput ni_aoiWidth;

    /**
     * Take the place of ni_aoiLeft and ni_aoiWidth while acquisitionMode is MODE_RGB, with limits
     * from the RGB arrays, which start at half the full width.
     */
    MuiNumInput ni_aoiLeftRgb;

    MuiNumInput ni_aoiWidthRgb;

    /**
     * Colour models only; even steps, active only in the raw acquisition modes.
     */
    MuiNumInput ni_fvalLines;

    /**
     * Editable only while on_usegamma is checked; gamma 1 is sent as gamma switched off.
     */
    MuiNumInput ni_gamma;

    /**
     * 1 when checked; gamma is written to the camera only while this is 1.
     */
    MuiOnInput on_usegamma;

    /**
     * Indicators below each light when their own mask bit is set in the camera status word; none
     * of them is ever editable.
     */
    MuiOnInput on_status01;

    MuiOnInput on_status02;

    MuiOnInput on_status03;

    MuiOnInput on_status04;

    MuiOnInput on_status05;

    MuiOnInput on_status06;

    MuiOnInput on_status07;

    MuiOnInput on_status16;

    MuiOnInput on_status17;

    MuiOnInput on_status19;

    MuiOnInput on_status20;

    /**
     * Gain limits {min, max} in dB at 8, 10 and 12 bits; these defaults hold until camStatus(…,1)
     * reads the camera's values.
     */
    float gain8dope[] = { -3.5f, 12.0f };

    float gain10dope[] = { -3.0f, 6.0f };

    float gain12dope[] = { -3.0f, 3.5f };

    /**
     * Colour-gain limits per bit depth, read from the camera only on colour models;
     * setStateConstraints derives the ceiling on master plus colour gain from the max entry.
     */
    float rgbgain8dope[] = { -3.5f, 12.0f };

    float rgbgain10dope[] = { -3.0f, 6.0f };

    float rgbgain12dope[] = { -3.0f, 3.5f };

    /**
     * Offset limits {min, max} per bit depth, used by setMuiConstraints for both the input range
     * and the clamp.
     */
    float offset8dope[] = { -255.0f, 255.0f };

    float offset10dope[] = { -1023.0f, 1023.0f };

    float offset12dope[] = { -4095.0f, 4095.0f };

    /**
     * Stamp limit arrays hold {min, max, increment} per bit depth; only min and max constrain the
     * inputs, while all three appear as text on the Info card.
     */
    int highlimit8dope[] = { 0, 255, 1 };

    int highlimit10dope[] = { 0, 1023, 1 };

    int highlimit12dope[] = { 0, 4095, 1 };

    int lowlimit8dope[] = { 0, 255, 1 };

    int lowlimit10dope[] = { 0, 1023, 1 };

    int lowlimit12dope[] = { 0, 4095, 1 };

    /**
     * {min, max} in milliseconds; camUploadState writes the minimum as the exposure before it sets
     * the period.
     */
    float exposuredope[] = { 0.00005f, 838.8608f };

    /**
     * {min, max}; with this {0, 0} default, setMuiConstraints clamps gamma on colour models to 0
     * until camStatus(…,1) reads the camera's range.
     */
    float gammadope[] = { 0.00000f, 0.00000f };

    /**
     * {min, max} in milliseconds; max bounds the period and, less the margin, the exposure, while
     * the lower period bound comes from infoMaxLineRate.
     */
    float perioddope[] = { 0.00005f, 838.8608f };

    /**
     * {min, max, step} for the AOI left column; the constructor sets max from state.MAXWIDTH and
     * camStatus(…,1) overwrites all three.
     */
    int aoileftdope[] = { 0, 4096, 1 };

    /**
     * {min width, max width, step}, first filled from state.MINWIDTH, MAXWIDTH and MODWIDTH,
     * giving {256, MAXWIDTH, 32} on the 39kc and 70kc models.
     */
    int aoiwidthdope[] = { 2, 4096, 1 };

    /**
     * RGB copies of the two arrays above, which the constructor starts at half of state.MAXWIDTH.
     */
    int aoileftrgbdope[] = { 0, 4096, 1 };

    int aoiwidthrgbdope[] = { 2, 4096, 1 };

    /**
     * {min, max, step} for FVAL lines, replaced on colour models by camStatus(…,1).
     */
    int fvallinesdope[] = { 0, 16384, 2 };

    /**
     * Read-only text views of the limit arrays, filled by setMuiInput as "min/max" or
     * "min/max/inc".
     */
    MuiTextInput txt_gain8dope;

    MuiTextInput txt_gain10dope;

    MuiTextInput txt_gain12dope;

    MuiTextInput txt_rgbgain8dope;

    MuiTextInput txt_rgbgain10dope;

    MuiTextInput txt_rgbgain12dope;

    MuiTextInput txt_offset8dope;

    MuiTextInput txt_offset10dope;

    MuiTextInput txt_offset12dope;

    MuiTextInput txt_highlimit8dope;

    MuiTextInput txt_highlimit10dope;

    MuiTextInput txt_highlimit12dope;

    MuiTextInput txt_lowlimit8dope;

    MuiTextInput txt_lowlimit10dope;

    MuiTextInput txt_lowlimit12dope;

    MuiTextInput txt_exposuredope;

    MuiTextInput txt_gammadope;

    MuiTextInput txt_perioddope;

    MuiTextInput txt_aoileftdope;

    MuiTextInput txt_aoiwidthdope;

    MuiTextInput txt_aoileftrgbdope;

    MuiTextInput txt_aoiwidthrgbdope;

    /**
     * Model flags, set in the constructor by substring tests on the model string; they choose list
     * items, limit tables, layout and line-rate constants.
     */
    boolean isL4096_20km;

    boolean isL4096_39km;

    boolean isL4096_70km;

    boolean isL4096_140km;

    boolean isL2048_39km;

    boolean isL2048_70km;

    boolean isL2048_140km;

    boolean isL4096_70kc;

    boolean isL2048_70kc;

    boolean isL2048_39kc;

    boolean isL4096_39kc;

    /**
     * True for every model that is not one of the four colour variants, including a model whose
     * string matches nothing.
     */
    boolean isKm;

    /**
     * True only for the 2048 and 4096 models with 39kc or 70kc in the name; it gates every
     * colour-only control, address, card and constraint.
     */
    boolean isKc;

    /**
     * Latch so that xmt posts one error per run of nonzero status words; the next zero status sets
     * it back to true.
     */
    boolean reportChkErrorOften = true;


    /**
     * Builds every widget from the state, fills the model-dependent lists and limits, lays the
     * widgets out on cards, and then opens the channel unless NOSHOWANDTELL is set in flags.
     */
    public BaslerLSprintControl(
        MuiInputee       mui,
        BaslerLSprintState state,
        SerialControlParms  parms, 
        String              camMan, 
        String              camMod, 
        SerialControl       serialControl, 
        int                 flags) {
        super(mui, state, parms, camMan, camMod, serialControl);

        // Runs before state.MINWIDTH, MODWIDTH and MAXWIDTH are read below.
        state.fixForModel(camMod);

        // A model string containing "4096" and "70kc" sets isL4096_70kc; the colour variants get a
        // minimum width of 256 in steps of 32, every other matched model 2 in steps of 2.
        if(camMod.indexOf("4096") >= 0){
            if(camMod.indexOf("20km") >= 0)  isL4096_20km = true;
            if(camMod.indexOf("39km") >= 0)  isL4096_39km = true;
            if(camMod.indexOf("70km") >= 0)  isL4096_70km = true;
            if(camMod.indexOf("140km") >= 0) isL4096_140km = true;
            if(camMod.indexOf("70kc") >= 0) isL4096_70kc = true;
            if(camMod.indexOf("39kc") >= 0) isL4096_39kc = true;
            state.MINWIDTH = 2;
            state.MODWIDTH = 2;
            if (isL4096_39kc || isL4096_70kc) {
                state.MINWIDTH = 256;
                state.MODWIDTH = 32;
            }
        }
        // Same tests for 2048-pixel models; a string matching neither size keeps whatever widths
        // fixForModel left in the state.
        if(camMod.indexOf("2048") >= 0){
            if(camMod.indexOf("39km") >= 0)  isL2048_39km = true;
            if(camMod.indexOf("70km") >= 0)  isL2048_70km = true;
            if(camMod.indexOf("140km") >= 0) isL2048_140km = true;
            if(camMod.indexOf("70kc") >= 0) isL2048_70kc = true;
            if(camMod.indexOf("39kc") >= 0) isL2048_39kc = true;
            state.MINWIDTH = 2;
            state.MODWIDTH = 2;
            if (isL2048_39kc || isL2048_70kc) {
                state.MINWIDTH = 256;
                state.MODWIDTH = 32;
            }
        }


        // Exactly one of isKm and isKc ends up true.
        if(!isL2048_39kc && !isL2048_70kc && !isL4096_39kc && !isL4096_70kc)
            isKm = true;
        else
            isKc = true;

        // Seeds the AOI limits before the camera is asked; with MAXWIDTH 4096 the left limit
        // becomes {0, 4096, 1} and the RGB arrays get {MINWIDTH, 2048, MODWIDTH}.
        aoiwidthdope[0] = state.MINWIDTH;
        aoileftdope[1] = state.MAXWIDTH;
        aoiwidthdope[1] = state.MAXWIDTH;
        aoiwidthdope[2] = state.MODWIDTH;
        aoiwidthrgbdope[0] = state.MINWIDTH;
        aoileftrgbdope[1] = state.MAXWIDTH/2;
        aoiwidthrgbdope[1] = state.MAXWIDTH/2;
        aoiwidthrgbdope[2] = state.MODWIDTH;

        // String table for this class, passed to every widget label and tip below.
        MoiFrases frs = new MoiFrases(this.getClass());

        String tip = "Identification, as reported by the camera.";
        String tip2 = "Status, as reported by the camera.";
        String tip3 = "See the Basler camera's manual for more information.";
        String tip4 = "Adjustment of the camera's operating mode.";
        ni_camstatus =
            new MuiNumInput(this,frs,"Camera Status",null,
                new RefLongVar(state.camstatus),
                null,
                new MoiStrLong(16,-1,true),null,
                MuiStyle.intWidth,3);
        ni_camstatus.setTip(frs,tip2+"  "+tip3);
        ni_gain =
            
            new MuiNumInput(this,frs,"Gain",null,
                new RefDblVar(state.gain),
                new MoiConstraintDbl(state.MINGAIN,state.MAXGAIN),
                new MoiStrDbl(102,1,MuiStyle.intWidth),
                new MoiIncDecDbl(0.1),
                MuiStyle.intWidth,-732889088);
        ni_gain.setUnits(frs,"dB");
        ni_gain.setTip(frs,tip4+"  "+tip3);

        // nms alternates primaries and secondaries, so the colour gain loop takes indices 0, 2 and
        // 4 while the saturation and hue loop takes all six.
        String nms[] = {"Red","Yellow","Green","Cyan","Blue","Magenta"};
        // Initial range comes from state.MINGAIN and MAXGAIN; setMuiConstraints replaces it with
        // the colour-gain limits for the bit depth.
        for(int gain=0;gain<3;gain++){
            ni_rgbgain[gain] =
                new MuiNumInput(this,frs,nms[gain*2]+" Gain",null,
                    new RefDblVar(state.rgbgain[gain]),
                    new MoiConstraintDbl(state.MINGAIN,state.MAXGAIN),
                    new MoiStrDbl(102,1,MuiStyle.intWidth),
                    new MoiIncDecDbl(0.1),
                    MuiStyle.intWidth,-1069481984);
            ni_rgbgain[gain].setUnits(frs,"dB");
            ni_rgbgain[gain].setTip(frs,tip4+"  "+tip3);
        }
        // Each of the six colours gets a saturation input and a hue input, both 0..255 in steps of
        // 1.
        for(int sat=0;sat<6;sat++){
            ni_rgbsat[sat] = 
                new MuiNumInput(this,frs,nms[sat]+" Sat.",nms[sat]+" Saturation",
                    new RefIntVar(state.rgbsat[sat]),
                    new MoiConstraintLong(0,255),
                    new MoiStrLong(10),
                    new MoiIncDecLong(1),
                    MuiStyle.intWidth,-1069481984);
            ni_rgbhue[sat] = 
                new MuiNumInput(this,frs,nms[sat]+" Hue",null,
                    new RefIntVar(state.rgbhue[sat]),
                    new MoiConstraintLong(0,255),
                    new MoiStrLong(10),
                    new MoiIncDecLong(1),
                    MuiStyle.intWidth,-1069481984);
            ni_rgbsat[sat].setTip(frs,tip4+"  "+tip3);
            ni_rgbhue[sat].setTip(frs,tip4+"  "+tip3);
        }
        lst_rgbadjust = new MuiListInput(this,new RefIntVar(state.rgbadjust),
            frs,"Color Adjustment",MuiStyle.intWidth,true,0);
        lst_rgbadjust.addItem(frs,"Disabled",0);
        lst_rgbadjust.addItem(frs,"Enabled",1);
        lst_rgbadjust.fixVar();
        lst_rgbadjust.setTip(frs,tip4+"  "+tip3);
        ni_offset =
            new MuiNumInput(this,frs,"Offset",null,
                new RefDblVar(state.offset),
                new MoiConstraintDbl(-4095.,4095.),
                new MoiStrDbl(102,1,MuiStyle.intWidth),
                new MoiIncDecDbl(1.),
                MuiStyle.intWidth,-732889088);
        ni_offset.setTip(frs,tip4+"  "+tip3);
        txt_gain8dope = 
            new MuiTextInput(this,frs,"8 Bit Gain Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);
        txt_gain10dope = 
            new MuiTextInput(this,frs,"10 Bit Gain Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);
        txt_gain12dope = 
            new MuiTextInput(this,frs,"12 Bit Gain Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);

        txt_rgbgain8dope = 
            new MuiTextInput(this,frs,"8 Bit RGB Gain Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);
        txt_rgbgain10dope = 
            new MuiTextInput(this,frs,"10 Bit RGB Gain Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);
        txt_rgbgain12dope = 
            new MuiTextInput(this,frs,"12 Bit RGB Gain Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);


        txt_offset8dope = 
            new MuiTextInput(this,frs,"8 Bit Offset Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);
        txt_offset10dope = 
            new MuiTextInput(this,frs,"10 Bit Offset Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);
        txt_offset12dope = 
            new MuiTextInput(this,frs,"12 Bit Offset Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);

        txt_gain8dope.setTip(frs,tip+"  "+tip3);
        txt_gain10dope.setTip(frs,tip+"  "+tip3);
        txt_gain12dope.setTip(frs,tip+"  "+tip3);

        txt_rgbgain8dope.setTip(frs,tip+"  "+tip3);
        txt_rgbgain10dope.setTip(frs,tip+"  "+tip3);
        txt_rgbgain12dope.setTip(frs,tip+"  "+tip3);


        txt_offset8dope.setTip(frs,tip+"  "+tip3);
        txt_offset10dope.setTip(frs,tip+"  "+tip3);
        txt_offset12dope.setTip(frs,tip+"  "+tip3);
        txt_lowlimit8dope = 
            new MuiTextInput(this,frs,"8 Bit Stamp Low Limit Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,3);
        txt_lowlimit10dope = 
            new MuiTextInput(this,frs,"10 Bit Stamp Low Limit Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,3);
        txt_lowlimit12dope = 
            new MuiTextInput(this,frs,"12 Bit Stamp Low Limit Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,3);
        txt_highlimit8dope = 
            new MuiTextInput(this,frs,"8 Bit Stamp High Thresh. Dope","8 Bit Stamp High Threshold Dope", 
                new RefStringVar(""),MuiStyle.intWidth,false,3);
        txt_highlimit10dope = 
            new MuiTextInput(this,frs,"10 Bit Stamp High Thresh. Dope","10 Bit Stamp High Threshold Dope",
                new RefStringVar(""),MuiStyle.intWidth,false,3);
        txt_highlimit12dope = 
            new MuiTextInput(this,frs,"12 Bit Stamp High Thresh. Dope","12 Bit Stamp High Threshold Dope",
                new RefStringVar(""),MuiStyle.intWidth,false,3);

        txt_highlimit8dope.setUnits(frs,"min/max/inc");
        txt_highlimit10dope.setUnits(frs,"min/max/inc");
        txt_highlimit12dope.setUnits(frs,"min/max/inc");
        txt_lowlimit8dope.setUnits(frs,"min/max/inc");
        txt_lowlimit10dope.setUnits(frs,"min/max/inc");
        txt_lowlimit12dope.setUnits(frs,"min/max/inc");

        txt_lowlimit8dope.setTip(frs,tip+"  "+tip3);
        txt_lowlimit10dope.setTip(frs,tip+"  "+tip3);
        txt_lowlimit12dope.setTip(frs,tip+"  "+tip3);
        txt_highlimit8dope.setTip(frs,tip+"  "+tip3);
        txt_highlimit10dope.setTip(frs,tip+"  "+tip3);
        txt_highlimit12dope.setTip(frs,tip+"  "+tip3);          

        txt_exposuredope = 
            new MuiTextInput(this,frs,"Exposure Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);
        txt_gammadope = 
            new MuiTextInput(this,frs,"Gamma Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);
        txt_perioddope = 
            new MuiTextInput(this,frs,"Line Period Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,
                3);
        txt_exposuredope.setUnits(frs,"min/max msec.");
        txt_perioddope.setUnits(frs,"min/max msec.");

        txt_exposuredope.setTip(frs,tip+"  "+tip3);
        txt_gammadope.setTip(frs,tip+"  "+tip3);
        txt_perioddope.setTip(frs,tip+"  "+tip3);
        txt_aoileftdope = 
            new MuiTextInput(this,frs,"Aoi Left Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,3);
        txt_aoiwidthdope = 
            new MuiTextInput(this,frs,"Aoi Width Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,3);
        txt_aoileftrgbdope = 
            new MuiTextInput(this,frs,"RGB Aoi Left Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,3);
        txt_aoiwidthrgbdope = 
            new MuiTextInput(this,frs,"RGB Aoi Width Dope",null,
                new RefStringVar(""),MuiStyle.intWidth,false,3);
        txt_aoileftdope.setUnits(frs,"min/max/inc");
        txt_aoiwidthdope.setUnits(frs,"min/max/inc");
        txt_aoileftrgbdope.setUnits(frs,"min/max/inc");
        txt_aoiwidthrgbdope.setUnits(frs,"min/max/inc");

        txt_aoileftdope.setTip(frs,tip+"  "+tip3);
        txt_aoiwidthdope.setTip(frs,tip+"  "+tip3);
        txt_aoileftrgbdope.setTip(frs,tip+"  "+tip3);
        txt_aoiwidthrgbdope.setTip(frs,tip+"  "+tip3);

        btn_camStatus[0] = 
            new CameraControlPanel.CamStatusButton(0,this,frs,"Update Status",0,
                32832);
        btn_camStatus[0].setTip(frs,tip2+"  "+tip3);
        btn_camStatus[1] = 
            new CameraControlPanel.CamStatusButton(1,this,frs,"Update Info",0,
                32832);
        btn_camStatus[1].setTip(frs,tip2+"  "+tip3);
        // Offered output modes depend on the model: the 2048_39kc gets four, the other colour
        // models ten, and monochrome models three 2-channel entries plus 4-channel ones on the
        // 4096_39km and an 8-channel 8-bit entry on the 2048_140km, 4096_70km and 4096_140km.
        lst_outputMode = new MuiListInput(this,
            new RefIntVar(state.outputMode),
            frs,"Output Mode",MuiStyle.intWidth,true,0);

        // Each value is channels × 256 + bits, e.g. 520 = 2 × 256 + 8; setTapsBlkModeConstraints
        // may still move the choice to a combination the model's table allows.
        if(isL2048_39kc){
            lst_outputMode.addItem(frs,"8 Bit 2 Chan.",520);
            lst_outputMode.addItem(frs,"8 Bit 3 Chan.",776);
            lst_outputMode.addItem(frs,"10 Bit 2 Chan.",522);
            lst_outputMode.addItem(frs,"12 Bit 2 Chan.",524);
        }
        else if(isL4096_39kc || isL2048_70kc  || isL4096_70kc) {
            lst_outputMode.addItem(frs,"8 Bit 2 Chan.",520);
            lst_outputMode.addItem(frs,"8 Bit 3 Chan.",776);
            lst_outputMode.addItem(frs,"8 Bit 4 Chan.",1032);
            lst_outputMode.addItem(frs,"8 Bit 6 Chan.",1544);
            lst_outputMode.addItem(frs,"8 Bit 8 Chan.",2056);
            lst_outputMode.addItem(frs,"10 Bit 2 Chan.",522);
            lst_outputMode.addItem(frs,"10 Bit 3 Chan.",778);
            lst_outputMode.addItem(frs,"10 Bit 4 Chan.",1034);
            lst_outputMode.addItem(frs,"12 Bit 2 Chan.",524);
            lst_outputMode.addItem(frs,"12 Bit 4 Chan.",1036);
        }
        else{
            lst_outputMode.addItem(frs,"8 Bit 2 Chan.",520);
            lst_outputMode.addItem(frs,"10 Bit 2 Chan.",522);
            lst_outputMode.addItem(frs,"12 Bit 2 Chan.",524); 
            // Extra channel counts for the faster monochrome models, added after the three
            // 2-channel entries every monochrome model gets.
            if(isL4096_39km){
                lst_outputMode.addItem(frs,"8 Bit 4 Chan.",1032);
                lst_outputMode.addItem(frs,"10 Bit 4 Chan.",1034);
                lst_outputMode.addItem(frs,"12 Bit 4 Chan.",1036);
            }
            if( isL2048_140km || isL4096_70km || isL4096_140km){
                lst_outputMode.addItem(frs,"8 Bit 8 Chan.",2056);
            }
        }

        lst_outputMode.fixVar();
        lst_outputMode.setTip(frs,tip4+"  "+tip3);
        lst_clkSpeed = new MuiListInput(this,
            new RefIntVar(state.clkSpeed),
            frs,"Clock Speed",MuiStyle.intWidth,true,0);
        // 40 MHz is offered on every model; 80 MHz on the listed monochrome models and on every
        // colour model.
        lst_clkSpeed.addItem(frs,"40 MHz",40);
        if(isL2048_70km || isL2048_140km || isL4096_39km || isL4096_70km || isL4096_70kc || isL4096_140km)
            lst_clkSpeed.addItem(frs,"80 MHz",80);
        if (isKc)
            lst_clkSpeed.addItem(frs,"80 MHz",80);
        lst_clkSpeed.fixVar();
        lst_clkSpeed.setTip(frs,tip4+"  "+tip3);
        lst_testimage = new MuiListInput(this,
            new RefIntVar(state.testimage),
            frs,"Test Image",MuiStyle.intWidth,true,0);
        lst_testimage.addItem(frs,"Disabled",0);
        // Monochrome test patterns 1 to 4; colour models instead get the moving gradient and the
        // three single-colour gradients.
        if(isL4096_20km || isL4096_39km || isL4096_70km || isL4096_140km
            || isL2048_39km || isL2048_70km || isL2048_140km){
              lst_testimage.addItem(frs,"Fixed Gradient",1);
              lst_testimage.addItem(frs,"Moving Gradient",2);
              lst_testimage.addItem(frs,"Uniform Black",3);
              lst_testimage.addItem(frs,"Uniform Grey",4);
        }
        // Colour models skip values 1, 3 and 4, so their list holds 0, 2, 7, 8 and 9.
        if (isKc){
              lst_testimage.addItem(frs,"Moving Gradient",2);
              lst_testimage.addItem(frs,"Red Gradient",7);
              lst_testimage.addItem(frs,"Green Gradient",8);
              lst_testimage.addItem(frs,"Blue Gradient",9);
        }
        lst_testimage.fixVar();
        lst_testimage.setTip(frs,tip4+"  "+tip3);
        lst_stamp = new MuiListInput(this,
            new RefIntVar(state.stamp),
            frs,"Data Stamp",MuiStyle.intWidth,true,0);
        lst_stamp.addItem(frs,"Off",0);
        lst_stamp.addItem(frs,"On",1);
        lst_stamp.fixVar();
        lst_stamp.setTip(frs,tip4+"  "+tip3);
        // Starts with the widest 12-bit range, 0..4095; setMuiConstraints narrows both stamp
        // inputs to the limits for the current bit depth.
        ni_highlimit = new MuiNumInput(this,frs,"Stamp High Pixel Threshold",null,
            new RefIntVar(state.highlimit),
            new MoiConstraintLong(0,4095),
            new MoiStrLong(10),
            new MoiIncDecLong(1),
            MuiStyle.intWidth,-1069481984);
        ni_highlimit.setTip(frs,tip4+"  "+tip3);
        ni_lowlimit = new MuiNumInput(this,frs,"Stamp Low Pixel Limit",null,
            new RefIntVar(state.lowlimit),
            new MoiConstraintLong(0,4095),
            new MoiStrLong(10),
            new MoiIncDecLong(1),
            MuiStyle.intWidth,-1069481984);
        ni_lowlimit.setTip(frs,tip4+"  "+tip3);
        // Monochrome models get the 0x1nn and 0x2nn modes, e.g. 258 = 0x102 for vertical binning
        // and 520 = 0x208 for dual line; colour models get MODE_RGB, MODE_RAW and
        // MODE_ENHANCEDRAW.
        lst_acquisitionMode = new MuiListInput(this,
            new RefIntVar(state.acquisitionMode),
            frs,"Acquisition Mode",MuiStyle.intWidth,true,0);
        if(isL4096_20km || isL4096_39km || isL4096_70km || isL4096_140km
            || isL2048_39km || isL2048_70km || isL2048_140km){
              lst_acquisitionMode.addItem(frs,"Single Line",256);
              lst_acquisitionMode.addItem(frs,"Vertical Binning",258);
              lst_acquisitionMode.addItem(frs,"A Delayed w. Summing",259);
              lst_acquisitionMode.addItem(frs,"B Delayed w. Summing",260);
              lst_acquisitionMode.addItem(frs,"Line Averaging",261);
              lst_acquisitionMode.addItem(frs,"A Delayed w. Averaging",262);
              lst_acquisitionMode.addItem(frs,"B Delayed w. Averaging",263);
              lst_acquisitionMode.addItem(frs,"Dual Line - A/B",520);
              lst_acquisitionMode.addItem(frs,"Dual Line - B/A",521);
        }
        // A monochrome model never gets these items, and a colour model never gets the monochrome
        // ones, because isKc and the monochrome flags exclude each other.
        if (isKc){
              lst_acquisitionMode.addItem(frs,"RGB",784);
              lst_acquisitionMode.addItem(frs,"Raw",790);
              lst_acquisitionMode.addItem(frs,"Enhanced Raw",793);
        }
        lst_acquisitionMode.fixVar();
        lst_acquisitionMode.setTip(frs,tip4+"  "+tip3);
        // Labels are the multiplication sign followed by 1 or 2.
        lst_binning = new MuiListInput(this,
            new RefIntVar(state.binning),
            frs,"Binning",MuiStyle.intWidth,true,0);
        lst_binning.addItem(frs,"\u00D71",1);
        lst_binning.addItem(frs,"\u00D72",2);
        lst_binning.fixVar();
        lst_binning.setTip(frs,tip4+"  "+tip3);
        // Exposure input applies only in the two programmable modes and line period only in the
        // two free-run modes, as setMuiDisable enforces.
        lst_expMode = new MuiListInput(this,
            new RefIntVar(state.expMode),
            frs,"Exposure Mode",MuiStyle.intWidth,true,0);
        lst_expMode.addItem(frs,"Free Run Prog.",IntX.CC('p','f'));
        lst_expMode.addItem(frs,"Free Run Edge",IntX.CC('e','f'));
        lst_expMode.addItem(frs,"EXSYNC Level",IntX.CC('l','x'));
        lst_expMode.addItem(frs,"EXSYNC Prog.",IntX.CC('p','x'));
        lst_expMode.addItem(frs,"EXSYNC Edge",IntX.CC('e','x'));
        lst_expMode.fixVar();
        lst_expMode.setTip(frs,tip4+"  "+tip3);
        // Initial 0.01..100 range is replaced in setMuiConstraints by exposuredope[0] up to the
        // period maximum less the margin.
        ni_exposure =
            new MuiNumInput(this,frs,"Exposure",null,new RefDblVar(state.exposure),
                 new MoiConstraintDblTime(0.01, 100., 'i', 4096),
                 new MoiStrDblTime(102,3,MuiStyle.intWidth,
                     7,2,2),
                 new MoiIncDecDbl(1.),
                 MuiStyle.intWidth,-732889088);
        ni_exposure.setTip(frs,tip4+"  "+tip3);
        // Initial 0.01..100 range is replaced in setMuiConstraints by the line-rate floor up to
        // perioddope[1].
        ni_period =
            new MuiNumInput(this,frs,"Line Period",null,new RefDblVar(state.period),
                new MoiConstraintDblTime(0.01, 100., 'i', 4096),
                new MoiStrDblTime(102,3,MuiStyle.intWidth,
                    131079,2,2),
                new MoiIncDecDbl(1.),
                MuiStyle.intWidth,-732889088);
        ni_period.setTip(frs,tip4+"  "+tip3);
        // Starts at steps of 2 with left capped at MAXWIDTH - 2 so a width of 2 still fits;
        // setMuiConstraints replaces both ranges once limits are known.
        ni_aoiWidth = new MuiNumInput(this,frs,"AOI Width",null,
            new RefIntVar(state.aoiWidth),
            new MoiConstraintLongMod(2,state.MAXWIDTH,2),
            new MoiStrLong(10),
            new MoiIncDecLong(2),
            MuiStyle.intWidth,-1069481984);
        ni_aoiWidth.setTip(frs,tip4+"  "+tip3);
        // Left is zero based here; camDownloadState and camUploadState convert to and from the
        // camera's one-based value.
        ni_aoiLeft = new MuiNumInput(this,frs,"AOI Left",null,
            new RefIntVar(state.aoiLeft),
            new MoiConstraintLongMod(0,state.MAXWIDTH - 2,2),
            new MoiStrLong(10),
            new MoiIncDecLong(2),
            MuiStyle.intWidth,-1069481984);
        ni_aoiLeft.setTip(frs,tip4+"  "+tip3);
        ni_aoiWidthRgb = new MuiNumInput(this,frs,"AOI Width RGB",null,
            new RefIntVar(state.aoiWidthRgb),
            new MoiConstraintLongMod(2,state.MAXWIDTH/2,2),
            new MoiStrLong(10),
            new MoiIncDecLong(2),
            MuiStyle.intWidth,-1069481984);
        ni_aoiWidthRgb.setTip(frs,tip4+"  "+tip3);
        ni_aoiLeftRgb = new MuiNumInput(this,frs,"AOI Left RGB",null,
            new RefIntVar(state.aoiLeftRgb),
            new MoiConstraintLongMod(0,state.MAXWIDTH/2 - 2,2),
            new MoiStrLong(10),
            new MoiIncDecLong(2),
            MuiStyle.intWidth,-1069481984);
        ni_aoiLeftRgb.setTip(frs,tip4+"  "+tip3);
        lst_shading = new MuiListInput(this,
            new RefIntVar(state.shading),
            frs,"Shading Correction",MuiStyle.intWidth,true,0);
        lst_shading.addItem(frs,"Off",0);
        lst_shading.addItem(frs,"DSNU",1);
        lst_shading.addItem(frs,"PRNU",2);
        lst_shading.addItem(frs,"DSNU+PRNU",3);
        lst_shading.fixVar();
        lst_shading.setTip(frs,tip4+"  "+tip3);
        btn_camCommand[0] =
            new CameraControlPanel.CamCommandButton(0,this,frs,"Generate DSNU Correction Values",0,
                32832);
        btn_camCommand[1] =
            new CameraControlPanel.CamCommandButton(1,this,frs,"Generate PRNU Correction Values w/out DSNU",0,
                32832);
        btn_camCommand[2] =
            new CameraControlPanel.CamCommandButton(2,this,frs,"Generate PRNU Correction Values w. DSNU",0,
                32832);

        btn_camCommand[0].setTip(frs,tip4+"  "+tip3);
        btn_camCommand[1].setTip(frs,tip4+"  "+tip3);
        btn_camCommand[2].setTip(frs,tip4+"  "+tip3);
        // Even counts up to 65534 at first; colour models later take fvallinesdope as the range.
        ni_fvalLines =
            new MuiNumInput(this,frs,"FVAL Lines",null,
                new RefIntVar(state.fvalLines),
                new MoiConstraintLongMod(0,65534,2),
                new MoiStrLong(10),
                new MoiIncDecLong(2),
                MuiStyle.intWidth,-1069481984);
        ni_fvalLines.setTip(frs,tip4+"  "+tip3);
        // one indicator per camera status bit
        on_status01 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                2,2,frs,
                "Busy w. Internal Operation",true,false,48);
        on_status02 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                4,4,frs,
                "Reset Occurred",true,false,48);
        on_status03 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                8,8,frs,
                "Parameter Invalid or Out of Range",true,false,48);
        on_status04 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                16,16,frs,
                "User Set Load Failed",true,false,48);
        on_status05 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                32,32,frs,
                "File Operation Failed",true,false,48);
        on_status06 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                64,64,frs,
                "Overvoltage Condition",true,false,48);
        on_status07 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                128,128,frs,
                "Binary R/W Protocol Error",true,false,48);
        on_status16 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                65536,65536,frs,
                "FPGA Not Ready Error",true,false,48);
        on_status17 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                131072,131072,frs,
                "Triggering Error",true,false,48);
        on_status19 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                524288,524288,frs,
                "Last DSNU/PRNU Failed",true,false,48);
        on_status20 =
            new MuiOnInput(this,
                new RefIntVar((int)state.camstatus),
                1048576,1048576,frs,
                "Overtemperature Condition",true,false,48);
        // Starts almost unbounded; on colour models setMuiConstraints replaces the range with
        // gammadope.
        ni_gamma =
            new MuiNumInput(this,frs,"Gamma",null,
                new RefDblVar(state.gamma),
                new MoiConstraintDbl( 0.00, 99900000000.00),
                new MoiStrDbl(102,1,MuiStyle.intWidth),
                new MoiIncDecDbl(0.1),
                MuiStyle.intWidth,-732889088);
        ni_gamma.setTip(frs,tip4+"  "+tip3);
        // Mask 1 makes the box stand for state.usegamma == 1, which setMuiDisable and
        // camUploadState test.
        on_usegamma =
            new MuiOnInput(this,
                new RefIntVar(state.usegamma),
                1,1,frs,"Use","Use Gammma",true,true,16);
        on_chkErrorOften =
            new MuiOnInput(this, 
                new RefIntVar(state.chkErrorOften),
                -1,1,frs,
                "Check Status after each Command",true,true,
                48);
        on_chkErrorOften.setTip(frs,"If checked, the Last Error is automatically checked after "
                                   +"each camera parameter is set, rather than after the last camera"
                                   +" parameter is set or when Update Status is explicitly clicked."
                                   +"  Increases time required to upload parameters, but provides "
                                   +"better feedback as to which parameter the camera finds objectionable.");
        on_waitDoneForAll =
            new MuiOnInput(this, 
                new RefIntVar(state.waitDoneForAll),
                -1,1,frs,
                "Wait for Busy after each Command",true,true,
                48);

        // Copies the freshly built widgets back into the state, so the first constraint pass
        // starts from the same values the widgets show.
        getMuiInput(state,null);

        // Each panel stacks its widgets in one column through AwtX.gridBagAdd; the Port panel
        // holds only widgets built by the superclass.
        MuiPanel pChnl = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pChnl,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
        AwtX.gridBagAdd(pChnl,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
        AwtX.gridBagAdd(pChnl,0,-1,1,1,GridBagConstraints.EAST,lst_initmode);
        AwtX.gridBagAdd(pChnl,0,-1,1,1,GridBagConstraints.EAST,ni_timeout);
        AwtX.gridBagAdd(pChnl,0,-1,1,1,GridBagConstraints.EAST,
                    lst_logging,MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(pChnl,0,-1,1,1,GridBagConstraints.EAST,
                    btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

        // Colour gains come first on colour models, then master gain and offset, each followed by
        // its slider from getScrollPot stretched horizontally.
        MuiPanel pGain = new MuiPanel(new GridBagLayout());
            if(isKc) {
                AwtX.gridBagAdd(pGain,0,-1,1,1,1.0,0.0,
                    GridBagConstraints.EAST,ni_rgbgain[0]);
                AwtX.gridBagAdd(pGain,0,-1,1,1,1.0,0.0,
                    GridBagConstraints.EAST,ni_rgbgain[1]);
                AwtX.gridBagAdd(pGain,0,-1,1,1,1.0,0.0,
                    GridBagConstraints.EAST,ni_rgbgain[2]);
            }
            AwtX.gridBagAdd(pGain,0,-1,1,1,1.0,0.0,
                GridBagConstraints.EAST,ni_gain);
            AwtX.gridBagAdd(pGain,0,-1,1,1,1.0,0.0,
                GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gain.getScrollPot(),new Insets(0,0,0,0));
            AwtX.gridBagAdd(pGain,0,-1,1,1,1.0,0.0,
                GridBagConstraints.EAST,ni_offset);
            AwtX.gridBagAdd(pGain,0,-1,1,1,1.0,0.0,
                GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_offset.getScrollPot(),new Insets(0,0,0,0));
            // Built on every model, but the card holding it is added only for colour models.
            MuiPanel pColorCorrect = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,lst_rgbadjust);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbhue[0]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbhue[1]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbhue[2]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbhue[3]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbhue[4]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbhue[5]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbsat[0]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbsat[1]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbsat[2]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbsat[3]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbsat[4]);
            AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_rgbsat[5]);

            // Gamma and its Use box join the colour card only on colour models.
            if (isKc) {
                AwtX.gridBagAdd(pColorCorrect,0,-1,1,1,GridBagConstraints.EAST,ni_gamma);
                AwtX.gridBagAdd(pColorCorrect,1,13,1,1,GridBagConstraints.EAST,on_usegamma);
            }
        // FVAL lines is laid out only on colour models, between clock speed and test image.
        MuiPanel pSettings = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pSettings,0,-1,1,1,GridBagConstraints.EAST,lst_expMode);
            AwtX.gridBagAdd(pSettings,0,-1,1,1,GridBagConstraints.EAST,lst_outputMode);
            AwtX.gridBagAdd(pSettings,0,-1,1,1,GridBagConstraints.EAST,lst_acquisitionMode);
            AwtX.gridBagAdd(pSettings,0,-1,1,1,GridBagConstraints.EAST,lst_clkSpeed);
            if (isKc) {
                AwtX.gridBagAdd(pSettings,0,-1,1,1,GridBagConstraints.EAST,ni_fvalLines);
            }
            AwtX.gridBagAdd(pSettings,0,-1,1,1,GridBagConstraints.EAST,lst_testimage);
            // paninfo is inherited; colour-only limit texts are added under isKc so monochrome
            // models never show them.
            paninfo = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_vendor);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_model);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_id);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_serial);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_ctrlFirmware);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_camFirmware);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_fpgaFirmware);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_fpgaConfig);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_gain8dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_gain10dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_gain12dope);
            if (isKc) {
                 AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_rgbgain8dope);
                 AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_rgbgain10dope);
                 AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_rgbgain12dope);
            }
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_offset8dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_offset10dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_offset12dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_lowlimit8dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_lowlimit10dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_lowlimit12dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_highlimit8dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_highlimit10dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_highlimit12dope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_exposuredope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_perioddope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_aoileftdope);
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_aoiwidthdope);
            if (isKc) {
                AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_aoileftrgbdope);
                AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_aoiwidthrgbdope);
                AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,txt_gammadope);
            }
            AwtX.gridBagAdd(paninfo,0,-1,1,1,GridBagConstraints.EAST,
                btn_camStatus[1],MuiStyle.getScaledVerticalInsets());
        // Status card: numeric status values, the eleven bit indicators, the two checking options
        // and the Update Status button.
        MuiPanel pOnoff = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,ni_fpgastatus);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,ni_sensorTemp);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,ni_cmndstatus);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,ni_camstatus);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status01);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status02);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status03);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status04);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status05);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status06);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status07);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status16);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status17);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status19);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_status20);
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,
                on_chkErrorOften,MuiStyle.getScaledVerticalInsets()); 
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,on_waitDoneForAll); 
            AwtX.gridBagAdd(pOnoff,0,-1,1,1,GridBagConstraints.EAST,
                btn_camStatus[0],MuiStyle.getScaledVerticalInsets());
        // Goes into the flip box, not a card, so it shows under whichever card is open except
        // Port.
        MuiPanel panexp = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(panexp,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_exposure,
                MuiStyle.getScaledVerticalInsets());
            AwtX.gridBagAdd(panexp,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                ni_exposure.getScrollPot());
            AwtX.gridBagAdd(panexp,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ni_period);
            AwtX.gridBagAdd(panexp,0,-1,1,1,1.0,1.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                ni_period.getScrollPot());
        MuiPanel pshade = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(pshade,0,-1,1,1,GridBagConstraints.EAST,lst_shading);
            AwtX.gridBagAdd(pshade,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[0],MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(pshade,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[1]);
            AwtX.gridBagAdd(pshade,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_camCommand[2]);
        MuiPanel stmpbox = new MuiPanel(new GridBagLayout());
            AwtX.gridBagAdd(stmpbox,0,-1,1,1,GridBagConstraints.EAST,lst_stamp);
            AwtX.gridBagAdd(stmpbox,0,-1,1,1,GridBagConstraints.EAST,ni_lowlimit);
            AwtX.gridBagAdd(stmpbox,0,-1,1,1,GridBagConstraints.EAST,ni_highlimit);
        // Binning is offered only on the monochrome models named; RGB AOI inputs only on colour
        // models.
        MuiPanel pAoi = new MuiPanel(new GridBagLayout());
            if (isL4096_20km || isL4096_39km || isL4096_70km || isL4096_140km
                || isL2048_39km || isL2048_70km || isL2048_140km)
               AwtX.gridBagAdd(pAoi,0,-1,1,1,GridBagConstraints.EAST,lst_binning);
          AwtX.gridBagAdd(pAoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiLeft);
        AwtX.gridBagAdd(pAoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiWidth);
        if (isKc) {
            AwtX.gridBagAdd(pAoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiLeftRgb);
            AwtX.gridBagAdd(pAoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoiWidthRgb);
         }

        // Cards are added in this order: Port, Gain, Mode, Color on colour models, Shading, AOI,
        // Stamp, Stat and Info; harvestCameraSettings walks them by index from 1.
        card = new MuiCard(this,
            589824);
        card.addCard(frs,"Port","CamPort","Communication",pChnl);
        card.addCard(frs,"Gain","CamGain","Gain & Offset",pGain);
        card.addCard(frs,"Mode","CamMode","Timing & Mode",pSettings);
        if (isKc) {
             card.addCard(frs,"Color","CamColor","Color Adjustment",
                 new MuiScrollPanel(pColorCorrect,0,3));
        }
        card.addCard(frs,"Shading","CamShade","Shading Corrections",pshade);
        card.addCard(frs,"AOI","CamAOI","Area of Interest",pAoi);
        card.addCard(frs,"Stamp","CamStamp","Data Stamp",stmpbox);
        card.addCard(frs,"Stat","CamStat","Status",
            new MuiScrollPanel(pOnoff,0,3));
        card.addCard(frs,"Info","CamInfo","Information",
            new MuiScrollPanel(paninfo,0,3));

        // Flip state false holds an empty panel and true the exposure box.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false,new MuiPanel());
        flp_panexp.addFlip(true,new MuiBox1(frs,
            "Exposure & Rate",
            panexp,3407872,.5));

        // Cards on top, exposure box in the centre, status panel at the bottom.
        swingSetLayout(new BorderLayout());
        swingAdd("North",card);
        swingAdd("Center",flp_panexp);
        swingAdd("South",new MuiBox1(pan_status,
            3407872));
        // When bit 0x2000 of flags is set, the initial open and display are skipped.
        if((flags & NOSHOWANDTELL) == 0)
            showAndTell();
    }
    /**
     * Refreshes enables, opens the serial channel and, when it is open or offline and the Port
     * card is showing, moves to the Gain card and shows the exposure box.
     */
    public  void showAndTell(){
        setMuiDisable(state);            
        rs232open(true);
       try {
            // An IllegalArgumentException from the card lookup is ignored and leaves the card as
            // it was.
            if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
                flp_panexp.setFlip(true);
            }
        }
        catch (IllegalArgumentException e) {}
       
    }    
    /**
     * Collects settings from the exposure box and then from each card by index; the loop only ends
     * when getCardComponent throws IllegalArgumentException for an index past the last card.
     */
    protected void harvestCameraSettings(RefString rs,Object params[]) {
        snapSettings(rs,params,flp_panexp);
        for (int index = 1;;index++)
            try {
                snapSettings(rs,params,card.getCardComponent(index));
            } catch (IllegalArgumentException e) {
                return;
            }
    }
    /**
     * Recomputes which controls are editable from the channel state and the current settings; it
     * reads usegamma, rgbadjust, stamp, expMode and acquisitionMode, so a change to any of these
     * needs another call.
     */
    protected void setMuiDisable(CameraState sta){
        BaslerLSprintState state = (BaslerLSprintState)sta;
        boolean online = isChannelOpenOrOffline();
        isChannelOpen();
        btn_camStatus[0].setActive(online,0);
        btn_camStatus[1].setActive(online,0);
        // Indicators and limit texts are never editable; only their second argument follows the
        // channel state, 3 when online and 0 otherwise.
        on_status01.setActive(false,online ? 3 : 0);
        on_status02.setActive(false,online ? 3 : 0);
        on_status03.setActive(false,online ? 3 : 0);
        on_status04.setActive(false,online ? 3 : 0);
        on_status05.setActive(false,online ? 3 : 0);
        on_status06.setActive(false,online ? 3 : 0);
        on_status07.setActive(false,online ? 3 : 0);
        on_status16.setActive(false,online ? 3 : 0);
        on_status17.setActive(false,online ? 3 : 0);
        on_status19.setActive(false,online ? 3 : 0);
        on_status20.setActive(false,online ? 3 : 0);
        txt_gain8dope.setActive(false,online ? 3 : 0);
        txt_gain10dope.setActive(false,online ? 3 : 0);
        txt_gain12dope.setActive(false,online ? 3 : 0);
        txt_rgbgain8dope.setActive(false,online ? 3 : 0);
        txt_rgbgain10dope.setActive(false,online ? 3 : 0);
        txt_rgbgain12dope.setActive(false,online ? 3 : 0);
        txt_offset8dope.setActive(false,online ? 3 : 0);
        txt_offset10dope.setActive(false,online ? 3 : 0);
        txt_offset12dope.setActive(false,online ? 3 : 0);
        txt_exposuredope.setActive(false,online ? 3 : 0);
        txt_gammadope.setActive(false,online ? 3 : 0);
        txt_perioddope.setActive(false,online ? 3 : 0);
        txt_aoileftdope.setActive(false,online ? 3 : 0);
        txt_aoiwidthdope.setActive(false,online ? 3 : 0);
        txt_aoileftrgbdope.setActive(false,online ? 3 : 0);
        txt_aoiwidthrgbdope.setActive(false,online ? 3 : 0);
        ni_gain.setActive(online,0);
        // Gamma is editable only with Use checked, and saturation and hue only with colour
        // adjustment enabled.
        ni_gamma.setActive(online && state.usegamma == 1,0);
        ni_rgbgain[0].setActive(online,0);
        ni_rgbgain[1].setActive(online,0);
        ni_rgbgain[2].setActive(online,0);
        ni_rgbsat[0].setActive(online && state.rgbadjust != 0,0);
        ni_rgbsat[1].setActive(online && state.rgbadjust != 0,0);
        ni_rgbsat[2].setActive(online && state.rgbadjust != 0,0);
        ni_rgbsat[3].setActive(online && state.rgbadjust != 0,0);
        ni_rgbsat[4].setActive(online && state.rgbadjust != 0,0);
        ni_rgbsat[5].setActive(online && state.rgbadjust != 0,0);
        ni_rgbhue[0].setActive(online && state.rgbadjust != 0,0);
        ni_rgbhue[1].setActive(online && state.rgbadjust != 0,0);
        ni_rgbhue[2].setActive(online && state.rgbadjust != 0,0);
        ni_rgbhue[3].setActive(online && state.rgbadjust != 0,0);
        ni_rgbhue[4].setActive(online && state.rgbadjust != 0,0);
        ni_rgbhue[5].setActive(online && state.rgbadjust != 0,0);
        on_chkErrorOften.setActive(online,0);
        on_waitDoneForAll.setActive(online,0);
        lst_rgbadjust.setActive(online,0);
        ni_offset.setActive(online,0);
        lst_shading.setActive(online,0);
        lst_outputMode.setActive(online,0);
        lst_clkSpeed.setActive(online,0); 
        lst_testimage.setActive(online,0);
        lst_acquisitionMode.setActive(online,0);
        lst_stamp.setActive(online,0);
        lst_expMode.setActive(online,0);
        lst_binning.setActive(online,0);
        btn_camCommand[0].setActive(online,0);
        btn_camCommand[1].setActive(online,0);
        btn_camCommand[2].setActive(online,0);
        txt_lowlimit8dope.setActive(false,online ? 3 : 0);
        txt_lowlimit10dope.setActive(false,online ? 3 : 0);
        txt_lowlimit12dope.setActive(false,online ? 3 : 0);
        txt_highlimit8dope.setActive(false,online ? 3 : 0);
        txt_highlimit10dope.setActive(false,online ? 3 : 0);
        txt_highlimit12dope.setActive(false,online ? 3 : 0);
        // Stamp limits follow the stamp setting.
        ni_highlimit.setActive(online && state.stamp != 0,0);
        ni_lowlimit.setActive(online && state.stamp != 0,0);
        // exposure only applies to programmed modes, line period only to free run
        ni_exposure.setActive(online &&
            (state.expMode == IntX.CC('p','f') || state.expMode == IntX.CC('p','x')),0);
        ni_period.setActive(online &&
            (state.expMode == IntX.CC('p','f') || state.expMode == IntX.CC('e','f')),0);
        ni_fvalLines.setActive(online && (state.acquisitionMode == MODE_RAW || state.acquisitionMode == MODE_ENHANCEDRAW),0);
        // Exactly one AOI pair is active: the RGB pair in MODE_RGB and the plain pair in every
        // other mode.
        ni_aoiWidth.setActive(online && state.acquisitionMode != MODE_RGB,0);
        ni_aoiLeft.setActive(online && state.acquisitionMode != MODE_RGB,0);
        ni_aoiWidthRgb.setActive(online && state.acquisitionMode == MODE_RGB,0);
        ni_aoiLeftRgb.setActive(online && state.acquisitionMode == MODE_RGB,0);

        // Marks the Stat card while online and the last status word is nonzero.
        card.setHighlightColor("Stat",
                               online && (state.camstatus != 0L));

        // Shows the exposure box on every card except Port; a failed card lookup leaves the flip
        // as it was.
        try{
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        }
        catch(IllegalArgumentException e){
        }
        // Runs after this class's settings, so the superclass sees the same state.
        super.setMuiDisable(state);
    }
    /**
     * Copies every widget value into the state, casting each getTheVar result to the kind of Ref
     * its input was built with: RefDbl for the double inputs, RefInt for the integer ones.
     */
    protected void getMuiInput(CameraState sta,Object obj) {
        BaslerLSprintState state = (BaslerLSprintState)sta;

        // ni_gain stays null until this constructor builds it, so a call made earlier copies
        // nothing and goes straight to the superclass.
        if(ni_gain != null){
            state.chkErrorOften =
                on_chkErrorOften.getTheVar().get();
            state.waitDoneForAll =
                on_waitDoneForAll.getTheVar().get();
            state.gain =
                ((RefDbl)ni_gain.getTheVar()).get();
            state.gamma =
                ((RefDbl)ni_gamma.getTheVar()).get();
            state.rgbgain[0] =
                ((RefDbl)ni_rgbgain[0].getTheVar()).get();
            state.rgbgain[1] =
                ((RefDbl)ni_rgbgain[1].getTheVar()).get();
            state.rgbgain[2] =
                ((RefDbl)ni_rgbgain[2].getTheVar()).get();
            state.rgbhue[0] =
                ((RefInt)ni_rgbhue[0].getTheVar()).get();
            state.rgbhue[1] =
                ((RefInt)ni_rgbhue[1].getTheVar()).get();
            state.rgbhue[2] =
                ((RefInt)ni_rgbhue[2].getTheVar()).get();
            state.rgbhue[3] =
                ((RefInt)ni_rgbhue[3].getTheVar()).get();
            state.rgbhue[4] =
                ((RefInt)ni_rgbhue[4].getTheVar()).get();
            state.rgbhue[5] =
                ((RefInt)ni_rgbhue[5].getTheVar()).get();
            state.rgbsat[0] =
                ((RefInt)ni_rgbsat[0].getTheVar()).get();
            state.rgbsat[1] =
                ((RefInt)ni_rgbsat[1].getTheVar()).get();
            state.rgbsat[2] =
                ((RefInt)ni_rgbsat[2].getTheVar()).get();
            state.rgbsat[3] =
                ((RefInt)ni_rgbsat[3].getTheVar()).get();
            state.rgbsat[4] =
                ((RefInt)ni_rgbsat[4].getTheVar()).get();
            state.rgbsat[5] =
                ((RefInt)ni_rgbsat[5].getTheVar()).get();
            state.offset =
                ((RefDbl)ni_offset.getTheVar()).get();
            state.exposure =
                ((RefDbl)ni_exposure.getTheVar()).get();
            state.period =
                ((RefDbl)ni_period.getTheVar()).get();
            state.aoiWidth =
                ((RefInt)ni_aoiWidth.getTheVar()).get();
            state.aoiLeft =
                ((RefInt)ni_aoiLeft.getTheVar()).get();
            state.aoiWidthRgb =
                ((RefInt)ni_aoiWidthRgb.getTheVar()).get();
            state.aoiLeftRgb =
                ((RefInt)ni_aoiLeftRgb.getTheVar()).get();
            state.fvalLines =
                ((RefInt)ni_fvalLines.getTheVar()).get();
            state.rgbadjust =
                lst_rgbadjust.getTheVar().get();
            state.outputMode =
                lst_outputMode.getTheVar().get();
            state.clkSpeed =
                lst_clkSpeed.getTheVar().get();
            state.testimage =
                lst_testimage.getTheVar().get();
            state.shading =
                lst_shading.getTheVar().get();
            state.expMode =
                lst_expMode.getTheVar().get();
            state.acquisitionMode =
                lst_acquisitionMode.getTheVar().get();
            state.stamp =
                lst_stamp.getTheVar().get();
            state.binning =
                lst_binning.getTheVar().get();
            state.usegamma =
                on_usegamma.getTheVar().get();
            state.highlimit =
                ((RefInt)ni_highlimit.getTheVar()).get();
            state.lowlimit =
                ((RefInt)ni_lowlimit.getTheVar()).get();
        }
        // Called for every path through the method, including the null-widget one.
        super.getMuiInput(state,obj);
    }
    /**
     * Pushes the state and the current limit arrays into the widgets; limit texts are rebuilt on
     * every call, so values read by camStatus(…,1) appear the next time this runs.
     */
    protected void setMuiInput(CameraState sta) {
        BaslerLSprintState scstate = (BaslerLSprintState)sta;

        on_chkErrorOften.updateVar(scstate.chkErrorOften);
        on_waitDoneForAll.updateVar(scstate.waitDoneForAll);
        ni_exposure.updateVar(scstate.exposure);
        ni_period.updateVar(scstate.period);
        ni_gain.updateVar(scstate.gain);
        ni_gamma.updateVar(scstate.gamma);
        ni_rgbgain[0].updateVar(scstate.rgbgain[0]);
        ni_rgbgain[1].updateVar(scstate.rgbgain[1]);
        ni_rgbgain[2].updateVar(scstate.rgbgain[2]);
        ni_rgbsat[0].updateVar(scstate.rgbsat[0]);
        ni_rgbsat[1].updateVar(scstate.rgbsat[1]);
        ni_rgbsat[2].updateVar(scstate.rgbsat[2]);
        ni_rgbsat[3].updateVar(scstate.rgbsat[3]);
        ni_rgbsat[4].updateVar(scstate.rgbsat[4]);
        ni_rgbsat[5].updateVar(scstate.rgbsat[5]);
        ni_rgbhue[0].updateVar(scstate.rgbhue[0]);
        ni_rgbhue[1].updateVar(scstate.rgbhue[1]);
        ni_rgbhue[2].updateVar(scstate.rgbhue[2]);
        ni_rgbhue[3].updateVar(scstate.rgbhue[3]);
        ni_rgbhue[4].updateVar(scstate.rgbhue[4]);
        ni_rgbhue[5].updateVar(scstate.rgbhue[5]);
        lst_rgbadjust.updateVar(scstate.rgbadjust);
        ni_offset.updateVar(scstate.offset);
        // Float fields concatenate with their default text form, so the {-3.5, 12.0} default shows
        // as "-3.5/12.0".
        txt_gain8dope.updateVar(gain8dope[0] + "/" + gain8dope[1]);
        txt_gain10dope.updateVar(gain10dope[0] + "/" + gain10dope[1]);
        txt_gain12dope.updateVar(gain12dope[0] + "/" + gain12dope[1]);
        txt_rgbgain8dope.updateVar(rgbgain8dope[0] + "/" + rgbgain8dope[1]);
        txt_rgbgain10dope.updateVar(rgbgain10dope[0] + "/" + rgbgain10dope[1]);
        txt_rgbgain12dope.updateVar(rgbgain12dope[0] + "/" + rgbgain12dope[1]);
        txt_offset8dope.updateVar(offset8dope[0] + "/" + offset8dope[1]);
        txt_offset10dope.updateVar(offset10dope[0] + "/" + offset10dope[1]);
        txt_offset12dope.updateVar(offset12dope[0] + "/" + offset12dope[1]);
        lst_outputMode.updateVar(scstate.outputMode);
        lst_clkSpeed.updateVar(scstate.clkSpeed);
        lst_testimage.updateVar(scstate.testimage);
        lst_acquisitionMode.updateVar(scstate.acquisitionMode);
            lst_expMode.updateVar(scstate.expMode);
        lst_shading.updateVar(scstate.shading);
        lst_stamp.updateVar(scstate.stamp);
        lst_binning.updateVar(scstate.binning);
        on_usegamma.updateVar(scstate.usegamma);
        ni_highlimit.updateVar(scstate.highlimit);
        ni_lowlimit.updateVar(scstate.lowlimit);

        // Integer limits show all three entries, e.g. the 8-bit default {0, 255, 1} as "0/255/1".
        txt_lowlimit8dope.updateVar(lowlimit8dope[0] + "/" + lowlimit8dope[1] +"/"+ lowlimit8dope[2]);
        txt_lowlimit10dope.updateVar(lowlimit10dope[0] + "/" + lowlimit10dope[1] +"/"+ lowlimit10dope[2]);
        txt_lowlimit12dope.updateVar(lowlimit12dope[0] + "/" + lowlimit12dope[1] +"/"+ lowlimit12dope[2]);
        txt_highlimit8dope.updateVar(highlimit8dope[0] + "/" + highlimit8dope[1] +"/"+ highlimit8dope[2]);
        txt_highlimit10dope.updateVar(highlimit10dope[0] + "/" + highlimit10dope[1] +"/"+ highlimit10dope[2]);
        txt_highlimit12dope.updateVar(highlimit12dope[0] + "/" + highlimit12dope[1] +"/"+ highlimit12dope[2]);
        txt_exposuredope.updateVar(exposuredope[0] + "/" + exposuredope[1]);
        txt_gammadope.updateVar(gammadope[0] + "/" + gammadope[1]);
        txt_perioddope.updateVar(perioddope[0] + "/" + perioddope[1]);
        ni_aoiWidth.updateVar(scstate.aoiWidth);
        ni_aoiLeft.updateVar(scstate.aoiLeft);
        ni_aoiWidthRgb.updateVar(scstate.aoiWidthRgb);
        ni_aoiLeftRgb.updateVar(scstate.aoiLeftRgb);
        ni_fvalLines.updateVar(scstate.fvalLines);
        txt_aoileftdope.updateVar(aoileftdope[0] + "/" + aoileftdope[1] + "/" + aoileftdope[2]);
        txt_aoiwidthdope.updateVar(aoiwidthdope[0] + "/" + aoiwidthdope[1] + "/" + aoiwidthdope[2]);
        txt_aoileftrgbdope.updateVar(aoileftrgbdope[0] + "/" + aoileftrgbdope[1] + "/" + aoileftrgbdope[2]);
        txt_aoiwidthrgbdope.updateVar(aoiwidthrgbdope[0] + "/" + aoiwidthrgbdope[1] + "/" + aoiwidthrgbdope[2]);

        // Each indicator gets the whole status word and masks its own bit; the cast to int keeps
        // the low 32 bits, which hold every mask used, the highest being 1048576.
        on_status01.updateVar((int)scstate.camstatus);
        on_status02.updateVar((int)scstate.camstatus);
        on_status03.updateVar((int)scstate.camstatus);
        on_status04.updateVar((int)scstate.camstatus);
        on_status05.updateVar((int)scstate.camstatus);
        on_status06.updateVar((int)scstate.camstatus);
        on_status07.updateVar((int)scstate.camstatus);
        on_status16.updateVar((int)scstate.camstatus);
        on_status17.updateVar((int)scstate.camstatus);
        on_status19.updateVar((int)scstate.camstatus);
        on_status20.updateVar((int)scstate.camstatus);
        super.setMuiInput(scstate);
    }
    /**
     * Repairs the state after an edit, in this order: raw modes against exposure mode, the model's
     * allowed taps/depth/clock/mode combinations, AOI alignment and bounds, master plus colour
     * gain, and exposure against period. changedMui decides which side of each conflict is kept.
     */
    protected void setStateConstraints(Object changedMui, CameraState sta){
        BaslerLSprintState state = (BaslerLSprintState)sta;
        // raw modes need free-run exposure: adjust whichever of the two was not just changed
        if(isKc && (state.acquisitionMode == MODE_RAW || state.acquisitionMode == MODE_ENHANCEDRAW)
                && state.expMode != IntX.CC('p','f') && state.expMode != IntX.CC('e','f')){
            // In a raw mode with an EXSYNC exposure mode: if the user just picked the exposure
            // mode, acquisition falls back to MODE_RGB and changedMui is redirected to
            // lst_acquisitionMode so the next step keeps that mode; any other edit resets expMode
            // to the free-run programmable code.
            if(changedMui == lst_expMode){
                state.acquisitionMode = MODE_RGB;
                changedMui = lst_acquisitionMode;
            } else {
                state.expMode = IntX.CC('p','f');
            }
        }
        // omui is the previous source from muiAction, so the resolver can favour the two most
        // recent edits.
        if(isKc)
            setTapsBlkModeConstraints(state,changedMui,omui);
        // Monochrome models use the limits as read from the camera.
        int minWidth = aoiwidthdope[0];
        int maxWidth = aoiwidthdope[1];
        int modWidth = aoiwidthdope[2];
        int modLeft = aoileftdope[2];
        if(isKc){
            // Colour models force the minimum width and both steps to even values via IntX.lcm
            // with 2, and Math.max(1, …) keeps a zero from reaching it; step 1 becomes 2 and step
            // 3 becomes 6.
            minWidth = IntX.lcm(2,Math.max(1,aoiwidthdope[0]));
            maxWidth = aoiwidthdope[1];
            modWidth = IntX.lcm(2,Math.max(1,aoiwidthdope[2]));
            modLeft = IntX.lcm(2,Math.max(1,aoileftdope[2]));
        }
        // Two passes: the first moves only the value the user did not touch, the second enforces
        // the fit on both after rounding again. With max 2048, left 1900 and width 256 and
        // ni_aoiWidth changed, left becomes 1792.
        for(int pass = 0;pass < 2;pass++){
            // Rounds down by integer division, so step 32 turns width 1000 into 992; a zero step
            // skips rounding and avoids dividing by zero.
            if(modWidth != 0)
                state.aoiWidth = modWidth*(state.aoiWidth/modWidth);
            if(aoiwidthrgbdope[2] != 0)
                state.aoiWidthRgb = aoiwidthrgbdope[2]*(state.aoiWidthRgb/aoiwidthrgbdope[2]);
            if(modLeft != 0)
                state.aoiLeft = modLeft*(state.aoiLeft/modLeft);
            if(aoileftrgbdope[2] != 0)
                state.aoiLeftRgb = aoileftrgbdope[2]*(state.aoiLeftRgb/aoileftrgbdope[2]);
            if(state.aoiWidth < minWidth)
                state.aoiWidth = minWidth;
            if(state.aoiWidthRgb < aoiwidthrgbdope[0])
                state.aoiWidthRgb = aoiwidthrgbdope[0];
            // Editing left shrinks the width to fit; editing width moves left instead.
            if((changedMui == ni_aoiLeft || pass > 0) && state.aoiLeft + state.aoiWidth > maxWidth)
                state.aoiWidth = maxWidth - state.aoiLeft;
            // Uses maxWidth, which on colour models equals aoiwidthdope[1] as well.
            if((changedMui == ni_aoiWidth || pass > 0) && state.aoiLeft + state.aoiWidth > maxWidth)
                state.aoiLeft = maxWidth - state.aoiWidth;
            // RGB pair gets the same treatment against aoiwidthrgbdope[1], with its steps and
            // minimum used as read.
            if((changedMui == ni_aoiLeftRgb || pass > 0) && state.aoiLeftRgb + state.aoiWidthRgb > aoiwidthrgbdope[1])
                state.aoiWidthRgb = aoiwidthrgbdope[1] - state.aoiLeftRgb;
            if((changedMui == ni_aoiWidthRgb || pass > 0) && state.aoiLeftRgb + state.aoiWidthRgb > aoiwidthrgbdope[1])
                state.aoiLeftRgb = aoiwidthrgbdope[1] - state.aoiWidthRgb;
        }
        // Only colour models have colour gains to balance.
        if(isKc){
            // keep the sum of master gain and color gains inside the camera's range
            double lowGain = 0.0;
            double highGain = 0.0;
            // The low byte of outputMode selects the colour-gain limits; a depth other than 8, 10
            // or 12 leaves both bounds at 0.0.
            switch(state.outputMode & 0xff){
                case 8:
                    lowGain = rgbgain8dope[0];
                    highGain = rgbgain8dope[1];
                    break;
                case 10:
                    lowGain = rgbgain10dope[0];
                    highGain = rgbgain10dope[1];
                    break;
                case 12:
                    lowGain = rgbgain12dope[0];
                    highGain = rgbgain12dope[1];
                    break;
                default:
                    break;
            }
            // Ceiling just below highGain: for 12 dB, 10^0.6 × 4096 ≈ 16306.47, floor 16306, minus
            // 1 gives 16305, /4096 ≈ 3.98071, and 20·log10 of that ≈ 11.9992 dB.
            double topGain = 20.0*MathX.log10(((int)Math.floor(Math.pow(10.0,highGain/20.0)*4096.0) - 1)/4096.0);
            double max = Math.max(state.rgbgain[0],Math.max(state.rgbgain[1],state.rgbgain[2]));
            // With gain 6 and the largest colour gain 7 the sum 13 exceeds 11.9992 by about
            // 1.0008, which is taken off the side that did not change.
            if(state.gain + max > topGain){
                double excess = state.gain + max - topGain;
                // If the master gain was edited the colour gains give way; if a colour gain was
                // edited, or there is no source, the master gain gives way. Any other source
                // leaves the sum as it is.
                if(changedMui == ni_gain && changedMui != null){
                    state.rgbgain[0] -= excess;
                    state.rgbgain[1] -= excess;
                    state.rgbgain[2] -= excess;
                }
                if(changedMui == ni_rgbgain[0] || changedMui == ni_rgbgain[1] || changedMui == ni_rgbgain[2]
                        || changedMui == null){
                    state.gain -= excess;
                }
            }
            // The floor uses the smallest colour gain: at 8 bits lowGain is -3.5, and gain -3 with
            // a colour gain of -2 gives -5, a shortfall of 1.5.
            double min = Math.min(state.rgbgain[0],Math.min(state.rgbgain[1],state.rgbgain[2]));
            if(state.gain + min < lowGain){
                double shortfall = lowGain - (state.gain + min);
                if(changedMui == ni_gain && changedMui != null){
                    state.rgbgain[0] += shortfall;
                    state.rgbgain[1] += shortfall;
                    state.rgbgain[2] += shortfall;
                }
                if(changedMui == ni_rgbgain[0] || changedMui == ni_rgbgain[1] || changedMui == ni_rgbgain[2]
                        || changedMui == null){
                    state.gain += shortfall;
                }
            }
        }
        // Minimum gap in milliseconds between exposure and period, 0.0012 on monochrome and 0.0014
        // on colour models.
        double margin = 0.0012;
        if(isL2048_39kc || isL4096_39kc || isL4096_70kc || isL2048_70kc){
            double altMargin = 0.0013;
            margin = 0.0014;
        }
        // With period 0.1 and exposure 0.1 on a colour model, exposure becomes 0.0986 unless
        // exposure was the edit, in which case period becomes 0.1014.
        if(state.exposure >= state.period - margin){
            if(changedMui == ni_exposure)
                state.period = state.exposure + margin;
            else
                state.exposure = state.period - margin;
        }
        // Runs after the subclass repairs, on the already adjusted state.
        super.setStateConstraints(changedMui,state);
    }

    // supported combinations, four entries each: tap bits, bit depth bits, clock bits, acquisition mode bits
    final int[] spL2048_39kc
        = {4, 0x1500, clkToBit(40), modeToBit(790)
          ,4, 0x1500, clkToBit(80), modeToBit(790)
           | modeToBit(784) | modeToBit(793)
          ,8, 0x0100, clkToBit(80)
           | clkToBit(40), modeToBit(784)};
    /**
     * Tap bits are 1 << channel count (4 = 2, 8 = 3, 16 = 4, 64 = 6, 256 = 8 channels); depth bits
     * are 1 << bits (0x100 = 8, 0x400 = 10, 0x1000 = 12, so 0x1500 allows all three); clock bits
     * come from clkToBit and mode bits from modeToBit.
     */
    final int[] spL2048_70kc
        = {4, 0x1500, clkToBit(80), modeToBit(790)
          ,8, 0x0100, clkToBit(40)
           | clkToBit(80), modeToBit(784)
          ,16, 0x1500, clkToBit(40), modeToBit(790)
          ,16, 0x1500, clkToBit(80), modeToBit(790) | modeToBit(784) | modeToBit(793)
          ,64, 0x0100, clkToBit(40), modeToBit(784)
          ,256, 0x0100, clkToBit(40)
           , modeToBit(790) | modeToBit(784) | modeToBit(793)
        };
    /**
     * Every entry here allows only 40 MHz, so a request for 80 MHz on this model always falls back
     * to 40.
     */
    final int[] spL4096_39kc
        = {16, 0x1500, clkToBit(40), modeToBit(790)
          ,64, 0x0100, clkToBit(40), modeToBit(784)
          ,256, 0x0100, clkToBit(40)
           , modeToBit(790) | modeToBit(784) | modeToBit(793)
        };
    /**
     * Only 8-channel 8-bit output allows 40 MHz on this model, and only in raw mode.
     */
    final int[] spL4096_70kc
        = {16, 0x1500, clkToBit(80), modeToBit(790)
          ,64, 0x0100, clkToBit(80), modeToBit(784)
          ,256, 0x0100, clkToBit(40), modeToBit(790)
          ,256, 0x0100, clkToBit(80), modeToBit(790)
           | modeToBit(784) | modeToBit(793)
        };
    final int[] spL8192_70kc
        = {16, 0x1500, clkToBit(80), modeToBit(790)
          ,64, 0x0100, clkToBit(80), modeToBit(784)
          ,256, 0x0100, clkToBit(40), modeToBit(790)
          ,256, 0x0100, clkToBit(80), modeToBit(790)
           | modeToBit(784) | modeToBit(793)
        };
    /**
     * Checks output mode, clock and acquisition mode against the model's table; if no entry allows
     * all four, it chooses the entry that best matches the settings in priority order and rewrites
     * only the fields that entry rejects.
     */
    public void setTapsBlkModeConstraints(BaslerLSprintState state, Object source, Object usrui){
        // Only the four colour flags pick a table; every other model returns with nothing changed.
        int[] options = null;
        if (isL4096_70kc) {
            options = spL4096_70kc;
        }
        if (isL2048_70kc) {
            options = spL2048_70kc;
        }
        if (isL2048_39kc) {
            options = spL2048_39kc;
        }
        if (isL4096_39kc) {
            options = spL4096_39kc;
        }
        if(options == null) return;
        // Turns each setting into a one-bit mask, e.g. outputMode 0x30A gives outputBits 1 << 3 =
        // 8 and blackBits 1 << 10 = 0x400.
        int outputBits = 1 << (state.outputMode >> 8);
        int blackBits  = 1 << (state.outputMode & 0x000f);
        int clockBits  = clkToBit(state.clkSpeed);
        int blckBits   = modeToBit(state.acquisitionMode);
        int want[] = {outputBits,blackBits,clockBits,blckBits};
        // Any entry allowing all four masks means the settings are valid as they are.
        for(int windex = 0;windex < options.length;windex += 4) {
            if(   (options[windex + 0] & want[0]) != 0
               && (options[windex + 1] & want[1]) != 0
               && (options[windex + 2] & want[2]) != 0
               && (options[windex + 3] & want[3]) != 0) return;
        }
        // match the settings the user just changed first, then the rest
        int[] perm = { -1,-1,-1,-1 };
        // fewerc counts fields placed in perm and fewers marks them as bits 0..3; the output mode
        // claims taps and depth together. uis holds the current source then omui, so a clock edit
        // following an output mode edit gives perm {2, 0, 1, 3}.
        int fewerc = 0;
        int fewers = 0x0000;
        Object uis[] = {source,usrui};
        for(int m = 0;m < uis.length;m++){
            if(uis[m] == lst_outputMode && (fewers & 0x000003) == 0)
                { perm[fewerc++] = 0; perm[fewerc++] = 1; fewers |= 0x000003; }
            if(uis[m] == lst_clkSpeed && (fewers & 0x000004) == 0)
                { perm[fewerc++] = 2; fewers |= 0x000004; }
            if(uis[m] == lst_acquisitionMode && (fewers & 0x000008) == 0)
                { perm[fewerc++] = 3; fewers |= 0x000008; }
        }
        // Fields not named by either edit follow in natural order, so with no matching source perm
        // is {0, 1, 2, 3}.
        for(int ff = 0;ff < 4;ff++)
            if((fewers & 1 << ff) == 0) perm[fewerc++] = ff;
        // Passes demand that the first three, then two, then one prioritised field match, taking
        // the first entry that does; the fourth field is never demanded, and with no match at all
        // entry 0 is used.
        int speedIndex = -1;
        zorch: {
            for(int k1 = 0;k1 < options.length;k1 += 4){boo:{
                for(int k2 = 0;k2 < 3;k2++)if((options[k1 + perm[k2]] & want[perm[k2]]) == 0)
                    break boo;
                speedIndex = k1; break zorch;
                }
            }}
        // For the 4096_39kc at 80 MHz with clock first in perm, no entry has clock bit 256 in any
        // pass, so entry 0 is used.
        if(speedIndex < 0) zorch: {
            for(int k1 = 0;k1 < options.length;k1 += 4){boo:{
                for(int k2 = 0;k2 < 2;k2++)if((options[k1 + perm[k2]] & want[perm[k2]]) == 0)
                    break boo;
                speedIndex = k1; break zorch;
                }
            }}
        if(speedIndex < 0) zorch: {
            for(int k1 = 0;k1 < options.length;k1 += 4){boo:{
                for(int k2 = 0;k2 < 1;k2++)if((options[k1 + perm[k2]] & want[perm[k2]]) == 0)
                    break boo;
                speedIndex = k1; break zorch;
                }
            }}
        // Entry 0 serves as the fallback when even the top field matches nothing.
        if(speedIndex < 0)
            speedIndex = 0;
        // For outputMode, the rejected byte is rebuilt from MathX.ilog2e of the entry's mask while
        // the other byte is kept; on the 2048_39kc a 3-channel 10-bit request matches entry 8 only
        // on taps, so only its low byte is rebuilt from 0x100.
        if((options[speedIndex+0]&want[0])==0) state.outputMode =
            (  MathX.ilog2e(options[speedIndex + 0]) << 8)
            | (state.outputMode & 0x00ff);
        if((options[speedIndex+1]&want[1])==0) state.outputMode =
            MathX.ilog2e(options[speedIndex + 1])
            | (state.outputMode & 0xff00);
        // In the 4096_39kc example the clock mask 16 rejects 256, so bitsToClk sets 40 MHz while a
        // 4-channel 8-bit raw setting passes the other three checks unchanged.
        if((options[speedIndex+2]&want[2])==0) state.clkSpeed = bitsToClk(options[speedIndex + 2]);
        if((options[speedIndex+3]&want[3])==0) state.acquisitionMode = bitsToMode(options[speedIndex + 3]);
    }
    /**
     * Any speed other than 40 maps to the 80 MHz bit 256.
     */
    private int clkToBit(int clkspeed){
        return (clkspeed == 40) ? 16 : 256;
    }
    private int bitToClk(int bitClkspeed){
        return (bitClkspeed == 16) ? 40 : 80;
    }
    /**
     * Prefers 40 MHz when a mask allows both, e.g. 16 | 256 gives 40.
     */
    private int bitsToClk(int bitsClkspeed){
        return ((bitsClkspeed & 16) != 0) ? 40 : 80;
    }
    /**
     * Anything other than MODE_RGB or MODE_RAW, including MODE_ENHANCEDRAW and every monochrome
     * mode, maps to bit 4.
     */
    private int modeToBit(int acquimode){
        return (acquimode == MODE_RGB) ? 1 : (acquimode == MODE_RAW) ? 2 : 4;
    }
    private int bitToMode(int bitAcquimode){
        return (bitAcquimode == 1) ? MODE_RGB : (bitAcquimode == 2) ? MODE_RAW : MODE_ENHANCEDRAW;
    }
    /**
     * Prefers RGB, then Raw, then Enhanced Raw when a mask allows several, so 1 | 2 | 4 gives
     * MODE_RGB.
     */
    private int bitsToMode(int bitsAcquimode){
        return ((bitsAcquimode & 1) != 0) ? MODE_RGB : ((bitsAcquimode & 2) != 0) ? MODE_RAW : MODE_ENHANCEDRAW;
    }
    /**
     * Sets each input's range from the limits for the current bit depth and clamps the state into
     * them, then sets the AOI, exposure, period, FVAL and gamma ranges.
     */
    protected void setMuiConstraints(Object changedMui, CameraState sta){
        BaslerLSprintState state = (BaslerLSprintState)sta;

        // The low byte picks the depth, so 0x40A uses the 10-bit arrays; any other depth leaves
        // gain, offset and stamp ranges as they were.
        if((state.outputMode & 0xff) == 8) {
            ni_gain.setConstraints( new MoiConstraintDbl(gain8dope[0],gain8dope[1]));
            ni_rgbgain[0].setConstraints( new MoiConstraintDbl(rgbgain8dope[0],rgbgain8dope[1]));
            ni_rgbgain[1].setConstraints( new MoiConstraintDbl(rgbgain8dope[0],rgbgain8dope[1]));
            ni_rgbgain[2].setConstraints( new MoiConstraintDbl(rgbgain8dope[0],rgbgain8dope[1]));
            state.gain = Math.max( gain8dope[0],Math.min(gain8dope[1],state.gain));
            state.rgbgain[0] = Math.max( rgbgain8dope[0],Math.min(rgbgain8dope[1],state.rgbgain[0]));
            state.rgbgain[1] = Math.max( rgbgain8dope[0],Math.min(rgbgain8dope[1],state.rgbgain[1]));
            state.rgbgain[2] = Math.max( rgbgain8dope[0],Math.min(rgbgain8dope[1],state.rgbgain[2]));
            ni_offset.setConstraints(new MoiConstraintDbl(offset8dope[0],offset8dope[1]));
            ni_lowlimit.setConstraints(new MoiConstraintLong(lowlimit8dope[0],lowlimit8dope[1]));
            ni_highlimit.setConstraints(new MoiConstraintLong(highlimit8dope[0],highlimit8dope[1]));
            state.offset = Math.max( offset8dope[0],Math.min(offset8dope[1],state.offset));
            state.lowlimit = Math.max(lowlimit8dope[0],Math.min(lowlimit8dope[1],state.lowlimit));
            state.highlimit = Math.max(highlimit8dope[0],Math.min(highlimit8dope[1],state.highlimit));
       } else if((state.outputMode & 0xff) == 10) { 
            ni_gain.setConstraints( new MoiConstraintDbl(gain10dope[0],gain10dope[1]));
            ni_rgbgain[0].setConstraints( new MoiConstraintDbl(rgbgain10dope[0],rgbgain10dope[1]));
            ni_rgbgain[1].setConstraints( new MoiConstraintDbl(rgbgain10dope[0],rgbgain10dope[1]));
            ni_rgbgain[2].setConstraints( new MoiConstraintDbl(rgbgain10dope[0],rgbgain10dope[1]));
            state.gain = Math.max( gain10dope[0],Math.min(gain10dope[1],state.gain));
            state.rgbgain[0] = Math.max( rgbgain10dope[0],Math.min(rgbgain10dope[1],state.rgbgain[0]));
            state.rgbgain[1] = Math.max( rgbgain10dope[0],Math.min(rgbgain10dope[1],state.rgbgain[1]));
            state.rgbgain[2] = Math.max( rgbgain10dope[0],Math.min(rgbgain10dope[1],state.rgbgain[2]));
            ni_offset.setConstraints(new MoiConstraintDbl(offset10dope[0],offset10dope[1]));
            ni_lowlimit.setConstraints(new MoiConstraintLong(lowlimit10dope[0],lowlimit10dope[1]));
            ni_highlimit.setConstraints(new MoiConstraintLong(highlimit10dope[0],highlimit10dope[1]));
            state.offset = Math.max( offset10dope[0],Math.min(offset10dope[1],state.offset));
            state.lowlimit = Math.max(lowlimit10dope[0],Math.min(lowlimit10dope[1],state.lowlimit));
            state.highlimit = Math.max(highlimit10dope[0],Math.min(highlimit10dope[1],state.highlimit));
        } else if((state.outputMode & 0xff) == 12) {
            ni_gain.setConstraints( new MoiConstraintDbl(gain12dope[0],gain12dope[1]));
            ni_rgbgain[0].setConstraints( new MoiConstraintDbl(rgbgain12dope[0],rgbgain12dope[1]));
            ni_rgbgain[1].setConstraints( new MoiConstraintDbl(rgbgain12dope[0],rgbgain12dope[1]));
            ni_rgbgain[2].setConstraints( new MoiConstraintDbl(rgbgain12dope[0],rgbgain12dope[1]));

            state.gain = Math.max( gain12dope[0],Math.min(gain12dope[1],state.gain));
            state.rgbgain[0] = Math.max( rgbgain12dope[0],Math.min(rgbgain12dope[1],state.rgbgain[0]));
            state.rgbgain[1] = Math.max( rgbgain12dope[0],Math.min(rgbgain12dope[1],state.rgbgain[1]));
            state.rgbgain[2] = Math.max( rgbgain12dope[0],Math.min(rgbgain12dope[1],state.rgbgain[2]));
             ni_offset.setConstraints(new MoiConstraintDbl(offset12dope[0],offset12dope[1]));
            ni_lowlimit.setConstraints(new MoiConstraintLong(lowlimit12dope[0],lowlimit12dope[1]));
            ni_highlimit.setConstraints(new MoiConstraintLong(highlimit12dope[0],highlimit12dope[1]));
            state.offset = Math.max( offset12dope[0],Math.min(offset12dope[1],state.offset));
            state.lowlimit = Math.max(lowlimit12dope[0],Math.min(lowlimit12dope[1],state.lowlimit));
            state.highlimit = Math.max(highlimit12dope[0],Math.min(highlimit12dope[1],state.highlimit));
        }
        // Colour models cap left at max - min so the minimum width always fits, e.g. min 256 and
        // max 2048 allow left 0..1792; steps are made even as in setStateConstraints.
        if(isKc) {
            int min = IntX.lcm(2,Math.max(1,aoiwidthdope[0]));
            int max = aoiwidthdope[1];
            int mod = IntX.lcm(2,Math.max(1,aoiwidthdope[2]));
            int mod2 = IntX.lcm(2,Math.max(1,aoileftdope[2]));
            // RGB pair uses its own arrays without the even-step rule, with Math.max(1, …) keeping
            // the constraint step positive.
            ni_aoiLeft.setConstraints(new MoiConstraintLongMod( 0,max - min,mod2));
            ni_aoiWidth.setConstraints(new MoiConstraintLongMod( min,max,mod));
            ni_aoiLeft.setIncDec(new MoiIncDecLong(mod2));
            ni_aoiWidth.setIncDec(new MoiIncDecLong(mod));
            ni_aoiLeftRgb.setConstraints(new MoiConstraintLongMod( 0,aoiwidthrgbdope[1] - aoiwidthrgbdope[0]
                ,Math.max(1,aoileftrgbdope[2])));
            ni_aoiWidthRgb.setConstraints(new MoiConstraintLongMod( aoiwidthrgbdope[0],aoiwidthrgbdope[1]
                ,Math.max(1,aoiwidthrgbdope[2])));
            ni_aoiLeftRgb.setIncDec(new MoiIncDecLong(aoileftrgbdope[2]));
            ni_aoiWidthRgb.setIncDec(new MoiIncDecLong(aoiwidthrgbdope[2]));
        } else {
            // Monochrome models use the width step as both minimum width and left step, so step 2
            // with max 4096 gives width 2..4096 and left 0..4094; a zero step gives a constraint
            // step of 1.
            ni_aoiLeft.setConstraints(new MoiConstraintLongMod( 0,aoiwidthdope[1] - aoiwidthdope[2],
                aoiwidthdope[2] > 0 ? aoiwidthdope[2] : 1L));
            ni_aoiWidth.setConstraints(new MoiConstraintLongMod( aoiwidthdope[2],aoiwidthdope[1],
                aoiwidthdope[2] > 0 ? aoiwidthdope[2] : 1L));
            ni_aoiLeft.setIncDec(new MoiIncDecLong( aoiwidthdope[2]));
            ni_aoiWidth.setIncDec(new MoiIncDecLong( aoiwidthdope[2]));
        }

        // Fastest line rate without the exposure term turned into a minimum period in
        // milliseconds, e.g. a rate of 39062.5 lines per second gives 0.0256.
        double perlimt = 1000./infoMaxLineRate(state,false);
        double margin = 0.0012;
        if (isL2048_39kc || isL4096_39kc || isL4096_70kc || isL2048_70kc) {
            double altMargin = 0.0013;
            margin = 0.0014;
        }
        // Exposure may reach the period maximum less the margin, e.g. 838.8608 − 0.0012 = 838.8596
        // on monochrome models.
        ni_exposure.setConstraints(new MoiConstraintDblTime(exposuredope[0],
                perioddope[1] - margin,'i',4096));
        ni_period.setConstraints(new MoiConstraintDblTime(perlimt,
                 perioddope[1],'i',4096));
        // State is clamped to the same bounds the inputs were just given.
        state.exposure = Math.max(exposuredope[0],Math.min(perioddope[1] - margin,state.exposure));
        state.period = Math.max(perlimt,Math.min(perioddope[1],state.period));

        // FVAL lines and gamma limits only apply on colour models.
        if(isKc) {
            ni_fvalLines.setConstraints(new MoiConstraintLongMod(
                fvallinesdope[0],fvallinesdope[1],fvallinesdope[2]));
            state.fvalLines = Math.max(fvallinesdope[0],
                Math.min(fvallinesdope[1],state.fvalLines));

            ni_gamma.setConstraints(
                new MoiConstraintDbl( gammadope[0], gammadope[1]));
            state.gamma = Math.max(gammadope[0],
                Math.min(gammadope[1],state.gamma));
        }

        super.setMuiConstraints(changedMui,state);
    }
    /**
     * Writes camCmd to address 8449 as one byte; with an output stream only the write is produced.
     * Always returns 100 when no exception is thrown.
     */
    protected int camCommand(OutputStream oonly, CameraState sta, int camCmd) throws SerialControlException {
        BaslerLSprintState state = (BaslerLSprintState)sta;
        xmt1(oonly,8449,camCmd,1);
        if(oonly==null){
            // Waits at least 5 seconds, or ten times state.timeout if longer, for the camera to
            // report the command done.
            waitForStatusDone(Math.max(5000,state.timeout*10));
        }
        // Superclass handling runs after the write and the wait.
        super.camCommand(oonly, state, camCmd);
        return 100;
    }
    /**
     * what 0 refreshes the status words and temperature; what 1 reads every limit array from the
     * camera, changing and restoring settings along the way.
     */
    protected void camStatus(OutputStream oonly, CameraState sta,int what) throws SerialControlException {

        BaslerClass1State state = (BaslerClass1State)sta;
        // Values are zeroed first so a failed query shows 0 rather than a stale reading.
        if (what == 0) {
            state.camstatus = 0;
            state.cmndstatus = 0;
            state.fpgastatus = 0;
            state.sensorTemp = 0.;
            try {
                state.camstatus = queryInt(3073, 4);
                state.cmndstatus = queryInt(3121, 1);
                state.fpgastatus = queryInt(3089, 1);
                state.sensorTemp = queryFloat(10001);
            } catch (SerialControlException exeption) {
                // Error codes at or below -15 propagate; higher codes are logged and the remaining
                // queries in this block are skipped.
                if (exeption.code <= -15) throw exeption;
                MuiSystem.theErrorLog.post(this, exeption);
            }
        }
       if(what == 1){
           // read the limits for each bit depth at neutral gain, then restore the settings
           float save = queryFloat(3585);
           // Gain is set to 0 while limits are read and the saved value put back afterwards;
           // colour models save and zero their three colour gains too. If any query in between
           // throws, the restores below do not run.
           xmt(null,3585,Float.floatToIntBits(0),4);
           float save1=0,save2=0,save3=0;
           if(isKc){
               save1 = queryFloat(3713);
               save2 = queryFloat(3745);
               save3 = queryFloat(3777);
               xmt(null,3713,Float.floatToIntBits(0),4);
               xmt(null,3745,Float.floatToIntBits(0),4);
               xmt(null,3777,Float.floatToIntBits(0),4);
           }
           // Saves the output mode, then sets 1, 3 and 5 in turn, the values camDownloadState maps
           // to 2 channels at 8, 10 and 12 bits, reading the gain, stamp and offset limits at
           // each.
           int mode = queryInt(5889,1);
           xmt(null,5889,1,1);     //8 bit

           // Gain limits are read from the same two addresses at each depth, so the output mode
           // set just before decides which array they belong in.
           gain8dope[0] = queryFloat(3589);
           gain8dope[1] = queryFloat(3593);
           if(isKc){
               rgbgain8dope[0] = queryFloat(3717);
               rgbgain8dope[1] = queryFloat(3721);
           }
           highlimit8dope[0] = queryInt(11075,2);
           highlimit8dope[1] = queryInt(11077,2);
           highlimit8dope[2] = queryInt(11079,2);
           lowlimit8dope[0] = queryInt(11043,2);
           lowlimit8dope[1] = queryInt(11045,2);
           lowlimit8dope[2] = queryInt(11047,2);
           offset8dope[0] = queryFloat(3845);
           offset8dope[1] = queryFloat(3849);

           xmt(null,5889,3,1);     //10 bit

           gain10dope[0] = queryFloat(3589);
           gain10dope[1] = queryFloat(3593);

           if(isKc){
               rgbgain10dope[0] = queryFloat(3717);
               rgbgain10dope[1] = queryFloat(3721);
           }
           highlimit10dope[0] = queryInt(11075,2);
           highlimit10dope[1] = queryInt(11077,2);
           highlimit10dope[2] = queryInt(11079,2);
 
           lowlimit10dope[0] = queryInt(11043,2);
           lowlimit10dope[1] = queryInt(11045,2);
           lowlimit10dope[2] = queryInt(11047,2);
 
           offset10dope[0] = queryFloat(3845);
           offset10dope[1] = queryFloat(3849);

           xmt(null,5889,5,1);     //12 bit

           gain12dope[0] = queryFloat(3589);
           gain12dope[1] = queryFloat(3593);

           if(isKc){
               rgbgain12dope[0] = queryFloat(3717);
               rgbgain12dope[1] = queryFloat(3721);
           }
           highlimit12dope[0] = queryInt(11075,2);
           highlimit12dope[1] = queryInt(11077,2);
           highlimit12dope[2] = queryInt(11079,2);

           lowlimit12dope[0] = queryInt(11043,2);
           lowlimit12dope[1] = queryInt(11045,2);
           lowlimit12dope[2] = queryInt(11047,2);

           offset12dope[0] = queryFloat(3845);
           offset12dope[1] = queryFloat(3849);

           // Restores the saved gain, colour gains and output mode in that order.
           xmt(null,3585,Float.floatToIntBits(save),4);
           if(isKc){
               xmt(null,3713,Float.floatToIntBits(save1),4);
               xmt(null,3745,Float.floatToIntBits(save2),4);
               xmt(null,3777,Float.floatToIntBits(save3),4);
           }
           xmt(null,5889,mode,1);
           // Divided by 1000 to match the scale of state.exposure and state.period.
           exposuredope[0] = queryFloat(5381) / 1000.f;
           exposuredope[1] = queryFloat(5385) / 1000.f;
           perioddope[0] = queryFloat(5637) / 1000.f;
           perioddope[1] = queryFloat(5641) / 1000.f;

           // Reads AOI limits with the camera's left value set to 1 (column 0), first with
           // acquisition value 22, the low byte of MODE_RAW, at output 1, 2 channels at 8 bits.
           if(isKc){
               int aoi1 = queryInt(4097,2);
               xmt(null,4097,1,2);

               int mode10k = queryInt(13825,1);
               xmt(null,13825,22,1);

               xmt(null,5889,1,1);

               aoileftdope[0] = queryInt(4099,2);
               aoileftdope[1] = queryInt(4101,2);
               aoileftdope[2] = queryInt(4103,2);
               aoiwidthdope[0] = queryInt(4109,2);
               aoiwidthdope[1] = queryInt(4111,2);
               aoiwidthdope[2] = queryInt(4113,2);

               // Then value 16, the low byte of MODE_RGB, at output 8, 3 channels at 8 bits, for
               // the RGB arrays.
               xmt(null,13825,16,1);     // rgb limits

               xmt(null,5889,8,1);

               aoileftrgbdope[0] = queryInt(4099,2);
               aoileftrgbdope[1] = queryInt(4101,2);
               aoileftrgbdope[2] = queryInt(4103,2);
               aoiwidthrgbdope[0] = queryInt(4109,2);
               aoiwidthrgbdope[1] = queryInt(4111,2);
               aoiwidthrgbdope[2] = queryInt(4113,2);

               // Restores acquisition mode, output mode and left in reverse order of the changes.
               xmt(null,13825,mode10k,1);  //restore mode
               xmt(null,5889,mode,1);
               xmt(null,4097,aoi1,2);
           } else {
               // Monochrome models read the AOI limits in their current mode with only the left
               // value changed.
               int aoi1 = queryInt(4097,2);
               xmt(null,4097,1,2);

               aoileftdope[0] = queryInt(4099,2);
               aoileftdope[1] = queryInt(4101,2);
               aoileftdope[2] = queryInt(4103,2);
               aoiwidthdope[0] = queryInt(4109,2);
               aoiwidthdope[1] = queryInt(4111,2);
               aoiwidthdope[2] = queryInt(4113,2);
               xmt(null,4097,aoi1,2);

           }
           // FVAL lines and gamma limits exist only on colour models.
           if(isKc){
               fvallinesdope[0] =  queryInt(16899,2);
               fvallinesdope[1] =   queryInt(16901,2);
               fvallinesdope[2] =   queryInt(16903,2);
               gammadope[0] = queryFloat(17157);
               gammadope[1] = queryFloat(17161);
           }
        }
    }
    /**
     * Blanks every identification string first so a failed query shows empty text instead of old
     * text, reads them, then refreshes status and limits through camStatus(…,0) and
     * camStatus(…,1).
     */
    protected void camDownloadID(CameraState sta) throws SerialControlException {
        BaslerClass1State state = (BaslerClass1State)sta;
        state.controllerFirmware = "";
        state.cameraFirmware = "";
        state.eepromFirmware = "";
        state.fpgaFirmware = "";
        state.fpgaConfig = "";
        state.model = "";
        state.vendor = "";
        state.version = "";
        state.id = "";
        state.serial = "";
        // Same error rule as camStatus: codes at or below -15 propagate; others are logged, and
        // the strings not yet read stay empty.
        try{
            state.vendor = queryString(257, 20);
            state.model = queryString(513, 20);
            state.id = queryString(769, 20);
            state.serial = queryString(1025, 20);
            state.version = bcdreg(queryByte1(1281,3));
            state.fpgaFirmware = queryString(2065,31);
            state.fpgaConfig = bcdreg(queryByte1(2321,3));
            state.controllerFirmware = queryString(1809,31);
            state.cameraFirmware = queryString(1297,128);
        } catch (SerialControlException exeption) {
            if (exeption.code <= -15) throw exeption;
            MuiSystem.theErrorLog.post(this, exeption);
        }
        // Runs even after a logged failure above, so the limits are refreshed after every
        // identification.
        camStatus(null,state,0); 
        camStatus(null,state,1); 
    }

    /**
     * Delegates with true as the second argument.
     */
    protected boolean camUploadDataStream(byte[] data) throws SerialControlException{
        return camUploadDataStream(data,true);
    }

    /**
     * Reads current settings from the camera into the state, translating camera values back into
     * the widget encodings; a value missing from a switch leaves that field unchanged.
     */
    protected void camDownloadState(CameraState sta) throws SerialControlException {
        BaslerLSprintState state = (BaslerLSprintState)sta;

        state.gain = queryFloat(3585);
        if(isKc){
            state.rgbgain[0] = queryFloat(3713);
            state.rgbgain[1] = queryFloat(3745);
            state.rgbgain[2] = queryFloat(3777);
            // 0 at 16641 means gamma is off and is shown as gamma 1, the value camUploadState
            // sends as off.
            if(queryInt(16641,1) == 0)
                state.gamma = 1;
            else
                state.gamma = queryFloat(17153);
        }
        state.offset = queryFloat(3841);
        // Camera output codes map back to channels × 256 + bits, e.g. 8 → 0x0308 (3 channels, 8
        // bits) and 48 → 0x0608.
        switch (queryInt(5889,1)){
            case 1:
                state.outputMode = 0x0208;
                break;
            case 3:
               state.outputMode = 0x020a;
               break;
            case 5:
               state.outputMode = 0x020c;
               break;
            case 8:
               state.outputMode = 0x0308;
               break;
            case 17:
               state.outputMode = 0x0808;
               break;
            case 18:
               state.outputMode = 0x040a;
               break;
            case 19:
               state.outputMode = 0x040c;
               break;
            case 48:
               state.outputMode = 0x0608;
               break;
            case 50:
               state.outputMode = 0x030a;
               break;
            case 16:
                state.outputMode = 0x0408;
                break;
        }
        // Camera codes 6 and 14 map to 40 and 80 MHz, the inverse of camUploadState.
        switch (queryInt(14593,1)){
            case 6:
                state.clkSpeed = 40;
                break;
            case 14:
                state.clkSpeed = 80;
                break;
        }
        state.testimage = queryInt(6145,1);
        state.stamp = queryInt(11009,1);
        // Stamp limits are only read while the stamp is on, so otherwise the state keeps its
        // previous limits.
        if(state.stamp != 0){
            state.highlimit = queryInt(11073,2);
            state.lowlimit = queryInt(11041,2);
        }       
        // Camera value 0 becomes ×1 and 1 becomes ×2.
        if(isL4096_20km || isL4096_39km || isL4096_70km || isL4096_140km
                    || isL2048_39km || isL2048_70km || isL2048_140km)
            state.binning = queryInt(6913,1) + 1;

        state.shading = queryInt(8193,1);
        // Divided by 1000 to the millisecond scale used by the widgets.
        state.exposure = queryFloat(5377) / 1000.;
        state.period = queryFloat(5633) / 1000.;
        // Camera codes 0, 2, 4, 5 and 6 map to the five exposure mode codes offered in
        // lst_expMode.
        switch (queryInt(5121,1)){
            case 0:
                state.expMode = IntX.CC('p','f');
                break;
            case 2:
                state.expMode = IntX.CC('e','f');
                break;
            case 4:
                state.expMode = IntX.CC('l','x');
                break;
            case 5:
                state.expMode = IntX.CC('p','x');
                break;
            case 6:
                state.expMode = IntX.CC('e','x');
                break;
        }
        // Monochrome values up to 7 join group 0x100 and larger ones group 0x200, so 3 gives 0x103
        // and 8 gives 0x208, the dual-line A/B item.
        int acquisitionStatus = queryInt(13825,1);
       if(isL4096_20km || isL4096_39km || isL4096_70km || isL4096_140km
                    || isL2048_39km || isL2048_70km || isL2048_140km) {
            if (acquisitionStatus <= 7) 
                state.acquisitionMode = 0x100 | acquisitionStatus;
            else 
                state.acquisitionMode = 0x200 | acquisitionStatus;
       }

        // Colour models put every value in group 0x300, so 22 gives 0x316, MODE_RAW.
        if(isKc){
            state.acquisitionMode = 0x300 | acquisitionStatus;
        }


        // Needs acquisitionMode from above to choose which AOI pair to fill; left comes back one
        // based and is shifted to zero based.
        if  (state.acquisitionMode == MODE_RGB) {
            state.aoiLeftRgb = queryInt(4097,2) - 1;
            state.aoiWidthRgb =queryInt(4107,2);
        }
        else {
            state.aoiLeft = queryInt(4097,2) - 1;
            state.aoiWidth =queryInt(4107,2);
        }
        // Colour adjustment values are read whether or not adjustment is enabled.
        if(isKc){
            state.fvalLines =queryInt(16897,2);
            state.rgbadjust = queryInt(17409,1);
            state.rgbsat[0] = queryInt(17414,1);
            state.rgbsat[1] = queryInt(17424,1);
            state.rgbsat[2] = queryInt(17434,1);
            state.rgbsat[3] = queryInt(17444,1);
            state.rgbsat[4] = queryInt(17454,1);
            state.rgbsat[5] = queryInt(17464,1);
            state.rgbhue[0] = queryInt(17419,1);
            state.rgbhue[1] = queryInt(17429,1);
            state.rgbhue[2] = queryInt(17439,1);
            state.rgbhue[3] = queryInt(17449,1);
            state.rgbhue[4] = queryInt(17459,1);
            state.rgbhue[5] = queryInt(17469,1);
        }
        // Superclass download runs after this class's fields are set.
        super.camDownloadState(state);
    }
    /**
     * Writes settings to the camera, or to oonly when it is given; a group is sent when there is
     * no previous state or a field it depends on changed. Returns the superclass result.
     */
    protected int camUploadState(OutputStream oonly, CameraState sta, CameraState old) throws SerialControlException{
        BaslerLSprintState state = (BaslerLSprintState)sta;
        BaslerLSprintState oldState = (BaslerLSprintState)old;
        // only send what changed, or everything when there is no previous state
        if(old == null || (state.clkSpeed != oldState.clkSpeed)){
          // 40 MHz is sent as 6 and any other speed as 14.
          xmt(oonly,true,false,14593,(state.clkSpeed == 40) ? 6 : 14,1);
        }

        // An exposure mode outside the five known codes sends nothing.
        if(old == null || state.expMode != oldState.expMode){
            if (state.expMode == IntX.CC('p','f') )
                xmt(oonly,true,false,5121,0,1);
            if (state.expMode == IntX.CC('e','f') )
                xmt(oonly,true,false,5121,2,1);
            if (state.expMode == IntX.CC('e','x') )
                xmt(oonly,true,false,5121,6,1);
            if (state.expMode == IntX.CC('l','x') )
                xmt(oonly,true,false,5121,4,1);
           if (state.expMode == IntX.CC('p','x') )
                xmt(oonly,true,false,5121,5,1);
        }

        // Writing the minimum exposure first means the period write never meets a stored exposure
        // longer than the new period; the real exposure follows.
        if( old == null || state.expMode != oldState.expMode || state.exposure != oldState.exposure
             || state.period != oldState.period ){
                xmt(oonly,true,false,5377,Float.floatToIntBits(exposuredope[0]*1000),4);
                xmt(oonly,true,false,5633,Float.floatToIntBits((float)state.period*1000),4);
                xmt(oonly,true,false,5377,Float.floatToIntBits((float)state.exposure*1000),4);
        }
       // Sends the acquisition low byte, e.g. 0x310 → 0x10, then the output code; an output mode
       // missing from the switch sends no output code.
       if(old == null || state.acquisitionMode != oldState.acquisitionMode
                    || state.outputMode != oldState.outputMode){
                xmt(oonly,true,false,13825,state.acquisitionMode & 0xff,1);
                // Output encodings map to camera codes, e.g. 0x030A → 50 and 0x0808 → 17, the
                // inverse of camDownloadState.
                switch (state.outputMode){
                    case 0x0208:
                        xmt(oonly,true,false,5889,1,1);
                        break;
                    case  0x020a:
                        xmt(oonly,true,false,5889,3,1);  
                        break;
                    case  0x020c:  
                        xmt(oonly,true,false,5889,5,1);
                        break;
                      
                    case 0x0808:
                        xmt(oonly,true,false,5889,17,1);
                        break;
                   
                    case  0x0308:
                        xmt(oonly,true,false,5889,8,1);
                        break;
                    case  0x030a:
                        xmt(oonly,true,false,5889,50,1);  
                        break;
                    case  0x0408:
                        xmt(oonly,true,false,5889,16,1);  
                        break;
                    case  0x040a:
                        xmt(oonly,true,false,5889,18,1);
                        break;
                   case  0x040c:
                        xmt(oonly,true,false,5889,19,1);
                        break;
                   case  0x0608:
                        xmt(oonly,true,false,5889,48,1);
                        break;
                   }
        }
        // Also resent when the output mode changes, since setMuiConstraints may have clamped gain
        // to the new depth's range.
        if(old == null || state.gain != oldState.gain || state.rgbgain[0] != oldState.rgbgain[0]
                       || state.rgbgain[1] != oldState.rgbgain[1] || state.rgbgain[2] != oldState.rgbgain[2]
                       || state.outputMode != oldState.outputMode ){
                // Master gain goes through the four-argument xmt, so it skips the status check the
                // other writes get.
                xmt(oonly,3585,Float.floatToIntBits((float)state.gain),4);
                if(isKc){
                    xmt(oonly,true,false,3713,Float.floatToIntBits((float)state.rgbgain[0]),4);
                    xmt(oonly,true,false,3745,Float.floatToIntBits((float)state.rgbgain[1]),4);
                    xmt(oonly,true,false,3777,Float.floatToIntBits((float)state.rgbgain[2]),4);
            }
        }
        // Offset is resent on an output mode change for the same reason as gain.
        if(old == null || state.offset != oldState.offset || state.outputMode != oldState.outputMode){
                xmt(oonly,true,false,3841,Float.floatToIntBits((float)state.offset),4);
        }
        if(old == null || state.testimage != oldState.testimage){
                xmt(oonly,true,false,6145,state.testimage,1);
        }
        // Limits are written only while the stamp is on.
        if(old == null || state.stamp != oldState.stamp || state.highlimit != oldState.highlimit
                       || state.lowlimit != oldState.lowlimit || state.outputMode != oldState.outputMode ){
                xmt(oonly,true,false,11009,state.stamp,1);
                if(state.stamp !=0){
                    xmt(oonly,true,false,11073,state.highlimit,2);
                    xmt(oonly,true,false,11041,state.lowlimit,2);
                }
           }
        // Sent only on the listed monochrome models, as the value minus one.
        if( (old == null || state.binning != oldState.binning) && 
                  (isL4096_20km || isL4096_39km || isL4096_70km || isL4096_140km
                    || isL2048_39km || isL2048_70km || isL2048_140km)){
                xmt(oonly,true,false,6913,state.binning-1,1);
        }
        if(old == null || state.shading != oldState.shading){
                xmt(oonly,true,false,8193,state.shading,1);
        }

        // The RGB pair is sent in MODE_RGB and the plain pair otherwise, left as one based; a mode
        // change alone resends, since the pair in use may switch.
        if(old == null || state.aoiLeft != oldState.aoiLeft
             || state.aoiWidth != oldState.aoiWidth
             || state.aoiLeftRgb != oldState.aoiLeftRgb
             || state.aoiWidthRgb != oldState.aoiWidthRgb
             || state.acquisitionMode != oldState.acquisitionMode){
             if (state.acquisitionMode == MODE_RGB) {
                  xmt(oonly,true,false,4097,state.aoiLeftRgb+1,2);
                  xmt(oonly,true,false,4107,state.aoiWidthRgb,2);
        	} else {
                  xmt(oonly,true,false,4097,state.aoiLeft+1,2);
                  xmt(oonly,true,false,4107,state.aoiWidth,2);
              }	
        }

        // Colour models only.
        if(  (old == null || state.fvalLines != oldState.fvalLines) && isKc ){
                xmt(oonly,true,false,16897,state.fvalLines,2);
        }

        // Adjustment state is always sent in this group, while saturation and hue follow only when
        // adjustment is enabled.
        if(   (    old == null
                       || state.rgbhue[0] != oldState.rgbhue[0]
                       || state.rgbhue[1] != oldState.rgbhue[1]
                       || state.rgbhue[2] != oldState.rgbhue[2]
                       || state.rgbhue[3] != oldState.rgbhue[3]
                       || state.rgbhue[4] != oldState.rgbhue[4]
                       || state.rgbhue[5] != oldState.rgbhue[5]

                       || state.rgbsat[0] != oldState.rgbsat[0]
                       || state.rgbsat[1] != oldState.rgbsat[1]
                       || state.rgbsat[2] != oldState.rgbsat[2]
                       || state.rgbsat[3] != oldState.rgbsat[3]
                       || state.rgbsat[4] != oldState.rgbsat[4]
                       || state.rgbsat[5] != oldState.rgbsat[5]
                       || state.rgbadjust != oldState.rgbadjust)
             && isKc
           ){
               xmt(oonly,true,false,17409,state.rgbadjust,1);
               if(state.rgbadjust!=0){
                   xmt(oonly,true,false,17414,state.rgbsat[0],1);
                   xmt(oonly,true,false,17424,state.rgbsat[1],1);
                   xmt(oonly,true,false,17434,state.rgbsat[2],1);
                   xmt(oonly,true,false,17444,state.rgbsat[3],1);
                   xmt(oonly,true,false,17454,state.rgbsat[4],1);
                   xmt(oonly,true,false,17464,state.rgbsat[5],1);
                   xmt(oonly,true,false,17419,state.rgbhue[0],1);
                   xmt(oonly,true,false,17429,state.rgbhue[1],1);
                   xmt(oonly,true,false,17439,state.rgbhue[2],1);
                   xmt(oonly,true,false,17449,state.rgbhue[3],1);
                   xmt(oonly,true,false,17459,state.rgbhue[4],1);
                   xmt(oonly,true,false,17469,state.rgbhue[5],1);
               }
        }
    // Sent only on colour models with Use checked, so unchecking Use writes nothing.
    if(    (    old == null || state.gamma != oldState.gamma
               || state.usegamma != oldState.usegamma)
            &&
            (isKc && state.usegamma == 1)){
            // Gamma 1 is sent as gamma off; any other value switches gamma on and writes it, with
            // chk true so the last write waits for the busy bit.
            if (state.gamma == 1. ) {
                xmt(oonly,true,false,16641,0,1);
            } else {
                xmt(oonly,true,false,16641,1,1);
                xmt(oonly,true,true,17153,Float.floatToIntBits((float)state.gamma),4);
            }
    }
       // With per-write checking off, the status is read once here after all writes, and only when
       // talking to the camera.
       if(oonly == null && state.chkErrorOften == 0){
            state.camstatus = queryInt(3073,4);
            state.cmndstatus = queryInt(3121,1);
       }
      // Superclass upload follows this class's writes.
      return super.camUploadState(oonly,state,old);
    }

    /**
     * Sends one register write and, when querying the camera, optionally checks the status
     * and waits for the busy bit to clear.
     */
     void xmt(OutputStream oonly,boolean checkStatus,boolean chk,int waitadr,int data,int len) throws SerialControlException{
         // Reads the options from this control's own state, not from any state passed to the
         // caller.
         BaslerLSprintState state = (BaslerLSprintState)this.state;
        xmt(oonly,waitadr,data,len);
        // Checks only when talking to the camera with checkStatus set; chk forces the status read
        // and busy wait even with both options off.
        if(oonly == null && checkStatus && (state.chkErrorOften != 0 || state.waitDoneForAll != 0 || chk)){
            state.camstatus = queryInt(3073,4);
            // Status bit mask 2 is the busy bit shown by on_status01; the wait happens only when
            // waiting is wanted and the camera reports busy.
            if ( (state.waitDoneForAll != 0 || chk) && (state.camstatus & 2) != 0){
                int oldstate = 0;
                try{

                    if (pan_status != null) {
                        oldstate = pan_status.getState();
                        pan_status.setState(pan_status.WAITING);
                    }
                    // Polls every 100 ms until busy clears; the limit is the larger of timeout ×
                    // 10 and 5000 ms, past which code -18 is thrown.
                    long starttime = System.currentTimeMillis();
                    while(true){
                        // The loop has no other exit apart from busy clearing or an exception from
                        // queryInt.
                        if (starttime + Math.max(state.timeout*10,5000) < System.currentTimeMillis())
                            throw new SerialControlException(-18,
                                errorMessage(SerialControlException.mesgBusyResponse,Integer.toString(3073)));
                        state.camstatus = queryInt(3073,4);
                        if ((state.camstatus & 2) == 0)
                            break;
                        rs232.sleep(100);
                    }
                }  finally {
                    // Status panel goes back to its earlier state in every case, including the
                    // timeout.
                    if (pan_status != null)
                            pan_status.setState(oldstate);
                }
        
            }
            // A nonzero status posts one error, then stays quiet until a zero status sets
            // reportChkErrorOften again.
            if(state.camstatus != 0L){
                // Reads the word at the written address rounded down to a multiple of 32, e.g.
                // 3585 → 3584, masked to an unsigned 32-bit value for the message.
                long PS = queryInt(waitadr&~0x1f,4) & 0xffffffffL;
                // The message gives status, address, data, length and that word, with address,
                // data and word in hex.
                if(reportChkErrorOften){
                   MuiSystem.theErrorLog.postError(this,
                      new Frase(mesgCameraTitle+xTcs+" Status="+state.camstatus
                                   +" Adrs="+Integer.toString(waitadr,16)
                                   +" Data="+Integer.toString(data,16)
                                   +" Len="+Integer.toString(len,10)
                                   +" PS="+Long.toString(PS,16)
                                  ));
                    reportChkErrorOften = false;
                }
             } 
            else
                reportChkErrorOften = true;
        }
    }

    /**
     * Returns the lowest of several line-rate bounds in lines per second; with use_exposure true
     * the exposure time is one of them. setMuiConstraints calls it with false to derive the
     * minimum period.
     */
    double infoMaxLineRate(CameraState sta,boolean use_exposure){
        BaslerLSprintState state = (BaslerLSprintState)sta;
        double tmp = 0;

        // Exposure plus a fixed overhead, 1.2 µs or 1.3 µs on colour models; exposure 0.1 ms gives
        // 1 / 0.0001012 ≈ 9881.
        double expose = 1/((state.exposure/1000) + 1.2/1000000);
        if (isL2048_39kc || isL4096_39kc || isL4096_70kc || isL2048_70kc)
            expose = 1/((state.exposure/1000) + 1.3/1000000);

        // Width of the active AOI pair.
        int width = state.aoiWidth;
        if (state.acquisitionMode == MODE_RGB)
            width = state.aoiWidthRgb;
        // On 4096 models the width is the larger part of the AOI on either side of column 2048,
        // e.g. left 1000 and width 500 give max(1048, 0) = 1048.
        if (isL4096_20km || isL4096_39km || isL4096_70km || isL4096_70kc 
            || isL4096_140km ) {
             int left = state.aoiLeft;
             int width1 = state.aoiWidth;
            if (state.acquisitionMode == MODE_RGB) {
                left = state.aoiLeftRgb;
                width1 = state.aoiWidthRgb;
            }
            width = Math.max(Math.max(0,2048 - left),Math.max(0,left + width1 - 2048));
        }

        // Monochrome uses the acquisition group as a line multiplier; width 2048 in group 0x100
        // gives 160,000,000 / 2272 ≈ 70423.
        double serialspeed = (double)(20000000*8*(state.acquisitionMode >> 8))/(width + 224);
        // Colour models use 1 for RGB and 2 for the raw modes.
        if (isKc)
            serialspeed = (double)(20000000*8*(state.acquisitionMode == MODE_RGB ? 1 : 2))/(width + 224);

        // Pixel capacity per model; a model with no matching flag keeps 0 and so makes this bound
        // 0.
        int capacity = 0;
        if (isL4096_20km) capacity = 10000000*8;
        if (isL4096_39km) capacity = 20000000*8;
        if (isL4096_70km) capacity = 40000000*8;
        if (isL4096_140km) capacity =80000000*8;
        if (isL2048_39km) capacity = 10000000*8;
        if (isL2048_70km) capacity = 20000000*8;
        if (isL2048_140km)capacity = 40000000*8;
        if (isL2048_39kc) capacity = 10000000*8;
        if (isL2048_70kc) capacity = 18125000*8;
        if (isL2048_70kc) capacity = 40000000*8;
        if (isL4096_39kc) capacity = 20000000*8;
        if (isL4096_70kc) capacity = 36250000*8;
        if (isL4096_70kc) capacity = 80000000*8;

        // With capacity 80,000,000 and width 2048 without stamp, 80,000,000 / 2048 = 39062.5; the
        // stamp adds 16 pixels.
        double readOutAdj = (double)capacity/(state.aoiWidth + (state.stamp == 0 ? 0 : 16));
        tmp = (double)(state.outputMode >> 8);
        int bits = state.outputMode & 0xf;
        
        // Channels × clock over per-line overhead: 40 MHz with 2 channels and width 2048 gives
        // 800,000,000 / 2072 ≈ 386100.
        double clockSpeed = (state.clkSpeed
                        *1000000*10*tmp)/(12*tmp + state.aoiWidth + (state.stamp == 0 ? 0 : 16));
        // Colour models use a per-channel overhead of 16 at 40 MHz and 24 at 80 MHz, e.g. 80 MHz,
        // 2 channels, width 2048 gives 1,600,000,000 / 2096 ≈ 763359.
        if (isKc)
            clockSpeed = (state.clkSpeed
                        *1000000*10*tmp)/( (double)(state.clkSpeed == 40 ? 12 + 4 : 12 + 6*2)*tmp
                        + state.aoiWidth + (state.stamp == 0 ? 0 : 16));

        // In the monochrome examples above the readout bound of 39062.5 is the smallest, so the
        // minimum period becomes 0.0256 ms.
        double lowest = Math.min(serialspeed,Math.min(readOutAdj,clockSpeed));
        if(use_exposure)  lowest = Math.min(lowest,expose);
 
        // Enhanced raw on the 70kc models with an exposure mode whose low byte is 'x' is also
        // capped at 137000.
        if ( isKc && (isL2048_70kc || isL4096_70kc) && (state.acquisitionMode == MODE_ENHANCEDRAW)  
           && (state.expMode & 0xff) == 'x'){
            lowest = Math.min(lowest,137000);
        }
        return lowest;
     }

    /**
     * Routes widget events: a card change only refreshes enables and the exposure flip; other
     * sources are copied into the state and passed on through muiAction1.
     */
    public void muiAction(Object source, Object dox, Object muichg) {
        // A card change edits nothing, so it skips the input path and leaves omui unchanged.
        if(source == card){
            setMuiDisable(state);
            return;
        }
        // Only MuiInput sources carry a value to copy.
        if(source instanceof MuiInput)
            getMuiInput(source);
        super.muiAction1(source, dox);
        // Set after muiAction1, so during that call omui still holds the previous source, which
        // setStateConstraints passes on as the second priority.
        omui = source;
    }

    /**
     * Last source handled by muiAction, read by setStateConstraints.
     */
    Object omui = null;
    /**
     * Colour acquisition codes 0x310, 0x316 and 0x319; their low bytes 16, 22 and 25 are what the
     * camera stores.
     */
    static final int MODE_RGB = 784;
    static final int MODE_RAW = 790;
    static final int MODE_ENHANCEDRAW = 793;
}
