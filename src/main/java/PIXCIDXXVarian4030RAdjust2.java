import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/******************************************************************************
 * Varian 4030R adjust panel.
 *****************************************************************************/
class PIXCIDXXVarian4030RAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

    // Adjust panel state.
    PIXCIDXXVarian4030RState adjstate = null;

    // Adjust panel widgets.
    MuiNumInput		ni_framerate;
    MuiNumInput		ni_trigerate;
    MuiListInput	lst_triggerinput;
    MuiDoxInput		dox_mode;
    MuiFlip		flp_framerate;
    MuiStdBtn		btn_std;
    MuiCard		card, card0;

    // Common camera control panel.
    Varian4030RSwitches pan_camctrl;

    // Multi-use, image title and other.
    String		camtitle;
    int			submodel;

    /*------------------------------------------------------------------------
     * Construct a Varian 4030R adjust panel.
     * @param frame frame for dialog or internal frame.
     * @param pxlib pxlib instance.
     * @param ivb associated video image, or null.
     * @param frgd associated video worker.
     * @param opts options; bit 0 selects default state.
     * @param submodel camera submodel.
     * @param camtitle camera title.
     *----------------------------------------------------------------------*/
    public PIXCIDXXVarian4030RAdjust2(MuiFrame frame, Kpxlib pxlib,
	VideoImageObj ivb, ImageVorkerVideo frgd, int opts, int submodel,
	String camtitle)
    {

	// Basic initialization.
	super(frame, pxlib, ivb, frgd, true, opts);
	// Kept for the panel's lifetime; camtitle also titles the central camera box.
	this.camtitle = camtitle;
	this.submodel = submodel;

	// Restore static state for camera specific structures.
	if ((opts & 1) != 0 ||
	   PIXCIDXXVarian4030RParms.keeper.camstate[getUnitID()] == null)
	{
	    // Bit 0 of opts, or an empty slot, starts this unit from fresh settings. Slots are indexed
	    // by getUnitID(), and the keeper arrays hold 16, so the unit ID must be below 16.
	    PIXCIDXXVarian4030RParms.keeper.camstate[getUnitID()] =
		new Varian4030RSettings();
	}
	if ((opts & 1) != 0 ||
	    PIXCIDXXVarian4030RParms.keeper.adjstate[getUnitID()] == null)
	{
	    // captadjparms and adjstate are the same object, so edits through either reference are
	    // seen by both.
	    captadjparms = adjstate = new PIXCIDXXVarian4030RState();
	} else {
	    // A clone, so edits made in this panel reach the keeper only when dispose stores them
	    // back.
	    captadjparms = adjstate = (PIXCIDXXVarian4030RState)
		PIXCIDXXVarian4030RParms.keeper.adjstate[getUnitID()].clone();
	}
	// Also a clone of the keeper's entry; dispose writes the camera switch state back.
	camstate = (Varian4030RSettings)  
	    PIXCIDXXVarian4030RParms.keeper.camstate[getUnitID()].clone();

	// Create common camera control panel.
	camctrl = pan_camctrl = new Varian4030RSwitches(this,
	    (Varian4030RSettings) camstate, camtitle, "");

	// Trigger.
	MoiFrases fr = new MoiFrases(getClass());
	// The list writes its item code (110, 43, 45 or 98 below) into adjstate.triginput; the other
	// methods test these same codes.
	lst_triggerinput =
	    new MuiListInput(this, new RefIntVar(adjstate.triginput), fr,
		"Trigger Input", MuiStyle1.intWidth, true, 32);
	lst_triggerinput.addItem(fr, "None", 110);
	lst_triggerinput.addItem(fr, "Rising Edge", 43);
	lst_triggerinput.addItem(fr, "Falling Edge", 45);
	lst_triggerinput.addItem(fr, "Snap Button", 98);
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(fr, "In PaxScan modes where initiation " +
	    "of each exposure is controlled externally (to the PaxScan): " +
	    "None (implies automatic, continuous, triggering), on the " +
	    "rising edge of the trigger input signal, on the falling edge " +
	    "of the trigger input signal, or by click of the Snap button.");

	// Frame rate.
	ni_framerate =
	    new MuiNumInput(this, fr,
		"Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.01, adjstate.maxframerate),
		new MoiStrDblFreq(102, 3,
		    MuiStyle1.intWidth, 786438,
		    262144, 262144),
		new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
		-1069481952);
	ni_framerate.setTip(fr, "In PaxScan modes where the initiation " +
	    "of each exposure is controlled externally (to the PaxScan) " +
	    "and where the imaging board is generating periodic exposure " +
	    "pulses, the period, or rate, of the exposure pulses.");

	// Retrigger period.
	ni_trigerate =
	    new MuiNumInput(this, fr,
		"Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.01, adjstate.maxframerate),
		new MoiStrDblFreq(102, 3,
		    MuiStyle1.intWidth, 786528,
		    64, 262144),
		new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
		-1069481952);
	ni_trigerate.setTip(fr, "The minimum period after application of one "+
		"trigger during which any additional triggers are ignored.");

	// Capture mode.
	dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
	    -1, true, 131072);
	dox_mode.add(fr, "Single Shot", 115, true);
	dox_mode.add(fr, "Continuous", 99, true);
	dox_mode.fixVar();
	dox_mode.setTip(fr, "In PaxScan modes where initiation " +
	    "of each exposure is controlled externally (to the PaxScan), " +
	    "whether the imaging board is to continuously generate " +
	    "periodic exposure pulses.");

	// Standard button panel.
	btn_std = new MuiStdBtn(this, 512,
	    64);

	// Orientation flipper.
	addOrientWidget(fr);

	// Exposure rate flipper.
	flp_framerate = new MuiFlip();
	// Only one input shows at a time: 102 shows the frame rate, 116 the retrigger period;
	// setMuiDisable picks the page from the trigger.
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);

	// Update box.
	getMuiInput(null);
	// card and card0 are still null at this point; the card flip in setMuiDisable checks for that
	// before using them.
	setMuiDisable(camstate);

	// Create exposure box.
	MuiBoxN box_exp = new MuiBoxN(fr, "Trigger",
	    new GridBagLayout(), 3407872);

	    // Exposure rate flipper.
	    AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST,
		flp_framerate);

	    // Trigger.
	    AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_triggerinput);

	    // Mode.
	    AwtX.gridBagAdd(box_exp, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_mode, MuiStyle.getScaledVerticalInsets(50));

	// Create resolution box.
	MuiBoxN box_res = new MuiBoxN(fr, "Resolution",
	    new GridBagLayout(), 3407872);

	    // Orientation.
	    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_orient);

	    // AOI panels.
	    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL, btn_aoiall,
		MuiStyle.getScaledVerticalInsets());
	    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL, btn_aoisub);

	// Buffer, resolution and trigger cards.
	card0 = new MuiCard(393216);
	// Cards are selected by these names elsewhere ("Trig" in setMuiDisable), so renaming one
	// breaks that lookup.
	card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
	card0.addCard(fr, "Res", "Capt Res", box_res);
	card0.addCard(fr, "Trig", "Capt Trig", box_exp);

	// Capture and preset cards.
	card = new MuiCard(1310720);
	// "Capt" is also selected by name in setMuiDisable.
	card.addCard(fr, "Capt", new MuiBox1(fr, "Capture",
	    new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(fr, "Preset", pan_saved);

	// Main panel.
	swingSetLayout(new BorderLayout());
	// With no image, the title is the board name; otherwise it is the model name configured for
	// the image's unit.
	swingAdd(BorderLayout.WEST, new MuiBox1(
	    ivb == null? pxlib.getBoardName(): pxlib.modelName(
		pxlib.getConfModel(ivb.getUnitID()), true), card));
	swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle, new MuiBorderPanel(
	    null, pan_camctrl, null, null, new MuiBox1(btn_std,
	    3407872))));

	// Show dialog and initialize.
	pack();
	setVisible(true);
	// Hooks are installed only after the panel is packed and shown.
	super.setHooks();
    }

    /*------------------------------------------------------------------------
     * Remove listeners and save camera switch state.
     *	Note that here we save the camera state to the state keeper.
     *----------------------------------------------------------------------*/
    @Override
    public void dispose() {

	// Save state.
	if (pan_camctrl != null) {
	    try {
		// If the control panel's state is not a Varian4030RSettings, the cast fails and the keeper
		// keeps its earlier camera state; adjstate is still saved.
		PIXCIDXXVarian4030RParms.keeper.camstate[getUnitID()] = (Varian4030RSettings)
		    pan_camctrl.getCameraState();
	    } catch (ClassCastException x) { }
	    // Stored as a clone, so the keeper does not share this panel's object.
	    PIXCIDXXVarian4030RParms.keeper.adjstate[getUnitID()] = (PIXCIDXXVarian4030RState)
		adjstate.clone();
	}

	// If connected.
	if (pan_camctrl != null) {
	    pan_camctrl.dispose();
	}

	// Base.
	super.dispose();
    }

    /*------------------------------------------------------------------------
     * Get adjust panel type.
     *----------------------------------------------------------------------*/
    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    /*-------------------------------------------------------------------------
     * Read state from widgets.
     *-----------------------------------------------------------------------*/
    void getMuiInput(Object src) {

	// Get from widgets.
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();
	// A numeric input is read only when src is null or is that input. Both inputs feed
	// adjstate.framerate, so with src null the retrigger value, read last, is what remains.
	if (src == null || src == ni_framerate) {
	    adjstate.framerate =
		((RefDbl) ni_framerate.getTheVar()).get();
	}
	if (src == null || src == ni_trigerate) {
	    adjstate.framerate =
		((RefDbl) ni_trigerate.getTheVar()).get();
	}

	// Base.
	super.getMuiInput(src);
    }

    /*-------------------------------------------------------------------------
     * Write state to widgets.
     *-----------------------------------------------------------------------*/
    void setMuiInput() {

	// Exposure rate.
	ni_framerate.updateVar(adjstate.framerate);
	// Both numeric inputs show the same field.
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);

	// Base.
	super.setMuiInput();
    }

    /*-----------------------------------------------------------------------
     * Enable or disable widgets per camera state.
     *-----------------------------------------------------------------------*/
    void setMuiDisable(CameraState camstate, Kpxvidstate vstate) {
	Varian4030RSettings ds = (Varian4030RSettings) camstate;
	// Active states before the update, used below to detect a widget that has just become active.
	boolean oactive = dox_mode.getActive();
	boolean lactive = lst_triggerinput.getActive();
	boolean m0active = ni_framerate.getActive();
	boolean m1active = ni_trigerate.getActive();

	// Set trigger and capture modes on/off.
	dox_mode.setActive(ds.extint == 101,
	    0);
	lst_triggerinput.setActive(ds.extint == 101,
	    0);

	// Exposure time and rate.
	ni_framerate.setActive(ds.extint == 101 &&
	    adjstate.triginput == 110, 0);
	// Frame rate is editable only with extint 101 and trigger None (110); retrigger period only
	// with an edge trigger (43 or 45).
	ni_trigerate.setActive(adjstate.triginput == 43 ||
	    adjstate.triginput == 45,
	    0);
	// Edge triggers show the retrigger input, every other trigger shows the frame rate input.
	flp_framerate.setFlip(adjstate.triginput == 43 ||
	    adjstate.triginput == 45?
	    116: 102);

	// Flip central card if active widget not visible.
	if (!oactive && dox_mode.getActive() ||
	    !lactive && lst_triggerinput.getActive() ||
	    !m0active && ni_framerate.getActive() ||
	    !m1active && ni_trigerate.getActive())
	{

	    // Runs only when some widget went from inactive to active, bringing the "Capt" and "Trig"
	    // cards forward so it is visible. An IllegalArgumentException from setCard is ignored and
	    // the cards stay as they are.
	    try {
		if (card != null && card0 != null) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    } catch (IllegalArgumentException x) { }
	}

	// Base.
	super.setMuiDisable(camstate, vstate);
    }

    /*-----------------------------------------------------------------------
     * Set conditional constraints on active Numeric Inputs.
     *----------------------------------------------------------------------*/
    void setConstraints(CameraState cs, Kpxvidstate vs) {
	Varian4030RSettings ds = (Varian4030RSettings) cs;

	// Frame rate constraints.
	ni_framerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(0.01, adjstate.maxframerate));
	// Both inputs share the range 0.01 to maxframerate. The clamp below then gives, for example,
	// framerate 2.0 with the default maxframerate of about 0.303 becoming 0.303.
	ni_trigerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(0.01, adjstate.maxframerate));

	// Clamp frame rate.
	adjstate.framerate = Math.min(adjstate.maxframerate,
	    Math.max(0.01, adjstate.framerate));
    }

    /*-----------------------------------------------------------------------
     * Convert format to camera and widgets.
     *----------------------------------------------------------------------*/
    void formatToCameraAndWidgets(CameraState cs, Kpxvidstate vs) {
	Varian4030RSettings ds = (Varian4030RSettings) cs;
	// The board step time is 4 clock periods: 4 / 5e6 = 8e-7 s.
	adjstate.pixcistep = 4.0 /
	    adjstate.camclock;

	// Retrieve frame rate from RTE.
	double half1 = (vs.xcdxxformat.exsync & 0xffff) * adjstate.pixcistep *
	    Math.pow(2, (vs.xcdxxformat.PRINC & 0x380) >> 7);
	// The period is (exsync + prin) in steps, each low 16 bits, times 2^pmult, where pmult is
	// PRINC bits 7-9. With exsync = prin = 39062, pmult 3 and step 8e-7: 2 × 39062 × 8e-7 × 8 ≈
	// 0.5 s, so the rate is about 2 Hz.
	double half2 = (vs.xcdxxformat.prin & 0xffff) * adjstate.pixcistep *
	    Math.pow(2, (vs.xcdxxformat.PRINC & 0x380) >> 7);
	adjstate.framerate = 1.0 / (half1 + half2);

	// Retrieve trigger and mode/timing.
	switch (vs.xcdxxformat.PRINC & 0x13)
	{
	// The mask keeps PRINC bits 0, 1 and 4. Bit 4 matters only with bit 0 set, so 0 and 16, and 2
	// and 18, decode alike, and so do 1 and 3, and 17 and 19.
	case 0:
	case 16:
	    adjstate.triginput = 98;
	    adjstate.trigmode = 115;
	    break;
	case 3:
	case 1:
	    adjstate.triginput = 43;
	    adjstate.trigmode = 115;
	    break;
	case 2:
	case 18:
	    adjstate.triginput = 110;
	    adjstate.trigmode = 99;
	    break;
	case 19:
	case 17:
	    adjstate.triginput = 45;
	    adjstate.trigmode = 115;
	    break;
	default:
	    break;
	}

	// Frame mode.
	framemode(vs);

	// Base.
	super.formatToCameraAndWidgets(cs, vs);
    }

    /*-----------------------------------------------------------------------
     * Convert camera to format and widgets.
     *----------------------------------------------------------------------*/
    void cameraToFormatAndWidgets(CameraState cs, Kpxvidstate vs) {

	// Force single shot when extint is 105.
	if (((Varian4030RSettings) cs).extint == 105) {
	    adjstate.trigmode = 115;
	    // Clears bit 1, the bit set for Continuous mode.
	    vs.xcdxxformat.PRINC &= ~2;
	}

	// Fix up exposure rate.
	adjstate.framerate = Math.min(adjstate.framerate,
	    adjstate.maxframerate);

	// Convert exposure rate, trigger and mode/timing to RTE.
	ratecalc(cs, vs);

	// Frame mode.
	framemode(vs);

	// Base.
	super.cameraToFormatAndWidgets(cs, vs);
    }

    /*-----------------------------------------------------------------------
     * Convert widgets (and preset) to camera and format.
     *----------------------------------------------------------------------*/
    void widgetsToCameraAndFormat(CameraState cs, Kpxvidstate vs, Object arg) {
	Varian4030RSettings ds = (Varian4030RSettings) cs;

	// Clear trigger and mode/timing.
	vs.xcdxxformat.PRINC &= 0;
	// PRINC is fully cleared above, including the pmult bits, so every trigger, mode and divisor
	// bit below is rebuilt from adjstate.
	vs.xcdxxformat.prin = 0;

	// Single shot without trigger: switch to Continuous or Snap Button.
	if (adjstate.trigmode == 115 &&
	    adjstate.triginput == 110) {
	    // The widget that changed decides the result: picking None on the trigger list switches to
	    // Continuous; otherwise the trigger becomes Snap Button.
	    if (arg == lst_triggerinput) {
		adjstate.trigmode = 99;
	    } else {
		adjstate.triginput = 98;
	    }
	}

	// Continuous mode.
	if (adjstate.trigmode == 99) {
	    // Bit 1 from the mode; the trigger switch below sets or clears it again for every trigger
	    // except None.
	    vs.xcdxxformat.PRINC |= 2;
	}

	// Map a chosen trigger to Single Shot.
	if (pxlib != null && arg == lst_triggerinput &&
	    adjstate.triginput != 110) {
	    // Picking any trigger other than None forces Single Shot.
	    adjstate.trigmode = 115;
	}

	// Map Capture Continuous to Trigger None.
	if (pxlib != null && arg == dox_mode &&
	    adjstate.trigmode == 99) {
	    // Picking Continuous resets the trigger to None.
	    adjstate.triginput = 110;
	}

	// Convert exposure rate, trigger and mode/timing to RTE.
	ratecalc(cs, vs);

	// Set trigger modes and inputs.
	switch (adjstate.triginput) {
	// Bit 0 marks an edge trigger and bit 4 picks falling (45) over rising (43), matching the
	// decode in formatToCameraAndWidgets. Snap Button clears both bits 0 and 1.
	case 98:
	    vs.xcdxxformat.PRINC &= ~1;
	    vs.xcdxxformat.PRINC &= ~2;
	    break;
	case 110:
	    // None keeps bit 1 from the mode, so the decode gives trigger None with Continuous (2) or
	    // Snap Button with Single Shot (0).
	    vs.xcdxxformat.PRINC &= ~1;
	    break;
	case 43:
	    vs.xcdxxformat.PRINC |= 2;
	    vs.xcdxxformat.PRINC |= 1;
	    vs.xcdxxformat.PRINC &= ~0x10;
	    break;
	case 45:
	    vs.xcdxxformat.PRINC |= 2;
	    vs.xcdxxformat.PRINC |= 1;
	    vs.xcdxxformat.PRINC |= 0x10;
	    break;
	default:
	    break;
	}

	// Frame mode.
	framemode(vs);

	// Base.
	super.widgetsToCameraAndFormat(cs, vs, arg);
    }

    /*------------------------------------------------------------------------
     * Convert exposure rate to RTE.
     *----------------------------------------------------------------------*/
    private void ratecalc(CameraState cs, Kpxvidstate vs) {
	Varian4030RSettings ds = (Varian4030RSettings) cs;

	// Reset initial RTE values.
	vs.xcdxxformat.PRINC &= ~(0x380);
	// Clears the pmult bits (7-9) and the low 16 bits of the divisors before they are recomputed.
	vs.xcdxxformat.prin &= ~(0xffff);
	// ~(0) is all ones, so EXSYNC keeps its value.
	vs.xcdxxformat.EXSYNC &= ~(0);
	vs.xcdxxformat.exsync &= ~(0xffff);

	// Default.
	double exposure = 1;
	// When extint is not 101, both halves stay at 1 and pmult stays 0.
	double exposure0 = 1;
	int pmult = 0;

	// Compute divisors for the selected frame rate.
	if (ds.extint == 101) {

	    // Calculate intermediate values.
	    adjstate.pixcistep = 4.0 /
		adjstate.camclock;
	    // Half the period, counted in steps. For 2.0 Hz at 8e-7: 0.25 / 8e-7 = 312500.
	    exposure0 = 1 / adjstate.framerate/2;
	    exposure0 /= adjstate.pixcistep;
	    exposure = exposure0;
	    // Recomputed from the unrounded halves, so it still equals the requested rate; the later
	    // integer truncation is not reflected here.
	    adjstate.framerate = 1 / ((exposure + exposure0) *
		adjstate.pixcistep);

	    // Decrease intermediate values to fit range of RTE.
	    while (pmult < 7 &&
		((((int) exposure) > 0xffff) ||
		(((int) exposure0) > 0xffff)))
	    {
		    // Each halving doubles the step through pmult. 312500 becomes 156250, then 78125, then
		    // 39062.5, giving pmult 3.
		    exposure /= 2;
		    exposure0 /= 2;
		    pmult++;
	    }
	    // At most 7 doublings fit bits 7-9; anything still too large is clamped. At 8e-7 the
	    // longest period is 2 × 65535 × 8e-7 × 128, about 13.4 s.
	    if (pmult >= 7) {
		pmult = 7;
		exposure = Math.min(exposure, 0xffff);
		exposure0 = Math.min(exposure0, 0xffff);
	    }
	}

	// Limit RTE to positive value.
	exposure0 = Math.max(exposure0, 1);
	// At least 1 step each, so the period never encodes as 0.
	exposure = Math.max(exposure, 1);

	// Range limits applied, update RTE.
	vs.xcdxxformat.exsync = (short) ((int) exposure);
	// Values up to 0xffff are stored through a short; values above 0x7fff come out negative, and
	// readers mask with 0xffff.
	vs.xcdxxformat.prin = (short) ((int) exposure0);
	// pmult goes into bits 7-9, the same bits read with mask 0x380.
	vs.xcdxxformat.PRINC |= pmult << 7;
	vs.vidformat.is.framerate =
	    IntX.doubleToRatio(adjstate.framerate,
		1073741824, 0);
    }

    /*------------------------------------------------------------------------
     * Frame mode.
     *----------------------------------------------------------------------*/
    private void framemode(Kpxvidstate vs) {
	// Uses the panel's camstate field, not the settings passed to the caller.
	Varian4030RSettings ds = (Varian4030RSettings) camstate;

	// Special modes.
	if ((vs.xcdxxformat.PRINC & 1) == 1 &&
	    adjstate.trigmode == 99 && ds.extint == 101)
	{
	    // The order matters: edge triggers (bit 0) are tested before the bit 1 cases. With extint
	    // neither 101 nor 105, fieldperiodicity is left unchanged.
	    vs.vidformat.is.fieldperiodicity = 8;
	} else if ((vs.xcdxxformat.PRINC & 1) ==
	    1 && adjstate.trigmode == 115 &&
	    ds.extint == 101){
	    vs.vidformat.is.fieldperiodicity = 2;
	} else if ((vs.xcdxxformat.PRINC & 3) == 2 &&
	    ds.extint == 101){
	    vs.vidformat.is.fieldperiodicity = 1;
	} else if ((vs.xcdxxformat.PRINC & 3) == 0 && ds.extint == 101){
	    vs.vidformat.is.fieldperiodicity = 4;
	}

	// Fixed periodicity when extint is 105.
	if (ds.extint == 105) {
	    // Overrides any value set above.
	    vs.vidformat.is.fieldperiodicity = 1;
	}
    }

    /*------------------------------------------------------------------------
     * Process user actions and update display when done.
     *----------------------------------------------------------------------*/
    public void muiAction(Object who, Object arg, Object extra) {

	// Handler for widgets.
	if (who.equals(btn_std) && arg instanceof Integer) {
	    // Button code 512 returns here, skipping getMuiInput and the base action.
	    switch (((Integer) arg)) {
	    case 512:
		mesgAdjustSketch();
		return;
	    default:
		break;
	    }
	}

	// Update state from parameter widgets.
	if (who instanceof MuiInput) {
	    // The acting widget is passed as skip, so of the two numeric inputs only the one that
	    // changed is read.
	    getMuiInput(who);
	}

	// Base.
	super.muiAction1(who, arg);
    }
}
