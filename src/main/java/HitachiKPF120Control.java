/*
 * Builds a tabbed settings panel for a camera driven over RS-232, and uploads changed settings to
 * the camera as short ASCII-hex command frames. The input widgets write into a shared camera-state
 * object through getMuiInput, and setMuiInput copies state back into the widgets.
 * setStateConstraints reconciles fields that depend on each other, and setMuiDisable enables only
 * the fields that apply to the current video mode. camUploadState compares the new state with the
 * old one and calls sendCommand for each changed group. sendCommand retries sendFrame, which sends
 * an ENQ byte and then an 18-byte frame, and each must be answered by a single ACK byte unless an
 * output stream is given, in which case the bytes are only written to that stream.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Relies on members of CameraControlRS232 such as state, rs232, pan_status, pck_rs232parm, the
 * communication widgets and buttons, and the logXmt, logRcv and errorMessage helpers.
 */
class HitachiKPF120Control extends CameraControlRS232 {

    /*--- Data ---*/
    MuiCard card;
    /**
     * Its items store the character codes 'g', 's' and 'p' as ints, and setMuiDisable and
     * setStateConstraints compare state.videoMode against those same characters.
     */
    MuiListInput lst_videoMode;
    MuiListInput lst_videoAccelerator;
    MuiListInput lst_videoTrigger;
    MuiListInput lst_videoSmearReduction;
    MuiListInput lst_videoScanPosition;
    MuiListInput lst_videoShutter;
    /**
     * Holds the shutter-time denominator, for example 125 for 1/125 s; camUploadState turns each
     * of the eight listed values into an index from 0 to 7 for command 8.
     */
    MuiListInput lst_shutterSpeed;
    /**
     * Range 0 to 15, matching the 16 video modes the camera supports; setStateConstraints keeps
     * this number and the individual mode fields derived from each other.
     */
    MuiNumInput  ni_videoModeNumber;

    MuiNumInput  ni_gain;
    MuiNumInput  ni_blackLevel;

    /**
     * Holds a line count from 16 to 512, which camUploadState maps to an index from 0 to 5 for
     * command 25.
     */
    MuiListInput lst_scanArea;
    MuiListInput lst_hdReset;
    MuiListInput lst_clockPhaser;
    MuiNumInput  ni_clockPhase;
    MuiListInput lst_triggerPolarity;

    String cameraModel;

    //--- Constants ---
    static final int STX = 0x02;
    /**
     * STX opens every frame built in sendFrame and ETX ends its text at byte 15; both bytes are
     * part of the checksum sum.
     */
    static final int ETX = 0x03;

