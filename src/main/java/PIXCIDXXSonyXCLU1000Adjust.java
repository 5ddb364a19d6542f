/*
 * Builds the capture-adjust window for a Sony XCLU1000 camera on a frame grabber, and keeps three
 * views of the same settings in step: the camera state, the grabber format (PRINC bits, exsync and
 * prin counts, vertical size and field periodicity) and the trigger widgets backed by adjstate.
 * The constructor takes clones of per-unit state from keeper, and dispose writes them back.
 * formatToCameraAndWidgets, cameraToFormatAndWidgets and widgetsToCameraAndFormat each convert one
 * view into the others, then call framemode and their superclass version. ratecalc turns exposure
 * and frame rate into tick counts, and formatToCameraAndWidgets turns them back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSonyXCLU1000Adjust

	extends XCAPCaptureAdjustPanel
	implements MuiInputee

{
	/**
	 * Shared per-unit store whose camstate, adjstate and camlinkparm arrays are indexed by
	 * getUnitID(); this panel edits clones and saves them back only in dispose.
	 */
	final PIXCIDXXSonyXCLU1000Parms keeper;
	{
		keeper = PIXCIDXXSonyXCLU1000Parms.keeper;
	}

	/**
	 * Widget-side trigger, rate and exposure values; the same object is assigned to captadjparms.
	 */
	PIXCIDXXSonyXCLU1000State adjstate = null;
	int submodel, model;

	/**	Camera control panel.
	*/
	SonyXCLU1000Control pan_camctrl;

	/**
	 * card holds the Capt and Preset tabs, and card0 holds the Buf, Res and Trig tabs inside Capt;
	 * setMuiDisable switches to Capt/Trig when a trigger control becomes enabled.
	 */
	MuiCard card, card0;
	MuiListInput lst_triggerMode;
	MuiDoxInput dox_trigmode;
	/**
	 * ni_framerate and ni_trigerate both edit adjstate.framerate, and flp_framerate shows only one
	 * of them at a time.
	 */
	MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
	MuiListInput lst_triginput;
	MuiFlip flp_framerate;
	MuiBoxN box_trig;

	public

	PIXCIDXXSonyXCLU1000Adjust (
		MuiFrame pfrm,
		Kpxlib pxlib,
		VideoImageObj vidobj,
		ImageVorkerVideo vorker,
		int options,
		int model,
		int submodel,
		String title
	)

	{
		super (pfrm, pxlib, vidobj, vorker, true, options);

		this.submodel = submodel;
		this.model = model;

//		Fill control panel parameters.
//		Do this before creating control panel.

		if ((options & 1) != 0 ||
					keeper.camstate [getUnitID ()] == null) {
			// A fresh camera state is made when options bit 1 is set or none was saved, so the
			// clone taken below always has a source.
			keeper.camstate [getUnitID ()] =
				new SonyXCLU1000State ();
		}
		if ((options & 1) == 0 &&
					keeper.adjstate [getUnitID ()] != null) {
			// A clone is used, so edits reach keeper only when dispose stores them.
			captadjparms = adjstate = (PIXCIDXXSonyXCLU1000State)
				keeper.adjstate [getUnitID ()] . clone ();
		} else {
			captadjparms = adjstate =
				new PIXCIDXXSonyXCLU1000State ();
		}
		// Saved serial parameters are reused unless options bit 4 is set; otherwise new ones are
		// built, told whether a video object exists.
		if ((options & 4) == 0 &&
					keeper.camlinkparm [getUnitID ()] != null) {
			if (vidobj != null &&
						keeper.camstate [getUnitID ()] . ctrlmode !=
						111) {
				keeper.camlinkparm [getUnitID ()] . open =
						1;
			}
		} else {
			keeper.camlinkparm [getUnitID ()] =
				new KxclibCamLinkSerialControlParms (vidobj != null);
		}
		// The panel works on a copy of the stored camera state; pan_camctrl receives this copy.
		camstate = (SonyXCLU1000State) keeper.camstate [getUnitID ()] . clone ();

//		Create convenience controls.

		camctrl = pan_camctrl = new SonyXCLU1000Control (this, (SonyXCLU1000State) camstate,
					vidobj == null ?  nullPxlibCameraLinkSerialControlParms () :
					keeper.camlinkparm [getUnitID ()], title,
					cameraName (submodel), vidobj == null ?
				 	nullPxlibCameraLinkSerialControl () :
					new KxclibCamLinkSerialControl (pxlib, getUnitID ()),
					(options & 0x40) != 0 ?
					CameraControlPanel.NOSHOWANDTELL : 0);

		final MoiFrases frases = new MoiFrases (getClass ());

		// Mirrors the camera's own triggerMode ('f', 'e', 'p'); muiAction forwards changes to
		// pan_camctrl's list instead of handling them here.
		lst_triggerMode = new MuiListInput (this, new RefIntVar (
					((SonyXCLU1000State) camstate) . triggerMode),
					frases, "Camera Trigger Mode", MuiStyle.intWidth, true, 32);
		lst_triggerMode . addItem (frases, "Free-Run", (int) 'f');
		lst_triggerMode . addItem (frases, "Edge Trigger", (int) 'e');
		lst_triggerMode . addItem (frases, "Pulse Width", (int) 'p');
		lst_triggerMode . fixVar ();
		lst_triggerMode . setTip (frases, "Camera's trigger mode; " +
			"a duplicate of the Trigger Mode control for convenience. " +
			"See the Sony camera's manual for more information." );

		// Single shot ('s') or continuous ('c') pulse generation, stored in adjstate.trigmode.
		dox_trigmode = new MuiDoxInput (this, new RefIntVar (adjstate . trigmode), -1,
					true, 131072);
		dox_trigmode . addItem (frases, "Single Shot", (int) 's', true);
		dox_trigmode . addItem (frases, "Continuous", (int) 'c', true);
		dox_trigmode . fixVar ();
		dox_trigmode . setTip (frases, "In camera modes where" +
			" initiation of each exposure is controlled externally" +
			" (to the camera), whether the frame grabber" +
			" is to continuously generate periodic exposure pulses.");

		// The codes 'n', '+', '-' and 'b' are turned into PRINC bits 0, 1 and 4 by
		// widgetsToCameraAndFormat.
		lst_triginput = new MuiListInput (this, new RefIntVar (adjstate . triginput),
					frases, "Trigger Input", MuiStyle.intWidth, true, 32);
		lst_triginput . addItem (frases, "None", (int) 'n');
		lst_triginput . addItem (frases, "Rising Edge", (int) '+');
		lst_triginput . addItem (frases, "Falling Edge", (int) '-');
		lst_triginput . addItem (frases, "Snap Button", "Button", (int) 'b');
		lst_triginput . fixVar ();
		lst_triginput . setTip (frases, "In camera modes where" +
			" initiation of each exposure is controlled externally" +
			" (to the camera), how each single exposure is to be" +
			" triggered: None (for use with Continuous), the rising" +
			" edge of an external trigger, the falling edge of an external trigger," +
			" or by clicking Snap.");

		// The lower bound 0.05 is provisional; setMuiConstraints replaces it with minfps.
		ni_framerate = new MuiNumInput (this, frases,
					"Controlled Frame Rate", null,
					new RefDblVar (adjstate . framerate),
					new MoiConstraintDblFreq (0.05, adjstate . maxframerate),
					new MoiStrDblFreq ((int) 'f', 3, MuiStyle.intWidth,
					786438,
					262144, 262144),
					new MoiIncDecDbl (1., 1., 5, 4),
					MuiStyle.intWidth, 4259872);
		ni_framerate . setTip (frases, "In camera modes where" +
			" the initiation of each exposure is controlled externally" +
			" (to the camera) and where the frame grabber is" +
			" generating periodic exposure pulses, the period, or rate, of" +
			" the exposure pulses.");

		// The bounds 0.005 to 48 hold until setMuiConstraints applies the same limits as
		// ni_framerate.
		ni_trigerate = new MuiNumInput (this, frases,
					"Min. Retrigger Period", null,
					new RefDblVar (adjstate . framerate),
					new MoiConstraintDblFreq (0.005, 48),
					new MoiStrDblFreq ((int) 'f', 3, MuiStyle.intWidth,
					786528,
					32, 262144),
					new MoiIncDecDbl (1., 1., 5, 4),
					MuiStyle.intWidth, 4259872);
		ni_trigerate . setTip (frases, "The minimum period after" +
			" application of one trigger during which any additional" +
			" triggers to the frame grabber are ignored.");

		// Exposure is in microseconds; the upper bound is 1024·2^7·2^16/40 = 214,748,364.8, using
		// the same 1024-cycle tick, 2^7 largest divisor and 16-bit count as ratecalc.
		ni_exposure = new MuiNumInput (this, frases,
					"Controlled Exposure", null,
					new RefDblVar (adjstate . exposure),
					new MoiConstraintDblTime (25.6, (1024 * Math . pow (2, 7) *
							Math . pow (2, 16)) / 40.),
					new MoiStrDblTime ((int) 's', 3, MuiStyle.intWidth,
					15, 2, 1),
					new MoiIncDecDbl (10.), MuiStyle.intWidth,
					4259872);
		ni_exposure . setTip (frases, "In camera modes" +
			" where the duration of each exposure is controlled" +
			" externally (to the camera) and by the frame grabber," +
			" the duration of the exposure pulses.");

		flp_framerate = new MuiFlip ();
		// 'f' shows the frame-rate control and 't' the retrigger control, chosen in setMuiDisable.
		flp_framerate . addFlip ((int) 'f', ni_framerate);
		flp_framerate . addFlip ((int) 't', ni_trigerate);

//		Initialize controls from camera state.

		getMuiInput (null);
		// getMuiInput(null) has just loaded adjstate from every widget, so the enable states
		// computed here match the starting values.
		setMuiDisable (camstate);

//		Create overall panel.

		box_trig = new MuiBoxN (frases, "Trigger", new GridBagLayout (),
					3407872);
		// Each control is appended as a new row in column 0 (gridy -1 is
		// GridBagConstraints.RELATIVE), aligned right.
		AwtX . gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints . EAST,
					lst_triggerMode);
		AwtX . gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints . EAST,
					flp_framerate);
		AwtX . gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints . EAST,
					ni_exposure);
		AwtX . gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints . EAST,
					lst_triginput);
		AwtX . gridBagAdd (box_trig, 0, -1, 1, 1, GridBagConstraints . EAST,
					dox_trigmode, MuiStyle.getScaledVerticalInsets (50));

		final MuiBoxN resBox = new MuiBoxN (frases, "Resolution", new GridBagLayout(),
					3407872);
		// btn_aoiall, btn_aoisub, box_bufs, box_live and pan_saved are inherited from the base
		// panel.
		AwtX . gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints . EAST,
					GridBagConstraints . HORIZONTAL, btn_aoiall, 
					MuiStyle.getScaledVerticalInsets ());
		AwtX . gridBagAdd (resBox, 0, -1, 1, 1, GridBagConstraints . EAST,
					GridBagConstraints . HORIZONTAL, btn_aoisub);

		card0 = new MuiCard (393216);
		card0 . addCard (frases, "Buf", "Capt Buf", box_bufs);
		card0 . addCard (frases, "Res", "Capt Res", resBox);
		card0 . addCard (frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard (1310720);
		card . addCard (frases, "Capt", new MuiBox1 (frases, "Capture",
					new MuiBorderPanel (null, null, card0, null, box_live)));
		card . addCard (frases, "Preset", pan_saved);

		swingSetLayout (new BorderLayout ());
		swingAdd (BorderLayout.CENTER, new MuiBox1 (title, pan_camctrl));
		// The left box is titled with the board name when there is no video object, otherwise with
		// the configured model's name.
		swingAdd (BorderLayout.WEST,
					new MuiBox1 (vidobj == null ? pxlib . getBoardName () :
					pxlib . modelName (pxlib . getConfModel (vidobj . getUnitID ()), true), card));

		pack ();
		setDefaultLocation ();
		setVisible (true);
		// With bit 0x40 clear the base hooks are installed now; with it set, the overriding
		// setHooks below runs showAndTell first.
		if ((options & 0x40) == 0) {
			super . setHooks ();
		}
	}

