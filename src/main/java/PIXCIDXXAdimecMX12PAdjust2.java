/*
 * Builds a capture adjustment panel for an Adimec MX12P camera on a PIXCI board. Trigger, exposure
 * and frame-rate widgets are tied to a PIXCIDXXAdimecMX12PState in adjstate, and the camera state
 * is held in camstate; both are restored per unit from PIXCIDXXAdimecMX12PParms.keeper at
 * construction and written back in dispose. getMuiInput and setMuiInput copy values between the
 * widgets and adjstate. widgetsToCameraAndFormat and ratecalc encode adjstate into the xcdxxformat
 * fields PRINC, exsync and prin, and formatToCameraAndWidgets decodes them back. setMuiDisable
 * enables each control according to the camera video mode and the trigger input.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXAdimecMX12PAdjust2 extends XCAPCaptureAdjustPanel 
implements MuiInputee
{
MuiListInput
	lst_videoMode;
	
MuiNumInput
	ni_framerate, ni_exposure, ni_trigerate;		// in Hz and msec
MuiListInput
	lst_triggerinput;
MuiDoxInput
	dox_mode;					// 's'ingle, 'c'ontinuous

MuiFlip
	flp_framerate;		// shows frame rate or retrigger period, per trigger input

PIXCIDXXAdimecMX12PState
	adjstate;

CameraControlRS232
	pan_camctrl;
	
int
	submodel;

/**
 * card holds the "Capt" and "Preset" pages, and card0, nested inside "Capt", holds "Buf" and
 * "Trig"; setMuiDisable selects pages by these names.
 */
MuiCard
	card, card0;
	
public static int getAdjustPanelType ()	{ return TYPECAMERACUSTOM; }

/**
 * Edit panel for capture timing, trigger and camera video mode. Odd options resets the saved
 * adjust and camera state, and bit 2 resets the saved RS-232 parms.
 */
