/*
 * Builds and runs a capture adjustment dialog for a frame grabber and camera, keeping three views
 * of the same settings in step: the dialog widgets (adjstate), the camera control panel's camera
 * state, and the video format structure (Kpxvidstate) that drives capture. The constructor
 * restores per-unit state that dispose saved in PIXCIDXXSVV403Parms.keeper, builds the widgets and
 * tabbed cards, then calls setHooks. The conversion methods formatToCameraAndWidgets,
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat each end by copying the camera panel's
 * serial data stream into the format through uploadCameraToFormat. Trigger mode and trigger input
 * are packed into bits of xcdxxformat.PRINC by widgetsToCameraAndFormat and read back from the
 * same bits by formatToCameraAndWidgets, so those two methods must change together. Nested classes
 * supply white-balance presets and an auto gain loop (AGCPanel.run1) that steps gain, exposure or
 * pixel clock in a configurable priority order.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Fields used here but not declared, such as camstate, captadjparms, camctrl, pan_agc, pan_saved,
 * ni_sharpen, lst_bayeralg, lst_orient and the AOI buttons, are inherited from
 * XCAPCaptureAdjustPanel, and this class fills several of them in.
 */
class PIXCIDXXSVV403Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

    /**
     * Shows the camera control panel's video mode; muiAction forwards any change to that panel's
     * own list instead of applying it here.
     */
    MuiListInput lst_videoMode;
    /**
     * The two camera-model lists hold the same items and both edit adjstate.cameraAndPixelFormat;
     * the first sits in the Res tab and the second in the Proc tab.
     */
    MuiListInput lst_cameramodel1;
    MuiListInput lst_cameramodel2;
    /**
     * ni_framerate and ni_trigerate both edit adjstate.framerate; flp_framerate shows only one of
     * them at a time.
     */
    MuiNumInput ni_framerate;
    MuiNumInput ni_trigerate;
    MuiListInput lst_triggerinput;
    MuiListInput lst_strobeoutput;
    MuiDoxInput dox_mode;
    /**
     * Holds ni_framerate under key 'f' and ni_trigerate under key 't'; setMuiDisable picks the key
     * from the trigger settings.
     */
    MuiFlip flp_framerate;
    MuiListInput lst_bits;

    /**
     * Trigger mode, trigger input, bit depth, frame rate and its ceiling; the same object is also
     * stored in captadjparms, so the superclass reads and writes these values too.
     */
    PIXCIDXXSVV403State adjstate;

    SiliconVideoV403Control pan_camctrl;

    /**
     * Submodel code chosen by the caller; it selects the camera name, the mode list, the color
     * options and the mono/color pair in widgetsToCameraAndFormat.
     */
    int submodel;
    int model;
    /**
     * card is the outer tab set and card0 the sub-tabs nested inside its Capt tab; both stay null
     * until late in the constructor.
     */
    MuiCard card;
    MuiCard card0;
    
    /**
     * Keeper arrays are indexed by getUnitID(), so nothing touches them before super() has run.
     * Bit 1 of options0 discards saved state in favour of defaults, and bit 0x40 passes
     * NOSHOWANDTELL to the camera control panel.
     */
    public PIXCIDXXSVV403Adjust2 ( MuiFrame par0,
		Kpxlib xxlib0, VideoImageObj imgobj0, ImageVorkerVideo imgworker0, 
                int options0, int model0, int submodel0, String camname)
    {
	super(par0, xxlib0, imgobj0, imgworker0, true, options0);

        submodel = submodel0;
         model = model0;

        // BEGIN Restore defaults
        if ((options0 & 1) == 0
                && PIXCIDXXSVV403Parms.keeper.adjstate[getUnitID()] != null) {
            // The saved state is cloned, so edits in this dialog leave the keeper copy alone until
            // dispose stores a fresh one.
            captadjparms = adjstate = (PIXCIDXXSVV403State)
                PIXCIDXXSVV403Parms.keeper.adjstate[getUnitID()].clone();
        }
        else {
            // With no saved state, or when bit 1 asks for defaults, a new state built for this
            // submodel is used.
            captadjparms = adjstate = new PIXCIDXXSVV403State(submodel);
        }
        
        // The camera state is recreated when defaults are requested or none was saved; in both
        // cases the working camstate below is a clone of the keeper entry.
        if ((options0 & 1) != 0
                || PIXCIDXXSVV403Parms.keeper.camstate[getUnitID()] == null) {
                    PIXCIDXXSVV403Parms.keeper.camstate[getUnitID()] = new SiliconVideoV403State ();
        }						
        
        if ((options0 & 4) == 0
                && PIXCIDXXSVV403Parms.keeper.i2cparm[getUnitID()] != null) {
        }

	// Reset default parameters
	PIXCIDXXSVV403Parms.keeper.i2cparm [getUnitID()] = new KxclibI2CSerialControlParms(imgobj0!=null);
	// END Restore defaults
	
	//init data
	camstate = (SiliconVideoV403State)PIXCIDXXSVV403Parms.keeper.camstate [getUnitID()].clone();
	
	MoiFrases _phr = new MoiFrases(getClass());
	// The list edits a wrapper seeded from camstate.videoMode, and each item is keyed by a
	// three-character code from IntX.CCC, which is the same form setMuiDisable and ratecalc
	// compare against.
	lst_videoMode = new MuiListInput(this, new RefIntVar(((SiliconVideoV403State)camstate).videoMode), _phr,
                                         "Camera Video Mode", MuiStyle1.intWidth, true, 32);
        
	// Video mode codes pack three characters.
        if (isSV (submodel0)) {
            // SV submodels offer only two modes; 'sse' is the code the rest of the class treats as
            // board-controlled exposure, where the trigger and rate widgets apply.
            lst_videoMode.addItem(_phr, "Free-Run", IntX.CCC('m', 'c', 'i'));
            lst_videoMode.addItem(_phr, "Controlled", IntX.CCC('s', 's', 'e'));
	    lst_videoMode.setTip (_phr, "In Free-Run mode the camera exposure and "
		+ "read-out is free-running.  Otherwise, exposure and read-out are "
		+ "controlled by the imaging board, with the option of triggering.");
        }
        else {
            // Other submodels list four modes; cameraToFormatAndWidgets folds 'sce' into 'sse',
            // and both master modes force single shot with no trigger.
            lst_videoMode.addItem(_phr, "Master/Cont./Simult.", "Master/Continuous/Simultaneous", IntX.CCC('m', 'c', 'i'));
            lst_videoMode.addItem(_phr, "Master/Cont./Seq.", "Master/Continuous/Sequential", IntX.CCC('m', 'c', 'e'));
            lst_videoMode.addItem(_phr, "Slave/Snap./Seq.", "Slave/Snapshot/Sequential", IntX.CCC('s', 's', 'e'));
            lst_videoMode.addItem(_phr, "Slave/Cont./Seq.", "Slave/Continuous/Sequential", IntX.CCC('s', 'c', 'e'));
	    lst_videoMode.setTip (_phr, "Camera's operating mode; a "
		+ "duplicate of the Video Mode control for convenience.");
        }
	lst_videoMode.fixVar ();

	// Single Shot or Continuous?
	dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
	    -1, true, 131072);
	// The characters 's' and 'c' are what adjstate.trigmode holds, and every later test compares
	// against them.
	dox_mode.add (_phr, "Single Shot", 's', true);
	dox_mode.add (_phr, "Continuous", 'c', true);
	dox_mode.fixVar ();
	dox_mode.setTip (_phr, "In camera modes where initiation of each "
	    + "exposure is controlled externally (to the camera), whether "
	    + "the imaging board is to continuously generate periodic exposure "
	    + "pulses.");

	// How to trigger
	lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
	    _phr, "Trigger Input", MuiStyle1.intWidth, true, 32);
	// These characters go into adjstate.triginput; widgetsToCameraAndFormat turns them into PRINC
	// bits 0, 1 and 0x10.
	lst_triggerinput.addItem(_phr, "None", 'n');
	lst_triggerinput.addItem(_phr, "Rising Edge", '+');
	lst_triggerinput.addItem(_phr, "Falling Edge", '-');
	lst_triggerinput.addItem(_phr, "Snap Button", "Button", 'b');
	lst_triggerinput.fixVar ();
	lst_triggerinput.setTip (_phr, "In camera modes where "
	    + "initiation of each exposure is controlled externally (to "
	    + "the camera), how each single exposure is to be triggered: "
	    + "By clicking Snap (no external trigger), the rising edge of "
	    + "an external trigger, or the falling edge of an external "
	    + "trigger.");

	// Frame rate and retrigger period
	ni_framerate = new MuiNumInput (this, _phr,
            "Controlled Frame Rate", null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.002012072434607646, 1/adjstate.maxframerate),
		    new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786438, 262144, 262144),
	    new MoiIncDecDbl (1d), MuiStyle1.intWidth, -1069481952);
	ni_framerate.setTip (_phr, "In camera modes where the "
	    + "initiation of each exposure is controlled externally (to "
	    + "the camera) and where the imaging board is generating "
	    + "periodic exposure pulses, the period, or rate, of the "
	    + "exposure pulses.");
	// Edits the same adjstate.framerate as ni_framerate, so this widget shows the same rate
	// presented as a minimum retrigger period.
	ni_trigerate = new MuiNumInput (this, _phr,
            "Min. Retrigger Period", null, new RefDblVar(adjstate.framerate),
	    new MoiConstraintDblFreq(0.002012072434607646, 1/adjstate.maxframerate),
		    new MoiStrDblFreq('f', 3, MuiStyle1.intWidth, 786528, 64, 262144),
	    new MoiIncDecDbl (0.1d), MuiStyle1.intWidth, -1069481952);
	ni_trigerate.setTip (_phr, "The minimum period after application of "
	    + "one trigger during which any additional triggers are ignored.");

	lst_cameramodel1 = new MuiListInput (this,
            new RefIntVar(adjstate.cameraAndPixelFormat), _phr,
            "Camera Model", MuiStyle1.intWidth, true, 32);
	lst_cameramodel2 = new MuiListInput (this,
            new RefIntVar(adjstate.cameraAndPixelFormat), _phr,
            "Camera Model", MuiStyle1.intWidth, true, 32);
	// 0x01 is the mono value and 0x43 the color value; widgetsToCameraAndFormat switches on them
	// as 1 and 67, and setMuiDisable tests for 0x43.
	lst_cameramodel1.addItem(_phr, "Monochrome", 0x00000001);
	lst_cameramodel2.addItem(_phr, "Monochrome", 0x00000001);
	
	// The color item is offered only when isColor accepts the submodel.
	if (isColor (submodel0)) {
	    lst_cameramodel1.addItem(_phr, "Color", 0x00000043);
	    lst_cameramodel2.addItem(_phr, "Color", 0x00000043);
	}
	lst_cameramodel1.fixVar ();
	lst_cameramodel2.fixVar ();

	// Bits requested
	lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
	    _phr, "Bit Depth", MuiStyle1.intWidth, true, 32);
	// The chosen value is written to both pixbits entries and also decides pixel memory size and
	// the horizontal sample step in widgetsToCameraAndFormat.
	lst_bits.addItem(_phr, "8 Bits", 0x00000008);
	lst_bits.addItem(_phr, "10 Bits", 0x0000000A);
	lst_bits.fixVar ();
	lst_bits.setTip (_phr, "Capture 10 bits per pixel value for higher "
	    + "dynamic range, 8 bits for smaller saved image sizes and "
	    + "reduced PCI bus overhead.");

	// These calls come before the layout below, which places ni_sharpen, lst_bayeralg and
	// lst_orient; the orientation widget is told whether the submodel is mono.
	addBayerSharpenWidget (_phr);
        addOrientWidget (_phr, !isColor (submodel0));
        addBayerAlgWidget (_phr);

	// Flip dialog
	flp_framerate = new MuiFlip();
	// Both widgets go into one flip slot, so the Trigger box keeps a fixed layout whichever is
	// shown.
	flp_framerate.addFlip('f', ni_framerate);
	flp_framerate.addFlip('t', ni_trigerate);

	// Controls dialog
	camctrl = pan_camctrl = new SiliconVideoV403Control (this,
	    (SiliconVideoV403State)camstate,
	    PIXCIDXXSVV403Parms.keeper.i2cparm[getUnitID()], camname,
	    cameraName(submodel0),
	    imgobj0 == null
		? new KxclibI2CSerialControl(xxlib0, 0, cameraName(submodel0), 184)
		: new KxclibI2CSerialControl(xxlib0, imgobj0.getUnitBit(), cameraName(submodel0), 184)
		, XXAP.okObscureEPIX() ? "EpixMode" : "", ((options0 & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0) | (isSV(submodel0) ? 16384 : 0));
	
	// AGC dialog
	pan_agc = new PIXCIDXXSVV403Adjust2.AGCPanel (this, this, (SiliconVideoV403State)camstate,
            pan_camctrl, PIXCIDXXSVV403Parms.keeper.agcparm[getUnitID()], 
            PIXCIDXXSVV403Parms.keeper.i2cparm[getUnitID()]);

	// BEGIN Setting inputs
	getMuiInput(null);
	// card and card0 are still null at this point, which is why setMuiDisable checks them before
	// disabling or switching tabs.
	setMuiDisable (camstate);
	// END Setting inputs

	// BEGIN Laying out
	//

        MuiBoxN tbox = new MuiBoxN(_phr, "Trigger", new GridBagLayout(), 3407872);
        // Trigger box: video mode, the rate/period flip, trigger input and single/continuous,
        // stacked in one column.
        AwtX.gridBagAdd(tbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, lst_videoMode);
        AwtX.gridBagAdd(tbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, flp_framerate);
        AwtX.gridBagAdd(tbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
        AwtX.gridBagAdd(tbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

        // Resolution box; the AOI buttons stretch horizontally and the first one gets extra
        // vertical insets.
        MuiBoxN rbox = new MuiBoxN(_phr, "Resolution", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(rbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, lst_bits);
        AwtX.gridBagAdd(rbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, lst_cameramodel1);
        AwtX.gridBagAdd(rbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        AwtX.gridBagAdd(rbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, lst_bayeralg);
        AwtX.gridBagAdd(rbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, lst_orient);
        AwtX.gridBagAdd(rbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(rbox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // Processing box repeats the camera model through its own list (lst_cameramodel2) together
        // with the orientation, sharpen and Bayer controls.
        MuiBoxN abox = new MuiBoxN(_phr, "Processing", new GridBagLayout(), 3407872);
        AwtX.gridBagAdd(abox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, lst_cameramodel2);
        AwtX.gridBagAdd(abox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, lst_orient);
        AwtX.gridBagAdd(abox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, ni_sharpen);
        AwtX.gridBagAdd(abox, 0, -1/*REL*/, 1, 1, GridBagConstraints.EAST, lst_bayeralg);

	// Tabular cards
        // BEGIN Card layout
        card0 = new MuiCard (0x60000);
	// The card names "Capt", "Trig" and "Clr" are looked up by name in setMuiDisable, so renaming
	// a card here needs the same change there.
	card0.addCard(_phr, "Buf", "Capt Buf", box_bufs);
	card0.addCard(_phr, "Res", "Capt Res", rbox);
	card0.addCard(_phr, "Trig", "Capt Trig", tbox);
	// card0 is nested inside the Capt tab together with box_live.
	card = new MuiCard (0x140000);
	card.addCard(_phr, "Capt", new MuiBox1(_phr, "Capture",
	    new MuiBorderPanel(null, null, card0, null, box_live)));
	card.addCard(_phr, "Proc", abox);

	// White balance is added only for submodels 10502 and 32784, the same two that isColor
	// accepts; bit 64 is added for SV submodels.
	if (submodel0 == 10502 || submodel0 == 32784) {
	    pan_whitebalance2 = new WhiteBalanceV403Panel (this, pan_camctrl, xxlib0,
		imgobj0, imgworker0,
		PIXCIDXXSVV403Parms.keeper.wbparm[getUnitID()], 0x209 | (isSV (submodel) ? 64 : 0));
	    card.addCard(_phr, "Clr", "Color", new MuiBox1(_phr, "Color & White Balance", pan_whitebalance2));
	}
	card.addCard(_phr, "Agc", new MuiBox1(_phr, "Auto Gain & Exposure Control", pan_agc));
	card.addCard(_phr, "Norm", new MuiBox1(_phr, "Pixel Normalization", new PIXCIDXXGainOffsetPanel (xxlib0, imgobj0, imgworker0, false, false)));
	card.addCard(_phr, "Preset", pan_saved);

	// END Card layout
	swingSetLayout(new BorderLayout());
	// The camera control panel sits on the right and is titled with the caller's camera name.
	swingAdd ("East", new MuiBox1(camname, pan_camctrl));
	// The card set is titled with the board name when there is no image object, and otherwise with
	// the model name of the unit's configured model.
	swingAdd ("Center", new MuiBox1(imgobj0 == null ? xxlib0.getBoardName() : xxlib0.modelName (xxlib0.getConfModel (imgobj0.getUnitID()), true), card));

	// END Laying out

	pack ();
	setVisible (true);

	// Hooks are installed only after the window is packed and visible.
	setHooks ();
    }


    /**
     * When an image object exists, the format is first brought in line with the current widget
     * values, and only then does the superclass install its hooks.
     */
    protected synchronized void setHooks ()
    {
	if (imageobj != null) updateFromMui (null);

	super.setHooks ();
    }

    // BEGIN MuiAwt Framework

    public void dispose ()
    {
        // Saves the control panel's camera state, a clone of adjstate and, for an RS-232 style
        // panel, its serial parameters under this unit's ID, so the next constructor can restore
        // them.
        if (pan_camctrl != null) {
            try {
                // If the panel's state isn't of this camera's type, the ClassCastException is
                // ignored and the previously saved camera state stays.
                PIXCIDXXSVV403Parms.keeper.camstate [getUnitID()] = (SiliconVideoV403State) pan_camctrl.getCameraState ();
            }
            catch (ClassCastException exc) {}
            PIXCIDXXSVV403Parms.keeper.adjstate [getUnitID()] = (PIXCIDXXSVV403State) adjstate.clone ();
            if (pan_camctrl instanceof CameraControlRS232)
                PIXCIDXXSVV403Parms.keeper.i2cparm [getUnitID()] = (KxclibI2CSerialControlParms) pan_camctrl.getRS232Parms();
        }
	// The control panel is disposed only after its state has been read.
	if (pan_camctrl != null) pan_camctrl.dispose ();

        // White balance and AGC parameters are saved as copies, so later edits in the disposed
        // panels can't reach the keeper.
        if (pan_whitebalance2 != null)
            PIXCIDXXSVV403Parms.keeper.wbparm [getUnitID()] = pan_whitebalance2.getParmsCopy ();

        if (pan_agc != null)
            PIXCIDXXSVV403Parms.keeper.agcparm [getUnitID()] = (PIXCIDXXV403AGCParms) pan_agc.getParmsCopy ();

	super.dispose ();
    }

    // END MuiAwt Framework


    public static int getAdjustPanelType()
    {
	// Reports this panel as a custom camera panel type.
	return TYPECAMERACUSTOM;
    }


    /**
     * With src null every widget is read; the two model lists and the two rate inputs then share
     * fields, so lst_cameramodel2 and ni_trigerate win because they are read last. With a given
     * src only that widget's shared field is updated, which keeps its twin's older value from
     * overwriting the change.
     */
    void getMuiInput(Object src)
    {
        adjstate.triginput = lst_triggerinput.getTheVar().get();
        adjstate.trigmode = dox_mode.getTheVar().get();

        adjstate.bits = lst_bits.getTheVar().get();

	if (src == null || src == lst_cameramodel1) {
	    adjstate.cameraAndPixelFormat = lst_cameramodel1.getTheVar ().get();
	}

	if (src == null || src == lst_cameramodel2) {
	    adjstate.cameraAndPixelFormat = lst_cameramodel2.getTheVar ().get();
	}

	if (src == null || src == ni_framerate)
            adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
	if (src == null || src == ni_trigerate)
            adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

	super.getMuiInput (src);
    }


    /**
     * Pushes the current state into every widget, giving both model lists and both rate inputs the
     * same shared value.
     */
    void setMuiInput()
    {
        lst_videoMode.updateVar(((SiliconVideoV403State)camstate).videoMode);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triggerinput.updateVar(adjstate.triginput);
        dox_mode.updateVar(adjstate.trigmode);
        lst_bits.updateVar(adjstate.bits);
	lst_cameramodel1.updateVar (adjstate.cameraAndPixelFormat);
	lst_cameramodel2.updateVar (adjstate.cameraAndPixelFormat);

	super.setMuiInput ();
    }


    /**
     * Turns widgets on or off from the camera mode and trigger settings; if any trigger widget
     * becomes active where it wasn't before, the dialog jumps to the Capt/Trig tab.
     */
    void setMuiDisable (CameraState _camstate0, Kpxvidstate kpxvidstate0)
    {
        boolean was_framerate;
        boolean was_trigger;
        boolean was_mode;
        boolean was_trigrate;
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;

        // Video mode is editable only while the camera channel is open or offline.
        lst_videoMode.setActive (pan_camctrl.isChannelOpenOrOffline(), 0);
        // Sharpen and Bayer algorithm apply only when the color format 0x43 is selected.
        ni_sharpen.setActive (adjstate.cameraAndPixelFormat == 0x43, 0);
        lst_bayeralg.setActive (adjstate.cameraAndPixelFormat == 0x43, 0);
        // The Clr card exists only for the color submodels; any IllegalArgumentException from the
        // card lookup is swallowed so other panels carry on.
        try {
            if (card != null)
		card.setDisabledAndUnset (adjstate.cameraAndPixelFormat == 0x43, "Clr");
        }
        catch (IllegalArgumentException exc) {}

        // Active states are recorded before the update, so newly activated widgets can be detected
        // below.
        was_framerate = ni_framerate.getActive ();
        was_trigger = lst_triggerinput.getActive ();
        was_mode = dox_mode.getActive ();
        was_trigrate = ni_trigerate.getActive ();

        // The frame rate applies only in the board-controlled 'sse' mode with continuous exposures
        // and no trigger input.
        ni_framerate.setActive (camstate0.videoMode == IntX.CCC('s', 's', 'e')
                && adjstate.trigmode == 'c'
                && adjstate.triginput == 'n', 0);
        lst_triggerinput.setActive (camstate0.videoMode == IntX.CCC('s', 's', 'e'), 0);
        dox_mode.setActive (camstate0.videoMode == IntX.CCC('s', 's', 'e'), 0);
        // && binds tighter than ||, so the period input is active either in 'sse' mode with single
        // shot or whenever an edge trigger ('+' or '-') is chosen, whatever the mode.
        ni_trigerate.setActive (camstate0.videoMode == IntX.CCC('s', 's', 'e')
                && adjstate.trigmode == 's'
                || adjstate.triginput == '+'
                || adjstate.triginput == '-', 0);

        // Uses the same condition as ni_trigerate, so the shown widget of the pair is the one that
        // can be active: 't' for the retrigger period, 'f' otherwise.
        flp_framerate.setFlip (camstate0.videoMode == IntX.CCC('s', 's', 'e')
                && adjstate.trigmode == 's'
                || adjstate.triginput == '+'
                || adjstate.triginput == '-' ? 't' : 'f');

        // For usability, switch cards if a trigger input becomes active.
        if ((!was_framerate && ni_framerate.getActive ())
                || (!was_trigger && lst_triggerinput.getActive ())
                || (!was_mode && dox_mode.getActive ())
                || (!was_trigrate && ni_trigerate.getActive ()))
        {
            // Both cards are needed because Trig is a sub-tab of Capt; during construction both
            // are null and the jump is skipped.
            try {
                if (card != null)
                if (card0 != null) {
                    card.setCard ("Capt");
                    card0.setCard ("Trig");
                }
            }
            catch (IllegalArgumentException exc) {}
        }

	// AGC, like video mode, is usable only while the camera channel is open or offline.
	if (pan_agc != null)
	    pan_agc.setActive (pan_camctrl.isChannelOpenOrOffline ());

	super.setMuiDisable(_camstate0, kpxvidstate0);
    }


    /**
     * Bounds both rate inputs to [0.005, maxframerate] and clamps the stored rate into that range;
     * for example, with a maximum of 60, a rate of 100 becomes 60 and a rate of 0.001 becomes
     * 0.005.
     */
    void setMuiConstraints (CameraState _camstate0, Kpxvidstate kpxvidstate0)
    {
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;
        double minfreq;
        double maxfreq;

        minfreq = 0.005d;
	maxfreq = adjstate.maxframerate;

        ni_framerate.setConstraintsAndFix (new MoiConstraintDbl
            (minfreq, maxfreq));
        ni_trigerate.setConstraintsAndFix (new MoiConstraintDbl
            (minfreq, maxfreq));
            
        // The clamp also runs when a widget is inactive, so ratecalc never starts from an
        // out-of-range rate.
        adjstate.framerate = Math.min (maxfreq, Math.max (minfreq, adjstate.framerate));
        
	super.setMuiConstraints(_camstate0, kpxvidstate0);
    }


    // BEGIN helpers
    void formatToCameraAndWidgets (CameraState _camstate0, Kpxvidstate kpxvidstate0)
    {
        // Reads a loaded video format back into the camera state and adjstate, in effect the
        // inverse of widgetsToCameraAndFormat and ratecalc: video mode, pixel clock, AOI size,
        // bits, trigger bits and frame rate.
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;

	// camera format to camera and widgets
        if (kpxvidstate0.vidformat.fgcamdope[0] != 0 && lst_videoMode.hasItem (kpxvidstate0.vidformat.fgcamdope[0])) {
            // The mode is accepted only if it is nonzero and one of the list's codes, so an
            // unknown code in a format leaves camstate.videoMode as it was.
            camstate0.videoMode = kpxvidstate0.vidformat.fgcamdope[0];
        }
	
	// The clock is stored as a ratio, and both parts must be nonzero; cameraToFormatAndWidgets
	// writes kHz over 1000, so 66000/1000 reads back as 66.0.
	if (kpxvidstate0.vidformat.as.pixelclkfreq[0] != 0 && kpxvidstate0.vidformat.as.pixelclkfreq[1]!= 0)
        {
		camstate0.pixelClkFreq = (double)kpxvidstate0.vidformat.as.pixelclkfreq[0] / (double)kpxvidstate0.vidformat.as.pixelclkfreq[1];        
        }

        camstate0.aoiHeight = kpxvidstate0.vidformat.yviddim[1];
        camstate0.aoiWidth  = kpxvidstate0.vidformat.xviddim[1];
	
	// The second pixbits entry is the one read back; widgetsToCameraAndFormat writes the same bit
	// depth to both.
	adjstate.bits = kpxvidstate0.vidformat.dat.pixbits[0][0][1];
	
        // pixelClkFreq is in MHz; when it is still zero the tick length is computed for a 66 MHz
        // clock.
        double pixelclkfreq = 66000000.0d;
	if(camstate0.pixelClkFreq!=0) pixelclkfreq= camstate0.pixelClkFreq*1.0E6d;
        
	// Decodes PRINC bits 0, 1 and 4 as the reverse of the encoding in widgetsToCameraAndFormat:
	// bit 1 alone means continuous with no trigger, bits 0 and 1 mean an edge trigger with bit 4
	// choosing the falling edge, and no low bits means button-triggered single shot. Other values
	// such as 0x01 leave both fields unchanged.
	switch (kpxvidstate0.xcdxxformat.PRINC & 0x13)
        {
        case 0x00:
        case 0x10:
            adjstate.triginput = 'b';
            adjstate.trigmode = 's';
            break;
        case 0x02:
        case 0x12:
            adjstate.triginput = 'n';
            adjstate.trigmode = 'c';
            break;
	case 0x03:
            adjstate.triginput = '+';
            adjstate.trigmode = 's';
            break;
	case 0x13:
            adjstate.triginput = '-';
            adjstate.trigmode = 's';
            break;
        }

        // One register tick lasts 2 clock periods, or 1024 when fpgaCL2E1Series(model) holds,
        // matching ratecalc.
        double eox_lpf = 2/pixelclkfreq;
	if(fpgaCL2E1Series(model)) //for camlink2e1
            eox_lpf =1024/pixelclkfreq;
        
	// Registers are masked to 16 bits because ratecalc stores them through a short cast, where
	// values above 32767 wrap negative.
	int period_exsync = kpxvidstate0.xcdxxformat.exsync & 0xFFFF;
        int period_ppri = kpxvidstate0.xcdxxformat.prin & 0xFFFF;
        int period_shift = (kpxvidstate0.xcdxxformat.PRINC
            & 0x380) >> 7;
        // Frame period = (exsync + prin ticks) * tick * 2^shift; for example 41250 + 1000 ticks at
        // 66 MHz (tick 30.3 ns) with shift 3 gives about 10.24 ms, or roughly 97.6 frames per
        // second.
        double exsync = period_exsync * eox_lpf * Math.pow (2d, period_shift);
        double expri = period_ppri * eox_lpf * Math.pow (2d, period_shift);

        // A zero total period leaves the previous frame rate in place instead of dividing by zero.
        if (exsync + expri != 0d) {
            adjstate.framerate = 1/(exsync + expri);
        }
        
        framemode(kpxvidstate0);	        

	super.formatToCameraAndWidgets (_camstate0, kpxvidstate0);

        // Read back normalized camera format into state.
        uploadCameraToFormat(_camstate0, kpxvidstate0);
    }


    /**
     * Applies the camera state to the format: pixel clock ratio, AOI size rounded to legal
     * multiples, master-mode trigger limits, rate registers and the mode code.
     */
    void cameraToFormatAndWidgets (CameraState _camstate0, Kpxvidstate kpxvidstate0)
    {
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;

	// camera to camera format
	//
        int freq = (int) (camstate0.pixelClkFreq * 1000d);
        // The clock is stored as kHz over 1000, so for example 66.0 MHz becomes 66000/1000; the
        // int cast truncates below 1 kHz.
        int freq_scale = 1000 /* kHz */;
        // Live capture is stopped (without force) only when either clock ratio actually changes,
        // before the new values are written.
        if (kpxvidstate0.vidformat.is.pixelclkfreq[0] != freq
            || kpxvidstate0.vidformat.is.pixelclkfreq[1] != freq_scale
            || kpxvidstate0.vidformat.as.pixelclkfreq[0] != freq
            || kpxvidstate0.vidformat.as.pixelclkfreq[1] != freq_scale)
        {
            if (imagevorker != null) {
                ImageVorkerVideoControl imgvorker_vidcntl = imagevorker.getVideoControl ();
                if (imgvorker_vidcntl != null)
                    imgvorker_vidcntl.goAbortLive (false /* force */);
            }
        }
	kpxvidstate0.vidformat.is.pixelclkfreq[0] = freq;
	kpxvidstate0.vidformat.is.pixelclkfreq[1] = freq_scale;
	kpxvidstate0.vidformat.as.pixelclkfreq[0] = freq;
	kpxvidstate0.vidformat.as.pixelclkfreq[1] = freq_scale;

        // AOI sizes must be multiples of both the camera's step and the format's sample step
        // (treated as 1 when zero); for example steps of 8 and 4 give a multiple of 8.
        int aoimodwidth = IntX.lcm (camstate0.MODWIDTH,
            Math.max (1, kpxvidstate0.vidformat.xdatdim[3]));
        int aoimodheight = IntX.lcm (camstate0.MODHEIGHT,
            Math.max (1, kpxvidstate0.vidformat.ydatdim[3]));
        // Width rounds down to that multiple but never below it; with a multiple of 8, 645 becomes
        // 640 and 5 becomes 8.
        camstate0.aoiWidth = Math.max (aoimodwidth, aoimodwidth
            * (camstate0.aoiWidth / aoimodwidth));
        camstate0.aoiHeight = Math.max (aoimodheight, aoimodheight
            * (camstate0.aoiHeight / aoimodheight));
        kpxvidstate0.vidformat.yviddim[1] = camstate0.aoiHeight;
        kpxvidstate0.vidformat.xviddim[1] = camstate0.aoiWidth;

	// Master modes run the camera itself, so the board is set to single shot with no trigger and
	// PRINC bits 0 and 1 are cleared.
	if (camstate0.videoMode == IntX.CCC('m', 'c', 'i')
	    || camstate0.videoMode == IntX.CCC('m', 'c', 'e'))
	{
	    // Master modes: single shot without external trigger.
	    adjstate.trigmode = 's';
	    adjstate.triginput = 'n';
	    kpxvidstate0.xcdxxformat.PRINC &= ~3;
	}
	else if (camstate0.videoMode == IntX.CCC('s', 'c', 'e')) {
	    // 'sce' is stored as 'sse', so later code only has to test for 'sse'.
	    camstate0.videoMode = IntX.CCC('s', 's', 'e');
	}

        // ratecalc runs after the mode is final, since it writes rate registers only in 'sse'
        // mode.
        ratecalc(_camstate0, kpxvidstate0);

	framemode(kpxvidstate0);
        // The final mode code is stored in the format, where formatToCameraAndWidgets reads it
        // back.
        kpxvidstate0.vidformat.fgcamdope[0] = camstate0.videoMode;

	super.cameraToFormatAndWidgets(_camstate0, kpxvidstate0);

        // Read back normalized camera format into state.
        uploadCameraToFormat(_camstate0, kpxvidstate0);
    }


    /**
     * Applies widget edits to the camera state and format: default format for a newly chosen
     * mono/color model, bit depth, trigger bits and rate registers, with conflicting trigger
     * choices corrected on the way.
     */
    void widgetsToCameraAndFormat (CameraState _camstate0,
	Kpxvidstate kpxvidstate0, Object src)
    {
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;

        if ((src == lst_cameramodel1 || src == lst_cameramodel2)
            && pxlib != null)
        {
            // Auto-select an appropriate format.
            try {
                // Only when a camera-model list fired: a default state is built for the mono or
                // color twin of this submodel, and its Bayer, color space, data and offset
                // settings are copied over; errors are posted and the rest of the method still
                // runs.
                Kpxvidstate vidstate2 = new Kpxvidstate();
                Kpxdevinfo dinfo = new Kpxdevinfo ();
                dinfo.model = 5;
                // A format value other than 1 or 67 leaves camstate.isColor and dinfo.submodel
                // unset.
                switch (adjstate.cameraAndPixelFormat) {
                case 1:
                    camstate0.isColor = false;
                     dinfo.submodel = monoModelOf(submodel);
                    break;
                case 67:
                    camstate0.isColor = true;
                     dinfo.submodel = colorModelOf(submodel);
                    break;
                }
                pxlib.initStateCopy (0 /* frame grabber unit */, 0 /* channel */,
                    vidstate2, dinfo, "default", 31232);
                kpxvidstate0.vidimage.bp
                    = vidstate2.vidimage.bp;
                // The Bayer algorithm setting is taken from the newly copied Bayer parameters.
                captadjparms.bayeralg
                    = kpxvidstate0.vidimage.bp.arg[0];
                kpxvidstate0.vidimage.cs = vidstate2.vidimage.cs;
                kpxvidstate0.vidformat.dat = vidstate2.vidformat.dat;
                kpxvidstate0.vidformat.xvidoffset = vidstate2.vidformat.xvidoffset;
                kpxvidstate0.vidformat.yvidoffset = vidstate2.vidformat.yvidoffset;
            }
            catch (JpxerrnoException exc) {
                ErrLog.post ((Component) this, (Exception) exc);                
            }            
        }

        //  Adjust variables if valid requests are made.

	kpxvidstate0.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	// More than 8 bits uses 2 bytes per pixel and a horizontal sample step of 2, otherwise 1 byte
	// and a step of 4; that step feeds the AOI rounding in cameraToFormatAndWidgets.
	kpxvidstate0.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
        if (adjstate.bits > 8) {
	    kpxvidstate0.vidformat.dat.pixmems[0] = 2;
	    kpxvidstate0.vidformat.xviddim[3] = 2;
	    kpxvidstate0.vidformat.xdatdim[3] = 2;
        }
        else {
	    kpxvidstate0.vidformat.dat.pixmems[0] = 1;
	    kpxvidstate0.vidformat.xviddim[3] = 4;
	    kpxvidstate0.vidformat.xdatdim[3] = 4;
        }

        // Leaves PRINC holding only bit 0x800 (set), with prin cleared, so every trigger and rate
        // bit below is rebuilt from adjstate.
        kpxvidstate0.xcdxxformat.PRINC &= 0x800;
        kpxvidstate0.xcdxxformat.prin = 0;
        kpxvidstate0.xcdxxformat.PRINC |= 0x800;

	// Don't allow master mode.
        if (adjstate.trigmode == 's'
            && adjstate.triginput == 'n')
        {
            // Illegal/unsupported master mode
            if (src == lst_triggerinput)
                adjstate.trigmode = 'c';
            else
                adjstate.triginput = 'b';
        }
        // Single shot with no input is a master mode, which is not allowed, so one of the two
        // fields is corrected: choosing "None" switches to continuous, any other change falls back
        // to the Snap button. Choosing an external trigger forces single shot.
        if (src == lst_triggerinput && pxlib != null) {
            // Don't allow free-running periodic exposures with trigger mode.
            if (adjstate.triginput != 'n')
                adjstate.trigmode = 's';
        }
        // Choosing continuous clears the trigger input, since continuous exposures can't be
        // externally triggered.
        if (src == dox_mode && pxlib != null) {
            // Don't allow external trigger with continuous mode.
            if (adjstate.trigmode == 'c')
                adjstate.triginput = 'n';
        }

	// Single shot or continuous per Adjust Panel.
        if (adjstate.trigmode == 'c')
            kpxvidstate0.xcdxxformat.PRINC |= 2;

	// External trigger per Adjust Panel.  Note prior adjustments for
	// master mode.
	switch (adjstate.triginput)
	{
	// No trigger keeps bit 1, which is set only for continuous mode.
	case 'n':
            kpxvidstate0.xcdxxformat.PRINC &= ~1;
	    break;
	// Button trigger clears both low bits, which formatToCameraAndWidgets reads back as
	// button/single shot.
	case 'b':
	    kpxvidstate0.xcdxxformat.PRINC &= ~1;
	    kpxvidstate0.xcdxxformat.PRINC &= ~2;
	    break;
	// Rising edge sets bits 0 and 1 and clears bit 0x10; falling edge differs only by setting
	// 0x10.
	case '+':
	    kpxvidstate0.xcdxxformat.PRINC |= 1;
	    kpxvidstate0.xcdxxformat.PRINC &= ~0x10;
	    kpxvidstate0.xcdxxformat.PRINC |= 2;
	    break;
	case '-':
	    kpxvidstate0.xcdxxformat.PRINC |= 1;
	    kpxvidstate0.xcdxxformat.PRINC |= 0x10;
	    kpxvidstate0.xcdxxformat.PRINC |= 2;
	    break;
	default:
	    break;
	}
        // Rate registers are computed after the trigger bits are final; framemode then reads PRINC
        // bit 0 and trigmode.
        ratecalc(_camstate0, kpxvidstate0);

	framemode(kpxvidstate0);

	super.widgetsToCameraAndFormat(_camstate0, kpxvidstate0, src);

        // Read back normalized camera format into state.
        uploadCameraToFormat(_camstate0, kpxvidstate0);
    }


    /**
     * Converts exposure and frame rate into two 16-bit tick counts plus a shared power-of-two
     * scale in PRINC bits 7-9; outside 'sse' mode, or with a zero clock, both counts are 1 and the
     * scale is 0.
     */
    private void ratecalc (CameraState _camstate0,
        Kpxvidstate kpxvidstate0)
    {
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;
        double exsync = 1d;
        double expri = 1d;
        double eox_lpf;
        int period_shift = 0;
        
        double pixelclkfreq;

	// Clears the scale field 0x380 and bit 0x4, along with the low 16 bits of both period
	// registers, before they are set again.
	kpxvidstate0.xcdxxformat.PRINC
	    &= ~0x384;
        kpxvidstate0.xcdxxformat.prin &= ~0xFFFF;
        kpxvidstate0.xcdxxformat.EXSYNC
            &= ~0;
        kpxvidstate0.xcdxxformat.exsync &= ~0xFFFF;

        if (camstate0.videoMode == IntX.CCC('s', 's', 'e')
            && camstate0.pixelClkFreq != 0d)
        {
            // Bit 0x4 is set only when the board controls exposure.
            kpxvidstate0.xcdxxformat.PRINC |= 4;

            // pixelClkFreq is in MHz, so this is one clock period in seconds.
            pixelclkfreq = 1/(camstate0.pixelClkFreq * 1.0E6d);
	    
            eox_lpf = 2 * pixelclkfreq;
	    if(fpgaCL2E1Series(model)) //for camlink2e1
                eox_lpf = 1024/(camstate0.pixelClkFreq * 1.0E6d);
            // Exposure in ms becomes seconds and then ticks; for example 10 ms at 66 MHz (tick
            // 30.3 ns) is about 330000 ticks.
            expri = camstate0.exposure /* ms */ / 1000d;
	    
            expri = expri / eox_lpf;

            // The ceiling comes from the control panel, and the rate is lowered to it before the
            // period is split.
            adjstate.maxframerate = pan_camctrl.infoFrameRateCorrected(camstate0);
            adjstate.framerate = Math.min (adjstate.framerate,
                adjstate.maxframerate);
            // The rest of the frame period after the exposure, but at least one maximum-rate
            // period, so frames are never shorter than the camera allows.
            exsync = Math.max (1/(adjstate.framerate * eox_lpf) - expri,
                1/(adjstate.maxframerate * eox_lpf));
	    // The rate is recomputed from the whole-tick split, so the stored value matches what the
	    // registers produce.
	    adjstate.framerate = 1/((exsync + expri) * eox_lpf);

            // Increase scaling if too small of range for any one period.
            for (; period_shift < 7
                && ((int) expri > 65535 || (int) exsync > 65535)
                ;
                period_shift++, expri /= 2, exsync /= 2)
            ;
            // At the largest scale, counts still too big are capped at 65535, which makes the
            // period shorter than requested.
            if (period_shift >= 7) {
                period_shift = 7;
                expri = Math.min (expri, 65535);
                exsync = Math.min (exsync, 65535);
            }
        }

        // At least one tick each; exsync holds the exposure count and prin the remaining period,
        // and the short cast keeps the low 16 bits.
        kpxvidstate0.xcdxxformat.exsync = (short) (int) Math.max (expri, 1);
        kpxvidstate0.xcdxxformat.prin = (short) (int) Math.max (exsync, 1);
        kpxvidstate0.xcdxxformat.PRINC |= period_shift << 7;
        
	// The achieved rate is also stored as a ratio in the format.
	kpxvidstate0.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);          
    }


    /**
     * Sets the field periodicity from video mode and trigger bits: 1 outside 'sse', 8 for an edge
     * trigger with continuous, 2 for an edge trigger with single shot, 1 for continuous with no
     * trigger, 4 for button trigger. Other bit patterns leave it unchanged.
     */
    private void framemode(Kpxvidstate kpxvidstate0)
    {
	//for framemode
	if (((SiliconVideoV403State)camstate).videoMode != IntX.CCC('s', 's', 'e')) {
            kpxvidstate0.vidformat.is.fieldperiodicity = 1;
        }
        else if ((kpxvidstate0.xcdxxformat.PRINC & 1) == 1
                    && adjstate.trigmode == 'c') {
                kpxvidstate0.vidformat.is.fieldperiodicity = 8;
        }
        else if ((kpxvidstate0.xcdxxformat.PRINC & 1) == 1
                    && adjstate.trigmode == 's') {
                kpxvidstate0.vidformat.is.fieldperiodicity = 2;
        }
        else if ((kpxvidstate0.xcdxxformat.PRINC & 3)
            == 2)
        {
                kpxvidstate0.vidformat.is.fieldperiodicity = 1;
        }
        else if ((kpxvidstate0.xcdxxformat.PRINC & 3)
            == 0)
        {
                kpxvidstate0.vidformat.is.fieldperiodicity = 4;
        }
    }
    // END helpers

    public void muiAction (Object source, Object event, Object extra)
    {
        // The video mode belongs to the camera control panel; its list is updated and its handler
        // run, and nothing else is done here.
        if (source == lst_videoMode) {
	    pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
	    pan_camctrl.muiAction (pan_camctrl.lst_videoMode, null);
	    return;
        }
        // A camera reset event is consumed without further handling.
        if (event instanceof String && ((String) event).equals ("Camera Reset")) {
	    if (imageobj != null) {}
	    return;
        }
        // Input widgets refresh adjstate before the generic handling in the superclass.
        if (source instanceof MuiInput) {
            getMuiInput (source);
        }

        super.muiAction1 (source, event);
    }


    // BEGIN UPLOADING

    private void uploadCameraToFormat (CameraState _camstate0,
        Kpxvidstate kpxvidstate0)
    {   
        // Copies the control panel's serial upload stream into the format's control data, starting
        // at cntlcntinit, so the stream is sent with the format; every conversion method ends
        // here.
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;

        byte[] temp;
        
        if (pan_camctrl == null) return;

        try {
            temp = pan_camctrl.getUploadDataStream ();
            // If the stream doesn't fit after cntlcntinit, arraycopy throws, and a "doesn't fit"
            // message is posted instead.
            System.arraycopy (temp, 0, kpxvidstate0.camcntl.cntldata8,
                kpxvidstate0.camcntl.cntlcntinit, temp.length);
            kpxvidstate0.camcntl.cntlcntadj = temp.length;
            // Timeout and retries only ever increase here, so a larger value set elsewhere is
            // kept; one retry is added to the panel's count.
            kpxvidstate0.camcntl.cntlrcvtout = Math.max
                (kpxvidstate0.camcntl.cntlrcvtout,
                pan_camctrl.getUploadDataTimeout());
            kpxvidstate0.camcntl.cntlretries = Math.max
                (kpxvidstate0.camcntl.cntlretries,
                pan_camctrl.getUploadDataRetries () + 1);
        }
        catch (ArrayIndexOutOfBoundsException exc) {
            ErrLog.postError ((Component) this, mesgCamDataNotFit);
        }
        catch (SerialControlException exc) {
            ErrLog.post ((Component) this, exc);
        }        
    }


    /**
     * Reverse of uploadCameraToFormat: hands the stored control bytes back to the camera panel,
     * but only for control mode 2 and a nonzero byte count.
     */
    void downloadFormatToCamera (CameraState _camstate0,
        Kpxcamcntl kpxcamcntl0)
    {
        if (pan_camctrl == null) return;

        if (kpxcamcntl0.cntlmode != 2) {
            // Unsupported camera data protocol.
        }
        else if (kpxcamcntl0.cntlcntadj != 0) {
            try {
                // A copy of exactly cntlcntadj bytes is taken from cntlcntinit onward.
                byte[] data = new byte [kpxcamcntl0.cntlcntadj];
                System.arraycopy (kpxcamcntl0.cntldata8,
                    kpxcamcntl0.cntlcntinit, data, 0, data.length);
                pan_camctrl.setUploadDataStream (data);
            }
            catch (SerialControlException exc) {
                ErrLog.post ((Component) this, exc);
            }
        }
    }
    // END UPLOADING


    private String cameraName(int submodel)
    {
        // Name strings for the four submodel codes this class recognises; any other code gives an
        // empty string.
        switch (submodel) {
            case 10501       : return "MT9V403";
            case 10502       : return "MT9V403C";
            case 32783       : return "SV9V403";
            case 32784       : return "SV9V403C";
        }
        return "";
    }

    /**
     * Maps either member of a mono/color pair to its mono code; an unknown code throws
     * IllegalArgumentException, which the JpxerrnoException handler in widgetsToCameraAndFormat
     * does not catch.
     */
    private int monoModelOf(int submodel)
    {
        switch (submodel) {
            case 10501       : return 10501;
            case 10502       : return 10501;
            case 32783       : return 32783;
            case 32784       : return 32783;
        }
        throw (new IllegalArgumentException());
    }

    /**
     * Same pairing as monoModelOf, returning the color code.
     */
    private int colorModelOf(int submodel)
    {
        switch (submodel) {
            case 10501       : return 10502;
            case 10502       : return 10502;
            case 32783       : return 32784;
            case 32784       : return 32784;
        }
        throw (new IllegalArgumentException());
    }


    /**
     * True only for 32783 and 32784, which get the two-mode list and extra panel flags.
     */
    private boolean isSV(int submodel)
    {
        switch (submodel) {
        case 10501       : return false;
        case 10502       : return false;
        case 32783       : return true;
        case 32784       : return true;
        }
        return false;
    }

    /**
     * True only for 10502 and 32784; unknown codes count as mono.
     */
    private boolean isColor(int submodel)
    {
        switch (submodel) {
        case 10501       : return false;
        case 10502       : return true;
        case 32783       : return false;
        case 32784       : return true;
        }
        return false;
    }

    /**
     * Sets the camera AOI from a view window, or the full sensor when viewcamera0 is null,
     * rounding to legal multiples, and then writes the size to the format.
     */
    protected void aoiToWidgetsAndCameraAndFormat (CameraState _camstate0,
        Kpxvidstate kpxvidstate0, Jpxywindow viewall0, Jpxywindow viewwindow0,
        Jpxywindow viewcamera0)
    {
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;
        int aoimodwidth;
        int aoimodheight;

        if (viewcamera0 == null) {
	    camstate0.aoiLeft = 0;
	    camstate0.aoiTop = 0;
	    camstate0.aoiWidth = camstate0.MAXWIDTH;
	    camstate0.aoiHeight = camstate0.MAXHEIGHT;
        }
        else {
            // Same multiples as in cameraToFormatAndWidgets; left and top round down, and width
            // and height round down with one multiple as the minimum, so with a multiple of 4 an
            // offset of 10 becomes 8.
            aoimodwidth = IntX.lcm (camstate0.MODWIDTH,
                Math.max (1, kpxvidstate0.vidformat.xdatdim[3]));
            aoimodheight = IntX.lcm (camstate0.MODHEIGHT,
                Math.max (1, kpxvidstate0.vidformat.ydatdim[3]));
	    camstate0.aoiLeft   = aoimodwidth
		* (viewcamera0.nwx / aoimodwidth);
	    camstate0.aoiTop    = aoimodheight
		* (viewcamera0.nwy / aoimodheight);
	    camstate0.aoiWidth  = Math.max (aoimodwidth, aoimodwidth
		* (viewcamera0.xdim() / aoimodwidth));
	    camstate0.aoiHeight = Math.max (aoimodheight, aoimodheight
		* (viewcamera0.ydim() / aoimodheight));
	    camstate0.aoiLeftCenter = 0;
	    camstate0.aoiTopCenter = 0;
        }

        // Sets all four vidres setmax sample fields to 3.
        kpxvidstate0.vidres.x.setmaxdatsamples = 3;
        kpxvidstate0.vidres.x.setmaxvidsamples = 3;
        kpxvidstate0.vidres.y.setmaxdatsamples = 3;
        kpxvidstate0.vidres.y.setmaxvidsamples = 3;

        kpxvidstate0.vidformat.yviddim[1] = camstate0.aoiHeight;
        kpxvidstate0.vidformat.xviddim[1] = camstate0.aoiWidth;

        // The control panel re-applies its limits to the new AOI through its height widget.
        pan_camctrl.setStateConstraints (pan_camctrl.ni_aoiHeight, camstate0);

        // Refreshes the serial stream in the format so it carries the new AOI.
        uploadCameraToFormat(_camstate0, kpxvidstate0);
    }



    /**
     * True only when both video and data samples equal the full sensor size in both directions.
     */
    protected boolean isCaptureSubEnabled (CameraState _camstate0,
        Kpxvidstate kpxvidstate0)
    {
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;

        if (kpxvidstate0.vidres.x.vidsamples == camstate0.MAXWIDTH
            && kpxvidstate0.vidres.x.datsamples == camstate0.MAXWIDTH
            && kpxvidstate0.vidres.y.vidsamples == camstate0.MAXHEIGHT
            && kpxvidstate0.vidres.y.datsamples == camstate0.MAXHEIGHT)
        {
            return true;
        }
        return false;
    }


    /**
     * True when the capture resolution matches the format's video size but is not the full sensor
     * in every sample count.
     */
    protected boolean isCaptureAllEnabled (CameraState _camstate0,
        Kpxvidstate kpxvidstate0)
    {
        SiliconVideoV403State camstate0 = (SiliconVideoV403State) _camstate0;

        if (kpxvidstate0.vidres.x.vidsamples == kpxvidstate0.vidformat.xviddim[1]
            && kpxvidstate0.vidres.y.vidsamples == kpxvidstate0.vidformat.yviddim[1])
        {
            if (kpxvidstate0.vidres.x.vidsamples == camstate0.MAXWIDTH
                && kpxvidstate0.vidres.x.datsamples == camstate0.MAXWIDTH
                && kpxvidstate0.vidres.y.vidsamples == camstate0.MAXHEIGHT
                && kpxvidstate0.vidres.y.datsamples == camstate0.MAXHEIGHT)
            {
                return false;
            }
            else
                return true;
        }
        return false;
    }



    /**
     * White-balance panel whose presets are filled by enumModeParms; option 0x1000 is always added
     * to the options passed on.
     */
    static class WhiteBalanceV403Panel extends PIXCIDXXWhiteBalance3Panel
    {
        private final PIXCIDXXSVV403Adjust2 owner;

        public WhiteBalanceV403Panel (PIXCIDXXSVV403Adjust2 owner0,
            CameraControlPanel cntl0, Kpxlib xxlib0, VideoImageObj imgobj0,
            ImageVorkerVideo imgworker0, PIXCIDXXWhiteBalanceParms prime0,
            int options0)
        {
            super(cntl0, xxlib0, imgobj0, imgworker0, prime0,
		options0 | 0x0000001000);
            owner = owner0;
        }


	/**
	 * Fills the preset for one menu index and returns false when indexToTriplet gives -1, so
	 * callers can enumerate indices until false.
	 */
	protected boolean enumModeParms (int index0, PIXCIDXXWhiteBalanceParms.WBC whitebalanceparms0)
        {
            if (indexToTriplet (index0) == -1)
                return false;

            // The triplet packs pattern in bits 16-23, color mode in bits 8-15 and a Bayer variant
            // in bits 0-7.
            int pattern = (indexToTriplet (index0) >> 16) & 0xFF;
            int colormode = (indexToTriplet (index0) >> 8) & 0xFF;
            int hswing = (indexToTriplet (index0) >> 0) & 0xFF;

            whitebalanceparms0.vidimage = new Kpxvidimage();

	    // The Bayer argument is chosen only when option 0x200 is clear; the outer constructor
	    // passes 0x209, which has 0x200 set.
	    if ((options & 0x200) == 0) {
		// Bayer sub (2x2) pattern
		switch (hswing) {
		case 0 : whitebalanceparms0.vidimage.bp.arg[0] =
		    0x1B;
		    break;
		case 1 : whitebalanceparms0.vidimage.bp.arg[0] =
		    0x33;
		    break;
		case 2 : whitebalanceparms0.vidimage.bp.arg[0] =
		    0x0F;
		    break;
		case 3 : whitebalanceparms0.vidimage.bp.arg[0] =
		    0x12;
		    break;
		case 4 : whitebalanceparms0.vidimage.bp.arg[0] =
		    0x00;
		    break;
		default :
		    break;
		}
	    }

            whitebalanceparms0.vidimage.cs.mode = 0;

	    // Cases are keyed by pattern * _ncqmodes() + colormode; each odd case sets color space
	    // mode 1 and then falls into the even case below it for the shared calibration values.
	    switch (pattern * _ncqmodes() + colormode) {
	    case 3 :
		whitebalanceparms0.vidimage.cs.mode = 1;
		// fall through
	    case 2 :
		whitebalanceparms0.vidimage.cs.order = 1;
		whitebalanceparms0.vidimage.wb.mode = 3;
		whitebalanceparms0.vidimage.wb.brightreference[0][0] = 3607;
		whitebalanceparms0.vidimage.wb.brightreference[0][1] = 4599;
		whitebalanceparms0.vidimage.wb.brightreference[0][2] = 2992;
		whitebalanceparms0.vidimage.wb.brighttarget[0][0] = 4090;
		whitebalanceparms0.vidimage.wb.brighttarget[0][1] = 4122;
		whitebalanceparms0.vidimage.wb.brighttarget[0][2] = 4186;
		whitebalanceparms0.vidimage.wb.darkreference[0][0] = 0;
		whitebalanceparms0.vidimage.wb.gamma[0][0] = 1000;

                whitebalanceparms0.ccintorgb[1][1] = 0.8206178545951843d;
                whitebalanceparms0.ccintorgb[1][2] = 0.1323084682226181d;
                whitebalanceparms0.ccintorgb[1][3] = 0.002593324054032564d;
                whitebalanceparms0.ccintorgb[1][4] = 0.0;

                whitebalanceparms0.ccintorgb[2][1] = -0.27968981862068176d;
                whitebalanceparms0.ccintorgb[2][2] = 1.3865323066711426d;
                whitebalanceparms0.ccintorgb[2][3] = -0.07382438331842422d;
                whitebalanceparms0.ccintorgb[2][4] = 0.0;

                whitebalanceparms0.ccintorgb[3][1] = 0.047094691544771194d;
                whitebalanceparms0.ccintorgb[3][2] = -0.7832496166229248d;
                whitebalanceparms0.ccintorgb[3][3] = 1.6828042268753052d;
                whitebalanceparms0.ccintorgb[3][4] = 0.0;

		whitebalanceparms0.saturation = 100;
		break;
	    case 5 :
		whitebalanceparms0.vidimage.cs.mode = 1;
		// fall through
	    case 4 :
		whitebalanceparms0.vidimage.cs.order = 1;
		whitebalanceparms0.vidimage.wb.mode = 3;
		whitebalanceparms0.vidimage.wb.brightreference[0][0] = 4040;
		whitebalanceparms0.vidimage.wb.brightreference[0][1] = 4411;
		whitebalanceparms0.vidimage.wb.brightreference[0][2] = 3077;
		whitebalanceparms0.vidimage.wb.brighttarget[0][0] = 4120;
		whitebalanceparms0.vidimage.wb.brighttarget[0][1] = 4152;
		whitebalanceparms0.vidimage.wb.brighttarget[0][2] = 4216;
		whitebalanceparms0.vidimage.wb.darkreference[0][0] = 0;
		whitebalanceparms0.vidimage.wb.gamma[0][0] = 1000;

                whitebalanceparms0.ccintorgb[1][1] = 1.199202060699463d;
                whitebalanceparms0.ccintorgb[1][2] = -0.46250656247138977d;
                whitebalanceparms0.ccintorgb[1][3] = 0.29250311851501465d;
                whitebalanceparms0.ccintorgb[1][4] = 0.0;

                whitebalanceparms0.ccintorgb[2][1] = -0.15133832395076752d;
                whitebalanceparms0.ccintorgb[2][2] = 0.7542698383331299d;
                whitebalanceparms0.ccintorgb[2][3] = 0.38415810465812683d;
                whitebalanceparms0.ccintorgb[2][4] = 0.0;

                whitebalanceparms0.ccintorgb[3][1] = 0.03975116088986397d;
                whitebalanceparms0.ccintorgb[3][2] = -0.7951918244361877d;
                whitebalanceparms0.ccintorgb[3][3] = 1.7453348636627197d;
                whitebalanceparms0.ccintorgb[3][4] = 0.0;

		whitebalanceparms0.saturation = 100;
		break;
	    case 7 :
		whitebalanceparms0.vidimage.cs.mode = 1;
		// fall through
            case 6 :
		whitebalanceparms0.vidimage.cs.order = 1;
		whitebalanceparms0.vidimage.wb.mode = 3;
		whitebalanceparms0.vidimage.wb.brightreference[0][0] = 4617;
		whitebalanceparms0.vidimage.wb.brightreference[0][1] = 4248;
		whitebalanceparms0.vidimage.wb.brightreference[0][2] = 2099;
		whitebalanceparms0.vidimage.wb.brighttarget[0][0] = 4096;
		whitebalanceparms0.vidimage.wb.brighttarget[0][1] = 4128;
		whitebalanceparms0.vidimage.wb.brighttarget[0][2] = 4064;
		whitebalanceparms0.vidimage.wb.darkreference[0][0] = 0;
		whitebalanceparms0.vidimage.wb.gamma[0][0] = 1000;

                whitebalanceparms0.ccintorgb[1][1] = 0.6140336990356445d;
                whitebalanceparms0.ccintorgb[1][2] = 0.4905398488044739d;
                whitebalanceparms0.ccintorgb[1][3] = -0.0802052691578865d;
                whitebalanceparms0.ccintorgb[1][4] = 0.0;

                whitebalanceparms0.ccintorgb[2][1] = -0.6384169459342957d;
                whitebalanceparms0.ccintorgb[2][2] = 1.7420344352722168d;
                whitebalanceparms0.ccintorgb[2][3] = -0.08892560005187988d;
                whitebalanceparms0.ccintorgb[2][4] = 0.0;

                whitebalanceparms0.ccintorgb[3][1] = -0.12878602743148804d;
                whitebalanceparms0.ccintorgb[3][2] = -1.3221116065979004d;
                whitebalanceparms0.ccintorgb[3][3] = 2.3113341331481934d;
                whitebalanceparms0.ccintorgb[3][4] = 0.0;

		whitebalanceparms0.saturation = 100;
		break;
	    // Any other key gives white balance mode 0, an identity color matrix, unit gamma and full
	    // saturation.
	    default :
		whitebalanceparms0.vidimage.cs.mode = 0;
		whitebalanceparms0.vidimage.cs.order = 1;
		whitebalanceparms0.vidimage.wb.mode = 0;
		whitebalanceparms0.vidimage.wb.gamma[0][0] = 1000;
		whitebalanceparms0.saturation = 100;
                PIXCIDXXWhiteBalance2Panel.setIdentity (whitebalanceparms0.ccintorgb);
		break;
	    }

	    // The calibrated matrix is copied into csintorgb only when a white-balance mode is active.
	    if (whitebalanceparms0.vidimage.wb.mode != 0) {
		// Installed matrix
		LinearAlgebra.copy (whitebalanceparms0.ccintorgb, whitebalanceparms0.csintorgb);
	    }

	    // Copy to color components in color spaces.

	    for (int count = 0; count < 2; count ++) {
		// Copies channel 0 gamma and dark reference to all three channels, and channel-wise bright
		// targets and references from row 0, into rows 0 and 1.
		whitebalanceparms0.vidimage.wb.gamma[count][0]
		    = whitebalanceparms0.vidimage.wb.gamma[count][1]
		    = whitebalanceparms0.vidimage.wb.gamma[count][2]
		    = whitebalanceparms0.vidimage.wb.gamma[0][0];
		whitebalanceparms0.vidimage.wb.darkreference[count][0]
		    = whitebalanceparms0.vidimage.wb.darkreference[count][1]
		    = whitebalanceparms0.vidimage.wb.darkreference[count][2]
		    = whitebalanceparms0.vidimage.wb.darkreference[0][0];
		whitebalanceparms0.vidimage.wb.brighttarget[count][0] 
		    = whitebalanceparms0.vidimage.wb.brighttarget[0][0];
		whitebalanceparms0.vidimage.wb.brighttarget[count][1]
		    = whitebalanceparms0.vidimage.wb.brighttarget[0][1];
		whitebalanceparms0.vidimage.wb.brighttarget[count][2]
		    = whitebalanceparms0.vidimage.wb.brighttarget[0][2];
		whitebalanceparms0.vidimage.wb.brightreference[count][0]
		    = whitebalanceparms0.vidimage.wb.brightreference[0][0];
		whitebalanceparms0.vidimage.wb.brightreference[count][1]
		    = whitebalanceparms0.vidimage.wb.brightreference[0][1];
		whitebalanceparms0.vidimage.wb.brightreference[count][2]
		    = whitebalanceparms0.vidimage.wb.brightreference[0][2];
	    }

	    return true;
	}

    }


    /**
     * AGC panel for this camera: adds gain, exposure and pixel clock limits, control selection and
     * priority to the generic AGC panel, and implements one adjustment step in run1.
     */
    static class AGCPanel extends PIXCIDXXAGCPanel
    {
        protected PIXCIDXXSVV403Adjust2 adjust;
        protected SiliconVideoV403State cam_state;
        protected SiliconVideoV403Control cam_ctrl;
        protected PIXCIDXXV403AGCParms parms;
        protected SerialControlParms rs232parms;
        protected MuiFlip flp_parms;
        protected MuiFlip flp_btn;
        protected MuiButton btn_advanced;
        protected MuiButton btn_standard;

        protected MuiNumInput ni_minexp;
        protected MuiNumInput ni_maxexp;
        protected MuiNumInput ni_mingain;
        protected MuiNumInput ni_maxgain;
        protected MuiGOnInput gon_control;
        protected MuiNumInput ni_minclk;
        protected MuiNumInput ni_maxclk;
        protected MuiListInput lst_priority;

	private final PIXCIDXXSVV403Adjust2 owner;

        public AGCPanel (PIXCIDXXSVV403Adjust2 owner0,
            PIXCIDXXSVV403Adjust2 adjust0, 
            SiliconVideoV403State cam_state0, SiliconVideoV403Control cam_ctrl0,
            PIXCIDXXV403AGCParms parms0, SerialControlParms rs232parms0)
        {
            // Uses the given parameters or, when null, a keeper copy; level 2 goes to the
            // superclass.
            super(adjust0.pxlib, adjust0.imageobj, adjust0.imagevorker,
                cam_ctrl0, (PIXCIDXXV403AGCParms) (parms0 != null
                ? parms0 : PIXCIDXXV403AGCParms.getKeeperCopy ()), 2/*level*/);

            owner = owner0;
            adjust = adjust0;
            cam_state = cam_state0;
            cam_ctrl = cam_ctrl0;
            rs232parms = rs232parms0;
            // Taken back from the superclass, so this panel and the superclass share one parameter
            // object.
            parms = (PIXCIDXXV403AGCParms) super.parms;

            MoiFrases _phr = new MoiFrases(getClass());

	    lst_priority = new MuiListInput(this, new RefIntVar(parms.priority), _phr,
                    "AGC Adjust Priority", "AGC Adjust Priority", MuiStyle1.intWidth,
                    true, 32);
	    // The priority packs three control codes into bytes: the first in bits 0-7, pixel clock in
	    // bits 8-15, the last in bits 16-23; run1 reads them low-first for dark images and
	    // high-first for bright ones.
	    lst_priority.addItem(_phr, "Gain/Exp", PIXCIDXXV403AGCParms.GAIN | PIXCIDXXV403AGCParms.PIXELCLK << 8 | PIXCIDXXV403AGCParms.EXPOSURE << 16);
	    lst_priority.addItem(_phr, "Exp/Gain", PIXCIDXXV403AGCParms.EXPOSURE | PIXCIDXXV403AGCParms.PIXELCLK << 8 | PIXCIDXXV403AGCParms.GAIN << 16);
	    lst_priority.fixVar ();
	    lst_priority.setTip (_phr, "For an image which is too dark, whether the "
		+ "gain or the exposure should be adjusted first.  The opposite is "
		+ "done for images which are too bright.");

	    // Bit flags in parms.control choose which controls AGC may move; setMuiDisable enables the
	    // matching limit inputs.
	    gon_control = new MuiGOnInput(this, new RefIntVar(parms.control),
		    true, 131120);
	    gon_control.addItem(_phr, "AGC Adjusts Gain", "AGC Adjusts Gain",
                    PIXCIDXXV403AGCParms.GAIN, PIXCIDXXV403AGCParms.GAIN, true);
	    gon_control.addItem(_phr, "AGC Adjusts Exp.", "AGC Adjusts Exposure",
                    PIXCIDXXV403AGCParms.EXPOSURE, PIXCIDXXV403AGCParms.EXPOSURE, true);
	    gon_control.setTip (_phr, "AGC will operate by adjusting the camera's gain.", PIXCIDXXV403AGCParms.GAIN, PIXCIDXXV403AGCParms.GAIN);
	    gon_control.setTip (_phr, "AGC will operate by adjusting the camera's exposure.", PIXCIDXXV403AGCParms.EXPOSURE, PIXCIDXXV403AGCParms.EXPOSURE);

	    ni_mingain = new MuiNumInput(this, _phr,
                    "Min Gain", "ACG Min Gain", new RefDblVar(parms.mingain),
		    new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE),
                    new MoiStrDbl('f', 1, MuiStyle1.intWidth),
		    new MoiIncDecDbl (1d), MuiStyle1.intWidth * 6/8,
                    1078001696);
	    ni_maxgain = new MuiNumInput(this, _phr,
                    "Max Gain", "ACG Max Gain", new RefDblVar(parms.maxgain),
		    new MoiConstraintDbl(0d, Float.MAX_VALUE),
		    new MoiStrDbl('f', 1, MuiStyle1.intWidth),
		    new MoiIncDecDbl (1d), MuiStyle1.intWidth * 6/8,
                    1078001696);
	    ni_maxgain.setTip (_phr, "Maximum value of gain set by AGC when the current image is too dark.");
	    ni_mingain.setTip (_phr, "Minimum value of gain set by AGC when the current image is too bright.");


	    ni_minexp = new MuiNumInput(this, _phr,
                    "Min Exposure", "ACG Min Exposure", new RefDblVar(parms.minexp),
		    new MoiConstraintDblTime(0d, Float.MAX_VALUE),
		    new MoiStrDblTime('f', 1, MuiStyle1.intWidth,
		            7, 2, 2),
		    new MoiIncDecDbl (1d), MuiStyle1.intWidth * 6/8,
                    1078001696);
	    ni_maxexp = new MuiNumInput(this, _phr,
                    "Max Exposure", "ACG Max Exposure", new RefDblVar(parms.maxexp),
		    new MoiConstraintDblTime(0d, Float.MAX_VALUE),
		    new MoiStrDblTime('f', 1, MuiStyle1.intWidth,
		            7, 2, 2),
		    new MoiIncDecDbl (1d), MuiStyle1.intWidth * 6/8,
                    1078001696);
	    ni_maxexp.setTip (_phr, "Maximum value of exposure set by AGC when the current image is too dark.");
	    ni_minexp.setTip (_phr, "Minimum value of exposure set by AGC when the current image is too bright.");

	    // Clock limits are restricted to 25-70 by their constraints.
	    ni_minclk = new MuiNumInput(this, _phr,
                    "Min Clock", "ACG Min Pixedl Clock", new RefDblVar(parms.minclk),
		    new MoiConstraintDblFreq(25.0d, 70.0d),
		    new MoiStrDblFreq('f', 3, MuiStyle1.intWidth,
		    1572864, 1048576, 1048576),
		    new MoiIncDecDbl (1d), MuiStyle1.intWidth * 6/8,
                    1078001696);
	    ni_maxclk = new MuiNumInput(this, _phr,
                    "Max Clock", "ACG Max Pixel Clock", new RefDblVar(parms.maxclk),
		    new MoiConstraintDblFreq(25.0d, 70.0d),
		    new MoiStrDblFreq('f', 3, MuiStyle1.intWidth,
		    1572864, 1048576, 1048576),
		    new MoiIncDecDbl (1d), MuiStyle1.intWidth * 6/8,
                    1078001696);
	    ni_maxclk.setTip (_phr, "Maximum value of pixel clock set by AGC when the current image is too bright.");
	    ni_minclk.setTip (_phr, "Minimum value of gain set by AGC when the current image is too dark.");

            // Advanced and Standard swap flp_parms and flp_btn together, so the visible button
            // always leads to the other view.
            btn_advanced = new MuiButton(this, _phr, "Advanced >>", "AGC Advanced", MuiStyle1.intWidth, 64);
            btn_standard = new MuiButton(this, _phr, "<< Standard", "AGC Standard", MuiStyle1.intWidth, 64);

            MuiPanel paneller = new MuiPanel(new GridBagLayout());
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, lst_statistic);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, ni_target);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, lst_hysteresis);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, lst_aoisample);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, ni_accelerator);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, ni_updatetime);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, ni_updatefield);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, ni_mingain);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, ni_maxgain);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, ni_minexp);
	    AwtX.gridBagAdd(paneller, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, ni_maxexp);

            MuiBoxN paneler = new MuiBoxN(_phr, "", new GridBagLayout(), 3473408);
            AwtX.gridBagAdd(paneler, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER,
                on_mode, MuiStyle.getScaledVerticalInsets(0, 75));

            MuiBoxN pnll = new MuiBoxN(_phr, "", new GridBagLayout(), 3473408);
            AwtX.gridBagAdd(pnll, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                lst_statistic2);
            AwtX.gridBagAdd(pnll, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                ni_target2);
            AwtX.gridBagAdd(pnll, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER,
                gon_control, MuiStyle.getScaledVerticalInsets(25));
            AwtX.gridBagAdd(pnll, 0, -1/*REL*/, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                lst_priority, MuiStyle.getScaledVerticalInsets(25));

            flp_btn = new MuiFlip ();
            flp_btn.add ("a", btn_advanced);
            flp_btn.add ("s", btn_standard);

            // "s" shows the short panel and "a" a scrolled panel with all statistics, timing and
            // gain/exposure limits.
            flp_parms = new MuiFlip ();
            flp_parms.add ("s", pnll);
            flp_parms.add ("a", new MuiScrollPanel(paneller, 0, 3));

	    swingSetLayout (new BorderLayout());
	    swingAdd ("North", paneler);
	    swingAdd ("Center", flp_parms);
            swingAdd ("South", new MuiBorderPanel(btn_aoi,
                null, null,
                null, flp_btn));
            // Applies active/inactive states once all widgets exist.
            setMuiDisable ();
        }

        public void dispose ()
        {
            // Saves the parameters to the keeper, which a later panel built with null parameters
            // reads.
            PIXCIDXXV403AGCParms.setKeeper (parms);

            super.dispose ();
        }

        protected void finalize () throws Throwable
        {
            super.finalize ();
        }


        // BEGIN MuiAwt interface
        public void setMuiDisable ()
        {
            // ni_mingain is null until the constructor creates it, so calls made before then (for
            // example from a superclass constructor) go straight to the superclass.
            if (ni_mingain != null) {
                lst_priority.setActive (active, 0);
                gon_control.setActive (active, 0);
                ni_mingain.setActive (active && (parms.control & PIXCIDXXV403AGCParms.GAIN) != 0, 0);
                ni_maxgain.setActive (active && (parms.control & PIXCIDXXV403AGCParms.GAIN) != 0, 0);
                ni_minexp.setActive (active && (parms.control & PIXCIDXXV403AGCParms.EXPOSURE) != 0, 0);
                ni_maxexp.setActive (active && (parms.control & PIXCIDXXV403AGCParms.EXPOSURE) != 0, 0);
                ni_minclk.setActive (active && (parms.control & PIXCIDXXV403AGCParms.PIXELCLK) != 0, 0);
                ni_maxclk.setActive (active && (parms.control & PIXCIDXXV403AGCParms.PIXELCLK) != 0, 0);
            }

            super.setMuiDisable ();
        }


        protected void getMuiInput (Object src)
        {
            // Every limit, the control flags and the priority are read each time, whichever widget
            // fired.
            parms.mingain = ((RefDbl) ni_mingain.getTheVar ()).get();
            parms.maxgain = ((RefDbl) ni_maxgain.getTheVar ()).get();
            parms.minexp = ((RefDbl) ni_minexp.getTheVar ()).get();
            parms.maxexp = ((RefDbl) ni_maxexp.getTheVar ()).get();
            parms.minclk = ((RefDbl) ni_minclk.getTheVar ()).get();
            parms.maxclk = ((RefDbl) ni_maxclk.getTheVar ()).get();
            parms.control = gon_control.getTheVar ().get();
            parms.priority = lst_priority.getTheVar ().get();

            super.getMuiInput (src);
        }


        public void muiAction (Object source, Object event, Object extra)
        {
            if (source.equals (btn_advanced)) {
                flp_parms.setFlip ("a");
                flp_btn.setFlip ("s");
            }
            else if (source.equals (btn_standard)) {
                flp_parms.setFlip ("s");
                flp_btn.setFlip ("a");
            }
            else if (source.equals (on_mode)) {
                // AGC can't be switched on without an open or offline camera channel; the error
                // names the serial port and the switch is reset to off.
                if (!cam_ctrl.isChannelOpenOrOffline())
                {
                    ErrLog.postError ((Component) this, new Frase (StringX.format
                        (mesgNeeds232.string(), rs232parms.guiName ())));
                    on_mode.updateVar (0);
                    return;
                }
                setOnOff (on_mode.getTheVar ().get () == 1, true);
                setMuiDisable ();
            }
            else
                super.muiAction (source, event, extra);
        }
        // END MuiAwt interface


        public void run1 (double avg, double target,
            double hysteresis, double accelerator)
        {
            // Nothing changes while the average is within hysteresis of the target. Otherwise the
            // first enabled control in priority order that can move by at least one step is moved,
            // and the camera state is written if any control moved.
            if (Math.abs (target - avg) > hysteresis) {

                SiliconVideoV403State think_minstate = cam_ctrl.getMinState(cam_state);
                SiliconVideoV403State think_maxstate = cam_ctrl.getMaxState(cam_state);
                SiliconVideoV403State incstate = null;
                SiliconVideoV403State decstate = null;
                SiliconVideoV403State atomstate = cam_ctrl.getAtomState (cam_state);
                double tmp_gaingang;
                double tmp_exp;
                double tmp_clk;
                double goal = 0d;
                double actual;

                // The pixel clock step is fixed at 0.5, overriding the control panel's step.
                atomstate.pixelClkFreq = 0.5d;
                tmp_gaingang = cam_state.gaingang;
                tmp_clk = cam_state.pixelClkFreq;
                tmp_exp = cam_state.exposure;
                // +1 when the image is darker than the target, -1 when brighter.
                actual = (target < avg ? -1d : 1d);
                // Goal is the brightness ratio wanted, for example target 128 and average 64 give
                // 2; a zero average gives 0, which forces single-step moves below.
                goal = (avg > 0 ? target / avg : 0d);

                // Stops at the first control that made a step.
                steps:
                for (int count = 0; count < 3; count++) {
                    
                    // For the "Gain/Exp" priority, a dark image tries gain, then clock, then
                    // exposure, and a bright one tries exposure, then clock, then gain; a zero or
                    // unknown byte ends the loop.
                    switch ((actual > 0
                        ? this.parms.priority >> count * 8
                        : this.parms.priority >> (2 - count) * 8
                        ) & 0xFF)
                    {
                    case PIXCIDXXV403AGCParms.GAIN :	// gain
                        if ((this.parms.control & PIXCIDXXV403AGCParms.GAIN) != 0) {
                            incstate = 
                                cam_ctrl.getIncState (cam_state, 1);
                            decstate = 
                                cam_ctrl.getDecState (cam_state, 1);
                            // Gain change in dB is 6 * log2(goal), scaled by half the accelerator;
                            // goal 2 gives 6 dB, and with accelerator 1 the step is 3.
                            double db = 6 * Math.log (goal) / Math.log (2);
                            double tmp_db = db * (accelerator / 2);
                            double tmp_gaingang2;

                            // With no ratio, no accelerator or a gain of 1 or less, gain moves by
                            // exactly one camera step.
                            if (goal == 0 || accelerator == 0 || tmp_gaingang <= 1) {
                                tmp_gaingang2 = (actual > 0
                                    ? incstate.gaingang
                                    : decstate.gaingang);
                            }
                            else if (((db > cam_state.gaingang && (tmp_gaingang + db >= incstate.gaingang))
                                || (db < cam_state.gaingang && (tmp_gaingang + db <= decstate.gaingang)))
                                && ((tmp_db > cam_state.gaingang && tmp_gaingang + tmp_db < incstate.gaingang)
                                || (tmp_db < cam_state.gaingang && tmp_gaingang + tmp_db > decstate.gaingang)))
                            {
                                tmp_gaingang2 = (actual > 0
                                    ? incstate.gaingang
                                    : decstate.gaingang);
                            }
                            else {
                                tmp_gaingang2 = tmp_gaingang + tmp_db;
                            }

                            // Clamped first to the user's AGC limits and then to the camera's own
                            // range.
                            tmp_gaingang2 = Math.max (this.parms.mingain,
                                Math.min (this.parms.maxgain, tmp_gaingang2));
                            tmp_gaingang = Math.max (think_minstate.gaingang,
                                Math.min (think_maxstate.gaingang, tmp_gaingang2));

                            // The loop stops once gain has reached the next camera step, with a
                            // tolerance of one part in ten thousand (1.000100010001 is 1/0.9999).
                            if (actual > 0
                                    ? tmp_gaingang >= incstate.gaingang * 0.9999
                                    : tmp_gaingang <= decstate.gaingang * 1.000100010001)
                            {
                                break steps;
                            }
                        }
                        break;

                    case PIXCIDXXV403AGCParms.EXPOSURE :	// exposure
                        if ((this.parms.control & PIXCIDXXV403AGCParms.EXPOSURE) != 0) {
                            // Proportional exposure change: for example exposure 10 and goal 2
                            // give a move of 10, and with accelerator 1 the step is 5, so exposure
                            // becomes 15 when brightening.
                            double tmp_mv = tmp_exp
                                * (actual > 0 ? goal - 1 : 1 - goal);
                            double tmp_db = tmp_mv * (accelerator / 2);
                            double tmp_mv2;

                            // When the proportional step can't be used, exposure moves by one
                            // camera step in the wanted direction.
                            if (goal != 0 && accelerator != 0 && tmp_exp != 0
                                && (!(Math.abs (tmp_mv - tmp_exp) >= atomstate.exposure)
                                    || !(Math.abs (tmp_db - tmp_exp) < atomstate.exposure)))
                            {
                                tmp_mv2 = tmp_exp + tmp_db * actual;
                            }
                            else {    
                                tmp_mv2 = tmp_exp + atomstate.exposure * actual;
                            }

                            tmp_mv2 = Math.max (this.parms.minexp,
                                Math.min (this.parms.maxexp, tmp_mv2));
                            tmp_exp = Math.max (think_minstate.exposure,
                                Math.min (think_maxstate.exposure, tmp_mv2));

                            // Stops the loop once exposure differs from the camera's value by at
                            // least one step.
                            if (Math.abs (tmp_exp - cam_state.exposure)
                                >= atomstate.exposure * 0.9999)
                            {
                                break steps;
                            }
                        }
                        break;

                    case PIXCIDXXV403AGCParms.PIXELCLK :	// pixel clock
                        if ((this.parms.control & PIXCIDXXV403AGCParms.PIXELCLK) != 0) {
                            // Works on the reciprocal of the current clock value.
                            double tmp_freq = 1 / tmp_clk;
                            double tmp_mv = tmp_freq
                                * (actual > 0 ? goal - 1 : 1 - goal);
                            double tmp_db = tmp_mv * (accelerator / 2);
                            double tmp_mv2;

                            if (goal != 0 && accelerator != 0
                                && (!(Math.abs (tmp_mv - tmp_freq) >= atomstate.pixelClkFreq)
                                    || !(Math.abs (tmp_db - tmp_freq) < atomstate.pixelClkFreq)))
                            {
                                tmp_mv2 = tmp_clk + 1 / (tmp_freq + 1 / tmp_db * actual);
                            }
                            else {
                                // The single-step fallback lowers the clock by 0.5 for a dark
                                // image and raises it for a bright one.
                                tmp_mv2 = tmp_clk - atomstate.pixelClkFreq * actual;
                            }

                            tmp_mv2 = Math.max (this.parms.minclk,
                                Math.min (this.parms.maxclk, tmp_mv2));
                            tmp_clk = Math.max (think_minstate.pixelClkFreq,
                                Math.min (think_maxstate.pixelClkFreq, tmp_mv2));

                            if (Math.abs (tmp_clk - cam_state.pixelClkFreq)
                                >= atomstate.pixelClkFreq * 0.9999)
                            {
                                break steps;
                            }
                        }
                        break;

                    default :
                        break steps;
                    }
                }

                // The camera is written only if gain reached a step it could take without being at
                // its limit, or if the clock or exposure moved by at least one step.
                if ((incstate != null
                        && (cam_state.gaingang < think_maxstate.gaingang * 0.9999
                            && tmp_gaingang >= incstate.gaingang * 0.9999))
                    || (decstate != null
                        && (cam_state.gaingang > think_minstate.gaingang * 1.000100010001
                            && tmp_gaingang <= decstate.gaingang
                        * 1.000100010001))
                    || Math.abs (tmp_clk - cam_state.pixelClkFreq)
                        > atomstate.pixelClkFreq * 0.9999
                    || Math.abs (tmp_exp - cam_state.exposure)
                        >= atomstate.exposure * 0.9999)
                {
                    // All three values are written together, so a control that wasn't stepped
                    // keeps its current value.
                    cam_state.gaingang = tmp_gaingang;
                    cam_state.exposure = tmp_exp;
                    cam_state.pixelClkFreq = tmp_clk;
                    // The control panel re-applies its limits through the gain widget, and then
                    // the state goes to the camera with the 'f' argument.
                    cam_ctrl.setStateConstraints
                        (cam_ctrl.ni_gaingang, cam_state);
                    cam_ctrl.setCameraState (cam_state, 'f');
                }
            }
        }
    }


} // PIXCIDXXSVV403Adjust2
