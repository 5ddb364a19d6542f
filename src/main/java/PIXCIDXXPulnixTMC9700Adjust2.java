/*
 * Builds a capture-adjust window for one camera model and converts settings between three forms:
 * the widget values, the adjustable state adjstate, and the packed integers in
 * jpxcamcard.initialargs plus fields of jxcformat. The constructor seeds per-unit camera, adjust
 * and serial state from the shared keeper, builds the widgets and card layout, and dispose writes
 * that state back. The three ...To... hooks each convert one way. Two of them call ratecalc, which
 * turns exposure and frame rate into line counts and a prescale, and all three finish with
 * framemode, which derives the periodic mode from the packed bits. Exposure is held in
 * milliseconds and rates in frames per second.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPulnixTMC9700Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee
	{
	MuiNumInput ni_exposure, ni_framerate, ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiDoxInput dox_mode;
	MuiFlip flp_framerate;
	MuiStdBtn btn_std;
	/**
	 * Working copy edited by the widgets; it is also the captadjparms given to the superclass, and
	 * only a clone of it goes back to keeper on dispose.
	 */
	PIXCIDXXPulnixTMC9700State adjstate = null;
	PulnixTMC9700Control pan_camctrl;
	/**
	 * card0 sits inside the "Capt" page of card; both stay null until late in the constructor,
	 * which is why setMuiDisable checks them.
	 */
	MuiCard card, card0;
	String camtitle;
	int model, submodel;
	/**
	 * Info dialog currently open, or null; read and written under synchronized(this) in muiAction.
	 */
	MuiDialog dlg_info;

