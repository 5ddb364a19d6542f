/*
 * Builds a capture adjustment dialog for one camera unit that pairs a camera control panel with
 * trigger, exposure and frame-rate widgets. It converts between three views of the settings: the
 * camera state, the widget values held in adjstate, and the packed driver words in jcc.initialargs
 * together with the capture format xcfo. The constructor restores settings from the shared keeper
 * arrays indexed by unit ID, or recreates them, and dispose writes them back.
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat encode settings, using ratecalc for
 * external sync, while formatToCameraAndWidgets decodes the same bits; all three finish through
 * framemode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXSMDBt25Adjust extends XCAPCaptureAdjust2
    implements MuiInputee
{
    /**
     * Per-unit store shared by every dialog of this type; each array is indexed by getUnitID() and
     * outlives the dialog, so settings survive between openings.
     */
    final PIXCIDXXSMDBt25Parms keeper = PIXCIDXXSMDBt25Parms.keeper;
    /**
     * Widget-side settings; the constructor also assigns it to captadjparms, so both names refer
     * to one object.
     */
    PIXCIDXXSMDBt25State adjstate = null;
    /**
     * Same object as the inherited camctrl, kept with its concrete type so its sync-mode list and
     * RS232 parameters can be reached.
     */
    SMDBt25Control pan_camctrl;

    MuiDoxInput			dox_trigmode;
    MuiNumInput			ni_framerate;
    MuiNumInput			ni_exposure;
    MuiNumInput			ni_trigerate;
    MuiListInput		lst_triginput;

    MuiListInput		lst_syncMode;

    /**
     * Holds the frame-rate and retrigger-period inputs in one layout slot; setMuiDisable picks
     * which one is shown.
     */
    MuiFlip			flp_framerate;
    MuiCard			card;
    MuiCard			card0;
    MuiBoxN			box_trig;

    /**
     * Constructor
     *
     * @param supr Its parent
     * @param xcap Its image object, or null
     * @param unitname Name of the camera control
     * @param options Option bits; bit 1 starts with fresh state
     */
    public PIXCIDXXSMDBt25Adjust(MuiFrame supr,
				 Kpxlib klib,
				 VideoImageObj xcap,
				 ImageVorkerVideo imagevorker,
				 int options,
				 int vscale,
				 String unitname)
    {
	super(supr, klib, xcap, imagevorker, true, options);

	// Option bit 1 or an empty slot gives a new camera state; otherwise the stored one is kept and
	// cloned below.
	if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
	    keeper.camstate[getUnitID()] = new SMDBt25State();
	// A stored adjstate is cloned, so edits stay local until dispose copies them back.
	if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null)
	    captadjparms = adjstate =
		(PIXCIDXXSMDBt25State) keeper.adjstate[getUnitID()].clone();
	else
	    captadjparms = adjstate = new PIXCIDXXSMDBt25State();

	// Option bit 4 resets the serial parameters independently of bit 1.
	if ((options & 4) != 0 || keeper.rs232parm[getUnitID()] == null)
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

	// Works on a clone, so the keeper's copy changes only when dispose stores the panel's state.
	camstate = (SMDBt25State) keeper.camstate[getUnitID()].clone();

	MoiFrases frases = new MoiFrases(getClass());

	// Widgets
	camctrl =
	    pan_camctrl =
	    new SMDBt25Control(this,
			       (SMDBt25State) camstate,
			       keeper.rs232parm[getUnitID()],
			       "Bt25",
			       unitname,
			       (options & 0x40) != 0
			       ? CameraControlPanel.NOSHOWANDTELL : 0);

	// Mirrors the camera panel's sync mode; muiAction forwards its changes to that panel rather
	// than handling them here.
	lst_syncMode =
	    new MuiListInput
		(this,
		 new RefIntVar(((SMDBt25State) camstate).syncMode),
		 frases, "Camera Sync Mode", MuiStyle.intWidth, true, 32);
	lst_syncMode.addItem(frases,
			     "Free Run",
			     'i');
	lst_syncMode.addItem(frases,
			     "External",
			     'e');
	lst_syncMode.fixVar();
	lst_syncMode.setTip
	    (frases,
	     "Camera's operating mode; a duplicate of the Sync Mode control " +
	     "for convenience. See the Dalsa (SMD) camera's manual for " +
	     "more information.");

	dox_trigmode =
	    new MuiDoxInput
		(this, new RefIntVar(adjstate.trigmode), -1, true, 131072);
	dox_trigmode.addItem(frases, "Single Shot", 's', true);
	dox_trigmode.addItem(frases, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip
	    (frases,
	     "In camera modes where initiation of each exposure is " +
	     "controlled externally (to the camera), whether " +
	     "the frame grabber is to continuously generate periodic " +
	     "exposure pulses.");

	lst_triginput =
	    new MuiListInput(this, new RefIntVar(adjstate.triginput), frases,
			     "Trigger Input", MuiStyle.intWidth, true, 32);
	lst_triginput.addItem(frases, "None", 'n');
	lst_triginput.addItem(frases, "Rising Edge", '+');
	lst_triginput.addItem(frases, "Falling Edge", '-');
	lst_triginput.fixVar();
	lst_triginput.setTip
	    (frases,
	     "In camera modes where initiation of each exposure is " +
	     "controlled externally (to the camera), how each single " +
	     "exposure is to be triggered: " +
	     "By clicking Snap (no external trigger), " +
	     "the rising edge of an external trigger, or " +
	     "the falling edge of an external trigger.");

	// The frame-rate and retrigger inputs are both bound to adjstate.framerate, so either one
	// edits the same value.
	ni_framerate =
	    new MuiNumInput
		(this,
		 frases, "Controlled Frame Rate", null,
		 new RefDblVar(adjstate.framerate),
		 new MoiConstraintDblFreq(0.01, 25.),
		 new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
				   786438,
				   262144, 262144),
		 new MoiIncDecDbl(1., 1., 5, 4), MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip
	    (frases,
	     "In camera modes where the initiation of each exposure is " +
	     "controlled externally (to the camera) and where the frame " +
	     "grabber is generating periodic exposure pulses, the period, " +
	     "or rate, of the exposure pulses.");

	ni_trigerate =
	    new MuiNumInput
		(this,
		 frases, "Min. Retrigger Period", null,
		 new RefDblVar(adjstate.framerate),
		 new MoiConstraintDblFreq(0.01, 25.),
		 new MoiStrDblFreq('f', 3, MuiStyle.intWidth,
				   786528,
				   32, 262144),
		 new MoiIncDecDbl(1., 1., 5, 4), MuiStyle.intWidth, -1069481952);
	ni_trigerate.setTip
	    (frases,
	     "The minimum period after application of one trigger during " +
	     "which any additional triggers to the frame grabber are " +
	     "ignored.");

	// Initial limits run from 1.28e-2 to 2^16·4·2^7/25e3, about 1342.18; setMuiConstraints later
	// replaces them with limits based on camclock.
	ni_exposure =
	    new MuiNumInput
		(this, frases, "Controlled Exposure", null,
		 new RefDblVar(adjstate.exposure),
		 new MoiConstraintDblTime(1.28e-2,
					  Math.pow(2., (double) 16)
					  * 4.
					  * Math.pow(2., 7.)
					  / 25e3),
		 new MoiStrDblTime('f', 3, MuiStyle.intWidth,
				   15, 2, 2),
		 new MoiIncDecDbl(1e-1), MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip
	    (frases,
	     "In camera modes where the duration of each exposure is " +
	     "controlled externally (to the camera) and by the frame " +
	     "grabber, the duration of the exposure pulses.");

	// Frame rate and retrigger period share one place in the layout
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Loads adjstate from every widget, because a null source takes both frame-rate inputs.
	getMuiInput(null);
	setMuiDisable(camstate);

	box_trig =
	    new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, lst_syncMode);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0,-1,1,1, GridBagConstraints.EAST, dox_trigmode,
		   MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN resolution =
	    new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(resolution, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
		   MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(resolution, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	// card0 and card stay null until here, which is why setMuiDisable checks them before switching
	// cards.
	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Res", "Capt Res", resolution);
	card0.addCard(frases, "Trig", "Capt Trig", box_trig);

	card = new MuiCard(1310720);
	card.addCard
	    (frases, "Capt",
	     new MuiBox1(frases, "Capture",
			 new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(frases, "Preset", pan_saved);

	// Layout
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER, new MuiBox1(unitname, pan_camctrl));
	swingAdd(BorderLayout.WEST,
		 new MuiBox1(xcap == null ?
			     klib.getBoardName() :
			     klib.modelName(klib.getConfModel(xcap.getUnitID()),
					    true),
			     card));
	pack();
	setDefaultLocation();
	setVisible(true);

	// With option 0x40 the hooks are deferred; the setHooks override then runs showAndTell first.
	if ((options & 0x40) == 0)
	    super.setHooks();
    }

    protected void setHooks()
    {
	// The instanceof test is also false for a null panel, so showAndTell is skipped before any
	// panel exists.
	if ((_options & 0x40) != 0
	    && pan_camctrl instanceof SMDBt25Control)
	    pan_camctrl.showAndTell();
	super.setHooks();
    }

    /**
     * Remember the camera's state of affairs for any possible future
     * use in this same context.
     */
    public void dispose()
    {
	// Copies the panel's state, serial parameters and a clone of adjstate into keeper, so a later
	// dialog opened without option bit 1 starts from them.
	if (pan_camctrl != null) {
	    try {
		// If the panel's state is not an SMDBt25State, the cast fails and the keeper keeps its
		// previous camera state.
		keeper.camstate[getUnitID()] =
		    (SMDBt25State) pan_camctrl.getCameraState();
	    }
	    catch (ClassCastException cerror) {
	    }
	    keeper.rs232parm[getUnitID()] =
		(RS232SerialControlParms) pan_camctrl.getRS232Parms();
	    keeper.adjstate[getUnitID()] = (PIXCIDXXSMDBt25State) adjstate.clone();
	}
	if (pan_camctrl != null)
	    pan_camctrl.dispose();
	super.dispose();
    }

    /** Kind of adjust panel this is */
    public static int getAdjustPanelType()	{ return TYPECAMERACUSTOM; }

    /** Snapshot the trigger settings and sync mode */
    protected void snapExsyncParameters(RefString ret, Object[] args)
    {
	// Covers the widgets inside box_trig plus the sync-mode list, which sits in the same box.
	snapParameters(ret, args, box_trig, lst_syncMode);
    }

    /** Captures the interface's contents for later use. */
    void getMuiInput(Object source)
    {
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	// Both inputs write adjstate.framerate; with a null source both are read, and the retrigger
	// value read last wins.
	if (source == null || source == ni_framerate)
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (source == null || source == ni_trigerate)
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(source);
    }

    /** Redisplays material obtained from getMuiInput() */
    void setMuiInput()
    {
	dox_trigmode.updateVar(adjstate.trigmode);
	lst_triginput.updateVar(adjstate.triginput);
	// Both inputs show the single framerate value.
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);

	lst_syncMode.updateVar(((SMDBt25State) camstate).syncMode);

	super.setMuiInput();
    }

    /**
     * From given camera, video mode, etc. set the legal ranges of
     * settings for the various parameters.
     *
     * @param camera Description and status of camera
     */
    void setMuiConstraints(CameraState camera, Jxcformat xcfo,
			   Jpxcamcard jcc, Jpxvidmode jvmo)
    {
	// see also ratecalc()
	double expomin = 256e3 / adjstate.camclock;
	double expomax =
	    Math.pow(2., (double) 16)
	    * Math.pow(2., 7.)
	    * 256
	    * 1e3
	    / adjstate.camclock;
	double fmin = 1e-2;
	// maxfr comes from the camera's frame rate in cameraToFormatAndWidgets, so the rate cannot be
	// set faster than the camera runs.
	double fmax =
	    adjstate.maxfr;

	ni_exposure.setConstraintsAndFix
	    (new MoiConstraintDblTime(expomin, expomax));
	ni_framerate.setConstraintsAndFix
	     (new MoiConstraintDblFreq(fmin, fmax));
	ni_trigerate.setConstraintsAndFix
	     (new MoiConstraintDblFreq(fmin, fmax));

	// Clamps the stored values too, since changing the constraints alone would leave an
	// out-of-range value in adjstate.
	adjstate.exposure =
	    Math.min(expomax, Math.max(expomin, adjstate.exposure));
	adjstate.framerate =
	    Math.min(fmax, Math.max(fmin, adjstate.framerate));

	super.setMuiConstraints(camera, xcfo, jcc, jvmo);
    }

    /**
     * Set widgets that might or might not be active. According to
     * given autonomous data (see super) and other widgets' active or
     * passive states (obtained immediately before analysis).
     *
     * @param camera Autonomous data
     */
    void setMuiDisable(CameraState camera, Jxcformat xcfo,
		       Jpxcamcard jcc, Jpxvidmode jvmo)
    {
	SMDBt25State state = (SMDBt25State) camera;

	lst_syncMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

	// Records the earlier activity states, so that only widgets becoming newly active switch the
	// visible card below.
	boolean actdox = dox_trigmode.getActive(),
		actfr = ni_framerate.getActive(),
		actexp = ni_exposure.getActive(),
		actinp = lst_triginput.getActive(),
		actrepe = ni_trigerate.getActive();

	dox_trigmode.setActive(state.syncMode == 'e', 0);
	// The frame rate is editable only with external sync, continuous pulses and no trigger input;
	// an edge trigger shows the retrigger period instead.
	ni_framerate
	    .setActive(state.syncMode == 'e'
		       && adjstate.trigmode == 'c'
		       && adjstate.triginput == 'n', 0);
	// Exposure is set by the frame grabber only when both sync and integration are external.
	ni_exposure
	    .setActive(state.syncMode == 'e'
		       && state.integrateMode == 'e', 0);
	lst_triginput.setActive(state.syncMode == 'e', 0);
	ni_trigerate
	    .setActive(adjstate.triginput == '+'
		       || adjstate.triginput == '-', 0);
	flp_framerate.setFlip(adjstate.triginput == '+'
			      || adjstate.triginput == '-'
			      ? 't'
			      : 'f');

	// Show the trigger card when one of its widgets became active
	if (!actdox && dox_trigmode.getActive()
	    || !actfr && ni_framerate.getActive()
	    || !actexp && ni_exposure.getActive()
	    || !actinp && lst_triginput.getActive()
	    || !actrepe && ni_trigerate.getActive()) {
	    // card and card0 may still be null during construction, and any IllegalArgumentException
	    // raised while selecting a card is ignored.
	    try {
		if (card != null && card0 != null) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException e) {
	    }
	}

	super.setMuiDisable(camera, xcfo, jcc, jvmo);
    }

    /**
     * Record the camera's actual current configuration variables.
     */
    void formatToCameraAndWidgets(CameraState camera, Jxcformat xcfo,
				  Jpxcamcard jcc, Jpxvidmode jvmo,
				  Jpxvidparm jvpo)
    {
	SMDBt25State state = (SMDBt25State) camera;

	// Sets the 9.5 MHz clock, which fixes one count at 512/9.5e6 ≈ 53.9 µs for the exposure and
	// gap fields.
	adjstate.camclock = 9.5e6;
	if ((jcc.initialargs[0] & 2) == 0)
	    adjstate.trigmode = 's';
	else
	    adjstate.trigmode = 'c';

	// Maps the format's rate to the camera's frame rate in tenths of a frame per second, but only
	// in free run: for example 250 fields in 10 s gives 25 fps and a frameRate of 250. Below 0.5
	// fps, or with external sync, frameRate is left unchanged.
	double curfps = (double) xcfo.pxform.vbfields / xcfo.pxform.vbsecs;
	if (curfps >= 25 && state.syncMode == 'i')
	    state.frameRate = 250;
	else if (curfps >= 12.5 && state.syncMode == 'i')
	    state.frameRate = 125;
	else if (curfps >= 6 && state.syncMode == 'i')
	    state.frameRate = 60;
	else if (curfps >= 4 && state.syncMode == 'i')
	    state.frameRate = 40;
	else if (curfps >= 2 && state.syncMode == 'i')
	    state.frameRate = 20;
	else if (curfps >= 1 && state.syncMode == 'i')
	    state.frameRate = 10;
	else if (curfps >= 0.5 && state.syncMode == 'i')
	    state.frameRate = 5;
 	adjstate.exposure = state.integration;
	adjstate.framerate =
	    state.frameRate / 10.;
	if (state.syncMode == 'e') {
	    // Reverses ratecalc: the exposure count is bits 16–31 of word 1, the gap count is bits
	    // 16–31 of word 0, and the multiplier is bits 7–9. For example, counts of 185 and 556 with
	    // multiplier 0 give about 9.97 ms and 1/(0.00997+0.02996) ≈ 25.04 fps.
	    double toclk = 512. / adjstate.camclock;
	    int expw = jcc.initialargs[1] >> 16 & 0xffff;
	    int safw = jcc.initialargs[0] >> 16 & 0xffff;
	    int mpyw = (jcc.initialargs[0] & 7 << 7) >> 7;
	    double expt = (double) expw * toclk * Math.pow(2., (double) mpyw);
	    double safe = (double) safw * toclk * Math.pow(2., (double) mpyw);

	    adjstate.exposure = expt * 1e3;
	    adjstate.framerate = 1. / (expt + safe);
	}

	// Bit 0 enables the trigger input and bit 4 selects the falling edge; bit 4 alone still means
	// no trigger.
	switch (jcc.initialargs[0] & (1 << 0 | 1 << 4)) {
	case 0x00:
	case 0x10:
	    adjstate.triginput = 'n';
	    break;
	case 0x01:
	    adjstate.triginput = '+';
	    break;
	case 0x11:
	    adjstate.triginput = '-';
	    break;
	}

	framemode(camera, xcfo, jcc);
    }

    /**
     * Convert the camera's settings to the capture format and the
     * widgets' values.
     */
    void cameraToFormatAndWidgets(CameraState camera, Jxcformat xcfo,
				  Jpxcamcard jcc, Jpxvidmode jvmo,
				  Jpxvidparm jvpo)
    {
	SMDBt25State state = (SMDBt25State) camera;

	adjstate.camclock = 9.5e6;
	adjstate.fval = 0.016;
	// Bit 2 is set only outside external sync, where the trigger settings are also reset to single
	// shot with no input.
	jcc.initialargs[0] &= ~(1 << 2);
	if (state.syncMode != 'e') {
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	    jcc.initialargs[0] &= ~(1 << 1 | 1 << 0);
	    jcc.initialargs[0] |=   1 << 2;
	}

	xcfo.hclkfreq = (int) adjstate.camclock;
	// frameRate is in tenths, so 250 gives a rate and ceiling of 25 fps.
	adjstate.framerate = state.frameRate / 10.;
	adjstate.maxfr = state.frameRate / 10.;
	if (state.syncMode == 'e')
	    ratecalc(camera, xcfo, jcc);

	// Expresses the rate as fields per 10 s; at 25 fps that is 250, and the timeout is
	// 2·ceil(100/250) = 2. Math.max(1, …) keeps a zero field count from dividing by zero, and 0.5
	// fps gives 5 fields and a timeout of 40.
	xcfo.pxform.vbfields = (int) (adjstate.framerate * 10);
 	xcfo.pxform.vbsecs = 10;
	xcfo.timeout = 2 * (int) Math.ceil(100. / Math.max(1, xcfo.pxform.vbfields));

	framemode(camera, xcfo, jcc);
	// Internal integration keeps only the low 17 bits of word 1, which drops most of the exposure
	// count ratecalc placed from bit 16 up.
	if (state.integrateMode == 'i')
	    jcc.initialargs[1] &= 0x1ffff;
    }

    /**
     * Configure driver's settings and camera presets to reflect the
     * dialogue's contents -- in all aspects pertaining to the
     * camera.
     */
    void widgetsToCameraAndFormat(CameraState camera, Jxcformat xcfo,
				  Jpxcamcard jcc, Jpxvidmode jvmo,
				  Jpxvidparm jvpo, Object source)
    {
	SMDBt25State state = (SMDBt25State) camera;

	adjstate.camclock = 9.5e6;
	// Both driver words are rebuilt from scratch, so no earlier trigger or count bits survive.
	jcc.initialargs[0] = 0;
	jcc.initialargs[1] = 0;
	jcc.initialargs[0] |=   1 << 2;
	// An edge trigger needs continuous mode, so the trigger mode is forced to match before bit 1
	// is set.
	if (adjstate.triginput != 'n')
	    adjstate.trigmode = 'c';
	if (adjstate.trigmode == 'c')
	    jcc.initialargs[0] |= 1 << 1;

	double timout = 1.,
	       fivalue = 1.;
	int    mpyvalue = 0;

	// frameRate in tenths gives the period: 250 becomes 0.04 s, or 250 fields per 10 s below. With
	// external sync, ratecalc replaces the period first.
	adjstate.frametime = 10. / state.frameRate;
	if (source == ni_exposure)
	    /* exposure changed: start again from the fastest frame rate */
	    adjstate.framerate = adjstate.maxfr;

	if (state.syncMode == 'e')
	    ratecalc(camera, xcfo, jcc);

	xcfo.pxform.vbfields = (int) (10. / adjstate.frametime);
	xcfo.pxform.vbsecs = 10;
	xcfo.timeout = 2 * (int) Math.ceil(100. / Math.max(1, xcfo.pxform.vbfields));

	switch (adjstate.triginput) {
	case '+':
	    jcc.initialargs[0] |=   1 << 0;
	    jcc.initialargs[0] &= ~(1 << 4);
	    break;

	case '-':
	    jcc.initialargs[0] |=   1 << 0;
	    jcc.initialargs[0] |=   1 << 4;
	    break;

	case 'n':
	    jcc.initialargs[0] &= ~(1 << 0);
	    break;
	}

	framemode(camera, xcfo, jcc);
    }

    /** Computes exposure and frame period counts and their multiplier */
    private void ratecalc(CameraState camera, Jxcformat xcfo, Jpxcamcard jcc)
    {
	SMDBt25State state = (SMDBt25State) camera;

	adjstate.camclock = 9.5e6;
	// The mask clears the multiplier bits 7–9 and the gap count above bit 15; the next line clears
	// the exposure count in word 1.
	jcc.initialargs[0] &= 0xfc7f;
	jcc.initialargs[1] &= 0xffff;
	double fval = 1., fivalue = 1.;
	int    mpyw = 0;
	jcc.initialargs[0] &= ~(1 << 2);
	adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxfr);

	// Worked example: at 10 ms and 25 fps, intw ≈ 0.01/5.389e-5 ≈ 185.5 and safw ≈ 742.2 − 185.5 =
	// 556.7. That is above the floor fval/toclk of about 296.9 when fval is 0.016, so the frame
	// period stays at 0.04 s.
	double toclk = (double) 512 / adjstate.camclock;
	double intime = adjstate.exposure / 1e3;
	adjstate.frametime = 1. / adjstate.framerate;
	double intw = intime / toclk;
	double safw = adjstate.frametime / toclk - intw;
	/* keep at least fval seconds between exposures */
	if (safw < adjstate.fval / toclk)
	    safw = adjstate.fval / toclk;
	safw = Math.max(1., safw);
	// The period is recomputed after the gap floor, so the resulting frame rate can be lower than
	// the one requested.
	adjstate.frametime = (safw + intw) * toclk;

	// Halves both counts until each fits in 16 bits, recording the shifts as a multiplier of
	// 2^mpyw; for example, 200000 becomes 50000 with mpyw 2. The frame period was fixed before
	// this step and does not change.
	while (mpyw <= 7 && ((int) intw > 0xffff || (int) safw > 0xffff)) {
	    intw /= 2.;
	    safw /= 2.;
	    mpyw++;
	}
	// When eight halvings are not enough, the multiplier is held at 7 and both counts are clipped
	// to 0xffff.
	if (mpyw >= 8) {
	    mpyw = 7;
	    intw = Math.min(intw, (double) 0xffff);
	    safw = Math.min(safw, (double) 0xffff);
	}
	intw = Math.max(1., intw);
	safw = Math.max(1., safw);
	adjstate.framerate = 1. / adjstate.frametime;

	// Packs the exposure count into bits 16–31 of word 1, the multiplier into bits 7–9 of word 0
	// and the gap count into bits 16–31 of word 0; formatToCameraAndWidgets reads them back from
	// the same places.
	jcc.initialargs[1] |= (int) intw << 16;
	jcc.initialargs[0] |= mpyw << 7;
	jcc.initialargs[0] |= (int) safw << 16;
    }

    /** Sets the capture's periodic mode from the trigger bits */
    private void framemode(CameraState camera, Jxcformat xcfo, Jpxcamcard jcc)
    {
	// A trigger input without bit 1 or bit 2 gives mode 2, continuous without bit 2 gives 1, and
	// anything else gives 4; bit 2, set outside external sync, always ends at 1.
	if ((jcc.initialargs[0] & (1 << 0)) != 0
	    && (jcc.initialargs[0] & (1 << 1)) == 0
	    && (jcc.initialargs[0] & (1 << 2)) == 0)
	    xcfo.pxform.periodic = 2;
	else if ((jcc.initialargs[0] & (1 << 1)) != 0
		 && (jcc.initialargs[0] & (1 << 2)) == 0)
	    xcfo.pxform.periodic = 1;
	else
	    xcfo.pxform.periodic = 4;
	if ((jcc.initialargs[0] & (1 << 2)) != 0)
	    xcfo.pxform.periodic = 1;
    }

    public void muiAction(Object source, Object arg1, Object arg2)
    {
	// The camera panel owns the sync mode, so the change is copied into its list and handled by
	// its own action, bypassing the capture-side processing below.
	if (source == lst_syncMode) {
	    pan_camctrl.lst_syncMode.updateVar(lst_syncMode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_syncMode, null, null);
	    return;
	}

	if (source instanceof MuiInput)
	    getMuiInput(source);
	super.muiAction1(source, arg1);
    }
}
