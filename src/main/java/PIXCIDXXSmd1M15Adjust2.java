/*
 * Builds and runs the adjustment window for one board unit with an SMD1M15 camera: a serial
 * camera-control panel beside tabbed buffer, resolution and trigger controls. Camera, adjust and
 * serial state are taken per unit from PIXCIDXXSmd1M15Parms.keeper, edited in cloned copies, and
 * written back in dispose. Widget edits reach adjstate through getMuiInput.
 * widgetsToCameraAndFormat and ratecalc then pack the trigger enable (1), continuous (2), free-run
 * (4), falling-edge (16) and shift (bits 7-9) flags and 16-bit frame and exposure counts into
 * newcard.initialargs. formatToCameraAndWidgets decodes the same bits, and framemode derives
 * pxform.periodic from them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSmd1M15Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee {
   MuiListInput			lst_integratemode;
   /**
    * The same object as captadjparms; holds the trigger mode, trigger input, rate and exposure
    * that the widgets edit and that ratecalc reads.
    */
   PIXCIDXXSmd1M15State	adjstate = null;
   CameraControlRS232	pan_camctrl;	/** The camera control panel. */
   MuiDoxInput			dox_mode;
   /**
    * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
    * them at a time.
    */
   MuiNumInput			ni_framerate;
   MuiNumInput			ni_exposure;
   MuiNumInput			ni_trigerate;
   MuiListInput			lst_triggerinput;
   MuiFlip				flp_framerate;
   /**
    * card and card0 stay null until late in the constructor, after its setMuiDisable call, so
    * setMuiDisable checks them before switching cards.
    */
   MuiCard				card;
   MuiCard				card0;

