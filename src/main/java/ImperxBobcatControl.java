/*
 * Serial-port control panel for three camera families, told apart by substrings of the model name.
 * The constructor sets model and capability flags, fixes sensor sizes in the shared
 * ImperxBobcatState, binds one input widget per setting to that state and arranges the widgets in
 * nested cards. An edit goes through muiAction into getMuiInput; setStateConstraints and
 * setMuiConstraints then repair conflicting combinations, and setMuiDisable greys out what does
 * not apply. camUploadState writes only the settings that changed since the last upload, using the
 * routine for the model's family, and keeps the value each register write leaves in effect;
 * camDownloadState and camDownloadID read registers back. All register traffic goes through send1
 * ('W', address, value) and query1 ('R', address), with send, sendAndQuery and query adding
 * retries and NACK handling; uploadPages streams lookup tables in pages of 64 words.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  Control panel for cameras of the Imperx Bobcat, Tiger and Cheetah series.
 *
 * <p> Title: ImperxBobcatControl </p>
 *
 * <p> Description: CameraControl interface to Imperx Bobcat series </p>
 *
 * <p> Enables or disables each RS-232 camera control from the current ImperxBobcatState, the camera's
 * capability flags and whether the channel is open.
 *
 * <p> Camera control for the Imperx Bobcat over RS-232. It holds one input widget per camera setting,
 * and getMuiInput copies their current values into an ImperxBobcatState.
 *
 * <p> Camera panel for this model over RS-232. setMuiInput pushes every field of ImperxBobcatState
 * into its matching input widget. camStatus polls live status registers into that state.
 *
 * <p> Each list or numeric input supplies the label passed with its register in sendAndQuery; the
 * flags below decide which registers are written at all.
 *
 * <p> Reads the camera's settings over the serial link into an ImperxBobcatState. The model flags
 * select which register map and which optional registers are used.
 */

class ImperxBobcatControl extends CameraControlRS232 {

    //////////////////////////////////////////////////////////////////////

    String options;
    /**
     * Model name given to the constructor. The model and family flags below come only from indexOf
     * tests for codes inside it, and a trailing "C" marks a colour model, so text before or after
     * a code does not stop it matching.
     */
    String cameraModel;

    //////////////////////////////////////////////////////////////////////

    MuiCard card;
    /**
     * Second-level card stacks for gain and exposure, timing, data and miscellaneous settings.
     * Each is added as one page of the top-level card, and showAndTell moves straight to
     * cardgain's "Gain" page once the port is open.
     */
    MuiCard cardgain;
    MuiCard cardtiming;
    MuiCard carddata;
    MuiCard cardmisc;

    //////////////////////////////////////////////////////////////////////

    MuiFlip flp_panexp;

    //////////////////////////////////////////////////////////////////////

    /**
     * The prefix gives the widget type: lst_ is a list input, ni_ a numeric input, on_ an on/off
     * input and gon_ a MuiGOnInput.
     */
    //info panel
    MuiTextInput txt_firmwareRev;		// text input retrieved from camera
    /**
     * Identification fields filled by camDownloadID and copied in by setMuiInput. setMuiDisable
     * always passes false as the first setActive argument for them, so the user can never edit
     * them; only the second argument follows the channel state.
     */
    MuiTextInput txt_firmwareBuild;
    MuiTextInput txt_assPart;
    MuiTextInput txt_camSerial;
    MuiTextInput txt_ccdSerial;
    MuiTextInput txt_manuDate;
    MuiTextInput txt_camType;

    //////////////////////////////////////////////////////////////////////

    //info panel
    MuiNumInput ni_temp;
    /**
     * Limits reported by the camera. camDownloadID zeroes all of them first; isBobcat models then
     * read every one, while isTiger and isCheetah models read only the frame sizes and
     * minFramePeriod, so minLinePeriod, minExposure and maxExposure stay 0 for them.
     */
    MuiNumInput ni_minWidth;
    MuiNumInput ni_maxWidth;
    MuiNumInput ni_minHeight;
    MuiNumInput ni_maxHeight;
    MuiNumInput ni_minFramePeriod;
    MuiNumInput ni_minLinePeriod;
    MuiNumInput ni_minExposure;
    MuiNumInput ni_maxExposure;

    //////////////////////////////////////////////////////////////////////

    //config panel stuff
    /**
     * Choice for source of test pattern.
     */
    MuiListInput lst_testPattern;
    /**
     * Choice for bit depth of output signal.
     */
    MuiListInput lst_bitDepth;
    /**
     * Tap count of 1, 2 or 4. The items offered come from has1Tap, has2Tap and has4Tap, and for
     * isTiger and isCheetah models setStateConstraints overwrites the value from the Camera Link
     * mode and bit depth.
     */
    MuiListInput lst_tapMode;
    /**
     * Choice for Camera Link output mode.
     */
    MuiListInput lst_clMode;
    /**
     * Choice for nominal bit depth of output signal.
     */
    MuiListInput lst_adBits;
    /**
     * Output data layout stored as an IntX.CC pair of tap count and letter. Models with has4Tap
     * are offered only the 2-tap and 4-tap interleaved formats, and setStateConstraints forces any
     * other value back to 2-tap interleaved.
     */
    MuiListInput lst_dataFormat;
    /**
     * Choice for bit shift.
     */
    MuiListInput lst_bitShift;
    /**
     * Choice for negative image.
     */
    MuiListInput lst_negative;
    /**
     * Polarity lists store the characters '-' and '+' themselves. Uploads send 1 for '+' and 0
     * otherwise, and both uploads and downloads turn a read-back of 1 into '+' and anything else
     * into '-'.
     */
    MuiListInput lst_cc1Polarity;
    /**
     * Mapping lists store the camera's code directly. Upload and download routines pass the value
     * through without translation, and only while the matching Use switch is on.
     */
    MuiListInput lst_cc1Mapping;
    MuiListInput lst_cc2Polarity;
    MuiListInput lst_cc2Mapping;
    MuiListInput lst_in1Polarity;
    MuiListInput lst_in1Mapping;
    MuiListInput lst_in2Polarity;
    MuiListInput lst_in2Mapping;
    /**
     * Choice for polarity of signal on photocoupled input 1.
     */
    MuiListInput lst_out1Polarity;
    /**
     * Choice for mapping of signal of photocoupled input 1.
     */
    MuiListInput lst_out1Mapping;
    /**
     * Choice for polarity of signal on photocoupled input 2.
     */
    MuiListInput lst_out2Polarity;
    /**
     * Choice for mapping of signal of photocoupled input 2.
     */
    MuiListInput lst_out2Mapping;
    /**
     * CLSP polarity and mapping are laid out and uploaded only for isBobcat models, where they use
     * registers 0x5A0 and 0x5A4.
     */
    MuiListInput lst_clspPolarity;
    MuiListInput lst_clspMapping;
    /**
     * Choice for source of signal on strobe output 1.
     */
    MuiListInput lst_strobe1Select;
    /**
     * Choice for source of signal on strobe output 2.
     */
    MuiListInput lst_strobe2Select;
    /**
     * Numeric input for timing of strobe output 1.
     */
    MuiNumInput ni_strobe1Position;
    /**
     * Numeric input for timing of strobe output 2.
     */
    MuiNumInput ni_strobe2Position;
    /**
     * Numeric input for duration of strobe outputs.
     */
    MuiNumInput ni_strobeDuration;
    /**
     * Numeric input for duration of strobe output 2.
     */
    MuiNumInput ni_strobe2Duration;
    /**
     * Scan-mode letter: 'n' normal, 'p' center partial, 's' subsampled. Only the modes allowed by
     * the model's hasCenterPartial and hasSubsample flags are listed, and the upload sends 0 for
     * 'n' and 1 for either other mode.
     */
    MuiListInput lst_scanMode;
    /**
     * Choice for binning factor.
     */
    MuiListInput lst_binning;
    /**
     * Composite input for independent activation of binning in vertical and horizontal direction.
     * Holds the two bin-mode flags, bit 0 for vertical and bit 8 for horizontal, in state.binMode.
     */
    MuiGOnInput gon_binMode;
    /**
     * Frame valid setting, 'a' for active lines or 'v' for visible lines. On isBobcat models it
     * also chooses ACTMAXHEIGHT or VISMAXHEIGHT as the height limit in setStateConstraints.
     */
    MuiListInput lst_fval;
    /**
     * Line valid setting, 'a' or 'v'. It chooses between ACTMAXWIDTH and VISMAXWIDTH as the width
     * limit on isBobcat models, the same way lst_fval does for height.
     */
    MuiListInput lst_lval;
    //exposure panel stuff
    /**
     * Control parameter determines exposure control scheme.
     */
    MuiListInput lst_expControl;
    /**
     * Choice for activation of exposure times longer than frame time.
     */
    MuiListInput lst_expLong;
    /**
     * Numeric input for exposure time.
     */
    MuiNumInput ni_exposure;
    /**
     * Camera speed as 'n' or 'f'. Uploads send 0 for 'n' and 1 otherwise, and setStateConstraints
     * forces 'n' on four-tap isBobcat models whenever the 2-tap interleaved format is selected.
     */
    MuiListInput lst_speed;
    //trigger panel stuff
    /**
     * Control parameter determines input of trigger signal.
     */
    MuiListInput lst_trigInput;
    /**
     * Control parameter determines active edge of trigger signal.
     */
    MuiListInput lst_trigEdge;
    /**
     * Debounce codes for isBobcat models. The code values do not follow the order of the listed
     * times (0.1 msec is 0x01, 0.01 msec is 0x04), so they go to register 0x510 exactly as stored.
     */
    MuiListInput lst_trigBounce;
    /**
     * Control parameter determines whether the image can be exposed duing the video readout of the previous frame.
     */
    MuiListInput lst_trigOverlap;
    /**
     * Numeric input for trigger debounce time.
     * A numeric debounce used by Tiger in place of lst_trigBounce.
     */
    MuiNumInput ni_trigBounce;
    /**
     * Numeric input for sized of trigger deglitching window.
     */
    MuiNumInput ni_trigGlitch;
    /**
     * Choice for trigger mode.
     */
    MuiListInput lst_trigMode;
    /**
     * Choice for activation of the trigger strobe.
     */
    MuiListInput lst_trigStrobeEnable;
    /**
     * Numeric input for number of frames acquired in a sequence.
     */
    MuiNumInput ni_trigFrames;
    /**
     * Trigger accumulation count. Only the isBobcat upload and download routines use it, through
     * register 0x520; the panel does not lay it out.
     */
    MuiNumInput ni_trigPulses;
    /**
     * Numeric input for delay between trigger event and exposure start.
     */
    MuiNumInput ni_trigExpDelay;
    /**
     * Numeric input for delay between trigger event and strobe impulse.
     */
    MuiNumInput ni_trigStrobeDelay;
    /**
     * Auto-iris setting whose item value 0 carries the Enabled label. It is written to or read
     * from register 0x14C only while useAutoIris is on.
     */
    MuiListInput lst_autoIris;
    /**
     * Digital gain factor. The isBobcat routines encode (gain − 1) in tenths, the isTiger routines
     * encode the gain in thousandths, so each upload converts on the way out and again on the
     * read-back.
     */
    MuiNumInput ni_digitalGain;
    /**
     * Digital offset from −511 to 511. Both upload routines add 511 before sending and subtract it
     * from the read-back, so the register holds 0 to 1022.
     */
    MuiNumInput ni_digitalOffset;
    //digital offset stuff
    /**
     * Numeric input for video black level offset.
     */
    MuiNumInput ni_blackLevel;
    /**
     * Select black level correction mode.
     */
    MuiOnInput on_blackMode;
    //analog gain stuff
    MuiListInput lst_preampGain1;
    /**
     * Pre-amplifier gain codes 0 to 3 for each channel. Channel 2 reaches the camera only with two
     * or four taps, channels 3 and 4 only with four, and all four are written only while AGC is
     * off.
     */
    MuiListInput lst_preampGain2;
    MuiListInput lst_preampGain3;
    MuiListInput lst_preampGain4;
    //analog offset stuff
    MuiNumInput ni_analogOffset0;
    /**
     * Per-channel analog offsets stored in state.analogOffset[1..3]. The channels a model lacks
     * are filled with channel 1's value on download.
     */
    MuiNumInput ni_analogOffset1;
    MuiNumInput ni_analogOffset2;
    MuiNumInput ni_analogOffset3;
    /**
     * Single offset input that setStateConstraints ties to the four channel offsets through
     * IntX.setGangValuesAsMin. Its true or false final argument records whether the gang input
     * itself was the source of the change.
     */
    MuiNumInput ni_analogOffsetGang;
    //analog gain stuff
    /**
     * Numeric input for analog gain.
     */
    MuiNumInput ni_analogGain0;
    /**
     * Channel gains 2 to 4 stored in state.analogGain. The gang input beside them is linked
     * through DoubleX.setGangValuesAsMin in the same way as the offsets.
     */
    MuiNumInput ni_analogGain1;
    MuiNumInput ni_analogGain2;
    MuiNumInput ni_analogGain3;
    MuiNumInput ni_analogGainGang;
    /**
     * Black level correction switch, written to register 0x114 by the isBobcat routine and to 276
     * (0x114) by the isTiger routine.
     */
    MuiListInput lst_enableBLC;
    //wb balance stuff
    MuiListInput lst_tapBalance;
    /**
     * Choice for active white balance mode.
     */
    MuiListInput lst_wbBalance;
    /**
     * White ballance red gain
     */
    MuiNumInput ni_wbRed;
    /**
     * White ballance green gain
     */
    MuiNumInput ni_wbGrn;
    /**
     * White ballance blue gain
     */
    MuiNumInput ni_wbBlu;
    /**
     * Choice for activation of automatic exposure control (AEC).
     */
    MuiListInput lst_aec;
    //ctrl loop stuff
    /**
     * Choice for activation of agc algorithm.
     */
    MuiListInput lst_agc;
    /**
     * Second widget bound to state.aec, shown as a switch in the exposure strip for isCheetah
     * models. getMuiInput decides whether the list or this switch supplies the value, depending on
     * which input changed.
     */
    MuiOnInput on_aec;
    /**
     * Switch twin of lst_agc, bound to the same state.agc and placed next to the gain input for
     * isCheetah models.
     */
    MuiOnInput on_agc;
    /**
     * AEC loop speed codes 0 to 3. Only isBobcat models lay it out and upload it, through register
     * 0x174.
     */
    MuiListInput lst_aecSpeed;
    /**
     * Choice for AGC speed.
     */
    MuiListInput lst_agcSpeed;
    /**
     * Numeric input for AGC gain maxmimum.
     */
    MuiNumInput ni_agcMaxGain;
    /**
     * Numeric input for AGC gain minimum..
     */
    MuiNumInput ni_agcMinGain;
    /**
     * Numeric input for AEC exposure maximum.
     */
    MuiNumInput ni_aecMaxExp;
    /**
     * Numeric input for AEC exposure minimum.
     */
    MuiNumInput ni_aecMinExp;
    /**
     * Numeric input for controlled average luminance.
     */
    MuiNumInput ni_axcLumi;
    /**
     * Choice for source used for controlled luminance measurement.
     */
    MuiListInput lst_axcLumiType;
    /**
     * Constant frame rate switch. isCheetah models fold it into the AOI register 0x0010 as 1 +
     * framerateCtrl; the other families write it to register 0x200.
     */
    MuiListInput lst_framerateCtrl;
    //AOI stuff
    /**
     * Numeric input for image top.
     */
    MuiNumInput ni_aoiTop;
    /**
     * Numeric input for image width.
     */
    MuiNumInput ni_aoiWidth;
    /**
     * Numeric input for image left.
     */
    MuiNumInput ni_aoiLeft;
    /**
     * Numeric input for image height.
     */
    MuiNumInput ni_aoiHeight;
    //enhance panel
    MuiListInput lst_enhance;
    /**
     * Enhancement thresholds from 0 to 4097. They are uploaded to 0x404 to 0x410 only while
     * enhancement is non-zero, and only on monochrome isBobcat models.
     */
    MuiNumInput ni_enhanceX1;
    MuiNumInput ni_enhanceX2;
    MuiNumInput ni_enhanceY1;
    MuiNumInput ni_enhanceY2;
    /**
     * Choice for look-up table parameters.
     */
    MuiListInput lst_lutN;
    /**
     * Choice for activation of image clipping.
     */
    MuiListInput lst_enableAOI;
    /**
     * LUT on/off. isTiger and isCheetah models combine it with lutN in one register, where 0 means
     * off and n + 1 selects LUT n.
     */
    MuiListInput lst_enableLUT;
    /**
     * Defective pixel correction switch, laid out and uploaded (register 0x120) only for isBobcat
     * models.
     */
    MuiListInput lst_enableDPC;
    /**
     * Choice for activation of hot pixel correction.
     */
    MuiListInput lst_enableHPC;
    /**
     * Choice for activation of flat field correction.
     */
    MuiListInput lst_enableFFC;
    /**
     * Vertical smear correction switch. It is placed on the panel and uploaded (register 400,
     * 0x190) only for isTiger models.
     */
    MuiListInput lst_enableVSC;
    /**
     * Boot source the camera reports, read from 0x6000 on isBobcat models and from 0x5000 on the
     * others. It is display only.
     */
    MuiListInput lst_bootFrom;
    /**
     * Boot source chosen by the user. Pressing btn_camCommand[1] writes it to the boot register
     * and then reads bootFrom back.
     */
    MuiListInput lst_bootSet;
    /**
     * Numeric Input for timing setting of framerate control mode.
     */
    MuiNumInput ni_frameTime;
    /**
     * Line time in pixels from 0 to 8191, written to 0x554 only while on_lineTimeCtrl is on.
     */
    MuiNumInput ni_lineTime;
    /**
     * Numeric Input for hot pixel correction threshold.
     */
    MuiNumInput ni_hpcThreshold;
    /**
     * On input for activation of framerate control.
     */
    MuiOnInput on_frameTimeCtrl;
    /**
     * Enables ni_lineTime. It is written to 0x54C before the line time itself, so a camera that
     * refuses the switch also receives no line time.
     */
    MuiOnInput on_lineTimeCtrl;
    /**
     * Choice for mirror setting.
     */
    MuiListInput lst_mirror;
    /**
     * Gamma used by camCommand codes 2 and 3 to build a 4096-entry table, limited to 0.01 to 100.
     */
    MuiNumInput ni_lutloadgamma;
    /**
     * Expression in c used by camCommand codes 4 and 5. It is evaluated once per table index 0 to
     * 4095.
     */
    MuiTextInput txt_lutloadexp;
    /**
     * Use switches. While one is off, its register is neither written nor read and its list is
     * greyed; camDownloadID clears a switch whenever the query of its register fails.
     */
    MuiOnInput on_useClspPolarity;
    MuiOnInput on_useClspMapping;
    MuiOnInput on_useFval;
    MuiOnInput on_useLval;
    MuiOnInput on_useAutoIris;
    MuiOnInput on_useCc1Polarity;
    MuiOnInput on_useCc1Mapping;
    MuiOnInput on_useCc2Polarity;
    MuiOnInput on_useCc2Mapping;
    MuiOnInput on_useIn1Polarity;
    MuiOnInput on_useIn1Mapping;
    MuiOnInput on_useIn2Polarity;
    MuiOnInput on_useIn2Mapping;
    MuiOnInput on_useOut1Polarity;
    MuiOnInput on_useOut1Mapping;
    MuiOnInput on_useOut2Polarity;
    MuiOnInput on_useOut2Mapping;
    /**
     * Strobe Use switches gate the strobe select, position and duration registers in every
     * family's upload and download, and in the shared part of camUploadState.
     */
    MuiOnInput on_useStrobe1Select;
    MuiOnInput on_useStrobe2Select;
    MuiOnInput on_useStrobe1Position;
    MuiOnInput on_useStrobe2Position;
    MuiOnInput on_useStrobeDuration;
    MuiOnInput on_useStrobe2Duration;

    //////////////////////////////////////////////////////////////////////

    boolean isB3340 = false;
    /**
     * One flag per recognised model code. Only the constructor sets them, and only when the code
     * appears in cameraModel.
     */
    boolean isB3440 = false;
    boolean isB2740 = false;
    boolean isB0610 = false;
    boolean isB0620 = false;
    boolean isB1020 = false;
    boolean isB1040 = false;
    boolean isB1310 = false;
    boolean isB1320 = false;
    boolean isB1410 = false;
    boolean isB1411 = false;
    boolean isB1610 = false;
    boolean isB1620 = false;
    boolean isB1621 = false;
    boolean isB1920 = false;
    boolean isB1921 = false;
    boolean isB2020 = false;
    boolean isB2041 = false;
    boolean isB2320 = false;
    boolean isB2340 = false;
    boolean isB2520 = false;
    boolean isB2720 = false;
    boolean isB3320 = false;
    boolean isB4020 = false;
    boolean isB4820 = false;
    boolean isB4821 = false;
    boolean isB4841 = false;
    boolean isB6620 = false;
    boolean isB6640 = false;
    boolean isC4120 = false;
    boolean isC4180 = false;
    boolean isC4220 = false;
    boolean isT2040 = false;
    boolean isT8810 = false;
    /**
     * Family flags. Each model block sets one of them, and nearly every branch in this class picks
     * registers, items and layout by family. If no code matches, all stay false and only the
     * shared parts of upload and download run.
     */
    boolean isBobcat = false;
    boolean isTiger = false;
    boolean isCheetah = false;
    /**
     * isColor is set when the model name ends in "C", and isMono otherwise; exactly one of the two
     * is true after construction.
     */
    boolean isColor = false;
    boolean isMono = false;
    /**
     * Tap capabilities. For isBobcat models they come from the model tables in the constructor,
     * isTiger blocks set has4Tap directly, and isCheetah models set none of them.
     */
    boolean has1Tap = false;
    boolean has2Tap = false;
    boolean has4Tap = false;
    /**
     * Scan-mode capabilities. The partial modes fix maxAoiWidth at 224 or 228, and subsampling
     * forces a 4×4 step on AOI sizes in setStateConstraints and in the AOI uploads.
     */
    boolean hasCenterPartial228 = false;
    boolean hasCenterPartial224 = false;
    boolean hasSubsample2Of8 = false;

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
        super(parent, state, portName, parms, 14525, "", control);

        // The model string is only searched with indexOf and endsWith, so a null model would throw
        // at the first test below.
        this.cameraModel = cameraModel;
        this.options = options;

