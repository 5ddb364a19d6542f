/*
 * Builds a capture-adjustment window for a camera on an imaging board, with trigger, exposure and
 * frame-rate widgets beside a camera-switch panel, and converts between those values and two
 * packed integer words in cdat.initialargs. Per-unit camera and adjust state are cloned from a
 * shared keeper in the constructor and written back in dispose. formatToCameraAndWidgets unpacks
 * the words into adjstate and settings, widgetsToCameraAndFormat rebuilds them from zero, and
 * cameraToFormatAndWidgets patches them after a camera-side change. All three share the helpers
 * controlbits, setexposure, ratecalc and framemode, whose order matters because later helpers read
 * bits and fields that earlier ones set.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

//------------------------------------------------------------------------
//
class PIXCIDXXPulnixTM9701Adjust2
extends XCAPCaptureAdjust2
implements MuiInputee
{
	/**
	 * ni_framerate and ni_trigerate are both bound to adjstate.framerate; flp_framerate shows only
	 * one of them at a time.
	 */
	MuiNumInput ni_exposure, ni_framerate, ni_trigerate;
	MuiListInput lst_triggerinput, lst_triggermode;
	MuiDoxInput dox_mode;
	MuiFlip flp_framerate;

	MuiStdBtn btn_std;

	/**
	 * Working copy of the per-unit adjust state; the keeper is updated only in dispose, from a
	 * clone.
	 */
	PIXCIDXXPulnixTM9701State adjstate = null;
	PulnixTM1000Switches pan_camctrl;

	String camtitle;
	/**
	 * model decides, through fpgaCL2E1Series, whether the line time is derived from
	 * adjstate.camclock.
	 */
	int model, submodel;
	/**
	 * card holds the outer Capt/Preset tabs and card0 the inner Buf/Res/Trig tabs; setMuiDisable
	 * selects them by these exact names.
	 */
	MuiCard card, card0;
	/**
	 * At most one info dialog is kept; it is read and written under synchronized(this) in
	 * muiAction.
	 */
	MuiDialog dlg_info;

