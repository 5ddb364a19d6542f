import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

//  Class declaration
//-----------------------------------------------------------

/**
*   class <b>HitachiKPF200Control</b>.
*    
<p>
*   RS-232 control panel for the Hitachi KP-F200 camera.
*/

class HitachiKPF200Control

extends CameraControlRS232

{
    /**
     * Tabbed container holding the Port, Mode, Gain, Timing and, when a save or load button
     * exists, Misc panels; showAndTell switches its current card and harvestCameraSettings walks
     * its components.
     */
    MuiCard card;
    /**
     * Choice inputs whose item values are written unchanged into the matching HitachiKPF120State
     * fields, so the numbers given to addItem are the values camUploadState and setMuiDisable test
     * against.
     */
    MuiListInput 
        lst_hdReset,
        lst_clockPhaser,
        lst_triggerPolarity,
        lst_videoMode,
        lst_shutterSpeed,
        lst_scanArea,
        lst_videoTrigger,
        lst_videoScanPosition,
        lst_videoShutter
        ;
    /**
     * Numeric inputs read back as RefInt; their ranges are fixed by the MoiConstraintLong passed
     * at construction.
     */
    MuiNumInput
        ni_gain,
        ni_blackLevel,
        ni_clockPhase,
        ni_videoModeNumber;
    String cameraModel;
        
    /**
     * Serial framing bytes: STX and ETX bracket each command frame built in xmt1, and the camera
     * answers every transmission with a single ACK or NAK byte checked in xmt2.
     */
    static final int
        STX = 2, //STX
        ETX = 3, //ETX            
        ACK = 6, //ACK
        NAK = 21; //NAK;   
    
    

//=====================================================================================
//  Constructor
//=====================================================================================

public HitachiKPF200Control(
    MuiInputee inputee,
    HitachiKPF120State state,
    SerialControlParms rs232parm,
    String objectName,
    String cameraModel,
    SerialControl serialControl,
    int options
) {
    // The port parameters passed to super are overwritten just below, so whatever the caller set
    // for baud, bits, parity and flow is replaced before the panel shows them.
    super(inputee,state,objectName,rs232parm,14527,"NoMinUpDown,NoFullUpDown",serialControl);
    
    this.cameraModel = cameraModel;
    rs232parm.baud = 9600;
    rs232parm.bits = 8;
    rs232parm.parity = 'n';
    rs232parm.stopbits = 10;
    rs232parm.flow = 0;
    // Pushes the forced settings into the port widget so the displayed values match what is
    // actually used.
    pck_rs232parm.setParms(rs232parm);
    
    String tip;
    Frase[] frase;
    Frase hdrReset;
    MoiFrases fr = new MoiFrases(getClass());
    MuiPanel p_port,p_videoMode,p_gain,p_timing,p_misc,p_hint;
    String
        tip1 = "Identification, as reported by the camera.",
        tip2 = "Status, as reported by the camera.",
        tip3 = "See the Hitachi camera's manual for more information.",
        tip4 = "Adjustment of the camera's operating mode."
        ;

    // Full Scan, Partial Scan and Shutter store 103, 112 and 115; setMuiDisable keys the dependent
    // inputs off exactly these three values, so changing one here requires changing it there too.
    lst_videoMode = new MuiListInput(this,new RefIntVar(state.videoMode),
        fr,"Video Mode",MuiStyle.intWidth,true,0);
    tip = tip4;
    lst_videoMode.addItem(fr,"Full Scan",103);
    lst_videoMode.addItem(fr,"Partial Scan",112);
    lst_videoMode.addItem(fr,"Shutter",115); //0x73 = 115 decimal
    lst_videoMode.fixVar();
    lst_videoMode.setTip(fr,tip + "  " + tip3);
       
    // Trigger value 0 means none; setMuiDisable disables trigger polarity whenever this is 0.
    lst_videoTrigger = new MuiListInput(this,new RefIntVar(state.videoTrigger),
        fr,"Trigger Mode",MuiStyle.intWidth,true,0);
    lst_videoTrigger.addItem(fr,"None",0);
    lst_videoTrigger.addItem(fr,"1 Trigger",1);
    lst_videoTrigger.addItem(fr,"2 Trigger",2);
    lst_videoTrigger.fixVar();
    lst_videoTrigger.setTip(fr,tip + "  " + tip3);
       
    lst_videoScanPosition = new MuiListInput(this,new RefIntVar(state.videoScanPosition),
        fr,"Scan Position",MuiStyle.intWidth,true,0);
    lst_videoScanPosition.addItem(fr,"Upper",117); //0x75 = 117 decimal
    lst_videoScanPosition.addItem(fr,"Center",99); //0x63 = 99 decimal
    lst_videoScanPosition.fixVar();
    lst_videoScanPosition.setTip(fr,tip + "  " + tip3);
       
    lst_videoShutter = new MuiListInput(this,new RefIntVar(state.videoShutter),
        fr,"Shutter",MuiStyle.intWidth,true,0);
    lst_videoShutter.addItem(fr,"Normal",110);
    lst_videoShutter.addItem(fr,"Fixed",102);
    lst_videoShutter.fixVar();
    lst_videoShutter.setTip(fr,tip + "  " + tip3);
       
    // The stored value is the denominator of the exposure, e.g. 1/250 s is stored as 250;
    // camUploadState translates each of these eight values to a wire code 0 to 7.
    lst_shutterSpeed = new MuiListInput(this,new RefIntVar(state.shutterSpeed),
        fr,"Shutter Speed",MuiStyle.intWidth,true,0);
    lst_shutterSpeed.addItem(fr,"1/24 Sec.",24);
    lst_shutterSpeed.addItem(fr,"1/60 Sec.",60);
    lst_shutterSpeed.addItem(fr,"1/125 Sec.",125);
    lst_shutterSpeed.addItem(fr,"1/250 Sec.",250);
    lst_shutterSpeed.addItem(fr,"1/1000 Sec.",1000);
    lst_shutterSpeed.addItem(fr,"1/2000 Sec.",2000);
    lst_shutterSpeed.addItem(fr,"1/10000 Sec.",10000);
    lst_shutterSpeed.addItem(fr,"1/50000 Sec.",50000);
    lst_shutterSpeed.fixVar();
    lst_shutterSpeed.setTip(fr,tip + "  " + tip3);
    
    // Range 0 to 8 gives nine numbers, one per supported combination of the mode settings, as the
    // hint text on the Mode card states; setStateConstraints keeps this number and the individual
    // settings in agreement.
    ni_videoModeNumber = new MuiNumInput(this,fr,"Video Mode #",null,
        new RefIntVar(state.videoModeNumber),
        new MoiConstraintLong(0L,8L),
        new MoiStrLong(10),
        new MoiIncDecLong(1L),MuiStyle.intWidth,
        -1069481984
    );
    ni_videoModeNumber.setTip(fr,tip4 + "  " + tip3);
 
    // Gain is limited to 0 through 15 and is sent as two hex digits by xmt1.
    ni_gain = new MuiNumInput(this,fr,"Gain",null,new RefIntVar(state.gain),
        new MoiConstraintLong(0L,15L,'i',16),
        new MoiStrLong(10),
        new MoiIncDecLong(1L),MuiStyle.intWidth,
        -732889088
    );
    ni_gain.setTip(fr,tip4 + "  " + tip3);
    
    // Black level is limited to 0 through 50.
    ni_blackLevel = new MuiNumInput(this,fr,"Black Level",null,new RefIntVar(state.blackLevel),
        new MoiConstraintLong(0L,50L,'i',51),
        new MoiStrLong(10),
        new MoiIncDecLong(1L),MuiStyle.intWidth,
        -732889088
    );
    ni_blackLevel.setTip(fr,tip4 + "  " + tip3);
    
    // Stored as the line count; camUploadState maps 16, 32, 64, 128, 256 and 512 to codes 0
    // through 5.
    lst_scanArea = new MuiListInput(this,new RefIntVar(state.scanArea),
        fr,"Scan Area",MuiStyle.intWidth,true,0);
    lst_scanArea.addItem(fr,"16 Lines",16);
    lst_scanArea.addItem(fr,"32 Lines",32);
    lst_scanArea.addItem(fr,"64 Lines",64);
    lst_scanArea.addItem(fr,"128 Lines",128);
    lst_scanArea.addItem(fr,"256 Lines",256);
    lst_scanArea.addItem(fr,"512 Lines",512);
    lst_scanArea.fixVar();
    lst_scanArea.setTip(fr,tip4 + "  " + tip3);
    
    lst_hdReset = new MuiListInput(this,new RefIntVar(state.hdReset),
        fr,"HD Reset",MuiStyle.intWidth,true,0);
    lst_hdReset.addItem(fr,"Off",0);
    lst_hdReset.addItem(fr,"On",1);
    lst_hdReset.fixVar();
    lst_hdReset.setTip(fr,tip4 + "  " + tip3);
    
    // Values are inverted relative to the labels: Disabled stores 1 and Enabled stores 0, and
    // setMuiDisable enables Clock Phase only when this is 0, that is Enabled.
    lst_clockPhaser = new MuiListInput(this,new RefIntVar(state.clockPhaser),
        fr,"Clock Phasing",MuiStyle.intWidth,true,0);
    lst_clockPhaser.addItem(fr,"Disabled",1);
    lst_clockPhaser.addItem(fr,"Enabled",0);
    lst_clockPhaser.fixVar();
    lst_clockPhaser.setTip(fr,tip4 + "  " + tip3);
    
    ni_clockPhase = new MuiNumInput(this,fr,"Clock Phase",null,
        new RefIntVar(state.clockPhase),
        new MoiConstraintLong(0L,15L),
        new MoiStrLong(10),
        new MoiIncDecLong(1L),MuiStyle.intWidth,
        -1069481984
    );
    ni_clockPhase.setTip(fr,tip4 + "  " + tip3);
        
    lst_triggerPolarity = new MuiListInput(this,new RefIntVar(state.triggerPolarity),
        fr,"Trigger",MuiStyle.intWidth,true,0);
    lst_triggerPolarity.addItem(fr,"Normal",0);
    lst_triggerPolarity.addItem(fr,"Inverted",1);
    lst_triggerPolarity.fixVar();
    lst_triggerPolarity.setTip(fr,tip4 + "  " + tip3);
    
    
    // Copies the initial widget values into state before any layout or upload happens, so the held
    // state starts out matching the panel.
    getMuiInput(state,null);
    
//  Layout
//-----------------------------------------------------------
    
    p_port = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(p_port,0,-1,1,1,GridBagConstraints.EAST,pck_rs232parm);
        
    AwtX.gridBagAdd(p_port,0,-1,1,1,GridBagConstraints.EAST,lst_ctrlmode);
      
    AwtX.gridBagAdd(p_port,0,-1,1,1,GridBagConstraints.EAST,lst_logging,
        MuiStyle.getScaledVerticalInsets()
    );
    
    AwtX.gridBagAdd(p_port,0,-1,1,1,GridBagConstraints.EAST,btn_exportCommands,
        MuiStyle.getScaledVerticalInsets(25)
    );
    
    p_hint = new MuiPanel(new GridBagLayout());
    // The hint embeds the port's GUI label through the {0} placeholder.
    hdrReset = Frase.format(fr.fhint("Hint: Set camera's 'Remote' switch 'ON' to enable {0} control!"),
        new Frase(rs232parm.guiLabel()));
    // Frase.roff breaks the hint into lines no wider than a field of 7/4 of the integer input
    // width in the hint font; each piece becomes its own label row below.
    frase = Frase.roff(MuiStyle.hintFont(),
        MuiStyle.getFieldSize(MuiStyle.intWidth*7/4,
        MuiStyle.hintFont()).width,hdrReset);
    for(int i = 0;i < frase.length; ++i) {
        AwtX.gridBagAdd(p_hint,0,-1,1,1,
            GridBagConstraints.WEST,
            new MuiLabel(frase[i],MuiStyle.hintFont())
        );
    }
    AwtX.gridBagAdd(p_port,0,-1,1,2,
        0.,0.,GridBagConstraints.EAST,GridBagConstraints.NONE,
        p_hint,
        MuiStyle.getScaledVerticalInsets()
    );

    p_videoMode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(p_videoMode,0,-1,1,1,GridBagConstraints.EAST,lst_videoMode);
    AwtX.gridBagAdd(p_videoMode,0,-1,1,1,GridBagConstraints.EAST,lst_videoTrigger);
    AwtX.gridBagAdd(p_videoMode,0,-1,1,1,GridBagConstraints.EAST,lst_videoShutter);
    AwtX.gridBagAdd(p_videoMode,0,-1,1,1,GridBagConstraints.EAST,lst_videoScanPosition);
    AwtX.gridBagAdd(p_videoMode,0,-1,1,1,GridBagConstraints.EAST,lst_scanArea);
    
    hdrReset = fr.fhint("Note: Camera supports only 9 selected 'video modes' - combinations of above settings!");
    frase = Frase.roff(MuiStyle.hintFont(),
        MuiStyle.getFieldSize(MuiStyle.intWidth*7/4,
        MuiStyle.hintFont()).width,hdrReset);
    for(int i = 0;i < frase.length; ++i) {
        // Only the first hint line gets the scaled vertical inset, separating the note from the
        // inputs above; following lines use zero insets so they stay together.
        AwtX.gridBagAdd(p_videoMode,0,-1,1,1,
            GridBagConstraints.EAST,
            new MuiLabel(frase[i],MuiStyle.hintFont()),
            (i == 0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0,0,0,0))
        );
    }
    
    AwtX.gridBagAdd(p_videoMode,0,-1,1,1,GridBagConstraints.EAST,ni_videoModeNumber);
    
    p_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(p_gain,0,-1,1,1,GridBagConstraints.EAST,ni_blackLevel);
    // Each numeric input is followed by its scroll control on its own row, stretched horizontally.
    AwtX.gridBagAdd(p_gain,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
        ni_blackLevel.getScrollPot(),new Insets(0,0,0,0)
    );
    AwtX.gridBagAdd(p_gain,0,-1,1,1,GridBagConstraints.EAST,ni_gain);
    AwtX.gridBagAdd(p_gain,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
        ni_gain.getScrollPot(),new Insets(0,0,0,0)
    );
    AwtX.gridBagAdd(p_gain,0,-1,1,1,GridBagConstraints.EAST,lst_shutterSpeed);
    
    p_timing = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(p_timing,0,-1,1,1,GridBagConstraints.EAST,lst_hdReset);
    AwtX.gridBagAdd(p_timing,0,-1,1,1,GridBagConstraints.EAST,lst_triggerPolarity);
    AwtX.gridBagAdd(p_timing,0,-1,1,1,GridBagConstraints.EAST,lst_clockPhaser);
    AwtX.gridBagAdd(p_timing,0,-1,1,1,GridBagConstraints.EAST,ni_clockPhase);
    
    p_misc = new MuiPanel(new GridBagLayout());
    if(btn_save != null) {
        AwtX.gridBagAdd(p_misc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
            btn_save
        );
    }
    if(btn_load != null) {
        AwtX.gridBagAdd(p_misc,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
            btn_load
        );
    }
    
    
    
 
    card = new MuiCard(589824);
    card.addCard(fr,"Port","CamPort",p_port,"Communication");
    card.addCard(fr,"Mode","CamMode",p_videoMode,"Video Mode");
    card.addCard(fr,"Gain","CamGain",p_gain,"Gain & Offset");
    card.addCard(fr,"Timing","CamTiming",p_timing,"Timing");
    // Misc is added only when it has a button on it, so an empty card is never shown.
    if(btn_save != null || btn_load != null) {
        card.addCard(fr,"Misc","CamMisc",p_misc,"Miscellaneous");
    }
    swingSetLayout(new BorderLayout());
    swingAdd("Center",card);
    swingAdd("South",new MuiBox1(pan_status,3407872));

    if((options & NOSHOWANDTELL) == 0) {
        showAndTell();
    }
}