//	Access functions.

	protected

	void setHooks ()

	{
		// Runs the camera panel's showAndTell only when options bit 0x40 suppressed it at
		// construction.
		if ((_options & 0x40) != 0 &&
					pan_camctrl instanceof SonyXCLU1000Control) {
			pan_camctrl . showAndTell ();
		}
		super . setHooks ();
	}

	/**
	 * Saves camera state, serial parameters and a clone of adjstate into keeper for the next panel
	 * on this unit, then disposes the camera panel; if the camera state has the wrong class, the
	 * cast fails and the old keeper entry stays.
	 */
	public

	void dispose ()

	{	if (pan_camctrl != null) {
			try {
				keeper . camstate [getUnitID ()] = (SonyXCLU1000State)
						pan_camctrl . getCameraState ();
			} catch (ClassCastException ex) {

			}
			// Serial parameters are stored only when their class matches the one already held, so
			// the cast on the next line cannot fail.
			if (pan_camctrl . getRS232Parms () . getClass () . getName () .
						equals (keeper . camlinkparm [getUnitID ()] . getClass () . getName ())) {
				keeper . camlinkparm [getUnitID ()] =
						(KxclibCamLinkSerialControlParms) pan_camctrl . getRS232Parms ();
			}
			keeper . adjstate [getUnitID ()] = (PIXCIDXXSonyXCLU1000State) adjstate . clone ();
		}
		if (pan_camctrl != null) {
			pan_camctrl . dispose ();
		}
		super . dispose ();
	}

	public static

	int getAdjustPanelType ()

	{
		return (TYPECAMERACUSTOM);
	}

	/**
	 * Delegates to snapParameters, passing the trigger box and the trigger mode list.
	 */
	protected
	void snapExsyncParameters (RefString ret, Object[] args)
	
	{	snapParameters (ret, args, box_trig, lst_triggerMode);
	}
	
	/**
	 * Copies widget values into adjstate; framerate comes only from the rate control named by
	 * source, and with a null source both are read, so ni_trigerate's value wins.
	 */
	void getMuiInput (Object source)

	{
		adjstate . trigmode = dox_trigmode . getTheVar () . get ();
		adjstate . triginput = lst_triginput . getTheVar () . get ();
		adjstate . exposure = ((RefDbl) ni_exposure . getTheVar ()) . get ();

		if (source == null || source == ni_framerate) {
			adjstate . framerate = ((RefDbl) ni_framerate . getTheVar
						()) . get ();
		}
		if (source == null || source == ni_trigerate) {
			adjstate . framerate = ((RefDbl) ni_trigerate . getTheVar
						()) . get ();
		}
		super . getMuiInput (source);
	}

	/**
	 * Pushes adjstate into the widgets; both rate controls receive the same framerate, and the
	 * trigger mode list shows the camera's value.
	 */
	void setMuiInput ()

	{
		lst_triggerMode . updateVar (((SonyXCLU1000State) camstate) . triggerMode);
		dox_trigmode . updateVar (adjstate . trigmode);
		ni_framerate . updateVar (adjstate . framerate);
		ni_trigerate . updateVar (adjstate . framerate);
		ni_exposure . updateVar (adjstate . exposure);
		lst_triginput . updateVar (adjstate . triginput);

		super . setMuiInput ();
	}

	/**
	 * Records which trigger controls were active, recomputes their enable state from camera and
	 * widget modes, and brings the Trig tab forward when any control changes from inactive to
	 * active.
	 */
	void setMuiDisable (CameraState camstate,
					Kpxvidstate vidstate)

	{	SonyXCLU1000State state;
		state = (SonyXCLU1000State) camstate;

		// The trigger mode list is usable only while the camera's serial channel is open or
		// offline.
		final boolean ont = (pan_camctrl . isChannelOpenOrOffline ());

		lst_triggerMode . setActive (ont, 0);
		final boolean ont0 = dox_trigmode . getActive ();
		final boolean ont1 = ni_framerate . getActive ();
		final boolean ont2 = ni_exposure . getActive ();
		final boolean ont3 = lst_triginput . getActive ();
		final boolean ont4 = ni_trigerate . getActive ();
		pan_camctrl . isChannelOpenOrOffline ();
		
		// Grabber-side trigger settings apply only when the camera is not free-running and its
		// triggerInput is 'c'.
		dox_trigmode . setActive (state.triggerMode != 'f' &&
					state.triggerInput == 'c', 0);

//		The frame rate clock is enabled if external trigger is none and triggering is continuous.
		ni_framerate . setActive (adjstate . triginput == 'n' && 
					adjstate . trigmode == 'c' && state.triggerInput ==
					'c' && state.triggerMode !=
					'f', 0);

//		The exposure is enabled in pulse width mode.
		ni_exposure . setActive (state.triggerMode == 'p' 
					&& state.triggerInput == 'c' , 0);

//		The external trigger is active if this is not free run mode.
		lst_triginput . setActive (state.triggerMode != 'f' &&
					state.triggerInput == 'c', 0);

//		The retrigger rate is enabled by edge triggers.
		ni_trigerate . setActive (adjstate . triginput == '+' || adjstate . triginput ==
					'-', 0);

		// Edge inputs show the retrigger period; every other input shows the frame rate.
		flp_framerate . setFlip (adjstate . triginput == '+' || adjstate . triginput ==
					'-' ? (int) 't' : (int) 'f');

		if ((!ont0 && dox_trigmode . getActive ()) || (!ont1 &&
					ni_framerate . getActive ()) || (!ont2 && ni_exposure .
					getActive ()) || (!ont3 && lst_triginput . getActive
					()) || (!ont4 && ni_trigerate . getActive ())) {
			// The tab switch is best effort: an IllegalArgumentException from setCard is ignored.
			try {
				if (card != null && card0 != null) {
					card . setCard ("Capt");
					card0 . setCard ("Trig");
				}
			} catch (IllegalArgumentException ex) {
			}
		}
		super.setMuiDisable(camstate, vidstate);

	}
	
