/*
 * Builds the camera adjustment panel for one capture unit. The panel's settings live per unit in
 * PIXCIDXXTakenakaFC1500Parms.keeper: the constructor works on clones of the stored camera,
 * adjustment and serial settings, and dispose writes them back. Trigger, frame-rate and
 * shutter-mode widgets write into adjstate through getMuiInput, and setMuiInput refreshes them
 * from it. widgetsToCameraAndFormat and cameraToFormatAndWidgets encode trigger bits and timing
 * counts into the board's xcdxxformat fields, and formatToCameraAndWidgets decodes those fields
 * back. Each of these three ends by setting field periodicity through framemode and then calls the
 * superclass.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXTakenakaFC1500Adjust2
					extends XCAPCaptureAdjustPanel
					implements MuiInputee {

	MuiListInput lst_shutterMode;
	MuiDoxInput dox_mode;
	/**
	 * Both inputs are bound to adjstate.framerate; flp_framerate shows only one of them at a time.
	 */
	MuiNumInput ni_framerate, ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiFlip flp_framerate;

int submodel;
	/**
	 * Working copy of the unit's adjustment settings, also assigned to captadjparms in the
	 * constructor; dispose stores a clone of it back in the keeper.
	 */
	PIXCIDXXTakenakaFC1500State adjstate = null;	// The adjustable parameters

	TakenakaFC1500Control pan_camctrl;

	/**
	 * Outer card set; setMuiDisable selects its "Capt" card and then card0's "Trig" card by these
	 * names.
	 */
	MuiCard card;
	MuiCard card0;

	String camtitle;

	MuiStdBtn btn_std;
	MuiDialog dlg_info;

