/*
 * Builds and runs a capture-adjust panel for a family of line-scan cameras. The integer submodel
 * picks the timing constants, image offsets and camera name, and per-unit state is saved in and
 * restored from the static keeper arrays. Three paths convert between the video format and the
 * panel state. formatToCameraAndWidgets decodes PRINC, prin and exsync into frame rate,
 * integration and trigger choices. cameraToFormatAndWidgets and widgetsToCameraAndFormat encode
 * camera state or widget choices back into those fields through ratecalc. Each path ends by
 * setting the frame mode and appending the serial camera-control stream to the format. A nested
 * panel supplies the white-balance and color-matrix presets for the color submodels.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Implements MuiInputee so that widget events arrive through muiAction. adjstate is the same
 * object as the superclass's captadjparms, so both classes read and write one set of trigger and
 * timing values.
 */
class PIXCIDXXHitachiKPF200SCLAdjust2
    extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
////////////////////

// Hitachi KPF200SCL parameters and globals.

    PIXCIDXXHitachiKPF200SCLState adjstate = null;

////////////////////

// Panel state.

    CameraControlRS232 pan_camctrl;

    /**
     * submodel selects every per-camera constant, offset and name in this class, so it must be set
     * before cameraName and initModelAndWidgets run. model is only ever compared with 14, which
     * raises the default vertical offset to 1.
     */
    int submodel;
    int model;

////////////////////

// Panel widgets.

    MuiCard card, card0;

    /**
     * Holds the exposure time in seconds. ratecalc uses it as the exsync part of each frame
     * period.
     */
    MuiNumInput ni_integrationtime;
    /**
     * This input and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
     * them at a time.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;

    /**
     * Holds one of 'n', '+', '-' or 'b'. The encoder and decoder of PRINC both use these four
     * characters.
     */
    MuiListInput lst_triggerinput;
    /**
     * Holds 's' for single shot or 'c' for continuous. The rules in widgetsToCameraAndFormat keep
     * 's' from pairing with trigger input 'n'.
     */
    MuiDoxInput dox_mode;

    MuiListInput lst_videoTrigger;

    /**
     * Switches between the frame rate and retrigger inputs under keys 102 and 116, the same keys
     * setMuiDisable passes to setFlip.
     */
    MuiFlip flp_framerate;

    String camtitle;


