/*
 * Builds a capture adjustment panel that joins a camera control panel with the board's trigger,
 * exposure, frame-rate and resolution widgets, and converts between three views: the camera state,
 * the board's format fields (PRINC and EXSYNC bits, plus the exsync and prin counts) and the
 * widgets. Per-unit state sits in the static keeper arrays. The constructor creates or clones it,
 * the panel edits those copies, and dispose writes them back. Each conversion method picks a
 * per-count period FPS from model and submodel. ratecalc turns exposure and frame rate into two
 * 16-bit counts that share a power-of-two scale in PRINC bits 7-9, and the read-back path reverses
 * that arithmetic. setConstraints bounds the widgets with the same period, setMuiDisable enables
 * widgets by shutter mode and trigger input, and muiAction sends widget events through getMuiInput
 * before passing them up.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/* Capture adjust panel for Pulnix TM1020 family cameras */
class PIXCIDXXPulnixTM1020Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee
{
  /**
   * Mirrors the control panel's own shutter mode list, holding the character code 'M', 'A' or 'P';
   * muiAction forwards changes to that list.
   */
  MuiListInput         lst_shutterMode;
  /**
   * ni_framerate and ni_trigerate are both bound to adjstate.framerate; flp_framerate shows one of
   * them at a time, so one value appears under two labels.
   */
  MuiNumInput          ni_exposure, ni_framerate, ni_trigerate;
  /**
   * Values are character codes: triginput is 'n', '+' or '-', and the trigger mode list holds 'n',
   * 'a' or 'i' in adjstate.videomode.
   */
  MuiListInput         lst_triggerinput, lst_triggermode;
  MuiDoxInput          dox_mode;
  MuiFlip              flp_framerate;
  PIXCIDXXPulnixTM1020State adjstate = null; //adjstate is independent of CameraState
  PulnixClass1Control  pan_camctrl;
  /**
   * model only chooses between FPS constants through fpgaCL2E1Series; submodel selects the control
   * panel class, the layout, the white balance tab, FPS and the binning rules.
   */
  int                  model, submodel;
  /**
   * card holds the outer tabs and card0 the capture sub-tabs. The constructor calls setMuiDisable
   * before either exists, which is why that method checks both for null.
   */
  MuiCard card, card0;
  /**
   * Its action code 4194304 is the one muiAction handles to open the description dialog.
   */
  MuiStdBtn	           btn_std;
  String               camtitle;
  /**
   * Description dialog, created on first request and reused after that; reset to null when it
   * reports closing. Read and written under synchronized(this).
   */
  MuiDialog dlg_info;
  //
  public  PIXCIDXXPulnixTM1020Adjust2(MuiFrame frm, Kpxlib kpxlib, VideoImageObj imageobj, ImageVorkerVideo parmw,
          int options, int parmind, int parmsubmodel, String infotitle)
  {
	super(frm, kpxlib, imageobj, parmw, true, options);
    //
    camtitle=infotitle;
    submodel=parmsubmodel;
    model=parmind;
    //
    if(((options  & 1)  != 0) ||
       PIXCIDXXPulnixTM1020Parms.keeper.camstate[getUnitID()]==null)
        PIXCIDXXPulnixTM1020Parms.keeper.camstate[getUnitID()] = new PulnixTM1020State();
    // As with the camera state just above, option bit 1 or an empty slot gives a fresh adjust
    // state. Otherwise the stored one is cloned, so this panel edits a private copy and the keeper
    // sees changes only when dispose stores them. captadjparms and adjstate name the same object.
    if(((options  & 1)  != 0) ||
       PIXCIDXXPulnixTM1020Parms.keeper.adjstate[getUnitID()]==null)
    	captadjparms = adjstate = new PIXCIDXXPulnixTM1020State();
    else
    	captadjparms = adjstate = (PIXCIDXXPulnixTM1020State) PIXCIDXXPulnixTM1020Parms.keeper.adjstate[getUnitID()].clone();
    // Option bit 4 or an empty slot recreates each of the three serial parameter slots. All three
    // are filled here, so whichever one the control panel branch below passes is never null.
    if(((options & 4) != 0) ||
       PIXCIDXXPulnixTM1020Parms.keeper.rs232parm[getUnitID()]==null)
        PIXCIDXXPulnixTM1020Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    if(((options & 4) != 0) ||
        PIXCIDXXPulnixTM1020Parms.keeper.camlinkparm[getUnitID()]==null)
         PIXCIDXXPulnixTM1020Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(imageobj!=null);
    if(((options & 4) != 0) ||
            PIXCIDXXPulnixTM1020Parms.keeper.clserparm[getUnitID()]==null)
             PIXCIDXXPulnixTM1020Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX",8);
    
    // Working copy of the camera state handed to the control panel; dispose reads it back through
    // getCameraState.
    camstate = (PulnixTM1020State) PIXCIDXXPulnixTM1020Parms.keeper.camstate[getUnitID()].clone();
    // Submodels 1544 and 1548 use the RS-232 parms; the others use the Camera Link parms when
    // imageobj is set, else the COM serial parms.
    if (parmsubmodel==1544 ||
        parmsubmodel==1548
        )
    	camctrl = pan_camctrl = new PulnixTM1020Control(this, (PulnixTM1020State) camstate,
    			 PIXCIDXXPulnixTM1020Parms.keeper.rs232parm[getUnitID()],
                 infotitle, "TM1020",null,
                 (((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0) | 0x4000);
    else if (parmsubmodel==1553)
    {
        // Submodel 1553 gets its own control class. Like the 1555/1558 branch, it omits the 0x4000
        // flag that the other two branches add.
        camctrl = pan_camctrl = new PulnixTM2016Control(this, (PulnixTM1020State) camstate,
                imageobj==null?PIXCIDXXPulnixTM1020Parms.keeper.clserparm[getUnitID()]:PIXCIDXXPulnixTM1020Parms.keeper.camlinkparm[getUnitID()],
                infotitle, "TM1020",
                imageobj==null?new CamLinkCOMSerialControl("EPX",8):new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
                ((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0);
    }
    else if (parmsubmodel==1555 || parmsubmodel==1558)
    {
        // Submodels 1555 and 1558 choose serial parms the same way as 1553: the COM serial parms
        // without an image object, the kpxlib-backed ones with one.
        camctrl = pan_camctrl = new PulnixTM1325Control(this, (PulnixTM1020State) camstate,
                imageobj==null?PIXCIDXXPulnixTM1020Parms.keeper.clserparm[getUnitID()]:PIXCIDXXPulnixTM1020Parms.keeper.camlinkparm[getUnitID()],
                infotitle, "TM1020",
                imageobj==null?new CamLinkCOMSerialControl("EPX",8):new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
                        ((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0);
    }
    else
    	camctrl = pan_camctrl = new PulnixTM1020Control(this, (PulnixTM1020State) camstate,
        		imageobj==null?PIXCIDXXPulnixTM1020Parms.keeper.clserparm[getUnitID()]:PIXCIDXXPulnixTM1020Parms.keeper.camlinkparm[getUnitID()],
                infotitle, "TM1020",
                imageobj==null?new CamLinkCOMSerialControl("EPX",8):new KxclibCamLinkSerialControl(kpxlib, getUnitID()),
                (((options & 0x40) != 0)? CameraControlPanel.NOSHOWANDTELL: 0) | 0x4000);
    MoiFrases nls=new MoiFrases(this.getClass());
    //
    lst_shutterMode = new MuiListInput(this, new RefIntVar(((PulnixTM1020State)camstate).shutterMode), nls,
    		"Camera Shutter Mode", MuiStyle1.intWidth, true, 32);
    // These codes are the shutterMode values tested throughout: 'M' disables the trigger widgets,
    // 'P' enables the exposure widget, and 'A' forces at least two exposure counts in ratecalc.
    lst_shutterMode.addItem(nls, "Manual Shutter", 'M');
    lst_shutterMode.addItem(nls, "Async Shutter", 'A');
    lst_shutterMode.addItem(nls, "Pulse Width", 'P');
    lst_shutterMode.fixVar();
    lst_shutterMode.setTip(nls, "Camera's operating mode; a duplicate of the Shutter Mode control for convenience. See the Pulnix camera's manual for more information.");
    //
    lst_triggermode = new MuiListInput(this, new RefIntVar(adjstate.videomode), nls,
                                        "Trigger Mode", MuiStyle1.intWidth, true, 32);
    // This list is added to the layout only when a condition holds, and setMuiDisable always makes
    // it inactive. Its value is rebuilt from PRINC bits 3 and 14 by formatToCameraAndWidgets.
    lst_triggermode.addItem(nls, "Normal", 'n');
    lst_triggermode.addItem(nls, "Asynchronous", 'a');
    lst_triggermode.addItem(nls, "Integrating", 'i');
    lst_triggermode.fixVar();
    //
    dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
    // Stored in adjstate.trigmode. 'c' makes widgetsToCameraAndFormat set PRINC bit 1, and any
    // trigger edge forces 'c'.
    dox_mode.add(nls, "Single Shot", 's', true);
    dox_mode.add(nls, "Continuous", 'c', true);
    dox_mode.fixVar();
    dox_mode.setTip(nls,	"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");
    //
    lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput), nls,
                                        "Trigger Input", MuiStyle1.intWidth, true, 32);
    // Maps to PRINC bits 0 and 4: 'n' clears bit 0, '+' sets bit 0 and clears bit 4, and '-' sets
    // both.
    lst_triggerinput.addItem(nls, "None", 'n');
    lst_triggerinput.addItem(nls, "Rising Edge", '+');
    lst_triggerinput.addItem(nls, "Falling Edge", '-');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(nls, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");
    //
    ni_exposure = new MuiNumInput(this, nls, "Controlled Exposure", null,
                                  new RefDblVar(adjstate.exposure),
                                  new MoiConstraintDblTime(0.03279763857002296, //w.r.t. format...
                                                       Math.pow(2.0, 16)*
                                                       Math.pow(2.0,7)*
                                                       ((double)(1))/
                                                       30.49 ),//w.r.t. format...
                                  new MoiStrDblTime(
                                		  	102, 3,
                                            MuiStyle1.intWidth,
                                            7, 2, 2),
                                  new MoiIncDecDbl(1.0),
                                  MuiStyle1.intWidth, -1069481952);
    // The exposure limits given above are replaced in setConstraints by 2000*FPS and 2^23*1000*FPS
    // for the actual model and submodel.
    ni_exposure.setTip(nls,	"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
    //
    ni_framerate = new MuiNumInput(this, nls, "Controlled Frame Rate", null,
                                   new RefDblVar(adjstate.framerate),
                                   new MoiConstraintDblFreq(.005, 15.), //w.r.t. format...
                                   new MoiStrDblFreq(
	                102, 3,
	                MuiStyle1.intWidth,
	                786438, 262144, 262144),
                                  new MoiIncDecDbl(1.0),
                                  MuiStyle1.intWidth, -1069481952);
    // The 0.005-15 limits are replaced in setConstraints by minfps and maxfps, computed from the
    // current format.
    ni_framerate.setTip(nls,	"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
    //
    ni_trigerate = new MuiNumInput(this, nls, "Min. Retrigger Period", null,
                                   new RefDblVar(adjstate.framerate),
                                   new MoiConstraintDblFreq(.005, 15.), //w.r.t. format...
                                   new MoiStrDblFreq(
		                                102, 3,
		                                MuiStyle1.intWidth, 786528, 64, 262144),
                                   new MoiIncDecDbl(.1),
                                   MuiStyle1.intWidth, -1069481952);
    // Differs from ni_framerate only in string formatting and its 0.1 step; both widgets read and
    // write adjstate.framerate.
    ni_trigerate.setTip(nls, "The minimum period after application of one trigger during which any additional triggers are ignored.");
    //
    btn_std = new MuiStdBtn(this, 4194304, 64);
    //
    if (parmsubmodel==1547 ||
        parmsubmodel==1548 ||
        parmsubmodel==1558 ||
        parmsubmodel==1554)
    {
      // Submodels 1547, 1548, 1554 and 1558 get a color tab plus the Bayer sharpen and algorithm
      // widgets. For other submodels those stay null, and the resolution box and color tab check
      // for that.
      pan_whitebalance2 = new WhiteBalance2Panel(this, pan_camctrl,
          kpxlib, imageobj, parmw,
          PIXCIDXXPulnixTM1020Parms.keeper.wbparm[getUnitID()],
          513);
      addBayerSharpenWidget(nls);
      addBayerAlgWidget(nls);
    }
    //
    flp_framerate = new MuiFlip();
    // setMuiDisable picks the key: 't' (retrigger period) when a trigger edge is selected,
    // otherwise 'f' (frame rate).
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);
    // A null source copies every widget into adjstate, both rate widgets included, before the
    // first enable pass.
    getMuiInput(null);
    setMuiDisable(camstate);
    //
    // sub panel:
    final MuiBoxN box_trigger = new MuiBoxN(nls, "Trigger",
        new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
    AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
    // The trigger mode list is placed only when this check passes; its value is still maintained
    // either way.
    if(XXAP.okObscureEPIX()) AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggermode);
    AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, dox_mode,
                    MuiStyle.getScaledVerticalInsets(50));
    //
    final MuiBoxN box_reso  = new MuiBoxN(nls, "Resolution",
                                          new GridBagLayout(), 3407872);
    if (ni_sharpen!=null) AwtX.gridBagAdd(box_reso, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
    if (lst_bayeralg!=null) AwtX.gridBagAdd(box_reso, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
    AwtX.gridBagAdd(box_reso, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
                    MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_reso, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
    //
    card0 = new MuiCard(393216);
    // The names "Capt" and "Trig" are what setMuiDisable passes to setCard, so renaming a card
    // here must be matched there.
    card0.addCard(nls, "Buf", "Capt Buf", box_bufs);
    card0.addCard(nls, "Res", "Capt Res",  box_reso);
    card0.addCard(nls, "Trig", "Capt Trig", box_trigger);
    //
    card=new MuiCard(1310720);
    card.addCard(nls, "Capt",
                 new MuiBox1(nls, "Capture",
                             new MuiBorderPanel(null, null, 
                                                card0, null, box_live)));
 	  // The preset panel comes from the superclass, like box_bufs, box_live and the AOI buttons
 	  // used above.
 	  card.addCard(nls, "Preset", pan_saved);
    if (pan_whitebalance2!=null) 
    {
      card.addCard(nls, "Color", new MuiBox1(nls, "Color & White Balance", pan_whitebalance2));
    }
    //
    swingSetLayout(new BorderLayout());
    swingAdd("Center", 
   		(new MuiBox1(
   		   		(imageobj==null)?kpxlib.getBoardName():
   					  kpxlib.modelName(kpxlib.getConfModel(imageobj.getUnitID()), true),
                card)));
    // Submodels 1553, 1555 and 1558 show only the control panel in the side column; the others
    // also get its activity canvas and the description button.
    if (parmsubmodel == 1553 
    		|| parmsubmodel == 1555
    		|| parmsubmodel == 1558
    )
      swingAdd("East", (new MuiBox1(infotitle, pan_camctrl)));
    else
      swingAdd("East", 
        (new MuiBox1(infotitle,
                   new MuiBorderPanel(null, null,
                                      pan_camctrl, null,
                                      new MuiBorderPanel(null, null,
                                                         new MuiBox1(pan_camctrl.getActivityCanvas()),
                         new MuiBox1(btn_std), null)))));
    this.pack();
    setVisible(true);
    //
    super.setHooks();
  }
  //
  public void dispose()
  {
    // Stores this panel's copies back into the keeper slots for its unit, so the next panel opened
    // on that unit starts from them.
    if (pan_camctrl != null)
    {
      // A ClassCastException, raised when the control panel's state is not of the expected type,
      // leaves the keeper's previous camera state in place.
      try
      {
    	PIXCIDXXPulnixTM1020Parms.keeper.camstate[getUnitID()] = (PulnixTM1020State) pan_camctrl.getCameraState();
      }
      catch (ClassCastException e1) {}
      //
      if(pan_camctrl.getRS232Parms().getClass().getName().
            equals(PIXCIDXXPulnixTM1020Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
    	  PIXCIDXXPulnixTM1020Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
      // Each serial slot is compared by class name with the parms the control panel used. Only a
      // matching slot is overwritten, which also guarantees that the cast in that branch succeeds.
      if(pan_camctrl.getRS232Parms().getClass().getName().
              equals(PIXCIDXXPulnixTM1020Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
    	  PIXCIDXXPulnixTM1020Parms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
      if(pan_camctrl.getRS232Parms().getClass().getName().
                    equals(PIXCIDXXPulnixTM1020Parms.keeper.clserparm[getUnitID()].getClass().getName()))
 		  PIXCIDXXPulnixTM1020Parms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
      // Cloned so that later changes to this panel's adjstate do not reach the stored state.
      PIXCIDXXPulnixTM1020Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTM1020State) adjstate.clone();
      
    }
    // The control panel is disposed only after its state and parms have been read above.
    if (pan_camctrl != null) pan_camctrl.dispose();
    if (pan_whitebalance2 != null)
    {
      PIXCIDXXPulnixTM1020Parms.keeper.wbparm[getUnitID()] =
    		  pan_whitebalance2.getParmsCopy();
    }
    //
    super.dispose();
  }
  public static int getAdjustPanelType()  { return TYPECAMERACUSTOM; }
  //
  void getMuiInput(Object src)
  {
  	// Copies widget values into adjstate. With a source, only the rate widget that fired writes
  	// framerate; with null both write in order, so the retrigger widget's value is the one kept.
  	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
  	adjstate.triginput = lst_triggerinput.getTheVar().get();
  	adjstate.videomode = lst_triggermode.getTheVar().get();
  	adjstate.trigmode = dox_mode.getTheVar().get();
    if (src==null || src==ni_framerate)
    	adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
    if (src==null || src==ni_trigerate)
    	adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
    // The superclass collects its own widgets after the fields here are updated.
    super.getMuiInput(src);
  }
  void setMuiInput()
  {
    // The reverse of getMuiInput. The same framerate is pushed into both rate widgets, so the flip
    // shows a matching value whichever one is visible.
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triggerinput.updateVar(adjstate.triginput);
    lst_triggermode.updateVar(adjstate.videomode);
    dox_mode.updateVar(adjstate.trigmode);
    lst_shutterMode.updateVar(((PulnixTM1020State)camstate).shutterMode);
    super.setMuiInput();
  }
  void setConstraints(CameraState parmv, Kpxvidstate config)
  {
    PulnixTM1020State parmc = (PulnixTM1020State) parmv;
    // FPS is chosen by the same model and submodel rules in formatToCameraAndWidgets,
    // cameraToFormatAndWidgets, ratecalc and minfps. All of them must agree, or counts written by
    // ratecalc would read back as a different time.
    double FPS=6.355662895640016e-05;
    if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
    if(submodel==1553)
        {
          FPS = 0.00011001100110011001;
          if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
        }
    if(submodel==1558 ||
    		submodel==1555)
        {
    	  FPS = 3.1269543464665416e-05;
          if(fpgaCL2E1Series(model)) FPS = 1.8618181818181818e-05;
        }
    // exposure/1000/FPS gives a count, so FPS2 is two counts and FPS1 is 2^16 counts at the
    // largest scale 2^7. For example, FPS 5.12e-05 gives limits of 0.1024 to 429496.7296.
    double FPS2 = 2000.*FPS;
    double FPS1 = Math.pow(2.0, 16)*
    	          Math.pow(2.0, 7)*
    	          1000.*FPS;
    // minfps reads the exsync count and scale already in config, so these limits follow the
    // format's current exposure.
    double fpsmin =minfps(config);
    double fpsmax =maxfps(config);
    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(FPS2, FPS1));
    ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(fpsmin,fpsmax));
    ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(fpsmin,fpsmax));
    // Clamped into the same ranges given to the widgets, so adjstate holds no value the widgets
    // would reject.
    adjstate.exposure = Math.min(FPS1,Math.max(FPS2,adjstate.exposure));
    adjstate.framerate =  Math.min(fpsmax, Math.max(fpsmin,adjstate.framerate));
  }
  void setMuiDisable(CameraState parmv, Kpxvidstate parms)
  {
    final PulnixClass1State parmc = 
    		(PulnixTM1020State) parmv;
    
    // The shutter mode list depends only on the channel being open or offline.
    lst_shutterMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    // The previous active states let the check below detect a trigger widget that has just turned
    // on.
    final boolean prevTITT = lst_triggerinput.getActive();
    final boolean prevFRt  = ni_framerate.getActive();
    final boolean prevET   = ni_exposure.getActive();
    final boolean prevMT   = dox_mode.getActive();
    final boolean prevUrt  = ni_trigerate.getActive();
    final boolean channelOpenOrOffline = pan_camctrl.isChannelOpenOrOffline();
    lst_triggerinput.setActive(channelOpenOrOffline && parmc.shutterMode!='M', 0);
    // Frame rate is editable only when the shutter is not manual, there is no trigger edge, and
    // PRINC bit 1 (continuous) is set in the given format.
    ni_framerate.setActive(channelOpenOrOffline &&
                           parmc.shutterMode!='M'
                           && adjstate.triginput == ((int)'n') && (parms.xcdxxformat.PRINC&0x2)!=0, 0);
    // Exposure is editable only in pulse width mode 'P'; in 'A' and 'M' it comes from the camera's
    // shutter speed.
    ni_exposure.setActive(channelOpenOrOffline && parmc.shutterMode=='P', 0);
    dox_mode.setActive(channelOpenOrOffline && parmc.shutterMode!='M', 0);
    lst_triggermode.setActive(false, 0);
    // The retrigger period depends only on a trigger edge being selected, not on the channel
    // state.
    ni_trigerate.setActive(adjstate.triginput ==  '+' || adjstate.triginput ==  '-' , 0);
    flp_framerate.setFlip((( adjstate.triginput ==  '+' || adjstate.triginput ==  '-' ) ? 't' : 'f'));
    //
    if ((!prevTITT && lst_triggerinput.getActive()) ||
    	(!prevFRt && ni_framerate.getActive())||
        (!prevET && ni_exposure.getActive())||
    	(!prevMT && dox_mode.getActive())||
        (!prevUrt && ni_trigerate.getActive()))
    {
      // A trigger widget just became active, so
      // switch to the capture trigger card...
      try 
      { 
        // The cards are null during construction. Any IllegalArgumentException from setCard is
        // ignored below.
        if (card!=null && card0!=null) 
        {
        	card.setCard("Capt");
          	card0.setCard("Trig");
        }
      }
      catch (IllegalArgumentException e) {}
    }
    super.setMuiDisable(parmv, parms);
  }
  void formatToCameraAndWidgets(CameraState parmv, Kpxvidstate config)
  {
    final PulnixTM1020State parmc = (PulnixTM1020State) parmv;
    double FPS=6.355662895640016e-05;
    if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
    if(submodel==1553)
    {
      FPS = 0.00011001100110011001;
      if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
    }
    if(submodel==1558 ||
    		submodel==1555)
    {
  	  FPS = 3.1269543464665416e-05;
      if(fpgaCL2E1Series(model)) FPS = 1.8618181818181818e-05;
    }
    // Rebuilds the adjust state from the format bits: bit 1 gives trigmode 'c' or 's', bit 3 gives
    // videomode 'n' or 'a', and bit 14 (2<<13) overrides it with integrating 'i'.
    if ((config.xcdxxformat.PRINC&2)==0) adjstate.trigmode=(int)'s';
    else   adjstate.trigmode=(int)'c';
    if ((config.xcdxxformat.PRINC&8)==0) adjstate.videomode=(int)'a';
    else   adjstate.videomode=(int)'n';
    if ((config.xcdxxformat.PRINC&(2<<13))!=0) adjstate.videomode=(int)'i';
    // Reverses ratecalc: each count times FPS times 2^scale gives a time. For example, exsync 195,
    // prin 1106, scale 0 and FPS 5.12e-05 give f1 0.009984 and f2 0.0566272, so framerate is
    // 1/0.0666112, about 15.01.
    double f1=(config.xcdxxformat.exsync&0xFFFF)*FPS*Math.pow(2.0, (config.xcdxxformat.PRINC&896)>>7);
    double f2=(config.xcdxxformat.prin&0xFFFF)*FPS*Math.pow(2.0, (config.xcdxxformat.PRINC&896)>>7);
    adjstate.framerate=1.0/(f1+f2);
    // The default exposure is 1000*FPS, one count. In 'A' or 'M' a nonzero shutter speed s gives
    // 1000/s (s 100 gives 10); 'P', or integrating with no shutter speed, uses f1*1000, 9.984 in
    // the example above.
    adjstate.exposure=1000.*FPS;
    if ((parmc.shutterMode=='A' ||
    		parmc.shutterMode=='M') &&
    		shutterSpeed(parmc)!=0)
    	adjstate.exposure=1000.0/shutterSpeed(parmc);
    if (parmc.shutterMode=='P')
    	adjstate.exposure=f1*1000.0;
    if ((config.xcdxxformat.PRINC&(2<<13))!=0 && shutterSpeed(parmc)==0)
    	adjstate.exposure=f1*1000.0;
    // The mask is bits 0 and 4 (value 17), the inverse of the switch in widgetsToCameraAndFormat.
    // A value with bit 0 clear means no trigger, whatever bit 4 holds.
    switch (config.xcdxxformat.PRINC & (1|(2<<3)))
    {
    	case 0: case 16: adjstate.triginput='n'; break;
    	case 1:          adjstate.triginput='+'; break;
    	case 17:         adjstate.triginput='-'; break;
    }
    super.formatToCameraAndWidgets(parmc, config);

  }
  void cameraToFormatAndWidgets(CameraState parmv, Kpxvidstate config)
  {
    final PulnixTM1020State parmc = (PulnixTM1020State) parmv;
    // For submodel 1554, async mode is rewritten to pulse width in the camera state passed in, not
    // in a copy.
    if (parmc.shutterMode=='A' && submodel==1554 )
    	parmc.shutterMode='P';
    double FPS=6.355662895640016e-05;
    if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
    if(submodel==1553)
        {FPS = 0.00011001100110011001;
        if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
        }
    if(submodel==1558 ||
    		submodel==1555)
        {FPS = 3.1269543464665416e-05;
        if(fpgaCL2E1Series(model)) FPS = 1.8618181818181818e-05;
        }
    // Pixel aspect defaults to 30:1 on both axes; the binning cases below override parts of it.
    config.vidformat.pixelwidth[0] = 30;
    config.vidformat.pixelwidth[1] = 1;
    config.vidformat.pixelheight[0] = 30;
    config.vidformat.pixelheight[1] = 1;
    // Handles binning 257, 258 and 260, where 260 applies only to 1555/1558. Any other value
    // leaves yviddim and maxframerate as they were.
    switch(parmc.binning)
    {
      case 256+1:
    	  config.vidformat.yviddim[1] = 1024-6;
    	  adjstate.maxframerate=15.0;
    	  if (parmc.shutterMode=='A') adjstate.maxframerate=14.9;
    	  if (submodel==1553)
        	{config.vidformat.yviddim[1] = 1152-72;
        	 adjstate.maxframerate=8.;
        	}
    	  if (submodel==1558||
      			  submodel==1555)
            {config.vidformat.yviddim[1] = 1088-48;
            adjstate.maxframerate=30.0;}
        break;
      case 256+2:
        config.vidformat.yviddim[1] = 507;
        adjstate.maxframerate=29.0;
        if (parmc.shutterMode=='A') adjstate.maxframerate=14.9;
        config.vidformat.pixelwidth[0] = 30;
        config.vidformat.pixelwidth[1] = 1;
        config.vidformat.pixelheight[0] = 60;
        if (submodel==1553)
        	{config.vidformat.yviddim[1] = 576-36;
        	 adjstate.maxframerate=16.;
        	}
        if (submodel==1558||
      			  submodel==1555)
	        {config.vidformat.pixelheight[0] = 30;
	         config.vidformat.yviddim[1] = 500;
	         adjstate.maxframerate=58.0;
	        }
        break;
      case 256+4:
    	if (submodel==1558||
  			  submodel==1555)
        {config.vidformat.pixelwidth[0] = 30;
         config.vidformat.pixelwidth[1] = 1;
    	 config.vidformat.yviddim[1] = 250;
         adjstate.maxframerate=100.0;
      	}
      break;
    }
    // EXSYNC bit 1 and PRINC bit 2 are set here regardless of mode, as in
    // widgetsToCameraAndFormat.
    config.xcdxxformat.EXSYNC |= 2;
    // Manual shutter disables board control: bit 3 is set, PRINC bits 0-1 are cleared, and the
    // trigger settings return to none and single shot.
    if (parmc.shutterMode=='M')
    {
    	adjstate.videomode = (int) 'n';
    	config.xcdxxformat.PRINC |= (1<<3);
    	adjstate.triginput = (int) 'n';
    	adjstate.trigmode=(int)'s';
    	config.xcdxxformat.PRINC &=~0x3;
    }
    config.xcdxxformat.PRINC |= 4;
    // Async and pulse width modes are camera-triggered: bit 3 is cleared and videomode becomes
    // 'a'.
    if (parmc.shutterMode=='A' ||
    		parmc.shutterMode=='P')
    {
    	adjstate.videomode = (int) 'a';
    	config.xcdxxformat.PRINC &=~(1<<3);
    }
    // Integrating mode cannot coexist with a nonzero shutter speed, so it falls back to normal.
    if (adjstate.videomode == (int) 'i' && shutterSpeed(parmc)!=0)
    	adjstate.videomode = (int) 'n';
    if ((parmc.shutterMode=='A' ||
    		parmc.shutterMode=='M') &&
    		shutterSpeed(parmc)!=0)
    	adjstate.exposure=1000.0/shutterSpeed(parmc);
    // ratecalc writes the counts and scale bits, and framemode must run after every PRINC change
    // because it reads bits 0, 1 and 3.
    ratecalc(parmc, config);
    framemode(config);
    super.cameraToFormatAndWidgets(parmc, config);

  }
  void widgetsToCameraAndFormat(CameraState parmv, Kpxvidstate config, Object changed)
  {
    final PulnixTM1020State parmc = (PulnixTM1020State) parmv;

    //----------------------------------------------------------------------
    // Make bits consistent w.r.t. camera state...
    //----------------------------------------------------------------------
    // Clear variable bits
    config.xcdxxformat.PRINC = 0;
    // PRINC and EXSYNC are rebuilt from scratch, so no bit of the previous format survives. The
    // exsync and prin counts are separate fields that ratecalc rewrites.
    config.xcdxxformat.EXSYNC = 0;
    // Non-user-configurable bits
    config.xcdxxformat.PRINC |= (1<<2);
    config.xcdxxformat.EXSYNC |= (1<<1);
    config.xcdxxformat.PRINC |= (1<<6);
    //
    if (adjstate.triginput!=(int)'n' ) adjstate.trigmode=(int)'c';
    if (adjstate.trigmode == (int) 'c')
    	config.xcdxxformat.PRINC |= (1<<1);
    if (parmc.shutterMode=='M')
    	config.xcdxxformat.PRINC |= (1<<3);
    //
    if (adjstate.videomode == (int) 'i'  && shutterSpeed(parmc)!=0)
    	adjstate.videomode = (int) 'n';
    // Integrating sets bits 3 and 14, which formatToCameraAndWidgets reads back as 'i'.
    if (adjstate.videomode == (int) 'i')
    {
    	config.xcdxxformat.PRINC |= (1<<3);
    	config.xcdxxformat.PRINC |= (1<<(2+12));
    }
    // After an exposure edit, the rate resets to maxframerate, and ratecalc then lowers it to
    // maxfps, which already accounts for the new exposure.
    if (changed == ni_exposure)  adjstate.framerate=adjstate.maxframerate;
    ratecalc(parmc, config);
    // ratecalc touches only PRINC bits 7-9, so the edge bits set here are not disturbed.
    switch (adjstate.triginput)
    {
      case (int) '+': config.xcdxxformat.PRINC |= 1; config.xcdxxformat.PRINC &=~0x10;break;//RISING
      case (int) '-': config.xcdxxformat.PRINC |= 1; config.xcdxxformat.PRINC |= 0x10;break;//FALLING
      case (int) 'n': config.xcdxxformat.PRINC &=~1;    break;//NONE
    }
    //
    config.vidformat.is.framerate=IntX.doubleToRatio(adjstate.framerate, 0x40000000, 0);
    framemode(config);
    super.widgetsToCameraAndFormat(parmc, config, changed);
  }
  //
  // Internal methods
  //
  private void ratecalc(CameraState parmv, Kpxvidstate config)
  {
    PulnixClass1State parmc = (PulnixTM1020State) parmv;
    double FPS=6.355662895640016e-05;
    if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
    // The lower bound for the second count: 255 by default, 1170 for 1553, and 1 for 1555/1558.
    int minFPS=255;
    if(submodel==1553)
        {FPS = 0.00011001100110011001;
        minFPS=1170;
        if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
        }
    if(submodel==1558 ||
    		submodel==1555)
        {FPS = 3.1269543464665416e-05;
        minFPS=1;
        if(fpgaCL2E1Series(model)) FPS = 1.8618181818181818e-05;
        }
    // Bits 7-9 (mask 896) hold the scale exponent A; they are cleared with both counts before
    // being rewritten.
    config.xcdxxformat.PRINC &=~896;
    config.xcdxxformat.prin    &=~0xFFFF;
    config.xcdxxformat.EXSYNC  &=~(0<<13);
    config.xcdxxformat.exsync  &=~0xFFFF;

    // In manual mode these stay at 1 and A at 0, so the board gets minimal counts and the camera
    // times itself.
    double FPS1=1.0;
    double FPS2=1.0;
    int    A=0;
    if (parmc.shutterMode!='M')
    {
      final double maxfps = maxfps(config);
      // The rate is capped first, so the second count cannot go below what maxfps allows.
      adjstate.framerate=Math.min(adjstate.framerate, maxfps);
      double FPS3 = adjstate.exposure/1000.0;
      // Integrating rounds the exposure up to a whole count of at least one. For example, 0.13
      // with FPS 5.12e-05 is 2.54 counts, which becomes 3 counts, or 0.0001536 seconds.
      if (adjstate.videomode == (int) 'i')
      {
          FPS3=Math.ceil(FPS3/FPS);
          if(FPS3*FPS < FPS) FPS3=1;
          FPS3=FPS3*FPS;
      }
      // Example: FPS 5.12e-05, exposure 10 and rate 15 give FPS1 195.3125 and FPS2
      // 1302.083-195.3125=1106.77 (above 255), so the rate recomputes as exactly 15.
      FPS1=Math.max(FPS3, 0.0)/FPS;
      FPS2=Math.max(1.0/(FPS*adjstate.framerate)-FPS1, minFPS);
      // Async mode needs at least two exposure counts.
      if (parmc.shutterMode=='A') FPS1 = Math.max( FPS1, 2);
      // The rate is recomputed from the counts before halving; halving keeps their sum times 2^A
      // unchanged apart from truncation.
      adjstate.framerate = 1.0/((FPS2+FPS1)*FPS);
      // Halve both counts until they fit 16 bits, at most 7 times
      while(A<7 && ((int)FPS1 > 0xFFFF || (int)FPS2 > 0xFFFF))
      {
        FPS1/=2.0;
        FPS2/=2.0;
        A++;
      }
      // The loop stops at A 7, the largest value of the three-bit field, and any count still over
      // 16 bits is clamped to 65535.
      if(A>=7)
      {
        A =7;
        FPS1 = Math.min(FPS1, 65535.);
        FPS2 = Math.min(FPS2, 65535.);
      }
    }
    // With an external trigger edge, the gap after exposure is one count, and the trigger sets the
    // timing.
    if (adjstate.triginput !=  (int) 'n') 
    {
      FPS2=1.;
    }
    // Both counts are kept at 1 or more, including in the manual-mode path.
    FPS2  = Math.max(FPS2, 1.0);
    FPS1  = Math.max(FPS1, 1.0);
    // The short cast keeps the low 16 bits, and every reader masks with 0xFFFF, so counts from
    // 32768 to 65535 survive the round trip.
    config.xcdxxformat.exsync = (short) (FPS1);
    config.xcdxxformat.prin    = (short) (FPS2);
    config.xcdxxformat.PRINC |=A << 7;
  }
  //
  private int shutterSpeed(PulnixTM1020State parmc)
  {
  	// Returns the camera's shutter speed for 'A' or 'M' and 0 otherwise. Callers treat 0 as no
  	// fixed speed, which also keeps them from dividing by it.
  	if (parmc.shutterMode=='A') return parmc.AShutter;
  	if (parmc.shutterMode=='M') return parmc.MShutter;
  	return 0;
  }
  //
  private double maxfps(Kpxvidstate parmc)
  {
    final PulnixTM1020State cam = (PulnixTM1020State) camstate;
    // Submodels 1555/1558 use maxframerate as is. Others add the exposure to the frame period:
    // maxframerate 15 and exposure 10 give 1/(0.0667+0.01), about 13.04.
    if (submodel==1558 ||
    		submodel==1555) 
    	return adjstate.maxframerate;
    return 1.0/(1.0/adjstate.maxframerate +
                adjstate.exposure/1000.0);
  }
  private double minfps(Kpxvidstate parmc)
  {
    final PulnixTM1020State cam = (PulnixTM1020State) camstate;
    double FPS=6.355662895640016e-05;
    if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
    if(submodel==1553)
    {
      FPS = 0.00011001100110011001;
      if(fpgaCL2E1Series(model)) FPS = 5.12e-05;
    }
    if(submodel==1558 ||
    		submodel==1555)
    {
  	  FPS = 3.1269543464665416e-05;
      if(fpgaCL2E1Series(model)) FPS = 1.8618181818181818e-05;
    }
    // The slowest rate is the current exposure time (delta) plus the longest second count, 65535
    // at scale 2^7 (gamma). With FPS 5.12e-05, gamma is about 429.49; with exsync 195 at scale 0,
    // the result is about 0.002328.
    double delta =(parmc.xcdxxformat.exsync&0xffff)*FPS*Math.pow(2.0, (parmc.xcdxxformat.PRINC&896)>>7);
    double gamma = (Math.pow(2.0, 16)-1)*
                   FPS*
                   Math.pow(2.0, 7);
    return 1.0/(delta+gamma);
  }
  //
  private void framemode(Kpxvidstate parmc)
  {
    // Bit 3 gives 1. Bit 0 alone among bits 0, 1 and 3 gives 8 with 'c' or 2 with 's'. Bit 1 gives
    // 1. Bits 1 and 3 both clear give 4. Every combination reaches one branch.
    if (( parmc.xcdxxformat.PRINC & (1<<3)) ==  (1<<3))
    	parmc.vidformat.is.fieldperiodicity = 1;
    else if ((parmc.xcdxxformat.PRINC & 11) ==  1  && adjstate.trigmode == 'c')
    							parmc.vidformat.is.fieldperiodicity = 8;
    else if ((parmc.xcdxxformat.PRINC & 11) ==  1  && adjstate.trigmode == 's')
    							parmc.vidformat.is.fieldperiodicity = 2;
    else if ((parmc.xcdxxformat.PRINC & 10) ==  2) parmc.vidformat.is.fieldperiodicity = 1;
    else if ((parmc.xcdxxformat.PRINC & 10) ==  0) parmc.vidformat.is.fieldperiodicity = 4;
  }
  //
  public  void muiAction(Object source_parm, Object param, Object extra)
  {
    // The shutter mode is forwarded to the control panel's own list and handler, so the camera
    // receives the change there.
    if (source_parm == lst_shutterMode)
      {pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_shutterMode, null);}
    else
    {
        synchronized(this)
    	{ 
    	  // A closed dialog reports through muiAction; clearing the field lets the next button
    	  // press build a new one.
    	  if (source_parm instanceof MuiDialog && source_parm == dlg_info) { dlg_info = null; return; }
    	}
        if(source_parm.equals(btn_std))
        {
    	  if (param instanceof Integer)
    	  switch (((Integer) param).intValue())
          {
            case 4194304:
              {
            	  synchronized(this)
                  {
            		  // An existing dialog is shown again instead of being rebuilt.
            		  if (dlg_info!=null) dlg_info.setVisible(true);
            	      else dlg_info =
                    		  MuiDialog.makeMuiDialog(getMuiWindow(), this, camtitle, false,
                      new MuiScrollPanel(new PulnixTM1020Description()));
                  }
                return;
              } 
          }
          
        }
      // Other inputs are copied into adjstate with the source, so getMuiInput only updates the
      // rate widget that fired.
      if (source_parm instanceof MuiInput) getMuiInput(source_parm);
      super.muiAction1(source_parm, param);
    }
  }
  /**
   * White balance panel whose enumModeParms supplies this camera's color presets.
   */
  static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
  {
    private final PIXCIDXXPulnixTM1020Adjust2 pan;
    public WhiteBalance2Panel(PIXCIDXXPulnixTM1020Adjust2 parmpan,
                              CameraControlPanel parmpancam,
                              Kpxlib kpxlib, VideoImageObj imageobj,
                              ImageVorkerVideo parmw,
                              PIXCIDXXWhiteBalanceParms parmwb,
                              int options)
    {
      super(parmpancam, kpxlib, imageobj, parmw, parmwb, options);
      pan = parmpan;
    }
  	protected boolean enumModeParms(int index, PIXCIDXXWhiteBalanceParms.WBC target)
  	{

  		// Returning false for an index with no triplet ends the enumeration.
  		if (indexToTriplet(index)==-1) return false;

  		// The triplet packs three bytes: Y in bits 16-23, X in bits 8-15 and Z in bits 0-7.
  		final int Y = (((indexToTriplet(index)>>16)&0xFF));
  		final int X = (((indexToTriplet(index)>>8)&0xFF));
  		final int Z = (((indexToTriplet(index)>>0)&0xFF));
  		PIXCIDXXWhiteBalanceParms.WBC tmp;
  		//
  		tmp = target;

  		tmp.vidimage = new Kpxvidimage();
  		int M;

  		M = Z;
  		// Bayer pattern selected by the triplet's low byte
  		if ((options & 0x200) == 0)
  		{
  			switch (M) {
  			case 0:  tmp.vidimage.bp.arg[0] = 0x1B; break;
  			case 1:  tmp.vidimage.bp.arg[0] = 0x33; break;
  			case 2:  tmp.vidimage.bp.arg[0] = 0x0F; break;
  			case 3:  tmp.vidimage.bp.arg[0] = 0x12; break;
  			case 4:  tmp.vidimage.bp.arg[0] = 0x00; break;
  			}
  		}

  		// Y and X are combined row-major by the mode count. Cases 2-7 are presets in pairs: the
  		// even case has plain color, and the odd case adds 1.1 saturation with cs.mode 1.
  		int bid = (Y) * _ncqmodes() + X;
  		switch (bid)
  		{
  		case 2: 
  			tmp.vidimage.wb.brightreference[0][0] = 0xDE;
        	tmp.vidimage.wb.brightreference[0][1] = 0x1F9;
        	tmp.vidimage.wb.brightreference[0][2] = 0x213;
        	tmp.vidimage.wb.brighttarget[0][0] = 0x213;
        	tmp.vidimage.wb.darkreference[0][0] = 0;
        	tmp.vidimage.wb.gamma[0][0] = 1000;
        	//
        	tmp.saturation = 100;
        	tmp.vidimage.cs.mode = 0;
        	tmp.vidimage.cs.order = 1;
        	tmp.vidimage.wb.mode = 3;
    		break;
  			//
  		case 3: 
        {
  			tmp.vidimage.wb.brightreference[0][0] = 0xDE;
        	tmp.vidimage.wb.brightreference[0][1] = 0x1F9;
        	tmp.vidimage.wb.brightreference[0][2] = 0x213;
        	tmp.vidimage.wb.brighttarget[0][0] = 0x213;
        	tmp.vidimage.wb.darkreference[0][0] = 0;
        	tmp.vidimage.wb.gamma[0][0] = 1000;
            //
        	PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(tmp.csintorgb, 1.1, 1.0);
        	tmp.saturation = 110;
        	tmp.vidimage.cs.mode = 1;
        	tmp.vidimage.cs.order = 1;
        	tmp.vidimage.wb.mode = 3;
            break;
        }
  		//
        case 4: 
  			tmp.vidimage.wb.brightreference[0][0] = 0x1F0;
        	tmp.vidimage.wb.brightreference[0][1] = 0x332;
        	tmp.vidimage.wb.brightreference[0][2] = 0x1C2;
        	tmp.vidimage.wb.brighttarget[0][0] = 0x332;
        	tmp.vidimage.wb.gamma[0][0] = 1000;
        	//
        	tmp.saturation = 100;
          	tmp.vidimage.cs.mode = 0;
    		tmp.vidimage.cs.order = 1;
        	tmp.vidimage.wb.mode = 3;
        	break;
  			//
  		case 5:
        {
  			tmp.vidimage.wb.brightreference[0][0] = 0x1F0;
        	tmp.vidimage.wb.brightreference[0][1] = 0x332;
        	tmp.vidimage.wb.brightreference[0][2] = 0x1C2;
        	tmp.vidimage.wb.brighttarget[0][0] = 0x332;
        	tmp.vidimage.wb.gamma[0][0] = 1000;
        	//
        	PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(tmp.csintorgb, 1.1, 1.0);
        	tmp.saturation = 110;
          	tmp.vidimage.cs.mode = 1;
    		tmp.vidimage.cs.order = 1;
        	tmp.vidimage.wb.mode = 3;
          	break;
        }
  		//
  		case 6:
  			tmp.vidimage.wb.brightreference[0][0] = 0x3ED;
        	tmp.vidimage.wb.brightreference[0][1] = 0x3C7;
        	tmp.vidimage.wb.brightreference[0][2] = 0x1A9;
        	tmp.vidimage.wb.brighttarget[0][0] = 0x3EE;
        	tmp.vidimage.wb.darkreference[0][0] = 0;
        	tmp.vidimage.wb.gamma[0][0] = 1000;
        	//
        	tmp.saturation = 100;
          	tmp.vidimage.cs.mode = 0;
    		tmp.vidimage.cs.order = 1;
        	tmp.vidimage.wb.mode = 3;
        	break;
        	//
        case 7:
  		{
  			tmp.vidimage.wb.brightreference[0][0] = 0x3ED;
  			tmp.vidimage.wb.brightreference[0][1] = 0x3C7;
  			tmp.vidimage.wb.brightreference[0][2] = 0x1A9;
  			tmp.vidimage.wb.brighttarget[0][0] = 0x3EE;
  			tmp.vidimage.wb.darkreference[0][0] = 0;
  			tmp.vidimage.wb.gamma[0][0] = 1000;
  			//
  			PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(tmp.csintorgb, 1.1, 1.0);
  			tmp.saturation = 110;
  			tmp.vidimage.cs.mode = 1;
  			tmp.vidimage.cs.order = 1;
  			tmp.vidimage.wb.mode = 3;
  			break;
  		}
  		// Any other index gets no white balance (wb.mode 0) and unit gamma.
  		default:
  			tmp.vidimage.cs.mode = 0;
  			tmp.vidimage.cs.order = 1;
  			tmp.vidimage.wb.mode = 0;
  			tmp.vidimage.wb.gamma[0][0] = 1000;
  			tmp.saturation = 100;
  			break;
  		}
  		// The correction matrix is identity without color space mode or when saturation differs
  		// from 100; otherwise it copies csintorgb.
  		if (tmp.vidimage.cs.mode == 0)
  			PIXCIDXXWhiteBalance2Panel.setIdentity(tmp.ccintorgb);
  		else if (tmp.saturation != 100)
  			PIXCIDXXWhiteBalance2Panel.setIdentity(tmp.ccintorgb);
  		else
  			LinearAlgebra.copy(tmp.ccintorgb, tmp.csintorgb);

  		// Spread the first entries over all components of both rows
  		for (int n = 0; n < 2; n++)
  		{
  			// Only row 0, component 0 was set for gamma, dark and bright target. Those values are
  			// spread to all three components of both rows, and the bright reference row 0 is
  			// copied to row 1.
  			tmp.vidimage.wb.gamma[n][0] = tmp.vidimage.wb.gamma[n][1] = tmp.vidimage.wb.gamma[n][2] = tmp.vidimage.wb.gamma[0][0];
  			tmp.vidimage.wb.darkreference[n][0] = tmp.vidimage.wb.darkreference[n][1] = tmp.vidimage.wb.darkreference[n][2] = tmp.vidimage.wb.darkreference[0][0];
  			tmp.vidimage.wb.brighttarget[n][0] = tmp.vidimage.wb.brighttarget[n][1] = tmp.vidimage.wb.brighttarget[n][2] = tmp.vidimage.wb.brighttarget[0][0];
  			tmp.vidimage.wb.brightreference[n][0] = tmp.vidimage.wb.brightreference[0][0];
  			tmp.vidimage.wb.brightreference[n][1] = tmp.vidimage.wb.brightreference[0][1];
  			tmp.vidimage.wb.brightreference[n][2] = tmp.vidimage.wb.brightreference[0][2];
  		}

  		// tmp is the caller's target, so the preset has already been written in place.
  		return true;
  	}

  }
}
