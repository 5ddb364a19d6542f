import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**

Second generation Dalsa Falcon Camera Adjustment Panel.

**/

class PIXCIDXXDalsaFalconAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
  MuiDoxInput dox_mode;
  MuiListInput lst_exposuremode;
  MuiNumInput ni_framerate;
  MuiNumInput ni_exposure;
  MuiListInput lst_triggerinput;
  int model;
  int submodel;
  PIXCIDXXDalsaFalconState adjstate=null;
  DalsaFalconControl pan_camctrl;
  MuiCard card,card0;
  MuiStdBtn btn_std;
  MuiDialog dlg_tip;
  Frase mesgTip;

/**

Constructor.

@param parent The parent frame.

@param kpxlib The <b>Kpxlib</b> node.

@param vidobj The video image object. May be <b>null</b>.

@param vidvorker The image worker thread.

@param options The parameters.

@param model The model number.

@param submodel The sub-model number.

@param camtitle The camera control panel's title.
**/

public PIXCIDXXDalsaFalconAdjust2(MuiFrame parent, Kpxlib kpxlib,
				    VideoImageObj vidobj, ImageVorkerVideo vidvorker,
				    int options, int model, int submodel,
				    String camtitle) {
  super(parent,kpxlib,vidobj,vidvorker,true,options);
  this.submodel=submodel;
  this.model=model;

  // Construct parameter keeper for state.  This is kept in the superclass
  // under the name of "camstate", since it is similar for all camera subtypes.

  if (((options & 1)!=0)
    || (PIXCIDXXDalsaFalconParms.keeper.camstate[getUnitID()]==null))
    PIXCIDXXDalsaFalconParms.keeper.camstate[getUnitID()]=
      new DalsaFalconState();
  if (((options & 1)==0)
    && (PIXCIDXXDalsaFalconParms.keeper.adjstate[getUnitID()]!=null))
    captadjparms=adjstate=(PIXCIDXXDalsaFalconState)
      PIXCIDXXDalsaFalconParms.keeper.adjstate[getUnitID()].clone();
  else
    captadjparms=adjstate=new PIXCIDXXDalsaFalconState();

  // Rs232 static, preserved through <b>New State</b>
  if (((options & 4)!=0)||
      (PIXCIDXXDalsaFalconParms.keeper.rs232parm[getUnitID()]==null))
    PIXCIDXXDalsaFalconParms.keeper.rs232parm[getUnitID()]=
      new RS232SerialControlParms();

  // CamLinkSerialcntl static, preserved through <b>New State</b>
  if (((options & 4)!=0)
    || (PIXCIDXXDalsaFalconParms.keeper.camlinkparm[getUnitID()]==null))
    PIXCIDXXDalsaFalconParms.keeper.camlinkparm[getUnitID()]=
    new KxclibCamLinkSerialControlParms(vidobj!=null);

  // CamLinkSerialcntl static, preserved through <b>New State</b>
  if (((options & 4)!=0)
    || (PIXCIDXXDalsaFalconParms.keeper.clserparm[getUnitID()]==null))
    PIXCIDXXDalsaFalconParms.keeper.clserparm[getUnitID()]=
      new CamLinkCOMSerialControlParms("EPX",8);

  // Restore parameters.
  camstate=
    (DalsaFalconState)
    PIXCIDXXDalsaFalconParms.keeper.camstate[getUnitID()].clone();

  // Create any localized text.
  MoiFrases frases=new MoiFrases(this.getClass());
  mesgTip=frases.ftext(
"The camera manufacturer has not yet specified allowable or suggested "+
"limits for the Controlled Frame Rate.  Image quality will be affected "+
"if the Controlled Frame Rate is too large.  Reduce the Controlled Frame "+
"Rate as needed for acceptable image quality."
      );

  // Create Controller classes.
  camctrl=pan_camctrl=new DalsaFalconControl(this,
    (DalsaFalconState)camstate,
    (vidobj==null)
      ?PIXCIDXXDalsaFalconParms.keeper.clserparm[getUnitID()]
      :PIXCIDXXDalsaFalconParms.keeper.camlinkparm[getUnitID()],
    camtitle,cameraName(submodel),
    (vidobj==null)
      ?new CamLinkCOMSerialControl("EPX",8)
      :new KxclibCamLinkSerialControl(kpxlib,getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
    );

  // Pick variable values from camera state or form property class.
  lst_exposuremode=new MuiListInput(this,
    new RefIntVar(((DalsaFalconState)camstate).exposuremode),
    frases,"Camera Exposure Mode",MuiStyle1.intWidth,true,
    32);
  lst_exposuremode.addItem(frases,
    "Prog. Rate, Prog. Exp.",IntX.CC(112,112));
  lst_exposuremode.addItem(frases,
    "Smart Ext. Rate & Exp.",IntX.CC(120,115));
  lst_exposuremode.addItem(frases,
    "Ext. Sync, Prog. Exp.",IntX.CC(120,112));
    lst_exposuremode.fixVar();
    lst_exposuremode.setTip(frases,
"Camera's operating mode; a duplicate of the Exposure Mode control for "+
"convenience. See the Dalsa camera's manual for more information."
      );

  lst_triggerinput=new MuiListInput(this,
    new RefIntVar(adjstate.triginput),
    frases,"Trigger Input",MuiStyle1.intWidth,true,
    32);
  lst_triggerinput.addItem(frases,
    "None",(int)'n');
  lst_triggerinput.addItem(frases,
    "Rising Edge",(int)'+');
  lst_triggerinput.addItem(frases,
    "Falling Edge",(int)'-');
  lst_triggerinput.addItem(frases,
    "Snap Button",
    "Button",
    (int)'b');
  lst_triggerinput.fixVar();
  lst_triggerinput.setTip(frases,
"In camera modes where initiation of each line exposure is controlled "+
"externally (to the camera), how each single exposure is to be initiated: "+
"periodically by the imaging board, by the rising edge of an H Valid signal, "+
"or the falling edge of an H Valid signal."
    );

  dox_mode=new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,true,
    131072);
  dox_mode.add(frases,"Single Shot",(int)'s',true);
  dox_mode.add(frases,"Continuous",(int)'c',true);
  dox_mode.fixVar();
  dox_mode.setTip(frases,
"In camera modes where initiation of each exposure is controlled externally "+
"(to the camera), whether the imaging board is to continuously generate "+
"periodic exposure pulses."
      );

  ni_framerate=new MuiNumInput(this,frases,
    "Controlled Frame Rate",null,
    new RefDblVar(adjstate.framerate),
    new MoiConstraintDblFreq(0.003,58000.0),
      new MoiStrDblFreq(102,3,
      MuiStyle1.intWidth,786438,
      262144,
      262144
	 ),   // str
      new MoiIncDecDbl(1.),
      MuiStyle1.intWidth,
      -1069481952
      );
  ni_framerate.setTip(frases,
"In camera modes where the initiation of each exposure is controlled "+
"externally (to the camera) and where the imaging board is generating "+
"periodic exposure pulses, the period, or rate, of the exposure pulses."
      );

  ni_exposure=new MuiNumInput(this,frases,
    "Controlled Exposure",null,
    new RefDblVar(adjstate.exposure),
    new MoiConstraintDblTime(0.064,
		4.*Math.pow(2.,7.)*Math.pow(2.,16.)/62.5),
      new MoiStrDblTime(102,3,
      MuiStyle1.intWidth,
      7,
      1,
      1
	 ),   // str
      new MoiIncDecDbl(10.),
      MuiStyle1.intWidth,
      -1069481952
      );
  ni_exposure.setTip(frases,
"In camera modes where the duration of each exposure is controlled externally "+
"(to the camera) and by the imaging board, the duration of the exposure "+
"pulses."
      );

  btn_std=new MuiStdBtn(this,512,64);

  // Picks model and size dependent parameters and values and adds then to frame.
  initModelAndWidgets();

  // Pick variable values from camera state or form property class.
  getMuiInput(null);

  // Disable controls based on state.
  setMuiDisable(camstate);

  // Setup Capture Panel.
  MuiBoxN pan1=new MuiBoxN(frases,"Exposure & Rate",
    new GridBagLayout(),3407872);
  AwtX.gridBagAdd(pan1,0,-1,2,2,GridBagConstraints.EAST,lst_exposuremode);
  AwtX.gridBagAdd(pan1,1,-1,1,1,GridBagConstraints.EAST,ni_framerate);
  AwtX.gridBagAdd(pan1,1,-1,1,1,GridBagConstraints.EAST,ni_exposure);
  AwtX.gridBagAdd(pan1,1,-1,1,1,GridBagConstraints.EAST,lst_triggerinput);
  AwtX.gridBagAdd(pan1,0,-1,2,1,GridBagConstraints.EAST,
      dox_mode,MuiStyle.getScaledVerticalInsets(50));
  AwtX.gridBagAdd(pan1,0,2,1,1,GridBagConstraints.SOUTHWEST,
      btn_std);

  // Setup Sizes & Res Panel.
  MuiBoxN pan4=new MuiBoxN(frases,"Resolution",new GridBagLayout(),3407872);
  AwtX.gridBagAdd(pan4,0,-1,1,1,GridBagConstraints.EAST,
		  GridBagConstraints.HORIZONTAL,
		  btn_aoiall,MuiStyle.getScaledVerticalInsets());
  AwtX.gridBagAdd(pan4,0,-1,1,1,GridBagConstraints.EAST,
		  GridBagConstraints.HORIZONTAL,
		  btn_aoisub);

  // Setup Cards in the left panel.

  card0=new MuiCard(393216);
  card0.addCard(frases,"Buf","Capt Buf",box_bufs);
  card0.addCard(frases,"Res","Capt Res",pan4);
  card0.addCard(frases,"Trig","Capt Trig",pan1);

  card=new MuiCard(1310720);
  card.addCard(frases,"Capt",new MuiBox1(frases,"Capture",
	new MuiBorderPanel(
			     null,
			     null,
			     card0,
			     null,
			     box_live)));
  card.addCard(frases,"Preset",pan_saved);


  // Position the window.
  swingSetLayout(new BorderLayout());
  swingAdd("Center",new MuiBox1(camtitle,pan_camctrl));
  swingAdd("West",new MuiBox1((vidobj==null)?kpxlib.getBoardName():
      kpxlib.modelName(kpxlib.getConfModel(vidobj.getUnitID()),true),card));
  pack();
  this.setVisible(true);
  super.setHooks();
}


