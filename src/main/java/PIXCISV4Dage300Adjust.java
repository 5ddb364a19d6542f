/*
 * Builds a camera adjustment window that adds an integration period, general-purpose output and
 * input bits, a trigger mode and a control mode to the inherited controls, all stored in a parms
 * object copied from a keeper and saved back on dispose. The constructor derives the frame rate
 * and minimum frames from the subformat, rounds the integration period to whole frames and lays
 * out the widgets. muiAction reacts to widget changes, and setVideoMode swaps the live-video
 * controller to match the selected modes. In integrating mode one of two inner controllers runs a
 * supervising thread: VideoControl arms a hardware trigger sequence through execTrigSnap, while
 * VideoControl2 drives the output bit by polling through execSoftSnap. Both capture into the last
 * buffer and then copy the result into the requested buffer.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

//adjust panel with integration and trigger controls

class PIXCISV4Dage300Adjust
                               extends PIXCISV234Adjust
			       implements MuiInputee {

  MuiNumInput ni_integration;
  MuiNumInput ni_ttloutbit;
  MuiNumInput ni_ttlinbit;
  MuiDoxInput dox_ttloutpolarity;
  MuiDoxInput dox_videoMode;
  MuiListInput lst_trigMode;		//free-run or input trigger
  MuiListInput lst_ctrlMode;		//IRQ-driven or software-polled
  MuiListInput lst_ttlinedge;
  /**
   * Token returned by setCustomVideoControl; it is non-null only while a custom controller is
   * installed, and it must be handed back to setDefaultVideoControl before another controller is
   * installed and on dispose.
   */
  Object livetoken;
  MuiButton btn_lower;
  MuiButton btn_higher;

  /**
   * Working copy taken from the keeper; widgets bind to its fields by name through RefIntField and
   * RefDblField, so renaming a parms field breaks that binding.
   */
  PIXCISV4Dage300AdjustParms parms = null;

  /**
   * All integration math uses the frame period 1000.0/camfps ms, for example 33.33 ms at 30 fps or
   * 40 ms at 25 fps.
   */
  int camfps = 30;	//default 30 frames/second
  int camminframes = 1;	//default 1 frame minimum integration
  /**
   * Set true only for subformats 0x0202 and 0x0203; it decides whether the trigger widgets are
   * laid out and whether the stored trigMode is kept.
   */
  boolean camtrig = false;
  int subformat = 0;

  public PIXCISV4Dage300Adjust
  (MuiFrame parent, Kpxlib pxlib, VideoImageObj imageobj,
   ImageVorkerVideo imagevorker, int sez, int crule, int cbuf, int subformat, String config_modelname) {
  super(parent, pxlib, imageobj, imagevorker, sez, crule, cbuf,
    " SV "+config_modelname);

    MoiFrases frases = new MoiFrases(getClass());

    this.subformat = subformat;
    parms = PIXCISV4Dage300AdjustParms.getKeeperCopy();

    //set up camera timing per subformat
    switch (subformat) {
      case 0x0201:
        camfps = 30;
        camminframes = 2;
	parms.ttloutpolarity = 1;
	break;
      // 0x0202 sets camtrig and then falls through, so it shares 30 fps, a 1-frame minimum and
      // polarity 1 with 0x0301 and 0x0401.
      case 0x0202:
	camtrig = true;
      case 0x0301:
      case 0x0401:
        camfps = 30;
        camminframes = 1;
	parms.ttloutpolarity = 1;
	break;
      case 0x0203:
	camtrig = true;
        camfps = 25;
        camminframes = 1;
	parms.ttloutpolarity = 1;
        break;
      case 0x0501:
        camfps = 30;
        camminframes = 1;
	parms.ttloutpolarity = 1;
        break;
      // 0x0601 keeps the stored polarity, because it is the only subformat that shows the polarity
      // widget; an unlisted subformat keeps the field defaults of 30 fps and 1 frame.
      case 0x0601:
        camfps = 30;
        camminframes = 1;
        break;
    }
    // Without a trigger-capable subformat, trigMode is forced to free-run (102), so an
    // input-trigger setting restored from the keeper cannot carry over.
    if (!camtrig)
      parms.trigMode = 102;		//freerun
    // Rounds to a whole number of frames; for example 80 ms at 30 fps gives 80/33.33 = 2.4, which
    // rounds to 2 frames, or 66.67 ms. The next line then enforces the minimum, so a stored 10 ms
    // under 0x0201 rounds to 0 ms and is raised to 2 frames, 66.67 ms.
    parms.integration = 1000.0/camfps * IntX.round(parms.integration/(1000.0/camfps));
    parms.integration = Math.max(parms.integration, camminframes*(1000.0/camfps));

    // The output and input bit counts come from unit 0 when there is no image object. They size
    // the bit widgets: 4 slots allow bits up to 1<<3 = 8 and a display mask of 15.
    int ttloutmoduleslots = pxlib.getExtoutbitCount(imageobj != null ?
						    imageobj.getUnitID() : 0);
    int ttlinmoduleslots = pxlib.getExtinTrigCount(imageobj != null ?
						    imageobj.getUnitID() : 0);

    try {
      // The initial range runs from one frame to 2000 ms in frame steps; setMuiConstraints later
      // replaces it according to integrationrange.
      ni_integration = new MuiNumInput
	(this, frases, "Integration Period", null,
	new RefDblField(parms, "integration"),
	new MoiConstraintDblTime(1000.0/camfps, 2000.0, 'i', 2*camfps-1),
	new MoiStrDblTime(102,3,MuiStyle.intWidth,6,4,2),
	new MoiIncDecDbl(1.0/camfps),
	MuiStyle.intWidth,
	340852768);

      btn_lower = new MuiButton(this, frases, "Int. Lower", 0, 64);
      btn_higher = new MuiButton(this, frases, "Int. Higher", 0, 64);
      btn_lower.setFont(MuiStyle.smallLabelFont());
      btn_higher.setFont(MuiStyle.smallLabelFont());

      // videoMode holds the char code 'n' or 'i'; only 'i' enables the other controls and installs
      // a custom live controller.
      dox_videoMode = new MuiDoxInput(this, new RefIntField(parms, "videoMode"), -1, true, 0);
      dox_videoMode.addItem(frases, "Normal Mode", 'n', true);
      dox_videoMode.addItem(frases, "Integrating Mode", 'i', true);

      dox_ttloutpolarity = new MuiDoxInput(this, new RefIntField(parms, "ttloutpolarity"), -1, true, 0);
      dox_ttloutpolarity.addItem(frases, "Integrate w. Output High", 1, true);
      dox_ttloutpolarity.addItem(frases, "Integrate w. Output Low", 0, true);

      // trigMode codes are 102 for free-run and 116 for input trigger, and ctrlMode codes are 105
      // for IRQ-driven and 115 for software-polled. These literal values are compared throughout
      // the class.
      lst_trigMode = new MuiListInput
        (this, new RefIntField(parms, "trigMode"), frases, "Trigger Mode",
	MuiStyle.intWidth, true, 32);
      lst_trigMode.addItem(frases, "Free-run", 102);
      lst_trigMode.addItem(frases, "Input Trigger", 116);
      
      lst_ctrlMode = new MuiListInput
        (this, new RefIntField(parms, "ctrlMode"), frases, "Ctrl Mode",
	MuiStyle.intWidth, true, 32);
      lst_ctrlMode.addItem(frases, "IRQ Driven", 105);
      lst_ctrlMode.addItem(frases, "Software Polled", 115);

      ni_ttloutbit = new MuiNumInput
       (this, frases, "General Purpose Output", null,
        new RefIntField(parms, "ttloutbit"),
        new MoiConstraintLongBit(1, 1<<(ttloutmoduleslots-1)),
        new MoiStrLongBit(2, (1<<ttloutmoduleslots)-1, true),
        new MoiIncDecLongBit(1),
        MuiStyle.intWidth,
        4259872);

      ni_ttlinbit = new MuiNumInput
       (this, frases, "General Purpose Input", null,
        new RefIntField(parms, "ttlinbit"),
        new MoiConstraintLongBit(1, 1<<(ttlinmoduleslots-1)),
        new MoiStrLongBit(2, (1<<ttlinmoduleslots)-1, true),
        new MoiIncDecLongBit(1),
        MuiStyle.intWidth,
        4259872);

      // The edge codes 1, 3 and 5 are passed unchanged to gpin30wait in execTrigSnap.
      lst_ttlinedge = new MuiListInput
        (this, new RefIntField(parms, "ttlinedge"), frases, "G.P. Input Edge",
	MuiStyle.intWidth, true, 32);
      lst_ttlinedge.addItem(frases, "Any", 1);
      lst_ttlinedge.addItem(frases, "Rising", 3);
      lst_ttlinedge.addItem(frases, "Falling", 5);

    } catch (NoSuchFieldException e) {
      // A field name not present in parms throws NoSuchFieldException; the error is logged, and
      // every widget after the failing one stays unassigned.
      ErrLog.post(this, e);
    }

    dox_videoMode.setLayout(new GridLayout(0,1));
    dox_ttloutpolarity.setLayout(new GridLayout(0,1));

    MuiBoxN pan_gbc = new MuiBoxN(config_modelname, new GridBagLayout());

    AwtX.gridBagAdd(pan_gbc, 0, -1, 2, 2, GridBagConstraints.EAST, dox_videoMode);
    AwtX.gridBagAdd(pan_gbc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_integration, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_gbc, 0, -1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_integration.getScrollPot(), new Insets(0,0,0,0));
    AwtX.gridBagAdd(pan_gbc, 0, -1, 1, 1, GridBagConstraints.EAST, btn_lower);
    AwtX.gridBagAdd(pan_gbc, 1, -1, 1, 1, GridBagConstraints.WEST, btn_higher);
    AwtX.gridBagAdd(pan_gbc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_ttloutbit, MuiStyle.getScaledVerticalInsets());
    // The polarity row is laid out only for 0x0601, although the widget is created and updated for
    // every subformat.
    if (subformat == 0x0601)
      AwtX.gridBagAdd(pan_gbc, 0, -1, 2, 1, GridBagConstraints.EAST, dox_ttloutpolarity, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(pan_gbc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_ctrlMode, MuiStyle.getScaledVerticalInsets());
    // The trigger rows appear only for trigger-capable subformats; elsewhere the widgets still
    // exist and are enabled by setMuiDisable but are not shown.
    if (camtrig) {
      AwtX.gridBagAdd(pan_gbc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_trigMode, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(pan_gbc, 0, -1, 2, 1, GridBagConstraints.EAST, lst_ttlinedge);
      AwtX.gridBagAdd(pan_gbc, 0, -1, 2, 1, GridBagConstraints.EAST, ni_ttlinbit);
    }

    // lst_orient and the panels box_sv, pan_ctrl and pan_sv2sv3 come from the superclass and are
    // placed into the tabbed card here.
    AwtX.gridBagAdd(box_sv, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);

    MuiCard asl = new MuiCard(65536);
    asl.addCard(frases, "Capt", new MuiBox1(frases, "Capture", pan_ctrl));
    asl.addCard(frases, "Adj", box_sv);
    asl.addCard(frases, "Input", new MuiBox1(frases, "Input", pan_sv2sv3));

    swingSetLayout(new BorderLayout());
    swingAdd("West",
      new MuiBox1((imageobj == null) ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true), asl));
    swingAdd("Center", pan_gbc);

    pack();
    setDefaultLocation();
    setVisible(true);

    // Runs after the window is shown, so the live controller matches the videoMode restored from
    // the keeper; the superclass hooks are set last.
    setVideoMode();
    super.setHooks();
  }

  public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

  //configure live video dependent on the selected modes
  protected void setVideoMode() {
    // Without an image object there is no video to control, so livetoken stays null.
    if (imageobj == null) return;
    // The previous controller is released first so that at most one custom controller is
    // installed. The token is cleared before the new one is created, so if creation throws,
    // livetoken stays null.
    if (livetoken != null)
      imagevorker.setDefaultVideoControl(livetoken);
    livetoken = null;
    try {
      // Software-polled (115) selects VideoControl2; every other ctrlMode value selects the
      // IRQ-driven VideoControl.
      if (parms.videoMode == 'i') {
      if (parms.ctrlMode == 115)	//software-polled
	livetoken = imagevorker.setCustomVideoControl(new VideoControl2(pxlib, imageobj, imagevorker, false));
      else				//IRQ-driven
	livetoken = imagevorker.setCustomVideoControl(new VideoControl(pxlib, imageobj, imagevorker, false));
      } else {
	// In normal mode these four subformats get the output driven to ttlout(1) at once; 0x0201,
	// 0x0202 and 0x0203 leave the output unchanged.
	if (subformat == 0x0301 || subformat == 0x0601 ||
            subformat == 0x0401 || subformat == 0x0501)
          pxlib.setGpout(imageobj.getVideoControlMap(), 0,
		ttlout(1));
      }
    } catch (JpxerrnoException e) {
      ErrLog.post(this, e);
    }
  }

  /**
   * Returns either ttloutbit or 0. With ttloutbit = 4 and polarity 1, ttlout(1) = 4 and ttlout(0)
   * = 4^4 = 0; with any other polarity the two results swap, giving ttlout(1) = 0 and ttlout(0) =
   * 4. Bits outside ttloutbit are never set.
   */
  private int ttlout(int auxbit) {
    int mask = parms.ttloutbit;
    if (auxbit == 0)
      mask = mask ^ parms.ttloutbit;
    if (parms.ttloutpolarity != 1)
      mask = mask ^ parms.ttloutbit;
    return mask;
  }

  //override dispose to save the parms to the state keeper,
  //and free up the live video token
  public void dispose() {
    // Holds the same lock as muiAction, so releasing the token cannot interleave with a
    // setVideoMode call made from a widget action.
    synchronized(this) {
      if (livetoken != null) {
        imagevorker.setDefaultVideoControl(livetoken);
	livetoken = null;
      }
    }

    // The parms are saved after the controller is released, so the next window's getKeeperCopy
    // sees the edits.
    PIXCISV4Dage300AdjustParms.setKeeper(parms);
    super.dispose();
  }

  void setMuiDisable(CameraState cst, Kpxvidstate vst) {
    // The integrating-mode controls are active only in mode 'i'. The input bit and edge also
    // require input trigger (116).
    ni_integration.setActive(parms.videoMode == 'i', 0);
    ni_ttloutbit.setActive(parms.videoMode == 'i', 0);
    dox_ttloutpolarity.setActive(parms.videoMode == 'i', 0);
    ni_ttlinbit.setActive(parms.videoMode == 'i' && parms.trigMode == 116, 0);
    lst_ttlinedge.setActive(parms.videoMode == 'i' && parms.trigMode == 116, 0);
    // Each range button is active only while the other range is in effect, so it serves to switch
    // ranges.
    btn_lower.setActive(parms.integrationrange == 104, 0);
    btn_higher.setActive(parms.integrationrange == 108, 0);
    lst_ctrlMode.setActive(parms.videoMode == 'i', 0);
    dox_videoMode.setActive(true, 0);
    lst_trigMode.setActive(parms.videoMode == 'i', 0);
    super.setMuiDisable(cst, vst);
  }

  /**
   * Pushes the parms values back into the widgets; muiAction calls this after changing parms
   * itself.
   */
  void setMuiInput() {
    ni_integration.updateVar();
    ni_ttloutbit.updateVar();
    dox_ttloutpolarity.updateVar();
    ni_ttlinbit.updateVar();
    dox_videoMode.updateVar();
    lst_ttlinedge.updateVar();
    lst_trigMode.updateVar();
    lst_ctrlMode.updateVar();
    super.setMuiInput();
  }

  void cameraToFormatAndWidgets(CameraState cst, Kpxvidstate vst) {
    // fieldmod[0] is forced to 2 in both conversion directions before the superclass runs.
    vst.vidmode.fieldmod[0] = 2;
    super.cameraToFormatAndWidgets(cst, vst);
  }

  void widgetsToCameraAndFormat(CameraState cst, Kpxvidstate vst, Object svalt) {
    vst.vidmode.fieldmod[0] = 2;
    super.widgetsToCameraAndFormat(cst, vst, svalt);
  }

  //apply integration controls
  void setMuiConstraints(CameraState cst, Kpxvidstate vst) {
    double x1, x2;
    // With range 108 the maximum is round(2000/33.33) = 60 frames, or 2000 ms at 30 fps; otherwise
    // the maximum is 20000 ms. The step count is round((2000-33.33)/33.33) - 1 = 58; at 25 fps it
    // is round((2000-40)/40) - 1 = 48.
    if (parms.integrationrange == 108) {
      x1 = camminframes*1000.0/camfps;
      x2 = 1000.0/camfps * IntX.round(2000/(1000.0/camfps));
    } else {
      x1 = camminframes*1000.0/camfps;
      x2 = 1000.0/camfps * IntX.round(20000/(1000.0/camfps));
    }
    ni_integration.setConstraints(
      new MoiConstraintDblTime(x1, x2,
	'i', IntX.round((x2-x1)/(1000.0/camfps)) - 1));

    super.setMuiConstraints(cst, vst);
  }

  //receive action from the panel's widgets
  public void muiAction(Object source, Object obj0, Object obj1) {
    // Serializes the handlers. super.muiAction is called outside the lock with obj1 set to null,
    // and it is skipped by the two early returns.
    synchronized(this) {		//prohibit two at once
      if (source.equals(ni_integration)) {
        // Re-rounds a typed value to whole frames, for example 100.5 ms becomes 3 frames, or 100
        // ms, and the widget then shows the rounded value.
        parms.integration = 1000.0/camfps * IntX.round(parms.integration/(1000.0/camfps));
	ni_integration.updateVar();
	return;

      } else if (source.equals(ni_ttloutbit) ||
                 source.equals(dox_ttloutpolarity)) {
        try {
          // In normal mode an output-bit or polarity change is applied at once for the same
          // subformats as setVideoMode; in integrating mode the next snap picks it up through
          // ttlout.
          if (parms.videoMode != 'i') {
	    if (subformat == 0x0301 || subformat == 0x0601 ||
                subformat == 0x0401 || subformat == 0x0501)
              pxlib.setGpout(imageobj.getVideoControlMap(), 0,
		ttlout(1));
          }
        } catch (JpxerrnoException e) {
          ErrLog.post(this, e);
        }
	return;

      } else if (source.equals(btn_lower)) {
	// Lower selects range 108, with a maximum near 2000 ms, and higher selects range 104, with a
	// maximum near 20000 ms; the new range takes effect when setMuiConstraints runs.
	parms.integrationrange = 108;
      } else if (source.equals(btn_higher)) {
	parms.integrationrange = 104;
      } else if (source.equals(lst_trigMode) &&
          parms.trigMode == 116 /*External */ &&
	  parms.ctrlMode != 105) {
	parms.ctrlMode = 105;
        setMuiInput();
	setVideoMode();
      } else if (source.equals(lst_ctrlMode) && parms.ctrlMode == 115) {
	parms.trigMode = 102;
        setMuiInput();
      }
      // Both settings choose which controller setVideoMode installs, so either change reinstalls
      // it.
      if (source.equals(dox_videoMode) || source.equals(lst_ctrlMode))
	setVideoMode();

    }
    super.muiAction(source, obj0, null);
  }

  //perform a software trigger snapshot for live=software-polled
  protected boolean execSoftSnap(ImageVorkerVideoControl ivvc, int acquirePriority, int liveBufSrc, int liveBufDst) {
    // The caller's priority is restored in the outer finally, even when a hardware call throws.
    int oldpriority = Thread.currentThread().getPriority();
    int sez = imageobj.getDefineState();
    ImageMapBf mapBf = imageobj.getMapBf();
    try {

      Thread.currentThread().setPriority(acquirePriority);

      //snap a frame to capture buffer
      pxlib.setLiveBuf(imageobj.getVideoControlMap(), 0, 31232 +
        sez, null, (mapBf == null) ? (liveBufDst + 1) : (mapBf.mapLogicalToPhysical(liveBufDst) + 1), 1);

      //wait for start of vblank interval
      pxlib.setGpout(imageobj.getVideoControlMap(), 0, ttlout(1));
      while ((pxlib.getVidStatusTimeField(imageobj.getVideoControlMap(), 16384) & 1) != 1) {
        ivvc.sleep(5);
      }

      //integrate the image
      while ((pxlib.getVidStatusTimeField(imageobj.getVideoControlMap(), 16384) & 1) == 1) {
        ivvc.sleep(5);
      }
      ivvc.sleep(2);
      // Holds the output at ttlout(0) for the integration span, counted at two vcnt units per
      // frame; for example 100 ms at 30 fps gives 6 counts.
      pxlib.setGpout(imageobj.getVideoControlMap(), 0, ttlout(0));
      int ttlwait = pxlib.getVidStatusTimeVcnt(imageobj.getVideoControlMap(), 16384) +
	(int)(2.0*(parms.integration/(1000.0/camfps)));
      while (pxlib.getVidStatusTimeVcnt(imageobj.getVideoControlMap(), 16384) < ttlwait)
        ivvc.sleep(5);
      ivvc.sleep(2);
      pxlib.setGpout(imageobj.getVideoControlMap(), 0, ttlout(1));

      //wait for end of snapshot
      ttlwait += 1;
      while (pxlib.getVidStatusTimeVcnt(imageobj.getVideoControlMap(), 16384) < ttlwait)
        ivvc.sleep(5);
      pxlib.setUnLive(imageobj.getVideoControlMap(), 0, 31232 + sez, null);

      // Does not read the buffer until the controller reports nothing queued or capturing.
      while (ivvc.isCaptureQueued() || ivvc.isCapturing())
	ivvc.sleep(5);

      //copy capture buffer to live buffer
      Jpximage pxtmpfin = null, pxtmpfout = null;
      try {
	// The image captured in liveBufDst is copied into liveBufSrc, and both handles are released in
	// finally.
	pxtmpfout = imageobj.getRawPximage(0, liveBufSrc);
	pxtmpfin = imageobj.getRawPximage(0, liveBufDst);
        Jpxipl.pxip8_copy(null, pxtmpfin, pxtmpfout);
      } catch (JpxerrnoException e) {
        ErrLog.post(this, e);
	return true;
      } finally {
        if (pxtmpfout != null) pxtmpfout.destruct();
        if (pxtmpfin != null) pxtmpfin.destruct();
      }

      //exit via normal return
      return true;

    } catch (JpxerrnoException e) {
      // A failure returns false, so the callers skip notifyvideo.
      ErrLog.post(this, e);
      return false;
    } finally {
      Thread.currentThread().setPriority(oldpriority);
    }
  }

  //perform a hardware trigger snapshot for live=hardware-interrupt
  protected boolean execTrigSnap(int liveBufDst) {
    try {
      // Builds a staged trigger spec per subformat, using ttlout levels for the output stages;
      // unlisted subformats pass a spec with only its defaults.
      Kpxtrigspec trigspec = new Kpxtrigspec();
      ImageMapBf mapBf = imageobj.getMapBf();
      if (subformat == 0x0201) {
      trigspec.gpin10mask = 0;
      trigspec.gpout20value = ttlout(0);
      trigspec.gpout20mask = parms.ttloutbit;
      trigspec.gpout20when = 0;
      trigspec.gpin30wait = trigspec.gpin30mask = 0;
      // The stage-30 wait on the input bit and edge is set only for input trigger (116).
      if (parms.trigMode == 116) {
        trigspec.gpin30mask = parms.ttlinbit;
        trigspec.gpin30wait = parms.ttlinedge;
      }

      //integrate
      trigspec.gpout40value = ttlout(0);
      trigspec.gpout40mask = parms.ttloutbit;

      //immediate
      trigspec.option50 = 1;
      trigspec.field50 = 2;
      trigspec.gpout50value = ttlout(0);
      trigspec.gpout50mask = parms.ttloutbit;

      //wait integration time, set output
      trigspec.delay60 = (int)(2.0*parms.integration/(1000.0/camfps)) - 2;
      trigspec.gpout60value = ttlout(1);
      trigspec.gpout60mask = parms.ttloutbit;

      //capture
      trigspec.delay70 = 0;
      trigspec.field70 = 2;
      trigspec.capture70 = 0;

      //done, return to default
      trigspec.gpin80mask = 0;
      trigspec.gpout80value = ttlout(0);
      trigspec.gpout80mask = parms.ttloutbit;

      } else if (subformat == 0x0601) {
      trigspec.gpin10mask = 0;
      trigspec.gpout20value = ttlout(1);
      trigspec.gpout20mask = parms.ttloutbit;
      trigspec.gpout20when = 0;
      trigspec.gpin30wait = trigspec.gpin30mask = 0;
      if (parms.trigMode == 116) {
        trigspec.gpin30mask = parms.ttlinbit;
        trigspec.gpin30wait = parms.ttlinedge;
      }

      //integrate
      trigspec.gpout40value = ttlout(0);
      trigspec.gpout40mask = parms.ttloutbit;

      //immediate
      trigspec.option50 = 1;
      trigspec.field50 = 1;
      trigspec.gpout50value = ttlout(0);
      trigspec.gpout50mask = 0;

      //wait integration time, set output
      trigspec.delay60 = (int)(2.0*parms.integration/(1000.0/camfps));
      trigspec.gpout60value = ttlout(1);
      trigspec.gpout60mask = parms.ttloutbit;

      //capture
      trigspec.delay70 = 1;
      trigspec.field70 = 1;
      trigspec.capture70 = 0;

      //done, return to default
      trigspec.gpin80mask = 0;
      trigspec.gpout80value = ttlout(1);
      trigspec.gpout80mask = parms.ttloutbit;

      } else if (subformat == 0x0501) {
      trigspec.gpin10mask = 0;
      trigspec.gpout20value = ttlout(1);
      trigspec.gpout20mask = parms.ttloutbit;
      trigspec.gpout20when = 0;
      trigspec.gpin30wait = trigspec.gpin30mask = 0;

      //integrate
      trigspec.gpout40value = ttlout(0);
      trigspec.gpout40mask = parms.ttloutbit;

      //immediate
      trigspec.option50 = 1;
      trigspec.field50 = 1;
      trigspec.gpout50value = ttlout(0);
      trigspec.gpout50mask = 0;

      //wait integration time, set output
      trigspec.delay60 = (int)(2.0*parms.integration/(1000.0/camfps)) | 1;
      trigspec.gpout60value = ttlout(1);
      trigspec.gpout60mask = parms.ttloutbit;

      //capture
      trigspec.delay70 = 2;
      trigspec.field70 = 1;
      trigspec.capture70 = 0;

      //done, return to default
      trigspec.gpin80mask = 0;
      trigspec.gpout80value = ttlout(1);
      trigspec.gpout80mask = parms.ttloutbit;

      } else if (subformat == 0x0301 || subformat == 0x0401) {
      trigspec.gpin10mask = 0;
      trigspec.gpout20value = ttlout(1);
      trigspec.gpout20mask = parms.ttloutbit;
      trigspec.gpout20when = 0;
      trigspec.gpin30wait = trigspec.gpin30mask = 0;
      if (parms.trigMode == 116) {
        trigspec.gpin30mask = parms.ttlinbit;
        trigspec.gpin30wait = parms.ttlinedge;
      }

      //integrate
      trigspec.gpout40value = ttlout(0);
      trigspec.gpout40mask = parms.ttloutbit;

      //immediate
      trigspec.option50 = 1;
      trigspec.field50 = 4;
      trigspec.gpout50value = ttlout(0);
      trigspec.gpout50mask = 0;

      //wait integration time, set output
      trigspec.delay60 = (int)(2.0*parms.integration/(1000.0/camfps));
      trigspec.gpout60value = ttlout(1);
      trigspec.gpout60mask = parms.ttloutbit;

      //capture
      trigspec.delay70 = 2;
      trigspec.field70 = 4;
      trigspec.capture70 = 0;

      //done, return to default
      trigspec.gpin80mask = 0;
      trigspec.gpout80value = ttlout(1);
      trigspec.gpout80mask = parms.ttloutbit;

      } else if (subformat == 0x0202 || subformat == 0x0203) {
      trigspec.gpin10mask = 0;
      trigspec.gpout20value = ttlout(1);
      trigspec.gpout20mask = parms.ttloutbit;
      trigspec.gpout20when = 0;
      trigspec.gpin30wait = trigspec.gpin30mask = 0;
      if (parms.trigMode == 116) {
        trigspec.gpin30mask = parms.ttlinbit;
        trigspec.gpin30wait = parms.ttlinedge;
      }

      //integrate
      trigspec.gpout40value = ttlout(1);
      trigspec.gpout40mask = parms.ttloutbit;

      //immediate
      trigspec.option50 = 1;
      trigspec.field50 = 4;
      trigspec.gpout50value = ttlout(0);
      trigspec.gpout50mask = parms.ttloutbit;

      //wait integration time, set output
      trigspec.delay60 = (int)(2.0*parms.integration/(1000.0/camfps));
      trigspec.gpout60value = ttlout(1);
      trigspec.gpout60mask = parms.ttloutbit;

      //capture
      trigspec.delay70 = 1;
      trigspec.field70 = 1;
      trigspec.capture70 = 0;

      //done, return to default
      trigspec.gpin80mask = 0;
      trigspec.gpout80value = ttlout(1);
      trigspec.gpout80mask = parms.ttloutbit;
      }

      //for debugging
      if (XXAP.okCustomized("debug.user@customer.example"))
	ErrLog.postLog(this, trigspec.toString());

      //set live 'hardware' trigger
      pxlib.setLiveTrigBuf(imageobj.getVideoControlMap(), 0, 31232 +
       imageobj.getDefineState(), null, (mapBf == null) ? (liveBufDst + 1) : (mapBf.mapLogicalToPhysical(liveBufDst) + 1), 0, trigspec);
      return true;

    } catch (JpxerrnoException e) {
      ErrLog.post(this, e);
      return false;
    }
  }

  /**
   * IRQ-driven controller that captures through the hardware trigger spec and copies the result to
   * the target buffer.
   */
  class VideoControl extends PXLIBDS2VideoControl {
    public VideoControl(Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, boolean doAutoStart) {
      super(pxlib, imageobj, imagevorker, doAutoStart);
    }
    public synchronized void start(Object imvsctx) {
      super.startVideoControl(imvsctx);
    }
    //override to keep controls enabled
    public boolean areLiveButtonsEnabled() { return true; }
    public boolean areSnapButtonsEnabled() { return true; }
    public boolean areBufferButtonsEnabled() { return true; }

    //select live mode option
    protected int selectLiveModeOption() { return 115; }
    public int getFramesPerSnap() { return 1; }

    //capture to virtual buffer then copy to live buffer
    private int virtualBufferSnapped = -1;

    //override snap method to capture image but not into a live buffer
    protected void snap(int capturebuf) {
      // Always captures into the last buffer (sez - 1). The target is recorded only if arming
      // succeeds, falling back to the current buffer when capturebuf is negative.
      if (PIXCISV4Dage300Adjust.this.execTrigSnap(imdim3.sez -1)) {
        if (capturebuf >= 0)
	  virtualBufferSnapped = capturebuf;
	else
	  virtualBufferSnapped = imagevorker.getCurrentBuffer();
      }
    }

    public void setVideoMode(int vmw1, int vmw2, boolean draw) {
      super.setVideoMode(vmw1, vmw2, draw);
    }

    //supervise the live video
    public void run() {
      int ltcnt = 0;
      Jpximage pxtmpfin, pxtmpfout;
      long mmsend = 0;

      //start monitoring from a known condition
      int lastvidcnt = liveStatus(23);
      logicalbuf = imagevorker.getCurrentBuffer();

      //supervise until told to stop
      while (!thrdflag) {

        //ensure liveMonitorPriority
        if (Thread.currentThread().getPriority() != vcparms.liveMonitorPriority)
	  Thread.currentThread().setPriority(vcparms.liveMonitorPriority);

        //start the next snap when live and idle
        if (liveOn) {
	    // A new snap starts only when the counter is unchanged since the last completion, no snap
	    // is pending and the hardware is idle.
	    if (liveStatus(23) == lastvidcnt &&
		virtualBufferSnapped == -1 &&
                !isCaptureQueued() && !isCapturing())
                  snap(logicalbuf);
	}

        sleep(5);
        // State-change notifications are throttled to at most one every 250 ms.
        if (System.currentTimeMillis() >= mmsend + 250) {
	  mmsend = System.currentTimeMillis();
          sendVideoControlStateChanged();
        }

        //read the current video counter
        int nextvidcnt = liveStatus(23);
        liveStatus(18);

        //notify on capture-complete conditions
        if (!isCaptureQueued() && !isCapturing() && virtualBufferSnapped >= 0 && lastvidcnt != nextvidcnt) {
	  pxtmpfin = pxtmpfout = null;
	  try {
	    pxtmpfin = imageobj.getRawPximage(0, virtualBufferSnapped);
	    pxtmpfout = imageobj.getRawPximage(0, imdim3.sez - 1);
            Jpxipl.pxip8_copy(null, pxtmpfout, pxtmpfin);
	  } catch (JpxerrnoException e) {
            ErrLog.post(null, e);
          } finally {
            if (pxtmpfin != null) pxtmpfin.destruct();
            if (pxtmpfout != null) pxtmpfout.destruct();
          }
	  notifyvideo(virtualBufferSnapped, null);
	  lastvidcnt = nextvidcnt;
	  virtualBufferSnapped = -1;
          sendVideoControlStateChanged();
        }
      } // while not stopped
    } // run() method
  }  // IRQ-driven

  /**
   * Software-polled controller that drives capture entirely from its own thread through
   * execSoftSnap.
   */
  class VideoControl2 extends PXLIBDS2VideoControl {
    public VideoControl2(Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, boolean doAutoStart) {
      super(pxlib, imageobj, imagevorker, doAutoStart);
    }
    public synchronized void start(Object imvsctx) {
      super.startVideoControl(imvsctx);
    }
    //override to keep controls enabled
    public boolean areLiveButtonsEnabled() { return true; }
    public boolean areSnapButtonsEnabled() { return true; }
    public boolean areBufferButtonsEnabled() { return true; }

    //select live mode option
    protected int selectLiveModeOption() { return 115; }
    public int getFramesPerSnap() { return 1; }
    private boolean doASnap = false;
    /**
     * These are overridden as empty, so capture comes only from execSoftSnap in run.
     */
    protected void live(int buffer)  { }
    protected void live2(int livebuf0, int livebuf1) { }
    protected void unlive() { }

    //override snap method to capture image but not into a live buffer
    protected void snap(int capturebuf) {
      // Only sets a flag, so the snap runs on the supervising thread at the acquire priority.
      doASnap = true;	//executed by the supervising thread
    }

    public void setVideoMode(int vmw1, int vmw2, boolean draw) {
      super.setVideoMode(vmw1, vmw2, draw);
    }

    //supervise the live video
    public void run() {
      int ltcnt = 0;
      long mmsend = 0;

      //start monitoring from a known condition
      liveStatus(23);
      logicalbuf = imagevorker.getCurrentBuffer();

      //supervise until told to stop
      while (!thrdflag) {

        //ensure liveMonitorPriority
        if (Thread.currentThread().getPriority() != vcparms.liveMonitorPriority)
	  Thread.currentThread().setPriority(vcparms.liveMonitorPriority);

        //snap continuously while live and idle
	if (liveOn) {
	  // While live and idle, snaps run back to back, each capturing into the last buffer and
	  // copying into acquirebuf; listeners are notified only on success.
	  if ((!isCaptureQueued() && !isCapturing())) {
	    int acquirebuf = (logicalbuf >= 0) ? logicalbuf : imagevorker.getCurrentBuffer();
            if (PIXCISV4Dage300Adjust.this.execSoftSnap(this,
                 vcparms.liveAcquirePriority, acquirebuf, imdim3.sez - 1)) {
              notifyvideo(acquirebuf, null);
              sendVideoControlStateChanged();
            }
          }
	}

        // A single requested snap takes the same path as the live snaps, and the flag is cleared
        // first so the request is consumed once.
        if (doASnap) {
	  doASnap = false;
	  int acquirebuf = (logicalbuf >= 0) ? logicalbuf : imagevorker.getCurrentBuffer();
          if (PIXCISV4Dage300Adjust.this.execSoftSnap(this,
               vcparms.liveAcquirePriority, acquirebuf, imdim3.sez - 1)) {
            notifyvideo(acquirebuf, null);
            sendVideoControlStateChanged();
          }
        }

        sleep(5);
        if (System.currentTimeMillis() >= mmsend + 250) {
	  mmsend = System.currentTimeMillis();
          sendVideoControlStateChanged();
        }
      } // while not stopped
    } // run method
  }  // software-polled
}