/**	Adjusts control constraints.
*/
	void setMuiConstraints (	CameraState camstate,
					Kpxvidstate vidstate)

	{	SonyXCLU1000State camstateClass;
		// Clamps the frame rate to [minfps, maxframerate], e.g. lowin 0.5 and maxframerate 30 turn
		// 45 into 30 and 0.2 into 0.5.
		double lowin;
		camstateClass = (SonyXCLU1000State) camstate;

		lowin=minfps (camstate, vidstate);
//		Frame rate is adjusted to remain within updated limits.
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(lowin,adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(lowin,adjstate.maxframerate));
		adjstate.framerate = Math.min(adjstate.maxframerate,Math.max(lowin,adjstate.framerate));

		super . setMuiConstraints (camstate, vidstate);
	}

	public

	void muiAction (	Object source,
					Object event,
					Object obj)

	{	if (source == lst_triggerMode) {
			// Copies the value into the camera panel's list and fires its action so that panel
			// updates the camera; the return skips local handling.
			pan_camctrl . lst_triggerMode . updateVar (lst_triggerMode . getTheVar ()
						. get ());
			pan_camctrl . muiAction (pan_camctrl . lst_triggerMode, null, null);
			return;
		}
		if (source instanceof MuiInput) {
			getMuiInput (source);
		}
		super . muiAction1 (source, event);
	}