//////////////////

    public PIXCIDXXHitachiKPF200SCLAdjust2(
										   MuiFrame muiframe,
										   Kpxlib pxlib,
										   VideoImageObj pxvwvid,
										   ImageVorkerVideo pxvwimage,
										   int optionflags,
										   int model,
										   int submodel,
                                           String camtitle)
    {
	// The superclass is built first because getUnitID, captadjparms and the camctrl field used
	// below depend on it.
	super(muiframe, pxlib, pxvwvid, pxvwimage, true, optionflags);

	// The submodel and model are stored before cameraName and initModelAndWidgets read them
	// further down this constructor.
	this.submodel = submodel;
    this.model = model;
    this.camtitle = camtitle;

////////////////

// Set the initial camera state, if not recalling, and clone the
// definable parameters.

	if ((optionflags&1) != 0 ||
	    PIXCIDXXHitachiKPF200SCLParms.keeper.camstate[getUnitID()] ==
	    null)
	    PIXCIDXXHitachiKPF200SCLParms.keeper.camstate[getUnitID()] =
		new HitachiKPF200SCLState();

		// Unless bit 1 of optionflags is set, a saved adjstate for this unit is cloned, so the
		// panel's edits go to the clone until dispose writes it back. With bit 1 set, or with
		// nothing saved, the values start from a new state object.
		if ((optionflags&1) == 0 &&
			PIXCIDXXHitachiKPF200SCLParms.keeper.adjstate[getUnitID()] !=
			null)
			captadjparms = adjstate =
		(PIXCIDXXHitachiKPF200SCLState)
		PIXCIDXXHitachiKPF200SCLParms.keeper.
		adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXHitachiKPF200SCLState();

	// Bit 4 of optionflags recreates all three serial parameter sets. Without it, each set is
	// created only when its keeper slot is empty. The camlink parameters are told whether a video
	// object is present.
	if ((optionflags&4) != 0 ||
	    PIXCIDXXHitachiKPF200SCLParms.keeper.rs232parm[getUnitID()] ==
	    null)
	    PIXCIDXXHitachiKPF200SCLParms.keeper.rs232parm[getUnitID()] =
		new RS232SerialControlParms();
        if ((optionflags&4) != 0 ||
                PIXCIDXXHitachiKPF200SCLParms.keeper.camlinkparm[getUnitID()] ==
            null)
            PIXCIDXXHitachiKPF200SCLParms.keeper.camlinkparm[getUnitID()] =
            new KxclibCamLinkSerialControlParms((pxvwvid!=null));
        if ((optionflags&4) != 0 ||
            PIXCIDXXHitachiKPF200SCLParms.keeper.clserparm[getUnitID()] ==
            null)
            PIXCIDXXHitachiKPF200SCLParms.keeper.clserparm[getUnitID()] =
            new CamLinkCOMSerialControlParms(
                "EPX",
                8);

	// The panel works on the object that clone returns. dispose later replaces the keeper's copy
	// with whatever the control panel then reports.
	camstate = (HitachiKPF200SCLState)
	    PIXCIDXXHitachiKPF200SCLParms.keeper.camstate[getUnitID()].
		clone();

////////////////

// Construct the panels and embed them in the tabs.

	if (pxvwvid != null) {

	    // With a video object, serial control goes through the frame-grabber library for this
	    // unit, using camlinkparm. Without one, a COM-style control uses clserparm. Bit 0x40 of
	    // optionflags passes NOSHOWANDTELL. The parameter object chosen here decides which keeper
	    // slot dispose updates.
	    camctrl = pan_camctrl =
		new HitachiKPF200SCLControl(
		    this,
		    (HitachiKPF200SCLState) camstate,
            PIXCIDXXHitachiKPF200SCLParms.keeper.camlinkparm[getUnitID()],
    		camtitle, cameraName(submodel),
            new KxclibCamLinkSerialControl(pxlib,getUnitID()), (optionflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);


	}
	else {

	    camctrl = pan_camctrl =
		new HitachiKPF200SCLControl(
		    this,
		    (HitachiKPF200SCLState) camstate,
            PIXCIDXXHitachiKPF200SCLParms.keeper.clserparm[getUnitID()],
    		camtitle, cameraName(submodel),
            new CamLinkCOMSerialControl("EPX",8), (optionflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	}

/////////

// Construct the trigger widgets.

	MoiFrases mf = new MoiFrases(getClass());

/////////

	dox_mode =
	    new MuiDoxInput(
	    	this,
	    	new RefIntVar(adjstate.trigmode),
	    	-1,
	    	true,
	    	131072);
	// 's' and 'c' are the values stored in adjstate.trigmode and tested throughout.
	dox_mode.add(mf, "Single Shot", 's', true);
	dox_mode.add(mf, "Continuous", 'c', true);
	dox_mode.fixVar();

	dox_mode.setTip(mf,
	    "In camera modes where initiation of each exposure is " +
	    "controlled externally " +
	    "(to the camera), " +
	    "whether the imaging board is to continuously generate " +
	    "periodic exposure pulses.");

/////////

	lst_triggerinput =
	    new MuiListInput(
	    	this,
	    	new RefIntVar(adjstate.triginput),
	    	mf, "Trigger Input",
	    	MuiStyle1.intWidth,
	    	true,
	    	32);

	// These characters are the values of adjstate.triginput that setMuiDisable,
	// widgetsToCameraAndFormat and the PRINC decoding test.
	lst_triggerinput.addItem(mf, "None", 'n');
	lst_triggerinput.addItem(mf, "Rising Edge", '+');
	lst_triggerinput.addItem(mf, "Falling Edge", '-');
	lst_triggerinput.addItem(mf, "Snap Button", "Button", 'b');
	lst_triggerinput.fixVar();

	lst_triggerinput.setTip(mf,
	    "In camera modes where initiation of each exposure is " +
	    "controlled externally " +
	    "(to the camera), " +
	    "how each single exposure is to be triggered: " +
	    "None (for use with Continuous), " +
	    "the rising edge of an external trigger, " +
	    "the falling edge of an external trigger, " +
	    "or by clicking Snap.");

/////////

	ni_integrationtime =
	    new MuiNumInput(
				this,
				mf,
				"Controlled Integration",
				null,
				new RefDblVar(adjstate.integration),
				new MoiConstraintDblTime(
				2.0*adjstate.hperiod, 497.),
				new MoiStrDblTime(
					102, 3,
					MuiStyle1.intWidth,
					7,
					4, 4),
				new MoiIncDecDbl(1.),
				MuiStyle1.intWidth,
				-1069481952);

	// The lower bound on integration is taken from adjstate.hperiod as it stands at this point in
	// the constructor.
	ni_integrationtime.setTip(mf,
	    "In camera modes where the duration of each exposure is " +
	    "controlled externally " +
	    "(to the camera) and by the imaging board, " +
	    "the duration of the exposure pulses.");

///////////

	ni_framerate =
	    new MuiNumInput(
				this,
				mf,
				"Controlled Frame Rate",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(
				0.002012072434607646,
				adjstate.maxframerate),
				new MoiStrDblFreq(
					102, 3,
					MuiStyle1.intWidth,
					786438,
					262144,
					262144),
				new MoiIncDecDbl(1.),
				MuiStyle1.intWidth,
				-1069481952);

	// This tip is for the periodic-pulse case. setMuiDisable enables this input only in continuous
	// mode with trigger input 'n'.
	ni_framerate.setTip(mf,
	    "In camera modes where the initiation of each exposure is " +
	    "controlled externally " +
	    "(to the camera) " +
	    "and where the imaging board is " +
	    "generating periodic exposure pulses, " +
	    "the period, or rate, of the exposure pulses.");

///////////

	ni_trigerate =
	    new MuiNumInput(
				this,
				mf,
				"Min. Retrigger Period",
				null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(
					0.002012072434607646,
					adjstate.maxframerate),
				new MoiStrDblFreq(
					102, 3,
					MuiStyle1.intWidth,
					786528,
					64,
					262144),
				new MoiIncDecDbl(0.1),
				MuiStyle1.intWidth,
				-1069481952);

	// Both rate inputs wrap adjstate.framerate, so the retrigger period shown is the same stored
	// rate as the controlled frame rate, only displayed in the other form.
	ni_trigerate.setTip(mf,
	    "The minimum period after application of one trigger " +
	    "during which " +
	    "any additional triggers are ignored.");

/////////

// Color models (KP-FR500, KP-FR30, KP-FR31) get white balance and Bayer widgets.

	if (submodel==541 ||
	    submodel==542 ||
	    submodel==543) {
	    // Takes its parameters from the keeper's wbparm slot for this unit, and dispose stores a
	    // copy of them back there. The options value 513 includes bit 0x200 (512), which
	    // enumModeParms tests before it sets a Bayer pattern.
	    pan_whitebalance2 =
		new WhiteBalance2Panel(
		    this,
		    null,
		    pxlib,
		    pxvwvid,
		    pxvwimage,
		    PIXCIDXXHitachiKPF200SCLParms.
			keeper.wbparm[getUnitID()],
		    513);

		// Construct image sharpening widget.

		addBayerSharpenWidget(mf);

		// Construct Bayer algorithm widget.

		addBayerAlgWidget(mf);

    }

/////////

// Make frame rate and retrigger period inputs flip-flop.

	flp_framerate = new MuiFlip();
	// Key 102 shows the frame rate input and key 116 the retrigger input. setMuiDisable picks 116
	// for edge triggers and 102 otherwise.
	flp_framerate.addFlip(
	    102, ni_framerate);
	flp_framerate.addFlip(
	    116, ni_trigerate);

/////////

// Initial model parameters.

	initModelAndWidgets();

/////////

// Update widgets.

	getMuiInput(null);
	// card and card0 are still null here. The two-argument setMuiDisable skips its tab switch
	// while they are null.
	setMuiDisable(
	    camstate);

/////////

// Place trigger widgets.

	MuiBoxN box_trig =
	    new MuiBoxN(mf, "Trigger", new GridBagLayout(),
	    3407872);
	AwtX.gridBagAdd(
	    box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
	    ni_integrationtime);
	AwtX.gridBagAdd(
	    box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
	    flp_framerate);
	AwtX.gridBagAdd(
	    box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
	    lst_triggerinput);
	AwtX.gridBagAdd(
	    box_trig, 0, -1, 1, 1, GridBagConstraints.EAST,
	    dox_mode, MuiStyle.getScaledVerticalInsets(50));

/////////

// Place resolution widgets.

	MuiBoxN box_res =
	    new MuiBoxN(mf, "Resolution", new GridBagLayout(),
	    3407872);
	// The sharpen and Bayer widgets exist only for the color submodels 541 to 543, so these rows
	// are added only when the widgets were created.
	if (ni_sharpen != null)
	    AwtX.gridBagAdd(
		box_res, 0, -1, 1, 1,
		GridBagConstraints.EAST, ni_sharpen);
	if (lst_bayeralg != null)
	    AwtX.gridBagAdd(
		box_res, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_bayeralg);
	AwtX.gridBagAdd(
	    box_res, 0, -1, 1, 1,
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(
	    box_res, 0, -1, 1, 1,
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

/////////

// Assemble panel.

	card0 = new MuiCard(393216);
	// The card names "Capt" and "Trig" are the ones setMuiDisable selects when a trigger widget
	// becomes active, so renaming them breaks that tab jump.
	card0.addCard(
	    mf, "Buf", "Capt Buf", box_bufs);
	card0.addCard(
	    mf, "Res", "Capt Res", box_res);
	card0.addCard(
	    mf, "Trig", "Capt Trig", box_trig);

	card = new MuiCard(1310720);
	card.addCard(
	    mf, "Capt",
	    new MuiBox1(
		mf,
        "Capture",
		new MuiBorderPanel(
		null, null, card0, null, box_live)));
	card.addCard(
	    mf, "Preset", pan_saved);
	// The Color tab exists only when the white-balance panel was built, which happens for the
	// color submodels.
	if (pan_whitebalance2 != null)
		card.addCard(
			mf, "Color", new MuiBox1(mf, "Color & White Balance", pan_whitebalance2));

/////////

// Display the panel.

	swingSetLayout(new BorderLayout());
	// The serial control panel sits on the east side. The centre box is titled with the board name
	// when there is no video object, and otherwise with the model name configured for the video
	// unit.
	swingAdd(
	    BorderLayout.EAST,
		new MuiBox1(camtitle, pan_camctrl));
	swingAdd(
	    BorderLayout.CENTER,
		new MuiBox1(
            pxvwvid==null?pxlib.getBoardName():pxlib.modelName(pxlib.getConfModel(pxvwvid.getUnitID()),true),
		card));
	pack();
	setVisible(true);

/////////

// Pass to superclass.

	super.setHooks();

    }

//////////////////

// Dispose.

    public void dispose()
    {

// Save camera control panel.

	if (pan_camctrl != null) {
	    // If the control panel returns a state of some other type, the cast fails and the keeper
	    // keeps its previous camera state.
	    try {
        PIXCIDXXHitachiKPF200SCLParms.keeper.camstate[getUnitID()] =
		    (HitachiKPF200SCLState) pan_camctrl.getCameraState();
		}
		catch (ClassCastException e)
		{
		}

    // The runtime class names are compared, so the current serial parameters are written only into
    // the keeper slot whose stored object has the same class. For example, a panel built with a
    // video object returns camlink parameters, which land in camlinkparm.
    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
        PIXCIDXXHitachiKPF200SCLParms.keeper.rs232parm[getUnitID()].getClass().getName()))
        PIXCIDXXHitachiKPF200SCLParms.keeper.rs232parm[getUnitID()]
        = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
        PIXCIDXXHitachiKPF200SCLParms.keeper.camlinkparm[getUnitID()].getClass().getName()))
        PIXCIDXXHitachiKPF200SCLParms.keeper.camlinkparm[getUnitID()]
        = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
        PIXCIDXXHitachiKPF200SCLParms.keeper.clserparm[getUnitID()].getClass().getName()))
        PIXCIDXXHitachiKPF200SCLParms.keeper.clserparm[getUnitID()]
        = (CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

//////////////////////

// Make a copy of the Hitachi KPF200SCL parameters.

    PIXCIDXXHitachiKPF200SCLParms.
    keeper.adjstate[getUnitID()] =
	(PIXCIDXXHitachiKPF200SCLState) adjstate.clone();
	}

//////////////////////

// Close camera control panel.

	if (pan_camctrl != null)
	    pan_camctrl.dispose();

		// Save color and white balance parameters.

		if (pan_whitebalance2 != null)
			PIXCIDXXHitachiKPF200SCLParms.
				keeper.wbparm[getUnitID()] = pan_whitebalance2.
					getParmsCopy();

	// The superclass is disposed last, after every piece of per-unit state above has been saved.
	super.dispose();

    }