/**
   Used internally.
*/
public	PIXCIDXXSmd1M15Adjust2(MuiFrame r, Kpxlib kpxlib, VideoImageObj videoi,
		ImageVorkerVideo iv, int options, int board, String camtitle) {
	super(r, kpxlib, videoi, iv, true, options);
	// Bit 0 of options forces fresh camera and adjust state instead of the kept per-unit copies. Bit
	// 2 does the same for the serial parameters.
	if ((options & 1) != 0
			|| PIXCIDXXSmd1M15Parms.keeper.camstate[getUnitID()] == null)
		PIXCIDXXSmd1M15Parms.keeper.camstate[getUnitID()] = new SMD1M15State();
	if ((options & 1) != 0
			|| PIXCIDXXSmd1M15Parms.keeper.adjstate[getUnitID()] == null)
		captadjparms = adjstate = new PIXCIDXXSmd1M15State();
	else
		captadjparms = adjstate = (PIXCIDXXSmd1M15State)
				PIXCIDXXSmd1M15Parms.keeper.adjstate[getUnitID()].clone();
	if ((options & 4) != 0 || PIXCIDXXSmd1M15Parms.keeper.rs232parm[getUnitID()] == null)
		PIXCIDXXSmd1M15Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

	camstate = (SMD1M15State) PIXCIDXXSmd1M15Parms.keeper.camstate[getUnitID()].clone();
	MoiFrases	frases = new MoiFrases(getClass());

	// Bit 0x40 of options makes the control panel NOSHOWANDTELL.
	camctrl = pan_camctrl = new SMD1M15Control(this, (SMD1M15State) camstate,
			PIXCIDXXSmd1M15Parms.keeper.rs232parm[getUnitID()], (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
	lst_integratemode = new MuiListInput(this, new RefIntVar(((SMD1M15State) camstate).integrateMode),
			frases, "Camera Int. Mode", MuiStyle1.intWidth, true, 32);
	lst_integratemode.addItem(frases, "Internal", 0);
	lst_integratemode.addItem(frases, "External", 1);
	lst_integratemode.fixVar();
	lst_integratemode.setTip(frases,
		"Camera's operating mode; a duplicate of the Integration Mode control for convenience. See the Dalsa (SMD) camera's manual for more information."
	);

	// The 's' and 'c' character codes are what trigmode holds and what the other methods test.
	dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1,
			true, 131072);
	dox_mode.add(frases, "Single Shot", 's', true);
	dox_mode.add(frases, "Continuous", 'c', true);
	dox_mode.fixVar();
	dox_mode.setTip(frases, 
		"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses."
	);

	lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
			frases, "Trigger Input", MuiStyle1.intWidth, true, 32);
	// triginput holds 'n', '+' or '-', which setMuiDisable and widgetsToCameraAndFormat test.
	lst_triggerinput.addItem(frases, "None", 'n');
	lst_triggerinput.addItem(frases, "Rising Edge", '+');
	lst_triggerinput.addItem(frases, "Falling Edge", '-');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(frases, 
		"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger."
	);

	ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.010, 30.0),
		new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
		new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
	ni_framerate.setTip(frases, 
		"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses."
	);
	// Bound to the same adjstate.framerate as ni_framerate, under different formatting and step.
	ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate), new MoiConstraintDblFreq(0.010, 30.0),
		new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786528, 64, 262144),
		new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
	ni_trigerate.setTip(frases, 
		"The minimum period after application of one trigger during which any additional triggers are ignored."
	);
	// The initial upper limit is 65536 * 4 * 128 / 25000 ≈ 1342.18; setConstraints replaces both
	// limits from camclock.
	ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null,
		new RefDblVar(adjstate.exposure), new MoiConstraintDblTime(0.0128,
		Math.pow(2, 16) * 4 * Math.pow(2, 7) / 25000.0),
		new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2),
		new MoiIncDecDbl(0.1), MuiStyle1.intWidth, -1069481952);
	ni_exposure.setTip(frases, 
		"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses."
	);

	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Load every widget value into adjstate before enabling controls, since setMuiDisable reads
	// adjstate.trigmode and adjstate.triginput.
	getMuiInput(null);
	setMuiDisable(camstate);

	MuiBoxN		m = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(m, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_integratemode);
	AwtX.gridBagAdd(m, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(m, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(m, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
	AwtX.gridBagAdd(m, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			dox_mode, MuiStyle.getScaledVerticalInsets(50));
	MuiBoxN		m_res = new MuiBoxN(frases,
			"Resolution",
			new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(m_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(m_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoisub);
	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Res", "Capt Res", m_res);
	card0.addCard(frases, "Trig", "Capt Trig", m);
	card = new MuiCard(1310720);
	card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel(
			null, null, card0, null, box_live)));
	card.addCard(frases, "Preset", pan_saved);

swingSetLayout(new BorderLayout());
	swingAdd("Center", new MuiBox1(camtitle, pan_camctrl));
	swingAdd("West", new MuiBox1(videoi == null ? kpxlib.getBoardName() :
			kpxlib.modelName(kpxlib.getConfModel(videoi.getUnitID()), true), card));
	pack();
	setVisible(true);
	super.setHooks();
}

public void dispose() {
	if (pan_camctrl != null) {
		try {
			PIXCIDXXSmd1M15Parms.keeper.camstate[getUnitID()] =
					(SMD1M15State) pan_camctrl.getCameraState();
		} catch (ClassCastException e) {}
		PIXCIDXXSmd1M15Parms.keeper.rs232parm[getUnitID()] =
				(RS232SerialControlParms) pan_camctrl.getRS232Parms();
		// A clone is kept, so the stored copy is independent of this window's adjstate.
		PIXCIDXXSmd1M15Parms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXSmd1M15State) adjstate.clone();
	}
	if (pan_camctrl != null)
		pan_camctrl.dispose();
	super.dispose();
}

public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
}
/**
 * Copies widget values into adjstate; w is the widget that changed, or null for all of them.
 */
