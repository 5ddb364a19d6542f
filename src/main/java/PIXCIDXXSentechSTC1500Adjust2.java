import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Camera adjust window for a Sentech STC-1500-family camera.
 */
class PIXCIDXXSentechSTC1500Adjust2 extends XCAPCaptureAdjustPanel
	implements MuiInputee {
	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;

	MuiListInput lst_triggerinput;
	MuiListInput lst_bits;

	MuiDoxInput dox_mode;
	MuiFlip flp_framerate;

	MuiStdBtn btn_std;
	MuiCard card;
	MuiCard card0;
	
	PIXCIDXXSentechSTC1500State adjstate = null;

	// Camera control panel for this camera
	SentechSTC1500Switches pan_camctrl;

	// Camera description
	String camtitle;
	int model;
	int submodel;

	// Dialog to pop up info about camera
	MuiDialog dlg_info;

/**
 * Adjustment window constructor
 *
 * @param	muiparent	Parent window
 * @param	pxlib		Library access object
 * @param	fg			Pointer to frame grabber image object, or null
 * @param	worker		Pointer to image worker
 * @param	adjustcode	XCAPCaptureAdjust bitmapped parenting mode
 * @param	model			Camera model
 * @param	submodel		Camera submodel
 * @param	camtitle		Camera title
 */
public PIXCIDXXSentechSTC1500Adjust2(MuiFrame muiparent, Kpxlib pxlib,
	VideoImageObj fg, ImageVorkerVideo worker,
	int adjustcode, int model, int submodel, String camtitle) {
	super(muiparent, pxlib, fg, worker, true, adjustcode);

	this.camtitle = camtitle;
	this.model = model;
	this.submodel = submodel;

	// Construct default camstate if don't yet have one
	if ((adjustcode & 1) != 0
		|| PIXCIDXXSentechSTC1500Parms.keeper.camstate[getUnitID()] == null)
		PIXCIDXXSentechSTC1500Parms.keeper.camstate[getUnitID()] =
			new SentechSTC1500Settings();

	// Construct default adjstate if don't yet have one
	if ((adjustcode & 1) != 0
		    || PIXCIDXXSentechSTC1500Parms.keeper.adjstate[getUnitID()] == null)
		captadjparms = adjstate = new PIXCIDXXSentechSTC1500State();
	else
		captadjparms = adjstate =
			(PIXCIDXXSentechSTC1500State)PIXCIDXXSentechSTC1500Parms.keeper.
		    adjstate[getUnitID()].clone();

	// Local copy of camstate so we can Cancel if we like
	camstate = (SentechSTC1500Settings)PIXCIDXXSentechSTC1500Parms.keeper.
	    camstate[getUnitID()].clone();

	// The panel edits the clone, so the keeper changes only when dispose stores it back.
	camctrl = pan_camctrl = new SentechSTC1500Switches(
		this, (SentechSTC1500Settings)camstate, camtitle, "", 0);

	MoiFrases mf = new MoiFrases(getClass());

	// Setup widgets
	dox_mode = new MuiDoxInput(this,
		new RefIntVar(adjstate.trigmode), -1,
		true, 131072);
	dox_mode.add(mf, "Single Shot", 's', true);
	dox_mode.add(mf, "Continuous", 'c', true);
	dox_mode.fixVarActive();

	dox_mode.setTip(mf,
		"In camera modes where initiation of each exposure is controlled "+
		"externally (to the camera), whether "+
		"the imaging board is to continuously generate periodic "+
		"exposure pulses.");

	lst_triggerinput = new MuiListInput(this,
		new RefIntVar(adjstate.triginput), mf, "Trigger Input",
		MuiStyle1.intWidth, true, 32);
	lst_triggerinput.addItem(mf, "None", 'n');
	lst_triggerinput.addItem(mf, "Rising Edge", '+');
	lst_triggerinput.addItem(mf, "Falling Edge", '-');
	lst_triggerinput.addItem(mf, "Snap Button", "Button", 'b');
	lst_triggerinput.fixVar();

	lst_triggerinput.setTip(mf,
		"In camera modes where initiation of each exposure is controlled "+
		"externally (to the camera), how each single exposure is to be "+
		"triggered: None (for use with Continuous), the rising edge of "+
		"an external trigger, the falling edge of an external trigger, or "+
		"by clicking Snap.");

	// Exposure
	ni_exposure = new MuiNumInput(this,
		mf, "Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(1.0e3*adjstate.linetime, 1.0e3*
		Math.pow(2., (double)0x10)*Math.pow(2., (double)0x7)*
		adjstate.linetime),
		new MoiStrDblTime(102, 3,
		MuiStyle1.intWidth, 7,
		2, 2),
		new MoiIncDecDbl(1.),
		MuiStyle1.intWidth,
		-1069481952);
	ni_exposure.setTip(mf,
		"In camera modes where the duration of each "+
		"exposure is controlled externally "+
		"(to the camera) and by the imaging board, "+
		"the duration of the exposure pulses.");

	// Frame rate
	ni_framerate = new MuiNumInput(this,
		mf, "Controlled Frame Rate", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(1./200., 15.),
		new MoiStrDblFreq(
		102,
		3, MuiStyle1.intWidth,
		786438,
		262144, 262144),
		new MoiIncDecDbl(1.),
		MuiStyle1.intWidth,
		-1069481952);
	ni_framerate.setTip(mf,
		"In camera modes where the initiation of each exposure is "+
		"controlled externally (to the camera) and where the imaging "+
		"board is generating periodic exposure pulses, the period, "+
		"or rate, of the exposure pulses.");

	// Retrigger period
	ni_trigerate = new MuiNumInput(this,
		mf, "Min. Retrigger Period", null,
		new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(1./200., 15.),
		new MoiStrDblFreq(
		102,
		3, MuiStyle1.intWidth,
		786528,
		64, 262144),
		new MoiIncDecDbl(.1),
		MuiStyle1.intWidth,
		-1069481952);
	ni_trigerate.setTip(mf,
		"The minimum period after application of one trigger "+
		"during which any additional triggers are ignored.");

	lst_bits = new MuiListInput(this,
		new RefIntVar(adjstate.bits), mf, "Bit Depth",
		MuiStyle1.intWidth, true, 32);
	// The 8-bit entry exists only for these models, and only they get this list in the layout. The
	// 10-bit entry needs maxbits 10.
	if (fpgaCL2E1Series(model))
		lst_bits.addItem(mf, "8 Bits", 8);
	
	if (adjstate.maxbits == 10)
		lst_bits.addItem(mf, "10 Bits", 10);
	
	lst_bits.fixVar();
	lst_bits.setTip(mf, "Capture all bits per pixel value for higher dynamic "+
		"range, 8 bits for smaller saved image sizes and reduced PCI bus "+
		"overhead.");
	
	// Standard buttons (sketch, info)
	btn_std = new MuiStdBtn(this,
		4194816,
		64);

	// Orientation, AOI
	addOrientWidget(mf);

	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(102, ni_framerate);
	flp_framerate.addFlip(116, ni_trigerate);

	// Final update of widgets
	getMuiInput(null);	// Updates MUI values into adjstate and camstate
	setMuiDisable(camstate);	// Updates disabling of widgets

	// Organize widgets
	// Trigger
	MuiBoxN box_trig = new MuiBoxN(mf, "Trigger", new GridBagLayout(),
		3407872);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, 
		ni_exposure);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST, 
		flp_framerate);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_triggerinput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
		dox_mode, MuiStyle.getScaledVerticalInsets(50));

	// Resolution
	MuiBoxN box_res = new MuiBoxN(mf, "Resolution", new GridBagLayout(),
		3407872);
	if(fpgaCL2E1Series(model)) {
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_bits);
	}
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		lst_orient);
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL, btn_aoiall,
		MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		GridBagConstraints.HORIZONTAL, btn_aoisub);

	// Set up capture card
	card0 = new MuiCard(393216);
	card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
	card0.addCard(mf, "Res", "Capt Res", box_res);
	card0.addCard(mf, "Trig", "Capt Trig", box_trig);

	// Set up controls card
    card = new MuiCard(1310720);
    card.addCard(mf, "Capt", 
    	new MuiBox1(mf, "Capture", new MuiBorderPanel(null, null, card0,
    	null, box_live)));
    card.addCard(mf, "Preset", pan_saved);

	// Set up main window panel
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.WEST, new MuiBox1(
		(fg == null ? pxlib.getBoardName()
		: pxlib.modelName(pxlib.getConfModel(fg.getUnitID()), true)), card));
	swingAdd(BorderLayout.CENTER, new MuiBox1(camtitle,
		new MuiBorderPanel(null, pan_camctrl, null, null,
		new MuiBox1(btn_std, 3407872))));

	pack();
	setVisible(true);

	super.setHooks();
}

