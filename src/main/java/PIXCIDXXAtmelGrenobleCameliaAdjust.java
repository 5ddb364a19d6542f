/*
 * Builds a capture-adjustment window for one frame grabber unit and keeps three views of the same
 * settings in step: a camera control panel, the grabber's video format, and trigger widgets backed
 * by adjstate. The video format covers the xcdxxformat fields PRINC, prin and exsync and the
 * capture dimensions. Per-unit state outlives the window through the keeper arrays; the
 * constructor clones kept state in and dispose clones it back out. Changes pass through
 * formatToCameraAndWidgets, cameraToFormatAndWidgets and widgetsToCameraAndFormat, which use
 * ratecalc and framemode to turn times into counts and flags before calling the superclass. A
 * nested panel supplies fixed white-balance presets.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Grabber-side trigger and timing controls placed next to a camera control panel; adjstate holds
 * this panel's trigger settings, while the inherited camstate holds camera-side settings such as
 * timingMode and binning.
 */
class PIXCIDXXAtmelGrenobleCameliaAdjust
    extends XCAPCaptureAdjustPanel
    implements
        MuiInputee

{

       /**
        * Shared per-unit storage indexed by getUnitID(); its camstate, adjstate, rs232parm,
        * camlinkparm and wbparm slots carry settings from one instance of this panel to the next.
        */
       final PIXCIDXXAtmelGrenobleCameliaParms
                   keeper=
           PIXCIDXXAtmelGrenobleCameliaParms. keeper;
       /**
        * Working trigger settings, also assigned to captadjparms so the superclass works on the
        * same object. It is a fresh object or a clone, so edits reach keeper only in dispose.
        */
       PIXCIDXXAtmelGrenobleCameliaState       adjstate= null;

   /**
    * Camera control panel built in the constructor; dispose copies its camera state and serial
    * parameters back to keeper before disposing it.
    */
   CameraControlRS232
              pan_camctrl;

               /**
                * Mirror of the control panel's timing mode list, and muiAction forwards its
                * changes to that panel. Values are IntX.CC codes: 'fp' free run, 'xp' external
                * trigger, 'xc' externally controlled.
                */
               MuiListInput
        lst_timingMode;

                /**
                 * 's' or 'c'; 'c' sets PRINC bit value 2, and widgetsToCameraAndFormat forces 'c'
                 * whenever an edge trigger is chosen.
                 */
                MuiDoxInput
            dox_trigmode;

               /**
                * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows
                * only one of them at a time.
                */
               MuiNumInput
             ni_framerate,
                ni_exposure,
                ni_trigerate;

               /**
                * 'n', '+' or '-'; encoded in PRINC as bit value 0x01 (trigger on) and 0x10
                * (falling edge).
                */
               MuiListInput
               lst_triginput;

             /**
              * card is the outer tab set with capture and preset tabs; card0 sits inside the
              * capture tab with buffer and trigger tabs. setMuiDisable switches both by name.
              */
             MuiCard card, card0;
                      /**
                       * Shows ni_trigerate under key 't' when an edge trigger is selected,
                       * otherwise ni_framerate under key 'f'.
                       */
                      MuiFlip flp_framerate;

                         /**
                          * Model code passed in by the caller; it selects the serial link in the
                          * constructor and the full frame size in both format conversions.
                          */
                         int submodel;

                        MuiBoxN box_trig;

/**
 * Option bits read here: 1 discards kept camera and trigger state, 4 discards kept serial
 * parameters, and 0x40 asks the control panel not to show-and-tell and leaves hook setup to the
 * caller. The window is packed and shown before the constructor returns.
 */
public
PIXCIDXXAtmelGrenobleCameliaAdjust(
    MuiFrame                        master,
    Kpxlib                          pxd,
    VideoImageObj                   vpo,
    ImageVorkerVideo                motion,
    int                             options,
    int                             submodel,
    String                          title

)
    {
        super(master,pxd,vpo,motion,true,options);

        this.
  submodel=submodel;

        // Kept camera state is created when option bit 1 asks for a reset or none is kept for this
        // unit yet. Later steps clone and dereference it, so it must exist.
        if (  ((options & 1)!=0)
           || (keeper.
                  camstate[
                  getUnitID()] == null)
           )
        {
      keeper.
         camstate[
         getUnitID()]
               =new AtmelGrenobleCameliaState();
        }

                 // adjstate is either new or a clone of the kept copy, never the kept object
                 // itself, so nothing done in this window changes keeper until dispose.
                 if (  ((options & 1)!=0)
                         || (
                         keeper.adjstate[
                         getUnitID()]
                             ==null)
                         )
                 {this.
                          captadjparms=
                  adjstate=
                          new PIXCIDXXAtmelGrenobleCameliaState();
                 }

                 else
                 {this.
                          captadjparms=
                  adjstate=(PIXCIDXXAtmelGrenobleCameliaState)

                          keeper.
                 adjstate[
                         getUnitID()].clone();
                 }
                    // Both serial slots are filled even when only one is used, because dispose
                    // calls getClass() on each slot to decide where to store the control panel's
                    // parameters.
                    if (  ((options & 4)!=0)
                       || (keeper.
                              rs232parm[
                              getUnitID()] == null)
                       )
                    {
                  keeper.
              rs232parm[
                  getUnitID()]=new RS232SerialControlParms();
                    }
    // With option bit 4 clear, a kept Camera Link parameter set is reused. Otherwise a new one is
    // built, with its argument telling whether an image object exists.
    if (  ((options & 4)==0)
                       && (keeper.
                              camlinkparm[
                              getUnitID()] != null)
                       )
                    {
                  // Kept Camera Link parameters are reopened only when an image object exists and
                  // the camera state's ctrlmode is not OFFLINE.
                  if (vpo!=null
                      && keeper.camstate[
                             getUnitID()].ctrlmode!=CameraState.OFFLINE)
                      keeper.
                  camlinkparm[
                      getUnitID()].open=1;
                    }
                    else
                    {
                  keeper.
              camlinkparm[
                  getUnitID()]=new KxclibCamLinkSerialControlParms(
                              vpo!=null);
                    }
        // Clone of the kept camera state, cast to the model's state type that the control panel
        // and timing mode list read.
        this.
  camstate=
        (AtmelGrenobleCameliaState)keeper.
                             camstate[
                             getUnitID()].clone();

     // Models other than 8705, 8706, 8711 and 8712 are controlled over the Camera Link serial port
     if (submodel!=8705 && submodel!=8706 && submodel!=8711 && submodel!=8712)
    {

         // Without an image object, the panel gets the objects from
         // nullPxlibCameraLinkSerialControlParms and nullPxlibCameraLinkSerialControl instead of
         // the kept Camera Link parameters and a KxclibCamLinkSerialControl for this unit.
         this.
     camctrl=pan_camctrl=
              new AtmelGrenobleCameliaControl(

             this,
             (AtmelGrenobleCameliaState) this.
                                 camstate,
             (vpo==null?
               nullPxlibCameraLinkSerialControlParms()
              :keeper.camlinkparm[
               getUnitID()]),
             title,
             "",
             (vpo==null?
               nullPxlibCameraLinkSerialControl()
              :new KxclibCamLinkSerialControl(pxd,
               getUnitID())),
              (options& 0x40)!=0?
                CameraControlPanel.NOSHOWANDTELL:0
         );

    }
    else
    {

         // These models get the kept RS232 parameters and a null serial control object.
         this.
     camctrl=pan_camctrl=
              new AtmelGrenobleCameliaControl(

             this,
             (AtmelGrenobleCameliaState) this.
                                 camstate,
             keeper.rs232parm[
             getUnitID()],
             title,
             "",
             null,
              (options& 0x40)!=0?
                CameraControlPanel.NOSHOWANDTELL:0
         );

    }

// Phrase source for every label and tip below, keyed to this class.
MoiFrases phr= new MoiFrases(
                         this.
                      getClass());

    // The list edits its own RefIntVar seeded from camstate.timingMode; setMuiInput pushes later
    // camstate values into it.
    this.
   lst_timingMode=
         new MuiListInput(

        this,
        new RefIntVar(
            ((AtmelGrenobleCameliaState) this.
                                camstate).timingMode),
        phr,
        "Camera Timing Mode",
        MuiStyle.      intWidth,

            true,32
        );
        {

        this.
     lst_timingMode.addItem(
                        phr,"Free Run",
                        IntX.CC('f','p'));

        this.
     lst_timingMode.addItem(
                        phr,"Ext. Trigger",
                        IntX.CC('x','p'));

        this.
     lst_timingMode.addItem(
                        phr,"Ext. Controlled",
                        IntX.CC('x','c'));

            this.
    lst_timingMode.fixVar();
        this.
    lst_timingMode.setTip(phr,

           "Camera's operating mode; a duplicate of the Timing Mode control for convenience. " +
           "See the Atmel camera's manual for more information.");

        }

    // Trigger mode buttons, seeded from adjstate.trigmode with codes 's' and 'c'.
    this.
   dox_trigmode=
         new MuiDoxInput(

            this,
            new RefIntVar(
                adjstate.                            trigmode),
        -1,
            true,
            131072
         );
            {

        this.
     dox_trigmode.addItem(phr,"Single Shot",(int)'s', true);

        this.
     dox_trigmode.addItem(phr,"Continuous",(int)'c', true);


        this.
    dox_trigmode.fixVar();
        this.
    dox_trigmode.setTip(phr,

                "In camera modes where initiation of each exposure is controlled externally (to the camera), " +
                "whether the frame grabber is to continuously generate periodic exposure pulses.");

       }

    // Trigger input list, seeded from adjstate.triginput with codes 'n', '+' and '-'.
    this.
   lst_triginput =
         new MuiListInput(

        this,
        new RefIntVar(
           adjstate.                        triginput),
            phr,
            "Trigger Input",
            MuiStyle.            intWidth,

            true,32
         );
            {

        this.
     lst_triginput.
                addItem(phr,"None",
                        (int)'n');

        this.
     lst_triginput.
                addItem(phr,"Rising Edge",
                        (int)'+');

        this.
     lst_triginput.
                addItem(phr,"Falling Edge",
                        (int)'-');

            this.
    lst_triginput.fixVar();
        this.
    lst_triginput.setTip(phr,

            "In camera modes where initiation of each exposure is " +
            "controlled externally (to the camera), how each single " +
            "exposure is to be triggered: " +
            "By clicking Snap (no external trigger), " +
            "the rising edge of an external trigger, " +
            "or the falling edge of an external trigger.");
            }


    // These starting limits are later replaced by setMuiConstraints with .01 to adjstate.maxfr.
    this.
   ni_framerate=
        new MuiNumInput(
                this,
                phr,
                ("Controlled Frame Rate"),
                null,
                new RefDblVar(
                    adjstate.                             framerate),
                new MoiConstraintDblFreq(
                    .01,
                    14.285714285714285),
                new MoiStrDblFreq(102,3,
                    MuiStyle.      intWidth,
                    786438
                    ,262144,262144),
                new MoiIncDecDbl(1,1,5,4),
                MuiStyle.     intWidth,
                -1069481952
                );
            this.   ni_framerate.setTip(phr,"In camera modes where the initiation of each " +
                                             "exposure is controlled externally (to the camera) " +
                                             "and where the frame grabber is generating periodic " +
                                             "exposure pulses, the period, or rate, of the exposure pulses.");

    // Seeded from the same framerate value as ni_framerate; getMuiInput decides which of the two
    // is copied back.
    this.
   ni_trigerate=
        new MuiNumInput(
                this,
                phr,
                ("Min. Retrigger Period"),
                null,
                new RefDblVar(
                    adjstate.                             framerate),
                new MoiConstraintDblFreq(
                    .01,
                    14.285714285714285),
                new MoiStrDblFreq(102,3,
                    MuiStyle.      intWidth,
                    786528
                    ,32,262144),
                new MoiIncDecDbl(1,1,5,4),
                MuiStyle.     intWidth,
                -1069481952
                );

            this.   ni_trigerate.setTip(phr,

                "The minimum period after application " +
                "of one trigger during which any additional " +
                "triggers to the frame grabber are ignored.");

    // Starting range; setMuiConstraints replaces it with 256000/camclock to
    // 2^16*2^7*256*1000/camclock. The starting minimum 0.0128 equals the new minimum at camclock
    // 20000000.
    this.
   ni_exposure=
        new MuiNumInput(
                this,
                phr,
                ("Controlled Exposure"),
                null,
                new RefDblVar(
                    adjstate.                             exposure),
                new MoiConstraintDblTime(
                    0.0128,
                    Math.pow(2.,16.)*4.*
                    Math.pow(2.,7.)/
                    25000.),
                new MoiStrDblTime(102,3,
                    MuiStyle.      intWidth,
                    15
                    ,2,2),
                new MoiIncDecDbl(.1),
                MuiStyle.     intWidth,
                -1069481952
                );
            this.   ni_exposure.setTip(phr,"In camera modes where the duration of each " +
                                  "exposure is controlled externally (to the camera) " +
                                             "and by the frame grabber, the duration of the exposure pulses.");

    // Both rate widgets share one slot in the trigger box; setMuiDisable picks which one is
    // visible.
    this.
   flp_framerate=
        new MuiFlip();
        this.
   flp_framerate.addFlip(
            (int)'f',
            ni_framerate);
        this.
    flp_framerate.addFlip(
            (int)'t',
            ni_trigerate);

// Copies the new widgets' values into adjstate before setMuiDisable decides which widgets are
// active.
getMuiInput(null);

        // Runs before card and card0 exist, which is why setMuiDisable checks them for null before
        // switching tabs.
        setMuiDisable(camstate);

   // Trigger group holding, in order, timing mode, the flipped rate control, exposure, trigger
   // input and trigger mode; snapExsyncParameters also snaps this box.
   this.
box_trig=new
         MuiBoxN(  phr,
                   "Trigger",
                   new GridBagLayout(),
                   3407872
                 );

        AwtX.
   gridBagAdd(this.
             box_trig,
             0,-1,1,1,
             GridBagConstraints.
                 EAST,
             this.
            lst_timingMode);


        AwtX.
   gridBagAdd(this.
             box_trig,
             0,-1,1,1,GridBagConstraints.
                 EAST,
                 this.
             flp_framerate);

        AwtX.
   gridBagAdd(this.
             box_trig,
             0,-1,1,1,
             GridBagConstraints.
                 EAST,
             this.
                   ni_exposure);
        AwtX.
   gridBagAdd(this.
             box_trig,
             0,-1,1,1,
             GridBagConstraints.
              EAST,this.
             lst_triginput);
        AwtX.
   gridBagAdd(this.
             box_trig,
             0,-1,1,1,
             GridBagConstraints.
              EAST,this.
             dox_trigmode,
                 MuiStyle.
                 getScaledVerticalInsets(50));

   MuiBoxN
       box_p=new MuiBoxN(phr,"Resolution",new GridBagLayout(),3407872);

       AwtX.
                gridBagAdd(box_p,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,this.
                                   btn_aoiall,MuiStyle.
                                   getScaledVerticalInsets());
       AwtX.
                gridBagAdd(box_p,0,-1,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,this.
                                   btn_aoisub);

   // Inner tabs: box_bufs from the superclass and the trigger box; setMuiDisable selects the
   // "Trig" tab by this name.
   this.
card0=new MuiCard(393216);
        {
            this.   card0.addCard(phr,"Buf","Capt Buf",
                        this.
                      box_bufs);
            this.   card0.addCard(phr,"Trig","Capt Trig",

                    this.
                  box_trig);
        }

    // Outer tabs; setMuiDisable selects the "Capt" tab by this name.
    this.
  card=new MuiCard(1310720);
        {
            this.   card.addCard(phr,"Capt",
                   new MuiBox1(phr,"Capture",

                   new MuiBorderPanel(
                       null,
                       null,
                       this.
                     card0,
                       null,
                       this.
                     box_live)));

            this.   card.addCard(phr,"Preset",

                   this.
                 pan_saved);
        }

    swingSetLayout(new BorderLayout());

        swingAdd("Center",
            new MuiBox1(title,

                    this.
               pan_camctrl));
    // West side is titled with the board name when there is no image object, otherwise with the
    // configured model name for the image's unit.
    swingAdd("West",

            new MuiBox1(
                (vpo==null)?
                    pxd.getBoardName()
                    :pxd.modelName(
                            pxd.getConfModel(
                            vpo.getUnitID()),
                            true),
                       this.
                     card));


        pack();

      setDefaultLocation();

      setVisible(true);
      // With option 0x40 set, hooks are not installed here; the override of setHooks then runs
      // show-and-tell before installing them.
      if ((options & 0x40)==0)

         super.setHooks();
    }
/**
 * Calls showAndTell only when option 0x40 was given and the control panel is an
 * AtmelGrenobleCameliaControl, then installs the superclass hooks.
 */
protected
    void setHooks(){

        if ((_options   &
             0x40)!=0

                &&
                this.
           pan_camctrl instanceof
                         AtmelGrenobleCameliaControl
                )
        ((AtmelGrenobleCameliaControl) this.
                    pan_camctrl).
                        showAndTell();

    super.setHooks();
        }
/**
 * Saves state back to keeper before anything is disposed, so the next panel for this unit starts
 * where this one ended.
 */
public
    void dispose()
    {
        if (   this.
            pan_camctrl!=null
           )
        {
            // If the control panel returns a state of another type, the cast fails and the kept
            // camera state stays as it was.
            try
            {
        keeper.camstate[
            getUnitID()]=(AtmelGrenobleCameliaState) this.
                               pan_camctrl.
                                getCameraState();
            }
            catch (
                ClassCastException cce)
            {
            }

            // Parameters are stored in whichever keeper slot holds an object of the same class, so
            // RS232 and Camera Link parameters never overwrite each other.
            if (    this.
                    pan_camctrl.
                        getRS232Parms().getClass().getName().equals(
                            keeper.rs232parm[
               getUnitID()].getClass().getName()))
                keeper.rs232parm[
                getUnitID()]=(RS232SerialControlParms) this.
                                 pan_camctrl.
                                        getRS232Parms();
            if (    this.
                    pan_camctrl.
                        getRS232Parms().getClass().getName().equals(
                            keeper.camlinkparm[
               getUnitID()].getClass().getName()))
                keeper.camlinkparm[
                getUnitID()]=(KxclibCamLinkSerialControlParms) this.
                                 pan_camctrl.
                                        getRS232Parms();

        // Cloned so the kept copy does not share an object with this panel's adjstate.
        keeper.adjstate[
            getUnitID()]=(PIXCIDXXAtmelGrenobleCameliaState) this.
                                      adjstate.clone();
        }

        if (this.
          pan_camctrl!=null)
                this.
           pan_camctrl.dispose();

          // White-balance parameters are kept only when that inherited panel was created.
          if (this.
            pan_whitebalance2!=null)
               keeper.   wbparm[
                getUnitID()]=this.
                        pan_whitebalance2.getParmsCopy();


        super.dispose();

    }

public static
int getAdjustPanelType(){return

    8;
    }

/**
 * Captures the trigger box and timing mode list through the superclass snapParameters.
 */
protected
    void snapExsyncParameters(RefString ret,
                            Object[]      args)
    {

snapParameters(ret,args,

    

        this.
     box_trig,

        this.
   lst_timingMode);

    }

/**
 * Copies widget values into adjstate; mui is the widget that changed, or null to read all. Trigger
 * mode, trigger input and exposure are always read. framerate comes from whichever rate widget
 * changed, and with null both are read in turn, so ni_trigerate's value wins.
 */
void getMuiInput(Object mui){
        adjstate.trigmode=
        this.  dox_trigmode.
                getTheVar().get();
        adjstate.triginput=
            this.               lst_triginput.
                   getTheVar().get();
        adjstate.exposure=
            ((RefDbl) this.     ni_exposure.
                    getTheVar()).get();
        if(mui==null || mui==this.ni_framerate)
            adjstate.framerate=
            ((RefDbl) this.     ni_framerate.
                    getTheVar()).get();
        if(mui==null || mui==this.ni_trigerate)
            adjstate.framerate=
            ((RefDbl) this.     ni_trigerate.
                    getTheVar()).get();
    super.getMuiInput(mui);
                }



/**
 * Reverse of getMuiInput: each widget is loaded from adjstate, both rate widgets get the same
 * framerate, and the timing mode list is loaded from camstate.
 */
void setMuiInput(
        ){
        this.   dox_trigmode.
                updateVar(
        adjstate.trigmode);
        this.   ni_framerate.
                updateVar(
        adjstate.framerate);
        this.   ni_trigerate.
                updateVar(
        adjstate.framerate);
        this.   ni_exposure.
                updateVar(
        adjstate.exposure);
        this.   lst_triginput.
                updateVar(
        adjstate.triginput);
        this.   lst_timingMode.
                updateVar(
                    ((AtmelGrenobleCameliaState) this.
                                        camstate).timingMode);
    super.setMuiInput();
    }

/**
 * Derives ranges from adjstate.camclock and maxfr, applies them, then clamps the stored exposure
 * and frame rate into them. Example: camclock 10000000 gives exposure limits 0.0256 to
 * 214748.3648, so a stored exposure of 0.01 becomes 0.0256.
 */
void setMuiConstraints(
            CameraState          camstate,
            Kpxvidstate          vidstate
        ){
        double
            exstmin=256000./adjstate.camclock,
            exstmax=
                    Math.pow(2.,16.)*
                    Math.pow(2.,7.)*256.*1000./
                        adjstate.camclock,

            frmin=.01,
            frmax=
                adjstate.
                    maxfr;
        this.       ni_exposure.
                    setConstraintsAndFix(
                        new MoiConstraintDblTime(
                            exstmin,
                            exstmax)
                            );
        this.       ni_framerate.
                    setConstraintsAndFix(
                        new MoiConstraintDblFreq(
                            frmin,
                            frmax));
        this.       ni_trigerate.
                    setConstraintsAndFix(
                        new MoiConstraintDblFreq(
                            frmin,
                            frmax));

        adjstate.exposure=
                Math.min(exstmax,
                    Math.max(exstmin,
                adjstate.exposure));

        adjstate.framerate=
                Math.min(frmax,
                    Math.max(frmin,
                adjstate.framerate));


    super.setMuiConstraints(camstate, vidstate);
        }



/**
 * Enables widgets according to timing mode and trigger settings, then brings the trigger tab
 * forward if any widget has just become active.
 */
void setMuiDisable(
        CameraState          camstate,
        Kpxvidstate          vidstate
                ){
        AtmelGrenobleCameliaState _camstate=
        (AtmelGrenobleCameliaState)camstate;

        // The timing mode list can be used only while the control panel's channel is open or
        // offline.
        this.   lst_timingMode.
                    setActive(this.pan_camctrl.isChannelOpenOrOffline(),0);
        // Activity before the update, compared below to find widgets that turn from inactive to
        // active.
        boolean freerunactsave=this.  dox_trigmode.getActive(),
            fractsave=this.ni_framerate.getActive(),
            exsyncsave=this.ni_exposure.getActive(),
            triginputsave=this.lst_triginput.getActive(),
            trigactsave=this.ni_trigerate.getActive();
        this.       dox_trigmode.

        setActive(_camstate.timingMode!=
                                IntX.CC('f','p'),0);
        // Frame rate can be edited only in a triggered mode with continuous pulses and no external
        // trigger input, the one case where the grabber alone sets the pace.
        this.       ni_framerate.
                   setActive(     _camstate.timingMode!=
                                IntX.CC('f','p')&&
                                adjstate.trigmode=='c'&&
                                                          adjstate.triginput==

                                'n',0);
        this.       ni_exposure.
                                setActive(_camstate.timingMode==
                                                 IntX.CC('x','c'),0);
        this.   lst_triginput.
                setActive(_camstate.timingMode!=
                                IntX.CC('f','p'),0);

        // The retrigger period depends only on edge triggering, not on timing mode.
        this.ni_trigerate.
                setActive(
            adjstate.triginput=='+' ||
            adjstate.triginput=='-',0);

   // Must agree with the ni_trigerate test above, so the visible rate widget is the one that can
   // be active.
   this.flp_framerate.
        setFlip((adjstate.triginput=='+' ||
                     adjstate.triginput=='-')?
                            (int)'t'
                                :(int)'f');


    // show the trigger card when a control there becomes active
    if((!freerunactsave    &&this.dox_trigmode.getActive())||
       (!fractsave         &&this.ni_framerate.getActive())||
       (!exsyncsave        &&this.ni_exposure.getActive())||
       (!triginputsave     &&this.lst_triginput.getActive())||
       (!trigactsave       &&this.ni_trigerate.getActive()))
      {try{
        // card and card0 are null during the constructor's call. An IllegalArgumentException from
        // setCard is swallowed, leaving the tabs as they were.
        if(this.card!=null &&
           this.card0!=null)
                {
                this.   card. setCard("Capt");
                this.   card0.setCard("Trig");
                }
       }catch(IllegalArgumentException iae){}}
      super.setMuiDisable(camstate,vidstate);


        }

/**
 * Reads the grabber format back into camera state and adjstate. Capture dimensions give binning,
 * PRINC flags give trigger mode and input, and the 16-bit counts with their prescaler give
 * exposure and frame rate, undoing ratecalc.
 */
void formatToCameraAndWidgets(CameraState _camstate, Kpxvidstate vidstate){
        AtmelGrenobleCameliaState cs=(AtmelGrenobleCameliaState)_camstate;
        double dbvs=1000;
        // Full-frame size; 2048 by 2048 unless the model is one listed below.
        int  VIDRES=2048,
             VIDRESY=2048;

     switch(this.submodel)
    {

        case 8711: // Camelia M1 LV 8M
        case 8712: // Camelia C1 LV 8M
        case 8713: // Camelia M1 CL 8M
        case 8714: // Camelia C1 CL 8M
            VIDRESY=3500;
            VIDRES=2300;
        break;
    }

// 257 is 0x101, so the factor lands in both the row nibble (0xf00) and the column nibble (0xf)
// that cameraToFormatAndWidgets divides by. Half size gives 0x202 and quarter size gives 0x404;
// other sizes leave binning unchanged.
if (         vidstate.vidformat.
          yviddim[1]==VIDRESY/1 &&
               vidstate.vidformat.
            xviddim[1]==VIDRES/1)
            cs.binning=257;
        if (         vidstate.vidformat.
          yviddim[1]==VIDRESY/2 &&
               vidstate.vidformat.
            xviddim[1]==VIDRES/2)
            cs.binning=257*2;
        if (         vidstate.vidformat.
          yviddim[1]==VIDRESY/4 &&
               vidstate.vidformat.
            xviddim[1]==VIDRES/4)
           cs.binning=257*4;

        // PRINC bit value 2 is the continuous-pulse flag written by widgetsToCameraAndFormat.
        if ((vidstate.xcdxxformat.
                    PRINC&
            2) ==   0x0
                            )
        adjstate.trigmode='s';
        else
        adjstate.trigmode='c';

        if (cs.timingMode!=
                IntX.CC('f','p'))
            {

        // pclockd is one count's duration, and counts are multiplied by 2 to the prescaler held in
        // PRINC bits 7 to 9. Example: camclock 20000000 gives 25.6 microseconds; exsync 391 and
        // prin 9180 with prescaler 0 give exd 0.0100 s, exposure 10.0, and frame rate
        // 1/(0.0100+0.2350), about 4.08.
        double
    pclockd=512/
                         adjstate.
                  camclock,
           exd=(       vidstate.xcdxxformat.
                exsync&0xffff)*
                pclockd*

             Math.pow(2.,

             (vidstate.xcdxxformat.
                         PRINC&
             0x380)>>
             7),
           rtd=(       vidstate.xcdxxformat.
                prin&0xffff)*
                pclockd*

             Math.pow(2.,

             (vidstate.xcdxxformat.
                         PRINC&
             0x380)>>
             7);

                adjstate.exposure=
                exd*dbvs;
                adjstate.framerate=
                1/(exd+rtd);
        }

        // With bit 0x01 clear, the edge bit 0x10 is ignored and the input reads as none.
        switch(vidstate.xcdxxformat.
                    PRINC&
            0x11)
      {
             case 0x00:
             case 0x10:
                      adjstate.triginput='n';
                      break;
             case 0x01:
                      adjstate.triginput='+';
                      break;
             case 0x11:
                      adjstate.triginput='-';
                      break;
        }
        this.framemode(vidstate);

        super.formatToCameraAndWidgets(_camstate, vidstate);
    }

/**
 * Applies camera state to the format: capture dimensions from binning, then camera clock and fval
 * from the row factor, then counts recomputed by ratecalc.
 */
void cameraToFormatAndWidgets(CameraState _camstate,Kpxvidstate vidstate){
    AtmelGrenobleCameliaState _camstate_=(AtmelGrenobleCameliaState)_camstate;
    // PRINC bit value 4 marks a non-free-run mode. Free run clears it again along with trigger
    // bits 0x01 and 0x02, and resets adjstate to single shot with no trigger input.
    vidstate.xcdxxformat.PRINC|=4;
    if(_camstate_.timingMode==IntX.CC('f','p'))
    {adjstate.trigmode='s';
    adjstate.triginput='n';
    vidstate.xcdxxformat.PRINC&=~3;
    vidstate.xcdxxformat.PRINC&=~4;
    }
        // Each binning nibble divides the full size; for example, binning 0x202 on model 8711
        // gives 1750 rows by 1150 columns. Both nibbles must be nonzero for the integer division,
        // and models not listed keep their dimensions.
        switch(this.submodel)
        {
        case 8705:
        case 8706:
        {

        vidstate.vidformat.yviddim[1]=
            2048/((_camstate_.binning & 0xf00)>>8);
        vidstate.vidformat.xviddim[1]=
            2048/((_camstate_.binning & 0xf));

        break;
        }
        case 8711: // Camelia M1 LV 8M
        case 8712: // Camelia C1 LV 8M
        case 8713: // Camelia M1 CL 8M
        case 8714: // Camelia C1 CL 8M
        {

        vidstate.vidformat.yviddim[1]=
            3500/(
        (_camstate_.
                        binning & 0xf00)>>8
            );
        vidstate.vidformat.xviddim[1]=
            2300/(
        (_camstate_.
                        binning & 0xf)
            );

        break;
        }
        
        }
        // Row factor 1, 2 or 4 (0x100, 0x200, 0x400) selects camclock 20, 10 or 5 MHz and fval
        // 0.235, 0.125 or 0.07; any other value keeps the previous pair. ratecalc uses fval as the
        // least time in seconds left in each frame period after the exposure.
        switch(
        _camstate_.
                binning & 0xf00
            )
        {
                case 256:
                        adjstate.fval=0.235;
                        adjstate.camclock=20000000.;
                        break;
                case 512:
                        adjstate.fval=0.125;
                        adjstate.camclock=10000000.;
                        break;
                case 1024:
                        adjstate.fval=0.07;
                        adjstate.camclock=5000000.;
                        break;

        }

                // ratecalc must follow the clock choice because its counts are in units of
                // 512/camclock.
                this.ratecalc(_camstate_, vidstate);
                this.framemode(vidstate);

        super.cameraToFormatAndWidgets(_camstate, vidstate);

    }

/**
 * Encodes the widgets into the format. PRINC and EXSYNC start from zero, so every flag has to be
 * set again below.
 */
void widgetsToCameraAndFormat(
                        CameraState _camstate,Kpxvidstate vidstate, Object mui){

        AtmelGrenobleCameliaState _camstate_=(AtmelGrenobleCameliaState)_camstate;
                vidstate.xcdxxformat.PRINC=0;
                vidstate.xcdxxformat.EXSYNC=0;
        // Edge triggering needs continuous pulse mode, so trigmode is forced to 'c' before the
        // flag is written.
        if(adjstate.triginput!='n')
                   adjstate.trigmode='c';
        if(adjstate.trigmode=='c')
                vidstate.xcdxxformat.PRINC|=2;
        // After an exposure edit the frame rate is reset to maxfr, and ratecalc then lengthens the
        // period as needed, leaving the fastest rate the new exposure allows.
        if (mui==this.ni_exposure)
                        adjstate.framerate=adjstate.maxfr;

                this.ratecalc(_camstate_, vidstate);
        // Trigger bits are written after ratecalc, which leaves bits 0x01, 0x02 and 0x10 alone.
        switch(
        adjstate.triginput)
      {
             case '+':
                 vidstate.xcdxxformat.PRINC|=1;
                 vidstate.xcdxxformat.PRINC&=~0x10;
                 break;
             case '-':
                 vidstate.xcdxxformat.PRINC|=1;
                 vidstate.xcdxxformat.PRINC|=0x10;
                 break;
             case 'n':
                 vidstate.xcdxxformat.PRINC&=~1;
                 break;
        }
                this.framemode(vidstate);

        super.widgetsToCameraAndFormat(_camstate,vidstate,mui);

    }

    /**
     * Converts exposure and frame rate into the exsync and prin counts and prescaler, then sets
     * framerate to the rate those counts actually produce. Example at camclock 20000000: exposure
     * 10 and framerate 10 give ex 390.625 and rt 3515.625. rt is raised to fval/pclockd,
     * 9179.6875, so exsync becomes 391, prin 9180, and framerate about 4.08.
     */
    private void ratecalc(AtmelGrenobleCameliaState camstate_, Kpxvidstate vidstate){
            vidstate.xcdxxformat.PRINC&=~0x380;
            vidstate.xcdxxformat.prin&=~0xffff;

            vidstate.xcdxxformat.EXSYNC&=~0;
            vidstate.xcdxxformat.exsync&=~0xffff;
        int g=0;
        double pclockd=1, prin=1,exsync=1;
                        // In free run nothing is computed: g stays 0, prin and exsync are written
                        // as 1, and framerate is taken from the previous frametime.
                        if (camstate_.timingMode!=IntX.CC('f','p'))
                        {

                vidstate.xcdxxformat.PRINC|=4;

                // Clamping to maxfr before inverting keeps frametime from going below 1/maxfr.
                adjstate.framerate=Math.min(adjstate.framerate,adjstate.maxfr);
                pclockd=512/
                             adjstate.
                      camclock;
                         double
                exd=adjstate.exposure/1000.;
                // In 'xp' mode the exposure comes from the camera's integrationPeriod[0] instead
                // of adjstate.exposure.
                if(camstate_.timingMode==IntX.CC('x','p'))
                                        exd=(camstate_.integrationPeriod[ 0                                        ]/1000.);
                                adjstate.frametime=1/adjstate.framerate;
                double
                        ex=exd/pclockd,
                        rt=adjstate.frametime/pclockd-ex;
                // The remaining period never drops below fval seconds or one count. frametime is
                // then rebuilt from the adjusted counts.
                if(rt<adjstate.fval/pclockd)
                                        rt=adjstate.fval/pclockd;
                /* Loops to find
                   where to divide
                   by 2
              */
                rt=Math.max(1,rt);
                adjstate.frametime=
                            (rt+ex)*pclockd;

                // Prescaler loop: both counts are halved together until each fits in 16 bits, and
                // g counts the halvings. Example: exposure 2000 at 20 MHz gives ex 78125, which is
                // halved once to 39062.5 with g 1.
                while(g<=7&&((int)ex>0xffff||(int)rt>0xffff))
                                {
                                ex/=2;
                                rt/=2;
                                g++;
                                }
                // g can reach 8, one more than bits 7 to 9 can hold, so it is held at 7 and both
                // counts are clamped to 0xffff.
                if(g>=8)
                                {
                                g=7;
                                ex=Math.min(ex,0xffff);
                                rt=Math.min(rt,0xffff);
                                }
                // Neither count is written below 4.
                exsync=Math.max(4,ex);
                prin=Math.max(4,rt);

                        }
                        adjstate.framerate=1/adjstate.frametime;
                    vidstate.xcdxxformat.PRINC|=g<<7;
                    vidstate.xcdxxformat.prin=(short)IntX.round(prin);
                    vidstate.xcdxxformat.exsync=(short)IntX.round(exsync);

    }
    /**
     * Sets fieldperiodicity from PRINC flags: 2 with a trigger input and no continuous pulses, 1
     * with continuous pulses, 4 otherwise. The final test overrides all of these with 1 when bit
     * value 4 is clear, which is the case in free run.
     */
    private void framemode(Kpxvidstate vidstate){
                if ((vidstate.xcdxxformat.PRINC   & 1) !=
                         0  &&
                   (vidstate.xcdxxformat.PRINC   & 2) ==
                         0  &&
                    (vidstate.xcdxxformat.PRINC  & 4) !=
                         0
                       )
            vidstate.vidformat.is.fieldperiodicity=2;
        else
        if (        (vidstate.xcdxxformat.PRINC  & 2) !=
                         0  &&
                    (vidstate.xcdxxformat.PRINC  & 4) !=
                         0
                       )
            vidstate.vidformat.is.fieldperiodicity=1;
        else

        {
            vidstate.vidformat.is.fieldperiodicity=4;
        }
        if ((vidstate.xcdxxformat.PRINC  & 4) ==
                         0
                       )
            vidstate.vidformat.is.fieldperiodicity=1;

    }
/**
 * Timing mode changes go to the control panel's own list and action handler so the camera side
 * applies them. Any other input first updates adjstate and then goes to the superclass through
 * muiAction1.
 */
public

void muiAction(
            Object          actor,
            Object          data,
            Object          data2
                ){

    if (actor==   this.
        lst_timingMode
        )
    {

        (
     (AtmelGrenobleCameliaControl)this.
               pan_camctrl).
             lst_timingMode.
             updateVar(    this.
                          lst_timingMode.
                             getTheVar().
                           get()
             );

        (
     (AtmelGrenobleCameliaControl)this.
                pan_camctrl).
           muiAction((
     (AtmelGrenobleCameliaControl)this.
                     pan_camctrl).
                            lst_timingMode,
               null, null
             );
    }
    else
        {
        if (actor instanceof MuiInput)
            getMuiInput(actor);

    super.muiAction1(actor,data);
        }

    }

/**
 * True for 8706, 8712 and 8714; false for every other code, listed or not.
 */
private
        boolean isColor(int submodel)
        {
            switch(submodel)
            {
               case 8705: // Camelia 4M
                           return false;
              case 8706: // Camelia 4M Bayer
                           return true;
                case 8711: // Camelia M1 LV 8M
                  return false;
                case 8712: // Camelia C1 LV 8M
                  return true;
                case 8713: // Camelia M1 CL 8M
                  return false;
                case 8714: // Camelia C1 CL 8M
                  return true;

            }
            return false;
        }
/**
 * Display names for the listed codes; an empty string for any other code.
 */
private
        String cameraName(int submodel)
        {
            switch(submodel)
            {
                case 8705: // Camelia 4M
                   return"Camelia 4M";
              case 8706: // Camelia 4M Bayer
                  return "Camelia 4M Bayer"                  ;
                case 8711: // Camelia M1 LV 8M
                             return "Camelia M1 LV 8M";
                case 8712: // Camelia C1 LV 8M
                             return "Camelia C1 LV 8M";
                case 8713: // Camelia M1 CL 8M
                             return "Camelia M1 CL 8M";
                case 8714: // Camelia C1 CL 8M
                             return "Camelia C1 CL 8M";
            }
            return "";
        }

/**
 * White-balance panel offering fixed presets: one square-mode entry and three colour-temperature
 * entries.
 */
static
class WhiteBalance2Panel
    extends PIXCIDXXWhiteBalance3Panel
{

private final PIXCIDXXAtmelGrenobleCameliaAdjust owner;

public
WhiteBalance2Panel(
     PIXCIDXXAtmelGrenobleCameliaAdjust owner,

    CameraControlPanel              pan_camctrl,

    Kpxlib                          pxd,

    VideoImageObj                   vpo,

    ImageVorkerVideo                motion,

    PIXCIDXXWhiteBalanceParms       wbparm,
    int                             options
)
{
     super(
             pan_camctrl, pxd, vpo, motion, wbparm, options|0

             );

             this.
owner=owner;

}

/**
 * One entry, matching the count 1 returned by _nsqmodes.
 */
protected
String[] _sqmodes(){
String[] rr={
                    "N/A"
                    };

    return rr;
    }
protected
int _nsqmodes(){

 return 1;

}

/**
 * Three entries, matching the count 3 returned by _nctmodes.
 */
protected
String[] _ctmodes(){
String[] rr={
                    "Uncorrected",
                    "4100\u00b0K",
                    "2800\u00b0K",
                    };

    return rr;
    }
protected
int _nctmodes(){

 return 3;

}

protected
String nameOfStdFilter(){
return "B&W 486";
}

/**
 * Fills parms for the preset at index, returning false when indexToTriplet gives -1. The triplet
 * packs color in bits 16 to 23, select in bits 8 to 15 and gain in bits 0 to 7, and color times
 * _ncqmodes() plus select chooses the case.
 */
protected
        boolean enumModeParms(
        int index,PIXCIDXXWhiteBalanceParms.WBC parms){

        int triplet=this.indexToTriplet(index);
        if (triplet==-1)
            return false;
        int color=triplet>>16 & 0xff,

            select=triplet>>8 & 0xff,
            gain=triplet>>0 & 0xff;

        parms.vidimage=

            new Kpxvidimage();

         if ((this.options & 0x10)==0)
        switch(
                gain)

                        {
            default:
                    break;
                }


        // Cases 3 and 2 share one reference and target set, and cases 5 and 4 share another. Cases
        // 3 and 5 turn colour-space conversion on (cs.mode 1) with saturation 120, cases 2 and 4
        // leave it off at 100, and any other value turns white balance off.
        switch (
                    color*
                    this.
                    _ncqmodes()+

                    select){

        case 3:

                    parms.vidimage.wb.brightreference   [0][0 ]=6343;
                    parms.vidimage.wb.brightreference   [0][1  ]=3349;
                    parms.vidimage.wb.brightreference   [0][2 ]=2120;

                    parms.vidimage.wb.brighttarget[0][0 ]=4118;
                    parms.vidimage.wb.brighttarget[0][1 ]=4086;
                    parms.vidimage.wb.brighttarget[0][2 ]=4150;

                    parms.vidimage.wb.darkreference    [0][0]=0;

                    parms.vidimage.wb.gamma       [0][0]=1000;

                // The factor 1.2 passed into csintorgb matches the saturation of 120 recorded just
                // below.
                PIXCIDXXWhiteBalance2Panel.

                setSaturationAndBrightness(
                            parms.csintorgb,1.2,

                 1.);

                          parms.saturation=120;

                    parms.vidimage.cs.mode=1;
                    parms.vidimage.cs.order=1;

                         parms.vidimage.wb.mode=3;

                        break;

           case 2:

                    parms.vidimage.wb.brightreference   [0][0 ]=6343;
                    parms.vidimage.wb.brightreference   [0][1  ]=3349;
                    parms.vidimage.wb.brightreference   [0][2 ]=2120;

                    parms.vidimage.wb.brighttarget[0][0 ]=4118;
                    parms.vidimage.wb.brighttarget[0][1 ]=4086;
                    parms.vidimage.wb.brighttarget[0][2 ]=4150;

                    parms.vidimage.wb.darkreference    [0][0]=0;

                    parms.vidimage.wb.gamma       [0][0]=1000;

                          parms.saturation=100;

                    parms.vidimage.cs.mode=0;
                    parms.vidimage.cs.order=1;

                         parms.vidimage.wb.mode=3;

                        break;

           case 5:

                parms.vidimage.wb.brightreference   [0][0 ]=7418;
                parms.vidimage.wb.brightreference   [0][1  ]=2758;
                parms.vidimage.wb.brightreference   [0][2 ]=1921;
                parms.vidimage.wb.brighttarget[0][0 ]=4074;
                parms.vidimage.wb.brighttarget[0][1 ]=4042;
                parms.vidimage.wb.brighttarget[0][2 ]=3978;
                parms.vidimage.wb.gamma       [0][0]=1000;

                PIXCIDXXWhiteBalance2Panel.

                        setSaturationAndBrightness(
                                parms.csintorgb,1.2,

                 1.);

                       parms.saturation=120;

                parms.vidimage.cs.mode=1;
                parms.vidimage.cs.order=1;

                 parms.vidimage.wb.mode=3;

                 break;

            case 4:

                parms.vidimage.wb.brightreference   [0][0 ]=7418;
                parms.vidimage.wb.brightreference   [0][1  ]=2758;
                parms.vidimage.wb.brightreference   [0][2 ]=1921;
                parms.vidimage.wb.brighttarget[0][0 ]=4074;
                parms.vidimage.wb.brighttarget[0][1 ]=4042;
                parms.vidimage.wb.brighttarget[0][2 ]=3978;
                parms.vidimage.wb.gamma       [0][0]=1000;

                      parms.saturation=100;

                parms.vidimage.cs.mode=0;
                parms.vidimage.cs.order=1;

                   parms.vidimage.wb.mode=3;

                  break;

            default:

                  parms.vidimage.cs.mode=0;
                parms.vidimage.cs.order=1;

                parms.vidimage.wb.mode=0;

                parms.vidimage.wb.gamma[0][0]=1000;
                parms.saturation=100;


                    }
             // ccintorgb copies csintorgb only when colour conversion is on and saturation is 100;
             // in every other case it is set to identity.
             if (parms.
                        vidimage.
                            cs.
                                mode !=
                                    0)
             {
                if (parms.
                    saturation==100)
                    LinearAlgebra.copy(
                                parms.ccintorgb,
                                    parms.csintorgb);
                else
                PIXCIDXXWhiteBalance2Panel.
                        setIdentity(
                            parms.ccintorgb);
             }
             else PIXCIDXXWhiteBalance2Panel.

                       setIdentity(
                        parms.ccintorgb);

             // Spreads row 0 settings. Gamma and dark reference take channel 0's value in all
             // three channels of rows 0 and 1, while row 1's bright target and bright reference
             // copy row 0 channel by channel; for i 0 those copies change nothing.
             for(int i=0;i<2;i++){
             parms.
             vidimage.
             wb.
            gamma[
            i][0]=
            parms.
            vidimage.
            wb.
           gamma[i][1]=
            parms.
            vidimage.
            wb.
           gamma[i][2]=

                parms.
                vidimage.
                wb.gamma[
                0][0];

                parms.
                vidimage.
                wb.
                    darkreference[
                        i][0]=
            parms.
            vidimage.
            wb.
           darkreference[i][1]=
            parms.
            vidimage.
            wb.
           darkreference[i][2]=

                parms.
                vidimage.
                wb.darkreference[0][0];

               parms.vidimage.wb.brighttarget[i][0]=
                    parms.vidimage.wb.brighttarget[0][0];
               parms.vidimage.wb.brighttarget[i][1]=
                    parms.vidimage.wb.brighttarget[0][1];
               parms.vidimage.wb.brighttarget[i][2]=
                    parms.vidimage.wb.brighttarget[0][2];

               parms.vidimage.wb.brightreference[i][0]=
                    parms.vidimage.wb.brightreference[0][0];
               parms.vidimage.wb.brightreference[i][1]=
                    parms.vidimage.wb.brightreference[0][1];
               parms.vidimage.wb.brightreference[i][2]=
                    parms.vidimage.wb.brightreference[0][2];


             }
                return true;
    }

}

};
