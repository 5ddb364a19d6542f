/*
 * Builds and runs a capture-adjustment window that joins a camera control panel to capture widgets
 * for video mode, bit depth, bit packing, color format and triggering, plus white-balance,
 * flat-field and AGC panels, and keeps each unit's settings in a shared keeper between openings.
 * Three states move together: the camera state (camstate), adjstate behind the capture widgets,
 * and the frame grabber video state fs. formatToCameraAndWidgets fills the first two from fs,
 * while cameraToFormatAndWidgets and widgetsToCameraAndFormat rebuild fs. Both of those end in
 * ratecalc and framemode, which turn the chosen frame rate and trigger into register counts, PRINC
 * bits and a field periodicity. The constructor must build the states before the widgets that read
 * them, and dispose writes the edited copies back to the keeper. The nested white-balance panel
 * supplies color presets and a gain search that snaps images, and the nested AGC panel steps gain
 * and exposure toward a target statistic.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;
import java.util.Vector;

/**
 * Also acts as the MuiInputee for its own widgets. Fields such as camstate, camctrl, captadjparms,
 * pan_agc and pan_whitebalance2 are inherited and assigned here, not declared.
 */
class PIXCIDXXSiliconImaging1300Adjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
    /**
     * The constructor reads the adjstate, camstate, camlinkparm and agcparm arrays, the color
     * branch reads wbparm, and dispose refills all five.
     */
    final PIXCIDXXSI1300Parms keeper = PIXCIDXXSI1300Parms.keeper;
    MuiListInput lst_videoMode;
    MuiListInput lst_cameramodel;
    /**
     * Both widgets are bound to adjstate.framerate. flp_framerate shows only one of them at a
     * time, so one stored rate serves as either the periodic exposure rate or the retrigger rate,
     * depending on the trigger input.
     */
    MuiNumInput ni_framerate, ni_trigerate;
    MuiListInput lst_triginput;
    MuiListInput lst_bits;
    MuiListInput lst_bitpack;
    MuiDoxInput dox_trigmode;
    MuiFlip flp_framerate;
    PIXCIDXXSI1300State adjstate;
    SiliconImaging1300Control pan_camctrl;
    /**
     * submodel picks the camera variant: 7178 and 7179 get the RGB format item and the
     * white-balance panel, and 7177 and 7178 get the Rolling and Triggered mode list. model only
     * gates bit packing through fpgaCL2E1Series.
     */
    int submodel, model;
    /**
     * card holds the top-level tabs and card0 the capture sub-tabs nested inside its "Capt" tab.
     * setMuiDisable switches both to reach the trigger tab.
     */
    MuiCard card, card0;
    MuiBoxN box_trig;

    public
    PIXCIDXXSiliconImaging1300Adjust(
	MuiFrame frame,
	Kpxlib pxlib,
	VideoImageObj io,
	ImageVorkerVideo ivo,
	int options,
        int model,
        int submodel,
	String title)
    {
	super(frame, pxlib, io, ivo, true, options | 0x100);
        this.submodel = submodel;
        this.model = model;
	MoiFrases lang = new MoiFrases(this.getClass());

        // Keeper slots are per unit. Option bit 1 resets the adjustment, camera and AGC state, and
        // option bit 4 resets the serial parameters. Reused serial parameters are reopened when io
        // is present and the stored ctrlmode is not OFFLINE. The panel edits clones, which dispose
        // writes back.
        int unit = getUnitID();

//captadjparms
        if (
	    (options & 1) != 0
	    || keeper.adjstate[unit] == null
        )
        captadjparms = adjstate = new PIXCIDXXSI1300State(submodel);
	else captadjparms = adjstate = (PIXCIDXXSI1300State)
			keeper.adjstate[unit].clone();

//camstate
        if (
	    (options & 1) != 0
	    || keeper.camstate[unit] == null
        )
        keeper.camstate[unit] = new SiliconImaging1300State();

//keeper.camlinkparm
        if (
	    (options & 4) != 0
	    || keeper.camlinkparm[unit] == null
        )
        keeper.camlinkparm[unit] =
	    new KxclibCamLinkSerialControlParms(io != null);
	else if (
	    io != null
	    && keeper.camstate[unit].ctrlmode != CameraState.OFFLINE
        ) keeper.camlinkparm[unit].open = 1;

//keeper.agcparm
        if (
	    (options & 1) != 0
	    || keeper.agcparm[unit] == null
        )
        keeper.agcparm[unit] = new PIXCIDXXSI1300AGCParms();

//camstate
        camstate = (SiliconImaging1300State)
		   keeper.camstate[unit].clone();
	// With no io, the control panel gets null serial parameters and a null serial control in place
	// of the unit's channel. With option bit 0x40 it is built with NOSHOWANDTELL, and the matching
	// hook setup is deferred to setHooks.
	camctrl = pan_camctrl =
	    new SiliconImaging1300Control(
		this,
		(SiliconImaging1300State)camstate,
		(
		    io == null
		    ? nullPxlibCameraLinkSerialControlParms()
		    : keeper.camlinkparm[unit]
		),
                title,
                cameraName(submodel),
                (
		    XXAP.okObscureEPIX()
		    ? "NoPixelClockLimit"
		    : ""
                ),
		(
		    io == null
		    ? nullPxlibCameraLinkSerialControl()
		    : new KxclibCamLinkSerialControl(pxlib, unit)
		),
		(
		    (options & 0x40) != 0
		    ? CameraControlPanel.NOSHOWANDTELL
		    : 0
		)
	    );
        // The AGC panel gets the same camstate clone and control panel, so its gain and exposure
        // steps land in the state this window edits and later stores.
        pan_agc = new AGCPanel(
		this, (SiliconImaging1300State)camstate, pan_camctrl,
                keeper.agcparm[unit]);

//lst_videoMode
	MoiFrases mf_videomode = lang;
	// Only the fpgalevel check for bit packing uses this device info. A null result is treated as
	// capable, so the packed item is then offered.
	Kxcdevinfo kxcdevinfo =
	    ((Kxclib)pxlib).getKxcdevinfo(unit);
        lst_videoMode = new MuiListInput(
		this,
		new RefIntVar(((SiliconImaging1300State)camstate).videoMode),
                mf_videomode, "Camera Video Mode",
                MuiStyle.intWidth,
                true,
		32);
	// The codes stored in videoMode are tested throughout the class: 99 is the free-running item
	// (Rolling or Continuous), 115 the externally started item (Triggered or Snapshot), 103
	// Genlock (offered only when the control reports has1300Genlock), and 1 is "Snapshot w.
	// Reset".
	if (
	    submodel == 7178
	    || submodel == 7177
	) {
            lst_videoMode.addItem(mf_videomode, "Rolling", 99);
	    if (pan_camctrl.has1300Genlock)
	    lst_videoMode.addItem(mf_videomode, "Genlock", 103);
            lst_videoMode.addItem(mf_videomode, "Triggered", 115);
	} else {
            lst_videoMode.addItem(mf_videomode, "Continuous", 99);
            lst_videoMode.addItem(mf_videomode, "Snapshot", 115);
            lst_videoMode.addItem(mf_videomode, "Snapshot w. Reset", 1);
	}
	lst_videoMode.fixVar();
        lst_videoMode.setTip(lang, "Camera's operating mode; a duplicate of the Video Mode control for convenience. See the Silicon Imaging camera's manual for more information.");

//lst_bits
	MoiFrases mf_bits = lang;
        lst_bits = new MuiListInput(
		this, new RefIntVar(adjstate.bits),
                mf_bits, "Bit Depth",
                MuiStyle.intWidth,
                true,
		32);
        lst_bits.addItem(mf_bits, "8 Bits", 8);
        lst_bits.addItem(mf_bits, "12 Bits", 12);
	lst_bits.fixVar();
        lst_bits.setTip(lang, "Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

//lst_bitpack
	MoiFrases mf_bitpack = lang;
	lst_bitpack = new MuiListInput(
		this, new RefIntVar(adjstate.bitpack),
		mf_bitpack, "Bit Packing",
		MuiStyle.intWidth,
		true,
		32);
	// "Off" is stored as 16 and "On" as 12. widgetsToCameraAndFormat tests for exactly 12 to
	// select the packed memory layout.
	lst_bitpack.addItem(mf_bitpack, "Off", 16);
    	// The packed item needs both the model series and an FPGA level of at least 2 (or unknown
    	// device info). Otherwise the list holds only "Off".
    	if (fpgaCL2E1Series(model))
    	if (kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2)
	    lst_bitpack.addItem(mf_bitpack, "On", 12);
	lst_bitpack.fixVar();
        lst_bitpack.setTip(lang, "With a Bit Depth of 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

//lst_cameramodel
	MoiFrases mf_cameramodel = lang;
        // The camera model list stores the pixel format code: 1 for monochrome and 67 for RGB.
        // setMuiDisable and widgetsToCameraAndFormat branch on these two values.
        lst_cameramodel = new MuiListInput(
		this, new RefIntVar(adjstate.cameraAndPixelFormat),
                mf_cameramodel, "Camera Model",
                MuiStyle.intWidth,
                true,
		32);
        lst_cameramodel.addItem(mf_cameramodel, "Monochrome", 1);
	if (submodel == 7178 || submodel == 7179) {
	lst_cameramodel.addItem(mf_cameramodel, "RGB", 67);
	}
	lst_cameramodel.fixVar();

//trigger mode
	MoiFrases mf_extond = lang;
	// trigmode holds the character 's' for single shot or 'c' for continuous. The trigger and
	// frame-mode logic compares against these characters.
	dox_trigmode = new MuiDoxInput(
		this, new RefIntVar(adjstate.trigmode),
		-1, true,
		131072);
        dox_trigmode.addItem(mf_extond, "Single Shot", 's', true);
        dox_trigmode.addItem(mf_extond, "Continuous", 'c', true);
	dox_trigmode.fixVar();
        dox_trigmode.setTip(lang, "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");

//trigger input
	MoiFrases mf_extin = lang;
        lst_triginput = new MuiListInput(
		this, new RefIntVar(adjstate.triginput),
		mf_extin, "Trigger Input",
                MuiStyle.intWidth,
		true,
		32);
        // triginput holds one of 'n', '+', '-', 'b' or 'x'. These characters map to and from the
        // low PRINC bits in widgetsToCameraAndFormat and formatToCameraAndWidgets.
        lst_triginput.addItem(mf_extin, "None", 'n');
        lst_triginput.addItem(mf_extin, "Rising Edge", '+');
        lst_triginput.addItem(mf_extin, "Falling Edge", '-');
        lst_triginput.addItem(mf_extin, "Snap Button", "Button", 'b');
        lst_triginput.addItem(mf_extin, "Camera Direct", 'x');
	lst_triginput.fixVar();
        lst_triginput.setTip(lang,
	"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: None (for use with Continuous), the rising edge of an external trigger applied through the "
	    + pxlib.getBoardNameAndNoun()
	    + ", the falling edge of an external trigger applied through the "
	    + pxlib.getBoardNameAndNoun()
	    + ", by clicking Snap, or by a trigger signal applied directly to the SI-1300 camera."
	);

//ni_framerate
        ni_framerate = new MuiNumInput(
		this,
		lang, "Controlled Frame Rate",
		null,
                new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(
		    0.005,
		    15.0
		),
		new MoiStrDblFreq(
		    102,
		    2,
		    MuiStyle.intWidth,
		    262150,
		    262144,
		    262144
		),
		new MoiIncDecDbl(
		    1.0, 1.0,
		    5,
		    4
		),
		MuiStyle.intWidth,
		-1069481952);
        // The 0.005 to 15 bounds given at construction are only initial. setMuiConstraints
        // replaces the bounds of both rate widgets with 0.001 up to adjstate.maxframerate.
        ni_framerate.setTip(lang, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

//ni_trigerate
        ni_trigerate = new MuiNumInput(
		this,
		lang, "Min. Retrigger Period",
		null,
                new RefDblVar(adjstate.framerate),
		new MoiConstraintDblFreq(
		    0.005,
		    15.0
		),
		new MoiStrDblFreq(
		    102,
		    2,
		    MuiStyle.intWidth,
		    262240,
		    32,
		    262144
		),
		new MoiIncDecDbl(
		    1.0, 1.0,
		    5,
		    4
		),
		MuiStyle.intWidth,
		-1069481952);
        ni_trigerate.setTip(lang, "The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

//whitebalance/bayer for color models
	if (
	    submodel == 7178
	    || submodel == 7179
	) {
	    // Only the color submodels get a white-balance panel and the Bayer widgets. The monochrome
	    // branch adds just the orientation widget, with its flag set to true.
	    pan_whitebalance2 = new WhiteBalance2Panel(
		pan_camctrl, pxlib, io, ivo, keeper.wbparm[getUnitID()],
		521
	    );
	    addBayerSharpenWidget(lang);
	    addBayerAlgWidget(lang);
	    addOrientWidget(lang, false);
	} else {
	addOrientWidget(lang, true);
	}
    	// setMuiDisable picks key 116 (the retrigger period) for rising- or falling-edge input and
    	// key 102 (the frame rate) otherwise.
    	flp_framerate = new MuiFlip();
	flp_framerate.addFlip(
	    102,
	    ni_framerate
	);
	flp_framerate.addFlip(
	    116,
	    ni_trigerate
	);

        // All widgets must exist before this call, because getMuiInput reads every one of them
        // into adjstate, and setMuiDisable then sets the first activity states from that.
        getMuiInput(null);
        setMuiDisable(camstate);

//box_trig
	MoiFrases mf_box_videomode = lang;
	// box_trig is also handed to snapParameters by snapExsyncParameters, so it must hold the
	// trigger widgets that apply to exsync snaps.
	box_trig = new MuiBoxN(
		mf_box_videomode, "Capture - Trigger",
		new GridBagLayout(),
		3407872);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST, lst_videoMode);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(box_trig, 0, -1, 1, 2, GridBagConstraints.EAST, lst_triginput);
	AwtX.gridBagAdd(box_trig, 0, -1, 1, 4, GridBagConstraints.EAST, dox_trigmode, MuiStyle.getScaledVerticalInsets(50));

//box_resolution
	MuiBoxN box_resolution = new MuiBoxN(
		lang,
		"Capture - Resolution", new GridBagLayout(), 3407872);
	AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
	// The packing widget is placed only for the same model series that can offer the packed item.
	// For other models the list still exists but stays hidden.
	if (fpgaCL2E1Series(model))
	AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
        AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameramodel);
	// The sharpen and Bayer widgets are optional, so each is placed only when it exists.
	if (ni_sharpen != null)
        AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
	if (lst_bayeralg != null)
	AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
	AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
	AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

//card
	card0 = new MuiCard(393216);
        card0.addCard(lang, "Res", "Capt Res", box_resolution);
        card0.addCard(lang, "Buf", "Capt Buf", box_bufs);
        card0.addCard(lang, "Trig", "Capt Trig", box_trig);

        card = new MuiCard(1310720);
        card.addCard(
	    lang, "Capt",
            new MuiBorderPanel(
                null,
                null,
		new MuiInsetPanel(card0, 4, 0, 0, 0),
                null,
		box_live
            )
        );
        card.addCard(lang, "Preset", pan_saved);
	if (pan_whitebalance2 != null) {
	card.addCard(
	    lang, "Color", "Color",
	    new MuiBox1(lang, "Color & White Balance", pan_whitebalance2)
	);
	}
	// The AGC tab goes into the inner capture cards (card0), beside Res, Buf and Trig, not into
	// the top-level tabs.
	if (pan_agc != null)
        card0.addCard(lang, "Agc", new MuiBox1(lang, "Auto Gain Control", pan_agc));
	card.addCard(
	    lang, "Ffc", "Ffc\0Norm",
	    new MuiBox1(lang, "Flat Field Correction",
		pan_goc = new PIXCIDXXGainOffsetPanel(pxlib, io, ivo, 97)
	    )
	);

//display
        swingSetLayout(new BorderLayout());
        swingAdd(
	    "East",
	    new MuiBox1(title, pan_camctrl));
        // With an io, the box title names the configured model of that unit. Without one, it falls
        // back to the board name.
        swingAdd(
	    "Center",
	    new MuiBox1(
	        (io == null)
                ?  pxlib.getBoardName()
        	: pxlib.modelName(pxlib.getConfModel(io.getUnitID()), true),
		card
	    ));
	pack();
	setDefaultLocation();
        setVisible(true);
	// Without option bit 0x40, hooks are installed right away. With it, they wait for setHooks,
	// which first runs the camera panel's showAndTell.
	if ((options & 0x40) == 0) super.setHooks();
    } // constructor

    protected void
    setHooks()
    {
	// This is the deferred path for option bit 0x40: showAndTell runs before the hooks start,
	// because the camera panel was built with NOSHOWANDTELL.
	if (
	    (_options & 0x40) != 0
	    && pan_camctrl instanceof SiliconImaging1300Control
	) pan_camctrl.showAndTell();
	super.setHooks();
    }

//// destructor ////

    public void
    dispose()
    {
        // The keeper is refreshed only when a camera panel exists, and before that panel is
        // disposed, because its state and serial parameters are read from it.
        if (pan_camctrl != null) {
            int unit = getUnitID();

//camstate
          try {
            // If the panel's state is not this camera's type, the cast fails and the keeper keeps
            // its previous camera state. The serial parameters are stored only when their class
            // name matches the stored ones, which keeps the keeper slot's type unchanged.
            keeper.camstate[unit] = (SiliconImaging1300State)pan_camctrl.getCameraState();
          } catch (ClassCastException e) { }

//camlinkparm
            if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
                keeper.camlinkparm[unit] =
                    (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();

//adjstate
            keeper.adjstate[unit] = (PIXCIDXXSI1300State)adjstate.clone();
        }

        if (pan_camctrl != null) pan_camctrl.dispose();

//whitebalance2
	if (pan_whitebalance2 != null)
        keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

//agcparm
	if (pan_agc != null)
        keeper.agcparm[getUnitID()] = (PIXCIDXXSI1300AGCParms)
					(pan_agc.getParmsCopy());

	super.dispose();
    } // dispose

/////////////////////////////////////////////////////

    public static int
    getAdjustPanelType()
    { return TYPECAMERACUSTOM; }

    protected void
    snapExsyncParameters(RefString rs_capt, Object moi[])
    {
        // Snap parameters for exsync capture come from the trigger box and the video mode list.
        snapParameters(rs_capt, moi, box_trig, lst_videoMode);
    }

/////////////////////////////////////////////////////

    void
    getMuiInput(
	Object obj_me)
    {

//adjstate
        adjstate.bits = lst_bits.getTheVar().get();
	// The list widgets are copied on every call, whatever widget triggered it.
	adjstate.bitpack = lst_bitpack.getTheVar().get();
        adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
	adjstate.trigmode = dox_trigmode.getTheVar().get();
	adjstate.triginput = lst_triginput.getTheVar().get();
	// Only the rate widget that fired updates framerate. When obj_me is null, both are read in
	// turn, and the retrigger widget's value, read last, is what stays.
	if (obj_me == null || obj_me == ni_framerate)
        adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if (obj_me == null || obj_me == ni_trigerate)
	adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

	super.getMuiInput(obj_me);
    }

/////////////////////////////////////////////////////

    void
    setMuiInput()

    {

//adjstate
        lst_videoMode.updateVar(((SiliconImaging1300State)camstate).videoMode);
	// Both rate widgets show the same adjstate.framerate. The video mode list is refreshed from
	// the camera state, not from adjstate.
	lst_bits.updateVar(adjstate.bits);
	lst_bitpack.updateVar(adjstate.bitpack);
	lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
	ni_framerate.updateVar(adjstate.framerate);
	ni_trigerate.updateVar(adjstate.framerate);
	lst_triginput.updateVar(adjstate.triginput);
	dox_trigmode.updateVar(adjstate.trigmode);

	super.setMuiInput();
    }

/////////////////////////////////////////////////////

    void
    setMuiDisable(CameraState rs, Kpxvidstate fs)
    {
	SiliconImaging1300State si_rs =
	    (SiliconImaging1300State) rs;

//color widgets only for RGB
	if (ni_sharpen != null)
	ni_sharpen.setActive(
	    adjstate.cameraAndPixelFormat == 67,0);
	if (lst_bayeralg != null)
	lst_bayeralg.setActive(
	    adjstate.cameraAndPixelFormat == 67,0);
	// Video mode can change only while the serial channel is open or the control is offline,
	// because the change is sent through the camera control panel.
	lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
	lst_bits.setActive(true, 0);
	// Packing matters only above 8 bits, so the widget is off for 8-bit capture.
	lst_bitpack.setActive(adjstate.bits != 8, 0);
	lst_cameramodel.setActive(true, 0);
	// The flag passed is whether the format is RGB. An IllegalArgumentException from the card
	// lookup is ignored.
	try {
	if (card != null)
	card.setDisabledAndUnset(
	    adjstate.cameraAndPixelFormat == 67,
	    "Color"
	);
	} catch (IllegalArgumentException e) { }

	// The previous activity of the four trigger widgets is kept, so the code below can tell when
	// any of them has just become active.
	boolean trig_active0 = dox_trigmode.getActive();
	boolean trig_active1 = lst_triginput.getActive();
	boolean trig_active2 = ni_framerate.getActive();
	boolean trig_active3 = ni_trigerate.getActive();
	// Trigger widgets apply only in modes 115 and 103. Example: mode 115 with input 'n' and
	// trigmode 'c' activates the mode, input and frame-rate widgets. Input '+' leaves the frame
	// rate off and enables only the retrigger period, and input 'x' also disables the
	// single/continuous choice.
	dox_trigmode.setActive((si_rs.videoMode == 115 || si_rs.videoMode == 103) && adjstate.triginput != 'x', 0);
	lst_triginput.setActive(si_rs.videoMode == 115 || si_rs.videoMode == 103, 0);
	ni_framerate.setActive((si_rs.videoMode == 115 || si_rs.videoMode == 103) && adjstate.triginput != 'x' && adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0);
	ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
	flp_framerate.setFlip(adjstate.triginput == '+' || adjstate.triginput == '-' ? 116 : 102);
//show the trigger card when a trigger widget becomes active
	if (
	    (!trig_active0 && dox_trigmode.getActive())
	    || (!trig_active1 && lst_triginput.getActive())
	    || (!trig_active2 && ni_framerate.getActive())
	    || (!trig_active3 && ni_trigerate.getActive())
	) {
	    try { if (card != null && card0 != null) {
	    card.setCard("Capt");
	    card0.setCard("Trig");
	    } } catch (IllegalArgumentException e) { }
	}

	if (pan_agc != null)
	pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());

        super.setMuiDisable(rs, fs);

    }

/////////////////////////////////////////////////////

    void
    setMuiConstraints(CameraState rs, Kpxvidstate fs)
    {
	SiliconImaging1300State si_rs =
	    (SiliconImaging1300State) rs;

//adjstate
	ni_framerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(
		0.001,
		adjstate.maxframerate
	    )
	);
	// Both rate widgets share the lower limit 0.001 and the maximum derived in
	// cameraToFormatAndWidgets.
	ni_trigerate.setConstraintsAndFix(
	    new MoiConstraintDblFreq(
		0.001,
		adjstate.maxframerate
	    )
	);

	// framerate is clamped into the same range as the widgets. Example: a maximum of 18.15 with a
	// stored rate of 30 gives 18.15, and a stored 0 becomes 0.001. If maxframerate were below
	// 0.001, the outer min would still return maxframerate.
	adjstate.framerate =
	Math.min(
	    adjstate.maxframerate,
	    Math.max(0.001, adjstate.framerate)
	);

        super.setMuiConstraints(rs, fs);
    }

/////////////////////////////////////////////////////
//// inits  ////

    void formatToCameraAndWidgets(CameraState rs, Kpxvidstate fs)
    {
	SiliconImaging1300State si_rs =
	    (SiliconImaging1300State) rs;

//fgcamdope
	if (fs.vidformat.fgcamdope[0] != 0) {
	    // A stored video mode is accepted only if this submodel's list offers it. Otherwise the
	    // camera state keeps its current mode.
	    if (lst_videoMode.hasItem(fs.vidformat.fgcamdope[0]))
	    si_rs.videoMode = fs.vidformat.fgcamdope[0];
	}

//aoi
	si_rs.aoiHeight = fs.vidformat.yviddim[1] * (si_rs.subsample & 0xf);
	// subsample packs the horizontal factor in bits 8 and up and the vertical factor in the low 4
	// bits. Example: 0x0202 with xviddim[1] 640 gives aoiWidth 1280.
	si_rs.aoiWidth = fs.vidformat.xviddim[1] * (si_rs.subsample >> 8);

//bits
	adjstate.bits = fs.vidformat.dat.pixbits[0][0][0];

    	// bitpack is reread only above 8 bits. Memory flag 0x1000 means packed, so 12-bit capture
    	// gives bitpack 12, and unpacked gives 16. widgetsToCameraAndFormat writes 4099, which
    	// carries 0x1000, for packed.
    	if (adjstate.bits > 8)
	adjstate.bitpack = (fs.vidformat.dat.pixmems[0] & 0x1000) != 0
	? adjstate.bits
	: 16;

//pixel clock
	if (fs.vidformat.is.pixelclkfreq[0] != 0 && fs.vidformat.is.pixelclkfreq[1] != 0)
	si_rs.pixelclk = (double)fs.vidformat.is.pixelclkfreq[0]/fs.vidformat.is.pixelclkfreq[1];

//external trigger mode/edge
	switch (fs.xcdxxformat.PRINC & 0x13)
	{
	    // Masking with 0x13 leaves eight possible values, and each has a case, so triginput and
	    // trigmode are always set. Bit 0 means an edge trigger and bit 4 the falling edge or
	    // camera-direct input, bit 1 alone means continuous with no input, and zero means the Snap
	    // button.
	    case 0:
		adjstate.triginput = 'b';
		adjstate.trigmode = 's';
		break;
	    case 2:
	    case 18:
		adjstate.triginput = 'n';
		adjstate.trigmode = 'c';
		break;
	    case 1:
	    case 3:
		adjstate.triginput = '+';
		adjstate.trigmode = 's';
		break;
	    case 17:
	    case 19:
		adjstate.triginput = '-';
		adjstate.trigmode = 's';
		break;
	case 16:
	    adjstate.triginput = 'x';
	    adjstate.trigmode = 's';
	    break;
	}

//frame rate from exsync and prin counts
        if (si_rs.pixelclk != 0) {
	    // The rate is recovered as 1/((exsync+prin) x 2^shift x 1024 clocks). For example, 1 + 3905
	    // counts with no shift at 40 MHz give about 10 Hz.
	    double pixelclk_period = 1024.0/(si_rs.pixelclk*1e6);
	    // exsync and prin are 16-bit counts, so each is masked to drop any sign extension from the
	    // stored values.
	    int exsync =
	    fs.xcdxxformat.exsync
	    & 0xffff;
	    int prin =
	    fs.xcdxxformat.prin
	    & 0xffff;
	    // PRINC bits 7 to 9 hold the shift ratecalc applied, from 0 to 7, so both counts are
	    // multiplied back by 2 to that power.
	    int mul =
	    (fs.xcdxxformat.PRINC & 0x0380) >> 7;
	    double period1 = (exsync * pixelclk_period) * (1 << mul);
	    double period2 = (prin * pixelclk_period) * (1 << mul);
	    if (period1 + period2 != 0)
            adjstate.framerate = 1/(period1 + period2);
	}

        // framemode runs after the trigger fields are restored, because it reads trigmode and the
        // PRINC edge bits.
        framemode(fs);

	super.formatToCameraAndWidgets(rs, fs);
    } //formatToCameraAndWidgets

/////////////////////////////////////////////////////

    void cameraToFormatAndWidgets(CameraState rs, Kpxvidstate fs)
    {
	SiliconImaging1300State si_rs =
	    (SiliconImaging1300State) rs;

//aoi
	fs.vidformat.yviddim[1] = si_rs.aoiHeight/(si_rs.subsample & 0xf);
	// The AOI in camera pixels is divided by the subsampling factors to get the format's video
	// size, and the factors become the pixel width and height ratios over 1.
	fs.vidformat.xviddim[1] = si_rs.aoiWidth /(si_rs.subsample >> 8);
        fs.vidformat.pixelwidth[0] = si_rs.subsample >> 8;
	fs.vidformat.pixelwidth[1] = 1;
        fs.vidformat.pixelheight[0] = si_rs.subsample & 0xf;
	fs.vidformat.pixelheight[1] = 1;

//pixel clock
        fs.vidformat.is.pixelclkfreq[0] = IntX.round(si_rs.pixelclk*1000.0);
        // The pixel clock in MHz is stored as a ratio with denominator 1000. Example: 40.0 becomes
        // 40000/1000, which formatToCameraAndWidgets divides back to 40.0.
        fs.vidformat.is.pixelclkfreq[1] = 1000;

//maximum frame rate
    double viewingtime =
	(
	(si_rs.aoiWidth + 244 + si_rs.hBlank)
	* (si_rs.aoiHeight + 25 + si_rs.vBlank)
	- 180
	)
	/
	(si_rs.pixelclk*1e6);
    double totalfixedtime =
	204800.0/(si_rs.pixelclk*1e6);
    // The maximum rate is the inverse of readout time plus exposure/1000 plus a fixed time.
    // Example: a 1280 by 1024 AOI with no blanking at 40 MHz gives (1524·1049 − 180)/40e6 ≈
    // 0.03996, plus 0.00512 fixed; exposure 10 adds 0.01, for about 18.15.
    adjstate.maxframerate =
	1/(viewingtime+si_rs.exposure/1000.0+totalfixedtime);

//genlock
	    if (si_rs.videoMode == 103) {
		// Genlock overrides the computed limit with fixed values and also forces the camera's
		// frame period and exposure to 33.
		adjstate.maxframerate = 30;
		si_rs.framePeriod = 33;
		si_rs.exposure = 33;
	    }

	// framerate is lowered to the new maximum but not raised, so a rate the user set below it is
	// kept.
	adjstate.framerate =
	Math.min(adjstate.framerate, adjstate.maxframerate);

//external trigger mode/edge
        if (si_rs.videoMode == 99) {
	    // In the free-running mode, single shot with no input is forced and PRINC bits 0 and 1 are
	    // cleared, so no edge or continuous trigger stays set. Other modes clear only bit 3.
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
            fs.xcdxxformat.PRINC &= ~3;
	} else {
            fs.xcdxxformat.PRINC &= ~8;
        }

//exsync/prin
	ratecalc(rs, fs);

	// The video mode is stored in fgcamdope[0] so formatToCameraAndWidgets can restore it from the
	// format.
	fs.vidformat.fgcamdope[0] = si_rs.videoMode;

	super.cameraToFormatAndWidgets(rs, fs);
    } //cameraToFormatAndWidgets

/////////////////////////////////////////////////////

    void widgetsToCameraAndFormat(CameraState rs, Kpxvidstate fs, Object obj_me)
    {
	SiliconImaging1300State si_rs =
	    (SiliconImaging1300State) rs;

//cameramodel
	if (obj_me == lst_cameramodel) {
	// The format fields are rebuilt only when the camera model widget itself changed, and only
	// with a library present.
	if (pxlib != null) {
	  try {
	    // A fresh Kpxvidstate is the source of the Bayer, color-space, data and offset fields
	    // copied below. For monochrome, only the hint and modes set here differ from its defaults,
	    // and for RGB the library fills it from the "default" state of the color submodel.
	    Kpxvidstate ks = new Kpxvidstate();
	    Kpxdevinfo dev = new Kpxdevinfo();
	    dev.model = model;
	    switch (adjstate.cameraAndPixelFormat) {
		case 1:
        	    si_rs.isColor = false;
		    ks.vidformat.dat.pixhints[0] = 1;
		    ks.vidimage.bp.mode = 0;
		    ks.vidimage.wb.mode = 0;
		    ks.vidimage.cs.mode = 0;
		    break;
		case 67:
        	    si_rs.isColor = true;
	  	    // colorModelOf maps each known submodel to its RGB variant and throws
	  	    // IllegalArgumentException for any other.
	  	    dev.submodel = colorModelOf(submodel);
		    pxlib.initStateCopy(
			0, 0, ks, dev, "default",
			31232
		    );
		    break;
	    } //switch

	    fs.vidimage.bp = ks.vidimage.bp;
	    // The Bayer argument copied into captadjparms keeps the capture settings in step with the
	    // format just loaded.
	    captadjparms.bayeralg =
		fs.vidimage.bp.arg[0];
	    fs.vidimage.cs = ks.vidimage.cs;
	    fs.vidformat.dat = ks.vidformat.dat;
	    fs.vidformat.xvidoffset = ks.vidformat.xvidoffset;
	    fs.vidformat.yvidoffset = ks.vidformat.yvidoffset;

	  } catch (JpxerrnoException ex) {
	  ErrLog.post(this, ex);
	  }
	} //pxlib != null
	} //obj_me==lst_cameramodel

//bits
        fs.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	// The same depth is written to both pixbits entries.
	fs.vidformat.dat.pixbits[0][0][1] = adjstate.bits;

//bitpack
	if (adjstate.bits > 8) {
	    // Above 8 bits, unpacked data uses two bytes per pixel, with xviddim[3] and xdatdim[3] at
	    // 2. Packing on this model series changes only the memory code to 4099 and keeps the
	    // dimensions at 2. At 8 bits, one byte per pixel uses code 1 and dimensions of 4.
	    fs.vidformat.dat.pixmems[0] = 2;
	    fs.vidformat.xviddim[3] = 2;
	    fs.vidformat.xdatdim[3] = 2;
    	    if (fpgaCL2E1Series(model)) {
    	    if (adjstate.bitpack == 12) {
		fs.vidformat.dat.pixmems[0] = 4099;
		fs.vidformat.xviddim[3] = 2;
		fs.vidformat.xdatdim[3] = 2;
	    }
    	    }
	} else {
	    fs.vidformat.dat.pixmems[0] = 1;
	    fs.vidformat.xviddim[3] = 4;
	    fs.vidformat.xdatdim[3] = 4;
	}

//external bits: clear all
	fs.xcdxxformat.PRINC &= 8;
	fs.xcdxxformat.prin = 0;

//trigger input
	if (obj_me == lst_triginput) {
	if (pxlib != null) {
	    // Picking any real trigger input forces single shot. Camera-direct input also clears bits
	    // 0 and 1 and sets bit 4 at once.
	    if (adjstate.triginput != 'n')
	    adjstate.trigmode = 's';
	    if (adjstate.triginput == 'x') {
		adjstate.trigmode = 's';
		fs.xcdxxformat.PRINC &= ~3;
		fs.xcdxxformat.PRINC |= 0x10;
	    }
	} //pxlib != null
	} //obj_me==lst_triginput

//trigger mode
	if (obj_me == dox_trigmode) {
	if (pxlib != null) {
	    // Choosing continuous clears the trigger input, so continuous pulses and an external
	    // trigger input are never selected together.
	    if (adjstate.trigmode == 'c')
	    adjstate.triginput = 'n';
	} //pxlib != null
	} //obj_me==dox_trigmode

//continuous
	if (adjstate.trigmode == 'c')
	fs.xcdxxformat.PRINC |= 2;

//external edge
	switch (adjstate.triginput) {
	// The bits written here are those formatToCameraAndWidgets decodes. Example: '-' sets bits 0,
	// 1 and 4, so PRINC & 0x13 is 19 and decodes to '-'. '+' gives 3, 'n' with continuous gives 2,
	// 'b' gives 0, and 'x' gives 16.
	case 'n':
	fs.xcdxxformat.PRINC &= ~1;
	break;
	case '+':
	fs.xcdxxformat.PRINC |= 2;
	fs.xcdxxformat.PRINC |= 1;
	fs.xcdxxformat.PRINC &= ~0x10;
	break;
	case '-':
	fs.xcdxxformat.PRINC |= 2;
	fs.xcdxxformat.PRINC |= 1;
	fs.xcdxxformat.PRINC |= 0x10;
	break;
	case 'b':
	fs.xcdxxformat.PRINC &= ~1;
	fs.xcdxxformat.PRINC &= ~2;
	break;
	case 'x':
	fs.xcdxxformat.PRINC &= ~1;
	fs.xcdxxformat.PRINC &= ~2;
	fs.xcdxxformat.PRINC |= 0x10;
	break;
	} //switch

	ratecalc(rs, fs);

	super.widgetsToCameraAndFormat(rs, fs, obj_me);
    } //widgetsToCameraAndFormat

    private void
    ratecalc(CameraState rs, Kpxvidstate fs)
    {
	SiliconImaging1300State si_rs =
	    (SiliconImaging1300State) rs;

//exsyncs: always clear
	fs.xcdxxformat.PRINC &= ~0x380;
	// Bits 7 to 9 and both 16-bit counts are cleared first, because the values computed below are
	// ORed or stored into them.
	fs.xcdxxformat.prin &= ~0xffff;
	fs.xcdxxformat.EXSYNC &= ~0;
	fs.xcdxxformat.exsync &= ~0xffff;

//periods in counts of 1024 pixel clocks, scaled down by powers of two to fit 16 bits
        double period = 1.0;
        double periodac = 1.0;
	int expo = 0;
	// Counts are computed only for modes 115 and 103 with a known pixel clock. Otherwise both
	// counts stay 1 and the shift stays 0.
	if (  (
	(si_rs.videoMode == 115
	|| si_rs.videoMode == 103)
	    )
	    && si_rs.pixelclk != 0
	) {
	    // One count lasts 1024 pixel clocks, and period is a fixed 20 µs in counts. Example: at 40
	    // MHz a count is 25.6 µs, so period is 0.78125.
	    double pixelclk_period = 1024.0/(si_rs.pixelclk*1e6);
	    period = 2e-05/pixelclk_period;
	    // periodac holds the rest of the frame period, at least aoiHeight counts. framerate is
	    // then recomputed from the counts, so a rate too high for the AOI is lowered to the
	    // achievable one.
	    periodac = 1/(pixelclk_period*adjstate.framerate) - period;
	    periodac =
		Math.max(periodac, si_rs.aoiHeight);
	adjstate.framerate = 1/((periodac+period)*pixelclk_period);
	    // Both counts are halved together until they fit in 16 bits, at most 7 times. Example:
	    // 0.01 Hz at 40 MHz needs about 3906249 counts, and six halvings give 61035, so the shift
	    // is 6.
	    while (expo < 7 && (((int)period) > 0xFFFF || ((int)periodac) > 0xFFFF)) {
	    period /= 2;
	    periodac /= 2;
	    expo++;
	    }
	    // After 7 halvings, any count still above 0xFFFF is capped there.
	    if (expo >= 7) {
	    expo = 7;
	    period = Math.min(period, 0xFFFF);
	    periodac = Math.min(periodac, 0xFFFF);
	    } //if
	} //if

	// Counts below 1, such as the fixed period after several halvings, are raised to 1 before
	// rounding into the short fields.
	periodac = Math.max(periodac, 1);
	period = Math.max(period, 1);
        fs.xcdxxformat.exsync = (short)IntX.round(period);
        fs.xcdxxformat.prin = (short)IntX.round(periodac);
        fs.xcdxxformat.PRINC |= expo << 7;
	// The format's frame rate is stored as a ratio of the possibly adjusted adjstate.framerate.
	fs.vidformat.is.framerate =
	IntX.doubleToRatio(
	    adjstate.framerate, 1<<30, 0
	);

        framemode(fs);

    }

    private void
    framemode(Kpxvidstate fs)
    {
        SiliconImaging1300State si_cs = (SiliconImaging1300State)camstate;
        // Field periodicity follows the trigger: in modes 115 and 103, an edge with continuous
        // gives 8, an edge with single shot gives 2, continuous without an edge gives 1, and no
        // trigger bits give 4. It reads the panel's own camstate, not the caller's state.
        if ((fs.xcdxxformat.PRINC & 1) == 1
	    && adjstate.trigmode == 'c'
	    && (
                    si_cs.videoMode == 115
                    || si_cs.videoMode == 103
		)) {
		fs.vidformat.is.fieldperiodicity = 8;
	} else if ((fs.xcdxxformat.PRINC & 1) == 1
	    && adjstate.trigmode == 's'
	    && (
                    si_cs.videoMode == 115
                    || si_cs.videoMode == 103
		)) {
		fs.vidformat.is.fieldperiodicity = 2;
	} else if ((fs.xcdxxformat.PRINC & 3) == 2
	    && (
                    si_cs.videoMode == 115
                    || si_cs.videoMode == 103
		)) {
		fs.vidformat.is.fieldperiodicity = 1;
	} else if ((fs.xcdxxformat.PRINC & 3) == 0
	    && (
                    si_cs.videoMode == 115
                    || si_cs.videoMode == 103
		)) {
		fs.vidformat.is.fieldperiodicity = 4;
	}
	// The free-running mode and camera-direct input always end at 1. Mode 1 matches none of these
	// branches, so the periodicity is left as it was.
	if (
	si_cs.videoMode == 99
	|| adjstate.triginput == 'x'
	) {
		fs.vidformat.is.fieldperiodicity = 1;
	}
    }

/////////////////////////////////////////////////////

    protected void
    aoiToWidgetsAndCameraAndFormat(
	CameraState rs,
	Kpxvidstate fs,
	Jpxywindow wrv,
	Jpxywindow vrv,
	Jpxywindow arv)
    {
	SiliconImaging1300State si_rs =
	    (SiliconImaging1300State) rs;

	// The factors are decoded as in formatToCameraAndWidgets: horizontal from bits 8 and up,
	// vertical from the low 4 bits.
	int subx = si_rs.subsample >> 8;
	int suby = si_rs.subsample & 0xf;

//no aoi: full sensor
	if (arv == null) {
	// A null window selects the full sensor reported by the camera panel.
	si_rs.aoiLeft =
	0;
	si_rs.aoiTop =
	0;
	si_rs.aoiWidth =
	pan_camctrl.MAXWIDTH;
	si_rs.aoiHeight =
	pan_camctrl.MAXHEIGHT;
	} else {

//align to subsampling, camera and format granularity
	int xmod = IntX.lcm(
	    IntX.lcm(    subx, pan_camctrl.MODWIDTH  ),
	    Math.max(1,fs.vidformat.xdatdim[3])
	);
	// Each AOI edge and size is rounded down to a common multiple of the subsample factor, the
	// camera's size step and the format's data step, with a minimum of one step. Example: with
	// xmod 8 and subx 1, a window at 13 of width 30 gives aoiLeft 8 and aoiWidth 24.
	int ymod = IntX.lcm(
	    IntX.lcm(    suby, pan_camctrl.MODHEIGHT  ),
	    Math.max(1,fs.vidformat.ydatdim[3])
	);

	si_rs.aoiLeft =
	xmod * (subx * arv.nwx / xmod);
	si_rs.aoiTop =
	ymod * (suby * arv.nwy / ymod);

	si_rs.aoiWidth =
	Math.max(xmod, xmod * (subx * arv.xdim() / xmod));
	si_rs.aoiHeight =
	Math.max(ymod, ymod * (suby * arv.ydim() / ymod));

//scanDirection
	if ((si_rs.scanDirection >> 8) != 'R')
	    si_rs.aoiLeft = pan_camctrl.MAXWIDTH
		- si_rs.aoiLeft
		- si_rs.aoiWidth;
	// Unless the scan direction is 'R' horizontally or 'T' vertically, the offset is mirrored from
	// the opposite sensor edge. Example: MAXWIDTH 1280, left 8, width 24 gives 1248.
	if ((si_rs.scanDirection & 0xff) != 'T')
	    si_rs.aoiTop = pan_camctrl.MAXHEIGHT
		- si_rs.aoiTop
		- si_rs.aoiHeight;
        } //arv != null

//format
	fs.vidres.x.setmaxdatsamples = 3;
	// These set-max flags are written to all four x and y data and video sample fields.
	fs.vidres.x.setmaxvidsamples = 3;
	fs.vidres.y.setmaxdatsamples = 3;
	fs.vidres.y.setmaxvidsamples = 3;

	// The format size is the AOI divided by subsampling, matching cameraToFormatAndWidgets.
	fs.vidformat.yviddim[1] = si_rs.aoiHeight / suby;
	fs.vidformat.xviddim[1] = si_rs.aoiWidth / subx;

	// The camera panel re-applies its constraints to the changed AOI state.
	pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, si_rs);

    } //aoiToWidgetsAndCameraAndFormat

    protected boolean
    isCaptureSubEnabled(CameraState rs, Kpxvidstate fs)
    {
	// Capturing a sub-area is offered only while the resolution is the full sensor in both axes,
	// for both video and data samples.
	if (
	fs.vidres.x.vidsamples == pan_camctrl.MAXWIDTH
	&& fs.vidres.x.datsamples == pan_camctrl.MAXWIDTH
	&& fs.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT
	&& fs.vidres.y.datsamples == pan_camctrl.MAXHEIGHT
	) return true;
	return false;
    }

    protected boolean
    isCaptureAllEnabled(CameraState rs, Kpxvidstate fs)
    {
	// Capturing all is offered only when the resolution equals the current format size and that
	// size is not already the full sensor.
	if (
	fs.vidres.x.vidsamples == fs.vidformat.xviddim[1]
	&& fs.vidres.y.vidsamples == fs.vidformat.yviddim[1]
	) {
	if (
	fs.vidres.x.vidsamples == pan_camctrl.MAXWIDTH
	&& fs.vidres.x.datsamples == pan_camctrl.MAXWIDTH
	&& fs.vidres.y.vidsamples == pan_camctrl.MAXHEIGHT
	&& fs.vidres.y.datsamples == pan_camctrl.MAXHEIGHT
	) return false;
	return true;
	}
	return false;
    } //isCaptureAllEnabled

