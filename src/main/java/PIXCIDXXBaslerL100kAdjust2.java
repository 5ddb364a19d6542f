/*
 * Builds a camera adjustment panel whose widgets are bound to an adjustment state and a camera
 * state, both kept per unit in PIXCIDXXBaslerL100kParms.keeper. The constructor clones the kept
 * states, sets per-submodel limits, reads the widgets, and only then lays out the cards. Three
 * translators keep widgets, camera state and the board's video format in step:
 * formatToCameraAndWidgets decodes the PRINC bits and the exsync and prin counts into exposure and
 * line rate, while cameraToFormatAndWidgets and widgetsToCameraAndFormat encode them back through
 * ratecalc. Each translator ends with uploadCameraToFormat, which copies the control panel's byte
 * stream into the camera control block; downloadFormatToCamera copies it back. dispose writes the
 * states back to the keeper so the next panel for the same unit resumes them.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** The adjustment panel for Basler Sprint Series L100k cameras.
*/
class PIXCIDXXBaslerL100kAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
    /**
     * Bound to the camera state's expMode rather than to adjstate; muiAction forwards a change to
     * the camera control panel's own list.
     */
    MuiListInput		lst_expMode;

    /**
     * Line rate is in lines per second and exposure in microseconds, as shown by the conversions
     * in formatToCameraAndWidgets.
     */
    MuiNumInput			ni_linerate,
                                ni_exposure,
				ni_ydim;
    MuiListInput		lst_triggerinput,
				lst_vertinput;

    /**
     * Selects limits and clock rate in initModelAndWidgets; only 2342 to 2347 are accepted, and
     * any other value makes the constructor throw.
     */
    int             	submodel;
    /**
     * Also assigned to captadjparms, so the base class and this panel share one adjustment object.
     */
    PIXCIDXXBaslerL100kState	adjstate = null;

    /**
     * The same object is also stored in the inherited camctrl.
     */
    BaslerL100kControl	pan_camctrl;
    /**
     * card holds card0; setMuiDisable selects cards by the names given to addCard and tests both
     * fields for null, because the constructor calls it before they are built.
     */
    MuiCard card, card0;