/**
 * Resource cleanup
 */
public void dispose() {
	// Save current settings into keeper
	if (pan_camctrl != null) {
		try {
			// If the panel returns another state type, the keeper keeps its previous camstate;
			// adjstate is still saved.
			PIXCIDXXSentechSTC1500Parms.keeper.camstate[getUnitID()] =
				(SentechSTC1500Settings)pan_camctrl.getCameraState();
		}
		catch (ClassCastException ignore) {
		}
		// A clone is stored rather than this window's live adjstate.
		PIXCIDXXSentechSTC1500Parms.keeper.adjstate[getUnitID()] =
			(PIXCIDXXSentechSTC1500State)adjstate.clone();
	}

	// Resource cleanup
	if (pan_camctrl != null)
		pan_camctrl.dispose();

	super.dispose();
}

static public int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
}

/**
 * Camera-specific settings after current user input
 * (specified through Muis)
 *
 * @param	source	Pointer to Mui which originated this call, null forces
 *					update of all values
 */
void getMuiInput(Object source) {
	adjstate.bits = lst_bits.getTheVar().get();
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	// Both rate widgets are bound to adjstate.framerate, so only the one that was edited is read.
	// On a full update (null source) ni_trigerate is read last and wins.
	if (source == null || source == ni_framerate)
		adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if (source == null || source == ni_trigerate)
		adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

	super.getMuiInput(source);
}

