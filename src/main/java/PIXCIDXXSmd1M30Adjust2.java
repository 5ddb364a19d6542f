/*
 * Builds the capture-adjustment window for one camera family on an imaging board unit. It converts
 * between the user's trigger, exposure and frame-rate settings and the board's packed
 * configuration words. Per-unit state is kept in the PIXCIDXXSmd1M30Parms.keeper arrays indexed by
 * getUnitID(): the constructor works on clones of those entries, and dispose writes them back.
 * Widget edits reach adjstate through getMuiInput, and widgetsToCameraAndFormat encodes adjstate
 * into initialargs and the capture format. formatToCameraAndWidgets decodes those words back into
 * adjstate, and cameraToFormatAndWidgets applies the camera's sync and binning to the format.
 * setMuiDisable keeps control enablement consistent with the camera state.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * The trigger tab edits adjstate and the camera-control panel edits camstate. The two meet in the
 * format conversion methods, which read camstate flags such as externalSync and write adjstate.
 */
class PIXCIDXXSmd1M30Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee
{
/**
 * Single Shot ('s') versus Continuous ('c'); the character codes are stored as ints in
 * adjstate.trigmode.
 */
MuiDoxInput dox_mode;
/**
 * Bound to adjstate.framerate, the same field as ni_trigerate; flp_framerate shows only one of the
 * two at a time.
 */
MuiNumInput ni_framerate;
MuiNumInput ni_exposure;
/**
 * Minimum retrigger period; it shares adjstate.framerate with ni_framerate, so editing either one
 * changes the value the other displays.
 */
MuiNumInput ni_trigerate;
/**
 * Signed pixel shift added to the per-binning horizontal offset in cameraToFormatAndWidgets; it is
 * laid out only for submodel 2058.
 */
MuiNumInput ni_hoffsetoffset;
/**
 * Trigger input codes: 'n' none, '+' rising edge, '-' falling edge.
 */
MuiListInput lst_triggerinput;
/**
 * Mirror of the camera panel's sync mode: 0 is internal, 1 is external. muiAction forwards changes
 * to the camera panel instead of storing them here.
 */
MuiListInput lst_syncmode;
/**
 * Holds ni_framerate under key 'f' and ni_trigerate under key 't'.
 */
MuiFlip flp_framerate;

/**
 * Also assigned to captadjparms, so the superclass and this class share the same object.
 */
PIXCIDXXSmd1M30State adjstate=null;
/**
 * The same object as camctrl; the type built depends on submodel.
 */
CameraControlRS232 pan_camctrl;
/**
 * 2058 selects the P state and control classes and the binning geometry table; 2052 adds the Bayer
 * and white-balance widgets.
 */
int submodel;
/**
 * Outer tab set; setMuiDisable switches it to "Capt". It stays null until the constructor reaches
 * the layout step.
 */
MuiCard card;
/**
 * Inner capture tab set; setMuiDisable switches it to "Trig".
 */
MuiCard card0;


/**
 * The options bits used here are: 1 resets the camera state and ignores saved adjust state, 4
 * resets the serial parameters, and 0x40 passes NOSHOWANDTELL to the camera panel.
 */
public PIXCIDXXSmd1M30Adjust2(MuiFrame frame, Kpxlib kpmlib, VideoImageObj imobj, ImageVorkerVideo imworker, int options,int submodel,String name)
 {
 super(frame,kpmlib,imobj,imworker,true,options);
 this.submodel = submodel;
 // A fresh camera state is created when bit 1 is set or nothing is saved yet. Submodel 2058 gets
 // an SMD1M30PState; every other submodel gets an SMD1M30State.
 if((options&1)!=0 || PIXCIDXXSmd1M30Parms.keeper.camstate[getUnitID()]==null)
  PIXCIDXXSmd1M30Parms.keeper.camstate[getUnitID()] = (submodel!=2058)?new SMD1M30State():new SMD1M30PState();
 // When saved adjust state exists and bit 1 is clear, this window works on a clone of it. The
 // keeper entry is replaced only in dispose.
 if((options&1)==0 && PIXCIDXXSmd1M30Parms.keeper.adjstate[getUnitID()]!=null)
  captadjparms = adjstate = (PIXCIDXXSmd1M30State)PIXCIDXXSmd1M30Parms.keeper.adjstate[getUnitID()].clone();
 else
  captadjparms = adjstate = new PIXCIDXXSmd1M30State();
 // Serial parameters are created when bit 4 is set or none are saved; they are passed by reference
 // to the camera panel below.
 if((options&4)!=0 || PIXCIDXXSmd1M30Parms.keeper.rs232parm[getUnitID()]==null)
  PIXCIDXXSmd1M30Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
 // camstate is a clone of the keeper's entry; dispose reads the camera panel's state back into the
 // keeper.
 camstate = (SMD1M30State)PIXCIDXXSmd1M30Parms.keeper.camstate[getUnitID()].clone();
 // The camera panel built next is an SMD1M30PControl for submodel 2058 and an SMD1M30Control
 // otherwise, labelled "1M30" for 2051 and "1M30PC" for the rest.
 MoiFrases frases = new MoiFrases(getClass());
 //
 // Add camera controls
 //
 if(submodel != 2058)
  camctrl = pan_camctrl = new SMD1M30Control(this,(SMD1M30State)camstate,PIXCIDXXSmd1M30Parms.keeper.rs232parm[getUnitID()],name,submodel==2051?"1M30":"1M30PC","", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
 else
  camctrl = pan_camctrl = new SMD1M30PControl(this,(SMD1M30PState)camstate,PIXCIDXXSmd1M30Parms.keeper.rs232parm[getUnitID()],name,"1M30P","", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
 // The sync list starts at 1 when camstate.externalSync is true and at 0 otherwise.
 lst_syncmode =
  new MuiListInput(this,new RefIntVar(((SMD1M30State)camstate).externalSync?1:0),
    frases,"Camera Sync Mode", MuiStyle1.intWidth,true,32);
 // Item values 0 and 1 are passed unchanged to the camera panel's own sync list in muiAction.
 lst_syncmode.addItem(frases,"Internal",0);
 lst_syncmode.addItem(frases,"External",1);
 lst_syncmode.fixVar();
 lst_syncmode.setTip(frases,
   "Camera's operating mode; a duplicate of the Sync Mode control for convenience. See the Dalsa (SMD) camera's manual for more information.");
 //
 // Add "single shot" versus "continuous" control
 //
 dox_mode = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,true,131072);
 dox_mode.add(frases,"Single Shot",(int)'s',true);
 dox_mode.add(frases,"Continuous",(int)'c',true);
 dox_mode.fixVar();
 dox_mode.setTip(frases,
   "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");
 //
 // Add trigger input control
 //
 lst_triggerinput = new MuiListInput(this,new RefIntVar(adjstate.triginput),frases,"Trigger Input", MuiStyle1.intWidth,true,32);
 // The same three codes are produced by formatToCameraAndWidgets from bits 0 and 4 of
 // initialargs[0].
 lst_triggerinput.addItem(frases,"None",(int)'n');
 lst_triggerinput.addItem(frases,"Rising Edge",(int)'+');
 lst_triggerinput.addItem(frases,"Falling Edge",(int)'-');
 lst_triggerinput.fixVar();
 lst_triggerinput.setTip(frases,
   "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");
 //
 // Add frame rate
 //
 ni_framerate =
  new MuiNumInput(this,frases,
    "Controlled Frame Rate",
    null,
    new RefDblVar(adjstate.framerate),
    new MoiConstraintDblFreq(.01,400.),
    new MoiStrDblFreq(102,3,
    		MuiStyle1.intWidth, 786438,
    		262144,262144),
    new MoiIncDecDbl(1.)  ,MuiStyle1.intWidth,-1069481952);
 // ni_framerate is limited by a frequency constraint of .01 to 400 and steps by 1.
 ni_framerate.setTip(frases,
   "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
 //
 // Add re-trigger interval
 //
 ni_trigerate =
  new MuiNumInput(this,frases,
    "Min. Retrigger Period",
    null,
    new RefDblVar(adjstate.framerate),
    new MoiConstraintDblFreq(.01,400.),
    new MoiStrDblFreq(102,3,
    		MuiStyle1.intWidth,786528, 64,262144),
    new MoiIncDecDbl(.1) ,MuiStyle1.intWidth,-1069481952);
 // The retrigger widget has the same .01 to 400 frequency limits as ni_framerate but steps by .1.
 ni_trigerate.setTip(frases,
   "The minimum period after application of one trigger during which any additional triggers are ignored.");
 // 
 // Add exposure time
 //
 ni_exposure =
  new MuiNumInput(this,frases,
    "Controlled Exposure",
    null,
    new RefDblVar(adjstate.exposure),
    new MoiConstraintDblTime(0.01024,
    		                 Math.pow(2.,16)*256.*Math.pow(2.,7)/25000.),
    new MoiStrDblTime(102,3,
    		MuiStyle1.intWidth,7,2,2),
    new MoiIncDecDbl(.1)   ,MuiStyle1.intWidth,-1069481952);
 // Exposure is kept in the milliseconds that widgetsToCameraAndFormat divides by 1e3. The upper
 // limit is 2^16 * 256 * 2^7 / 25000, about 85899.35, and the lower limit is 0.01024.
 ni_exposure.setTip(frases,
   "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
 //
 // Add horizontal offset offset control
 //
 ni_hoffsetoffset =
  new MuiNumInput(this,frases,
    "H-Offset Offset",
    null,
    new RefIntVar(adjstate.hoffsetoffset),
    new MoiConstraintLong(-200L,200L),
    new MoiStrLong(10), new MoiIncDecLong(1L)   ,MuiStyle1.intWidth,-1069481952);
 // The value is clamped to -200..200 here, and cameraToFormatAndWidgets also floors the resulting
 // hoffset at 0.
 ni_hoffsetoffset.setTip(frases,
   "Newer revisions of the camera may have slightly different timing, causing columns of black pixels on the right or left. Use this control to compensate for altered timing and shift the image. Warning: Excessively large values may prevent image capture or may cause the image to be garbled.");
 //
 // Add bayer controls
 //
 if(submodel == 2052)
  {
  // Only submodel 2052 gets the white-balance panel and the Bayer sharpen and algorithm widgets;
  // the later null checks skip them for other submodels.
  pan_whitebalance2 =
    new WhiteBalance2Panel(this,pan_camctrl,kpmlib,imobj,imworker,PIXCIDXXSmd1M30Parms.keeper.wbparm[getUnitID()],513);
  addBayerSharpenWidget(frases);
  addBayerAlgWidget(frases);
  }
 //
 // Add frame rate or trigger rate--it's shown instead of trigger rate if
 // camera is free running or if !(triggered with pixci as timing source)
 //
 flp_framerate = new MuiFlip();
 // The keys 'f' and 't' must match the values setMuiDisable passes to setFlip.
 flp_framerate.addFlip((int)'f',ni_framerate);
 flp_framerate.addFlip((int)'t',ni_trigerate);
 //
 // Bring everything into consistency with everything else
 //
 getMuiInput(null);
 // Enablement is set before the layout is built, while card and card0 are still null.
 setMuiDisable(camstate);
 //
 // Group controls
 //
 MuiBoxN panE = new MuiBoxN(frases,"Trigger",new GridBagLayout(),3407872);
 AwtX.gridBagAdd(panE,0,-1,1,1,GridBagConstraints.EAST,lst_syncmode);
 AwtX.gridBagAdd(panE,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
 AwtX.gridBagAdd(panE,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
 AwtX.gridBagAdd(panE,0,-1,1,1,GridBagConstraints.EAST,lst_triggerinput);
 // The mode row gets scaled vertical insets of 50 to set it apart from the rows above.
 AwtX.gridBagAdd(panE,0,-1,1,1,GridBagConstraints.EAST,dox_mode,MuiStyle.getScaledVerticalInsets(50));
 MuiBoxN topleftE = new MuiBoxN(frases,"Resolution",new GridBagLayout(),3407872);
 // The H-offset control appears only for submodel 2058, the only branch of
 // cameraToFormatAndWidgets that uses hoffsetoffset.
 if(submodel==2058)
  AwtX.gridBagAdd(topleftE,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_hoffsetoffset);
 if(ni_sharpen!=null)
  AwtX.gridBagAdd(topleftE,0,-1,1,1,GridBagConstraints.EAST,ni_sharpen);
 if(lst_bayeralg!=null)
  AwtX.gridBagAdd(topleftE,0,-1,1,1,GridBagConstraints.EAST,lst_bayeralg);
 // The AOI buttons come from the superclass and are always placed last in the Resolution box.
 AwtX.gridBagAdd(topleftE,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall,MuiStyle.getScaledVerticalInsets());
 AwtX.gridBagAdd(topleftE,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);
 //
 // Lay out the panel in the window
 //
 card0 = new MuiCard(393216);
 card0.addCard(frases,"Buf",		"Capt Buf",		box_bufs);
 card0.addCard(frases,"Res",		"Capt Res",		topleftE);
 card0.addCard(frases,"Trig",		"Capt Trig",	panE);
 // Outer tabs: the capture box with live controls on its right, the saved presets, and optionally
 // color.
 card = new MuiCard(1310720);
 card.addCard(frases,"Capt",new MuiBox1(frases,"Capture",new MuiBorderPanel(null,null,card0,null,box_live)));
 card.addCard(frases,"Preset", pan_saved);
 // The Color tab exists only when the white-balance panel was built, which means submodel 2052.
 if(pan_whitebalance2!=null)
  card.addCard(frases,"Color",new MuiBox1(frases,"Color & White Balance",pan_whitebalance2));
 swingSetLayout(new BorderLayout());
 swingAdd("East",new MuiBox1(name,pan_camctrl));
 // The title is the board name when no image object is given, and the configured model name
 // otherwise.
 swingAdd("Center",new MuiBox1(imobj==null?kpmlib.getBoardName():kpmlib.modelName(kpmlib.getConfModel(imobj.getUnitID()),true),card));
 pack();
 setVisible(true);
 super.setHooks();
 }
/**
 * Saves the camera state, serial parameters and a clone of adjstate to the keeper. It reads them
 * from the camera panel before that panel is disposed.
 */
public void dispose()
 {
 if(pan_camctrl!=null)
  {
  // If the panel's state is not an SMD1M30State, the exception is swallowed and the keeper keeps
  // its previous camera state.
  try{ PIXCIDXXSmd1M30Parms.keeper.camstate[getUnitID()] = (SMD1M30State)pan_camctrl.getCameraState();}
   catch(ClassCastException e){}
  PIXCIDXXSmd1M30Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
  // A clone is stored rather than the live adjstate object.
  PIXCIDXXSmd1M30Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXSmd1M30State)adjstate.clone();
  }
 if(pan_camctrl!=null)
  pan_camctrl.dispose();
 // White-balance parameters are saved only when the panel exists, which means submodel 2052.
 if(pan_whitebalance2!=null)
  PIXCIDXXSmd1M30Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
 super.dispose();
 }
/**
 * Reports the custom camera adjust panel type to callers that choose a panel kind.
 */
public static int getAdjustPanelType()
 {
 return TYPECAMERACUSTOM;
 }
 
 /**
  * Copies widget values into adjstate. The frame rate comes from whichever rate widget triggered
  * the call; with a null source both assign, and ni_trigerate's value wins because it is read
  * second.
  */
 void getMuiInput(Object source)
 {
 adjstate.trigmode        = dox_mode.getTheVar().get();
 adjstate.triginput     = lst_triggerinput.getTheVar().get();
 adjstate.exposure    = ((RefDbl)ni_exposure.getTheVar()).get();
 adjstate.hoffsetoffset = ((RefInt)ni_hoffsetoffset.getTheVar()).get();
 if(source==null || source==ni_framerate)
  adjstate.framerate   = ((RefDbl)ni_framerate.getTheVar()).get();
 if(source==null || source==ni_trigerate)
  adjstate.framerate   = ((RefDbl)ni_trigerate.getTheVar()).get();
 // The superclass then reads its own widgets, such as buffers and AOI, into the shared
 // captadjparms.
 super.getMuiInput(source);
 }
 
 /**
  * Pushes adjstate back into the widgets. Both rate widgets receive the same framerate, and the
  * sync list is refreshed from camstate rather than adjstate.
  */
 void setMuiInput()
 {
 dox_mode.updateVar(adjstate.trigmode);
 lst_triggerinput.updateVar(adjstate.triginput);
 ni_framerate.updateVar(adjstate.framerate);
 ni_trigerate.updateVar(adjstate.framerate);
 ni_exposure.updateVar(adjstate.exposure);
 ni_hoffsetoffset.updateVar(adjstate.hoffsetoffset);
 lst_syncmode.updateVar(((SMD1M30State)camstate).externalSync?1:0);
 super.setMuiInput();
 }
 /**
  * No constraints depend on the format here; this override leaves every widget's range as built in
  * the constructor.
  */
 void setConstraints(CameraState camstate,Jxcformat jxcformat,
					 Jpxcamcard pxcamcard,Jpxvidmode jpxvidmode
					 )
  {
  }
 /**
  * Enables each trigger control only in the camera modes where it has an effect.
  */
 void setMuiDisable(CameraState camstate,Jxcformat jxcformat,
					Jpxcamcard pxcamcard,Jpxvidmode jpxvidmode
			   )
  {
  SMD1M30State state1 = (SMD1M30State)camstate;
  // The sync mode copy is editable only while the camera panel reports its channel open or
  // offline.
  lst_syncmode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
  // The previous activity of each control is kept so that newly enabled controls can be detected
  // below.
  boolean old_mode = dox_mode.getActive();
  boolean old_framerate = ni_framerate.getActive();
  boolean old_exposure = ni_exposure.getActive();
  boolean old_triggered = lst_triggerinput.getActive();
  boolean old_intertrig = ni_trigerate.getActive();

  dox_mode.setActive(state1.externalSync,0);
  // Frame rate is editable only when the board drives the camera: externally synced, untriggered
  // ('n') and continuous ('c').
  ni_framerate.setActive(state1.externalSync
		                 && adjstate.triginput==(int)'n'  //untriggered camera
		                 && adjstate.trigmode==(int)'c',      //continuous
		                 0);
  // Exposure length is settable only when the camera takes both sync and integration externally.
  ni_exposure.setActive(state1.externalIntegrate && state1.externalSync,0);
  lst_triggerinput.setActive(state1.externalSync,0);
  // The retrigger period depends only on an edge trigger being selected, not on externalSync.
  ni_trigerate.setActive((adjstate.triginput==(int)'+'||adjstate.triginput==(int)'-'),0);
  // Edge triggering shows the retrigger period in place of the frame rate. For example, triginput
  // '+' selects flip 't'.
  flp_framerate.setFlip((adjstate.triginput==(int)'+'||adjstate.triginput==(int)'-')?(int)'t':(int)'f');
  // When any control changes from inactive to active, the Capture and Trig tabs are brought
  // forward so it is visible. The null check covers calls made before layout, and an
  // IllegalArgumentException from setCard is ignored.
  if((!old_mode && dox_mode.getActive())||(!old_framerate && ni_framerate.getActive()) || (!old_exposure&&ni_exposure.getActive())||(!old_triggered && lst_triggerinput.getActive()) || (!old_intertrig && ni_trigerate.getActive())) 
   try{if(card!=null && card0!=null) {card.setCard("Capt"); card0.setCard("Trig");}}
   catch(IllegalArgumentException e){}
  super.setMuiDisable(camstate,jxcformat,pxcamcard,jpxvidmode);
  }

// Derive widget values from the format (jxcformat, pxcamcard)
 void formatToCameraAndWidgets(CameraState camstate_u,Jxcformat jxcformat,
   Jpxcamcard pxcamcard,Jpxvidmode jpxvidmode,Jpxvidparm jpxvidparm)
   {
   // Decodes initialargs back into the format's periodic mode and into adjstate.
   SMD1M30State camstate = (SMD1M30State)camstate_u;
   // Bit 2 clear means the board times the camera. Bit 1 then selects continuous (periodic 1) or
   // snap (periodic 4), and bit 0 (external trigger) overrides both with 2.
   if((pxcamcard.initialargs[0]&(1<<2)) == 0 /* Synchronous cam mode */)
    { if ((pxcamcard.initialargs[0]&(1<<1)) != 0 /* continuous pulsing */)
       jxcformat.pxform.periodic = 1;
      else
       jxcformat.pxform.periodic = 4;
	  if ((pxcamcard.initialargs[0]&(1<<0)) != 0 /* external trigger */)
	    jxcformat.pxform.periodic = 2;
	  }
    else
     jxcformat.pxform.periodic = 1; // FreeRun
   // Bit 1 alone gives the mode: clear is 's', set is 'c'.
   adjstate.trigmode = ((pxcamcard.initialargs[0]&(1<<1))==0)?(int)'s':(int)'c';
   adjstate.exposure = camstate.integrateTime;
   // These defaults stand unless the camera is both externally synced and integrated.
   adjstate.framerate = adjstate.fr;
   if(camstate.externalSync && camstate.externalIntegrate)
	{  
	// camclock 4E7 gives 12.8 microseconds per tick.
	double dx = 512.0/adjstate.camclock; //seconds per tick
	// initialargs[1] bits 16-31 hold the exposure tick count, and initialargs[0] bits 16-31 hold
	// the readout tick count.
	int horiz = (pxcamcard.initialargs[1]>>16)&0xFFFF;
    int vert = (pxcamcard.initialargs[0]>>16)&0xFFFF;
    // Bits 7-9 give a shift of 0..7; both counts are scaled by 2^shift.
    int integrationShift = (pxcamcard.initialargs[0]&((1<<9)|(1<<8)|(1<<7)))>>7;
	double dexposure, dreadout;   
    dexposure = horiz*dx*Math.pow(2.0,integrationShift);
    dreadout = vert*dx*Math.pow(2.0,integrationShift);
    // Example at 4E7 with shift 0: horiz 1000 gives 12.8 ms exposure; vert 2000 adds 25.6 ms of
    // readout, so the frame rate is 1/0.0384, about 26.04.
    adjstate.exposure = dexposure * 1000. /* ms */;
    adjstate.framerate = 1. / (dexposure + dreadout);
	}
   // Bits 0 and 4 decode as 0 or 16 to 'n', 1 to '+' and 17 to '-'. 16 means falling edge without
   // trigger enable and is treated as none. Other bit patterns cannot occur after the mask.
   switch(pxcamcard.initialargs[0]&0x11)
	  {
	  case 0: 
		  /* internal trigger*/ 
	  case 16: //invalid
		  adjstate.triginput = (int)'n'; break;
	  case 1:
		  adjstate.triginput = (int)'+'; break;
	  case 17:
		  adjstate.triginput = (int)'-'; break; 
	  }
   }
 /**
  * Applies camera state to the format and adjstate: sync forcing, snap mode, exposure, and image
  * geometry and timing for each submodel. widgetsToCameraAndFormat calls it before and after
  * encoding.
  */
 void cameraToFormatAndWidgets(CameraState camstate,Jxcformat jxcf, Jpxcamcard jpxcc, Jpxvidmode jpxvm, Jpxvidparm jpxp)
  {
  SMD1M30State state1 = (SMD1M30State)camstate;
  // Bit 2 is always cleared first and is set again below only for internal sync.
  jpxcc.initialargs[0] &= ~(1<<2);
  // With internal sync, the mode is forced to single shot with no trigger, bits 0 and 1 are
  // cleared, bit 2 is set and the format free-runs.
  if(!state1.externalSync)
   {
   adjstate.trigmode = (int)'s';
   adjstate.triginput = (int)'n';
   jpxcc.initialargs[0] &= ~3;
   jpxcc.initialargs[0] |= 0x4;
   jxcf.pxform.periodic = 1;
   }
  // Externally synced, single shot and untriggered is the snap case, periodic 4.
  if(state1.externalSync && adjstate.trigmode == (int)'s' && adjstate.triginput == (int)'n') //SNAP
   jxcf.pxform.periodic = 4;
  // When the camera integrates on its own, the exposure shown is the camera's integrateTime.
  if(state1.externalSync && !state1.externalIntegrate)
   adjstate.exposure = state1.integrateTime;
  // Submodel 2058 sets size, pixel aspect, horizontal offset, pixel clock and frame time from the
  // bin mode.
  if(submodel == 2058)
    {
	// These are the unbinned defaults. They stay in place for a bin mode not listed below, which
	// also leaves fval and fr unchanged.
	int x = 1024;
	int y = 1024;
	int xpixnum = 30;
	int ypixnum = 30;
	int hoffset = 21;  //offset pixels
	
    adjstate.camclock = 4E7;
    // binMode: high byte selects the vertical binning, low byte the horizontal binning
    switch (state1.binMode) {
    	// In every case x is 1024 divided by the horizontal factor and truncated, and camclock is
    	// 4E7 divided by that factor. xpixnum is 30 times the horizontal factor, ypixnum is 30
    	// times the vertical factor, y is 1024 divided by the vertical factor, and fval depends
    	// only on the vertical factor.
    	case 257:
    		adjstate.fval = 0.030691649999999997;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	// Example: 258 is horizontal factor 2 with no vertical binning, giving 512 x 1024,
    	// camclock 2E7, aspect 60:30 and base offset 16.
    	case 258:
    		x = 512;
    		hoffset = 16;
    		xpixnum = 60;
    		ypixnum = 30;
    		adjstate.camclock = 2E7;
    		adjstate.fval = 0.030691649999999997;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 259:
    		x = 341;
    		hoffset = 13;
    		xpixnum = 90;
    		ypixnum = 30;
    		adjstate.camclock = 1.3333333333333334E07;
    		adjstate.fval = 0.030691649999999997;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 260:
    		x = 256;
    		hoffset = 9;
    		xpixnum = 120;
    		ypixnum = 30;
    		adjstate.camclock = 1E7;
    		adjstate.fval = 0.030691649999999997;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 261:
    		x = 204;
    		hoffset = 9;
    		xpixnum = 150;
    		ypixnum = 30;
    		adjstate.camclock = 8E6;
    		adjstate.fval = 0.030691649999999997;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 262:
    		x = 170;
    		hoffset = 9;
    		xpixnum = 180;
    		ypixnum = 30;
    		adjstate.camclock = 6.666666666666667E06;
    		adjstate.fval = 0.030691649999999997;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 263:
    		x = 146;
    		hoffset = 8;
    		xpixnum = 210;
    		ypixnum = 30;
    		adjstate.camclock = 5.714285714285715E06;
    		adjstate.fval = 0.030691649999999997;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 264:
    		x = 128;
    		hoffset = 6;
    		xpixnum = 240;
    		ypixnum = 30;
    		adjstate.camclock = 5E6;
    		adjstate.fval = 0.030691649999999997;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	// 513 bins only vertically by 2, so x, hoffset and camclock keep their defaults of 1024,
    	// 21 and 4E7.
    	case 513:
    		y = 512;
    		xpixnum = 30;
    		ypixnum = 60;
    		adjstate.fval = 0.01637265;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 514:
    		y = 512;
    		x = 512;
    		hoffset = 16;
    		xpixnum = 60;
    		ypixnum = 60;
    		adjstate.camclock = 2E7;
    		adjstate.fval = 0.01637265;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 515:
    		y = 512;
    		x = 341;
    		hoffset = 13;
    		xpixnum = 90;
    		ypixnum = 60;
    		adjstate.camclock = 1.3333333333333334E07;
    		adjstate.fval = 0.01637265;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 516:
    		y = 512;
    		x = 256;
    		hoffset = 9;
    		xpixnum = 120;
    		ypixnum = 60;
    		adjstate.camclock = 1E7;
    		adjstate.fval = 0.01637265;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 517:
    		y = 512;
    		x = 204;
    		hoffset = 9;
    		xpixnum = 150;
    		ypixnum = 60;
    		adjstate.camclock = 8E6;
    		adjstate.fval = 0.01637265;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 518:
    		y = 512;
    		x = 170;
    		hoffset = 9;
    		xpixnum = 180;
    		ypixnum = 60;
    		adjstate.camclock = 6.666666666666667E06;
    		adjstate.fval = 0.01637265;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 519:
    		y = 512;
    		x = 146;
    		hoffset = 8;
    		xpixnum = 210;
    		ypixnum = 60;
    		adjstate.camclock = 5.714285714285715E06;
    		adjstate.fval = 0.01637265;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 520:
    		y = 512;
    		x = 128;
    		hoffset = 6;
    		xpixnum = 240;
    		ypixnum = 60;
    		adjstate.camclock = 5E6;
    		adjstate.fval = 0.01637265;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 769:
    		y = 341;
    		xpixnum = 30;
    		ypixnum = 90;
    		adjstate.fval = 0.01162085;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 770:
    		y = 341;
    		x = 512;
    		hoffset = 16;
    		xpixnum = 60;
    		ypixnum = 90;
    		adjstate.camclock = 2E7;
    		adjstate.fval = 0.01162085;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 771:
    		y = 341;
    		x = 341;
    		hoffset = 13;
    		xpixnum = 90;
    		ypixnum = 90;
    		adjstate.camclock = 1.3333333333333334E07;
    		adjstate.fval = 0.01162085;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 772:
    		y = 341;
    		x = 256;
    		hoffset = 9;
    		xpixnum = 120;
    		ypixnum = 90;
    		adjstate.camclock = 1E7;
    		adjstate.fval = 0.01162085;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 773:
    		y = 341;
    		x = 204;
    		hoffset = 9;
    		xpixnum = 150;
    		ypixnum = 90;
    		adjstate.camclock = 8E6;
    		adjstate.fval = 0.01162085;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 774:
    		y = 341;
    		x = 170;
    		hoffset = 9;
    		xpixnum = 180;
    		ypixnum = 90;
    		adjstate.camclock = 6.666666666666667E06;
    		adjstate.fval = 0.01162085;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 775:
    		y = 341;
    		x = 146;
    		hoffset = 8;
    		xpixnum = 210;
    		ypixnum = 90;
    		adjstate.camclock = 5.714285714285715E06;
    		adjstate.fval = 0.01162085;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 776:
    		y = 341;
    		x = 128;
    		hoffset = 6;
    		xpixnum = 240;
    		ypixnum = 90;
    		adjstate.camclock = 5E6;
    		adjstate.fval = 0.01162085;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1025:
    		y = 256;
    		xpixnum = 30;
    		ypixnum = 120;
    		adjstate.fval = 0.00922805;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1026:
    		y = 256;
    		x = 512;
    		hoffset = 16;
    		xpixnum = 60;
    		ypixnum = 120;
    		adjstate.camclock = 2E7;
    		adjstate.fval = 0.00922805;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1027:
    		y = 256;
    		x = 341;
    		hoffset = 13;
    		xpixnum = 90;
    		ypixnum = 120;
    		adjstate.camclock = 1.3333333333333334E07;
    		adjstate.fval = 0.00922805;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1028:
    		y = 256;
    		x = 256;
    		hoffset = 9;
    		xpixnum = 120;
    		ypixnum = 120;
    		adjstate.camclock = 1E7;
    		adjstate.fval = 0.00922805;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1029:
    		y = 256;
    		x = 204;
    		hoffset = 9;
    		xpixnum = 150;
    		ypixnum = 120;
    		adjstate.camclock = 8E6;
    		adjstate.fval = 0.00922805;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1030:
    		y = 256;
    		x = 170;
    		hoffset = 9;
    		xpixnum = 180;
    		ypixnum = 120;
    		adjstate.camclock = 6.666666666666667E06;
    		adjstate.fval = 0.00922805;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1031:
    		y = 256;
    		x = 146;
    		hoffset = 8;
    		xpixnum = 210;
    		ypixnum = 120;
    		adjstate.camclock = 5.714285714285715E06;
    		adjstate.fval = 0.00922805;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1032:
    		y = 256;
    		x = 128;
    		hoffset = 6;
    		xpixnum = 240;
    		ypixnum = 120;
    		adjstate.camclock = 5E6;
    		adjstate.fval = 0.00922805;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1281:
    		y = 204;
    		xpixnum = 30;
    		ypixnum = 150;
    		adjstate.fval = 0.00777645;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1282:
    		y = 204;
    		x = 512;
    		hoffset = 16;
    		xpixnum = 60;
    		ypixnum = 150;
    		adjstate.camclock = 2E7;
    		adjstate.fval = 0.00777645;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1283:
    		y = 204;
    		x = 341;
    		hoffset = 13;
    		xpixnum = 90;
    		ypixnum = 150;
    		adjstate.camclock = 1.3333333333333334E07;
    		adjstate.fval = 0.00777645;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1284:
    		y = 204;
    		x = 256;
    		hoffset = 9;
    		xpixnum = 120;
    		ypixnum = 150;
    		adjstate.camclock = 1E7;
    		adjstate.fval = 0.00777645;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1285:
    		y = 204;
    		x = 204;
    		hoffset = 9;
    		xpixnum = 150;
    		ypixnum = 150;
    		adjstate.camclock = 8E6;
    		adjstate.fval = 0.00777645;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1286:
    		y = 204;
    		x = 170;
    		hoffset = 9;
    		xpixnum = 180;
    		ypixnum = 150;
    		adjstate.camclock = 6.666666666666667E06;
    		adjstate.fval = 0.00777645;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1287:
    		y = 204;
    		x = 146;
    		hoffset = 8;
    		xpixnum = 210;
    		ypixnum = 150;
    		adjstate.camclock = 5.714285714285715E06;
    		adjstate.fval = 0.00777645;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1288:
    		y = 204;
    		x = 128;
    		hoffset = 6;
    		xpixnum = 240;
    		ypixnum = 150;
    		adjstate.camclock = 5E6;
    		adjstate.fval = 0.00777645;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1537:
    		y = 170;
    		xpixnum = 30;
    		ypixnum = 180;
    		adjstate.fval = 0.00683325;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1538:
    		y = 170;
    		x = 512;
    		hoffset = 16;
    		xpixnum = 60;
    		ypixnum = 180;
    		adjstate.camclock = 2E7;
    		adjstate.fval = 0.00683325;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1539:
    		y = 170;
    		x = 341;
    		hoffset = 13;
    		xpixnum = 90;
    		ypixnum = 180;
    		adjstate.camclock = 1.3333333333333334E07;
    		adjstate.fval = 0.00683325;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1540:
    		y = 170;
    		x = 256;
    		hoffset = 9;
    		xpixnum = 120;
    		ypixnum = 180;
    		adjstate.camclock = 1E7;
    		adjstate.fval = 0.00683325;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1541:
    		y = 170;
    		x = 204;
    		hoffset = 9;
    		xpixnum = 150;
    		ypixnum = 180;
    		adjstate.camclock = 8E6;
    		adjstate.fval = 0.00683325;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1542:
    		y = 170;
    		x = 170;
    		hoffset = 9;
    		xpixnum = 180;
    		ypixnum = 180;
    		adjstate.camclock = 6.666666666666667E06;
    		adjstate.fval = 0.00683325;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1543:
    		y = 170;
    		x = 146;
    		hoffset = 8;
    		xpixnum = 210;
    		ypixnum = 180;
    		adjstate.camclock = 5.714285714285715E06;
    		adjstate.fval = 0.00683325;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1544:
    		y = 170;
    		x = 128;
    		hoffset = 6;
    		xpixnum = 240;
    		ypixnum = 180;
    		adjstate.camclock = 5E6;
    		adjstate.fval = 0.00683325;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1793:
    		y = 146;
    		xpixnum = 30;
    		ypixnum = 210;
    		adjstate.fval = 0.00617205;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1794:
    		y = 146;
    		x = 512;
    		hoffset = 16;
    		xpixnum = 60;
    		ypixnum = 210;
    		adjstate.camclock = 2E7;
    		adjstate.fval = 0.00617205;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1795:
    		y = 146;
    		x = 341;
    		hoffset = 13;
    		xpixnum = 90;
    		ypixnum = 210;
    		adjstate.camclock = 1.3333333333333334E07;
    		adjstate.fval = 0.00617205;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1796:
    		y = 146;
    		x = 256;
    		hoffset = 9;
    		xpixnum = 120;
    		ypixnum = 210;
    		adjstate.camclock = 1E7;
    		adjstate.fval = 0.00617205;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1797:
    		y = 146;
    		x = 204;
    		hoffset = 9;
    		xpixnum = 150;
    		ypixnum = 210;
    		adjstate.camclock = 8E6;
    		adjstate.fval = 0.00617205;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1798:
    		y = 146;
    		x = 170;
    		hoffset = 9;
    		xpixnum = 180;
    		ypixnum = 210;
    		adjstate.camclock = 6.666666666666667E06;
    		adjstate.fval = 0.00617205;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1799:
    		y = 146;
    		x = 146;
    		hoffset = 8;
    		xpixnum = 210;
    		ypixnum = 210;
    		adjstate.camclock = 5.714285714285715E06;
    		adjstate.fval = 0.00617205;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 1800:
    		y = 146;
    		x = 128;
    		hoffset = 6;
    		xpixnum = 240;
    		ypixnum = 210;
    		adjstate.camclock = 5E6;
    		adjstate.fval = 0.00617205;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 2049:
    		y = 128;
    		xpixnum = 30;
    		ypixnum = 240;
    		adjstate.fval = 0.00563385;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 2050:
    		y = 128;
    		x = 512;
    		hoffset = 16;
    		xpixnum = 60;
    		ypixnum = 240;
    		adjstate.camclock = 2E7;
    		adjstate.fval = 0.00563385;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 2051:
    		y = 128;
    		x = 341;
    		hoffset = 13;
    		xpixnum = 90;
    		ypixnum = 240;
    		adjstate.camclock = 1.3333333333333334E07;
    		adjstate.fval = 0.00563385;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 2052:
    		y = 128;
    		x = 256;
    		hoffset = 9;
    		xpixnum = 120;
    		ypixnum = 240;
    		adjstate.camclock = 1E7;
    		adjstate.fval = 0.00563385;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 2053:
    		y = 128;
    		x = 204;
    		hoffset = 9;
    		xpixnum = 150;
    		ypixnum = 240;
    		adjstate.camclock = 8E6;
    		adjstate.fval = 0.00563385;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 2054:
    		y = 128;
    		x = 170;
    		hoffset = 9;
    		xpixnum = 180;
    		ypixnum = 240;
    		adjstate.camclock = 6.666666666666667E06;
    		adjstate.fval = 0.00563385;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 2055:
    		y = 128;
    		x = 146;
    		hoffset = 8;
    		xpixnum = 210;
    		ypixnum = 240;
    		adjstate.camclock = 5.714285714285715E06;
    		adjstate.fval = 0.00563385;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	case 2056:
    		y = 128;
    		x = 128;
    		hoffset = 6;
    		xpixnum = 240;
    		ypixnum = 240;
    		adjstate.camclock = 5E6;
    		adjstate.fval = 0.00563385;
    		adjstate.fr = 1/(adjstate.fval + adjstate.shift);
    		break;
    	}
	// All three dimensions and aspects are written even when the bin mode matched no case, in
	// which case they are the defaults.
	jxcf.pxform.xdim = x;
	jxcf.pxform.ydim = y;
    // The user offset is added and floored at 0. For example, base 21 with offset -30 gives 0, and
    // with offset 5 gives 26.
    jxcf.hoffset = Math.max(0,hoffset + adjstate.hoffsetoffset);
	jxcf.pxform.xaspect = xpixnum; 
	jxcf.pxform.yaspect = ypixnum;
    } else
    {
    // Other submodels support only 512 x 512 at 60 (bin mode 514) or 1024 x 1024 at 30.
    adjstate.camclock = 4E7;
	if(state1.binMode == 514)
	{
	    jxcf.pxform.xdim = 512;
	    jxcf.pxform.ydim = 512;
	    adjstate.fr = 60.;
		adjstate.fval = 0.014709999999999999;
	} else 
	{
		jxcf.pxform.xdim = 1024;
		jxcf.pxform.ydim = 1024;
		adjstate.fr = 30.;
		adjstate.fval = 0.031271;
	}
	}
	// With internal sync the fraction of fr is truncated. For example, fr 32.6 gives 320 fields
	// per 10 s and a timeout of 2 * ceil(100/320) = 2. With external sync the encoded rate is used.
	jxcf.pxform.vbfields = state1.externalSync ? (int)(10*adjstate.framerate) : 10 * (int)adjstate.fr;
	// vbfields counts fields per vbsecs seconds, so the pair describes the expected rate.
	jxcf.pxform.vbsecs = 10;
	// Math.max(1, ...) keeps a zero field count out of the division.
	jxcf.timeout = 2 * (int)Math.ceil(100./Math.max(1, jxcf.pxform.vbfields));
  }

//convert the requested exposure and frame period to tick counts, then divide
//by two repeatedly (raising the integration shift) until both counts
//fit the 16 bit hardware fields

void widgetsToCameraAndFormat(CameraState camstate_u,Jxcformat jxcformat,
	Jpxcamcard pxcamcard,Jpxvidmode jpxvidmode,Jpxvidparm jpxvidparm,Object source)
 {
 // Encodes adjstate into initialargs and the format: the trigger mode, the tick counts and the
 // shift.
 SMD1M30State state1 = (SMD1M30State)camstate_u;
 // Sets fval, fr and camclock for the current bin mode before the ticks are computed from them.
 cameraToFormatAndWidgets(camstate_u,jxcformat,pxcamcard,jpxvidmode,jpxvidparm);
 // Both words are zeroed, so every bit comes from this pass.
 pxcamcard.initialargs[0] = pxcamcard.initialargs[1] = 0;
 // The starting point is free-run with bit 2 set and periodic 1; external sync clears bit 2 below.
 pxcamcard.initialargs[0] |= (1<<2);
 jxcformat.pxform.periodic = 1; // FreeRun
 if ( adjstate.trigmode == (int)'c' ) 
  pxcamcard.initialargs[0] |= (1 << 1);
 // The counts default to 1 tick, which is what gets packed for internal sync.
 double dexposure = 1;
 double dreadout = 1;
 int integrationShift = 0;
 // With internal sync the period is the camera's own frame time plus shift.
 double viableT = adjstate.fval + adjstate.shift;
 if(state1.externalSync)
  {
   pxcamcard.initialargs[0] &= ~(1<<2);
   // When exposure is changed, the frame rate restarts from the camera's nominal fr before the
   // period is recomputed.
   if(source==ni_exposure)
    adjstate.framerate = adjstate.fr; //update framerate dial for settings from menu etc
   // Example at 4E7: dx is 12.8 microseconds, 10 ms exposure is 781.25 ticks, and 30 frames per
   // second is 2604.17 ticks, leaving 1822.92 for readout.
   double dx = 512.0/adjstate.camclock;
   double desiredExposureInSeconds =  adjstate.exposure / 1.e3;
   double desiredPeriodInSeconds = 1. / adjstate.framerate;
   dexposure = desiredExposureInSeconds / dx;
   dreadout = desiredPeriodInSeconds / dx - dexposure;
   // Readout may not be shorter than the camera's frame time. With fval 0.031271 the readout rises
   // to 2443.05 ticks in the example above.
   if(dreadout < adjstate.fval / dx)
    dreadout = adjstate.fval / dx;
   dreadout = Math.max(1, dreadout);  //if Framerate is too fast
   // The period actually achieved is (2443.05 + 781.25) * 12.8 microseconds, about 0.041271 s, so
   // the frame rate shown becomes about 24.23.
   viableT = ( dreadout + dexposure) * dx;  //rather than just 1/Framerate
   // Example: 1000 ms exposure at 0.5 frames per second gives 78125 ticks for each count. One
   // halving brings both to 39062.5 with shift 1.
   while ( integrationShift <= 7 && ( (int)dexposure > 0xFFFF || (int)dreadout > 0xFFFF)) {
    dexposure = dexposure / 2; 
    dreadout = dreadout / 2;
    ++ integrationShift;
   }
   // After eight halvings with a count still too large, the shift is pinned at its 3-bit maximum
   // of 7 and both counts are capped at 0xFFFF.
   if ( integrationShift >= 8 ) {
    integrationShift =   7 ; 
    dexposure = Math.min ( dexposure, (double) 0xFFFF) ;
    dreadout  = Math.min (dreadout , (double) 0xFFFF) ;  
   }
   // Neither count may be below 1 tick.
   dexposure = Math.max(1,dexposure);
   dreadout = Math.max(1, dreadout);
   }
  // Writes the achievable rate back, so the widget shows what the hardware will do.
  adjstate.framerate = 1 / viableT;
  // The packing matches formatToCameraAndWidgets: exposure goes in initialargs[1] bits 16-31,
  // shift in initialargs[0] bits 7-9 and readout in initialargs[0] bits 16-31.
  pxcamcard.initialargs[1] |= ((int)(dexposure )) << 16;
  pxcamcard.initialargs[0] |= (integrationShift ) << 7;
  pxcamcard.initialargs[0] |= ((int)(dreadout)) << 16;
  if(state1.externalSync && adjstate.trigmode==(int)'s') // SNAP
   jxcformat.pxform.periodic = 4;
  // An edge trigger overrides snap with periodic 2 and sets bit 1, the same bit continuous mode
  // uses.
  if(state1.externalSync && adjstate.triginput != (int)'n')
   {
   jxcformat.pxform.periodic = 2;
   pxcamcard.initialargs[0] |= (1<<1);
   }
  // With the example period of 0.041271 s this gives 242 fields in 10 s and a timeout of 2.
  jxcformat.pxform.vbfields = (int)(10. / viableT);
  jxcformat.pxform.vbsecs = 10;
  jxcformat.timeout = 2 * (int)Math.ceil(100./Math.max(1, jxcformat.pxform.vbfields));
  // A rising edge sets bit 0 only, and a falling edge sets bits 0 and 4; formatToCameraAndWidgets
  // decodes them as 1 and 17.
  switch(adjstate.triginput)
   {
   case (int)'-': 
   case (int)'+': 
	  pxcamcard.initialargs[0] |= (1<<0);
	  pxcamcard.initialargs[0] &= ~(1<<4);
	  if(adjstate.triginput == (int)'-')
      pxcamcard.initialargs[0] |= (1<<4);
	  break;
   case (int)'n':
	  pxcamcard.initialargs[0] &= ~(1<<0);
	  break;
   default:
	   break;
   }
 // This call must come last. It clears bit 2 again. With internal sync it sets bit 2 back, clears
 // bits 0 and 1, and forces single shot, no trigger and periodic 1, overriding what was built
 // above.
 cameraToFormatAndWidgets(camstate_u,jxcformat,pxcamcard,jpxvidmode,jpxvidparm);
 }
/**
 * A sync mode change is handed to the camera panel's own sync list and action. It returns early,
 * so adjstate and the superclass action are skipped.
 */
public void muiAction(Object source,Object param,Object extra)
 {
 if(source == lst_syncmode)
  {
  // Chooses SMD1M30Control or SMD1M30PControl according to which one the constructor built.
  if (pan_camctrl instanceof SMD1M30Control)
   {
   ((SMD1M30Control)pan_camctrl).lst_syncmode.updateVar(lst_syncmode.getTheVar().get());
   ((SMD1M30Control)pan_camctrl).muiAction(((SMD1M30Control)pan_camctrl).lst_syncmode, null);
   }	
  else
  {
	  ((SMD1M30PControl)pan_camctrl).lst_syncmode.updateVar(lst_syncmode.getTheVar().get());
	  ((SMD1M30PControl)pan_camctrl).muiAction(((SMD1M30PControl)pan_camctrl).lst_syncmode, null);
	  
  }	  
  return;
  }
 // Only input widgets update adjstate; other sources go straight to the superclass handler.
 if(source instanceof MuiInput)
  getMuiInput(source);
 super.muiAction1(source,param);
 }
///////////////////////////////////////////////////////////////////////////////////////////////////////////
static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
 {
 /**
  * A static nested class given its enclosing window explicitly; the reference is stored but not
  * read in this class.
  */
 private final PIXCIDXXSmd1M30Adjust2 outer;
public WhiteBalance2Panel(PIXCIDXXSmd1M30Adjust2 outer,CameraControlPanel ccpan,Kpxlib kpmlib,VideoImageObj imobj,ImageVorkerVideo imworker,PIXCIDXXWhiteBalanceParms parms,int options)
 {
 super(ccpan,kpmlib,imobj,imworker,parms,options);
 this.outer = outer;
 }
/**
 * A null name means this panel offers no standard filter entry.
 */
protected String nameOfStdFilter()
 {
 return null;
 }
/**
 * Fills wbparms with a preset for the mode index and returns false when indexToTriplet reports -1
 * for that index.
 */
protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC wbparms)
  {
  if(indexToTriplet(mode)==-1)
  	return false;
  // The triplet packs camb in bits 16-23, camc in bits 8-15 and kombc in bits 0-7.
  int camb = (indexToTriplet(mode)>>16)&0xFF;
  int camc = (indexToTriplet(mode)>>8)&0xFF;
  int kombc = (indexToTriplet(mode)>>0)&0xFF;
  wbparms.vidimage = new Kpxvidimage();

  // When options bit 0x200 is clear, bp.arg[0] is chosen by kombc. A kombc outside 0-4 leaves the
  // value from the new Kpxvidimage.
  if ((options & 0x200) == 0)
	  switch (kombc) {
	  case 3:
		  wbparms.vidimage.bp.arg[0] = 18;
		  break;
	  case 1:
		  wbparms.vidimage.bp.arg[0] = 51;
		  break;
	  case 0:
		  wbparms.vidimage.bp.arg[0] = 27;
		  break;
	  case 2:
		  wbparms.vidimage.bp.arg[0] = 15;
		  break;
	  case 4:
		  wbparms.vidimage.bp.arg[0] = 0;
		  break;
	  }
  // Presets come in pairs indexed by camb * _ncqmodes() + camc. Even indexes use cs.mode 0 at 100%
  // saturation; odd ones use cs.mode 1 at 110% with the matching csintorgb.
  switch(camb * _ncqmodes() + camc)
   {
// Cases 2 and 3 share the same references and target, with bright target 394.
case 2:
 	wbparms.vidimage.wb.brightreference[0][0] = 182;
	wbparms.vidimage.wb.brightreference[0][1] = 347;
	wbparms.vidimage.wb.brightreference[0][2] = 394;
	wbparms.vidimage.wb.brighttarget[0][0] = 394;
	wbparms.vidimage.wb.darkreference[0][0] = 0;
	wbparms.vidimage.wb.gamma[0][0] = 600; 
	wbparms.vidimage.cs.mode = 0;
    wbparms.vidimage.cs.order = 1;
    wbparms.vidimage.wb.mode = 3;
    wbparms.saturation = 100; //%
    break;
case 3:
	wbparms.vidimage.cs.mode = 1;
    wbparms.vidimage.cs.order = 1; 
    wbparms.vidimage.wb.mode = 3;
    wbparms.saturation = 110; //%
    PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbparms.csintorgb,(double)110/(double)100,(double)100/(double)100);
	wbparms.vidimage.wb.brightreference[0][0] = 182;	
	wbparms.vidimage.wb.brightreference[0][1] = 347;
	wbparms.vidimage.wb.brightreference[0][2] = 394;
	wbparms.vidimage.wb.brighttarget[0][0] = 394;
	wbparms.vidimage.wb.darkreference[0][0] = 0;
	wbparms.vidimage.wb.gamma[0][0] = 600; 
    break;

// Cases 4 and 5 set no darkreference, so it keeps whatever the new Kpxvidimage holds.
case 4:
	wbparms.vidimage.wb.brightreference[0][0] = 439;
	wbparms.vidimage.wb.brightreference[0][1] = 679;
	wbparms.vidimage.wb.brightreference[0][2] = 406;
	wbparms.vidimage.wb.brighttarget[0][0] = 679;
	wbparms.vidimage.wb.gamma[0][0] = 600; 
	wbparms.saturation = 100; //%
	wbparms.vidimage.cs.mode = 0;
    wbparms.vidimage.cs.order = 1;
    wbparms.vidimage.wb.mode = 3;
    break;
case 5:
	wbparms.vidimage.cs.mode = 1;
    wbparms.vidimage.cs.order = 1; 
    wbparms.vidimage.wb.mode = 3;
    wbparms.saturation = 110; //%
    PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbparms.csintorgb,(double)110/(double)100,(double)100/(double)100);
	wbparms.vidimage.wb.brightreference[0][0] = 439;
	wbparms.vidimage.wb.brightreference[0][1] = 679;
	wbparms.vidimage.wb.brightreference[0][2] = 406;
	wbparms.vidimage.wb.brighttarget[0][0] = 679;
	wbparms.vidimage.wb.gamma[0][0] = 600; 
    break;

// Cases 6 and 7 share references 601, 483 and 236, with target 601.
case 6:
	wbparms.vidimage.wb.brightreference[0][0] = 601;
	wbparms.vidimage.wb.brightreference[0][1] = 483;
	wbparms.vidimage.wb.brightreference[0][2] = 236;
	wbparms.vidimage.wb.brighttarget[0][0] = 601;
	wbparms.vidimage.wb.darkreference[0][0] = 0;
	wbparms.vidimage.wb.gamma[0][0] = 600; 
	wbparms.saturation = 100; //%
	wbparms.vidimage.cs.mode = 0;
    wbparms.vidimage.cs.order = 1;	
    wbparms.vidimage.wb.mode = 3;
    break;
case 7:
	wbparms.vidimage.cs.mode = 1;
    wbparms.vidimage.cs.order = 1; 
    wbparms.vidimage.wb.mode = 3;
    wbparms.saturation = 110; //%
    PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(wbparms.csintorgb,(double)110/(double)100,(double)100/(double)100);
	wbparms.vidimage.wb.brightreference[0][0] = 601;
	wbparms.vidimage.wb.brightreference[0][1] = 483;
	wbparms.vidimage.wb.brightreference[0][2] = 236;
	wbparms.vidimage.wb.brighttarget[0][0] = 601;
	wbparms.vidimage.wb.darkreference[0][0] = 0;
	wbparms.vidimage.wb.gamma[0][0] = 600; 
    break;

    // The default sets no references, only mode, gamma and 100% saturation.
    default:

    wbparms.vidimage.cs.mode = 0;
    wbparms.vidimage.cs.order = 1;
    wbparms.vidimage.wb.mode = 3;
    wbparms.vidimage.wb.gamma[0][0] = 600; 
    wbparms.saturation = 100; //%
   };


  // The color-correction matrix is the identity unless cs.mode is nonzero and saturation is
  // exactly 100, in which case csintorgb is copied.
  if(wbparms.vidimage.cs.mode == 0) 
   PIXCIDXXWhiteBalance2Panel.setIdentity(wbparms.ccintorgb);
   else 
   if (wbparms.saturation != 100)
    PIXCIDXXWhiteBalance2Panel.setIdentity(wbparms.ccintorgb);
  else
    LinearAlgebra.copy(wbparms.ccintorgb,wbparms.csintorgb);

  // replicate the first band's first component settings into all bands and components
  for(int bandid=0;bandid<2;bandid++)
	   {
	   // Band 0 component 0 supplies gamma, darkreference and brighttarget for all three
	   // components of bands 0 and 1.
	   wbparms.vidimage.wb.gamma[bandid][0] = 
		wbparms.vidimage.wb.gamma[bandid][1] = 
		wbparms.vidimage.wb.gamma[bandid][2] = 
		wbparms.vidimage.wb.gamma[0][0];
	   wbparms.vidimage.wb.darkreference[bandid][0] = 
		wbparms.vidimage.wb.darkreference[bandid][1] = 
		wbparms.vidimage.wb.darkreference[bandid][2] = 
		wbparms.vidimage.wb.darkreference[0][0];
	   wbparms.vidimage.wb.brighttarget[bandid][0] = 
		wbparms.vidimage.wb.brighttarget[bandid][1] = 
		wbparms.vidimage.wb.brighttarget[bandid][2] = 
		wbparms.vidimage.wb.brighttarget[0][0]; 
	   // brightreference is copied per component, so each band keeps three separate reference
	   // values.
	   wbparms.vidimage.wb.brightreference[bandid][0] =
		wbparms.vidimage.wb.brightreference[0][0]; 
	   wbparms.vidimage.wb.brightreference[bandid][1] =
		wbparms.vidimage.wb.brightreference[0][1]; 
	   wbparms.vidimage.wb.brightreference[bandid][2] =
		wbparms.vidimage.wb.brightreference[0][2]; 
	   }
	// Any mode with a valid triplet yields a preset, including those handled only by the default
	// case.
	return true;
	}
 }

}