public			PIXCIDXXBaslerL100kAdjust2 (
				MuiFrame parent,
				Kpxlib kpxlib,
				VideoImageObj corresp,
				ImageVorkerVideo imgvorker,
				int flags,
				int submodel,
				String cameraid_text
			) {
				super (parent, kpxlib, corresp, imgvorker, true, flags);

	this.submodel	= submodel;

	// flag bit 1 resets the saved camera and adjustment states,
	// flag bit 4 resets the saved serial parameters
	if ((flags & 1) != 0 || PIXCIDXXBaslerL100kParms.keeper.camstate[getUnitID()] == null)
		PIXCIDXXBaslerL100kParms.keeper.camstate[getUnitID()] = new BaslerL100kState ();
	// The panel edits a clone of the kept adjustment state; dispose stores a clone back, so the
	// keeper changes only when the panel closes.
	if ((flags & 1) == 0 && PIXCIDXXBaslerL100kParms.keeper.adjstate[getUnitID()] != null)
		captadjparms	= adjstate =
			(PIXCIDXXBaslerL100kState) PIXCIDXXBaslerL100kParms.keeper.adjstate[getUnitID()].clone ();
	else
		captadjparms	= adjstate = new PIXCIDXXBaslerL100kState ();
	// Each of the three serial parameter slots is created when flag bit 4 is set or the slot is
	// empty; otherwise the kept parameters are reused.
	if ((flags & 4) != 0 || PIXCIDXXBaslerL100kParms.keeper.rs232parm[getUnitID()] == null)
		PIXCIDXXBaslerL100kParms.keeper.rs232parm[getUnitID()]	= new RS232SerialControlParms ();
	if ((flags & 4) != 0 || PIXCIDXXBaslerL100kParms.keeper.camlinkparm[getUnitID()] == null)
		PIXCIDXXBaslerL100kParms.keeper.camlinkparm[getUnitID()]	= 
			new KxclibCamLinkCOMSerialControlParms (corresp == null ? false: true);
	if ((flags & 4) != 0 || PIXCIDXXBaslerL100kParms.keeper.clserparm[getUnitID()] == null)
		PIXCIDXXBaslerL100kParms.keeper.clserparm[getUnitID()]	= 
			new CamLinkCOMSerialControlParms ("EPX", 8) ;

	// Safe to dereference: the first branch above fills this slot whenever it is empty.
	camstate	= (CameraState) PIXCIDXXBaslerL100kParms.keeper.camstate[getUnitID()].clone ();

	// Flag 0x40 makes the control panel use NOSHOWANDTELL; with no corresp, the serial control is
	// opened on unit 0.
	camctrl
	 = pan_camctrl
	 = new BaslerL100kControl (this,
			(BaslerL100kState) camstate,
			PIXCIDXXBaslerL100kParms.keeper.camlinkparm[getUnitID()], cameraid_text,
			cameraName (submodel),
			new KxclibCamLinkCOMSerialControl (kpxlib, (corresp == null ? 0: corresp.getUnitID())), (flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) ;

	MoiFrases frases = new MoiFrases (this.getClass ());


	lst_expMode	= new MuiListInput (this,
				new RefIntVar (((BaslerL100kState) camstate).expMode),
				frases,
				"Camera Exp. Mode",
				MuiStyle1.intWidth,
				true,
				32);
	// Each mode is a two-character code from IntX.CC; setMuiDisable and the format translators
	// compare against these exact codes, so a new mode must be handled there as well.
	lst_expMode.addItem (frases, "Free Run Prog.",	IntX.CC ('p', 'f'));
	lst_expMode.addItem (frases, "Free Run Edge",	IntX.CC ('e', 'f'));
	lst_expMode.addItem (frases, "EXSYNC Level",	IntX.CC ('l', 'x'));
	lst_expMode.addItem (frases, "EXSYNC Prog.",	IntX.CC ('p', 'x'));
	lst_expMode.addItem (frases, "EXSYNC Edge",	IntX.CC ('e', 'x'));
	lst_expMode.fixVar ();
	lst_expMode.setTip (frases,
		"Camera's operating mode; a duplicate of the Exposure " +
		"Mode control for convenience. " +
		"See the Basler camera's manual for more information.");

	lst_triggerinput = new MuiListInput (this,
				new RefIntVar (adjstate.triginput),
				frases,
				"H Trigger Input",
				MuiStyle1.intWidth,
				true, 32);
	// The stored characters 'n', '+' and '-' are the values the format translators map to PRINC
	// bits 0 and 4.
	lst_triggerinput.addItem (frases, "None",		'n');
	lst_triggerinput.addItem (frases, "Rising Edge",	'+');
	lst_triggerinput.addItem (frases, "Falling Edge",	'-');
	lst_triggerinput.fixVar ();
	lst_triggerinput.setTip (frases,
		"In camera modes where initiation of each " +
		"line exposure is controlled externally " +
		"(to the camera), how each single exposure " +
		"is to be initiated: periodically " +
		"by the imaging board, by the rising edge of " +
		"an H Valid signal, or the falling edge of " +
		"an H Valid signal.");

	lst_vertinput = new MuiListInput (this,
				new RefIntVar (adjstate.vertinput),
				frases,
				"V Drive",
				MuiStyle1.intWidth,
				true, 32);
	lst_vertinput.addItem (frases, "Mastered",	'm');
	lst_vertinput.addItem (frases, "Slaved",	's');
	lst_vertinput.fixVar ();
	lst_vertinput.setTip (frases,
		"Whether each group of lines is captured as an image: " +
		"periodically, or only when the Frame Valid signal is asserted.");

	// These limits are replaced per submodel in initModelAndWidgets, so the range shown here never
	// applies once the constructor finishes.
	ni_linerate = new MuiNumInput (this, frases,
				"Controlled Line Rate", null,
				new RefDblVar (adjstate.linerate),
				new MoiConstraintDblFreq (
					0.003,
					58000.0),
				new MoiStrDblFreq (
					102,
					3 /* numdigits */, MuiStyle1.intWidth,
					786438,
					262144,
					262144),
				new MoiIncDecDbl (1.0),
				MuiStyle1.intWidth,
				-1069481952);
	ni_linerate.setTip (frases,
		"In camera modes where the initiation of each " +
		"exposure is controlled externally (to the camera) " +
		"and where the imaging board is generating " +
		"periodic exposure pulses, the period, " +
		"or rate, of the exposure pulses.");

	// The upper bound is 4 clocks per count times the largest prescale 2^7 times 2^16 counts,
	// divided by 62.5 clocks per microsecond: 33554432 / 62.5 = 536870.912 microseconds. This
	// matches the 16-bit count and 3-bit prescaler that ratecalc produces.
	ni_exposure = new MuiNumInput (this, frases,
				"Controlled Exposure", null,
				new RefDblVar (adjstate.exposure),
				new MoiConstraintDblTime (
					0.064,
					4 * Math.pow (2.0,7) * Math.pow (2.0,16) / 62.5),
				new MoiStrDblTime (
					102,
					3 /* numdigits */, MuiStyle1.intWidth,
					7,
					1,
					1),
				new MoiIncDecDbl (10.0),
				MuiStyle1.intWidth,
				-1069481952);
	ni_exposure.setTip (frases,
		"In camera modes where the duration of each " +
		"exposure is controlled externally (to the camera) " +
		"and by the imaging board, the duration of the " +
		"exposure pulses.");

	// Lines per image is written to both the data and video y resolution by
	// widgetsToCameraAndFormat.
	ni_ydim = new MuiNumInput (this, frases,
				"Lines per Image", null,
				new RefIntVar (adjstate.ydim),
				new MoiConstraintLong (1L, Integer.MAX_VALUE),
				new MoiStrLong (10),
				new MoiIncDecLong (1L),
				MuiStyle1.intWidth,
				4259872);
	ni_ydim.setTip (frases,
		"The number of consecutive camera lines " +
		"that are collected and thus the height of the image.");


	//---------------------------------------------------------------------

	initModelAndWidgets ();

	// Fills adjstate from the widgets, because setMuiDisable then tests adjstate.triginput.
	getMuiInput (null);		// read all Mui input widgets
	setMuiDisable (camstate);	// disable(enable) widgets as appropriate


	//---------------------------------------------------------------------

	MuiBoxN box_timing
	= new MuiBoxN (frases,
			"Timing & Trigger",
			new GridBagLayout (),
			3407872);

	AwtX.gridBagAdd (box_timing,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			lst_expMode);
	AwtX.gridBagAdd (box_timing,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_linerate);
	AwtX.gridBagAdd (box_timing,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_exposure);
	AwtX.gridBagAdd (box_timing,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			lst_triggerinput);
	AwtX.gridBagAdd (box_timing,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			lst_vertinput);

	MuiBoxN box_resolution
	 = new MuiBoxN (frases,
			"Resolution",
			new GridBagLayout (),
			3407872);

	AwtX.gridBagAdd (box_resolution,
			0, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_ydim);

	// The card names "Trig" and "Capt" are also used by setMuiDisable; renaming a card here means
	// changing them there too.
	card0 = new MuiCard (393216);
	card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard (frases, "Trig", "Capt Trig", box_timing);
	card0.addCard (frases, "Res", "Capt Res", box_resolution);

	card = new MuiCard (1310720);
	card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture", new MuiBorderPanel(null,null,card0,null,box_live)));
	card.addCard (frases, "Preset", pan_saved);

	swingSetLayout (new BorderLayout ());
	swingAdd (BorderLayout.CENTER, new MuiBox1 (cameraid_text, pan_camctrl));
	// Without a corresponding image object, the frame title falls back to the board name instead
	// of the configured model name.
	swingAdd (BorderLayout.WEST, new MuiBox1 (corresp == null ? kpxlib.getBoardName () : kpxlib.modelName (kpxlib.getConfModel (corresp.getUnitID()), true), card));

	pack ();

	setVisible (true);		// display all the widgets

	super.setHooks ();

	return;
}

/** Save the camera, serial and adjustment states,
* then release the camera control panel.
*/
public void dispose () {

	// The states are read from the control panel before it is disposed at the end of this method.
	if (pan_camctrl != null) {
		// A camera state of another class is ignored, and the previously kept state stays in
		// place.
		try {	PIXCIDXXBaslerL100kParms.keeper.camstate[getUnitID()] =
				(BaslerL100kState) pan_camctrl.getCameraState ();
		} catch (ClassCastException e) {
		}
		// The control panel's serial parameters are stored in whichever of the three slots holds
		// an object of the same runtime class; the object itself is stored, not a clone.
		if (pan_camctrl.getRS232Parms ().getClass().getName().equals(
				PIXCIDXXBaslerL100kParms.keeper.rs232parm[getUnitID()].getClass().getName()))

			PIXCIDXXBaslerL100kParms.keeper.rs232parm[getUnitID()] =
				(RS232SerialControlParms) pan_camctrl.getRS232Parms();
		if (pan_camctrl.getRS232Parms ().getClass().getName().equals(
				PIXCIDXXBaslerL100kParms.keeper.camlinkparm[getUnitID()].getClass().getName()))

			PIXCIDXXBaslerL100kParms.keeper.camlinkparm[getUnitID()] =
				(KxclibCamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
		if (pan_camctrl.getRS232Parms ().getClass().getName().equals(
				PIXCIDXXBaslerL100kParms.keeper.clserparm[getUnitID()].getClass().getName()))

			PIXCIDXXBaslerL100kParms.keeper.clserparm[getUnitID()] =
				(CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();
		// A clone is stored, so later edits to adjstate do not reach the kept copy.
		PIXCIDXXBaslerL100kParms.keeper.adjstate[getUnitID()] =
			(PIXCIDXXBaslerL100kState) adjstate.clone ();
	}

	if (pan_camctrl != null)
		pan_camctrl.dispose ();

	super.dispose ();

	return;
}

/**
 * Reports this panel to callers as a custom camera adjustment type.
 */
public static int getAdjustPanelType () { return TYPECAMERACUSTOM; }

/** Transfer Mui input widgets to local values.
* Transfers information from the video adjustment Mui input widgets
* to the local variable of type CaptureAdjustParms.
* All widgets are read, whichever widget is the source.
* @param source is the Mui widget that had the gotinput event,
*	or null
*/
void getMuiInput (Object source) {
	// lst_expMode is not read here; its value reaches the camera only through muiAction.
	adjstate.triginput = lst_triggerinput.getTheVar ().get ();
	adjstate.vertinput = lst_vertinput.getTheVar ().get ();
	adjstate.linerate = ((RefDbl) ni_linerate.getTheVar ()).get ();
	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar ()).get ();
	adjstate.ydim = ((RefInt) ni_ydim.getTheVar ()).get ();

	super.getMuiInput (source);

	return;
}

/** Update Mui input widgets with new local values.
* Transfers information from the local variable of type CaptureAdjustParms
* to the video adjustment Mui input widgets.
*/
void setMuiInput () {
	// The exposure mode comes from the camera state; every other widget is refreshed from
	// adjstate.
	lst_expMode.updateVar (((BaslerL100kState) camstate).expMode);
	ni_ydim.updateVar (adjstate.ydim);
	ni_linerate.updateVar (adjstate.linerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triggerinput.updateVar (adjstate.triginput);
	lst_vertinput.updateVar (adjstate.vertinput);

	super.setMuiInput ();

	return;
}

/** Disable or enable entry widgets as appropriate.
*/
void		setMuiDisable (
			CameraState camstate_arg,
			Kpxvidstate kpxvidstate
			) {
	BaslerL100kState camstate = (BaslerL100kState) camstate_arg;

	lst_expMode.setActive (pan_camctrl.isChannelOpenOrOffline(), 0);
// Records which widgets were active, so that a widget becoming active can bring its card to the
// front below.
boolean ls=ni_linerate.getActive (),ls1=ni_exposure.getActive (),ls2=lst_triggerinput.getActive ();
	boolean open = pan_camctrl.isChannelOpenOrOffline ();
	// Line rate is editable only when the board sets the line period itself (trigger input 'n')
	// and the camera is not free-running. For example, "EXSYNC Prog." with a '+' trigger disables
	// it, because the external edge sets the rate.
	ni_linerate.setActive (open
					&& adjstate.triginput == 'n'
				&& camstate.expMode
					!= IntX.CC ('p', 'f')
				&& camstate.expMode
					!= IntX.CC ('e', 'f')
			 	, 0);
	// Exposure is editable only in "EXSYNC Level" mode, where the board's pulse width sets the
	// exposure.
	ni_exposure.setActive (open
				&& camstate.expMode
					== IntX.CC ('l', 'x')
			 	, 0);
	// Trigger input has no effect in the two free-run modes, so it is disabled there.
	lst_triggerinput.setActive (open
				&& camstate.expMode
					!= IntX.CC ('p', 'f')
				&& camstate.expMode
					!= IntX.CC ('e', 'f')
			 	, 0);

	// show the timing card when one of its widgets has just become active
	if (((!ls && ni_linerate.getActive ())
				|| (!ls1 && ni_exposure.getActive ())
				|| (!ls2 && lst_triggerinput.getActive ())
                                )) try {
                                // Skipped during construction, when the cards do not yet exist; an
                                // IllegalArgumentException from setCard is caught and ignored.
                                if (card!=null && card0!=null) {
                                card.setCard("Capt");
                                card0.setCard("Trig");
                                }
                        } catch (IllegalArgumentException e) {}

	super.setMuiDisable (camstate_arg, kpxvidstate);

	return;
}


/** Initialize for particular model and set widgets.
* Called by constructor.
*/
private void		initModelAndWidgets () {

	// Each submodel sets the exposure ceiling as 2^16 counts times 2^7 prescale times 4 or 2
	// clocks, divided by the clock in MHz. For 2342 that is 65536 * 128 * 4 / 20 = 1677721.6
	// microseconds. trt is a fixed 46 clock cycles in seconds, e.g. 46 / 2e7 = 2.3 microseconds.
	switch (submodel) {
	case 2342:
		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (
			0.2,
			Math.pow (2,16) * Math.pow (2.0,7) * 4.0 / 20.0
			));
		ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq (
			0.001,
			17940.0
			));
		adjstate.pixperchanel	= 1024;
		adjstate.camclock	= 2.0e7;
		adjstate.trt		= 46 / adjstate.camclock;
		break;

	case 2343:
		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (
			0.1,
			Math.pow (2,16) * Math.pow (2.0,7) * 2.0 / 20.0
			));
		ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq (
			0.001,
			9380.0
			));
		adjstate.pixperchanel	= 2048;
		adjstate.camclock	= 2.0e7;
		adjstate.trt		= 46 / adjstate.camclock;
		break;

	case 2344:
		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (
			0.1,
			Math.pow (2,16) * Math.pow (2.0,7) * 4.0 / 40.0
			));
		ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq (
			0.001,
			35710.0
			));
		adjstate.pixperchanel	= 1024;
		adjstate.camclock	= 4.0e7;
		adjstate.trt		= 46 / adjstate.camclock;
		break;

	case 2345:
		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (
			0.05,
			Math.pow (2,16) * Math.pow (2.0,7) * 2.0 / 40.0
			));
		ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq (
			0.001,
			18780.0
			));
		adjstate.pixperchanel	= 2048;
		adjstate.camclock	= 4.0e7;
		adjstate.trt		= 46 / adjstate.camclock;
		break;

	case 2346:
		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (
			0.064,
			Math.pow (2,16) * Math.pow (2.0,7) * 4.0 / 62.5
			));
		ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq (
			0.001,
			58500.0
			));
		adjstate.pixperchanel	= 1024;
		adjstate.camclock	= 6.25e7;
		adjstate.trt		= 46 / adjstate.camclock;
		break;

	case 2347:
		ni_exposure.setConstraintsAndFix (new MoiConstraintDblTime (
			0.032,
			Math.pow (2,16) * Math.pow (2.0,7) * 2.0 / 62.5
			));
		ni_linerate.setConstraintsAndFix (new MoiConstraintDblFreq (
			0.001,
			29200.0
			));
		adjstate.pixperchanel	= 2048;
		adjstate.camclock	= 6.25e7;
		adjstate.trt		= 46 / adjstate.camclock;
		break;

	// Throws out of the constructor before any layout is done.
	default:	throw new IllegalArgumentException ();

	}

}





