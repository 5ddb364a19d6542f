/*
 * Provides the serial control panel for an Indigo Alpha camera: Swing widgets bound to an
 * IndigoAlphaState, plus the framed RS-232 commands that read and write the camera's registers.
 * User edits flow from the widgets into the state through getMuiInput, and setMuiConstraints
 * narrows the integration range for the chosen mode and frame rate. camUploadState then turns
 * differences between the new and old state into register writes through xmt and xmt1.
 * camDownloadID and camDownloadState go the other way, reading registers with query and converting
 * raw counts into state fields that setMuiInput pushes back to the widgets. Every frame starts
 * with PROC and ends with a 16-bit byte-sum checksum, and each exchange clears the shared rs232
 * receive queue before sending, so only one exchange can run at a time.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

//*****************************************************************************
class IndigoAlphaControl
    extends CameraControlRS232
{
    /**
     * Holds the Port, Mode and Stat cards; its current card name decides whether the exposure
     * panel is shown.
     */
    MuiCard card;
    /**
     * Flips between an empty panel (false) and the boxed exposure controls (true); setMuiDisable
     * and showAndTell choose the side from the current card.
     */
    MuiFlip flp_panexp;

    // Stat card
    MuiTextInput txt_partnumber;
    /**
     * Status fields are filled by camDownloadID and shown by setMuiInput; getMuiInput never copies
     * them back into the state.
     */
    MuiNumInput ni_serialnumber;
    MuiNumInput ni_versionnumber;
    MuiNumInput ni_options;
    MuiNumInput ni_fpaTemp;
    MuiNumInput ni_caseTemp;

    // Control cards
    MuiNumInput ni_detcomVolt;
    /**
     * Integration period in state units, which are the info* helper values divided by 1e3;
     * setMuiConstraints replaces its allowed range.
     */
    MuiNumInput ni_integratePeriod;
    /**
     * Each list stores the integer code of the chosen item rather than its label, and the upload
     * and download code interpret those codes directly.
     */
    MuiListInput lst_testPattern;
    MuiListInput lst_intCap;
    MuiListInput lst_intMode;
    MuiListInput lst_orient;
    MuiListInput lst_frameRate;

    String cameraModel;

    // First byte of every command and reply
    static final int PROC = 73;