/////////////////////////////////////////////////////

    public void muiAction(Object obj_me, Object aux1, Object aux2)
    {
	// The video mode list is a mirror of the camera panel's own list. The value is forwarded and
	// handled there, and return skips the usual input path.
	if (obj_me == lst_videoMode) {
	    pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
	    pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null, null);
	    return;
	}
        // Other widgets are read into adjstate first, so muiAction1 acts on the new values.
        if (obj_me instanceof MuiInput)
        getMuiInput(obj_me);
        super.muiAction1(obj_me, aux1);
    } // muiAction

/////////////////////////////////////////////////////
//exports and downloads

    protected void
    exportCameraToFormat(
	CameraState rs,
	Kpxvidstate fs)
    {
	// The upload stream is appended after the control bytes already in the format. Their count is
	// the sum of the reset, transmit-end, receive-end and init counts.
	if (pan_camctrl == null) return;
	try {
	    int ntx = fs.camcntl.cntlcntreset + fs.camcntl.cntlcntxmteot + fs.camcntl.cntlcntrcveot + fs.camcntl.cntlcntinit;
	    byte upstream[] = pan_camctrl.getUploadDataStream();
	    byte cnt8[] = new byte[ntx + upstream.length];

	    System.arraycopy(fs.camcntl.cntldata8, 0, cnt8, 0, ntx);
	    System.arraycopy(upstream, 0, cnt8, ntx, upstream.length);

	    fs.camcntl.cntldata8 = cnt8;
	    // cntlcntadj records the appended length, which downloadFormatToCamera needs to cut the
	    // same bytes back out.
	    fs.camcntl.cntlcntadj = upstream.length;
	    // Timeout and retries only grow, to at least what the upload needs (retries plus one).
	    fs.camcntl.cntlrcvtout = Math.max(fs.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());
	    fs.camcntl.cntlretries = Math.max(fs.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);
	    /* specify assumed upload baud rate */
	    SerialControlParms parms = pan_camctrl.getRS232Parms();
	    if (parms != null) {
		// The recorded rate is the serial parameters' baud times 10. It is skipped when the panel
		// returns no parameters.
		fs.camcntl.cntlparms[0] = parms.baud * 10;
    	    }
	} catch (SerialControlException e) { ErrLog.post(this, e); }
    } //exportCameraToFormat