/** Handle a change in a Mui widget's value.
* A change of the exposure mode is passed on to the camera control panel;
* other changes go to the default handling.
* @param source is the Mui widget that had the event
* @param event is the event's argument
*/
public void             muiAction (Object source, Object event, Object extra) {
	// Every input event refreshes adjstate from all widgets before it is dispatched.
	if (source instanceof MuiInput)
		getMuiInput (source);

	// A mode change goes to the control panel's list and handler, and the method returns without
	// calling muiAction1, so the control panel's handling drives the update.
	if (source == lst_expMode) {
		pan_camctrl.lst_expMode.updateVar (lst_expMode.getTheVar ().get ());
		pan_camctrl.muiAction (pan_camctrl.lst_expMode, null);
		return;
	}

	super.muiAction1 (source, event);

	return;
}

//----------------------------------------------------------------

/** Configure constraints on current adjustment widgets.
 * Nothing is added to the default handling.
 * @param camstate_arg is the current camera state
 * @param kpxvidstate is the current video state
 **/
void		setMuiConstraints (CameraState camstate_arg, Kpxvidstate kpxvidstate) {

	// The cast throws ClassCastException if a camera state of another class is passed.
	BaslerL100kState camstate = (BaslerL100kState) camstate_arg;

	super.setMuiConstraints (camstate_arg, kpxvidstate);

	return;
}

