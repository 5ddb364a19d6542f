/*
 * Builds and runs a capture adjustment window for an MX12P camera, pairing trigger, frame-rate and
 * exposure widgets with a serial camera-control panel, and keeps its settings per unit in the
 * shared parameter keeper. Widget edits flow through muiAction and getMuiInput into adjstate.
 * widgetsToCameraAndFormat and ratecalc then turn the trigger choice, exposure and rate into PRINC
 * bits and exsync/prin counts in the video format. formatToCameraAndWidgets decodes those bits and
 * counts back into adjstate. cameraToFormatAndWidgets derives the rate ceiling and count clock
 * from the camera state. setMuiConstraints and setMuiDisable clamp the values and enable only the
 * widgets that fit the current video mode and trigger input.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/*****************************************************************************

PIXCIDXXAdimecMX12PAdjust.java - Adjust Adimec MX12P

*****************************************************************************/
class PIXCIDXXAdimecMX12PAdjust extends XCAPCaptureAdjustPanel implements MuiInputee
{

  /**
   * Static per-unit store shared with every other window of this type; slots are read in the
   * constructor and written back in dispose.
   */
  final PIXCIDXXAdimecMX12PParms keeper = PIXCIDXXAdimecMX12PParms.keeper;
  
  MuiListInput lst_videoMode;
  MuiNumInput ni_framerate;
  MuiNumInput ni_exposure;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triginput;
  MuiDoxInput dox_trigmode;
  MuiFlip flp_framerate;
  /**
   * Working copy of this window's trigger, rate and exposure state. It is also assigned to
   * captadjparms, so the superclass sees the same object.
   */
  PIXCIDXXAdimecMX12PState adjstate;
  CameraControlRS232 pan_camctrl;
  int submodel;
  MuiCard card;
  MuiCard card0;
  MuiBoxN box_trig;

/*****************************************************************************

Constructor

*****************************************************************************/