/**
 * Refreshes which inputs are enabled, opens the port, and if communication is available moves the
 * user from the Port card to the Gain card.
 */
public void showAndTell() {
    setMuiDisable(state);
    rs232open(true);
    try {
        if(isChannelOpenOrOffline()) {
            if(card.getCurrentCardName().equals("Port")) {
                card.setCard("Gain");
            }
        }
    } catch (IllegalArgumentException e) {
        /* Empty Card. */
    }
}

/**
 * Visits card components from index 1 upward; the loop has no bound and ends only when
 * getCardComponent throws IllegalArgumentException past the last card.
 */
protected void harvestCameraSettings(RefString sb, Object[] params) {
    try {
        int k = 1;
        for(;;k++) {
            snapSettings(sb,params,card.getCardComponent(k));
        }
    } catch (IllegalArgumentException e) {
        //done
    }
}

/**
 * Enables each input only when the channel is open or offline, and further only when the current
 * video mode uses it: trigger for Full or Partial Scan, scan position and scan area for Partial
 * Scan, shutter type and speed for Shutter mode.
 */
protected void setMuiDisable(CameraState cs) {
    HitachiKPF120State state = (HitachiKPF120State)cs;
    boolean b = isChannelOpenOrOffline();
    boolean bo = isChannelOpen();
    lst_videoMode.setActive(b, 0);
    lst_videoTrigger.setActive(b && (state.videoMode == 103 || state.videoMode == 112), 0);
    lst_videoScanPosition.setActive(b && state.videoMode == 112, 0);
    lst_videoShutter.setActive(b && state.videoMode == 115, 0);
    lst_scanArea.setActive(b && state.videoMode == 112, 0);
    ni_blackLevel.setActive(b, 0);
    ni_gain.setActive(b, 0);
    ni_videoModeNumber.setActive(b, 0);
    lst_shutterSpeed.setActive(b && state.videoMode == 115, 0);
    lst_hdReset.setActive(b, 0);
    // Polarity is meaningless without a trigger, so it follows videoTrigger being non-zero.
    lst_triggerPolarity.setActive(b && state.videoTrigger != 0, 0);
    lst_clockPhaser.setActive(b, 0);
    ni_clockPhase.setActive(b && state.clockPhaser == 0, 0);
    super.setMuiDisable(state);
}