    /**
     * The camera must answer every transmission with exactly one of these bytes: ACK means
     * accepted, and NAK raises error code -8 in sendBytesAndAwaitAck.
     */
    static final int ACK = 0x06;
    static final int NAK = 0x15;

public HitachiKPF120Control(
    MuiInputee inputee,
    HitachiKPF120State state,
    SerialControlParms theParms,
    String cameraType,
    String cameraModel,
    SerialControl serialControl,
    int camFlags)
{
    super(inputee, state, cameraType,
        theParms, 0x38bf, "NoMinUpDown,NoFullUpDown", serialControl);

    this.cameraModel = cameraModel;
    // These fixed serial settings overwrite whatever the caller put into theParms, so this camera
    // always talks at 9600 baud, 8 bits, no parity, no flow control.
    theParms.baud    =  9600;
    theParms.bits    =  8;
    theParms.parity  =  'n';
    theParms.stopbits =  10;
    theParms.flow    =  0;
    // Must come after the assignments above so the inherited parameter widget shows the forced
    // values rather than the caller's ones.
    pck_rs232parm.setParms(theParms);

    MoiFrases F = new MoiFrases(this.getClass());
    String adjustableModes =  "Adjustment of the camera's operating mode.";
    String seeTheManual =  "See the Hitachi camera's manual for more information.";
    String info =  "Identification, as reported by the camera.";
    String status =  "Status, as reported by the camera.";

    //--- MIV: Video Mode ---//

    lst_videoMode = new MuiListInput(
        this, new RefIntVar(state.videoMode),
        F, "Video Mode",
        MuiStyle.intWidth, true, 0);
        // The char literals widen to ints, so for example "Gain" stores 103 ('g') in
        // state.videoMode.
        lst_videoMode.addItem(F, "Gain",         'g');
        lst_videoMode.addItem(F, "Shutter",      's');
        lst_videoMode.addItem(F, "Partial Scan", 'p');
        lst_videoMode.fixVar();
    lst_videoMode.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: Video Accelerator ---//

    lst_videoAccelerator = new MuiListInput(
        this, new RefIntVar(state.videoAccelerator),
        F, "Video Accelerator",
        MuiStyle.intWidth, true, 0);
        // Values are the multiplier itself; setStateConstraints reacts to 2 (the ×2 entry) by
        // clearing trigger and smear reduction.
        lst_videoAccelerator.addItem(F, "\u00d71", 1);
        lst_videoAccelerator.addItem(F, "\u00d72", 2);
        lst_videoAccelerator.addItem(F, "\u00d74", 4);
        lst_videoAccelerator.fixVar();
    lst_videoAccelerator.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: Trigger Mode ---//

    lst_videoTrigger = new MuiListInput(
        this, new RefIntVar(state.videoTrigger),
        F, "Trigger Mode",
        MuiStyle.intWidth, true, 0);
        lst_videoTrigger.addItem(F, "None",      0);
        lst_videoTrigger.addItem(F, "1 Trigger", 1);
        lst_videoTrigger.addItem(F, "2 Trigger", 2);
        lst_videoTrigger.fixVar();
    lst_videoTrigger.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: Smear Reduction Mode ---//

    lst_videoSmearReduction = new MuiListInput(
        this, new RefIntVar(state.videoSmearReduction),
        F, "Smear Reduction",
        MuiStyle.intWidth, true, 0);
        lst_videoSmearReduction.addItem(F, "Off",     0);
        lst_videoSmearReduction.addItem(F, "On", 1);
        lst_videoSmearReduction.fixVar();
    lst_videoSmearReduction.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: Scan Position Mode ---//

    lst_videoScanPosition = new MuiListInput(
        this, new RefIntVar(state.videoScanPosition),
        F, "Scan Position",
        MuiStyle.intWidth, true, 0);
        lst_videoScanPosition.addItem(F, "Upper",     'u');
        lst_videoScanPosition.addItem(F, "Center", 'c');
        lst_videoScanPosition.fixVar();
    lst_videoScanPosition.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: Shutter Mode ---//

    lst_videoShutter = new MuiListInput(
        this, new RefIntVar(state.videoShutter),
        F, "Shutter",
        MuiStyle.intWidth, true, 0);
        lst_videoShutter.addItem(F, "Normal", 'n');
        lst_videoShutter.addItem(F, "Fixed", 'f');
        lst_videoShutter.fixVar();
    lst_videoShutter.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: Shutter Speed Field ---//

    lst_shutterSpeed = new MuiListInput(
        this, new RefIntVar(state.shutterSpeed),
        F, "Shutter Speed",
        MuiStyle.intWidth, true, 0);
        lst_shutterSpeed.addItem(F, "1/30 Sec.",   30);
        lst_shutterSpeed.addItem(F, "1/60 Sec.",   60);
        lst_shutterSpeed.addItem(F, "1/125 Sec.", 125);
        lst_shutterSpeed.addItem(F, "1/250 Sec.", 250);
        lst_shutterSpeed.addItem(F, "1/1000 Sec.", 1000);
        lst_shutterSpeed.addItem(F, "1/2000 Sec.", 2000);
        lst_shutterSpeed.addItem(F, "1/10000 Sec.", 10000);
        lst_shutterSpeed.addItem(F, "1/50000 Sec.", 50000);
        lst_shutterSpeed.fixVar();
    lst_shutterSpeed.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: VideoModeNumber Field ---//

    ni_videoModeNumber = new MuiNumInput(
        this, F, "Video Mode #", null,
        new RefIntVar(state.videoModeNumber),
        new MoiConstraintLong(0L, 15L),
        new MoiStrLong(10),   //RADIX
        new MoiIncDecLong(1L),
        MuiStyle.intWidth, -1069481984);
    ni_videoModeNumber.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: Gain Field ---//

    ni_gain = new MuiNumInput(
        this, F, "Gain", null,
        new RefIntVar(state.gain),
        new MoiConstraintLong(
            0L, 15L, 'i', 15+1/*maxExclusiveValue*/),
        new MoiStrLong(10),   //RADIX
        new MoiIncDecLong(1L),
        MuiStyle.intWidth, -732889088);
    // Gain 0 to 15 is sent unchanged as the data value of command 12, which fits in the two hex
    // digits of a frame.
    ni_gain.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: BlackLevel Field ---//

    ni_blackLevel = new MuiNumInput(
        this, F, "Black Level", null,
        new RefIntVar(state.blackLevel),
        new MoiConstraintLong(
            0L, 50L, 'i', 50+1/*maxExclusiveValue*/),
        new MoiStrLong(10),   //RADIX
        new MoiIncDecLong(1L),
        MuiStyle.intWidth, -732889088);
    // Black level 0 to 50 is sent unchanged as the data value of command 23; for example 50 goes
    // out as the digits 3 and 2.
    ni_blackLevel.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- MIV: ScanArea Field ---//

    lst_scanArea = new MuiListInput(
        this, new RefIntVar(state.scanArea),
        F, "Scan Area",
        MuiStyle.intWidth, true, 0);
        lst_scanArea.addItem(F, "16 Lines",  16);
        lst_scanArea.addItem(F, "32 Lines",  32);
        lst_scanArea.addItem(F, "64 Lines",  64);
        lst_scanArea.addItem(F, "128 Lines",  128);
        lst_scanArea.addItem(F, "256 Lines",  256);
        lst_scanArea.addItem(F, "512 Lines",  512);
        lst_scanArea.fixVar();
    lst_scanArea.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    lst_hdReset = new MuiListInput(
        this, new RefIntVar(state.hdReset),
        F, "HD Reset",
        MuiStyle.intWidth, true, 0);
        lst_hdReset.addItem(F, "Off", 0);
        lst_hdReset.addItem(F, "On", 1);
        lst_hdReset.fixVar();
    lst_hdReset.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    lst_clockPhaser = new MuiListInput(
        this, new RefIntVar(state.clockPhaser),
        F, "Clock Phasing",
        MuiStyle.intWidth, true, 0);
        // The values are reversed relative to the labels: "Enabled" stores 0, and setMuiDisable
        // activates the clock-phase field only when clockPhaser is 0.
        lst_clockPhaser.addItem(F, "Disabled", 1);
        lst_clockPhaser.addItem(F, "Enabled", 0);
        lst_clockPhaser.fixVar();
    lst_clockPhaser.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    // Clock phase 0 to 15 is sent with command 10, always right after the phaser flag with command
    // 5.
    ni_clockPhase = new MuiNumInput(
        this, F, "Clock Phase", null,
        new RefIntVar(state.clockPhase),
        new MoiConstraintLong(0L, 15L),
        new MoiStrLong(10),   //RADIX
        new MoiIncDecLong(1L),
        MuiStyle.intWidth, -1069481984);
    ni_clockPhase.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    lst_triggerPolarity = new MuiListInput(
        this, new RefIntVar(state.triggerPolarity),
        F, "Trigger",
        MuiStyle.intWidth, true, 0);
        // Sent as 0 or 1 with command 16; the field is active only while a trigger mode other than
        // None is selected.
        lst_triggerPolarity.addItem(F, "Normal", 0);
        lst_triggerPolarity.addItem(F, "Inverted", 1);
        lst_triggerPolarity.fixVar();
    lst_triggerPolarity.setTip(
        F, adjustableModes+ "  " + seeTheManual);

    //--- FINISH takeState ---//

    getMuiInput(state, null);

    //--- CARDS Communication/Mode/Gain/Timing/Misc ---//

    // Generic Controls + Buttons
    MuiPanel pan_communication = new MuiPanel(new GridBagLayout());
    // The Port card gathers the inherited serial-parameter, control-mode, retry and logging
    // widgets, with the export button placed lower by a larger inset.
    AwtX.gridBagAdd(pan_communication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        pck_rs232parm);
    AwtX.gridBagAdd(pan_communication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_ctrlmode);
    AwtX.gridBagAdd(pan_communication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        ni_retries);
    AwtX.gridBagAdd(pan_communication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        lst_logging, MuiStyle.getScaledVerticalInsets());

    AwtX.gridBagAdd(pan_communication, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
        btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_hint = new MuiPanel(new GridBagLayout());

    // Frase.roff wraps the formatted hint to the width of 7/4 integer fields in the hint font and
    // returns one Frase per wrapped line, each added below as its own label.
    Frase strs[] = Frase.roff(
        MuiStyle.hintFont(),
        (MuiStyle.getFieldSize(MuiStyle.intWidth*7/4, MuiStyle.hintFont()).width),
        Frase.format(
            F.fhint("Hint: Set camera's 'Remote' switch 'ON' to enable {0} control!"),
            new Frase(theParms.guiLabel())));

    for (int i = 0; i < strs.length; i++){
        AwtX.gridBagAdd(pan_hint, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST,
            new MuiLabel(strs[i],MuiStyle.hintFont()));
    }

    AwtX.gridBagAdd(pan_communication, 0, GridBagConstraints.RELATIVE, 1, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
        pan_hint, MuiStyle.getScaledVerticalInsets());

    //--- Video ---

    MuiPanel pan_video = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_video, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_videoMode);
    AwtX.gridBagAdd(pan_video, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_videoAccelerator);
    AwtX.gridBagAdd(pan_video, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_videoTrigger);
    AwtX.gridBagAdd(pan_video, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_videoSmearReduction);
    AwtX.gridBagAdd(pan_video, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_videoShutter);
    AwtX.gridBagAdd(pan_video, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_videoScanPosition);
    AwtX.gridBagAdd(pan_video, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_scanArea);

    // Wrapped to the same width as the port hint so the note fits under the video-mode lists.
    Frase strs2[] = Frase.roff(
        MuiStyle.hintFont(),
        (MuiStyle.getFieldSize(MuiStyle.intWidth*7/4, MuiStyle.hintFont()).width),
        F.fhint("Note: Camera supports only 16 selected 'video modes' - combinations of above settings!"));

    for (int i = 0; i < strs2.length; i++){
        // Only the first wrapped line gets a vertical inset, separating the note from the lists
        // above while its later lines stay tight together.
        AwtX.gridBagAdd(pan_video, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
            new MuiLabel(strs2[i],MuiStyle.hintFont()),
            i == 0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0));
    }

