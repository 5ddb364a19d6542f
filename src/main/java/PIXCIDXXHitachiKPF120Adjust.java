/*
 * Builds the adjustment dialog for a camera whose trigger, exposure and frame-rate settings are
 * split between the camera's own state and the frame grabber's pulse-generator registers. The
 * constructor takes per-unit state from the shared keeper arrays and edits clones of it. It builds
 * an embedded camera-control panel plus local trigger widgets, and dispose writes the edited state
 * back. cameraToFormatAndWidgets derives line counts, offsets and the maximum rate from the camera
 * state. widgetsToCameraAndFormat encodes the widgets into the PRINC, prin and exsync registers,
 * and formatToCameraAndWidgets decodes those registers back into seconds and trigger choices, with
 * ratecalc and framemode as helpers shared by these conversions.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Trigger widgets edit adjstate and camera-side widgets edit camstate; the keeper arrays, indexed
 * by getUnitID(), are updated only in dispose.
 */
class PIXCIDXXHitachiKPF120Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

    // own state
    final PIXCIDXXHitachiKPF120Parms keeper = PIXCIDXXHitachiKPF120Parms.keeper;

    // key controls
    MuiListInput lst_videoTrigger;
    /**
     * Exposure length in seconds, bound to adjstate.integration; setMuiDisable enables it only
     * when the camera's videoTrigger is 1.
     */
    MuiNumInput ni_integrationtime;
    MuiNumInput ni_framerate;
    /**
     * Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows this one when the
     * trigger input is an edge ('+' or '-').
     */
    MuiNumInput ni_trigerate;
    MuiListInput lst_triginput;
    MuiDoxInput dox_trigmode;

    /**
     * Holds ni_framerate under key 'f' and ni_trigerate under key 't'; only one is shown at a
     * time.
     */
    MuiFlip flp_framerate;

    // RS232 camera control panel
    CameraControlRS232 pan_camctrl;

    // local state
    PIXCIDXXHitachiKPF120State adjstate = null;

    // standard and dialog button
    MuiStdBtn btn_std;
    /**
     * Description dialog: created on the first info request, re-shown while it exists, and reset
     * to null when muiAction sees it close; every access is synchronized on this.
     */
    MuiDialog dlg_info;

    // modest member variabless
    int submodel;
    /**
     * Passed to fpgaCL2E1Series, which decides whether submodel 521 gets one extra line and pixel
     * of offset.
     */
    int model;
    String camtitle;
    /**
     * Kept as fields so setMuiDisable can bring the trigger card forward; they stay null until
     * late in the constructor, after setMuiDisable has already run once.
     */
    MuiCard card0, card;

    /**
     * Also handed to snapParameters by snapExsyncParameters.
     */
    MuiBoxN box_trig;

    /**
     * Option bit 1 discards saved camera and adjustment state, bit 4 discards saved serial
     * parameters, and bit 0x40 asks the control panel for NOSHOWANDTELL and defers hook setup to
     * setHooks.
     */
    public PIXCIDXXHitachiKPF120Adjust (MuiFrame parent,
					Kpxlib pxlib,
					VideoImageObj frmlive,
					ImageVorkerVideo imgvorker,
					int options,
					int model,
					int submodel,
					String camtitle) {
	super(parent, pxlib, frmlive, imgvorker, true, options);
	this.submodel = submodel;
	this.model = model;
	this.camtitle = camtitle;
	// Without bit 1, the camera state saved for this unit is reused and only created when the slot
	// is empty.
	if ((options & 1) != 0
		|| keeper.camstate[getUnitID()] == null) {
	    keeper.camstate[getUnitID()] = new HitachiKPF120State();
	}
	// A fresh adjustment state when forced or none is saved; otherwise a clone of the saved one,
	// which dispose stores back.
	if ((options & 1) != 0
		|| keeper.adjstate[getUnitID()] == null) {
	    captadjparms = adjstate = new PIXCIDXXHitachiKPF120State();
	} else	// clone the adjustment state
	captadjparms = adjstate = (PIXCIDXXHitachiKPF120State) keeper.adjstate[getUnitID()].clone();

	// set RS232 parms if null
	if ((options & 4) != 0
		|| keeper.rs232parm[getUnitID()] == null) {
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
	}
	// Likewise for Camera Link serial parameters; when a saved set is kept and a live frame
	// exists, the channel is marked open unless the saved camera state's ctrlmode is 'o'.
	if ((options & 4) != 0
		|| keeper.camlinkparm[getUnitID()] == null) {
	    keeper.camlinkparm[getUnitID()]
		    = new KxclibCamLinkSerialControlParms(frmlive != null);
	}
	else if (frmlive != null) {
	    if (keeper.camstate[getUnitID()].ctrlmode != 'o')
		keeper.camlinkparm[getUnitID()].open = 1;
	}

	// duplicate the camera state for our own editting purposes
	camstate = (HitachiKPF120State) keeper.camstate[getUnitID()].clone();

	// create camera control panel
	if (submodel == 519)
	    camctrl = pan_camctrl = new HitachiKPF120Control(this,
		    (HitachiKPF120State) camstate,
		    keeper.rs232parm[getUnitID()],
		    camtitle,
		    "",
		    null,
		    16384 | ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));
	else if (submodel == 526)
	    camctrl = pan_camctrl = new HitachiKPF200Control(this,
		    (HitachiKPF120State) camstate,
		    frmlive == null ? nullPxlibCameraLinkSerialControlParms()
		    : keeper.camlinkparm[getUnitID()],
		    camtitle,
		    "",
		    frmlive == null ? nullPxlibCameraLinkSerialControl()
		    : new KxclibCamLinkSerialControl(pxlib, getUnitID()),
		    16384 | ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));
	else
	    camctrl = pan_camctrl = new HitachiKPF120Control(this,
		    (HitachiKPF120State) camstate,
		    frmlive == null ? nullPxlibCameraLinkSerialControlParms()
		    : keeper.camlinkparm[getUnitID()],
		    camtitle,
		    "",
		    frmlive == null ? nullPxlibCameraLinkSerialControl()
		    : new KxclibCamLinkSerialControl(pxlib, getUnitID()),
		    16384 | ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0));

	// localize strings
	MoiFrases mui = new MoiFrases(this.getClass());

	// Timing
	lst_videoTrigger = new MuiListInput(this,
		new RefIntVar(((HitachiKPF120State) camstate).videoTrigger),
		mui,
		"Camera Trigger Mode",
		MuiStyle.intWidth,
		true,
		32);
	// Values 0, 1 and 2 are the videoTrigger codes tested later; value 1 enables the integration
	// control and the rate calculation.
	lst_videoTrigger.addItem(mui, "None", 0);
	lst_videoTrigger.addItem(mui, "1 Trigger", 1);
	lst_videoTrigger.addItem(mui, "2 Trigger", 2);
	lst_videoTrigger.fixVar();
	lst_videoTrigger.setTip(mui,
		"Camera's operating mode; a duplicate of the Trigger Mode control for convenience."
		+ " See the Hitachi camera's manual for more information.");

	// Item values 's' and 'c' are the trigmode codes tested by framemode and the conversions.
	dox_trigmode = new MuiDoxInput(this,
		new RefIntVar(adjstate.trigmode),
		-1,
		true,
		131072);
	dox_trigmode.addItem(mui, "Single Shot", 's', true);
	dox_trigmode.addItem(mui, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(mui,
		"In camera modes where initiation of each exposure is controlled externally (to the camera),"
		+ " whether the frame grabber is to continuously generate periodic exposure pulses.");
	// Item values 'n', '+', '-' and 'b' are encoded into PRINC bits 0x01, 0x02 and 0x10 by
	// widgetsToCameraAndFormat.
	lst_triginput = new MuiListInput(this,
		new RefIntVar(adjstate.triginput),
		mui,
		"Trigger Input",
		MuiStyle.intWidth,
		true,
		32);
	lst_triginput.addItem(mui, "None", 'n');
	lst_triginput.addItem(mui, "Rising Edge", '+');
	lst_triginput.addItem(mui, "Falling Edge", '-');
	lst_triginput.addItem(mui, "Snap Button", "Button", 'b');
	lst_triginput.fixVar();
	lst_triginput.setTip(mui,
		"In camera modes where initiation of each exposure is controlled externally (to the camera),"
		+ " how each single exposure is to be triggered:"
		+ " None (for use with Continuous), the rising edge of"
		+ " an external trigger, the falling edge of an external"
		+ " trigger, or by clicking Snap.");
	// Lower bound is twice adjstate.hperiod as read at this point, upper bound 497 seconds.
	ni_integrationtime = new MuiNumInput(this,
		mui,
		"Controlled Integration",
		null,
		new RefDblVar(adjstate.integration),
		new MoiConstraintDblTime(2 * adjstate.hperiod, 497.0),
		new MoiStrDblTime('f', 3,
		MuiStyle.intWidth,
		15,
		4,
		4),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481952);
	ni_integrationtime.setTip(mui,
		"In camera modes where the duration of each exposure is controlled externally (to the camera)"
		+ " and by the frame grabber, the duration of the exposure pulses.");
	// These bounds are replaced by 0.005 to adjstate.maxframerate whenever setMuiConstraints runs.
	ni_framerate = new MuiNumInput(this,
		mui,
		"Controlled Frame Rate",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.002012072434607646,
		adjstate.maxframerate),
		new MoiStrDblFreq('f', 3,
		MuiStyle.intWidth,
		786438,
		262144,
		262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth,
		-1069481952);
	ni_framerate.setTip(mui,
		"In camera modes where the initiation of each exposure is controlled externally (to the camera)"
		+ " and where the frame grabber is generating periodic exposure pulses, the period, or rate,"
		+ " of the exposure pulses.");
	ni_trigerate = new MuiNumInput(this,
		mui,
		"Min. Retrigger Period",
		null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.002012072434607646,
		adjstate.maxframerate),
		new MoiStrDblFreq('f', 3,
		MuiStyle.intWidth,
		786528,
		32,
		262144),
		new MoiIncDecDbl(1.0, 1.0, 5, 4),
		MuiStyle.intWidth,
		-1069481952);
	ni_trigerate.setTip(mui,
		"The minimum period after application of one trigger during which any additional"
		+ " triggers to the frame grabber are ignored.");
	// The first flag is the same code muiAction treats as the info request from this button.
	btn_std = new MuiStdBtn(this,
		4194304,
		64);
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// initialize model and modal constraint sets
	initModelAndWidgets();
	// A null source makes getMuiInput read every widget, loading the initial widget values into
	// adjstate.
	getMuiInput(null);
	setMuiDisable(camstate);

	// assemble the trigger and resolution boxes
	box_trig = new MuiBoxN(mui, "Trigger", new GridBagLayout(), 3407872);
	// Rows stack in add order: camera trigger, integration, whichever rate input is flipped in,
	// trigger input, then trigger mode.
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
		1, 1, GridBagConstraints.EAST, lst_videoTrigger);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
		1, 1, GridBagConstraints.EAST, ni_integrationtime);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
		1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
		1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
		1, 1, GridBagConstraints.EAST, dox_trigmode,
		MuiStyle.getScaledVerticalInsets(50));
	// Resolution box holds the inherited AOI buttons.
	MuiBoxN box_res = new MuiBoxN(mui, "Resolution", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE,
		1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
		MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE,
		1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	// Capture sub-cards; setMuiDisable selects "Trig" by this name.
	card0 = new MuiCard(393216);
	card0.addCard(mui, "Buf", "Capt Buf", box_bufs);
	card0.addCard(mui, "Trig", "Capt Trig", box_trig);
	card = new MuiCard(1310720);
	card.addCard(mui, "Capt", new MuiBox1(mui, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(mui, "Preset", pan_saved);

	// load the dialog into its frame
	swingSetLayout(new BorderLayout());
	// Center area: the camera-control panel, with its activity canvas and the standard button
	// below it.
	swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle,
		new MuiBorderPanel(null, null, pan_camctrl, null,
		new MuiBorderPanel(null, null,
		new MuiBox1(pan_camctrl.getActivityCanvas()),
		new MuiBox1(btn_std),
		null))));
	// West area is titled with the board name when there is no live frame, otherwise with the
	// configured model name of the frame's unit.
	swingAdd(BorderLayout.WEST, new MuiBox1(frmlive == null ? pxlib.getBoardName()
		: pxlib.modelName(pxlib.getConfModel(frmlive.getUnitID()), true),
		card));

	// close up the window
	this.pack();
	setDefaultLocation();
	setVisible(true);
	// With option 0x40 the inherited hooks are left for setHooks, whose override first runs
	// showAndTell.
	if ((options & 0x40) == 0) {
	    super.setHooks();
	}
    }

    /**
     * Runs showAndTell only when option 0x40 was given, the same case in which the panel was built
     * with NOSHOWANDTELL; at most one of the two instanceof tests can match.
     */
    @Override
    protected void setHooks() {
        if ((_options & 0x40) != 0) {
            if(pan_camctrl instanceof HitachiKPF120Control){
                ((HitachiKPF120Control) pan_camctrl).showAndTell();
            }
            if(pan_camctrl instanceof HitachiKPF200Control){
                ((HitachiKPF200Control) pan_camctrl).showAndTell();
            }
        }
        super.setHooks();
    }

    /**
     * Saves the edited states into the keeper before the control panel is disposed, since their
     * values are read from that panel.
     */
    public void dispose() {

	// gather our persistent state
	if (pan_camctrl != null) {
	    // If the panel's state is not a HitachiKPF120State, the previously saved camera state is
	    // kept.
	    try {
		keeper.camstate[getUnitID()]
			= (HitachiKPF120State) pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {
	    }
	    // getRS232Parms may return either parameter kind; matching class names stores it only in
	    // the slot of the same class, leaving the other slot untouched.
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		    keeper.rs232parm[getUnitID()].getClass().getName())) {
		keeper.rs232parm[getUnitID()]
			= (RS232SerialControlParms) (pan_camctrl.getRS232Parms());
	    }
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		    keeper.camlinkparm[getUnitID()].getClass().getName())) {
		keeper.camlinkparm[getUnitID()]
			= (KxclibCamLinkSerialControlParms) (pan_camctrl.getRS232Parms());
	    }
	    // A clone is stored, so later edits to this instance's adjstate do not reach the keeper.
	    keeper.adjstate[getUnitID()]
		    = (PIXCIDXXHitachiKPF120State) adjstate.clone();
	}

	// pass it on: closes camera control panel
	if (pan_camctrl != null) {
	    pan_camctrl.dispose();
	}
	super.dispose();
    }

    // accessors
    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    /**
     * Passes the integration and camera-trigger widgets, together with the trigger box, to
     * snapParameters.
     */
    protected void snapExsyncParameters(RefString ret, Object args[]) {
	Component tui[] = new Component[]{ni_integrationtime, lst_videoTrigger};
	snapParameters(ret, args, box_trig, tui);
    }

    /**
     * Reads widget values into adjstate before the inherited handling; the two rate inputs share
     * adjstate.framerate, so only the one named by src is read.
     */
    void getMuiInput(Object src) {
	// get parameters
	adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	if (src == null || src == ni_framerate) {
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	}
	// With a null source both rate inputs are read and ni_trigerate is read last, so its value
	// wins.
	if (src == null || src == ni_trigerate) {
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	}
	// variables updated inderectly, no constraints
	super.getMuiInput(src);
    }

    /**
     * Pushes adjstate back into the widgets; both rate inputs receive the same framerate.
     */
    void setMuiInput() {
	// load parameters
	lst_videoTrigger.updateVar(((HitachiKPF120State) camstate).videoTrigger);
	ni_integrationtime.updateVar(adjstate.integration);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);
	// variables updated indirectly, no sustained constraints
	// constraints updated later
	super.setMuiInput();
    }

    /**
     * Sets per-submodel timing: hperiod is the camera line period and pixcistep the grabber's
     * count unit, both in seconds; any submodel other than 519, 521 or 526 throws
     * IllegalArgumentException, failing construction.
     */
    private void initModelAndWidgets() {
	// pick up model parameters
	switch (submodel) {
	    case 519:
		// initialize reported scan rate values
		adjstate.hperiod = 3.1075201988812927e-05;
		adjstate.pixcistep = 3.1075201988812927e-05;
		// maxframerate computed from pixcistep, rnl
		break;
	    case 521:
		// initialize reported scan rate values
		adjstate.hperiod = 3.1075201988812927e-05;
		adjstate.pixcistep = 3.555555555555555e-05;
		// maxframerate computed from pixcistep, rnl
		break;
	    // For 526, maxframerate comes from fixed values in cameraToFormatAndWidgets instead of
	    // from pixcistep and rnl.
	    case 526:
		// initialize reported scan rate values
		adjstate.hperiod = 3.3333333333333335e-05;
		adjstate.pixcistep = 3.555555555555555e-05;
		break;
	    default:
		throw new IllegalArgumentException();
	}
    }

    /**
     * Enables controls by camera and trigger mode, and brings the trigger card forward when any of
     * its controls has just become enabled.
     */
    void setMuiDisable(CameraState cmst, Kpxvidstate kpxvdst) {
	HitachiKPF120State chst = (HitachiKPF120State) cmst;
	// The camera trigger list needs an open serial channel, or offline use, since changing it is
	// forwarded to the camera.
	lst_videoTrigger.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	// Snapshot of the current enabled states so newly enabled controls can be detected below.
	boolean active_integration = ni_integrationtime.getActive();
	boolean active_framerate = ni_framerate.getActive();
	boolean active_triginput = lst_triginput.getActive();
	boolean active_trigmode = dox_trigmode.getActive();
	boolean active_trigrate = ni_trigerate.getActive();

	ni_integrationtime.setActive(chst.videoTrigger == 1, 0);
	// The frame rate is editable only for externally timed modes running continuously with no
	// trigger input, the case where the grabber generates periodic pulses.
	ni_framerate.setActive(((chst.videoMode == 's'
		&& chst.videoShutter == 'f')
		|| chst.videoTrigger == 1)
		&& adjstate.trigmode == 'c'
		&& adjstate.triginput == 'n', 0);
	lst_triginput.setActive((chst.videoMode == 's'
		&& chst.videoShutter == 'f')
		|| chst.videoTrigger == 1, 0);
	dox_trigmode.setActive((chst.videoMode == 's'
		&& chst.videoShutter == 'f')
		|| chst.videoTrigger == 1, 0);
	// The retrigger period applies only to edge inputs.
	ni_trigerate.setActive(adjstate.triginput == '+'
		|| adjstate.triginput == '-', 0);
	// flip framerates depending on trigger
	flp_framerate.setFlip(adjstate.triginput == '+'
		|| adjstate.triginput == '-' ? 't' : 'f');
	// switch to the trigger card if a control became active
	if ((!active_integration && ni_integrationtime.getActive())
		|| (!active_framerate && ni_framerate.getActive())
		|| (!active_triginput && lst_triginput.getActive())
		|| (!active_trigmode && dox_trigmode.getActive())
		|| (!active_trigrate && ni_trigerate.getActive())) {
	    // A missing card name makes setCard throw IllegalArgumentException; the card switch is
	    // then skipped.
	    try {
		if (card != null && card0 != null) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException e) {
	    }
	}

	// variables updated inderectly, no constraints
	super.setMuiDisable(cmst, kpxvdst);
    }

    /**
     * Replaces the construction-time rate bounds with 0.005 to maxframerate and clamps the value;
     * e.g. framerate 1000 with maxframerate 30.1 becomes 30.1, and 0.001 becomes 0.005.
     */
    void setMuiConstraints(CameraState cmst, Kpxvidstate kpxvdst) {
	// clamp framerate, set correct constraints
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005,
		adjstate.maxframerate));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005,
		adjstate.maxframerate));
	adjstate.framerate = Math.min(adjstate.maxframerate,
		Math.max(0.005, adjstate.framerate));
	// variables updated inderectly, no constraints
	super.setMuiConstraints(cmst, kpxvdst);
    }

    /**
     * Decodes the grabber's pulse registers back into seconds and trigger choices, the inverse of
     * ratecalc and the PRINC encoding in widgetsToCameraAndFormat.
     */
    void formatToCameraAndWidgets(CameraState cmst, Kpxvidstate kpxvdst) {
	HitachiKPF120State chst = (HitachiKPF120State) cmst;

	// computed integration is maximum of pulse widths
	double mintime = (((int) kpxvdst.xcdxxformat.exsync) & 0xFFFF)
		* adjstate.pixcistep;
	// Registers hold counts of pixcistep; masking with 0xFFFF reads them as unsigned, undoing the
	// short cast in ratecalc.
	double delaytime = (((int) kpxvdst.xcdxxformat.prin) & 0xFFFF)
		* adjstate.pixcistep;
	// With prescale enabled (0x40), bits 7 to 9 give factor 2^(1+n); e.g. exsync 1000, prin 2000,
	// pixcistep 3.5556e-5 and n 2 give 0.2844 s and 0.5689 s, and framerate 1/0.8533 ≈ 1.17 Hz.
	if ((kpxvdst.xcdxxformat.PRINC & 0x40) != 0) {
	    mintime *= Math.pow(2.0,
		    1.0
		    + (((kpxvdst.xcdxxformat.PRINC & 0x380) >> 7) & 7));
	    delaytime *= Math.pow(2.0,
		    1.0
		    + (((kpxvdst.xcdxxformat.PRINC & 0x380) >> 7) & 7));
	}

	// and computed framerate is inverse total
	adjstate.framerate = 1.0 / (mintime + delaytime);
	adjstate.integration = mintime;

	// the pulse source & polarity
	switch (kpxvdst.xcdxxformat.PRINC & (0x10 | 0x3)) {
	    // Bit 0x01 with 0x10 set means falling edge, with 0x10 clear rising edge; without 0x01,
	    // bit 0x02 means continuous and its absence means the snap button.
	    case 0x11:
	    case 0x13:
		adjstate.triginput = '-';
		adjstate.trigmode = 's';
		break;
	    case 0x10:
	    case 0x00:
		adjstate.triginput = 'b';
		adjstate.trigmode = 's';
		break;
	    case 0x01:
	    case 0x03:
		adjstate.triginput = '+';
		adjstate.trigmode = 's';
		break;
	    case 0x02:
	    case 0x12:
		adjstate.triginput = 'n';
		adjstate.trigmode = 'c';
		break;
	    default:
		break;
	}
	// establish vidformat frame periodicity
	framemode(kpxvdst);
	// variables & constraints updated inderectly
	super.formatToCameraAndWidgets(cmst, kpxvdst);
    }

    /**
     * Derives image height, vertical offset, readout line count rnl and maxframerate from the
     * camera mode, then sets up or clears the pulse registers.
     */
    void cameraToFormatAndWidgets(CameraState cmst, Kpxvidstate kpxvdst) {
	HitachiKPF120State chst = (HitachiKPF120State) cmst;

	// compute scan rate values based upon current resolution, mode
	if (chst.videoMode != 'p') {
	    // Default readout is 1069 lines with 1040 scanned and the first valid line at 8; submodel
	    // 526 replaces these.
	    adjstate.rnl = 1069;
	    kpxvdst.vidformat.yviddim[1] = 1040; // scanned image
	    kpxvdst.vidformat.is.voffset = 8; // first valid pixel offset
	    if (submodel == 526) {
		adjstate.rnl = 1;
		kpxvdst.vidformat.yviddim[1] = 1236;
		kpxvdst.vidformat.is.voffset = 9;
		adjstate.maxframerate = 24.0;
	    }
	    // Reset to 1 before the accelerator cases so that leaving 2 or 4 restores full pixel
	    // height.
	    kpxvdst.vidformat.pixelheight[0] = kpxvdst.vidformat.pixelwidth[0] = 1;
	    kpxvdst.vidformat.pixelheight[1] = kpxvdst.vidformat.pixelwidth[1] = 1;
	    if (chst.videoAccelerator == 2) {
		// FULL = 1/2
		kpxvdst.vidformat.yviddim[1] = 520;
		kpxvdst.vidformat.is.voffset = 3;
		kpxvdst.vidformat.pixelheight[0] = 2;
	    } else if (chst.videoAccelerator == 4) {
		// FULL = 1/4
		kpxvdst.vidformat.yviddim[1] = 259;
		kpxvdst.vidformat.is.voffset = 1;
		kpxvdst.vidformat.pixelheight[0] = 4;
	    }
	    if (submodel == 521) {
		kpxvdst.vidformat.is.voffset = 8;
		kpxvdst.vidformat.is.hoffset = 132;
		if (chst.videoAccelerator == 1) {
		    kpxvdst.vidformat.is.voffset = 9;
		}
		chst.clockPhase = 0;
		// adjust for round off in hperiod
		adjstate.rnl = (int) (adjstate.rnl * adjstate.hperiod / adjstate.pixcistep);
		if (fpgaCL2E1Series(model)) {
		    kpxvdst.vidformat.is.voffset += 1;
		    kpxvdst.vidformat.is.hoffset += 1;
		}
	    }
	} else {
	    // use scanArea rather than computed defaults
	    kpxvdst.vidformat.yviddim[1] = chst.scanArea;
	    // offsets and RNL determined bu scanArea and videoScanPosition
	    switch (chst.scanArea) {
		// In 'p' mode, each scanArea has its own offset and line count, depending on whether
		// videoScanPosition is 'u'; any other scanArea leaves both unchanged.
		case 512:
		    kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 9 : 64;
		    adjstate.rnl = chst.videoScanPosition == 'u' ? 526 : 581;
		    break;
		case 256:
		    kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 9 : 90;
		    adjstate.rnl = chst.videoScanPosition == 'u' ? 270 : 351;
		    break;
		case 128:
		    kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 9 : 103;
		    adjstate.rnl = chst.videoScanPosition == 'u' ? 142 : 236;
		    break;
		case 64:
		    kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 9 : 109;
		    adjstate.rnl = chst.videoScanPosition == 'u' ? 78 : 178;
		    break;
		case 32:
		    kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 9 : 112;
		    adjstate.rnl = chst.videoScanPosition == 'u' ? 46 : 149;
		    break;
		case 16:
		    kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 9 : 114;
		    adjstate.rnl = chst.videoScanPosition == 'u' ? 30 : 136;
		    break;
		default:
		    break;
	    }
	    if (submodel == 521) {
		kpxvdst.vidformat.is.voffset += 1;
	    }
	    // Submodel 526 overrides the table above, using rnl 1 and a fixed maximum rate per area.
	    if (submodel == 526) {
		switch (chst.scanArea) {
		    case 512:
			kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 2 : 37;
			adjstate.rnl = 1;
			adjstate.maxframerate = chst.videoScanPosition == 'u' ? 48. : 48.;
			break;
		    case 256:
			kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 2 : 49;
			adjstate.rnl = 1;
			adjstate.maxframerate = chst.videoScanPosition == 'u' ? 85. : 96.;
			break;
		    case 128:
			kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 2 : 56;
			adjstate.rnl = 1;
			adjstate.maxframerate = chst.videoScanPosition == 'u' ? 126. : 165.;
			break;
		    case 64:
			kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 2 : 59;
			adjstate.rnl = 1;
			adjstate.maxframerate = chst.videoScanPosition == 'u' ? 166. : 248.;
			break;
		    case 32:
			kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 2 : 61;
			adjstate.rnl = 1;
			adjstate.maxframerate = chst.videoScanPosition == 'u' ? 198. : 323.;
			break;
		    case 16:
			kpxvdst.vidformat.is.voffset = chst.videoScanPosition == 'u' ? 2 : 61;
			adjstate.rnl = 1;
			adjstate.maxframerate = chst.videoScanPosition == 'u' ? 218. : 390.;
			break;
		    default:
			break;
		}
	    }
	}
	// all this edge triggered stuff
	if (chst.videoMode == 's'
		&& chst.videoShutter == 'f') {
	    // exposure defined by X=shutterSpeed
	    adjstate.integration = 1.0 / chst.shutterSpeed;	// (sec)
	}
	// maxframerate based upon rnl and pixcistep
	if (submodel != 526) {
	    // E.g. submodel 521 with rnl 934: 1 / (3.5556e-5 × 934) ≈ 30.1 Hz; submodel 519 with rnl
	    // 1069 gives about 30.1 Hz as well.
	    adjstate.maxframerate = 1.0 / (adjstate.pixcistep * adjstate.rnl);
	}
	// Only externally timed modes program the pulse generator; bit 0x08 is set, and bit 0x04 too
	// except on submodels 521 and 526.
	if ((chst.videoMode == 's'
		&& chst.videoShutter == 'f')
		|| chst.videoTrigger == 1) {
	    ratecalc(cmst, kpxvdst);
	    kpxvdst.xcdxxformat.PRINC |= 0x04 | 0x08;
	    if (submodel == 521
		    || submodel == 526) {
		kpxvdst.xcdxxformat.PRINC &= ~0x04;
	    }
	} // not triggered
	else {
	    // Otherwise the trigger choices are forced to 's'/'n' and the low four PRINC bits are
	    // cleared, so framemode selects periodicity 1.
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	    kpxvdst.xcdxxformat.PRINC &= ~(0x01 | 0x02 | 0x04 | 0x08);
	}
	// establish vidformat frame periodicity
	framemode(kpxvdst);
	// variables & constraints updated inderectly
	super.cameraToFormatAndWidgets(cmst, kpxvdst);
    }

    /**
     * Rebuilds PRINC and prin from zero on each call, so prescale and bits 0x04 and 0x08 survive
     * only when ratecalc runs in a triggered mode.
     */
    void widgetsToCameraAndFormat(CameraState cmst,
	    Kpxvidstate kpxvdst,
	    Object src) {
	HitachiKPF120State chst = (HitachiKPF120State) cmst;

	// automatic trigger mode assignment
	kpxvdst.xcdxxformat.PRINC = 0x00;
	kpxvdst.xcdxxformat.prin = 0x00;
	// Single shot with no input cannot fire: editing the input switches to continuous, and any
	// other edit picks the snap button.
	if (adjstate.trigmode == 's'
		&& adjstate.triginput == 'n') {
	    if (src == lst_triginput) {
		adjstate.trigmode = 'c';
	    } else {
		adjstate.triginput = 'b';
	    }
	}
	// automatic rate mode assignment
	if (src == ni_integrationtime && pxlib != null) {
	    // Editing the exposure resets the rate to its maximum, giving the shortest gap after the
	    // exposure.
	    adjstate.framerate = adjstate.maxframerate;
	}
	// automatic snapshot mode assignment
	if (src == lst_triginput && pxlib != null) {
	    // Choosing any trigger input switches to single shot; choosing continuous clears the
	    // input, keeping the two choices compatible.
	    if (adjstate.triginput != 'n') {
		adjstate.trigmode = 's';
	    }
	}
	// automatic free-run trigger assignment
	if (src == dox_trigmode && pxlib != null) {
	    if (adjstate.trigmode == 'c') {
		adjstate.triginput = 'n';
	    }
	}

	// the pulse source & polarity, sourced by external
	switch (adjstate.triginput) {
	    // Resulting PRINC low bits: 'b' 0x00, 'n' 0x02, '-' 0x13, '+' 0x03, matching the decoding
	    // in formatToCameraAndWidgets.
	    case 'b':
		// default is internal
		kpxvdst.xcdxxformat.PRINC &= ~(0x01 | 0x02);
		break;
	    case 'n':
		kpxvdst.xcdxxformat.PRINC &= ~(0x01);
		kpxvdst.xcdxxformat.PRINC |= 0x02;
		break;
	    case '-':
		kpxvdst.xcdxxformat.PRINC |= 0x01; // external
		kpxvdst.xcdxxformat.PRINC |= 0x10; // negated
		kpxvdst.xcdxxformat.PRINC |= 0x02; // triggered
		break;
	    case '+':
		kpxvdst.xcdxxformat.PRINC |= 0x01; // external
		kpxvdst.xcdxxformat.PRINC &= ~0x10; // not negated
		kpxvdst.xcdxxformat.PRINC |= 0x02; // triggered
		break;
	    default:
		break;
	}

	// compute pulse widths when triggered
	if (chst.videoMode == 's'
		&& chst.videoShutter == 'f'
		|| chst.videoTrigger == 1) {
	    ratecalc(cmst, kpxvdst);
	}
	// establish vidformat frame periodicity
	framemode(kpxvdst);

	// variables & constraints updated inderectly
	super.widgetsToCameraAndFormat(cmst, kpxvdst, src);
    }

    /**
     * Converts integration and framerate into the exposure count exsync and gap count prin, in
     * pixcistep units, choosing a power-of-two prescale when either count exceeds 16 bits.
     */
    private void ratecalc(CameraState cmst, Kpxvidstate kpxvdst) {
	HitachiKPF120State chst = (HitachiKPF120State) cmst;

	// store externally computed pulse widths into free running registers
	kpxvdst.xcdxxformat.PRINC &= ~0x380;
	kpxvdst.xcdxxformat.prin &= ~(0xffff);
	kpxvdst.xcdxxformat.EXSYNC &= ~0;
	kpxvdst.xcdxxformat.exsync &= ~(0xffff);

	// clamp to non-negative
	double integration;
	integration = Math.max(0., adjstate.integration);
	// The gap is the frame period minus the exposure, floored at zero when the exposure is longer
	// than the period.
	double dwidth = Math.max(0., 1.0 / adjstate.framerate - integration);
	// length and width in terms of pixclock grabages
	double rl_max = integration / adjstate.pixcistep;
	double width_max = dwidth / adjstate.pixcistep;
	// halve until both widths fit in 16 bits
	int prescale = -1;
	// prescale starts at -1, meaning no scaling; e.g. 5 s at pixcistep 3.5556e-5 is 140625 counts,
	// halved twice to 35156.25, leaving prescale 1 (factor 4).
	while (prescale <= (1 << 3) - 1
		&& (!(rl_max <= (1 << 16) - 1) || !(width_max <= (1 << 16) - 1))) {
	    rl_max /= 2;
	    width_max /= 2;
	    ++prescale;
	}
	// store the pulse widths
	double rl, width;
	// Unscaled, the gap is at least rnl counts and the exposure at least 2; scaled, the gap is at
	// least rnl divided by the same factor, rounded up.
	if (prescale < 0) {
	    // no prescalar
	    kpxvdst.xcdxxformat.PRINC &= ~0x40;
	    width = Math.max(adjstate.rnl, width_max);
	    rl = Math.max(2.0, rl_max);
	} else {
	    // use the prescale
	    kpxvdst.xcdxxformat.PRINC |= 0x40;
	    // The loop can end with prescale 8; three bits hold at most 7.
	    if (prescale > (1 << 3) - 1) {
		prescale = (1 << 3) - 1;
	    }
	    kpxvdst.xcdxxformat.PRINC |= prescale << 7;
	    width = Math.max(
		    Math.ceil(adjstate.rnl / Math.pow(2.0, prescale + 1)),
		    width_max);
	    rl = Math.max(1.0, rl_max);
	}
	// store external forced frame rate into free run registers
	width = Math.max(width, 1.0);
	rl = Math.max(rl, 1.0);
	// Counts up to 65535 are stored as shorts, so those above 32767 become negative and are read
	// back through the 0xFFFF mask.
	kpxvdst.xcdxxformat.exsync = (short) IntX.round(rl);
	kpxvdst.xcdxxformat.prin = (short) IntX.round(width);

	kpxvdst.xcdxxformat.PRINC |= 0x04 | 0x08;
	if (submodel == 521
		|| submodel == 526) {
	    kpxvdst.xcdxxformat.PRINC &= ~0x04;
	}
    }

    /**
     * Picks fieldperiodicity from the external (0x01), triggered (0x02) and pulse (0x08) bits and
     * trigmode: external continuous 8, external single shot 2, internal triggered 1, internal
     * untriggered 4; without 0x08 it is 1.
     */
    private void framemode(Kpxvidstate kpxvdst) {
	// establish vidformat frame periodicity
	if ((kpxvdst.xcdxxformat.PRINC & (0x01 | 0x08)) == (0x01 | 0x08)
		&& adjstate.trigmode == 'c') {
	    kpxvdst.vidformat.is.fieldperiodicity = 8;
	} else if ((kpxvdst.xcdxxformat.PRINC & (0x01 | 0x08)) == (0x01 | 0x08)
		&& adjstate.trigmode == 's') {
	    kpxvdst.vidformat.is.fieldperiodicity = 2;
	} else if ((kpxvdst.xcdxxformat.PRINC & (0x01 | 0x02 | 0x08)) == (0x02 | 0x08)) {
	    kpxvdst.vidformat.is.fieldperiodicity = 1;
	} else if ((kpxvdst.xcdxxformat.PRINC & (0x01 | 0x02 | 0x08)) == (0x00 | 0x08)) {
	    kpxvdst.vidformat.is.fieldperiodicity = 4;
	}
	// Overrides any earlier choice whenever bit 0x08 is clear.
	if ((kpxvdst.xcdxxformat.PRINC & 0x08) == 0) {
	    kpxvdst.vidformat.is.fieldperiodicity = 1;
	}
    }

    /**
     * Forwards camera-trigger changes to the control panel, manages the info dialog, and otherwise
     * refreshes adjstate before inherited handling.
     */
    public void muiAction(Object src, Object action, Object aux) {
	// action arises from our trigger chooser, send to child
	if (src == this.lst_videoTrigger) {
	    // Copies the value into the panel's own trigger list and fires that list's action so the
	    // panel handles the change.
	    if (this.pan_camctrl instanceof HitachiKPF120Control) {
		((HitachiKPF120Control) this.pan_camctrl).lst_videoTrigger.updateVar(
			this.lst_videoTrigger.getTheVar().get());
		this.pan_camctrl.muiAction(
			((HitachiKPF120Control) this.pan_camctrl).lst_videoTrigger,
			null,
			null);
	    }
	    if (this.pan_camctrl instanceof HitachiKPF200Control) {
		((HitachiKPF200Control) this.pan_camctrl).lst_videoTrigger.updateVar(
			this.lst_videoTrigger.getTheVar().get());
		this.pan_camctrl.muiAction(
			((HitachiKPF200Control) this.pan_camctrl).lst_videoTrigger,
			null,
			null);
	    }
	    // Forwarded trigger changes skip getMuiInput and muiAction1 here.
	    return;
	}
	synchronized (this) {
	    // dialog just closed: reset it
	    if (src instanceof MuiDialog && src == this.dlg_info) {
		this.dlg_info = null;
		return;
	    }
	}

	// info button
	if (src.equals(this.btn_std)
		&& action instanceof Integer) {
	    // Code 4194304 is the info request; other codes fall through to the generic handling
	    // below.
	    switch (((Integer) action).intValue()) {
		case 4194304:
		    synchronized (this) {
			if (dlg_info != null) {
			    dlg_info.setVisible(true);
			} else {
			    // Submodel 526 gets the KPF200 description, all others the KPF120 one.
			    MuiCanvas mc = submodel == 526
				    ? new HitachiKPF200Description() : new HitachiKPF120Description();
			    dlg_info = MuiDialog.makeMuiDialog(this.getMuiWindow(),
				    this,
				    camtitle,
				    false,
				    0x64
				    | (XXAP.guiExplicitCloseButton() ? 512 : 0),
				    new MuiScrollPanel(mc));
			}
		    }
		    return;
		default:
		    break;
	    }
	}

	// update with local widget states
	if (src instanceof MuiInput) {
	    // Only MuiInput sources are read, and only the edited rate input among the two sharing
	    // framerate.
	    getMuiInput(src);
	}

	super.muiAction1(src, action);
    }

    /**
     * Appends the control panel's upload bytes after the existing reset, end-of-message and init
     * bytes in cntldata8, raising timeout and retries to what the upload needs.
     */
    protected void exportCameraToFormat(CameraState cmst, Kpxvidstate kpxvdst) {
	// nothing to export without a control panel
	if (pan_camctrl == null) {
	    return;
	}

	// get all from the child
	try {
	    // add camera control bytes to buffer; it needs adjustment
	    int offset
		    = kpxvdst.camcntl.cntlcntreset
		    + kpxvdst.camcntl.cntlcntxmteot
		    + kpxvdst.camcntl.cntlcntrcveot
		    + kpxvdst.camcntl.cntlcntinit;
	    // E.g. counts 2, 1, 1 and 3 make offset 7; a 10-byte upload yields a 17-byte buffer with
	    // cntlcntadj 10.
	    byte bytes[] = pan_camctrl.getUploadDataStream();
	    byte bb[] = new byte[offset
		    + bytes.length];
	    System.arraycopy(kpxvdst.camcntl.cntldata8,
		    0,
		    bb,
		    0,
		    offset);
	    System.arraycopy(bytes,
		    0,
		    bb,
		    offset,
		    bytes.length);
	    kpxvdst.camcntl.cntldata8 = bb;
	    kpxvdst.camcntl.cntlcntadj = bytes.length;
	    // extend the timeouts and retries
	    kpxvdst.camcntl.cntlrcvtout
		    = Math.max(kpxvdst.camcntl.cntlrcvtout,
		    pan_camctrl.getUploadDataTimeout());
	    // Retries are at least one more than the panel's upload retries.
	    kpxvdst.camcntl.cntlretries
		    = Math.max(kpxvdst.camcntl.cntlretries,
		    pan_camctrl.getUploadDataRetries() + 1);
	    // baud rate, multiplied by 10
	    SerialControlParms rs232parms = pan_camctrl.getRS232Parms();
	    if (rs232parms != null) {
		// Baud is stored times ten, e.g. 9600 becomes 96000; a null parameter set leaves cntlparms
		// unchanged.
		kpxvdst.camcntl.cntlparms[0]
			= rs232parms.baud * 10;
	    }
	} catch (SerialControlException e) {
	    // On a serial error the failure is logged; cntldata8 and the other fields are left as they
	    // were if the upload bytes could not be obtained.
	    ErrLog.post(this, e);
	}
    }
}