/* --------------------------------------------------------------------- */
	public PIXCIDXXPulnixTMC9700Adjust2
		(MuiFrame muiframe,
		Kpxlib kpxlib, VideoImageObj videoimageobj, ImageVorkerVideo imagevorkervideo,
		int options, int modelnum, int submod, String camtitl)
	{
	// Bit 0 of options requests fresh camera and adjust state; bit 2 requests fresh serial parameters.
	super(muiframe, kpxlib, videoimageobj, imagevorkervideo, true, options);
	camtitle = camtitl;
	submodel = submod;
	model = modelnum;

/* If the camera state is not already loaded up (this can happen
 * when switching windows), or if requested (bit 0 of options) to
 * initialize it from scratch, create it. The adjustable state is
 * cloned from the saved one, unless it is missing or a fresh
 * start is requested.
 */
	if ((options & 1) != 0 || PIXCIDXXPulnixTMC9700Parms.keeper.camstate[getUnitID()] == null)
		PIXCIDXXPulnixTMC9700Parms.keeper.camstate[getUnitID()] = new PulnixTMC9700State();

	if ((options & 1) == 0 && PIXCIDXXPulnixTMC9700Parms.keeper.adjstate[getUnitID()] != null)
		super.captadjparms = adjstate = (PIXCIDXXPulnixTMC9700State) PIXCIDXXPulnixTMC9700Parms.keeper.adjstate[getUnitID()].clone();
	else
		super.captadjparms = adjstate = new PIXCIDXXPulnixTMC9700State();

/* If the serial interface parms is not already loaded up (this can
 * happen when switching windows), or if requested (bit 2 of options) to
 * initialize it from scratch, create it.
 */
	if ((options & 4) != 0 || PIXCIDXXPulnixTMC9700Parms.keeper.rs232parm[getUnitID()] == null)
		PIXCIDXXPulnixTMC9700Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

	// The control panel edits a clone, so keeper's camera state changes only when dispose copies
	// it back.
	super.camstate = (PulnixTMC9700State) PIXCIDXXPulnixTMC9700Parms.keeper.camstate[getUnitID()].clone();
	camctrl = pan_camctrl = new PulnixTMC9700Control
		(this, (PulnixTMC9700State) super.camstate, PIXCIDXXPulnixTMC9700Parms.keeper.rs232parm[getUnitID()], ((options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000);

	MoiFrases trans = new MoiFrases(getClass());

/* Create the pulldown menus and lists; provide meaningful names,
 * and set the style.
 */
	dox_mode = new MuiDoxInput (this, new RefIntVar(adjstate.trigmode),
		-1, true, 131072);
	dox_mode.add(trans, "Single Shot", 's', true);
	dox_mode.add(trans, "Continuous", 'c', true);
	dox_mode.fixVar();
	dox_mode.setTip(trans, "In camera modes where initiation of each " +
		"exposure is controlled externally (to the camera), whether " +
		"the imaging board is to continuously generate periodic " +
		"exposure pulses.");

	lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.trigger),
		trans, "Trigger Input", MuiStyle1.intWidth, true,
		32);
	lst_triggerinput.addItem(trans, "None", 'n');
	lst_triggerinput.addItem(trans, "Rising Edge", '+');
	lst_triggerinput.addItem(trans, "Falling Edge", '-');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(trans, "In camera modes where initiation of each " +
		"exposure is controlled externally (to the camera), how each single " +
		"exposure is to be triggered: By clicking Snap (no external " +
		"trigger), the rising edge of an external trigger, or the " +
		"falling edge of an external trigger.");

	ni_exposure = new MuiNumInput(this, trans, "Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime
			(0.0256,
			Math.pow(2.0, 16.0) * Math.pow(2.0, 7.0) * 512.0 / 20000.0),
		new MoiStrDblTime(102, 3, MuiStyle1.intWidth,
			7, 2, 2),
		new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
		-1069481952);
	ni_exposure.setTip(trans, "In camera modes where the duration " +
		"of each exposure is controlled externally (to the camera) and " +
		"by the imaging board, the duration of the exposure pulses.");

	ni_framerate = new MuiNumInput(this, trans, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.005, adjstate.maxframerate),
		new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
			786438, 262144, 262144),
		new MoiIncDecDbl(1.0), MuiStyle1.intWidth,
		-1069481952);
	ni_framerate.setTip(trans, "In camera modes where the initiation " +
		"of each exposure is controlled externally (to the camera) and " +
		"where the imaging board is generating periodic exposure pulses, " +
		"the period, or rate, of the exposure pulses.");

	ni_trigerate = new MuiNumInput(this, trans, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(0.005, adjstate.maxframerate),
		new MoiStrDblFreq(102, 3, MuiStyle1.intWidth,
			786528, 64, 262144),
		new MoiIncDecDbl(0.1), MuiStyle1.intWidth,
		-1069481952);
	ni_trigerate.setTip(trans, "The minimum period after application " +
		"of one trigger during which any additional triggers are ignored.");

	btn_std = new MuiStdBtn (this, 4194304, 64);

	flp_framerate = new MuiFlip();
	// The flip shows ni_framerate under key 'f' or ni_trigerate under key 't'; setMuiDisable picks
	// the key from the trigger setting.
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Pulls the initial widget values into adjstate before the enable pass; card and card0 are
	// still null at this point.
	getMuiInput(null);
	setMuiDisable(camstate);

/* Create the colored boxes that will contain widgets.
 */
	MuiBoxN triggerbox    = new MuiBoxN(trans, "Trigger", new GridBagLayout(),
		3407872);

/* We load up the boxes with the widgets, each nicely labelled.
 */
	AwtX.gridBagAdd(triggerbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		ni_exposure);
	AwtX.gridBagAdd(triggerbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		flp_framerate);
	AwtX.gridBagAdd(triggerbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		lst_triggerinput);
	AwtX.gridBagAdd(triggerbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
		dox_mode, MuiStyle.getScaledVerticalInsets(50));