/////////////////////////////////////////////////////

    void downloadFormatToCamera(CameraState rs, Kpxcamcntl ks)
    {
	// Only control mode 4 with a nonzero adjust count carries a stream. The bytes are taken after
	// the same four leading counts that exportCameraToFormat skipped.
	if (ks.cntlmode != 4) return;
	if (ks.cntlcntadj == 0) return;

	try {
	    byte upstream[] = new byte[ks.cntlcntadj];
	    System.arraycopy(
		ks.cntldata8,
		ks.cntlcntreset + ks.cntlcntxmteot + ks.cntlcntrcveot + ks.cntlcntinit,
		upstream, 0, upstream.length
	    );

	    pan_camctrl.setUploadDataStream(upstream);
	} catch (SerialControlException e) { ErrLog.post(this, e); }
    } //downloadFormatToCamera

/////////////////////////////////////////////////////

    private String
    cameraName(int submodel)
    {
	// Unknown submodels get an empty camera name.
	switch (submodel) {
	case 7178:
	    return "SI1300RGB";
	case 7177:
	    return "SI1300M";
	case 7179:
	    return "SI3300RGB";
	}
	return "";
    }

    private int
    monoModelOf(int submodel)
    {
	// Each known submodel maps to its monochrome counterpart, with 7179 mapping to itself. Any
	// other value throws IllegalArgumentException.
	switch (submodel) {
	case 7177:
	    return 7177;
	case 7178:
	    return 7177;
	case 7179:
	    return 7179;
	}
	throw new IllegalArgumentException();
    }

    private int
    colorModelOf(int submodel)
    {
	switch (submodel) {
	case 7177:
	    return 7178;
	case 7178:
	    return 7178;
	case 7179:
	    return 7179;
	}
	throw new IllegalArgumentException();
    }