    AwtX.gridBagAdd(pan_video, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_videoModeNumber);

    //--- Gain/Offset ---

    MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_blackLevel);
    // Each numeric field's scroll pot is placed directly beneath it and stretched horizontally
    // across the column.
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_blackLevel.getScrollPot(), new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gain);
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
    AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_shutterSpeed);

    //--- Timing ---

    MuiPanel pan_timing = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_hdReset);
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triggerPolarity);
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_clockPhaser);
    AwtX.gridBagAdd(pan_timing, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_clockPhase);

    //--- Special ---
    MuiPanel pan_special = new MuiPanel(new GridBagLayout());
    // The save and load buttons may be null; the Misc card is added further down only when at
    // least one of them exists.
    if (btn_save != null)
        AwtX.gridBagAdd(pan_special, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
    if (btn_load != null)
        AwtX.gridBagAdd(pan_special, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

    //--- Results ---
    card = new MuiCard(589824);
        // The first argument is the card name that showAndTell compares and selects, for example
        // "Port" and "Gain".
        card.addCard(F, "Port" , "CamPort", pan_communication, "Communication");
        card.addCard(F, "Mode", "CamMode", pan_video, "Video Mode");
        card.addCard(F, "Gain", "CamGain", pan_gain, "Gain & Offset");
        card.addCard(F, "Timing", "CamTiming", pan_timing, "Timing");
        if (btn_save != null || btn_load != null)
            card.addCard(F, "Misc", "CamMisc", pan_special, "Miscellaneous");

    this.swingSetLayout(new BorderLayout());
    this.swingAdd("Center", card);
    // The inherited status panel sits below the cards; sendBytesAndAwaitAck tickles it while
    // waiting for a reply.
    this.swingAdd("South", new MuiBox1(pan_status, 3407872));

    // A caller passing NOSHOWANDTELL in camFlags gets a fully built panel without the channel
    // being opened here.
    if ((camFlags&NOSHOWANDTELL)==0){
        showAndTell();
    }
}

/*=============*/
/* SHOW N TELL */
/*=============*/

public void showAndTell(){
    // Widgets are enabled or disabled from the current state before the channel is opened, so they
    // start out matching the video mode.
    setMuiDisable(state);
    rs232open(true);
    //--- Open Gain Card ---
    try{
        // Moves to the Gain card only if the channel came up and the user is still on the Port
        // card; an IllegalArgumentException from the card calls is ignored and leaves the current
        // card showing.
        if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")){
            card.setCard("Gain");
        }
    } catch (IllegalArgumentException e){}
}