//////////////////

// Static function for use by XCAPPanel.

    public static int getAdjustPanelType()
    {

	// The panel type is returned from a static method, so it can be asked without building a
	// panel.
	return(TYPECAMERACUSTOM);

    }

/////////////////

// Return any changes made in the MUI input.

    void getMuiInput(
	Object muiinput)
    {

// Store input.

	adjstate.integration = ((RefDbl) ni_integrationtime.getTheVar()).get();
	// The integration time, trigger input and mode are always copied back from the widgets. The
	// frame rate comes only from the rate widget that fired, or from both when muiinput is null.
	// In that case the retrigger input is read second, so its value is the one kept.
	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();
	// muiAction passes the widget that fired, so only that rate input overwrites the shared
	// framerate field.
	if (muiinput == null || muiinput == ni_framerate)
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
	if (muiinput == null || muiinput == ni_trigerate)
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

// Pass to superclass.

	super.getMuiInput(muiinput);

    }

//////////////////

// Set the MUI input.

    void setMuiInput()
    {

// Set state.

	ni_integrationtime.updateVar(adjstate.integration);
	// Both rate inputs are loaded from the single stored frame rate, which keeps the hidden one in
	// step with the visible one.
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triggerinput.updateVar(adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);

// Pass to superclass.

	super.setMuiInput();

    }

//////////////////

// Initialize model parameters.

    private void initModelAndWidgets()
    {

	// hperiod is in seconds and sets the minimum integration. pixcistep is seconds per count and
	// is used by ratecalc and by the PRINC decoder. maxframerate and nominalframerate are equal in
	// every case. Any submodel not listed throws IllegalArgumentException, which ends the
	// constructor.
	switch (this.submodel) {

// KP-FD140.

	case 532:

	    adjstate.hperiod = 2.9833825591455593e-05;
	    adjstate.pixcistep = 1.7655172413793105e-05;
	    adjstate.maxframerate = 30.0;

	    adjstate.nominalframerate = 30.0;

		break;

// KP-F200.

	case 533:

	    adjstate.hperiod = 2.6666666666666667e-05;
	    adjstate.pixcistep = 2.8444444444444444e-05;
	    adjstate.maxframerate = 29.9;

	    adjstate.nominalframerate = 29.9;

		break;

// KP-F30/KP-FB30/KP-FR30.

	case 534:
	// Submodels 534, 535 and 542 share one set of timing constants, as 536 with 543 and 537 with
	// 541 do below.
	case 535:
	case 542:

	    adjstate.hperiod = 3.177831447820008e-05;
	    adjstate.pixcistep = 4.171861122654347e-05;
	    adjstate.maxframerate = 59.7;

	    adjstate.nominalframerate = 59.7;

		break;

// KP-F31/KP-FR31.

	case 536:
	case 543:

	    adjstate.hperiod = 1.5888147442008263e-05;
	    adjstate.pixcistep = 4.171861122654347e-05;
	    adjstate.maxframerate = 119.2;

	    adjstate.nominalframerate = 119.2;

		break;

// KP-F500/KP-FR500.

	case 537:
	case 541:

	    adjstate.hperiod = 3.0062530062530064e-05;
	    adjstate.pixcistep = 1.6e-05;
	    adjstate.maxframerate = 16.0;

	    adjstate.nominalframerate = 16.0;

		break;

// KP-F80.

	case 538:

	    adjstate.hperiod = 3.527834615113243e-05;
	    adjstate.pixcistep = 2.8444444444444444e-05;
	    adjstate.maxframerate = 35.7;

	    adjstate.nominalframerate = 35.7;

		break;

// KP-F200.

	case 539:

	    adjstate.hperiod = 5.333333333333333e-05;
	    adjstate.pixcistep = 2.8444444444444444e-05;
	    adjstate.maxframerate = 14.9;

	    adjstate.nominalframerate = 14.9;

		break;

// KP-FD202.

	case 540:

	    adjstate.hperiod = 3.0062530062530064e-05;
	    adjstate.pixcistep = 1.4222222222222222e-05;
	    adjstate.maxframerate = 29.0;

	    adjstate.nominalframerate = 29.0;

		break;

	default:

		throw new IllegalArgumentException();

    }

    }

//////////////////

// Set MUI disables as needed.

    void setMuiDisable(
	CameraState camstate,
	Kpxvidstate vidstate)
    {

	// The camera state passed in must be the type cast to here, or a ClassCastException is thrown.
	HitachiKPF200SCLState adj = (HitachiKPF200SCLState) camstate;

/////////

// Save current disabled states.

	boolean b0 = ni_integrationtime.getActive();
	// The active flags from before this update are kept so that a widget becoming active can be
	// detected below.
	boolean b1 = ni_framerate.getActive();
	boolean b2 = lst_triggerinput.getActive();
	boolean b3 = dox_mode.getActive();
	boolean b4 = ni_trigerate.getActive();

// Adjust enables.

	ni_integrationtime.setActive(
	    adj.videoMode=='t', 0);
	// Example: with videoMode 't', trigmode 'c' and triginput 'n', the frame rate input is active.
	// Switching the input to '+' disables it and activates the retrigger input instead.
	ni_framerate.setActive(
	    (adj.videoMode=='t' ||
	    adj.videoMode=='f') &&
	    this.adjstate.trigmode=='c' &&
	    this.adjstate.triginput=='n', 0);
	lst_triggerinput.setActive(
	    adj.videoMode=='t' ||
	    adj.videoMode=='f', 0);
	dox_mode.setActive(
	    adj.videoMode=='t' ||
	    adj.videoMode=='f', 0);
	// Only edge triggers make the retrigger period meaningful, so only '+' and '-' enable it.
	ni_trigerate.setActive(
	    this.adjstate.triginput=='+' ||
	    this.adjstate.triginput=='-', 0);

	// The flip follows the same edge-trigger test, so the visible rate input is always the one
	// that can be active.
	flp_framerate.setFlip(
	    this.adjstate.triginput=='+' ||
	    this.adjstate.triginput=='-'?
	        116:
	        102);

// Show the trigger tab if a trigger widget became active.

	if ((!b0 && ni_integrationtime.getActive()) ||
	    (!b1 && ni_framerate.getActive()) ||
	    (!b2 && lst_triggerinput.getActive()) ||
	    (!b3 && dox_mode.getActive()) ||
	    (!b4 && ni_trigerate.getActive()))
	    try {
		// IllegalArgumentException from setCard is ignored, so a failed tab switch does not stop
		// the enable update.
		if (card != null && card0 != null) {
		    card.setCard("Capt");
		    card0.setCard("Trig");
		}
	    }
	    catch (IllegalArgumentException e) {
	    }

/////////

// Pass to superclass.

	super.setMuiDisable(camstate, vidstate);

    }

//////////////////

// Set MUI constraints as needed.

    void setMuiConstraints(
	CameraState camstate,
	Kpxvidstate vidstate)
    {

// Constraints depend on frame rate.

	ni_framerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(
		0.005,
		adjstate.maxframerate));
	// Both rate inputs get the same range, from 0.005 up to the submodel's maximum rate.
	ni_trigerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(
	    0.005,
		adjstate.maxframerate));

	// The stored rate is clamped into the same range the inputs accept. For example, 200 with a
	// maximum of 59.7 becomes 59.7, and 0 becomes 0.005.
	adjstate.framerate =
	    Math.min(adjstate.maxframerate,
		Math.max(
		    0.005, adjstate.framerate));