void getMuiInput(Object w) {
	adjstate.trigmode = dox_mode.getTheVar().get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
	// With w null both rate widgets are read, so the retrigger widget's value is what framerate
	// holds afterwards.
	if (w == null || w == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (w == null || w == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
	super.getMuiInput(w);
}
/**
 * Pushes adjstate and the camera's integrate mode back into the widgets; both rate widgets get the
 * same framerate.
 */
void setMuiInput() {
	dox_mode.updateVar(adjstate.trigmode);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	ni_exposure.updateVar(adjstate.exposure);
	lst_triggerinput.updateVar(adjstate.triginput);
	lst_integratemode.updateVar(((SMD1M15State) camstate).integrateMode);
	super.setMuiInput();
}
/**
	Used internally.
*/
void setConstraints(CameraState camstate, Jxcformat newform,
		Jpxcamcard newcard, Jpxvidmode newmode) {
	// Exposure limits scale with the pixel clock: at camclock 2e7, min = 0.0128 and max = 65536 *
	// 128 * 256000 / 2e7 ≈ 107374.18; at 1e7 both double.
	double	min = 256000. / adjstate.camclock;
	double	max = Math.pow(2, 16) * Math.pow(2, 7) * 256 * 1000 / adjstate.camclock;
	double	mnfr = 0.01;
	double	mxfr = adjstate.maxfr;

	ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(min, max));
	ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(mnfr, mxfr));
	ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(mnfr, mxfr));

	// Clamps the stored values into the new ranges, as the widgets were fixed to them above.
	adjstate.exposure = Math.min(max, Math.max(min, adjstate.exposure));
	adjstate.framerate = Math.min(mxfr, Math.max(mnfr, adjstate.framerate));
}
/**
	Used internally.
*/
void setMuiDisable(CameraState camstate, Jxcformat newform,
		Jpxcamcard newcard, Jpxvidmode newmode) {
	SMD1M15State	cam1 = (SMD1M15State) camstate;
	// The integrate-mode list mirrors a camera setting, so it is usable only while the serial
	// channel is open or offline.
	lst_integratemode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);

	// Remembers which controls were active so a newly enabled one can bring its card forward.
	boolean		foo1 = dox_mode.getActive();
	boolean		foo3 = ni_framerate.getActive();
	boolean		foo4 = ni_exposure.getActive();
	boolean		foo5 = lst_triggerinput.getActive();
	boolean		foo6 = ni_trigerate.getActive();
	// Rate, exposure, mode and trigger-input controls are only meaningful when syncMode is 1.
	boolean		enablerate = cam1.syncMode == 1;

	dox_mode.setActive(enablerate, 0);
	// The controlled frame rate applies only to continuous capture with no external trigger.
	ni_framerate.setActive(enablerate && adjstate.trigmode == 'c'
			&& adjstate.triginput == 'n', 0);
	ni_exposure.setActive(enablerate && cam1.integrateMode == 1, 0);
	lst_triggerinput.setActive(enablerate, 0);
	ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
	// With an edge trigger, the retrigger-period widget replaces the frame-rate widget in the
	// flip.
	flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-'
			? 't' : 'f');
	// bring the trigger card forward when a control there becomes active
	if ((!foo1 && dox_mode.getActive())
			|| (!foo3 && ni_framerate.getActive())
			|| (!foo4 && ni_exposure.getActive())
			|| (!foo5 && lst_triggerinput.getActive())
			|| (!foo6 && ni_trigerate.getActive()))
		try {
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		} catch (IllegalArgumentException e) {}
	super.setMuiDisable(camstate, newform, newcard, newmode);
}
/**
 * Reads a video format and card flags back into camera state and adjstate, the reverse of
 * widgetsToCameraAndFormat.
 */