  public PIXCIDXXAdimecMX12PAdjust
  (
    MuiFrame frame0,
    Kpxlib kpxlib0,
    VideoImageObj imgobj,
    ImageVorkerVideo vidwork,
    int flags0,
    int submod,
    String capconfname0
  )
  {
    super(frame0, kpxlib0, imgobj, vidwork, true, flags0);

    submodel = submod;

    // Flag bit 1 means reset. Without it, a previously saved adjustment state for this unit is
    // cloned, so edits do not touch keeper until dispose.
    if ((flags0 & 1) == 0
     && keeper.adjstate[getUnitID()] != null)
    {

      captadjparms = adjstate =
       (PIXCIDXXAdimecMX12PState) keeper.adjstate[getUnitID()].clone();
    }
    else
    {
      captadjparms = adjstate = new PIXCIDXXAdimecMX12PState();
    }
      
    // Bit 1 or an empty slot installs a default camera state. Bit 4 likewise resets the serial
    // parameters. Both slots are known to be non-null after these checks, which the clone and the
    // control-panel constructor rely on.
    if ((flags0 & 1) != 0
     || keeper.camstate[getUnitID()] == null)
    {
      keeper.camstate[getUnitID()] = new AdimecMX12PState();
    }

    if ((flags0 & 4) != 0
     || keeper.rs232parm[getUnitID()] == null)
    {
      keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
    }

    camstate = (AdimecMX12PState) keeper.camstate[getUnitID()].clone();

/*****************************************************************************

Create camera control panel.

*****************************************************************************/

    MoiFrases mofrases = new MoiFrases(getClass());

    // The control panel receives the keeper's own RS232 parameter object, not a clone. Interlace
    // and output type are disabled on it because the conversion methods below always force them to
    // 'p' and 'd'. Option bit 0x40 selects NOSHOWANDTELL.
    camctrl = pan_camctrl =
     new AdimecMX12PControl
     (
       this,
       (AdimecMX12PState) camstate,
       keeper.rs232parm[getUnitID()],
       capconfname0, "MX12P", "DisableInterlace,DisableOutputType",
       null,
       ((flags0 & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0)
     );

/*****************************************************************************

Trigger table group

*****************************************************************************/

    lst_videoMode = new MuiListInput
    (
      this, new RefIntVar(((AdimecMX12PState) camstate).videoMode),
        mofrases,
      "Camera Video Mode",
      MuiStyle.intWidth, true, 32
    );
    // Four two-character mode codes. 'cm' turns off most trigger widgets in setMuiDisable and all
    // count computation in ratecalc. 'em' is the only mode that enables the exposure input.
    lst_videoMode.addItem(mofrases, "Continuous", IntX.CC('c', 'm' ));
    lst_videoMode.addItem(mofrases, "Controlled", IntX.CC('e', 'm' ));
    lst_videoMode.addItem(mofrases, "Gated Trigger", IntX.CC('t', 'g' ));
    lst_videoMode.addItem(mofrases, "Single Trigger", IntX.CC('t', 's' ));
    lst_videoMode.fixVar();
    lst_videoMode.setTip(mofrases, 
      "Camera's operating mode; a duplicate of the Video Mode control for convenience. See the Adimec camera's manual for more information."
    );

    // Trigger mode is stored as 's' (single shot) or 'c' (continuous pulses).
    // widgetsToCameraAndFormat maps 'c' to PRINC bit 0x2.
    dox_trigmode = new MuiDoxInput
    (
      this, new RefIntVar(adjstate.trigmode),
      -1, true, 131072
    );
    dox_trigmode.addItem
    (
      mofrases,
      "Single Shot",
      's',
      true
    );
    dox_trigmode.addItem
    (
      mofrases,
      "Continuous",
      'c',
      true
    );
    dox_trigmode.fixVar();

    dox_trigmode.setTip(mofrases, 
      "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses."
    );

    // Trigger input is stored as 'n', '+' or '-'. It maps to PRINC bit 0x1 (trigger on) and bit
    // 0x10 (falling edge).
    lst_triginput = new MuiListInput
    (
      this, new RefIntVar(adjstate.triginput),
        mofrases,
      "Trigger Input",
      MuiStyle.intWidth, true, 32
    );
    lst_triginput.addItem(mofrases, "None", 'n');
    lst_triginput.addItem(mofrases, "Rising Edge", '+');
    lst_triginput.addItem(mofrases, "Falling Edge", '-');
    lst_triginput.fixVar();

    lst_triginput.setTip(mofrases, 
      "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger."
    );

/*****************************************************************************

Frame rate and exposure inputs

*****************************************************************************/

    ni_framerate = new MuiNumInput
    (
      this,
        mofrases,
      "Controlled Frame Rate",
      null,
      new RefDblVar(adjstate.framerate),
        new MoiConstraintDblFreq(0.005, 15.0),
      new MoiStrDblFreq
      (
        'f', 
        3, 
        MuiStyle.intWidth,
        262150,
        262144,
        262144
      ),
      new MoiIncDecDbl (1, 1, 5, 4),
      MuiStyle.intWidth,
      -1069481952
    );

    ni_framerate.setTip(mofrases, 
      "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
    );

    // Bound to the same adjstate.framerate as ni_framerate, so one value is offered in two forms.
    // The flip below shows only one of the two at a time.
    ni_trigerate = new MuiNumInput
    (
      this,
        mofrases,
      "Min. Retrigger Period",
      null,
      new RefDblVar(adjstate.framerate),
        new MoiConstraintDblFreq(0.005, 15.0),
      new MoiStrDblFreq
      (
        'f', 
        3, 
        MuiStyle.intWidth,
        262240,
        32,
        262144
      ),
      new MoiIncDecDbl (1, 1, 5, 4),
      MuiStyle.intWidth,
      -1069481952
    );

    ni_trigerate.setTip(mofrases, 
      "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored."
    );

    // Upper bound is 2^16 counts times 2^7, the largest multiplier, times 0.0256 ms per count.
    // That gives 214748.3648 ms, the same bound setMuiConstraints computes.
    ni_exposure = new MuiNumInput
    (
      this,
      mofrases,
      "Controlled Exposure",
      null,
      new RefDblVar(adjstate.exposure),
        new MoiConstraintDblTime(0.0512, 
                     Math.pow(2.,16.)*Math.pow(2.,13-6) * 0.0256),
      new MoiStrDblTime
      (
        'f', 
        3, 
        MuiStyle.intWidth,
        15,
        2,
        2
      ),
      new MoiIncDecDbl (1),
      MuiStyle.intWidth,
      -1069481952
    );
    
    ni_exposure.setTip(mofrases, 
      "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses."
    );

/*****************************************************************************

Flip group

*****************************************************************************/

    flp_framerate = new MuiFlip();
    // Key 'f' shows the frame-rate input and 't' the retrigger-period input. setMuiDisable picks
    // 't' whenever an edge trigger is selected.
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

/*****************************************************************************

Setup/takedown GUI 

*****************************************************************************/

    getMuiInput(null);
    // getMuiInput(null) first loads every widget value into adjstate, so this initial enable pass
    // sees consistent state.
    setMuiDisable(camstate);
    
/*****************************************************************************

Trigger box

*****************************************************************************/

    box_trig = new MuiBoxN
    (
      mofrases,
      "Trigger", new GridBagLayout(), 3407872
    );

    AwtX.gridBagAdd
    (
      box_trig, 
      0,-1, 1, 1, GridBagConstraints.WEST, 
      lst_videoMode
    );
    AwtX.gridBagAdd
    (
      box_trig, 
      0,-1, 1, 1, GridBagConstraints.WEST, 
      flp_framerate
    );
    AwtX.gridBagAdd
    (
      box_trig, 
      0,-1, 1, 1, GridBagConstraints.WEST, 
      ni_exposure
    );
    AwtX.gridBagAdd
    (
      box_trig, 
      0,-1, 1, 1, GridBagConstraints.WEST, 
      lst_triginput
    );
    AwtX.gridBagAdd
    (
      box_trig, 
      0,-1, 1, 1, GridBagConstraints.WEST, 
      dox_trigmode,
      MuiStyle.getScaledVerticalInsets(50)
    );

/*****************************************************************************

Capture window
Note: This box is built but not added to any container.

*****************************************************************************/

    MuiBoxN box_aoi = new MuiBoxN
    (
      mofrases,
      "Resolution", new GridBagLayout(), 3407872
    );

    AwtX.gridBagAdd
    (
      box_aoi, 
      0,-1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
      btn_aoiall, MuiStyle.getScaledVerticalInsets()
    );
    AwtX.gridBagAdd
    (
      box_aoi, 
      0,-1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
      btn_aoisub
    );
    
/*****************************************************************************

Tabbed cards

*****************************************************************************/

    card0 = new MuiCard
    (
      393216
    );

    card0.addCard
     (mofrases, "Buf", "Capt Buf", box_bufs);
    card0.addCard
     (mofrases, "Trig", "Capt Trig", box_trig);

    card = new MuiCard
    (
      1310720
    );

    card.addCard
    (
      mofrases,
      "Capt",
      new MuiBox1
      (
        mofrases,
        "Capture", 
        new MuiBorderPanel
        (
          null, null, card0, null, box_live
        )
      )
    );
    card.addCard(mofrases, "Preset", pan_saved);

/*****************************************************************************

Add to frame.

*****************************************************************************/

    swingSetLayout(new BorderLayout());
    // The camera control panel fills the center and the capture card sits on the west side. The
    // west box title uses the configured model name when an image object exists, otherwise the
    // board name.
    swingAdd("Center", new MuiBox1(capconfname0, pan_camctrl));
    swingAdd
    (
      "West", 
      new MuiBox1
      (
        ((imgobj == null) ? kpxlib0.getBoardName() 
                          : kpxlib0.modelName(kpxlib0.getConfModel(imgobj.getUnitID()), true)), 
        card
      )
    );

    pack();
    setDefaultLocation();
    setVisible(true);
    // Without option 0x40, the constructor installs hooks through the superclass version directly,
    // skipping the show-and-tell step in the override below.
    if ((flags0 & 0x40) == 0)
      super.setHooks();
  }

  protected void setHooks()
  {
    // The control panel's showAndTell runs only when option bit 0x40 is set in _options and the
    // panel is an AdimecMX12PControl, before the normal hooks.
    if ((_options & 0x40) != 0
     && pan_camctrl instanceof AdimecMX12PControl)
    {
      ((AdimecMX12PControl) pan_camctrl).showAndTell();
    }
    super.setHooks();
  }

/*****************************************************************************

Fully destroy this window.

*****************************************************************************/

  public void dispose()
  {
/*****************************************************************************

Make note of the camera's configuration

*****************************************************************************/

    if (pan_camctrl != null)
    {
      try
      {
        // A camera state of another class raises ClassCastException, which is swallowed, so the
        // unit's previous saved camera state stays in keeper.
        keeper.camstate[getUnitID()] = (AdimecMX12PState) pan_camctrl.getCameraState();
      }
      catch (ClassCastException cce)
      {
      }
      
      // The state is read back before pan_camctrl.dispose below, because the panel must still be
      // alive to report its camera state and serial parameters.
      keeper.rs232parm[getUnitID()] =
       (RS232SerialControlParms) pan_camctrl.getRS232Parms();

/*****************************************************************************

Make note of the our GUI's state

*****************************************************************************/

      keeper.adjstate[getUnitID()] = (PIXCIDXXAdimecMX12PState) adjstate.clone();
    }

/*****************************************************************************

Get rid of camera control panel.

*****************************************************************************/

    if (pan_camctrl != null)
    {
      pan_camctrl.dispose();
    }

/*****************************************************************************

Delete ourselves.

*****************************************************************************/

    super.dispose();
  }

  public static int getAdjustPanelType()
  {
    return (8);
  }

  protected void snapExsyncParameters
  (RefString ret, Object[] args)
  {
    // Snapshot parameters come from the trigger box plus the video-mode list, which is the one
    // widget here that mirrors camera state.
    snapParameters
    (
      ret,
      args,
      box_trig,
      lst_videoMode
    );
  }

  void getMuiInput(Object src)
  {
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    adjstate.triginput = lst_triginput.getTheVar().get();

    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

    // A non-null src reads back only the edited rate widget. With a null src both are read in
    // order, so the value kept is ni_trigerate's.
    if (src == null
     || src == ni_framerate)
    {
      adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    }
    if (src == null
     || src == ni_trigerate)
    {
      adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
    }

    super.getMuiInput(src);
  }

/*****************************************************************************

Update Mui widgets from state.

*****************************************************************************/

   void setMuiInput()
   {
    // Both rate widgets are refreshed from the single framerate field, which keeps the hidden one
    // of the flip pair in sync.
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);

    ni_exposure.updateVar(adjstate.exposure);

    lst_triginput.updateVar(adjstate.triginput);
    dox_trigmode.updateVar(adjstate.trigmode);

    lst_videoMode.updateVar(((AdimecMX12PState) camstate).videoMode);

    super.setMuiInput();
  }

/*****************************************************************************

Enable Mui components.

*****************************************************************************/

