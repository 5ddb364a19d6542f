/*
 * Builds the capture adjustment dialog for one camera unit, placing the base class's buffer,
 * resolution and preset widgets beside a serial camera control panel and a set of trigger and
 * timing widgets. Per-unit camera state, serial parameters and adjustment state are read as clones
 * from the static keeper arrays when the dialog opens, and written back in dispose. Widget edits
 * go through muiAction and getMuiInput into adjstate, and setMuiDisable enables each widget from
 * the camera state. cameraToFormatAndWidgets and widgetsToCameraAndFormat turn that state into
 * format dimensions, frame timing and bit fields of cmcb.initialargs, and each ends in framemode,
 * which picks the periodic setting.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXHitachKPF102Adjust2
extends XCAPCaptureAdjust2
implements MuiInputee
{
    MuiNumInput ni_integrationtime;
    MuiNumInput ni_framerate;
    /**
     * Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of the
     * two at a time.
     */
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerinput;
    MuiListInput lst_expmode;
    MuiDoxInput dox_mode;
    MuiFlip flp_framerate;
    MuiCard card;
    MuiCard card0;
    /**
     * Working copy of the adjustment state, also held by the base class as captadjparms; dispose
     * saves a clone of it in the keeper slot for this unit.
     */
    PIXCIDXXHitachKPF102State adjstate = null;
    HitachiKPF102Control pan_camctrl;
    String camtitle;
    int submodel;

    public PIXCIDXXHitachKPF102Adjust2(
	MuiFrame parent,
	Kpxlib kpx,
	VideoImageObj vio,
	ImageVorkerVideo imgvor,
	int flags,
	int submodel,
	String camtitle
    )
    {
	super(parent, kpx, vio, imgvor, true, flags);
        this.camtitle = camtitle;
        this.submodel = submodel;
	// Flag bit value 1 forces a fresh camera state; without it the keeper's saved state for this
	// unit is reused and is only created when that slot is still null.
	if ((flags&1) != 0
	    || PIXCIDXXHitachKPF102Parms.keeper.camstate[getUnitID()] == null)
	{ PIXCIDXXHitachKPF102Parms.keeper.camstate[getUnitID()] = new HitachiKPF102State(); }
	// Same rule for the adjustment state; the saved entry is cloned so that edits made in this
	// dialog do not touch the keeper's copy until dispose stores them.
	if ((flags&1) != 0
	    || PIXCIDXXHitachKPF102Parms.keeper.adjstate[getUnitID()] == null)
	{ captadjparms = adjstate
	    = new PIXCIDXXHitachKPF102State();
	} else {
            captadjparms = adjstate
          = (PIXCIDXXHitachKPF102State)PIXCIDXXHitachKPF102Parms.keeper.adjstate[getUnitID()].clone();
        }
	// Flag bit value 4 forces fresh serial parameters for this unit, independent of flag bit value
	// 1.
	if ((flags&4) != 0
	    || PIXCIDXXHitachKPF102Parms.keeper.rs232parm[getUnitID()] == null)
	{ PIXCIDXXHitachKPF102Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms(); }

	// The control panel works on a clone; dispose copies the panel's camera state back into the
	// keeper.
	camstate = (HitachiKPF102State)PIXCIDXXHitachKPF102Parms.keeper.camstate[getUnitID()].clone();
	// Flag bit value 0x40 passes NOSHOWANDTELL to the control panel; otherwise the panel gets 0.
	camctrl = pan_camctrl = new HitachiKPF102Control(
	    this, (HitachiKPF102State)camstate, PIXCIDXXHitachKPF102Parms.keeper.rs232parm[getUnitID()], camtitle, "", (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
	/* display widgets, camera properties */
	final MoiFrases frases = new MoiFrases(getClass());

	// Edits the camera's own mode field; muiAction forwards each change to the control panel's
	// mode list rather than writing adjstate.
	lst_expmode = new MuiListInput(this,
	    new RefIntVar(((HitachiKPF102State)camstate).mode), frases, "Camera Mode",
	    MuiStyle1.intWidth, true, 32);
	lst_expmode.addItem(frases, "Fixed Shutter", 102);
	lst_expmode.addItem(frases, "Triggered", 116);
	lst_expmode.addItem(frases, "Sync Non-Reset", 115);
	lst_expmode.fixVar();
	lst_expmode.setTip(frases,
	    "Camera's operating mode; a duplicate of the Mode control for convenience. See "
	    +"the Hitachi camera's manual for more information.");

	// Mode 115 is single shot and 99 is continuous; widgetsToCameraAndFormat forces 99 whenever an
	// edge trigger is selected.
	dox_mode = new MuiDoxInput(this,
	    new RefIntVar(adjstate.mode),
	    -1,
	    true, 131072);
	dox_mode.add(frases, "Single Shot", 115, true);
	dox_mode.add(frases, "Continuous", 99, true);
	dox_mode.fixVar();
	dox_mode.setTip(frases,
	    "In camera modes where initiation of each exposure is "
	    +"controlled externally (to the camera), whether the imaging board "
	    +"is to continuously generate periodic exposure pulses.");
	// Value 110 means no trigger, 43 rising edge and 45 falling edge; widgetsToCameraAndFormat
	// maps these onto bit values 1 and 0x10 of initialargs[0].
	lst_triggerinput = new MuiListInput(this,
	    new RefIntVar(adjstate.trigger), frases, "Trigger Input",
	    MuiStyle1.intWidth, true, 32);
	lst_triggerinput.addItem(frases, "None", 110);
	lst_triggerinput.addItem(frases, "Rising Edge", 43);
	lst_triggerinput.addItem(frases, "Falling Edge", 45);
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(frases,
	    "In camera modes where initiation of each exposure is "
	    +"controlled externally (to the camera), how each single exposure is" 
	    +" to be triggered: By clicking Snap (no external trigger), the rising"
	    +" edge of an external trigger, or the falling edge of an external trigger.");
	// Accepts 80 microseconds to 1200 seconds, stepping by 0.0008; the timing code later subtracts
	// 240 microseconds from this value.
	ni_integrationtime = new MuiNumInput(this,
	    frases, "Controlled Integration", null, new RefDblVar(adjstate.integration),
	    new MoiConstraintDblTime(80.e-6, 1200.),
	    new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 4, 4),
	    new MoiIncDecDbl(0.0008), MuiStyle1.intWidth,
	    -1069481952);
	ni_integrationtime.setTip(frases,
	    "In camera modes where the duration of each exposure is controlled externally"
	    +" (to the camera) and by the imaging board, the duration of the exposure pulses.");

	// The 140 Hz ceiling is a starting value; setConstraints narrows it from the scan and binning
	// settings.
	ni_framerate = new MuiNumInput(this,
	    frases, "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(1./1200., 140.),
	    new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
	      786438,
	      262144, 262144),
	    new MoiIncDecDbl(1.), MuiStyle1.intWidth, -1069481952);
	ni_framerate.setTip(frases,
	    "In camera modes where the initiation of each exposure is "
	    +"controlled externally (to the camera) and where the imaging board "
	    +"is generating periodic exposure pulses, the period, or rate, of the "
	    +"exposure pulses.");
	ni_trigerate = new MuiNumInput(this,
	    frases, "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(1./1200., 140.),
	    new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
	      786528,
	      64, 262144),
	    new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
	ni_trigerate.setTip(frases,
	    "The minimum period after application of one trigger during which any "
	    +"additional triggers are ignored.");
	// Key 102 shows the free-run rate and key 116 the retrigger period; setMuiDisable picks the
	// key from the trigger input.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);
	// A null source makes getMuiInput read every widget into adjstate before the enable states are
	// set from camstate.
	getMuiInput(null); setMuiDisable(camstate);

	final MuiBoxN b1 = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
	    AwtX.gridBagAdd(b1, 0,-1, 1,1, GridBagConstraints.EAST, lst_expmode);
	    AwtX.gridBagAdd(b1, 0,-1, 1,1, GridBagConstraints.EAST, ni_integrationtime);
	    AwtX.gridBagAdd(b1, 0,-1, 1,1, GridBagConstraints.EAST, flp_framerate);
	    AwtX.gridBagAdd(b1, 0,-1, 1,1, GridBagConstraints.EAST, lst_triggerinput);
	    // The vertical inset of 50 sets the mode choice apart from the trigger rows above it.
	    AwtX.gridBagAdd(b1, 0,-1, 1,1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

	final MuiBoxN b2 = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
	    AwtX.gridBagAdd(b2, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	    AwtX.gridBagAdd(b2, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
	// The tab names "Trig" here and "Capt" below are what setMuiDisable selects by name, so
	// renaming them breaks that switch.
	card0 = new MuiCard(393216);
	    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	    card0.addCard(frases, "Res", "Capt Res", b2);
	    card0.addCard(frases, "Trig", "Capt Trig", b1);
	card = new MuiCard(1310720);
	    card.addCard(frases, "Capt",
		new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
	    card.addCard(frases, "Preset", pan_saved);
	this.swingSetLayout(new BorderLayout());
	// Without a video object the board name is shown; otherwise the configured model of that unit
	// is shown.
	final String capnam = (vio==null)
	? kpx.getBoardName()
	: kpx.modelName(kpx.getConfModel(vio.getUnitID()), true);
	swingAdd(BorderLayout.WEST, new MuiBox1(capnam, card));
	swingAdd(BorderLayout.CENTER,
	    new MuiBox1(camtitle, new MuiBorderPanel(null, pan_camctrl, null, null, null)));

	// Hooks are installed only after the window is packed and shown.
	pack(); setVisible(true); super.setHooks();
    }

    /**
     * Stores this unit's panel camera state, serial parameters and a clone of adjstate in the
     * keeper, so the next dialog for this unit starts from them.
     */
    public void dispose()
    {
	if (pan_camctrl != null)
	{
	  // If the panel's state is not the expected type the cast throws, and the keeper keeps its
	  // earlier camera state.
	  try {
	    PIXCIDXXHitachKPF102Parms.keeper.camstate[getUnitID()]
		= (HitachiKPF102State)pan_camctrl.getCameraState();
	  } catch (ClassCastException e)
	  {
	  }
	  PIXCIDXXHitachKPF102Parms.keeper.rs232parm[getUnitID()]
	    = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
	  PIXCIDXXHitachKPF102Parms.keeper.adjstate[getUnitID()]
	    = (PIXCIDXXHitachKPF102State)adjstate.clone();
	}
	// The panel is disposed only after its state and serial parameters have been read out.
	if (pan_camctrl != null) { pan_camctrl.dispose(); }
	super.dispose();
    }
    public static int getAdjustPanelType()
    { return TYPECAMERACUSTOM; }
    /**
     * Both frame-rate widgets write adjstate.framerate; with a null source both run and
     * ni_trigerate, read last, wins, while a widget source copies only the widget that fired.
     */
    void getMuiInput(Object source)
    {
	adjstate.integration = ((RefDbl)ni_integrationtime.getTheVar()).get();
	adjstate.trigger = lst_triggerinput.getTheVar().get();
	adjstate.mode = dox_mode.getTheVar().get();
	if (source == null || source == ni_framerate)
	{ adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get(); }
	if (source == null || source == ni_trigerate)
	{ adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get(); }
	super.getMuiInput(source);
    }
    /**
     * Both frame-rate widgets receive the same framerate, so whichever the flip shows is current.
     */
    void setMuiInput()
    {
	lst_expmode.updateVar(((HitachiKPF102State)camstate).mode);
	ni_integrationtime.updateVar(adjstate.integration);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.trigger);
	dox_mode.updateVar(adjstate.mode);
	super.setMuiInput();
    }

    void setMuiDisable(
	CameraState cst, Jxcformat jxcformat,
	Jpxcamcard cmcb, Jpxvidmode vdmc
    )
    {
	final HitachiKPF102State cx = (HitachiKPF102State)cst;
	/* update displays */
	lst_expmode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0); /* camera mode needs camera control panel */
	// Earlier active states are kept so that newly enabled widgets can bring the trigger tab into
	// view.
	final boolean oldaa = ni_integrationtime.getActive(),
	  oldab = ni_framerate.getActive(),
	  oldac = lst_triggerinput.getActive(),
	  oldad = dox_mode.getActive(),
	  oldai = ni_trigerate.getActive();
	// Integration is editable only with cx.fd set and the camera in mode 116, the value listed as
	// "Triggered".
	ni_integrationtime.setActive(
	    cx.fd && cx.mode==116, 3);
	// The free-run rate is active only with cx.fd, continuous mode (99) and no trigger (110).
	ni_framerate.setActive(cx.fd && adjstate.mode==99
	    && adjstate.trigger==110, 0);
	lst_triggerinput.setActive(cx.fd, 0);
	dox_mode.setActive(cx.fd, 0);
	// The retrigger period follows only the trigger choice and does not depend on cx.fd.
	ni_trigerate.setActive(adjstate.trigger==43
	    || adjstate.trigger==45, 0);
	flp_framerate.setFlip(
	    (adjstate.trigger==43
	      || adjstate.trigger==45
	    ) ? 116 : 102);
	/* show what's newly enabled */
	if ((!oldaa && ni_integrationtime.getActive())
	    || (!oldab && ni_framerate.getActive())
	    || (!oldac && lst_triggerinput.getActive())
	    || (!oldad && dox_mode.getActive())
	    || (!oldai && ni_trigerate.getActive())
	) try {
	  // card and card0 stay null until the constructor builds them, so earlier calls skip the tab
	  // switch; an unknown tab name is ignored.
	  if (card!=null && card0!=null)
	  {
	    card.setCard("Capt"); card0.setCard("Trig");
	  }
	} catch (IllegalArgumentException e) { }
	super.setMuiDisable(cst, jxcformat, cmcb, vdmc);
    }
    void setConstraints(
	CameraState cst, Jxcformat jxcformat,
	Jpxcamcard cmcb, Jpxvidmode vdmc
    )
    {
	HitachiKPF102State cx = (HitachiKPF102State)cst;
	// For a full scan the ceiling is 24 Hz when binning is 258 and cx.fd is clear, else 12 Hz; a
	// saved rate of 30 Hz is clamped to 12.
	if (cx.partialscan == 0)
	{
	  final double lolim = 1./1200., hilim = cx.binning==258 && !cx.fd ? 24. : 12.;
	  ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(lolim, hilim));
	  ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(lolim, hilim));
	  adjstate.framerate = Math.min(hilim, Math.max(lolim, adjstate.framerate));
	}
	if (cx.partialscan == 1)
	{
	  // For a partial scan the ceiling follows scanarea, e.g. 128 gives 63 Hz; any other scanarea
	  // gives 0 and leaves the constraints and rate unchanged.
	  final double lolim = 1./1200., hilim1 = cx.scanarea==16 ? 140.
	    : cx.scanarea==32 ? 120.
	    : cx.scanarea==64 ? 92.
	    : cx.scanarea==128 ? 63.
	    : cx.scanarea==256 ? 39.
	    : cx.scanarea==512 ? 22.
	    : 0.;
	  if (hilim1 != 0.)
	  {
	      ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(lolim, hilim1));
	      ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(lolim, hilim1));
	      adjstate.framerate = Math.min(hilim1, Math.max(lolim, adjstate.framerate));
	  }
	}
	// Words 8 to 11 of initialargs are set to the same constants on every call.
	cmcb.initialargs[8] = 1;
	cmcb.initialargs[9] = 65535;
	cmcb.initialargs[10] = 80;
	cmcb.initialargs[11] = 1000000;
    }
    void formatToCameraAndWidgets(
	CameraState cst, Jxcformat jxcformat,
	Jpxcamcard cmcb, Jpxvidmode vdmc, Jpxvidparm vdpb
    )
    {
	// The cast throws ClassCastException if cst is not a HitachiKPF102State.
	HitachiKPF102State cx = (HitachiKPF102State)cst;
    }
    void cameraToFormatAndWidgets(
	CameraState cst, Jxcformat jxcformat,
	Jpxcamcard cmcb, Jpxvidmode vdmc, Jpxvidparm vdpb
    )
    {
	HitachiKPF102State cx = (HitachiKPF102State)cst;
	// triga is set for modes 102 and 116 with cx.fd set, trigb only for 116.
	adjstate.triga = (cx.mode==102
	  || cx.mode==116) && cx.fd;
	adjstate.trigb = cx.mode==116 && cx.fd;
	// Timing counts in 80-microsecond ticks; t0 of 240 microseconds is taken off the requested
	// integration and added back in syncdt.
	final double hlen = .00008, t0 = hlen*3.;
	final double integ0 = adjstate.integration
	    - t0;
	double integ;
	// Binning 258 on a full scan without cx.fd gives half height, 515 lines, with the vertical
	// aspect doubled to keep pixels proportional.
	final boolean t1 = (cx.binning==258
		&&!cx.fd && cx.partialscan == 0);
	if (t1)
	{
	  jxcformat.pxform.ydim = 515;
	  jxcformat.pxform.xaspect = 30;
	  jxcformat.pxform.yaspect = 60;
	  integ = 1./24.;
	} else {
	  if (cx.partialscan == 0)
	  {
	    jxcformat.pxform.ydim = 1030;
	    jxcformat.pxform.xaspect = 30;
	    jxcformat.pxform.yaspect = 30;
	  } else {
	    jxcformat.pxform.ydim = cx.scanarea;
	    jxcformat.pxform.xaspect = 30;
	    jxcformat.pxform.yaspect = 30;
	  }
	  integ = 1./12.;
	}
	jxcformat.pxform.xdim = 1300;
	jxcformat.hoffset = 192;
	jxcformat.voffset = 2;
	// With partial scan and scanposition 99 the vertical offset depends on scanarea, e.g. 256
	// gives 38; a scanarea of 16 keeps 43.
	if (cx.partialscan == 1 && cx.scanposition == 99)
	{
	  jxcformat.voffset = 43;
	  if (cx.scanarea == 512)
	      jxcformat.voffset = 33;
	  if (cx.scanarea == 256)
	      jxcformat.voffset = 38;
	  if (cx.scanarea == 128)
	      jxcformat.voffset = 40;
	  if (cx.scanarea == 64)
	      jxcformat.voffset = 42;
	  if (cx.scanarea == 32)
	      jxcformat.voffset = 43;
	}
	if (!adjstate.triga && !adjstate.trigb
	  && !cx.fd && cx.mode==116)
	{ integ = 1./cx.shutter; }
	// Without cx.fd the integration field is overwritten with the derived value, such as 1/12
	// second for a full scan.
	if (!cx.fd)
	  adjstate.integration = integ;
	if (cx.fd)
	{ /* for computations of integrations, use integ and ncks */
	  jxcformat.hoffset = 192;
	  jxcformat.voffset = 1;
	  integ = Math.max(0., integ0);
	  double ncks = adjstate.framerate;
	  if (adjstate.triga && !adjstate.trigb)
	  { integ = 1./cx.shutter;
	  }
	  /* set up prescaler */
	  int xlim = -1;
	  final int ncks1 = 1044;
	  // The gate (gap) time is the frame period minus integration; both are converted to ticks,
	  // e.g. 0.01 s at 10 Hz gives 125 chip and 1125 gate ticks.
	  double gatetyme = Math.max(0., 1./ncks - integ),
	    chiptyme = integ/.00008,
	    charetyme = gatetyme/.00008;
	  // Both counts are halved until each fits in 16 bits; xlim ends one below the number of
	  // halvings, e.g. 125000 ticks halve once to 62500 with xlim 0, and it is clamped to 7 below.
	  while (xlim <= 7&&!(chiptyme<=65535 && charetyme<=65535))
	  { xlim++; chiptyme /= 2; charetyme /= 2;
	  }
	  int vflsh = ncks1;
	  if (cx.binning==258&&!cx.fd) vflsh = vflsh/2;
	  if (cx.partialscan == 1) vflsh = 20 + cx.scanarea;
	  // With no prescaling the prescale bit 0x40 is cleared, the gap is held to at least vflsh
	  // ticks (1044, or 20 plus scanarea for a partial scan) and the chip count to at least 1.
	  if (xlim < 0)
	  { cmcb.initialargs[0] &= ~0x40;
	    charetyme = Math.max(vflsh, charetyme);
	    chiptyme = Math.max(1., chiptyme);
	  } else {
	    // The prescale exponent goes into bits 7 to 9 (mask 0x380), and both minimums are divided
	    // by 2 to the power xlim+1.
	    cmcb.initialargs[0] |= 0x40;
	    xlim = Math.min(xlim, 7);
	    cmcb.initialargs[0]
	      = (cmcb.initialargs[0]&~0x380)
	      | (xlim<<7);
	    charetyme = Math.max(Math.ceil(vflsh/Math.pow(2, xlim+1)), charetyme);
	    chiptyme = Math.max(Math.ceil(6.
		/Math.pow(2, xlim+1)), chiptyme);
	  }
	  // The gap count fills the upper 16 bits of word 0 and the chip count the upper 16 bits of
	  // word 1, each at least 1, keeping the lower halves.
	  cmcb.initialargs[0] = (cmcb.initialargs[0]&0xffff)
	    | (Math.max(1, (int)charetyme)<<16);
	  cmcb.initialargs[1] = (cmcb.initialargs[1]&0xffff)
	    | (Math.max(1, (int)chiptyme)<<16);
	  /* set up sync rates */
	  double syncdt, syncdty;
	  // The tick counts are converted back to seconds; with 125 and 1125 ticks and no prescale the
	  // period is 0.10024 s, giving vbfields 997 per 100 seconds.
	  if ((cmcb.initialargs[0]&0x40) != 0)
	  { final int lim = (cmcb.initialargs[0]&0x380)
	      >> 7;
	    syncdt = chiptyme*.00008*Math.pow(2, lim+1)+t0;
	    syncdty = charetyme*.00008*Math.pow(2, lim+1);
	  } else { syncdt = chiptyme*.00008 + t0; syncdty = charetyme*.00008; }
	  jxcformat.pxform.vbfields = (int)(100.*(1./(syncdt+syncdty)));
	  jxcformat.pxform.vbsecs = 100;
	  // The timeout is twice the rounded-up per-frame time; 997 gives 2, and the Math.max guards a
	  // vbfields of zero.
	  jxcformat.timeout = 2*(int)Math.ceil(1000./Math.max(1, jxcformat.pxform.vbfields));
	  // Only modes 99 and 115 change bit value 2; other values leave it as it was.
	  switch (adjstate.mode)
	  {
	    case 99:
		cmcb.initialargs[0] |= 2;
		break;
	    case 115:
		cmcb.initialargs[0] &= ~2;
		break;
	  }
	} else {
	  // Without cx.fd the chip count is cleared, trigger and mode are reset to none and single
	  // shot, and bit values 1 and 2 are cleared.
	  cmcb.initialargs[1] &= 0xffff;
	  adjstate.trigger = 110;
	  adjstate.mode = 115;
	  cmcb.initialargs[0] &= ~3;
	}
	framemode(cst, jxcformat, cmcb);
    }
    void widgetsToCameraAndFormat(
	CameraState cst, Jxcformat jxcformat,
	Jpxcamcard cmcb, Jpxvidmode vdmc, Jpxvidparm vdpb, Object source
    )
    {
	HitachiKPF102State cx = (HitachiKPF102State)cst;
	// Any edge trigger forces continuous mode before the timing is worked out.
	if (adjstate.trigger != 110)
	{ adjstate.mode = 99; }
	adjstate.triga = (cx.mode==102
	  || cx.mode==116) && cx.fd;
	adjstate.trigb = cx.mode==116 && cx.fd;
	double integ = Math.max(0.
	  , adjstate.integration
	  - .00008*3.),
	  ncks = adjstate.framerate;
	if (adjstate.triga && !adjstate.trigb) { integ = 1./cx.shutter; }
	// After an integration edit the rate is reset to the current ceiling of ni_framerate, so the
	// period is rebuilt from the fastest allowed rate.
	if (source == ni_integrationtime)
	{
	  final double hilim = 140.;
	  final MoiConstraintDbl c = (MoiConstraintDbl)ni_framerate.getConstraints();
	  ncks = adjstate.framerate = c.getMaxValue();
	}
	/* set up prescaler */
	int xlim = -1;
	final int ncks1 = 1044;
	double gatetyme = Math.max(0., 1./ncks - integ),
	  chiptyme = integ/.00008,
	  charetyme = gatetyme/.00008;
	// Same prescaler search and limits as in cameraToFormatAndWidgets.
	while (xlim <= 7 && !(chiptyme <= 65535 && charetyme <= 65535))
	{ xlim++; chiptyme /= 2; charetyme /= 2;
	}
	int vflsh = ncks1;
	if (cx.binning==258&&!cx.fd) vflsh = vflsh/2;
	if (cx.partialscan == 1) vflsh = 20 + cx.scanarea;
	if (xlim < 0)
	{ cmcb.initialargs[0] &= ~0x40;
	  charetyme = Math.max(vflsh, charetyme);
	  chiptyme = Math.max(1., chiptyme);
	} else {
	  cmcb.initialargs[0] |= 0x40;
	  xlim = Math.min(xlim, 7);
	  cmcb.initialargs[0]
	    = (cmcb.initialargs[0]&~0x380)
	    | (xlim<<7);
	  charetyme = Math.max(Math.ceil(vflsh/Math.pow(2, xlim+1)), charetyme);
	  chiptyme = Math.max(Math.ceil(6./Math.pow(2, xlim+1)), chiptyme);
	}
	cmcb.initialargs[0] = (cmcb.initialargs[0]&0xffff)
	  | (Math.max(1, (int)charetyme)<<16);
	cmcb.initialargs[1] = (cmcb.initialargs[1]&0xffff)
	  | (Math.max(1, (int)chiptyme)<<16);
	/* set up sync rates */
	double syncdt, syncdty;
	if ((cmcb.initialargs[0]&0x40) != 0)
	{ final int lim = (cmcb.initialargs[0]&0x380) >> 7;
	  syncdt = chiptyme*.00008*Math.pow(2, (double)(lim+1))+.00008*3.;
	  syncdty = charetyme*.00008*Math.pow(2, (double)(lim+1));
	} else
	{ syncdt = chiptyme*.00008 + .00008*3.;
	  syncdty = charetyme*.00008;
	}
	// The stored rate becomes the one produced by the whole-tick counts, which can differ from the
	// requested rate.
	ncks = 1./(syncdt+syncdty);
	adjstate.framerate = ncks;
	jxcformat.pxform.vbfields = (int)(100.*ncks);
	jxcformat.pxform.vbsecs = 100;
	jxcformat.timeout = 2*(int)Math.ceil(1000./Math.max(1, jxcformat.pxform.vbfields));
	// Trigger 43 sets bit value 1 and clears 0x10, 45 sets both, and 110 clears bit value 1.
	switch (adjstate.trigger)
	{
	  case 43:
	    cmcb.initialargs[0] |= 1;
	    cmcb.initialargs[0] &= ~0x10;
	    break;
	  case 45:
	    cmcb.initialargs[0] |= 1;
	    cmcb.initialargs[0] |= 0x10;
	    break;
	  case 110:
	    cmcb.initialargs[0] &= ~1;
	    break;
	}
	switch (adjstate.mode)
	{
	  case 99:
	    cmcb.initialargs[0] |= 2;
	    break;
	  case 115:
	    cmcb.initialargs[0] &= ~2;
	    break;
	}
	// Bit values 4 and 8 are set on every call.
	cmcb.initialargs[0] |= 0xc;
	framemode(cst, jxcformat, cmcb);
    }

    private void framemode(
	CameraState cst, Jxcformat jxcformat, Jpxcamcard cmcb
    )
    {
	HitachiKPF102State cx = (HitachiKPF102State)cst;
	// An enabled trigger without continuous mode gives periodic 2, continuous mode gives 1, and
	// otherwise 4, each only with cx.fd set.
	if ((cmcb.initialargs[0]&1) != 0
	  && (cmcb.initialargs[0]&2) == 0 && cx.fd)
	{ jxcformat.pxform.periodic = 2; }
	else if ((cmcb.initialargs[0]&2) != 0 && cx.fd)
	{ jxcformat.pxform.periodic = 1; }
	else { jxcformat.pxform.periodic = 4; }
	
	// Without cx.fd periodic is always 1, overriding the choice above.
	if (!cx.fd) jxcformat.pxform.periodic = 1;
    }

    @Override
    public void muiAction(Object source, Object data, Object extra)
    {
      // Camera mode changes go through the control panel's own list and action handler, so the
      // panel stays the only writer of the camera mode.
      if (source == lst_expmode)
      {
	pan_camctrl.lst_expmode.updateVar(lst_expmode.getTheVar().get());
	pan_camctrl.muiAction(pan_camctrl.lst_expmode, null);
      } else {
	if (source instanceof MuiInput)
	{ getMuiInput(source); }
	super.muiAction1(source, data);
      }
    }

}