/**

Save the camera, serial control and adjustment states for later panels,
then release the control panel.

**/

public void dispose() {
  if (pan_camctrl!=null) {
    try {
      // If the camera control holds another state type, the previously saved state is kept.
      PIXCIDXXDalsaFalconParms.keeper.camstate[getUnitID()]=
        (DalsaFalconState)pan_camctrl.getCameraState();
    }
    catch (ClassCastException exception) {
    }
    // Only the saved slot whose class matches the link in use is replaced. The other serial
    // parameters are left as they were.
    if (pan_camctrl.getRS232Parms().getClass().getName()
        .equals(PIXCIDXXDalsaFalconParms.keeper.rs232parm[getUnitID()].getClass().getName()))
      PIXCIDXXDalsaFalconParms.keeper.rs232parm[getUnitID()]=
        (RS232SerialControlParms)pan_camctrl.getRS232Parms();
    if (pan_camctrl.getRS232Parms().getClass().getName()
        .equals(PIXCIDXXDalsaFalconParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
      PIXCIDXXDalsaFalconParms.keeper.camlinkparm[getUnitID()]=
        (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
    if (pan_camctrl.getRS232Parms().getClass().getName()
        .equals(PIXCIDXXDalsaFalconParms.keeper.clserparm[getUnitID()].getClass().getName()))
      PIXCIDXXDalsaFalconParms.keeper.clserparm[getUnitID()]=
        (CamLinkCOMSerialControlParms)pan_camctrl.getRS232Parms();
    // A clone is saved, so later edits through this panel's object do not change it.
    PIXCIDXXDalsaFalconParms.keeper.adjstate[getUnitID()]=
      (PIXCIDXXDalsaFalconState)adjstate.clone();
  }
  if (pan_camctrl!=null)
    pan_camctrl.dispose();
  super.dispose();
}


/**

Return the model number this panel supports.

**/

static public int getAdjustPanelType() {
  return TYPECAMERACUSTOM;
}


void getMuiInput(Object source) {
  adjstate.trigmode=dox_mode.getTheVar().get();
  adjstate.framerate=((RefDbl)ni_framerate.getTheVar()).get();
  adjstate.exposure=((RefDbl)ni_exposure.getTheVar()).get();
  adjstate.triginput=lst_triggerinput.getTheVar().get();
  super.getMuiInput(source);
}


void setMuiInput() {
  dox_mode.updateVar(adjstate.trigmode);
  lst_exposuremode.updateVar(((DalsaFalconState)camstate).exposuremode);
  ni_framerate.updateVar(adjstate.framerate);
  ni_exposure.updateVar(adjstate.exposure);
  lst_triggerinput.updateVar(adjstate.triginput);
  super.setMuiInput();
}


void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;
  boolean offline=pan_camctrl.isChannelOpenOrOffline();
  lst_exposuremode.setActive(offline,0);
  // All inputs act only while the channel is open or offline. The board's rate, trigger and mode
  // do not apply in the Prog. Rate, Prog. Exp. mode. Exposure is editable only in the Smart Ext.
  // Rate & Exp. mode.
  dox_mode.setActive(
      offline && dufstate.exposuremode!=IntX.CC(112,112),
		     0);
  ni_framerate.setActive(
      offline && adjstate.triginput==(int)'n'
	      && dufstate.exposuremode!=IntX.CC(112,112),
		     0);
  ni_exposure.setActive(
      offline && dufstate.exposuremode==IntX.CC(120,115),
		     0);
  lst_triggerinput.setActive(
      offline && dufstate.exposuremode!=IntX.CC(112,112),
		     0);
  super.setMuiDisable(camstate,vidstate);
}


private void initModelAndWidgets() {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;
  switch (submodel) {
  case 384:
    adjstate.camclock=1.0e6*dufstate.output;
    // The exposure runs from one count (1024 clocks) to 65536 counts at scale 2^7. Example: output
    // 40 gives 25.6 µs to about 214.7 s.
    ni_exposure.setConstraintsAndFix(
	new MoiConstraintDblTime(1024/dufstate.output,
	   Math.pow(2.,16.)*Math.pow(2.,7.)*256.*4/dufstate.output));
    ni_framerate.setConstraintsAndFix(
	new MoiConstraintDblFreq(1.0e-3,9e3));
    adjstate.trt=0.0;
    break;
  default:
    throw new IllegalArgumentException();
  }
}


void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;
  super.setMuiConstraints(camstate,vidstate);
}


void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;

  // AOI

  dufstate.aoiHeight=vidstate.vidformat.yviddim[1]*(dufstate.binning&0x0f);
  dufstate.aoiWidth=vidstate.vidformat.xviddim[1]*(dufstate.binning>>8);

  // Bits

  dufstate.bits=(dufstate.bits&0xff00)
            |(vidstate.vidformat.dat.pixbits[0][0][1]);

  // Extract image mode from configuration.

  if (vidstate.vidformat.pixelwidth[1]==1
      && vidstate.vidformat.pixelheight[1]==1) {
    // The binning is packed with the horizontal factor in the high byte and the vertical factor in
    // the low nibble. Example: 0x0201 is 2 across and 1 down. Both factors must be nonzero, since
    // the dimensions are divided by them.
    dufstate.binning=(vidstate.vidformat.pixelwidth[0]<<8)
            |(vidstate.vidformat.pixelheight[0]&0xff);
  }

  // Spread values to interface variables.

  double width=1024./adjstate.camclock;
  // The counts are stored as shorts, so they are masked back to 0..65535. The scale sits in bits 7
  // to 9 of PRINC.
  int exsync=(int)vidstate.xcdxxformat.exsync&65535,
      prin  =(int)vidstate.xcdxxformat.prin&65535,
      scale =(vidstate.xcdxxformat.PRINC&0x380)>>7;
  // This is the inverse of ratecalc. Example: exsync 39, width 25.6e-6 s and scale 0 give 998.4e-6
  // s, shown as 998.4 µs.
  double exposure=exsync*width*Math.pow(2.,(double)scale);
  double period=prin*width*Math.pow(2.,(double)scale);

  adjstate.exposure=1e6*exposure;
  // This is the reciprocal of the full cycle. Example: 998.4 µs of exposure, 1000 µs of period and
  // trt 0 give about 500.4 Hz.
  adjstate.framerate=1./(exposure+period+adjstate.trt);

  // Spread values to interface variables.

  if (dufstate.exposuremode==IntX.CC(112,112)) {
    // In the Prog. Rate, Prog. Exp. mode the camera times itself. Exposure, which is held in ms,
    // and rate are taken from the camera state, and the board trigger is off.
    adjstate.exposure=1e3* dufstate.exposure;
    adjstate.framerate=dufstate.syncfreq;
    adjstate.triginput=(int)'n';
  }

  // Frame Rate

  framemode(vidstate);

  // Trigger
  switch (vidstate.xcdxxformat.PRINC & 19) {
  // snapshot mode
   case 0 : case 16 :
     adjstate.triginput=(int)'b';
     adjstate.trigmode=(int)'s';
     break;
  //edge trigger mode
  case 1 : case 3 :
    adjstate.triginput=(int)'+';
    adjstate.trigmode=(int)'s';
    break;
  case 2: case 18 :
    adjstate.triginput=(int)'n';
    adjstate.trigmode=(int)'c';
    break;
  case 17 : case 19 :
    adjstate.triginput=(int)'-';
    adjstate.trigmode=(int)'s';
    break;
  default :
    break;
  }

  // Change Super-Class values to Interface Variables.  Must be done after
  // controls are set disabled and constraints, since these can change
  // value.

  super.formatToCameraAndWidgets(camstate,vidstate);

  // Control block.

  uploadCameraToFormat(camstate,vidstate);
}