  void setMuiDisable
  (
    CameraState newcamstate,
    Kpxvidstate newvidfmt
  )
  {
    AdimecMX12PState tcs = (AdimecMX12PState) newcamstate;
/*****************************************************************************

Enable or disable each parameterr appropriately.

*****************************************************************************/

    lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

    // Active states are recorded before being changed, so the code below can detect widgets that
    // have just become enabled.
    boolean wastrigmode = dox_trigmode.getActive();
    boolean wastriginput = lst_triginput.getActive();
    boolean wasframerate = ni_framerate.getActive();
    boolean wasexposure = ni_exposure.getActive();
    boolean wastrigrate = ni_trigerate.getActive();

    dox_trigmode.setActive
    (
      (tcs.videoMode != IntX.CC('c', 'm' )),
      0
    );
    lst_triginput.setActive
    (
      (tcs.videoMode != IntX.CC('c', 'm' )),
      0
    );

    // The frame-rate input matters only when the grabber generates periodic pulses itself: a
    // non-'cm' mode, no external trigger input, and trigger mode 'c'.
    ni_framerate.setActive
    ( 
   (tcs.videoMode != IntX.CC('c', 'm' ))
   && adjstate.triginput == 'n'
   && adjstate.trigmode == 'c',
      0
    );
    ni_exposure.setActive
    (
   (tcs.videoMode == IntX.CC('e', 'm' )),
      0
    );

    ni_trigerate.setActive
    (
     adjstate.triginput == '+' || adjstate.triginput == '-',
      0
    );

    flp_framerate.setFlip
    (
      ((adjstate.triginput == '+' || adjstate.triginput == '-') 
      ? 't' : 'f')
    );

    // Show the trigger card when a widget has just become active
    if ((!wastrigmode && dox_trigmode.getActive())
     || (!wastriginput && lst_triginput.getActive())
     || (!wasframerate && ni_framerate.getActive())
     || (!wasexposure && ni_exposure.getActive())
     || (!wastrigrate && ni_trigerate.getActive()))
    {
      // Switches the tabbed cards to Capt and then Trig so a newly enabled control is visible.
      // IllegalArgumentException from setCard is ignored, leaving the current card shown.
      try
      {
        if (card != null && card0 != null)
        {
          card.setCard("Capt");
          card0.setCard("Trig");
        }
      }
      catch (IllegalArgumentException iae)
      {
      }
    }

    super.setMuiDisable(newcamstate, newvidfmt);
  }

/*****************************************************************************

Enable Mui components and define valid ranges.

*****************************************************************************/

