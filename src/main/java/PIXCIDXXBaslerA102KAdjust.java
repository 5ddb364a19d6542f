import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * The adjustment panel for Basler A102K cameras on PIXCI(R) DXX-series frame grabbers.
 */
class PIXCIDXXBaslerA102KAdjust
   extends XCAPCaptureAdjustPanel
   implements MuiInputee
{
   /**
    * The view state keeper object.
    */
   final PIXCIDXXBaslerA102KParms keeper = PIXCIDXXBaslerA102KParms.keeper;

   /** Trigger mode */
   MuiDoxInput dox_trigmode;

   /** Controlled Frame Rate */
   MuiNumInput ni_framerate;

   /** Controlled Exposure */
   MuiNumInput ni_exposure;

   /** Min. Retrigger Period */
   MuiNumInput ni_trigerate;

   /** Trigger comes from */
   MuiListInput lst_triginput;

   /** Exposure Mode */
   MuiListInput lst_expMode;

   /** Flips between frame rate and retrigger period */
   MuiFlip flp_framerate;

   /**
    * The camera's sub-model number.
    */
   int submodel;

   /**
    * The adjustable frame grabber configuration state.
    */
   PIXCIDXXBaslerA102KState adjstate = null;

   /**
    * The camera controller.
    */
   CameraControlRS232 pan_camctrl;

   /** Card manager for the Capture and Preset cards */
   MuiCard card;

   /** Card manager for the Buffer and Trigger cards */
   MuiCard card0;

   /** Trigger Box */
   MuiBoxN box_trig;

   /**
    * Create the dialog.
    *
    * @param parent the parent window.
    * @param kpxlib the frame grabber library.
    * @param dialogbuff the video image object, or <tt>null</tt> when offline.
    * @param ivo the Image Video Worker object this adjustment is associated with
    * @param options bits representing dialog options.
    * @param submodel The sub-model number of the camera.
    * @param controlname The name for the camera control dialog.
    */
   public
   PIXCIDXXBaslerA102KAdjust(
      MuiFrame parent,
      Kpxlib kpxlib,
      VideoImageObj dialogbuff,
      ImageVorkerVideo ivo,
      int options,
      int submodel,
      String controlname)
   {
      super(parent,kpxlib,dialogbuff,ivo,true,options);
      this.submodel = submodel;

      // Get global Basler A102K parameter storage.
      if(
         ((options & 1) != 0) ||
         (keeper.camstate[getUnitID()] == null)
      )
         keeper.camstate[getUnitID()] = new BaslerA102KState();

      // Option bit 1 also discards the saved adjustment state. Otherwise the panel edits a clone,
      // and dispose() stores a clone back.
      if(
         ((options & 1) == 0) &&
         (keeper.adjstate[getUnitID()] != null)
      )
         captadjparms = adjstate =
            (PIXCIDXXBaslerA102KState) keeper.adjstate[getUnitID()].clone();
      else
         captadjparms = adjstate = new PIXCIDXXBaslerA102KState();

      // Option bit 4, or no saved serial parms, makes new parms whose argument says whether a
      // video buffer exists.
      if(
         ((options & 4) != 0) ||
         (keeper.camlinkparm[getUnitID()] == null)
      )
      {
         keeper.camlinkparm[getUnitID()] =
            new KxclibCamLinkSerialControlParms(dialogbuff != null);
      }
      else
      {
         // With saved parms, being online with a camera ctrlmode other than OFFLINE marks the kept
         // port as open.
         if(
            (dialogbuff != null) &&
            (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
         )
         {
            keeper.camlinkparm[getUnitID()].open = 1;
         }
      }

      // This needs the keeper entry made non-null above. The same entry must exist before the
      // ctrlmode check above reads it.
      camstate = (BaslerA102KState) keeper.camstate[getUnitID()].clone();
      // Offline, with no dialogbuff, the control gets the null serial parms and control. Option
      // bit 0x40 passes 8192 to it.
      camctrl = pan_camctrl =
         new BaslerA102KControl(
            this,
            (BaslerA102KState) camstate,
            (dialogbuff == null)
            ? nullPxlibCameraLinkSerialControlParms()
            : keeper.camlinkparm[getUnitID()],
            controlname,
            "A102K",
            (dialogbuff == null)
            ? nullPxlibCameraLinkSerialControl()
            : new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
            ((options & 0x40) != 0)
            ? CameraControlPanel.NOSHOWANDTELL
            : 0
         );

      MoiFrases ft = new MoiFrases(this.getClass());

      // Exposure Mode
      lst_expMode = new MuiListInput(
         this,new RefIntVar(((BaslerA102KState)camstate).expMode),
         ft,"Camera Exp. Mode",MuiStyle.intWidth,true,0x20
      );
      lst_expMode.addItem(ft,"Free Run Prog.",
         IntX.CC(112,102));
      lst_expMode.addItem(ft,"ExSync Level",
         IntX.CC(108,120));
      lst_expMode.addItem(ft,"ExSync Prog.",
         IntX.CC(112,120));
      lst_expMode.fixVar();
      lst_expMode.setTip(ft,
         "Camera's operating mode; " +
         "a duplicate of the Exposure Mode control for convenience. " +
         "See the Basler camera's manual for more information."
      );

      // Trigger mode
      dox_trigmode = new MuiDoxInput(
         this,new RefIntVar(adjstate.trigmode),-1,true,0x20000);
      dox_trigmode.addItem(ft,"Single Shot",
         115,true);
      dox_trigmode.addItem(ft,"Continuous",
         99,true);
      dox_trigmode.setTip(ft,
         "In camera modes where initiation of each exposure " +
         "is controlled externally (to the camera), " +
         "whether the frame grabber is to continuously generate periodic exposure pulses."
      );

      // Trigger comes from
      lst_triginput = new MuiListInput(
         this,new RefIntVar(adjstate.triginput),ft,"Trigger Input",
         MuiStyle.intWidth,true,0x20
      );
      lst_triginput.addItem(ft,"None",
         110);
      lst_triginput.addItem(ft,"Rising Edge",
         43);
      lst_triginput.addItem(ft,"Falling Edge",
         45);
      lst_triginput.addItem(ft,"Snap Button","Button",
         98);
      lst_triginput.setTip(ft,
         "In camera modes where initiation of each exposure " +
         "is controlled externally (to the camera), " +
         "how each single exposure is to be triggered: None (for use with Continuous), " +
         "the rising edge of an external trigger, " +
         "the falling edge of an external trigger, " +
         "or by clicking Snap."
      );

      // Controlled Frame Rate
      ni_framerate = new MuiNumInput(this,ft,"Controlled Frame Rate",null,
         new RefDblVar(adjstate.framerate),
         new MoiConstraintDblFreq(.003,58000.),
         new MoiStrDblFreq(
            102,3,MuiStyle.intWidth,
            786438,
            262144,262144
         ),
         new MoiIncDecDbl(1.,1.,5,4),
         MuiStyle.intWidth,4259872
      );
      ni_framerate.setTip(ft,
         "In camera modes where the initiation of each exposure " +
         "is controlled externally (to the camera) " +
         "and where the frame grabber is generating periodic exposure pulses, " +
         "the period, or rate, of the exposure pulses.");

      // This shares adjstate.framerate with ni_framerate; flp_framerate shows only one of the two.
      // In getMuiInput(null) this widget's value is read last and wins.
      ni_trigerate = new MuiNumInput(this,ft,"Min. Retrigger Period",null,
         new RefDblVar(adjstate.framerate),
         new MoiConstraintDblFreq(.003,58000.),
         new MoiStrDblFreq(
            102,3,MuiStyle.intWidth,
            786528,
            32,262144
         ),
         new MoiIncDecDbl(1.,1.,5,4),
         MuiStyle.intWidth,4259872
      );
      ni_trigerate.setTip(ft,
         "The minimum period after application of one trigger " +
         "during which any additional triggers to the frame grabber are ignored.");

      // Controlled Exposure
      ni_exposure = new MuiNumInput(this,ft,"Controlled Exposure",null,
         new RefDblVar(adjstate.exposure),
         new MoiConstraintDblTime(
            .064,
            (4.*Math.pow(2,7)*Math.pow(2,16))/62.5),
         new MoiStrDblTime(
            102,3,MuiStyle.intWidth,15,1,1),
         new MoiIncDecDbl(10.),
         MuiStyle.intWidth,4259872
      );
      ni_exposure.setTip(ft,
         "In camera modes where the duration of each exposure " +
         "is controlled externally (to the camera) " +
         "and by the frame grabber, " +
         "the duration of the exposure pulses.");

      // Framerate vs trigger rate
      flp_framerate = new MuiFlip();
      flp_framerate.addFlip(102,ni_framerate);
      flp_framerate.addFlip(116,ni_trigerate);

      // All widgets are read into adjstate first, because the enables below test triginput and
      // trigmode.
      this.getMuiInput(null);
      // This runs before the cards exist, which is why setMuiDisable() checks card and card0 for
      // null.
      this.setMuiDisable(camstate);

      // The Capture Trigger box
      box_trig = new MuiBoxN(ft,"Trigger",new GridBagLayout(),0x340000);
      AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,lst_expMode);
      AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,flp_framerate);
      AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,ni_exposure);
      AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,lst_triginput);
      AwtX.gridBagAdd(box_trig,0,-1,1,1,GridBagConstraints.EAST,dox_trigmode,
         MuiStyle.getScaledVerticalInsets(50));

      // The Capture AOI Sub Chooser box
      MuiBoxN box_aoisub = new MuiBoxN(ft,"Resolution",new GridBagLayout(),0x340000);
      AwtX.gridBagAdd(box_aoisub,0,-1,1,1,GridBagConstraints.EAST,
         GridBagConstraints.HORIZONTAL,
         btn_aoiall,
         MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(box_aoisub,0,-1,1,1,GridBagConstraints.EAST,
         GridBagConstraints.HORIZONTAL,
         btn_aoisub);

      // The names "Capt" and "Trig" must match the setCard() calls in setMuiDisable().
      card0 = new MuiCard(393216);
      card0.addCard(ft,"Buf","Capt Buf",box_bufs);
      card0.addCard(ft,"Trig","Capt Trig",box_trig);

      card = new MuiCard(1310720);
      // Capt
      card.addCard(ft,"Capt",
         new MuiBox1(
            ft,"Capture",
            new MuiBorderPanel(null,null,card0,null,box_live)
         )
      );

      // Preset
      card.addCard(ft,"Preset",pan_saved);

      // Add to frame
      swingSetLayout(new BorderLayout());
      swingAdd(
         BorderLayout.CENTER,
         new MuiBox1(controlname,pan_camctrl)
      );
      swingAdd(
         BorderLayout.WEST,
         new MuiBox1(
            (dialogbuff == null)
            ? kpxlib.getBoardName()
            : kpxlib.modelName(
                 kpxlib.getConfModel(dialogbuff.getUnitID()),
                 true
              ),
            card
         )
      );

      pack();
      setDefaultLocation();
      setVisible(true);


      // With option bit 0x40 the hooks are not set here; a later setHooks() call first runs
      // showAndTell() on the control.
      if((options & 0x40) == 0)
         super.setHooks();
   }

   /**
    * Set event hooks (muiAdd() calls).
    * @see #dispose()
    */
   protected void
   setHooks()
   {
      if(
         ((_options & 0x40) != 0) &&
         (pan_camctrl instanceof BaslerA102KControl)
      )
         ((BaslerA102KControl)pan_camctrl).showAndTell();

      super.setHooks();
   }

   /**
    * Do destructor functions; saves the camera, serial and adjustment states for later dialogs.
    */
   public void
   dispose()
   {
      if(pan_camctrl != null)
      {
         try
         {
            // If the state is of another type, the kept camera state stays as it was.
            keeper.camstate[getUnitID()] = (BaslerA102KState) pan_camctrl.getCameraState();
         }
         catch(ClassCastException e) {}
         // The kept serial parms are replaced only by parms of the same class, which also keeps
         // the cast below from failing.
         if(
            pan_camctrl.getRS232Parms().getClass().getName().
            equals(keeper.camlinkparm[getUnitID()].getClass().getName())
         )
            keeper.camlinkparm[getUnitID()] =
               (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
         keeper.adjstate[getUnitID()] =
            (PIXCIDXXBaslerA102KState) adjstate.clone();
      }
      if(pan_camctrl != null)
         pan_camctrl.dispose();
      super.dispose();
   }

   /**
    * Return the type of adjustment panel.
    *
    * @return        the type of adjustment panel.
    */
   public static int
   getAdjustPanelType()
   {
      return(8);
   }

   /**
    * Snap a set of exsync parameters from the trigger box and exposure mode.
    *
    * @param         ret receives the snapped parameters.
    * @param         args additional parameters.
    */
   protected void
   snapExsyncParameters(
      RefString ret,
      Object[] args)
   {
      snapParameters(ret,args,box_trig,lst_expMode);
   }


   /**************************************************************
    *
    *             Mui Manipulation
    *
    *************************************************************/


   /**
    * Get the widgets' values into the adjustment state.
    *
    * @param         source the widget that changed; null for all or unknown.
    * @see           #updateMuiInput()
    */
   void
   getMuiInput(Object source)
   {
      adjstate.trigmode = dox_trigmode.getTheVar().get();
      adjstate.triginput = lst_triginput.getTheVar().get();
      adjstate.exposure = ((RefDbl) (ni_exposure.getTheVar())).get();
      // Both widgets write adjstate.framerate; only the changed widget, or both in order for a
      // null source, is read.
      if((source == null) || (source == ni_framerate))
         adjstate.framerate = ((RefDbl) (ni_framerate.getTheVar())).get();
      if((source == null) || (source == ni_trigerate))
         adjstate.framerate = ((RefDbl) (ni_trigerate.getTheVar())).get();

      super.getMuiInput(source);
   }

   /**
    * Update widgets for changes in the camera and adjustment states.
    *
    * @see           #getMuiInput(Object)
    */
   void
   updateMuiInput()
   {
      lst_expMode.updateVar(((BaslerA102KState) camstate).expMode);
      dox_trigmode.updateVar(adjstate.trigmode);
      ni_framerate.updateVar(adjstate.framerate);
      ni_trigerate.updateVar(adjstate.framerate);
      ni_exposure.updateVar(adjstate.exposure);
      lst_triginput.updateVar(adjstate.triginput);

      super.setMuiInput();
   }

   /**
    * Update widget enables for internal updates like camera setting changes.
    *
    * @param state the CameraState of the camera.
    * @param kpxvidstate Kpxvidstate to associate with the state.
    * @see           #setMuiConstraints(CameraState,Kpxvidstate)
    */
   void
   setMuiDisable(
      CameraState state,
      Kpxvidstate kpxvidstate)
   {
      BaslerA102KState bstate = (BaslerA102KState) state;

      // The exposure mode is editable only while the channel is open or the panel is offline.
      lst_expMode.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
      // Track the old values of enables in order to perform auto-show of Capture tab
      boolean was_trigmode = dox_trigmode.getActive();
      boolean was_framerate = ni_framerate.getActive();
      boolean was_trigexposure = ni_exposure.getActive();
      boolean was_triginput = lst_triginput.getActive();
      boolean was_trigerate = ni_trigerate.getActive();
      boolean isonline = pan_camctrl.isChannelOpenOrOffline();
      // Free Run Prog. disables trigger mode, trigger input and the frame rate. The exposure
      // widget works only in ExSync Level mode, and the frame rate only with the None input and
      // Continuous.
      dox_trigmode.setActive(
         isonline && (bstate.expMode != IntX.CC(112,102)),0);
      ni_framerate.setActive(
         isonline &&
         (adjstate.triginput == 110) &&
         (adjstate.trigmode == 99) &&
         (bstate.expMode != IntX.CC(112,102)),0);
      ni_exposure.setActive(
         isonline && (bstate.expMode == IntX.CC(108,120)),0);
      lst_triginput.setActive(
         isonline && (bstate.expMode != IntX.CC(112,102)),0);
      // The retrigger period is enabled for edge inputs without the online test, and the flip
      // shows it in place of the frame rate.
      ni_trigerate.setActive(
         (adjstate.triginput == 43) ||
         (adjstate.triginput == 45),0);
      flp_framerate.setFlip(
         ((adjstate.triginput == 43) ||
         (adjstate.triginput == 45))
         ? 116
         : 102);

      // Handle Trigger tab pulldown when a control becomes enabled
      if(
          ((! was_trigmode) && dox_trigmode.getActive()) ||
          ((! was_framerate) && ni_framerate.getActive()) ||
          ((! was_trigexposure) && ni_exposure.getActive()) ||
          ((! was_triginput) && lst_triginput.getActive()) ||
          ((! was_trigerate) && ni_trigerate.getActive())
       )
      {
         // A card name the manager does not know is ignored, leaving the tabs unchanged.
         try
         {
            if((card != null) && (card0 != null))
            {
               card.setCard("Capt");
               card0.setCard("Trig");
            }
         }
         catch(IllegalArgumentException e)
         {}
      }

      super.setMuiDisable(state,kpxvidstate);
   }

   /**
    * Update widget constraints for changes in camera parameters, so as to properly
    * update valid input ranges.
    *
    * @param state the CameraState of the camera.
    * @param kpxvidstate Kpxvidstate to associate with the state.
    * @see           #setMuiDisable(CameraState,Kpxvidstate)
    */
   void
   setMuiConstraints(
      CameraState state,
      Kpxvidstate kpxvidstate)
   {
      BaslerA102KState bstate = (BaslerA102KState) state;
      // Both rate widgets are bounded by maxframerate. The kept rate is then clamped to at least
      // 0.005, so 0.002 becomes 0.005 when maxframerate is 100.
      ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(.001,adjstate.maxframerate));
      ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(.001,adjstate.maxframerate));
      adjstate.framerate = Math.min(adjstate.maxframerate,Math.max(.005,adjstate.framerate));

      super.setMuiConstraints(state,kpxvidstate);
   }

   /**
    * Respond to the user altering some input of this Object.
    *
    * @param  source the object that the user has altered.
    * @param  oldval the input's value before the alteration.
    * @param  newval the input's value after the alteration.
    */
   public void
   muiAction(
      Object source,
      Object oldval,
      Object newval)
   {
      // An exposure-mode change is passed through the camera control's own widget and handler, so
      // it goes through the control's path rather than this panel's.
      if(source == lst_expMode)
      {
         ((BaslerA102KControl)pan_camctrl).lst_expMode.updateVar(lst_expMode.getTheVar().get());
         ((BaslerA102KControl)pan_camctrl).muiAction(
            ((BaslerA102KControl)pan_camctrl).lst_expMode,null,null);
      }
      else
      {
         // Other inputs update adjstate from the changed widget before the common handling.
         if(source instanceof MuiInput)
            getMuiInput(source);
         super.muiAction1(source,oldval);
      }
   }

   /**************************************************************
    *
    *       Conversions between camera, format and widgets
    *
    *************************************************************/

   /**
    * Convert the video format to the camera's field values and the widgets of this panel.
    *
    * @param state the CameraState of the camera.
    * @param kpxvidstate the video format.
    * @see #widgetsToCameraAndFormat(CameraState,Kpxvidstate,Object)
    * @see #cameraToFormatAndWidgets(CameraState,Kpxvidstate)
    * @see #aoiToWidgetsAndCameraAndFormat(CameraState,Kpxvidstate,Jpxywindow,Jpxywindow,Jpxywindow)
    */
   void
   formatToCameraAndWidgets(
      CameraState state,
      Kpxvidstate kpxvidstate)
   {
      BaslerA102KState bstate = (BaslerA102KState) state;

      // Set binning
      if(
         (((kpxvidstate.vidformat.pixelheight[0] != 1) &&
           (kpxvidstate.vidformat.pixelheight[0] != 2)) ||
           ((kpxvidstate.vidformat.pixelwidth[0] != 1) &&
            (kpxvidstate.vidformat.pixelwidth[0] != 2)))
      )
         bstate.binning = 0x101; // default
      else
         bstate.binning = kpxvidstate.vidformat.pixelheight[0] |
            (kpxvidstate.vidformat.pixelwidth[0] << 8);

      // This is the base period of one count: 1024 times the horizontal binning factor (bits 8-11)
      // over camclock, so horizontal binning of 2 doubles it. ratecalc() uses the same formula, so
      // the two conversions stay inverse.
      double ns = 1024 * ((bstate.binning & 0xf00) >> 8) / adjstate.camclock;
         // camera pixel period
      int exsync = (kpxvidstate.xcdxxformat.exsync & 0xffff);
      int prin = (kpxvidstate.xcdxxformat.prin & 0xffff);
      // This reads the shift from PRINC bits 7-9 (0..7) and reverses what ratecalc() writes with
      // shift << 7.
      int shift = (kpxvidstate.xcdxxformat.PRINC & 0x380) >> 7; // shift
      double exposure = exsync * ns * Math.pow(2,shift);
      double readout = prin *  ns * Math.pow(2,shift);

      adjstate.exposure = exposure * 1e6;
      // For example, exposure 0.001, readout 0.009 and trt 0 give a frame rate of 1 / 0.01 = 100.
      adjstate.framerate = 1. / (exposure + readout + adjstate.trt);
      // In the camera-programmed modes the camera's own exposure, scaled by 1e3, replaces the
      // value derived from the counts.
      if(bstate.expMode == IntX.CC(112,120))
      {
         adjstate.exposure = bstate.exposure * 1e3;
      }
      if(bstate.expMode == IntX.CC(112,102))
      {
         adjstate.exposure = bstate.exposure * 1e3;
         // A zero period keeps the rate computed from the counts rather than dividing by zero.
         if(bstate.period != 0.)
            adjstate.framerate = 1000. / bstate.period;
         adjstate.triginput = 110;
      }
      // Find trigger set from PRINC trigger mode
      switch(kpxvidstate.xcdxxformat.PRINC & 0x13)
      {
      case 0x02:
      case 0x12:
         adjstate.triginput = 110;
         adjstate.trigmode = 99;
         break;
      case 0x00:
      case 0x10:
         adjstate.triginput = 98;
         adjstate.trigmode = 115;
         break;
      case 0x11:
      case 0x13:
         adjstate.triginput = 45;
         adjstate.trigmode =  115;
         break;
      case 0x01:
      case 0x03:
         adjstate.triginput = 43;
         adjstate.trigmode =  115;
         break;
      default:
      }

      // Set other camera parameters
      bstate.outputMode = 0x100 | kpxvidstate.vidformat.dat.pixbits[0][0][0];

      // The camera AOI is the video size times the binning factor, so 512 lines at vertical
      // binning 2 give 1024. cameraToFormatAndWidgets() divides it back.
      bstate.aoiHeight = kpxvidstate.vidformat.yviddim[1] * ((bstate.binning & 0xf) >> 0);
      bstate.aoiWidth = kpxvidstate.vidformat.xviddim[1] * ((bstate.binning & 0xf00) >> 8);

      framemode(kpxvidstate);


      super.formatToCameraAndWidgets(state,kpxvidstate);
   }

   /**
    * Convert the camera's field values to the video format and the widgets of this panel.
    *
    * @param state the CameraState of the camera.
    * @param kpxvidstate the video format which is altered to the converted values.
    * @see #widgetsToCameraAndFormat(CameraState,Kpxvidstate,Object)
    * @see #formatToCameraAndWidgets(CameraState,Kpxvidstate)
    * @see #aoiToWidgetsAndCameraAndFormat(CameraState,Kpxvidstate,Jpxywindow,Jpxywindow,Jpxywindow)
    */
   void
   cameraToFormatAndWidgets(
      CameraState state,
      Kpxvidstate kpxvidstate)
   {
      BaslerA102KState bstate = (BaslerA102KState) state;

      // Pixel bits and memory layout from the output mode
      kpxvidstate.vidformat.dat.pixbits[0][0][0] = bstate.outputMode & 0xf;
      kpxvidstate.vidformat.dat.pixbits[0][0][1] = bstate.outputMode & 0xf;
      // Only 8- and 10-bit output set the memory size per pixel and the x atom; any other depth
      // leaves those fields as they were.
      switch(bstate.outputMode & 0xf)
      {
      case 8:
         kpxvidstate.vidformat.dat.pixmems[0] = 1;
         kpxvidstate.vidformat.xviddim[3] = 4;
         kpxvidstate.vidformat.xdatdim[3] = 4;
         break;
      case 10:
         kpxvidstate.vidformat.dat.pixmems[0] = 2;
         kpxvidstate.vidformat.xviddim[3] = 2;
         kpxvidstate.vidformat.xdatdim[3] = 2;
         break;
      default:
      }

      // Integer division: both binning nibbles must be nonzero or this throws ArithmeticException.
      kpxvidstate.vidformat.yviddim[1] = bstate.aoiHeight /
         ((bstate.binning & 0xf) >> 0);
      kpxvidstate.vidformat.xviddim[1] = bstate.aoiWidth /
         ((bstate.binning & 0xf00) >> 8);

      // Reset pixel binning
      kpxvidstate.vidformat.pixelheight[0] = 1;
      kpxvidstate.vidformat.pixelwidth[0] = 1;
      kpxvidstate.vidformat.pixelheight[1] = 1;
      kpxvidstate.vidformat.pixelwidth[1] = 1;

      // Set binning from camera
      kpxvidstate.vidformat.pixelheight[0] = (bstate.binning & 0xf) >> 0;
      kpxvidstate.vidformat.pixelwidth[0] = (bstate.binning & 0xf00) >> 8;

      // update variables passed to caller.
      adjstate.maxframerate = BaslerA102KControl.infoMaxFrameRate(bstate);

      if(bstate.expMode == IntX.CC(112,120))
      {
         adjstate.exposure = bstate.exposure * 1e3;
      }

      // Get the values for the ratecalc
      if(bstate.expMode != IntX.CC(112,102))
         ratecalc(bstate,kpxvidstate);
      else{
         adjstate.trigmode = 115;
         adjstate.triginput = 110;
         kpxvidstate.xcdxxformat.PRINC &= ~0x0001;
         kpxvidstate.xcdxxformat.PRINC &= ~0x0002;
         kpxvidstate.xcdxxformat.exsync = 1;// EXSYNC count
         kpxvidstate.xcdxxformat.prin = 1;// PRIN count
      }
      // Bit 0x40 is cleared on every path, whatever the exposure mode.
      kpxvidstate.xcdxxformat.PRINC &= ~0x40;
      framemode(kpxvidstate);

      super.cameraToFormatAndWidgets(state,kpxvidstate);
   }

   /**
    * Convert the selections of the widgets of this panel to the camera's field
    * values and the video format.
    *
    * @param state the CameraState of the camera.
    * @param kpxvidstate the video format which is altered to the converted values.
    * @param source the object that the user has altered; may be <tt>null</tt>.
    * @see #formatToCameraAndWidgets(CameraState,Kpxvidstate)
    * @see #cameraToFormatAndWidgets(CameraState,Kpxvidstate)
    * @see #aoiToWidgetsAndCameraAndFormat(CameraState,Kpxvidstate,Jpxywindow,Jpxywindow,Jpxywindow)
    */
   void
   widgetsToCameraAndFormat(
      CameraState state,
      Kpxvidstate kpxvidstate,
      Object source)
   {
      BaslerA102KState bstate = (BaslerA102KState) state;

      // PRINC conversion
      kpxvidstate.xcdxxformat.PRINC = 0;
      kpxvidstate.xcdxxformat.EXSYNC = 0;
      kpxvidstate.xcdxxformat.PRINC |= 0x04;
      kpxvidstate.xcdxxformat.PRINC |= 0x08;

      // These two rules need pxlib. Picking an input other than None forces Single Shot, and
      // picking Continuous forces the None input.
      if(
         (source == lst_triginput) &&
         (pxlib != null) &&
         (adjstate.triginput != 110)
      )
         adjstate.trigmode = 115;

      if(
         (source == dox_trigmode) &&
         (pxlib != null) &&
         (adjstate.trigmode == 99)
      )
         adjstate.triginput = 110;

      if(adjstate.trigmode == 99)
         kpxvidstate.xcdxxformat.PRINC |= 0x02;

      // Editing the exposure resets the rate to the frame-rate widget's upper limit, the fastest
      // allowed. ratecalc() then floors the PRIN count at 1.
      if(source == ni_exposure)
         adjstate.framerate =
            ((MoiConstraintDbl) ni_framerate.getConstraints()).getMaxValue();

      // Set PRINC trigger mode from the trigger input
      switch(adjstate.triginput)
      {
      case 110:
         kpxvidstate.xcdxxformat.PRINC &= ~0x0001;
         break;
      case 98:
         kpxvidstate.xcdxxformat.PRINC &= ~0x0002;
         kpxvidstate.xcdxxformat.PRINC &= ~0x0001;
         break;
      case 43:
         kpxvidstate.xcdxxformat.PRINC |= 0x0002;
         kpxvidstate.xcdxxformat.PRINC |= 0x0001;
         kpxvidstate.xcdxxformat.PRINC &= ~0x0010;
         break;
      case 45:
         kpxvidstate.xcdxxformat.PRINC |= 0x0002;
         kpxvidstate.xcdxxformat.PRINC |= 0x0001;
         kpxvidstate.xcdxxformat.PRINC |= 0x0010;
         break;
      default:
      }
      // ratecalc() must run after PRINC's trigger bits are settled, since it ORs into PRINC and
      // reads triginput. framemode() runs last because it reads the finished PRINC bits.
      ratecalc(bstate,kpxvidstate);
      framemode(kpxvidstate);


      super.widgetsToCameraAndFormat(state,kpxvidstate,source);
   }

   /**
    * Compute the EXSYNC and PRIN counts and the PRINC shift from exposure and frame rate.
    */
   private void ratecalc (CameraState state,Kpxvidstate kpxvidstate)
   {
      BaslerA102KState bstate = (BaslerA102KState) state;
      kpxvidstate.xcdxxformat.prin = 0;// PRIN count
      kpxvidstate.xcdxxformat.exsync = 0;// EXSYNC count

      double ns = 1024 * ((bstate.binning & 0xf00) >> 8) / adjstate.camclock; // camera pixel period
      double exposure = adjstate.exposure / 1e6;
      // PRIN time is the frame period minus trt and exposure, floored at 0. At 100 per second,
      // 1000 exposure units (0.001) and trt 0, it is 0.01 - 0.001 = 0.009.
      double framerate = Math.max(0,(1. / adjstate.framerate - adjstate.trt - exposure));
      double periodexsync = exposure / ns;
      double periodprin = framerate / ns;
      int shift = 0; // exponential shift
      // Both counts are halved together because PRINC has one shift field for both. For example,
      // an EXSYNC period of 200000 ticks needs shift 2 and is stored as 50000.
      while((shift <= 7) && (((int) periodexsync > 0xffff) || ((int) periodprin > 0xffff)))
      {
         shift++;
         periodexsync /= 2;
         periodprin /= 2;
      }
      // Reset if shift runs out of bits.
      if(shift >= 8)
      {
         shift = 7;
         periodexsync = Math.min(periodexsync,0xffff);
         periodprin = Math.min(periodprin,0xffff);
      }

      // enforce modes of PRIN use
      if(adjstate.triginput != 110)
         periodprin = 1;
      // enforce minimum of 1
      periodexsync = Math.max(1,periodexsync);
      periodprin = Math.max(1,periodprin);

      kpxvidstate.xcdxxformat.PRINC &= ~0x0380;
      kpxvidstate.xcdxxformat.PRINC |= shift << 7; // set shift bits as power
      // The cast keeps only the low 16 bits, so counts above 0x7fff become negative shorts;
      // formatToCameraAndWidgets() masks with 0xffff, so a count of 0xffff reads back as 65535.
      kpxvidstate.xcdxxformat.exsync = (short) IntX.round(periodexsync);// EXSYNC count
      kpxvidstate.xcdxxformat.prin = (short) IntX.round(periodprin);// PRIN count
   }

   /**
    * Set the field periodicity from the PRINC mode, trigger mode and exposure mode.
    */
   private void framemode (Kpxvidstate kpxvidstate)
   {
      BaslerA102KState camstate = (BaslerA102KState) this.camstate;
      // Edge trigger with Continuous gives 0x08 and with Single Shot gives 0x02. Bits 0-1 equal to
      // 10 give 0x01 and both clear give 0x04. If bit 0 is set with any other trigger mode, the
      // periodicity is left unchanged. This reads the panel's camstate, not the state passed to
      // the caller.
      if(((kpxvidstate.xcdxxformat.PRINC & 0x01) == 0x01) &&
         (adjstate.trigmode == 99)&&
         (camstate.expMode != IntX.CC(112,102)))
      {
         kpxvidstate.vidformat.is.fieldperiodicity = 0x08;
      }
      else if(((kpxvidstate.xcdxxformat.PRINC & 0x01) == 0x01) &&
      (adjstate.trigmode == 115)&&
         (camstate.expMode != IntX.CC(112,102)))
      {
         kpxvidstate.vidformat.is.fieldperiodicity = 0x02;
      }
      else if(((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0x02)&&
      (camstate.expMode != IntX.CC(112,102)))
      {
         kpxvidstate.vidformat.is.fieldperiodicity = 0x01;
      }
      else if(((kpxvidstate.xcdxxformat.PRINC & 0x03) == 0x00)&&
      (camstate.expMode != IntX.CC(112,102)))
      {
         kpxvidstate.vidformat.is.fieldperiodicity = 0x04;
      }
      // Free Run Prog. overrides every branch above.
      if (camstate.expMode == IntX.CC(112,102))
      {
         kpxvidstate.vidformat.is.fieldperiodicity = 0x01;
      }
   }

   /**
    * Adjust the camera's AOI, the video format and widgets in response to an AOI change.
    * @param state the CameraState of the camera.
    * @param kpxvidstate the video format which is altered to the converted values.
    * @param aoiA unused.
    * @param aoiB unused.
    * @param aoi the aoi to set, or null for the maximum AOI.
    */
   protected void
   aoiToWidgetsAndCameraAndFormat(
      CameraState state,
      Kpxvidstate kpxvidstate,
      Jpxywindow aoiA,
      Jpxywindow aoiB,
      Jpxywindow aoi)
   {
      BaslerA102KState bstate = (BaslerA102KState) state;

      ((BaslerA102KControl) pan_camctrl).getMinState(bstate);
      BaslerA102KState maxstate =
         ((BaslerA102KControl) pan_camctrl).getMaxState(bstate);
      BaslerA102KState atomstate =
         ((BaslerA102KControl) pan_camctrl).getAtomState(bstate);

      if(aoi == null)
      {
         bstate.aoiLeft = 0;
         bstate.aoiTop = 0;
         bstate.aoiWidth = maxstate.aoiWidth;
         bstate.aoiHeight = maxstate.aoiHeight;

         // all AOI to final state
         kpxvidstate.vidres.x.setmaxdatsamples = 3;
         kpxvidstate.vidres.x.setmaxvidsamples = 3;
         kpxvidstate.vidres.y.setmaxdatsamples = 3;
         kpxvidstate.vidres.y.setmaxvidsamples = 3;
      }

      // AOI Change
      else
      {
         // match up camera AOI and format atom sizes.
         int w = IntX.lcm(atomstate.aoiLeft,Math.max(1,kpxvidstate.vidformat.xdatdim[3]));
         int h = IntX.lcm(atomstate.aoiTop,Math.max(1,kpxvidstate.vidformat.ydatdim[3]));

         // force AOI to new AOI, adjusted to atom sizes
         bstate.aoiLeft = w * (aoi.nwx / w);
         bstate.aoiTop = h * (aoi.nwy / h);
         bstate.aoiWidth =  Math.max(w,w * (aoi.xdim() / w));
         bstate.aoiHeight =  Math.max(h,h * (aoi.ydim() / h));
      }

      ((BaslerA102KControl) pan_camctrl).setStateConstraints(null,bstate);

      // reflect back into kpxvidstate and widgets.
      cameraToFormatAndWidgets(bstate,kpxvidstate);
   }

   /**
    * Whether the Capture Subset operation is enabled.
    *
    * @param state the CameraState of the camera.
    * @param kpxvidstate the video format.
    * @return <tt>true</tt> if the camera AOI is at its maximum.
    */
   protected boolean
   isCaptureSubEnabled(
      CameraState state,
      Kpxvidstate kpxvidstate)
   {
      BaslerA102KState bstate = (BaslerA102KState) state;
      BaslerA102KState maxstate =
         ((BaslerA102KControl) pan_camctrl).getMaxState(bstate);

      // This is the exact complement of isCaptureAllEnabled().
      if(
         (bstate.aoiWidth == maxstate.aoiWidth) &&
         (bstate.aoiHeight == maxstate.aoiHeight)
      )
         return(true);

      return(false);
   }

   /**
    * Whether the Capture All operation is enabled.
    *
    * @param state the CameraState of the camera.
    * @param kpxvidstate the video format.
    * @return <tt>true</tt> if the camera AOI is not at its maximum.
    */
   protected boolean
   isCaptureAllEnabled(
      CameraState state,
      Kpxvidstate kpxvidstate)
   {
      BaslerA102KState bstate = (BaslerA102KState) state;
      BaslerA102KState maxstate =
         ((BaslerA102KControl) pan_camctrl).getMaxState(bstate);

      if(
         (bstate.aoiWidth == maxstate.aoiWidth) &&
         (bstate.aoiHeight == maxstate.aoiHeight)
      )
         return(false);

      return(true);
   }


   /**************************************************************
    *
    *             Camera and File Interface to and from State
    *
    *************************************************************/


   /**
    * Append the camera control's upload data stream to the camera control data of the
    * video format.
    *
    * @param state the CameraState of the camera.
    * @param kpxvidstate the video format which is altered to contain the exported
    * values.
    */
   protected void
   exportCameraToFormat(
      CameraState state,
      Kpxvidstate kpxvidstate)
   {
      if(pan_camctrl == null)
         return;

      try
      {
         // Control data before the adjust section is the reset, transmit-EOT, receive-EOT and init
         // counts added together. Any old adjust data past that point is dropped. With len1 20 and
         // 30 new bytes, the array is 50 long and cntlcntadj is 30.
         int len1 =  kpxvidstate.camcntl.cntlcntreset +
                     kpxvidstate.camcntl.cntlcntxmteot +
                     kpxvidstate.camcntl.cntlcntrcveot +
                     kpxvidstate.camcntl.cntlcntinit;
         byte[] data = pan_camctrl.getUploadDataStream(CameraControlRS232.STREAMFORMAT_LENGTHDATA);
         byte[] newdata = new byte[len1+data.length];

         // cntldata8 must hold at least len1 bytes or arraycopy throws.
         System.arraycopy(kpxvidstate.camcntl.cntldata8,0,newdata,0,len1);
         System.arraycopy(data,0,newdata,len1,data.length);
         kpxvidstate.camcntl.cntldata8 = newdata;

         // Update adjust length.
         kpxvidstate.camcntl.cntlcntadj = data.length;

         // Update highest timeout and retries.
         kpxvidstate.camcntl.cntlrcvtout =
            Math.max(kpxvidstate.camcntl.cntlrcvtout,
                     pan_camctrl.getUploadDataTimeout());
         // The kept retry count is at least one more than the control's upload retries.
         kpxvidstate.camcntl.cntlretries =
            Math.max(kpxvidstate.camcntl.cntlretries,
               pan_camctrl.getUploadDataRetries() + 1);

         // Update baud rate to 10x normal.
         SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
         if(rs232parms != null)
            kpxvidstate.camcntl.cntlparms[0] = rs232parms.baud  * 10;
      }
      catch(SerialControlException e)
      {
         // On failure the error is posted and the format keeps whatever was updated before it.
         ErrLog.post(this,e);
      }
   }

   /**
    * Transfer the adjust part of the camera control data to the camera control.
    * @param state the CameraState of the camera.
    * @param fmt   the camera control parameters.
    */
   void
   downloadFormatToCamera(
      CameraState state,
      Kpxcamcntl fmt)
   {
      // Only control mode 4 with a non-empty adjust section is sent to the camera.
      if(
         (fmt.cntlmode != 4) ||
         (fmt.cntlcntadj == 0)
      )
         return;

      try
      {
         byte[] data = new byte[fmt.cntlcntadj];
         // The offset must match the layout written by exportCameraToFormat().
         System.arraycopy(
            fmt.cntldata8,
            fmt.cntlcntreset +
            fmt.cntlcntxmteot +
            fmt.cntlcntrcveot +
            fmt.cntlcntinit,
            data,
            0,
            data.length);
         pan_camctrl.setUploadDataStream(data);
      }
      catch(SerialControlException e)
      {
         ErrLog.post(this,e);
      }
   }

}