public
	PIXCIDXXTakenakaFC1500Adjust2 (MuiFrame frame, Kpxlib pxlib,
			VideoImageObj viobj,
			ImageVorkerVideo ivvid,
			int flags,
			int submodel, String camtitle) {
		super (frame, pxlib, viobj, ivvid, true, flags);
		this.submodel = submodel;
		this.camtitle = camtitle;

		// The camera state (camstate) must exist; create it if it
		// does not exist yet or if we're starting fresh.

		if ((flags & 1) != 0
				|| PIXCIDXXTakenakaFC1500Parms.keeper.camstate[getUnitID()]
				== null)
			PIXCIDXXTakenakaFC1500Parms.keeper.camstate[getUnitID()] =
				new TakenakaFC1500State();

		// The adjustable parameters (adjstate) must also exist;
		// if we're starting fresh or just haven't created it
		// yet, create it.

		if ((flags & 1) != 0
				|| PIXCIDXXTakenakaFC1500Parms.keeper
						.adjstate[getUnitID()] == null)
			captadjparms = adjstate = new PIXCIDXXTakenakaFC1500State();
		else {
			// When bit 1 of flags is clear and a stored adjstate exists, the panel edits a clone,
			// so the keeper's copy changes only when dispose writes it back.
			captadjparms = adjstate =
				(PIXCIDXXTakenakaFC1500State)
				PIXCIDXXTakenakaFC1500Parms.keeper
					.adjstate[getUnitID()].clone();
		}

		// The serial port parameters must also exist.

		if ((flags & 4) != 0
				|| PIXCIDXXTakenakaFC1500Parms.keeper
						.rs232parm[getUnitID()] == null)
			PIXCIDXXTakenakaFC1500Parms.keeper.rs232parm[getUnitID()] =
				new RS232SerialControlParms();

		// By this point the keeper entry is non-null, because of the check above; the panel keeps
		// its own clone of it.
		camstate =
			(TakenakaFC1500State)	// own copy
				PIXCIDXXTakenakaFC1500Parms.keeper
				.camstate[getUnitID()].clone();

		// Only submodel 2564 builds a panel; any other value throws IllegalArgumentException after
		// the superclass constructor and the keeper setup have already run.
		switch (submodel) {
		case 2564:
			// The same control is stored as camctrl for the superclass and as pan_camctrl for this
			// class's own calls; bit 0x40 of flags adds NOSHOWANDTELL.
			camctrl =
			pan_camctrl = new TakenakaFC1500Control (
				this,
				(TakenakaFC1500State) camstate,
				PIXCIDXXTakenakaFC1500Parms.keeper
					.rs232parm[getUnitID()],
				camtitle,
				"",
				((flags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | 0x4000
				);

			MoiFrases mf = new MoiFrases (getClass());

			// Bound to the cloned camstate's shutterMode; muiAction forwards changes to
			// pan_camctrl, which performs the write.
			lst_shutterMode =	// duplicate of the camera control's
								// shutter mode
			new MuiListInput (
				this,
				new RefIntVar (((TakenakaFC1500State) camstate).shutterMode),
				mf,
				"Camera Shutter Mode",
				MuiStyle1.intWidth,
				true, 32);
			lst_shutterMode.addItem (mf, "Internal", 'M');
			lst_shutterMode.addItem (mf, "Async Reset", 'A');
			lst_shutterMode.fixVar();
			lst_shutterMode.setTip (mf, "Camera's operating mode; a"
				+ " duplicate of the Shutter Mode control for convenience."
				+ " See the Takenaka camera's manual for more information.");
	
			// Bound to adjstate.trigmode, whose values are 's' for single shot and 'c' for
			// continuous.
			dox_mode = new MuiDoxInput (
					this,
					new RefIntVar (adjstate.trigmode),
					-1, true, 131072);
			dox_mode.add (mf, "Single Shot", 's', true);
			dox_mode.add (mf, "Continuous", 'c', true);
			dox_mode.fixVar();
			dox_mode.setTip (mf, "In camera modes where initiation of each"
				+ " exposure is controlled externally (to the camera), whether"
				+ " the imaging board is to continuously generate periodic"
				+ " exposure pulses.");

			lst_triggerinput = new MuiListInput (
					this,
					new RefIntVar (adjstate.triginput),
					mf,
					"Trigger Input",
					MuiStyle1.intWidth,
					true, 32
				);
			lst_triggerinput.addItem (mf, "None", 'n');
			lst_triggerinput.addItem(mf, "Rising Edge", '+');
			lst_triggerinput.addItem(mf, "Falling Edge", '-');
			lst_triggerinput.addItem(mf, "Snap Button", "Button", 'b');
			lst_triggerinput.fixVar();
			lst_triggerinput.setTip (mf, "In camera modes where initiation"
				+ " of each exposure is controlled externally (to the camera),"
				+ " how each single exposure is to be triggered: None (for use"
				+ " with Continuous), the rising edge of an external trigger,"
				+ " the falling edge of an external trigger, or by clicking"
				+ " Snap.");

			// These two numerical inputs have same underlying
			// value; they will be displayed conditionally acc
			// to the trigger input
			ni_framerate = new MuiNumInput (
					this,
					mf,
					"Controlled Frame Rate",
					null,
					new RefDblVar (adjstate.framerate),
					new MoiConstraintDblFreq (0.001, 15.0),
					new MoiStrDblFreq (
						102,
						3,
						MuiStyle1.intWidth,
						786438,
						262144,
						262144
					),			// formatee for the quantity
					new MoiIncDecDbl (1.0),
					MuiStyle1.intWidth,
					-1069481952
				);
			ni_framerate.setTip (mf, "In camera modes where the"
				+ " initiation of each exposure is controlled"
				+ " externally (to the camera) and where the"
				+ " imaging board is generating periodic exposure pulses, the"
				+ " period, or rate, of the exposure pulses.");

			ni_trigerate = new MuiNumInput (
					this,
					mf,
					"Min. Retrigger Period",
					null,
					new RefDblVar (adjstate.framerate),	// Underlying variable
					new MoiConstraintDblFreq (0.001, 15.0),
					new MoiStrDblFreq (
						102,
						3,
						MuiStyle1.intWidth,
						786528,
						64,
						262144
					),			// formatee for the quantity
					new MoiIncDecDbl (0.1),
					MuiStyle1.intWidth,
					-1069481952
				);
			ni_trigerate.setTip (mf, "The minimum period after application of one trigger during which"
				+ " any additional triggers are ignored.");

			btn_std = new MuiStdBtn (this,
				4194304, 64);

			//
			// The frame rate and the retrigger period share one
			// place; which one is shown depends on the trigger input.
			//
			flp_framerate = new MuiFlip();
			// Key 102 shows the frame-rate input and key 116 the retrigger input; setMuiDisable
			// picks 116 for rising or falling edge triggers.
			flp_framerate.addFlip (102, ni_framerate);
			flp_framerate.addFlip (116, ni_trigerate);

			// Reads every widget into adjstate and sets the initial enablement before layout, so
			// all widgets above must already exist.
			getMuiInput (null);
			setMuiDisable (camstate);

			// Now lay out the entire adjustment panel.

			MuiBoxN mbn_facl = new MuiBoxN(mf,
										   "Trigger",
										   new GridBagLayout(),
										   3407872);

			AwtX.gridBagAdd (mbn_facl,
					0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterMode);

			AwtX.gridBagAdd (mbn_facl, 0, -1, 1, 1, GridBagConstraints.EAST,
					flp_framerate);
			AwtX.gridBagAdd (mbn_facl, 0, -1, 1, 1, GridBagConstraints.EAST,
					lst_triggerinput);
			AwtX.gridBagAdd (mbn_facl, 0, -1, 1, 1, GridBagConstraints.EAST,
					dox_mode, MuiStyle.getScaledVerticalInsets(50));

			MuiBoxN mbn = new MuiBoxN(mf,
									  "Resolution",
									  new GridBagLayout(),
									  3407872);

			AwtX.gridBagAdd (mbn, 0, -1, 1, 1, GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL,
					btn_aoiall,
					MuiStyle.getScaledVerticalInsets()
					);

			AwtX.gridBagAdd (mbn, 0, -1, 1, 1, GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL,
					btn_aoisub
					);

			// card0 is nested inside the Capture card of card, next to box_live.
			card0 = new MuiCard (393216);

			card0.addCard (mf, "Buf", "Capt Buf", box_bufs);
			card0.addCard (mf, "Res", "Capt Res", mbn);
			card0.addCard (mf, "Trig", "Capt Trig", mbn_facl);


			card = new MuiCard (1310720);

			card.addCard (mf, "Capt",
				new MuiBox1 (
					mf,
					"Capture",
					new MuiBorderPanel (
						null,
						null,
						card0,
						null,
						box_live)));

			card.addCard (mf, "Preset",
					pan_saved
					);

			swingSetLayout (new BorderLayout());

			// The box title is the board name when no video object is given; otherwise it is the
			// configured model name for the object's unit.
			swingAdd (BorderLayout.WEST,
				new MuiBox1 (
					viobj == null ? pxlib.getBoardName()
						: pxlib.modelName(pxlib.getConfModel(viobj.getUnitID()), true),
					card
				));

			swingAdd (BorderLayout.CENTER,
				new MuiBox1 (
					camtitle,
					new MuiBorderPanel(
						null, null,
						pan_camctrl,
						null,
						new MuiBorderPanel(
							null, null,
							new MuiBox1(pan_camctrl.getActivityCanvas()),
							new MuiBox1(btn_std),
							null
							)
						)
				));

			pack();
			setVisible (true);

			// Hooks are installed only once the panel is fully built and shown.
			super.setHooks();
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

public
 void
	dispose()
{
	// State is saved before pan_camctrl is disposed, because the camera and serial state are read
	// from it. A ClassCastException leaves the stored camera state unchanged, but serial and
	// adjustment settings are still saved.
	if (pan_camctrl != null) {
		try {
			PIXCIDXXTakenakaFC1500Parms.keeper.camstate[getUnitID()] =
				(TakenakaFC1500State) pan_camctrl.getCameraState();
		} catch (ClassCastException e) {}
		PIXCIDXXTakenakaFC1500Parms.keeper.rs232parm[getUnitID()] =
			(RS232SerialControlParms) pan_camctrl.getRS232Parms();

		// A clone is stored so that the keeper holds a copy separate from this panel's adjstate.
		PIXCIDXXTakenakaFC1500Parms.keeper.adjstate[getUnitID()] =
			(PIXCIDXXTakenakaFC1500State) adjstate.clone();
	}

	if (pan_camctrl != null) {
		pan_camctrl.dispose();
	}

	super.dispose();
}

public static
 int
	getAdjustPanelType()
{
	return TYPECAMERACUSTOM;
}

void
	getMuiInput (Object src)
{
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();
	// Both numeric inputs write adjstate.framerate. With src null both are read, and the retrigger
	// value, read last, wins; with a specific src only that input's value is taken.
	if (src == null || src == ni_framerate)
		adjstate.framerate = ((RefDbl) (ni_framerate.getTheVar())).get();
	if (src == null || src == ni_trigerate)
		adjstate.framerate = ((RefDbl) (ni_trigerate.getTheVar())).get();

	super.getMuiInput (src);
} // end getMuiInput

void
	setMuiInput()
{
	lst_shutterMode.updateVar (((TakenakaFC1500State) camstate).shutterMode);

	// Both inputs get the same value, so the hidden one stays in step with the visible one.
	ni_framerate.updateVar (adjstate.framerate);
	ni_trigerate.updateVar (adjstate.framerate);

	lst_triggerinput.updateVar (adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);

	super.setMuiInput();
} // end setMuiInput

void
	setMuiDisable (
		CameraState cst,
		Kpxvidstate vs
	)
{
	TakenakaFC1500State fst= (TakenakaFC1500State) cst;

	lst_shutterMode.setActive (
		pan_camctrl.isChannelOpenOrOffline(),
		0);

	// Previous activity is recorded so that the trigger card is brought forward only when a
	// control turns from inactive to active.
	boolean old_mode, old_rate, old_triggerinput, old_trerate;
	old_mode = dox_mode.getActive();
	old_rate = ni_framerate.getActive();
	old_triggerinput = lst_triggerinput.getActive();
	old_trerate = ni_trigerate.getActive();
	boolean online = pan_camctrl.isChannelOpenOrOffline();

	dox_mode.setActive (online
		&& fst.shutterMode != 'M', 0);
	// The frame-rate input is usable only for continuous capture with no trigger input, on an open
	// or offline channel, outside shutter mode 'M'.
	ni_framerate.setActive (online
		&& adjstate.triginput == 'n'
		&& adjstate.trigmode == 'c'
		&& fst.shutterMode != 'M',
		0);
	lst_triggerinput.setActive (online
		&& fst.shutterMode != 'M',
		0);

	// This input's activity depends only on the trigger input being an edge, not on channel state
	// or shutter mode.
	ni_trigerate.setActive(
				adjstate.triginput == '+'
					|| adjstate.triginput == '-',
				0);

	flp_framerate.setFlip (
		adjstate.triginput == '+'
			|| adjstate.triginput == '-'?
		116: 102);

	// Show the trigger card when any of its controls became active
	if (!old_mode && dox_mode.getActive()
			|| !old_rate && ni_framerate.getActive()
			|| !old_triggerinput && lst_triggerinput.getActive()
			|| !old_trerate && ni_trigerate.getActive()) {
		// An IllegalArgumentException from setCard is ignored, leaving the current card shown.
		try {
			if (card != null && card0 != null) {
				card.setCard ("Capt");
				card0.setCard ("Trig");
			}
		} catch (IllegalArgumentException e) {}
	}

	super.setMuiDisable (cst, vs);
} // end setMuiDisable

/**
	Abide limits on operation of the camera.

	Also, ensure framerate within that range.
*/ 
void setMuiConstraints (CameraState cst, Kpxvidstate vs) {
	TakenakaFC1500State fst = (TakenakaFC1500State) cst;

   	// Both inputs get the same frequency range, and adjstate.framerate is clamped to it below; for
   	// example 20 becomes 15 and 0 becomes 0.001.
   	ni_framerate.setConstraintsAndFix (new
		MoiConstraintDblFreq (
				0.001,
				15.0));
	ni_trigerate.setConstraintsAndFix (new
	MoiConstraintDblFreq (
			0.001,
			15.0));
				
	// Force these to be within those limits.

  	adjstate.framerate = Math.min (15.0, Math.max (	0.001, 
													adjstate.framerate));
 
	super.setMuiConstraints (cst, vs);
} // end setConstraints

/**
	Compute parameters for adjusting the format parameters in
	the camera, video object, and GUI.  */

void
	formatToCameraAndWidgets (CameraState cst, Kpxvidstate vs)
{
	TakenakaFC1500State fst= (TakenakaFC1500State) cst;
	// Counts are masked to 16 bits, so a count stored through a short cast above 32767 reads back
	// as its unsigned value.
	int exsync = vs.xcdxxformat.exsync & 0xffff;
	int prin = vs.xcdxxformat.prin & 0xffff;
	double exsyncperiod;
	double prinperiod;

	// Frame period from the EXSYNC and PRIN counts in horizontal
	// periods, optionally prescaled by a power of two.

	if ((vs.xcdxxformat.PRINC & 0x40) == 0) {
		exsyncperiod = exsync * adjstate.hperiod;
		prinperiod = prin * adjstate.hperiod;
	}
	else {
		// Bit 0x40 enables prescaling, and bits 7 to 9 hold the exponent. Counts are scaled by
		// 2^(prescale+1), so prescale 0 doubles them.
		int prescale = (vs.xcdxxformat.PRINC & 0x380) >> 7;
		exsyncperiod = exsync * adjstate.hperiod * Math.pow (2, prescale + 1);
		prinperiod = prin * adjstate.hperiod * Math.pow (2, prescale + 1);
	}
	// Example without prescale: exsync 157, prin 1050 and hperiod 6.25e-5 give a period of
	// 0.0754375 s, about 13.26 Hz.
	adjstate.framerate = 1./(exsyncperiod + prinperiod);

	if (fst.shutterMode == 'M')
		adjstate.triginput = 'n';

	// Trigger mode to state

	switch (vs.xcdxxformat.PRINC & 0x13) {
	// This inverts the encoding in widgetsToCameraAndFormat. For example, a falling edge sets 0x2,
	// 0x1 and 0x10, giving 19, which decodes back to '-' with single shot.
	case  0:
	case 16:	adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
	case 3:
	case  1:	adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
	case  2:
	case 18:	adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;													// free running
	case 19:
	case 17: 	adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
	default:
				break;
	}

	// Must follow the switch because framemode reads adjstate.trigmode.
	framemode(vs);
	super.formatToCameraAndWidgets (cst, vs);
} // end formatToCameraAndWidgets

/**
	Compute the video object parameters.

*/ 
void
	cameraToFormatAndWidgets (CameraState cst, Kpxvidstate vs)
{
	TakenakaFC1500State fst= (TakenakaFC1500State) cst;
	// Bits 0 to 3 of binning give the vertical factor and bits 8 to 11 the horizontal one. With
	// the default sizes, binning 0x202 gives 1040/2 = 520 lines of 1392/2 = 696 pixels.
	vs.vidformat.yviddim[1] = adjstate.maxlinframe / ((fst.binning & 0xf) >> 0);
	vs.vidformat.xviddim[1] = adjstate.maxpixline / ((fst.binning & 0xf00) >> 8);
	// Pixel sizes for both entries are reset to 1, then entry 0 takes the binning factors.
	vs.vidformat.pixelheight[0] = vs.vidformat.pixelwidth[0] = vs.vidformat.pixelheight[1] = vs.vidformat.pixelwidth[1] = 1;
	vs.vidformat.pixelheight[0] = (fst.binning & 0xf) >> 0;
	vs.vidformat.pixelwidth[0] = (fst.binning & 0xf00) >> 8;
	vs.vidformat.is.voffset = 8;

	// For this one decimation value, the vertical size and pixel height come from its low four
	// bits instead of binning, and voffset drops from 8 to 0.
	if (fst.decimation == 260) {
		vs.vidformat.yviddim[1] = adjstate.maxlinframe / ((fst.decimation & 0xf) >> 0);
		vs.vidformat.pixelheight[0] = vs.vidformat.pixelwidth[0] = 1;
		vs.vidformat.pixelheight[0] = (fst.decimation & 0xf) >> 0;
		vs.vidformat.is.voffset = 0;
	}

	// hperiod is overwritten on every call; ratecalc and formatToCameraAndWidgets both scale
	// counts by it.
	adjstate.hperiod = 6.250873026959072e-05;

		// Outside mode 'M' the counts come from ratecalc. In mode 'M' the trigger is forced to
		// single shot with no input, PRINC bits 1 and 2 are cleared, and both counts are set to 1.
		if(fst.shutterMode != 'M')ratecalc(cst, vs);
		else {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vs.xcdxxformat.PRINC &= ~1;
			vs.xcdxxformat.PRINC &= ~2;
			vs.xcdxxformat.exsync = 1;
			vs.xcdxxformat.prin = 1;
		}

framemode(vs);
	super.cameraToFormatAndWidgets (cst, vs);
} // end cameraToFormatAndWidgets

/**
	Compute the video object parameters.

*/
void
	widgetsToCameraAndFormat (CameraState cst, Kpxvidstate vs, Object src)
{
	TakenakaFC1500State fst= (TakenakaFC1500State) cst;


	// PRINC and EXSYNC are rebuilt on every call, so trigger bits from earlier calls do not carry
	// over.
	vs.xcdxxformat.PRINC = 0;
	vs.xcdxxformat.EXSYNC = 0;
	// When the user changes these widgets, choosing a trigger input other than None forces single
	// shot, and choosing Continuous forces the input to None.
	if (src == lst_triggerinput && pxlib != null)
		if (adjstate.triginput != 'n') adjstate.trigmode = 's';
	if (src == dox_mode && pxlib != null)
		if (adjstate.trigmode == 'c') adjstate.triginput = 'n';
	if (adjstate.trigmode == 'c')
		vs.xcdxxformat.PRINC |= 2;
	// Edges set bits 1 and 2, with 0x10 marking the falling edge. Snap button clears both bits.
	// None clears only bit 1, keeping bit 2 from Continuous.
	switch(adjstate.triginput) {
		case '+':
			vs.xcdxxformat.PRINC |= 2;
			vs.xcdxxformat.PRINC |= 1;
			vs.xcdxxformat.PRINC &= ~0x10;
			break;
		case '-':
			vs.xcdxxformat.PRINC |= 2;
			vs.xcdxxformat.PRINC |= 1;
			vs.xcdxxformat.PRINC |= 0x10;
			break;
		case 'b':
			vs.xcdxxformat.PRINC &= ~1;
			vs.xcdxxformat.PRINC &= ~2;
			break;
		case 'n':
			vs.xcdxxformat.PRINC &= ~1;
			break;
		default:
			break;
	}
// ratecalc fills in the counts and prescale bits; framemode then reads bits 1 and 2 as set above.
ratecalc(cst, vs);framemode(vs);
	super.widgetsToCameraAndFormat (cst, vs, src);

} // end widgetsToCameraAndFormat

private
void
	ratecalc(CameraState cst, Kpxvidstate vs) {
	TakenakaFC1500State fst= (TakenakaFC1500State) cst;
	int gama;

	vs.xcdxxformat.prin = 0;
	vs.xcdxxformat.exsync = 0;
	//gama
	double coldperiod = Math.max(0., fst.shutterPeriod / 1000. - 3 * adjstate.hperiod);
	// shutterPeriod/1000 is in the same seconds as 1/framerate. The exsync count covers the
	// shutter time less three line periods, and the rest of the frame period goes to prin.
	// Example: shutter 10, framerate 15 and hperiod 6.250873e-5 give about 157 and 909.5 counts.
	double dif = Math.max(0., 1./adjstate.framerate - coldperiod);
	double exsyncperiod = coldperiod/adjstate.hperiod; double prinperiod = dif/adjstate.hperiod; gama = -1;
	// halve both counts until they fit in 16 bits
	 while((gama <= 7) && !(exsyncperiod <= 65535. && prinperiod <= 65535.)) {
		// Each halving raises gama by one. The loop stops once both counts fit in 16 bits or gama
		// passes 7, so gama ends between -1 and 8.
		exsyncperiod/=2.;prinperiod /= 2.;gama++;
	 }
	// gama -1 means no prescale. prin is raised to at least rnl, so the example's 909.5 becomes
	// 1050; exsync is raised to at least 2.
	if(gama < 0) {
		vs.xcdxxformat.PRINC &= ~0x40;
		prinperiod = Math.max(adjstate.rnl, prinperiod);
		exsyncperiod = Math.max(2., exsyncperiod);
	} else {
		//gama &
		vs.xcdxxformat.PRINC |= 0x40;gama = Math.min(gama, 7);
		//gama difference
		vs.xcdxxformat.PRINC &= ~0x380;
		// gama is clamped to 7 to fit the three-bit field, and the rnl floor is scaled down by the
		// same 2^(gama+1) that formatToCameraAndWidgets applies.
		vs.xcdxxformat.PRINC |= gama << 7;
		prinperiod = Math.max(Math.ceil(adjstate.rnl / Math.pow(2, gama+1)), prinperiod);
		exsyncperiod = Math.max(1., exsyncperiod);
	}
		prinperiod = Math.max(prinperiod, 1.); exsyncperiod = Math.max(exsyncperiod, 1.);
		// Both counts are truncated. Counts above 32767 wrap when cast to short and are read back
		// unsigned through & 0xffff.
		vs.xcdxxformat.exsync = (short) (int) exsyncperiod;vs.xcdxxformat.prin = (short) (int) prinperiod;
	vs.xcdxxformat.PRINC |= 0xc;
}
//framemode sets the field periodicity according to the trigger mode
private void framemode(Kpxvidstate vs) {
	// Reads the panel's own camstate field, not the cst passed to the calling methods.
	TakenakaFC1500State fst = (TakenakaFC1500State) camstate;
	// With trigger bit 1 set, periodicity is 8 for continuous and 2 for single shot. Otherwise bit
	// 2 alone gives 1 and neither bit gives 4. Mode 'M' always ends with 1.
	if((vs.xcdxxformat.PRINC & 1) == 1
	&& adjstate.trigmode == 'c'
	&& fst.shutterMode != 'M') {
		vs.vidformat.is.fieldperiodicity = 8;
	} else if ((vs.xcdxxformat.PRINC & 1) == 1
	&& adjstate.trigmode == 's'
	&& fst.shutterMode != 'M') {
		vs.vidformat.is.fieldperiodicity = 2;
	} else if((vs.xcdxxformat.PRINC & 3) == 2
	&& fst.shutterMode != 'M') {
		vs.vidformat.is.fieldperiodicity = 1;
	} else if((vs.xcdxxformat.PRINC & 3) == 0
	&& fst.shutterMode != 'M') {
		vs.vidformat.is.fieldperiodicity = 4;
	}
	if (fst.shutterMode == 'M')	vs.vidformat.is.fieldperiodicity = 1;
}
/**
	Forward the shutter mode to the camera control panel;
	otherwise handle the info button and the inputs.
*/
public void
	muiAction (
		Object src,
		Object arg,
		Object extra
	)
{
	// Shutter mode changes are copied into the camera control's own list and handled there; the
	// early return skips rereading this panel's inputs.
	if (src == lst_shutterMode) {
		pan_camctrl.lst_shutterMode.updateVar(lst_shutterMode.getTheVar().get());
		pan_camctrl.muiAction (pan_camctrl.lst_shutterMode, null);		// let the camera control panel issue the write
	return;
	}

	synchronized (this) {
		// An action from the info dialog drops the reference, so the next info button press builds
		// a new dialog.
		if (src instanceof MuiDialog && src == dlg_info) {
			dlg_info = null;
			return;
		}
	}

	if (src.equals (btn_std)
			&& arg instanceof Integer) {
	switch (((Integer) arg).intValue()) {
	case 4194304:
		synchronized (this) {
			// An existing dialog is shown again. Access is synchronized on the panel, as in the
			// dialog branch above.
			if (dlg_info != null)
				dlg_info.setVisible(true);
			else
				dlg_info = MuiDialog.makeMuiDialog (
					getMuiWindow(),
					this,
					camtitle,
					false,		// not modal
					new MuiScrollPanel (
						new TakenakaFC1500Description()
						)
					);
		}
		return;
	default:
		break;
		}
	}

	// Only input widgets update adjstate; every other source goes straight to muiAction1.
	if (src instanceof MuiInput) {
		getMuiInput(src);
	}

	super.muiAction1 (src, arg);
} // end muiAction


}