  void setMuiConstraints
  (
    CameraState newcamstate,
    Kpxvidstate newvidfmt
  )
  {
    AdimecMX12PState tcs = (AdimecMX12PState) newcamstate;

/*****************************************************************************

Calculate and set the valid range for each parameters

*****************************************************************************/

    double exposuremin = 0.0512;
    // This evaluates to 65536 * 128 * 0.0256 = 214748.3648 ms.
    double exposuremax = Math.pow(2.,16.)*Math.pow(2.,7.) * 0.0256;
    // The ceiling comes from adjstate.maxframerate, which cameraToFormatAndWidgets sets to half of
    // videoStd. For example, a videoStd of 30 gives 15.
    double frameratemin = 0.005;
    double maxframerate = adjstate.maxframerate;

    ni_framerate.setConstraintsAndFix
    (
      new MoiConstraintDblFreq
      (
        frameratemin,
        maxframerate
      )
    );

    ni_trigerate.setConstraintsAndFix
    (
      new MoiConstraintDblFreq
      (
        frameratemin,
        maxframerate
      )
    );

    ni_exposure.setConstraintsAndFix
    (
      new MoiConstraintDblTime
      (
        exposuremin,
        exposuremax
      )
    );

/*****************************************************************************

Fix values

*****************************************************************************/
    
    adjstate.exposure =
     Math.min(exposuremax, Math.max(exposuremin, adjstate.exposure));

    adjstate.framerate =
     Math.min(maxframerate, Math.max(frameratemin, adjstate.framerate));

    super.setMuiConstraints(newcamstate, newvidfmt);
  }

/*****************************************************************************

Convert/simplify vidfmt->adjstate

*****************************************************************************/

