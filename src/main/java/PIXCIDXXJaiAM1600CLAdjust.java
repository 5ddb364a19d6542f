/*
 * Builds a capture-adjustment window for one frame-grabber unit. It pairs a serial camera-control
 * panel with widgets for bit packing, control mode, trigger input and mode, exposure and frame
 * rate. Per-unit settings live in the static keeper's arrays, indexed by getUnitID(): the
 * constructor restores or creates them and dispose() writes them back. The overridden converters
 * move settings between the widgets, adjstate, the camera state and the video format. ratecalc()
 * encodes exposure and rate as PRINC bits plus exsync and prin counts, formatToCameraAndWidgets()
 * decodes them, and framemode() derives the field periodicity from the same bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXJaiAM1600CLAdjust
      extends XCAPCaptureAdjustPanel
      implements MuiInputee
{
   /**
    * Shared static store whose camstate, adjstate, camlinkparm and wbparm arrays are indexed by
    * getUnitID(); because it is static, a window reopened for the same unit starts from what the
    * previous window saved in dispose().
    */
   final PIXCIDXXJaiAM1600CLParms keeper =
                              PIXCIDXXJaiAM1600CLParms.keeper ;

   /**
    * Capture-side settings edited by this window; the constructor assigns the same object to
    * captadjparms, so changes made through either name are seen by both.
    */
   PIXCIDXXJaiAM1600CLState adjstate = null ;

   /**
    * Typed reference to the same control panel that the constructor also stores in camctrl, used
    * wherever panel methods beyond CameraControlRS232 are needed.
    */
   CameraControlRS232 pan_camctrl ;

   /**
    * Shows either the frame-rate input or the retrigger-period input, one at a time; setMuiDisable
    * picks which by the trigger input.
    */
   MuiFlip flp_framerate ;
   /**
    * Outer tabs (card) and inner capture tabs (card0); setMuiDisable brings "Capt" and "Trig"
    * forward by these names, so renaming a tab needs the same change there.
    */
   MuiCard card, card0 ;
   MuiListInput lst_bitpack, lst_controlmode, lst_triginput ;
   MuiDoxInput dox_trigmode ;
   MuiNumInput ni_framerate, ni_trigerate, ni_exposure ;

   MuiBoxN box_trig ;

   /**
    * model decides through fpgaCL2E1Series whether packed formats are offered and written;
    * submodel picks the camera name and whether the color panel is built.
    */
   int model, submodel ;




   /**
    * Construction order matters: saved or fresh state is set up first, the control panel is built
    * around a clone of the camera state, widgets bound to adjstate follow, then layout, display
    * and hooks. getMuiInput(null) runs before setMuiDisable so the activation tests read values
    * already copied into adjstate.
    */
   public PIXCIDXXJaiAM1600CLAdjust( MuiFrame frame,
                                        Kpxlib kpxlib,
                                            VideoImageObj obj,
                                               ImageVorkerVideo vidvork,
                                                  int options,
                                                     int model,
                                                        int submodel,
                                                           String title )
   {
      super( frame, kpxlib, obj, vidvork,
                         true, options ) ;

      this.model = model ;
      this.submodel = submodel ;

      // Restore our parameters...
      //
      if ( ((options & 1) != 0)
                   || (
           keeper.camstate[getUnitID()] == null)
            )
      {
         // Bit 1 of options discards any saved camera state; a fresh one is also made the first
         // time a unit is opened, so the clone below never meets a null entry.
         keeper.camstate[getUnitID()] =
              new JaiAM1600CLState() ;
      }
      if (  ((options & 1) == 0)
                   && (
           keeper.adjstate[getUnitID()] != null)
            )
      {
         // Saved adjustments are cloned rather than shared, so this window's edits reach the
         // keeper only through dispose(); bit 1 of options, or no saved entry, gives defaults
         // instead.
         captadjparms =
            adjstate = (PIXCIDXXJaiAM1600CLState)
                 keeper.adjstate[getUnitID()].clone() ;
      }
      else
      {
         captadjparms =
            adjstate = new PIXCIDXXJaiAM1600CLState() ;
      }

      // Unless bit 4 of options is set, saved serial parameters are reused and marked open when a
      // video object exists and the saved control mode is not OFFLINE; otherwise fresh parameters
      // replace them.
      if ( ((options & 4) == 0)
                   && (
           keeper.camlinkparm[getUnitID()] != null)
            )
      {
         if ((obj != null) &&
              (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE) )
         {
            keeper.camlinkparm[getUnitID()].open = 1 ;
         }
      }
      else
      {
         keeper.camlinkparm[getUnitID()] =
              new KxclibCamLinkSerialControlParms( (obj != null) ) ;
      }

      // Make our type-casted local copy...
      //
      camstate = (JaiAM1600CLState)
                  keeper.camstate[getUnitID()].clone() ;


      // Construct the camera control panel...
      //
      camctrl = pan_camctrl =
                   new JaiAM1600CLControl( this,
                                  (JaiAM1600CLState) camstate,
                                      (obj == null) ? nullPxlibCameraLinkSerialControlParms() :
                                                    keeper.camlinkparm[getUnitID()],
                                                             title,
                                                        cameraName( submodel),
                                      obj == null ? nullPxlibCameraLinkSerialControl() :
                        new KxclibCamLinkSerialControl( kpxlib, getUnitID()),
                                                               "",
                                              ( (options & 0x40) != 0) ?
                                                               CameraControlPanel.NOSHOWANDTELL :
                                                               0) ;

      // Set our capture-control parameters...
      //
      MoiFrases frases = new MoiFrases( getClass()) ;
      // Device info may be null; the packing test below treats a null as allowing packing, and
      // otherwise requires an FPGA level of at least 2.
      Kxcdevinfo kxdevinfo = ((Kxclib) kpxlib).getKxcdevinfo(
                                                             getUnitID()) ;
      // The list edits a RefIntVar seeded from adjstate.bitpack; getMuiInput copies the chosen
      // value back into adjstate.
      lst_bitpack =
        new MuiListInput( this,
                                 new RefIntVar( adjstate.bitpack),
                                    frases,
                                       "Bit Packing",
                                          MuiStyle.intWidth,
                                             true,
                                             32 ) ;
      lst_bitpack.addItem( frases, "Off", 0) ;
      // "On" (1) is added only for models where fpgaCL2E1Series holds, so on other models the list
      // offers only "Off" (0).
      if (fpgaCL2E1Series( model) &&
          (kxdevinfo == null ||
           kxdevinfo.fpgalevel >= 2)  )
      {
         lst_bitpack.addItem( frases, "On", 1) ;
      }
      lst_bitpack.fixVar() ;
      lst_bitpack.setTip( frases,
         "With a bit depth of 10 or 12: " +
         "Select unpacked, Off, for " +
         "faster display rates and processing; " +
         "select On for a smaller frame buffer, " +
         "more frame buffers in a given amount of " +
         "memory, and smaller and more " +
         "efficient video to disk files." ) ;

      // Bound to the camera state's controlmode rather than adjstate; muiAction forwards each
      // change to the control panel's own control-mode list instead of storing it here. Free-run
      // is stored as 102 and Trigger-run as 116.
      lst_controlmode =
        new MuiListInput( this,
                                 new RefIntVar( ((JaiAM1600CLState) camstate).controlmode),
                                    frases,
                                       "Camera Contreol Mode",
                                          MuiStyle.intWidth,
                                             true,
                                             32 ) ;
      lst_controlmode.addItem( frases, "Free-run",
                                       102) ;
      lst_controlmode.addItem( frases, "Trigger-run",
                                       116) ;
      lst_controlmode.setTip( frases,
         "Camera's operating mode; a duplicate " +
         "of the Control Mode control for convenience. " +
         "See the Jai camera's manual " +
         "for more information." ) ;

      // Single Shot is stored as 115 and Continuous as 99; these are the trigmode values tested in
      // framemode, setMuiDisable and the converters.
      dox_trigmode =
           new MuiDoxInput( this,
                                new RefIntVar( adjstate.trigmode),
                                      -1, true, 131072) ;
      dox_trigmode.addItem( frases, "Single Shot",
                       115, true) ;
      dox_trigmode.addItem( frases, "Continuous",
                          99, true) ;
      dox_trigmode.fixVar() ;
      dox_trigmode.setTip( frases,
         "In camera modes where initiation of each " +
         "exposure is controlled externally " +
         "(to the camera), whether the frame " +
         "grabber is to continuously generate " +
         "periodic exposure pulses." ) ;

      // Stored codes are None 110, Rising Edge 43, Falling Edge 45 and Snap Button 98;
      // widgetsToCameraAndFormat maps them to PRINC bits 0, 1 and 4, and formatToCameraAndWidgets
      // maps those bits back.
      lst_triginput =
        new MuiListInput( this,
                              new RefIntVar( adjstate.triginput), 
                                 frases, "Trigger Input",
                                       MuiStyle.intWidth,
                                          true, 32 ) ;
      lst_triginput.addItem( frases, "None",
                       110) ;
      lst_triginput.addItem( frases, "Rising Edge",
                       43) ;
      lst_triginput.addItem( frases, "Falling Edge",
                       45) ;
      lst_triginput.addItem( frases,
         "Snap Button", "Button",
                          98) ;
      lst_triginput.fixVar() ;
      lst_triginput.setTip( frases,
         "In camera modes where initiation of each " +
         "exposure is controlled externally " +
         "(to the camera), how each single " +
         "exposure is to be triggered: " +
         "By clicking Snap (no external trigger), the rising " +
         "edge of an external trigger, or the " +
         "falling edge of an external trigger."  ) ;

      // Both rate inputs start with the range 0.003 to 58000 and the same adjstate.framerate;
      // setMuiConstraints later narrows both to the minfps to maxfps range of the current format.
      ni_framerate =
           new MuiNumInput( this,
                                frases,
                                     "Controlled Frame Rate",
                                     null,
                                     new RefDblVar( adjstate.framerate),
                                     new MoiConstraintDblFreq(
                                                          0.003,
                                                               58000.0),
                                                               new MoiStrDblFreq(
                     102,
                                                3, MuiStyle.intWidth,
                                     786438,
                                        262144, 262144),
                                                            new MoiIncDecDbl( 1., 1., 5, 4),
                                                            MuiStyle.intWidth,
                                                            -1069481952) ;
      ni_framerate.setTip( frases,
         "In camera modes where the initiation " +
         "of each exposure is controlled externally " +
         "(to the camera) and where the frame " +
         "grabber is generating periodic exposure " +
         "pulses, the period, or rate, of the " +
         "exposure pulses.") ;
   
      // Edits the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the
      // two, so getMuiInput reads only the input that changed.
      ni_trigerate =
           new MuiNumInput( this,
                                frases,
                                     "Min. Retrigger Period",
                                     null,
                                     new RefDblVar( adjstate.framerate),
                                     new MoiConstraintDblFreq(
                                                          0.003,
                                                              58000.0),
                                                                 new MoiStrDblFreq(
                     102,
                                                3, MuiStyle.intWidth,
                                     786528,
                                        32, 262144),
                                                            new MoiIncDecDbl( 1., 1., 5, 4),
                                                            MuiStyle.intWidth,
                                                            -1069481952) ;
      ni_trigerate.setTip( frases,
         "The minimum period after application " +
         "of one trigger during which any " +
         "additional triggers to the frame " +
         "grabber are ignored.") ;
   
      // Exposure is held in microseconds, as formatToCameraAndWidgets multiplies seconds by 1e6
      // and ratecalc divides by it. The upper bound works out to 4 × 2^7 × 2^16 / 62.5 =
      // 536870.912.
      ni_exposure =
           new MuiNumInput( this,
                                frases,
                                     "Controlled Exposure",
                                     null,
                                     new RefDblVar( adjstate.exposure),
                                     new MoiConstraintDblTime(
                        0.064, 4.*Math.pow( 2,7.)*Math.pow( 2,16.)/62.5 ),
                                               new MoiStrDblTime(
                  102,
                                             3, MuiStyle.intWidth, 15, 2, 1),
                                                               new MoiIncDecDbl( 10.),
                                                            MuiStyle.intWidth,
                                                            -1069481952) ;
      ni_exposure.setTip( frases,
         "In camera modes where the duration " +
         "of each exposure is controlled " +
         "externally (to the camera) and by the " +
         "frame grabber, the duration of the " +
         "exposure pulses."  ) ;

      // Only submodel 8203 gets the white-balance panel and the Bayer widgets; the Resolution box
      // below adds ni_sharpen and lst_bayeralg only when they are non-null, so other submodels
      // keep a layout without them.
      if ( submodel == 8203)
      {
         pan_whitebalance2 =
              new WhiteBalance2Panel(
                                 pan_camctrl, kpxlib,obj,
                                 vidvork,
                                    keeper.wbparm[ getUnitID()],
                                                    513 ) ;
         addBayerSharpenWidget( frases) ;
         addBayerAlgWidget( frases) ;
      }

      // Flip keys reuse the control-mode codes: 102 shows the frame-rate input and 116 the
      // retrigger input, matching the keys setMuiDisable passes to setFlip.
      flp_framerate = new MuiFlip() ;
      flp_framerate.addFlip( 102,
                                  ni_framerate) ;
      flp_framerate.addFlip( 116,
                                  ni_trigerate) ;

      // A null source reads every input into adjstate before the disable pass below tests those
      // values.
      getMuiInput( null) ;
      setMuiDisable( camstate) ;

      // Trigger box stacks control mode, exposure, the rate flip, trigger input and trigger mode;
      // snapExsyncParameters passes this same box to snapParameters.
      box_trig = 
           new MuiBoxN( frases, "Trigger",
                            new GridBagLayout(),
                3407872 ) ;
      AwtX.gridBagAdd( box_trig, 0, -1, 1,1,
                           GridBagConstraints.EAST,
                                   lst_controlmode ) ;
      AwtX.gridBagAdd( box_trig, 0, -1, 1,1,
                           GridBagConstraints.EAST,
                                   ni_exposure) ;
      AwtX.gridBagAdd( box_trig, 0, -1, 1,1,
                           GridBagConstraints.EAST,
                              flp_framerate) ;
      AwtX.gridBagAdd( box_trig, 0, -1, 1,1,
                           GridBagConstraints.EAST,
                                   lst_triginput) ;
      AwtX.gridBagAdd( box_trig, 0, -1, 1,1,
                           GridBagConstraints.EAST,
                                   dox_trigmode,
                                      MuiStyle.getScaledVerticalInsets(
                                                               50)) ;

      MuiBoxN boxb = new MuiBoxN( frases, "Resolution",
                new GridBagLayout(), 3407872) ;

      AwtX.gridBagAdd( boxb, 0, -1, 1,1,
                           GridBagConstraints.EAST,
                                     lst_bitpack) ;
      if ( ni_sharpen != null)
      {
         AwtX.gridBagAdd( boxb, 0, -1,  1,1,
                              GridBagConstraints.EAST,
                                        ni_sharpen) ;
      }
      if ( lst_bayeralg != null)
      {
         AwtX.gridBagAdd( boxb, 0, -1,  1,1,
                              GridBagConstraints.EAST,
                                        lst_bayeralg) ;
      }

      AwtX.gridBagAdd( boxb, 0, -1,  1,1,
                           GridBagConstraints.EAST,
                                   GridBagConstraints.HORIZONTAL, btn_aoiall,
                                      MuiStyle.getScaledVerticalInsets()) ;
      AwtX.gridBagAdd( boxb, 0, -1,  1,1,
                           GridBagConstraints.EAST,
                                   GridBagConstraints.HORIZONTAL, btn_aoisub) ;

      // Inner tabs Buf, Res and Trig sit above the live box inside the outer "Capt" tab;
      // setMuiDisable selects tabs by these names.
      card0 = new MuiCard( 393216) ;
      card0.addCard( frases, "Buf", "Capt Buf", box_bufs) ;
      card0.addCard( frases, "Res", "Capt Res", boxb) ;
      card0.addCard( frases, "Trig", "Capt Trig", box_trig) ;

      card = new MuiCard( 1310720) ;

      card.addCard( frases, "Capt",
                   new MuiBox1( frases, "Capture",
                          new MuiBorderPanel(
                                          null, null,
                                                 card0,
                                                    null,
                                                       box_live)) ) ;

      card.addCard( frases, "Preset", pan_saved) ;

      if (  pan_whitebalance2 != null)
      {
         card.addCard( frases, "Color",
                  new MuiBox1( frases,
                                 "Color & White Balance",
                                  pan_whitebalance2)) ;
      }

      // The control panel sits on the east side; the tabs fill the center under the board name,
      // or, when a video object exists, under the model name configured for its unit.
      swingSetLayout( new BorderLayout()) ;
      swingAdd( BorderLayout.EAST,
                new MuiBox1( title, pan_camctrl)) ;
      swingAdd( BorderLayout.CENTER,
                new MuiBox1( (obj == null) ?
                                 kpxlib.getBoardName() :
                        kpxlib.modelName( 
                             kpxlib.getConfModel( obj.getUnitID()), true),
                                               card)) ;

      pack() ;

      setDefaultLocation() ;
      setVisible( true) ;

      // With bit 0x40 clear, hooks are installed now; with it set, the control panel was built
      // with NOSHOWANDTELL and the constructor leaves hooks to the overridden setHooks.
      if ( ( options & 0x40) == 0)
      {
         super.setHooks() ;
      }
   }




   /**
    * When bit 0x40 of _options is set, runs the control panel's showAndTell before installing the
    * hooks; in either case the hooks are then installed by the superclass.
    */
   @Override
   protected void setHooks()
   {
      if (
      ( (_options & 0x40) != 0 ) &&
           pan_camctrl instanceof JaiAM1600CLControl
        )
      {
         ((JaiAM1600CLControl) pan_camctrl).showAndTell() ;
      }
      super.setHooks() ;
   }




   /**
    * Saves state before pan_camctrl is disposed. The camera state comes from the panel, and a
    * panel state of another subtype is ignored. Serial parameters are stored only when the panel's
    * object has the same class as the saved one. adjstate is cloned so the keeper holds no
    * reference to this window's object. White-balance parameters are copied last.
    */
   @Override
   public void dispose()
   {
      if ( pan_camctrl != null)
      {
         try { keeper.camstate[getUnitID()] = (JaiAM1600CLState)
                                 pan_camctrl.getCameraState() ; }
            catch( ClassCastException e) {}

         if ( pan_camctrl.getRS232Parms().getClass().getName().equals(
             keeper.camlinkparm[getUnitID()].getClass().getName()) )
         {
            keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)
                                            pan_camctrl.getRS232Parms() ;
         }

         keeper.adjstate[getUnitID()] = (PIXCIDXXJaiAM1600CLState)
                           this.adjstate.clone() ;
      }

      if ( pan_camctrl != null)
      {
         pan_camctrl.dispose() ;
      }
      if ( pan_whitebalance2 != null)
      {
         keeper.wbparm[ getUnitID()] = pan_whitebalance2.getParmsCopy(); 
      }
      super.dispose() ;
   }




   /**
    * Reports this panel as a custom camera panel type; it is static, so it needs no instance.
    */
   public static int getAdjustPanelType()
   {
      return TYPECAMERACUSTOM ;
   }




   /**
    * Delegates to snapParameters with the trigger box and the control-mode list, passing ret and
    * args through.
    */
   @Override
   protected void snapExsyncParameters(
                                 RefString ret,
                                    Object[] args )
   {
        snapParameters( ret, args,
                                  box_trig, lst_controlmode) ;
   }




   /**
    * Copies widget values into adjstate. Control mode is not read here because it lives in the
    * camera state. Both rate inputs write framerate, so src limits the copy to the input that
    * changed; with src null both are read and the retrigger value, read second, is kept.
    */
   @Override
   void getMuiInput( Object src)
   {
      adjstate.bitpack           = lst_bitpack.getTheVar().get() ;
      adjstate.trigmode          = dox_trigmode.getTheVar().get() ;
      adjstate.triginput         = lst_triginput.getTheVar().get() ;
      adjstate.exposure          = ((RefDbl) ni_exposure.getTheVar()).get() ;

      if ( src == null || src == ni_framerate)
      {
         adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get() ;
      }
      if ( src == null || src == ni_trigerate)
      {
         adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get() ;
      }

      super.getMuiInput( src) ;
   }




   /**
    * Pushes adjstate and the camera's control mode into the widgets before the superclass does its
    * part; both rate inputs receive the same framerate.
    */
   @Override
   void setMuiInput()
   {
      lst_bitpack.updateVar( adjstate.bitpack) ;
      lst_controlmode.updateVar( ((JaiAM1600CLState) camstate).controlmode) ;
      dox_trigmode.updateVar( adjstate.trigmode) ;
      ni_framerate.updateVar( adjstate.framerate) ;
      ni_trigerate.updateVar( adjstate.framerate) ;
      ni_exposure.updateVar( adjstate.exposure) ;
      lst_triginput.updateVar( adjstate.triginput) ;

      super.setMuiInput() ;
   }




   /**
    * Recomputes which trigger widgets are usable from the camera state and adjstate, and switches
    * to the trigger tab when any of them has just become usable.
    */
   @Override
   void setMuiDisable( CameraState camstate,
                             Kpxvidstate vidstate)
   {
      JaiAM1600CLState jaicamstate = (JaiAM1600CLState) camstate ;

      // Packing matters only above 8 bits, so the list is inactive at bit depth 8.
      lst_bitpack.setActive(
                     jaicamstate.bitdepth != 8, 0) ;

      lst_controlmode.setActive(
                   pan_camctrl.isChannelOpenOrOffline(), 0) ;
      // Active flags are recorded before any change so the test near the end can detect an input
      // going from inactive to active.
      boolean trigmodeactive           = dox_trigmode.getActive() ;
      boolean framerateactive          = ni_framerate.getActive() ;
      boolean exposureactive           = ni_exposure.getActive() ;
      boolean triggeractive            = lst_triginput.getActive() ;
      boolean exptime_framerateactive  = ni_trigerate.getActive() ;
      boolean channelopen              = pan_camctrl.isChannelOpenOrOffline() ;

      // Trigger mode applies only with the channel open or offline, a control mode other than
      // Free-run (102), and triggerselect 99.
      dox_trigmode.setActive( 

        channelopen &&

         jaicamstate.controlmode != 102 &&

         jaicamstate.triggerselect == 99,

             0) ;

      // Frame rate further needs trigger input None (110) and trigger mode Continuous (99), the
      // only case where ratecalc keeps a computed PRIN count.
      ni_framerate.setActive( 

        channelopen &&

        adjstate. triginput == 110 &&
        adjstate. trigmode == 99 &&

        jaicamstate.controlmode != 102 &&
        jaicamstate.triggerselect == 99,

         0) ;

      // Exposure needs Trigger-run (116) with triggermode 112 and triggerselect 99.
      ni_exposure.setActive(
         channelopen &&
         jaicamstate.controlmode == 116 &&
         jaicamstate.triggermode == 112 &&
         jaicamstate.triggerselect == 99,
         0) ;

        lst_triginput.setActive( 
           channelopen &&
           jaicamstate.controlmode != 102 &&
           jaicamstate.triggerselect == 99,
            0) ;

        // The retrigger period depends only on an edge trigger input (43 or 45), not on the
        // channel state.
        ni_trigerate.setActive(
              (adjstate. triginput == 43) ||
              (adjstate. triginput == 45) ,
           0) ;

      // Edge inputs show the retrigger input (key 116); every other input shows the frame-rate
      // input (key 102).
      flp_framerate.setFlip(
               (adjstate. triginput == 43) ||
               (adjstate. triginput == 45) ?
                                     116 :
                                     102) ;

      // If any input has just become active, the "Capt" tab and its "Trig" card are brought
      // forward so the newly usable controls are visible; an IllegalArgumentException from setCard
      // is ignored.
      if ( (!trigmodeactive && dox_trigmode.getActive()) ||
           (!framerateactive && ni_framerate.getActive()) ||
           (!exposureactive && ni_exposure.getActive()) ||
           (!triggeractive && lst_triginput.getActive()) ||
           (!exptime_framerateactive && ni_trigerate.getActive() ) )
      {
         try
         {
            if ( card != null && card0 != null)
            {
               card.setCard( "Capt") ;
               card0.setCard( "Trig") ;
            }
         }
         catch( IllegalArgumentException e) {}
      }

      super.setMuiDisable( camstate, vidstate) ;
   }




   /**
    * Gives both rate inputs the same range from minfps and maxfps, then clamps adjstate.framerate
    * into it. For example, with a range of 0.5 to 4.2, a stored 10 becomes 4.2 and a stored 0.1
    * becomes 0.5.
    */
   @Override
   void setMuiConstraints( CameraState camstate,
                                 Kpxvidstate vidstate)
   {
      JaiAM1600CLState jaicamstate = (JaiAM1600CLState) camstate ;
      double minframerate = minfps( vidstate) ;
      double maxframerate = maxfps( vidstate) ;
      ni_framerate.setConstraintsAndFix(
                  new MoiConstraintDblFreq(
                                    minframerate, maxframerate)) ;
      ni_trigerate.setConstraintsAndFix(
                  new MoiConstraintDblFreq(
                                    minframerate, maxframerate)) ;
      adjstate.framerate = Math.min( maxframerate,
        Math.max( minframerate, adjstate.framerate)) ;

      super.setMuiConstraints( camstate, vidstate) ;
   }




   /**
    * Reads the video format back into the camera state and adjstate: bit depth, packing, binning,
    * height, exposure and rate from the counts, trigger settings from PRINC bits, and trigger
    * polarity.
    */
   @Override
   void formatToCameraAndWidgets( CameraState camstate,
                                   Kpxvidstate vidstate)
   {
      JaiAM1600CLState jaicamstate = (JaiAM1600CLState) camstate ;

      jaicamstate.bitdepth =
          vidstate.vidformat.dat.pixbits[0][0][0] ;
      // Packing is read back only above 8 bits. The packed codes written for 10 and 12 bits, 4101
      // and 4099, both contain bit 4096 (4096+5 and 4096+3), while the unpacked code 2 does not.
      if (vidstate.vidformat.dat.pixbits[0][0][0] > 8) {
         adjstate.bitpack =
             ((vidstate.vidformat.dat.pixmems[0] & 4096) != 0 ? 1 : 0);
      }

      // Adjust our horizontal and vertical binning...
      //
      if ( (vidstate.vidformat.pixelwidth[1] == 1) &&
                 (vidstate.vidformat.pixelheight[1] == 1) )
      {
         // Binning is read only when the second width and height entries are 1, the form
         // cameraToFormatAndWidgets writes; for example, pixelwidth {2,1} gives hbin 2.
         jaicamstate.hbin = vidstate.vidformat.pixelwidth[0] ;
         jaicamstate.vbin = vidstate.vidformat.pixelheight[0] ;
      }

      // Adjust our height...
      //
      jaicamstate.aoiHeight =
                     vidstate.vidformat.yviddim[1] *
                             jaicamstate.vbin ;

      // fausec is one count period in seconds, 1024 cycles at camclock MHz; camclock 40 gives 25.6
      // µs. The height above is the stored line count times vbin, for example 600 × 2 = 1200.
      double fausec = 1024. /
                        (adjstate. camclock * 1.e6) ;
      // Counts are masked to 16 bits because ratecalc stores them through a short cast, which
      // makes values above 32767 negative; the prescale in PRINC bits 7 to 9 multiplies each count
      // by 2 to that power.
      int PRIN = vidstate.xcdxxformat.prin & 0xffff ;
      int EXSYNC = vidstate.xcdxxformat.exsync & 0xffff ;
      int extendedshutter = (vidstate.xcdxxformat.PRINC &
                                0x0000380) >> 7 ;
      double prinsec = PRIN*fausec*Math.pow( 2., extendedshutter) ;
      double exsyncsec = EXSYNC*fausec*Math.pow( 2., extendedshutter) ;

      // Exposure is the EXSYNC time in microseconds and the rate is one over the EXSYNC plus PRIN
      // time. For example, counts 392 and 3517 at 25.6 µs with prescale 0 give 10035.2 µs and 1 /
      // 0.1000704 ≈ 9.99 per second.
      adjstate.exposure = exsyncsec*1.e6 ;

      adjstate.framerate = 1./(exsyncsec + prinsec) ;
      // In Trigger-run with triggermode 101, and in Free-run, the camera state's exposure times
      // 1000 replaces the value derived from the counts.
      if (jaicamstate.controlmode ==
           116 &&
                  jaicamstate.triggermode == 101
               )
      {
         adjstate.exposure =
           jaicamstate.exposure*1000.0;
      }
      if (jaicamstate.controlmode ==
           102)
      {
         adjstate.exposure =
           jaicamstate.exposure*1000.0;
      }

      adjstate.triginput =
                     110 ;
      // PRINC bits 0, 1 and 4 give the trigger settings. Bit 0 without bit 4 is Rising Edge, bits
      // 0 and 4 are Falling Edge, bit 1 without bit 0 is None with Continuous, and bits 0 and 1
      // both clear are Snap Button. The four case pairs cover all eight values of the mask.
      switch( vidstate.xcdxxformat.PRINC & 0x00013)
      {
         case 0x0000:
         case 0x0010:
         {
            adjstate.triginput = 98 ;
            adjstate.trigmode = 115 ;
            break ;
         }
         case 0x0001:
         case 0x0003:
         {
            adjstate.triginput = 43 ;
            adjstate.trigmode = 115 ;
            break ;
         }
         case 0x0002:
         case 0x0012:
         {
            adjstate.triginput = 110 ;
            adjstate.trigmode = 99 ;
            break ;
         }
         case 0x0011:
         case 0x0013:
         {
            adjstate.triginput = 45 ;
            adjstate.trigmode = 115 ;
            break ;
         }
      }

      // framemode reads trigmode, so it must run after the switch above has set it.
      framemode( vidstate) ;

      // PRINC bit 2 maps to cltriggerpolarity: clear gives 112 and set gives 110, matching the
      // converters below, which set the bit only for polarity 110.
      if ( (vidstate.xcdxxformat.PRINC & 0x00004) != 0x00004)
      {
        jaicamstate.cltriggerpolarity =
                      112 ;
      }
      else
      {
        jaicamstate.cltriggerpolarity =
                      110 ;
      }
      super.formatToCameraAndWidgets( camstate, vidstate) ;
   }




   /**
    * Writes the camera state into the video format: pixel depth and memory layout, size and
    * binning ratios, trigger polarity and the EXSYNC and PRIN timing, then the field periodicity.
    */
   @Override
   void cameraToFormatAndWidgets( CameraState camstate,
                                   Kpxvidstate vidstate)
   {
      JaiAM1600CLState jaicamstate = (JaiAM1600CLState) camstate ;

      vidstate.vidformat.dat.pixbits[0][0][0] =
                          jaicamstate.bitdepth ;
      vidstate.vidformat.dat.pixbits[0][0][1] =
                          jaicamstate.bitdepth ;

      // 8-bit pixels use pixmems 1 with xviddim[3] 4, and deeper pixels use 2 and 2. Packed 10-bit
      // and 12-bit pixels replace these with 4101/4 and 4099/2 when packing is on and
      // fpgaCL2E1Series holds. xdatdim[3] always follows xviddim[3].
      if ( jaicamstate.bitdepth == 8)
      {
         vidstate.vidformat.dat.pixmems[0] = 1 ;
         vidstate.vidformat.xviddim[3] = 4 ;
         vidstate.vidformat.xdatdim[3] = vidstate.vidformat.xviddim[3] ;
      }
      else
      {
         vidstate.vidformat.dat.pixmems[0] = 2 ;
         vidstate.vidformat.xviddim[3] = 2 ;
         vidstate.vidformat.xdatdim[3] = vidstate.vidformat.xviddim[3] ;
         if (fpgaCL2E1Series( model) &&
               adjstate.bitpack == 1 && jaicamstate.bitdepth == 10 )
         {
            vidstate.vidformat.dat.pixmems[0] = 4101 ;
            vidstate.vidformat.xviddim[3] = 4 ;
            vidstate.vidformat.xdatdim[3] = vidstate.vidformat.xviddim[3] ;
         }
         else if (fpgaCL2E1Series( model) &&
               adjstate.bitpack == 1 && jaicamstate.bitdepth == 12 )
         {
            vidstate.vidformat.dat.pixmems[0] = 4099 ;
            vidstate.vidformat.xviddim[3] = 2 ;
            vidstate.vidformat.xdatdim[3] = vidstate.vidformat.xviddim[3] ;
         }
      }

      // Size comes from the camera state: aoiHeight 1200 with vbin 2 gives 600 lines, and the
      // width is MAXWIDTH divided by hbin.
      vidstate.vidformat.yviddim[1] =
                          jaicamstate.aoiHeight /
                                jaicamstate.vbin ;
      vidstate.vidformat.xviddim[1] =
                          jaicamstate.MAXWIDTH /
                                jaicamstate.hbin ;

      // Binning is written as ratios with a second entry of 1, the only form
      // formatToCameraAndWidgets reads back.
      vidstate.vidformat.pixelwidth[0] =
                                jaicamstate.hbin ;
      vidstate.vidformat.pixelwidth[1] = 1 ;
      vidstate.vidformat.pixelheight[0] =
                                jaicamstate.vbin ;
      vidstate.vidformat.pixelheight[1] = 1 ;

      // Bit 2 is cleared first and then set only for polarity 110, so a bit left from an earlier
      // format cannot survive.
      vidstate.xcdxxformat.PRINC &= ~0x0004 ;
      if ( jaicamstate.cltriggerpolarity ==
                        110 )
      {
         vidstate.xcdxxformat.PRINC |= 0x0004 ;
      }

      if (jaicamstate.controlmode ==
           116 &&
                  jaicamstate.triggermode == 101
               )
      {
         adjstate.exposure =
           jaicamstate.exposure*1000.0;
      }


      // In Free-run, or when triggerselect is not 99, trigger settings reset to Single Shot with
      // input None, PRINC bits 0 and 1 are cleared and both counts become 1; otherwise ratecalc
      // derives the counts from adjstate.
      if ((jaicamstate.controlmode ==
                             102) ||
            (jaicamstate.triggerselect !=
                   99))
      {
         adjstate.trigmode = 115 ;
         adjstate.triginput = 110 ;
         vidstate.xcdxxformat.PRINC &= ~0x0001 ;
         vidstate.xcdxxformat.PRINC &= ~0x0002 ;
         vidstate.xcdxxformat.exsync = 0x0001 ;
         vidstate.xcdxxformat.prin = 0x0001 ;
      }
      else
      {
         ratecalc( camstate, vidstate) ;
      }

      // Bit 6 is cleared on both paths before framemode reads the trigger bits.
      vidstate.xcdxxformat.PRINC &= ~0x0040 ;
      framemode( vidstate) ;

      super.cameraToFormatAndWidgets( camstate, vidstate) ;
   }




   /**
    * Rebuilds the video format from the camera state and adjstate after a widget change. It
    * applies the rules linking trigger input and trigger mode, sets the trigger bits, recomputes
    * the counts and then the field periodicity.
    */
   @Override
   void widgetsToCameraAndFormat( CameraState camstate,
                                   Kpxvidstate vidstate,
                                      Object src)
   {
      JaiAM1600CLState jaicamstate = (JaiAM1600CLState) camstate ;

      // PRINC starts from zero, so every trigger and polarity bit below is rebuilt from the
      // current settings rather than left over from an earlier format.
      vidstate.xcdxxformat.PRINC = 0 ;
      vidstate.xcdxxformat.EXSYNC = 0 ;

      vidstate.vidformat.dat.pixbits[0][0][0] =
                             jaicamstate.bitdepth ;
      vidstate.vidformat.dat.pixbits[0][0][1] =
                         jaicamstate.bitdepth ;

      if ( jaicamstate.bitdepth == 8)
      {
         vidstate.vidformat.dat.pixmems[0] = 1 ;
         vidstate.vidformat.xviddim[3] = 4 ;
         vidstate.vidformat.xdatdim[3] = vidstate.vidformat.xviddim[3] ;
      }
      else
      {
         vidstate.vidformat.dat.pixmems[0] = 2 ;
         vidstate.vidformat.xviddim[3] = 2 ;
         vidstate.vidformat.xdatdim[3] = vidstate.vidformat.xviddim[3] ;
         if (fpgaCL2E1Series( model) &&
               adjstate.bitpack == 1 && jaicamstate.bitdepth == 10 )
         {
            vidstate.vidformat.dat.pixmems[0] = 4101 ;
            vidstate.vidformat.xviddim[3] = 4 ;
            vidstate.vidformat.xdatdim[3] = vidstate.vidformat.xviddim[3] ;
         }
         else if (fpgaCL2E1Series( model) &&
               adjstate.bitpack == 1 && jaicamstate.bitdepth == 12 )
         {
            vidstate.vidformat.dat.pixmems[0] = 4099 ;
            vidstate.vidformat.xviddim[3] = 2 ;
            vidstate.vidformat.xdatdim[3] = vidstate.vidformat.xviddim[3] ;
         }
      }

      if ( jaicamstate.cltriggerpolarity ==
                       110)
      {
         vidstate.xcdxxformat.PRINC |= 0x0004 ;
      }

      // Choosing any trigger input other than None forces Single Shot, and choosing Continuous
      // forces input None. Each rule fires only for the widget that changed and only when pxlib is
      // non-null.
      if ( src == lst_triginput && pxlib != null &&
              adjstate.triginput != 110)
      {
         adjstate.trigmode = 115 ;
      }
      if ( src == dox_trigmode && pxlib != null &&
              adjstate.trigmode == 99)
      {
         adjstate.triginput = 110 ;
      }
      // Continuous sets bit 1; input None keeps it, and Snap Button clears it again in the switch
      // below.
      if ( adjstate.trigmode == 99)
      {
         vidstate.xcdxxformat.PRINC |= 0x0002 ;
      }
      // Editing exposure sets the rate to 999999, so in ratecalc the remaining period, 1/999999 s
      // minus the exposure, drops to 0 for any exposure over about 1 µs, giving a PRIN count of 1.
      if (src == ni_exposure)
      {
         adjstate.framerate = 999999.;
      }

      // Edge inputs set bits 0 and 1, with bit 4 set only for Falling Edge; None clears bit 0;
      // Snap Button clears bits 0 and 1. Any other code leaves the bits as they are.
      switch ( adjstate.triginput )
      {
         case 43:
         {
           vidstate.xcdxxformat.PRINC |= 0x0002 ;
           vidstate.xcdxxformat.PRINC |= 1 ;
           vidstate.xcdxxformat.PRINC &= ~0x0010 ;
           break ;
         }
         case 45:
         {
           vidstate.xcdxxformat.PRINC |= 0x0002 ;
           vidstate.xcdxxformat.PRINC |= 1 ;
           vidstate.xcdxxformat.PRINC |= 0x0010 ;
           break ;
         }
         case 110:
         {
           vidstate.xcdxxformat.PRINC &= ~0x0001 ;
           break ;
         }
         case 98:
         {
           vidstate.xcdxxformat.PRINC &= ~0x0001 ;
           vidstate.xcdxxformat.PRINC &= ~0x0002 ;
           break ;
         }
         default:
         {
         }
      }

      // ratecalc runs before framemode, which reads the bit 0 just written here and the
      // prescale-free trigger bits.
      ratecalc( camstate, vidstate) ;

      framemode( vidstate) ;

      super.widgetsToCameraAndFormat( camstate, vidstate,src) ;
   }




   /**
    * Turns adjstate.exposure (µs) and framerate into EXSYNC and PRIN counts sharing one
    * power-of-two prescale. For example, camclock 40, exposure 10000 µs and rate 10 give 25.6 µs
    * per count, exsync 390.625 and prin (0.1 − 0.01)/25.6e-6 = 3515.625. Both fit in 16 bits, so
    * the prescale is 0, and after adding 1 they round to about 392 and 3517.
    */
   private void ratecalc( CameraState camstate,
                               Kpxvidstate vidstate )
   {
      JaiAM1600CLState jaicamstate = (JaiAM1600CLState) camstate ;

      vidstate.xcdxxformat.prin = 0 ;
      vidstate.xcdxxformat.exsync = 0 ;

      // Seconds per count: 1024 cycles of a clock of camclock MHz.
      double fau = 1024./(adjstate.camclock*1.e6) ;

      int extinctionsec = 0 ;
      double exposuredbl = adjstate.exposure/1e6 ;
      // Time left in the period after the exposure; for example, a 3 s exposure at rate 10 gives a
      // negative value, which becomes 0.
      double adjdbl = Math.max( 0.,
                       1/adjstate.framerate - exposuredbl) ;
      double exsyncdbl = exposuredbl/fau ;
      double prindbl =  adjdbl/fau ;

      // Halve both counts, up to 7 times, until they fit 16 bits
      while (extinctionsec < 7 &&
             ((int) exsyncdbl > 0xffff
                  || (int) prindbl > 0xffff ))
      {
         // For example, a 3 s exposure at 25.6 µs per count is 117187.5 counts; one halving gives
         // 58593.75, so the prescale ends at 1.
         exsyncdbl /= 2. ;
         prindbl /= 2. ;

         extinctionsec++ ;
      }

      // After seven halvings a count can still exceed 16 bits, so it is capped at 0xfffe, leaving
      // room for the 1 added below within 16 bits. A zero
      // framerate makes 1/framerate infinite, and the int cast then saturates at
      // Integer.MAX_VALUE. Such a count always takes all seven halvings and the cap. A negative
      // remaining period becomes 0 through the max() above.
      prindbl = Math.min( prindbl, 0xfffe) ;
      exsyncdbl = Math.min( exsyncdbl, 0xfffe) ;
      if (adjstate.triginput != 110 )
      {
         // Prin = 1 cycle when a trigger input is selected
         prindbl = 1 ;
      }

      // One count is added to each, so 390.625 becomes 391.625 before rounding.
      exsyncdbl += 1 ;
      prindbl += 1 ;
      double prinfinaldbl = Math.max( 1, prindbl) ;
      double exsyncfinaldbl = Math.max( 1, exsyncdbl) ;

      // The prescale (0 to 7) replaces bits 7-9; minfps and formatToCameraAndWidgets multiply
      // counts by 2 to that power.
      vidstate.xcdxxformat.PRINC &= ~0x0380 ;
      vidstate.xcdxxformat.PRINC |=
                    extinctionsec << 7 ;
      // The short cast makes counts above 32767 negative, which is why formatToCameraAndWidgets
      // and minfps mask with 0xffff; the largest count is 0xfffe + 1 = 0xffff.
      vidstate.xcdxxformat.exsync =
                   (short) IntX.round(
                        exsyncfinaldbl) ;
      vidstate.xcdxxformat.prin =
                   (short) IntX.round(
                        prinfinaldbl) ;
   }




   /**
    * Sets the field periodicity from control mode, trigger mode and PRINC bits 0 and 1. It reads
    * the state already written to vidstate and adjstate, so callers run it after the trigger bits
    * are final.
    */
   private void framemode( Kpxvidstate vidstate)
   {
      JaiAM1600CLState jaicamstate = (JaiAM1600CLState) camstate ;

      if (jaicamstate.controlmode ==
                  102)
      {
         vidstate.vidformat.is.fieldperiodicity =
                                1 ;
         return ;
      }

      // Bit 0 with Continuous gives 8 and bit 0 with Single Shot gives 2; without bit 0, bit 1
      // alone gives 1 and both bits clear give 4.
      if ( ( vidstate.xcdxxformat.PRINC & 0x00001 ) == 0x00001 &&
                      adjstate.trigmode == 99 &&
                      jaicamstate.controlmode !=
                           102)
      {
         vidstate.vidformat.is.fieldperiodicity =
                                8 ;
      }
      else if ( ( vidstate.xcdxxformat.PRINC & 0x00001 ) == 0x00001 &&
                      adjstate.trigmode == 115 &&
                         jaicamstate.controlmode !=
                           102)
      {
         vidstate.vidformat.is.fieldperiodicity =
                                 2 ;
      }
      else if ( ( vidstate.xcdxxformat.PRINC & 0x00003 ) == 0x00002 &&
                          jaicamstate.controlmode != 102)
      {
         vidstate.vidformat.is.fieldperiodicity =
                                  1 ;
      }
      else  if ( ( vidstate.xcdxxformat.PRINC & 0x00003 ) == 0x00000 &&
                          jaicamstate.controlmode != 102)
      {
         vidstate.vidformat.is.fieldperiodicity =
                                  4 ;
      }
   }




   /**
    * The lowest rate is one over the current EXSYNC time plus the longest possible PRIN time,
    * 65535 counts at the largest prescale 2^7. At 25.6 µs per count that PRIN time is 65535 × 25.6
    * µs × 128 ≈ 214.7 s, so the result is just under 0.00466 per second.
    */
   private double minfps( Kpxvidstate vidstate)
   {
      JaiAM1600CLState jaicamstate = (JaiAM1600CLState) camstate ;

      double fausec = 1024./(adjstate. camclock*1.e6) ;
      double ptrsec = ((double)(vidstate.xcdxxformat.exsync &
               0x0000ffff ))*fausec*Math.pow( 2,
                          ((vidstate.xcdxxformat.PRINC &
                           0x00000380 ) >> 7)) ;
      double exptimesec = (Math.pow( 2., 16.) - 1.)*fausec
                                  *Math.pow( 2,7) ;
      return 1./(ptrsec + exptimesec) ;
   }




   /**
    * The highest rate is camclock MHz divided by the product of two fixed counts chosen by
    * binning: 2960 without horizontal binning else 3200, and 3248 without vertical binning else
    * 1665. With camclock 40 and no binning this is 40e6 / (2960 × 3248) ≈ 4.16.
    */
   private double maxfps( Kpxvidstate vidstate)
   {
      JaiAM1600CLState jaicamstate = (JaiAM1600CLState) camstate ;

      double maxframerate = 0.0;
      int hwidth = 3200 ;
      int vwidth = 1665 ;
      if (jaicamstate.hbin == 1)
      {
        hwidth = 2960 ;
      }
      if (jaicamstate.vbin == 1)
      {
        vwidth = 3248 ;
      }
      maxframerate = adjstate.camclock*1.e6/(hwidth*vwidth) ;

      return maxframerate ;
   }




   /**
    * Maps the two submodel codes 8202 and 8203 to the display name passed to the control panel;
    * any other code gets an empty name.
    */
   private String cameraName( int submodel)
   {
      switch( submodel)
      {
	 case 8202:
	    return "AM-1600CL" ;
	 case 8203:
	    return "AB-1600CL" ;
	 default:
	    return "" ;
      }
   }




   /**
    * Appends the control panel's upload stream after the existing control data. The prefix length
    * is the sum of four counts: for example, 2, 3, 0 and 5 give an offset of 10, so a 20-byte
    * upload makes a 30-byte array with cntlcntadj 20. Timeout and retries only grow, with retries
    * at least one more than the panel asks for, and the baud is stored times ten. Without a panel
    * nothing is exported; serial errors are logged.
    */
   @Override
   protected void exportCameraToFormat(
                                         CameraState camstate,
                                                     Kpxvidstate vidstate )
   {
      if ( pan_camctrl == null)
      {
         return ;
      }

      try
      {
         int offset =
                vidstate.camcntl.cntlcntreset +
                         vidstate.camcntl.cntlcntxmteot +
                         vidstate.camcntl.cntlcntrcveot +
                         vidstate.camcntl.cntlcntinit ;
                     // Keep the data ahead of the upload stream...
         byte[] uploaddat = pan_camctrl.getUploadDataStream() ;
         byte[] combinedstream = new byte[offset +
                                             uploaddat.length] ;

         System.arraycopy( vidstate.camcntl.cntldata8 , 0,
                            combinedstream, 0, offset) ;
         System.arraycopy( uploaddat, 0,
                            combinedstream, offset, uploaddat.length) ;
         vidstate.camcntl.cntldata8 = combinedstream ;

           vidstate.camcntl.cntlcntadj = uploaddat.length ;

         vidstate.camcntl.cntlrcvtout =
                        Math.max( vidstate.camcntl.cntlrcvtout,
                               pan_camctrl.getUploadDataTimeout()) ;
         vidstate.camcntl.cntlretries =
                        Math.max( vidstate.camcntl.cntlretries,
                                pan_camctrl.getUploadDataRetries() + 1) ;

         SerialControlParms camctlparms = pan_camctrl.getRS232Parms() ;
         if ( camctlparms != null )
         {
            vidstate.camcntl.cntlparms[0] = camctlparms.baud*10 ;
         }
      }
      catch ( SerialControlException e)
      {
	ErrLog.post( this, e) ;
      }
   }




   /**
    * Inverse of exportCameraToFormat: when cntlmode is 4 and an upload block exists, the
    * cntlcntadj bytes after the same four-count prefix are handed back to the control panel. With
    * cntlcntadj 0 the panel's stream is left unchanged; serial errors are logged.
    */
   @Override
   void downloadFormatToCamera( CameraState camstate,
                                   Kpxcamcntl camcntl)
   {
      if ( camcntl.cntlmode == 4 &&
           camcntl.cntlcntadj != 0)
      {
         try
         {
            byte[] datstream = new byte[camcntl.cntlcntadj] ;
            System.arraycopy( camcntl.cntldata8,
                                camcntl.cntlcntreset +
                                    camcntl.cntlcntxmteot +
                                    camcntl.cntlcntrcveot +
                                    camcntl.cntlcntinit,
                                datstream, 0, datstream.length) ;
            pan_camctrl.setUploadDataStream( datstream) ;
         }
         catch ( SerialControlException e)
         {
            ErrLog.post( this, e) ;
         }
      }
   }




   /**
    * Control-mode changes are mirrored into the control panel's own list and handled there, and
    * the method returns without calling muiAction1. Other inputs are first copied into adjstate by
    * getMuiInput; every other source then goes to muiAction1.
    */
   @Override
   public void muiAction( Object src, Object cmd,Object obj)
   {
      if (src == lst_controlmode)
      {
         ((JaiAM1600CLControl) pan_camctrl).lst_controlmode.updateVar(
                                  lst_controlmode.getTheVar().get()) ;
         ((JaiAM1600CLControl) pan_camctrl).muiAction(
           ((JaiAM1600CLControl) pan_camctrl).lst_controlmode,
                null, null) ;
         return ;
      }
      else if ( src instanceof MuiInput)
      {
         getMuiInput( src) ;
      }
      super.muiAction1( src, cmd) ;
   }




   /**
    * Color preset panel built only for submodel 8203; it adds bit 0x1000 to the options passed up
    * and supplies its presets through enumModeParms.
    */
   class WhiteBalance2Panel
                        extends PIXCIDXXWhiteBalance3Panel
   {
      public WhiteBalance2Panel(
                      CameraControlPanel camctrl,
                         Kpxlib kpxlib,
                           VideoImageObj obj,
                            ImageVorkerVideo vidvork,
                                PIXCIDXXWhiteBalanceParms parms,
                                     int options )
      {
         super( camctrl, kpxlib, obj, vidvork, parms,
                                      options | 0x1000) ;
      }




      /**
       * Reports no standard filter name.
       */
      @Override
      protected String nameOfStdFilter()
      {
         return null ;
      }




      /**
       * Fills wbc for preset index idx and returns false when indexToTriplet gives -1. The triplet
       * packs cmode in bits 16 to 23, qmode in bits 8 to 15 and ch8mode in bits 0 to 7; for
       * example, 0x010203 gives 1, 2 and 3.
       */
      @Override
      protected boolean enumModeParms( int idx,
                                          PIXCIDXXWhiteBalanceParms.WBC wbc)
      {
         if ( indexToTriplet( idx) == -1)
         {
            return false ;
         }
         int cmode = (indexToTriplet( idx) >> 16) & 0x000000ff ;
         int qmode = (indexToTriplet( idx) >> 8) & 0x000000ff ;
         int ch8mode = (indexToTriplet( idx) >> 0) & 0x000000ff ;

         wbc.vidimage = new Kpxvidimage() ;

         // With options bit 0x200 clear, ch8mode 0 to 4 selects bp.arg[0]; any other ch8mode
         // leaves the value the new Kpxvidimage starts with.
         if ( ( options & 0x200) == 0)
         {
            switch( ch8mode)
            {
               case 0:
                  wbc.vidimage.bp.arg[0] = 27 ;
                  break ;
               case 1:
                  wbc.vidimage.bp.arg[0] = 51 ;
                  break ;
               case 2:
                  wbc.vidimage.bp.arg[0] = 15 ;
                  break ;
               case 3:
                  wbc.vidimage.bp.arg[0] = 18 ;
                  break ;
               case 4:
                  wbc.vidimage.bp.arg[0] = 0 ;
                  break ;
            }
         }

         wbc.vidimage.cs.mode = 0 ;
         // The case index is cmode × _ncqmodes() + qmode; with two q modes, cmode 1 and qmode 1
         // give 3. Each odd case sets cs.mode to 1 and falls through to the even case below it for
         // the shared values, so 3 and 2 differ only in cs.mode.
         switch( cmode*_ncqmodes() + qmode)
         {
            case 3:
               wbc.vidimage.cs.mode = 1 ;
            case 2:
               wbc.vidimage.cs.order = 1 ;
               wbc.vidimage.wb.mode = 3 ;
               wbc.vidimage.wb.brightreference[0][0] = 2475 ;
               wbc.vidimage.wb.brightreference[0][1] = 4923 ;
               wbc.vidimage.wb.brightreference[0][2] = 3702 ;
               wbc.vidimage.wb.brighttarget[0][0] = 4085 ;
               wbc.vidimage.wb.brighttarget[0][1] = 4053 ;
               wbc.vidimage.wb.brighttarget[0][2] = 3989 ;
               wbc.vidimage.wb.darkreference[0][0] = 0 ;
               wbc.vidimage.wb.gamma[0][0] = 1000 ;
               wbc.ccintorgb[1][1] = 0.9111328125 ;
               wbc.ccintorgb[1][2] = 0.40673828125 ;
               wbc.ccintorgb[1][3] = -0.34619140625 ;
               wbc.ccintorgb[1][4] = 0.0 ;
               wbc.ccintorgb[2][1] = -0.136474609375 ;
               wbc.ccintorgb[2][2] = 1.577880859375 ;
               wbc.ccintorgb[2][3] = -0.424560546875 ;
               wbc.ccintorgb[2][4] = 0.0 ;
               wbc.ccintorgb[3][1] = 0.035888671875 ;
               wbc.ccintorgb[3][2] = -0.51708984375 ;
               wbc.ccintorgb[3][3] = 1.469970703125 ;
               wbc.ccintorgb[3][4] = 0.0 ;
               wbc.saturation = 100 ;
               break ;


            case 5:
               wbc.vidimage.cs.mode = 1 ;
            case 4:
               wbc.vidimage.cs.order = 1 ;
               wbc.vidimage.wb.mode = 3 ;
               wbc.vidimage.wb.brightreference[0][0] = 2167 ;
               wbc.vidimage.wb.brightreference[0][1] = 5156 ;
               wbc.vidimage.wb.brightreference[0][2] = 3167 ;
               wbc.vidimage.wb.brighttarget[0][0] = 4068 ;
               wbc.vidimage.wb.brighttarget[0][1] = 4036 ;
               wbc.vidimage.wb.brighttarget[0][2] = 3972 ;
               wbc.vidimage.wb.darkreference[0][0] = 0 ;
               wbc.vidimage.wb.gamma[0][0] = 1000 ;
               wbc.ccintorgb[1][1] = 1.0517578125 ;
               wbc.ccintorgb[1][2] = 0.110107421875 ;
               wbc.ccintorgb[1][3] = -0.2236328125 ;
               wbc.ccintorgb[1][4] = 0.0 ;
               wbc.ccintorgb[2][1] = -0.243896484375 ;
               wbc.ccintorgb[2][2] = 1.526611328125 ;
               wbc.ccintorgb[2][3] = -0.240234375 ;
               wbc.ccintorgb[2][4] = 0.0 ;
               wbc.ccintorgb[3][1] = 0.016845703125 ;
               wbc.ccintorgb[3][2] = -0.389892578125 ;
               wbc.ccintorgb[3][3] = 1.3173828125 ;
               wbc.ccintorgb[3][4] = 0.0 ;
               wbc.saturation = 100 ;
               break ;

            case 7:
               wbc.vidimage.cs.mode = 1 ;
            case 6:
               wbc.vidimage.cs.order = 1 ;
               wbc.vidimage.wb.mode = 3 ;
               wbc.vidimage.wb.brightreference[0][0] = 3925 ;
               wbc.vidimage.wb.brightreference[0][1] = 4570 ;
               wbc.vidimage.wb.brightreference[0][2] = 2439 ;
               wbc.vidimage.wb.brighttarget[0][0] = 4116 ;
               wbc.vidimage.wb.brighttarget[0][1] = 4148 ;
               wbc.vidimage.wb.brighttarget[0][2] = 4084 ;
               wbc.vidimage.wb.darkreference[0][0] = 0 ;
               wbc.vidimage.wb.gamma[0][0] = 1000 ;
               wbc.ccintorgb[1][1] = 0.6513671875 ;
               wbc.ccintorgb[1][2] = 0.68310546875 ;
               wbc.ccintorgb[1][3] = -0.363525390625 ;
               wbc.ccintorgb[1][4] = 0.0 ;
               wbc.ccintorgb[2][1] = -0.262451171875 ;
               wbc.ccintorgb[2][2] = 1.60009765625 ;
               wbc.ccintorgb[2][3] = -0.31201171875 ;
               wbc.ccintorgb[2][4] = 0.0 ;
               wbc.ccintorgb[3][1] = -0.002197265625 ;
               wbc.ccintorgb[3][2] = -0.6396484375 ;
               wbc.ccintorgb[3][3] = 1.585693359375 ;
               wbc.ccintorgb[3][4] = 0.0 ;
               wbc.saturation = 100 ;
               break ;

            // Any other index gives white-balance mode 0, cs.mode 0, gamma 1000 and an identity
            // color matrix.
            default:
               wbc.vidimage.cs.mode = 0 ;
               wbc.vidimage.cs.order = 1 ;
               wbc.vidimage.wb.mode = 0 ;
               wbc.vidimage.wb.gamma[0][0] = 1000 ;
               wbc.saturation = 100 ;
               setIdentity( wbc.ccintorgb) ;
               break ;
         }

         // Only presets with white balance on copy the color matrix into csintorgb.
         if ( wbc.vidimage.wb.mode != 0)
         {
            LinearAlgebra.copy( wbc.ccintorgb, wbc.csintorgb) ;
         }

         // Copies row 0 into rows 0 and 1. Gamma and dark reference spread their first channel
         // value to all three channels, while bright target and bright reference keep three
         // separate channel values; for c 0 those two rows are copied onto themselves.
         for ( int c = 0 ; c < 2 ; ++c)
         {
            wbc.vidimage.wb.gamma[c][0] =
               wbc.vidimage.wb.gamma[c][1] =
                  wbc.vidimage.wb.gamma[c][2] = wbc.vidimage.wb.gamma[0][0] ;
            wbc.vidimage.wb.darkreference[c][0] = 
               wbc.vidimage.wb.darkreference[c][1] = 
                  wbc.vidimage.wb.darkreference[c][2] =
                      wbc.vidimage.wb.darkreference[0][0] ;
            wbc.vidimage.wb.brighttarget[c][0] = wbc.vidimage.wb.brighttarget[0][0] ;
            wbc.vidimage.wb.brighttarget[c][1] = wbc.vidimage.wb.brighttarget[0][1] ;
            wbc.vidimage.wb.brighttarget[c][2] = wbc.vidimage.wb.brighttarget[0][2] ;
            wbc.vidimage.wb.brightreference[c][0] = wbc.vidimage.wb.brightreference[0][0] ;
            wbc.vidimage.wb.brightreference[c][1] = wbc.vidimage.wb.brightreference[0][1] ;
            wbc.vidimage.wb.brightreference[c][2] = wbc.vidimage.wb.brightreference[0][2] ;
         }
         return true ;
      }
   }
}
