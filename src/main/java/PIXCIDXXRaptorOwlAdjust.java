/*
 * Builds the capture-adjust dialog for one camera family on one frame-grabber unit. The
 * constructor takes per-unit camera state, adjuster settings and serial-link parameters from the
 * shared static keeper, or creates them when option bits ask for it. It clones them for editing,
 * builds a RaptorOwlControl panel and the capture widgets, and lays them out in tabbed cards.
 * Widget edits go through muiAction into getMuiInput, which copies them into adjstate, and
 * setMuiInput copies them back. Overridden callbacks convert between camera state, video format
 * and widgets, and exportCameraToFormat and downloadFormatToCamera carry the control's upload
 * stream in the driver control block. dispose writes the edited copies back into the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 This class is the capture adjust panel for RAPTOR and OWL cameras.
 */
class
PIXCIDXXRaptorOwlAdjust
  extends	XCAPCaptureAdjustPanel
  implements	MuiInputee
{
  /**
   * Shared store whose arrays are indexed by getUnitID(), so each grabber unit keeps its own
   * settings between one dialog instance and the next.
   */
  final PIXCIDXXRaptorOwlParms keeper = PIXCIDXXRaptorOwlParms.keeper;
  MuiListInput lst_videoMode;
  MuiNumInput ni_exposure;
  MuiNumInput ni_framerate;
  MuiNumInput ni_trigerate;
  MuiListInput lst_triginput;
  MuiListInput lst_trigstyle;
  MuiDoxInput dox_trigmode;
  MuiFlip flp_framerate;

  /**
   * Holds a working copy, not the keeper's object, so edits reach the keeper only when dispose
   * stores a clone back.
   */
  PIXCIDXXRaptorOwlState adjstate = null;

  RaptorOwlControl pan_camctrl;
  MuiCard card;
  MuiCard card0;

  int model;
  int submodel;

  MuiBoxN box_trig;
  
  public 
  PIXCIDXXRaptorOwlAdjust(
    MuiFrame frame,
    Kpxlib kpxlib,
    VideoImageObj video,
    ImageVorkerVideo vworker,
    int options,
    int unit,
    int submodel,
    String camtitle)
  {
    // Bit 0x100 is always added to the caller's options before they reach the superclass.
    super(frame, kpxlib, video, vworker,
	/*usecamcntl*/true, options|0x100);

    model = unit;
    this.submodel = submodel;

    // Initialize Control Model 
    if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null) {
      // Option bit 1 forces a fresh camera state even when one is stored; otherwise a new one is
      // made only for a unit that has none.
      keeper.camstate[getUnitID()] = new RaptorOwlState(cameraName(submodel));
    }

    // Initialize Adjuster 
    if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null) {
      // Clones the stored adjuster state so cancelled edits never alter the keeper; option bit 1
      // or an empty slot instead gives a new state with the class defaults.
      captadjparms = adjstate = (PIXCIDXXRaptorOwlState) keeper.adjstate[getUnitID()].clone();
    } else {
      captadjparms = adjstate = new PIXCIDXXRaptorOwlState(submodel);
    }

    // Initialize Camera Communications Settings
    if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
      // Option bit 4 or an empty slot gives new link parameters; reused ones are marked open when
      // video exists and the stored camera state isn't OFFLINE.
      keeper.camlinkparm[getUnitID()] = 
        new KxclibCamLinkSerialControlParms(video != null);
    } else {
	if (video != null) {
	    if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
		keeper.camlinkparm[getUnitID()].open = 1;
	}
    }

    // Edits a clone of the camera state; dispose later saves the control panel's state, not this
    // reference.
    camstate = (RaptorOwlState) keeper.camstate[getUnitID()].clone();

    // Without a video object the control gets the objects returned by the two nullPxlib methods,
    // so no real serial link is opened. The variant string comes from two customization checks,
    // else empty, and option bit 0x40 passes NOSHOWANDTELL.
    camctrl = pan_camctrl =
               new RaptorOwlControl(    
      this,
      (RaptorOwlState) camstate,
      (video != null) ? keeper.camlinkparm[getUnitID()] : nullPxlibCameraLinkSerialControlParms(),
      camtitle,
      cameraName(submodel),
      (video != null) ? new KxclibCamLinkSerialControl(kpxlib, getUnitID()) : nullPxlibCameraLinkSerialControl(),
      (XXAP.okCustomized("owl.eval@customer.example")) ?  "Owl+" : 
        (XXAP.okCustomized("AllowRaptorOwlHSGainOptions") ? "OwlHS+Gain" : ""),
      (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    ///
    /// Capture Panel
    ///

    MoiFrases frases = new MoiFrases(getClass());
    ((Kxclib) kpxlib).getKxcdevinfo(getUnitID());

    // Capture - Capture
    lst_videoMode = new MuiListInput(
      this, new RefIntVar(((RaptorOwlState) camstate).videoMode),
      frases, "Camera Readout Mode", MuiStyle.intWidth, true, 32);
    // Bound to the camera state's videoMode rather than adjstate; muiAction forwards changes to
    // the control panel's own readout-mode list.
    lst_videoMode.addItem(frases, "Ext. Triggered",
      IntX.CC(120, 115));
    lst_videoMode.addItem(frases, "Live",
      99);
    lst_videoMode.fixVar();
    lst_videoMode.setTip(frases, 
      "Camera's operating mode; a duplicate of the Readout Mode control for convenience. " +
      "See the Raptor Photonic camera's manual for more information."); 

    // Bound to adjstate.trigmode, whose class default 115 selects "Single Shot" on a new state.
    dox_trigmode = new MuiDoxInput(
      this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
    dox_trigmode.addItem(frases, "Single Shot", 115, /*real*/true);
    dox_trigmode.addItem(frases, "Continuous",  99, /*real*/true);
    dox_trigmode.fixVar();
    dox_trigmode.setTip(frases, 
      "In camera modes where initiation of each exposure is controlled externally (to the camera), " +
      "whether the frame grabber is to continuously generate periodic exposure pulses.");

    // New states start at 110 ("None"), and trigstyle starts at 126 ("Continuous").
    lst_triginput = new MuiListInput(
      this, new RefIntVar(adjstate.triginput), 
      frases, "Trigger Input", MuiStyle.intWidth, /*intvar*/true, 32);
    lst_triginput.addItem(frases, "None",          110);
    lst_triginput.addItem(frases, "Rising Edge",   43);
    lst_triginput.addItem(frases, "Falling Edge",  45);
    lst_triginput.fixVar();
    lst_triginput.setTip(frases, 
      "In camera modes where initiation of each exposure is controlled externally (to the camera), " +
      "how each single exposure is to be triggered: By clicking Snap (no external trigger), " +
      "the rising edge of an external trigger, or the falling edge of an external trigger.");   
    lst_trigstyle = new MuiListInput(
      this, new RefIntVar(adjstate.trigstyle), 
      frases, "Trigger Role", MuiStyle.intWidth, /*intvar*/true, 32);
    lst_trigstyle.addItem(frases, "Continuous",    126);
    lst_trigstyle.addItem(frases, "Counted",	   78);
    lst_trigstyle.fixVar();
    
    // The exposure range runs from 1/30.49 up to that minimum times 2^23 (8,388,608).
    ni_exposure = new MuiNumInput(
      this, frases, "Controlled Exposure", null,
      new RefDblVar(adjstate.exposure),
      new MoiConstraintDblTime
      ( 1.0/30.49,
        Math.pow(2, 16)*Math.pow(2, 7)*(1.0/30.49)),
      new MoiStrDblTime
      (102, 3,
       MuiStyle.intWidth, 15, 2, 2),
      new MoiIncDecDbl(10.0),
      MuiStyle.intWidth, -1069481952);
    ni_exposure.setTip(frases,
	      "In camera modes where the duration of each exposure is controlled externally (to the camera) and "+
	      "by the frame grabber, the duration of the exposure pulses.");  
    // Limited to 1/200 through 15; ni_trigerate uses the same limits and the same
    // adjstate.framerate field, but different format flags.
    ni_framerate = new MuiNumInput(
      this, frases, "Controlled Frame Rate", null, 
      new RefDblVar(adjstate.framerate), 
      new MoiConstraintDblFreq
      ( 1/200.0,
        15.0),
      new MoiStrDblFreq
      (102, 3,
       MuiStyle.intWidth, 
       786438, 0x40000, 0x40000),
      new MoiIncDecDbl(1.0, 1.0, 5, 4),
      MuiStyle.intWidth, -1069481952);
    ni_framerate.setTip(frases,
	      "In camera modes where the initiation of each exposure is controlled externally (to the camera) " +
	      "and where the frame grabber is generating periodic exposure pulses, " +
	      "the period, or rate, of the exposure pulses."); 
    // Each RefDblVar is built from the current value, so these two inputs keep separate variables
    // that getMuiInput and setMuiInput keep in step through adjstate.framerate.
    ni_trigerate = new MuiNumInput(
      this, frases, "Min. Retrigger Period", null, 
      new RefDblVar(adjstate.framerate), 
      new MoiConstraintDblFreq
      ( 1/200.0,
        15.0),
      new MoiStrDblFreq
      (102, 3,
       MuiStyle.intWidth, 
       786528, 0x0020, 0x40000),
      new MoiIncDecDbl(1.0, 1.0, 5, 4),
      MuiStyle.intWidth, -1069481952);
    
    addOrientWidget(frases);

    // Registers the two rate inputs under keys 102 and 116 of one flip; both edit the same stored
    // rate.
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip(102, ni_framerate);
    flp_framerate.addFlip(116, ni_trigerate);

    // Must follow creation of every widget, since it reads all of them into adjstate before the
    // initial disable pass uses the camera state.
    getMuiInput(null);
    setMuiDisable(camstate);

    // Also passed to snapParameters by snapExsyncParameters, so what it holds decides what that
    // snapshot covers.
    box_trig =
      new MuiBoxN(frases, "Capture - Trigger", new GridBagLayout(),
		  3407872);

    AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		    lst_videoMode);
    AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		    lst_trigstyle);

    MuiBoxN resBox = 
      new MuiBoxN(frases, "Capture - Resolution", new GridBagLayout(),
		  3407872);
    // lst_orient stays null when addOrientWidget added no orientation control, so it is placed
    // only if present.
    if (lst_orient != null) {
      AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		      lst_orient);
    }
    AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		    GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(resBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		    GridBagConstraints.HORIZONTAL, btn_aoisub);
		    
    addPreliminaryWarning(new MuiBoxN
      (frases, "Note", new GridBagLayout(),
       3407872));
					 
    // Inner tabs hold buffers, resolution and trigger; the outer card puts them above box_live
    // under "Capt" beside the saved-preset panel.
    card0 = new MuiCard(393216);
      
    card0.addCard(frases, "Buf",  "Capt Buf", box_bufs);
    card0.addCard(frases, "Res",  "Capt Res", resBox);
    card0.addCard(frases, "Trig", "Capt Trig", box_trig);
      
    card = new MuiCard(1310720);

    card.addCard(frases, "Capt", new MuiBorderPanel
      (null, null,
       new MuiInsetPanel(card0, 4,0,0,0), null,
       box_live));
    card.addCard(frases, "Preset", pan_saved);

    swingSetLayout(new BorderLayout());

    swingAdd(BorderLayout.EAST, 
      new MuiBox1(camtitle, pan_camctrl));
    
    // The title is the board name when there is no video object, else the configured model name
    // for the video's unit.
    swingAdd(BorderLayout.CENTER, 
      new MuiBox1(
	(video == null) ?
	  kpxlib.getBoardName() :
	  kpxlib.modelName(kpxlib.getConfModel(video.getUnitID()), true),
        card));
    
    pack();

    setDefaultLocation();
    setVisible(true);

    // With option bit 0x40 hooks are not installed here; the setHooks override covers that case by
    // running showAndTell first.
    if ((options & 0x40) == 0) {
      super.setHooks();
    }
  }
  
  protected void
  setHooks()
  {
    if ((_options & 0x40) != 0) {
	if (pan_camctrl instanceof RaptorOwlControl) {
	    pan_camctrl.showAndTell();
        }
    }
    super.setHooks();
  }

  public void
  dispose()
  {
    if (pan_camctrl != null) {
      try {
        // A ClassCastException is ignored, so the keeper then keeps its earlier camera state.
        keeper.camstate[getUnitID()] = 
            (RaptorOwlState) pan_camctrl.getCameraState();
      } catch (ClassCastException ee) {
      }
      
      // Link parameters are saved back only when their runtime class matches the stored one, so
      // the objects from nullPxlibCameraLinkSerialControlParms never replace saved ones.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
	  keeper.camlinkparm[getUnitID()].getClass().getName()))
        keeper.camlinkparm[getUnitID()] = 
          (KxclibCamLinkSerialControlParms)
          pan_camctrl.getRS232Parms();

      keeper.adjstate[getUnitID()] = 
      (PIXCIDXXRaptorOwlState) adjstate.clone();
    }

    if (pan_camctrl != null) {
      pan_camctrl.dispose();
    }
    super.dispose();
  }

  public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

  protected void
  snapExsyncParameters(RefString ret, Object[] args)
  {
    snapParameters(ret, args, box_trig, lst_videoMode);
  }

  void
  getMuiInput(Object source)
  {
    // Copies every widget into adjstate. The rate is taken only from the input that fired; with a
    // null source both are read and ni_trigerate, read last, wins.
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.trigstyle = lst_trigstyle.getTheVar().get();
    adjstate.exposure = ((RefDbl) (ni_exposure.getTheVar())).get();
    if (source == null || source == ni_framerate) {
      adjstate.framerate = ((RefDbl) (ni_framerate.getTheVar())).get();
    }
    if (source == null || source == ni_trigerate) {
      adjstate.framerate = ((RefDbl) (ni_trigerate.getTheVar())).get();
    }
    
    super.getMuiInput(source);
  }

  void
  setMuiInput()
  {
    // Both rate inputs receive the same stored rate, keeping the two views consistent.
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triginput.updateVar(adjstate.triginput);
    lst_trigstyle.updateVar(adjstate.trigstyle);
    dox_trigmode.updateVar(adjstate.trigmode);
    lst_videoMode.updateVar(((RaptorOwlState) camstate).videoMode);
  
    super.setMuiInput();
  }

  void
  setMuiConstraints(CameraState clbackstate, Kpxvidstate clbackvid)
  {
    RaptorOwlState cbstate = (RaptorOwlState) clbackstate;
   
    super.setMuiConstraints(clbackstate, clbackvid);
  }

  void
  setMuiDisable(CameraState clbackstate, Kpxvidstate clbackvid)
  {
    RaptorOwlState cbstate = (RaptorOwlState) clbackstate;
    // Readout mode is editable only while the control's channel is open or offline. Trigger role
    // is disabled when the low byte of videoMode is 99, the "Live" item's value.
    lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
    lst_trigstyle.setActive(((cbstate.videoMode & 0xff)  != 99), 0);
    super.setMuiDisable(clbackstate, clbackvid);
  }

  void
  formatToCameraAndWidgets(CameraState clbackstate, Kpxvidstate clbackvid)
  {
    RaptorOwlState cbstate = (RaptorOwlState) clbackstate;
    
    // Copies the format's second dimension entries into the camera AOI size, then sets field
    // periodicity from the trigger settings.
    cbstate.aoiHeight = clbackvid.vidformat.yviddim[1];
    cbstate.aoiWidth = clbackvid.vidformat.xviddim[1];
  
    framemode(cbstate, clbackvid);

    super.formatToCameraAndWidgets(clbackstate, clbackvid);
  }

  void cameraToFormatAndWidgets(CameraState clbackstate, Kpxvidstate clbackvid)
  {
    RaptorOwlState cbstate = (RaptorOwlState)clbackstate;
    
    // Reverse of formatToCameraAndWidgets: the camera's AOI size becomes the format's second
    // dimension entries.
    clbackvid.vidformat.yviddim[1] = cbstate.aoiHeight;
    clbackvid.vidformat.xviddim[1] = cbstate.aoiWidth;
    super.cameraToFormatAndWidgets(clbackstate, clbackvid);
  }

  void widgetsToCameraAndFormat(CameraState clbackstate, Kpxvidstate clbackvid, Object source)
  {
    RaptorOwlState cbstate = (RaptorOwlState)clbackstate;

    // Forces these three entries to 2 on every widget change; xdatdim[3] then sets the horizontal
    // step that aoiToWidgetsAndCameraAndFormat rounds the AOI to.
    clbackvid.vidformat.dat.pixmems[0] = 2;
    clbackvid.vidformat.xviddim[3] = 2;
    clbackvid.vidformat.xdatdim[3] = 2;
    super.widgetsToCameraAndFormat(clbackstate, clbackvid, source);
  }

  private void ratecalc(CameraState clbackstate, Kpxvidstate clbackvid)
  {
    RaptorOwlState cbstate = (RaptorOwlState)clbackstate;
    
  }

  private void framemode(CameraState clbackstate, Kpxvidstate clbackvid)
  {
    RaptorOwlState cbstate = (RaptorOwlState)clbackstate;

    // Periodicity is 1 in "Live" (low byte 99), 2 when adjstate.trigstyle is 78 ("Counted"), and 8
    // otherwise. It reads the trigger role from adjstate, not from the callback state.
    if (((cbstate.videoMode) & 0xff) == 99) {
      clbackvid.vidformat.is.fieldperiodicity = 1;
    } else if (adjstate.trigstyle == 78) {
      clbackvid.vidformat.is.fieldperiodicity = 2;
    } else {
      clbackvid.vidformat.is.fieldperiodicity = 8;
    }
  }

  public void muiAction(Object source, Object p1, Object p2)
  {
    // Readout-mode changes skip getMuiInput and go to the control panel's own list and handler, so
    // the camera control owns videoMode.
    if (source == lst_videoMode) {
      if (pan_camctrl instanceof RaptorOwlControl) {
        pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
        pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null,null);
      } 
    } else {
      if (source instanceof MuiInput) {
        getMuiInput(source);
      }
      super.muiAction1(source, p1);
    } 
  }
  
  ///
  /// Camera Control
  ///
  
  /** Based on the control settings and the program's settings,
      complete the <code>Kpxcamcntl</code> so that it is 
      ready to send to the driver, by appending the camera
      control's upload data stream to the control data.
      <p>
      Does nothing if there is no camera control panel.
      */
  protected void
  exportCameraToFormat(CameraState camstate, Kpxvidstate clbackvid)
  {
    // Without a control panel the driver block is left untouched.
    if (pan_camctrl == null) return;
    try {
      // Length of the data already in the block. For example, counts 2, 1, 1 and 4 keep an 8-byte
      // prefix; a 20-byte stream then gives a 28-byte array with cntlcntadj 20.
      int cbuf0ix = (clbackvid.camcntl.cntlcntreset +
	  clbackvid.camcntl.cntlcntxmteot +
	  clbackvid.camcntl.cntlcntrcveot +
	  clbackvid.camcntl.cntlcntinit);
		     
      byte[] header = pan_camctrl.getUploadDataStream(
        RaptorOwlControl.STREAMFORMAT_LENGTHDATA);
      byte[] data8 = new byte[cbuf0ix + header.length];
      System.arraycopy(clbackvid.camcntl.cntldata8, 0, data8, 0, cbuf0ix);
      System.arraycopy(header, 0, data8, cbuf0ix, header.length);
      clbackvid.camcntl.cntldata8 = data8;
      clbackvid.camcntl.cntlcntadj = header.length;
      // Timeout and retries only ever grow, and retries are at least one more than the control
      // reports; the pause is overwritten.
      clbackvid.camcntl.cntlrcvtout = Math.max
	(clbackvid.camcntl.cntlrcvtout,
	 pan_camctrl.getUploadDataTimeout());
      clbackvid.camcntl.cntlretries = Math.max
	(clbackvid.camcntl.cntlretries,
	 1+ pan_camctrl.getUploadDataRetries());
      clbackvid.camcntl.cntlpause = 
	pan_camctrl.getUploadDataPause();
      SerialControlParms ctlparms = pan_camctrl.getRS232Parms();
      if (ctlparms != null) {
        // Stores ten times the baud rate, for example 96000 for 9600.
        clbackvid.camcntl.cntlparms[0] = 10 * ctlparms.baud;
      }
    } catch (SerialControlException ee) { ErrLog.post(this, ee); }
  }

  
  void
  downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl)
  {
    // Acts only in control mode 4 and when exportCameraToFormat (or the driver) left a non-empty
    // appended block.
    if (camcntl.cntlmode != 4 ||
        camcntl.cntlcntadj == 0) return;

    try {
      byte[] data8 = new byte[camcntl.cntlcntadj];
      // Reads the block at the same offset export used, the sum of the four prefix counts, so the
      // two methods must agree on that layout.
      System.arraycopy(camcntl.cntldata8, 
          camcntl.cntlcntreset +
	  camcntl.cntlcntxmteot +
	  camcntl.cntlcntrcveot +
	  camcntl.cntlcntinit,
	  data8, 0, data8.length);
      pan_camctrl.setUploadDataStream(data8);
    } catch (SerialControlException ee) { ErrLog.post(this, ee); }
  }

  private String
  cameraName(int model)
  {
    // Any other submodel code gives an empty name, which both the new camera state and the control
    // panel receive.
    switch (model) {
      case 16132:
	return "Owl HS";

      case 16264:
	return "Owl 320 HS";

      default:
	return "";
    }
  }

  ///
  /// AOI
  ///

  protected void
  aoiToWidgetsAndCameraAndFormat(
    CameraState camstate,
    Kpxvidstate clbackvid,
    Jpxywindow ccddimrect,
    Jpxywindow aoimaxrect,
    Jpxywindow aoicurrect)
  {   
    RaptorOwlState cbstate = (RaptorOwlState)camstate;

    // Convert coordinates to camera units
    int multx = 1;
    int multy = 1;;
    view2cb:
    {
      // A null current AOI resets the camera to the full sensor size.
      if (aoicurrect == null) {
        cbstate.aoiLeft = 0;
	cbstate.aoiTop = 0;
	cbstate.aoiWidth = cbstate.MAXWIDTH;
	cbstate.aoiHeight = cbstate.MAXHEIGHT;
      } else {
        int divisx = multx;
	int divisy = multy;
	divisx = IntX.lcm(divisx, 1);
	divisy = IntX.lcm(divisy, 1);

	// The step is at least 1. With xdatdim[3] = 2, nwx 101 becomes left 100, width 641 becomes
	// 640, and width 1 is raised to the minimum 2.
	divisx = IntX.lcm(divisx, Math.max(1, clbackvid.vidformat.xdatdim[3]));
	divisy = IntX.lcm(divisy, Math.max(1, clbackvid.vidformat.ydatdim[3]));

	cbstate.aoiLeft = divisx*
	    ((multx*aoicurrect.nwx)/divisx);
	cbstate.aoiTop = divisy *
	    ((multy*aoicurrect.nwy)/divisy);

	cbstate.aoiWidth = Math.max(divisx,
		       (divisx*
			((multx*aoicurrect.xdim())/divisx)));
	cbstate.aoiHeight = Math.max(divisy,
		        (divisy *
			 ((multy*aoicurrect.ydim())/divisy)));
      }
    }

    clbackvid.vidres.x.setmaxdatsamples = 3;
    clbackvid.vidres.x.setmaxvidsamples = 3;
    clbackvid.vidres.y.setmaxdatsamples = 3;
    clbackvid.vidres.y.setmaxvidsamples = 3;

    // Program the vidformat dimensions.
    clbackvid.vidformat.yviddim[1] = cbstate.aoiHeight / multy;
    clbackvid.vidformat.xviddim[1] = cbstate.aoiWidth / multx;
    
    // Refreshes the control panel's limits after the AOI size changed.
    pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight,
					 cbstate);
  }

  protected boolean
  isCaptureSubEnabled(CameraState camstate,
		      Kpxvidstate clbackvid)
  {
    RaptorOwlState cbstate = (RaptorOwlState)camstate;

    int multx = 1;
    int multy = 1;
    // Partial-AOI capture is enabled only when video and data samples on both axes equal the full
    // sensor size.
    boolean enabsub =
          ((clbackvid.vidres.x.vidsamples ==
	    (cbstate.MAXWIDTH / multx)) &&
	   (clbackvid.vidres.x.datsamples ==
	    (cbstate.MAXWIDTH / multx)) &&
	   (clbackvid.vidres.y.vidsamples ==
	    (cbstate.MAXHEIGHT / multy)) &&
	   (clbackvid.vidres.y.datsamples ==
	    (cbstate.MAXHEIGHT / multy)));
    return (enabsub);
  }

  protected boolean
  isCaptureAllEnabled(CameraState camstate,
		      Kpxvidstate clbackvid)
  {
    RaptorOwlState cbstate = (RaptorOwlState)camstate;

    int multx = 1;
    int multy = 1;
    // Full-frame capture is enabled when the video samples match the format size and at least one
    // of the four sample counts differs from the full sensor size.
    boolean enaball =
          ((clbackvid.vidres.x.vidsamples ==
	    clbackvid.vidformat.xviddim[1]) &&
           (clbackvid.vidres.y.vidsamples == 
            (clbackvid.vidformat.yviddim[1])) &&
	   ((clbackvid.vidres.x.vidsamples != 
	     (cbstate.MAXWIDTH / multx)) ||
            (clbackvid.vidres.x.datsamples !=
	     (cbstate.MAXWIDTH / multx)) ||
	    (clbackvid.vidres.y.vidsamples != 
             (cbstate.MAXHEIGHT / multy)) ||
            (clbackvid.vidres.y.datsamples != 
	     (cbstate.MAXHEIGHT / multy)))
	 );
    return (enaball);
  }
}