//*****************************************************************************
public IndigoAlphaControl(MuiInputee inputee,
                          IndigoAlphaState theState,
                          SerialControlParms theSerialParms,
                          String irigPortName,
                          String theCameramodel,
                          int options) {

    super(inputee,theState,irigPortName,theSerialParms,14527,"");

    cameraModel = theCameramodel;

    theSerialParms.baud = 57600;
    theSerialParms.bits = 8;
    theSerialParms.parity = 110; // 'n';
    theSerialParms.stopbits = 20;
    theSerialParms.flow = 0;
    pck_rs232parm.setParms(theSerialParms);

    MoiFrases phr = new MoiFrases(getClass());

    // Stat card
    String tip1 = "Identification, as reported by the camera.";
    String tip4 = "Status, as reported by the camera.";
    String tip2 = "See the Indigo camera's manual for more information.";
    String tip3 = "Adjustment of the camera's operating mode.";
    txt_partnumber = new MuiTextInput
        (this,phr,"Part Number",new RefStringVar(theState.partnumber),
         MuiStyle.intWidth,false,3);
    ni_serialnumber = new MuiNumInput
        (this,phr,"Serial Number",null,new RefIntVar(theState.serialnumber),
         null,new MoiStrLong(10),null,MuiStyle.intWidth,3);
    ni_versionnumber = new MuiNumInput
        (this,phr,"Version",null,new RefIntVar(theState.versionnumber),
         null,new MoiStrLong(10),null,MuiStyle.intWidth,3);
    // Options is shown in base 16, while the other identification numbers are shown in base 10.
    ni_options = new MuiNumInput
        (this,phr,"Options",null,new RefIntVar(theState.options),
         null,new MoiStrLong(16),null,MuiStyle.intWidth,3);
    txt_partnumber. setTip(phr,tip1+"  "+tip2);
    ni_serialnumber.setTip(phr,tip1+"  "+tip2);
    ni_versionnumber.setTip(phr,tip1+"  "+tip2);
    ni_options.     setTip(phr,tip1+"  "+tip2);

    ni_caseTemp = new MuiNumInput
        (this,phr,"Case Temp",null,new RefDblVar(theState.caseTemp),
         null,new MoiStrDblTemp(1,MuiStyle.intWidth,1,2),
         null,MuiStyle.intWidth,3);
    ni_fpaTemp = new MuiNumInput
        (this,phr,"FPA Temp",null,new RefDblVar(theState.fpaTemp),
         null,new MoiStrDbl(102,1,MuiStyle.intWidth),
         null,MuiStyle.intWidth,3);
    ni_caseTemp.setTip(phr, tip4 + "  " + tip2);
    ni_fpaTemp.setTip( phr, tip4 + "  " + tip2);

    // Control cards
    lst_testPattern = new MuiListInput
        (this,new RefIntVar(theState.testPattern),
         phr,"Test Pattern",MuiStyle.intWidth,true,0);
    // Item values are the codes stored in the state; for example, choosing Count stores 1 in
    // testPattern, which camUploadState writes to register 0x0306.
    lst_testPattern.addItem(phr,"Off",0);
    lst_testPattern.addItem(phr,"Count",1);
    lst_testPattern.addItem(phr,"Vertical Shading",2);
    lst_testPattern.fixVar();
    lst_testPattern.setTip(phr, tip3 + "  " + tip2);

    lst_intCap = new MuiListInput
        (this,new RefIntVar(theState.intCap),
         phr,"Integration Cap.",MuiStyle.intWidth,true,0);
    // Capacitance codes are the femtofarad values themselves; camUploadState sets bit 0x08 of
    // register 0x0101 for any value other than 10.
    lst_intCap.addItem(phr,"10 fF",10);
    lst_intCap.addItem(phr,"210 fF",210);
    lst_intCap.fixVar();
    lst_intCap.setTip(phr, tip3 + "  " + tip2);

    lst_intMode = new MuiListInput
        (this,new RefIntVar(theState.intMode),
         phr,"Integration Mode",MuiStyle.intWidth,true,0);
    // Mode codes 110, 115 and 101 select the branches in camUploadState, camDownloadState and the
    // info* helpers, so changing a code here means changing all of them.
    lst_intMode.addItem(phr,"Normal",110);
    lst_intMode.addItem(phr,"Short",115);
    lst_intMode.addItem(phr,"Extended",101);
    lst_intMode.fixVar();
    lst_intMode.setTip(phr, tip3 + "  " + tip2);

    lst_orient = new MuiListInput
        (this,new RefIntVar(theState.orient),
         phr,"Orientation",MuiStyle.intWidth,true,0);
    // Orientation codes 0 to 3 are written unchanged into the low two bits of register 0x0101.
    lst_orient.addItem(phr,"Normal",0);
    lst_orient.addItem(phr,"Invert",1);
    lst_orient.addItem(phr,"Revert",2);
    lst_orient.addItem(phr,"Invert&Revert",3);
    lst_orient.fixVar();
    lst_orient.setTip(phr, tip3 + "  " + tip2);

    lst_frameRate = new MuiListInput
        (this,new RefIntVar(theState.frameRate),
         phr,"Frame Rate",MuiStyle.intWidth,true,0);
    // Only 30 is special-cased by the upload and download formulas; any other value is treated
    // like 60.
    lst_frameRate.addItem(phr,"30 Hz",30);
    lst_frameRate.addItem(phr,"60 Hz",60);
    lst_frameRate.fixVar();
    lst_frameRate.setTip(phr, tip3 + "  " + tip2);

    // Detector voltage is limited to 0..16383, the 14-bit range, and is sent as two data bytes to
    // register 0x0106.
    ni_detcomVolt = new MuiNumInput
        (this,phr,"detcom Voltage",null,new RefIntVar(theState.detcomVolt),
         new MoiConstraintLong(0,(1L<<14) - 1),
         new MoiStrLong(10),new MoiIncDecLong(10),MuiStyle.intWidth,
         -1069481984);
    ni_detcomVolt.setTip(phr, tip3 + "  " + tip2);

    // This starting range is provisional; setMuiConstraints replaces it with the limits for the
    // current mode and frame rate.
    ni_integratePeriod = new MuiNumInput
        (this,phr,"Integrate Period",null,new RefDblVar(theState.integratePeriod),
         new MoiConstraintDblTime(1.0,1e3,'i',256),
         new MoiStrDblTime(102,3,MuiStyle.intWidth,7,2,2),
         new MoiIncDecDbl(10.0),MuiStyle.intWidth,
         -732889088);
    ni_integratePeriod.setTip(phr, tip3 + "  " + tip2);

    btn_camUpdateID = new MuiButton(this,phr,"Update Status",
                                    MuiStyle.intWidth,64);
    btn_camUpdateID.setTip(phr, tip4 + "  " + tip2);
    btn_reset = new MuiButton(this,phr,"Reset Camera",
                              MuiStyle.intWidth,72);
    btn_reset.setTip(phr, tip3 + "  " + tip2);

    // Copies the widget values into the state. getMuiInput reads every control input, so this call
    // must come after the last one is created.
    getMuiInput(theState,null);


    // Camera port
    MuiPanel panCamPort = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panCamPort,0,-1,1,1,
                    GridBagConstraints.EAST,pck_rs232parm);
    AwtX.gridBagAdd(panCamPort,0,-1,1,1,
                    GridBagConstraints.EAST,lst_ctrlmode);
    AwtX.gridBagAdd(panCamPort,0,-1,1,1,
                    GridBagConstraints.EAST,lst_logging,
                    MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(panCamPort,0,-1,1,1,
                    GridBagConstraints.EAST,btn_exportCommands,
                    MuiStyle.getScaledVerticalInsets(25));

    // Camera exposure
    MuiPanel panCamExposure = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panCamExposure,0,-1,1,1,
                    GridBagConstraints.EAST,
                    ni_integratePeriod);
    AwtX.gridBagAdd(panCamExposure,0,-1,1,1,
                    GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                    ni_integratePeriod.getScrollPot(),
                    new Insets(0,0,0,0));

    // Camera mode
    MuiPanel panCamMode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panCamMode,0,-1,1,1,
                    GridBagConstraints.EAST,
                    lst_frameRate);
    AwtX.gridBagAdd(panCamMode,0,-1,1,1,
                    GridBagConstraints.EAST,
                    lst_intCap);
    AwtX.gridBagAdd(panCamMode,0,-1,1,1,
                    GridBagConstraints.EAST,
                    lst_intMode);
    AwtX.gridBagAdd(panCamMode,0,-1,1,1,
                    GridBagConstraints.EAST,
                    lst_orient);
    AwtX.gridBagAdd(panCamMode,0,-1,1,1,
                    GridBagConstraints.EAST,
                    lst_testPattern);
    AwtX.gridBagAdd(panCamMode,0,-1,1,1,
                    GridBagConstraints.EAST,
                    ni_detcomVolt);
    AwtX.gridBagAdd(panCamMode,0,-1,1,1,
                    GridBagConstraints.EAST,
                    btn_reset,MuiStyle.getScaledVerticalInsets());

    // Camera Stat
    MuiPanel panCamStat = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(panCamStat,0,-1,1,1,
                    GridBagConstraints.EAST,txt_partnumber);
    AwtX.gridBagAdd(panCamStat,0,-1,1,1,
                    GridBagConstraints.EAST,ni_serialnumber);
    AwtX.gridBagAdd(panCamStat,0,-1,1,1,
                    GridBagConstraints.EAST,ni_versionnumber);
    AwtX.gridBagAdd(panCamStat,0,-1,1,1,
                    GridBagConstraints.EAST,ni_options);
    AwtX.gridBagAdd(panCamStat,0,-1,1,1,
                    GridBagConstraints.EAST,ni_caseTemp);
    AwtX.gridBagAdd(panCamStat,0,-1,1,1,
                    GridBagConstraints.EAST,ni_fpaTemp);
    AwtX.gridBagAdd(panCamStat,0,-1,1,1,
                    GridBagConstraints.EAST,btn_camUpdateID,
                    MuiStyle.getScaledVerticalInsets());
    // Save and load buttons come from the superclass and may be null, so each is added only when
    // present.
    if ( btn_save != null )
        AwtX.gridBagAdd(panCamStat,0,-1,1,1,
                        GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                        btn_save);
    if ( btn_load != null )
        AwtX.gridBagAdd(panCamStat,0,-1,1,1,
                        GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                        btn_load);

    // Place onto card
    card = new MuiCard(this,589824);
    // The card names "Port" and "Mode" are compared as strings in showAndTell and setMuiDisable,
    // so renaming them here requires changing those checks too.
    card.addCard(phr,"Port","CamPort",panCamPort,"Communication");
    card.addCard(phr,"Mode","CamMode",panCamMode,"Timing & Mode");
    card.addCard(phr,"Stat","CamStat",panCamStat,"Status");

    // Exposure
    flp_panexp = new MuiFlip();
    // Index false shows an empty panel and index true shows the exposure box, matching the boolean
    // passed to setFlip.
    flp_panexp.addFlip(false,new MuiPanel());
    flp_panexp.addFlip(true,new MuiBox1(phr,"Exposure",panCamExposure,
                                        3407872,
                                        0.5));

    // Layout
    swingSetLayout(new BorderLayout());
    swingAdd("North",card);
    swingAdd("Center",flp_panexp);
    swingAdd("South",new MuiBox1(pan_status,3407872));

    // The caller can suppress opening the port and choosing a card by setting the NOSHOWANDTELL
    // option bit.
    if ( (options & NOSHOWANDTELL) == 0 )
        showAndTell();
}
//*****************************************************************************
public void showAndTell() {
    // Refreshes enabling first, then opens the port. Only when the channel is usable and the Port
    // card is still showing does it switch to the Mode card and reveal the exposure controls.
    setMuiDisable(state);
    rs232open(true);
    try {
        if ( isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port") ) {
            card.setCard("Mode");
            flp_panexp.setFlip(true);
        }
    }
    // The card may not report a current card name yet
    catch ( IllegalArgumentException ee ) {
    }
}
//*****************************************************************************
protected void harvestCameraSettings(RefString rs, Object[] params) {
    // Collects settings from the exposure panel, then from card components at depth 1, 2, 3 and so
    // on; getCardComponent throwing IllegalArgumentException past the last card ends the loop.
    snapSettings(rs,params,flp_panexp);
    int depth = 1;
    try {
        while ( true )
            snapSettings(rs,params,card.getCardComponent(depth++));
    }
    catch ( IllegalArgumentException done ) {}
}
//*****************************************************************************
protected void setMuiDisable(CameraState theState1) {
    IndigoAlphaState theState = (IndigoAlphaState) theState1;
    // Controls are enabled when the channel is open or the panel works offline.
    boolean active_enable = isChannelOpenOrOffline();
    boolean off_enable = isChannelOpen();

    // Status fields get false as their first setActive argument in every case; only the second
    // argument follows the channel, 3 when it is usable and 0 otherwise.
    txt_partnumber.setActive(false,active_enable ? 3 : 0);
    ni_serialnumber.setActive(false,active_enable ? 3 : 0);
    ni_versionnumber.setActive(false,active_enable ? 3 : 0);
    ni_options.setActive(false,active_enable ? 3 : 0);
    ni_caseTemp.setActive(false,active_enable ? 3 : 0);
    ni_fpaTemp.setActive(false,active_enable ? 3 : 0);

    lst_testPattern.setActive(active_enable,0);
    lst_intCap.setActive(active_enable,0);
    lst_intMode.setActive(active_enable,0);
    lst_orient.setActive(active_enable,0);
    lst_frameRate.setActive(active_enable,0);
    ni_detcomVolt.setActive(active_enable,0);
    ni_integratePeriod.setActive(active_enable,0);

    try {
        // Exposure controls are visible on every card except Port.
        flp_panexp.setFlip(! card.getCurrentCardName().equals("Port"));
    }
    // The card may not report a current card name yet
    catch ( IllegalArgumentException ee ) {
    }

    super.setMuiDisable(theState);
}
//*****************************************************************************
// MUI: state <- MUI
//*****************************************************************************
protected void getMuiInput(CameraState theState1,Object src) {
    IndigoAlphaState theState = (IndigoAlphaState) theState1;
    // Only the user-editable controls are copied; identification and temperature values come from
    // the camera, not from the widgets.
    theState.testPattern = lst_testPattern.getTheVar().get();
    theState.intCap = lst_intCap.getTheVar().get();
    theState.intMode = lst_intMode.getTheVar().get();
    theState.orient = lst_orient.getTheVar().get();
    theState.frameRate = lst_frameRate.getTheVar().get();
    // These casts match the RefDblVar and RefIntVar objects the constructor gave these two inputs.
    theState.integratePeriod = ((RefDbl)ni_integratePeriod.getTheVar()).get();
    theState.detcomVolt = ((RefInt)ni_detcomVolt.getTheVar()).get();
    super.getMuiInput(theState,src);
}
//*****************************************************************************
// MUI: state -> MUI
//*****************************************************************************
protected void setMuiInput(CameraState theState1) {
    IndigoAlphaState theState = (IndigoAlphaState) theState1;
    txt_partnumber.updateVar(theState.partnumber);
    ni_serialnumber.updateVar(theState.serialnumber);
    ni_versionnumber.updateVar(theState.versionnumber);
    ni_options.updateVar(theState.options);
    ni_caseTemp.updateVar(theState.caseTemp);
    ni_fpaTemp.updateVar(theState.fpaTemp);

    lst_testPattern.updateVar(theState.testPattern);
    lst_intCap.updateVar(theState.intCap);
    lst_intMode.updateVar(theState.intMode);
    lst_orient.updateVar(theState.orient);
    lst_frameRate.updateVar(theState.frameRate);
    ni_detcomVolt.updateVar(theState.detcomVolt);
    ni_integratePeriod.updateVar(theState.integratePeriod);
    super.setMuiInput(theState);
}
//*****************************************************************************
protected void setStateConstraints(Object source,CameraState theState) {
    super.setStateConstraints(source,(IndigoAlphaState) theState);
}
//*****************************************************************************
protected void setMuiConstraints(Object source,CameraState theState1) {
    IndigoAlphaState theState = (IndigoAlphaState) theState1;


    // A null source means a full refresh. Otherwise only a change of integration mode or frame rate
    // changes the allowed integration range.
    if ( source == null || source.equals(lst_intMode) || source.equals(lst_frameRate) ) {
        // The info helpers return values 1e3 times the state units. Example: Normal mode at 30 Hz
        // gives 17.925875 and 33455.875325, so the period is limited to 0.017925875..33.455875325.
        double minIntegration = infoMinIntegration(theState)/1e3;
        double maxIntegration = infoMaxIntegration(theState)/1e3;
        ni_integratePeriod.setConstraintsAndFix
            (new MoiConstraintDblTime(minIntegration,maxIntegration,
                                      'i',infoStepsIntegration(theState)));
        // Clamps the stored period into the new range so that a mode or rate switch leaves no
        // out-of-range value; switching to Short at 60 Hz turns a period of 1.0 into 0.007985285.
        theState.integratePeriod = Math.min(maxIntegration,Math.max(minIntegration,
                                                                    theState.integratePeriod));
    }



    super.setMuiConstraints(source,theState);
}
//*****************************************************************************
// Sends the camera reset command without waiting for a reply
//*****************************************************************************
private void xmtReset() {
    // The reset frame targets address 0x0001 and carries no data bytes. The checksum covers bytes
    // 0..6: 73+0+1 = 74, so the last two bytes are 0x00 and 0x4A.
    byte[] cmdReadCcdInfo = new byte[9];
    cmdReadCcdInfo[0] = PROC;
    cmdReadCcdInfo[1] = (byte)0;
    cmdReadCcdInfo[2] = (byte)1; // address
    cmdReadCcdInfo[3] = (byte)0; // flags
    cmdReadCcdInfo[4] = (byte)0;
    cmdReadCcdInfo[5] = (byte)0; // words (msb)
    cmdReadCcdInfo[6] = (byte)0; // (lsb)
    int checksum = 0;
    for ( int ii = 0 ; ii < cmdReadCcdInfo.length - 2 ; ++ii )
        checksum += (cmdReadCcdInfo[ii] & 0xff);
    cmdReadCcdInfo[cmdReadCcdInfo.length - 2] = (byte)((checksum >> 8) & 0xff);
    cmdReadCcdInfo[cmdReadCcdInfo.length - 1] = (byte)((checksum >> 0) & 0xff);

    // No reply is read here, so any answer stays in the receive queue until the next xmt1 or query
    // drains it.
    rs232.xmt(cmdReadCcdInfo);
    logXmt(cmdReadCcdInfo);
}
//*****************************************************************************
protected void camReset(boolean hard)
    throws SerialControlException {
    xmtReset();
    rs232.sleep(100);
    super.camReset(hard);
}
//*****************************************************************************
protected int camUploadState(OutputStream ouS,CameraState newState1,CameraState oldState1)
    throws SerialControlException {
    IndigoAlphaState newState = (IndigoAlphaState) newState1;
    IndigoAlphaState oldState = (IndigoAlphaState) oldState1;

    // A frame-rate change, or a first upload with no previous state, resets the camera. Clearing
    // oldState afterwards forces every following block to resend its registers.
    if ( oldState == null || newState.frameRate != oldState.frameRate ) {
        xmtReset();
        rs232.sleep(100);
        oldState = null; // since reset
        // Register 0x0103 gets 0 for 30 Hz and 1 for any other rate.
        xmt(ouS,0x0103,1,newState.frameRate == 30 ? 0 : 1);
    }
    if ( oldState == null || newState.testPattern != oldState.testPattern )
        xmt(ouS,0x0306,1,newState.testPattern);
    // Only a change of integratePeriod triggers this write; intMode picks the register and
    // formula.
    if ( oldState == null || newState.integratePeriod != oldState.integratePeriod ) {
        switch ( newState.intMode ) {
          // Normal mode: count = 51377.5 minus period*1e3 divided by the per-count time. At 30 Hz
          // the minimum 0.017925875 gives 17.925875/0.65185 = 27.5, so the count is 51350. The
          // maximum gives 51324.5, so the count is 53, which is why infoStepsIntegration returns
          // 51298 = 51350-53+1.
          case 110:
              xmt(ouS,0x0303,2,(int) (51377.5 - newState.integratePeriod*1e3/
                                      (newState.frameRate == 30 ? .65185 : .32593)));
              break;
          // Short mode uses the same form with base 25.5 and a one-byte register; at 30 Hz the
          // minimum 0.000977775 gives count 24 and the maximum 0.015970325 gives count 1.
          case 115:
              xmt(ouS,0x0305,1,(int) (25.5 - newState.integratePeriod*1e3/
                                      (newState.frameRate == 30 ? .65185 : .32593)));
              break;
          // Extended mode: count = period*1e3/33460, truncated and capped at 255. The limits 67280
          // and 8.5782E06 give 2 and 256.37, and the second becomes 255.
          case 101:
              xmt(ouS,0x0304,1,Math.min(255,(int)(newState.integratePeriod*1e3/33460.0)));
              break;
        }
    }
    // Orientation, capacitance and the Short bit share register 0x0101, so a change to any of them
    // rewrites the whole value together with the Extended flag in 0x0300.
    if ( oldState == null || newState.orient != oldState.orient || newState.intMode != oldState.intMode
         || newState.intCap != oldState.intCap ) {
        // Example: capacitance 210, Short mode and Invert&Revert give 0x08 | 0x04 | 3 = 0x0F.
        xmt(ouS,0x0101,2,
            (newState.intCap == 10 ? 0 : 0x08)
            | (newState.intMode != 115 ? 0 : 0x04)
            | newState.orient);
        xmt(ouS,0x0300,1,newState.intMode == 101 ? 1 : 0);
    }
    if ( oldState == null || newState.detcomVolt != oldState.detcomVolt )
        xmt(ouS,0x0106,2,newState.detcomVolt);


    // oldState is passed on as well, and it is null after a frame-rate reset.
    return super.camUploadState(ouS,newState,oldState);
}
//*****************************************************************************
private void xmt(OutputStream ouS,int address,int words,int data)
    throws SerialControlException {
    // Codes of -15 or lower (bad reply -15, no reply -20, stream I/O -22) abort the upload. NACK
    // codes -5, -6 and -10 are only posted, and the next register is still sent.
    try { xmt1(ouS,address,words,data); }
    catch ( SerialControlException err ) {
        if ( err.code <= -15 ) throw err;
        // Milder errors such as NACKs are only logged
        MuiSystem.theErrorLog.post(this,err);
    }
}
//*****************************************************************************
private void xmt1(OutputStream ouS,int address,int words,int data)
    throws SerialControlException {
    // Frame layout: PROC, address high and low, flags, a zero byte, count high and low, then
    // `words` bytes of `data` big-endian and a 16-bit sum of all earlier bytes. Example: address
    // 0x0103 with the one byte 1 sums 73+1+3+1+1 = 79, giving 0x00 0x4F.
    byte[] cmd = new byte[7 + words + 2];
    cmd[0] = PROC;
    cmd[1] = (byte)((address >> 8) & 0xff); // address (msb)
    cmd[2] = (byte)((address >> 0) & 0xff); // address (lsb)
    cmd[3] = 0; // flags
    cmd[4] = 0;
    cmd[5] = (byte)((words >> 8) & 0xff); // words (msb)
    cmd[6] = (byte)((words >> 0) & 0xff); // (lsb)
    // For words = 2 and data 0x1234 this stores 0x12 then 0x34; any bits above the counted bytes
    // are dropped.
    for ( int ii = 0 ; ii < words ; ++ii )
        cmd[7 + ii] = (byte)((data >> (8*(words - ii - 1))) & 0xff);
    int checksum = 0;
    // Bytes are added as unsigned values, and only the low 16 bits of the sum go into the frame.
    for ( int ii = 0 ; ii < cmd.length - 2 ; ++ii )
        checksum += (cmd[ii] & 0xff);
    cmd[cmd.length - 2] = (byte)((checksum >> 8) & 0xff);
    cmd[cmd.length - 1] = (byte)((checksum >> 0) & 0xff);

    // With an output stream the frame is written there instead of to the port, and no reply is
    // awaited.
    if ( ouS != null ) {
        try { ouS.write(cmd); }
        catch ( IOException err ) {
            throw new SerialControlException
                (-22,errorMessage(SerialControlException.mesgIO,err.getMessage()));
        }
    }
    else {
        // Leftover input is drained first so that the first queued element after sending belongs
        // to this command.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        rs232.xmt(cmd);
        logXmt(cmd);

        // wait for response
        long startTime = System.currentTimeMillis();
        // Polls every 50 ms for up to 500 ms, stopping early once 9 bytes are buffered, and calls
        // pan_status.tickle() on each wait.
        while ( startTime + 500 > System.currentTimeMillis() ) {
            rs232.rcvPollAndQueue();
            rs232.rcvMergeElements();

            if ( rs232.rcvHasData() >= 9 ) break;
            rs232.sleep(50);
            if ( pan_status != null ) pan_status.tickle();
        }
        rs232.rcvMergeElements();

        // Any received data counts as a reply here; replies that are too short are rejected below
        // with -15.
        if ( rs232.rcvQueueSize() == 0 )
            throw new SerialControlException
                (-20,
                 errorMessage(SerialControlException.mesgNoResponse,cmd));

        byte[] reply = rs232.rcvQueueElementAt(0);
        logRcv(reply);
        rs232.rcvQueueRemoveElementAt(0);

        // Reply byte 3 carries the status in its top five bits: 0x10 is a range NACK (-5), 0x08 is
        // a framing NACK (-10), and any other nonzero value is a general NACK (-6).
        if ( reply.length < 9 || reply[0] != PROC )
            throw new SerialControlException
                (-15,
                 errorMessage(SerialControlException.mesgBadResponse,cmd,reply));
        else if ( (reply[3] & 0xf8) != 0 ) {
            if ( (reply[3] & 0xf8) == 0x10 )
                throw new SerialControlException
                    (-5,
                     errorMessage(SerialControlException.mesgNackRange,cmd,reply));
            else if ( (reply[3] & 0xf8) == 0x08 )
                throw new SerialControlException
                    (-10,
                     errorMessage(SerialControlException.mesgNackFraming,cmd,reply));
            else
                throw new SerialControlException
                    (-6,
                     errorMessage(SerialControlException.mesgNackError,cmd,reply));
        }
    }
}
//*****************************************************************************
protected void camDownloadID(CameraState theState1)
    throws SerialControlException {
    IndigoAlphaState theState = (IndigoAlphaState) theState1;
    // The fields are cleared first, so if a query throws part way, the state holds zeros instead
    // of earlier identification values.
    theState.partnumber = "";
    theState.serialnumber = 0;
    theState.versionnumber = 0;
    theState.options = 0;
    theState.caseTemp = 0;
    theState.fpaTemp = 0;

    // The raw 16-bit case count c becomes 3e-7*c*c - 0.012*c + 74.1; for c = 0 the result is 74.1.
    theState.caseTemp = query(0x8105,2,0,2);
    theState.caseTemp = 3e-7*theState.caseTemp*theState.caseTemp - .012*theState.caseTemp + 74.1;
    // The FPA temperature is stored as the raw count, without conversion.
    theState.fpaTemp = query(0x8104,2,0,2) & 0xffff;

    // Address 0x8000 with a one-byte index 0..3 returns the part number, serial, version and
    // options. The part number is split into a 16-bit field and two 8-bit fields, so 0x00010203
    // becomes "1.2.3.".
    int msb = (int) (query(0x8000,1,0x00,4) & 0xffffffffL);
    theState.partnumber = Integer.toString((msb >> 16) & 0xffff) + "." +
        Integer.toString((msb >> 8) & 0xff) + "." + Integer.toString((msb >> 0) & 0xff) + ".";
    theState.serialnumber = (int) (query(0x8000,1,0x01,4) & 0xffffffffL);
    theState.versionnumber = (int) (query(0x8000,1,0x02,4) & 0xffffffffL);
    theState.options = (int) (query(0x8000,1,0x03,4) & 0xffffffffL);

    super.camDownloadID(theState);
}
//*****************************************************************************
protected void camDownloadState(CameraState theState1)
    throws SerialControlException {
    IndigoAlphaState theState = (IndigoAlphaState) theState1;
    // Readback addresses are the write addresses with bit 0x8000 set, so 0x0106 is read back at
    // 0x8106.
    theState.detcomVolt = query(0x8106,0,0,2);

    int msb = query(0x8101,0,0,2);
    int imode = query(0x8300,0,0,1);

    // Decodes the same bits camUploadState packs: the low two bits are orientation, 0x08 is
    // capacitance and 0x04 is Short mode. The Extended flag read from 0x8300 takes precedence over
    // the 0x04 bit.
    theState.orient = (msb >> 0) & 0x03;
    theState.intCap = ((msb & 0x08) != 0) ? 210 : 10;
    if ( imode == 1 )
        theState.intMode = 101;
    else
        theState.intMode = ((msb & 0x04) != 0) ? 115 : 110;

    // Inverts the upload formulas using the frameRate already in the state, which this method does
    // not read from the camera. Example: Normal mode at 30 Hz with count 53 gives
    // (51377.5-53)*0.65185/1e3 = 33.455875325.
    switch ( theState.intMode ) {
      case 110:
          theState.integratePeriod = (51377.5 - query(0x8303,0,0,2))*
              (theState.frameRate == 30 ? .65185 : .32593)/1e3;
          break;
      case 115:
          theState.integratePeriod = (25.5 - query(0x8305,0,0,1))*
              (theState.frameRate == 30 ? .65185 : .32593)/1e3;
          break;
      case 101:
          theState.integratePeriod = query(0x8304,0,0,1)*33460.0/1e3;
          break;
    }

    super.camDownloadState(theState);
}
//*****************************************************************************
private int query(int address,int wwords,int words,int rwords)
    throws SerialControlException {
    // Builds the same frame layout as xmt1, with wwords bytes of `words` as argument data; the
    // callers pass 0, 1 or 2 argument bytes.
    byte[] cmd = new byte[7 + wwords + 2];
    cmd[0] = PROC;
    cmd[1] = (byte)((address >> 8) & 0xff); // address (msb)
    cmd[2] = (byte)((address >> 0) & 0xff); // address (lsb)
    cmd[3] = 0x00; // flags
    cmd[4] = 0x00;
    cmd[5] = (byte)((wwords >> 8) & 0xff); // words (msb)
    cmd[6] = (byte)((wwords >> 0) & 0xff); // (lsb)
    for ( int ii = 0 ; ii < wwords ; ++ii )
        cmd[7 + ii] = (byte)((words >> (8*(wwords - ii - 1))) & 0xff);
    int checksum = 0;
    for ( int ii = 0 ; ii < cmd.length - 2 ; ++ii )
        checksum += (cmd[ii] & 0xff);
    cmd[cmd.length - 2] = (byte)((checksum >> 8) & 0xff);
    cmd[cmd.length - 1] = (byte)((checksum >> 0) & 0xff);

    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();

    rs232.xmt(cmd);
    logXmt(cmd);

    // wait for response
    long startTime = System.currentTimeMillis();
    while ( startTime + 500 > System.currentTimeMillis() ) {
        rs232.rcvPollAndQueue();
        rs232.rcvMergeElements();
        // Waits until the whole reply (7 header bytes, rwords data bytes and 2 checksum bytes) is
        // buffered, or until 500 ms pass.
        if ( rs232.rcvHasData() >= 7 + rwords + 2 ) break;
        rs232.sleep(50);
        if ( pan_status != null ) pan_status.tickle();
    }
    rs232.rcvMergeElements();

    if ( rs232.rcvQueueSize() == 0 )
        throw new SerialControlException
            (-20,
             errorMessage(SerialControlException.mesgNoResponse,cmd));

    byte[] reply = rs232.rcvQueueElementAt(0);
    logRcv(reply);
    rs232.rcvQueueRemoveElementAt(0);

    // Every nonzero status becomes a general NACK (-6) here, whereas xmt1 reports range and
    // framing NACKs separately.
    if ( reply.length < 9 || reply[0] != PROC )
        throw new SerialControlException
            (-15,
             errorMessage(SerialControlException.mesgBadResponse,cmd,reply));
    else if ( (reply[3] & 0xf8) != 0 )
        throw new SerialControlException
            (-6,
             errorMessage(SerialControlException.mesgNackError,cmd,reply));
    else if ( reply.length < 7 + rwords + 2 ) {
        throw new SerialControlException
            (-15,
             errorMessage(SerialControlException.mesgBadResponse,cmd,reply));
    }

    // Data bytes from offset 7 are combined big-endian; with rwords of 4, a set top bit gives a
    // negative int.
    int ret = 0;
    for ( int ii = 0 ; ii < rwords ; ++ii )
        ret = (ret << 8) | (reply[7 + ii] & 0xff);
    return ret;
}
//*****************************************************************************
// User action
//*****************************************************************************
public void muiAction(Object source,Object event,Object obj) {
    // Switching cards only refreshes enabling and the exposure flip. Other sources go to the
    // superclass handler, after any input widget's value has been copied into the state.
    if ( source == card )
        setMuiDisable(state);
    else {
        if ( source instanceof MuiInput )
            getMuiInput(source);
        super.muiAction1(source,event);
    }
}
//*****************************************************************************
public void setState(IndigoAlphaState state1) {
    if ( state.equals(state1) ) return;
    state1.copy(state1,state);
    super.setCameraState(state);
}
//*****************************************************************************
public IndigoAlphaState getState() {
    return (IndigoAlphaState) state.clone();
}
//*****************************************************************************
// Helper functions
//*****************************************************************************
public static double infoMinIntegration(IndigoAlphaState theState) {
    // The key is intMode XOR frameRate. The six supported pairs give distinct keys (89, 123, 82,
    // 112, 79, 109), and any other pair returns 0. Normal and Short minimums are 27.5 or 1.5
    // counts times 0.65185 (30 Hz) or 0.32593 (60 Hz); for example, 27.5*0.65185 = 17.925875.
    switch ( theState.intMode ^ theState.frameRate ) {
      case 101 ^ 60:
      case 101 ^ 30: return 67280.0;
      case 110 ^ 60: return 8.963075;
      case 110 ^ 30: return 17.925875;
      case 115 ^ 60: return 0.48889499999999997;
      case 115 ^ 30: return 0.9777750000000001;
    }
    return 0;
}
//*****************************************************************************
public static double infoMaxIntegration(IndigoAlphaState theState) {
    // Maximums follow the same pattern: 51324.5*0.65185 = 33455.875325 for Normal at 30 Hz, and
    // 24.5*0.32593 = 7.985285 for Short at 60 Hz.
    switch ( theState.intMode ^ theState.frameRate ) {
      case 101 ^ 60:
      case 101 ^ 30: return 8.5782E06;
      case 110 ^ 60: return 16727.216495;
      case 110 ^ 30: return 33455.875325;
      case 115 ^ 60: return 7.985285;
      case 115 ^ 30: return 15.970325;
    }
    return 0;
}
//*****************************************************************************
public static int infoStepsIntegration(IndigoAlphaState theState) {
    // Step counts equal the number of register values between the limits. Normal at 60 Hz spans
    // counts 56..51350, giving 51295; Short spans 1..24, giving 24; Extended spans 2..255, giving
    // 254.
    switch ( theState.intMode ^ theState.frameRate ) {
      case 101 ^ 60:
      case 101 ^ 30: return 254;
      case 110 ^ 60: return 51295;
      case 110 ^ 30: return 51298;
      case 115 ^ 60:
      case 115 ^ 30: return 24;
    }
    return 0;
}

}