  void formatToCameraAndWidgets
  (
    CameraState newcamstate,
    Kpxvidstate newvidfmt
  )
  {
    AdimecMX12PState tcs = (AdimecMX12PState) newcamstate;

/*****************************************************************************

Derive trigger settings from the format's PRINC bits.

*****************************************************************************/

    if ((newvidfmt.xcdxxformat.PRINC & 2) == 0)
    {
      // PRINC bit 0x2 set means continuous pulse generation ('c'); clear means single shot ('s').
      adjstate.trigmode = 's';
    }
    else
    {
      adjstate.trigmode = 'c';
    }

    // Only bits 0x1 and 0x10 are tested. Bit 0x10 alone, without the trigger bit 0x1, still
    // decodes as no input.
    switch (newvidfmt.xcdxxformat.PRINC & 0x11)
    {
      case 0x0:
      case 0x10:
        adjstate.triginput = 'n';
        break;

      case 0x1:
        adjstate.triginput = '+';
        break;

      case 0x11:
        adjstate.triginput = '-';
        break;
    }

/*****************************************************************************

Derive exposure and frame rate from the exsync and prin counts, scaled by
the PRINC multiplier.

*****************************************************************************/

    double lineperiod = 6.36e-05;	// Not used below
    // At the 20 MHz clock a count lasts 512 / 20e6 = 25.6 microseconds, which is 0.0256 ms. At 40
    // MHz it lasts 12.8 microseconds.
    double countperiod = 512. / adjstate.camclock;	// Seconds per count

    int exsync			// Exposure period, in counts
     = (newvidfmt.xcdxxformat.exsync & 0xffff);

    int prin			// Trigger period, in counts
     = (newvidfmt.xcdxxformat.prin & 0xffff);

    // Bits 7 to 9 hold a power-of-two exponent from 0 to 7 that scales both counts. ratecalc
    // writes it.
    int mult			// Multiplier exponent
     = ((newvidfmt.xcdxxformat.PRINC & 0x380) >> 7);

    double experiod =
      exsync * countperiod * Math.pow(2.,mult);

    double triperiod =
      prin * countperiod * Math.pow(2.,mult);

    // Inverse of ratecalc. For example, exsync 391, prin 2214 and mult 0 give 391 * 25.6
    // microseconds = 10.0096 ms of exposure, and 1 / (2605 * 25.6 microseconds) is about 14.995
    // Hz.
    adjstate.exposure = experiod * 1000.;
    adjstate.framerate = 1. / (experiod + triperiod);

    framemode(newvidfmt);

/*****************************************************************************

Save for later reference

*****************************************************************************/

    super.formatToCameraAndWidgets(newcamstate, newvidfmt);
  }

/*****************************************************************************

Convert/simplify camera->vidfmt

*****************************************************************************/