/////////////////////////////////////////////////////

    class WhiteBalance2Panel
    extends PIXCIDXXWhiteBalance3Panel
    {
	/**
	 * Option bit 0x1000 is always added to the options the caller passes.
	 */
	public WhiteBalance2Panel(
	    CameraControlPanel cc,
	    Kpxlib pxlib, VideoImageObj io, ImageVorkerVideo iv,
	    PIXCIDXXWhiteBalanceParms wbp,
	    int options)
	{ super(
	    cc, pxlib, io, iv,
	    wbp,
	    options | 0x1000); }

	protected boolean
	enumModeParms(int n, PIXCIDXXWhiteBalanceParms.WBC wbc)
	{
	    // Index n decodes to a packed triplet: bits 16 to 23 give a, 8 to 15 give t, and 0 to 7
	    // give b. −1 ends the enumeration with false.
	    if (indexToTriplet(n) == -1) return false;

	int a = (indexToTriplet(n) >> 16) & 0xff;
	int t = (indexToTriplet(n) >> 8) & 0xff;
	int b = (indexToTriplet(n) >> 0) & 0xff;

	wbc.vidimage = new Kpxvidimage();
	// Unless option bit 0x200 is set, b picks one of five Bayer arguments. Any b above 4 leaves
	// the fresh Kpxvidimage's default.
	if ((options & 0x200) == 0)
	switch (b) {
	case 0:
	    wbc.vidimage.bp.arg[0] = 27;
	    break;
	case 1:
	    wbc.vidimage.bp.arg[0] = 51;
	    break;
	case 2:
	    wbc.vidimage.bp.arg[0] = 15;
	    break;
	case 3:
	    wbc.vidimage.bp.arg[0] = 18;
	    break;
	case 4:
	    wbc.vidimage.bp.arg[0] = 0;
	    break;
	} //switch

	wbc.vidimage.cs.mode = 0;

	// a times _ncqmodes() plus t selects a preset. Each odd case (3, 5, 7) sets color-space mode 1
	// and then falls through to the even case below it, which holds the shared reference, target
	// and matrix values. Any other index gets the raw identity setup.
	switch (a * _ncqmodes() + t) {
	case 3:
	    wbc.vidimage.cs.mode = 1;
	case 2:
	    wbc.vidimage.cs.order = 1;
	    wbc.vidimage.wb.mode = 3;
	    wbc.vidimage.wb.brightreference[0][0] = 3777;
	    wbc.vidimage.wb.brightreference[0][1] = 4158;
	    wbc.vidimage.wb.brightreference[0][2] = 4218;
	    wbc.vidimage.wb.brighttarget[0][0] = 4082;
	    wbc.vidimage.wb.brighttarget[0][1] = 4050;
	    wbc.vidimage.wb.brighttarget[0][2] = 3986;
	    wbc.vidimage.wb.darkreference[0][0] = 0;
	    wbc.vidimage.wb.gamma[0][0] = 1000;
	    wbc.ccintorgb[1][1] = 0.9137366414070129;
	    wbc.ccintorgb[1][2] = 0.12244526296854019;
	    wbc.ccintorgb[1][3] = -0.051525432616472244;
	    wbc.ccintorgb[1][4] = 0.0;
	    wbc.ccintorgb[2][1] = -0.2456825226545334;
	    wbc.ccintorgb[2][2] = 1.3972638845443726;
	    wbc.ccintorgb[2][3] = -0.14655612409114838;
	    wbc.ccintorgb[2][4] = 0.0;
	    wbc.ccintorgb[3][1] = -0.04119255766272545;
	    wbc.ccintorgb[3][2] = -0.6644666194915771;
	    wbc.ccintorgb[3][3] = 1.7200262546539307;
	    wbc.ccintorgb[3][4] = 0.0;
	    wbc.saturation = 100;
	    break;
	case 5:
	    wbc.vidimage.cs.mode = 1;
	case 4:
	    wbc.vidimage.cs.order = 1;
	    wbc.vidimage.wb.mode = 3;
	    wbc.vidimage.wb.brightreference[0][0] = 4214;
	    wbc.vidimage.wb.brightreference[0][1] = 4143;
	    wbc.vidimage.wb.brightreference[0][2] = 3654;
	    wbc.vidimage.wb.brighttarget[0][0] = 4124;
	    wbc.vidimage.wb.brighttarget[0][1] = 4092;
	    wbc.vidimage.wb.brighttarget[0][2] = 4156;
	    wbc.vidimage.wb.darkreference[0][0] = 0;
	    wbc.vidimage.wb.gamma[0][0] = 1000;
	    wbc.ccintorgb[1][1] = 1.0265830755233765;
	    wbc.ccintorgb[1][2] = -0.11777588725090027;
	    wbc.ccintorgb[1][3] = 0.08167774230241776;
	    wbc.ccintorgb[1][4] = 0.0;
	    wbc.ccintorgb[2][1] = -0.32473278045654297;
	    wbc.ccintorgb[2][2] = 1.296579360961914;
	    wbc.ccintorgb[2][3] = 0.03170490637421608;
	    wbc.ccintorgb[2][4] = 0.0;
	    wbc.ccintorgb[3][1] = -0.0737786740064621;
	    wbc.ccintorgb[3][2] = -0.6171450018882751;
	    wbc.ccintorgb[3][3] = 1.6975927352905273;
	    wbc.ccintorgb[3][4] = 0.0;
	    wbc.saturation = 100;
	    break;
	case 7:
	    wbc.vidimage.cs.mode = 1;
	case 6:
	    wbc.vidimage.cs.order = 1;
	    wbc.vidimage.wb.mode = 3;
	    wbc.vidimage.wb.brightreference[0][0] = 4957;
	    wbc.vidimage.wb.brightreference[0][1] = 3908;
	    wbc.vidimage.wb.brightreference[0][2] = 3056;
	    wbc.vidimage.wb.brighttarget[0][0] = 4110;
	    wbc.vidimage.wb.brighttarget[0][1] = 4142;
	    wbc.vidimage.wb.brighttarget[0][2] = 4078;
	    wbc.vidimage.wb.darkreference[0][0] = 0;
	    wbc.vidimage.wb.gamma[0][0] = 1000;
	    wbc.ccintorgb[1][1] = 0.7348629236221313;
	    wbc.ccintorgb[1][2] = 0.24781715869903564;
	    wbc.ccintorgb[1][3] = -0.0013069955166429281;
	    wbc.ccintorgb[1][4] = 0.0;
	    wbc.ccintorgb[2][1] = -0.3447822332382202;
	    wbc.ccintorgb[2][2] = 1.3618606328964233;
	    wbc.ccintorgb[2][3] = -0.007463791873306036;
	    wbc.ccintorgb[2][4] = 0.0;
	    wbc.ccintorgb[3][1] = -0.19448509812355042;
	    wbc.ccintorgb[3][2] = -0.9740784168243408;
	    wbc.ccintorgb[3][3] = 2.1679112911224365;
	    wbc.ccintorgb[3][4] = 0.0;
	    wbc.saturation = 100;
	    break;
	default: //raw
	    wbc.vidimage.cs.mode = 0;
	    wbc.vidimage.cs.order = 1;
	    wbc.vidimage.wb.mode = 0;
	    wbc.vidimage.wb.gamma[0][0] = 1000;
	    wbc.saturation = 100;
	    setIdentity(wbc.ccintorgb);
	} //switch

	// The color-space matrix copies the correction matrix only when a white-balance mode is
	// active, so raw presets leave csintorgb as constructed.
	if (wbc.vidimage.wb.mode != 0) {
	LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);
	}

//replicate the first row's settings
	for (int rgb = 0; rgb < 2; rgb++) {
	// The loop runs for rows 0 and 1 only, copying row 0's gamma, dark reference, bright target
	// and bright reference into every column of those rows.
	wbc.vidimage.wb.gamma[rgb][2] =
	wbc.vidimage.wb.gamma[rgb][1] =
	wbc.vidimage.wb.gamma[rgb][0] =
	wbc.vidimage.wb.gamma[0][0];
	wbc.vidimage.wb.darkreference[rgb][2] =
	wbc.vidimage.wb.darkreference[rgb][1] =
	wbc.vidimage.wb.darkreference[rgb][0] =
	wbc.vidimage.wb.darkreference[0][0];
	wbc.vidimage.wb.brighttarget[rgb][0] = wbc.vidimage.wb.brighttarget[0][0];
	wbc.vidimage.wb.brighttarget[rgb][1] = wbc.vidimage.wb.brighttarget[0][1];
	wbc.vidimage.wb.brighttarget[rgb][2] = wbc.vidimage.wb.brighttarget[0][2];
	wbc.vidimage.wb.brightreference[rgb][0] = wbc.vidimage.wb.brightreference[0][0];
	wbc.vidimage.wb.brightreference[rgb][1] = wbc.vidimage.wb.brightreference[0][1];
	wbc.vidimage.wb.brightreference[rgb][2] = wbc.vidimage.wb.brightreference[0][2];
	} //for

        return true;

	} //enumModeParms

	protected CameraState
	enumModeCamera(int n) {
	SiliconImaging1300State si_rs = new SiliconImaging1300State();
	// The same triplet decoding as enumModeParms is used, but with null for an invalid index or
	// any selector outside 2 to 7. Each pair of cases shares one gain set with color gain
	// disabled.
	if (indexToTriplet(n) == -1) return null;
	int a = (indexToTriplet(n) >> 16) & 0xff;
	int t = (indexToTriplet(n) >> 8) & 0xff;
	int b = (indexToTriplet(n) >> 0) & 0xff;

	switch (a * _ncqmodes() + t) {
	case 2:
	case 3:
	    si_rs.gainrgb[0] = 2.766;
	    si_rs.gainrgb[1] = 7.044;
	    si_rs.gainrgb[2] = 2.766;
	    si_rs.gainrgb[3] = 2.766;
            si_rs.enableColorGain = 0;
	    break;
	case 4:
	case 5:
	    si_rs.gainrgb[0] = 2.766;
	    si_rs.gainrgb[1] = 7.044;
	    si_rs.gainrgb[2] = 4.217;
	    si_rs.gainrgb[3] = 2.766;
            si_rs.enableColorGain = 0;
	    break;
	case 6:
	case 7:
	    si_rs.gainrgb[0] = 2.766;
	    si_rs.gainrgb[1] = 7.044;
	    si_rs.gainrgb[2] = 2.766;
	    si_rs.gainrgb[3] = 2.766;
            si_rs.enableColorGain = 0;
	    break;
	default:
	    return null;
	} //switch

	return si_rs;
	}

	protected boolean
	setCameraMode(CameraState rs, CameraControlPanel cc, boolean force)
	{
	    if (cc == null) return false;
	    if (!(cc instanceof SiliconImaging1300Control)) return false;
	    SiliconImaging1300Control si_cc = (SiliconImaging1300Control)cc;

	    SiliconImaging1300State si_cs = (SiliconImaging1300State)(si_cc.getTheState());

	// A null request with color gain off turns color gain on and zeroes all four gains. It then
	// re-applies the gang and color-gain constraints, sends the state to the camera and exports it
	// to the format.
	if (rs == null && si_cs.enableColorGain == 0) {
	si_cs.enableColorGain = 1;

	    si_cs.gainrgb[0] = 0;
	    si_cs.gainrgb[1] = 0;
	    si_cs.gainrgb[2] = 0;
	    si_cs.gainrgb[3] = 0;

	camctrl.setStateConstraints(((SiliconImaging1300Control)camctrl).ni_gaingang, si_cs);
	camctrl.setMuiConstraints(((SiliconImaging1300Control)camctrl).on_colorGain, si_cs);

          si_cc.setCameraState(si_cs);
	PIXCIDXXSiliconImaging1300Adjust.this.exportCameraToFormat(si_cs);

	return true;
	}

	if (rs instanceof SiliconImaging1300State) {
	SiliconImaging1300State si_csnew = (SiliconImaging1300State) rs;
	    // Gains are stored relative to the current gaingang, so the request counts as already
	    // applied when each stored gain equals the requested one minus gaingang. Example: gaingang
	    // 3 and request 2.766 store 5.766.
	    if (
		si_cs.gainrgb[0] == (si_csnew.gainrgb[0] - si_cs.gaingang)
		&& si_cs.gainrgb[1] == (si_csnew.gainrgb[1] - si_cs.gaingang)
		&& si_cs.gainrgb[2] == (si_csnew.gainrgb[2] - si_cs.gaingang)
		&& si_cs.gainrgb[3] == (si_csnew.gainrgb[3] - si_cs.gaingang)
		&& si_cs.enableColorGain == si_csnew.enableColorGain
	    ) return true; //"same"

	    si_cs.gainrgb[0] = si_csnew.gainrgb[0] + si_cs.gaingang;
	    si_cs.gainrgb[1] = si_csnew.gainrgb[1] + si_cs.gaingang;
	    si_cs.gainrgb[2] = si_csnew.gainrgb[2] + si_cs.gaingang;
	    si_cs.gainrgb[3] = si_csnew.gainrgb[3] + si_cs.gaingang;
	    si_cs.enableColorGain = si_csnew.enableColorGain;

	camctrl.setStateConstraints(((SiliconImaging1300Control)camctrl).ni_gaingang, si_cs);
	camctrl.setMuiConstraints(((SiliconImaging1300Control)camctrl).on_colorGain, si_cs);

          si_cc.setCameraState(si_cs);
	PIXCIDXXSiliconImaging1300Adjust.this.exportCameraToFormat(si_cs);

	    return true;
	}

	return false;
	}

	protected boolean
	compareCameraMode(CameraControlPanel cc, CameraState rs1, CameraState rs2)
	{
	    // Two nulls compare equal and one null does not. A state of another type ends in false
	    // through the ClassCastException handler.
	    if (!(cc instanceof SiliconImaging1300Control)) return false;
	    SiliconImaging1300Control si_cc = (SiliconImaging1300Control)cc;

	if (rs1 == null && rs2 == null) return true;
	if (rs1 == null || rs2 == null) return false;
	try {
	    SiliconImaging1300State rs_1 = (SiliconImaging1300State)rs1;
	    SiliconImaging1300State rs_2 = (SiliconImaging1300State)rs2;

	    // The arrays are cloned because the ganging calls below rewrite them in place.
	    double gain1[] = rs_1.gainrgb.clone();
	    double gain2[] = rs_2.gainrgb.clone();

//gang both sets of gains to the lower common minimum
	    double min1 = DoubleX.setGangValuesAsMin(0, gain1, 0, 0, false);
	    double min2 = DoubleX.setGangValuesAsMin(0, gain2, 0, 0, false);
	    if (min1 < min2) {
	    DoubleX.setGangValuesAsMin(min1, gain2, -9.9e100, 9.9e100, true);
	    } else {
	    DoubleX.setGangValuesAsMin(min2, gain1, -9.9e100, 9.9e100, true);
	    }

//round to the camera's gain steps before comparing
	    for (int ci = 0; ci < gain1.length; ci++) {
	    // Each gain is rounded through the camera's index steps before comparing, so values inside
	    // one step compare equal. The remaining difference must be under 0.05 on all four
	    // channels.
	    gain1[ci] = si_cc.indexToDBGain(si_cc.dBGainToIndex(gain1[ci]));
	    gain2[ci] = si_cc.indexToDBGain(si_cc.dBGainToIndex(gain2[ci]));
	    } //for

	    if (Math.abs(gain1[0] - gain2[0]) < 0.05
		&& Math.abs(gain1[1] - gain2[1]) < 0.05
		&& Math.abs(gain1[2] - gain2[2]) < 0.05
		&& Math.abs(gain1[3] - gain2[3]) < 0.05
	    ) return true;
	    return false;
	} catch (ClassCastException e) { return false; }
	}

	protected void
	cameraWhiteCalibrate(
	    VideoImageObj obj,
	    Jpxabort abort_func,
	    Jpxywindow rv,
	    CameraControlPanel cc,
	    int unitbit)
	{

	if (!(cc instanceof SiliconImaging1300Control)) return;
	// Calibration needs the serial channel. When it is closed, the error is posted before image
	// access starts, so nothing is exported.
	if (!PIXCIDXXSiliconImaging1300Adjust.this.pan_camctrl.isChannelOpenOrOffline()) {
	ErrLog.postError(
	this,
	Frase.format(mesgCameraWhite232,
	    new Frase(PIXCIDXXSiliconImaging1300Adjust.this.pan_camctrl.getRS232Parms().guiLabel()))
	);
	return;
	}

	SiliconImaging1300Control si_cc = (SiliconImaging1300Control)cc;
	SiliconImaging1300State si_cs = (SiliconImaging1300State)(si_cc.getState());

	Jpximage pxim_layer = null;
	Jpximage pxim_alt = null;
	Object acc = null;
	try {

//basics
        acc = obj.startAccess();
	// The abort callback is called once with zero progress before any work.
	if (abort_func != null) abort_func.abortfunc(0, 0);
	Jpximagedata id = obj.getImageData();
        Kpxvidstate fs = new Kpxvidstate();
        pxlib.getState(
	    0, 31232 + obj.getDefineState(),
	    fs);
	pxim_layer = new Jpximage(14);
	// Images with more than one pixie use layer 33, and single-pixie images use layer 1, from the
	// buffer after getCurrentBuffer.
	if (id.pixies > 1)
	pxlib.initPximage(
	    obj.getUnitBit(), pxim_layer,
	    33,
	    0,
	    31232 + obj.getDefineState(),
	    imagevorker.getCurrentBuffer() + 1, 0
	);
	else
	pxlib.initPximage(
	    obj.getUnitBit(), pxim_layer,
	    1,
	    0,
	    31232 + obj.getDefineState(),
	    imagevorker.getCurrentBuffer() + 1, 0
	);

//window aligned to the 2x2 color pattern
	pxim_layer.wind.nwx = rv.nwx & ~1;
	// Clearing bit 0 aligns every corner to an even pixel, so each 2×2 color cell is whole. A
	// window under 2 pixels in either axis after xwind is rejected.
	pxim_layer.wind.sex = rv.sex & ~1;
	pxim_layer.wind.nwy = rv.nwy & ~1;
	pxim_layer.wind.sey = rv.sey & ~1;
	pxim_layer.xwind(pxim_layer.wind, 115);
	if (
	    pxim_layer.wind.xdim() < 2 || pxim_layer.wind.ydim() < 2
	) {
	ErrLog.postErrorECS(
	    0,
	    this,
	    mesgWhiteAOISmall);
	return;
	}

//gain limits
	SiliconImaging1300State si_crl = si_cc.getMinState(si_cs);
	// Minimum and maximum states bound every gain tried below.
	SiliconImaging1300State si_crh = si_cc.getMaxState(si_cs);
	pxim_alt = new Jpximage();

	// All gains start at 4.9 with gaingang 0, so the first snap measures each channel at the same
	// gain.
	si_cs.gainrgb[0] =
	si_cs.gainrgb[1] =
	si_cs.gainrgb[2] =
	si_cs.gainrgb[3] =
	4.9;
	si_cs.gaingang = 0;
	si_cc.setState(si_cs);

	if (!snap(abort_func, imagevorker, true, fs))
	return;
	double avg[] = getColorAverages(pxim_layer, pxim_alt, fs.vidimage.bp.arg[1]);
	adjustBlackValues(avg, fs.vidimage);
	// The averages must fall within the bounds 20 and 80 passed against the full-scale value.
	// Otherwise calibration stops.
	if (!checkIntensity(
	this,
	avg,
	(1 << id.i_bitsused) - 1,
	20,
	80)) {
	return;
	}

//first estimate: bring all channels to the mean, else the minimum, else the maximum
	    double avgavg = (avg[0] + avg[1] + avg[2] + avg[3]) / 4;
	    // Each level tries one common target: the mean, then the minimum, then the maximum
	    // average. The first target whose four gains all fit the limits is used. If none fits, all
	    // gains return to 4.9.
	    double jpxavgmin = Math.min(avg[0], Math.min(avg[1], Math.min(avg[2], avg[3])));
	    double jpxavgmax = Math.max(avg[0], Math.max(avg[1], Math.max(avg[2], avg[3])));
	for (int levels = 0; levels < 4; levels++) {
	    double target = 0;
	if (levels == 0) {
	    target = avgavg;
	} else if (levels == 1) {
	    target = jpxavgmin;
	} else if (levels == 2) {
	    target = jpxavgmax;
	} else {
	    si_cs.gainrgb[0] =
	    si_cs.gainrgb[1] =
	    si_cs.gainrgb[2] =
	    si_cs.gainrgb[3] =
	    4.9;
	    break;
	} //else

	double ratio[] = {0,0,0,0};
	boolean fits = true;
	for (int i = 0; i < ratio.length; i++) {
	    if (target == 0 || avg[i] == 0) { fits = false; break; }

	    // This is the gain in dB that brings avg[i] to target.
	    ratio[i] = 20.0 * MathX.log10(target/avg[i]);

	    // The needed gain in dB is 20·log10(target/avg). Example: target 1000 and average 800 give
	    // about 1.94. avg[i] is checked against the limits of gainrgb[3 − i], and the fitting
	    // ratios are stored in that reversed order.
	    if (ratio[i] < si_crl.gainrgb[ratio.length - 1 - i]
		|| ratio[i] > si_crh.gainrgb[ratio.length - 1 - i]
	    ) { fits = false; break; }
	} //for
	if (fits) {
	    si_cs.gainrgb[3] = ratio[0];
	    si_cs.gainrgb[2] = ratio[1];
	    si_cs.gainrgb[1] = ratio[2];
	    si_cs.gainrgb[0] = ratio[3];
	    break;
	} //if

	} //for levels
	// The first estimate is sent to the camera before the search, and the search steps around
	// these gains.
	si_cc.setCameraState(si_cs);

//try all +-2 step combinations, in random order
	Vector combo = new Vector();
	// Every step offset from −2 to +2 on four channels gives 5⁴ = 625 combinations. Dropping the
	// all-zero one leaves 624, the total reported to the abort callback.
	for (int g = 0-2; g <= 2; g++) {
	    for (int r = 0-2; r <= 2; r++) {
		for (int b = 0-2; b <= 2; b++) {
		    for (int a = 0-2; a <= 2; a++) {
			if (g == 0 && r == 0 && b == 0 && a == 0) continue;

		// The random index runs from 0 to the current size, which insertElementAt accepts as an
		// append, so the list ends in random order.
		combo.insertElementAt(
		    new int[] {g,r,b,a},
		    IntX.round(Math.random() * combo.size())
		);

		    } //for a
		} //for b
	    } //for r
	} //for g

	// The baseline averages come from the snap at 4.9 dB, while final_stepper starts at the first
	// estimate. If no combination beats the baseline, the first estimate is what gets applied.
	double bestavg[] = avg.clone();
        double old[] = si_cs.gainrgb.clone();
	double final_stepper[] = si_cs.gainrgb.clone();

	stepper:
	while (combo.size() > 0) {
	    if (abort_func != null) {
	    // The progress passed is the number of combinations already taken. A nonzero result stops
	    // the search, and the best gains so far are still applied.
	    if (abort_func.abortfunc(624 - combo.size(), 624) != 0)
	    break;
	    }

	    int raw[] = (int[]) combo.elementAt(0);
	    combo.removeElementAt(0);

	    for (int i = 0; i < raw.length; i++) {
	    SiliconImaging1300State si_tmp = new SiliconImaging1300State();
	    // Each channel starts from its first-estimate gain in a scratch state and moves raw[i]
	    // steps through the camera's step functions. One channel leaving its limits skips the
	    // whole combination without a snap.
	    si_tmp.gainrgb[3 - i] = old[3 - i];
	    if (raw[i] > 0) si_tmp = si_cc.getIncState(si_tmp, raw[i]);
	    if (raw[i] < 0) si_tmp = si_cc.getDecState(si_tmp, raw[i]);
		if (
		(si_tmp.gainrgb[3 - i] < si_crl.gainrgb[3 - i])
		|| (si_tmp.gainrgb[3 - i] > si_crh.gainrgb[3 - i])
		) continue stepper;
		si_cs.gainrgb[3 - i] = si_tmp.gainrgb[3 - i];
	    } //for

	    si_cc.setCameraState(si_cs);
	    if (!snap(abort_func, imagevorker, true, fs))
	    return;

	    double working[] = getColorAverages(pxim_layer, pxim_alt, fs.vidimage.bp.arg[1]);
	    adjustBlackValues(working, fs.vidimage);

	    if (!checkIntensity(
		this,
		working,
		(1 << id.i_bitsused) - 1,
		20,
		80))
	    return;

		// A combination is kept when its averages give a smaller getSqrDiff than the best so far,
		// and its gains become final_stepper.
		if (getSqrDiff(working) < getSqrDiff(bestavg)) {
		bestavg = working.clone();
		final_stepper = si_cs.gainrgb.clone();
		} //if
	} //while

	    si_cs.gainrgb[3] = (final_stepper[3]);
	    si_cs.gainrgb[2] = (final_stepper[2]);
	    si_cs.gainrgb[1] = (final_stepper[1]);
	    si_cs.gainrgb[0] = (final_stepper[0]);

	si_cc.setCameraState(si_cs);

	// The last snap uses the final gains, with its flag set to false, unlike the search snaps.
	snap(abort_func, imagevorker, false, fs);

	} catch (JpxerrnoException ex) {
	ErrLog.post(this, ex);
	} finally {
	// Also runs after the early returns inside the try block, so images are destroyed, access is
	// ended and the camera state is exported whichever way calibration ends.
	if (pxim_layer != null) pxim_layer.destruct();
	if (pxim_alt != null) pxim_alt.destruct();
	obj.endAccess(acc);
	PIXCIDXXSiliconImaging1300Adjust.this.exportCameraToFormat(si_cs);
	} //finally

	} //cameraWhiteCalibrate

