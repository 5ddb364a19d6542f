/*
 * Capture-adjust panel for model code 808 on one unit. It edits trigger mode, trigger edge, frame
 * rate or retrigger period, and exposure, and converts them to and from the packed
 * camcard.initialargs words and the video format. Saved state lives in
 * PIXCIDXXKodak14Parms.keeper, indexed by unit: the constructor works on clones and dispose writes
 * them back. Widget changes reach adjstate through getMuiInput. widgetsToCameraAndFormat encodes
 * adjstate by calling ratecalc then framemode, and formatToCameraAndWidgets decodes the same bit
 * fields.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXKodak14Adjust extends XCAPCaptureAdjust2 implements MuiInputee
// Video image capture control panel.
{
    final PIXCIDXXKodak14Parms keeper= PIXCIDXXKodak14Parms.keeper;

    MuiDoxInput dox_trigmode; // single shot or continuous mode.
    MuiNumInput ni_framerate; // framerate or inter-trig time input.
    MuiNumInput ni_exposure; // exposure time input.
    MuiNumInput ni_trigerate; // retrig  rate.
    MuiListInput lst_triginput; // trigger edge or not input.
    MuiFlip flp_framerate;

    PIXCIDXXKodak14State adjstate = null;

    KodakMegaplus14Switches pan_camctrl; // camera control panel.
    MuiStdBtn btn_std; // standard buttons.

    MuiCard card; // tabs of controls
    MuiCard card0; // tabs of controls

    MuiBoxN box_trig; // control box
    
    public PIXCIDXXKodak14Adjust(MuiFrame fr, Kpxlib  kpx, VideoImageObj vid, ImageVorkerVideo vik, int options, int model, String devname) {
	super(fr, kpx, vid, vik, true, options);
	// Option bit 0 discards saved state: adjust state starts from defaults and the keeper's camera
	// state is replaced with new settings.
	if ((options&1) ==0
	    && keeper.adjstate[getUnitID()] !=null)
	{
	    this.captadjparms = adjstate= (PIXCIDXXKodak14State)keeper.adjstate[getUnitID()].clone();
	}
	else { captadjparms= adjstate= new PIXCIDXXKodak14State();
	}

	if ((options& 1) !=0
	    || keeper.camstate[getUnitID()] ==null)
	{
	    keeper.camstate[getUnitID()] =new KodakMegaplus14Settings();
	}
	// The panel edits this clone; the keeper entry is overwritten only in dispose.
	camstate= (KodakMegaplus14Settings)keeper.camstate[getUnitID()].clone();

	// 808 is the only accepted model and sets the frame-rate ceiling to 6.9; any other value
	// throws before any widget is built.
	switch (model) {
	case 808:
	    adjstate.frameratemax= 6.9;
	    adjstate.linetime= 1.394e-4;
	    camctrl=
	    pan_camctrl= new KodakMegaplus14Switches(this, (KodakMegaplus14Settings)camstate, devname, "1.4");
	    break;
	default:
	    throw new IllegalArgumentException();
	}

	MoiFrases mf = new MoiFrases(this.getClass());

	// RefIntVar receives the field's value, not a reference to it, so widget edits reach adjstate
	// only through getMuiInput.
	dox_trigmode= new MuiDoxInput (this, new RefIntVar(adjstate.trigmode), -1, true,
	    131072);
	dox_trigmode.addItem (mf, "Single Shot", 's', true);
	dox_trigmode.addItem (mf, "Continuous", 'c', true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip (mf, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

	lst_triginput= new MuiListInput (this, new RefIntVar(adjstate.triginput),
	    mf, "Trigger Input", MuiStyle.intWidth, true, 32);
	lst_triginput.addItem (mf, "None", 110);
	lst_triginput.addItem (mf, "Rising Edge", 43);
	lst_triginput.addItem (mf, "Falling Edge", 45);
	lst_triginput.fixVar();
	lst_triginput.setTip (mf, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	ni_framerate= new MuiNumInput (this, mf, "Controlled Frame Rate", null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.002, adjstate.frameratemax),
	    new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
	ni_framerate.setTip (mf, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	// Shares the frame-rate value and limits with ni_framerate; the flip shows only one of the two
	// at a time.
	ni_trigerate= new MuiNumInput (this, mf, "Min. Retrigger Period", null,
	    new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.002, adjstate.frameratemax),
	    new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 32, 262144),
	    new MoiIncDecDbl(1.0, 1.0, 5, 4), MuiStyle.intWidth, -1069481952);
	ni_trigerate.setTip (mf, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

	ni_exposure= new MuiNumInput (this, mf, "Controlled Exposure", null,
	    new RefDblVar(adjstate.exposure),
	    new MoiConstraintDblTime(adjstate.expmin,
	      Math.pow(2., 16)*Math.pow(2., 7)*0.0512),
	    new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 2, 2),
	    new MoiIncDecDbl(1.0),
	    MuiStyle.intWidth, -1069481952);
	ni_exposure.setTip (mf, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	btn_std=new MuiStdBtn(this,
	  512, 64);

	// Key 102 shows the frame-rate input and key 116 shows the retrigger period; setMuiDisable
	// picks the key from the trigger input.
	flp_framerate=new MuiFlip ();
	flp_framerate.addFlip (102, ni_framerate);
	flp_framerate.addFlip (116, ni_trigerate);

	this.getMuiInput(null);
	this.setMuiDisable (camstate);

	box_trig= new MuiBoxN(mf, "Trigger",
	  new GridBagLayout(), 3407872);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
	  dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_res= new MuiBoxN(mf, "Resolution",
	  new GridBagLayout(), 3407872);
	AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
	  GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
	  GridBagConstraints.HORIZONTAL, btn_aoisub);

	card0 = new MuiCard(393216);
	card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
	card0.addCard(mf, "Res", "Capt Res", box_res);
	card0.addCard(mf, "Trig", "Capt Trig", box_trig);

	card = new MuiCard(1310720);
	card.addCard(mf, "Capt",
	  new MuiBox1(mf, "Capture", new MuiBorderPanel(
	    null, null, card0, null, box_live)));
	card.addCard(mf, "Preset", pan_saved);

	swingSetLayout (new BorderLayout());
	
	swingAdd ("Center", new MuiBox1(devname, new MuiBorderPanel(
	    null, pan_camctrl, null, null, btn_std)));
	swingAdd ("West", new MuiBox1(
	    vid==null ?  kpx.getBoardName()
		      : kpx.modelName (kpx.getConfModel(vid.getUnitID()), true), card));

	pack();
	setVisible (true);
	if ((options & 0x40) ==0) {
	    super.setHooks();
	}
    }

    protected void setHooks() {
	if ((_options&0x40) !=0) { }
	super.setHooks();
    }

    /**
     * Saves camera and adjust state to the keeper only when the camera panel exists. If
     * getCameraState returns another type, the ClassCastException is swallowed and the previously
     * saved camera state stays.
     */
    public void dispose() {
	if (pan_camctrl !=null) {
	    try {
		keeper.camstate[getUnitID()] =
		  (KodakMegaplus14Settings)pan_camctrl.getCameraState();
	    }
	    catch (ClassCastException e) { /* getCameraState gave up. */ }
	    keeper.adjstate[getUnitID()] = (PIXCIDXXKodak14State)adjstate.clone();
	}
	if (pan_camctrl !=null) pan_camctrl.dispose();
	super.dispose();
    }

    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    protected void snapExsyncParameters (
	RefString ret, Object args []
      )
    {
	snapParameters (
	  ret, args, box_trig
	);
    }


    /**
     * The item argument limits which of the two frame-rate inputs is read. Both write
     * adjstate.framerate, so when item is null the retrigger period is read last and wins.
     */
    void getMuiInput (Object item) {
	adjstate.trigmode= dox_trigmode.getTheVar().get();
	adjstate.exposure= ((RefDbl)ni_exposure.getTheVar()).get();
	adjstate.triginput= lst_triginput.getTheVar().get();
	if (item==null || item==ni_framerate) {
	    adjstate.framerate= ((RefDbl)ni_framerate.getTheVar()).get();
	}
	if (item==null || item==ni_trigerate) {
	    adjstate.framerate= ((RefDbl)ni_trigerate.getTheVar()).get();
	}
	super.getMuiInput (item);
    }
    void setMuiInput () {
	dox_trigmode.updateVar (adjstate.trigmode);
	ni_framerate.updateVar (adjstate.framerate);
	ni_trigerate.updateVar (adjstate.framerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triginput.updateVar (adjstate.triginput);
	super.setMuiInput ();
    }
    /**
     * Sets which widgets are enabled from the camera trigger mode and adjstate. When any widget
     * goes from inactive to active, the tabs switch to Capt and Trig so the newly usable control
     * is visible.
     */
    void setMuiDisable (CameraState camstate, Jxcformat vfmt, Jpxcamcard camcard, Jpxvidmode pxvidmode) {

	KodakMegaplus14Settings camsettings = (KodakMegaplus14Settings)camstate;

	boolean enadox= dox_trigmode.getActive();
	boolean enaflp= ni_framerate.getActive();
	boolean enaexp= ni_exposure.getActive();
	boolean enatrg= lst_triginput.getActive();
	boolean enaert= ni_trigerate.getActive();

	dox_trigmode.setActive (
	  (camsettings.trigmode != IntX.CC(67, 79)
	  && camsettings.trigmode != IntX.CC(67, 83))
	  && true, 0);
	// Frame rate is editable only in continuous mode (0x63 is 'c') with no trigger input and
	// camera mode CC(67,68) or CC(84,82), the two modes for which ratecalc computes counts.
	ni_framerate.setActive (adjstate.trigmode==0x63
	  && adjstate.triginput == 110
	  && (camsettings.trigmode == IntX.CC(67, 68)
	    || camsettings.trigmode == IntX.CC(84, 82)), 0);
	ni_exposure.setActive (camsettings.trigmode == IntX.CC(67, 68) && true, 0);
	lst_triginput.setActive (
	  (camsettings.trigmode != IntX.CC(67, 79)
	  && camsettings.trigmode != IntX.CC(67, 83))
	  && true, 0);
	ni_trigerate.setActive (
	  (adjstate.triginput == 43 || adjstate.triginput == 45)
	  && true, 0);
	// Either edge trigger (43 or 45) shows the retrigger period; otherwise the frame rate is
	// shown.
	flp_framerate.setFlip ((adjstate.triginput == 43
	  || adjstate.triginput == 45)
	  ? 116
	  : 102);

	// Keep label on a displayed card.
	if ( (   (!enadox && dox_trigmode.getActive())
	      || (!enaflp && ni_framerate.getActive())
	      || (!enaexp && ni_exposure.getActive())
	      || (!enatrg && lst_triginput.getActive())
	      || (!enaert && ni_trigerate.getActive())
	    ) && card!=null && card0!=null)
	{
	    try {
		card.setCard("Capt");
		card0.setCard("Trig");
	    }
	    catch (IllegalArgumentException e) {}
	}


	super.setMuiDisable (camstate, vfmt, camcard, pxvidmode);
    }
    void setMuiConstraints (CameraState camstate, Jxcformat vfmt, Jpxcamcard camcard, Jpxvidmode pxvidmode) {
	KodakMegaplus14Settings camsettings = (KodakMegaplus14Settings)camstate;
	super.setMuiConstraints (camstate, vfmt, camcard, pxvidmode);
    }

    /**
     * Decodes the camcard words into adjstate. Bit 1 of word 0 selects continuous mode, bits 16-31
     * of word 1 plus 4 give the exposure count, bits 16-31 of word 0 give the end count, and bits
     * 7-9 give the power-of-two scale.
     */
    void formatToCameraAndWidgets (
	CameraState camstatesp,
	Jxcformat vfmt, Jpxcamcard camcard, Jpxvidmode pxvidmode, Jpxvidparm pxvidparm
      ) {
	KodakMegaplus14Settings camstate = (KodakMegaplus14Settings)camstatesp;
	
	if ((camcard.initialargs[0] &2) ==0) adjstate.trigmode= 's';
	else				     adjstate.trigmode= 'c';

	int frmlastact= 4;
	double lineclock = 512/adjstate.camclock;
	int lastl= (camcard.initialargs[1] >>16 &0xFFFF)+frmlastact;
	int endl= camcard.initialargs[0] >>16 &0xFFFF;
	int unit= (camcard.initialargs[0] &0x0380) >>7;

	// Example with camclock 40e6, so lineclock is 12.8 µs: a stored 96 gives lastl 100 and lastc
	// 1.28 ms at unit 0, and an endl of 1000 gives a framerate of 1/0.01408, about 71.
	double lastc = lastl*lineclock * Math.pow(2.,unit);
	double endc = endl * lineclock * Math.pow(2.,unit);

	adjstate.exposure= lastc*1000;
	adjstate.framerate= 1.0/(lastc+endc);
	// Shutter mode CC(79,78) adds a further 15 ms to the frame period.
	if (camstate.shutter==IntX.CC(79, 78)) {
	    adjstate.framerate= 1.0/(lastc+endc+15e-3);
	}

	// Single shot with periodic format 1 is read as camera mode CC(67,83) at the maximum frame
	// rate.
	if ((camcard.initialargs[0] &2) ==0
	  && vfmt.pxform.periodic == 1)
	{
	    camstate.trigmode= IntX.CC(67, 83);
	    adjstate.framerate= adjstate.frameratemax;
	    adjstate.trigmode= 's';
	}

	// Bits 0 and 4 of word 0 give the trigger input: bit 0 clear means none, 0x01 means rising
	// edge and 0x11 means falling edge.
	switch (camcard.initialargs[0] &0x11)
	{
	default: break;
	case 0x00: case 0x10:
	    adjstate.triginput= 110;
	    break;
	case 0x01:
	    adjstate.triginput= 43;
	    break;
	case 0x11:
	    adjstate.triginput= 45;
	    break;
	}

	framemode (camstate, vfmt, camcard);
    }

    void cameraToFormatAndWidgets (
	CameraState camstatesp,
	Jxcformat vfmt, Jpxcamcard camcard, Jpxvidmode pxvidmode, Jpxvidparm pxvidparm
      )
    {
	KodakMegaplus14Settings camstate = (KodakMegaplus14Settings)camstatesp;

	// Camera modes CC(67,83) and CC(67,79) force single shot with no trigger input and clear the
	// edge and continuous bits.
	if (camstate.trigmode == IntX.CC(67, 83)
	    || camstate.trigmode == IntX.CC(67, 79))
	{
	    adjstate.trigmode= 's';
	    adjstate.triginput= 110;
	    camcard.initialargs[0] &= ~3;
	}

	// Set single-shot vs continuous.
	if (adjstate.trigmode=='c'
	  && camstate.trigmode != IntX.CC(67, 83))
	{
	    camcard.initialargs[0] |= 0x0002;
	}

	camcard.initialargs[0] &= ~0x0004;

	ratecalc (camstate, vfmt, camcard);
	framemode (camstate, vfmt, camcard);
    }

    void widgetsToCameraAndFormat (CameraState camstatesp, Jxcformat vfmt, Jpxcamcard camcard, Jpxvidmode pxvidmode, Jpxvidparm pxvidparm, Object srce) {
	KodakMegaplus14Settings camstate = (KodakMegaplus14Settings)camstatesp;

	// Both words are rebuilt from zero, so no bits from the previous format survive.
	camcard.initialargs[0]= 0;
	camcard.initialargs[1]= 0;

	// Overide single-shot vs continuous.
	if (adjstate.triginput != 110) adjstate.trigmode= 'c';
	if (adjstate.trigmode=='c') camcard.initialargs[0] |= 0x0002;

	// A change of exposure resets the frame rate to its maximum, and ratecalc then derives the end
	// count from it.
	if (srce==ni_exposure) {
	    adjstate.framerate= adjstate.frameratemax;
	}
	ratecalc (camstate, vfmt, camcard);

	// Set single-shot trigger to react to edge.
	switch (adjstate.triginput) {
	case 43:
	    camcard.initialargs[0] |= 0x0001;
	    camcard.initialargs[0] &= ~0x00010;
	    break;
	case 45:
	    camcard.initialargs[0] |= 0x0001;
	    camcard.initialargs[0] |= 0x00010;
	    break;
	case 110:
	    camcard.initialargs[0] &= ~0x0001;
	    break;
	}

	framemode (camstate, vfmt, camcard);
    }

    /**
     * Clears bit 3, scale bits 7-9 and the upper halves of both words. It refills them only for
     * camera modes CC(84,82) and CC(67,68); for any other mode, vbfields uses the maximum frame
     * rate.
     */
    private void ratecalc (CameraState camstatesp, Jxcformat vfmt, Jpxcamcard camcard) {
	KodakMegaplus14Settings camstate = (KodakMegaplus14Settings)camstatesp;
	camcard.initialargs[0] &= 0xFC77;
	camcard.initialargs[1] &= 0xFFFF;
	if (camstate.trigmode == IntX.CC(84, 82)
	  || camstate.trigmode == IntX.CC(67, 68))
	{
	    camcard.initialargs[0] |= 0x0008;

	    int frmlastact= 4;
	    double lineclock = 512/adjstate.camclock;

	    double lastc;
	    if (camstate.trigmode == IntX.CC(84, 82)) {
		// Mode CC(84,82) takes the exposure from the camera settings and CC(67,68) takes it from
		// the panel; both are in milliseconds and converted to seconds.
		lastc = camstate.exposure/1000;
	    }
	    else {
		lastc = ( adjstate.exposure/1000 );
	    }
	    double lastl = lastc / lineclock;

	    double period = 1. / (lineclock * adjstate.framerate);
	    double endl = Math.max(0., period - lastl);

	    int unit=  0;
	    // Halves both counts until each fits in 16 bits, up to exponent 7. Example: lastl 150000
	    // needs unit 2, which gives 37500.
	    while (unit < 7 && ((int)lastl >0xFFFF || ((int)endl >0xFFFF))) {
		lastl /= 2;
		endl /= 2;
		unit++;
	    }
	    // If they still don't fit at exponent 7, the counts saturate at 0xFFFF.
	    if (unit >= 7) {
		unit= 7;
		lastl= Math.min (lastl, 0xFFFF);
		endl= Math.min (endl, 0xFFFF);
	    }

	    // The end count is raised to at least one minimum frame period. Example: with lineclock
	    // 12.8 µs at unit 0, 1/6.9 s needs ceil(11322.46) = 11323 counts.
	    double minp = 1./adjstate.frameratemax;
	    if (((int)endl) < Math.ceil(minp/(lineclock*Math.pow(2.,unit)))) {
		endl = Math.ceil(minp/(lineclock*Math.pow(2.,unit)));
	    }
	    if (((int)lastl) < Math.ceil(8.0/Math.pow(2.,unit))) {
		lastl = Math.ceil(8.0/Math.pow(2.,unit));
	    }

	    // The exposure field stores the count less 4, matching the 4 added back when decoding. It
	    // is kept at 8 or more, and the end field at least 1, or exactly 1 with an edge trigger.
	    double lastarg= lastl-frmlastact;
	    double endarg= endl;

	    if (adjstate.triginput !=110) endarg= 1.0;

	    lastarg= Math.max (8., lastarg);
	    endarg= Math.max (1., endarg);

	    camcard.initialargs[1] |= ((int)lastarg)<<16;
	    camcard.initialargs[0] |= unit<<7;
	    camcard.initialargs[0] |= ((int)endarg)<<16;

	    // vbfields is 100 times the frame rate, truncated, paired with vbsecs 100.
	    vfmt.pxform.vbfields= (int)(100*  adjstate.framerate );
	}
	else {
	    vfmt.pxform.vbfields= (int)(100*adjstate.frameratemax);
	}

	vfmt.pxform.vbsecs= 100;
	// The timeout is twice the rounded-up 1000/vbfields, and max(1, ...) avoids dividing by zero.
	// Example: vbfields 690 gives 2*ceil(1.449) = 4.
	vfmt.timeout= 2*(int)Math.ceil(1000.0/Math.max(1, vfmt.pxform.vbfields));
    }

    /**
     * Bit 3 clear gives periodic 1. With bit 3 set, bit 1 gives 1, bit 0 without bit 1 gives 2,
     * and neither gives 4.
     */
    private void framemode (
	CameraState camstatesp,
	Jxcformat vfmt, Jpxcamcard camcard
      )
    {
	if ((camcard.initialargs[0] &0x1) !=0 && (camcard.initialargs[0] &0x2) ==0
	  && (camcard.initialargs[0] &0x8) !=0)
	{
	    vfmt.pxform.periodic= 2;
	}
	else if ((camcard.initialargs[0] &0x2) !=0 && (camcard.initialargs[0] &0x8) !=0) {
	    vfmt.pxform.periodic= 1;
	}
	else {
	    vfmt.pxform.periodic= 4;
	}

	if ((camcard.initialargs[0] &0x8) ==0) { 
	    vfmt.pxform.periodic= 1;
	}
    }

    /**
     * Button event 512 shows the sketch and returns. Events from input widgets update adjstate
     * before the base handler runs.
     */
    public void muiAction (Object item, Object event, Object obj) {
	if (item.equals(btn_std) && event instanceof Integer) {
	    switch (((Integer)event).intValue()) {
	    case 512: mesgAdjustSketch(); return;
	    }
	}
	if (item instanceof MuiInput) {
	    getMuiInput(item);
	}
	super.muiAction1 (item, event);
    }    
}
