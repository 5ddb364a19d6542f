/*
 * Builds an adjustment window that pairs a camera serial-control panel (pan_camctrl) with
 * imaging-board widgets for trigger input, single-shot or continuous mode, controlled exposure and
 * frame rate. It converts between those settings and the board's PRINC, prin and exsync timing
 * registers. Per-unit camera, adjust and serial parameters live in the static keeper arrays: the
 * constructor clones them in and dispose writes them back. widgetsToCameraAndFormat encodes
 * adjstate through ratecalc, formatToCameraAndWidgets decodes the registers back, and
 * cameraToFormatAndWidgets applies camera state to the video format. Register counts are in
 * pixcistep units of 1024 camera clock ticks, so pixcistep must be derived from camclock before
 * ratecalc runs.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPhotonfocus1M28Adjust2
  extends XCAPCaptureAdjustPanel
  implements MuiInputee
{
  /**
   * Duplicate of the camera panel's exposure-mode list. Its edits are forwarded to pan_camctrl,
   * not stored here.
   */
  MuiListInput        lst_expMode;
  MuiListInput        lst_syncSource;
  MuiDoxInput         dox_mode;
  /**
   * ni_framerate and ni_trigerate both edit adjstate.framerate. flp_framerate shows only one of
   * them at a time.
   */
  MuiNumInput         ni_framerate, ni_exposure,ni_trigerate;
  MuiListInput        lst_triggerinput;
  MuiFlip             flp_framerate;
  /**
   * Board-side settings; captadjparms refers to the same object, and dispose stores a clone of it
   * in the keeper.
   */
  PIXCIDXXPhotonfocus1M28State adjstate = null;
  Photonfocus1M28Control  pan_camctrl;
  /**
   * Outer card (Capt or Preset). card0 is the inner Buf/Res/Trig card shown under Capt;
   * setMuiDisable checks both for null because it first runs before they are built.
   */
  MuiCard card;
  MuiCard card0;

  public  PIXCIDXXPhotonfocus1M28Adjust2(MuiFrame inframe,Kpxlib inpxlib,VideoImageObj inobj,ImageVorkerVideo imagevorker,
    int options,int inmodel,int insubmodel,String title)
  {
    // Options bit 1 discards the saved camera and adjust state, and bit 4 (0x04) discards the
    // saved serial parameters; otherwise the per-unit keeper values are reused.
    super(inframe,inpxlib,inobj,imagevorker,true,options);
    if ((options&1) != 0 || PIXCIDXXPhotonfocus1M28Parms.keeper.camstate [getUnitID()] == null)
      PIXCIDXXPhotonfocus1M28Parms.keeper.camstate [getUnitID()] = new Photonfocus1M28State ();
    if ((options&1) == 0 && PIXCIDXXPhotonfocus1M28Parms.keeper.adjstate [getUnitID()] != null)
      captadjparms = adjstate = (PIXCIDXXPhotonfocus1M28State) PIXCIDXXPhotonfocus1M28Parms.keeper.adjstate [getUnitID()].clone ();
    else
      captadjparms = adjstate = new PIXCIDXXPhotonfocus1M28State ();
    if ((options&4) != 0 || PIXCIDXXPhotonfocus1M28Parms.keeper.rs232parm [getUnitID()] == null)
      PIXCIDXXPhotonfocus1M28Parms.keeper.rs232parm [getUnitID()] = new RS232SerialControlParms ();
    if ((options&4) != 0 || PIXCIDXXPhotonfocus1M28Parms.keeper.camlinkparm [getUnitID()] == null)
      PIXCIDXXPhotonfocus1M28Parms.keeper.camlinkparm [getUnitID()] = new KxclibCamLinkCOMSerialControlParms (inobj != null);
    if ((options&4) != 0 || PIXCIDXXPhotonfocus1M28Parms.keeper.clserparm [getUnitID()] == null)
      PIXCIDXXPhotonfocus1M28Parms.keeper.clserparm [getUnitID()] = new CamLinkCOMSerialControlParms ("EPX",8);
    // Works on a clone, so the keeper copy only changes when dispose writes back.
    camstate = (Photonfocus1M28State) PIXCIDXXPhotonfocus1M28Parms.keeper.camstate [getUnitID()].clone ();
    // Camera clock in Hz for the submodel; 364 and unknown codes fall back to 40 MHz. pixcistep is
    // later derived from this value.
    if(insubmodel==363)        // 1M28-SA
      adjstate.camclock=2.8375E07;
    else if(insubmodel==381)   // 1M150-SA
      adjstate.camclock=8E07;
    else
      adjstate.camclock=4E07;
    // Without a video object the panel talks over a standalone Camera Link serial port using
    // clserparm; with one it goes through the board library using camlinkparm. Option bit 0x40
    // suppresses the show-and-tell display.
    pan_camctrl = new Photonfocus1M28Control (this,(Photonfocus1M28State)camstate,inobj == null ? (RS232SerialControlParms) PIXCIDXXPhotonfocus1M28Parms.keeper.clserparm [getUnitID()] : (RS232SerialControlParms) PIXCIDXXPhotonfocus1M28Parms.keeper.camlinkparm [getUnitID()],  title, cameraName(insubmodel),inobj == null ? (SerialControl) new CamLinkCOMSerialControl ("EPX",8) : (SerialControl) new KxclibCamLinkCOMSerialControl (inpxlib,getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
    camctrl=(CameraControl)pan_camctrl;
    MoiFrases frases      = new MoiFrases(this.getClass()); 

//create Lists

    lst_expMode    = new MuiListInput(this,new RefIntVar(((Photonfocus1M28State)camstate).expMode),   frases,"Camera Exp. Mode",       MuiStyle1.intWidth,true,32);
    lst_expMode.addItem(frases,"Free-Run",'F');
    lst_expMode.addItem(frases,"Ext. Triggered",'T');
    lst_expMode.addItem(frases,"Ext. Integration",'P');
    lst_expMode.fixVar();
    lst_expMode.setTip(frases,"Camera's exposure mode; a duplicate of the Exposure Mode control for convenience. See the Dalsa camera's manual for more information.");
    // syncSource codes: 105 internal, 101 external. Most board-side widgets are enabled only for
    // 101.
    lst_syncSource = new MuiListInput(this,new RefIntVar(((Photonfocus1M28State)camstate).syncSource),frases," Camera Sync Source",MuiStyle1.intWidth,true,32);
    lst_syncSource.addItem(frases,"Internal",105);
    lst_syncSource.addItem(frases,"External",101);
    lst_syncSource.fixVar();
    lst_syncSource.setTip(frases,"Camera's sync mode; a duplicate of the Sync Source control for convenience. See the Dalsa camera's manual for more information.");
    // trigmode codes: 115 ('s') single shot, 99 ('c') continuous.
    dox_mode     = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,true,131072);
    dox_mode.add(frases,"Single Shot", 115,true);
    dox_mode.add(frases,"Continuous",  99,true);
    dox_mode.fixVar();
    dox_mode.setTip(frases,"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");
    // triginput codes: 110 ('n') none, '+' and '-' edges, 'b' the Snap button.
    lst_triggerinput = new MuiListInput(this,new RefIntVar(adjstate.triginput),frases, "Trigger Input",MuiStyle1.intWidth,true,32);
    lst_triggerinput.addItem(frases,"None",110);
    lst_triggerinput.addItem(frases,"Rising Edge",'+');
    lst_triggerinput.addItem(frases,"Falling Edge",'-');
    lst_triggerinput.addItem(frases,"Snap Button","Button",'b');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(frases,"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");
    // Exposure is in milliseconds. The range spans 1 to 2^16 × 2^7 pixcistep counts, matching a
    // 16-bit count with the largest power-of-two scaling; with a 40 MHz clock pixcistep is 25.6
    // µs, so the minimum is 0.0256 ms.
    ni_exposure = new MuiNumInput(this,frases,"Controlled Exposure",null,new RefDblVar(adjstate.exposure),new MoiConstraintDblTime((1.0*adjstate.pixcistep)*1000  ,(Math.pow(2,16)*Math.pow(2,7)*adjstate.pixcistep)*1000),new MoiStrDblTime(102,3,MuiStyle1.intWidth,7,2,2),new MoiIncDecDbl(1),MuiStyle1.intWidth,-1069481952);
    ni_exposure.setTip(frases,"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
    ni_framerate = new MuiNumInput(this,frases,"Controlled Frame Rate",null,new RefDblVar(adjstate.framerate),new MoiConstraintDblFreq((0.001),28),new MoiStrDblFreq(102,3,MuiStyle1.intWidth,786438,262144,262144),new MoiIncDecDbl(1),MuiStyle1.intWidth,-1069481952);
    ni_framerate.setTip(frases,"The camera's frame period (frame rate) as controlled by the imaging board when the camera is in Ext. Triggered, or Ext. Integration modes and Continuous is selected.");
    ni_trigerate = new MuiNumInput(this,frases,"Min. Retrigger Period",null,new RefDblVar(adjstate.framerate),new MoiConstraintDblFreq((0.001),28),new MoiStrDblFreq(102,3,MuiStyle1.intWidth,786528,64,262144),new MoiIncDecDbl(0.1),MuiStyle1.intWidth,-1069481952);
    ni_trigerate.setTip(frases,"The minimum period after application of one trigger during which any additional triggers are ignored.");
    // The flip shows ni_framerate under key 102 ('f') and ni_trigerate under key 116 ('t');
    // setMuiDisable picks the key.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip(102,ni_framerate);
    flp_framerate.addFlip(116,ni_trigerate);
    // With a null argument every widget value is copied into adjstate, so adjstate starts
    // consistent with the widgets.
    getMuiInput(null);
    setMuiDisable(camstate);
    
    //construct layout
	
	MuiBoxN m_box_capt_trig  = new MuiBoxN(frases,"Trigger",new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(m_box_capt_trig,0,-1,1,1,GridBagConstraints.EAST,lst_expMode	);
	AwtX.gridBagAdd(m_box_capt_trig,0,-1,1,1,GridBagConstraints.EAST,lst_syncSource	);
	AwtX.gridBagAdd(m_box_capt_trig,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
	AwtX.gridBagAdd(m_box_capt_trig,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
	AwtX.gridBagAdd(m_box_capt_trig,0,-1,1,1,GridBagConstraints.EAST,lst_triggerinput);
	AwtX.gridBagAdd(m_box_capt_trig,0,-1,1,1,GridBagConstraints.EAST,dox_mode,MuiStyle.getScaledVerticalInsets(50));
	
	MuiBoxN m_box_capt_res   = new MuiBoxN(frases,"Resolution",new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(m_box_capt_res,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall,MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(m_box_capt_res,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);
	
	card0 = new MuiCard(393216);
	card0.addCard(frases,"Buf","Capt Buf",box_bufs);	
	card0.addCard(frases,"Res","Capt Res",m_box_capt_res);
	card0.addCard(frases,"Trig","Capt Trig",m_box_capt_trig);

	card = new MuiCard(1310720);
	card.addCard(frases,"Capt",new MuiBox1(frases,"Capture",new MuiBorderPanel(null,null,card0,null,box_live)));
	card.addCard(frases,"Preset",pan_saved);
	
    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.CENTER,      new MuiBox1(title,pan_camctrl));
    // The West box is titled with the board name when there is no video object, else with the
    // configured model name.
    swingAdd(BorderLayout.WEST,new MuiBox1(inobj == null?inpxlib.getBoardName():inpxlib.modelName(inpxlib.getConfModel(inobj.getUnitID()),true),card));
    pack();
    setVisible(true);
    // Hooks are installed only after the whole layout exists, since later callbacks reach card,
    // card0 and the widgets.
    super.setHooks();
  }

  public  void 	  dispose()
  {
    // Everything is saved before pan_camctrl is disposed, because the saved state and serial
    // parameters are read from it.
    if (pan_camctrl != null)
    {
      try
      {
        // A camera state of another class is not saved; the keeper keeps its previous entry.
        PIXCIDXXPhotonfocus1M28Parms.keeper.camstate [getUnitID()] = (Photonfocus1M28State)
          pan_camctrl.getCameraState ();
      }
      catch (ClassCastException e) {    }
      // Whichever keeper slot holds parameters of the same class as the control's current
      // parameters is replaced. That keeps the serial settings for the path the constructor chose.
      if (pan_camctrl.getRS232Parms ().getClass ().getName ().equals (
            PIXCIDXXPhotonfocus1M28Parms.keeper.rs232parm [getUnitID ()].getClass ().getName ()))
        PIXCIDXXPhotonfocus1M28Parms.keeper.rs232parm [getUnitID ()] =
          (RS232SerialControlParms) pan_camctrl.getRS232Parms ();
      if (pan_camctrl.getRS232Parms ().getClass ().getName ().equals (
            PIXCIDXXPhotonfocus1M28Parms.keeper.camlinkparm [getUnitID ()].getClass ().getName ()))
        PIXCIDXXPhotonfocus1M28Parms.keeper.camlinkparm [getUnitID ()] =
          (KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms ();
      if (pan_camctrl.getRS232Parms ().getClass ().getName ().equals (
            PIXCIDXXPhotonfocus1M28Parms.keeper.clserparm [getUnitID ()].getClass ().getName ()))
        PIXCIDXXPhotonfocus1M28Parms.keeper.clserparm [getUnitID ()] =
          (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms ();
      PIXCIDXXPhotonfocus1M28Parms.keeper.adjstate [getUnitID ()] = (PIXCIDXXPhotonfocus1M28State)
        adjstate.clone ();
    }
    if(pan_camctrl   != null) pan_camctrl.dispose();
    super.dispose();
  }

  public   static int getAdjustPanelType() { return(TYPECAMERACUSTOM); }	

  /**
   * A null obj refreshes all fields. Otherwise only the rate widget that fired updates framerate,
   * since both share that one field; with null, ni_trigerate is read last and wins.
   */
  void        getMuiInput(Object obj) {
    adjstate.exposure       = ((RefDbl)ni_exposure.getTheVar()).get();
    adjstate.triginput        = lst_triggerinput.getTheVar().get();
    adjstate.trigmode           = dox_mode.getTheVar().get();
    if (obj == null || obj == ni_framerate)	  adjstate.framerate      = ((RefDbl)ni_framerate.getTheVar()).get();
    if (obj == null || obj == ni_trigerate)	  adjstate.framerate  = ((RefDbl)ni_trigerate.getTheVar()).get();
    super.getMuiInput(obj);
  }

  void        setMuiInput() {
    lst_expMode.updateVar(((Photonfocus1M28State)camstate).expMode);
    lst_syncSource.updateVar(((Photonfocus1M28State)camstate).syncSource);
    ni_exposure.updateVar(       adjstate.exposure);
    ni_framerate.updateVar(      adjstate.framerate);
    // Both rate widgets show the same framerate value.
    ni_trigerate.updateVar(      adjstate.framerate);
    lst_triggerinput.updateVar(  adjstate.triginput);
    dox_mode.updateVar(          adjstate.trigmode);
    super.setMuiInput();
  }

  void        setMuiDisable(CameraState incamstate,Kpxvidstate inkpxvidst) {
    Photonfocus1M28State com = (Photonfocus1M28State) incamstate;
    // The duplicated camera controls are usable only while the serial channel is open or the panel
    // is offline.
    lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
    lst_syncSource.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
    // Previous active flags are kept so the trigger card can be brought forward only when a
    // control turns active, not every time it is already active.
    boolean old_02,old_06,old_09,old_0A,old_0B;
    old_02 = dox_mode.getActive();
    old_06 = lst_triggerinput.getActive();
    old_09 = ni_framerate.getActive();
    old_0A = ni_exposure.getActive();
    old_0B = ni_trigerate.getActive();
    dox_mode.setActive(                       com.syncSource == 101,0);
    lst_triggerinput.setActive(              com.syncSource == 101,0);
    // Frame rate is board-controlled only for external sync with trigger input None and Continuous
    // mode.
    ni_framerate.setActive(       com.syncSource == 101 && adjstate.triginput ==110 && adjstate.trigmode ==99,0);
    // Controlled exposure applies only in external sync with external integration ('P', 80).
    ni_exposure.setActive(         com.syncSource == 101   && com.expMode ==80,0);
    ni_trigerate.setActive(               adjstate.triginput == '+' ||adjstate.triginput == '-',0);
    // Edge triggers show the minimum retrigger period; every other trigger input shows the frame
    // rate.
    flp_framerate.setFlip (adjstate.triginput == '+' ||adjstate.triginput == '-' ? 116 : 102);
    // bring the trigger card forward when a control there becomes active
    if (!old_02 && dox_mode.getActive()||
        !old_06 && lst_triggerinput.getActive()||
        !old_09 && ni_framerate.getActive() ||
        !old_0A && ni_exposure.getActive()||
        !old_0B && ni_trigerate.getActive())
      try { if(card!=null&&card0!=null){card.setCard("Capt");card0.setCard("Trig");}}
      catch(IllegalArgumentException e) {}
    // A missing Capt or Trig card raises IllegalArgumentException, which is ignored so enabling
    // still completes.
    super.setMuiDisable(incamstate,inkpxvidst);
  }
  void setMuiConstraints(CameraState incamstate,Kpxvidstate inkpxvidst)
  {
    Photonfocus1M28State    com = (Photonfocus1M28State) incamstate;
    // The upper frame-rate bound follows the last maxframeratecalculation result.
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq((0.001),adjstate.maxframerate));
    super.setMuiConstraints(incamstate, inkpxvidst);	  
  }

  void        formatToCameraAndWidgets(CameraState incamstate,Kpxvidstate inkpxvidst)
  { 
    
    Photonfocus1M28State com = (Photonfocus1M28State) incamstate;
    int dat_exprar, dat_prirar, dat_logmul, dat_mulfac;
    // Decodes the board registers: exsync and prin hold 16-bit exposure and period counts (masked
    // because they are stored as shorts), PRINC bits 7-9 a power-of-two exponent and bit 6 one
    // extra doubling.
    dat_exprar =   (inkpxvidst.xcdxxformat.exsync &0xFFFF);
    dat_prirar =   (inkpxvidst.xcdxxformat.prin&0xFFFF);
    dat_logmul =   ((inkpxvidst.xcdxxformat.PRINC & 0x380)>>7);
    dat_mulfac =   ((inkpxvidst.xcdxxformat.PRINC & 0x40)>>6);
    // Seconds = count × pixcistep × 2^(logmul + mulfac). E.g. exsync 1000 and prin 3000 at
    // pixcistep 25.6 µs give 0.0256 s and 0.0768 s, so framerate ≈ 9.77 Hz and exposure 25.6 ms.
    double exposure = (dat_exprar*adjstate.pixcistep)*Math.pow(2,dat_logmul);
    double expriper = (dat_prirar*adjstate.pixcistep)*Math.pow(2,dat_logmul);
    if(dat_mulfac ==1)
    {
      exposure = (dat_exprar*adjstate.pixcistep)*Math.pow(2,dat_logmul+1);
      expriper = (dat_prirar*adjstate.pixcistep)*Math.pow(2,dat_logmul+1);
    }
    // A zero count leaves the previous framerate rather than dividing by a partial period.
    if (expriper != 0 && exposure != 0)
      adjstate.framerate      = (1/(exposure+expriper));
    // Exposure is kept in milliseconds, the unit of ni_exposure.
    adjstate.exposure = exposure *1000;
    // Bit 0 is trigger, bit 1 is free-run/continuous and bit 4 is falling edge. The edge triggers
    // also set bit 1, so 3 and 19 read back as rising and falling edge.
    switch (inkpxvidst.xcdxxformat.PRINC & 0x13) {
      case 0 : // FRAMESTORE
      case 16 : // FRAMESTORE
        adjstate.triginput = 'b';
        adjstate.trigmode = 115;
        break;
      case 1 : // TRIGGER, RISINGEDGE
      case 3 : // TRIGGER, RISINGEDGE
        adjstate.triginput = '+';
        adjstate.trigmode = 115;
        break;
      case 2 : // FREERUN
      case 18 : // FREERUN
        adjstate.triginput = 110;
        adjstate.trigmode    = 99;
        break;
      case 17 : // TRIGGER, FALLINGEDGE
      case 19 : // TRIGGER, FALLINGEDGE
        adjstate.triginput = '-';
        adjstate.trigmode = 115;
        break;
    }
    framemode(inkpxvidst);
    super.formatToCameraAndWidgets(incamstate,inkpxvidst);
  }

  void        cameraToFormatAndWidgets(CameraState incamstate,Kpxvidstate inkpxvidst)
  {
    Photonfocus1M28State com = (Photonfocus1M28State) incamstate;
    // Both pixbits entries follow the camera bit depth; bit depths other than 8 and 10 leave the
    // memory layout and the [3] dimensions unchanged.
    inkpxvidst.vidformat.dat.pixbits [0][0][0]=com.bitMode;
    inkpxvidst.vidformat.dat.pixbits [0][0][1]=com.bitMode;
    switch (com.bitMode) {
      default:
        break;
      case 8:
        inkpxvidst.vidformat.dat.pixmems [0]  = 1;
        inkpxvidst.vidformat.xviddim[3] = 4;
        inkpxvidst.vidformat.xdatdim[3] = 4;
        break;
      case 10:
        inkpxvidst.vidformat.dat.pixmems [0]  = 2050;
        inkpxvidst.vidformat.xviddim[3] = 2;
        inkpxvidst.vidformat.xdatdim[3] = 2;
        break;
    }
    inkpxvidst.vidformat.yviddim[1] =    com.aoiHeight;
    inkpxvidst.vidformat.xviddim[1] =    com.aoiWidth;
    // The pixel clock source is always forced to internal (105).
    com.pixelClkSource      = 105;
    if((com.expMode  == 80 ))    com.exposurePeriod      = 40.0 ;
    // maxframerate uses camclock but not pixcistep, so it can run before pixcistep is recomputed.
    // ratecalc below needs the new pixcistep.
    maxframeratecalculation(inkpxvidst);					
    adjstate.pixcistep = 1024.0/adjstate.camclock;
    // Internal sync forces single shot with no trigger input and clears PRINC bits 0, 1 and 5.
    if ( com.syncSource == 105) {
      adjstate.trigmode    = 115;
      adjstate.triginput = 110;
	  inkpxvidst.xcdxxformat.PRINC  &=      ~(32 + 2 +1); 
    }		
    inkpxvidst.vidformat.pixelwidth [0] =
      inkpxvidst.vidformat.pixelheight[0] = 1;
    inkpxvidst.vidformat.pixelwidth [1] =
      inkpxvidst.vidformat.pixelheight[1] = 1;
    // Registers are rebuilt from adjstate after the sync and clock updates above.
    ratecalc(incamstate,inkpxvidst);
    framemode(inkpxvidst);
    super.cameraToFormatAndWidgets(incamstate,inkpxvidst);
  }

  void        widgetsToCameraAndFormat(CameraState incamstate,Kpxvidstate inkpxvidst,Object inobj) 
  {
    Photonfocus1M28State com = (Photonfocus1M28State) incamstate;
    // PRINC and prin are rebuilt from scratch from adjstate on every widget change.
    inkpxvidst.xcdxxformat.PRINC  &=  0;
    inkpxvidst.xcdxxformat.prin   &=  0;
    // Single shot with no trigger input cannot capture. If the trigger list was just changed to
    // None, switch to Continuous; otherwise fall back to the Snap button.
    if (adjstate.trigmode ==115 &&  adjstate.triginput == 110) {  
     if(inobj==lst_triggerinput)  adjstate.trigmode = 99; 
     else adjstate.triginput = 'b';
    }
    if(adjstate.trigmode ==99)  inkpxvidst.xcdxxformat.PRINC |=2;
    maxframeratecalculation(inkpxvidst);	
    // Changing the exposure resets the frame rate to the new maximum.
    if(inobj==ni_exposure) adjstate.framerate=adjstate.maxframerate ; 
    if(inobj==lst_triggerinput){
      // Choosing any real trigger input forces single shot, and choosing Continuous forces trigger
      // input None. Both need a board library (pxlib).
      if(pxlib  !=null&&adjstate.triginput != 110)   adjstate.trigmode = 115;
    }
    if(inobj==dox_mode){
      if(pxlib  !=null&&adjstate.trigmode ==99)  adjstate.triginput = 110;
    }
    // Bit 0 marks a trigger, bit 1 free-run/continuous and bit 4 the falling edge. None keeps bit
    // 1 as set from trigmode above, while Snap clears both.
    switch (adjstate.triginput) {
      case 110:			    
        inkpxvidst.xcdxxformat.PRINC &= ~(   1);
        break;
      case 'b':
        inkpxvidst.xcdxxformat.PRINC &= ~(   1);
        inkpxvidst.xcdxxformat.PRINC &= ~(   2);
        break;
      case '+':
        inkpxvidst.xcdxxformat.PRINC |=   2;
        inkpxvidst.xcdxxformat.PRINC |=   1; // TRIGGER
        inkpxvidst.xcdxxformat.PRINC &= ~(  16); // RISING_EDGE
        break;
      case '-':
        inkpxvidst.xcdxxformat.PRINC |=   2;
        inkpxvidst.xcdxxformat.PRINC |=   1; // TRIGGER
        inkpxvidst.xcdxxformat.PRINC |=  16; // FALLING_EDGE
        break;			
    }
    ratecalc(incamstate,inkpxvidst);
    framemode(inkpxvidst);
    super.widgetsToCameraAndFormat(incamstate,inkpxvidst,inobj);
  }

  private void         ratecalc(CameraState incamstate,Kpxvidstate inkpxvidst){
    Photonfocus1M28State camstate = (Photonfocus1M28State) incamstate;
    int dat_exprar, dat_prirar, dat_logmul, dat_mulfac;
    double exposure, period;
    double expriper;
    dat_logmul      = 0;
    dat_mulfac      = 0;
    expriper=exposure   = 1;
    // Clears the multiplier bits (6-9) and both 16-bit counts before recomputing them. With
    // internal sync both counts end at 1 and framerate is left unchanged.
    inkpxvidst.xcdxxformat.PRINC  &= ~( 896 +  64);
    inkpxvidst.xcdxxformat.prin   &= ~(  65535 +  0);
    inkpxvidst.xcdxxformat.EXSYNC &= ~( 0 + 0 );
    inkpxvidst.xcdxxformat.exsync &= ~(  65535 +  0);  
    if (camstate.syncSource== 101)
    {
      // The frame rate is capped at maxframerate. The period count is what remains of one frame
      // after the exposure count.
      adjstate.framerate = Math.min(adjstate.maxframerate,adjstate.framerate);
      exposure   = adjstate.exposure/1000.0/adjstate.pixcistep;
      expriper   = (1/(adjstate.pixcistep*adjstate.framerate))-exposure;
      adjstate.framerate      = (1/((expriper+exposure)*adjstate.pixcistep));
      // counts exceeding 16 bits are halved, then scaled by a power of two
      if((int)exposure>65535||(int)expriper>65535) {dat_mulfac =1;exposure/=2;expriper/=2;}
      while(dat_logmul < 7&&((int)exposure>65535||(int)expriper>65535)  )
      {
        exposure /= 2;expriper /= 2;dat_logmul++;
      }
      // At the largest exponent, counts still above 16 bits are clamped to 65535, which shortens
      // the programmed times.
      if (dat_logmul >=7) {dat_logmul = 7;exposure = Math.min(exposure,65535.0);expriper = Math.min(expriper,65535.0);}
    } 
    // Both counts are at least 1. Values above 32767 become negative shorts, and
    // formatToCameraAndWidgets masks them back with 0xFFFF.
    period = Math.max(expriper,1);
    exposure = Math.max(exposure,1);	
    dat_exprar      = (short)exposure;
    dat_prirar      = (short)period;
    inkpxvidst.xcdxxformat.exsync =(short) dat_exprar;
    inkpxvidst.xcdxxformat.prin = (short)dat_prirar;  
    inkpxvidst.xcdxxformat.PRINC |= ( dat_logmul << 7);  
    inkpxvidst.xcdxxformat.PRINC |= ( dat_mulfac << 6);  
    inkpxvidst.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate,1073741824,0);
  }

  /**
   * maxframerate = camclock / (minimum frame time from the camera control + exposure ticks).
   * mintime and the exposure are both counted in camera clock ticks.
   */
  private  void        maxframeratecalculation(Kpxvidstate inkpxvidst) {
    Photonfocus1M28State camstate             = (Photonfocus1M28State) this.camstate;
    long mintime;
    mintime=pan_camctrl._MinFrameTime(camstate);
    long dat_exptim=0;
    // External integration uses the board-controlled exposure; external trigger uses the camera's
    // own exposurePeriod.
    if(camstate.expMode == 80 ){
      // Camera clock ticks for the exposure in ms, e.g. 40 MHz × 10 ms / 1000 = 400000.
      dat_exptim = (long)(adjstate.camclock*adjstate.exposure/1000);	
    }
    else if(camstate.expMode == 84){
      dat_exptim = (long)(adjstate.camclock*camstate.exposurePeriod/1000);		
    }
    else {
      // Other modes add no exposure time, and the camera's exposurePeriod is shown as the board
      // exposure.
      adjstate.exposure=camstate.exposurePeriod;
    }
    mintime+=dat_exptim;											
    adjstate.maxframerate=adjstate.camclock/(mintime);									
  }

  private  void        framemode(Kpxvidstate inkpxvidst){
    Photonfocus1M28State camstate             = (Photonfocus1M28State) this.camstate;
    // Sets the field periodicity from the trigger bits and mode under external sync: trigger with
    // continuous 8, trigger with single shot 2, free-run 1, neither bit 4. Internal sync always
    // gives 1.
    if((inkpxvidst.xcdxxformat.PRINC &1)==1&&adjstate.trigmode ==99&&camstate.syncSource ==  101 )
      inkpxvidst.vidformat.is.fieldperiodicity = 8;
    else if((inkpxvidst.xcdxxformat.PRINC &1)==1&&adjstate.trigmode ==115&&camstate.syncSource ==  101 )
      inkpxvidst.vidformat.is.fieldperiodicity = 2;
    else if((inkpxvidst.xcdxxformat.PRINC &3)== 2&&camstate.syncSource ==  101 )
      inkpxvidst.vidformat.is.fieldperiodicity = 1;
    else if((inkpxvidst.xcdxxformat.PRINC &3)== 0&&camstate.syncSource ==   101 )
      inkpxvidst.vidformat.is.fieldperiodicity = 4;
    if(camstate.syncSource ==   105 )
      inkpxvidst.vidformat.is.fieldperiodicity = 1;	
  }
  /**
   * The duplicated camera lists push their value into pan_camctrl's own list and let it act, then
   * return without the board-side processing below.
   */
  public void muiAction(Object inobj,Object info,Object extra) {
    // Lists
    if( inobj == lst_expMode	) {
      pan_camctrl.lst_expMode.updateVar(lst_expMode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_expMode,null);
      return;
    }
    if( inobj == lst_syncSource  ) {
      pan_camctrl.lst_syncSource.updateVar(lst_syncSource.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_syncSource,null);
      return;
    }

    // Board widget values are copied into adjstate before the superclass handles the action.
    if (inobj instanceof MuiInput)
      getMuiInput(inobj);
    muiAction1(inobj,info);	
  }
  public void muiAction1(Object inobj,Object info) {
    super.muiAction1(inobj,info);
  }

  protected      void        aoiToWidgetsAndCameraAndFormat(CameraState incamstate,Kpxvidstate inkpxvidst,
                                                            Jpxywindow inviewrect,Jpxywindow inlimitrect,
                                                            Jpxywindow inrdt)
  {
    Photonfocus1M28State state=(Photonfocus1M28State)incamstate;
    pan_camctrl.getMinState(state);
    Photonfocus1M28State max = pan_camctrl.getMaxState(state);
    Photonfocus1M28State atom= pan_camctrl.getAtomState(state);
    int dwidth,dheight;
    // A null rectangle selects the full sensor size at the origin.
    if (inrdt  == null)
    {
      state.aoiLeft   = 0;
      state.aoiTop    =0;
      state.aoiWidth  = max.aoiWidth;
      state.aoiHeight =max.aoiHeight;
      inkpxvidst.vidres.x.setmaxdatsamples = 1;
      inkpxvidst.vidres.x.setmaxvidsamples = 1;
      inkpxvidst.vidres.y.setmaxdatsamples = 1;
      inkpxvidst.vidres.y.setmaxvidsamples = 1;
    }
    else
    {
      // Position and size are rounded down to a multiple of both the camera's AOI step and the
      // format's [3] dimension. E.g. steps 4 and 2 give grid 4, so nwx 13 with width 101 becomes
      // left 12 and width 100. Each size stays at least one grid step; a zero dimension counts as
      // 1.
      dwidth  = Math.max(1,inkpxvidst.vidformat.xdatdim[3]);
      dheight = Math.max(1,inkpxvidst.vidformat.ydatdim[3]); 
      dwidth=IntX.lcm(atom.aoiWidth,dwidth);
      dheight=IntX.lcm(atom.aoiHeight,dheight);
      state.aoiLeft    = dwidth *(inrdt.nwx/dwidth );
      state.aoiTop    = dheight*(inrdt.nwy/dheight);
      state.aoiWidth  = Math.max(dwidth ,dwidth *(inrdt.xdim()/dwidth ));
      state.aoiHeight = Math.max(dheight,dheight*(inrdt.ydim()/dheight));
    }
    // Camera constraints may adjust the AOI before it is copied into the video dimensions.
    pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiwidth,state); 
    inkpxvidst.vidformat.yviddim[1]=    state.aoiHeight;
    inkpxvidst.vidformat.xviddim[1]=    state.aoiWidth;
  }

  protected      boolean     isCaptureSubEnabled( CameraState incamstate,Kpxvidstate inkpxvidst)
  {
    Photonfocus1M28State com = (Photonfocus1M28State)incamstate;
    Photonfocus1M28State max = pan_camctrl.getMaxState(com);
    // True only when the AOI is the full sensor; isCaptureAllEnabled returns the opposite, so
    // exactly one of the two holds.
    return((com.aoiWidth  == max.aoiWidth &&com.aoiHeight == max.aoiHeight));
  }

  protected      boolean     isCaptureAllEnabled(CameraState incamstate,Kpxvidstate inkpxvidst)
  {
    Photonfocus1M28State com = (Photonfocus1M28State)incamstate;
    Photonfocus1M28State max = pan_camctrl.getMaxState(com);
    return(!(com.aoiWidth  == max.aoiWidth &&com.aoiHeight == max.aoiHeight));
  }

  private String cameraName(int incamtype) 
  {
    String camname ="";
    // Unknown submodel codes give an empty camera name.
    switch (incamtype) {
      case 363:
        camname = "1M28-SA";
        break;
      case 364:
        camname = "1M75-SA";
        break;
      case 381:
        camname = "1M150-SA";
        break;
    }
    return camname;
  }
}