/**
 * Sets Muis from internal state
 */
void setMuiInput() {
	lst_bits.updateVar(adjstate.bits);
	ni_exposure.updateVar(adjstate.exposure);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);

	super.setMuiInput();
}

/**
 * Disables (greys out) Muis whose corresponding controls may
 * be inactive in certain configurations
 *
 * @param	camstate	state specifying current camera control settings
 * @param	kpxvidstate state specifying imaging board
 */
void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
	SentechSTC1500Settings camstate1 = (SentechSTC1500Settings)camstate;

	// Bit depth is never greyed out.
	lst_bits.setActive(true, 0);

	// Previous activity is recorded so that a widget which becomes active below can switch to the
	// Trig card.
	boolean dox_modeactive = dox_mode.getActive();
	boolean lst_triggerinputactive = lst_triggerinput.getActive();
	boolean ni_frameratesactive = ni_framerate.getActive();
	boolean ni_exposureactive = ni_exposure.getActive();
	boolean ni_triderateactive = ni_trigerate.getActive();

	dox_mode.setActive(
		camstate1.triggerMode == 116, 0);

	lst_triggerinput.setActive(
		camstate1.triggerMode == 116, 0);

	ni_framerate.setActive(
		camstate1.triggerMode == 116 &&
		adjstate.triginput == 110 &&
		adjstate.trigmode == 99, 0);

	ni_exposure.setActive(
		camstate1.triggerMode == 116 &&
		camstate1.triggerType == 112, 0);

	ni_trigerate.setActive(
		adjstate.triginput == 43 ||
		adjstate.triginput == 45, 0);

	// Edge triggers ('+' is 43, '-' is 45) show the retrigger widget, page 't'; all others show
	// the frame rate widget, page 'f'.
	flp_framerate.setFlip(
		(adjstate.triginput == 43 ||
		adjstate.triginput == 45)
		? 116 : 102);

	// Flip cards for convenience if enabling an interactive value
	if ((!dox_modeactive && dox_mode.getActive()) ||
		(!lst_triggerinputactive && lst_triggerinput.getActive()) ||
		(!ni_frameratesactive && ni_framerate.getActive()) ||
		(!ni_exposureactive && ni_exposure.getActive()) ||
		(!ni_triderateactive && ni_trigerate.getActive())) {
		try {
			// During construction setMuiDisable runs before card and card0 exist, so they are null
			// then.
			if (card != null && card0 != null) {
				card.setCard("Capt");
				card0.setCard("Trig");
			}
		}
		catch (IllegalArgumentException ignore) {
		}
	}

	super.setMuiDisable(camstate, kpxvidstate);
}