/////////////////////////////////////////////////////

	private double[]
	getColorAverages(Jpximage pxim_layer, Jpximage pxim_alt, int allOrder)
	throws JpxerrnoException
	{
	// Each of the four averages comes from one phase of the 2×2 pattern.
	double avg[] = {0, 0, 0, 0};

//avg
	for (int rgb = 0; rgb < 4; rgb++) {

	double sum[] = new double[1];
	double cx[] = new double[1];
	double cy[] = new double[1];

//one color of the 2x2 pattern
	pxim_alt.pximage_decimate(
	    pxim_layer,
	    0, 2, 2,
	    (1 ^ (rgb & (1))) ^ (1 & allOrder),
	    ((rgb & (2)) >> 1) ^ ((2 & allOrder) >> 1)
	);

	// Decimating by 2×2 picks one color cell. The x phase is (1 ^ (rgb & 1)) ^ (allOrder & 1) and
	// the y phase is bit 1 of rgb XOR bit 1 of allOrder. Example: allOrder 0 gives rgb 0 at (1,0)
	// and rgb 3 at (0,1). The mass-center sum divided by the pixel count gives the mean value.
	Jpxipl.pxip8_masscenter(null, pxim_alt, sum, cx, cy);
	sum[0] = sum[0] / (pxim_alt.wind.xdim() * pxim_alt.wind.ydim());

	avg[rgb] = sum[0];
	} //for rgb

	return avg;
	} //getColorAverages

   private
   void adjustBlackValues(double avg[], Kpxvidimage pp)
   {
	Jpximagedata id = imageobj.getImageData();

	// Averages 0 and 3 both use plane 1, average 1 uses plane 0 and average 2 uses plane 2, each
	// limited to the image's bits-used mask.
	avg[0] = adjustBlackValue(avg[0], pp, 1, IntX.mask(id.i_bitsused));
	avg[1] = adjustBlackValue(avg[1], pp, 0, IntX.mask(id.i_bitsused));
	avg[2] = adjustBlackValue(avg[2], pp, 2, IntX.mask(id.i_bitsused));
	avg[3] = adjustBlackValue(avg[3], pp, 1, IntX.mask(id.i_bitsused));

    } // adjustBlackValues


    } // WhiteBalance2Panel