  void cameraToFormatAndWidgets
  (
    CameraState newcamstate,
    Kpxvidstate newvidfmt
  )
  {
    AdimecMX12PState tcs = (AdimecMX12PState) newcamstate;

/*****************************************************************************

Fixed camera settings.

*****************************************************************************/

    tcs.interlace = 'p';
    tcs.outputType = 'd';

/*****************************************************************************

Establish capture interface board's pixel size, etc.

*****************************************************************************/

    adjstate.maxframerate = tcs.videoStd / 2.0;		// Hz
    // The rate starts at the ceiling each time the camera state is converted, so a later ratecalc
    // derives the fastest period the exposure allows.
    adjstate.framerate = adjstate.maxframerate;

    if (tcs.videoMode == IntX.CC('t', 'g' )
     || tcs.videoMode == IntX.CC('t', 's' ))
    {
      adjstate.exposure = tcs.integratePeriod;
    }

/*****************************************************************************

Establish ranges

*****************************************************************************/

    adjstate.camclock = 20.e6;	// Hz
    // camclock must be set before ratecalc below, because every count conversion divides by it.
    // These two sensor strings select a 40 MHz clock; any other value keeps 20 MHz.
    if (tcs.sensor.equals("2x43")
     || tcs.sensor.equals("8x43"))
    {
      adjstate.camclock = 40.e6;	// Hz
    }

    // In 'cm' mode the grabber does not pace exposures. Trigger settings are forced to single shot
    // with no input, and the pulse and trigger bits 0x1, 0x2 and 0x20 are cleared.
    if (tcs.videoMode == IntX.CC('c', 'm' ))
    {
      adjstate.trigmode = 's';
      adjstate.triginput = 'n';
      newvidfmt.xcdxxformat.PRINC &= ~3;
      newvidfmt.xcdxxformat.PRINC &= ~0x20;
    }

    ratecalc(tcs, newvidfmt);

/*****************************************************************************

Done.

*****************************************************************************/

    super.cameraToFormatAndWidgets(newcamstate, newvidfmt);
  }