/**
 * Get constraints on input values of formats and widgets controlling them
 *
 * @param	camstate	state specifying camera control setting to constrain
 * @param	vi			general video state
 */
void setMuiConstraints(CameraState camstate, Kpxvidstate vi) {
	SentechSTC1500Settings camstate1 = (SentechSTC1500Settings)camstate;
}

/**
 * Convert formats to what the camera is using and recalculate
 * (where needed) those widget values
 *
 * @param	camstate	camera settings to calculate from
 * @param	vi			video state
 */
void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vi) {
	SentechSTC1500Settings camstate1 = (SentechSTC1500Settings)camstate;

	// Bit depth
	adjstate.bits = ((vi.vidformat.dat.pixbits[0][0][0]));

	// Updates exposure from camera state
	setexp(camstate, vi);

	// EXTERNAL TRIGGER, EXTERNAL TRIGGER TYPE
	if ((vi.xcdxxformat.EXSYNC & 0x40) == 64) {
		// Set trigger widget based on trigger polarity
		switch (vi.xcdxxformat.PRINC & 0x10) {
			case 0:
				adjstate.triginput = 43;
				break;
			case 16:
				adjstate.triginput = 45;
				break;
		}
		adjstate.trigmode = 115;
	}
	else switch(vi.xcdxxformat.PRINC & 0x13) {
		// PRINC bit 0 is the trigger enable, bit 1 continuous and bit 4 the falling edge.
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
			// Continuous
			adjstate.triginput = 110;
			adjstate.trigmode = 99;
			break;
		case 19:
		case 17:
			adjstate.triginput = 45;
			adjstate.trigmode = 115;
			break;
	}

	framemode(vi);

	super.formatToCameraAndWidgets(camstate, vi);
}

/**
 * Convert camera settings to formats and recalculate (where needed)
 * dependent values
 *
 * @param	camstate	camera settings to calculate from
 * @param	vi			video state to calculate into
 */
void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vi) {
	SentechSTC1500Settings camstate1 = (SentechSTC1500Settings)camstate;

	// Force video mode
	camstate1.videoMode = 114;

	// Camera clock
	adjstate.camclock = 28.636e6;
	// Speed 'n' runs the camera at half clock; the maximum frame rate is halved further down to
	// match.
	if(camstate1.speed == 110)
		adjstate.camclock = 14.318e6;

	// Trigger polarity
	vi.xcdxxformat.PRINC &= ~4;
	// Trigger polarity is PRINC bit 2, the only bit kept by widgetsToCameraAndFormat.
	if (camstate1.triggerPolarity == 110)
		vi.xcdxxformat.PRINC |= 4;

	// External control
	if(camstate1.triggerMode == 99){
		adjstate.trigmode = 115;
		adjstate.triginput = 110;
	    vi.xcdxxformat.PRINC &= ~3;
	}
	else{
		// The reduced-height modes below apply only under trigger mode 'c', so here they are
		// forced off.
		camstate1.frameMode = 1;
		camstate1.scan = 110;
	}

	// Pixel sizes and vertical size
	vi.vidformat.pixelheight[0] = vi.vidformat.pixelheight[1] = 1;
	vi.vidformat.pixelwidth[0] = vi.vidformat.pixelwidth[1] = 1;
	vi.vidformat.yviddim[1] = 1024;
	vi.vidformat.is.voffset = 17;
	adjstate.maxframerate = 15.;
	// Later tests override earlier ones, so scan 'd' wins over frameMode. Full frame is 1024 lines
	// at 15 Hz, mode 2 gives 427 at 30 Hz, mode 4 gives 176 at 60 Hz, and speed 'n' halves each
	// rate.
	if (camstate1.frameMode == 2 &&
		camstate1.triggerMode == 99) {
		vi.vidformat.yviddim[1] = 427;
		vi.vidformat.is.voffset = 2;
		adjstate.maxframerate = 30.;
	}
	if (camstate1.frameMode == 4 &&
		camstate1.triggerMode == 99) {
		vi.vidformat.yviddim[1] = 176;
		vi.vidformat.is.voffset = 2;
		adjstate.maxframerate = 60.;
	}
	if (camstate1.scan == 100 &&
		camstate1.triggerMode == 99) {
		vi.vidformat.yviddim[1] = 241;
		vi.vidformat.is.voffset = 18;
		adjstate.maxframerate = 60.;
	}
	if (camstate1.speed == 110)
		adjstate.maxframerate /= 2;

	// Sets variety of derived settings
	setexp(camstate, vi);	// Includes framegrab rate
	ratecalc(camstate, vi);	// Apply rate limits
	framemode(vi);

	super.cameraToFormatAndWidgets(camstate, vi);
}