public PIXCIDXXAdimecMX12PAdjust2 (MuiFrame frame, Kpxlib kpxlib, VideoImageObj ov, ImageVorkerVideo imagevorker, int options, int submodel, String cameradef)
	{
	super (frame, kpxlib, ov, imagevorker, true, options);

	this.submodel = submodel;

	// Unless bit 0 of options is set, the panel works on a clone of this unit's saved adjust
	// state, so the keeper's copy changes only in dispose; captadjparms and adjstate name the same
	// object.
	if ((options & 1) == 0 && PIXCIDXXAdimecMX12PParms.keeper.adjstate [getUnitID ()] != null)
		captadjparms = adjstate = (PIXCIDXXAdimecMX12PState)PIXCIDXXAdimecMX12PParms.keeper.adjstate [getUnitID ()].clone ();
	else
		captadjparms = adjstate = new PIXCIDXXAdimecMX12PState ();

	if ((options & 1) != 0 || PIXCIDXXAdimecMX12PParms.keeper.camstate [getUnitID ()] == null)
		{
	 	PIXCIDXXAdimecMX12PParms.keeper.camstate [getUnitID ()] = new AdimecMX12PState ();
		}

	// Bit 2 of options discards any saved serial settings.
	if ((options & 4) != 0 || PIXCIDXXAdimecMX12PParms.keeper.rs232parm [getUnitID ()] == null)
		{
	 	PIXCIDXXAdimecMX12PParms.keeper.rs232parm [getUnitID ()] = new RS232SerialControlParms ();
		}

	// The panel and the AdimecMX12PControl built next share this one cloned camera state.
	camstate = (AdimecMX12PState)PIXCIDXXAdimecMX12PParms.keeper.camstate [getUnitID ()].clone ();

	MoiFrases f = new MoiFrases (getClass ());
	// The control gets the keeper's rs232parm object itself, not a clone; bit 0x40 of options
	// selects NOSHOWANDTELL.
	camctrl = pan_camctrl = new AdimecMX12PControl (this, (AdimecMX12PState)camstate, PIXCIDXXAdimecMX12PParms.keeper.rs232parm [getUnitID ()]
			, cameradef, "MX12P"
			, "DisableInterlace,DisableOutputType"
			, null, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	// Video modes are two-character codes built by IntX.CC; setMuiDisable and
	// cameraToFormatAndWidgets compare videoMode against these same codes.
	this.lst_videoMode = new MuiListInput (this, new RefIntVar (((AdimecMX12PState)camstate).videoMode), f
		, "Camera Video Mode", MuiStyle1.intWidth, true, 32
		);
	this.lst_videoMode.addItem (f, "Continuous", IntX.CC ('c', 'm'));
	this.lst_videoMode.addItem (f, "Controlled", IntX.CC ('e', 'm'));
	this.lst_videoMode.addItem (f, "Gated Trigger", IntX.CC ('t','g'));
	this.lst_videoMode.addItem (f, "Single Trigger", IntX.CC ('t','s'));
	lst_videoMode.fixVar ();
	this.lst_videoMode.setTip (f, "Camera's operating mode; a duplicate of the Video Mode control for convenience. See the Adimec camera's manual for more information.");
		
	// Item values 's' and 'c' are the values stored in adjstate.trigmode.
	dox_mode = new MuiDoxInput (this, new RefIntVar (adjstate.trigmode), -1, true, 131072);
	dox_mode.add (f, "Single Shot", 's', true);
	dox_mode.add (f, "Continuous", 'c', true);
	dox_mode.fixVar ();
	dox_mode.setTip (f, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the imaging board is to continuously generate periodic exposure pulses.");

	// Values 'n', '+' and '-' go to adjstate.triginput; widgetsToCameraAndFormat maps them to
	// PRINC bits 0 and 4.
	lst_triggerinput = new MuiListInput (this, new RefIntVar (adjstate.triginput), f
			, "Trigger Input", MuiStyle1.intWidth, true, 32
			);
	lst_triggerinput.addItem (f, "None", 'n');
	lst_triggerinput.addItem (f, "Rising Edge", '+');
	lst_triggerinput.addItem (f, "Falling Edge", '-');
	lst_triggerinput.fixVar ();
	lst_triggerinput.setTip (f, "In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

	// The 15 Hz upper bound is provisional; setMuiConstraints replaces it with
	// adjstate.maxframerate.
	this.ni_framerate = new MuiNumInput (this, f, "Controlled Frame Rate", null
			, new RefDblVar (adjstate.framerate), new MoiConstraintDblFreq (0.005, 15.0), new MoiStrDblFreq ('f', 3, MuiStyle1.intWidth, 262150, 262144, 262144)
			, new MoiIncDecDbl (1.0), MuiStyle1.intWidth, -1069481952
			);
	this.ni_framerate.setTip (f, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the imaging board is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

	this.ni_trigerate = new MuiNumInput (this, f, "Min. Retrigger Period", null
			, new RefDblVar (adjstate.framerate), new MoiConstraintDblFreq (0.005, 15.0), new MoiStrDblFreq ('f', 3, MuiStyle1.intWidth, 262240, 64, 262144)
			, new MoiIncDecDbl (0.1), MuiStyle1.intWidth, -1069481952
			);
	this.ni_trigerate.setTip (f, "The minimum period after application of one trigger during which any additional triggers are ignored.");

	this.ni_exposure = new MuiNumInput (this, f, "Controlled Exposure", null
			, new RefDblVar (adjstate.exposure), new MoiConstraintDblTime (0.0512, 65536.0*128.0*0.0256), new MoiStrDblTime ('f', 3, MuiStyle1.intWidth, 7, 2, 2)
			, new MoiIncDecDbl (1.0), MuiStyle1.intWidth, -1069481952
			);
	this.ni_exposure.setTip (f, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");
	
	// Key 't' shows the retrigger input and 'f' the frame-rate input; setMuiDisable chooses 't'
	// whenever triginput is '+' or '-'.
	flp_framerate = new MuiFlip ();
	flp_framerate.addFlip ('f', ni_framerate);
	flp_framerate.addFlip ('t', ni_trigerate);
	
	getMuiInput (null);			// null -> read all inputs

	// This runs after getMuiInput so that adjstate already holds the widget values the enable
	// rules test.
	setMuiDisable (camstate);

	MuiBoxN box_trig = new MuiBoxN (f, "Trigger", new GridBagLayout()
		, 3407872
		);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST
		, lst_videoMode
		);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST
		, flp_framerate
		);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST
		, ni_exposure
		);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST
		, lst_triggerinput
		);
	AwtX.gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints.EAST
		, dox_mode
		, MuiStyle.getScaledVerticalInsets (50)
		);

	MuiBoxN
		box_res = new MuiBoxN (f, "Resolution", new GridBagLayout()
		, 3407872
		);
	AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL
		, btn_aoiall
		, MuiStyle.getScaledVerticalInsets ()
		);
	AwtX.gridBagAdd (box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL
		, btn_aoisub
		);
	// The page names given here must match the setCard strings in setMuiDisable; box_bufs,
	// box_live, btn_aoiall and pan_saved come from the superclass.
	card0 = new MuiCard (393216);
	card0.addCard (f, "Buf", "Capt Buf", box_bufs);
	card0.addCard (f, "Trig", "Capt Trig", box_trig);
	card = new MuiCard (1310720);
	card.addCard (f, "Capt", new MuiBox1 (f, "Capture", new MuiBorderPanel (null, null, card0, null, box_live)));
	card.addCard (f, "Preset", pan_saved);
	swingSetLayout (new BorderLayout ());
	swingAdd (BorderLayout.CENTER, new MuiBox1 (cameradef, pan_camctrl));
	// The west box is titled with the board name when ov is null, otherwise with the configured
	// model name for ov's unit.
	swingAdd (BorderLayout.WEST, new MuiBox1 (ov==null?kpxlib.getBoardName ():kpxlib.modelName (kpxlib.getConfModel (ov.getUnitID ()), true), card));

	pack ();
	setVisible (true);

	// Hooks are installed only after the layout is built and the window is shown.
	super.setHooks ();
	}