void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;

  // Clocks, in MHz

  adjstate.camclock=1e6* dufstate.output;

  // Bits 8 and 4 are cleared first, so bit 4 is set only while the camera trigger is CC('1','l').
  vidstate.xcdxxformat.PRINC&=~(8+4);
  if (dufstate.trigger==IntX.CC('1','l'))
    vidstate.xcdxxformat.PRINC|=4;

  // Transfer

  vidstate.vidformat.yviddim[1]=dufstate.aoiHeight
    /((dufstate.binning&0xf)>>0);
  vidstate.vidformat.xviddim[1]=dufstate.aoiWidth
    /((dufstate.binning&0xf00)>>8);
  vidstate.vidformat.pixelwidth[0]=vidstate.vidformat.pixelheight[0]=
    vidstate.vidformat.pixelwidth[1]=vidstate.vidformat.pixelheight[1]=1;
  vidstate.vidformat.pixelheight[0]=((dufstate.binning&0xf)>>0);
  vidstate.vidformat.pixelwidth[0]=((dufstate.binning&0xf00)>>8);

  // Bits Two Formats

  vidstate.vidformat.dat.pixbits[0][0][0]=
    ((dufstate.bits)&0xf);
  vidstate.vidformat.dat.pixbits[0][0][1]=
    ((dufstate.bits)&0xf);
  switch(dufstate.bits&0xf) {
  case 8:
    vidstate.vidformat.dat.pixmems[0]=1;
    vidstate.vidformat.xviddim[3]=4;
    vidstate.vidformat.xdatdim[3]=4;
    break;
  case 10:
    vidstate.vidformat.dat.pixmems[0]=4101;
    vidstate.vidformat.xviddim[3]=4;
    vidstate.vidformat.xdatdim[3]=4;
    break;
  }

  // Exposure & Rate

  if (dufstate.exposuremode!=IntX.CC(112,112)) {
    ratecalc(camstate,vidstate);
  } else {
    adjstate.trigmode=(int)'s';
    adjstate.triginput=(int)'n';
    // When the camera times itself, the edge and periodic bits are cleared and both counts are set
    // to their minimum of 1.
    vidstate.xcdxxformat.PRINC&=~1;
    vidstate.xcdxxformat.PRINC&=~2;
    vidstate.xcdxxformat.exsync=1;
    vidstate.xcdxxformat.prin=1;
  }

  // Alt Timing

  vidstate.xcdxxformat.PRINC&=~0x40;

  // Mode

  framemode(vidstate);

  // Change Super-Class values to Interface Variables.  Must be done after
  // controls are set disabled and constraints, since these can change
  // value.

  super.cameraToFormatAndWidgets(camstate,vidstate);

  // Control block.

  uploadCameraToFormat(camstate,vidstate);
}