//	Parsing and rationalization of camera, format, and widget states.

	void formatToCameraAndWidgets (CameraState camstate,
					Kpxvidstate vidstate)

	{	SonyXCLU1000State state;
		state = (SonyXCLU1000State) camstate;

		// Decodes counts into seconds: with camtick 1 ms, exsync 100, prin 900 and divisor 0,
		// exposure is 100,000 µs and framerate is 1/(1000 ms) = 1 Hz.
		final double camtick = 1024. / adjstate . camclock; // camera tick 1024 clock cycles
		int cc, exsync;
		double rotick, exposetime, totaltime;

		exsync = vidstate . xcdxxformat . exsync & 0xFFFF;
		cc = vidstate . xcdxxformat . prin & 0xFFFF;
		// PRINC bits 7–9 hold the power-of-two divisor that ratecalc writes.
		final int divisor = (vidstate . xcdxxformat . PRINC & 0x380) >> 7;
		final double timetick = Math . pow (2, divisor);
		exposetime = exsync * camtick * timetick; // exposetime sec (XCLU1000)
		rotick = cc * camtick * timetick; // rotick sec (XCLU1000)
		totaltime = exposetime + rotick;
		adjstate . exposure = exposetime * 1E6; // convert to microsec
		adjstate . framerate = 1. / totaltime;
		// In edge mode the exposure comes from the camera's shutter value instead: 10/shutter
		// seconds.
		if (state.triggerMode=='e'){
			adjstate . exposure = (10./state.shutter)*1.0E6; // convert to microsec
		}

		// The mask keeps PRINC bits 0, 1 and 4, and all eight values are covered: bit 0 set means
		// an edge trigger, with bit 4 choosing the falling edge; bit 1 alone means continuous; no
		// bits means the snap button.
		switch (vidstate . xcdxxformat . PRINC & 0x13) {

			case 1:
			case 3:
				adjstate . triginput = '+';
				adjstate . trigmode = 's';
				break;

			case 2:
			case 18:
				adjstate . triginput = 'n';
				adjstate . trigmode = 'c';
				break;

			case 17:
			case 19:
				adjstate . triginput = '-';
				adjstate . trigmode = 's';
				break;

			case 16:
			case 0:
				adjstate . triginput = 'b';
				adjstate . trigmode = 's';
				break;
		}
		framemode (vidstate);
		super . formatToCameraAndWidgets (camstate, vidstate);
	}

	void cameraToFormatAndWidgets (CameraState camstate,
					Kpxvidstate vidstate)

	{	SonyXCLU1000State state;
		state = (SonyXCLU1000State) camstate;

		// The partial-scan window size selects the vertical size; full height 1200 is used when
		// partial scan is off or res is 0, negative or above 15.
		int res = state.partialstop - state.partialstart;
		vidstate . vidformat . yviddim [1] = 1200;
		if (state.partialscan == 1) {
			switch (res) {
			case 0:
				vidstate . vidformat . yviddim [1] = 1200;
				break;
			case 1:
				vidstate . vidformat . yviddim [1] = 64;
				break;
			case 2:
				vidstate . vidformat . yviddim [1] = 144;
				break;
			case 3:
				vidstate . vidformat . yviddim [1] = 216;
				break;
			case 4:
				vidstate . vidformat . yviddim [1] = 288;
				break;
			case 5:
				vidstate . vidformat . yviddim [1] = 368;
				break;
			case 6:
				vidstate . vidformat . yviddim [1] = 440;
				break;
			case 7:
				vidstate . vidformat . yviddim [1] = 512;
				break;
			case 8:
				vidstate . vidformat . yviddim [1] = 592;
				break;
			case 9:
				vidstate . vidformat . yviddim [1] = 664;
				break;
			case 10:
				vidstate . vidformat . yviddim [1] = 744;
				break;
			case 11:
				vidstate . vidformat . yviddim [1] = 816;
				break;
			case 12:
				vidstate . vidformat . yviddim [1] = 888;
				break;
			case 13:
				vidstate . vidformat . yviddim [1] = 968;
				break;
			case 14:
				vidstate . vidformat . yviddim [1] = 1040;
				break;
			case 15:
				vidstate . vidformat . yviddim [1] = 1112;
				break;
			}
		}
		// Only camera modes that hand exposure start to the grabber get counts from ratecalc;
		// otherwise the widgets reset to single/none and the counts to 1.
		if (state.triggerMode != 'f' && 
					state.triggerInput == 'c'){
			ratecalc (camstate, vidstate);}
		else {
			adjstate . trigmode = 's';
			adjstate . triginput = 'n';
			vidstate . xcdxxformat . PRINC &= ~0x01;
			vidstate . xcdxxformat . PRINC &= ~0x02;
			vidstate . xcdxxformat . exsync = (short)0x0001;
			vidstate . xcdxxformat . prin = (short)0x0001;

		}
		vidstate . xcdxxformat . PRINC &= ~0x40; // default operate with divisor 1
		framemode (vidstate);
		super . cameraToFormatAndWidgets (camstate, vidstate);
	}

	void widgetsToCameraAndFormat (CameraState camstate,
					Kpxvidstate vidstate,
					Object source)

	{	SonyXCLU1000State state;
		state = (SonyXCLU1000State) camstate;

		// PRINC and EXSYNC are rebuilt from zero on every widget change, so no earlier bits
		// survive.
		vidstate . xcdxxformat . PRINC = 0;
		vidstate . xcdxxformat . EXSYNC = 0;

		if (adjstate . trigmode == 'c') {
			vidstate . xcdxxformat . PRINC |= 0x2;
		}
		if (source == lst_triginput && pxlib != null &&
					adjstate . triginput != 'n') {
			// Picking a trigger input forces single shot, and picking continuous forces input
			// none, so the two never contradict each other.
			adjstate . trigmode = 's';
		}
		if (source == dox_trigmode && pxlib != null &&
					adjstate . trigmode == 'c') {
			adjstate . triginput = 'n';
		}
		// '+' sets bits 0 and 1, '-' also sets bit 4, 'b' clears bits 0 and 1, and 'n' keeps bit 1
		// as chosen by trigmode.
		switch (adjstate . triginput) {

			case '+':
				vidstate . xcdxxformat . PRINC |= 0x02;
				vidstate . xcdxxformat . PRINC |= 0x01; // Triggering the camera 
				vidstate . xcdxxformat . PRINC &= ~0x10; // PRINC 4 is for polarity
				break;

			case '-':
				vidstate . xcdxxformat . PRINC |= 0x02;
				vidstate . xcdxxformat . PRINC |= 0x01;
				vidstate . xcdxxformat . PRINC |= 0x10;
				break;

			case 'b':
				vidstate . xcdxxformat . PRINC &= ~0x01;
				vidstate . xcdxxformat . PRINC &= ~0x02;
				break;

			case 'n':

//  	Default for the camera is continuous with no trigger input. 

				vidstate . xcdxxformat . PRINC &= ~0x01;
				break;
		}
		ratecalc (camstate, vidstate);
		framemode (vidstate);
		super . widgetsToCameraAndFormat (camstate, vidstate, source);

	}