        // Each block matches one code anywhere in the name and fixes the visible (VIS) and active
        // (ACT) sensor sizes, for B0610 648×488 and 640×480. The blocks are separate ifs, so for a
        // name containing two codes the later block's sizes stand.
        if ( cameraModel.indexOf("B0610") >= 0 ) {
            isBobcat = isB0610 = true;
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
            // Only this model raises the retry count that send, sendAndQuery and query read from
            // state.retries, allowing up to four attempts per register access.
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

        // isTiger blocks use the same value for visible and active size, set a MAXEXPOSURE that
        // bounds ni_exposure while long exposure is off, set sensor 0 and mark the model as
        // four-tap.
        if ( cameraModel.indexOf("T2040") >= 0 ) {
            isTiger = isT2040 = true;
            state.VISMAXWIDTH  = 2072; state.VISMAXHEIGHT  = 2072;
            state.ACTMAXWIDTH  = 2072; state.ACTMAXHEIGHT  = 2072;
            // The same MAXEXPOSURE is checked again in setMuiConstraints whenever lst_expLong
            // changes.
            state.MAXEXPOSURE  = 33.;
            state.sensor = 0;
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
            state.MAXEXPOSURE  = 76.92307692307692;
            // 112 is the char code of 'p', the "Internal Programmed" item of lst_expControl, so
            // isCheetah models start with programmed exposure.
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
        // These three blocks set only sizes and flags; the tap tables below give B3440 and B2740
        // four taps and B2720 two.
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

        // The working limits start at the active size. For isBobcat models setStateConstraints
        // switches to the visible size when lval or fval is 'v'.
        state.MAXWIDTH  = state.ACTMAXWIDTH;
        state.MAXHEIGHT = state.ACTMAXHEIGHT;

        if (isBobcat) {
        // Single-tap models. B3340, B4841, B6640, B2041, B2340, B1040, B3440, B2740, B2520, B2720
        // and B4020 are not listed and offer no "Single Tap" item.
        if (isB0610  |  isB0620 | isB1410 | isB1610 | isB1620 | isB1920
         |  isB2020 |  isB4820
         |  isB1020 | isB1310 | isB1320 | isB1411 | isB1621
         |  isB1921 | isB2320 | isB3320 | isB4821 | isB6620) {
            has1Tap = true;
        }
        // Dual-tap models. The table overlaps the single-tap table, so most models offer both
        // items in lst_tapMode.
        if (isB0620  |  isB1620 | isB1920 | isB2520 | isB2020 | isB4020
         |  isB4820
         |  isB1020 | isB1310 | isB1320 | isB1411 | isB1621
         |  isB1921 | isB2320 | isB3320 | isB4821 | isB6620 | isB2720) {
            has2Tap = true;
        }
        // Four-tap models. They get the four-tap data formats, the extra preamp, gain and offset
        // channels, and the separate Offset card.
        if (isB3340 | isB4841 | isB6640 | isB2041 | isB2340 | isB1040
         | isB3440 | isB2740 ) {
            has4Tap = true;
        }

        // B0610 allows the 228-wide and B0620 the 224-wide center partial scan;
        // setStateConstraints takes maxAoiWidth from these flags in mode 'p'.
        if (isB0610) {
            hasCenterPartial228 = true;
        }
        if (isB0620) {
            hasCenterPartial224 = true;
        }
        // Models that allow the subsampled scan mode 's'.
        if (isB1410 | isB1610 | isB2520 | isB1320 | isB1411) {
            hasSubsample2Of8 = true;
        }
        if (isB2720) {
            hasSubsample2Of8 = true;
        }
        }

        // A name ending in "C" is a colour model. Binning starts at 0x0101, the 1×1 value that the
        // binning list shows as "Disabled", and setMuiDisable keeps that list inactive on colour
        // models.
        if (cameraModel.endsWith("C")) {
            isColor = true;
            state.binning = 0x0101;
        } else {
            isMono = true;
        }

        // Serial settings are set here whatever the caller passed: 115200 baud, 8 data bits, flow
        // 0, and the stored codes 110 and 10 for parity and stop bits. pck_rs232parm is refreshed
        // so the port panel shows them.
        parms.baud = 115200;
        parms.bits = 8;
        parms.parity = 110;
        parms.stopbits = 10;
        parms.flow = 0;
        pck_rs232parm.setParms(parms);  //update serial interface

        //////////////////////////////////////////////////////////////////

        MoiFrases frases = new MoiFrases(getClass());
        // Most widgets share one of these tip texts: identification, status or adjustment, each
        // followed by the same pointer to the manual.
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

        // Temperature shown with one decimal. btn_camStatus[0] refreshes it by calling camStatus
        // with index 0.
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
        // Exposure and frame-time limits use the same time format as the editable exposure inputs,
        // so the limits read in the same units.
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
        ni_minLinePeriod = new MuiNumInput(this, frases, "Min. Line Time",
            null, new RefIntVar(state.minLinePeriod), null,
            new MoiStrLong(10), null,
            MuiStyle.intWidth, false, 3);
        // Line period is shown in pixels, unlike the time fields next to it.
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
        // Gain preset, laid out only for isBobcat models, where camPreset code 1 writes register
        // 0x606C.
        btn_camPresets[1] = new CameraControlPanel.CamPresetsButton(1, this, frases,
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

        // Bound to a constant RefIntVar(0) rather than to a state field. harvestCameraSettings
        // passes it as the extra component to every snapSettings call.
        on_saveEepromEnable = new MuiOnInput(this, new RefIntVar(0), -1, 1,
            frases, "Unlock Saves", true, true, 48);
        on_saveEepromEnable.setTip(frases,
            "A write-protect for the Save User Page buttons, " +
            "preventing unintentional modification of previously saved settings.");

        // Software reset button; camReset(true) uses its label when writing register 0x601C.
        btn_reset = new MuiButton(this, frases, "Software Reset",
            MuiStyle.intWidth, 64);
        btn_reset.setTip(frases, tipAdjust + "  " + tipSee);

        //////////////////////////////////////////////////////////////////

        lst_testPattern = new MuiListInput(this, new RefIntVar(state.testPattern),
            frases, "Test Pattern", MuiStyle.intWidth, true, 0);
        // The two families share codes 0x00 to 0x08 under different names, and isTiger and
        // isCheetah models add 0x09. The value goes to the camera unchanged.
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
        lst_testPattern.fixVar();
        lst_testPattern.setTip(frases, tipAdjust + "  " + tipSee);

        // 14 bit is offered only to isBobcat models, and setStateConstraints then lets it stand
        // only with single-tap output on models without four taps.
        lst_bitDepth = new MuiListInput(this, new RefIntVar(state.bitDepth),
            frases, "Bit Depth", MuiStyle.intWidth, true, 0);
        lst_bitDepth.addItem(frases, "8 Bit", 8);
        lst_bitDepth.addItem(frases, "10 Bit", 10);
        lst_bitDepth.addItem(frases, "12 Bit", 12);
        if (isBobcat) {
            lst_bitDepth.addItem(frases, "14 Bit", 14);
        }
        lst_bitDepth.fixVar();
        lst_bitDepth.setTip(frases, tipAdjust + "  " + tipSee);

        // Only the tap counts the model supports are listed, so setStateConstraints can use
        // lst_tapMode.hasItem(1) to test for single-tap support.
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

        // Four-tap models list only the 2-tap and 4-tap interleaved formats; the others list
        // single, 2-tap interleaved, 2-tap sequential and 3-tap formats, which the isBobcat upload
        // maps to indexes 0 to 3.
        lst_dataFormat = new MuiListInput(this, new RefIntVar(state.dataFormat),
            frases, "Data Format", MuiStyle.intWidth, true, 0);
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

        // Left shifts use codes 1 to 7 and right shifts 9 to 15, so 8 is added for the right
        // direction: "2 Bits Right" is 8 + 2 = 10.
        lst_bitShift = new MuiListInput(this, new RefIntVar(state.bitShift),
            frases, "Bit Shift", MuiStyle.intWidth, true, 0);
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

        // Negative image on/off, sent as 0 or 1 to 0x188 by the isBobcat routine, to 392 by the
        // isTiger routine and to 0x0128 by the isCheetah routine.
        lst_negative = new MuiListInput(this, new RefIntVar(state.negative),
            frases, "Negative Image", MuiStyle.intWidth, true, 0);
        lst_negative.addItem(frases, "Disabled", 0);
        lst_negative.addItem(frases, "Enabled", 1);
        lst_negative.fixVar();
        lst_negative.setTip(frases, tipAdjust + "  " + tipSee);

        // Polarity items store '-' and '+' as their values; the upload routines translate them to
        // 0 and 1 and back.
        lst_cc1Polarity = new MuiListInput(this, new RefIntVar(state.cc1Polarity),
            frases, "CC1 Polarity", MuiStyle.intWidth, true, 0);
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

        // Camera Link control lines offer "Computer Trigger" (1) where the IN lines offer
        // "External Trigger" (2). Code 2 is not offered here and code 1 is not offered for inputs.
        lst_cc1Mapping = new MuiListInput(this, new RefIntVar(state.cc1Mapping),
            frases, "CC1 Mapping", MuiStyle.intWidth, true, 0);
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

        // Outputs offer codes 0 to 13 on all families, plus 14 and 15 on isTiger and isCheetah
        // models.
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

        // Strobe 1 can fire on every frame, on odd frames or on even frames; 0 disables it.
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

        // Positions are edited as doubles up to 16777.215, which is the largest 24-bit count
        // 16777215 divided by 1000. Uploads send round(value × 1000) and downloads divide by 1000.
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

        // isCheetah models have a second duration register, so the first input is labelled "Strobe
        // 1 Duration" there.
        ni_strobeDuration = new MuiNumInput(this, frases,
            isCheetah ? "Strobe 1 Duration" : "Strobe Duration",
            null, new RefDblVar(state.strobeDuration),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102, 2, MuiStyle.intWidth,
            7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481984);
        ni_strobeDuration.setTip(frases, tipAdjust + "  " + tipSee);

        // Laid out and uploaded (register 0x053C) only for isCheetah models.
        ni_strobe2Duration = new MuiNumInput(this, frases,
            "Strobe 2 Duration",
            null, new RefDblVar(state.strobe2Duration),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102, 2, MuiStyle.intWidth,
            7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481984);
        ni_strobe2Duration.setTip(frases, tipAdjust + "  " + tipSee);

        // 'n' is always offered, 'p' only on center-partial models and 's' only on subsampling
        // models.
        lst_scanMode = new MuiListInput(this, new RefIntVar(state.scanMode),
            frases, "Scan Mode", MuiStyle.intWidth, true, 0);
        lst_scanMode.addItem(frases, "Normal", 'n');
        if (hasCenterPartial224  |  hasCenterPartial228) {
            lst_scanMode.addItem(frases, "Center Partial", 'p');
        }
        if (hasSubsample2Of8) {
            lst_scanMode.addItem(frases, "Subsampled", 's');
        }
        lst_scanMode.fixVar();
        lst_scanMode.setTip(frases, tipAdjust + "  " + tipSee);

        // A binning value keeps the first factor of its label in the high byte and the second in
        // the low byte, so "2×3" is 0x0203. setStateConstraints takes the high byte as the width
        // step and the low byte as the height step.
        lst_binning = new MuiListInput(this, new RefIntVar(state.binning),
            frases, isCheetah ? "Decimation" : "Binning",
            MuiStyle.intWidth, true, 0);
        lst_binning.addItem(frases, "Disabled", 0x0101);
        if (isBobcat) {
        // For isBobcat models the symmetric loop adds 2×2, 3×3, 4×4 and 8×8, and the asymmetric
        // loop pairs 1, 2, 3 and 4 with each other factor (16 items), giving 21 entries with
        // Disabled.
        int bins1[] = new int[] {1, 2, 3, 4, 8};

        for (int i = 1; i < bins1.length; i++) {  //symmetric binning
            lst_binning.addItem(frases,
                bins1[i] + "\u00d7" + bins1[i],
                bins1[i]<<8 | bins1[i]);
        }
        for (int i = 0; i < bins1.length - 1; i++) {
            //asymmetric binning
            for (int j = 0; j < bins1.length; j++) {
                // The diagonal i == j was already added by the symmetric loop.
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
        // isTiger models use {1, 2, 4}, giving 2×2, 4×4 and six unequal pairs; isCheetah models
        // use {1, 2}, giving 2×2, 1×2 and 2×1.
        int bins1[] = new int[] {1, 2, 4};
        int bins2[] = new int[] {1, 2};
        int bins[] = isTiger ? bins1 : bins2;

        for (int i = 1; i < bins.length; i++) {  //symmetric binning
            lst_binning.addItem(frases,
                bins[i] + "\u00d7" + bins[i],
                bins[i]<<8 | bins[i]);
        }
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

        gon_binMode = new MuiGOnInput(this, new RefIntVar(state.binMode), true,
            131088);
        gon_binMode.addItem(frases, "w. Vert.", "w. Vert. Binning", 1, 1, true);
        gon_binMode.addItem(frases, "w. Horz. Binning", "w. Horz. Binning", 0x0100, 0x0100, true);
        gon_binMode.setTip(frases, tipAdjust + "  " + tipSee);

        // Frame valid spans active ('a') or visible ('v') lines; the list is laid out only for
        // isBobcat models.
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

        // The letters o, w, p and x become indexes 0 to 3 in the upload routines; 'x' is offered
        // only to isBobcat models.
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

        // Laid out only for isTiger and isCheetah models. Changing it makes setMuiConstraints
        // widen or narrow the exposure range.
        lst_expLong = new MuiListInput(this, new RefIntVar(state.expLong),
            frases, "Long Exposure", MuiStyle.intWidth, true, 32);
        lst_expLong.addItem(frases, "Disabled", 0);
        lst_expLong.addItem(frases, "Enabled", 1);
        lst_expLong.fixVar();
        lst_expLong.setTip(frases, tipAdjust + "  " + tipSee);

        // With MAXEXPOSURE still 0 (isBobcat blocks never set it) the exposure may go up to
        // 16777.215 with the 'g' option; otherwise it is capped at the model's maximum, e.g. 33
        // for T2040.
        ni_exposure = new MuiNumInput(this, frases, "Exposure",
            null, new RefDblVar(state.exposure),
            (state.MAXEXPOSURE == 0.0) ?
            new MoiConstraintDblTime(0.0, 16777.215, 'g') :
            new MoiConstraintDblTime(0.0, state.MAXEXPOSURE),
            new MoiStrDblTime(102, 3,
            MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -732889088);
        ni_exposure.setTip(frases, tipAdjust + "  " + tipSee);

        // Laid out only for isBobcat models; the upload sends 0 for 'n' and 1 for 'f'.
        lst_speed = new MuiListInput(this, new RefIntVar(state.speed),
            frases, "Camera Speed", MuiStyle.intWidth, true, 32);
        lst_speed.addItem(frases, "Normal", 'n');
        lst_speed.addItem(frases, "Fast", 'f');
        lst_speed.fixVar();
        lst_speed.setTip(frases, tipAdjust + "  " + tipSee);

        // Each source is stored as an IntX.CC pair. The upload routines map them to indexes 0 to 3
        // in the order listed: free run, external, programmed, Camera Link.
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

        // Code list used only by isBobcat models, whose routines write and read register 0x510
        // with these values unchanged.
        lst_trigBounce = new MuiListInput(this, new RefIntVar(state.trigBounce),
            frases, "Trigger Debounce", MuiStyle.intWidth, true, 0);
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

        // Numeric debounce for isTiger and isCheetah models, sent in thousandths. 65.535 is the
        // largest 16-bit count 65535 divided by 1000.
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

        // Overlap value 2 ("Accept") exists only for isTiger models, and only isTiger models lay
        // the list out.
        lst_trigOverlap = new MuiListInput(this, new RefIntVar(state.trigOverlap),
            frases, "Trigger Overlap", MuiStyle.intWidth, true, 0);
        lst_trigOverlap.addItem(frases, "Ignore next Trig.", 0);
        lst_trigOverlap.addItem(frases, "Accept after Exp.", 1);
        if (isTiger) {
            lst_trigOverlap.addItem(frases, "Accept", 2);
        }
        lst_trigOverlap.fixVar();
        lst_trigOverlap.setTip(frases, tipAdjust + "  " + tipSee);

        // isBobcat models offer s, f, d and a; isCheetah models offer only s and f; isTiger models
        // add d.
        lst_trigMode = new MuiListInput(this, new RefIntVar(state.trigMode),
            frases, "Trigger Mode", MuiStyle.intWidth, true, 0);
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

        // Bit 0 selects strobe 1 and bit 1 strobe 2, so 0x03 fires both.
        lst_trigStrobeEnable = new MuiListInput(this, new RefIntVar(state.trigStrobeEnable),
            frases, "Trigger Strobe", MuiStyle.intWidth, true, 0);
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

        // Frames per trigger from 0 to 65535, written as an integer with no scaling.
        ni_trigFrames = new MuiNumInput(this, frases, "Frames per Trigger",
            null, new RefIntVar(state.trigFrames),
            new MoiConstraintLong(0L, 65535L),
            new MoiStrLong(10), new MoiIncDecLong(1L),
            MuiStyle.intWidth, -1069481984);
        ni_trigFrames.setTip(frases, tipAdjust + "  " + tipSee);

        // Not laid out on any panel, but still read by getMuiInput and uploaded by the isBobcat
        // routine.
        ni_trigPulses = new MuiNumInput(this, frases, "Trigger Accumulation Pulses",
            null, new RefIntVar(state.trigPulses),
            new MoiConstraintLong(0L, 65535L),
            new MoiStrLong(10), new MoiIncDecLong(1L),
            MuiStyle.intWidth, -1069481984);
        ni_trigPulses.setTip(frases, tipAdjust + "  " + tipSee);

        //////////////////////////////////////////////////////////////////

        lst_autoIris = new MuiListInput(this, new RefIntVar(state.autoIris),
            frases, "Auto Iris Control", MuiStyle.intWidth, true, 0);
        // Item value 0 is labelled Enabled and 1 Disabled; the upload writes the stored value to
        // 0x14C unchanged.
        lst_autoIris.addItem(frases, "Enabled", 0);
        lst_autoIris.addItem(frases, "Disabled", 1);
        lst_autoIris.fixVar();
        lst_autoIris.setTip(frases, tipAdjust + "  " + tipSee);

        // The range −511 to 511 matches the +511 shift applied by both upload routines.
        ni_digitalOffset = new MuiNumInput(this, frases, "Digital Offset",
            null, new RefIntVar(state.digitalOffset),
            new MoiConstraintLong(-511L, 511L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -732889056);
        ni_digitalOffset.setTip(frases, tipAdjust + "  " + tipSee);

        // Range 0 to 4 on isTiger models and 1 to 3 otherwise, in steps of 0.1. The isBobcat
        // upload encodes (gain − 1) in tenths, so 3.0 is sent as 20.
        ni_digitalGain = new MuiNumInput(this, frases, "Digital Gain",
            null, new RefDblVar(state.digitalGain),
            new MoiConstraintDbl(isTiger ? 0. : 1., isTiger ? 4. : 3.),
            new MoiStrDbl(102, 1, MuiStyle.intWidth),
            new MoiIncDecDbl(0.1), MuiStyle.intWidth,
            -732889056);
        ni_digitalGain.setTip(frases, tipAdjust + "  " + tipSee);
        ni_digitalGain.setUnits(frases, "x");

        // Black level from 0 to 255; the isCheetah upload writes it to 0x003C only while
        // on_blackMode is off.
        ni_blackLevel = new MuiNumInput(this, frases, "Black Level",
            null, new RefIntVar(state.blackLevel),
            new MoiConstraintLong(0L, 255L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -732889056);
        ni_blackLevel.setTip(frases, tipAdjust + "  " + tipSee);

        // While Auto is on, setMuiDisable greys out ni_blackLevel and the isCheetah upload skips
        // the black level register.
        on_blackMode = new MuiOnInput(this, new RefIntVar(state.blackMode),
            -1, 1, frases, "Auto", "Auto Black Level", true, true,
            48);
        on_blackMode.setTip(frases, tipAdjust + "  " + tipSee);

        // Codes 0 to 3 stand for the four dB steps listed; the isBobcat upload sends them to
        // registers 0x00, 0x10, 0x20 and 0x30.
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

        // Offsets from 0 to 1023 bound to the elements of state.analogOffset. The isBobcat upload
        // writes them only while AGC is off.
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
        // Ganged offset. Changing it in setStateConstraints updates the channel offsets through
        // IntX.setGangValuesAsMin with a final argument of true.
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

        // The upper bound 35.9073 equals 1023 × 0.0351, the largest value the isBobcat and isTiger
        // routines produce with their 0.0351 step. isCheetah models use tenths and a bound of 48.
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
        // Labelled "Analog Gain" on isCheetah models, where it is the only gain input laid out and
        // has one register behind it.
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
        // The unit is dB for isTiger and isCheetah models and a plain factor x for isBobcat
        // models.
        ni_analogGain0.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");
        ni_analogGain1.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");
        ni_analogGain2.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");
        ni_analogGain3.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");
        ni_analogGainGang.setUnits(frases, (isTiger | isCheetah) ? "dB" : "x");

        // Correction on/off, laid out on the digital gain card for isBobcat and isTiger models.
        lst_enableBLC = new MuiListInput(this, new RefIntVar(state.enableBLC),
            frases, "Black Level Correction", MuiStyle.intWidth, true, 32);
        lst_enableBLC.addItem(frases, "Disabled", 0);
        lst_enableBLC.addItem(frases, "Enabled", 1);
        lst_enableBLC.fixVar();
        lst_enableBLC.setTip(frases, tipAdjust + "  " + tipSee);

        // "Auto - Static" (3) is offered only to isBobcat models, whose upload writes the tap
        // balance only when the model has two or four taps.
        lst_tapBalance = new MuiListInput(this, new RefIntVar(state.tapBalance),
            frases, "Tap Balance", MuiStyle.intWidth, true, 32);
        lst_tapBalance.addItem(frases, "Disabled", 0);
        lst_tapBalance.addItem(frases, "Auto - Dynamic", 1);
        if (isBobcat) {
            lst_tapBalance.addItem(frases, "Auto - Static", 3);
        }
        lst_tapBalance.fixVar();
        lst_tapBalance.setTip(frases, tipAdjust + "  " + tipSee);

        // camCommand code 0 writes 2 to register 0x110 on isBobcat models; isTiger models first
        // write 0 and then 2.
        btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this,
            frases, "Balance Taps Once", MuiStyle.intWidth,
            32832);
        btn_camCommand[0].setTip(frases, tipAdjust + "  " + tipSee);

        // camCommand code 1 writes bootSet to the boot register and reads bootFrom back.
        btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this,
            frases, "Set", "Update 'Boot From'",
            0, 32832);
        btn_camCommand[1].setTip(frases, tipAdjust + "  " + tipSee);

        // Codes 2 and 4 load LUT #1 (bank 3) and codes 3 and 5 load LUT #2 (bank 4); codes 2 and 3
        // use the gamma value and 4 and 5 the expression.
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

        // lst_agc and on_agc are both bound to state.agc; setMuiInput keeps them in step and
        // getMuiInput picks one as the source.
        lst_agc = new MuiListInput(this, new RefIntVar(state.agc),
            frases, "Auto Gain Control", MuiStyle.intWidth, true, 0);
        lst_agc.addItem(frases, "AGC Disabled", 0);
        lst_agc.addItem(frases, "AGC Enabled", 1);
        lst_agc.fixVar();
        lst_agc.setTip(frases, tipAdjust + "  " + tipSee);
        // Switch form of AGC, shown next to the gain input only for isCheetah models.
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

        // isCheetah models label it "AxC Speed" and send it to 0x0164; isBobcat models send it to
        // 0x178.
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

        // Upper bound 48 for isCheetah models, whose routine sends tenths, and 35.9073 otherwise,
        // matching the 0.0351 step.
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

        // AEC exposure limits up to 16777.215, sent in thousandths by every family.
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

        // Average (0) or peak (1) luminance as the control target's measure.
        lst_axcLumiType = new MuiListInput(this, new RefIntVar(state.axcLumiType),
            frases, "AxC Lumi. Mode", "AGC/AEC Luminance Mode",
            MuiStyle.intWidth, true, 0);
        lst_axcLumiType.addItem(frases, "Average Luminance", 0);
        lst_axcLumiType.addItem(frases, "Peak Luminance", 1);
        lst_axcLumiType.fixVar();
        lst_axcLumiType.setTip(frases, tipAdjust + "  " + tipSee);

        // Target range 0 to 4095 for isTiger and isCheetah models, 0 to 1023 for isBobcat models.
        ni_axcLumi = new MuiNumInput(this, frases, "AxC Luminance",
            "AGC/AEC Luminance", new RefIntVar(state.axcLumi),
            new MoiConstraintLong(0L, (isTiger | isCheetah) ? 4095L : 1023L),
            new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481984);
        ni_axcLumi.setTip(frases, tipAdjust + "  " + tipSee);

        // Constant frame rate on/off; only isCheetah models pack it into the AOI register.
        lst_framerateCtrl = new MuiListInput(this, new RefIntVar(state.framerateCtrl),
            frases, "Constant Frame Rate Ctrl", MuiStyle.intWidth, true, 32);
        lst_framerateCtrl.addItem(frases, "Disabled", 0);
        lst_framerateCtrl.addItem(frases, "Enabled", 1);
        lst_framerateCtrl.fixVar();
        lst_framerateCtrl.setTip(frases, tipAdjust + "  " + tipSee);

        // These constraints use the limits known at construction. setMuiConstraints later replaces
        // the width and height constraints with modulo constraints that step by the binning
        // factor.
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

        // Enhancement modes 0 to 6. setStateConstraints forces 0 on isBobcat colour models, and
        // setMuiDisable greys the list on colour models.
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

        // Enhancement points range over 0 to 4097.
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

        // LUT #1 is value 0; isTiger and isCheetah models add #3 and #4, and their uploads send
        // lutN + 1 when the LUT is enabled.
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

        // While the AOI is off, setStateConstraints resets it to the full frame on isBobcat and
        // isCheetah models.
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

        // isBobcat models offer only off and on. The other families combine static and dynamic
        // correction, and values 2, 3 and 5, the ones that include "Dynamic", enable the threshold
        // input.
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

        // isBobcat models offer one FFC, the other families two; only isTiger and isCheetah models
        // lay the list out.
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

        // Vertical smear correction, laid out only for isTiger models.
        lst_enableVSC = new MuiListInput(this, new RefIntVar(state.enableVSC),
            frases, "Vertical Smear Field Correction", MuiStyle.intWidth, true, 32);
        lst_enableVSC.addItem(frases, "VSC Disable", 0);
        lst_enableVSC.addItem(frases, "VSC Enable", 1);
        lst_enableVSC.fixVar();
        lst_enableVSC.setTip(frases, tipAdjust + "  " + tipSee);

        // Threshold from 0 to 4095. It is active only for the HPC values that include dynamic
        // correction.
        ni_hpcThreshold = new MuiNumInput(this, frases, "DPC Dynamic Threshold",
            null, new RefIntVar(state.hpcThreshold),
            new MoiConstraintLong(0L, 4095L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth, -732889056);
        ni_hpcThreshold.setTip(frases, tipAdjust + "  " + tipSee);

        // Each switch enables its time input in setMuiDisable and is written before that time in
        // the upload.
        on_frameTimeCtrl = new MuiOnInput(this, new RefIntVar(state.frameTimeCtrl),
            -1, 1, frases, "Frame Time Ctrl", true, true, 48);
        on_frameTimeCtrl.setTip(frases, tipAdjust + "  " + tipSee);
        on_lineTimeCtrl = new MuiOnInput(this, new RefIntVar(state.lineTimeCtrl),
            -1, 1, frases, "Line Time Ctrl", true, true, 48);
        on_lineTimeCtrl.setTip(frases, tipAdjust + "  " + tipSee);

        // Frame time up to 16777.215, sent in thousandths while frameTimeCtrl is on.
        ni_frameTime = new MuiNumInput(this, frases, "Frame Time.",
            null, new RefDblVar(state.frameTime),
            new MoiConstraintDblTime(0.0, 16777.215),
            new MoiStrDblTime(102,
                              3,
                              MuiStyle.intWidth, 7, 2, 2),
            new MoiIncDecDbl(1.0), MuiStyle.intWidth,
            -1069481952);
        ni_frameTime.setTip(frases, tipAdjust + "  " + tipSee);

        // Line time in pixels from 0 to 8191, sent unscaled.
        ni_lineTime = new MuiNumInput(this, frases, "Line Time",
            null, new RefIntVar(state.lineTime),
            new MoiConstraintLong(0L, 8191L), new MoiStrLong(10),
            new MoiIncDecLong(1L), MuiStyle.intWidth,
            -1069481952);
        ni_lineTime.setTip(frases, tipAdjust + "  " + tipSee);
        ni_lineTime.setUnits(frases, "pixels");

        // isCheetah models add User 3 and User 4 as boot sources.
        lst_bootFrom = new MuiListInput(this, new RefIntVar(state.bootFrom),
            frases, "Current 'Boot From'", MuiStyle.intWidth, true, 0);
        lst_bootFrom.addItem(frases, "Factory Config", 0);
        lst_bootFrom.addItem(frases, "User 1 Config", 1);
        lst_bootFrom.addItem(frases, "User 2 Config", 2);
        if (isCheetah) {
            lst_bootFrom.addItem(frases, "User 3 Config", 3);
            lst_bootFrom.addItem(frases, "User 4 Config", 4);
        }
        lst_bootFrom.fixVar();
        lst_bootFrom.setTip(frases, tipAdjust + "  " + tipSee);

        // The same items as the boot source display, so after Set the two lists can be compared
        // directly.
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

        // Gamma from 0.01 to 100 in steps of 0.05; 1.0 gives an identity table.
        ni_lutloadgamma = new MuiNumInput(this, frases, "LUT Load w. Gamma",
            null, new RefDblVar(state.lutloadgamma),
            new MoiConstraintDbl(0.01, 100.0), new MoiStrDbl(102, 2, MuiStyle.intWidth),
            new MoiIncDecDbl(0.05), MuiStyle.intWidth, -1069481984);
        // This tip and the one for the expression are built once here and passed to setTip.
        tip = "Software generates LUT values based on a gamma curve; " +
              "gamma=1.0 yields an identity LUT.";
        ni_lutloadgamma.setTip(frases, tip);

        tip = "Software generates LUT values based on a mathematical expression, " +
              "using variable 'C' and value 0 for black, 4095 for white.  " +
              "For example, '4095-C' yields a complement or negative image.";
        // Free-text expression; camCommand evaluates it for every table index and stops on the
        // first evaluation error.
        txt_lutloadexp = new MuiTextInput(this, frases, "LUT Load w. f(C)",
            new RefStringVar(state.lutloadexp),
            MuiStyle.intWidth, true, 8);
        txt_lutloadexp.setTip(frases, tip);

        // Mirror values pair a vertical letter (t or b) with a horizontal one (l or r) through
        // IntX.CC. Only isCheetah models offer vertical flips and upload the two halves to
        // separate registers.
        lst_mirror = new MuiListInput(this, new RefIntVar(state.mirror),
            frases, "Mirror", MuiStyle.intWidth, true, 0);
        lst_mirror.addItem(frases, "None", IntX.CC('t', 'l'));
        lst_mirror.addItem(frases, "Horizontal", IntX.CC('t', 'r'));
        if (isCheetah) {
            lst_mirror.addItem(frases, "Vertical", IntX.CC('b', 'l'));
            lst_mirror.addItem(frases, "Horz&Vert", IntX.CC('b', 'r'));
        }
        lst_mirror.fixVar();
        lst_mirror.setTip(frases, tipAdjust + "  " + tipSee);

        // Disabled (0), Auto (2) or Manual (3); the colour gains and the one-shot button need
        // Manual.
        lst_wbBalance = new MuiListInput(this, new RefIntVar(state.wbBalance), frases, "White Balance",
            MuiStyle.intWidth, true, 0);
        lst_wbBalance.addItem(frases, "Disabled", 0);
        lst_wbBalance.addItem(frases, "Auto", 2);
        lst_wbBalance.addItem(frases, "Manual", 3);
        lst_wbBalance.fixVar();
        lst_wbBalance.setTip(frases, tipAdjust + "  " + tipSee);

        // camCommand code 6 writes 1 to 0x0300 on isBobcat models and to 0x0200 on isCheetah
        // models.
        btn_camCommand[6] = new CameraControlPanel.CamCommandButton(6, this,
            frases, "White Balance Once", MuiStyle.intWidth,
            32832);
        btn_camCommand[6].setTip(frases, tipAdjust + "  " + tipSee);

        // Colour gains from 0 to 4095, uploaded only on isCheetah colour models in Manual white
        // balance mode.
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
        // Every Use switch shares the tipDisable text. Each is bound to its own state flag through
        // a RefIntVar.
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
        // isTiger models add base mode 'b' and isCheetah models the numeric base modes 196 and
        // 294; medium, full and deca use char codes 109, 102 and 100, which setStateConstraints
        // compares against.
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
        // Index 0 is the only index camStatus handles.
        btn_camStatus[0].setTip(frases, tipStatus);

        //////////////////////////////////////////////////////////////////////////////

        lst_adBits = new MuiListInput(this, new RefIntVar(state.adBits), frases,
            "A/D Bits", MuiStyle.intWidth, true, 0);
        // A/D resolution of 8, 10 or 12 bits, laid out only for isCheetah models;
        // setStateConstraints keeps it from falling below bitDepth.
        lst_adBits.addItem(frases, "8 Bit", 8);
        lst_adBits.addItem(frases, "10 Bit", 10);
        lst_adBits.addItem(frases, "12 Bit", 12);
        lst_adBits.fixVar();
        lst_adBits.setTip(frases, tipAdjust + "  " + tipSee);

        // Initial sync: widget values are copied into the state, then every rule and constraint
        // runs with a null source so all branches apply. getMuiInput reads every widget, so this
        // must stay after the last widget is built.
        getMuiInput(state, null);
        setStateConstraints(null, state);
        setMuiConstraints(null, state);

        //////////////////////////////////////////////////////////////////////////////

        MuiPanel pan_communication = new MuiPanel(new GridBagLayout());
        // Port settings, control mode, retries, logging and command export; these widgets come
        // from the base class.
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
        // Data format and tap mode are offered on isBobcat models, while isTiger and isCheetah
        // models choose a Camera Link mode instead, from which setStateConstraints derives the tap
        // count.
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
        // Speed and line-time control are laid out only for isBobcat models; frame-time control
        // for isBobcat and isCheetah models.
        if (isBobcat) {
            AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_speed);
        }
        AwtX.gridBagAdd(tab_cfgTiming, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_framerateCtrl);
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
        // The debounce list appears for isBobcat models, while isTiger models get overlap, numeric
        // debounce and deglitch.
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_trigInput);
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_trigMode);
        AwtX.gridBagAdd(tab_cfgTrig, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_trigEdge);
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
        // Identification, size limits, timing limits and temperature with its refresh button, all
        // display only.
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
        // Exposure strip shown in flp_panexp below the cards: the numeric input in column 1, on
        // isCheetah models the AEC switch in column 0, and the scroll bar spanning both columns.
        AwtX.gridBagAdd(tab_gain, 1, -1, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            ni_exposure, new Insets(0, 0, 0, 0));
        if (isCheetah) {
        AwtX.gridBagAdd(tab_gain, 0, -1, 1, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            on_aec, new Insets(0, 0, 0, 0));
        }
        AwtX.gridBagAdd(tab_gain, 0, -1, 2, 1, 1.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            ni_exposure.getScrollPot(), new Insets(0, 0, 0, 0));

        // Exposure control for all families; long exposure only where MAXEXPOSURE-based limits
        // exist (isTiger, isCheetah).
        MuiPanel tab_exp = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_exp, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_expControl);
        if (isTiger | isCheetah) {
            AwtX.gridBagAdd(tab_exp, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_expLong);
        }

        // Pre-amp gains for channels 1 and 2 always, 3 and 4 only on four-tap models.
        MuiPanel tab_preamp = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(tab_preamp, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_preampGain1);
        AwtX.gridBagAdd(tab_preamp, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_preampGain2,
            MuiStyle.getScaledVerticalInsets(50));
        if (has4Tap) {
        AwtX.gridBagAdd(tab_preamp, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_preampGain3,
            MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(tab_preamp, 0, -1, 2, 1,
            GridBagConstraints.EAST, lst_preampGain4,
            MuiStyle.getScaledVerticalInsets(50));
        }

        // On four-tap models the offsets move to their own page, tab_gainOffs, added as the Offset
        // card; otherwise they sit under the gains on tab_gain2.
        MuiPanel tab_gain2 = new MuiPanel(new GridBagLayout());
        MuiPanel tab_gainOffs = new MuiPanel(new GridBagLayout());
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
        // The ganged gain goes in column 1 so the isCheetah AGC switch can sit in column 0 of the
        // same row.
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

        // isCheetah models show black level and its Auto switch on the gain page instead of analog
        // offsets.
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
        // Auto iris and its Use switch are laid out only for isBobcat models.
        if (isBobcat) {
            AwtX.gridBagAdd(tab_processing, 0, -1, 1, 1,
                GridBagConstraints.EAST, lst_autoIris);
            // Column 1 of row 0 puts the Use switch beside lst_autoIris, the first row of this
            // panel.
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

        // Digital gain and offset, black level correction, tap balance and the one-shot balance
        // button, shown for isBobcat and isTiger models.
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

        // Enhancement and DPC for isBobcat models, VSC for isTiger models, HPC for all families,
        // with threshold and FFC for the non-isBobcat families.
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

        // Each I/O list goes in column 0 and its Use switch in column 1 of the same row; the CC,
        // IN and CLSP lines appear only on isBobcat models.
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

        // Scan mode and the FVAL/LVAL controls are laid out only for isBobcat models, and
        // per-direction bin mode only for isCheetah models.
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
            // Rows 7 and 8 are given explicitly. Counting the column-0 entries for isBobcat models
            // (scan mode, binning, AOI enable, four AOI inputs) places lst_fval and lst_lval at
            // those rows, so each Use switch sits beside its list.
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
        // Load buttons sit in columns 2 and 3 and save buttons in columns 0 and 1; the extra slots
        // 2 and 3 are placed only for isTiger models.
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0]);
        if (isBobcat) {
            AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[1]);
        }
        AwtX.gridBagAdd(tab_loadSave, 2, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0],
                MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(tab_loadSave, 2, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
        if (isTiger) {
        AwtX.gridBagAdd(tab_loadSave, 2, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
        AwtX.gridBagAdd(tab_loadSave, 2, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
        }
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0],
            MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
        if (isTiger) {
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 2, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
        }
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);

        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, lst_bootFrom,
                MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, lst_bootSet);
        AwtX.gridBagAdd(tab_loadSave, 0, -1, 4, 1,
            GridBagConstraints.EAST, GridBagConstraints.NONE, btn_camCommand[1]);

        // Gamma and expression inputs, each followed by its two LUT load buttons; the card is
        // added only for isBobcat and isTiger models.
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

        // White balance page, added only for isCheetah models.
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

        // The save and load buttons come from the base class and may be null, so they are added
        // only when present.
        MuiPanel tab_misc = new MuiPanel(new GridBagLayout());
        if (btn_save != null) {
            AwtX.gridBagAdd(tab_misc, 0, -1, 4, 1,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        }
        if (btn_load != null) {
            AwtX.gridBagAdd(tab_misc, 0, -1, 4, 1,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        }
        AwtX.gridBagAdd(tab_misc, 0, -1, 4, 1,
            GridBagConstraints.EAST, btn_reset);

        //////////////////////////////////////////////////////////////////////////////

        cardgain = new MuiCard(this, 917504);
        // A pre-gain card for isBobcat models, then gain with or without a separate offset card,
        // digital gain for isBobcat and isTiger models, and exposure and AxC cards for all.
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
        // Timing and trigger pages for all families.
        cardtiming.addCard(frases, "Timing", "CamTiming", "Timing",
            tab_cfgTiming);
        cardtiming.addCard(frases, "Trig", "CamTrig", "Triggering",
            tab_cfgTrig);

        //////////////////////////////////////////////////////////////////////////////

        carddata = new MuiCard(this, 917504);
        // Output data, AOI and processing pages, plus white balance on isCheetah models.
        carddata.addCard(frases, "Data", "CamData",
            "Ouput Data", tab_cfgData);
        carddata.addCard(frases, "AOI", "CamAOI",
            "Area of Interest", tab_roi);
        carddata.addCard(frases, "Proc", "CamProc",
            "Processing", new MuiScrollPanel(tab_imageEnhance,
            0,
            3));
        if (isCheetah) {
        carddata.addCard(frases, "WB", "CamWB",
            "White Balance", tab_cfgWB);
        }

        //////////////////////////////////////////////////////////////////////////////

        cardmisc = new MuiCard(this, 917504);
        // I/O, EEPROM, LUT (isBobcat and isTiger only), miscellaneous and information pages.
        cardmisc.addCard(frases, "I/O", "CamIO",
            "I/O Signals & Strobes",
            new MuiScrollPanel(tab_strobe,
            0,
            3));
        cardmisc.addCard(frases, "EEPROM", "CamEEPROM",
            "EEPROM", tab_loadSave);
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
        // The top-level names "Port" and "Gain&Exp" are the ones showAndTell and setMuiDisable
        // compare against.
        card.addCard(frases, "Port", "CamPort",
            "Communication", new MuiBox1(frases,
            "Communication", pan_communication,
            3407872));
        card.addCard(frases, "Gain&Exp", "CamGainEtc", "", cardgain);
        card.addCard(frases, "Timing", "CamTimingEtc", "", cardtiming);
        card.addCard(frases, "Data", "CamDataEtc", "", carddata);
        card.addCard(frases, "Etc", "CamEtc", "", cardmisc);

        // Flip false shows an empty panel and true the exposure box. setMuiDisable shows the box
        // whenever the current top card is not Port.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure",
            tab_gain, 3407872, 0.5));

        // Cards on top, the exposure strip in the centre and the status panel at the bottom.
        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 3407872));
        // A caller that sets NOSHOWANDTELL must call showAndTell itself to apply constraints,
        // enable states and open the port.
        if ((flags & NOSHOWANDTELL) == 0) {
            showAndTell();
        }
    }

/** Applies constraints, opens the port and switches from the port card to the gain card */
public void showAndTell() {
	// Constraints run before setMuiDisable so that enable states reflect the repaired state, and
	// both run before the port is opened.
	setStateConstraints(null, state);
	setMuiDisable(state);
	// After opening, the card switch below depends on whether the channel actually came up.
	rs232open(true);
	try {
		// Leaves the Port card only when the channel is open or the panel is offline and the user
		// is still on Port. An IllegalArgumentException from the card-name lookup is ignored.
		if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
			card.setCard("Gain&Exp");
			cardgain.setCard("Gain");
			flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException e) {}
	}
	
/** Collects the settings of the exposure panel and of every card until no more cards exist */
@Override
protected void harvestCameraSettings(RefString strSettings, Object[] params) {
	// on_saveEepromEnable is passed as the extra component to every snapSettings call; the
	// exposure strip is snapped first.
	Component[] aoNew = new Component[] { on_saveEepromEnable };
	snapSettings(strSettings, params, flp_panexp, aoNew);

	// The card loop starts at index 1, and the IllegalArgumentException from getCardComponent is
	// what ends it.
	try {
		for (int i = 1; ; i++) 
			snapSettings(strSettings, params, card.getCardComponent(i), aoNew);
		} catch (IllegalArgumentException e) {}
	}

////
////  set constraints/defaults 
////

/** Shared state fixing */
@Override
protected void setStateConstraints(Object src, CameraState state) {
	// src is the widget that changed, or null for a full pass as in the constructor. Several rules
	// below let the changed widget win and adjust the other field instead.
	ImperxBobcatState stateNew = (ImperxBobcatState) state;
	
	// fix analog offsets, prefer ganged if it changed
	if (src == ni_analogOffsetGang && ni_analogOffsetGang != null)
		stateNew.analogOffsetGang = IntX.setGangValuesAsMin(stateNew.analogOffsetGang, 
			stateNew.analogOffset, 0, 1023, true);
	// A change of any channel offset, or a full pass, recomputes the gang from the channels with
	// final argument false; a change of the gang input itself is applied with true.
	if (src == ni_analogOffset0 || src == ni_analogOffset1 || 
	    src == ni_analogOffset2 || src == ni_analogOffset3 || src == null)
		stateNew.analogOffsetGang = IntX.setGangValuesAsMin(stateNew.analogOffsetGang, 
			stateNew.analogOffset, 0, 1023, false);
	
	// fix analog gains, prefer ganged if it changed
	if (src == ni_analogGainGang && ni_analogGainGang != null)
		stateNew.analogGainGang = DoubleX.setGangValuesAsMin(stateNew.analogGainGang, 
			stateNew.analogGain, 0, isCheetah ? 48. : 35.9073, true);
	// Gains follow the same rule, with the upper limit 48 for isCheetah models and 35.9073
	// otherwise.
	if (src == ni_analogGain0 || src == ni_analogGain1 || 
	    src == ni_analogGain2 || src == ni_analogGain3 || src == null)
		stateNew.analogGainGang = DoubleX.setGangValuesAsMin(stateNew.analogGainGang, 
			stateNew.analogGain, 0, isCheetah ? 48. : 35.9073, false);
	
	// Char codes: 98 'b', 109 'm', 102 'f', 100 'd'. Deca mode needs 8-bit data: if the user
	// picked the mode, bit depth follows; otherwise the mode falls back to full.
	if (isTiger) {	// Tiger tapMode/clMode
		// clMode 100 needs a bit depth of 8
		if (stateNew.clMode==100 && stateNew.bitDepth!=8)
			{ if (src==lst_clMode) stateNew.bitDepth=8; else stateNew.clMode=102; }
		// For T2040 and T8810 full and deca are replaced by medium mode.
		if ((isT2040 || isT8810) && (stateNew.clMode==102 || stateNew.clMode==100) )
			stateNew.clMode = 109;
		
		// Tap count follows the mode: base 2, medium 4, full 8 at 8 bit and 4 at other depths,
		// deca 10. For example, full mode at 12 bit gives 4 taps.
		if (stateNew.clMode == 98 ) stateNew.tapMode = stateNew.bitDepth==8? 2 : stateNew.bitDepth==10? 2 : 2;
		if (stateNew.clMode == 109) stateNew.tapMode = stateNew.bitDepth==8? 4 : stateNew.bitDepth==10? 4 : 4;
		if (stateNew.clMode == 102) stateNew.tapMode = stateNew.bitDepth==8? 8 : stateNew.bitDepth==10? 4 : 4;
		if (stateNew.clMode == 100) stateNew.tapMode = 10;
		}
	
	// On isCheetah models full mode also needs 8 bit and otherwise falls back to medium; deca
	// falls back to full first and is then checked again by the next rule.
	if (isCheetah) {
		// clModes 100 and 102 need a bit depth of 8
		if (stateNew.clMode==100 && stateNew.bitDepth!=8)	
			{ if (src==lst_clMode) stateNew.bitDepth=8; else stateNew.clMode=102; }
		if (stateNew.clMode==102 && stateNew.bitDepth!=8)	
			{ if (src==lst_clMode) stateNew.bitDepth=8; else stateNew.clMode=109; }
		
		// The numeric base modes fix tapMode at 2 (196) and 4 (294).
		if (stateNew.clMode == 196) stateNew.tapMode = 2;
		if (stateNew.clMode == 294) stateNew.tapMode = 4;
		if (stateNew.clMode == 109) stateNew.tapMode = stateNew.bitDepth==8? 4 : stateNew.bitDepth==10? 4 : 4;
		if (stateNew.clMode == 102) stateNew.tapMode = stateNew.bitDepth==8? 8 : stateNew.bitDepth==10? 4 : 4;
		if (stateNew.clMode == 100) stateNew.tapMode = 10;
		}

	// Cheetah: adBits must not be below bitDepth
	if (isCheetah && stateNew.adBits < stateNew.bitDepth)
		{ if (src==lst_adBits) stateNew.bitDepth=stateNew.adBits;
			else stateNew.adBits=stateNew.bitDepth; }
	
	// For a Cheetah with adBits 10, picking bitDepth 12 raises adBits to 12, while lowering adBits
	// to 8 from the A/D list lowers bitDepth to 8. On isBobcat models the rules below then cover
	// colour, size limits, scan mode, data format, taps, bit depth and speed.
	if (isBobcat) {

		// non color cameras cannot have color enhancements
		if (!isColor)
			stateNew.enhance = 0;

		// FULL FIELD/ACTIVE: adjust MAX w/h if necessary
		int MAX_WIDTH = stateNew.lval==  'a' ? stateNew.ACTMAXWIDTH : stateNew.VISMAXWIDTH;
		// lval 'a' gives ACTMAXWIDTH, otherwise VISMAXWIDTH; for B1410 that is 1360 or 1392. Any
		// change of limits turns the AOI off, so the reset below fills the new full frame.
		int MAX_HEIGHT= stateNew.fval==  'a' ? stateNew.ACTMAXHEIGHT: stateNew.VISMAXHEIGHT;
		if (MAX_WIDTH  != stateNew.MAXWIDTH ||  MAX_HEIGHT != stateNew.MAXHEIGHT) {
			stateNew.MAXWIDTH  = MAX_WIDTH;
			stateNew.MAXHEIGHT = MAX_HEIGHT;
			stateNew.enableAOI = 0;
		}
		
		// scan mode 's' cannot be combined with binning
		if (stateNew.scanMode == 's' && stateNew.binning != 0x101) {
			// The changed list wins: picking subsampling clears binning to 1×1 (0x101), and
			// picking a binning returns the scan mode to 'n'.
			if (src==lst_scanMode) stateNew.binning = 0x101;
			else stateNew.scanMode = 'n';
		}

		// fix data format
		int dataTap2 = IntX.CC(2, 105);
		
		// if absent, then must be 2 tap;
		if (!has4Tap && stateNew.dataFormat == IntX.CC(4, 105))
			stateNew.dataFormat = IntX.CC(2, 105);

		// if present, then must be in 2/4;
		if (has4Tap && stateNew.dataFormat != IntX.CC(4, 105) &&  stateNew.dataFormat != IntX.CC(2, 105)) 
			stateNew.dataFormat = IntX.CC(2, 105); 
			
		// make sure tap mode is present in the list
		if (
			(!has1Tap && stateNew.tapMode == 1) || 
			(!has2Tap && stateNew.tapMode == 2) || 
			(!has4Tap && stateNew.tapMode == 4))
			stateNew.tapMode = has1Tap ? 1 : has2Tap ? 2 : has4Tap ? 4 : 0;

		// 14 bit needs 1 tap without 4 tap support; otherwise drop to 12 bit
		if (!has4Tap && stateNew.tapMode!=1 && stateNew.bitDepth == 14) {
			// If the user changed the tap mode, or single tap is not offered, 14 bit drops to 12;
			// otherwise the tap mode returns to 1 so that 14 bit can stay.
			if (src==lst_tapMode || !lst_tapMode.hasItem(1)) 
				stateNew.bitDepth = 12;
			else
				stateNew.tapMode = 1;
			}
				
		// Four-tap models never keep 14 bit, whichever control changed.
		if (has4Tap && stateNew.bitDepth == 14) 
			stateNew.bitDepth = 12;
		
		// 2 tap data format cannot use speed 102
		if (isB3340 && stateNew.dataFormat == dataTap2 && stateNew.speed == 102)
			stateNew.speed = 110;
		
		if ((isB3440 || isB2740) && stateNew.dataFormat == dataTap2 && stateNew.speed == 102)
			stateNew.speed = 110;
			
		// 102 and 110 are the char codes of 'f' and 'n'. Two-tap interleaved output on a four-tap
		// model forces normal speed; this rule covers B3340, B3440 and B2740 too, since all three
		// have has4Tap.
		if (has4Tap && stateNew.dataFormat == dataTap2 && stateNew.speed == 102)
			stateNew.speed = 110;

		////
		////  SCAN MODE SWITCHING 
		////

		stateNew.maxAoiWidth = stateNew.MAXWIDTH;
		// The AOI limits default to the full frame before the scan mode is considered.
		stateNew.maxAoiHeight = stateNew.MAXHEIGHT;
		
		// Mode 's' has no case and keeps the full frame set just above; its step of 4 is applied
		// through binWidth and binHeight further down.
		switch (stateNew.scanMode) {
		case 'p':
			// center partial scan has a fixed maximum width
			stateNew.maxAoiWidth =  hasCenterPartial224 ? 224 : 228;
			stateNew.maxAoiHeight = stateNew.MAXHEIGHT;
			break;
		case 'n':
			stateNew.maxAoiWidth = stateNew.MAXWIDTH;
			stateNew.maxAoiHeight = stateNew.MAXHEIGHT;
			break;
		}
		}

	// Tiger and Cheetah always use the full sensor as AOI limit
	if (isTiger || isCheetah) {
		// isTiger and isCheetah models have no scan modes, so the AOI limit is always the full
		// frame.
		stateNew.maxAoiWidth = stateNew.MAXWIDTH;
		stateNew.maxAoiHeight = stateNew.MAXHEIGHT;
		}
		
	// reset to full frame when the AOI is disabled
	if ((isBobcat || isCheetah) && stateNew.enableAOI==0) {
		stateNew.aoiTop    = 0;
		stateNew.aoiLeft   = 0;
		stateNew.aoiHeight = stateNew.maxAoiHeight;
		stateNew.aoiWidth  = stateNew.maxAoiWidth;
		}

	// low byte of binning limits the height, high byte the width
	int binHeight = (stateNew.binning & 0x00FF) >> 0;
	// The high byte of binning is the width step and the low byte the height step: 0x0203 gives
	// binWidth 2 and binHeight 3.
	int binWidth = (stateNew.binning & 0xFF00) >> 8;
	
	if (isBobcat) {
		if (stateNew.scanMode == 's') {
			// Subsampling treats the AOI as if it were binned 4×4.
			binWidth = 4;
			binHeight = 4;
			}
		}
	
	// do twice to get things that affect it.
	for (int i=0; i<2; i++) {
		// Each pass caps the size, raises it to at least one bin and the minimum, rounds it down
		// to a bin multiple and clamps the offsets. Example: binWidth 2 and aoiWidth 1001 give
		// 1000; binHeight 3 and aoiHeight 1001 give 999.
		stateNew.aoiHeight = Math.min(stateNew.aoiHeight, stateNew.maxAoiHeight);
		stateNew.aoiWidth  = Math.min(stateNew.aoiWidth,  stateNew.maxAoiWidth);

		// MINHEIGHT and MINWIDTH come from the state.
		stateNew.aoiHeight = Math.max(stateNew.aoiHeight, Math.max(binHeight, stateNew.MINHEIGHT));
		stateNew.aoiWidth  = Math.max(stateNew.aoiWidth, Math.max(binWidth, stateNew.MINWIDTH));
	
		// force to modulo values
		stateNew.aoiWidth  = Math.max(binWidth,  stateNew.aoiWidth  / binWidth  * binWidth);
		// Taking the max with the bin keeps a size of at least one bin when the integer division
		// would round it down to 0.
		stateNew.aoiHeight = Math.max(binHeight, stateNew.aoiHeight / binHeight * binHeight);
		
		// Offsets are only kept inside 0 to max here; overlap with the size is resolved next.
		stateNew.aoiLeft   = Math.max(0, Math.min(stateNew.maxAoiWidth,  stateNew.aoiLeft));
		stateNew.aoiTop    = Math.max(0, Math.min(stateNew.maxAoiHeight, stateNew.aoiTop ));

		// In the first pass only the edited field decides: editing the top shrinks the height,
		// editing the height moves the top. With maxAoiHeight 1024, top 900 and height 200 give
		// height 124 if the top was edited, or top 824 if the height was.
		if (src == ni_aoiTop || i>0) {
			if (stateNew.aoiTop + stateNew.aoiHeight > stateNew.maxAoiHeight) 
				stateNew.aoiHeight = stateNew.maxAoiHeight - stateNew.aoiTop;
			}
		if (src == ni_aoiHeight || i>0) {
			if (stateNew.aoiTop + stateNew.aoiHeight > stateNew.maxAoiHeight) 
				stateNew.aoiTop = stateNew.maxAoiHeight - stateNew.aoiHeight;
			}

		// The same rule applies horizontally. In the second pass (i > 0) both checks run with the
		// shrinking check first, so anything still overlapping after the first pass is cut back.
		if (src == ni_aoiLeft || i>0) {
			if (stateNew.aoiLeft + stateNew.aoiWidth > stateNew.maxAoiWidth) 
				stateNew.aoiWidth = stateNew.maxAoiWidth - stateNew.aoiLeft;
			}
		if (src == ni_aoiWidth || i>0) {
			if (stateNew.aoiLeft + stateNew.aoiWidth > stateNew.maxAoiWidth) 
				stateNew.aoiLeft = stateNew.maxAoiWidth - stateNew.aoiWidth;
			}
		}

	// The base class applies its own rules after these model rules.
	super.setStateConstraints(src, stateNew);
	}

// sets new constraints on the inputs as necessary
@Override
protected void setMuiConstraints(Object src, CameraState state) {
	// Adjusts the input widgets' limits and steps to the repaired state; it runs after
	// setStateConstraints in the constructor.
	ImperxBobcatState stateNew = (ImperxBobcatState) state;
	////
	//// MUI CONSTRAINTS
	////

	if (src == null || src.equals(lst_binning) || src.equals(lst_lval) || src.equals(lst_fval)) {
		// Runs on a full pass or when binning, lval or fval changed, since these move the bin step
		// or the size limits.
		int binHeight = (stateNew.binning & 0x00FF) >> 0;
		int binWidth = (stateNew.binning & 0xFF00) >> 8;
		
		if (isBobcat) {
			if (stateNew.scanMode == 's') {
				binWidth = 4;
				binHeight = 4;
				}
			}
		
		// The step is the larger of the bin factor and the state's MODWIDTH; binning 0x0401 gives
		// a width step of max(4, MODWIDTH). The same value drives the increment buttons.
		ni_aoiWidth.setConstraints(new MoiConstraintLongMod
			(stateNew.MINWIDTH, stateNew.MAXWIDTH, Math.max(binWidth, stateNew.MODWIDTH)));
		ni_aoiWidth.setIncDec(new MoiIncDecLong(Math.max(binWidth, stateNew.MODWIDTH)));

		ni_aoiHeight.setConstraints(new MoiConstraintLongMod
			(stateNew.MINHEIGHT, stateNew.MAXHEIGHT, Math.max(binHeight, stateNew.MODHEIGHT)));
		ni_aoiHeight.setIncDec(new MoiIncDecLong(Math.max(binHeight, stateNew.MODHEIGHT)));

		}

	// Tiger and Cheetah: exposure range depends on the long exposure setting
	if ((isTiger || isCheetah) && (src == null || src == lst_expLong)) {
		// With long exposure off and a model maximum set, the range is capped at MAXEXPOSURE;
		// otherwise the full 16777.215 range with the 'g' option is used. The state's exposure is
		// clamped into the same range.
		double dblExp_max = 16777.215, dblExp_min = 0, dblExp_cur;
		if (stateNew.expLong==0 && stateNew.MAXEXPOSURE!=0)
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(dblExp_min, dblExp_max=stateNew.MAXEXPOSURE));
		else
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(dblExp_min, dblExp_max, 'g'));
		stateNew.exposure = Math.min(dblExp_max, Math.max(dblExp_min, stateNew.exposure));
		}

	// The base class then updates its own inputs' constraints.
	super.setMuiConstraints(src, stateNew);
	}

    /**
     * Enables or greys each input from the current state. It runs from showAndTell, on card
     * switches through muiAction, and in the base class's handling.
     */
    @Override
    protected void setMuiDisable(CameraState state) {
        ImperxBobcatState imperxBobcatState = (ImperxBobcatState)state;

        // activeLevel is true when the channel is open or the panel is offline; nearly every input
        // below needs it.
        boolean activeLevel = isChannelOpenOrOffline();
        isChannelOpen();
        // Identification and limit fields are never editable; only the second argument changes
        // with activeLevel.
        txt_firmwareRev.setActive(false, activeLevel? 3: 0);
        txt_firmwareBuild.setActive(false, activeLevel? 3: 0);
        txt_assPart.setActive(false, activeLevel? 3: 0);
        txt_camSerial.setActive(false, activeLevel? 3: 0);
        txt_ccdSerial.setActive(false, activeLevel? 3: 0);
        txt_manuDate.setActive(false, activeLevel? 3: 0);
        txt_camType.setActive(false, activeLevel? 3: 0);
        ni_temp.setActive(false, activeLevel? 3: 0);
        ni_minWidth.setActive(false, activeLevel? 3: 0);
        ni_maxWidth.setActive(false, activeLevel? 3: 0);
        ni_minHeight.setActive(false, activeLevel? 3: 0);
        ni_maxHeight.setActive(false, activeLevel? 3: 0);
        ni_minLinePeriod.setActive(false, activeLevel? 3: 0);
        ni_minExposure.setActive(false, activeLevel? 3: 0);
        ni_maxExposure.setActive(false, activeLevel? 3: 0);
        ni_minFramePeriod.setActive(false, activeLevel? 3: 0);
        lst_bootFrom.setActive(false, activeLevel? 3: 0);
        // Setting the boot source stays inactive in OFFLINE control mode, as does its Set button
        // further down.
        lst_bootSet.setActive(activeLevel && imperxBobcatState.ctrlmode != CameraState.OFFLINE, 0);

        // Data settings depend on nothing but activeLevel.
        lst_testPattern.setActive(activeLevel, 0);
        lst_bitDepth.setActive(activeLevel, 0);
        lst_tapMode.setActive(activeLevel, 0);
        lst_clMode.setActive(activeLevel, 0);
        lst_adBits.setActive(activeLevel, 0);
        lst_dataFormat.setActive(activeLevel, 0);
        lst_bitShift.setActive(activeLevel, 0);
        lst_negative.setActive(activeLevel, 0);
        lst_mirror.setActive(activeLevel, 0);

        // Each I/O list is active only while its Use switch is on; the switches themselves depend
        // only on activeLevel.
        lst_cc1Polarity.setActive(activeLevel && imperxBobcatState.useCc1Polarity != 0, 0);
        lst_cc1Mapping.setActive(activeLevel && imperxBobcatState.useCc1Mapping != 0, 0);
        lst_cc2Polarity.setActive(activeLevel && imperxBobcatState.useCc2Polarity != 0, 0);
        lst_cc2Mapping.setActive(activeLevel && imperxBobcatState.useCc2Mapping != 0, 0);
        lst_in1Polarity.setActive(activeLevel && imperxBobcatState.useIn1Polarity != 0, 0);
        lst_in1Mapping.setActive(activeLevel && imperxBobcatState.useIn1Mapping != 0, 0);
        lst_in2Polarity.setActive(activeLevel && imperxBobcatState.useIn2Polarity != 0, 0);
        lst_in2Mapping.setActive(activeLevel && imperxBobcatState.useIn2Mapping != 0, 0);
        lst_out1Polarity.setActive(activeLevel && imperxBobcatState.useOut1Polarity != 0, 0);
        lst_out1Mapping.setActive(activeLevel && imperxBobcatState.useOut1Mapping != 0, 0);
        lst_out2Polarity.setActive(activeLevel && imperxBobcatState.useOut2Polarity != 0, 0);
        lst_out2Mapping.setActive(activeLevel && imperxBobcatState.useOut2Mapping != 0, 0);
        lst_clspPolarity.setActive(activeLevel && imperxBobcatState.useClspPolarity != 0, 0);
        lst_clspMapping.setActive(activeLevel && imperxBobcatState.useClspMapping != 0, 0);

        // The Use switches stay usable so a feature cleared by camDownloadID can be turned back on
        // by hand.
        on_useClspPolarity.setActive(activeLevel, 0);
        on_useClspMapping.setActive(activeLevel, 0);
        on_useFval.setActive(activeLevel, 0);
        on_useLval.setActive(activeLevel, 0);
        on_useAutoIris.setActive(activeLevel, 0);
        on_useCc1Polarity.setActive(activeLevel, 0);
        on_useCc2Polarity.setActive(activeLevel, 0);
        on_useCc1Mapping.setActive(activeLevel, 0);
        on_useCc2Mapping.setActive(activeLevel, 0);
        on_useIn1Polarity.setActive(activeLevel, 0);
        on_useIn2Polarity.setActive(activeLevel, 0);
        on_useIn1Mapping.setActive(activeLevel, 0);
        on_useIn2Mapping.setActive(activeLevel, 0);
        on_useOut1Polarity.setActive(activeLevel, 0);
        on_useOut2Polarity.setActive(activeLevel, 0);
        on_useOut1Mapping.setActive(activeLevel, 0);
        on_useOut2Mapping.setActive(activeLevel, 0);

        // strobe enable switches
        on_useStrobe1Select.setActive(activeLevel, 0);
        on_useStrobe2Select.setActive(activeLevel, 0);
        on_useStrobeDuration.setActive(activeLevel, 0);
        on_useStrobe2Duration.setActive(activeLevel, 0);
        on_useStrobe1Position.setActive(activeLevel, 0);
        on_useStrobe2Position.setActive(activeLevel, 0);

        // Strobe settings follow the same rule as the I/O lists.
        lst_strobe1Select.setActive(activeLevel && (imperxBobcatState.useStrobe1Select != 0), 0);
        lst_strobe2Select.setActive(activeLevel && (imperxBobcatState.useStrobe2Select != 0), 0);
        ni_strobe1Position.setActive(activeLevel && (imperxBobcatState.useStrobe1Position != 0), 0);
        ni_strobe2Position.setActive(activeLevel && (imperxBobcatState.useStrobe2Position != 0), 0);
        ni_strobeDuration.setActive(activeLevel && (imperxBobcatState.useStrobeDuration != 0), 0);
        ni_strobe2Duration.setActive(activeLevel && (imperxBobcatState.useStrobe2Duration != 0), 0);

        // Binning and the per-direction bin-mode boxes are offered only on monochrome models. The
        // vertical box needs a vertical factor of 2 (0x0102 or 0x0202), the horizontal box a
        // horizontal factor of 2 (0x0201 or 0x0202).
        lst_binning.setActive(activeLevel && isMono, 0);
        gon_binMode.setActive1(1, 1,
            activeLevel && isMono && (imperxBobcatState.binning == 0x0102 || imperxBobcatState.binning == 0x0202), 0);
        gon_binMode.setActive1(256, 256,
            activeLevel && isMono && (imperxBobcatState.binning == 0x0201 || imperxBobcatState.binning == 0x0202), 0);

        lst_scanMode.setActive(activeLevel, 0);
        lst_fval.setActive(activeLevel && (imperxBobcatState.useFval != 0), 0);
        lst_lval.setActive(activeLevel && (imperxBobcatState.useLval != 0), 0);

        // Exposure panel
        lst_expControl.setActive(activeLevel, 0);
        // 0x70 is 'p', the programmed exposure mode. Long exposure and the exposure time apply
        // only there, and the time input also needs AEC to be off.
        lst_expLong.setActive(activeLevel && (imperxBobcatState.expControl == 0x70), 0);
        ni_exposure.setActive(activeLevel && (imperxBobcatState.expControl == 0x70) && imperxBobcatState.aec == 0, 0);
        lst_speed.setActive(activeLevel, 0);

        // Trigger panel
        lst_trigInput.setActive(activeLevel, 0);
        // IntX.CC(102, 102) is built from the code of 'f' twice, the free-run pair, so in free run
        // every trigger setting is greyed out.
        lst_trigEdge.setActive(activeLevel && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        lst_trigOverlap.setActive(activeLevel && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        lst_trigBounce.setActive(activeLevel  && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigBounce.setActive(activeLevel   && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigGlitch.setActive(activeLevel   && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        lst_trigMode.setActive(activeLevel    && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        lst_trigStrobeEnable.setActive(activeLevel  && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigFrames.setActive(activeLevel   && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigPulses.setActive(activeLevel   && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigExpDelay.setActive(activeLevel && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);
        ni_trigStrobeDelay.setActive(activeLevel && (imperxBobcatState.trigInput != IntX.CC(102, 102)), 0);

        //auto-iris
        lst_autoIris.setActive(activeLevel && (imperxBobcatState.useAutoIris != 0), 0);

        //digitalGain, offset
        ni_digitalGain.setActive(activeLevel, 0);
        // The threshold applies to the HPC values that include dynamic correction: 2, 3 and 5.
        ni_hpcThreshold.setActive(activeLevel && (imperxBobcatState.enableHPC == 0x0002 || imperxBobcatState.enableHPC == 0x0003 || imperxBobcatState.enableHPC == 0x0005), 0);
        ni_digitalOffset.setActive(activeLevel, 0);
        //black level
        ni_blackLevel.setActive(activeLevel && (imperxBobcatState.blackMode == 0), 0);
        //blackmode
        on_blackMode.setActive(activeLevel, 0);

        //analog gain
        lst_preampGain1.setActive(activeLevel && (imperxBobcatState.agc  == 0), 0);
        // Manual analog settings are greyed while AGC runs; channel 2 needs two or four taps,
        // channels 3 and 4 need four.
        lst_preampGain2.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has2Tap || has4Tap), 0);
        lst_preampGain3.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has4Tap), 0);
        lst_preampGain4.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has4Tap), 0);

        //analog offset
        ni_analogOffset0.setActive(activeLevel && (imperxBobcatState.agc  == 0), 0);
        // Offsets use the same tap rules as the pre-amp gains.
        ni_analogOffset1.setActive(activeLevel && (imperxBobcatState.agc  == 0) && (has2Tap || has4Tap), 0);
        ni_analogOffset2.setActive(activeLevel && (imperxBobcatState.agc  == 0) && (has4Tap), 0);
        ni_analogOffset3.setActive(activeLevel && (imperxBobcatState.agc  == 0) && (has4Tap), 0);
        ni_analogOffsetGang.setActive(activeLevel && (imperxBobcatState.agc == 0), 0);

        //analog gain
        ni_analogGain0.setActive(activeLevel && (imperxBobcatState.agc == 0), 0);
        ni_analogGain1.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has2Tap || has4Tap), 0);
        ni_analogGain2.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has4Tap), 0);
        ni_analogGain3.setActive(activeLevel && (imperxBobcatState.agc == 0) && (has4Tap), 0);
        ni_analogGainGang.setActive(activeLevel && (imperxBobcatState.agc == 0), 0);

        lst_enableBLC.setActive(activeLevel, 0);
        //tap balance
        lst_tapBalance.setActive(activeLevel && has2Tap | has4Tap | isTiger, 0);

        btn_camCommand[0].setActive(activeLevel && has2Tap | has4Tap | isTiger && (imperxBobcatState.tapBalance == 0), 0);
        btn_camCommand[1].setActive(activeLevel && imperxBobcatState.ctrlmode != CameraState.OFFLINE, 0);
        //wb balance
        lst_wbBalance.setActive(activeLevel && isColor, 0);
        // Manual gains and the one-shot button need white balance mode 3 on a colour model.
        ni_wbRed.setActive(activeLevel && isColor && (imperxBobcatState.wbBalance == 3), 0);
        ni_wbGrn.setActive(activeLevel && isColor && (imperxBobcatState.wbBalance == 3), 0);
        ni_wbBlu.setActive(activeLevel && isColor && (imperxBobcatState.wbBalance == 3), 0);
        btn_camCommand[6].setActive(activeLevel && isColor && (imperxBobcatState.wbBalance == 3), 0);

        // control loops
        lst_agc.setActive(activeLevel, 0);
        lst_aec.setActive(activeLevel, 0);
        on_agc.setActive(activeLevel, 0);
        on_aec.setActive(activeLevel, 0);
        lst_agcSpeed.setActive(activeLevel, 0);
        lst_aecSpeed.setActive(activeLevel, 0);
        ni_agcMaxGain.setActive(activeLevel, 0);
        ni_agcMinGain.setActive(activeLevel, 0);
        ni_aecMaxExp.setActive(activeLevel, 0);
        ni_aecMinExp.setActive(activeLevel, 0);
        ni_axcLumi.setActive(activeLevel, 0);
        lst_axcLumiType.setActive(activeLevel, 0);

        //framerate control stuff
        lst_framerateCtrl.setActive(activeLevel, 0);

        //AOI
        ni_aoiTop.setActive(activeLevel && isTiger
            | (imperxBobcatState.enableAOI != 0), activeLevel? 4: 0);
        ni_aoiWidth.setActive(activeLevel && isTiger
            | (imperxBobcatState.enableAOI != 0), activeLevel? 4: 0);
        ni_aoiLeft.setActive(activeLevel && isTiger
            | (imperxBobcatState.enableAOI != 0), activeLevel? 4: 0);
        ni_aoiHeight.setActive(activeLevel && isTiger
            | (imperxBobcatState.enableAOI != 0), activeLevel? 4: 0);

        //enhance panel
        lst_enhance.setActive(activeLevel && !isColor, 0);
        // Enhancement points need enhancement turned on and a monochrome model.
        ni_enhanceX1.setActive(activeLevel && (imperxBobcatState.enhance != 0) && !isColor, 0);
        ni_enhanceX2.setActive(activeLevel && (imperxBobcatState.enhance != 0) && !isColor, 0);
        ni_enhanceY1.setActive(activeLevel && (imperxBobcatState.enhance != 0) && !isColor, 0);
        ni_enhanceY2.setActive(activeLevel && (imperxBobcatState.enhance != 0) && !isColor, 0);

        lst_enableAOI.setActive(activeLevel, 0);
        lst_enableDPC.setActive(activeLevel, 0);
        lst_enableHPC.setActive(activeLevel, 0);
        lst_enableFFC.setActive(activeLevel, 0);
        lst_enableVSC.setActive(activeLevel, 0);
        lst_enableLUT.setActive(activeLevel, 0);
        lst_lutN.setActive(activeLevel, 0);

        // Time inputs are active only while their control switch is on.
        ni_lineTime.setActive(activeLevel && (imperxBobcatState.lineTimeCtrl != 0), 0);
        on_lineTimeCtrl.setActive(activeLevel, 0);
        ni_frameTime.setActive(activeLevel  && (imperxBobcatState.frameTimeCtrl != 0), 0);
        on_frameTimeCtrl.setActive(activeLevel, 0);
        ni_lutloadgamma.setActive(activeLevel, 0);
        txt_lutloadexp.setActive(activeLevel, 0);
        // LUT load buttons stay inactive in OFFLINE control mode.
        btn_camCommand[2].setActive(activeLevel && (imperxBobcatState.ctrlmode != CameraState.OFFLINE), 0);
        btn_camCommand[3].setActive(activeLevel && (imperxBobcatState.ctrlmode != CameraState.OFFLINE), 0);
        btn_camCommand[4].setActive(activeLevel && (imperxBobcatState.ctrlmode != CameraState.OFFLINE), 0);
        btn_camCommand[5].setActive(activeLevel && (imperxBobcatState.ctrlmode != CameraState.OFFLINE), 0);
        try {
            // Shows the exposure strip whenever the user is not on the Port card; a failing
            // card-name lookup is ignored.
            flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException e) {

        }
        // The base class then handles the enable states of its own inputs.
        super.setMuiDisable(imperxBobcatState);
    }

	/** Copy the mui inputs into the camera state. */
	@Override
	protected void getMuiInput(CameraState state, Object input) {
		// Copies each widget's variable into the state field of the same name. Numeric inputs are
		// cast to RefDbl, RefInt or RefString to match the variable type given at construction.
		ImperxBobcatState s = (ImperxBobcatState)state;
		// Boot settings
		s.bootFrom = lst_bootFrom.getTheVar().get();
		// Both boot fields are copied even though bootFrom is display only; camCommand code 1
		// overwrites it with the read-back.
		s.bootSet = lst_bootSet.getTheVar().get();
		// Camera settings
		s.testPattern = lst_testPattern.getTheVar().get();
		s.bitDepth = lst_bitDepth.getTheVar().get();
		s.tapMode = lst_tapMode.getTheVar().get();
		s.clMode = lst_clMode.getTheVar().get();
		s.adBits = lst_adBits.getTheVar().get();
		s.dataFormat = lst_dataFormat.getTheVar().get();
		s.bitShift = lst_bitShift.getTheVar().get();
		s.negative = lst_negative.getTheVar().get();
		s.mirror = lst_mirror.getTheVar().get();
		s.cc1Polarity = lst_cc1Polarity.getTheVar().get();
		s.cc1Mapping = lst_cc1Mapping.getTheVar().get();
		s.cc2Polarity = lst_cc2Polarity.getTheVar().get();
		s.cc2Mapping = lst_cc2Mapping.getTheVar().get();
		s.in1Polarity = lst_in1Polarity.getTheVar().get();
		s.in1Mapping = lst_in1Mapping.getTheVar().get();
		s.in2Polarity = lst_in2Polarity.getTheVar().get();
		s.in2Mapping = lst_in2Mapping.getTheVar().get();
		s.out1Polarity = lst_out1Polarity.getTheVar().get();
		s.out1Mapping = lst_out1Mapping.getTheVar().get();
		s.out2Polarity = lst_out2Polarity.getTheVar().get();
		s.out2Mapping = lst_out2Mapping.getTheVar().get();
		s.clspPolarity = lst_clspPolarity.getTheVar().get();
		s.clspMapping = lst_clspMapping.getTheVar().get();
		s.strobe1Select = lst_strobe1Select.getTheVar().get();
		s.strobe2Select = lst_strobe2Select.getTheVar().get();
		// Strobe times are doubles, so their variables are read through RefDbl.
		s.strobe1Position = ((RefDbl)ni_strobe1Position.getTheVar()).get();
		s.strobe2Position = ((RefDbl)ni_strobe2Position.getTheVar()).get();
		s.strobeDuration = ((RefDbl)ni_strobeDuration.getTheVar()).get();
		s.strobe2Duration = ((RefDbl)ni_strobe2Duration.getTheVar()).get();
		s.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		s.scanMode = lst_scanMode.getTheVar().get();
		s.binning = lst_binning.getTheVar().get();
		s.binMode = gon_binMode.getTheVar().get();
		s.fval = lst_fval.getTheVar().get();
		s.lval = lst_lval.getTheVar().get();
		s.expControl = lst_expControl.getTheVar().get();
		s.expLong = lst_expLong.getTheVar().get();
		s.speed = lst_speed.getTheVar().get();
		s.trigInput = lst_trigInput.getTheVar().get();
		s.trigEdge = lst_trigEdge.getTheVar().get();
		s.trigOverlap = lst_trigOverlap.getTheVar().get();
		s.trigBounce = lst_trigBounce.getTheVar().get();
		s.trigMode = lst_trigMode.getTheVar().get();
		s.trigStrobeEnable = lst_trigStrobeEnable.getTheVar().get();
		s.autoIris = lst_autoIris.getTheVar().get();
		s.preampGain1 = lst_preampGain1.getTheVar().get();
		s.preampGain2 = lst_preampGain2.getTheVar().get();
		s.preampGain3 = lst_preampGain3.getTheVar().get();
		s.preampGain4 = lst_preampGain4.getTheVar().get();
		s.enableBLC = lst_enableBLC.getTheVar().get();
		s.tapBalance = lst_tapBalance.getTheVar().get();
		s.wbBalance = lst_wbBalance.getTheVar().get();
		s.aecSpeed = lst_aecSpeed.getTheVar().get();
		s.agcSpeed = lst_agcSpeed.getTheVar().get();
		s.axcLumiType = lst_axcLumiType.getTheVar().get();
		s.framerateCtrl = lst_framerateCtrl.getTheVar().get();
		s.enhance = lst_enhance.getTheVar().get();
		s.enableDPC = lst_enableDPC.getTheVar().get();
		s.enableHPC = lst_enableHPC.getTheVar().get();
		s.enableFFC = lst_enableFFC.getTheVar().get();
		s.enableVSC = lst_enableVSC.getTheVar().get();
		s.enableLUT = lst_enableLUT.getTheVar().get();
		s.enableAOI = lst_enableAOI.getTheVar().get();
		s.lutN = lst_lutN.getTheVar().get();
		s.trigBounceD = ((RefDbl)ni_trigBounce.getTheVar()).get();
		s.trigGlitch = ((RefDbl)ni_trigGlitch.getTheVar()).get();
		s.axcLumi = ((RefInt)ni_axcLumi.getTheVar()).get();
		s.trigFrames = ((RefInt)ni_trigFrames.getTheVar()).get();
		s.trigPulses = ((RefInt)ni_trigPulses.getTheVar()).get();
		s.trigExpDelay = ((RefDbl)ni_trigExpDelay.getTheVar()).get();
		s.trigStrobeDelay = ((RefDbl)ni_trigStrobeDelay.getTheVar()).get();
		s.digitalGain = ((RefDbl)ni_digitalGain.getTheVar()).get();
		s.hpcThreshold = ((RefInt)ni_hpcThreshold.getTheVar()).get();
		s.digitalOffset = ((RefInt)ni_digitalOffset.getTheVar()).get();
		s.blackLevel = ((RefInt)ni_blackLevel.getTheVar()).get();
		s.analogOffset[0] = ((RefInt)ni_analogOffset0.getTheVar()).get();
		s.analogOffset[1] = ((RefInt)ni_analogOffset1.getTheVar()).get();
		s.analogOffset[2] = ((RefInt)ni_analogOffset2.getTheVar()).get();
		s.analogOffset[3] = ((RefInt)ni_analogOffset3.getTheVar()).get();
		s.analogOffsetGang = ((RefInt)ni_analogOffsetGang.getTheVar()).get();
		s.analogGain[0] = ((RefDbl)ni_analogGain0.getTheVar()).get();
		s.analogGain[1] = ((RefDbl)ni_analogGain1.getTheVar()).get();
		s.analogGain[2] = ((RefDbl)ni_analogGain2.getTheVar()).get();
		s.analogGain[3] = ((RefDbl)ni_analogGain3.getTheVar()).get();
		s.analogGainGang = ((RefDbl)ni_analogGainGang.getTheVar()).get();
		s.agcMaxGain = ((RefDbl)ni_agcMaxGain.getTheVar()).get();
		s.agcMinGain = ((RefDbl)ni_agcMinGain.getTheVar()).get();
		s.aecMaxExp = ((RefDbl)ni_aecMaxExp.getTheVar()).get();
		s.aecMinExp = ((RefDbl)ni_aecMinExp.getTheVar()).get();
		s.aoiLeft = ((RefInt)ni_aoiLeft.getTheVar()).get();
		s.aoiWidth = ((RefInt)ni_aoiWidth.getTheVar()).get();
		s.aoiTop = ((RefInt)ni_aoiTop.getTheVar()).get();
		s.aoiHeight = ((RefInt)ni_aoiHeight.getTheVar()).get();
		s.enhanceX1 = ((RefInt)ni_enhanceX1.getTheVar()).get();
		s.enhanceX2 = ((RefInt)ni_enhanceX2.getTheVar()).get();
		s.enhanceY1 = ((RefInt)ni_enhanceY1.getTheVar()).get();
		s.enhanceY2 = ((RefInt)ni_enhanceY2.getTheVar()).get();
		s.lineTime = ((RefInt)ni_lineTime.getTheVar()).get();
		s.frameTime = ((RefDbl)ni_frameTime.getTheVar()).get();
		s.lutloadgamma = ((RefDbl)ni_lutloadgamma.getTheVar()).get();
		s.lutloadexp = ((RefString)txt_lutloadexp.getTheVar()).get();
		s.lineTimeCtrl = on_lineTimeCtrl.getTheVar().get();
		s.frameTimeCtrl = on_frameTimeCtrl.getTheVar().get();
		s.wbRed = ((RefInt)ni_wbRed.getTheVar()).get();
		s.wbGrn = ((RefInt)ni_wbGrn.getTheVar()).get();
		s.wbBlu = ((RefInt)ni_wbBlu.getTheVar()).get();
		s.useClspPolarity = on_useClspPolarity.getTheVar().get();
		s.useClspMapping = on_useClspMapping.getTheVar().get();
		s.useFval = on_useFval.getTheVar().get();
		s.useLval = on_useLval.getTheVar().get();
		s.blackMode = on_blackMode.getTheVar().get();
		s.useAutoIris = on_useAutoIris.getTheVar().get();
		s.useCc1Polarity = on_useCc1Polarity.getTheVar().get();
		s.useCc2Polarity = on_useCc2Polarity.getTheVar().get();
		s.useCc1Mapping = on_useCc1Mapping.getTheVar().get();
		s.useCc2Mapping = on_useCc2Mapping.getTheVar().get();
		s.useIn1Polarity = on_useIn1Polarity.getTheVar().get();
		s.useIn2Polarity = on_useIn2Polarity.getTheVar().get();
		s.useIn1Mapping = on_useIn1Mapping.getTheVar().get();
		s.useIn2Mapping = on_useIn2Mapping.getTheVar().get();
		s.useOut1Polarity = on_useOut1Polarity.getTheVar().get();
		s.useOut2Polarity = on_useOut2Polarity.getTheVar().get();
		s.useOut1Mapping = on_useOut1Mapping.getTheVar().get();
		s.useOut2Mapping = on_useOut2Mapping.getTheVar().get();
		s.useStrobe1Select = on_useStrobe1Select.getTheVar().get();
		s.useStrobe2Select = on_useStrobe2Select.getTheVar().get();
		s.useStrobeDuration = on_useStrobeDuration.getTheVar().get();
		s.useStrobe2Duration = on_useStrobe2Duration.getTheVar().get();
		s.useStrobe1Position = on_useStrobe1Position.getTheVar().get();
		s.useStrobe2Position = on_useStrobe2Position.getTheVar().get();

		// AEC and AGC come from their list input when no input or that list
		// input is given, otherwise from their on/off input
		if (input != null && !input.equals(lst_aec))
			s.aec = on_aec.getTheVar().get();
		else
			s.aec = lst_aec.getTheVar().get();
		// The constructor passes null, so at start-up both values come from the lists.
		if (input != null && !input.equals(lst_agc))
			s.agc = on_agc.getTheVar().get();
		else
			s.agc = lst_agc.getTheVar().get();
		// The base class then copies its own inputs.
		super.getMuiInput(state, input);
	}

    /**
     * Pushes every state field into its widget, the reverse of getMuiInput; it is called after
     * downloads and repairs so the panel shows the values now in effect.
     */
    @Override
    protected void setMuiInput ( CameraState camstate ) {
        // Text fields take the identification strings and numeric inputs the limits as they are.
        ImperxBobcatState bobcatState = ( ImperxBobcatState ) camstate;

        /* Version tab */
        txt_firmwareRev.updateVar( bobcatState.firmwareRev );
        txt_firmwareBuild.updateVar( bobcatState.firmwareBuild );
        txt_assPart.updateVar( bobcatState.assPart );
        txt_camSerial.updateVar( bobcatState.camSerial );
        txt_ccdSerial.updateVar( bobcatState.ccdSerial );
        txt_manuDate.updateVar( bobcatState.manuDate );
        txt_camType.updateVar( bobcatState.camType );
        /* Temperature */
        ni_temp.updateVar( bobcatState.temp );

        /* Parameter ranges */
        ni_minWidth.updateVar( bobcatState.minWidth );
        ni_maxWidth.updateVar( bobcatState.maxWidth );
        ni_minHeight.updateVar( bobcatState.minHeight );
        ni_maxHeight.updateVar( bobcatState.maxHeight );
        ni_minLinePeriod.updateVar( bobcatState.minLinePeriod );
        ni_minExposure.updateVar( bobcatState.minExposure );
        ni_maxExposure.updateVar( bobcatState.maxExposure );
        ni_minFramePeriod.updateVar( bobcatState.minFramePeriod );
        lst_testPattern.updateVar( bobcatState.testPattern );

        /* Boot source */
        lst_bootFrom.updateVar( bobcatState.bootFrom );
        lst_bootSet.updateVar( bobcatState.bootSet );

        /* Channel parameters */
        lst_bitDepth.updateVar( bobcatState.bitDepth );
        lst_tapMode.updateVar( bobcatState.tapMode );
        lst_clMode.updateVar( bobcatState.clMode );
        lst_adBits.updateVar( bobcatState.adBits );
        lst_dataFormat.updateVar( bobcatState.dataFormat );
        lst_bitShift.updateVar( bobcatState.bitShift );

        lst_negative.updateVar( bobcatState.negative );
        lst_mirror.updateVar( bobcatState.mirror );

        /* Signal polarity/mapping */
        lst_cc1Polarity.updateVar( bobcatState.cc1Polarity );
        lst_cc1Mapping.updateVar( bobcatState.cc1Mapping );
        lst_cc2Polarity.updateVar( bobcatState.cc2Polarity );
        lst_cc2Mapping.updateVar( bobcatState.cc2Mapping );
        lst_in1Polarity.updateVar( bobcatState.in1Polarity );
        lst_in1Mapping.updateVar( bobcatState.in1Mapping );
        lst_in2Polarity.updateVar( bobcatState.in2Polarity );
        lst_in2Mapping.updateVar( bobcatState.in2Mapping );
        lst_out1Polarity.updateVar( bobcatState.out1Polarity );
        lst_out1Mapping.updateVar( bobcatState.out1Mapping );
        lst_out2Polarity.updateVar( bobcatState.out2Polarity );
        lst_out2Mapping.updateVar( bobcatState.out2Mapping );
        lst_clspPolarity.updateVar( bobcatState.clspPolarity );
        lst_clspMapping.updateVar( bobcatState.clspMapping );

        /* Strobe */
        lst_strobe1Select.updateVar( bobcatState.strobe1Select );
        lst_strobe2Select.updateVar( bobcatState.strobe2Select );
        ni_strobe1Position.updateVar( bobcatState.strobe1Position );
        ni_strobe2Position.updateVar( bobcatState.strobe2Position );
        ni_strobeDuration.updateVar( bobcatState.strobeDuration );
        ni_strobe2Duration.updateVar( bobcatState.strobe2Duration );

        /* Parameter setting tab */
        /* Scan mode */
        lst_scanMode.updateVar( bobcatState.scanMode );

        /* Binning */
        lst_binning.updateVar( bobcatState.binning );
        gon_binMode.updateVar( bobcatState.binMode );

        /* Extended signals */
        lst_fval.updateVar( bobcatState.fval );
        lst_lval.updateVar( bobcatState.lval );

        /* Exposure */
        lst_expControl.updateVar( bobcatState.expControl );
        lst_expLong.updateVar( bobcatState.expLong );
        ni_exposure.updateVar( bobcatState.exposure );

        /* Speed */
        lst_speed.updateVar( bobcatState.speed );

        /* Trigger input */
        lst_trigInput.updateVar( bobcatState.trigInput );
        lst_trigEdge.updateVar( bobcatState.trigEdge );
        lst_trigOverlap.updateVar( bobcatState.trigOverlap );
        lst_trigBounce.updateVar( bobcatState.trigBounce );

        ni_trigBounce.updateVar( bobcatState.trigBounceD );
        ni_trigGlitch.updateVar( bobcatState.trigGlitch );

        /* Trigger mode */
        lst_trigMode.updateVar( bobcatState.trigMode );
        lst_trigStrobeEnable.updateVar( bobcatState.trigStrobeEnable );
        lst_autoIris.updateVar( bobcatState.autoIris );
        ni_trigFrames.updateVar( bobcatState.trigFrames );
        ni_trigPulses.updateVar( bobcatState.trigPulses );
        ni_trigExpDelay.updateVar( bobcatState.trigExpDelay );
        ni_trigStrobeDelay.updateVar( bobcatState.trigStrobeDelay );

        /* Gain control */
        ni_digitalGain.updateVar( bobcatState.digitalGain );

        /* High pixel clamp */
        ni_hpcThreshold.updateVar( bobcatState.hpcThreshold );

        /* Black level */
        ni_digitalOffset.updateVar( bobcatState.digitalOffset );
        ni_blackLevel.updateVar( bobcatState.blackLevel );
        lst_preampGain1.updateVar( bobcatState.preampGain1 );
        lst_preampGain2.updateVar( bobcatState.preampGain2 );
        lst_preampGain3.updateVar( bobcatState.preampGain3 );
        lst_preampGain4.updateVar( bobcatState.preampGain4 );
        ni_analogOffset0.updateVar( bobcatState.analogOffset[0] );
        ni_analogOffset1.updateVar( bobcatState.analogOffset[1] );
        ni_analogOffset2.updateVar( bobcatState.analogOffset[2] );
        ni_analogOffset3.updateVar( bobcatState.analogOffset[3] );
        ni_analogOffsetGang.updateVar( bobcatState.analogOffsetGang );
        ni_analogGain0.updateVar( bobcatState.analogGain[0] );
        ni_analogGain1.updateVar( bobcatState.analogGain[1] );
        ni_analogGain2.updateVar( bobcatState.analogGain[2] );
        ni_analogGain3.updateVar( bobcatState.analogGain[3] );
        ni_analogGainGang.updateVar( bobcatState.analogGainGang );
        lst_enableBLC.updateVar( bobcatState.enableBLC );

        /* White balance */
        lst_tapBalance.updateVar( bobcatState.tapBalance );
        lst_wbBalance.updateVar( bobcatState.wbBalance );

        /* AEC/AGC */
        lst_agc.updateVar( bobcatState.agc );
        lst_aec.updateVar( bobcatState.aec );

        // agc and aec go to both the list and the switch, so the two views never disagree after an
        // update.
        on_agc.updateVar( bobcatState.agc );
        on_aec.updateVar( bobcatState.aec );

        lst_agcSpeed.updateVar( bobcatState.agcSpeed );
        lst_aecSpeed.updateVar( bobcatState.aecSpeed );
        ni_agcMaxGain.updateVar( bobcatState.agcMaxGain );
        ni_agcMinGain.updateVar( bobcatState.agcMinGain );
        ni_aecMaxExp.updateVar( bobcatState.aecMaxExp );
        ni_aecMinExp.updateVar( bobcatState.aecMinExp );

        /* AXC */
        lst_axcLumiType.updateVar( bobcatState.axcLumiType );
        ni_axcLumi.updateVar( bobcatState.axcLumi );

        /* Frame rate control */
        lst_framerateCtrl.updateVar( bobcatState.framerateCtrl );

        /* AOI */
        ni_aoiTop.updateVar( bobcatState.aoiTop );
        ni_aoiWidth.updateVar( bobcatState.aoiWidth );
        ni_aoiLeft.updateVar( bobcatState.aoiLeft );
        ni_aoiHeight.updateVar( bobcatState.aoiHeight );

        /* Enhancement */
        lst_enhance.updateVar( bobcatState.enhance );
        ni_enhanceX1.updateVar( bobcatState.enhanceX1 );
        ni_enhanceX2.updateVar( bobcatState.enhanceX2 );
        ni_enhanceY1.updateVar( bobcatState.enhanceY1 );
        ni_enhanceY2.updateVar( bobcatState.enhanceY2 );

        /* Correction tab */
        /* Dynamic pixel correction */
        lst_enableDPC.updateVar( bobcatState.enableDPC );

        /* High pixel correction */
        lst_enableHPC.updateVar( bobcatState.enableHPC );

        /* Flat-field correction */
        lst_enableFFC.updateVar( bobcatState.enableFFC );

        /* Variable Shading Correction */
        lst_enableVSC.updateVar( bobcatState.enableVSC );

        /* User look-up table */
        lst_enableLUT.updateVar( bobcatState.enableLUT );

        /* AOI */
        lst_enableAOI.updateVar( bobcatState.enableAOI );

        /* Look-up table selection */
        lst_lutN.updateVar( bobcatState.lutN );

        /* Advanced tab */
        /* Line time */
        ni_lineTime.updateVar( bobcatState.lineTime );

        /* Frame time */
        ni_frameTime.updateVar( bobcatState.frameTime );

        /* Line time control */
        on_lineTimeCtrl.updateVar( bobcatState.lineTimeCtrl );

        /* Frame time control */
        on_frameTimeCtrl.updateVar( bobcatState.frameTimeCtrl );

        ni_lutloadgamma.updateVar( bobcatState.lutloadgamma );
        txt_lutloadexp.updateVar( bobcatState.lutloadexp );

        /* White balance */
        ni_wbRed.updateVar( bobcatState.wbRed );
        ni_wbGrn.updateVar( bobcatState.wbGrn );
        ni_wbBlu.updateVar( bobcatState.wbBlu );

        on_useClspPolarity.updateVar( bobcatState.useClspPolarity );
        on_useClspMapping.updateVar( bobcatState.useClspMapping );
        on_useFval.updateVar( bobcatState.useFval );
        on_useLval.updateVar( bobcatState.useLval );
        on_blackMode.updateVar( bobcatState.blackMode );
        on_useAutoIris.updateVar( bobcatState.useAutoIris );
        on_useCc1Polarity.updateVar( bobcatState.useCc1Polarity );
        on_useCc2Polarity.updateVar( bobcatState.useCc2Polarity );
        on_useCc1Mapping.updateVar( bobcatState.useCc1Mapping );
        on_useCc2Mapping.updateVar( bobcatState.useCc2Mapping );
        on_useIn1Polarity.updateVar( bobcatState.useIn1Polarity );
        on_useIn2Polarity.updateVar( bobcatState.useIn2Polarity );
        on_useIn1Mapping.updateVar( bobcatState.useIn1Mapping );
        on_useIn2Mapping.updateVar( bobcatState.useIn2Mapping );
        on_useOut1Polarity.updateVar( bobcatState.useOut1Polarity );
        on_useOut2Polarity.updateVar( bobcatState.useOut2Polarity );
        on_useOut1Mapping.updateVar( bobcatState.useOut1Mapping );
        on_useOut2Mapping.updateVar( bobcatState.useOut2Mapping );
        on_useStrobe1Select.updateVar( bobcatState.useStrobe1Select );
        on_useStrobe2Select.updateVar( bobcatState.useStrobe2Select );
        on_useStrobeDuration.updateVar( bobcatState.useStrobeDuration );
        on_useStrobe2Duration.updateVar( bobcatState.useStrobe2Duration );
        on_useStrobe1Position.updateVar( bobcatState.useStrobe1Position );
        on_useStrobe2Position.updateVar( bobcatState.useStrobe2Position );

        // The base class then refreshes its own inputs.
        super.setMuiInput( camstate );

    }

    /**
     * Status polling: each index stands for one status group, refreshed from the camera into the
     * state.
     */
    @Override
    protected void camStatus ( OutputStream cameraStream, CameraState camState,
            int nameIndex ) throws SerialControlException {
        ImperxBobcatState bobcatState = ( ImperxBobcatState ) camState;

        // Only index 0, the Update Temp. button, does anything; other indexes are ignored.
        switch ( nameIndex ) {
            case 0:
                /* Temperature register, 10-bit raw value */
                if ( isBobcat || isTiger ) {
                    // The low 10 bits of register 0x6010 go through IntX.signExtend with width 10
                    // and are scaled by 0.25.
                    bobcatState.temp = IntX.signExtend( query( 0x6010 ) & 0x3FF, 10 ) * 0.25;
                }
                if ( isCheetah ) {
                    // isCheetah models use a falling line instead: a raw 600 gives 246.312 − 0.304
                    // × 600 = 63.912.
                    bobcatState.temp = 246.312 - 0.304 * ( query( 0x6010 ) & 0x3FF );
                }
                break;
            default:
                break;
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////

	protected void camDownloadID (CameraState camState) throws SerialControlException
	{
		// Every field is cleared first, so whatever a throwing query leaves unread stays empty or
		// 0.
		ImperxBobcatState st = (ImperxBobcatState)camState;
		st.firmwareRev = "";
		st.firmwareBuild = "";
		st.assPart = "";
		st.camSerial = "";
		st.ccdSerial = "";
		st.manuDate = "";
		st.camType = "";
		st.temp = 0.;
		st.minWidth = 0;
		st.maxWidth = 0;
		st.minHeight = 0;
		st.maxHeight = 0;
		st.minLinePeriod = 0;
		st.minExposure = 0.;
		st.maxExposure = 0.;
		st.minFramePeriod = 0.;
		st.bootFrom = 0;
		st.bootSet = 0;
			int x;
			// The revision packs two 4-bit and three 8-bit fields: 0x12030405 reads as "1 2
			// 3.4.5".
			x = query(0x6004);  st.firmwareRev = ((x>>28)&15) + " " + ((x>>24)&15) + " " + ((x>>16)&255) + "." + ((x>>8)&255) + "." + (x&255);
		if (isBobcat)
		{
			x = query(0x6008);  st.firmwareBuild = ((x>>24)&255) + "." + ((x>>16)&255) + "." + ((x>>8)&255) + "." + (x&255);
			// Text fields join several four-character registers read by queryStr, in address
			// order.
			st.assPart = queryStr(0x7004) + queryStr(0x7008) + queryStr(0x700C) + queryStr(0x7010);
			st.camSerial = queryStr(0x7014) + queryStr(0x7018);
			st.ccdSerial = queryStr(0x701C) + queryStr(0x7020);
			st.manuDate = queryStr(0x7024) + queryStr(0x7028);
			st.camType = queryStr(0x702C) + queryStr(0x7030) + queryStr(0x7034) + queryStr(0x7038);
			// Minimum in the low 16 bits, maximum in the high 16: 0x0A000010 gives minWidth 16 and
			// maxWidth 2560.
			x = query(0x6080);  st.minWidth = x&65535;  st.maxWidth = (x>>16)&65535;
			x = query(0x6084);  st.minHeight = x&65535; st.maxHeight = (x>>16)&65535;
			// Only the high 16 bits carry the minimum line period.
			x = query(0x608C);  st.minLinePeriod = (x>>16) & 65535;
			// Times are the low 24 bits divided by 1000; a raw 5000 gives 5.0.
			x = query(0x6094);  st.minExposure = (x & 16777215) / 1000.;
			x = query(0x6090);  st.maxExposure = (x & 16777215) / 1000.;
			x = query(0x6088);  st.minFramePeriod = (x & 16777215) / 1000.;
		}
		if (isTiger)
		{
			// Four 4-bit fields and a 16-bit field: 0x1234ABCD gives "1.2.3.4.43981".
			x = query(0x6008);  st.firmwareBuild = ((x>>28)&15) + "." + ((x>>24)&15) + "." + ((x>>20)&15) + "." + ((x>>16)&15) + "." + (x&65535);
			// isTiger models join the parts with dots and start one register lower than isBobcat
			// models.
			st.assPart = queryStr(0x7000) + "." + queryStr(0x7004) + "." + queryStr(0x7008) + "." + queryStr(0x700C);
			st.camSerial = queryStr(0x7010) + queryStr(0x7014);
			st.ccdSerial = queryStr(0x7018) + queryStr(0x701C);
			st.manuDate = queryStr(0x7020) + queryStr(0x7024);
			st.camType = queryStr(0x7028) + "." + queryStr(0x702C) + "." + queryStr(0x7030) + "." + queryStr(0x7034) + "." + queryStr(0x7038);
			// Size limits come from 0x6070 and 0x6074 here, with the same low/high 16-bit split.
			x = query(0x6070);  st.minWidth = x&65535;  st.maxWidth = (x>>16)&65535;
			x = query(0x6074);  st.minHeight = x&65535; st.maxHeight = (x>>16)&65535;
			x = query(0x6084);  st.minFramePeriod = (x & 16777215) / 1000.;
		}
		if (isCheetah)
		{
			// isCheetah models read the build, the size limits, the frame time and the two serial
			// numbers only.
			x = query(0x6008);  st.firmwareBuild = ((x>>28)&15) + "." + ((x>>24)&15) + "." + ((x>>20)&15) + "." + ((x>>16)&15) + "." + (x&65535);
			x = query(0x6070);  st.minWidth = x&65535;  st.maxWidth = (x>>16)&65535;
			x = query(0x6074);  st.minHeight = x&65535; st.maxHeight = (x>>16)&65535;
			x = query(0x6084);  st.minFramePeriod = (x & 16777215) / 1000.;
			st.camSerial = queryStr(0x7010) + queryStr(0x7014);
			st.ccdSerial = queryStr(0x7018) + queryStr(0x701C);
		}
		// The temperature is read through the same path as the Update Temp. button.
		camStatus (null, st, 0);
		try
		{
			// The boot register is 0x6000 on isBobcat models and 0x5000 on the others; if the read
			// fails, the boot source shows Factory Config (0).
			if (isBobcat)  st.bootFrom = query(0x6000);
			if (isTiger || isCheetah)  st.bootFrom = query(0x5000);
		}
		catch (SerialControlException err)
		{
			st.bootFrom = 0;
		}
		// The Set list starts at the current boot source, so pressing Set without a change writes
		// the same value again.
		st.bootSet = st.bootFrom;
		// a register that cannot be queried marks its feature as unavailable
		if (isBobcat)
		{
			// Flags are only cleared here, never set back to 1, so a feature found missing stays
			// off until the user turns its Use switch on again.
			try {query(0x014C);}                      catch (SerialControlException err)  {st.useAutoIris = 0;}
			try {query(0x05AC);}                      catch (SerialControlException err)  {st.useFval = 0;}
			try {query(0x05A8);}                      catch (SerialControlException err)  {st.useLval = 0;}
			try {query(0x05A0);}                      catch (SerialControlException err)  {st.useClspPolarity = 0;}
			try {query(0x05A4);}                      catch (SerialControlException err)  {st.useClspMapping = 0;}
			try {query(0x0570);}                      catch (SerialControlException err)  {st.useCc1Polarity = 0;}
			try {query(0x0578);}                      catch (SerialControlException err)  {st.useCc2Polarity = 0;}
			try {query(0x0574);}                      catch (SerialControlException err)  {st.useCc1Mapping = 0;}
			try {query(0x057C);}                      catch (SerialControlException err)  {st.useCc2Mapping = 0;}
			try {query(0x0580);}                      catch (SerialControlException err)  {st.useIn1Polarity = 0;}
			try {query(0x0588);}                      catch (SerialControlException err)  {st.useIn2Polarity = 0;}
			try {query(0x0584);}                      catch (SerialControlException err)  {st.useIn1Mapping = 0;}
			try {query(0x058C);}                      catch (SerialControlException err)  {st.useIn2Mapping = 0;}
		}
		// The output and strobe probes run for every family.
		try {query(0x0590);}                      catch (SerialControlException err)  {st.useOut1Polarity = 0;}
		try {query(0x0598);}                      catch (SerialControlException err)  {st.useOut2Polarity = 0;}
		try {query(0x0594);}                      catch (SerialControlException err)  {st.useOut1Mapping = 0;}
		try {query(0x059C);}                      catch (SerialControlException err)  {st.useOut2Mapping = 0;}
		try {query(0x055C);}                      catch (SerialControlException err)  {st.useStrobe1Select = 0;}
		try {query(0x0560);}                      catch (SerialControlException err)  {st.useStrobe2Select = 0;}
		try {query(0x0568);}                      catch (SerialControlException err)  {st.useStrobe1Position = 0;}
		try {query(0x056C);}                      catch (SerialControlException err)  {st.useStrobe2Position = 0;}
		try {query(0x0564);}                      catch (SerialControlException err)  {st.useStrobeDuration = 0;}
		// The base class then reads its own identification data.
		super.camDownloadID(st);
	}

	/**
	 * Sends the preset command for the pressed button; code is the CamPresetsButton index.
	 */
	protected void camPreset (OutputStream s,  CameraState camState,  int code) throws SerialControlException
	{
		if (isBobcat)
		{
			// isBobcat models use one register per preset: code 0 writes 0x6060 and code 1 writes
			// 0x606C, both with value 0.
			if (code==0)  send(s, 0x6060, 0, btn_camPresets[0].getLabel());
			if (code==1)  send(s, 0x606C, 0, btn_camPresets[1].getLabel());
		}
		if (isTiger || isCheetah)
		{
			// Other families write 0x6060 and then 0x6064 with value 0, whatever the code.
			send(s, 0x6060, 0, btn_camPresets[0].getLabel());
			send(s, 0x6064, 0, btn_camPresets[0].getLabel());
		}
	}

	/**
	 * Loads ('l') or saves ('s') the user configuration slot given by module.
	 */
	protected int camEeprom (OutputStream s, CameraState camState, int op, int module) throws SerialControlException
	{
		ImperxBobcatState st = (ImperxBobcatState)camState;
		if (isBobcat)
		{
			// isBobcat models use one register per slot: load at 0x6064 + 4 × module and save at
			// 0x6074 + 4 × module, so module 1 loads through 0x6068 and saves through 0x6078.
			if (op=='l')  send(s, 0x6064+module*4, 0, btn_loadEeprom[module].getLabel());
			if (op=='s')  send(s, 0x6074+module*4, 0, btn_saveEeprom[module].getLabel());
		}
		if (isTiger || isCheetah)
		{
			// Other families first select the slot by writing module + 1 to 0x6060, then trigger
			// the load at 0x6064 or the save at 0x6068.
			if (op=='l')  send(s, 0x6060, module+1, btn_saveEeprom[module].getLabel());
			if (op=='l')  send(s, 0x6064, 0,        btn_saveEeprom[module].getLabel());
			if (op=='s')  send(s, 0x6060, module+1, btn_saveEeprom[module].getLabel());
			if (op=='s')  send(s, 0x6068, 0,        btn_saveEeprom[module].getLabel());
		}
		// Always returns 0 after the base class has done its own part.
		super.camEeprom(s, st, op, module);
		return 0;
	}

	/**
	 * Runs one-shot camera commands by button index; codes with no branch for the model return 0.
	 */
	protected int camCommand (OutputStream s,  CameraState camState,  int code) throws SerialControlException
	{
		ImperxBobcatState st = (ImperxBobcatState)camState;
		if (code==0)
		{
			// On isBobcat models code 0 writes 2 to the tap balance register 0x110.
			if (isBobcat)
			{
				send(s, 0x0110, 2, btn_camCommand[0].getLabel());
				return 100;
			}
			// isTiger models write 0 before 2 to the same register.
			if (isTiger)
			{
				send(s, 0x0110, 0, btn_camCommand[0].getLabel());
				send(s, 0x0110, 2, btn_camCommand[0].getLabel());
				return 100;
			}
		}
		if (code==1)
		{
			if (isBobcat)
			{
				// Writes the chosen boot source, then reads the register back so the display shows
				// what the camera accepted.
				send(s, 0x6000, st.bootSet, btn_camCommand[1].getLabel());
				st.bootFrom = query(0x6000);
				return 100;
			}
			// The same for the other families at 0x5000; this branch falls through to the final
			// return 0.
			if (isTiger || isCheetah)
			{
				send(s, 0x5000, st.bootSet, btn_camCommand[1].getLabel());
				st.bootFrom = query(0x5000);
			}
		}
		// Codes 2 to 5 act only on isBobcat models; on other models they fall through and return
		// 0.
		if (code>=2 && code<=5 && isBobcat)
		{
			// One entry per 12-bit input value, each limited to 0 to 4095 below.
			int[] lut = new int[4096];
			if (code!=2 && code!=3)
			{
				// LUT from the user's expression in the variable "c"
				for (int i=0; i<4096; ++i)
				{
					// Each entry evaluates the expression with c set to the index 0 to 4095; an
					// evaluation error is logged and the command returns 0 before anything is
					// uploaded.
					String[] varnames = {"c", null};
					RefFlintsVar[] varrefs = new RefFlintsVar[2];
					varrefs[0] = new RefFlintsVar(i);
					RefFlintsVar result = new RefFlintsVar(0L);
					try {
						Jpxipl2.algexpeval(st.lutloadexp, result, varnames, varrefs, false, false);
						// The result is clamped to 0 to 4095 before rounding, so "4095-C" gives
						// 4095 at index 0 and 0 at index 4095.
						lut[i] = IntX.round(Math.max(0, Math.min(4095, result.getDbl())));
					} catch (JpxerrnoException err) {
						MuiSystem.theErrorLog.post(this, err);
						return 0;
					}
					txt_lutloadexp.addHistory();
				}
			}
			else
			{
				// gamma curve LUT
				for (int i=0; i<4096; ++i)
				{
					// The gamma curve is scaled so that 0 maps to 0 and 4095 to 4095. With gamma
					// 0.5, index 1024 gives 4095 × √(1024/4095) ≈ 2048.
					lut[i] = IntX.round(Math.max(0, Math.min(4095, 4095. * Math.pow(i, st.lutloadgamma) / Math.pow(4095, st.lutloadgamma))));
				}
			}
			// LUT #1 codes (2, 4) go to bank 3 and LUT #2 codes (3, 5) to bank 4, as 4096 words to
			// the FPGA target. After the upload, register 0x6060 is written with 0, the same write
			// the factory preset button makes.
			uploadPages (s, (code==2 || code==4)?3:4, lut, 4096, FPGA);
			send(s, 0x6060, 0, btn_camPresets[0].getLabel());
			return 117;
		}
		// Code 6 writes 1 to 0x0300 on isBobcat models and to 0x0200 on isCheetah models; 0x0200
		// is also the register the isCheetah upload uses for the white balance mode.
		if (code==6)
		{
			if (isBobcat)
			{
				send(s, 0x0300, 1, btn_camCommand[6].getLabel());
				return 100;
			}
			if (isCheetah)
			{
				send(s, 0x0200, 1, btn_camCommand[6].getLabel());
				return 100;
			}
		}
		return 0;
	}

	/**
	 * Resets the camera; only a hard reset sends anything to the camera from here.
	 */
	protected void camReset (boolean hard) throws SerialControlException
	{
		// A hard reset writes a fixed value to 0x601C with no output stream, so send waits for the
		// reply and retries; the base class then does its own reset handling.
		if (hard)  send(null, 0x601C, 0xDEADBEEF, btn_reset.getLabel());
		super.camReset(hard);
	}

	/**
	 * Initialisation writes; the power argument is not consulted.
	 */
	protected void camInit (OutputStream s, boolean power) throws SerialControlException
	{
		if (isBobcat)
		{
			// Writes 0 to the seven registers 0x20C to 0x224, four bytes apart and labelled AOI 2
			// to AOI 8; other families send nothing.
			send(s, 0x20C, 0, "AOI 2");
			send(s, 0x210, 0, "AOI 3");
			send(s, 0x214, 0, "AOI 4");
			send(s, 0x218, 0, "AOI 5");
			send(s, 0x21C, 0, "AOI 6");
			send(s, 0x220, 0, "AOI 7");
			send(s, 0x224, 0, "AOI 8");
		}
	}

	/**
	 * lastUpload is the state of the previous upload, or null. A null value makes every group
	 * below send, which gives a full upload.
	 */
	protected int camUploadState (OutputStream s,  CameraState camState,  CameraState lastUpload) throws SerialControlException
	{
		ImperxBobcatState st = (ImperxBobcatState)camState;
		ImperxBobcatState last = (ImperxBobcatState)lastUpload;
		// isCheetah models use other addresses for everything, including outputs and strobes, so
		// they leave before the shared part.
		if (isCheetah)  return camUploadStateCheetah (s, camState, lastUpload);
		// isBobcat and isTiger models share the output registers. The whole group is sent again
		// when any value or Use switch changed, but each register only while its switch is on.
		if (last==null || st.out1Polarity!=last.out1Polarity || st.out1Mapping!=last.out1Mapping || st.out2Polarity!=last.out2Polarity || st.out2Mapping!=last.out2Mapping ||
			st.useOut1Polarity!=last.useOut1Polarity || st.useOut2Polarity!=last.useOut2Polarity || st.useOut1Mapping!=last.useOut1Mapping || st.useOut2Mapping!=last.useOut2Mapping)
		{
			// '+' goes out as 1, and a read-back of 1 becomes '+' again.
			if (st.useOut1Polarity!=0)  st.out1Polarity = sendAndQuery(s, 0x0590, st.out1Polarity=='+' ? 1 : 0, lst_out1Polarity.getLabel())==1 ? '+' : '-';
			if (st.useOut2Polarity!=0)  st.out2Polarity = sendAndQuery(s, 0x0598, st.out2Polarity=='+' ? 1 : 0, lst_out2Polarity.getLabel())==1 ? '+' : '-';
			if (st.useOut1Mapping!=0)   st.out1Mapping = sendAndQuery(s, 0x0594, st.out1Mapping, lst_out1Mapping.getLabel());
			if (st.useOut2Mapping!=0)   st.out2Mapping = sendAndQuery(s, 0x059C, st.out2Mapping, lst_out2Mapping.getLabel());
		}
		// Strobe settings form one group under the same rule; strobe2Duration has no register for
		// these families.
		if (last==null || st.strobe1Select!=last.strobe1Select || st.strobe2Select!=last.strobe2Select || st.strobe1Position!=last.strobe1Position || st.strobe2Position!=last.strobe2Position ||
			st.strobeDuration!=last.strobeDuration || st.useStrobe1Select!=last.useStrobe1Select || st.useStrobe2Select!=last.useStrobe2Select ||
			st.useStrobe1Position!=last.useStrobe1Position || st.useStrobe2Position!=last.useStrobe2Position || st.useStrobeDuration!=last.useStrobeDuration)
		{
			if (st.useStrobe1Select!=0)    st.strobe1Select = sendAndQuery(s, 0x055C, st.strobe1Select, lst_strobe1Select.getLabel());
			if (st.useStrobe2Select!=0)    st.strobe2Select = sendAndQuery(s, 0x0560, st.strobe2Select, lst_strobe2Select.getLabel());
			// Times go out in thousandths: 1.5 is sent as 1500 and stored back as 1500 / 1000 =
			// 1.5.
			if (st.useStrobe1Position!=0)  st.strobe1Position = sendAndQuery(s, 0x0568, IntX.round(st.strobe1Position*1000.), ni_strobe1Position.getLabel()) / 1000.;
			if (st.useStrobe2Position!=0)  st.strobe2Position = sendAndQuery(s, 0x056C, IntX.round(st.strobe2Position*1000.), ni_strobe2Position.getLabel()) / 1000.;
			if (st.useStrobeDuration!=0)   st.strobeDuration = sendAndQuery(s, 0x0564, IntX.round(st.strobeDuration*1000.), ni_strobeDuration.getLabel()) / 1000.;
		}
		// Returns the family routine's result; a state with no family flag returns 0 after the
		// shared part.
		if (isBobcat)  return camUploadStateBobcat (s, camState, lastUpload);
		if (isTiger)   return camUploadStateTiger  (s, camState, lastUpload);
		return 0;
	}

	/// <summary>
	/// Send the settings that differ from the old state to the camera and store the values it reports back.
	/// </summary>
	protected int camUploadStateBobcat(OutputStream outStream, CameraState stateNew, CameraState stateOld) throws SerialControlException {

		// Each write below stores the value sendAndQuery returns, so after a NACK in an upload
		// control mode the state holds the camera's actual value.
		ImperxBobcatState state = (ImperxBobcatState) stateNew;
		ImperxBobcatState old = (ImperxBobcatState) stateOld;


		// send state to camera
		if (old == null || state.agc != old.agc)
			state.agc = sendAndQuery(outStream, 0x154, state.agc, lst_agc.getLabel());
		// AGC loop speed uses register 0x178.
		if (old == null || state.agcSpeed != old.agcSpeed)
			state.agcSpeed = sendAndQuery(outStream, 0x178, state.agcSpeed, lst_agcSpeed.getLabel());
		
		// Manual pre-amp gains are sent only while AGC is off. A change of agc itself counts as a
		// change, so turning AGC off sends all manual gains again.
		if ( (old == null || state.agc != old.agc || 
					state.preampGain1 != old.preampGain1 || state.preampGain2 != old.preampGain2 ||
					state.preampGain3 != old.preampGain3 || state.preampGain4 != old.preampGain4) 
				&& state.agc == 0) {
			state.preampGain1 = sendAndQuery(outStream, 0x00, state.preampGain1, lst_preampGain1.getLabel());
			if (has2Tap || has4Tap)
				state.preampGain2 = sendAndQuery(outStream, 0x10, state.preampGain2, lst_preampGain2.getLabel());
			if (has4Tap) {
				state.preampGain3 = sendAndQuery(outStream, 0x20, state.preampGain3, lst_preampGain3.getLabel());
				state.preampGain4 = sendAndQuery(outStream, 0x30, state.preampGain4, lst_preampGain4.getLabel());
			}
		}
		// Offsets follow the same rule, with channel 2 gated by the tap count and channels 3 and 4
		// by four taps.
		if ( (old == null || state.agc != old.agc || 
				state.analogOffset[0] != old.analogOffset[0] || state.analogOffset[1] != old.analogOffset[1] ||
				state.analogOffset[2] != old.analogOffset[2] || state.analogOffset[3] != old.analogOffset[3] ||
				state.analogOffsetGang != old.analogOffsetGang)
				&& state.agc == 0) {
			state.analogOffset[0] = sendAndQuery(outStream, 0x08, state.analogOffset[0], ni_analogOffset0.getLabel());
			if (has2Tap || has4Tap)
				state.analogOffset[1] = sendAndQuery(outStream, 0x18, state.analogOffset[1], ni_analogOffset1.getLabel());
			if (has4Tap) {
				state.analogOffset[2] = sendAndQuery(outStream, 0x28, state.analogOffset[2], ni_analogOffset2.getLabel());
				state.analogOffset[3] = sendAndQuery(outStream, 0x38, state.analogOffset[3], ni_analogOffset3.getLabel());
			}
		}
		// Gains follow the same rule.
		if ( (old == null || state.agc != old.agc || 
				state.analogGain[0] != old.analogGain[0] || state.analogGain[1] != old.analogGain[1] ||
				state.analogGain[2] != old.analogGain[2] || state.analogGain[3] != old.analogGain[3] ||
				state.analogGainGang != old.analogGainGang)
				&& state.agc == 0) {
			// Gains are sent in steps of 0.0351: 1.0 becomes round(28.49) = 28 and returns as 28 ×
			// 0.0351 = 0.9828, so the state keeps the stepped value.
			state.analogGain[0] = 
					0.0351 * sendAndQuery(outStream, 0x04, IntX.round(state.analogGain[0]/0.0351), ni_analogGain0.getLabel());
			if (has2Tap || has4Tap)
				state.analogGain[1] = 
						0.0351 * sendAndQuery(outStream, 0x14, IntX.round(state.analogGain[1]/0.0351), ni_analogGain1.getLabel());
			if (has4Tap) {
				state.analogGain[2] = 
						0.0351 * sendAndQuery(outStream, 0x24, IntX.round(state.analogGain[2]/0.0351), ni_analogGain2.getLabel());
				state.analogGain[3] = 
						0.0351 * sendAndQuery(outStream, 0x34, IntX.round(state.analogGain[3]/0.0351), ni_analogGain3.getLabel());
			}
		}
		// The AGC maximum uses the same 0.0351 step and register 0x160.
		if (old == null || state.agcMaxGain != old.agcMaxGain)
			state.agcMaxGain = 0.0351 * 
					sendAndQuery(outStream, 0x160, IntX.round(state.agcMaxGain/0.0351), ni_agcMaxGain.getLabel());
		// AEC switch at 0x150, then its exposure limit in thousandths at 0x5B0.
		if (old == null || state.aec != old.aec)
			state.aec = sendAndQuery(outStream, 0x150, state.aec, lst_aec.getLabel());
		if (old == null || state.aecMaxExp != old.aecMaxExp)
			state.aecMaxExp = 
				sendAndQuery(outStream, 0x5B0, IntX.round(1000.0 * state.aecMaxExp), ni_aecMaxExp.getLabel()) / 1000.0;
		if (old == null || state.aecSpeed != old.aecSpeed)
			state.aecSpeed = sendAndQuery(outStream, 0x174, state.aecSpeed, lst_aecSpeed.getLabel());
		if (old == null || state.axcLumiType != old.axcLumiType)
			state.axcLumiType = sendAndQuery(outStream, 0x17C, state.axcLumiType, lst_axcLumiType.getLabel());
		if (old == null || state.axcLumi != old.axcLumi)
			state.axcLumi = sendAndQuery(outStream, 0x158, state.axcLumi, ni_axcLumi.getLabel());

	// The test pattern code goes out unchanged.
	if (old == null || state.testPattern != old.testPattern)
			state.testPattern = sendAndQuery(outStream, 0x12C, state.testPattern, lst_testPattern.getLabel());
	// Bit depths 8, 10, 12 and 14 map to indexes 0 to 3 and back; an unknown read-back leaves the
	// state value as it was.
	if (old == null || state.bitDepth != old.bitDepth) {
			int index = 0;
			switch (state.bitDepth) {
				case 8: index = 0; break;
				case 10: index = 1; break;
				case 12: index = 2; break;
				case 14: index = 3; break;
			}
			switch (sendAndQuery(outStream, 0x100, index, lst_bitDepth.getLabel())) {
				case 0: state.bitDepth = 8; break;
				case 1: state.bitDepth = 10; break;
				case 2: state.bitDepth = 12; break;
				case 3: state.bitDepth = 14; break;
			}
		}
	// Tap counts 1, 2 and 4 map to indexes 0 to 2.
	if (old == null || state.tapMode != old.tapMode) {
			int index = 0;
			switch (state.tapMode) {
				case 1: index = 0; break;
				case 2: index = 1; break;
				case 4: index = 2; break;
			}
			switch (sendAndQuery(outStream, 0x108, index, lst_tapMode.getLabel())) {
				case 0: state.tapMode = 1; break;
				case 1: state.tapMode = 2; break;
				case 2: state.tapMode = 4; break;
			}
		}

	// Index meanings depend on has4Tap: index 2 means 4-tap interleaved on four-tap models and
	// 2-tap sequential otherwise, and the same mapping is used in both directions.
	if (old == null || state.dataFormat != old.dataFormat) {
			int index = 0;
			if (has4Tap) {
				if (state.dataFormat == IntX.CC(2, 'i')) index = 1;
				if (state.dataFormat == IntX.CC(4, 'i')) index = 2;
			} else {
				if (state.dataFormat == IntX.CC(1, 's')) index = 0;
				if (state.dataFormat == IntX.CC(2, 'i')) index = 1;
				if (state.dataFormat == IntX.CC(2, 's')) index = 2;
				if (state.dataFormat == IntX.CC(3, 's')) index = 3;
			}
			switch (sendAndQuery(outStream, 0x10C, index, lst_dataFormat.getLabel())) {
				case 0: state.dataFormat = IntX.CC(1, 's');  break;
				case 1: state.dataFormat = IntX.CC(2, 'i');  break;
				case 2: 
					if (has4Tap)
						state.dataFormat = IntX.CC(4, 'i'); 
					else
						state.dataFormat = IntX.CC(2, 's'); 
					break;
				case 3: state.dataFormat = IntX.CC(3, 's');  break;
			}
		}
	// Bit shift and negative image codes are sent unchanged.
	if (old == null || state.bitShift != old.bitShift)
			state.bitShift = sendAndQuery(outStream, 0x104, state.bitShift, lst_bitShift.getLabel());
	if (old == null || state.negative != old.negative)
			state.negative = sendAndQuery(outStream, 0x188, state.negative, lst_negative.getLabel());


	// isBobcat models flip horizontally only: ('t','r') goes out as 1 and anything else as 0.
	if (old == null || state.mirror != old.mirror)  {
			switch (sendAndQuery(outStream, 0x15c, 
						state.mirror == IntX.CC('t', 'r') ? 1 : 0, lst_mirror.getLabel())) {
				case 0: state.mirror = IntX.CC('t', 'l'); break;
				case 1: state.mirror = IntX.CC('t', 'r'); break;
			}
		}

	// The CC, IN and CLSP lines are sent again together when any value or Use switch in the group
	// changed.
	if (old == null ||
			state.cc1Polarity != old.cc1Polarity || state.cc1Mapping != old.cc1Mapping ||
			state.cc2Polarity != old.cc2Polarity || state.cc2Mapping != old.cc2Mapping ||
			state.in1Polarity != old.in1Polarity || state.in1Mapping != old.in1Mapping ||
			state.in2Polarity != old.in2Polarity || state.in2Mapping != old.in2Mapping ||
			state.clspPolarity != old.clspPolarity || state.clspMapping != old.clspMapping ||
			state.useClspPolarity != old.useClspPolarity || state.useClspMapping != old.useClspMapping ||
			state.useCc1Polarity != old.useCc1Polarity || state.useCc2Polarity != old.useCc2Polarity ||
			state.useCc1Mapping != old.useCc1Mapping || state.useCc2Mapping != old.useCc2Mapping ||
			state.useIn1Polarity != old.useIn1Polarity || state.useIn2Polarity != old.useIn2Polarity ||
			state.useIn1Mapping != old.useIn1Mapping || state.useIn2Mapping != old.useIn2Mapping) {
		
		// Polarity writes use the '+' to 1 translation; mapping writes send the stored code.
		if (state.useCc1Polarity != 0)
			state.cc1Polarity = sendAndQuery(outStream, 0x570, 
						state.cc1Polarity == '+' ? 1 : 0, lst_cc1Polarity.getLabel()) == 1 ? '+' : '-';
		if (state.useCc2Polarity != 0)
			state.cc2Polarity = sendAndQuery(outStream, 0x578, 
					state.cc2Polarity == '+' ? 1 : 0, lst_cc2Polarity.getLabel()) == 1 ? '+' : '-';
		if (state.useIn1Polarity != 0)
			state.in1Polarity = sendAndQuery(outStream, 0x580, 
					state.in1Polarity == '+' ? 1 : 0, lst_in1Polarity.getLabel()) == 1 ? '+' : '-';
		if (state.useIn2Polarity != 0)
			state.in2Polarity = sendAndQuery(outStream, 0x588, 
					state.in2Polarity == '+' ? 1 : 0, lst_in2Polarity.getLabel()) == 1 ? '+' : '-';
		if (state.useClspPolarity != 0)
			state.clspPolarity = sendAndQuery(outStream, 0x5A0, 
					state.clspPolarity == '+' ? 1 : 0, lst_clspPolarity.getLabel()) == 1 ? '+' : '-';
		if (state.useCc1Mapping != 0)
			state.cc1Mapping = sendAndQuery(outStream, 0x574, state.cc1Mapping, lst_cc1Mapping.getLabel());
		if (state.useCc2Mapping != 0)
			state.cc2Mapping = sendAndQuery(outStream, 0x57C, state.cc2Mapping, lst_cc2Mapping.getLabel());
		if (state.useIn1Mapping != 0)
			state.in1Mapping = sendAndQuery(outStream, 0x584, state.in1Mapping, lst_in1Mapping.getLabel());
		if (state.useIn2Mapping != 0)
			state.in2Mapping = sendAndQuery(outStream, 0x58C, state.in2Mapping, lst_in2Mapping.getLabel());
		if (state.useClspMapping != 0)
			state.clspMapping = sendAndQuery(outStream, 0x5A4, state.clspMapping, lst_clspMapping.getLabel());
		}

	// The factors 1, 2, 3, 4 and 8 go out as indexes 0 to 4. Binning 0x0203 sends 1 to the
	// horizontal register 0x204 and 2 to the vertical register 0x500, and the read-back indexes
	// rebuild the value.
	if (old == null || state.binning != old.binning) {
			// horizontal bin factor in the high byte, vertical in the low byte
			int hBin = state.binning >> 8;
			int vBin = state.binning & 0xFF;
			// map the descrete bin factor values to their index values
			int hIdx = 0;
			switch (hBin) {
				case 0x01: hIdx = 0; break;
				case 0x02: hIdx = 1; break;
				case 0x03: hIdx = 2; break;
				case 0x04: hIdx = 3; break;
				case 0x08: hIdx = 4; break;
			}
			int vIdx = 0;
			switch (vBin) {
				case 0x01: vIdx = 0; break;
				case 0x02: vIdx = 1; break;
				case 0x03: vIdx = 2; break;
				case 0x04: vIdx = 3; break;
				case 0x08: vIdx = 4; break;
			}
			// send the data to the camera.
			hIdx = sendAndQuery(outStream, 0x204, hIdx, lst_binning.getLabel());
			// Both writes use the binning list's label in error messages.
			vIdx = sendAndQuery(outStream, 0x500, vIdx, lst_binning.getLabel());
			// map the returned index values back to their bin factor values.
			switch (vIdx) {
				case 0x00: vBin = 0x01; break;
				case 0x01: vBin = 0x02; break;
				case 0x02: vBin = 0x03; break;
				case 0x03: vBin = 0x04; break;
				case 0x04: vBin = 0x08; break;
			}
			switch (hIdx) {
				case 0x00: hBin = 1; break;
				case 0x01: hBin = 2; break;
				case 0x02: hBin = 3; break;
				case 0x03: hBin = 4; break;
				case 0x04: hBin = 8; break;
			}
			// The rebuilt value keeps the horizontal factor in the high byte.
			state.binning = (hBin << 8) | vBin;
		}
	// 'a' goes out as 0 and 'v' as 1, each only while its Use switch is on.
	if (old == null ||
			state.lval != old.lval || state.fval != old.fval ||
			state.useLval != old.useLval || state.useFval != old.useFval) {
		if (state.useLval != 0)
			state.lval = sendAndQuery(outStream, 0x5A8, 
					state.lval == 'a' ? 0 : 1, lst_lval.getLabel()) == 0 ? 'a' : 'v';
		if (state.useFval != 0)
			state.fval = sendAndQuery(outStream, 0x5AC, 
					state.fval == 'a' ? 0 : 1, lst_fval.getLabel()) == 0 ? 'a' : 'v';
		}
	// Scan mode and AOI form one group. The scan-mode register is written only on models with a
	// partial or subsampled mode, and 1 means whichever of the two the model has.
	if (old == null ||
			state.scanMode != old.scanMode || state.enableAOI != old.enableAOI ||
			state.aoiLeft != old.aoiLeft || state.aoiTop != old.aoiTop || 
			state.aoiWidth != old.aoiWidth || state.aoiHeight != old.aoiHeight) {
			// Models without either mode skip the register entirely.
			if (hasCenterPartial224 | hasCenterPartial228 | hasSubsample2Of8) {
				switch (sendAndQuery(outStream, 0x504, (state.scanMode == 'n' ? 0 : 1), lst_scanMode.getLabel())) {
					case 0: state.scanMode = 'n'; break;
					case 1:
						state.scanMode = hasCenterPartial224 | hasCenterPartial228 ? 'p' : (hasSubsample2Of8 ? 's' : 0);
						break;
				}
			}

	// The AOI enable is always written in this group; the four AOI values follow only when it is
	// on.
	state.enableAOI = sendAndQuery(outStream, 
					0x208, state.enableAOI, lst_enableAOI.getLabel());
			if (state.enableAOI != 0) {
				// AOI values are sent in binned units; subsampling uses a fixed factor of 4
				int hBin = state.binning>>8;
				int vBin = state.binning & 0xFF;
				if (state.scanMode == 's') {
					hBin = vBin = 4;
				}
				// With horizontal factor 2, aoiWidth 1000 is sent as 500 and stored as 1000, while
				// an odd 1001 is also sent as 500 and comes back as 1000.
				state.aoiLeft = hBin*sendAndQuery(outStream, 0x248, state.aoiLeft / hBin, ni_aoiLeft.getLabel());
				state.aoiWidth = hBin*sendAndQuery(outStream, 0x228, state.aoiWidth / hBin, ni_aoiWidth.getLabel());
				state.aoiTop = vBin*sendAndQuery(outStream, 0x288, state.aoiTop / vBin, ni_aoiTop.getLabel());
				state.aoiHeight = vBin*sendAndQuery(outStream, 0x268, state.aoiHeight / vBin, ni_aoiHeight.getLabel());
			}
		}

	// The letters o, w, p and x map to indexes 0 to 3 and back.
	if (old == null || state.expControl != old.expControl) {
			int index = 0;
			if (state.expControl == 'o') index = 0;
			if (state.expControl == 'w') index = 1;
			if (state.expControl == 'p') index = 2;
			if (state.expControl == 'x') index = 3;
			switch (sendAndQuery(outStream, 0x544, index, lst_expControl.getLabel())) {
				case 0: state.expControl = 'o'; break;
				case 1: state.expControl = 'w'; break;
				case 2: state.expControl = 'p'; break;
				case 3: state.expControl = 'x'; break;
			}
		}
	// Exposure is written only in 'p' mode, as round(1000 × exposure): 12.3456 goes out as 12346
	// and returns as 12.346.
	if ( (old == null || state.expControl != old.expControl || state.exposure != old.exposure)
				&& state.expControl == 'p')
			state.exposure = 
				sendAndQuery(outStream, 0x548, IntX.round(1000.0 * state.exposure), ni_exposure.getLabel()) / 1000.0;
	// 'n' goes out as 0, and a read-back of 0 is 'n', anything else 'f'.
	if (old == null || state.speed != old.speed)
			state.speed = sendAndQuery(outStream, 0x608, 
						state.speed == 'n' ? 0 : 1, lst_speed.getLabel()) == 0 ? 'n' : 'f';

	// All trigger settings are sent again when any of them changed.
	if (old == null ||
			state.trigInput != old.trigInput || state.trigEdge != old.trigEdge ||
			state.trigBounce != old.trigBounce || state.trigMode != old.trigMode || 
			state.trigStrobeEnable != old.trigStrobeEnable) {
			int index = 0;
			if (state.trigInput == IntX.CC('f', 'f')) index = 0;
			if (state.trigInput == IntX.CC('x', 'x')) index = 1;
			if (state.trigInput == IntX.CC('p', 'x')) index = 2;
			if (state.trigInput == IntX.CC('c', 'x')) index = 3;
			switch (sendAndQuery(outStream, 0x508, index, lst_trigInput.getLabel())) {
				case 0: state.trigInput = IntX.CC('f', 'f');  break;
				case 1: state.trigInput = IntX.CC('x', 'x');  break;
				case 2: state.trigInput = IntX.CC('p', 'x');  break;
				case 3: state.trigInput = IntX.CC('c', 'x');  break;
			}
			// '+' goes out as 0 here, the reverse of the polarity lists.
			state.trigEdge = sendAndQuery(outStream, 0x50C, 
						state.trigEdge == '+' ? 0 : 1, lst_trigEdge.getLabel()) == 0 ? '+' : '-';
			// The debounce code goes out unchanged, followed by the trigger mode, where s, f, d, i
			// and a map to 0 to 4.
			state.trigBounce = sendAndQuery(outStream, 0x510, state.trigBounce, lst_trigBounce.getLabel());
			int index1 = 0;
			if (state.trigMode == 's') index1 = 0;
			if (state.trigMode == 'f') index1 = 1;
			if (state.trigMode == 'd') index1 = 2;
			if (state.trigMode == 'i') index1 = 3;
			if (state.trigMode == 'a') index1 = 4;
			switch (sendAndQuery(outStream, 0x518, index1, lst_trigMode.getLabel())) {
				case 0: state.trigMode = 's';  break;
				case 1: state.trigMode = 'f';  break;
				case 2: state.trigMode = 'd';  break;
				case 3: state.trigMode = 'i';  break;
				case 4: state.trigMode = 'a';  break;
			}
			state.trigStrobeEnable = sendAndQuery(outStream, 0x524, 
						state.trigStrobeEnable, lst_trigStrobeEnable.getLabel());
		}
	// Frame and pulse counts are sent unscaled; the delays are sent in thousandths.
	if (old == null || state.trigFrames != old.trigFrames)
			state.trigFrames = sendAndQuery(outStream, 0x51C, state.trigFrames, ni_trigFrames.getLabel());
	if (old == null || state.trigPulses != old.trigPulses)
			state.trigPulses = sendAndQuery(outStream, 0x520, state.trigPulses, ni_trigPulses.getLabel());
	if (old == null || state.trigExpDelay != old.trigExpDelay)
			state.trigExpDelay = 
					sendAndQuery(outStream, 0x528, IntX.round(1000.0 * state.trigExpDelay), ni_trigExpDelay.getLabel()) / 1000.0;
	if (old == null || state.trigStrobeDelay != old.trigStrobeDelay)
			state.trigStrobeDelay = 
					sendAndQuery(outStream, 0x52C, IntX.round(1000.0 * state.trigStrobeDelay), ni_trigStrobeDelay.getLabel()) / 1000.0;
	// Auto iris is written only while its Use switch is on.
	if (old == null || state.autoIris != old.autoIris || state.useAutoIris != old.useAutoIris) {
			if (state.useAutoIris != 0)
				state.autoIris = sendAndQuery(outStream, 0x14C, state.autoIris, lst_autoIris.getLabel());
		}
	// Gain goes out in tenths above 1.0: 1.5 sends 5 and returns 5 / 10 + 1 = 1.5.
	if (old == null || state.digitalGain != old.digitalGain)
			state.digitalGain = 
					sendAndQuery(outStream, 0x180, 
							IntX.round( 10 * (state.digitalGain - 1.0)), ni_digitalGain.getLabel()) / 10.0 + 1.0;

	// The offset is shifted by 511: −10 goes out as 501 and returns as −10.
	if (old == null || state.digitalOffset != old.digitalOffset)
			state.digitalOffset = 
					-511 + sendAndQuery(outStream, 0x184, state.digitalOffset + 511, ni_digitalOffset.getLabel());
	if (old == null || state.enableBLC != old.enableBLC)
			state.enableBLC = sendAndQuery(outStream, 0x114, state.enableBLC, lst_enableBLC.getLabel());
	// Tap balance is written only on models with two or four taps; values 0, 1 and 3 pass through
	// unchanged.
	if ( (old == null || state.tapBalance != old.tapBalance) && (has2Tap || has4Tap) ) {
			int index = 0;
			switch (state.tapBalance) {
				case 0: index = 0;  break;
				case 1: index = 1;  break;
				case 3: index = 3;  break;
			}
			switch (sendAndQuery(outStream, 0x110, index, lst_tapBalance.getLabel())) {
				case 0: state.tapBalance = 0;  break;
				case 1: state.tapBalance = 1;  break;
				case 3: state.tapBalance = 3;  break;
			}
		}
	
	if (old == null || state.framerateCtrl != old.framerateCtrl)
			state.framerateCtrl = sendAndQuery(outStream, 0x200, state.framerateCtrl, lst_framerateCtrl.getLabel());

	// Enhancement applies only to monochrome models; the four points follow only when the
	// read-back mode is non-zero.
	if ( (old == null || state.enhance != old.enhance ||
			state.enhanceX1 != old.enhanceX1 || state.enhanceX2 != old.enhanceX2 ||
			state.enhanceY1 != old.enhanceY1 || state.enhanceY2 != old.enhanceY2) && !isColor) {
			// the enhance points are only sent while enhance is enabled
			state.enhance = sendAndQuery(outStream, 
							0x400, state.enhance, lst_enhance.getLabel());
			if (state.enhance != 0) {
				state.enhanceX1 = sendAndQuery(outStream, 0x404, state.enhanceX1, ni_enhanceX1.getLabel());
				state.enhanceX2 = sendAndQuery(outStream, 0x408, state.enhanceX2, ni_enhanceX2.getLabel());
				state.enhanceY1 = sendAndQuery(outStream, 0x40C, state.enhanceY1, ni_enhanceY1.getLabel());
				state.enhanceY2 = sendAndQuery(outStream, 0x410, state.enhanceY2, ni_enhanceY2.getLabel());
			}
		}

	// LUT select and enable are sent together to 0x118 and 0x11C whenever either changed.
	if (old == null || state.lutN != old.lutN || state.enableLUT != old.enableLUT) {
			state.lutN = sendAndQuery(outStream, 0x118, state.lutN, lst_lutN.getLabel());
			state.enableLUT = sendAndQuery(outStream, 0x11C, state.enableLUT, lst_enableLUT.getLabel());
		}
	
	// DPC and HPC switches are sent unchanged to 0x120 and 0x124.
	if (old == null || state.enableDPC != old.enableDPC)
			state.enableDPC = sendAndQuery(outStream, 0x120, state.enableDPC, lst_enableDPC.getLabel());
	if (old == null || state.enableHPC != old.enableHPC)
			state.enableHPC = sendAndQuery(outStream, 0x124, state.enableHPC, lst_enableHPC.getLabel());

	// Each control switch is written first, and its value follows only while the switch is on.
	if (old == null || state.lineTime != old.lineTime || state.frameTime != old.frameTime ||
			state.lineTimeCtrl != old.lineTimeCtrl || state.frameTimeCtrl != old.frameTimeCtrl) {
			state.lineTimeCtrl = sendAndQuery(outStream, 0x54C, state.lineTimeCtrl, on_lineTimeCtrl.getLabel());
			if (state.lineTimeCtrl != 0)
				state.lineTime = sendAndQuery(outStream, 0x554, state.lineTime, ni_lineTime.getLabel());
			state.frameTimeCtrl = sendAndQuery(outStream, 0x550, state.frameTimeCtrl, on_frameTimeCtrl.getLabel());
			if (state.frameTimeCtrl != 0)
				state.frameTime = 
						sendAndQuery(outStream, 0x558, IntX.round(1000.0 * state.frameTime), ni_frameTime.getLabel()) / 1000.0;
		}

		// The base class handles its own settings and supplies the return value.
		return super.camUploadState(outStream, state, old);
		
	}

/**
* Uploads the changed settings to the camera and stores the values read back into the state.
*/
protected int camUploadStateCheetah (final OutputStream p, final CameraState state, final CameraState oldState)
throws SerialControlException
{   final ImperxBobcatState s = (ImperxBobcatState) state;
    // Every register here sits at a different address from the isBobcat and isTiger routines.
    final ImperxBobcatState o = (ImperxBobcatState) oldState;

    int i0, i1, i2, i3;

    // i0 holds the value sent and i1 the value now in effect, which is always stored back.
    if (o == null  ||  s.axcLumi != o.axcLumi)
    {   i0 = s.axcLumi;
        i1 = sendAndQuery(p, 0x0148, i0, ni_axcLumi.getLabel());
        s.axcLumi = i1;
    }
    if (o == null  ||  s.axcLumiType != o.axcLumiType)
    {   i0 = s.axcLumiType;
        i1 = sendAndQuery(p, 0x014C, i0, lst_axcLumiType.getLabel());
        s.axcLumiType = i1;
    }
    if (o == null  ||  s.agcSpeed != o.agcSpeed)
    {   i0 = s.agcSpeed;
        i1 = sendAndQuery(p, 0x0164, i0, lst_agcSpeed.getLabel());
        s.agcSpeed = i1;
    }
    if (o == null  ||  s.agc != o.agc)
    {   i0 = s.agc;
        i1 = sendAndQuery(p, 0x0144, i0, lst_agc.getLabel());
        s.agc = i1;
    }
    // AGC limits go out in tenths of a dB: 24.0 sends 240. Both limits are sent when either
    // changed.
    if (o == null  ||  s.agcMaxGain != o.agcMaxGain  ||  s.agcMinGain != o.agcMinGain)
    {   i0 = IntX.round(10*s.agcMaxGain);
        i1 = sendAndQuery(p, 0x0154, i0, ni_agcMaxGain.getLabel());
        s.agcMaxGain = i1/10d;

        i0 = IntX.round(10*s.agcMinGain);
        i1 = sendAndQuery(p, 0x0150, i0, ni_agcMinGain.getLabel());
        s.agcMinGain = i1/10d;
    }

    if (o == null  ||  s.aec != o.aec)
    {   i0 = s.aec;
        i1 = sendAndQuery(p, 0x0140, i0, lst_aec.getLabel());
        s.aec = i1;
    }
    // AEC limits go out in thousandths, the maximum first.
    if (o == null  ||  s.aecMaxExp != o.aecMaxExp  ||  s.aecMinExp != o.aecMinExp)
    {   i0 = IntX.round(1000*s.aecMaxExp);
        i1 = sendAndQuery(p, 0x005C, i0, ni_aecMaxExp.getLabel());
        s.aecMaxExp = i1/1000d;

        i0 = IntX.round(1000*s.aecMinExp);
        i1 = sendAndQuery(p, 0x0058, i0, ni_aecMinExp.getLabel());
        s.aecMinExp = i1/1000d;
    }

    // The test pattern code is sent unchanged.
    if (o == null  ||  s.testPattern != o.testPattern)
    {   i0 = s.testPattern;
        i1 = sendAndQuery(p, 0x0108, i0, lst_testPattern.getLabel());
        s.testPattern = i1;
    }
    if (o == null  ||  s.adBits != o.adBits  ||  s.bitDepth != o.bitDepth)
    {   // first switch to 12 bit A/D resolution before setting the output bit depth
        i0 = 2;
        i1 = sendAndQuery(p, 0x0008, i0, lst_adBits.getLabel());
        s.adBits = 8 + 2*i1;

        // Output depths 8, 10 and 12 map to 0 to 2; any other depth is sent as 0 (8 bit).
        switch (s.bitDepth)
        {   case 8: i0 = 0; break;
            case 10: i0 = 1; break;
            case 12: i0 = 2; break;
            default: i0 = 0;
        }
        i1 = sendAndQuery(p, 0x0100, i0, lst_bitDepth.getLabel());
        switch (i1)
        {   case 0: s.bitDepth=8; break;
            case 1: s.bitDepth=10; break;
            case 2: s.bitDepth=12; break;
        }

        if (s.adBits != 12)
        {   i0 = (s.adBits - 8)/2;
            i1 = sendAndQuery(p, 0x0008, i0, lst_adBits.getLabel());
            s.adBits = 8 + 2*i1;
        }
    }
    // 'd', 'f' and 'm' map to 4, 3 and 2, and the base modes 196 and 294 to 0 and 1; an unknown
    // mode is sent as 0.
    if (o == null  ||  s.clMode != o.clMode)
    {   i0 = 0;
        switch (s.clMode)
        {   case 'd': i0 = 4; break;
            case 'f': i0 = 3; break;
            case 'm': i0 = 2; break;
            case 196: i0 = 0; break;
            case 294: i0 = 1; break;
        }
        i1 = sendAndQuery(p, 0x0104, i0, lst_clMode.getLabel());
        switch (i1)
        {   case 0: s.clMode = 196; break;
            case 1: s.clMode = 294; break;
            case 2: s.clMode = 'm'; break;
            case 3: s.clMode = 'f'; break;
            case 4: s.clMode = 'd'; break;
        }
    }
    if (o == null  ||  s.bitShift != o.bitShift)
    {   i0 = s.bitShift;
        i1 = sendAndQuery(p, 0x0158, i0, lst_bitShift.getLabel());
        s.bitShift = i1;
    }
    if (o == null  ||  s.negative != o.negative)
    {   i0 = s.negative;
        i1 = sendAndQuery(p, 0x0128, i0, lst_negative.getLabel());
        s.negative = i1;
    }
    // The horizontal letter (low byte) goes to 0x0030 and the vertical letter (high byte) to
    // 0x0034, and the two read-backs are combined again: ('b','r') sends 1 and 1.
    if (o == null  ||  s.mirror  !=  o.mirror)
    {   i0 = 0;
        switch (s.mirror & 255)
        {   case 'r': i0 = 1; break;
        }
        i1 = sendAndQuery(p, 0x0030, i0, lst_mirror.getLabel()); 
        switch (i1)
        {   case 1: i3 = 'r'; break;
            default: i3 = 'l';
        }

        // Only 'b' in the high byte is sent as 1.
        i0 = 0;
        switch (s.mirror >> 8)
        {   case 'b': i0 = 1; break;
        }
        i1 = sendAndQuery(p, 0x0034, i0, lst_mirror.getLabel()); 
        switch (i1)
        {   case 1: i2 = 'b'<<8; break;
            default: i2 = 't'<<8;
        }

        s.mirror = i2 | i3;
    }

    // Only the first channel's gain exists here, sent in tenths: 12.5 dB goes out as 125, and only
    // while AGC is off.
    if ((o == null  ||  s.agc != o.agc  ||  s.analogGain[0] != o.analogGain[0]
      ||  s.analogGain[1] != o.analogGain[1]  ||  s.analogGain[2] != o.analogGain[2]
      ||  s.analogGain[3] != o.analogGain[3]  ||  s.analogGainGang != o.analogGainGang)
    &&  s.agc == 0)
    {   i0 = IntX.round(s.analogGain[0]*10);
        i1 = sendAndQuery(p, 0x0000, i0, ni_analogGain0.getLabel());
        s.analogGain[0] = i1/10d;
    }

    // The black level follows the mode and is written only while Auto is off.
    if (o == null  ||  s.blackMode != o.blackMode  ||  s.blackLevel != o.blackLevel)
    {   i0 = s.blackMode;
        i1 = sendAndQuery(p, 0x0038, i0, on_blackMode.getLabel());
        s.blackMode = i1;

        if (s.blackMode == 0)
        {   i0 = s.blackLevel;
            i1 = sendAndQuery(p, 0x003C, i0, ni_blackLevel.getLabel());
            s.blackLevel = i1;
        }
    }
    // Each direction has a binning register and a bin-mode register, each 0 or 1. The one being
    // cleared is written before the one being set, and each factor is 1 plus both read-backs.
    if (o == null  ||  s.binning != o.binning  ||  s.binMode != o.binMode)
    {   int b0, b1, b2, b3;

        // Example: vertical factor 2 with the vertical bin-mode bit set writes 0 to 0x0028, then 1
        // to 0x002C, giving low byte 2 and binMode bit 0.
        if ((s.binMode & 255) == 0)
        {   i0 = 0;
            i1 = sendAndQuery(p, 0x002C, i0, gon_binMode.getLabel(1, 1));
            b0 = i1;

            i0 = (s.binning & 255) == 2? 1 : 0;
            i1 = sendAndQuery(p, 0x0028, i0, lst_binning.getLabel());
            b1 = i1;
        }
        else
        {   i0 = 0;
            i1 = sendAndQuery(p, 0x0028, i0, lst_binning.getLabel());
            b1 = i1;

            i0 = (s.binning & 255) == 2? 1 : 0;
            i1 = sendAndQuery(p, 0x002C, i0, gon_binMode.getLabel(1, 1));
            b0 = i1;
        }
        // The horizontal direction uses 0x0024 and 0x0110 in the same way, driven by the high
        // bytes.
        if (s.binMode >> 8 == 0)
        {   i0 = 0;
            i1 = sendAndQuery(p, 0x0110, i0, gon_binMode.getLabel(256, 256));
            b3 = i1;

            i0 = s.binning >> 8 == 2? 1 : 0;
            i1 = sendAndQuery(p, 0x0024, i0, lst_binning.getLabel());
            b2 = i1;
        }
        else
        {   i0 = 0;
            i1 = sendAndQuery(p, 0x0024, i0, lst_binning.getLabel());
            b2 = i1;

            i0 = (s.binning >> 8) == 2? 1 : 0;
            i1 = sendAndQuery(p, 0x0110, i0, gon_binMode.getLabel(256, 256));
            b3 = i1;
        }

        // The factors are rebuilt as 1 + binning bit + mode bit per direction, and binMode as the
        // two mode bits in bytes 1 and 0.
        s.binning = ((1 + b2 + b3) << 8) | (1 + b0 + b1);
        s.binMode = (b3 << 8) | b0;
    }

    // Register 0x0010 carries both AOI and constant frame rate. The value sent is 1 when the AOI
    // is off and 1 + framerateCtrl when it is on; camDownloadStateCheetah reads 0 as AOI off and n
    // > 0 as on with framerateCtrl n − 1.
    if (o == null  ||  s.framerateCtrl != o.framerateCtrl  ||  s.enableAOI != o.enableAOI
     ||  s.aoiLeft != o.aoiLeft  ||  s.aoiTop != o.aoiTop
     ||  s.aoiWidth != o.aoiWidth  ||  s.aoiHeight != o.aoiHeight)
    {   if (s.enableAOI == 0) i0 = 1;
        else i0 = 1 + s.framerateCtrl;
        i1 = sendAndQuery(p, 0x0010, i0, lst_enableAOI.getLabel());
        s.enableAOI = i1;
        if (s.enableAOI != 0)
        {   int k, l;

         // In case of horizontal binning k=binning, else k=1. The width and offset of the aoi will be limited to the integer multiples of k.
         // In case of vertical binning l=binning, else l=1. The height and the vertical offset of the aoi will be limited to the integer multiples
         // of l.

            k = s.binning >> 8;
            l = s.binning & 255;

            i0 = s.aoiLeft/k;
            i1 = sendAndQuery(p, 0x0014, i0, ni_aoiLeft.getLabel());
            s.aoiLeft = i1*k;

            i0 = s.aoiWidth/k;
            i1 = sendAndQuery(p, 0x0018, i0, ni_aoiWidth.getLabel());
            s.aoiWidth = i1*k;

            i0 = s.aoiTop/l;
            i1 = sendAndQuery(p, 0x001C, i0, ni_aoiTop.getLabel());
            s.aoiTop = i1*l;

            i0 = s.aoiHeight/l;
            i1 = sendAndQuery(p, 0x0020, i0, ni_aoiHeight.getLabel());
            s.aoiHeight = i1*l;
        }
    }

    // 'o', 'w' and 'p' map to 0 to 2; any other value, including 'x', is sent as 0.
    if (o == null  ||  s.expControl != o.expControl)
    {   switch (s.expControl)
        {   case 'o': i0 = 0; break;
            case 'w': i0 = 1; break;
            case 'p': i0 = 2; break;
            default: i0 = 0;
        }
        i1 = sendAndQuery(p, 0x0040, i0, lst_expControl.getLabel());
        switch (i1)
        {   case 0: s.expControl = 'o'; break;
            case 1: s.expControl = 'w'; break;
            case 2: s.expControl = 'p'; break;
        }
    }
    // The long-exposure flag goes out first. The exposure is then written to 0x004C while long
    // exposure is on and to 0x0044 in 'p' mode, so with both it goes to both registers.
    if (o == null  ||  s.aec != o.aec  ||  s.expControl != o.expControl
     ||  s.expLong != o.expLong  ||  s.exposure != o.exposure)
    {   i0 = s.expLong;
        i1 = sendAndQuery(p, 0x0048, i0, lst_expLong.getLabel());
        s.expLong = i1;

        if (s.expLong != 0)
        {   i0 = IntX.round(1000*s.exposure);
            i1 = sendAndQuery(p, 0x004C, i0, ni_exposure.getLabel());
            s.exposure = i1/1000d;
        }
        if (s.expControl == 'p')
        {   i0 = IntX.round(1000*s.exposure);
            i1 = sendAndQuery(p, 0x0044, i0, ni_exposure.getLabel());
            s.exposure = i1/1000d;
        }
    }

    if (o == null  ||  s.frameTime != o.frameTime  ||  s.frameTimeCtrl != o.frameTimeCtrl)
    {   i0 = s.frameTimeCtrl;
        i1 = sendAndQuery(p, 0x0048, i0, on_frameTimeCtrl.getLabel());
        s.frameTimeCtrl = i1;

        if (s.frameTimeCtrl != 0)
        {   i0 = IntX.round(1000*s.frameTime);
            i1 = sendAndQuery(p, 0x004C, i0, ni_frameTime.getLabel());
            s.frameTime = i1/1000d;
        }
    }

    // FFC and HPC settings are sent unchanged; the HPC switch and threshold always go out
    // together.
    if (o == null  ||  s.enableFFC != o.enableFFC)
    {   i0 = s.enableFFC;
        i1 = sendAndQuery(p, 0x0124, i0, lst_enableFFC.getLabel());
        s.enableFFC = i1;
    }
    if (o == null  ||  s.enableHPC != o.enableHPC  ||  s.hpcThreshold != o.hpcThreshold)
    {   i0 = s.enableHPC;
        i1 = sendAndQuery(p, 0x011C, i0, lst_enableHPC.getLabel());
        s.enableHPC = i1;

        i0 = s.hpcThreshold;
        i1 = sendAndQuery(p, 0x0120, i0, ni_hpcThreshold.getLabel());
        s.hpcThreshold = i1;
    }
    // LUT select and enable share 0x0114: LUT #2 enabled sends 2 and disabled sends 0. A read-back
    // of 0 leaves lutN as it was.
    if (o == null  ||  s.lutN != o.lutN  ||  s.enableLUT != o.enableLUT)
    {   i0 = s.enableLUT == 0? 0 : s.lutN + 1;
        i1 = sendAndQuery(p, 0x0114, i0, lst_lutN.getLabel());
        s.enableLUT = (i1 == 0)? 0 : 1;
        if (i1 > 0)  s.lutN = i1 - 1;
    }

    // Free run writes 0 to the trigger enable 0x0500 and keeps its read-back. Other sources write
    // 1 there and, if that was accepted, their index 1 to 3 to 0x0504; ('p','x') writes 1 and then
    // 2.
    if (o == null  ||  s.trigInput != o.trigInput  ||  s.trigEdge != o.trigEdge
     ||  s.trigBounceD != o.trigBounceD  ||  s.trigGlitch != o.trigGlitch
     ||  s.trigOverlap != o.trigOverlap  ||  s.trigMode != o.trigMode
     ||  s.trigStrobeEnable != o.trigStrobeEnable)
    {   i0 = 0;
        if (s.trigInput == IntX.CC('f', 'f')) i0=0;
        if (s.trigInput == IntX.CC('x', 'x')) i0=1;
        if (s.trigInput == IntX.CC('p', 'x')) i0=2;
        if (s.trigInput == IntX.CC('c', 'x')) i0=3;

        if (i0 == 0)
        {   i1 = sendAndQuery(p, 0x0500, 0, lst_trigInput.getLabel());
            i0 = i1;
        }
        if (i0 != 0)
        {   i1 = sendAndQuery(p, 0x0500, 1, lst_trigInput.getLabel());
            if (i1 == 0)
                i0 = 0;
            else
            {   i1 = sendAndQuery(p, 0x0504, i0, lst_trigInput.getLabel());
                i0 = i1;
            }
        }
        switch (i0)
        {   case 0: s.trigInput = IntX.CC('f', 'f'); break;
            case 1: s.trigInput = IntX.CC('x', 'x'); break;
            case 2: s.trigInput = IntX.CC('p', 'x'); break;
            case 3: s.trigInput = IntX.CC('c', 'x'); break;
        }

        // '+' goes out as 0.
        i0 = s.trigEdge == '+'? 0 : 1;
        i1 = sendAndQuery(p, 0x0508, i0, lst_trigEdge.getLabel());
        s.trigEdge = i1 == 0? '+' : '-';

        // Debounce and deglitch go out in thousandths: 0.05 sends 50.
        i0 = IntX.round(1000*s.trigBounceD);
        i1 = sendAndQuery(p, 0x050C, i0, ni_trigBounce.getLabel());
        s.trigBounceD = i1/1000d;

        i0 = IntX.round(1000*s.trigGlitch);
        i1 = sendAndQuery(p, 0x0510, i0, ni_trigGlitch.getLabel());
        s.trigGlitch = i1/1000d;

        i0 = s.trigOverlap;
        i1 = sendAndQuery(p, 0x0514, i0, lst_trigOverlap.getLabel());
        s.trigOverlap = i1;

        // Only 's' (0) and 'f' (1) exist here; any other mode is sent as 0.
        switch (s.trigMode)
        {   case 's': i0 = 0; break;
            case 'f': i0 = 1; break;
            default: i0 = 0;
        }
        i1 = sendAndQuery(p, 0x0518, i0, lst_trigMode.getLabel());
        switch (i1)
        {   case 0: s.trigMode='s'; break;
            case 1: s.trigMode='f'; break;
        }

        i0 = s.trigStrobeEnable;
        i1 = sendAndQuery(p, 0x0524, i0, lst_trigStrobeEnable.getLabel());
        s.trigStrobeEnable = i1;
    }

    // Delays go out in thousandths and the frame count unscaled.
    if (o == null  ||  s.trigExpDelay != o.trigExpDelay)
    {   i0 = IntX.round(1000*s.trigExpDelay);
        i1 = sendAndQuery(p, 0x0520, i0, ni_trigExpDelay.getLabel());
        s.trigExpDelay = i1/1000d;
    }
    if (o == null  ||  s.trigFrames != o.trigFrames)
    {   i0 = s.trigFrames;
        i1 = sendAndQuery(p, 0x051C, i0, ni_trigFrames.getLabel());
        s.trigFrames = i1;
    }
    if (o == null  ||  s.trigStrobeDelay != o.trigStrobeDelay)
    {   i0 = IntX.round(1000*s.trigStrobeDelay);
        i1 = sendAndQuery(p, 0x0528, i0, ni_trigStrobeDelay.getLabel());
        s.trigStrobeDelay = i1/1000d;
    }

    // Outputs use registers from 0x0558 on, each written only while its Use switch is on.
    if (o == null  ||  s.out1Polarity != o.out1Polarity  ||  s.out1Mapping != o.out1Mapping
     ||  s.out2Polarity != o.out2Polarity  ||  s.out2Mapping != o.out2Mapping
     ||  s.useOut1Polarity != o.useOut1Polarity  ||  s.useOut2Polarity != o.useOut2Polarity
     ||  s.useOut1Mapping != o.useOut1Mapping  ||  s.useOut2Mapping != o.useOut2Mapping)
    {   if (s.useOut1Polarity != 0)
        {   i0 = s.out1Polarity == '+'? 1 : 0;
            i1 = sendAndQuery(p, 0x0558, i0, lst_out1Polarity.getLabel());
            s.out1Polarity = i1 == 1? '+' : '-';
        }
        if (s.useOut2Polarity != 0)
        {   i0 = s.out2Polarity == '+'? 1 : 0;
            i1 = sendAndQuery(p, 0x0560, i0, lst_out2Polarity.getLabel());
            s.out2Polarity = i1 == 1? '+' : '-';
        }
        if (s.useOut1Mapping != 0)
        {   i0 = s.out1Mapping;
            i1 = sendAndQuery(p, 0x055C, i0, lst_out1Mapping.getLabel());
            s.out1Mapping = i1;
        }
        if (s.useOut2Mapping != 0)
        {   i0 = s.out2Mapping;
            i1 = sendAndQuery(p, 0x0564, i0, lst_out2Mapping.getLabel());
            s.out2Mapping = i1;
        }
    }

    // Strobes include the second duration, which only isCheetah models have.
    if (o == null  ||  s.strobe1Select != o.strobe1Select  ||  s.strobe2Select != o.strobe2Select
     ||  s.strobe1Position != o.strobe1Position  ||  s.strobe2Position != o.strobe2Position
     ||  s.strobeDuration != o.strobeDuration  ||  s.strobe2Duration != o.strobe2Duration
     ||  s.useStrobe1Select != o.useStrobe1Select  ||  s.useStrobe2Select != o.useStrobe2Select
     ||  s.useStrobe1Position != o.useStrobe1Position  ||  s.useStrobe2Position != o.useStrobe2Position
     ||  s.useStrobeDuration != o.useStrobeDuration  ||  s.useStrobe2Duration != o.useStrobe2Duration)
    {   if (s.useStrobe1Select != 0)
        {   i0 = s.strobe1Select;
            i1 = sendAndQuery(p, 0x052C, i0, lst_strobe1Select.getLabel());
            s.strobe1Select = i1;
        }
        if (s.useStrobe2Select != 0)
        {   i0 = s.strobe2Select;
            i1 = sendAndQuery(p, 0x0538, i0, lst_strobe2Select.getLabel());
            s.strobe2Select = i1;
        }

        if (s.useStrobe1Position != 0)
        {   i0 = IntX.round(1000*s.strobe1Position);
            i1 = sendAndQuery(p, 0x0534, i0, ni_strobe1Position.getLabel());
            s.strobe1Position = i1/1000d;
        }
        if (s.useStrobe2Position != 0)
        {   i0 = IntX.round(1000*s.strobe2Position);
            i1 = sendAndQuery(p, 0x0540, i0, ni_strobe2Position.getLabel());
            s.strobe2Position = i1/1000d;
        }
        if (s.useStrobeDuration != 0)
        {   i0 = IntX.round(1000*s.strobeDuration);
            i1 = sendAndQuery(p, 0x0530, i0, ni_strobeDuration.getLabel());
            s.strobeDuration = i1/1000d;
        }
        if (s.useStrobe2Duration != 0)
        {   i0 = IntX.round(1000*s.strobe2Duration);
            i1 = sendAndQuery(p, 0x053C, i0, ni_strobe2Duration.getLabel());
            s.strobe2Duration = i1/1000d;
        }
    }

    // White balance is sent only on colour models; the three gains follow only in Manual mode (3).
    if ((o == null  ||  s.wbBalance != o.wbBalance  ||  s.wbRed != o.wbRed
      ||  s.wbBlu != o.wbBlu  ||  s.wbGrn != o.wbGrn)
    &&  isColor)
    {   i0 = s.wbBalance;
        i1 = sendAndQuery(p, 0x0200, i0, lst_wbBalance.getLabel());
        s.wbBalance = i1;

        if (s.wbBalance == 3)
        {   i0 = s.wbRed;
            i1 = sendAndQuery(p, 0x0204, i0, ni_wbRed.getLabel());
            s.wbRed = i1;

            i0 = s.wbGrn;
            i1 = sendAndQuery(p, 0x0208, i0, ni_wbGrn.getLabel());
            s.wbGrn = i1;

            i0 = s.wbBlu;
            i1 = sendAndQuery(p, 0x020C, i0, ni_wbBlu.getLabel());
            s.wbBlu = i1;
        }
    }

    // The base class handles its own settings and supplies the return value.
    return super.camUploadState(p, s, o);
}

  /**
   * Register addresses in this routine are decimal; most equal the hex addresses
   * camDownloadStateTiger reads.
   */
  protected int camUploadStateTiger(OutputStream os, CameraState newst,
                                    CameraState oldst) throws SerialControlException {
    // As in the other routines, each stored value is what sendAndQuery returned.
    ImperxBobcatState n = (ImperxBobcatState) newst;
    ImperxBobcatState o = (ImperxBobcatState) oldst;

    /*** Auto Control ***/
    if ((o == null) || (n.agc != o.agc))
      n.agc = sendAndQuery(os, 340, n.agc, lst_agc.getLabel());

    // 352 is 0x160 and 396 is 0x18C, the registers camDownloadStateTiger reads the AGC limits
    // from; both limits use the 0.0351 step.
    if ((o == null) || (n.agcMaxGain != o.agcMaxGain)
        || (n.agcMinGain != o.agcMinGain)) {
      n.agcMaxGain = 0.0351 * sendAndQuery(os, 352, IntX.round(n.agcMaxGain / .0351),
          ni_agcMaxGain.getLabel());
      n.agcMinGain = 0.0351 * sendAndQuery(os, 396, IntX.round(n.agcMinGain / .0351),
          ni_agcMinGain.getLabel());
    }

    // 336 is 0x150, the same AEC switch register the isBobcat routine uses.
    if ((o == null) || (n.aec != o.aec))
      n.aec = sendAndQuery(os, 336, n.aec, lst_aec.getLabel());

    // 1456 and 1480 are 0x5B0 and 0x5C8; the exposure limits go out in thousandths.
    if ((o == null) || (n.aecMaxExp != o.aecMaxExp)
        || (n.aecMinExp != o.aecMinExp)) {
      n.aecMaxExp = sendAndQuery(os, 1456, IntX.round(n.aecMaxExp * 1000.0),
          ni_aecMaxExp.getLabel()) / 1000.0;
      n.aecMinExp = sendAndQuery(os, 1480, IntX.round(n.aecMinExp * 1000.0),
          ni_aecMinExp.getLabel()) / 1000.0;
    }

    // 380 and 344 are 0x17C and 0x158, the luminance type and target registers.
    if ((o == null) || (n.axcLumiType != o.axcLumiType))
      n.axcLumiType = sendAndQuery(os, 380, n.axcLumiType, lst_axcLumiType.getLabel());

    if ((o == null) || (n.axcLumi != o.axcLumi))
      n.axcLumi = sendAndQuery(os, 344, n.axcLumi, ni_axcLumi.getLabel());

    /*** Pre-processing ***/
    if ((o == null) || (n.tapBalance != o.tapBalance))
      n.tapBalance = sendAndQuery(os, 272, n.tapBalance, lst_tapBalance.getLabel());

    // 276 is 0x114 and 512 is 0x200, the same registers as for isBobcat models.
    if ((o == null) || (n.enableBLC != o.enableBLC))
      n.enableBLC = sendAndQuery(os, 276, n.enableBLC, lst_enableBLC.getLabel());

    if ((o == null) || (n.framerateCtrl != o.framerateCtrl))
      n.framerateCtrl = sendAndQuery(os, 512, n.framerateCtrl, lst_framerateCtrl.getLabel());

    /*** Gain ***/
    if ((o == null) || (n.agc != o.agc) ||
        (n.analogGain[0] != o.analogGain[0])
        || (n.analogGain[1] != o.analogGain[1])
        || (n.analogGain[2] != o.analogGain[2])
        || (n.analogGain[3] != o.analogGain[3])
        || (n.analogGainGang != o.analogGainGang)) {
      // 4, 20, 36 and 52 are 0x04, 0x14, 0x24 and 0x34, the same channel registers as the isBobcat
      // routine, with the same 0.0351 step and only while AGC is off.
      if (n.agc == 0) {
        n.analogGain[0] = sendAndQuery(os, 4, IntX.round(n.analogGain[0] / 0.0351),
            ni_analogGain0.getLabel()) * 0.0351;
        if (has2Tap || has4Tap)
          n.analogGain[1] = sendAndQuery(os, 20, IntX.round(n.analogGain[1] / 0.0351),
              ni_analogGain1.getLabel()) * 0.0351;
        if (has4Tap) {
          n.analogGain[2] = sendAndQuery(os, 36, IntX.round(n.analogGain[2] / 0.0351),
              ni_analogGain2.getLabel()) * 0.0351;
          n.analogGain[3] = sendAndQuery(os, 52, IntX.round(n.analogGain[3] / 0.0351),
              ni_analogGain3.getLabel()) * 0.0351;
        }
      }
    }

    // 8, 24, 40 and 56 are the offset registers 0x08 to 0x38; here they are written whenever the
    // group changed.
    if ((o == null) || (n.agc != o.agc) ||
        (n.analogOffset[0] != o.analogOffset[0])
        || (n.analogOffset[1] != o.analogOffset[1])
        || (n.analogOffset[2] != o.analogOffset[2])
        || (n.analogOffset[3] != o.analogOffset[3])
        || (n.analogOffsetGang != o.analogOffsetGang)) {
      n.analogOffset[0] = sendAndQuery(os, 8, n.analogOffset[0], ni_analogOffset0.getLabel());
      if (has2Tap || has4Tap)
        n.analogOffset[1] = sendAndQuery(os, 24, n.analogOffset[1], ni_analogOffset1.getLabel());
      if (has4Tap) {
        n.analogOffset[2] = sendAndQuery(os, 40, n.analogOffset[2], ni_analogOffset2.getLabel());
        n.analogOffset[3] = sendAndQuery(os, 56, n.analogOffset[3], ni_analogOffset3.getLabel());
      }
    }

    // Digital gain goes out in thousandths with no offset: 1.25 sends 1250, and
    // camDownloadStateTiger divides 0x0180 by 1000 to match.
    if ((o == null) || (n.digitalGain != o.digitalGain))
      n.digitalGain = (0 + sendAndQuery(os, 384, IntX.round((n.digitalGain - 0) * 1000.0),
          ni_digitalGain.getLabel()) / 1000.0);

    // 388 is 0x184; the +511 shift matches the isBobcat routine.
    if ((o == null) || (n.digitalOffset != o.digitalOffset))
      n.digitalOffset = sendAndQuery(os, 388, n.digitalOffset + 511,
          ni_digitalOffset.getLabel()) - 511;

    if ((o == null) || (n.bitShift != o.bitShift))
      n.bitShift = sendAndQuery(os, 260, n.bitShift, lst_bitShift.getLabel());

    if ((o == null) || (n.negative != o.negative))
      n.negative = sendAndQuery(os, 392, n.negative, lst_negative.getLabel());

    // 116, 114 and 108 are the codes of 't', 'r' and 'l'; only the horizontal flip is sent, to 348
    // (0x15C).
    if ((o == null) || (n.mirror != o.mirror)) {
      int enable = 0;
      if (n.mirror == IntX.CC(116, 114)) enable = 1;
      enable = sendAndQuery(os, 348, enable, lst_mirror.getLabel());
      switch (enable) {
        case 0:
          n.mirror = IntX.CC(116, 108);
          break;
        case 1:
          n.mirror = IntX.CC(116, 114);
          break;
      }
    }

    /*** Data Path ***/
    if ((o == null) || (n.testPattern != o.testPattern))
      n.testPattern = sendAndQuery(os, 300, n.testPattern, lst_testPattern.getLabel());

    // 256 is 0x100; depths 8, 10 and 12 map to 0 to 2.
    if ((o == null) || (n.bitDepth != o.bitDepth)) {
      int val = 0;
      switch (n.bitDepth) {
        case 8:
          val = 0;
          break;
        case 10:
          val = 1;
          break;
        case 12:
          val = 2;
          break;
      }
      val = sendAndQuery(os, 256, val, lst_bitDepth.getLabel());
      switch (val) {
        case 0:
          n.bitDepth = 8;
          break;
        case 1:
          n.bitDepth = 10;
          break;
        case 2:
          n.bitDepth = 12;
          break;
      }
    }

    // 268 is 0x10C. Codes 98 'b', 109 'm', 102 'f' and 100 'd' map to 0 to 3, the order
    // camDownloadStateTiger decodes.
    if (((o == null) || (n.clMode != o.clMode)) && isTiger) {
      int val = 0;
      switch (n.clMode) {
        case 98:
          val = 0;
          break;
        case 109:
          val = 1;
          break;
        case 102:
          val = 2;
          break;
        case 100:
          val = 3;
          break;
      }
      val = sendAndQuery(os, 268, val, lst_clMode.getLabel());
      switch (val) {
        case 0:
          n.clMode = 98;
          break;
        case 1:
          n.clMode = 109;
          break;
        case 2:
          n.clMode = 102;
          break;
        case 3:
          n.clMode = 100;
          break;
      }
    }

    /*** Exposure Timing ***/
    if ((o == null) || (n.expControl != o.expControl)) {
      // 111 'o', 119 'w', 112 'p' and 120 'x' map to 0 to 3 for register 1348 (0x544).
      int val = 0;
      if (n.expControl == 111) val = 0;
      if (n.expControl == 119) val = 1;
      if (n.expControl == 112) val = 2;
      if (n.expControl == 120) val = 3;
      val = sendAndQuery(os, 1348, val, lst_expControl.getLabel());
      switch (val) {
        case 0:
          n.expControl = 111;
          break;
        case 1:
          n.expControl = 119;
          break;
        case 2:
          n.expControl = 112;
          break;
        case 3:
          n.expControl = 120;
          break;
      }
    }

    // 1360 (0x550) holds the long-exposure flag. In 'p' mode the exposure goes to 1368 (0x558)
    // while long exposure is on, and then always to 1352 (0x548), the registers
    // camDownloadStateTiger reads back.
    if ((o == null) || (n.expControl != o.expControl)
        || (n.expLong != o.expLong)
        || (n.exposure != o.exposure)) {
      n.expLong = sendAndQuery(os, 1360, n.expLong, lst_expLong.getLabel());
      if (n.expControl == 112) {
        if (n.expLong != 0)
          n.exposure = sendAndQuery(os, 1368, IntX.round(n.exposure * 1000.0),
              ni_exposure.getLabel()) / 1000.0;
        n.exposure = sendAndQuery(os, 1352, IntX.round(n.exposure * 1000.0),
            ni_exposure.getLabel()) / 1000.0;
      }
    }

    /*** Correction ***/
    if ((o == null) || (n.enableFFC != o.enableFFC))
      n.enableFFC = sendAndQuery(os, 296, n.enableFFC, lst_enableFFC.getLabel());

    // 400 is 0x190, the VSC register.
    if ((o == null) || (n.enableVSC != o.enableVSC))
      n.enableVSC = sendAndQuery(os, 400, n.enableVSC, lst_enableVSC.getLabel());

    // 292 is 0x124 and 408 is 0x198; switch and threshold go out together.
    if ((o == null) || (n.enableHPC != o.enableHPC)
        || (n.hpcThreshold != o.hpcThreshold)) {
      n.enableHPC = sendAndQuery(os, 292, n.enableHPC, lst_enableHPC.getLabel());
      n.hpcThreshold = sendAndQuery(os, 408, n.hpcThreshold,
          ni_hpcThreshold.getLabel());
    }

    // 284 is 0x11C; 0 means LUT off and n + 1 selects LUT n, as for isCheetah models.
    if ((o == null) || (n.lutN != o.lutN) || (n.enableLUT != o.enableLUT)) {
      int val = sendAndQuery(os, 284, (n.enableLUT == 0) ? 0 : n.lutN + 1,
          lst_enableLUT.getLabel());
      if (val == 0)
        n.enableLUT = 0;
      else {
        n.enableLUT = 1;
        n.lutN = val - 1;
      }
    }

    /*** Binning and Region of Interest ***/
    if ((o == null) || (n.binning != o.binning)
        || (n.aoiLeft != o.aoiLeft)
        || (n.aoiTop != o.aoiTop)
        || (n.aoiWidth != o.aoiWidth)
        || (n.aoiHeight != o.aoiHeight)) {
      // Bin factors go out minus one: 2×2 sends 1 to 516 (0x204) and 1 to 1280 (0x500), and 1 is
      // added to each read-back.
      int bx = n.binning >> 8;
      int by = n.binning & 0xFF;
      bx = sendAndQuery(os, 516, bx - 1, lst_binning.getLabel()) + 1;
      by = sendAndQuery(os, 1280, by - 1, lst_binning.getLabel()) + 1;
      n.binning = (bx << 8) | by;

      // ROI values are sent unscaled (scale factor fixed at 1).
      int ax = 1;
      int ay = 1;
      // 584, 552, 648 and 616 are 0x248, 0x228, 0x288 and 0x268, the AOI registers the isBobcat
      // routine uses.
      n.aoiLeft = ax * sendAndQuery(os, 584, n.aoiLeft / ax, ni_aoiLeft.getLabel());
      n.aoiWidth = ax * sendAndQuery(os, 552, n.aoiWidth / ax, ni_aoiWidth.getLabel());
      n.aoiTop = ay * sendAndQuery(os, 648, n.aoiTop / ay, ni_aoiTop.getLabel());
      n.aoiHeight = ay * sendAndQuery(os, 616, n.aoiHeight / ay, ni_aoiHeight.getLabel());
    }

    /*** Advanced Trigger ***/
    if ((o == null) || (n.trigInput != o.trigInput)
        || (n.trigEdge != o.trigEdge)
        || (n.trigBounceD != o.trigBounceD)
        || (n.trigGlitch != o.trigGlitch)
        || (n.trigOverlap != o.trigOverlap)
        || (n.trigMode != o.trigMode)
        || (n.trigStrobeEnable != o.trigStrobeEnable)) {
      // Codes: (102, 102) is ('f','f'), 120 is 'x', 112 'p' and 99 'c'. 1468 (0x5BC) enables
      // triggering and 1288 (0x508) selects the source, using the same two-step scheme as the
      // isCheetah routine.
      int val = 0;
      if (n.trigInput == IntX.CC(102, 102)) val = 0;
      if (n.trigInput == IntX.CC(120, 120)) val = 1;
      if (n.trigInput == IntX.CC(112, 120)) val = 2;
      if (n.trigInput == IntX.CC(99, 120)) val = 3;
      if (val == 0)
        val = sendAndQuery(os, 1468, 0, lst_trigInput.getLabel());
      else {
        if (sendAndQuery(os, 1468, 1, lst_trigInput.getLabel()) == 0)
          val = 0;
        else
          val = sendAndQuery(os, 1288, val, lst_trigInput.getLabel());
      }
      switch (val) {
        case 0:
          n.trigInput = IntX.CC(102, 102);
          break;
        case 1:
          n.trigInput = IntX.CC(120, 120);
          break;
        case 2:
          n.trigInput = IntX.CC(112, 120);
          break;
        case 3:
          n.trigInput = IntX.CC(99, 120);
          break;
      }

      // 0x2B and 0x2D are '+' and '-'; '+' goes out as 0.
      n.trigEdge = sendAndQuery(os, 1292, (n.trigEdge == 0x2B) ? 0 : 1,
          lst_trigEdge.getLabel()) == 0 ? 0x2B : 0x2D;
      // 1296 (0x510) takes the debounce and 1484 (0x5CC) the deglitch, both in thousandths.
      n.trigBounceD = sendAndQuery(os, 1296, IntX.round(n.trigBounceD * 1000.0),
          ni_trigBounce.getLabel()) / 1000.0;
      n.trigGlitch = sendAndQuery(os, 1484, IntX.round(n.trigGlitch * 1000.0),
          ni_trigGlitch.getLabel()) / 1000.0;
      n.trigOverlap = sendAndQuery(os, 1300, n.trigOverlap, lst_trigOverlap.getLabel());

      // 115 's', 102 'f' and 100 'd' map to 0 to 2 for register 1304 (0x518).
      int mode = 0;
      if (n.trigMode == 115) mode = 0;
      if (n.trigMode == 102) mode = 1;
      if (n.trigMode == 100) mode = 2;
      mode = sendAndQuery(os, 1304, mode, lst_trigMode.getLabel());
      switch (mode) {
        case 0:
          n.trigMode = 115;
          break;
        case 1:
          n.trigMode = 102;
          break;
        case 2:
          n.trigMode = 100;
          break;
      }

      // 1316 (0x524) takes the strobe mask unchanged.
      n.trigStrobeEnable = sendAndQuery(os, 1316, n.trigStrobeEnable,
          lst_trigStrobeEnable.getLabel());
    }
    // 1308, 1320 and 1324 are 0x51C, 0x528 and 0x52C: frame count, exposure delay and strobe
    // delay.
    if ((o == null) || (n.trigFrames != o.trigFrames))
      n.trigFrames = sendAndQuery(os, 1308, n.trigFrames, ni_trigFrames.getLabel());

    if ((o == null) || (n.trigExpDelay != o.trigExpDelay))
      n.trigExpDelay = sendAndQuery(os, 1320, IntX.round(n.trigExpDelay * 1000.0),
          ni_trigExpDelay.getLabel()) / 1000.0;

    if ((o == null) || (n.trigStrobeDelay != o.trigStrobeDelay))
      n.trigStrobeDelay = sendAndQuery(os, 1324, IntX.round(n.trigStrobeDelay * 1000.0),
          ni_trigStrobeDelay.getLabel()) / 1000.0;

    // The base class handles its own settings and supplies the return value.
    return super.camUploadState(os, n, o);
  }

	/**
	 * Reads the camera's settings into the state, the reverse of camUploadState; registers shared
	 * by isBobcat and isTiger models are read here before the family routine.
	 */
	@Override
	protected void camDownloadState (CameraState state) throws SerialControlException {
		ImperxBobcatState specstate = (ImperxBobcatState) state;
		// isCheetah models use their own addresses for everything.
		if (isCheetah) {
			camDownloadStateCheetah (specstate);
			return;
		}
		// Outputs and strobes are read only where their Use switch is on; otherwise the state
		// keeps its value.
		if (specstate.useOut1Polarity != 0)
			specstate.out1Polarity = (query (0x590) == 1 ? '+' : '-');
		if (specstate.useOut2Polarity != 0)
			specstate.out2Polarity = (query (0x598) == 1 ? '+' : '-');
		if (specstate.useOut1Mapping != 0)
			specstate.out1Mapping = query (0x594);
		if (specstate.useOut2Mapping != 0)
			specstate.out2Mapping = query (0x59C);
		if (specstate.useStrobe1Select != 0)
			specstate.strobe1Select = query (0x55C);
		if (specstate.useStrobe2Select != 0)
			specstate.strobe2Select = query (0x560);
		if (specstate.useStrobe1Position != 0)
			specstate.strobe1Position = query (0x568) / 1e3;
		if (specstate.useStrobe2Position != 0)
			specstate.strobe2Position = query (0x56C) / 1e3;
		if (specstate.useStrobeDuration != 0)
			specstate.strobeDuration = query (0x564) / 1e3;
		// Test pattern, negative and bit shift are read unchanged.
		specstate.testPattern = query (0x12C);
		specstate.negative = query (0x188);
		specstate.bitShift = query (0x104);
		// Horizontal flip only: 0 reads as ('t','l') and 1 as ('t','r').
		switch (query (0x15C)) {
			case 0:
				specstate.mirror = IntX.CC ('t', 'l');
				break;
			case 1:
				specstate.mirror = IntX.CC ('t', 'r');
				break;
		}
		switch (query (0x100)) {
			case 0:
				specstate.bitDepth = 8;
				break;
			case 1:
				specstate.bitDepth = 10;
				break;
			case 2:
				specstate.bitDepth = 12;
				break;
			case 3:
				specstate.bitDepth = 14;
				break;
		}
		// Correction switches are read unchanged.
		specstate.enableBLC = query (0x114);
		specstate.enableHPC = query (0x124);
		// Channels the model lacks copy channel 1, so the gang calculation below sees equal
		// values.
		specstate.analogOffset[0] = query (0x008);
		if (has2Tap || has4Tap)
			specstate.analogOffset[1] = query (0x018);
		else
			specstate.analogOffset[1] = specstate.analogOffset[0];
		if (has4Tap) {
			specstate.analogOffset[2] = query (0x028);
			specstate.analogOffset[3] = query (0x038);
		} else {
			specstate.analogOffset[2] = specstate.analogOffset[0];
			specstate.analogOffset[3] = specstate.analogOffset[0];
		}
		specstate.analogOffsetGang = IntX.setGangValuesAsMin (specstate.analogOffsetGang
				, specstate.analogOffset, 0, 1023, false);
		// 1023 × 0.0351 = 35.9073, the gain input's upper bound.
		specstate.analogGain[0] = query (0x004) * 0.0351;	// 36 db max
		if (has2Tap || has4Tap)
			specstate.analogGain[1] = query (0x014) * 0.0351;
		else
			specstate.analogGain[1] = specstate.analogGain[0];
		if (has4Tap) {
			specstate.analogGain[2] = query (0x024) * 0.0351;
			specstate.analogGain[3] = query (0x034) * 0.0351;
		} else {
			specstate.analogGain[2] = specstate.analogGain[0];
			specstate.analogGain[3] = specstate.analogGain[0];
		}
		// The gang is recomputed from the channels with final argument false, as for a channel
		// edit.
		specstate.analogGainGang = DoubleX.setGangValuesAsMin (specstate.analogGainGang
				, specstate.analogGain, 0, 35.9073, false);
		// Indexes 0 to 3 read as 'o', 'w', 'p' and 'x'.
		switch (query (0x544)) {
			case 0:
				specstate.expControl = 'o';
				break;
			case 1:
				specstate.expControl = 'w';
				break;
			case 2:
				specstate.expControl = 'p';
				break;
			case 3:
				specstate.expControl = 'x';
				break;
		}
		// Frame rate, AGC, AEC and luminance settings share their registers between the two
		// families.
		specstate.framerateCtrl = query (0x200);
		specstate.agc = query (0x154);
		specstate.aec = query (0x150);
		specstate.axcLumiType = query (0x17C);
		specstate.axcLumi = query (0x158);
		// The family routine reads the remaining registers.
		if (isBobcat) {
			camDownloadStateBobcat (specstate);
		}
		if (isTiger) {
			camDownloadStateTiger (specstate);
		}
	}

	/**
	 * Reads the registers that only isBobcat models have, then lets the base class read its own.
	 */
	protected void camDownloadStateBobcat (CameraState state) throws SerialControlException {
		ImperxBobcatState specstate = (ImperxBobcatState) state;
		int ext, in;
		// Index 2 reads as 4-tap interleaved on four-tap models and 2-tap sequential otherwise, as
		// in the upload.
		switch (query (0x10C)) {
			case 0:
				specstate.dataFormat = IntX.CC (1, 's');
				break;
			case 1:
				specstate.dataFormat = IntX.CC (2, 'i');
				break;
			case 2:
				if (has4Tap)
					specstate.dataFormat = IntX.CC (4, 'i');
				else
					specstate.dataFormat = IntX.CC (2, 's');
				break;
			case 3:
				specstate.dataFormat = IntX.CC (3, 's');
				break;
		}
		// Indexes 0 to 2 read as 1, 2 and 4 taps.
		switch (query (0x108)) {
			case 0:
				specstate.tapMode = 1;
				break;
			case 1:
				specstate.tapMode = 2;
				break;
			case 2:
				specstate.tapMode = 4;
				break;
		}
		// I/O lines are read only while their Use switches are on.
		if (specstate.useCc1Polarity != 0)
			specstate.cc1Polarity = (query (0x570) == 1 ? '+' : '-');
		if (specstate.useCc2Polarity != 0)
			specstate.cc2Polarity = (query (0x578) == 1 ? '+' : '-');
		if (specstate.useIn1Polarity != 0)
			specstate.in1Polarity = (query (0x580) == 1 ? '+' : '-');
		if (specstate.useIn2Polarity != 0)
			specstate.in2Polarity = (query (0x588) == 1 ? '+' : '-');
		if (specstate.useClspPolarity != 0)
			specstate.clspPolarity = (query (0x5A0) == 1 ? '+' : '-');
		if (specstate.useCc1Mapping != 0)
			specstate.cc1Mapping = query (0x574);
		if (specstate.useCc2Mapping != 0)
			specstate.cc2Mapping = query (0x57C);
		if (specstate.useIn1Mapping != 0)
			specstate.in1Mapping = query (0x584);
		if (specstate.useIn2Mapping != 0)
			specstate.in2Mapping = query (0x58C);
		if (specstate.useClspMapping != 0)
			specstate.clspMapping = query (0x5A4);
		// Read only on models with a partial or subsampled mode; 1 means whichever of the two the
		// model has.
		if (hasCenterPartial224 | hasCenterPartial228 | hasSubsample2Of8)
			switch (query (0x504)) {
				case 0:
					specstate.scanMode = 'n';
					break;
				case 1:
					specstate.scanMode = hasCenterPartial224 | hasCenterPartial228 ? 'p' : (hasSubsample2Of8 ? 's' : 0);
					break;
			}
		ext = 0;
		in = 0;
		// The vertical factor comes from 0x500 and the horizontal one from 0x204, with indexes 0
		// to 4 meaning 1, 2, 3, 4 and 8; readings 2 and 1 give binning 0x0203.
		switch (query (0x500)) {
			case 0:
				in = 1;
				break;
			case 1:
				in = 2;
				break;
			case 2:
				in = 3;
				break;
			case 3:
				in = 4;
				break;
			case 4:
				in = 8;
				break;
		}
		switch (query (0x204)) {
			case 0:
				ext = 1;
				break;
			case 1:
				ext = 2;
				break;
			case 2:
				ext = 3;
				break;
			case 3:
				ext = 4;
				break;
			case 4:
				ext = 8;
				break;
		}
		// The horizontal factor goes in the high byte, as in the binning list.
		specstate.binning = (ext << 8) | in;
		// Subsampling scales the AOI registers by 4 in both directions.
		if (specstate.scanMode == 's') {
			in = ext = 4;
		}
		// AOI off gives the full maxAoi size computed by setStateConstraints. When it is on, each
		// register is multiplied by its factor: width 500 with horizontal factor 2 gives 1000.
		if (query (0x208) == 0) {
			specstate.enableAOI = 0;
			specstate.aoiLeft = specstate.aoiTop = 0;
			specstate.aoiWidth = specstate.maxAoiWidth;
			specstate.aoiHeight = specstate.maxAoiHeight;
		} else {
			specstate.enableAOI = 1;
			specstate.aoiLeft = query (0x248) * ext;
			specstate.aoiWidth = query (0x228) * ext;
			specstate.aoiTop = query (0x288) * in;
			specstate.aoiHeight = query (0x268) * in;
		}
		if (specstate.useLval != 0)
			specstate.lval = (query (0x5A8) == 0 ? 'a' : 'v');
		if (specstate.useFval != 0)
			specstate.fval = (query (0x5AC) == 0 ? 'a' : 'v');
		// 0 reads as 'n', anything else as 'f'.
		specstate.speed = (query (0x608) == 0 ? 'n' : 'f');
		// Trigger source indexes 0 to 3 read in the same order as the upload.
		switch (query (0x508)) {
			case 0:
				specstate.trigInput = IntX.CC ('f', 'f');
				break;
			case 1:
				specstate.trigInput = IntX.CC ('x', 'x');
				break;
			case 2:
				specstate.trigInput = IntX.CC ('p', 'x');
				break;
			case 3:
				specstate.trigInput = IntX.CC ('c', 'x');
				break;
		}
		// 0 reads as '+'.
		specstate.trigEdge = (query (0x50C) == 0 ? '+' : '-');
		specstate.trigBounce = query (0x510);
		switch (query (0x518)) {
			case 0:
				specstate.trigMode = 's';
				break;
			case 1:
				specstate.trigMode = 'f';
				break;
			case 2:
				specstate.trigMode = 'd';
				break;
			case 3:
				specstate.trigMode = 'i';
				break;
			case 4:
				specstate.trigMode = 'a';
				break;
		}
		specstate.trigStrobeEnable = query (0x524);
		specstate.trigFrames = query (0x51C);
		specstate.trigPulses = query (0x520);
		specstate.trigExpDelay = query (0x528) / 1e3;
		specstate.trigStrobeDelay = query (0x52C) / 1e3;
		if (specstate.useAutoIris != 0)
			specstate.autoIris = query (0x14C);
		// Tenths above 1.0: a raw 5 reads as 5 / 10 + 1 = 1.5.
		specstate.digitalGain = query (0x180) / 10.0 + 1;
		// The shift is undone: a raw 501 reads as −10.
		specstate.digitalOffset = query (0x184) - 511;
		// Pre-amp channels the model lacks copy channel 1.
		specstate.preampGain1 = query (0x000);
		if (has2Tap || has4Tap)
			specstate.preampGain2 = query (0x010);
		else
			specstate.preampGain2 = specstate.preampGain1;
		if (has4Tap) {
			specstate.preampGain3 = query (0x020);
			specstate.preampGain4 = query (0x030);
		} else {
			specstate.preampGain3 = specstate.preampGain1;
			specstate.preampGain4 = specstate.preampGain1;
		}
		// Read only on multi-tap models, matching the upload.
		if (has2Tap | has4Tap)
			switch (query (0x110)) {
				case 0:
					specstate.tapBalance = 0;
					break;
				case 1:
					specstate.tapBalance = 1;
					break;
				case 3:
					specstate.tapBalance = 3;
					break;
			}
		// Loop speeds read unchanged; the AGC maximum and AEC limit are scaled as in the upload.
		specstate.aecSpeed = query (0x174);
		specstate.agcSpeed = query (0x178);
		specstate.agcMaxGain = query (0x160) * 0.0351;	// 36 db max
		specstate.aecMaxExp = query (0x5B0) / 1e3;
		// Enhancement is read only on monochrome models.
		if (!isColor) {
			specstate.enhance = query (0x400);
			specstate.enhanceX1 = query (0x404);
			specstate.enhanceX2 = query (0x408);
			specstate.enhanceY1 = query (0x40C);
			specstate.enhanceY2 = query (0x410);
		}
		// The LUT registers are read separately here, unlike the combined register on the other
		// families.
		specstate.enableDPC = query (0x120);
		specstate.enableLUT = query (0x11C);
		specstate.lutN = query (0x118);
		specstate.lineTimeCtrl = query (0x54C);
		specstate.frameTimeCtrl = query (0x550);
		specstate.lineTime = query (0x554);
		specstate.frameTime = query (0x558) / 1e3;
		specstate.exposure = query (0x548) / 1e3;
		// The base class reads its own settings last.
		super.camDownloadState (specstate);
	}

	/**
	 * isCheetah counterpart of camDownloadState; it reads every register itself and does not call
	 * the base class.
	 */
	protected void camDownloadStateCheetah (CameraState state) throws SerialControlException {
		ImperxBobcatState specstate = (ImperxBobcatState) state;
		int n, in, ext;
		// Control-loop settings are read unchanged.
		specstate.axcLumi = query (0x148);
		specstate.axcLumiType = query (0x14C);
		specstate.agcSpeed = query (0x164);
		specstate.agc = query (0x144);
		specstate.aec = query (0x140);
		specstate.aecMaxExp = query (0x05C) / 1e3;
		specstate.aecMinExp = query (0x058) / 1e3;
		// AGC limits in tenths, matching the upload.
		specstate.agcMaxGain = query (0x154) / 10.0;	// 48 db max
		specstate.agcMinGain = query (0x150) / 10.0;
		specstate.enableFFC = query (0x124);
		specstate.enableHPC = query (0x11C);
		specstate.hpcThreshold = query (0x120);
		// 0 means the LUT is off; n > 0 means LUT n − 1 is selected and on, so a 2 gives lutN 1.
		n = query (0x114);
		specstate.enableLUT = n == 0 ? 0 : 1; if (n > 0) specstate.lutN = n - 1;
		specstate.testPattern = query (0x108);
		switch (query (0x100)) {
			case 0:
				specstate.bitDepth = 8;
				break;
			case 1:
				specstate.bitDepth = 10;
				break;
			case 2:
				specstate.bitDepth = 12;
				break;
		}
		// Indexes 0 to 4 read as 196, 294, 'm', 'f' and 'd'.
		switch (query (0x104)) {
			case 0:
				specstate.clMode = 196;
				break;
			case 1:
				specstate.clMode = 294;
				break;
			case 2:
				specstate.clMode = 'm';
				break;
			case 3:
				specstate.clMode = 'f';
				break;
			case 4:
				specstate.clMode = 'd';
				break;
		}
		specstate.bitShift = query (0x158);
		specstate.negative = query (0x128);
		// All four gain channels take the single register value in tenths, so the gang check sees
		// four equal values; 255 reads as 25.5.
		specstate.analogGain[3] = specstate.analogGain[2] = specstate.analogGain[1]
				= specstate.analogGain[0] = query (0x000) / 10.0;	// 48 db max
		specstate.analogGainGang = DoubleX.setGangValuesAsMin (specstate.analogGainGang
				, specstate.analogGain, 0, 48.0, false);
		specstate.blackMode = query (0x038);
		specstate.blackLevel = query (0x03C);
		// The horizontal flip goes in the low byte as 'r' or 'l' and the vertical one in the high
		// byte: 0x6200 is 'b' << 8 and 0x7400 is 't' << 8.
		specstate.mirror = (query (0x030) == 1 ? 'r' : 'l') | (query (0x034) == 1 ? 0x6200 : 0x7400);
		// The A/D index reads as 8 + 2 × index, so 2 gives 12.
		specstate.adBits = 8 + query (0x008) * 2;
		// Each direction adds its binning and bin-mode bits plus 1, matching the upload: 0x0024 =
		// 0 and 0x0110 = 1 give horizontal factor 2 and binMode bit 8.
		ext = query (0x024);
		in = query (0x028);
		n = query (0x02C);
		in += n + 1;				// Binning vertical, matches Bobcat addressing
		int horizontalMode = query (0x110);
		ext += horizontalMode + 1;	// Horiz Binning, adjusted to Bobcat addressing
		// binMode keeps the two mode bits in bytes 1 and 0.
		specstate.binning = (ext << 8) | in;
		specstate.binMode = (horizontalMode << 8) | n;
		// A 0 in 0x0010 means the AOI is off; n > 0 means it is on with framerateCtrl n − 1.
		n = query (0x010);
		if (n == 0)
			specstate.enableAOI = 0;
		else {
			specstate.enableAOI = 1;
			specstate.framerateCtrl = n - 1;
		}
		// AOI values are scaled by the factors just computed; with the AOI off the full maxAoi
		// size is used.
		if (specstate.enableAOI != 0) {
			ext = specstate.binning >> 8;
			in = specstate.binning & 0xff;
			specstate.aoiLeft = query (0x014) * ext;
			specstate.aoiWidth = query (0x018) * ext;
			specstate.aoiTop = query (0x01C) * in;
			specstate.aoiHeight = query (0x020) * in;
		} else {
			specstate.aoiLeft = specstate.aoiTop = 0;
			specstate.aoiWidth = specstate.maxAoiWidth;
			specstate.aoiHeight = specstate.maxAoiHeight;
		}
		// Indexes 0 to 2 read as 'o', 'w' and 'p'.
		switch (query (0x040)) {
			case 0:
				specstate.expControl = 'o';
				break;
			case 1:
				specstate.expControl = 'w';
				break;
			case 2:
				specstate.expControl = 'p';
				break;
		}
		// The long-exposure flag chooses which exposure register is read.
		specstate.expLong = query (0x048);
		if (specstate.expLong != 0)
			specstate.exposure = query (0x04C) / 1e3;	// longExp
		else
			specstate.exposure = query (0x044) / 1e3;
		specstate.frameTimeCtrl = query (0x048);
		specstate.frameTime = query (0x04C) / 1e3;
		// 0 in 0x0500 means free run; otherwise 0x0504 holds the source index 1 to 3.
		n = query (0x500); if (n != 0) n = query (0x504);
		switch (n) {
			case 0:
				specstate.trigInput = IntX.CC ('f', 'f');
				break;
			case 1:
				specstate.trigInput = IntX.CC ('x', 'x');
				break;
			case 2:
				specstate.trigInput = IntX.CC ('p', 'x');
				break;
			case 3:
				specstate.trigInput = IntX.CC ('c', 'x');
				break;
		}
		// Trigger timings are read in thousandths.
		specstate.trigEdge = (query (0x508) == 0 ? '+' : '-');
		specstate.trigBounceD = query (0x50C) / 1e3;
		specstate.trigGlitch = query (0x510) / 1e3;
		specstate.trigOverlap = query (0x514);
		switch (query (0x518)) {
			case 0:
				specstate.trigMode = 's';
				break;
			case 1:
				specstate.trigMode = 'f';
				break;
		}
		specstate.trigExpDelay = query (0x520) / 1e3;	// trigDelay1
		specstate.trigFrames = query (0x51C);
		specstate.trigStrobeDelay = query (0x528) / 1e3;	// trigDelay2
		specstate.trigStrobeEnable = query (0x524);
		// Outputs and strobes are read only where their Use switch is on.
		if (specstate.useOut1Polarity != 0)
			specstate.out1Polarity = (query (0x558) == 1 ? '+' : '-');
		if (specstate.useOut2Polarity != 0)
			specstate.out2Polarity = (query (0x560) == 1 ? '+' : '-');
		if (specstate.useOut1Mapping != 0)
			specstate.out1Mapping = query (0x55C);
		if (specstate.useOut2Mapping != 0)
			specstate.out2Mapping = query (0x564);
		if (specstate.useStrobe1Select != 0)
			specstate.strobe1Select = query (0x52C);
		if (specstate.useStrobe2Select != 0)
			specstate.strobe2Select = query (0x538);
		if (specstate.useStrobe1Position != 0)
			specstate.strobe1Position = query (0x534) / 1e3;
		if (specstate.useStrobe2Position != 0)
			specstate.strobe2Position = query (0x540) / 1e3;
		if (specstate.useStrobeDuration != 0)
			specstate.strobeDuration = query (0x530) / 1e3;
		if (specstate.useStrobe2Duration != 0)
			specstate.strobe2Duration = query (0x53C) / 1e3;
		// White balance is read only on colour models.
		if (isColor) {
			specstate.wbBalance = query (0x200);
			specstate.wbRed = query (0x204);
			specstate.wbGrn = query (0x208);
			specstate.wbBlu = query (0x20c);
		}
	}

	protected void camDownloadStateTiger(CameraState state) throws SerialControlException {
		// Reads the isTiger-only registers after camDownloadState has read the shared ones (bit
		// depth, mirror, gains, offsets, exposure control, AGC/AEC switches). For the Camera Link
		// mode, indexes 0 to 3 read as 'b', 'm', 'f' and 'd', the order the upload sends; other
		// values leave it unchanged.
		ImperxBobcatState ls = (ImperxBobcatState)state;

		//  Camera Link mode
		switch (query(0x010C)) {
		case 0:
			ls.clMode = 'b';
			break;
		case 1:
			ls.clMode = 'm';
			break;
		case 2:
			ls.clMode = 'f';
			break;
		case 3:
			ls.clMode = 'd';
			break;
		default:
			break;
		}

		// Tap balance is read without translation.
		ls.tapBalance = query(0x0110);

		// Thousandths: 1250 reads as 1.25, matching the upload.
		ls.digitalGain = query(0x0180) / 1000.0;
		ls.digitalOffset = query(0x0184) - 511;

		// FFC, VSC and the HPC threshold are read unchanged.
		ls.enableFFC = query(0x0128);
		ls.enableVSC = query(0x0190);
		ls.hpcThreshold = query(0x0198);

		// 0 = LUT off, otherwise the selected LUT number plus one
		final int sel = query(0x011C);
		if (sel == 0) {
			ls.enableLUT = 0;
		} else {
			ls.enableLUT = 1;
			ls.lutN = sel-1;
		}

		// horizontal binning in the high byte, vertical in the low byte
		ls.binning =  (query(0x0204)+1) << 8 |
					     (query(0x0500)+1);

		// AOI registers are read without scaling, matching the fixed factor 1 in the upload.
		int ss = 1;
		ls.aoiLeft =  query(0x0248) * ss;
		ls.aoiWidth =  query(0x0228) * ss;
		ls.aoiTop =  query(0x0288) * ss;
		ls.aoiHeight =  query(0x0268) * ss;

		//  AGC
		ls.agcMaxGain = query(0x0160) * 0.0351;
		// The minimum gain at 0x018C and the exposure limits at 0x05B0 and 0x05C8 match the
		// decimal addresses 396, 1456 and 1480 used for writing.
		ls.agcMinGain = query(0x018C) * 0.0351;
		ls.aecMaxExp = query(0x05B0) / 1000.0;
		ls.aecMinExp = query(0x05C8) / 1000.0;

		//  Trigger
		if (query(0x05BC)==0) {
			// 0 in 0x05BC means free run; otherwise 0x0508 gives the source, and an unexpected
			// value leaves trigInput unchanged.
			ls.trigInput = IntX.CC('f', 'f');
		} else {
			switch (query(0x0508)) {
			case 1:
				ls.trigInput = IntX.CC('x', 'x');
				break;
			case 2:
				ls.trigInput = IntX.CC('p', 'x');
				break;
			case 3:
				ls.trigInput = IntX.CC('c', 'x');
				break;
			default:
				break;
			}
		}
		// 0 reads as '+'.
		ls.trigEdge = query(0x050C) == 0 ? '+' : '-' ;

		ls.trigBounceD = query(0x0510) / 1000.0;
		// Indexes 0 to 2 read as 's', 'f' and 'd'.
		switch(query(0x0518) ) {
		case(0):
			ls.trigMode = 's';
			break;
		case(1):
			ls.trigMode = 'f';
			break;
		case(2):
			ls.trigMode = 'd';
			break;
		default:
			break;
		}

		// Strobe mask, frame count and delays are read as the upload writes them.
		ls.trigStrobeEnable = query(0x0524);
		ls.trigFrames = query(0x051C);
		ls.trigExpDelay = query(0x0528) / 1000.0;
		ls.trigStrobeDelay = query(0x052C) / 1000.0;
		ls.trigGlitch = query(0x05CC) / 1000.0;
		ls.trigOverlap = query(0x0514);

		//  Exposure, read from the long or the short exposure register
		ls.expLong = query(0x0550);
		if (ls.expLong != 0) {
			ls.exposure = query(0x0558) / 1000.0;
		} else {
			ls.exposure = query(0x0548) / 1000.0;
		}
	}

	// Writes a register and returns the value now in effect: on a range or feature NACK
	// the register is read back in the controlling modes 'f' and 'u'.
	private int sendAndQuery(OutputStream stream, int address, int value, String what) throws SerialControlException {
		// Retries come from state.retries and are spent only when stream is null, since a write
		// into a stream has no reply to retry. A range NACK (-5) is handled at once, a feature
		// NACK (-4) only after the retries run out; in other control modes both return the
		// requested value.
		int retries = this.state.retries;
		while (true) {
			try {
				send1(stream, address, value, what);
				// Success returns the value as written, not a value read back.
				return value;
			} catch (SerialControlException e) {
				// Range NACKs are logged and never retried.
				if (e.code == -5) {
					MuiSystem.theErrorLog.post(this, e);
					if (stream == null && (this.state.ctrlmode == CameraState.MINUPLOAD || this.state.ctrlmode == CameraState.FULLUPLOAD)) {
						return query(address);
					}
					return value;
				}
				// Any other failure is retried while attempts remain.
				if (stream == null && retries > 0) {
					retries--;
					continue;
				}
				// Errors other than -5 and -4 are rethrown once the retries are used up.
				if (e.code == -4) {
					MuiSystem.theErrorLog.post(this, e);
					if (stream == null && (this.state.ctrlmode == CameraState.MINUPLOAD || this.state.ctrlmode == CameraState.FULLUPLOAD)) {
						return query(address);
					}
					return value;
				}
				throw e;
			}
		}
	}

	private void send(OutputStream stream, int address, int value, String what) throws SerialControlException {
		// Same retry and NACK rules as sendAndQuery, but nothing is returned: NACKs -5 and -4 are
		// logged and the write counts as done.
		int retries = state.retries;
		while (true) {
			try {
				send1(stream, address, value, what);
				return;
			} catch (SerialControlException e) {
				// Other errors are rethrown once the retries are used up.
				if (e.code == -5) {
					MuiSystem.theErrorLog.post(this, e);
					return;
				}
				if (stream == null && retries > 0) {
					retries--;
					continue;
				}
				if (e.code == -4) {
					MuiSystem.theErrorLog.post(this, e);
					return;
				}
				throw e;
			}
		}
	}

	// Register write: 'W', 16-bit address, 32-bit value (big endian); the camera answers ACK or NACK + code.
	private void send1(OutputStream stream, int address, int value, String what) throws SerialControlException {
		// Seven bytes: 'W', the address high and low bytes, then the value high byte first.
		// Address 0x0548 and value 5000 give 'W', 0x05, 0x48, 0x00, 0x00, 0x13, 0x88.
		byte[] cmd = {'W', (byte) (address >> 8 & 0xff), (byte) (address >> 0 & 0xff), (byte) (value >> 24 & 0xff),
				(byte) (value >> 16 & 0xff), (byte) (value >> 8 & 0xff), (byte) (value >> 0 & 0xff)};
		// When a stream is given, the command is only written to it and no reply is awaited.
		if (stream != null) {
			try {
				stream.write(cmd);
				return;
			} catch (IOException e) {
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
		}
		// Pending input is drained before sending, so the reply read below belongs to this
		// command.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(cmd);
		logXmt(cmd);
		long start = System.currentTimeMillis();
		// Polls until two bytes have arrived, the first byte is an ACK (6), or state.timeout ms
		// pass.
		while (start + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			if (rs232.rcvHasData() >= 2 || rs232.rcvHasByte0((byte) 6)) {
				break;
			}
			// Sleeps 10 ms during the first 100 ms and 25 ms after that.
			rs232.sleep(System.currentTimeMillis() - start < 100L ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		// Nothing received within the timeout raises code -20.
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));
		}
		byte[] response = rs232.rcvQueueElementAt(0);
		logRcv(response);
		// A leading 6 is an ACK.
		if (response[0] == 6) {
			return;
		}
		// 21 is a NACK, and its second byte picks the error: 1 gives -9, 4 or 5 give -5, 8 gives
		// -4, anything else -6. A reply that is neither ACK nor NACK raises -15.
		if (response[0] == 21 && response.length >= 2) {
			switch (response[1]) {
			case 1:
				throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, cmd, response));
			case 4:
			case 5:
				throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, cmd, response, what));
			case 8:
				throw new SerialControlException(-4,
						errorMessage(SerialControlException.mesgNackFeature, cmd, response, what));
			default:
				throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, cmd, response));
			}
		}
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, response));
	}

	/**
	 * Sends a raw block such as a LUT page. Unlike send1 it always waits the whole timeout before
	 * reading, and any NACK maps to -6.
	 */
	private void write(OutputStream stream, byte[] data, int timeout) throws SerialControlException {
		if (stream != null) {
			try {
				stream.write(data);
				return;
			} catch (IOException e) {
				throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
			}
		}
		// Pending input is drained first, as in send1.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(data);
		logXmt(data);
		long start = System.currentTimeMillis();
		// There is no early exit; the loop only collects replies until the timeout.
		while (start + timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			rs232.sleep(System.currentTimeMillis() - start < 100L ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, data));
		}
		byte[] response = rs232.rcvQueueElementAt(0);
		logRcv(response);
		if (response[0] == 6) {
			return;
		}
		// Any NACK here is reported as a general NACK error.
		if (response[0] == 21 && response.length >= 2) {
			throw new SerialControlException(-6, errorMessage(SerialControlException.mesgNackError, data, response));
		}
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, data, response));
	}

	// Reads a register holding four characters.
	private String queryStr(int address) throws SerialControlException {
		// Four bytes, high first, become the characters: 0x41424344 gives "ABCD". The String is
		// decoded with the platform default charset.
		int value = query(address);
		byte[] chars = {(byte) (value >> 24 & 0xff), (byte) (value >> 16 & 0xff), (byte) (value >> 8 & 0xff),
				(byte) (value >> 0 & 0xff)};
		return new String(chars);
	}

	/**
	 * Reads a register, retrying every failure.
	 */
	private int query(int address) throws SerialControlException {
		// Unlike send, every failure is retried, so a state.retries of 3 allows four attempts.
		int retries = state.retries;
		while (true) {
			try {
				return query1(address);
			} catch (SerialControlException e) {
				if (retries > 0) {
					retries--;
					continue;
				}
				throw e;
			}
		}
	}

	// Register read: 'R', 16-bit address; the camera answers ACK and a 32-bit value (big endian).
	private int query1(int address) throws SerialControlException {
		// Three bytes: 'R' and the 16-bit address, e.g. 'R', 0x60, 0x10 for the temperature
		// register.
		byte[] cmd = {'R', (byte) (address >> 8 & 0xff), (byte) (address >> 0 & 0xff)};
		// Pending input is drained before sending.
		rs232.rcvPollAndQueue();
		rs232.rcvQueueRemoveAllElements();
		rs232.xmt(cmd);
		logXmt(cmd);
		long start = System.currentTimeMillis();
		while (start + state.timeout > System.currentTimeMillis()) {
			rs232.rcvPollAndQueue();
			rs232.rcvMergeElements();
			// Waits for the five bytes of a full reply, or for the timeout.
			if (rs232.rcvHasData() >= 5) {
				break;
			}
			rs232.sleep(System.currentTimeMillis() - start < 100L ? 10 : 25);
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		// Merges any late fragments so the ACK and value can be taken from one element.
		rs232.rcvMergeElements();
		if (rs232.rcvQueueSize() == 0) {
			throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, cmd));
		}
		byte[] response = rs232.rcvQueueElementAt(0);
		logRcv(response);
		// ACK followed by four bytes, high first: 6, 0x00, 0x00, 0x13, 0x88 gives 5000.
		if (response[0] == 6 && response.length >= 5) {
			return (response[1] & 0xff) << 24 | (response[2] & 0xff) << 16 | (response[3] & 0xff) << 8 | (response[4] & 0xff) << 0;
		}
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, cmd, response));
	}

	// The stream holds 8-byte records: 7, unused, 16-bit address, 32-bit value.
	@Override
	protected boolean camUploadDataStream(byte[] data) throws SerialControlException {
		// Stops at the first record that does not start with 7 or when fewer than 8 bytes remain;
		// byte 1 is skipped. The record 7, 0, 0x05, 0x48, 0, 0, 0x13, 0x88 writes 5000 to 0x0548.
		for (int pos = 0; pos < data.length && data.length - pos >= 8 && (data[pos + 0] & 0xff) == 7; pos += 8) {
			send(null, (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff) << 0,
					(data[pos + 4] & 0xff) << 24 | (data[pos + 5] & 0xff) << 16 | (data[pos + 6] & 0xff) << 8
					| (data[pos + 7] & 0xff) << 0, null);
		}
		// Range and feature NACKs are only logged by send, so the stream counts as uploaded unless
		// an error is thrown.
		return true;
	}

	/**
	 * Routes widget events: card switches refresh enable states, and input changes update the
	 * state before the base class acts.
	 */
	@Override
	public void muiAction(Object source, Object arg, Object arg2) {
		// A card switch only refreshes enable states and the exposure strip.
		if (source == card) {
			setMuiDisable(state);
			return;
		}
		// Any other input is copied into the state before the base class handles the action.
		if (source instanceof MuiInput) {
			getMuiInput(source);
		}
		super.muiAction1(source, arg);
	}

	/**
	 * Replaces the panel's settings with those of another state object.
	 */
	public void setState(ImperxBobcatState state) {
		// An equal state is ignored.
		if (this.state.equals(state)) {
			return;
		}
		// The contents are copied into the panel's own state object, and setCameraState gets that
		// object, not the argument.
		state.copy(state, this.state);
		super.setCameraState(this.state);
	}

	/**
	 * Returns a clone rather than the live state field.
	 */
	public ImperxBobcatState getState() {
		// The cast is needed because state is declared with the base class type.
		return (ImperxBobcatState) state.clone();
	}

	/**
	 * Targets for uploadPages and writePage: FPGA takes byte-reordered words and one clear step,
	 * EPCS bit-reversed words, other registers and 16 clear steps.
	 */
	final int FPGA = 0;
	final int EPCS = 1;
	/**
	 * 24596 is 0x6014; uploadPages writes 0xA5A5A5A5 there before a table upload and 0 afterwards.
	 */
	final short Supervisor_Mode_WO = 24596;
	/**
	 * First byte of every page packet built by writePage.
	 */
	final byte BOBCAT_WRITE_PAGE_REG = 89;

	// Clears the target memory, then writes the data in pages of 64 words,
	// waiting for the busy bit of the status register after each step.
	protected void uploadPages(OutputStream stream, int bank, int[] data, int length, int target) throws SerialControlException {
		// Command words carry the page in byte 1 and the bank in byte 2, with byte 3 selecting
		// write (3) or clear (1); they are packed by arrayToInt and passed through
		// IntX.byteReorder.
		byte[] writeCmd = {0, 0, (byte) bank, 3};
		byte[] clearCmd = {0, 0, (byte) bank, 1};
		// 24640 and 24648 are 0x6040 and 0x6048, the FPGA control and status registers; EPCS uses
		// 0x6050 and 0x6058.
		int controlReg = 24640;
		int statusReg = 24648;
		int clearCount = 1;
		if (target == EPCS) {
			controlReg = 24656;
			statusReg = 24664;
			clearCount = 16;
		}
		// Each step gets 500 ms for its busy bit to clear.
		int busyTimeout = 500;
		// This first write uses send1 directly, so a NACK here throws before any clearing starts.
		send1(stream, Supervisor_Mode_WO, 0xA5A5A5A5, "LUT Setup");
		// The finally block clears the supervisor register even when a step throws, using send so
		// that a NACK there is only logged.
		try {
			for (int n = 0; n < clearCount; n++) {
				// Clear steps address consecutive pages: bank, bank + 1, and so on.
				clearCmd[1] = (byte) (bank + n);
				send1(stream, controlReg, IntX.byteReorder(arrayToInt(clearCmd)), "Clear LUT");
				queryStatusWait(statusReg, busyTimeout, "Clear LUT");
			}
			// 4096 words make 64 pages of 64. Each page is sent, its load is awaited, then a write
			// command stores it and that is awaited too.
			int pageCount = length / 64;
			for (int page = 0; page < pageCount; page++) {
				writePage(stream, data, page * 64, 100, target);
				queryStatusWait(statusReg, busyTimeout, "Load LUT");
				send1(stream, controlReg, IntX.byteReorder(arrayToInt(writeCmd)), "Write LUT");
				queryStatusWait(statusReg, busyTimeout, "Write LUT");
				// The page counter in byte 1 carries into byte 2 every 256 pages; with 64 pages it
				// never does.
				writeCmd[1]++;
				if ((page + 1) % 256 == 0) {
					writeCmd[1] = 0;
					writeCmd[2]++;
				}
			}
		} finally {
			// send's retry and NACK rules apply to this final write.
			send(stream, Supervisor_Mode_WO, 0, "LUT Setup");
		}
	}

	// Page packet: command, 0, target, 64 little-endian words, checksum byte.
	protected void writePage(OutputStream stream, int[] data, int offset, int timeout, int target) throws SerialControlException {
		// 260 bytes: 3 header bytes, 256 data bytes and one checksum byte.
		byte[] packet = new byte[260];
		packet[0] = BOBCAT_WRITE_PAGE_REG;
		packet[1] = 0;
		packet[2] = (byte) target;
		for (int n = 0; n < 64; n++) {
			int word;
			// EPCS words are bit-reversed and FPGA words byte-reordered before packing.
			if (target == EPCS) {
				word = IntX.bitReverse(data[offset + n]);
			} else {
				word = IntX.byteReorder(data[offset + n]);
			}
			// Each word is packed low byte first.
			packet[3 + n * 4 + 0] = (byte) (word >> 0);
			packet[3 + n * 4 + 1] = (byte) (word >> 8);
			packet[3 + n * 4 + 2] = (byte) (word >> 16);
			packet[3 + n * 4 + 3] = (byte) (word >> 24);
		}
		// The sum covers bytes 3 to 259, the last still 0, so the data bytes and the checksum add
		// up to 0 modulo 256.
		int sum = 0;
		for (int n = 3; n < 260; n++) {
			sum += packet[n];
		}
		// A data sum ending in 0x10 gives checksum 0xF0; a sum ending in 0x00 gives 0.
		packet[packet.length - 1] = (byte) (256 - (sum & 0xff) & 0xff);
		// write waits the full timeout given (100 ms from uploadPages) before checking the reply.
		write(stream, packet, timeout);
	}

	// Polls a status register until its busy bit (bit 0) clears.
	protected void queryStatusWait(int address, int timeout, String what) throws SerialControlException {
		// Sleeps before each read (5 ms in the first 100 ms, then 25 ms) and returns once bit 0 is
		// clear; after timeout ms it throws -18.
		long start = System.currentTimeMillis();
		while (start + timeout > System.currentTimeMillis()) {
			// Each status read goes through query, so a failed read is retried before this loop
			// continues.
			rs232.sleep(System.currentTimeMillis() - start < 100L ? 5 : 25);
			if ((query(address) & 1) == 0) {
				return;
			}
			if (pan_status != null) {
				pan_status.tickle();
			}
		}
		throw new SerialControlException(-18, errorMessage(SerialControlException.mesgBusyResponse, what));
	}

	// Little-endian bytes to int.
	protected int arrayToInt(byte[] bytes) {
		// Little-endian: {1, 2, 3, 4} gives 0x04030201.
		return bytes[0] & 0xff | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
	}

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
}