//----------------------------------------------------------------
// Format conversion

/** Translate from CameraState and VideoState to Mui form.
*/
void		formatToCameraAndWidgets (
			CameraState camstate_arg,
			Kpxvidstate kpxvidstate
                        ) {

	BaslerL100kState camstate = (BaslerL100kState) camstate_arg;

		// prin_per is seconds per count: 4 times the pixels-per-clock field (bits 8 to 11 of
		// outputMode), divided by the clock. The prescale 2^n uses PRINC bits 7 to 9, as written
		// by ratecalc. The 0xffff masks undo the short sign. Example: field 2 at 4e7 Hz gives 0.2
		// microseconds per count, so exsync 1000 at prescale 0 gives 200 microseconds.
		double	prin_per	= 4 * ((camstate.outputMode & 0x0f00) >> 8) / adjstate.camclock,
			prin		= 0x0000ffff & (int) kpxvidstate.xcdxxformat.prin,
			exsync		= 0x0000ffff & (int) kpxvidstate.xcdxxformat.exsync,
			exsync_per	= exsync * prin_per * Math.pow (2,
					7 & (kpxvidstate.xcdxxformat.PRINC >> 7)),
			PRIN_per	= prin * prin_per * Math.pow (2,
					7 & (kpxvidstate.xcdxxformat.PRINC >> 7));

	adjstate.exposure = exsync_per * 1e6;		// microseconds
	
	// Line period is exposure plus readout plus trt. With exsync 1000, prin 4000 and 0.2
	// microseconds per count at 4e7 Hz: 200 + 800 + 1.15 microseconds, about 998.85 lines per
	// second.
	adjstate.linerate = 1.0 / (exsync_per + PRIN_per + adjstate.trt);
	if (camstate.expMode == IntX.CC ('e', 'x'))
		adjstate.exposure = 1e6 / adjstate.linerate;
	if (camstate.expMode == IntX.CC ('p', 'x'))
		adjstate.exposure = (camstate.exposure		// milliseconds
		                                * 1000);	// microseconds
	// In free-run modes the camera's own exposure is used, and its own period is used unless that
	// period is zero.
	if (camstate.expMode == IntX.CC ('p', 'f')
	 || camstate.expMode == IntX.CC ('e', 'f')) {
		adjstate.exposure = (camstate.exposure		// milliseconds
		                                * 1000);	// microseconds
		if (camstate.period != 0.0)
			adjstate.linerate = 1.0 / camstate.period;	// s/f
		adjstate.triginput = 'n';
	}

	framemode (kpxvidstate);

	// Bit 15 set means mastered. Bit 0 clear means no trigger whatever bit 4 holds; with bit 0
	// set, bit 4 picks the falling edge. This switch overwrites the triginput assigned above.
	switch (kpxvidstate.xcdxxformat.PRINC & 0x8000) {
	case 0x0000: adjstate.vertinput = 's'; break;
	case 0x8000: adjstate.vertinput = 'm'; break;
	}
	switch (kpxvidstate.xcdxxformat.PRINC & 0x0011) {
	case 0x0000:
	case 0x0010: adjstate.triginput = 'n'; break;
	case 0x0001: adjstate.triginput = '+'; break;
	case 0x0011: adjstate.triginput = '-'; break;
	}

	adjstate.ydim = kpxvidstate.vidres.y.datsamples;

	super.formatToCameraAndWidgets (camstate_arg, kpxvidstate);

	// Runs after the base class update, so the control block carries the camera's current byte
	// stream.
	uploadCameraToFormat (camstate_arg, kpxvidstate);

	return;
}