void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
    Object source) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;

  // defaults
  vidstate.xcdxxformat.PRINC=0;
  vidstate.xcdxxformat.EXSYNC=0;

  // Spread values to interface variables.

  if (dufstate.trigger==IntX.CC('1','l'))
    vidstate.xcdxxformat.PRINC|=4;

  // Trigger

  if (source==this.lst_triggerinput && pxlib!=null
	&& adjstate.triginput!=(int)'n')
    adjstate.trigmode=(int)'s';

  if (source==this.dox_mode && pxlib!=null
	&& adjstate.trigmode==(int)'c')
    adjstate.triginput=(int)'n';

  if (adjstate.trigmode==(int)'c')
    vidstate.xcdxxformat.PRINC|=2;

  // Exposure & Rate

  if (dufstate.exposuremode!=IntX.CC(112,112)) {
    // In the Ext. Sync, Prog. Exp. mode the exposure comes from the camera state, which holds it
    // in ms, so it is multiplied by 1e3 to give µs.
    if (dufstate.exposuremode==IntX.CC(120,112))
      adjstate.exposure=1e3* dufstate.exposure;
    if (source==this.ni_exposure)  // User changing it?
      adjstate.framerate=9.99e101; // off scale high
    ratecalc(camstate,vidstate);
  } else {
    adjstate.triginput=(int)'n';
  }

  // Trigger
  switch (adjstate.triginput) {
  case (int)'+': // rising edge of H Valid
    vidstate.xcdxxformat.PRINC|=2;
    vidstate.xcdxxformat.PRINC|=1;
    vidstate.xcdxxformat.PRINC&=~16;
    break;
  case (int)'-':  // falling edge of H Valid
    vidstate.xcdxxformat.PRINC|=2;
    vidstate.xcdxxformat.PRINC|=1;
    vidstate.xcdxxformat.PRINC|=16;
    break;
  case (int)'n':  // no trigger
    vidstate.xcdxxformat.PRINC&=~1;
    break;
  case (int)'b': // snap button
    vidstate.xcdxxformat.PRINC&=~1;
    vidstate.xcdxxformat.PRINC&=~2;
    break;
  }

  // Mode
  framemode(vidstate);

  // Change Super-Class values to Interface Variables.

  super.widgetsToCameraAndFormat(camstate,vidstate,source);

  // Control block.

  uploadCameraToFormat(camstate,vidstate);
}