 /*****************************************************************************

Copy changed window and/or subsampling parameters from Mui interface.

*****************************************************************************/

  void widgetsToCameraAndFormat
  (
    CameraState newcamstate,
    Kpxvidstate newvidfmt,
    Object src
  )
  {
    AdimecMX12PState tcs = (AdimecMX12PState) newcamstate;

/*****************************************************************************

Fixed camera settings.

*****************************************************************************/

    tcs.interlace = 'p';		
    tcs.outputType = 'd';		

/*****************************************************************************

Set trigger mode and rates.

*****************************************************************************/

    newvidfmt.xcdxxformat.PRINC = 0;			// Default setting 
    newvidfmt.xcdxxformat.prin = 0;			// Default setting 

    // An edge trigger forces continuous mode, so PRINC bit 0x2 is set whenever triginput is '+' or
    // '-'.
    if (adjstate.triginput != 'n')
    {
      adjstate.trigmode = 'c';			// Force
    }

    if (adjstate.trigmode == 'c')
      newvidfmt.xcdxxformat.PRINC |= 2;
    // Editing the exposure resets the rate to its ceiling. ratecalc then lengthens the period as
    // far as the new exposure needs, instead of keeping an old rate.
    if (src == ni_exposure)
      adjstate.framerate = adjstate.maxframerate;	// Default

    ratecalc(tcs, newvidfmt);
    
/*****************************************************************************

Trigger edge configuration.

*****************************************************************************/
    
    switch(adjstate.triginput)
    {
      // Rising edge sets the trigger bit 0x1 and clears the falling-edge bit 0x10. Falling edge
      // sets both bits. None clears 0x1.
      case '+':			// Rising
        newvidfmt.xcdxxformat.PRINC |= 1;		// Trigger
        newvidfmt.xcdxxformat.PRINC &= ~0x10;
        break;

      case '-':			// Falling
        newvidfmt.xcdxxformat.PRINC |= 1;		// Trigger
        newvidfmt.xcdxxformat.PRINC |= 0x10;
        break;

      case 'n':			// None
        newvidfmt.xcdxxformat.PRINC &= ~1;		// Snap
        break;
    }

    super.widgetsToCameraAndFormat(newcamstate, newvidfmt, src);
  }

/*****************************************************************************

Calculate/update rates.

*****************************************************************************/