/////////

	super.setMuiConstraints(camstate, vidstate);

    }

//////////////////

// Update camera settings to reflect format and widgets.

    void formatToCameraAndWidgets(
	CameraState thecamstate,
	Kpxvidstate thevidstate)
    {

	// The camera state is used here only to record the format's data bit width.
	HitachiKPF200SCLState c = (HitachiKPF200SCLState) thecamstate;
	Kpxvidstate v = thevidstate;

/////////

// Update information from the video and other format.

	c.databit = v.vidformat.dat.pixbits[0][0][0];

/////////

// Determine the camera exposure (PRIN+EXSYNC) and frame rate.

		int exsync = v.xcdxxformat.exsync&0xFFFF;
		// ratecalc stores these counts through a short cast, which can make them negative. Masking
		// with 0xFFFF recovers the unsigned 16-bit count.
		int prin = v.xcdxxformat.prin&0xFFFF;

	double prinsec, exsyncsec;
	// With bit 0x40 clear, counts are plain steps of pixcistep. With it set, bits 7 to 9 hold
	// dim−1 and the counts are scaled by 2^(dim+1). For example, PRINC 0x3C0 gives field 7 and a
	// scale of 256, matching ratecalc after eight halvings.
	if ((v.xcdxxformat.PRINC&0x40) == 0) {
	    exsyncsec = exsync*adjstate.pixcistep;
	    prinsec = prin*adjstate.pixcistep;
	}
	else {
	    int dim =
		(v.xcdxxformat.PRINC&0x380) >>
		7;
	    exsyncsec = exsync*adjstate.pixcistep*Math.pow(2., (dim+1));
	    prinsec = prin*adjstate.pixcistep*Math.pow(2., (dim+1));
	}

	// The frame period is exposure plus the remainder. For example, exsync 120 and prin 282 at
	// 4.1719e-05 s per count give 0.016771 s, or about 59.63 Hz.
	adjstate.framerate = 1./(exsyncsec+prinsec);
	adjstate.integration = exsyncsec;

/////////

// Set trigger and mode from PRINC.

	switch (v.xcdxxformat.PRINC&0x13) {

	// Only PRINC bits 0x1, 0x2 and 0x10 are tested, and all eight combinations are listed.
	case 0:
	case 16:
	    adjstate.triginput = 'b';
	    adjstate.trigmode = 's';
	    break;

	// Bit 0x1 marks an edge trigger, and bit 0x10 picks falling over rising. Without 0x1, bit 0x2
	// alone means continuous with no input, and neither bit means the snap button. These match the
	// bits widgetsToCameraAndFormat sets.
	case 1:
	case 3:
	    adjstate.triginput = '+';
	    adjstate.trigmode = 's';
	    break;

	case 2:
	case 18:
	   adjstate.triginput = 'n';
	   adjstate.trigmode = 'c';
	   break;

	case 17:
	case 19:
	    adjstate.triginput = '-';
	    adjstate.trigmode = 's';
	    break;

	default:
	    break;

	}

/////////

// Set frame mode accordingly.

	framemode(v);

/////////

// Pass to superclass.

	super.formatToCameraAndWidgets(thecamstate, thevidstate);

/////////

// Upload camera format data.

	uploadCameraToFormat(thecamstate, thevidstate);

    }

////////////////

// Update format to reflect camera settings.

    void cameraToFormatAndWidgets(
	CameraState thecamstate,
	Kpxvidstate thevidstate)
    {

	// Pushes the serial camera state into the format: trigger polarity, image size, per-submodel
	// offsets, pixel depth and, in modes 't' and 'f', the timing counts.
	HitachiKPF200SCLState c = (HitachiKPF200SCLState) thecamstate;
	Kpxvidstate v = thevidstate;

/////////

// Video mode 'v' is handled as mode 'n'.

	if (c.videoMode=='v')
	    c.videoMode = 'n';

/////////

// Update camera settings related to the format.

	v.xcdxxformat.PRINC &= ~4;
	// Bit 0x4 is cleared first so that it reflects only the current trigaPolarity, which sets it
	// when 'n'.
	if (c.trigaPolarity=='n')
	    v.xcdxxformat.PRINC |= 4;

	// In mode 'f', the camera's shutter speed becomes the integration time after scaling by 1e-3.
	// For example, 10 becomes 0.01 s.
	if (c.videoMode=='f')
	    adjstate.integration = c.shutterSpeed*1e-3;

/////////

// Update frame width and height.

	v.vidformat.yviddim[1] = c.aoiHeight;
	v.vidformat.ydatdim[1] = c.aoiHeight;
	// The width is always the camera's full width. Only the height follows the region of interest
	// kept in aoiHeight.
	v.vidformat.xviddim[1] = c.MAXWIDTH;
	v.vidformat.xdatdim[1] = c.MAXWIDTH;

	// Each submodel block sets a default offset and switches to a larger one when vd or hd equals
	// 1. It also sets rnl, the minimum prin count that ratecalc enforces.
	if (this.submodel == 534 || this.submodel == 542 || this.submodel == 535) {
        v.vidformat.is.pixelsperclock = 1;

	    v.vidformat.is.voffset = 0;
	    if (this.model == 14) v.vidformat.is.voffset = 1;
		v.vidformat.is.hoffset = 0;
	    if (c.vd==1)
		v.vidformat.is.voffset = 6;

	    v.vidimage.bp.arg[1] = 0;
	    if (c.hd==1) {
		v.vidformat.is.hoffset = 60;
            v.vidimage.bp.arg[1] = 1;
	    }

        adjstate.rnl = 8;
    }

	if (this.submodel == 536 || this.submodel == 543) {
		v.vidformat.is.voffset = 0;
	    if (this.model == 14) v.vidformat.is.voffset = 1;
		v.vidformat.is.hoffset = 0;
	    if (c.vd==1)
		v.vidformat.is.voffset =12;
	    if (c.hd==1)
		v.vidformat.is.hoffset = 30;

        adjstate.rnl = 8;
    }

        // Submodel 538 uses a fixed vertical offset of 1 regardless of model or vd, and a larger
        // minimum prin count of 14.
        if (this.submodel == 538) {
            v.vidformat.is.voffset = 1;
            v.vidformat.is.hoffset = 0;
            if (c.hd==1)
                v.vidformat.is.hoffset = 129;

            adjstate.rnl = 14;
        }

	if (this.submodel == 540) { // Hitachi KP-FD202
	    v.vidformat.is.voffset = 0;
	    if (this.model == 14) v.vidformat.is.voffset = 1;
	    if (c.vd==1)
		v.vidformat.is.voffset =15;
		v.vidformat.is.hoffset = 0;
		// For submodel 540, the larger horizontal offset applies only when both hd and vd are 1.
		if ((c.hd==1) && (c.vd==1))
			v.vidformat.is.hoffset = 97;
		adjstate.rnl = 8;
		v.vidformat.is.pixiesperclock = 4;
		v.vidformat.camlinkconfig = 0;
		// camlinkconfig stays 0 for 8-bit data and is set only for wider data.
		if (c.databit!=8)
			v.vidformat.camlinkconfig = 0x4231;
	}

	if (this.submodel == 532) {		// Hitachi KP-FD140
		v.vidformat.is.voffset = 0;
	    if (this.model == 14) v.vidformat.is.voffset = 1;
	    if (c.vd==1)
		v.vidformat.is.voffset = 13;
		v.vidformat.is.hoffset = 0;
	    if (c.hd==1)
		v.vidformat.is.hoffset = 373;
		adjstate.rnl = 8;
	}

	if (this.submodel == 539) {		// Hitachi KP-F200
		v.vidformat.is.voffset = 0;
	    if (this.model == 14) v.vidformat.is.voffset = 1;
	    // Unlike the other blocks, submodel 539 starts its horizontal offset at 1 rather than 0.
	    v.vidformat.is.hoffset = 1;
	    if (c.vd==1)
		v.vidformat.is.voffset = 10;
	    if (c.hd==1)
		v.vidformat.is.hoffset = 162;
		adjstate.rnl = 8;
	}

	if (this.submodel == 533) {			// Hitachi KP-F200
		v.vidformat.is.voffset = 0;
	    if (this.model == 14) v.vidformat.is.voffset = 1;
	    v.vidformat.is.hoffset = 0;
	    if (c.vd==1)
		v.vidformat.is.voffset = 10;
	    if (c.hd==1)
		v.vidformat.is.hoffset = 79;
		adjstate.rnl = 8;
	}

	if (this.submodel == 537 || this.submodel == 541) {						// Hitachi KP-F500/KP-FR500
		v.vidformat.is.voffset = 0;
	    if (this.model == 14) v.vidformat.is.voffset = 1;
	    // Submodels 537 and 541 start the horizontal offset at 4, and these are also the models
	    // aoiToWidgetsAndCameraAndFormat leaves without a horizontal subarray.
	    v.vidformat.is.hoffset = 4;
	    if (c.vd==1)
		v.vidformat.is.voffset = 9;
	    if (c.hd==1)
		v.vidformat.is.hoffset = 600;
		adjstate.rnl = 8;
	}

	// The default is 8 bits in one memory unit, and the branches below widen it. Because
	// formatToCameraAndWidgets reads databit back from pixbits, a round trip keeps the chosen
	// depth.
	v.vidformat.dat.pixbits[0][0][0] = 8;			// databits
	v.vidformat.dat.pixbits[0][0][1] = 8;
	v.vidformat.dat.pixmems[0] = 1;

	if (this.submodel == 540)
		v.vidformat.dat.pixmems[0] = 4108;
	if (this.submodel == 540)
		v.vidformat.dat.pixhints[0] = 67;

	// Only 10 and 12 change the depth, both to two memory units. Any other databit keeps the 8-bit
	// settings.
	if (c.databit==10) {
		v.vidformat.dat.pixbits[0][0][0] = 10;
		v.vidformat.dat.pixbits[0][0][1] = 10;
	    v.vidformat.dat.pixmems[0] = 2;
			if (this.submodel == 540)
		v.vidformat.dat.pixhints[0] = 36;
		}
	else if (c.databit==12) {
		v.vidformat.dat.pixbits[0][0][0] = 12;
		v.vidformat.dat.pixbits[0][0][1] = 12;
	    v.vidformat.dat.pixmems[0] = 2;
			if (this.submodel == 540)
		v.vidformat.dat.pixhints[0] = 36;
	}

/////////

// Update PRINC and format according to the video mode.

	v.xcdxxformat.PRINC &= ~8;
	// Outside modes 't' and 'f', the trigger choices are reset and the low four PRINC bits are
	// cleared, including the polarity bit and bit 0x8. framemode then sets a periodicity of 1.
	if (!(c.videoMode=='t' ||
	    c.videoMode=='f')) {

	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	    v.xcdxxformat.PRINC &=
		~0xF;
	}

	else {

	    // In the triggered modes, ratecalc rebuilds the counts from adjstate and sets bit 0x8
	    // itself, so the OR that follows leaves that bit as it is.
	    ratecalc(c, v);
	    v.xcdxxformat.PRINC |= 8;
	}

/////////

// Set frame mode accordingly.

	framemode(v);

/////////

// Pass to superclass.

	super.cameraToFormatAndWidgets(thecamstate, thevidstate);

/////////

// Upload camera format data.

	uploadCameraToFormat(thecamstate, thevidstate);

    }

