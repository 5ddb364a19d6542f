import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

class PIXCIDXXSV2112Adjust2
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
    MuiListInput lst_frameMode;
    MuiListInput lst_cameramodel1, lst_cameramodel2;
    MuiNumInput ni_framerate, ni_exposure, ni_trigerate;
    MuiListInput lst_triggerinput, lst_strobeoutput, lst_bits, lst_test;
    MuiDoxInput dox_mode;
    MuiFlip flp_framerate;

    PIXCIDXXSV2112State adjstate;
    SiliconVideo2112Control pan_camctrl;
    int submodel;
    MuiCard card;
    MuiCard card0;

    public PIXCIDXXSV2112Adjust2(
	MuiFrame frame,
	Kpxlib pxlib,
	VideoImageObj imageobj,
	ImageVorkerVideo imagevorker,
	int initflags,
	int submodel, /* 0x1701=ZR2112,0x1702=ZR2112C,0x1703=ZR32212,0x1704=ZR32212C,
			 0x1705=ZR32312,0x1706=ZR32312C,0x1707=ZR32316,0x1708=ZR32316C,
			 0x8001=SV2112,0x8002=SV2112C,0x8003=SV32212,0x8004=SV32212C */
	String rs232Menu
    ) {
	super(frame, pxlib, imageobj, imagevorker, true, initflags);

	this.submodel = submodel;

	/* Adjust and camera state defaults. */

	if (((initflags&1) == 0)
	&& PIXCIDXXSV2112Parms.keeper.adjstate[getUnitID()] != null)
	{
	    // Unless initflags bit 0 is set, state saved by an earlier panel for this unit is reused.
	    // It is cloned, so edits stay local until dispose writes them back.
	    captadjparms = adjstate = 
		(PIXCIDXXSV2112State)
		PIXCIDXXSV2112Parms.keeper.adjstate[getUnitID()].clone();
	} else {
	    captadjparms = adjstate = new PIXCIDXXSV2112State(submodel);
	}

	// Bit 0 also discards the saved camera state.
	if (((initflags&1) != 0)
	|| PIXCIDXXSV2112Parms.keeper.camstate[getUnitID()] == null)
	{
	    PIXCIDXXSV2112Parms.keeper.camstate[getUnitID()] =
		new SiliconVideo2112State();
	}

	if (((initflags&4) == 0)
	&& PIXCIDXXSV2112Parms.keeper.i2cparm[getUnitID()] != null)
	{
	}

	// A new serial parameter object is stored on every construction, whatever initflags holds. The
	// same object is passed to the camera control and AGC panels.
	PIXCIDXXSV2112Parms.keeper.i2cparm[getUnitID()] =
	    new KxclibI2CSerialControlParms(imageobj != null);
	    
	// Cloned, so the keeper's copy changes only on dispose.
	camstate = (SiliconVideo2112State) 
	    PIXCIDXXSV2112Parms.keeper.camstate[getUnitID()].clone();

	MoiFrases frases = new MoiFrases(getClass());

	/* The camera control panel. */

	camctrl = pan_camctrl = 
	    new SiliconVideo2112Control(this, (SiliconVideo2112State) camstate,
		PIXCIDXXSV2112Parms.keeper.i2cparm[getUnitID()],
		rs232Menu, cameraName(submodel),
		(imageobj == null) ?
		    new KxclibI2CSerialControl(pxlib, 0, "SV2112", 0x60) :
		    new KxclibI2CSerialControl(pxlib, imageobj.getUnitBit(), "SV2112", 0x60), ((initflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | (isSV(submodel) ? 16384 : 0)
	    );

	/* Make an automatic gain control pane for the SV models. */

	if (submodel == 0x8001
	|| submodel == 0x8002
	|| submodel == 0x8003
	|| submodel == 0x8004)
	{ pan_agc = new AGCPanel(this, this, 
	    (SiliconVideo2112State) camstate, pan_camctrl,
	    PIXCIDXXSV2112Parms.keeper.agcparm[getUnitID()],
	    PIXCIDXXSV2112Parms.keeper.i2cparm[getUnitID()]);
	}

	/* Frame Mode */

	lst_frameMode = new MuiListInput(this, new RefIntVar(((SiliconVideo2112State) camstate).frameMode),
	    frases, "Camera Frame Mode", MuiStyle1.intWidth, true, 32);
	lst_frameMode.addItem(frases, "Video", 'v');
	// Both labels store 's'; only the wording differs between the SV and ZR submodels. isSV throws
	// for an unlisted submodel, which aborts construction here.
	if (isSV(submodel)) lst_frameMode.addItem(frases, "Controlled", 's');
	else lst_frameMode.addItem(frases, "Still", 's');
	lst_frameMode.fixVar();
	lst_frameMode.setTip(frases,
	/*tip*/	"In Video mode the camera exposure and read-out is free-running." +
	"  Otherwise, exposure and read-out are controlled by the imaging" +
	" board, with the option of triggering.");

	/* Triggering Mode. */

	dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true,
	    131072);
	dox_mode.add(frases, "Single Shot", 's', true);
	dox_mode.add(frases, "Continuous", 'c', true);
	dox_mode.fixVar();
	dox_mode.setTip(frases, /*tip*/
	    "In the camera's Controlled mode, trigger automatically and repeatedly.",
	    'c');
	dox_mode.setTip(frases, /*tip*/
	    "In the camera's Controlled mode, allow triggering a single video field.",
	    's');

	/* Bits per pixel. */

	lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
	    frases, "Bit Depth", MuiStyle1.intWidth, true, 32);
	lst_bits.addItem(frases, "8 Bits", 8);
	lst_bits.addItem(frases, "10 Bits", 10);
	lst_bits.fixVar();
	lst_bits.setTip(frases, /*tip*/
	"Capture 10 bits per pixel value for higher dynamic range," +
	" 8 bits for smaller saved image sizes and reduced PCI bus" +
	" overhead.");

	/* Camera Model Monochrome/Color. */

	lst_cameramodel1 = new MuiListInput(this, new RefIntVar(adjstate.cameraAndPixelFormat),
	    frases, "Camera Model", MuiStyle1.intWidth, true, 32);
	lst_cameramodel2 = new MuiListInput(this, new RefIntVar(adjstate.cameraAndPixelFormat),
	    frases, "Camera Model", MuiStyle1.intWidth, true, 32);
	lst_cameramodel1.addItem(frases, "Monochrome", 1);
	lst_cameramodel2.addItem(frases, "Monochrome", 1);
	// The color entry stores 'C' and mono stores 1; these are the values tested elsewhere.
	if (submodel == 0x8002
	|| submodel == 0x8004
	|| submodel == 0x1702
	|| submodel == 0x1704
	|| submodel == 0x1706
	|| submodel == 0x1708)
	{ lst_cameramodel1.addItem(frases, "Color", 'C');
	  lst_cameramodel2.addItem(frases, "Color", 'C');
	}
	lst_cameramodel1.fixVar();
	lst_cameramodel2.fixVar();

	/* Trigger Source. */

	lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
	    frases, "Trigger Input", MuiStyle1.intWidth, true, 32);
	lst_triggerinput.addItem(frases, "None", 'n');
	lst_triggerinput.addItem(frases, "Rising Edge", '+');
	lst_triggerinput.addItem(frases, "Falling Edge", '-');
	lst_triggerinput.fixVar();
	lst_triggerinput.setTip(frases, /*tip*/
	    "In the camera's Controlled mode, trigger by either:" +
	    " clicking the Snap button (None), on the rising edge of" +
	    " the trigger input, or on the falling edge of the" +
	    " trigger input.");

	/* Strobe Output. */

	lst_strobeoutput = new MuiListInput(this, new RefIntVar(adjstate.strobe),
	    frases, "Strobe Output", MuiStyle1.intWidth, true, 32);
	lst_strobeoutput.addItem(frases, "Negative Pulse", 'n');
	lst_strobeoutput.addItem(frases, "Positive Pulse", 'p');
	lst_strobeoutput.fixVar();

	/* Frame Rate. */

	ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
	    null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.005, 15),
	    new MoiStrDblFreq('f', 2, MuiStyle1.intWidth,
		262150, 262144, 262144),
	    new MoiIncDecDbl(1), MuiStyle1.intWidth,
	    -1069481952);
	ni_framerate.setTip(frases, /*tip*/
	"The camera's frame rate, or frame period, when the camera is in" +
	" Controlled mode and Continuous mode.");

	/* Trigger Rate. */

	ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period",
	    null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.005, 15),
	    new MoiStrDblFreq('f', 2, MuiStyle1.intWidth,
		262240, 64, 262144),
	    new MoiIncDecDbl(1.0/10), MuiStyle1.intWidth,
	    -1069481952);
	ni_trigerate.setTip(frases, /*tip*/
	"The minimum period after application of one trigger during which" +
	" any additional triggers are ignored.");

	/* Exposure. */

	ni_exposure = new MuiNumInput(this, frases, "Controlled Exposure", null,
	    new RefDblVar(adjstate.exposure),
	    new MoiConstraintDblTime(0.016, Math.pow(2, 16)*4*Math.pow(2, 7)/16000),
	    new MoiStrDblTime('f', 3, MuiStyle1.intWidth, 7, 2, 2),
	    new MoiIncDecDbl(0.01), MuiStyle1.intWidth,
	    -1069481952);
	ni_exposure.setTip(frases, 
	    "The camera's exposure (shutter) period, when the camera is in" +
	    " Controlled mode.");

	/* Rotation/Mirroring Orientation.
	 */

	if (XXAP.okObscureRD())
	{
	    addOrientWidget(frases);
	} else {
	    // Without the orientation widget the orientation is forced to 0. lst_orient is added to
	    // the layouts below only under the same test.
	    adjstate.orient = 0;
	}

	/* Bayer Pattern Sharpening. */

	addBayerSharpenWidget(frases);

	/* Bayer Pattern Demosaic Algorithm. */

	addBayerAlgWidget(frases);

	/* Stacked vertical input fields for the Frame Rate. */

	flp_framerate = new MuiFlip();
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	/* Initialize subpanel enables. */

	getMuiInput(null);
	setMuiDisable(camstate);

	/* Organize tabbed card layers. */

	MuiBoxN box1 = new MuiBoxN(frases, "Trigger",
	    new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box1, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_frameMode);
	AwtX.gridBagAdd(box1, 0,-1, 1,1,
	    GridBagConstraints.EAST, flp_framerate);
	AwtX.gridBagAdd(box1, 0,-1, 1,1,
	    GridBagConstraints.EAST, ni_exposure);
	AwtX.gridBagAdd(box1, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_triggerinput);
	if (lst_test != null)
	AwtX.gridBagAdd(box1, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_test);
	AwtX.gridBagAdd(box1, 0,-1, 1,1,
	    GridBagConstraints.EAST, dox_mode,
	    MuiStyle.getScaledVerticalInsets(50));

	MuiBoxN box2 = new MuiBoxN(frases, "Strobe",
	    new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box2, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_strobeoutput);

	MuiBoxN box3 = new MuiBoxN(frases, "Resolution",
	    new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box3, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_bits);
	AwtX.gridBagAdd(box3, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_cameramodel1);
	AwtX.gridBagAdd(box3, 0,-1, 1,1,
	    GridBagConstraints.EAST, ni_sharpen);
	AwtX.gridBagAdd(box3, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_bayeralg);
	if (XXAP.okObscureRD())
	AwtX.gridBagAdd(box3, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box3, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
	    btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box3, 0,-1, 1,1,
	    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

	MuiBoxN box = new MuiBoxN(frases, "Processing",
	    new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_cameramodel2);
	if (XXAP.okObscureRD())
	AwtX.gridBagAdd(box, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box, 0,-1, 1,1,
	    GridBagConstraints.EAST, ni_sharpen);
	AwtX.gridBagAdd(box, 0,-1, 1,1,
	    GridBagConstraints.EAST, lst_bayeralg);

	/* A card deck of panels on the right for the video adjust pane. */

	card0 = new MuiCard(393216);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
	card0.addCard(frases, "Res", "Capt Res", box3);
	card0.addCard(frases, "Trig", "Capt Trig", box1);
	card0.addCard(frases, "Strobe", "Capt Strobe", box2);

	card = new MuiCard(1310720);
	card.addCard(frases, "Capt",
	    new MuiBox1(frases, "Capture",
		new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(frases, "Proc", box);

	if (submodel == 0x8002
	|| submodel == 0x8004
	|| submodel == 0x1702
	|| submodel == 0x1704
	|| submodel == 0x1706
	|| submodel == 0x1708)
	{ pan_whitebalance2 = 
	    new WhiteBalance2Panel(this, pan_camctrl,
		pxlib, imageobj, imagevorker,
		submodel,
		PIXCIDXXSV2112Parms.keeper.wbparm[getUnitID()],
		0x201|(submodel != 0x1706 ? 8 : 0)
	    );
	card.addCard(frases, "Clr", "Color",
	    new MuiBox1(frases, "Color & White Balance",
		pan_whitebalance2));
	}

	if (pan_agc != null)
	{ card.addCard(frases, "Agc",
	    new MuiBox1(frases, "Auto Gain & Exposure "
		+" Control",
		pan_agc));
	}

	/* Normalization with subtracting gain and offset panel. */

	card.addCard(frases, "Norm",
	    new MuiBox1(frases, "Pixel Normalization",
		new PIXCIDXXGainOffsetPanel(pxlib,
		    imageobj, imagevorker,
		    false, XXAP.okObscureRD())));

	card.addCard(frases, "Preset", pan_saved);

	/* Frame content screen layout. */

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER,
	    new MuiBox1((imageobj == null) ?
		pxlib.getBoardName() :
		pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true),
		card));
	swingAdd(BorderLayout.EAST,
	    new MuiBox1(rs232Menu, pan_camctrl));
	pack();

	/* Call the standard subclass setup to install window hooks
	 * and callbacks.
	 */
	setVisible(true);
	super.setHooks();
    }

    public void dispose() {
	// State is copied to the keeper before the control panel is disposed, since it is read from
	// that panel. A camera state of another class leaves the previous saved state.
	if (pan_camctrl != null) {
	    try {
		PIXCIDXXSV2112Parms.keeper.camstate[getUnitID()] =
		    (SiliconVideo2112State) pan_camctrl.getCameraState();
	    } catch (ClassCastException e) {}
	    PIXCIDXXSV2112Parms.keeper.adjstate[getUnitID()] =
		(PIXCIDXXSV2112State) adjstate.clone();
	    // Serial parameters are saved back only for a serial control. Otherwise the keeper keeps
	    // the object stored at construction.
	    if (pan_camctrl instanceof CameraControlRS232) {
		PIXCIDXXSV2112Parms.keeper.i2cparm[getUnitID()] =
		    (KxclibI2CSerialControlParms) pan_camctrl.getRS232Parms();
	    }
	}
	if (pan_camctrl != null) pan_camctrl.dispose();
	if (pan_whitebalance2 != null) {
	    PIXCIDXXSV2112Parms.keeper.wbparm[getUnitID()] = 
			pan_whitebalance2.getParmsCopy();
	}
	if (pan_agc != null) {
	    PIXCIDXXSV2112Parms.keeper.agcparm[getUnitID()] = 
			(PIXCIDXXSV2112AGCParms) pan_agc.getParmsCopy();
	}
	super.dispose();
    }

    public static int getAdjustPanelType() {
	return TYPECAMERACUSTOM;
    }

    /**
     * Initialization of camera state from GUI.
     */
    void getMuiInput(Object src) {
	/* Save integer and string MUI values modified by the
	 * user (or possibly other MUI widgets) into the
	 * camera state.
	 */

	/* Pixel storage mode. */

	adjstate.bits = lst_bits.getTheVar().get();

	/* Strobe output signal. */

	adjstate.strobe = lst_strobeoutput.getTheVar().get();

	/* Trigger source and mode. */

	adjstate.triginput = lst_triggerinput.getTheVar().get();
	adjstate.trigmode = dox_mode.getTheVar().get();

	/* Exposure. */

	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();

	/* Camera Model Monochrome/Color. */

	if (src == null
	|| src == lst_cameramodel1)
	    adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar().get();

	if (src == null
	|| src == lst_cameramodel2)
	    adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar().get();

	/* Frame Rate */

	if (src == null
	|| src == ni_framerate)
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();

	if (src == null
	|| src == ni_trigerate)
	    adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();

	super.getMuiInput(src);
    }

    /**
     * Update GUI from camera state.
     */
    void setMuiInput() {
	/* Update integer and string MUI values based on where
	 * the adjustment parameters got set to, due to 
	 * the particular camera state that was
	 * derived or rejected.
	 */

	lst_frameMode.updateVar(((SiliconVideo2112State) camstate).frameMode);

	/* Pixel storage mode. */

	lst_bits.updateVar(adjstate.bits);

	/* Frame Rate/Trigger Rate. */

	ni_framerate.updateVar(adjstate.framerate);
	// Both editors show the single shared rate.
	ni_trigerate.updateVar(adjstate.framerate);

	/* Exposure. */

	ni_exposure.updateVar(adjstate.exposure);

	/* Trigger source and mode. */

	lst_strobeoutput.updateVar(adjstate.strobe);
	lst_triggerinput.updateVar(adjstate.triginput);
	dox_mode.updateVar(adjstate.trigmode);

	/* Camera model. */

	lst_cameramodel1.updateVar(adjstate.cameraAndPixelFormat);
	lst_cameramodel2.updateVar(adjstate.cameraAndPixelFormat);

	super.setMuiInput();
    }

    /**
     * Update GUI for range and availability of the parameters.
     */
    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;

	/* The frame mode widget is available only when the
	 * camera channel is open or offline.
	 */
	lst_frameMode.setActive(
	    pan_camctrl.isChannelOpenOrOffline(),
	    0
	);

	/* The color demosaicing parameters are available 
	 * only if the pixel format is set to color.
	 */
	ni_sharpen.setActive((adjstate.cameraAndPixelFormat == 'C'), 0);
	lst_bayeralg.setActive((adjstate.cameraAndPixelFormat == 'C'), 0);

	/* If model not color, hide the white-balance card.
	 */
	try { if (card != null) {
	    // Mono models have no "Clr" card; the exception raised for it is ignored.
	    card.setDisabledAndUnset(
		(adjstate.cameraAndPixelFormat == 'C'), "Clr"
	    );
	}} catch (IllegalArgumentException e) {}

	/*
	 * The following changes to many different controls can
	 * change which controls are enabled, so test for that
	 * and select the card showing them.
	 */

	/* Is previous state of controls enabled?
	 */
	boolean olddox = dox_mode.getActive();
	boolean oldtri = lst_triggerinput.getActive();
	boolean oldstr = lst_strobeoutput.getActive();
	boolean oldexp = ni_exposure.getActive();
	boolean oldsfr = ni_framerate.getActive();
	boolean oldstr2 = ni_trigerate.getActive();

	/*
	 * These parameters are available only in the camera's Controlled
	 * frame mode.
	 */

	dox_mode.setActive((defstate.frameMode == 's'), 0);
	lst_triggerinput.setActive((defstate.frameMode == 's'), 0);
	lst_strobeoutput.setActive((defstate.frameMode == 's'), 0);
	ni_exposure.setActive((defstate.frameMode == 's'), 0);

	/* The Frame Rate is adjustable only in Continuous mode.
	 */
	ni_framerate.setActive(
	    defstate.frameMode == 's' &&
	    adjstate.triginput == 'n' &&
	    adjstate.trigmode == 'c',
	    0
	);

	/* In Single Shot and external triggered Continuous modes,
	 * the Trigger Period is adjustable.
	 */
	ni_trigerate.setActive(
	    defstate.frameMode == 's' &&
	    adjstate.trigmode == 's'
	    ||
	    adjstate.triginput == '+' ||
	    adjstate.triginput == '-',
	    0
	);

	/* When switching trigger modes, select the editor applicable
	 * to the trigger mode.
	 */
	flp_framerate.setFlip(
	    defstate.frameMode == 's' &&
	    adjstate.trigmode == 's'
	    ||
	    adjstate.triginput == '+' ||
	    adjstate.triginput == '-'
		? 't' : 'f');

	/* If any control has just become enabled, then
	 * select the trigger card for this panel.
	 */
	if ((!olddox && dox_mode.getActive())
	|| (!oldtri && lst_triggerinput.getActive())
	|| (!oldstr && lst_strobeoutput.getActive())
	|| (!oldexp && ni_exposure.getActive())
	|| (!oldsfr && ni_framerate.getActive())
	|| (!oldstr2 && ni_trigerate.getActive())) {
	    try { if (card != null && card0 != null) {
		card.setCard("Capt");
		card0.setCard("Trig");
	    }} catch (IllegalArgumentException e) {}
	}

	if (pan_agc != null) {
	    pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
        }

	super.setMuiDisable(camstate, vidstate);
    }

    /**
     * Derive parameter constraints from a clear-text format.
     */
    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;
	double minfps = minfps(camstate, vidstate);
	// The fastest rate is the exposure (ms, converted to s) plus minrnl lines of linepulses clocks
	// at twice the pixel clock. Example: 10 ms, minrnl 1024, linepulses 1664 and 20 MHz give 0.01
	// + 0.0426 s, about 19 fps. A zero clock makes the readout term infinite and maxfps 0.
	double maxfps = 1d/(
	    adjstate.exposure/1000 +
	    adjstate.minrnl*adjstate.linepulses /(defstate.pixelClkFreq*2e6)
	);

	ni_framerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(minfps, maxfps)
	);
	ni_trigerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(minfps, maxfps)
	);

	/* Fix the frame rate setting again to the constraint.
	 */
	adjstate.framerate = Math.max(minfps, adjstate.framerate);
	adjstate.framerate = Math.min(maxfps, adjstate.framerate);

	super.setMuiConstraints(camstate, vidstate);
    }

    /**
     * Set some camera state parameters from the specified format.
     */
    void formatToCameraAndWidgets(
	CameraState camstate,
	Kpxvidstate kpxvidstate
    ) {
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;

	/* Sync. format changes with the GUI.
	 */
	if (kpxvidstate.vidformat.fgcamdope[0] != 0
	&& lst_frameMode.hasItem(kpxvidstate.vidformat.fgcamdope[0]))
	{
	    defstate.frameMode = kpxvidstate.vidformat.fgcamdope[0];
	}

	// Format dimensions are per decimated field, so the AOI is that size times the decimation
	// factor.
	defstate.aoiHeight = kpxvidstate.vidformat.yviddim[1] * (defstate.decimation&15);
	defstate.aoiWidth = kpxvidstate.vidformat.xviddim[1] * (defstate.decimation&15);

	// Both parts must be non-zero; otherwise the previous clock is kept rather than becoming zero
	// or infinite.
	if (kpxvidstate.vidformat.as.pixelclkfreq[0] != 0
	&&  kpxvidstate.vidformat.as.pixelclkfreq[1] != 0)
	{
	    defstate.pixelClkFreq =
		(double) kpxvidstate.vidformat.as.pixelclkfreq[0] /
		kpxvidstate.vidformat.as.pixelclkfreq[1];
	}

	/* Map the Controlled Capture parameters.
	 */

	if ((kpxvidstate.xcdxxformat.PRINC&0x0002) == 0) {
	    // Bit 0x0002 clear means Single Shot, set means Continuous.
	    adjstate.trigmode = 's';
	} else {
	    adjstate.trigmode = 'c';
	}

	switch (kpxvidstate.xcdxxformat.PRINC&0x0020) {
	case 0x0000: adjstate.strobe = 'p'; break;
	case 0x0020: adjstate.strobe = 'n'; break;
	}

	// Bit 0x0001 enables the trigger and 0x0010 selects the falling edge. 0x0010 without 0x0001
	// counts as no trigger.
	switch (kpxvidstate.xcdxxformat.PRINC&0x0011) {
	case 0x0000:
	case 0x0010: adjstate.triginput = 'n'; break;
	case 0x0001: adjstate.triginput = '+'; break;
	case 0x0011: adjstate.triginput = '-'; break;
	}

	if (defstate.pixelClkFreq != 0) {
	    double period = 2.0/(defstate.pixelClkFreq * 1e6);
	    int exsync = kpxvidstate.xcdxxformat.exsync&0xffff;
	    int prin = kpxvidstate.xcdxxformat.prin&0xffff;
	    int prinexp = (kpxvidstate.xcdxxformat.PRINC&0x0380) >> 7;
	    double expsec = exsync*period*Math.pow(2, prinexp);
	    double priod = prin*period*Math.pow(2, prinexp);

	    if (expsec + priod != 0) {
		// Inverse of ratecalc. Example: 20 MHz, exsync 50000, prin 10000, prescale 1 gives 0.01 s
		// + 0.002 s, about 83.3 fps. A zero sum keeps the previous rate.
		adjstate.framerate = 1/(expsec + priod);
	    }
	}

	framemode(kpxvidstate);

	/* Bayer addressing is fixed for the camera.
	 */
	if (submodel == 0x8001
	|| submodel == 0x1701
	|| submodel == 0x1705
	|| submodel == 0x1707
	|| submodel == 0x8002
	|| submodel == 0x1702
	|| submodel == 0x1706
	|| submodel == 0x1708)
	{
	    // Rebuilds scanDirection from bp.arg[1]: 0x4c00 and 0x5200 put 'L' or 'R' in the high
	    // byte, 0x42 and 0x54 put 'B' or 'T' in the low byte.
	    defstate.scanDirection =
		(((kpxvidstate.vidimage.bp.arg[1]&1) != 0) ? 0x4c00 : 0x5200) |
		(((kpxvidstate.vidimage.bp.arg[1]&2) != 0) ? 0x0042 : 0x0054);
	}
	if (submodel == 0x8003
	|| submodel == 0x1703
	|| submodel == 0x8004
	|| submodel == 0x1704)
	{
	    // Same packing, with the sense of bit 0 inverted for these submodels.
	    defstate.scanDirection =
		(((kpxvidstate.vidimage.bp.arg[1]&1) != 1) ? 0x4c00 : 0x5200) |
		(((kpxvidstate.vidimage.bp.arg[1]&2) != 0) ? 0x0042 : 0x0054);
	}

	adjstate.bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];

	/* Camera state adds into state and widget. */

	super.formatToCameraAndWidgets(camstate, kpxvidstate);

	/* Merge upload data into on-deck format(s). */

	uploadCameraToFormat(camstate, kpxvidstate);
    }

    /**
     * Set format from the camera state.
     */
    void cameraToFormatAndWidgets(
	CameraState camstate,
	Kpxvidstate kpxvidstate
    ) {
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;
	Kxcdxxformat sdf;

	sdf = (Kxcdxxformat) kpxvidstate.xcdxxformat.clone();

	/* Tell the white balance panel when the selected camera
	 * changes.
	 */
	if (pan_whitebalance2 != null) {
	    pan_whitebalance2.cameraStateChanged(camstate);
	}

	// Video mode is free-running, so the trigger and continuous settings are reset and the
	// trigger, continuous and Controlled bits are cleared.
	if (defstate.frameMode == 'v') {
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';

	    kpxvidstate.xcdxxformat.PRINC &= ~(0x0001|0x0002);
	    kpxvidstate.xcdxxformat.PRINC &= ~0x0040;
	}

	/* Input field size and offset.
	 */
	adjstate.minrnl = defstate.aoiHeight;
	// minrnl becomes the lines read per frame after decimation, and linepulses the clocks per line
	// at that decimation. Example: aoiHeight 1024 at decimation 2 gives minrnl 512 with 960.
	// Decimation values other than 1, 2, 4 and 8 leave linepulses as it was and minrnl at the full
	// height. ratecalc and setConstraints read both values, so they must be set first.
	switch (defstate.decimation&0xf) {
	case 1: adjstate.linepulses = 1664; adjstate.minrnl = adjstate.minrnl/1; break;
	case 2: adjstate.linepulses =  960; adjstate.minrnl = adjstate.minrnl/2; break;
	case 4: adjstate.linepulses =  608; adjstate.minrnl = adjstate.minrnl/4; break;
	case 8: adjstate.linepulses =  432; adjstate.minrnl = adjstate.minrnl/8; break;
	}
	ratecalc(camstate, kpxvidstate);

	/* Pixel clock frequency.
	 */
	int icf = (int) (defstate.pixelClkFreq * 1e3);
	int divisor = 1000;

	// Live capture is aborted only when the stored clock actually changes. The comparison must run
	// before the new values are written below.
	if ((kpxvidstate.vidformat.is.pixelclkfreq[0] != icf
	  || kpxvidstate.vidformat.is.pixelclkfreq[1] != divisor
	  || kpxvidstate.vidformat.as.pixelclkfreq[0] != icf
	  || kpxvidstate.vidformat.as.pixelclkfreq[1] != divisor)
	&& imagevorker != null)
	{
	    ImageVorkerVideoControl vcntl = imagevorker.getVideoControl();
	    if (vcntl != null) vcntl.goAbortLive(false);
	}

	kpxvidstate.vidformat.is.pixelclkfreq[0] = icf;
	kpxvidstate.vidformat.is.pixelclkfreq[1] = divisor;
	kpxvidstate.vidformat.as.pixelclkfreq[0] = icf;
	kpxvidstate.vidformat.as.pixelclkfreq[1] = divisor;

	/* Video field size and datablock size.
	*/
	kpxvidstate.vidformat.yviddim[1] =
	kpxvidstate.vidformat.ydatdim[1] = defstate.aoiHeight/(defstate.decimation&15);
	kpxvidstate.vidformat.xviddim[1] = 
	kpxvidstate.vidformat.xdatdim[1] = defstate.aoiWidth/(defstate.decimation&15);

	/* Snaps to vertical resolution even if maxcnt isn't acquired. */

	if (defstate.frameMode == 's') {
	    kpxvidstate.vidres.y.datsamples = kpxvidstate.vidformat.yviddim[1]-1;
	    kpxvidstate.vidres.y.vidsamples = kpxvidstate.vidformat.yviddim[1]-1;
	    kpxvidstate.vidres.y.setmaxdatsamples = 0;
	    kpxvidstate.vidres.y.setmaxvidsamples = 0;
	}
	/*
	 * Otherwise use maxcnt mode when the vertical resolution
	 * already covers all lines of the field.
	 */
	else {
	    // maxcnt mode is switched on only when both counts already cover the whole field, so a
	    // reduced vertical resolution chosen by the user is kept.
	    if ((kpxvidstate.vidres.y.datsamples
		== kpxvidstate.vidformat.yviddim[1]-1
	    && (kpxvidstate.vidres.y.vidsamples
		    == kpxvidstate.vidformat.yviddim[1]-1))) {
		kpxvidstate.vidres.y.setmaxdatsamples = 1;
		kpxvidstate.vidres.y.setmaxvidsamples = 1;
	    }
	}

	/* Bayer addressing is fixed for the camera.
	 */
	if (submodel == 0x8001
	|| submodel == 0x1701
	|| submodel == 0x1705
	|| submodel == 0x1707
	|| submodel == 0x8002
	|| submodel == 0x1702
	|| submodel == 0x1706
	|| submodel == 0x1708)
	{
	    kpxvidstate.vidimage.bp.arg[1] = 0;
	    // Bit 0 of bp.arg[1] records an 'L' in the high byte of scanDirection, and bit 1 a 'B' in
	    // the low byte. formatToCameraAndWidgets decodes the same bits, so the two mappings must
	    // stay mirror images.
	    if (((defstate.scanDirection>>8)&0xff) == 'L')
		{ kpxvidstate.vidimage.bp.arg[1] |= 1; }
	    if (((defstate.scanDirection>>0)&0xff) == 'B')
		{ kpxvidstate.vidimage.bp.arg[1] |= 2; }
	}
	if (submodel == 0x8003
	|| submodel == 0x1703
	|| submodel == 0x8004
	|| submodel == 0x1704)
	{
	    // For these submodels bit 0 has the opposite sense: it starts at 1 and an 'L' clears it,
	    // matching the "!= 1" test in formatToCameraAndWidgets.
	    kpxvidstate.vidimage.bp.arg[1] = 1;
	    if (((defstate.scanDirection>>8)&0xff) == 'L')
		{ kpxvidstate.vidimage.bp.arg[1] ^= 1; }
	    if (((defstate.scanDirection>>0)&0xff) == 'B')
		{ kpxvidstate.vidimage.bp.arg[1] |= 2; }
	}

	/* Keep frame mode in-n-out of format updated.
	 */
	kpxvidstate.vidformat.fgcamdope[0] = defstate.frameMode;

	/* Camera state adds into state and widget.
	 */
	super.cameraToFormatAndWidgets(camstate, kpxvidstate);

	/* Merge upload data into on-deck format(s). */

	uploadCameraToFormat(camstate, kpxvidstate);
    }

    /**
     * Set camera state from the GUI.
     */
    void widgetsToCameraAndFormat(
	CameraState camstate,
	Kpxvidstate kpxvidstate,
	Object src
    ) {
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;

	/* Update the camera model if requested.
	 */

	if ((src == lst_cameramodel1
	  || src == lst_cameramodel2)
	&& pxlib!=null)
	{
	    try {
		Kpxvidstate tmp = new Kpxvidstate();
		Kpxdevinfo dev = new Kpxdevinfo();
		dev.model = 5;
		// Only 'C' and 1 are handled. Any other value leaves dev.submodel unset and isColor and
		// decimationMode unchanged.
		switch (adjstate.cameraAndPixelFormat) {
		case 'C':
		    defstate.isColor = true;
		    defstate.decimationMode = 'c';
		    dev.submodel = colorModelOf(submodel);
		    break;
		case 1:
		    defstate.isColor = false;
		    defstate.decimationMode = 'm';
		    dev.submodel = monoModelOf(submodel);
		    break;
		}
		// Loads the default format of the matching mono or color submodel. Only its Bayer,
		// color-space, pixel-data and offset fields are copied into kpxvidstate. On failure the error is
		// posted and kpxvidstate is left as it was.
		pxlib.initStateCopy(0, 0, tmp, dev, "default",
		    31232);

		kpxvidstate.vidimage.bp = tmp.vidimage.bp;
		// The demosaic setting follows the newly loaded Bayer defaults.
		captadjparms.bayeralg = kpxvidstate.vidimage.bp.arg[0];
		kpxvidstate.vidimage.cs = tmp.vidimage.cs;
		kpxvidstate.vidformat.dat = tmp.vidformat.dat;
		kpxvidstate.vidformat.xvidoffset = tmp.vidformat.xvidoffset;
		kpxvidstate.vidformat.yvidoffset = tmp.vidformat.yvidoffset;
	    } catch (JpxerrnoException e) {
		ErrLog.post(this, e);
	    }
	}

	/* Selection of pixel format (8-bit or 10-bit) is independent
	 * of camera selection.
	 */

	kpxvidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	kpxvidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;

	// Values over 8 bits take two bytes per pixel. The xviddim/xdatdim[3] value changes together
	// with pixmems and must stay paired with it.
	if (adjstate.bits > 8) {
	    kpxvidstate.vidformat.dat.pixmems[0] = 2;
	    kpxvidstate.vidformat.xviddim[3] = 2;
	    kpxvidstate.vidformat.xdatdim[3] = 2;
	} else {
	    kpxvidstate.vidformat.dat.pixmems[0] = 1;
	    kpxvidstate.vidformat.xviddim[3] = 4;
	    kpxvidstate.vidformat.xdatdim[3] = 4;
	}

	/* Weed through GUI for some non-sensitive adjustment changes.
	 */
	kpxvidstate.xcdxxformat.PRINC = (short) 0;
	kpxvidstate.xcdxxformat.prin = (short) 0;
	kpxvidstate.xcdxxformat.PRINC |= 0x0800;
	// Any hardware trigger forces Continuous mode. The value is written back to adjstate, so the
	// mode widget follows on the next refresh.
	if (adjstate.triginput != 'n') {
	    adjstate.trigmode = 'c';
	}
	if (adjstate.trigmode == 'c') {
	    kpxvidstate.xcdxxformat.PRINC |= 0x0002;
	}
	/* Recompute the exposure and period registers. */
	ratecalc(camstate, kpxvidstate);

	// ratecalc above clears only the prescale field of PRINC, so the strobe and trigger bits set
	// here are not disturbed by it.
	switch (adjstate.strobe) {
	case 'n': kpxvidstate.xcdxxformat.PRINC |= (short) 0x0020; break;
	case 'p': kpxvidstate.xcdxxformat.PRINC &= (short) ~0x0020; break;
	}

	switch (adjstate.triginput) {
	case 'n': kpxvidstate.xcdxxformat.PRINC &= (short) ~0x0001; break;
	case '+': kpxvidstate.xcdxxformat.PRINC |= (short) 0x0001;
		  kpxvidstate.xcdxxformat.PRINC &= (short) ~0x0010; break;
	case '-': kpxvidstate.xcdxxformat.PRINC |= (short) 0x0001;
		  kpxvidstate.xcdxxformat.PRINC |= (short) 0x0010; break;
	}

	/* Handle adjustments common to video-style and
	 * still-style captures.
	 */
	super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);

	/* Merge upload data into on-deck format(s). */

	uploadCameraToFormat(camstate, kpxvidstate);
    }

    /**
     * Tell Imageobj to take some new image attributes.
     */
    protected void formatToVideoControl(Kpxvidstate sdf,
	    ImageVorkerVideoControl vcntl
    ) {
	/* Turn off live if the camera is no longer in
	 * supported live mode.
	 */
	if (vcntl.isLive()
	&& !vcntl.areLiveModesSupported()) {
	    vcntl.goAbortLive(false);
	}
    }

    /**
     * Accurate framerate calculation based on fiddling with the PRINC and
     * prin register to get the closest to the framerate.
	 * Also change the on-deck XCDXXFormat to have these values.
     */
    private void ratecalc(CameraState camstate, Kpxvidstate vidstate) {
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;
	double period;
	Kxcdxxformat sdf = vidstate.xcdxxformat;

	// Only the prescale field of PRINC is cleared here; the mode, strobe and trigger bits survive.
	// The Controlled bit 0x0040 is added below only for frameMode 's'.
	sdf.PRINC &= (short) ~0x0380;
	sdf.prin &= (short) ~0xffff;
	sdf.EXSYNC &= (short) ~0;
	sdf.exsync &= (short) ~0xffff;

	/* Value exposure and total period of frame (or a single
	 * shot) in camera 'ticks'.
	 */
	double vexp = 1;
	double vper = 1;
	int prinexp = 0;

	/* Compute the next closest exposure time (exposure longer or shorter
	 * than requested) that the camera can provide, and new frame period
	 * that will be achieve or exceed the requested frame period, in
	 * units of camera clock period.
	 */

	if (defstate.frameMode == 's') {

	    // pixelClkFreq is in MHz and one tick spans two pixel clocks, so 20 MHz gives 0.1 µs.
	    period = 2/(defstate.pixelClkFreq * 1e6);	// camera clock period

	    double qexp = adjstate.exposure/1000.0;

	    sdf.PRINC |= (short) 0x0040;

	    vexp = qexp/period;
	    // The period in ticks is whatever the requested rate leaves after the exposure, but never
	    // less than the readout floor of (minrnl+1)*linepulses/2 ticks. Example at 0.1 µs per
	    // tick, 10 ms exposure (100000 ticks) and 50 fps: 200000 - 100000 = 100000 ticks, unless
	    // the floor is larger.
	    vper = Math.max(1d/(period*adjstate.framerate) - vexp, (adjstate.minrnl+1)*adjstate.linepulses/2d);
	    // The rate is recomputed from the floored period, so asking for more than the readout
	    // allows yields the achievable rate instead. It is taken before prescaling, so truncation
	    // of the halved counts is not reflected in it.
	    adjstate.framerate = 1/((vper+vexp)*period);

	    // Halves exposure and period together until both fit the 16-bit exsync and prin registers,
	    // counting the halvings in prinexp. The loop stops at 7, the largest value the three-bit
	    // 0x0380 field holds, and the block below clamps the counts there. Example: vexp 100000
	    // and vper 30000 halve once to 50000 and 15000, with prinexp 1.
	    while (prinexp < 7
	    &&    ((int) vexp > 0xffff || (int) vper > 0xffff)
	    ) {
		vexp = vexp/2;
		vper = vper/2;
		++prinexp;
	    }
	    if (prinexp >= 7) {
		prinexp = 7;
		vexp = Math.min(vexp, 0xffff);
		vper = Math.min(vper, 0xffff);
	    }
	}
	// Outside Controlled mode both counts stay at 1 with prescale 0. The registers are never
	// written as 0.
	vexp = Math.max(vexp, 1);
	vper = Math.max(vper, 1);

	sdf.exsync = (short) vexp;
	sdf.prin = (short) vper;
	sdf.PRINC |= (short) (prinexp << 7);

	vidstate.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
	framemode(vidstate);
    }

    /**
     * Minimum frame rate.
     */
    private double minfps(CameraState camstate, Kpxvidstate vidstate) {
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;
	Kxcdxxformat sdf = vidstate.xcdxxformat;

	// Falls back to 0.2 µs per tick, the value for a 10 MHz clock, when the clock is unknown, so
	// the rate below never divides by zero.
	double period = 0.2e-6;
	if (defstate.pixelClkFreq != 0)
	    period = 2d/(defstate.pixelClkFreq * 1e6);

	// The slowest rate pairs the longest period the registers can hold (65535 ticks at prescale 7,
	// times 128) with the current exposure. At 0.1 µs per tick the period alone is about 0.839 s,
	// so with no exposure the minimum is about 1.19 fps.
	double mper = 1/(
	    0xffff*period*Math.pow(2, 7) +
	    (sdf.exsync&0xffff)*period*Math.pow(2, (sdf.PRINC&0x0380)>>7)
	);

	int w = (sdf.PRINC&0x0040) >> 6;

	return(mper);
    }

    /**
     * Define frame image mode of the format.
     */
    private void framemode(Kpxvidstate vidstate) {
	Kxcdxxformat sdf = vidstate.xcdxxformat;

	// With the Controlled bit 0x0040 set, fieldperiodicity is 2 for triggered Single Shot, 1 for
	// Continuous and 4 for untriggered Single Shot.
	if (((sdf.PRINC&0x0001) != 0)
	&& ((sdf.PRINC&0x0002) == 0)
	&& ((sdf.PRINC&0x0040) != 0))
	    vidstate.vidformat.is.fieldperiodicity = 2;
	else if (((sdf.PRINC&0x0002) != 0)
	&& ((sdf.PRINC&0x0040) != 0))
	    vidstate.vidformat.is.fieldperiodicity = 1;
	else vidstate.vidformat.is.fieldperiodicity = 4;

	// This overrides the chain above: outside Controlled mode fieldperiodicity is always 1.
	if ((sdf.PRINC&0x0040) == 0) {
	    vidstate.vidformat.is.fieldperiodicity = 1;
	}
    }

    /**
     * Copy upload data arguments into format fields.
     */
    private void uploadCameraToFormat(
	CameraState camstate,
	Kpxvidstate vidstate
    ) {
	// Nothing is uploaded without a control panel.
	if (pan_camctrl == null) return;

	try {
	    byte[] data = pan_camctrl.getUploadDataStream();

	    // The stream goes in at cntlcntinit. If it does not fit, arraycopy throws before copying,
	    // the count is left unchanged and the message below is posted.
	    System.arraycopy(data, 0, vidstate.camcntl.cntldata8,
		vidstate.camcntl.cntlcntinit, data.length);

	    vidstate.camcntl.cntlcntadj = data.length;

	    /* Allow at least the camera's upload response timeout.
	     */
	    vidstate.camcntl.cntlrcvtout = Math.max(
		vidstate.camcntl.cntlrcvtout,
		pan_camctrl.getUploadDataTimeout()
	    );

	    vidstate.camcntl.cntlretries = Math.max(
		vidstate.camcntl.cntlretries,
		pan_camctrl.getUploadDataRetries() + 1
	    );

	} catch (ArrayIndexOutOfBoundsException e) {
	    ErrLog.postError(this, mesgCamDataNotFit);
	} catch (SerialControlException e) {
	    ErrLog.post(this, e);
	}
    }

    /**
     * Copy the upload data arguments from the format fields. (on-the-fly
     * mode operation).
     */
    void downloadFormatToCamera(
	CameraState camstate,
	Kpxcamcntl caction
    ) {
	if (pan_camctrl == null) return;

	// Only mode 2 with a non-zero count sends data, taken from the slice starting at cntlcntinit.
	if (caction.cntlmode == 2
	&& caction.cntlcntadj != 0)
	{
	    try {
		byte data[] = new byte[caction.cntlcntadj];

		System.arraycopy(caction.cntldata8, caction.cntlcntinit,
		    data, 0, data.length);

		pan_camctrl.setUploadDataStream(data);
	    } catch (SerialControlException e) {
		ErrLog.post(this, e);
	    }
	}
    }

    /**
     * Handle mui callbacks
     */
    public void muiAction(Object var, Object value, Object extra) {
	if (var == lst_frameMode) {
	    // The camera control panel owns the frame mode. The value is pushed into its widget and
	    // its handler runs as if the user had changed it there.
	    pan_camctrl.lst_frameMode.updateVar(lst_frameMode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_frameMode, null);
	} else

	/* White Balance button.
	 */
	if (value instanceof MuiButton
	&& ((MuiButton)value).getScriptLabel().equals("White Bal.")) {
		if (pan_whitebalance2 != null) {
		    new WhiteBalance(this, this, imageobj,
			imagevorker,
			pan_camctrl, (MuiButton) value,
			XxapIpr.aJpxabortNotPopon(getMuiWindow())
		    ).start();
		}
	} else

	/* Camera Reset button.
	 */
	if (value instanceof String
	&& ((String)value).equals("Camera Reset")) {
	    if (imageobj != null) {
		   try {
			    Kpxvidstate state = new Kpxvidstate();
				pxlib.getState(0, 31232 +
					imageobj.getDefineState(), state);

				// Save the external sync generator
				// settings
				short save = state.xcdxxformat.PRINC;

				// Now set to free run
				state.xcdxxformat.PRINC |= 0x0002;
				state.xcdxxformat.EXSYNC |= 0x0004;

				// Need to reconfig the interface
				pxlib.defineState(0, 31232 +
					imageobj.getDefineState(), state);
				pxlib.setVideoAdjust(imageobj.getVideoControlMap(),
					0, 31232 + imageobj.getDefineState(), null);

				// Now switch back to normal mode
				state.xcdxxformat.EXSYNC &= ~0x0004;
				pxlib.defineState(0, 31232 +
					imageobj.getDefineState(), state);
				pxlib.setVideoAdjust(imageobj.getVideoControlMap(),
					0, 31232 + imageobj.getDefineState(), null);

				// Set the original sync setting
				state.xcdxxformat.PRINC = save;
				pxlib.defineState(0, 31232 +
					imageobj.getDefineState(), state);
				pxlib.setVideoAdjust(imageobj.getVideoControlMap(),
					0, 31232 + imageobj.getDefineState(), null);

			} catch (JpxerrnoException e) {
				ErrLog.post(PIXCIDXXSV2112Adjust2.this, e);
			}
		}
	} else
	{ if (var instanceof MuiInput)
	getMuiInput(var);
	super.muiAction1(var, value); }
    }

    /**
     * Derive camera state from an image area of interest.
     */
    protected void aoiToWidgetsAndCameraAndFormat(
	CameraState camstate,
	Kpxvidstate kpxvidstate,
	Jpxywindow compwba,
	Jpxywindow screenwina,
	Jpxywindow screenbufa
    ){
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;
	pan_camctrl.getMinState(defstate);
	SiliconVideo2112State maxstate = pan_camctrl.getMaxState(defstate);
	SiliconVideo2112State atomstate = pan_camctrl.getAtomState(defstate);

	int decx = defstate.decimation&15;
	int decy = defstate.decimation&15;

	// No selection means the full sensor, with maxcnt mode on both axes.
	if (screenbufa == null) {
	    defstate.aoiLeft = 0;
	    defstate.aoiTop = 0;
	    defstate.aoiWidth = maxstate.aoiWidth;
	    defstate.aoiHeight = maxstate.aoiHeight;

	    kpxvidstate.vidres.x.setmaxdatsamples = 1;
	    kpxvidstate.vidres.x.setmaxvidsamples = 1;
	    kpxvidstate.vidres.y.setmaxdatsamples = 1;
	    kpxvidstate.vidres.y.setmaxvidsamples = 1;

	} else {
	    // Position and size are rounded down to multiples of ra, the lcm of the camera's AOI step
	    // and the buffer's horizontal granularity. Example: step 8, granularity 4, decimation 2,
	    // nwx 101 give ra 8 and left 8*(202/8) = 200.
	    int ra = IntX.lcm(atomstate.aoiWidth, Math.max(1, kpxvidstate.vidformat.xdatdim[3]));
	    int sa = IntX.lcm(atomstate.aoiHeight, Math.max(1, kpxvidstate.vidformat.ydatdim[3]));

	    defstate.aoiLeft = ra*(decx*screenbufa.nwx/ra);
	    defstate.aoiTop = sa*(decy*screenbufa.nwy/sa);

	    // Keeps at least one step, so a tiny selection never yields a zero-size AOI.
	    defstate.aoiWidth = Math.max(ra, ra*(decx*screenbufa.xdim()/ra));
	    defstate.aoiHeight = Math.max(sa, sa*(decy*screenbufa.ydim()/sa));

	    // Unless readout starts at the right or top, the offset is measured from the opposite
	    // edge. Example: width 1280, left 200, AOI 400 give 680.
	    if ((defstate.scanDirection>>8) != 'R')
	    { defstate.aoiLeft = maxstate.aoiWidth - defstate.aoiLeft - defstate.aoiWidth; }
	    if ((defstate.scanDirection&0xff) != 'T')
	    { defstate.aoiTop = maxstate.aoiHeight - defstate.aoiTop - defstate.aoiHeight; }
	}

	/* Video dimensions are the AOI divided by the decimation.
	 */

	kpxvidstate.vidformat.yviddim[1] = defstate.aoiHeight/decy;
	kpxvidstate.vidformat.xviddim[1] = defstate.aoiWidth/decx;

	uploadCameraToFormat(camstate, kpxvidstate);
    }

    /**
     * Capture of a sub-AOI is offered while the AOI is the full sensor.
     */
    protected boolean isCaptureSubEnabled(
	CameraState camstate,
	Kpxvidstate vidstate
    ) {
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;

	// The two tests here and in isCaptureAllEnabled are exact complements.
	if (defstate.aoiWidth != pan_camctrl.infoMaxWidth(defstate)
	||  defstate.aoiHeight != pan_camctrl.infoMaxHeight(defstate)) {
	    return(false);
	}
	return(true);
    }

    /**
     * Capture of the full sensor is offered while the AOI is partial.
     */
    protected boolean isCaptureAllEnabled(
	CameraState camstate,
	Kpxvidstate vidstate
    ){
	SiliconVideo2112State defstate = (SiliconVideo2112State) camstate;

	if (defstate.aoiWidth != pan_camctrl.infoMaxWidth(defstate)
	||  defstate.aoiHeight != pan_camctrl.infoMaxHeight(defstate)) {
	    return(true);
	}
	return(false);
    }

    /**
     * Choose the camera control panel title based off the 
     * product submodel code.
     */
    private String cameraName(int submodel) {
	switch (submodel) {
	case 0x1701: return("ZR2112");
	case 0x1702: return("ZR2112C");
	case 0x1703: return("ZR32212");
	case 0x1704: return("ZR32212C");
	case 0x1705: return("ZR32312");
	case 0x1706: return("ZR32312C");
	case 0x1707: return("ZR32316");
	case 0x1708: return("ZR32316C");
	case 0x8001: return("SV2112");
	case 0x8002: return("SV2112C");
	case 0x8003: return("SV32212");
	case 0x8004: return("SV32212C");
	}
	// An unknown submodel gets an empty title.
	return("");
    }

    /**
     * Determine from the submodel whether this camera is SV or ZR.
     */
    private boolean isSV(int submodel) {
	switch (submodel) {
	case 0x1701: return(false);
	case 0x1702: return(false);
	case 0x1703: return(false);
	case 0x1704: return(false);
	case 0x1705: return(false);
	case 0x1706: return(false);
	case 0x1707: return(false);
	case 0x1708: return(false);
	case 0x8001: return(true);
	case 0x8002: return(true);
	case 0x8003: return(true);
	case 0x8004: return(true);
	}
	// Unknown submodels throw rather than default to either family.
	throw(new IllegalArgumentException());
    }

    /**
     * Monochrome submodel corresponding to the indicated submodel.
     */
    private int monoModelOf(int submodel) {
	switch (submodel) {
	case 0x1701: return(0x1701);
	case 0x1702: return(0x1701);
	case 0x1703: return(0x1703);
	case 0x1704: return(0x1703);
	case 0x1705: return(0x1705);
	case 0x1706: return(0x1705);
	case 0x1707: return(0x1707);
	case 0x1708: return(0x1707);
	case 0x8001: return(0x8001);
	case 0x8002: return(0x8001);
	case 0x8003: return(0x8003);
	case 0x8004: return(0x8003);
	}
	throw(new IllegalArgumentException());
    }

    /**
     * Color submodel corresponding to the indicated submodel.
     */
    private int colorModelOf(int submodel) {
	switch (submodel) {
	case 0x1701: return(0x1702);
	case 0x1702: return(0x1702);
	case 0x1703: return(0x1704);
	case 0x1704: return(0x1704);
	case 0x1705: return(0x1706);
	case 0x1706: return(0x1706);
	case 0x1707: return(0x1708);
	case 0x1708: return(0x1708);
	case 0x8001: return(0x8002);
	case 0x8002: return(0x8002);
	case 0x8003: return(0x8004);
	case 0x8004: return(0x8004);
	}
	throw(new IllegalArgumentException());
    }

    /**
     * White calibrate the camera to the base Bayer pattern.
     */

    static class WhiteBalance
    extends Thread
    {
	PIXCIDXXSV2112Adjust2 owner;
	PIXCIDXXSV2112Adjust2 adjust;
	SiliconVideo2112State camState;
	VideoImageObj imageobj;
	ImageVorkerVideo imagevorker;
	SiliconVideo2112Control camCtrl;
	MuiButton btn;
	Jpxabort abort;

	public WhiteBalance(
	    PIXCIDXXSV2112Adjust2 owner,
	    PIXCIDXXSV2112Adjust2 adjust,
	    VideoImageObj imageobj,
	    ImageVorkerVideo imagevorker,
	    SiliconVideo2112Control camCtrl,
	    MuiButton btn,
	    Jpxabort abort
	) {
	    super(MuiSystem.theProcessThreadGroup(), (Runnable) null,
		MuiSystem.theThreadNamePrefix + "-PIXCIDXXSV2112Adjust2.WhiteBalance");

	    this.owner = owner;
	    this.adjust = adjust;
	    this.camCtrl = camCtrl;
	    this.imageobj = imageobj;
	    this.imagevorker = imagevorker;
	    this.camState = camCtrl.getState();
	    this.btn = btn;
	    this.abort = abort;
	}

	public void run() {
	    try {
		if (abort != null)
		abort.startProcessing(MuiDialog.parentMuiWindowOf(adjust) != null ?
		    MuiDialog.parentMuiWindowOf(adjust).getTitle() : null);

		if (btn != null)
		btn.setActive(false, 1);

		/* Crop the AOI to calibrate just the middle third
		 * of the screen window.
		 */
		Jpxywindow wind = imageobj.getImdim();
		// nwx must be computed from the original sex, so these two lines cannot be swapped.
		// Integer arithmetic multiplies first: sex 1279 gives nwx 426 and sex 852.
		wind.nwx = wind.sex * 1/3;
		wind.sex = wind.sex * 2/3;
		wind.nwy = wind.sey * 1/3;
		wind.sey = wind.sey * 2/3;

		/* Proceed to calibrate.
		 */
		((WhiteBalance2Panel) owner.pan_whitebalance2).
		    cameraWhiteCalibrate(
			imageobj,
			abort,
			wind,
			camCtrl,
			0
		    );

	    } finally {
		// Ends abort processing and re-enables the button even if calibration throws.
		if (abort != null) abort.endProcessing();
		if (btn != null) btn.setActive(true, 0);
	    }
	}
    }

    /**
     * Bayer white balance panel.
     *
     * This panel calibrates for the overall white level of whatever
     * is filling the capture window space.
     */
    static class WhiteBalance2Panel
    extends PIXCIDXXWhiteBalance3Panel
    {
	protected int submodel;
	PIXCIDXXSV2112Adjust2 owner;

	public WhiteBalance2Panel(
	    PIXCIDXXSV2112Adjust2 owner,
	    CameraControlPanel camctrl,
	    Kpxlib pxlib,
	    VideoImageObj imageobj,
	    ImageVorkerVideo imagevorker,
	    int submodel,
	    PIXCIDXXWhiteBalanceParms parms,
	    int initflags
	) {
	    super(camctrl, pxlib, imageobj, imagevorker, parms,
		initflags | ((owner.isSV(submodel)) ? 64 : 0)
		| 0x1000
	    );

	    this.owner = owner;
	    this.submodel = submodel;
	}

	/**
	 * Name of standard, reported in error messages, etc.
	 */
	protected String nameOfStdFilter() {
	    return("Sunex IRC30");
	}

	/**
	 * Derive the white balance and color correction parameters for
	 * one mode of operation.
	 */
	protected boolean enumModeParms(
	    int index,
	    PIXCIDXXWhiteBalanceParms.WBC parms
	) {
	    /* Unpack the index to decide on the mode
	     * in this iteration.
	     */
	    if (indexToTriplet(index) == -1) return(false);

	    // index packs three modes, one byte each: pmode in bits 16-23, cmode in 8-15, amode in
	    // 0-7. -1 ends the enumeration.
	    int pmode = (indexToTriplet(index) >> 16)&0xff;
	    int cmode = (indexToTriplet(index) >> 8)&0xff;
	    int amode = (indexToTriplet(index) >> 0)&0xff;

	    /* Setup the parameter set for this camera mode.
	     */
	    parms.vidimage = new Kpxvidimage();

	    // With option 0x200 set, bp.arg[0] keeps the value of the fresh Kpxvidimage.
	    if ((options&0x200) == 0) {
		switch (amode) {
		case 0:
		    parms.vidimage.bp.arg[0] = 27;
		    break;
		case 1:
		    parms.vidimage.bp.arg[0] = 51;
		    break;
		case 2:
		    parms.vidimage.bp.arg[0] = 15;
		    break;
		case 3:
		    parms.vidimage.bp.arg[0] = 18;
		    break;
		case 4:
		    parms.vidimage.bp.arg[0] = 0;
		    break;
		}
	    }

	    // Submodels 0x1706 and 0x1708 use the separate tables below; all others share these.
	    if (submodel != 0x1706
	    &&  submodel != 0x1708)
	    {
		/* White balance is different for different conditions
		 * of operation.
		 */
		parms.vidimage.cs.mode = 0;
		// Odd keys set cs.mode to 1 and fall through to share the table of the even key below
		// them. Unlisted keys get identity correction with balancing off.
		switch (pmode*_ncqmodes()+cmode) {
		case 3:
		    parms.vidimage.cs.mode = 1;
		    // fall through
		case 2:
		    parms.vidimage.cs.order = 1;
		    parms.vidimage.wb.mode = 3;
		    parms.vidimage.wb.brightreference[0][0] = 3826;
		    parms.vidimage.wb.brightreference[0][1] = 4122;
		    parms.vidimage.wb.brightreference[0][2] = 4207;
		    parms.vidimage.wb.brighttarget[0][0] = 4074;
		    parms.vidimage.wb.brighttarget[0][1] = 4042;
		    parms.vidimage.wb.brighttarget[0][2] = 3978;
		    parms.vidimage.wb.darkreference[0][0] = 56;
		    parms.vidimage.wb.darkreference[0][1] = 46;
		    parms.vidimage.wb.darkreference[0][2] = 63;
		    parms.vidimage.wb.gamma[0][0] = 1000;
		    parms.ccintorgb[1][1] = 0.8359629147248208;
		    parms.ccintorgb[1][2] = 0.16585797273418165;
		    parms.ccintorgb[1][3] = -0.023751274106794958;
		    parms.ccintorgb[1][4] = 0.0;
		    parms.ccintorgb[2][1] = -0.24361012238285382;
		    parms.ccintorgb[2][2] = 1.509158753954761;
		    parms.ccintorgb[2][3] = -0.2553580919575403;
		    parms.ccintorgb[2][4] = 0.0;
		    parms.ccintorgb[3][1] = 0.10389666282108094;
		    parms.ccintorgb[3][2] = -0.6548386440836055;
		    parms.ccintorgb[3][3] = 1.5559891602422593;
		    parms.ccintorgb[3][4] = 0.0;
		    parms.saturation = 100;
		    break;
		case 5:
		    parms.vidimage.cs.mode = 1;
		    // fall through
		case 4:
		    parms.vidimage.cs.order = 1;
		    parms.vidimage.wb.mode = 3;
		    parms.vidimage.wb.brightreference[0][0] = 3551;
		    parms.vidimage.wb.brightreference[0][1] = 4449;
		    parms.vidimage.wb.brightreference[0][2] = 4151;
		    parms.vidimage.wb.brighttarget[0][0] = 4116;
		    parms.vidimage.wb.brighttarget[0][1] = 4148;
		    parms.vidimage.wb.brighttarget[0][2] = 4212;
		    parms.vidimage.wb.darkreference[0][0] = 54;
		    parms.vidimage.wb.darkreference[0][1] = 46;
		    parms.vidimage.wb.darkreference[0][2] = 68;
		    parms.vidimage.wb.gamma[0][0] = 1000;
		    parms.ccintorgb[1][1] = 0.8359629147248208;
		    parms.ccintorgb[1][2] = 0.16585797273418165;
		    parms.ccintorgb[1][3] = -0.023751274106794958;
		    parms.ccintorgb[1][4] = 0.0;
		    parms.ccintorgb[2][1] = -0.24361012238285382;
		    parms.ccintorgb[2][2] = 1.509158753954761;
		    parms.ccintorgb[2][3] = -0.2553580919575403;
		    parms.ccintorgb[2][4] = 0.0;
		    parms.ccintorgb[3][1] = 0.10389666282108094;
		    parms.ccintorgb[3][2] = -0.6548386440836055;
		    parms.ccintorgb[3][3] = 1.5559891602422593;
		    parms.ccintorgb[3][4] = 0.0;
		    parms.saturation = 100;
		    break;
		case 7:
		    parms.vidimage.cs.mode = 1;
		    // fall through
		case 6:
		    parms.vidimage.cs.order = 1;
		    parms.vidimage.wb.mode = 3;
		    parms.vidimage.wb.brightreference[0][2] = 4535;
		    parms.vidimage.wb.brightreference[0][1] = 3898;
		    parms.vidimage.wb.brightreference[0][0] = 4103;
		    parms.vidimage.wb.brighttarget[0][0] = 4098;
		    parms.vidimage.wb.brighttarget[0][1] = 4130;
		    parms.vidimage.wb.brighttarget[0][2] = 4066;
		    parms.vidimage.wb.darkreference[0][0] = 51;
		    parms.vidimage.wb.darkreference[0][1] = 46;
		    parms.vidimage.wb.darkreference[0][2] = 73;
		    parms.vidimage.wb.gamma[0][0] = 1000;
		    parms.ccintorgb[1][1] = 0.8359629147248208;
		    parms.ccintorgb[1][2] = 0.16585797273418165;
		    parms.ccintorgb[1][3] = -0.023751274106794958;
		    parms.ccintorgb[1][4] = 0.0;
		    parms.ccintorgb[2][1] = -0.24361012238285382;
		    parms.ccintorgb[2][2] = 1.509158753954761;
		    parms.ccintorgb[2][3] = -0.2553580919575403;
		    parms.ccintorgb[2][4] = 0.0;
		    parms.ccintorgb[3][1] = 0.10389666282108094;
		    parms.ccintorgb[3][2] = -0.6548386440836055;
		    parms.ccintorgb[3][3] = 1.5559891602422593;
		    parms.ccintorgb[3][4] = 0.0;
		    parms.saturation = 100;
		    break;
		default:
		    parms.vidimage.cs.mode = 0;
		    parms.vidimage.cs.order = 1;
		    parms.vidimage.wb.mode = 0;
		{
		    parms.vidimage.wb.gamma[0][0] = 1000;
		}
		{
		    parms.saturation = 100;
		}
		{
		    PIXCIDXXWhiteBalance2Panel.setIdentity(parms.ccintorgb);
		}
		    break;
		} /* camera mode */
	    } else /* ZR32312C or ZR32316C */ {
		parms.vidimage.cs.mode = 0;
		switch (pmode*_ncqmodes()+cmode) {
		case 3:
		    parms.vidimage.cs.mode = 1;
		    // fall through
		case 2:
		    parms.vidimage.cs.order = 1;
		    parms.vidimage.wb.mode = 3;
		    parms.vidimage.wb.brightreference[0][0] = 180;
		    parms.vidimage.wb.brightreference[0][1] = 141;
		    parms.vidimage.wb.brightreference[0][2] = 95;
		    parms.vidimage.wb.brighttarget[0][0] = 180;
		    parms.vidimage.wb.brighttarget[0][1] = 180;
		    parms.vidimage.wb.brighttarget[0][2] = 180;
		    parms.vidimage.wb.darkreference[0][0] = 32;
		    parms.vidimage.wb.darkreference[0][1] = 32;
		    parms.vidimage.wb.darkreference[0][2] = 32;
		    parms.vidimage.wb.gamma[0][0] = 1000;
		    parms.ccintorgb[1][1] = 0.859619140625;
		    parms.ccintorgb[1][2] = -0.008056640625;
		    parms.ccintorgb[1][3] = 0.135986328125;
		    parms.ccintorgb[1][4] = 0.0;
		    parms.ccintorgb[2][1] = -0.174072265625;
		    parms.ccintorgb[2][2] = 1.180419921875;
		    parms.ccintorgb[2][3] = -0.054931640625;
		    parms.ccintorgb[2][4] = 0.0;
		    parms.ccintorgb[3][1] = 0.104736328125;
		    parms.ccintorgb[3][2] = -0.678955078125;
		    parms.ccintorgb[3][3] = 1.498291015625;
		    parms.ccintorgb[3][4] = 0.0;
		    parms.saturation = 100;
		    break;
		case 5:
		    parms.vidimage.cs.mode = 1;
		    // fall through
		case 4:
		    parms.vidimage.cs.order = 1;
		    parms.vidimage.wb.mode = 3;
		    parms.vidimage.wb.brightreference[0][0] = 465;
		    parms.vidimage.wb.brightreference[0][1] = 703;
		    parms.vidimage.wb.brightreference[0][2] = 313;
		    parms.vidimage.wb.brighttarget[0][0] = 703;
		    parms.vidimage.wb.brighttarget[0][1] = 703;
		    parms.vidimage.wb.brighttarget[0][2] = 703;
		    parms.vidimage.wb.darkreference[0][0] = 32;
		    parms.vidimage.wb.darkreference[0][1] = 32;
		    parms.vidimage.wb.darkreference[0][2] = 32;
		    parms.vidimage.wb.gamma[0][0] = 1000;
		    parms.ccintorgb[1][1] = 0.859619140625;
		    parms.ccintorgb[1][2] = -0.008056640625;
		    parms.ccintorgb[1][3] = 0.135986328125;
		    parms.ccintorgb[1][4] = 0.0;
		    parms.ccintorgb[2][1] = -0.174072265625;
		    parms.ccintorgb[2][2] = 1.180419921875;
		    parms.ccintorgb[2][3] = -0.054931640625;
		    parms.ccintorgb[2][4] = 0.0;
		    parms.ccintorgb[3][1] = 0.104736328125;
		    parms.ccintorgb[3][2] = -0.678955078125;
		    parms.ccintorgb[3][3] = 1.498291015625;
		    parms.ccintorgb[3][4] = 0.0;
		    parms.saturation = 100;
		    break;
		case 7:
		    parms.vidimage.cs.mode = 1;
		    // fall through
		case 6:
		    parms.vidimage.cs.order = 1;
		    parms.vidimage.wb.mode = 3;
		    parms.vidimage.wb.brightreference[0][0] = 222;
		    parms.vidimage.wb.brightreference[0][1] = 127;
		    parms.vidimage.wb.brightreference[0][2] = 80;
		    parms.vidimage.wb.brighttarget[0][0] = 222;
		    parms.vidimage.wb.brighttarget[0][1] = 222;
		    parms.vidimage.wb.brighttarget[0][2] = 222;
		    parms.vidimage.wb.darkreference[0][0] = 32;
		    parms.vidimage.wb.darkreference[0][1] = 32;
		    parms.vidimage.wb.darkreference[0][2] = 32;
		    parms.vidimage.wb.gamma[0][0] = 1000;
		    parms.ccintorgb[1][1] = 0.859619140625;
		    parms.ccintorgb[1][2] = -0.008056640625;
		    parms.ccintorgb[1][3] = 0.135986328125;
		    parms.ccintorgb[1][4] = 0.0;
		    parms.ccintorgb[2][1] = -0.174072265625;
		    parms.ccintorgb[2][2] = 1.180419921875;
		    parms.ccintorgb[2][3] = -0.054931640625;
		    parms.ccintorgb[2][4] = 0.0;
		    parms.ccintorgb[3][1] = 0.104736328125;
		    parms.ccintorgb[3][2] = -0.678955078125;
		    parms.ccintorgb[3][3] = 1.498291015625;
		    parms.ccintorgb[3][4] = 0.0;
		    parms.saturation = 100;
		    break;
		default:
		    parms.vidimage.cs.mode = 0;
		    parms.vidimage.cs.order = 1;
		    parms.vidimage.wb.mode = 0;
		    parms.vidimage.wb.gamma[0][0] = 1000;
		    parms.saturation = 100;
		    PIXCIDXXWhiteBalance2Panel.setIdentity(parms.ccintorgb);
		    break;
		} /* camera mode */
	    }

	    // csintorgb is copied only when balancing is on; otherwise it is left as it was.
	    if (parms.vidimage.wb.mode != 0) /* Populate csintorgb from ccintorgb. */
	    { LinearAlgebra.copy(parms.ccintorgb, parms.csintorgb); }

	    /* Replicate some values that we may have only set
	     * for the first color channel, but 
	     * which are actually common to all.
	     */
	    for (int column = 0; column < 2; ++column) {
		{
		    parms.vidimage.wb.gamma[column][2] =
		    parms.vidimage.wb.gamma[column][1] =
		    parms.vidimage.wb.gamma[column][0] =
		    parms.vidimage.wb.gamma[0][0];
		}
		parms.vidimage.wb.darkreference[column][0] = parms.vidimage.wb.darkreference[0][0];
		parms.vidimage.wb.darkreference[column][1] = parms.vidimage.wb.darkreference[0][1];
		parms.vidimage.wb.darkreference[column][2] = parms.vidimage.wb.darkreference[0][2];
		parms.vidimage.wb.brighttarget[column][0] = parms.vidimage.wb.brighttarget[0][0];
		parms.vidimage.wb.brighttarget[column][1] = parms.vidimage.wb.brighttarget[0][1];
		parms.vidimage.wb.brighttarget[column][2] = parms.vidimage.wb.brighttarget[0][2];
		parms.vidimage.wb.brightreference[column][0] = parms.vidimage.wb.brightreference[0][0];
		parms.vidimage.wb.brightreference[column][1] = parms.vidimage.wb.brightreference[0][1];
		parms.vidimage.wb.brightreference[column][2] = parms.vidimage.wb.brightreference[0][2];
	    }

	    return(true);
	}

	/**
	 * Derive a camera for one 
	 * valid combination of camera mode to be tested 
	 * for background and white-balanced captures.
	 */
	protected CameraState enumModeCamera(
	    int index
	) {
	    if (submodel == 0x1706
	    ||  submodel == 0x1708)
		return(null);

	    SiliconVideo2112State def = new SiliconVideo2112State();

	    /* Unpack the index to decide on the mode
	     * in this iteration.
	     */
	    if (indexToTriplet(index) == -1) return(null);

	    int pmode = (indexToTriplet(index) >> 16)&0xff;
	    int cmode = (indexToTriplet(index) >> 8)&0xff;
	    int amode = (indexToTriplet(index) >> 0)&0xff;

	    /* Choose the camera color gains for each mode.
	     */
	    switch (pmode*_ncqmodes()+cmode) {
	    case 2:
	    case 3:
		def.gainrgb[0] = 3.1;
		def.gainrgb[1] = 0.9;
		def.gainrgb[2] = 5.3;
		def.gainrgb[3] = 0.9;
		def.enableColorGain = 0;
		return(def);
	    case 4:
	    case 5:
		def.gainrgb[0] = 2.7;
		def.gainrgb[1] = 0.9;
		def.gainrgb[2] = 6.4;
		def.gainrgb[3] = 0.9;
		def.enableColorGain = 0;
		return(def);
	    case 6:
	    case 7:
		def.gainrgb[0] = 1.9;
		def.gainrgb[1] = 0.9;
		def.gainrgb[2] = 7.3;
		def.gainrgb[3] = 0.9;
		def.enableColorGain = 0;
		return(def);
	    default:
		return(null);
	    }
	}

	/**
	 * Set Bayer-specific modes on the camera.
	 */
	protected boolean setCameraMode(
	    CameraState state,
	    CameraControlPanel cntlPanel,
	    boolean force
	) {
	    if (submodel == 0x1706
	    ||  submodel == 0x1708)
		return(false);

	    if (cntlPanel == null) {
		return(false);
	     }
	    if (!(cntlPanel instanceof SiliconVideo2112Control)) {
		return(false);
	    }
	    SiliconVideo2112Control sv2112ctrl = (SiliconVideo2112Control) cntlPanel;
	    SiliconVideo2112State sv2112state = (SiliconVideo2112State) sv2112ctrl.getTheState();

	    /* Just restore camera gain when state is null.  (When event
	     * is to reset non-bayer camera state).
	     */
	    if (state == null
	    && sv2112state.enableColorGain == 0) {
		sv2112state.enableColorGain = 1;
		sv2112state.gainrgb[0] = 0.0;
		sv2112state.gainrgb[1] = 0.0;
		sv2112state.gainrgb[2] = 0.0;
		sv2112state.gainrgb[3] = 0.0;
		camctrl.setStateConstraints(
		    ((SiliconVideo2112Control) camctrl).ni_gaingang, sv2112state);
		camctrl.setMuiConstraints(
		    ((SiliconVideo2112Control) camctrl).on_colorGain, sv2112state);
		sv2112ctrl.setCameraState(sv2112state);
		return(true);
	    }

	    if (state instanceof SiliconVideo2112State) {
		SiliconVideo2112State otherSV2112state = (SiliconVideo2112State) state;

		// The camera holds the mode's gains offset by gaingang (mode gain 3.1 with gaingang 2
		// gives 5.1). Exact equality means there is nothing to send.
		if (sv2112state.gainrgb[0] == otherSV2112state.gainrgb[0] - sv2112state.gaingang
		&&  sv2112state.gainrgb[1] == otherSV2112state.gainrgb[1] - sv2112state.gaingang
		&&  sv2112state.gainrgb[2] == otherSV2112state.gainrgb[2] - sv2112state.gaingang
		&&  sv2112state.gainrgb[3] == otherSV2112state.gainrgb[3] - sv2112state.gaingang
		&& sv2112state.enableColorGain == otherSV2112state.enableColorGain)
		{ return(true); }

		sv2112state.gainrgb[0] = otherSV2112state.gainrgb[0] + sv2112state.gaingang;
		sv2112state.gainrgb[1] = otherSV2112state.gainrgb[1] + sv2112state.gaingang;
		sv2112state.gainrgb[2] = otherSV2112state.gainrgb[2] + sv2112state.gaingang;
		sv2112state.gainrgb[3] = otherSV2112state.gainrgb[3] + sv2112state.gaingang;
		sv2112state.enableColorGain = otherSV2112state.enableColorGain;

		camctrl.setStateConstraints(
		    ((SiliconVideo2112Control) camctrl).ni_gaingang, sv2112state);
		camctrl.setMuiConstraints(
		    ((SiliconVideo2112Control) camctrl).on_colorGain, sv2112state);
		sv2112ctrl.setCameraState(sv2112state);
		return(true);

	    } else {
		return(false);
	    }
	}

	/**
	 * Compare two modes.
	 */
	protected boolean compareCameraMode(
	    CameraControlPanel cntlPanel,
	    CameraState anystate, 
	    CameraState otherstate
	) {
	    if (submodel == 0x1706
	    ||  submodel == 0x1708)
		return(false);

	    if (!(cntlPanel instanceof SiliconVideo2112Control))
	    { return(false); }
	    SiliconVideo2112Control sv2112Ctrl = (SiliconVideo2112Control) cntlPanel;

	    if (anystate == null && otherstate == null) {
		return(true);
	    }

	    if (anystate == null
	    ||      otherstate == null) {
		return(false);
	    }

	    /* Proceed with the comparison, guarding against
	     * incompatible state types.
	     */
	    try {
		SiliconVideo2112State anysvstate = (SiliconVideo2112State) anystate;
		SiliconVideo2112State othersvstate = (SiliconVideo2112State) otherstate;

		SiliconVideo2112State atomRGB = sv2112Ctrl.getAtomState(anysvstate);

		/* First test if they're the same, or within 1/4 of an increment
		 * of gain of each other.
		 */

		if (Math.abs(anysvstate.gainrgb[0] - othersvstate.gainrgb[0]) < (atomRGB.gainrgb[0])/4 &&
		    Math.abs(anysvstate.gainrgb[1] - othersvstate.gainrgb[1]) < (atomRGB.gainrgb[0])/4 &&
		    Math.abs(anysvstate.gainrgb[2] - othersvstate.gainrgb[2]) < (atomRGB.gainrgb[0])/4 &&
		    Math.abs(anysvstate.gainrgb[3] - othersvstate.gainrgb[3]) < (atomRGB.gainrgb[0])/4)
		{ return(true); }

		/* Next test if they're the same, or within 1/4 of an increment
		 * of gain of each other, after discounting the minimum gain.
		 */
		double minanyrgb = DoubleX.setGangValuesAsMin(0, anysvstate.gainrgb, 0, 0, false);
		double minotherrgb = DoubleX.setGangValuesAsMin(0, othersvstate.gainrgb, 0, 0, false);

		// Compares each channel relative to its state's value from setGangValuesAsMin, so states
		// differing only by a common offset match.
		if (Math.abs(anysvstate.gainrgb[0] - minanyrgb - (othersvstate.gainrgb[0] - minotherrgb)) < (atomRGB.gainrgb[0])/4 &&
		    Math.abs(anysvstate.gainrgb[1] - minanyrgb - (othersvstate.gainrgb[1] - minotherrgb)) < (atomRGB.gainrgb[0])/4 &&
		    Math.abs(anysvstate.gainrgb[2] - minanyrgb - (othersvstate.gainrgb[2] - minotherrgb)) < (atomRGB.gainrgb[0])/4 &&
		    Math.abs(anysvstate.gainrgb[3] - minanyrgb - (othersvstate.gainrgb[3] - minotherrgb)) < (atomRGB.gainrgb[0])/4)
		{ return(true); }

		return(false);

	    } catch (ClassCastException e) {
		// A state of another class compares as different.
		return(false);
	    }
	}

	/**
	 * White calibrate by setting the camera's per-channel gains so
	 * the four Bayer channel averages of the AOI match, then searching
	 * nearby gain steps for the smallest spread.
	 */
	protected void cameraWhiteCalibrate(
	    VideoImageObj capvisImageobj,
	    Jpxabort abort,
	    Jpxywindow compwba,
	    CameraControlPanel cntlpanel,
	    int options
	) {
	    if (!(cntlpanel instanceof SiliconVideo2112Control)) return;

	    /* The RS232 must be active.
	     */
	    if (!owner.pan_camctrl.isChannelOpenOrOffline()) {
		ErrLog.postError(this,
		    Frase.format(PIXCIDXXWhiteBalance2Panel.mesgCameraWhite232,
			new Frase(
			    PIXCIDXXSV2112Parms.keeper.i2cparm[owner.getUnitID()].guiName())));
		return;
	    }

	    SiliconVideo2112Control sv2112Ctrl = (SiliconVideo2112Control) cntlpanel;
	    SiliconVideo2112State sv2112State = sv2112Ctrl.getState();

	    int cnt, l, s, c;

	    /* Create temporary images to hold kernels of the Bayer image.
	     */
	    Jpximage orgimage = null;
	    Jpximage caltimage = null;
	    Object access = null;

	    try {

		access = capvisImageobj.startAccess();

		if (abort != null
		&& abort.abortfunc(0, 0) != 0)
		{
		}

		/* Retrieve image modes for showing the data.
		 */
		Jpximagedata id = capvisImageobj.getImageData();

		Kpxvidstate lvs = new Kpxvidstate();
		pxlib.getState(0, 31232 + capvisImageobj.getDefineState(), lvs);

		/* Access the current capture buffer.
		 */
		orgimage = new Jpximage(8);
		if (id.pixies > 1) {
		    pxlib.initPximage(capvisImageobj.getUnitBit(), orgimage,
			33, 0,
			31232 + capvisImageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1, 0);
		} else {
		    pxlib.initPximage(capvisImageobj.getUnitBit(), orgimage,
			1, 0,
			31232 + capvisImageobj.getDefineState(),
			imagevorker.getCurrentBuffer() + 1, 0);
		}

		// Even coordinates keep the window's 2x2 Bayer phase aligned with bp.arg[1].
		orgimage.wind.nwx = compwba.nwx&~1;
		orgimage.wind.sex = compwba.sex&~1;
		orgimage.wind.nwy = compwba.nwy&~1;
		orgimage.wind.sey = compwba.sey&~1;
		orgimage.xwind(orgimage.wind, 115);

		// At least one full 2x2 cell is needed.
		if (orgimage.wind.xdim() < 2
		||  orgimage.wind.ydim() < 2) {
		    ErrLog.postErrorECS(0, this, PIXCIDXXWhiteBalance2Panel.mesgWhiteAOISmall);
		    return;
		}

		/* Retrieve some useful state information from the
		 * controller.
		 */
		SiliconVideo2112State minstate = sv2112Ctrl.getMinState(sv2112State);
		SiliconVideo2112State maxstate = sv2112Ctrl.getMaxState(sv2112State);
		SiliconVideo2112State atomstate = sv2112Ctrl.getAtomState(sv2112State);

		/* Create a temp picture for holding an AOI capture while we do
		 * calculations on it.
		 */
		caltimage = new Jpximage();
		/* Start with low, equal channel gains.
		 */
		sv2112State.gainrgb[0] =
		sv2112State.gainrgb[1] =
		sv2112State.gainrgb[2] =
		sv2112State.gainrgb[3] =
		    atomstate.gainrgb[0]*2;

		sv2112Ctrl.setState(sv2112State);

		if (snap(abort, imagevorker, true, lvs)) {
		    double wba[] = getColorAverages(orgimage, caltimage,
			lvs.vidimage.bp.arg[1]);
		    adjustBlackValues(wba, lvs.vidimage);
		    // Gains are in dB. Dividing by sqrt(10^(g/10)) = 10^(g/20) removes the current gain.
		    // Example: 6 dB and an average of 400 give about 200.
		    double intensity[] = new double[] {
			wba[0]/Math.sqrt(Math.pow(10, sv2112State.gainrgb[0]/10)),
			wba[1]/Math.sqrt(Math.pow(10, sv2112State.gainrgb[1]/10)),
			wba[2]/Math.sqrt(Math.pow(10, sv2112State.gainrgb[2]/10)),
			wba[3]/Math.sqrt(Math.pow(10, sv2112State.gainrgb[3]/10)),
		    };

		    /* Ensure enough intensity to give any hope of adjusting
		     * to something reasonable.
		     */
		    if (PIXCIDXXWhiteBalance2Panel.checkIntensity(this, intensity, (1<<id.i_bitsused)-1, 20, 80))
		    {
			double avgwba = (wba[0] + wba[1] + wba[2] + wba[3])/4.0;
			double minwba = Math.min(wba[0], Math.min(wba[1], Math.min(wba[2], wba[3])));
			double maxwba = Math.max(wba[0], Math.max(wba[1], Math.max(wba[2], wba[3])));

		      alignloop:
			/* Select a target value for the whites, and set
			 * the camera gain of each color channel accordingly.
			 * If the gain range is exceeded, try the next target.
			 */
			for (int tri = 0; true; ++tri) {
			    double targetwba = 0;
			    switch (tri) {
			    case 0: 
				targetwba = avgwba;
				break;
			    case 1: 
				targetwba = minwba;
				break;
			    case 2: 
				targetwba = maxwba;
				break;
			    case 3: 
				/* Reset to minimum gain. */
				sv2112State.gainrgb[0] = minstate.gainrgb[0];
				sv2112State.gainrgb[1] = minstate.gainrgb[1];
				sv2112State.gainrgb[2] = minstate.gainrgb[2];
				sv2112State.gainrgb[3] = minstate.gainrgb[3];
				break alignloop;
			    }

			    double newsv2112State[] = new double[] {
				0, 0, 0, 0,
			    };

			    for (c = 0; c < 4; ++c) {
				// Inverse of the normalization: 20*log10(target/intensity) dB. Example: intensity
				// 100 and target 200 need about 6.02 dB.
				newsv2112State[c] =
				    MathX.log10(MathX.sqr(targetwba/intensity[c]))*10;

				/* If this channel exceeds the camera's range,
				 * go to the next attempt.
				 */
				if (newsv2112State[c] < minstate.gainrgb[c]
				||  newsv2112State[c] > maxstate.gainrgb[c])
				{
				    continue alignloop;
				}
			    }

			    /* If successfully adjusted within limits, then break out of this block.
			     */
			    sv2112State.gainrgb[0] = newsv2112State[0];
			    sv2112State.gainrgb[1] = newsv2112State[1];
			    sv2112State.gainrgb[2] = newsv2112State[2];
			    sv2112State.gainrgb[3] = newsv2112State[3];

			    break;
			}

			/* Apply the initial alignment.
			 */
			sv2112Ctrl.setState(sv2112State);

			/* Shuffle all combinations of nearby gain steps.
			 */
			Vector freestack = new Vector();
			// All 5^4 = 625 combinations of -2..+2 steps per channel, minus the center, give the
			// 624 candidates passed to abortfunc. Random insertion shuffles the order, so an early
			// abort leaves a spread of tried combinations rather than one corner.
			for (l = -2; l <= 2; ++l) {
			    for (s = -2; s <= 2; ++s) {
				for (c = -2; c <= 2; ++c) {
				    for (cnt = -2; cnt <= 2; ++cnt) {
					if ((l|s|c|cnt) != 0) {  // exclude center
					    freestack.insertElementAt(new int[] {
						l, s, c, cnt,
					    }, IntX.round((Math.random()*freestack.size())));
					}
				    }
				}
			    }
			}

			/* Loop for all the various combinations of deltas.
			 */
			double bestrgb[] = wba.clone();
			double basergb[] = sv2112State.gainrgb.clone();
			double bestsv2112State[] = sv2112State.gainrgb.clone();
			double newRGB2;

			while (freestack.size() > 0
			&&    (abort == null || abort.abortfunc(
			    624 - freestack.size(),
			    624) == 0))
			{
			    int rga[] = (int[]) freestack.elementAt(0);
			    freestack.removeElementAt(0);
			    // Each delta moves a channel by whole atom steps from the aligned gains. The first
			    // channel out of range stops the loop with c below 4, and the combination is
			    // skipped.
			    for (c = 0; c < 4; ++c) {
			       double right = basergb[c];
			       right += atomstate.gainrgb[c]*rga[c];
			       if (right < minstate.gainrgb[c]
			       ||  right > maxstate.gainrgb[c])
				 break;
			       sv2112State.gainrgb[c] = right;
			    }
			    /* Skip combinations outside the camera's gain range.
			     */
			    if (c < 4)
				continue;
			    sv2112Ctrl.setState(sv2112State);

			    if (!snap(abort, imagevorker, true, lvs))
				return;

			    wba = getColorAverages(orgimage, caltimage,
				lvs.vidimage.bp.arg[1]);

			    adjustBlackValues(wba, lvs.vidimage);

			    /* Give up if the intensity is no longer usable.
			     */
			    if (!PIXCIDXXWhiteBalance2Panel.checkIntensity(this, wba, (1<<id.i_bitsused)-1, 20, 80))
				return;

			    newRGB2 = PIXCIDXXWhiteBalance2Panel.getSqrDiff(wba);
			    // Keeps the gains whose four averages have the smallest spread as measured by
			    // getSqrDiff.
			    if (newRGB2 < PIXCIDXXWhiteBalance2Panel.getSqrDiff(bestrgb)) {
				bestrgb = wba.clone();
				bestsv2112State = sv2112State.gainrgb.clone();
			    }
			}

			/* Restore the best gains found.
			 */
			    sv2112State.gainrgb[0] = bestsv2112State[0];
			    sv2112State.gainrgb[1] = bestsv2112State[1];
			    sv2112State.gainrgb[2] = bestsv2112State[2];
			    sv2112State.gainrgb[3] = bestsv2112State[3];
			    sv2112Ctrl.setState(sv2112State);

			snap(abort, imagevorker, false, lvs);
		    } /* intensity OK */
		} /* calibrate */
	    }
	    catch (JpxerrnoException e) {
		ErrLog.post(this, e);
	    }
	    finally {
		if (orgimage != null) orgimage.destruct();
		if (caltimage != null) caltimage.destruct();
		capvisImageobj.endAccess(access);
	    }
	}

	/**
	 * Compute average levels for 4 colors in the
	 * specified Bayer image.
	 */
	private double[] getColorAverages(
	    Jpximage img2, Jpximage img4,
	    int bayerAlignment
	)
	throws JpxerrnoException
	{
	    double wba[] = new double[] { 0, 0, 0, 0, };

	    for (int c = 0; c < 4; ++c) {
		double center1[] = new double[] { 0, };
		double center2[] = new double[] { 0, };
		double area[] = new double[] { 0, };

		// Takes every second pixel in each direction. Bit 0 of c chooses the column phase and bit
		// 1 the row phase, each flipped by the matching bit of bayerAlignment.
		img4.pximage_decimate(img2, 0, 2, 2,
		    (c&1)^(bayerAlignment&1), ((c&2)>>1)^((bayerAlignment&2)>>1));
		Jpxipl.pxip8_masscenter(null, img4, center1, center2, area);
		    wba[c] = center1[0]/(img4.wind.xdim()*img4.wind.ydim());
	    }

	    {
		double tmp;
		// After the swap the column,row phases are ordered (0,0), (1,0), (1,1), (0,1). Entries 1
		// and 3 are therefore the diagonal pair treated as green below and in adjustBlackValues.
		tmp = wba[2]; wba[2] = wba[3]; wba[3] = tmp;
	    }

	    /* For the 2112 models, average the two green channels.
	     */
	    if (submodel == 0x8001
	    ||  submodel == 0x8002
	    ||  submodel == 0x1701
	    ||  submodel == 0x1702)
	    { wba[1] = wba[3] = (wba[1] + wba[3])/2; }

	    return(wba);
	}

	/**
	 * Select black-levels from the computed nominal ambient levels.
	 */
	private void adjustBlackValues(double wba[], Kpxvidimage vidimage) {
	    Jpximagedata id = imageobj.getImageData();
	    wba[0] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(wba[0], vidimage, 0, IntX.mask(id.i_bitsused));
	    wba[1] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(wba[1], vidimage, 1, IntX.mask(id.i_bitsused));
	    wba[2] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(wba[2], vidimage, 2, IntX.mask(id.i_bitsused));
	    // Entry 3 uses the black level of channel 1, the same as its diagonal partner.
	    wba[3] = PIXCIDXXWhiteBalance2Panel.adjustBlackValue(wba[3], vidimage, 1, IntX.mask(id.i_bitsused));
	}
    }

    /**
     * Automatic gain and exposure control for the SV cameras.
     */
    static class AGCPanel
    extends PIXCIDXXAGCPanel
    {
	protected PIXCIDXXSV2112Adjust2 adjust;
	protected SiliconVideo2112State cam_state;
	protected SiliconVideo2112Control cam_ctrl;
	protected PIXCIDXXSV2112AGCParms parms;
	protected SerialControlParms rs232parms;

	/* GUI */

	protected MuiFlip flp_parms;
	protected MuiFlip flp_btn;
	protected MuiButton btn_advanced;
	protected MuiButton btn_standard;
	protected MuiNumInput ni_minexp;
	protected MuiNumInput ni_maxexp;
	protected MuiNumInput ni_mingain;
	protected MuiNumInput ni_maxgain;
	protected MuiGOnInput gon_control;

	public AGCPanel(
	    PIXCIDXXSV2112Adjust2 owner,
	    PIXCIDXXSV2112Adjust2 adjust,
	    SiliconVideo2112State cam_state,
	    SiliconVideo2112Control cam_ctrl,
	    PIXCIDXXSV2112AGCParms parms,
	    SerialControlParms rs232parms
	) {
	    // Uses the caller's parameters, or a keeper copy when null. this.parms is re-read from
	    // super so both refer to the same object.
	    super(adjust.pxlib, adjust.imageobj, adjust.imagevorker,
		cam_ctrl, (parms != null) ? parms :
		    (PIXCIDXXSV2112AGCParms) PIXCIDXXSV2112AGCParms.getKeeperCopy(),
		2);

	    this.adjust = adjust;
	    this.cam_state = cam_state;
	    this.cam_ctrl = cam_ctrl;
	    this.rs232parms = rs232parms;
	    this.parms = (PIXCIDXXSV2112AGCParms) super.parms;

	    MoiFrases frases = new MoiFrases(getClass());

	    /* Gain and exposure limits.
	     */

	    ni_mingain = new MuiNumInput(this,
		frases, "Min Gain", "ACG Min Gain",
		new RefDblVar(this.parms.mingain),
		new MoiConstraintDbl(0, Float.MAX_VALUE),
		new MoiStrDbl('f', 1, MuiStyle1.intWidth),
		new MoiIncDecDbl(1.0),
		MuiStyle1.intWidth*6/8,
		1078001696
	    );
	    ni_maxgain = new MuiNumInput(this,
		frases, "Max Gain", "ACG Max Gain",
		new RefDblVar(this.parms.maxgain),
		new MoiConstraintDbl(0, Float.MAX_VALUE),
		new MoiStrDbl('f', 1, MuiStyle1.intWidth),
		new MoiIncDecDbl(1.0),
		MuiStyle1.intWidth*6/8,
		1078001696
	    );

	    ni_maxgain.setTip(frases,
	    "Maximum value of gain set by AGC when the current image is too dark.");
	    ni_mingain.setTip(frases,
	    "Minimum value of gain set by AGC when the current image is too bright.");

	    ni_minexp = new MuiNumInput(this,
		frases, "Min Exposure", "ACG Min Exposure",
		new RefDblVar(this.parms.minexp),
		new MoiConstraintDblTime(0, Float.MAX_VALUE),
		new MoiStrDblTime('f', 1, MuiStyle1.intWidth, 7, 2, 2),
		new MoiIncDecDbl(1.0),
		MuiStyle1.intWidth*6/8,
		1078001696
	    );
	    ni_maxexp = new MuiNumInput(this,
		frases, "Max Exposure", "ACG Max Exposure",
		new RefDblVar(this.parms.maxexp),
		new MoiConstraintDblTime(0, Float.MAX_VALUE),
		new MoiStrDblTime('f', 1, MuiStyle1.intWidth, 7, 2, 2),
		new MoiIncDecDbl(1.0),
		MuiStyle1.intWidth*6/8,
		1078001696
	    );

	    ni_maxexp.setTip(frases,
	    "Maximum value of exposure set by AGC when the current image is too dark.");
	    ni_minexp.setTip(frases,
	    "Minimum value of exposure set by AGC when the current image is too bright.");

	    gon_control = new MuiGOnInput(this, new RefIntVar(this.parms.control),
		true, 131120);
	    gon_control.addItem(frases,
		"AGC Adjusts Gain", "AGC Adjusts Gain", PIXCIDXXSV2112AGCParms.GAIN, PIXCIDXXSV2112AGCParms.GAIN, true);
	    gon_control.addItem(frases,
		"AGC Adjusts Exp.", "AGC Adjusts Exposure", PIXCIDXXSV2112AGCParms.EXPOSURE, PIXCIDXXSV2112AGCParms.EXPOSURE, true);
	    gon_control.setTip(frases,
		"AGC will operate by adjusting the camera's gain.",
		PIXCIDXXSV2112AGCParms.GAIN, PIXCIDXXSV2112AGCParms.GAIN);
	    gon_control.setTip(frases,
		"AGC will operate by adjusting the camera's exposure.",
		PIXCIDXXSV2112AGCParms.EXPOSURE, PIXCIDXXSV2112AGCParms.EXPOSURE);

	    btn_advanced = new MuiButton(this, frases, "Advanced >>", "AGC Advanced", MuiStyle1.intWidth, 64);
	    btn_standard = new MuiButton(this, frases, "<< Standard", "AGC Standard", MuiStyle1.intWidth, 64);

	    /* Organize primary and advanced parameter panels by grid-bag.
	     */

	    MuiPanel p1 = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, lst_statistic);
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, ni_target);
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, lst_hysteresis);
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, lst_aoisample);
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, ni_accelerator);
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, ni_updatetime);
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, ni_updatefield);

	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, ni_mingain);
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, ni_maxgain);
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, ni_minexp);
	    AwtX.gridBagAdd(p1, 0,-1, 1,1, GridBagConstraints.CENTER, ni_maxexp);

	    MuiBoxN p0 = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
	    AwtX.gridBagAdd(p0, 0,-1, 1,1,
		GridBagConstraints.CENTER, on_mode,
		    MuiStyle.getScaledVerticalInsets(0, 75));

	    MuiBoxN pstd = new MuiBoxN(frases, "", new GridBagLayout(), 3473408);
	    AwtX.gridBagAdd(pstd, 0,-1, 1,1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
	    AwtX.gridBagAdd(pstd, 0,-1, 1,1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
	    AwtX.gridBagAdd(pstd, 0,-1, 1,1, GridBagConstraints.CENTER, gon_control,
		MuiStyle.getScaledVerticalInsets(50));

	    flp_btn = new MuiFlip();
	    flp_btn.add("a", btn_advanced);
	    flp_btn.add("s", btn_standard);

	    flp_parms = new MuiFlip();
	    flp_parms.add("s", pstd);
	    flp_parms.add("a", new MuiScrollPanel(p1,
		0, 3));

	    /* Mosaic the primary and advanced param panels into one card, and
	     * organize the page by order of operations.
	     */

	    this.swingSetLayout(new BorderLayout());
	    this.swingAdd("North", p0);
	    this.swingAdd("Center", flp_parms);
	    this.swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));

	    setMuiDisable();
	}

	public void dispose() {
	    // Stores the parameters in the keeper so the next panel starts from them.
	    PIXCIDXXSV2112AGCParms.setKeeper(parms);
	    super.dispose();
	}

	protected void finalize()
	throws Throwable
	{
	    super.finalize();
	}

	/**
	 * Set SV2112-specific availability of different modes.
	 */
	public void setMuiDisable() {

	    // Guards calls made before this constructor has created the widgets.
	    if (ni_mingain != null) {

		gon_control.setActive(active, 0);

		ni_mingain.setActive(active
		    && (parms.control&PIXCIDXXSV2112AGCParms.GAIN) != 0, 0);
		ni_maxgain.setActive(active
		    && (parms.control&PIXCIDXXSV2112AGCParms.GAIN) != 0, 0);

		ni_minexp.setActive(active
		    && (parms.control&PIXCIDXXSV2112AGCParms.EXPOSURE) != 0, 0);
		ni_maxexp.setActive(active
		    && (parms.control&PIXCIDXXSV2112AGCParms.EXPOSURE) != 0, 0);
	    }

	    super.setMuiDisable();
	}

	/**
	 * Gui changes.
	 */
	protected void getMuiInput(Object src) {
	    parms.mingain = ((RefDbl) ni_mingain.getTheVar()).get();
	    parms.maxgain = ((RefDbl) ni_maxgain.getTheVar()).get();
	    parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
	    parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();
	    parms.control = gon_control.getTheVar().get();

	    super.getMuiInput(src);
	}

	public void muiAction(Object var, Object value, Object extra) {
	    if (var.equals(btn_advanced)) {
		flp_parms.setFlip("a");
		flp_btn.setFlip("s");
		return;
	    }
	    else if (var.equals(btn_standard)) {
		flp_parms.setFlip("s");
		flp_btn.setFlip("a");
		return;
	    }
	    else if (var.equals(on_mode)) {

		/* The RS232 must be active.
		 */
		if (!cam_ctrl.isChannelOpenOrOffline()) {
		    ErrLog.postError(this,
			Frase.format(mesgNeeds232,
			    new Frase(rs232parms.guiName())));
		    on_mode.updateVar(0);
		    return;
		}

		setOnOff(on_mode.getTheVar().get() == 1, true);
		setMuiDisable();
		return;
	    }
	    super.muiAction(var, value, extra);
	}

	/**
	 * Calculate next and run through control processing.
	 * Implements influence of control widgets onto these factors.
	 */
	public void run1(double statistic, double target, double hysteresis, double accelerator) {

	    // Nothing is adjusted while the error is within hysteresis.
	    if (Math.abs(target - statistic) > hysteresis) {
		SiliconVideo2112State mins = cam_ctrl.getMinState(cam_state);
		SiliconVideo2112State maxs = cam_ctrl.getMaxState(cam_state);
		SiliconVideo2112State atom = cam_ctrl.getAtomState(cam_state);
		double cgain = cam_state.gaingang;
		double cexp = cam_state.exposure;

		/* Relative direction of the needed correction
		 */
		double scale = (target < statistic) ? -1 : 1;

		// Each threshold passed multiplies the step by max(1, 2*accelerator). Accelerator 1.5 with an error of
		// 0.3 passes all three: 3^3 = 27.
		if (Math.abs(target - statistic) > 0.0625)
		{ scale *= Math.max(1, 2*accelerator); }
		if (Math.abs(target - statistic) > 0.125)
		{ scale *= Math.max(1, 2*accelerator); }
		if (Math.abs(target - statistic) > 0.25)
		{ scale *= Math.max(1, 2*accelerator); }

		// Darkening lowers gain first, and exposure only when gain moved less than one step.
		// Brightening raises exposure first, and gain only when exposure moved less than one step.
		if (scale < 0) {

		    // The gain step is scale atom steps plus 2% of the headroom to the camera maximum,
		    // times scale. Example: gain 10, maximum 30, step 0.1, scale -1 gives 10 - 0.1 - 0.4 =
		    // 9.5. The camera range is clamped after the AGC limits, so it wins when they
		    // conflict.
		    if ((parms.control&PIXCIDXXSV2112AGCParms.GAIN) != 0) {

			/* Decrease gain, in steps proportional to the
			 * remaining range.
			 */
			double sval = cgain + scale*atom.gaingang + ((maxs.gaingang - cgain)*(2e-2))*scale;

			/* Clamp to the AGC limits.
			 */
			sval = Math.max(parms.mingain, Math.min(parms.maxgain, sval));

			/* Clamp to the camera's range.
			 */
			sval = Math.max(mins.gaingang, Math.min(maxs.gaingang, sval));

			cgain = sval;
		    }

		    if (Math.abs(cgain - cam_state.gaingang) < atom.gaingang) {

			if ((parms.control&PIXCIDXXSV2112AGCParms.EXPOSURE) != 0) {

			    /* Decrease exposure
			     */
			    double sval;

			    // With an exposure multiplier the step is one atom whatever scale is; otherwise it
			    // is max(atom, 2.5% of exposure) times |scale|. Example: exposure 40, atom 0.01,
			    // scale -2 gives 38.
			    if (cam_state.expMult != 0) {
				sval = cexp - atom.exposure;
			    } else {
				sval = cexp
				    - Math.max(atom.exposure, (cexp)*(.1/4))*-scale;
			    }

			    /* Clamp to the AGC limits.
			     */
			    sval = Math.max(parms.minexp, Math.min(parms.maxexp, sval));

			    /* Clamp to the camera's range.
			     */
			    sval = Math.max(mins.exposure, Math.min(maxs.exposure, sval));

			    cexp = sval;
			}
		    }
		}

		else /* scale > 0 */ {

		    if ((parms.control&PIXCIDXXSV2112AGCParms.EXPOSURE) != 0) {

			/* Increase exposure
			 */
			double sval;

			if (cam_state.expMult != 0) {
			    sval = cexp + atom.exposure;
			} else {
			    sval = cexp
				+ Math.max(atom.exposure, (cexp)*(.1/4))*scale;
			}

			/* Clamp to the AGC limits.
			 */
			sval = Math.max(parms.minexp, Math.min(parms.maxexp, sval));

			/* Clamp to the camera's range.
			 */
			sval = Math.max(mins.exposure, Math.min(maxs.exposure, sval));

			cexp = sval;
		    }

		    if (Math.abs(cexp - cam_state.exposure) < atom.exposure) {

			if ((parms.control&PIXCIDXXSV2112AGCParms.GAIN) != 0) {

			    /* Increase gain, in steps proportional to the
			     * remaining range.
			     */
			    double sval = cgain + scale*atom.gaingang + ((maxs.gaingang - cgain)*(2e-2))*scale;

			    /* Clamp to the AGC limits.
			     */
			    sval = Math.max(parms.mingain, Math.min(parms.maxgain, sval));

			    /* Clamp to the camera's range.
			     */
			    sval = Math.max(mins.gaingang, Math.min(maxs.gaingang, sval));

			    cgain = sval;
			}
		    }
		}

		/* Skip changes too small to matter.
		 */
		if (Math.abs(cgain - cam_state.gaingang) < atom.gaingang*2
		&&  Math.abs(cexp - cam_state.exposure) < atom.exposure
		&&  (cam_state.expMult == 0 || cexp == cam_state.exposure))
		{ return; }

		// Reached when gain moved at least two steps, or exposure at least one step, or, with a
		// multiplier, exposure changed at all.
		cam_state.gaingang = cgain;
		cam_state.exposure = cexp;

		cam_ctrl.setStateConstraints(cam_ctrl.ni_gaingang,
			cam_state);

		cam_ctrl.setCameraState(cam_state,
			102);
	    }
	}

    }

}