// Collects the settings of every card after the first; ends when no card is left
@Override
protected void harvestCameraSettings(RefString mesg, Object[] params){
    try{
        for (int i = 1; ; i++){
            // The loop has no bound, so the catch below is its only exit; every call passes the
            // same mesg and params, so results from all cards build up in them.
            snapSettings(mesg, params, card.getCardComponent(i));
        }
    } catch (IllegalArgumentException e){}
}


@Override
protected void setMuiDisable(CameraState generalState){
    // Enable rules depend on the mode character: 'g' enables accelerator, trigger and smear; 's'
    // enables smear, shutter and shutter speed; 'p' enables trigger, scan position and scan area.
    HitachiKPF120State state = (HitachiKPF120State)generalState;
    boolean open = isChannelOpenOrOffline();
    isChannelOpen();
    lst_videoMode.setActive(open, 0);
    // For example, with videoMode 's' the accelerator, scan position and scan area lists are
    // disabled even while the channel is open.
    lst_videoAccelerator.setActive(open && (state.videoMode == 'g'), 0);
    lst_videoTrigger.setActive(open && (state.videoMode == 'g' || state.videoMode == 'p'), 0);
    lst_videoSmearReduction.setActive(open && (state.videoMode == 'g' || state.videoMode == 's'), 0);
    lst_videoScanPosition.setActive(open && (state.videoMode == 'p'), 0);
    lst_videoShutter.setActive(open && (state.videoMode == 's'), 0);
    lst_scanArea.setActive(open && state.videoMode == 'p', 0);

    ni_blackLevel.setActive(open, 0);
    ni_gain.setActive(open, 0);
    ni_videoModeNumber.setActive(open, 0);
    lst_shutterSpeed.setActive(open && state.videoMode == 's', 0);
    lst_hdReset.setActive(open, 0);
    // Trigger polarity only matters once a trigger mode is chosen, so it stays disabled while
    // videoTrigger is 0 (None).
    lst_triggerPolarity.setActive(open && state.videoTrigger != 0, 0);
    lst_clockPhaser.setActive(open, 0);
    ni_clockPhase.setActive(open && state.clockPhaser == 0, 0);
    // The base class runs last, after every field of this camera has its state.
    super.setMuiDisable(state);
}