/* Create the colored boxes that will contain widgets.
 */
	MuiBoxN resbox    = new MuiBoxN(trans, "Resolution", new GridBagLayout(),
		3407872);

	AwtX.gridBagAdd(resbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(resbox, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		btn_aoisub);

	card0 = new MuiCard(393216);
	card0.addCard (trans, "Buf", "Capt Buf", box_bufs);
	card0.addCard (trans, "Res", "Capt Res", resbox);
	card0.addCard (trans, "Trig", "Capt Trig", triggerbox);
	card = new MuiCard(1310720);
	card.addCard (trans, "Capt", new MuiBox1(trans, "Capture", new MuiBorderPanel(null, null,
		card0, null, box_live)));
	card.addCard (trans, "Preset", super.pan_saved);


/* Build the frame layout: capture settings on the left,
 * camera controls in the center.
 */
	swingSetLayout(new BorderLayout());
	swingAdd (BorderLayout.WEST, new MuiBox1
		(videoimageobj == null? kpxlib.getBoardName(): kpxlib.modelName(kpxlib.getConfModel(videoimageobj.getUnitID()), true),
		card));
	swingAdd (BorderLayout.CENTER, new MuiBox1(camtitle, new MuiBorderPanel(null, null, pan_camctrl,
		null, new MuiBorderPanel(null, null, new MuiBox1(pan_camctrl.getActivityCanvas()),
		new MuiBox1(btn_std), null))));
	pack();
	setVisible(true);
	super.setHooks();
	}

/* --------------------------------------------------------------------- */
public void dispose()
	{
	// Saves the panel's camera state, serial parameters and a clone of adjstate into this unit's
	// slots of keeper, so a later window for the same unit resumes from them unless options bit 0
	// or 2 asks for fresh state.
	if (pan_camctrl != null)
		{
		try { PIXCIDXXPulnixTMC9700Parms.keeper.camstate[getUnitID()] = (PulnixTMC9700State) pan_camctrl.getCameraState(); }
		catch (ClassCastException cce) { /* keep the previously saved camera state */ }
		PIXCIDXXPulnixTMC9700Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
		PIXCIDXXPulnixTMC9700Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXPulnixTMC9700State) adjstate.clone();
		}
	if (pan_camctrl != null) pan_camctrl.dispose();
	super.dispose();
	}

/* --------------------------------------------------------------------- */
public static int getAdjustPanelType()
	{
	return TYPECAMERACUSTOM;
	}

/* ------------------------------------------------------------------ */
void getMuiInput(Object trigger)
	{
	// Both rate widgets write adjstate.framerate; only the one named by trigger is read, or both
	// when trigger is null, in which case ni_trigerate is read last.
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	adjstate.trigger = lst_triggerinput.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();
	if (trigger == null || trigger == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (trigger == null || trigger == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	super.getMuiInput(trigger);
	}

/* ------------------------------------------------------------------ */
void setMuiInput()
	{
	// Both rate widgets are shown the same framerate value.
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.trigger);
	dox_mode.updateVar(adjstate.trigmode);
	super.setMuiInput();
	}
	
/* ------------------------------------------------------------------ */
void setConstraints(CameraState camstate, Jxcformat jxcformat,
	Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode)
	{
	PulnixTMC9700State adj = (PulnixTMC9700State) camstate;
	// Both rate constraints are rebuilt from the current maxframerate, and framerate is clamped
	// into [0.005, maxframerate]; for example, 45 with a maximum of 30 becomes 30.
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005, adjstate.maxframerate));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.005, adjstate.maxframerate));
	adjstate.framerate = Math.min(adjstate.maxframerate, Math.max(0.005, adjstate.framerate));
	}

/* ------------------------------------------------------------------ */
void setMuiDisable(CameraState camstate, Jxcformat jxcformat,
	Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode)
	{
	PulnixTMC9700State adj = (PulnixTMC9700State) camstate;
	// Remembers which widgets were active, so a widget that has just become active can be brought
	// into view below.
	boolean triggerinputwas = lst_triggerinput.getActive(),
		framerateinputwas = ni_framerate.getActive(),
		exposureinputwas = ni_exposure.getActive(),
		trigmodewas = dox_mode.getActive(),
		trigeratewas = ni_trigerate.getActive();
	boolean channelbad = pan_camctrl.isChannelOpenOrOffline();

	// Most trigger widgets are enabled only when isChannelOpenOrOffline returns true and the
	// shutter mode is 'a'. Exposure, frame rate and mode also need asyncshutter '9', and frame
	// rate further needs continuous mode with no trigger input. ni_trigerate depends only on the
	// trigger being an edge.
	lst_triggerinput.setActive(channelbad && adj.shuttermode == 'a', 0);
	ni_framerate.setActive(channelbad && adjstate.trigmode == 'c' &&
		adjstate.trigger == 'n' && adj.asyncshutter == '9' && adj.shuttermode == 'a', 0);
	ni_exposure.setActive(channelbad && adj.shuttermode == 'a' && adj.asyncshutter == '9', 0);
	dox_mode.setActive(channelbad && adj.asyncshutter == '9' && adj.shuttermode == 'a', 0);
	ni_trigerate.setActive(adjstate.trigger == '+' || adjstate.trigger == '-', 0);
	flp_framerate.setFlip(adjstate.trigger == '+' || adjstate.trigger == '-'? 't': 'f');

	// If any widget went from inactive to active, the Capt card and its Trig page are shown; the
	// null checks cover the call made during construction, and an IllegalArgumentException from
	// setCard is ignored.
	if (!triggerinputwas && lst_triggerinput.getActive() ||
		!framerateinputwas && ni_framerate.getActive() ||
		!exposureinputwas && ni_exposure.getActive() ||
		!trigmodewas && dox_mode.getActive() ||
		!trigeratewas && ni_trigerate.getActive())
		{
		try { if (card != null && card0 != null) { card.setCard("Capt"); card0.setCard("Trig"); }}
		catch (IllegalArgumentException ee) { }
		}

	super.setMuiDisable(camstate, jxcformat, jpxcamcard, jpxvidmode);
	}

