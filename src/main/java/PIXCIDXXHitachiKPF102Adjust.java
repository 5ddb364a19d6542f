/*
 * Presents a capture-adjustment dialog for one camera unit on a frame grabber. It pairs the
 * grabber's trigger and exposure widgets with a serial camera-control panel, and translates
 * between those widgets, the camera state and the grabber's format and card arguments. Per-unit
 * camera, serial and adjustment state lives in the shared keeper arrays: the constructor seeds or
 * clones from them, and dispose writes them back. Widget changes reach muiAction, which copies
 * widget values into adjstate before the superclass's muiAction1. The conversion methods turn
 * exposure and rate into 80 µs timer counts packed into initialargs[0] and initialargs[1], then
 * derive the achievable frame rate back from those counts.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXHitachiKPF102Adjust extends XCAPCaptureAdjust2
implements MuiInputee
{
    /**
     * Store indexed by getUnitID() that carries camera, serial and adjustment state from one panel
     * to the next panel for the same unit.
     */
    final PIXCIDXXHitachiKPF102Parms keeper =
        PIXCIDXXHitachiKPF102Parms.keeper;
    /**
     * ni_framerate and ni_trigerate are both bound to adjstate.framerate; flp_framerate shows only
     * one of them at a time.
     */
    MuiNumInput ni_integrationtime,
		ni_framerate,
		ni_trigerate;
    MuiListInput lst_triginput,
		 lst_expmode;
    MuiDoxInput  dox_trigmode;
    MuiBoxN box_trig;
    MuiFlip flp_framerate;
    /**
     * card is the outer Capt/Preset deck and card0 the Buf/Res/Trig deck inside it; setMuiDisable
     * brings both to the trigger page.
     */
    MuiCard card, card0;

    /**
     * Working trigger settings for this panel, also assigned to captadjparms so the superclass
     * works on the same object.
     */
    PIXCIDXXHitachiKPF102State adjstate = null;
    HitachiKPF102Control pan_camctrl;
    String camtitle;
    int submodel;

    public PIXCIDXXHitachiKPF102Adjust
    (
	MuiFrame frame,
	Kpxlib klx,
	VideoImageObj vio,
	ImageVorkerVideo ivv,
	int options,
	int submodel,
	String camtitle
    )
    {
	super(frame, klx, vio, ivv, true, options);
	this.camtitle = camtitle;
	this.submodel = submodel;
	// Option bit 1 discards any saved camera state; without it, a new state is made only when this
	// unit has none yet.
	if (( (options & 1) != 0)
	    || keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] = new HitachiKPF102State();
	// Saved adjustment state is reused only when option bit 1 is clear, and as a clone, so this
	// panel edits its own object until dispose stores it.
	if (( (options & 1) == 0)
	    && keeper.adjstate[getUnitID()] != null)
	{
	    captadjparms =
		adjstate =
		(PIXCIDXXHitachiKPF102State)
		    (keeper.adjstate[getUnitID()].clone());
	}
	else
            captadjparms = 
		adjstate =
		new PIXCIDXXHitachiKPF102State();
	// Option bit 4 forces new serial parameters.
	if (( (options & 4) != 0)
	    || keeper.rs232parm[getUnitID()] == null)
	    keeper.rs232parm[getUnitID()] =
		new RS232SerialControlParms();
	// The control panel works on a clone of the stored camera state; dispose reads the panel's
	// state back into keeper.
	camstate =
	    (HitachiKPF102State)
		((keeper.camstate[getUnitID()]).clone());
	// With option bit 0x40 the panel is built with NOSHOWANDTELL, and setHooks calls showAndTell
	// later instead.
	camctrl =
	pan_camctrl =
	    new HitachiKPF102Control
	    (
		this,
		(HitachiKPF102State) camstate,
		keeper.rs232parm[getUnitID()],
		camtitle,
		"",
		( (options & 0x40) != 0)
		    ? CameraControlPanel.NOSHOWANDTELL
		    : 0
	    );

	MoiFrases phr = new MoiFrases(getClass());
	// Bound to the camera's mode in camstate rather than to adjstate; muiAction forwards each
	// change to the control panel's own mode list.
	lst_expmode = new MuiListInput
	(
	    this,
	    new RefIntVar(((HitachiKPF102State )camstate).mode),
	    phr,
	    "Camera Mode",
	    MuiStyle.intWidth,
	    true,
	    32
	);
	lst_expmode
	.addItem(phr, "Fixed Shutter", 'f');
	lst_expmode
	.addItem(phr, "Triggered", 't');
	lst_expmode
	.addItem(phr, "Sync Non-Reset", 's');
	lst_expmode.fixVar();
	lst_expmode.setTip
	    (	phr,
		"Camera's operating mode; a duplicate of the Mode control "
		+	"for convenience. "
		+	"See the Hitachi camera's manual for more "
		+	"information.");
	dox_trigmode = new MuiDoxInput
	(
	    this,
	    new RefIntVar(adjstate.trigmode),
	    -1,
	    true,
	    131072
	);
	dox_trigmode
	    .addItem
	    (phr, "Single Shot", 's', true);
	dox_trigmode
	    .addItem
	    (phr, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip
	    (	phr,
		"In camera modes where initiation of each exposure "
		+	"is controlled externally (to the camera), "
		+	"whether the frame grabber is to continuously "
		+	"generate periodic exposure pulses."
		);
	lst_triginput = new MuiListInput
	(
	    this,
	    new RefIntVar(adjstate.triginput),
	    phr,
	    "Trigger Input",
	    MuiStyle.intWidth,
	    true,
	    32
	);
	lst_triginput.addItem(phr, "None", 'n');
	lst_triginput.addItem(phr, "Rising Edge", '+');
	lst_triginput.addItem(phr, "Falling Edge", '-');
	lst_triginput.fixVar();
	lst_triginput
	    .setTip(phr,
		"In camera modes where initiation of each exposure "
		+	"is controlled externally (to the camera), "
		+	"how each single exposure is to be triggered: "
		+	"By clicking Snap (no external trigger), "
		+	"the rising edge of an external trigger, or "
		+	"the falling edge of an external trigger."
		);
	// Accepts exposures from 80 µs to 1200 s.
	ni_integrationtime = new MuiNumInput
	    (	this, phr,
		"Controlled Integration",
		null,
		new RefDblVar(adjstate.integration),
		new MoiConstraintDblTime(.000080, 1200.0),
		new MoiStrDblTime
		    (	'f', 3, MuiStyle.intWidth, 15, 4, 4),
		new MoiIncDecDbl(.0008), /* 800 us */
		MuiStyle.intWidth,
		-1069481952);
	ni_integrationtime.setTip
	    (	phr,
		"In camera modes where the duration of "
		+	"each exposure is controlled externally "
		+	"(to the camera) and by the frame grabber, "
		+	"the duration of the exposure pulses."
		);
	// Starts at one frame per 1200 s up to 140 Hz; setMuiConstraints narrows the upper limit to
	// what the current scan mode allows.
	ni_framerate = new MuiNumInput
	(
	    this,
	    phr,
	    "Controlled Frame Rate",
	    null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(1.0/1200.0, 140.0),
	    new MoiStrDblFreq
	    (	'f', 3, MuiStyle.intWidth,
		786438,
		262144,
		262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    MuiStyle.intWidth,
	    -1069481952
	);
	ni_framerate.setTip
	    (	phr,
		"In camera modes where the "
		+	"initiation of each exposure is controlled "
		+	"externally (to the camera) "
		+	"and where the frame grabber is generating periodic "
		+	"exposure pulses, the period, or rate, of the exposure "
		+	"pulses."
		);
	// Shares ni_framerate's variable and limits and differs only in its label and display-format
	// arguments.
	ni_trigerate = new MuiNumInput
	(
	    this,
	    phr,
	    "Min. Retrigger Period",
	    null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(1.0/1200.0, 140.0),
	    new MoiStrDblFreq
	    (	'f', 3, MuiStyle.intWidth,
		786528,
		32,
		262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4),
	    MuiStyle.intWidth,
	    -1069481952
	);
	ni_trigerate.setTip
	    (	phr,
		"The minimum period after application of one trigger "
		+	"during which any additional triggers to the frame "
		+	"grabber are ignored."
		);
	// setMuiDisable picks 't' for edge triggers and 'f' otherwise.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip
	    ('f', ni_framerate);
	flp_framerate.addFlip
	    ('t', ni_trigerate);
	// Loads adjstate from the new widgets and sets their initial enablement before layout.
	getMuiInput(null);
	setMuiDisable(camstate);
	box_trig = new MuiBoxN
	(
	    phr,
	    "Trigger",
	    new GridBagLayout(),
	    3407872
	);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_expmode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_integrationtime);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
        AwtX.gridBagAdd
            (	box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_trigmode,
                MuiStyle.getScaledVerticalInsets(50) );
	MuiBoxN box_res = new MuiBoxN
	(
	    phr,
	    "Resolution",
	    new GridBagLayout(),
	    3407872
	);
        AwtX.gridBagAdd(
		box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoiall,
                MuiStyle.getScaledVerticalInsets() );
        AwtX.gridBagAdd(
		box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoisub);
	card0 = new MuiCard(393216);
	card0.addCard(phr, "Buf", "Capt Buf", box_bufs);
	card0.addCard(phr, "Res", "Capt Res", box_res);
	card0.addCard(phr, "Trig", "Capt Trig", box_trig);
	card  = new MuiCard
	    (1310720);
	card.addCard(phr, "Capt",
	    new MuiBox1
	    (phr, "Capture",
		new MuiBorderPanel
		(	null, null, card0, null, box_live
		)
	    )
	);
	card.addCard(phr, "Preset", pan_saved);
	swingSetLayout(new BorderLayout());
	swingAdd("West", new MuiBox1
		( (vio == null) ?
		        klx.getBoardName()
		    :	klx.modelName
			(	klx.getConfModel(vio.getUnitID()),
				true),
		    card));
	swingAdd("Center", 
	    new MuiBox1(camtitle,
		new MuiBorderPanel
		    (null, pan_camctrl, null, null, null) ) );
	pack();
	setDefaultLocation();
	setVisible(true);
	// With 0x40 clear the hooks go in here, bypassing this class's setHooks and its showAndTell.
	if ( (options & 0x40) == 0) super.setHooks();
    }

    @Override
    protected void setHooks()
    {
	// In deferred mode (0x40) the control panel runs showAndTell before the hooks are installed.
	if ((_options & 0x40) != 0
		&&  pan_camctrl instanceof HitachiKPF102Control)
	{
	    pan_camctrl.showAndTell();
	}
	super.setHooks();
    }

    @Override
    public void dispose()
    {
        if (pan_camctrl != null)
        {
	    // A camera state of another type is left unsaved instead of aborting dispose, so the
	    // serial and adjustment state are still stored.
	    try {
		keeper.camstate[getUnitID()]
		    = (HitachiKPF102State) pan_camctrl.getCameraState();
	    }
	    catch (ClassCastException e) {}
	    keeper.rs232parm[getUnitID()]
		= (RS232SerialControlParms) pan_camctrl.getRS232Parms();
	    // Stores a clone of adjstate for the next panel on this unit.
	    keeper.adjstate[getUnitID()]
		= (PIXCIDXXHitachiKPF102State) (adjstate.clone());
	}
	if (pan_camctrl != null) pan_camctrl.dispose();
	super.dispose();
    }

    public static int getAdjustPanelType()
	{ return TYPECAMERACUSTOM; }

    @Override
    protected void snapExsyncParameters
	(RefString ret, Object[] args)
    {
	// Of the trigger box, only the mode and integration inputs are snapped.
	Component[] comps =
	{
	    lst_expmode,
	    ni_integrationtime
	};
	snapParameters(ret, args, box_trig, comps);
    }

    /**
     *  Gather the user's choices.
     *  <p>
     *  Tricky business: Valid values for the "changed" field
     *  are any of the NUMINPUTs which affect
     *  the data and are displayed on this panel.
     */
    @Override
    void getMuiInput(Object changed)
    {
	adjstate.integration =
	    ((RefDbl)ni_integrationtime.getTheVar()).get();
	adjstate.triginput =
	    lst_triginput.getTheVar().get();
	adjstate.trigmode =
	    dox_trigmode.getTheVar().get();
	/*
	 *  ni_framerate and ni_trigerate share adjstate.framerate;
	 *  the "changed" parameter tells which one requested this call.
	 */
	if (changed == null || changed == ni_framerate)
	    adjstate.framerate =
		((RefDbl)ni_framerate.getTheVar()).get();
	// When changed is null both branches run, so ni_trigerate's value is the one that sticks.
	if (changed == null || changed == ni_trigerate)
	    adjstate.framerate =
		((RefDbl)ni_trigerate.getTheVar()).get();
	super.getMuiInput(changed);
    }

    @Override
    void setMuiInput()
    {
	// The mode list follows camstate, while every other input follows adjstate.
	lst_expmode.updateVar(((HitachiKPF102State)camstate).mode);
	ni_integrationtime.updateVar(adjstate.integration);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);
	super.setMuiInput();
    }

    @Override
    void setMuiDisable
    (	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcard,
	Jpxvidmode jpxvidmode
    )
    {
	HitachiKPF102State newstate =
	    (HitachiKPF102State) camstate;
	// Mode is editable only while the control panel's channel is open or offline.
	lst_expmode.setActive
	    (pan_camctrl.isChannelOpenOrOffline(), 0);
	// Prior activity is recorded so that an input which becomes active below can bring the trigger
	// page to the front.
	boolean actint = ni_integrationtime.getActive();
	boolean actfra = ni_framerate.getActive();
	boolean acttin = lst_triginput.getActive();
	boolean acttmo = dox_trigmode.getActive();
	boolean acttre = ni_trigerate.getActive();
	/*
	 *  ni_integrationtime valid in triggered expose mode
	 */
	ni_integrationtime.setActive
	    ( newstate.fd && newstate.mode == 't', 3 );
	/*
	 *  ni_framerate valid when generating continuous
	 *  exposure pulses without a trigger input.
	 */
	ni_framerate.setActive
	    ( newstate.fd
	      &&	adjstate.trigmode == 'c'
	      &&	adjstate.triginput == 'n', 0);
        lst_triginput.setActive(newstate.fd, 0);
        dox_trigmode.setActive(newstate.fd, 0);
        /*
         *  ni_trigerate valid when receiving edge-sensitive triggers
         */
        ni_trigerate.setActive
	    (	adjstate.triginput == '+'
	    ||	adjstate.triginput == '-', 0 );
        /*
         *  Show the retrigger period for edge triggers,
         *  otherwise the frame rate.
         */
        flp_framerate.setFlip
	    ( (adjstate.triginput == '+' || adjstate.triginput == '-')
	    ?	't'
	    :	'f');
	// Only a change from inactive to active switches pages; disabling inputs leaves the current
	// page showing.
	if ((!actint && ni_integrationtime.getActive())
	||  (!actfra && ni_framerate.getActive())
	||  (!acttin && lst_triginput.getActive())
	||  (!acttmo && dox_trigmode.getActive())
	||  (!acttre && ni_trigerate.getActive())
	)
	{
	    // An IllegalArgumentException from setCard is ignored, so enablement still reaches the
	    // superclass.
	    try
	    {
		if (card != null && card0 != null)
		{
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    }
	    catch (IllegalArgumentException ex) {}
	}
	super.setMuiDisable(camstate, jxcformat, jpxcard, jpxvidmode);
    }


    @Override
    void setMuiConstraints
    (	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcard,
	Jpxvidmode jpxvidmode
    )
    {
        HitachiKPF102State newstate =
	    (HitachiKPF102State) camstate;
	// Full-frame limit: 24 Hz when binning is 0x0102 and fd is false, else 12 Hz. A stored 30 Hz
	// in unbinned full scan is clamped to 12.
	if (newstate.partialscan == 0)
	{
	    final double ppmin = 1/1200.0;
	    final double ppmax =
		(	(newstate.binning == 0x0102&&!newstate.fd)
		    ?	24.0
		    :	12.0);
	    ni_framerate.setConstraintsAndFix
		(new MoiConstraintDblFreq(ppmin, ppmax));
	    ni_trigerate.setConstraintsAndFix
		(new MoiConstraintDblFreq(ppmin, ppmax));
	    adjstate.framerate =
		Math.min(ppmax, Math.max(ppmin, adjstate.framerate));
	}
	// Partial-scan limits depend on the scan area, e.g. 128 gives 63 Hz; any other area leaves the
	// constraints and the stored rate as they were.
	if (newstate.partialscan == 1)
	{
	    final double ppmin = 1/1200.0;
	    double ppmax = 0.0;
	    switch(newstate.scanarea)
	    {
	    case 16: ppmax = 140.0; break;
	    case 32: ppmax = 120.0; break;
	    case 64: ppmax =  92.0; break;
	    case 128: ppmax = 63.0; break;
	    case 256: ppmax = 39.0; break;
	    case 512: ppmax = 22.0; break;
	    default: break;
	    }
	    if (ppmax != 0.0)
	    {
		ni_framerate.setConstraintsAndFix
		    (new MoiConstraintDblFreq(ppmin, ppmax));
		ni_trigerate.setConstraintsAndFix
		    (new MoiConstraintDblFreq(ppmin, ppmax));
		adjstate.framerate =
		    Math.min(ppmax, Math.max(ppmin, adjstate.framerate));
	    }
	}
	jpxcard.initialargs[8] = 1;
	jpxcard.initialargs[9] = 65535;
	jpxcard.initialargs[10] = 80;
	jpxcard.initialargs[11] = 1000000;

	super.setMuiConstraints
	    (camstate, jxcformat, jpxcard, jpxvidmode);
    }

    @Override
    void formatToCameraAndWidgets
    (	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcard,
	Jpxvidmode jpxvidmode,
	Jpxvidparm jpxvidparm
    )
    {
	HitachiKPF102State newstate =
	    (HitachiKPF102State) camstate;
    }

    @Override
    void cameraToFormatAndWidgets
    (	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcard,
	Jpxvidmode jpxvidmode,
	Jpxvidparm jpxvidparm
    )
    {
	HitachiKPF102State khstate = (HitachiKPF102State) camstate;
	// triga needs fd with mode 'f' or 't', and trigb needs fd with mode 't'. triga without trigb
	// means the exposure is taken from khstate.shutter below.
	adjstate.triga =
	    ( khstate.mode == 'f' || khstate.mode == 't')
		&& khstate.fd;
	adjstate.trigb =
	    (khstate.mode == 't') && khstate.fd;
	// tr is the controlled integration less a fixed 240 µs; the count conversion adds the 240 µs
	// back.
	double tr = adjstate.integration - .00024000; /* 240 us */
	double vbperiod, txn;
	// Binned full frame without fd uses half height (515), doubled y aspect and a 1/24 s period.
	// Otherwise the height is 1030 or the partial-scan area, with a 1/12 s period.
	if (	(khstate.binning == 0x0102) && !khstate.fd
	    &&	khstate.partialscan == 0)
	{
	    jxcformat.pxform.ydim = 515;
	    jxcformat.pxform.xaspect = 30;
	    jxcformat.pxform.yaspect = 60;
	    vbperiod = txn = 1.0/24.0;
	}
	else	    
	{
	    if (khstate.partialscan == 0)
	    {
		jxcformat.pxform.ydim = 1030;
		jxcformat.pxform.xaspect = 30;
		jxcformat.pxform.yaspect = 30;
	    }
	    else
	    {
		jxcformat.pxform.ydim = khstate.scanarea;
		jxcformat.pxform.xaspect = 30;
		jxcformat.pxform.yaspect = 30;
	    }
	    vbperiod = txn = 1.0/12.0;
	}
	jxcformat.pxform.xdim = 1300;
	jxcformat.hoffset = 192; /* clock offset */
        jxcformat.voffset = 2;   /* 2H */
	// A centred partial scan uses per-area vertical offsets; area 16 and any unlisted area keep
	// 43.
	if (khstate.partialscan == 1)
	{
	    if (khstate.scanposition == 'c')
	    {
		jxcformat.voffset = 43;
		if (khstate.scanarea == 512) jxcformat.voffset = 33;
		if (khstate.scanarea == 256) jxcformat.voffset = 38;
		if (khstate.scanarea == 128) jxcformat.voffset = 40;
		if (khstate.scanarea == 64)  jxcformat.voffset = 42;
		if (khstate.scanarea == 32)  jxcformat.voffset = 43;
	    }
	}
	/*
	 *  Without frame grabber triggering, take the period
	 *  from the camera's shutter setting.
	 */
        if (!adjstate.triga && !adjstate.trigb)
          if (khstate.fd == false && khstate.mode == 't')
            vbperiod = 1.0/khstate.shutter;

	// Without fd the shown integration equals the frame period, e.g. 1/12 s in full scan, or
	// 1/shutter in mode 't'.
	if (!khstate.fd)
	    adjstate.integration = vbperiod;
	if (khstate.fd)
	{
	    jxcformat.hoffset = 192; /* clock offset */
	    jxcformat.voffset = 1; /* 1 line */
	    double tie =
		Math.max(0.0, tr);
	    double period =
		adjstate.framerate;
	    if (adjstate.triga && !adjstate.trigb)
	    {
		tie = 1.0/(double) khstate.shutter;
	    }
	    // tiw is the wait that fills out the period after the exposure; it drops to 0 when the
	    // exposure exceeds 1/period.
	    double tiw =
		Math.max(0.0, 1.0/period - tie);
	    // Counts are in 80 µs ticks. While either count exceeds 16 bits, both are halved and shift
	    // goes up by one, so shift -1 means no scaling and shift s means ticks of 80 µs × 2^(s+1).
	    double ti1 = tie/.08e-3;
	    double ti2 = tiw/.08e-3;
	    int shift = -1; /* no reduction */
	    while (shift <= 7 && !(ti1 <= 65535.0 && ti2 <= 65535.0))
		{ti1/=2.0; ti2/=2.0; ++shift;}
	    // l2 is the minimum wait count: 1044 for full frame, or 20 plus the scan area for partial
	    // scan.
	    int l2 = 1044;
	    if (khstate.binning == 0x0102 && !khstate.fd)
		l2 = 522;
	    if (khstate.partialscan == 1)
		l2 = 20+khstate.scanarea;
	    double i3,i4;
	    if (shift < 0)
	    {
		jpxcard.initialargs[0] &= ~(1<<6);
		i3 = Math.max(l2, ti2); // short (v)
		i4 = Math.max(1.0, ti1); // long (i)
	    }
	    else
	    {
		jpxcard.initialargs[0] |= (1<<6); 
		// The loop can exit with shift 8, but the field has three bits.
		shift = Math.min(shift, 7);
		jpxcard.initialargs[0] 
		    = (jpxcard.initialargs[0] & (~(0x7<<7))) | (shift<<7);
		    /* bits 9..7 hold the shift */
		i3 = Math.max(Math.ceil(l2/Math.pow(2,shift+1)), ti2);
		i4 = Math.max(Math.ceil(6/Math.pow(2,shift+1)), ti1);
	    }
	    // The wait count goes in the upper 16 bits of arg 0 and the exposure count in the upper 16
	    // bits of arg 1, each at least 1; the lower halves keep their flag bits.
	    jpxcard.initialargs[0] =
	    (	(jpxcard.initialargs[0]&0xffff)
		|	((Math.max(1, (int) i3))<<(16))
	    );
	    jpxcard.initialargs[1] =
	    (	(jpxcard.initialargs[1]&0xffff)
		|	((Math.max(1, (int) i4))<<(16))
	    );
	    // Times are rebuilt from the quantized counts so the reported rate matches what the counts
	    // produce.
	    if ( (jpxcard.initialargs[0] & (1<<6)) == 0)
	    {
		txn = i4*.08e-3 + .00024000;
		vbperiod = i3*.08e-3;
	    }
	    else
	    {
		l2 = ((jpxcard.initialargs[0] & (7<<7))>>7);
		txn = i4*.08e-3*Math.pow(2,l2+1) + .00024000;
		vbperiod = i3*.08e-3*Math.pow(2,l2+1);
	    }
	    // vbfields is frames per vbsecs (100 s), e.g. 10 Hz gives 1000.
	    jxcformat.pxform.vbfields = (int) (100*(1/(txn+vbperiod)));
	    jxcformat.pxform.vbsecs = 100;	    
	    jxcformat.timeout = 2*(int) Math.ceil
		(1000.0/Math.max(1, jxcformat.pxform.vbfields));
	    switch (adjstate.trigmode)
	    {
	    case 'c': 
		jpxcard.initialargs[0] |=  (1<<1);  /* frame mode */
		break;
	    case 's':
		jpxcard.initialargs[0] &= ~(1<<1); /* trig mode */
		break;
	    }
	}
	else
	{
	    // Without fd the grabber does not time exposures: the arg 1 count is cleared, trigger
	    // settings revert to none and single shot, and bits 0 and 1 of arg 0 are cleared.
	    jpxcard.initialargs[1] &= 0x0000ffff;
	    adjstate.triginput = 'n';
	    adjstate.trigmode = 's';
	    jpxcard.initialargs[0] &= ~3;
	}
	framemode(camstate, jxcformat, jpxcard);
    }

    @Override
    void widgetsToCameraAndFormat
    (	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcard,
	Jpxvidmode jpxvidmode,
	Jpxvidparm jpxvidparm,
	Object changed
    )

    {
	HitachiKPF102State khstate = (HitachiKPF102State) camstate;
	// Any trigger input forces continuous trigger mode.
	if (adjstate.triginput != 'n')
	    adjstate.trigmode = 'c';
	adjstate.triga =
	    ( khstate.mode == 'f' || khstate.mode == 't')
		&& khstate.fd;
	adjstate.trigb =
	    (khstate.mode == 't') && khstate.fd;
	double tr = 
		adjstate.integration - .00024000; /* 240 us */
	double tie = tr = Math.max(0.0, tr);
	double period = adjstate.framerate;
	if (adjstate.triga && !adjstate.trigb)
	{
	    tie = 1.0/(double) khstate.shutter;
	}
	// Editing the integration time resets the rate to the frame-rate input's current maximum, so
	// the result is the fastest rate that fits the new exposure.
	if (changed == ni_integrationtime)
	{
	    double ratemax = 140.0;
	    period = adjstate.framerate =
		((MoiConstraintDbl)ni_framerate.getConstraints())
		.getMaxValue();
	}
	double tiw = Math.max(0.0, 1.0/period - tie);
	// Example: 10 ms exposure at 10 Hz gives tr 0.00976 s, ti1 122 and ti2 1128, both under 16
	// bits, so shift stays -1.
	double ti1 = tie/.08e-3;
	double ti2 = tiw/.08e-3;
	int shift = -1; /* no reduction */
	while (shift <= 7 && !(ti1 <= 65535.0 && ti2 <= 65535.0))
            { ti1/=2.0; ti2/=2.0; ++shift;}
	int l2 = 1044;
	if (khstate.binning == 0x0102 && !khstate.fd)
	    l2 = 522;
	if (khstate.partialscan == 1)
	    l2 = 20+khstate.scanarea;
	double i3,i4;
	if (shift < 0)
        {
	    jpxcard.initialargs[0] &= ~(1<<6);
	    i3 = Math.max(l2, ti2); // short (v)
	    i4 = Math.max(1.0, ti1); // long
	}
	else
        {
	    jpxcard.initialargs[0] |= (1<<6); 
	    shift = Math.min(shift, 7);
	    jpxcard.initialargs[0] 
		= (jpxcard.initialargs[0] & (~(0x7<<7))) | (shift<<7);
		/* bits 9..7 hold the shift */
	    i3 = Math.max(Math.ceil(l2/Math.pow(2,shift+1)), ti2);
	    i4 = Math.max(Math.ceil(6/Math.pow(2,shift+1)), ti1);
        }
	jpxcard.initialargs[0] =
	(	(jpxcard.initialargs[0]&0xffff)
	    |	((Math.max(1, (int) i3))<<(16))
	);
	jpxcard.initialargs[1] =
	(	(jpxcard.initialargs[1]&0xffff)
	    |	((Math.max(1, (int) i4))<<(16))
	);
	if ( (jpxcard.initialargs[0] & (1<<6)) == 0)
	{
	    tr = i4*.08e-3 + .00024000;
	    tie = i3*.08e-3;
	}
	else
	{
	    l2 = ((jpxcard.initialargs[0] & (7<<7))>>7);
	    tr = i4*.08e-3*Math.pow(2,l2+1)+.00024000;
	    tie = i3*.08e-3*Math.pow(2,l2+1);
	}
	// Full scan with a 12 Hz ceiling and a 10 ms exposure: counts 122 and max(1044, 919.6) = 1044
	// give 0.01 + 0.08352 s, so about 10.69 Hz and vbfields 1069.
	period = 1/(tr+tie);
	// The achievable rate is written back so the rate widgets show the quantized value.
	adjstate.framerate = period;
	jxcformat.pxform.vbfields = (int) (100*period);
        jxcformat.pxform.vbsecs = 100;
	jxcformat.timeout = 2*(int) Math.ceil(1000.0/Math.max(1, jxcformat.pxform.vbfields));
        /*
         *  Capture timeout in milliseconds: twice the frame period.
         */
	switch (adjstate.triginput)
	{
	// Bit 0 selects external triggering and bit 4 picks the edge; any other triginput value leaves
	// both bits as they were.
	case '+':
	    jpxcard.initialargs[0] |=  1; /* external trigger */
	    jpxcard.initialargs[0] &= ~(1<<4); /* rising edge */
	    break;
	case '-':
	    jpxcard.initialargs[0] |=  1; /* external trigger */
	    jpxcard.initialargs[0] |=  (1<<4); /* falling edge */
	    break;
	case 'n': 
	    jpxcard.initialargs[0] &= ~1; /* internal trigger */
	    break;
	}
	switch (adjstate.trigmode)
	{
	case 'c': 
	    jpxcard.initialargs[0] |=  (1<<1);  /* frame mode */
	    break;
	case 's':
	    jpxcard.initialargs[0] &= ~(1<<1); /* trig mode */
	    break;
	}
	// Bits 2 and 3 are set on every widget pass, which cameraToFormatAndWidgets does not do.
	jpxcard.initialargs[0] |= ((1<<2)+(1<<3)); /* exposure */
	framemode(camstate, jxcformat, jpxcard);
    }

    /**
     * Sets pxform.periodic from arg 0's trigger bits and fd: 2 for external single-shot, 1 for
     * continuous, 4 otherwise, and always 1 when fd is false.
     */
    private void framemode
    (	CameraState camstate,
	Jxcformat jxcformat,
	Jpxcamcard jpxcard
    )
    {
	HitachiKPF102State newstate =
	    (HitachiKPF102State) camstate;
	if (	(jpxcard.initialargs[0] & 1) != 0
	    &&	(jpxcard.initialargs[0] & (1<<1)) == 0
	    &&	newstate.fd)
	    jxcformat.pxform.periodic = 2;
	else
	if (	(jpxcard.initialargs[0] & (1<<1)) != 0
	    &&	newstate.fd
	    )
	    jxcformat.pxform.periodic = 1;
	else
	    jxcformat.pxform.periodic = 4;
	if (!newstate.fd)
	    jxcformat.pxform.periodic = 1;
    }

    @Override
    public void muiAction(Object source, Object key, Object value)
    {
	// Mode changes go straight to the control panel's own list and handler instead of through
	// getMuiInput.
	if (source == lst_expmode)
	{
	    /* forward to the camera control's own mode input */
	    pan_camctrl.lst_expmode
	    .updateVar(lst_expmode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_expmode, null, null);
	}
	else
	{
	    // Other inputs update adjstate first, and the source is passed so the shared frame-rate
	    // field takes the value of the widget that changed.
	    if (source instanceof MuiInput) getMuiInput(source);
	    super.muiAction1(source, key);
	}
    }
}