/* Mui INPUT */

@Override
protected void getMuiInput(CameraState generalState, Object src){
    // Copies each widget variable into the state; list inputs return an int directly, while
    // numeric inputs must be cast to RefInt first.
    HitachiKPF120State cameraState = (HitachiKPF120State)generalState;
    //--- Input Fields ---
    cameraState.videoMode      = lst_videoMode.getTheVar().get();
    cameraState.videoAccelerator = lst_videoAccelerator.getTheVar().get();
    cameraState.videoTrigger   = lst_videoTrigger.getTheVar().get();
    cameraState.videoSmearReduction = lst_videoSmearReduction.getTheVar().get();
    cameraState.videoScanPosition = lst_videoScanPosition.getTheVar().get();
    cameraState.videoShutter   = lst_videoShutter.getTheVar().get();
    cameraState.scanArea       = lst_scanArea.getTheVar().get();
    cameraState.shutterSpeed   = lst_shutterSpeed.getTheVar().get();
    cameraState.hdReset        = lst_hdReset.getTheVar().get();
    cameraState.triggerPolarity = lst_triggerPolarity.getTheVar().get();
    cameraState.clockPhaser    = lst_clockPhaser.getTheVar().get();

    cameraState.blackLevel     = ((RefInt)ni_blackLevel.getTheVar()).get();
    cameraState.gain           = ((RefInt)ni_gain.getTheVar()).get();
    cameraState.videoModeNumber = ((RefInt)ni_videoModeNumber.getTheVar()).get();
    cameraState.clockPhase     = ((RefInt)ni_clockPhase.getTheVar()).get();

    // src is passed through so the base class can tell which widget triggered the update.
    super.getMuiInput(cameraState, src);
}