private void uploadCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {
  try {
    byte[] data=pan_camctrl.getUploadDataStream();
    // The adjustment bytes go after the reset, transmit-EOT, receive-EOT and init sections.
    // downloadFormatToCamera reads them back from the same offset.
    System.arraycopy(data,0,vidstate.camcntl.cntldata8,
      vidstate.camcntl.cntlcntreset+vidstate.camcntl.cntlcntxmteot
        +vidstate.camcntl.cntlcntrcveot+vidstate.camcntl.cntlcntinit,
      data.length);
    vidstate.camcntl.cntlcntadj=data.length;
    // The timeout and retry counts only ever grow here, so a longer limit set elsewhere is kept.
    // The retries allow one more than the control asks for.
    vidstate.camcntl.cntlrcvtout=
      Math.max(vidstate.camcntl.cntlrcvtout,
	 pan_camctrl.getUploadDataTimeout());
    vidstate.camcntl.cntlretries=Math.max(vidstate.camcntl.cntlretries,
      pan_camctrl.getUploadDataRetries()+1);
  }
  catch (ArrayIndexOutOfBoundsException exception) {
    // When the stream does not fit, arraycopy throws before copying, so cntlcntadj and the limits
    // below keep their old values.
    ErrLog.postError((Component)this,mesgCamDataNotFit);
  }
  catch (SerialControlException exception) {
    ErrLog.post((Component)this,exception);
  }
}