public void dispose ()
	{
	// State is saved back to the keeper before the control is disposed, because the camera state
	// and RS-232 parms are read from pan_camctrl.
	if (pan_camctrl != null)
		{
		try {
		// If the control's state is not an AdimecMX12PState, the previously saved camera state is
		// kept and the other two saves still run.
		PIXCIDXXAdimecMX12PParms.keeper.camstate [getUnitID ()] = (AdimecMX12PState)pan_camctrl.getCameraState ();
			}
		catch (ClassCastException cce)
			{
			}
		PIXCIDXXAdimecMX12PParms.keeper.rs232parm [getUnitID ()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms ();
		// A clone is stored so that the keeper's copy does not alias this panel's adjstate.
		PIXCIDXXAdimecMX12PParms.keeper.adjstate [getUnitID ()] = (PIXCIDXXAdimecMX12PState) adjstate.clone ();
		}

	if (pan_camctrl != null)
		pan_camctrl.dispose ();
	super.dispose ();
	}
	
/**
 * w is the widget that changed, or null to read all of them. Because both rate inputs feed
 * framerate, each one is read only when it is the changed widget; with null, ni_trigerate is read
 * last, so its value wins.
 */
void getMuiInput (Object w)
	{
	adjstate.trigmode = dox_mode.getTheVar ().get ();
	adjstate.triginput = lst_triggerinput.getTheVar ().get ();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar ()).get ();
	if (w == null || w == ni_framerate)
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar ()).get ();
	if (w == null || w == ni_trigerate)
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar ()).get ();
	super.getMuiInput (w);
	}

/**
 * This is the reverse of getMuiInput, and both rate inputs receive the same framerate.
 */