////////////////

// Update camera format to reflect camera settings.
//
// if != null, Object is source passed from muiAction.

    void widgetsToCameraAndFormat(
	CameraState thecamstate,
	Kpxvidstate thevidstate,
	Object muiinput)
    {

	// Builds PRINC again from the widget choices rather than from the camera. muiinput names the
	// widget that changed, and the conflict rules below depend on it.
	HitachiKPF200SCLState c = (HitachiKPF200SCLState) thecamstate;
	Kpxvidstate v = thevidstate;

/////////

// Clear camera settings related to the format.

	v.xcdxxformat.PRINC = 0;
	// PRINC and prin are zeroed so that no earlier trigger or scale bit survives. ratecalc clears
	// the exsync count itself.
	v.xcdxxformat.prin = 0;

// Set trigger polarity.

	if (c.trigaPolarity=='n')
	    v.xcdxxformat.PRINC |= 4;

/////////

// Single shot without a trigger input is not allowed.

	if (adjstate.trigmode=='s' &&
	    this.adjstate.triginput=='n') {

	    // Example: picking "None" while in single shot turns the mode to continuous. Picking
	    // single shot while the input is "None" turns the input to the snap button.
	    if (muiinput==lst_triggerinput)
		adjstate.trigmode = 'c';
	    else
		adjstate.triginput = 'b';
	}

// Changes to integration time force the maximum frame rate.

	if (muiinput==ni_integrationtime && pxlib!=null)
	    adjstate.framerate = adjstate.maxframerate;

// Changes to input trigger source forces single mode if enabling.

	if (muiinput==lst_triggerinput && pxlib!=null) {
	    // Choosing any real trigger source moves the mode to single shot, because continuous mode
	    // pairs only with input 'n'.
	    if (this.adjstate.triginput != 'n')
		adjstate.trigmode = 's';
	}

// Changes to mode forces no input trigger if selecting continuous.

	if (muiinput==dox_mode && pxlib!=null) {
	    // Choosing continuous mode drops the trigger source to 'n', which is the combination that
	    // enables the frame rate input.
	    if (this.adjstate.trigmode == 'c')
		adjstate.triginput = 'n';
	}

// Set polarity and input trigger source.

	switch (adjstate.triginput) {

		// The encoding is: '+' sets 0x1 and 0x2, '-' adds 0x10, 'b' sets neither, and 'n' sets
		// only 0x2. This is the inverse of the decoder in formatToCameraAndWidgets.
		case '+':			// rising edge
	    v.xcdxxformat.PRINC |= 1;
	    v.xcdxxformat.PRINC &= ~0x10;
	    v.xcdxxformat.PRINC |= 2;
		break;

		case '-':			// falling edge
	    v.xcdxxformat.PRINC |= 1;
	    v.xcdxxformat.PRINC |= 0x10;
	    v.xcdxxformat.PRINC |= 2;
		break;

		case 'b':			// snap button
	    v.xcdxxformat.PRINC &= ~1;
	    v.xcdxxformat.PRINC &= ~2;
		break;

		case 'n':			// none
	    v.xcdxxformat.PRINC &= ~1;
	    v.xcdxxformat.PRINC |= 2;
		break;

		// An unexpected trigger character leaves those bits as zeroed above, the same as 'b'.
		default:
		break;
	}

/////////

// Update frame rate.

	ratecalc(c, v);

// Set frame mode accordingly.

	framemode(v);

/////////

// Pass to superclass.

	super.widgetsToCameraAndFormat(thecamstate, thevidstate, muiinput);

/////////

// Upload camera format data.

	uploadCameraToFormat(thecamstate, thevidstate);

    }

/////////////////////////////////////////////