  private void ratecalc
  (
    CameraState newcamstate,
    Kpxvidstate newvidfmt
  )
  {
    AdimecMX12PState tcs = (AdimecMX12PState) newcamstate;

/*****************************************************************************

RATES

*****************************************************************************/

    newvidfmt.xcdxxformat.PRINC &= ~0x380;
    newvidfmt.xcdxxformat.prin &= ~0x0000ffff;
    newvidfmt.xcdxxformat.EXSYNC &= ~0;
    newvidfmt.xcdxxformat.exsync &= ~0x0000ffff;

    double exsync=1;		// Exposure period, in counts
    double prin=1;			// Trigger period, in counts
    int mult=0;		// Multiplier exponent

    // In 'cm' mode this block is skipped. Both counts stay at 1, mult stays 0 and bit 0x20 stays
    // clear, so framemode later yields a field periodicity of 1.
    if (tcs.videoMode != IntX.CC('c', 'm' ))
    {
      double countperiod = 512. / adjstate.camclock;  // Seconds per count

      double ts = adjstate.exposure / 1000.;	// Exposure, in seconds, ms->s

      newvidfmt.xcdxxformat.PRINC |= 0x20;

      exsync = ts / countperiod;			// Exposure period, in counts

      // The trigger gap fills the rest of the requested period but is never below 2 ms. For
      // example, 10 ms at 15 Hz gives exsync 390.625 and prin 1/(25.6e-6*15) - 390.625 = 2213.54,
      // above the 78.125-count floor.
      prin = Math.max(1. / (countperiod * adjstate.framerate) - exsync, 0.002 / countperiod);

      // The rate is recomputed from the counts, so the 2 ms floor can lower it. In the 10 ms
      // example it stays at 15 Hz.
      adjstate.framerate =
       1. / ((prin + exsync) * countperiod);

      // Scale down until both counts fit in 16 bits
      while (mult < 7
       && ((int) exsync > 65535 || (int) prin > 65535))
      {
        exsync /= 2.;
        prin /= 2.;
        mult++;
      }

      // If seven halvings are not enough, the counts are clamped to 65535. The actual period then
      // becomes shorter than requested.
      if (mult >= 7)
      {
        mult = 7;

        exsync = Math.min(exsync, 65535.);
        prin = Math.min(prin, 65535.);
      }
    }

/*****************************************************************************

The exsync and prin start from 1.

*****************************************************************************/

    prin = Math.max(prin, 1.0);
    exsync = Math.max(exsync, 1.0);
    newvidfmt.xcdxxformat.exsync = (short) IntX.round(exsync);

    newvidfmt.xcdxxformat.prin = (short) IntX.round(prin);
    
    newvidfmt.xcdxxformat.PRINC |= (mult << 7);

/*****************************************************************************

Revise request to match camera/capture interface capabilities.

*****************************************************************************/

    newvidfmt.vidformat.is.framerate =
     IntX.doubleToRatio(adjstate.framerate, 1 << 30, 0);

    framemode(newvidfmt);
  }
  
  private void framemode(Kpxvidstate newvidfmt)
  {
/*****************************************************************************

Set field periodicity from the trigger and rate bits.

*****************************************************************************/

    if ((newvidfmt.xcdxxformat.PRINC & 0x1) != 0
     && (newvidfmt.xcdxxformat.PRINC & 0x2) == 0
     && (newvidfmt.xcdxxformat.PRINC & 0x20) != 0)
    {
      newvidfmt.vidformat.is.fieldperiodicity = 2;
    }
    else if ((newvidfmt.xcdxxformat.PRINC & 0x2) != 0
     && (newvidfmt.xcdxxformat.PRINC & 0x20) != 0)
    {
      newvidfmt.vidformat.is.fieldperiodicity = 1;
    }
    else
    {
      newvidfmt.vidformat.is.fieldperiodicity = 4;
    }
    if ((newvidfmt.xcdxxformat.PRINC & 0x20) == 0)
    {
      newvidfmt.vidformat.is.fieldperiodicity = 1;
    }
  }

/*****************************************************************************

Process Mui actions.

*****************************************************************************/
    
  public void muiAction
  (
    Object src,
    Object val,
    Object extra
  )
  {
    // Video-mode changes are relayed to the camera control panel's own list and handled there,
    // then the method returns. The camera-state update therefore goes through that panel's logic
    // rather than through getMuiInput.
    if (src == lst_videoMode)
    {
/*****************************************************************************

Pass/relay value.

*****************************************************************************/

      ((AdimecMX12PControl) pan_camctrl).lst_videoMode.updateVar
       (
         lst_videoMode.getTheVar().get()
       );

/*****************************************************************************

Cause update.

*****************************************************************************/

      ((AdimecMX12PControl) pan_camctrl).muiAction
       (((AdimecMX12PControl) pan_camctrl).lst_videoMode, null, null);

/*****************************************************************************

Done.

*****************************************************************************/

      return;
    }

/*****************************************************************************

Acquire all new entries.

*****************************************************************************/

    if (src instanceof MuiInput)
      getMuiInput(src);

/*****************************************************************************

Super Mui handle.

*****************************************************************************/

    super.muiAction1(src, val);
  }

}