void downloadFormatToCamera(CameraState camstate,Kpxcamcntl control) {
  // This acts only in control mode 4 and when an adjustment block was stored. Otherwise the camera
  // is left as it is.
  if (control.cntlmode!=4
      || control.cntlcntadj==0)
    return;
  try {
    byte[] data=new byte[control.cntlcntadj];
    System.arraycopy(control.cntldata8,
      control.cntlcntreset+control.cntlcntxmteot
        +control.cntlcntrcveot+control.cntlcntinit,data,0,data.length);
    pan_camctrl.setUploadDataStream(data);
  }
  catch (SerialControlException exception) {
    ErrLog.post((Component)this,exception);
  }
  return;
}


protected void aoiToWidgetsAndCameraAndFormat(
    CameraState camstate,Kpxvidstate vidstate,
    Jpxywindow field,Jpxywindow sub,Jpxywindow aoi) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;
  int horizshift=(dufstate.binning>>8),
      vershift=(dufstate.binning&15);

  // Pick field of view, alway tall oriented.

  if (aoi==null) {
    dufstate.aoiLeft=dufstate.aoiTop=0;
    dufstate.aoiWidth=dufstate.MAXWIDTH;
    dufstate.aoiHeight=dufstate.MAXHEIGHT;
  } else {
    // Each AOI edge is a multiple of the binning, the camera modulus and the board's data modulus.
    // Example: binning 2, modulus 4 and datdim 4 give a modulo of 4, so a left of 5 binned pixels
    // becomes 10 sensor pixels and rounds down to 8.
    int xmodulo=IntX.lcm(IntX.lcm(horizshift,dufstate.MODWIDTH),
		   Math.max(1,vidstate.vidformat.xdatdim[3])),
	ymodulo=IntX.lcm(IntX.lcm(vershift,dufstate.MODHEIGHT),
		  Math.max(1,vidstate.vidformat.ydatdim[3]));
    dufstate.aoiLeft=xmodulo*((horizshift*aoi.nwx)/xmodulo);
    dufstate.aoiTop=ymodulo*((vershift*aoi.nwy)/ymodulo);
    // Width and height are at least one modulo, so a tiny AOI still gives a valid size.
    dufstate.aoiWidth=Math.max(xmodulo,
			       xmodulo*((horizshift*aoi.xdim())/xmodulo));
    dufstate.aoiHeight=Math.max(ymodulo,
				ymodulo*((vershift*aoi.ydim())/ymodulo));
    // A mirrored image counts its left edge from the sensor's right edge.
    if (dufstate.mirror!=0)
      dufstate.aoiLeft=dufstate.MAXWIDTH-dufstate.aoiLeft
	-dufstate.aoiWidth;
  }

  // Spread values to interface variables.
  
  vidstate.vidres.x.setmaxdatsamples
	=vidstate.vidres.x.setmaxvidsamples
	=vidstate.vidres.y.setmaxdatsamples
	=vidstate.vidres.y.setmaxvidsamples
	=3;

    vidstate.vidformat.yviddim[1]=dufstate.aoiHeight
     /((dufstate.binning&0xf)>>0);
    vidstate.vidformat.xviddim[1]=dufstate.aoiWidth
      /((dufstate.binning>>8));

    // Reconstrain.

    pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight,dufstate);

  // Control block, cause can also come from setting dialog/window.

  uploadCameraToFormat(camstate,vidstate);
}