void setMuiInput ()
	{
	ni_framerate.updateVar (adjstate.framerate);
	ni_trigerate.updateVar (adjstate.framerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triggerinput.updateVar (adjstate.triginput);
	dox_mode.updateVar (adjstate.trigmode);
	lst_videoMode.updateVar (((AdimecMX12PState)camstate).videoMode);
	super.setMuiInput ();
	}
	
void setMuiDisable (CameraState cs, Kpxvidstate kstate)
	{
	AdimecMX12PState cstate = (AdimecMX12PState)cs;
	// Video mode can be edited only while the camera channel is open or offline.
	lst_videoMode.setActive (pan_camctrl.isChannelOpenOrOffline(), 0);

	// The prior active states are recorded so that a control newly switched on can be detected
	// below.
	boolean
		bdox = dox_mode.getActive (),
		bli = lst_triggerinput.getActive (),
		bf = ni_framerate.getActive (),
		bx = ni_exposure.getActive (),
		bt = ni_trigerate.getActive ();
	// In continuous mode ('cm') every trigger control is off. For example, with videoMode 'em',
	// triginput 'n' and trigmode 'c', the mode, input, frame-rate and exposure controls are on,
	// retrigger is off, and the flip shows 'f'.
	dox_mode.setActive (cstate.videoMode != IntX.CC ('c', 'm'), 0);
	lst_triggerinput.setActive (cstate.videoMode != IntX.CC ('c', 'm'), 0);
	ni_framerate.setActive (cstate.videoMode != IntX.CC ('c', 'm') && adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0);
	ni_exposure.setActive (cstate.videoMode == IntX.CC ('e', 'm'), 0);	
	ni_trigerate.setActive (adjstate.triginput == '+' || adjstate.triginput == '-', 0);
	flp_framerate.setFlip (adjstate.triginput == '+' || adjstate.triginput == '-' ? 't' : 'f');

	// show the trigger controls when any of them became active
	if (! bdox && dox_mode.getActive () || ! bli && lst_triggerinput.getActive ()
		|| ! bf && ni_framerate.getActive () || ! bx && ni_exposure.getActive () || ! bt && ni_trigerate.getActive ())
		{
		try {
		// During construction setMuiDisable runs before the cards exist, so the null check skips
		// page switching then.
		if (card != null && card0 != null)
			{
			card.setCard ("Capt");
			card0.setCard ("Trig");
			}
			} catch (IllegalArgumentException iae)
			{
			}
		}

	super.setMuiDisable (cstate, kstate);
	}

/**
 * Exposure range is 0.0512 ms to 65536*128*0.0256 = 214748.3648 ms; rate range is 0.005 Hz to
 * maxframerate.
 */
void setMuiConstraints (CameraState cs, Kpxvidstate kstate)
	{
	// Clamping adjstate too keeps its values in range even where the widgets were not refit; for
	// example, an exposure of 0.01 becomes 0.0512.
	AdimecMX12PState cstate = (AdimecMX12PState)cs;
	double
		x0 = 0.0512,
		x1 = 65536.0*128.0*0.0256,
		f0 = 0.005,
		f1 = adjstate.maxframerate;
	ni_framerate.setConstraintsAndFix (new MoiConstraintDblFreq (f0, f1));
	ni_trigerate.setConstraintsAndFix (new MoiConstraintDblFreq (f0, f1));
	ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (x0, x1));
	adjstate.exposure = Math.min (x1, Math.max (x0, adjstate.exposure));
	adjstate.framerate = Math.min (f1, Math.max (f0, adjstate.framerate));
	super.setMuiConstraints (cstate, kstate);
	}

void  formatToCameraAndWidgets (CameraState cs, Kpxvidstate kstate)
	{
	AdimecMX12PState cstate = (AdimecMX12PState)cs;
	// PRINC bit 1 selects continuous trigger mode; bits 0 and 4 together encode the trigger input.
	if ((kstate.xcdxxformat.PRINC & 0x2) == 0)
		adjstate.trigmode = 's';
	else
		adjstate.trigmode = 'c';

	switch (kstate.xcdxxformat.PRINC & 0x11)
		{
		case 0:		case 0x10:
			adjstate.triginput = 'n';
			break;
		case 0x1:
			adjstate.triginput = '+';
			break;
		case 0x11:
			adjstate.triginput = '-';
			break;
		}

	double
		scales = 512./adjstate.camclock;		// scale factor for converting intervals to seconds
	double
		exsync = 0xFFFF & kstate.xcdxxformat.exsync,	// exposure generation period
		prin = 0xFFFF & kstate.xcdxxformat.prin,	// remaining period after exposure
		dprin = (kstate.xcdxxformat.PRINC >> 7) & 7,
		ep0 = exsync*scales*Math.pow (2., dprin),
		ep1 = prin*scales*Math.pow (2., dprin);
	adjstate.exposure = ep0 * 1e3;
	adjstate.framerate = 1. / (ep0+ep1);
	// fieldperiodicity is recomputed from the decoded PRINC bits.
	framemode (kstate);
	super.formatToCameraAndWidgets (cs, kstate);
	}
	