@Override
protected void setMuiInput(CameraState generalState){
    HitachiKPF120State state = (HitachiKPF120State)generalState;
    // The reverse of getMuiInput: every widget is updated from the state, including any values
    // changed by setStateConstraints.
    lst_videoMode.updateVar(state.videoMode);
    lst_videoAccelerator.updateVar(state.videoAccelerator);
    lst_videoTrigger.updateVar(state.videoTrigger);
    lst_videoSmearReduction.updateVar(state.videoSmearReduction);
    lst_videoScanPosition.updateVar(state.videoScanPosition);
    lst_videoShutter.updateVar(state.videoShutter);
    lst_scanArea.updateVar(state.scanArea);
    ni_blackLevel.updateVar(state.blackLevel);
    ni_gain.updateVar(state.gain);
    ni_videoModeNumber.updateVar(state.videoModeNumber);
    lst_shutterSpeed.updateVar(state.shutterSpeed);
    lst_hdReset.updateVar(state.hdReset);
    lst_triggerPolarity.updateVar(state.triggerPolarity);
    lst_clockPhaser.updateVar(state.clockPhaser);
    ni_clockPhase.updateVar(state.clockPhase);
    super.setMuiInput(state);
}

/* CONSTRAINTS */

@Override
protected void setStateConstraints(Object src, CameraState generalState){
    HitachiKPF120State state = (HitachiKPF120State)generalState;

    // Choosing the ×2 accelerator forces trigger None and smear reduction Off in the state.
    if (src == lst_videoAccelerator && state.videoAccelerator == 0x02){
        state.videoTrigger = 0;
        state.videoSmearReduction = 0;
    }
    // In shutter mode, changing smear reduction forces the Fixed shutter setting.
    if (src == lst_videoSmearReduction && state.videoMode == 's'){
        state.videoShutter = 'f';
    }

    // When the mode number itself was edited, the mode fields are set from it and the number is
    // then re-read from those fields.
    if (src == ni_videoModeNumber){
   state.setF120FromVideoModeNumber(state.videoModeNumber);
    state.videoModeNumber = state.getF120VideoModeNumber();
   } else{
   // For any other change, the number is derived from the edited fields, the fields are reset from
   // that number, and the number is stored again, so both directions go through the same pair of
   // state methods.
   state.setF120FromVideoModeNumber(state.getF120VideoModeNumber());
   state.videoModeNumber = state.getF120VideoModeNumber();
   }

    super.setStateConstraints(src, state);
}


/*
 *  Datenaustausch mit Stream/Datei
 */

@Override
protected void camReset(boolean hard) throws SerialControlException {
    byte[] cmd;
    // Sends the same single byte that sendFrame uses as ENQ, straight to the port with no wait for
    // an acknowledgement, then pauses 100 ms before the base reset runs.
    cmd = new byte[]{0x05};
    rs232.xmt(cmd);
    logXmt(cmd);
    rs232.sleep(100);
    super.camReset(hard);
}

/*----------*/
/* Upload   */
/*----------*/

