/*
 * Builds the capture adjustment window for one board unit that drives a serially controlled
 * camera, with the camera control panel in the center and capture cards (buffers, resolution,
 * trigger) on the left. Widget values are kept in adjstate and camera settings in camstate.
 * widgetsToCameraAndFormat and cameraToFormatAndWidgets pack them into the two initialargs words
 * of the camera card parameters, and formatToCameraAndWidgets unpacks those words back. ratecalc
 * converts exposure and frame rate into 16-bit line counts with a power-of-two scale, and
 * framemode then derives the board's periodic mode from the packed bits. Per-unit state is copied
 * from the shared keeper on construction and stored back into it on dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXKodak42IAdjust2
  extends XCAPCaptureAdjust2
  implements MuiInputee
  {
  MuiListInput lst_triggermode;			// Trigger mode
  MuiDoxInput dox_mode;				// Acquisition mode
  MuiNumInput ni_framerate;		// Framerate (camera triggers)
  MuiNumInput ni_exposure;							// Exposure
  MuiNumInput ni_trigerate;							// Trigger rate
  MuiListInput lst_triggerinput;		// Trigger input
  /**
   * Both numeric inputs it switches between are bound to adjstate.framerate, so only one is shown
   * at a time.
   */
  MuiFlip flp_framerate;				// Swap ni_framerate/ni_trigrate
  /**
   * Holds a clone of the keeper's copy, so edits reach the keeper only through dispose.
   */
  PIXCIDXXKodak42IState adjstate = null;		// Adjustable state var
  KodakMegaplusControl2 pan_camctrl;		// Camera control
  MuiCard card;						// Side cards
  MuiCard card0;						// Card: buffer count, AOI, trigger

  /**
   * modelcode must be 776, 777 or 779, or an IllegalArgumentException is thrown. Options bit 0x40
   * passes NOSHOWANDTELL to the camera control panel.
   */
  public PIXCIDXXKodak42IAdjust2(
    MuiFrame frame,
    Kpxlib kpxlib,
    VideoImageObj dev,			// Video image device
    ImageVorkerVideo imagevorker,			// Image source
    int options,			// Option flags; 1 and 4 reset saved parms
    int modelcode,			// Camera model code
    String camctrl_title)			// Camera control title
    {
    super(frame, kpxlib, dev, imagevorker, true, options);

    // Options bit 1 discards saved settings; otherwise a clone is edited, so the keeper copy
    // changes only when dispose stores it back.
    if ( (options & 1) == 0 &&
      PIXCIDXXKodak42IParms.keeper.adjstate[getUnitID()] != null )
      captadjparms = adjstate = (PIXCIDXXKodak42IState)
	PIXCIDXXKodak42IParms.keeper.adjstate[getUnitID()].clone();
    else
      captadjparms = adjstate = new PIXCIDXXKodak42IState();

    // Camera state is reset when options bit 1 is set or nothing is saved for this unit; serial
    // parameters are reset in the same way by bit 4.
    if ( (options & 1) != 0 ||
      PIXCIDXXKodak42IParms.keeper.camstate[getUnitID()] == null )
      PIXCIDXXKodak42IParms.keeper.camstate[getUnitID()]
	= new KodakMegaplusState();

    if ( (options & 4) != 0 ||
      PIXCIDXXKodak42IParms.keeper.rs232parm[getUnitID()] == null )
      PIXCIDXXKodak42IParms.keeper.rs232parm[getUnitID()]
	= new RS232SerialControlParms();

    // The panel edits this clone, and dispose copies the panel's state back into the keeper.
    camstate = (KodakMegaplusState) PIXCIDXXKodak42IParms.keeper.camstate[getUnitID()].clone();

    // This must run before the rate inputs are built, because their constraints read frameratemax.
    switch ( modelcode )
      {
      case 776 :
      case 777 :
	adjstate.frameratemax = 2.1;
	adjstate.linetime = 0.0002368;
	break;
      case 779 :
	adjstate.frameratemax = 6.9;
	adjstate.linetime = 0.0001394;
	break;
      default :
        throw new IllegalArgumentException();
      };

    camctrl = pan_camctrl = new KodakMegaplusControl2(this,
      (KodakMegaplusState)camstate,
      PIXCIDXXKodak42IParms.keeper.rs232parm[getUnitID()],
      (modelcode == 779) ? "1.4i" : "4.2i", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    MoiFrases fr = new MoiFrases(getClass());

    // Bound to the camera state's trigMode, whose values are two-character codes. Its changes are
    // forwarded to the control panel in muiAction.
    lst_triggermode = new MuiListInput(this, 	// Trigger mode
        new RefIntVar(((KodakMegaplusState)camstate).trigMode), fr, "Camera Trigger Mode",
        MuiStyle1.intWidth, true, 32);
    lst_triggermode.addItem(fr, "Continuous",
      IntX.CC('C', 'S'));
    lst_triggermode.addItem(fr, "Controlled",
      IntX.CC('C', 'D'));
    lst_triggermode.addItem(fr, "Trigger",
      IntX.CC('T', 'R'));
    lst_triggermode.addItem(fr, "MC0 - MC2",
      IntX.CC('P', 'I'));
    lst_triggermode.fixVar();
    lst_triggermode.setTip(fr, "Camera's operating mode; a duplicate of the "
      + "Trigger Mode control for convenience. See the Redlake (Kodak) "
      + "MASD camera's manual for more information.");

    // Stores 's' or 'c' into adjstate.trigmode. 'c' sets bit 0x0002 of initialargs[0].
    dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
    dox_mode.add(fr, "Single Shot", 's', true);
    dox_mode.add(fr, "Continuous", 'c', true);
    dox_mode.fixVar();
    dox_mode.setTip(fr, "In camera modes where initiation of each exposure "
      + "is controlled externally (to the camera), whether the imaging "
      + "board is to continuously generate periodic exposure pulses.");

    lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
        fr, "Trigger Input", MuiStyle1.intWidth, true,
	32);
    lst_triggerinput.addItem(fr, "None", 'n');
    lst_triggerinput.addItem(fr, "Rising Edge", '+');
    lst_triggerinput.addItem(fr, "Falling Edge", '-');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(fr, "In camera modes where initiation of each "
      + "exposure is controlled externally (to the camera), how each single "
      + "exposure is to be triggered: By clicking Snap (no external trigger), "
      + "the rising edge of an external trigger, or the falling edge "
      + "of an external trigger.");

    ni_framerate = new MuiNumInput(this, fr, "Controlled Frame Rate",
      null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.002, adjstate.frameratemax),
      new MoiStrDblFreq(102, 3,
        MuiStyle1.intWidth, 786438, 256*1024, 256*1024),
      new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
      -1069481952);
    ni_framerate.setTip(fr, "In camera modes where the initiation of each "
      + "exposure is controlled externally (to the camera) and where "
      + "the imaging board is generating periodic exposure pulses, "
      + "the period, or rate, of the exposure pulses.");

    // Shares adjstate.framerate with ni_framerate. setMuiDisable shows this input instead when an
    // external trigger edge is chosen.
    ni_trigerate = new MuiNumInput(this, fr, "Min. Retrigger Period",
      null, new RefDblVar(adjstate.framerate),
      new MoiConstraintDblFreq(0.002, adjstate.frameratemax),
      new MoiStrDblFreq(102, 3,
        MuiStyle1.intWidth, 786528, 64, 256*1024),
      new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
      -1069481952);
    ni_trigerate.setTip(fr, "The minimum period after application of "
      + "one trigger during which any additional triggers are ignored.");

    // The upper bound is the largest encodable exposure: a 16-bit line count times the largest
    // scale 2^7 times 0.0512 ms per line. That is 65536 × 128 × 0.0512 ≈ 429497 ms.
    ni_exposure = new MuiNumInput(this, fr, "Controlled Exposure",
      null, new RefDblVar(adjstate.exposure),
      new MoiConstraintDblTime(adjstate.expmin,
        Math.pow(2, 16) * Math.pow(2, 7) * 0.0512),
      new MoiStrDblTime(102, 3,
        MuiStyle1.intWidth, 6, 2, 2),
      new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
      -1069481952);
    ni_exposure.setTip(fr, "In camera modes where the duration of each "
      + "exposure is controlled externally (to the camera) and by the "
      + "imaging board, the duration of the exposure pulses.");

    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

    // Copies every widget value into adjstate before the enable rules run, since those rules read
    // adjstate.
    getMuiInput(null);
    setMuiDisable(camstate);

    MuiBoxN box_trig = new MuiBoxN(fr, "Trigger", new GridBagLayout(),
      3407872);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
      GridBagConstraints.EAST, lst_triggermode);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
      GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
      GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
      GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(box_trig, 0, -1, 1, 1,
      GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

    MuiBoxN box_res = new MuiBoxN(fr, "Resolution", new GridBagLayout(),
      3407872);
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_aoisub);

    // setMuiDisable selects these cards by the names "Capt" and "Trig".
    card0 = new MuiCard(393216);
    card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
    card0.addCard(fr, "Res", "Capt Res", box_res);
    card0.addCard(fr, "Trig", "Capt Trig", box_trig);

    card = new MuiCard(1310720);
    card.addCard(fr, "Capt", new MuiBox1(fr,
    	"Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(fr, "Preset", pan_saved);

    swingSetLayout(new BorderLayout());
    swingAdd("Center", new MuiBox1(camctrl_title, pan_camctrl));
    // Without a device the board name is used as the title; otherwise the configured model name
    // for the device's unit is used.
    swingAdd("West", new MuiBox1(dev == null ? kpxlib.getBoardName()
            : kpxlib.modelName(kpxlib.getConfModel(dev.getUnitID()), true),
        card));

    pack();
    setVisible(true);

    super.setHooks();
    }

  public void dispose()
    {
    // The panel's state is read before pan_camctrl.dispose runs. A ClassCastException from the
    // camera state leaves the keeper's earlier camstate in place.
    if ( pan_camctrl != null )
      {
      try {
        PIXCIDXXKodak42IParms.keeper.camstate[getUnitID()] =
	  (KodakMegaplusState) pan_camctrl.getCameraState(); }
      catch (ClassCastException e) { }
      PIXCIDXXKodak42IParms.keeper.rs232parm[getUnitID()] =
        (RS232SerialControlParms) pan_camctrl.getRS232Parms();
      PIXCIDXXKodak42IParms.keeper.adjstate[getUnitID()] =
	(PIXCIDXXKodak42IState) adjstate.clone();
      }
    if ( pan_camctrl != null )
      pan_camctrl.dispose();
    super.dispose();
    }

  public static int getAdjustPanelType()
    { return TYPECAMERACUSTOM; }

  void getMuiInput(Object source)
    {
    // A null source reads every widget. Both rate inputs write adjstate.framerate, so with a null
    // source the retrigger value, read last, is the one kept.
    adjstate.trigmode = dox_mode.getTheVar().get();
    adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
    adjstate.triginput = lst_triggerinput.getTheVar().get();

    if ( source == null || source == ni_framerate )
      adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
    if ( source == null || source == ni_trigerate )
      adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

    super.getMuiInput(source);
    }

  void setMuiInput()
    {
    lst_triggermode.updateVar(((KodakMegaplusState)camstate).trigMode);
    dox_mode.updateVar(adjstate.trigmode);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triggerinput.updateVar(adjstate.triginput);

    super.setMuiInput();
    }

  /**
   * Enables each control from the connection state, the camera trigger mode and adjstate. It
   * records the earlier active flags first, so that any control that has just become active brings
   * the trigger card forward.
   */
  void setMuiDisable(CameraState camstate, Jxcformat pxform, Jpxcamcard pxcmci,
      Jpxvidmode pxrmci)
    {
    KodakMegaplusState kmpstate = (KodakMegaplusState)camstate;

    boolean connected = pan_camctrl.isChannelOpenOrOffline();
    lst_triggermode.setActive(connected, 0);

    boolean restorable = dox_mode.getActive();
    boolean changeable1 = ni_framerate.getActive();
    boolean changeable2 = ni_exposure.getActive();
    boolean changeable3 = lst_triggerinput.getActive();
    boolean changeable4 = ni_trigerate.getActive();

    // Continuous Scan ('C','S') disables the single-shot/continuous choice and the trigger input.
    dox_mode.setActive(connected && kmpstate.trigMode !=
      IntX.CC('C', 'S'), 0);

    // The frame rate is editable only when the board generates pulses continuously with no
    // external trigger, in Controlled or Trigger camera mode.
    ni_framerate.setActive(connected && adjstate.trigmode == 'c'
      && adjstate.triginput == 'n'
      && (kmpstate.trigMode == IntX.CC('C', 'D')
        || kmpstate.trigMode == IntX.CC('T', 'R')), 0);
    ni_exposure.setActive(connected && kmpstate.trigMode ==
      IntX.CC('C', 'D'), 0);
    lst_triggerinput.setActive(connected && kmpstate.trigMode !=
      IntX.CC('C', 'S'), 0);

    // This depends only on the trigger input, not on the connection, and matches the flip choice
    // below.
    ni_trigerate.setActive(adjstate.triginput == '+' ||
      adjstate.triginput == '-', 0);
    flp_framerate.setFlip(adjstate.triginput == '+' ||
      adjstate.triginput == '-' ? 't' : 'f');

    // Show the trigger card when a control has just become active
    if ( (!restorable && dox_mode.getActive())
	|| (!changeable1 && ni_framerate.getActive())
	|| (!changeable2 && ni_exposure.getActive())
	|| (!changeable3 && lst_triggerinput.getActive())
	|| (!changeable4 && ni_trigerate.getActive()) )
      {
      try {
        // card and card0 stay null until the constructor builds them, so earlier calls skip the
        // card switch.
        if ( card != null && card0 != null )
          { card.setCard("Capt"); card0.setCard("Trig"); } }
      catch ( IllegalArgumentException e ) { }
      }

    super.setMuiDisable(camstate, pxform, pxcmci, pxrmci);
    }

  void setConstraints(CameraState camstate, Jxcformat pxform, Jpxcamcard pxcmci,
      Jpxvidmode pxrmci)
    {
    KodakMegaplusState kmpstate = (KodakMegaplusState)camstate;
    }

  /**
   * Decodes initialargs into adjstate and the camera state. Bit 0x0002 gives continuous, bit
   * 0x0004 gives exposeMode 'N', the upper halves give the line counts and bits 0x0380 give the
   * scale exponent.
   */
  void formatToCameraAndWidgets(CameraState camstate, Jxcformat pxform,
      Jpxcamcard pxcmci, Jpxvidmode pxvmci, Jpxvidparm pxvparm)
    {
    KodakMegaplusState kmpstate = (KodakMegaplusState)camstate;

    if ( (pxcmci.initialargs[0] & 2) == 0 )
      adjstate.trigmode = 's';
    else
      adjstate.trigmode = 'c';

    if ( (pxcmci.initialargs[0] & 4) == 0 )
      kmpstate.exposeMode = 'P';
    else
      kmpstate.exposeMode = 'N';

    kmpstate.bitdepth = pxform.pxform.pixbits[0];

    int overhead = 4;
    // Seconds per line unit: 512 clocks at camclock, which by default is 512 / 10e6 = 5.12e-5 s.
    double available_lines = 512.0/adjstate.camclock;

    // The +4 restores the overhead lines that ratecalc subtracts before storing.
    int exposure = ((pxcmci.initialargs[1] >> 16) & 0xffff) + overhead;
    int framerate = (pxcmci.initialargs[0] >> 16) & 0xffff;
    int num_frames = (pxcmci.initialargs[0] & 0x0380) >> 7;

    // Example: a stored send count of 15 with exponent 0 gives (15 + 4) × 5.12e-5 ≈ 0.000973 s,
    // which is stored as 0.973 ms.
    double send = exposure * available_lines * Math.pow(2, num_frames);
    double read = framerate * available_lines * Math.pow(2, num_frames);

    adjstate.exposure = send * 1e3;
    adjstate.framerate = 1.0 / (send + read);
    // With the shutter on, 0.015 s is added to each frame period.
    if ( kmpstate.shutter == IntX.CC('O', 'N') )
      { adjstate.framerate = 1.0 / (send + read + 0.015); }
    
    // A non-continuous setup in periodic mode 1 is read as Continuous Scan at the maximum rate.
    if ( (pxcmci.initialargs[0] & 0x0002) == 0 && pxform.pxform.periodic == 1 )
      {
      kmpstate.trigMode = IntX.CC('C', 'S');
      adjstate.framerate = adjstate.frameratemax;
      adjstate.trigmode = 's';
      }
    // Bit 0x0001 enables the trigger input and bit 0x0010 selects the falling edge; 0x0010 alone
    // still means no input.
    switch ( pxcmci.initialargs[0] & 0x0011 )
      {
      case 0x0000 :
      case 0x0010 :
        adjstate.triginput = 'n';
        break;
      case 0x0001 :
        adjstate.triginput = '+';
        break;
      case 0x0011 :
        adjstate.triginput = '-';
        break;
      };

    framemode(camstate, pxform, pxcmci);			// Sets periodic
    }

  /**
   * Encodes adjstate and the camera state into initialargs while keeping the bits that are not
   * rewritten here.
   */
  void cameraToFormatAndWidgets(CameraState camstate, Jxcformat pxform,
      Jpxcamcard pxcmci, Jpxvidmode pxvmci, Jpxvidparm pxvparm)
    {
    KodakMegaplusState kmpstate = (KodakMegaplusState)camstate;

    // Continuous Scan clears both the trigger-input bit and the continuous bit.
    if ( kmpstate.trigMode == IntX.CC('C', 'S') )
      {// Continuous Scan means single shot, no trigger input
      adjstate.trigmode = 's';
      adjstate.triginput = 'n';
      pxcmci.initialargs[0] &= ~0x0003;
      }
    if ( adjstate.trigmode == 'c' &&
      kmpstate.trigMode != IntX.CC('C', 'S') )
      { pxcmci.initialargs[0] |= 0x0002; }
    // The expose bit is cleared first so that a 'P' mode leaves it off.
    pxcmci.initialargs[0] &= ~0x0004;
    if ( kmpstate.exposeMode != 'P' )
      { pxcmci.initialargs[0] |= 0x0004; }

    ratecalc(camstate, pxform, pxcmci);

    framemode(camstate, pxform, pxcmci);		// Sets periodic
    }

  /**
   * Rebuilds both words from zero, so no stale bits carry over from the previous format.
   */
  void widgetsToCameraAndFormat(CameraState camstate, Jxcformat pxform,
      Jpxcamcard pxcmci, Jpxvidmode pxvmci, Jpxvidparm pxvparm, Object source)
    {
    KodakMegaplusState kmpstate = (KodakMegaplusState)camstate;

    pxcmci.initialargs[0] = 0;
    pxcmci.initialargs[1] = 0;

    if ( kmpstate.exposeMode != 'P' )
      { pxcmci.initialargs[0] |= 0x0004; }

    if ( adjstate.trigmode == 'c' )
      { pxcmci.initialargs[0] |= 0x0002; }

    // When the exposure is edited, the rate is set back to the maximum; ratecalc then recomputes
    // the read lines for the new exposure.
    if ( source == ni_exposure )
      {					// Reset frame rate to the maximum
      adjstate.framerate = adjstate.frameratemax;
      }

    ratecalc(camstate, pxform, pxcmci);

    // '+' sets 0x0001 only and '-' sets 0x0001 | 0x0010; these are the bits that
    // formatToCameraAndWidgets decodes.
    switch ( adjstate.triginput )
      {
      case '+' :
      case '-' :
        pxcmci.initialargs[0] |= 0x0001;
        pxcmci.initialargs[0] &= ~0x0010;
	if ( adjstate.triginput == '-' )
	  pxcmci.initialargs[0] |= 0x0010;
        break;
      case 'n' :
        pxcmci.initialargs[0] &= ~0x0001;
        break;
      };

    framemode(camstate, pxform, pxcmci);			// Sets periodic
    }

  /**
   * Bit 0x0008 marks that line counts are present and is set only outside Continuous Scan. Example
   * at 10 MHz in Controlled mode with 1 ms and 2.1 fps: send = 0.001 / 5.12e-5 ≈ 19.5 lines and
   * read ≈ 9300.6 − 19.5 ≈ 9281 lines. The read count is raised to ceil(9300.6) = 9301, and the
   * send count becomes 19.5 − 4 → 15.
   */
  private void ratecalc(CameraState camstate, Jxcformat pxform,
      Jpxcamcard pxcmci)
    {
    KodakMegaplusState kmpstate = (KodakMegaplusState)camstate;
    final double overhead_lines = 4.0;

    pxcmci.initialargs[0] &= 0xfc77;	// Clear period, scale and 0x0008 bits
    // Clears the send count in the upper half of initialargs[1] and keeps the lower half.
    pxcmci.initialargs[1] &= 0xffff;

    if ( kmpstate.trigMode != IntX.CC('C', 'S') )
      {
      pxcmci.initialargs[0] |= 0x0008;

      double available_lines = 512.0/adjstate.camclock;
      // Trigger mode uses the camera's own exposure; Controlled mode takes the board's exposure
      // instead.
      double send_lines = kmpstate.exposure/1000.0;
      if ( kmpstate.trigMode == IntX.CC('C', 'D') )
        send_lines = adjstate.exposure/1000.0;
      send_lines /= available_lines;

      // Read lines fill the rest of the frame period and are clamped at 0 when the exposure alone
      // exceeds it.
      double read_lines = Math.max(0.0,
        1.0/(available_lines*adjstate.framerate) - send_lines);

      // Halves both counts until each fits 16 bits. The exponent is stored in the 3-bit field
      // 0x0380, so at 7 the counts saturate at 65535.
      int num_frames = 0;
      while ( num_frames < 7 && ((int)send_lines > 65535
          || (int)read_lines > 65535) )
        { send_lines /= 2; read_lines /= 2; num_frames++; }
      if ( num_frames >= 7 )
        {
	num_frames = 7;
	send_lines = Math.min(send_lines, 65535);
	read_lines = Math.min(read_lines, 65535);
	}

      // In these modes the read time must cover at least one frame at frameratemax, and the send
      // time must be at least 8 lines at scale 1. Both minimums are divided by the current scale.
      if ( kmpstate.trigMode == IntX.CC('C', 'D') ||
	   kmpstate.trigMode == IntX.CC('T', 'R') )
	{
        double min_read_seconds = 1.0 / adjstate.frameratemax;
        if ( (int)read_lines < Math.ceil(min_read_seconds /
	    (available_lines * Math.pow(2, num_frames))) )
          read_lines = Math.ceil(min_read_seconds /
	    (available_lines * Math.pow(2, num_frames)));
      if ( (int)send_lines < Math.ceil(8 /
	  Math.pow(2, num_frames)) ) send_lines = Math.ceil(8 / Math.pow(2, num_frames));
	}

      // The overhead is subtracted here and added back by formatToCameraAndWidgets.
      send_lines = send_lines - overhead_lines;
      // With an external trigger the frame period comes from the trigger, so a single read line is
      // stored.
      if ( adjstate.triginput != 'n' )
	read_lines = 1.0;

      send_lines = Math.max(8.0, send_lines);
      read_lines = Math.max(1.0, read_lines);

      pxcmci.initialargs[1] |= ((int)send_lines<<16);
      pxcmci.initialargs[0] |= (num_frames<<7);
      pxcmci.initialargs[0] |= ((int)read_lines<<16);
      }

    // The rate is stored as vbfields per vbsecs with vbsecs = 100. For example, 2.1 fps gives 210
    // and a timeout of 2 × ceil(1000 / 210) = 10; max(1, …) avoids dividing by zero for rates
    // below 0.01.
    if ( kmpstate.trigMode == IntX.CC('T', 'R') ||
	 kmpstate.trigMode == IntX.CC('C', 'D') )
      pxform.pxform.vbfields = (int)(100.0 * adjstate.framerate);
    else
      pxform.pxform.vbfields = (int)(100.0 * adjstate.frameratemax);
    pxform.pxform.vbsecs = 100;
    pxform.timeout = 2 * (int)Math.ceil(1000.0/Math.max(1, pxform.pxform.vbfields));
    }

  /**
   * Periodic mode 2 is an external trigger without continuous pulses, 1 is continuous pulses, and
   * 4 is everything else with counts present. Without bit 0x0008 (Continuous Scan) the mode is
   * always 1.
   */
  private void framemode(CameraState camstate, Jxcformat pxform, Jpxcamcard pxcmci)
    {
    if ( (pxcmci.initialargs[0] & 0x0001) != 0
	&& (pxcmci.initialargs[0] & 0x0002) == 0
	&& (pxcmci.initialargs[0] & 0x0008) != 0 )
      pxform.pxform.periodic = 2;
    else if ( (pxcmci.initialargs[0] & 0x0002) != 0 &&
        (pxcmci.initialargs[0] & 0x0008) != 0 )
      pxform.pxform.periodic = 1;
    else
      pxform.pxform.periodic = 4;

    if ( (pxcmci.initialargs[0] & 0x0008) == 0 )
      pxform.pxform.periodic = 1;
    }

  /**
   * A change to the trigger-mode list is handed to the control panel's own list and action, which
   * updates the camera state, and then returns early. Other inputs refresh adjstate before the
   * common handling runs.
   */
  public void muiAction(Object source, Object detail, Object extra)
    {
    if ( source == lst_triggermode )
      {
      pan_camctrl.lst_triggermode.updateVar(lst_triggermode.getTheVar().get());
      pan_camctrl.muiAction(pan_camctrl.lst_triggermode, null);
      return;
      }

    if ( source instanceof MuiInput )
      getMuiInput(source);

    super.muiAction1(source, detail);
    }
  }