// Update PRIN and EXSYNC for the acquisition rate and integration
// time.

    private void ratecalc(
	CameraState thecamstate,
	Kpxvidstate thevidstate)
    {

	// The camera state is read here only for videoMode, which can replace the computed rate.
	HitachiKPF200SCLState c = (HitachiKPF200SCLState) thecamstate;
	Kpxvidstate v = thevidstate;

// Determine desired frame period and exposure time.

	v.xcdxxformat.PRINC &= ~0x380;
	// The scale field and both counts are cleared so that only the values computed below remain.
	v.xcdxxformat.prin &= ~0xFFFF;
	v.xcdxxformat.EXSYNC &= ~0x00;
	v.xcdxxformat.exsync &= ~0xFFFF;

	// A negative integration counts as zero, and the rest of the period never goes below zero.
	double exsyncsec = Math.max(0., adjstate.integration);
	double prinsec = Math.max(0., 1./adjstate.framerate-exsyncsec);

	// The times are converted to counts of pixcistep seconds each. For example, 0.005 s at
	// 4.1719e-05 gives about 119.85 counts.
	double exsyncpix = exsyncsec/adjstate.pixcistep;
	double prinpix = prinsec/adjstate.pixcistep;

	// prin is at least rnl counts. When the exposure fills the whole period, prinpix is 0 and
	// becomes 8 for most submodels.
	double rnlpix = Math.max(adjstate.rnl, prinpix);

/////////

// Halve the counts until both fit in 16 bits.

	int dim = 0;
	// The loop halves both counts at most eight times. Example: at 1.6e-05 s per count and 0.005
	// Hz, the prin count is about 12,499,937. It still exceeds 0xFFFF after seven halvings, so the
	// loop leaves with dim 8 and about 48,828. Counts that still do not fit after eight halvings
	// are not reduced any further.
	for(; dim<=7; dim++) {

	    if (exsyncpix<=0xFFFF && rnlpix<=0xFFFF)
	        break;

	    exsyncpix /= 2.;
	    rnlpix /= 2.;
	}

// Set PRIN, EXSYNC.

	v.xcdxxformat.PRINC &= ~0x40;
	// dim−1 is stored because dim is at least 1 here, and the decoder adds the 1 back. dim 8 gives
	// field 7, which is all of bits 0x380.
	if (dim > 0)
	    v.xcdxxformat.PRINC |= 0x40 | ((dim-1) << 7);

		// Make sure exsync and prin are not zero
		rnlpix = Math.max(rnlpix, 1);
		// Both counts are kept at least 1 after scaling. The short cast keeps the low 16 bits, so
		// counts above 32767 are stored as negative shorts, and readers mask them with 0xFFFF.
		exsyncpix = Math.max(exsyncpix, 1);
		v.xcdxxformat.exsync = (short) exsyncpix;
		v.xcdxxformat.prin = (short) rnlpix;

	// The rate comes from the unrounded counts, times the 2^dim of the halvings, before the short
	// casts above truncate them: (239.7 + 161.8) * 4.1719e-05 gives 0.01675 s, or 59.7 Hz.
	double framerate1 = 1./
	    ((exsyncpix*adjstate.pixcistep+rnlpix*adjstate.pixcistep)*Math.pow(2., dim));

/////////

// In video mode 'n', use the nominal frame rate.

	if (c.videoMode=='n')
	    framerate1 = adjstate.nominalframerate;

// Set new frame rate.

	v.vidformat.is.framerate = IntX.doubleToRatio(
	    framerate1, 1<<30, 0);

/////////

	v.xcdxxformat.PRINC |= 8;

    }

//////////////////

// Set format framemode to reflect configuration.

    private void framemode(
	Kpxvidstate v)
    {

	// Bits 0x1 and 0x8 together give 8 in continuous mode and 2 in single shot. Bit 0x8 with 0x2
	// but not 0x1 gives 1, and 0x8 alone gives 4. Any other combination leaves fieldperiodicity as
	// it was, unless the next test applies.
	if ((v.xcdxxformat.PRINC&9)==9 &&
	    adjstate.trigmode=='c')
	    v.vidformat.is.fieldperiodicity = 8;

	else if ((v.xcdxxformat.PRINC&9)==9 &&
	    adjstate.trigmode=='s')
	    v.vidformat.is.fieldperiodicity = 2;

	else if ((v.xcdxxformat.PRINC&0xB)==10)
	    v.vidformat.is.fieldperiodicity = 1;

	else if ((v.xcdxxformat.PRINC&0xB)==8)
	    v.vidformat.is.fieldperiodicity = 4;

	// With bit 0x8 clear, which happens outside modes 't' and 'f' in cameraToFormatAndWidgets, the
	// periodicity is always 1, overriding the tests above.
	if ((v.xcdxxformat.PRINC&8)==0)
	    v.vidformat.is.fieldperiodicity = 1;

    }

////////////////////// MuiInput interface.

    public void muiAction(
	Object source,
	Object action,
	Object extra)
    {

// Update present possibly changed state for object of action.

	if (source instanceof MuiInput)
	    getMuiInput(source);

// Pass to superclass.

	super.muiAction1(source, action);

    }

/////////////////////////////////////////////

    private String cameraName(int submodel)
    {

	// Submodels 533 and 539 both map to the same name. Any unlisted submodel gets an empty string,
	// but initModelAndWidgets already throws for those.
	switch (submodel) {

	case 532:

	    return "KP_FD140";

	case 533:

	    return "KP_F200";

	case 534:

	    return "KP_F30";

	case 535:

	    return "KP_FB30";

	case 536:

	    return "KP_F31";

	case 537:

	    return "KP_F500";

	case 538:

	    return "KP_F80";

	case 539:

	    return "KP_F200";

	case 540:

	    return "KP_FD202";

	case 541:

	    return "KP_FR500";

	case 542:

	    return "KP_FR30";

	case 543:

	    return "KP_FR31";

	default:

	    return "";

	}

    }

////////////////////

// Upload provided camera control data from camera to format

    private void uploadCameraToFormat(CameraState thecamstate,
	Kpxvidstate v)
    {

	// Both the stream fetch and the copy sit inside the try, so a serial error or an overflow
	// leaves the existing control data in place.
	try {

// Obtain camera control data from container.

	    byte[] b =
		pan_camctrl.getUploadDataStream(
		    CameraControlPanel.STREAMFORMAT_LENGTHDATA);

// Copy camera control data to Format, after any reset, EOT and
// initialization data already in the destination.

	    System.arraycopy(
		b, 0,
		v.camcntl.cntldata8,
		v.camcntl.cntlcntreset+v.camcntl.cntlcntxmteot+
		    v.camcntl.cntlcntrcveot+v.camcntl.cntlcntinit,
		b.length);
	    // The appended length is recorded so that downloadFormatToCamera can copy back exactly the
	    // same span.
	    v.camcntl.cntlcntadj = b.length;

// Set time out and retries with camera control data.

	    v.camcntl.cntlrcvtout = Math.max(
		v.camcntl.cntlrcvtout,
		pan_camctrl.getUploadDataTimeout());

	    // Math.max means the format's timeout and retries are never lowered. For example, 3 stored
	    // retries and 2 from the panel (plus 1) stay at 3.
	    v.camcntl.cntlretries = Math.max(
		v.camcntl.cntlretries,
		pan_camctrl.getUploadDataRetries()+1);

	}
	catch (ArrayIndexOutOfBoundsException e) {
	    // System.arraycopy checks bounds before writing, so when the stream does not fit behind
	    // the existing data, nothing is copied, cntlcntadj is unchanged, and an error message is
	    // posted.
	    ErrLog.postError(
		(Component) this, mesgCamDataNotFit);
	}
	catch (SerialControlException e) {
	    ErrLog.post((Component) this, e);
	}

    }

////////////////////////

// Downloads and sets camera settings.
//
// The format's camera control data should reflect the camera's
// real-time state and settings.

    void downloadFormatToCamera(
		CameraState thecamstate,
		Kpxcamcntl cc)
    {

    // If in control mode 4, and has been changed from initial values.

		if (cc.cntlmode == 4 &&
			cc.cntlcntadj != 0) {

			// The data is read from the same offset, just after the reset, EOT and init bytes,
			// that uploadCameraToFormat writes to, and it is handed back to the control panel.
			try {
				byte[] b = new byte[cc.cntlcntadj];
				System.arraycopy(
					cc.cntldata8,
					cc.cntlcntreset + cc.cntlcntxmteot + cc.cntlcntrcveot + cc.cntlcntinit,
					b, 0, b.length);
				pan_camctrl.setUploadDataStream(b);
			}
			catch (SerialControlException e) {
			ErrLog.post((Component) this, e);
			}

	    }

    }

///////////////////