@Override
protected int camUploadState(
    OutputStream output,
    CameraState newGeneralState,
    CameraState oldGeneralState)
        throws SerialControlException
{
    HitachiKPF120State newState = (HitachiKPF120State)newGeneralState;
    HitachiKPF120State oldState = (HitachiKPF120State)oldGeneralState;

    // A null oldState means a full upload, so every group below is sent; otherwise a change to the
    // mode number or any mode field resends command 4 with the number derived from the fields.
    if (oldState == null
    || newState.videoModeNumber != oldState.videoModeNumber
    || newState.videoMode != oldState.videoMode
    || newState.videoAccelerator != oldState.videoAccelerator
    || newState.videoTrigger != oldState.videoTrigger
    || newState.videoSmearReduction != oldState.videoSmearReduction
    || newState.videoScanPosition != oldState.videoScanPosition
    || newState.videoShutter != oldState.videoShutter){
   sendCommand(output, 4, newState.getF120VideoModeNumber());
    }

    if (oldState == null
    || newState.shutterSpeed != oldState.shutterSpeed){
   // Maps the denominator to an index, for example 1000 to 4; a value not in the list sends no
   // command at all.
   switch (newState.shutterSpeed){
    case 30: sendCommand(output,8,0);break;
        case 60: sendCommand(output,8,1);break;
        case 125: sendCommand(output,8,2);break;
        case 250: sendCommand(output,8,3);break;
        case 1000: sendCommand(output,8,4);break;
        case 2000: sendCommand(output,8,5);break;
        case 10000: sendCommand(output,8,6);break;
        case 50000: sendCommand(output,8,7);break;
   }
    }

    // Gain and black level always go out together when either one changes.
    if (oldState == null || newState.gain != oldState.gain || newState.blackLevel != oldState.blackLevel){
   sendCommand(output,12,newState.gain);
   sendCommand(output,23,newState.blackLevel);
    }

    if (oldState == null || newState.scanArea != oldState.scanArea){
   // Maps the line count to an index, for example 128 to 3; as with shutter speed, a value not
   // listed sends nothing.
   switch (newState.scanArea){
        case 16: sendCommand(output,25,0);break;
        case 32: sendCommand(output,25,1);break;
        case 64: sendCommand(output,25,2);break;
        case 128: sendCommand(output,25,3);break;
        case 256: sendCommand(output,25,4);break;
        case 512: sendCommand(output,25,5);break;
        }
    }

    if (oldState == null || newState.hdReset != oldState.hdReset){
        sendCommand(output, 2, newState.hdReset);
    }

    if (oldState == null
    || newState.clockPhase != oldState.clockPhase
    || newState.clockPhaser != oldState.clockPhaser){
        // The phaser flag is sent before the phase value, and both are resent when either one
        // changes.
        sendCommand(output, 5, newState.clockPhaser);
        sendCommand(output, 10, newState.clockPhase);
    }

    if (oldState == null || newState.triggerPolarity != oldState.triggerPolarity){
        sendCommand(output, 16, newState.triggerPolarity);
    }

    // The base class's return value becomes the result of the whole upload.
    return super.camUploadState(output, newState, oldState);
}

/*----------*/
/* h/t CMDS */
/*----------*/

private void sendCommand(OutputStream output, int ftc, int fd)
        throws SerialControlException
{
        // A local copy of the retry count, so each command starts with the full count; with
        // retries 2, a live port gets up to three attempts.
        int retries = state.retries;
        while (true) {
            try {
                sendFrame(output, ftc, fd);
                break;          //--- success! ---
            } catch (SerialControlException fst) {
                // Retries happen only on a live port (output null); when writing to a stream, the
                // first failure is handled at once.
                if (output == null && retries-- > 0){
                    continue;
                }
                else if (fst.code <= -15){
                    throw fst;
                }
                else{
                    MuiSystem.theErrorLog.post(this, fst);
                }
                break;
            }
        }
}