//	Rationalization of frame rate/exposure tradeoffs.

	private

	void ratecalc (CameraState camstate,
					Kpxvidstate vidstate)

	{	SonyXCLU1000State state;
		state = (SonyXCLU1000State) camstate;

		// ratecalc splits the period into exposure ticks cc and remaining ticks rort; with camtick
		// 1 ms, 100,000 µs exposure and 1 Hz, cc = 100 and rort = 900.
		final double camtick = 1024. / adjstate . camclock; // seconds
		final double expose = adjstate . exposure / 1E6; // convert from microsec
		double cc, fr, fc, tk, rort;
		int div;

//		Compute desired camera tick count.

		fc = expose;
		fr = 1 / adjstate . framerate - fc;

		cc =fc / camtick;
		rort = fr / camtick;

//		Divide counts to fit within 16 bits (at the expense of resolution).

		tk = cc;
		// Counts above 16 bits are halved together: cc 200,000 and rort 50,000 fit after two
		// halvings (50,000 and 12,500), giving div 2 and a divisor of 4.
		for (div = 0; div < 7; div++) {
			if ((int) tk <= 0x0000FFFF && (int) rort <= 0x0000FFFF) {
				break;
			}
			tk /= 2;
			rort /=2;
		}
		// The loop exits with div 7 when no break happened, after seven halvings. The counts are
		// then clamped to 0xFFFF at divisor 2^7, the longest period that can be programmed. A zero
		// frame rate makes rort infinite, and the int cast saturates, so it also ends here.
		if (div >= 7) {

//			Desired rate, or precise desired period cannot be programmed.
//			Best we can do is maximize the period.

			tk = Math . min (tk, 0x0000FFFF);
			rort = Math . min (rort, 0x0000FFFF);
			div = 7;
		}
		// Each count is at least 1; a negative remainder, when the exposure exceeds the period,
		// becomes 1.
		tk = Math . max (1, tk);
		rort = Math . max (1, rort);

//		Set the period and divisor.

		vidstate . xcdxxformat . PRINC &= ~0x380;
		// The divisor goes into PRINC bits 7–9, which formatToCameraAndWidgets and minfps read as
		// 2^div.
		vidstate . xcdxxformat . PRINC |= div << 7;
		// Counts up to 0xFFFF are stored in short fields, and readers mask them with 0xFFFF to
		// recover the unsigned value.
		vidstate . xcdxxformat . exsync = (short) IntX . round (tk);
		vidstate . xcdxxformat . prin = (short) IntX . round (rort);
	}