/**
protected boolean isCaptureSubEnabled(CameraState camstate,Kpxvidstate vidstate)

Called to see if the current image size is the <b>Capture Sub</b> condition.

@return <b>true</b> if <b>Capture Sub</b> is applicable.

**/

protected boolean isCaptureSubEnabled(CameraState camstate,Kpxvidstate vidstate) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;
  int horizshift=(dufstate.binning>>8),
    vershift=(dufstate.binning&15);
  // The image is at full sensor size divided by the binning.
  if ((vidstate.vidres.x.vidsamples==dufstate.MAXWIDTH/horizshift)
        && (vidstate.vidres.x.datsamples==dufstate.MAXWIDTH/horizshift)
        && (vidstate.vidres.y.vidsamples==dufstate.MAXHEIGHT/vershift)
        && (vidstate.vidres.y.datsamples==dufstate.MAXHEIGHT/vershift))
    return true;
  else
    return false;
}


/**
protected boolean isCaptureAllEnabled(CameraState camstate,Kpxvidstate
  vidstate)

Called to see if the current image size is the <b>Capture All</b> condition.

@return <b>true</b> if <b>Capture All</b> is applicable.

**/

protected boolean isCaptureAllEnabled(CameraState camstate,Kpxvidstate vidstate) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;
  int horizshift=(dufstate.binning>>8),
    vershift=(dufstate.binning&15);
  // Capture All applies only when the resolution matches the format and is not already at full
  // size.
  if ((vidstate.vidres.x.vidsamples!=vidstate.vidformat.xviddim[1])
        || (vidstate.vidres.y.vidsamples!=vidstate.vidformat.yviddim[1]))
    return false;
  if ((vidstate.vidres.x.vidsamples==dufstate.MAXWIDTH/horizshift)
        && (vidstate.vidres.x.datsamples==dufstate.MAXWIDTH/horizshift)
        && (vidstate.vidres.y.vidsamples==dufstate.MAXHEIGHT/vershift)
        && (vidstate.vidres.y.datsamples==dufstate.MAXHEIGHT/vershift))
    return false;
  else
    return true;
}


private void ratecalc(CameraState camstate,Kpxvidstate vidstate) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;
  vidstate.xcdxxformat.prin=0;
  vidstate.xcdxxformat.exsync=0;
  // One count lasts 1024 camera clocks. With camclock 4.0e7 Hz, width is 25.6e-6 s, so a 1000 µs
  // exposure gives exsync 39.06, stored as 39.
  double width=1024./adjstate.camclock;
  // The frame period left after exposure and trt is never negative. A frame rate the exposure
  // cannot meet gives the shortest period.
  double exposure=1e-6*adjstate.exposure,  // sec
      period=Math.max(0.,   // sec
	  1./adjstate.framerate-adjstate.trt-exposure);
  if (dufstate.exposuremode==IntX.CC(120,115)
    || dufstate.exposuremode==IntX.CC(120,112)) {
      // In the two external exposure modes the period is kept at 2 µs or more.
      period=Math.max(2.0e-6,period);
  }
  double exsync=exposure/width,
      prin=period/width;
  // Halve both counts, up to 7 times, until each fits in 16 bits.
  int scale=0;
  // Halve both counts together so their ratio is kept; each halving is paid back by one step of
  // the scale factor 2^scale. Example: exsync 200000 and prin 100000 need two halvings (50000 and
  // 25000), giving scale 2.
  for ( ; scale<7; ++scale) {
    if ((int)exsync<=65535 && (int)prin<=65535)
      break;
    exsync/=2.;
    prin/=2.;
  }
  // The loop exits with scale 7 at most. If halving seven times was not enough, the scale stays at
  // 7, the largest value bits 7 to 9 of PRINC can take, and both counts are clamped to 16 bits.
  if (scale>=7) {
    scale=7;
    exsync=Math.min(exsync,65535.);
    prin =Math.min(prin,65535.);
  }
  // With a trigger selected, the period count is forced to 1 whatever rate was entered.
  if (adjstate.triginput!=(int)'n')
    prin=1.;
  // Both counts are at least 1, so a zero exposure or period still writes 1.
  exsync=Math.max(1.,exsync);
  prin=Math.max(1.,prin);
  vidstate.xcdxxformat.PRINC&=~0x380;
  vidstate.xcdxxformat.PRINC|=scale<<7;
  // A count of 65535 stored through a short reads back as -1. Readers mask it with 65535, as
  // formatToCameraAndWidgets does.
  vidstate.xcdxxformat.exsync=(short)(int)exsync;
  vidstate.xcdxxformat.prin=(short)(int)prin;
}