void formatToCameraAndWidgets(CameraState camstate, Jxcformat newform,
		Jpxcamcard newcard, Jpxvidmode newmode, Jpxvidparm newparm) {

	SMD1M15State	cam1 = (SMD1M15State) camstate;
	// Formats wider than 512 pixels mean binning mode 1; others mean 2.
	cam1.binningMode = 2;
	if (newform.pxform.xdim > 512)
		cam1.binningMode = 1;
	if ((newcard.initialargs[0] & 2) == 0)
		adjstate.trigmode = 's';
	else
		adjstate.trigmode = 'c';
	// frameRate is in tenths of a frame per second and is set only when syncMode is 0: 300/10 = 30
	// fields per second gives 300, 20 per second gives 150, and below 7.5 it is left unchanged.
	if ((double) (newform.pxform.vbfields) / newform.pxform.vbsecs >= 30
			&& cam1.syncMode == 0)
		cam1.frameRate = 300;
	else if ((double) (newform.pxform.vbfields) / newform.pxform.vbsecs >= 15
			&& cam1.syncMode == 0)
		cam1.frameRate = 150;
	else if ((double) (newform.pxform.vbfields) / newform.pxform.vbsecs >= 7.5
			&& cam1.syncMode == 0)
		cam1.frameRate = 75;
	if (cam1.shutter != 0)
		adjstate.exposure = 1000.0 / cam1.shutter;
	adjstate.framerate = cam1.frameRate / 10.0;

	// Decodes the counts: at camclock 2e7 one count is 512/2e7 = 25.6 µs; ei = fi = 1000 with
	// shift 0 gives exposure 25.6 ms and framerate 1/0.0512 ≈ 19.5 fps.
	if (cam1.syncMode == 1) {
		double	cam1e = 512. / adjstate.camclock;	// in seconds, not msec.
		int	ei = (newcard.initialargs[1] >> 16) & 0xffff;
		int	fi = (newcard.initialargs[0] >> 16) & 0xffff;
		int	shift = (newcard.initialargs[0] & 896) >> 7;
		double	e = ei * cam1e * Math.pow(2, shift);
		double	f = fi * cam1e * Math.pow(2, shift);
		adjstate.exposure = e * 1000;
		adjstate.framerate = 1.0 / (e + f);
	}

	// Bit 0 enables the trigger and bit 4 selects the falling edge; with the trigger disabled the
	// edge bit is ignored.
	switch (newcard.initialargs[0] & (16 | 1)) {
	case 0:			// disabled
	case 16:			// disabled, falling
		adjstate.triginput = 'n';
		break;
	case 1:			// enabled, rising
		adjstate.triginput = '+';
		break;
	case 16 | 1:		// enabled, falling
		adjstate.triginput = '-';
		break;
	}

	framemode(camstate, newform, newcard);
}
/**
	Used internally.
*/
void cameraToFormatAndWidgets(CameraState camstate,
		Jxcformat newform, Jpxcamcard newcard, Jpxvidmode newmode,
		Jpxvidparm newparm) {
	SMD1M15State	cam1 = (SMD1M15State) camstate;

	// fval is the minimum time in seconds that ratecalc leaves between exposures.
	adjstate.fval = 0.016;
	adjstate.camclock = 20000000;
	// Free-run is cleared here and set again below only when syncMode is not 1.
	newcard.initialargs[0] &= ~4;		// turn off freerun

	if (cam1.syncMode != 1) {
		adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		newcard.initialargs[0] &= ~(1 | 2);
		newcard.initialargs[0] |= 4;		// freerun
	}

	if (cam1.binningMode == 1) {
		newform.pxform.xdim = 1024;
		newform.pxform.ydim = 1024;
		newform.hoffset = 26;
		newform.voffset = 15;
		adjstate.fval = 0.008499999999999999;
	} else {
		// Binning mode 2 halves the pixel clock to 1e7 and uses a 512 x 512 frame.
		adjstate.camclock /= 2;
		newform.pxform.xdim = 512;
		newform.pxform.ydim = 512;
		newform.hoffset = 17;
		newform.voffset = 8;
		adjstate.fval = 0.0042499999999999994;
	}
	newform.hclkfreq = (int) adjstate.camclock;
	adjstate.framerate = cam1.frameRate / 10.0;		// fps
	adjstate.maxfr= cam1.frameRate / 10.0;
	if (cam1.syncMode == 1)
		ratecalc(camstate, newform, newcard);
	// Rate is stored as fields per 10 seconds; timeout = 2 * ceil(100 / fields): 15 fps gives 150
	// fields and timeout 2, 0.5 fps gives 5 and 40. Math.max keeps the divisor at least 1 below
	// 0.1 fps.
	newform.pxform.vbfields = (int) (adjstate.framerate * 10);
	newform.pxform.vbsecs = 10;
	newform.timeout = 2 * (int) Math.ceil(100. / Math.max(1, newform.pxform.vbfields));
	framemode(camstate, newform, newcard);
	// Keeps only the low 17 bits, dropping the exposure count ratecalc stores above bit 16.
	if (cam1.integrateMode == 0)
		newcard.initialargs[1] &= 0x1FFFF;
}
/**
	Used internally.
*/
void widgetsToCameraAndFormat(CameraState camstate,
		Jxcformat newform, Jpxcamcard newcard, Jpxvidmode newmode,
		Jpxvidparm newparm, Object w)
{
	SMD1M15State	cam1 = (SMD1M15State) camstate;

	// Both words are rebuilt from zero, so no flags from a previous format survive.
	newcard.initialargs[0] = 0;
	newcard.initialargs[1] = 0;
	newcard.initialargs[0] |= 4;		// freerun always on so timeout doesn't matter
	// Any external trigger forces continuous mode.
	if (adjstate.triginput != 'n')
		adjstate.trigmode = 'c';
	if (adjstate.trigmode == 'c')
		newcard.initialargs[0] |= 2;
	double	framein  = 1, frameout = 1;
	int	shift = 0;
	// Frame period in seconds from tenths of fps: frameRate 150 gives 10/150 ≈ 0.0667 s.
	adjstate.frametime = 10. / cam1.frameRate;
	// After an exposure edit the rate restarts at maxfr, so ratecalc fits the shortest frame
	// around the new exposure.
	if (w == ni_exposure)
		adjstate.framerate = adjstate.maxfr;
	if (cam1.syncMode == 1)
		ratecalc(camstate, newform, newcard);
	// ratecalc may have lengthened frametime; this turns it back into fields per 10 seconds.
	newform.pxform.vbfields = (int) (10. / adjstate.frametime);
	newform.pxform.vbsecs = 10;
	newform.timeout = 2 * (int) Math.ceil(100. / Math.max(1, newform.pxform.vbfields));
	switch (adjstate.triginput) {
	case '+':
		newcard.initialargs[0] |= 1;
		newcard.initialargs[0] &= ~16;		// enabled, rising
		break;
	case '-':
		newcard.initialargs[0] |= 1;
		newcard.initialargs[0] |= 16;		// enabled, falling
		break;
	case 'n':
		newcard.initialargs[0] &= ~1;		// disabled
		break;
	}

	framemode(camstate, newform, newcard);
}
/**
	Used internally.  Computes the exposure and frame period counts and shift from the
	exposure and frame rate.
*/
private void ratecalc(CameraState camstate, Jxcformat newform, Jpxcamcard newcard)
{
	SMD1M15State	cam1 = (SMD1M15State) camstate;

	// 0xFC7F clears the shift bits 7-9 and the frame count in the upper half.
	newcard.initialargs[0] &= 0xFC7F;	// mask out shift
	newcard.initialargs[1] &= 0x0FFFF;	// mask out width
	double	framein = 1.0;
	double	frameout = 1.0;
	int	shift = 0;
	newcard.initialargs[0] &= ~4;		// disable freerun

	adjstate.framerate = Math.min(adjstate.framerate, adjstate.maxfr);
	double	cam1e = (double) 512 / adjstate.camclock; 	// in seconds, not msec.
	framein  = adjstate.exposure / 1000.0;
	adjstate.frametime = 1.0 / adjstate.framerate;
	// factor is exposure in counts and factorf the remaining frame time. At camclock 2e7, 1 ms and
	// 15 fps give factor ≈ 39.06 and factorf ≈ 2604.17 − 39.06 ≈ 2565.1, above the floor
	// fval/count = 625.
	double	factor = framein / cam1e;
	double	factorf = adjstate.frametime / cam1e  - factor;
	if (factorf < adjstate.fval / cam1e)
		factorf = adjstate.fval / cam1e;
	factorf = Math.max(1, factorf);
	// frametime is taken from the unscaled counts, so later halving does not change the reported
	// rate.
	adjstate.frametime = (factorf + factor) * cam1e;
	// Each halving doubles the count length via shift: a 5000 ms exposure at 2e7 is 195312.5
	// counts, which takes two halvings (48828) and shift 2.
	while ((shift <= 7 /* only 3 bits available */ )
			&& ((int)factor > 65535 /* only 16 bits available*/
			|| (int)factorf > 65535))
	{
		factor /= 2;
		factorf /= 2;
		shift++;
	}
	// If eight halvings still do not fit, shift is held at 7 and both counts are capped at 65535.
	if (shift >= 8)
	{
		shift = 7;
		factor = Math.min(factor, 65535);
		factorf = Math.min(factorf, 65535);
	}
	factor = Math.max(1, factor);
	factorf = Math.max(1, factorf);
	adjstate.framerate = 1.0 / adjstate.frametime;

	// Exposure count goes in the upper half of word 1, frame count in the upper half of word 0.
	newcard.initialargs[1] |= ((int) factor << 16);
	newcard.initialargs[0] |= (shift << 7);
	newcard.initialargs[0] |= (((int) factorf & 0xffff) << 16);
}
/**
 * Sets periodic to 2 for single-shot triggered capture, 1 for continuous or free-run, and 4
 * otherwise; free-run overrides the others.
 */