/**
 * Copies every widget's value into the given state, then lets the base class collect its own
 * fields.
 */
protected void getMuiInput(CameraState cs, Object origin) {
    HitachiKPF120State state = (HitachiKPF120State)cs;
    state.videoMode = lst_videoMode.getTheVar().get();
    state.videoTrigger = lst_videoTrigger.getTheVar().get();
    state.videoScanPosition = lst_videoScanPosition.getTheVar().get();
    state.videoShutter = lst_videoShutter.getTheVar().get();
    state.scanArea = lst_scanArea.getTheVar().get();
    state.shutterSpeed = lst_shutterSpeed.getTheVar().get();
    state.hdReset = lst_hdReset.getTheVar().get();
    state.triggerPolarity = lst_triggerPolarity.getTheVar().get();
    state.clockPhaser = lst_clockPhaser.getTheVar().get();
    state.blackLevel = ((RefInt)ni_blackLevel.getTheVar()).get();
    state.gain = ((RefInt)ni_gain.getTheVar()).get();
    state.videoModeNumber = ((RefInt)ni_videoModeNumber.getTheVar()).get();
    state.clockPhase = ((RefInt)ni_clockPhase.getTheVar()).get();
    super.getMuiInput(cs,origin);
}

/**
 * Inverse of getMuiInput: pushes each state field into its widget before the base class updates
 * its own widgets.
 */