//------------------------------------------------------------------------
//
public
PIXCIDXXPulnixTM9701Adjust2 (
	MuiFrame mainfrm, Kpxlib pxl, VideoImageObj vob, ImageVorkerVideo imagevorker,
	int options, int model, int submodel, String title)
{
	super(mainfrm, pxl, vob, imagevorker, true, options);

	camtitle = title;
	this.submodel = submodel;
	this.model = model;

	// Initialization
	if ( (options & 1) != 0 ||
		   PIXCIDXXPulnixTM9701Parms.keeper.camstate[getUnitID()] == null ) {
		// Bit 0 of options, or an empty slot for this unit, replaces the stored camera settings
		// with fresh ones; otherwise the stored ones are kept and cloned below.
		PIXCIDXXPulnixTM9701Parms.keeper.camstate[getUnitID()]
			= new PulnixTM1000Settings();
	}
	if ( (options & 1) != 0 ||
		   PIXCIDXXPulnixTM9701Parms.keeper.adjstate[getUnitID()] == null )
	{
		adjstate = new PIXCIDXXPulnixTM9701State();
	}
	else {
		// A clone, so edits in this window leave the keeper's copy unchanged until dispose.
		adjstate =
			(PIXCIDXXPulnixTM9701State)
				PIXCIDXXPulnixTM9701Parms.keeper.adjstate[getUnitID()].clone();
	}
	// The superclass gets the same object, so both work on one adjust state.
	captadjparms = adjstate;

	// camstate is also a clone; the switch panel edits this copy.
	camstate =
		(PulnixTM1000Settings)
			PIXCIDXXPulnixTM9701Parms.keeper.camstate[getUnitID()].clone();

	pan_camctrl = new PulnixTM1000Switches(
		this, (PulnixTM1000Settings) camstate,
		"TM9701");
	camctrl = pan_camctrl;

	MoiFrases fra = new MoiFrases(getClass());

	// The chars 'n', 'a' and 'i' are stored as ints in adjstate.videomode; ratecalc and
	// cameraToFormatAndWidgets test these codes.
	lst_triggermode = new MuiListInput(
		this, new RefIntVar(adjstate.videomode),
		fra, "Trigger Mode", MuiStyle1.intWidth, true, 32
	);
	lst_triggermode.addItem(fra, "Normal", 'n');
	lst_triggermode.addItem(fra, "Asynchronous", 'a');
	lst_triggermode.addItem(fra, "Integrating", 'i');
	lst_triggermode.fixVar();

	dox_mode = new MuiDoxInput(
		this, new RefIntVar(adjstate.trigmode), -1, true, 131072
	);
	dox_mode.add(fra, "Single Shot", 's', true);
	dox_mode.add(fra, "Continuous", 'c', true);
	dox_mode.fixVar();
	dox_mode.setTip(fra,
		"In camera modes where initiation of each exposure is controlled " +
		"externally (to the camera), whether the imaging board is to " +
		"continuously generate periodic exposure pulses."
	);

	lst_triggerinput = new MuiListInput(
		this, new RefIntVar(adjstate.triginput),
		fra, "Trigger Input", MuiStyle1.intWidth, true, 32
	);
	lst_triggerinput.addItem(fra, "None", 'n');
	lst_triggerinput.addItem(fra, "Rising Edge", '+');
	lst_triggerinput.addItem(fra, "Falling Edge", '-');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(fra,
		"In camera modes where initiation of each exposure is controlled " +
		"externally (to the camera), how each single exposure is to be " +
		"triggered: By clicking Snap (no external trigger), the rising " +
		"edge of an external trigger, or the falling edge of an external " +
		"trigger."
	);

	// Limits run from one line time to 2^16 counts times the largest prescaler 2^7, converted from
	// seconds to ms; a line time of 0.0001 s gives 0.1 ms to 838860.8 ms.
	ni_exposure = new MuiNumInput(
		this, fra, "Controlled Exposure", null,
			new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(
			1.0 * adjstate.linetime * 1e3,
			Math.pow(2.0, 16.) * Math.pow(2.0, 7.) * adjstate.linetime * 1e3),
		new MoiStrDblTime(
			'f', 3, MuiStyle1.intWidth, 7, 2, 2),
		new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952
	);
	ni_exposure.setTip(fra,
		"In camera modes where the duration of each exposure is " +
		"controlled externally (to the camera) and by the imaging board, " +
		"the duration of the exposure pulses."
	);

	// 30 Hz is only the starting ceiling; setConstraints raises it to 60 Hz unless int_non is 'n'.
	ni_framerate = new MuiNumInput(
		this, fra, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(.005, 30.0),
		new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
		new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952
	);
	ni_framerate.setTip(fra,
		"In camera modes where the initiation of each exposure is " +
		"controlled externally (to the camera) and where the imaging " +
		"board is generating periodic exposure pulses, the period, or " +
		"rate, of the exposure pulses."
	);

	ni_trigerate = new MuiNumInput(
		this, fra, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(.005, 30.0),
		new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786528, 64, 262144),
		new MoiIncDecDbl(.1), MuiStyle1.intWidth, -1069481952
	);
	ni_trigerate.setTip(fra,
		"The minimum period after application of one trigger during which " +
		"any additional triggers are ignored."
	);

	btn_std = new MuiStdBtn(this, 4194816, 64);

	// 'f' shows the frame-rate input and 't' the retrigger input; setMuiDisable picks the key from
	// adjstate.triginput.
	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Reads every widget into adjstate (src null) before the active states are first computed.
	getMuiInput(null);
	setMuiDisable(camstate);

	MuiBoxN box_trigger = new MuiBoxN(fra, "Trigger",
		new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
	// The trigger-mode list is placed only when XXAP.okObscureEPIX() returns true, and
	// setMuiDisable always sets it inactive.
	if (XXAP.okObscureEPIX())
		AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggermode);
	AwtX.gridBagAdd(box_trigger, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_mode, MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box_resolution = new MuiBoxN(fra, "Resolution",
		new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	card0 = new MuiCard(393216);
	card0.addCard(fra,
		"Buf", "Capt Buf", box_bufs);
	card0.addCard(fra,
		"Res", "Capt Res", box_resolution);
	card0.addCard(fra,
		"Trig", "Capt Trig", box_trigger);

	card = new MuiCard(1310720);
	card.addCard(fra, "Capt",
		new MuiBox1(fra, "Capture",
		new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(fra, "Preset", pan_saved);

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.WEST,
			 new MuiBox1((vob == null) ? pxl.getBoardName() :
						pxl.modelName(pxl.getConfModel(vob.getUnitID()), true),
						 card));
	swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle,
		new MuiBorderPanel(null, pan_camctrl, null, null,
		new MuiBox1(btn_std, 3407872))));

	pack();
	setVisible(true);
	// Hooks are installed only after the window is built and shown.
	super.setHooks();
}

