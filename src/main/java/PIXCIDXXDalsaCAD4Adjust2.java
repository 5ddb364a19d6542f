/*
 * Builds a camera capture-adjust panel whose widgets for trigger mode, control mode, trigger
 * input, frame rate or retrigger period, and exposure all mirror fields of a
 * PIXCIDXXDalsaCAD4State held in adjstate. The constructor seeds model-specific timing, builds the
 * widgets, and resumes per-unit state kept in PIXCIDXXDalsaCAD4Parms.keeper, which dispose writes
 * back. getMuiInput copies widgets into adjstate, setMuiInput pushes adjstate back, and
 * setMuiDisable enables or flips widgets from the current modes. formatToCameraAndWidgets decodes
 * jcard.initialargs bit fields and timing widths into adjstate, widgetsToCameraAndFormat encodes
 * them back, and both finish with framemode to derive xform.pxform.periodic from the same bits.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsaCAD4Adjust2
	extends XCAPCaptureAdjust2
	implements MuiInputee {

MuiDoxInput	 	dox_mode, dox_control;
MuiNumInput		ni_framerate, ni_exposure, ni_trigerate;
MuiListInput	lst_triggerinput;
MuiFlip			flp_framerate;

PIXCIDXXDalsaCAD4State	adjstate;

MuiCard		card;
MuiCard		card0;

public PIXCIDXXDalsaCAD4Adjust2 (MuiFrame frame, Kpxlib pxlib,
									VideoImageObj imageobj,
									ImageVorkerVideo adjv,
									int compflags, int model,
									String name) {
	super (frame, pxlib, imageobj, adjv, true, compflags);

	// Bit 0 of compflags forces fresh default state; otherwise a clone of this unit's saved state
	// is used, so edits here leave the saved copy untouched until dispose.
	if ((compflags & 1) != 0)
		adjstate = (PIXCIDXXDalsaCAD4State) (captadjparms =
			new PIXCIDXXDalsaCAD4State());
	else
	if (PIXCIDXXDalsaCAD4Parms.keeper.adjstate[getUnitID()] == null)
		adjstate = (PIXCIDXXDalsaCAD4State) (captadjparms =
			new PIXCIDXXDalsaCAD4State());
	else
		adjstate = (PIXCIDXXDalsaCAD4State) (captadjparms = (PIXCIDXXDalsaCAD4State)
			PIXCIDXXDalsaCAD4Parms.keeper.adjstate[getUnitID()].clone());

	// camera model specific timing parameters
	switch (model) {
	// Only models 258 and 320 are accepted; any other model throws before widgets are built.
	default:
		throw new IllegalArgumentException();

	case 258:
		// camclock is 2.5e7 Hz. The time and rate limits below are counts of these clocks.
		adjstate.camclock  = (1.0e7 * (25.0 / 10.0));
		adjstate.trt = (44500.0 - 19200.0);
		adjstate.pbf = (2225.0);
		adjstate.pixperchannel = 582;
		adjstate.bitperpixel = 8;
		adjstate.framevalid = 1024.0;
		// The minimum rate is one over the longest exposure count plus trt's 25300 clocks.
		// Multiplied by camclock later: 2.5e7 / (33554432 + 25300) is about 0.744 Hz.
		adjstate.frameratemin = 
				(1.0 / (4.0 * Math.pow (2.0, 7.0) * Math.pow (2.0, 16.0) + 25300.0));
		adjstate.frameratemax = (40.0);
		// 4 * 2^7 * 2^16 = 33554432 clocks, which is about 1342.18 ms at 2.5e7 Hz.
		adjstate.expmax    = (4.0 * Math.pow (2.0, 7.0) * Math.pow (2.0, 16.0));
		adjstate.bin = 1;
		adjstate.channels = 2;
		break;

	case 320:
		adjstate.camclock  = (1.0e7 * (10.0 / 4.0));
		adjstate.trt = (10478.0);
		adjstate.pbf = (1814.0);
		adjstate.pixperchannel = 605;
		adjstate.bitperpixel = 8;
		adjstate.framevalid = 512.0;
		adjstate.frameratemin = 
				(1.0 / (4.0 * Math.pow (2.0, 7.0) * Math.pow (2.0, 16.0) + 10478.0));
		adjstate.frameratemax = (77.0);
		adjstate.expmax    = (4.0 * Math.pow (2.0, 7.0) * Math.pow (2.0, 16.0));
		adjstate.bin = 0;
		adjstate.channels = 1;
		break;
	}

	MoiFrases fs = new MoiFrases (getClass());

	// Each input is seeded from adjstate through a RefIntVar or RefDblVar, which getMuiInput reads
	// back.
	dox_mode = new MuiDoxInput (this, new RefIntVar (adjstate.trigmode), -1,
		true, 131072);
	dox_mode.add (fs, "Single Shot",		115,	true);
	dox_mode.add (fs, "Continuous",	99,	true);
	dox_mode.fixVar ();
	dox_mode.setTip (fs, "In camera modes where initiation of " +
		"each exposure is controlled externally (to the camera), whether the " +
		"imaging board is to continuously generate periodic exposure pulses.");

	dox_control = new MuiDoxInput (this, new RefIntVar (adjstate.control), -1,
		true, 0);
	dox_control.add (fs, "Free Run",		102,	true);
	dox_control.add (fs, "Controlled",		99,	true);
	dox_control.fixVar ();

	lst_triggerinput = new MuiListInput (this,
								new RefIntVar (adjstate.triginput), fs,
								"Trigger Input", MuiStyle1.intWidth, true,
								32);
	lst_triggerinput.addItem (fs, "None",  110);
	lst_triggerinput.addItem (fs, "Rising Edge",   43);
	lst_triggerinput.addItem (fs, "Falling Edge",  45);
	lst_triggerinput.fixVar ();
	lst_triggerinput.setTip (fs, "In camera modes where initiation of " +
		"each exposure is controlled externally (to the camera), how each " +
		"single exposure is to be triggered: " +
		"By clicking Snap (no external trigger), " +
		"the rising edge of an external trigger, " +
		"or the falling edge of an external trigger.");

	// The frame-rate bounds run from frameratemin * camclock up to frameratemax in Hz. The
	// retrigger input below uses the same bounds and the same framerate field.
	ni_framerate = new MuiNumInput (this, fs,
		"Controlled Frame Rate", null,
		new RefDblVar (adjstate.framerate), (MoiConstraintDbl)
		new MoiConstraintDblFreq (
			adjstate.frameratemin * adjstate.camclock,
			adjstate.frameratemax),
		new MoiStrDblFreq
			(102,
				3,
				MuiStyle1.intWidth,
				786438,
				262144,
				262144),
		new MoiIncDecDbl (1.0),
		MuiStyle1.intWidth, -1069481952);
	ni_framerate.setTip
	(fs, "In camera modes where the initiation " +
		"of each exposure is controlled externally (to the camera) and " +
		"where the imaging board is " +
		"generating periodic exposure pulses, the period, or rate, " +
		"of the exposure pulses.");

	ni_trigerate = new MuiNumInput (this, fs,
		"Min. Retrigger Period", null,
		new RefDblVar (adjstate.framerate), (MoiConstraintDbl)
		new MoiConstraintDblFreq (
			adjstate.frameratemin * adjstate.camclock,
			adjstate.frameratemax),
		new MoiStrDblFreq
			(102,
				3,
				MuiStyle1.intWidth,
				786528,
				64,
				262144),
		new MoiIncDecDbl (0.1),
		MuiStyle1.intWidth, -1069481952);
	ni_trigerate.setTip
	(fs, "The minimum period after application of " +
		"one trigger during which any additional " +
		"triggers are ignored.");

	// Exposure bounds are in ms. For model 258 the lower bound is 2225 * 1000 / 2.5e7 = 0.089 ms.
	ni_exposure = new MuiNumInput (this, fs, "Controlled Exposure", null,
		new RefDblVar (adjstate.exposure), (MoiConstraintDbl)
		new MoiConstraintDblTime (
			adjstate.pbf * 1000.0 / adjstate.camclock,
			adjstate.expmax * 1000.0 / adjstate.camclock),
		new MoiStrDblTime
			(102,
				3,
				MuiStyle1.intWidth,
				7,
				2,
				2),
		new MoiIncDecDbl (1.0),
		MuiStyle1.intWidth, -1069481952);
	ni_exposure.setTip(fs, "In camera modes where the " +
		"duration of each exposure is controlled externally (to the camera) " +
		"and by the imaging board, the duration of the exposure pulses.");

	// Only one rate input is shown at a time. Key 102 shows the frame rate and 116 the retrigger
	// period, as chosen in setMuiDisable.
	flp_framerate = new MuiFlip ();
	flp_framerate.addFlip (102, ni_framerate);
	flp_framerate.addFlip (116, ni_trigerate);

	// All widget values are copied into adjstate first, because setMuiDisable reads the modes from
	// there.
	getMuiInput (null);
	setMuiDisable (camstate);

	MuiBoxN box_exposure = new MuiBoxN (fs, "Exposure & Rate", new GridBagLayout(),
			3407872);
	AwtX.gridBagAdd (box_exposure, 0, -1, 1, 1, GridBagConstraints.EAST,
		flp_framerate);
	AwtX.gridBagAdd (box_exposure, 0, -1, 1, 1, GridBagConstraints.EAST,
		ni_exposure);
	AwtX.gridBagAdd (box_exposure, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_triggerinput);
	AwtX.gridBagAdd (box_exposure, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_mode, MuiStyle.getScaledVerticalInsets (50));
	AwtX.gridBagAdd (box_exposure, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_control, MuiStyle.getScaledVerticalInsets (50));

	// box_bufs, box_live and pan_saved come from the superclass.
	card0 = new MuiCard (393216);
	card0.addCard (fs, "Buf",		"Capt Buf",		box_bufs);
	card0.addCard (fs, "Exp",		"Capt Exp",		box_exposure);

	card = new MuiCard (1310720);
	card.addCard (fs, "Capt",
			new MuiBox1 (fs, "Capture",
			new MuiBorderPanel (null,
				null, card0,
				null, box_live)));
	card.addCard (fs, "Preset", pan_saved);

	swingSetLayout (new BorderLayout());
	// The panel title is the board name when there is no image object, else the configured model
	// name for its unit.
	swingAdd (BorderLayout.WEST,
			new MuiBox1 (imageobj == null
						 ? pxlib.getBoardName()
						 : pxlib.modelName (pxlib.getConfModel (imageobj.getUnitID()),
											true),
					card));

	pack ();
	setVisible (true);
	super.setHooks();
}

public void
dispose () {
	// A clone is saved per unit so the next panel for this unit resumes with these values.
	PIXCIDXXDalsaCAD4Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaCAD4State)
		adjstate.clone();
	super.dispose();
}

public static int
getAdjustPanelType() {
	return TYPECAMERACUSTOM;
}

void
getMuiInput (Object source) {
	adjstate.trigmode = dox_mode.getTheVar ().get ();
	adjstate.control = dox_control.getTheVar ().get ();
	adjstate.triginput = lst_triggerinput.getTheVar ().get ();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
	// A null source refreshes everything. Both rate inputs write adjstate.framerate, so only the
	// one that fired updates it; on null the retrigger value, assigned last, wins.
	if (source == null || source == ni_framerate)
		adjstate.framerate = ((RefDbl) ni_framerate.getTheVar ()).get ();
	if (source == null || source == ni_trigerate)
		adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar ()).get ();

	super.getMuiInput (source);
}

void
setMuiInput () {
	dox_mode.updateVar (adjstate.trigmode);
	dox_control.updateVar (adjstate.control);
	// Both rate inputs display the same framerate value.
	ni_framerate.updateVar (adjstate.framerate);
	ni_trigerate.updateVar (adjstate.framerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triggerinput.updateVar (adjstate.triginput);

	super.setMuiInput();
}

void
setMuiDisable (CameraState cstate, Jxcformat xform,
			   Jpxcamcard jcard, Jpxvidmode vidmode) {		
	// Control 102 disables mode, exposure, trigger input and frame rate (frame rate with argument
	// 3). Otherwise frame rate is active only for trigmode 99 with triginput 110.
	dox_mode.setActive (adjstate.control != 102, 0);
	if (adjstate.control == 102)
		ni_framerate.setActive (false, 3);
	else
		ni_framerate.setActive (adjstate.trigmode == 99 &&
								adjstate.triginput == 110, 0);
	ni_exposure.setActive (adjstate.control != 102, 0);
	lst_triggerinput.setActive (adjstate.control != 102, 0);
	ni_trigerate.setActive (adjstate.triginput == 43
				|| adjstate.triginput == 45, 0);
	// external trigger shows the retrigger period instead of the frame rate
	flp_framerate.setFlip (adjstate.triginput == 43
				|| adjstate.triginput == 45
						 ? 116
						 : 102);

	super.setMuiDisable (cstate, xform, jcard, vidmode);
}

void
setMuiConstraints (CameraState cstate, Jxcformat xform,
				Jpxcamcard jcard, Jpxvidmode vidmode) {		
	// pixt and texpt are ms, pixf and texpf Hz. After the widget limits are replaced, adjstate is
	// clamped into the same ranges; for model 258 an exposure of 0.01 becomes 0.089.
	double	pixt = adjstate.pbf * 1000.0 / adjstate.camclock;
	double	texpt = adjstate.expmax * 1000.0 / adjstate.camclock;
	double	pixf = adjstate.frameratemin * adjstate.camclock;
	double	texpf = adjstate.frameratemax;
	ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (pixt, texpt));
	ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq (pixf, texpf));
	ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq (pixf, texpf));

	adjstate.exposure = Math.min (texpt, Math.max (pixt, adjstate.exposure));
	adjstate.framerate = Math.min (texpf, Math.max (pixf, adjstate.framerate));
}

void
formatToCameraAndWidgets (CameraState cstate, Jxcformat xform,
						  Jpxcamcard jcard, Jpxvidmode vidmode, Jpxvidparm vidparm) {		
	// Bit 2 of initialargs[0] selects trigmode 99. Bit 4 clear together with periodic 1 means
	// control 102 and forces trigmode 115.
	if ((jcard.initialargs[0] & 2) == 0)
		adjstate.trigmode = 115;
	else
		adjstate.trigmode = 99;

	if ((jcard.initialargs[0] & 4) == 0
			&& xform.pxform.periodic == 1) {
		adjstate.control = 102;
		adjstate.trigmode = 115;
	}
	else
		adjstate.control = 99;

	// Frame rate defaults to the maximum and is derived from the encoded widths only under control
	// 99.
	adjstate.framerate = adjstate.frameratemax;
	if (adjstate.control == 99) {
		// fudge is added back here because widgetsToCameraAndFormat subtracts it from the pixel
		// width.
		int fudge = 4;
		double cperclk = 4.0 / adjstate.camclock;
		// The high 16 bits of initialargs[1] hold the exposure width, the high 16 bits of
		// initialargs[0] the buffer width, and bits 7 to 9 a shift. Seconds are count * 4/camclock
		// * 2^shift; wpix 1004 at shift 0 gives 160.64 microseconds.
		int wpix = ((jcard.initialargs[1] >> 16) & 0xFFFF) + fudge;
		int wbuf = (jcard.initialargs[0] >> 16) & 0xFFFF;
		int shift = (jcard.initialargs[0] & 0x380) >> 7;
		double texp = wpix * cperclk * Math.pow (2.0d, shift);
		double tbuf = wbuf * cperclk * Math.pow (2.0d, shift);
		// Readout length in seconds. For model 258 this is 1024 * 582 / 2.5e7, about 0.02384 s.
		double tlength = adjstate.framevalid * adjstate.pixperchannel / adjstate.camclock;
		// With trigger bit 0 set there is no tail; otherwise the tail is how far readout outlasts
		// the buffer width.
		double tend = (jcard.initialargs[0] & 1) != 0 ? 0.0 : Math.max (0.0, tlength - tbuf);

		adjstate.exposure = (tend + texp) * 1000.0;
		// The period is exposure plus the longer of readout and buffer width, plus trt converted
		// to seconds.
		if (tbuf < tlength)
		adjstate.framerate = 1.0d / (texp + tlength + adjstate.trt / adjstate.camclock);
		else
		adjstate.framerate = 1.0d / (texp + tbuf + adjstate.trt / adjstate.camclock);
	}

	// trigger enable (0x01) and falling edge (0x10) bits
	switch (jcard.initialargs[0]
			& (0x01 | 0x10)) {
	case 0x01 | 0x10:
		adjstate.triginput = 45;
		break;

	case 0x01:
		adjstate.triginput = 43;
		break;

	// The falling-edge bit without the enable bit still means no trigger input.
	case 0x10:
	case 0:
		adjstate.triginput = 110;
		break;
	}

	framemode (cstate, xform, jcard);
}

void
cameraToFormatAndWidgets (CameraState cstate, Jxcformat xform,
						  Jpxcamcard jcard, Jpxvidmode vidmode, Jpxvidparm vidparm) {		
	// No values are read back from the camera.
	; // nothing to get
}

void
widgetsToCameraAndFormat (CameraState cstate, Jxcformat xform,
						  Jpxcamcard jcard, Jpxvidmode vidmode, Jpxvidparm vidparm,
						  Object source) {		
	// Both words are rebuilt from zero, so any bit not set below ends up cleared. Bit 8 of
	// initialargs[1] is always set.
	jcard.initialargs[0] = 0;
	jcard.initialargs[1] = 0;

	jcard.initialargs[1] |= 8;
	// Under control 102, trigmode and triginput are overwritten in adjstate itself, not just in
	// the encoded bits.
	if (adjstate.control == 102) {
		adjstate.trigmode = 115;
		adjstate.triginput = 110;
	}
	if (adjstate.trigmode == 99)
		jcard.initialargs[0] |= 2;
	if (adjstate.control != 102)
		jcard.initialargs[0] |= 4;
	if (adjstate.control == 99)
		jcard.initialargs[0] |= 8;

	// Editing exposure resets the rate to maximum so the period is rebuilt around the new
	// exposure.
	if (source == ni_exposure)
		adjstate.framerate = adjstate.frameratemax;

	double	cperclk = 4.0 / adjstate.camclock;
	double	tlength = adjstate.framevalid * adjstate.pixperchannel / adjstate.camclock;
	double	texp = adjstate.exposure / 1000.0;
	// Time left in the period after trt and exposure, floored at 0. At 10 Hz with 0.001012 s trt
	// and 0.01 s exposure this is 0.088988 s.
	double	tend = Math.max (0.0, 1.0 / adjstate.framerate
										- adjstate.trt / adjstate.camclock
										- texp);
	Kxcdevinfo kxcdevinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());
	// For device models 5, 8 and 6 below revlevel 8, the tail is capped at the readout length.
	if (kxcdevinfo != null
	     && (   kxcdevinfo.s.model == 5
			 || kxcdevinfo.s.model == 8
			 || kxcdevinfo.s.model == 6)
		 && kxcdevinfo.revlevel < 8
	) {
		tend = Math.min (tlength, tend);
	}

	// With no trigger input, a tail shorter than readout shortens the exposure by the difference.
	if (tend < tlength && adjstate.triginput == 110)
		texp -= tlength - tend;
	// pbw is the exposure width in 4-clock units and is never below pbf/4.
	double pbw = Math.max (adjstate.pbf / 4.0, texp / cperclk);
	// Frame rate is recomputed from the widths actually encoded, so adjstate shows the achievable
	// rate.
	adjstate.framerate = 1.0 / (Math.max (tlength, tend) + adjstate.trt / adjstate.camclock
									    + pbw * cperclk);
	tend /= cperclk;

	int fudge = 4;
	int shift = 0;
	// scale the widths down until they fit in 16 bits
	while (   shift < 7
		   && ((int) pbw > 0xFFFF || (int) tend > 0xFFFF)) {
		pbw /= 2;
		tend /= 2;
		++shift;
	}
	// The halving stops at shift 7 and each width is clamped to 0xFFFF. E.g. pbw 200000 halves
	// twice to 50000 with shift 2.
	if (shift >= 7) {
		shift = 7;
		pbw = Math.min (pbw, 0xFFFFL);
		tend = Math.min (tend, 0xFFFFL);
	}
	// fudge is subtracted from the pixel width. Each width is at least 1 and moves into the high
	// 16 bits.
	int wpix = (int) Math.max (1.0, pbw - fudge) << 16;
	int wbuf = (int) Math.max (1.0, tend) << 16;
	jcard.initialargs[1] |= wpix;
	jcard.initialargs[0] |= shift << 7;
	jcard.initialargs[0] |= wbuf;

	// vbfields is the rate in hundredths per 100 vbsecs. At 10 Hz vbfields is 1000 and timeout is
	// 2 * ceil(1.0) = 2.
	xform.pxform.vbfields = (int) (100.0 * adjstate.framerate);
	xform.pxform.vbsecs = 100;
	xform.timeout = 2 * (int) Math.ceil (1000.0 / (double) xform.pxform.vbfields);

	// These encodings mirror the trigger switch in formatToCameraAndWidgets.
	switch (adjstate.triginput) {
	case 45:
		jcard.initialargs[0] |= 0x01;
		jcard.initialargs[0] |= 0x10;
		break;

	case 43:
		jcard.initialargs[0] |= 0x01;
		jcard.initialargs[0] &= ~0x10;
		break;

	case 110:
		jcard.initialargs[0] &= ~0x01;
		break;
	}

	framemode (cstate, xform, jcard);
}

private void
framemode (CameraState cstate, Jxcformat xform, Jpxcamcard jcard) {
	// periodic is 2 for trigger set, bit 2 clear and bit 4 set; 1 for bits 2 and 4 set; otherwise
	// 4. Bit 4 clear then overrides to 1, the value formatToCameraAndWidgets tests for control
	// 102.
	if ((jcard.initialargs[0] & 1) != 0
			&& (jcard.initialargs[0] & 2) == 0
			&& (jcard.initialargs[0] & 4) != 0)
		xform.pxform.periodic = 2;
	else
	if ((jcard.initialargs[0] & 2) != 0
			&& (jcard.initialargs[0] & 4) != 0)
		xform.pxform.periodic = 1;
	else
		xform.pxform.periodic = 4;
	if ((jcard.initialargs[0] & 4) == 0)
		xform.pxform.periodic = 1;
}

//
//	A c t i o n   L i s t e n e r   H o o k s
//
//
public void
muiAction (Object source, Object why, Object extra) {
	// Only input widgets copy their value into adjstate; every source still reaches muiAction1.
	if (source instanceof MuiInput) {
		getMuiInput (source);
	}
	super.muiAction1 (source, why);
}
}

// vim:sw=4:ts=4
