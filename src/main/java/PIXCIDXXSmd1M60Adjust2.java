import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** The capture adjustment panel for the SMD 1M60 camera.
 */
class PIXCIDXXSmd1M60Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee
{
PIXCIDXXSmd1M60State adjstate = null;

/** The camera control panel. */
CameraControlRS232 pan_camctrl;

/** Whether the imaging board generates exposure pulses
 * continuously or single shot.
 */
MuiDoxInput dox_mode;

/** The camera frame rate. */
MuiNumInput ni_framerate;

/** The camera exposure time. */
MuiNumInput ni_exposure;

/** The external trigger retrigger minimum-period. */
MuiNumInput ni_trigerate;

/** The camera's external trigger setting. */
MuiListInput lst_triggerinput;

/** The camera's integrate mode; a duplicate of the camera control
 * panel's integrate mode list.
 */
MuiListInput lst_integratemode;

/** A flip between ni_framerate (free-running freq) and ni_trigerate
 * (retrigger period) depending upon whether an external trigger
 * is selected.
 */
MuiFlip flp_framerate;

/** The outer card control, holding the Capture tab. */
MuiCard card;
/** The inner card control, holding the Trigger tab. */
MuiCard card0;

public PIXCIDXXSmd1M60Adjust2(MuiFrame fr,
  Kpxlib kp, VideoImageObj iio, ImageVorkerVideo imagevorker,
  int options, int format, String amername)
    {
    // Bit 0 of options (value 1) discards the saved camera and panel state; bit 2 (value 4) discards
    // the saved serial parameters. Any other bits go only to the superclass.
    super(fr, kp, iio, imagevorker, true, options);

    /* Trash state if options requested or if none saved.
     */
    if ((options & 1) != 0
      || PIXCIDXXSmd1M60Parms.keeper.camstate[getUnitID()]==null)
	PIXCIDXXSmd1M60Parms.keeper.camstate[getUnitID()] = new SMD1M60State();
    // The panel edits a clone of the saved state, so the stored copy is only replaced when the
    // panel is disposed.
    if ((options & 1) == 0
      && PIXCIDXXSmd1M60Parms.keeper.adjstate[getUnitID()]!=null)
	captadjparms = adjstate = (PIXCIDXXSmd1M60State)
	  PIXCIDXXSmd1M60Parms.keeper.adjstate[getUnitID()].clone();
    else
	captadjparms = adjstate = new PIXCIDXXSmd1M60State();
    // Kept apart from bit 0, so the serial settings can survive a reset of the camera state.
    if ((options & 4) != 0
      || PIXCIDXXSmd1M60Parms.keeper.rs232parm[getUnitID()]==null)
	PIXCIDXXSmd1M60Parms.keeper.rs232parm[getUnitID()] =
		new RS232SerialControlParms();


    // A clone again: edits stay local until dispose() writes the control panel's state back.
    camstate = (SMD1M60State) PIXCIDXXSmd1M60Parms.keeper.camstate[getUnitID()].clone();

    MoiFrases frs = new MoiFrases(getClass());

    camctrl = pan_camctrl = new SMD1M60Control(this,
	(SMD1M60State) camstate, PIXCIDXXSmd1M60Parms.keeper.rs232parm[getUnitID()], "1M60_20", amername, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

    lst_integratemode = new MuiListInput(this,
      new RefIntVar(((SMD1M60State) camstate).integrateMode),
      frs, "Camera Int. Mode", MuiStyle1.intWidth, true, 32);
    // 0x69 and 0x65 are the chars 'i' and 'e'; setMuiDisable and cameraToFormatAndWidgets compare
    // integrateMode against these.
    lst_integratemode.addItem(frs, "Internal", 0x69);
    lst_integratemode.addItem(frs, "External", 0x65);
    lst_integratemode.fixVar();
    lst_integratemode.setTip(frs,
      "Camera's operating mode; a duplicate of the Integration Mode control for convenience. See the Dalsa (SMD) camera's manual for more information.");

    dox_mode = new MuiDoxInput(this,
      new RefIntVar(adjstate.trigmode), -1, true,
      131072);
    dox_mode.add(frs, "Single Shot", 's', true);
    dox_mode.add(frs, "Continuous", 'c', true);
    dox_mode.fixVar();
    dox_mode.setTip(frs,
      "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

    lst_triggerinput = new MuiListInput(this,
      new RefIntVar(adjstate.triginput), frs, "Trigger Input",
      MuiStyle1.intWidth, true, 32);
    lst_triggerinput.addItem(frs, "None", 'n');
    lst_triggerinput.addItem(frs, "Rising Edge", '+');
    lst_triggerinput.addItem(frs, "Falling Edge", '-');
    lst_triggerinput.fixVar();
    lst_triggerinput.setTip(frs,
      "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

    // Both this and ni_trigerate edit adjstate.framerate; which one the user sees is chosen by
    // flp_framerate.
    ni_framerate = new MuiNumInput(this, frs,
	"Controlled Frame Rate",
	null, new RefDblVar(adjstate.framerate),
	new MoiConstraintDblFreq(0.01, 110),
	new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
	  786438, 262144, 262144),
	new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
	-1069481952);
    ni_framerate.setTip(frs,
      "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

    ni_trigerate = new MuiNumInput(this, frs,
	"Min. Retrigger Period",
	null, new RefDblVar(adjstate.framerate),
	new MoiConstraintDblFreq(0.01, 110),
	new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
	  786528, 64, 262144),
	new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
	-1069481952);
    ni_trigerate.setTip(frs,
      "The minimum period after application of one trigger during which any additional triggers are ignored.");

    // Placeholder limits for a 20 MHz clock; setConstraints replaces them from adjstate.camclock.
    ni_exposure = new MuiNumInput(this, frs,
	"Controlled Exposure",
	null, new RefDblVar(adjstate.exposure),
	new MoiConstraintDblTime(0.0128, Math.pow(2, 16) * 4 * Math.pow(2,7) / 25000),
	new MoiStrDblTime(102, 3, MuiStyle1.intWidth,
	  7,
	  2,
	  2),
	new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
	-1069481952);
    ni_exposure.setTip(frs,
      "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");


    /* Put the framerate and re-trigger controls in a flip, so they can
     * be swapped for the sake of cleanliness.
     */
    flp_framerate = new MuiFlip();
    flp_framerate.addFlip('f', ni_framerate);
    flp_framerate.addFlip('t', ni_trigerate);

    // With a null source getMuiInput reads every widget. ni_trigerate is read last, so its value
    // ends up in adjstate.framerate.
    getMuiInput(null);

    setMuiDisable(camstate);

    /* Assemble the Trigger tab card.
     */
    MuiBoxN box_trigger = new MuiBoxN(frs, "Trigger", new GridBagLayout(),
      3407872);
    AwtX.gridBagAdd(box_trigger, 0, -1,
      1, 1, GridBagConstraints.EAST, lst_integratemode);
    AwtX.gridBagAdd(box_trigger, 0, -1,
      1, 1, GridBagConstraints.EAST, flp_framerate);
    AwtX.gridBagAdd(box_trigger, 0, -1,
      1, 1, GridBagConstraints.EAST, ni_exposure);
    AwtX.gridBagAdd(box_trigger, 0, -1,
      1, 1, GridBagConstraints.EAST, lst_triggerinput);
    AwtX.gridBagAdd(box_trigger, 0, -1,
      1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

    /* Assemble the Resolution tab card. */
    MuiBoxN box_res = new MuiBoxN(frs, "Resolution", new GridBagLayout(),
      3407872);
    AwtX.gridBagAdd(box_res, 0, -1,
      1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_aoiall, MuiStyle.getScaledVerticalInsets());
    AwtX.gridBagAdd(box_res, 0, -1,
      1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      btn_aoisub);


    /* Assemble the cards.
     */
    card0 = new MuiCard(393216);
    card0.addCard(frs, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frs, "Res", "Capt Res", box_res);
    card0.addCard(frs, "Trig", "Capt Trig", box_trigger);

    card = new MuiCard(1310720);
    card.addCard(frs, "Capt",
      new MuiBox1(frs, "Capture",
        new MuiBorderPanel(null, null, card0, null, box_live)));
    card.addCard(frs, "Preset", pan_saved);


    /* Assemble our displays.
     */
    swingSetLayout(new BorderLayout());
    swingAdd("Center", new MuiBox1(amername, pan_camctrl));
    swingAdd("West", new MuiBox1(
      iio==null? kp.getBoardName() : kp.modelName(kp.getConfModel(iio.getUnitID()), true),
      card));

    pack();
    setVisible(true);

    /* Connect CaptureAdjust listener: We need our own super's hooks too.
     */
    super.setHooks();
    }

public void dispose()
    {
    // Saves the camera, serial and panel state per unit so the next panel for this unit starts
    // from them. A state of another class is not saved, and the previous one is kept.
    if (pan_camctrl != null) {
	/* Save the presets.
	 */
	try {PIXCIDXXSmd1M60Parms.keeper.camstate[getUnitID()] = (SMD1M60State)
		pan_camctrl.getCameraState();
	} catch (ClassCastException ex) {
	}
	PIXCIDXXSmd1M60Parms.keeper.rs232parm[getUnitID()] =
	  (RS232SerialControlParms) pan_camctrl.getRS232Parms();
	PIXCIDXXSmd1M60Parms.keeper.adjstate[getUnitID()] =
	  (PIXCIDXXSmd1M60State) adjstate.clone();
	}

    if (pan_camctrl != null)
	pan_camctrl.dispose();
    super.dispose();
    }

public static int getAdjustPanelType()
    { return(TYPECAMERACUSTOM); }


/**
 * Copies widget values into adjstate. Only the edited rate widget is read, unless src is null.
 */
void getMuiInput(Object src)
    {
    adjstate.trigmode = dox_mode.getTheVar().get();
    adjstate.triginput = lst_triggerinput.getTheVar().get();
    adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
    if (src == null || src == ni_framerate)
	adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
    if (src == null || src == ni_trigerate)
	adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
    super.getMuiInput(src);
    }

void setMuiInput()
    {
    dox_mode.updateVar(adjstate.trigmode);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    ni_exposure.updateVar(adjstate.exposure);
    lst_triggerinput.updateVar(adjstate.triginput);
    lst_integratemode.updateVar(((SMD1M60State)camstate).integrateMode);
    super.setMuiInput();
    }

/**
 * Units are msec. At camclock 20e6, minexp is 256e3/20e6 = 0.0128; halving the clock for binning
 * doubles both limits.
 */
void setConstraints(CameraState cs, Jxcformat jxcf,
  Jpxcamcard jpxcc, Jpxvidmode jpxvm)
    {
    /* Exposure limits in msec, derived from the camera clock.
     */
    final double minexp = 256e3 / adjstate.camclock,
	maxexp = Math.pow(2, 16) * Math.pow(2, 7) * 256 * 1e3 / adjstate.camclock,
	maxfr = adjstate.maxfr;
    final double minfr = 0.01;

    ni_exposure.setConstraintsAndFix(
      new MoiConstraintDblTime(minexp, maxexp));
    ni_framerate.setConstraintsAndFix(
      new MoiConstraintDblFreq(minfr, maxfr));
    ni_trigerate.setConstraintsAndFix(
      new MoiConstraintDblFreq(minfr, maxfr));

    // The stored values are clamped too, because changing the constraints does not move adjstate.
    adjstate.exposure = Math.min(maxexp, Math.max(minexp, adjstate.exposure));
    adjstate.framerate = Math.min(maxfr, Math.max(minfr, adjstate.framerate));
    }



/**
 * Enables each control only in the camera modes where it has an effect.
 */
void setMuiDisable(CameraState cs, Jxcformat jxcf,
  Jpxcamcard jpxcc, Jpxvidmode jpxvm)
    {
    boolean je;
    SMD1M60State smd = (SMD1M60State) cs;

    /* The integrate mode is available only while the serial channel
     * is open or offline.
     */
     lst_integratemode.setActive(pan_camctrl
     	.isChannelOpenOrOffline(), 0);

    /* Now for our components:
     */

    final boolean
      odox = dox_mode.getActive(),
      onif = ni_framerate.getActive(),
      onie = ni_exposure.getActive(),
      olti = lst_triggerinput.getActive();
      // Active states are taken before the update, so the tab switch below reacts only to controls
      // that were just enabled.
      boolean onit = ni_trigerate.getActive();


    je = smd.syncMode == 'e';
    dox_mode.setActive(je, 0);

    // A board-generated rate applies only with external sync, continuous pulses and no external
    // trigger.
    je = je && adjstate.trigmode == 'c'
      && adjstate.triginput == 'n';
    ni_framerate.setActive(je, 0);

    je = smd.syncMode == 'e' && smd.integrateMode == 'e';
    ni_exposure.setActive(je, 0);

    je = smd.syncMode == 'e';
    lst_triggerinput.setActive(je, 0);

    // The retrigger period replaces the frame rate in the flip whenever an edge trigger is
    // selected.
    je = adjstate.triginput == '+'
      || adjstate.triginput == '-';

    ni_trigerate.setActive(je, 0);
    flp_framerate.setFlip(je ? 't' : 'f');

    /* Show the Trigger tab if any of its controls became active.
     */
    if (! odox && dox_mode.getActive()
      || ! onif && ni_framerate.getActive()
      || ! onie && ni_exposure.getActive()
      || ! olti && lst_triggerinput.getActive()
      || ! onit && ni_trigerate.getActive())
      {
      // An unknown card name is ignored; the tab then stays as it was.
      try
	  {
	  if (card != null && card0 != null)
	      {
	      card.setCard("Capt");
	      card0.setCard("Trig");
	      }
	  } catch (java.lang.IllegalArgumentException ilaex) {}
      }

    super.setMuiDisable(cs, jxcf, jpxcc, jpxvm);
    }


/**
 * Recovers the panel settings from the board's format and its initialargs words.
 */
void formatToCameraAndWidgets(CameraState cs, Jxcformat jxcf,
  Jpxcamcard jpxcc, Jpxvidmode jpxvm, Jpxvidparm jpxvp)
    {
    SMD1M60State smd = (SMD1M60State) cs;

    // Narrow frames are taken to mean 2x binning.
    smd.binningMode = jxcf.pxform.xdim < 512? 2: 1;

    if ((jpxcc.initialargs[0] & 2) == 0)
	adjstate.trigmode = 's';
    else
	adjstate.trigmode = 'c';

    // A zero shutterControl leaves the exposure unchanged instead of dividing by zero.
    if (smd.shutterControl != 0)
	adjstate.exposure = 1. / smd.shutterControl;
    // frameRate is held in tenths, so 150 gives 15 Hz.
    adjstate.framerate = smd.frameRate / 10.;
    if (smd.aoiMode == 'p')
        adjstate.framerate = smd.aoiFps;
    if (smd.syncMode == 'e')
	{
	/* Recover exposure and frame period from the counts
	 * and clock divider.
	 */
	final double pixtime = 512./adjstate.camclock;	/* in sec. */
	// Same layout as ratecalc writes: the exposure count is in the high 16 bits of word 1, the
	// overhead count in the high 16 bits of word 0, and the clock divide in bits 7-9.
	final int exposime = (jpxcc.initialargs[1] >> 16) & 0xffff,
	    framtime = (jpxcc.initialargs[0] >> 16) & 0xffff,
	    divider= (jpxcc.initialargs[0]
		& 0x380)>>7;

	// At a 20 MHz clock one count is 512/20e6 = 25.6 usec. 1000 counts with divider 1 give 51.2
	// msec.
	final double exp_s = exposime * pixtime * Math.pow(2, divider),
	    tot_s = framtime * pixtime * Math.pow(2, divider);
	adjstate.exposure = exp_s * 1e3;
	adjstate.framerate = 1/(exp_s + tot_s);
	}
    // Bit 0x01 enables the trigger and 0x10 selects the falling edge. 0x10 without 0x01 still
    // means no trigger.
    switch(jpxcc.initialargs[0] & (0x01 | 0x10))
	{
	case 0x01: /* Rising external trig */
	adjstate.triginput = '+';
	break;

	case (0x01 | 0x10):/* Falling external trig */
	adjstate.triginput = '-';
	break;

	case 0: case 0x10:
	adjstate.triginput = 'n';
	break;
	}
    framemode(cs, jxcf, jpxcc);
    }

/**
 * Derives the grabber format and panel defaults from the camera state.
 */
void cameraToFormatAndWidgets(CameraState cs, Jxcformat jxcf,
  Jpxcamcard jpxcc, Jpxvidmode jpxvm, Jpxvidparm jpxvp)
    {
    SMD1M60State smd = (SMD1M60State) cs;
    // fval and camclock are reset on every call, so the halving for binning below does not
    // compound.
    adjstate.fval = 0.016;
    adjstate.camclock = 20e6;

    /* Default to non-ADF mode:
     */
    jpxcc.initialargs[0] &= ~4;
    // With any sync other than 'e', the board neither triggers nor times pulses; bit 4 set makes
    // framemode choose 1.
    if (smd.syncMode != 'e')
	{
	adjstate.trigmode = 's';
	adjstate.triginput = 'n';
	jpxcc.initialargs[0] &= ~3;
	jpxcc.initialargs[0] |= 4;
	}

    if (smd.binningMode == 1)
	{
	jxcf.pxform.xdim = 512;
	jxcf.pxform.ydim = 1024;
	jxcf.hoffset = 10;
        jxcf.voffset = 7;
	adjstate.fval = 0.008499999999999999;
	}
    else
	{
	// 2x binning runs at half the clock: 10 MHz, 256x512, and half the minimum overhead.
	adjstate.camclock = adjstate.camclock / 2.0;
	jxcf.pxform.xdim = 256;
	jxcf.pxform.ydim = 512;
	jxcf.hoffset = 8;
	jxcf.voffset = 7;
	adjstate.fval = 0.0042499999999999994;
	}
    jxcf.hclkfreq = (int) adjstate.camclock;
    adjstate.framerate = smd.frameRate / 10.;
    adjstate.maxfr = smd.frameRate / 10.;
    if (smd.aoiMode == 'p')
	{
	adjstate.framerate = smd.aoiFps;
	adjstate.maxfr = smd.aoiFps;
	// aoiLines counts unbinned lines, so binning halves it.
	if (smd.binningMode == 1)
	    jxcf.pxform.ydim = smd.aoiLines;
	else
	    jxcf.pxform.ydim = smd.aoiLines / 2;
	}
    if (smd.integrateMode == 0x69)
        adjstate.exposure = 0;

    // ratecalc must run first: it sets bits of initialargs[0] that framemode reads.
    ratecalc(cs, jxcf, jpxcc);
    framemode(cs, jxcf, jpxcc);
    }

void widgetsToCameraAndFormat(CameraState cs, Jxcformat jxcf,
  Jpxcamcard jpxcc, Jpxvidmode jpxvm, Jpxvidparm jpxvp, Object src)
    {
    SMD1M60State smd = (SMD1M60State) cs;

    // Both words are rebuilt from scratch on every widget change.
    jpxcc.initialargs[0] = 0;	/* Mode */
    jpxcc.initialargs[1] = 0;	/* Exposure */

    jpxcc.initialargs[0] |= 4;

    /* External triggers are always free-running.
     */
    if (adjstate.triginput != 'n')
	{
	adjstate.trigmode = 'c';
	}

    /* Free-running mode:
     */
    if (adjstate.trigmode == 'c')
	jpxcc.initialargs[0] |= 2;

    double mult = 1.;
    double overhead = 1.;
    int clkdiv = 0;
    // The camera's own frame time. It is kept when sync is not 'e', and ratecalc then reports its
    // reciprocal as the frame rate.
    adjstate.frametime = 10./smd.frameRate;
    if (smd.aoiMode == 'p')
        adjstate.frametime = 1. / smd.aoiFps;
    /* Clip the framerate to the maximum.
     */
    adjstate.framerate = Math.min(adjstate.framerate,
      adjstate.maxfr);
    /* If the edit was to the exposure option, then set the framerate
     * to the maximum.
     */
    if (src == ni_exposure)
      {
        // Requesting the maximum rate lets ratecalc stretch the frame only as far as the new
        // exposure needs, giving the fastest rate that exposure allows.
        adjstate.framerate = adjstate.maxfr;
      }

    ratecalc(cs, jxcf, jpxcc);
    switch(adjstate.triginput)
	{
      case '+':
	jpxcc.initialargs[0] |= 0x01;
	jpxcc.initialargs[0] &= ~0x10;
	break;
      case '-':
	jpxcc.initialargs[0] |= 0x01;
	jpxcc.initialargs[0] |= 0x10;
	break;
      case 'n':
	jpxcc.initialargs[0] &= ~0x01;
	break;
	}

    // The number of whole frames in 10 s: at 15 Hz, 150 frames. The timeout is then
    // 2*ceil(100/150) = 2.
    jxcf.pxform.vbfields = (int) (10. / adjstate.frametime);
    			/* frames rounded downward */
    jxcf.pxform.vbsecs = 10;
    			/* ceiling time period in sec. */
    jxcf.timeout = 2 * (int) Math.ceil(100. / Math.max(1, jxcf.pxform.vbfields));
    framemode(cs, jxcf, jpxcc);
    }

/** Deduce the framerate fields of a frame grabber format-descriptor
 * requesting a specified camera exposure and frame-rate.
 *<br>Reads:<ul>
 *  <li>adjstate exposure and frame rate settings
 * </ul>Writes:<ul>
 *  <li>jpxcc.initialargs
 *  <li>adjstate timing data
 * </ul>
 */
private void ratecalc(CameraState cs, Jxcformat jxcf,
  Jpxcamcard jpxcc)
    {
    SMD1M60State smd = (SMD1M60State) cs;

    // 0xfc7f keeps bits 0-6 and 10-15, clearing the clock divide (bits 7-9) and the overhead count
    // (bits 16 and up).
    jpxcc.initialargs[0] &= 0xfc7f;		/* clear clock divide and overhead */
    jpxcc.initialargs[1] &= 0xffff;		/* mask out exposure! */

    /* Now set the exposure and overhead counts.
     */
    double mult = 1.; /* exposure count */
    double overhead = 1. /* overhead */;
    double expostim = 0;
    int clkdiv = 0;
    // The counts are computed only for external sync; otherwise both stay at 1 and the divider at
    // 0.
    if (smd.syncMode == 'e')
	{
        jpxcc.initialargs[0] &= ~4;

	final double pixtime = 512./adjstate.camclock;	/* in sec. */
	expostim = adjstate.exposure / 1e3;
	adjstate.frametime = 1./adjstate.framerate;

	double fpmstim = expostim / pixtime;

	// Example at 20 MHz (25.6 usec per count): a 10 msec exposure is 390.6 counts, and a 15 Hz
	// frame is 2604.2 counts, leaving 2213.5 overhead counts.
	overhead = adjstate.frametime/pixtime - fpmstim;
	// The overhead never drops below fval; if the exposure leaves too little, the frame time grows
	// and the rate falls.
	overhead = Math.max(adjstate.fval/pixtime, overhead);
	adjstate.frametime = (overhead + fpmstim) *pixtime;
	/* Halve the counts until they fit in 16 bits, at most 7 times. */
	while (clkdiv <= 7 && ( (int) fpmstim > 0xffff
	  || (int) overhead > 0xffff ))
	  {
	  // Each halving doubles the divider, so 78125 counts become 39062.5 with clkdiv 1.
	  fpmstim /= 2.; overhead /= 2.; ++ clkdiv;
	  }
	// Past a divide of 2^7, the divider is held at 7 and the counts are clipped to 16 bits.
	if (clkdiv >= 8)
	  {
	  clkdiv = 7;
	  fpmstim = Math.min(fpmstim, (double) (0xffff));
	  overhead = Math.min(overhead, (double) (0xffff));
	  }
	// The counts are at least 1, so the camera never gets a zero count.
	mult = Math.max(fpmstim, 1);	/* frame exposure */
	overhead = Math.max(overhead, 1);
	}
    adjstate.framerate = 1. / adjstate.frametime;
    jpxcc.initialargs[1] |= ((int) mult) << 16;	/* Exposure */
    jpxcc.initialargs[0] |= clkdiv << 7;	/* Clock divide */
    jpxcc.initialargs[0] |= ((int) overhead) << 16;
    				/* Overhead */
    }

/** Deduce the framemode fields of a frame grabber format-descriptor
 * from the trigger and mode bits.
 *<br>Reads:<ul>
 *  <li>jpxcc.initialargs [state]
 * </ul>Writes:<ul>
 *  <li>jxcf.pxform [timing]
 * </ul>
 */
private void framemode(CameraState cs, Jxcformat jxcf,
  Jpxcamcard jpxcc)
    {
    // Bit 0 is the trigger enable, bit 1 continuous pulses, and bit 4 the mode set when sync is
    // not 'e'.
    if ((jpxcc.initialargs[0] & 1) != 0
        && (jpxcc.initialargs[0] & 2) == 0
        && (jpxcc.initialargs[0] & 4) == 0)
	/* External trigger, not free-running.
	 */
	jxcf.pxform.periodic = 2;
    else
    if ((jpxcc.initialargs[0] & 2) != 0
         && (jpxcc.initialargs[0] & 4) == 0)
	/* Free-running.
	 */
	jxcf.pxform.periodic = 1;
    else
	jxcf.pxform.periodic = 4;
    // Bit 4 overrides every other combination.
    if ((jpxcc.initialargs[0] & 4) != 0)
        jxcf.pxform.periodic = 1;
    }



/** Handle input events; integrate mode changes are forwarded to the
 * camera control panel.
 */
public void muiAction(Object o, Object ev, Object extra)
    {
    // The camera panel owns the integrate mode; this copy only forwards the value and runs that
    // panel's handler.
    if (o == lst_integratemode)
	{
	((SMD1M60Control) pan_camctrl).lst_integratemode.updateVar(lst_integratemode.getTheVar().get());
	((SMD1M60Control) pan_camctrl).muiAction(((SMD1M60Control) pan_camctrl).lst_integratemode,
	  null);
	// Returns so this event is not also passed to muiAction1.
	return;
	}
    else
	{
	if (o instanceof MuiInput)
	    getMuiInput(o);
	}

    super.muiAction1(o, ev);
    }

}
