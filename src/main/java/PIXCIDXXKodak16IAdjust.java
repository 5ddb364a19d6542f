/*
 * Provides a capture-adjustment dialog that ties a frame grabber's trigger, exposure and
 * frame-rate settings to a serial-controlled camera panel. Per-unit state lives in the shared
 * keeper arrays: the constructor starts from fresh or cloned copies, and dispose writes the edited
 * copies back. getMuiInput copies widget values into adjstate. widgetsToCameraAndFormat packs
 * adjstate into the count and flag fields of pxcFG.initialargs and into the format's periodic,
 * vbfields and timeout. formatToCameraAndWidgets decodes those same fields in the other direction.
 * setMuiDisable and setMuiConstraints pick active widgets and exposure limits from the camera's
 * trigger mode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class
PIXCIDXXKodak16IAdjust
extends XCAPCaptureAdjust2
implements MuiInputee
{

  /**
   * Shared holder of saved adjust, camera and serial parameters, with one slot per unit indexed by
   * getUnitID().
   */
  final PIXCIDXXKodak16IParms keeper = PIXCIDXXKodak16IParms.keeper;

  /**
   * Mirrors the camera state's trigMode; muiAction forwards its changes to the camera panel's own
   * trigger-mode list.
   */
  MuiListInput lst_videomode;
  MuiDoxInput  dox_trigmode;
  MuiNumInput ni_framerate;
  MuiNumInput ni_exposure;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triginput;
  /**
   * Shows either ni_framerate ('f') or ni_trigerate ('t'); both widgets edit the same
   * adjstate.framerate value.
   */
  MuiFlip flp_framerate;

  /**
   * Working copy of the trigger settings; it is copied back into the keeper only in dispose.
   */
  PIXCIDXXKodak16IState adjstate = null;

  /**
   * Camera control panel; it is also assigned to the inherited camctrl, so base-class code reaches
   * the same object.
   */
  KodakMegaplusControl2 pan_camctrl;

  /**
   * The outer card holds Capt and Preset, and the inner card holds Buf, Res and Trig;
   * setMuiDisable switches both so the trigger controls come into view.
   */
  MuiCard card;
  MuiCard card0;

  /**
   * Trigger box; snapExsyncParameters also passes it to snapParameters.
   */
  MuiBoxN	box_trig;

  public
  PIXCIDXXKodak16IAdjust(
    MuiFrame frame, Kpxlib lib, VideoImageObj imageobj,
    ImageVorkerVideo imagevorker, int options, int unit, String title)
  {
    super(frame, lib, imageobj, imagevorker, /* isNoLiveMode */ true, options);

    // Bit 1 of options forces fresh defaults. Otherwise the saved state is cloned, so edits leave
    // the keeper copy untouched until dispose.
    if ( ( (options & 1) != 0 ) ||
         ( keeper.adjstate[getUnitID()] == null ) )
    {
      captadjparms = adjstate = new PIXCIDXXKodak16IState();
    }
    else
    {
      captadjparms = adjstate = (PIXCIDXXKodak16IState)
        keeper.adjstate[getUnitID()].clone();
    }

    if ((options & 1) != 0 ||
        keeper.camstate[getUnitID()] == null)
    {
      keeper.camstate[getUnitID()] = new KodakMegaplusState();
    }

    // Serial parameters are reset only by bit 4, independently of bit 1, which resets the adjust
    // and camera states.
    if ((options & 4) != 0 ||
        keeper.rs232parm[getUnitID()] == null)
    {
      keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    }

    // The dialog edits a clone; dispose replaces the stored camera state with the panel's
    // getCameraState.
    camstate = (KodakMegaplusState)
      keeper.camstate[getUnitID()].clone();

    int flags = 0;
    // Option bit 0x40 reaches the camera panel as flag 8192. It also defers setHooks from the
    // constructor to the overriding setHooks, which first calls showAndTell.
    if ( (options & 0x40) != 0 )
    {
      flags |= 8192;
    }
    camctrl = pan_camctrl = new KodakMegaplusControl2(this,
                                  (KodakMegaplusState) camstate,
                                  keeper.rs232parm[getUnitID()],
                                  "1.6i", flags);

    MoiFrases moi = new MoiFrases(getClass());

    // Modes are two-character codes built by IntX.CC; setMuiDisable, setMuiConstraints and both
    // format conversions compare trigMode against these same codes.
    lst_videomode =
    new MuiListInput(this, new RefIntVar(((KodakMegaplusState) camstate).trigMode),
      moi, "Camera Trigger Mode", MuiStyle.intWidth, true, 32);
    lst_videomode.addItem(moi, "Continuous", IntX.CC('C', 'S'));
    lst_videomode.addItem(moi, "Controlled", IntX.CC('C', 'D'));
    lst_videomode.addItem(moi, "Trigger", IntX.CC('T', 'R'));
    lst_videomode.addItem(moi, "MC0 - MC2", IntX.CC('P', 'I'));
    lst_videomode.fixVar();
    lst_videomode.setTip(moi, "Camera's operating mode; a duplicate of the " +
                         "Trigger Mode control for convenience. " +
                         "See the Redlake (Kodak) MASD " +
                         "camera's manual for more information.");

    dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true,
                                   131072);
    dox_trigmode.addItem(moi, "Single Shot", 's', true);
    dox_trigmode.addItem(moi, "Continuous", 'c', true);
    dox_trigmode.fixVar();
    dox_trigmode.setTip(moi, "In camera modes where initiation of each "+
                        "exposure is controlled externally (to the camera), " +
                        "whether the frame grabber is to continuously " +
                        "generate periodic exposure pulses.");

    lst_triginput =
    new MuiListInput(this, new RefIntVar(adjstate.triginput),
      moi, "Trigger Input", MuiStyle.intWidth, true, 32);
    lst_triginput.addItem(moi, "None", 'n');
    lst_triginput.addItem(moi, "Rising Edge", '+');
    lst_triginput.addItem(moi, "Falling Edge", '-');
    lst_triginput.fixVar();
    lst_triginput.setTip(moi, "In camera modes where initiation of each "+
                        "exposure is controlled externally (to the camera), " +
                        "how each single exposure is to be triggered: " +
                        "By clicking Snap (no external trigger), " +
                        "the rising edge of an external trigger, or " +
                        "the falling edge of an external trigger.");

    // The upper frequency limit 1.349527665317139 equals 1/0.741, the inverse of the 0.741 s
    // minimum inter-trigger dead time applied in widgetsToCameraAndFormat.
    ni_framerate = new MuiNumInput(this, moi, "Controlled Frame Rate", null,
                                   new RefDblVar(adjstate.framerate),
                                   new MoiConstraintDblFreq (
                                       0.002, 1.349527665317139),
                                   new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                                                     786438, 262144, 262144),
                                   new MoiIncDecDbl(1.0, 1.0, 5, 4),
                                   MuiStyle.intWidth,
                                   -1069481952);
    ni_framerate.setTip(moi, "In camera modes where the " +
                        "initiation of each exposure is controlled externally " +
                        "(to the camera) and where the frame grabber " +
                        "is generating periodic " +
                        "exposure pulses, the period, or rate, of the " +
                        "exposure pulses.");

    // Bound to adjstate.framerate like ni_framerate, so this widget edits the same value,
    // formatted as a period rather than a rate.
    ni_trigerate = new MuiNumInput(this, moi, "Min. Retrigger Period", null,
                                   new RefDblVar(adjstate.framerate),
                                   new MoiConstraintDblFreq (
                                       0.002, 1.349527665317139),
                                   new MoiStrDblFreq(102, 3, MuiStyle.intWidth,
                                                     786528, 32, 262144),
                                   new MoiIncDecDbl(1.0, 1.0, 5, 4),
                                   MuiStyle.intWidth,
                                   -1069481952);
    ni_trigerate.setTip(moi,
                       "The minimum period after application of one " +
                        "trigger during which any additional " +
                        "triggers to the frame grabber are ignored.");


    // These initial limits match the non-Controlled case of setMuiConstraints; Controlled mode
    // replaces them there.
    ni_exposure = new MuiNumInput(this, moi, "Controlled Exposure", null,
                                   new RefDblVar(adjstate.exposure),
                                   new MoiConstraintDblTime (
                                       1.0, 100000.0),
                                   new MoiStrDblTime(102, 3, MuiStyle.intWidth,
                                                     15, 2, 2),
                                   new MoiIncDecDbl(1.0),
                                   MuiStyle.intWidth,
                                   -1069481952);
    ni_exposure.setTip(moi, "In camera modes where the " +
                        "duration of each exposure is controlled externally " +
                        "(to the camera) and by the " +
                        "frame grabber, the duration of the " +
                        "exposure pulses.");


    // Only one of the two rate widgets fills this slot in the trigger box at a time; setMuiDisable
    // chooses which.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

    /* Set up and connect MUI objects. */

    getMuiInput(null);
    // Enable states are computed only after getMuiInput(null) has copied every widget value into
    // adjstate.
    setMuiDisable(camstate);

    box_trig = new MuiBoxN(moi, "Trigger", new GridBagLayout(), 3407872);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_videomode);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, dox_trigmode,
                    MuiStyle.getScaledVerticalInsets(50));

    MuiBoxN aoibox = new MuiBoxN(moi, "Resolution", new GridBagLayout(),
                                 3407872);
    AwtX.gridBagAdd(aoibox,
                    0, -1, 1, 1, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL,
                    btn_aoiall,
                    MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(aoibox,
                    0, -1, 1, 1, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL,
                    btn_aoisub);

    // setMuiDisable selects the cards by the names "Capt" and "Trig", so any rename here must also
    // be made there.
    card0 = new MuiCard(393216);
    card0.addCard(moi, "Buf", "Capt Buf", box_bufs);
    card0.addCard(moi, "Res", "Capt Res", aoibox);
    card0.addCard(moi, "Trig", "Capt Trig", box_trig);

    card = new MuiCard(1310720);
    card.addCard(moi, "Capt",
                 new MuiBox1(moi, "Capture",
                             new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(moi, "Preset", pan_saved);

    swingSetLayout(new BorderLayout());
    swingAdd(BorderLayout.CENTER,
             new MuiBox1(title, pan_camctrl));
    // With no image object the title falls back to the board name; otherwise it uses the
    // configured model name for that unit.
    swingAdd(BorderLayout.WEST,
      new MuiBox1(imageobj == null? lib.getBoardName():
                  lib.modelName(lib.getConfModel(imageobj.getUnitID()),
                                          true),
                  card));

    pack();
    setDefaultLocation();
    setVisible(true);

    // Without bit 0x40 the hooks are installed now; with it they wait for the overriding setHooks.
    if ( (options & 0x40) == 0 )
    {
      super.setHooks();
    }

  }

  protected void
  setHooks()
  {
    if ((_options & 0x40) != 0 &&
        pan_camctrl instanceof KodakMegaplusControl2)
    {
      pan_camctrl.showAndTell();
    }
    super.setHooks();
  }

  public void
  dispose()
  {
    // State is saved into the keeper before the panel is disposed, because the camera and serial
    // values are read from pan_camctrl.
    if (pan_camctrl != null)
    {
      try
      {
        // If the cast fails, the previously stored camera state is kept.
        keeper.camstate[getUnitID()] =
          (KodakMegaplusState) pan_camctrl.getCameraState();
      }
      catch ( ClassCastException e )
      {
      }

      keeper.rs232parm[getUnitID()] =
        (RS232SerialControlParms) pan_camctrl.getRS232Parms();

      // A clone is stored, so the keeper's copy is independent of this dialog's adjstate.
      keeper.adjstate[getUnitID()] = (PIXCIDXXKodak16IState) adjstate.clone();
    }

    if (pan_camctrl != null) pan_camctrl.dispose();
    super.dispose();
  }

  /** Return PIXCI DXX specific panel type. */

  public static int
  getAdjustPanelType()
  {
    return TYPECAMERACUSTOM;
  }

  /**
   * Set up snap parameters for the current exsync mode,
   * using the trigger box and the camera trigger mode list.
   *
   * @param   ret       Error returned.
   * @param   args      Snap arguments.
   */

  protected void
  snapExsyncParameters(RefString ret, Object args[])
  {

    /* Camera controlled modes.												*/

    snapParameters(ret, args, box_trig, lst_videomode);

  }

  /** Extract parameters from Mui settings to local objects.
   * @param	target	Only update this object, or all objects if null.
   */

  void
  getMuiInput(Object target)
  {
    /* Part of Trigger box.										*/

    adjstate.trigmode 		= dox_trigmode.getTheVar().get();
    // Exposure, trigger mode and trigger input are read on every call whatever the target; only
    // the two rate fields are filtered by target.
    adjstate.exposure 		= ((RefDbl) ni_exposure.getTheVar()).get();
    adjstate.triginput 		= lst_triginput.getTheVar().get();
    if ( target == null || target == ni_framerate )
      adjstate.framerate  = ((RefDbl) ni_framerate.getTheVar()).get();
    // Both rate widgets write adjstate.framerate; with a null target the retrigger widget is read
    // last, so its value wins.
    if ( target == null || target == ni_trigerate )
      adjstate.framerate 	= ((RefDbl) ni_trigerate.getTheVar()).get();

    super.getMuiInput(target);
  }

  /** Set the Mui objects from current values. */

  void
  setMuiInput()
  {
    // Set parameters.

    lst_videomode.updateVar(((KodakMegaplusState) camstate).trigMode);
    dox_trigmode.updateVar(adjstate.trigmode);
    ni_framerate.updateVar(adjstate.framerate);
    // Both rate widgets are refreshed from the single shared framerate value.
    ni_trigerate.updateVar(adjstate.framerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triginput. updateVar(adjstate.triginput);

    super.setMuiInput();
  }

  /** Set Mui objects disables for current parameters. */

  void
  setMuiDisable(
    CameraState		camstate,
    Jxcformat		captform,
    Jpxcamcard		pxcFG,
    Jpxvidmode		pxvidmode)
  {

    KodakMegaplusState kstate = (KodakMegaplusState) camstate;

    // The mode list is usable whenever the camera channel is open or offline, whatever the trigger
    // mode.
    lst_videomode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

    // Earlier active states are captured here, so that a change from inactive to active can be
    // detected below.
    boolean 	prevTrig    = dox_trigmode.getActive();
    boolean 	prevFps     = ni_framerate.getActive();
    boolean 	prevExp     = ni_exposure.getActive();
    boolean 	prevTi      = lst_triginput.getActive();
    boolean 	prevTrate   = ni_trigerate.getActive();

    boolean isChannelOpenOrOffline = pan_camctrl.isChannelOpenOrOffline();
    // Trigger mode and trigger input are active in every mode except Continuous ("CS"). The rate
    // is active in CD and TR. Exposure is active only in CD.
    dox_trigmode.setActive(isChannelOpenOrOffline &&
                           (kstate.trigMode != IntX.CC('C', 'S')), 0);

    ni_framerate.setActive(isChannelOpenOrOffline &&
      ((kstate.trigMode == IntX.CC('C', 'D')) ||
       (kstate.trigMode == IntX.CC('T', 'R'))), 0);
    ni_exposure.setActive(isChannelOpenOrOffline &&
                          (kstate.trigMode == IntX.CC('C', 'D')), 0);
    lst_triginput.setActive(isChannelOpenOrOffline &&
                            (kstate.trigMode != IntX.CC('C', 'S')), 0);

    /* If external triggering enabled, show the retrigger period
       in place of the frame rate.                                      */

    ni_trigerate.setActive((adjstate.triginput == '+') || (adjstate.triginput == '-'), 0);
    // A rising or falling external trigger shows the retrigger period; 'n' shows the frame rate.
    flp_framerate.setFlip((adjstate.triginput == '+') || (adjstate.triginput == '-') ? 't' : 'f');

    /* Bring the trigger card forward when a control becomes active.    */

    if (
        !prevTrig  && dox_trigmode.getActive() ||
        !prevFps   && ni_framerate.getActive() ||
        !prevExp   && ni_exposure.getActive() ||
        !prevTi    && lst_triginput.getActive() ||
        !prevTrate && ni_trigerate.getActive() ){
    	// Selecting an unknown card name throws IllegalArgumentException; it is ignored here so
    	// that the base-class update below still runs.
    	try {
    		if ( card != null && card0 != null ){
    		card.setCard("Capt");
    		card0.setCard("Trig");
    		}
    	}
    	catch (IllegalArgumentException e) { };
    }

    super.setMuiDisable(camstate, captform, pxcFG, pxvidmode);	
  }


  /** Set Mui numeric limits for current parameters. */

  void
  setMuiConstraints(
    CameraState		camstate,
    Jxcformat		captform,
    Jpxcamcard		pxcFG,
    Jpxvidmode		pxvidmode)
  {

    double		tim_min, tim_max;

    // In Controlled mode exposure is counted in 51.2 us clock periods. The minimum is 8 counts =
    // 0.4096 ms. The maximum is 0.0512 ms * 2^7 * 65536 = 429496.7296 ms, which is 65536 counts at
    // scale 7.
    if (  (((KodakMegaplusState) camstate).trigMode) == IntX.CC('C', 'D')   )
    {
      tim_min = 0.4096;
      tim_max = 0.0512 * 128. * 65536.;
    }
    else
    {
      tim_min = 1.;
      tim_max = 100000.;
    }

    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime (tim_min, tim_max));
    // Pulls the stored exposure into the new range; for example, 0.2 ms becomes 0.4096 when the
    // mode switches to Controlled.
    adjstate.exposure = Math.min(tim_max, Math.max(tim_min, adjstate.exposure));

    super.setMuiConstraints(camstate, captform, pxcFG, pxvidmode);
  }

  /** Get capture format and PIXCI parameters and adjust camera and widget values. */

  void
  formatToCameraAndWidgets(
    CameraState		state,
    Jxcformat		captform,
    Jpxcamcard		pxcFG,
    Jpxvidmode		pxvidmode,
    Jpxvidparm		pxvidparm
  )
  {

    KodakMegaplusState kstate = (KodakMegaplusState) state;

    /*
     * Set system parameters as per 'short form' init or modeid.
     */

    adjstate.triginput = 'n';     // external trigger disabled.
    // An external trigger is recognized only with periodic mode 2 and bit 0 set; bit 4 then
    // selects the falling edge.
    if ((captform.pxform.periodic == 2) && (pxcFG.initialargs[0] & 0x00000001) == 1) {				
     if ((pxcFG.initialargs[0] &  0x00000010) != 0) adjstate.triginput = '-';
         else  adjstate.triginput = '+';
    }

    
	 // Bit 1 means continuous triggering; bit 2 set gives exposeMode 'N', clear gives 'P'.
	 // widgetsToCameraAndFormat sets these same bits.
	 if ((pxcFG.initialargs[0] & 0x00000002) == 0) adjstate.trigmode = 's';	// single trigger per capture.
	 else adjstate.trigmode = 'c'; 
	 
	 if ((pxcFG.initialargs[0] & 0x0000004) == 0)  kstate.exposeMode = 'P';
	 else 
	 kstate.exposeMode = 'N';

    kstate.bitdepth = captform.pxform.pixbits[0];

    double trigs = 0.001;
    // 512 / 10 MHz gives the 51.2 us period of one count.
    double clock_period = 512. / 10000000.;					/* 51.2 us 	*/

    /* Fetch exposure and inter trigger counts and scale.                   */

    int its 		= (pxcFG.initialargs[1] >> 16) & 0xffff,
        itx 		= (pxcFG.initialargs[0] >> 16) & 0xffff,
        scale 	= (pxcFG.initialargs[0] & 0x00000380) >> 7;
				
	/* All times are integer multiples of clock period, multiplied by 2^scale.	 */
	
	double ExposureTime, FrameTime, TotalTime;
	
	// Example: its=195, itx=19336 and scale 0 give 195*51.2 us = 9.984 ms of exposure and 0.99 s
	// of frame time. That stores an exposure of 9.984 and a framerate of about 1.0 Hz.
	ExposureTime = its * clock_period * Math.pow(2.0, scale);
	FrameTime = itx * clock_period * Math.pow(2.0, scale);
	TotalTime = ExposureTime + FrameTime;		

	adjstate.exposure = ExposureTime * 1000.;
	adjstate.framerate = 1.0 / TotalTime;
	// With the shutter ON, 15 ms is added to the period before it is inverted.
	if (kstate.shutter == IntX.CC('O', 'N'))
	  adjstate.framerate = 1.0 / (TotalTime + 0.015);
    
    /* Without continuous triggering and with free run, camera is in continuous mode.	*/

	if ((pxcFG.initialargs[0] & 0x00000002) == 0 && captform.pxform.periodic == 1) {
	  // Free run (periodic 1) without continuous triggering is read as camera Continuous mode, so
	  // the rate is set to its maximum and the trigger mode to single shot.
	  kstate.trigMode = IntX.CC('C', 'S');
	  adjstate.framerate = 1.349527665317139;
	  adjstate.trigmode = 's';
	} else {
	  kstate.trigMode = IntX.CC('C', 'D');
	}
 }


  /** Get Camera parameters and adjust format and PIXCI parameters. */

  void
  cameraToFormatAndWidgets(
    CameraState		state,
    Jxcformat		captform,
    Jpxcamcard		pxcFG,
    Jpxvidmode		pxvidmode,
    Jpxvidparm		pxvidparm
  )
  {
    // Camera-side changes are applied by recomputing the grabber fields from the widgets, with no
    // particular source widget.
    widgetsToCameraAndFormat(  state,
     captform, pxcFG,  pxvidmode, pxvidparm, null);

  }

  /** Update from a particular Mui object.
   * Pass 'null' if unspecified.
   */

  protected void
  updateFromCamera(Object o)
  {
    // Passes the object on to the base class's Mui update path.
    super.updateFromMui(o);
  }

  /** Set camera and capture format parameters.*/

  void
  widgetsToCameraAndFormat(
    CameraState		state,
    Jxcformat		captform,
    Jpxcamcard		pxcFG,
    Jpxvidmode		pxvidmode,
    Jpxvidparm		pxvidparm,
    Object		o
  )
  {
     KodakMegaplusState kstate = (KodakMegaplusState) state;
     
    /*-------------------------------------------------------------*/
    /* Set xcap capture parameters as per camera/trigger settings.	*/

   pxcFG.initialargs[0] = pxcFG.initialargs[1] = 0;
   
   // Both initialargs words were just cleared, so every field below is rebuilt from scratch. The
   // continuous-trigger bit is set only outside camera Continuous mode.
   if (( adjstate.trigmode ==  'c')  && (kstate.trigMode != IntX.CC('C', 'S')))
   		pxcFG.initialargs[0] |= 0x00000002;
   		
   if((kstate.exposeMode != 'P'))
   		pxcFG.initialargs[0] |= 0x00000004;
   		
	// A change of exposure resets the rate to its maximum, so the inter-trigger count below drops
	// to its minimum instead of keeping the old period.
	if (o == ni_exposure)										// if exposure changed
		adjstate.framerate = 1.349527665317139;					// set to max;
        
        double trigs = 0.001;
        double clock_period = 512. / 10000000.;					/* 51.2 us 	*/
        
        double its, itx;
        int scale;
        /* Fetch desired exposure time; it depends on trigger mode.		 				*/
        
        double ExposureTime = kstate.exposure/1000.;
         
  // Only Controlled mode takes the exposure from adjstate; other modes use the camera state's
  // exposure, in ms.
  if ( kstate.trigMode ==  IntX.CC('C', 'D') )    ExposureTime = (adjstate.exposure )/1000.;
	  
       its = ExposureTime  / clock_period;     				/* exposure time in clock_period 			*/
       
    // Example: a 10 ms exposure at 1.0 Hz gives its = 0.01 / 51.2 us = 195.3 and itx = 19531.25 -
    // 195.3 = 19335.9 counts.
    itx = 1.0 / (clock_period * adjstate.framerate) - its;   /* inter trigger time in clock_period 		*/
          
    if (  itx   < 0 ) itx = 0;                  		  	/* max framerate or min exposure limit was specified.	*/
   		
        /* Loop increases scale until times fit within 16 bit allocation.         */

       for (scale = 0; scale <7; scale++)
				{  
						// Example at 0.002 Hz: itx is about 9765625 and is still about 76294 after
						// seven halvings. The loop then ends with scale 7, and the clamp below
						// cuts the count to 65535.
						if ( (!((int)itx > 65535) && !((int)its > 65535)) ||  (scale > 7) ) break;
						its /= 2;  itx /= 2;
				}
		
		// Scale takes three bits (7 to 9) of the word, so 7 is its ceiling.
		if (scale >= 7){  scale  = 7;	 its = Math.min(its,  65535);  itx = Math.min(itx, 65535);} // min framerate or max exposure.
    	
		// Keep inter trigger time and exposure above the minimum counts.
		if ( (kstate.trigMode == IntX.CC('C', 'D')) || kstate.trigMode == IntX.CC('T', 'R'))
	     {  
		  double deadtime = 0.741;
		  // In CD and TR modes, itx is raised to at least 0.741 s of counts (14473 at scale 0).
		  // its is raised to at least 8 counts at scale 0, and to 1 count at scale 3 and above.
		  if ((int)itx < Math.ceil(deadtime / (clock_period * Math.pow(2.0, scale))))
	   			itx = Math.ceil(deadtime / (clock_period * Math.pow(2.0, scale)));
	   	  if ((int)its < Math.ceil(8.0 / Math.pow(2.0, scale)))
	   			its = Math.ceil(8.0 / Math.pow(2.0, scale));
	   	 }
		   		
        // This layout matches the decoding in formatToCameraAndWidgets: the exposure count goes in
        // the upper 16 bits of word 1, the inter-trigger count in the upper 16 bits of word 0, and
        // the scale in bits 7 to 9.
        pxcFG.initialargs[1] |= (int) its << 16;                    /* exposure count 			*/
        pxcFG.initialargs[0] |= scale << 7;                         /* pixci scale factor 						*/
        pxcFG.initialargs[0] |= (int) itx << 16; 					// set inter trigger time
		
        captform.pxform.periodic = 1;                    // free run unless continuous only or gated warranted.
        
        // Single shot outside Continuous mode uses periodic 4. An external trigger input below
        // overrides it with 2, sets bits 0 and 1, and adds bit 4 for the falling edge.
        if ((kstate.trigMode != IntX.CC('C', 'S'))  && ( adjstate.trigmode == 's')) captform.pxform.periodic = 4;
  	  	
        if ((kstate.trigMode != IntX.CC('C', 'S') ) && (adjstate.triginput != 'n'))
	    {
	       captform.pxform.periodic = 2;
	       pxcFG.initialargs[0] |= 0x00000001;
	       pxcFG.initialargs[0] |= 0x00000002;
	       if ( adjstate.triginput == '-' ) pxcFG.initialargs[0] |= 0x00000010;
	       	
		}
        
        // In TR and CD modes vbfields is ten times the rate, so 1.0 Hz gives 10; other modes use
        // 13.
        if ((kstate.trigMode == IntX.CC('T', 'R')) || (kstate.trigMode == IntX.CC('C', 'D')))
        {	captform.pxform.vbfields = (int)(adjstate.framerate * 10.);
		      }
	else 	
    	captform.pxform.vbfields = 13;
     	
     	// The timeout below is 2*ceil(100/vbfields), so 10 gives 20. A rate under 0.1 Hz gives
     	// vbfields 0, which counts as 1, for a timeout of 200.
     	captform.pxform.vbsecs = 10;

		// pixci time out. 
		captform.timeout = 2 * (int) Math.ceil(100. / Math.max(1, captform.pxform.vbfields));

  }

  /** Process Mui actions. */

  public void
  muiAction(Object o1, Object o2, Object arg)
  {

    if (o1 == lst_videomode)
    {
       // The new mode is sent to the camera panel's own list, and that list's action is run, so
       // the camera panel updates its state.
       pan_camctrl.lst_triggermode.updateVar(lst_videomode.getTheVar().get());
       pan_camctrl.muiAction(pan_camctrl.lst_triggermode, null, null);
    }
    else
    {
      // Any other input updates only its own value in adjstate before the base class handles the
      // action.
      if ( o1 instanceof MuiInput ) getMuiInput(o1);
      super.muiAction1(o1, o2);
    }
  }


}