protected void setMuiInput(CameraState cs) {
    HitachiKPF120State state = (HitachiKPF120State)cs;
    lst_videoMode.updateVar(state.videoMode);
    lst_videoTrigger.updateVar(state.videoTrigger);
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
    super.setMuiInput(cs);
}

/**
 * When the mode number was edited, the individual mode settings are derived from it; otherwise the
 * number is recomputed from the settings and applied back, which snaps the settings to a supported
 * combination. Either way videoModeNumber is then reset from getF200VideoModeNumber so both sides
 * agree.
 */
protected void setStateConstraints(Object origin, CameraState state) {
    HitachiKPF120State cs = (HitachiKPF120State)state;
    if(origin == ni_videoModeNumber) {
        cs.setF200FromVideoModeNumber(cs.videoModeNumber);
        cs.videoModeNumber = cs.getF200VideoModeNumber();
    } else {
        cs.setF200FromVideoModeNumber(cs.getF200VideoModeNumber());
        cs.videoModeNumber = cs.getF200VideoModeNumber();
    }
    super.setStateConstraints(origin,cs);    
}

protected void camReset(boolean hard)
    throws SerialControlException
{
    // A single 0x05 byte, the same byte xmt1 sends before each frame; it is sent without waiting
    // for a reply, followed by a 100 ms pause before the base reset runs.
    byte[] ba = { (byte)0x05 };
    rs232.xmt(ba);
    logXmt(ba);
    rs232.sleep(100);
    super.camReset(hard);
}