/**
 * Convert widget values into camera settings and formats.
 *
 * @param	camstate		camera settings to update
 * @param	vi				general video state
 * @param	editwidget	Pointer to widget we are editing
 */
void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vi,
	Object editwidget) {
	SentechSTC1500Settings camstate1 = (SentechSTC1500Settings)camstate;

	// Pixel bit depths
	vi.vidformat.vid.pixbits[0][0][0] = 10;
	vi.vidformat.vid.pixbits[0][0][1] = 10;
	vi.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	vi.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
	// Above 8 bits each pixel takes two bytes; the dimension fields at index 3 change with it.
	if (adjstate.bits > 8) {
		vi.vidformat.dat.pixmems[0] = 2;
		
		vi.vidformat.xviddim[3] = 2;
		vi.vidformat.xdatdim[3] = 2;
	}
	else {
		vi.vidformat.dat.pixmems[0] = 1;
		vi.vidformat.xviddim[3] = 4;
		vi.vidformat.xdatdim[3] = 4;
	}

    // Keep only trigger polarity bit
	vi.xcdxxformat.PRINC &= 4;
	vi.xcdxxformat.prin = 0;
	// PRINC now keeps only bit 2, the trigger polarity from cameraToFormatAndWidgets. Bits 0, 1
	// and 4 are rebuilt below from mode and trigger, and prin by ratecalc.
	if (adjstate.trigmode == 115 &&
		adjstate.triginput == 110) {
		// Single shot needs a trigger
		if (editwidget == lst_triggerinput)
			adjstate.trigmode = 99;
		else
			adjstate.triginput = 98;
	}

	if (adjstate.trigmode == 99)
		vi.xcdxxformat.PRINC |= 2;

	// A new exposure resets the rate to the maximum, so ratecalc picks the fastest period that
	// fits it.
	if (editwidget == ni_exposure)
		adjstate.framerate = adjstate.maxframerate;

	if (editwidget == lst_triggerinput) {
		// Switch to single shot if a trigger is selected
		if (pxlib == null || adjstate.triginput == 110)
			;
		else
			adjstate.trigmode = 115;
	}
	if (editwidget == dox_mode) {
		// Continuous mode needs no trigger
		if (pxlib != null && adjstate.trigmode == 99)
			adjstate.triginput = 110;
	}

	// External trigger
	switch(adjstate.triginput) {
		// '+' and '-' set bits 0 and 1, and bit 4 picks the edge. 'b' clears both, dropping bit 1
		// set above for continuous mode. 'n' clears only bit 0, so bit 1 from the mode stays.
		case 43:
			vi.xcdxxformat.PRINC |= 2;
			vi.xcdxxformat.PRINC |= 1;
			vi.xcdxxformat.PRINC &= ~0x10;
			break;
		case 45:
			vi.xcdxxformat.PRINC |= 2;
			vi.xcdxxformat.PRINC |= 1;
			vi.xcdxxformat.PRINC |= 0x10; // Falling
			break;
		case 98:
			vi.xcdxxformat.PRINC &= ~1;
			vi.xcdxxformat.PRINC &= ~2;
			break;
		case 110:
			vi.xcdxxformat.PRINC &= ~1;
			break;
	}

	// Must follow the trigger bits; ratecalc clears only PRINC bits 7 to 9.
	ratecalc(camstate, vi);
	framemode(vi);

	super.widgetsToCameraAndFormat(camstate, vi, editwidget);
}