//------------------------------------------------------------------------
//
public void
dispose ()
{
	if (pan_camctrl != null) {
		// If the panel's state is not PulnixTM1000Settings, the cast fails and the keeper keeps
		// its earlier camera state; the adjust state below is stored either way.
		try {
			PIXCIDXXPulnixTM9701Parms.keeper.camstate[getUnitID()] =
				(PulnixTM1000Settings) pan_camctrl.getCameraState();
		}
		catch (ClassCastException exc) {}
		PIXCIDXXPulnixTM9701Parms.keeper.adjstate[getUnitID()] =
			(PIXCIDXXPulnixTM9701State) adjstate.clone();
	}
	if (pan_camctrl != null) {
		// Disposed after its state was copied out above.
		pan_camctrl.dispose();
	}
	super.dispose();
}

//------------------------------------------------------------------------
//
public static int
getAdjustPanelType()
{
	return TYPECAMERACUSTOM;
}

//------------------------------------------------------------------------
//
 void
getMuiInput(Object src)
{
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.videomode = lst_triggermode.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();
	// With src null both inputs are read, and the retrigger value, read last, wins.
	if (src==null || src==ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (src==null || src==ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	super.getMuiInput(src);
}

//------------------------------------------------------------------------
//
void
setMuiInput ()
{
	ni_exposure.updateVar(adjstate.exposure);
	// Both rate inputs show the same field.
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	lst_triggermode.updateVar(adjstate.videomode);
	dox_mode.updateVar(adjstate.trigmode);
	super.setMuiInput();
}

//------------------------------------------------------------------------
//
void
setConstraints (CameraState cs, Jxcformat fmt, Jpxcamcard cdat,
	Jpxvidmode vm)
{

	PulnixTM1000Settings settings = (PulnixTM1000Settings) cs;

	// Same exposure limits as in the constructor, in ms.
	double minexp = 1.0*adjstate.linetime*1e3;
	double maxexp =
		Math.pow(2.0, 16.) * Math.pow(2.0, 7.) * adjstate.linetime * 1e3;
	double minfrq = .005;
	double maxfrq = 60.0;
	// 'n' in int_non halves the frequency ceiling from 60 to 30 Hz.
	if (settings.int_non == 'n') maxfrq = 30.0;

	ni_exposure.setConstraintsAndFix(
		new MoiConstraintDblTime(minexp, maxexp));
	ni_framerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(minfrq, maxfrq));
	ni_trigerate.setConstraintsAndFix(
		new MoiConstraintDblFreq(minfrq, maxfrq));

	// Clamps stored values into the new ranges; e.g. 100 Hz with int_non 'n' becomes 30 Hz.
	adjstate.exposure = Math.min(maxexp, Math.max(minexp, adjstate.exposure));
	adjstate.framerate = Math.min(maxfrq, Math.max(minfrq, adjstate.framerate));

	// ratecalc raises minprinc on each preset-shutter call, and this line sets it back to 525.
	adjstate.minprinc = 525;
}

//------------------------------------------------------------------------
//
void
setMuiDisable (CameraState cs, Jxcformat fmt, Jpxcamcard cdat,
	Jpxvidmode vm)
{
	PulnixTM1000Settings settings = (PulnixTM1000Settings) cs;

	// Earlier active states are saved so that a control switching from inactive to active can be
	// detected below.
	boolean trig = lst_triggerinput.getActive();
	boolean rate = ni_framerate.getActive();
	boolean expo = ni_exposure.getActive();
	boolean mode = dox_mode.getActive();
	boolean trigrate = ni_trigerate.getActive();

	// Most trigger controls work only in asynchronous mode with int_non 'n'.
	lst_triggerinput.setActive(
		(settings.nrm_asy == 'a') && (settings.int_non == 'n'), 0);
	ni_framerate.setActive(
		(settings.nrm_asy == 'a') && (settings.int_non == 'n') &&
		(adjstate.triginput == 'n') && (adjstate.trigmode == 'c'), 0);
	ni_exposure.setActive(
		(settings.shutter == 9) && (settings.nrm_asy == 'a') &&
		(settings.int_non == 'n'), 0);
	dox_mode.setActive(
		(settings.nrm_asy == 'a') && (settings.int_non == 'n'), 0);
	lst_triggermode.setActive(false, 3);
	// The retrigger period applies only to edge-triggered input.
	ni_trigerate.setActive(
		(adjstate.triginput == '+') || (adjstate.triginput == '-'), 0);
	flp_framerate.setFlip(
		(adjstate.triginput == '+') || (adjstate.triginput == '-') ? 't' : 'f');

	// Show the trigger card when a control has just become active
	if ((!trig && lst_triggerinput.getActive()) ||
	    (!rate && ni_framerate.getActive()) ||
	    (!expo && ni_exposure.getActive()) ||
	    (!mode && dox_mode.getActive()) ||
	    (!trigrate && ni_trigerate.getActive())) {
		// A missing tab name throws IllegalArgumentException, which is ignored so the enable pass
		// still completes.
		try {
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig"); } }
		catch (IllegalArgumentException exc) {}
	}
	super.setMuiDisable(cs, fmt, cdat, vm);
}

//------------------------------------------------------------------------
//
void
formatToCameraAndWidgets (CameraState cs,
	Jxcformat fmt, Jpxcamcard cdat, Jpxvidmode vm, Jpxvidparm parms)
{
	PulnixTM1000Settings settings = (PulnixTM1000Settings) cs;
	
	// -1- Calculate values for camera properties from initialargs
	
	// a) Trigger Enable/Disable
	if ((cdat.initialargs[0] & 1 << 1) == 0)
		adjstate.trigmode = 's';
	else
		adjstate.trigmode = 'c';

	// c) Trigger Type
	if ((cdat.initialargs[0] & 1 << 5) != 0)
		settings.nrm_asy = 'a';
	else
		settings.nrm_asy = 'n';
	
	// d) Trigger Mode
	if ((cdat.initialargs[0] & 1 << 14) != 0)
		adjstate.videomode = 'i';
	else if ((cdat.initialargs[0] & 1 << 5) != 0)
		adjstate.videomode = 'a';
	else
		adjstate.videomode = 'n';
	
	// e) Frame rate from the line counts and prescaler
	double linetime = adjstate.linetime;
	// 1024 clocks per line; e.g. a camclock of 20e6 gives 51.2 µs.
	if (fpgaCL2E1Series(model)) linetime = 1024.0 / adjstate.camclock;
	// Word 1 bits 16–31 hold the exposure count, word 0 bits 16–31 the period count, and word 0
	// bits 7–9 the power-of-two prescaler.
	int itplines = (cdat.initialargs[1] >> 16) & 0xffff;
	int frplines = (cdat.initialargs[0] >> 16) & 0xffff;
	int divider = (cdat.initialargs[0] & (7 << 7)) >> 7;

	adjstate.itp = itplines * linetime * Math.pow(2.0, (double)divider);
	double FR =  frplines * linetime * Math.pow(2.0, (double)divider);
	// E.g. counts 446 and 525, divider 0 and a 0.0001 s line time give 1/0.0971 ≈ 10.30 Hz;
	// divider 1 halves it to ≈ 5.15 Hz.
	adjstate.framerate = 1.0 / (adjstate.itp + FR);

	// f) Exposure Time
	setexposure(cs, fmt, cdat);

	// g) Exposure Mode
	if (((cdat.initialargs[0] & 1 << 14) != 0)&&(settings.shutter==0))
		adjstate.exposure = adjstate.itp*1e3;

	// h) Trigger Level and Polarity
	switch (cdat.initialargs[0] & (1 << 0 | 1 << 4)) {
		// Bit 0 enables the trigger and bit 4 picks falling polarity; bit 4 without bit 0 still
		// means no trigger input.
		case 0 :
		case 1 << 4 : adjstate.triginput = 'n'; break;
		case 1 << 0 : adjstate.triginput = '+'; break;
		case 1 << 0 | 1 << 4 : adjstate.triginput = '-'; break;
	}
	
	// i) Frame mode
	framemode(cs, fmt, cdat);
}

//------------------------------------------------------------------------
//
void
cameraToFormatAndWidgets (CameraState cs,
	Jxcformat fmt, Jpxcamcard cdat, Jpxvidmode vm, Jpxvidparm parms)
{
	PulnixTM1000Settings settings = (PulnixTM1000Settings) cs;

	// -1- Clear fields that are set below

	cdat.initialargs[0] &= ~(1 << 14);
	// Only the two low bits of word 1 are cleared; its count field is rewritten by ratecalc.
	cdat.initialargs[1] &= ~(1 << 1 | 1 << 0);
	
	// -2- Other fields
	
	// b) Asynchronous mode bits
	if (settings.nrm_asy == 'a')
	{
		cdat.initialargs[0] |= 1 << 5;
		// Bit 1 of word 1 is added for shutter settings 5 through 9.
		cdat.initialargs[1] |= 1 << 0;
		if((settings.shutter>=5)&&(settings.shutter<=9))
			cdat.initialargs[1] |= 1 << 1;
	}
	
	// Normal mode forces single-shot with no trigger input. Bit 2 survives controlbits, whose
	// normal-mode mask keeps bit 2 and the upper 16 bits.
	if(settings.nrm_asy == 'n') {
		adjstate.trigmode = 's'; adjstate.triginput = 'n';
		cdat.initialargs[0] |= 1 << 2; }
	
	setexposure(cs, fmt, cdat);
	controlbits(cs, fmt, cdat);
	// After controlbits, which clears this bit in every branch.
	if(adjstate.videomode == 'i')
		cdat.initialargs[0] |= 1 << 14;
	// Runs after setexposure and controlbits, because it reads the exposure and the
	// minexpc/maxexpc limits they set.
	ratecalc(cs, fmt, cdat);
	framemode(cs, fmt, cdat);
	
	// Set after framemode, which with bit 5 clear yields periodic 1 regardless of bit 1.
	if(settings.nrm_asy == 'n')
	{
		cdat.initialargs[0] |= 1 << 1;
		cdat.initialargs[0] |= 1 << 27;
	}
}

//------------------------------------------------------------------------
//
void
widgetsToCameraAndFormat (CameraState cs,
	Jxcformat fmt, Jpxcamcard cdat, Jpxvidmode vm, Jpxvidparm parms,
	Object src)
{
	PulnixTM1000Settings settings = (PulnixTM1000Settings) cs;

	// Both words are zeroed, so everything below rebuilds them completely.
	cdat.initialargs[0] = 0;
	cdat.initialargs[1] = 0;
					
	// -2- Fields
		
	cdat.initialargs[0] |= 1 << 2;
	
	if (settings.nrm_asy == 'a') {
		cdat.initialargs[0] |= 1 << 5;
		cdat.initialargs[1] |= 1 << 0;
		if((settings.shutter<=9)&&(settings.shutter>=5))
			cdat.initialargs[1] |= 1 << 1;
	}

	// c) Trigger Enable/Disable
	if (adjstate.triginput != 'n')
		adjstate.trigmode = 'c';
	// Any edge trigger forces continuous mode and so sets bit 1, which the asynchronous masks in
	// controlbits leave in place.
	if (adjstate.trigmode == 'c')
		cdat.initialargs[0] |= 1 << 1;

	controlbits(cs, fmt, cdat);
	
	// After an exposure edit the rate is set to 60 Hz, so ratecalc lowers it to the fastest rate
	// that the counts and minprinc allow.
	if(src==ni_exposure)
		adjstate.framerate = 60.0;
	ratecalc(cs, fmt, cdat);
	
	// Trigger bits are written after controlbits.
	switch (adjstate.triginput) {
		case 'n' : cdat.initialargs[0] &= ~(1 << 0); break;
		case '+' : cdat.initialargs[0] |= 1 << 0;
				cdat.initialargs[0] &= ~(1 << 4); break;
		case '-' : cdat.initialargs[0] |= 1 << 0;
				cdat.initialargs[0] |= 1 << 4; break;
	}

	// Sets vbfields to ten times the rate over 10 seconds; e.g. 15 Hz gives 150 fields and a
	// timeout of 2*ceil(100/150) = 2, while 0.005 Hz gives 0 fields, floored to 1, and a timeout
	// of 200.
	fmt.pxform.vbfields = (int)(10.0*adjstate.framerate);
	fmt.pxform.vbsecs = 10;
	fmt.timeout = 2*(int)Math.ceil(100.0/Math.max(1, fmt.pxform.vbfields));

	framemode(cs,fmt,cdat);
}

 //------------------------------------------------------------------------
 //
private void
ratecalc(
	 CameraState cs, Jxcformat fmt, Jpxcamcard cdat )
 {
	PulnixTM1000Settings settings = (PulnixTM1000Settings) cs;

	// Clear the prescaler and period fields
	cdat.initialargs[0] &= 0xfc7f;
	// Word 1 keeps only its low 16 bits. The 0xfc7f mask on word 0 clears prescaler bits 7–9 and
	// everything above bit 15, including the period count.
	cdat.initialargs[1] &= 0xffff;

	// In normal video mode the counts stay 1 and the divider 0.
	double EXPO = 1.0, PRIN = 1.0;
	int divider = 0;
	
	// Distribute the frame period between the exposure and period
	// registers (each at most 65535), with a power-of-two prescaler.
	if(adjstate.videomode != 'n')
	{
		double linetime = adjstate.linetime;
		if (fpgaCL2E1Series(model)) linetime = 1024.0 / adjstate.camclock;
		
		// ms to seconds, but never below two line times.
		double minexp = adjstate.exposure/1e3;
		minexp = Math.max(2.0*adjstate.linetime, minexp);
		if(adjstate.videomode == 'i')
		{
			// Integrating mode needs at least 1/60 s, or 1/30 s when int_non is 'n'.
			double minexpo = 1.0/60.0; if (settings.int_non == 'n') minexpo = 1.0/30.0;
			minexp = Math.max(minexpo, minexp);
		}
		double EXP = minexp / linetime;
		// Counts are in lines; e.g. 5 ms at 0.0001 s per line gives EXP 50, and 20 Hz leaves
		// 1/0.002 − 50 = 450 lines of period.
		double FR = 1.0/(linetime * adjstate.framerate) - EXP;
		
		// Preset shutter speeds use a fixed exposure count
		if ((settings.nrm_asy == 'a') && (settings.shutter <= 8)) {
			// Preset shutters use the fixed exposure count maxexpc, and the rest of the frame goes
			// into the period. minprinc grows by EXP on every such call.
			FR = FR + EXP;
			adjstate.minprinc = (int) (adjstate.minprinc + EXP);
			EXP = adjstate.maxexpc;
			FR = FR - EXP;
		}
				
		PRIN = Math.max(FR, adjstate.minprinc);
		EXPO = Math.min(Math.max(EXP, adjstate.minexpc), adjstate.maxexpc);

		// The rate is recomputed from the clamped counts; continuing the example, PRIN = max(450,
		// 525) and EXPO = 50 give 575 lines, or about 17.39 Hz.
		adjstate.framerate = 1.0/((PRIN + EXPO)*linetime);
		
		// Both counts are halved together until each fits 16 bits; e.g. PRIN 200000 becomes 50000
		// with divider 2.
		while ((divider < 7) && (((int) EXPO > 65535) || ((int)PRIN > 65535)))
		{
			EXPO = EXPO/2.0;
			PRIN = PRIN/2.0;
			divider++;
		}
		if(divider>=7)
		{
			// After seven halvings the counts are clipped instead.
			divider = 7;
			EXPO = Math.min(EXPO, 65535.0);
			PRIN = Math.min(PRIN, 65535.0);
		}
	}

	// Counts are floored at 1 before being packed into bits 16–31.
	PRIN = Math.max(PRIN, 1.0);
	EXPO = Math.max(EXPO, 1.0);

	cdat.initialargs[1] |= (int) EXPO << 16;
	cdat.initialargs[0] |= (int) PRIN << 16;

	cdat.initialargs[0] |= divider << 7;
 }

 //------------------------------------------------------------------------
 //
private void
framemode(
	 CameraState cs, Jxcformat fmt, Jpxcamcard cdat)
{
	// Derive the frame mode from the trigger bits
	if(((cdat.initialargs[0] & (1 << 0)) != 0)&&
		((cdat.initialargs[0] & (1 << 1)) == 0)&&
		((cdat.initialargs[0] & (1 << 5)) != 0)) // Single
		fmt.pxform.periodic = 2;
	else if(((cdat.initialargs[0] & (1 << 1)) != 0)&&
		((cdat.initialargs[0] & (1 << 5)) != 0))
		fmt.pxform.periodic = 1;
	else
		fmt.pxform.periodic = 4;

	// Normal (non-asynchronous) mode
	if((cdat.initialargs[0] & (1 << 5)) == 0)
	{
		// With bit 5 clear, this overrides the branches above. In asynchronous mode, trigger
		// enable without continuous gives 2, continuous gives 1, and neither gives 4.
		fmt.pxform.periodic = 1;
	}
}

 //------------------------------------------------------------------------
 //
private void
controlbits(
	 CameraState cs, Jxcformat fmt, Jpxcamcard cdat)
{

	PulnixTM1000Settings settings = (PulnixTM1000Settings) cs;

	if(settings.nrm_asy == 'a')
	{
		 // Shutter values outside 0–9 leave the bits and the exposure limits unchanged.
		 switch (settings.shutter)
		{
		case 0: case 1: case 2: case 3: case 4:
		case 5: case 6: case 7: case 8:
			// Mask 0xffa8 clears bits 3, 5 and 7–15, keeping trigger bits 0, 1 and 4, before bits
			// 2, 5 and 6 are set.
			cdat.initialargs[0] &= ~0xffa8;
			cdat.initialargs[0] |= (1 << 2 | 1 << 5 | 1 << 6);

			adjstate.maxexpc = 2;
			adjstate.minexpc = 2;
			break;

		case 9:
			// Like the preset case, but bit 13 is also set and the exposure count may range from 8
			// to 446.
			cdat.initialargs[0] &= ~0xdfa8;
			cdat.initialargs[0] |= (1 << 2 | 1 << 5 | 1 << 6 | 1 << 13);

			adjstate.maxexpc = 446;
			adjstate.minexpc = 8;
			break;
			}
	} else {
		// Normal mode clears the low 16 bits except bit 2 and keeps the upper count field.
		cdat.initialargs[0] &= ~0xfffb;
		cdat.initialargs[0] |= 0;

		adjstate.maxexpc = 446;
		adjstate.minexpc = 8;
	}
}

 //------------------------------------------------------------------------
 //
private void
setexposure (
	 CameraState cs, Jxcformat fmt, Jpxcamcard cdat )
{
	PulnixTM1000Settings settings = (PulnixTM1000Settings) cs;

	// Get in milliseconds
	adjstate.exposure = 1e3/30.0;
	// Asynchronous shutters 1–8 double from 0.0625 ms to 8 ms; normal mode lists the same values
	// in reverse order. Any other value keeps the 33.33 ms default.
	if (settings.nrm_asy == 'a') {
		switch (settings.shutter)
		{
		case 0 : adjstate.exposure = 1e3/30.0; break;
		case 1 : adjstate.exposure = 0.0625; break;
		case 2 : adjstate.exposure = 0.125; break;
		case 3 : adjstate.exposure = 0.25; break;
		case 4 : adjstate.exposure = 0.5; break;
		case 5 : adjstate.exposure = 1.0; break;
		case 6 : adjstate.exposure = 2.0; break;
		case 7 : adjstate.exposure = 4.0; break;
		case 8 : adjstate.exposure = 8.0; break;
		// Reads adjstate.itp, which formatToCameraAndWidgets computes just before calling this
		// method.
		case 9 : adjstate.exposure = adjstate.itp*1e3; break;
		}
	} else {
		switch (settings.shutter)
		{
		case 0 : adjstate.exposure = 1e3/30.0; break;
		case 1 : adjstate.exposure = 8.0; break;
		case 2 : adjstate.exposure = 4.0; break;
		case 3 : adjstate.exposure = 2.0; break;
		case 4 : adjstate.exposure = 1.0; break;
		case 5 : adjstate.exposure = 0.5; break;
		case 6 : adjstate.exposure = 0.25; break;
		case 7 : adjstate.exposure = 0.125; break;
		case 8 : adjstate.exposure = 0.0625; break;
		}
	}
}

//----------------------------------------------------------------------------
//
public void
muiAction (
	Object src, Object dst, Object extra )
{
	synchronized(this) {
		// The info dialog reports its closing here, so the next info request creates a new one.
		if (src instanceof MuiDialog && src == dlg_info) {
			dlg_info = null;
			return; } }

	if (src.equals(btn_std) && dst instanceof Integer) {
		switch ((Integer) dst) {
			// Code 512 opens the adjust sketch message.
			case 512 :
				mesgAdjustSketch();
				return;
			// Code 4194304 shows the existing info dialog or creates one.
			case 4194304 :
				synchronized(this) {
					if (dlg_info != null) {
						dlg_info.setVisible(true); }
					else {
						dlg_info = MuiDialog.makeMuiDialog(
							getMuiWindow(), this,
							camtitle, false,
							new MuiScrollPanel(new PulnixTM1000Description("TM9701")));
					}
					return; } } }

	// Other widget changes are copied into adjstate before the superclass handles the action.
	if (src instanceof MuiInput) getMuiInput(src);
	super.muiAction1(src, dst);
}

}