/**
 * Sends only what differs from prevstate; with a null prevstate every group is sent. Each command
 * goes to fileout when it is non-null, otherwise to the camera over the serial link.
 */
protected int camUploadState(
    OutputStream fileout,CameraState state,CameraState prevstate
)
    throws SerialControlException
{
    HitachiKPF120State cs = (HitachiKPF120State)state;
    HitachiKPF120State ohw = (HitachiKPF120State)prevstate;
    // Any change to a mode-related field resends the whole mode as one command at address 0x04,
    // with the code derived from the mode number.
    if(    ohw == null
        || cs.videoModeNumber != ohw.videoModeNumber
        || cs.videoMode != ohw.videoMode
        || cs.videoAccelerator != ohw.videoAccelerator
        || cs.videoTrigger != ohw.videoTrigger
        || cs.videoSmearReduction != ohw.videoSmearReduction
        || cs.videoScanPosition != ohw.videoScanPosition
        || cs.videoShutter != ohw.videoShutter )
    {
        xmt(fileout,0x04,cs.mapF200ModeNumberToCode(cs.getF200VideoModeNumber()));
    }
    if(ohw == null || cs.shutterSpeed != ohw.shutterSpeed) {
        // A speed outside the eight listed values matches no case and sends nothing.
        switch(cs.shutterSpeed) {
        case 24:
            xmt(fileout,0x08,0x00);
            break;
        case 60:
            xmt(fileout,0x08,0x01);
            break;
        case 125:
            xmt(fileout,0x08,0x02);
            break;
        case 250:
            xmt(fileout,0x08,0x03);
            break;
        case 1000:
            xmt(fileout,0x08,0x04);
            break;
        case 2000:
            xmt(fileout,0x08,0x05);
            break;
        case 10000:
            xmt(fileout,0x08,0x06);
            break;
        case 50000:
            xmt(fileout,0x08,0x07);
            break;
        }
    }
    // Gain and black level are sent together whenever either one changes.
    if(ohw == null || cs.gain != ohw.gain || cs.blackLevel != ohw.blackLevel) {
        xmt(fileout,0x0c,cs.gain);
        xmt(fileout,0x17,cs.blackLevel);

    }
    if(ohw == null || cs.scanArea != ohw.scanArea) {
        switch(cs.scanArea) {
        case 16:
            xmt(fileout,0x19,0x00);
            break;
        case 32:
            xmt(fileout,0x19,0x01);
            break;
        case 64:
            xmt(fileout,0x19,0x02);
            break;
        case 128:
            xmt(fileout,0x19,0x03);
            break;
        case 256:
            xmt(fileout,0x19,0x04);
            break;
        case 512:
            xmt(fileout,0x19,0x05);
            break;
        }
    }    

    if(ohw == null || cs.hdReset != ohw.hdReset) {
        xmt(fileout,0x02,cs.hdReset);
    }
    // Phaser enable and phase are always sent as a pair, enable first.
    if(ohw == null || cs.clockPhase != ohw.clockPhase || cs.clockPhaser != ohw.clockPhaser) {
        xmt(fileout,0x05,cs.clockPhaser);
        xmt(fileout,0x0A,cs.clockPhase);
    }
    if(ohw == null || cs.triggerPolarity != ohw.triggerPolarity) {
        xmt(fileout,0x10,cs.triggerPolarity);
    }
    return(super.camUploadState(fileout,cs,ohw));
}