/* ---------------------------------------------------------------------- */
void formatToCameraAndWidgets(CameraState camstate, Jxcformat jxcformat,
	Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm)
	{
	PulnixTMC9700State adj = (PulnixTMC9700State) camstate;

	// Decodes the packed board arguments back into adjstate; bit 0x0002 selects continuous mode.
	if ((jpxcamcard.initialargs[0] & 0x0002) != 0)
		{
		adjstate.trigmode = 'c';
		}
	else
		{
		adjstate.trigmode = 's';
		}

	// texpose is the time per counted line: 512 camera clocks, or linetime when bit 0x0040 is set,
	// or 1024 clocks for fpgaCL2E1Series models, with the later check taking precedence.
	double texpose = 512.0/adjstate.camclock;
	if ((jpxcamcard.initialargs[0] & 0x0040) != 0) 
		texpose = adjstate.linetime;
	if (fpgaCL2E1Series(model))
		texpose = 1024.0/adjstate.camclock;

/* Decode the exposure and blanking line counts and the
 * prescaler from the init args.
 */
	int vclines = (jpxcamcard.initialargs[0] >> 16) & 0x0000ffff;
	int shuttspeed = (jpxcamcard.initialargs[1] >> 16) & 0x0000ffff;
	int pscale = (jpxcamcard.initialargs[0] & 0x0380) >> 7;
	// Example: vclines 367, shuttspeed 157, pscale 0 and texpose = linetime 6.3557e-05 s give sum1
	// ≈ 0.00998 s and sum2 ≈ 0.02333 s, so framerate ≈ 30.0.
	double sum1 = shuttspeed * texpose * Math.pow(2, pscale), sum2 = vclines * texpose * Math.pow(2, pscale);
	adjstate.framerate = 1.0/(sum1 + sum2);
	// The default is one frame period at the maximum rate; the shutter switch below then replaces
	// it, and setting '0' in either mode means one frame period at the decoded rate. trigwidth is
	// the line count ratecalc uses when asyncshutter is not '9'.
	adjstate.exposure = 1000.0/adjstate.maxframerate;
	if (adj.shuttermode == 'a')
		{
		switch (adj.asyncshutter)
			{
			case '0': adjstate.exposure = 1000.0/adjstate.framerate; adjstate.trigwidth = 4; break;
			case '1': adjstate.exposure = 0.0625; adjstate.trigwidth = 4; break;
			case '2': adjstate.exposure = 0.125; adjstate.trigwidth = 4; break;
			case '3': adjstate.exposure = 0.25; adjstate.trigwidth = 4; break;
			case '4': adjstate.exposure = 0.5; adjstate.trigwidth = 4; break;
			case '5': adjstate.exposure = 1.0; adjstate.trigwidth = 40; break;
			case '6': adjstate.exposure = 2.0; adjstate.trigwidth = 40; break;
			case '7': adjstate.exposure = 4.0; adjstate.trigwidth = 160; break;
			case '8': adjstate.exposure = 8.0; adjstate.trigwidth = 160; break;
			case '9': adjstate.exposure = 1000.0/60.0; adjstate.trigwidth = 160; break;
			}
		}
	else
		{
		switch (adj.manualshutter)
			{
			case '0': adjstate.exposure = 1000.0/adjstate.framerate; break;
			case '1': adjstate.exposure = 1000.0/60.0; break;
			case '2': adjstate.exposure = 8.0; break;
			case '3': adjstate.exposure = 4.0; break;
			case '4': adjstate.exposure = 2.0; break;
			case '5': adjstate.exposure = 1.0; break;
			case '6': adjstate.exposure = 0.5; break;
			case '7': adjstate.exposure = 0.25; break;
			case '8': adjstate.exposure = 0.125; break;
			case '9': adjstate.exposure = 0.0625; break;
			}
		}


	// With board-controlled exposure (bit 0x0004 set, 0x0008 clear) and asyncshutter '9', exposure
	// comes from the decoded count instead: 1000*sum1, about 9.98 ms in the example above.
	if ((jpxcamcard.initialargs[0] & 0x0004) != 0
		&& (jpxcamcard.initialargs[0] & 0x0008) == 0
		&& adj.asyncshutter == '9')
		adjstate.exposure = 1000.0*sum1;

	// The mask leaves four cases, all handled: bit 0x0001 alone is a rising edge, 0x0001 with
	// 0x0010 a falling edge, and anything else means none.
	switch (jpxcamcard.initialargs[0] & 0x0011)
		{
		case 0x0001: adjstate.trigger = '+'; break;
		case 0x0011: adjstate.trigger = '-'; break;
		case 0x0000:
		case 0x0010: adjstate.trigger = 'n'; break;
		}

	framemode(camstate, jxcformat, jpxcamcard);
	}