/** Translate from CameraState to VideoState and Mui form.
*/
void		cameraToFormatAndWidgets (
			CameraState camstate_arg,
			Kpxvidstate kpxvidstate
                        ) {

	BaslerL100kState camstate = (BaslerL100kState) camstate_arg;

	if (camstate.expMode == IntX.CC ('e', 'x'))
		adjstate.exposure = 0;
	if (camstate.expMode == IntX.CC ('p', 'x'))
		adjstate.exposure = (camstate.exposure		// milliseconds
		                                * 1000);	// microseconds
	// The low nibble of outputMode is bits per pixel. Only 8 and 10 set the memory size and x
	// dimension; any other value leaves those fields unchanged.
	kpxvidstate.vidformat.dat.pixbits[0][0][0] = camstate.outputMode & 0x000f;
	kpxvidstate.vidformat.dat.pixbits[0][0][1] = camstate.outputMode & 0x000f;
	switch (camstate.outputMode & 0x000f) {
	case 8:
		kpxvidstate.vidformat.dat.pixmems[0] = 1;
		kpxvidstate.vidformat.xviddim[3] = 4; 
		kpxvidstate.vidformat.xdatdim[3] = 4; 
		break;
	case 10:
		kpxvidstate.vidformat.dat.pixmems[0] = 2;
		kpxvidstate.vidformat.xviddim[3] = 2; 
		kpxvidstate.vidformat.xdatdim[3] = 2; 
		break;
	}
	// The same nibble used as the multiplier in the rate arithmetic sets pixels per clock; only 1
	// or 2 are written.
	switch (camstate.outputMode & 0x0f00) {
	case 0x0100:
		kpxvidstate.vidformat.is.pixelsperclock = 1;
		break;
	case 0x0200:
		kpxvidstate.vidformat.is.pixelsperclock = 2;
		break;
	}

	// In free-run modes, PRINC bits 0 and 1 are cleared and both counts are set to 1, because the
	// camera times itself.
	if (camstate.expMode == IntX.CC ('p', 'f')
	 || camstate.expMode == IntX.CC ('e', 'f')) {
		adjstate.triginput = 'n';
		kpxvidstate.xcdxxformat.PRINC &= ~1;
		kpxvidstate.xcdxxformat.PRINC &= ~2;
		kpxvidstate.xcdxxformat.exsync	= 1; 
		kpxvidstate.xcdxxformat.prin	= 1; 
	} else {
		ratecalc (camstate_arg, kpxvidstate);

		framemode (kpxvidstate);
	}

	super.cameraToFormatAndWidgets (camstate_arg, kpxvidstate);

	uploadCameraToFormat (camstate_arg, kpxvidstate);

	return;
}

