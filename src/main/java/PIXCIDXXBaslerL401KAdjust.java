/*
 * Builds the capture adjustment window for a Basler L401k/L402k line-scan camera on a frame
 * grabber, joining a serial camera control panel with widgets for exposure mode, line rate,
 * exposure, trigger input, V drive and lines per image. The constructor restores per-unit camera
 * state, adjustment state and serial parameters from the shared keeper, works on clones of them,
 * and dispose writes them back. The conversion methods move values among the camera state, the
 * grabber video format (PRINC bits, exsync/prin counts, widths) and the widgets, with ratecalc and
 * formatToCameraAndWidgets as inverse conversions. exportCameraToFormat and downloadFormatToCamera
 * store the camera's serial upload stream inside the format's control data and read it back out.
 * An inner panel reads stamp values from captured pixels.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXBaslerL401KAdjust extends XCAPCaptureAdjustPanel implements
	MuiInputee
{
    /**
     * Shared holder whose arrays are indexed by unit ID, so state outlives this panel and is
     * picked up by the next panel opened on the same unit.
     */
    final PIXCIDXXBaslerL401KParms keeper = PIXCIDXXBaslerL401KParms.keeper;
    /**
     * Same object as captadjparms. It holds the widget-side values: linerate in Hz, exposure in
     * microseconds, ydim, triginput, vertinput, camclock in Hz and trt, which is added to seconds
     * in the rate maths.
     */
    PIXCIDXXBaslerL401KState adjstate=null;
    BaslerL401KControl pan_camctrl;

    MuiListInput lst_expMode;
    MuiNumInput ni_linerate;
    MuiNumInput ni_exposure;
    MuiNumInput ni_ydim;

    MuiBoxN box_trig;
    MuiCard card;
    MuiCard card0;

    MuiListInput lst_triginput;
    MuiListInput lst_vertinput;

    /**
     * Selects the limits and camclock in initModelAndWidgets and the name in cameraName; model 14
     * selects the horizontal offset in cameraToFormatAndWidgets.
     */
    int submodel;
    int model;

    public PIXCIDXXBaslerL401KAdjust (MuiFrame mainframe, Kpxlib pxlib,
    	VideoImageObj imageobj, ImageVorkerVideo imagevorker, int options,
    	int model, int submodel, String title0)
    {
	super(mainframe, pxlib, imageobj, imagevorker, true, options);
	this.submodel = submodel;
	this.model = model;

	// Options bit 1 forces a fresh camera state; otherwise the stored one is reused.
	if ((options & 1)!=0 || keeper.camstate[getUnitID()]==null)
	    keeper.camstate[getUnitID()] = new BaslerL401KState();
	// The stored adjustment state is cloned, so edits reach the keeper only when dispose stores
	// them.
	if ((options & 1)==0 && keeper.adjstate[getUnitID()]!=null)
	    captadjparms = adjstate =
	    	(PIXCIDXXBaslerL401KState)keeper.adjstate[getUnitID()].clone();
	else captadjparms = adjstate = new PIXCIDXXBaslerL401KState();

	// Options bit 4 forces new serial parameters. Otherwise the stored ones are reopened when
	// there is an image object, unless ctrlmode is OFFLINE.
	if ((options & 4)!=0 ||
	    keeper.camlinkparm[getUnitID()]==null)
	    keeper.camlinkparm[getUnitID()] =
	    	new KxclibCamLinkSerialControlParms(imageobj!=null);
	else if (imageobj!=null && keeper.camstate[getUnitID()].ctrlmode!=CameraState.OFFLINE)
	    keeper.camlinkparm[getUnitID()].open=1;

	// A working copy; the keeper copy is replaced from the control panel in dispose.
	camstate = (BaslerL401KState)keeper.camstate[getUnitID()].clone();

	// Without an image object, the nullPxlib placeholders replace the unit's serial parameters and
	// a live serial control; options bit 0x40 passes NOSHOWANDTELL.
	camctrl = pan_camctrl =
		new BaslerL401KControl (this, (BaslerL401KState)camstate,
			imageobj==null? nullPxlibCameraLinkSerialControlParms():keeper.camlinkparm[getUnitID()],
			title0, cameraName(submodel),
			imageobj==null? nullPxlibCameraLinkSerialControl():new KxclibCamLinkSerialControl(pxlib,
				imageobj!=null? imageobj.getUnitID(): 0),
			(options & 0x40)!=0? CameraControlPanel.NOSHOWANDTELL:0);


	MoiFrases mf = new MoiFrases (getClass());

	/* global control : inputted */

	lst_expMode = new MuiListInput (this,
		new RefIntVar (((BaslerL401KState)camstate).expMode), mf,
		"Camera Exp. Mode", MuiStyle.intWidth, true, 32);
	// Each item's value is a two-character code from IntX.CC; setMuiDisable and the conversion
	// methods test these same codes, so they must change together.
	lst_expMode.addItem(mf, "Free Run Prog.",
		IntX.CC('p','f'));
	lst_expMode.addItem(mf, "Free Run Edge",
		IntX.CC('e','f'));
	lst_expMode.addItem(mf, "EXSYNC Level",
		IntX.CC('l','x'));
	lst_expMode.addItem(mf, "EXSYNC Prog.",
		IntX.CC('p','x'));
	lst_expMode.addItem(mf, "EXSYNC Edge",
		IntX.CC('e','x'));
	lst_expMode.fixVar();
	lst_expMode.setTip(mf,
		"Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Basler camera's manual for more information.");

	/* Box 1 : Capture/Timing/Trigger */

	lst_triginput = new MuiListInput (this, new RefIntVar(adjstate.triginput),
		mf, "H Trigger Input", MuiStyle.intWidth, true,
		32);
	// These codes become PRINC bits in widgetsToCameraAndFormat: '+' sets 0x01, '-' sets 0x01 and
	// 0x10, 'n' clears 0x01.
	lst_triginput.addItem(mf, "None", 'n');
	lst_triginput.addItem(mf, "Rising Edge", '+');
	lst_triginput.addItem(mf, "Falling Edge", '-');
	lst_triginput.fixVar();
	lst_triginput.setTip(mf,
		"In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

	lst_vertinput = new MuiListInput (this, new RefIntVar(adjstate.vertinput),
		mf, "V Drive", MuiStyle.intWidth, true,
		32);
	// 'm' sets PRINC bit 0x8000 and 's' clears it.
	lst_vertinput.addItem(mf, "Mastered", 'm');
	lst_vertinput.addItem(mf, "Slaved", 's');
	lst_vertinput.fixVar();
	lst_vertinput.setTip(mf,
		"Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

	// Range in Hz, replaced per submodel by initModelAndWidgets.
	ni_linerate = new MuiNumInput (this, mf, "Controlled Line Rate", null,
		new RefDblVar(adjstate.linerate),
		new MoiConstraintDblFreq (0.003d, 58e03d),
		new MoiStrDblFreq ('f', 3, MuiStyle.intWidth, 0xC0006,
		0x40000, 0x40000),
		new MoiIncDecDbl (1d), MuiStyle.intWidth, 0xC0410020);
	ni_linerate.setTip(mf,
		"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");


	// Range in microseconds: one count at a 30 MHz camclock is 4/30 = 0.1333 us, and the top is
	// 65536 counts times the largest divider 2^7 times 0.1333 us, about 1,118,481 us.
	ni_exposure = new MuiNumInput	(this, mf, "Controlled Exposure", null,
		new RefDblVar(adjstate.exposure),
		new MoiConstraintDblTime(0.13333333333333333,
			Math.pow(2,7d)*Math.pow(2,16)*4d/30d),
		new MoiStrDblTime ('f', 3, MuiStyle.intWidth,
			15, 1,
			1),
		new MoiIncDecDbl (10d), MuiStyle.intWidth, 0xC0410020);
	ni_exposure.setTip(mf,
		"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

	// Stored into both y sample counts of the video resolution.
	ni_ydim = new MuiNumInput (this, mf, "Lines per Image", null,
		new RefIntVar(adjstate.ydim),
		new MoiConstraintLong (1L, Integer.MAX_VALUE),
		new MoiStrLong (10),
		new MoiIncDecLong (1L), MuiStyle.intWidth,
		0x410020);
	ni_ydim.setTip(mf,
		"The number of consecutive camera lines that are collected and thus the height of the image.");

		// Must run after ni_exposure and ni_linerate exist, because it replaces their constraints
		// and sets camclock for ratecalc. It throws IllegalArgumentException for submodels other
		// than 2367 and 2368, which ends construction.
		initModelAndWidgets();

	// Copies the widgets' starting values into adjstate.
	getMuiInput(null);
	setMuiDisable (camstate);

	box_trig = new MuiBoxN (mf, "Timing & Trigger",
		new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd (box_trig, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,lst_expMode);
	AwtX.gridBagAdd (box_trig, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,ni_linerate);
	AwtX.gridBagAdd (box_trig, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,ni_exposure);
	AwtX.gridBagAdd (box_trig, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,lst_triginput);
	AwtX.gridBagAdd (box_trig, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,lst_vertinput);

	MuiBoxN box_res = new MuiBoxN (mf, "Resolution",
		new GridBagLayout(), 0x340000);
	AwtX.gridBagAdd (box_res, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,ni_ydim);

	// card0 and card are built only after setMuiDisable has already run once, so setMuiDisable
	// checks both for null before switching cards.
	card0 = new MuiCard(0x60000);
	card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
	card0.addCard(mf, "Trig", "Capt Trig", box_trig);
	card0.addCard(mf, "Res", "Capt Res", box_res);
	card = new MuiCard(0x140000);
	card.addCard(mf, "Capt", new MuiBox1(mf, "Capture",
			new MuiBorderPanel(null,null,card0,null,box_live)));
	card.addCard(mf, "Stamp", new MuiBox1(mf, "Data Stamp",
			new AoiStampPanel(this,imageobj,imagevorker)));
	card.addCard(mf, "Preset", pan_saved);

	/* Final layout */

	swingSetLayout (new BorderLayout());
	// Card names "Capt" and "Trig" are what setMuiDisable selects when a trigger control becomes
	// active.
	swingAdd("Center", new MuiBox1 (title0, pan_camctrl));
	swingAdd("West", new MuiBox1(imageobj==null? pxlib.getBoardName():
			pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()),true), card));
	pack();
	setDefaultLocation();
	setVisible (true);

	// With bit 0x40 set, hooks are left to the overriding setHooks below, which runs showAndTell
	// first.
	if ((options & 0x40)==0) super.setHooks();
    }

    protected void setHooks() {
	// The instanceof test also fails for null, so showAndTell is never called on a missing panel.
	if ((_options & 0x40)!=0 &&
		pan_camctrl instanceof BaslerL401KControl) pan_camctrl.showAndTell();
	super.setHooks();
    }

    /**
     * Writes the panel's camera state, serial parameters and a clone of adjstate back into the
     * keeper before disposing. A ClassCastException leaves the stored camera state unchanged.
     */
    public void dispose() {
	if (pan_camctrl!=null) {
	    try {
		keeper.camstate[getUnitID()] =
			(BaslerL401KState)pan_camctrl.getCameraState();
	    } catch (ClassCastException ex) { }
	    // Serial parameters are stored only when their class matches the stored ones.
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
	    	keeper.camlinkparm[getUnitID()].getClass().getName()))
		keeper.camlinkparm[getUnitID()] =
		    (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
	    keeper.adjstate[getUnitID()] = (PIXCIDXXBaslerL401KState)adjstate.clone();
	}
	if (pan_camctrl!=null) pan_camctrl.dispose();
	super.dispose();
    }

    public static int getAdjustPanelType() { return TYPECAMERACUSTOM;}


    /*
    **	Utilities
    */

    protected void snapExsyncParameters
    	(RefString ret, Object[] args)
    {
	// Hands the trigger box and mode list to snapParameters to fill ret.
	snapParameters (ret, args, box_trig, lst_expMode);
    }

    /* Get/set MUI I/O */

    void getMuiInput (Object src) {
	// Widget to adjstate direction; muiAction calls it on every MuiInput action, so conversions
	// see current values.
	adjstate.triginput = lst_triginput.getTheVar().get();
	adjstate.vertinput= lst_vertinput.getTheVar().get();
	adjstate.linerate = ((RefDbl)ni_linerate.getTheVar()).get();
	adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
	adjstate.ydim     = ((RefInt)ni_ydim.getTheVar()).get();
	super.getMuiInput(src);
    }

    /**
     * Reverse direction: pushes adjstate and the camera's exposure mode back into the widgets.
     */
    void setMuiInput () {
	lst_expMode.updateVar (((BaslerL401KState)camstate).expMode);
	ni_ydim.updateVar  (adjstate.ydim);
	ni_linerate.updateVar (adjstate.linerate);
	ni_exposure.updateVar (adjstate.exposure);
	lst_triginput.updateVar (adjstate.triginput);
	lst_vertinput.updateVar (adjstate.vertinput);
	super.setMuiInput();
    }

    /**
     * Enables widgets from the channel state and exposure mode, then brings the trigger card
     * forward if any of the three trigger controls has just become active.
     */
    void setMuiDisable (CameraState camprefs, Kpxvidstate xvidstate) {
	BaslerL401KState c = (BaslerL401KState)camprefs;
    	lst_expMode.setActive (pan_camctrl.isChannelOpenOrOffline(), 0);

	/* remember previous active state */
    
 	boolean wasactive_linerate = ni_linerate.getActive();
 	boolean wasactive_exposure = ni_exposure.getActive();
 	boolean wasactive_triginput = lst_triginput.getActive();
 	boolean channelopen = pan_camctrl.isChannelOpenOrOffline();
    
    	// Line rate applies only when the grabber paces lines: no H trigger and neither free-run
    	// mode. Example: 'l','x' with triginput 'n' enables it, but switching triginput to '+'
    	// disables it.
    	ni_linerate.setActive (channelopen &&
		adjstate.triginput=='n' &&
		c.expMode!=IntX.CC('p','f') &&
		c.expMode!=IntX.CC('e','f'), 0);
    	// Exposure is editable only in "EXSYNC Level" and "EXSYNC Edge".
    	ni_exposure.setActive (channelopen &&
		(c.expMode==IntX.CC('l','x') || c.expMode==IntX.CC('e','x')), 0);
    	lst_triginput.setActive (channelopen &&
		(c.expMode!=IntX.CC('p','f')) &&
		c.expMode!=IntX.CC('e','f'), 0);
    
    	/* show the trigger card, if a control has just become active */

 	if (!wasactive_linerate && ni_linerate.getActive() ||
 		!wasactive_exposure && ni_exposure.getActive() ||
 		!wasactive_triginput && lst_triginput.getActive()) try {
 	    // An IllegalArgumentException from setCard is ignored, and the card stays as it was.
 	    if (card!=null && card0!=null) {
 		card.setCard("Capt");
 		card0.setCard("Trig");
 	    }
 	} catch (IllegalArgumentException ex) { }
    
	super.setMuiDisable (camprefs, xvidstate);
    }

    private void initModelAndWidgets () {
	// Both models share the exposure range and the 30 MHz camclock and differ only in the maximum
	// line rate, 7100 Hz against 14100 Hz.
	switch (submodel) {
	case 2367:
	    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.13333333333333333,
		    Math.pow(2,16)*Math.pow(2,7d)*4d/30d));
	    ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001d, 7100d));
	    adjstate.camclock = 30e06;
	    break;
	case 2368:
	    ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(0.13333333333333333,
		    Math.pow(2,16)*Math.pow(2,7d)*4d/30d));
	    ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(0.001d, 14100d));
	    adjstate.camclock = 30e06;
	    break;
	default:
	    throw new IllegalArgumentException();
	}
    }

    /* delegates MuiInputee */

    public void muiAction (Object src, Object a, Object b) {
	// A widget change first refreshes adjstate. An exposure-mode change is then copied into the
	// camera control's own list and dispatched there, and it returns without reaching muiAction1.
	if (src instanceof MuiInput)
	    getMuiInput(src);
	if (src==lst_expMode) {
	    /* forward to the camera control's own exposure mode */
	    pan_camctrl.lst_expMode.updateVar(lst_expMode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_expMode, null, null);
	    return;
	}
	super.muiAction1(src, a);
    }

    void setMuiConstraints (CameraState camprefs, Kpxvidstate xvidstate) {
	BaslerL401KState c = (BaslerL401KState)camprefs;
	// Adds nothing to the superclass constraints; the cast still throws ClassCastException for
	// other state types.
	super.setMuiConstraints (camprefs, xvidstate);
    }

    /* Model and widgets */

    void formatToCameraAndWidgets (CameraState camprefs,
		Kpxvidstate xvidstate)
    {
	// Rebuilds camera state and widget values from a video format, inverting
	// cameraToFormatAndWidgets and ratecalc.
	BaslerL401KState c = (BaslerL401KState)camprefs;

	// A width over 4080 can only include the 16 stamp pixels, so stamp is turned on. Example:
	// width 4096 gives stamp 1, aoiWidth 4080 and aoiLeft clamped to at most 0. Stamp is never
	// cleared here.
	if (xvidstate.vidformat.xdatdim[1]>4080) c.stamp = 1;

	c.aoiWidth = c.stamp==1? xvidstate.vidformat.xdatdim[1]-16: xvidstate.vidformat.xdatdim[1];
	c.aoiLeft = Math.min(c.aoiLeft, 4080-c.aoiWidth);

	// outputMode keeps pixel bits in its low nibble and pixels per clock in bits 8 to 11, the
	// fields cameraToFormatAndWidgets decodes.
	c.outputMode =
	    (c.outputMode&~0xf) |
                (xvidstate.vidformat.dat.pixbits[0][0][0]);
	c.outputMode =
	    (c.outputMode&~0xf00) |
		((xvidstate.vidformat.is.pixelsperclock<<8));

	double period0 = 4d/adjstate.camclock;
	// Counts are masked to 16 bits because ratecalc stores values up to 65535 in shorts, which
	// read back negative without the mask.
	int exsync0 = ((int)xvidstate.xcdxxformat.exsync)&0xffff;
	int prin0 =   ((int)xvidstate.xcdxxformat.prin)&0xffff;
	int PRINC =   ((int)xvidstate.xcdxxformat.PRINC);
	double freqdiv = ((double)((PRINC&0x380)>>7));
	// Example at 30 MHz, divider bits 0: exsync 750 and prin 6750 give exposure 750 x 0.1333 us =
	// 100 us and period 900 us, so with trt 0 the line rate is 1/(0.0001+0.0009) = 1000 Hz.
	double exposure = exsync0*period0*Math.pow(2,freqdiv);
	double period = prin0*period0*Math.pow(2,freqdiv);

	adjstate.exposure = exposure * 1e06;
	adjstate.linerate = 1d/(exposure+period+adjstate.trt);

	// EXSYNC Edge shows the exposure as the whole line period in microseconds; the programmed and
	// free-run modes take the camera's exposure times 1000.
	if (c.expMode==IntX.CC('e','x'))
	    adjstate.exposure = 1e06/adjstate.linerate;
	if (c.expMode==IntX.CC('p','x'))
	    adjstate.exposure = c.exposure*1000d;
	if (c.expMode==IntX.CC('p','f') ||
		c.expMode==IntX.CC('e','f'))
	{
	    adjstate.exposure = c.exposure*1000d;
	    // A zero camera period keeps the rate derived from the counts.
	    if (c.period!=0d)
		adjstate.linerate = 1d/c.period;
	    adjstate.triginput = 'n';
	}

	framemode(xvidstate);

	switch (xvidstate.xcdxxformat.PRINC & 0x8000) {
	case 0:
	    adjstate.vertinput = 's';
	    break;
	case 0x8000:
	    adjstate.vertinput = 'm';
	    break;
	}

	// All four combinations of bits 0x01 and 0x10 are covered, so triginput always ends set from
	// PRINC; 0x10 alone counts as none.
	switch (xvidstate.xcdxxformat.PRINC & (0x01|0x10)) {
	case 0:
	case 0x10:
	    adjstate.triginput = 'n';
	    break;
	case 0x01:
	    adjstate.triginput = '+';
	    break;
	case 0x01|0x10:
	    adjstate.triginput = '-';
	    break;
	}

	adjstate.ydim = xvidstate.vidres.y.datsamples;

	super.formatToCameraAndWidgets (camprefs, xvidstate);
    }

    void cameraToFormatAndWidgets (CameraState camprefs,
		Kpxvidstate xvidstate)
    {

	// Writes camera state into the video format: pixel depth, widths, offset, pixels per clock
	// and, outside free run, the trigger counts.
	BaslerL401KState c = (BaslerL401KState)camprefs;

	// In EXSYNC Edge the exposure is zeroed before ratecalc, which yields an exsync count of 0
	// that is raised to 1, and the whole line period goes into prin.
	if (c.expMode==IntX.CC('e','x'))
	    adjstate.exposure = 0;
	if (c.expMode==IntX.CC('p','x'))
	    adjstate.exposure = c.exposure*1000d;

	xvidstate.vidformat.dat.pixbits[0][0][0] =
		c.outputMode & 15;
	xvidstate.vidformat.dat.pixbits[0][0][1] =
		c.outputMode & 15;

	// 8 bits uses 1 memory unit per pixel with a width multiple of 4, and 10 bits uses 2 with a
	// multiple of 2; other depths leave these fields unchanged.
	switch (c.outputMode & 15) {
	case 8:
	    xvidstate.vidformat.dat.pixmems[0] = 1;
	    xvidstate.vidformat.xviddim[3] = 4;
	    xvidstate.vidformat.xdatdim[3] = 4;
	    break;
	case 10:
	    xvidstate.vidformat.dat.pixmems[0] = 2;
	    xvidstate.vidformat.xviddim[3] = 2;
	    xvidstate.vidformat.xdatdim[3] = 2;
	    break;
	}

	xvidstate.vidformat.xviddim[1] = c.aoiWidth;
	xvidstate.vidformat.xdatdim[1] = c.aoiWidth;

	// Model 14 uses offset 3, or 2 when the full 4080-pixel AOI carries the stamp; other models
	// use 0. The stamp adds 16 pixels of width.
	if (model==14) {
	    xvidstate.vidformat.is.hoffset = 3;
	    if (c.stamp==1) {
		xvidstate.vidformat.xviddim[1] = c.aoiWidth+16;
		xvidstate.vidformat.xdatdim[1] = c.aoiWidth+16;
		if (c.aoiWidth==4080)
		    xvidstate.vidformat.is.hoffset = 2;
	    }
	}
	else {
	    xvidstate.vidformat.is.hoffset = 0;
	    if (c.stamp==1) {
		xvidstate.vidformat.xviddim[1] = c.aoiWidth+16;
		xvidstate.vidformat.xdatdim[1] = c.aoiWidth+16;
	    }
	}

	// Rounds the width down to a multiple of index 3, with one multiple as the minimum. Example:
	// width 1001 at 8 bits becomes 4 x 250 = 1000.
	xvidstate.vidformat.xviddim[1] = Math.max(xvidstate.vidformat.xviddim[3]*
		(xvidstate.vidformat.xviddim[1]/xvidstate.vidformat.xviddim[3]),
			xvidstate.vidformat.xviddim[3]);
	xvidstate.vidformat.xdatdim[1] = Math.max(xvidstate.vidformat.xdatdim[3]*
		(xvidstate.vidformat.xdatdim[1]/xvidstate.vidformat.xdatdim[3]),
			xvidstate.vidformat.xdatdim[3]);

	switch (c.outputMode & 3840) {
	case 256:
	    xvidstate.vidformat.is.pixelsperclock = 1;
	    break;
	case 512:
	    xvidstate.vidformat.is.pixelsperclock = 2;
	    break;
	}

	// Free run needs no grabber pacing: the trigger is forced to none, PRINC bits 0x1 and 0x2 are
	// cleared and both counts are 1.
	if (c.expMode==IntX.CC('p','f') ||
		c.expMode==IntX.CC('e','f'))
	{
		adjstate.triginput = 'n';
		xvidstate.xcdxxformat.PRINC &= ~1;
		xvidstate.xcdxxformat.PRINC &= ~2;
		xvidstate.xcdxxformat.exsync = 1;
		xvidstate.xcdxxformat.prin = 1;
	}
	else {
	    ratecalc(c,xvidstate);
	    framemode(xvidstate);
	}

	super.cameraToFormatAndWidgets (camprefs, xvidstate);
    }

    void widgetsToCameraAndFormat (CameraState camprefs,
		Kpxvidstate xvidstate, Object src)
    {
	// Builds the format from the widgets. PRINC starts from fixed base bits on every call, so
	// earlier trigger and drive settings never leak through.
	BaslerL401KState c = (BaslerL401KState)camprefs;

	xvidstate.xcdxxformat.PRINC = 0;
	xvidstate.xcdxxformat.EXSYNC = 0;

	xvidstate.xcdxxformat.PRINC |= 0x2;
	xvidstate.xcdxxformat.PRINC |= 0x4;
	xvidstate.xcdxxformat.PRINC |= 0x8;
	xvidstate.xcdxxformat.PRINC |= 0x40;
	xvidstate.xcdxxformat.PRINC |= 0x1000;
	xvidstate.xcdxxformat.PRINC |= 0x8000;

	// In EXSYNC Edge, exposure and line rate are reciprocals: an exposure of 500 us gives 2000 Hz,
	// and 2000 Hz gives 500 us.
	if (c.expMode==IntX.CC('e','x')) {
	    if (src==ni_exposure) adjstate.linerate = 1e06/adjstate.exposure;
	    if (src==ni_linerate) adjstate.exposure = 1e06/adjstate.linerate;
	}

	if (c.expMode==IntX.CC('p','f') ||
		c.expMode==IntX.CC('e','f'))
	{
	    adjstate.triginput = 'n';
	}
	else {
	    // An exposure edit resets the line rate to the widget maximum, and ratecalc then uses the
	    // remainder as the period. Example for L401k with 100 us and trt 0: the period is 140.85 -
	    // 100 = 40.85 us.
	    if (src==ni_exposure)
		adjstate.linerate =
		    ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
	    ratecalc(c,xvidstate);
	    framemode(xvidstate);
	}

	switch (adjstate.triginput) {
	case '+':
	    xvidstate.xcdxxformat.PRINC |= 0x01;
	    xvidstate.xcdxxformat.PRINC &= ~0x10;
	    break;
	case '-':
	    xvidstate.xcdxxformat.PRINC |= 0x01;
	    xvidstate.xcdxxformat.PRINC |= 0x10;
	    break;
	case 'n':
	    xvidstate.xcdxxformat.PRINC &= ~0x01;
	    break;
	}

	switch (adjstate.vertinput) {
	case 'm':
	    xvidstate.xcdxxformat.PRINC |= 0x8000;
	    break;
	case 's':
	    xvidstate.xcdxxformat.PRINC &= ~0x8000;
	    break;
	}

	// Captured and video line counts are kept equal.
	xvidstate.vidres.y.datsamples = adjstate.ydim;
	xvidstate.vidres.y.vidsamples = adjstate.ydim;

	super.widgetsToCameraAndFormat(camprefs, xvidstate, src);
    }

    /**
     * Converts exposure and line rate into 16-bit exsync and prin counts of 4/camclock seconds
     * each, plus a power-of-two divider in PRINC bits 7 to 9.
     */
    private void ratecalc (CameraState camprefs, Kpxvidstate xvidstate) {
    	BaslerL401KState c = (BaslerL401KState)camprefs;

	xvidstate.xcdxxformat.prin = 0;
	xvidstate.xcdxxformat.exsync = 0;

	double tprin = 4d/adjstate.camclock;
	// The period is what is left of one line after the exposure and trt, and it never goes below
	// zero.
	double period = Math.max(0d, 1d/adjstate.linerate-adjstate.trt-adjstate.exposure/1e06);
	double exsync = (adjstate.exposure/1e06)/tprin;
	double prin = period/tprin;
	int frequencydiv = 0;

	/* halve the counts until they fit in 16 bits, raising the frequency divider */
	while (frequencydiv<=7 && ((int)exsync>65535 || (int)prin>65535)) {
	    exsync /= 2d;
	    prin /= 2d;
	    frequencydiv++;
	}

	// The loop can end with the divider at 8, but the divider field holds only 0..7, so the
	// divider is capped at 7, the last halving is undone and both counts are capped at 65535.
	if (frequencydiv>=8) {
	    frequencydiv = 7;
	    exsync = Math.min(exsync*2d,65535d);
	    prin = Math.min(prin*2d,65535d);
	}

	// An external H trigger paces the lines itself, so the period count is fixed at 1.
	if (adjstate.triginput!='n') prin = 1;

	// A zero exposure or period still gets a count of 1.
	exsync = Math.max(1,exsync);
	prin = Math.max(1,prin);

	// The divider goes into PRINC bits 7-9, which are cleared first, as cameraToFormatAndWidgets
	// passes the current format.
	xvidstate.xcdxxformat.PRINC &= ~0x380;
	xvidstate.xcdxxformat.PRINC |= (frequencydiv<<7);
	// The results of IntX.round are stored as shorts, so values above 32767 become negative;
	// formatToCameraAndWidgets masks them back.
	xvidstate.xcdxxformat.exsync = (short)IntX.round(exsync);
	xvidstate.xcdxxformat.prin = (short)IntX.round(prin);
    }

    private void framemode (Kpxvidstate xvidstate) {
	// fieldperiodicity ends as 1 whatever bit 0x01 holds.
	xvidstate.vidformat.is.fieldperiodicity = 1;

	if ((xvidstate.xcdxxformat.PRINC&0x01)!=0)
	    xvidstate.vidformat.is.fieldperiodicity = 1;
    }

    /* Name utilities */

    private String cameraName (int camid) {
  	// Unknown ids give an empty name.
  	switch (camid) {
  	case 2367 : return "L401k";
  	case 2368 : return "L402k";
  	}
  	return "";
    }

    protected void exportCameraToFormat
	(CameraState camprefs, Kpxvidstate xvidstate)
    {
	// Keeps the reset, transmit-EOT, receive-EOT and init sections at the front of cntldata8 and
	// replaces whatever follows with the camera's upload stream. cntldata8 must be at least as
	// long as those four sections, or arraycopy throws.
	if (pan_camctrl==null)
	    return;
	try {
	    int start = xvidstate.camcntl.cntlcntreset +
			xvidstate.camcntl.cntlcntxmteot +
			xvidstate.camcntl.cntlcntrcveot +
			xvidstate.camcntl.cntlcntinit;
	    byte[] dsb = pan_camctrl.getUploadDataStream
			(BaslerL401KControl.STREAMFORMAT_LENGTHDATA);
	    byte[] nacd = new byte[start+dsb.length];
	    System.arraycopy(xvidstate.camcntl.cntldata8, 0, nacd, 0, start);
	    System.arraycopy(dsb, 0, nacd, start, dsb.length);
	    xvidstate.camcntl.cntldata8 = nacd;
	    // cntlcntadj records the stream length that downloadFormatToCamera reads back.
	    xvidstate.camcntl.cntlcntadj = dsb.length;
	    xvidstate.camcntl.cntlrcvtout =
		    Math.max (xvidstate.camcntl.cntlrcvtout,
		    pan_camctrl.getUploadDataTimeout());
	    // Timeout and retries are only ever raised, to at least the camera's own needs, with
	    // retries plus one.
	    xvidstate.camcntl.cntlretries =
		    Math.max (xvidstate.camcntl.cntlretries,
		    pan_camctrl.getUploadDataRetries()+1);
	    SerialControlParms parms = pan_camctrl.getRS232Parms();
	    if (parms!=null)
		xvidstate.camcntl.cntlparms[0] = parms.baud*10;
	}
	catch (SerialControlException ex) {
	    ErrLog.post (this, ex);
	}
    }

    void downloadFormatToCamera (CameraState camprefs, Kpxcamcntl camcontrol)
    {
	// Acts only for control mode 4 and a non-empty stream. It copies the bytes after the four
	// leading sections; for example, section counts 3, 2, 2 and 5 start the stream at byte 12.
	if (camcontrol.cntlmode!=4 || camcontrol.cntlcntadj==0)
	    return;
	try {
	    byte[] dsb = new byte[camcontrol.cntlcntadj];
	    System.arraycopy (camcontrol.cntldata8, camcontrol.cntlcntreset+
		    camcontrol.cntlcntxmteot+camcontrol.cntlcntrcveot+
		    camcontrol.cntlcntinit, dsb, 0, dsb.length);
	    pan_camctrl.setUploadDataStream(dsb);
	}
	catch (SerialControlException ex) {
	    ErrLog.post (this, ex);
	}
    }

    /* AOI Status stamp box */

    class AoiStampPanel extends MuiPanel
    	implements MuiInputee, ImageVatcher
    {
	/**
	 * Displays read-only stamp values taken from the current buffer, refreshed on image events.
	 */
	ImageVorker vorker;
	VideoImageObj imageObj;

	MuiNumInput ni_integrity;
	MuiNumInput ni_counter;
	MuiNumInput ni_sum;
	MuiNumInput ni_Nhigh;
	MuiNumInput ni_Nlow;
	MuiNumInput ni_contrast;

	PIXCIDXXBaslerL401KAdjust owner;

	public AoiStampPanel (PIXCIDXXBaslerL401KAdjust mainpan,
		VideoImageObj imageObj, ImageVorker vorker)
	{
	    this.vorker = vorker;
	    this.imageObj = imageObj;
	    this.owner = mainpan;
	    String tipStatus = "Status, as reported by the camera.";
	    String tipManual = "See the Basler L400k User's Manual for more information.";
	    MoiFrases mf = new MoiFrases (getClass());
	    ni_integrity = new MuiNumInput (this, mf,
		"Integrity Stamp",
		null,
		new RefIntVar (0),
		null,
		new MoiStrLong (0x10), null, MuiStyle.intWidth, 35);
	    ni_counter = new MuiNumInput (this, mf,
		"Line Count Stamp",
		null,
		new RefIntVar (0),
		null,
		new MoiStrLong (10), null, MuiStyle.intWidth, 35);
	    ni_sum = new MuiNumInput (this, mf,
		"Pixel Sum Stamp",
		null,
		new RefIntVar (0),
		null,
		new MoiStrLong (10), null, MuiStyle.intWidth, 35);
	    ni_Nhigh = new MuiNumInput (this, mf,
		"High Pixel Count Stamp",
		null,
		new RefIntVar (0),
		null,
		new MoiStrLong (10), null, MuiStyle.intWidth, 35);
	    ni_Nlow = new MuiNumInput (this, mf,
		"Low Pixel Count Stamp",
		null,
		new RefIntVar (0),
		null,
		new MoiStrLong (10), null, MuiStyle.intWidth, 35);
	    ni_contrast = new MuiNumInput (this, mf,
		"Pixel Contrast Stamp",
		null,
		new RefIntVar (0),
		null,
		new MoiStrLong (10), null, MuiStyle.intWidth, 35);
	    ni_integrity.setTip (mf, tipStatus + " " + tipManual);
	    ni_counter.setTip (mf, tipStatus + " " + tipManual);
	    ni_sum.setTip (mf, tipStatus + " " + tipManual);
	    ni_Nhigh.setTip (mf, tipStatus + " " + tipManual);
	    ni_Nlow.setTip (mf, tipStatus + " " + tipManual);
	    ni_contrast.setTip (mf, tipStatus + " " + tipManual);

	    swingSetLayout (new GridBagLayout());
	    AwtX.gridBagAdd (this, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,ni_integrity);
	    AwtX.gridBagAdd (this, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,ni_counter);
	    AwtX.gridBagAdd (this, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,ni_sum);
	    AwtX.gridBagAdd (this, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,ni_Nhigh);
	    AwtX.gridBagAdd (this, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,ni_Nlow);
	    AwtX.gridBagAdd (this, 0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.WEST,ni_contrast);

	    // Registers for image events and shows the current buffer at once.
	    if (imageObj!=null) {
		imageObj.addVatcher (this);
		imageUpdated();
	    }
	}

	public void dispose() {
	    if (imageObj!=null) imageObj.removeVatcher (this);
	    super.dispose();
	}

	/**
	 * With stamping off, or when reading fails or the pixel type is neither 1 nor 2, every field
	 * is set to 0.
	 */
	protected void imageUpdated() {
	    if (((BaslerL401KState)owner.camstate).stamp==0) {
	    }
	    else {
		Jpximage image = null;
		try {
		    image = new Jpximage (14);
		    PIXCIDXXBaslerL401KAdjust.this.pxlib.initPximage (imageObj.getUnitBit(),
			    image,0,0,
			    0x7A00+
			    imageObj.getDefineState(), vorker.getCurrentBuffer()+1, 0);
		    // The image must be at least 16 pixels wide, because the 16 values are read starting
		    // at column sex-16.
		    if (image.imdim.sex<16) {
		    }
		    else if (image.d.pixietype==1) {
			byte[] u = new byte[16];
			image.ioset (0, 1, 1);
			// Values are little-endian: integrity from 0 to 1, counter from 2 to 3, sum from 4 to
			// 6, high count from 8 to 9, low count from 10 to 11 and contrast from 12 to 14.
			image.ioread_byte (0, u, 16, image.imdim.sex-16, 0);
			ni_integrity.setVar (new RefIntVar (
				(u[0]&0xff)|((u[1]&0xff)<<8)));
			ni_counter.setVar (new RefIntVar (
				(u[2]&0xff)|((u[3]&0xff)<<8)));
			ni_sum.setVar (new RefIntVar (
				(u[4]&0xff)|((u[5]&0xff)<<8)|((u[6]&0xff)<<16)));
			ni_Nhigh.setVar (new RefIntVar (
				(u[8]&0xff)|((u[9]&0xff)<<8)));
			ni_Nlow.setVar (new RefIntVar (
				(u[10]&0xff)|((u[11]&0xff)<<8)));
			ni_contrast.setVar (new RefIntVar (
				(u[12]&0xff)|((u[13]&0xff)<<8)|((u[14]&0xff)<<16)));
			return;
		    }
		    else if (image.d.pixietype==2) {
			short[] u = new short[16];
			image.ioset (0, 2, 1);
			// Each 16-bit sample is shifted right by 2 to give one byte, so 0x3FC becomes 0xFF,
			// before the same byte layout as the 8-bit case is applied.
			image.ioread_short (0, u, 16, image.imdim.sex-16, 0);
			ni_integrity.setVar (new RefIntVar (
				((u[0]>>2)&0xff)|(((u[1]>>2)&0xff)<<8)));
			ni_counter.setVar (new RefIntVar (
				((u[2]>>2)&0xff)|(((u[3]>>2)&0xff)<<8)));
			ni_sum.setVar (new RefIntVar (
				((u[4]>>2)&0xff)|(((u[5]>>2)&0xff)<<8)|(((u[6]>>2)&0xff)<<16)));
			ni_Nhigh.setVar (new RefIntVar (
				((u[8]>>2)&0xff)|(((u[9]>>2)&0xff)<<8)));
			ni_Nlow.setVar (new RefIntVar (
				((u[10]>>2)&0xff)|(((u[11]>>2)&0xff)<<8)));
			ni_contrast.setVar (new RefIntVar (
				((u[12]>>2)&0xff)|(((u[13]>>2)&0xff)<<8)|(((u[14]>>2)&0xff)<<16)));
			return;
		    }
		}
		catch (JpxerrnoException ex) { ErrLog.post (this, ex); }
		finally { if (image!=null) image.destruct(); }
	    }

	    ni_integrity.setVar (new RefIntVar (0));
	    ni_counter.setVar (new RefIntVar (0));
	    ni_sum.setVar (new RefIntVar (0));
	    ni_Nhigh.setVar (new RefIntVar (0));
	    ni_Nlow.setVar (new RefIntVar (0));
	    ni_contrast.setVar (new RefIntVar (0));
	}

	/* delegates MuiInputee */

	public void muiAction (Object src, Object a, Object b) { }

	/* delegates ImageVatcher */

	public void eventFromImageObj (ImageObj obj,
		ImageObjEvent IMAGEOBJ_EVENT, int frameEvents)
	{
	    // These flags dispose the panel, which also unregisters it; the others refresh the values.
	    if ((IMAGEOBJ_EVENT.flags&(0x100|
	    	0x800))!=0)
	    {
		dispose();
	    }
	    else if ((IMAGEOBJ_EVENT.flags&0x40)!=0) {
		imageUpdated();
	    }
	    else if ((IMAGEOBJ_EVENT.flags&(2|
	    	1|4))!=0)
	    {
		imageUpdated();
	    }
	}

	public void eventFromImageViewer (ImageObj obj, ImageVorker vork,
		ImageObjEvent IMAGEOBJ_EVENT, int frameEvents)
	{
	    // Viewer events with flag 8 refresh the stamp values.
	    if ((IMAGEOBJ_EVENT.flags&8)!=0) {
		imageUpdated();
	    }
	}
    }

}
