/*
 * Builds a Swing control panel for a line of SMD 1M60-family cameras (and the 1M15) and drives the
 * camera over an RS-232 link using one-byte register commands. Widgets write into an SMD1M60State
 * through getMuiInput, and setMuiInput writes the state back into the widgets. setStateConstraints
 * and setMuiConstraints enforce the cross-field rules, and setMuiDisable enables or disables
 * widgets from the current state. camUploadState turns a state into register writes, sending only
 * the groups that changed since the previous state. camDownloadID and camDownloadState read
 * registers back through query1/query and decode them with the same bit layouts. Which widgets,
 * list items and register fields exist depends on the model flags set in the constructor.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("serial")
class SMD1M60Control
  extends CameraControlRS232
{
  /**
   * Tabbed panel holding the Port, Gain, Mode, optional AOI and Info pages; its current card name
   * decides whether the exposure panel is shown.
   */
  MuiCard card;
  /**
   * Flip panel whose false entry is an empty panel and whose true entry is the boxed exposure and
   * rate panel.
   */
  MuiFlip flp_panexp;  
  MuiListInput lst_integratemode;
  MuiListInput lst_videogain;
  MuiListInput lst_binningmode;
  MuiListInput lst_antibloom;
  MuiListInput lst_syncmode;
  MuiListInput lst_shutter;
  MuiListInput lst_framerate;
  /**
   * The AOI widgets and the pixel-offset input are only created for models whose name starts with
   * "1M60", and stay null otherwise; every method null-checks them.
   */
  MuiListInput lst_aoimode;
  MuiNumInput ni_pixeloffset;
  MuiNumInput ni_cameratype;
  MuiNumInput ni_firmware;
  MuiNumInput ni_aoilines;
  MuiNumInput ni_aoifps;
  MuiTextInput txt_aoioption;
  
  boolean is1M60;       // Model name starts with "1M60"
  boolean is1M15;       // Model is "1M15"
  boolean is1M60_10;    // Model is "1M60_10"
  boolean is1M60_20;    // Model is "1M60_20"
  
  public SMD1M60Control(
    MuiInputee inputee, SMD1M60State theState,
    RS232SerialControlParms theRS232Parms,
    String model, String reference, int flags
  )
  {
    super(inputee,theState,reference, theRS232Parms,
      14527,
      "NoMinUpDown,NoMinUpOnly"
    );
    // The flags are independent: "1M60_10" and "1M60_20" set both is1M60 and their own flag,
    // "1M15" sets only is1M15, and any other model sets none.
    if ( model.equals("1M15") )    is1M15 = true;
    if ( model.startsWith("1M60") )    is1M60 = true;
    if ( model.equals("1M60_10") ) is1M60_10 = true;
    if ( model.equals("1M60_20") ) is1M60_20 = true;

    // The serial settings are forced on the shared parms object after the superclass has received
    // it, so any values the caller put there are overwritten.
    theRS232Parms.baud = 9600;
    theRS232Parms.bits = 8;
    theRS232Parms.parity = 'n';
    theRS232Parms.stopbits = 10;
    theRS232Parms.flow = 0;

    MoiFrases frases = new MoiFrases(this.getClass());
    final String tip_cam_info = "Identification, as reported by the camera.";
    final String tip_cam_stat = "Status, as reported by the camera.";
    final String tip_cam_man = "See the Dalsa (SMD) camera's manual for more information.";
    final String tip_cam_cmd = "Adjustment of the camera's operating mode.";
   
    // The 'i' and 'e' characters stored as item values are the same codes that camUploadState and
    // setStateConstraints compare against.
    lst_integratemode = new MuiListInput(this,
      new RefIntVar(theState.integrateMode), frases,
      "Integration Mode", MuiStyle.intWidth,true,0
    );
    lst_integratemode.addItem(frases,"Internal", 'i');
    lst_integratemode.addItem(frases,"External", 'e');
    lst_integratemode.fixVar();
    lst_integratemode.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);
    
    lst_videogain = new MuiListInput(this,
      new RefIntVar(theState.videoGain), frases,
      "Video Gain", MuiStyle.intWidth,true,0
    );
    lst_videogain.addItem(frases,"x1", 1);
    lst_videogain.addItem(frases,"x4", 4);
    lst_videogain.fixVar();
    lst_videogain.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);

    lst_binningmode = new MuiListInput(this,
      new RefIntVar(theState.binningMode), frases,
      "Binning Mode", MuiStyle.intWidth,true,0
    );
    lst_binningmode.addItem(frases,"1 \u00D7 1", 1);
    lst_binningmode.addItem(frases,"2 \u00D7 2", 2);
    lst_binningmode.fixVar();
    lst_binningmode.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);

    lst_antibloom = new MuiListInput(this,
      new RefIntVar(theState.antiBloom), frases,
      "AntiBloom", MuiStyle.intWidth,true,0
    );
    lst_antibloom.addItem(frases,"Enabled", 'e');
    lst_antibloom.addItem(frases,"Disabled", 'd');
    lst_antibloom.fixVar();
    lst_antibloom.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);

    lst_syncmode = new MuiListInput(this,
      new RefIntVar(theState.syncMode), frases,
      "Sync Mode", MuiStyle.intWidth,true,0
    );
    lst_syncmode.addItem(frases,"Internal", 'i');
    lst_syncmode.addItem(frases,"External", 'e');
    lst_syncmode.fixVar();
    lst_syncmode.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);
    
    lst_shutter = new MuiListInput(this,
      new RefIntVar(theState.shutterControl), frases,
      "Shutter Control", MuiStyle.intWidth,true,0
    );
    // Only 1M60 models get shutter items; on other models the list has no items and fixVar is not
    // called.
    if ( is1M60 )
    {
      lst_shutter.addItem(frases,"None", 0);
      lst_shutter.addItem(frases,"1/125", 125);
      lst_shutter.addItem(frases,"1/250", 250);
      lst_shutter.addItem(frases,"1/500", 500);
      lst_shutter.addItem(frases,"1/1000", 1000);
      lst_shutter.fixVar();
    }
    lst_shutter.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);

    // AOI controls are built for every 1M60 model, but setMuiDisable only enables them when the
    // camera reported the AOI option.
    if ( is1M60 )
    {
        lst_aoimode = new MuiListInput(
            this, new RefIntVar(theState.aoiMode), frases,
            "AOI Mode", MuiStyle.intWidth, true, 0
        );
        lst_aoimode.addItem(frases, "Normal",'n');
        lst_aoimode.addItem(frases, "AOI Prog.",'p');
        lst_aoimode.fixVar();
        lst_aoimode.setTip(frases, tip_cam_cmd + "  " + tip_cam_man);

        // The 1..1024 line range is a starting bound; for the 1M60_20, setMuiConstraints replaces
        // it with 1..1024/binning.
        ni_aoilines = new MuiNumInput(this,frases, "AOI Lines", null,
            new RefIntVar(theState.aoiLines),
            new MoiConstraintLong(1, 1024),
            new MoiStrLong(10),
            new MoiIncDecLong(1),
            MuiStyle.intWidth,-1069481984
        );
        ni_aoilines.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);

        ni_aoifps = new MuiNumInput(this,frases, "AOI Frame Rate", null,
            new RefDblVar(theState.aoiFps),
            new MoiConstraintDbl(0, 340),
            new MoiStrDbl('f',2,MuiStyle.intWidth),
            new MoiIncDecDbl(1),
            MuiStyle.intWidth,-1069481984
        );
        ni_aoifps.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);

        txt_aoioption = new MuiTextInput(
            this,frases, "AOI Option",
            new RefStringVar(theState.aoiOption), MuiStyle.intWidth, false,3
        );
        txt_aoioption.setTip(frases,tip_cam_info +"  " +tip_cam_man);
    }

    ni_cameratype = new MuiNumInput(this,frases, "Camera Type", null,
      new RefIntVar(theState.cameraType),
      null, new MoiStrLong(16), null,
      MuiStyle.intWidth,false,3
    );
    ni_firmware = new MuiNumInput(this,frases, "Firmware Rev.", null,
      new RefIntVar(theState.firmwareRev),
      null, new MoiStrLong(16), null,
      MuiStyle.intWidth,false,3
    );
    ni_cameratype.setTip(frases,tip_cam_info +"  " +tip_cam_man);
    ni_firmware.setTip(frases,tip_cam_info +"  " +tip_cam_man);

    // Frame-rate item values are tenths of a frame per second, so 75 means 7.5 fps and 1100 means
    // 110 fps.
    lst_framerate = new MuiListInput(this,
      new RefIntVar(theState.frameRate), frases,
      "Frame Rate", MuiStyle.intWidth,true,0
    );
    // The 1M60_10 tops out at 60 fps, while the 1M60_20 adds 110 fps. Other models get an empty
    // rate list.
    if ( is1M60_10 )
    {
      lst_framerate.addItem(frases,"7.5 fps", 75);
      lst_framerate.addItem(frases,"15 fps", 150);
      lst_framerate.addItem(frases,"30 fps", 300);
      lst_framerate.addItem(frases,"60 fps", 600);
      lst_framerate.fixVar();
    }
    if ( is1M60_20 )
    {
      lst_framerate.addItem(frases,"7.5 fps", 75);
      lst_framerate.addItem(frases,"15 fps", 150);
      lst_framerate.addItem(frases,"30 fps", 300);
      lst_framerate.addItem(frases,"60 fps", 600);
      lst_framerate.addItem(frases,"110 fps", 1100);
      lst_framerate.fixVar();
    }
    lst_framerate.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);

    if ( is1M60 )
    {
      // Pixel offset is limited to -1280..1279 in steps of 5; camUploadState scales it by -8/5
      // into a 12-bit register value.
      ni_pixeloffset = new MuiNumInput(this,
        frases, "Pixel Offset", null,
        new RefIntVar(theState.pixelOffset),
        new MoiConstraintLong(-1280,1279),
        new MoiStrLong(10),
        new MoiIncDecLong(5),
        MuiStyle.intWidth,-1069481984
      );
      ni_pixeloffset.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);
    }

    btn_reset = new MuiButton(this,frases,
      "Reset Camera", MuiStyle.intWidth,72
    );
    btn_reset.setTip(frases,tip_cam_cmd +"  " +tip_cam_man);

    // Reads the freshly built widgets' initial values into the state before layout, so the state
    // matches what the widgets show.
    getMuiInput(theState,null);

    MuiPanel pan_cntl = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_cntl,0,-1,1,1,GridBagConstraints.EAST,this.pck_rs232parm);
    AwtX.gridBagAdd(pan_cntl,0,-1,1,1,GridBagConstraints.EAST,this.lst_ctrlmode);
    AwtX.gridBagAdd(pan_cntl,0,-1,1,1,GridBagConstraints.EAST,this.lst_logging,MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_cntl,0,-1,1,1,GridBagConstraints.EAST,this.btn_exportCommands,MuiStyle.getScaledVerticalInsets(25));

    MuiPanel pan_exprt = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_exprt,0,-1,1,1,GridBagConstraints.EAST,this.lst_shutter);
    AwtX.gridBagAdd(pan_exprt,0,-1,1,1,GridBagConstraints.EAST,this.lst_framerate);

    MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,this.lst_videogain);
    if ( ni_pixeloffset != null )
        AwtX.gridBagAdd(pan_gain,0,-1,1,1,GridBagConstraints.EAST,this.ni_pixeloffset);

    MuiPanel pan_mode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_mode,0,-1,1,1,GridBagConstraints.EAST,this.lst_integratemode);
    AwtX.gridBagAdd(pan_mode,0,-1,1,1,GridBagConstraints.EAST,this.lst_binningmode);
    AwtX.gridBagAdd(pan_mode,0,-1,1,1,GridBagConstraints.EAST,this.lst_syncmode);
    AwtX.gridBagAdd(pan_mode,0,-1,1,1,GridBagConstraints.EAST,this.lst_antibloom);
    AwtX.gridBagAdd(pan_mode,0,-1,1,1,GridBagConstraints.EAST,this.btn_reset,MuiStyle.getScaledVerticalInsets(50));

    MuiPanel pan_inf = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(pan_inf,0,-1,1,1,GridBagConstraints.EAST,this.ni_cameratype);
    AwtX.gridBagAdd(pan_inf,0,-1,1,1,GridBagConstraints.EAST,this.ni_firmware);
    if ( txt_aoioption != null ) AwtX.gridBagAdd(pan_inf,0,-1,1,1,
            GridBagConstraints.EAST,txt_aoioption);
    if ( this.btn_save != null )
      AwtX.gridBagAdd(pan_inf,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,this.btn_save);
    if ( this.btn_load != null )
      AwtX.gridBagAdd(pan_inf,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,this.btn_load);

    MuiPanel pan_aoi = new MuiPanel(new GridBagLayout());
    if ( is1M60 )
    {
        AwtX.gridBagAdd(pan_aoi,0,-1,1,1,GridBagConstraints.EAST,lst_aoimode);
        AwtX.gridBagAdd(pan_aoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoilines);
        AwtX.gridBagAdd(pan_aoi,0,-1,1,1,GridBagConstraints.EAST,ni_aoifps);
    }

    // Card order matters to harvestCameraSettings, which walks card components by index starting
    // at 1.
    card = new MuiCard(this,589824);
    card.addCard(frases,"Port", "CamPort", pan_cntl, "Communication");
    card.addCard(frases,"Gain", "CamGain", pan_gain, "Gain");
    card.addCard(frases,"Mode", "CamMode", pan_mode, "Timing & Mode");
    if ( is1M60 ) card.addCard(frases,"AOI", "CamAOI", pan_aoi, "Area of Interest");
    card.addCard(frases,"Info", "CamInfo", pan_inf, "Information");

    flp_panexp = new MuiFlip();
    flp_panexp.addFlip(false, new MuiPanel());
    flp_panexp.addFlip(true, new MuiBox1(
      frases,"Exposure & Rate",pan_exprt,3407872,0.5
    ));

    this.swingSetLayout(new BorderLayout());
    this.swingAdd("North", card);
    this.swingAdd("Center", flp_panexp);
    this.swingAdd("South", new MuiBox1(pan_status,3407872));

    // Opening the port and applying constraints is skipped when the caller passes NOSHOWANDTELL in
    // flags.
    if ( (flags & NOSHOWANDTELL) == 0 ) showAndTell();
  }

  public void showAndTell()
  {
    // Constraints and enable states are applied before the port is opened. After opening, a live
    // or offline channel moves the view off the Port card to Gain and shows the exposure panel.
    // The card lookup can throw IllegalArgumentException, which is ignored.
    setMuiConstraints(null,state);
    setMuiDisable(state);
    rs232open(true);
    try
    { if ( isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port") )
      { card.setCard("Gain"); flp_panexp.setFlip(true); } }
    catch ( IllegalArgumentException iae ) {}
  }

  @Override
  protected void harvestCameraSettings(RefString rs, Object[] params)
  {
    // Snapshots the exposure flip panel first, then each card component from index 1 upward. The
    // endless loop ends only when getCardComponent throws IllegalArgumentException past the last
    // card.
    snapSettings(rs,params,flp_panexp);
    int i = 1;
    try
    {
      for ( ;; )
        snapSettings(rs,params,card.getCardComponent(i++));
    }
    catch ( IllegalArgumentException iae ) {}
  }

  @Override
  protected void setMuiConstraints(Object source, CameraState theState)
  {
    SMD1M60State theSMD1M60State = (SMD1M60State)theState;
    // Runs for the 1M60_20 on a full pass (null source) or when binning or AOI lines changed. The
    // line limit is 1024/binning, so binning 2 gives 512. The stored line count is clamped to
    // 1..limit, and the frame-rate limit is then recomputed from the clamped lines. Example: 1024
    // lines at 1×1 gives a 59 fps maximum, and 512 lines at 2×2 gives 110.
    if ( is1M60_20
        && ( source == null || source.equals(lst_binningmode) || source.equals(ni_aoilines) ) )
    {
        ni_aoilines.setConstraintsAndFix(
            new MoiConstraintLong(1,1024/theSMD1M60State.binningMode)
        );
        theSMD1M60State.aoiLines = Math.min(1024/theSMD1M60State.binningMode,
                Math.max(1, theSMD1M60State.aoiLines) );

        double fpsmax = fpsFor1M6020AOI( theSMD1M60State.aoiLines,
            theSMD1M60State.binningMode );
        ni_aoifps.setConstraintsAndFix(
            new MoiConstraintDbl(1, fpsmax )
        );
        // The frame rate is clamped into 1..fpsmax in the state as well as in the widget, so a
        // previously valid rate above the new limit is lowered.
        theSMD1M60State.aoiFps = Math.min( fpsmax, Math.max(1, theSMD1M60State.aoiFps) );
    }
    super.setMuiConstraints(source, theSMD1M60State);
  }

  @Override
  protected void setStateConstraints(Object source, CameraState theState)
  {
    SMD1M60State theSMD1M60State = (SMD1M60State)theState;
    if ( is1M60_10 )
    {
      // 600 fps on the 1M60_10 (and 1100 fps on the 1M60_20) is only allowed with 2x2 binning.
      // Picking that rate forces binning to 2. Picking 1x1 at that rate drops the rate one step.
      // When source is null, the rate rule runs first, so the rate wins and binning becomes 2.
      if ( (source == null || source.equals(lst_framerate) )
           && theSMD1M60State.frameRate == 600 )
        theSMD1M60State.binningMode = 2;
      if ( (source == null || source.equals(lst_binningmode) )
           && theSMD1M60State.binningMode == 1 && theSMD1M60State.frameRate == 600 )
        theSMD1M60State.frameRate = 300;
    }
    // Same pairing for the 1M60_20 at 1100, except that a binning change to 1×1 drops the rate to
    // 600.
    if (is1M60_20) 
    { 
      if ( (source == null || source.equals(lst_framerate) )
          && theSMD1M60State.frameRate == 1100 )
        theSMD1M60State.binningMode = 2;
        if ( (source == null || source.equals(lst_binningmode) )
          && theSMD1M60State.binningMode == 1 && theSMD1M60State.frameRate == 1100 )
          theSMD1M60State.frameRate = 600;
    }

    // Internal sync forces internal integration, and external integration forces external sync.
    // When source is null the sync rule runs first. So sync 'i' with integrate 'e' ends up fully
    // internal.
    if ( (source == null || source.equals(lst_syncmode) )
      && (theSMD1M60State.syncMode == 'i') )
      theSMD1M60State.integrateMode = 'i';
    if ( (source == null || source.equals(lst_integratemode) )
      && (theSMD1M60State.integrateMode == 'e') )
      theSMD1M60State.syncMode = 'e';
    // The model-specific rules run before the superclass rules, so the superclass sees the already
    // adjusted state.
    super.setStateConstraints(source,theSMD1M60State);
  }

  @Override
  protected void setMuiDisable(CameraState theState)
  {
    SMD1M60State theSMD1M60State = (SMD1M60State)theState;
    // up is true when the channel is open or running offline; every writable control is enabled
    // only while up holds.
    boolean up = isChannelOpenOrOffline();
    isChannelOpen();
    lst_integratemode.setActive(up,0);
    lst_videogain.setActive(up,0);
    lst_binningmode.setActive(up,0);
    lst_antibloom.setActive(up,0);
    lst_syncmode.setActive(up,0);

    // Shutter choice applies only to internal integration, so it is greyed out when integration is
    // external.
    lst_shutter.setActive( up && theSMD1M60State.integrateMode == 'i', 0 );
    // The fixed rate list is disabled only when the camera has the AOI option and AOI mode is
    // programmed ('p'), because then the rate comes from the AOI fps input.
    lst_framerate.setActive(
            up && ( !theSMD1M60State.is1M60_20AOI ||
                  theSMD1M60State.aoiMode == 'n' ), 0
    );
    if ( ni_pixeloffset != null ) ni_pixeloffset.setActive(up,0);
    // Identification fields are never editable; the second argument changes with up.
    ni_cameratype.setActive(false,up ? 3 : 0);
    ni_firmware.setActive(false,up ? 3 : 0);
    if ( lst_aoimode != null )
        lst_aoimode.setActive(up && theSMD1M60State.is1M60_20AOI,0);
    if ( ni_aoilines != null )
        ni_aoilines.setActive(up && theSMD1M60State.is1M60_20AOI
                && theSMD1M60State.aoiMode == 'p',0);
    if ( ni_aoifps != null )
        ni_aoifps.setActive( up && theSMD1M60State.is1M60_20AOI
             && theSMD1M60State.aoiMode == 'p' ,0);
    if ( txt_aoioption != null ) txt_aoioption.setActive(false,up ? 3 : 0);
    // Shows the exposure panel on every card except Port. The exception from an unknown card name
    // is ignored.
    try { flp_panexp.setFlip( !card.getCurrentCardName().equals("Port") ); }
    catch ( IllegalArgumentException iae ) {}
    super.setMuiDisable(theSMD1M60State);
  }

  @Override
  protected void getMuiInput(CameraState theState, Object source)
  {
    SMD1M60State theSMD1M60State = (SMD1M60State)theState;
    // List values are read back from each widget's bound variable; numeric inputs need a cast to
    // RefInt or RefDbl to reach get().
    theSMD1M60State.integrateMode = lst_integratemode.getTheVar().get();
    theSMD1M60State.videoGain = lst_videogain.getTheVar().get();
    theSMD1M60State.binningMode = lst_binningmode.getTheVar().get();
    theSMD1M60State.antiBloom = lst_antibloom.getTheVar().get();
    theSMD1M60State.syncMode = lst_syncmode.getTheVar().get();
    theSMD1M60State.shutterControl = lst_shutter.getTheVar().get();
    theSMD1M60State.frameRate = lst_framerate.getTheVar().get();
    if ( ni_pixeloffset != null )
        theSMD1M60State.pixelOffset = ((RefInt)ni_pixeloffset.getTheVar()).get();
    if ( lst_aoimode != null )
        theSMD1M60State.aoiMode = lst_aoimode.getTheVar().get();
    if ( ni_aoilines != null )
        theSMD1M60State.aoiLines = ((RefInt)ni_aoilines.getTheVar()).get();
    if ( ni_aoifps != null )
        theSMD1M60State.aoiFps = ((RefDbl)ni_aoifps.getTheVar()).get();

    super.getMuiInput(theState,source);
  }

  @Override
  protected void setMuiInput(CameraState theState)
  {
    SMD1M60State theSMD1M60State = (SMD1M60State)theState;
    // Mirror of getMuiInput: pushes every state field, including the read-only identification
    // fields, into the widgets.
    lst_integratemode.updateVar(theSMD1M60State.integrateMode);
    lst_videogain.updateVar(theSMD1M60State.videoGain);
    lst_binningmode.updateVar(theSMD1M60State.binningMode);
    lst_antibloom.updateVar(theSMD1M60State.antiBloom);
    lst_syncmode.updateVar(theSMD1M60State.syncMode);
    lst_shutter.updateVar(theSMD1M60State.shutterControl);
    lst_framerate.updateVar(theSMD1M60State.frameRate);
    if ( ni_pixeloffset != null ) ni_pixeloffset.updateVar(theSMD1M60State.pixelOffset);
    ni_cameratype.updateVar(theSMD1M60State.cameraType);
    ni_firmware.updateVar(theSMD1M60State.firmwareRev);
    if ( lst_aoimode != null ) lst_aoimode.updateVar(theSMD1M60State.aoiMode);
    if ( ni_aoilines != null ) ni_aoilines.updateVar(theSMD1M60State.aoiLines);
    if ( ni_aoifps != null ) ni_aoifps.updateVar(theSMD1M60State.aoiFps);
    if ( txt_aoioption!= null ) txt_aoioption.updateVar((theSMD1M60State.aoiOption));
    super.setMuiInput(theSMD1M60State);
  }

  @Override
  protected void camReset(boolean hard)
    throws SerialControlException
  {
    // Sends the single-byte reset command directly on the serial line and pauses before the
    // superclass reset runs.
    byte[] c=new byte[1]; c[0] =(byte)0x80; rs232.xmt(c);
    logXmt(c);
    rs232.sleep(50);
    super.camReset(hard);
  }

  @Override
  protected int camUploadState(
    OutputStream out,
    CameraState aState, CameraState wasState
  )
    throws SerialControlException
  {
    // Commands are grouped by register. wasState being null means nothing was sent before, so
    // every group is sent. Otherwise a group is sent only when one of its fields differs.
    SMD1M60State theSMD1M60State = (SMD1M60State)aState;
    SMD1M60State wasSMD1M60State = (SMD1M60State)wasState;

    // Register 0x81 carries the AOI mode in bit 0x40; it is only written for cameras that reported
    // the AOI option.
    if (   theSMD1M60State.is1M60_20AOI
      && ( wasSMD1M60State == null
           || theSMD1M60State.aoiMode != wasSMD1M60State.aoiMode ) )
    {
      byte[] c=new byte[2]; c[1]=(byte)0x00;
      c[0] = (byte)0x81;
      c[1] |= (byte) ( theSMD1M60State.aoiMode == 'p' ? 0x40 : 0x00 );
      send(out, c);
    }
    if (   wasSMD1M60State == null
        || theSMD1M60State.shutterControl != wasSMD1M60State.shutterControl
        || theSMD1M60State.syncMode != wasSMD1M60State.syncMode
        || theSMD1M60State.binningMode != wasSMD1M60State.binningMode
        || theSMD1M60State.antiBloom != wasSMD1M60State.antiBloom
        || theSMD1M60State.videoGain != wasSMD1M60State.videoGain
        || theSMD1M60State.integrateMode != wasSMD1M60State.integrateMode )
    {
      // Register 0x82 packs the mode bits in the same positions camDownloadState decodes from
      // register 0xc2. Example: external integration, gain x4 and 2×2 binning give 0x80|0x40|0x10
      // = 0xD0.
      byte[] c=new byte[2]; c[1]=(byte)0x00;
      c[0] = (byte)0x82;
      c[1] |= (byte)(theSMD1M60State.integrateMode == 'e' ? 0x80:0);
      c[1] |= (byte)(theSMD1M60State.videoGain == 4 ? 0x40:0);
      c[1] |= (byte)(theSMD1M60State.antiBloom == 'd' ? 0x20:0);
      c[1] |= (byte)(theSMD1M60State.binningMode == 2 ? 0x10:0);
      c[1] |= (byte)(theSMD1M60State.syncMode == 'e' ? 0x08:0);
      // Shutter speeds map to 0x04..0x07 in the low three bits; "None" and any unlisted value
      // leave them 0.
      if (is1M60)
        switch ( theSMD1M60State.shutterControl )
        {
          case 125:
            c[1] |= 0x04;
            break;
          case 250:
            c[1] |= 0x05;
            break;
          case 500:
            c[1] |= 0x06;
            break;
          case 1000:
            c[1] |= 0x07;
            break;
          default:
            c[1] |= 0x00;
            break;
        }
      send(out, c);
    }
    // && binds tighter than ||, so the AOI clause is one term. wasSMD1M60State is only
    // dereferenced there once the null test has already failed.
    if (   wasSMD1M60State == null
           || theSMD1M60State.pixelOffset != wasSMD1M60State.pixelOffset
           || theSMD1M60State.frameRate != wasSMD1M60State.frameRate
           || theSMD1M60State.is1M60_20AOI
             && theSMD1M60State.aoiMode != wasSMD1M60State.aoiMode )
    {
      byte[] d=new byte[2];
      byte[] e=new byte[2];
      d[0]=(byte)0x88; // Low bits of offset compensation & framerate
      e[0]=(byte)0x84; // High bits of offset compensation
      if (is1M60)
      {
        // The offset is scaled by -8/5 and capped at 2047, then split: low 4 bits into register
        // 0x88 and the rest into 0x84. Example: pixelOffset 100 gives -160 (0xF60 in 12 bits), so
        // 0x88 gets nibble 0 and 0x84 gets 0xF6. Decoding in camDownloadState gives 100 again. At
        // -1280 the product is 2048, which the cap lowers to 2047.
        int offset = Math.min(2047, -(theSMD1M60State.pixelOffset*8)/5);
        d[1] |= (offset & 0xf);
        e[1] |= (offset >>4);
      }
      // The frame-rate code sits in bits 4..6 of the 0x88 byte, beside the offset nibble; unlisted
      // rates leave code 0.
      if (is1M60_10)
        switch (theSMD1M60State. frameRate)
        {
          case 75 :     d[1]|=(byte)(0x30); break;
          case 150:     d[1]|=(byte)(0x20); break;
          case 300:     d[1]|=(byte)(0x00); break;
          case 600:     d[1]|=(byte)(0x40); break;
          default : break;
        }
      if (is1M60_20)
      {
        // In programmed AOI mode the 1M60_20 gets rate code 5, and the actual rate comes from the
        // 0x8d..0x8f registers written below.
        if ( theSMD1M60State.is1M60_20AOI
             && theSMD1M60State.aoiMode == 'p' )
        {
            d[1] |= (byte)0x50;
        }
        else
          switch (theSMD1M60State.frameRate)
          {
            case 75 :      d[1]|=(byte)(0x30); break;
            case 150:      d[1]|=(byte)(0x20); break;
            case 300:      d[1]|=(byte)(0x10); break;
            case 600:      d[1]|=(byte)(0x00); break;
            case 1100:     d[1]|=(byte)(0x40); break;
            default : break;
          }
      }
      send(out, d);
      send(out, e);
    }
    // AOI geometry and rate are rewritten when lines, binning or fps change, because the window
    // height and rate code depend on all three.
    if ( theSMD1M60State.is1M60_20AOI
         && ( wasSMD1M60State == null
              || theSMD1M60State.aoiLines != wasSMD1M60State.aoiLines
              || theSMD1M60State.binningMode != wasSMD1M60State.binningMode
              || theSMD1M60State.aoiFps != wasSMD1M60State.aoiFps ) )
    {
        byte[] d2=new byte[2];
        byte[] d1=new byte[2];
        byte[] e2=new byte[2];
        byte[] e1=new byte[2];
        byte[] e0=new byte[2];

        d1[0]=(byte)0x8c; // Low bits of window height
        d2[0]=(byte)0x8b; // High bits of window height

        e2[0]=(byte)0x8f; // Low bits of frame rate code
        e1[0]=(byte)0x8e; // Middle bits of frame rate code
        e0[0]=(byte)0x8d; // High bits of frame rate code
        int gap;
        // Window height is the line count plus a gap of 10 at 1×1 or 5 at 2×2, doubled when
        // binned. Example: 500 lines at 2×2 gives 505, doubled to 1010 (0x3F2), so 0x8c gets 0xF2
        // and 0x8b gets 0x03.
        if ( theSMD1M60State.binningMode == 1 )
            gap = 10;
        else
            gap = 5;

        int windowHeight = theSMD1M60State.aoiLines + gap;
        if ( theSMD1M60State.binningMode == 1 )
        {
                d1[1] = (byte)(windowHeight); // Low bits of window height
                d2[1] = (byte)(windowHeight >> 8);
        } 
        else
        {
            d1[1] = (byte)(2*windowHeight); // Low bits of window height
            d2[1] = (byte)((2*windowHeight) >> 8);
        }
        // The 24-bit rate code is split low, middle and high into 0x8f, 0x8e and 0x8d. Example:
        // 1024 lines, 1×1, 59 fps gives 20642 (0x50A2), so the bytes are 0xA2, 0x50 and 0x00.
        int adf = fpsCodeFor1M6020AOI(
                theSMD1M60State.aoiLines,
                theSMD1M60State.binningMode, theSMD1M60State.aoiFps
        );
        e2[1] = (byte)(0xff & adf);
        e1[1] = (byte)(adf >> 8);
        e0[1] = (byte)(0xff & (adf >> 16));
        send(out,d1);
        send(out,d2);
        send(out,e2);
        send(out,e1);
        send(out,e0);
    }

    // The superclass upload runs after all model-specific registers have been sent.
    return super.camUploadState(out, theSMD1M60State, wasSMD1M60State);
  }

  /**
   * With a stream, the bytes are written there (as when exporting commands) and an IOException
   * becomes a SerialControlException with code -22. With no stream, they are transmitted on the
   * serial line and logged.
   */
  private void send(OutputStream out, byte[] c) throws SerialControlException {
    if ( out != null )
      try { out.write(c); }
      catch ( IOException ioe )
      {
        throw new SerialControlException(-22,
          errorMessage(SerialControlException.mesgIO,ioe.getMessage())
        );
      }
    else { rs232.xmt(c); logXmt(c); }
  }

  @Override
  protected void camDownloadID(CameraState theState)
    throws SerialControlException
  {
    SMD1M60State theSMD1M60State = (SMD1M60State)theState;
    // Fields are cleared first, so a failed query that query1 turns into 0 leaves a well-defined
    // state. A zero camera type then marks the camera as having no AOI option.
    theSMD1M60State.cameraType          = 0;
    theSMD1M60State.firmwareRev         = 0;
    theSMD1M60State.is1M60_20AOI = false;
    theSMD1M60State.aoiOption="";

    //--------------
    //  Get version numbers
    //--------------
    theSMD1M60State.cameraType  = query1(0xc3);
    // Only the low nibble of register 0xc5 is kept as the firmware revision.
    theSMD1M60State.firmwareRev = query1(0xc5)&0x0f;

    // Camera type 0x20 is the only value that turns on the AOI option; is1M60_20AOI then gates all
    // AOI uploads, downloads and widget enabling.
    if ( theSMD1M60State.cameraType == 0x20 ) {
        theSMD1M60State.is1M60_20AOI = true;
        theSMD1M60State.aoiOption="Yes";
    } else
        theSMD1M60State.aoiOption="No";
    super.camDownloadID(theSMD1M60State);
  }

  @Override
  protected void camDownloadState(CameraState theState)
    throws SerialControlException
  {
    SMD1M60State theSMD1M60State = (SMD1M60State)theState;
    // Register 0xc2 holds the mode bits, 0xc4 the high eight offset bits, and 0xc8 both the low
    // offset nibble and the rate code in bits 4..6.
    int sr = query1(0xc2);
    int ir = query1(0xc4);
    int pr = query1(0xc8);
    theSMD1M60State.syncMode               = ( sr & 0x08 ) != 0 ? 'e' : 'i';
    theSMD1M60State.binningMode            = ( sr & 0x10 ) != 0 ? 2 : 1;
    theSMD1M60State.antiBloom              = ( sr & 0x20 ) != 0 ? 'd' : 'e';
    theSMD1M60State.videoGain              = ( sr & 0x40 ) != 0 ? 4 : 1;
    theSMD1M60State.integrateMode          = ( sr & 0x80 ) != 0 ? 'e' : 'i';
    if (is1M60)
        switch ( sr & 0x07 )
        {
          case 0x04:
            theSMD1M60State.shutterControl = 125;
            break;
          case 0x05:
            theSMD1M60State.shutterControl = 250;
            break;
          case 0x06:
            theSMD1M60State.shutterControl = 500;
            break;
          case 0x07:
            theSMD1M60State.shutterControl = 1000;
            break;
          case 0x00:
          default :
            theSMD1M60State.shutterControl = 0;
            break;
        }
    // Rate codes are decoded per model; any code not listed, including 0, reads as 300 on the
    // 1M60_10 and as 600 on the 1M60_20.
    if (is1M60_10) switch ((pr>>4)&0x7)
    {
      case 0x02:   theSMD1M60State.frameRate  = 150;    break;
      case 0x03:   theSMD1M60State.frameRate  = 75;     break;
      case 0x04:   theSMD1M60State.frameRate  = 600;    break;
      case 0x00:
      default:     theSMD1M60State.frameRate  = 300;    break;
    }
    if (is1M60_20) switch ((pr>>4)&0x7)
    {
      case 0x01:   theSMD1M60State.frameRate  = 300;    break;
      case 0x02:   theSMD1M60State.frameRate  = 150;    break;
      case 0x03:   theSMD1M60State.frameRate  = 75;     break;
      case 0x04:   theSMD1M60State.frameRate  = 1100;   break;
      case 0x00:
      default:     theSMD1M60State.frameRate  = 600;    break;
    }
    if (is1M60)
    {
        // Rebuilds the 12-bit offset, sign-extends it when bit 0x800 is set, and applies the
        // inverse -5/8 scaling used in camUploadState.
        int offset = ((0xff&ir)<<4) | (pr&0x0f);
        if ((offset&0x800)!=0) offset |= 0xfffff000;
        theSMD1M60State.pixelOffset = -(offset*5)/8;
    }
    
    if ( theSMD1M60State.is1M60_20AOI )
    {
        int aoimsr = query1(0xc1);
        int aoioph = query1(0xcc);
        int aoiopl = query1(0xcb);

        // Window height comes back as three high bits from 0xcb and the low byte from 0xcc, and
        // the upload formula is undone. Example: 1010 at 2×2 gives 1010/2 - 5 = 500 lines.
        theSMD1M60State.aoiMode = ( aoimsr & 0x40 ) != 0 ? 'p' : 'n';
        if ( theSMD1M60State.binningMode == 1 ) {
            theSMD1M60State.aoiLines = ( (aoiopl&0x07) << 8 | (0xff & aoioph) ) - 10;
        } else {
            theSMD1M60State.aoiLines = ( (aoiopl&0x07) << 8 | (0xff & aoioph) ) / 2 - 5;
        }

    }
    super.camDownloadState(theState);
  }

  //-------------------------------------------------------------------
  //  query1 -- query a single byte register of the 1m60, handle errors
  //-------------------------------------------------------------------
  private int query1(int which)
    throws SerialControlException
  {
    // Error codes above -15 are posted to the error log and replaced by 0 so the caller continues.
    // Codes of -15 and below, including the -20 no-response timeout from query, are rethrown.
    try { return query(which); }
    catch ( SerialControlException sce )
    {
      if ( sce.code > -15 )
        { MuiSystem.theErrorLog.post(this,sce); return 0; }
      throw sce;
    }
  }

  private int query(int which)
    throws SerialControlException
  {
    // Polls and then empties the receive queue before sending, so a stale byte cannot be taken as
    // this register's reply.
    rs232.rcvPollAndQueue();
    rs232.rcvQueueRemoveAllElements();
    byte[] c=new byte[1];
    c[0]=(byte)which;
    byte[] reply;
    rs232.xmt(c);
    logXmt(c);

    // Waits up to 200 ms for any reply, breaking as soon as a byte is queued or a poll reports new
    // data, and tickles the status panel while waiting.
    long timeout = System.currentTimeMillis() + 200;
    while ( timeout > System.currentTimeMillis() )
    {
      if ( rs232.rcvQueueSize() > 0 ) break;
      rs232.sleep(1);
      if ( rs232.rcvPollAndQueue() ) break;
      if ( pan_status != null ) pan_status.tickle();
    }

    // The exception message carries the queried register in hex.
    if ( rs232.rcvQueueSize() == 0 )
      throw new SerialControlException(-20,
        errorMessage(SerialControlException.mesgNoResponse,Integer.toString(which,16))
      );

    reply=rs232.rcvQueueElementAt(0);
    logRcv(reply);
    rs232.rcvQueueRemoveElementAt(0);
    // Only the first byte of the first queued reply is used, masked to 0..255.
    return 0xff&reply[0];
  }

  @Override
  public void muiAction(Object source, Object p1, Object p2)
  {
    // A tab change only refreshes enable states and the exposure flip. A widget change is read
    // into the state before the common action handling.
    if( source == card ) { setMuiDisable(state); return; }
    if ( source instanceof MuiInput ) getMuiInput(source);
    super.muiAction1(source, p1);
  }

  public void setState(SMD1M60State newState)
  {
    // Does nothing when the new state equals the current one.
    if ( state.equals(newState) ) return;
    newState.copy( newState, state );
    super.setCameraState(newState);
  }

  /**
   * Returns a clone rather than the held state object.
   */
  public SMD1M60State getState() { return (SMD1M60State)state.clone(); }

  /**
   * Maximum AOI frame rate for the 1M60_20: frame time is a fixed part plus a per-line part over
   * lines plus gap. The rate is the reciprocal minus 2, floored. Example: 512 lines at 2×2 give
   * 517×1.56e-5 + 8.368e-4 ≈ 0.008902 s, so 112.3 - 2 floors to 110.
   */
  public int fpsFor1M6020AOI(int aoiLines, int binning)
  {
      double fps;
      if ( binning == 1 )
        fps = (double )(aoiLines+10)*1.48e-5;
      else
        fps = (double )(aoiLines+5)*1.56e-5;
      return (int)Math.floor(1.0/(8.368e-4+fps)-2.0);
  }

  /**
   * Rate code for the 1M60_20 AOI registers: a base plus a per-line count, plus the time left in
   * the frame at the requested fps divided by a fixed tick. The 2×2 branch computes the first two
   * terms in int arithmetic.
   */
  private int fpsCodeFor1M6020AOI(int aoiLines, int binning, double fps)
  {
      if ( binning == 1 ) {
          return (int)Math.floor(1045.0+(double)(aoiLines+10)*18.0
                  +( 1.0/fps-8.36e-4-(double)(aoiLines+10)*1.48e-5 )/8.222e-7);
      } else {
          return (int)Math.floor(1045+(aoiLines+5)*19+(1.0/fps-8.36e-4-(aoiLines+5)*1.56e-5)/8.211e-7);
      }
  }  
}