/** Translate from Mui form to CameraState and VideoState.
 * @param source summary of which modification has just been made
*/
void		widgetsToCameraAndFormat (
			CameraState camstate_arg,
			Kpxvidstate kpxvidstate,
			Object source
                        ) {

	BaslerL100kState camstate = (BaslerL100kState) camstate_arg;

	// PRINC is rebuilt from a fixed base, 2+4+8+64+4096+32768 = 0x904E. The prescaler bits 7 to 9
	// stay zero until ratecalc sets them, and bits 0, 4 and 15 follow the trigger and vertical
	// settings below.
	kpxvidstate.xcdxxformat.PRINC = 0;
	kpxvidstate.xcdxxformat.EXSYNC = 0;
		kpxvidstate.xcdxxformat.PRINC |= 2;
		kpxvidstate.xcdxxformat.PRINC |= 4;
		kpxvidstate.xcdxxformat.PRINC |= 8;
		kpxvidstate.xcdxxformat.PRINC |= 2*32;
		kpxvidstate.xcdxxformat.PRINC |= 8*512;
		kpxvidstate.xcdxxformat.PRINC |= 32768;

	if (camstate.expMode == IntX.CC ('e', 'x'))
		adjstate.exposure /= 1000;

	if (camstate.expMode == IntX.CC ('p', 'f')
	 || camstate.expMode == IntX.CC ('e', 'f'))
		adjstate.triginput = 'n';
	else {
		// When exposure is edited, the line rate is reset to its ceiling, so ratecalc gives
		// readout the least remaining time; prin then often clamps to 1.
		if (source == ni_exposure)
			adjstate.linerate =
				((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue ();

		ratecalc (camstate_arg, kpxvidstate);

		framemode (kpxvidstate);
	}

	// 'n' clears only bit 0; bit 4 is already clear from the base value.
	switch (adjstate.triginput) {
	case 'n':
		kpxvidstate.xcdxxformat.PRINC &= ~1;
		break;
	case '+':
		kpxvidstate.xcdxxformat.PRINC |= 1;
		kpxvidstate.xcdxxformat.PRINC &= ~16;
		break;
	case '-':
		kpxvidstate.xcdxxformat.PRINC |= 1;
		kpxvidstate.xcdxxformat.PRINC |= 16;
		break;
	}
	switch (adjstate.vertinput) {
	case 's':
		kpxvidstate.xcdxxformat.PRINC &= ~32768;
		break;
	case 'm':
		kpxvidstate.xcdxxformat.PRINC |= 32768;
		break;
	}


	// Data and video y sample counts are kept equal.
	kpxvidstate.vidres.y.datsamples = adjstate.ydim;
	kpxvidstate.vidres.y.vidsamples = adjstate.ydim;

	super.widgetsToCameraAndFormat (camstate_arg, kpxvidstate, source);

	uploadCameraToFormat (camstate_arg, kpxvidstate);

	return;
}


/** Compute the exposure and readout counts, and their prescaler,
 * from the exposure and line rate.
 */
private void	ratecalc (CameraState camstate_arg, Kpxvidstate kpxvidstate) {
	BaslerL100kState camstate = (BaslerL100kState) camstate_arg;

	kpxvidstate.xcdxxformat.prin = 0; 
	kpxvidstate.xcdxxformat.exsync = 0; 

	// period is seconds per count, and readtime is whatever remains of the line period after trt
	// and exposure, floored at 0. Example: 2e7 Hz and field 1 give 0.2 microseconds per count.
	// Exposure 1000 microseconds then gives 5000 counts, and 500 lines per second gives (2000 -
	// 2.3 - 1000) / 0.2 = 4988.5 readout counts.
	double	period		= 4 * ((camstate.outputMode & 0x0f00) >> 8) / adjstate.camclock,
		expuse		= adjstate.exposure / 1e6,
		readtime	= Math.max (0,
				(1 / adjstate.linerate)
				- adjstate.trt
				- expuse),
		eploarge	= expuse / period,
		rtloarge	= readtime / period;
	int	rcmanticount	= 0;
	// halve the counts until both fit in 16 bits
	while (rcmanticount <= 7 && ((int) eploarge > 0xffff || (int) rtloarge > 0xffff)) {
		eploarge /= 2.0;
		rtloarge /= 2.0;
		rcmanticount++;
	}
	// The loop can stop at 8; the prescaler field holds only 0 to 7, so it is capped at 7, the last
	// halving is undone and each count is capped at 0xffff.
	if (rcmanticount >= 8) {
		rcmanticount = 7;
		eploarge	= Math.min (eploarge * 2.0, (double) 0xffff);
		rtloarge	= Math.min (rtloarge * 2.0, (double) 0xffff);
	}

	// With an external edge trigger, the edge starts each line, so the readout count is only the
	// minimum of 1.
	if (adjstate.triginput != 'n')
		rtloarge = 1;

	eploarge = Math.max (1, eploarge);
	rtloarge = Math.max (1, rtloarge);
	// The prescaler goes into bits 7 to 9, the same bits formatToCameraAndWidgets reads back.
	kpxvidstate.xcdxxformat.PRINC &= ~0x380;
	kpxvidstate.xcdxxformat.PRINC |= rcmanticount*128;
	// Counts up to 0xffff wrap to negative shorts; readers mask them back with 0xffff.
	kpxvidstate.xcdxxformat.exsync = (short) eploarge;
	kpxvidstate.xcdxxformat.prin = (short) rtloarge;

	return;
}

private void	framemode (Kpxvidstate kpxvidstate) {
	kpxvidstate.vidformat.is.fieldperiodicity = 1;
	if ((kpxvidstate.xcdxxformat.PRINC & 1) != 0)
		kpxvidstate.vidformat.is.fieldperiodicity = 1;
}

/** Copy the camera state to the video state for upload.
 * @param camstate_arg is the camera state
 * @param kpxvidstate is the video state
 */
private void uploadCameraToFormat (CameraState camstate_arg, Kpxvidstate kpxvidstate) {
	byte[] bytes;

	// The stream is placed after the reset, transmit-EOT, receive-EOT and init sections of
	// cntldata8; downloadFormatToCamera reads it back from the same offset using cntlcntadj.
	try {	bytes = pan_camctrl.getUploadDataStream (CameraControlPanel.STREAMFORMAT_LENGTHDATA);
		System.arraycopy (bytes, 0, kpxvidstate.camcntl.cntldata8,
			kpxvidstate.camcntl.cntlcntreset + kpxvidstate.camcntl.cntlcntxmteot + kpxvidstate.camcntl.cntlcntrcveot + kpxvidstate.camcntl.cntlcntinit,
			bytes.length);
		kpxvidstate.camcntl.cntlcntadj = bytes.length;
		// Timeout and retries are only raised, never lowered; retries are one more than the
		// control panel asks for.
		kpxvidstate.camcntl.cntlrcvtout = Math.max (kpxvidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout ());
		kpxvidstate.camcntl.cntlretries = Math.max (kpxvidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries () + 1);
	} catch (ArrayIndexOutOfBoundsException e) {
		ErrLog.postError ((Component) this, mesgCamDataNotFit);

	} catch (SerialControlException e) {
		ErrLog.post ((Component) this, e);
	}
}

/** Copy the adjustment data held in the camera control block
 * back to the camera control panel.
 * @param camstate_arg is the camera state
 * @param camcntl is the camera control block
 */
void downloadFormatToCamera (CameraState camstate_arg, Kpxcamcntl camcntl) {
	// Only control mode 4 with a nonzero adjustment length is copied back; otherwise the control
	// panel is left unchanged.
	if (camcntl.cntlmode == 4
	 && camcntl.cntlcntadj != 0) {
		try {
			byte[] bytes = new byte[camcntl.cntlcntadj];
			System.arraycopy (camcntl.cntldata8,
				camcntl.cntlcntreset + camcntl.cntlcntxmteot + camcntl.cntlcntrcveot + camcntl.cntlcntinit, bytes, 0,
				bytes.length);
			pan_camctrl.setUploadDataStream (bytes);
		} catch (SerialControlException e) {
			ErrLog.post ((Component) this, e);
		}
	}
}




/** Return a name for the Basler Sprint Series model camera.
*/
private String	cameraName (int submodel) {
	// Gives the label passed to the control panel; an unknown submodel yields an empty string, and
	// the constructor later throws in initModelAndWidgets.
	switch (submodel) {
	case 2342:	return "L101k-1024";
	case 2343:	return "L101k-2048";
	case 2344:	return "L103k-1024";
	case 2345:	return "L103k-2048";
	case 2346:	return "L104k-1024";
	case 2347:	return "L104k-2048";
	}
	return "";
}

//----------------------------------------------------------------

} // end of class