/* ---------------------------------------------------------------------- */
void cameraToFormatAndWidgets(CameraState camstate, Jxcformat jxcformat,
	Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm)
	{
	PulnixTMC9700State adj = (PulnixTMC9700State) camstate;

	// Setting 0x0040 makes ratecalc time each line by linetime. Shutter mode 'i' forces single
	// shot with no trigger and clears bits 0x0001 and 0x0002.
	jpxcamcard.initialargs[0] |= 0x0040;
	if (adj.shuttermode == 'i')
		{
		adjstate.trigmode = 's';
		adjstate.trigger = 'n';
		jpxcamcard.initialargs[0] &= ~0x0003;
		}


	// Async shutter settings other than '9' cannot use continuous mode, so it is cleared both in
	// adjstate and in the bits.
	if (adj.shuttermode == 'a' && adj.asyncshutter != '9')
		{
		adjstate.trigmode = 's';
		jpxcamcard.initialargs[0] &= ~0x0002;
		}

	// Scan mode 'i' allows 60 frames per second with 240 lines; otherwise the limit is 30 with 480
	// lines, and the two remaining branches differ only in voffset.
	if (adj.scanmode == 'i')
		{
		adjstate.maxframerate = 60.0;
		jxcformat.pxform.xaspect = 60;
		jxcformat.pxform.yaspect = 30;
		jxcformat.hoffset = 28;
		jxcformat.voffset = 22;
		jxcformat.pxform.ydim = 240;
		}
	else if (adj.shuttermode == 'a')
		{
		adjstate.maxframerate = 30.0;
		jxcformat.pxform.xaspect = 30;
		jxcformat.pxform.yaspect = 30;
		jxcformat.hoffset = 66;
		jxcformat.voffset = 44;
		jxcformat.pxform.ydim = 480;
		}
	else
		{
		adjstate.maxframerate = 30.0;
		jxcformat.pxform.xaspect = 30;
		jxcformat.pxform.yaspect = 30;
		jxcformat.hoffset = 66;
		jxcformat.voffset = 40;
		jxcformat.pxform.ydim = 480;
		}
	// ratecalc runs after the bits above are set and before framemode, which reads the bits that
	// ratecalc packs.
	ratecalc(camstate, jxcformat, jpxcamcard);
	framemode(camstate, jxcformat, jpxcamcard);
	}