//	Compute appropriate frame mode for display.

	private

	void framemode (Kpxvidstate vidstate)

	{
		// Free-run is tested first, so PRINC does not matter in that mode; then triggered
		// continuous gives 8, triggered single gives 2, untriggered continuous gives 1, and no
		// bits gives 4.
		if (((SonyXCLU1000State) camstate) . triggerMode ==
					'f') {
			vidstate . vidformat . is . fieldperiodicity = 1;
		} else if (((vidstate . xcdxxformat . PRINC & 0x01) == 0x01) && adjstate
					. trigmode == 'c') {
			vidstate . vidformat . is . fieldperiodicity = 8;
		} else if (((vidstate . xcdxxformat . PRINC & 0x01) == 0x01) && adjstate
					. trigmode == 's') {
			vidstate . vidformat . is . fieldperiodicity = 2;
		} else if ((vidstate . xcdxxformat . PRINC & 0x03) == 0x02) {
			vidstate . vidformat . is . fieldperiodicity = 1;
		} else if ((vidstate . xcdxxformat . PRINC & 0x03) == 0x00) {
			vidstate . vidformat . is . fieldperiodicity = 4;
		} else {
			vidstate . vidformat . is . fieldperiodicity = 1;
		}
	}

//**	Helper routines.

	private

	double minfps (	CameraState camstate,
					Kpxvidstate vidstate)

	{	SonyXCLU1000State state;
		state = (SonyXCLU1000State) camstate;
	
		final double camtick = 1024. / adjstate . camclock; // camera tick 1024 clock cycles
		int cc, exsync;
		double rotick, exposetime, totaltime;

		// The slowest rate keeps the current exposure and adds the longest readout, 0xFFFF counts
		// at divisor 2^7; with camtick 1 ms, exsync 100 and divisor 0, the total is 8388.58 s and
		// the result is about 0.000119 Hz.
		exsync = vidstate . xcdxxformat . exsync & 0xFFFF;
// 		Longest possible readout count
		cc = 0x0000FFFF;
		final int divisor = (vidstate . xcdxxformat . PRINC & 0x380) >> 7;
		final int extdivisor = (vidstate.xcdxxformat.PRINC & 0x40) >> 6;
		final double timetick = Math . pow (2, divisor);
		exposetime = exsync * camtick * timetick; // exposetime sec (XCLU1000)
		rotick = cc * camtick * (Math . pow (2, 7));
		totaltime = exposetime + rotick;

		return (1) / totaltime;
	}

	private

	String cameraName (int submodel)

	{
		// Unknown submodel codes give an empty name.
		switch (submodel) {

			case 11521:
				return ("XCLU1000C");

			case 11523:
				return ("XCLU1000");

			default:
				return ("");
		}
	}