private void framemode(Kpxvidstate vidstate) {
  DalsaFalconState dufstate=(DalsaFalconState)camstate;
  // These tests are made in order. Edge trigger with continuous mode gives periodicity 8, and edge
  // trigger with single shot gives 2. Periodic without an edge gives 1, and neither bit gives 4.
  // The Prog. Rate, Prog. Exp. mode always gives 1.
  if ((vidstate.xcdxxformat.PRINC&1)==1 && adjstate.trigmode==(int)'c'
    && dufstate.exposuremode!=IntX.CC(112,112))
	vidstate.vidformat.is.fieldperiodicity=8;
    else if ((vidstate.xcdxxformat.PRINC&1)==1 && adjstate.trigmode==(int)'s'
       && dufstate.exposuremode!=IntX.CC(112,112))
	vidstate.vidformat.is.fieldperiodicity=2;
  else if ((vidstate.xcdxxformat.PRINC&3)==2
    && dufstate.exposuremode!=IntX.CC(112,112))
    vidstate.vidformat.is.fieldperiodicity=1;
  else if ((vidstate.xcdxxformat.PRINC&3)==0
    && dufstate.exposuremode!=IntX.CC(112,112))
    vidstate.vidformat.is.fieldperiodicity=4;  // snapshot mode
  if (dufstate.exposuremode==IntX.CC(112,112))
    vidstate.vidformat.is.fieldperiodicity=1;
}


/**
public void muiAction(Object source,Object etc)

Callback for each different event sent by the various controls on the panel
or menu(s).  The callback occurs after each event, and is in addition to any
callbacks established with the controls themselves.  This is called
directly when a menu item or other non-<b>MuiInput</b> occurs.  This method
should generally be called by such controls (and <b>MuiInput</b>'s?) after any
<b>muiAction</b> specific processing.  The caller must detect whether
<b>muiAction</b> is being called from within itself or other service routine,
to avoid possible unwanted recursion, which is easily the case when
<b>muiAction</b> (or <b>MuiVar</b> callbacks) in turn cause the value of
widgets to change via code, and the widgets in turn force additional
<b>muiAction</b>'s to occur.

@param source The source of the event.

@param etc Additional event information.
**/

public void muiAction(Object source,Object etc,Object extra) {
  synchronized(this) {
    if (source instanceof MuiDialog && source==dlg_tip) {
      // The closed tip dialog is forgotten, so the next button press builds a new one.
      dlg_tip=null;
      return;
    }
  }
  if (source.equals(btn_std)) {
    if (etc instanceof Integer)
      switch ((Integer)etc) {
      case 512:
        synchronized(this) {
          if (dlg_tip!=null)
            dlg_tip.setVisible(true);
	  else {
            Frase[] mesg=Frase.roff(MuiStyle.largeLabelFont(),
	      MuiAWT.screenSize.width/2,mesgTip);
	    dlg_tip=MuiMesgDialog.makeMuiMesgDialog(MuiDialog.parentMuiWindowOf(this),this,false,
              new Frase((MuiDialog.parentMuiWindowOf(this).getTitle())),
	      MuiDialog.parentMuiWindowOf(this).getScriptTitle(),mesg,
	      MuiStyle.largeLabelFont());
	  }
	}
        return;
    }
  }

  // Send options info.
  if (source==this.lst_exposuremode) {
    // The exposure mode is mirrored into the camera control panel and handled only there.
    this.pan_camctrl.lst_exposuremode.updateVar(this.lst_exposuremode.
	getTheVar().get());
    this.pan_camctrl.muiAction(this.pan_camctrl.lst_exposuremode,null);
    return;
  }

  // Convert text fields to variables and swallows.
  if (source instanceof MuiInput)
    getMuiInput(source);

  // Let parent resolve.
  super.muiAction1(source,etc);
  return;
}


private String cameraName(int model) {
  switch (model) {
  // 0x180 is the same submodel 384 that initModelAndWidgets accepts.
  case 0x180:
    return "1.4M100";
  default:
    return "";
  }
}

}