/**
 * Retries failed sends up to state.retries extra times, but only on the live link; file writes are
 * not retried. For example with retries 2, a camera that never answers gets three attempts before
 * the error is handled.
 */
private void xmt(OutputStream fileout, int addr, int value)
    throws SerialControlException
{
    int attempts = state.retries;
    for(;;) {
        try {
            xmt1(fileout,addr,value);
            break;
        } catch(SerialControlException e) {
            if(fileout == null && attempts > 0) {
                --attempts;
            } else {
                // After the attempts run out, codes above -15 (such as -8 for a NAK) are posted to
                // the error log and the upload continues, while -15 bad response, -20 no response
                // and -22 file errors are thrown and stop the upload.
                if(e.code > -15) {
                    MuiSystem.theErrorLog.post(this,e);
                } else {
                    throw(e);
                }
                break;
            }
        }
    }
}
private void xmt1(OutputStream fileout, int addr, int value)
    throws SerialControlException
{
    // Sends ENQ first and waits for its ACK before the frame, so both transmissions go through the
    // acknowledgement check in xmt2.
    byte[] ba;
    /* Send ENQ before the message */
    xmt2(fileout,ba = new byte[] { (byte)0x05 });

    /* Construct message; the last two bytes receive the checksum */
    ba = new byte[] {
        (byte)STX,      //STX
        '0','1',        //Command Type
        'F','F','0','1', //Camera Number
        (byte)IntX.toUpperCaseHex(addr >> 4),
        (byte)IntX.toUpperCaseHex(addr >> 0),
        (byte)IntX.toUpperCaseHex(value >> 4),
        (byte)IntX.toUpperCaseHex(value >> 0),
        '0','0','0','0',(byte)ETX,
        0,0
    };

    // Starts at 0xff and subtracts every byte except the two checksum slots. For gain 5 at address
    // 0x0c the bytes total 747, so sum is 255 - 747 = -492, whose low byte is 0x14; the two
    // checksum characters are taken from sum >> 4 and sum.
    int sum = 0xff;
    for(int i = 0; i < ba.length-2; ++i) {
        sum -= ba[i];
    }
    ba[ba.length-2] = (byte)IntX.toUpperCaseHex(sum >> 4);
    ba[ba.length-1] = (byte)IntX.toUpperCaseHex(sum >> 0);
    xmt2(fileout,ba);
    
}
/**
 * With a file it only writes the bytes, turning an IOException into code -22; on the link it
 * sends, then waits up to state.timeout milliseconds for a one-byte reply.
 */