private void framemode(CameraState camstate, Jxcformat newform, Jpxcamcard newcard)
{
	if ((newcard.initialargs[0] & 1) != 0
			&& (newcard.initialargs[0] & 2) == 0 && (newcard.initialargs[0] & 4) == 0) {
		// triggered, single shot
		newform.pxform.periodic = 2;
	}
	else if ((newcard.initialargs[0] & 2) != 0 && (newcard.initialargs[0] & 4) == 0) {
		// continuous
		newform.pxform.periodic = 1;
	}
	else {
		newform.pxform.periodic = 4;
	}
	if ((newcard.initialargs[0] & 4) != 0) {
		// free running
		newform.pxform.periodic = 1;
	}
}
/**
	Used internally.
*/
public void muiAction(Object t, Object w, Object extra) {
	// The integrate-mode list is forwarded to the camera panel's own list and action, and skips
	// the base handling.
	if (t == lst_integratemode) {
		((SMD1M15Control) pan_camctrl).lst_integratemode.updateVar(lst_integratemode.getTheVar().get());
		((SMD1M15Control) pan_camctrl).muiAction(((SMD1M15Control) pan_camctrl).lst_integratemode, null);
		return;
	}
	// Other inputs update adjstate before the base class acts on the change.
	if (t instanceof MuiInput)
		getMuiInput(t);
	super.muiAction1(t, w);
}
}
