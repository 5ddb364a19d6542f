/*
 * Builds a capture-adjustment panel for one camera model and keeps three views of its settings in
 * step: the widgets, a per-unit adjustment state (adjstate) plus camera state, and the board's
 * video format (Kpxvidstate). The constructor starts from clones of the per-unit entries in the
 * shared keeper, builds the serial camera-control panel and the widgets, lays them out on cards,
 * and ends with setHooks; dispose writes the edited state back to the keeper. Widget events reach
 * adjstate through muiAction and getMuiInput. The three conversion methods pack or unpack
 * exposure, dead time and a shift field in xcdxxformat, set the field periodicity in framemode,
 * and finish with uploadCameraToFormat, which embeds the camera's serial command bytes in the
 * format. A nested panel supplies white-balance and color-matrix presets for the RGB submodel.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXCohu7800Adjust2 extends XCAPCaptureAdjustPanel implements
      MuiInputee
{
   /**
    * Selects cameraAndPixelFormat: 1 for Monochrome, or 67 for RGB, which is offered only when
    * submodel is 1031; the value 67 enables the Bayer widgets and drives the Color card in
    * setMuiDisable.
    */
   MuiListInput lst_cameramodel;
   MuiDoxInput dox_mode;
   MuiNumInput ni_framerate;
   MuiNumInput ni_trigerate;
   MuiListInput lst_triggerinput;
   MuiListInput lst_doublepulse;
   /**
    * Mirrors the capture-mode list inside the camera-control panel; its value lives in the camera
    * state rather than adjstate, so muiAction forwards it instead of reading it in getMuiInput.
    */
   MuiListInput lst_captureMode;
   /**
    * Shows only one of ni_framerate ('f') and ni_trigerate ('t') at a time; setMuiDisable picks
    * 't' for edge triggers and 'f' otherwise.
    */
   MuiFlip flp_framerate;
   /**
    * Outer card set (Capt, Preset, and Color for submodel 1031); card0 holds the Buf, Res and Trig
    * cards inside Capt. Both stay null until late in the constructor, so code that runs earlier
    * must check them.
    */
   MuiCard card;
   MuiCard card0;

   /**
    * Variables used locally to form capture parameters
    */
   PIXCIDXXCohu7800State adjstate = null;
   /**
    * The serial camera-control panel, also installed as camctrl; it supplies the camera state and
    * the command bytes that uploadCameraToFormat copies into the format.
    */
   CameraControlRS232 pan_camctrl;
   String camtitle;
   int submodel;


   /**
   * Constructor
   */
   public PIXCIDXXCohu7800Adjust2 (
      MuiFrame theframe,
      Kpxlib kpxlib,
      VideoImageObj vidobj,
      ImageVorkerVideo imagevidworker,
      int options,
      int submodel,
      String camtitle)
   {
      super (theframe,
         kpxlib,
         vidobj, imagevidworker, true, options);

      /*
       * Copy presets from keeper
       */

      this.camtitle = camtitle;
      this.submodel = submodel;

      // Option bit 1 discards saved camera state so the panel starts from defaults; without it the
      // keeper's entry is reused, and one is created on first use so the clone below never meets
      // null.
      if ((options & 1) != 0 || PIXCIDXXCohu7800Parms.keeper.camstate[getUnitID()] == null)
         PIXCIDXXCohu7800Parms.keeper.camstate[getUnitID()] = new Cohu7800State();
      // The saved adjustment state is cloned, so edits stay local until dispose stores them; with
      // option bit 1 set or nothing saved, a new state for this submodel is used.
      if ((options & 1) == 0 && PIXCIDXXCohu7800Parms.keeper.adjstate[getUnitID()] != null)
         this.captadjparms = adjstate = (PIXCIDXXCohu7800State)
            PIXCIDXXCohu7800Parms.keeper.adjstate[getUnitID()].clone();
      else
         this.captadjparms = adjstate = new PIXCIDXXCohu7800State(submodel);
      // Option bit 4 rebuilds all three kinds of serial parameters; otherwise each is created only
      // when missing, so later reads in this constructor and in dispose can rely on non-null
      // entries.
      if ( ((options & 4) != 0) || PIXCIDXXCohu7800Parms.keeper.rs232parm[getUnitID()] == null )
         PIXCIDXXCohu7800Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
      if ( ((options & 4) != 0) || PIXCIDXXCohu7800Parms.keeper.camlinkparm[getUnitID()] == null )
         PIXCIDXXCohu7800Parms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(vidobj != null);
      if ( ((options & 4) != 0) || PIXCIDXXCohu7800Parms.keeper.clserparm[getUnitID()] == null )
         PIXCIDXXCohu7800Parms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX",8);

      this.camstate = (Cohu7800State) PIXCIDXXCohu7800Parms.keeper.camstate[getUnitID()].clone();
      // With no video object the panel talks through a COM-port serial link and its parameters;
      // with one it uses the board's own serial link for this unit. Option bit 0x40 passes
      // NOSHOWANDTELL to the control panel.
      this.camctrl = this.pan_camctrl = new Cohu7800Control (this,
            (Cohu7800State) this.camstate,
            (vidobj == null ? (RS232SerialControlParms) PIXCIDXXCohu7800Parms.keeper.clserparm[getUnitID()] :
                                   (RS232SerialControlParms) PIXCIDXXCohu7800Parms.keeper.camlinkparm[getUnitID()]),
            camtitle,
            "",
            (vidobj == null ? (SerialControl) new CamLinkCOMSerialControl("EPX",8) :
                                    (SerialControl) new KxclibCamLinkSerialControl (kpxlib,getUnitID())), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
      );

      MoiFrases mf = new MoiFrases (this.getClass());
      // The item values 99 (Continuous) and 18 (Snap Async.) are the captureMode codes tested
      // throughout this class; 99 is the case that disables external triggering.
      lst_captureMode = new MuiListInput (this,
         new RefIntVar (((Cohu7800State) this.camstate).captureMode),
         mf,
         "Camera Capt. Mode",
         MuiStyle1.intWidth,
         true, 32);
      lst_captureMode.addItem (mf, "Continuous", 99);
      lst_captureMode.addItem (mf, "Snap Async.", 18);
      lst_captureMode.fixVar();
      lst_captureMode.setTip (mf, "Camera's operating mode; a duplicate of the Capture Mode control for convenience. See the Cohu camera's manual for more information.");
      /* Modify parameter panel */
      // single shot or continuous exposure pulses
      dox_mode = new MuiDoxInput (this, new RefIntVar (adjstate.trigmode), -1, true, 131072);
      dox_mode.add (mf, "Single Shot", 's', true);
      dox_mode.add (mf, "Continuous", 'c', true);
      dox_mode.fixVar();
      dox_mode.setTip (mf, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

      // trigger input
      lst_triggerinput = new MuiListInput (this,
         new RefIntVar (adjstate.triginput),
         mf,
         "Trigger Input",
         MuiStyle1.intWidth,
         true, 32);
      lst_triggerinput.addItem (mf, "None", 'n');
      lst_triggerinput.addItem (mf, "Rising Edge", '+');
      lst_triggerinput.addItem (mf, "Falling Edge", '-');
      lst_triggerinput.addItem (mf, "Snap Button", "Button", 'b');
      lst_triggerinput.fixVar();
      lst_triggerinput.setTip (mf, "In camera modes where initiation of each exposure is controlled externally (to the camera), " +
         "how each single exposure is to be triggered: None (for use with Continuous), on " +
         "the rising edge of the trigger input signal, on the falling edge of the trigger " +
         "input signal, or by click of the Snap button.");

      //double pulse input
      lst_doublepulse = new MuiListInput (this,
         new RefIntVar (adjstate.doublepulse),
         mf,
         "Double Pulse",
         MuiStyle1.intWidth,
         true, 32);
      lst_doublepulse.addItem (mf, "Enabled", 'e');
      lst_doublepulse.addItem (mf, "Disabled", 'd');
      lst_doublepulse.fixVar();
      lst_doublepulse.setTip (mf, "In Snap Async camera mode, the first control pulse sent to the camera starts continuous video output, a second control pulse stops the video output. The Double Pulse in the Enabled setting sets the board to pulse the camera twice every Snap occurrence; the time between pulses is one frame time, capturing one image asynchronously. The Disabled setting sets the board to pulse the camera only once every Snap occurrance. ");

      // Bound to adjstate.framerate and limited to 0.01 to 30.0; ratecalc turns this rate into the
      // dead-time count prin.
      ni_framerate = new MuiNumInput (this, mf,
         "Controlled Frame Rate", null, new RefDblVar (adjstate.framerate),
         new MoiConstraintDblFreq (0.01, 30.0),
         new MoiStrDblFreq ('f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
         new MoiIncDecDbl (1.0),
         MuiStyle1.intWidth,
         -1069481952);
      ni_framerate.setTip (mf, "In camera modes where the initiation of each "
         + "exposure is controlled externally (to the camera) and where "
         + "the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

      // Bound to the same adjstate.framerate variable as ni_framerate, so both widgets edit one
      // value; flp_framerate shows only one of them at a time.
      ni_trigerate = new MuiNumInput (this, mf,
         "Min. Retrigger Period", null, new RefDblVar (adjstate.framerate),
         new MoiConstraintDblFreq (0.01, 30.0),
         new MoiStrDblFreq ('f', 3, MuiStyle1.intWidth, 786528, 64, 262144),
         new MoiIncDecDbl (0.1),
         MuiStyle1.intWidth,
         -1069481952);
      ni_trigerate.setTip (mf,
         "The minimum period after application of one trigger during which any additional triggers are ignored.");

     lst_cameramodel = new MuiListInput (this, new RefIntVar(adjstate.cameraAndPixelFormat), mf,
        "Camera Model", MuiStyle1.intWidth, true, 32);

     lst_cameramodel.addItem (mf, "Monochrome", 1);
     // The RGB choice exists only for submodel 1031, the same condition that adds the Color card
     // below.
     if (submodel == 1031)
        lst_cameramodel.addItem (mf, "RGB", 67);
     lst_cameramodel.fixVar ();

      // add bayer controls inherited from superclass
      addBayerSharpenWidget(mf);
      addBayerAlgWidget(mf);

      flp_framerate = new MuiFlip();
      flp_framerate.addFlip('f', ni_framerate);
      flp_framerate.addFlip('t', ni_trigerate);
      // Loads adjstate from the new widgets (null means every widget) before the first enable
      // pass; card is still null at this point, which is why setMuiDisable checks it.
      getMuiInput (null);
      setMuiDisable (camstate);
      /*
       * Set up MUI
       * A card with these panels:
       * Capture panel (buffers, resolution, trigger modes for single or continuous)
       * Preset panel
       * Color panel, for the color model
       */
      MuiBoxN box_trig;
      // Trigger box, added one row at a time in top-to-bottom order; dox_mode is last and gets
      // extra vertical inset.
      box_trig = new MuiBoxN (mf, "Trigger", new GridBagLayout(),3407872);
      {
         AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
               lst_captureMode);
         AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
               flp_framerate);
         AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
               lst_triggerinput);
         AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
               lst_doublepulse);
         AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
               dox_mode, MuiStyle.getScaledVerticalInsets(50));
      }
      MuiBoxN box_res;
      box_res = new MuiBoxN (mf, "Resolution", new GridBagLayout(),3407872);
      {
         AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
               lst_cameramodel);
         AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
               ni_sharpen);
         AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
               lst_bayeralg);
          AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                btn_aoiall, MuiStyle.getScaledVerticalInsets());
          AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
                btn_aoisub);
      }

      // card0 is built before card because the Capt card wraps card0 together with the live-view
      // box.
      card0 = new MuiCard (393216);
      card0.addCard (mf, "Buf", "Capt Buf", box_bufs);
      card0.addCard (mf, "Res", "Capt Res", box_res);
      card0.addCard (mf, "Trig", "Capt Trig", box_trig);

      card = new MuiCard (1310720);
      card.addCard (mf, "Capt", new MuiBox1 (mf, "Capture", new MuiBorderPanel(null, null, card0, null,box_live ) ) );
      
      card.addCard (mf, "Preset", pan_saved);
      // Only submodel 1031 gets a white-balance panel and Color card, so pan_whitebalance2 stays
      // null otherwise, and dispose checks for that.
      if (submodel == 1031)
      {
         pan_whitebalance2 = new WhiteBalance2Panel (this,
            null,
            kpxlib,
            vidobj,
            imagevidworker,
            PIXCIDXXCohu7800Parms.keeper.wbparm[getUnitID()],
            0x0201);
         card.addCard (mf, "Color", new MuiBox1(mf, "Color & White Balance", pan_whitebalance2));
      }
      /* install all on the worker panel*/
      swingSetLayout (new BorderLayout());
      // The board title comes from the library's board name when no video object exists, otherwise
      // from the configured model of that object's unit.
      swingAdd (BorderLayout.WEST, new MuiBox1 (vidobj == null ? kpxlib.getBoardName() : kpxlib.modelName (kpxlib.getConfModel (vidobj.getUnitID()), true),
            card));
      swingAdd (BorderLayout.CENTER, new MuiBox1 (camtitle,
            new MuiBorderPanel (null, (Component) pan_camctrl, null, null, null)));
      pack ();
      setVisible (true);
      /*
       * Install hooks and call back
       */
      super.setHooks();
   }

   /*
    * Save persistent objects
    */
   public void dispose ()
   {

      // Saving runs only when the control panel exists; each value goes back into this unit's slot
      // of the shared keeper so the next panel for the same unit can start from it.
      if (pan_camctrl != null)
      {
         // Retrieve the current widget values from the serial pan.
         try
         {
            // If the control panel returns a state of another class, the cast fails and the keeper
            // keeps its previous camera state.
            PIXCIDXXCohu7800Parms.keeper.camstate[getUnitID()] = (Cohu7800State) pan_camctrl.getCameraState();
         }
         catch (ClassCastException exc)
         {
            ;
         }
         // retrieve and save com, cl and clser parms and save the Last set parms.
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
               PIXCIDXXCohu7800Parms.keeper.rs232parm[getUnitID()].getClass().getName()))
         {
            PIXCIDXXCohu7800Parms.keeper.rs232parm[getUnitID()] =
               ((RS232SerialControlParms) pan_camctrl.getRS232Parms());
         }
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
               PIXCIDXXCohu7800Parms.keeper.camlinkparm[getUnitID()].getClass().getName()))
         {
            PIXCIDXXCohu7800Parms.keeper.camlinkparm[getUnitID()] =
               ((KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms());
         }
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(
               PIXCIDXXCohu7800Parms.keeper.clserparm[getUnitID()].getClass().getName()))
         {
            PIXCIDXXCohu7800Parms.keeper.clserparm[getUnitID()] =
               ((CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms());
         }

         // save the adjustment states
         PIXCIDXXCohu7800Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXCohu7800State) adjstate.clone();
      }

      // The control panel is disposed only after its state and parameters have been read above,
      // since they are fetched from it.
      if (pan_camctrl != null)
         pan_camctrl.dispose();

      // White-balance parameters are saved only when the Color card was built, that is, for
      // submodel 1031.
      if (pan_whitebalance2 != null)
         PIXCIDXXCohu7800Parms.keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
      super.dispose();
   }

   /**
    * Identifies this class to the Capture Dialog
    */
   public static int getAdjustPanelType ()
   {
      // Static so the capture dialog can ask for the panel type without building a panel.
      return TYPECAMERACUSTOM;
   }


   /**
    * Set up association between camera and corresponding widgets
    */
   void getMuiInput (Object src)
   {
      // Copies each list and choice widget into adjstate on every call, whatever the source, so
      // these fields always match their widgets.
      adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();

      adjstate.trigmode = dox_mode.getTheVar().get();
      adjstate.triginput = lst_triggerinput.getTheVar().get();
      adjstate.doublepulse = lst_doublepulse.getTheVar().get();
      // Each rate field is read only when it is the event source or on a full refresh (src null);
      // on a full refresh ni_trigerate is read last, so its value is the one left in
      // adjstate.framerate.
      if (src == null || src == ni_framerate)
         adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
      if (src == null || src == ni_trigerate)
         adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
      super.getMuiInput (src);
   }


   /**
    * Set up association between camera and corresponding widgets
    */
   void setMuiInput()
   {
      // Reverse of getMuiInput: pushes adjstate, and captureMode from the camera state, into the
      // widgets before the superclass refreshes its own.
      lst_cameramodel.updateVar (adjstate.cameraAndPixelFormat);
      lst_captureMode.updateVar (((Cohu7800State)camstate).captureMode);
      dox_mode.updateVar (adjstate.trigmode);
      ni_framerate.updateVar (adjstate.framerate);
      ni_trigerate.updateVar (adjstate.framerate);
      lst_triggerinput.updateVar (adjstate.triginput);
      lst_doublepulse.updateVar (adjstate.doublepulse);
      super.setMuiInput();
   }

   /**
    * Set up MUI widgets as enabled or disabled
    * according to the current value of control variables
    */
   void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
   {
      // Decides which controls are usable from the current capture mode and trigger settings, and
      // brings the trigger card to the front when a control becomes usable.
      Cohu7800State st = (Cohu7800State) camstate;

      // Capture mode can be changed only while the control panel reports its channel open or
      // offline.
      lst_captureMode.setActive (pan_camctrl.isChannelOpenOrOffline(),0);
      lst_cameramodel.setActive (true, 0);
      // Sharpening and Bayer algorithm apply only to the RGB format (67).
      ni_sharpen.setActive((adjstate.cameraAndPixelFormat== 67),0);
      lst_bayeralg.setActive((adjstate.cameraAndPixelFormat== 67),0);
      // The Color card exists only for submodel 1031, so this call can be made on a card set
      // without it; an IllegalArgumentException from it is ignored. card is null during the
      // constructor's first pass.
      try
      {
         if (card != null)
            card.setDisabledAndUnset ((adjstate.cameraAndPixelFormat== 67), "Color");
      }
      catch (IllegalArgumentException exc)
      {
         ;
      }
      // The active flags are saved before recomputing so that the test below can spot a control
      // that has just turned on.
      boolean modeactbefore    = dox_mode.getActive();
      boolean framerateactbefore = ni_framerate.getActive();
      boolean triactbefore    = lst_triggerinput.getActive();
      boolean doubleactbefore = lst_doublepulse.getActive();
      boolean retrigger       = ni_trigerate.getActive();

      dox_mode.setActive(false,0);
      // The frame-rate field is live only outside the Continuous capture mode (99), with no
      // trigger input and with trigmode other than 's'; for example, Snap Async. with trigger 'n'
      // and mode 'c' enables it.
      ni_framerate.setActive((st.captureMode != 99) && adjstate.triginput == 'n' &&  adjstate.trigmode != 's',0);
      lst_triggerinput.setActive(false,0);
      lst_doublepulse.setActive((st.captureMode != 99),0);
      // The retrigger period applies only to edge triggers ('+' or '-'), which is also the case
      // that makes the flip show it in place of the frame rate.
      ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-' ,0);
      flp_framerate.setFlip(adjstate.triginput != '+' && adjstate.triginput != '-' ? 'f':'t');

      // show the trigger card when a control becomes active
      if (     (!modeactbefore && dox_mode.getActive())
             || (!framerateactbefore && ni_framerate.getActive())
             || (!triactbefore && lst_triggerinput.getActive())
             || (!doubleactbefore && lst_doublepulse.getActive())
             || (!retrigger && ni_trigerate.getActive())  )
      {
         try
         {
            // Both card sets are null during the constructor's first pass; a missing card name
            // raises IllegalArgumentException, which is ignored.
            if (card != null && card0 != null)
            {
               card.setCard ("Capt");
               card0.setCard ("Trig");
            }
         }
         catch (IllegalArgumentException exc)
         {
            ;
         }
      }


      super.setMuiDisable (camstate, vidstate);
   }

   void setMuiConstraints (CameraState camstate, Kpxvidstate vidstate)
   {
      // Sets the floor, rnl, that ratecalc applies to the dead time before it is scaled into
      // counts.
      Cohu7800State st = (Cohu7800State) camstate;
      // msec
      adjstate.rnl = 1.e-3;
   }

   /**
    * Manage changes {@link MuiInput} and
    * {@link MuiListener} events.
    */
   public void muiAction (Object src, Object par, Object extra)
   {
      /*
       * Direct hook
       */
      if (src == lst_captureMode)
      {
         ((Cohu7800Control) pan_camctrl).lst_captureMode.updateVar (
               lst_captureMode.getTheVar().get());
         ((Cohu7800Control) pan_camctrl).muiAction (
               ((Cohu7800Control) pan_camctrl).lst_captureMode,
               null);
         return;

      }
      // Only input widgets carry values to read; any other source goes straight to the superclass
      // handler.
      if (src instanceof MuiInput)
         getMuiInput (src);
      super.muiAction1 (src, par);
   }

   void formatToCameraAndWidgets (CameraState camstate, Kpxvidstate vidstate)
   {
      // Decodes a format loaded from elsewhere back into the camera state and adjstate, the
      // reverse of widgetsToCameraAndFormat.
      Cohu7800State st = (Cohu7800State) camstate;
      // Get the AOI (make it visible)
      st.aoiHeight = vidstate.vidformat.yviddim[1];
      st.aoiWidth = vidstate.vidformat.xviddim[1];
      /*
       * Calculate triad of exsync/prin/exposure
       */
      double tcam =  1024.0/adjstate.camclock;
      int exsync, prin, princ;
      double exposure, rate, dead;
      // Masking with 0xFFFF reads the 16-bit fields as unsigned, so a count of 40000 stored as the
      // short -25536 comes back as 40000.
      exsync =  (int) vidstate.xcdxxformat.exsync & 0x0000FFFF;
      prin =   (int) vidstate.xcdxxformat.prin & 0x0000FFFF;
      // Example: PRINC 0x0113 gives shift (0x0100 >>> 7) = 2, and exsync 50000 then means 200000
      // counts; the same PRINC selects the falling-edge case below, since 0x0113 & 0x13 is 0x13.
      princ =  (vidstate.xcdxxformat.PRINC & 0x0380)>>>7;
      exposure = exsync*tcam*Math.pow(2.0, princ);
      dead =    prin*tcam*Math.pow(2.0, princ);
      // exposure is in seconds here and is stored in adjstate as milliseconds, the unit ratecalc
      // divides back out; the rate is one over exposure plus dead time.
      adjstate.exposure = 1000.0*exposure;
      adjstate.framerate = 1./(exposure+dead);
      // This default is set before the switch, so a matching PRINC case below overrides it;
      // combinations 0x01 and 0x11 match no case and keep the earlier values.
      if (st.captureMode == 99 )
         adjstate.triginput = 'n';
      switch (vidstate.xcdxxformat.PRINC & 0x13)
      {
         case 0x00:
         case 0x10:
            adjstate.triginput = 'b';
            adjstate.trigmode = 's';
            break;

         case 0x02:
         case 0x12:
            adjstate.triginput = 'n';
            adjstate.trigmode = 'c';
            break;

         case 0x03:
            adjstate.triginput = '+';
            adjstate.trigmode = 's';
            break;

         case 0x13:
            adjstate.triginput = '-';
            adjstate.trigmode = 's';
            break;

      }
      framemode (vidstate);
      // call superclass for color/bayer & framestore
      super.formatToCameraAndWidgets (camstate, vidstate);
      // Runs last so the camera command bytes are re-embedded after framemode and the superclass
      // have changed the format.
      uploadCameraToFormat (camstate, vidstate);
   }



   void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate vidstate)
   {
      // Rebuilds the format from the camera state; the exposure comes from the camera's shutter
      // index and the rate registers are rebuilt by ratecalc unless capture mode is Continuous
      // (99).
      Cohu7800State st = (Cohu7800State) camstate;
      /*
       * Decode the shutter value
       */
      switch (st.shutter)
      {
         case 0: adjstate.exposure = 1.0/4000.; break;
         case 1: adjstate.exposure = 1.0/1400.; break;
         case 2: adjstate.exposure = 1.0/500.; break;
         case 3: adjstate.exposure = 1.0/200.; break;
         case 4: adjstate.exposure = 1.0/100.; break;
         case 5: adjstate.exposure = 1.0/50.; break;
         case 6: adjstate.exposure = 1.0/20.; break;
         case 7: adjstate.exposure = 1.0/10.; break;
         case 8: adjstate.exposure = 1.0/5.; break;
         case 9: adjstate.exposure = 1.0/2.; break;
         case 10: adjstate.exposure = 1; break;
         case 11: adjstate.exposure = 2; break;
         case 12: adjstate.exposure = 4; break;
         case 13: adjstate.exposure = 8; break;
         case 14: adjstate.exposure = 50./3.; break;
         case 15: adjstate.exposure = 100./3.; break;
         default: break;
      }
      // add overhead value
      adjstate.exposure += 34.93333333333334;
      // Get the AOI (make it visible)
      vidstate.vidformat.yviddim[1] = st.aoiHeight;
      vidstate.vidformat.xviddim[1] = st.aoiWidth;
      if (st.captureMode != 99)
         ratecalc (camstate,vidstate);
      else
      {
         // In Continuous mode (99) the trigger settings are forced to single, none and double
         // pulse enabled, the PRINC bits 0x01, 0x02, 0x20 and 0x2000 and EXSYNC bit 0x01 are
         // cleared, and both counts are set to 1 in place of a rate calculation.
         adjstate.trigmode  = 's';
         adjstate.triginput = 'n';
         adjstate.doublepulse = 'e';

         vidstate.xcdxxformat.PRINC &= ~((short) 0x00000001);
         vidstate.xcdxxformat.PRINC &= ~((short) 0x00000002);
         vidstate.xcdxxformat.PRINC &= ~((short) 0x00000020);
         vidstate.xcdxxformat.PRINC &= ~((short) 0x00002000);
         vidstate.xcdxxformat.EXSYNC &= ~((short) 0x00000001);
         vidstate.xcdxxformat.exsync = 1;
         vidstate.xcdxxformat.prin = 1;
      }

      framemode (vidstate);

      // call superclass for color/bayer & framestore
      super.cameraToFormatAndWidgets (camstate, vidstate);
      uploadCameraToFormat (camstate, vidstate);
   }



   void widgetsToCameraAndFormat (CameraState camstate, Kpxvidstate vidstate,
         Object src)
   {
      // Applies the widget settings in adjstate to the format: rebuilds PRINC and EXSYNC from
      // scratch, then recomputes counts, field periodicity and the embedded camera data.
      Cohu7800State st = (Cohu7800State) camstate;

      // determine if colormode change and therefore bayer changes or crosstalk need to be suggested
      if (src == lst_cameramodel && pxlib  != null)
      {
         try
         {
            Kpxvidstate initstate = new Kpxvidstate();
            Kpxdevinfo devinfo = new Kpxdevinfo();
            devinfo.model = 14;
            switch (adjstate.cameraAndPixelFormat)
            {
               case 1:
                  devinfo.submodel = 1030;
                  break;

               case 67:
                  devinfo.submodel = 1031;
                  break;
            }
            pxlib.initStateCopy (0,0,initstate,devinfo,"default", 31232);


            vidstate.vidimage.bp = initstate.vidimage.bp;
            // Keeps the adjustment parameters' Bayer algorithm in step with the default just
            // copied in, so the Bayer widget shows it.
            captadjparms.bayeralg = vidstate.vidimage.bp.arg[0];
            vidstate.vidimage.cs = initstate.vidimage.cs;
            vidstate.vidformat.dat = initstate.vidformat.dat;
            vidstate.vidformat.xvidoffset = initstate.vidformat.xvidoffset;
            vidstate.vidformat.yvidoffset = initstate.vidformat.yvidoffset;
         }
         catch (JpxerrnoException exc)
         {
            ErrLog.post (this, exc);
         }
      }

      // Both control words start from zero so bits left over from an earlier trigger setting
      // cannot persist.
      vidstate.xcdxxformat.PRINC = 0;
      vidstate.xcdxxformat.EXSYNC = 0;

      // double pulse setting
      if (adjstate.doublepulse  == 'e')
         vidstate.xcdxxformat.EXSYNC |= ((short) 0x00000001);
      else
         vidstate.xcdxxformat.EXSYNC &= ~((short) 0x00000001);


      // Picking a real trigger input forces single-shot mode, and picking continuous mode forces
      // trigger 'n'; each rule runs only when its own widget sent the event.
      if (src == lst_triggerinput && pxlib !=null )
      {
         if (adjstate.triginput != 'n')
            adjstate.trigmode = 's';
      }

      if (src == dox_mode && pxlib != null)
      {
         if (adjstate.trigmode == 'c')
            adjstate.triginput = 'n';
      }

      if (adjstate.trigmode == 'c')
         vidstate.xcdxxformat.PRINC |= (short) 0x00000002;

      // Trigger 'b' clears bits 0x01 and 0x02; '+' and '-' set both and differ only in bit 0x10
      // (clear for rising, set for falling); 'n' clears only bit 0x01.
      switch (adjstate.triginput)
      {
         case 'n':
            vidstate.xcdxxformat.PRINC &= ~((short) 0x00000001);
            break;

         case 'b':
            vidstate.xcdxxformat.PRINC &= ~((short) 0x00000001);
            vidstate.xcdxxformat.PRINC &= ~((short) 0x00000002);
            break;

         case '+':
            vidstate.xcdxxformat.PRINC |= (short) 0x00000002;
            vidstate.xcdxxformat.PRINC |= (short) 0x00000001;
            vidstate.xcdxxformat.PRINC &= ~((short) 0x00000010); // rising edge
            break;

         case '-':
            vidstate.xcdxxformat.PRINC |= (short) 0x00000002;
            vidstate.xcdxxformat.PRINC |= (short) 0x00000001;
            vidstate.xcdxxformat.PRINC  |= (short) 0x00000010;// falling edge
            break;

      }
      // ratecalc reloads exsync, prin and the shift field from adjstate.
      ratecalc (camstate,vidstate);

      // framemode must follow ratecalc, because it reads the PRINC bits that ratecalc has just
      // set.
      framemode (vidstate);
      // call superclass for color/bayer & framestore
      super.widgetsToCameraAndFormat (camstate, vidstate, src);
      uploadCameraToFormat (camstate, vidstate);
   }
   /**
    * Converts adjstate's exposure (ms) and frame rate (Hz) into the 16-bit counts exsync and prin
    * plus a power-of-two shift in PRINC bits 7 to 9; formatToCameraAndWidgets performs the
    * inverse.
    */
   private void ratecalc (CameraState camstate, Kpxvidstate vidstate)
   {
      Cohu7800State st = (Cohu7800State) camstate;
      vidstate.xcdxxformat.prin = 0;
      vidstate.xcdxxformat.exsync = 0;
      /*
       * Always set all these bits, and set exsync/prin as requested
       */
      vidstate.xcdxxformat.PRINC |= (short) 0x0003;
      vidstate.xcdxxformat.PRINC |= (short) 0x0004;
      vidstate.xcdxxformat.PRINC |= (short) 0x0008;
      vidstate.xcdxxformat.PRINC |= (short) 0x2000;

      /*
       * Double pulse setting
       */
      if (adjstate.doublepulse == 'e')
         vidstate.xcdxxformat.EXSYNC |= (short) 0x00000001;
      else
         vidstate.xcdxxformat.EXSYNC &= ~((short) 0x00000001);

      /*
       * Calculate exposure (seconds)
       */
      double tcam =  1024.0/adjstate.camclock;
      double texp = adjstate.exposure/1000.0;
      // Dead time is the frame period minus the exposure, raised to at least rnl so a rate too
      // high for the exposure never yields a negative period.
      double tdead = 1./adjstate.framerate-texp;
      tdead = Math.max (adjstate.rnl, tdead);
      int   shift;

      // Both times become counts of tcam, where one count is 1024 camera clock periods.
      texp = texp/tcam;
      tdead = tdead/tcam;

      // scale down by powers of two until both fit in 16 bits
      shift = 0;
      // Example: 200000 exposure counts and 50000 dead counts halve to 100000 and 25000 (shift 1),
      // then to 50000 and 12500 (shift 2), where both fit and the loop stops.
      while (shift <= 7 && ((int) texp > 65535 || (int) tdead > 65535))
      {
         texp = texp/2.0;
         tdead = tdead/2.0;
         shift++;
      }
      // After eight halvings the shift field cannot grow further, so shift is capped at 7, the
      // largest value the three-bit field holds, and both counts are clamped to 65535.
      if (shift >= 8)
      {
         shift = 7;
         texp  = Math.min (texp, 65535.);
         tdead = Math.min (tdead, 65535.);
      }
      // with a trigger input, prin is set to its minimum
      if (adjstate.triginput != 'n')
         tdead =1.0;
      texp = Math.max (1.0, texp);
      tdead = Math.max (1.0, tdead);

      // load exsync and prin and shift
      vidstate.xcdxxformat.PRINC &= ~0x380;
      vidstate.xcdxxformat.PRINC |= (shift<<7);

      // Counts up to 65535 do not fit a signed short and wrap to negatives; readers mask them with
      // 0xFFFF to recover the unsigned value.
      vidstate.xcdxxformat.exsync = (short) (texp);
      vidstate.xcdxxformat.prin = (short) (tdead);
   }



   private void framemode (Kpxvidstate vidstate)
   {
      // Sets the field periodicity from PRINC bits 0x01 and 0x02 and trigmode: bit 0x01 with
      // trigmode 'c' gives 8, bit 0x01 with 's' gives 2, bits 0x03 equal to 0x02 give 1, neither
      // bit gives 4. Capture mode Continuous (99) always gives 1.
      Cohu7800State st = (Cohu7800State) this.camstate;
      if ( (vidstate.xcdxxformat.PRINC & 0x01) == 0x01
         && adjstate.trigmode  == 'c' && st.captureMode != 99 )
      {
         vidstate.vidformat.is.fieldperiodicity = 8;
      }
      else if ((vidstate.xcdxxformat.PRINC & 0x01) == 0x01
         && adjstate.trigmode  == 's' && st.captureMode != 99 )
      {
         vidstate.vidformat.is.fieldperiodicity = 2;
      }
      else if ((vidstate.xcdxxformat.PRINC & 0x03) == 0x02
         && st.captureMode != 99 )
      {
         vidstate.vidformat.is.fieldperiodicity = 1;
      }
      else if ((vidstate.xcdxxformat.PRINC & 0x03) == 0x00
               && st.captureMode != 99 )
      {
         vidstate.vidformat.is.fieldperiodicity = 4;
      }

      if (st.captureMode == 99)
      {
         vidstate.vidformat.is.fieldperiodicity = 1;
      }
   }



   protected void aoiToWidgetsAndCameraAndFormat (
      CameraState camstate, Kpxvidstate vidstate,
      Jpxywindow  vrin,  Jpxywindow vrout, Jpxywindow vrspace)
   {
      Cohu7800State st = (Cohu7800State) camstate;
      // With no AOI rectangle the camera state returns to the full 1280 x 1024 frame and the
      // maximum-samples flags are set on both axes.
      if (vrspace == null)
      {
         st.aoiLeft    = 0;
         st.aoiTop     = 0;
         st.aoiWidth   = 1280;
         st.aoiHeight  = 1024;


         vidstate.vidres.x.setmaxdatsamples = 1;
         vidstate.vidres.x.setmaxvidsamples = 1;
         vidstate.vidres.y.setmaxdatsamples = 1;
         vidstate.vidres.y.setmaxvidsamples = 1;
      }
      else
      {
         int xquant, yquant;

         // Left, top, width and height are rounded down to a multiple of lcm(2, data-dimension
         // quantum), with a zero quantum treated as 1. Example: quantum 3 gives 6, so left 13
         // becomes 12 and width 100 becomes 96; a width under 6 becomes 6.
         xquant = Math.max (1, vidstate.vidformat.xdatdim[3]);
         yquant = Math.max (1, vidstate.vidformat.ydatdim[3]);
         xquant = IntX.lcm (2,xquant);
         yquant = IntX.lcm (2,yquant);
         st.aoiLeft = xquant * (vrspace.nwx / xquant);
         st.aoiTop = yquant * (vrspace.nwy / yquant);
         st.aoiWidth = Math.max (xquant,
               xquant * (vrspace.xdim() / xquant));
         st.aoiHeight = Math.max (yquant,
               yquant * (vrspace.ydim() / yquant));
      }
      vidstate.vidformat.yviddim[1] = st.aoiHeight;
      vidstate.vidformat.xviddim[1] = st.aoiWidth;
      // Re-embeds the camera data so the format carries commands for the new AOI.
      uploadCameraToFormat (camstate, vidstate);
   }

   // overridden XCAP superclass and methods
   protected boolean isCaptureSubEnabled (CameraState camstate, Kpxvidstate vidstate)
   {
      // Sub-window capture is offered only while the full 1280 x 1024 frame is selected.
      Cohu7800State st = (Cohu7800State) camstate;
     if (st.aoiWidth == 1280 && st.aoiHeight == 1024)
         return true;
      return false;
   }

   protected boolean isCaptureAllEnabled (CameraState camstate, Kpxvidstate vidstate)
   {
      // The exact opposite of isCaptureSubEnabled: capture-all is offered only while a smaller AOI
      // is in use.
      Cohu7800State st = (Cohu7800State) camstate;
     if (st.aoiWidth == 1280&& st.aoiHeight == 1024)
         return false;
      return true;
   }

   /**
    * Copy camera data into the format's camera control data
    */
   private void uploadCameraToFormat (CameraState camstate, Kpxvidstate vidstate)
   {
      try
      {
         // The command bytes go after the reset, transmit-EOT, receive-EOT and init sections of
         // cntldata8, and cntlcntadj records their length so downloadFormatToCamera can find them
         // again.
         byte data[] = pan_camctrl.getUploadDataStream ();
         System.arraycopy (data, 0,
            vidstate.camcntl.cntldata8,
            vidstate.camcntl.cntlcntreset
                  + vidstate.camcntl.cntlcntxmteot
                  + vidstate.camcntl.cntlcntrcveot
                  + vidstate.camcntl.cntlcntinit,
            data.length);
         vidstate.camcntl.cntlcntadj = data.length;
         // Timeout and retry count are raised, never lowered, to what the control panel needs;
         // retries get one extra attempt.
         vidstate.camcntl.cntlrcvtout = Math.max (vidstate.camcntl.cntlrcvtout,
            pan_camctrl.getUploadDataTimeout());
         vidstate.camcntl.cntlretries = Math.max (vidstate.camcntl.cntlretries,
            pan_camctrl.getUploadDataRetries() + 1);
      }
      catch (ArrayIndexOutOfBoundsException exc)
      {
         ErrLog.postError (this, mesgCamDataNotFit);
      }
      catch (SerialControlException exc)
      {
         ErrLog.post (this, exc);
      }
   }

   /**
    * Copy format to camera
    */
   void downloadFormatToCamera(CameraState camstate, Kpxcamcntl vidstate)
   {
      // Runs only when the format's control mode is 4 and it holds adjust bytes; otherwise the
      // camera is left unchanged.
      if (vidstate.cntlmode != 4 || vidstate.cntlcntadj == 0)
         return;
      byte data[];
      try
      {
         data = new byte[vidstate.cntlcntadj];
         // Reads back the same region uploadCameraToFormat wrote, starting after the four
         // preceding sections, and hands it to the control panel to apply.
         System.arraycopy (vidstate.cntldata8, vidstate.cntlcntreset
                  + vidstate.cntlcntxmteot
                  + vidstate.cntlcntrcveot
                  + vidstate.cntlcntinit,
            data, 0, data.length);
         pan_camctrl.setUploadDataStream (data);
      }
      catch (SerialControlException exc)
      {
         ErrLog.post (this, exc);
      }
   }


   /**
    * White-balance panel that lists color presets by index for the RGB submodel; owner is the
    * adjust panel that built it.
    */
   static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel
   {
      private final PIXCIDXXCohu7800Adjust2 owner;

      public WhiteBalance2Panel (
         PIXCIDXXCohu7800Adjust2 owner,
         CameraControlPanel pan_camctrl,
         Kpxlib pxlib,
         VideoImageObj vidobj,
         ImageVorkerVideo imagevidworker,
         PIXCIDXXWhiteBalanceParms setparms,
         int options)
      {
         super (pan_camctrl, pxlib, vidobj, imagevidworker, setparms, options);
         this.owner = owner;
      }

      /**
       * Fills one preset for enumeration index i and returns false once indexToTriplet reports -1,
       * which ends the listing. The triplet packs mode in bits 16 to 23, feature in bits 8 to 15
       * and Bayer pattern in bits 0 to 7.
       */
      protected boolean enumModeParms (int i, PIXCIDXXWhiteBalanceParms.WBC imageparms)
      {
         if (indexToTriplet (i) == -1)
            return false;
         int mode = (indexToTriplet (i) >> 16) & 0xFF;
         int feat = (indexToTriplet (i) >> 8) & 0xFF;
         int pattern =  (indexToTriplet (i) >> 0) & 0xFF;
         imageparms.vidimage = new Kpxvidimage();

         // When option bit 0x200 is clear, the pattern byte chooses the Bayer argument; unlisted
         // patterns leave it at the new Kpxvidimage's default.
         if ((0x200 & options) == 0)
         switch (pattern)
         {
            case 0x0:
               imageparms.vidimage.bp.arg[0] = 0x1b;
               break;
            case 0x1:
               imageparms.vidimage.bp.arg[0] = 0x33;
               break;
            case 0x2:
               imageparms.vidimage.bp.arg[0] = 0xf;
               break;
            case 0x3:
               imageparms.vidimage.bp.arg[0] = 0x12;
               break;
            case 0x4:
               imageparms.vidimage.bp.arg[0] = 0x0;
               break;
         }
         // Cases come in pairs sharing bright references and targets: even cases set color-space
         // mode 0 with no matrix, odd cases set mode 1 and a 3 x 3 correction matrix in ccintorgb.
         // Any other selector gives white-balance mode 0 with only gamma and saturation set.
         switch (mode * _ncqmodes() + feat)
         {
            case 2:
               imageparms.vidimage.wb.brightreference[0][0] = 2725;
               imageparms.vidimage.wb.brightreference[0][1] = 4731;
               imageparms.vidimage.wb.brightreference[0][2] = 4402;
               imageparms.vidimage.wb.brighttarget[0][0] = 4112;
               imageparms.vidimage.wb.brighttarget[0][1] = 4080;
               imageparms.vidimage.wb.brighttarget[0][2] = 4144;
               imageparms.vidimage.wb.darkreference[0][0] = 0;
               imageparms.vidimage.wb.gamma[0][0]     = 700;
               imageparms.saturation = 100;
               imageparms.vidimage.cs.mode = 0;
               imageparms.vidimage.cs.order = 1;
               imageparms.vidimage.wb.mode = 3;
               break;

            case 3:
               imageparms.vidimage.wb.brightreference[0][0] = 2725;
               imageparms.vidimage.wb.brightreference[0][1] = 4731;
               imageparms.vidimage.wb.brightreference[0][2] = 4402;
               imageparms.vidimage.wb.brighttarget[0][0] = 4112;
               imageparms.vidimage.wb.brighttarget[0][1] = 4080;
               imageparms.vidimage.wb.brighttarget[0][2] = 4144;
               imageparms.vidimage.wb.darkreference[0][0] = 0;
               imageparms.vidimage.wb.gamma[0][0]     = 700;
               imageparms.ccintorgb[1][1] = 1.2931122410331095;
               imageparms.ccintorgb[1][2] = -0.004302563158491826;
               imageparms.ccintorgb[1][3] = -0.1665151734826858;
               imageparms.ccintorgb[1][4] = 0;
               imageparms.ccintorgb[2][1] = -0.1858411194340264;
               imageparms.ccintorgb[2][2] = 1.4301493918656363;
               imageparms.ccintorgb[2][3] = -0.3652900242324907;
               imageparms.ccintorgb[2][4] = 0;
               imageparms.ccintorgb[3][1] = 0.4208962679624682;
               imageparms.ccintorgb[3][2] = -0.9698401251163579;
               imageparms.ccintorgb[3][3] = 1.8511386227247428;
               imageparms.ccintorgb[3][4] = 0;
               imageparms.saturation = 100;
               imageparms.vidimage.cs.mode = 1;
               imageparms.vidimage.cs.order = 1;
               imageparms.vidimage.wb.mode = 3;

               break;
            case 4:
               imageparms.vidimage.wb.brightreference[0][0] = 2502;
               imageparms.vidimage.wb.brightreference[0][1] = 5048;
               imageparms.vidimage.wb.brightreference[0][2] = 3337;
               imageparms.vidimage.wb.brighttarget[0][0] = 4112;
               imageparms.vidimage.wb.brighttarget[0][1] = 4080;
               imageparms.vidimage.wb.brighttarget[0][2] = 4144;
               imageparms.vidimage.wb.darkreference[0][0] = 0;
               imageparms.vidimage.wb.gamma[0][0]     = 700;
               imageparms.saturation = 100;
               imageparms.vidimage.cs.mode = 0;
               imageparms.vidimage.cs.order = 1;
               imageparms.vidimage.wb.mode = 3;
               break;
            case 5:
               imageparms.vidimage.wb.brightreference[0][0] = 2502;
               imageparms.vidimage.wb.brightreference[0][1] = 5048;
               imageparms.vidimage.wb.brightreference[0][2] = 3337;
               imageparms.vidimage.wb.brighttarget[0][0] = 4112;
               imageparms.vidimage.wb.brighttarget[0][1] = 4080;
               imageparms.vidimage.wb.brighttarget[0][2] = 4144;
               imageparms.vidimage.wb.darkreference[0][0] = 0;
               imageparms.vidimage.wb.gamma[0][0]     = 700;
               imageparms.ccintorgb[1][1] = 1.344913935976594;
               imageparms.ccintorgb[1][2] = -0.23730391393982017;
               imageparms.ccintorgb[1][3] = -0.015841365869261288;
               imageparms.ccintorgb[1][4] = 0;
               imageparms.ccintorgb[2][1] = -0.21211191414553654;
               imageparms.ccintorgb[2][2] = 1.2137617238044989;
               imageparms.ccintorgb[2][3] = -0.09163059383754887;
               imageparms.ccintorgb[2][4] = 0;
               imageparms.ccintorgb[3][1] = 0.2259105258266146;
               imageparms.ccintorgb[3][2] = -0.6703635829532625;
               imageparms.ccintorgb[3][3] = 1.667083569921569;
               imageparms.ccintorgb[3][4] = 0;
               imageparms.saturation = 100;
               imageparms.vidimage.cs.mode = 1;
               imageparms.vidimage.cs.order = 1;
               imageparms.vidimage.wb.mode = 3;
               break;
            case 6:
               imageparms.vidimage.wb.brightreference[0][0] = 3556;
               imageparms.vidimage.wb.brightreference[0][1] = 4734;
               imageparms.vidimage.wb.brightreference[0][2] = 2668;
               imageparms.vidimage.wb.brighttarget[0][0] = 4118;
               imageparms.vidimage.wb.brighttarget[0][1] = 4150;
               imageparms.vidimage.wb.brighttarget[0][2] = 4214;
               imageparms.vidimage.wb.darkreference[0][0] = 0;
               imageparms.vidimage.wb.gamma[0][0]     = 700;
               imageparms.saturation = 100;
               imageparms.vidimage.cs.mode = 0;
               imageparms.vidimage.cs.order = 1;
               imageparms.vidimage.wb.mode = 3;
               break;
            case 7:
               imageparms.vidimage.wb.brightreference[0][0] = 3556;
               imageparms.vidimage.wb.brightreference[0][1] = 4734;
               imageparms.vidimage.wb.brightreference[0][2] = 2668;
               imageparms.vidimage.wb.brighttarget[0][0] = 4118;
               imageparms.vidimage.wb.brighttarget[0][1] = 4150;
               imageparms.vidimage.wb.brighttarget[0][2] = 4214;
               imageparms.vidimage.wb.darkreference[0][0] = 0;
               imageparms.vidimage.wb.gamma[0][0]     = 700;
               imageparms.ccintorgb[1][1] = 0.7609280237318153;
               imageparms.ccintorgb[1][2] = 0.47677362019050945;
               imageparms.ccintorgb[1][3] = -0.2785101493650407;
               imageparms.ccintorgb[1][4] = 0;
               imageparms.ccintorgb[2][1] = -0.13557036576309014;
               imageparms.ccintorgb[2][2] = 1.2006877837412606;
               imageparms.ccintorgb[2][3] = -0.0584926749936679;
               imageparms.ccintorgb[2][4] = 0;
               imageparms.ccintorgb[3][1] = 0.08685339448261839;
               imageparms.ccintorgb[3][2] = -0.3991526298967141;
               imageparms.ccintorgb[3][3] = 1.3852208492268172;
               imageparms.ccintorgb[3][4] = 0;
               imageparms.saturation = 100;
               imageparms.vidimage.cs.mode = 1;
               imageparms.vidimage.cs.order = 1;
               imageparms.vidimage.wb.mode = 3;
               break;

            default:

               imageparms.vidimage.cs.mode = 0;
               imageparms.vidimage.cs.order = 1;
               imageparms.vidimage.wb.mode = 0;
               imageparms.vidimage.wb.gamma[0][0]     = 700;
               imageparms.saturation = 100;
         }
         // load bayer into colorspace matrix
         if (imageparms.vidimage.cs.mode == 0)
            PIXCIDXXWhiteBalance2Panel.setIdentity (imageparms.ccintorgb);
         else if (imageparms.saturation != 100)
            PIXCIDXXWhiteBalance2Panel.setIdentity (imageparms.ccintorgb);
         else
            LinearAlgebra.copy (imageparms.ccintorgb, imageparms.csintorgb);

         // load Gain/bias
         for (int qq = 0; qq < 2; qq++)
         {
            imageparms.vidimage.wb.gamma[qq][0]     = imageparms.vidimage.wb.gamma[qq][1]    =
               imageparms.vidimage.wb.gamma[qq][2]    = imageparms.vidimage.wb.gamma[0][0];
            imageparms.vidimage.wb.darkreference[qq][0] = imageparms.vidimage.wb.darkreference[qq][1] =
                  imageparms.vidimage.wb.darkreference[qq][2] = imageparms.vidimage.wb.darkreference[0][0];
            imageparms.vidimage.wb.brighttarget[qq][0] = imageparms.vidimage.wb.brighttarget[0][0];
            imageparms.vidimage.wb.brighttarget[qq][1] = imageparms.vidimage.wb.brighttarget[0][1];
            imageparms.vidimage.wb.brighttarget[qq][2] = imageparms.vidimage.wb.brighttarget[0][2];
            imageparms.vidimage.wb.brightreference[qq][0] = imageparms.vidimage.wb.brightreference[0][0];
            imageparms.vidimage.wb.brightreference[qq][1] = imageparms.vidimage.wb.brightreference[0][1];
            imageparms.vidimage.wb.brightreference[qq][2] = imageparms.vidimage.wb.brightreference[0][2];
         }
         return true;
      }
   }
}