/* ---------------------------------------------------------------------- */
void widgetsToCameraAndFormat(CameraState camstate, Jxcformat jxcformat,
	Jpxcamcard jpxcamcard, Jpxvidmode jpxvidmode, Jpxvidparm jpxvidparm,
	Object trigger)
	{
	PulnixTMC9700State adj = (PulnixTMC9700State) camstate;

	// Both packed words are rebuilt from zero, so only the bits set here, in ratecalc and in the
	// trigger switch survive.
	jpxcamcard.initialargs[0] = jpxcamcard.initialargs[1] = 0;
	if (adjstate.trigmode == 'c')
		{
		jpxcamcard.initialargs[0] |= 0x0002;
		}

	if (trigger == ni_exposure)
		{
		adjstate.framerate = adjstate.maxframerate;  // We'll reduce framerate if needed
		}

	// ratecalc clamps vclines at 0 and then at 1, so an exposure too long for the maximum rate
	// yields the fastest rate that still fits it.
	ratecalc(camstate, jxcformat, jpxcamcard);

	// The 0x7c3b mask in ratecalc keeps bits 0x0001 and 0x0010, and setting them here, after the
	// call, leaves them in place.
	switch (adjstate.trigger)
		{
		case 'n':
			jpxcamcard.initialargs[0] &= ~0x0001;
			break;
		case '+':
			jpxcamcard.initialargs[0] |= 0x0001;
			jpxcamcard.initialargs[0] &= ~ 0x0010;
			break;
		case '-':
			jpxcamcard.initialargs[0] |= 0x0001;
			jpxcamcard.initialargs[0] |= 0x0010;
			break;
		}
	framemode(camstate, jxcformat, jpxcamcard);
	}

/* ---------------------------------------------------------------------- */
private void ratecalc(CameraState camstate, Jxcformat jxcformat, Jpxcamcard jpxcamcard)
	{
	PulnixTMC9700State adj = (PulnixTMC9700State) camstate;
	int pscale = 0, i;
	double shuttspeed = 1.0, vclines = 1.0, teff;

	// The masks keep the trigger and mode bits (0x0001, 0x0002, 0x0010 and others). They clear
	// 0x0004, 0x0040, the prescale field 0x0380, 0x8000 and the upper line-count halves, all of
	// which are repacked below.
	jpxcamcard.initialargs[0] &= 0x00007c3b;
	jpxcamcard.initialargs[1] &= 0x0000ffff;

	// Shutter mode 'i' skips the calculation: counts of 1 and prescale 0 are packed, and framerate
	// is left unchanged.
	if (adj.shuttermode != 'i')
		{

/* Enable the board-controlled exposure; each
 * line count sent is at least 1.
 */
		jpxcamcard.initialargs[0] |= 0x0004;
		jpxcamcard.initialargs[0] |= 0x0040;
		if (adj.asyncshutter == '9')
			jpxcamcard.initialargs[0] |= 0x8000;
		double texpose = 512.0/adjstate.camclock;
		// Bit 0x0040 was just set, so texpose is linetime unless the model is fpgaCL2E1Series.
		if ((jpxcamcard.initialargs[0] & 0x0040) != 0) 
			texpose = adjstate.linetime;
		if (fpgaCL2E1Series(model))
			texpose = 1024.0/adjstate.camclock;
		double texp = adjstate.exposure/1000.0; /* In sec */
		// Async settings other than '9' use trigwidth lines as the exposure in place of the
		// exposure field.
		if (adj.shuttermode == 'a' && adj.asyncshutter != '9')
			{
			texp = adjstate.trigwidth * adjstate.linetime;
			}
		shuttspeed = texp/texpose;
		// Example: exposure 10 ms, framerate 30 and linetime 6.3557e-05 s give shuttspeed ≈ 157.3
		// and vclines ≈ 524.5 - 157.3 = 367.2.
		vclines = Math.max(0.0, (1.0/(texpose * adjstate.framerate))-shuttspeed);

		pscale = i = 0;
		// Each halving doubles the time per count through pscale, which keeps both counts within
		// 16 bits; for example, shuttspeed 200000 halves twice to 50000 with pscale 2.
		while (i < 7 &&
			((int) shuttspeed > 65535 ||
			(int) vclines > 65535))
			{
			shuttspeed /= 2.0;
			vclines /= 2.0;
			i += 1;
			pscale = i;
			}

/* If we still can't achieve the prescaler combo that we
 * need to meet the desired framerate/exposure ...
 */
		if (i >= 7)
			{
			// If seven halvings were not enough, cap the prescale at 7 and clamp both counts to
			// 65535. The result is a slower rate or shorter exposure than requested.
			pscale = 7;
			// i also reaches 7 when the seventh halving was enough; the clamps then change
			// nothing.
			shuttspeed = Math.min(shuttspeed, 65535.0);
			vclines = Math.min(vclines, 65535.0);
			}


		// Counts below 1 are raised to 1, which can make the rate slightly slower than requested.
		vclines = Math.max(1.0, vclines);
		shuttspeed = Math.max(1.0, shuttspeed);

/* Back-calculate the effective framerate based
 * on the values that we'll send to the camera.
 */
		teff = texpose * Math.pow(2, pscale) *
			(shuttspeed+vclines);
		// teff uses the counts before truncation, which happens only when they are packed; the
		// example above gives teff ≈ 0.03333 s and framerate 30.
		adjstate.framerate = 1.0/teff;
		}

	// shuttspeed goes into the upper 16 bits of word 1, vclines into the upper 16 bits of word 0,
	// and pscale into bits 7 to 9.
	jpxcamcard.initialargs[1] = (int) shuttspeed << 16;
	jpxcamcard.initialargs[0] |= (int) vclines << 16;
	jpxcamcard.initialargs[0] |= pscale << 7;

/* We also have to pass a data rate variable and the
 * acquisition duration.
 */
	jxcformat.pxform.vbfields = (int) (10.0 * adjstate.framerate);
	jxcformat.pxform.vbsecs = 10;
	jxcformat.timeout = 2 * (int) (Math.ceil(100.0/Math.max(1, jxcformat.pxform.vbfields)));
	}