/**
 * Calculate internal frame timing parameters given current camera settings.
 *
 * @param	camstate	camera settings to update
 * @param	vi			format to set parameters in
 */
private void ratecalc(CameraState camstate, Kpxvidstate vi) {
	SentechSTC1500Settings camstate1 = (SentechSTC1500Settings)camstate;

    // Clear frame timing fields
    vi.xcdxxformat.PRINC &= ~(0x380);
    vi.xcdxxformat.prin &= ~(0xFFFF);
    vi.xcdxxformat.EXSYNC &= ~(0x0);
    vi.xcdxxformat.exsync &= ~(0xFFFF);

	// Outside trigger mode 't' both counts stay 1 and psk 0.
	double prirwt = 1.;	// PRINC (i.e. readout) count
	double exsynct = 1.;	// EXSYNC count
    int psk = 0;
	if (camstate1.triggerMode == 116) {
		// el0 is one timing count: 1024 camera clock periods, e.g. 1024/28.636e6 ≈ 35.76 µs, or ≈
		// 71.5 µs at the halved 14.318e6 clock.
		double el0 = 1024./adjstate.camclock;

		// Exposure rate equation
		double exposure = adjstate.exposure/1.e3;
		// Exposure counts are the exposure in seconds over el0, floored at two line times; e.g.
		// 133.33 ms / 35.76 µs ≈ 3729 counts.
		exsynct = Math.max(2.*adjstate.linetime, exposure)/el0;

		// Readout rate equation
		double camrate = Math.max(1./(el0*adjstate.framerate)-exsynct, 4.);
        if (camstate1.triggerType == 112)
        		camrate = Math.max(camrate, adjstate.minrnl);
		prirwt = camrate;
		
		// Actual rate given time-quantized camrate
		adjstate.framerate = 1./((prirwt+exsynct)*el0);

		// Use clock divider to fit counts into 16-bit registers
		while (psk < 7
			&& (((int)(exsynct) > 0xFFFF)
			|| ((int)(prirwt) > 0xFFFF))) {
			exsynct /= 2.;
			prirwt /= 2.;
			psk++;
		}
			
		// The divider field holds only 0 to 7, so psk is capped there and the counts are cut to 16
		// bits.
		if (psk >= 7) {
			psk = 7;
			exsynct = Math.min(exsynct, 65535.);
			prirwt = Math.min(prirwt, 65535.);
		}
	}

    // psk goes into PRINC bits 7 to 9, the 0x380 field cleared at the top.
    vi.xcdxxformat.PRINC |= psk << 7;
    // Counts up to 65535 wrap to negative shorts here; setexp masks them with 0xFFFF to read them
    // back unsigned. The floor of 1 keeps a count from being zero.
    vi.xcdxxformat.prin = (short)Math.max(prirwt, 1.);
    vi.xcdxxformat.exsync = (short)Math.max(exsynct, 1.);
	
	vi.vidformat.is.framerate = IntX.doubleToRatio(
		adjstate.framerate, 0x40000000, 0);
}

/**
 * Recalculate (where needed) exposure and frame rate from camera settings
 *
 * @param	camstate	camera settings to look at
 * @param	vi			video state to look at
 */
