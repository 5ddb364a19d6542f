/*
 * Builds a capture adjustment window that ties a camera's serial control panel to the frame
 * grabber's video format, so trigger, exposure and frame rate can be set from either side. The
 * constructor clones per-unit states from PIXCIDXXJaiCVM2Parms.keeper, and dispose writes them
 * back, so settings outlive the window. formatToCameraAndWidgets reads the format's exsync, prin
 * and PRINC fields into the adjust state. cameraToFormatAndWidgets and widgetsToCameraAndFormat
 * work the other way, filling those fields and computing pulse counts with ratecalc. All three set
 * field periodicity with framemode and end with uploadCameraToFormat, which appends the camera's
 * command bytes to the format. setMuiConstraints and setMuiDisable keep widget ranges and enabled
 * states in step with the trigger settings.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Adjust panel whose own widgets edit adjstate, while camera-side settings live in the
 * JaiCVM2State held by the superclass field camstate and edited through pan_camctrl.
 */
class PIXCIDXXJaiCVM2Adjust2
   extends XCAPCaptureAdjustPanel
   implements MuiInputee
   {
   /**
    * Mirrors the camera control panel's trigger mode list; muiAction forwards its changes to that
    * panel instead of handling them here.
    */
   MuiListInput	lst_camtrigger;
   /**
    * Bound to adjstate.trigmode, where 115 is the value listed as Single Shot and 99 the value
    * listed as Continuous.
    */
   MuiDoxInput		dox_mode;
   /**
    * ni_framerate and ni_trigerate are both bound to adjstate.framerate; flp_framerate shows only
    * one of them at a time.
    */
   MuiNumInput		ni_framerate;
   MuiNumInput		ni_exposure;
   MuiNumInput		ni_trigerate;
   MuiListInput	lst_triggerinput;
   /**
    * Holds the two rate widgets under the keys 102 and 116; setMuiDisable picks the key from the
    * trigger input.
    */
   MuiFlip		flp_framerate;

   /**
    * The same object as the superclass field captadjparms, since the constructor assigns both in
    * one statement.
    */
   PIXCIDXXJaiCVM2State	adjstate;

   /**
    * Also stored in the superclass field camctrl, so both names reach the same control panel.
    */
   JaiCVM2Control	pan_camctrl;

   int		submodel;

   /**
    * card is the outer tab set and card0 the inner capture tabs; both stay null until late in the
    * constructor.
    */
   MuiCard		card;
   MuiCard		card0;

   /**
    * Option bit 1 forces default adjust and camera states, bit 4 forces new serial parameter sets,
    * and bit 0x40 passes NOSHOWANDTELL to the control panel.
    */
   public
   PIXCIDXXJaiCVM2Adjust2(
      MuiFrame	frame,
      Kpxlib	pxlib,
      VideoImageObj	imageobj,
      ImageVorkerVideo	vworker,
      int			options,
      int			submodel,
      String		parmusername)
      {
      super(frame,pxlib,imageobj,vworker,true,options);
      this.submodel = submodel;
      //---------------------
      //	default camera state, unless preset
      //---------------------
      if ((options & 1) == 0 &&
	  PIXCIDXXJaiCVM2Parms.keeper.adjstate[getUnitID()] != null)
         {
         // Cloned, so edits in this window leave the stored state alone until dispose copies
         // adjstate back.
         captadjparms =
	    adjstate =
	    (PIXCIDXXJaiCVM2State) PIXCIDXXJaiCVM2Parms.keeper.adjstate[getUnitID()].clone();
   	 }
      else
         {
         captadjparms =
	    adjstate =
	    new PIXCIDXXJaiCVM2State(submodel);
	 }
      //---------------------
      //	camera control parameters
      //---------------------
      if ((options & 1) != 0 ||
	  PIXCIDXXJaiCVM2Parms.keeper.camstate[getUnitID()] == null)
         {
	 // The stored camera state is replaced only when defaults are forced or none exists yet;
	 // otherwise the clone below starts from it.
	 PIXCIDXXJaiCVM2Parms.keeper.camstate[getUnitID()] = new JaiCVM2State();
   	 }
      //---------------------
      //	serial parameters
      //---------------------
      if ((options & 4) != 0 ||
	  PIXCIDXXJaiCVM2Parms.keeper.rs232parm[getUnitID()] == null)
         {
         // Three parameter sets are kept per unit because the control panel may use a plain serial
         // port, the frame grabber's serial link or a DLL link; option bit 4 resets all of them.
         PIXCIDXXJaiCVM2Parms.keeper.rs232parm[getUnitID()] =
	    new RS232SerialControlParms();
   	 }
      //---------------------
      //	camlink control parameters
      //---------------------
      if ((options & 4) != 0 ||
	  PIXCIDXXJaiCVM2Parms.keeper.camlinkparm[getUnitID()] == null)
         {
         PIXCIDXXJaiCVM2Parms.keeper.camlinkparm[getUnitID()] =
	     new KxclibCamLinkSerialControlParms(imageobj != null);
   	 }
      //---------------------
      //	dll control parameters
      //---------------------
      if ((options & 4) != 0 ||
	  PIXCIDXXJaiCVM2Parms.keeper.clserparm[getUnitID()] == null)
         {
         PIXCIDXXJaiCVM2Parms.keeper.clserparm[getUnitID()] =
	     new CamLinkCOMSerialControlParms("EPX",8);
   	 }
      // A clone is given to the control panel; dispose stores whatever state the panel ends up
      // holding.
      camstate = (JaiCVM2State)
	 PIXCIDXXJaiCVM2Parms.keeper.camstate[getUnitID()].clone();
      // With no image object the panel uses the COM-style serial control and clserparm; otherwise
      // it talks through pxlib on this unit with camlinkparm.
      camctrl = pan_camctrl = new JaiCVM2Control(this,
         (JaiCVM2State) camstate,
	 (imageobj==null)?
	    PIXCIDXXJaiCVM2Parms.keeper.clserparm[getUnitID()]:
	    PIXCIDXXJaiCVM2Parms.keeper.camlinkparm[getUnitID()],
         parmusername,
         cameraName(submodel),
	 (imageobj==null)?
	    new CamLinkCOMSerialControl("EPX",8):
	    new KxclibCamLinkSerialControl(pxlib,getUnitID()),
	 "NoRestartCont"+",NoBurstEPS"+",No10BitDualChan", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
      //---------------------
      //	gui
      //---------------------
      MoiFrases mesgs = new MoiFrases(this.getClass());
      //	trigger modes
      lst_camtrigger = new MuiListInput(this,
         new RefIntVar(((JaiCVM2State)camstate).triggerMode),
	 mesgs,
	 "Camera Trigger",MuiStyle1.intWidth,true,32);
      // The numbers are the stored triggerMode values; setMuiDisable, framemode and the format
      // methods test 110, 101, 119 and 112 by these values.
      lst_camtrigger.addItem(mesgs,"Normal",110);
      lst_camtrigger.addItem(mesgs,"Edge Pre-set",101);
      lst_camtrigger.addItem(mesgs,"Pulse Width",119);
      lst_camtrigger.addItem(mesgs,"PIV",112);
      // Called after all items are added, so the list can settle the bound variable against the
      // final item set.
      lst_camtrigger.fixVar();
      lst_camtrigger.setTip(mesgs,
      	 "Camera's operating mode; a duplicate of the Trigger "+
	 "control for convenience. See the Jai camera's manual for more "+
	 "information.");
      //	continuous or single shot
      dox_mode = new MuiDoxInput(this,
         new RefIntVar(adjstate.trigmode),-1,true,131072);
      // Only these two values are used for trigmode; widgetsToCameraAndFormat and framemode branch
      // on 99 and 115.
      dox_mode.add(mesgs,"Single Shot",115,true);
      dox_mode.add(mesgs,"Continuous",
		99,true);
      dox_mode.fixVar();
      dox_mode.setTip(mesgs,
      	 "In camera modes where initiation of each "+
	 "exposure is controlled externally (to the camera), "+
	 "whether the imaging board is to continuously generate "+
	 "periodic exposure pulses.");
      //	trigger input
      lst_triggerinput = new MuiListInput(this,
         new RefIntVar(adjstate.triginput),
	 mesgs,
	 "Trigger Input",MuiStyle1.intWidth,true,32);
      // 110, 43, 45 and 98 are the triginput values that ratecalc, setMuiDisable and
      // widgetsToCameraAndFormat test.
      lst_triggerinput.addItem(mesgs,"None",110);
      lst_triggerinput.addItem(mesgs,"Rising Edge",43);
      lst_triggerinput.addItem(mesgs,"Falling Edge",45);
      lst_triggerinput.addItem(mesgs,"Snap Button","Button",
		98);
      lst_triggerinput.fixVar();
      lst_triggerinput.setTip(mesgs,
      	 "In camera modes where initiation of each "+
         "exposure is controlled externally (to the camera), how "+
	 "each single exposure is to be triggered: None (for use "+
	 "with Continuous), the rising edge of an external trigger, "+
	 "the falling edge of an external trigger, or by clicking Snap.");
      //	frame rate
      ni_framerate = new MuiNumInput(this,
	 mesgs,
         "Controlled Frame Rate",null,
   	 new RefDblVar(adjstate.framerate),
         new MoiConstraintDblFreq(0.001,48),
         new MoiStrDblFreq(102,3,MuiStyle1.intWidth,
	     786438,
	     262144,
	     262144),
         new MoiIncDecDbl(1.0),
         MuiStyle1.intWidth,-1069481952);
      ni_framerate.setTip(mesgs,
      	 "In camera modes where the initiation of each "+
	 "exposure is controlled externally (to the camera) and where "+
         "the imaging board is generating periodic exposure "+
	 "pulses, the period, or rate, of the exposure pulses.");
      //	min retrigger period
      ni_trigerate = new MuiNumInput(this,
         mesgs,
         "Min. Retrigger Period",null,
   	 new RefDblVar(adjstate.framerate),
         new MoiConstraintDblFreq(0.001,48),
         new MoiStrDblFreq(102,3,MuiStyle1.intWidth,
	     786528,
	     64,
	     262144),
         new MoiIncDecDbl(0.1),
         MuiStyle1.intWidth,-1069481952);
      ni_trigerate.setTip(mesgs,
      	 "The minimum period after "+
	 "application of one trigger during which any additional "+
	 "triggers are ignored.");
      //	exposure
      ni_exposure = new MuiNumInput(this,
         mesgs,
         "Controlled Exposure",null,
   	 new RefDblVar(adjstate.exposure),
         new MoiConstraintDblTime(3000/adjstate.linerate,
	 	1024*Math.pow(2,7)*Math.pow(2,16)/40490),
         new MoiStrDblTime(102,3,MuiStyle1.intWidth,
	  	7,
	     2,
	     2),
         new MoiIncDecDbl(1.0),
         MuiStyle1.intWidth,-1069481952);
      ni_exposure.setTip(mesgs,
      	 "In camera modes where the duration of each "+
	 "exposure is controlled externally (to the camera) and by "+
	 "the imaging board, the duration of the exposure pulses.");
      //---------------------
      //	white balance, if required
      //---------------------
      if (submodel == 8199)
         {
         pan_whitebalance2 =
            new WhiteBalance2Panel(this,null,
               pxlib, imageobj, vworker,
               PIXCIDXXJaiCVM2Parms.keeper.wbparm[getUnitID()],
               513);
         addBayerSharpenWidget(mesgs);
         addBayerAlgWidget(mesgs);
         }
      //---------------------
      //	flips
      //---------------------
      flp_framerate = new MuiFlip();
      // The keys must match the values setMuiDisable passes to setFlip, 116 for edge triggers and
      // 102 otherwise.
      flp_framerate.addFlip(102,ni_framerate);
      flp_framerate.addFlip(116,ni_trigerate);
      //---------------------
      //	layout
      //---------------------
      getMuiInput(null); // establish adjstate
      // Runs while card and card0 are still null, so the tab switch inside setMuiDisable is
      // skipped on this first pass.
      setMuiDisable(camstate);

      // The Trigger tab's rows; flp_framerate takes one row, so whichever rate widget is flipped
      // in appears in the same place.
      MuiBoxN box7 = new MuiBoxN(mesgs,"Trigger",
         new GridBagLayout(),3407872);
      AwtX.gridBagAdd(box7,0,-1,1,1,GridBagConstraints.EAST,lst_camtrigger);
      AwtX.gridBagAdd(box7,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
      AwtX.gridBagAdd(box7,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
      AwtX.gridBagAdd(box7,0,-1,1,1,GridBagConstraints.EAST,lst_triggerinput);
      AwtX.gridBagAdd(box7,0,-1,1,1,GridBagConstraints.EAST,dox_mode,
	 MuiStyle.getScaledVerticalInsets(50));

      MuiBoxN box7s = new MuiBoxN(mesgs,"Resolution",
         new GridBagLayout(),3407872);
      // Either Bayer widget may be null; only the ones that exist get a row.
      if (ni_sharpen != null)
         {
         AwtX.gridBagAdd(box7s,0,-1,1,1,GridBagConstraints.EAST,ni_sharpen);
         }
      if (lst_bayeralg != null)
         {
         AwtX.gridBagAdd(box7s,0,-1,1,1,GridBagConstraints.EAST,lst_bayeralg);
         }
      AwtX.gridBagAdd(box7s,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall,
         MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(box7s,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);

      // The tab names "Capt" and "Trig" used here are the ones setMuiDisable selects when a
      // trigger widget becomes active.
      card0 = new MuiCard(393216);
      card0.addCard(mesgs,"Buf","Capt Buf",box_bufs);
      card0.addCard(mesgs,"Res","Capt Res",box7s);
      card0.addCard(mesgs,"Trig","Capt Trig",box7);

      // The Color tab is added only when the white balance panel exists.
      card = new MuiCard(1310720);
      card.addCard(mesgs,"Capt",
         new MuiBox1(mesgs,"Capture",
            new MuiBorderPanel(null,null,card0,null,box_live)));
      card.addCard(mesgs,"Preset",pan_saved);
      if (pan_whitebalance2 != null)
         {
         card.addCard(mesgs,"Color",
            new MuiBox1(mesgs,"Color & White Balance",pan_whitebalance2));
         }

      swingSetLayout(new BorderLayout());
      swingAdd("East",
         new MuiBox1(parmusername,pan_camctrl));
      // The title is the board name when no image object is given, else the model configured for
      // that image's unit.
      swingAdd("Center",
         new MuiBox1(
(imageobj==null)?
pxlib.getBoardName():
(pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()),true)),
            card));
      pack();
      setVisible(true);

      // Hooks are installed last, after all widgets and both tab sets exist and the window is
      // visible.
      super.setHooks();
      }

   /**
    * Saves the window's states into PIXCIDXXJaiCVM2Parms.keeper for this unit, so the next window
    * on the same unit starts from them unless options force defaults.
    */
   public void
   dispose()
      {
      if (pan_camctrl != null)
         {
	 // A camera state of another class is not stored; the previous stored state stays.
	 try
	    {
            PIXCIDXXJaiCVM2Parms.keeper.camstate[getUnitID()] =
               (JaiCVM2State) pan_camctrl.getCameraState();
	    }
	 catch (ClassCastException e)
	    {
	    }
         // The control panel's serial parameters go into whichever of the three stored slots holds
         // an object of the same class name. The constructor makes all three slots non-null, so
         // these lookups have objects to compare.
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
	     PIXCIDXXJaiCVM2Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
            {
            PIXCIDXXJaiCVM2Parms.keeper.rs232parm[getUnitID()] =
              (RS232SerialControlParms) pan_camctrl.getRS232Parms();
            }
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
	     PIXCIDXXJaiCVM2Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
            {
            PIXCIDXXJaiCVM2Parms.keeper.camlinkparm[getUnitID()] =
              (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
            }
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
	     PIXCIDXXJaiCVM2Parms.keeper.clserparm[getUnitID()].getClass().getName()))
            {
            PIXCIDXXJaiCVM2Parms.keeper.clserparm[getUnitID()] =
              (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
            }
 	 // A clone is stored so the kept copy does not change if this panel's adjstate is touched
 	 // after disposal.
 	 PIXCIDXXJaiCVM2Parms.keeper.adjstate[getUnitID()] =
            (PIXCIDXXJaiCVM2State) adjstate.clone();
         }
      // The control panel is disposed only after its state and serial parameters have been read.
      if (pan_camctrl != null)
         {
         pan_camctrl.dispose();
	 }
      if (pan_whitebalance2 != null)
         {
         // Stores a copy of the white balance parameters under the same unit index the constructor
         // read them from.
         PIXCIDXXJaiCVM2Parms.keeper.wbparm[getUnitID()] =
            pan_whitebalance2.getParmsCopy();
	 }
      super.dispose();
      }

   public static int
   getAdjustPanelType()
      {
      return(TYPECAMERACUSTOM);
      }

   //------------------------------
   //	sync adjust state from gui
   //------------------------------
   void
   getMuiInput(Object source)
      {
      adjstate.trigmode = dox_mode.getTheVar().get();
      adjstate.triginput = lst_triggerinput.getTheVar().get();
      adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
      // Both rate widgets feed adjstate.framerate, so only the one that fired is read; otherwise
      // the other's older value would overwrite the change. With null both are read and
      // ni_trigerate, read last, wins.
      if (source == null || source == ni_framerate) 
         adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
      if (source == null || source == ni_trigerate) 
         adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
      super.getMuiInput(source);
      }

   //------------------------------
   //	sync gui from adjust and camera state
   //------------------------------
   void
   setMuiInput()
      {
      // Both rate widgets get the same framerate, so flipping between them shows a consistent
      // value.
      dox_mode.updateVar(adjstate.trigmode);
      lst_triggerinput.updateVar(adjstate.triginput);
      ni_framerate.updateVar(adjstate.framerate);
      ni_trigerate.updateVar(adjstate.framerate);
      ni_exposure.updateVar(adjstate.exposure);
      lst_camtrigger.updateVar(((JaiCVM2State)this.camstate).triggerMode);
      super.setMuiInput();
      }

   //------------------------------
   //	setActives
   //------------------------------
   void
   setMuiDisable(
   CameraState	camstate,
   Kpxvidstate	vstate)
      {
      // Records which trigger widgets were active before the new rules run, so a widget that turns
      // active can bring its tab forward.
      JaiCVM2State cvm2state = (JaiCVM2State) camstate;
      lst_camtrigger.setActive(pan_camctrl.isChannelOpenOrOffline(),0);

      boolean dodox = dox_mode.getActive();
      boolean dofrm = ni_framerate.getActive();
      boolean doexp = ni_exposure.getActive();
      boolean doslc = lst_triggerinput.getActive();
      boolean dotri = ni_trigerate.getActive();
      boolean channelopen = pan_camctrl.isChannelOpenOrOffline();

      // Single Shot and Continuous only apply when the camera mode is neither Normal (110) nor PIV
      // (112) and its trigger input is 76.
      dox_mode.setActive(channelopen &&
	      		cvm2state.triggerMode != 110 &&
			cvm2state.triggerMode != 112 &&
		        cvm2state.triggerInput == 76,
			0);
      // The free-running rate is editable only with trigger input None, Continuous mode, a camera
      // mode other than Normal and camera trigger input 76.
      ni_framerate.setActive(channelopen &&
      			adjstate.triginput == 110 &&
			adjstate.trigmode == 99 &&
			cvm2state.triggerMode != 110 &&
			cvm2state.triggerInput == 76,0);
      // Exposure is editable only in Pulse Width mode (119), where the board's pulse sets the
      // exposure length.
      ni_exposure.setActive(channelopen &&
		cvm2state.triggerMode == 119 &&
	        cvm2state.triggerInput == 76,
		0);
      lst_triggerinput.setActive(channelopen &&
	      		cvm2state.triggerMode != 110 &&
		        cvm2state.triggerInput == 76,
			0);
      // Unlike the other widgets, the retrigger period does not depend on the channel being open;
      // it follows only the chosen edge trigger.
      ni_trigerate.setActive(adjstate.triginput == 43 ||
		             adjstate.triginput == 45,
		             0);
      // With a rising or falling edge trigger the retrigger widget is shown; otherwise the frame
      // rate widget is.
      flp_framerate.setFlip(
	 (adjstate.triginput == 43 ||
          adjstate.triginput == 45)?
         116:
         102);

      //	switch to trigger tab if appropriate:
      if ((!dodox && dox_mode.getActive()) ||
          (!dofrm && ni_framerate.getActive()) ||
          (!doexp && ni_exposure.getActive()) ||
          (!doslc && lst_triggerinput.getActive()) ||
          (!dotri && ni_trigerate.getActive()))
	 {
	 // Failures to select a tab are ignored, so a missing tab name cannot stop the enable update.
	 try
	    {
            if (card != null && card0 != null)
       	       {
               card.setCard("Capt");
               card0.setCard("Trig");
	       }
	    }
	 catch (IllegalArgumentException e)
	    {
	    }
	 }
      
      super.setMuiDisable(camstate,vstate);
      }

   //------------------------------
   //	establish valid range of widgets
   //------------------------------
   void
   setMuiConstraints(
   CameraState	camstate,
   Kpxvidstate	vstate)
      {
      // The frame rate may run from minfps up to 1/nrls. For example, with full scan nrls is
      // 0.000001 + 1216/20880 ≈ 0.058239 s, so the maximum is about 17.17 frames per second.
      JaiCVM2State cvm2state = (JaiCVM2State) camstate;
      double minfps = minfps(vstate);
      double maxfps = 1/adjstate.nrls;
      ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps,maxfps));
      ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps,maxfps));
      // The shared rate is clamped as well as the widgets, so ratecalc never sees a rate outside
      // the new range.
      adjstate.framerate = Math.min(maxfps,Math.max(minfps,adjstate.framerate));

      double exposurestep = 0;
      double exposuremax = 0;
      // Pulse Width mode allows 3000/linerate up to about 212149 ms; with linerate 20880 the
      // minimum is about 0.1437 ms.
      if (cvm2state.triggerMode == 119)
         {
         exposurestep = 3000 / adjstate.linerate;
         exposuremax = 1024.*Math.pow(2,7)*Math.pow(2,16)/40490.;
         }
      // Edge Pre-set mode uses a 0.1 to 41 range.
      if (cvm2state.triggerMode == 101)
         {
         exposurestep = 0.1;
         exposuremax = 41.;
         }
      // In other modes both bounds stay 0, so the exposure constraint and value are left as they
      // were.
      if (exposuremax > exposurestep)
         {
         ni_exposure.setConstraintsAndFix(
            new MoiConstraintDblTime(exposurestep,exposuremax));
         adjstate.exposure = Math.min(exposuremax,Math.max(exposurestep,adjstate.exposure));
         }

      super.setMuiConstraints(camstate,vstate);
      }

   //------------------------------
   //	derive camera state and adjust
   //	widgets from the video format
   //------------------------------
   void
   formatToCameraAndWidgets(
   CameraState	camstate,
   Kpxvidstate	vstate)
      {
      // Rebuilds camera state and adjstate from a video format; it is the inverse of
      // cameraToFormatAndWidgets and widgetsToCameraAndFormat.
      JaiCVM2State cvm2state = (JaiCVM2State) camstate;
      //---------------------
      //	camera change
      //---------------------
      cvm2state.aoiHeight = vstate.vidformat.yviddim[1];
      // A mode stored in fgcamdope[0] is taken only if non-zero and one of the listed trigger
      // modes; anything else keeps the current camera mode.
      if (vstate.vidformat.fgcamdope[0] != 0 && lst_camtrigger.hasItem(vstate.vidformat.fgcamdope[0]))
         cvm2state.triggerMode = vstate.vidformat.fgcamdope[0];
      cvm2state.bits = vstate.vidformat.dat.pixbits[0][0][1];
      cvm2state.output = 49;
      // Two pixels per clock maps to output 50, the case in which cameraToFormatAndWidgets sets
      // dual-clock capture.
      if (vstate.vidformat.is.pixelsperclock == 2)
         cvm2state.output = 50;

      //---------------------
      //	adjusts change
      //---------------------
      double clockperiod = 1024 / 40.0e6;

      // The counts are stored as shorts by ratecalc, so values above 32767 read back negative;
      // masking to 16 bits restores the unsigned count.
      int exsync = vstate.xcdxxformat.exsync;
      exsync &= 0x0000ffff;
      int prin = vstate.xcdxxformat.prin;
      prin &= 0x0000ffff;

      // Bits 7 to 9 of PRINC hold the power-of-two scale ratecalc chose for both counts.
      int cscale = (vstate.xcdxxformat.PRINC & 0x380) >> 7;

      // Each count is in periods of 1024/40e6 s (25.6 µs), times 2^scale. For example, exsync 1000
      // and prin 1000 at scale 0 give 25.6 ms exposure, 25.6 ms blank, and a frame rate of
      // 1/0.0512 ≈ 19.53.
      double exposure = exsync * clockperiod * Math.pow(2,cscale);
      double blank = prin * clockperiod * Math.pow(2,cscale);

      adjstate.exposure = exposure*1000;
      adjstate.framerate = 1/(exposure+blank);

      // In Edge Pre-set and Normal modes the exposure comes from the camera state, not from the
      // board's pulse width.
      if (cvm2state.triggerMode == 101)
         {
         adjstate.exposure = cvm2state.exposure;
         }
      if (cvm2state.triggerMode == 110)
         {
         adjstate.exposure = cvm2state.exposure;
         adjstate.triginput = 110;
         }

      // All eight combinations of PRINC bits 0, 1 and 4 are listed, so trigger and mode are
      // always set here.
      switch (vstate.xcdxxformat.PRINC & 0x13)
         {
	 // Neither bit 0 nor bit 1 set means each frame is taken on the Snap button, in single shot.
	 case 0:
	 case 16:
            adjstate.triginput = 98;
            adjstate.trigmode = 115;
	    break;

	 // Bit 0 without bit 4 is read as a rising edge trigger, matching the bits
	 // widgetsToCameraAndFormat sets for input 43.
	 case 1:
	 case 3:
            adjstate.triginput = 43;
            adjstate.trigmode = 115;
	    break;

	 // Bit 1 without bit 0 is free running: no trigger input, Continuous mode.
	 case 2:
	 case 18:
            adjstate.triginput = 110;
            adjstate.trigmode = 99;
	    break;

	 // Bits 0 and 4 together are read as a falling edge trigger, matching input 45.
	 case 17:
	 case 19:
            adjstate.triginput = 45;
            adjstate.trigmode = 115;
	    break;

	 default:
	    break;
         }

      // framemode runs after the switch because it reads adjstate.trigmode. The camera commands
      // are uploaded last, after the superclass has seen the new state.
      framemode(vstate);
      super.formatToCameraAndWidgets(camstate,vstate);
      uploadCameraToFormat(camstate,vstate);
      }

   //------------------------------
   //	set video format from camera state,
   //	i.e., inverse of formatToCameraAndWidgets
   //------------------------------
   void
   cameraToFormatAndWidgets(
   CameraState	camstate,
   Kpxvidstate	vstate)
      {
      // Writes camera state into the video format and derives nrls, the frame period used as the
      // frame rate limit.
      JaiCVM2State cvm2state = (JaiCVM2State) camstate;
      //---------------------
      //	this routine considers camera controls only
      //---------------------
      int nlines = 1216;
      int xsize = 1600;
      int ysize = 1200;
      double Hblank = 0.000001;

      // Modes 114 and 98 are not in the trigger list and are stored as Pulse Width (119).
      if (cvm2state.triggerMode == 114 ||
          cvm2state.triggerMode == 98)
         cvm2state.triggerMode = 119;

      // The trigger mode is kept in the format so formatToCameraAndWidgets can restore it.
      vstate.vidformat.fgcamdope[0] = cvm2state.triggerMode;
      vstate.vidformat.dat.pixbits[0][0][0] = cvm2state.bits;
      vstate.vidformat.dat.pixbits[0][0][1] = cvm2state.bits;

      switch(cvm2state.bits)
         {
	 case 8:
            vstate.vidformat.dat.pixmems[0] = 1;
	    vstate.vidformat.xviddim[3] = 4;
	    vstate.vidformat.xdatdim[3] = 4;
            break;
	 // 10-bit pixels force output 49, so 10-bit data is never set up for two pixels per clock
	 // here.
	 case 10:
            vstate.vidformat.dat.pixmems[0] = 2;
	    vstate.vidformat.xviddim[3] = 2;
	    vstate.vidformat.xdatdim[3] = 2;
	    cvm2state.output = 49;
            break;
	 default:
	    break;
	 }

      switch(cvm2state.output)
         {
	 case 49:
            vstate.vidformat.is.pixelsperclock = 1;
            vstate.vidimage.mt.mode = 0;
            vstate.vidimage.mt.arg[0] = 0;
	    break;
	 // Dual output halves the line count to 616 and adds 0.0037 s of blanking. nrls is then 0.0037
	 // + 616/20880 ≈ 0.033202 s, so the rate can reach about 30.12 per second.
	 case 50:
            vstate.vidformat.is.pixelsperclock = 2;
            vstate.vidimage.mt.mode = 1;
            vstate.vidimage.mt.arg[0] = 1;
	    nlines = 616;
	    Hblank = 0.0037;
            break;
	 default:
	    break;
	 }

      // PRINC bit 2 is set unless the camera's trigger polarity is 80.
      vstate.xcdxxformat.PRINC |= 4;
      if (cvm2state.triggerPolarity == 80)
         vstate.xcdxxformat.PRINC &= ~4;

      int yoffset = 1;
      // Partial scanning shortens the line count by the rows dropped. Example: aoiHeight 600 gives
      // nlines 616. Dual output counts half the dropped rows. aoiTop uses integer division: 100/18
      // gives yoffset 7.
      if (cvm2state.scanning == 112)
         {
         nlines = 1216 - (1200 - cvm2state.aoiHeight);
         yoffset = 2+cvm2state.aoiTop/18;
	 if (cvm2state.output == 50)
	    {
            // With dual output only half the AOI height counts. aoiHeight 600 gives 1216 - (1200 -
            // 300) = 316 lines, and aoiTop 100 gives yoffset 2 + 100/10 = 12.
            nlines = 1216 - (1200 - cvm2state.aoiHeight/2);
            yoffset = 2+cvm2state.aoiTop/10;
	    }
         // Partial scanning also shrinks the captured height to the AOI height.
         ysize = cvm2state.aoiHeight;
         }

      // nrls is the shortest frame period in seconds: blanking plus lines divided by the fixed
      // line rate.
      adjstate.linerate = 20880.0;
      adjstate.nrls = Hblank + nlines/adjstate.linerate;

      if (cvm2state.triggerMode == 101)
         {
         adjstate.exposure = cvm2state.exposure;
         }

      vstate.vidformat.is.framespertrigger = 1;
      // PIV mode captures two frames per trigger, in single shot, with PRINC bit 1 cleared.
      if (cvm2state.triggerMode == 112)
         {
	 vstate.vidformat.is.framespertrigger = 2;
         adjstate.trigmode = 115;
         vstate.xcdxxformat.PRINC &= ~2;
         }
      
      // Pulse counts are computed only when the board controls triggering. Otherwise single shot
      // with no trigger input is forced, bits 0 and 1 are cleared, and both counts are set to 1.
      if (cvm2state.triggerMode != 110 &&
          cvm2state.triggerInput == 76)
         {
         ratecalc(camstate,vstate);
	 }
      else
	 {
         adjstate.trigmode = 115;
         adjstate.triginput = 110;
	 vstate.xcdxxformat.PRINC &= ~1;
         vstate.xcdxxformat.PRINC &= ~2;
         vstate.xcdxxformat.exsync = 1;
         vstate.xcdxxformat.prin = 1;
	 }


      vstate.xcdxxformat.PRINC &= ~0x40;

      // Must follow all PRINC changes above, since framemode reads bits 0 and 1.
      framemode(vstate);

      vstate.vidformat.yviddim[1] = ysize;
      vstate.vidformat.xviddim[1] = xsize;
      vstate.vidformat.is.voffset = yoffset;
      vstate.vidformat.pixelwidth[0] =
      vstate.vidformat.pixelheight[0] = 1;
      vstate.vidformat.pixelwidth[1] =
      vstate.vidformat.pixelheight[1] = 1;

      super.cameraToFormatAndWidgets(camstate,vstate);
      uploadCameraToFormat(camstate,vstate);
      }

   //------------------------------
   //	set video format from the
   //	adjust widget state
   //------------------------------
   void
   widgetsToCameraAndFormat(
   CameraState	camstate,
   Kpxvidstate	vstate,
   Object	source)
      {
      // Unlike formatToCameraAndWidgets, this rebuilds PRINC from zero each call, so no bit left
      // from an earlier call survives.
      JaiCVM2State cvm2state = (JaiCVM2State) camstate;
      //---------------------
      //	this routine considers adjust variables only
      //---------------------
      vstate.xcdxxformat.PRINC = 0;
      // EXSYNC here is a separate field from the lowercase exsync count that ratecalc fills.
      vstate.xcdxxformat.EXSYNC = 0;
      vstate.xcdxxformat.PRINC |= 4;
      if (cvm2state.triggerPolarity == 80)
         vstate.xcdxxformat.PRINC &= ~4;
      vstate.xcdxxformat.PRINC |= 8;
      // Choosing any trigger input except None forces Single Shot, and choosing Continuous forces
      // input None. These pairings are applied only when pxlib is present.
      if (source == lst_triggerinput && pxlib != null)
         {
	 if (adjstate.triginput != 110)
            adjstate.trigmode = 115;
         }
      if (source == dox_mode && pxlib != null)
         {
	 if (adjstate.trigmode == 99)
            adjstate.triginput = 110;
         }
      if (adjstate.trigmode == 99)
         vstate.xcdxxformat.PRINC |= 2;
      // After an exposure edit the rate goes to its maximum, 1/nrls, before ratecalc recomputes
      // the blank count.
      if (source == ni_exposure)
         {
         adjstate.framerate = 1/adjstate.nrls;
         }

      // Snap clears bits 0 and 1, so even Continuous is dropped. Edge triggers set both bits, with
      // bit 4 marking the falling edge. None clears only bit 0, keeping any Continuous bit 1.
      switch (adjstate.triginput)
         {
         case 98:
            vstate.xcdxxformat.PRINC &= ~1;
            vstate.xcdxxformat.PRINC &= ~2;
            break;
         case 45:
            vstate.xcdxxformat.PRINC |= 2;
            vstate.xcdxxformat.PRINC |= 1;
            vstate.xcdxxformat.PRINC |= 0x10;
            break;
         case 43:
            vstate.xcdxxformat.PRINC |= 2;
            vstate.xcdxxformat.PRINC |= 1;
            vstate.xcdxxformat.PRINC &= ~0x10;
            break;
         case 110:
            vstate.xcdxxformat.PRINC &= ~1;
            break;
         }

      // Counts are recomputed from the final adjstate, and framemode runs after PRINC is complete.
      ratecalc(camstate,vstate);
      framemode(vstate);
      super.widgetsToCameraAndFormat(camstate,vstate,source);
      uploadCameraToFormat(camstate,vstate);
      }

   /////////////////////////////////////////
   /////////////////////////////////////////
   //	support routines
   /////////////////////////////////////////
   /////////////////////////////////////////

   //----------------------
   //	compute exposure and blank pulse
   //	counts and clock scale from the
   //	frame rate and exposure request
   //----------------------
   private
   void
   ratecalc(
   CameraState	camstate,
   Kpxvidstate	vstate)
      {
      // Converts the exposure in milliseconds and the remainder of the frame period into 16-bit
      // counts of 25.6 µs, with a shared power-of-two scale in PRINC bits 7 to 9.
      JaiCVM2State cvm2state = (JaiCVM2State) camstate;
      vstate.xcdxxformat.prin   = 0;
      vstate.xcdxxformat.exsync = 0;

      double clockperiod = 1024 / 40.0e6;

      double exposure = adjstate.exposure / 1000.0;
      double blank = 1/adjstate.framerate - exposure;

      //	in units of clock periods
      exposure = exposure / clockperiod;
      blank = blank / clockperiod;

      int scale = 0;
      // Both counts are halved together until both fit in 16 bits, at most seven times. For
      // example, rate 0.1 and exposure 100 ms give 3906.25 and 386718.75 counts; three halvings
      // give scale 3, exsync 488 and prin 48339.
      while (scale < 7 &&
             !(((int) exposure <= 65535) & ((int) blank <= 65535)))
         {
         exposure /= 2;
         blank /= 2;
         scale += 1;
         }
      // At scale 7 the counts are clipped to 65535, the longest period the fields can express.
      if (scale >= 7)
         {
         scale = 7;
         exposure = Math.min(exposure,65535);
         blank = Math.min(blank,65535);
         }

      // With an external or Snap trigger the trigger sets the period, so the blank count is held
      // at its minimum of 1.
      if (adjstate.triginput != 110)
         blank = 1;

      // The minimum of 1 also covers a negative blank, which occurs when the exposure is longer
      // than the frame period.
      exposure = Math.max(1.,exposure);
      blank = Math.max(1.,blank);


      // Bits 7..9 of PRINC are cleared before the scale is ORed into them.
      vstate.xcdxxformat.PRINC &= ~0x380;
      vstate.xcdxxformat.PRINC |= scale << 7;
      // Counts above 32767 are stored as negative shorts; readers mask them back with 0xffff.
      vstate.xcdxxformat.exsync = (short) exposure;
      vstate.xcdxxformat.prin = (short) blank;
      }

   //----------------------
   //	based on current state,
   //	return minimum fps allowed
   //----------------------
   private
   double
   minfps(Kpxvidstate vstate)
      {
      // The lowest rate is the current exposure plus the largest possible blank, 65535 counts at
      // scale 7, about 214.745 s. With exsync 1 at scale 0 this gives about 0.0046567 frames per
      // second.
      JaiCVM2State cvm2state = (JaiCVM2State) camstate;
      double clockperiod = 1024 / 40.0e6;
      int mpy = (vstate.xcdxxformat.PRINC & 0x380) >> 7;
      double exposure =
	 (vstate.xcdxxformat.exsync & 0x0000ffff)*clockperiod * Math.pow(2,mpy);
      double blank = 
         (Math.pow(2,16)-1) * clockperiod*Math.pow(2,7);

      return(1/(exposure + blank));
      }

   //-------------------
   //	set field periodicity
   //	based on state
   //-------------------
   private void
   framemode(Kpxvidstate vstate)
      {
      // Chooses field periodicity from the camera mode and the trigger bits: 1 for Normal mode or
      // free running, 8 for triggered Continuous, 2 for triggered single shot, 4 for Snap. Any
      // other combination leaves the value as it was.
      JaiCVM2State cvm2state = (JaiCVM2State) camstate;
      if (cvm2state.triggerMode == 110)
         vstate.vidformat.is.fieldperiodicity = 1;
      else
	 if ((vstate.xcdxxformat.PRINC & 1) == 1 &&
	   adjstate.trigmode == 99 &&
	   cvm2state.triggerMode != 110)
            vstate.vidformat.is.fieldperiodicity = 8;
         else
	    if ((vstate.xcdxxformat.PRINC & 1) == 1 &&
	   adjstate.trigmode == 115 &&
	   cvm2state.triggerMode != 110)
               vstate.vidformat.is.fieldperiodicity = 2;

      else
	 if ((vstate.xcdxxformat.PRINC & 3) == 2 &&
                cvm2state.triggerMode != 110)
	    vstate.vidformat.is.fieldperiodicity = 1;

      else
	 if ((vstate.xcdxxformat.PRINC & 3) == 0 &&
                cvm2state.triggerMode != 110)
	    vstate.vidformat.is.fieldperiodicity = 4;
      }

   //----------------------
   //	camera trigger changes are forwarded
   //	to the camera control panel; other
   //	inputs update the adjust state
   //----------------------
   public void
   muiAction(
   Object	source,
   Object	cookie,
   Object	extra)
      {
      // A camera trigger change goes through the control panel's own list and action, so the
      // camera-side handling runs as if the user had used that list.
      if (source == lst_camtrigger)
         {
         pan_camctrl.lst_triggerMode.updateVar(lst_camtrigger.getTheVar().get());
	 pan_camctrl.muiAction(pan_camctrl.lst_triggerMode,null);
	 }
      else
	 {
         // Other widget changes are first copied into adjstate, with the source passed so only the
         // changed rate widget is read.
         if (source instanceof MuiInput)
            getMuiInput(source);
         super.muiAction1(source,cookie);
	 }
      }

   //====================================
   //	upload camera specific commands to the
   //	camstream upload area
   //====================================
   private void
   uploadCameraToFormat(
   CameraState	camstate,
   Kpxvidstate	vstate)
      {
      // Appends the camera's command bytes after the reset, transmit-end, receive-end and init
      // sections of the control buffer. The receive timeout and retry count are only raised, never
      // lowered.
      try
	 {
	 byte data[] = pan_camctrl.getUploadDataStream();
         System.arraycopy(data,0,
	     vstate.camcntl.cntldata8,vstate.camcntl.cntlcntreset+vstate.camcntl.cntlcntxmteot+vstate.camcntl.cntlcntrcveot+vstate.camcntl.cntlcntinit,
             data.length);
         vstate.camcntl.cntlcntadj = data.length;
         vstate.camcntl.cntlrcvtout = Math.max(vstate.camcntl.cntlrcvtout,pan_camctrl.getUploadDataTimeout());
         vstate.camcntl.cntlretries = Math.max(vstate.camcntl.cntlretries,pan_camctrl.getUploadDataRetries()+1);
	 }
      catch (ArrayIndexOutOfBoundsException e)
	 {
	 // If the bytes do not fit in cntldata8, an error is posted and cntlcntadj keeps its previous
	 // value.
	 ErrLog.postError(this,mesgCamDataNotFit);
	 }
      catch (SerialControlException e)
	 {
	 ErrLog.post(this,e);
	 }
      }

   //-----------------------
   //	class specific naming
   //----------------------
   private String
   cameraName(int submodel)
      {
      // Unknown submodels get an empty name.
      switch (submodel)
         {
	 case 8197:	return("CV-M2CL");

	 case 8199:	return("CV-M8CL");
         }
      return("");
      }

   //#########################################
   //#########################################
   static
   class WhiteBalance2Panel
      extends PIXCIDXXWhiteBalance3Panel
      {
      /**
       * Stores the owning adjust panel; the superclass receives a null camera control.
       */
      private final PIXCIDXXJaiCVM2Adjust2 adjust;
      public
      WhiteBalance2Panel(
      PIXCIDXXJaiCVM2Adjust2		adjust,
      CameraControlPanel	cameracontrol,
      Kpxlib			pxlib,
      VideoImageObj		imageobj,
      ImageVorkerVideo		vworker,
      PIXCIDXXWhiteBalanceParms		parms,
      int			options)
	 {
         super(cameracontrol,pxlib,imageobj,vworker,parms,options);
         this.adjust = adjust;
	 }
      protected String
      nameOfStdFilter()
	 {
	 return(null);
	 }
      /**
       * Fills one white balance preset for a list index and returns false when the index has no
       * triplet, which ends the list. The triplet packs color, gain and camera choices into its
       * three low bytes.
       */
      protected  boolean
      enumModeParms(
      int			listindex,
      PIXCIDXXWhiteBalanceParms.WBC	parm)
         {
	 if (indexToTriplet(listindex) == -1)
	    return(false);

         final int is_color   = ((indexToTriplet(listindex) >> 16) & 0xFF);
         final int is_gain    = ((indexToTriplet(listindex) >>  8) & 0xFF);
         final int is_camera  = ((indexToTriplet(listindex) >>  0) & 0xFF);

         parm.vidimage = new Kpxvidimage();
	 // Unless option bit 0x200 is set, the camera byte selects the bp.arg[0] value; camera values
	 // above 4 leave it unset.
	 if ((options & 0x200) == 0)
            {
	    switch (is_camera)
	       {
	       case 0:
                  parm.vidimage.bp.arg[0] =
		     27;
		  break;
	       case 1:
                  parm.vidimage.bp.arg[0] =
		     51;
		  break;
	       case 2:
                  parm.vidimage.bp.arg[0] =
		     15;
		  break;
	       case 3:
                  parm.vidimage.bp.arg[0] =
		     18;
		  break;
	       case 4:
                  parm.vidimage.bp.arg[0] =
		     0;
		  break;
	       default:
		  break;
	       }
	    }

	 // Presets are indexed by color times _ncqmodes() plus gain; if _ncqmodes() returned 2, color
	 // 3 and gain 0 would select case 6. Each odd case repeats the even case before it with
	 // saturation 120 and cs.mode 1.
	 switch (is_color * _ncqmodes() + is_gain)
	    {

	 case 6:
            parm.vidimage.wb.brightreference[0][0] = 3688;
            parm.vidimage.wb.brightreference[0][1] = 4629;
            parm.vidimage.wb.brightreference[0][2] = 2058;
            parm.vidimage.wb.brighttarget[0][0] = 4074;
            parm.vidimage.wb.brighttarget[0][1] = 4042;
            parm.vidimage.wb.brighttarget[0][2] = 4106;
            parm.vidimage.wb.darkreference[0][0] = 0;
            parm.vidimage.wb.gamma[0][0] = 1000;
            parm.saturation = 100;
            parm.vidimage.cs.mode = 0;
            parm.vidimage.cs.order = 1;
            parm.vidimage.wb.mode = 3;
	    break;

	 case 7:
            parm.vidimage.wb.brightreference[0][0] = 3688;
            parm.vidimage.wb.brightreference[0][1] = 4629;
            parm.vidimage.wb.brightreference[0][2] = 2058;
            parm.vidimage.wb.brighttarget[0][0] = 4074;
            parm.vidimage.wb.brighttarget[0][1] = 4042;
            parm.vidimage.wb.brighttarget[0][2] = 4106;
            parm.vidimage.wb.darkreference[0][0] = 0;
            parm.vidimage.wb.gamma[0][0] = 1000;
            PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(parm.csintorgb,1.10,1.00);
            parm.saturation = 120;
            parm.vidimage.cs.mode = 1;
            parm.vidimage.cs.order = 1;
            parm.vidimage.wb.mode = 3;
	    break;

	 case 4:
            parm.vidimage.wb.brightreference[0][0] = 2651;
            parm.vidimage.wb.brightreference[0][1] = 5084;
            parm.vidimage.wb.brightreference[0][2] = 2646;
            parm.vidimage.wb.brighttarget[0][0] = 4100;
            parm.vidimage.wb.brighttarget[0][1] = 4068;
            parm.vidimage.wb.brighttarget[0][2] = 4132;
            parm.vidimage.wb.gamma[0][0] = 1000;
            parm.saturation = 100;
            parm.vidimage.cs.mode = 0;
            parm.vidimage.cs.order = 1;
            parm.vidimage.wb.mode = 3;
	    break;

	 case 5:
            parm.vidimage.wb.brightreference[0][0] = 2651;
            parm.vidimage.wb.brightreference[0][1] = 5084;
            parm.vidimage.wb.brightreference[0][2] = 2646;
            parm.vidimage.wb.brighttarget[0][0] = 4100;
            parm.vidimage.wb.brighttarget[0][1] = 4068;
            parm.vidimage.wb.brighttarget[0][2] = 4132;
            parm.vidimage.wb.gamma[0][0] = 1000;
            PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(parm.csintorgb,1.10,1.00);
            parm.saturation = 120;
            parm.vidimage.cs.mode = 1;
            parm.vidimage.cs.order = 1;
            parm.vidimage.wb.mode = 3;
	    break;

	 case 2:
            parm.vidimage.wb.brightreference[0][0] = 2475;
            parm.vidimage.wb.brightreference[0][1] = 5108;
            parm.vidimage.wb.brightreference[0][2] = 3629;
            parm.vidimage.wb.brighttarget[0][0] = 4120;
            parm.vidimage.wb.brighttarget[0][1] = 4152;
            parm.vidimage.wb.brighttarget[0][2] = 4216;
            parm.vidimage.wb.darkreference[0][0] = 0;
            parm.vidimage.wb.gamma[0][0] = 1000;
            parm.saturation = 100;
            parm.vidimage.cs.mode = 0;
            parm.vidimage.cs.order = 1;
            parm.vidimage.wb.mode = 3;
	    break;

	 case 3:
            parm.vidimage.wb.brightreference[0][0] = 2475;
            parm.vidimage.wb.brightreference[0][1] = 5108;
            parm.vidimage.wb.brightreference[0][2] = 3629;
            parm.vidimage.wb.brighttarget[0][0] = 4120;
            parm.vidimage.wb.brighttarget[0][1] = 4152;
            parm.vidimage.wb.brighttarget[0][2] = 4216;
            parm.vidimage.wb.darkreference[0][0] = 0;
            parm.vidimage.wb.gamma[0][0] = 1000;
            PIXCIDXXWhiteBalance2Panel.setSaturationAndBrightness(parm.csintorgb,1.10,1.00);
            parm.saturation = 120;
            parm.vidimage.cs.mode = 1;
            parm.vidimage.cs.order = 1;
            parm.vidimage.wb.mode = 3;
	    break;

	 // Indexes without a preset get white balance mode 0, identity color space mode, gamma 1000
	 // and saturation 100.
	 default:
            parm.vidimage.cs.mode = 0;
            parm.vidimage.cs.order = 1;
            parm.vidimage.wb.mode = 0;
            parm.vidimage.wb.gamma[0][0] = 1000;
            parm.saturation = 100;
	    break;

	 }

        //-----------------------
	//	fill in color space matrixes
        //-----------------------
	if (parm.vidimage.cs.mode == 0)
	   {
	   PIXCIDXXWhiteBalance2Panel.setIdentity(parm.ccintorgb);
	   }
	else
	   if (parm.saturation != 100)
	      {
	      PIXCIDXXWhiteBalance2Panel.setIdentity(parm.ccintorgb);
	      }
	   else
	      {
	      LinearAlgebra.copy(parm.ccintorgb,parm.csintorgb);
	      }

        //-----------------------
	//	replicate the plane 0 values
	//	across all components and planes
	//-----------------------
	for (int is_plane = 0; is_plane < 2; is_plane++)
           {
	   parm.vidimage.wb.gamma[is_plane][2] = 
	   parm.vidimage.wb.gamma[is_plane][1] =
	   parm.vidimage.wb.gamma[is_plane][0] =
	   parm.vidimage.wb.gamma[0][0];

	   parm.vidimage.wb.darkreference[is_plane][2] = 
	   parm.vidimage.wb.darkreference[is_plane][1] =
	   parm.vidimage.wb.darkreference[is_plane][0] =
	   parm.vidimage.wb.darkreference[0][0];

	   parm.vidimage.wb.brighttarget[is_plane][0] = 
		parm.vidimage.wb.brighttarget[0][0];
	   parm.vidimage.wb.brighttarget[is_plane][1] = 
		parm.vidimage.wb.brighttarget[0][1];
	   parm.vidimage.wb.brighttarget[is_plane][2] = 
		parm.vidimage.wb.brighttarget[0][2];

	   parm.vidimage.wb.brightreference[is_plane][0] = 
		parm.vidimage.wb.brightreference[0][0];
	   parm.vidimage.wb.brightreference[is_plane][1] = 
		parm.vidimage.wb.brightreference[0][1];
	   parm.vidimage.wb.brightreference[is_plane][2] = 
		parm.vidimage.wb.brightreference[0][2];
	   }

	return(true);
	 }
      }
   }