void  cameraToFormatAndWidgets (CameraState cs, Kpxvidstate kstate)
	{
	AdimecMX12PState cstate = (AdimecMX12PState)cs;
	cstate.interlace = 'p';
	cstate.outputType = 'd';
	// For example, a videoStd of 30 gives a maximum and starting framerate of 15.
	adjstate.maxframerate = cstate.videoStd/2.0;
	// Uses maxframerate as just recomputed from videoStd.
	adjstate.framerate =  adjstate.maxframerate;
	// Only the trigger modes take their exposure from the camera's integratePeriod.
	if (cstate.videoMode == IntX.CC ('t', 'g') || cstate.videoMode == IntX.CC ('t', 's'))
		adjstate.exposure = cstate.integratePeriod;
	adjstate.camclock=20000000.0;	
		
	if(cstate.sensor.equals("2x43") || cstate.sensor.equals("8x43"))
		adjstate.camclock=40000000;
		
	// Continuous mode drops board triggering: single shot, no input, and PRINC bits 0, 1 and 5
	// cleared.
	if (cstate.videoMode == IntX.CC ('c', 'm'))
		{adjstate.trigmode = 's';
		adjstate.triginput = 'n';
		kstate.xcdxxformat.PRINC &= ~0x3;
		kstate.xcdxxformat.PRINC &= ~0x20;
		}
	ratecalc (cstate, kstate);
	super.cameraToFormatAndWidgets (cs, kstate);
	}

void widgetsToCameraAndFormat (CameraState cs, Kpxvidstate kstate, Object tpchanged)
	{
	AdimecMX12PState cstate = (AdimecMX12PState)cs;
	cstate.interlace = 'p';
	cstate.outputType = 'd';

	// PRINC and prin are rebuilt from scratch, so only bits set below and in ratecalc survive.
	kstate.xcdxxformat.PRINC = 0;
	kstate.xcdxxformat.prin = 0;
	// Any external trigger forces continuous mode, which sets PRINC bit 1.
	if (adjstate.triginput != 'n')
		adjstate.trigmode = 'c';
	if (adjstate.trigmode == 'c')
		kstate.xcdxxformat.PRINC |= 2;

	// After an exposure edit the rate is reset to maximum, so ratecalc picks the shortest frame
	// period that fits the exposure plus the 2 ms minimum.
	if (tpchanged == ni_exposure)
		adjstate.framerate = adjstate.maxframerate;

	ratecalc (cstate, kstate);
	// This runs after ratecalc, which clears only the prescaler bits, so bits 0 and 4 set here are
	// kept.
	switch (adjstate.triginput)
		{
		case '+':	// rising
			kstate.xcdxxformat.PRINC |= 1;
			kstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case '-':	// falling
			kstate.xcdxxformat.PRINC |= 1;
			kstate.xcdxxformat.PRINC |= 0x10;
			break;
		case 'n':	// without external trigger
			kstate.xcdxxformat.PRINC &= ~1;
			break;
		}
	super.widgetsToCameraAndFormat (cs, kstate, tpchanged);
	}