private void sendFrame(OutputStream output, int ftc, int fd)
        throws SerialControlException
{
        // The ENQ byte must be acknowledged before the frame is sent; a failure here throws before
        // any frame byte goes out.
        sendBytesAndAwaitAck(output, new byte[]{0x05});   /*ENQ*/
    //--- Frame ---
        byte[] theBytes = new byte[ 1+6 + 8 + 1+2];
        //--- Head ---
        theBytes[0] = STX;
        // Six fixed header characters that are the same in every frame.
        theBytes[1] = '0';
        theBytes[2] = '1';
        theBytes[3] = 'F';
        theBytes[4] = 'F';
        theBytes[5] = '0';
        theBytes[6] = '1';
        //--- Text ---
    theBytes[7] = (byte)IntX.toUpperCaseHex(ftc>>4);
    theBytes[8] = (byte)IntX.toUpperCaseHex(ftc>>0);
    theBytes[9] = (byte)IntX.toUpperCaseHex(fd>>4);
    theBytes[10] = (byte)IntX.toUpperCaseHex(fd>>0);
    theBytes[11] = '0';
        theBytes[12] = '0';
    theBytes[13] = '0';
    theBytes[14] ='0';

        //--- Tail ---
        theBytes[15] = ETX;
        //--- Checksum ---
        int checksum = 0xff;
        // Sixteen bytes, from STX through ETX, are subtracted from 0xff, and the result's two low
        // hex digits form the checksum in bytes 16 and 17.
        for (int i = 0; i < 7+8+1; i++){
            checksum -= theBytes[i];
        }
    theBytes[16] = (byte)IntX.toUpperCaseHex(checksum>>4);
    theBytes[17] = (byte)IntX.toUpperCaseHex(checksum>>0);

        sendBytesAndAwaitAck(output, theBytes);
}

private void sendBytesAndAwaitAck(OutputStream output, byte[] bytes)
        throws SerialControlException
{
        // In stream mode the bytes are only written and no acknowledgement is awaited; an
        // IOException becomes error code -22.
        if (output != null){
            try {
                output.write(bytes);
            } catch (IOException ioex){
                throw new SerialControlException(
                    -22, errorMessage(
                        SerialControlException.mesgIO,
                        ioex.getMessage()));
            }
            return;
        }

        //--- Nonlocal Transmit ---

        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(bytes);
        logXmt(bytes);

        //--- Receive Raw response asap ---
        final long beginTime = System.currentTimeMillis();
        // Polls until data arrives or state.timeout milliseconds pass, sleeping 10 ms during the
        // first 100 ms and 25 ms after that.
        while (beginTime + state.timeout > System.currentTimeMillis()){
            rs232.rcvPollAndQueue(); //asap
            rs232.rcvMergeElements();
            if (rs232.rcvHasData() > 0){
                break;
            } else {
                rs232.sleep(
                    (System.currentTimeMillis() - beginTime) < 100
                    ? 10 : 25); //--- reduce cpu interrupts ---
                if (pan_status != null){
                    pan_status.tickle();
                }
            }
        }
        // A final merge after the loop so a reply that arrived during the last sleep is still
        // counted.
        rs232.rcvMergeElements();

        //--- Frame ---
        if (rs232.rcvQueueSize() == 0){
            throw new SerialControlException(
                -20, errorMessage(
                SerialControlException.mesgNoResponse, bytes));
        } else{
            // Only the first queued element is checked, and it is removed whether or not it is a
            // valid reply.
            byte[] resp = rs232.rcvQueueElementAt(0);
            logRcv(resp);
            rs232.rcvQueueRemoveElementAt(0);
            //--- Assert: Acknowledged ---
            if (resp.length != 1){
                throw new SerialControlException(
                    -15, errorMessage(
                    SerialControlException.mesgBadResponse, bytes, resp));
            } else if (resp[0] == NAK){
                throw new SerialControlException(
                    -8, errorMessage(
                    SerialControlException.mesgNackBadUse, bytes, resp));
            } else if (resp[0] != ACK){
                throw new SerialControlException(
                    -15, errorMessage(
                    SerialControlException.mesgBadResponse, bytes, resp));
            }
        }
}

/*--------*/
/* MUI !!!*/
/*--------*/

@Override
public void muiAction(Object src, Object component, Object value){
    // Only actions from input widgets copy widget values into the state before the base handler
    // runs.
    if (src instanceof MuiInput){
        getMuiInput(src);
    }
    super.muiAction1(src, component);
}


/*----------*/
/* SET/GET  */
/*----------*/

public void setState(HitachiKPF120State downloadState){
    // Equal state means nothing is copied or handed to setCameraState.
    if (this.state.equals(downloadState)){
        return;
    }
    //--- Download ---
    downloadState.copy(downloadState, this.state);
    super.setCameraState(this.state);
}

/**
 * Returns a clone, so changes the caller makes do not reach this control's state.
 */
public HitachiKPF120State getState(){
    return (HitachiKPF120State)state.clone();
}

}