// Update region of interest.
//
// This overrides XCAPPanel.aoiToWidgetsAndCameraAndFormat.

    @Override
	protected void aoiToWidgetsAndCameraAndFormat(
	CameraState thecamstate,
	Kpxvidstate v,
	Jpxywindow newwindow,
	Jpxywindow orgwindow,
	Jpxywindow aoicmd)
    {

	// Applies a region of interest in rows, and in columns for most submodels, then uploads the
	// camera control data again.
	HitachiKPF200SCLState c = (HitachiKPF200SCLState) thecamstate;

	/////////

	// Nominal case -- turn off ROI.

	if (aoicmd == null) {

	    // Entire size.

	    c.aoiTop = 0;
	    // The region is reset to the full height, and the sample counts are told to return to
	    // their maximum setting.
	    c.aoiHeight = c.MAXHEIGHT;
	    v.vidformat.yviddim[1] = c.MAXHEIGHT;
	    v.vidformat.ydatdim[1] = c.MAXHEIGHT;

	    v.vidres.x.setmaxdatsamples = 3;
	    v.vidres.x.setmaxvidsamples = 3;
	    v.vidres.y.setmaxdatsamples = 3;
	    v.vidres.y.setmaxvidsamples = 3;
	}

	/////////

	// Command to change ROI -- make modifications accordingly.

	else {

	    // Size, aligned to the vertical granularity.

	    Math.max(1, v.vidformat.xdatdim[3]);
	    // lcm(1, n) equals n, so ny0 is ydatdim[3], or 1 when that is 0 or negative.
	    int ny0 = IntX.lcm(1, Math.max(1, v.vidformat.ydatdim[3]));
	    // The top and height round down to a multiple of ny0, with the height at least ny0. For
	    // example, ny0 2, nwy 101 and height 51 give top 100 and height 50.
	    c.aoiTop = ny0*(aoicmd.nwy/ny0);
	    c.aoiHeight = Math.max(ny0, ny0*(aoicmd.ydim()/ny0));

	    v.vidformat.yviddim[1] = c.aoiHeight;
	    v.vidformat.ydatdim[1] = c.aoiHeight;

	    // Horizontal subarray, except for KP-F500/KP-FR500.
	    if (this.submodel != 537 && this.submodel != 541) {

		// Widths and offsets use separate granularities. For example, nx0 4 and width 643 give 640
		// samples, and startnx 8 with nwx 13 gives offset 8.
		int nx0 = Math.max(1, v.vidformat.xdatdim[3]);
		int startnx = Math.max(1, v.vidformat.xvidoffset[3]);

		// The maximum-sample flags are cleared so the explicit sample counts below apply.
		v.vidres.x.setmaxdatsamples = 0;
		v.vidres.x.setmaxvidsamples = 0;
		v.vidres.x.setmidvidoffset = 0;

		v.vidres.x.datsamples = v.vidres.x.vidsamples =
		    Math.max(
			nx0,
			nx0*(aoicmd.xdim()/nx0));
		v.vidres.x.vidoffset =
		    startnx*(aoicmd.nwx/startnx);
	    }
	}

	/////////

	uploadCameraToFormat(thecamstate, v);

    }

//////////////////

// Membership in the Capture Subarray radio button.

    protected boolean isCaptureSubEnabled(
		CameraState camstate,
		Kpxvidstate v)
    {

	HitachiKPF200SCLState c = (HitachiKPF200SCLState) camstate;

	boolean memberIs;

	// Returns true only when both dimensions, for both video and data samples, equal the camera's
	// full size.
	if ((v.vidres.x.vidsamples==c.MAXWIDTH &&
		v.vidres.x.datsamples==c.MAXWIDTH &&
	    v.vidres.y.vidsamples==c.MAXHEIGHT &&
		v.vidres.y.datsamples==c.MAXHEIGHT))
	    memberIs = true; // all pixel case

	else
	    memberIs = false;

	return (memberIs);

    }

//////////////////

// Membership in the Capture Full radio button.

    @Override
	protected boolean isCaptureAllEnabled(
	CameraState camstate,
	Kpxvidstate v)
    {

	HitachiKPF200SCLState c = (HitachiKPF200SCLState) camstate;

	boolean memberIn;

	// Returns false when the vertical samples differ from the format height or the capture is at
	// full size, and true in every other case.
	if (v.vidres.y.vidsamples!=v.vidformat.yviddim[1])
	    memberIn = false;

	else if (v.vidres.x.vidsamples==c.MAXWIDTH &&
		v.vidres.x.datsamples==c.MAXWIDTH &&
	    v.vidres.y.vidsamples==c.MAXHEIGHT &&
		v.vidres.y.datsamples==c.MAXHEIGHT)
	    memberIn = false; // all pixel case

	else
	    memberIn = true;

	return (memberIn);

    }

//////////////////////
////////////////////// White balance panel for Hitachi color models. /////////////////////
//////////////////////