private void ratecalc (CameraState cs, Kpxvidstate kstate)
	{
	AdimecMX12PState cstate = (AdimecMX12PState)cs;
	// The prescaler bits and both 16-bit counts are cleared first. In continuous mode the counts
	// stay at 1 and the prescaler at 0.
	kstate.xcdxxformat.PRINC &= ~0x380;
	kstate.xcdxxformat.prin &= ~0xFFFF;
	kstate.xcdxxformat.EXSYNC &= ~0;
	kstate.xcdxxformat.exsync &= ~0xFFFF;

	double
		exsyncpr=1,
		prinpr=1;
	int
		xsp = 0;
		
	if (cstate.videoMode != IntX.CC ('c', 'm'))
		{
		// Times are in counts of ttot seconds, and rs, the gap after exposure, is at least trips
		// (2 ms). At 20 MHz, 10 ms at 15 Hz gives iratio 390.625 and rs 2213.54.
		double
			ttot = 512/adjstate.camclock,
			is = adjstate.exposure / 1000,
			iratio = is/ttot,
			trips = 0.002/ttot,
			rs = Math.max (1./(ttot*adjstate.framerate)- iratio, trips);
	
	  kstate.xcdxxformat.PRINC |= 0x20;
		exsyncpr = iratio;
		prinpr = rs;
		// The rate is taken from the counts before halving, so it reflects the 2 ms floor. For
		// example, 100 ms at 15 Hz gives rs 78.125 and a rate of 9.80 Hz.
		adjstate.framerate = 1./((prinpr + exsyncpr)*ttot);
		// halve both periods, raising the prescaler, until each fits in 16 bits
		while (xsp < 7 && ((int)exsyncpr > 0xFFFF || (int)prinpr > 0xFFFF))
			{
			exsyncpr /= 2;
			prinpr /= 2;
			xsp += 1;
			}

		// The loop stops at xsp 7, the most the 3-bit field holds; the counts are then capped at
		// 0xFFFF.
		if (xsp >= 7)
			{
			xsp = 7;
			exsyncpr = Math.min (exsyncpr, 0xFFFF);
			prinpr = Math.min (prinpr, 0xFFFF);
			}
		}

// keep each period at least one interval
	prinpr = Math.max (prinpr, 1);
	exsyncpr = Math.max (exsyncpr, 1);
			
	// The cast to short keeps the low 16 bits, so 65535 is stored as -1; formatToCameraAndWidgets
	// masks with 0xFFFF to read it back unsigned.
	kstate.xcdxxformat.exsync = (short)exsyncpr;
	kstate.xcdxxformat.prin = (short)prinpr;
	// The readback multiplies each count by 2 to the power xsp.
	kstate.xcdxxformat.PRINC |= xsp << 7;

	kstate.vidformat.is.framerate = IntX.doubleToRatio (adjstate.framerate, 0x40000000, 0);
	framemode (kstate);
	}

private void framemode (Kpxvidstate kstate)
	{
	// Periodicity is 2 when bits 0 and 5 are set and bit 1 is clear, and 1 when bits 1 and 5 are
	// set. Because the final check sets 1 whenever bit 5 is clear, 4 results only when bit 5 is
	// set and bits 0 and 1 are clear.
	if ((kstate.xcdxxformat.PRINC & 0x1) != 0  && (kstate.xcdxxformat.PRINC & 0x2) == 0 && (kstate.xcdxxformat.PRINC & 0x20) != 0)
		kstate.vidformat.is.fieldperiodicity = 2;	// 2 field						
	else if ((kstate.xcdxxformat.PRINC & 0x2) != 0  && (kstate.xcdxxformat.PRINC & 0x20) != 0)
		kstate.vidformat.is.fieldperiodicity = 1;	// 1 field
	else
		kstate.vidformat.is.fieldperiodicity = 4;
	if ((kstate.xcdxxformat.PRINC & 0x20) == 0)
		kstate.vidformat.is.fieldperiodicity = 1;
	}

public void muiAction (Object who, Object detail, Object extra)
	{
	// A video mode change is copied to the camera control's own list, and that control's muiAction
	// runs as if its list had changed, so the control applies the mode.
	if (who == lst_videoMode)
		{
		((AdimecMX12PControl)pan_camctrl).lst_videoMode.updateVar (lst_videoMode.getTheVar().get());
		((AdimecMX12PControl)pan_camctrl).muiAction (((AdimecMX12PControl)pan_camctrl).lst_videoMode, null);
		}
	else
		{
		// adjstate is refreshed from the changed widget before the shared action handling uses it.
		if (who instanceof MuiInput)
			getMuiInput (who);
		super.muiAction1 (who, detail);
		}
	}
}