/* ---------------------------------------------------------------------- */
private void framemode(CameraState camstate, Jxcformat jxcformat, Jpxcamcard jpxcamcard)
	{
		// Yields 2 for a trigger without continuous mode, 1 for continuous mode and 4 otherwise;
		// bit 0x0004 clear always ends as 1, so 4 needs 0x0004 set with 0x0001 and 0x0002 clear.
		if ((jpxcamcard.initialargs[0] & 0x0001) != 0 &&
		(jpxcamcard.initialargs[0] & 0x0002) == 0 &&
		(jpxcamcard.initialargs[0] & 0x0004) != 0)
		jxcformat.pxform.periodic = 2;
	else if ((jpxcamcard.initialargs[0] & 0x0002) != 0 &&
		(jpxcamcard.initialargs[0] & 0x0004) != 0)
		jxcformat.pxform.periodic = 1;
	else jxcformat.pxform.periodic = 4;
	if ((jpxcamcard.initialargs[0] & 0x0004) == 0)
		jxcformat.pxform.periodic = 1;
	}

/* --------------------------------------------------------------------- */
public void muiAction(Object obj, Object xtra, Object extra)
	{
	synchronized (this)
		{
		// A closing info dialog reports itself here, and clearing dlg_info lets the next button
		// press build a new one.
		if (obj instanceof MuiDialog && obj == dlg_info) { dlg_info = null; return; }
		}
	if ((obj.equals(btn_std)) && (xtra instanceof Integer))
		{
		int buttonID = ((Integer)xtra).intValue();
		switch (buttonID)
			{
			case 4194304:
				synchronized (this)
					{
					// Button 4194304 reshows the existing dialog or creates one; the lock keeps
					// this from interleaving with the close handling above.
					if (dlg_info != null) dlg_info.setVisible(true);
					else dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this,
						camtitle, false, new MuiScrollPanel(new PulnixTMC9700Description()));
					}
				return;
			}
		}

	// Other widget events refresh adjstate from the widget that fired before the superclass
	// handles the action.
	if (obj instanceof MuiInput) getMuiInput(obj);

	super.muiAction1(obj, xtra);
	}
}