static class WhiteBalance2Panel
extends PIXCIDXXWhiteBalance3Panel
{

	private final PIXCIDXXHitachiKPF200SCLAdjust2 adjust;

//////////

public WhiteBalance2Panel(
	PIXCIDXXHitachiKPF200SCLAdjust2 adjust,
	CameraControlPanel camctrl,
	Kpxlib pxlib,
	VideoImageObj pxvwvid,
	ImageVorkerVideo pxvwimage,
	PIXCIDXXWhiteBalanceParms parms,
	int options)
{

	// The outer constructor passes null for camctrl.
	super(camctrl, pxlib, pxvwvid, pxvwimage, parms, options);

	this.adjust = adjust;

}

/////////////////////

// Enumerate available modes.

protected boolean enumModeParms(
	int imode,
	PIXCIDXXWhiteBalanceParms.WBC wbcmode)
{

	// An index of −1 ends the enumeration. Otherwise three bytes are unpacked: for example,
	// 0x010203 gives qctm 1, qcqm 2 and qbpm 3.
	if (indexToTriplet(imode) == -1) return(false);
	final int qctm = (indexToTriplet(imode)>>16)&0xFF;
	final int qcqm = (indexToTriplet(imode)>>8)&0xFF;
	final int qbpm = (indexToTriplet(imode)>>0)&0xFF;

	// Each mode starts from a new vidimage, so no values from the previous mode carry over.
	wbcmode.vidimage = new Kpxvidimage();

// Set Bayer pattern unless option 0x200 is set.

	if ((options&0x200) == 0) {

		switch(qbpm) {

		case 0:

		wbcmode.vidimage.bp.arg[0] = 27;
			break;

		case 1:

		wbcmode.vidimage.bp.arg[0] = 51;
			break;

		case 2:

		wbcmode.vidimage.bp.arg[0] = 15;
			break;

		case 3:

		wbcmode.vidimage.bp.arg[0] = 18;
			break;

		case 4:

		wbcmode.vidimage.bp.arg[0] = 0;
			break;

		default:
			break;

		}

		}

/////////

// Process color transform.

	switch (qcqm + qctm*_ncqmodes()) {

	// The case key is qcqm + qctm × _ncqmodes(). Keys 2, 4 and 6 use white balance only with
	// cs.mode 0. Keys 3, 5 and 7 use cs.mode 1 with one shared color matrix and their own
	// references.
	case 2:

		wbcmode.vidimage.wb.brightreference[0][0] = 3333;
		wbcmode.vidimage.wb.brightreference[0][1] = 4528;
		wbcmode.vidimage.wb.brightreference[0][2] = 3826;
		wbcmode.vidimage.wb.brighttarget[0][0] = 4122;
		wbcmode.vidimage.wb.brighttarget[0][1] = 4090;
		wbcmode.vidimage.wb.brighttarget[0][2] = 4026;
		wbcmode.vidimage.wb.darkreference[0][0] = 0;
		wbcmode.vidimage.wb.gamma[0][0] = 1000;
		wbcmode.vidimage.cs.mode = 0;
		wbcmode.vidimage.cs.order = 1;
		wbcmode.vidimage.wb.mode = 3;
		break;

	case 3:

		wbcmode.vidimage.cs.mode = 1;
		wbcmode.vidimage.cs.order = 1;
		wbcmode.vidimage.wb.mode = 3;
		wbcmode.vidimage.wb.brightreference[0][0] = 3333;
		wbcmode.vidimage.wb.brightreference[0][1] = 4528;
		wbcmode.vidimage.wb.brightreference[0][2] = 3826;
		wbcmode.vidimage.wb.brighttarget[0][0] = 4122;
		wbcmode.vidimage.wb.brighttarget[0][1] = 4090;
		wbcmode.vidimage.wb.brighttarget[0][2] = 4026;
		wbcmode.vidimage.wb.darkreference[0][0] = 0;
		wbcmode.vidimage.wb.gamma[0][0] = 1000;

		// Color matrix.

		wbcmode.ccintorgb[1][1] = 0.9885836680639676;
		wbcmode.ccintorgb[1][2] = 0.21253331156559463;
		wbcmode.ccintorgb[1][3] = -0.08408481954030256;
		wbcmode.ccintorgb[1][4] = 0.;
		wbcmode.ccintorgb[2][1] = -0.0787752513499894;
		wbcmode.ccintorgb[2][2] = 1.0992950087117457;
		wbcmode.ccintorgb[2][3] = -0.14251879233814527;
		wbcmode.ccintorgb[2][4] = 0.;
		wbcmode.ccintorgb[3][1] = 0.1153442271518796;
		wbcmode.ccintorgb[3][2] = -0.31383578320938577;
		wbcmode.ccintorgb[3][3] = 1.5197268288746042;
		wbcmode.ccintorgb[3][4] = 0.;
		break;

	case 4:

		wbcmode.vidimage.wb.brightreference[0][0] = 2416;
		wbcmode.vidimage.wb.brightreference[0][1] = 5162;
		wbcmode.vidimage.wb.brightreference[0][2] = 2613;
		wbcmode.vidimage.wb.brighttarget[0][0] = 4072;
		wbcmode.vidimage.wb.brighttarget[0][1] = 4040;
		wbcmode.vidimage.wb.brighttarget[0][2] = 4104;
		wbcmode.vidimage.wb.darkreference[0][0] = 0;
		wbcmode.vidimage.wb.gamma[0][0] = 1000;
		wbcmode.vidimage.cs.mode = 0;
		wbcmode.vidimage.cs.order = 1;
		wbcmode.vidimage.wb.mode = 3;
		break;

	case 5:

		wbcmode.vidimage.cs.mode = 1;
		wbcmode.vidimage.cs.order = 1;
		wbcmode.vidimage.wb.mode = 3;
		wbcmode.vidimage.wb.brightreference[0][0] = 2879;
		wbcmode.vidimage.wb.brightreference[0][1] = 4946;
		wbcmode.vidimage.wb.brightreference[0][2] = 3187;
		wbcmode.vidimage.wb.brighttarget[0][0] = 4108;
		wbcmode.vidimage.wb.brighttarget[0][1] = 4140;
		wbcmode.vidimage.wb.brighttarget[0][2] = 4076;
		wbcmode.vidimage.wb.darkreference[0][0] = 0;
		wbcmode.vidimage.wb.gamma[0][0] = 1000;

		// Color matrix.

		wbcmode.ccintorgb[1][1] = 0.9885836680639676;
		wbcmode.ccintorgb[1][2] = 0.21253331156559463;
		wbcmode.ccintorgb[1][3] = -0.08408481954030256;
		wbcmode.ccintorgb[1][4] = 0.;
		wbcmode.ccintorgb[2][1] = -0.0787752513499894;
		wbcmode.ccintorgb[2][2] = 1.0992950087117457;
		wbcmode.ccintorgb[2][3] = -0.14251879233814527;
		wbcmode.ccintorgb[2][4] = 0.;
		wbcmode.ccintorgb[3][1] = 0.1153442271518796;
		wbcmode.ccintorgb[3][2] = -0.31383578320938577;
		wbcmode.ccintorgb[3][3] = 1.5197268288746042;
		wbcmode.ccintorgb[3][4] = 0.;
		break;

	case 6:

		wbcmode.vidimage.wb.brightreference[0][0] = 3940;
		wbcmode.vidimage.wb.brightreference[0][1] = 4511;
		wbcmode.vidimage.wb.brightreference[0][2] = 1992;
		wbcmode.vidimage.wb.brighttarget[0][0] = 4072;
		wbcmode.vidimage.wb.brighttarget[0][1] = 4040;
		wbcmode.vidimage.wb.brighttarget[0][2] = 4104;
		wbcmode.vidimage.wb.darkreference[0][0] = 0;
		wbcmode.vidimage.wb.gamma[0][0] = 1000;
		wbcmode.vidimage.cs.mode = 0;
		wbcmode.vidimage.cs.order = 1;
		wbcmode.vidimage.wb.mode = 3;
		break;

	case 7:

		wbcmode.vidimage.cs.mode = 1;
		wbcmode.vidimage.cs.order = 1;
		wbcmode.vidimage.wb.mode = 3;
		wbcmode.vidimage.wb.brightreference[0][0] = 4558;
		wbcmode.vidimage.wb.brightreference[0][1] = 4181;
		wbcmode.vidimage.wb.brightreference[0][2] = 2439;
		wbcmode.vidimage.wb.brighttarget[0][0] = 4070;
		wbcmode.vidimage.wb.brighttarget[0][1] = 4102;
		wbcmode.vidimage.wb.brighttarget[0][2] = 4166;
		wbcmode.vidimage.wb.darkreference[0][0] = 0;
		wbcmode.vidimage.wb.gamma[0][0] = 1000;

		// Color matrix.

		wbcmode.ccintorgb[1][1] = 0.9885836680639676;
		wbcmode.ccintorgb[1][2] = 0.21253331156559463;
		wbcmode.ccintorgb[1][3] = -0.08408481954030256;
		wbcmode.ccintorgb[1][4] = 0.;
		wbcmode.ccintorgb[2][1] = -0.0787752513499894;
		wbcmode.ccintorgb[2][2] = 1.0992950087117457;
		wbcmode.ccintorgb[2][3] = -0.14251879233814527;
		wbcmode.ccintorgb[2][4] = 0.;
		wbcmode.ccintorgb[3][1] = 0.1153442271518796;
		wbcmode.ccintorgb[3][2] = -0.31383578320938577;
		wbcmode.ccintorgb[3][3] = 1.5197268288746042;
		wbcmode.ccintorgb[3][4] = 0.;
		break;

	// Other keys, including 0 and 1, get unit gamma and white-balance mode 0, with no references
	// set.
	default:

		wbcmode.vidimage.wb.gamma[0][0] = 1000;
		wbcmode.vidimage.cs.mode = 0;
		wbcmode.vidimage.cs.order = 1;
		wbcmode.vidimage.wb.mode = 0;
		break;

	}

// Identity color matrix when no color space transform.

		if (wbcmode.vidimage.cs.mode == 0)
	PIXCIDXXWhiteBalance2Panel.setIdentity(wbcmode.ccintorgb);

// Set csintorgb to match ccintorgb.

	LinearAlgebra.copy(wbcmode.ccintorgb, wbcmode.csintorgb);

// Set default saturation.

	wbcmode.saturation = 100;

/////////

// Set channel 2 parameters to match channel 1.

	for (int ch = 0; ch<2; ch++) {

			// The ch 0 pass fills channel 0's second and third gamma and dark entries from its
			// first. The ch 1 pass copies all of channel 0 into channel 1.
			wbcmode.vidimage.wb.gamma[ch][0] =
				wbcmode.vidimage.wb.gamma[ch][1] =
				wbcmode.vidimage.wb.gamma[ch][2] =
				wbcmode.vidimage.wb.gamma[0][0];

			wbcmode.vidimage.wb.darkreference[ch][0] =
				wbcmode.vidimage.wb.darkreference[ch][1] =
				wbcmode.vidimage.wb.darkreference[ch][2] =
				wbcmode.vidimage.wb.darkreference[0][0];
			wbcmode.vidimage.wb.brighttarget[ch][0] =
				wbcmode.vidimage.wb.brighttarget[0][0];
			wbcmode.vidimage.wb.brighttarget[ch][1] =
				wbcmode.vidimage.wb.brighttarget[0][1];
			wbcmode.vidimage.wb.brighttarget[ch][2] =
				wbcmode.vidimage.wb.brighttarget[0][2];

			wbcmode.vidimage.wb.brightreference[ch][0] =
				wbcmode.vidimage.wb.brightreference[0][0];
			wbcmode.vidimage.wb.brightreference[ch][1] =
				wbcmode.vidimage.wb.brightreference[0][1];
			wbcmode.vidimage.wb.brightreference[ch][2] =
				wbcmode.vidimage.wb.brightreference[0][2];

			}

		// Returning true tells the caller that this index produced a mode, as opposed to the false
		// returned at the end of the list.
		return(true);

	}

}

}