private void xmt2(OutputStream fileout, byte[] ba)
    throws SerialControlException
{
    long millis,timeleft,sentat;
    byte[] ack;
    if(fileout != null) {
        try {
            fileout.write(ba);
        } catch(IOException e) {
            throw new SerialControlException(
                -22,errorMessage(SerialControlException.mesgIO,e.getMessage())
            );
        }
    } else {
        // Drains and discards anything already received so a stale byte is not mistaken for the
        // reply to this transmission.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(ba);
        logXmt(ba);
        sentat = System.currentTimeMillis();
        for(timeleft = state.timeout; sentat+timeleft > System.currentTimeMillis(); ) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();
            if(rs232.rcvHasData() > 0) {
                break;
            }
            millis = System.currentTimeMillis() - sentat;
            // Polls every 10 ms during the first 100 ms after sending and every 25 ms after that,
            // tickling the status panel each round.
            rs232.sleep((millis < 100) ? 10 : 25);
            if(pan_status != null) {
                pan_status.tickle();
            }
        }
        rs232.rcvMergeElements();
        // An empty queue after the wait means the camera did not answer within the timeout.
        if(rs232.rcvQueueSize() == 0) {
            throw new SerialControlException(
                -20,errorMessage(SerialControlException.mesgNoResponse,ba)
            );
        }
        
        // The reply is removed from the queue after logging, so the next transmission starts with
        // it gone.
        ack = rs232.rcvQueueElementAt(0);
        logRcv(ack);
        rs232.rcvQueueRemoveElementAt(0);
        // Anything other than a single byte is a bad response; a single NAK is reported separately
        // with code -8, and any other single byte than ACK is a bad response.
        if(ack.length != 1) {
            throw new SerialControlException(
                -15,errorMessage(SerialControlException.mesgBadResponse,ba,ack)
            );
        } else if(ack[0] == NAK) {
            throw new SerialControlException(
                -8,errorMessage(SerialControlException.mesgNackBadUse,ba,ack)
            );
        } else if(ack[0] != ACK) {
            throw new SerialControlException(
                -15,errorMessage(SerialControlException.mesgBadResponse,ba,ack)
            );
        }
    }
}


//===========================================================
//  CONTROL METHODS
//===========================================================


//--------------------------------------------------------------
//  Event Action()
//--------------------------------------------------------------

public void muiAction(Object origin, Object arg, Object info) {
    // Input widgets first update state from the widget that fired, then the base class handles the
    // action.
    if(origin instanceof MuiInput) {
        getMuiInput(origin);
    }
    super.muiAction1(origin,arg);
}

/**
 * Does nothing when the new state equals the held one; otherwise calls copy and passes the held
 * state object, not newstate, to setCameraState.
 */
public void setState(HitachiKPF120State newstate) {
    if(state.equals(newstate)) {
        return;
    }
    newstate.copy(newstate,state);
    super.setCameraState(state);
}

/**
 * Returns a clone so callers cannot alter the panel's held state directly.
 */
public HitachiKPF120State getState() {
    return((HitachiKPF120State)state.clone());
}


//===========================================================
    }   //end class HitachiKPF200Control
