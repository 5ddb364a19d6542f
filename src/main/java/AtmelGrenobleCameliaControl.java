/*
 * Builds a Swing control panel for an Atmel Camelia camera on a serial link and converts between
 * its widgets, an AtmelGrenobleCameliaState, and the camera's line-based command protocol. Widget
 * values flow into the state through getMuiInput and back out through setMuiInput. camUploadState
 * sends only the fields that differ from a previous state, and camDownloadState parses the
 * camera's status dump back into one. Every command goes through send, then send1, then query.
 * query clears the receive queue, transmits, and polls until an ">OK", ">1" or ">2" terminator
 * arrives or the timeout expires.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class AtmelGrenobleCameliaControl extends CameraControlRS232 {
  MuiCard card;
  String cameraModel;
  
  MuiTextInput txt_cameraId, txt_customerId;
  MuiListInput lst_timingMode, lst_colorMode, lst_binning,
               lst_antibloom, lst_shutter, lst_shutterDelay, lst_CDSGain;
  /**
   * Four integration inputs: index 0 is used in B & W mode, and indices 1 to 3 are the red, green
   * and blue exposures of 3 Shot RGB mode.
   */
  MuiNumInput ni_gain, ni_integrationPeriod[];
  MuiFlip flp_exp;
  
  /**
   * Set independently by substring tests in the constructor, so one model name can raise more than
   * one flag; they gate the gain input and the G= command.
   */
  boolean isCAM4, isLV8M, isCL8M;
  
  /**
   * Model flags, set from the model name.
   * Gain is only supported on the CAM4M and CL8M models.
   */
  {
    isCAM4 = false;
    isLV8M = false;
    isCL8M = false;
  }

  /**
   * Constructs and lays out
   */
  public AtmelGrenobleCameliaControl(
        MuiInputee inputee,
        AtmelGrenobleCameliaState s,
        SerialControlParms rs232parms,
        String name,
        String cameraModel,
        SerialControl sc,
        int options) {
    super(inputee, s, name, rs232parms, 14527, "", sc);
    this.cameraModel = cameraModel;
    
    // cameraModel must be non-null because indexOf is called on it directly.
    if(cameraModel.indexOf("4M")>=0)
        isCAM4 = true;
    if(cameraModel.indexOf("LV")>=0)
        isLV8M = true;
    if(cameraModel.indexOf("CL")>=0)
        isCL8M = true;
        
    // Setup
    //
    rs232parms.baud = 9600;
    rs232parms.bits = 8;
    rs232parms.parity = 110;
    rs232parms.stopbits = 10;
    rs232parms.flow = 114;
    // The caller's rs232parms object is changed in place before its values are loaded into
    // pck_rs232parm.
    pck_rs232parm.setParms(rs232parms);
    
    
    // Phrases
    //
    MoiFrases f = new MoiFrases(getClass());
    final String ttii = "Identification, as reported by the camera.";
    final String tt_ = "Status, as reported by the camera.";
    final String ttmm = "See the Atmel camera's manual for more information.";
    final String ttpq = "Adjustment of the camera's operating mode.";
    
    // Inputs
    //
    txt_cameraId = new MuiTextInput(this, f, "Camera ID", null, new RefStringVar(s.cameraId), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth,false, 3);
    txt_customerId = new MuiTextInput(this, f, "Customer ID", null, new RefStringVar(s.customerId), new MoiStrTextHex(1, 'a'), MuiStyle.intWidth, false, 3);
    txt_cameraId.setTip(f, ttii+"  "+ttmm);
    txt_customerId.setTip(f, ttii+"  "+ttmm);
    
    // Each item value is the IntX.CC result for its two letters; camUploadState maps these three
    // values to T=0, T=1 and T=2, and camDownloadState maps them back.
    lst_timingMode = new MuiListInput(this, new RefIntVar(s.timingMode), f, "Timing Mode", MuiStyle.intWidth, true, 0);
    lst_timingMode.addItem( f, "Free Run", IntX.CC('f','p') );
    lst_timingMode.addItem( f, "Ext. Trigger" , IntX.CC('x','p') );
    lst_timingMode.addItem( f, "Ext. Controlled", IntX.CC('x','c') );
    lst_timingMode.fixVar();
    lst_timingMode.setTip(f,ttpq+"  "+ttmm);
    
    // Gain is held between 1.0 and 2.0 and is sent as a G= code in steps of 1/16, so the 0.2
    // increment does not land exactly on those steps.
    ni_gain = new MuiNumInput(this, f, "Gain", null, new RefDblVar(s.gain),
          new MoiConstraintDbl(1.0, 2.0, 'i', 16),
          new MoiStrDbl('f', 2, MuiStyle.intWidth),
          new MoiIncDecDbl(0.2), MuiStyle.intWidth, -732889088);
    ni_gain.setTip(f,ttpq+"  "+ttmm);
    
    // The stored value is the gain factor itself (1 or 4); the camera receives H=0 for 1 and H=1
    // for anything else.
    lst_CDSGain = new MuiListInput(this, new RefIntVar(s.CDSGain), f, "CDS Gain", MuiStyle.intWidth, true, 0);
    lst_CDSGain.addItem( f, "1", 1 );
    lst_CDSGain.addItem( f, "4", 4 );
    lst_CDSGain.fixVar();
    lst_CDSGain.setTip(f,ttpq+"  "+ttmm);
    
    lst_colorMode = new MuiListInput(this, new RefIntVar(s.colorMode), f, "Color Mode", MuiStyle.intWidth, true, 0);
    // Character codes stored as ints: 'm' is B & W and 'c' is 3 Shot RGB; setMuiDisable and
    // setMuiConstraints both test these exact characters.
    lst_colorMode.addItem( f, "B & W", 'm' );
    lst_colorMode.addItem( f, "3 Shot RGB", 'c' );
    lst_colorMode.fixVar();
    lst_colorMode.setTip(f,ttpq+"  "+ttmm);
    
    lst_binning = new MuiListInput(this, new RefIntVar(s.binning), f, "Binning", MuiStyle.intWidth, true, 0);
    // Binning values are mapped on upload 0x101 to B=0, 0x202 to B=1 and anything else to B=2.
    lst_binning.addItem(f, "Disabled", 0x101);
    lst_binning.addItem(f, "2 \u00D7 2", 0x202);
    lst_binning.addItem(f, "4 \u00D7 4", 0x404);
    lst_binning.fixVar();
    lst_binning.setTip(f,ttpq+"  "+ttmm);
    
    lst_antibloom = new MuiListInput(this, new RefIntVar(s.antibloom), f, "Anti-Bloom", MuiStyle.intWidth, true, 0);
    lst_antibloom.addItem(f, "Disabled",0);
    lst_antibloom.addItem(f, "On", 1);
    lst_antibloom.fixVar();
    lst_antibloom.setTip(f,ttpq+"  "+ttmm);
    
    lst_shutter = new MuiListInput(this, new RefIntVar(s.shutter), f, "Shutter", MuiStyle.intWidth, true, 0);
    lst_shutter.addItem(f, "Always Open", 'o');
    lst_shutter.addItem(f, "Active", 'a');
    lst_shutter.fixVar();
    lst_shutter.setTip(f,ttpq+"  "+ttmm);
    
    // Values are milliseconds; the upload maps 1, 5, 10 and 15 to D=0 through D=3.
    lst_shutterDelay = new MuiListInput(this, new RefIntVar(s.shutterDelay), f, "Shutter Delay", MuiStyle.intWidth, true, 0);
    lst_shutterDelay.addItem(f, "1 msec",1);
    lst_shutterDelay.addItem(f, "5 msec",5);
    lst_shutterDelay.addItem(f, "10 msec",10);
    lst_shutterDelay.addItem(f, "15 msec",15);
    lst_shutterDelay.fixVar();
    lst_shutterDelay.setTip(f,ttpq+"  "+ttmm);
    
    // Label prefixes are indexed in step with integrationPeriod, so index 0 gets the bare label
    // "Integration" and indices 1 to 3 get the colour names.
    ni_integrationPeriod = new MuiNumInput[4];
    for(int ai=0; ai<4; ai++) {
      String[] B = {"", "Red ","Green ","Blue "};
      ni_integrationPeriod[ai] = new MuiNumInput(this, f, B[ai]+"Integration", null, new RefDblVar(s.integrationPeriod[ai]),
          new MoiConstraintDblTime(1.0, 2000.0, 'i', 2000),
          new MoiStrDblTime('f', 3, MuiStyle.intWidth, 7, 2, 2), new MoiIncDecDbl(1.0),
          MuiStyle.intWidth, -732889088);
      ni_integrationPeriod[ai].setTip(f,ttpq+"  "+ttmm);
    }
    
    btn_reset = new MuiButton(this, f, "Reset Camera", MuiStyle.intWidth);
    btn_reset.setTip(f,ttpq+"  "+ttmm);
    
    // Pulls the inputs' current values back into s before layout, so the state matches what the
    // widgets show.
    getMuiInput(s, null);
    
    
    // Layout
    //
    MuiPanel pckcamport = new MuiPanel(new GridBagLayout());
    // Each row is placed in column 0 with y = -1, which stacks the components vertically in the
    // order they are added.
    AwtX.gridBagAdd(pckcamport, 0, -1, 1,1, GridBagConstraints.EAST, pck_rs232parm );
    AwtX.gridBagAdd(pckcamport, 0, -1, 1,1, GridBagConstraints.EAST, lst_ctrlmode );
    AwtX.gridBagAdd(pckcamport, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
    AwtX.gridBagAdd(pckcamport, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
    
    MuiPanel pexpb = new MuiPanel(new GridBagLayout());
    // pexpb holds only the B & W integration input; pexpc holds the three colour ones, each input
    // followed by its scroll pot stretched horizontally.
    AwtX.gridBagAdd(pexpb, 0, -1, 1,1, 1.0,.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_integrationPeriod[0] );
    AwtX.gridBagAdd(pexpb, 0, -1, 1,1, 1.0,.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_integrationPeriod[0].getScrollPot(), new Insets(0,0,0,0) );
    
    MuiPanel pexpc = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pexpc, 0, -1, 1,1, 1.0,.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_integrationPeriod[1] );
    AwtX.gridBagAdd(pexpc, 0, -1, 1,1, 1.0,.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_integrationPeriod[1].getScrollPot(), new Insets(0,0,0,0) );
    AwtX.gridBagAdd(pexpc, 0, -1, 1,1, 1.0,.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_integrationPeriod[2] );
    AwtX.gridBagAdd(pexpc, 0, -1, 1,1, 1.0,.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_integrationPeriod[2].getScrollPot(), new Insets(0,0,0,0) );
    AwtX.gridBagAdd(pexpc, 0, -1, 1,1, 1.0,.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_integrationPeriod[3] );
    AwtX.gridBagAdd(pexpc, 0, -1, 1,1, 1.0,.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_integrationPeriod[3].getScrollPot(), new Insets(0,0,0,0) );
    
    // The flip names "B" and "C" must match the strings passed to setFlip in setMuiConstraints.
    flp_exp = new MuiFlip();
    flp_exp.addFlip( "B", pexpb );
    flp_exp.addFlip( "C", pexpc );
    
    MuiPanel pexposure = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pexposure, 0, -1, 1,1, GridBagConstraints.EAST, ni_gain );
    AwtX.gridBagAdd(pexposure, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0) );
    AwtX.gridBagAdd(pexposure, 0, -1, 1,1, GridBagConstraints.EAST, flp_exp );
    AwtX.gridBagAdd(pexposure, 0, -1, 1,1, GridBagConstraints.EAST, lst_colorMode );
    
    MuiPanel ptiming = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(ptiming, 0, -1, 1,1, GridBagConstraints.EAST, lst_timingMode );
    AwtX.gridBagAdd(ptiming, 0, -1, 1,1, GridBagConstraints.EAST, lst_shutter );
    AwtX.gridBagAdd(ptiming, 0, -1, 1,1, GridBagConstraints.EAST, lst_shutterDelay );
    AwtX.gridBagAdd(ptiming, 0, -1, 1,1, GridBagConstraints.EAST, lst_CDSGain );
    AwtX.gridBagAdd(ptiming, 0, -1, 1,1, GridBagConstraints.EAST, lst_antibloom );
    AwtX.gridBagAdd(ptiming, 0, -1, 1,1, GridBagConstraints.EAST, lst_binning );
    
    MuiPanel pinfo = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pinfo, 0, -1, 1,1, GridBagConstraints.EAST, txt_cameraId );
    AwtX.gridBagAdd(pinfo, 0, -1, 1,1, GridBagConstraints.EAST, txt_customerId );
    AwtX.gridBagAdd(pinfo, 0, -1, 1,1, GridBagConstraints.EAST, btn_reset, MuiStyle.getScaledVerticalInsets() );
    // The save and load buttons are added only if the superclass created them.
    if( btn_save!=null )
      AwtX.gridBagAdd(pinfo, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save );
    if( btn_load!=null )
      AwtX.gridBagAdd(pinfo, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load );
    
    // Card order matters: harvestCameraSettings skips index 0, the Port card, and showAndTell
    // tests for and switches away from the card named "Port".
    card = new MuiCard(this, 589824);
    card.addCard(f, "Port", "CamPort", pckcamport, "Communication");
    card.addCard(f, "Exp", "CamExp", pexposure, "Exposure & Gain");
    card.addCard(f, "Mode", "CamMode", ptiming, "Timing & Mode");
    card.addCard(f, "Stat", "CamStat", new MuiScrollPanel(pinfo, 0, 3), "Information");
    
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.CENTER, card);
    swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));
    // Callers that pass NOSHOWANDTELL in options must call showAndTell themselves to enable the
    // inputs and open the port.
    if( (options&NOSHOWANDTELL)==0 )
      showAndTell();
  }
  

  /**
   * Enables inputs for the current state, applies the colour-mode flip, and opens the serial
   * channel. If the channel is then usable and the Port card is showing, it moves to the Mode
   * card; any IllegalArgumentException from the card lookup or switch is ignored.
   */
  public void showAndTell()
      { setMuiDisable(state);
        setMuiConstraints(null, state);
        rs232open(true);
        try {
          if( isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port") )
            card.setCard("Mode");
        }
        catch(IllegalArgumentException e) {}
  }


  /** Collects the settings of every card after the first. */
  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params) {
    // Starts at card 1 and increments until getCardComponent throws IllegalArgumentException,
    // which ends the loop, so the Exp, Mode and Stat cards are snapped and the Port card is not.
    try {
      for(int ai=1; true; ai++) {
        snapSettings(rs, params, card.getCardComponent(ai));
      }
    }
    catch(IllegalArgumentException e) {}
  }

  //-----------------------------------------------------------------------------------
  // MUI Interactions
  //

  @Override
  protected void setMuiDisable(CameraState s) {
    AtmelGrenobleCameliaState as = (AtmelGrenobleCameliaState)s;
    boolean open = isChannelOpenOrOffline(), online=isChannelOpen();
    // The ID fields are never made editable; only their second setActive argument changes with the
    // channel state.
    txt_cameraId.setActive(false,open?3:0);
    txt_customerId.setActive(false, open?3:0);
    lst_timingMode.setActive(open, 0);
    lst_CDSGain.setActive(open, 0);
    lst_colorMode.setActive(open, 0);
    lst_binning.setActive(open, 0);
    lst_antibloom.setActive(open, 0);
    lst_shutter.setActive(open, 0);
    lst_shutterDelay.setActive(open, 0);

    // Gain is enabled only for CAM4 and CL8M models, matching the model test in camUploadState.
    ni_gain.setActive(open && (isCAM4 || isCL8M), 0);
    // Integration inputs are disabled under the IntX.CC('x','c') timing mode. Otherwise index 0 is
    // live only in 'm' mode and indices 1 to 3 only in 'c' mode.
    ni_integrationPeriod[0].setActive( open && as.colorMode=='m' && as.timingMode != IntX.CC('x','c') , 0);
    ni_integrationPeriod[1].setActive( open && as.colorMode=='c' && as.timingMode != IntX.CC('x','c'), 0);
    ni_integrationPeriod[2].setActive( open && as.colorMode=='c' && as.timingMode != IntX.CC('x','c'), 0);
    ni_integrationPeriod[3].setActive( open && as.colorMode=='c' && as.timingMode != IntX.CC('x','c'), 0);
    super.setMuiDisable(as);
  }
  @Override
  protected void getMuiInput(CameraState s,Object source) {
    AtmelGrenobleCameliaState as = (AtmelGrenobleCameliaState)s;
    // Reads every list and number input's variable into the state, then lets the superclass
    // collect its own fields.
    as.timingMode = lst_timingMode.getTheVar().get();
    as.CDSGain = lst_CDSGain.getTheVar().get();
    as.colorMode = lst_colorMode.getTheVar().get();
    as.binning = lst_binning.getTheVar().get();
    as.antibloom = lst_antibloom.getTheVar().get();
    as.shutter = lst_shutter.getTheVar().get();
    as.shutterDelay = lst_shutterDelay.getTheVar().get();
    
    as.gain = ((RefDbl)ni_gain.getTheVar()).get();
    for(int ai=0; ai<4; ai++)
      as.integrationPeriod[ai] = ((RefDbl)ni_integrationPeriod[ai].getTheVar()).get();
    super.getMuiInput(as,source);
  }
  @Override
  protected void setMuiInput(CameraState s) {
    AtmelGrenobleCameliaState as = (AtmelGrenobleCameliaState)s;
    // The reverse of getMuiInput. It also pushes the camera and customer IDs, which are
    // display-only, into their text fields.
    txt_cameraId.updateVar(as.cameraId);
    txt_customerId.updateVar(as.customerId);
    lst_timingMode.updateVar(as.timingMode);
    lst_CDSGain.updateVar(as.CDSGain);
    lst_colorMode.updateVar(as.colorMode);
    lst_binning.updateVar(as.binning);
    lst_antibloom.updateVar(as.antibloom);
    lst_shutter.updateVar(as.shutter);
    lst_shutterDelay.updateVar(as.shutterDelay);
    ni_gain.updateVar(as.gain);
    for(int ai=0; ai<4; ai++)
      ni_integrationPeriod[ai].updateVar(as.integrationPeriod[ai]);
    super.setMuiInput(as);
  }
  @Override
  protected void setStateConstraints(Object source,CameraState s) {
    // No camera-specific constraints are applied; the cast only enforces the state type before
    // delegating.
    AtmelGrenobleCameliaState as = (AtmelGrenobleCameliaState)s;
    super.setStateConstraints(source, as);
  }
  @Override
  protected void setMuiConstraints(Object source,CameraState s) {
    AtmelGrenobleCameliaState as = (AtmelGrenobleCameliaState)s;
    // Shows the colour integration panel in 'c' mode and the single B & W one for any other colour
    // value.
    flp_exp.setFlip(as.colorMode=='c'?"C":"B");
    super.setMuiConstraints(source,as);
  }




  //-----------------------------------------------------------------------------------
  // Camera
  //

  // CAMERA-SPECIFIC
  @Override
  protected void camReset(boolean hard) throws SerialControlException {
    // The camera-specific reset command is best effort: a failure is swallowed so the superclass
    // reset always runs.
    try { send(null, "!=4"); }
    catch(SerialControlException e) {}
    super.camReset(hard);
  }


  // CAMERA-SPECIFIC
  @Override
  protected int camUploadState(OutputStream o, CameraState s, CameraState before) throws SerialControlException {
    AtmelGrenobleCameliaState after=(AtmelGrenobleCameliaState)s;
    AtmelGrenobleCameliaState as = (AtmelGrenobleCameliaState)before;
    // E=1 is sent on every upload, even when nothing else has changed.
    send(o,"E=1");
    // A null before means a full upload: every guarded command below is sent. A timing value other
    // than the three known ones sends no T= command.
    if(before==null || after.timingMode!=as.timingMode) {
      if(after.timingMode==IntX.CC('f','p')) send(o,"T=0");
      if(after.timingMode==IntX.CC('x','p')) send(o,"T=1");
      if(after.timingMode==IntX.CC('x','c')) send(o,"T=2");
    }
    // Example: gain 1.5 gives v = round(16 × 0.5) = 8, formatted by IntX.toUpperCaseHex with width
    // 2; camDownloadState reverses this as 1 + 8/16.
    if( (before==null || after.gain!=as.gain) && (isCAM4||isCL8M) )
        { int v = IntX.round( 16*(after.gain-1) );
          send(o,"G="+IntX.toUpperCaseHex(v,2)); }
    if(before==null || after.CDSGain!=as.CDSGain)
        send(o,"H="+(after.CDSGain==1?"0":"1"));
    if(before==null || after.colorMode!=as.colorMode)
      send(o,"C="+(after.colorMode=='c'?"1":"0"));
    // Any binning value other than 0x101 or 0x202 is sent as B=2.
    if(before==null || after.binning!=as.binning)
      send(o,"B="+(after.binning==0x101?"0":after.binning==0x202?"1":"2"));
    if(before==null || after.antibloom!=as.antibloom)
      send(o,"A="+(after.antibloom==1?"1":"0"));
    if(before==null || after.shutter!=as.shutter)
      send(o,"S="+(after.shutter=='a'?"1":"0"));
    // A shutterDelay outside 1, 5, 10 and 15 leaves v at 0, so it is sent as D=0.
    if(before==null || after.shutterDelay!=as.shutterDelay) {
      // Shutter delay TS:
      // TS = 0: 1 ms
      // TS = 1: 5 ms
      // TS = 2: 10 ms
      // TS = 3: 15 ms
      int v=0;
      switch(after.shutterDelay) {
        case 1: v=0; break;
        case 5: v=1; break;
        case 10: v=2; break;
        case 15: v=3; break;
        }
      send(o,"D="+Integer.toString(v)); }
    // All four periods are resent together when any one changes, each rounded to an integer by
    // IntX.round.
    if(before==null ||
          after.integrationPeriod[0]!=as.integrationPeriod[0]
          || after.integrationPeriod[1]!=as.integrationPeriod[1]
          || after.integrationPeriod[2]!=as.integrationPeriod[2]
          || after.integrationPeriod[3]!=as.integrationPeriod[3]) {
        send(o,"I="+Integer.toString(IntX.round(after.integrationPeriod[0])));
        send(o,"J="+Integer.toString(IntX.round(after.integrationPeriod[1])));
        send(o,"K="+Integer.toString(IntX.round(after.integrationPeriod[2])));
        send(o,"L="+Integer.toString(IntX.round(after.integrationPeriod[3])));
    }
    return super.camUploadState(o,after,as);
  }



  // CAMERA-SPECIFIC
  @Override
  protected void camDownloadID(CameraState s) throws SerialControlException {
    AtmelGrenobleCameliaState as = (AtmelGrenobleCameliaState)s;
    // The IDs are cleared first, so a failed query leaves them empty. Both queries share one try,
    // so if the first fails the second is not attempted.
    as.cameraId = "";
    as.customerId = "";
    try {
      String S = query("!=0"); as.cameraId=S;
      String T = query("!=1"); as.customerId=T;
    }
    catch(SerialControlException e) {}
    super.camDownloadID(as);
  }


  // CAMERA-SPECIFIC
  @Override
  protected void camDownloadState(CameraState s) throws SerialControlException {
    AtmelGrenobleCameliaState as = (AtmelGrenobleCameliaState)s;
    // The query strips the last "\r" with the terminator, so it is added back here.
    String S = query("!=3") + "\r";
    // Each pass cuts one CR-terminated line such as "G=08" off the front of S. A value that does
    // not parse raises SerialControlException -15 carrying the unparsed remainder of S.
    try {
      while( S.length()>0 ) {
        int E = S.indexOf("\r");
        if( E<0 ) break;
        String e = S.substring(0,E);
        S = S.substring(E+1,S.length());
        // Lines shorter than three characters cannot hold a letter, a separator and a value, so
        // they are skipped; D is everything after the first two characters.
        if( e.length()<3) continue;
        String D = e.substring(2,e.length());
        switch( e.charAt(0) ) {
          case 'T':   switch( Integer.parseInt(D) ) {
                        case 0: as.timingMode = IntX.CC('f','p'); break;
                        case 1: as.timingMode = IntX.CC('x','p'); break;
                        case 2: as.timingMode = IntX.CC('x','c'); break;
                    } break;
          // The value is hex: "08" gives h = 8 and gain 1.5, and "10" gives h = 16 and gain 2.0.
          case 'G':   int h = Integer.parseInt(D, 16);
                      as.gain = 1+h/16.0;
                      break;
          case 'H':   as.CDSGain = Integer.parseInt(D)==1?4:1; break;
          case 'C':   as.colorMode = Integer.parseInt(D)==1?'c':'m'; break;
          // h = 0 gives 0x101 | 0x100 = 0x101, h = 1 gives 0x202 | 0x200 = 0x202, and h = 2 gives
          // 0x404 | 0x400 = 0x404, matching the binning list values.
          case 'B':   h = Integer.parseInt(D);
                      as.binning = (0x101<<h) | (0x100<<h); break;
          case 'A':   as.antibloom = Integer.parseInt(D); break;
          case 'S':   as.shutter = Integer.parseInt(D)==1?'a':'o'; break;
          // A D value outside 0 to 3 leaves shutterDelay unchanged.
          case 'D':   h = Integer.parseInt(D);
                      switch( h ) {
                        case 0: as.shutterDelay = 1; break;
                        case 1: as.shutterDelay = 5; break;
                        case 2: as.shutterDelay = 10; break;
                        case 3: as.shutterDelay = 15; break;
                        default: break;
                        }
                    break;
          case 'I':   as.integrationPeriod[0] = Integer.parseInt(D); break;
          case 'J':   as.integrationPeriod[1] = Integer.parseInt(D); break;
          case 'K':   as.integrationPeriod[2] = Integer.parseInt(D); break;
          case 'L':   as.integrationPeriod[3] = Integer.parseInt(D); break;
        }
      }
    }
    catch (NumberFormatException e) { throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, S)); }
    super.camDownloadState(as);
  }


  /**
   * Send a command, retrying when talking to the camera directly.
   */
  private void send(OutputStream o, String SXR) throws SerialControlException {
    // Retries apply only when talking to the camera directly (o is null), up to state.retries
    // extra attempts. After that, errors with code -15 or lower are rethrown, while others, such
    // as -14, -9 and -5, are posted to the error log and the method returns normally.
    for(int attempts=state.retries; true; ) {
      try {
        send1(o, SXR);
      }
      catch(SerialControlException e) {
        if( o==null && attempts>0 )
            { attempts--; continue; }
        if( e.code<=-15 )
          throw e;
        else
          MuiSystem.theErrorLog.post(this, e);
      }
      return;
    }
  }
  /**
   * Tries once only.
   */
  private void send1(OutputStream o, String SXR) throws SerialControlException {
    // When writing to a stream, the command and a CR are written with no reply expected. Otherwise
    // query sends it and waits, and the reply text is discarded.
    if( o!=null ) {
      try {
        o.write(StringX.getLowBytes(SXR)); o.write(StringX.getLowBytes("\r"));
      }
      catch(IOException e)
        { throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage())); }
    }
    else {
      query(SXR);
    }
  }

  // CAMERA_SPECIFIC
  private String query(String SXR) throws SerialControlException {
    // Pending input is polled and dropped before transmitting, so the reply read below belongs to
    // this command.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    rs232.xmt(StringX.getLowBytes(SXR+"\r")); logXmt(SXR+"\r");
    long timer = System.currentTimeMillis();
    while( true ) {
      long t = System.currentTimeMillis();
      // Timing out does not throw here; the queue size check below decides whether any data
      // arrived.
      if( timer+state.timeout<=t )
        break;
      rs232.rcvPollAndQueue();
      rs232.rcvMergeElements();
      // The loop ends as soon as the merged receive data contains an OK, range-error or
      // bad-command terminator.
      if( rs232.rcvHasString(">OK\r") || rs232.rcvHasString(">1\r") || rs232.rcvHasString(">2\r")) {
        break;
        }
      // short sleeps at first, longer ones later
      rs232.sleep(t-timer<100?5:25);
      if( pan_status!=null )
          pan_status.tickle();
    }
    // Only the first queue element is used. The whole queue is then cleared so leftovers do not
    // reach the next query.
    if( rs232.rcvQueueSize() == 0 ) throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, SXR));
    byte[] B = rs232.rcvQueueElementAt(0);
    logRcv(B);
    rs232.rcvQueueRemoveAllElements();
    String RB = new String(B);
    // "\r>OK\r" is tested first so a CR before the prompt is also stripped. For example,
    // "T=1\r>OK\r" returns "T=1".
    if( RB.endsWith("\r>OK\r") )
      return RB.substring(0,RB.length()-5);
    else
    if( RB.endsWith(">OK\r") )
      return RB.substring(0,RB.length()-4);
    else
    if( RB.endsWith(">1\r") )
      throw new SerialControlException(-5, errorMessage(SerialControlException.mesgNackRange, SXR));
    else
    if( RB.endsWith(">2\r") )
      throw new SerialControlException(-9, errorMessage(SerialControlException.mesgNackBadCmnd, SXR));
    else
      throw new SerialControlException(-14, errorMessage(SerialControlException.mesgUndefResponse, SXR, RB));
  }




  //-----------------------------------------------------------------------------------
  // MUI Interactions
  //


  // INHERITED
  @Override
  public void muiAction(Object source, Object event, Object obj) {
    // Input widgets first have their value read into the state before the shared action handling
    // runs.
    if(source instanceof MuiInput)
      getMuiInput(source);
    super.muiAction1(source, event);
  }



  public void setState(AtmelGrenobleCameliaState newstate) {
    // An update equal to the current state is skipped entirely, so setCameraState is not called.
    if( state.equals(newstate) )
      return;
    newstate.copy(newstate, state);
    super.setCameraState(state);
  }

  public AtmelGrenobleCameliaState getState() {
    // Returns state.clone() cast to the Camelia state type instead of the state field itself.
    return (AtmelGrenobleCameliaState)state.clone();
  }
}
