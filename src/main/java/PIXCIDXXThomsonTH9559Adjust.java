/*
 * Provides a capture-adjustment panel for a line camera and converts among three views of the same
 * settings: the widget values copied into adjstate, the camera settings object shown by
 * Thompson9559Switches, and the grabber format bits in kpxvidstate.xcdxxformat. The constructor
 * restores or creates per-unit state in the shared keeper arrays, builds the inputs, copies their
 * values into adjstate and lays out the cards. dispose writes clones back to keeper for the next
 * panel on that unit. formatToCameraAndWidgets decodes PRINC, exsync and prin into adjstate, while
 * the two encoding methods rebuild those fields through ratecalc and framemode.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXThomsonTH9559Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

    /**
     * The keeper arrays are indexed by unit ID and outlive this panel, so they carry settings from
     * one panel instance to the next.
     */
    final PIXCIDXXThomsonTH9559Parms keeper =
	PIXCIDXXThomsonTH9559Parms.keeper;

    MuiNumInput ni_linerate;

    MuiNumInput ni_exposure;

    MuiNumInput ni_ydim;

    MuiListInput lst_triginput;

    MuiListInput lst_vertinput;

    /**
     * The same object is also assigned to captadjparms, so the superclass works on this panel's
     * state.
     */
    PIXCIDXXThomsonTH9559State adjstate = null;

    Thompson9559Switches pan_camctrl;

    MuiCard card;
    MuiCard card0;
    MuiBoxN box_trig;

    public PIXCIDXXThomsonTH9559Adjust(
	MuiFrame frame,
	Kpxlib rtn,
	VideoImageObj imgObj,
	ImageVorkerVideo capimage_worker,
	int options,
	int submodel,
	String camera_name
    ){
	super(frame, rtn, imgObj, capimage_worker, true, options);
	// An odd options value always starts from fresh settings. Otherwise the copy kept from the last
	// dispose of this unit is reused.
	if ((options & 1) != 0 ||
	    keeper.camstate[getUnitID()] == null){
	    keeper.camstate[getUnitID()] = new Thompson9559Settings();
	}
	if ((options & 1) != 0 ||
	    keeper.adjstate[getUnitID()] == null){
	    captadjparms = adjstate =
		new PIXCIDXXThomsonTH9559State();
	} else {
	    // The panel edits the clone rather than the object held in keeper; keeper is only updated
	    // again in dispose.
	    captadjparms = adjstate = (PIXCIDXXThomsonTH9559State)
		keeper.adjstate[getUnitID()].clone();
	}
	camstate = (Thompson9559Settings)
	    keeper.camstate[getUnitID()].clone();

	camctrl = pan_camctrl =
	    new Thompson9559Switches(this, (Thompson9559Settings) camstate);

	MoiFrases frases = new MoiFrases(getClass());

	// The variable holds a character code, and each list item is keyed by one of those characters
	// ('n', '+', '-').
	lst_triginput = 
	    new MuiListInput(
		this,
		new RefIntVar(adjstate.triginput),
		frases,
		"H Trigger Input",
		MuiStyle.intWidth,
		true,
		32
	    );
	lst_triginput.addItem(frases, "None", 'n');
	lst_triginput.addItem(frases, "Rising Edge", '+');
	lst_triginput.addItem(frases, "Falling Edge", '-');
	lst_triginput.fixVar();
	lst_triginput.setTip(
	    frases,
	    "In camera modes where initiation of each line " +
	    "exposure is controlled externally (to the camera), " +
	    "how each single exposure is to be initiated: " +
	    "periodically by the frame grabber, " +
	    "by the rising edge of an H Valid signal, " +
	    "or the falling edge of an H Valid signal."
	);

	lst_vertinput = 
	    new MuiListInput(
		this,
		new RefIntVar(adjstate.vertinput),
		frases,
		"V Drive",
		MuiStyle.intWidth,
		true,
		32
	    );
	lst_vertinput.addItem(frases, "Mastered", 'm');
	lst_vertinput.addItem(frases, "Slaved", 's');
	lst_vertinput.fixVar();
	lst_vertinput.setTip(
	    frases,
	    "Whether each group of lines is captured " +
	    "as an image: periodically, " +
	    "or only when the Frame Valid signal is asserted."
	);

	ni_linerate =
	    new MuiNumInput(
		this,
		frases,
		"Controlled Line Rate",
		null,
		new RefDblVar(adjstate.linerate),
		new MoiConstraintDblFreq(adjstate.lineratemin, adjstate.lineratemax),
		new MoiStrDblFreq(
		    102,
		    3,
		    MuiStyle.intWidth,
		    786438,
		    262144,
		    262144
		),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481952
	    );
	ni_linerate.setTip(
	    frases,
	    "In camera modes where the initiation of each exposure " +
	    "is controlled externally (to the camera) and where the " +
	    "frame grabber is generating periodic exposure pulses, " +
	    "the period, or rate, of the exposure pulses."
	);

	ni_exposure =
	    new MuiNumInput(
		this,
		frases,
		"Controlled Exposure",
		null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(adjstate.expmin, adjstate.expmax),
		new MoiStrDblTime(
		    102,
		    3,
		    MuiStyle.intWidth,
		    15,
		    2,
		    2
		),
		new MoiIncDecDbl(1.0),
		MuiStyle.intWidth,
		-1069481952
	    );
	ni_exposure.setTip(
	    frases,
	    "In camera modes where the duration " +
	    "of each exposure is controlled " +
	    "externally (to the camera) and " +
	    "by the frame grabber, the duration " +
	    "of the exposure pulses."
	);

	ni_ydim =
	    new MuiNumInput(
		this,
		frases,
		"Lines per Image",
		null,
		new RefIntVar(adjstate.ydim),
		new MoiConstraintLong(1, Integer.MAX_VALUE),
		new MoiStrLong(10),
		new MoiIncDecLong(1),
		MuiStyle.intWidth,
		4259872
	    );
	ni_ydim.setTip(
	    frases,
	    "The number of consecutive camera lines that are " +
	    "collected and thus the height of the image."
	);

	// Passing null means no widget caused the read; the initial widget values must be in adjstate
	// before setMuiDisable consults triginput.
	getMuiInput(null);
	setMuiDisable(camstate);

	box_trig = new MuiBoxN(
	    frases,
	    "Timing & Trigger",
	    new GridBagLayout(),
	    3407872
	);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_linerate);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_vertinput);

	MuiBoxN resolutionBox = new MuiBoxN(
	    frases,
	    "Resolution",
	    new GridBagLayout(),
	    3407872
	);
	AwtX.gridBagAdd(resolutionBox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_ydim);

	// The card names "Capt" and "Trig" are what setMuiDisable selects to bring the trigger inputs
	// into view.
	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Trig", "Capt Trig", box_trig);
	card0.addCard(frases, "Res", "Capt Res", resolutionBox);
	card = new MuiCard(1310720);
	card.addCard(
	    frases,
	    "Capt",
	    new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live))
	);
	card.addCard(frases, "Preset", pan_saved);
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER, new MuiBox1(camera_name, pan_camctrl));
	swingAdd(
	    BorderLayout.WEST,
	    new MuiBox1(
		imgObj == null ? 
		    rtn.getBoardName() :
		    rtn.modelName(rtn.getConfModel(imgObj.getUnitID()), true),
		card
	    )
	);
	pack();
	setDefaultLocation();
	setVisible(true);
	// The hooks are installed only when bit 0x40 of options is clear.
	if ((options & 0x40) == 0){
	    super.setHooks();
	}
    }

    protected void setHooks(){
	if ((_options & 0x40) != 0){
	} else {
	}
	super.setHooks();
    }

    /**
     * A ClassCastException while reading the switches' state leaves the previously stored camstate
     * in keeper, but adjstate is still saved.
     */
    public void dispose(){
	if (pan_camctrl != null){
	    try {
		keeper.camstate[getUnitID()] =
		    (Thompson9559Settings) pan_camctrl.getCameraState();
	    } catch (ClassCastException ce){
	    }
	    keeper.adjstate[getUnitID()] = (PIXCIDXXThomsonTH9559State)
		adjstate.clone();
	}
	if (pan_camctrl != null){
	    pan_camctrl.dispose();
	}
	super.dispose();
    }
	
    public static int getAdjustPanelType(){
	return TYPECAMERACUSTOM;
    }

    protected void snapExsyncParameters(
	RefString ret,
	Object[] args
    ){
	snapParameters(ret, args, box_trig);
    }

    /**
     * Copies each widget's current value into adjstate before the superclass acts; setMuiInput is
     * the reverse direction.
     */
    void getMuiInput(Object adjmui_act){
	adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
	adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.vertinput = lst_vertinput.getTheVar().get();
	super.getMuiInput(adjmui_act);
    }

    void setMuiInput(){
	ni_ydim.updateVar(adjstate.ydim);
	ni_linerate.updateVar(adjstate.linerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triginput.updateVar(adjstate.triginput);
	lst_vertinput.updateVar(adjstate.vertinput);
	super.setMuiInput();
    }

    void formatToCameraAndWidgets(
	CameraState camstate,		// output
	Kpxvidstate kpxvidstate	// input
    ){
	Thompson9559Settings thestate =
	    (Thompson9559Settings) camstate;
	// Bit 0x02 of PRINC selects external sync 'e'; it is the same bit ratecalc sets.
	if ((kpxvidstate.xcdxxformat.PRINC & 0x02) == 0){
	    thestate.sync = 'i';
	} else {
	    thestate.sync = 'e';
	}
	switch (kpxvidstate.xcdxxformat.PRINC
	    & 0x8000
	){
	case 0x0000:
	    adjstate.vertinput = 's';
	    break;
	case 0x8000:
	    adjstate.vertinput = 'm';
	    break;
	}
	// Bit 0x01 enables an edge trigger and bit 0x10 picks the falling edge, so with 0x01 clear the
	// trigger is 'n' whatever 0x10 holds.
	switch (kpxvidstate.xcdxxformat.PRINC
	    & 0x11
	){
	case 0x0000:
	case 0x0010:
	    adjstate.triginput = 'n';
	    break;
	case 0x0001:
	    adjstate.triginput = '+';
	    break;
	case 0x0011:
	    adjstate.triginput = '-';
	    break;
	}
	// Example at a 40 MHz clock: periodpx is 1e-7 s; etval and ltval of 62500 with cps 3 give
	// etime and ltime of 0.05 s each, so exposure is 100 ms and linerate is 10 per second.
	double periodpx = 4. / adjstate.camclock;
	int etval = (kpxvidstate.xcdxxformat.exsync & 0xFFFF);
	int ltval = (kpxvidstate.xcdxxformat.prin   & 0xFFFF);
	// Bits 7 to 9 of PRINC hold the power-of-two prescaler that ratecalc writes.
	int cps = (kpxvidstate.xcdxxformat.PRINC
		& 0x380)
	    >> 7;
	double etime = (etval * periodpx
		    * Math.pow(2., (double) cps));
	double ltime = (ltval * periodpx
		    * Math.pow(2., (double) cps));
	// The exposure in ms is the sum of both counts because ratecalc splits the requested exposure
	// evenly between exsync and prin.
	adjstate.exposure = (etime + ltime) * 1000.0;
	adjstate.linerate = 1.0 / (etime + ltime);
	framemode(kpxvidstate);
	// Only datsamples is read back, though widgetsToCameraAndFormat writes both datsamples and
	// vidsamples.
	adjstate.ydim = kpxvidstate.vidres.y.datsamples;
	super.formatToCameraAndWidgets(camstate, kpxvidstate);
    }

    void cameraToFormatAndWidgets(
	CameraState camstate,		// input
	Kpxvidstate kpxvidstate	// output
    ){
	Thompson9559Settings thestate =
	    (Thompson9559Settings) camstate;
	if (thestate.sync == 'i'){
	    // With internal sync the bits 0x02, 0x04, 0x08, 0x20, 0x1000 and 0x8000 that ratecalc sets
	    // are cleared, leaving the other PRINC bits as they were.
	    kpxvidstate.xcdxxformat.PRINC &= ~0x902e;
	} else {
	    ratecalc(kpxvidstate);
	    framemode(kpxvidstate);
	}
	super.cameraToFormatAndWidgets(camstate, kpxvidstate);
    }

    void widgetsToCameraAndFormat(
	CameraState camstate,		// output
	Kpxvidstate kpxvidstate,	// output
	Object adjmui_act		// input
    ){
	// clear MILC format
	kpxvidstate.xcdxxformat.PRINC = 0;
	// Zeroing PRINC and prin first keeps stale trigger or prescaler bits from surviving; ratecalc
	// then rewrites exsync and prin.
	kpxvidstate.xcdxxformat.prin = 0;
	if (adjmui_act == ni_linerate){
	    // Editing the line rate makes the exposure fill the whole line period, for example 10
	    // lines per second gives 100 ms.
	    adjstate.exposure = 1000.0 / adjstate.linerate;
	}
	// set MILC format
	ratecalc(kpxvidstate);
	// framemode must follow ratecalc because it reads the 0x01, 0x02 and 0x20 bits that ratecalc
	// has just set.
	framemode(kpxvidstate);
	// ratecalc always sets 0x8000, so only the slaved choice changes it here.
	switch (adjstate.vertinput){
	case 'm':
	    kpxvidstate.xcdxxformat.PRINC |= 0x8000;
	    break;
	case 's':
	    kpxvidstate.xcdxxformat.PRINC &= ~0x8000;
	    break;
	}
	kpxvidstate.vidres.y.datsamples = adjstate.ydim;
	kpxvidstate.vidres.y.vidsamples = adjstate.ydim;
	super.widgetsToCameraAndFormat(
	    camstate,
	    kpxvidstate,
	    adjmui_act
	);
    }

    /**
     * The trigger list is active only with external sync, and the rate and exposure inputs only
     * when the sync is external and no edge trigger is chosen.
     */
    void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate){
	Thompson9559Settings thestate =
	    (Thompson9559Settings) camstate;
	// The earlier active states are kept so the code can tell which inputs have just been enabled.
	boolean lst0 = lst_triginput.getActive();
	boolean ni0 = ni_linerate.getActive();
	boolean ni1 = ni_exposure.getActive();
	lst_triginput.setActive(
	    thestate.sync == 'e',
	    0
	);
	ni_linerate.setActive(
	    adjstate.triginput == 'n'  &&
	    thestate.sync == 'e',
	    0
	);
	ni_exposure.setActive(
	    adjstate.triginput == 'n'  &&
	    thestate.sync == 'e',
	    0
	);
	if (( !lst0 && lst_triginput.getActive()) ||
	    (!ni0  && ni_linerate.getActive())    ||
	    (!ni1  && ni_exposure.getActive())
	){
	    // show the trigger card when one of its inputs becomes active
	    try {
		if ( card != null &&  card0 != null){
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException ie){
	    }
	}
	super.setMuiDisable(camstate, kpxvidstate);
    }

    void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate){
	// expmax is the longest exposure in ms that two 16-bit counts can encode at prescaler 2^7; at
	// 40 MHz it is 2 * 65536 * 128 * 1e-4 = 1677.7216 ms, giving lineratemin of about 0.596.
	adjstate.expmax = 2. *
	    Math.pow(2, 16) *
	    Math.pow(2, 7) *
	    (4000.0 / adjstate.camclock);
	double lineratemin = 1000. / adjstate.expmax;
	double lineratemax = adjstate.lineratemax;
	ni_exposure.setConstraintsAndFix(
	    new MoiConstraintDblTime(
		adjstate.expmin,
		adjstate.expmax
	    )
	);
	ni_linerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(
		lineratemin,
		lineratemax
	    )
	);
	// Values are clamped into the new ranges so adjstate never keeps a setting the widgets would
	// reject.
	adjstate.exposure = Math.min(
	    adjstate.expmax,
	    Math.max(
		adjstate.expmin,
		adjstate.exposure
	    )
	);
	adjstate.linerate = Math.min(
	    lineratemax,
	    Math.max(
		lineratemin,
		adjstate.linerate
	    )
	);
	super.setMuiConstraints(camstate, kpxvidstate);
    }

    private void ratecalc(Kpxvidstate kpxvidstate){
	// These bits are set unconditionally; vertinput and triginput may then clear 0x8000 and 0x01
	// afterwards.
	kpxvidstate.xcdxxformat.PRINC |= 0x0002;
	kpxvidstate.xcdxxformat.PRINC |= 0x0004;
	kpxvidstate.xcdxxformat.PRINC |= 0x0008;
	kpxvidstate.xcdxxformat.PRINC |= 0x0020;
	kpxvidstate.xcdxxformat.PRINC |= 0x1000;
	kpxvidstate.xcdxxformat.PRINC |= 0x8000;

	double L = 4.;

	double period =
	    L / adjstate.camclock; // in sec
	double exposureTime = adjstate.exposure / 1000.;
	if (exposureTime <= 5e-3){
	    exposureTime = 5e-3; // minimum exposure
	}
	// The exposure is split into two equal counts, so each count covers half of it in units of
	// period.
	double expCount =
	    exposureTime
		/ 2.0
		/ period;

	// halve both counts, raising the prescaler, until they fit in 16 bits
	int cps = 0;
	// Both counts start equal and are halved together, so they always share one prescaler.
	double expCount_expcps = expCount;
	double expCount_cps = expCount;
	// The loop stops with cps at 7 at most. Each pass halves both counts. For example, 100 ms at
	// 40 MHz halves 500000 three times to 62500 with cps 3.
	while (	cps < 7
		&& (((int) expCount_cps) > 0xffff ||
		((int) expCount_expcps) > 0xffff)) 
	{
	    expCount_cps /= 2.;
	    expCount_expcps /= 2.;
	    cps++;
	}
	// cps must fit the 3-bit field 0x380, so at 7 the counts are capped at 65535.
	if (cps >= 7){
	    // abnormal values
	    cps = 7;
	    expCount_cps = Math.min(expCount_cps, 65535);
	    expCount_expcps = Math.min(expCount_expcps, 65535);
	}
	// A count never drops below 1, even for very short periods.
	double exposeCount_exp = Math.max(expCount_expcps, 1.0);
	double exposeCount_cps = Math.max(expCount_cps, 1.0);
	// Counts up to 65535 wrap negative in a short; the decoder masks with 0xFFFF to recover them.
	kpxvidstate.xcdxxformat.exsync =
	    (short) IntX.round(exposeCount_exp);
	kpxvidstate.xcdxxformat.prin =
	    (short) IntX.round(exposeCount_cps);
	kpxvidstate.xcdxxformat.PRINC &= ~0x380;
	kpxvidstate.xcdxxformat.PRINC |=
	    (cps << 7);

	// The line rate is stored as the format's frame rate.
	kpxvidstate.vidformat.is.framerate = IntX.doubleToRatio(
	    adjstate.linerate,
	    1024*1024*1024,
	    0
	);
	// The trigger encoding is the inverse of the decoding in formatToCameraAndWidgets; 'n' clears
	// only 0x01 and leaves 0x10.
	switch (adjstate.triginput){
	case '+':
	    kpxvidstate.xcdxxformat.PRINC |= 0x01;
	    kpxvidstate.xcdxxformat.PRINC &= ~0x10;
	    break;
	case '-':
	    kpxvidstate.xcdxxformat.PRINC |= 0x01;
	    kpxvidstate.xcdxxformat.PRINC |= 0x10;
	    break;
	case 'n':
	    kpxvidstate.xcdxxformat.PRINC &= ~0x01;
	    break;
	}
    }

    /**
     * Sets the field periodicity from the PRINC bits: 2 for an edge trigger with internal sync, 1
     * with external sync, and 4 when neither is set; with 0x20 clear it is always 1.
     */
    private void framemode(Kpxvidstate kpxvidstate){
	if ((kpxvidstate.xcdxxformat.PRINC & 0x01) != 0 &&
	    (kpxvidstate.xcdxxformat.PRINC & 0x02) == 0 &&
	    (kpxvidstate.xcdxxformat.PRINC & 0x20) != 0
	){
	    kpxvidstate.vidformat.is.fieldperiodicity =
		2;
	} else
	if ((kpxvidstate.xcdxxformat.PRINC & 0x02) != 0 &&
	    (kpxvidstate.xcdxxformat.PRINC & 0x20) != 0
	){
	    kpxvidstate.vidformat.is.fieldperiodicity =
		1;
	} else {
	    kpxvidstate.vidformat.is.fieldperiodicity =
		4;
	}
	if ((kpxvidstate.xcdxxformat.PRINC & 0x20) == 0){
	    kpxvidstate.vidformat.is.fieldperiodicity =
		1;
	}
    }

    /**
     * Any MuiInput source has its values pulled into adjstate first, so the superclass action sees
     * current settings.
     */
    public void muiAction(Object source, Object theval, Object theinput){
	if (source instanceof MuiInput){
	    getMuiInput(source);
	} 
	super.muiAction1(source, theval);
    }
}