private void setexp(CameraState camstate, Kpxvidstate vi) {
	SentechSTC1500Settings camstate1 = (SentechSTC1500Settings)camstate;
	// An unlisted shutter index keeps this default. At speed 'n' each entry is twice the
	// full-speed entry of the same index, e.g. index 0 gives 133.3 vs 66.7 ms.
	adjstate.exposure = 133.33333333333334;	// Default
	if(camstate1.speed == 110){
		switch(camstate1.shutter){
		  case 0:
			adjstate.exposure = 133.33333333333334;
			break;
		  case 1:
			adjstate.exposure = 66.66666666666667;
			break;
		  case 2:
			adjstate.exposure = 33.333333333333336;
			break;
		  case 3:
			adjstate.exposure = 16.666666666666668;
			break;
		  case 4:
			adjstate.exposure = 10.;
			break;
		  case 5:
			adjstate.exposure = 4.;
			break;
		  case 6:
			adjstate.exposure = 2.;
			break;
		  case 7:
			adjstate.exposure = 1.;
			break;
		  case 8:
			adjstate.exposure = .5;
			break;
		  case 9:
			adjstate.exposure = .2;
			break;
		}
	}
	else{
		switch(camstate1.shutter){
		  case 0:
			adjstate.exposure = 66.66666666666667;
			break;
		  case 1:
			adjstate.exposure = 33.333333333333336;
			break;
		  case 2:
			adjstate.exposure = 16.666666666666668;
			break;
		  case 3:
			adjstate.exposure = 8.333333333333334;
			break;
		  case 4:
			adjstate.exposure = 5.;
			break;
		  case 5:
			adjstate.exposure = 2.;
			break;
		  case 6:
			adjstate.exposure = 1.;
			break;
		  case 7:
			adjstate.exposure = .5;
			break;
		  case 8:
			adjstate.exposure = .25;
			break;
		  case 9:
			adjstate.exposure = .1;
			break;
		}
	}

	double el0 = 1024./adjstate.camclock;

	if(camstate1.triggerMode == 116){
        // Derive timing from the count registers
        int exsynct = (vi.xcdxxformat.exsync & 0xFFFF);
        int prirwt = (vi.xcdxxformat.prin & 0xFFFF);
        int psk = (vi.xcdxxformat.PRINC & 0x380) >> 7;
        double exptime = exsynct*el0*Math.pow(2., (double)psk);
        double readtime = prirwt*el0*Math.pow(2., (double)psk);
		adjstate.framerate = 1.0/(exptime + readtime);
		
        // Exposure is taken from the registers only for trigger type 'p'; otherwise the shutter
        // table value stands.
        if (camstate1.triggerType == 112)
        		adjstate.exposure = exptime*1.e3;
	}
}

/**
 * Sets field periodicity to match the trigger mode
 *
 * @param	vi	video state to look at & update
 */
private void framemode(Kpxvidstate vi) {
	SentechSTC1500Settings camstate =
		(SentechSTC1500Settings)this.camstate;
	// Combinations matching no branch leave fieldperiodicity unchanged.
	if (camstate.triggerMode == 99) {
		vi.vidformat.is.fieldperiodicity = 1;
	}
	else if ((vi.xcdxxformat.PRINC & 1) == 1
		&& adjstate.trigmode == 99
		&& camstate.triggerMode == 116) {
		vi.vidformat.is.fieldperiodicity = 8;
	}
	else if ((vi.xcdxxformat.PRINC & 1) == 1
		&& adjstate.trigmode == 115
		&& camstate.triggerMode == 116) {
		vi.vidformat.is.fieldperiodicity = 2;
	} else if ((vi.xcdxxformat.PRINC & 3) == 2
		&& camstate.triggerMode == 116) {
		vi.vidformat.is.fieldperiodicity = 1;
	} else if ((vi.xcdxxformat.PRINC & 3) == 0
		&& camstate.triggerMode == 116) {
		vi.vidformat.is.fieldperiodicity = 4;
	}
}

public void muiAction(Object source, Object action, Object extra) {
	if (source.equals(btn_std) && action instanceof Integer) {
		switch((Integer)action) {
		// These codes add up to the 4194816 flags given to btn_std: 512 is the sketch button and
		// 4194304 the info button.
		case 512:
			mesgAdjustSketch();
			return;
		case 4194304:
			// One info dialog is created and then reused for later clicks.
			synchronized (this) {
				if (dlg_info != null) {
					dlg_info.setVisible(true);
				} else {
					dlg_info = MuiDialog.makeMuiDialog(this.getMuiWindow(),
						this, this.camtitle, false,
						new MuiScrollPanel(
							new SentechSTC1500Description()));
				
				}
			}
			return;
		}
	}
	
	// Widget values are pulled into adjstate before the base class handles the action.
	if (source instanceof MuiInput) {
		getMuiInput(source);
	}
	super.muiAction1(source, action);
}

}