/**	Transfers the camera control's upload data into the format's camera control data.
*/
	protected
	void exportCameraToFormat (CameraState camstateClass, Kpxvidstate vidstateStruct)
	
	{	if (pan_camctrl == null) return;
		try {
			// cntldata8 starts with the reset, transmit-end, receive-end and init sections, whose
			// lengths add to offs; these are kept and the upload stream is appended, e.g. offs 8
			// and 20 upload bytes give 28 bytes and cntlcntadj 20.
			final int offs = vidstateStruct.camcntl.cntlcntreset + vidstateStruct.camcntl.cntlcntxmteot +
							vidstateStruct.camcntl.cntlcntrcveot + vidstateStruct.camcntl.cntlcntinit;
			final byte[] xferdata = pan_camctrl.getUploadDataStream ();
			final byte[] xfer = new byte [offs+xferdata.length];
			System.arraycopy (vidstateStruct.camcntl.cntldata8, 0, xfer, 0, offs);
			System.arraycopy (xferdata, 0, xfer, offs, xferdata.length);
			vidstateStruct.camcntl.cntldata8 = xfer;
			vidstateStruct.camcntl.cntlcntadj = xferdata.length;
			// The timeout and retry count are only raised, never lowered, so earlier needs are
			// kept.
			vidstateStruct.camcntl.cntlrcvtout = Math.max (vidstateStruct.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout ());
			vidstateStruct.camcntl.cntlretries = Math.max (vidstateStruct.camcntl.cntlretries, pan_camctrl.getUploadDataRetries () + 1);
			final SerialControlParms parms = pan_camctrl.getRS232Parms ();
			if (parms != null)  {
				vidstateStruct.camcntl.cntlparms [0] = parms.baud * 10;
			}
		} catch (SerialControlException ex) {
			ErrLog.post (this, ex);
		}
	}

/**	Passes the format's camera control data back to the camera control.
*/
	void downloadFormatToCamera (CameraState camstateClass, Kpxcamcntl camcntlStruct)
	
	{	if (camcntlStruct.cntlmode != 4 || camcntlStruct.cntlcntadj==0) return;
		try {
			// Reverses exportCameraToFormat: copies cntlcntadj bytes that follow the four leading
			// sections; it returns early unless cntlmode is 4 and there is appended data.
			final byte[] xferdata = new byte [camcntlStruct.cntlcntadj];
			System.arraycopy (camcntlStruct.cntldata8, camcntlStruct.cntlcntreset +
							camcntlStruct.cntlcntxmteot + camcntlStruct.cntlcntrcveot + 
							camcntlStruct.cntlcntinit, xferdata, 0, xferdata.length);
			pan_camctrl.setUploadDataStream (xferdata);
		} catch (SerialControlException ex) {
			ErrLog.post (this, ex);
		}

	}

}