//////////////////////////////////////////////////////

    class AGCPanel
    extends PIXCIDXXAGCPanel
    {
	protected PIXCIDXXSiliconImaging1300Adjust adjust;
	protected SiliconImaging1300State cam_state;
	protected SiliconImaging1300Control cam_ctrl;
	protected PIXCIDXXSI1300AGCParms parms;
	protected MuiFlip flp_parms;
	protected MuiFlip flp_btn;
	protected MuiButton btn_advanced;
	protected MuiButton btn_standard;
	protected MuiGOnInput gon_control;
        protected MuiListInput lst_priority;

    public
    AGCPanel(PIXCIDXXSiliconImaging1300Adjust ap,
		    SiliconImaging1300State rs,
		    SiliconImaging1300Control cc,
		    PIXCIDXXSI1300AGCParms pp)
    {
	// Parameters from the caller are used when given. Otherwise a copy is taken from the static
	// keeper, which dispose refills with setKeeper.
	super(
		ap.pxlib,
		ap.imageobj,
		ap.imagevorker,
		cc,
		(
		    pp != null
		    ? pp
	: (PIXCIDXXSI1300AGCParms)PIXCIDXXSI1300AGCParms.getKeeperCopy()
		)
	);

	adjust	= ap;
	cam_state = rs;
	cam_ctrl = cc;
	parms = (PIXCIDXXSI1300AGCParms) super.parms;
	MoiFrases lang = new MoiFrases(this.getClass());

//lst_priority
	lst_priority = new MuiListInput(
		this,
		new RefIntVar(parms.priority),
		lang, "AGC Adjust Priority",
		"AGC Adjust Priority",
		MuiStyle.intWidth,
		true,
		32);
	// Priority packs two codes: the low byte is tried first when brightening and the high byte
	// first when darkening. "Gain/Exp" is GAIN | EXPOSURE << 8.
	lst_priority.addItem(
	    lang, "Gain/Exp", parms.GAIN | (parms.EXPOSURE << 8));
	lst_priority.addItem(
	    lang, "Exp/Gain", parms.EXPOSURE | (parms.GAIN << 8));
	lst_priority.fixVar();
        lst_priority.setTip(lang, "For an image which is too dark, whether the gain or the exposure should be adjusted first.  The opposite is done for images which are too bright.");

//gon_control
	gon_control = new MuiGOnInput(
		this,
		new RefIntVar(parms.control),
		true,
		131120);
	gon_control.addItem(
	    lang, "AGC Adjusts Gain", "AGC Adjusts Gain", parms.GAIN, parms.GAIN, true);
	gon_control.addItem(
	    lang, "AGC Adjusts Exp.", "AGC Adjusts Exposure", parms.EXPOSURE, parms.EXPOSURE, true);
    	gon_control.setTip(lang, "AGC will operate by adjusting the camera's gain.", parms.GAIN, parms.GAIN);
    	gon_control.setTip(lang, "AGC will operate by adjusting the camera's exposure.", parms.EXPOSURE, parms.EXPOSURE);

        // Reads the new widgets into parms before the flips and hooks are set up.
        getMuiInput(null);

//advanced/basic
	MoiFrases mf_ab = lang;
	btn_advanced = new MuiButton(
		this,
		mf_ab, "Advanced >>", "AGC Advanced",
		MuiStyle.intWidth,
		64);
	btn_standard = new MuiButton(
		this,
		mf_ab, "<< Standard", "AGC Standard",
		MuiStyle.intWidth,
		64);

        MuiPanel pan_advanced = new MuiPanel(new GridBagLayout());

	AwtX.gridBagAdd(pan_advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_statistic);
	AwtX.gridBagAdd(pan_advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_target);
        AwtX.gridBagAdd(pan_advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_hysteresis);
        AwtX.gridBagAdd(pan_advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_aoisample);
        AwtX.gridBagAdd(pan_advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_accelerator);
        AwtX.gridBagAdd(pan_advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatetime);
        AwtX.gridBagAdd(pan_advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_updatefield);
        AwtX.gridBagAdd(pan_advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, lst_ignorewhite);
        AwtX.gridBagAdd(pan_advanced, 0, -1, 2, 1, GridBagConstraints.CENTER, ni_whitetint);
        AwtX.gridBagAdd(pan_advanced, 1, -1, 1, 1, GridBagConstraints.CENTER, on_showlaststat);
        AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_laststat);

        MuiBoxN box_modes = new MuiBoxN(lang, "", new GridBagLayout(), 3473408);
        AwtX.gridBagAdd(
	box_modes,
	0, -1, 1, 1, GridBagConstraints.CENTER, on_mode, MuiStyle.getScaledVerticalInsets(0, 75)
	);

        MuiBoxN box_basic = new MuiBoxN(lang, "", new GridBagLayout(), 3473408);
        AwtX.gridBagAdd(box_basic, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
        AwtX.gridBagAdd(box_basic, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);
	AwtX.gridBagAdd(
		box_basic, 0, -1, 1, 1, GridBagConstraints.CENTER, gon_control, MuiStyle.getScaledVerticalInsets(50)
        );
	AwtX.gridBagAdd(
		box_basic, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_priority, MuiStyle.getScaledVerticalInsets(50)
        );

//flip
	flp_btn = new MuiFlip();
	// The two flips use the same keys inversely: the advanced panel shows the Standard button, and
	// the basic panel shows the Advanced button.
	flp_btn.add("a", btn_advanced);
	flp_btn.add("s", btn_standard);

//flip parms
	flp_parms = new MuiFlip();
	flp_parms.add("s", box_basic);
	flp_parms.add("a", new MuiScrollPanel(pan_advanced, 0, 3));

//display
        swingSetLayout(new BorderLayout());
        swingAdd("North", box_modes);
        swingAdd("Center", flp_parms);
	swingAdd("South", new MuiBorderPanel(btn_aoi, null, null, null, flp_btn));
        setMuiDisable();

	// Hooks start here in the constructor, and the empty override below stops later setHooks calls
	// from starting them again. showAndTell calls the superclass directly.
	super.setHooks();

    } //constructor

    public
    void showAndTell() { super.setHooks(); }

    protected void setHooks() {}

    public
    void dispose()
    {
	// The parameters are written to the shared keeper, so the next panel built without parameters
	// copies them.
	PIXCIDXXSI1300AGCParms.setKeeper(parms);
	super.dispose();
    }

    protected void finalize() throws Throwable
    { super.finalize(); }

/////////////////////////////////////////////////////
//MOI

    public
    void setMuiDisable()
    {

	// The null check skips these widgets when the method runs before the constructor has built
	// gon_control. getMuiInput guards the same way.
	if (gon_control != null) {
	gon_control.setActive(active, 0);
        lst_priority.setActive(active, 0);
	}

	super.setMuiDisable();
    } //setMuiDisable

/////////////////////////////////////////////////////

    protected void
    getMuiInput(Object obj_me)
    {
	if (gon_control != null) {
	parms.control = gon_control.getTheVar().get();
        parms.priority = lst_priority.getTheVar().get();
	}

	super.getMuiInput(obj_me);
    } //getMuiInput

/////////////////////////////////////////////////////

    public void
    muiAction(Object obj_me, Object aux1, Object aux2)
    {
	if (obj_me.equals(btn_advanced)) {
	    flp_parms.setFlip("a");
	    flp_btn.setFlip("s");
	} else if (obj_me.equals(btn_standard)) {
	    flp_parms.setFlip("s");
	    flp_btn.setFlip("a");
	} else if (obj_me.equals(on_mode)) {
	    // Turning AGC on needs the serial channel. When it is closed, the error is posted and the
	    // mode widget is reset to 0 before anything starts.
	    if (on_mode.getTheVar().get() == 1
		&& !cam_ctrl.isChannelOpenOrOffline()
	    ) {
		ErrLog.postError(
		this,
		Frase.format(mesgNeeds232,
		    new Frase(PIXCIDXXSiliconImaging1300Adjust.this.pan_camctrl.getRS232Parms().guiLabel()))
		);
		on_mode.updateVar(0);
		return;
	    }
	    setOnOff(
		on_mode.getTheVar().get() == 1,
		true
	    );
	    setMuiDisable();
	} else {
	    super.muiAction(obj_me, aux1, null);
	} //else
    } // muiAction

/////////////////////////////////////////////////////
    public void
    run1(double statistic, double target, double hysteresis, double accelerator)
    {
	// Nothing changes while the statistic is within hysteresis of the target.
	if (!(Math.abs(target - statistic) > hysteresis)) return;
	// The min, max and atom states bound each result and give the smallest step, one atom, for
	// gain and exposure.
	SiliconImaging1300State si_rs1 = cam_ctrl.getMinState(cam_state);
	SiliconImaging1300State si_rs2 = cam_ctrl.getMaxState(cam_state);
	SiliconImaging1300State si_rsx = cam_ctrl.getAtomState(cam_state);

	double gain = cam_state.gaingang;
	double expo = cam_state.exposure;
	double sign = target < statistic ? -1.0 : 1.0;
	// A zero statistic gives div 0, which forces single-atom steps below.
	double div =  statistic > 0 ? target / statistic : 0;

//adjust in priority order until one control changes by at least a step
	for (int prioi = 0; prioi < 2; prioi++) {
	// The byte read depends on the direction. Example: with "Gain/Exp", a dark image reads the low
	// byte first (gain), and a bright image reads the high byte first (exposure), then the other.
	switch ((
	(sign > 0)
	? (parms.priority >> (prioi * 8))
	: (parms.priority >> ((1 - prioi) * 8))
	) & 0xff) {

	case PIXCIDXXSI1300AGCParms.GAIN:
	    if ((parms.control & PIXCIDXXSI1300AGCParms.GAIN) != 0) {
		// 6 dB per doubling, so div 2 gives 6 dB. accelerator scales the change, and an accelerator of 2
		// applies it in full.
		double dB = 6 * Math.log(div) / Math.log(2);
		double dB_ratio = dB * (accelerator / 2);
		// A single atom step in the sign's direction is taken when div, accelerator or the current
		// value is zero, or when the full change is at least an atom but the scaled change falls
		// within one. Otherwise the scaled dB change is added.
		if (div == 0 || accelerator == 0 || gain == 0
		|| (Math.abs(dB - gain) >= si_rsx.gaingang
		    && Math.abs(dB_ratio - gain) < si_rsx.gaingang)
		) gain =
		gain + si_rsx.gaingang * sign;
		else gain = gain + dB_ratio;

		// The user's gain limits apply first and then the camera's, so the camera range wins where
		// they differ.
		gain = Math.max(parms.mingain, Math.min(parms.maxgain, gain));

		gain = Math.max(si_rs1.gaingang,
		    Math.min(
			si_rs2.gaingang,
			gain
		));

		// A change of at least about one atom breaks out of the switch, and the break after the
		// switch ends the loop. A smaller change, or a disabled control, continues to the next
		// priority.
		if (Math.abs(gain - cam_state.gaingang)
	    >= si_rsx.gaingang * 0.9999)
		break;
	    }

	    continue;
	case PIXCIDXXSI1300AGCParms.EXPOSURE:
	    if ((parms.control & PIXCIDXXSI1300AGCParms.EXPOSURE) != 0) {
		// When raising, dexpo is expo x (div - 1): expo 10 with div 1.5 gives 5, and an accelerator of 1
		// applies 2.5.
		double dexpo = expo * (sign > 0 ? div - 1 : 1 - div);
		double dexpo_ratio = dexpo * (accelerator / 2);
		// A nonzero expMult also forces single-atom exposure steps.
		if (div == 0 || accelerator == 0 || expo == 0
		    || cam_state.expMult != 0
		    || (Math.abs(dexpo - expo) >= si_rsx.exposure
			&& Math.abs(dexpo_ratio - expo) < si_rsx.exposure)
		) expo =
		expo + si_rsx.exposure * sign;
		else expo =
		expo + dexpo_ratio * sign;

		expo = Math.max(parms.minexp, Math.min(parms.maxexp, expo));

		expo = Math.max(si_rs1.exposure,
		    Math.min(
			si_rs2.exposure,
			expo
		));

		if (Math.abs(expo - cam_state.exposure)
	    >= si_rsx.exposure * 0.9999)
		break;
	    }

	    continue;

	// A zero priority code stops the search without changing anything.
	case 0:
	    break;
	} //switch

	break;
	} //for prioi

	// The 0.9999 factor allows for rounding. If neither value moved by about an atom, the camera
	// is left untouched.
	if (
		!(Math.abs(gain - cam_state.gaingang)
		    >= si_rsx.gaingang * 0.9999)
		&& !(Math.abs(expo - cam_state.exposure)
		    >= si_rsx.exposure * 0.9999)
	) return;

	// Gain and exposure are written together, and the gang constraints are re-applied before the
	// state is sent to the camera.
	cam_state.gaingang = gain;
	cam_state.exposure = expo;
	cam_ctrl.setStateConstraints(cam_ctrl.ni_gaingang, cam_state);
	cam_ctrl.setCameraState(cam_state, 102);

    } //run1

/////////////////////////////////////////////////////

    } // AGCPanel

} // PIXCIDXXSiliconImaging1300Adjust
